/*
 * Pulls event data from a remote JSON service and replaces the matching rows in the local content
 * provider tables. onPerformSync picks one stored event code or every stored code, and passes each
 * to getDataEvent. getDataEvent fetches that code's payload, walks its arrays through the put and
 * retrieve helpers, and collects delete and insert operations into two lists that are applied as
 * one batch at the end. Several helpers make network calls of their own for points of interest,
 * emergency numbers, visits, likes and weather, and add to the same two lists. Visit images are
 * fetched through Picasso while parsing, and a static counter shared by all instances decides when
 * a local broadcast reports that every queued image has ended.
 */
package org.lormetro.polarishtc.data.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.NetworkOperations;
import org.lormetro.polarishtc.data.Utils;
import org.lormetro.polarishtc.data.loaders.BaseDataLoader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Picasso's Callback so that the adapter itself receives the end of every image fetch
 * it queues. Both onSuccess and onError count down the shared image total.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter implements Callback {
    /**
     * Taken from the constructor's context and used only by the single-event query in
     * onPerformSync. The all-events branch and getDataEvent get a resolver from getContext()
     * again.
     */
    private final ContentResolver mContentResolver;

    /**
     * Both constructors pass their flags straight to the platform base class and cache the content
     * resolver. Neither sets any other state.
     */
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContentResolver = context.getContentResolver();
    }

    /**
     * When parallel syncs are allowed, concurrent runs still share the one static image counter
     * declared further down, so their image fetches count toward the same total.
     */
    public SyncAdapter(
            Context context,
            boolean autoInitialize,
            boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        mContentResolver = context.getContentResolver();
    }

    /**
     * Entry point the sync framework calls on its worker thread. An event_id extra selects a
     * single event, and without it every stored event is synced. The work is done per event code
     * by getDataEvent. The Register value each call returns is dropped, so one code's failure does
     * not stop the next one.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        final String[] COLS = {"event._id", "event_code"};

        // Read with a default of -1, so a sync request that lacks the extra takes the all-events
        // branch below.
        long mEventId = extras.getLong("event_id", -1L);

        if (mEventId != -1L) { //sync data for one event

            String sortOrder = "event._id ASC";

            // Only the first row's event_code is used. A null cursor or an empty result skips the
            // sync for this request, and a non-null cursor is closed in either case.
            Cursor mEventsCursor = this.mContentResolver.query(EventtoContract.Event.buildItemUri(mEventId), COLS, null, null, sortOrder);
            String mEventCode;
            if (mEventsCursor != null && mEventsCursor.moveToFirst()) {
                // getColumnIndexOrThrow raises IllegalArgumentException if the returned cursor
                // lacks event_code, and nothing in this method catches it.
                int eventCodeIndex = mEventsCursor.getColumnIndexOrThrow("event_code");
                mEventCode = mEventsCursor.getString(eventCodeIndex);
                // The whole network fetch and batch apply for this code run before the cursor is
                // closed on the next line.
                getDataEvent(mEventCode);
                mEventsCursor.close();
            } else if (mEventsCursor != null) {
                mEventsCursor.close();
            }
        } else { //sync data for all events

            String sortOrder = "event._id ASC";
            String[] COLS1 = {
                "event._id",
                "event_name",
                "event_code"
            };
            // This local resolver shadows the field of the same name for the rest of the branch.
            // Both come from the constructor's context, because AbstractThreadedSyncAdapter
            // returns that context from getContext().
            ContentResolver mContentResolver = getContext().getContentResolver();
            // Reads every stored event row ordered by local _id ascending, so the codes are synced
            // in that order.
            Cursor mEventsCursor = mContentResolver.query(EventtoContract.Event.CONTENT_URI, COLS1, null, null, sortOrder);
            ArrayList<String> eventCodes;
            String mEventCode;

            // All codes are copied into a list before any sync runs, and then synced one by one.
            // The cursor stays open through every sync and is closed only after the last one. An
            // empty table or a null cursor syncs nothing.
            if (mEventsCursor != null && mEventsCursor.moveToFirst()) {
                eventCodes = new ArrayList<>();
                while (!mEventsCursor.isAfterLast()) {
                    // The column index is looked up again on every row, although it does not
                    // change between rows.
                    int eventCodeIndex = mEventsCursor.getColumnIndexOrThrow("event_code");
                    mEventCode = mEventsCursor.getString(eventCodeIndex);
                    // Duplicates are kept, so a code stored on two rows is fetched and applied
                    // twice.
                    eventCodes.add(mEventCode);
                    mEventsCursor.moveToNext();

                }
                int eventCodesSize = eventCodes.size();
                // Each getDataEvent call builds and applies its own batch. An error on one code
                // therefore leaves the data already applied for earlier codes in place.
                for (int i = 0; i < eventCodesSize; i++) {
                    mEventCode = eventCodes.get(i);
                    getDataEvent(mEventCode);
                }
                mEventsCursor.close();
            } else if (mEventsCursor != null) {
                mEventsCursor.close();
            }
        }
    }

    /**
     * Fetches one event code's payload and maps the outcome to a Register value. A statuscode of 1
     * gives FAIL, and an empty resultset also ends at FAIL. A completed apply gives SUCCESS. A
     * JSON error gives SERVER_ERROR. Network, provider and null-pointer errors give APP_ERROR. The
     * batch is applied only at the very end, so any exception before that point leaves the stored
     * tables untouched, although image fetches may already have started.
     */
    private BaseDataLoader.Register getDataEvent(String mEventCode) {
        try {

            // Synchronous call that returns the raw response text. An IOException from it is
            // caught below and yields APP_ERROR.
            String mResponseSec = NetworkOperations.getEventData(mEventCode);

            JSONObject mResponseJSSec = new JSONObject(mResponseSec);
            // The useful part of the payload sits under "response". A missing key throws
            // JSONException, which returns SERVER_ERROR.
            mResponseJSSec = mResponseJSSec.getJSONObject("response");

            // A statuscode of 1 is treated as failure here. The sub-syncs for points, emergency
            // numbers, visits and comments likewise skip their work when they see 1.
            if (mResponseJSSec.getInt("statuscode") == 1) {
                return BaseDataLoader.Register.FAIL;
            }

            JSONObject mResultSetSec = mResponseJSSec.getJSONObject("resultset");
            // An empty resultset object, of length 0, queues nothing and falls through to FAIL, so
            // the stored data for this code is kept.
            if (mResultSetSec.length() != 0) {
                // Deletes and inserts are kept in separate lists so that all deletes can be placed
                // ahead of all inserts at apply time. Every helper below appends to this same
                // pair.
                ArrayList<ContentProviderOperation> batchAdd = new ArrayList<>();
                ArrayList<ContentProviderOperation> batchDelete = new ArrayList<>();
                // putEventData returns true or throws, so the remaining helpers run whenever no
                // exception was raised. Each reads its own array from the same resultset. A
                // missing array throws JSONException and drops the whole batch.
                if (putEventData(mResultSetSec, mEventCode, batchAdd, batchDelete)) {
                    // putUserRegister, putSessionTypeData, putSpeakerData and putLocationData tag
                    // their rows with the first event's id from getEventId. putSessionData instead
                    // takes evento_id from each session.
                    putUserRegister(mResultSetSec, batchAdd, batchDelete);
                    putSessionTypeData(mResultSetSec, batchAdd);
                    putSessionData(mResultSetSec, batchAdd, batchDelete);
                    putSpeakerData(mResultSetSec, batchAdd);
                    putLocationData(mResultSetSec, batchAdd);
                }
                ContentResolver mContentResolver = getContext().getContentResolver();
                // All deletes are applied before any insert. Deletes are queued per event and per
                // sub-sync, and several of them (likes, for example) are queued more than once.
                // Running them first means a later delete never removes rows inserted in this same
                // sync. Both go in one batch, which the provider applies as one transaction: if an
                // insert throws, the deletes are undone too and the method returns APP_ERROR.
                batchDelete.addAll(batchAdd);
                // The authority is given as a literal string and must match the provider's
                // registered authority for the batch to reach it.
                mContentResolver.applyBatch("org.lormetro.polarishtc.data.EventtoProvider", batchDelete);
                return BaseDataLoader.Register.SUCCESS;
            }
        } catch (IOException | NullPointerException | RemoteException | OperationApplicationException e) {
            e.printStackTrace();
            return BaseDataLoader.Register.APP_ERROR;
        } catch (JSONException e) {
            e.printStackTrace();
            return BaseDataLoader.Register.SERVER_ERROR;
        }
        // Reached only when the resultset was empty. Every other path returns or throws earlier.
        return BaseDataLoader.Register.FAIL;
    }

    /**
     * Walks every entry of the evento array. For each entry it queues the six per-event table
     * deletes, then runs the three per-event sub-syncs, which make their own network calls and add
     * to both lists, and then queues the event row insert. It returns true whenever it finishes. A
     * JSONException from any required field escapes to getDataEvent.
     */
    private boolean putEventData(JSONObject jsonresponse, String mEventCode, ArrayList<ContentProviderOperation> batchAdd, ArrayList<ContentProviderOperation> batchDelete) throws JSONException, IOException, RemoteException, OperationApplicationException {
        JSONArray eventArray = jsonresponse.getJSONArray("evento");
        int eventLenght = eventArray.length();
        for (int i = 0; i < eventLenght; i++) {

            JSONObject event = eventArray.getJSONObject(i);

            //get the event data
            long eventId = event.getLong("evento_id");
            // The cast narrows the long id to int before the -1 test and the selection text in
            // deleteOldData. For ids in int range the text is unchanged, so 42 gives "event_id =
            // 42".
            deleteOldData((int) eventId, batchDelete);
            // The sub-syncs run before the event's own fields are read. Their network calls
            // therefore happen even if a later field such as evento_nombre is absent, and the
            // JSONException that follows still drops everything they queued.
            retrievePointsInterestData(eventId, batchAdd, batchDelete);
            retrieveEmergencyData(eventId, batchAdd, batchDelete);
            retrieveVisitData(eventId, batchAdd, batchDelete);
            // For a JSON null, getString returns the text "null". That is why string fields are
            // compared with "null" and stored as empty strings. The start and end dates are stored
            // without that mapping.
            String eventName = event.getString("evento_nombre");
            String dateStart = event.getString("evento_fecha_ini");
            String dateEnd = event.getString("evento_fecha_fin");
            String eventDescription = event.getString("evento_desc");
            String eventImageName = event.getString("evento_imagen");
            String eventImage = NetworkOperations.buildImageUrl(eventImageName);
            String eventImageThumbName = event.getString("evento_imagen_thumb");
            String eventImageThumb = NetworkOperations.buildThumbImageUrl(eventImageThumbName);
            long locationID = event.getLong("cc_id");
            int event_active = event.getInt("evento_inactivo");
            
            ContentProviderOperation.Builder operationBuilder =
                ContentProviderOperation.newInsert(EventtoContract.Event.CONTENT_URI);
            // images_downloaded starts at 0 on every sync, because the event row is deleted and
            // inserted again and no earlier value is carried forward.
            operationBuilder
                .withValue("event_id", eventId)
                .withValue("event_code", mEventCode)
                .withValue("event_name", eventName.equals("null") ? "" : eventName)
                .withValue("event_start_date", dateStart)
                .withValue("event_end_date", dateEnd)
                .withValue("event_description", eventDescription.equals("null") ? "" : eventDescription)
                .withValue("event_image_url", eventImage.equals("null") ? "" : eventImage)
                .withValue("event_imagen_thumb", eventImageThumb.equals("null") ? "" : eventImageThumb)
                .withValue("location_id", locationID)
                .withValue("event_active", event_active)
                .withValue("images_downloaded", 0);
            batchAdd.add(operationBuilder.build());
        }
        return true;
    }

    /**
     * Fetches points of interest for one event, passing its numeric id as text. Errors here are
     * printed and swallowed rather than passed up, so the event's main batch still applies without
     * changes to the points data, unless the error comes after the delete was queued.
     */
    private void retrievePointsInterestData(long eventId, ArrayList<ContentProviderOperation> batchAdd, ArrayList<ContentProviderOperation> batchDelete) {
        try {
            String pointsInterestJSON = NetworkOperations.getPointsInterest(String.valueOf(eventId));

            JSONObject pointsInterestJS = new JSONObject(pointsInterestJSON);
            pointsInterestJS = pointsInterestJS.getJSONObject("response");

            // On any status other than 1 the old rows are deleted first. A JSON error after that
            // point is caught but leaves the queued delete, and any category or point inserts
            // already added, in the lists. The apply then removes the event's stored points and
            // keeps only what was parsed.
            if (pointsInterestJS.getInt("statuscode") != 1) {
                deleteOldPointsData(eventId, batchDelete);
                JSONObject mResultSetSec = pointsInterestJS.getJSONObject("resultset");
                putPointsInterestCategoryData(eventId, mResultSetSec, batchAdd);
                putPointsInterestData(mResultSetSec, batchAdd);
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Queues one insert per category, tagged with the given event id, plus a synthetic category 0
     * whose name comes from the tracks_all string resource. With an empty array no rows are queued
     * at all, not even the synthetic one. With two categories, three rows are queued: category 0,
     * then the two from the payload in order.
     */
    private void putPointsInterestCategoryData(long eventId, JSONObject resultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {
        JSONArray pointsInterestCategoryArray = resultSet.getJSONArray("tipo_poi");
        int pointsInterestCategoryArrayLenght = pointsInterestCategoryArray.length();
        for (int i = 0; i < pointsInterestCategoryArrayLenght; i++) {
            JSONObject pointInterestCategoryObject = pointsInterestCategoryArray.getJSONObject(i);
            long pointInterestCategoryId = pointInterestCategoryObject.getLong("lugar_interes_tipo_id");
            String pointInterestCategoryName = pointInterestCategoryObject.getString("nombre");
            ContentProviderOperation.Builder operationBuilder =
                ContentProviderOperation.newInsert(EventtoContract.PointInterestCategory.CONTENT_URI);
            if(i==0) {
                // extra "all" category with id 0, added before the first real one
                ContentProviderOperation.Builder operationBuilderInternal =
                    ContentProviderOperation.newInsert(EventtoContract.PointInterestCategory.CONTENT_URI);
                operationBuilderInternal.withValue("evento_id", eventId);
                operationBuilderInternal.withValue("lugar_interes_tipo_id", 0);
                // The name is read from the context's resources when the sync runs, so it follows
                // the configuration active at that moment.
                operationBuilderInternal.withValue("nombre", getContext().getResources().getString(R.string.tracks_all));
                batchAdd.add(operationBuilderInternal.build());
            }
            operationBuilder.withValue("evento_id", eventId);
            operationBuilder.withValue("lugar_interes_tipo_id", pointInterestCategoryId);
            operationBuilder.withValue("nombre", pointInterestCategoryName.equals("null") ? "" : pointInterestCategoryName);
            batchAdd.add(operationBuilder.build());
        }
    }

    /**
     * Each point's evento_id comes from its own JSON entry rather than from the event id that
     * drove the fetch, while deleteOldPointsData removes rows by the fetching event's id. A
     * non-numeric latitud or longitud throws JSONException.
     */
    private void putPointsInterestData(JSONObject resultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {
        JSONArray pointsInterestArray = resultSet.getJSONArray("poi");
        int pointsInterestArrayLenght = pointsInterestArray.length();
        for (int i = 0; i < pointsInterestArrayLenght; i++) {
            JSONObject pointInterestObject = pointsInterestArray.getJSONObject(i);
            long pointInterestId = pointInterestObject.getLong("lugar_interes_id");
            long pointInterestTypeId = pointInterestObject.getLong("lugar_interes_tipo_id");
            long pointInterestEventId = pointInterestObject.getLong("evento_id");
            String pointInterestName = pointInterestObject.getString("nombre");
            String pointInterestAddress = pointInterestObject.getString("direccion");
            double pointInterestLatitude = pointInterestObject.getDouble("latitud");
            double pointInterestLongitude = pointInterestObject.getDouble("longitud");
            int pointInterestStatus = pointInterestObject.getInt("estatus");

            ContentProviderOperation.Builder operationBuilder =
                ContentProviderOperation.newInsert(EventtoContract.PointInterest.CONTENT_URI);
            operationBuilder.withValue("lugar_interes_id", pointInterestId);
            operationBuilder.withValue("lugar_interes_tipo_id", pointInterestTypeId);
            operationBuilder.withValue("evento_id", pointInterestEventId);
            operationBuilder.withValue("nombre", pointInterestName.equals("null") ? "" : pointInterestName);
            operationBuilder.withValue("direccion", pointInterestAddress.equals("null") ? "" : pointInterestAddress);
            operationBuilder.withValue("latitud", pointInterestLatitude);
            operationBuilder.withValue("longitud", pointInterestLongitude);
            operationBuilder.withValue("estatus", pointInterestStatus);

            batchAdd.add(operationBuilder.build());

        }
    }

    /**
     * Follows the same pattern as the points sync, for one event's emergency contacts. A status of
     * 1 leaves the stored rows alone. Any other status deletes the event's contacts and queues one
     * insert per entry of contactos_emergencia. An empty array therefore clears the event's
     * contacts.
     */
    private void retrieveEmergencyData(long eventId, ArrayList<ContentProviderOperation> batchAdd, ArrayList<ContentProviderOperation> batchDelete) {
        try {
            String emergencyNumbersJSON = NetworkOperations.getEmergencyNumbers(String.valueOf(eventId));

            JSONObject emergencyNumbersJS = new JSONObject(emergencyNumbersJSON);
            emergencyNumbersJS = emergencyNumbersJS.getJSONObject("response");

            int statusCode = emergencyNumbersJS.getInt("statuscode");
            if (statusCode != 1) {
                deleteOldEmergencyData(eventId, batchDelete);
                JSONObject mResultSetSec = emergencyNumbersJS.getJSONObject("resultset");
                JSONArray emergencyNumbersArray = mResultSetSec.getJSONArray("contactos_emergencia");
                int emergencyNumbersLength = emergencyNumbersArray.length();
                for (int i = 0; i < emergencyNumbersLength; i++) {
                    JSONObject emergencyNumberObject = emergencyNumbersArray.getJSONObject(i);
                    long emergencyNumberId = emergencyNumberObject.getLong("contacto_emergencia_id");
                    // evento_id is again taken from each entry, while the delete uses the fetching
                    // event's id.
                    long emergencyNumberEventId = emergencyNumberObject.getLong("evento_id");
                    String emergencyNumberName = emergencyNumberObject.getString("nombre");
                    String emergencyNumberDescription = emergencyNumberObject.getString("descripcion");
                    String emergencyNumberPhone = emergencyNumberObject.getString("telefono");
                    int emergencyNumberStatus = emergencyNumberObject.getInt("estatus");

                    ContentProviderOperation.Builder operationBuilder =
                        ContentProviderOperation.newInsert(EventtoContract.PhoneNumber.CONTENT_URI);
                    operationBuilder.withValue("contacto_emergencia_id", emergencyNumberId);
                    operationBuilder.withValue("evento_id", emergencyNumberEventId);
                    operationBuilder.withValue("nombre", emergencyNumberName.equals("null") ? "" : emergencyNumberName);
                    operationBuilder.withValue("descripcion", emergencyNumberDescription.equals("null") ? "" : emergencyNumberDescription);
                    operationBuilder.withValue("telefono", emergencyNumberPhone.equals("null") ? "" : emergencyNumberPhone);
                    operationBuilder.withValue("estatus", emergencyNumberStatus);

                    batchAdd.add(operationBuilder.build());
                }
            }
        } catch (IOException | JSONException e) {
            // The error is only printed, so getDataEvent still returns SUCCESS when the main batch
            // applies.
            e.printStackTrace();
        }
    }

    /**
     * SQL errors are caught and printed here. A JSON error is passed up, so the event's sync
     * applies nothing.
     */
    private void putUserRegister(JSONObject pResultSet, ArrayList<ContentProviderOperation> batchAdd, ArrayList<ContentProviderOperation> batchDelete) throws IOException, JSONException {
        try {
            JSONArray RegUserJsonArray = pResultSet.getJSONArray("usuario");
            int jsonlenght = RegUserJsonArray.length();
            // Every user in the array is tied to the first event's id, even if the payload lists
            // several events.
            long mEventId = getEventId(pResultSet);

            for (int i = 0; i < jsonlenght; i++) {
                JSONObject jsonuser = RegUserJsonArray.getJSONObject(i);
                long idUser = jsonuser.getLong("id_usuario");
                String userPosition = jsonuser.getString("puesto");
                String userName = jsonuser.getString("nombre");
                String lastName = jsonuser.getString("apellidos");
                String userEmail = jsonuser.getString("email");
                String userCompany = jsonuser.getString("empresa");
                String phonePrefix = jsonuser.getString("lada");
                String phone = jsonuser.getString("telefono");
                String countryStr = jsonuser.getString("pais");
                // The countries array is read from resources again for each user. The index stored
                // below depends on the order of that array.
                String countryArray[] = getContext().getResources().getStringArray(R.array.countries);
                ContentProviderOperation.Builder operationBuilder =
                    ContentProviderOperation.newInsert(EventtoContract.User.CONTENT_URI);
                operationBuilder.withValue("fk_event_id", mEventId);
                operationBuilder.withValue("id_user", idUser);
                operationBuilder.withValue("user_name", userName);
                operationBuilder.withValue("user_last_name", lastName);
                operationBuilder.withValue("user_email", userEmail);
                operationBuilder.withValue("user_company", userCompany);
                operationBuilder.withValue("user_position", userPosition);
                operationBuilder.withValue("user_phone_prefix", phonePrefix);
                operationBuilder.withValue("user_phone", phone);
                // the country is stored as its index in the countries array
                for (int j = 0; j < countryArray.length; j++) {
                    String country = countryArray[j];
                    if (country.equals(countryStr)) {
                        operationBuilder.withValue("user_country", j);
                        j = countryArray.length;
                    }
                }
                batchAdd.add(operationBuilder.build());
                // One network request is made per user. A payload with 50 users makes 50 likes
                // calls and queues 50 identical deletes of the event's likes before the batch is
                // applied.
                retrieveLikesData(mEventId, idUser, batchAdd, batchDelete);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no statuscode check here. The delete is queued as soon as "response" parses, and
     * resultset must then be a JSON array. If it is absent or is an object, the JSONException is
     * printed and the queued delete stays in the batch with no rows from this user to replace it.
     */
    private void retrieveLikesData(long eventId, long userId, ArrayList<ContentProviderOperation> batchAdd, ArrayList<ContentProviderOperation> batchDelete) {
        try {
            String likesJSON = NetworkOperations.getLikesData(eventId, userId);
            JSONObject jsonResponse = new JSONObject(likesJSON);
            jsonResponse = jsonResponse.getJSONObject("response");

            deleteOldLikesData(eventId, batchDelete);
            JSONArray resultSet = jsonResponse.getJSONArray("resultset");
            putLikesData(eventId, resultSet, batchAdd);

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the selection by concatenating the id, so 42 gives "fk_event_id = 42", with no
     * selection arguments. The -1 branch queues the same delete with an empty selection instead of
     * an event filter. Every deleteOld helper below uses the same split.
     */
    private void deleteOldLikesData(long mEventId, ArrayList<ContentProviderOperation> batchDelete) {
        //remove all like data
        if (mEventId != -1L) {
            final String EQUALS_EVENT_ID = " = " + mEventId;
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Likes.CONTENT_URI)
                .withSelection("fk_event_id" + EQUALS_EVENT_ID, null).build());
        } else {
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Likes.CONTENT_URI)
                .withSelection("", null).build());
        }
    }

    /**
     * Each array element becomes one Likes row, tagged with the event id of the request. The
     * comment text and date are stored as read. Only the author name gets the "null" mapping, and
     * it is case-insensitive, so "NULL" and "Null" also become empty.
     */
    private void putLikesData(long eventId, JSONArray resultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {
        long likeId, sessionId;
        String likeComment, dateRaw, commentByUser;
        int likeCount, userVoted;
        int totalCommentsToLike = resultSet.length();
        for (int i = 0; i < totalCommentsToLike; i++) {

            JSONObject likeObject = resultSet.getJSONObject(i);
            likeId = likeObject.getLong("comentario_evento");
            likeComment = likeObject.getString("comentario");
            dateRaw = likeObject.getString("creacion");
            likeCount = likeObject.getInt("likes");
            userVoted = likeObject.getInt("votoUsuario");
            // optInt gives 0 when sesion_id is absent or not numeric, so such likes are stored
            // under session id 0.
            sessionId = likeObject.optInt("sesion_id");
            // optString gives an empty string when nombre is absent, so only a JSON null needs the
            // check below.
            commentByUser = likeObject.optString("nombre");
            if (commentByUser.toLowerCase(Locale.getDefault()).equals("null"))
                commentByUser = "";

            ContentProviderOperation.Builder operationBuilder =
                ContentProviderOperation.newInsert(EventtoContract.Likes.CONTENT_URI);
            operationBuilder.withValue("fk_event_id", eventId);
            operationBuilder.withValue("fk_session_id", sessionId);
            operationBuilder.withValue("like_id", likeId);
            operationBuilder.withValue("like_comment", likeComment);
            operationBuilder.withValue("like_date", dateRaw);
            operationBuilder.withValue("like_count", likeCount);
            operationBuilder.withValue("user_already_voted", userVoted);
            operationBuilder.withValue("like_by_user", commentByUser);

            batchAdd.add(operationBuilder.build());

        }
    }

    /**
     * Queues one row per entry of tipo_sesion, tagged with the first event's id. No delete is
     * queued here, because deleteOldData already removes session types by fk_event_id.
     */
    private void putSessionTypeData(JSONObject pResultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {
        JSONArray sessiontypeArray = pResultSet.getJSONArray("tipo_sesion");
        int sessiontypelenght = sessiontypeArray.length();
        long mEventId = getEventId(pResultSet);
        for (int i = 0; i < sessiontypelenght; i++) {
            JSONObject sessiontypeJSON = sessiontypeArray.getJSONObject(i);
            Long sessionTypeId = sessiontypeJSON.getLong("ses_tipo_id");
            String sessionTypeName = sessiontypeJSON.getString("ses_tipo_nombre");
            int sessionTypeActive = sessiontypeJSON.getInt("ses_tipo_inactivo");
            ContentProviderOperation.Builder operationBuilder =
                ContentProviderOperation.newInsert(EventtoContract.SessionType.CONTENT_URI);
            operationBuilder.withValue("sessiontype_id", sessionTypeId)
                .withValue("sessiontype_name", sessionTypeName.equals("null") ? "" : sessionTypeName)
                .withValue("sessiontype_active", sessionTypeActive)
                .withValue("fk_event_id", mEventId);

            batchAdd.add(operationBuilder.build());
        }
    }

    /**
     * Queues one row per entry of sesion. Unlike the other put helpers, it reads the event id from
     * each session, so a session with a different evento_id is stored under that event. Fields
     * that may be absent use opt calls with defaults. The rest must be present, or a JSONException
     * drops the whole event batch.
     */
    private void putSessionData(JSONObject jsonresponse, ArrayList<ContentProviderOperation> batchAdd, ArrayList<ContentProviderOperation> batchDelete) throws JSONException, OperationApplicationException, RemoteException, IOException {

        JSONArray sessionArray = jsonresponse.getJSONArray("sesion");
        int sessionLenght = sessionArray.length();
        for (int i = 0; i < sessionLenght; i++) {
            JSONObject session = sessionArray.getJSONObject(i);
            long sessionId = session.getLong("sesion_id");
            long eventId = session.getLong("evento_id");
            String speakerIdStr = session.getString("ponente_id");
            // The type id is kept as trimmed text, so " 3 " becomes "3". A JSON null arrives as
            // "null" and is stored below as an empty string.
            String sessionTypeId = session.getString("sesion_tipo_id").trim();
            // Stays 0 when ponente_id is not a valid long, for example a JSON null read as "null".
            // Speaker 0 is the placeholder that putSpeakerData queues each time it runs, so such
            // sessions point at that empty speaker.
            long speakerId = 0L;
            try {
                speakerId = Long.parseLong(speakerIdStr);
            } catch (NumberFormatException e){}
            String sessionDate = session.getString("sesion_dia");
            String sessionName = session.getString("sesion_nombre");
            String sessionDescription = session.getString("sesion_desc");
            String sessionTimeStart = session.getString("sesion_hora_ini");
            String sessionTimeEnd = session.getString("sesion_hora_fin");
            String sessionRoom = session.getString("sesion_sala");
            int sessionActive = session.getInt("sesion_inactivo");
            // Falls back to 0 when comment_activo is absent or not numeric, which stores
            // vote_active as 0.
            int voteActive = session.optInt("comment_activo");
            String sessionPDF = session.getString("sesion_pdf");
            // Absent coordinates default to 0.0, and absent location texts default to an empty
            // string.
            double sessionLatitude = session.optDouble("sesion_latitud", 0.0d);
            double sessionLongitude = session.optDouble("sesion_longitud", 0.0d);
            String sessionLocationName = session.optString("sesion_nombre_ubicacion", "");
            String sessionLocationAddress = session.optString("sesion_direccion_ubicacion", "");

            ContentProviderOperation.Builder operationBuilder =
                ContentProviderOperation.newInsert(EventtoContract.Session.CONTENT_URI);
            operationBuilder.withValue("session_id", sessionId);
            // A PDF name of length 0 or 1 leaves session_pdf out of the insert, so that column
            // takes the table's default for the new row.
            if (sessionPDF != null && sessionPDF.length() > 1) {
                sessionPDF = NetworkOperations.buildSessionDocumentURL(sessionPDF);
                operationBuilder.withValue("session_pdf", sessionPDF.equals("null") ? "" : sessionPDF);
            }
            // session_rate is set to 0 on every sync, because the session row is created again
            // each time.
            operationBuilder
                .withValue("fk_event_id", eventId)
                .withValue("fk_session_type", sessionTypeId.equals("null") ? "" : sessionTypeId)
                .withValue("fk_speaker_id", speakerId)
                .withValue("session_date", sessionDate.equals("null") ? "" : sessionDate)
                .withValue("session_name", sessionName.equals("null") ? "" : sessionName)
                .withValue("session_description", sessionDescription.equals("null") ? "" : sessionDescription)
                .withValue("session_start", sessionTimeStart.equals("null") ? "" : sessionTimeStart)
                .withValue("session_end", sessionTimeEnd.equals("null") ? "" : sessionTimeEnd)
                .withValue("session_room", sessionRoom.equals("null") ? "" : sessionRoom)
                .withValue("session_rate", 0)
                .withValue("session_location_name", sessionLocationName)
                .withValue("session_location_address", sessionLocationAddress)
                .withValue("session_latitude", sessionLatitude)
                .withValue("session_longitude", sessionLongitude)
                .withValue("vote_active", voteActive)
                .withValue("session_active", sessionActive);
            batchAdd.add(operationBuilder.build());
        }
    }

    /**
     * Queues the placeholder speaker first, then one row per entry of ponente, all tagged with the
     * first event's id. The placeholder is queued even when the array is empty, so sessions whose
     * speaker id could not be parsed always find a speaker 0.
     */
    private void putSpeakerData(JSONObject jsonresponse, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {
        JSONArray speakerArray = jsonresponse.getJSONArray("ponente");
        int speakerLenght = speakerArray.length();
        long mEventId = getEventId(jsonresponse);

        // empty placeholder speaker with id 0
        ContentProviderOperation.Builder operationBuilder =
            ContentProviderOperation.newInsert(EventtoContract.Speaker.CONTENT_URI);
        operationBuilder
            .withValue("speaker_id", 0)
            .withValue("fk_event_id", mEventId)
            .withValue("speaker_name", "")
            .withValue("speaker_position", "")
            .withValue("speaker_company", "")
            .withValue("speaker_cv", "")
            .withValue("speaker_email", "")
            .withValue("speaker_twitter", "")
            .withValue("speaker_linkedin", "")
            .withValue("speaker_picture", "")
            .withValue("speaker_active", 0);
        batchAdd.add(operationBuilder.build());
        for (int i = 0; i < speakerLenght; i++) {
            JSONObject speaker = speakerArray.getJSONObject(i);
            long speakerId = speaker.getLong("ponente_id");
            String speakerName = speaker.getString("ponente_nombre");
            String speakerPosition = speaker.getString("ponente_puesto");
            String speakerCompany = speaker.getString("ponente_empresa");
            String speakerCV = speaker.getString("ponente_curriculo");
            String speakerEmail = speaker.getString("ponente_email");
            String speakerTwitter = speaker.getString("ponente_twitter");
            String speakerLinkedin = speaker.getString("ponente_linkedin");
            String speakerPictureBase = speaker.getString("ponente_foto");
            String speakerPicture = NetworkOperations.buildSpeakerPictureURL(speakerPictureBase);
            int speakerActive = speaker.getInt("ponente_inactivo");


            // The builder variable is reused, but a fresh builder is created for each speaker, so
            // no values from the placeholder carry over.
            operationBuilder =
                ContentProviderOperation.newInsert(EventtoContract.Speaker.CONTENT_URI);
            operationBuilder
                .withValue("speaker_id", speakerId)
                .withValue("fk_event_id", mEventId)
                .withValue("speaker_name", speakerName.equals("null") ? "" : speakerName)
                .withValue("speaker_position", speakerPosition.equals("null") ? "" : speakerPosition)
                .withValue("speaker_company", speakerCompany.equals("null") ? "" : speakerCompany)
                .withValue("speaker_cv", speakerCV.equals("null") ? "" : speakerCV)
                .withValue("speaker_email", speakerEmail.equals("null") ? "" : speakerEmail)
                .withValue("speaker_twitter", speakerTwitter.equals("null") ? "" : speakerTwitter)
                .withValue("speaker_linkedin", speakerLinkedin.equals("null") ? "" : speakerLinkedin)
                .withValue("speaker_picture", speakerPicture.equals("null") ? "" : speakerPicture)
                .withValue("speaker_active", speakerActive);
            batchAdd.add(operationBuilder.build());
        }
    }

    /**
     * Queues one row per entry of cc, tagged with the first event's id. The current weather and
     * forecast responses are fetched per location and stored as raw text. Every location costs two
     * network calls, so a payload with 3 locations makes 6 weather requests.
     */
    private void putLocationData(JSONObject jsonresponse, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {

        JSONArray locationArray = jsonresponse.getJSONArray("cc");
        int locationLenght = locationArray.length();
        long mEventId = getEventId(jsonresponse);
        for (int i = 0; i < locationLenght; i++) {

            JSONObject location = locationArray.getJSONObject(i);
            long locationId = location.getLong("cc_id");
            // Name and address are trimmed before the "null" check, so " null " also becomes
            // empty.
            String locationName = location.getString("cc_nombre").trim();
            String locationAddress = location.getString("cc_direccion").trim();
            double locationLatitude = location.getDouble("cc_gps_lat");
            double locationLongitude = location.getDouble("cc_gps_lng");
            int locationActive = location.getInt("cc_inactivo");


            ContentProviderOperation.Builder operationBuilder =
                ContentProviderOperation.newInsert(EventtoContract.Location.CONTENT_URI);
            operationBuilder
                .withValue("location_id", locationId)
                .withValue("fk_event_id", mEventId)
                .withValue("location_name", locationName.equals("null") ? "" : locationName)
                .withValue("location_address", locationAddress.equals("null") ? "" : locationAddress)
                .withValue("location_latitude", locationLatitude)
                .withValue("location_longitude", locationLongitude)
                .withValue("location_active", locationActive);
            String currentWeatherJSON;
            String forecastJSON;
            // If either weather call throws, neither weather column is set, because both values
            // are added only after both calls return. The location row is still queued, so an
            // IOException from the weather service does not block the event sync.
            try {
                currentWeatherJSON = NetworkOperations.getCurrentWeather(locationLatitude, locationLongitude);
                forecastJSON = NetworkOperations.getWeatherForecast(locationLatitude, locationLongitude);
                operationBuilder.withValue("location_weather_current", currentWeatherJSON);
                operationBuilder.withValue("location_weather_forecast", forecastJSON);
            } catch (IOException e) {
                e.printStackTrace();
            }
            batchAdd.add(operationBuilder.build());
        }
    }

    /**
     * Fetches the comments of one session and follows the points pattern. On a status other than 1
     * it deletes the session's stored comments and queues the new ones.
     */
    private void retrieveCommentData(long sessionId, ArrayList<ContentProviderOperation> batchAdd, ArrayList<ContentProviderOperation> batchDelete) {
        try {
            String commentsDataJSON = NetworkOperations.getCommentsData(sessionId);

            JSONObject commentsJS = new JSONObject(commentsDataJSON);
            commentsJS = commentsJS.getJSONObject("response");

            int statusCode = commentsJS.getInt("statuscode");
            if (statusCode != 1) {
                deleteOldCommentData(sessionId, batchDelete);
                JSONObject json = commentsJS.getJSONObject("resultset");
                // calificacion is optional. When it is absent, only the delete is queued, which
                // clears the session's comments.
                if (json.has("calificacion")) {
                    JSONArray commentsArray = json.getJSONArray("calificacion");
                    int commentsLength = commentsArray.length();
                    for (int i = 0; i < commentsLength; i++) {
                        JSONObject commentObject = commentsArray.getJSONObject(i);
                        long commentId = commentObject.getLong("sesion_comentario_id");
                        String commentDescription = commentObject.getString("comentario");
                        String commentName = commentObject.getString("nombre");
                        String commentLastName = commentObject.getString("apellidos");
                        String commentEmail = commentObject.getString("correo");
                        String commentDateCreation = commentObject.getString("fecha_creacion");

                        ContentProviderOperation.Builder operationBuilder =
                            ContentProviderOperation.newInsert(EventtoContract.SessionComment.CONTENT_URI);
                        operationBuilder.withValue("comment_id", commentId);
                        operationBuilder.withValue("fk_session_id", sessionId);
                        operationBuilder.withValue("comment_description", commentDescription.equals("null") ? "" : commentDescription);
                        operationBuilder.withValue("comment_name", commentName.equals("null") ? "" : commentName);
                        operationBuilder.withValue("comment_last_name", commentLastName.equals("null") ? "" : commentLastName);
                        operationBuilder.withValue("comment_email", commentEmail.equals("null") ? "" : commentEmail);
                        operationBuilder.withValue("comment_date", commentDateCreation.equals("null") ? "" : commentDateCreation);


                        batchAdd.add(operationBuilder.build());
                    }
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Fetches the visit data for one event and fills eight visit tables from it, through the put
     * helpers in the order below.
     */
    private void retrieveVisitData(long eventId, ArrayList<ContentProviderOperation> batchAdd, ArrayList<ContentProviderOperation> batchDelete) {
        // Example: with 12 adds and 7 deletes already queued, a JSON error inside
        // putVisitGroupData after 5 client rows clears adds 12 to 16 and the 8 visit deletes at 7
        // to 14. That leaves 12 adds and 7 deletes, as before the call.
        int queuedAdds = batchAdd.size();
        int queuedDeletes = batchDelete.size();
        try {
            String visitDataJSON = NetworkOperations.getVisitData(eventId);

            JSONObject visitDataJS = new JSONObject(visitDataJSON);
            visitDataJS = visitDataJS.getJSONObject("response");

            // Old visit data is deleted only on a non-1 status. This catch ignores errors without
            // printing them. A JSON error after this point takes back the delete and whatever
            // inserts were already queued, so the stored visit data stays.
            if (visitDataJS.getInt("statuscode") != 1) {
                deleteOldVisitData(eventId, batchDelete);
                JSONObject resultSet = visitDataJS.getJSONObject("resultset");
                // Image fetches started by this helper and by the three image helpers are not
                // undone by the catch below. Their count stays in totalImages, and their callbacks
                // still arrive.
                putClientVisitData(eventId, resultSet, batchAdd);
                putVisitGroupData(eventId, resultSet, batchAdd);
                putVisitMergerData(eventId, resultSet, batchAdd);
                putCustomerDevelopmentData(eventId, resultSet, batchAdd);
                putCustomerDevelopmentImagesData(eventId, resultSet, batchAdd);
                putCustomerInfoData(eventId, resultSet, batchAdd);
                putSuccessImageData(eventId, resultSet, batchAdd);
                putVisitCheckData(eventId, resultSet, batchAdd);
            }

        } catch (IOException | JSONException e) {
            // subList returns a view backed by the list, so clearing it removes those entries from
            // the real list.
            batchAdd.subList(queuedAdds, batchAdd.size()).clear();
            batchDelete.subList(queuedDeletes, batchDelete.size()).clear();
        }

    }

    /**
     * Queues one row per client in clientes and starts the fetch of its picture. The image-created
     * and info-sent flags start at 0 on every sync.
     */
    private void putClientVisitData(long eventId, JSONObject resultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {
        JSONArray clientVisitArray = resultSet.getJSONArray("clientes");
        int clientVisitArrayLenght = clientVisitArray.length();
        for (int i = 0; i < clientVisitArrayLenght; i++) {
            JSONObject clientVisitObject = clientVisitArray.getJSONObject(i);
            long clientVisitId = clientVisitObject.getLong("cliente_visita_id");
            String clientVisitName = clientVisitObject.getString("nombre");
            String clientVisitDescription = clientVisitObject.getString("descripcion");
            String clientVisitAddress = clientVisitObject.getString("direccion");
            double clientVisitLatitude = clientVisitObject.getDouble("latitud");
            double clientVisitLongitude = clientVisitObject.getDouble("longitud");
            String clientVisitImageUUID = clientVisitObject.getString("uuid_imagen");
            String clientVisitImageName = clientVisitObject.getString("imagen");
            int clientVisitStatus = clientVisitObject.getInt("estatus");
            // Called only after every field of the entry has parsed, so an entry with an absent or
            // malformed field queues no image.
            addImageAndQueue(clientVisitImageUUID, clientVisitImageName);
            ContentProviderOperation.Builder operationBuilder =
                ContentProviderOperation.newInsert(EventtoContract.ClientVisit.CONTENT_URI);
            operationBuilder.withValue("evento_id", eventId);
            operationBuilder.withValue("client_visit_id", clientVisitId);
            operationBuilder.withValue("client_visit_name", clientVisitName.equals("null") ? "" : clientVisitName);
            operationBuilder.withValue("client_visit_description", clientVisitDescription.equals("null") ? "" : clientVisitDescription);
            operationBuilder.withValue("client_visit_address", clientVisitAddress.equals("null") ? "" : clientVisitAddress);
            operationBuilder.withValue("client_visit_latitude", clientVisitLatitude);
            operationBuilder.withValue("client_visit_longitude", clientVisitLongitude);
            operationBuilder.withValue("client_visit_image_uuid", clientVisitImageUUID.equals("null") ? "" : clientVisitImageUUID);
            operationBuilder.withValue("client_visit_image", clientVisitImageName.equals("null") ? "" : clientVisitImageName);
            operationBuilder.withValue("client_visit_image_created", 0);
            operationBuilder.withValue("client_visit_status", clientVisitStatus);
            operationBuilder.withValue("client_visit_visit_info_sent_status", 0);

            batchAdd.add(operationBuilder.build());

        }
    }

    /**
     * This count is static, so it is shared by every adapter instance and every sync. It goes up
     * once per queued image fetch on the sync thread and down once per Picasso callback on the main
     * thread, hence atomic. The finished broadcast fires only when the count reaches exactly 0.
     */
    private static final AtomicInteger totalImages = new AtomicInteger();

    /**
     * The fetch is counted before it starts, so its callback can never run against a count that
     * does not include it. Picasso's fetch downloads into its cache without a target view and
     * reports the end of the download to this adapter.
     */
    private void addImageAndQueue(String imageUUID, String imageName) {
        totalImages.incrementAndGet();
        // The URL is built from both the UUID and the file name. Every call site passes the two
        // fields of the same JSON entry.
        String visitImageURL = NetworkOperations.buildVisitImageURL(imageUUID, imageName);
        Picasso.with(getContext())
            .load(visitImageURL)
            .fetch(this);
    }

    /**
     * Queues one row per entry of grupo_visitas, tagged with the event id that drove the fetch. A
     * JSON null name is stored as empty.
     */
    private void putVisitGroupData(long eventId, JSONObject resultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {
        JSONArray visitGroupArray = resultSet.getJSONArray("grupo_visitas");
        int visitGroupArrayLenght = visitGroupArray.length();
        for (int i = 0; i < visitGroupArrayLenght; i++) {
            JSONObject groupObject = visitGroupArray.getJSONObject(i);
            long groupId = groupObject.getLong("grupo_visita_id");
            String groupName = groupObject.getString("nombre");
            ContentProviderOperation.Builder operationBuilder =
                ContentProviderOperation.newInsert(EventtoContract.VisitGroup.CONTENT_URI);
            operationBuilder.withValue("evento_id", eventId);
            operationBuilder.withValue("group_id", groupId);
            operationBuilder.withValue("group_name", groupName.equals("null") ? "" : groupName);

            batchAdd.add(operationBuilder.build());

        }
    }

    /**
     * Links client visits to groups. Each entry of visitas gives a client visit id, a group id and
     * its orden position, stored as one row under the fetching event.
     */
    private void putVisitMergerData(long eventId, JSONObject resultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {
        JSONArray visitMergerArray = resultSet.getJSONArray("visitas");
        int visitMegerArrayLenght = visitMergerArray.length();
        for (int i = 0; i < visitMegerArrayLenght; i++) {
            JSONObject visitMergerObject = visitMergerArray.getJSONObject(i);
            long visitId = visitMergerObject.getLong("cliente_visita_id");
            long groupID = visitMergerObject.getLong("grupo_visita_id");
            long mergeOrder = visitMergerObject.getLong("orden");
            ContentProviderOperation.Builder operationBuilder =
                ContentProviderOperation.newInsert(EventtoContract.VisitMerger.CONTENT_URI);
            operationBuilder.withValue("evento_id", eventId);
            operationBuilder.withValue("fk_client_visit_id", visitId);
            operationBuilder.withValue("fk_group_id", groupID);
            operationBuilder.withValue("orden", mergeOrder);

            batchAdd.add(operationBuilder.build());

        }
    }

    /**
     * Queues one row per entry of features, linked to its client visit and carrying its orden.
     * Name and description are stored as read, so a JSON null arrives as the text "null", unlike
     * in most other helpers.
     */
    private void putCustomerDevelopmentData(long eventId, JSONObject resultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {
        JSONArray featuresArray = resultSet.getJSONArray("features");
        int featuresArrayLenght = featuresArray.length();
        for (int i = 0; i < featuresArrayLenght; i++) {
            JSONObject featureObject = featuresArray.getJSONObject(i);
            long visitFeatureId = featureObject.getLong("cliente_visita_feature_id");
            long visitId = featureObject.getLong("cliente_visita_id");
            String visitFeatureName = featureObject.getString("nombre");
            String visitFeatureDescription = featureObject.getString("descripcion");
            long visitFeatureOrder = featureObject.getLong("orden");
            ContentProviderOperation.Builder operationBuilder =
                ContentProviderOperation.newInsert(EventtoContract.CustomerDevelopment.CONTENT_URI);
            operationBuilder.withValue("fk_evento_id", eventId);
            operationBuilder.withValue("customer_development_id", visitFeatureId);
            operationBuilder.withValue("fk_client_visit_id", visitId);
            operationBuilder.withValue("customer_development_name", visitFeatureName);
            operationBuilder.withValue("customer_development_description", visitFeatureDescription);
            operationBuilder.withValue("customer_development_order", visitFeatureOrder);

            batchAdd.add(operationBuilder.build());

        }
    }

    /**
     * Queues one row per entry of features_img, each linked to a feature id, and starts that
     * image's fetch. The created flag starts at 0. UUID and file name are stored without the
     * "null" mapping.
     */
    private void putCustomerDevelopmentImagesData(long eventId, JSONObject resultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {
        JSONArray featureImagesArray = resultSet.getJSONArray("features_img");
        int featureImagesArrayLenght = featureImagesArray.length();
        for (int i = 0; i < featureImagesArrayLenght; i++) {
            JSONObject featureImageObject = featureImagesArray.getJSONObject(i);
            long visitFeatureId = featureImageObject.getLong("cliente_visita_feature_id");
            long visitFeatureImageId = featureImageObject.getLong("cliente_visita_feature_imagen_id");
            String visitFeatureImageUUID = featureImageObject.getString("uuid");
            String visitFeatureImageName = featureImageObject.getString("archivo");
            addImageAndQueue(visitFeatureImageUUID, visitFeatureImageName);
            ContentProviderOperation.Builder operationBuilder =
                ContentProviderOperation.newInsert(EventtoContract.CustomerDevelopmentImages.CONTENT_URI);
            operationBuilder.withValue("fk_customer_development_id", visitFeatureId);
            operationBuilder.withValue("customer_development_image_id", visitFeatureImageId);
            operationBuilder.withValue("customer_development_image_uudi", visitFeatureImageUUID);
            operationBuilder.withValue("customer_development_image_name", visitFeatureImageName);
            operationBuilder.withValue("customer_development_image_created", 0);
            operationBuilder.withValue("fk_evento_id", eventId);

            batchAdd.add(operationBuilder.build());

        }
    }

    /**
     * Queues one row per entry of clientes_imagenes, linked to its client visit, and starts each
     * image's fetch. The created flag starts at 0, and the UUID and name are stored as read.
     */
    private void putCustomerInfoData(long eventId, JSONObject resultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {
        JSONArray customerInfoArray = resultSet.getJSONArray("clientes_imagenes");
        int customerInfoArrayLenght = customerInfoArray.length();
        for (int i = 0; i < customerInfoArrayLenght; i++) {
            JSONObject customerInfoObject = customerInfoArray.getJSONObject(i);
            long visitId = customerInfoObject.getLong("cliente_visita_id");
            long customerInfoImageId = customerInfoObject.getLong("cliente_visita_imagen_id");
            String customerInfoImageUUID = customerInfoObject.getString("uuid");
            String customerInfoImageName = customerInfoObject.getString("archivo");
            addImageAndQueue(customerInfoImageUUID, customerInfoImageName);
            ContentProviderOperation.Builder operationBuilder =
                ContentProviderOperation.newInsert(EventtoContract.CustomerInfo.CONTENT_URI);
            operationBuilder.withValue("fk_client_visit_id", visitId);
            operationBuilder.withValue("customer_info_image_id", customerInfoImageId);
            operationBuilder.withValue("customer_info_image_uudi", customerInfoImageUUID);
            operationBuilder.withValue("customer_info_image_name", customerInfoImageName);
            operationBuilder.withValue("customer_info_image_created", 0);
            operationBuilder.withValue("evento_id", eventId);

            batchAdd.add(operationBuilder.build());

        }
    }

    /**
     * Queues one row per entry of clientes_exito_imagenes, linked to its client visit, and starts
     * each image's fetch. The created flag starts at 0.
     */
    private void putSuccessImageData(long eventId, JSONObject resultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {
        JSONArray successImageArray = resultSet.getJSONArray("clientes_exito_imagenes");
        int successImageArrayLenght = successImageArray.length();
        for (int i = 0; i < successImageArrayLenght; i++) {
            JSONObject successImageObject = successImageArray.getJSONObject(i);
            long visitId = successImageObject.getLong("cliente_visita_id");
            long successImageId = successImageObject.getLong("cliente_visita_exito_imagen_id");
            String successImageUUID = successImageObject.getString("uuid");
            String successImageName = successImageObject.getString("archivo");
            addImageAndQueue(successImageUUID, successImageName);
            ContentProviderOperation.Builder operationBuilder =
                ContentProviderOperation.newInsert(EventtoContract.SuccessImage.CONTENT_URI);
            operationBuilder.withValue("fk_client_visit_id", visitId);
            operationBuilder.withValue("success_image_id", successImageId);
            operationBuilder.withValue("success_image_uudi", successImageUUID);
            operationBuilder.withValue("success_image_name", successImageName);
            operationBuilder.withValue("success_image_created", 0);
            operationBuilder.withValue("evento_id", eventId);

            batchAdd.add(operationBuilder.build());

        }
    }

    /**
     * Queues one row per entry of cliente_checks. The check id is read from
     * cliente_visita_exito_id. Unlike the three image helpers above it, no image is fetched here.
     */
    private void putVisitCheckData(long eventId, JSONObject resultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {
        JSONArray visitCheckArray = resultSet.getJSONArray("cliente_checks");
        int visitCheckArrayLenght = visitCheckArray.length();
        for (int i = 0; i < visitCheckArrayLenght; i++) {
            JSONObject visitCheckObject = visitCheckArray.getJSONObject(i);
            long visitId = visitCheckObject.getLong("cliente_visita_id");
            long visitCheckId = visitCheckObject.getLong("cliente_visita_exito_id");
            String visitCheckName = visitCheckObject.getString("nombre");
            long visitCheckOrder = visitCheckObject.getLong("orden");
            ContentProviderOperation.Builder operationBuilder =
                ContentProviderOperation.newInsert(EventtoContract.VisitCheck.CONTENT_URI);
            operationBuilder.withValue("fk_client_visit_id", visitId);
            operationBuilder.withValue("check_id", visitCheckId);
            operationBuilder.withValue("check_name", visitCheckName);
            operationBuilder.withValue("check_order", visitCheckOrder);
            operationBuilder.withValue("evento_id", eventId);

            batchAdd.add(operationBuilder.build());
        }
    }

    /**
     * Queues deletes for the six tables that the main payload rebuilds: Event by event_id, and
     * SessionType, Location, Session, Speaker and User by fk_event_id. Likes, points, emergency
     * numbers and visit tables are cleared by their own helpers, each under its own conditions.
     */
    private void deleteOldData(int mEventId, ArrayList<ContentProviderOperation> batchDelete) {
        //remove all event data
        if (mEventId != -1) {
            final String EQUALS_EVENT_ID = " = " + mEventId;
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Event.CONTENT_URI)
                .withSelection("event_id" + EQUALS_EVENT_ID, null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.SessionType.CONTENT_URI)
                .withSelection("fk_event_id" + EQUALS_EVENT_ID, null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Location.CONTENT_URI)
                .withSelection("fk_event_id" + EQUALS_EVENT_ID, null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Session.CONTENT_URI)
                .withSelection("fk_event_id" + EQUALS_EVENT_ID, null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Speaker.CONTENT_URI)
                .withSelection("fk_event_id" + EQUALS_EVENT_ID, null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.User.CONTENT_URI)
                .withSelection("fk_event_id" + EQUALS_EVENT_ID, null).build());
        } else {
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Event.CONTENT_URI)
                .withSelection("", null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.SessionType.CONTENT_URI)
                .withSelection("", null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Location.CONTENT_URI)
                .withSelection("", null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Session.CONTENT_URI)
                .withSelection("", null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Speaker.CONTENT_URI)
                .withSelection("", null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.User.CONTENT_URI)
                .withSelection("", null).build());
        }
    }

    /**
     * Both tables are keyed by evento_id. Categories, including the synthetic category 0, are
     * removed together with the points.
     */
    private void deleteOldPointsData(long mEventId, ArrayList<ContentProviderOperation> batchDelete) {
        //remove all points of interest data
        if (mEventId != -1L) {
            final String EQUALS_EVENT_ID = " = " + mEventId;
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.PointInterestCategory.CONTENT_URI)
                .withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.PointInterest.CONTENT_URI)
                .withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
        } else {
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.PointInterestCategory.CONTENT_URI)
                .withSelection("", null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.PointInterest.CONTENT_URI)
                .withSelection("", null).build());
        }
    }

    /**
     * A single delete on the phone number table, selected by evento_id.
     */
    private void deleteOldEmergencyData(long mEventId, ArrayList<ContentProviderOperation> batchDelete) {
        //remove all emergency numbers data
        if (mEventId != -1L) {
            final String EQUALS_EVENT_ID = " = " + mEventId;
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.PhoneNumber.CONTENT_URI)
                .withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
        } else {
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.PhoneNumber.CONTENT_URI)
                .withSelection("", null).build());
        }
    }

    /**
     * CustomerDevelopment and CustomerDevelopmentImages are keyed by fk_evento_id, and the other
     * visit tables by evento_id.
     */
    private void deleteOldVisitData(long mEventId, ArrayList<ContentProviderOperation> batchDelete) {
        //remove all visit data
        if (mEventId != -1L) {
            // For example, event 42 gives "evento_id = 42" for six of the tables and "fk_evento_id
            // = 42" for the other two.
            final String EQUALS_EVENT_ID = " = " + mEventId;
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.ClientVisit.CONTENT_URI)
                .withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.VisitGroup.CONTENT_URI)
                .withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.CustomerDevelopment.CONTENT_URI)
                .withSelection("fk_evento_id" + EQUALS_EVENT_ID, null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.CustomerDevelopmentImages.CONTENT_URI)
                .withSelection("fk_evento_id" + EQUALS_EVENT_ID, null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.CustomerInfo.CONTENT_URI)
                .withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.SuccessImage.CONTENT_URI)
                .withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.VisitCheck.CONTENT_URI)
                .withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.VisitMerger.CONTENT_URI)
                .withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
        } else {
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.ClientVisit.CONTENT_URI)
                .withSelection("", null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.CustomerDevelopment.CONTENT_URI)
                .withSelection("", null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.CustomerDevelopmentImages.CONTENT_URI)
                .withSelection("", null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.CustomerInfo.CONTENT_URI)
                .withSelection("", null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.SuccessImage.CONTENT_URI)
                .withSelection("", null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.VisitCheck.CONTENT_URI)
                .withSelection("", null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.VisitGroup.CONTENT_URI)
                .withSelection("", null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.VisitMerger.CONTENT_URI)
                .withSelection("", null).build());
        }
    }

    /**
     * The selection is by session id, so session 7 gives "fk_session_id = 7".
     */
    private void deleteOldCommentData(long sessionId, ArrayList<ContentProviderOperation> batchDelete) {
        //remove all comments data of the session
        if (sessionId != -1L) {
            final String EQUALS_SESSION_ID = " = " + sessionId;
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.SessionComment.CONTENT_URI)
                .withSelection("fk_session_id" + EQUALS_SESSION_ID, null).build());
        } else {
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.SessionComment.CONTENT_URI)
                .withSelection("", null).build());
        }

    }

    /**
     * Sends a local broadcast and records the downloaded flag when the last outstanding image
     * fetch ends.
     */
    @Override
    public void onSuccess() {
        // With 3 queued images, the third callback brings the count from 1 to 0, whether it is
        // onSuccess or onError.
        boolean finishedDownloading = totalImages.decrementAndGet() == 0;
        // decrementAndGet is atomic, so only one callback can see the drop to 0. The count reaches
        // 0 whenever every fetch queued so far has ended. If callbacks catch up before the sync
        // queues the next image, this block can run more than once in one sync.
        if (finishedDownloading){
            // The action and the extra use the same name. Receivers registered with
            // LocalBroadcastManager for this action get the flag as true.
            Intent intent = new Intent("finished_downloading_images");
            intent.putExtra("finished_downloading_images", true);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            // Also stores the flag through Utils, so the state can be read after the broadcast has
            // passed.
            Utils.setImagesDownloaded(getContext(), true);
        }
    }

    /**
     * A failed fetch counts down exactly like a successful one. Without this, one image that fails
     * to load would keep the count above 0, and the finished broadcast would never fire.
     */
    @Override
    public void onError() {
        onSuccess();
    }
    /**
     * Returns the evento_id of the first entry in the evento array, or 0 when that array is empty.
     * An absent array throws JSONException. Four helpers call it separately, and each reads the
     * same array again.
     */
    private long getEventId(JSONObject jsonresponse) throws JSONException{
        JSONArray eventArray = jsonresponse.getJSONArray("evento");
        int eventLenght = eventArray.length();
        return eventLenght > 0 ? eventArray.getJSONObject(0).getLong("evento_id"): 0L;
    }
}
