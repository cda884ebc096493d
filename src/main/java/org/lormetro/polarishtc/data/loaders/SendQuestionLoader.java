/*
 * Sends a user's question for a session. The event id is resolved from the stored session row, and
 * the user id from that event. Online, the question is posted, and SUCCESS is returned when the
 * response carries a resultset, FAIL otherwise. Offline, the question is stored in the pending
 * question table and INTERNET_ERROR is returned.
 */
package org.lormetro.polarishtc.data.loaders;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.IOException;

import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.NetworkOperations;
import org.lormetro.polarishtc.data.Utils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This loader send questions to server
 *
 */
public class SendQuestionLoader extends BaseDataLoader {

    private final Context mContext;
    private final String mQuestion;
    private final long sessionId;

    public SendQuestionLoader(Context context, final String mQuestion, long sessionId) {
        super(context);

        mContext = context;
        this.mQuestion = mQuestion;
        this.sessionId = sessionId;
    }

    @Override
    public Register loadInBackground() {
        // getEventId returns null when the session row is missing, and that null is passed on to
        // Utils.getUserID as is.
        String mEventId = getEventId(sessionId);
        long userId = Utils.getUserID(mContext, mEventId);
        Register register = Register.SUCCESS;

        if (Utils.isOnline(mContext)) {
            try {

                // Send question to server
                String result = NetworkOperations.sendQuestionData(userId, sessionId, mQuestion);
                JSONObject jsonResponse = new JSONObject(result);
                // Reading response and then resultset with getJSONObject throws JSONException when
                // either is absent, which leads to FAIL after logging.
                JSONObject resultSet = jsonResponse.getJSONObject("response");
                resultSet = resultSet.getJSONObject("resultset");

                if (resultSet != null) {
                    return Register.SUCCESS;
                }
            } catch (IOException e) {
                Log.e("Authorize", "Error Http response " + e.getLocalizedMessage());
            } catch (JSONException e) {
                Log.e("Authorize", "Error Parsing Http response " + e.getLocalizedMessage());
            }

            // Reached after either caught exception; both are only logged.
            return Register.FAIL;
        } else {
            ContentValues values = new ContentValues();
            // Offline, the resolved user id, the session id and the question text are stored
            // together as one pending row.
            values.put("question_user_id", userId);
            values.put("question_session_id", sessionId);
            values.put("question_content", mQuestion);
            mContext.getContentResolver().insert(EventtoContract.PendingSessionQuestion.CONTENT_URI, values);
            register = Register.INTERNET_ERROR;
        }

        return register;
    }

    private String getEventId(long sessionId) {
        // The projection uses table-qualified names, while the index lookup below uses the bare
        // fk_event_id column name.
        final String[] COLS = {
                "session._id",
                "session.fk_event_id",
        };
        ContentResolver mContentResolver = mContext.getContentResolver();
        Cursor sessions = mContentResolver.query(EventtoContract.Session.buildItemUri(sessionId),
                COLS, null, null, null);
        boolean eventExist;
        String eventId;
        int eventIdIndex;

        // A null cursor or an empty result returns null. The cursor is closed on both the found
        // and the not-found paths.
        if (sessions != null) {
            eventExist = sessions.moveToFirst();

            if (eventExist) {
                eventIdIndex = sessions.getColumnIndexOrThrow("fk_event_id");
                eventId = sessions.getString(eventIdIndex);
                sessions.close();

                return eventId;
            }

            sessions.close();
        }

        return null;
    }

}
