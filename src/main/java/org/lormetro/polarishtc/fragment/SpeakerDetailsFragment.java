package org.lormetro.polarishtc.fragment;

import android.app.Fragment;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.data.adapter.SpeakerCursorAdapter;

/**
 * A speaker's details: the speaker's row, as the speakers list shows it (picture and social
 * buttons included), and the CV below it.
 */
public class SpeakerDetailsFragment extends Fragment {

    private static final String KEY_SPEAKER = "speaker";

    /**
     * The columns SpeakerCursorAdapter reads, in the order of the values given to newInstance.
     */
    private static final String[] COLS_SPEAKER = {
            "speaker_name",
            "speaker_position",
            "speaker_company",
            "speaker_cv",
            "speaker_picture",
            "speaker_twitter",
            "speaker_email",
            "speaker_linkedin"};

    /**
     * @param speaker name, position, company, CV, picture URL, Twitter, e-mail and LinkedIn, in
     *                the order of OnSpeakerSelectedListener.onSpeakerSelected
     */
    public static SpeakerDetailsFragment newInstance(String... speaker) {
        SpeakerDetailsFragment fragment = new SpeakerDetailsFragment();
        Bundle arguments = new Bundle();
        arguments.putStringArray(KEY_SPEAKER, speaker);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.speaker_details, container, false);
        String[] speaker = getArguments().getStringArray(KEY_SPEAKER);
        MatrixCursor row = new MatrixCursor(COLS_SPEAKER);
        row.addRow(speaker);
        row.moveToFirst();
        new SpeakerCursorAdapter(getActivity(), null, 0).bindView(v, getActivity(), row);
        row.close();
        // The list's arrow after the name points to these details: here it has no use.
        ((TextView) v.findViewById(R.id.tv_speaker_name)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        ((TextView) v.findViewById(R.id.tv_speaker_cv)).setText(speaker[3]);
        return v;
    }
}
