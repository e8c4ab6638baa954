/*
 * Shows a form that either creates a new user account or edits an existing one, depending on
 * whether a User arrives through the launching intent or from a hosting AddMemberStoreActivity
 * parent. In edit mode, refresh fetches the user through GetUserListTask, and onGetUser hands the
 * first result to init, which fills the fields, profile image and image grid. confirm validates
 * the form and sends it through AddUserTask for a new account or UpdateUserTask for an existing
 * one; for an update, remote grid images are first downloaded to local files in a background task.
 * Picked images, the video and cropped photos come back through onActivityResult and onCropImage
 * and sit in the upload_* fields until confirm reads them, while typing a user ID starts a
 * ValidateUserTask whose answer sets the isValidateUserId flag that confirm requires.
 */
package com.evdezo.barojob.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.UploadImageAdapter;
import com.evdezo.barojob.asyncTask.AddUserTask;
import com.evdezo.barojob.asyncTask.GetUserListTask;
import com.evdezo.barojob.asyncTask.UpdatePhoneTask;
import com.evdezo.barojob.asyncTask.UpdateUserTask;
import com.evdezo.barojob.asyncTask.ValidateTelephoneTask;
import com.evdezo.barojob.asyncTask.ValidateUserTask;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.CropImageUtil;
import com.evdezo.barojob.myUtils.ImageUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.Converter;
import com.evdezo.barojob.utils.DeviceUtil;
import com.evdezo.barojob.utils.EncryptUtil;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.utils.ScreenUtil;
import com.evdezo.barojob.utils.ToastUtil;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.define.Define;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ProfileSettingActivity extends AppCompatActivity
        implements View.OnClickListener,
            DatePickerDialog.OnDateSetListener,
            CropImageUtil.ICropImageListener,
            UpdateUserTask.IUpdateUserListener,
            AddUserTask.OnAddUserListener,
            TextWatcher,
            RadioGroup.OnCheckedChangeListener,
            ValidateUserTask.IValidateUserListener,
            UpdatePhoneTask.IUpdatePhone,
            GetUserListTask.IGetUserListener {

    private TextView tv_exist_user_id, tv_exist_phone;
    private View view_profile, view_user_gb, view_store_info, view_video;

    private EditText et_user_id, et_password, et_password_confirm,
            et_name, et_phone, et_msg, et_url, et_content, et_store_nm;
    private RadioGroup rg_user_gb;
    private RadioButton rb_user_gb_1, rb_user_gb_2;

    private GridView gv_image;

    private AppCompatButton btn_birthday, btn_add_image;
    private Button btn_add_video, btn_delete_video, btn_change_phone;
    private RadioGroup rg_lunar_fl;
    private SimpleDateFormat ymdFormat = new SimpleDateFormat("yyyyMMdd");
    private DatePickerDialog birthdayPickerDialog;

    private ImageView iv_profile, iv_video;
    private Button btn_bg_img;

    /**
     * Crop helper plus cropMode, which records whether the profile view or the background button
     * opened the photo dialog, so that onCropImage knows which upload field receives the result.
     */
    private CropImageUtil cropImageUtil;
    private String cropMode = "profile";

    /**
     * Upload markers read by confirm: a local path for a newly cropped image, "del" when the crop
     * returned no bitmap, or "" when untouched; in edit mode "" means the stored profile_img is
     * kept.
     */
    String upload_profile_img = "", upload_bg_img ="";

    /**
     * Null means create mode; otherwise the user being edited, taken from the intent, the parent,
     * or a successful add, and replaced in init by the server's copy.
     */
    private User item;
    private Context mContext;

    /**
     * The profile loader falls back to the no_profile drawable; the second loader has no default
     * set.
     */
    private ImageLoader profileImageLoader;
    private ImageLoader imageLoader;

    /**
     * In-flight ID checks, kept so each keystroke can cancel older ones; after onTextChanged at
     * most one task remains in the list.
     */
    private ArrayList<ValidateUserTask> validateUserTaskList = new ArrayList<ValidateUserTask>();
    private ArrayList<ValidateTelephoneTask> validateTelephoneTaskList = new ArrayList<ValidateTelephoneTask>();

    /**
     * True only after the most recent ID check reported no existing user; any edit to the ID field
     * resets it to false.
     */
    private boolean isValidateUserId = false;
    private boolean isValidateTelephone = false;

    /**
     * Same marker scheme as the image fields: the picked video's file path, "del" after the delete
     * button, or "" when untouched; the thumbnail path travels with it.
     */
    private String upload_video = "", upload_video_thumnail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_setting);
        System.gc();

        mContext = this;
        // A missing "item" extra leaves item null, which selects create mode below.
        item = (User) getIntent().getSerializableExtra("item");

        profileImageLoader = new ImageLoader(mContext, StaticValues.ImageType.Src);
        profileImageLoader.setDefaultDrawable(R.drawable.no_profile);
        imageLoader = new ImageLoader(mContext, StaticValues.ImageType.Src);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        // When hosted inside AddMemberStoreActivity the toolbar is hidden, the parent's item
        // overrides the intent extra, and the crop helper is built on the parent activity rather
        // than on this one.
        if (getParent() instanceof AddMemberStoreActivity) {
            toolbar.setVisibility(View.GONE);
            item = ((AddMemberStoreActivity)getParent()).getItem();
            cropImageUtil = new CropImageUtil(getParent(), this);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            cropImageUtil = new CropImageUtil(mContext, this);
        }

        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_user_id = (EditText) findViewById(R.id.et_user_id);
        // The activity itself is the TextWatcher; onTextChanged checks focus so that only edits to
        // the ID field start validation.
        et_user_id.addTextChangedListener(this);
        btn_change_phone = (Button) findViewById(R.id.btn_change_phone);
        btn_change_phone.setOnClickListener(this);

        view_user_gb = findViewById(R.id.view_user_gb);
        view_video = findViewById(R.id.view_video);

        view_store_info = findViewById(R.id.view_store_info);
        et_store_nm = (EditText) findViewById(R.id.et_store_nm);
        et_msg = (EditText) findViewById(R.id.et_msg);
        et_url = (EditText) findViewById(R.id.et_url);
        et_password = (EditText) findViewById(R.id.et_password);
        et_password_confirm = (EditText) findViewById(R.id.et_password_confirm);
        et_content = (EditText) findViewById(R.id.et_content);

        rb_user_gb_1 = (RadioButton) findViewById(R.id.rb_user_gb_1);
        rb_user_gb_2 = (RadioButton) findViewById(R.id.rb_user_gb_2);

        tv_exist_phone = (TextView) findViewById(R.id.tv_exist_phone);
        tv_exist_user_id = (TextView) findViewById(R.id.tv_exist_user_id);

        rg_lunar_fl = (RadioGroup) findViewById(R.id.rg_lunar_fl);
        btn_birthday = (AppCompatButton) findViewById(R.id.btn_birthday);
        btn_birthday.setOnClickListener(this);

        btn_add_image = (AppCompatButton) findViewById(R.id.btn_add_image);
        btn_add_image.setOnClickListener(this);

        btn_add_video = (Button) findViewById(R.id.btn_add_video);
        btn_add_video.setOnClickListener(this);

        btn_delete_video = (Button) findViewById(R.id.btn_delete_video);
        btn_delete_video.setOnClickListener(this);

        iv_video = (ImageView) findViewById(R.id.iv_video);

        view_profile = findViewById(R.id.view_profile);
        view_profile.setOnClickListener(this);

        iv_profile = (ImageView) findViewById(R.id.iv_profile);
        btn_bg_img = (Button) findViewById(R.id.btn_bg_img);
        btn_bg_img.setOnClickListener(this);

        gv_image = (GridView) findViewById(R.id.gv_image);

        rg_user_gb = (RadioGroup) findViewById(R.id.rg_user_gb);
        rg_user_gb.setOnCheckedChangeListener(this);

        // 화면 보이는 설정
        btn_bg_img.setVisibility(View.GONE);

        // Create mode: user type, phone and ID stay editable, and store info stays hidden until
        // type 1 is chosen in onCheckedChanged.
        if (item == null) {
            view_user_gb.setVisibility(View.VISIBLE);
            view_store_info.setVisibility(View.GONE);

            et_phone.setEnabled(true);
            et_phone.setFocusable(true);

            et_user_id.setEnabled(true);
            et_user_id.setFocusable(true);

            for (int i=0; i<rg_user_gb.getChildCount(); i++) {
                rg_user_gb.getChildAt(i).setEnabled(true);
            }
        } else {
            // Edit mode: phone, ID and user type are locked, and the form is filled once refresh's
            // result arrives in onGetUser.
            view_user_gb.setVisibility(View.GONE);
            view_store_info.setVisibility(View.GONE);

            et_phone.setEnabled(false);
            et_phone.setFocusable(false);

            et_user_id.setEnabled(false);
            et_user_id.setFocusable(false);

            for (int i=0; i<rg_user_gb.getChildCount(); i++) {
                rg_user_gb.getChildAt(i).setEnabled(false);
            }

            refresh();
        }
    }

    /**
     * Queries a single non-deleted user by the current item's id; it needs item to be non-null,
     * and the answer arrives asynchronously in onGetUser.
     */
    public void refresh() {
        // 고용주 정보 가져오기
        User mUser = new User();
        mUser.setDel_fl("N");
        mUser.setId(item.getId());
        new GetUserListTask(mContext, mUser, "", this)
                .execute();
    }

    @Override
    public void onGetUser(ArrayList<User> arrayList) {
        // A null or empty result leaves the form as it was.
        if (arrayList != null && arrayList.size() > 0) {
            init(arrayList.get(0));
        }
    }

    private void init(User user) {
        // Replaces item with the server copy, so confirm later uses this copy's id and
        // profile_img.
        item = user;
        // The stored relative path is prefixed with "/" and formatted into base_url, so "a.jpg"
        // becomes base_url filled with "/a.jpg".
        profileImageLoader.DisplayImage(getString(R.string.base_url, "/" + item.getProfile_img()), iv_profile);

        // A user type other than 1 or 2 leaves the radio group unchecked.
        if (item.getUser_gb() == 1) {
            rg_user_gb.check(R.id.rb_user_gb_1);
        } else if (item.getUser_gb() == 2) {
            rg_user_gb.check(R.id.rb_user_gb_2);
        }

        et_name.setText(item.getUser_nm());

        et_phone.setText(PhoneNumberUtils.formatNumber(item.getPhone()));
        // The change-phone button appears only when the stored number differs from the device's
        // own number.
        if (item.getPhone().equals(DeviceUtil.getMyPhoneNumber(mContext))) {
            btn_change_phone.setVisibility(View.GONE);
        } else {
            btn_change_phone.setVisibility(View.VISIBLE);
        }

        et_msg.setText(item.getMsg());
        et_url.setText(item.getUrl());
        et_content.setText(item.getContent());

        // The raw server-relative paths are also kept as view tags.
        if (item.getProfile_img() != null) {
            iv_profile.setTag(item.getProfile_img());
        }

        if (item.getBg_img() != null) {
            btn_bg_img.setTag(item.getBg_img());
        }

        // The value is a comma-separated list of relative paths, each turned into a full URL;
        // "x.jpg,y.jpg" yields two grid entries, which confirm later treats as remote because they
        // start with the base URL.
        String user_image_paths = item.getUser_image_paths();

        if (user_image_paths != null && !user_image_paths.equals("")) {
            String[] split = user_image_paths.split(",");
            ArrayList<String> paths = new ArrayList<>();
            for (int i=0; i<split.length; i++) {
                paths.add(getString(R.string.base_url, "/" + split[i]));
            }

            UploadImageAdapter myGridAdapter = new UploadImageAdapter(mContext, paths);
            gv_image.setAdapter(myGridAdapter);

            // The grid is resized so that it has one column per image.
            setimageLayoutWidth();
        }

        Calendar newCalendar = Calendar.getInstance();
        // The picker opens on today's date and reports back through onDateSet.
        birthdayPickerDialog = new DatePickerDialog(mContext, this, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Home closes the screen and the confirm action submits the form; both cases still fall
        // through to the superclass handler.
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_confirm:
                // 확인
                confirm();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void confirm() {
        // Fields common to both modes are copied into a fresh User; only changed or required
        // values are set on it.
        String user_nm = et_name.getText().toString();
        String msg = et_msg.getText().toString();
        String url = et_url.getText().toString();
        String content = et_content.getText().toString();

        User mUser = new User();

        mUser.setUser_nm(user_nm);
        mUser.setMsg(msg);
        mUser.setUrl(url);
        mUser.setContent(content);

        mUser.setUpload_profile_img(upload_profile_img);

        String pw = et_password.getText().toString();
        String pw_confirm = et_password_confirm.getText().toString();

        // Create mode checks the fields in this order, and the first failure shows a toast and
        // returns without sending anything.
        if (item == null) {
            String user_id = et_user_id.getText().toString();

            if ("".equals(user_id)) {
                ToastUtil.show(mContext, getString(R.string.input_id_msg));
                return;
            }

            String phone = et_phone.getText().toString();

            if ("".equals(phone)) {
                ToastUtil.show(mContext, getString(R.string.input_phone_msg));
                return;
            }

            if ("".equals(pw)) {
                ToastUtil.show(mContext, getString(R.string.input_password_msg));
                return;
            }

            if ("".equals(pw_confirm)) {
                ToastUtil.show(mContext, getString(R.string.input_password_confirm_msg));
                return;
            }

            if (!pw.equals(pw_confirm)) {
                ToastUtil.show(mContext, getString(R.string.no_match_password_msg));
                return;
            }

            // Requires the latest ValidateUserTask to have reported that the ID is free; editing
            // the ID after that resets the flag.
            if (!isValidateUserId) {
                ToastUtil.show(mContext, getString(R.string.no_validate_user_id_msg));
                return;
            }

            String store_nm = et_store_nm.getText().toString();

            // A store name is required only for user type 1.
            if (rg_user_gb.getCheckedRadioButtonId() == R.id.rb_user_gb_1 && "".equals(store_nm)) {
                ToastUtil.show(mContext, getString(R.string.input_store_name_msg));
                return;
            }


            // Any other checked button, including none, is sent as type 2.
            if (rg_user_gb.getCheckedRadioButtonId() == R.id.rb_user_gb_1) {
                mUser.setUser_gb(1);
            } else {
                mUser.setUser_gb(2);
            }

            try {
                // The password is passed through EncryptUtil.getEncMD5; if that throws, the trace
                // is printed, the password stays unset, and the add request is still sent.
                mUser.setUser_pw(EncryptUtil.getEncMD5(pw));
            } catch (Exception e) {
                e.printStackTrace();
            }
            mUser.setStore_nm(store_nm);
            // New users are always created with company id 1.
            mUser.setCompany_id(1L);
            mUser.setPhone(phone);
            mUser.setUser_id(user_id);

            new AddUserTask(mContext, mUser, this).execute();
        } else {
            // Edit mode checks only that the two password fields match, so leaving both empty
            // passes and, because of the check further down, leaves the password unchanged.
            if (!pw.equals(pw_confirm)) {
                ToastUtil.show(mContext, getString(R.string.no_match_password_msg));
                return;
            }

            // When no new profile image was cropped, the existing stored path is resent.
            if (upload_profile_img.equals("")) {
                mUser.setProfile_img(item.getProfile_img());
            }

            mUser.setUpload_profile_img(upload_profile_img);

            mUser.setUpload_video(upload_video);
            mUser.setUpload_video_thumnail(upload_video_thumnail);

            mUser.setId(item.getId());

            if (!pw.equals("")) {
                try {
                    mUser.setUser_pw(EncryptUtil.getEncMD5(pw));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // If the grid holds any images, remote ones must first be downloaded to local files,
            // so the update is sent from the background task's onPostExecute; otherwise it is sent
            // right away with a null image list.
            if (gv_image.getAdapter() != null && ((UploadImageAdapter) gv_image.getAdapter()).getItems().size() > 0) {
                new AsyncTask<User, Void, ArrayList<String>>() {
                    private User user;
                    private ArrayList<String> imagePath;

                    @Override
                    protected void onPreExecute() {
                        // The adapter's items are read on the UI thread before the background work
                        // starts.
                        imagePath = ((UploadImageAdapter)gv_image.getAdapter()).getItems();
                        super.onPreExecute();
                    }

                    @Override
                    protected ArrayList<String> doInBackground(User... params) {
                        ArrayList<String> selectReal = new ArrayList<>();
                        user = params[0];

                        // Entries starting with "http" are downloaded, decoded and stored locally
                        // through ImageUtil.storeImage, while other entries pass through unchanged
                        // and in the same order; a remote entry followed by "/sdcard/b.jpg" yields
                        // a stored file path followed by "/sdcard/b.jpg".
                        for (int i=0; i<imagePath.size(); i++) {
                            String item = imagePath.get(i);

                            if (item.startsWith("http")) {
                                InputStream is = null;
                                try {
                                    is = new URL(item.replace("\\", "/")).openConnection().getInputStream();
                                    selectReal.add(ImageUtil.storeImage(BitmapFactory.decodeStream(is)));
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                    // A single URL or IO failure abandons the whole list by
                                    // returning null.
                                    return null;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    return null;
                                } finally {
                                    if (is != null) {
                                        try {
                                            is.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                selectReal.add(item);
                            }

                        }

                        return selectReal;
                    }

                    @Override
                    protected void onPostExecute(ArrayList<String> s) {
                        super.onPostExecute(s);
                        // A null list means a download failed: a failure toast is shown and no
                        // update is sent.
                        if (s == null) {
                            ToastUtil.show(mContext, getString(R.string.update_fail_msg));
                            return;
                        }
                        // The activity is named explicitly as listener because "this" here is the
                        // anonymous AsyncTask.
                        new UpdateUserTask(mContext, user, s, ProfileSettingActivity.this).execute();

                    }
                }.execute(mUser);
            } else {
                new UpdateUserTask(mContext, mUser, null, this).execute();
            }
        }

    }

    @Override
    public void onAddUser(RequestResult requestResult, User item) {
        if (requestResult != null) {
            // Status "0" counts as success; only when hosted by AddMemberStoreActivity is the new
            // user passed to the parent, the parent's tabs rebuilt, and this screen switched to
            // edit mode by setting item and reloading through refresh.
            if ("0".equals(requestResult.get_STATUS())) {
                // 고용주 만들어졌을때 visible 처리
                if (getParent() instanceof AddMemberStoreActivity) {
                    ((AddMemberStoreActivity)getParent()).setItem(item);
                    ((AddMemberStoreActivity)getParent()).initTab();
                    this.item = item;
                    refresh();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_admin_add, menu);
        // The shared admin menu also contains a delete action, which this screen hides.
        menu.findItem(R.id.action_delete).setVisible(false);
        return true;
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // cropMode has to be set before the dialog opens, because onCropImage reads it when
            // the crop result arrives.
            case R.id.view_profile:
                cropMode = "profile";
                cropImageUtil.showPhotoOneDialog();
                break;
            case R.id.btn_bg_img:
                cropMode = "background";
                cropImageUtil.showPhotoOneDialog();
                break;
            case R.id.btn_birthday:
                // In create mode init never runs, so the picker is built here on first use.
                if (birthdayPickerDialog == null) {
                    Calendar newCalendar = Calendar.getInstance();
                    birthdayPickerDialog = new DatePickerDialog(mContext, this, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                }
                birthdayPickerDialog.show();
                break;
            case R.id.btn_add_image:
                // Opens the FishBun album picker for up to 10 images; the chosen paths come back
                // in onActivityResult under Define.ALBUM_REQUEST_CODE.
                FishBun.with((Activity) mContext).setPickerCount(10)
                        .setPickerSpanCount(3)
                        .setActionBarColor(Color.parseColor("#3F51B5"), Color.parseColor("#303F9F"))
                        .textOnImagesSelectionLimitReached("Limit Reached!")
                        .textOnNothingSelected("Nothing Selected")
                        .setButtonInAlbumActiviy(true)
                        .setCamera(true)
                        .startAlbum();
                break;
            case R.id.btn_change_phone:
                // Offers to replace the stored number with the device's own number; the positive
                // button sends UpdatePhoneTask, whose answer arrives in onUpdatePhone.
                AlertDialog.Builder builder =  new AlertDialog.Builder(mContext);
                builder.setMessage("현재 휴대폰번호인 '" + DeviceUtil.getMyPhoneNumberFormat(mContext) + "' 번호로 변경하시겠습니까?");
                builder.setNegativeButton("취소", null);
                builder.setPositiveButton("휴대폰번호 변경", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new UpdatePhoneTask(mContext, DeviceUtil.getMyPhoneNumber(mContext), ProfileSettingActivity.this).execute();
                    }
                });
                builder.show();
                break;
            case R.id.btn_add_video:
                // API level 19 and below use a GET_CONTENT chooser for openable video, newer
                // levels use ACTION_PICK on MediaStore videos; both return under GO_SELECT_VIDEO.
                if (Build.VERSION.SDK_INT <= 19){
                    Intent intent = new Intent();
                    intent.setType("video/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent,StaticValues.GO_SELECT_VIDEO);
                }
                else if (Build.VERSION.SDK_INT > 19) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, StaticValues.GO_SELECT_VIDEO);
                }
                break;
            case R.id.btn_delete_video:
                // Hides the preview and marks the video as "del", so the next confirm in edit mode
                // sends that marker with an empty thumbnail path.
                view_video.setVisibility(View.GONE);
                upload_video = "del";

                upload_video_thumnail = "";
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, so one is added; monthOfYear 2 with dayOfMonth 5 produces
        // ".03.05" after the year.
        btn_birthday.setText(year + "." + String.format("%02d", monthOfYear + 1) + "." + String.format("%02d", dayOfMonth));
    }

    @Override
    public void onCropImage(String path, Bitmap bitmap) {
        // A null bitmap means the image was removed and becomes "del"; otherwise the cropped file
        // path is stored, and only the profile image is also shown on screen.
        if (cropMode.equals("profile")) {
            iv_profile.setImageBitmap(bitmap);

            if (bitmap == null) {
                upload_profile_img = "del";
            } else {
                upload_profile_img = path;
            }
        } else if (cropMode.equals("background")) {
            // A background image is only recorded and acknowledged with a toast, with nothing
            // displayed.
            if (bitmap == null) {
                upload_bg_img = "del";
            } else {
                upload_bg_img = path;
            }

            ToastUtil.show(mContext, getString(R.string.setting_background_msg));
        }
    }

    @Override
    public void onUpdateUser(RequestResult requestResult, User user) {
        // A null result shows nothing; status "0" counts as success, and any other status shows a
        // failure toast.
        if (requestResult != null) {
            if ("0".equals(requestResult.get_STATUS())) {
                // When the returned user has the same id as the one being edited, it also replaces
                // the application-wide MainApplication.mUser.
                if (item != null && item.getId() == user.getId()) {
                    MainApplication.mUser = user;
                }
                ToastUtil.show(mContext, getString(R.string.update_success_msg));
                // RESULT_OK is recorded for the caller, but the screen stays open.
                setResult(RESULT_OK);
            } else {
                ToastUtil.show(mContext, getString(R.string.update_fail_msg));
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Three request codes are handled here: album images, a picked video, and any other
        // result, which goes to the crop helper with 1 as its first argument.
        if (requestCode == Define.ALBUM_REQUEST_CODE && resultCode == RESULT_OK) {
            ArrayList<String> imagePath = data.getStringArrayListExtra(Define.INTENT_PATH);

            // The first pick creates the grid adapter, and later picks append to it.
            if (gv_image.getAdapter() == null) {
                UploadImageAdapter myGridAdapter = new UploadImageAdapter(mContext, imagePath);
                gv_image.setAdapter(myGridAdapter);
            } else {
                ((UploadImageAdapter) gv_image.getAdapter()).addAll(imagePath);
            }
            setimageLayoutWidth();
        } else if (requestCode == StaticValues.GO_SELECT_VIDEO && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            // The returned content URI is resolved to a file path, from which a mini thumbnail is
            // made, stored locally and shown in the preview.
            String realPath = Converter.getRealPathFromURI(mContext, uri);
            LogUtil.e("aa", "realPath=" + realPath);

            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(realPath, MediaStore.Images.Thumbnails.MINI_KIND);

            String thumbPath = ImageUtil.storeImage(thumb, true);
            iv_video.setImageBitmap(thumb);

            // The video path and thumbnail path are held until confirm sends them in edit mode.
            upload_video = realPath;
            upload_video_thumnail = thumbPath;
            view_video.setVisibility(View.VISIBLE);
        } else {
            cropImageUtil.activityResult(1, requestCode, resultCode, data);
        }
    }


    /**
     * Lays the grid out as a single row: one column per image, with a width of (columnWidth + 8dp
     * in pixels) × count; for example 3 images, 100px columns and 8dp equal to 16px give 348px.
     */
    private void setimageLayoutWidth() {
        // GridView의 길이 설정.
        if (gv_image.getAdapter() != null) {
            int size = ((UploadImageAdapter)gv_image.getAdapter()).getCount();
            int columnWidth = ((UploadImageAdapter)gv_image.getAdapter()).getColumnWidth();
            gv_image.setNumColumns(size);
            LinearLayout.LayoutParams imagesParams = new LinearLayout.LayoutParams((columnWidth + ScreenUtil.getDpToPix(mContext, 8)) * size, LinearLayout.LayoutParams.MATCH_PARENT);
            gv_image.setLayoutParams(imagesParams);
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Store info is shown only for type 1 while creating a user; in edit mode it stays hidden
        // whichever type init checks.
        if (group.getId() == R.id.rg_user_gb) {
            if (checkedId == R.id.rb_user_gb_1 && item == null) {
                // 고용주
                view_store_info.setVisibility(View.VISIBLE);
            } else {
                view_store_info.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only runs when the focused view is the ID field.
        if (getCurrentFocus().getId() == R.id.et_user_id) {
            // Each change marks the ID as unchecked and cancels and drops every pending check, so
            // only the newest text can set the flag.
            isValidateUserId = false;

            while (!validateUserTaskList.isEmpty()) {
                validateUserTaskList.get(0).cancel(true);
                validateUserTaskList.remove(0);
            }

            // Empty text starts no new check, so the flag stays false and confirm's empty-ID check
            // applies.
            if (!"".equals(et_user_id.getText().toString())) {
                User mUser = new User();
                mUser.setUser_id(et_user_id.getText().toString());
                ValidateUserTask task = new ValidateUserTask(mContext, mUser, StaticValues.VALIDATE_USER_ID, ProfileSettingActivity.this);
                task.execute();
                validateUserTaskList.add(task);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    @Override
    public void OnValidateUser(ArrayList<User> users, int operation) {
        // 기존 User 존재 알림
        if (operation == StaticValues.VALIDATE_PHONE) {
            if (users != null && users.size() > 0) {
                tv_exist_phone.setVisibility(View.VISIBLE);

            } else {
                tv_exist_phone.setVisibility(View.GONE);

            }
        } else {
            if (operation == StaticValues.VALIDATE_USER_ID) {
                if (users != null && users.size() > 0) {
                    tv_exist_user_id.setVisibility(View.VISIBLE);
                    isValidateUserId = false;
                } else {
                    tv_exist_user_id.setVisibility(View.GONE);
                    isValidateUserId = true;
                }
            }
        }
    }

    @Override
    public void onUpdatePhone(RequestResult requestResult) {
        // On status "0" the field shows the device's formatted number and the button is hidden; a
        // null result or any other status shows the failure toast.
        if (requestResult != null && "0".equals(requestResult.get_STATUS())) {
            ToastUtil.show(mContext, "휴대폰번호가 수정되었습니다.");
            et_phone.setText(DeviceUtil.getMyPhoneNumberFormat(mContext));
            btn_change_phone.setVisibility(View.GONE);
        } else {
            ToastUtil.show(mContext, "휴대폰번호 수정에 실패하였습니다.");
        }
    }
}
