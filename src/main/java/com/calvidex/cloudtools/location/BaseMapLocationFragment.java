package com.calvidex.cloudtools.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Base of a map screen. Its subclass adds supportMapfragment and hands this fragment to
 * getMapAsync; once the map is ready it is kept in googleMapInternal, its marker taps come to
 * onMarkerClick, and the subclass is called in this order: mapAdded, drawMyPin, pinsAdded. Then
 * the user's location is shown on the map, after asking for ACCESS_FINE_LOCATION if it is not held
 * yet; the answer comes to onLocationPermissionGranted or onLocationPermissionDenied.
 */
public abstract class BaseMapLocationFragment extends Fragment implements GoogleMap.OnMarkerClickListener {

    private static final int REQUEST_LOCATION = 1;

    protected SupportMapFragment supportMapfragment;
    protected boolean mEnableLiteMode;
    protected GoogleMap googleMapInternal;
    protected Context mContext;

    /**
     * How routes are drawn: a colour (a colour resource unless mRouteColorIsValue) and a width in
     * pixels.
     */
    protected int mRouteColor;
    protected boolean mRouteColorIsValue;
    protected float mRouteWidth;

    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
    }

    public void setRouteColors(int routeColor, boolean routeColorIsValue) {
        mRouteColor = routeColor;
        mRouteColorIsValue = routeColorIsValue;
    }

    public void setRouteWidth(float routeWidth) {
        mRouteWidth = routeWidth;
    }

    public void onMapReady(GoogleMap googleMap) {
        googleMapInternal = googleMap;
        googleMap.setOnMarkerClickListener(this);
        mapAdded(googleMap);
        drawMyPin();
        pinsAdded();

        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            showMyLocation();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION) {
            // An interrupted request comes back with no results and counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showMyLocation();
            } else {
                onLocationPermissionDenied();
            }
        }
    }

    private void showMyLocation() {
        googleMapInternal.setMyLocationEnabled(true);
        updateUI();
        onLocationPermissionGranted();
    }

    /** The map is ready and kept in googleMapInternal. */
    public abstract void mapAdded(GoogleMap googleMap);

    /** Draws the subclass's own pins. */
    public abstract void drawMyPin();

    /** The pins are drawn. */
    public abstract void pinsAdded();

    /** The map shows the user's location. */
    public abstract void updateUI();

    public abstract void onLocationPermissionGranted();

    public abstract void onLocationPermissionDenied();
}
