/*
 * Shows requests as markers on a Google map, filtered by two category spinners, four
 * transaction-type checkboxes and a distance limit. onCreate binds the views and takes the last
 * network location fix, then initMap obtains the map asynchronously. Once the map is ready it
 * fills the top-level spinner and calls refresh. refresh turns the filters into a Request and runs
 * GetRequestTask, which answers through onGetRequest; that method redraws up to 30 markers, each
 * tagged with its Request. currentLocation is shared by the camera moves, the distance
 * calculations and the distance dialog. The distance limit is kept in
 * MainApplication.mPreferOptions in kilometres, and 0 means no limit.
 */
package com.evdezo.barojob.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.asyncTask.GetRequestTask;
import com.evdezo.barojob.model.Category;
import com.evdezo.barojob.model.Request;
import com.evdezo.barojob.myUtils.CategoryUtil;
import com.evdezo.barojob.myUtils.MapUtil;
import com.evdezo.barojob.utils.ScreenUtil;
import com.evdezo.barojob.utils.ToastUtil;
import com.evdezo.barojob.widget.RequestInfoWindowAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import net.daum.mf.map.api.MapView;

public class MapActivity extends AppCompatActivity implements View.OnClickListener, GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMarkerClickListener, CompoundButton.OnCheckedChangeListener, GetRequestTask.IGetRequestListener, GoogleMap.OnInfoWindowClickListener, AdapterView.OnItemSelectedListener {
    private Context mContext;
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    private View map_view;
    private Double latitude = 0.0;
    private Double longitude = 0.0;
    private LocationManager locationManager;
    private Location currentLocation;
    private CheckBox cb_transaction_type_1;
    private CheckBox cb_transaction_type_2;
    private CheckBox cb_transaction_type_3;
    private CheckBox cb_transaction_type_4;
    private boolean isFirst = true;
    SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
    /**
     * Counts the location updates that have moved the camera. Only the first two do.
     */
    private int myLocationMoveCount = 0;
    private MapUtil googleMapUtil;
    private MenuItem action_refresh, action_distance;
    /**
     * Holds the markers from the last onGetRequest, in the order they were added. The distance
     * dialog walks this list to toggle their visibility.
     */
    private ArrayList<Marker> markerList = new ArrayList<>();
    private Spinner sp_category_1, sp_category_2;
    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        mContext = this;
        Intent intent = getIntent();
        latitude = intent.getDoubleExtra("latitude", 0.0);
        longitude = intent.getDoubleExtra("longitude", 0.0);

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //액션바 아이콘을 업 네비게이션 형태로 표시합니다.
        getSupportActionBar().setDisplayShowHomeEnabled(true); //홈 아이콘을 표시합니다.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);//뒤로가기 버튼 이미지 지정

        map_view = findViewById(R.id.map_view);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Can be null when no network fix is cached. Later uses of currentLocation check for null,
        // and onMyLocationChange replaces it.
        currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        cb_transaction_type_1 = (CheckBox) findViewById(R.id.cb_transaction_type_1);
        // Click listeners, not checked-change listeners, are used, so the setChecked call in
        // onClick does not start a second refresh.
        cb_transaction_type_1.setOnClickListener(this);

        cb_transaction_type_2 = (CheckBox) findViewById(R.id.cb_transaction_type_2);
        cb_transaction_type_2.setOnClickListener(this);

        cb_transaction_type_3 = (CheckBox) findViewById(R.id.cb_transaction_type_3);
        cb_transaction_type_3.setOnClickListener(this);

        cb_transaction_type_4 = (CheckBox) findViewById(R.id.cb_transaction_type_4);
        cb_transaction_type_4.setOnClickListener(this);

        sp_category_1 = (Spinner) findViewById(R.id.sp_category_1);
        sp_category_2 = (Spinner) findViewById(R.id.sp_category_2);

        // A selection in either spinner leads to refresh through onItemSelected.
        sp_category_1.setOnItemSelectedListener(this);
        sp_category_2.setOnItemSelectedListener(this);

        initMap();
    }

    public void initMap() {
        // Reuses a map fragment already in the container, or adds a new one to it.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_view);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.map_view, mapFragment).commit();
        }
        if (mapFragment != null) {
            // googleMap and googleMapUtil are assigned only inside this callback, which runs after
            // the map has loaded.
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap maps) {
                    if (maps != null) {
                        googleMap = maps;
                        googleMap.setMyLocationEnabled(true);

                        googleMap.getUiSettings().setZoomControlsEnabled(true);
                        googleMap.setOnMyLocationChangeListener(MapActivity.this); // 현재위치추적 이벤트 처리
                        googleMap.setOnMarkerClickListener(MapActivity.this);
                        googleMap.setOnInfoWindowClickListener(MapActivity.this);
                        // Shifts the map's own controls down by 24dp, converted to pixels.
                        googleMap.setPadding(0, ScreenUtil.getDpToPix(mContext, 24), 0, 0);

                        googleMapUtil = new MapUtil(mContext, googleMap);

                        refreshCategory();
                        refresh();

                        // The first camera position is the cached fix at zoom 15. Location updates
                        // can then move the camera again in onMyLocationChange.
                        if (currentLocation != null) {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), 15));
                        }
                    }
                }
            });
        }
    }

    /**
     * Loads the top-level categories (parent 0) and puts an id-0 "all" entry first. refresh treats
     * id 0 as no filter.
     */
    public void refreshCategory() {
        //매물분류(대분류) 설정
        ArrayList<Category> categoryList = CategoryUtil.getCategoryList(0);

        Category category = new Category();
        category.setId(0);
        category.setCategory_nm("매물분류 전체");
        categoryList.add(0, category);

        ArrayAdapter<Category> adapter = new ArrayAdapter<Category>(this, R.layout.simple_spinner_dropdown_item, categoryList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_category_1.setAdapter(adapter);
    }

    public void refresh() {
        //공고
        Request request = new Request();
        request.setDel_fl("N");

        //매물분류(대분류) in parent_id, 매물분류(상세분류) category_id
        Category category_1 = (Category) sp_category_1.getSelectedItem();
        // Only a positive id filters. The id-0 "all" entry or a null selection leaves parent_id
        // unset.
        if (category_1 != null && category_1.getId() > 0)
            request.setParent_id(category_1.getId());
        Category category_2 = (Category) sp_category_2.getSelectedItem();
        if (category_2 != null && category_2.getId() > 0)
            request.setCategory_id(category_2.getId());

        //거래방식 in transaction_type_in
        ArrayList<Integer> checkList = new ArrayList<Integer>();
        if (cb_transaction_type_1.isChecked())
            checkList.add(1);
        if (cb_transaction_type_2.isChecked())
            checkList.add(2);
        if (cb_transaction_type_3.isChecked())
            checkList.add(3);
        if (cb_transaction_type_4.isChecked())
            checkList.add(4);

        // Joins the checked type numbers with commas, e.g. boxes 1 and 3 checked gives "1,3". If
        // no box is checked the string stays empty.
        String transaction_type_in = "";
        for (int i = 0; i < checkList.size(); i++) {
            if (i > 0)
                transaction_type_in += ",";
            transaction_type_in += checkList.get(i);
        }
        request.setTransaction_type_in(transaction_type_in);

        //지도에서 보여줄지 여부 map_fl equal Y/N 적용여부
        request.setMap_fl("Y");

        // The task runs asynchronously and delivers its results to onGetRequest below.
        new GetRequestTask(mContext, request, "", this).execute();
    }

    @Override
    public void onGetRequest(ArrayList<Request> requestList) {
        // Clears the map and markerList together so the list only ever holds markers that are on
        // the map.
        googleMap.clear();
        markerList.clear();

        LatLng currentLatLng = null;
        if (currentLocation != null) {
            currentLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        }
        MarkerOptions markerOptions;
        Marker marker;
        // At most the first 30 results, in result order, become markers.
        for (int i = 0; i < requestList.size() && i < 30; i++) {

            if (currentLatLng != null) {
                LatLng startLatLng = new LatLng(requestList.get(i).getReq_latitude(), requestList.get(i).getReq_longitude());
                // The distance is stored on each Request only when a current location is known.
                float distance = googleMapUtil.getDistance(startLatLng, currentLatLng, true);
                requestList.get(i).setDistance(distance);
            }

            markerOptions = googleMapUtil.createRequestMarker(requestList.get(i));
            marker = googleMap.addMarker(markerOptions);
            // The tag links a marker back to its Request for the marker and info-window click
            // handlers.
            marker.setTag(requestList.get(i));
            float mapDistance = MainApplication.mPreferOptions.getMapDistance();
            // distanceTo gives metres, so it is divided by 1000 to compare with the limit in km.
            // For example, 2500 m becomes 2.5, which is visible under a 3 km limit and hidden
            // under a 2 km limit. With limit 0 or no location, markers keep their default
            // visibility.
            if (currentLocation != null && mapDistance != 0f) {
                Location targetLocation = new Location("");
                targetLocation.setLatitude(marker.getPosition().latitude);
                targetLocation.setLongitude(marker.getPosition().longitude);
                marker.setVisible(currentLocation.distanceTo(targetLocation) / 1000f <= mapDistance);
            }
            markerList.add(marker);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) { // 메뉴 설정
        getMenuInflater().inflate(R.menu.menu_google_map, menu);

        // The refresh action stays hidden, so reloading happens only through the filter controls.
        menu.findItem(R.id.action_refresh).setVisible(false);
        action_distance = menu.findItem(R.id.action_distance);

        // 거리 메뉴아이템 타이틀 설정 시작
        float mapDistance = MainApplication.mPreferOptions.getMapDistance();
        // A limit of 0 shows the "show all" title. Otherwise the float is printed with the unit,
        // e.g. 5 becomes "5.0㎞".
        if (mapDistance == 0f)
            action_distance.setTitle("모두표시");
        else
            action_distance.setTitle(mapDistance + "㎞");
        // 거리 메뉴아이템 타이틀 설정 완료

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_distance:
                // The dialog needs a location to measure from. Without one it returns false and
                // never reaches super.
                if (currentLocation == null) {
                    ToastUtil.show(mContext, "현재 위치를 불러올 수 없습니다.");
                    return false;
                }
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                final String[] items = getResources().getStringArray(R.array.distance2);
                dialog.setTitle("표시 거리 설정");
                dialog.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface popupDialog, int index) {
                        //listView click 이벤트
                        String selected = items[index];

                        action_distance.setTitle(selected);
                        // After the unit is stripped, each item except the show-all entry must be
                        // a whole number, e.g. "10㎞" becomes 10. The show-all entry maps to 0.
                        selected = selected.replace("㎞", "");

                        int distance = Integer.valueOf(selected.equals("모두표시") ? "0" : selected);
                        MainApplication.mPreferOptions.setMapDistance(distance);

                        // 선택한 거리 밖의 마커는 숨김
                        for (int i = 0; i < markerList.size(); i++) {
                            Marker marker = markerList.get(i);
                            LatLng latLng = marker.getPosition();
                            Location targetLocation = new Location("");
                            targetLocation.setLatitude(latLng.latitude);
                            targetLocation.setLongitude(latLng.longitude);

                            //Kilometers(㎞)
                            if (currentLocation != null) {
                                float currentDistance = currentLocation.distanceTo(targetLocation) / 1000f;
                                // This uses the same rule as onGetRequest: a marker is visible
                                // inside the chosen radius, and every marker is visible when the
                                // limit is 0.
                                if (distance >= currentDistance || distance == 0) {
                                    marker.setVisible(true);
                                } else {
                                    marker.setVisible(false);
                                }
                            } else {
                                marker.setVisible(true);
                            }
                        }
                    }
                });
                dialog.setNegativeButton("닫기", null);
                dialog.show();
                break;
            case R.id.action_refresh:
                refresh();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Reports RESULT_OK to the caller and closes the map screen.
            case R.id.btn_zoom_out_screen:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.cb_transaction_type_1:
            case R.id.cb_transaction_type_2:
            case R.id.cb_transaction_type_3:
            case R.id.cb_transaction_type_4:
                // The click has already toggled the box when this runs. If it unchecked the last
                // checked box, the box is re-checked and a warning shown instead of a refresh, so
                // at least one type stays selected.
                if (cb_transaction_type_1.isChecked() || cb_transaction_type_2.isChecked() || cb_transaction_type_3.isChecked() || cb_transaction_type_4.isChecked()) {
                    refresh();
                } else {
                    ((CheckBox) v).setChecked(true);

                    ToastUtil.show(mContext, "1개 이상 선택해주세요.");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    /**
     * currentLocation takes every update, including null. The first non-null update moves the
     * camera at zoom 11, the second at zoom 15, and after that the camera is left where the user
     * puts it.
     */
    @Override
    public void onMyLocationChange(Location location) {
        currentLocation = location;
        if (myLocationMoveCount < 2 && location != null) {
            int zoomLevel = myLocationMoveCount == 0 ? 11 : 15;
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), zoomLevel);
            googleMap.moveCamera(cameraUpdate);
            myLocationMoveCount++;
        }

    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Only markers tagged in onGetRequest open the detail screen with their Request.
        if (marker.getTag() != null) {
            Request item = (Request) marker.getTag();

            Intent intent = new Intent(mContext, RequestDetailsFragmentActivity.class);
            intent.putExtra("item", item);
            startActivity(intent);
        }
    }

    /**
     * Each click installs a new info-window adapter for that Request, then downloads the image on
     * a background thread. Returning false keeps the map's default behaviour of centring on the
     * marker and showing its info window.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        if (marker.getTag() != null) {
            final Request item = (Request) marker.getTag();

            // The image download runs off the main thread. The info-window adapter is installed
            // now and receives the image when the download finishes.
            final RequestInfoWindowAdapter customInfoWindow = new RequestInfoWindowAdapter(mContext, item);
            googleMap.setInfoWindowAdapter(customInfoWindow);
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... nothing) {
                    Bitmap bitmap = null;
                    // The download is skipped for a null or empty image path, so the bitmap stays
                    // null.
                    if (item.getReq_img() != null && !item.getReq_img().equals("")) {
                        // The image URL comes from the base_url format string filled with "/" plus
                        // the stored path.
                        String imgUrl = getString(R.string.base_url, "/" + item.getReq_img());
                        bitmap = googleMapUtil.getBitmapFromURL(imgUrl, R.drawable.noimage);
                    }
                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);
                    customInfoWindow.setImageBitmap(bitmap);
                    // onPostExecute runs on the main thread. An info window is drawn once as a
                    // snapshot, so showing it again makes it pick up the new bitmap, but only if
                    // it is still open.
                    if (marker.isInfoWindowShown())
                        marker.showInfoWindow();
                }
            }.execute();
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.sp_category_1:
                Category category = (Category) sp_category_1.getSelectedItem();

                // A real top-level choice fills the sub-spinner with its children after an "all"
                // entry. Choosing "all" leaves only that entry, so a subcategory from an earlier
                // parent can't stay selected.
                if (category.getId() > 0) {
                    ArrayList<Category> categoryList = CategoryUtil.getCategoryList(category.getId());

                    Category category_all = new Category();
                    category_all.setId(0);
                    category_all.setCategory_nm("상세분류 전체");
                    categoryList.add(0, category_all);

                    ArrayAdapter<Category> adapter = new ArrayAdapter<Category>(this, R.layout.simple_spinner_dropdown_item, categoryList);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_category_2.setAdapter(adapter);
                } else {
                    //카테고리 서브(상세분류)
                    Category category_all = new Category();
                    category_all.setId(0);
                    category_all.setCategory_nm("상세분류 전체");

                    ArrayList<Category> categoryList = new ArrayList<>();
                    categoryList.add(category_all);

                    ArrayAdapter<Category> adapter = new ArrayAdapter<Category>(this, R.layout.simple_spinner_dropdown_item, categoryList);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_category_2.setAdapter(adapter);
                }

                // Runs after sp_category_2 has been reset, so the query reads the new
                // sub-selection.
                refresh();
                break;
            case R.id.sp_category_2:
                refresh();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
