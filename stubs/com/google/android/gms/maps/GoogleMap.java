// Stand-in for Google Maps' GoogleMap (play-services-maps). Draws no tiles: it keeps markers, camera, UI
// settings and listeners, lists the markers in the map fragment's plain view and calls the app's callbacks.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GoogleMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    /**
     * No setter takes this listener and onCameraMove is never called here, unlike the real
     * GoogleMap, which offers setOnCameraMoveListener and reports the camera while it moves.
     */
    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final Map<Marker, MarkerOptions> markerOptions = new HashMap<>();
    private final Marker.Host markerHost = new Marker.Host() {
        @Override
        public void onMarkerChanged(Marker marker) {
            if (marker == infoWindowMarker && !marker.isVisible()) {
                infoWindowMarker = null;
            }
            render();
        }

        @Override
        public void onShowInfoWindow(Marker marker) {
            if (markers.contains(marker) && marker.isVisible()) {
                infoWindowMarker = marker;
                render();
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return marker == infoWindowMarker;
        }
    };

    private ViewGroup view;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    // an animateCamera that has not landed yet; a new camera change cancels it
    private Runnable pendingAnimation;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private Marker infoWindowMarker;
    private InfoWindowAdapter infoWindowAdapter;

    private boolean myLocationEnabled;
    private boolean locationUpdatesOn;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliverMyLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private OnMyLocationChangeListener onMyLocationChangeListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapClickListener onMapClickListener;
    private OnCameraMoveCanceledListener onCameraMoveCanceledListener;
    private OnCameraIdleListener onCameraIdleListener;

    GoogleMap(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The fragment's view is (re)created: draw into it and resume the location layer. */
    void attach(ViewGroup view) {
        this.view = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the map itself lands on the camera target and closes the info window.
                infoWindowMarker = null;
                render();
                if (onMapClickListener != null) {
                    // The real map passes the point that was tapped, so callers here get the same
                    // LatLng wherever the tap falls.
                    onMapClickListener.onMapClick(cameraPosition.target);
                }
            }
        });
        render();
        if (myLocationEnabled) {
            startLocationUpdates();
        }
    }

    /** The fragment's view is gone: stop the location layer. */
    void detach() {
        stopLocationUpdates();
        view = null;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Like the real map, needs a location permission, and reports fixes to OnMyLocationChangeListener. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
        if (enabled && view != null) {
            startLocationUpdates();
        } else if (!enabled) {
            stopLocationUpdates();
        }
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
        onCameraMoveCanceledListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        if (view != null) {
            view.setPadding(left, top, right, bottom);
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        apply(update);
    }

    /** The move lands on the next turn of the main loop, unless another camera change comes first. */
    public void animateCamera(final CameraUpdate update) {
        cancelAnimation();
        pendingAnimation = new Runnable() {
            @Override
            public void run() {
                pendingAnimation = null;
                apply(update);
            }
        };
        handler.post(pendingAnimation);
    }

    /** Draws the map's own view (null when it has no size), handed over on the main thread. */
    public void snapshot(final SnapshotReadyCallback callback) {
        Bitmap bitmap = null;
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
        }
        final Bitmap snapshot = bitmap;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(snapshot);
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markerHost);
        markers.add(marker);
        markerOptions.put(marker, options);
        render();
        return marker;
    }

    public void clear() {
        markers.clear();
        markerOptions.clear();
        infoWindowMarker = null;
        render();
    }

    private void apply(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : cameraPosition.target;
        // The zoom is taken as given, without the clamp to the map's minimum and maximum zoom that
        // the real GoogleMap applies.
        float zoom = Float.isNaN(update.zoom) ? cameraPosition.zoom : update.zoom;
        cameraPosition = new CameraPosition(target, zoom);
        // Like the real map, the camera is idle once the change has landed and no animation is pending.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pendingAnimation == null && onCameraIdleListener != null) {
                    onCameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    private void cancelAnimation() {
        if (pendingAnimation != null) {
            handler.removeCallbacks(pendingAnimation);
            pendingAnimation = null;
            if (onCameraMoveCanceledListener != null) {
                onCameraMoveCanceledListener.onCameraMoveCanceled();
            }
        }
    }

    private void clickMarker(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        // default behaviour: centre the marker and open its info window
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        marker.showInfoWindow();
    }

    /** Lists the visible markers (highest z-index first), then the open info window. */
    private void render() {
        if (view == null) {
            return;
        }
        view.removeAllViews();
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        List<Marker> shown = new ArrayList<>();
        for (Marker marker : markers) {
            if (marker.isVisible()) {
                shown.add(marker);
            }
        }
        Collections.sort(shown, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return Float.compare(b.getZIndex(), a.getZIndex());
            }
        });
        for (final Marker marker : shown) {
            View markerView;
            MarkerOptions options = markerOptions.get(marker);
            if (options.getIcon() != null && options.getIcon().getBitmap() != null) {
                ImageView imageView = new ImageView(view.getContext());
                imageView.setImageBitmap(options.getIcon().getBitmap());
                markerView = imageView;
            } else {
                TextView textView = new TextView(view.getContext());
                textView.setText(marker.getTitle() != null ? "\u25BC " + marker.getTitle() : "\u25BC");
                textView.setTextColor(Color.RED);
                markerView = textView;
            }
            markerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickMarker(marker);
                }
            });
            // Each marker is added as a child in list order, and its position plays no part in
            // where it appears, whereas the real map draws each marker at its LatLng.
            view.addView(markerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        View infoWindow = infoWindowMarker != null ? createInfoWindow(infoWindowMarker) : null;
        if (infoWindow != null) {
            final Marker marker = infoWindowMarker;
            infoWindow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onInfoWindowClickListener != null) {
                        onInfoWindowClickListener.onInfoWindowClick(marker);
                    }
                }
            });
            view.addView(infoWindow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** The adapter's whole window, else its contents in a plain frame, else title and snippet. */
    private View createInfoWindow(Marker marker) {
        if (infoWindowAdapter != null) {
            View window = infoWindowAdapter.getInfoWindow(marker);
            if (window != null) {
                return window;
            }
        }
        View contents = infoWindowAdapter != null ? infoWindowAdapter.getInfoContents(marker) : null;
        if (contents == null) {
            if (marker.getTitle() == null && marker.getSnippet() == null) {
                return null;
            }
            TextView textView = new TextView(view.getContext());
            String text = marker.getTitle() != null ? marker.getTitle() : "";
            if (marker.getSnippet() != null) {
                text += "\n" + marker.getSnippet();
            }
            textView.setText(text);
            textView.setTextColor(Color.BLACK);
            contents = textView;
        }
        FrameLayout frame = new FrameLayout(view.getContext());
        frame.setBackgroundColor(Color.WHITE);
        int pad = (int) (8 * view.getResources().getDisplayMetrics().density);
        frame.setPadding(pad, pad, pad, pad);
        frame.addView(contents);
        return frame;
    }

    private void startLocationUpdates() {
        if (locationUpdatesOn) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.getProviders(true).contains(provider)) {
                locationManager.requestLocationUpdates(provider, 1000, 0, locationListener, Looper.getMainLooper());
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
        }
        locationUpdatesOn = true;
        // The location layer starts from the freshest cached fix, as the real one does.
        if (last != null) {
            final Location first = last;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliverMyLocation(first);
                }
            });
        }
    }

    private void stopLocationUpdates() {
        if (locationUpdatesOn) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeUpdates(locationListener);
            locationUpdatesOn = false;
        }
    }

    private void deliverMyLocation(Location location) {
        if (locationUpdatesOn && onMyLocationChangeListener != null) {
            onMyLocationChangeListener.onMyLocationChange(location);
        }
    }
}
