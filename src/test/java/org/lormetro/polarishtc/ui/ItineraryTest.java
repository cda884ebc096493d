/*
 * Robolectric tests of the itinerary list that an open event's menu shows: its empty state, a
 * refresh from the test server, the order of flights, hotel stays and transfers, and its reload
 * when the provider changes. openItinerary opens the first stored event, clicks the itinerary menu
 * item and returns the list of the ListFragment tagged itinerary. rows renders that list as "type:
 * place" lines for whole-list comparisons. The insert helpers write raw itinerary rows for event
 * 101 straight into the provider.
 */
package org.lormetro.polarishtc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.TestData;
import org.lormetro.polarishtc.TestServer;
import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.Utils;
import org.lormetro.polarishtc.data.loaders.EventDataLoader;
import org.lormetro.polarishtc.fragment.list.ItineraryListFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItineraryTest {

    private EventsActivity activity;

    @Before
    public void answerTheForm() {
        TestServer.start();
        // Marks the start-up form as answered so it does not open over the event and its
        // itinerary.
        Utils.setAnsweredForm(RuntimeEnvironment.getApplication(), true);
    }

    /**
     * Opens the first stored event and its itinerary, and returns the itinerary's list once loaded.
     */
    private ListView openItinerary() throws InterruptedException {
        activity = Robolectric.buildActivity(EventsActivity.class).setup().get();
        ListView events = activity.findViewById(R.id.list_events);
        TestServer.waitFor(() -> events.getChildCount() > 0);
        events.performItemClick(events.getChildAt(0), 0, events.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.itinerary);
        // The itinerary is a support-library fragment, unlike the event pages reached through
        // getFragmentManager.
        ListView list = ((ListFragment) activity.getSupportFragmentManager().findFragmentByTag("itinerary")).getListView();
        // An itinerary with no entries never gets rows, so the wait also ends once the empty view
        // is set.
        TestServer.waitFor(() -> list.getCount() > 0 || list.getEmptyView() != null);
        return list;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Each row's kind and place, in the list's order.
     */
    private String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built afresh with no convertView, so every row is read, not only the
            // laid-out ones.
            View row = list.getAdapter().getView(i, null, list);
            rows.append(text(row, R.id.tv_itinerary_type)).append(": ").append(text(row, R.id.tv_itinerary_place)).append('\n');
        }
        return rows.toString();
    }

    @Test
    public void theItineraryIsRefreshedFromTheServerInDateOrder() throws InterruptedException {
        // The event alone, without its other data: no itinerary is stored yet.
        new EventDataLoader(RuntimeEnvironment.getApplication(), "SUMMIT26").loadInBackground();
        // Only the event was loaded, so the list opens on its empty view.
        ListView list = openItinerary();
        assertEquals(activity.getString(R.string.no_itinerary), ((TextView) list.getEmptyView()).getText().toString());

        // The refresh fetches the itinerary, giving five entries: two flights, one transfer, and a
        // check-in and check-out for the one hotel.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        TestServer.waitFor(() -> list.getCount() == 5);
        // Entries are in date order, which puts the check-out before the return flight.
        assertEquals("Outbound flight: Lima - Santiago\n"
                + "Transfer: Santiago airport - Hotel Demo Andes\n"
                + "Hotel check-in: Hotel Demo Andes\n"
                + "Hotel check-out: Hotel Demo Andes\n"
                + "Return flight: Santiago - Lima\n", rows(list));
        View flight = list.getAdapter().getView(0, null, list);
        assertEquals("October 12th, 2026", text(flight, R.id.tv_itinerary_date));
        // A flight's details join airline, number, departure and arrival times, with the booking
        // code on a second line.
        assertEquals("Example Air EX 402, departs 07:00 am, arrives 11:35 am\nBooking code QX7R2P",
                text(flight, R.id.tv_itinerary_details));
        View checkOut = list.getAdapter().getView(3, null, list);
        assertEquals("October 16th, 2026", text(checkOut, R.id.tv_itinerary_date));
        // A stay's details give address and phone, then the stay's dates with the confirmation,
        // then the observations, one per line.
        assertEquals("Av. Ejemplo 1500, Las Condes, phone +56220000513\n"
                        + "From October 12th, 2026 to October 16th, 2026, confirmation HDA-5521\nBreakfast included",
                text(checkOut, R.id.tv_itinerary_details));
        // Row 1, the transfer, shows its time and its observations.
        assertEquals("At 01:30 pm\nDriver waits at exit 3", text(list.getAdapter().getView(1, null, list), R.id.tv_itinerary_details));

        // Back returns to the open event.
        activity.onBackPressed();
        // Back removes the itinerary fragment and leaves the event's pager and title in place.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("itinerary"));
        assertNotNull(activity.findViewById(R.id.pager));
        assertEquals("Digital Care Summit 2026", activity.getSupportActionBar().getTitle().toString());
    }

    /**
     * Parses a date and time in the default time zone into epoch milliseconds, the form in which
     * the itinerary dates are inserted.
     */
    private static long at(String time) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(time).getTime();
    }

    /**
     * Arguments alternate key and value, so they must come in pairs; every value is stored as its
     * String.valueOf text, and fk_event_id is always 101, the event each test inserts first.
     */
    private static void insert(android.net.Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        values.put("fk_event_id", "101");
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        TestData.resolver().insert(uri, values);
    }

    /**
     * isReturn 1 makes a return flight and 0 an outbound one; only from, to, date and isReturn
     * vary between calls.
     */
    private static void insertFlight(String from, String to, String date, int isReturn) throws ParseException {
        insert(EventtoContract.Flight.CONTENT_URI, "flight_code", "C", "flight_date", at(date), "flight_airline", "A",
                "flight_number", "1", "flight_from", from, "flight_from_time", "", "flight_to", to, "flight_to_time", "",
                "is_return", isReturn);
    }

    /**
     * One stored stay becomes two entries, a check-in at in and a check-out at out.
     */
    private static void insertHotel(String name, String in, String out) throws ParseException {
        insert(EventtoContract.Hotel.CONTENT_URI, "hotel_name", name, "hotel_address", "", "hotel_phone", "",
                "check_in_date", at(in), "check_out_date", at(out), "observations", "");
    }

    @Test
    public void eachStayIsACheckInAndACheckOutAndEqualTimesKeepTheLoadOrder() throws Exception {
        TestData.insertEvent(101, "SUMMIT26", "Summit", 1, 111);
        // Rows go in out of date order, so the list's order comes from the times: 10-01 08:00
        // outbound flight; 10-01 15:00 check-in First; 10-03 11:00 check-in Second, the transfer,
        // check-out First; 10-05 10:00 return flight, then check-out Second.
        insertFlight("Home", "Away", "2026-10-05 10:00", 1);
        insertFlight("Away", "Home", "2026-10-01 08:00", 0);
        insertHotel("Second", "2026-10-03 11:00", "2026-10-05 10:00");
        insertHotel("First", "2026-10-01 15:00", "2026-10-03 11:00");
        insert(EventtoContract.Transportation.CONTENT_URI, "transportation_date", at("2026-10-03 11:00"),
                "transportation_time", "11:00 am", "transportation_from", "First", "transportation_to", "Second",
                "observations", "");

        // At one time: flights, then check-ins, then transfers, then check-outs.
        assertEquals("Outbound flight: Away - Home\n"
                + "Hotel check-in: First\n"
                + "Hotel check-in: Second\n"
                + "Transfer: First - Second\n"
                + "Hotel check-out: First\n"
                + "Return flight: Home - Away\n"
                + "Hotel check-out: Second\n", rows(openItinerary()));
    }

    @Test
    public void theShownItineraryFollowsChangesToItsDataWithoutRepeatingAnEntry() throws Exception {
        TestData.insertEvent(101, "SUMMIT26", "Summit", 1, 111);
        insertFlight("Away", "Home", "2026-10-01 08:00", 0);
        insertHotel("First", "2026-10-01 15:00", "2026-10-03 11:00");
        ListView list = openItinerary();
        // The outbound flight and the stay's check-in and check-out.
        assertEquals(3, list.getCount());

        // Inserting a row while the list is shown makes it reload without a refresh.
        insertFlight("Home", "Away", "2026-10-05 10:00", 1);
        // Waits for any change from three, then checks four entries with none repeated.
        TestServer.waitFor(() -> list.getCount() != 3);
        assertEquals("Outbound flight: Away - Home\n"
                + "Hotel check-in: First\n"
                + "Hotel check-out: First\n"
                + "Return flight: Home - Away\n", rows(list));

        // The itinerary is gone, as when a refresh finds none on the server.
        TestData.resolver().delete(EventtoContract.Flight.CONTENT_URI, null, null);
        TestData.resolver().delete(EventtoContract.Hotel.CONTENT_URI, null, null);
        // With both tables emptied the list reaches zero rows.
        TestServer.waitFor(() -> list.getCount() == 0);
    }

    @Test
    public void anItineraryBuiltWithoutArgumentsListsNone() throws InterruptedException {
        activity = Robolectric.buildActivity(EventsActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so the lookup below finds it; with no
        // arguments it still shows the no_itinerary empty view.
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.frame_events, ItineraryListFragment.newInstance(null), "itinerary").commitNow();
        ListView list = ((ListFragment) activity.getSupportFragmentManager().findFragmentByTag("itinerary")).getListView();
        TestServer.waitFor(() -> list.getEmptyView() != null);
        assertEquals(activity.getString(R.string.no_itinerary), ((TextView) list.getEmptyView()).getText().toString());
    }
}
