package com.evdezo.barojob.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.SearchFriendAdapter;
import com.evdezo.barojob.asyncTask.GetUserListTask;
import com.evdezo.barojob.model.User;

import java.util.ArrayList;

/**
 * Searches the members by name or phone; a row opens the member's profile. Opened with "mode"
 * "group" it is titled as the group's member list.
 */
public class SearchFriendActivity extends AppCompatActivity implements GetUserListTask.IGetUserListener, TextWatcher {

    private Context mContext;
    private EditText et_search;
    private TextView tv_member_count;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        if ("group".equals(getIntent().getStringExtra("mode"))) {
            setTitle(R.string.title_member);
        } else {
            setTitle(R.string.title_search_friend);
        }

        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);
        tv_member_count = (TextView) findViewById(R.id.tv_member_count);
        list = (ListView) findViewById(android.R.id.list);

        User user = new User();
        user.setDel_fl("N");
        new GetUserListTask(mContext, user, "", this).execute();
    }

    @Override
    public void onGetUser(ArrayList<User> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        SearchFriendAdapter adapter = new SearchFriendAdapter(mContext, list);
        adapter.setSearchText(et_search.getText().toString());
        this.list.setAdapter(adapter);
        setCountText(adapter.getCount());
    }

    /**
     * Called by SearchFriendAdapter after a friend was added.
     */
    public void setAddedFriend(boolean isAddedFriend) {
        if (isAddedFriend) {
            setResult(RESULT_OK);
        }
    }

    public void setCountText(int count) {
        tv_member_count.setText(getString(R.string.member_count, count));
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

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (list.getAdapter() != null) {
            SearchFriendAdapter adapter = (SearchFriendAdapter) list.getAdapter();
            adapter.setSearchText(s.toString());
            setCountText(adapter.getCount());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
