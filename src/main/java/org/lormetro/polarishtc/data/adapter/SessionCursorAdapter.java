/*
 * Binds a cursor of conference sessions to list rows. Each row shows its number within its day, a
 * time range and a speaker, and a date header tops the first row of each day. On construction and
 * on every swapCursor, setSectionPositions records where each day starts and, while unfiltered, a
 * day number and past/upcoming flag per row, and setDates parses every row's start into mDates.
 * bindView, getLastPosition and both getDayPosition overloads read those lists. Session and
 * speaker clicks go to the hosting Context, which must implement both listener interfaces.
 */
package org.lormetro.polarishtc.data.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.StaleDataException;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.data.Utils;
import org.lormetro.polarishtc.fragment.list.SpeakersListFragment;

/**
 * The adapter is also the click listener for both wrapper layouts of every row. The row's cursor
 * position travels as the clicked view's tag.
 */
public class SessionCursorAdapter extends CursorAdapter implements View.OnClickListener {

	private LayoutInflater mInflater;
	private OnSessionSelectedListener onSessionClickListener;
	/**
	 * Cursor positions where a new day starts. They are appended during one forward scan, so they
	 * stay ascending, and getLastPosition and getDayPosition rely on that order.
	 */
	private ArrayList<Integer> mHeaders = new ArrayList<Integer>();
	/**
	 * Trimmed session_date of each header, index-aligned with mHeaders, handed out by
	 * getHeaderDates.
	 */
	private ArrayList<String> mHeaderDates = new ArrayList<String>();
	/**
	 * Start date-time of each row whose date and start parsed, in cursor order.
	 * getDayPosition(Date) returns an index into this list.
	 */
	private ArrayList<Date> mDates = new ArrayList<Date>();

	private Date date;
	private Typeface arial, arialBold;
	private boolean isFiltered;
	/**
	 * Gets one expand drawable appended each time setSectionPositions finds a new day.
	 */
	private List<Integer> mResId = new ArrayList<>();

    /**
     * While unfiltered, holds one entry per cursor row: the 1-based day number of that row, so
     * groups.get(position) is the row's day.
     */
    private ArrayList<Integer> groups = new ArrayList<>();
    /**
     * Index-aligned with groups: true when the row's day counts as past, as decided at the end of
     * setSectionPositions.
     */
    private ArrayList<Boolean> statusGroup = new ArrayList<>();

    /**
     * Ordinal suffixes returned by getDayOfMonthSuffix.
     */
    private static final String C_RD = "rd";
	private static final String C_ND = "nd";
	private static final String C_ST = "st";
	private static final String C_TH = "th";
	private static final String C_ES = "es";

	private SpeakersListFragment.OnSpeakerSelectedListener onSpeakerSelected;

	//needed interface for onclick event
	public interface OnSessionSelectedListener{
		public void onSessionSelected(String numberSession, long sessionId);
	}

	// Constructor
	public SessionCursorAdapter(Context context, Cursor cursor, int flags) {
		super(context, cursor, flags);
		mInflater = LayoutInflater.from(context);
		// Both fonts are loaded once per adapter and reused for every bindView.
		arial = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf");
		arialBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/ArialBold.ttf");

		try {
			// The Context must be the host implementing this interface. A failed cast is rethrown
			// with a message naming the context.
			onSessionClickListener = (OnSessionSelectedListener)mContext;
		} catch (ClassCastException e) {
			throw new ClassCastException(mContext
					+ " must implement OnSessionSelectedListener!");
		}

		try {
			onSpeakerSelected = (SpeakersListFragment.OnSpeakerSelectedListener) mContext;
		} catch (ClassCastException cce) {
			throw new ClassCastException(mContext + " must implement OnSpeakerSelectedListener!");
		}

		//Initialize Positions
		setSectionPositions(cursor);
		// Both scans move the cursor to its end. bindView receives the cursor already positioned,
		// and onClick repositions it itself.
		setDates(cursor);
	}

	private void setDates(Cursor cursor){
		// Both columns together must match this pattern, date then time, or the row is skipped.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

		//Clean the previous dates
		mDates.clear();

		if(cursor != null){
			// On an empty cursor moveToFirst finds no row and isAfterLast is already true, so the
			// loop does not run.
			cursor.moveToFirst();
            while(!cursor.isAfterLast()){
				int sessionStartIndex = cursor.getColumnIndexOrThrow("session_start");
				String sessionStart = cursor.getString(sessionStartIndex);

				int dateIndex = cursor.getColumnIndexOrThrow("session_date");
				String sessionDate= cursor.getString(dateIndex);

				String dateInString = sessionDate+" "+sessionStart;
				
				try {
					// A row that fails to parse adds no entry, only a stack trace.
					Date date = formatter.parse(dateInString);
					mDates.add(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}

                cursor.moveToNext();
			};
		}
	}

	/**
	 * Both lists are rebuilt from the incoming cursor before super.swapCursor notifies the list,
	 * so the first bind on new data sees matching headers. A null cursor leaves every list empty.
	 */
	@Override
	public Cursor swapCursor(Cursor cursor){
		//Recreate the sectionsIndexer
		setSectionPositions(cursor);
		//Recreates the dates
		setDates(cursor);
		return super.swapCursor(cursor);
	}

	/**
	 * Records where each day starts. While not filtered, it also fills groups and statusGroup with
	 * one day number (counted from 1) and one past/upcoming flag per row of this cursor.
	 */
	private void setSectionPositions(Cursor cursor){
		//Clean the arrayLists
		mHeaderDates.clear();
		mHeaders.clear();
		groups.clear();
		statusGroup.clear();

		// Date of the previous row. A header is recorded whenever the current row's date differs
		// from it.
		String mSectionHeader = "";
		if(cursor != null){
			cursor.moveToFirst();
			int index = 0;
			while(!cursor.isAfterLast()){
				int position = cursor.getPosition();
				
				int headerDateIndex = cursor.getColumnIndexOrThrow("session_date");
				String headerDate = cursor.getString(headerDateIndex).trim();

				int sessionStartIndex = cursor.getColumnIndexOrThrow("session_start");
				String sessionStart = cursor.getString(sessionStartIndex);

				String dateInString = headerDate+" "+sessionStart;


				// Example: dates A, A, B give mHeaders [0, 2] and day numbers 1, 1, 2 in groups.
				if(!mSectionHeader.equals(headerDate)) {
					mHeaders.add(position);
					//Add Dates for scrolling
					mHeaderDates.add(headerDate);
					mSectionHeader = headerDate;
					index++;
					mResId.add(R.drawable.ic_expand_more);
				}

                // When filtered, groups and statusGroup stay empty after the clear above.
                if(!isFiltered){
                    //Add the session to the group of its day
                    groups.add(index);

                    //set the first status list to false all sessions
                    statusGroup.add(false);
                }

                //mark the whole group as past or upcoming depending on the session start
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Date sessionDate = formatter.parse(dateInString);
                    // Now goes through the same string format, so it is compared at whole-second
                    // precision.
                    Date now = formatter.parse(getDateNow());
                    if(!isFiltered) {
                        // Here groups holds exactly position+1 entries, so groups.get(position) is
                        // this row's day. Every row of that day seen so far is overwritten with
                        // this row's result, so the day's last row decides. Example: rows at 9:00
                        // and 15:00 with now 12:00 end with both flags false.
                        if (sessionDate.before(now)) {
                            //when is before, search across the group for the correct definition
                            int groupId = groups.get(position);
                            //searching
                            for (int i = 0; i < groups.size(); i++) {
                                if (groups.get(i) == groupId) {

                                    statusGroup.set(i, true);
                                }
                            }
                        } else {
                            int groupId = groups.get(position);
                            //searching
                            for (int i = 0; i < groups.size(); i++) {
                                if (groups.get(i) == groupId) {
                                    statusGroup.set(i, false);
                                }
                            }
                        }
                    }
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }

				cursor.moveToNext();
			}
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		TextView tvSessionName = (TextView)view.findViewById(R.id.tv_session_name);
		TextView tvSessionRoom = (TextView)view.findViewById(R.id.tv_session_room);
		TextView tvSessionHour = (TextView)view.findViewById(R.id.tv_session_hour);
		TextView tvSessionNumber = (TextView)view.findViewById(R.id.tv_session_number);
		RelativeLayout rlsessionWrapper = (RelativeLayout)view.findViewById(R.id.rl_session_wrapper);
		RelativeLayout rlSpeakerWrapper = (RelativeLayout)view.findViewById(R.id.rl_speaker_wrapper);
		TextView tvSpeakerName = (TextView)view.findViewById(R.id.tv_speaker_name);
		TextView tvSpeakerPosition = (TextView)view.findViewById(R.id.tv_speaker_position);
		TextView tvHeader = (TextView) view.findViewById(R.id.tv_date_header);
        
		int cursorPosition = cursor.getPosition();

		// The tag lets onClick move the cursor back to this row.
		rlsessionWrapper.setTag(cursorPosition);
		rlSpeakerWrapper.setTag(cursorPosition);
		rlsessionWrapper.setOnClickListener(this);

		tvSessionName.setTypeface(arialBold);
		tvSessionRoom.setTypeface(arial);
		tvSessionHour.setTypeface(arial);
		tvSpeakerName.setTypeface(arialBold);
		tvSpeakerPosition.setTypeface(arial);
		tvSessionNumber.setTypeface(arialBold);
		tvHeader.setTypeface(arialBold);


		//Obtain the column indexes
		int sessionNameIndex = cursor.getColumnIndexOrThrow("session_name");
		int sessionStartIndex = cursor.getColumnIndexOrThrow("session_start");
		int sessionEndIndex = cursor.getColumnIndexOrThrow("session_end");
		int sessionRoomIndex = cursor.getColumnIndexOrThrow("session_room");
		int speakerNameIndex = cursor.getColumnIndexOrThrow("speaker_name");
		int positionSpeakerIndex = cursor.getColumnIndexOrThrow("speaker_position");
		int headerDateIndex = cursor.getColumnIndexOrThrow("session_date");

		//get the information for the cursor
		String sessionName = cursor.getString(sessionNameIndex);
		String sessionRoom = cursor.getString(sessionRoomIndex);
		String speakerName = cursor.getString(speakerNameIndex);
		String speakPosition = cursor.getString(positionSpeakerIndex);
		String headerDate = cursor.getString(headerDateIndex).trim();
		String sessionEnd = cursor.getString(sessionEndIndex);
		String sessionStart = cursor.getString(sessionStartIndex);

		SimpleDateFormat formatoDelTexto = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		SimpleDateFormat outputDateFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());

		//Only a named speaker can be selected; a recycled view is reset either way
		ImageView ivArrow =(ImageView)view.findViewById(R.id.iv_arrow_speaker);
		// A one-character name counts as no speaker, the same as an empty one.
		if(speakerName.length() > 1) {
			rlSpeakerWrapper.setOnClickListener(this);
			ivArrow.setImageResource(R.drawable.gen_flecha_btn);
		}
		else{
			rlSpeakerWrapper.setOnClickListener(null);
			ivArrow.setImageResource(android.R.color.transparent);

		}

		try {
			// Converts for example "14:05:00" to "2:05 PM", with the AM/PM marker from the default
			// locale. If the start fails to parse, both times stay raw. If only the end fails, the
			// start is already converted.
			Date dateSessionStart = formatoDelTexto.parse(sessionStart);
			sessionStart = outputDateFormat.format(dateSessionStart);
			Date dateSessionEnd = formatoDelTexto.parse(sessionEnd);
			sessionEnd = outputDateFormat.format(dateSessionEnd);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		String sessionHour = sessionStart+ mContext.getString(R.string.to_hour) +sessionEnd;

		// detect if has to show the header date
		int position = cursor.getPosition();
		// The number shown is the row's place within its day, not within the whole cursor.
		int lastPosition = getLastPosition(position);
		String sessionNumber = mContext.getString(R.string.session_number_digit, lastPosition);
		if (mHeaders.contains(position)) {
			headerDate = Utils.getDateFormatted(headerDate);
			tvHeader.setVisibility(View.VISIBLE);
		}else{
			tvHeader.setVisibility(View.GONE);
		}

		// The text is set even when the header is hidden.
		tvHeader.setText(headerDate);
		tvSessionNumber.setText(sessionNumber);
		tvSessionName.setText(sessionName);
		tvSessionRoom.setText(sessionRoom);
		tvSessionHour.setText(sessionHour);
		tvSpeakerName.setText(speakerName);
		tvSpeakerPosition.setText(speakPosition);

	}

	/**
	 * Uses the last header at or before position. Example: headers [0, 5] and position 7 give
	 * 7-5+1 = 3. Returns 0 when no header is at or before position.
	 */
	private int getLastPosition(int position){
		int lastPosition = 0;
		final int headersSize = mHeaders.size();
		for (int i = 0; i < headersSize; i++) {
			int headerItem = mHeaders.get(i);
			if (headerItem <= position) {
				lastPosition = (position - headerItem) + 1;
			}
		}
		return lastPosition;
	}

	/**
	 * Used from outside the class to indicate if the data is being filtered.
	 * True to makes the method "setSectionPositions" to don't create the groups.
	 * @param filtered
	 */
	public void setFiltered(boolean filtered) {
		// The flag is read only while setSectionPositions runs, so it takes effect at the next
		// swapCursor.
		isFiltered = filtered;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The row is inflated without attaching it to the parent. All content and listeners are
		// applied in bindView.
		return mInflater.inflate(R.layout.session_item, parent, false);
	}

	@Override
	public void onClick(View v) {
		try{
			int position = (Integer)v.getTag();
			Cursor cursor = getCursor();
			// Every speaker column is read before the switch, even for a session click, so the
			// cursor must carry all of them.
			cursor.moveToPosition(position);

			int speakNameIndex = cursor.getColumnIndexOrThrow("speaker_name");
			int speakerImageIndex = cursor.getColumnIndexOrThrow("speaker_picture");
			int speakerPositionIndex = cursor.getColumnIndexOrThrow("speaker_position");
			int speakerCompanyIndex = cursor.getColumnIndexOrThrow("speaker_company");
			int speakerCVIndex = cursor.getColumnIndexOrThrow("speaker_cv");
			int speakerTwitterIndex = cursor.getColumnIndexOrThrow("speaker_twitter");
			int speakerEmailIndex = cursor.getColumnIndexOrThrow("speaker_email");
			int speakerLinkedInIndex = cursor.getColumnIndexOrThrow("speaker_linkedin");

			String speakerName = cursor.getString(speakNameIndex);
			String speakerImageUrl = cursor.getString(speakerImageIndex);
			String speakerPosition = cursor.getString(speakerPositionIndex);
			String speakerCompany = cursor.getString(speakerCompanyIndex);
			String speakerCV = cursor.getString(speakerCVIndex);
			String speakerTwitter = cursor.getString(speakerTwitterIndex);
			String speakerEmail = cursor.getString(speakerEmailIndex);
			String speakerLinkedIn = cursor.getString(speakerLinkedInIndex);

			switch(v.getId()){
				case R.id.rl_session_wrapper:
					int sessionIdIndex = cursor.getColumnIndexOrThrow("session_id");
					long sessionId = cursor.getLong(sessionIdIndex);
					// Sends the position across the whole cursor plus one, which differs from the
					// per-day number shown in the row.
					onSessionClickListener.onSessionSelected(String.valueOf(position + 1), sessionId);
					break;
				case R.id.rl_speaker_wrapper:
					onSpeakerSelected
							.onSpeakerSelected(speakerName, speakerPosition, speakerCompany, speakerCV,
									speakerImageUrl, speakerTwitter, speakerEmail, speakerLinkedIn);
					break;
			}
		}catch (IllegalStateException | StaleDataException e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns the cursor position where day dayToGo begins. An index past the last day returns
	 * where the last day begins. With no headers that is -1, and a negative index throws.
	 */
	public int getDayPosition(int dayToGo){
		//this check is to avoid out of bounds exception
		return dayToGo > mHeaders.size()-1? (mHeaders.isEmpty()? -1 : mHeaders.get(mHeaders.size()-1)) : mHeaders.get(dayToGo);
	}

	/**
	 * Returns the highest index whose start is at or before date, or 0 when date precedes every
	 * start. Example: starts 9:00, 10:00, 11:00 and date 10:30 give 1.
	 */
	public int getDayPosition(Date date){

		int position = -1;
		for(int i=0; i < mDates.size(); i++){
			final Date arrDate = mDates.get(i);
			if(date.compareTo(arrDate)>= 0){
				position = i;
			}
		}

		if(position == -1) position = 0;

		return position;
	}

	/**
	 * Returns the adapter's own list, which is cleared and refilled on each swapCursor.
	 */
	public ArrayList<String> getHeaderDates(){
		return mHeaderDates;
	}

	/**
	 * 11, 12 and 13 fall to the default and get "th". For example, 22 gives "nd".
	 */
	private String getDayOfMonthSuffix(final int n) {
	    switch (n) {
	        case 1:  return C_ST;
	        case 2:  return C_ND;
	        case 3:  return C_RD;
	        case 21: return C_ST;
	        case 22: return C_ND;
	        case 23: return C_RD;
	        case 31: return C_ST;
	        default: return C_TH;
	    }
	}

	/**
	 * Gets the actual date time
	 * @return date as yyyy-MM-dd HH:mm:ss
	 */
	private String getDateNow(){
		// Formats the current time as a string; setSectionPositions parses it back for comparison.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Calendar cal = Calendar.getInstance();
		return formatter.format(cal.getTime());
	}
}
