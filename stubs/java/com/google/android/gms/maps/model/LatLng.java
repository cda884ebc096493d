package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's LatLng (play-services-maps for the support library is not
 * served): a point in degrees.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
