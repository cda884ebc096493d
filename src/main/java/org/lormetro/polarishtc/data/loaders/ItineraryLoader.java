/*
 * Fetches one event's itinerary for the stored user and replaces the local flight, hotel and
 * transfer rows. loadInBackground checks connectivity and the event id. getItineraryData then
 * downloads the JSON, saves the server message and stops on a failure status. Otherwise it builds
 * one insert per flight, hotel and transfer into a single batch, clears the old rows and applies
 * the batch. Every path returns a Register value.
 */
package org.lormetro.polarishtc.data.loaders;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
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
import org.lormetro.polarishtc.data.NetworkUtils;
import org.lormetro.polarishtc.data.Utils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItineraryLoader extends BaseDataLoader {

    /**
     * May be null, which loadInBackground turns into FAIL without a request; an empty id reaches
     * getItineraryData and also ends as FAIL.
     */
    private final String mEventId;

    public ItineraryLoader(Context context, String mEventId) {
        super(context);
        this.mEventId = mEventId;
    }

    @Override
    public Register loadInBackground() {
        Register register;
        // Being offline is reported as SERVER_ERROR, and no request is made.
        if (!NetworkUtils.isOnline(getContext())) {
            register = Register.SERVER_ERROR;
        } else if (mEventId != null) {
            register = getItineraryData(mEventId);
            // Runs whatever the outcome. This loader uses the one-argument base constructor, so
            // the base class holds no activity and the call changes nothing on screen.
            postProgress(100);
        } else {
            register = Register.FAIL;
        }
        return register;
    }

    /**
     * These deletes take effect at once, outside the insert batch, and run only once the reply has
     * parsed. If the batch fails later, the event has no stored itinerary until a later load
     * succeeds.
     */
    private void deleteOldItineraryData(String mEventId) {
        ContentResolver mContentResolver = getContext().getContentResolver();
        // The id is written into each selection unquoted, with no selection arguments.
        final String EQUALS_EVENT_ID = " = " + mEventId;

        mContentResolver.delete(EventtoContract.Flight.CONTENT_URI,
                "fk_event_id" + EQUALS_EVENT_ID,
                null);

        mContentResolver.delete(EventtoContract.Hotel.CONTENT_URI,
                "fk_event_id" + EQUALS_EVENT_ID,
                null);

        mContentResolver.delete(EventtoContract.Transportation.CONTENT_URI,
                "fk_event_id" + EQUALS_EVENT_ID,
                null);
    }

    private Register getItineraryData(String eventId) {
        try {
            // An empty id skips all of this and falls through to the FAIL at the end.
            if (eventId.length() != 0) {
                // The user id is looked up through Utils for this event and sent with the request.
                long userId = Utils.getUserID(getContext(), eventId);

                String resultItinerary =
                        NetworkOperations.getItineraryData(eventId, userId);

                JSONObject jsonResponse = new JSONObject(resultItinerary);
                jsonResponse = jsonResponse.getJSONObject("response");
                int statusCode = jsonResponse.getInt("statuscode");
                String statusMessage = jsonResponse.getString("statusmessage");
                // Here 1 is the failure status; any other value, including 0, is treated as
                // success.
                if (statusCode == 1) {
                    // The message is saved through Utils because a Register value has no room for
                    // text.
                    Utils.setErrorMessage(getContext(), statusMessage);
                    return Register.FAIL;
                }
                // resultset is read only after the status check, so an error reply without it
                // still has its message saved.
                JSONObject resultSet = jsonResponse.getJSONObject("resultset");

                // Each section is optional. optJSONObject and optJSONArray return null when a key
                // is missing or holds another type, and that section is then skipped and adds no
                // rows.
                final JSONObject flights = resultSet.optJSONObject("vuelos");
                final JSONArray hotels = resultSet.optJSONArray("hoteles");
                final JSONArray transportation = resultSet.optJSONArray("traslados");

                JSONArray departures;
                JSONArray returns;

                final ArrayList<ContentProviderOperation> batch = new ArrayList<>();

                // Departures and returns both go to the Flight table and are told apart by the
                // is_return flag.
                if (flights != null) {
                    departures = flights.optJSONArray("salida");
                    if (departures != null) {
                        putFlightData(departures, false, eventId, batch);
                    }
                }

                if (flights != null) {
                    returns = flights.optJSONArray("regreso");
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
                // Old rows in all three tables are cleared even when the reply had none of the
                // sections, so an empty resultset wipes the stored itinerary. The field mEventId
                // is used here, which holds the same value as the eventId parameter.
                deleteOldItineraryData(mEventId);
                // All inserts are applied together after every item has parsed, so one bad item
                // adds no new rows and leaves the old ones.
                mContentResolver.applyBatch("org.lormetro.polarishtc.data.EventtoProvider", batch);

                return Register.SUCCESS;
            }
        } catch (IOException | NullPointerException | RemoteException |
                ParseException | OperationApplicationException e) {
            e.printStackTrace();
            return Register.APP_ERROR;
        } catch (JSONException e) {
            e.printStackTrace();
            return Register.SERVER_ERROR;
        }

        return Register.FAIL;
    }

    /**
     * Adds one Flight insert per array element to batch; nothing reaches the provider until
     * getItineraryData applies the batch.
     */
    private void putFlightData(JSONArray flightsArray, boolean isReturn, String eventId,
                               ArrayList<ContentProviderOperation> batch)
            throws JSONException, ParseException {
        String code, rawDate, airline, flightNumber, flightFrom, flightFromTime, flightTo,
                flightToTime;
        long dateLong;

        int totalFlights = flightsArray.length();

        for (int i = 0; i < totalFlights; i++) {
            ContentProviderOperation.Builder builder;

            JSONObject flight = flightsArray.getJSONObject(i);

            // Flight fields use optString, so a missing key becomes an empty string rather than an
            // error; only the date has to parse.
            code = flight.optString("clave").trim();
            rawDate = flight.optString("fecha").trim();
            airline = flight.optString("aerolinea").trim();
            flightNumber = flight.optString("no_vuelo").trim();
            flightFrom = flight.optString("ciudad_sale").trim();
            flightFromTime = flight.optString("hora_sale").trim();
            flightTo = flight.optString("ciudad_llega").trim();
            flightToTime = flight.optString("hora_llega").trim();

            // fecha must start with text in yyyy-MM-dd HH:mm:ss form. It is read in the default
            // time zone and stored as epoch milliseconds. A date without a time throws a
            // ParseException and aborts the whole load.
            Date mDate = dateFormatFlights.parse(rawDate);
            dateLong = mDate.getTime();

            builder = ContentProviderOperation
                    .newInsert(EventtoContract.Flight.CONTENT_URI);
            builder.withValue(
                    "fk_event_id", eventId)
                    .withValue("flight_code", code)
                    .withValue("flight_date", dateLong)
                    .withValue("flight_airline", airline)
                    .withValue("flight_number", flightNumber)
                    .withValue("flight_from", flightFrom)
                    .withValue("flight_from_time", parseTime(flightFromTime))
                    .withValue("flight_to", flightTo)
                    .withValue("flight_to_time", parseTime(flightToTime))
                    .withValue("is_return", isReturn);

            batch.add(builder.build());
        }
    }

    private void putHotelData(JSONArray hotels, String eventId,
                              ArrayList<ContentProviderOperation> batch)
            throws JSONException, ParseException {
        String hotelName, hotelAddress, hotelPhone, checkInDate,
                checkOutDate, confirmation, observations;
        long dateCheckInLong, dateCheckOutLong;

        int totalHotels = hotels.length();

        for (int i = 0; i < totalHotels; i++) {
            ContentProviderOperation.Builder builder;

            JSONObject hotel = hotels.getJSONObject(i);

            // Hotel fields use getString, so unlike flights every key must be present, or the load
            // ends as SERVER_ERROR.
            hotelName = hotel.getString("nombre").trim();
            hotelAddress = hotel.getString("direccion").trim();
            // Spaces are removed from the phone number, e.g. "12 34 56" becomes "123456".
            hotelPhone = hotel.getString("telefono").trim().replace(" ", "");
            checkInDate = hotel.getString("fecha").trim();
            checkOutDate = hotel.getString("fecha_salida").trim();
            confirmation = hotel.getString("no_confirmacion").trim();
            observations = hotel.getString("observaciones").trim();

            // Check-in and check-out both need the full date-time form; if either fails, the whole
            // batch is dropped.
            Date mDateCheckIn = dateFormatHotels.parse(checkInDate);
            dateCheckInLong = mDateCheckIn.getTime();

            Date mDateCheckOut = dateFormatHotels.parse(checkOutDate);
            dateCheckOutLong = mDateCheckOut.getTime();

            builder =
                    ContentProviderOperation
                            .newInsert(EventtoContract.Hotel.CONTENT_URI);
            builder.withValue(
                    "fk_event_id", eventId)
                    .withValue("hotel_name", hotelName)
                    .withValue("hotel_address", hotelAddress)
                    .withValue("hotel_phone", hotelPhone)
                    .withValue("check_in_date", dateCheckInLong)
                    .withValue("check_out_date", dateCheckOutLong)
                    .withValue("confirmation_number", confirmation)
                    .withValue("observations", observations);

            batch.add(builder.build());
        }
    }

    private void putTransportationData(JSONArray transportation, String eventId,
                                       ArrayList<ContentProviderOperation> batch)
            throws JSONException, ParseException {
        String rawDate, time, transportFrom, transportTo, observations;
        long dateLong;

        int totalTransports = transportation.length();

        for (int i = 0; i < totalTransports; i++) {
            ContentProviderOperation.Builder builder;

            JSONObject transport = transportation.getJSONObject(i);

            // Transfers also need every key. Date and time are kept in separate columns, and the
            // time is converted by parseTime.
            rawDate = transport.getString("fecha").trim();
            time = transport.getString("hora").trim();
            transportFrom = transport.getString("origen").trim();
            transportTo = transport.getString("destino").trim();
            observations = transport.getString("observaciones").trim();

            Date mDate = dateFormatTransport.parse(rawDate);
            dateLong = mDate.getTime();

            builder =
                    ContentProviderOperation
                            .newInsert(EventtoContract.Transportation.CONTENT_URI);
            builder.withValue(
                    "fk_event_id", eventId)
                    .withValue("transportation_date", dateLong)
                    .withValue("transportation_time", parseTime(time))
                    .withValue("transportation_from", transportFrom)
                    .withValue("transportation_to", transportTo)
                    .withValue("observations", observations);

            batch.add(builder.build());
        }
    }

    // Converts a 24-hour "HH:mm:ss" time to lower-case "hh:mm a"; returns the input unchanged if it can't be parsed
    private String parseTime(String time) {
        try {
            // New formatters are built on every call, so no SimpleDateFormat state is shared
            // between calls.
            final SimpleDateFormat formatDateInput =
                    new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            final SimpleDateFormat formatDateOutput =
                    new SimpleDateFormat("hh:mm a", Locale.getDefault());

            Date date = formatDateInput.parse(time);
            // For example, "14:05:00" becomes "02:05 pm" in an English locale; the am/pm marker
            // follows Locale.getDefault().
            time = formatDateOutput.format(date).toLowerCase(Locale.getDefault());
        } catch (ParseException ex) {
            // A time without seconds, such as "14:05", fails here and is stored exactly as
            // received.
            ex.printStackTrace();
        }

        return time;
    }
}
