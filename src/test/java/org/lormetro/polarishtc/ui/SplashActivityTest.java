/*
 * Tests for where SplashActivity goes and when. Each test builds the splash screen and reads the
 * next started activity from the application's shadow. The paused main looper's clock is advanced
 * with idleFor to bracket each delay. With no stored event, EventsActivity opens after 4.1 s but
 * not by 3.9 s. With stored events and no network, it opens during setup and shows the offline
 * toast. With stored events and a network, a sync is requested, automatic sync is turned on, and
 * the screen opens after 6.1 s but not by 5.9 s.
 */
package org.lormetro.polarishtc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.TestData;
import org.lormetro.polarishtc.data.EventtoProvider;
import org.lormetro.polarishtc.data.sync.AuthenticatorService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertOpensEvents(Intent intent) {
        assertEquals(EventsActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void withNoStoredEventOpensEventsAfterTheShortDelay() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // 3900 ms is not enough. 200 ms more makes 4100 ms, so the delay falls between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(nextActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertOpensEvents(nextActivity());
    }

    @Test
    public void withStoredEventsOfflineOpensEventsAtOnceWithTheOfflineMessage() {
        TestData.insertEvent(101, "SUMMIT26", "Summit", 1, 111);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null network info makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        Robolectric.buildActivity(SplashActivity.class).setup();

        // The looper is never advanced, so the start came during setup with no delay.
        assertOpensEvents(nextActivity());
        assertEquals(app.getString(R.string.no_internet_old_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withStoredEventsOnlineRequestsASyncAndWaitsTheLongDelay() {
        TestData.insertEvent(101, "SUMMIT26", "Summit", 1, 111);

        Robolectric.buildActivity(SplashActivity.class).setup();

        // The sync status is looked up for the account and provider authority the app uses.
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(
                AuthenticatorService.getAccount(), EventtoProvider.CONTENT_AUTHORITY);
        assertTrue(status.syncRequests > 0);
        assertTrue(ContentResolver.getSyncAutomatically(
                AuthenticatorService.getAccount(), EventtoProvider.CONTENT_AUTHORITY));
        // 5900 ms is not enough and 6100 ms is, so this path waits about two seconds longer than
        // the no-event path.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900));
        assertNull(nextActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertOpensEvents(nextActivity());
    }
}
