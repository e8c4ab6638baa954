package com.evdezo.barojob.activity;

import android.app.Activity;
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

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.FriendMultipleAdapter;
import com.evdezo.barojob.asyncTask.DelFriendTask;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.utils.ToastUtil;

import java.util.ArrayList;

/**
 * Multi-select edit of the friend list passed as "items": check friends (or all) and delete
 * them at once, then return RESULT_OK.
 */
public class FriendMultipleActivity extends AppCompatActivity implements DelFriendTask.IDelFriendListener, View.OnClickListener {

    private Context mContext;

    private AppCompatCheckBox cb_all;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_management);

        mContext = this;

        ArrayList<User> items = (ArrayList<User>) getIntent().getSerializableExtra("items");
        if (items == null) items = new ArrayList<>();

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        setTitle(R.string.friend_edit);

        cb_all = (AppCompatCheckBox) findViewById(R.id.cb_all);
        cb_all.setOnClickListener(this);
        list = (ListView) findViewById(android.R.id.list);
        list.setAdapter(new FriendMultipleAdapter(mContext, items));
        checkList(0);
    }

    /**
     * Called by the adapter with the number of checked friends.
     */
    public void checkList(int checkedCount) {
        getSupportActionBar().setSubtitle(getString(R.string.selected_count, checkedCount));
        cb_all.setChecked(checkedCount > 0 && checkedCount == list.getAdapter().getCount());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_all:
                ((FriendMultipleAdapter) list.getAdapter()).checkAll(cb_all.isChecked());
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
                ArrayList<User> checkList = ((FriendMultipleAdapter) list.getAdapter()).getCheckList();
                if (checkList.size() == 0) {
                    ToastUtil.show(mContext, getString(R.string.no_check_msg));
                    break;
                }

                String friendIds = "";
                for (int i = 0; i < checkList.size(); i++) {
                    if (i > 0) friendIds += ",";
                    friendIds += checkList.get(i).getId();
                }
                final String ids = friendIds;

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(R.string.del_q);
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DelFriendTask(mContext, MainApplication.mUser.getId(), ids, FriendMultipleActivity.this).execute();
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDelFriend(RequestResult result, long friend_id) {
        if (result != null && "0".equals(result.get_STATUS())) {
            ToastUtil.show(mContext, getString(R.string.del_friend_success_msg));
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            ToastUtil.show(mContext, getString(R.string.del_friend_fail_msg));
        }
    }
}
