/*
 * Robolectric tests for the emergency numbers screen: listing an event's numbers, calling one
 * after the CALL_PHONE permission request, and the toast left by a failed refresh. open builds
 * PhoneNumbersActivity from an intent and stores the activity and its RecyclerView. text, answer,
 * calledNumber and refreshToast all read those fields, so open must run first, either directly or
 * through openFromTheEventMenu. Started intents come one at a time off the activity shadow's
 * queue, so answer has to take the permission request off it before calledNumber can read the
 * call.
 */
package org.lormetro.polarishtc.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.TestData;
import org.lormetro.polarishtc.TestServer;
import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.Utils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumbersActivityTest {

    /**
     * One array serves as the expected permission request and as the grant given to the
     * application.
     */
    private static final String[] CALL = {Manifest.permission.CALL_PHONE};

    private PhoneNumbersActivity activity;
    private RecyclerView list;

    @Before
    public void answerTheForm() {
        TestServer.start();
        Utils.setAnsweredForm(RuntimeEnvironment.getApplication(), true);
    }

    /** Opens the stored event on the home screen and its emergency numbers from the menu. */
    private void openFromTheEventMenu() throws InterruptedException {
        // The event is opened from the home list first, because the emergency numbers menu item
        // belongs to the open event.
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class).setup().get();
        ListView rows = events.findViewById(R.id.list_events);
        TestServer.waitFor(() -> rows.getChildCount() > 0);
        rows.performItemClick(rows.getChildAt(0), 0, rows.getAdapter().getItemId(0));
        shadowOf(events).clickMenuItem(R.id.menu_emergency_numbers);
        Intent started = shadowOf(events).getNextStartedActivity();
        // The stored event's id travels as the string "101", not as a number.
        assertEquals("101", started.getStringExtra("event_id"));
        open(started);
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(PhoneNumbersActivity.class, intent).setup().get();
        // Idling delivers the first load before the list field is read and checked.
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.recycler_emergency);
    }

    private String text(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private void waitForNumbers() throws InterruptedException {
        // Waits for two rows, then checks every field of the first row and the title of the
        // second.
        TestServer.waitFor(() -> list.getChildCount() == 2);
        assertEquals("Ambulance", text(0, R.id.tv_emergency_number_title));
        assertEquals("Public ambulance service", text(0, R.id.tv_emergency_number_description));
        assertEquals("131", text(0, R.id.tv_emergency_number_phone));
        assertEquals("Venue medical desk", text(1, R.id.tv_emergency_number_title));
    }

    /** Answers the permission request, which came before any call. */
    private void answer(int result) {
        // Robolectric records a permission request as a started activity with this action. Reading
        // it here also removes it from the queue.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivity().getAction());
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(CALL, request.requestedPermissions);
        // Delivers one result for the one requested permission back into the activity's callback,
        // as the system would.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    private String calledNumber() {
        // The next started intent must be a call. Its data string, such as "tel:131", is returned.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getDataString();
    }

    @Test
    public void listsTheEventsNumbersAndCallsOneOnceAllowed() throws InterruptedException {
        TestData.addEventFromServer("SUMMIT26");
        openFromTheEventMenu();
        waitForNumbers();

        list.getChildAt(0).performClick();
        // The grant goes to the application first, so the activity's own permission check agrees
        // with the granted result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL);
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals("tel:131", calledNumber());
    }

    @Test
    public void aDeniedPermissionCallsNothingAndAHeldOneCallsAtOnce() throws InterruptedException {
        TestData.addEventFromServer("SUMMIT26");
        // Opened straight from an intent that has only the event id. buildActivity adds the
        // component.
        open(new Intent().putExtra("event_id", "101"));
        waitForNumbers();

        list.getChildAt(1).performClick();
        answer(PackageManager.PERMISSION_DENIED);
        // A denied request leaves no call in the queue.
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL);
        // With the permission already held, this click calls at once without asking again.
        list.getChildAt(1).performClick();
        // The number keeps its "+" and spaces in the tel URI.
        assertEquals("tel:+56 2 2000 0602", calledNumber());
    }

    @Test
    public void refreshAfterAFailedOneBringsTheNumbersAndAnEmptyListShowsNone() throws Exception {
        // Only the event row is stored, so the screen opens with no numbers.
        TestData.insertEvent(101, "SUMMIT26", "Digital Care Summit 2026", 1, 111);
        openFromTheEventMenu();
        assertEquals(0, list.getAdapter().getItemCount());
        // The refresh runs while the server is unreachable and must end with the server-error
        // toast.
        assertEquals(activity.getString(R.string.error_server_response), TestServer.unreachable(this::refreshToast));

        shadowOf(activity).clickMenuItem(R.id.refresh);
        waitForNumbers();
        shadowOf(Looper.getMainLooper()).idle();
        // The refresh's dialog is closed once the numbers are shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Rows deleted through the resolver empty the list with no refresh, so the list follows
        // the provider's data.
        TestData.resolver().delete(EventtoContract.PhoneNumber.CONTENT_URI, "evento_id = ?", new String[]{"101"});
        TestServer.waitFor(() -> list.getChildCount() == 0);
    }

    /** Starts a refresh of the given event, or of the open one, and returns the toast it ends with. */
    private String refreshToast(String eventId) throws InterruptedException {
        // Builds a new screen for eventId, replacing the activity and list fields.
        open(new Intent().putExtra("event_id", eventId));
        return refreshToast();
    }

    private String refreshToast() throws InterruptedException {
        shadowOf(activity).clickMenuItem(R.id.refresh);
        // Waits for any toast, then idles so the dialog's dismissal has run before it is checked.
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        shadowOf(Looper.getMainLooper()).idle();
        // Passes whether no dialog was ever shown or the last one is closed.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aFailedRefreshSaysWhy() throws Exception {
        // An unknown id such as "999" ends with a message that names the event.
        assertEquals("Event 999 is not registered.", refreshToast("999"));

        // The old toast is cleared, or the next wait would return at once with the previous text.
        ShadowToast.reset();
        assertEquals(activity.getString(R.string.error_server_response), TestServer.unreachable(() -> refreshToast("101")));

        ShadowToast.reset();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as offline, which gives the no-internet toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(activity.getString(R.string.error_no_internet), refreshToast("101"));
    }
}
