package com.evdezo.barojob.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.evdezo.barojob.R;
import com.evdezo.barojob.fragment.ChattingRoomFragment;
import com.evdezo.barojob.fragment.ZzwakRoomFragment;
import com.evdezo.barojob.myUtils.StaticValues.SortMode;
import com.evdezo.barojob.myUtils.StaticValues;

/**
 * Stand-alone chat room list. The admin menu opens it with "requestCode" GO_CHATTING_ADMIN for the
 * Zzwak rooms (ZzwakRoomFragment); otherwise it lists my rooms (ChattingRoomFragment) with the sort
 * menu.
 */
public class ChattingRoomActivity extends AppCompatActivity {

    private ChattingRoomFragment chattingRoomFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting_room);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        setTitle(R.string.chatting_room);

        if (getIntent().getIntExtra("requestCode", 0) == StaticValues.GO_CHATTING_ADMIN) {
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.container, ZzwakRoomFragment.newInstance()).commit();
            }
        } else {
            chattingRoomFragment = savedInstanceState == null ? null
                    : (ChattingRoomFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            if (chattingRoomFragment == null) {
                chattingRoomFragment = ChattingRoomFragment.newInstance();
                getSupportFragmentManager().beginTransaction().add(R.id.container, chattingRoomFragment).commit();
            }
        }
    }

    /**
     * The push item this screen was opened with ("pushItem"), or null.
     */
    public Object getPushItem() {
        return getIntent().getSerializableExtra("pushItem");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (chattingRoomFragment != null) {
            getMenuInflater().inflate(R.menu.menu_chatting_room, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_lastest_by:
                chattingRoomFragment.setSortMode(SortMode.Lastest_by);
                break;
            case R.id.action_group_by:
                chattingRoomFragment.setSortMode(SortMode.Group_by);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
