package org.lormetro.polarishtc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.TestData;
import org.lormetro.polarishtc.TestServer;
import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.Utils;
import org.lormetro.polarishtc.data.loaders.BaseDataLoader;
import org.lormetro.polarishtc.data.loaders.LoaderComments;
import org.lormetro.polarishtc.ui.EventsActivity;
import org.lormetro.polarishtc.ui.MapFragmentActivity;
import org.lormetro.polarishtc.ui.VotesActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Tall enough for every session, so lists never scroll.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SessionDetailsTest {

    /**
     * Indexes of the children of the tab indicator, also used to build the page tags "page:1" and
     * "page:2".
     */
    private static final int PROGRAM = 1;
    private static final int LIVE = 2;

    /**
     * Kept so a test can drive the activity's lifecycle after it has been set up.
     */
    private ActivityController<EventsActivity> controller;
    private EventsActivity activity;

    @Before
    public void answerTheForm() {
        TestServer.start();
        Utils.setAnsweredForm(RuntimeEnvironment.getApplication(), true);
    }

    /**
     * Looks up the pager fragment and then the tab's page inside it, e.g. tab 2 looks for
     * "page:2"; returns null until that page has been created.
     */
    private android.app.Fragment page(int tab) {
        return activity.getFragmentManager().findFragmentByTag("event_pager").getChildFragmentManager()
                .findFragmentByTag("page:" + tab);
    }

    /**
     * Casts whatever holds the "page_details" tag, so it must only be called while a session, not
     * a speaker, is shown there.
     */
    private SessionDetailsFragment details(int tab) {
        android.app.Fragment page = page(tab);
        return page == null ? null
                : (SessionDetailsFragment) page.getChildFragmentManager().findFragmentByTag("page_details");
    }

    /** Opens the stored event, shows the tab, taps a session row and waits for its details. */
    private View openSession(int tab, int row, int wrapperId) throws InterruptedException {
        // setup() takes the activity through create, start and resume, so its views exist when
        // findViewById runs.
        controller = Robolectric.buildActivity(EventsActivity.class).setup();
        activity = controller.get();
        final ListView events = activity.findViewById(R.id.list_events);
        TestServer.waitFor(() -> events.getChildCount() > 0);
        // Clicks the first event, passing the adapter's id as a real list click would, and then
        // taps the indicator child of the wanted tab.
        events.performItemClick(events.getChildAt(0), 0, events.getAdapter().getItemId(0));
        ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(tab).performClick();
        // A one-element array lets the lambda hand back the list it found, because captured locals
        // must be effectively final.
        final ListView[] list = new ListView[1];
        TestServer.waitFor(() -> {
            View page = page(tab) == null ? null : page(tab).getView();
            list[0] = page == null ? null : page.findViewById(android.R.id.list);
            // Waits for more than row children, e.g. row 2 needs at least three bound rows before
            // one can be tapped.
            return list[0] != null && list[0].getChildCount() > row;
        });
        // Clicks the wrapper inside the row instead of the row itself, because program rows and
        // live rows use different wrapper ids.
        list[0].getChildAt(row).findViewById(wrapperId).performClick();
        // A non-empty session name means the details fragment has finished binding its data, not
        // just been created.
        TestServer.waitFor(() -> details(tab) != null && details(tab).getView() != null
                && text(details(tab).getView(), R.id.tv_session_name).length() > 0);
        return details(tab).getView();
    }

    /**
     * Expects the id to name a TextView inside the given view, otherwise the cast throws.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aSessionOpensFromTheProgramAndBackReturnsToTheList() throws InterruptedException {
        TestData.addEventFromServer("SUMMIT26");
        View session = openSession(PROGRAM, 0, R.id.rl_session_wrapper);
        assertEquals("Opening keynote: care without walls", text(session, R.id.tv_session_name));
        assertEquals("Session 1", text(session, R.id.tv_session_number));
        assertEquals("9:00 AM to 10:00 AM", text(session, R.id.tv_session_hour));
        assertTrue(session.findViewById(R.id.btn_see_presentation).isEnabled());

        // The first Back pops the details and leaves the program list; idle() runs the pending
        // fragment transaction before the checks.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, details(PROGRAM));
        assertTrue(page(PROGRAM).getView().findViewById(android.R.id.list) != null);
        // A second Back leaves the event, so the pager view is gone.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, activity.findViewById(R.id.pager));
    }


    @Test
    public void aSessionOpensFromTheLiveTab() throws InterruptedException {
        TestData.addEventFromServer("SUMMIT26");
        View session = openSession(LIVE, 0, R.id.rl_session_wrapper_live);
        ListView live = page(LIVE).getView().findViewById(android.R.id.list);
        // Compares against the live row's own text, whichever session happens to be live at that
        // moment.
        assertEquals(text(live.getChildAt(0), R.id.tv_session_name_live), text(session, R.id.tv_session_name));
    }

    @Test
    public void aRateIsSentOnceAndARateUnderOneIsRefused() throws InterruptedException {
        TestData.addEventFromServer("SUMMIT26");
        // Row 1 is session 402, as the recorded rate below shows.
        View session = openSession(PROGRAM, 1, R.id.rl_session_wrapper);
        RatingBar rating = session.findViewById(R.id.rating_session);
        View send = session.findViewById(R.id.btn_send_session_rate);

        // With no rating set, the send shows a snackbar and the button stays enabled so the user
        // can try again.
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The snackbar's text view is found by the design support library's id inside the window's
        // decor view.
        TextView snack = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.please_rate_session), snack.getText().toString());
        assertTrue(send.isEnabled());

        rating.setRating(4);
        send.performClick();
        // The button is disabled only once the rate has been sent, so its state is what the test
        // waits on.
        TestServer.waitFor(() -> !send.isEnabled());
        assertEquals(1, TestServer.recorded("calificaciones", "\"sesion_id\":402", "\"id_usuario\":121", "\"calificacion\":4"));
    }

    @Test
    public void notesAreKeptWhenLeavingAndShared() throws InterruptedException {
        TestData.addEventFromServer("SUMMIT26");
        // Row 2 is session 403, whose stored notes are read below.
        View session = openSession(PROGRAM, 2, R.id.rl_session_wrapper);
        View notes = session.findViewById(R.id.notes_wrapper);
        // The notes button toggles the wrapper, from VISIBLE on the first tap to INVISIBLE on the
        // second.
        session.findViewById(R.id.btn_notes).performClick();
        assertEquals(View.VISIBLE, notes.getVisibility());
        ((EditText) session.findViewById(R.id.et_notes)).setText("Ask about the pilot");
        session.findViewById(R.id.btn_notes).performClick();
        assertEquals(View.INVISIBLE, notes.getVisibility());

        activity.onBackPressed();
        // Notes are stored in the background when leaving, so the provider is polled until they
        // appear.
        TestServer.waitFor(() -> "Ask about the pilot".equals(storedNotes(403)));
        ListView sessions = page(PROGRAM).getView().findViewById(android.R.id.list);
        TestServer.waitFor(() -> sessions.getChildCount() > 2);
        // Reopening the same row must load the notes from the store into the field.
        sessions.getChildAt(2).findViewById(R.id.rl_session_wrapper).performClick();
        TestServer.waitFor(() -> details(PROGRAM) != null && details(PROGRAM).getView() != null
                && text(details(PROGRAM).getView(), R.id.et_notes).length() > 0);
        assertEquals("Ask about the pilot", text(details(PROGRAM).getView(), R.id.et_notes));

        // Robolectric's package manager resolves nothing by default, so a text/plain ACTION_SEND
        // handler is registered for the share button to find.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new ActivityInfo();
        sharer.activityInfo.packageName = "share.app";
        sharer.activityInfo.name = "Share";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(share, sharer);
        details(PROGRAM).getView().findViewById(R.id.btn_share).performClick();
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("Ask about the pilot", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Reads one session's notes through its item URI and expects the row to exist.
     */
    private static String storedNotes(long sessionId) {
        try (Cursor row = TestData.resolver().query(EventtoContract.Session.buildItemUri(sessionId),
                new String[]{"session_notes"}, null, null, null)) {
            row.moveToFirst();
            return row.getString(0);
        }
    }

    @Test
    public void notesBeingWrittenOutliveAnotherScreenOverTheSession() throws InterruptedException {
        TestData.addEventFromServer("SUMMIT26");
        View session = openSession(PROGRAM, 2, R.id.rl_session_wrapper);
        ((EditText) session.findViewById(R.id.et_notes)).setText("Bring the consent form");
        // The map or the votes screen covers the session, then Back returns to it.
        controller.pause().stop().restart().start().resume();
        // Pausing, stopping and restarting stands in for another screen covering the session; the
        // text must end up both stored and still in the field.
        TestServer.waitFor(() -> "Bring the consent form".equals(storedNotes(403))
                && "Bring the consent form".equals(text(session, R.id.et_notes)));
    }

    @Test
    public void aQuestionIsSentAndAnEmptyOneIsNot() throws InterruptedException {
        TestData.addEventFromServer("SUMMIT26");
        View session = openSession(PROGRAM, 0, R.id.rl_session_wrapper);
        // The question dialog is added to the page's child fragment manager, not to the details
        // fragment's manager.
        session.findViewById(R.id.btn_messages).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.FragmentManager fm = page(PROGRAM).getChildFragmentManager();
        // Takes the root of the dialog's window so the header and the send button can be found
        // from it.
        View dialog = ((android.app.DialogFragment) fm.findFragmentByTag("post_question_dialog_fragment")).getDialog()
                .findViewById(R.id.et_comment).getRootView();
        assertEquals("Ask a question", text(dialog, R.id.tv_comment_header));

        // An empty question gives a toast and leaves the send button enabled.
        dialog.findViewById(R.id.btn_send_comment).performClick();
        assertEquals(activity.getString(R.string.no_empty_comment), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.findViewById(R.id.btn_send_comment).isEnabled());

        ((EditText) dialog.findViewById(R.id.et_comment)).setText("Which devices & networks?");
        dialog.findViewById(R.id.btn_send_comment).performClick();
        TestServer.waitFor(() -> fm.findFragmentByTag("message_dialog_fragment") != null);
        View message = ((android.app.DialogFragment) fm.findFragmentByTag("message_dialog_fragment")).getView();
        assertEquals("Sent", text(message, R.id.tv_message_title));
        assertEquals(1, TestServer.recorded("preguntas_usuario", "\"sesion_id\":401", "Which devices & networks?"));
    }

    @Test
    public void thePollShowsEachQuestionWithItsAnswersAndSendsThem() throws InterruptedException {
        TestData.addEventFromServer("SUMMIT26");
        View session = openSession(PROGRAM, 0, R.id.rl_session_wrapper);
        // The poll button only becomes visible once the poll has loaded.
        TestServer.waitFor(() -> session.findViewById(R.id.btn_answer_poll).getVisibility() == View.VISIBLE);
        session.findViewById(R.id.btn_answer_poll).performClick();
        // Unlike the question dialog, the poll is added to the details fragment's own child
        // manager.
        android.app.FragmentManager fm = details(PROGRAM).getChildFragmentManager();
        TestServer.waitFor(() -> fm.findFragmentByTag("questions_pager_fragment") != null);
        View poll = ((QuestionsPagerFragment) fm.findFragmentByTag("questions_pager_fragment")).getView();
        RadioGroup answers = poll.findViewById(R.id.rg_answers);
        Button next = poll.findViewById(R.id.btn_next_question);

        assertEquals("How do you rate the keynote?", text(poll, R.id.tv_question));
        assertEquals(3, answers.getChildCount());
        assertEquals("Good", ((RadioButton) answers.getChildAt(1)).getText().toString());
        // Next stays disabled until an answer is chosen.
        assertTrue(!next.isEnabled());
        answers.getChildAt(1).performClick();
        assertTrue(next.isEnabled());
        next.performClick();

        // The same views are rebound for the second question, and the button reads "Send" on the
        // last question.
        assertEquals("Would you attend a follow-up?", text(poll, R.id.tv_question));
        assertEquals(2, answers.getChildCount());
        assertEquals("Send", next.getText().toString());
        answers.getChildAt(0).performClick();
        next.performClick();
        TestServer.waitFor(() -> fm.findFragmentByTag("questions_pager_fragment") == null);
        assertEquals(activity.getString(R.string.poll_sent), ShadowToast.getTextOfLatestToast());
        // Answer index 1 of question 801 is 812 and index 0 of question 802 is 814, sent together
        // as one array of pairs.
        assertEquals(1, TestServer.recorded("respuestas", "{\"pregunta_id\":801,\"respuesta_id\":812},{\"pregunta_id\":802,\"respuesta_id\":814}"));
    }

    @Test
    public void thePresentationOpensOverTheSessionUntilBack() throws InterruptedException {
        TestData.addEventFromServer("SUMMIT26");
        View session = openSession(PROGRAM, 0, R.id.rl_session_wrapper);
        session.findViewById(R.id.btn_see_presentation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = activity.findViewById(R.id.web_view);
        assertEquals(TestServer.start().getUrl() + "/viewer?embedded=true&url=" + TestServer.start().getUrl()
                + "/sites/summit-site/presentaciones/summit26-opening.pdf", shadowOf(web).getLastLoadedUrl());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, activity.findViewById(R.id.web_view));
        // Back removes only the web view, so the session details are visible again.
        assertTrue(details(PROGRAM).isVisible());
    }

    @Test
    public void aPresentationThatIsNoPdfOnlyShowsAMessage() throws InterruptedException {
        TestData.addEventFromServer("SUMMIT26");
        // Row 1's presentation is not a PDF, so only a toast is shown and no web view is opened.
        View session = openSession(PROGRAM, 1, R.id.rl_session_wrapper);
        session.findViewById(R.id.btn_see_presentation).performClick();
        assertEquals(activity.getString(R.string.no_found_typefile), ShadowToast.getTextOfLatestToast());
        assertEquals(null, activity.findViewById(R.id.web_view));
    }

    @Test
    public void offlineARateAQuestionAndPollAnswersWaitInTheirPendingTables() throws InterruptedException {
        TestData.addEventFromServer("SUMMIT26");
        View session = openSession(PROGRAM, 0, R.id.rl_session_wrapper);
        TestServer.waitFor(() -> session.findViewById(R.id.btn_answer_poll).getVisibility() == View.VISIBLE);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        ((RatingBar) session.findViewById(R.id.rating_session)).setRating(2);
        session.findViewById(R.id.btn_send_session_rate).performClick();
        session.findViewById(R.id.btn_messages).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.FragmentManager fm = page(PROGRAM).getChildFragmentManager();
        // Here the dialog's views are read through the fragment's getView() instead of its window.
        View dialog = ((android.app.DialogFragment) fm.findFragmentByTag("post_question_dialog_fragment")).getView();
        ((EditText) dialog.findViewById(R.id.et_comment)).setText("Later, please");
        dialog.findViewById(R.id.btn_send_comment).performClick();
        TestServer.waitFor(() -> fm.findFragmentByTag("message_dialog_fragment") != null);
        assertEquals("No connection", text(((android.app.DialogFragment) fm.findFragmentByTag("message_dialog_fragment"))
                .getView(), R.id.tv_message_title));

        session.findViewById(R.id.btn_answer_poll).performClick();
        android.app.FragmentManager child = details(PROGRAM).getChildFragmentManager();
        TestServer.waitFor(() -> child.findFragmentByTag("questions_pager_fragment") != null);
        View poll = ((QuestionsPagerFragment) child.findFragmentByTag("questions_pager_fragment")).getView();
        RadioGroup answers = poll.findViewById(R.id.rg_answers);
        // Index 0 of the first question and index 1 of the second give 811 and 815, the neighbours
        // of the online test's 812 and 814.
        answers.getChildAt(0).performClick();
        poll.findViewById(R.id.btn_next_question).performClick();
        answers.getChildAt(1).performClick();
        poll.findViewById(R.id.btn_next_question).performClick();
        TestServer.waitFor(() -> child.findFragmentByTag("questions_pager_fragment") == null);

        // pending asserts a single row: session 401, user 121, rating 2.
        assertEquals("401 121 2", pending(EventtoContract.PendingSessionRate.CONTENT_URI, "session_id", "id_user_event", "session_rate"));
        assertEquals("121 401 Later, please", pending(EventtoContract.PendingSessionQuestion.CONTENT_URI,
                "question_user_id", "question_session_id", "question_content"));
        assertTrue(pending(EventtoContract.PendingSessionPoll.CONTENT_URI, "fk_session_id", "poll_answer")
                .matches("401 http://.*/CloudWS_Set_Respuestas.php\\?id=121&resp=801-811,802-815"));
    }

    @Test
    public void theSpeakerRowOpensTheSpeakerOverTheSession() throws InterruptedException {
        TestData.addEventFromServer("SUMMIT26");
        View session = openSession(PROGRAM, 0, R.id.rl_session_wrapper);
        // The speaker replaces the session under the same "page_details" tag, so it is read as a
        // plain Fragment; details() would fail its cast.
        session.findViewById(R.id.rl_speaker_wrapper).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Fragment shown = page(PROGRAM).getChildFragmentManager().findFragmentByTag("page_details");
        assertTrue(shown instanceof SpeakerDetailsFragment);
        assertEquals(text(session, R.id.tv_speaker_name), text(shown.getView(), R.id.tv_speaker_name));
    }

    @Test
    public void theLocationOpensTheMapOnceLocationIsAllowed() throws InterruptedException {
        TestData.addEventFromServer("SUMMIT26");
        // Row 2's session has a location, so its location button is shown.
        View session = openSession(PROGRAM, 2, R.id.rl_session_wrapper);
        View location = session.findViewById(R.id.btn_session_location);
        assertEquals(View.VISIBLE, location.getVisibility());

        // Without the permission, the click asks for it; Robolectric records that request as a
        // started activity.
        location.performClick();
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
        String[] wanted = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, wanted[0]);
        // Request code 2 is passed straight to the fragment: a denial starts nothing, a grant
        // opens the map with the location's extras.
        details(PROGRAM).onRequestPermissionsResult(2, wanted, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        details(PROGRAM).onRequestPermissionsResult(2, wanted, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapFragmentActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Andes Lab Building", map.getStringExtra("event_name"));
        // A delta of 0 requires the latitude to match exactly.
        assertEquals(-33.4147, map.getDoubleExtra("event_latitude", 0), 0);

        // Once the permission is held, a click goes straight to the map without asking again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        location.performClick();
        assertEquals("Av. Ejemplo 1240, Las Condes", shadowOf(activity).getNextStartedActivity().getStringExtra("event_address"));
    }

    /** Starts the votes screen as the session's vote button starts it and waits for its rows. */
    private RecyclerView openVotes() throws InterruptedException {
        TestData.addEventFromServer("SUMMIT26");
        View session = openSession(PROGRAM, 0, R.id.rl_session_wrapper);
        // The vote button is enabled for row 0's session.
        assertTrue(session.findViewById(R.id.btn_vote_question).isEnabled());
        session.findViewById(R.id.btn_vote_question).performClick();
        // Robolectric records started activities but does not launch them, so VotesActivity is
        // built from the intent the button started.
        votes = Robolectric.buildActivity(VotesActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView comments = votes.findViewById(R.id.recycler_comments);
        TestServer.waitFor(() -> comments.getChildCount() >= 2);
        return comments;
    }

    /**
     * Set by openVotes, and replaced by the test that rebuilds the votes screen while offline.
     */
    private VotesActivity votes;

    /** The text of a comment row, its author, its like count and whether it can be liked. */
    private static String like(RecyclerView comments, int row) {
        // Reads the row by child index, which works because the tall screen keeps every row laid
        // out.
        View item = comments.getChildAt(row);
        return text(item, R.id.tv_like_comment) + " | " + text(item, R.id.tv_like_author) + " | "
                + text(item, R.id.tv_like_count) + " | " + item.findViewById(R.id.btn_do_like).hasOnClickListeners();
    }

    @Test
    public void theVotesListTheSessionsCommentsAndTakeANewOneAndALike() throws InterruptedException {
        RecyclerView comments = openVotes();
        assertEquals(2, comments.getAdapter().getItemCount());
        // The first comment has two likes and can still be liked, while the second has one and
        // cannot.
        assertEquals("How do you reach patients without internet? | Pedro Ibarra | 2 | true", like(comments, 0));
        assertEquals("Will the recording be available? | Andrea Solis | 1 | false", like(comments, 1));

        // The button opens a MaterialDialog whose positive button submits the typed comment.
        votes.findViewById(R.id.fab_add_like_comment).performClick();
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText("Are the slides shared?");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        // Waits for both the adapter count and the laid-out children, since the adapter can grow
        // before the new row is bound.
        TestServer.waitFor(() -> comments.getAdapter().getItemCount() == 3 && comments.getChildCount() == 3);
        assertEquals("Are the slides shared? | Andrea Solis Marin | 0 | true", like(comments, 2));

        // Liking raises the count from 2 to 3 and removes the like button's listener.
        comments.getChildAt(0).findViewById(R.id.btn_do_like).performClick();
        TestServer.waitFor(() -> like(comments, 0).endsWith("| 3 | false"));
        assertEquals("How do you reach patients without internet? | Pedro Ibarra | 3 | false", like(comments, 0));
    }

    @Test
    public void theVotesShowWhatTheServerRefuses() throws InterruptedException {
        openVotes();
        votes.findViewById(R.id.fab_add_like_comment).performClick();
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A blank comment gets the refusal message shown in a toast.
        input.getInputEditText().setText("  ");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The comment is empty or its session is not registered.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSessionsCommentsLoadWithTheirAuthorsNames() {
        TestData.addEventFromServer("SUMMIT26");
        // loadInBackground runs synchronously on the test thread, so the comments are stored by
        // the time it returns.
        assertEquals(BaseDataLoader.Register.SUCCESS,
                new LoaderComments(RuntimeEnvironment.getApplication(), 401).loadInBackground());
        try (Cursor comment = TestData.resolver().query(EventtoContract.SessionComment.CONTENT_URI,
                new String[]{"comment_name"}, "comment_id = ?", new String[]{"1202"}, null)) {
            assertTrue(comment.moveToFirst());
            // Comment 1202 is stored with its author's name, Pedro.
            assertEquals("Pedro", comment.getString(0));
        }
    }

    @Test
    public void aFailedReloadShowsTheStoredVotesAndARefreshTriesAgain() throws Exception {
        openVotes();
        // While requests go through the closed proxy, a rebuilt votes screen fails to load and
        // shows a toast; the toast is then reset so the refresh's own toast can be awaited.
        RecyclerView comments = TestServer.unreachable(() -> {
            votes = Robolectric.buildActivity(VotesActivity.class, votes.getIntent()).setup().get();
            TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
            ShadowToast.reset();
            shadowOf(votes).clickMenuItem(R.id.refresh);
            TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
            return votes.findViewById(R.id.recycler_comments);
        });
        // Runs after the normal proxy is back; the rows of the earlier successful load are still
        // shown from the store.
        assertEquals(votes.getString(R.string.error_server_response), ShadowToast.getTextOfLatestToast());
        TestServer.waitFor(() -> comments.getChildCount() >= 2);
    }

    /** The only row of a pending table, its columns joined by spaces. */
    private static String pending(android.net.Uri table, String... columns) {
        // Fails unless the table holds exactly one row.
        Cursor rows = TestData.resolver().query(table, columns, null, null, null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            // Joins the columns with single spaces, e.g. "401 121 2" for the pending rate.
            row.append(i == 0 ? "" : " ").append(rows.getString(i));
        }
        rows.close();
        return row.toString();
    }
}
