package org.lormetro.polarishtc.ui;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.Utils;

/**
 * Home screen: the stored events, or a message when none is stored.
 */
public class EventsActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int LOADER_EVENTS = 0;

    private static final String[] COLS = {
            "event._id",
            "event_id",
            "event_name",
            "event_start_date",
            "event_end_date"};

    private SimpleCursorAdapter mEventsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ListView eventsList = (ListView) findViewById(R.id.list_events);
        eventsList.setEmptyView(findViewById(R.id.tv_empty_events));
        mEventsAdapter = new SimpleCursorAdapter(this, R.layout.item_event, null,
                new String[]{"event_name", "event_start_date"},
                new int[]{R.id.tv_event_name, R.id.tv_event_dates}, 0);
        mEventsAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                if (view.getId() != R.id.tv_event_dates) {
                    return false;
                }
                String start = cursor.getString(columnIndex);
                String end = cursor.getString(cursor.getColumnIndexOrThrow("event_end_date"));
                ((TextView) view).setText(getString(R.string.event_dates,
                        Utils.getDateFormatted(start), Utils.getDateFormatted(end)));
                return true;
            }
        });
        eventsList.setAdapter(mEventsAdapter);

        getLoaderManager().initLoader(LOADER_EVENTS, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, EventtoContract.Event.CONTENT_URI, COLS, null, null,
                "event._id ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mEventsAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mEventsAdapter.swapCursor(null);
    }
}
