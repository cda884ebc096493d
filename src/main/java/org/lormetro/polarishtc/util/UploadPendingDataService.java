package org.lormetro.polarishtc.util;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.ArrayList;

import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.NetworkOperations;
import org.lormetro.polarishtc.data.Utils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service that uploads locally stored data that still needs to be sent to the backend.
 */
public class UploadPendingDataService extends IntentService {

    /**
     * Every name read later with getColumnIndexOrThrow must be in the projection used for that
     * query, or the read throws IllegalArgumentException.
     */
    private static final String[] COLS_PENDING_USER_VISIT = {"_id", "visit_client_user_id",
            "visit_client_id", "visit_client_rate",
            "visit_event_id", "visit_client_comment"};

    private static final String[] COLS_PENDING_SESSION_RATE = {"_id", "session_id", "id_user_event",
            "session_rate"};
    private static final String[] COLS_PENDING_SESSION_COMMENT = {"_id", "session_id",
            "user_email", "session_comment"};

    private static final String[] COLS_PENDING_VISIT_CHECKS = {"_id",
            "client_visit_poll_id", "client_visit_success_ids"};

    private static final String[] COLS_PENDING_VISIT_IMAGES = {"_id",
            "fk_client_visit_id", "client_visit_image_file_uri",
            "client_image_comment"};

    private static final String[] COLS_PENDING_SESSION_POLL = {"_id",
            "poll_answer"};

    private static final String[] COLS_PENDING_SESSION_QUESTION = {"_id",
            "question_session_id",
            "question_user_id",
            "question_content"};

    //Name of the action broadcast when comments are updated
    public static final String KEY_ACTION_COMMENTS_UPDATED  = "comments_updated";

    /**
     * Empty constructor
     */
    public UploadPendingDataService() {
        super("UploadPendingDataService");
    }

    /**
     * Method that does all the hard work of the service
     *
     * @param intent Intent to be treated
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // A null intent does nothing, so no pending table is touched.
        if (intent != null) {

            // The uploads run one after another on the worker thread. A failure in one section is
            // caught inside that section, so the sections after it still run.
            ContentResolver mContentResolver = this.getContentResolver();
            uploadPendingSessionRates(mContentResolver);
            uploadPendingComments(mContentResolver);
            uploadPendingSessionPolls(mContentResolver);
            uploadPendingSessionQuestions(mContentResolver);
            uploadPendingUserVisits(mContentResolver);
        }
    }

    /**
     * Method that uploads into the backend pending client visits, together with their images
     *
     * @param mContentResolver To query the db
     */
    private void uploadPendingUserVisits(ContentResolver mContentResolver) {

        // Images depend on the id the backend returns for their visit. This is why they are sent
        // from inside this loop and not as a separate pass.
        Cursor cursorUserVisit = mContentResolver.query(EventtoContract.PendingVisitUser.CONTENT_URI, COLS_PENDING_USER_VISIT,
                null, null, null);

        if (cursorUserVisit != null && cursorUserVisit.moveToFirst()) {
            long clientVisitId, clientVisitEventId, clientVisitUserId;
            String clientVisitComment;
            int clientVisitRate;

            while (!cursorUserVisit.isAfterLast()) {
                int clientVisitUserIdIndex = cursorUserVisit.getColumnIndexOrThrow("visit_client_user_id");
                int clientVisitIdIndex = cursorUserVisit.getColumnIndexOrThrow("visit_client_id");
                int clientVisitRateIndex = cursorUserVisit.getColumnIndexOrThrow("visit_client_rate");
                int clientVisitEventIdIndex = cursorUserVisit.getColumnIndexOrThrow("visit_event_id");
                int clientVisitUserCommentIndex = cursorUserVisit.getColumnIndexOrThrow("visit_client_comment");

                clientVisitEventId = cursorUserVisit.getLong(clientVisitEventIdIndex);
                clientVisitComment = cursorUserVisit.getString(clientVisitUserCommentIndex);
                clientVisitRate = cursorUserVisit.getInt(clientVisitRateIndex);
                clientVisitId = cursorUserVisit.getLong(clientVisitIdIndex);
                clientVisitUserId = cursorUserVisit.getLong(clientVisitUserIdIndex);

                String result;

                try {
                    // The reply is expected to look like
                    // {"response":{"statuscode":..,"resultset":{"encuesta_id":..}}}. A missing key
                    // throws JSONException, which skips this visit's images.
                    result = NetworkOperations.uploadPendingClientVisit(clientVisitEventId, clientVisitId, clientVisitUserId,
                            clientVisitComment, clientVisitRate);

                    JSONObject rootNode = new JSONObject(result);
                    JSONObject responseNode = rootNode.getJSONObject("response");
                    int statusCode = responseNode.getInt("statuscode");

                    // Images are sent only when the status code is 0. Any other code leaves this
                    // visit's image rows in their table.
                    if (statusCode == 0) {
                        JSONObject resultset = responseNode.getJSONObject("resultset");
                        String encuestaId = resultset.getString("encuesta_id");

                        uploadPendingVisitImages(encuestaId, clientVisitId, mContentResolver);
                        uploadPendingChecks(encuestaId, clientVisitId, mContentResolver);
                        deleteSent(mContentResolver, EventtoContract.PendingVisitUser.CONTENT_URI, cursorUserVisit);
                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }

                cursorUserVisit.moveToNext();
            }

            // A visit leaves its table once it and its images are sent; the others are sent again
            // next time.
            cursorUserVisit.close();
        } else if (cursorUserVisit != null) {
            cursorUserVisit.close();
        }
    }

    /**
     * Method that uploads into the backend pending images that need to be uploaded
     *
     * @param mEncuestaId    The id of the last uploaded visit of the client
     * @param clientVisitId  The id for the currently loaded client visit
     * @param mContentResolver To query the db
     */
    private void uploadPendingVisitImages(String mEncuestaId, long clientVisitId, ContentResolver mContentResolver) {

        //Get all the pending images associated with this visit
        String whereClause = "fk_client_visit_id" + " = " + clientVisitId;
        // The same where clause is used for the delete below, so only this visit's image rows are
        // removed.
        Cursor cursorVisitImages = mContentResolver.query(EventtoContract.PendingVisitImage.CONTENT_URI,
                COLS_PENDING_VISIT_IMAGES, whereClause, null, null);

        String mImageUri;
        String mImageComment;

        if (cursorVisitImages != null && cursorVisitImages.moveToFirst()) {
            while (!cursorVisitImages.isAfterLast()) {
                try {
                    int imageUriIndex = cursorVisitImages.getColumnIndexOrThrow("client_visit_image_file_uri");
                    int imageCommentIndex = cursorVisitImages.getColumnIndexOrThrow("client_image_comment");

                    mImageUri = cursorVisitImages.getString(imageUriIndex);
                    mImageComment = cursorVisitImages.getString(imageCommentIndex);

                    // All images of the visit are attached to the one id returned for it.
                    NetworkOperations.sendPendingImage(mImageUri, mImageComment, mEncuestaId);
                    deleteSent(mContentResolver, EventtoContract.PendingVisitImage.CONTENT_URI, cursorVisitImages);

                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                cursorVisitImages.moveToNext();
            }

            // An image whose send threw stays in its table and is sent again next time.
            cursorVisitImages.close();
        } else if (cursorVisitImages != null) {
            cursorVisitImages.close();
        }
    }

    /**
     * Method that uploads into the backend pending session rates that need to be uploaded
     *
     * @param mContentResolver To query the db
     */
    private void uploadPendingSessionRates(ContentResolver mContentResolver) {

        //Get all pending session rates
        Cursor cursorSessionRate = mContentResolver.query(EventtoContract.PendingSessionRate.CONTENT_URI, COLS_PENDING_SESSION_RATE,
                null, null, null);

        long rate;
        long session;
        long userId;

        if (cursorSessionRate != null && cursorSessionRate.moveToFirst()) {
            while (!cursorSessionRate.isAfterLast()) {
                try {

                    // Each row must expose session_id, id_user_event and session_rate, or
                    // getColumnIndexOrThrow throws.
                    int sessionIdIndex = cursorSessionRate.getColumnIndexOrThrow("session_id");
                    int userIdIndex = cursorSessionRate.getColumnIndexOrThrow("id_user_event");
                    int sessionRateIndex = cursorSessionRate.getColumnIndexOrThrow("session_rate");

                    session = cursorSessionRate.getLong(sessionIdIndex);
                    rate = cursorSessionRate.getLong(sessionRateIndex);
                    userId = cursorSessionRate.getLong(userIdIndex);

                    NetworkOperations.sendSessionRate(session, userId, rate);
                    deleteSent(mContentResolver, EventtoContract.PendingSessionRate.CONTENT_URI, cursorSessionRate);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                cursorSessionRate.moveToNext();
            }

            // A row whose send threw stays in the table.
            cursorSessionRate.close();
        } else if (cursorSessionRate != null) {
            cursorSessionRate.close();
        }
    }

    /**
     * Method that uploads into the backend comments that need to be uploaded
     *
     * @param mContentResolver To query the db
     */
    private void uploadPendingComments(ContentResolver mContentResolver) {

        //Get all pending session comments
        Cursor cursorSessionComment = mContentResolver.query(EventtoContract.PendingSessionComment.CONTENT_URI, COLS_PENDING_SESSION_COMMENT,
                null, null, null);

        String comment;
        long session;
        String userEmail;

        if (cursorSessionComment != null && cursorSessionComment.moveToFirst()) {

            // This holds each session at most once, so its comments are downloaded once even if it
            // had several pending comments.
            ArrayList<Long> sessionIds = new ArrayList<>();
            while (!cursorSessionComment.isAfterLast()) {
                try {

                    int sessionIdIndex = cursorSessionComment.getColumnIndexOrThrow("session_id");
                    int sessionCommentIndex = cursorSessionComment.getColumnIndexOrThrow("session_comment");
                    int sessionEmailIndex = cursorSessionComment.getColumnIndexOrThrow("user_email");

                    session = cursorSessionComment.getLong(sessionIdIndex);
                    comment = cursorSessionComment.getString(sessionCommentIndex);
                    userEmail = cursorSessionComment.getString(sessionEmailIndex);

                    NetworkOperations.sendComment(session, comment, userEmail);
                    deleteSent(mContentResolver, EventtoContract.PendingSessionComment.CONTENT_URI, cursorSessionComment);
                    // A session is recorded only after sendComment returned without IOException,
                    // so failed sessions are not refreshed.
                    if (!sessionIds.contains(session))
                        sessionIds.add(session);

                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                cursorSessionComment.moveToNext();
            }

            // Comments whose send failed stay in the table.
            cursorSessionComment.close();

            /*
            Once all comments are uploaded, refresh the comment data locally for every affected session,
            so the stored comments include the ones just submitted.
             */
            for(int i = 0; i < sessionIds.size(); i++){
                long sessionId = sessionIds.get(i);
                retrieveCommentData(sessionId);
            }

            /*
            After the refresh, notify listeners so that the UI reloads and shows the updated comments.
             */
            Intent intentBroadcast = new Intent(KEY_ACTION_COMMENTS_UPDATED);
            // This is sent whenever the table had rows, even if every send or refresh failed.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentBroadcast);
        } else if (cursorSessionComment != null) {
            cursorSessionComment.close();
        }
    }

    /**
     * Method that uploads checkbox answers which need to be uploaded into the backend
     *
     * @param mEncuestaId    The id the backend gave the visit's report
     * @param clientVisitId  The visit, whose id the checks wait under
     * @param mContentResolver To query the db
     */
    private void uploadPendingChecks(String mEncuestaId, long clientVisitId, ContentResolver mContentResolver) {

        //Get the visit's pending checks
        Cursor cursorVisitChecks = mContentResolver.query(EventtoContract.PendingVisitChecks.CONTENT_URI, COLS_PENDING_VISIT_CHECKS,
                "client_visit_poll_id = ?", new String[]{String.valueOf(clientVisitId)}, null);

        String checksIDS;

        if (cursorVisitChecks != null && cursorVisitChecks.moveToFirst()) {
            while (!cursorVisitChecks.isAfterLast()) {
                try {

                    // client_visit_success_ids is passed on as the stored string, with no parsing
                    // here.
                    int checksIDsIndex = cursorVisitChecks.getColumnIndexOrThrow("client_visit_success_ids");

                    checksIDS = cursorVisitChecks.getString(checksIDsIndex);

                    NetworkOperations.sendPendingChecks(checksIDS, mEncuestaId);
                    deleteSent(mContentResolver, EventtoContract.PendingVisitChecks.CONTENT_URI, cursorVisitChecks);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                cursorVisitChecks.moveToNext();
            }

            // A row whose send threw stays in the table.
            cursorVisitChecks.close();
        } else if (cursorVisitChecks != null) {
            cursorVisitChecks.close();
        }
    }


    /**
     * Method that uploads pending session polls
     *
     * @param mContentResolver To query the db
     */
    private void uploadPendingSessionPolls(ContentResolver mContentResolver) {

        //Get all pending session polls
        Cursor cursorSessionPoll = mContentResolver.query(EventtoContract.PendingSessionPoll.CONTENT_URI, COLS_PENDING_SESSION_POLL,
                null, null, null);

        String pollAnswer;
        int pollAnswerIndex;

        if (cursorSessionPoll != null && cursorSessionPoll.moveToFirst()) {
            while (!cursorSessionPoll.isAfterLast()) {
                try {
                    // Only poll_answer is read, and it is sent as stored.
                    pollAnswerIndex = cursorSessionPoll.getColumnIndexOrThrow("poll_answer");
                    pollAnswer = cursorSessionPoll.getString(pollAnswerIndex);

                    NetworkOperations.sendPollData(pollAnswer);
                    deleteSent(mContentResolver, EventtoContract.PendingSessionPoll.CONTENT_URI, cursorSessionPoll);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                cursorSessionPoll.moveToNext();
            }

            // A row whose send threw stays in the table.
            cursorSessionPoll.close();
        } else if (cursorSessionPoll != null) {
            cursorSessionPoll.close();
        }
    }

    /**
     * This uploads each pending session question; a question whose send failed stays in the table.
     */
    private void uploadPendingSessionQuestions(ContentResolver mContentResolver){
        //Get all pending session questions
        Cursor cursorSessionQuestion = mContentResolver.query(EventtoContract.PendingSessionQuestion.CONTENT_URI, COLS_PENDING_SESSION_QUESTION,
                null, null, null);

        String mQuestion;
        int questionIndex;
        int userIdIndex;
        int sessionIdIndex;

        if (cursorSessionQuestion != null && cursorSessionQuestion.moveToFirst()) {
            while (!cursorSessionQuestion.isAfterLast()) {
                try {

                    sessionIdIndex = cursorSessionQuestion.getColumnIndexOrThrow("question_session_id");
                    userIdIndex = cursorSessionQuestion.getColumnIndexOrThrow("question_user_id");
                    questionIndex = cursorSessionQuestion.getColumnIndexOrThrow("question_content");

                    mQuestion = cursorSessionQuestion.getString(questionIndex);
                    long userId = cursorSessionQuestion.getLong(userIdIndex);
                    long sessionId = cursorSessionQuestion.getLong(sessionIdIndex);

                    NetworkOperations.sendQuestionData(userId,sessionId, mQuestion);
                    deleteSent(mContentResolver, EventtoContract.PendingSessionQuestion.CONTENT_URI, cursorSessionQuestion);

                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                cursorSessionQuestion.moveToNext();
            }

            cursorSessionQuestion.close();
        } else if (cursorSessionQuestion != null) {
            cursorSessionQuestion.close();
        }
    }


    /**
     * Removes the cursor's current row, just sent, from its pending table.
     */
    private static void deleteSent(ContentResolver mContentResolver, Uri table, Cursor row) {
        mContentResolver.delete(table, "_id = ?", new String[]{row.getString(row.getColumnIndexOrThrow("_id"))});
    }

/*
                                                                    DOWNLOADING METHODS
 */

    /**
     * Method that retrieves comment data from the backend and saves it locally. Each time we download from
     * the backend we delete all comments that we already have saved for this session and replace them
     * with new ones. This method takes care of all the network comment retrieval for one specific session
     */
    private void retrieveCommentData(long sessionId) {

        String result;
        try {
            result = NetworkOperations.getCommentsData(sessionId);

            JSONObject mJsonResponse = new JSONObject(result);
            mJsonResponse = mJsonResponse.getJSONObject("response");
            int statusCode = mJsonResponse.getInt("statuscode");
            String statusMessage = mJsonResponse.getString("statusmessage");

            // A status code of 1 is the only code treated as an error. Every other code is handled
            // as success.
            if (statusCode == 1) {
                Utils.setErrorMessage(this, statusMessage);
            } else {

                //Delete old data for this session so we always have the latest updated data from the backend
                deleteOldCommentData(sessionId);

                //Now process new data
                JSONObject mResultSet = mJsonResponse.getJSONObject("resultset");

                ArrayList<ContentProviderOperation> batch = new ArrayList<>();
                JSONArray commentsArray = mResultSet.getJSONArray("calificacion");

                int commentsLength = commentsArray.length();

                for (int i = 0; i < commentsLength; i++) {
                    JSONObject commentObject = commentsArray.getJSONObject(i);

                    long commentId = commentObject.getLong("sesion_comentario_id");
                    String commentDescription = commentObject.getString("comentario");
                    String commentName = commentObject.getString("nombre");
                    String commentLastName = commentObject.getString("apellidos");
                    String commentEmail = commentObject.getString("correo");
                    String commentDateCreation = commentObject.getString("fecha_creacion");

                    ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.SessionComment.CONTENT_URI);
                    operationBuilder.withValue("comment_id", commentId);

                    operationBuilder.withValue("fk_session_id", sessionId);

                    // Android's org.json getString turns a JSON null into the text "null", so it
                    // is stored as "" here. A comment whose real text is "null" is also stored as
                    // "".
                    if (commentDescription.equals("null"))
                        commentDescription = "";
                    operationBuilder.withValue("comment_description", commentDescription);

                    if (commentName.equals("null"))
                        commentName = "";
                    operationBuilder.withValue("comment_name", commentName);

                    if (commentLastName.equals("null"))
                        commentLastName = "";
                    operationBuilder.withValue("comment_last_name", commentLastName);

                    if (commentEmail.equals("null"))
                        commentEmail = "";
                    operationBuilder.withValue("comment_email", commentEmail);

                    if (commentDateCreation.equals("null"))
                        commentDateCreation = "";
                    operationBuilder.withValue("comment_date", commentDateCreation);

                    batch.add(operationBuilder.build());
                }

                ContentResolver mContentResolver = this.getContentResolver();
                // The authority must match the provider that serves SessionComment.CONTENT_URI.
                // With an empty array, nothing is inserted.
                mContentResolver.applyBatch("org.lormetro.polarishtc.data.EventtoProvider", batch);
            }

        } catch (IOException | RemoteException | OperationApplicationException | JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Method that deletes old comment data, so that we can replace it with another one from the backend
     */
    private void deleteOldCommentData(long sessionId) {

        ContentResolver mContentResolver = this.getContentResolver();

        // -1 stands for no particular session. That branch passes no session filter.
        if (sessionId != -1) { //delete only the comments of this session
            String EQUALS_SESSION_ID = " = " + sessionId;
            mContentResolver.delete(EventtoContract.SessionComment.CONTENT_URI,
                    "fk_session_id" + EQUALS_SESSION_ID, null);
        } else mContentResolver.delete(EventtoContract.SessionComment.CONTENT_URI, "", null);
    }
}
