/*
 * A filterable, sortable list of Request records. refresh reads spinners for three address levels,
 * two category levels, the transaction type and the ordering, plus a keyword box, and builds a
 * Request filter and an SQL ORDER BY string from them. It passes both to GetRequestTask, whose
 * callback onGetRequest binds a RequestAdapter. Address spinners are filled asynchronously, one
 * level at a time, through GetAddressByApiTask, and choosing an entry at one level fetches the
 * next level and clears the levels below it. Category spinners are filled synchronously from
 * CategoryUtil. Every item selection on these spinners calls refresh, so one user action can start
 * several GetRequestTask runs.
 */
package com.evdezo.barojob.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.RequestAdapter;
import com.evdezo.barojob.asyncTask.GetAddressByApiTask;
import com.evdezo.barojob.asyncTask.GetRequestTask;
import com.evdezo.barojob.model.Address;
import com.evdezo.barojob.model.Category;
import com.evdezo.barojob.model.Request;
import com.evdezo.barojob.myUtils.CategoryUtil;
import com.evdezo.barojob.utils.ToastUtil;
import com.evdezo.barojob.widget.MainFragment;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class RequestFragment extends MainFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, GetRequestTask.IGetRequestListener,
        AdapterView.OnItemSelectedListener, GetAddressByApiTask.IGetAddress {

    private int position;
    private Spinner sp_address_1, sp_address_2, sp_address_3;
    private Spinner sp_category_1, sp_category_2;
    private Spinner sp_transaction_type;
    private Spinner sp_order_by;
    private EditText et_search;
    private Button btn_search;
    private ListView list;

    //Location
    private LocationManager locationManager;
    /**
     * Captured once in onCreateView from the network provider's last fix and not updated
     * afterwards. It is null when there is no fix, which makes refresh fall back from distance
     * ordering.
     */
    private Location currentLocation;

    public RequestFragment() {
    }

    @SuppressLint("ValidFragment")
    public RequestFragment(int position) {
        this.position = position;
    }

    /**
     * Creates the fragment through the one-argument constructor with 0, then stores the real
     * position in the arguments.
     */
    public static RequestFragment newInstance(int position) {
        RequestFragment f = new RequestFragment(0);
        Bundle bdl = new Bundle();
        bdl.putInt("position", position);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_request, container, false);
        list = (ListView)view.findViewById(android.R.id.list);
        sp_address_1 = (Spinner) view.findViewById(R.id.sp_address_1);
        sp_address_2 = (Spinner) view.findViewById(R.id.sp_address_2);
        sp_address_3 = (Spinner) view.findViewById(R.id.sp_address_3);
        sp_category_1 = (Spinner) view.findViewById(R.id.sp_category_1);
        sp_category_2 = (Spinner) view.findViewById(R.id.sp_category_2);
        sp_transaction_type = (Spinner) view.findViewById(R.id.sp_transaction_type);
        sp_order_by = (Spinner) view.findViewById(R.id.sp_order_by);
        et_search = (EditText) view.findViewById(R.id.et_search);
        btn_search = (Button) view.findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);

        String[] array = getResources().getStringArray(R.array.transaction_type_search);
        // The closed spinner uses the app's layout, and the drop-down list uses the platform
        // layout. The same pattern repeats for each spinner here.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getContext(), R.layout.simple_spinner_dropdown_item, array);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_transaction_type.setAdapter(adapter);

        array = getResources().getStringArray(R.array.order_by);
        adapter = new ArrayAdapter<String>(this.getContext(), R.layout.simple_spinner_dropdown_item, array);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_order_by.setAdapter(adapter);

        sp_category_1.setOnItemSelectedListener(this);
        sp_category_2.setOnItemSelectedListener(this);
        sp_transaction_type.setOnItemSelectedListener(this);
        sp_address_1.setOnItemSelectedListener(this);
        sp_address_2.setOnItemSelectedListener(this);
        sp_address_3.setOnItemSelectedListener(this);
        sp_order_by.setOnItemSelectedListener(this);

        this.locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        currentLocation = this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // Index 1 is the same entry that refresh selects when the location is unknown.
        sp_order_by.setSelection(1);
        refreshCategory();
        // Level 1 with a null parent fetches the top address level. The result arrives later in
        // onGetAddress.
        refreshAddress(1, null);
        // refresh runs here and again in onViewCreated, so at least two searches start when the
        // view opens.
        refresh();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    public void refreshCategory(){
        // Top-level categories are fetched with parent id 0. The prepended entry also has id 0,
        // and refresh skips it because it only sends ids greater than 0.
        ArrayList<Category> list = CategoryUtil.getCategoryList(0);
        Category category = new Category();
        category.setId(0);
        category.setCategory_nm("매물분류 전체");
        list.add(0, category);
        ArrayAdapter<Category> adapter = new ArrayAdapter<Category>(this.getContext(), R.layout.simple_spinner_dropdown_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.sp_category_1.setAdapter(adapter);
    }

    public void refreshAddress(int level, String parent_code){
        new GetAddressByApiTask(this.getContext(), level, parent_code, this).execute();
    }

    @Override
    public void onGetAddress(ArrayList<Address> list, int level, String parent_code) {
        // Prepends an "all" entry with an empty code. refresh ignores an empty code at levels 2
        // and 3 but not at level 1, so selecting that entry at level 1 sends code "" with level 1.
        // A level outside 1 to 3 is ignored.
        if(list != null && list.size() > 0){
            Address address = new Address();
            address.setCode("");
            address.setCode_full_nm("전체");
            address.setCode_nm("전체");
            list.add(0, address);
            ArrayAdapter<Address> adapter = new ArrayAdapter<>(this.getContext(), R.layout.simple_spinner_dropdown_item, list);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            if(level == 1){
                this.sp_address_1.setAdapter(adapter);
            }else if(level == 2){
                this.sp_address_2.setAdapter(adapter);
            }else if(level == 3){
                this.sp_address_3.setAdapter(adapter);
            }
        }else{
            // A null or empty result clears only the spinner for that level.
            if(level == 1){
                this.sp_address_1.setAdapter(null);
            }else if(level == 2){
                this.sp_address_2.setAdapter(null);
            }else if(level == 3){
                this.sp_address_3.setAdapter(null);
            }
        }
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void refresh(){
        Request request = new Request();
        request.setDel_fl("N");

        //1. 매물소유주
        if(MainApplication.mUser.getUser_gb() == 1){
            request.setUser_id(MainApplication.mUser.getId());
        }

        //2. 지역
        Address address = null;
        int level = 0;
        // The deepest non-empty level wins. For example, level 1 code "A" with level 2 on its
        // "all" entry and level 3 empty sends code "A" with level 1.
        if(this.sp_address_1.getSelectedItem() != null){
            address = (Address)this.sp_address_1.getSelectedItem();
            level = 1;
        }

        if(this.sp_address_2.getSelectedItem() != null
                && !((Address)this.sp_address_2.getSelectedItem()).getCode().equals("")) {
            address = (Address)this.sp_address_2.getSelectedItem();
            level = 2;
        }

        if(this.sp_address_3.getSelectedItem() != null
                && !((Address)this.sp_address_3.getSelectedItem()).getCode().equals("")){
            address = (Address)this.sp_address_3.getSelectedItem();
            level = 3;
        }
        if(address != null){
            request.setReq_address_code(address.getCode());
            request.setLevel(level);
        }

        //3. 매물분류
        Category category = (Category)this.sp_category_1.getSelectedItem();
        // The "all" entries have id 0, so they add no category filter.
        if(category != null && category.getId() > 0){
            request.setParent_id(category.getId());
        }
        category = (Category)this.sp_category_2.getSelectedItem();
        if(category != null && category.getId() > 0){
            request.setCategory_id(category.getId());
        }

        //4. 판매타입
        request.setTransaction_type(this.sp_transaction_type.getSelectedItemPosition());

        // 5. ORDER BY
        String order_by = "";
        String sel_order_by = this.sp_order_by.getSelectedItem().toString();

        //6. 검색
        String keyword = this.et_search.getText().toString();
        // A keyword that is only whitespace is not sent. Any other keyword is sent untrimmed.
        if(!keyword.trim().equals("")){
            request.setKeyword(keyword);
        }

        // The branch is chosen by comparing the spinner's label text, so these literals must match
        // the entries in the order_by array resource.
        if(sel_order_by.equals("거리순")){
            if(this.currentLocation != null){
                request.setReq_latitude(currentLocation.getLatitude());
                request.setReq_longitude(currentLocation.getLongitude());
                // The spherical law of cosines gives the great-circle angle in degrees.
                // Multiplying by 60 gives nautical miles, by 1.1515 statute miles, and by 1.609344
                // kilometres. Negating the distance and sorting DESC puts the nearest rows first,
                // with ties broken by id descending. The coordinates are concatenated directly
                // into the expression.
                order_by = "-(((acos(sin((A.req_latitude * pi()/180)) * sin(( " + currentLocation.getLatitude() + " * pi()/180)) + cos((A.req_latitude * pi()/180)) * cos(( " + currentLocation.getLatitude() + " * pi()/180)) * cos(((A.req_longitude - " + currentLocation.getLongitude() + " )* pi()/180))))*180/pi())*60*1.1515 * 1.609344) DESC, A.id DESC";
            }else{
                // Without a location the search falls back to id ordering and moves the spinner to
                // index 1. If that changes the selection, onItemSelected fires and starts another
                // refresh.
                ToastUtil.show(this.getContext(), "내위치를 알수없어 등록순으로 검색됩니다.");
                order_by = "A.id DESC";
                this.sp_order_by.setSelection(1);
            }
        }else if(sel_order_by.equals("등록순")){
            // Coordinates are still sent when known, even though ordering is by id.
            if(this.currentLocation != null){
                request.setReq_latitude(currentLocation.getLatitude());
                request.setReq_longitude(currentLocation.getLongitude());
            }
            order_by = "A.id DESC";
        }
        // If the label matches neither option, order_by stays an empty string.
        new GetRequestTask(this.getContext(), request, order_by, this).execute();
    }

    @Override
    public void onGetRequest(ArrayList<Request> list) {
        // A null result leaves the current rows in place. Any exception while building or setting
        // the adapter is ignored.
        if(list != null){
            try {
                RequestAdapter adapter = new RequestAdapter(this.getContext(), list);
                this.list.setAdapter(adapter);
            }catch (Exception e){}
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_search:{
                refresh();
                break;
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        switch (adapterView.getId()){
            case R.id.sp_address_1:{
                // The child level is fetched asynchronously, so the lower spinners are cleared
                // right away. This keeps refresh from reading stale lower selections before the
                // new list arrives.
                Address address = (Address)adapterView.getAdapter().getItem(i);
                refreshAddress(2, address.getCode());
                this.sp_address_2.setAdapter(null);
                this.sp_address_3.setAdapter(null);
                refresh();
                break;
            }
            case R.id.sp_address_2:{
                Address address = (Address)adapterView.getAdapter().getItem(i);
                refreshAddress(3, address.getCode());
                this.sp_address_3.setAdapter(null);
                refresh();
                break;
            }
            case R.id.sp_address_3:{
                refresh();
                break;
            }
            case R.id.sp_category_1:{
                Category category = (Category)sp_category_1.getSelectedItem();
                // A real category loads its subcategories behind an "all" entry. The "all" entry
                // itself leaves sp_category_2 holding only its own "all" entry, so no subcategory
                // filter applies.
                if(category.getId() > 0){
                    ArrayList<Category> list = CategoryUtil.getCategoryList(category.getId());
                    Category subcategory = new Category();
                    subcategory.setId(0);
                    subcategory.setCategory_nm("상세분류 전체");
                    list.add(0, subcategory);
                    ArrayAdapter<Category> adapter = new ArrayAdapter<Category>(this.getContext(), R.layout.simple_spinner_dropdown_item, list);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_category_2.setAdapter(adapter);
                }else{
                    Category subcategory = new Category();
                    subcategory.setId(0);
                    subcategory.setCategory_nm("상세분류 전체");
                    ArrayList<Category> list = new ArrayList<>();
                    list.add(subcategory);
                    ArrayAdapter<Category> adapter = new ArrayAdapter<Category>(this.getContext(), R.layout.simple_spinner_dropdown_item, list);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_category_2.setAdapter(adapter);
                }
                refresh();
                break;
            }
            case R.id.sp_category_2:{
                refresh();
                break;
            }
            case R.id.sp_order_by:{
                refresh();
                break;
            }
            case R.id.sp_transaction_type:{
                refresh();
                break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {}
}
