/*
 * Submits poll answers for a session. The answers are encoded into a request URL built from the
 * stored user id, then sent directly when online or stored in the pending poll table when offline.
 * The Boolean result is false only when an online send throws IOException; a stored submission
 * still reports true.
 */
package org.lormetro.polarishtc.data.loaders;

import android.content.AsyncTaskLoader;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.NetworkOperations;
import org.lormetro.polarishtc.data.Utils;

/**
 * This loader send polls answer to server
 */
public class SendAnswersPollLoader extends AsyncTaskLoader<Boolean> {

    private final Context mContext;
    private final String mEventId;
    private final ArrayList<Integer> mQuestionsIdsArray;
    private final ArrayList<Integer> mAnswersArray;
    private final long mSessionId;

    public SendAnswersPollLoader(Context context, final String mEventId, final ArrayList<Integer> mQuestionsIdsArray,
                                 final ArrayList<Integer> mAnswersArray, final long mSessionId) {
        super(context);

        mContext = context;
        this.mQuestionsIdsArray = mQuestionsIdsArray;
        this.mAnswersArray = mAnswersArray;
        this.mEventId = mEventId;
        this.mSessionId = mSessionId;
    }

    @Override
    public Boolean loadInBackground() {
        Boolean success = true;
        long userId = Utils.getUserID(mContext, mEventId);
        // The URL is built before the connectivity check, so the same string is either sent now or
        // stored as poll_answer.
        String answersUrl = NetworkOperations.buildSendAnswersUrl(userId, mQuestionsIdsArray, mAnswersArray);

        if (Utils.isOnline(mContext)) {
            try {
                NetworkOperations.sendPollData(answersUrl);
            } catch (IOException e) {
                // Only the IOException path flips the result; the error is logged and nothing is
                // stored.
                success = false;
                Log.e("Authorize", "Error Http response " + e.getLocalizedMessage());
            }
        } else {
            // Offline, the finished URL is saved with the session id, and success stays true.
            ContentValues values = new ContentValues();
            values.put("fk_session_id", mSessionId);
            values.put("poll_answer", answersUrl);
            mContext.getContentResolver().insert(EventtoContract.PendingSessionPoll.
                    CONTENT_URI, values);
        }

        return success;
    }
}
