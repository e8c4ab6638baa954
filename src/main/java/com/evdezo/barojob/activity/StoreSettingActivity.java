package com.evdezo.barojob.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.asyncTask.UpdateUserTask;
import com.evdezo.barojob.dialog.SelectMapDialog;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.utils.ToastUtil;
import com.google.android.gms.maps.model.LatLng;

/**
 * The "가게" tab of AddMemberStoreActivity: the store name, business number, store phone, address
 * details and map position of the host's member. The host's confirm action calls confirm().
 */
public class StoreSettingActivity extends AppCompatActivity implements View.OnClickListener, SelectMapDialog.IOnMapSelectListener, UpdateUserTask.IUpdateUserListener {

    private Context mContext;
    private User item;
    private EditText et_store_nm, et_business_num, et_store_phone, et_address_details;
    private TextView tv_latitude, tv_longitude;
    private double latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_setting);
        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        // Embedded as a tab, the host shows the toolbar and owns the member being edited.
        if (getParent() instanceof AddMemberStoreActivity) {
            toolbar.setVisibility(View.GONE);
            item = ((AddMemberStoreActivity) getParent()).getItem();
        }

        et_store_nm = (EditText) findViewById(R.id.et_store_nm);
        et_business_num = (EditText) findViewById(R.id.et_business_num);
        et_store_phone = (EditText) findViewById(R.id.et_store_phone);
        et_address_details = (EditText) findViewById(R.id.et_address_details);
        tv_latitude = (TextView) findViewById(R.id.tv_latitude);
        tv_longitude = (TextView) findViewById(R.id.tv_longitude);
        Button btn_select_map = (Button) findViewById(R.id.btn_select_map);
        btn_select_map.setOnClickListener(this);

        et_store_nm.setText(item.getStore_nm());
        et_business_num.setText(item.getBusiness_num());
        et_store_phone.setText(item.getStore_phone());
        et_address_details.setText(item.getAddress_details());
        setLocation(item.getLatitude(), item.getLongitude());
    }

    private void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        tv_latitude.setText(String.valueOf(latitude));
        tv_longitude.setText(String.valueOf(longitude));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select_map:
                // Shown through the host, whose window can hold the dialog.
                SelectMapDialog dialog = new SelectMapDialog(getParent(), this);
                dialog.setSearchText(et_address_details.getText().toString());
                dialog.show(((AddMemberStoreActivity) getParent()).getSupportFragmentManager(), "select_map");
                break;
        }
    }

    @Override
    public void OnSelectedLocation(String address, LatLng latLng, Bitmap image) {
        et_address_details.setText(address);
        setLocation(latLng.latitude, latLng.longitude);
    }

    /**
     * Saves the store fields. Fields left null go out as "null", which the server skips.
     */
    public void confirm() {
        String store_nm = et_store_nm.getText().toString();
        if ("".equals(store_nm.trim())) {
            ToastUtil.show(mContext, getString(R.string.input_store_name_msg));
            return;
        }

        User user = new User();
        user.setId(item.getId());
        user.setStore_nm(store_nm);
        user.setBusiness_num(et_business_num.getText().toString());
        user.setStore_phone(et_store_phone.getText().toString());
        user.setAddress_details(et_address_details.getText().toString());
        user.setLatitude(latitude);
        user.setLongitude(longitude);

        new UpdateUserTask(getParent(), user, null, this).execute();
    }

    @Override
    public void onUpdateUser(RequestResult requestResult, User user) {
        if (requestResult != null && "0".equals(requestResult.get_STATUS())) {
            ToastUtil.show(mContext, getString(R.string.update_success_msg));
        } else {
            ToastUtil.show(mContext, getString(R.string.update_fail_msg));
        }
    }

    /**
     * The host hands on every result it receives while this tab is shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
