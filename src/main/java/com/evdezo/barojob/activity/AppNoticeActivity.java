package com.evdezo.barojob.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.AppNoticeAdapter;
import com.evdezo.barojob.model.Notice;
import com.evdezo.barojob.widget.AnimatedExpandableListView;

import java.util.ArrayList;

/**
 * App notices as an expandable list: a title row opens its body. No task loads notices, so the
 * adapter gets an empty list.
 */
public class AppNoticeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_notice);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        setTitle(R.string.notice);

        AnimatedExpandableListView list_expandable = (AnimatedExpandableListView) findViewById(R.id.list_expandable);
        list_expandable.setAdapter(new AppNoticeAdapter(this, new ArrayList<Notice>()));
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
