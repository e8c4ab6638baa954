/*
 * Shows stores on a Google Map centered on the current camera position. A child SupportMapFragment
 * supplies the map asynchronously, and onMapReady stores it and registers this class for location,
 * camera and marker events. The first two location fixes move the camera, and every camera stop or
 * cancelled move triggers refresh. refresh queries users within a radius of the camera target.
 * onGetUser clears the map, builds marker options off the main thread through StoreMapUtil, then
 * adds the markers on the main thread, each tagged with its user so a click can open that user's
 * details.
 */
package com.evdezo.barojob.fragment;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.UserDetailsActivity;
import com.evdezo.barojob.asyncTask.GetUserListTask;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StoreMapUtil;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.MainFragment;

import java.util.ArrayList;

public class StoreMapFragment extends MainFragment implements View.OnClickListener, GetUserListTask.IGetUserListener, View.OnTouchListener, GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMapClickListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraIdleListener {

    /**
     * A new map fragment is created and added each time onCreateView runs.
     */
    private SupportMapFragment mapFragment;
    /**
     * Stays null until onMapReady, and refresh skips the query while it is null.
     */
    private GoogleMap googleMap;
    private StoreMapUtil storeMapUtil;

    /**
     * Counts the camera moves made for location fixes; once it reaches 2, later fixes leave the
     * camera alone.
     */
    private int myLocationMoveCount = 0;

    public static StoreMapFragment newInstance() {
        StoreMapFragment fragment = new StoreMapFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_map, container, false);
        mapFragment = SupportMapFragment.newInstance();
        // Added through the child fragment manager, so the map lives and dies with this fragment.
        getChildFragmentManager().beginTransaction().add(R.id.frame_map, mapFragment).commit();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mapFragment != null) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    if (googleMap != null) {
                        StoreMapFragment.this.googleMap = googleMap;
                        // Turning on the my-location layer is what produces the fixes delivered to
                        // onMyLocationChange.
                        googleMap.setMyLocationEnabled(true);
                        googleMap.getUiSettings().setZoomControlsEnabled(true);
                        googleMap.setOnMyLocationChangeListener(StoreMapFragment.this);
                        googleMap.setOnMapClickListener(StoreMapFragment.this);
                        // Stores are reloaded when a camera move ends or is cancelled, so also
                        // after the camera moves of the first location fixes.
                        googleMap.setOnCameraMoveCanceledListener(StoreMapFragment.this);
                        googleMap.setOnCameraIdleListener(StoreMapFragment.this);
                        googleMap.setOnMarkerClickListener(StoreMapFragment.this);
                        // The helper is created only once the map exists; onGetUser uses it to
                        // build the marker options.
                        storeMapUtil = new StoreMapUtil(getContext(), googleMap);
                    }
                }
            });
        }
    }

    @Override
    public void refresh() {
        if (googleMap != null) {
            // The query is centered on whatever the camera currently targets, not on the device
            // location.
            CameraPosition position = googleMap.getCameraPosition();
            LatLng latLng = position.target;
            User item = new User();
            item.setDel_fl("N");
            item.setLatitude(latLng.latitude);
            item.setLongitude(latLng.longitude);
            item.setRadius(1000);
            new GetUserListTask(getContext(), item, "", this, false).execute();
        }
    }

    @Override
    public void onGetUser(final ArrayList<User> users) {
        // Old markers are removed first, so an empty or null result leaves the map blank.
        googleMap.clear();
        if (users != null && users.size() > 0) {
            // Only the MarkerOptions objects are built in the background; adding markers touches
            // the map and therefore happens in onPostExecute on the main thread.
            new AsyncTask<Void, Void, ArrayList<MarkerOptions>>() {

                @Override
                protected ArrayList<MarkerOptions> doInBackground(Void... voids) {
                    ArrayList<MarkerOptions> array = new ArrayList<MarkerOptions>();
                    for (int i = 0; i < users.size(); i++) {
                        array.add(storeMapUtil.addMarker(users.get(i), false));
                    }
                    return array;
                }

                @Override
                protected void onPostExecute(ArrayList<MarkerOptions> markerOptions) {
                    super.onPostExecute(markerOptions);
                    if (googleMap != null) {
                        for (int i = 0; i < markerOptions.size(); i++) {
                            Marker marker = googleMap.addMarker(markerOptions.get(i));
                            // The options were built from users in the same order, so index i
                            // still matches the same user.
                            User item = users.get(i);
                            marker.setTag(item);
                            // Z-index counts down from the list size, so with 3 users the first
                            // gets 3 and the last gets 1, which draws earlier users on top of
                            // later ones.
                            int zIndex = markerOptions.size() - i;
                            marker.setZIndex(zIndex);
                        }
                    }
                }
            }.execute();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onMyLocationChange(Location location) {
        // The first fix zooms to 11 and the second to 15; later fixes are ignored so they don't
        // pull the camera away from the user's own panning.
        if (myLocationMoveCount < 2) {
            if (location != null) {
                CameraUpdate moveUpdate = CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
                CameraUpdate zoomUpdate = CameraUpdateFactory.zoomTo(myLocationMoveCount == 0 ? 11 : 15);
                // The jump to the location is instant and the zoom is animated; when that
                // animation ends or is interrupted, onCameraIdle or onCameraMoveCanceled reloads
                // the stores.
                googleMap.moveCamera(moveUpdate);
                googleMap.animateCamera(zoomUpdate);
                myLocationMoveCount++;
            }
        }
    }

    @Override
    public void onCameraMoveCanceled() {
        LogUtil.e("aa", "onCameraMoveCanceled");
        // An interrupted move, for example a gesture that cuts off an animation, still reloads the
        // stores for wherever the camera stopped.
        refresh();
    }

    @Override
    public void onCameraIdle() {
        // Runs after every pan or zoom settles, so each stop starts a new query.
        refresh();
    }

    @Override
    public void onCameraMove() {
        LogUtil.e("aa", "onCameraMove");

    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The tag is the User attached when the marker was added in onPostExecute.
        User user = (User) marker.getTag();
        Intent intent = new Intent(getContext(), UserDetailsActivity.class);
        intent.putExtra("item", user);
        startActivity(intent);
        // Returning false keeps the map's default marker handling, so the camera still centers on
        // the marker and its info window opens.
        return false;
    }
}
