package com.evdezo.barojob.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.asyncTask.GetPrograminfoTask;
import com.evdezo.barojob.model.Programinfo;

import java.util.ArrayList;

/**
 * Shows the installed version next to the latest version the server reports in programinfo.
 */
public class ProgramInfoActivity extends AppCompatActivity implements GetPrograminfoTask.IGetPrograminfoListener {

    private Context mContext;
    private TextView tv_current_version, tv_latest_version, tv_update_info;
    private int versionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_info);
        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        setTitle(R.string.title_program_info);

        tv_current_version = (TextView) findViewById(R.id.tv_current_version);
        tv_latest_version = (TextView) findViewById(R.id.tv_latest_version);
        tv_update_info = (TextView) findViewById(R.id.tv_update_info);

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            tv_current_version.setText(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        new GetPrograminfoTask(mContext, this).execute();
    }

    @Override
    public void onGetPrograminfo(ArrayList<Programinfo> list) {
        // The first row is the current release. Nothing is shown when the server has none.
        if (list != null && list.size() > 0) {
            Programinfo programinfo = list.get(0);
            tv_latest_version.setText(programinfo.getVersion_name());
            if (programinfo.getVersion_code() > versionCode) {
                tv_update_info.setText(R.string.need_update_msg);
            } else {
                tv_update_info.setText(R.string.latest_version_msg);
            }
        }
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
