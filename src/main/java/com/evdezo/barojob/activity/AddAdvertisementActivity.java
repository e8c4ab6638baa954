/*
 * Lets the user register a new advertisement, or modify one passed in as the "item" extra, with a
 * title, content, a location from the spinner and one attached image. The attachment button opens
 * a chooser that starts a gallery pick or a photo through CropImageUtil. Activity results are
 * handed back to that helper, and onCropImage stores the cropped path in imagePath and as the tag
 * of view_image. Sending from the menu validates the title and requires an image, unless an edited
 * advertisement keeps its stored one (keep_image_fl "Y"). It then starts either the add task or
 * the update task with the collected paths.
 */
package com.evdezo.barojob.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.evdezo.barojob.R;
import com.evdezo.barojob.asyncTask.AddAdvertisementTask;
import com.evdezo.barojob.asyncTask.UpdateAdvertisementTask;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.Advertisement;
import com.evdezo.barojob.model.Emoticon;
import com.evdezo.barojob.myUtils.CropImageUtil;
import com.evdezo.barojob.myUtils.EmoticonUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.pagerAdapter.EmoticonPagerAdapter;
import com.evdezo.barojob.utils.ScreenUtil;
import com.evdezo.barojob.utils.ToastUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class AddAdvertisementActivity extends AppCompatActivity implements
        android.view.View.OnClickListener,
        EmoticonPagerAdapter.OnEmoticonListener,
        CropImageUtil.ICropImageListener {
    private Context mContext;
    private CirclePageIndicator indicator_emoticon;
    private View root;
    private EditText et_advertise_nm, et_advertise_content;
    private Spinner sp_location;
    private Button btn_attachment;
    private EmoticonUtil emoticonUtil;
    private View view_image;
    private ImageView iv_image;
    private Button btn_del_image;
    private ImageLoader imageLoader;
    private CropImageUtil cropImageUtil;
    /**
     * Local image paths handed to the add or update task; filled by onCropImage and, on send, by
     * the path held as view_image's tag.
     */
    private ArrayList<String> imagePath = new ArrayList<>();

    /**
     * Advertisement being edited; onCreate replaces this default with the "item" extra, which is
     * null in register mode, and every edit branch below tests for that null.
     */
    private Advertisement item = new Advertisement();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_advertisement);

        mContext = this;

        cropImageUtil = new CropImageUtil(mContext, this);
        // Loader used only to show the stored attachment of an advertisement being modified.
        imageLoader = new ImageLoader(mContext, StaticValues.ImageType.Src);
        imageLoader.setResize(true);

        emoticonUtil = new EmoticonUtil(mContext);

        Intent intent = getIntent();
        item = (Advertisement) intent.getSerializableExtra("item");

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        root = findViewById(R.id.root);
        et_advertise_nm = (EditText) findViewById(R.id.et_advertise_nm);
        et_advertise_content = (EditText) findViewById(R.id.et_advertise_content);

        btn_attachment = (Button) findViewById(R.id.btn_attachment);
        btn_attachment.setOnClickListener(this);

        sp_location = (Spinner) findViewById(R.id.sp_location);

        indicator_emoticon = (CirclePageIndicator) findViewById(R.id.indicator_emoticon);


        view_image = findViewById(R.id.view_image);
        iv_image = (ImageView) findViewById(R.id.iv_image);

        btn_del_image = (Button) findViewById(R.id.btn_del_image);
        btn_del_image.setOnClickListener(this);

        // In edit mode the form is prefilled from the passed advertisement.
        if(item == null){
            setTitle(getString(R.string.advertisement) + getString(R.string.register));
        } else {
            setTitle(getString(R.string.advertisement) + getString(R.string.modify));
            et_advertise_content.setText(item.getAdvertise_content());
            et_advertise_nm.setText(item.getAdvertise_nm());
            // Stored locations are 1-based while spinner positions start at 0, so location 3
            // selects position 2; getAddAdvertisement adds the 1 back.
            sp_location.setSelection(item.getLocation()-1);
            // Edit mode starts by keeping the stored image; clearAttachment and onCropImage switch
            // the flag to N.
            item.setKeep_image_fl("Y");
            if(item.getAttachment() != null &&!"".equals(item.getAttachment())){
                view_image.setVisibility(View.VISIBLE);
                // The stored image is loaded from the base_url string resource formatted with "/"
                // plus the attachment name.
                imageLoader.DisplayImage(getString(R.string.base_url, "/"+item.getAttachment()), iv_image);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Both send actions run the same validation and upload path.
            case R.id.action_test_send:
            case R.id.action_send:
                Advertisement addAdvertisement = getAddAdvertisement();
                // Null means the title was empty and a message has already been shown.
                if(addAdvertisement == null){
                    return false;
                }
                // As written, this adds the tagged path only when view_image carries a tag that is
                // not already listed; clearAttachment sets the tag back to null.
                if((view_image.getTag() != null || this.item != null && this.item.getKeep_image_fl().equals("Y")) && view_image.getTag() != null && !imagePath.contains(view_image.getTag().toString())){
                    imagePath.add(view_image.getTag().toString());
                }

                // A new advertisement needs an image path; an edit may keep the stored image instead.
                if(imagePath.size() == 0 && (this.item == null || !"Y".equals(this.item.getKeep_image_fl()))){
                    ToastUtil.show(mContext, getString(R.string.add_image_msg));
                    return false;
                }

                // Register mode uses the add task; an edit copies the original id and the current
                // keep flag into the new object before the update task runs.
                if(this.item == null){
                    new AddAdvertisementTask(mContext, addAdvertisement, imagePath).execute();
                } else {
                    addAdvertisement.setId(this.item.getId());
                    addAdvertisement.setKeep_image_fl(this.item.getKeep_image_fl());
                    new UpdateAdvertisementTask(mContext, addAdvertisement, imagePath).execute();
                }

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a fresh Advertisement from the form, or shows a message and returns null when the
     * title is empty; content may be empty. Location is the spinner position plus one, so position
     * 0 becomes location 1.
     */
    public Advertisement getAddAdvertisement(){
        String advertise_nm = et_advertise_nm.getText().toString();
        if("".equals(advertise_nm)){
            ToastUtil.show(mContext, getString(R.string.input_title_msg));
            return null;
        }
        String advertise_content = et_advertise_content.getText().toString();
        Advertisement item = new Advertisement();
        item.setAdvertise_nm(advertise_nm);
        item.setAdvertise_content(advertise_content);
        item.setLocation(sp_location.getSelectedItemPosition()+1);

        return item;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_push_alarm, menu);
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
        switch (v.getId()){
            case R.id.btn_attachment:
                // Index 0 of this list is the gallery choice and index 1 the camera choice,
                // matching the checks in the listener below.
                final String[] items = new String[] {getString(R.string.image), getString(R.string.take_picture)};

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                    if (item == 0) {
                        // Each new pick drops earlier paths so only the coming crop result is
                        // listed.
                        imagePath.clear();
                        cropImageUtil.openGallery();
                    } if (item == 1) {
                        imagePath.clear();
                        cropImageUtil.takePicture();
                    }
                    }
                });
                builder.create().show();
                break;
            case R.id.btn_del_image:
                clearAttachment();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Every activity result is passed on to the crop helper, which was created in onCreate
        // with this activity as its listener.
        cropImageUtil.activityResult(0, requestCode, resultCode, intent);
    }

    @Override
    public void onEmoticonSelected(Emoticon item) {
        // Selected emoticons go into the content field only, never the title.
        emoticonUtil.insertEmoticon(et_advertise_content, item);
    }


    /**
     * Hides the preview and drops its tag, so a later send adds no tagged path; in edit mode it
     * also stops keeping the stored image.
     */
    public void clearAttachment() {
        view_image.setTag(null);
        view_image.setVisibility(View.GONE);
        if(this.item != null) this.item.setKeep_image_fl("N");
    }

    @Override
    public void onCropImage(String path, Bitmap bitmap) {
        if(this.item != null) this.item.setKeep_image_fl("N");

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // Preview width is the screen width minus 8 dp.
        int defaultViewWidth = ScreenUtil.getScreenWidth(mContext) - ScreenUtil.getDpToPix(mContext, 8.0);

        // Clearing must come before the new tag is set, since clearAttachment would otherwise wipe
        // it.
        clearAttachment();

        // The path is listed here and also kept as the tag; the send handler skips a tag that is
        // already listed, so the path is sent once.
        imagePath.add(path);
        view_image.setTag(path);
        iv_image.setImageBitmap(bitmap);
        // Height keeps the bitmap's aspect ratio with integer arithmetic: an 800x600 bitmap on a
        // 1000-pixel width gets 600*1000/800 = 750.
        iv_image.setLayoutParams(new RelativeLayout.LayoutParams(defaultViewWidth, h*defaultViewWidth/w));
        view_image.setVisibility(View.VISIBLE);
    }
}
