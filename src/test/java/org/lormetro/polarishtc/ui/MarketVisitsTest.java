/*
 * Robolectric tests of a stored event's market visits: the teams list, a team's map with numbered
 * pins, a visit's details with checks, developments and photos, and sending the visit report
 * online, offline or when the server cannot be reached. addTheEvent runs before each test.
 * openTeams then drives the events screen into the teams screen, while openVisit starts the
 * details screen directly with the extras a pin sends. fillAndSend completes and sends a report,
 * and the report tests read what TestServer recorded for each endpoint name through last. Lists
 * and images fill in after loading, so the tests use TestServer.waitFor with a condition on the
 * views before asserting.
 */
package org.lormetro.polarishtc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.maps.android.ui.IconGenerator;
import com.uber.sdk.android.rides.RequestButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.TestData;
import org.lormetro.polarishtc.TestServer;
import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.Utils;
import org.lormetro.polarishtc.data.adapter.ChooserAdapter;
import org.lormetro.polarishtc.fragment.dialog.DevelopmentDialogFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
public class MarketVisitsTest {

    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Before each test the form is marked as answered and event SUMMIT26 is added from the server,
     * so each test starts with event 101 stored.
     */
    @Before
    public void addTheEvent() {
        Utils.setAnsweredForm(RuntimeEnvironment.getApplication(), true);
        TestData.addEventFromServer("SUMMIT26");
    }

    /** Opens the stored event on the home screen and its market visits from the menu. */
    private MarketVisitTeamsActivity openTeams() throws InterruptedException {
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class).setup().get();
        ListView rows = events.findViewById(R.id.list_events);
        // Event rows appear only after loading, so the click waits for at least one row.
        TestServer.waitFor(() -> rows.getChildCount() > 0);
        // Clicks the first row with its view, position and the adapter's id for it, as a tap on
        // that row would.
        rows.performItemClick(rows.getChildAt(0), 0, rows.getAdapter().getItemId(0));
        shadowOf(events).clickMenuItem(R.id.market_visit);
        // Taking the started intent also removes it from the shadow's queue, so later reads see
        // only newer starts.
        Intent started = shadowOf(events).getNextStartedActivity();
        assertEquals("101", started.getStringExtra("event_id"));
        MarketVisitTeamsActivity teams = Robolectric.buildActivity(MarketVisitTeamsActivity.class, started).setup().get();
        RecyclerView list = teams.findViewById(R.id.recycler_market_visit_teams);
        // The event has two teams, A and B, and the list shows both rows before any test goes on.
        TestServer.waitFor(() -> list.getChildCount() == 2);
        return teams;
    }

    /**
     * row is a child index of the RecyclerView.
     */
    private static View team(MarketVisitTeamsActivity teams, int row) {
        return ((RecyclerView) teams.findViewById(R.id.recycler_market_visit_teams)).getChildAt(row);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheTeamsAndOpensATeamsMapOnceLocationIsAllowed() throws InterruptedException {
        MarketVisitTeamsActivity teams = openTeams();
        assertEquals("Market visits", teams.getSupportActionBar().getTitle().toString());
        assertEquals("A", text(team(teams, 0), R.id.tv_market_visit_group_name));
        assertEquals("B", text(team(teams, 1), R.id.tv_market_visit_group_name));

        // The first click asks for location.
        team(teams, 0).performClick();
        PermissionsRequest request = shadowOf(teams).getLastRequestedPermission();
        assertEquals(LOCATION[0], request.requestedPermissions[0]);
        // Any intent queued by the click is removed here, so the null check below is about the
        // denied answer alone.
        shadowOf(teams).getNextStartedActivity();
        teams.onRequestPermissionsResult(request.requestCode, LOCATION, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(teams).getNextStartedActivity());

        team(teams, 0).performClick();
        request = shadowOf(teams).getLastRequestedPermission();
        // The queue is cleared again, so the intent read next is the one started by the granted
        // answer.
        shadowOf(teams).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        teams.onRequestPermissionsResult(request.requestCode, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent map = shadowOf(teams).getNextStartedActivity();
        assertEquals(MarketVisitMapActivity.class.getName(), map.getComponent().getClassName());
        // The team id arrives as a long extra, and 0 is the default if it is missing.
        assertEquals(711, map.getLongExtra("group_id", 0));
        assertEquals("Team A", map.getStringExtra("group_name"));
        assertEquals("101", map.getStringExtra("event_id"));
    }

    @Test
    public void teamsRemovedFromTheEventLeaveTheList() throws InterruptedException {
        MarketVisitTeamsActivity teams = openTeams();
        // Removing the team rows for event 101 through the content resolver must empty the open
        // list without reopening the screen.
        TestData.resolver().delete(EventtoContract.VisitGroup.CONTENT_URI, "evento_id = ?", new String[]{"101"});
        RecyclerView list = teams.findViewById(R.id.recycler_market_visit_teams);
        TestServer.waitFor(() -> list.getChildCount() == 0);
    }

    /** The team's pins, in the order the map got them. */
    private static ImageView[] pins(ViewGroup mapView) {
        // Takes the first three ImageView children in child order; slots stay null until enough
        // pins exist, which lets a waiting test check the third slot.
        ImageView[] pins = new ImageView[3];
        for (int i = 0, found = 0; i < mapView.getChildCount() && found < 3; i++) {
            if (mapView.getChildAt(i) instanceof ImageView) {
                pins[found++] = (ImageView) mapView.getChildAt(i);
            }
        }
        return pins;
    }

    /** Keeps the text that IconGenerator writes on each pin (Robolectric's canvas draws no text). */
    @Implements(IconGenerator.class)
    public static class PinLabels {
        /**
         * Static, so labels from each makeIcon call pile up; the only test using this shadow
         * expects exactly "1", "2", "3".
         */
        static final List<String> labels = new ArrayList<>();

        @RealObject
        private IconGenerator generator;

        @Implementation
        protected Bitmap makeIcon(CharSequence text) {
            labels.add(text.toString());
            // The Direct reflector reaches the real makeIcon instead of this shadow again, so the
            // recorded call still returns a real bitmap.
            return reflector(Generator.class, generator).makeIcon(text);
        }

        @ForType(IconGenerator.class)
        interface Generator {
            @Direct
            Bitmap makeIcon(CharSequence text);
        }
    }

    @Test
    @Config(shadows = PinLabels.class)
    public void aTeamsMapPinsItsVisitsInOrderAndAPinOpensTheVisit() throws InterruptedException {
        // Granted first, so clicking the team starts its map without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        MarketVisitTeamsActivity teams = openTeams();
        team(teams, 0).performClick();
        MarketVisitMapActivity activity = Robolectric.buildActivity(MarketVisitMapActivity.class,
                shadowOf(teams).getNextStartedActivity()).setup().get();
        assertEquals("Team A", text(activity.getWindow().getDecorView(), R.id.tv_market_visit_group_name));
        SupportMapFragment mapFragment = (SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("map_fragment_visit").getChildFragmentManager().getFragments().get(0);
        ViewGroup mapView = (ViewGroup) mapFragment.getView();
        // Pins are added after the visits load, so the test waits until a third pin exists.
        TestServer.waitFor(() -> pins(mapView)[2] != null);

        ImageView[] pins = pins(mapView);
        // Each pin's content description is the visit id and name joined by "#".
        assertEquals("701#Clinica Demo Oriente", pins[0].getContentDescription());
        assertEquals("702#Hospital Demo Central", pins[1].getContentDescription());
        assertEquals("703#Laboratorio Demo Sur", pins[2].getContentDescription());
        // The pin labels are the visit order, 1 to 3, in the order the pins were made.
        assertEquals(Arrays.asList("1", "2", "3"), PinLabels.labels);
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(googleMap -> map[0] = googleMap);
        // The camera centers on the midpoint of the given latitudes and longitudes, e.g. (-33.4255
        // + -33.4900) / 2 = -33.45775, within 1e-9.
        assertEquals((-33.4255 - 33.4900) / 2, map[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals((-70.6110 - 70.6540) / 2, map[0].getCameraPosition().target.longitude, 1e-9);

        pins[1].performClick();
        RequestButton ride = activity.findViewById(R.id.btn_ride_uber);
        assertEquals(View.VISIBLE, ride.getVisibility());
        // The info window for the clicked pin is the map view's last child.
        View infoWindow = mapView.getChildAt(mapView.getChildCount() - 1);
        assertEquals("Hospital Demo Central", text(infoWindow, R.id.tv_event_name));
        assertEquals("Calle Ejemplo 900, Santiago", text(infoWindow, R.id.tv_event_location));
        // Clicking the info window opens the details of visit 702 with the team name and event id
        // passed along.
        infoWindow.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarketVisitDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(702, details.getLongExtra("client_visit_id", 0));
        assertEquals("Team A", details.getStringExtra("group_name"));
        assertEquals("101", details.getStringExtra("event_id"));
    }

    /** Opens a visit's details as its pin on the team's map does. */
    private MarketVisitDetailsActivity openVisit(long visitId) throws InterruptedException {
        // The same three extras the map's info window sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarketVisitDetailsActivity.class)
                .putExtra("client_visit_id", visitId).putExtra("group_name", "Team A").putExtra("event_id", "101");
        MarketVisitDetailsActivity activity = Robolectric.buildActivity(MarketVisitDetailsActivity.class, intent).setup().get();
        LinearLayout checks = activity.findViewById(R.id.ll_visit_checks);
        // The screen counts as loaded once the check rows appear.
        TestServer.waitFor(() -> checks.getChildCount() > 0);
        return activity;
    }

    @Test
    public void aVisitShowsItsClientAndItsDevelopmentWithItsImage() throws InterruptedException {
        MarketVisitDetailsActivity activity = openVisit(701);
        assertEquals("Team A", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Clinica Demo Oriente", text(activity.getWindow().getDecorView(), R.id.tv_visit_name));
        assertEquals("Av. Muestra 220, Providencia", text(activity.getWindow().getDecorView(), R.id.tv_visit_address));
        LinearLayout developments = activity.findViewById(R.id.ll_visit_developments);
        assertEquals(1, developments.getChildCount());

        developments.getChildAt(0).performClick();
        // Runs the fragment transaction so the development dialog can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("development");
        assertEquals("Telemedicine suite", text(dialog.getView(), R.id.dialog_title));
        assertEquals("Six video consultation rooms.", text(dialog.getView(), R.id.dialog_content));
        // The image address is built on the test server's base address, so the dialog's image can
        // load from it.
        assertEquals(TestServer.start().getUrl() + "/uploads/0b5e6c1a-7d2f-4e3b-9a01-000000000731/suite.png",
                dialog.getArguments().getString("dialog_image_url"));
        ImageView image = dialog.getView().findViewById(R.id.photoview);
        // The dialog's image view gets a drawable only once the image has loaded.
        TestServer.waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void aTickedCheckStaysTickedWhenTheChecksAreShownAgain() throws InterruptedException {
        MarketVisitDetailsActivity activity = openVisit(701);
        LinearLayout checks = activity.findViewById(R.id.ll_visit_checks);
        // Ticks the first check before the check rows are rebuilt.
        checks.getChildAt(0).performClick();
        // A check arrives while the visit is open, so its rows are built again.
        ContentValues added = new ContentValues();
        added.put("fk_client_visit_id", 701);
        added.put("check_id", 769);
        added.put("check_name", "Saw the pharmacy");
        added.put("check_order", 9);
        added.put("evento_id", 101);
        TestData.resolver().insert(EventtoContract.VisitCheck.CONTENT_URI, added);
        // One inserted check makes four rows, which shows the rows were built again.
        TestServer.waitFor(() -> checks.getChildCount() == 4);
        assertTrue(((Checkable) checks.getChildAt(0).findViewById(R.id.check)).isChecked());
    }

    @Test
    public void aDevelopmentsImageAtASecureAddressIsAskedFor() throws Exception {
        MarketVisitDetailsActivity activity = openVisit(701);
        // Port 0 picks a free port, and the 10-second accept timeout makes the test fail with an
        // exception if no request ever arrives.
        try (ServerSocket images = new ServerSocket(0)) {
            images.setSoTimeout(10000);
            DevelopmentDialogFragment.newInstance("Telemedicine suite", "Six video consultation rooms.",
                    "https://localhost:" + images.getLocalPort() + "/suite.png").show(activity.getFragmentManager(), "development");
            shadowOf(Looper.getMainLooper()).idle();
            // A connection accepted at all shows the dialog asked for the https image; it is
            // closed at once since nothing more is checked.
            images.accept().close();
        }
    }

    /** Picks a photo file and gives it the caption, as the gallery and the caption dialog do. */
    private static void addPhoto(Activity activity, String caption) throws IOException {
        // A five-byte temporary file, later reported by the server as "bytes":5.
        File photo = File.createTempFile("visit", ".jpg");
        photo.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3, 4, 5});
        }
        activity.findViewById(R.id.btn_add_photo).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Adding a photo must open a content picker, answered here with the file's Uri as if a
        // file were chosen.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The caption dialog is the latest one shown, so it is filled and confirmed with its
        // positive button.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(caption);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void aPhotoRowReusedForARowWithoutAFileShowsNoPhoto() throws InterruptedException {
        MarketVisitDetailsActivity activity = openVisit(701);
        HashMap<String, String> photo = new HashMap<>();
        // A relative path, resolved against the working directory the tests run in.
        photo.put("prefix_new_file_path_string", new File("stubs/server/eventserver/placeholder.png").getAbsolutePath());
        HashMap<String, String> captionOnly = new HashMap<>();
        captionOnly.put("prefix_comment_string", "Waiting room");
        ChooserAdapter photos = new ChooserAdapter(activity, new ArrayList<>(Arrays.asList(photo, captionOnly)));
        LinearLayout box = activity.findViewById(R.id.ll_visit_photos);
        View row = photos.getView(0, null, box);
        box.addView(row);
        ImageView thumbnail = row.findViewById(R.id.thumbnail);
        TestServer.waitFor(() -> thumbnail.getDrawable() != null);

        // Passing the old row as the view to reuse means the adapter must clear what the first
        // entry set.
        photos.getView(1, row, box);
        assertEquals("Waiting room", text(row, R.id.info_view));
        assertNull(thumbnail.getDrawable());
    }

    /** "&" and "#" would end the comment in the report's address unless it is encoded. */
    private static final String COMMENT = "Lens line & R&D lab run at full speed #1";

    /** Ticks two checks, adds two photos and removes one, comments, rates and sends. */
    private MarketVisitDetailsActivity fillAndSend() throws Exception {
        MarketVisitDetailsActivity activity = openVisit(701);
        LinearLayout checks = activity.findViewById(R.id.ll_visit_checks);
        // The visit starts with three checks, in the order shown.
        assertEquals(3, checks.getChildCount());
        assertEquals("Saw a video consultation", text(checks.getChildAt(0), android.R.id.text1));
        // Row 0 is ticked, untoggled and ticked again, and row 2 is ticked once, so two checks end
        // up ticked.
        checks.getChildAt(0).performClick();
        checks.getChildAt(2).performClick();
        checks.getChildAt(0).performClick();
        checks.getChildAt(0).performClick();

        addPhoto(activity, "Entrance");
        addPhoto(activity, "Waiting room");
        LinearLayout photos = activity.findViewById(R.id.ll_visit_photos);
        assertEquals("Photos: 2", text(activity.getWindow().getDecorView(), R.id.tv_visit_photos));
        // Removing the first photo leaves only "Waiting room", and the count label follows.
        photos.getChildAt(0).findViewById(R.id.btn_remove).performClick();
        assertEquals("Photos: 1", text(activity.getWindow().getDecorView(), R.id.tv_visit_photos));
        assertEquals("Waiting room", text(photos.getChildAt(0), R.id.info_view));

        ((TextView) activity.findViewById(R.id.et_visit_comment)).setText(COMMENT);
        ((RatingBar) activity.findViewById(R.id.rb_visit_rate)).setRating(4);
        activity.findViewById(R.id.btn_send_visit).performClick();
        // Sending finishes the screen, so the wait ends once it is finishing.
        TestServer.waitFor(activity::isFinishing);
        return activity;
    }

    /** What the stand-in recorded last under the name (the tests share one stand-in). */
    private static String last(String name) {
        // Records accumulate over the whole run, so the latest entry is the one sent by the
        // calling test; an empty list throws.
        List<String> records = TestServer.start().records(name);
        return records.get(records.size() - 1);
    }

    @Test
    public void aSentReportReachesTheServerWithItsChecksAndPhotos() throws Exception {
        fillAndSend();
        // The success toast confirms the online send.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.visit_sent), ShadowToast.getTextOfLatestToast());
        String report = last("visitas_enviadas");
        assertTrue(report, report.contains("\"cliente_visita_id\":701") && report.contains("\"evento_id\":101")
                && report.contains("\"usuario_id\":121") && report.contains("\"comentario\":\"" + COMMENT + "\"")
                && report.contains("\"calificacion\":4"));
        // The report's numeric encuesta_id is pulled out so the check and photo records can be
        // matched to it.
        String reportId = report.replaceAll(".*\"encuesta_id\":(\\d+).*", "$1");
        // Only the two ticked checks are sent, with the report's id.
        assertEquals("{\"encuesta_id\":" + reportId + ",\"cliente_visita_exito_id\":[764,761]}", last("visitas_checks"));
        String photo = last("visitas_imagenes");
        // Only the remaining photo is sent, with its caption and all five bytes.
        assertTrue(photo, photo.startsWith("{\"encuesta_id\":" + reportId + ",\"comentario\":\"Waiting room\"")
                && photo.endsWith("\"bytes\":5}"));

        MarketVisitDetailsActivity again = openVisit(701);
        // A visit already sent opens with sending disabled, and its checks no longer tick.
        assertFalse(again.findViewById(R.id.btn_send_visit).isEnabled());
        LinearLayout checks = again.findViewById(R.id.ll_visit_checks);
        checks.getChildAt(0).performClick();
        assertFalse(((Checkable) checks.getChildAt(0).findViewById(R.id.check)).isChecked());
    }

    @Test
    public void offlineTheReportAndItsPhotosAreKept() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app treats itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The count before sending is compared at the end to show nothing reached the server.
        int reports = TestServer.start().records("visitas_enviadas").size();
        fillAndSend();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.success_question_sent_content_fail),
                ShadowToast.getTextOfLatestToast());
        // Offline, the report and its one remaining photo are kept in the pending tables with the
        // visit, event, user, comment and rating.
        try (Cursor visit = TestData.resolver().query(EventtoContract.PendingVisitUser.CONTENT_URI, null, null, null, null);
             Cursor photo = TestData.resolver().query(EventtoContract.PendingVisitImage.CONTENT_URI, null, null, null, null)) {
            assertTrue(visit.moveToFirst());
            assertEquals(701, visit.getLong(visit.getColumnIndexOrThrow("visit_client_id")));
            assertEquals(101, visit.getLong(visit.getColumnIndexOrThrow("visit_event_id")));
            assertEquals(121, visit.getLong(visit.getColumnIndexOrThrow("visit_client_user_id")));
            assertEquals(COMMENT, visit.getString(visit.getColumnIndexOrThrow("visit_client_comment")));
            assertEquals(4, visit.getInt(visit.getColumnIndexOrThrow("visit_client_rate")));
            assertTrue(photo.moveToFirst());
            assertEquals(1, photo.getCount());
            assertEquals("Waiting room", photo.getString(photo.getColumnIndexOrThrow("client_image_comment")));
            assertEquals(701, photo.getLong(photo.getColumnIndexOrThrow("fk_client_visit_id")));
        }
        assertEquals(reports, TestServer.start().records("visitas_enviadas").size());
    }

    @Test
    public void aReportTheServerDidNotGetCanBeSentAgain() throws Exception {
        MarketVisitDetailsActivity activity = openVisit(701);
        // The send runs while the server cannot be reached, and the block waits until a toast
        // appears.
        TestServer.unreachable(() -> {
            activity.findViewById(R.id.btn_send_visit).performClick();
            TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            return null;
        });
        // The error toast shows, sending stays enabled and the screen stays open, so the report
        // can be sent again.
        assertEquals(activity.getString(R.string.error_server_try_later), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.btn_send_visit).isEnabled());
        assertFalse(activity.isFinishing());
    }
}
