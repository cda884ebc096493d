package org.lormetro.polarishtc.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.lormetro.polarishtc.NoActionBarBaseActivity;
import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.Utils;
import org.lormetro.polarishtc.data.sync.SyncUtils;

/**
 * Splash screen. If events are stored and the device is online, it starts a sync and waits longer.
 * If events are stored and the device is offline, it continues at once. If no events are stored,
 * it waits the short delay.
 */
public class SplashActivity extends NoActionBarBaseActivity {

	private static final String TAG = "splash";
	/**
	 * Length of time to delay before transitioning to the next activity
	 * when there is no stored event
	 */
	private static final int SHORT_SPLASH_DELAY = 4000;

	/**
	 * Length of time to delay before transitioning to the next activity
	 * when there are stored events
	 */
	private static final int LONG_SPLASH_DELAY = 6000;
	
	private static final String[] COLS = { 
			"event._id",
			"event_name", 
			"event_code"};

	/**
	 * Request code passed to the Play Services error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private ProgressBar mProgressBar;

	private final Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		
		//Check google play services
		if (!checkPlayServices()) {
			
			// Inserts the app name into the install message.
			String unsupported = String.format(
					getString(R.string
						.common_google_play_services_install_text_phone),
					getString(R.string.app_name));
			Toast.makeText(this, unsupported, Toast.LENGTH_LONG).show();
			// An unsupported device has finished the screen: it starts no sync and no wait.
			if (isFinishing()) return;
		}
		
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		//Create the sync account
		SyncUtils.CreateSyncAccount(this);
		
		//if there are stored events:
		//		online: trigger a sync and wait LONG_SPLASH_DELAY
		//		offline: show a toast and continue with the old data
		//if there is no stored event wait SHORT_SPLASH_DELAY
		ContentResolver mContentResolver = getContentResolver();
		Cursor mEvents = mContentResolver.query(
				EventtoContract.Event.CONTENT_URI, COLS, null, null,
				"event._id ASC");
		// A null cursor counts as zero stored events.
		int CursorSize = 0;
		if(mEvents != null)
			CursorSize = mEvents.getCount();
		
		//will try to update critical data
		if(mEvents != null && CursorSize > 0) {
			
			if (Utils.isOnline(this)) {
				//Trigger on demand sync
				SyncUtils.TriggerRefresh();
				
				//Wait for LONG_SPLASH_DELAY to launch EventsActivity
				startPostDelayed(LONG_SPLASH_DELAY);
			} else {
				
				Toast.makeText(this, R.string.no_internet_old_data,
						Toast.LENGTH_LONG).show();
				
				//Start EventsActivity
				mProgressBar.setVisibility(View.INVISIBLE);
				// Offline with stored data, there is no delay: the old data is shown right away.
				startEventsActivity();
			}
			//anyways close cursor
			mEvents.close();
			
		} else {
			
			if(mEvents != null) mEvents.close();
			//Wait for SHORT_SPLASH_DELAY to launch EventsActivity
			startPostDelayed(SHORT_SPLASH_DELAY);
		}
		
	}
	
	@Override
	protected void onResume(){
		
		super.onResume();
		// Checked on every resume, so the message appears again each time services are still
		// unavailable.
		if (!checkPlayServices()) {
			
			Toast.makeText(this,
					getString(R.string.common_google_play_services_install_text_phone,
						getString(R.string.app_name)),
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Verifies Google Play Services are installed
	 *
	 * @return boolean, false when the device will not be supported
	 */
	private boolean checkPlayServices() {
		
		boolean available = true;
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
	
		// Both a resolvable and an unsupported result return false. Only the unsupported case
		// finishes the activity.
		if (resultCode != ConnectionResult.SUCCESS) {
			
			if (apiAvailability.isUserResolvableError(resultCode)) {
				
				apiAvailability.getErrorDialog(this, resultCode,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
				
			} else {
				
				Log.i(TAG, "This device is not supported.");
				// finish() does not return from onCreate, so onCreate checks isFinishing().
				finish();
			}
			
			available = false;	
		}
		
		return available;
	}
	
	/**
	 * Posts a delayed Runnable to transition from this Activity to EventsActivity
	 * after a specified duration of time
	 * @param duration parameter as long, total waiting time before the transition.
	 */
	private void startPostDelayed(long duration) {
		
		// The bar shows while the wait lasts and is hidden when it ends.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run(){
				mProgressBar.setVisibility(View.INVISIBLE);
				startEventsActivity();
			}
			
		}, duration);
	}
	
	/**
	 * A screen left before the delay ends opens nothing.
	 */
	@Override
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Start the device activity
	 */
	private void startEventsActivity() {
		
		Intent intent = new Intent(this, EventsActivity.class);
		startActivity(intent);
		// Finishing keeps back navigation from returning to the splash screen.
		finish();
	}
}
