/*
 * Summary tab: a ListView of the event's documents, with a header holding the event's poster,
 * name, dates, place, description and weather. updateSummaryData stores the event id and restarts
 * the event and document loaders, and onCreateLoader reads that stored id. When the event row
 * arrives, its location starts a third loader through the separate weatherCallbacks, which fills
 * the weather line and the horizontal forecast list. A tapped document's URL is opened with
 * ACTION_VIEW.
 */
package org.lormetro.polarishtc.fragment.pager;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.Utils;
import org.lormetro.polarishtc.data.adapter.DocumentAdapter;
import org.lormetro.polarishtc.data.adapter.WeatherAdapter;
import org.lormetro.polarishtc.data.loaders.WeatherLoader;
import org.lormetro.polarishtc.util.Weather;

/**
 * Summary tab: the event with its poster and place, the weather there, and the event's documents.
 */
public class EventFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {

    /**
     * Ids 0 and 1 use this fragment's Cursor callbacks; id 2 uses weatherCallbacks.
     */
    private static final int LOADER_EVENT = 0;
    private static final int LOADER_DOCUMENTS = 1;
    private static final int LOADER_WEATHER = 2;

    /**
     * location.location_id comes back as a column named location_id, which is the name
     * onLoadFinished reads.
     */
    private static final String[] COLS_EVENT = {
            "event._id",
            "event_name",
            "event_start_date",
            "event_end_date",
            "event_description",
            "event_image_url",
            "location.location_id",
            "location_name",
            "location_address",
            "location_latitude",
            "location_longitude"};

    private static final String[] COLS_DOCUMENTS = {"_id", "nombre", "archivo"};

    /**
     * Read by onCreateLoader, so it must be set before either loader restarts; updateSummaryData
     * assigns it first.
     */
    private String mEventId;
    private ImageView ivPoster;
    private TextView tvName;
    private TextView tvDates;
    private TextView tvPlace;
    private TextView tvDescription;
    private TextView tvWeather;
    private RecyclerView recyclerWeather;
    private DocumentAdapter mDocumentAdapter;

    public static EventFragment newInstance(Bundle arguments) {
        EventFragment fragment = new EventFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the ListView itself, so the header scrolls together with the
        // documents.
        ListView documents = (ListView) inflater.inflate(R.layout.fragment_event_summary, container, false);
        View header = inflater.inflate(R.layout.event_summary_header, documents, false);
        ivPoster = (ImageView) header.findViewById(R.id.iv_event_poster);
        tvName = (TextView) header.findViewById(R.id.tv_event_name);
        tvDates = (TextView) header.findViewById(R.id.tv_event_dates);
        tvPlace = (TextView) header.findViewById(R.id.tv_event_place);
        tvDescription = (TextView) header.findViewById(R.id.tv_event_description);
        tvWeather = (TextView) header.findViewById(R.id.tv_weather);
        recyclerWeather = (RecyclerView) header.findViewById(R.id.recycler_weather);
        recyclerWeather.setLayoutManager(
                new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The header is added before setAdapter, which older Android versions require. As not
        // selectable, it never reaches onItemClick, but it still counts as position 0.
        documents.addHeaderView(header, null, false);
        mDocumentAdapter = new DocumentAdapter(getActivity(), null, 0);
        documents.setAdapter(mDocumentAdapter);
        documents.setOnItemClickListener(this);
        return documents;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateSummaryData(getArguments().getString("event_id"));
    }

    /**
     * Can be called again with another event; the weather follows once the new event row loads.
     */
    public void updateSummaryData(String eventId) {
        mEventId = eventId;
        getLoaderManager().restartLoader(LOADER_EVENT, null, this);
        getLoaderManager().restartLoader(LOADER_DOCUMENTS, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // mEventId must be a decimal number: 12 gives 12, and anything else makes parseLong throw.
        long eventId = Long.parseLong(mEventId);
        if (id == LOADER_EVENT) {
            return new CursorLoader(getActivity(), EventtoContract.Event.buildItemUri(eventId),
                    COLS_EVENT, null, null, null);
        }
        // Any id other than LOADER_EVENT gets the documents query, ordered by document._id. The
        // weather loader never reaches here because it has its own callbacks.
        return new CursorLoader(getActivity(), EventtoContract.Document.buildItemUri(eventId),
                COLS_DOCUMENTS, null, null, "document._id ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The event cursor is read once and not kept. An empty cursor leaves the header as it was
        // and requests no weather.
        if (loader.getId() == LOADER_DOCUMENTS) {
            mDocumentAdapter.swapCursor(data);
        } else if (data != null && data.moveToFirst()) {
            tvName.setText(data.getString(data.getColumnIndexOrThrow("event_name")));
            tvDates.setText(getString(R.string.event_dates,
                    Utils.getDateFormatted(data.getString(data.getColumnIndexOrThrow("event_start_date"))),
                    Utils.getDateFormatted(data.getString(data.getColumnIndexOrThrow("event_end_date")))));
            tvPlace.setText(getString(R.string.event_place,
                    data.getString(data.getColumnIndexOrThrow("location_name")),
                    data.getString(data.getColumnIndexOrThrow("location_address"))));
            tvDescription.setText(data.getString(data.getColumnIndexOrThrow("event_description")));
            String poster = data.getString(data.getColumnIndexOrThrow("event_image_url"));
            // With no poster URL, the image view keeps whatever it showed before.
            if (!TextUtils.isEmpty(poster)) {
                Picasso.with(getActivity()).load(poster).into(ivPoster);
            }

            // The bundle becomes the weather loader's args; its keys must match those read in
            // weatherCallbacks.onCreateLoader.
            Bundle place = new Bundle();
            place.putDouble("latitude", data.getDouble(data.getColumnIndexOrThrow("location_latitude")));
            place.putDouble("longitude", data.getDouble(data.getColumnIndexOrThrow("location_longitude")));
            place.putLong("location_id", data.getLong(data.getColumnIndexOrThrow("location_id")));
            // WeatherLoader does not start itself.
            getLoaderManager().restartLoader(LOADER_WEATHER, place, weatherCallbacks).forceLoad();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only the document adapter holds a cursor; the event's values were already copied into
        // the views.
        if (loader.getId() == LOADER_DOCUMENTS) {
            mDocumentAdapter.swapCursor(null);
        }
    }

    /**
     * A separate callbacks object is used because the fragment's own callbacks are typed for
     * Cursor, and the forecast is a list of Weather.
     */
    private final LoaderManager.LoaderCallbacks<ArrayList<Weather>> weatherCallbacks =
            new LoaderManager.LoaderCallbacks<ArrayList<Weather>>() {
                @Override
                public Loader<ArrayList<Weather>> onCreateLoader(int id, Bundle place) {
                    return new WeatherLoader(getActivity(), place.getDouble("latitude"),
                            place.getDouble("longitude"), place.getLong("location_id"));
                }

                @Override
                public void onLoadFinished(Loader<ArrayList<Weather>> loader, ArrayList<Weather> forecast) {
                    // A null or empty forecast shows no_weather, and the forecast list keeps its
                    // previous adapter.
                    if (forecast == null || forecast.isEmpty()) {
                        tvWeather.setText(R.string.no_weather);
                        return;
                    }
                    // The first entry provides the headline city and temperature; the whole list
                    // goes to the horizontal forecast.
                    Weather today = forecast.get(0);
                    tvWeather.setText(getString(R.string.current_weather, today.getCityName(),
                            String.format(getString(R.string.temperature_celsius_number), today.getDayCelsius())));
                    recyclerWeather.setAdapter(new WeatherAdapter(getActivity(), forecast));
                }

                @Override
                public void onLoaderReset(Loader<ArrayList<Weather>> loader) {
                }
            };

    /**
     * Opens the tapped document.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition goes through the list's header-aware adapter, so position 1 is the
        // first document.
        Cursor document = (Cursor) parent.getItemAtPosition(position);
        String url = document.getString(document.getColumnIndexOrThrow("archivo"));
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // When no app can open the URL, a toast is shown instead of the exception being
            // thrown.
            Toast.makeText(getActivity(), R.string.no_found_typefile, Toast.LENGTH_SHORT).show();
        }
    }
}
