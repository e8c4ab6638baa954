package com.evdezo.barojob.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.UploadImageAdapter;
import com.evdezo.barojob.asyncTask.AddWritingTask;
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.model.Location;
import com.evdezo.barojob.model.Writing;
import com.evdezo.barojob.model.WritingMode;
import com.evdezo.barojob.utils.ToastUtil;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.define.Define;

import java.util.ArrayList;

/**
 * Writes a post with images into "group" (under "writingMode"), or forwards ("deliver") the
 * writing passed as "item": the new post starts with its content and points to it by parent_id.
 * AddWritingTask closes the screen with RESULT_OK.
 */
public class AddWritingActivity extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;

    private EditText et_content;
    private Button btn_photo;
    private GridView gv_image;

    private Group group;
    private WritingMode writingMode;
    private Writing item;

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
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 27: images picked in FishBun
        if (requestCode == 27 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> imagePaths = data.getStringArrayListExtra(Define.INTENT_PATH);
            if (gv_image.getAdapter() == null) {
                gv_image.setAdapter(new UploadImageAdapter(mContext, imagePaths));
            } else {
                ((UploadImageAdapter) gv_image.getAdapter()).addAll(imagePaths);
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
                } else if (item != null) {
                    writing.setGroup_id(item.getGroup_id());
                }
                if (writingMode != null) {
                    writing.setWritingmode_id(writingMode.getId());
                } else if (item != null) {
                    writing.setWritingmode_id(item.getWritingmode_id());
                }
                if (item != null) {
                    writing.setParent_id(item.getId());
                }

                ArrayList<String> imagePaths = new ArrayList<>();
                if (gv_image.getAdapter() != null) {
                    imagePaths = ((UploadImageAdapter) gv_image.getAdapter()).getItems();
                }

                new AddWritingTask(mContext, writing, imagePaths, new ArrayList<String>(), new ArrayList<Location>()).execute();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
