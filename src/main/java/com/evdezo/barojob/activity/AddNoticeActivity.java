/*
 * Collects a notice's parts from separate pickers that each answer asynchronously: receivers from
 * SelectUserActivity, photo paths from the FishBun album, file paths from the system content
 * picker and locations from SelectMapDialog. Each answer replaces or extends a field and relabels
 * its button with a count. save() reads those fields only when confirm is pressed and picks one of
 * three tasks. Both date fields share one onDateSet callback, routed by pickerDialogMode, which is
 * set just before a dialog is shown.
 */
package com.evdezo.barojob.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.asyncTask.AddReserveWritingTask;
import com.evdezo.barojob.asyncTask.AddWritingTask;
import com.evdezo.barojob.asyncTask.UpdateWritingTask;
import com.evdezo.barojob.dialog.SelectMapDialog;
import com.evdezo.barojob.model.Location;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.model.Writing;
import com.evdezo.barojob.myUtils.FileUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.define.Define;

import java.util.ArrayList;

/**
 * Screen for adding or editing a notice: content, receiver, photos, file, map location and a
 * start/end date range. Confirm saves it on the notice board (writing mode id 2) through the
 * writing tasks: a new notice with a start date is scheduled for that day; the end date is not sent.
 */
public class AddNoticeActivity extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, SelectMapDialog.IOnMapSelectListener {

    /**
     * Photo paths from FishBun; handed back into the picker so earlier picks stay selected, and
     * replaced wholesale by each album result.
     */
    private ArrayList<String> path = new ArrayList<>();
    private Context mContext;

    private Button btn_select_receiver;
    private Button btn_emoticon;
    private Button btn_photo;
    private Button btn_map;
    private Button btn_file;

    private AppCompatEditText et_start_date;
    private AppCompatEditText et_end_date;
    private DatePickerDialog startDatePickerDialog;
    private DatePickerDialog endDatePickerDialog;
    /**
     * Tells the shared onDateSet which field to fill; onClick sets it right before showing the
     * matching dialog.
     */
    private String pickerDialogMode="start";
    /**
     * The initializer is overwritten in onCreate by the "item" extra, which is null when adding;
     * the title and save() both test for null to choose add versus modify.
     */
    private Writing item =new Writing();
    private EditText et_content;
    /**
     * Replaced by each receiver pick rather than merged with the previous list.
     */
    private ArrayList<User> receivers = new ArrayList<>();
    /**
     * Files accumulate: each successful pick appends a path and nothing here removes one.
     */
    private ArrayList<String> filePaths = new ArrayList<>();
    private ArrayList<Location> locations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_notice);
        mContext = this;

        Intent intent = getIntent();
        item = (Writing) intent.getSerializableExtra("item");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show back icon
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        if(item == null) {
            setTitle(getString(R.string.notice) + " " + getString(R.string.add));
        }else{
            setTitle(getString(R.string.notice) + " " + getString(R.string.modify));
            getSupportActionBar().setSubtitle(item.getContent());

        }

        et_content = (EditText)findViewById(R.id.et_content);
        if(item != null) {
            et_content.setText(item.getContent());
        }

        btn_select_receiver = (Button)findViewById(R.id.btn_select_receiver);
        btn_select_receiver.setOnClickListener(this);

        btn_emoticon = (Button)findViewById(R.id.btn_emoticon);
        btn_emoticon.setOnClickListener(this);

        btn_photo = (Button)findViewById(R.id.btn_photo);
        btn_photo.setOnClickListener(this);

        btn_map = (Button)findViewById(R.id.btn_map);
        btn_map.setOnClickListener(this);

        btn_file = (Button)findViewById(R.id.btn_file);
        btn_file.setOnClickListener(this);

        et_start_date = (AppCompatEditText)findViewById(R.id.et_start_date);
        et_start_date.setOnClickListener(this);

        et_end_date = (AppCompatEditText)findViewById(R.id.et_end_date);
        et_end_date.setOnClickListener(this);


        // The two dialogs differ only in their initial day; the date fields stay empty until
        // onDateSet fills them.
        startDatePickerDialog = new DatePickerDialog(mContext,this,2016,4,10);
        endDatePickerDialog = new DatePickerDialog(mContext,this,2016,4,15);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_confirm:
                save();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A fresh Writing is built each time rather than editing item; only id and group_id are copied
     * from an existing notice.
     */
    private void save() {
        Writing writing = new Writing();
        writing.setUser_id(MainApplication.mUser.getId());
        writing.setWriting_type(1);
        // the notice board, as MainMenuFragment and NoticeActivity name it
        writing.setWritingmode_id(2);
        writing.setContent(et_content.getText().toString());
        // Receiver ids are joined with commas, e.g. receivers with ids 3 and 8 give "3,8".
        String ids = "";
        for (User user : receivers) {
            ids += (ids.isEmpty() ? "" : ",") + user.getId();
        }
        writing.setReceiver_ids(ids);
        // The order of tests matters: an existing notice is always updated even if a start date
        // was entered, so only new notices use the reservation path.
        if (item != null) {
            writing.setId(item.getId());
            writing.setGroup_id(item.getGroup_id());
            new UpdateWritingTask(mContext, writing, path, filePaths, locations).execute();
        } else if (et_start_date.length() > 0) {
            new AddReserveWritingTask(mContext, writing, path, filePaths, locations, et_start_date.getText().toString()).execute();
        } else {
            new AddWritingTask(mContext, writing, path, filePaths, locations).execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_notice, menu);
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

            case R.id.btn_select_receiver:
                // The same code, GO_SELECT_RECEIVER, is sent both as an extra and as the request
                // code, so the picked screen can tell who called it.
                Intent intent = new Intent(mContext,SelectUserActivity.class);
                intent.putExtra("requestCode", StaticValues.GO_SELECT_RECEIVER);
                startActivityForResult(intent,StaticValues.GO_SELECT_RECEIVER);
                break;

            case R.id.btn_file:
                // Both branches send the same ACTION_GET_CONTENT intent for any MIME type; the
                // answer comes back under GO_SELECT_FILE.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    Intent fileintent = new Intent(Intent.ACTION_GET_CONTENT);
                    fileintent.setType("*/*");
                    startActivityForResult(fileintent, StaticValues.GO_SELECT_FILE);
                } else {
                    Intent fileintent = new Intent(Intent.ACTION_GET_CONTENT);
                    fileintent.setType("*/*");
                    fileintent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(fileintent, StaticValues.GO_SELECT_FILE);
                }
                break;

            case R.id.btn_map:

                SelectMapDialog selectMapDialog = new SelectMapDialog(this,this);
                selectMapDialog.show(getSupportFragmentManager(),"picker_address_map");
                break;

            case R.id.btn_photo:
                // Allows up to 20 images shown three per row, plus the camera; the current path
                // list is preselected and the result arrives under Define.ALBUM_REQUEST_CODE.
                FishBun.with((Activity) mContext)
                        .setPickerCount(20)
                        .setPickerSpanCount(3)
                        .setActionBarColor(Color.parseColor("#3F51B5"), Color.parseColor("#303F9F"))
                        .textOnImagesSelectionLimitReached("Limit Reached!")
                        .textOnNothingSelected("Nothing Selected")
                        .setArrayPaths(path)
                        .setButtonInAlbumActiviy(true)
                        .setCamera(true)
                        .startAlbum();

                break;

            case R.id.et_end_date:
                pickerDialogMode="end";
                endDatePickerDialog.show();
                break;

            case R.id.et_start_date:
                pickerDialogMode="start";
                startDatePickerDialog.show();
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns here and leaves every earlier selection untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == StaticValues.GO_SELECT_RECEIVER) {
            // The picker's "checkList" replaces the receiver list, and the button shows its new
            // size.
            receivers = (ArrayList<User>) data.getSerializableExtra("checkList");
            btn_select_receiver.setText(getString(R.string.receiver) + " " + receivers.size());
        } else if (requestCode == Define.ALBUM_REQUEST_CODE) {
            path = data.getStringArrayListExtra(Define.INTENT_PATH);
            btn_photo.setText(getString(R.string.image) + " " + path.size());
        } else if (requestCode == StaticValues.GO_SELECT_FILE) {
            try {
                // FileUtil turns the content Uri into a file path; a null path or any exception
                // shows the same failure toast and adds nothing.
                String filePath = FileUtil.getPath(mContext, data.getData());
                if (filePath == null) {
                    Toast.makeText(mContext, R.string.attach_file_fail_msg, Toast.LENGTH_SHORT).show();
                } else {
                    filePaths.add(filePath);
                    btn_file.setText(getString(R.string.file) + " " + filePaths.size());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, R.string.attach_file_fail_msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        if(pickerDialogMode.equals("start")){
            // monthOfYear is zero-based, so 1 is added and both parts are zero-padded: monthOfYear
            // 0 and dayOfMonth 7 give the year followed by ".01.07".
            et_start_date.setText(year + "." + String.format("%02d",monthOfYear + 1) + "." + String.format("%02d",dayOfMonth));
        }else if(pickerDialogMode.equals("end")){
            et_end_date.setText(year + "." + String.format("%02d",monthOfYear + 1) + "." + String.format("%02d",dayOfMonth));
        }

    }

    @Override
    public void OnSelectedLocation( String address,LatLng latLng, Bitmap image) {
        // Each map selection appends a new Location holding the address, coordinates and map
        // image; the button shows the running count.
        Location location = new Location();
        location.setAddress(address);
        location.setLatLng(latLng);
        location.setBitmap(image);
        locations.add(location);
        btn_map.setText(getString(R.string.map) + " " + locations.size());

    }
}
