/*
 * Downloads one event's data, identified by a code, on a loader thread and writes it to the app's
 * content provider, reporting the outcome under "app_status" in the Bundle it returns.
 * loadInBackground checks connectivity and whether the code is already stored, then getDataEvent
 * requests the event JSON and passes its "resultset" object through the put methods. Those methods
 * append ContentProviderOperations to two lists shared by reference, one of deletes and one of
 * inserts. Several helpers make their own blocking requests (points of interest and emergency
 * numbers per event, likes per user, weather per location) and add to the same lists, which are
 * applied together in one applyBatch, deletes first, only after every step has run. Separately, a
 * static counter and the Picasso Callback methods track image prefetches and send a local
 * broadcast when the count returns to zero.
 */
package org.lormetro.polarishtc.data.loaders;

import android.content.AsyncTaskLoader;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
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
 * Results travel back in a Bundle: "app_status" holds a BaseDataLoader.Register outcome set by
 * loadInBackground, and "event_id" is added by putEventData while the event array is read.
 * Implementing Callback lets this instance be passed straight to Picasso's fetch, so finished
 * downloads come back to onSuccess and onError.
 */
public class AddEventDataLoader extends AsyncTaskLoader<Bundle> implements Callback {


    /**
     * Kept exactly as passed in; it is the lookup key for eventCodeExist, the argument for the
     * event request and the value written to event_code. When it is null and the device is online,
     * loadInBackground returns a Bundle with no app_status entry at all.
     */
    private final String mEventCode;
    /**
     * Static, so the count is shared by every instance of this loader in the process, not kept per
     * event. It is raised on the loader's thread and lowered on the main thread, so it is atomic.
     */
    private static final AtomicInteger totalImages = new AtomicInteger();

    public AddEventDataLoader(Context context, String eventCode) {
        super(context);
        this.mEventCode = eventCode;
    }

    @Override
    public Bundle loadInBackground() {
        Bundle bundle = new Bundle();

        // Connectivity is checked first, so no query or request is made offline; that case is
        // reported as SERVER_ERROR, the same status used for JSON that can't be read.
        if (!Utils.isOnline(getContext())) {
            bundle.putSerializable("app_status", BaseDataLoader.Register.SERVER_ERROR);

        } else if (mEventCode != null)
            if (eventCodeExist(mEventCode))
                bundle.putSerializable("app_status", BaseDataLoader.Register.FAIL);

            else {
                // Reached only for a code not already stored. The bundle goes down with the call
                // so putEventData can record event_id, and the returned Register becomes the
                // status.
                BaseDataLoader.Register register = getDataEvent(mEventCode, bundle);
                bundle.putSerializable("app_status", register);
            }
        return bundle;
    }


    /**
     * Runs the whole import for one code and maps its outcome to a Register: FAIL for a server
     * refusal or an empty resultset, SUCCESS once the batch is applied, APP_ERROR for I/O,
     * null-pointer or provider failures, and SERVER_ERROR for JSON that can't be read. The
     * parameter shadows the field of the same name and gets the same value from loadInBackground.
     */
    private BaseDataLoader.Register getDataEvent(String mEventCode, Bundle bundle) {

        String result = null;
        try {
            // Blocking request made on the loader's thread; an IOException here skips all parsing
            // and returns APP_ERROR.
            result = NetworkOperations.getEventData(mEventCode);

            JSONObject json = new JSONObject(result);

            JSONObject jsonresponse = json.getJSONObject("response");
            int statuscode = jsonresponse.getInt("statuscode");
            String statusmessage = jsonresponse.getString("statusmessage");

            // A statuscode of 1 is the server's refusal: its message is saved through
            // Utils.setErrorMessage and nothing is queued. Any other code is taken as success and
            // parsing continues.
            if (statuscode == 1) {
                Utils.setErrorMessage(getContext(),statusmessage);
                return BaseDataLoader.Register.FAIL;
            }

            JSONObject resultset = jsonresponse.getJSONObject("resultset");
            // An empty resultset object skips every step below and falls through to the FAIL at
            // the end, so nothing stored locally is deleted either.
            if (resultset.length() != 0) {
                // Every step fills these two lists side by side: deletes for rows this import
                // replaces and inserts for the new rows. The helpers append to them in place
                // instead of returning results.
                final ArrayList<ContentProviderOperation> batchAdd = new ArrayList<>();
                final ArrayList<ContentProviderOperation> batchDelete = new ArrayList<>();
                // putEventData has no path that returns false, so the steps below run whenever it
                // finishes without throwing. It queues the per-event deletes and the
                // points-of-interest and emergency operations; the steps after it tag most rows
                // with the first event's id from getEventId.
                if (putEventData(resultset, mEventCode, batchAdd, batchDelete, bundle)){

                    // Users with their likes, then session types, sessions, speakers and locations
                    // are each read from their own array in the same resultset; a missing array
                    // makes getJSONArray throw a JSONException, which ends the import as
                    // SERVER_ERROR with nothing applied.
                    putUserRegister(resultset, batchAdd, batchDelete);

                    putSessionTypeData(resultset, batchAdd);

                    putSessionData(resultset, batchAdd, batchDelete);

                    putSpeakerData(resultset, batchAdd);

                    putLocationData(resultset, batchAdd);

                }

                // Deletes run before any insert, so rows with the same ids are removed before they
                // are written again. Both go in one batch, which the provider applies as one
                // transaction, so if an insert throws, the deletes are undone too.
                ContentResolver mContentResolver = getContext().getContentResolver();
                batchDelete.addAll(batchAdd);
                mContentResolver.applyBatch("org.lormetro.polarishtc.data.EventtoProvider", batchDelete);
                // SUCCESS is returned only after applyBatch returns; a failure inside it surfaces
                // as RemoteException or OperationApplicationException and yields APP_ERROR
                // instead.
                return BaseDataLoader.Register.SUCCESS;

            }

        } catch (IOException | NullPointerException | RemoteException | OperationApplicationException e) {
            // Exceptions that escape any step land here before applyBatch, so none of the queued
            // operations reach the provider. The retrieve helpers catch their own I/O and JSON
            // errors, so a failure inside one of them never reaches this point and the import goes
            // on without that data.
            e.printStackTrace();
            return BaseDataLoader.Register.APP_ERROR;
        } catch (JSONException e) {
            // Malformed or incomplete JSON, in the main response or in any field read with a get
            // method, is reported as a server problem rather than an app one.
            e.printStackTrace();
            return BaseDataLoader.Register.SERVER_ERROR;
        }
        // Reached only when the resultset object is empty.
        return BaseDataLoader.Register.FAIL;
    }

    /**
     * Builds one User insert per entry of "usuario", each tied to the first event's id from
     * getEventId, and for each user fetches and queues that user's likes. Only SQLException is
     * caught here; JSON errors propagate to getDataEvent.
     */
    private void putUserRegister(JSONObject resultset, ArrayList<ContentProviderOperation> batchAdd, ArrayList<ContentProviderOperation> batchDelete) throws IOException, JSONException {
        try {
            JSONArray RegUserJsonArray = resultset.getJSONArray("usuario");
            int jsonlenght = RegUserJsonArray .length();
            // Computed once before the loop; with several events in the response, every user is
            // still attached to the first one.
            long mEventId = getEventId(resultset);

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
                // The country list comes from app resources; the stored value is the position in
                // that array, not the text the server sent.
                String[] countryArray = getContext().getResources().getStringArray(R.array.countries);


                final ContentProviderOperation.Builder operationBuilder =
                        ContentProviderOperation.newInsert
                                (EventtoContract.User.CONTENT_URI);

                operationBuilder.withValue("fk_event_id", mEventId)
                        .withValue("id_user", idUser)
                        .withValue("user_name", userName)
                        .withValue("user_last_name", lastName)
                        .withValue("user_email", userEmail)
                        .withValue("user_company", userCompany)
                        .withValue("user_position", userPosition)
                        .withValue("user_phone_prefix", phonePrefix)
                        .withValue("user_phone", phone);
                // Linear search for the server's country text. If it equals the entry at index 2,
                // user_country is set to 2; if nothing matches, the column is left out of the
                // insert entirely.
                for (int j =0;j<countryArray.length; j++) {
                    String country = countryArray[j];
                    if(country.equals(countryStr)) {
                        operationBuilder.withValue("user_country", j);
                        // Setting j to the array length ends the loop, so the first matching index
                        // wins when the list holds duplicates.
                        j = countryArray.length;
                    }
                }

                // The user's insert is queued before the likes fetched next, so it precedes that
                // user's like rows in batchAdd.
                batchAdd.add(operationBuilder.build());

                /*Retrieve Likes*/
                retrieveLikesData(mEventId, idUser, batchAdd, batchDelete);
            }

        } catch ( SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the likes for one event and user and queues a delete of the event's old likes plus
     * inserts for the new ones. The response's statuscode is not read here; I/O and JSON failures
     * are logged and swallowed, so the main import continues.
     */
    private void retrieveLikesData(long eventId, long userId, ArrayList<ContentProviderOperation> batchAdd, ArrayList<ContentProviderOperation> batchDelete) {

        String result;
        try {
            result = NetworkOperations.getLikesData(eventId, userId);
            JSONObject json = new JSONObject(result);
            JSONObject jsonresponse = json.getJSONObject("response");

            // The delete is queued before the resultset is read, so if reading it throws, the
            // delete stays in the batch without this user's likes to go with it. Because this runs
            // once per user, the same event-wide delete is queued several times; since all deletes
            // run before all inserts, the repeats never remove likes inserted for earlier users.
            deleteOldLikesData(eventId, batchDelete);

            JSONArray resultset = jsonresponse.getJSONArray("resultset");
            putLikesData(eventId, resultset, batchAdd);

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues one delete on the Likes table keyed by fk_event_id. For event 42 the selection reads
     * "fk_event_id = 42"; the id is concatenated into the SQL text rather than passed as an
     * argument.
     */
    private void deleteOldLikesData(long mEventId, ArrayList<ContentProviderOperation> batchDelete) {

        if(mEventId != -1) {
            final String EQUALS_EVENT_ID = " = " + mEventId;
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Likes.CONTENT_URI)
                    .withSelection("fk_event_id" + EQUALS_EVENT_ID, null).build());

        }else {

            // Taken only when the id is -1; this delete carries no event condition.
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Likes.CONTENT_URI)
                    .withSelection("", null).build());

        }
    }

    /**
     * Turns each entry of the likes array into a Likes insert under the given event id, in array
     * order.
     */
    private void putLikesData(long eventId, JSONArray resultset, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {
        //Build likes
        int totalCommentsToLike = resultset.length();
        for (int i = 0; i < totalCommentsToLike; i++) {
            JSONObject likeObject = resultset.getJSONObject(i);

            long likeId = likeObject.getLong("comentario_evento");
            String likeComment = likeObject.getString("comentario");
            String dateRaw = likeObject.getString("creacion");
            int likeCount = likeObject.getInt("likes");
            int userVoted = likeObject.getInt("votoUsuario");
            // optInt yields 0 when sesion_id is absent or not a number, so such likes are stored
            // with session 0; the int is then widened to long.
            long sessionId = likeObject.optInt("sesion_id");

            // optString yields an empty string when nombre is absent.
            String commentByUser = likeObject.optString("nombre");

            // Lower-casing first means "NULL" or "Null" are caught along with "null", and all of
            // them become an empty string.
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
     * Queues, for each entry of "evento", deletes of that event's old rows, the points-of-interest
     * and emergency data fetched by separate requests, and an Event insert. The parameter named
     * jsonresponse receives the resultset object. Errors leave only by exception; the return value
     * is always true.
     */
    private boolean putEventData(JSONObject jsonresponse, String mEventCode, ArrayList<ContentProviderOperation> batchAdd, ArrayList<ContentProviderOperation> batchDelete, Bundle bundle) throws JSONException,
            IOException, RemoteException, OperationApplicationException {


        JSONArray eventArray = jsonresponse.getJSONArray("evento");
        int eventLenght = eventArray.length();
        for (int i = 0; i < eventLenght; i++) {

            JSONObject event = eventArray.getJSONObject(i);
            long eventId = event.getLong("evento_id");
            // The id is cast to int for deleteOldData, which builds its selections from that int.
            deleteOldData((int) eventId, batchDelete);

            // Two blocking requests per event on this thread; each swallows its own errors, so a
            // failed fetch leaves that data out of the batch. When either answers with statuscode
            // 1, its message is stored and no delete is queued, so that table's old rows for the
            // event stay.
            retrievePointsInterestData(eventId, batchAdd, batchDelete);

            retrieveEmergencyData(eventId, batchAdd, batchDelete);

            String eventName = event.getString("evento_nombre");
            String dateStart = event.getString("evento_fecha_ini");
            String dateEnd = event.getString("evento_fecha_fin");
            String eventDescription = event.getString("evento_desc");

            String eventImageName = event.getString("evento_imagen");
            // The JSON holds only file names; NetworkOperations turns them into full URLs before
            // they are stored.
            String eventImage = NetworkOperations.buildImageUrl(eventImageName);

            String eventImageThumbName = event.getString("evento_imagen_thumb");
            final String eventImageThumb = NetworkOperations.buildThumbImageUrl(eventImageThumbName);
            long locationID = event.getLong("cc_id");
            int event_active = event.getInt("evento_inactivo");

            // Overwritten on each pass, so with several events the Bundle ends up holding the last
            // one's id, while getEventId elsewhere uses the first.
            bundle.putLong("event_id", eventId);
            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.Event.CONTENT_URI);
            // org.json's getString returns the text "null" for a JSON null. That is why every
            // nullable string field is compared against "null" and stored as "" instead.
            // event_code holds the code as it was given, as eventCodeExist looks it up.
            operationBuilder.withValue("event_id", eventId)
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

            // The row is queued with images_downloaded at 0, so every freshly imported event
            // starts marked as not yet downloaded.
            batchAdd.add(operationBuilder.build());
        }
        return true;

    }
    /**
     * Inserts one SessionType row per entry of "tipo_sesion", all tagged with the first event's id
     * and storing ses_tipo_inactivo as sessiontype_active unchanged.
     */
    private void putSessionTypeData(JSONObject resultset, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {
        JSONArray sessiontypeArray = resultset.getJSONArray("tipo_sesion");
        int sessiontypelenght = sessiontypeArray.length();
        long mEventId = getEventId(resultset);
        for (int i = 0; i < sessiontypelenght; i++) {

            JSONObject sessiontypeJSON = sessiontypeArray.getJSONObject(i);
            Long sessionTypeId = sessiontypeJSON.getLong("ses_tipo_id");
            String sessionTypeName = sessiontypeJSON.getString("ses_tipo_nombre");
            int sessionTypeActive = sessiontypeJSON.getInt("ses_tipo_inactivo");

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.SessionType.CONTENT_URI);
            operationBuilder.withValue("sessiontype_id", sessionTypeId);
            operationBuilder.withValue("sessiontype_name", sessionTypeName.equals("null") ? "" : sessionTypeName);
            operationBuilder.withValue("sessiontype_active", sessionTypeActive);
            operationBuilder.withValue("fk_event_id", mEventId);
            batchAdd.add(operationBuilder.build());

        }
    }

    /**
     * Inserts one Session row per entry of "sesion". Unlike the other put methods, the event id
     * comes from each session's own evento_id, not from getEventId.
     */
    private void putSessionData(JSONObject jsonresponse, ArrayList<ContentProviderOperation> batchAdd, ArrayList<ContentProviderOperation> batchDelete)
            throws JSONException,
            OperationApplicationException,
            RemoteException,
            IOException {

        JSONArray sessionArray = jsonresponse.getJSONArray("sesion");
        int sessionLenght = sessionArray.length();
        for (int i = 0; i < sessionLenght; i++) {
            JSONObject session = sessionArray.getJSONObject(i);
            long sessionId = session.getLong("sesion_id");
            long eventId = session.getLong("evento_id");
            // ponente_id is read as text so that a value that isn't a number, such as a JSON null,
            // can be handled: parsing fails and the speaker id stays 0, the id of the placeholder
            // speaker row that putSpeakerData inserts.
            String speakerIdStr = session.getString("ponente_id");
            // The session type id is kept as trimmed text rather than a number; surrounding spaces
            // from the server are removed before the "null" check and storage.
            String sessionTypeId = session.getString("sesion_tipo_id").trim();
            long speakerId = 0;
            try {
                speakerId = Long.parseLong(speakerIdStr);
            } catch (NumberFormatException e) {

            }
            String sessionDate = session.getString("sesion_dia");
            String sessionName = session.getString("sesion_nombre");
            String sessionDescription = session.getString("sesion_desc");
            String sessionTimeStart = session.getString("sesion_hora_ini");
            String sessionTimeEnd = session.getString("sesion_hora_fin");
            String sessionRoom = session.getString("sesion_sala");
            int sessionActive = session.getInt("sesion_inactivo");

            // These optional fields fall back to 0 or an empty string when absent, unlike the get
            // calls around them, which throw and end the whole import.
            int voteActive = session.optInt("comment_activo");

            double sessionLatitude = session.optDouble("sesion_latitud",0);
            double sessionLongitude = session.optDouble("sesion_longitud",0);
            String sessionLocationName = session.optString("sesion_nombre_ubicacion","");
            String sessionLocationAddress = session.optString("sesion_direccion_ubicacion","");

            // sesion_pdf is read with getString, so a session without the key fails the whole
            // import as SERVER_ERROR.
            String sessionPDF = session.getString("sesion_pdf");

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.Session.CONTENT_URI);
            operationBuilder.withValue("session_id", sessionId);
            // Only text longer than one character is turned into a document URL; otherwise
            // session_pdf is left out of the insert.
            if(sessionPDF != null && sessionPDF.length() > 1) {
                sessionPDF = NetworkOperations.buildSessionDocumentURL(sessionPDF);
                operationBuilder.withValue("session_pdf", sessionPDF.equals("null") ? "" : sessionPDF);
            }
            // session_rate always starts at 0 on import, whatever the server holds.
            operationBuilder.withValue("fk_event_id", eventId)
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
                    .withValue("session_longitude",sessionLongitude)
                    .withValue("vote_active",voteActive)
                    .withValue("session_active", sessionActive);

            batchAdd.add(operationBuilder.build());

        }
    }
    /**
     * Inserts the speakers of "ponente" under the first event's id, preceded by one placeholder
     * row.
     */
    private void putSpeakerData(JSONObject jsonresponse, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {
        JSONArray speakerArray = jsonresponse.getJSONArray("ponente");
        int speakerLenght = speakerArray.length();
        long mEventId = getEventId(jsonresponse);
        // The placeholder has speaker_id 0 and empty fields, so a session whose ponente_id could
        // not be parsed, and so kept 0 in putSessionData, still has a speaker row with that id. It
        // is queued even when the speaker array is empty.
        ContentProviderOperation.Builder operationBuilder =
                ContentProviderOperation.newInsert
                        (EventtoContract.Speaker.CONTENT_URI);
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
            // Only a base value comes from the JSON; it is turned into a picture URL before
            // storage.
            String speakerPicture = NetworkOperations.buildSpeakerPictureURL(speakerPictureBase);
            int speakerActive = speaker.getInt("ponente_inactivo");

            operationBuilder =
                    ContentProviderOperation.newInsert
                            (EventtoContract.Speaker.CONTENT_URI);
            operationBuilder.withValue("speaker_id", speakerId)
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
     * Inserts one Location row per entry of "cc" under the first event's id, each with current
     * weather and forecast text fetched for its coordinates.
     */
    private void putLocationData(JSONObject jsonresponse, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {
        JSONArray locationArray = jsonresponse.getJSONArray("cc");
        int locationLenght = locationArray.length();
        long mEventId = getEventId(jsonresponse);
        for (int i = 0; i < locationLenght; i++) {
            JSONObject location = locationArray.getJSONObject(i);
            long locationId = location.getLong("cc_id");
            // Name and address are trimmed before the "null" check, so a padded " null " also
            // becomes an empty string.
            String locationName = location.getString("cc_nombre").trim();
            String locationAddress = location.getString("cc_direccion").trim();
            // Coordinates use getDouble, so a missing or non-numeric value ends the whole import
            // as SERVER_ERROR.
            double locationLatitude = location.getDouble("cc_gps_lat");
            double locationLongitude = location.getDouble("cc_gps_lng");
            int locationActive = location.getInt("cc_inactivo");
            ContentProviderOperation.Builder operationBuilder =
                    ContentProviderOperation.newInsert
                            (EventtoContract.Location.CONTENT_URI);
            operationBuilder.withValue("location_id", locationId)
                    .withValue("fk_event_id", mEventId)
                    .withValue("location_name", locationName.equals("null") ? "" : locationName)
                    .withValue("location_address", locationAddress.equals("null") ? "" : locationAddress)
                    .withValue("location_latitude", locationLatitude)
                    .withValue("location_longitude", locationLongitude)
                    .withValue("location_active", locationActive);
            // Two blocking requests per location. Both withValue calls come after both requests,
            // so if either throws IOException neither weather column is set, but the location row
            // is still queued.
            try {
                String currentWeatherJSON = NetworkOperations.getCurrentWeather(locationLatitude, locationLongitude);
                String forecastJSON = NetworkOperations.getWeatherForecast(locationLatitude, locationLongitude);
                operationBuilder.withValue("location_weather_current", currentWeatherJSON);
                operationBuilder.withValue("location_weather_forecast", forecastJSON);
            } catch (IOException e) {
                e.printStackTrace();
            }
            batchAdd.add(operationBuilder.build());
        }
    }

    /**
     * Inserts the categories from "tipo_poi" under the given event id, adding one extra row ahead
     * of the first real one.
     */
    private void putPointsInterestCategoryData(long eventId, JSONObject resultset, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {
        //build Points Interest Category
        JSONArray pointsInterestCategoryArray = resultset.getJSONArray("tipo_poi");
        int pointsInterestCategoryArrayLenght = pointsInterestCategoryArray.length();
        for (int i = 0; i < pointsInterestCategoryArrayLenght; i++) {
            JSONObject pointInterestCategoryObject = pointsInterestCategoryArray.getJSONObject(i);

            long pointInterestCategoryId = pointInterestCategoryObject.getLong("lugar_interes_tipo_id");
            String pointInterestCategoryName = pointInterestCategoryObject.getString("nombre");
            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.PointInterestCategory.CONTENT_URI);
            // At index 0 only, a row with lugar_interes_tipo_id 0 and the tracks_all string as its
            // name is queued first, so it appears once and before the real categories; an empty
            // array gets no such row.
            if (i == 0) {
                ContentProviderOperation.Builder operationBuilderInternal = ContentProviderOperation.newInsert(EventtoContract.PointInterestCategory.CONTENT_URI);

                operationBuilderInternal.withValue("evento_id", eventId);
                operationBuilderInternal.withValue("lugar_interes_tipo_id", 0);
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
     * Inserts one PointInterest row per entry of "poi"; each row keeps the evento_id from its own
     * JSON object rather than the id the request was made for.
     */
    private void putPointsInterestData(JSONObject resultset, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {
        //build Point Interest
        JSONArray pointsInterestArray = resultset.getJSONArray("poi");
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

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.PointInterest.CONTENT_URI);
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
     * Fetches the comments for one session and, on a statuscode other than 1, queues a delete of
     * that session's old comments plus inserts for any in "calificacion". On status 1 the server
     * message is stored and nothing is queued; I/O and JSON errors are logged and swallowed.
     */
    private void retrieveCommentData(long sessionId, ArrayList<ContentProviderOperation> batchAdd, ArrayList<ContentProviderOperation> batchDelete) {

        String result;
        try {
            result = NetworkOperations.getCommentsData(sessionId);
            JSONObject json = new JSONObject(result);
            JSONObject jsonresponse = json.getJSONObject("response");
            int statuscode = jsonresponse.getInt("statuscode");
            String statusmessage = jsonresponse.getString("statusmessage");

            if (statuscode == 1) {
                Utils.setErrorMessage(getContext(),statusmessage);
            } else {

                // The delete is queued before the resultset is read, so a response without a
                // resultset still clears the session's old comments when the batch is applied,
                // with no replacements.
                deleteOldCommentData(sessionId, batchDelete);

                JSONObject resultset = jsonresponse.getJSONObject("resultset");
                // Checked with has, so a resultset without calificacion is not an error; only the
                // delete is left queued.
                if (resultset.has("calificacion")) {
                    JSONArray commentsArray = resultset.getJSONArray("calificacion");
                    int commentsLength = commentsArray.length();

                    for (int i = 0; i < commentsLength; i++) {
                        //Comment Object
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
     * Fetches points of interest for one event; on a statuscode other than 1 it queues deletes of
     * the event's old categories and points, then inserts for the new ones. On status 1 the
     * message is stored and the old rows are left as they are.
     */
    private void retrievePointsInterestData(long eventId, ArrayList<ContentProviderOperation> batchAdd, ArrayList<ContentProviderOperation> batchDelete) {

        String result;
        try {
            result = NetworkOperations.getPointsInterest(String.valueOf(eventId));
            JSONObject json = new JSONObject(result);
            JSONObject jsonresponse = json.getJSONObject("response");
            int statuscode = jsonresponse.getInt("statuscode");
            String statusmessage = jsonresponse.getString("statusmessage");

            if (statuscode == 1) {
                Utils.setErrorMessage(getContext(),statusmessage);
            } else {

                deleteOldPointsData(eventId, batchDelete);

                JSONObject resultset = jsonresponse.getJSONObject("resultset");
                // Categories are queued before points; a JSON error partway leaves the deletes and
                // any inserts already queued in the batch.
                putPointsInterestCategoryData(eventId, resultset, batchAdd);
                putPointsInterestData(resultset, batchAdd);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as retrievePointsInterestData for the "contactos_emergencia" array: on a status
     * other than 1, delete the event's old PhoneNumber rows, then insert the new ones.
     */
    private void retrieveEmergencyData(long eventId, ArrayList<ContentProviderOperation> batchAdd, ArrayList<ContentProviderOperation> batchDelete) {
        String result;
        try {
            result = NetworkOperations.getEmergencyNumbers(String.valueOf(eventId));
            JSONObject json = new JSONObject(result);
            JSONObject jsonresponse = json.getJSONObject("response");
            int statuscode = jsonresponse.getInt("statuscode");
            String statusmessage = jsonresponse.getString("statusmessage");

            if (statuscode == 1) {
                Utils.setErrorMessage(getContext(),statusmessage);
            } else {

                deleteOldEmergencyData(eventId, batchDelete);

                JSONObject resultset = jsonresponse.getJSONObject("resultset");
                JSONArray emergencyNumbersArray = resultset.getJSONArray("contactos_emergencia");
                int emergencyNumbersLength = emergencyNumbersArray.length();

                for (int i = 0; i < emergencyNumbersLength; i++) {
                    //Emergency number Object in Array
                    JSONObject emergencyNumberObject = emergencyNumbersArray.getJSONObject(i);

                    long emergencyNumberId = emergencyNumberObject.getLong("contacto_emergencia_id");
                    // Each number keeps the evento_id from its own JSON object rather than the id
                    // the request was made for.
                    long emergencyNumberEventId = emergencyNumberObject.getLong("evento_id");
                    String emergencyNumberName = emergencyNumberObject.getString("nombre");
                    String emergencyNumberDescription = emergencyNumberObject.getString("descripcion");
                    String emergencyNumberPhone = emergencyNumberObject.getString("telefono");
                    int emergencyNumberStatus = emergencyNumberObject.getInt("estatus");

                    ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.PhoneNumber.CONTENT_URI);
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
            e.printStackTrace();
        }
    }

    /**
     * Returns the id of the first event in the response, or 0 when the response has no events.
     */
    private long getEventId(JSONObject jsonresponse) throws JSONException {
        JSONArray eventArray = jsonresponse.getJSONArray("evento");
        int eventLenght = eventArray.length();
        return eventLenght > 0 ? eventArray.getJSONObject(0).getLong("evento_id") : 0;
    }

    /**
     * Returns true when at least one stored event has this exact event_code, and in that case also
     * stores the already-exists message through Utils.setErrorMessage, so the FAIL that
     * loadInBackground then returns comes with a message.
     */
    private boolean eventCodeExist(String mEventCode) {
        final String[] COLS = {"event._id", "event_code"};

        ContentResolver mContentResolver = getContext().getContentResolver();
        // The code is bound as a selection argument rather than concatenated into the SQL text.
        Cursor events = mContentResolver.query(EventtoContract.Event.CONTENT_URI, COLS, "event_code = ?", new String[]{mEventCode}, null);

        // A null cursor counts as not existing, so the import goes ahead.
        boolean exist = events != null && events.getCount() > 0;
        if(exist) {
            Utils.setErrorMessage(getContext(), getContext().getString(R.string.event_already_exist));
        }
        // The cursor is closed on both outcomes once its count has been read.
        if(events != null) {
            events.close();
        }
        return exist;
    }


    /**
     * Counts one more pending image, builds its URL and starts a Picasso prefetch with this loader
     * as the callback, so its completion lands in onSuccess or onError.
     */
    private void addImageAndQueue(String imageUUID, String imageName) {
        // The count is raised before the fetch starts, so it already includes this image when its
        // callback arrives.
        totalImages.incrementAndGet();
        String visitImageURL = NetworkOperations.buildVisitImageURL(imageUUID, imageName);
        Picasso.with(getContext())
                .load(visitImageURL)
                .fetch(this);
    }

    @Override
    public void onSuccess() {
        // Every finished fetch lowers the count: onError passes its failed one on to here.
        boolean imagesAreDownloaded = totalImages.decrementAndGet() == 0;
        // Example: after three calls to addImageAndQueue the count is 3; two successes and one
        // error bring it to 0 on the third callback, which alone sends the broadcast. Because the
        // count is shared across instances, images queued by any other loader must also finish
        // first.
        if(imagesAreDownloaded) {
            Intent intent = new Intent("finished_downloading_images");
            intent.putExtra("finished_downloading_images", true);
            // The broadcast's action and its boolean extra both use the name
            // finished_downloading_images, and the flag is also saved through
            // Utils.setImagesDownloaded.
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            Utils.setImagesDownloaded(getContext(), true);
        }
    }

    @Override
    public void onError() {
        Log.e("PICASSO","ERROR:");
        onSuccess();
    }


    /**
     * Queues deletes of an event's rows in Event, SessionType, Location, Session, Speaker and
     * User. Likes, points of interest and emergency numbers are cleared by their own delete
     * methods when their data is fetched.
     */
    private void deleteOldData(int mEventId, ArrayList<ContentProviderOperation> batchDelete) {

        // putEventData passes the server's evento_id, so the branch without an id condition runs
        // only when that id is -1.
        if(mEventId != -1) {
            final String EQUALS_EVENT_ID = " = " + mEventId;

            // Event rows are matched by event_id, the other five tables by fk_event_id; for id 42
            // the selections read "event_id = 42" and "fk_event_id = 42".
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

        }else {
            // The same six tables, each with an empty selection string.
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
     * Queues one delete of the event's PhoneNumber rows, keyed by evento_id as in that table's
     * inserts.
     */
    private void deleteOldEmergencyData(long mEventId, ArrayList<ContentProviderOperation> batchDelete) {

        if(mEventId != -1) {
            final String EQUALS_EVENT_ID = " = " + mEventId;
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.PhoneNumber.CONTENT_URI)
                    .withSelection("evento_id" + EQUALS_EVENT_ID, null).build());

        }else {

            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.PhoneNumber.CONTENT_URI)
                    .withSelection("", null).build());

        }
    }

    /**
     * Queues deletes of the event's PointInterestCategory and PointInterest rows, both keyed by
     * evento_id; the category delete also covers the extra id-0 row from
     * putPointsInterestCategoryData, since it carries the same evento_id.
     */
    private void deleteOldPointsData(long mEventId, ArrayList<ContentProviderOperation> batchDelete) {

        if(mEventId != -1) {
            final String EQUALS_EVENT_ID = " = " + mEventId;
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.PointInterestCategory.CONTENT_URI)
                    .withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.PointInterest.CONTENT_URI)
                    .withSelection("evento_id" + EQUALS_EVENT_ID, null).build());

        }else {

            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.PointInterestCategory.CONTENT_URI)
                    .withSelection("", null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.PointInterest.CONTENT_URI)
                    .withSelection("", null).build());

        }
    }

    /**
     * Queues one delete of a session's SessionComment rows keyed by fk_session_id, the column
     * retrieveCommentData fills.
     */
    private void deleteOldCommentData(long mSessionId, ArrayList<ContentProviderOperation> batchDelete) {

        if(mSessionId != -1) {
            final String EQUALS_SESSION_ID = " = " + mSessionId;
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.SessionComment.CONTENT_URI)
                    .withSelection("fk_session_id" + EQUALS_SESSION_ID, null).build());

        }else {

            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.SessionComment.CONTENT_URI)
                    .withSelection("", null).build());

        }
    }

    /**
     * Queues deletes in seven tables for one event. CustomerDevelopment is keyed by fk_evento_id
     * while the other six use evento_id, so each table added here needs its own key name checked.
     */
    private void deleteOldVisitData(long mEventId, ArrayList<ContentProviderOperation> batchDelete) {

        if(mEventId != -1) {
            final String EQUALS_EVENT_ID = " = " + mEventId;
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.ClientVisit.CONTENT_URI)
                    .withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.VisitGroup.CONTENT_URI)
                    .withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.CustomerDevelopment.CONTENT_URI)
                    .withSelection("fk_evento_id" + EQUALS_EVENT_ID, null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.CustomerInfo.CONTENT_URI)
                    .withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.SuccessImage.CONTENT_URI)
                    .withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.VisitCheck.CONTENT_URI)
                    .withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.VisitMerger.CONTENT_URI)
                    .withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
        }else {
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.ClientVisit.CONTENT_URI)
                    .withSelection("", null).build());
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.CustomerDevelopment.CONTENT_URI)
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

}
