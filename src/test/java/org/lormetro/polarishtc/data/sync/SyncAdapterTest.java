package org.lormetro.polarishtc.data.sync;

import static org.junit.Assert.assertEquals;

import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Process;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lormetro.polarishtc.TestData;
import org.lormetro.polarishtc.TestServer;
import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.EventtoProvider;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {

    private String firstRow(android.net.Uri uri, String[] projection, String selection) {
        try (Cursor cursor = TestData.resolver().query(uri, projection, selection, null, null)) {
            // Returns the first column of the first row, or null when the query gives no rows.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void aSyncThroughTheServiceRefreshesEveryStoredEvent() throws Exception {
        TestServer.start();
        TestData.insertEvent(101, "SUMMIT26", "Old name", 1, 111);
        TestData.insertEvent(102, "HEALTH27", "Old name", 1, 112);

        // As the sync framework runs it: bind the service, start a sync, wait for its end.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
                Robolectric.setupService(SyncService.class).onBind(null));
        // Makes the binder call look as if it came from the system process, which is where the
        // sync framework's calls come from.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        final CountDownLatch finished = new CountDownLatch(1);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.countDown();
            }
        }, EventtoProvider.CONTENT_AUTHORITY, AuthenticatorService.getAccount(), new Bundle());
        // The await result is not checked, so a sync that never finishes only shows up through the
        // assertions that follow.
        finished.await(60, TimeUnit.SECONDS);

        String[] name = {"event_name"};
        assertEquals("Digital Care Summit 2026", firstRow(EventtoContract.Event.CONTENT_URI, name, "event_id = 101"));
        assertEquals("Health Tech Forum 2027", firstRow(EventtoContract.Event.CONTENT_URI, name, "event_id = 102"));
        // Every session is listed with its speaker, the first speaker's included.
        try (Cursor sessions = TestData.resolver().query(EventtoContract.Session.CONTENT_URI,
                new String[]{"session._id"}, "session.fk_event_id = 101", null, null)) {
            assertEquals(7, sessions.getCount());
        }
    }

    @Test
    public void aRepeatedSyncStoresEachRowOnce() {
        TestServer.start();
        TestData.insertEvent(101, "SUMMIT26", "Old name", 1, 111);
        SyncAdapter adapter = new SyncAdapter(RuntimeEnvironment.getApplication(), true);
        // Two runs over the same data: the counts below must match a single run, so the second
        // sync updates rows instead of adding duplicates.
        for (int i = 0; i < 2; i++) {
            adapter.onPerformSync(AuthenticatorService.getAccount(), new Bundle(),
                    EventtoProvider.CONTENT_AUTHORITY, null, new SyncResult());
        }

        // A count(*) projection gives one row whose first column is the row count, which firstRow
        // reads as a string such as "5".
        String[] count = {"count(*)"};
        // The event's four speakers and one placeholder, for sessions with no speaker.
        assertEquals("5", firstRow(EventtoContract.Speaker.CONTENT_URI, count, ""));
        assertEquals("1", firstRow(EventtoContract.CustomerDevelopmentImages.CONTENT_URI, count, ""));
    }
}
