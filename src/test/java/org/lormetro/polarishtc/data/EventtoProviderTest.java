package org.lormetro.polarishtc.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lormetro.polarishtc.TestData;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventtoProviderTest {

    private static final String[] EVENT_COLS = {"event._id", "event_id"};

    private int count(Uri uri, String[] projection, String selection, String... args) {
        try (Cursor cursor = TestData.resolver().query(uri, projection, selection, args.length == 0 ? null : args, null)) {
            return cursor.getCount();
        }
    }

    private void insertSession(long sessionId, long speakerId, int active) {
        ContentValues values = new ContentValues();
        values.put("session_id", sessionId);
        values.put("fk_event_id", 101);
        values.put("fk_session_type", 201);
        values.put("fk_speaker_id", speakerId);
        values.put("session_date", "2026-10-13");
        values.put("session_name", "Session " + sessionId);
        values.put("session_start", "09:00:00");
        values.put("session_end", "10:00:00");
        values.put("session_room", "A");
        values.put("session_rate", 0);
        values.put("session_latitude", 0);
        values.put("session_longitude", 0);
        values.put("vote_active", 0);
        values.put("session_active", active);
        TestData.resolver().insert(EventtoContract.Session.CONTENT_URI, values);
    }

    private void insertSpeaker(long speakerId) {
        ContentValues values = new ContentValues();
        values.put("fk_event_id", 101);
        values.put("speaker_id", speakerId);
        values.put("speaker_name", "Speaker " + speakerId);
        values.put("speaker_active", 1);
        TestData.resolver().insert(EventtoContract.Speaker.CONTENT_URI, values);
    }

    @Test
    public void eventQueriesJoinTheLocationAndFilterActiveEvents() {
        TestData.insertEvent(101, "SUMMIT26", "Active with place", 1, 111);
        TestData.insertEvent(102, "HEALTH27", "Inactive", 0, 112);
        TestData.insertEvent(103, "NOPLACE", "Active without place", 1, 0);

        Uri events = EventtoContract.Event.CONTENT_URI;
        // A null selection: active events that have a location.
        assertEquals(1, count(events, EVENT_COLS, null));
        // An empty selection: the bare table.
        assertEquals(3, count(events, EVENT_COLS, ""));
        // Any other selection keeps the join but not the active filter.
        assertEquals(1, count(events, EVENT_COLS, "event_code = ?", "HEALTH27"));
        assertEquals(0, count(events, EVENT_COLS, "event_code = ?", "NOPLACE"));
        // One event by its server id, only while active.
        assertEquals(1, count(EventtoContract.Event.buildItemUri(101), EVENT_COLS, null));
        assertEquals(0, count(EventtoContract.Event.buildItemUri(102), EVENT_COLS, null));
    }

    @Test
    public void sessionQueriesKeepActiveSessionsThatHaveTheirSpeaker() {
        insertSpeaker(301);
        insertSession(401, 301, 1);
        insertSession(402, 301, 0);
        insertSession(403, 399, 1);

        String[] cols = {"session._id", "session_id"};
        assertEquals(1, count(EventtoContract.Session.CONTENT_URI, cols, null));
        assertEquals(3, count(EventtoContract.Session.CONTENT_URI, cols, ""));
        // One session by its id, inactive or not, but only with its speaker.
        assertEquals(1, count(EventtoContract.Session.buildItemUri(402), cols, null));
        assertEquals(0, count(EventtoContract.Session.buildItemUri(403), cols, null));
    }

    @Test
    public void anUnknownUriIsRefused() {
        Uri unknown = Uri.parse("content://" + EventtoProvider.CONTENT_AUTHORITY + "/nothing");
        try {
            TestData.resolver().query(unknown, null, null, null, null);
            fail("query");
        } catch (IllegalArgumentException expected) {
            // refused
        }
        try {
            TestData.resolver().insert(unknown, new ContentValues());
            fail("insert");
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }
}
