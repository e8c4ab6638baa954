/*
 * Shows and submits the form for a business member (user_gb 1), both for a new signup and for
 * editing an existing user. onViewCreated reads the optional User argument. If its id is positive,
 * it fetches that user through GetUserListTask, and init fills the fields. Otherwise the form runs
 * in signup mode. The address spinners cascade through GetAddressByApiTask callbacks (level 1
 * loads level 2, level 2 loads level 3), and the first category spinner drives the second. The
 * user id is checked for duplicates while it is typed, and btn_join reads that result before
 * validating fields and sending JoinUserTask or UpdateUserTask, whose callbacks report the
 * outcome.
 */
package com.evdezo.barojob.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.evdezo.barojob.LogoActivity;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.ModifyMyInfoActivity;
import com.evdezo.barojob.adapter.UploadImageAdapter;
import com.evdezo.barojob.asyncTask.GetAddressByApiTask;
import com.evdezo.barojob.asyncTask.GetUserListTask;
import com.evdezo.barojob.asyncTask.JoinUserTask;
import com.evdezo.barojob.asyncTask.LoginAppTask;
import com.evdezo.barojob.asyncTask.UpdateUserTask;
import com.evdezo.barojob.asyncTask.ValidateTelephoneTask;
import com.evdezo.barojob.asyncTask.ValidateUserTask;
import com.evdezo.barojob.dialog.SelectMapDialog;
import com.evdezo.barojob.model.Address;
import com.evdezo.barojob.model.Category;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.CategoryUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.DeviceUtil;
import com.evdezo.barojob.utils.EncryptUtil;
import com.evdezo.barojob.utils.ScreenUtil;
import com.evdezo.barojob.utils.ToastUtil;
import com.evdezo.barojob.widget.MainFragment;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.define.Define;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 업체정보 입력 화면
 */
public class InfoInputUserGb1Fragment extends MainFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, JoinUserTask.OnJoinUserListener, ValidateUserTask.IValidateUserListener, TextWatcher, LoginAppTask.ILoginAppListener, RadioGroup.OnCheckedChangeListener, ValidateTelephoneTask.IValidateTelephoneListener, AdapterView.OnItemSelectedListener, GetAddressByApiTask.IGetAddress, GetUserListTask.IGetUserListener, UpdateUserTask.IUpdateUserListener, SelectMapDialog.IOnMapSelectListener, TextView.OnEditorActionListener{

    private Button btn_join;
    private Button btn_add_image;
    private Button btn_select_map;
    private Spinner sp_category_1;
    private Spinner sp_category_2;
    private Spinner sp_address_1;
    private Spinner sp_address_2;
    private Spinner sp_address_3;
    private GridView gv_image;
    private EditText et_email;
    private EditText et_phone;
    private EditText et_user_nm;
    private EditText et_store_nm;
    private EditText et_store_phone;
    private EditText et_address_details;
    private EditText et_password;
    private EditText et_password_confirm;
    private EditText et_business_num;
    private EditText et_user_id;
    /**
     * Device phone number, read in onViewCreated. When it is empty, a non-admin cannot submit the
     * form.
     */
    private String myPhoneNumber = "";
    private ScrollView scroll;
    private RadioGroup rg_admin_fl;
    private TextView tv_exist_user_id;
    private TextView tv_exist_phone;
    private TextView tv_exist_telephone;
    private TextView tv_latitude;
    private TextView tv_longitude;
    /**
     * Coordinates sent with the form. They are set by init from the loaded user or by the map
     * dialog, and stay 0.0 if neither happens.
     */
    private double latitude, longitude;
    private View view_admin_fl;

    /**
     * Pending user-id duplicate checks. onTextChanged cancels and removes every entry before
     * adding a new one, so after each edit the list holds at most one task.
     */
    private ArrayList<ValidateUserTask> validateUserTaskList = new ArrayList<>();
    private ArrayList<ValidateTelephoneTask> validateTelephoneTaskList = new ArrayList<>();
    /**
     * True only after the latest user-id check found no existing user. onTextChanged resets it to
     * false on every edit of the id field, so a stale result never lets a changed id through.
     */
    private boolean isValidateUserId = false;
    private boolean isValidateTelephone = false;
    /**
     * True only when the host is ModifyMyInfoActivity and it reports admin. It makes the phone
     * editable, shows the admin flag choice and changes the messages after a join.
     */
    private boolean isAdmin = false;
    /**
     * User being edited. Null means signup mode, which decides between JoinUserTask and
     * UpdateUserTask and whether passwords are required.
     */
    private User item;

    /**
     * Signup entry point. An empty Bundle is still set, so getArguments() in onViewCreated is
     * non-null and "item" reads as null.
     */
    public static InfoInputUserGb1Fragment newInstance() {
        InfoInputUserGb1Fragment fragment = new InfoInputUserGb1Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passes the user under the "item" key. onViewCreated treats it as an edit only when its id is
     * greater than 0.
     */
    public static InfoInputUserGb1Fragment newInstance(User item) {
        InfoInputUserGb1Fragment fragment = new InfoInputUserGb1Fragment();
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Binds every view and registers listeners. et_user_id and et_store_phone share this fragment
     * as TextWatcher, and onTextChanged tells them apart by focus. The phone field is prefilled
     * with the formatted device number here, then cleared for admins or replaced by init in edit
     * mode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_info_input_user_gb_1, container, false);

        view_admin_fl = view.findViewById(R.id.view_admin_fl);
        rg_admin_fl = (RadioGroup)view.findViewById(R.id.rg_admin_fl);
        scroll = (ScrollView)view.findViewById(R.id.scroll);
        et_email = (EditText) view.findViewById(R.id.et_email);
        et_phone = (EditText) view.findViewById(R.id.et_phone);
        et_user_nm = (EditText) view.findViewById(R.id.et_user_nm);
        et_user_nm.setOnEditorActionListener(this);
        et_store_nm = (EditText) view.findViewById(R.id.et_store_nm);
        et_store_nm.setOnEditorActionListener(this);
        et_business_num = (EditText)view.findViewById(R.id.et_business_num);
        et_business_num.setOnEditorActionListener(this);
        et_address_details = (EditText)view.findViewById(R.id.et_address_details);
        et_address_details.setOnEditorActionListener(this);
        et_store_phone = (EditText) view.findViewById(R.id.et_store_phone);
        et_store_phone.addTextChangedListener(this);
        et_store_phone.setOnEditorActionListener(this);
        et_phone.setText(DeviceUtil.getMyPhoneNumberFormat(getActivity()));
        et_password = (EditText)view.findViewById(R.id.et_password);
        et_password.setOnEditorActionListener(this);
        et_password_confirm = (EditText)view.findViewById(R.id.et_password_confirm);
        et_password_confirm.setOnEditorActionListener(this);
        et_user_id = (EditText)view.findViewById(R.id.et_user_id);
        et_user_id.addTextChangedListener(this);
        et_user_id.setOnEditorActionListener(this);
        sp_category_1 = (Spinner) view.findViewById(R.id.sp_category_1);
        sp_category_2 = (Spinner) view.findViewById(R.id.sp_category_2);
        sp_address_1 = (Spinner) view.findViewById(R.id.sp_address_1);
        sp_address_2 = (Spinner) view.findViewById(R.id.sp_address_2);
        sp_address_3 = (Spinner) view.findViewById(R.id.sp_address_3);
        btn_join = (Button)view.findViewById(R.id.btn_join);
        btn_join.setOnClickListener(this);
        btn_add_image = (Button)view.findViewById(R.id.btn_add_image);
        btn_add_image.setOnClickListener(this);
        gv_image = (GridView)view.findViewById(R.id.gv_image);
        tv_exist_phone = (TextView)view.findViewById(R.id.tv_exist_phone);
        tv_exist_user_id = (TextView)view.findViewById(R.id.tv_exist_user_id);
        tv_latitude = (TextView)view.findViewById(R.id.tv_latitude);
        tv_longitude = (TextView)view.findViewById(R.id.tv_longitude);
        btn_select_map = (Button)view.findViewById(R.id.btn_select_map);
        btn_select_map.setOnClickListener(this);
        sp_category_1.setOnItemSelectedListener(this);
        sp_category_2.setOnItemSelectedListener(this);
        sp_address_1.setOnItemSelectedListener(this);
        sp_address_2.setOnItemSelectedListener(this);
        sp_address_3.setOnItemSelectedListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // item is set before the address load starts, so the level-1 callback can already
        // preselect the region from the argument's address code.
        item = (User) getArguments().getSerializable("item");
        myPhoneNumber = DeviceUtil.getMyPhoneNumber(getActivity());

        // 0 loads the top-level categories with a placeholder entry, and 1 with a null code loads
        // the top address level. Both finish before or after the mode checks below without
        // depending on them.
        refreshCategory(0);
        refreshAddress(1, null);

        if(getActivity() instanceof ModifyMyInfoActivity){
            isAdmin = ((ModifyMyInfoActivity)getActivity()).isAdmin();
        }

        if (item != null) {

            // A positive id means edit mode. refresh reloads the full record from the server
            // instead of trusting the passed object.
            if (item.getId() > 0) {

                refresh();
                btn_join.setText("수정");

            } else {

                // An item with id 0 or less is dropped, so submit creates a new user and the
                // duplicate warnings in OnValidateUser are shown.
                item = null;
                btn_join.setText("회원가입");

            }

        }

        // Admins may enter any phone, so the field is editable and blank. The admin flag radio
        // group is shown only if the logged-in user is also an admin.
        if(isAdmin){

            if(MainApplication.mUser != null && "Y".equals(MainApplication.mUser.getAdmin_fl())){
                view_admin_fl.setVisibility(View.VISIBLE);
            }else{
                view_admin_fl.setVisibility(View.GONE);
            }

            et_phone.setEnabled(true);
            et_phone.setFocusable(true);
            et_phone.setText("");

        }else{

            view_admin_fl.setVisibility(View.GONE);

            // This local User shadows the field. It is only a search parameter for the
            // duplicate-phone check against the device number, whose result toggles
            // tv_exist_phone.
            User item = new User();
            item.setDel_fl("N");
            item.setPhone(myPhoneNumber);

            et_phone.setEnabled(false);
            et_phone.setFocusable(false);

            // 전화번호 중복 확인 요청
            new ValidateUserTask(getContext(), item, StaticValues.VALIDATE_PHONE, this).execute();

        }

    }

    @Override
    public void refresh(){

        // Searches by id alone, and onGetUser fills the form only if exactly one user comes back.
        User searchParam = new User();
        searchParam.setId(item.getId());

        new GetUserListTask(getContext(), searchParam, "", this).execute();

    }

    @Override
    public void onGetUser(ArrayList<User> items) {

        // Zero or several matches leave the form as it is, with no message.
        if(items != null && items.size() == 1){

            init(items.get(0));

        }

    }

    /**
     * 업체정보 정보 초기화
     * @param item
     */
    public void init(User item){

        // Replaces the field with the server copy, so later address callbacks preselect from this
        // record and submit keeps its id.
        this.item = item;
        // The stored phone is formatted for display. Submit strips the dashes again, for example
        // "010-1234-5678" becomes "01012345678".
        et_phone.setText(PhoneNumberUtils.formatNumber(item.getPhone()));

        if("Y".equals(item.getAdmin_fl())){
            rg_admin_fl.check(R.id.rb_admin_y);
        }else{
            rg_admin_fl.check(R.id.rb_admin_n);
        }

        et_user_nm.setText(item.getUser_nm());

        if(item.getEmail() != null) {
            et_email.setText(item.getEmail());
        }

        Calendar calendar = Calendar.getInstance();

        et_business_num.setText(item.getBusiness_num());
        // In edit mode the user id cannot be focused or clicked, and submit sends the existing id
        // instead of a new user id.
        et_user_id.setFocusable(false);
        et_user_id.setClickable(false);
        // Text shows the stored doubles. The fields keep the values that are sent back unchanged
        // unless a map location is picked.
        tv_latitude.setText(String.valueOf(item.getLatitude()));
        tv_longitude.setText(String.valueOf(item.getLongitude()));
        latitude = item.getLatitude();
        longitude = item.getLongitude();

        for(int j = 0; j < sp_category_1.getCount(); j++){

            Category category = (Category) sp_category_1.getItemAtPosition(j);

        }

        for(int k = 0; k < sp_category_2.getCount(); k++){

            Category category = (Category) sp_category_2.getItemAtPosition(k);

        }

        et_store_nm.setText(item.getStore_nm());
        et_store_phone.setText(item.getStore_phone());
        et_address_details.setText(item.getAddress_details());

        String image_paths = item.getImage_paths();

        // image_paths is a comma-separated list of relative paths. Each one is formatted into
        // R.string.base_url with a leading "/", so "a.jpg,b.jpg" yields two entries in the grid
        // adapter.
        if(image_paths != null && !image_paths.equals("")){

            String[] image_pathArr = image_paths.split(",");

            ArrayList<String> imagePathList = new ArrayList<>();

            for(int i = 0; i < image_pathArr.length; i++){
                imagePathList.add(getString(R.string.base_url,"/"+image_pathArr[i]));
            }

            UploadImageAdapter uploadImageAdapter = new UploadImageAdapter(getContext(), imagePathList);
            gv_image.setAdapter(uploadImageAdapter);
            // Resizes the grid to one row that fits the loaded images.
            setimageLayoutWidth();

        }

    }

    /**
     * 주소 새로고침
     * @param level
     * @param code
     */
    public void refreshAddress(int level, String code){
        // Runs in the background. onGetAddress receives the same level and code, and level decides
        // which spinner is filled.
        new GetAddressByApiTask(getContext(), level, code, this).execute();
    }

    @Override
    public void onGetAddress(ArrayList<Address> addressList, int level, String code) {

        // A null or empty list clears that level's spinner, as the else branch below shows. A
        // cleared level 3 then makes submit ask for an address.
        if(addressList != null && addressList.size() > 0){

            ArrayAdapter<Address> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, addressList);

            if(level == 1){
                sp_address_1.setAdapter(adapter);

                if(item != null){

                    String address_code = item.getAddress_code();

                    for(int i = 0; i < addressList.size(); i++){

                        Address address = addressList.get(i);

                        // The parent region is matched by the first two characters of the stored
                        // code, for example stored "1234567890" selects the entry whose code
                        // starts with "12". setSelection then reaches onItemSelected, which loads
                        // level 2.
                        if(address.getCode() != null && address_code != null && address.getCode().substring(0, 2).equals(address_code.substring(0, 2))){

                            sp_address_1.setSelection(i);
                            break;

                        }

                    }

                }

            }else if(level == 2){

                sp_address_2.setAdapter(adapter);

                if(item != null){

                    String address_code = item.getAddress_code();
                    for(int i = 0; i < addressList.size(); i++){

                        Address address = addressList.get(i);

                        // Level 2 compares the first four characters, "1234" in the same example,
                        // and its selection loads level 3.
                        if(address.getCode() != null && address_code != null && address.getCode().substring(0, 4).equals(address_code.substring(0, 4))){

                            sp_address_2.setSelection(i);
                            break;

                        }

                    }

                }

            }else if(level == 3){

                sp_address_3.setAdapter(adapter);

                if(item != null){

                    String address_code = item.getAddress_code();
                    for(int i = 0; i < addressList.size(); i++){

                        // Only the last level needs an exact match with the stored code, because
                        // that code is what submit sends as address_code.
                        if(addressList.get(i).getCode().equals(address_code)){
                            sp_address_3.setSelection(i);
                            break;
                        }

                    }

                }

            }

        }else{

            if(level == 1){
                sp_address_1.setAdapter(null);
            }else if(level == 2){
                sp_address_2.setAdapter(null);
            }else if(level == 3){
                sp_address_3.setAdapter(null);
            }

        }

    }

    /**
     * 카테고리 새로고침
     * @param parent_id
     */
    public void refreshCategory(long parent_id){

        // Categories come synchronously from CategoryUtil. A positive parent_id fills the second
        // spinner with that parent's children, and 0 fills the first spinner.
        ArrayList<Category> categoryList = CategoryUtil.getCategoryList(parent_id);

        if(categoryList != null && categoryList.size() > 0){

            if(parent_id > 0) {

                ArrayAdapter<Category> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, categoryList);
                sp_category_2.setAdapter(adapter);

            }else {

                // A placeholder with id 0 is inserted at position 0. Choosing it makes
                // onItemSelected clear the second spinner instead of loading children.
                Category firstItem = new Category();
                firstItem.setId(0);
                firstItem.setCategory_nm("선택해주세요.");
                categoryList.add(0, firstItem);

                ArrayAdapter<Category> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, categoryList);
                sp_category_1.setAdapter(adapter);

            }

        }else{

            if(parent_id > 0){
                sp_category_2.setAdapter(null);
            }else{
                sp_category_1.setAdapter(null);
            }

        }

    }

    @Override
    public void onClick(View v) {

        switch(v.getId()){
            case R.id.btn_select_map:

                String address = "";

                if(sp_address_3.getSelectedItem() != null){
                    address = ((Address)sp_address_3.getSelectedItem()).getCode_full_nm()+" "+et_address_details.getText().toString();
                }

                // The chosen location comes back through OnSelectedLocation, which stores the
                // coordinates.
                SelectMapDialog selectMapDialog = new SelectMapDialog(getContext(), this);
                selectMapDialog.show(getActivity().getSupportFragmentManager(), "select_map");

                break;

            case R.id.btn_join:

                // Checks run in the form's order and stop at the first failure. Each failure
                // focuses the field, shows a toast and returns without sending anything.
                String user_nm = et_user_nm.getText().toString();

                if("".equals(user_nm)){

                    et_user_nm.requestFocus();
                    ToastUtil.show(getContext(), "대표자명을 입력해주세요.");

                    return;
                }

                String business_num = et_business_num.getText().toString();

                if("".equals(business_num)){

                    et_business_num.requestFocus();
                    ToastUtil.show(getContext(), "사업자번호를 입력해주세요.");

                    return;
                }

                // Non-admins are always submitted with a phone, so an unreadable device number
                // blocks the form. Admins are checked on the typed phone instead.
                if("".equals(myPhoneNumber) && !isAdmin){

                    ToastUtil.show(getContext(), getString(R.string.no_phone_msg));
                    return;

                }

                String phone = et_phone.getText().toString();

                if("".equals(phone) && isAdmin){

                    et_phone.requestFocus();
                    ToastUtil.show(getContext(), getString(R.string.no_phone_msg));
                    return;

                }

                String user_id = et_user_id.getText().toString();

                String email = et_email.getText().toString();
                String user_pw = et_password.getText().toString();

                // Passwords are required only in signup mode. In edit mode both may stay blank to
                // keep the current password.
                if("".equals(user_pw) && (item == null)){

                    et_password.requestFocus();
                    ToastUtil.show(getContext(), getString(R.string.input_password_msg));
                    return;

                }

                String user_pw_confirm = et_password_confirm.getText().toString();

                if("".equals(user_pw_confirm) && (item == null)){

                    et_password_confirm.requestFocus();
                    ToastUtil.show(getContext(), getString(R.string.input_password_confirm_msg));
                    return;

                }

                // This runs in both modes, so filling in only one of the two fields fails even
                // when editing.
                if(!user_pw.equals(user_pw_confirm)){

                    et_password.requestFocus();
                    ToastUtil.show(getContext(), getString(R.string.no_match_password_msg));
                    return;

                }

                String store_nm = et_store_nm.getText().toString();

                if("".equals(store_nm)){

                    et_store_nm.requestFocus();
                    ToastUtil.show(getContext(), "상호를 입력해주세요.");

                    return;
                }

                String store_phone = et_store_phone.getText().toString();

                if("".equals(store_phone)){

                    et_store_phone.requestFocus();
                    ToastUtil.show(getContext(), "업체 전화번호를 입력해주세요.");

                    return;
                }

                String address_code = "";

                // Only a level-3 selection counts as an address. Without one the spinner is opened
                // for the user.
                if(sp_address_3.getAdapter() == null || sp_address_3.getSelectedItem() == null){

                    sp_address_3.performClick();
                    ToastUtil.show(getContext(), "주소를 선택해주세요.");

                    return;

                }else{

                    Address address1 = (Address)sp_address_3.getSelectedItem();
                    address_code = address1.getCode();

                }

                String address_details = et_address_details.getText().toString();

                if("".equals(address_details)){

                    et_address_details.requestFocus();
                    ToastUtil.show(getContext(), "상세주소를 입력해주세요.");

                    return;
                }



                // 업체회원 정보
                User item = new User();

                if(isAdmin){

                    String admin_fl = "";

                    // The flag is "Y" or "N" from the radio group, or empty if neither button is
                    // checked.
                    if(rg_admin_fl.getCheckedRadioButtonId() == R.id.rb_admin_y){
                        admin_fl = "Y";
                    }else if(rg_admin_fl.getCheckedRadioButtonId() == R.id.rb_admin_n){
                        admin_fl = "N";
                    }

                    item.setAdmin_fl(admin_fl);
                }

                // This is overwritten below, where in either mode the phone comes from et_phone
                // with dashes removed.
                item.setPhone(myPhoneNumber);
                item.setCompany_id(1);
                item.setUser_nm(user_nm);
                item.setBusiness_num(business_num);
                item.setEmail(email);

                if(isAdmin){
                    item.setPhone(phone.replaceAll("-", ""));
                }else{
                    item.setPhone(phone.replaceAll("-", ""));
                }


                try {

                    // The password is hashed with EncryptUtil.getEncMD5 only when one was typed.
                    // If it is blank or hashing throws, user_pw stays unset, and onUpdateUser then
                    // leaves the saved credentials alone.
                    if(!user_pw.equals("")){

                        item.setUser_pw(EncryptUtil.getEncMD5(user_pw));

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                item.setStore_nm(store_nm);
                item.setStore_phone(store_phone);
                item.setAddress_code(address_code);
                item.setAddress_details(address_details);
                item.setLatitude(latitude);
                item.setLongitude(longitude);
                // 1: 업체회원
                item.setUser_gb(1);

                // Only newly picked local files are uploaded. Entries starting with "http" are
                // treated as images already on the server and skipped.
                ArrayList<String> imagePathLists = new ArrayList<>();

                if(gv_image.getAdapter() != null && ((UploadImageAdapter)gv_image.getAdapter()).getItems().size() > 0) {

                    ArrayList<String> items = ((UploadImageAdapter) gv_image.getAdapter()).getItems();

                    for (int i = 0; i < items.size(); i++) {

                        if(!items.get(i).startsWith("http")) {
                            imagePathLists.add(items.get(i));
                        }

                    }

                }

                // this.item is the field. The local item shadows it. In signup mode the user id
                // may be empty, but a non-empty id must have passed the latest duplicate check.
                if(this.item == null) {
                    if(!"".equals(user_id) && !isValidateUserId){
                        et_user_id.requestFocus();
                        ToastUtil.show(getContext(), "아이디를 확인해주세요.");
                        return;
                    }
                    item.setUser_id(user_id);
                    new JoinUserTask(getContext(), item, imagePathLists, this).execute();
                }else{
                    // An update carries the stored id, and the user_id field is not set.
                    item.setId(this.item.getId());
                    new UpdateUserTask(getContext(), item, imagePathLists, this).execute();
                }
                break;
            case R.id.btn_add_image:

                // Opens the picker for up to 10 images in 3 columns. The picked paths arrive in
                // onActivityResult under Define.ALBUM_REQUEST_CODE.
                FishBun.with(this).setPickerCount(10)
                        .setPickerSpanCount(3)
                        .setActionBarColor(Color.parseColor("#3F51B5"), Color.parseColor("#303F9F"))
                        .textOnImagesSelectionLimitReached("Limit Reached!")
                        .textOnNothingSelected("Nothing Selected")
                        .setButtonInAlbumActiviy(true)
                        .setCamera(true)
                        .startAlbum();

                break;
        }

    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {



    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful picker result is handled. Its paths are appended to the existing grid
        // adapter, or start a new one.
        if( requestCode == Define.ALBUM_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            ArrayList<String> imagePathLists = data.getStringArrayListExtra(Define.INTENT_PATH);

            if(  gv_image.getAdapter() == null){

                UploadImageAdapter uploadImageAdapter = new UploadImageAdapter(getContext(), imagePathLists);
                gv_image.setAdapter(uploadImageAdapter);

            }else{

                ((UploadImageAdapter)gv_image.getAdapter()).addAll(imagePathLists);

            }

            setimageLayoutWidth();

        }

    }

    /**
     * Sets one column per image and makes the grid exactly that many columns wide, so images form
     * a single row. For example, 3 images with a 200px column width and 8dp equal to 16px give
     * (200 + 16) * 3 = 648px.
     */
    private void setimageLayoutWidth(){

        if(gv_image.getAdapter() != null) {

            int numColoumns = ((UploadImageAdapter) gv_image.getAdapter()).getCount();
            int imageWidth = ((UploadImageAdapter) gv_image.getAdapter()).getColumnWidth();

            gv_image.setNumColumns(numColoumns);
            gv_image.setLayoutParams(new LinearLayout.LayoutParams((imageWidth + ScreenUtil.getDpToPix(getContext(), 8)) * numColoumns, LinearLayout.LayoutParams.MATCH_PARENT));

        }

    }

    @Override
    public void onUpdateUser(RequestResult requestResult, User item) {


        // Status "0" counts as success. Anything else, including a null result, shows the failure
        // toast.
        if(requestResult != null && "0".equals(requestResult.get_STATUS())){

            // If the update carried a new password hash and the saved user in preferences has the
            // same id, the saved hash is replaced so the stored login matches the server.
            if(item != null && item.getUser_pw() != null){

                User userTmp = MainApplication.mPreferOptions.getUser();

                if(userTmp.getId() == item.getId()) {
                    userTmp.setUser_pw(item.getUser_pw());

                    MainApplication.mPreferOptions.setUser(userTmp);
                }

            }

            ToastUtil.show(getContext(), "수정되었습니다.");

        }else{

            ToastUtil.show(getContext(), "수정에 실패하였습니다.");

        }

    }

    /**
     * 이메일 양식 Validation
     * @param email
     * @return
     */
    public boolean isEmailValid(CharSequence email) {
        // True only when the whole sequence matches Android's built-in email pattern.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void onJoinUser(RequestResult requestResult, User item) {

        // A null result shows nothing. A non-"0" status shows the join failure message.
        if(requestResult != null){

            if("0".equals(requestResult.get_STATUS())){

                // user_gb 1: admins just get a toast. Other users get a dialog that cannot be
                // cancelled, whose confirm button finishes the activity.
                if(item.getUser_gb() == 1) {

                    if(isAdmin) {
                        ToastUtil.show(getContext(), "추가되었습니다.");
                    }else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                        builder.setTitle(R.string.join_request_complete);
                        builder.setMessage(R.string.join_request_complete_msg);
                        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        });

                        builder.setCancelable(false);
                        builder.create().show();
                    }

                }else if(item.getUser_gb() == 2){

                    if(isAdmin){
                        ToastUtil.show(getContext(), "추가되었습니다.");
                    }else {
                        ToastUtil.show(getContext(), getString(R.string.join_complete_msg));

                        new LoginAppTask(getContext(), item, this).execute();
                    }

                }

            }else{

                ToastUtil.show(getContext(), getString(R.string.join_fail_msg));

            }

        }

    }

    /**
     * Handles both duplicate checks, told apart by request_code.
     */
    @Override
    public void OnValidateUser(ArrayList<User> itemList, int request_code) {

        // VALIDATE_PHONE: 전화번호 중복 확인, VALIDATE_USER_ID: 아이디 중복 확인
        if(request_code == StaticValues.VALIDATE_PHONE){

            // Any match means the phone is taken. The warning appears only in signup mode, and no
            // flag is kept for the phone.
            if(itemList != null && itemList.size() > 0){
                if(item == null) {
                    tv_exist_phone.setVisibility(View.VISIBLE);
                }
            }else{
                tv_exist_phone.setVisibility(View.GONE);
            }

        }else if(request_code == StaticValues.VALIDATE_USER_ID){

            // Any match marks the user id as taken. Only an empty result sets isValidateUserId,
            // which btn_join requires for a non-empty id.
            if(itemList != null && itemList.size() > 0){

                if(item == null) {
                    tv_exist_user_id.setVisibility(View.VISIBLE);
                }

                isValidateUserId = false;

            }else {

                tv_exist_user_id.setVisibility(View.GONE);
                isValidateUserId = true;

            }

        }

    }

    @Override
    public void onValidateTelephone(ArrayList<User> itemList) {

        // Any match marks the telephone as taken, and an empty or null list marks it as free.
        if(itemList != null && itemList.size() > 0){

            tv_exist_telephone.setVisibility(View.VISIBLE);
            isValidateTelephone = false;

        }else{

            tv_exist_telephone.setVisibility(View.GONE);
            isValidateTelephone = true;

        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


    }

    /**
     * Both watched fields call this. Focus decides which one changed, so only typing in et_user_id
     * starts a check, and setText while another view has focus does not.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        View focusView = getActivity().getCurrentFocus();

        if(focusView != null && focusView.getId() == R.id.et_user_id) {

            isValidateUserId = false;

            // Earlier checks are cancelled and dropped, so a slow answer for an older id is less
            // likely to set the flag for the current text.
            while (!validateUserTaskList.isEmpty()) {

                validateUserTaskList.get(0).cancel(true);
                validateUserTaskList.remove(0);

            }

            // An empty id starts no check and leaves isValidateUserId false. btn_join accepts an
            // empty id anyway.
            if(!"".equals(et_user_id.getText().toString())) {
                User searchParam = new User();
                searchParam.setUser_id(et_user_id.getText().toString());

                ValidateUserTask validateUserTask = new ValidateUserTask(getContext(), searchParam, StaticValues.VALIDATE_USER_ID, this);
                validateUserTask.execute();
                validateUserTaskList.add(validateUserTask);
            }

        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onLoginApp(ArrayList<User> items, User paramUser) {

        // An empty or null list shows the login failure message.
        if(items != null && items.size() > 0){

            // User state "S" shows the waiting message and keeps the screen open.
            if("S".equals(items.get(0).getUser_st())){

                ToastUtil.show(getContext(), getString(R.string.wait_join_msg));
                return;

            }else {

                // The logged-in user is stored in memory and in preferences before LogoActivity
                // starts with CLEAR_TOP and the user list. The host is then finished with
                // RESULT_OK.
                MainApplication.mUser = items.get(0);
                MainApplication.mPreferOptions.setUser(items.get(0));

                Intent intent = new Intent(getContext(), LogoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("userList", items);
                getContext().startActivity(intent);

                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();

            }

        }else{

            ToastUtil.show(getContext(), getString(R.string.fail_login_msg));

        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        switch (group.getId()){


        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        switch(parent.getId()){
            case R.id.sp_category_1:

                // A real category (id > 0) loads its children, and the placeholder clears the
                // second spinner.
                Category category = (Category)parent.getAdapter().getItem(position);

                if(category.getId() > 0)
                    refreshCategory(category.getId());
                else
                    sp_category_2.setAdapter(null);

                break;
            case R.id.sp_address_1:
                // Each address level requests the next one with the chosen code. Level 3 is the
                // last and only read on submit.
                Address address1 = (Address)parent.getAdapter().getItem(position);
                refreshAddress(2, address1.getCode());
                break;
            case R.id.sp_address_2:
                Address address2 = (Address)parent.getAdapter().getItem(position);
                refreshAddress(3, address2.getCode());
                break;
            case R.id.sp_address_3:

                break;

        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {


    }

    @Override
    public void OnSelectedLocation(String address, LatLng latLng, Bitmap bmpMarker) {

        // Display is rounded to six decimals, for example 37.1234567 shows as "37.123457". The
        // fields keep full precision for submit.
        tv_latitude.setText(String.format("%.6f", latLng.latitude));
        tv_longitude.setText(String.format("%.6f", latLng.longitude));
        latitude = latLng.latitude;
        longitude = latLng.longitude;

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Next moves along a fixed chain. Every Next action returns true, even for views without a
        // case, so the default focus move never runs. Other actions return false.
        if(actionId == EditorInfo.IME_ACTION_NEXT){

            switch (v.getId()){
                case R.id.et_user_nm:

                    et_business_num.requestFocus();

                    break;
                case R.id.et_business_num:

                    et_user_id.requestFocus();

                    break;
                case R.id.et_user_id:

                    et_password.requestFocus();

                    break;
                case R.id.et_password:

                    et_password_confirm.requestFocus();

                    break;
                case R.id.et_password_confirm:

                    // After the passwords, the view scrolls 160dp and opens the first category
                    // spinner.
                    scroll.scrollTo(0, ScreenUtil.getDpToPix(getContext(), 160));
                    sp_category_1.performClick();

                    break;
                case  R.id.et_store_phone:

                    // After the store phone, the view scrolls 408dp and opens the first address
                    // spinner.
                    scroll.scrollTo(0, ScreenUtil.getDpToPix(getContext(), 408));
                    sp_address_1.performClick();

                    break;
                case R.id.et_address_details:

                    // 상세주소 입력 후 지도 선택으로 바로 이동
                    scroll.scrollTo(0, (int) btn_select_map.getY()+ScreenUtil.getDpToPix(getContext(), 500));
                    btn_select_map.performClick();


                    break;
            }

            return true;
        }

        return false;
    }

}
