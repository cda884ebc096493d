/*
 * Shows the visits of one group as numbered pins on a Google map and opens a visit's details
 * screen from a pin's info window. mapAdded installs the info window adapter and listeners, then
 * restarts loader 0. onCreateLoader queries the client visits for mGroupId in orden order.
 * onLoadFinished turns each row that has a name and an address into a marker, then animates the
 * camera to fit every marker. Each marker title packs the visit id in front of the name, so the
 * info window shows only the name and onInfoWindowClick can recover the id to launch the details
 * screen.
 */
package org.lormetro.polarishtc.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.ui.MarketVisitDetailsActivity;

public class VisitGroupMapFragment extends BaseMapLocationFragment implements
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnInfoWindowCloseListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Set in onAttach from the arguments bundle; mGroupId filters the query, while mGroupName and
     * mEventId only travel on to the details screen.
     */
    private long mGroupId;
    private String mEventId;
    private Context mContext;
    private String mGroupName;

    /**
     * Projection for onCreateLoader; onLoadFinished finds these columns by bare name with
     * getColumnIndexOrThrow, which throws IllegalArgumentException when a name is not in the
     * cursor.
     */
    private static final String[] VISIT_COLS = {

            "client_visits._id",
            "client_visits.client_visit_id",
            "client_visits.client_visit_name",
            "client_visits.client_visit_address",
            "client_visits.client_visit_latitude",
            "client_visits.client_visit_longitude",
            "orden",
    };

    /**
     * Stores the three values under the keys onAttach reads back; a key renamed on one side alone
     * leaves the field at 0 or null.
     */
    public static Fragment newInstance(long groupId, String groupName, String eventId) {
        Fragment f = new VisitGroupMapFragment();
        Bundle arguments = new Bundle();
        arguments.putString("group_name", groupName);
        arguments.putLong("group_id", groupId);
        arguments.putString("event_id", eventId);
        f.setArguments(arguments);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the loader, the icon generator, the info window fonts and the details intent,
        // all of which run after attach.
        mContext = activity;
        setRouteColors(R.color.map_event_name, false);
        setRouteWidth(8.0f);

        Bundle arguments = getArguments();
        mGroupId = arguments.getLong("group_id");
        mGroupName = arguments.getString("group_name");
        mEventId = arguments.getString("event_id");

        setTopMargin(getResources().getDimensionPixelSize(R.dimen.dimen_20dp));

    }

    @Override
    public void drawMyPin() {

    }

    @Override
    public void mapAdded(GoogleMap googleMap) {
        super.mapAdded(googleMap);
        // The adapter loads its fonts through mContext in its field initializers, so it depends on
        // onAttach having already run.
        googleMap.setInfoWindowAdapter(new EventtoInfoWindowAdapter());
        googleMap.setOnInfoWindowClickListener(this);
        googleMap.setOnInfoWindowCloseListener(this);

        // restartLoader drops any earlier loader 0 and forceLoad starts the query at once; markers
        // appear only when onLoadFinished runs.
        getLoaderManager().restartLoader(0, null, this).forceLoad();
    }

    /**
     * Draws one pin whose bitmap is the order number printed on the store pin background, so order
     * 3 gives a pin labeled "3". Returns the position so the caller can grow the camera bounds.
     */
    private LatLng addMarker(long visitId, int order, double mLatitude, double mLongitude,
                       String title, String location) {
        IconGenerator mGenerator = new IconGenerator(mContext);
        mGenerator.setTextAppearance(R.style.MapIconStyle);
        mGenerator.setBackground(getResources().getDrawable(R.drawable.visit_merc_tienda_pin));
        mGenerator.setTextAppearance(R.style.IconTextAppearance);
        Bitmap icon = mGenerator.makeIcon(String.valueOf(order));
        LatLng latLng = new LatLng(mLatitude, mLongitude);
        MarkerOptions options = new MarkerOptions().position(latLng);
        options.icon(BitmapDescriptorFactory.fromBitmap(icon));
        // The title carries the id for onInfoWindowClick, and the snippet holds the address that
        // the info window shows.
        options.title(buildMarkerTitle(visitId, title));
        options.snippet(location);
        googleMapInternal.addMarker(options);
        return latLng;
    }

    // Marker titles carry the visit id as "<visitId>#<title>"
    private String buildMarkerTitle(long visitId, String title) {
        return visitId + "#" + title;
    }

    /**
     * Strips everything up to and including the first '#', so "42#Shop #2" gives "Shop #2"; a
     * title with no '#' comes back whole, because indexOf returns -1.
     */
    private String getMarkerTitle(String title) {
        return title.substring(title.indexOf("#") + 1);
    }

    /**
     * Parses the text before the first '#', so "42#Shop" gives 42. The title must come from
     * buildMarkerTitle: without a '#', substring throws, and a non-numeric prefix makes
     * Long.valueOf throw NumberFormatException.
     */
    private long getMarkerVisitId(String title) {
        String visitIdStr = title.substring(0, title.indexOf("#"));
        return Long.valueOf(visitIdStr);
    }

    @Override
    public void pinsAdded() {

    }

    @Override
    public void updateUI() {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Shows the ride button for the tapped pin's coordinates; onInfoWindowClose hides it
        // again.
        LatLng latLng = marker.getPosition();
        showUberButton(latLng.latitude, latLng.longitude);

        marker.showInfoWindow();
        // Returning false keeps the map's default click handling as well, which centers the camera
        // on the marker.
        return false;
    }

    @Override
    public void onInfoWindowClose(Marker marker) {
        hideUberButton();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // mGroupId is a long, so concatenating it puts a plain number into the selection.
        String WHERE = "group_id = " + mGroupId;

        // Rows come back sorted by visit_merger.orden, so markers are added in visit order.
        return new CursorLoader(mContext,
                EventtoContract.ClientVisit.CONTENT_URI,
                VISIT_COLS,
                WHERE,
                null,
                "visit_merger.orden ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // For a null or empty cursor nothing is drawn and the camera stays where it is.
        if (data == null || !data.moveToFirst()) {
            return;
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean hasMarkers = false;

        while (!data.isAfterLast()) {

            final int visitIdIndex = data.getColumnIndexOrThrow("client_visit_id");
            final int visitNameIndex = data.getColumnIndexOrThrow("client_visit_name");
            final int visitAddressIndex = data.getColumnIndexOrThrow("client_visit_address");
            final int visitLatitudeIndex = data.getColumnIndexOrThrow("client_visit_latitude");
            final int visitLongitudeIndex = data.getColumnIndexOrThrow("client_visit_longitude");
            final int visitOrderIndex = data.getColumnIndexOrThrow("orden");

            String visitName = data.getString(visitNameIndex);
            String visitAddress = data.getString(visitAddressIndex);
            double visitLatitude = data.getDouble(visitLatitudeIndex);
            double visitLongitude = data.getDouble(visitLongitudeIndex);
            int visitOrder = data.getInt(visitOrderIndex);
            long visitId = data.getLong(visitIdIndex);

            // A row with a missing or empty name or address gets no marker and does not widen the
            // bounds.
            if (visitName != null && visitName.length() > 0
                    && visitAddress != null && visitAddress.length() > 0) {
                // orden is shifted by one for the label, so a row with orden 0 shows "1".
                LatLng latLng = addMarker(visitId, visitOrder + 1, visitLatitude, visitLongitude, visitName,
                        visitAddress);
                builder.include(latLng);
                hasMarkers = true;
            }
            data.moveToNext();
        }
        // Bounds cannot be built without any included point
        if (!hasMarkers) {
            return;
        }
        LatLngBounds bounds = builder.build();
        // The padding keeps edge pins inside the visible map; with a single marker the bounds
        // collapse to that one point.
        int padding = getResources().getDimensionPixelSize(R.dimen.dimen_10dp);
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        googleMapInternal.animateCamera(cu);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Recovers the id that buildMarkerTitle packed into the title.
        long visitId = getMarkerVisitId(marker.getTitle());

        // Sends the visit id together with the group name and event id this fragment received
        // through newInstance.
        Bundle extras = new Bundle();
        extras.putLong("client_visit_id", visitId);
        extras.putString("group_name", mGroupName);
        extras.putString("event_id", mEventId);

        Intent marketDetails = new Intent(mContext, MarketVisitDetailsActivity.class);
        marketDetails.putExtras(extras);

        startActivity(marketDetails);
    }

    @Override
    public void onLocationPermissionDenied() {
        // Without location permission the map screen closes by finishing the host activity.
        getActivity().finish();
    }

    @Override
    public void onLocationPermissionGranted() {

    }

    /**
     * Supplies the whole info window. getInfoWindow always returns a view, so the map never falls
     * back to getInfoContents.
     */
    private class EventtoInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * Both fonts are loaded once per adapter from assets through mContext; createFromAsset
         * throws if either file is absent.
         */
        private Typeface arial = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf");
        private Typeface arialBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/ArialBold.ttf");

        @SuppressLint("InflateParams")
        @Override
        public View getInfoWindow(Marker marker) {

            // Inflated without a parent because the map, not a view hierarchy, hosts the returned
            // view.
            View v = getActivity().getLayoutInflater().inflate(R.layout.info_window_teams, null);
            TextView tvEventName = (TextView) v.findViewById(R.id.tv_event_name);
            // Shows the visit name without its id prefix, with the address taken from the snippet.
            tvEventName.setText(getMarkerTitle(marker.getTitle()));
            tvEventName.setTypeface(arialBold);
            TextView tvEventLocation = (TextView) v.findViewById(R.id.tv_event_location);
            tvEventLocation.setText(marker.getSnippet());
            tvEventLocation.setTypeface(arial);

            return v;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }
}
