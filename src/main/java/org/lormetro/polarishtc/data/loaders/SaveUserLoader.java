/*
 * Sends edited user profile fields taken from a Bundle to the server. Only after that call returns
 * without IOException does it write the same fields into the local user row, returning a Register
 * outcome. Offline requests report SERVER_ERROR without touching either side.
 */
package org.lormetro.polarishtc.data.loaders;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.NetworkOperations;
import org.lormetro.polarishtc.data.Utils;

/**
 * This loader update user data and send update to server
 *
 */
public class SaveUserLoader extends BaseDataLoader {

    /**
     * Holds the caller's extras. Keys are read only in loadInBackground, so the Bundle must carry
     * them by then. A missing string key yields null, and a missing id_user yields 0.
     */
    private Bundle bundle;

    public SaveUserLoader(Context context, Bundle data) {
        super(context);
        bundle = data;
    }

    @Override
    public Register loadInBackground() {
        Register register = Register.SUCCESS;

        // Being offline is reported as SERVER_ERROR rather than as a separate network outcome.
        if (!Utils.isOnline(getContext())) {
            register = Register.SERVER_ERROR;
        } else {
            String name = bundle.getString("user_name");
            String lastName = bundle.getString("user_last_name");
            String company = bundle.getString("user_company");
            String position = bundle.getString("user_position");
            String email = bundle.getString("user_email");
            String phonePrefix = bundle.getString("user_phone_prefix");
            String phone = bundle.getString("user_phone");
            String country = bundle.getString("user_country");
            String mEventId = bundle.getString("fk_event_id");
            long mUserId = bundle.getLong("id_user");

            try {
                // Send update to server
                NetworkOperations.registerUser(name, lastName, company, position, email, phonePrefix,
                        phone, country, mEventId, mUserId);

                // Update user data
                String where = "id_user = " + mUserId;
                // The row is addressed both by the item URI and by an id_user selection built from
                // the same id.
                ContentValues values = new ContentValues();
                values.put("user_name", name);
                values.put("user_last_name", lastName);
                values.put("user_company", company);
                values.put("user_position", position);
                values.put("user_email", email);
                values.put("user_phone_prefix", phonePrefix);
                values.put("user_phone", phone);
                values.put("user_country", country);
                getContext().getContentResolver().update(EventtoContract.User.buildItemUri(mUserId),
                        values, where, null);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed upload leaves the local row unchanged, because the update is only
                // reached after registerUser returns.
                register = Register.FAIL;
            }
        }

        return register;
    }

}
