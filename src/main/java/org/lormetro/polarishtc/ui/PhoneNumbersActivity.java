/*
 * Lists the emergency phone numbers of one event, dials the number the user taps, and offers a
 * toolbar action that downloads the list again. Two loaders share the activity. LOADER_GET_PHONES
 * reads the numbers from the content provider into EmergencyNumberAdapter. LOADER_RELOAD_PHONES
 * runs ContactPhonesLoader through phonesCallback and, on success, restarts LOADER_GET_PHONES so
 * the list shows the new data. While a reload runs, a progress dialog, a spinning refresh icon and
 * a disabled home button mark the busy state. Dialing needs CALL_PHONE, and the tapped number is
 * kept in a field so the call can be placed after the permission is granted.
 */
package org.lormetro.polarishtc.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.calvidex.cloudtools.network.NetworkTools.OperationStatus;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.Utils;
import org.lormetro.polarishtc.data.adapter.EmergencyNumberAdapter;
import org.lormetro.polarishtc.data.loaders.ContactPhonesLoader;
import org.lormetro.polarishtc.widget.recyclerview.DividerItemDecoration;
import org.lucasr.twowayview.ItemClickSupport;

public class PhoneNumbersActivity extends AppCompatActivity implements

        LoaderManager.LoaderCallbacks<Cursor>, ItemClickSupport.OnItemClickListener {

    /**
     * These columns feed the adapter, and onItemClick reads "telefono" from them; _id is prefixed
     * with the emergency_numbers table name.
     */
    private static final String[] COLS = {"emergency_numbers._id", "telefono", "nombre", "descripcion"};
    /**
     * The two ids keep the network reload and the provider read apart within the same
     * LoaderManager; phonesCallback builds a loader only for LOADER_RELOAD_PHONES.
     */
    private static final int LOADER_RELOAD_PHONES     = 0;
    private static final int LOADER_GET_PHONES        = 1;
    /**
     * Matched in onRequestPermissionsResult; it is separate from the loader ids even though it
     * equals LOADER_GET_PHONES.
     */
    private static final int REQUEST_PERMISSION_CALL  = 1;

    private static String[] PERMISSIONS_CALL = {
            android.Manifest.permission.CALL_PHONE
    };

    /**
     * Blocks a second refresh while one is running. Only stopLoadAnimation clears it, once the
     * reload finishes.
     */
    private boolean isAlreadyRefreshing;

    private EmergencyNumberAdapter mEmergencyNumberAdapter;
    /**
     * Set from the first menu inflation; loadRefreshAnimation and stopLoadAnimation swap its
     * action view.
     */
    private MenuItem refreshItem;

    private ProgressDialog mProgressDialog;

    private String mEventId;

    /**
     * The number tapped last, kept so onRequestPermissionsResult can dial it once CALL_PHONE is
     * granted.
     */
    private String emergencyNumber;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );

        setContentView( R.layout.emergency_numbers_activity );

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(R.string.menu_emergency_numbers);

        // The user cannot cancel the dialog; dismissProgressDialog closes it when a read finishes
        // or a reload reports failure.
        mProgressDialog = new ProgressDialog( this );
        mProgressDialog.setTitle( R.string.loading );
        mProgressDialog.setCancelable( false );
        mProgressDialog.setMessage( getString( R.string.please_wait ) );

        Bundle extras = getIntent().getExtras();

        if ( extras != null ) {
            mEventId = extras.getString( "event_id" );
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        getSupportActionBar().setDisplayShowHomeEnabled( true );

        RecyclerView mRecyclerView = (RecyclerView) findViewById( R.id.recycler_emergency );
        mRecyclerView.setHasFixedSize( true );

        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration( this, R.drawable.emergency_divider );
        mRecyclerView.addItemDecoration( itemDecoration );

        ItemClickSupport itemClick = ItemClickSupport.addTo( mRecyclerView );
        itemClick.setOnItemClickListener( this );

        // The adapter starts with a null cursor, and rows appear once LOADER_GET_PHONES delivers
        // its first result.
        mEmergencyNumberAdapter = new EmergencyNumberAdapter( this, null );
        mRecyclerView.setAdapter( mEmergencyNumberAdapter );

        /* Start Loader to get phone numbers */
        getSupportLoaderManager().initLoader( LOADER_GET_PHONES, null, this ).forceLoad();
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {

        // Home and refresh fall through to return true as handled; any other item is passed to the
        // superclass.
        switch ( item.getItemId() ) {

            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.refresh:
                refresh();
                break;
            default:
                return super.onOptionsItemSelected( item );

        }

        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader( int id, Bundle args ) {

        // The event id is inserted into the selection directly, and rows are sorted alphabetically
        // by the nombre column.
        String WHERE = "evento_id = " + mEventId;

        return new CursorLoader( this, EventtoContract.PhoneNumber.CONTENT_URI,
                COLS, WHERE, null, "emergency_numbers.nombre ASC" );
    }

    @Override
    public void onLoadFinished( Loader<Cursor> loader, Cursor data ) {

        // An empty result is swapped in too, and the dialog is dismissed either way.
        if ( data != null ) {
            mEmergencyNumberAdapter.swapCursor( data );
        }

        // Also runs after the first read at startup, when no dialog is showing; the posted check
        // on isShowing makes that harmless.
        dismissProgressDialog();
    }

    @Override
    public void onLoaderReset( Loader<Cursor> loader ) {
        mEmergencyNumberAdapter.swapCursor( null );
    }

    @Override
    public void onItemClick( RecyclerView parent, View view, int position, long id ) {

        Cursor cursor = ((EmergencyNumberAdapter) parent.getAdapter()).getItem(position);

        if ( cursor != null ) {

            // getColumnIndexOrThrow throws if the cursor lacks "telefono"; COLS requests that
            // column.
            int emergencyNumberIndex = cursor.getColumnIndexOrThrow( "telefono" );

            String emergencyNumber = cursor.getString( emergencyNumberIndex );

            // Stored before the call so that a later permission grant retries with the same
            // number.
            this.emergencyNumber = emergencyNumber;

            callNumber( emergencyNumber );

        }
    }

    private void callNumber( String phoneRaw ) {

        Intent callIntent = new Intent( Intent.ACTION_CALL );
        // For example, a stored "112" becomes the URI tel:112. ACTION_CALL places the call
        // directly instead of only opening the dialer.
        callIntent.setData( Uri.parse( "tel:" + phoneRaw ) );

        // Without the grant, this intent is discarded and only a request is made; the call is
        // retried from onRequestPermissionsResult.
        if ( ActivityCompat.checkSelfPermission( this, android.Manifest.permission.CALL_PHONE )
                != PackageManager.PERMISSION_GRANTED ) {

            ActivityCompat.requestPermissions( this, PERMISSIONS_CALL, REQUEST_PERMISSION_CALL );

        } else {

            startActivity(callIntent);

        }

    }

    @TargetApi( Build.VERSION_CODES.M )
    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults ) {

        super.onRequestPermissionsResult( requestCode, permissions, grantResults );

        switch ( requestCode ) {
            case REQUEST_PERMISSION_CALL:

                // The two arrays are walked in parallel, since grantResults[i] belongs to
                // permissions[i]. An empty result, as from a cancelled request, places no call.
                for ( int i = 0; i < permissions.length; i++ ) {

                    String permission = permissions[i];
                    int grantResult = grantResults[i];

                    if ( permission.equals( android.Manifest.permission.CALL_PHONE )
                            && grantResult == PackageManager.PERMISSION_GRANTED ) {
                        callNumber( emergencyNumber );
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Starts a network reload when the device is online and no reload is running. The flag is set
     * before anything else, so a second tap during the reload returns immediately.
     */
    private void refresh() {

        if ( Utils.isOnline( this ) ) {
            if ( !isAlreadyRefreshing ) {

                isAlreadyRefreshing = true;

                /* Show progress dialog */
                showProgressDialog();

                /* Disable Home button */
                ActionBar actionBar = getSupportActionBar();
                // The home button stays disabled for the whole reload; stopLoadAnimation enables
                // it again.
                if ( actionBar != null )
                    actionBar.setHomeButtonEnabled(false);

                /* Load rotary animation */
                loadRefreshAnimation();

                /* Start reload phones loader */
                getSupportLoaderManager().restartLoader( LOADER_RELOAD_PHONES, null, phonesCallback ).forceLoad();

            }
        } else {
            // When offline, only the toast appears; the flag, dialog and animation are left
            // untouched.
            Toast.makeText( this, R.string.error_no_internet, Toast.LENGTH_SHORT ).show();
        }

    }

    /**
     * Callbacks for the Bundle-based reload loader. Its result carries an OperationStatus code
     * under KEY_STATUS, and for failures an optional "error_message".
     */
    private LoaderManager.LoaderCallbacks phonesCallback = new LoaderManager.LoaderCallbacks<Bundle>() {
        @Override
        public Loader<Bundle> onCreateLoader( int id, Bundle args ) {

            // Remains null for any id other than LOADER_RELOAD_PHONES.
            Loader<Bundle> loaderContactPhones = null;

            switch ( id ) {

                case LOADER_RELOAD_PHONES:
                    loaderContactPhones = new ContactPhonesLoader( PhoneNumbersActivity.this, mEventId );
                    break;

            }

            return loaderContactPhones;
        }

        @Override
        public void onLoadFinished( Loader<Bundle> loader, Bundle data ) {

            // Stopping the animation before the status is inspected means any result, even a null
            // bundle, ends the busy state and allows another refresh.
            stopLoadAnimation();
            if ( data != null ) {
                // getInt returns -1 when the bundle carries no status.
                int operationResult = data.getInt( OperationStatus.KEY_STATUS, -1 );

                switch ( operationResult ) {

                    case OperationStatus.SUCCESS:
                        // On success the dialog stays up; it is dismissed once the restarted read
                        // loader finishes.
                        onSuccess( loader.getId(), data );
                        break;

                    case OperationStatus.FAIL:
                        dismissProgressDialog();
                        // A message sent by the server is preferred; an empty or missing one falls
                        // back to the generic try-later text.
                        String errorMessage = data.getString( "error_message" );
                        if ( TextUtils.isEmpty( errorMessage ) )
                            errorMessage = getString( R.string.error_server_try_later );
                        showShortToastMessage( errorMessage );
                        break;

                    case OperationStatus.NETWORK_ERROR:
                        dismissProgressDialog();
                        showShortToastMessage( R.string.error_no_internet );
                        break;

                    case OperationStatus.SERVER_ERROR:
                        dismissProgressDialog();
                        showShortToastMessage( R.string.error_server_response );
                        break;

                }
            }

        }

        @Override
        public void onLoaderReset( Loader<Bundle> loader ) {

        }

        private void onSuccess( int loaderId, Bundle result ) {

            switch ( loaderId ) {
                case LOADER_RELOAD_PHONES:

                    // restartLoader discards the previous read, so the provider is queried again
                    // and picks up the reloaded numbers.
                    getSupportLoaderManager().restartLoader( LOADER_GET_PHONES, null, PhoneNumbersActivity.this ).forceLoad();
                    break;

            }

        }

    };

    private void showProgressDialog() {
        if ( mProgressDialog != null && !mProgressDialog.isShowing() )
            mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        // The dismissal is posted to the current thread's message queue instead of running at
        // once, and isShowing is checked again when it runs.
        new Handler().post( new Runnable() {
            public void run() {
                if ( mProgressDialog != null && mProgressDialog.isShowing() )
                    mProgressDialog.cancel();
            }
        } );

    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate( R.menu.menu_refresh, menu );
        // refreshItem is assigned only once, from the first inflation of the menu.
        if ( refreshItem == null ) {
            refreshItem = menu.findItem( R.id.refresh );
        }

        return super.onCreateOptionsMenu( menu );
    }

    @SuppressLint( "InflateParams" )
    private void loadRefreshAnimation() {
        // Rotary Refresh Animation
        LayoutInflater inflater = ( LayoutInflater ) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        assert inflater != null;
        // Inflated with no parent because the view becomes the menu item's action view; the assert
        // only takes effect when assertions are enabled.
        ImageView iv = ( ImageView ) inflater.inflate( R.layout.refresh_action_view, null );

        // Without a refresh item the icon is neither replaced nor animated, but the reload still
        // goes ahead.
        if ( refreshItem != null && iv != null ) {
            Animation rotation = AnimationUtils.loadAnimation( this, R.anim.clockwise_refresh );
            // The rotation repeats until stopLoadAnimation clears it.
            rotation.setRepeatCount( Animation.INFINITE );
            iv.startAnimation( rotation );
            refreshItem.setActionView( iv );
        }
    }

    /**
     * Returns false when there was no action view to clear; the only caller here ignores the
     * result.
     */
    private boolean stopLoadAnimation() {
        boolean stopped = true;
        /* Enable Home Button again */
        ActionBar actionBar = getSupportActionBar();
        if ( actionBar != null )
            actionBar.setHomeButtonEnabled( true );
        // The flag is cleared even when no animation was found, so a missing action view never
        // blocks the next refresh.
        isAlreadyRefreshing = false;
        if ( refreshItem != null && refreshItem.getActionView() != null ) {
            refreshItem.getActionView().clearAnimation();
            refreshItem.setActionView( null );
        } else {
            stopped = false;
        }

        return stopped;
    }

    protected void showShortToastMessage( String message ) {
        Toast.makeText( this, message, Toast.LENGTH_SHORT ).show();
    }

    protected void showShortToastMessage( int message ) {
        Toast.makeText( this, message, Toast.LENGTH_SHORT ).show();
    }

}
