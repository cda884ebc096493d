/*
 * Lists the market-visit groups of one event and opens the map for the group the user taps. The
 * event id from the intent filters a CursorLoader over the visit-group table, and each result is
 * swapped into the adapter of a TwoWayView list. A tap reads the row's group id and name, stores
 * them with the event id in mInternalBundle, and then either starts MarketVisitMapActivity at once
 * or first asks for fine location through EasyPermissions. When that permission is granted, the
 * callback starts the map from the same bundle. mInternalBundle is the state that carries the
 * selection across the permission request.
 */
package org.lormetro.polarishtc.ui;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import java.util.List;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.adapter.MarketVisitGroupAdapter;
import org.lormetro.polarishtc.util.EasyPermissions;
import org.lucasr.twowayview.ItemClickSupport;
import org.lucasr.twowayview.widget.SpacingItemDecoration;
import org.lucasr.twowayview.widget.TwoWayView;

public class MarketVisitTeamsActivity extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, ItemClickSupport.OnItemClickListener,
        EasyPermissions.PermissionCallbacks {

    /**
     * Passed to EasyPermissions so that the answer to the location request can be matched to it.
     */
    private static final int REQUEST_CODE_LOCATION = 1;
    /**
     * _id is prefixed with visit_group to name that table's column; group_id and group_name are
     * read back in onItemClick.
     */
    private static final String[] COLS = { "visit_group._id", "group_id", "group_name" };

    private String mEventId;
    private MarketVisitGroupAdapter mMarketVisitGroupAdapter;
    /**
     * Rebuilt on every tap and read by proceedToMap, so it holds the most recent selection while
     * the permission dialog is open.
     */
    private Bundle mInternalBundle;

    private String[] permissionLocation = {
            android.Manifest.permission.ACCESS_FINE_LOCATION
    };

    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );

        setContentView( R.layout.market_visit_teams_activity );

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.market_visit);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        Bundle extras = getIntent().getExtras();

        if ( extras != null ) {
            mEventId = extras.getString( "event_id" );
        }

        TwoWayView mRecyclerView = (TwoWayView) findViewById(R.id.recycler_market_visit_teams);
        mRecyclerView.setHasFixedSize( true );

        // The same pixel offset is passed for both spacing values of the decoration.
        int verticalSpace = getResources().getDimensionPixelOffset(R.dimen.spacing_visit_group);

        mRecyclerView.addItemDecoration( new SpacingItemDecoration( verticalSpace, verticalSpace ) );

        ItemClickSupport itemClick = ItemClickSupport.addTo( mRecyclerView );

        itemClick.setOnItemClickListener( this );

        getLoaderManager().initLoader( 0, null, this ).forceLoad();

        // The adapter starts without a cursor; rows appear once onLoadFinished delivers one.
        mMarketVisitGroupAdapter = new MarketVisitGroupAdapter( this, null );

        mRecyclerView.setAdapter( mMarketVisitGroupAdapter );

        getLoaderManager().initLoader( 0, null, this ).forceLoad();
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {

        boolean consumed;

        switch ( item.getItemId() ) {
            case android.R.id.home:
                onBackPressed();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected( item );
        }

        return consumed;
    }

    @Override
    public Loader<Cursor> onCreateLoader( int id, Bundle args ) {

        // The event id is inserted into the selection text as it is. With no "event_id" extra the
        // text becomes "evento_id = null", which in SQL matches no row.
        String WHERE = "evento_id = " + mEventId;

        return new CursorLoader(
                this,
                EventtoContract.VisitGroup.CONTENT_URI,
                COLS,
                WHERE,
                null,
                "visit_group._id ASC");
    }

    @Override
    public void onLoadFinished( Loader<Cursor> loader, Cursor data ) {

        // An empty cursor is swapped in too. A null one is not, so the adapter keeps what it
        // already shows (nothing at first).
        if ( data != null ) {
            mMarketVisitGroupAdapter.swapCursor( data );
        }
    }

    @Override
    public void onLoaderReset( Loader<Cursor> loader ) {
        // Drops the cursor so the adapter no longer refers to data the loader is about to release.
        mMarketVisitGroupAdapter.swapCursor( null );
    }

    @Override
    public void onItemClick( RecyclerView parent, View view, int position, long id ) {

        // The tap is ignored when the adapter returns no cursor for the position.
        Cursor cursor = ( ( MarketVisitGroupAdapter ) parent.getAdapter() ).getItem( position );

        if ( cursor != null ) {
            int groupIdIndex = cursor.getColumnIndexOrThrow( "group_id" );
            int groupNameIndex = cursor.getColumnIndexOrThrow( "group_name" );

            long groupId = cursor.getLong( groupIdIndex );
            String groupName = cursor.getString( groupNameIndex );

            mInternalBundle = new Bundle();

            mInternalBundle.putLong( "group_id", groupId );
            // The map screen shows this string as its header, so a group named "3" appears there
            // as "Team 3".
            mInternalBundle.putString( "group_name", "Team " + groupName );
            mInternalBundle.putString( "event_id", mEventId );

            // If the permission is already held, the map opens immediately. Otherwise a request is
            // sent, and onPermissionsGranted opens the map after the user grants it.
            if ( EasyPermissions.hasPermissions(this, permissionLocation) ) {
                proceedToMap();
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.location_rationale),
                        REQUEST_CODE_LOCATION, permissionLocation );
            }
        }

    }

    private void proceedToMap() {
        Intent map = new Intent( this, MarketVisitMapActivity.class );
        map.putExtras( mInternalBundle );
        startActivity(map);
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults ) {

        super.onRequestPermissionsResult( requestCode, permissions, grantResults );

        // Hands the raw result to EasyPermissions, which reports back through this activity's
        // PermissionCallbacks methods.
        EasyPermissions.onRequestPermissionsResult( requestCode, permissions, grantResults, this );

    }

    @Override
    public void onPermissionsGranted( List<String> permissions ) {

        // The map is started once for each fine-location entry in the granted list; other
        // permissions in the list are ignored.
        for ( int i = 0; i < permissions.size(); i++ ) {

            if ( permissions.get( i ).equals( android.Manifest.permission.ACCESS_FINE_LOCATION ) ) {
                proceedToMap();
            }

        }

    }

    @Override
    public void onPermissionsDenied( List<String> perms ) {}

}
