package com.evdezo.barojob.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.BeaconMultipleManagementAdapter;
import com.evdezo.barojob.asyncTask.DelBeaconTask;
import com.evdezo.barojob.asyncTask.GetBeaconListTask;
import com.evdezo.barojob.model.Beacon;
import com.evdezo.barojob.utils.ToastUtil;

import java.util.ArrayList;

/**
 * Multi-select beacon list: check beacons (or all) and delete them at once. DelBeaconTask closes
 * the screen with RESULT_OK.
 */
public class BeaconMultipleManagementActivity extends AppCompatActivity implements GetBeaconListTask.IGetBeaconListListener, View.OnClickListener {

    private Context mContext;

    private AppCompatCheckBox cb_all;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_management);

        mContext = this;

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        setTitle(R.string.beacon_management);

        cb_all = (AppCompatCheckBox) findViewById(R.id.cb_all);
        cb_all.setOnClickListener(this);
        list = (ListView) findViewById(android.R.id.list);

        new GetBeaconListTask(mContext, "N", "", this).execute();
    }

    @Override
    public void onGetBeaconList(ArrayList<Beacon> beacons) {
        if (beacons == null) return;

        list.setAdapter(new BeaconMultipleManagementAdapter(mContext, beacons));
        checkList(0);
    }

    /**
     * Called by the adapter with the number of checked beacons.
     */
    public void checkList(int checkedCount) {
        getSupportActionBar().setSubtitle(getString(R.string.selected_count, checkedCount));
        cb_all.setChecked(checkedCount > 0 && checkedCount == list.getAdapter().getCount());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_all:
                if (list.getAdapter() != null) {
                    ((BeaconMultipleManagementAdapter) list.getAdapter()).checkAll(cb_all.isChecked());
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_multiple_management, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_delete:
                if (list.getAdapter() == null) break;
                ArrayList<Beacon> checkItems = ((BeaconMultipleManagementAdapter) list.getAdapter()).getCheckItems();
                if (checkItems.size() == 0) {
                    ToastUtil.show(mContext, getString(R.string.no_check_msg));
                    break;
                }

                String checkIds = "";
                for (int i = 0; i < checkItems.size(); i++) {
                    if (i > 0) checkIds += ",";
                    checkIds += checkItems.get(i).getId();
                }
                final String ids = checkIds;

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(R.string.del_q);
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DelBeaconTask(mContext, ids).execute();
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
