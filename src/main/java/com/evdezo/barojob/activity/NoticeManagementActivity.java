package com.evdezo.barojob.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.NoticeManagementAdapter;
import com.evdezo.barojob.model.Writing;

import java.util.ArrayList;

/**
 * The admin's notices (NoticeManagementAdapter: each row edits its notice in AddNoticeActivity
 * or deletes it); the add action writes a new one.
 */
public class NoticeManagementActivity extends NoticeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_notice_management);
    }

    @Override
    protected ArrayAdapter<Writing> adapter(ArrayList<Writing> notices) {
        return new NoticeManagementAdapter(this, notices);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_writing, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            startActivity(new Intent(this, AddNoticeActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }
}
