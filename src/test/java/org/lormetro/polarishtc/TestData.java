/*
 * Test helpers that write rows into the app's content provider through the Robolectric
 * application's ContentResolver, using the provider's column names. insertEvent, insertSpeaker and
 * insertSession each build rows directly, linking speakers and sessions to an event by
 * fk_event_id. addEventFromServer instead runs the app's EventDataLoader and OthersDataLoader
 * synchronously, so the rows come from the server that TestServer runs.
 */
package org.lormetro.polarishtc;

import android.content.ContentResolver;
import android.content.ContentValues;

import android.content.Context;
import android.database.Cursor;

import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.loaders.EventDataLoader;
import org.lormetro.polarishtc.data.loaders.OthersDataLoader;
import org.robolectric.RuntimeEnvironment;

/**
 * Rows written through the app's provider, as the event download writes them.
 */
public final class TestData {

    private TestData() {
    }

    public static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * An event and, when locationId is not 0, its location.
     */
    public static void insertEvent(long eventId, String code, String name, int active, long locationId) {
        // Every column besides the id, code, name, location id and active flag gets a fixed value,
        // so events made here differ only in those.
        ContentValues event = new ContentValues();
        event.put("event_id", eventId);
        event.put("event_code", code);
        event.put("event_name", name);
        event.put("event_start_date", "2026-10-13");
        event.put("event_end_date", "2026-10-15");
        event.put("event_description", "");
        event.put("event_image_url", "");
        event.put("event_imagen_thumb", "");
        event.put("location_id", locationId);
        event.put("event_active", active);
        event.put("images_downloaded", 0);
        resolver().insert(EventtoContract.Event.CONTENT_URI, event);
        // A locationId of 0 means no location row. Otherwise the location is stored under the same
        // location id and the event's id, so the event row can refer to it.
        if (locationId != 0) {
            ContentValues location = new ContentValues();
            location.put("fk_event_id", eventId);
            location.put("location_id", locationId);
            location.put("location_name", "Centre");
            location.put("location_address", "Main street 1");
            location.put("location_latitude", -33.4);
            location.put("location_longitude", -70.6);
            location.put("location_active", 1);
            resolver().insert(EventtoContract.Location.CONTENT_URI, location);
        }
    }

    public static void insertSpeaker(long eventId, long speakerId, String name) {
        ContentValues values = new ContentValues();
        values.put("fk_event_id", eventId);
        values.put("speaker_id", speakerId);
        values.put("speaker_name", name);
        values.put("speaker_active", 1);
        resolver().insert(EventtoContract.Speaker.CONTENT_URI, values);
    }

    /**
     * A session of the event, on date (yyyy-MM-dd) from start to end (HH:mm:ss).
     */
    public static void insertSession(long eventId, long sessionId, long speakerId, int active,
                                     String date, String start, String end) {
        ContentValues values = new ContentValues();
        values.put("session_id", sessionId);
        values.put("fk_event_id", eventId);
        values.put("fk_session_type", 201);
        values.put("fk_speaker_id", speakerId);
        values.put("session_date", date);
        // The name is derived from the id; for example, session 7 is named "Session 7".
        values.put("session_name", "Session " + sessionId);
        values.put("session_start", start);
        values.put("session_end", end);
        values.put("session_room", "A");
        values.put("session_rate", 0);
        values.put("session_latitude", 0);
        values.put("session_longitude", 0);
        values.put("vote_active", 0);
        values.put("session_active", active);
        resolver().insert(EventtoContract.Session.CONTENT_URI, values);
    }

    /**
     * Adds the event with this code from the stand-in, with its other data, as the home screen
     * does, and returns its id.
     */
    public static String addEventFromServer(String code) {
        TestServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // loadInBackground runs on the calling thread here, so the event rows are stored before
        // the query below runs.
        new EventDataLoader(context, code).loadInBackground();
        String eventId;
        // The id is looked up by code because the loader's return value is not used;
        // try-with-resources closes the cursor.
        try (Cursor event = resolver().query(EventtoContract.Event.CONTENT_URI, new String[]{"event_id"},
                "event_code = ?", new String[]{code}, null)) {
            event.moveToFirst();
            eventId = event.getString(0);
        }
        // OthersDataLoader needs the event id, so it can run only after the event row exists; it
        // loads the event's other data.
        new OthersDataLoader(context, eventId).loadInBackground();
        return eventId;
    }
}
