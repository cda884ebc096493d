/*
 * Robolectric tests of an opened event's five tabs in EventsActivity: summary, program, live,
 * speakers and notifications. Each test stores an event, either from the test server through
 * TestData.addEventFromServer or row by row. openEvent then launches the activity and clicks the
 * first row of the events list. The controller and activity fields it sets are what page and
 * showTab read. page finds a tab's fragment by the tag "page:<index>" inside the "event_pager"
 * fragment, and showTab clicks the tab in the indicator and polls until that page's list has
 * laid-out rows. Loads finish asynchronously, so assertions sit behind TestServer.waitFor or an
 * idle of the main looper.
 */
package org.lormetro.polarishtc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.TestData;
import org.lormetro.polarishtc.TestServer;
import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.Utils;
import org.lormetro.polarishtc.data.adapter.SessionCursorAdapter;
import org.lormetro.polarishtc.data.loaders.OthersDataLoader;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EventTabsTest {

    /**
     * Positions of the tabs, used both as the child index in R.id.indicator and as the suffix of a
     * page's fragment tag, so they must follow the shown tab order; the summary test checks that
     * there are five and that position 4 reads Notifications.
     */
    private static final int SUMMARY = 0;
    private static final int PROGRAM = 1;
    private static final int LIVE = 2;
    private static final int SPEAKERS = 3;
    private static final int NOTIFICATIONS = 4;

    /**
     * Set by openEvent and replaced after controller.recreate, since the recreated screen is a new
     * activity instance.
     */
    private ActivityController<EventsActivity> controller;
    private EventsActivity activity;

    @Before
    public void answerTheForm() {
        TestServer.start();
        // Marking the start-up form as answered before any activity is built keeps the form
        // dialog, which EventsActivityTest exercises, from opening over the events.
        Utils.setAnsweredForm(RuntimeEnvironment.getApplication(), true);
    }

    /**
     * Needs at least one stored event; setup runs the activity through create, start and resume,
     * and the events list fills asynchronously, hence the wait before the click.
     */
    private void openEvent() throws InterruptedException {
        controller = Robolectric.buildActivity(EventsActivity.class).setup();
        activity = controller.get();
        final ListView events = activity.findViewById(R.id.list_events);
        TestServer.waitFor(() -> events.getChildCount() > 0);
        events.performItemClick(events.getChildAt(0), 0, events.getAdapter().getItemId(0));
        // Runs the work the item click posted to the main thread, so the event's pager exists when
        // the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null while the pager or the page fragment is missing or has no view yet, which lets
     * showTab poll it before the page is created.
     */
    private View page(int tab) {
        android.app.Fragment pager = activity.getFragmentManager().findFragmentByTag("event_pager");
        android.app.Fragment page = pager == null ? null : pager.getChildFragmentManager().findFragmentByTag("page:" + tab);
        return page == null ? null : page.getView();
    }

    /**
     * Shows the tab and returns its list once it has rows.
     */
    private ListView showTab(int tab, int listId) throws InterruptedException {
        ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(tab).performClick();
        // A one-element array because the lambda can only capture effectively final locals; the
        // poll writes the found list here for the return.
        final ListView[] list = new ListView[1];
        TestServer.waitFor(() -> {
            View page = page(tab);
            list[0] = page == null ? null : page.findViewById(listId);
            // Waiting for laid-out children, not just an adapter, lets callers read rows with
            // getChildAt.
            return list[0] != null && list[0].getChildCount() > 0;
        });
        return list[0];
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Today's date shifted by offset days, in the format the sessions are stored with; for example
     * day(-1) is yesterday and day(1) is tomorrow, and the product with 86400000L, the
     * milliseconds in a day, is computed in long arithmetic.
     */
    private String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    @Test
    public void theSummaryShowsTheEventItsWeatherAndItsDocuments() throws InterruptedException {
        TestData.addEventFromServer("SUMMIT26");
        openEvent();
        assertEquals("Digital Care Summit 2026", activity.getSupportActionBar().getTitle().toString());
        ViewGroup tabs = activity.findViewById(R.id.indicator);
        assertEquals(5, tabs.getChildCount());
        assertEquals("Notifications", ((TextView) tabs.getChildAt(NOTIFICATIONS)).getText().toString());

        final View summary = page(SUMMARY);
        final RecyclerView forecast = summary.findViewById(R.id.recycler_weather);
        // The forecast adapter is set only once the weather has loaded, so the weather text below
        // is read after this wait.
        TestServer.waitFor(() -> forecast.getAdapter() != null);
        assertEquals("October 13th, 2026 – October 15th, 2026", text(summary, R.id.tv_event_dates));
        assertTrue(text(summary, R.id.tv_event_place).startsWith("Andes Convention Centre"));
        assertEquals("Santiago, CL: 15°C now", text(summary, R.id.tv_weather));
        assertEquals(4, forecast.getAdapter().getItemCount());

        ListView documents = summary.findViewById(R.id.list_documents);
        // Documents load separately from the event; the server's event has three.
        TestServer.waitFor(() -> documents.getAdapter().getCount() == 3);
        // A row built with no convertView, so its text does not depend on what is laid out;
        // position 1 is the programme.
        View programme = documents.getAdapter().getView(1, null, documents);
        assertEquals("Programme", text(programme, R.id.tv_document_name));
        documents.performItemClick(programme, 1, documents.getAdapter().getItemId(1));
        // Robolectric records the intent instead of starting anything; a document opens as an
        // ACTION_VIEW whose URL ends in the document's path.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().endsWith("/sites/summit-site/documentos/summit26-programme.pdf"));

        // Back closes the event, its pages with it.
        activity.onBackPressed();
        // Lets the back navigation's fragment pop finish before checking that the pager and page 0
        // are gone and the title is the app name again.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.pager));
        assertNull(activity.getFragmentManager().findFragmentByTag("page:0"));
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle().toString());
    }

    // Tall enough for every session, so the list's scroll to a picked day ends at once.
    @Test
    @Config(qualifiers = "h2000dp")
    public void theProgramGoesByDayAndFiltersByTrack() throws InterruptedException {
        TestData.addEventFromServer("SUMMIT26");
        openEvent();
        // android.R.id.list is the page's session list; with the server's data it holds seven
        // sessions over three days.
        ListView sessions = showTab(PROGRAM, android.R.id.list);

        // Each day starts with its date, and its sessions are numbered from 01.
        String[] headers = new String[7];
        String[] numbers = new String[7];
        // Hidden date headers are recorded as empty strings, so the joined string below shows
        // where each day starts: rows 0, 3 and 5, giving days of three, two and two sessions, each
        // numbered from 01.
        for (int i = 0; i < 7; i++) {
            View row = sessions.getAdapter().getView(i, null, sessions);
            headers[i] = row.findViewById(R.id.tv_date_header).getVisibility() == View.VISIBLE
                    ? text(row, R.id.tv_date_header) : "";
            numbers[i] = text(row, R.id.tv_session_number);
        }
        assertEquals("October 13th, 2026|||October 14th, 2026||October 15th, 2026|", String.join("|", headers));
        assertEquals("01 02 03 01 02 01 02", String.join(" ", numbers));

        // The days picker lists the days; picking the third shows its first session.
        View page = page(PROGRAM);
        ListView picker = page.findViewById(R.id.list_schedule);
        // The dates and tracks pickers share the list R.id.list_schedule; this button fills it
        // with the dates.
        page.findViewById(R.id.btn_show_dates).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, picker.getAdapter().getCount());
        // The third day sits at position 3 of the four entries, so the days start at position 1.
        assertEquals("October 15th, 2026", text(picker.getAdapter().getView(3, null, picker), R.id.tv_date_schedule));
        // The click is sent with no row view, only position 3 and id 3.
        picker.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        // Picking a day hides the picker wrapper with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.ll_wrapper_dates).getVisibility());
        // Day index 2 is the third day, and its first session is row 5, matching the third header
        // found above.
        assertEquals(5, ((SessionCursorAdapter) sessions.getAdapter()).getDayPosition(2));

        // The tracks picker filters the sessions by track.
        page.findViewById(R.id.btn_show_tracks).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Keynotes", text(picker.getAdapter().getView(1, null, picker), R.id.tv_date_schedule));
        picker.performItemClick(null, 1, 1);
        // Filtering reloads the sessions, so the wait is on the count dropping from seven to the
        // three keynote sessions.
        TestServer.waitFor(() -> sessions.getAdapter().getCount() == 3);
        // The chosen track's name replaces the selector's label.
        assertEquals("Keynotes", text(page, R.id.tv_session_type_select));
        assertEquals("Closing keynote", text(sessions.getAdapter().getView(2, null, sessions), R.id.tv_session_name));
    }

    @Test
    public void liveShowsTheRunningSessionsElseTheNextElseTheLast() throws InterruptedException {
        // Session 401 ended yesterday, 402 runs all of today, 403 and 404 both start at 09:00
        // tomorrow and 405 starts later tomorrow, so each deletion below moves the tab to its next
        // case.
        TestData.insertEvent(101, "SUMMIT26", "Summit", 1, 111);
        TestData.insertSpeaker(101, 301, "Ines Valdoria");
        TestData.insertSession(101, 401, 301, 1, day(-1), "09:00:00", "10:00:00");
        TestData.insertSession(101, 402, 301, 1, day(0), "00:00:00", "23:59:00");
        TestData.insertSession(101, 403, 301, 1, day(1), "09:00:00", "10:00:00");
        TestData.insertSession(101, 404, 301, 1, day(1), "09:00:00", "11:00:00");
        TestData.insertSession(101, 405, 301, 1, day(1), "12:00:00", "13:00:00");
        openEvent();

        ListView live = showTab(LIVE, android.R.id.list);
        // With 402 running now, it alone is listed.
        assertEquals(1, live.getAdapter().getCount());
        assertEquals("Session 402", text(live.getAdapter().getView(0, null, live), R.id.tv_session_name_live));

        TestData.resolver().delete(EventtoContract.Session.CONTENT_URI, "session_id = 402", null);
        // No session runs now, so the tab shows the sessions at the next start time, 403 and 404
        // at 09:00 tomorrow, but not 405 at 12:00; 404 is second.
        TestServer.waitFor(() -> live.getAdapter().getCount() == 2);
        assertEquals("Session 404", text(live.getAdapter().getView(1, null, live), R.id.tv_session_name_live));

        // Deletes 403, 404 and 405, leaving only the past session 401, which is shown as the last
        // one.
        TestData.resolver().delete(EventtoContract.Session.CONTENT_URI, "session_id > 402", null);
        TestServer.waitFor(() -> live.getAdapter().getCount() == 1
                && text(live.getAdapter().getView(0, null, live), R.id.tv_session_name_live).equals("Session 401"));
    }

    /** Whether the row's speaker area opens the speaker, and whether its arrow shows. */
    private static String speaker(View row, int wrapperId, int arrowId) {
        // The arrow counts as shown when its drawable is anything but a ColorDrawable.
        return row.findViewById(wrapperId).hasOnClickListeners() + " "
                + !(((ImageView) row.findViewById(arrowId)).getDrawable() instanceof ColorDrawable);
    }

    /** Binds one row view to the session with a speaker, then to the one without, then back. */
    private void rebindSpeakerRows(ListView list, int wrapperId, int arrowId, int nameId) {
        // The two sessions share their times, so their order is not fixed; named is the index of
        // the one whose speaker name is not empty, for example 1 when row 0 has the empty name.
        int named = text(list.getAdapter().getView(0, null, list), nameId).isEmpty() ? 1 : 0;
        View row = list.getAdapter().getView(named, null, list);
        assertEquals("true true", speaker(row, wrapperId, arrowId));
        // Rebinding the same view as convertView checks that the adapter removes the click
        // listener and the arrow it set for the previous session.
        list.getAdapter().getView(1 - named, row, list);
        assertEquals("false false", speaker(row, wrapperId, arrowId));
        list.getAdapter().getView(named, row, list);
        assertEquals("true true", speaker(row, wrapperId, arrowId));
    }

    @Test
    public void aRecycledRowOffersTheSpeakerOnlyWhenItsSessionHasOne() throws InterruptedException {
        TestData.insertEvent(101, "SUMMIT26", "Summit", 1, 111);
        TestData.insertSpeaker(101, 301, "Ines Valdoria");
        // A speaker with an empty name counts as no speaker.
        TestData.insertSpeaker(101, 302, "");
        TestData.insertSession(101, 401, 301, 1, day(0), "00:00:00", "23:59:00");
        TestData.insertSession(101, 402, 302, 1, day(0), "00:00:00", "23:59:00");
        openEvent();
        // The same rebinding check runs on the program tab and then on the live tab, each with its
        // own row view ids.
        rebindSpeakerRows(showTab(PROGRAM, android.R.id.list),
                R.id.rl_speaker_wrapper, R.id.iv_arrow_speaker, R.id.tv_speaker_name);
        rebindSpeakerRows(showTab(LIVE, android.R.id.list),
                R.id.rl_speaker_wrapper_live, R.id.iv_arrow_speaker_live, R.id.tv_speaker_name_live);
    }

    @Test
    public void aRecreatedScreenKeepsTheTabsAndClosingTheEventLeavesNoPage() throws InterruptedException {
        TestData.addEventFromServer("SUMMIT26");
        openEvent();
        showTab(NOTIFICATIONS, android.R.id.list);
        // recreate destroys the activity and builds a new one, which controller.get returns; the
        // old reference would point at the destroyed screen.
        controller.recreate();
        activity = controller.get();
        showTab(NOTIFICATIONS, android.R.id.list);

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // After closing the event, no fragment whose tag starts with page: may remain at the
        // activity level; String.valueOf turns a null tag into text so it neither throws nor
        // matches, and the tag serves as the failure message.
        for (android.app.Fragment left : activity.getFragmentManager().getFragments()) {
            assertFalse(String.valueOf(left.getTag()), String.valueOf(left.getTag()).startsWith("page:"));
        }
    }

    @Test
    public void theSpeakersAreListedByName() throws InterruptedException {
        TestData.addEventFromServer("SUMMIT26");
        openEvent();
        ListView speakers = showTab(SPEAKERS, android.R.id.list);
        // The wait is on the server's full count of four speakers; positions 0 and 3 are the first
        // and last by name.
        TestServer.waitFor(() -> speakers.getAdapter().getCount() == 4);
        assertEquals("Daniel Krebsfeld", text(speakers.getAdapter().getView(0, null, speakers), R.id.tv_speaker_name));
        assertEquals("Tomas Ferrand", text(speakers.getAdapter().getView(3, null, speakers), R.id.tv_speaker_name));
    }

    @Test
    public void anOpenedNotificationIsShownAndMarkedRead() throws InterruptedException {
        TestData.addEventFromServer("SUMMIT26");
        openEvent();
        ListView notifications = showTab(NOTIFICATIONS, android.R.id.list);
        // The notification's message is what the row and the dialog title show, and the read-flag
        // query below selects by it.
        assertEquals("Room change", text(notifications.getChildAt(0), R.id.tv_notification));

        notifications.performItemClick(notifications.getChildAt(0), 0, notifications.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Room change", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Remote monitoring at scale moves to Room A."));

        // Opening the notification sets notification_read to 1 in the provider asynchronously;
        // each poll opens a new cursor, which try-with-resources closes.
        TestServer.waitFor(() -> {
            try (Cursor read = TestData.resolver().query(EventtoContract.Notification.CONTENT_URI,
                    new String[]{"notification_read"}, "notification_message = 'Room change'", null, null)) {
                return read.moveToFirst() && read.getInt(0) == 1;
            }
        });

        // Once the notifications are gone, the tab says so instead of showing them.
        TestData.resolver().delete(EventtoContract.Notification.CONTENT_URI, null, null);
        // getCount on the ListView follows its adapter, which reloads after the provider delete.
        TestServer.waitFor(() -> notifications.getCount() == 0);
        assertEquals(activity.getString(R.string.error_no_notifications),
                ((TextView) notifications.getEmptyView()).getText().toString());
    }

    @Test
    public void theOpenEventFollowsTheUpdateBroadcasts() throws InterruptedException {
        TestData.addEventFromServer("SUMMIT26");
        openEvent();
        final TextView weather = page(SUMMARY).findViewById(R.id.tv_weather);
        // The first weather text comes from the venue's stored coordinates.
        TestServer.waitFor(() -> weather.getText().toString().startsWith("Santiago"));

        // The venue moves: only the broadcasts make the summary read it again.
        ContentValues bogota = new ContentValues();
        bogota.put("location_latitude", 4.658);
        bogota.put("location_longitude", -74.056);
        TestData.resolver().update(EventtoContract.Location.buildItemUri(111), bogota, null, null);
        // The summary reloads on this global broadcast carrying OthersDataLoader.KEY_BROADCAST.
        activity.sendBroadcast(new Intent(OthersDataLoader.KEY_BROADCAST));
        TestServer.waitFor(() -> weather.getText().toString().startsWith("Bogota"));

        bogota.put("location_latitude", -33.415);
        bogota.put("location_longitude", -70.585);
        TestData.resolver().update(EventtoContract.Location.buildItemUri(111), bogota, null, null);
        // The other reload signal is a local broadcast named finished_downloading_images, which
        // moves the weather back to Santiago.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("finished_downloading_images"));
        TestServer.waitFor(() -> weather.getText().toString().startsWith("Santiago"));
    }
}
