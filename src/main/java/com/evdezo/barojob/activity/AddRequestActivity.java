package com.evdezo.barojob.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.evdezo.barojob.R;
import com.evdezo.barojob.fragment.AddRequestFragment;
import com.evdezo.barojob.model.Request;
import com.evdezo.barojob.model.User;

/**
 * Hosts the listing form (AddRequestFragment). An admin registers a listing for the member passed
 * as "userItem"; a listing passed as "item" is edited. The fragment sets RESULT_OK and closes the
 * screen after saving.
 */
public class AddRequestActivity extends AppCompatActivity {

    private User userItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_request);

        userItem = (User) getIntent().getSerializableExtra("userItem");

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        setTitle(R.string.add_request);
        if (userItem != null) {
            getSupportActionBar().setSubtitle(userItem.getUser_nm());
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container,
                    AddRequestFragment.newInstance((Request) getIntent().getSerializableExtra("item"))).commit();
        }
    }

    public User getUserItem() {
        return userItem;
    }

    /**
     * True when an admin registers for a member.
     */
    public boolean isAdmin() {
        return userItem != null;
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
