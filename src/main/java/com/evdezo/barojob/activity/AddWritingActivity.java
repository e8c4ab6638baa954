package com.evdezo.barojob.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.UploadImageAdapter;
import com.evdezo.barojob.asyncTask.AddReserveWritingTask;
import com.evdezo.barojob.asyncTask.AddWritingTask;
import com.evdezo.barojob.asyncTask.UpdateWritingTask;
import com.evdezo.barojob.dialog.SelectMapDialog;
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.model.Location;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.model.Writing;
import com.evdezo.barojob.model.WritingMode;
import com.evdezo.barojob.myUtils.FileUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.ToastUtil;
import com.google.android.gms.maps.model.LatLng;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.define.Define;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Writes a post with images, receivers, referencers and a grantor (picked in SelectUserActivity)
 * into "group" (under "writingMode"), now or on a picked day (AddReserveWritingTask), or edits
 * ("deliver") the writing passed as "item" (UpdateWritingTask). The task closes the screen with
 * RESULT_OK.
 */
public class AddWritingActivity extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, SelectMapDialog.IOnMapSelectListener {

    private Context mContext;

    private EditText et_content;
    private Button btn_photo;
    private GridView gv_image;

    private Group group;
    private WritingMode writingMode;
    private Writing item;
    /** The users picked per request code (receivers, referencers, grantor). */
    private HashMap<Integer, ArrayList<User>> pickedUsers = new HashMap<>();
    private String reserve_time = "";
    private Button btn_reserve;
    private ArrayList<String> filePaths = new ArrayList<>();
    private ArrayList<Location> locations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_writing);

        mContext = this;

        Intent intent = getIntent();
        group = (Group) intent.getSerializableExtra("group");
        writingMode = (WritingMode) intent.getSerializableExtra("writingMode");
        item = (Writing) intent.getSerializableExtra("item");

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        et_content = (EditText) findViewById(R.id.et_content);
        btn_photo = (Button) findViewById(R.id.btn_photo);
        btn_photo.setOnClickListener(this);
        gv_image = (GridView) findViewById(R.id.gv_image);
        findViewById(R.id.btn_select_receiver).setOnClickListener(this);
        findViewById(R.id.btn_select_referencer).setOnClickListener(this);
        findViewById(R.id.btn_select_grantor).setOnClickListener(this);
        btn_reserve = (Button) findViewById(R.id.btn_reserve);
        btn_reserve.setOnClickListener(this);
        findViewById(R.id.btn_file).setOnClickListener(this);
        findViewById(R.id.btn_map).setOnClickListener(this);

        if (item == null) {
            setTitle(R.string.write_writing);
        } else {
            setTitle(R.string.deliver);
            et_content.setText(item.getContent());
        }
        if (writingMode != null) {
            getSupportActionBar().setSubtitle(writingMode.getWritingmode_nm());
        } else if (group != null) {
            getSupportActionBar().setSubtitle(group.getGroup_nm());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_photo:
                FishBun.with((Activity) mContext)
                        .setPickerCount(10)
                        .setPickerSpanCount(3)
                        .setActionBarColor(Color.parseColor("#3F51B5"), Color.parseColor("#303F9F"))
                        .textOnImagesSelectionLimitReached("Limit Reached!")
                        .textOnNothingSelected("Nothing Selected")
                        .setButtonInAlbumActiviy(true)
                        .setCamera(true)
                        .startAlbum();
                break;
            case R.id.btn_select_receiver:
                selectUser(StaticValues.GO_SELECT_RECEIVER);
                break;
            case R.id.btn_select_referencer:
                selectUser(StaticValues.GO_SELECT_REFERENCER);
                break;
            case R.id.btn_select_grantor:
                selectUser(StaticValues.GO_SELECT_GRANTOR);
                break;
            case R.id.btn_file:
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), StaticValues.GO_SELECT_FILE);
                break;
            case R.id.btn_map:
                new SelectMapDialog(mContext, this).show(getSupportFragmentManager(), "picker_address_map");
                break;
            case R.id.btn_reserve:
                Calendar c = Calendar.getInstance();
                new DatePickerDialog(mContext, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                break;
        }
    }

    private void selectUser(int requestCode) {
        Intent intent = new Intent(mContext, SelectUserActivity.class);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("checkList", pickedUsers.get(requestCode));
        startActivityForResult(intent, requestCode);
    }

    /** The picked users' ids as a comma list. */
    private String ids(int requestCode) {
        String ids = "";
        if (pickedUsers.get(requestCode) != null) {
            for (User user : pickedUsers.get(requestCode)) {
                ids += (ids.isEmpty() ? "" : ",") + user.getId();
            }
        }
        return ids;
    }

    @Override
    public void OnSelectedLocation(String address, LatLng latLng, Bitmap image) {
        Location location = new Location();
        location.setAddress(address);
        location.setLatLng(latLng);
        location.setBitmap(image);
        locations.add(location);
        ((Button) findViewById(R.id.btn_map)).setText(getString(R.string.map) + " " + locations.size());
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        reserve_time = year + "." + String.format("%02d", monthOfYear + 1) + "." + String.format("%02d", dayOfMonth);
        btn_reserve.setText(reserve_time);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // images picked in FishBun
        if (requestCode == Define.ALBUM_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            ArrayList<String> imagePaths = data.getStringArrayListExtra(Define.INTENT_PATH);
            if (gv_image.getAdapter() == null) {
                gv_image.setAdapter(new UploadImageAdapter(mContext, imagePaths));
            } else {
                ((UploadImageAdapter) gv_image.getAdapter()).addAll(imagePaths);
            }
        } else if (requestCode == StaticValues.GO_SELECT_FILE && resultCode == Activity.RESULT_OK) {
            try {
                String path = FileUtil.getPath(mContext, data.getData());
                if (path == null) {
                    ToastUtil.show(mContext, getString(R.string.attach_file_fail_msg));
                } else {
                    filePaths.add(path);
                    ((Button) findViewById(R.id.btn_file)).setText(getString(R.string.file) + " " + filePaths.size());
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(mContext, getString(R.string.attach_file_fail_msg));
            }
        } else if (resultCode == Activity.RESULT_OK && (requestCode == StaticValues.GO_SELECT_RECEIVER
                || requestCode == StaticValues.GO_SELECT_REFERENCER || requestCode == StaticValues.GO_SELECT_GRANTOR)) {
            ArrayList<User> users = (ArrayList<User>) data.getSerializableExtra("checkList");
            pickedUsers.put(requestCode, users);
            if (requestCode == StaticValues.GO_SELECT_RECEIVER) {
                ((Button) findViewById(R.id.btn_select_receiver)).setText(getString(R.string.receiver) + " " + users.size());
            } else if (requestCode == StaticValues.GO_SELECT_REFERENCER) {
                ((Button) findViewById(R.id.btn_select_referencer)).setText(getString(R.string.referencer) + " " + users.size());
            } else {
                ((Button) findViewById(R.id.btn_select_grantor)).setText(getString(R.string.grantor) + " " + users.size());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_admin_add, menu);
        menu.findItem(R.id.action_delete).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_confirm:
                String content = et_content.getText().toString();
                if ("".equals(content.trim())) {
                    et_content.requestFocus();
                    ToastUtil.show(mContext, getString(R.string.input_content_msg));
                    return false;
                }

                Writing writing = new Writing();
                writing.setUser_id(MainApplication.mUser.getId());
                writing.setWriting_type(1);
                writing.setContent(content);
                if (group != null) {
                    writing.setGroup_id(group.getId());
                }
                if (writingMode != null) {
                    writing.setWritingmode_id(writingMode.getId());
                }
                writing.setReceiver_ids(ids(StaticValues.GO_SELECT_RECEIVER));
                writing.setReferencer_ids(ids(StaticValues.GO_SELECT_REFERENCER));
                writing.setGrantor_ids(ids(StaticValues.GO_SELECT_GRANTOR));

                ArrayList<String> imagePaths = new ArrayList<>();
                if (gv_image.getAdapter() != null) {
                    imagePaths = ((UploadImageAdapter) gv_image.getAdapter()).getItems();
                }

                if (item != null) {
                    writing.setId(item.getId());
                    writing.setGroup_id(item.getGroup_id());
                    new UpdateWritingTask(mContext, writing, imagePaths, filePaths, locations).execute();
                } else if (!reserve_time.isEmpty()) {
                    new AddReserveWritingTask(mContext, writing, imagePaths, filePaths, locations, reserve_time).execute();
                } else {
                    new AddWritingTask(mContext, writing, imagePaths, filePaths, locations).execute();
                }
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
