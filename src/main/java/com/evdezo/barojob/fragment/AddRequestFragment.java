/*
 * Builds and submits a property listing form, either blank for a new listing or pre-filled from an
 * existing Request that is fetched again by its id. onCreateView binds the widgets and starts the
 * map. onViewCreated chooses the registrant, fills the top-level category spinner, requests the
 * stored listing when editing, and starts the three-level address cascade, in which each spinner
 * selection loads the next level through onGetAddress. Category and transaction choices in
 * onItemSelected show or hide groups of rows, and two text watchers convert the m² and pyeong area
 * fields into each other. The request button checks the form in a fixed order and sends one
 * Request through AddRequestTask or UpdateRequestTask, whose callbacks close the activity when the
 * status is "0".
 */
package com.evdezo.barojob.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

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
import com.evdezo.barojob.activity.AddRequestActivity;
import com.evdezo.barojob.adapter.RequestOptionCheckAdapter;
import com.evdezo.barojob.adapter.UploadImageAdapter;
import com.evdezo.barojob.asyncTask.AddRequestTask;
import com.evdezo.barojob.asyncTask.GetAddressByApiTask;
import com.evdezo.barojob.asyncTask.GetRequestOptionTask;
import com.evdezo.barojob.asyncTask.GetRequestTask;
import com.evdezo.barojob.asyncTask.UpdateRequestTask;
import com.evdezo.barojob.dialog.SelectMapDialog;
import com.evdezo.barojob.model.Address;
import com.evdezo.barojob.model.Category;
import com.evdezo.barojob.model.Pay;
import com.evdezo.barojob.model.Request;
import com.evdezo.barojob.model.RequestOption;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.CategoryUtil;
import com.evdezo.barojob.utils.ScreenUtil;
import com.evdezo.barojob.utils.ToastUtil;
import com.evdezo.barojob.widget.MainFragment;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.define.Define;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The fragment is its own listener for clicks, date picks, radio changes, spinner selections and
 * every async task and dialog callback. The switches on view ids in onClick, onItemSelected and
 * onCheckedChanged therefore decide what each widget does.
 */
public class AddRequestFragment extends MainFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener
        , TextWatcher, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemSelectedListener
        , AddRequestTask.IAddRequest, GetAddressByApiTask.IGetAddress, GetRequestOptionTask.IGetRequestOption, SelectMapDialog.IOnMapSelectListener
        , GetRequestTask.IGetRequestListener, UpdateRequestTask.IUpdateRequest {
    private EditText et_selling_price, et_deposit_price, et_monthly_price, et_loan_price;
    private EditText et_electric_power, et_floor_height, et_hoist, et_square_measure, et_square_measure_pyeong, et_total_floors, et_floors;
    private EditText et_bathroom_cnt, et_room_cnt, et_purpose, et_recommend_purpose, et_completion_year, et_content;
    private EditText et_registered_nm, et_registered_phone, et_registered_store_nm, et_registered_store_phone, et_registered_email, et_registered_fax;
    private EditText et_title, et_address_details;
    private Button btn_occupancy_date_gb_3, btn_request, btn_add_image, btn_add_location;
    private CheckBox cb_lease_fl, cb_monthly_lease_fl, cb_short_lease_fl;

    private Spinner sp_transaction_type, sp_req_gb;
    private Spinner sp_administration_price, sp_shoppingmall_gb, sp_parking_gb, sp_occupancy_date_gb_2, sp_direction, sp_porch_type, sp_category_1, sp_category_2;
    private Spinner sp_address_1, sp_address_2, sp_address_3;

    private RadioGroup rg_occupancy_date_gb, rg_heating_system;
    private TextView tv_transaction_type, tv_registered_store_nm_lbl;

    private DatePickerDialog datePickerDialog;
    /**
     * dateFormat is the form shown on the date button. onClick strips its dots to get the
     * dateFormatIn form yyyyMMdd, which is the form init parses back, so the two patterns must
     * stay in step.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    private SimpleDateFormat dateFormatIn = new SimpleDateFormat("yyyyMMdd");

    private GridView gv_option, gv_image;
    private ArrayList<Pay> payList = new ArrayList<>();
    private boolean isEventday = false;
    private boolean isAdmin = false;

    private User userItem;

    /**
     * These hold the last values the area watchers parsed or wrote. Each watcher compares both
     * fields with m2Text and peongText. A match means the change came from a watcher's own
     * setText, and that ends the chain of nested calls.
     */
    private float m2 = 0;
    private float peong = 0;
    private String m2Text = "";
    private String peongText = "";
    private int editCount = 0;

    /**
     * Null in add mode. In edit mode it starts as the Request passed to newInstance and init later
     * replaces it with the server copy. Whether it is set decides add or update at submit, and
     * which spinner entries the category and address loaders preselect.
     */
    private Request item;
    /**
     * Stays null until a location is chosen. Submit sends latitude and longitude only when it is
     * set.
     */
    private LatLng reqLatLng = null;
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;

    /**
     * The empty Bundle still gives onViewCreated a non-null getArguments(). The missing "item" key
     * then yields null, which selects add mode.
     */
    public static AddRequestFragment newInstance() {
        AddRequestFragment f = new AddRequestFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    /**
     * The Request travels in the arguments as a Serializable. Until init replaces it,
     * onViewCreated, refreshCategory and the map callback read this argument copy directly.
     */
    public static AddRequestFragment newInstance(Request item) {
        AddRequestFragment f = new AddRequestFragment();
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All widget lookups and listener registrations run here. onViewCreated has not read the
        // arguments yet, so item is still null at this point.
        View view = inflater.inflate(R.layout.fragment_add_reqeust, container, false);

        sp_category_1 = (Spinner) view.findViewById(R.id.sp_category_1);
        sp_category_2 = (Spinner) view.findViewById(R.id.sp_category_2);
        sp_address_1 = (Spinner) view.findViewById(R.id.sp_address_1);
        sp_address_2 = (Spinner) view.findViewById(R.id.sp_address_2);
        sp_address_3 = (Spinner) view.findViewById(R.id.sp_address_3);
        et_address_details = (EditText) view.findViewById(R.id.et_address_details);

        sp_req_gb = (Spinner) view.findViewById(R.id.sp_req_gb);

        sp_transaction_type = (Spinner) view.findViewById(R.id.sp_transaction_type);
        sp_transaction_type.setOnItemSelectedListener(this);
        tv_transaction_type = (TextView) view.findViewById(R.id.tv_transaction_type);
        et_selling_price = (EditText) view.findViewById(R.id.et_selling_price);
        et_deposit_price = (EditText) view.findViewById(R.id.et_deposit_price);
        et_monthly_price = (EditText) view.findViewById(R.id.et_monthly_price);
        et_loan_price = (EditText) view.findViewById(R.id.et_loan_price);
        sp_administration_price = (Spinner) view.findViewById(R.id.sp_administration_price);

        cb_lease_fl = (CheckBox) view.findViewById(R.id.cb_lease_fl);
        cb_monthly_lease_fl = (CheckBox) view.findViewById(R.id.cb_monthly_lease_fl);
        cb_short_lease_fl = (CheckBox) view.findViewById(R.id.cb_short_lease_fl);

        sp_shoppingmall_gb = (Spinner) view.findViewById(R.id.sp_shoppingmall_gb);
        et_electric_power = (EditText) view.findViewById(R.id.et_electric_power);
        et_floor_height = (EditText) view.findViewById(R.id.et_floor_height);
        et_hoist = (EditText) view.findViewById(R.id.et_hoist);
        et_square_measure = (EditText) view.findViewById(R.id.et_square_measure);
        et_square_measure_pyeong = (EditText) view.findViewById(R.id.et_square_measure_pyeong);
        et_total_floors = (EditText) view.findViewById(R.id.et_total_floors);
        et_floors = (EditText) view.findViewById(R.id.et_floors);
        et_room_cnt = (EditText) view.findViewById(R.id.et_room_cnt);
        et_bathroom_cnt = (EditText) view.findViewById(R.id.et_bathroom_cnt);

        sp_direction = (Spinner) view.findViewById(R.id.sp_direction);
        sp_porch_type = (Spinner) view.findViewById(R.id.sp_porch_type);
        et_completion_year = (EditText) view.findViewById(R.id.et_completion_year);
        et_purpose = (EditText) view.findViewById(R.id.et_purpose);
        et_recommend_purpose = (EditText) view.findViewById(R.id.et_recommend_purpose);

        rg_heating_system = (RadioGroup) view.findViewById(R.id.rg_heating_system);
        sp_parking_gb = (Spinner) view.findViewById(R.id.sp_parking_gb);
        rg_occupancy_date_gb = (RadioGroup) view.findViewById(R.id.rg_occupancy_date_gb);
        rg_occupancy_date_gb.setOnCheckedChangeListener(this);
        sp_occupancy_date_gb_2 = (Spinner) view.findViewById(R.id.sp_occupancy_date_gb_2);
        btn_occupancy_date_gb_3 = (Button) view.findViewById(R.id.btn_occupancy_date_gb_3);
        btn_occupancy_date_gb_3.setOnClickListener(this);
        gv_option = (GridView) view.findViewById(R.id.gv_option);

        et_title = (EditText) view.findViewById(R.id.et_title);
        et_content = (EditText) view.findViewById(R.id.et_content);

        btn_add_image = (Button) view.findViewById(R.id.btn_add_image);
        btn_add_image.setOnClickListener(this);
        btn_add_location = (Button) view.findViewById(R.id.btn_add_location);
        btn_add_location.setOnClickListener(this);
        gv_image = (GridView) view.findViewById(R.id.gv_image);
        gv_image.setEmptyView(view.findViewById(R.id.empty_image));

        et_registered_nm = (EditText) view.findViewById(R.id.et_registered_nm);
        et_registered_phone = (EditText) view.findViewById(R.id.et_registered_phone);

        tv_registered_store_nm_lbl = (TextView) view.findViewById(R.id.tv_registered_store_nm_lbl);
        et_registered_store_nm = (EditText) view.findViewById(R.id.et_registered_store_nm);
        et_registered_store_phone = (EditText) view.findViewById(R.id.et_registered_store_phone);
        et_registered_email = (EditText) view.findViewById(R.id.et_registered_email);
        et_registered_fax = (EditText) view.findViewById(R.id.et_registered_fax);
        btn_request = (Button) view.findViewById(R.id.btn_request);
        btn_request.setOnClickListener(this);


        //spinner
        sp_req_gb.setOnItemSelectedListener(this);
        // These spinners report to onItemSelected, which switches on the spinner's id. The
        // category and address spinners cascade from there by loading the next level.
        sp_category_1.setOnItemSelectedListener(this);
        sp_category_2.setOnItemSelectedListener(this);
        sp_address_1.setOnItemSelectedListener(this);
        sp_address_2.setOnItemSelectedListener(this);
        sp_address_3.setOnItemSelectedListener(this);


        //맵 프래그먼트
        mapFragment = SupportMapFragment.newInstance();
        // The map fragment is placed into R.id.frame_map as a child of this fragment.
        getChildFragmentManager().beginTransaction().replace(R.id.frame_map, mapFragment).commit();
        // The callback reads item when the map becomes ready, and onViewCreated assigns item. In
        // edit mode the stored coordinates go through the same OnSelectedLocation path a dialog
        // pick uses. That also sets reqLatLng, so a location the user leaves alone is still
        // submitted.
        if (mapFragment != null) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    if (map != null) {
                        googleMap = map;

                        googleMap.getUiSettings().setZoomControlsEnabled(true);
                        if (item != null) {
                            LatLng ll = new LatLng(item.getReq_latitude(), item.getReq_longitude());
                            OnSelectedLocation(item.getReq_code_full_nm(), ll, null);
                        }
                    }
                }
            });
        }

        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Null when the fragment came from the no-argument newInstance.
        item = (Request) getArguments().getSerializable("item");

        // The activity's user becomes the registrant only when its id is positive; otherwise
        // userItem stays null. isAdmin is read whenever the host is AddRequestActivity.
        if (getActivity() != null && getActivity() instanceof AddRequestActivity) {
            User userItem = ((AddRequestActivity) getActivity()).getUserItem();
            if (userItem != null && userItem.getId() > 0) {
                this.userItem = userItem;
            }
            isAdmin = ((AddRequestActivity) getActivity()).isAdmin();
        }

        // Fills in the registrant's name and phone, falling back to MainApplication.mUser. In edit
        // mode init later overwrites both with the stored registrant.
        if (this.userItem != null && this.userItem.getId() != 0) {
            et_registered_nm.setText(this.userItem.getUser_nm());
            et_registered_phone.setText(this.userItem.getPhone());

        } else {
            et_registered_nm.setText(MainApplication.mUser.getUser_nm());
            et_registered_phone.setText(MainApplication.mUser.getPhone());
        }


        //datepicker//날짜 선택
        Calendar c = Calendar.getInstance();
        // The picker opens on today's date. onDateSet receives the chosen date and writes it onto
        // the occupancy date button.
        datePickerDialog = new DatePickerDialog(getContext(), android.R.style.Theme_Holo_Light_Dialog_MinWidth, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        datePickerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        // The top-level category spinner is filled first; in edit mode it preselects the argument
        // Request's parent id. refresh then fetches the full row asynchronously, and the address
        // cascade starts at level 1 with no parent code.
        refreshCategory(0);
        if (item != null) {
            //아이템셋팅
            refresh();
        }
        refreshAddress(1, null);


        //면적 단위 이벤트
        et_square_measure.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editCount = 0;

                if (editCount == 0) {
                    // Trace for typing 3 when both fields were in step: the text differs from
                    // m2Text, so m2 becomes 3 and m2Text "3". peong is (int)(3 × 0.3025 × 100) =
                    // 90, so 0.9. The nested setText("3") finds both fields matching their
                    // recorded texts and stops. Writing "0.9" into the pyeong field matches
                    // peongText and m2Text, so the pyeong watcher does not convert.
                    if (!et_square_measure.getText().toString().equals(m2Text) || !et_square_measure_pyeong.getText().toString().equals(peongText)) {

                        try {
                            // The m² unit text is stripped before parsing and before m2Text is
                            // recorded, so the stored value and the text written back are the bare
                            // number.
                            m2 = Float.valueOf(et_square_measure.getText().toString().replaceAll("m²", ""));
                            m2Text = et_square_measure.getText().toString().replaceAll("m²", "");
                            //소수점 둘째자리까지 남기는 계산(여기서는 형변환에 주의해야함.)
                            peong = (float) ( ((int) (m2 * 0.3025f * 100)) / 100.0);


                            if ((m2Text.equals(""))&&(m2Text.equals(0))&&(m2Text.equals(0.0))) {
                                m2Text = "";
                            } else {
                                m2Text = m2Text;
                            }

                            //면적
                            et_square_measure.setText(m2Text);
                            // Rewriting the text puts the cursor at the start, so it is moved back
                            // to the end to let typing continue.
                            et_square_measure.setSelection(et_square_measure.length());

                            peongText = peong + "";
                            et_square_measure_pyeong.setText(peongText);


                        } catch (Exception e) {
                            m2Text = "";
                            if (m2Text.equals("")) {
                                et_square_measure_pyeong.setText("");
                            }

                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        //평이벤트
        et_square_measure_pyeong.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editCount = 1;

                if (editCount == 1) {
                    if (!et_square_measure_pyeong.getText().toString().equals(peongText) || !et_square_measure.getText().toString().equals(m2Text)) {

                        try {
                            // The pyeong unit character is stripped the same way before parsing
                            // and recording.
                            peong = Float.valueOf(et_square_measure_pyeong.getText().toString().replaceAll("평", ""));
                            peongText = et_square_measure_pyeong.getText().toString().replaceAll("평", "");
                            //소수점 둘째자리까지 남기는 계산(여기서는 형변환에 주의해야함.)
                            m2 = (float) ( ((int) (peong * 3.305f * 100)) / 100.0);

                            if ((peongText.equals(""))&&(peongText.equals(0))&&(peongText.equals(0.0))) {
                                peongText = "";
                            } else {
                                peongText = peongText;
                            }

                            //평
                            et_square_measure_pyeong.setText(peongText);
                            et_square_measure_pyeong.setSelection(et_square_measure_pyeong.length());

                            m2Text = m2 + "";

                            et_square_measure.setText(m2Text);


                        } catch (Exception e) {
                            // On unparsable pyeong text the m² field is emptied. Through the m²
                            // watcher's failure path this empties the pyeong field too, and the
                            // recorded texts then match and stop further calls.
                            peongText = "";
                            if (peongText.equals("")) {
                                et_square_measure.setText("");
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void refresh() {

        // Starts GetRequestTask with a filter that carries only the current item's id. The result
        // arrives in onGetRequest.
        Request filter = new Request();
        filter.setId(item.getId());

        new GetRequestTask(getContext(), filter, "", this).execute();
    }

    @Override
    public void onGetRequest(ArrayList<Request> list) {
        // An async result can arrive after the fragment has left its activity, so the widgets are
        // touched only while it is attached.
        if (!isAdded()) return;
        if (list != null && list.size() == 1) {
            // The form is filled from the returned row once the lookup returns exactly one row.
            // Any other count, or null, leaves the form as it is.
            init(list.get(0));
        }
    }


    /**
     * Copies each stored field into the form. Enumerated values are stored 1-based and map to
     * spinner position value - 1; 0 or less leaves the spinner alone. Text-valued choices select
     * the first equal entry in their resource string array. Changing the transaction and info
     * spinners here then fires onItemSelected, which shows the matching price and store-name rows.
     */
    public void init(Request item) {
        this.item = item;
        et_address_details.setText(item.getReq_address_details());

        //정보
        if (item.getReq_gb() > 0) sp_req_gb.setSelection(item.getReq_gb() - 1);

        //거래
        if (item.getTransaction_type() > 0)
            sp_transaction_type.setSelection(item.getTransaction_type() - 1);
        // Long values print with %d, so an unset price shows as 0 rather than as an empty field.
        et_selling_price.setText(String.format("%d", item.getSelling_price()));
        et_deposit_price.setText(String.format("%d", item.getDeposit_price()));
        et_monthly_price.setText(String.format("%d", item.getMonthly_price()));
        et_loan_price.setText(String.format("%d", item.getLoan_price()));
        // The string array is read again on each pass. An administration price that is not in the
        // array leaves the spinner on its current entry.
        for (int i = 0; i < getResources().getStringArray(R.array.administration_price).length; i++) {
            if (getResources().getStringArray(R.array.administration_price)[i].equals(item.getAdministration_price())) {
                sp_administration_price.setSelection(i);
                break;
            }
        }
        // Flags are stored as the strings Y and N. Anything other than Y, null included, leaves
        // the box unchecked.
        cb_lease_fl.setChecked("Y".equals(item.getLease_fl()));
        cb_monthly_lease_fl.setChecked("Y".equals(item.getMonthly_lease_fl()));
        cb_short_lease_fl.setChecked("Y".equals(item.getShort_lease_fl()));

        //쇼핑몰구분
        if (item.getShoppingmall_gb() > 0) sp_shoppingmall_gb.setSelection(item.getShoppingmall_gb() - 1);


        //매물정보
        et_electric_power.setText(String.format("%.2f", item.getElectric_power()));
        et_floor_height.setText(String.format("%.2f", item.getFloor_height()));
        et_hoist.setText(String.format("%.2f", item.getHoist()));
        et_square_measure.setText(String.format("%.2f", item.getSquare_measure()));
        // Same two-decimal truncation as the watchers. It is set after the m² text, and peongText
        // is recorded first, so the pyeong watcher sees its own text and the m² field and does
        // not convert again.
        float peong = ( (float) ( ((int) (item.getSquare_measure() * 0.3025f * 100)) / 100.0));
        peongText = String.format("%.2f", peong);
        et_square_measure_pyeong.setText(String.format("%.2f", peong));


        // Integer fields go through String.valueOf, so zero appears as 0.
        et_total_floors.setText(String.valueOf(item.getTotal_floors()));
        et_floors.setText(String.valueOf(item.getFloors()));
        et_room_cnt.setText(String.valueOf(item.getRoom_cnt()));
        et_bathroom_cnt.setText(String.valueOf(item.getBathroom_cnt()));
        //position

        for (int i = 0; i < getResources().getStringArray(R.array.direction).length; i++) {
            if (getResources().getStringArray(R.array.direction)[i].equals(item.getDirection())) {
                sp_direction.setSelection(i);
                break;
            }
        }

        for (int i = 0; i < getResources().getStringArray(R.array.porch_type).length; i++) {
            if (getResources().getStringArray(R.array.porch_type)[i].equals(item.getPorch_type())) {
                sp_porch_type.setSelection(i);
                break;
            }
        }
        et_completion_year.setText(String.valueOf(item.getCompletion_year()));


        // Heating values 1 to 3 check the matching radio button. Any other value leaves the group
        // as it was.
        if (item.getHeating_system() == 1) {
            rg_heating_system.check(R.id.rb_heating_system_1);
        } else if (item.getHeating_system() == 2) {
            rg_heating_system.check(R.id.rb_heating_system_2);
        } else if (item.getHeating_system() == 3) {
            rg_heating_system.check(R.id.rb_heating_system_3);
        }

        if (item.getParking_gb() > 0) sp_parking_gb.setSelection(item.getParking_gb() - 1);

        //입주예정일구분
        if (item.getOccupancy_date_gb() == 1) {
            rg_occupancy_date_gb.check(R.id.rb_occupancy_date_gb_1);
        } else if (item.getOccupancy_date_gb() == 2) {
            // For type 2 the stored occupancy text is matched against the entries of the
            // occupancy_date_gb_2 array.
            rg_occupancy_date_gb.check(R.id.rb_occupancy_date_gb_2);

            for (int i = 0; i < getResources().getStringArray(R.array.occupancy_date_gb_2).length; i++) {
                if (getResources().getStringArray(R.array.occupancy_date_gb_2)[i].equals(item.getOccupancy_date())) {
                    sp_occupancy_date_gb_2.setSelection(i);
                    break;
                }
            }
        } else if (item.getOccupancy_date_gb() == 3) {
            // Checking type 3 fires onCheckedChanged, which shows the date button and clicks it,
            // so the date picker opens. The stored date is then written onto the button.
            rg_occupancy_date_gb.check(R.id.rb_occupancy_date_gb_3);
            try {
                // Stored dates use yyyyMMdd and are shown as yyyy.MM.dd, which onClick turns back
                // by removing the dots. A date that fails to parse leaves the button text
                // unchanged.
                btn_occupancy_date_gb_3.setText(dateFormat.format(dateFormatIn.parse(item.getOccupancy_date())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        et_purpose.setText(item.getPurpose());
        et_recommend_purpose.setText(item.getRecommend_purpose());

        et_title.setText(item.getTitle());
        et_content.setText(item.getContent());

        // The stored registrant replaces the one filled in from the user in onViewCreated.
        et_registered_nm.setText(item.getRegistered_nm());
        et_registered_phone.setText(item.getRegistered_phone());
        et_registered_store_nm.setText(item.getRegistered_store_nm());
        et_registered_store_phone.setText(item.getRegistered_store_phone());
        et_registered_email.setText(item.getRegistered_email());
        et_registered_fax.setText(item.getRegistered_fax());

        //이미지
        if (item.getImage_paths() != null && !item.getImage_paths().equals("")) {
            // image_paths is a comma-separated list of server paths. Each becomes a full URL
            // through the base_url format string with a leading slash. The grid gets a new adapter
            // built with false as its third argument, unlike the picker results added in
            // onActivityResult.
            String[] ary = item.getImage_paths().split(",");
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < ary.length; i++) {
                list.add(getString(R.string.base_url, "/" + ary[i]));
            }
            UploadImageAdapter adapter = new UploadImageAdapter(getContext(), list, false);
            gv_image.setAdapter(adapter);
        }
    }


    /**
     * Fills one of the two category spinners from CategoryUtil. An id of 0 or less fills the
     * top-level spinner, with a placeholder of id 0 in front, and preselects item's parent id. A
     * positive id fills the subcategory spinner with that category's children and preselects
     * item's category id. An empty or null list clears the spinner that would have been filled.
     */
    public void refreshCategory(long category_id) {
        ArrayList<Category> list = CategoryUtil.getCategoryList(category_id);
        if (list != null && list.size() > 0) {
            if (category_id <= 0) {
                Category item = new Category();
                item.setId(0);
                item.setCategory_nm("선택해주세요.");
                // onItemSelected and onClick treat the placeholder's id 0 as no top-level choice.
                list.add(0, item);

                ArrayAdapter<Category> adapter = new ArrayAdapter<Category>(getContext(), android.R.layout.simple_spinner_dropdown_item, list);
                sp_category_1.setAdapter(adapter);
                for (int i = 0; i < list.size(); i++) {
                    if (this.item != null && this.item.getParent_id() == list.get(i).getId()) {
                        sp_category_1.setSelection(i);
                        break;
                    }
                }

            } else {
                ArrayAdapter<Category> adapter = new ArrayAdapter<Category>(getContext(), android.R.layout.simple_spinner_dropdown_item, list);
                sp_category_2.setAdapter(adapter);
                for (int i = 0; i < list.size(); i++) {
                    if (this.item != null && this.item.getCategory_id() == list.get(i).getId()) {
                        sp_category_2.setSelection(i);
                        break;
                    }
                }
            }
        } else {
            if (category_id > 0)
                sp_category_2.setAdapter(null);
            else
                sp_category_1.setAdapter(null);
        }
    }

    /**
     * The option list is loaded for the top-level category. The request id is 0 in add mode and
     * the item's id when editing, and the result arrives in onGetRequestOption.
     */
    public void refreshRequestOption(long category_id) {
        long request_id = 0;
        if (item != null) {
            request_id = item.getId();
        }
        new GetRequestOptionTask(getContext(), category_id, request_id, this).execute();
    }

    @Override
    public void onGetRequestOption(ArrayList<RequestOption> list) {
        if (!isAdded()) return;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // check_fl Y marks an option as checked, so the adapter starts with those options
                // ticked.
                list.get(i).setCheck("Y".equals(list.get(i).getCheck_fl()));
            }

            RequestOptionCheckAdapter adapter = new RequestOptionCheckAdapter(getContext(), list);
            gv_option.setAdapter(adapter);
            // Three options fit per row at 38dp each. For 7 options, 7 / 3 gives 2 rows plus 1 for
            // the remainder, so 3 rows and 114dp. A null list hides the grid by giving it zero
            // height.
            int rowCnt = list.size() / 3;
            if ((list.size() % 3) > 0) rowCnt++;
            gv_option.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getDpToPix(getContext(), 38) * rowCnt));
        } else {
            gv_option.setAdapter(null);
            gv_option.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_image:
                // Opens the FishBun album picker for up to 20 images, in three columns, with the
                // camera enabled. The chosen paths come back in onActivityResult.
                FishBun.with(this)
                        .setPickerCount(20)
                        .setPickerSpanCount(3)
                        .setActionBarColor(Color.parseColor("#3F51B5"), Color.parseColor("#303F9F"))
                        .textOnImagesSelectionLimitReached("Limit Reached!")
                        .textOnNothingSelected("Nothing Selected")
                        .setButtonInAlbumActiviy(true)
                        .setCamera(true)
                        .startAlbum();
                break;

            case R.id.btn_add_location:

                // When a level-2 address is selected, its full name seeds the dialog's search. The
                // chosen point comes back through OnSelectedLocation.
                SelectMapDialog selectMapDialog = new SelectMapDialog(getContext(), this);

                if (sp_address_2.getAdapter() != null && sp_address_2.getSelectedItem() instanceof Address) {
                    selectMapDialog.setSearchText(((Address) sp_address_2.getSelectedItem()).getCode_full_nm());
                }
                selectMapDialog.show(getActivity().getSupportFragmentManager(), "select_map");

                break;

            case R.id.btn_occupancy_date_gb_3:
                datePickerDialog.show();
                break;
            case R.id.btn_request:
                // Submission needs a subcategory. The checks then run in form order, and the first
                // missing value shows a toast and returns, so nothing is sent until every required
                // field passes. Which fields are required depends on the transaction type, the
                // top-level id held in the subcategory's parent_id, and the registrant type.
                if (sp_category_2.getAdapter() != null && sp_category_2.getSelectedItem() != null) {
                    //카테고리
                    Category item = (Category) sp_category_2.getSelectedItem();
                    long category_id = item.getId();
                    // category_parent_id selects the rules below. 7 needs power, floor height and
                    // hoist. 1 to 5 and 8 need total floors and floor. 1 and 2 need room and
                    // bathroom counts. 2, 3, 5 and 8 need the completion year. 7 and 8 need both
                    // purpose fields.
                    long category_parent_id = item.getParent_id();

                    //지역
                    String req_address_code = "";
                    // A level-3 address is required. With no selected entry the code stays empty
                    // and submission stops.
                    if (sp_address_3.getSelectedItem() != null) {
                        req_address_code = ((Address) sp_address_3.getSelectedItem()).getCode();
                    }
                    if (req_address_code.equals("")) {
                        ToastUtil.show(getActivity(), " 주소를 입력해주세요.");
                        return;
                    }
                    String req_address_details = et_address_details.getText().toString();

                    //종류
                    int req_gb = sp_req_gb.getSelectedItemPosition() + 1;

                    //거래구분
                    int transaction_type = sp_transaction_type.getSelectedItemPosition() + 1;


                    // Spinner positions become 1-based codes, matching init's value - 1 mapping.
                    // Commas are removed before parsing, so 1,000 becomes 1000. The selling price
                    // is read only for transaction type 1; any other type sends 0, even if the
                    // hidden field holds text.
                    long selling_price = 0;
                    String selling_price_text = et_selling_price.getText().toString();
                    selling_price_text = selling_price_text.replace(",", "");
                    if (transaction_type == 1) {
                        if (selling_price_text.equals("")) {
                            ToastUtil.show(getContext(), "매매가격을 입력해주세요.");
                            return;
                        } else {
                            selling_price = Long.valueOf(selling_price_text);
                        }
                    }


                    long deposit_price = 0;
                    String deposit_price_text = et_deposit_price.getText().toString();
                    deposit_price_text = deposit_price_text.replace(",", "");
                    // Deposit is required for types 2 to 4 but is parsed whenever the field is not
                    // empty, so a leftover deposit is still sent for type 1. Monthly rent below
                    // follows the same pattern for types 3 and 4.
                    if (transaction_type == 2 || transaction_type == 3 || transaction_type == 4) {
                        if (deposit_price_text.equals("")) {
                            ToastUtil.show(getContext(), "보증금을 입력해주세요.");
                            return;
                        }
                    }
                    if (!deposit_price_text.equals("")) {
                        deposit_price = Long.valueOf(deposit_price_text);
                    }


                    long monthly_price = 0;
                    String monthly_price_text = et_monthly_price.getText().toString();
                    monthly_price_text = monthly_price_text.replace(",", "");
                    if (transaction_type == 3 || transaction_type == 4) {
                        if (monthly_price_text.equals("")) {
                            ToastUtil.show(getContext(), "월세를 입력해주세요.");
                            return;
                        }

                    }
                    if (!monthly_price_text.equals("")) {
                        monthly_price = Long.valueOf(monthly_price_text);
                    }


                    String loan_price_text = et_loan_price.getText().toString();
                    loan_price_text = loan_price_text.replace(",", "");
                    // An empty loan field counts as 0; the loan is never required.
                    if (loan_price_text.equals("")) loan_price_text = "0";
                    long loan_price = Long.valueOf(loan_price_text);

                    // Administration price, direction and porch type are sent as the selected
                    // entry's text, the same text init matches against the string arrays.
                    String administration_price = sp_administration_price.getSelectedItem().toString();
                    String lease_fl = (cb_lease_fl.isChecked() ? "Y" : "N");
                    String monthly_lease_fl = (cb_monthly_lease_fl.isChecked() ? "Y" : "N");
                    String short_lease_fl = (cb_short_lease_fl.isChecked() ? "Y" : "N");
                    int shoppingmall_gb = sp_shoppingmall_gb.getSelectedItemPosition() + 1;

                    // Area is required for every category. It is parsed as the m² value only after
                    // the category-7 checks.
                    String square_measure_text = et_square_measure.getText().toString();
                    if (square_measure_text.equals("")) {
                        ToastUtil.show(getContext(), "면적을 입력해주세요.");
                        return;
                    }


                    //전력,층고,호이스트
                    double electric_power = 0;
                    String electric_power_text = et_electric_power.getText().toString();
                    if (category_parent_id == 7) {
                        if (electric_power_text.equals("")) {
                            ToastUtil.show(getContext(), "전력을 입력해주세요.");
                            return;
                        } else {
                            electric_power = Double.valueOf(electric_power_text);
                        }
                    }


                    double floor_height = 0;
                    String floor_height_text = et_floor_height.getText().toString();
                    if (category_parent_id == 7) {
                        if (floor_height_text.equals("")) {
                            ToastUtil.show(getContext(), "층고를 입력해주세요.");
                            return;
                        } else {
                            floor_height = Double.valueOf(floor_height_text);
                        }
                    }


                    double hoist = 0;
                    String hoist_text = et_hoist.getText().toString();
                    if (category_parent_id == 7) {
                        if (hoist_text.equals("")) {
                            ToastUtil.show(getContext(), "호이스트를 입력해주세요.");
                            return;
                        } else {
                            hoist = Double.valueOf(hoist_text);
                        }
                    }

                    double square_measure = Double.valueOf(square_measure_text);

                    int total_floors = 0;
                    String total_floors_text = et_total_floors.getText().toString();
                    if (category_parent_id == 1 || category_parent_id == 2 || category_parent_id == 3 || category_parent_id == 4 || category_parent_id == 5 || category_parent_id == 8) {
                        if (total_floors_text.equals("")) {
                            ToastUtil.show(getContext(), "총층수를 입력해주세요.");
                            return;
                        }
                    }
                    if (!total_floors_text.equals("")) {
                        total_floors = Integer.valueOf(total_floors_text);
                    }


                    int floors = 0;
                    String floors_text = et_floors.getText().toString();
                    if (category_parent_id == 1 || category_parent_id == 2 || category_parent_id == 3 || category_parent_id == 4 || category_parent_id == 5 || category_parent_id == 8) {
                        if (floors_text.equals("")) {
                            ToastUtil.show(getContext(), "해당층을 입력해주세요.");
                            return;
                        }
                    }
                    if (!floors_text.equals("")) {
                        floors = Integer.valueOf(floors_text);
                    }


                    int room_cnt = 0;
                    String room_cnt_text = et_room_cnt.getText().toString();
                    if (category_parent_id == 1 || category_parent_id == 2) {
                        if (room_cnt_text.equals("")) {
                            ToastUtil.show(getContext(), "방개수를 입력해주세요.");
                            return;
                        }
                    }
                    if (!room_cnt_text.equals("")) {
                        room_cnt = Integer.valueOf(room_cnt_text);
                    }


                    int bathroom_cnt = 0;
                    String bathroom_cnt_text = et_bathroom_cnt.getText().toString();
                    if (category_parent_id == 1 || category_parent_id == 2) {
                        if (bathroom_cnt_text.equals("")) {
                            ToastUtil.show(getContext(), "욕실수를 입력해주세요.");
                            return;
                        }
                    }
                    if (!bathroom_cnt_text.equals("")) {
                        bathroom_cnt = Integer.valueOf(bathroom_cnt_text);
                    }


                    String direction = sp_direction.getSelectedItem().toString();


                    int completion_year = 0;
                    String completion_year_text = et_completion_year.getText().toString();
                    if (category_parent_id == 2 || category_parent_id == 3 || category_parent_id == 5 || category_parent_id == 8) {
                        if (completion_year_text.equals("")) {
                            ToastUtil.show(getContext(), "준공연도를 입력해주세요.");
                            return;
                        }
                    }
                    if (!completion_year_text.equals("")) {
                        completion_year = Integer.valueOf(completion_year_text);
                    }
                    String purpose = et_purpose.getText().toString();
                    if (category_parent_id == 7 || category_parent_id == 8) {
                        if (purpose.equals("")) {
                            ToastUtil.show(getContext(), "현재용도를 입력해주세요.");
                            return;
                        }
                    }
                    String recommend_purpose = et_recommend_purpose.getText().toString();
                    if (category_parent_id == 7 || category_parent_id == 8) {
                        if (recommend_purpose.equals("")) {
                            ToastUtil.show(getContext(), "추천용도를 입력해주세요.");
                            return;
                        }
                    }

                    String porch_type = sp_porch_type.getSelectedItem().toString();

                    int heating_system;
                    // An unchecked group reports -1 and falls to the default, so heating and
                    // occupancy type are sent as 1 when nothing is chosen.
                    switch (rg_heating_system.getCheckedRadioButtonId()) {
                        case R.id.rb_heating_system_2:
                            heating_system = 2;
                            break;
                        case R.id.rb_heating_system_3:
                            heating_system = 3;
                            break;
                        default:
                            heating_system = 1;
                    }

                    int parking_gb = sp_parking_gb.getSelectedItemPosition() + 1;

                    int occupancy_date_gb;
                    switch (rg_occupancy_date_gb.getCheckedRadioButtonId()) {
                        case R.id.rb_occupancy_date_gb_2:
                            occupancy_date_gb = 2;
                            break;
                        case R.id.rb_occupancy_date_gb_3:
                            occupancy_date_gb = 3;
                            break;
                        default:
                            occupancy_date_gb = 1;
                    }
                    String occupancy_date = "";
                    // Type 2 sends the chosen spinner text. Type 3 needs a picked date, and button
                    // text shorter than five characters counts as no date. Removing the dots turns
                    // the shown yyyy.MM.dd into the yyyyMMdd form that init parses.
                    if (occupancy_date_gb == 2) {
                        occupancy_date = sp_occupancy_date_gb_2.getSelectedItem().toString();
                    } else if (occupancy_date_gb == 3) {
                        occupancy_date = btn_occupancy_date_gb_3.getText().toString();
                        if (occupancy_date.length() < 5) {
                            ToastUtil.show(getContext(), "입주가능일 날짜를 입력해주세요.");
                            return;
                        }
                        occupancy_date = occupancy_date.replace(".", "");
                    }


                    // Checked option ids are joined with commas, so ids 3, 7 and 9 give "3,7,9".
                    // No adapter, or no checked option, gives an empty string.
                    String requestoption_ids = "";
                    if (gv_option.getAdapter() != null && gv_option.getAdapter().getCount() > 0) {
                        ArrayList<RequestOption> options = ((RequestOptionCheckAdapter) gv_option.getAdapter()).getCheckItems();

                        for (int i = 0; i < options.size(); i++) {
                            if (i > 0) {
                                requestoption_ids += ",";
                            }
                            requestoption_ids += options.get(i).getId();
                        }
                    }

                    String title = et_title.getText().toString();
                    if (title.equals("")) {
                        ToastUtil.show(getContext(), "제목을 입력해주세요.");
                        return;
                    }
                    String content = et_content.getText().toString();
                    if (content.equals("")) {
                        ToastUtil.show(getContext(), "상세설명을 입력해주세요.");
                        return;
                    }
                    ArrayList<String> uploadImageList = new ArrayList<>();
                    // The image entries come from the grid adapter. They can mix server URLs set
                    // by init with local paths added from the picker.
                    if (gv_image.getAdapter() != null && gv_image.getAdapter().getCount() > 0) {
                        uploadImageList = ((UploadImageAdapter) gv_image.getAdapter()).getItems();
                    }

                    String registered_store_nm = et_registered_store_nm.getText().toString();
                    // Registrant types 2 to 4 require a store name, each with its own message.
                    // Type 1 does not, and initReqGb hides the field for that type.
                    if (req_gb == 2 || req_gb == 3 || req_gb == 4) {
                        if (registered_store_nm.equals("")) {
                            if (req_gb == 2) {
                                ToastUtil.show(getContext(), "공인중개소명을 입력해주세요.");
                            } else if (req_gb == 3) {
                                ToastUtil.show(getContext(), "건설회사(분양/대행)을 입력해주세요.");
                            } else if (req_gb == 4) {
                                ToastUtil.show(getContext(), "법인부동산명을 입력해주세요.");
                            }

                            return;
                        }
                    }
                    String registered_nm = et_registered_nm.getText().toString();
                    if (registered_nm.equals("")) {
                        ToastUtil.show(getContext(), "등록자 이름을 입력해주세요.");
                        return;
                    }
                    String registered_phone = et_registered_phone.getText().toString();
                    if (registered_phone.equals("")) {
                        ToastUtil.show(getContext(), "등록자 휴대폰번호를 입력해주세요.");
                        return;
                    }
                    String registered_store_phone = et_registered_store_phone.getText().toString();
                    String registered_email = et_registered_email.getText().toString();
                    String registered_fax = et_registered_fax.getText().toString();

                    // The Request is built fresh from the form. The id or user id is added below
                    // depending on the mode, and coordinates only when a location has been chosen.
                    Request filter = new Request();
                    filter.setCategory_id(category_id);
                    filter.setReq_address_code(req_address_code);
                    filter.setReq_address_details(req_address_details);
                    if (reqLatLng != null) {
                        filter.setReq_latitude(reqLatLng.latitude);
                        filter.setReq_longitude(reqLatLng.longitude);
                    }
                    filter.setReq_gb(req_gb);
                    filter.setTransaction_type(transaction_type);
                    filter.setSelling_price(selling_price);
                    filter.setDeposit_price(deposit_price);
                    filter.setMonthly_price(monthly_price);
                    filter.setLoan_price(loan_price);
                    filter.setAdministration_price(administration_price);
                    filter.setLease_fl(lease_fl);
                    filter.setMonthly_lease_fl(monthly_lease_fl);
                    filter.setShort_lease_fl(short_lease_fl);
                    filter.setShoppingmall_gb(shoppingmall_gb);
                    filter.setElectric_power(electric_power);
                    filter.setFloor_height(floor_height);
                    filter.setHoist(hoist);
                    filter.setSquare_measure(square_measure);
                    filter.setTotal_floors(total_floors);
                    filter.setFloors(floors);
                    filter.setRoom_cnt(room_cnt);
                    filter.setBathroom_cnt(bathroom_cnt);
                    filter.setDirection(direction);
                    filter.setPorch_type(porch_type);
                    filter.setCompletion_year(completion_year);
                    filter.setHeating_system(heating_system);
                    filter.setParking_gb(parking_gb);
                    filter.setOccupancy_date_gb(occupancy_date_gb);
                    filter.setOccupancy_date(occupancy_date);
                    filter.setPurpose(purpose);
                    filter.setRecommend_purpose(recommend_purpose);
                    filter.setRequestoption_ids(requestoption_ids);
                    filter.setTitle(title);
                    filter.setContent(content);
                    filter.setUploadImageList(uploadImageList);

                    filter.setRegistered_store_nm(registered_store_nm);
                    filter.setRegistered_nm(registered_nm);
                    filter.setRegistered_phone(registered_phone);
                    filter.setRegistered_store_phone(registered_store_phone);
                    filter.setRegistered_email(registered_email);
                    filter.setRegistered_fax(registered_fax);


                    // Add mode attaches the registrant's user id only when the activity supplied a
                    // user with a positive id. Edit mode instead sends the loaded item's id, so
                    // UpdateRequestTask works on that row.
                    if (this.item == null) {
                        if (userItem != null && userItem.getId() > 0) {
                            filter.setUser_id(userItem.getId());
                        }

                        new AddRequestTask(getContext(), filter, this).execute();
                    } else {

                        filter.setId(this.item.getId());
                        new UpdateRequestTask(getContext(), filter, this).execute();
                    }

                } else if (((Category) sp_category_1.getSelectedItem()).getId() == 0) {
                    // No usable subcategory: if the top-level choice is the placeholder, the
                    // top-level dropdown opens; otherwise the subcategory dropdown opens. Each
                    // comes with a prompt to choose.
                    sp_category_1.performClick();
                    ToastUtil.show(getContext(), "대분류를 선택해주세요.");
                } else {
                    sp_category_2.performClick();
                    ToastUtil.show(getContext(), "상세분류를 선택해주세요.");
                }
                break;
        }
    }

    @Override
    public void onAddRequest(RequestResult result, Request item) {
        // A status of "0" counts as success: the activity finishes and returns RESULT_OK to
        // whatever started it. Any other status, or a null result, only shows the failure message
        // and keeps the form open.
        if (result != null && "0".equals(result.get_STATUS())) {
            ToastUtil.show(getContext(), getString(R.string.add_success_msg));
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            ToastUtil.show(getContext(), getString(R.string.add_fail_msg));
        }
    }

    @Override
    public void onUpdateRequest(RequestResult result, Request item) {
        // Handles the result the same way as onAddRequest, using the update messages.
        if (result != null && "0".equals(result.get_STATUS())) {
            ToastUtil.show(getContext(), getString(R.string.update_success_msg));
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            ToastUtil.show(getContext(), getString(R.string.update_fail_msg));
        }
    }


    /**
     * Level 1 takes a null parent code. Levels 2 and 3 are requested from onItemSelected with the
     * code of the entry chosen one level up.
     */
    public void refreshAddress(int level, String parentCode) {
        new GetAddressByApiTask(getContext(), level, parentCode, this).execute();
    }

    @Override
    public void onGetAddress(ArrayList<Address> list, int level, String parent_code) {
        if (!isAdded()) return;
        // Setting a new adapter makes the spinner report a selection, and that selection requests
        // the next level. Refilling one level therefore also refreshes the levels below it.
        if (list != null && list.size() > 0) {
            ArrayAdapter<Address> adapter = new ArrayAdapter<Address>(getContext(), android.R.layout.simple_spinner_dropdown_item, list);
            if (level == 1) {
                sp_address_1.setAdapter(adapter);

                if (item != null) {
                    String b_code = item.getReq_address_code();
                    for (int i = 0; i < list.size(); i++) {
                        Address address = list.get(i);
                        // In edit mode each level preselects the entry that agrees with the stored
                        // address code. Level 1 compares the first 2 characters and level 2 the
                        // first 5. For example, a stored code starting AB12 selects the level-1
                        // entry whose code starts with AB.
                        if (address.getCode() != null && b_code != null && address.getCode().substring(0, 2).equals(b_code.substring(0, 2))) {
                            sp_address_1.setSelection(i);
                            break;
                        }
                    }
                }

            } else if (level == 2) {
                sp_address_2.setAdapter(adapter);

                if (item != null) {
                    String b_code = item.getReq_address_code();
                    for (int i = 0; i < list.size(); i++) {
                        Address address = list.get(i);
                        if (address.getCode() != null && b_code != null && address.getCode().substring(0, 5).equals(b_code.substring(0, 5))) {
                            sp_address_2.setSelection(i);
                            break;
                        }
                    }


                }

            } else if (level == 3) {
                sp_address_3.setAdapter(adapter);
                if (item != null) {
                    String b_code = item.getReq_address_code();
                    for (int i = 0; i < list.size(); i++) {
                        // Level 3 needs an exact match with the stored address code.
                        if (list.get(i).getCode().equals(b_code)) {
                            sp_address_3.setSelection(i);
                            break;
                        }
                    }
                }
            }
        } else {
            // An empty or null list clears only that level's spinner. The lower spinners are not
            // cleared here.
            if (level == 1)
                sp_address_1.setAdapter(null);
            else if (level == 2)
                sp_address_2.setAdapter(null);
            else if (level == 3)
                sp_address_3.setAdapter(null);
        }
    }


    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months start at 0 like Calendar's, so the values go straight to Calendar.set.
        // The button then shows yyyy.MM.dd, which meets onClick's five-character minimum.
        Calendar c = Calendar.getInstance();
        c.set(year, month, dayOfMonth);
        btn_occupancy_date_gb_3.setText(dateFormat.format(c.getTime()));
    }

    /**
     * Returns whether the whole text matches Android's Patterns.EMAIL_ADDRESS.
     */
    public boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int id = getActivity().getCurrentFocus().getId();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both occupancy-date inputs are hidden first, then the one for the checked type is shown;
        // type 1 needs no input. For type 3, performClick goes through onClick and opens the date
        // picker.
        if (group.getId() == R.id.rg_occupancy_date_gb) {
            sp_occupancy_date_gb_2.setVisibility(View.GONE);
            btn_occupancy_date_gb_3.setVisibility(View.GONE);
            if (checkedId == R.id.rb_occupancy_date_gb_1) {

            } else if (checkedId == R.id.rb_occupancy_date_gb_2) {
                sp_occupancy_date_gb_2.setVisibility(View.VISIBLE);
            } else if (checkedId == R.id.rb_occupancy_date_gb_3) {
                btn_occupancy_date_gb_3.setVisibility(View.VISIBLE);
                btn_occupancy_date_gb_3.performClick();
            }
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Dispatches on the id of the spinner that changed. Transaction type and registrant type
        // change which rows are visible, the address spinners load their next level, and the
        // top-level category loads its children and options.
        switch (parent.getId()) {
            case R.id.sp_transaction_type:
                //거래구분
                ((View) et_selling_price.getParent()).setVisibility(View.GONE);
                ((View) et_deposit_price.getParent()).setVisibility(View.GONE);
                ((View) et_monthly_price.getParent()).setVisibility(View.GONE);
                // Rows are hidden through their parent views, and only those for the position are
                // shown again. Positions 2 and 3 show the same deposit and monthly rows under the
                // same label. Position + 1 is the transaction_type code that onClick checks.
                if (position == 0) {
                    tv_transaction_type.setText("매매가격");
                    ((View) et_selling_price.getParent()).setVisibility(View.VISIBLE);

                } else if (position == 1) {
                    tv_transaction_type.setText("전세가격");
                    ((View) et_deposit_price.getParent()).setVisibility(View.VISIBLE);

                } else if (position == 2) {
                    tv_transaction_type.setText("보증금/월세");
                    ((View) et_deposit_price.getParent()).setVisibility(View.VISIBLE);
                    ((View) et_monthly_price.getParent()).setVisibility(View.VISIBLE);

                } else if (position == 3) {
                    tv_transaction_type.setText("보증금/월세");
                    ((View) et_deposit_price.getParent()).setVisibility(View.VISIBLE);
                    ((View) et_monthly_price.getParent()).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.sp_req_gb:
                // Position 0 maps to registrant type 1, the same mapping onClick uses for req_gb.
                initReqGb(position + 1);
                break;
            case R.id.sp_address_1:

                // The selected entry's code becomes the parent code for the next level.
                refreshAddress(2, ((Address) parent.getAdapter().getItem(position)).getCode());
                break;
            case R.id.sp_address_2:
                refreshAddress(3, ((Address) parent.getAdapter().getItem(position)).getCode());
                break;
            case R.id.sp_category_1:
                // A real top-level category loads its subcategories and the option grid. It then
                // hides every optional row through its grandparent view and shows the set for that
                // id. Ids 9 to 13 leave all of these rows hidden.
                Category item = (Category) parent.getAdapter().getItem(position);
                if (item.getId() > 0) {
                    refreshCategory(item.getId());
                    refreshRequestOption(item.getId());

                    ((View) et_electric_power.getParent().getParent()).setVisibility(View.GONE);
                    ((View) et_floor_height.getParent().getParent()).setVisibility(View.GONE);
                    ((View) et_hoist.getParent().getParent()).setVisibility(View.GONE);
                    ((View) et_total_floors.getParent().getParent()).setVisibility(View.GONE);
                    ((View) et_room_cnt.getParent().getParent()).setVisibility(View.GONE);
                    ((View) et_bathroom_cnt.getParent().getParent()).setVisibility(View.GONE);
                    ((View) sp_porch_type.getParent().getParent()).setVisibility(View.GONE);
                    ((View) et_completion_year.getParent().getParent()).setVisibility(View.GONE);
                    ((View) sp_parking_gb.getParent().getParent()).setVisibility(View.GONE);
                    ((View) sp_shoppingmall_gb.getParent().getParent()).setVisibility(View.GONE);
                    ((View) sp_direction.getParent().getParent()).setVisibility(View.GONE);
                    ((View) rg_heating_system.getParent().getParent()).setVisibility(View.GONE);
                    ((View) et_purpose.getParent().getParent()).setVisibility(View.GONE);
                    ((View) et_recommend_purpose.getParent().getParent()).setVisibility(View.GONE);

                    // For id 1, total floors, rooms, bathrooms, porch type, direction and heating
                    // become visible; the branches below each pick their own set the same way.
                    if (item.getId() == 1) {
                        ((View) et_total_floors.getParent().getParent()).setVisibility(View.VISIBLE);
                        ((View) et_room_cnt.getParent().getParent()).setVisibility(View.VISIBLE);
                        ((View) et_bathroom_cnt.getParent().getParent()).setVisibility(View.VISIBLE);
                        ((View) sp_porch_type.getParent().getParent()).setVisibility(View.VISIBLE);
                        ((View) sp_direction.getParent().getParent()).setVisibility(View.VISIBLE);
                        ((View) rg_heating_system.getParent().getParent()).setVisibility(View.VISIBLE);

                    } else if (item.getId() == 2) {
                        ((View) et_total_floors.getParent().getParent()).setVisibility(View.VISIBLE);
                        ((View) et_room_cnt.getParent().getParent()).setVisibility(View.VISIBLE);
                        ((View) et_bathroom_cnt.getParent().getParent()).setVisibility(View.VISIBLE);
                        ((View) et_completion_year.getParent().getParent()).setVisibility(View.VISIBLE);
                        ((View) sp_parking_gb.getParent().getParent()).setVisibility(View.VISIBLE);

                        ((View) sp_direction.getParent().getParent()).setVisibility(View.VISIBLE);
                        ((View) rg_heating_system.getParent().getParent()).setVisibility(View.VISIBLE);
                    } else if (item.getId() == 3) {
                        ((View) et_total_floors.getParent().getParent()).setVisibility(View.VISIBLE);
                        ((View) sp_parking_gb.getParent().getParent()).setVisibility(View.VISIBLE);
                        ((View) sp_shoppingmall_gb.getParent().getParent()).setVisibility(View.VISIBLE);
                        ((View) et_completion_year.getParent().getParent()).setVisibility(View.VISIBLE);
                    } else if (item.getId() == 4) {
                        ((View) et_total_floors.getParent().getParent()).setVisibility(View.VISIBLE);

                        ((View) sp_parking_gb.getParent().getParent()).setVisibility(View.VISIBLE);
                    } else if (item.getId() == 5) {

                        ((View) et_total_floors.getParent().getParent()).setVisibility(View.VISIBLE);
                        ((View) et_room_cnt.getParent().getParent()).setVisibility(View.VISIBLE);
                        ((View) et_bathroom_cnt.getParent().getParent()).setVisibility(View.VISIBLE);
                        ((View) sp_direction.getParent().getParent()).setVisibility(View.VISIBLE);
                        ((View) rg_heating_system.getParent().getParent()).setVisibility(View.VISIBLE);
                        ((View) et_completion_year.getParent().getParent()).setVisibility(View.VISIBLE);
                        ((View) sp_parking_gb.getParent().getParent()).setVisibility(View.VISIBLE);
                    } else if (item.getId() == 6) {

                        ((View) et_purpose.getParent().getParent()).setVisibility(View.VISIBLE);
                        ((View) et_recommend_purpose.getParent().getParent()).setVisibility(View.VISIBLE);
                    } else if (item.getId() == 7) {

                        ((View) et_electric_power.getParent().getParent()).setVisibility(View.VISIBLE);
                        ((View) et_floor_height.getParent().getParent()).setVisibility(View.VISIBLE);
                        ((View) et_hoist.getParent().getParent()).setVisibility(View.VISIBLE);
                        ((View) et_purpose.getParent().getParent()).setVisibility(View.VISIBLE);
                        ((View) et_recommend_purpose.getParent().getParent()).setVisibility(View.VISIBLE);
                    } else if (item.getId() == 8) {
                        ((View) et_total_floors.getParent().getParent()).setVisibility(View.VISIBLE);

                        ((View) et_purpose.getParent().getParent()).setVisibility(View.VISIBLE);
                        ((View) et_recommend_purpose.getParent().getParent()).setVisibility(View.VISIBLE);
                        ((View) et_completion_year.getParent().getParent()).setVisibility(View.VISIBLE);
                    } else if (item.getId() == 9) {

                    } else if (item.getId() == 10) {

                    } else if (item.getId() == 11) {

                    } else if (item.getId() == 12) {
                    } else if (item.getId() == 13) {

                    }

                } else {
                    // The placeholder clears the subcategory spinner, which makes onClick prompt
                    // for a top-level choice.
                    sp_category_2.setAdapter(null);
                }
                break;
        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Results under the album request code are read as the picker's path list under
            // Define.INTENT_PATH.
            case Define.ALBUM_REQUEST_CODE:
                // The first batch of picked paths creates the image adapter and later batches are
                // added to it. The grid height is then worked out again. Other request codes and
                // other result codes change nothing here.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // get a list of image paths
                        ArrayList<String> imagePathList = data.getStringArrayListExtra(Define.INTENT_PATH);

                        if (gv_image.getAdapter() == null) {
                            UploadImageAdapter adapter = new UploadImageAdapter(getContext(), imagePathList);
                            gv_image.setAdapter(adapter);
                        } else {
                            ((UploadImageAdapter) gv_image.getAdapter()).addAll(imagePathList);
                        }
                        setImageGridHeight();
                        break;
                }
                break;
        }
    }

    /**
     * Four images fit per row, and each row is the adapter's column width plus 8dp tall. For 5
     * images, that is 1 full row plus 1 for the remainder, so the height is 2 × (columnWidth +
     * 8dp).
     */
    private void setImageGridHeight() {
        if (gv_image.getAdapter() != null) {
            int count = ((UploadImageAdapter) gv_image.getAdapter()).getCount();
            int columnWidth = ((UploadImageAdapter) gv_image.getAdapter()).getColumnWidth();
            int rowCnt = count / 4;
            if ((count % 4) > 0) rowCnt++;
            int height = rowCnt * (columnWidth + ScreenUtil.getDpToPix(getContext(), 8));
            gv_image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }

    @Override
    public void OnSelectedLocation(String search, LatLng latLng, Bitmap image) {
        // Replaces whatever is on the map with one marker titled with the search text. It then
        // centres the camera on the point at zoom 14 and records the point in reqLatLng for
        // submission. It runs from the map-ready callback in edit mode and from SelectMapDialog.
        googleMap.clear();

        MarkerOptions makerOptions = new MarkerOptions();
        makerOptions.title(search);
        makerOptions.position(latLng);

        Marker marker = googleMap.addMarker(makerOptions);
        marker.showInfoWindow();

        //지도를 이동
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 14f);
        if (googleMap != null) googleMap.moveCamera(cameraUpdate);
        reqLatLng = latLng;
    }

    public void initReqGb(int req_gb) {
        // Type 1 hides the store-name row. Types 2 to 4 show it with a label for that type. Other
        // values leave the row and the label unchanged.
        if (req_gb == 1) {
            ((View) et_registered_store_nm.getParent().getParent()).setVisibility(View.GONE);
        } else if (req_gb == 2) {
            ((View) et_registered_store_nm.getParent().getParent()).setVisibility(View.VISIBLE);  // 공인중개소명
            tv_registered_store_nm_lbl.setText("공인중개소명");
        } else if (req_gb == 3) {
            ((View) et_registered_store_nm.getParent().getParent()).setVisibility(View.VISIBLE);  // 건설회사(분양/대행)
            tv_registered_store_nm_lbl.setText("건설회사명");
        } else if (req_gb == 4) {
            ((View) et_registered_store_nm.getParent().getParent()).setVisibility(View.VISIBLE);  // 법인부동산명
            tv_registered_store_nm_lbl.setText("법인부동산명");
        }
    }
}
