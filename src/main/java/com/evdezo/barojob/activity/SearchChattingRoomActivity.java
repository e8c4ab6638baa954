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

import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.ChattingRoomAdapter;
import com.evdezo.barojob.asyncTask.GetChattingRoomTask;
import com.evdezo.barojob.model.ChattingRoom;

import java.util.ArrayList;

/**
 * Searches the user's chat rooms: the typed text filters the loaded rooms.
 */
public class SearchChattingRoomActivity extends AppCompatActivity implements GetChattingRoomTask.IGetChattingRoomListener, TextWatcher {

    private Context mContext;
    private EditText et_search;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_chatting_room);
        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        setTitle(R.string.search);

        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);
        list = (ListView) findViewById(android.R.id.list);

        ChattingRoom param = new ChattingRoom();
        param.setDel_fl("N");
        new GetChattingRoomTask(mContext, param, this).execute();
    }

    @Override
    public void onGetChattingRoom(ArrayList<ChattingRoom> chattingRooms) {
        if (chattingRooms != null) {
            ChattingRoomAdapter adapter = new ChattingRoomAdapter(mContext, chattingRooms);
            adapter.setSearchText(et_search.getText().toString());
            list.setAdapter(adapter);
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

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (list.getAdapter() != null) {
            ((ChattingRoomAdapter) list.getAdapter()).setSearchText(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
