package org.lormetro.polarishtc.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.fragment.PlaceMapFragment;

/**
 * Shows one place on the map. Reads the "event_name", "event_address" (Strings),
 * "event_latitude" and "event_longitude" (doubles) extras that PointsInterestActivity and
 * SessionDetailsFragment put on its intent.
 */
public class MapFragmentActivity extends AppCompatActivity {

    private static final String FRAG_TAG_MAP_FRAGMENT_PLACE = "map_fragment_place";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_fragment_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle extras = getIntent().getExtras();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(extras.getString("event_name"));
            actionBar.setSubtitle(extras.getString("event_address"));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // After a recreation the fragment manager brings the map back by itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_map, PlaceMapFragment.newInstance(extras), FRAG_TAG_MAP_FRAGMENT_PLACE)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
