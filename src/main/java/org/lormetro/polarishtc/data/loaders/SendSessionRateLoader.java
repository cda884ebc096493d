/*
 * Submits a user's rating for a session. The user id comes from the first user row stored for the
 * event. Online, the rating is sent to the server and then written to the local session row.
 * Offline, the rating is stored in the pending rate table and INTERNET_ERROR is returned. With no
 * user row nothing happens and FAIL is returned.
 */
package org.lormetro.polarishtc.data.loaders;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.IOException;

import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.NetworkOperations;
import org.lormetro.polarishtc.data.Utils;

/**
 * This loader sends the session rate value and saves it in the database
 *
 */
public class SendSessionRateLoader extends BaseDataLoader {

    private static final String[] USER_COLS = {
            "_id",
            "id_user"
    };

    private final long sessionId;
    private final long eventId;
    private final long rate;

    public SendSessionRateLoader(Context context, long sessionId, long eventId, long rate) {
        super(context);

        this.sessionId = sessionId;
        this.eventId = eventId;
        this.rate = rate;
    }

    @Override
    public Register loadInBackground() {
        Register register;

        try {
            // The user is found by event id alone. If several rows match, only the first row's
            // id_user is used.
            String where = "fk_event_id = " + eventId;
            Cursor cursor = getContext().getContentResolver().
                    query(EventtoContract.User.CONTENT_URI, USER_COLS, where, null, null);

            // A null cursor or no user for the event gives FAIL without contacting the server.
            if (cursor != null && cursor.moveToFirst()) {
                int userIdIndex = cursor.getColumnIndexOrThrow("id_user");
                long userId = cursor.getLong(userIdIndex);

                if (Utils.isOnline(getContext())) {
                    // The cursor is closed before the network call, because an IOException from
                    // sendSessionRate jumps straight to the catch below.
                    cursor.close();
                    NetworkOperations.sendSessionRate(sessionId, userId, rate);
                    ContentValues values = new ContentValues();
                    values.put("session_rate", rate);
                    // The local rating is written only after sendSessionRate returns, so a send
                    // failure leaves the stored rate unchanged and yields FAIL.
                    getContext().getContentResolver().update(EventtoContract.Session.buildItemUri(sessionId),
                            values, null, null);
                    register = Register.SUCCESS;
                } else {
                    // Offline, the user id, the session id and the rate are stored together as one
                    // pending row.
                    ContentValues values = new ContentValues();
                    values.put("id_user_event", userId);
                    values.put("session_id", sessionId);
                    values.put("session_rate", rate);
                    getContext().getContentResolver().insert(EventtoContract.PendingSessionRate.
                            CONTENT_URI, values);
                    cursor.close();
                    register = Register.INTERNET_ERROR;
                }
            } else {
                if (cursor != null) cursor.close();
                register = Register.FAIL;
            }
            return register;
        } catch (IOException e) {
            e.printStackTrace();
            return Register.FAIL;
        }
    }
}
