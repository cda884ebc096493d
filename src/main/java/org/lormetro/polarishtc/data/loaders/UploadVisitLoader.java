/*
 * Sends one client visit report in the background, or queues it locally when the device is
 * offline, and returns the outcome in a Bundle. It first reads the user id from the first row of
 * the user table. It then takes the event id, visit id, comment, rating and checked-item string
 * from the params Bundle given to the constructor. Online, the report is uploaded, the visit row
 * is flagged as sent, and the server's report id is returned so more data can be attached to it.
 * Offline, the report and its checked items go into pending tables.
 */
package org.lormetro.polarishtc.data.loaders;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import java.io.IOException;

import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.NetworkOperations;
import org.lormetro.polarishtc.data.Utils;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadVisitLoader extends AsyncTaskLoader<Bundle> {

    private Bundle params;

    /**
     * Keys the caller must use in the params Bundle; "event_id" and "client_visit_id" are read as
     * plain literals alongside them.
     */
    public static final String PREFIX_CLIENT_VISIT_COMMENT = "prefix_client_visit_comment";
    public static final String PREFIX_CLIENT_VISIT_RATING = "prefix_client_visit_rating";
    public static final String PREFIX_CHECKED_ITEMS_IDS = "prefix_client_visit_checks";

    public UploadVisitLoader(Context context, Bundle params) {
        super(context);
        this.params = params;
    }

    @Override
    public Bundle loadInBackground() {

        Bundle outBundle = new Bundle();
        // Stays 0 when the user query returns null or no rows, and that 0 is then sent or queued
        // as the user id.
        long userId = 0;

        //First Get User Id
        final String[] USER_PROJECTION = {
                "_id",
                "id_user"
        };


        ContentResolver mContentResolver = getContext().getContentResolver();
        Cursor cursor = mContentResolver.query(EventtoContract.User.CONTENT_URI, USER_PROJECTION, null, null, null);

        // Only the first row is read; both branches close the cursor, whether or not a row exists.
        if(cursor != null && cursor.moveToFirst()){
            int userIdIndex = cursor.getColumnIndexOrThrow("id_user");
            userId = cursor.getLong(userIdIndex);
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        // Missing keys read as 0 for the ids and rating and as null for the strings, per Bundle
        // defaults.
        long eventId = params.getLong("event_id");
        long visitId = params.getLong("client_visit_id");
        String comment = params.getString(PREFIX_CLIENT_VISIT_COMMENT);
        int rating = params.getInt(PREFIX_CLIENT_VISIT_RATING);
        String checkedItems = params.getString(PREFIX_CHECKED_ITEMS_IDS);

        //Send Visit Info
        if(Utils.isOnline(getContext())){
            try {
                String result = NetworkOperations.uploadPendingClientVisit(eventId, visitId, userId, comment, rating);
                JSONObject rootNode = new JSONObject(result);
                JSONObject responseNode = rootNode.getJSONObject("response");
                // Status codes in the output: 0 means sent or queued, 1 means the upload or
                // parsing its reply threw, and 3 means the server answered with a nonzero
                // statuscode.
                if(responseNode.getInt("statuscode") == 0){
                    JSONObject resultset = responseNode.getJSONObject("resultset");
                    String encuestaId = resultset.getString("encuesta_id");

                    ContentValues values = new ContentValues();
                    values.put("client_visit_visit_info_sent_status", 1);
                    // The sent flag is set only after the reply has parsed and yielded a report
                    // id.
                    mContentResolver.update(EventtoContract.ClientVisit.buildItemUri(visitId), values, null, null);

                    // The report id is returned so the caller can attach photos, since the photo
                    // loader takes such an id.
                    outBundle.putString("prefix_encuesta_id", encuestaId);
                    outBundle.putInt("prefix_status_code", 0);

                    //Attaches the checked items to this encuesta
                    try{
                        assert(checkedItems != null);
                        // An empty string means nothing was checked, so no check upload is made; a
                        // failed check upload is only logged and the status stays 0, because the
                        // report itself was sent.
                        if (checkedItems.length() > 0)
                            NetworkOperations.sendPendingChecks(checkedItems, encuestaId);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    outBundle.putInt("prefix_status_code", 3);
                }
            } catch (IOException | JSONException e) {
                // Any exception here is thrown before the sent flag is written, so the visit row
                // is not flagged as sent.
                outBundle.putInt("prefix_status_code", 1);
                e.printStackTrace();
            }
        }
        else { //Send To Pending Visit User Table
            // The queued row holds user, rating, visit, event and comment; the checked items wait
            // beside it.
            ContentValues values = new ContentValues();
            values.put("visit_client_user_id", userId);
            values.put("visit_client_rate", rating);
            values.put("visit_client_id", visitId);
            values.put("visit_event_id", eventId);
            values.put("visit_client_comment", comment);
            mContentResolver.insert(EventtoContract.PendingVisitUser.CONTENT_URI, values);
            // The report's id is known only once the report is sent, so the checks wait under the
            // visit's id; the upload service sends them with the report's id.
            if (checkedItems != null && checkedItems.length() > 0) {
                ContentValues checks = new ContentValues();
                checks.put("client_visit_success_ids", checkedItems);
                checks.put("client_visit_poll_id", visitId);
                mContentResolver.insert(EventtoContract.PendingVisitChecks.CONTENT_URI, checks);
            }
            // Queuing counts as success, so the caller sees 0 in both branches, but no report id
            // is put in the queued case.
            outBundle.putInt("prefix_status_code", 0);
        }

        return outBundle;
    }
}
