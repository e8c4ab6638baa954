/*
 * Lets the user pick a place on a Google map, either by geocoding typed text or by tapping, and
 * returns the address text, the position and a map snapshot through a listener. onCreateView adds
 * the map as a child fragment, and onViewCreated asks for it asynchronously. Once the map arrives,
 * the camera moves to the last stored location and any preset search text is geocoded. Searches
 * and taps each run Geocoder on an AsyncTask, and both end in selectLocation, which holds the
 * single current choice in selectedAddress and selectedLatLng. Confirm is refused until a position
 * is chosen; after that it takes the snapshot, calls the listener and closes the dialog.
 */
package com.evdezo.barojob.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.myUtils.KeyboardUtil;
import com.evdezo.barojob.utils.ToastUtil;

import java.util.List;
import java.util.Locale;

/**
 * Map picker. The user searches an address (geocoded to a position) or taps the map, and confirm
 * hands the address, the position and a snapshot of the map to the listener.
 */
public class SelectMapDialog extends DialogFragment implements View.OnClickListener, TextView.OnEditorActionListener,
        GoogleMap.OnMapClickListener {

    /**
     * Called on the main thread from the snapshot callback, once for each confirm.
     */
    public interface IOnMapSelectListener {
        /**
         * @param address 검색/선택한 주소
         * @param latLng  선택한 위치
         * @param image   지도 이미지 (null when the map could not be captured, e.g. has no size yet)
         */
        void OnSelectedLocation(String address, LatLng latLng, Bitmap image);
    }

    /**
     * Set only by the two-argument constructor; the no-argument one leaves both null.
     */
    private Context mContext;
    private IOnMapSelectListener iOnMapSelectListener;

    private EditText et_search;
    private Button btn_search;
    private Button btn_confirm;

    private SupportMapFragment mapFragment;
    /**
     * Null until onMapReady. Confirm uses it without a check, which works because selectedLatLng
     * is set only through selectLocation, and every path into selectLocation first checks
     * googleMap.
     */
    private GoogleMap googleMap;

    /**
     * Preset text from setSearchText: shown in the field and searched once when the map is ready.
     * search() reads the field, not this value.
     */
    private String searchText = "";
    /**
     * The current choice. selectLocation always replaces both together, and selectedLatLng stays
     * null until the first choice is made.
     */
    private String selectedAddress = "";
    private LatLng selectedLatLng;

    public SelectMapDialog() {
    }

    public SelectMapDialog(Context context, IOnMapSelectListener iOnMapSelectListener) {
        this.mContext = context;
        this.iOnMapSelectListener = iOnMapSelectListener;
    }

    /**
     * Text searched as soon as the map is ready. Call before show().
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_map, container, false);
        // Requires the fragment to be shown as a dialog, where getDialog() is non-null.
        getDialog().setTitle(getString(R.string.select_location));

        et_search = (EditText) view.findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(this);
        // Prefilling the field means a tap whose address cannot be found falls back to this text.
        et_search.setText(searchText);
        btn_search = (Button) view.findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);

        // The map is a child fragment of this dialog.
        mapFragment = SupportMapFragment.newInstance();
        // commit is asynchronous, but the fragment object exists at once, so onViewCreated can
        // call getMapAsync on it.
        getChildFragmentManager().beginTransaction().add(R.id.frame_map, mapFragment).commit();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The callback runs on the main thread once the map is ready. Until then googleMap stays
        // null and typed searches are dropped.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                if (map != null) {
                    googleMap = map;
                    googleMap.getUiSettings().setZoomControlsEnabled(true);
                    googleMap.setOnMapClickListener(SelectMapDialog.this);

                    // Starts at the last known position of the phone, if any.
                    LatLng lastLocation = MainApplication.mPreferOptions.getLastLocation();
                    if (lastLocation != null) {
                        // Zoom 15 for the starting view, one step wider than the 16 used after a
                        // selection.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLocation, 15f));
                    }

                    // A null or blank preset skips the search, leaving the map at the last
                    // location or the map's default view.
                    if (searchText != null && !searchText.trim().equals("")) {
                        searchAddress(searchText.trim());
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The map needs the full width.
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The width fills the screen so the map gets the full width, and the height wraps the
            // layout.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                search();
                break;

            case R.id.btn_confirm:
                // Nothing has been chosen yet, so a toast is shown and the dialog stays open.
                if (selectedLatLng == null) {
                    ToastUtil.show(mContext, getString(R.string.select_map_location_msg));
                    return;
                }
                // The map draws its tiles on its own surface, so the image is the map's snapshot.
                googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap snapshot) {
                        if (iOnMapSelectListener != null) {
                            iOnMapSelectListener.OnSelectedLocation(selectedAddress, selectedLatLng, snapshot);
                        }
                        // Closes only inside the callback, after the snapshot has arrived and the
                        // listener has run.
                        dismiss();
                    }
                });
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search();
            return true;
        }
        return false;
    }

    private void search() {
        String text = et_search.getText().toString().trim();
        // Blank text returns before the keyboard is hidden; any non-blank text is accepted, with
        // no minimum length.
        if (text.equals("")) {
            return;
        }
        KeyboardUtil.hide(mContext, et_search);
        // A search made before the map is ready is dropped, not queued.
        if (googleMap != null) {
            searchAddress(text);
        }
    }

    /**
     * A tapped position takes the address found for it, or the search text when none is found.
     */
    @Override
    public void onMapClick(final LatLng latLng) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    // Locale.KOREA asks for Korean address text, and only one match is requested.
                    List<android.location.Address> addresses = new Geocoder(mContext, Locale.KOREA)
                            .getFromLocation(latLng.latitude, latLng.longitude, 1);
                    if (addresses != null && addresses.size() > 0 && addresses.get(0).getAddressLine(0) != null) {
                        return addresses.get(0).getAddressLine(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String address) {
                if (googleMap == null) {
                    return;
                }
                // If nothing is found for a tap and the field holds "city hall", the tapped
                // position is selected with the address "city hall"; with an empty field the
                // address is "".
                selectLocation(address != null ? address : et_search.getText().toString().trim(), latLng);
            }
        }.execute();
    }

    /**
     * Geocodes the text off the main thread and selects the first position found.
     */
    private void searchAddress(final String text) {
        new AsyncTask<Void, Void, LatLng>() {
            @Override
            protected LatLng doInBackground(Void... voids) {
                try {
                    // An exception from the geocoder and an empty list both end in null, which
                    // shows the no-result toast.
                    List<android.location.Address> addresses = new Geocoder(mContext, Locale.KOREA).getFromLocationName(text, 1);
                    if (addresses != null && addresses.size() > 0) {
                        return new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(LatLng latLng) {
                if (googleMap == null) {
                    return;
                }
                if (latLng != null) {
                    // The searched text, not a geocoded address line, becomes the selected address
                    // and marker title.
                    selectLocation(text, latLng);
                } else {
                    ToastUtil.show(mContext, mContext.getString(R.string.no_search_result_msg));
                }
            }
        }.execute();
    }

    /**
     * One marker on the chosen position, which becomes the centre of the map.
     */
    private void selectLocation(String address, LatLng latLng) {
        selectedAddress = address;
        selectedLatLng = latLng;

        // clear() removes the earlier marker, so only the current choice is marked.
        googleMap.clear();
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title(address);
        googleMap.addMarker(markerOptions);
        // Moves the camera at once, without animation, to zoom 16, closer than the 15 used for the
        // start position.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f));
    }
}
