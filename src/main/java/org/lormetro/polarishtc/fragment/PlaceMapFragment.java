package org.lormetro.polarishtc.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Map of one place: its pin, titled with its name and address, with the camera on it. Tapping the
 * pin offers a ride there.
 */
public class PlaceMapFragment extends BaseMapLocationFragment {

    private static final float PLACE_ZOOM = 16f;

    /**
     * extras holds "event_name", "event_address" (Strings), "event_latitude" and
     * "event_longitude" (doubles), as MapFragmentActivity receives them.
     */
    public static Fragment newInstance(Bundle extras) {
        Fragment f = new PlaceMapFragment();
        f.setArguments(extras);
        return f;
    }

    @Override
    public void drawMyPin() {
        Bundle arguments = getArguments();
        LatLng place = new LatLng(arguments.getDouble("event_latitude"),
                arguments.getDouble("event_longitude"));
        googleMapInternal.addMarker(new MarkerOptions().position(place)
                .title(arguments.getString("event_name"))
                .snippet(arguments.getString("event_address")));
        googleMapInternal.moveCamera(CameraUpdateFactory.newLatLngZoom(place, PLACE_ZOOM));
    }

    @Override
    public void pinsAdded() {

    }

    @Override
    public void updateUI() {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        LatLng latLng = marker.getPosition();
        showUberButton(latLng.latitude, latLng.longitude);
        // Returning false lets the map open the pin's info window as well.
        return false;
    }

    @Override
    public void onLocationPermissionDenied() {
        // As on the visits map, the map closes without the location permission.
        getActivity().finish();
    }

    @Override
    public void onLocationPermissionGranted() {

    }
}
