/*
 * Refreshes one stored event, one new event or every stored event from the server into the local
 * content provider, and starts background downloads of visit images. loadInBackground picks the
 * event codes, and getDataEvent fetches each event's reply, applying one batch per event. The put
 * and retrieve methods read JSON sections and queue insert or delete operations on two lists
 * shared through their parameters. Some sections make extra network calls per event, per user or
 * per location while those lists are being filled. Image fetches report back to this loader, and a
 * counter shared by every instance decides when the finished broadcast goes out.
 */
package org.lormetro.polarishtc.data.loaders;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link BaseDataLoader} that downloads event data from the server and stores it in the local database
 */
public class EventDataLoader extends BaseDataLoader implements Callback {

    /**
     * Event code for a new event; null when the id constructor was used. loadInBackground checks
     * it before mEventId, so a non-null code always decides the branch.
     */
    private final String mEventCode;
    /**
     * Local event id to refresh, with -1 meaning none. When both fields hold their empty values,
     * as after passing a null code, every stored event is refreshed.
     */
    private final int mEventId;
    /**
     * This counter is static, so every loader instance shares it. addImageAndQueue raises it on
     * the loader's thread and onSuccess or onError lowers it on the main thread, so it is atomic.
     * The finished broadcast fires whenever it returns to zero.
     */
    private static final AtomicInteger totalImages = new AtomicInteger();

    /**
     * Adds a new event by code. The id is set to -1 so loadInBackground takes the code branch,
     * which refuses codes that are already stored.
     */
    public EventDataLoader(Context context,
                           String mEventCode) {
        super(context);

        this.mEventCode = mEventCode;
        this.mEventId = -1;
    }

    /**
     * Refreshes one stored event. The code is left null so loadInBackground first looks up this
     * id's stored code, because the server is always asked by code.
     */
    public EventDataLoader(Context context,
                           int mEventId) {
        super(context);

        this.mEventCode = null;
        this.mEventId = mEventId;
    }

    /**
     * Process to refresh data in DB
     */
    @Override
    public Register loadInBackground() {

        // Holds the outcome returned to the caller. Offline gives SERVER_ERROR before any query.
        // The code branch gives FAIL when the code is already stored. The id branch gives FAIL
        // when the query finds no row for the id.
        Register allInsert;

        if (!Utils.isOnline(getContext())) {

            allInsert = Register.SERVER_ERROR;

        } else if (mEventCode != null) {

            // eventCodeExist also stores the error message shown for a duplicate, so this FAIL
            // needs no message of its own.
            if (eventCodeExist(mEventCode)) {
                allInsert = Register.FAIL;

            } else {
                allInsert = getDataEvent(mEventCode);
                // Progress is posted only once the single download returns; this branch posts no
                // intermediate steps.
                postProgress(100);

            }

        } else if (mEventId != -1) {
            // Only the code column is read. The stored id is turned back into its code because
            // getDataEvent asks the server by code.
            final String[] COLS = {
                    "event._id",
                    "event_code"
            };

            ContentResolver mContentResolver = getContext().getContentResolver();
            // buildItemUri narrows the query to mEventId, and only the first returned row is read.
            Cursor mEventsCursor = mContentResolver.query(EventtoContract.Event.buildItemUri(mEventId), COLS, null, null, "event._id ASC");

            if (mEventsCursor != null && mEventsCursor.moveToFirst()) {

                int eventCodeIndex = mEventsCursor.getColumnIndexOrThrow("event_code");
                String eventCode = mEventsCursor.getString(eventCodeIndex);

                mEventsCursor.close();

                // Same path as the code branch but without the duplicate check, which would reject
                // this stored code.
                allInsert = getDataEvent(eventCode);

            } else {
                allInsert = Register.FAIL;
            }

        } else {
            // Default for when the query returns null or the table is empty: nothing to refresh
            // counts as success.
            allInsert = Register.SUCCESS;

            final String[] COLS = {
                    "event._id",
                    "event_name",
                    "event_code"
            };

            ContentResolver mContentResolver = getContext().getContentResolver();
            // All stored events are listed in local id order, which is the order the downloads
            // below run in.
            Cursor mEventsCursor = mContentResolver.query(EventtoContract.Event.CONTENT_URI, COLS, null, null, "event._id ASC");

            if (mEventsCursor != null && mEventsCursor.moveToFirst()) {

                // Every stored code is collected before any download begins, so the loop below
                // never reads the cursor while getDataEvent writes to the same tables.
                ArrayList<String> eventCodes = new ArrayList<>();

                while (!mEventsCursor.isAfterLast()) {
                    int eventCodeIndex = mEventsCursor.getColumnIndexOrThrow("event_code");
                    String eventCode = mEventsCursor.getString(eventCodeIndex);

                    eventCodes.add(eventCode);
                    mEventsCursor.moveToNext();
                }

                // Progress budget: 10 points up front, with the other 90 split by integer
                // division. With 3 events, remaining is 30 and progress goes 10, 40, 70, 100. With
                // 7 events it is 12 per event and ends at 94. The list has at least one entry
                // because moveToFirst succeeded, so the division is never by zero.
                int total = 10;
                postProgress(total);
                int eventCodesSize = eventCodes.size();
                int remaining = 90 / eventCodesSize;

                for (int i = 0; i < eventCodesSize; i++) {
                    String eventCode = eventCodes.get(i);
                    // Each event is downloaded and applied in its own batch. allInsert is
                    // overwritten on each pass, so the value returned is the last event's result
                    // only, and earlier events stay applied whatever happens later.
                    allInsert = getDataEvent(eventCode);
                    total += remaining;
                    postProgress(total);
                }

                mEventsCursor.close();
            }
        }

        return allInsert;
    }

    /**
     * Request data to the server and send to parser
     *
     * @param mEventCode
     * @return Register
     */
    private Register getDataEvent(String mEventCode) {

        // Result mapping: status code 1 stores the server's message and gives FAIL. Any other code
        // reads resultset, and an empty one gives FAIL without touching the database. Network,
        // remote and batch failures give APP_ERROR, and malformed or incomplete JSON gives
        // SERVER_ERROR. Only a batch that was applied gives SUCCESS.
        try {

            // The whole event reply is read as one string before any parsing, so nothing is queued
            // if this call throws.
            String result = NetworkOperations.getEventData(mEventCode);

            JSONObject json = new JSONObject(result);
            JSONObject jsonresponse = json.getJSONObject("response");
            int statusCode = jsonresponse.getInt("statuscode");
            String statusMessage = jsonresponse.getString("statusmessage");

            // Only the value 1 is treated as an error. Any other value, including ones this code
            // does not know, is read as data.
            if (statusCode == 1) {

                Utils.setErrorMessage(getContext(), statusMessage);
                return Register.FAIL;

            } else {
                JSONObject resultSet = jsonresponse.getJSONObject("resultset");

                // An empty resultset returns before any batch is built, so the rows already stored
                // for the event stay.
                if (resultSet.length() != 0) {
                    // Two separate lists let every delete be placed ahead of every insert at the
                    // end, whatever order the sections queue them in. This matters because some
                    // deletes are queued late, such as the likes delete queued once per user.
                    ArrayList<ContentProviderOperation> batchAdd = new ArrayList<>();
                    ArrayList<ContentProviderOperation> batchDelete = new ArrayList<>();

                    // putEventData can only return true, so the guard never skips the other
                    // sections. A JSONException from any put method jumps to the catch below
                    // before the batch is applied, leaving the database untouched.
                    if (putEventData(resultSet, mEventCode, batchAdd, batchDelete)) {
                        // putUserRegister, putSessionTypeData, putSpeakerData and putLocationData
                        // tie their rows to the first element of the evento array through
                        // getEventId. putSessionData instead reads evento_id from each session
                        // row.
                        putUserRegister(resultSet, batchAdd, batchDelete);
                        putSessionTypeData(resultSet, batchAdd);
                        putSessionData(resultSet, batchAdd, batchDelete);
                        putSpeakerData(resultSet, batchAdd);
                        putLocationData(resultSet, batchAdd);
                    }

                    ContentResolver mContentResolver = getContext().getContentResolver();
                    // Deletes come first and inserts second, in one batch, which the provider
                    // applies as one transaction: if an insert throws, the deletes are undone too
                    // and the call returns APP_ERROR.
                    batchDelete.addAll(batchAdd);
                    mContentResolver.applyBatch("org.lormetro.polarishtc.data.EventtoProvider", batchDelete);

                    return Register.SUCCESS;

                } else {
                    return Register.FAIL;
                }
            }

        } catch (IOException | NullPointerException | RemoteException | OperationApplicationException ex) {
            ex.printStackTrace();
            return Register.APP_ERROR;
        } catch (JSONException ex) {
            ex.printStackTrace();
            return Register.SERVER_ERROR;
        }
    }

    /**
     * Parse JSONObject to evento_usuario
     *
     * @param resultSet
     * @param batchAdd
     * @throws java.io.IOException
     */
    private void putUserRegister(JSONObject resultSet, ArrayList<ContentProviderOperation> batchAdd, ArrayList<ContentProviderOperation> batchDelete) throws IOException, JSONException {

        // Each user gets one insert plus one likes request, so the number of network calls made
        // while the lists fill grows with the number of users in the reply.
        try {
            // JSON errors are passed up, so a bad user entry fails the refresh and nothing of it is
            // applied.
            JSONArray RegUserJsonArray = resultSet.getJSONArray("usuario");
            final int jsonlenght = RegUserJsonArray.length();
            // Every user row is tied to the first event in the reply, not to a field of the user
            // entry. With an empty evento array the id is 0.
            long mEventId = getEventId(resultSet);

            for (int i = 0; i < jsonlenght; i++) {
                JSONObject jsonuser = RegUserJsonArray.getJSONObject(i);
                long idUser = jsonuser.getLong("id_usuario");
                final String userPosition = jsonuser.getString("puesto");
                final String userName = jsonuser.getString("nombre");
                final String lastName = jsonuser.getString("apellidos");
                final String userEmail = jsonuser.getString("email");
                final String userCompany = jsonuser.getString("empresa");
                final String phonePrefix = jsonuser.getString("lada");
                final String phone = jsonuser.getString("telefono");
                final String countryStr = jsonuser.getString("pais");

                // The country list is read from resources on every pass. user_country stores the
                // position of the first entry that equals the server's country text.
                String[] countryArray = getContext().getResources().getStringArray(R.array.countries);

                ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.User.CONTENT_URI);

                operationBuilder
                        .withValue("fk_event_id", mEventId)
                        .withValue("id_user", idUser)
                        .withValue("user_name", userName)
                        .withValue("user_last_name", lastName)
                        .withValue("user_email", userEmail)
                        .withValue("user_company", userCompany)
                        .withValue("user_position", userPosition)
                        .withValue("user_phone_prefix", phonePrefix)
                        .withValue("user_phone", phone);

                // Linear search over the resource array. If pais equals entry 3, user_country gets
                // 3, and setting j to the length ends the loop. If nothing matches, user_country
                // is left out of the insert.
                for (int j = 0; j < countryArray.length; j++) {
                    String country = countryArray[j];

                    if(country.equals(countryStr)){
                        operationBuilder.withValue("user_country", j);
                        j = countryArray.length;
                    }
                }

                batchAdd.add(operationBuilder.build());

                // Likes are fetched per user with the first event's id and queued on the same
                // lists, so they go into the same batch as the user rows.
                retrieveLikesData(mEventId, idUser, batchAdd, batchDelete);
            }

        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Retrieve likes data from server
     */
    private void retrieveLikesData(long eventId, long userId, ArrayList<ContentProviderOperation> batchAdd, ArrayList<ContentProviderOperation> batchDelete) {
        // Network and JSON errors are logged and the refresh goes on. If the resultset array is
        // what fails, the delete below is already queued but no likes are. There is no status code
        // check on this reply.
        try {
            String result = NetworkOperations.getLikesData(eventId, userId);
            JSONObject json = new JSONObject(result);
            JSONObject jsonresponse = json.getJSONObject("response");

            // The delete is queued once per user, so a reply with N users queues N identical
            // deletes for the event. All of batchDelete runs before any insert, so a later copy
            // never removes likes inserted for an earlier user.
            deleteOldLikesData(eventId, batchDelete);

            JSONArray resultSet = jsonresponse.getJSONArray("resultset");

            putLikesData(eventId, resultSet, batchAdd);

        } catch (IOException | JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Matches likes by event id, with the number written into the selection text. The value -1
     * takes the other branch, which queues a delete with an empty selection instead of an event
     * filter.
     */
    private void deleteOldLikesData(long mEventId, ArrayList<ContentProviderOperation> batchDelete) {
        if (mEventId != -1L) {
            String EQUALS_EVENT_ID = " = " + mEventId;
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Likes.CONTENT_URI)
                    .withSelection("fk_event_id" + EQUALS_EVENT_ID, null)
                    .build());

        } else {
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Likes.CONTENT_URI)
                    .withSelection("", null)
                    .build());
        }
    }

    /**
     * Turns each entry of the likes array into one Likes insert, tagged with the event id passed
     * in rather than a field of the entry.
     */
    private void putLikesData(long eventId, JSONArray resultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {
        int totalCommentsToLike = resultSet.length();

        for (int i = 0; i < totalCommentsToLike; i++) {

            JSONObject likeObject = resultSet.getJSONObject(i);
            long likeId = likeObject.getLong("comentario_evento");
            String likeComment = likeObject.getString("comentario");
            String dateRaw = likeObject.getString("creacion");
            int likeCount = likeObject.getInt("likes");
            int userVoted = likeObject.getInt("votoUsuario");
            // optInt gives 0 when sesion_id is missing or not a number, so such likes are stored
            // with session 0.
            long sessionId = likeObject.optInt("sesion_id");
            // optString gives an empty string for a missing nombre and the text null for a JSON
            // null. The case-insensitive check below turns the text null into an empty string as
            // well.
            String commentByUser = likeObject.optString("nombre");

            if (commentByUser.toLowerCase(Locale.getDefault()).equals("null")) {
                commentByUser = "";
            }

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.Likes.CONTENT_URI);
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
     * Parse JSONObject to evento
     *
     * @param jsonresponse
     * @param mEventCode
     * @throws JSONException
     * @throws IOException
     * @throws RemoteException
     * @throws OperationApplicationException
     */
    private boolean putEventData
    (JSONObject jsonresponse,
     String mEventCode,
     ArrayList<ContentProviderOperation> batchAdd,
     ArrayList<ContentProviderOperation> batchDelete) throws JSONException, IOException, RemoteException, OperationApplicationException {

        // For each event in the array, its deletes and the three side requests are queued before
        // the event's own insert. Because all deletes run first in the final batch, this order
        // inside the lists only changes the order of the inserts.
        JSONArray eventArray = jsonresponse.getJSONArray("evento");
        final int eventLenght = eventArray.length();

        for (int i = 0; i < eventLenght; i++) {
            JSONObject event = eventArray.getJSONObject(i);

            long eventId = event.getLong("evento_id");

            // The id is narrowed to int for deleteOldData, which queues deletes for the event and
            // for its session types, locations, sessions, speakers and users.
            deleteOldData((int) eventId, batchDelete);

            // Each side request is its own HTTP call and catches its own network and JSON errors,
            // so those failures do not stop the event insert below.
            retrievePointsInterestData(eventId, batchAdd, batchDelete);
            retrieveEmergencyData(eventId, batchAdd, batchDelete);
            retrieveVisitData(eventId, batchAdd, batchDelete);

            // Android's org.json getString returns the text null for a JSON null value. That is
            // why each text field below is compared with null and replaced by an empty string
            // before it is stored.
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

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.Event.CONTENT_URI);

            // The event code is stored as it was given, so a refresh sends it as the user typed it.
            operationBuilder.withValue("event_id", eventId)
                    .withValue("event_code", mEventCode);

            if (eventName.equals("null")) {
                eventName = "";
            }

            operationBuilder.withValue("event_name", eventName)
                    .withValue("event_start_date", dateStart)
                    .withValue("event_end_date", dateEnd);

            if (eventDescription.equals("null")) {
                eventDescription = "";
            }

            operationBuilder.withValue("event_description", eventDescription);

            if (eventImage.equals("null")) {
                eventImage = "";
            }

            operationBuilder.withValue("event_image_url", eventImage);

            if (eventImageThumb.equals("null")) {
                eventImageThumb = "";
            }

            // images_downloaded is set to 0 on every insert, and because a refresh replaces the
            // row, each refresh resets the flag.
            operationBuilder.withValue("event_imagen_thumb", eventImageThumb)
                    .withValue("location_id", locationID)
                    .withValue("event_active", event_active)
                    .withValue("images_downloaded", 0);

            batchAdd.add(operationBuilder.build());
        }

        return true;
    }

    /**
     * Parse JSONObject to tipo_sesion
     *
     * @param resultSet
     * @param batchAdd
     */
    private void putSessionTypeData(JSONObject resultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {

        // Session types carry no event field, so each one is tied to the first event in the reply
        // through getEventId.
        JSONArray sessiontypeArray = resultSet.getJSONArray("tipo_sesion");
        final int sessiontypelenght = sessiontypeArray.length();

        long mEventId = getEventId(resultSet);

        for (int i = 0; i < sessiontypelenght; i++) {
            JSONObject sessiontypeJSON = sessiontypeArray.getJSONObject(i);
            Long sessionTypeId = sessiontypeJSON.getLong("ses_tipo_id");
            String sessionTypeName = sessiontypeJSON.getString("ses_tipo_nombre");
            int sessionTypeActive = sessiontypeJSON.getInt("ses_tipo_inactivo");

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.SessionType.CONTENT_URI);

            operationBuilder.withValue("sessiontype_id", sessionTypeId);

            if (sessionTypeName.equals("null")) {
                sessionTypeName = "";
            }

            operationBuilder.withValue("sessiontype_name", sessionTypeName)
                    .withValue("sessiontype_active", sessionTypeActive)
                    .withValue("fk_event_id", mEventId);

            batchAdd.add(operationBuilder.build());
        }
    }

    /**
     * Parse JSONObject to sesion
     *
     * @param jsonresponse
     * @throws org.json.JSONException
     * @throws OperationApplicationException
     * @throws RemoteException
     * @throws java.io.IOException
     */
    private void putSessionData
    (JSONObject jsonresponse,
     ArrayList<ContentProviderOperation> batchAdd,
     ArrayList<ContentProviderOperation> batchDelete) throws JSONException, OperationApplicationException, RemoteException, IOException {

        // Each session stores the evento_id from its own row, so sessions in the reply keep their
        // own event id even when it differs from the first event's.
        JSONArray sessionArray = jsonresponse.getJSONArray("sesion");
        final int sessionLenght = sessionArray.length();

        for (int i = 0; i < sessionLenght; i++) {
            JSONObject session = sessionArray.getJSONObject(i);
            final long sessionId = session.getLong("sesion_id");
            final long eventId = session.getLong("evento_id");
            final String speakerIdStr = session.getString("ponente_id");
            // The type id is kept as trimmed text, not parsed as a number. A JSON null becomes an
            // empty string further down.
            String sessionTypeId = session.getString("sesion_tipo_id").trim();
            long speakerId = 0L;

            // A ponente_id that is not a whole number, such as an empty string or the text null,
            // leaves speakerId at 0. That value matches the placeholder row with speaker_id 0 that
            // putSpeakerData inserts for the event.
            try {
                speakerId = Long.parseLong(speakerIdStr);
            } catch (NumberFormatException ignored) {
            }

            String sessionDate = session.getString("sesion_dia");
            String sessionName = session.getString("sesion_nombre");
            String sessionDescription = session.getString("sesion_desc");
            String sessionTimeStart = session.getString("sesion_hora_ini");
            String sessionTimeEnd = session.getString("sesion_hora_fin");
            String sessionRoom = session.getString("sesion_sala");
            int sessionActive = session.getInt("sesion_inactivo");
            // optInt gives 0 when comment_activo is absent, so vote_active is 0 for replies that
            // omit it.
            int voteActive = session.optInt("comment_activo");
            String sessionPDF = session.getString("sesion_pdf");

            // The location fields are optional. Missing coordinates are stored as 0.0, and missing
            // names or addresses as empty strings.
            double sessionLatitude = session.optDouble("sesion_latitud", 0.0);
            double sessionLongitude = session.optDouble("sesion_longitud", 0.0);
            String sessionLocationName = session.optString("sesion_nombre_ubicacion", "");
            String sessionLocationAddress = session.optString("sesion_direccion_ubicacion", "");

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.Session.CONTENT_URI);

            operationBuilder.withValue("session_id", sessionId);

            // Only values longer than one character are turned into a document URL. For an empty
            // or one-character value, session_pdf is left out of the insert.
            if (sessionPDF != null && sessionPDF.length() > 1) {

                sessionPDF = NetworkOperations.buildSessionDocumentURL(sessionPDF);

                if (sessionPDF.equals("null")) {
                    sessionPDF = "";
                }

                operationBuilder.withValue("session_pdf", sessionPDF);
            }

            operationBuilder.withValue("fk_event_id", eventId);

            if (sessionTypeId.equals("null")) {
                sessionTypeId = "";
            }

            operationBuilder.withValue("fk_session_type", sessionTypeId)
                    .withValue("fk_speaker_id", speakerId);

            if (sessionDate.equals("null")) {
                sessionDate = "";
            }

            operationBuilder.withValue("session_date", sessionDate);

            if (sessionName.equals("null")) {
                sessionName = "";
            }

            operationBuilder.withValue("session_name", sessionName);

            if (sessionDescription.equals("null")) {
                sessionDescription = "";
            }

            operationBuilder.withValue("session_description", sessionDescription);

            if (sessionTimeStart.equals("null")) {
                sessionTimeStart = "";
            }

            operationBuilder.withValue("session_start", sessionTimeStart);

            if (sessionTimeEnd.equals("null")) {
                sessionTimeEnd = "";
            }

            operationBuilder.withValue("session_end", sessionTimeEnd);

            if (sessionRoom.equals("null")) {
                sessionRoom = "";
            }

            // session_rate is always inserted as 0, and because a refresh replaces the session
            // row, any earlier rating is reset.
            operationBuilder.withValue("session_room", sessionRoom)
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
     * Parse JSONObject to ponente
     *
     * @param jsonresponse
     * @param batchAdd
     */
    private void putSpeakerData(JSONObject jsonresponse, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {

        JSONArray speakerArray = jsonresponse.getJSONArray("ponente");
        final int speakerLenght = speakerArray.length();

        long mEventId = getEventId(jsonresponse);

        // A placeholder speaker with id 0 and blank fields is queued before the real speakers,
        // even when the array is empty. It gives sessions whose speaker id could not be parsed a
        // speaker row with that id.
        ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.Speaker.CONTENT_URI);

        operationBuilder.withValue("speaker_id", 0)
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
            // The URL is built from the raw photo value, so a JSON null reaches the builder as the
            // text null. The check further down only catches a builder result that is itself that
            // text.
            String speakerPicture = NetworkOperations.buildSpeakerPictureURL(speakerPictureBase);
            int speakerActive = speaker.getInt("ponente_inactivo");

            // The same variable is reused, but a new insert builder is made for each speaker, so
            // no placeholder values carry over.
            operationBuilder = ContentProviderOperation.newInsert(EventtoContract.Speaker.CONTENT_URI);

            operationBuilder.withValue("speaker_id", speakerId)
                    .withValue("fk_event_id", mEventId);

            if (speakerName.equals("null")) {
                speakerName = "";
            }

            operationBuilder.withValue("speaker_name", speakerName);

            if (speakerPosition.equals("null")) {
                speakerPosition = "";
            }

            operationBuilder.withValue("speaker_position", speakerPosition);

            if (speakerCompany.equals("null")) {
                speakerCompany = "";
            }

            operationBuilder.withValue("speaker_company", speakerCompany);

            if (speakerCV.equals("null")) {
                speakerCV = "";
            }

            operationBuilder.withValue("speaker_cv", speakerCV);

            if (speakerEmail.equals("null")) {
                speakerEmail = "";
            }

            operationBuilder.withValue("speaker_email", speakerEmail);

            if (speakerTwitter.equals("null")) {
                speakerTwitter = "";
            }

            operationBuilder.withValue("speaker_twitter", speakerTwitter);

            if (speakerLinkedin.equals("null")) {
                speakerLinkedin = "";
            }

            operationBuilder.withValue("speaker_linkedin", speakerLinkedin);

            if (speakerPicture.equals("null")) {
                speakerPicture = "";
            }

            operationBuilder.withValue("speaker_picture", speakerPicture)
                    .withValue("speaker_active", speakerActive);

            batchAdd.add(operationBuilder.build());
        }

    }

    /**
     * Parse JSONObject to ubicacion
     *
     * @param jsonresponse
     * @param batchAdd
     */
    private void putLocationData(JSONObject jsonresponse, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {

        JSONArray locationArray = jsonresponse.getJSONArray("cc");
        final int locationLenght = locationArray.length();

        long mEventId = getEventId(jsonresponse);

        for (int i = 0; i < locationLenght; i++) {

            JSONObject location = locationArray.getJSONObject(i);
            long locationId = location.getLong("cc_id");
            // Name and address are trimmed before the null-text check, so leading or trailing
            // spaces are not stored.
            String locationName = location.getString("cc_nombre").trim();
            String locationAddress = location.getString("cc_direccion").trim();
            // getDouble throws when a coordinate is missing or not numeric, and that JSONException
            // ends the whole event refresh in getDataEvent.
            double locationLatitude = location.getDouble("cc_gps_lat");
            double locationLongitude = location.getDouble("cc_gps_lng");

            int locationActive = location.getInt("cc_inactivo");

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.Location.CONTENT_URI);

            operationBuilder.withValue("location_id", locationId)
                    .withValue("fk_event_id", mEventId);

            if (locationName.equals("null")) {
                locationName = "";
            }

            operationBuilder.withValue("location_name", locationName);

            if (locationAddress.equals("null")) {
                locationAddress = "";
            }

            operationBuilder.withValue("location_address", locationAddress)
                    .withValue("location_latitude", locationLatitude)
                    .withValue("location_longitude", locationLongitude)
                    .withValue("location_active", locationActive);

            // Two weather requests are made per location. Both values are added only after both
            // calls return: if either throws IOException, neither weather column is set, but the
            // location is still inserted.
            try {
                String currentWeatherJSON = NetworkOperations.getCurrentWeather(locationLatitude,
                        locationLongitude);

                String forecastJSON = NetworkOperations.getWeatherForecast(locationLatitude,
                        locationLongitude);

                operationBuilder.withValue("location_weather_current",
                        currentWeatherJSON);

                operationBuilder.withValue("location_weather_forecast",
                        forecastJSON);

            } catch (IOException ex) {
                ex.printStackTrace();
            }

            batchAdd.add(operationBuilder.build());
        }
    }

    /**
     * Send request to server and retrieve data about points of interest
     *
     * @param eventId
     * @param batchAdd
     * @param batchDelete
     */
    private void retrievePointsInterestData(long eventId, ArrayList<ContentProviderOperation> batchAdd, ArrayList<ContentProviderOperation> batchDelete) {
        // A status of 1 stores the server message and queues nothing, so the stored points of
        // interest for the event stay as they are. Any other status queues the old rows for
        // deletion before the new ones are parsed.
        try {
            String result = NetworkOperations.getPointsInterest(String.valueOf(eventId));
            JSONObject json = new JSONObject(result);
            JSONObject jsonresponse = json.getJSONObject("response");
            int statusCode = jsonresponse.getInt("statuscode");
            String statusMessage = jsonresponse.getString("statusmessage");

            if (statusCode == 1) {
                Utils.setErrorMessage(getContext(), statusMessage);
            } else {

                deleteOldPointsData(eventId, batchDelete);

                JSONObject resultSet = jsonresponse.getJSONObject("resultset");

                // Both sections read the same resultset, categories from tipo_poi and points from
                // poi.
                putPointsInterestCategoryData(eventId, resultSet, batchAdd);
                putPointsInterestData(resultSet, batchAdd);

            }
        } catch (IOException | JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parse JSON response to category data
     *
     * @param eventId
     * @param resultSet
     * @param batchAdd
     */
    private void putPointsInterestCategoryData(long eventId, JSONObject resultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {

        JSONArray pointsInterestCategoryArray = resultSet.getJSONArray("tipo_poi");
        final int pointsInterestCategoryArrayLenght = pointsInterestCategoryArray.length();

        for (int i = 0; i < pointsInterestCategoryArrayLenght; i++) {

            JSONObject pointInterestCategoryObject = pointsInterestCategoryArray.getJSONObject(i);
            long pointInterestCategoryId = pointInterestCategoryObject.getLong("lugar_interes_tipo_id");
            String pointInterestCategoryName = pointInterestCategoryObject.getString("nombre");

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.PointInterestCategory.CONTENT_URI);

            // On the first pass only, an extra category with id 0 and the localized tracks_all
            // name is queued ahead of the server's first category. An empty tipo_poi array adds no
            // such row. Three server categories give the event four rows: id 0 plus the three from
            // the server.
            if (i == 0) {
                ContentProviderOperation.Builder operationBuilderInternal = ContentProviderOperation.newInsert(EventtoContract.PointInterestCategory.CONTENT_URI);
                operationBuilderInternal.withValue("evento_id", eventId);
                operationBuilderInternal.withValue("lugar_interes_tipo_id", 0);
                operationBuilderInternal.withValue("nombre", getContext().getResources().getString(R.string.tracks_all));
                batchAdd.add(operationBuilderInternal.build());
            }

            operationBuilder.withValue("evento_id", eventId);
            operationBuilder.withValue("lugar_interes_tipo_id", pointInterestCategoryId);

            if (pointInterestCategoryName.equals("null")) {
                pointInterestCategoryName = "";
            }

            operationBuilder.withValue("nombre", pointInterestCategoryName);

            batchAdd.add(operationBuilder.build());
        }
    }

    /**
     * Parse JSON response to point interest data
     *
     * @param resultSet
     * @param batchAdd
     */
    private void putPointsInterestData(JSONObject resultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {

        JSONArray pointsInterestArray = resultSet.getJSONArray("poi");
        final int pointsInterestArrayLenght = pointsInterestArray.length();

        for (int i = 0; i < pointsInterestArrayLenght; i++) {

            JSONObject pointInterestObject = pointsInterestArray.getJSONObject(i);
            long pointInterestId = pointInterestObject.getLong("lugar_interes_id");
            long pointInterestTypeId = pointInterestObject.getLong("lugar_interes_tipo_id");
            // Each point keeps the evento_id from its own entry, since this method is not given
            // the id that retrievePointsInterestData received.
            long pointInterestEventId = pointInterestObject.getLong("evento_id");
            String pointInterestName = pointInterestObject.getString("nombre");
            String pointInterestAddress = pointInterestObject.getString("direccion");
            double pointInterestLatitude = pointInterestObject.getDouble("latitud");
            double pointInterestLongitude = pointInterestObject.getDouble("longitud");
            int pointInterestStatus = pointInterestObject.getInt("estatus");

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.PointInterest.CONTENT_URI);

            operationBuilder.withValue("lugar_interes_id", pointInterestId);
            operationBuilder.withValue("lugar_interes_tipo_id", pointInterestTypeId);
            operationBuilder.withValue("evento_id", pointInterestEventId);

            if (pointInterestName.equals("null")) {
                pointInterestName = "";
            }

            operationBuilder.withValue("nombre", pointInterestName);

            if (pointInterestAddress.equals("null")) {
                pointInterestAddress = "";
            }

            operationBuilder.withValue("direccion", pointInterestAddress);

            operationBuilder.withValue("latitud", pointInterestLatitude);
            operationBuilder.withValue("longitud", pointInterestLongitude);
            operationBuilder.withValue("estatus", pointInterestStatus);

            batchAdd.add(operationBuilder.build());
        }
    }

    /**
     * Send request to server and retrieve data about emergency numbers
     *
     * @param eventId
     * @param batchAdd
     * @param batchDelete
     */
    private void retrieveEmergencyData(long eventId, ArrayList<ContentProviderOperation> batchAdd, ArrayList<ContentProviderOperation> batchDelete) {
        // Same status handling as the points request: status 1 stores the message and leaves the
        // stored numbers alone, and any other status replaces them.
        try {
            String result = NetworkOperations.getEmergencyNumbers(String.valueOf(eventId));
            JSONObject jsonResponse = new JSONObject(result);
            jsonResponse = jsonResponse.getJSONObject("response");
            int statusCode = jsonResponse.getInt("statuscode");
            String statusMessage = jsonResponse.getString("statusmessage");

            if (statusCode == 1) {
                Utils.setErrorMessage(getContext(), statusMessage);
            } else {

                deleteOldEmergencyData(eventId, batchDelete);

                JSONObject resultSet = jsonResponse.getJSONObject("resultset");
                JSONArray emergencyNumbersArray = resultSet.getJSONArray("contactos_emergencia");
                int emergencyNumbersLength = emergencyNumbersArray.length();

                for (int i = 0; i < emergencyNumbersLength; i++) {
                    JSONObject emergencyNumberObject = emergencyNumbersArray.getJSONObject(i);
                    long emergencyNumberId = emergencyNumberObject.getLong("contacto_emergencia_id");
                    // As with points of interest, each number stores the evento_id from its own
                    // entry.
                    long emergencyNumberEventId = emergencyNumberObject.getLong("evento_id");

                    String emergencyNumberName = emergencyNumberObject.getString("nombre");
                    String emergencyNumberDescription = emergencyNumberObject.getString("descripcion");
                    String emergencyNumberPhone = emergencyNumberObject.getString("telefono");
                    int emergencyNumberStatus = emergencyNumberObject.getInt("estatus");

                    ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.PhoneNumber.CONTENT_URI);

                    operationBuilder.withValue("contacto_emergencia_id", emergencyNumberId);
                    operationBuilder.withValue("evento_id", emergencyNumberEventId);

                    if (emergencyNumberName.equals("null")) {
                        emergencyNumberName = "";
                    }

                    operationBuilder.withValue("nombre", emergencyNumberName);

                    if (emergencyNumberDescription.equals("null")) {
                        emergencyNumberDescription = "";
                    }

                    operationBuilder.withValue("descripcion", emergencyNumberDescription);

                    if (emergencyNumberPhone.equals("null")) {
                        emergencyNumberPhone = "";
                    }

                    operationBuilder.withValue("telefono", emergencyNumberPhone);

                    operationBuilder.withValue("estatus", emergencyNumberStatus);

                    batchAdd.add(operationBuilder.build());

                }
            }
        } catch (IOException | JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Send request to server and retrieve data about session comments
     *
     * @param sessionId
     * @param batchAdd
     * @param batchDelete
     */
    private void retrieveCommentData(long sessionId, ArrayList<ContentProviderOperation> batchAdd, ArrayList<ContentProviderOperation> batchDelete) {
        try {

            String result = NetworkOperations.getCommentsData(sessionId);

            JSONObject jsonResponse = new JSONObject(result);
            jsonResponse = jsonResponse.getJSONObject("response");
            int statusCode = jsonResponse.getInt("statuscode");
            String statusMessage = jsonResponse.getString("statusmessage");

            if (statusCode == 1) {
                Utils.setErrorMessage(getContext(), statusMessage);
            } else {

                deleteOldCommentData(sessionId, batchDelete);

                JSONObject resultSet = jsonResponse.getJSONObject("resultset");
                JSONArray commentsArray = resultSet.optJSONArray("calificacion");

                if (commentsArray != null) {

                    final int commentsLength = commentsArray.length();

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

                        if (commentDescription.equals("null")) {
                            commentDescription = "";
                        }

                        operationBuilder.withValue("comment_description", commentDescription);

                        if (commentName.equals("null")) {
                            commentName = "";
                        }

                        operationBuilder.withValue("comment_name", commentName);

                        if (commentLastName.equals("null")) {
                            commentLastName = "";
                        }

                        operationBuilder.withValue("comment_last_name", commentLastName);

                        if (commentEmail.equals("null")) {
                            commentEmail = "";
                        }

                        operationBuilder.withValue("comment_email", commentEmail);

                        if (commentDateCreation.equals("null")) {
                            commentDateCreation = "";
                        }

                        operationBuilder.withValue("comment_date", commentDateCreation);

                        batchAdd.add(operationBuilder.build());
                    }
                }
            }
        } catch (IOException | JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Send request to server and retrieve data about visits
     *
     * @param eventId
     * @param batchAdd
     * @param batchDelete
     */
    private void retrieveVisitData(long eventId, ArrayList<ContentProviderOperation> batchAdd, ArrayList<ContentProviderOperation> batchDelete) {
        // The list sizes are taken before anything is queued, so the catch block can cut both
        // lists back to exactly this point. Everything this method queued is dropped and what
        // earlier sections queued stays. For example, with 12 adds already queued, a failure after
        // 5 visit inserts clears positions 12 to 16.
        int queuedAdds = batchAdd.size();
        int queuedDeletes = batchDelete.size();
        try {

            String result = NetworkOperations.getVisitData(eventId);

            JSONObject json = new JSONObject(result);
            JSONObject jsonresponse = json.getJSONObject("response");
            int statusCode = jsonresponse.getInt("statuscode");
            String statusMessage = jsonresponse.getString("statusmessage");

            if (statusCode == 1) {
                Utils.setErrorMessage(getContext(), statusMessage);
            } else {
                // Old visit rows are queued for deletion only after the status check passes, so a
                // status 1 reply keeps the stored visit data.
                deleteOldVisitData(eventId, batchDelete);

                JSONObject resultSet = jsonresponse.getJSONObject("resultset");

                // These sections share one resultSet. A JSONException in any of them takes back
                // the delete and the rows this reply queued, so the stored visit rows stay.
                putClientVisitData(eventId, resultSet, batchAdd);
                putVisitGroupData(eventId, resultSet, batchAdd);
                putVisitMergerData(eventId, resultSet, batchAdd);
                putCustomerDevelopmentData(eventId, resultSet, batchAdd);
                putCustomerDevelopmentImagesData(eventId, resultSet, batchAdd);
                putCustomerInfoData(eventId, resultSet, batchAdd);
                putSuccessImageData(eventId, resultSet, batchAdd);
                putVisitCheckData(eventId, resultSet, batchAdd);
            }
        } catch (IOException | JSONException ex) {
            ex.printStackTrace();
            // Images queued through addImageAndQueue before the failure are not withdrawn. Their
            // fetches still run and still lower the shared counter when they finish.
            batchAdd.subList(queuedAdds, batchAdd.size()).clear();
            batchDelete.subList(queuedDeletes, batchDelete.size()).clear();
        }
    }

    /**
     * Parse JSON response to client visit data
     *
     * @param eventId
     * @param resultSet
     * @param batchAdd
     */
    private void putClientVisitData(long eventId, JSONObject resultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {

        // Each client visit carries its own image, so this section raises the shared image count
        // once per visit.
        JSONArray clientVisitArray = resultSet.getJSONArray("clientes");
        final int clientVisitArrayLenght = clientVisitArray.length();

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

            // The fetch starts only after every field of this entry has been read, so an entry
            // with a missing field never starts a download. The raw UUID and name are passed here,
            // before the null-text cleanup below.
            addImageAndQueue(clientVisitImageUUID, clientVisitImageName);

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.ClientVisit.CONTENT_URI);
            operationBuilder.withValue("evento_id", eventId);
            operationBuilder.withValue("client_visit_id", clientVisitId);

            if (clientVisitName.equals("null")) {
                clientVisitName = "";
            }

            operationBuilder.withValue("client_visit_name", clientVisitName);

            if (clientVisitDescription.equals("null")) {
                clientVisitDescription = "";
            }

            operationBuilder.withValue("client_visit_description", clientVisitDescription);

            if (clientVisitAddress.equals("null")) {
                clientVisitAddress = "";
            }

            operationBuilder.withValue("client_visit_address", clientVisitAddress);
            operationBuilder.withValue("client_visit_latitude", clientVisitLatitude);
            operationBuilder.withValue("client_visit_longitude", clientVisitLongitude);

            if (clientVisitImageUUID.equals("null")) {
                clientVisitImageUUID = "";
            }

            operationBuilder.withValue("client_visit_image_uuid", clientVisitImageUUID);

            if (clientVisitImageName.equals("null")) {
                clientVisitImageName = "";
            }

            operationBuilder.withValue("client_visit_image", clientVisitImageName);
            // The created and sent flags are inserted as 0, and because a refresh replaces the
            // visit row, each refresh resets them.
            operationBuilder.withValue("client_visit_image_created", 0);
            operationBuilder.withValue("client_visit_status", clientVisitStatus);
            operationBuilder.withValue("client_visit_visit_info_sent_status", 0);

            batchAdd.add(operationBuilder.build());
        }
    }

    /**
     * Parse JSON response to visit group data
     *
     * @param eventId
     * @param resultSet
     * @param batchAdd
     */
    private void putVisitGroupData(long eventId, JSONObject resultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {

        // Groups are tied to the event id passed in, not to a field of each entry.
        JSONArray visitGroupArray = resultSet.getJSONArray("grupo_visitas");
        final int visitGroupArrayLenght = visitGroupArray.length();

        for (int i = 0; i < visitGroupArrayLenght; i++) {

            JSONObject groupObject = visitGroupArray.getJSONObject(i);
            long groupId = groupObject.getLong("grupo_visita_id");
            String groupName = groupObject.getString("nombre");

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.VisitGroup.CONTENT_URI);
            operationBuilder.withValue("evento_id", eventId);
            operationBuilder.withValue("group_id", groupId);

            if (groupName.equals("null")) {
                groupName = "";
            }

            operationBuilder.withValue("group_name", groupName);

            batchAdd.add(operationBuilder.build());
        }
    }

    /**
     * Parse JSON response to visit merger data
     *
     * @param eventId
     * @param resultSet
     * @param batchAdd
     */
    private void putVisitMergerData(long eventId, JSONObject resultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {

        // Each entry links a client visit to a group, with an order value, using ids from the
        // clientes and grupo_visitas sections of the same reply.
        JSONArray visitMergerArray = resultSet.getJSONArray("visitas");
        final int visitMergerArrayLenght = visitMergerArray.length();

        for (int i = 0; i < visitMergerArrayLenght; i++) {

            JSONObject visitMergerObject = visitMergerArray.getJSONObject(i);
            long visitId = visitMergerObject.getLong("cliente_visita_id");
            long groupID = visitMergerObject.getLong("grupo_visita_id");
            long mergeOrder = visitMergerObject.getLong("orden");

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.VisitMerger.CONTENT_URI);
            operationBuilder.withValue("evento_id", eventId);
            operationBuilder.withValue("fk_client_visit_id", visitId);
            operationBuilder.withValue("fk_group_id", groupID);
            operationBuilder.withValue("orden", mergeOrder);

            batchAdd.add(operationBuilder.build());
        }
    }

    /**
     * Parse JSON response to costumer development data
     *
     * @param eventId
     * @param resultSet
     * @param batchAdd
     */
    private void putCustomerDevelopmentData(long eventId, JSONObject resultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {

        JSONArray featuresArray = resultSet.getJSONArray("features");
        final int featuresArrayLenght = featuresArray.length();

        for (int i = 0; i < featuresArrayLenght; i++) {
            JSONObject featureObject = featuresArray.getJSONObject(i);

            long visitFeatureId = featureObject.getLong("cliente_visita_feature_id");
            long visitId = featureObject.getLong("cliente_visita_id");
            // Name and description are stored as read, without the null-text replacement the other
            // sections use, so a JSON null is stored as the text null.
            String visitFeatureName = featureObject.getString("nombre");
            String visitFeatureDescription = featureObject.getString("descripcion");
            long visitFeatureOrder = featureObject.getLong("orden");

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.CustomerDevelopment.CONTENT_URI);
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
     * Parse JSON response to costumer development images data
     *
     * @param eventId
     * @param resultSet
     * @param batchAdd
     */
    private void putCustomerDevelopmentImagesData(long eventId, JSONObject resultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {

        JSONArray featureImagesArray = resultSet.getJSONArray("features_img");
        final int featureImagesArrayLenght = featureImagesArray.length();

        for (int i = 0; i < featureImagesArrayLenght; i++) {

            JSONObject featureImageObject = featureImagesArray.getJSONObject(i);
            // Rows point to their feature through cliente_visita_feature_id and to the event
            // through fk_evento_id, which is the column deleteOldVisitData matches for this table.
            long visitFeatureId = featureImageObject.getLong("cliente_visita_feature_id");
            long visitFeatureImageId = featureImageObject.getLong("cliente_visita_feature_imagen_id");
            String visitFeatureImageUUID = featureImageObject.getString("uuid");
            String visitFeatureImageName = featureImageObject.getString("archivo");

            // One image download per entry, counted in the shared total before the fetch starts.
            addImageAndQueue(visitFeatureImageUUID, visitFeatureImageName);

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.CustomerDevelopmentImages.CONTENT_URI);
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
     * Parse JSON response to costumer info data
     *
     * @param eventId
     * @param resultSet
     * @param batchAdd
     */
    private void putCustomerInfoData(long eventId, JSONObject resultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {

        JSONArray customerInfoArray = resultSet.getJSONArray("clientes_imagenes");
        final int customerInfoArrayLenght = customerInfoArray.length();

        for (int i = 0; i < customerInfoArrayLenght; i++) {
            JSONObject customerInfoObject = customerInfoArray.getJSONObject(i);

            long visitId = customerInfoObject.getLong("cliente_visita_id");
            long customerInfoImageId = customerInfoObject.getLong("cliente_visita_imagen_id");
            String customerInfoImageUUID = customerInfoObject.getString("uuid");
            String customerInfoImageName = customerInfoObject.getString("archivo");

            // Same pattern as the feature images, but these rows are keyed to a client visit and
            // matched on evento_id when deleted.
            addImageAndQueue(customerInfoImageUUID, customerInfoImageName);

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.CustomerInfo.CONTENT_URI);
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
     * Parse JSON response to success image data
     *
     * @param eventId
     * @param resultSet
     * @param batchAdd
     */
    private void putSuccessImageData(long eventId, JSONObject resultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {

        JSONArray successImageArray = resultSet.getJSONArray("clientes_exito_imagenes");
        final int successImageArrayLenght = successImageArray.length();

        for (int i = 0; i < successImageArrayLenght; i++) {
            JSONObject successImageObject = successImageArray.getJSONObject(i);

            long visitId = successImageObject.getLong("cliente_visita_id");
            long successImageId = successImageObject.getLong("cliente_visita_exito_imagen_id");
            String successImageUUID = successImageObject.getString("uuid");
            String successImageName = successImageObject.getString("archivo");

            // Each success image also starts a download and is stored with its created flag at 0.
            addImageAndQueue(successImageUUID, successImageName);

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.SuccessImage.CONTENT_URI);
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
     * Parse JSON response to visit check data
     *
     * @param eventId
     * @param resultSet
     * @param batchAdd
     */
    private void putVisitCheckData(long eventId, JSONObject resultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {

        JSONArray visitCheckArray = resultSet.getJSONArray("cliente_checks");
        final int visitCheckArrayLenght = visitCheckArray.length();

        for (int i = 0; i < visitCheckArrayLenght; i++) {
            JSONObject visitCheckObject = visitCheckArray.getJSONObject(i);

            long visitId = visitCheckObject.getLong("cliente_visita_id");
            long visitCheckId = visitCheckObject.getLong("cliente_visita_exito_id");
            // The check name is stored as read, with no null-text replacement.
            String visitCheckName = visitCheckObject.getString("nombre");
            long visitCheckOrder = visitCheckObject.getLong("orden");

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.VisitCheck.CONTENT_URI);
            operationBuilder.withValue("fk_client_visit_id", visitId);
            operationBuilder.withValue("check_id", visitCheckId);
            operationBuilder.withValue("check_name", visitCheckName);
            operationBuilder.withValue("check_order", visitCheckOrder);
            operationBuilder.withValue("evento_id", eventId);

            batchAdd.add(operationBuilder.build());
        }
    }

    /**
     * Retrieve event ID from JSON object
     *
     * @param jsonresponse
     * @return mEventId
     */
    private long getEventId(JSONObject jsonresponse) throws JSONException {
        // Returns the id of the first element of evento, or 0 when the array is empty. A missing
        // evento key throws JSONException to the caller. With two events in one reply, every
        // section that uses this method ties all its rows to the first.
        long mEventId = 0L;
        JSONArray eventArray = jsonresponse.getJSONArray("evento");
        final int eventLenght = eventArray.length();
        if (eventLenght > 0) {
            mEventId = eventArray.getJSONObject(0).getLong("evento_id");
        }

        return mEventId;
    }

    /**
     * Request for validate event code
     *
     * @param mEventCode
     */
    private boolean eventCodeExist(String mEventCode) {

        // Looks for stored rows with this exact code, passed as a bound selection argument. One
        // match is enough to count as existing and store the already-exists message. A null cursor
        // counts as no match.
        boolean codeExists = true;

        final String[] COLS = {
                "event._id",
                "event_code"
        };

        ContentResolver mContentResolver = getContext().getContentResolver();

        Cursor events = mContentResolver.query(EventtoContract.Event.CONTENT_URI, COLS, "event_code = ?", new String[]{mEventCode}, null);

        if (events == null || events.getCount() <= 0) {
            codeExists = false;
        }

        if (codeExists) {
            Utils.setErrorMessage(getContext(), getContext().getString(R.string.event_already_exist));
            events.close();
        }

        return codeExists;
    }

    private void addImageAndQueue(String imageUUID, String imageName) {
        // The counter is raised before the fetch starts, so this image's callback cannot lower it
        // before its own increment is counted. Because the counter is shared, the broadcast waits
        // for the images of every loader together.
        totalImages.incrementAndGet();
        String visitImageURL = NetworkOperations.buildVisitImageURL(imageUUID, imageName);
        // fetch downloads into Picasso's cache without a target view and reports to onSuccess or
        // onError on this loader.
        Picasso.with(getContext()).load(visitImageURL).fetch(this);
    }

    @Override
    public void onSuccess() {

        // Every finished fetch, failed ones included, brings the shared count one step closer to
        // zero. Only the one that reaches exactly zero sends the broadcast.
        boolean isLastImage = totalImages.decrementAndGet() == 0;

        if (isLastImage) {

            // The action and the extra share one name, and the extra is always true.
            // LocalBroadcastManager delivers only within this app's process.
            Intent intent = new Intent("finished_downloading_images");
            intent.putExtra("finished_downloading_images", true);

            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            // The images-downloaded flag is stored as well, so the completion is recorded even
            // when no receiver is registered at that moment.
            Utils.setImagesDownloaded(getContext(), true);

        }
    }

    @Override
    public void onError() {
        // Failures are only logged. Handing off to onSuccess keeps the count moving, so one broken
        // image cannot hold back the broadcast.
        Log.e("PICASSO", "ERROR:");
        onSuccess();
    }

    /**
     * Delete update data
     *
     * @param mEventId
     * @param batchDelete
     */
    private void deleteOldData(int mEventId, ArrayList<ContentProviderOperation> batchDelete) {

        // Each selection is built by appending the number to a column name. For example, event id
        // 42 gives event_id = 42 for the event table and fk_event_id = 42 for the five child
        // tables. Likes, points of interest, emergency numbers and visit rows are queued by their
        // own delete methods.
        if (mEventId != -1) {
            String EQUALS_EVENT_ID = " = " + mEventId;
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Event.CONTENT_URI)
                    .withSelection("event_id" + EQUALS_EVENT_ID, null)
                    .build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.SessionType.CONTENT_URI)
                    .withSelection("fk_event_id" + EQUALS_EVENT_ID, null)
                    .build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Location.CONTENT_URI)
                    .withSelection("fk_event_id" + EQUALS_EVENT_ID, null)
                    .build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Session.CONTENT_URI)
                    .withSelection("fk_event_id" + EQUALS_EVENT_ID, null)
                    .build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Speaker.CONTENT_URI)
                    .withSelection("fk_event_id" + EQUALS_EVENT_ID, null)
                    .build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.User.CONTENT_URI)
                    .withSelection("fk_event_id" + EQUALS_EVENT_ID, null)
                    .build());

        } else {
            // The value -1 queues the same six deletes, with an empty selection in place of the
            // event filter.
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Event.CONTENT_URI)
                    .withSelection("", null)
                    .build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.SessionType.CONTENT_URI)
                    .withSelection("", null)
                    .build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Location.CONTENT_URI)
                    .withSelection("", null)
                    .build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Session.CONTENT_URI)
                    .withSelection("", null)
                    .build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Speaker.CONTENT_URI)
                    .withSelection("", null)
                    .build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.User.CONTENT_URI)
                    .withSelection("", null)
                    .build());
        }
    }

    private void deleteOldEmergencyData(long mEventId, ArrayList<ContentProviderOperation> batchDelete) {

        // Emergency numbers match on evento_id, the column name this table shares with the points
        // of interest and most of the visit tables.
        if (mEventId != -1L) {
            String EQUALS_EVENT_ID = " = " + mEventId;
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.PhoneNumber.CONTENT_URI)
                    .withSelection("evento_id" + EQUALS_EVENT_ID, null)
                    .build());

        } else {
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.PhoneNumber.CONTENT_URI)
                    .withSelection("", null)
                    .build());
        }
    }

    private void deleteOldPointsData(long mEventId, ArrayList<ContentProviderOperation> batchDelete) {

        // Categories are deleted along with points, including the id 0 all-categories row, which
        // putPointsInterestCategoryData queues again.
        if (mEventId != -1L) {
            String EQUALS_EVENT_ID = " = " + mEventId;
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.PointInterestCategory.CONTENT_URI)
                    .withSelection("evento_id" + EQUALS_EVENT_ID, null)
                    .build());

            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.PointInterest.CONTENT_URI)
                    .withSelection("evento_id" + EQUALS_EVENT_ID, null)
                    .build());
        } else {
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.PointInterestCategory.CONTENT_URI)
                    .withSelection("", null)
                    .build());

            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.PointInterest.CONTENT_URI)
                    .withSelection("", null)
                    .build());
        }
    }

    private void deleteOldCommentData(long sessionId, ArrayList<ContentProviderOperation> batchDelete) {

        if (sessionId != -1L) {
            String EQUALS_SESSION_ID = " = " + sessionId;
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.SessionComment.CONTENT_URI)
                    .withSelection("fk_session_id" + EQUALS_SESSION_ID, null)
                    .build());

        } else {
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.SessionComment.CONTENT_URI)
                    .withSelection("", null)
                    .build());
        }
    }

    /**
     * Queues deletes for the visit tables. Customer development rows and their images match on
     * fk_evento_id; the others match on evento_id.
     */
    private void deleteOldVisitData(long mEventId, ArrayList<ContentProviderOperation> batchDelete) {

        // Eight deletes, one for each table the visit sections fill, including the table that
        // links visits to groups.
        if (mEventId != -1L) {
            String EQUALS_EVENT_ID = " = " + mEventId;
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.ClientVisit.CONTENT_URI)
                    .withSelection("evento_id" + EQUALS_EVENT_ID, null)
                    .build());

            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.VisitGroup.CONTENT_URI)
                    .withSelection("evento_id" + EQUALS_EVENT_ID, null)
                    .build());

            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.CustomerDevelopment.CONTENT_URI)
                    .withSelection("fk_evento_id" + EQUALS_EVENT_ID, null)
                    .build());

            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.CustomerDevelopmentImages.CONTENT_URI)
                    .withSelection("fk_evento_id" + EQUALS_EVENT_ID, null)
                    .build());

            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.CustomerInfo.CONTENT_URI)
                    .withSelection("evento_id" + EQUALS_EVENT_ID, null)
                    .build());

            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.SuccessImage.CONTENT_URI)
                    .withSelection("evento_id" + EQUALS_EVENT_ID, null)
                    .build());

            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.VisitCheck.CONTENT_URI)
                    .withSelection("evento_id" + EQUALS_EVENT_ID, null)
                    .build());

            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.VisitMerger.CONTENT_URI)
                    .withSelection("evento_id" + EQUALS_EVENT_ID, null)
                    .build());
        } else {
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.ClientVisit.CONTENT_URI)
                    .withSelection("", null)
                    .build());

            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.CustomerDevelopment.CONTENT_URI)
                    .withSelection("", null)
                    .build());

            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.CustomerDevelopmentImages.CONTENT_URI)
                    .withSelection("", null)
                    .build());

            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.CustomerInfo.CONTENT_URI)
                    .withSelection("", null)
                    .build());

            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.SuccessImage.CONTENT_URI)
                    .withSelection("", null)
                    .build());

            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.VisitCheck.CONTENT_URI)
                    .withSelection("", null)
                    .build());

            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.VisitGroup.CONTENT_URI)
                    .withSelection("", null)
                    .build());

            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.VisitMerger.CONTENT_URI)
                    .withSelection("", null)
                    .build());
        }
    }
}
