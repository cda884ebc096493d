/*
 * Robolectric tests for the user data dialog of an open event: the form is filled from downloaded
 * data, a save is shown again and kept by the server, and an offline save leaves the form open
 * with nothing stored. Before each test the event is loaded directly with EventDataLoader and then
 * opened from the home list. form finds the dialog by tag, openForm shows it, shown turns its
 * fields into one string, and storedCountry reads the saved country from the provider.
 */
package org.lormetro.polarishtc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.TestData;
import org.lormetro.polarishtc.TestServer;
import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.Utils;
import org.lormetro.polarishtc.data.loaders.EventDataLoader;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserDataTest {

    private EventsActivity activity;

    @Before
    public void openTheEvent() throws InterruptedException {
        TestServer.start();
        Utils.setAnsweredForm(RuntimeEnvironment.getApplication(), true);
        // loadInBackground runs synchronously on the test thread, so the event is stored before
        // the activity queries it.
        new EventDataLoader(RuntimeEnvironment.getApplication(), "HEALTH27").loadInBackground();
        activity = Robolectric.buildActivity(EventsActivity.class).setup().get();
        ListView events = activity.findViewById(R.id.list_events);
        // The freshly loaded event must show as a row before it can be clicked.
        TestServer.waitFor(() -> events.getChildCount() > 0);
        events.performItemClick(events.getChildAt(0), 0, events.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DialogFragment form() {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("user_dialog_fragment");
    }

    private View openForm() {
        shadowOf(activity).clickMenuItem(R.id.user_data);
        // Pending transactions run now, so the dialog fragment is attached and has a view when it
        // is returned.
        activity.getFragmentManager().executePendingTransactions();
        return form().getView();
    }

    private static EditText field(View form, int id) {
        return form.findViewById(id);
    }

    /**
     * The fields from name to phone and the country, as the form shows them.
     */
    private static String shown(View form) {
        // The seven text fields are joined with "|" and followed by the spinner's selected item.
        // The values are checked in this order.
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.et_user_name, R.id.et_user_last_name, R.id.et_user_company, R.id.et_user_position,
                R.id.et_user_email, R.id.et_user_phone_prefix, R.id.et_user_phone}) {
            shown.append(field(form, id).getText()).append('|');
        }
        return shown.append(((Spinner) form.findViewById(R.id.spinner_country)).getSelectedItem()).toString();
    }

    /**
     * Reads the user_country column of the user row for event 102. The stored value is a position
     * such as "13", not a country name.
     */
    private static String storedCountry() {
        try (Cursor user = TestData.resolver().query(EventtoContract.User.CONTENT_URI, new String[]{"user_country"},
                "fk_event_id = ?", new String[]{"102"}, null)) {
            user.moveToFirst();
            return user.getString(0);
        }
    }

    @Test
    public void ownDataIsSavedSeenAgainAndHeldByTheServer() throws InterruptedException {
        View form = openForm();
        assertEquals("Jorge|Pardo Lemus|Hospital Demo Andino|Nursing Director|jorge.pardo@example.com|+57|601 555 0122|Colombia",
                shown(form));

        field(form, R.id.et_user_position).setText("Chief Nursing Officer & Trainer");
        field(form, R.id.et_user_phone).setText("601 555 0199");
        ((Spinner) form.findViewById(R.id.spinner_country)).setSelection(13);
        form.findViewById(R.id.btn_save).performClick();
        // The dialog is dismissed only after a successful save.
        TestServer.waitFor(() -> form() == null);
        assertEquals(activity.getString(R.string.user_saved), ShadowToast.getTextOfLatestToast());
        String saved = "Jorge|Pardo Lemus|Hospital Demo Andino|Chief Nursing Officer & Trainer|jorge.pardo@example.com"
                + "|+57|601 555 0199|Peru";
        // Reopening the form shows the edited values.
        assertEquals(saved, shown(openForm()));
        // The form is closed before the refresh, so the next openForm builds a new one.
        form().dismiss();

        // The event's data downloaded again comes from the server, with the country's position.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        // Waits until the downloaded data stores position "13".
        TestServer.waitFor(() -> "13".equals(storedCountry()));
        assertEquals(saved, shown(openForm()));
    }

    @Test
    public void offlineTheFormStaysOpenWithTheMessageAndNothingIsStored() throws InterruptedException {
        View form = openForm();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ((Spinner) form.findViewById(R.id.spinner_country)).setSelection(13);
        form.findViewById(R.id.btn_save).performClick();
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(activity.getString(R.string.error_no_internet), ShadowToast.getTextOfLatestToast());
        // The dialog is still open.
        assertNotNull(form());
        // The stored country stays "5", the value from the earlier download.
        assertEquals("5", storedCountry());
    }
}
