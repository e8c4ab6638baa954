package com.evdezo.barojob.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.GridView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.FileStorageDetailsAdapter;
import com.evdezo.barojob.model.Photo;

import java.util.ArrayList;

/**
 * The group's file box as a grid. FileStorageDetailsAdapter shows its fixed sample files, so the
 * list passed to it stays empty.
 */
public class FileStorageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_storage);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        setTitle(R.string.file);

        GridView gv_file = (GridView) findViewById(R.id.gv_file);
        gv_file.setAdapter(new FileStorageDetailsAdapter(this, new ArrayList<Photo>()));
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
