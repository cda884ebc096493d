/*
 * Shows an event's sponsor grid and opens sponsors' social links. onCreate passes the intent's
 * event_id to a SponsorGridFragment in frame_sponsors_list, adding it only on a first start. Link
 * clicks arrive through onSocialNetworkClicked and go to the static openSocialNetwork. Web-type
 * links open a WebFragment over the grid with a back stack entry, mail opens a chooser, and
 * Twitter goes to an installed client or to a tweet dialog. onBackPressed closes a visible web
 * page before it leaves the screen.
 */
package org.lormetro.polarishtc.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.List;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.data.adapter.SpeakerCursorAdapter;
import org.lormetro.polarishtc.fragment.WebFragment;
import org.lormetro.polarishtc.fragment.dialog.SendTweetDialogFragment;
import org.lormetro.polarishtc.fragment.list.SponsorGridFragment;

public class SponsorsActivity extends AppCompatActivity 
		implements SpeakerCursorAdapter.OnSocialClickListener{

	private static final String FRAG_TAG_SPONSORS = "frag_tag_soponsors";
	/**
	 * Null when the intent has no extras or no event_id; it is passed on to the grid fragment as
	 * it is.
	 */
	private String mEventId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sponsors_activity);
		
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) actionBar.setTitle(R.string.menu_sponsors);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		Bundle b = getIntent().getExtras();
		if(b != null){
			mEventId = b.getString("event_id");
		}
		
		b = new Bundle();
		b.putString("event_id", mEventId);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
    	SponsorGridFragment mSponsorGridFragment = SponsorGridFragment
    			.newInstance(b);
		
		// A recreated screen keeps the grid that was restored with it.
		if(savedInstanceState == null)
			ft.add(R.id.frame_sponsors_list, 
				mSponsorGridFragment, FRAG_TAG_SPONSORS);
		ft.commit();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean isProcessed = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				isProcessed = true;
				break;
		}
		// Home closes the screen; any other item goes to the superclass.
		return isProcessed || super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed(){
		FragmentManager fm = getFragmentManager();
		// Matches the tag that openSocialNetwork gives the web page.
		Fragment mFragment = fm.findFragmentByTag("social_fragment");
		if(mFragment != null && mFragment.isVisible()){
			fm.popBackStack();
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	public void onSocialNetworkClicked(String socialString, int socialType){
		openSocialNetwork(this, R.id.frame_sponsors_list, socialString, socialType);
	}

	/**
	 * Opens a social link for any screen: web pages go over the screen's containerId.
	 */
	public static void openSocialNetwork(Activity activity, int containerId, String socialString, int socialType){
		// socialType is the id of the clicked button; ids not listed do nothing.
		switch(socialType){
			case R.id.btn_facebook:
			case R.id.btn_web:
			case R.id.btn_linkedin:
				FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
				Fragment mFragment = WebFragment.newInstance(
						socialString, false, 0L);
				// Added rather than replaced, so the screen's own content stays underneath and
				// shows again when back pops the entry.
				ft.add(containerId, mFragment, "social_fragment");
				ft.addToBackStack(null);
				ft.commit();
				break;
				
			case R.id.btn_mail:
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
						"mailto", socialString, null));
				activity.startActivity(Intent.createChooser(intent, 
						activity.getString(R.string.send_email)));
				break;
				
			case R.id.btn_twitter:
				// Text without @ is passed through the mention string resource; text with @ is
				// sent unchanged.
				socialString = socialString.contains("@")? socialString :
								activity.getString(R.string.mention, socialString);
				intent = findTwitterClient(activity);
				if(intent != null){
					intent.putExtra(Intent.EXTRA_TEXT, socialString);
					activity.startActivity(intent);
				}else{
					
					/*
					 * If no Twitter client is found then we use a small
					 * DialogFragment to send out tweets
					 */
					ft = activity.getFragmentManager().beginTransaction();
					SendTweetDialogFragment mFragmentDialog = 
							SendTweetDialogFragment.newInstance(socialString);
					mFragmentDialog.show(ft, "post_tweet_dialog_fragment");
				}
				break;
		}
	}
	
	/**
	 * Looks up activities that accept a plain-text intent and returns the intent bound to the
	 * first match. twitterApps order decides the match, not list order. Packages are compared by
	 * prefix, so com.levelup.touiteur also matches the premium package. Returns null when no
	 * listed client is installed.
	 */
	private static Intent findTwitterClient(Activity activity) {
		
		final String[] twitterApps = {
			"com.twitter.android",
			"com.twidroid",
			"com.handmark.tweetcaster",
			"com.thedeck.android",
			"com.levelup.touiteur",
			"com.levelup.touiteurpremium"
		};

		Intent tweetIntent = new Intent();
		tweetIntent.setType("text/plain");
		PackageManager packageManager = activity.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(
				tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

		for (String twitterApp: twitterApps){ 
			for(ResolveInfo resolveInfo: list){
				String p = resolveInfo.activityInfo.packageName;
				if(p != null && p.startsWith(twitterApp)){
					tweetIntent.setPackage(p);
					return tweetIntent;
				}
			}
		}

		return null; 
	}
	
}
