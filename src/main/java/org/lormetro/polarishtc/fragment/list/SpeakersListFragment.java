/*
 * Lists the speakers of the event in the arguments' event_id, sorted by name, through a
 * CursorLoader and SpeakerCursorAdapter. The list stays hidden until the first cursor arrives. A
 * tap reads the eight speaker columns of that row and hands them to the activity, which onAttach
 * requires to implement OnSpeakerSelectedListener. updateSpeakersData reruns the query.
 */
package org.lormetro.polarishtc.fragment.list;

import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.adapter.SpeakerCursorAdapter;

/**
 * The speakers of the event in "event_id", by name. A tapped speaker goes to the activity.
 */
public class SpeakersListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int LOADER_SPEAKERS = 0;

    /**
     * After _id, the column order matches SpeakerDetailsFragment's COLS_SPEAKER and the listener's
     * parameters.
     */
    private static final String[] COLS_SPEAKER = {
            "speaker._id",
            "speaker_name",
            "speaker_position",
            "speaker_company",
            "speaker_cv",
            "speaker_picture",
            "speaker_twitter",
            "speaker_email",
            "speaker_linkedin"};

    /**
     * The activity, cast in onAttach; every tap reports to it.
     */
    private OnSpeakerSelectedListener onSpeakerSelected;
    private SpeakerCursorAdapter mSpeakerAdapter;

    /**
     * The parameter order is the order SpeakerDetailsFragment.newInstance expects.
     */
    public interface OnSpeakerSelectedListener {
        void onSpeakerSelected(String speakerName, String speakerPosition, String speakerCompany,
                               String speakerCV, String speakerImageUrl, String speakerTwitter,
                               String speakerEmail, String speakerLinkedIn);
    }

    public static SpeakersListFragment newInstance(Bundle arguments) {
        SpeakersListFragment fragment = new SpeakersListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            onSpeakerSelected = (OnSpeakerSelectedListener) activity;
        } catch (ClassCastException e) {
            // The message names the activity that lacks the interface.
            throw new ClassCastException(activity + " must implement OnSpeakerSelectedListener!");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSpeakerAdapter = new SpeakerCursorAdapter(getActivity(), null, 0);
        setListAdapter(mSpeakerAdapter);
        setEmptyText(getString(R.string.no_speakers));
        // A progress indicator shows until onLoadFinished calls setListShown(true).
        setListShown(false);
        getLoaderManager().initLoader(LOADER_SPEAKERS, null, this);
    }

    /**
     * Drops the current loader and queries again. It must run only after onActivityCreated,
     * because the new result goes to mSpeakerAdapter, which is created there.
     */
    public void updateSpeakersData() {
        getLoaderManager().restartLoader(LOADER_SPEAKERS, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The event_id argument is a String and is bound as the selection argument.
        return new CursorLoader(getActivity(), EventtoContract.Speaker.CONTENT_URI, COLS_SPEAKER,
                "speaker.fk_event_id = ?", new String[]{getArguments().getString("event_id")},
                "speaker_name ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mSpeakerAdapter.swapCursor(data);
        setListShown(true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the adapter so it no longer points at the loader's old cursor.
        mSpeakerAdapter.swapCursor(null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The cursor that getItem returns stands at the tapped row, so the column reads below come
        // from that speaker.
        Cursor speaker = (Cursor) mSpeakerAdapter.getItem(position);
        onSpeakerSelected.onSpeakerSelected(
                speaker.getString(speaker.getColumnIndexOrThrow("speaker_name")),
                speaker.getString(speaker.getColumnIndexOrThrow("speaker_position")),
                speaker.getString(speaker.getColumnIndexOrThrow("speaker_company")),
                speaker.getString(speaker.getColumnIndexOrThrow("speaker_cv")),
                speaker.getString(speaker.getColumnIndexOrThrow("speaker_picture")),
                speaker.getString(speaker.getColumnIndexOrThrow("speaker_twitter")),
                speaker.getString(speaker.getColumnIndexOrThrow("speaker_email")),
                speaker.getString(speaker.getColumnIndexOrThrow("speaker_linkedin")));
    }
}
