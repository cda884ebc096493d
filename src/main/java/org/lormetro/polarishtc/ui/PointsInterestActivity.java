/*
 * Lists an event's points of interest under a category spinner and opens a tapped one on a map.
 * onCreate reads the event id from the intent, defaulting to "0", and starts the categories query.
 * When that query finishes, the spinner is rebuilt, and each selection restarts the points query,
 * filtered by category unless the category id is 0. The refresh menu item runs a network loader
 * through pointsCallback; on success it restarts the categories query, which leads back through
 * the spinner to a fresh points query. One progress dialog covers this chain, and
 * isAlreadyRefreshing stops a second refresh from starting while a fetch is running.
 */
package org.lormetro.polarishtc.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.calvidex.cloudtools.network.NetworkTools.OperationStatus;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.Utils;
import org.lormetro.polarishtc.data.adapter.PointsInterestAdapter;
import org.lormetro.polarishtc.data.loaders.PointsInterestLoader;
import org.lormetro.polarishtc.widget.recyclerview.DividerItemDecoration;
import org.lucasr.twowayview.ItemClickSupport;

public class PointsInterestActivity extends AppCompatActivity implements
		LoaderManager.LoaderCallbacks<Cursor>,
		ItemClickSupport.OnItemClickListener {

	/**
	 * Ids 0 and 1 are Cursor loaders handled by this activity. Id 2 is a Bundle loader handled by
	 * pointsCallback. All three share one LoaderManager, so they must stay distinct.
	 */
	private static final int LOADER_POINT_INTEREST_CATEGORIES = 0;
	private static final int LOADER_POINTS_INTEREST = 1;
	private static final int LOADER_RELOAD_POINTS = 2;

	/**
	 * Bound as the single ? argument of both Cursor queries and handed to the network loader; "0"
	 * when the intent carries no event_id.
	 */
	private String mEventId;
	private ProgressDialog mProgressDialog;
	/**
	 * Set by refresh and cleared by stopLoadAnimation when the network loader reports back, so
	 * refresh taps in between are ignored.
	 */
	private boolean isAlreadyRefreshing;
	/**
	 * Taken from the first inflated menu; refresh puts the spinning view on it, and
	 * stopLoadAnimation removes it.
	 */
	private MenuItem refreshItem;
	private AppCompatSpinner spinnerPointsCategories;
	private PointsInterestAdapter mPointsInterestAdapter;
	
	/**
	 * Spinner projection: SimpleCursorAdapter needs the _id column, the rows show nombre, and the
	 * selection listener reads lugar_interes_tipo_id.
	 */
	private static final String[] COLS_POINT_INTEREST_CATEGORIES = {
		"_id",
		"lugar_interes_tipo_id",
		"nombre"
	};
	
	/**
	 * The name column is qualified with the points_interest table, the same way as the sort order
	 * in onCreateLoader.
	 */
	private static final String[] COLS_POINT_INTEREST = {
		"_id",
		"points_interest.nombre",
		"direccion",
		"longitud",
		"latitud"
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points_interest);
		
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null){
			actionBar.setTitle(R.string.menu_points_interest);
			
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}
		
		// Not cancelable, so back does not close it; only dismissProgressDialog or onDestroy do.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(R.string.loading);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(getString(R.string.please_wait));
		
		RecyclerView mRecyclerView = (RecyclerView) findViewById(
				R.id.recycler_points_interest);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new
					DividerItemDecoration(this, R.drawable.emergency_divider));  
        // Row taps reach onItemClick through ItemClickSupport rather than through the adapter.
        ItemClickSupport itemClick = ItemClickSupport.addTo(mRecyclerView);
        itemClick.setOnItemClickListener(this);
        
        spinnerPointsCategories = (AppCompatSpinner)findViewById(
        		R.id.spinner_point_interest_categories);
        
        // Starts with no cursor; rows appear once the points loader swaps one in.
        mPointsInterestAdapter = new PointsInterestAdapter(this, null);
        mRecyclerView.setAdapter(mPointsInterestAdapter);
        
        Bundle b = getIntent().getExtras();
        mEventId = (b == null? "0" : b.getString("event_id", "0"));
        
        // forceLoad runs the query at once, even when initLoader hands back a loader that already
        // exists.
        getSupportLoaderManager()
        		.initLoader(LOADER_POINT_INTEREST_CATEGORIES, b, this)
        		.forceLoad();
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args){
		CursorLoader mLoader = null;
		
		switch(id){
			case LOADER_POINT_INTEREST_CATEGORIES:
				String whereClause = "evento_id = ?";
				
				mLoader = new CursorLoader(this,
						EventtoContract.PointInterestCategory.CONTENT_URI,
						COLS_POINT_INTEREST_CATEGORIES, whereClause,
						new String[]{mEventId}, null);
				break;
				
			case LOADER_POINTS_INTEREST:
				// args is non-null on every path that restarts this loader. A missing key reads as
				// 0. For example, 7 gives "evento_id = ? AND lugar_interes_tipo_id = 7", and 0
				// gives "evento_id = ?", which lists every category.
				long categoryId = args.getLong("lugar_interes_tipo_id");
				String category = categoryId != 0? " AND " +
						"lugar_interes_tipo_id" +
						" = " + categoryId : "";
				
				String where = "evento_id = ?" + category;
				
				mLoader = new CursorLoader(this,
						EventtoContract.PointInterest.CONTENT_URI,
						COLS_POINT_INTEREST, where, new String[]{mEventId}, 
						"points_interest.nombre ASC");
				break;
		}
		
		return mLoader;
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, Cursor mCursor){
		switch(loader.getId()){
			case LOADER_POINT_INTEREST_CATEGORIES:
				String[] columns = new String[]{
						"nombre"
					};
				int[] to = new int[]{
						android.R.id.text1
					};
				
				// Maps the nombre column into text1 of each spinner row. A new adapter is built on
				// each categories load and replaces the previous one.
				SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(
						this, R.layout.spinner_points_interest_item, mCursor, 
						columns, to);
				mAdapter.setDropDownViewResource(
						R.layout.points_interest_spinner_dropdown_item);
				
				spinnerPointsCategories.setAdapter(mAdapter);
				// The listener is replaced each time the categories reload, so every reload with
				// a category ends with a fresh points query.
				spinnerPointsCategories.setOnItemSelectedListener(
						new AdapterView.OnItemSelectedListener(){
								
							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								// Each spinner item is the categories cursor moved to that row.
								Cursor cursor = (Cursor) parent
										.getItemAtPosition(position);
								int categoryId = cursor.getInt(
										cursor.getColumnIndexOrThrow(
												"lugar_interes_tipo_id"));
								
								// Copies the intent extras so the points loader gets the same
								// data. No category key is added when categoryId is 0. In both
								// branches restartLoader drops the running query and starts a new
								// one.
								Bundle bundle = new Bundle(getIntent().getExtras());
								if(categoryId != 0){
									bundle.putLong(
											"lugar_interes_tipo_id", categoryId);
									getSupportLoaderManager().restartLoader(
											LOADER_POINTS_INTEREST, bundle, 
											PointsInterestActivity.this)
											.forceLoad();
								}else{
									getSupportLoaderManager().restartLoader(
											LOADER_POINTS_INTEREST, bundle, 
											PointsInterestActivity.this)
											.forceLoad();
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}

						});
				// With no category the spinner selects nothing, so no points query dismisses the
				// dialog.
				if(mCursor == null || mCursor.getCount() == 0) dismissProgressDialog();
				break;
			case LOADER_POINTS_INTEREST:
				// A null cursor leaves the previous rows on screen. The progress dialog
				// is dismissed either way.
				if(mCursor != null){
					mPointsInterestAdapter.swapCursor(mCursor);
				}
				dismissProgressDialog();
				break;
		}
	}

	@Override
	public void onItemClick(RecyclerView parent, View view, int position,
			long id) {
		PointsInterestAdapter adapter = (PointsInterestAdapter) parent
				.getAdapter();
		Cursor cursor = adapter.getItem(position);
		if (cursor != null) {
			int pointInterestNameIndex = cursor.getColumnIndexOrThrow(
					"nombre");
			int pointInterestAddressIndex = cursor.getColumnIndexOrThrow(
					"direccion");
			int pointInterestLatitudeIndex = cursor.getColumnIndexOrThrow(
					"latitud");
			int pointInterestLongitudeIndex = cursor.getColumnIndexOrThrow(
					"longitud");

			String pointInterestName = cursor
					.getString(pointInterestNameIndex);
			String pointInterestAddress = cursor
					.getString(pointInterestAddressIndex);
			double latitude = cursor.getDouble(pointInterestLatitudeIndex);
			double longitude = cursor.getDouble(pointInterestLongitudeIndex);

			Intent intent = new Intent(this, MapFragmentActivity.class);
			Bundle b = new Bundle();
	        b.putString("event_name", pointInterestName);
	        b.putString("event_address", pointInterestAddress);
	        b.putDouble("event_latitude", latitude);
	        b.putDouble("event_longitude", longitude);
	        intent.putExtras(b);
	        startActivity(intent);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader){}
	
	/**
	 * When offline, it only shows a toast. When online, the first call shows the dialog, disables
	 * the home button, spins the refresh icon and restarts the network loader. Later calls do
	 * nothing until stopLoadAnimation clears the flag.
	 */
	private void refresh(){
		if(Utils.isOnline(this)){
			if(!isAlreadyRefreshing){
				isAlreadyRefreshing = true;
				
				showProgressDialog();
				ActionBar actionBar = getSupportActionBar();
				if(actionBar != null) actionBar.setHomeButtonEnabled(false);
				
				loadRefreshAnimation();
				// restartLoader creates a new loader, so each refresh runs a new fetch instead of
				// returning the last Bundle.
				getSupportLoaderManager()
						.restartLoader(LOADER_RELOAD_POINTS, null, pointsCallback)
						.forceLoad();
			}
		}else{
			Toast.makeText(this, R.string.error_no_internet, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * Handles the Bundle loader that fetches points from the network. Its result carries an
	 * OperationStatus code under KEY_STATUS.
	 */
	private LoaderManager.LoaderCallbacks<Bundle> pointsCallback = 
			new LoaderManager.LoaderCallbacks<Bundle>(){

				@Override
				public Loader<Bundle> onCreateLoader(int id, Bundle args) {
					PointsInterestLoader mLoader = null;
					
					switch(id){
						case LOADER_RELOAD_POINTS:
							mLoader = new PointsInterestLoader(
									PointsInterestActivity.this, mEventId);
							break;
					}
					
					return mLoader;
				}

				@Override
				public void onLoadFinished(Loader<Bundle> loader, Bundle result) {
					// Runs for every result, null included, so the busy flag and home button are
					// reset before the status is read.
					stopLoadAnimation();
					if(result != null){
						int operationResult = result.getInt(
								OperationStatus.KEY_STATUS, -1);
						
						switch(operationResult){
							// no connection to the server
							case OperationStatus.NETWORK_ERROR:
								dismissProgressDialog();
								showShortToastMessage(R.string.error_no_internet);
								break;
								
							// unreadable server response
							case OperationStatus.SERVER_ERROR:
								dismissProgressDialog();
								showShortToastMessage(R.string.error_server_response);
								break;
								
							// error reported by the server
							case OperationStatus.FAIL:
								dismissProgressDialog();
								
								// The server's own message is shown when there is one; null or
								// empty falls back to a generic retry text.
								String serverMessage = result.getString(
										"error_message");
								if(TextUtils.isEmpty(serverMessage)){
									serverMessage = getString(
											R.string.error_server_try_later);
								}
								
								showShortToastMessage(serverMessage);
								break;
								
							// success
							case OperationStatus.SUCCESS:
								// The progress dialog stays up here. It is dismissed once
								// LOADER_POINTS_INTEREST finishes after the categories reload, or
								// by that reload when it finds no category.
								onSuccess(loader.getId(), result);
								break;
						}
					}
				}
				
				// Restarts the categories query with null args, which is enough because that query
				// reads only mEventId.
				private void onSuccess(int id, Bundle result){
					switch(id){
						case LOADER_RELOAD_POINTS:
							getSupportLoaderManager().restartLoader(
									LOADER_POINT_INTEREST_CATEGORIES, null, 
									PointsInterestActivity.this)
									.forceLoad();
							break;
					}
				}

				@Override
				public void onLoaderReset(Loader<Bundle> loader) {}
				
			};
	
	private void showProgressDialog(){
		if(mProgressDialog != null && !mProgressDialog.isShowing()){
			mProgressDialog.show();
		}
	}
	
	/**
	 * Posts the cancel to the calling thread's queue, so it runs after the current callback
	 * returns. It checks isShowing at that point, so repeated calls do nothing more.
	 */
	private void dismissProgressDialog(){
		new Handler().post(new Runnable(){

			@Override
			public void run(){
				if(mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.cancel();
			}
			
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.menu_refresh, menu);
		if(refreshItem == null)
			refreshItem = menu.findItem(R.id.refresh);
		
		return super.onCreateOptionsMenu(menu);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
			case android.R.id.home:
				onBackPressed();
				break;
				
			case R.id.refresh:
				refresh();
				break;
				
			default:
				return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
	@SuppressLint("InflateParams")
	private void loadRefreshAnimation(){
		LayoutInflater inflater = (LayoutInflater)getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		assert inflater != null;
		ImageView iv = (ImageView)inflater.inflate(
				R.layout.refresh_action_view, null);
		
		if(refreshItem != null && iv != null){
			Animation rotation = AnimationUtils.loadAnimation(this, 
					R.anim.clockwise_refresh);
			rotation.setRepeatCount(Animation.INFINITE);
			iv.startAnimation(rotation);
			refreshItem.setActionView(iv);
		}
	}
	
	/**
	 * Undoes refresh's interface state: it re-enables home, clears the busy flag and removes the
	 * spinning view. Returns true only when a view was removed; the caller here ignores the value.
	 */
	private boolean stopLoadAnimation(){
		boolean isAnimated = false;
		
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) actionBar.setHomeButtonEnabled(true);
		
		isAlreadyRefreshing = false;
		if(refreshItem != null && refreshItem.getActionView() != null){
			refreshItem.getActionView().clearAnimation();
			refreshItem.setActionView(null);
			
			isAnimated=true;
		}
		
		return isAnimated;
	}
	
	@Override
	protected void onDestroy(){
		// Dismisses the dialog so its window is not left attached to the destroyed activity.
		mProgressDialog.dismiss();
		super.onDestroy();
	}
	
	/**
	 * Overloads for a ready string or a string resource id.
	 */
	protected void showShortToastMessage(String message){
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	protected void showShortToastMessage(int message){
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
