/*
 * Robolectric tests that drive the event screens through their widgets. Each test seeds events
 * with TestData, opens one from the EventsActivity list, then clicks tabs, rows, menu items and
 * buttons, and checks the fragments, started intents and dialogs that result. The helpers share
 * the activity field, which openEvent sets and every other helper reads, so openEvent has to run
 * first. After each click the paused main looper is idled so that posted work and fragment
 * transactions land before the asserts. Data that arrives later is awaited with TestServer.waitFor
 * on a condition. installApp registers a fake text/plain share target with the package manager, so
 * code that looks for a Twitter client can find one.
 */
package org.lormetro.polarishtc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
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
import org.lormetro.polarishtc.fragment.SpeakerDetailsFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Speaker details, sponsors and social links.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    /**
     * Tab positions, used both as the child index in the indicator view group and as the suffix of
     * the "page:" fragment tags, so SPEAKERS picks indicator child 3 and page "page:3".
     */
    private static final int PROGRAM = 1;
    private static final int LIVE = 2;
    private static final int SPEAKERS = 3;

    /**
     * Null until openEvent builds the activity; page, showTab, details and back all read it.
     */
    private EventsActivity activity;

    @Before
    public void answerTheForm() {
        // Started before any activity is built, so the screens can load from it.
        TestServer.start();
        // The answered-form flag is set in app state before EventsActivity is built, because the
        // activity reads it as it starts.
        Utils.setAnsweredForm(RuntimeEnvironment.getApplication(), true);
    }

    /**
     * Builds EventsActivity through its full setup, waits for the row at position to exist, then
     * clicks it with the adapter's own id, just as a tap would.
     */
    private void openEvent(int position) throws InterruptedException {
        activity = Robolectric.buildActivity(EventsActivity.class).setup().get();
        final ListView events = activity.findViewById(R.id.list_events);
        // The check is greater than position, not greater than zero, so getChildAt(position) is
        // not null. Position 1 needs at least two laid-out rows.
        TestServer.waitFor(() -> events.getChildCount() > position);
        events.performItemClick(events.getChildAt(position), position, events.getAdapter().getItemId(position));
        // Idling runs the transaction that puts the event pager on screen before any tab is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The page fragment lives in the child manager of the fragment tagged "event_pager". This
     * returns null while that page is not yet created, and throws a NullPointerException if the
     * pager itself is absent.
     */
    private Fragment page(int tab) {
        return activity.getFragmentManager().findFragmentByTag("event_pager").getChildFragmentManager()
                .findFragmentByTag("page:" + tab);
    }

    /**
     * Clicks indicator child tab, then waits until that page exists, has a view, and its list
     * shows at least one row. It returns that list.
     */
    private ListView showTab(int tab) throws InterruptedException {
        ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(tab).performClick();
        // page(tab) is looked up again on each poll because the page fragment may only be created
        // after the click.
        TestServer.waitFor(() -> page(tab) != null && page(tab).getView() != null
                && ((ListView) page(tab).getView().findViewById(android.R.id.list)).getChildCount() > 0);
        return page(tab).getView().findViewById(android.R.id.list);
    }

    /**
     * What lies on top of the tab's list.
     */
    private Fragment details(int tab) {
        // Returns null when nothing sits in the page's frame_page container.
        return page(tab).getChildFragmentManager().findFragmentById(R.id.frame_page);
    }

    private String text(View view, int id) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void click(View view, int id) {
        view.findViewById(id).performClick();
        // Idling here lets fragment transactions, dialogs and started intents caused by the click
        // exist before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void back() {
        // The looper is idled after Back so the fragment pop has finished when the next assert
        // runs.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void installApp(String packageName) {
        // The ResolveInfo carries only a package and an activity name, which is package +
        // ".Share", for example "com.twitter.android.Share".
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".Share";
        // Registered against a bare intent that has only the text/plain type.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent().setType("text/plain"), app);
    }

    @Test
    public void aSpeakerPickedInATabShowsOverItsListAndBackReturnsToTheList() throws InterruptedException {
        TestData.addEventFromServer("SUMMIT26");
        openEvent(0);
        int[] tabs = {PROGRAM, LIVE, SPEAKERS};
        // The id of the view clicked inside the row on each tab. The 0 for SPEAKERS is never read,
        // because that tab clicks the row itself.
        int[] speakerViews = {R.id.rl_speaker_wrapper, R.id.rl_speaker_wrapper_live, 0};
        // Per tab, the row view that holds the name. It is compared with the name shown by the
        // details.
        int[] speakerNames = {R.id.tv_speaker_name, R.id.tv_speaker_name_live, R.id.tv_speaker_name};
        for (int i = 0; i < tabs.length; i++) {
            ListView list = showTab(tabs[i]);
            View row = list.getChildAt(0);
            // On the speakers tab the whole row is an item click. On the other tabs the speaker
            // wrapper inside the row is clicked.
            if (tabs[i] == SPEAKERS) {
                list.performItemClick(row, 0, list.getAdapter().getItemId(0));
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                click(row, speakerViews[i]);
            }
            assertTrue(details(tabs[i]) instanceof SpeakerDetailsFragment);
            // The details show the same speaker as the clicked row.
            assertEquals(text(row, speakerNames[i]), text(details(tabs[i]).getView(), R.id.tv_speaker_name));
            back();
            // The first Back only removes the details; the pager stays, so Back goes one layer at
            // a time.
            assertFalse(details(tabs[i]) instanceof SpeakerDetailsFragment);
            assertNotNull(activity.findViewById(R.id.pager));
        }
        // A second Back closes the event.
        back();
        assertNull(activity.findViewById(R.id.pager));
    }

    @Test
    public void aSpeakersDetailsOpenTheLinkTheMailAndATweetWithoutATwitterClient() throws InterruptedException {
        TestData.addEventFromServer("SUMMIT26");
        openEvent(0);
        ListView speakers = showTab(SPEAKERS);
        // The second speaker row (index 1) is opened, and its fields are checked below.
        speakers.performItemClick(speakers.getChildAt(1), 1, speakers.getAdapter().getItemId(1));
        shadowOf(Looper.getMainLooper()).idle();
        View shown = details(SPEAKERS).getView();
        assertEquals("Ines Valdoria", text(shown, R.id.tv_speaker_name));
        assertEquals("Chief Medical Officer", text(shown, R.id.tv_speaker_position));
        assertEquals("Example Health Co.", text(shown, R.id.tv_speaker_company));
        assertEquals("Physician running remote care programmes.", text(shown, R.id.tv_speaker_cv));

        // LinkedIn: the page over the event, closed by Back, which leaves the details.
        click(shown, R.id.btn_linkedin);
        // The social fragment is found in the activity's fragment manager, not the page's, so it
        // covers the whole event.
        Fragment web = activity.getFragmentManager().findFragmentByTag("social_fragment");
        assertEquals("https://example.com/in/ivaldoria", web.getArguments().getString("url"));
        back();
        assertNull(activity.getFragmentManager().findFragmentByTag("social_fragment"));
        // After Back closes the web page, the speaker details are still on top of the list.
        assertTrue(details(SPEAKERS) instanceof SpeakerDetailsFragment);

        click(shown, R.id.btn_mail);
        // The mail button starts a chooser. The mail intent itself travels in its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Scheme and address are rebuilt as "mailto:" plus the scheme-specific part and compared
        // as one string.
        assertEquals("mailto:ines.valdoria@example.com", mail.getScheme() + ":" + mail.getData().getSchemeSpecificPart());

        // No Twitter client: the tweet is written in the dialog and sent through Twitter's page.
        click(shown, R.id.btn_twitter);
        // No Twitter app is registered in this test, so a dialog opens with the handle already in
        // its text field.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText tweet = dialog.findViewById(R.id.et_tweet);
        assertEquals("@ivaldoria_example", tweet.getText().toString());
        tweet.append(" see you there");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The handle plus the appended words, URL-encoded: "@" becomes %40 and each space becomes
        // %20.
        assertEquals("https://twitter.com/intent/tweet?text=%40ivaldoria_example%20see%20you%20there",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theSponsorsOfTheOpenEventGoByCategoryRankAndOpenTheirLinks() throws InterruptedException {
        TestData.addEventFromServer("SUMMIT26");
        TestData.addEventFromServer("HEALTH27");
        // Two events are stored, and the second row is opened.
        openEvent(1);
        shadowOf(activity).clickMenuItem(R.id.sponsors);
        // Robolectric only records the intent the menu started, so SponsorsActivity is built from
        // that intent here.
        SponsorsActivity sponsors = Robolectric.buildActivity(SponsorsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Sponsors", sponsors.getSupportActionBar().getTitle().toString());
        GridView grid = sponsors.findViewById(R.id.grid_sponsors);
        // Two sponsors are expected for the open event.
        TestServer.waitFor(() -> grid.getChildCount() == 2);
        // Hosts (rank 1) before Partners (rank 2).
        assertEquals("TRIAL LABS", text(grid.getChildAt(0), R.id.tv_sponsor_name));
        assertEquals("SAMPLE PHARMA", text(grid.getChildAt(1), R.id.tv_sponsor_name));

        // The item click fills the details panel of the activity for that sponsor.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
        View panel = sponsors.findViewById(R.id.wrapper_sponsor_details);
        assertEquals("Clinical laboratory services.", text(panel, R.id.tv_sponsor_description));
        // This sponsor's Facebook button is hidden.
        assertEquals(View.GONE, panel.findViewById(R.id.btn_facebook).getVisibility());

        click(panel, R.id.btn_web);
        // The web link opens in the social fragment of the sponsors screen, as it did on the
        // speaker screen.
        Fragment web = sponsors.getFragmentManager().findFragmentByTag("social_fragment");
        assertEquals("https://example.com/labs", web.getArguments().getString("url"));
        sponsors.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(sponsors.getFragmentManager().findFragmentByTag("social_fragment"));

        click(panel, R.id.btn_mail);
        // As with speakers, the mail intent is read from the chooser's EXTRA_INTENT.
        Intent mail = shadowOf(sponsors).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("labs@example.com", mail.getData().getSchemeSpecificPart());

        // A handle with its "@" goes to the Twitter client as it is; one without gets it.
        installApp("com.twitter.android");
        click(panel, R.id.btn_twitter);
        Intent tweet = shadowOf(sponsors).getNextStartedActivity();
        assertEquals("com.twitter.android", tweet.getPackage());
        assertEquals("@triallabs", tweet.getStringExtra(Intent.EXTRA_TEXT));
        // Selecting the second sponsor updates the same panel, so its Twitter button now sends
        // that sponsor's handle.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getAdapter().getItemId(1));
        click(panel, R.id.btn_twitter);
        assertEquals("@samplepharma", shadowOf(sponsors).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aRecreatedSponsorsScreenShowsOneGrid() throws InterruptedException {
        TestData.addEventFromServer("SUMMIT26");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SponsorsActivity.class);
        // After setup the activity is recreated, which destroys it and builds it again with its
        // saved state.
        ActivityController<SponsorsActivity> sponsors = Robolectric.buildActivity(SponsorsActivity.class,
                start.putExtra("event_id", "101")).setup().recreate();
        ViewGroup frame = sponsors.get().findViewById(R.id.frame_sponsors_list);
        // The grid is looked for inside the frame's first child, because the frame holds the list
        // rather than being the grid.
        TestServer.waitFor(() -> ((GridView) frame.getChildAt(0).findViewById(R.id.grid_sponsors)).getChildCount() == 2);
        // Exactly one child, so the rebuild did not add a second list over the first.
        assertEquals(1, frame.getChildCount());
    }

    @Test
    public void aRecycledSponsorCellWithoutAnImageShowsTheDefaultOne() throws InterruptedException {
        TestData.addEventFromServer("SUMMIT26");
        ContentValues noImage = new ContentValues();
        // The image column "imagen" is emptied for sponsor 1012 through the content provider
        // before the screen loads.
        noImage.put("imagen", "");
        TestData.resolver().update(EventtoContract.Sponsor.buildItemUri(1012), noImage, null, null);
        SponsorsActivity sponsors = Robolectric.buildActivity(SponsorsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SponsorsActivity.class).putExtra("event_id", "101")).setup().get();
        GridView grid = sponsors.findViewById(R.id.grid_sponsors);
        TestServer.waitFor(() -> grid.getChildCount() == 2);
        // Sponsor order in the grid is not assumed. If row 0 reads "EXAMPLE HEALTH CO.", pictured
        // is 0 and the image-less sponsor is 1; otherwise the reverse.
        int pictured = text(grid.getChildAt(0), R.id.tv_sponsor_name).equals("EXAMPLE HEALTH CO.") ? 0 : 1;
        // The drawable state of a fresh cell for the image-less sponsor is taken as the default
        // image.
        Drawable.ConstantState standard = ((ImageView) grid.getAdapter().getView(1 - pictured, null, grid)
                .findViewById(R.id.iv_sponsor_image)).getDrawable().getConstantState();

        View cell = grid.getAdapter().getView(pictured, null, grid);
        ImageView image = cell.findViewById(R.id.iv_sponsor_image);
        // Waits until the pictured sponsor's image has loaded and replaced the default.
        TestServer.waitFor(() -> image.getDrawable().getConstantState() != standard);
        // That loaded cell is passed back as convertView for the image-less sponsor. Its ImageView
        // must fall back to the default instead of keeping the previous sponsor's image.
        grid.getAdapter().getView(1 - pictured, cell, grid);
        assertEquals(standard, image.getDrawable().getConstantState());
    }

    @Test
    public void theTwitterClientIsTheFirstInstalledOneByPackagePrefixInTheListOrder() {
        // The first app is not a Twitter client.
        installApp("com.example.notes");
        // Registered before com.twidroid.pro, yet the test expects com.twidroid.pro. The client is
        // therefore picked by the app's own prefix order, not by registration order.
        installApp("com.levelup.touiteurpremium");
        installApp("com.twidroid.pro");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SponsorsActivity.class);
        SponsorsActivity sponsors = Robolectric.buildActivity(SponsorsActivity.class,
                start.putExtra("event_id", "101")).setup().get();
        // The callback is called directly with a handle and the Twitter button id, without any
        // grid data.
        sponsors.onSocialNetworkClicked("@someone", R.id.btn_twitter);
        assertEquals("com.twidroid.pro", shadowOf(sponsors).getNextStartedActivity().getPackage());
    }
}
