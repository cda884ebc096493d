package org.lormetro.polarishtc.data.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import org.lormetro.polarishtc.data.EventtoProvider;

/**
 * Sets up the app's sync account and asks the sync framework to run the SyncAdapter.
 */
public class SyncUtils {

    /**
     * Adds the app's account once and lets the framework sync the provider with it. Later calls
     * find the account and change nothing.
     */
    public static void CreateSyncAccount(Context context) {
        Account account = AuthenticatorService.getAccount();
        AccountManager accountManager = AccountManager.get(context);
        if (accountManager.addAccountExplicitly(account, null, null)) {
            ContentResolver.setIsSyncable(account, EventtoProvider.CONTENT_AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(account, EventtoProvider.CONTENT_AUTHORITY, true);
        }
    }

    /**
     * Requests an immediate sync of every stored event: no "event_id" extra is given.
     */
    public static void TriggerRefresh() {
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(AuthenticatorService.getAccount(),
                EventtoProvider.CONTENT_AUTHORITY, extras);
    }
}
