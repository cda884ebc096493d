/*
 * Map fragment base that hosts a Google map in a child fragment and holds padding margins that
 * keep map content clear of overlaying views. mapAdded applies the current margins to a newly
 * added map. The layout holds a ride request button: showing it sets its drop-off point and
 * enlarges the bottom padding to fit the button, and hiding it restores the stored bottom margin.
 * Margin changes made after the map is added take effect only at the next show or hide call.
 */
package org.lormetro.polarishtc.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.uber.sdk.android.rides.RequestButton;
import com.uber.sdk.android.rides.RideParameters;

import org.lormetro.polarishtc.R;

public abstract class BaseMapLocationFragment extends com.calvidex.cloudtools.location.BaseMapLocationFragment implements OnMapReadyCallback {

    /**
     * Map padding in pixels, in the order GoogleMap.setPadding takes it; each starts at 0.
     */
    private int bottomMargin, topMargin, leftMargin, rightMargin;

    private RequestButton btnRideUber;

    public int getBottomMargin() {
        return bottomMargin;
    }

    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public int getRightMargin() {
        return rightMargin;
    }

    public void setRightMargin(int rightMargin) {
        this.rightMargin = rightMargin;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_layout, container, false);
        final FragmentManager fm = getChildFragmentManager();
        // Looking the child up by tag reuses a map fragment that the child manager restored, for
        // example after a configuration change, instead of adding a second one.
        supportMapfragment = (SupportMapFragment) fm.findFragmentByTag("fragment_location_map");

        // We only create a fragment if it doesn't already exist.
        if (supportMapfragment == null) {
            // To programmatically add the map, we first create a SupportMapFragment.
            if(mEnableLiteMode){
                // Instantiate a GoogleMapOptions with liteMode set to true
                GoogleMapOptions options = new GoogleMapOptions().liteMode(true);
                // Build the map with the specified options
                supportMapfragment = SupportMapFragment.newInstance(options);
            } else{
                supportMapfragment = SupportMapFragment.newInstance();
            }
            fm.beginTransaction().add(R.id.frame_fragment, supportMapfragment, "fragment_location_map").commit();
        }
        // The callback of a new map, or of one restored with the view, is delivered to this fragment.
        supportMapfragment.getMapAsync(this);

        btnRideUber = (RequestButton) v.findViewById(R.id.btn_ride_uber);
        return v;
    }

    /**
     * Needs onCreateView to have run and the inherited map field to be set, since it uses both the
     * button and the map. The coordinates are narrowed to float for the ride parameters.
     */
    public void showUberButton(double latitude, double longitude){
        RideParameters rideParams = new RideParameters.Builder()
                .setDropoffLocation((float) latitude, (float) longitude, null, null)
                .build();
        btnRideUber.setRideParameters(rideParams);
        btnRideUber.setVisibility(View.VISIBLE);
        // Uses the button's laid-out height, which is 0 until the button has been measured; for
        // example, a 120px button gives a bottom padding of 120px plus the 15dp dimension, and the
        // stored bottom margin is not added.
        googleMapInternal.setPadding(leftMargin, topMargin, rightMargin, btnRideUber.getHeight() + mContext.getResources().getDimensionPixelSize(R.dimen.dimen_15dp));
    }

    public void hideUberButton(){
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        btnRideUber.setVisibility(View.INVISIBLE);
        googleMapInternal.setPadding(leftMargin, topMargin, rightMargin, bottomMargin);
    }

    @Override
    public void mapAdded(GoogleMap googleMap) {
        googleMap.setPadding(getLeftMargin(), getTopMargin(), getRightMargin(), getBottomMargin());
    }
}
