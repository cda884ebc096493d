package org.lormetro.polarishtc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.TestData;
import org.lormetro.polarishtc.TestServer;
import org.lormetro.polarishtc.data.Utils;
import org.lormetro.polarishtc.fragment.SpeakerDetailsFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Speaker details, sponsors and social links.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    private static final int PROGRAM = 1;
    private static final int LIVE = 2;
    private static final int SPEAKERS = 3;

    private EventsActivity activity;

    @Before
    public void answerTheForm() {
        TestServer.start();
        Utils.setAnsweredForm(RuntimeEnvironment.getApplication(), true);
    }

    private void openEvent(int position) throws InterruptedException {
        activity = Robolectric.buildActivity(EventsActivity.class).setup().get();
        final ListView events = activity.findViewById(R.id.list_events);
        TestServer.waitFor(() -> events.getChildCount() > position);
        events.performItemClick(events.getChildAt(position), position, events.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment page(int tab) {
        return activity.getFragmentManager().findFragmentByTag("page:" + tab);
    }

    private ListView showTab(int tab) throws InterruptedException {
        ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(tab).performClick();
        TestServer.waitFor(() -> page(tab) != null && page(tab).getView() != null
                && ((ListView) page(tab).getView().findViewById(android.R.id.list)).getChildCount() > 0);
        return page(tab).getView().findViewById(android.R.id.list);
    }

    /**
     * What lies on top of the tab's list.
     */
    private Fragment details(int tab) {
        return page(tab).getChildFragmentManager().findFragmentById(R.id.frame_page);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void click(View view, int id) {
        view.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void back() {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void installApp(String packageName) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".Share";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent().setType("text/plain"), app);
    }

    @Test
    public void aSpeakerPickedInATabShowsOverItsListAndBackReturnsToTheList() throws InterruptedException {
        TestData.addEventFromServer("SUMMIT26");
        openEvent(0);
        int[] tabs = {PROGRAM, LIVE, SPEAKERS};
        int[] speakerViews = {R.id.rl_speaker_wrapper, R.id.rl_speaker_wrapper_live, 0};
        int[] speakerNames = {R.id.tv_speaker_name, R.id.tv_speaker_name_live, R.id.tv_speaker_name};
        for (int i = 0; i < tabs.length; i++) {
            ListView list = showTab(tabs[i]);
            View row = list.getChildAt(0);
            if (tabs[i] == SPEAKERS) {
                list.performItemClick(row, 0, list.getAdapter().getItemId(0));
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                click(row, speakerViews[i]);
            }
            assertTrue(details(tabs[i]) instanceof SpeakerDetailsFragment);
            assertEquals(text(row, speakerNames[i]), text(details(tabs[i]).getView(), R.id.tv_speaker_name));
            back();
            assertFalse(details(tabs[i]) instanceof SpeakerDetailsFragment);
            assertNotNull(activity.findViewById(R.id.pager));
        }
        // A second Back closes the event.
        back();
        assertNull(activity.findViewById(R.id.pager));
    }
}
