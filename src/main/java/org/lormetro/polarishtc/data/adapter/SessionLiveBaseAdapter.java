/*
 * Shows live sessions, each a map from column name to string value, in rows of session_item_live.
 * An integer list parallel to the data gives each row's displayed session number, its value plus
 * one. getView reuses inflated rows through a ViewHolder kept in the row's tag. The wrapper
 * layouts carry the row index as their tag, so onClick can look the map up again and forward a
 * session or speaker selection to the hosting Context. swapData replaces both lists, which must
 * stay index-aligned with at least as many positions as rows.
 */
package org.lormetro.polarishtc.data.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.fragment.list.SpeakersListFragment;

public class SessionLiveBaseAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * One map per row, keyed by column names such as session_name and session_id.
     */
    private ArrayList<HashMap<String, String>> data;
    private Context mContext;
    final Typeface arial;
    private Typeface arialBold;
    /**
     * Shared by getView and onClick; holds the map of whichever row was last drawn or clicked.
     */
    private HashMap<String, String> mapResult = new HashMap<>();
    private OnSessionLiveSelectedListener onSessionLiveClickListener;
    private SpeakersListFragment.OnSpeakerSelectedListener onSpeakerSelected;
    /**
     * Entry i is the zero-based session number of row i; the number shown is entry i plus one.
     */
    private ArrayList<Integer> mArrayPositions;


    public interface OnSessionLiveSelectedListener{
        public void onSessionSelectedLive(String numberSession, long sessionId);

    }

    //contructor
    public SessionLiveBaseAdapter(Context context, ArrayList<HashMap<String, String>> mData, ArrayList<Integer> positions) {
        // Take care of possible null lists when initializing
        final ArrayList<HashMap<String, String>> datainit = mData == null? new ArrayList<HashMap<String, String>>() : mData;
        // Null lists become empty ones, so getCount returns 0 instead of failing.
        final ArrayList<Integer> posinit = positions == null ? new ArrayList<Integer>() : positions;

        data = datainit;
        mContext = context;
        mArrayPositions = posinit;


        arial = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf");
        arialBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/ArialBold.ttf");

        try {
            // The Context must implement this interface, or construction fails with a message
            // naming it.
            onSessionLiveClickListener = (OnSessionLiveSelectedListener)mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext + " must implement OnSessionLiveSelectedListener!");
        }

        try {
            onSpeakerSelected = (SpeakersListFragment.OnSpeakerSelectedListener) mContext;
        } catch (ClassCastException cce) {
            throw new ClassCastException(mContext + " must implement OnSpeakerSelectedListener!");
        }

    }


    /**
     * return the size of the result list
     */
    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * return the object in the current position of the iteration
     */
    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        mapResult = data.get(position);
        ViewHolder mViewHolder;
        //in the case of the convertView is null we need to inflate a new Layout item

        if (convertView == null) {
            //we need to create the cell view model on memory
            mViewHolder = new ViewHolder();
            //Uses the layoutInflater
            LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
            convertView = mLayoutInflater.inflate(R.layout.session_item_live, parent, false);
            // The holder is stored in the row's tag, so a recycled row skips the findViewById
            // lookups.
            convertView.setTag(mViewHolder);

            mViewHolder.tv_session_number = (TextView)convertView.findViewById(R.id.tv_session_number_live);
            mViewHolder.tv_session_name = (TextView)convertView.findViewById(R.id.tv_session_name_live);
            mViewHolder.tv_session_room= (TextView)convertView.findViewById(R.id.tv_session_room_live);
            mViewHolder.tv_session_hour= (TextView)convertView.findViewById(R.id.tv_session_hour_live);
            mViewHolder.tv_speaker_name= (TextView)convertView.findViewById(R.id.tv_speaker_name_live);
            mViewHolder.tv_speaker_position= (TextView)convertView.findViewById(R.id.tv_speaker_position_live);
            mViewHolder.rlsessionWrapper_live =(RelativeLayout)convertView.findViewById(R.id.rl_session_wrapper_live);
            mViewHolder.rlSpeakerWrapper_live = (RelativeLayout)convertView.findViewById(R.id.rl_speaker_wrapper_live);
            mViewHolder.ivArrow = (ImageView) convertView.findViewById(R.id.iv_arrow_speaker_live);

            // Fonts are applied only at inflation because they never change from row to row.
            mViewHolder.tv_session_number.setTypeface(arialBold);
            mViewHolder.tv_session_name.setTypeface(arialBold);
            mViewHolder.tv_session_room.setTypeface(arial);
            mViewHolder.tv_session_hour.setTypeface(arial);
            mViewHolder.tv_speaker_name.setTypeface(arialBold);


        } else {

            // recycle the already inflated view
            mViewHolder = (ViewHolder) convertView.getTag();

        }
        //set the item number for the session
        String sessionNumber = mContext.getString(R.string.session_number_digit, (mArrayPositions.get(position) + 1));
        // Example: positions [3, 7] label the two rows 4 and 8.
        mViewHolder.tv_session_number.setText(sessionNumber);
        mViewHolder.tv_session_name.setText(mapResult.get("session_name"));
        mViewHolder.tv_session_room.setText(mapResult.get("session_room"));
        mViewHolder.tv_speaker_name.setText(mapResult.get("speaker_name"));
        mViewHolder.tv_speaker_position.setText(mapResult.get("speaker_position"));
        // The row index lets onClick fetch this row's map again.
        mViewHolder.rlsessionWrapper_live.setTag(position);
        mViewHolder.rlSpeakerWrapper_live.setTag(position);

        String speakerName = mapResult.get("speaker_name");
        //set the onclick event
        mViewHolder.rlsessionWrapper_live.setOnClickListener(this);

        // Same rule as the cursor list: a speaker name of one character or less gets no click
        // listener and a blank arrow. Both are set on every call, for a recycled view.
        if(speakerName.length() > 1) {
            // The listener and arrow are set in both branches, so a recycled row never keeps the
            // previous row's state.
            mViewHolder.rlSpeakerWrapper_live.setOnClickListener(this);
            mViewHolder.ivArrow.setImageResource(R.drawable.gen_flecha_btn);
        }

        else {
            mViewHolder.rlSpeakerWrapper_live.setOnClickListener(null);
            mViewHolder.ivArrow.setImageResource(android.R.color.transparent);
        }


        //get the string text for dates
        String datestart= mapResult.get("session_start");
        String dateEnd= mapResult.get("session_end");


        Date datestartD, dateendD;
        try {
            // Converts for example "14:05:00" to "2:05 PM". If a parse fails, the remaining
            // strings stay as stored.
            datestartD = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).parse(datestart);
            dateendD=new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).parse(dateEnd);
            datestart=new SimpleDateFormat("h:mm a", Locale.getDefault()).format(datestartD);
            dateEnd=new SimpleDateFormat("h:mm a", Locale.getDefault()).format(dateendD);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String datehour = datestart+ mContext.getString(R.string.to_hour)+ dateEnd;
        mViewHolder.tv_session_hour.setText(datehour);


        return convertView;
    }

    /**
     * Caches one row's views, created at inflation and read back from the row's tag.
     */
    private class ViewHolder{
        TextView tv_session_number, tv_session_name, tv_session_room, tv_session_hour, tv_speaker_name, tv_speaker_position;
        RelativeLayout rlsessionWrapper_live, rlSpeakerWrapper_live;
        ImageView ivArrow;

    }


    @Override
    public void onClick(View v){
        //get the index session
        int position = (Integer)v.getTag();

        try{
            //populate values with the data
            mapResult = data.get(position);
            String speakerName = mapResult.get("speaker_name");
            String speakerImageUrl = mapResult.get("speaker_picture");
            String speakerPosition = mapResult.get("speaker_position");
            String speakerCompany = mapResult.get("speaker_company");
            String speakerCV = mapResult.get("speaker_cv");
            String speakerTwitter = mapResult.get("speaker_twitter");
            String speakerEmail = mapResult.get("speaker_email");
            String speakerLinkedIn = mapResult.get("speaker_linkedin");

            switch(v.getId()){
                case R.id.rl_session_wrapper_live:
                    // session_id must be a numeric string for parseLong.
                    long sessionId = Long.parseLong(mapResult.get("session_id"));
                    // Sends the same number the row displays.
                    onSessionLiveClickListener.onSessionSelectedLive(String.valueOf(mArrayPositions.get(position) + 1), sessionId);
                    break;
                case R.id.rl_speaker_wrapper_live:
                    onSpeakerSelected
                            .onSpeakerSelected(speakerName, speakerPosition, speakerCompany, speakerCV,
                                    speakerImageUrl, speakerTwitter, speakerEmail, speakerLinkedIn);
                    break;
            }

        }catch (ArrayIndexOutOfBoundsException ex){
            ex.printStackTrace();
        }

    }

    /**
     * Used to swap the new data for the LiveSession Adapter.
     * @param mData The new data
     */
    public void swapData(ArrayList<HashMap<String, String>> mData, ArrayList<Integer> mArrayPositions) {
        // Null lists become empty, and the given lists are stored as they are.
        // notifyDataSetChanged makes the list call getCount and getView again.
        final ArrayList<HashMap<String, String>> datainit = mData == null? new ArrayList<HashMap<String, String>>() : mData;
        final ArrayList<Integer> posinit = mArrayPositions == null ? new ArrayList<Integer>() : mArrayPositions;

        data = datainit;
        this.mArrayPositions = posinit;
        this.notifyDataSetChanged();// This call's for changes in the adapter.
    }

}
