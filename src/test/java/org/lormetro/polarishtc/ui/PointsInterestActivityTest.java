/*
 * Robolectric tests for the points-of-interest screen: listing an event's places, filtering them
 * by the category spinner, opening one on the map, and the toasts of failed refreshes. open builds
 * PointsInterestActivity from an intent and stores the activity, its RecyclerView and its category
 * Spinner in fields that names, waitForNames and refreshToast read, so open must run first. names
 * turns the shown rows into one string, so each check waits for an exact list of names in order.
 */
package org.lormetro.polarishtc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PointsInterestActivityTest {

    /**
     * Set by open and replaced on each call, along with list and categories.
     */
    private PointsInterestActivity activity;
    private RecyclerView list;
    private Spinner categories;

    @Before
    public void answerTheForm() {
        TestServer.start();
        Utils.setAnsweredForm(RuntimeEnvironment.getApplication(), true);
    }

    /** Opens the stored event on the home screen and its points of interest from the menu. */
    private void openFromTheEventMenu() throws InterruptedException {
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class).setup().get();
        ListView rows = events.findViewById(R.id.list_events);
        TestServer.waitFor(() -> rows.getChildCount() > 0);
        rows.performItemClick(rows.getChildAt(0), 0, rows.getAdapter().getItemId(0));
        shadowOf(events).clickMenuItem(R.id.menu_points_interest);
        Intent started = shadowOf(events).getNextStartedActivity();
        assertEquals("101", started.getStringExtra("event_id"));
        open(started);
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(PointsInterestActivity.class, intent).setup().get();
        // Idling delivers the first load before the views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.recycler_points_interest);
        categories = activity.findViewById(R.id.spinner_point_interest_categories);
    }

    /**
     * Joins the name of each shown row with "|". Three rows give "A|B|C", one row gives just its
     * name, and none gives "".
     */
    private String names() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(i == 0 ? "" : "|").append(
                    ((TextView) list.getChildAt(i).findViewById(R.id.tv_point_interest_name)).getText());
        }
        return names.toString();
    }

    private void waitForNames(String expected) throws InterruptedException {
        // Polls until the shown names match exactly, in the same order.
        TestServer.waitFor(() -> names().equals(expected));
    }

    @Test
    public void listsTheEventsPlacesAndOpensOneOnTheMap() throws InterruptedException {
        TestData.addEventFromServer("SUMMIT26");
        openFromTheEventMenu();
        waitForNames("Cafe Demo Cordillera|Hotel Demo Andes|Sample Bistro");
        assertEquals("Calle Ejemplo 45, Las Condes",
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_point_interest_address)).getText().toString());

        // Tapping a place starts the map screen with that place's name, address and coordinates as
        // extras.
        list.getChildAt(1).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapFragmentActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Hotel Demo Andes", map.getStringExtra("event_name"));
        assertEquals("Av. Ejemplo 1500, Las Condes", map.getStringExtra("event_address"));
        // A delta of 0 requires the exact coordinates.
        assertEquals(-33.4128, map.getDoubleExtra("event_latitude", 0), 0);
        assertEquals(-70.5801, map.getDoubleExtra("event_longitude", 0), 0);
    }

    @Test
    public void aCategoryListsOnlyItsPlacesAndAllListsEvery() throws InterruptedException {
        TestData.addEventFromServer("SUMMIT26");
        // A category with no places is added for event 101, so one spinner entry filters to
        // nothing.
        ContentValues empty = new ContentValues();
        empty.put("evento_id", 101);
        empty.put("lugar_interes_tipo_id", 509);
        empty.put("nombre", "Pharmacies");
        TestData.resolver().insert(EventtoContract.PointInterestCategory.CONTENT_URI, empty);
        open(new Intent().putExtra("event_id", "101"));
        waitForNames("Cafe Demo Cordillera|Hotel Demo Andes|Sample Bistro");
        // Four entries: "All" at position 0 and three categories after it.
        assertEquals(4, categories.getAdapter().getCount());
        assertEquals("All", ((TextView) categories.getSelectedView()).getText().toString());

        // Position 1 keeps two of the three places.
        categories.setSelection(1);
        waitForNames("Cafe Demo Cordillera|Sample Bistro");
        categories.setSelection(2);
        waitForNames("Hotel Demo Andes");
        // Position 3, the category added above, shows no rows.
        categories.setSelection(3);
        waitForNames("");
        // Going back to "All" brings every place back.
        categories.setSelection(0);
        waitForNames("Cafe Demo Cordillera|Hotel Demo Andes|Sample Bistro");
    }

    @Test
    public void refreshAfterAFailedOneBringsThePlacesFromTheServer() throws Exception {
        // Only the event row is stored, so the screen opens with no places.
        TestData.insertEvent(101, "SUMMIT26", "Digital Care Summit 2026", 1, 111);
        openFromTheEventMenu();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.error_server_response), TestServer.unreachable(this::refreshToast));

        shadowOf(activity).clickMenuItem(R.id.refresh);
        waitForNames("Cafe Demo Cordillera|Hotel Demo Andes|Sample Bistro");
        // The category names come back with the refresh as well. Position 2 of the spinner reads
        // "Hotels".
        assertEquals("Hotels", ((TextView) categories.getAdapter().getView(2, null, categories)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // The refresh's dialog is closed once the places are shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRefreshOfAnEventWithoutPlacesEndsWithAnEmptyList() throws InterruptedException {
        // The server answers event 103 without places.
        open(new Intent().putExtra("event_id", "103"));
        shadowOf(activity).clickMenuItem(R.id.refresh);
        // Completion is detected by the refresh's dialog closing.
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The spinner is empty, with not even an "All" entry, when the event has no categories.
        assertEquals(0, categories.getAdapter().getCount());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** Starts a refresh of the given event, or of the open one, and returns the toast it ends with. */
    private String refreshToast(String eventId) throws InterruptedException {
        // Builds a new screen for eventId, replacing the activity and view fields.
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
