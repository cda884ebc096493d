package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Stand-in for the Google Maps SDK's GoogleMap. It keeps the camera, padding, my-location layer
 * and listeners it is given, and draws no tiles: each marker is a small view in the map's view
 * (its content description is the marker's title), and the open info window is another. Tapping a
 * marker reaches the marker listener; unless that returns true, the camera goes to the marker and
 * its info window opens. Tapping the info window reaches its click listener; tapping the map
 * closes it and reaches the close listener.
 */
public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowCloseListener {
        void onInfoWindowClose(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final FrameLayout view;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnInfoWindowCloseListener infoWindowCloseListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker shownMarker;
    private View infoWindow;

    GoogleMap(FrameLayout view) {
        this.view = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeInfoWindow();
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(this, options);
        ImageView pin = new ImageView(view.getContext());
        if (options.getIcon() != null) {
            pin.setImageBitmap(options.getIcon().getBitmap());
        } else {
            pin.setImageDrawable(new ColorDrawable(Color.rgb(0xD3, 0x2F, 0x2F)));
        }
        pin.setContentDescription(options.getTitle());
        pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    camera = new CameraPosition(marker.getPosition(), camera.zoom);
                    showInfoWindow(marker);
                }
            }
        });
        int size = Math.round(24 * view.getResources().getDisplayMetrics().density);
        // The real map draws each marker at its position; here every pin is added at the frame's
        // top-left corner whatever its position.
        view.addView(pin, new FrameLayout.LayoutParams(size, size));
        return marker;
    }

    /** For the stand-in's Marker.showInfoWindow. */
    public void showInfoWindow(final Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                // The real SDK puts getInfoContents' view inside the default window frame; here it
                // becomes the whole window, as getInfoWindow's would.
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null) {
            TextView text = new TextView(view.getContext());
            text.setBackgroundColor(Color.WHITE);
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            window = text;
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        view.removeView(infoWindow);
        // The real info window is drawn as a still image, so its inner views cannot be tapped;
        // here the live view is added.
        view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        shownMarker = marker;
        infoWindow = window;
    }

    private void closeInfoWindow() {
        if (shownMarker != null) {
            Marker closed = shownMarker;
            view.removeView(infoWindow);
            shownMarker = null;
            infoWindow = null;
            if (infoWindowCloseListener != null) {
                infoWindowCloseListener.onInfoWindowClose(closed);
            }
        }
    }

    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target, Float.isNaN(update.zoom) ? camera.zoom : update.zoom);
    }

    public void animateCamera(CameraUpdate update) {
        // The real map animates the move; here the camera jumps at once.
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        // The real padding moves the map's controls and centre; here it only pads the frame the
        // pins and info window sit in.
        view.setPadding(left, top, right, bottom);
    }

    /** As the real map, this needs a location permission. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
        infoWindowCloseListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }
}
