/*
 * Robolectric tests of the events list screen: which stored events it shows, adding an event by
 * code through the menu dialog, the toast shown when adding fails, refreshing, deleting by long
 * press, and the start-up form. Nothing here marks the form as answered beforehand, so
 * theStartUpFormIsAnsweredOnce finds it open after the first launch. Some tests run
 * EventDataLoader or OthersDataLoader directly on the test thread through loadInBackground and
 * check what the load stored. open sets the activity and list fields that eventName and addEvent
 * use, and count queries the provider directly.
 */
package org.lormetro.polarishtc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.TestData;
import org.lormetro.polarishtc.TestServer;
import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.Utils;
import org.lormetro.polarishtc.data.loaders.BaseDataLoader;
import org.lormetro.polarishtc.data.loaders.EventDataLoader;
import org.lormetro.polarishtc.data.loaders.OthersDataLoader;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventsActivityTest {

    private EventsActivity activity;
    private ListView list;

    @Before
    public void startServer() {
        TestServer.start();
    }

    private void open() {
        // A new activity on each call; idling the main looper lets posted work run, which is
        // enough for listsTheStoredEventsWithTheirDates to read rows without waiting.
        activity = Robolectric.buildActivity(EventsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.list_events);
    }

    private String eventName(int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_event_name)).getText().toString();
    }

    private void addEvent(String code) {
        // The menu click must open the dialog at once, since the latest dialog is taken right
        // after it; the code is typed in and the positive button confirms.
        shadowOf(activity).clickMenuItem(R.id.add_event);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_event_code)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void waitForToast() throws InterruptedException {
        // The latest toast text is null until a toast is shown, so any toast ends the wait and the
        // caller then checks which one it was.
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    private int count(android.net.Uri uri, String selection) {
        // A null projection asks for every column; the cursor is closed once its count is read.
        try (Cursor cursor = TestData.resolver().query(uri, null, selection, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void listsTheStoredEventsWithTheirDates() {
        TestData.insertEvent(101, "SUMMIT26", "Health Summit", 1, 111);
        TestData.insertEvent(102, "HEALTH27", "Care Forum", 1, 112);
        open();

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Health Summit", eventName(0));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("October 13th, 2026 – October 15th, 2026",
                ((TextView) first.findViewById(R.id.tv_event_dates)).getText().toString());
        // With rows present the empty-state text is GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_empty_events).getVisibility());
    }

    @Test
    public void showsTheEmptyStateWithNoStoredEvent() {
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty_events).getVisibility());
    }

    @Test
    public void addsAnEventByItsCodeWithItsOtherData() throws InterruptedException {
        open();
        addEvent("SUMMIT26");

        // The event row appears before its other data, so the wait also needs sponsors; the
        // server's event is stored with id 101, which the queries below select by.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 1
                && count(EventtoContract.Sponsor.CONTENT_URI, "") > 0);
        assertEquals("Digital Care Summit 2026", eventName(0));
        assertTrue(count(EventtoContract.Session.CONTENT_URI, "session.fk_event_id = 101") > 0);
        assertTrue(count(EventtoContract.Notification.CONTENT_URI, "fk_event_id = 101") > 0);
    }

    @Test
    public void anEventsOtherDataLoadReportsSuccess() {
        String eventId = TestData.addEventFromServer("SUMMIT26");
        // Runs the load synchronously with the id string that addEventFromServer returns.
        assertEquals(BaseDataLoader.Register.SUCCESS,
                new OthersDataLoader(RuntimeEnvironment.getApplication(), eventId).loadInBackground());
    }

    @Test
    public void aCodeWithASpaceIsStoredAsTypedThroughARefresh() {
        TestData.addEventFromServer("CARE 28");
        // The -1 form, also used by the refresh tests, reloads the events already stored;
        // afterwards the code with a space must still match its row exactly.
        assertEquals(BaseDataLoader.Register.SUCCESS,
                new EventDataLoader(RuntimeEnvironment.getApplication(), -1).loadInBackground());
        assertEquals(1, count(EventtoContract.Event.CONTENT_URI, "event_code = 'CARE 28'"));
    }

    @Test
    public void anUnknownCodeShowsTheServersMessage() throws InterruptedException {
        open();
        addEvent("NOSUCH");
        waitForToast();
        // The server's rejection text reaches the toast unchanged, and nothing is stored.
        assertEquals("The code NOSUCH is not registered for any event.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aStoredCodeIsNotAddedTwice() throws InterruptedException {
        TestData.insertEvent(101, "SUMMIT26", "Health Summit", 1, 111);
        open();
        addEvent("SUMMIT26");
        waitForToast();
        // A code that is already stored is refused with a local message.
        assertEquals(activity.getString(R.string.event_already_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineTheEventIsNotAdded() throws InterruptedException {
        open();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen reports no internet.
        shadowOf(cm).setActiveNetworkInfo(null);
        addEvent("SUMMIT26");
        waitForToast();
        assertEquals(activity.getString(R.string.error_no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void refreshReloadsTheStoredEventsFromTheServer() throws InterruptedException {
        TestData.insertEvent(101, "SUMMIT26", "Old name", 1, 111);
        open();
        shadowOf(activity).clickMenuItem(R.id.refresh);
        // The refresh replaces the stored name with the server's and keeps a single row.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 1
                && eventName(0).equals("Digital Care Summit 2026"));
    }

    @Test
    public void aSecondRefreshKeepsOneRowPerFeatureImage() {
        TestData.insertEvent(101, "SUMMIT26", "Old name", 1, 111);
        // Two loads in a row must leave one feature image row, not two.
        for (int i = 0; i < 2; i++) {
            new EventDataLoader(RuntimeEnvironment.getApplication(), -1).loadInBackground();
        }
        assertEquals(1, count(EventtoContract.CustomerDevelopmentImages.CONTENT_URI, ""));
    }

    @Test
    public void deletesAnEventFromItsRow() throws InterruptedException {
        TestData.insertEvent(101, "SUMMIT26", "Health Summit", 1, 111);
        TestData.insertEvent(102, "HEALTH27", "Care Forum", 1, 112);
        open();

        // Calls the long-press listener directly, then confirms in its dialog; row 0 is Health
        // Summit, so Care Forum remains.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Care Forum", eventName(0));
    }

    @Test
    public void theStartUpFormIsAnsweredOnce() throws InterruptedException {
        open();
        DialogFragment form = (DialogFragment) activity.getFragmentManager().findFragmentByTag("form_dialog_fragment");
        View view = form.getView();
        ((Spinner) view.findViewById(R.id.spinner_age)).setSelection(2);
        ((Spinner) view.findViewById(R.id.spinner_gender)).setSelection(1);
        ((Spinner) view.findViewById(R.id.spinner_origin)).setSelection(1);
        // Lets the spinners' selection callbacks run before the accept click reads them.
        shadowOf(Looper.getMainLooper()).idle();

        // "Somewhere else" asks where.
        view.findViewById(R.id.btn_accept).performClick();
        // Accepting with origin position 1 and no origin typed gives this toast and leaves the
        // form open.
        assertEquals(activity.getString(R.string.please_input_origin), ShadowToast.getTextOfLatestToast());
        ((EditText) view.findViewById(R.id.et_origin)).setText("Trinidad & Tobago");
        view.findViewById(R.id.btn_accept).performClick();

        // The fragment is removed once the answers are sent.
        TestServer.waitFor(() -> activity.getFragmentManager().findFragmentByTag("form_dialog_fragment") == null);
        assertTrue(Utils.hasAnsweredForm(activity));
        // The last record the server holds for encuestas_inicio carries the spinner positions 2, 1
        // and 1 as id_edad, id_genero and id_origen, and the typed origin with its ampersand as
        // written.
        List<String> answers = TestServer.start().records("encuestas_inicio");
        assertTrue(answers.get(answers.size() - 1).matches(
                ".*\"id_edad\":2,\"id_genero\":1,\"id_origen\":1,\"origen\":\"Trinidad & Tobago\".*"));

        // A second launch finds the answer stored and shows no form.
        open();
        assertNull(activity.getFragmentManager().findFragmentByTag("form_dialog_fragment"));
    }
}
