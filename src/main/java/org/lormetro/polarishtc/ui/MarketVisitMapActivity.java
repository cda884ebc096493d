/*
 * Shows one market-visit group on a map screen. The toolbar and name header are set up first. The
 * intent extras "group_name", "event_id" and "group_id" are then read and passed to a
 * VisitGroupMapFragment, which is added under a fixed tag. With no extras the header stays empty
 * and no map fragment is added. The toolbar's home arrow behaves like the back button.
 */
package org.lormetro.polarishtc.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.fragment.VisitGroupMapFragment;

public class MarketVisitMapActivity extends AppCompatActivity {

    private static final String FRAG_TAG_MAP_FRAGMENT_VISIT = "map_fragment_visit";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_market_visit_map);

        TextView tvGroupName = (TextView) findViewById(R.id.tv_market_visit_group_name);

        // The font is loaded from the app's assets on every creation; createFromAsset throws if
        // the asset cannot be found.
        Typeface arial = Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf");
        tvGroupName.setTypeface(arial);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            String mGroupName = extras.getString("group_name");
            String mEventId = extras.getString("event_id");

            tvGroupName.setText(mGroupName);

            // Bundle.getLong returns 0 when "group_id" is absent, so the fragment would then
            // receive group id 0.
            long mGroupId = extras.getLong("group_id");

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            Fragment mapFragment = VisitGroupMapFragment.newInstance(mGroupId, mGroupName, mEventId);
            // The tag lets the fragment be looked up later through the support fragment manager.
            ft.add(R.id.group_visit_map_fragment, mapFragment, FRAG_TAG_MAP_FRAGMENT_VISIT);

            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean consumed;

        switch (item.getItemId()) {
            // Up acts as back, so the user returns to whatever screen started this one; returning
            // true marks the event handled.
            case android.R.id.home:
                onBackPressed();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }
}
