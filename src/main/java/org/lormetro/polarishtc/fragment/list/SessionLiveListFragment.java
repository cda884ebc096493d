/*
 * Shows, for one event, the sessions running now, or if none the next ones to start, or if none
 * the last ones to finish. A CursorLoader queries sessions with their speakers for the event id
 * taken from the arguments, sorted by date and then start time. onLoadFinished parses each row's
 * start and end into parallel lists, and fillData picks matching cursor positions and copies those
 * rows into string maps; the adapter receives both the maps and the positions. When exactly one
 * session results, it is opened at once through the adapter's click handler unless
 * cancelOnClickOnSingleEvent was called before the load finished.
 */
package org.lormetro.polarishtc.fragment.list;

import android.app.Activity;
import android.app.Fragment;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.adapter.SessionLiveBaseAdapter;

/**
 * Serves as its own loader callback, so loads are tied to this fragment's LoaderManager under the
 * single id LOADER_SESSIONS_LIVE.
 */
public class SessionLiveListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private Context mContext;
    private SessionLiveBaseAdapter mAdapter;
    private ListView mListViewSessionLive;
    /**
     * Overwritten in onActivityCreated by the "event_id" argument, which can be null; it is pasted
     * unquoted into the where clause of onCreateLoader.
     */
    private String mEventId = "0";
    private static final int LOADER_SESSIONS_LIVE = 0;
    /**
     * Gates the automatic open of a lone session; it starts true and no code sets it back to true.
     */
    private boolean onClickOnSingleEvent = true;
    /**
     * Set after a lone session has been opened automatically, and read by callers through
     * getIsSingleLiveEvent.
     */
    private boolean isSingleLiveEvent;
    /**
     * Projection for the query; the id column carries the table name because the where clause
     * spans both the session and speaker tables.
     */
    private static final String[] COLS = {
            "session._id",
            "session_id",
            "session_name",
            "session_start",
            "session_end",
            "session_room",
            "session_date",
            "session_description",
            "speaker_id",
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

    /**
     * The bundle must carry an "event_id" string, or onActivityCreated starts no loader.
     */
    public static Fragment newInstance(Bundle mBundle) {
        SessionLiveListFragment f = new SessionLiveListFragment();
        f.setArguments(mBundle);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new SessionLiveBaseAdapter(mContext, null, null);
        mListViewSessionLive = getListView();

        mListViewSessionLive.setCacheColorHint(0);
        // Order matters: ListView.setDivider(null) resets the divider height to zero, so the
        // height must be set after it to keep spacing between rows.
        mListViewSessionLive.setDivider(null);
        mListViewSessionLive.setDividerHeight(mContext.getResources().getDimensionPixelSize(R.dimen.divider_height));

        setListAdapter(mAdapter);
        // Shows the progress state until onLoadFinished; with no event id nothing is loaded and
        // the list stays hidden.
        setListShown(false);

        mEventId = getArguments().getString("event_id");

        // TextUtils.isEmpty covers both a null and an empty id, so onCreateLoader never builds its
        // where clause from a missing id.
        if (!TextUtils.isEmpty(mEventId)) {
            // forceLoad starts the query right away instead of waiting for the loader to start
            // itself.
            getLoaderManager().initLoader(LOADER_SESSIONS_LIVE, null, this).forceLoad();
        }
    }

    public void updateSessionsLiveData() {
        if (!TextUtils.isEmpty(mEventId)) {
            // restartLoader drops the previous loader and calls onCreateLoader again, so fillData
            // recomputes the live rows against the current time.
            getLoaderManager().restartLoader(LOADER_SESSIONS_LIVE, null, this).forceLoad();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

        // Both tables are filtered on the same event id, so only sessions and speakers of this
        // event come back.
        String where = "session.fk_event_id=" + mEventId +
                " AND " +
                "speaker.fk_event_id=" + mEventId;

        // Rows are sorted by day and then start time; the upcoming-session pass in fillData
        // depends on this order to find the earliest start first.
        return new CursorLoader(
                mContext,
                EventtoContract.Session.CONTENT_URI,
                COLS,
                where,
                null,
                "DATE(session_date) ASC, " +
                        "datetime(session_start) ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        ArrayList<HashMap<String, String>> mData = new ArrayList<>();
        ArrayList<Integer> mArrayPositions = new ArrayList<>();
        ArrayList<Date> mDates;
        ArrayList<Date> mDatesEnd;
        mDates = new ArrayList<>();
        mDatesEnd = new ArrayList<>();

        // moveToFirst is false for an empty cursor, so an empty result takes the else branch just
        // as a null cursor does.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {

                int session_date_index = cursor.getColumnIndexOrThrow("session_date");
                String session_date = cursor.getString(session_date_index);
                int session_start_index = cursor.getColumnIndexOrThrow("session_start");
                String session_start = cursor.getString(session_start_index);
                int session_end_index = cursor.getColumnIndexOrThrow("session_end");
                String session_end = cursor.getString(session_end_index);

                // Builds "yyyy-MM-dd HH:mm" text, e.g. a date plus "09:30" becomes "<date> 09:30",
                // matching the pattern in getDateStart and getDateEnd.
                String datestart = session_date + " " + session_start;
                String dateend = session_date + " " + session_end;

                Date hfstartsession = getDateStart(datestart);
                Date hfendsession = getDateEnd(dateend);

                // Index i of mDates and mDatesEnd is cursor row i; fillData relies on this to map
                // chosen indexes back to cursor positions.
                mDates.add(hfstartsession);
                mDatesEnd.add(hfendsession);

                cursor.moveToNext();
            }

            // The loop left the cursor past its last row; fillData moves it with moveToPosition
            // for each chosen row.
            fillData(cursor, mDates, mDatesEnd, mArrayPositions, mData);
            mAdapter.swapData(mData, mArrayPositions);

        } else {
            // Empty lists clear the adapter; the catch covers getString, getResources and
            // getListView throwing IllegalStateException when the fragment is detached or has no
            // view.
            try {
                mAdapter.swapData(mData, mArrayPositions);
                setEmptyText(getString(R.string.no_sessionslive));
                TextView empty = (TextView) getListView().getEmptyView();
                empty.setTextColor(getResources().getColor(R.color.list_color_empty_sessions_live));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        // Animate only when the fragment is visible; otherwise switch without animation.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }

        // cancelOnClickOnSingleEvent turns this off. Once isSingleLiveEvent is set, it is never
        // cleared.
        if (mData.size() == 1 && onClickOnSingleEvent) {
            // Only one session to show: open it directly through the adapter's click handler

            View view = new View(mContext);
            // Tag 0 points at the sole entry in mData, and the id is the live row wrapper id, so
            // the adapter handles this like a tap on that row.
            view.setTag(0);
            view.setId(R.id.rl_session_wrapper_live);
            mAdapter.onClick(view);
            isSingleLiveEvent = true;
        }
    }

    /**
     * Fills mArrayPositions with cursor indexes and mData with one map per index, in the same
     * order.
     */
    private void fillData(Cursor cursor, ArrayList<Date> mDates, ArrayList<Date> mDatesEnd, ArrayList<Integer> mArrayPositions, ArrayList<HashMap<String, String>> mData) {

        // Formatting and reparsing cuts seconds and milliseconds, so at 10:30:45 now is 10:30 and
        // a session starting at 10:30 counts as running.
        Date now = getDateNowDate(getDateNow());

        // Sessions running right now
        for (int i = 0; i < mDates.size(); i++) {

            final Date startDate = mDates.get(i);
            final Date endDate = mDatesEnd.get(i);

            // Skips finished and future sessions; kept ones have start at or before now and end at
            // or after now, e.g. at 10:30 only 10:00-11:00 is kept from 09:00-10:00, 10:00-11:00
            // and 11:00-12:00.
            if ((startDate.before(now) && endDate.before(now)) || (startDate.after(now))) {
            } else {
                int position = i;
                mArrayPositions.add(position);
            }
        }

        // Otherwise the next upcoming sessions sharing the same start time
        if (mArrayPositions.isEmpty()) {
            mArrayPositions.clear();
            ArrayList<Date> startDateArray = new ArrayList<>();
            startDateArray.clear();

            for (int i = 0; i < mDates.size(); i++) {

                final Date startDate = mDates.get(i);
                final Date endDate = mDatesEnd.get(i);

                // Keeps only sessions starting strictly after now, since any that started already
                // were handled by the first pass.
                if ((startDate.before(now) && endDate.before(now)) || (!startDate.after(now))) {
                } else {

                    int position = i;
                    startDateArray.add(startDate);

                    // The first upcoming start sets the group; e.g. at 08:00 with starts 09:00,
                    // 09:00, 10:00, indexes 0 and 1 are kept and the loop stops at the 10:00 row.
                    if (startDateArray.get(0).equals(startDate)) {
                        mArrayPositions.add(position);
                    } else {
                        break;
                    }
                }
            }
        }

        // Otherwise the last finished sessions
        if (mArrayPositions.isEmpty() && mDates.size() > 0) {
            mArrayPositions.clear();
            // The last row in sort order has the latest day and start, so its times define the
            // final slot.
            int abs_position = mDates.size() - 1;
            Date iDate = mDates.get(abs_position);
            Date fDate = mDatesEnd.get(abs_position);

            for (int i = 0; i < mDates.size(); i++) {

                final Date startDate = mDates.get(i);
                final Date endDate = mDatesEnd.get(i);

                if ((startDate.before(now) && endDate.before(now))) {
                    int position = i;

                    // Only finished rows with the same start and end as the last row are kept;
                    // e.g. at 13:00 with 11:00-12:00 last, just that slot is shown.
                    if (startDate.equals(iDate) && endDate.equals(fDate)) {
                        mArrayPositions.add(position);
                    }
                }
            }
        }

        if (mArrayPositions.size() > 0) {
            for (int j = 0; j < mArrayPositions.size(); j++) {

                HashMap<String, String> mHashMap = new HashMap<>();
                mHashMap.clear();
                int pos = mArrayPositions.get(j);
                // Each chosen index is a cursor row, so the cursor is repositioned before reading
                // its columns.
                cursor.moveToPosition(pos);

                int session_id_index = cursor.getColumnIndexOrThrow("session_id");
                String session_id = cursor.getString(session_id_index);
                int session_name_index = cursor.getColumnIndexOrThrow("session_name");
                String session_name = cursor.getString(session_name_index);
                int session_desc_index = cursor.getColumnIndexOrThrow("session_description");
                String session_desc = cursor.getString(session_desc_index);
                int session_start_index = cursor.getColumnIndexOrThrow("session_start");
                String session_start = cursor.getString(session_start_index);
                int session_end_index = cursor.getColumnIndexOrThrow("session_end");
                String session_end = cursor.getString(session_end_index);
                int session_date_index = cursor.getColumnIndexOrThrow("session_date");
                String session_date = cursor.getString(session_date_index);
                int session_room_index = cursor.getColumnIndexOrThrow("session_room");
                String session_room = cursor.getString(session_room_index);
                int session_pdf_index = cursor.getColumnIndexOrThrow("session_pdf");
                String session_pdf = cursor.getString(session_pdf_index);
                int speaker_id_index = cursor.getColumnIndexOrThrow("speaker_id");
                String speaker_id = cursor.getString(speaker_id_index);
                int speaker_name_index = cursor.getColumnIndexOrThrow("speaker_name");
                String speaker_name = cursor.getString(speaker_name_index);
                int speaker_position_index = cursor.getColumnIndexOrThrow("speaker_position");
                String speaker_position = cursor.getString(speaker_position_index);
                int speaker_company_index = cursor.getColumnIndexOrThrow("speaker_company");
                String speaker_company = cursor.getString(speaker_company_index);
                int speaker_cv_index = cursor.getColumnIndexOrThrow("speaker_cv");
                String speaker_cv = cursor.getString(speaker_cv_index);
                int speaker_url_img_index = cursor.getColumnIndexOrThrow("speaker_picture");
                String speaker_url_img = cursor.getString(speaker_url_img_index);
                int speaker_twitter_index = cursor.getColumnIndexOrThrow("speaker_twitter");
                String speaker_twitter = cursor.getString(speaker_twitter_index);
                int speaker_mail_index = cursor.getColumnIndexOrThrow("speaker_email");
                String speaker_mail = cursor.getString(speaker_mail_index);
                int speaker_linkedin_index = cursor.getColumnIndexOrThrow("speaker_linkedin");
                String speaker_linkedin = cursor.getString(speaker_linkedin_index);
                int sessionRateIndex = cursor.getColumnIndexOrThrow("session_rate");
                int sessionRate = cursor.getInt(sessionRateIndex);

                mHashMap.put("session_id", session_id);
                mHashMap.put("session_name", session_name);
                mHashMap.put("session_description", session_desc);
                mHashMap.put("session_room", session_room);
                mHashMap.put("session_date", session_date);
                mHashMap.put("session_start", session_start);
                mHashMap.put("session_end", session_end);
                mHashMap.put("session_pdf", session_pdf);
                mHashMap.put("speaker_id", speaker_id);
                mHashMap.put("speaker_name", speaker_name);
                mHashMap.put("speaker_company", speaker_company);
                mHashMap.put("speaker_cv", speaker_cv);
                mHashMap.put("speaker_position", speaker_position);
                mHashMap.put("speaker_picture", speaker_url_img);
                mHashMap.put("speaker_email", speaker_mail);
                mHashMap.put("speaker_twitter", speaker_twitter);
                mHashMap.put("speaker_linkedin", speaker_linkedin);
                // The rate is read as an int and stored as text, because the maps hold only
                // strings.
                mHashMap.put("session_rate", String.valueOf(sessionRate));

                mData.add(mHashMap);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the adapter so the list no longer refers to data from the reset loader.
        mListViewSessionLive.setAdapter(null);
    }

    //- Get Date
    private String getDateNow() {
        // Formats the current local time to the minute with the same pattern used for session
        // times, so the comparisons line up.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        return dateFormat.format(cal.getTime());
    }

    private Date getDateNowDate(String ParseDateNow) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // Parsing from position 0 with a ParsePosition returns null instead of throwing when the
        // text does not match the pattern.
        return dateFormat.parse(ParseDateNow, new ParsePosition(0));
    }

    private Date getDateStart(String DateStart) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // Parses a session start built in onLoadFinished as date, space and start time.
        return dateFormat.parse(DateStart, new ParsePosition(0));
    }

    private Date getDateEnd(String DateEnd) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // Parses a session end built the same way from the session date and end time.
        return dateFormat.parse(DateEnd, new ParsePosition(0));
    }

    /**
     * True once onLoadFinished has opened a lone session by itself.
     */
    public boolean getIsSingleLiveEvent() {
        return isSingleLiveEvent;
    }

    /**
     * Must be called before a load finishes to keep onLoadFinished from opening a lone session; it
     * does not undo an open already made.
     */
    public  void cancelOnClickOnSingleEvent(){
        onClickOnSingleEvent = false;
    }
}
