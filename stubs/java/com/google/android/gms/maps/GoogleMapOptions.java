package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps SDK's GoogleMapOptions. Lite mode shows a still picture of the
 * map; the stand-in's map looks the same either way.
 */
public final class GoogleMapOptions {

    public GoogleMapOptions liteMode(boolean enabled) {
        return this;
    }
}
