/*
 * Refreshes one event's locally stored questions and answers, documents, sponsors, sponsor
 * categories, notifications and travel itinerary from the server, off the main thread.
 * loadInBackground checks connectivity first. It then runs putOthersData, which fetches three JSON
 * responses and turns each accepted section into deletes and inserts in one shared batch. Next it
 * runs getItineraryData, which fetches the itinerary and writes flights, hotels and transfers with
 * a second batch. A response is accepted only when its statuscode is not 1. Whenever a load was
 * attempted online, a loading flag kept through Utils is cleared and a KEY_BROADCAST intent is
 * sent, so listeners learn the load ended.
 */
package org.lormetro.polarishtc.data.loaders;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.NetworkOperations;
import org.lormetro.polarishtc.data.Utils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OthersDataLoader extends BaseDataLoader {

    /**
     * Event whose data is loaded; when it is null, loadInBackground makes no request and returns
     * FAIL.
     */
    private final String mEventId;

    /**
     * Action of the intent sent by sendBroadcast; receivers register for this string to hear that
     * loading ended.
     */
    public static final String KEY_BROADCAST = "org.lormetro.polarishtc.UPDATE_DATA";

    /**
     * Shared parser for server timestamps in notifications and sponsor activo values; it uses the
     * device's default locale and time zone, so the stored millis depend on the device's zone.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public OthersDataLoader(Context context, String eventId) {
        super(context);
        this.mEventId = eventId;
    }

    @Override
    public Register loadInBackground() {
        Register mResultCode;
        // Being offline is reported as SERVER_ERROR, and in that branch no broadcast is sent and
        // the loading flag is left as it was.
        if (!Utils.isOnline(getContext())) {
            mResultCode = Register.SERVER_ERROR;
        } else {
            if (mEventId != null) {

                // The returned code reflects this call alone; the itinerary load below runs
                // whatever this returns.
                mResultCode = putOthersData(mEventId);

                getItineraryData(mEventId);

                // Sent after both loads, so receivers see the refreshed rows; it also clears the
                // loading flag that putOthersData set to true.
                sendBroadcast();

                postProgress(100);

            } else {
                // Without an event id nothing is fetched, but listeners are still told the load
                // ended.
                sendBroadcast();
                mResultCode = Register.FAIL;
            }
        }
        return mResultCode;
    }

    /**
     * Clears the loading flag before broadcasting, so a receiver that reads the flag on receipt
     * already sees false.
     */
    private void sendBroadcast() {
        Utils.setOthersLoading(getContext(), false);
        Intent intent = new Intent(KEY_BROADCAST);
        getContext().sendBroadcast(intent);
    }

    /**
     * Returns SUCCESS after the batch is applied, APP_ERROR for I/O, provider or null failures,
     * SERVER_ERROR for malformed JSON, and FAIL for an empty id. A section whose statuscode is 1
     * is skipped without changing the result, so SUCCESS can mean some or all sections were left
     * as they were.
     */
    private Register putOthersData(String eventId) {
        try {
            if (eventId.length() != 0) {
                // The flag stays true on success until sendBroadcast in loadInBackground clears
                // it; both catch blocks clear it here instead.
                Utils.setOthersLoading(getContext(), true);
                String resultQuestions = NetworkOperations.getQuestionData(eventId);

                // One batch collects the deletes and inserts from all three requests and is
                // applied once below, as one transaction.
                ArrayList<ContentProviderOperation> batch = new ArrayList<>();

                JSONObject jsonResponse = new JSONObject(resultQuestions);

                jsonResponse = jsonResponse.getJSONObject("response");
                // resultset is read before the status check, so a response without it ends the
                // whole load as SERVER_ERROR even when its status is 1.
                JSONObject resultSet = jsonResponse.getJSONObject("resultset");

                boolean validStatusCode = isValidStatusCode(jsonResponse) == Register.SUCCESS;

                if (validStatusCode) {
                    // The deletes wait in the batch with the inserts, so an exception before
                    // applyBatch at the end leaves this event's rows as they were.
                    deleteOldQuestionData(eventId, batch);

                    JSONArray session = resultSet.getJSONArray("sesion");
                    putQuestionData(session, eventId, batch);

                }

                // A rejected question response does not stop the documents and notifications
                // requests; each of the three sections is accepted or skipped on its own.
                String resultDocuments = NetworkOperations.getSessionDocumentData(eventId);

                JSONObject jsonResponseDocuments = new JSONObject(resultDocuments);

                jsonResponseDocuments = jsonResponseDocuments.getJSONObject("response");
                resultSet = jsonResponseDocuments.getJSONObject("resultset");

                validStatusCode = isValidStatusCode(jsonResponseDocuments) == Register.SUCCESS;

                if (validStatusCode) {
                    // Once the status passes, all three arrays must be present; a missing one
                    // throws JSONException and nothing in the batch is applied.
                    deleteOldDocumentSponsorData(eventId, batch);
                    JSONArray document = resultSet.getJSONArray("documentos");
                    JSONArray sponsor = resultSet.getJSONArray("patrocinadores");
                    JSONArray sponsorCategory = resultSet.getJSONArray("categoria_patrocinadores");

                    putDocumentData(document, eventId, batch);
                    putSponsorData(sponsor, eventId, batch);
                    putSponsorCategoryData(sponsorCategory, eventId, batch);
                }

                String resultNotifications = NetworkOperations.getNotificationsData(eventId);
                JSONObject jsonResponseNotifications = new JSONObject(resultNotifications);

                jsonResponseNotifications = jsonResponseNotifications.getJSONObject("response");
                resultSet = jsonResponseNotifications.getJSONObject("resultset");

                validStatusCode = isValidStatusCode(jsonResponseNotifications) == Register.SUCCESS;
                if (validStatusCode) {
                    deleteOldNotificationData(eventId, batch);
                    JSONArray notifications = resultSet.getJSONArray("alertas");
                    putNotificationData(notifications, eventId, batch);
                }

                ContentResolver mContentResolver = getContext().getContentResolver();

                // If every status was rejected, the batch is empty and this writes nothing, yet
                // the method still returns SUCCESS.
                mContentResolver.applyBatch("org.lormetro.polarishtc.data.EventtoProvider", batch);

                return Register.SUCCESS;
            }
        } catch (IOException | NullPointerException | RemoteException | OperationApplicationException e) {
            e.printStackTrace();
            Utils.setOthersLoading(getContext(), false);
            return Register.APP_ERROR;
        } catch (JSONException e) {
            Utils.setOthersLoading(getContext(), false);
            e.printStackTrace();
            return Register.SERVER_ERROR;
        }

        return Register.FAIL;

    }

    /**
     * Treats only statuscode 1 as a rejection and records statusmessage through
     * Utils.setErrorMessage; 0, 2 or any other value gives SUCCESS. Both keys must exist, since
     * getInt and getString throw JSONException when either is missing.
     */
    private Register isValidStatusCode(JSONObject jsonResponse) throws JSONException {
        Register statusResult;
        int statusCode = jsonResponse.getInt("statuscode");
        String statusMessage = jsonResponse.getString("statusmessage");
        if (statusCode == 1) {
            Utils.setErrorMessage(getContext(), statusMessage);
            statusResult = Register.FAIL;
        } else {
            statusResult = Register.SUCCESS;
        }
        return statusResult;
    }

    /**
     * Queues rather than runs a delete of every notification row for the event; it takes effect
     * only when putOthersData applies the batch.
     */
    private void deleteOldNotificationData(String mEventId, ArrayList<ContentProviderOperation> batch) {
        String EQUALS_EVENT_ID = " = ?";
        String[] eventIdArgs = {mEventId};

        batch.add(ContentProviderOperation.newDelete(EventtoContract.Notification.CONTENT_URI)
                .withSelection("fk_event_id" + EQUALS_EVENT_ID, eventIdArgs).build());
    }

    /**
     * Answers are cleared together with questions because putQuestionData reinserts both from the
     * same response.
     */
    private void deleteOldQuestionData(String mEventId, ArrayList<ContentProviderOperation> batch) {
        String EQUALS_EVENT_ID = " = ?";
        String[] eventIdArgs = {mEventId};

        batch.add(ContentProviderOperation.newDelete(EventtoContract.Question.CONTENT_URI)
                .withSelection("fk_event_id" + EQUALS_EVENT_ID, eventIdArgs).build());
        batch.add(ContentProviderOperation.newDelete(EventtoContract.Answer.CONTENT_URI)
                .withSelection("fk_event_id" + EQUALS_EVENT_ID, eventIdArgs).build());
    }

    /**
     * Documents, sponsors and sponsor categories come from one response, so all three tables are
     * cleared together before their inserts are queued.
     */
    private void deleteOldDocumentSponsorData(String mEventId, ArrayList<ContentProviderOperation> batch) {
        String EQUALS_EVENT_ID = " = ?";
        String[] eventIdArgs = {mEventId};

        batch.add(ContentProviderOperation.newDelete(EventtoContract.Document.CONTENT_URI)
                .withSelection("fk_event_id" + EQUALS_EVENT_ID, eventIdArgs).build());
        batch.add(ContentProviderOperation.newDelete(EventtoContract.Sponsor.CONTENT_URI)
                .withSelection("fk_event_id" + EQUALS_EVENT_ID, eventIdArgs).build());
        batch.add(ContentProviderOperation.newDelete(EventtoContract.SponsorCategory.CONTENT_URI)
                .withSelection("fk_event_id" + EQUALS_EVENT_ID, eventIdArgs).build());
    }

    /**
     * Flattens sessions into question rows, each tagged with its sesion_id, and queues each
     * question's answers just before the question itself. For example, one session with two
     * questions of three answers each adds eight inserts: three answers, a question, three
     * answers, a question.
     */
    private void putQuestionData(JSONArray sessionArray, String eventId, ArrayList<ContentProviderOperation> batch) throws JSONException {

        int sessionLength = sessionArray.length();

        for (int i = 0; i < sessionLength; i++) {
            JSONObject sessionQuestion = sessionArray.getJSONObject(i);

            long sessionId = sessionQuestion.getLong("sesion_id");

            JSONArray questionsArr = sessionQuestion.getJSONArray("preguntas");

            for (int j = 0; j < questionsArr.length(); j++) {
                JSONObject question = questionsArr.getJSONObject(j);

                long questionId = question.getLong("pregunta_id");
                String questionDescription = question.getString("pregunta_desc");
                JSONArray answerArray = question.getJSONArray("respuestas");

                ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.Question.CONTENT_URI);
                operationBuilder.withValue("fk_event_id", eventId);
                operationBuilder.withValue("question_session_id", sessionId);
                operationBuilder.withValue("question_id", questionId);
                operationBuilder.withValue("question_description", questionDescription);

                // Answers are linked through the server's pregunta_id in answer_question_id, not
                // through a generated row id, so no back-reference between batch entries is
                // needed.
                putAnswerData(answerArray, questionId, eventId, batch);

                batch.add(operationBuilder.build());
            }
        }

    }

    /**
     * Each row is inserted with notification_read false. Since the old rows are deleted earlier in
     * the same batch, a refresh resets the read state of every notification of the event.
     */
    private void putNotificationData(JSONArray notificationArray, String eventId, ArrayList<ContentProviderOperation> batch) throws JSONException {

        for (int i = 0; i < notificationArray.length(); i++) {

            JSONObject notification = notificationArray.getJSONObject(i);

            long notificationId = notification.getLong("id_push");
            String notificationTitle = notification.getString("mensaje");
            String notificationDescription = notification.getString("descripcion");
            String notificationDateString = notification.getString("fecha");

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.Notification.CONTENT_URI);
            operationBuilder.withValue("fk_event_id", eventId);
            operationBuilder.withValue("notification_id", notificationId);
            operationBuilder.withValue("notification_message", notificationTitle);
            operationBuilder.withValue("notification_description", notificationDescription);
            operationBuilder.withValue("notification_read", false);

            try {

                // A fecha that does not match yyyy-MM-dd HH:mm:ss only drops notification_time_ago
                // for this row; the row itself is still inserted.
                Date parsedDate = dateFormat.parse(notificationDateString);
                operationBuilder.withValue("notification_time_ago", parsedDate.getTime());

            } catch (ParseException ex) {
                ex.printStackTrace();
            }

            batch.add(operationBuilder.build());
        }
    }

    /**
     * Each answer also carries fk_event_id, which lets deleteOldQuestionData clear answers by
     * event alone.
     */
    private void putAnswerData(JSONArray answerArray, long questionId, String eventId, ArrayList<ContentProviderOperation> batch) throws JSONException {

        for (int i = 0; i < answerArray.length(); i++) {

            JSONObject answer = answerArray.getJSONObject(i);

            long answerId = answer.getLong("respuesta_id");
            String answerDescription = answer.getString("respuesta_desc");

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.Answer.CONTENT_URI);
            operationBuilder.withValue("fk_event_id", eventId);
            operationBuilder.withValue("answer_id", answerId);
            operationBuilder.withValue("answer_question_id", questionId);
            operationBuilder.withValue("answer_description", answerDescription);

            batch.add(operationBuilder.build());
        }

    }

    /**
     * Unlike question, answer and notification rows, document, sponsor and sponsor category rows
     * store fk_event_id as a long, so eventId must be a decimal number here; for example "42" is
     * stored as 42.
     */
    private void putDocumentData(JSONArray documentArray, String eventId, ArrayList<ContentProviderOperation> batch) throws JSONException {

        int documentLenght = documentArray.length();

        for (int i = 0; i < documentLenght; i++) {

            JSONObject documents = documentArray.getJSONObject(i);

            long event_id = Long.parseLong(eventId);

            long documentId = documents.getLong("id_arc");
            String documentName = documents.getString("nombre").trim();
            String documentDesc = documents.getString("desc").trim();
            String documentFileName = documents.getString("archivo");

            // The stored archivo is the URL built from the file name, not the raw name from the
            // response.
            String documentFile = NetworkOperations.buildEventDocumentsURL(documentFileName);

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.Document.CONTENT_URI);
            operationBuilder.withValue("id_arc", documentId);
            operationBuilder.withValue("fk_event_id", event_id)
                    .withValue("nombre", documentName)
                    .withValue("desc", documentDesc)
                    .withValue("archivo", documentFile);

            batch.add(operationBuilder.build());
        }
    }

    /**
     * categoria is stored here as trimmed text in fk_categoria, while putSponsorCategoryData reads
     * its categoria with getLong and stores a number.
     */
    private void putSponsorData(JSONArray sponsorArray, String eventIdStr, ArrayList<ContentProviderOperation> batch) throws JSONException {

        int sponsorlenght = sponsorArray.length();

        for (int i = 0; i < sponsorlenght; i++) {
            JSONObject mJSONSponsor = sponsorArray.getJSONObject(i);

            long eventId = Long.parseLong(eventIdStr);
            long sponsorId = mJSONSponsor.getLong("pat_id");

            String sponsorName = mJSONSponsor.getString("nombre").trim();
            String sponsorDesc = mJSONSponsor.getString("desc").trim();

            String sponsorLogoImg = mJSONSponsor.getString("imagen");
            String sponsorLogo = NetworkOperations.buildSponsorImage(sponsorLogoImg);

            String sponsorCat = mJSONSponsor.getString("categoria").trim();
            String sponsorActiveString = mJSONSponsor.getString("activo").trim();
            String sponsorTwitter = mJSONSponsor.getString("twitter").trim();
            String sponsorEmail = mJSONSponsor.getString("email").trim();
            String sponsorWeb = mJSONSponsor.getString("url").trim();
            String sponsorFacebook = mJSONSponsor.getString("facebook").trim();

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.Sponsor.CONTENT_URI);
            operationBuilder.withValue("pat_id", sponsorId);
            operationBuilder.withValue("fk_event_id", eventId)
                    .withValue("nombre", sponsorName)
                    .withValue("desc", sponsorDesc)
                    .withValue("imagen", sponsorLogo)
                    .withValue("fk_categoria", sponsorCat)
                    .withValue("twitter", sponsorTwitter)
                    .withValue("email", sponsorEmail)
                    .withValue("url", sponsorWeb)
                    .withValue("facebook", sponsorFacebook);

            try {

                // activo holds a timestamp in millis when it matches yyyy-MM-dd HH:mm:ss; any
                // other text, an empty string for instance, stores 0, so a bad date never drops
                // the sponsor row.
                Date parsedDate = dateFormat.parse(sponsorActiveString);
                operationBuilder.withValue("activo", parsedDate.getTime());


            } catch (ParseException e) {
                operationBuilder.withValue("activo", 0);
            }

            batch.add(operationBuilder.build());
        }
    }

    /**
     * getLong also accepts numeric strings for categoria and orden, while a non-numeric value
     * throws JSONException and fails the whole batch as SERVER_ERROR.
     */
    private void putSponsorCategoryData(JSONArray sponsorCategoryArray, String eventIdStr, ArrayList<ContentProviderOperation> batch) throws JSONException {

        int sponsorlength = sponsorCategoryArray.length();

        for (int i = 0; i < sponsorlength; i++) {
            JSONObject mJSONSponsor = sponsorCategoryArray.getJSONObject(i);

            long eventId = Long.parseLong(eventIdStr);
            long sponsorCategoryId = mJSONSponsor.getLong("categoria");
            long sponsorCategoryOrder = mJSONSponsor.getLong("orden");

            String sponsorCategoryName = mJSONSponsor.getString("nombre").trim();

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.SponsorCategory.CONTENT_URI);
            operationBuilder.withValue("categoria", sponsorCategoryId);
            operationBuilder.withValue("fk_event_id", eventId)
                    .withValue("nombre", sponsorCategoryName)
                    .withValue("orden", sponsorCategoryOrder);

            batch.add(operationBuilder.build());
        }
    }

    /**
     * Returns SUCCESS after writing, FAIL for status 1 or an empty id, APP_ERROR for I/O,
     * provider, date or null failures, and SERVER_ERROR for malformed JSON.
     */
    private Register getItineraryData(String eventId) {

        try {
            if (eventId.length() != 0) {

                // The itinerary request needs the stored user id for this event, read through
                // Utils.
                long userId = Utils.getUserID(getContext(), eventId);

                String resultItinerary = NetworkOperations.getItineraryData(eventId, userId);

                JSONObject jsonResponse = new JSONObject(resultItinerary);

                jsonResponse = jsonResponse.getJSONObject("response");

                int statusCode = jsonResponse.getInt("statuscode");
                String statusMessage = jsonResponse.getString("statusmessage");
                // Unlike putOthersData, a status of 1 here returns before resultset is read, and
                // the stored itinerary rows stay as they were.
                if (statusCode == 1) {
                    Utils.setErrorMessage(getContext(), statusMessage);
                    return Register.FAIL;
                }

                JSONObject resultSet = jsonResponse.getJSONObject("resultset");

                // optJSONObject and optJSONArray give null for a missing key or a value of another
                // type, so each section is optional. A missing section adds no inserts, but its
                // old rows are still deleted below.
                JSONObject flights = resultSet.optJSONObject("vuelos");
                JSONArray hotels = resultSet.optJSONArray("hoteles");
                JSONArray transportation = resultSet.optJSONArray("traslados");

                ArrayList<ContentProviderOperation> batch = new ArrayList<>();

                if (flights != null) {
                    JSONArray departures = flights.optJSONArray("salida");
                    if (departures != null) {
                        // Departures and returns go to the same table and are told apart only by
                        // is_return.
                        putFlightData(departures, false, eventId, batch);
                    }
                }

                if (flights != null) {
                    JSONArray returns = flights.optJSONArray("regreso");
                    if (returns != null) {
                        putFlightData(returns, true, eventId, batch);
                    }
                }

                if (hotels != null) {
                    putHotelData(hotels, eventId, batch);
                }

                if (transportation != null) {
                    putTransportationData(transportation, eventId, batch);
                }

                ContentResolver mContentResolver = getContext().getContentResolver();

                // The delete happens only after the status check passes and every section has
                // parsed. From here on, even a response with no sections clears the stored
                // itinerary.
                deleteOldItineraryData(mEventId);

                mContentResolver.applyBatch("org.lormetro.polarishtc.data.EventtoProvider", batch);

                return Register.SUCCESS;
            }
        } catch (IOException | NullPointerException | RemoteException | ParseException | OperationApplicationException e) {
            e.printStackTrace();
            return Register.APP_ERROR;
        } catch (JSONException e) {
            e.printStackTrace();
            return Register.SERVER_ERROR;
        }

        return Register.FAIL;
    }

    /**
     * Uses optString, so a missing field becomes an empty string rather than an error; only the
     * date parse below can stop a flight row. Both times pass through parseTime.
     */
    private void putFlightData(JSONArray flightsArray, boolean isReturn, String eventId, ArrayList<ContentProviderOperation> batch) throws JSONException, ParseException{

        int totalFlights = flightsArray.length();

        for (int i = 0; i < totalFlights; i++) {

            JSONObject flight = flightsArray.getJSONObject(i);

            String code = flight.optString("clave").trim();
            String rawDate = flight.optString("fecha").trim();
            String airline = flight.optString("aerolinea").trim();
            String flightNumber = flight.optString("no_vuelo").trim();
            String flightFrom = flight.optString("ciudad_sale").trim();
            String flightFromTime = flight.optString("hora_sale").trim();
            String flightTo = flight.optString("ciudad_llega").trim();
            String flightToTime = flight.optString("hora_llega").trim();

            // An unparseable fecha throws ParseException, which ends the whole itinerary load as
            // APP_ERROR before the old rows are deleted.
            Date mDate = dateFormatFlights.parse(rawDate);

            long dateLong = mDate.getTime();

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.Flight.CONTENT_URI);
            operationBuilder.withValue("fk_event_id", eventId)
                    .withValue("flight_code", code)
                    .withValue("flight_date", dateLong)
                    .withValue("flight_airline", airline)
                    .withValue("flight_number", flightNumber)
                    .withValue("flight_from", flightFrom)
                    .withValue("flight_from_time", parseTime(flightFromTime))
                    .withValue("flight_to", flightTo)
                    .withValue("flight_to_time", parseTime(flightToTime))
                    .withValue("is_return", isReturn);

            batch.add(operationBuilder.build());
        }
    }

    /**
     * Unlike flights, every hotel field is read with getString, so a missing key throws
     * JSONException and ends the itinerary load as SERVER_ERROR. Both dates must parse with
     * dateFormatHotels, or the load ends as APP_ERROR.
     */
    private void putHotelData(JSONArray hotels, String eventId, ArrayList<ContentProviderOperation> batch) throws JSONException, ParseException {

        int totalHotels = hotels.length();

        for (int i = 0; i < totalHotels; i++) {

            JSONObject hotel = hotels.getJSONObject(i);

            String hotelName = hotel.getString("nombre").trim();
            String hotelAddress = hotel.getString("direccion").trim();
            // Spaces are removed from the phone number, so "12 34 56" becomes "123456".
            String hotelPhone = hotel.getString("telefono").trim().replace(" ", "");
            String checkInDate = hotel.getString("fecha").trim();
            String checkOutDate = hotel.getString("fecha_salida").trim();
            String confirmation = hotel.getString("no_confirmacion").trim();
            String observations = hotel.getString("observaciones").trim();

            Date mDateCheckIn = dateFormatHotels.parse(checkInDate);
            long dateCheckInLong = mDateCheckIn.getTime();

            Date mDateCheckOut = dateFormatHotels.parse(checkOutDate);
            long dateCheckOutLong = mDateCheckOut.getTime();


            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.Hotel.CONTENT_URI);
            operationBuilder.withValue("fk_event_id", eventId)
                            .withValue("hotel_name", hotelName)
                            .withValue("hotel_address", hotelAddress)
                            .withValue("hotel_phone", hotelPhone)
                            .withValue("check_in_date", dateCheckInLong)
                            .withValue("check_out_date", dateCheckOutLong)
                            .withValue("confirmation_number", confirmation)
                            .withValue("observations", observations);

            batch.add(operationBuilder.build());
        }
    }

    /**
     * As with hotels, every key is required; the date is stored as millis and hora is reformatted
     * by parseTime.
     */
    private void putTransportationData(JSONArray transportation, String eventId, ArrayList<ContentProviderOperation> batch) throws JSONException, ParseException {

        int totalTransports = transportation.length();

        for (int i = 0; i < totalTransports; i++) {

            JSONObject transport = transportation.getJSONObject(i);

            String rawDate = transport.getString("fecha").trim();
            String time = transport.getString("hora").trim();
            String transportFrom = transport.getString("origen").trim();
            String transportTo = transport.getString("destino").trim();
            String observations = transport.getString("observaciones").trim();

            Date mDate = dateFormatTransport.parse(rawDate);
            long dateLong = mDate.getTime();

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.Transportation.CONTENT_URI);
            operationBuilder.withValue("fk_event_id", eventId)
                    .withValue("transportation_date", dateLong)
                    .withValue("transportation_time", parseTime(time))
                    .withValue("transportation_from", transportFrom)
                    .withValue("transportation_to", transportTo)
                    .withValue("observations", observations);

            batch.add(operationBuilder.build());
        }
    }

    /**
     * Runs the three deletes at once through the resolver instead of adding them to the batch, so
     * they are not part of the later applyBatch transaction.
     */
    private void deleteOldItineraryData(String mEventId) {

        ContentResolver mContentResolver = getContext().getContentResolver();

        String EQUALS_EVENT_ID = " = ?";
        String[] eventIdArgs = {mEventId};
        mContentResolver.delete(EventtoContract.Flight.CONTENT_URI, "fk_event_id" + EQUALS_EVENT_ID, eventIdArgs);
        mContentResolver.delete(EventtoContract.Hotel.CONTENT_URI, "fk_event_id" + EQUALS_EVENT_ID, eventIdArgs);
        mContentResolver.delete(EventtoContract.Transportation.CONTENT_URI, "fk_event_id" + EQUALS_EVENT_ID, eventIdArgs);
    }

    /**
     * Turns a 24-hour HH:mm:ss string into lowercased 12-hour text; in an English locale
     * "14:05:00" becomes "02:05 pm". Input that does not parse, such as "14:05" or an empty
     * string, is returned unchanged, so the stored column can hold either form.
     */
    private String parseTime(String time) {

        try {

            SimpleDateFormat formatDateInput = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            SimpleDateFormat formatDateOutput = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            Date date = formatDateInput.parse(time);
            time = formatDateOutput.format(date).toLowerCase(Locale.getDefault());
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return time;
    }

}
