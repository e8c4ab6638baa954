/*
 * Collects a member's profile (name, phone, email, address, optional login id, password, images
 * and career rows) and either registers a new type-2 user or updates an existing one. The field
 * item decides the mode: null means join, a user with a positive id means edit. In edit mode
 * onViewCreated calls refresh, the GetUserListTask result reaches onGetUser, and init fills the
 * form and starts GetCareerTask. Tapping btn_join validates the inputs and sends JoinUserTask or
 * UpdateUserTask. A successful join by a non-admin chains into LoginAppTask and onLoginApp. The
 * login id is checked asynchronously while typing, and isValidateUserId records the latest result.
 */
package com.evdezo.barojob.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evdezo.barojob.LogoActivity;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.ModifyMyInfoActivity;
import com.evdezo.barojob.adapter.CareerInputAdapter;
import com.evdezo.barojob.adapter.UploadImageAdapter;
import com.evdezo.barojob.asyncTask.GetCareerTask;
import com.evdezo.barojob.asyncTask.GetUserListTask;
import com.evdezo.barojob.asyncTask.JoinUserTask;
import com.evdezo.barojob.asyncTask.LoginAppTask;
import com.evdezo.barojob.asyncTask.UpdateUserTask;
import com.evdezo.barojob.asyncTask.ValidateTelephoneTask;
import com.evdezo.barojob.asyncTask.ValidateUserTask;
import com.evdezo.barojob.model.Career;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.CropImageUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.DeviceUtil;
import com.evdezo.barojob.utils.EncryptUtil;
import com.evdezo.barojob.utils.ScreenUtil;
import com.evdezo.barojob.utils.ToastUtil;
import com.evdezo.barojob.widget.MainFragment;
import com.google.gson.Gson;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.define.Define;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The fragment is itself the listener for its widgets and for every async task it starts, so all
 * results come back through the callback methods below on this instance.
 */
public class InfoInputUserGb2Fragment extends MainFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, JoinUserTask.OnJoinUserListener, ValidateUserTask.IValidateUserListener, TextWatcher, LoginAppTask.ILoginAppListener, RadioGroup.OnCheckedChangeListener, ValidateTelephoneTask.IValidateTelephoneListener, AdapterView.OnItemSelectedListener, CropImageUtil.ICropImageListener, GetUserListTask.IGetUserListener, UpdateUserTask.IUpdateUserListener, TextView.OnEditorActionListener, GetCareerTask.IGetCareerListener{

    private View view_admin_fl;
    private RadioGroup rg_admin_fl;
    private EditText et_email, et_phone, et_user_nm, et_address_details, et_password, et_password_confirm, et_user_id;
    private TextView tv_exist_user_id, tv_exist_phone, tv_exist_telephone;

    private GridView gv_image;
    private ListView lv_career;
    private Button btn_join, btn_add_image;

    /**
     * Null means join mode. It starts as the argument passed to newInstance and is replaced in
     * init by the user loaded from the server, so edit-mode submits use the server's id.
     */
    private User item;
    /**
     * Device phone number read in onViewCreated. Non-admin joins always use it as the phone, and
     * an empty value blocks submit for non-admins.
     */
    private String myPhoneNumber = "";

    private CropImageUtil cropImageUtil;

    private SimpleDateFormat ymdFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * In-flight login-id checks. Each text change cancels and removes all of them before starting
     * a new one, so at most one remains afterwards and a stale reply is less likely to overwrite a
     * newer one.
     */
    private ArrayList<ValidateUserTask> validateUserTaskList = new ArrayList<ValidateUserTask>();
    private ArrayList<ValidateTelephoneTask> validateTelephoneTaskList = new ArrayList<ValidateTelephoneTask>();
    /**
     * isValidateUserId is true only after the most recent login-id check returned no existing
     * users. It is reset to false on every edit of the id field.
     */
    private boolean isValidateUserId = false, isValidateTelephone = false;
    /**
     * Set by onCropImage: "del" when the crop returns no bitmap, otherwise the cropped file path.
     */
    private String upload_profile_img = "";

    /**
     * Taken from a ModifyMyInfoActivity host. It unlocks the phone field and the admin-flag radio
     * group and suppresses auto-login after a join.
     */
    private boolean isAdmin = false;

    /**
     * An empty bundle keeps getArguments non-null in onCreateView. The missing "item" key then
     * yields null, so the fragment opens in join mode.
     */
    public static InfoInputUserGb2Fragment newInstance(){
        InfoInputUserGb2Fragment fr = new InfoInputUserGb2Fragment();
        Bundle bundle = new Bundle();
        fr.setArguments(bundle);
        return fr;
    }

    /**
     * User must be Serializable for putSerializable. A user with id <= 0 is still treated as join
     * mode in onViewCreated.
     */
    public static InfoInputUserGb2Fragment newInstance(User item){
        InfoInputUserGb2Fragment fr = new InfoInputUserGb2Fragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        fr.setArguments(bundle);
        return fr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_info_input_user_gb_2, container, false);
        // Null when created through the no-argument newInstance.
        item = (User) getArguments().getSerializable("item");

        view_admin_fl = view.findViewById(R.id.view_admin_fl);
        rg_admin_fl = (RadioGroup) view.findViewById(R.id.rg_admin_fl);
        et_email = (EditText) view.findViewById(R.id.et_email);
        et_phone = (EditText) view.findViewById(R.id.et_phone);
        et_user_nm = (EditText) view.findViewById(R.id.et_user_nm);
        et_user_nm.setOnEditorActionListener(this);
        et_address_details = (EditText) view.findViewById(R.id.et_address_details);
        // The phone field is prefilled with the formatted device number. It is cleared again in
        // admin mode and overwritten by init in edit mode.
        et_phone.setText(DeviceUtil.getMyPhoneNumberFormat(getActivity()));
        et_password = (EditText) view.findViewById(R.id.et_password);
        et_password_confirm = (EditText) view.findViewById(R.id.et_password_confirm);
        et_user_id = (EditText) view.findViewById(R.id.et_user_id);
        // Registers onTextChanged so each keystroke in the id field triggers a duplicate-id check.
        et_user_id.addTextChangedListener(this);
        et_user_id.setOnEditorActionListener(this);

        btn_join = (Button) view.findViewById(R.id.btn_join);
        btn_join.setOnClickListener(this);
        btn_add_image = (Button) view.findViewById(R.id.btn_add_image);
        btn_add_image.setOnClickListener(this);

        gv_image = (GridView) view.findViewById(R.id.gv_image);
        lv_career = (ListView) view.findViewById(R.id.lv_career);
        // An empty adapter is installed up front so the btn_add_career cast in onClick works
        // before any careers are loaded.
        lv_career.setAdapter(new CareerInputAdapter(getContext(), this, new ArrayList<Career>()));
        view.findViewById(R.id.btn_add_career).setOnClickListener(this);

        tv_exist_phone = (TextView) view.findViewById(R.id.tv_exist_phone);
        tv_exist_user_id = (TextView) view.findViewById(R.id.tv_exist_user_id);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        myPhoneNumber = DeviceUtil.getMyPhoneNumber(getActivity());
        final Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -30);

        // This local User shadows the field and exists only as the query for the phone-duplication
        // check below. It is marked not deleted and carries the device number.
        User item = new User();
        item.setDel_fl("N");
        item.setPhone(myPhoneNumber);
        cropImageUtil = new CropImageUtil(getContext(), this);

        if (getActivity() instanceof ModifyMyInfoActivity){
            isAdmin = ((ModifyMyInfoActivity) getActivity()).isAdmin();
        }

        // A positive id selects edit mode and loads the user. Any other id clears the field so the
        // rest of the fragment treats it as a new registration.
        if (this.item != null){
            if (this.item.getId() > 0) {
                refresh();
                btn_join.setText("수정");
            } else {
                this.item = null;
                btn_join.setText("회원가입");
            }
        }

        // Even in admin mode, the admin-flag section is shown only when the logged-in user is an
        // admin ("Y"). Otherwise the saved flag on submit comes from whatever radio is checked, or
        // is empty.
        if (isAdmin){
            if (MainApplication.mUser != null && "Y".equals(MainApplication.mUser.getAdmin_fl())){
                view_admin_fl.setVisibility(View.VISIBLE);
            } else {
                view_admin_fl.setVisibility(View.GONE);
            }
            et_phone.setEnabled(true);
            et_phone.setFocusable(true);
            // Admins type the phone by hand, so the prefilled device number is removed.
            et_phone.setText("");
        } else {
            view_admin_fl.setVisibility(View.GONE);
            // Non-admins cannot change the phone, because submit always uses myPhoneNumber rather
            // than the field.
            et_phone.setEnabled(false);
            et_phone.setFocusable(false);
            // check whether the phone number is already registered
            new ValidateUserTask(getContext(), item, StaticValues.VALIDATE_PHONE, this).execute();
        }
    }

    @Override
    public void refresh() {
        User item = new User();
        item.setId(this.item.getId());
        new GetUserListTask(getContext(), item, "", this).execute();
    }

    @Override
    public void onGetCareer(ArrayList<Career> resultList, long user_id) {
        if (resultList != null) {
            lv_career.setAdapter(new CareerInputAdapter(getContext(), this, resultList));
        }
    }

    @Override
    public void onGetUser(ArrayList<User> userList) {
        if (userList == null || userList.size() != 1){
            return;
        }
        init(userList.get(0));
    }

    /**
     * Fills the form from a loaded user and switches this.item to it. It calls getView, so it must
     * only run after the view exists.
     */
    public void init(User item){
        this.item = item;
        et_phone.setText(PhoneNumberUtils.formatNumber(item.getPhone()));

        // Any admin_fl other than "Y", including null, checks the "no" radio.
        if ("Y".equals(item.getAdmin_fl())){
            rg_admin_fl.check(R.id.rb_admin_y);
        } else {
            rg_admin_fl.check(R.id.rb_admin_n);
        }
        et_user_nm.setText(item.getUser_nm());
        if (item.getEmail() != null) {
            et_email.setText(item.getEmail());
        }
        // The login id cannot be changed once the user exists.
        et_user_id.setFocusable(false);
        et_user_id.setClickable(false);
        if (item.getAddress_details() != null){
            et_address_details.setText(item.getAddress_details());
        }
        // The career list is only shown in edit mode, and its data is requested by this user's id.
        getView().findViewById(R.id.view_career).setVisibility(View.VISIBLE);
        new GetCareerTask(getContext(), item.getId(), this).execute();

        String image_paths = item.getImage_paths();
        if (image_paths != null && !image_paths.equals("")){

            // Each comma-separated server path becomes a full URL. For example, "a.jpg,b.jpg"
            // gives two entries formatted from base_url with "/a.jpg" and "/b.jpg".
            String[] image_paths_ = image_paths.split(",");
            ArrayList<String> stringArrayList = new ArrayList<String>();
            for (int i = 0; i < image_paths_.length; i++) {
                stringArrayList.add(getString(R.string.base_url, "/" + image_paths_[i]));
            }
            UploadImageAdapter adapter = new UploadImageAdapter(getContext(), stringArrayList);
            gv_image.setAdapter(adapter);
            setimageLayoutWidth();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.view_profile:
                cropImageUtil.showPhotoOneDialog();
                break;

            case R.id.btn_add_image:
                // Opens an image picker allowing up to 10 selections in 3 columns, with a camera
                // option. The chosen paths come back in onActivityResult under
                // Define.ALBUM_REQUEST_CODE.
                FishBun.with(this)
                        .setPickerCount(10)
                        .setPickerSpanCount(3)
                        .setActionBarColor(Color.parseColor("#3F51B5"), Color.parseColor("#303F9F"))
                        .textOnImagesSelectionLimitReached("Limit Reached!")
                        .textOnNothingSelected("Nothing Selected")
                        .setButtonInAlbumActiviy(true)
                        .setCamera(true)
                        .startAlbum();
                break;

            case R.id.btn_add_career:
                ((CareerInputAdapter) lv_career.getAdapter()).add(new Career());
                break;

            // Checks run in a fixed order: name, device phone (non-admin), typed phone (admin),
            // password, confirmation, match. The first failure focuses the field where possible,
            // shows a toast and returns before any request is built.
            case R.id.btn_join:
                String user_nm = et_user_nm.getText().toString();
                if ("".equals(user_nm)){
                    et_user_nm.requestFocus();
                    ToastUtil.show(getContext(), "이름을 입력해주세요.");
                    return;
                }

                if ("".equals(myPhoneNumber) && !isAdmin){
                    ToastUtil.show(getContext(), getString(R.string.no_phone_msg));
                    return;
                }

                String phone = et_phone.getText().toString();
                if ("".equals(phone) && isAdmin){
                    et_phone.requestFocus();
                    ToastUtil.show(getContext(), getString(R.string.no_phone_msg));
                    return;
                }

                String password = et_password.getText().toString();
                // Passwords are mandatory only in join mode. In edit mode both may be left empty,
                // the match check passes, and no user_pw is set on the request.
                if ("".equals(password) && item == null){
                    et_password.requestFocus();
                    ToastUtil.show(getContext(), getString(R.string.input_password_msg));
                    return;
                }
                String password_confirm = et_password_confirm.getText().toString();
                if ("".equals(password_confirm) && item == null){
                    et_password_confirm.requestFocus();
                    ToastUtil.show(getContext(), getString(R.string.input_password_confirm_msg));
                    return;
                }
                // The match check applies in both modes. For example, "abc" with an empty
                // confirmation is rejected even when editing.
                if (!password.equals(password_confirm)){
                    et_password.requestFocus();
                    ToastUtil.show(getContext(), getString(R.string.no_match_password_msg));
                    return;
                }
                String email = et_email.getText().toString();

                // A new local User shadows the field. Further down, this.item still decides
                // between join and update.
                User item = new User();
                if (isAdmin) {
                    // Stays empty when neither radio is checked.
                    String admin_fl = "";
                    if (rg_admin_fl.getCheckedRadioButtonId() == R.id.rb_admin_y){
                        admin_fl = "Y";
                    } else if (rg_admin_fl.getCheckedRadioButtonId() == R.id.rb_admin_n) {
                        admin_fl = "N";
                    }
                    item.setAdmin_fl(admin_fl);
                }
                item.setCompany_id(1);
                item.setUser_nm(user_nm);
                item.setEmail(email);
                item.setAddress_details(et_address_details.getText().toString());
                if (isAdmin){
                    // Dashes are stripped before sending. For example, "12-34" becomes "1234".
                    phone = phone.replaceAll("-", "");
                    item.setPhone(phone);
                } else {
                    myPhoneNumber = myPhoneNumber.replaceAll("-", "");
                    item.setPhone(myPhoneNumber);
                }
                // The MD5 hash is sent instead of the raw text. If hashing throws, the stack trace
                // is printed, the password is left unset and the submit continues.
                try {
                    if (password != null && !password.equals("")){
                        item.setUser_pw(EncryptUtil.getEncMD5(password));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                item.setUser_gb(2);
                // only newly picked local images are uploaded, not those already on the server
                ArrayList<String> imagePaths = new ArrayList<>();
                if (gv_image.getAdapter() != null){
                    if (((UploadImageAdapter)gv_image.getAdapter()).getItems().size() > 0) {
                        ArrayList<String> images = ((UploadImageAdapter) gv_image.getAdapter()).getItems();

                        for (int i = 0; i < images.size(); i++) {
                            if (!images.get(i).startsWith("http")) {
                                imagePaths.add(images.get(i));
                            }
                        }
                    }
                }

                if (this.item == null){
                    // The login id is optional. An empty id passes, but a non-empty one needs the
                    // latest async check to have found no existing user.
                    if (!"".equals(et_user_id.getText().toString()) && !isValidateUserId){
                        et_user_id.requestFocus();
                        ToastUtil.show(getContext(), "아이디를 확인해주세요.");
                        return;
                    }
                    item.setUser_id(et_user_id.getText().toString());
                    new JoinUserTask(getContext(), item, imagePaths, this).execute();
                } else {
                    item.setId(this.item.getId());
                    // Career rows are serialized to JSON with Gson and sent only with updates. The
                    // join request carries no careers.
                    String careerJson = new Gson().toJson(((CareerInputAdapter) lv_career.getAdapter()).getItems());
                    new UpdateUserTask(getContext(), item, imagePaths, careerJson, this).execute();
                }

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent Data) {
        super.onActivityResult(requestCode, resultCode, Data);

        switch (requestCode) {
            case Define.ALBUM_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> imagePaths = Data.getStringArrayListExtra
                            (Define.INTENT_PATH);
                    if (gv_image.getAdapter() == null){
                        UploadImageAdapter adapter= new UploadImageAdapter(getContext(), imagePaths);
                        gv_image.setAdapter(adapter);
                    } else {
                        ((UploadImageAdapter)gv_image.getAdapter()).addAll(imagePaths);
                    }
                    setimageLayoutWidth();
                }
                break;

        }
    }

    /**
     * Lays all images out in one row, with columns equal to the item count and width =
     * (columnWidth + 8dp in px) × count. For example, 3 items at 100px with 8dp = 16px gives
     * 348px.
     */
    private void setimageLayoutWidth(){
        if (gv_image.getAdapter() != null){
            int totalItem = ((UploadImageAdapter)gv_image.getAdapter()).getCount();
            int width = ((UploadImageAdapter)gv_image.getAdapter()).getColumnWidth();
            gv_image.setNumColumns(totalItem);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    (width + ScreenUtil.getDpToPix(getContext(), 8.0)) * totalItem,

                    LinearLayout.LayoutParams.MATCH_PARENT);
            gv_image.setLayoutParams(params);
        }
    }

    public boolean isEmailValid(CharSequence email) {
        // Uses Android's built-in EMAIL_ADDRESS pattern, which must match the whole input.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
    }


    @Override
    public void onJoinUser(RequestResult requestResult, User item) {
        if (requestResult != null){
            if ("0".equals(requestResult.get_STATUS())){
                if (isAdmin) {
                    ToastUtil.show(getContext(), "추가되었습니다.");
                } else {
                    ToastUtil.show(getContext(), getString(R.string.join_complete_msg));
                    new LoginAppTask(getContext(), item, this).execute();
                }
            } else {
                ToastUtil.show(getContext(), getString(R.string.join_fail_msg));
            }
        }
    }

    @Override
    public void OnValidateUser(ArrayList<User> items, int type) {
        if (type == StaticValues.VALIDATE_PHONE){
            if (items != null && items.size() > 0) {
                tv_exist_phone.setVisibility(View.VISIBLE);
            } else {
                tv_exist_phone.setVisibility(View.GONE);
            }
        } else if (type == StaticValues.VALIDATE_USER_ID){
            if (items != null && items.size() > 0) {
                tv_exist_user_id.setVisibility(View.VISIBLE);
                isValidateUserId = false;
            } else {
                tv_exist_user_id.setVisibility(View.GONE);
                isValidateUserId = true;
            }
        }
    }

    @Override
    public void onValidateTelephone(ArrayList<User> items) {
        if (items != null && items.size() > 0) {
            tv_exist_telephone.setVisibility(View.VISIBLE);
            isValidateTelephone = false;
        } else {
            tv_exist_telephone.setVisibility(View.GONE);
            isValidateTelephone = true;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int id = getActivity().getCurrentFocus().getId();
        switch (id){
            case R.id.et_user_id:
                isValidateUserId = false;
                // cancel pending checks before starting a new one
                while (!validateUserTaskList.isEmpty()){
                    validateUserTaskList.get(0).cancel(true);
                    validateUserTaskList.remove(0);
                }

                if (!"".equals(et_user_id.getText().toString())) {
                    User item = new User();
                    item.setUser_id(et_user_id.getText().toString());
                    // check whether the user id is already taken
                    ValidateUserTask validateUserTask = new ValidateUserTask(getContext(), item, StaticValues.VALIDATE_USER_ID, this);
                    validateUserTask.execute();
                    // Kept in the list so that the next keystroke can cancel it.
                    validateUserTaskList.add(validateUserTask);
                }
                break;

        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    @Override
    public void onLoginApp(ArrayList<User> userlist, User item) {
        if (userlist != null && userlist.size() > 0){
            if ("S".equals(userlist.get(0).getUser_st())){
                ToastUtil.show(getContext(), getString(R.string.wait_join_msg));
            } else {
                MainApplication.mUser = userlist.get(0);
                MainApplication.mPreferOptions.setUser(userlist.get(0));

                Intent intent = new Intent(getContext(), LogoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("userList", userlist);
                getContext().startActivity(intent);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        } else {
            ToastUtil.show(getContext(), getString(R.string.fail_login_msg));
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        radioGroup.getId();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        adapterView.getId();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onCropImage(String file_path, Bitmap BitmapImage) {
        if (BitmapImage == null){
            upload_profile_img = "del";
        } else {
            upload_profile_img = file_path;
        }
    }

    @Override
    public void onUpdateUser(RequestResult requestResult, User item) {
        // Success needs a non-null result with status "0". Anything else, including a null result,
        // shows the failure toast.
        if (requestResult != null && "0".equals(requestResult.get_STATUS())){
            ToastUtil.show(getContext(), "수정되었습니다.");
        } else {
            ToastUtil.show(getContext(), "수정에 실패하였습니다.");
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i == EditorInfo.IME_ACTION_NEXT){
            int id = textView.getId();
            switch (id){
                case R.id.et_user_id:
                    et_password.requestFocus();
                    break;

                case R.id.et_password:
                    et_password_confirm.requestFocus();
                    break;

            }
            return true;
        }
        return false;
    }
}
