package com.evdezo.barojob.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.GridView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.UploadFileAdapter;
import com.evdezo.barojob.asyncTask.GetFileTask;
import com.evdezo.barojob.model.File;

import java.util.ArrayList;

/**
 * The group's file box as a grid of the files GetFileTask returns (FileStorageDetailsAdapter shows
 * only fixed sample files).
 */
public class FileStorageActivity extends AppCompatActivity implements GetFileTask.IGetFile {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_storage);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        setTitle(R.string.file);

        File live = new File();
        live.setDel_fl("N");
        new GetFileTask(this, live, this).execute();
    }

    @Override
    public void onGetFile(ArrayList<File> list) {
        if (list != null) {
            ((GridView) findViewById(R.id.gv_file)).setAdapter(new UploadFileAdapter(this, list));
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
