/*
 * Binds the sync framework to a stub authenticator for the app's single credential-less account.
 * onCreate builds the authenticator and onBind returns its binder. getAccount gives the fixed
 * account that SyncUtils adds and syncs with.
 */
package org.lormetro.polarishtc.data.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Hands the sync framework the authenticator of the app's account. The account has no
 * credentials: it only exists so that the sync adapter can run.
 */
public class AuthenticatorService extends Service {

    public static final String ACCOUNT_TYPE = "org.lormetro.polarishtc";
    private static final String ACCOUNT_NAME = "sync";

    private Authenticator mAuthenticator;

    /**
     * The app's one account, the same for every call.
     */
    public static Account getAccount() {
        // A new object on each call, but Account equality compares name and type, so every call
        // denotes the same account.
        return new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
    }

    @Override
    public void onCreate() {
        // Built in onCreate, which the framework runs before onBind, so onBind always has it.
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }

    /**
     * Stub authenticator: the account has nothing to add, confirm or refresh.
     */
    private static class Authenticator extends AbstractAccountAuthenticator {

        Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            // The account has no properties to edit.
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                                 String authTokenType, String[] requiredFeatures, Bundle options) {
            // Returns no result bundle; the app's account is created instead with
            // addAccountExplicitly in SyncUtils.CreateSyncAccount.
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                                         Bundle options) {
            // There are no credentials to confirm.
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                                   String authTokenType, Bundle options) {
            // The account issues no auth tokens, so this and the remaining token and credential
            // calls throw.
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                        String authTokenType, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                                  String[] features) {
            throw new UnsupportedOperationException();
        }
    }
}
