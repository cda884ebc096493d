/*
 * Downloads a session's comments and rewrites that session's rows in the comment table, returning
 * a Register value. loadInBackground checks connectivity, then calls retrieveCommentData. That
 * method parses the response, builds one insert per comment, calls deleteOldCommentData, and
 * applies the inserts as a batch. An error the server reports is handed to Utils.setErrorMessage
 * instead of touching stored rows.
 */
package org.lormetro.polarishtc.data.loaders;

import android.content.AsyncTaskLoader;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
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
 * Loader for the comments of a session.
 */
public class LoaderComments extends AsyncTaskLoader<BaseDataLoader.Register> {

    private final Context mContext;
    private final long mSessionId;

    public LoaderComments(final Context context, final long sessionId) {

        super(context);

        mContext = context;
        mSessionId = sessionId;
    }

    @Override
    public BaseDataLoader.Register loadInBackground() {

        // Being offline is reported as SERVER_ERROR; no separate network value is used here.
        if (!Utils.isOnline(mContext)) {
            return BaseDataLoader.Register.SERVER_ERROR;
        } else {
            // A false result becomes FAIL, which covers both server-reported errors and any caught
            // exception.
            return retrieveCommentData(mSessionId) ? BaseDataLoader.Register.SUCCESS : BaseDataLoader.Register.FAIL;
        }
    }

    private boolean retrieveCommentData(final long sessionId) {

        boolean success;

        try {

            String result = NetworkOperations.getCommentsData(sessionId);

            JSONObject jsonResponse = new JSONObject(result);

            jsonResponse = jsonResponse.getJSONObject("response");

            // Both keys are required: a missing one throws JSONException, and the method returns
            // false.
            int statusCode = jsonResponse.getInt("statuscode");
            String statusMessage = jsonResponse.getString("statusmessage");

            // When statuscode is 1, the server's statusmessage is stored through Utils and the
            // stored comments are left as they are.
            if (statusCode == 1) {

                Utils.setErrorMessage(mContext, statusMessage);

                success = false;

            } else {

                // On this path resultset must be an object holding the "calificacion" array.
                JSONObject resultSet = jsonResponse.getJSONObject("resultset");

                ArrayList<ContentProviderOperation> batch = new ArrayList<>();

                JSONArray commentsArray = resultSet.getJSONArray("calificacion");

                final int commentsLength = commentsArray.length();

                JSONObject commentObject;

                for (int i = 0; i < commentsLength; i++) {

                    commentObject = commentsArray.getJSONObject(i);

                    // All six keys are read with get*, so a comment missing any of them throws
                    // before the delete runs, and the stored comments stay intact.
                    long commentId = commentObject.getLong("sesion_comentario_id");
                    long commentSessionId = commentObject.getLong("id_ses");
                    String commentDescription = commentObject.getString("comentario");
                    String commentEmail = commentObject.getString("correo");
                    String commentDateCreation = commentObject.getString("fecha_creacion");
                    String commentName = commentObject.getString("nombre");

                    ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(
                            EventtoContract.SessionComment.CONTENT_URI);

                    operationBuilder.withValue("comment_id", commentId);
                    // The session key comes from each comment's id_ses, not from the sessionId
                    // argument.
                    operationBuilder.withValue("fk_session_id", commentSessionId);

                    // Only the exact lowercase text "null" becomes an empty string, here and for
                    // the email, date and name below.
                    if (commentDescription.equals("null")) {
                        commentDescription = "";
                    }

                    operationBuilder.withValue("comment_description", commentDescription);

                    if (commentEmail.equals("null")) {
                        commentEmail = "";
                    }

                    operationBuilder.withValue("comment_email", commentEmail);

                    if (commentDateCreation.equals("null")) {
                        commentDateCreation = "";
                    }

                    operationBuilder.withValue("comment_date", commentDateCreation);

                    if (commentName.equals("null")) {
                        commentName = "";
                    }

                    operationBuilder.withValue("comment_name", commentName);

                    // An empty array gives an empty batch, but the delete below still runs.
                    batch.add(operationBuilder.build());
                }

                ContentResolver mContentResolver = mContext.getContentResolver();

                // This delete takes effect at once, outside the insert batch, once the result set
                // has parsed. If the batch fails afterwards, the method returns false with the
                // session's old comments already removed.
                deleteOldCommentData(sessionId);

                mContentResolver.applyBatch("org.lormetro.polarishtc.data.EventtoProvider", batch);

                success = true;
            }

        } catch (IOException | RemoteException | OperationApplicationException | JSONException e) {
            // Every caught failure leaves only a printed stack trace and a false result.
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    private void deleteOldCommentData(final long sessionId) {

        ContentResolver mContentResolver = mContext.getContentResolver();

        // A sessionId of 7 gives the selection "fk_session_id = 7". A sessionId of -1 takes the
        // other branch, which has no session filter.
        if (sessionId != -1) {

            String equalsSessionId = " = " + sessionId;

            mContentResolver.delete(EventtoContract.SessionComment.CONTENT_URI,
                    "fk_session_id" + equalsSessionId, null);
        } else {

            mContentResolver.delete(EventtoContract.SessionComment.CONTENT_URI, "", null);
        }
    }
}
