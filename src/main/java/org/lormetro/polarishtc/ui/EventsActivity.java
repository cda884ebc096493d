/*
 * The stored events come from a CursorLoader on the event content URI, bound to a
 * SimpleCursorAdapter. Opening an event adds an EventtoPagerFragment, under TAG_EVENT_PAGER and on
 * the framework back stack, whose arguments carry the event id. Most menu items and list callbacks
 * read that id from the pager, so they need an event to be open. Server work runs through loaders:
 * adding a code chains LOADER_ADD_EVENT into LOADER_OTHERS, refresh restarts LOADER_REFRESH or
 * LOADER_ITINERARY, and deleting uses LOADER_DELETE. Broadcasts received between onStart and
 * onStop push new data into the open event's tabs.
 */
package org.lormetro.polarishtc.ui;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.NetworkOperations;
import org.lormetro.polarishtc.data.Utils;
import org.lormetro.polarishtc.data.adapter.SessionCursorAdapter;
import org.lormetro.polarishtc.data.adapter.SessionLiveBaseAdapter;
import org.lormetro.polarishtc.data.adapter.SpeakerCursorAdapter;
import org.lormetro.polarishtc.data.loaders.BaseDataLoader;
import org.lormetro.polarishtc.data.loaders.EventDataLoader;
import org.lormetro.polarishtc.data.loaders.EventDeleteLoader;
import org.lormetro.polarishtc.data.loaders.ItineraryLoader;
import org.lormetro.polarishtc.data.loaders.OthersDataLoader;
import org.lormetro.polarishtc.fragment.EventtoPagerFragment;
import org.lormetro.polarishtc.fragment.QuestionsPagerFragment;
import org.lormetro.polarishtc.fragment.SessionDetailsFragment;
import org.lormetro.polarishtc.fragment.WebFragment;
import org.lormetro.polarishtc.fragment.dialog.FormDialogFragment;
import org.lormetro.polarishtc.fragment.dialog.UserDialogFragment;
import org.lormetro.polarishtc.fragment.list.ItineraryListFragment;
import org.lormetro.polarishtc.fragment.list.SpeakersListFragment;
import org.lormetro.polarishtc.util.UploadPendingDataReceiver;

/**
 * Home screen: the stored events, or a message when none is stored. Events are added by their
 * code, refreshed from the server and deleted from their row. A tapped event opens in its
 * five-tab pager, whose lists report their picks here.
 */
public class EventsActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        SessionCursorAdapter.OnSessionSelectedListener, SessionLiveBaseAdapter.OnSessionLiveSelectedListener,
        SpeakersListFragment.OnSpeakerSelectedListener, SpeakerCursorAdapter.OnSocialClickListener,
        SessionDetailsFragment.OnSessionDetailButtonClickListener, QuestionsPagerFragment.OnAnswerSelectedListener {

    /**
     * All these ids share the activity's one LoaderManager, so they must stay distinct:
     * LOADER_EVENTS goes to this activity's Cursor callbacks, LOADER_DELETE to deleteCallbacks,
     * and the rest to eventDataCallbacks.
     */
    private static final int LOADER_EVENTS = 0;
    private static final int LOADER_ADD_EVENT = 1;
    private static final int LOADER_OTHERS = 2;
    private static final int LOADER_REFRESH = 3;
    private static final int LOADER_DELETE = 4;
    private static final int LOADER_ITINERARY = 5;

    /**
     * Key of the event's server id, kept as a String, in the pager's arguments, in loader
     * arguments and in intents to the event's screens.
     */
    private static final String KEY_EVENT_ID = "event_id";
    private static final String TAG_EVENT_PAGER = "event_pager";
    private static final String TAG_FORM = "form_dialog_fragment";
    private static final String TAG_ITINERARY = "itinerary";
    private static final String TAG_USER = "user_dialog_fragment";
    /**
     * Received through LocalBroadcastManager, so only in-process local broadcasts with this action
     * reach mUpdateReceiver.
     */
    private static final String ACTION_IMAGES_DOWNLOADED = "finished_downloading_images";

    /**
     * The end date is queried although the adapter does not map it, because the ViewBinder reads
     * it from the same row.
     */
    private static final String[] COLS = {
            "event._id",
            "event_id",
            "event_name",
            "event_start_date",
            "event_end_date"};

    private SimpleCursorAdapter mEventsAdapter;
    /**
     * Written when the add dialog is confirmed, and read both when LOADER_ADD_EVENT is created and
     * when it finishes, to look the new event up.
     */
    private String mAddedEventCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ListView eventsList = (ListView) findViewById(R.id.list_events);
        // The empty view shows while the adapter's cursor is null or has no rows, including before
        // the first load.
        eventsList.setEmptyView(findViewById(R.id.tv_empty_events));
        // No cursor yet: onLoadFinished swaps it in. Flag 0 sets no content observer, so new rows
        // come only from the loader.
        mEventsAdapter = new SimpleCursorAdapter(this, R.layout.item_event, null,
                new String[]{"event_name", "event_start_date"},
                new int[]{R.id.tv_event_name, R.id.tv_event_dates}, 0);
        mEventsAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // Returning false for every other view lets SimpleCursorAdapter bind the name as
                // plain text.
                if (view.getId() != R.id.tv_event_dates) {
                    return false;
                }
                // columnIndex is the start date's, since that is the column mapped to
                // tv_event_dates; the end is read by name from the same row, and both fill
                // R.string.event_dates.
                String start = cursor.getString(columnIndex);
                String end = cursor.getString(cursor.getColumnIndexOrThrow("event_end_date"));
                ((TextView) view).setText(getString(R.string.event_dates,
                        Utils.getDateFormatted(start), Utils.getDateFormatted(end)));
                return true;
            }
        });
        eventsList.setAdapter(mEventsAdapter);
        eventsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For a CursorAdapter, getItem returns the cursor already moved to that row.
                Cursor event = (Cursor) mEventsAdapter.getItem(position);
                openEvent(event.getString(event.getColumnIndexOrThrow("event_id")),
                        event.getString(event.getColumnIndexOrThrow("event_name")));
            }
        });
        eventsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor event = (Cursor) mEventsAdapter.getItem(position);
                askDeleteEvent(event.getString(event.getColumnIndexOrThrow("event_id")),
                        event.getString(event.getColumnIndexOrThrow("event_name")));
                // Returning true consumes the long press, so the tap listener does not open the
                // event as well.
                return true;
            }
        });

        // initLoader reuses a running loader after a configuration change instead of querying
        // again.
        getLoaderManager().initLoader(LOADER_EVENTS, null, this);

        // The form shows only on a fresh start, because after recreation the fragment manager
        // restores an open dialog by itself, and only until Utils records an answer.
        if (savedInstanceState == null && !Utils.hasAnsweredForm(this)) {
            FormDialogFragment.newInstance().show(getFragmentManager(), TAG_FORM);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter othersLoaded = new IntentFilter(OthersDataLoader.KEY_BROADCAST);
        // From API 33, a receiver registered at run time for non-system broadcasts must state
        // whether it is exported; RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mUpdateReceiver, othersLoaded, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mUpdateReceiver, othersLoaded);
        }
        // The same receiver serves the system and local registrations: either source refreshes the
        // open event's tabs.
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateReceiver,
                new IntentFilter(ACTION_IMAGES_DOWNLOADED));
        // Connectivity changes reach only receivers registered at run time: when the network is
        // back, what was done offline is sent.
        registerReceiver(mUploadReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onStop() {
        // Each registration made in onStart is undone here; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two methods must stay paired.
        unregisterReceiver(mUpdateReceiver);
        unregisterReceiver(mUploadReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateReceiver);
        super.onStop();
    }

    /**
     * Field initializers run before onCreate, so both receivers exist by the first onStart.
     */
    private final UploadPendingDataReceiver mUploadReceiver = new UploadPendingDataReceiver();

    /**
     * New data for the stored events: the open event's tabs show it.
     */
    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The pager may be absent, or kept on the back stack with no view; only a pager with a
            // view gets the update.
            EventtoPagerFragment pager = getEventPager();
            if (pager != null && pager.getView() != null) {
                // The summary is reloaded for the id the pager was opened with, read back from its
                // arguments.
                pager.updateSummaryData(pager.getArguments().getString(KEY_EVENT_ID));
                pager.updateSessionsData();
                pager.updateSessionsLiveData();
                pager.updateSpeakersData();
            }
        }
    };

    private void openEvent(String eventId, String eventName) {
        // Records this event through Utils before its pager is built.
        Utils.setLastEventData(this, eventId, eventName);
        Bundle args = new Bundle();
        args.putString(KEY_EVENT_ID, eventId);
        getFragmentManager().beginTransaction()
                .add(R.id.frame_events, EventtoPagerFragment.newInstance(args), TAG_EVENT_PAGER)
                .addToBackStack(null)
                .commit();
        // Runs the add at once, so that getEventPager finds the pager right away, e.g. in
        // onPrepareOptionsMenu after invalidateOptionsMenu.
        getFragmentManager().executePendingTransactions();
        getSupportActionBar().setTitle(eventName);
        // Re-runs onPrepareOptionsMenu, which now shows the event's menu group.
        invalidateOptionsMenu();
    }

    /**
     * Starts a screen of the open event, which it reads from "event_id" as a String.
     */
    private void startForOpenEvent(Class<?> screen) {
        // Needs an open event: with no pager this call would throw. The menu items that lead here
        // are in group_event, which onPrepareOptionsMenu shows only while a pager is open.
        startActivity(new Intent(this, screen)
                .putExtra(KEY_EVENT_ID, getEventPager().getArguments().getString(KEY_EVENT_ID)));
    }

    private EventtoPagerFragment getEventPager() {
        return (EventtoPagerFragment) getFragmentManager().findFragmentByTag(TAG_EVENT_PAGER);
    }

    /**
     * The open event's itinerary, a support fragment over its pager, or null.
     */
    private ItineraryListFragment getItinerary() {
        // Looked up in the support fragment manager, not the framework one that holds the pager.
        return (ItineraryListFragment) getSupportFragmentManager().findFragmentByTag(TAG_ITINERARY);
    }

    private void showItinerary() {
        // The itinerary gets the pager's arguments, so it reads the same event id.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.frame_events, ItineraryListFragment.newInstance(getEventPager().getArguments()), TAG_ITINERARY)
                .addToBackStack(null)
                .commit();
        // Runs the add now, so that getItinerary finds the fragment and its view exists for the
        // next two lines.
        getSupportFragmentManager().executePendingTransactions();
        // The list's own background goes while it is empty: the pager below stays covered.
        getItinerary().getView().setBackgroundResource(R.color.white);
        // A clickable view consumes taps, so they do not reach the pager covered by the itinerary.
        getItinerary().getView().setClickable(true);
    }

    private long getOpenEventId() {
        // The stored id must be a number, else Long.parseLong throws NumberFormatException.
        return Long.parseLong(getEventPager().getArguments().getString(KEY_EVENT_ID));
    }

    /**
     * Back closes the itinerary or a web page over the open event, else the details over the
     * current tab's list, else the open event; with none open, it leaves.
     */
    @Override
    public void onBackPressed() {
        // Checked first: true means an entry on the support back stack, such as the itinerary, was
        // popped.
        if (getSupportFragmentManager().popBackStackImmediate()) {
            return;
        }
        if (getEventPager() == null) {
            super.onBackPressed();
            return;
        }
        // The open pager is one framework entry; a count above 1 means something was added over
        // it, such as a presentation page from onSeePresentationClicked, and that goes first.
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStack();
            return;
        }
        // A true result means the pager closed something itself, and Back ends there.
        if (getEventPager().closeTabDetails()) {
            return;
        }
        // The pager lets its pages go, then the open event closes.
        ((ViewPager) findViewById(R.id.pager)).setAdapter(null);
        // Pops the pager's own entry at once, so that getEventPager is null when the menu is
        // prepared again and the event group hides.
        getFragmentManager().popBackStackImmediate();
        getSupportActionBar().setTitle(R.string.app_name);
        invalidateOptionsMenu();
    }

    @Override
    public void onSessionSelected(String numberSession, long sessionId) {
        // The open event's id goes with the pick, so the pager does not have to look it up.
        getEventPager().addSessionFragment(getOpenEventId(), numberSession, sessionId);
    }

    @Override
    public void onSessionSelectedLive(String numberSession, long sessionId) {
        // The Live tab's picks go through their own pager method, separate from the Program tab's.
        getEventPager().addSessionLiveFragment(getOpenEventId(), numberSession, sessionId);
    }

    @Override
    public void onSpeakerSelected(String speakerName, String speakerPosition, String speakerCompany,
                                  String speakerCV, String speakerImageUrl, String speakerTwitter,
                                  String speakerEmail, String speakerLinkedIn) {
        getEventPager().addSpeakerFragment(speakerName, speakerPosition, speakerCompany, speakerCV,
                speakerImageUrl, speakerTwitter, speakerEmail, speakerLinkedIn);
    }

    @Override
    public void onSeePresentationClicked(String url, long sessId) {
        // Added on the framework back stack over the pager, so Back removes it through the
        // entry-count branch of onBackPressed. The URL is passed through
        // NetworkOperations.buildGoogleDocURL first.
        getFragmentManager().beginTransaction()
                .add(R.id.frame_events, WebFragment.newInstance(NetworkOperations.buildGoogleDocURL(url), true, sessId))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onAnswerSelected(int answerId) {
        // The pager is expected to pass the answer to a tab, where only session details take it.
        getEventPager().setAnswerToQuestion(answerId);
    }

    /**
     * A speaker's social link, opened as the sponsors screen opens one: a web page over the event.
     */
    @Override
    public void onSocialNetworkClicked(String socialString, int viewId) {
        SponsorsActivity.openSocialNetwork(this, R.id.frame_events, socialString, viewId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_events, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // group_event's items read the open event, so they show only while a pager is open.
        menu.setGroupVisible(R.id.group_event, getEventPager() != null);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_event:
                askEventCode();
                return true;
            case R.id.refresh:
                // While the itinerary is shown, refresh reloads only the itinerary, with its own
                // arguments, which carry the event id.
                if (getItinerary() != null) {
                    getLoaderManager().restartLoader(LOADER_ITINERARY, getItinerary().getArguments(), eventDataCallbacks);
                    return true;
                }
                // LOADER_REFRESH matches no case in onCreateLoader, so it gets an EventDataLoader
                // built with -1 in place of a code.
                getLoaderManager().restartLoader(LOADER_REFRESH, null, eventDataCallbacks);
                return true;
            case R.id.sponsors:
                startForOpenEvent(SponsorsActivity.class);
                return true;
            case R.id.itinerary:
                // A second tap while the itinerary is open adds nothing.
                if (getItinerary() == null) {
                    showItinerary();
                }
                return true;
            case R.id.user_data:
                // The dialog gets the open event's arguments.
                UserDialogFragment.newInstance(getEventPager().getArguments()).show(getFragmentManager(), TAG_USER);
                return true;
            case R.id.menu_points_interest:
                startForOpenEvent(PointsInterestActivity.class);
                return true;
            case R.id.menu_emergency_numbers:
                startForOpenEvent(PhoneNumbersActivity.class);
                return true;
            case R.id.market_visit:
                startForOpenEvent(MarketVisitTeamsActivity.class);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void askEventCode() {
        final EditText code = new EditText(this);
        code.setId(R.id.et_event_code);
        new AlertDialog.Builder(this)
                .setTitle(R.string.add_event)
                .setView(code)
                .setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Kept in the field before the restart, because onCreateLoader reads the
                        // code from there.
                        mAddedEventCode = code.getText().toString().trim();
                        // restartLoader, not initLoader, so each new code starts a new
                        // EventDataLoader in place of the last one.
                        getLoaderManager().restartLoader(LOADER_ADD_EVENT, null, eventDataCallbacks);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void askDeleteEvent(final String eventId, String eventName) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.delete_event_question, eventName))
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The id goes in the loader's arguments, where deleteCallbacks reads it.
                        Bundle args = new Bundle();
                        args.putString(KEY_EVENT_ID, eventId);
                        // EventDeleteLoader does not start itself.
                        getLoaderManager().restartLoader(LOADER_DELETE, args, deleteCallbacks).forceLoad();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The server id of the stored event with this code, or null.
     */
    private String findEventId(String eventCode) {
        // Only the first matching row is read. The result is null if the query returns no cursor
        // or no row has the code.
        Cursor event = getContentResolver().query(EventtoContract.Event.CONTENT_URI, COLS,
                "event_code = ?", new String[]{eventCode}, null);
        String eventId = null;
        if (event != null) {
            if (event.moveToFirst()) {
                eventId = event.getString(event.getColumnIndexOrThrow("event_id"));
            }
            event.close();
        }
        return eventId;
    }

    /**
     * SUCCESS and any other result show nothing.
     */
    private void showResult(BaseDataLoader.Register result) {
        switch (result) {
            case FAIL:
                // The FAIL message is the one Utils stored, and it is removed once shown so that
                // it is not shown again.
                Toast.makeText(this, Utils.getErrorMessage(this), Toast.LENGTH_LONG).show();
                Utils.removeErrorMessage(this);
                break;
            case SERVER_ERROR:
                // A server error reads as no connection when the device is offline at the time of
                // the toast.
                Toast.makeText(this, Utils.isOnline(this) ? R.string.error_server_response
                        : R.string.error_no_internet, Toast.LENGTH_LONG).show();
                break;
            case APP_ERROR:
                Toast.makeText(this, R.string.error_server_try_later, Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    private final LoaderManager.LoaderCallbacks<BaseDataLoader.Register> eventDataCallbacks =
            new LoaderManager.LoaderCallbacks<BaseDataLoader.Register>() {
                @Override
                public Loader<BaseDataLoader.Register> onCreateLoader(int id, Bundle args) {
                    switch (id) {
                        case LOADER_ADD_EVENT:
                            // The code is read from mAddedEventCode at creation time, not passed
                            // in args.
                            return new EventDataLoader(EventsActivity.this, mAddedEventCode);
                        case LOADER_OTHERS:
                            return new OthersDataLoader(EventsActivity.this, args.getString(KEY_EVENT_ID));
                        case LOADER_ITINERARY:
                            return new ItineraryLoader(EventsActivity.this, args.getString(KEY_EVENT_ID));
                        default:
                            return new EventDataLoader(EventsActivity.this, -1);
                    }
                }

                @Override
                public void onLoadFinished(Loader<BaseDataLoader.Register> loader, BaseDataLoader.Register result) {
                    // The other data loads without a message; the tabs learn of it through
                    // mUpdateReceiver, which listens for OthersDataLoader.KEY_BROADCAST.
                    if (loader.getId() == LOADER_OTHERS) {
                        return;
                    }
                    showResult(result);
                    // The itinerary redraws only if it is still shown when its load ends.
                    if (loader.getId() == LOADER_ITINERARY && getItinerary() != null) {
                        getItinerary().refreshItinerary();
                    }
                    // Only a successful add goes on to load the event's other data. The id comes
                    // from the stored rows by code, and it is null if no stored event has that
                    // code.
                    if (loader.getId() == LOADER_ADD_EVENT && result == BaseDataLoader.Register.SUCCESS) {
                        Bundle args = new Bundle();
                        args.putString(KEY_EVENT_ID, findEventId(mAddedEventCode));
                        // Passing this keeps LOADER_OTHERS on these callbacks, where
                        // onLoadFinished returns early for it.
                        getLoaderManager().restartLoader(LOADER_OTHERS, args, this);
                    }
                }

                @Override
                public void onLoaderReset(Loader<BaseDataLoader.Register> loader) {
                }
            };

    private final LoaderManager.LoaderCallbacks<Boolean> deleteCallbacks =
            new LoaderManager.LoaderCallbacks<Boolean>() {
                @Override
                public Loader<Boolean> onCreateLoader(int id, Bundle args) {
                    return new EventDeleteLoader(EventsActivity.this, args.getString(KEY_EVENT_ID));
                }

                @Override
                public void onLoadFinished(Loader<Boolean> loader, Boolean deleted) {
                }

                @Override
                public void onLoaderReset(Loader<Boolean> loader) {
                }
            };

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The one Cursor loader ignores id and args. Ordering by local row id lists events in the
        // order they were stored.
        return new CursorLoader(this, EventtoContract.Event.CONTENT_URI, COLS, null, null,
                "event._id ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the old cursor; the CursorLoader owns its cursors and closes
        // them.
        mEventsAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor before the loader closes it.
        mEventsAdapter.swapCursor(null);
    }
}
