package com.evdezo.barojob.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.evdezo.barojob.R;
import com.evdezo.barojob.fragment.InfoInputUserGb1Fragment;
import com.evdezo.barojob.fragment.InfoInputUserGb2Fragment;
import com.evdezo.barojob.model.User;

/**
 * Edits a member's information with the form of its user_gb: InfoInputUserGb1Fragment for
 * business members (1), InfoInputUserGb2Fragment for the others. "isAdmin" opens it in admin mode.
 */
public class ModifyMyInfoActivity extends AppCompatActivity {

    private User item;
    private boolean isAdmin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_my_info);

        Intent intent = getIntent();
        item = (User) intent.getSerializableExtra("item");
        isAdmin = intent.getBooleanExtra("isAdmin", false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        setTitle(R.string.title_modify_my_info);
        if (isAdmin && item != null) {
            getSupportActionBar().setSubtitle(item.getUser_nm());
        }

        // The fragment reads isAdmin() back in onViewCreated, after this method has set it.
        if (savedInstanceState == null) {
            Fragment fragment;
            if (item != null && item.getUser_gb() == 1) {
                fragment = InfoInputUserGb1Fragment.newInstance(item);
            } else {
                fragment = InfoInputUserGb2Fragment.newInstance(item);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    public boolean isAdmin() {
        return isAdmin;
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
