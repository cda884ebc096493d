/*
 * Checks how the content provider answers queries and which rows each kind of URI lets through.
 * Each test inserts rows directly through TestData, then counts what a query returns with a null
 * selection, an empty selection or an explicit selection. The differences between these counts
 * show when the provider adds its joins and its active filter. A last test checks that an
 * unmatched path is refused both for queries and for inserts.
 */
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

    /**
     * Qualified with the table name because the event queries join another table, which could make
     * a bare "_id" ambiguous.
     */
    private static final String[] EVENT_COLS = {"event._id", "event_id"};

    private int count(Uri uri, String[] projection, String selection, String... args) {
        // Turns an empty varargs array into null selection args, so calls without placeholders
        // query exactly as a plain null-args query would; the cursor is closed by the try block.
        try (Cursor cursor = TestData.resolver().query(uri, projection, selection, args.length == 0 ? null : args, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void eventQueriesJoinTheLocationAndFilterActiveEvents() {
        // The event names describe the case each row sets up; the counts below show that only
        // event 101 passes the null-selection filter.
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
        // NOPLACE is active but was stored with location 0, so the join drops it even though the
        // selection matches its code; HEALTH27 above is inactive but has location 112, so it is
        // kept.
        assertEquals(0, count(events, EVENT_COLS, "event_code = ?", "NOPLACE"));
        // One event by its server id, only while active.
        assertEquals(1, count(EventtoContract.Event.buildItemUri(101), EVENT_COLS, null));
        // Event 102 has a location but is inactive, so the item URI returns nothing for it.
        assertEquals(0, count(EventtoContract.Event.buildItemUri(102), EVENT_COLS, null));
    }

    @Test
    public void sessionQueriesKeepActiveSessionsThatHaveTheirSpeaker() {
        TestData.insertSpeaker(101, 301, "Speaker");
        TestData.insertSession(101, 401, 301, 1, "2026-10-13", "09:00:00", "10:00:00");
        TestData.insertSession(101, 402, 301, 0, "2026-10-13", "09:00:00", "10:00:00");
        // Session 403 points at speaker 399, which is never inserted, while 402 has a speaker but
        // is inactive; only 401 meets both conditions.
        TestData.insertSession(101, 403, 399, 1, "2026-10-13", "09:00:00", "10:00:00");

        String[] cols = {"session._id", "session_id"};
        assertEquals(1, count(EventtoContract.Session.CONTENT_URI, cols, null));
        assertEquals(3, count(EventtoContract.Session.CONTENT_URI, cols, ""));
        // One session by its id, inactive or not, but only with its speaker.
        assertEquals(1, count(EventtoContract.Session.buildItemUri(402), cols, null));
        // Session 402 is found despite being inactive, while 403 is dropped by the speaker join.
        assertEquals(0, count(EventtoContract.Session.buildItemUri(403), cols, null));
    }

    @Test
    public void anUnknownUriIsRefused() {
        // No path named "nothing" is matched, so both calls must throw; a fail() between the call
        // and the catch reports a call that returned normally.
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
