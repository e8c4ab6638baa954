/*
 * Shows one request record read-only, with a map marker, an image pager, an option grid and dial
 * buttons for the registered contacts. onCreateView binds every view and starts the map.
 * onViewCreated then reads the "item" argument and calls refresh. refresh fetches the record by id
 * through GetRequestTask. A single match comes back to onGetRequest, which calls init. init first
 * runs initForm, which starts the option fetch and sets which rows show. It then fills the text,
 * images and contact rows. The field item is shared by all of these: the fetched record replaces
 * the argument copy, and the map callback, option fetch and dial buttons read whichever copy it
 * holds at that moment.
 */
package com.evdezo.barojob.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.AddRequestActivity;
import com.evdezo.barojob.adapter.RequestOptionCheckAdapter;
import com.evdezo.barojob.adapter.UploadImageAdapter;
import com.evdezo.barojob.asyncTask.GetRequestOptionTask;
import com.evdezo.barojob.asyncTask.GetRequestTask;
import com.evdezo.barojob.model.Request;
import com.evdezo.barojob.model.RequestOption;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.pagerAdapter.ImagePagerAdapter;
import com.evdezo.barojob.utils.ScreenUtil;
import com.evdezo.barojob.widget.MainFragment;
import com.sangcomz.fishbun.define.Define;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * One class serves as the view binder, the receiver of both async task results, the click handler
 * for the two dial buttons and the receiver of album picker results.
 */
public class RequestDetailsFragment extends MainFragment implements View.OnClickListener, TextWatcher, GetRequestOptionTask.IGetRequestOption, GetRequestTask.IGetRequestListener {
    /**
     * Starts as the argument copy and is replaced by the fetched record in init. Null when the
     * fragment was built by the no-argument newInstance.
     */
    private Request item;
    /**
     * Set only when the host activity supplies a user with a positive id; it stays null otherwise.
     */
    private User userItem;
    /**
     * Output pattern for a type-3 occupancy date once it has been parsed.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    /**
     * Input pattern of the stored occupancy date: eight digits with no separators.
     */
    private SimpleDateFormat dateFormatIn = new SimpleDateFormat("yyyyMMdd");

    /**
     * Copied from the host activity in onViewCreated when the host is an AddRequestActivity; it
     * stays false under any other host.
     */
    private boolean isAdmin = false;

    /**
     * No "item" argument is stored, so onViewCreated reads null and skips the fetch; the views
     * keep their layout defaults.
     */
    public static RequestDetailsFragment newInstance() {
        RequestDetailsFragment fragment = new RequestDetailsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The request is stored as a Serializable under "item", the same key onViewCreated reads back.
     */
    public static RequestDetailsFragment newInstance(Request item) {

        RequestDetailsFragment fragment = new RequestDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view below is bound once here. init, initForm and the other fill methods assume
        // these fields are non-null, so they may only run after this method has returned.
        View view = inflater.inflate(R.layout.fragment_reqeust_details, container, false);

        tv_category_1 = (TextView) view.findViewById(R.id.tv_category_1);
        tv_category_2 = (TextView) view.findViewById(R.id.tv_category_2);
        tv_address = (TextView) view.findViewById(R.id.tv_address);
        tv_address_details = (TextView) view.findViewById(R.id.tv_address_details);
        tv_req_gb = (TextView) view.findViewById(R.id.tv_req_gb);
        tv_transaction_type = (TextView) view.findViewById(R.id.tv_transaction_type);
        tv_transaction_type_lbl = (TextView) view.findViewById(R.id.tv_transaction_type_lbl);
        tv_selling_price = (TextView) view.findViewById(R.id.tv_selling_price);
        tv_deposit_price = (TextView) view.findViewById(R.id.tv_deposit_price);
        tv_monthly_price = (TextView) view.findViewById(R.id.tv_monthly_price);
        tv_loan_price = (TextView) view.findViewById(R.id.tv_loan_price);
        tv_administration_price = (TextView) view.findViewById(R.id.tv_administration_price);
        cb_lease_fl = (CheckBox) view.findViewById(R.id.cb_lease_fl);
        cb_monthly_lease_fl = (CheckBox) view.findViewById(R.id.cb_monthly_lease_fl);
        cb_short_lease_fl = (CheckBox) view.findViewById(R.id.cb_short_lease_fl);
        // The three lease flags are display-only; init checks them from the record and the user
        // cannot toggle them.
        cb_lease_fl.setEnabled(false);
        cb_monthly_lease_fl.setEnabled(false);
        cb_short_lease_fl.setEnabled(false);

        tv_shoppingmall_gb = (TextView) view.findViewById(R.id.tv_shoppingmall_gb);

        tv_electric_power = (TextView) view.findViewById(R.id.tv_electric_power);
        tv_floor_height = (TextView) view.findViewById(R.id.tv_floor_height);
        tv_hoist = (TextView) view.findViewById(R.id.tv_hoist);
        tv_square_measure = (TextView) view.findViewById(R.id.tv_square_measure);
        tv_square_measure_pyeong = (TextView) view.findViewById(R.id.tv_square_measure_pyeong);
        tv_total_floors = (TextView) view.findViewById(R.id.tv_total_floors);
        tv_floors = (TextView) view.findViewById(R.id.tv_floors);
        tv_room_cnt = (TextView) view.findViewById(R.id.tv_room_cnt);
        tv_bathroom_cnt = (TextView) view.findViewById(R.id.tv_bathroom_cnt);

        tv_direction = (TextView) view.findViewById(R.id.tv_direction);
        tv_porch_type = (TextView) view.findViewById(R.id.tv_porch_type);
        tv_completion_year = (TextView) view.findViewById(R.id.tv_completion_year);
        tv_purpose = (TextView) view.findViewById(R.id.tv_purpose);

        tv_recommend_purpose = (TextView) view.findViewById(R.id.tv_recommend_purpose);

        tv_heating_system = (TextView) view.findViewById(R.id.tv_heating_system);
        tv_parking_gb = (TextView) view.findViewById(R.id.tv_parking_gb);
        tv_occupancy_date_gb = (TextView) view.findViewById(R.id.tv_occupancy_date_gb);
        gv_option = (GridView) view.findViewById(R.id.gv_option);

        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_content = (TextView) view.findViewById(R.id.tv_content);

        empty_image = view.findViewById(R.id.empty_image);
        vp_image = (ViewPager) view.findViewById(R.id.vp_image);
        indicator_image = (CirclePageIndicator) view.findViewById(R.id.indicator_image);
        // Makes the pager a square whose side is the screen width minus 16dp. With a 1080px screen
        // at density 3, the pager is 1032 by 1032 pixels.
        vp_image.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.getDpToPix(getContext(), 16), ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.getDpToPix(getContext(), 16)));
        gv_image = (GridView) view.findViewById(R.id.gv_image);

        tv_registered_nm = (TextView) view.findViewById(R.id.tv_registered_nm);
        tv_registered_phone = (TextView) view.findViewById(R.id.tv_registered_phone);
        tv_registered_store_nm_lbl = (TextView) view.findViewById(R.id.tv_registered_store_nm_lbl);
        tv_registered_store_nm = (TextView) view.findViewById(R.id.tv_registered_store_nm);
        tv_registered_store_phone = (TextView) view.findViewById(R.id.tv_registered_store_phone);
        tv_registered_email = (TextView) view.findViewById(R.id.tv_registered_email);
        tv_registered_fax = (TextView) view.findViewById(R.id.tv_registered_fax);
        btn_call = (Button) view.findViewById(R.id.btn_call);
        btn_call.setOnClickListener(this);

        btn_call_store = (Button) view.findViewById(R.id.btn_call_store);
        btn_call_store.setOnClickListener(this);

        frame_map = view.findViewById(R.id.frame_map);
        // A new map fragment is created on every call and replaces whatever sits in frame_map, so
        // a recreated view never holds two maps.
        mapFragment = SupportMapFragment.newInstance();
        // The map fragment is placed into frame_map as a child of this fragment.
        getChildFragmentManager().beginTransaction().replace(R.id.frame_map, mapFragment).commit();
        if (mapFragment != null) {
            // The map loads asynchronously, so this callback usually runs after onViewCreated has
            // already set item.
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    if (map != null) {
                        googleMap = map;
                        googleMap.getUiSettings().setZoomControlsEnabled(true);

                        // The marker uses item as it stands when the map becomes ready: either the
                        // argument copy or, if the fetch finished first, the fetched record. init
                        // itself does not move the marker.
                        if (item != null) {
                            LatLng currentLocation = new LatLng(item.getReq_latitude(), item.getReq_longitude());
                            OnSelectedLocation(item.getReq_code_full_nm(), currentLocation, null);
                        }
                    }
                }
            });
        }
        return view;
    }

    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    /**
     * Clears any earlier marker and adds a single marker with its info window open. It then moves
     * the camera straight to the point at zoom level 14, without animating.
     */
    public void OnSelectedLocation(String title, LatLng latLng, Bitmap thumbnail) {
        googleMap.clear();
        MarkerOptions mark = new MarkerOptions();
        mark.title(title);
        mark.position(latLng);
        googleMap.addMarker(mark).showInfoWindow();

        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 14f);
        if (googleMap != null) {
            googleMap.moveCamera(update);
        }
    }


    private View empty_image;
    private ViewPager vp_image;
    private CirclePageIndicator indicator_image;
    private GridView gv_image;

    private Button btn_call;
    private Button btn_call_store;

    private View frame_map;

    private TextView tv_category_1;
    private TextView tv_category_2;

    private TextView tv_address;
    private TextView tv_address_details;

    private TextView tv_req_gb;
    private TextView tv_transaction_type;
    private TextView tv_transaction_type_lbl;
    private TextView tv_selling_price;
    private TextView tv_deposit_price;
    private TextView tv_monthly_price;
    private TextView tv_loan_price;
    private TextView tv_administration_price;
    private CheckBox cb_lease_fl;
    private CheckBox cb_monthly_lease_fl;
    private CheckBox cb_short_lease_fl;

    private TextView tv_completion_year;
    private TextView tv_direction;
    private TextView tv_electric_power;
    private TextView tv_floor_height;
    private TextView tv_hoist;
    private TextView tv_square_measure;
    private TextView tv_square_measure_pyeong;
    private TextView tv_total_floors;
    private TextView tv_floors;
    private TextView tv_room_cnt;
    private TextView tv_bathroom_cnt;
    private TextView tv_porch_type;
    private TextView tv_heating_system;
    private TextView tv_parking_gb;
    private TextView tv_shoppingmall_gb;
    private TextView tv_occupancy_date_gb;
    private TextView tv_purpose;

    private TextView tv_recommend_purpose;

    private GridView gv_option;

    private TextView tv_title;
    private TextView tv_content;

    private TextView tv_registered_nm;
    private TextView tv_registered_phone;
    private TextView tv_registered_store_nm_lbl;
    private TextView tv_registered_store_nm;
    private TextView tv_registered_store_phone;
    private TextView tv_registered_email;
    private TextView tv_registered_fax;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The Bundle always exists because both newInstance overloads set one; "item" is null only
        // for the no-argument overload.
        item = (Request) getArguments().getSerializable("item");

        // The user and admin flag come only from an AddRequestActivity host. Any other host leaves
        // userItem null and isAdmin false.
        if (getActivity() != null && getActivity() instanceof AddRequestActivity) {
            User user = ((AddRequestActivity) getActivity()).getUserItem();
            // A user whose id is zero or negative is treated as absent.
            if (user != null && user.getId() > 0) {
                userItem = user;
            }
            isAdmin = ((AddRequestActivity) getActivity()).isAdmin();
        }

        // Without an argument record there is no id to query, so no fetch starts.
        if (item != null) {
            refresh();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int id = getActivity().getCurrentFocus().getId();
    }

    @Override
    public void refresh() {
        // The query object carries only the id of the current record. The full record comes back
        // asynchronously through onGetRequest.
        Request item = new Request();
        item.setId(this.item.getId());
        GetRequestTask task = new GetRequestTask(getContext(), item, "", this);
        task.execute();
    }

    @Override
    public void onGetRequest(ArrayList<Request> items) {
        // The task can finish after the fragment has left its activity. Without this return,
        // getResources and getString in init would throw IllegalStateException.
        if (!isAdded()) return;
        // Only a result with exactly one match fills the form. A null list, an empty list or
        // several matches leave the views as they are. The fields shown come from the fetched
        // record.
        if (items != null && items.size() == 1) {
            init(items.get(0));
        }
    }

    public void init(Request item) {
        // The fetched record replaces the argument copy before anything else. initForm,
        // refreshRequestOption, initTransactionTypeForm and onClick all read this field.
        this.item = item;

        // Runs before the text is filled, so the visibility chosen by category and transaction
        // type is already in place while the values are written.
        initForm();

        tv_category_1.setText(item.getParent_category_nm());
        tv_category_2.setText(item.getCategory_nm());
        tv_address.setText(item.getReq_code_full_nm());
        // Null or empty detail text hides the whole row, meaning the label's grandparent
        // container; otherwise the row is shown again.
        if (item.getReq_address_details() == null || item.getReq_address_details().equals("")) {
            ((View) tv_address_details.getParent().getParent()).setVisibility(View.GONE);
        }
        else {
            tv_address_details.setText(item.getReq_address_details());
            ((View) tv_address_details.getParent().getParent()).setVisibility(View.VISIBLE);
        }


        // A record whose latitude and longitude are both exactly 0.0 counts as having no location,
        // and the map's row is hidden. Any other pair, even one with a zero part, shows it.
        if (item.getReq_latitude() == 0.0 && item.getReq_longitude() == 0.0) {
            ((View) frame_map.getParent().getParent()).setVisibility(View.GONE);
        }
        else {
            ((View) frame_map.getParent().getParent()).setVisibility(View.VISIBLE);
        }

        // Codes 1 to 4 each map to a fixed label. Any other code leaves the previous text in
        // place.
        if (item.getReq_gb() == 1) {
            tv_req_gb.setText("개인");
        }
        else if (item.getReq_gb() == 2) {
            tv_req_gb.setText("공인중개사");
        }
        else if (item.getReq_gb() == 3) {
            tv_req_gb.setText("건설회사(분양/대행)");
        }
        else if (item.getReq_gb() == 4) {
            tv_req_gb.setText("법인부동산");
        }

        // Runs after the label above, and it must also run before the store-name check further
        // down. That way an empty store name still hides the row that initReqGb may have just
        // shown for codes 2 to 4.
        initReqGb(item.getReq_gb());

        // Codes 1 to 4 map to fixed labels; other codes leave the text unchanged.
        // initTransactionTypeForm has already chosen which price rows are visible.
        if (item.getTransaction_type() == 1) {
            tv_transaction_type.setText("매매");
        }
        else if (item.getTransaction_type() == 2) {
            tv_transaction_type.setText("전세");
        }
        else if (item.getTransaction_type() == 3) {
            tv_transaction_type.setText("월세");
        }
        else if (item.getTransaction_type() == 4) {
            tv_transaction_type.setText("단기임대");
        }

        // Uses the default locale's grouping separator, so 150000000 is shown as "150,000,000".
        // All three amounts are filled even though only some of their rows are visible.
        tv_selling_price.setText(String.format("%,d", item.getSelling_price()));
        tv_deposit_price.setText(String.format("%,d", item.getDeposit_price()));
        tv_monthly_price.setText(String.format("%,d", item.getMonthly_price()));
        tv_loan_price.setText(String.format("%,d", item.getLoan_price()));
        tv_administration_price.setText(item.getAdministration_price());
        // Each box is checked only for the exact string "Y". Null, "N" or lowercase "y" all leave
        // it unchecked.
        cb_lease_fl.setChecked("Y".equals(item.getLease_fl()));
        cb_monthly_lease_fl.setChecked("Y".equals(item.getMonthly_lease_fl()));
        cb_short_lease_fl.setChecked("Y".equals(item.getShort_lease_fl()));

        // The code is 1-based into the shoppingmall_gb string array, so code 1 reads index 0. Zero
        // or a negative code leaves the text unchanged.
        if (item.getShoppingmall_gb() > 0) {
            String items[] = getResources().getStringArray(R.array.shoppingmall_gb);
            tv_shoppingmall_gb.setText(items[item.getShoppingmall_gb() - 1]);
        }

        // Two decimals with grouping: 1234.5 becomes "1,234.50".
        tv_electric_power.setText(String.format("%,.2f", item.getElectric_power()));
        tv_floor_height.setText(String.format("%,.2f", item.getFloor_height()));
        tv_hoist.setText(String.format("%,.2f", item.getHoist()));
        tv_square_measure.setText(String.format("%,.2f", item.getSquare_measure()));
        // square metres to pyeong, truncated to two decimals
        float pyeong = (float)((int)(item.getSquare_measure() * 0.3025f * 100) / 100.0);
        // Worked example: 100 square metres gives 100 × 0.3025 × 100 = 3025, then 3025 / 100.0 =
        // 30.25. For 33 square metres, 998.25 truncates to 998, giving 9.98 rather than a rounded
        // 9.98 or 9.99.
        tv_square_measure_pyeong.setText(String.format("%,.2f", pyeong));
        tv_total_floors.setText(String.valueOf(item.getTotal_floors()));
        tv_floors.setText(String.valueOf(item.getFloors()));
        tv_room_cnt.setText(String.valueOf(item.getRoom_cnt()));
        tv_bathroom_cnt.setText(String.valueOf(item.getBathroom_cnt()));

        tv_direction.setText(item.getDirection());
        tv_porch_type.setText(item.getPorch_type());
        tv_completion_year.setText(String.valueOf(item.getCompletion_year()));

        // Codes 1 to 3 map to fixed labels; other codes leave the text unchanged.
        if (item.getHeating_system() == 1) {
            tv_heating_system.setText("개별난방");
        }
        else if (item.getHeating_system() == 2) {
            tv_heating_system.setText("중앙난방");
        }
        else if (item.getHeating_system() == 3) {
            tv_heating_system.setText("지역난방");
        }

        // 1-based into the parking_gb array in the same way as the shopping-mall code.
        if (item.getParking_gb() > 0) {
            String items[] = getResources().getStringArray(R.array.parking_gb);
            tv_parking_gb.setText(items[item.getParking_gb() -1]);
        }

        // Code 1 shows a fixed label and code 2 shows the stored text as it is. Code 3 parses the
        // eight-digit date and shows it with dots. If that parse fails, the stack trace is printed
        // and the previous text stays.
        if (item.getOccupancy_date_gb() == 1) {
            tv_occupancy_date_gb.setText("즉시입주");
        }
        else if (item.getOccupancy_date_gb() == 2) {
            tv_occupancy_date_gb.setText(item.getOccupancy_date());
        }
        else if (item.getOccupancy_date_gb() == 3) {
            try {
                Date date = dateFormatIn.parse(item.getOccupancy_date());
                tv_occupancy_date_gb.setText(dateFormat.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        tv_purpose.setText(item.getPurpose());

        tv_recommend_purpose.setText(item.getRecommend_purpose());

        tv_title.setText(item.getTitle());
        tv_content.setText(item.getContent());

        tv_registered_nm.setText(item.getRegistered_nm());
        tv_registered_phone.setText(item.getRegistered_phone());

        // A null or empty store name hides its row. A non-empty name only sets the text, so the
        // row keeps whatever visibility initReqGb gave it.
        if (item.getRegistered_store_nm() == null || item.getRegistered_store_nm().equals("")) {
            ((View) tv_registered_store_nm.getParent().getParent()).setVisibility(View.GONE);
        }
        else {
            tv_registered_store_nm.setText(item.getRegistered_store_nm());
        }

        // Each of these contact rows is hidden, grandparent container included, when its value is
        // null or empty; otherwise only the text is set.
        if (item.getRegistered_store_phone() == null || item.getRegistered_store_phone().equals("")) {
            ((View) tv_registered_store_phone.getParent().getParent()).setVisibility(View.GONE);
        }
        else {
            tv_registered_store_phone.setText(item.getRegistered_store_phone());
        }

        if (item.getRegistered_email() == null || item.getRegistered_email().equals("")) {
            ((View) tv_registered_email.getParent().getParent()).setVisibility(View.GONE);
        }
        else {
            tv_registered_email.setText(item.getRegistered_email());
        }

        if (item.getRegistered_fax() == null || item.getRegistered_fax().equals("")) {
            ((View) tv_registered_fax.getParent().getParent()).setVisibility(View.GONE);
        }
        else {
            tv_registered_fax.setText(item.getRegistered_fax());
        }

        // image_paths holds relative paths separated by commas. A null or empty value shows the
        // empty-image placeholder instead of the pager.
        if (item.getImage_paths() != null && !item.getImage_paths().equals("")) {
            String paths[] = item.getImage_paths().split(",");
            ArrayList<String> imageUrls = new ArrayList<>();
            for (int i = 0; i < paths.length; i++) {
                // Each relative path is substituted into the base_url string resource with a
                // leading slash. "a.jpg,b.jpg" gives two URLs, built from "/a.jpg" and "/b.jpg".
                imageUrls.add(getString(R.string.base_url, "/" + paths[i]));
            }
            empty_image.setVisibility(View.GONE);
            ImagePagerAdapter imageAdapter = new ImagePagerAdapter(getContext(), imageUrls);
            vp_image.setAdapter(imageAdapter);
            indicator_image.setViewPager(vp_image);
            ((View) vp_image.getParent()).setVisibility(View.VISIBLE);
            // The dot indicator appears only when there are at least two images; for a single
            // image it is hidden.
            if (imageUrls.size() > 1) {
                indicator_image.setVisibility(View.VISIBLE);
            }
            else {
                indicator_image.setVisibility(View.GONE);
            }
        }
        else {
            empty_image.setVisibility(View.VISIBLE);
            ((View) vp_image.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * The category id passed in is the record's parent_id, taken from initForm, and it is sent
     * together with the current record's id. The result arrives later in onGetRequestOption.
     */
    public void refreshRequestOption(long cateogryId) {
        GetRequestOptionTask task = new GetRequestOptionTask(getContext(), cateogryId, item.getId(), this);
        task.execute();
    };

    @Override
    public void onGetRequestOption(ArrayList<RequestOption> items) {
        if (!isAdded()) return;
        // A null result clears the grid and collapses it to zero height. An empty list keeps the
        // adapter and also works out to zero rows.
        if (items != null) {
            RequestOptionCheckAdapter adapter = new RequestOptionCheckAdapter(getContext(), items);
            adapter.setReadOnly(true);
            gv_option.setAdapter(adapter);
            // The grid is given an explicit height of three columns at 38dp per row. For 7
            // options: 7 / 3 = 2 with a remainder of 1, so 3 rows, giving a height of 3 × 38dp.
            int column = 3;
            int row = items.size() / column;
            if (items.size() % column > 0) {
                row++;
            }

            gv_option.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (row) * ScreenUtil.getDpToPix(getContext(), 38)));
        }
        else {
            gv_option.setAdapter(null);
            gv_option.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }
    }

    /**
     * All three price rows are hidden first, then only the ones for the current type are shown.
     * The loan and administration rows are not touched here.
     */
    public void initTransactionTypeForm() {
        ((View)tv_selling_price.getParent()).setVisibility(View.GONE);
        ((View)tv_deposit_price.getParent()).setVisibility(View.GONE);
        ((View)tv_monthly_price.getParent()).setVisibility(View.GONE);

        if (item.getTransaction_type() == 1) {
            tv_transaction_type_lbl.setText("매매가격");
            ((View)tv_selling_price.getParent()).setVisibility(View.VISIBLE);
        }
        else if (item.getTransaction_type() == 2) {
            tv_transaction_type_lbl.setText("전세가격");
            ((View)tv_deposit_price.getParent()).setVisibility(View.VISIBLE);
        }
        else if (item.getTransaction_type() == 3) {
            // Types 3 and 4 share the same label and show both the deposit and monthly rows.
            tv_transaction_type_lbl.setText("보증금/월세");
            ((View)tv_deposit_price.getParent()).setVisibility(View.VISIBLE);
            ((View)tv_monthly_price.getParent()).setVisibility(View.VISIBLE);
        }
        else if (item.getTransaction_type() == 4) {
            tv_transaction_type_lbl.setText("보증금/월세");
            ((View)tv_deposit_price.getParent()).setVisibility(View.VISIBLE);
            ((View)tv_monthly_price.getParent()).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets every category-specific row to hidden, then shows the subset that matches parent_id.
     * Because of this, a second call with a different category leaves no stale rows visible.
     */
    public void initForm() {
        // Starts the asynchronous option fetch. The grid fills later, independently of the rest of
        // this method.
        refreshRequestOption(item.getParent_id());

        ((View)tv_electric_power.getParent().getParent()).setVisibility(View.GONE);
        ((View)tv_floor_height.getParent().getParent()).setVisibility(View.GONE);
        ((View)tv_hoist.getParent().getParent()).setVisibility(View.GONE);
        ((View)tv_total_floors.getParent().getParent()).setVisibility(View.GONE);
        ((View)tv_room_cnt.getParent().getParent()).setVisibility(View.GONE);
        ((View)tv_bathroom_cnt.getParent().getParent()).setVisibility(View.GONE);
        ((View)tv_porch_type.getParent().getParent()).setVisibility(View.GONE);
        ((View)tv_completion_year.getParent().getParent()).setVisibility(View.GONE);
        ((View)tv_parking_gb.getParent().getParent()).setVisibility(View.GONE);
        ((View)tv_shoppingmall_gb.getParent().getParent()).setVisibility(View.GONE);
        ((View)tv_direction.getParent().getParent()).setVisibility(View.GONE);
        ((View)tv_heating_system.getParent().getParent()).setVisibility(View.GONE);
        ((View)tv_purpose.getParent().getParent()).setVisibility(View.GONE);
        ((View)tv_recommend_purpose.getParent().getParent()).setVisibility(View.GONE);

        // Each parent_id from 1 to 8 shows its own fixed set of rows. Ids 9 to 12, and any id not
        // listed, leave every category-specific row hidden.
        if (item.getParent_id() == 1) {
            ((View)tv_total_floors.getParent().getParent()).setVisibility(View.VISIBLE);
            ((View)tv_room_cnt.getParent().getParent()).setVisibility(View.VISIBLE);
            ((View)tv_bathroom_cnt.getParent().getParent()).setVisibility(View.VISIBLE);
            ((View)tv_porch_type.getParent().getParent()).setVisibility(View.VISIBLE);
            ((View)tv_direction.getParent().getParent()).setVisibility(View.VISIBLE);
            ((View)tv_heating_system.getParent().getParent()).setVisibility(View.VISIBLE);
        }
        else if (item.getParent_id() == 2) {
            ((View)tv_total_floors.getParent().getParent()).setVisibility(View.VISIBLE);
            ((View)tv_room_cnt.getParent().getParent()).setVisibility(View.VISIBLE);
            ((View)tv_bathroom_cnt.getParent().getParent()).setVisibility(View.VISIBLE);
            ((View)tv_completion_year.getParent().getParent()).setVisibility(View.VISIBLE);
            ((View)tv_parking_gb.getParent().getParent()).setVisibility(View.VISIBLE);
            ((View)tv_direction.getParent().getParent()).setVisibility(View.VISIBLE);
            ((View)tv_heating_system.getParent().getParent()).setVisibility(View.VISIBLE);
        }
        else if (item.getParent_id() == 3) {
            ((View)tv_total_floors.getParent().getParent()).setVisibility(View.VISIBLE);
            ((View)tv_parking_gb.getParent().getParent()).setVisibility(View.VISIBLE);
            ((View)tv_shoppingmall_gb.getParent().getParent()).setVisibility(View.VISIBLE);
            ((View)tv_completion_year.getParent().getParent()).setVisibility(View.VISIBLE);
        }
        else if (item.getParent_id() == 4) {
            ((View)tv_total_floors.getParent().getParent()).setVisibility(View.VISIBLE);
            ((View)tv_parking_gb.getParent().getParent()).setVisibility(View.VISIBLE);
        }
        else if (item.getParent_id() == 5) {
            ((View)tv_total_floors.getParent().getParent()).setVisibility(View.VISIBLE);
            ((View)tv_room_cnt.getParent().getParent()).setVisibility(View.VISIBLE);
            ((View)tv_bathroom_cnt.getParent().getParent()).setVisibility(View.VISIBLE);
            ((View)tv_direction.getParent().getParent()).setVisibility(View.VISIBLE);
            ((View)tv_heating_system.getParent().getParent()).setVisibility(View.VISIBLE);
            ((View)tv_completion_year.getParent().getParent()).setVisibility(View.VISIBLE);
            ((View)tv_parking_gb.getParent().getParent()).setVisibility(View.VISIBLE);
        }
        else if (item.getParent_id() == 6) {
            ((View)tv_purpose.getParent().getParent()).setVisibility(View.VISIBLE);
            ((View)tv_recommend_purpose.getParent().getParent()).setVisibility(View.VISIBLE);
        }
        else if (item.getParent_id() == 7) {
            ((View)tv_electric_power.getParent().getParent()).setVisibility(View.VISIBLE);
            ((View)tv_floor_height.getParent().getParent()).setVisibility(View.VISIBLE);
            ((View)tv_hoist.getParent().getParent()).setVisibility(View.VISIBLE);
            ((View)tv_purpose.getParent().getParent()).setVisibility(View.VISIBLE);
            ((View)tv_recommend_purpose.getParent().getParent()).setVisibility(View.VISIBLE);
        }
        else if (item.getParent_id() == 8) {
            ((View)tv_total_floors.getParent().getParent()).setVisibility(View.VISIBLE);
            ((View)tv_purpose.getParent().getParent()).setVisibility(View.VISIBLE);
            ((View)tv_recommend_purpose.getParent().getParent()).setVisibility(View.VISIBLE);
            ((View)tv_completion_year.getParent().getParent()).setVisibility(View.VISIBLE);
        }
        else if (item.getParent_id() == 9 || item.getParent_id() == 10 || item.getParent_id() == 11 || item.getParent_id() == 12) {

        }

        // Runs last so the price rows follow the record's transaction type whatever the category.
        initTransactionTypeForm();
    }

    /**
     * Code 1 hides the store-name row. Codes 2 to 4 show it and relabel it with a fixed name for
     * that kind of business. Any other code leaves both the visibility and the label as they were.
     */
    public void initReqGb(int value) {
        if (value == 1) {
            ((View)tv_registered_store_nm.getParent().getParent()).setVisibility(View.GONE);
        }
        else if (value == 2) {
            ((View)tv_registered_store_nm.getParent().getParent()).setVisibility(View.VISIBLE);
            tv_registered_store_nm_lbl.setText("공인중개소명");
        }
        else if (value == 3) {
            ((View)tv_registered_store_nm.getParent().getParent()).setVisibility(View.VISIBLE);
            tv_registered_store_nm_lbl.setText("건설회사명");
        }
        else if (value == 4) {
            ((View)tv_registered_store_nm.getParent().getParent()).setVisibility(View.VISIBLE);
            tv_registered_store_nm_lbl.setText("법인부동산명");
        }
    }

    @Override
    public void onClick(View v) {
        // ACTION_DIAL opens the dialer with the number already filled in, without placing the
        // call. The number is read from item at the moment of the click.
        switch (v.getId()) {
            case R.id.btn_call:
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +item.getRegistered_phone())));
                break;
            case R.id.btn_call_store:
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +item.getRegistered_store_phone())));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The selected paths arrive as a string list under Define.INTENT_PATH.
        if(requestCode == Define.ALBUM_REQUEST_CODE) {
            // A cancelled picker, or any other result code, is ignored.
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> imagePathList = data.getStringArrayListExtra(Define.INTENT_PATH);

                // The first result creates the adapter, and later results append to it. Selections
                // therefore build up for as long as the grid keeps its adapter.
                if (gv_image.getAdapter() == null) {
                    UploadImageAdapter adapter = new UploadImageAdapter(getContext(), imagePathList);
                    gv_image.setAdapter(adapter);
                } else {
                    ((UploadImageAdapter)gv_image.getAdapter()).addAll(imagePathList);
                }

                // The height is recomputed after every change because the grid is laid out at a
                // fixed height.
                setImageGridHeight();
            }
        }

    }

    /**
     * Uses four columns, each row as tall as the adapter's column width plus 8dp. For 9 images: 9
     * / 4 = 2 with a remainder of 1, so 3 rows, and the height is 3 × (column width + 8dp). With
     * no adapter the layout is left unchanged.
     */
    private void setImageGridHeight() {
        if (gv_image.getAdapter() != null) {
            int length = ((UploadImageAdapter) gv_image.getAdapter()).getCount();
            int column = ((UploadImageAdapter) gv_image.getAdapter()).getColumnWidth();

            int row = length / 4;
            if (length % 4 > 0) {
                row++;
            }

            int height = row * (column + ScreenUtil.getDpToPix(getContext(), 8));
            gv_image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        }
    }
}
