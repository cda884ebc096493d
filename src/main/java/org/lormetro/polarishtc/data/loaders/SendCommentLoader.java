/*
 * Posts a user's comment on a session and, after a successful post, refreshes that session's
 * stored comments from the server. The sender's email comes from the first user row stored for the
 * event; without such a row nothing is sent and FAIL is returned. Offline, the comment is stored
 * in the pending comment table and INTERNET_ERROR is returned. retrieveCommentData parses the
 * server list and calls deleteOldCommentData just before applying the inserts. Its own failures
 * are only printed, so they never change the Register result.
 */
package org.lormetro.polarishtc.data.loaders;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import java.io.IOException;
import java.util.ArrayList;

import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.NetworkOperations;
import org.lormetro.polarishtc.data.Utils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This loader send comments to server
 *
 */
public class SendCommentLoader extends BaseDataLoader {

    /**
     * Projection for the user lookup. _id is requested too, but only user_email is read.
     */
    private static final String[] USER_COLS = {
            "_id",
            "user_email"
    };

    private final long sessionId;
    private final long eventId;
    private final String comment;

    public SendCommentLoader(Context context, long eventId, String comment, long sessionId) {
        super(context);

        this.eventId = eventId;
        this.sessionId = sessionId;
        this.comment = comment;
    }

    @Override
    public Register loadInBackground() {
        // The user is found by event id alone. If several rows match, only the first cursor row
        // supplies the email.
        String where = "fk_event_id = " + eventId;
        Cursor cursor = getContext().getContentResolver().
                query(EventtoContract.User.CONTENT_URI, USER_COLS, where, null, null);

        Register register = Register.FAIL;

        // A null cursor or no matching user skips both sending and storing, and leaves register at
        // FAIL.
        if (cursor != null && cursor.moveToFirst()) {
            int userEmailIndex = cursor.getColumnIndexOrThrow("user_email");
            String userEmail = cursor.getString(userEmailIndex);

            if (Utils.isOnline(getContext())) {
                try {
                    NetworkOperations.sendComment(sessionId, comment, userEmail);
                    // The refresh runs only after sendComment returns. Errors inside the refresh
                    // are swallowed there, so a failed refresh still yields SUCCESS.
                    retrieveCommentData(sessionId);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Each branch closes the cursor itself, including this early return.
                    cursor.close();
                    return Register.FAIL;
                }

                cursor.close();
                register = Register.SUCCESS;
            } else {
                // Offline, the comment, sender email and session id are stored as a pending row
                // instead of being sent.
                ContentValues values = new ContentValues();
                values.put("session_comment", comment);
                values.put("user_email", userEmail);
                values.put("session_id", sessionId);
                getContext().getContentResolver().insert(EventtoContract.PendingSessionComment.
                        CONTENT_URI, values);
                cursor.close();
                register = Register.INTERNET_ERROR;
            }
        } else if (cursor != null) {
            cursor.close();
        }

        return register;
    }

    /**
     * Recover comment data
     */
    private void retrieveCommentData(long sessionId) {
        try {
            String result = NetworkOperations.getCommentsData(sessionId);
            JSONObject jsonResponse = new JSONObject(result);
            jsonResponse = jsonResponse.getJSONObject("response");

            int statusCode = jsonResponse.getInt("statuscode");
            String statusMessage = jsonResponse.getString("statusmessage");

            // A statuscode of 1 marks a server error. Its message is handed to
            // Utils.setErrorMessage, and the stored comments are left as they are.
            if (statusCode == 1) {
                Utils.setErrorMessage(getContext(), statusMessage);
            } else {
                JSONObject resultSet = jsonResponse.getJSONObject("resultset");
                ArrayList<ContentProviderOperation> batch = new ArrayList<>();

                // calificacion holds the comments. An empty array still deletes the old rows and
                // applies an empty batch, leaving the session with none.
                JSONArray commentsArray = resultSet.getJSONArray("calificacion");
                int commentsLength = commentsArray.length();

                for (int i = 0; i < commentsLength; i++) {
                    JSONObject commentObject = commentsArray.getJSONObject(i);
                    long commentId = commentObject.getLong("sesion_comentario_id");
                    String commentDescription = commentObject.getString("comentario");
                    String commentName = commentObject.getString("nombre");
                    String commentLastName = commentObject.getString("apellidos");
                    String commentEmail = commentObject.getString("correo");
                    String commentDateCreation = commentObject.getString("fecha_creacion");
                    ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(
                            EventtoContract.SessionComment.CONTENT_URI);
                    operationBuilder.withValue("comment_id",
                            commentId);
                    // fk_session_id comes from the method's sessionId argument, not from the JSON.
                    operationBuilder.withValue("fk_session_id",
                            sessionId);
                    // org.json's getString returns the text "null" for JSON nulls. Every text
                    // field passes through this blanking, while the numeric comment id does not.
                    commentDescription = (commentDescription.equals("null")) ? "" : commentDescription;
                    operationBuilder.withValue("comment_description",
                            commentDescription);
                    commentName = (commentName.equals("null")) ? "" : commentName;
                    operationBuilder.withValue("comment_name",
                            commentName);
                    commentLastName = (commentLastName.equals("null")) ? "" : commentLastName;
                    operationBuilder.withValue("comment_last_name",
                            commentLastName);
                    commentEmail = (commentEmail.equals("null")) ? "" : commentEmail;
                    operationBuilder.withValue("comment_email",
                            commentEmail);
                    commentDateCreation = (commentDateCreation.equals("null")) ? "" : commentDateCreation;
                    operationBuilder.withValue("comment_date",
                            commentDateCreation);
                    batch.add(operationBuilder.build());
                }

                ContentResolver mContentResolver = getContext().getContentResolver();
                // Old comments are deleted once the resultset has parsed, just before the batch is
                // applied. A provider failure after this point leaves the session with no stored
                // comments.
                deleteOldCommentData(sessionId);
                mContentResolver.applyBatch("org.lormetro.polarishtc.data.EventtoProvider", batch);
            }
        } catch (IOException | RemoteException | OperationApplicationException | JSONException e) {
            // Every failure, including one during the delete or the batch, is only printed, so the
            // caller is never told about it.
            e.printStackTrace();
        }

    }

    /**
     * Delete all old comments for one session
     */
    private void deleteOldCommentData(long sessionId) {
        ContentResolver mContentResolver = getContext().getContentResolver();
        // The selection is built from the raw id; for example, session 7 gives fk_session_id = 7.
        String where = "fk_session_id" + " = " + sessionId;

        // A sessionId of -1 passes an empty selection instead of the session filter, so the
        // provider receives no condition for this delete.
        if (sessionId != -1) {
            mContentResolver.delete(EventtoContract.SessionComment.CONTENT_URI,
                    where, null);
        } else {
            mContentResolver.delete(EventtoContract.SessionComment.CONTENT_URI,
                    "", null);
        }
    }

}
