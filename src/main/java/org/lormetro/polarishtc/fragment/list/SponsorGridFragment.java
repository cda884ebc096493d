/*
 * Shows the sponsors of the event in event_id in a grid, with a details panel below it. A
 * CursorLoader orders the sponsors by their category's rank and then by name, and feeds
 * SponsorGridAdapter. Tapping a sponsor fills the panel with its description and shows only the
 * social buttons whose value is set, keeping each value in the button's tag. A button click passes
 * that tag and the button id to the activity as a SpeakerCursorAdapter.OnSocialClickListener.
 */
package org.lormetro.polarishtc.fragment.list;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.adapter.SpeakerCursorAdapter;
import org.lormetro.polarishtc.data.adapter.SponsorGridAdapter;

/**
 * The sponsors of the event in "event_id", by category rank and then by name. A tapped sponsor
 * shows its description and social buttons, whose clicks go to the activity.
 */
public class SponsorGridFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, View.OnClickListener {

    private static final int LOADER_SPONSORS = 0;

    // "desc" is an SQL keyword, so it is quoted.
    private static final String[] COLS_SPONSOR = {
            "sponsor._id",
            "nombre",
            "\"desc\"",
            "imagen",
            "facebook",
            "url",
            "email",
            "twitter"};

    /**
     * The social columns and the buttons that open them, in the same order.
     */
    private static final String[] COLS_SOCIAL = {"facebook", "url", "email", "twitter"};
    /**
     * Paired with COLS_SOCIAL by index: index 1 couples the url column with btn_web.
     */
    private static final int[] BUTTONS_SOCIAL = {R.id.btn_facebook, R.id.btn_web, R.id.btn_mail, R.id.btn_twitter};

    /**
     * A subquery finds the orden of the sponsor's category within the same event, and name breaks
     * ties. For example, orden 1 sorts before orden 2. A sponsor with no matching category gets
     * NULL, which SQLite places first in ascending order.
     */
    private static final String SORT_BY_CATEGORY = "(SELECT orden FROM sponsor_category"
            + " WHERE sponsor_category.categoria = sponsor.fk_categoria"
            + " AND sponsor_category.fk_event_id = sponsor.fk_event_id), nombre ASC";

    private SponsorGridAdapter mSponsorAdapter;
    /**
     * The panel that onItemClick fills and makes visible.
     */
    private View mSponsorDetails;

    public static SponsorGridFragment newInstance(Bundle arguments) {
        SponsorGridFragment fragment = new SponsorGridFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sponsor_grid_fragment, container, false);
        mSponsorAdapter = new SponsorGridAdapter(getActivity(), null, 0);
        mSponsorAdapter.setItemHeight(getResources().getDimensionPixelSize(R.dimen.sponsor_image_height));
        GridView grid = (GridView) v.findViewById(R.id.grid_sponsors);
        grid.setAdapter(mSponsorAdapter);
        grid.setOnItemClickListener(this);
        mSponsorDetails = v.findViewById(R.id.wrapper_sponsor_details);
        // Every social button sends its clicks to onClick, whether or not it is currently shown.
        for (int button : BUTTONS_SOCIAL) {
            v.findViewById(button).setOnClickListener(this);
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader starts after onCreateView, because onLoadFinished uses the adapter created
        // there.
        getLoaderManager().initLoader(LOADER_SPONSORS, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), EventtoContract.Sponsor.CONTENT_URI, COLS_SPONSOR,
                "sponsor.fk_event_id = ?", new String[]{getArguments().getString("event_id")},
                SORT_BY_CATEGORY);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mSponsorAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mSponsorAdapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The quoted projection entry produces a result column named desc, so the lookup uses the
        // bare name.
        Cursor sponsor = (Cursor) mSponsorAdapter.getItem(position);
        ((TextView) mSponsorDetails.findViewById(R.id.tv_sponsor_description))
                .setText(sponsor.getString(sponsor.getColumnIndexOrThrow("desc")));
        // A button shows only when its value is set; it keeps the value in its tag.
        for (int i = 0; i < BUTTONS_SOCIAL.length; i++) {
            String value = sponsor.getString(sponsor.getColumnIndexOrThrow(COLS_SOCIAL[i]));
            View button = mSponsorDetails.findViewById(BUTTONS_SOCIAL[i]);
            button.setTag(value);
            button.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        }
        // Each tap overwrites the panel, so it always shows the last tapped sponsor.
        mSponsorDetails.setVisibility(View.VISIBLE);
    }

    /**
     * The activity must implement the interface, or the cast throws ClassCastException. Hidden
     * buttons cannot be clicked, so the tag holds a value that was non-empty when the button was
     * shown.
     */
    @Override
    public void onClick(View v) {
        ((SpeakerCursorAdapter.OnSocialClickListener) getActivity())
                .onSocialNetworkClicked((String) v.getTag(), v.getId());
    }
}
