/*
 * Shows one event's sessions in a list, plus a drop-down panel that lists either the schedule days
 * or the session types (tracks). The event id comes from the fragment arguments. onActivityCreated
 * installs an empty session adapter and, when the id is non-empty, updateSessionsData starts the
 * event, session and session-type cursor loaders. onLoadFinished swaps results into the session
 * list and rebuilds the day and track row lists. Button clicks copy one of those row lists into
 * the panel's adapter and toggle the panel, and panel item clicks either scroll to a day or reload
 * sessions filtered by type.
 */
package org.lormetro.polarishtc.fragment.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.Utils;
import org.lormetro.polarishtc.data.adapter.ListScheduleAdapter;
import org.lormetro.polarishtc.data.adapter.SessionCursorAdapter;
import org.lormetro.polarishtc.util.RowItemSchedule;

/**
 * Replaces ListFragment's own progress/list switching with containers from the inflated layout, so
 * onCreateView must run before any setListShown call.
 */
@SuppressLint({"NewApi", "InflateParams"})
public class SessionListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>,View.OnClickListener, AdapterView.OnItemClickListener {

    // Compared with the default locale's language in setFormatSchedule to choose the day-first "dd
    // MMM" header format.
    private static final String C_ES = "es";

	// English ordinal suffixes returned by getDayOfMonthSuffix.
	private static final String C_RD = "rd";
	private static final String C_ND = "nd";
	private static final String C_TH = "th";
	private static final String C_ST = "st";

	// Loader ids shared by onCreateLoader, which builds each query, and onLoadFinished, which
	// dispatches each result.
	private static final int LOADER_SESSIONS = 0;

	private static final int LOADER_SESSIONS_TYPE = 1;
	
	private static final int LOADER_EVENT = 2;


    private static final int LOADER_SESSION_FILTERED = 3;
    // onLoadFinished swaps this loader's cursor in without changing the adapter's filtered flag.
    private static final int LOADER_SESSION_FILTERED_ALL = 4;
	// Session projection; the id is table-qualified because the selection built in onCreateLoader
	// refers to both the session and speaker tables.
	private static final String[] COLS_SESSION = new String[]{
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
		    "session_rate"
	};
	
	private static final String[] COLS_EVENT = new String[]{
		"event._id",		
		"event_name",
		"event_start_date",
		"event_end_date",
		"event_image_url",
		"location_name"
	};
	
	// onLoadFinished reads sessiontype_name and sessiontype_id from these columns to build the
	// track rows.
	private static final String[] COLS_SESSION_TYPE = new String[]{
		"session_type._id",
		"sessiontype_name",
		"session_id",
		"session_name",
		"sessiontype_id",
    };

	// Replaced by a new adapter on each non-empty LOADER_SESSIONS result; the filtered loaders and
	// onLoaderReset act on whichever adapter is current.
	private SessionCursorAdapter mSessionAdapter;

	// Concatenated into SQL selections and parsed with Long.parseLong for item URIs, so it must
	// hold a numeric id for the type and event loaders.
	private String mEventId;

	private Context mContext;
	
	View mProgressContainer;
	View mListContainer;
	// Starts true in onCreateView so that the first setListShown(false) actually switches to the
	// progress view.
	boolean mListShown;
	private TextView tvEmpty;
    // Set when the "all tracks" row is tapped; the next non-empty LOADER_SESSIONS result then
    // marks the new adapter as filtered.
    private boolean isFilteredAll;

    // The arguments must carry an "event_id" string, because onActivityCreated calls trim() on it
    // without a null check.
    public static Fragment newInstance(Bundle arguments) {
		Fragment fragment = new SessionListFragment();
		if (arguments != null) {
			fragment.setArguments(arguments);
		}
		return fragment; 		
	}

    // True while the panel lists days and false while it lists tracks; onItemClick reads it to
    // decide what a tapped position means.
    private boolean flagSchedule = false;
    // Session type id, as a string, inserted into the LOADER_SESSION_FILTERED selection.
    private String sessionTypeId = "";

	@Override
	public void onAttach(Activity activity) {
        //noinspection deprecation
		super.onAttach(activity);
		mContext = activity;
        // Loaded here because onAttach runs before onCreateView, which applies this typeface to
        // the header text.
        arialBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/ArialBold.ttf");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts with no cursor, and the list stays behind the progress view until a session
		// loader delivers data.
		mSessionAdapter = new SessionCursorAdapter(mContext, null, 0);
		setListAdapter(mSessionAdapter);
		setListShown(false);
		mEventId = getArguments().getString("event_id").trim();
		// With an empty id no loader starts, so the progress view stays visible.
		if (!TextUtils.isEmpty(mEventId)){
			updateSessionsData();
		}
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.session_list_fragment, container, false);
        // A second list, separate from ListFragment's own list; it backs the day/track panel and
        // sends its clicks to onItemClick.
        ListView mListSchedule = (ListView)view.findViewById(R.id.list_schedule);
        mListSchedule.setOnItemClickListener(this);
		tvViewHeaderTracks = (TextView)view.findViewById(R.id.tv_session_type_select);
        tvViewHeaderTracks.setTypeface(arialBold);
        View header = inflater.inflate(R.layout.item_schedule_header, null);
        // The header is added before setAdapter, so it takes position 0 and real rows start at 1,
        // which onItemClick relies on.
        mListSchedule.addHeaderView(header);
        tvListHeader = (TextView)header.findViewById(R.id.tv_header_schedule);
        rowScheduleItems = new ArrayList<>();
        rowTrackItems = new ArrayList<>();
        // Starts empty; onClick fills it with either the day rows or the track rows.
        listScheduleAdapter = new ListScheduleAdapter(mContext, new ArrayList<>());
        mListSchedule.setAdapter(listScheduleAdapter);
		tvEmpty = (TextView) view.findViewById(android.R.id.empty);
        mListContainer = view.findViewById(R.id.listContainer);
        mProgressContainer = view.findViewById(R.id.progressContainer);
        mListShown = true;
        llDatesWrapper = (LinearLayout)view.findViewById(R.id.ll_wrapper_dates);
        buttonBarWrapper = view.findViewById(R.id.bar_wrapper);
        Button btnShowDates = (Button) view.findViewById(R.id.btn_show_dates);
        Button btnShowTracks = (Button) view.findViewById(R.id.btn_show_tracks);
        btnShowDates.setOnClickListener(this);
        btnShowTracks.setOnClickListener(this);
        Typeface arialBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/ArialBold.ttf");
        btnShowDates.setTypeface(arialBold);
        btnShowTracks.setTypeface(arialBold);
		return view;
	}

	// Builds a CursorLoader for each known id; any other id returns null.
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader = null;
		String[] cols;
		Uri itemUri;
		String orderBy;
		switch (id) {
		case LOADER_SESSIONS:
			cols = COLS_SESSION;
			// Restricts both session and speaker rows to the event; for id "7" this gives
			// "session.fk_event_id=7 AND speaker.fk_event_id=7".
			String FilterWhere = "session.fk_event_id=" + mEventId + " AND " + 
					"speaker.fk_event_id=" + mEventId;

			itemUri = EventtoContract.Session.CONTENT_URI;
			// Orders by calendar day, then by start time within the day, using SQLite's DATE and
			// datetime functions.
			orderBy = "DATE(session_date) ASC, datetime(session_start) ASC";

			cursorLoader = new CursorLoader(mContext, itemUri, cols,FilterWhere, null,orderBy);
			break;
		case LOADER_SESSIONS_TYPE:
			cols = COLS_SESSION_TYPE;
			// Here the event id travels in the item URI rather than in a selection.
			itemUri = EventtoContract.SessionType.buildItemUri(Long.parseLong(mEventId));
			orderBy = "session_type._id ASC";
			cursorLoader = new CursorLoader(mContext, itemUri, cols,null, null,orderBy);
			break;
		case LOADER_EVENT:
			cols = COLS_EVENT;
			itemUri = EventtoContract.Event.buildItemUri(Long.parseLong(mEventId));
			orderBy = "event._id ASC";
			cursorLoader = new CursorLoader(mContext, itemUri, cols,null, null,orderBy);
			break;
		case LOADER_SESSION_FILTERED:
			cols = COLS_SESSION;
			// Adds the type condition; with sessionTypeId "3" and event "7" the selection begins
			// "fk_session_type =3 AND session.fk_event_id=7".
			FilterWhere = "fk_session_type =" + sessionTypeId + " AND " +
                    "session.fk_event_id=" + mEventId + " AND " +
					"speaker.fk_event_id=" + mEventId;
			itemUri = EventtoContract.Session.CONTENT_URI;
			orderBy = "DATE(session_date) ASC, datetime(session_start) ASC";
			cursorLoader = new CursorLoader(mContext, itemUri, cols,FilterWhere, null,orderBy);
			break;

		default:
			break;
		}

		return cursorLoader;
	}

    // Detaches the cursor and shows progress; it does not start a loader itself.
    public void reloadingData(){
        mSessionAdapter.swapCursor(null);
        setListShown(false);
    }

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
		case LOADER_SESSIONS:
			// moveToFirst returns false for an empty cursor, which sends an empty result to the
			// empty-text branch.
			if (data != null && data.moveToFirst()) {
			mSessionAdapter.swapCursor(data);
			// The new adapter wraps the same cursor and becomes the list adapter, so later cursor
			// swaps target it.
			mSessionAdapter = new SessionCursorAdapter(mContext, data, 0);
			setListAdapter(mSessionAdapter);
				if(isFilteredAll){
					mSessionAdapter.setFiltered(true);
					mSessionAdapter.notifyDataSetChanged();
				}
				//Header
				ArrayList<String> buttonDates = mSessionAdapter.getHeaderDates();
				rowScheduleItems.clear();
				for(int i=0,total = buttonDates.size();i<total;i++){
					String buttonDate = buttonDates.get(i);
					String dateParsed = Utils.getDateFormatted(buttonDate);
					RowItemSchedule mItem = new RowItemSchedule(dateParsed,i);
					rowScheduleItems.add(mItem);
				}
                if (buttonBarWrapper != null) {
                    buttonBarWrapper.setVisibility(View.VISIBLE);
                }
			} else {
				// setEmptyText also removes the list adapter so the empty view is shown.
				setEmptyText(R.string.no_sessions);
				//no messages
                if (buttonBarWrapper != null) {
                    buttonBarWrapper.setVisibility(View.GONE);
                }				
			}
			// Animate the switch only while the fragment is resumed; otherwise change visibility
			// directly.
			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
				}
			break;
		case LOADER_SESSIONS_TYPE:
			// Cleared even when the result is empty, so stale tracks never remain.
			rowTrackItems.clear();
			if (data != null && data.moveToFirst()) {
				String tracks = "";
				while( !data.isAfterLast() ){
					int nameSessionTypeIndex = data.getColumnIndexOrThrow("sessiontype_name");
					int IdSessionTypeIndex = data.getColumnIndexOrThrow("sessiontype_id");
					String nameSessionType = data.getString(nameSessionTypeIndex);
					// Parsed from its string form; a non-numeric value throws
					// NumberFormatException.
					int  idSessionType = Integer.parseInt(data.getString(IdSessionTypeIndex));

					// Only a change of name from the previous row adds an item, so runs of equal
					// names collapse: names A, A, B, A give rows A, B, A.
					if (!tracks.equals(nameSessionType)){
						RowItemSchedule mItem = new RowItemSchedule(nameSessionType,idSessionType);
						rowTrackItems.add(mItem);
						tracks = nameSessionType;
					}

					data.moveToNext ();
				}
			}			
			break;
		case LOADER_EVENT:
			break;

            case LOADER_SESSION_FILTERED:
                // The filtered flag is set before the swap so the adapter renders the new cursor
                // in filtered mode.
                mSessionAdapter.setFiltered(true);
                mSessionAdapter.swapCursor(data);
                if (isResumed())
                    setListShown(true);
                else
                    setListShownNoAnimation(true);
                break;

            case LOADER_SESSION_FILTERED_ALL:
                mSessionAdapter.swapCursor(data);
                if (isResumed())
                    setListShown(true);
                else
                    setListShownNoAnimation(true);
                break;

        default:
			break;
		}
		}

	// In Spanish, "2015-03-05" gives "05" followed by the month abbreviation; otherwise the month
	// abbreviation, a space, the unpadded day and a suffix, such as "Mar 21st" in English. If
	// parsing fails, the Spanish branch returns null.
	private String setFormatSchedule(String FormatSchedule) {
		String Lang = Locale.getDefault().getLanguage();
		String NewScheduleFormat = null;
		Date date = null;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		if (Lang.equals(C_ES)) {
			SimpleDateFormat formatHeader = new SimpleDateFormat("dd MMM",Locale.getDefault());
			try {
				date = formatter.parse(FormatSchedule);
				NewScheduleFormat = formatHeader.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		else {
			try {
				date = formatter.parse(FormatSchedule);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			SimpleDateFormat outputDateFormatMONTH = new SimpleDateFormat("MMM", Locale.getDefault());
			SimpleDateFormat outputDateFormatDAY = new SimpleDateFormat("d", Locale.getDefault());
			String MONTH = outputDateFormatMONTH.format(date);
			String DAY = outputDateFormatDAY.format(date);
							
			int dayOfMonth = Integer.parseInt(DAY);
			String Suffix = getDayOfMonthSuffix(dayOfMonth);
			MONTH = MONTH + " " + DAY + Suffix;
			NewScheduleFormat = MONTH;
		}
		return NewScheduleFormat;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference to a cursor the loader is about to close.
		mSessionAdapter.swapCursor(null);
	}

	/**
	 * Control whether the list is being displayed. You can make it not
	 * displayed if you are waiting for the initial data to show in it. During
	 * this time an indeterminant progress indicator will be shown instead.
	 * 
	 * @param shown
	 *            If true, the list view is shown; if false, the progress
	 *            indicator. The initial value is true.
	 * @param animate
	 *            If true, an animation will be used to transition to the new
	 *            state.
	 */
	public void setListShown(boolean shown, boolean animate) {
		// Returning on an unchanged state keeps repeated calls from restarting the fade
		// animations.
		if (mListShown == shown) {
			return;
		}
		mListShown = shown;
		if (shown) {
			if (animate) {
				mProgressContainer.startAnimation(AnimationUtils
						.loadAnimation(getActivity(),
								android.R.anim.fade_out));
				mListContainer.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_in));
			}
			mProgressContainer.setVisibility(View.GONE);
			mListContainer.setVisibility(View.VISIBLE);
		} else {
			if (animate) {
				mProgressContainer.startAnimation(AnimationUtils
						.loadAnimation(getActivity(), android.R.anim.fade_in));
				mListContainer
						.startAnimation(AnimationUtils.loadAnimation(
								getActivity(), android.R.anim.fade_out));
			}
			mProgressContainer.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the list's space in the layout while progress
			// shows.
			mListContainer.setVisibility(View.INVISIBLE);
		}
	}

	public void setEmptyText(int resource) {
		if (tvEmpty != null) {
			tvEmpty.setText(resource);																						
			// getListView can throw IllegalStateException when the list view is not available; the
			// exception is caught and logged.
			try {
				getListView().setAdapter(null);
				getListView().setEmptyView(tvEmpty);
			} catch (IllegalStateException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Control whether the list is being displayed. You can make it not
	 * displayed if you are waiting for the initial data to show in it. During
	 * this time an indeterminant progress indicator will be shown instead.
	 * 
	 * @param shown
	 *            If true, the list view is shown; if false, the progress
	 *            indicator. The initial value is true.
	 */
	@Override
	public void setListShown(boolean shown) {
		setListShown(shown, true);
	}

	/**
	 * Like {@link #setListShown(boolean)}, but no animation is used when
	 * transitioning from the previous state.
	 */
	@Override
	public void setListShownNoAnimation(boolean shown) {
		setListShown(shown, false);
	}

	
	// -1 means today's date; any other value is a day index that the adapter maps to a list
	// position, which is then smoothly scrolled to the top.
	public void scrollSessionToDay(int dayToGo){
    	int position;
	    	if (dayToGo!=-1){
	    		position = mSessionAdapter.getDayPosition(dayToGo);
	    	}else{  
	    		Calendar cal = Calendar.getInstance(Locale.getDefault());
	    		position = mSessionAdapter.getDayPosition(cal.getTime());	
	    	}	
    	getListView().smoothScrollToPositionFromTop(position, 0);
    }	

	// Only 1, 21 and 31 get "st", 2 and 22 "nd", and 3 and 23 "rd"; everything else, including 11,
	// 12 and 13, gets "th", so 22 gives "nd" and 12 gives "th".
	String getDayOfMonthSuffix(int Day) {
		String s;
		switch (Day) {
		case 1:
		case 21:
		case 31:
			s = C_ST;
			break;
		case 2:
		case 22:
			s = C_ND;
			break;
		case 3:
		case 23:
			s = C_RD;
			break;
		default:
			s = C_TH;
		}
		return s;
	}
	
	// Each loader is restarted and forced to load at once; their results arrive independently
	// through onLoadFinished, in no fixed order.
	public void updateSessionsData(){
		getLoaderManager().restartLoader(LOADER_EVENT, null, this).forceLoad();
		getLoaderManager().restartLoader(LOADER_SESSIONS, null, this).forceLoad();
		getLoaderManager().restartLoader(LOADER_SESSIONS_TYPE, null, this).forceLoad();					
	}


    private LinearLayout llDatesWrapper;
    private View buttonBarWrapper;
    private TextView tvViewHeaderTracks;
    private ListScheduleAdapter listScheduleAdapter;
    // Filled by onLoadFinished and copied into the panel adapter by onClick.
    private ArrayList<RowItemSchedule> rowScheduleItems;
    private ArrayList<RowItemSchedule> rowTrackItems;
    private TextView tvListHeader;
    private Typeface arialBold;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Track mode: a hidden panel is filled with track rows and shown, and a visible one is
            // hidden while the header shows "all tracks".
            case R.id.btn_show_tracks:
                flagSchedule = false;
                if (llDatesWrapper.getVisibility() != View.VISIBLE){
                    listScheduleAdapter.clear();
                    listScheduleAdapter.addAll(rowTrackItems);
                    llDatesWrapper.setVisibility(View.VISIBLE);
					tvViewHeaderTracks.setVisibility(View.GONE);
                    tvListHeader.setText(getResources().getString(R.string.tracks_all));
                }else {
                    llDatesWrapper.setVisibility(View.INVISIBLE);
                    tvViewHeaderTracks.setVisibility(View.VISIBLE);
					tvViewHeaderTracks.setText(R.string.tracks_all);
                }

                break;
            case R.id.btn_show_dates:
                // The first dates press after track mode reloads all sessions, and the flag stops
                // each later press from reloading again.
                if(!flagSchedule){
                    getLoaderManager().restartLoader(LOADER_SESSIONS, null, this).forceLoad();
                    flagSchedule = true;
                }
                if (llDatesWrapper.getVisibility() != View.VISIBLE){
                    listScheduleAdapter.clear();
                    listScheduleAdapter.addAll(rowScheduleItems);
                    llDatesWrapper.setVisibility(View.VISIBLE);
                    tvListHeader.setText(getResources().getString(R.string.schedule_now));

                }else {
                    llDatesWrapper.setVisibility(View.INVISIBLE);
                }
                tvViewHeaderTracks.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the header at 0. In day mode, 0 scrolls to today and position 3 scrolls
        // to day index 2.
        if(flagSchedule){
            if (position == 0){
                scrollSessionToDay(-1);
                tvViewHeaderTracks.setText(getResources().getString(R.string.schedule_now));
                tvViewHeaderTracks.setVisibility(View.VISIBLE);
            }else {
                scrollSessionToDay(position - 1);
            }
        }else {
            // In track mode, 0 reloads every session; other rows filter by the row's item id,
            // which holds the sessiontype_id.
            if (position == 0){
                isFilteredAll = true;
				// Get ALL Sessions
				getLoaderManager().restartLoader(LOADER_SESSIONS, null, this).forceLoad();
				tvViewHeaderTracks.setText(R.string.tracks_all);
				tvViewHeaderTracks.setVisibility(View.VISIBLE);
			}
			else { isFilteredAll = false;
				RowItemSchedule mRowItem = (RowItemSchedule)parent.getItemAtPosition(position);
				sessionTypeId = getFilterSessionType(mRowItem.getItemID());
				getLoaderManager().restartLoader(LOADER_SESSION_FILTERED, null, this).forceLoad();
				tvViewHeaderTracks.setText(mRowItem.getDateSchedule());
				tvViewHeaderTracks.setVisibility(View.VISIBLE);
			}
        }
        // The panel is hidden after any selection.
        if (llDatesWrapper.getVisibility() == View.VISIBLE){
            llDatesWrapper.setVisibility(View.INVISIBLE);
        }
    }

    // Turns the int id into the string form that is concatenated into the filtered selection.
    private String getFilterSessionType(int ID) {
        return String.valueOf(ID);
    }
}
