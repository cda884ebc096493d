/*
 * Robolectric tests that start the place map with an intent carrying a name, an address and
 * coordinates. They check the action bar, the camera target, the my-location layer, and the ride
 * button that appears once the place's pin is clicked. open builds the activity through setup and
 * calls showMap, which fills activity, mapView and map from the single map fragment inside the
 * place fragment. marker and answer read those fields, so they only work after open. Tests differ
 * in whether fine location is granted before open or answered afterwards through the permission
 * callback.
 */
package org.lormetro.polarishtc.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.uber.sdk.android.rides.RequestButton;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lormetro.polarishtc.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentActivityTest {

    /**
     * answer compares each permission request with this array, and the tests grant it on the
     * application shadow.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};

    private ActivityController<MapFragmentActivity> controller;
    private MapFragmentActivity activity;
    private View mapView;
    private GoogleMap map;

    /** Starts the map as a point of interest or a session's location button starts it. */
    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapFragmentActivity.class)
                .putExtra("event_name", "Hotel Demo Andes")
                .putExtra("event_address", "Av. Ejemplo 1500, Las Condes")
                .putExtra("event_latitude", -33.4128)
                .putExtra("event_longitude", -70.5801);
        controller = Robolectric.buildActivity(MapFragmentActivity.class, intent).setup();
        showMap();
    }

    /** The screen's one map of the place. */
    private void showMap() {
        activity = controller.get();
        // Runs the main-thread work posted during setup before the fragments are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment place = activity.getSupportFragmentManager().findFragmentByTag("map_fragment_place");
        // Exactly one child map is required, so a screen that stacked a second map fragment, for
        // example after recreation, fails here.
        assertEquals(1, place.getChildFragmentManager().getFragments().size());
        SupportMapFragment mapFragment = (SupportMapFragment) place.getChildFragmentManager().getFragments().get(0);
        mapView = mapFragment.getView();
        // The tests read map right after showMap returns, so they rely on this callback having run
        // by then.
        mapFragment.getMapAsync(googleMap -> map = googleMap);
    }

    private View marker(String title) {
        ArrayList<View> found = new ArrayList<>();
        // A pin is found through its content description, which must equal the title; any count
        // other than one fails.
        mapView.findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, found.size());
        return found.get(0);
    }

    private void answer(int result) {
        // Needs a permission request made by the activity during open; the request is replayed
        // with a single result code.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(LOCATION, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    @Test
    public void showsThePlaceAndItsPinOffersARideThere() {
        // Granted before open, so the map can enable the my-location layer without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        open();
        assertEquals("Hotel Demo Andes", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Av. Ejemplo 1500, Las Condes", activity.getSupportActionBar().getSubtitle().toString());
        assertEquals(-33.4128, map.getCameraPosition().target.latitude, 0);
        assertEquals(-70.5801, map.getCameraPosition().target.longitude, 0);
        assertTrue(map.isMyLocationEnabled());

        RequestButton ride = activity.findViewById(R.id.btn_ride_uber);
        // The ride button stays hidden until a pin is chosen.
        assertEquals(View.INVISIBLE, ride.getVisibility());
        marker("Hotel Demo Andes").performClick();
        assertEquals(View.VISIBLE, ride.getVisibility());
        // The dropoff is read back as a float, so the expected values are float literals compared
        // with no tolerance.
        assertEquals(-33.4128f, ride.getRideParameters().getDropoffLatitude(), 0);
        assertEquals(-70.5801f, ride.getRideParameters().getDropoffLongitude(), 0);
        ArrayList<View> infoWindow = new ArrayList<>();
        mapView.findViewsWithText(infoWindow, "Av. Ejemplo 1500, Las Condes", View.FIND_VIEWS_WITH_TEXT);
        // The info window shows the name and the address joined by a newline.
        assertEquals("Hotel Demo Andes\nAv. Ejemplo 1500, Las Condes", ((TextView) infoWindow.get(0)).getText().toString());
    }

    @Test
    public void aRecreatedScreenShowsOneMapWithThePlace() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        open();
        controller.recreate();
        // After recreate the old activity, view and map are gone, so showMap reads them again from
        // the new instance.
        showMap();
        marker("Hotel Demo Andes").performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_ride_uber).getVisibility());
    }

    @Test
    public void withoutLocationItAsksAndShowsItOnceAllowed() {
        // Nothing is granted here, so opening the map leads to a location request.
        open();
        assertFalse(map.isMyLocationEnabled());
        // Granted on the shadow too, so the application's permission state matches the granted
        // result passed to the callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        answer(PackageManager.PERMISSION_GRANTED);
        assertTrue(map.isMyLocationEnabled());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aDeniedLocationClosesTheMap() {
        open();
        // A denied answer leaves my-location off and finishes the activity.
        answer(PackageManager.PERMISSION_DENIED);
        assertFalse(map.isMyLocationEnabled());
        assertTrue(activity.isFinishing());
    }
}
