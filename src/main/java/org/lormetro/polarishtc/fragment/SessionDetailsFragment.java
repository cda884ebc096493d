/*
 * Shows one conference session: its name, room, times, speaker, description, presentation link,
 * rating, personal notes, location and poll questions, read through cursor loaders keyed by the
 * session id in the fragment arguments. onResume starts the session loader. When it finishes, it
 * fills the views and restarts the question loader, whose rows are grouped per question into mData
 * and, after the poll button was tapped, handed to a questions pager dialog. One onClick switch
 * routes taps to the host activity's listeners, to dialogs, to a share intent, and to the map and
 * votes screens. Notes are written back to the session row on pause, destroy and share, and the
 * rating is sent through a separate loader callback.
 */
package org.lormetro.polarishtc.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvidex.cloudtools.widget.CenteredIconButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.adapter.CommentsAdapter;
import org.lormetro.polarishtc.data.loaders.BaseDataLoader;
import org.lormetro.polarishtc.data.loaders.SendSessionRateLoader;
import org.lormetro.polarishtc.fragment.dialog.CommentDialogFragment;
import org.lormetro.polarishtc.fragment.dialog.QuestionDialogFragment;
import org.lormetro.polarishtc.fragment.list.SpeakersListFragment;
import org.lormetro.polarishtc.ui.MapFragmentActivity;
import org.lormetro.polarishtc.ui.VotesActivity;
import org.lormetro.polarishtc.util.EasyPermissions;
import org.lormetro.polarishtc.util.WrapContentLinearLayoutManager;
import org.lormetro.polarishtc.widget.Sticker;

/**
 * This fragment displays details from a session. The current active questions
 * and answers from a session are shown through a {@link QuestionsPagerFragment}.
 */
public class SessionDetailsFragment extends BaseFragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, EasyPermissions.PermissionCallbacks {

    /**
     * Loader ids that onCreateLoader and onLoadFinished switch on. The rate loader uses
     * callbackRateSession instead, so its id only has to differ from the others inside this
     * fragment's LoaderManager.
     */
    private static final int LOADER_SESSION_DATA = 0;
    private static final int LOADER_QUESTION_DATA = 1;
    private static final int LOADER_SEND_SESSION_RATE = 2;
    private static final int LOADER_COMMENTS = 3;

    /**
     * Tags for finding child or dialog fragments. The pager tag is looked up in onLoadFinished so
     * that an already shown pager is not opened a second time.
     */
    private static final String QUESTIONS_PAGER_FRAGMENT = "questions_pager_fragment";
    private static final String POST_QUESTION_DIALOG_FRAGMENT = "post_question_dialog_fragment";
    private static final String POST_COMMENT_DIALOG_FRAGMENT = "post_question_dialog_fragment";

    /**
     * Request code given to EasyPermissions.requestPermissions. The answer comes back through
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_LOCATION = 2;

    /**
     * Projection for the question loader. Each row carries one answer together with its question's
     * columns. onLoadFinished groups consecutive rows that share a question_id, so rows of one
     * question must arrive next to each other.
     */
    private static final String[] COLS_QUESTION = {
            "question._id",
            "question.fk_event_id",
            "question_id",
            "question_description",
            "answer_id",
            "answer_description"
    };

    /**
     * Projection for the session loader. Every column the session branch of onLoadFinished reads
     * with getColumnIndexOrThrow must stay in this array, or that lookup throws
     * IllegalArgumentException.
     */
    private static final String[] COLS_SESSION = {
            "session._id",
            "session_id",
            "session_name",
            "session_start",
            "session_end",
            "session_room",
            "session_date",
            "session_description",
            "speaker_name",
            "speaker_position",
            "speaker_company",
            "speaker_cv",
            "session_pdf",
            "speaker_picture",
            "speaker_twitter",
            "speaker_email",
            "speaker_linkedin",
            "session_rate",
            "session_notes",
            "session_longitude",
            "session_latitude",
            "session_location_name",
            "session_location_address",
            "vote_active"
    };

    /**
     * Projection for the comments query. The resulting cursor is handed unchanged to
     * CommentsAdapter via swapCursor.
     */
    private static final String[] COLS_COMMENTS = {
            "comments._id",
            "comment_date",
            "comment_name",
            "comment_last_name",
            "comment_description"
    };

    /**
     * Both listeners are the host activity, cast in onAttach. They stay non-null for as long as
     * the fragment is attached.
     */
    private SpeakersListFragment.OnSpeakerSelectedListener onSpeakerSelected;
    private OnSessionDetailButtonClickListener onSessionDetailButtonClicked;



    /**
     * The attaching activity. It is used for fonts, loaders, the content resolver and intents,
     * including from the background notes task.
     */
    private Context mContext;
    /**
     * Loaded from assets in onAttach, which runs before onCreateView applies them to the views.
     */
    private Typeface arial;
    private Typeface arialBold;
    private TextView tvSessionNumber;
    private TextView tvSessionName;
    private TextView tvSessionRoom;
    private TextView tvSessionHour;
    private TextView tvSpeakerName;
    private TextView tvSpeakerPosition;
    private TextView tvSessionDescription;
    /**
     * Disabled after a rate send that does not return FAIL.
     */
    private Button btnSendRate;
    private Button btnSeePresentation;
    private RelativeLayout speakerWrapper;
    private ScrollView mScrollView;
    /**
     * Rebuilt on every question load, with one inner list per question: the question id and
     * description, then id and description pairs for each answer. Two rows of question 1 (answers
     * 10 and 11) and one of question 2 (answer 20) give [[1, q1, 10, a10, 11, a11], [2, q2, 20,
     * a20]].
     */
    private ArrayList<ArrayList<String>> mData = new ArrayList<ArrayList<String>>();
    /**
     * Set by the poll button. The next question load opens the pager only while this is true. It
     * is cleared when a pager is created and in onPause.
     */
    private boolean mClickedPoll;
    /**
     * Made visible once a question load yields at least one question. Nothing here hides it again.
     */
    private AppCompatButton btnAnswerPoll;
    /**
     * Made visible only when the session has non-zero latitude and longitude.
     */
    private AppCompatButton btnSessionLocation;
    /**
     * Created with a null cursor. A comments cursor is swapped in when the comments loader returns
     * rows.
     */
    private CommentsAdapter mCommentsAdapter;
    private RatingBar mRatingBar;
    private Sticker mSticker;
    private EditText etNotes;
    /**
     * Toggled between VISIBLE and INVISIBLE by the notes sticker.
     */
    private RelativeLayout llNotesWrapper;

    /**
     * Attributes loaded from session so that other fragments could access the
     * required information to show details.
     */
    private String speakerName;
    /**
     * Speaker fields filled by each session load and forwarded unchanged when the speaker area is
     * tapped.
     */
    private String speakerPosition;
    private String speakerCompany;
    private String speakerCV;
    private String speakerImageUrl;
    private String speakerTwitter;
    private String speakerEmail;
    private String speakerLinkedIn;
    /**
     * The "_id" argument string, shown through the session_number format string.
     */
    private String idInternal;
    private String sessionPDF;
    /**
     * The "session_id" argument. It keys the session, question and comments queries, the notes
     * update, the rate loader and the dialogs.
     */
    private long mSessionId;
    private long mEventId;
    /**
     * Argument bundle cached in onCreateView and passed to initLoader in onResume. onCreateLoader
     * reads the id fields rather than this bundle.
     */
    private Bundle arguments;
    private String mLocationName;
    private String mLocationAddress;

    /**
     * The one permission the map button needs. It is checked and requested through
     * EasyPermissions.
     */
    private String[] permissionLocation = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Stay 0.0 until a session load fills them. proceedToMap sends whatever values are current.
     */
    private double mLatitude = 0.0d;
    private double mLongitude = 0.0d;

    /**
     * Implemented by the host activity. It receives the presentation URL and session id once the
     * URL has passed the .pdf check in onClick.
     */
    public interface OnSessionDetailButtonClickListener {
        public void onSeePresentationClicked(String url, long sessId);
    }


    /**
     * Create a new instance of SessionDetailsFragment to display details of the
     * session passed by parameter.
     */
    public static Fragment newInstance(long eventId, String sessionIdInternal, long sessionId) {

        Fragment sessionDetailFragment = new SessionDetailsFragment();

        // The keys written here ("_id", "fk_event_id", "session_id") are the ones onCreateView and
        // onClick read back. Renaming one side alone makes getLong return 0 and getString return
        // null.
        Bundle arguments = new Bundle();
        arguments.putString("_id", sessionIdInternal);
        arguments.putLong("fk_event_id", eventId);
        arguments.putLong("session_id", sessionId);
        sessionDetailFragment.setArguments(arguments);

        return sessionDetailFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // Fonts and listeners are set up here because onCreateView uses them immediately.
        super.onAttach(activity);
        mContext = activity;
        /**
         * Initialize assets
         */
        arial = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf");
        arialBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/ArialBold.ttf");

        try {
            // A host that lacks either interface fails at attach time with a message that names
            // the missing one, rather than later on a click.
            onSpeakerSelected = (SpeakersListFragment.OnSpeakerSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement OnSpeakerSelectedListener!");
        }

        try {
            onSessionDetailButtonClicked = (OnSessionDetailButtonClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement OnSessionDetailButtonClickListener!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.session_details, container, false);

        /**
         * Init widgets.
         */
        TextView tvSessionDescriptionHeader = (TextView) v.findViewById(R.id.tv_session_description_header);
        ImageButton ibShare = (ImageButton) v.findViewById(R.id.btn_share);
        ibShare.setOnClickListener(this);
        tvSessionNumber = (TextView) v.findViewById(R.id.tv_session_number);
        tvSessionName = (TextView) v.findViewById(R.id.tv_session_name);
        tvSessionRoom = (TextView) v.findViewById(R.id.tv_session_room);
        tvSessionHour = (TextView) v.findViewById(R.id.tv_session_hour);
        tvSpeakerName = (TextView) v.findViewById(R.id.tv_speaker_name);
        tvSpeakerPosition = (TextView) v.findViewById(R.id.tv_speaker_position);
        tvSessionDescription = (TextView) v.findViewById(R.id.tv_session_description);
        speakerWrapper = (RelativeLayout) v.findViewById(R.id.rl_speaker_wrapper);
        mScrollView = (ScrollView) v.findViewById(R.id.scroll_session_details);

        // init rv comments
        btnSessionLocation = (AppCompatButton) v.findViewById(R.id.btn_session_location);
        // Comments list. Its visibility is set to GONE further down in this method.
        RecyclerView mRecyclerViewComments = (RecyclerView) v.findViewById(R.id.recycler_comments);
        mRecyclerViewComments.setHasFixedSize(false);
        WrapContentLinearLayoutManager llmgr = new WrapContentLinearLayoutManager(mContext);
        mRecyclerViewComments.setLayoutManager(llmgr);
        mCommentsAdapter = new CommentsAdapter(mContext, null);
        mRecyclerViewComments.setAdapter(mCommentsAdapter);

        // init raiting bar
        mRatingBar = (RatingBar) v.findViewById(R.id.rating_session);
        /**
         * Setup the notes sticker.
         */
        mSticker = (Sticker) v.findViewById(R.id.btn_notes);
        // The sticker stays fixed and acts as a button. Its click toggles the notes panel in
        // onClick.
        mSticker.setMovable(false);
        mSticker.setOnClickListener(this);
        llNotesWrapper = (RelativeLayout) v.findViewById(R.id.notes_wrapper);
        etNotes = (EditText) v.findViewById(R.id.et_notes);

        // When the progress drawable is a LayerDrawable, layers 0, 1 and 2 get the empty, partial
        // and full colours. Otherwise the whole drawable gets the full colour.
        if (mRatingBar.getProgressDrawable() instanceof LayerDrawable) {

            LayerDrawable ratingBarDrawables = (LayerDrawable) mRatingBar.getProgressDrawable();

            DrawableCompat.setTint(
                    DrawableCompat.wrap(ratingBarDrawables.getDrawable(0)),
                    ContextCompat.getColor(mContext, R.color.rating_bar_empty)); // empty
            DrawableCompat.setTint(
                    DrawableCompat.wrap(ratingBarDrawables.getDrawable(1)),
                    ContextCompat.getColor(mContext, R.color.rating_bar_full)); // partial
            DrawableCompat.setTint(
                    DrawableCompat.wrap(ratingBarDrawables.getDrawable(2)),
                    ContextCompat.getColor(mContext, R.color.rating_bar_full)); // full

        } else {
            DrawableCompat.setTint(mRatingBar.getProgressDrawable(),
                    ContextCompat.getColor(mContext, R.color.rating_bar_full)); // full
        }

        TextView tvRatingTitle = (TextView) v.findViewById(R.id.tv_rate_session_title);

        // Action buttons. Every one that routes to onClick is matched there by view id.
        btnSendRate = (Button) v.findViewById(R.id.btn_send_session_rate);
        btnSeePresentation = (Button) v.findViewById(R.id.btn_see_presentation);
        btnAnswerPoll = (AppCompatButton) v.findViewById(R.id.btn_answer_poll);
        btnSessionLocation = (AppCompatButton) v.findViewById(R.id.btn_session_location);
        Button btnMessages = (Button) v.findViewById(R.id.btn_messages);
        Button btnChat = (Button) v.findViewById(R.id.btn_chat);
        btnSeePresentation.setOnClickListener(this);
        btnAnswerPoll.setOnClickListener(this);
        btnSessionLocation.setOnClickListener(this);
        btnMessages.setOnClickListener(this);
        btnChat.setOnClickListener(this);


        /**
         * Apply fonts.
         */
        tvSessionNumber.setTypeface(arialBold);
        tvSessionName.setTypeface(arialBold);
        tvSessionDescriptionHeader.setTypeface(arialBold);
        tvSessionDescription.setTypeface(arial);
        btnSeePresentation.setTypeface(arialBold);
        btnAnswerPoll.setTypeface(arialBold);
        btnSessionLocation.setTypeface(arialBold);
        btnChat.setTypeface(arialBold);
        tvSessionRoom.setTypeface(arial);
        tvSessionHour.setTypeface(arial);
        tvSpeakerName.setTypeface(arialBold);
        tvSpeakerPosition.setTypeface(arial);
        tvRatingTitle.setTypeface(arial);
        btnSendRate.setTypeface(arial);
        btnSendRate.setOnClickListener(this);

        // Precondition: the fragment was built by newInstance. Without arguments, getArguments()
        // returns null and the getLong call throws NullPointerException.
        arguments = getArguments();
        mSessionId = arguments.getLong("session_id");
        mEventId = arguments.getLong("fk_event_id");
        idInternal = arguments.getString("_id");

        // The question header, the comments list and the chat button start hidden and are not
        // shown again in this class.
        TextView tvQuestionHeader = (TextView) v.findViewById(R.id.tv_question_header);
        tvQuestionHeader.setVisibility(View.GONE);
        mRecyclerViewComments.setVisibility(View.GONE);

        btnChat.setVisibility(View.GONE);

        // Opens VotesActivity. Whether the button is enabled follows vote_active on each session
        // load.
        CenteredIconButton btnVote = (CenteredIconButton) v.findViewById(R.id.btn_vote_question);
        btnVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToVotes();
            }
        });
        return v;
    }

    /**
     * Force update the data associated with Polls
     */
    public void updateQuestionsData() {

        // Update question, answer data
        getLoaderManager()
                .restartLoader(LOADER_QUESTION_DATA, null, this)
                .forceLoad();

        // Restart the question loader once more after one second.
        Handler handler = new Handler();
        // Runs the question loader a second time one second later, on the thread that created the
        // Handler. getLoaderManager throws IllegalStateException if the fragment is no longer
        // attached by then, and the catch keeps that from crashing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    getLoaderManager()
                            .restartLoader(LOADER_QUESTION_DATA, null, SessionDetailsFragment.this)
                            .forceLoad();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {

        // Every clickable view registered with this fragment is handled here by its id. Ids not
        // listed fall through and do nothing.
        switch (v.getId()) {

            case R.id.rl_speaker_wrapper:

                // The speaker fields come from the latest session load. This listener is only
                // installed when the speaker name is non-empty.
                Bundle arguments = getArguments();

                if (arguments != null) {
                    onSpeakerSelected.onSpeakerSelected(speakerName,
                            speakerPosition,
                            speakerCompany,
                            speakerCV,
                            speakerImageUrl,
                            speakerTwitter,
                            speakerEmail,
                            speakerLinkedIn);
                }
                break;

            case R.id.btn_session_location:
                // With the permission already granted, the map opens at once. Otherwise the
                // rationale is shown, and a grant arrives through onPermissionsGranted, which also
                // opens the map.
                if (EasyPermissions.hasPermissions(mContext, permissionLocation)) {
                    proceedToMap();
                } else {
                    String rationale = getResources().getString(R.string.location_rationale);
                    EasyPermissions.requestPermissions(this,
                            rationale,
                            REQUEST_CODE_LOCATION,
                            permissionLocation);
                }
                break;

            case R.id.btn_answer_poll:
                // The flag must be set before the reload so that the finished question load knows
                // to open the pager.
                mClickedPoll = true;
                updateQuestionsData();
                break;

            case R.id.btn_send_session_rate:
                // The float rating is truncated: 3.5 becomes 3, and 0.5 becomes 0, which shows the
                // error. callbackRateSession reads and truncates the bar again when it creates its
                // loader.
                int rating = (int) mRatingBar.getRating();
                if (rating < 1) {
                    showSnackError(R.string.please_rate_session);
                } else {
                    // The progress dialog is dismissed in callbackRateSession.onLoadFinished.
                    // restartLoader makes each tap run a new send instead of reusing an earlier
                    // result.
                    showProgressDialog();
                    getLoaderManager().restartLoader(LOADER_SEND_SESSION_RATE, null, callbackRateSession);
                }
                break;

            case R.id.btn_notes:
                // Hiding uses INVISIBLE, which keeps the panel's layout space. It also restores
                // the sticker position and closes the keyboard.
                if (llNotesWrapper.getVisibility() != View.VISIBLE) {
                    llNotesWrapper.setVisibility(View.VISIBLE);
                } else {
                    mSticker.restorePosition();
                    llNotesWrapper.setVisibility(View.INVISIBLE);
                    hideKeyboard();
                }
                break;

            case R.id.btn_share:
                // save notes before sharing
                saveNotes();

                final String notes = etNotes.getText().toString();

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, notes);
                sendIntent.setType("text/plain");
                // Starting the intent only when an activity resolves it avoids
                // ActivityNotFoundException on devices with nothing that can take text/plain.
                if(sendIntent.resolveActivity(mContext.getPackageManager()) != null) {
                    startActivity(sendIntent);
                }
                break;

            case R.id.btn_messages:
                FragmentTransaction ftQf = getFragmentManager().beginTransaction();
                // The session id is read again from the arguments, which hold the same value as
                // mSessionId.
                long sessionId = getArguments().getLong("session_id");
                QuestionDialogFragment.newInstance(sessionId)
                        .show(ftQf, POST_QUESTION_DIALOG_FRAGMENT);
                break;

            case R.id.btn_see_presentation:
                // The match ignores case, so "deck.PDF" is passed on. "deck.pptx", or a null URL,
                // shows the toast instead, even though the button is enabled for any URL longer
                // than 2 characters.
                if (sessionPDF != null && sessionPDF.toLowerCase(Locale.getDefault()).endsWith(".pdf")) {
                    onSessionDetailButtonClicked.onSeePresentationClicked(sessionPDF, mSessionId);
                } else {
                    Toast.makeText(mContext, R.string.no_found_typefile, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btn_chat:
                // Opens the comment dialog with the event id and the session id from the
                // arguments.
                FragmentTransaction ftComment = getFragmentManager().beginTransaction();
                long sessionIdComment = getArguments().getLong("session_id");
                CommentDialogFragment.newInstance(mEventId, sessionIdComment)
                        .show(ftComment, POST_COMMENT_DIALOG_FRAGMENT);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Notes are saved when the fragment is paused, destroyed or shared, so the reload on
        // resume reads back an edit instead of overwriting it.
        saveNotes();
        super.onDestroy();
    }

    /**
     * Reads the text on the calling thread and updates session_notes on this session's row in a
     * background task. The keyboard is hidden even when the notes view has not been created.
     */
    private void saveNotes() {
        if (etNotes != null) {
            final String notes = etNotes.getText().toString();
            AsyncTask<Void, Void, Boolean> updateNotes =
                    new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... params) {
                            // mContext is used off the main thread here. It is the activity
                            // reference kept from onAttach.
                            ContentResolver mContentResolver = mContext.getContentResolver();
                            ContentValues element = new ContentValues();
                            element.put("session_notes", notes);
                            int rows = mContentResolver.update(
                                    EventtoContract.Session.buildItemUri(mSessionId),
                                    element, null, null);
                            return (rows > 0);
                        }
                    };
            updateNotes.execute();
        }
        hideKeyboard();
    }

    /**
     * getActivity() returns null once the fragment is detached. The resulting NullPointerException
     * is caught so that a late save does not crash.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            final View view = getView();
            if (view != null && imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Clearing the flag means a question reload after coming back does not open the pager
        // without a new tap on the poll button.
        super.onPause();
        saveNotes();
        mClickedPoll = false;
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

        // Returns null for any id not listed, including the rate loader's id, which is created by
        // callbackRateSession instead.
        CursorLoader loader;

        switch (id) {

            case LOADER_SESSION_DATA:
                loader = new CursorLoader(
                        mContext,
                        EventtoContract.Session.buildItemUri(mSessionId),
                        COLS_SESSION,
                        null,
                        null,
                        null);
                break;

            case LOADER_QUESTION_DATA:
                // Sorted by question._id so that all answers of one question are adjacent, which
                // the grouping in onLoadFinished relies on.
                loader = new CursorLoader(
                        mContext,
                        EventtoContract.Question.buildItemUri(mSessionId),
                        COLS_QUESTION,
                        null,
                        null,
                        "question._id ASC");
                break;

            case LOADER_COMMENTS:
                // Comments are filtered by this session's id through the selection string rather
                // than through the URI.
                String WHERE = "fk_session_id = " + mSessionId;
                loader = new CursorLoader(
                        mContext,
                        EventtoContract.SessionComment.CONTENT_URI,
                        COLS_COMMENTS,
                        WHERE,
                        null,
                        null);
                break;


            default:
                loader = null;
        }

        return loader;
    }

    private void scrollToTop() {
        // Both scroll calls move the view to the top. Focus then goes to the description near the
        // top of the content.
        mScrollView.fullScroll(ScrollView.FOCUS_UP);
        mScrollView.scrollTo(0, 0);
        tvSessionDescription.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        scrollToTop();
        // forceLoad makes every resume query the session again, so notes saved in onPause and a
        // changed rating or vote state are read back.
        getLoaderManager().initLoader(LOADER_SESSION_DATA, arguments, this).forceLoad();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Each loader id fills its own part of the screen. The session branch also restarts the
        // question loader.
        switch (loader.getId()) {
            case LOADER_QUESTION_DATA:

                // clear previous data before starting to load new
                mData.clear();

                // This local string holds fk_event_id from the first question row. The pager below
                // receives this string, not the argument value.
                String eventId = null;
                ArrayList<String> internal;

                if (cursor != null && cursor.moveToFirst()) {

                    // -1 works as a sentinel, so the first row always starts a new group as long
                    // as no question id is -1.
                    int baseQuestionId = -1;
                    // We init this data structure first so the indexing can be
                    // maintained in a simpler kind of list because it will
                    // consume the data in a simpler way.
                    internal = new ArrayList<String>();

                    // Iterate each row of the cursor
                    while (!cursor.isAfterLast()) {

                        // Retrieves event id.
                        if (eventId == null) {
                            int eventIdIndex = cursor.getColumnIndexOrThrow("fk_event_id");
                            eventId = cursor.getString(eventIdIndex);
                        }

                        int questionidIndex = cursor.getColumnIndexOrThrow("question_id");
                        int questionDescriptionIndex = cursor.getColumnIndexOrThrow("question_description");
                        int answeridIndex = cursor.getColumnIndexOrThrow("answer_id");
                        int answerDescriptionIndex = cursor.getColumnIndexOrThrow("answer_description");

                        int questionId = cursor.getInt(questionidIndex);
                        String questionDescription = cursor.getString(questionDescriptionIndex);
                        int answerId = cursor.getInt(answeridIndex);
                        String answerDescription = cursor.getString(answerDescriptionIndex);

                        // This verification allows to treat each question-answers data
                        // differently.
                        if (baseQuestionId != questionId) {

                            baseQuestionId = questionId;

                            // Add the current questions if there is any answer data
                            // added to it.
                            if (internal.size() > 0) {
                                // A change of question id closes the previous group. Rows of one
                                // question that are not adjacent would produce two groups.
                                mData.add(internal);
                            }

                            internal = new ArrayList<String>();

                            internal.add(String.valueOf(questionId));
                            internal.add(questionDescription);
                        }

                        internal.add(String.valueOf(answerId));
                        internal.add(answerDescription);

                        cursor.moveToNext();
                    }

                    // The last group is flushed here, because only a change of question id flushes
                    // inside the loop.
                    if (internal.size() > 0) {
                        mData.add(internal);
                    }
                }

                // Shown when at least one question was loaded. An empty result leaves the button
                // as it was.
                if (!mData.isEmpty()) {
                    btnAnswerPoll.setVisibility(View.VISIBLE);
                }

                if (mClickedPoll && mData != null && !mData.isEmpty()) {
                    FragmentManager fm = getChildFragmentManager();
                    QuestionsPagerFragment questionsPagerFragment =
                            (QuestionsPagerFragment) fm.findFragmentByTag(QUESTIONS_PAGER_FRAGMENT);

                    // Only one pager is created. If one is already shown, mClickedPoll stays set
                    // and the dialog is left alone.
                    if (questionsPagerFragment == null) {

                        // Always sets the flag to false, since this branch runs only while it is
                        // true. The second, delayed load from updateQuestionsData therefore does
                        // not open another pager.
                        mClickedPoll = !mClickedPoll;
                        FragmentTransaction ft = fm.beginTransaction();
                        questionsPagerFragment = QuestionsPagerFragment
                                .newInstance(eventId, mData, mSessionId);
                        questionsPagerFragment.show(ft, QUESTIONS_PAGER_FRAGMENT);
                    }
                }
                scrollToTop();
                break;

            case LOADER_SESSION_DATA:

                // An empty cursor leaves every view as it was.
                if (cursor != null && cursor.moveToFirst()) {

                    int sessionNameIndex = cursor.getColumnIndexOrThrow("session_name");
                    String sessionName = cursor.getString(sessionNameIndex);

                    int startSessIndex = cursor.getColumnIndexOrThrow("session_start");
                    String sessionStart = cursor.getString(startSessIndex);

                    int sessionEndIndex = cursor.getColumnIndexOrThrow("session_end");
                    String sessionEnd = cursor.getString(sessionEndIndex);

                    int sessionRoomIndex = cursor.getColumnIndexOrThrow("session_room");
                    String sessionRoom = cursor.getString(sessionRoomIndex);

                    int sessionDescriptionIndex = cursor.getColumnIndexOrThrow("session_description");
                    String sessionDescription = cursor.getString(sessionDescriptionIndex);

                    int sessionPDFIndex = cursor.getColumnIndexOrThrow("session_pdf");
                    sessionPDF = cursor.getString(sessionPDFIndex);

                    int sessionRateIndex = cursor.getColumnIndexOrThrow("session_rate");
                    // A stored rate above 0 locks the rating bar further down.
                    int sessionRate = cursor.getInt(sessionRateIndex);

                    int sessionVoteEnabledIndex =
                            cursor.getColumnIndexOrThrow("vote_active");
                    int voteActive = cursor.getInt(sessionVoteEnabledIndex);


                    // Looked up again from the root view because the onCreateView local is not
                    // kept in a field. The button is enabled only when vote_active equals 1.
                    CenteredIconButton btnVote = (CenteredIconButton)
                            getView().findViewById(R.id.btn_vote_question);
                    if (null != btnVote) {
                        btnVote.setEnabled(voteActive == 1);
                    }

                    int locationNameIndex =
                            cursor.getColumnIndexOrThrow("session_location_name");
                    int locationAddressIndex =
                            cursor.getColumnIndexOrThrow("session_location_address");
                    int locationLatitudeIndex =
                            cursor.getColumnIndexOrThrow("session_latitude");
                    int locationLongitudeIndex =
                            cursor.getColumnIndexOrThrow("session_longitude");


                    mLocationName = cursor.getString(locationNameIndex);
                    mLocationAddress = cursor.getString(locationAddressIndex);
                    mLatitude = cursor.getDouble(locationLatitudeIndex);
                    mLongitude = cursor.getDouble(locationLongitudeIndex);

                    // Both coordinates must be non-zero. A session whose latitude or longitude is
                    // exactly 0.0 keeps the button in its layout default visibility.
                    if (mLatitude != 0.0 && mLongitude != 0.0) {
                        // show location button
                        btnSessionLocation.setVisibility(View.VISIBLE);
                    }

                    int speakNameIndex = cursor.getColumnIndexOrThrow("speaker_name");
                    int speakerImageIndex = cursor.getColumnIndexOrThrow("speaker_picture");
                    int speakerPositionIndex = cursor.getColumnIndexOrThrow("speaker_position");
                    int speakerCompanyIndex = cursor.getColumnIndexOrThrow("speaker_company");
                    int speakerCVIndex = cursor.getColumnIndexOrThrow("speaker_cv");
                    int speakerTwitterIndex = cursor.getColumnIndexOrThrow("speaker_twitter");
                    int speakerEmailIndex = cursor.getColumnIndexOrThrow("speaker_email");
                    int speakerLinkedInIndex = cursor.getColumnIndexOrThrow("speaker_linkedin");

                    speakerName = cursor.getString(speakNameIndex);
                    speakerPosition = cursor.getString(speakerPositionIndex);
                    speakerCompany = cursor.getString(speakerCompanyIndex);
                    speakerCV = cursor.getString(speakerCVIndex);
                    speakerImageUrl = cursor.getString(speakerImageIndex);
                    speakerTwitter = cursor.getString(speakerTwitterIndex);
                    speakerEmail = cursor.getString(speakerEmailIndex);
                    speakerLinkedIn = cursor.getString(speakerLinkedInIndex);

                    // Formats the "_id" argument into the session_number string resource.
                    String sessionNumber = getString(R.string.session_number, idInternal);

                    // With no speaker name, the area is hidden and gets no click listener, so the
                    // speaker branch of onClick cannot be reached.
                    if (speakerName == null || speakerName.length() == 0) {
                        speakerWrapper.setVisibility(View.INVISIBLE);
                    } else {
                        speakerWrapper.setOnClickListener(this);
                    }

                    mRatingBar.setRating(sessionRate);
                    if (sessionRate > 0) {
                        // session already rated
                        mRatingBar.setEnabled(false);
                    }
                    // Enables the button for any URL longer than 2 characters. The .pdf suffix is
                    // checked only when it is tapped.
                    if (sessionPDF != null) {
                        if (sessionPDF.length() > 2) {
                            // enable see presentation button
                            btnSeePresentation.setEnabled(true);
                        } else {
                            // disable see presentation button
                            btnSeePresentation.setEnabled(false);
                        }
                    } else {
                        btnSeePresentation.setEnabled(false);
                    }

                    // Converts stored 24-hour times to 12-hour times. In an English locale,
                    // "14:30:00" becomes "2:30 PM". On a ParseException the unparsed text is kept,
                    // so a good start and a bad end show one formatted time and one raw one.
                    SimpleDateFormat formatoDelTexto = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    SimpleDateFormat outputDateFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
                    Date dateSessionStart;
                    Date dateSessionEnd;

                    try {
                        dateSessionStart = formatoDelTexto.parse(sessionStart);
                        sessionStart = outputDateFormat.format(dateSessionStart);

                        dateSessionEnd = formatoDelTexto.parse(sessionEnd);
                        sessionEnd = outputDateFormat.format(dateSessionEnd);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    tvSessionNumber.setText(sessionNumber);
                    tvSessionName.setText(sessionName);
                    tvSessionRoom.setText(sessionRoom);
                    // to_hour_details takes the start and end times in that order.
                    tvSessionHour.setText(String.format(getString(R.string.to_hour_details),
                            sessionStart, sessionEnd));
                    tvSpeakerName.setText(speakerName);
                    tvSpeakerPosition.setText(speakerPosition);
                    tvSessionDescription.setText(sessionDescription);

                    int notesIndex = cursor.getColumnIndexOrThrow("session_notes");
                    String notesStr = cursor.getString(notesIndex);
                    // Replaces whatever is in the notes box with the stored value on every session
                    // load.
                    etNotes.setText(notesStr);

                    // A finished session load always refreshes the questions, which also decides
                    // whether the poll button appears.
                    updateQuestionsData();
                    scrollToTop();
                }
                break;

            case LOADER_COMMENTS:
                // The adapter receives the cursor only when it has at least one row. An empty
                // result keeps the adapter's previous cursor.
                if (cursor != null && cursor.moveToFirst()) {
                    mCommentsAdapter.swapCursor(cursor);
                }
                scrollToTop();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    // Forwards the selected answer to the questions pager, if it is shown.
    public void setAnswerToQuestion(int answerId) {

        QuestionsPagerFragment questionsPagerFragment =
                (QuestionsPagerFragment) getChildFragmentManager()
                        .findFragmentByTag(QUESTIONS_PAGER_FRAGMENT);

        if (questionsPagerFragment != null) {
            questionsPagerFragment.setAnswerToQuestion(answerId);
        }
    }

    /**
     * Kept apart from this fragment's Cursor callbacks because the rate loader produces a
     * BaseDataLoader.Register result rather than a Cursor.
     */
    private LoaderManager.LoaderCallbacks<BaseDataLoader.Register> callbackRateSession =
            new LoaderManager.LoaderCallbacks<BaseDataLoader.Register>() {

                @Override
                public Loader<BaseDataLoader.Register> onCreateLoader(int id, Bundle args) {
                    // Reads the bar when the loader is created, not when the button was tapped.
                    // Both happen within the same restartLoader call.
                    int rating = (int) mRatingBar.getRating();
                    return new SendSessionRateLoader(mContext, mSessionId, mEventId, rating);
                }

                @Override
                public void onLoadFinished(Loader<BaseDataLoader.Register> loader, BaseDataLoader.Register data) {
                    dismissProgressDialog();
                    // The send button is disabled once the rate is sent or kept to be sent later; a
                    // failed send says so and leaves it enabled. The rating bar itself is only
                    // locked by a stored session_rate above 0.
                    if (data == BaseDataLoader.Register.FAIL) {
                        showSnackError(R.string.error_server_try_later);
                    } else {
                        btnSendRate.setEnabled(false);
                    }
                }

                @Override
                public void onLoaderReset(Loader<BaseDataLoader.Register> loader) {
                }
            };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Passes the platform result to EasyPermissions with this fragment as the callbacks
        // object. onPermissionsGranted and onPermissionsDenied are reached through that call.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode,
                permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(List<String> permissions) {
        // Checks each granted permission and opens the map when fine location is among them.
        for (int i = 0; i < permissions.size(); i++) {
            if (permissions.get(i).equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                proceedToMap();
            }
        }
    }

    @Override
    public void onPermissionsDenied(List<String> perms) {
    }

    /**
     * The extras come from the latest session load. Before the first load, the name and address
     * are null and the coordinates are 0.0.
     */
    private void proceedToMap() {
        Intent intent = new Intent(mContext, MapFragmentActivity.class);
        intent.putExtra("event_name", mLocationName);
        intent.putExtra("event_address", mLocationAddress);
        intent.putExtra("event_latitude", mLatitude);
        intent.putExtra("event_longitude", mLongitude);
        startActivity(intent);
    }

    private void goToVotes() {
        // Passes this session's id and event id under the "fk_session_id" and "fk_event_id" extra
        // keys.
        Intent intent = new Intent(mContext, VotesActivity.class);
        intent.putExtra("fk_session_id", mSessionId);
        intent.putExtra("fk_event_id", mEventId);
        startActivity(intent);
    }

}
