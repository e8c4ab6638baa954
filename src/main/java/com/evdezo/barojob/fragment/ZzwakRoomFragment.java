/*
 * Lists chatting rooms not marked deleted by running GetZzwakRoomTask and showing the answer in a
 * ChattingRoomAdapter. The text typed in et_search is handed to the adapter as its search text,
 * and each new answer replaces the adapter and re-applies the current text. A broadcast receiver,
 * registered when the view is created and unregistered when it is destroyed, reloads the list when
 * a READ_CHATTING_MSG_RECEIVE broadcast carries a room of certain message types. Touching the list
 * hides the keyboard.
 */
package com.evdezo.barojob.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.SearchChattingRoomActivity;
import com.evdezo.barojob.adapter.ChattingRoomAdapter;
import com.evdezo.barojob.asyncTask.GetZzwakRoomTask;
import com.evdezo.barojob.model.ChattingRoom;
import com.evdezo.barojob.myUtils.KeyboardUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.widget.MainFragment;

import java.util.ArrayList;

public class ZzwakRoomFragment extends MainFragment implements View.OnClickListener, TextWatcher, View.OnTouchListener, GetZzwakRoomTask.IGetZzwakRoomListener {

    private View view_search;
    private EditText et_search;

    private ListView list;

    /**
     * Non-null only between onViewCreated and onDestroyView; nulling it after unregistering stops
     * a second unregister call.
     */
    private ChattingMsgReceiver chattingMsgReceiver;

    public static ZzwakRoomFragment newInstance() {
        ZzwakRoomFragment fragment = new ZzwakRoomFragment();
        // The bundle is empty; nothing is read back from the arguments.
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_chatting_room, container, false);

        view_search = convertView.findViewById(R.id.view_search);
        view_search.setOnClickListener(this);

        et_search = (EditText) convertView.findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);

        list = (ListView) convertView.findViewById(android.R.id.list);
        list.setOnTouchListener(this);

        return convertView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refresh();

        // Registered on the activity and paired with onDestroyView, so each recreated view
        // registers a fresh receiver after the old one was removed.
        chattingMsgReceiver = new ChattingMsgReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(StaticValues.READ_CHATTING_MSG_RECEIVE);
        getActivity().registerReceiver(chattingMsgReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        if (chattingMsgReceiver != null) {
            getActivity().unregisterReceiver(chattingMsgReceiver);
            chattingMsgReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void refresh() {
        // A new ChattingRoom serves only as the filter, asking for rooms not marked deleted; this
        // fragment is the listener for the answer.
        ChattingRoom chattingRoom = new ChattingRoom();
        chattingRoom.setDel_fl("N");

        new GetZzwakRoomTask(getContext(), chattingRoom, this).execute();
    }

    @Override
    public void onGetZzwakRoom(ArrayList<ChattingRoom> chattingRooms) {
        // A null or empty answer clears the list instead of keeping old rows.
        if (chattingRooms != null && chattingRooms.size() > 0) {
            ChattingRoomAdapter adapter = new ChattingRoomAdapter(getContext(), chattingRooms, 2);
            list.setAdapter(adapter);
            // Each answer gets a new adapter, so the current text is set again to keep it in force
            // after a reload.
            adapter.setSearchText(et_search.getText().toString());
        } else {
            list.setAdapter(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_search:
                startActivity(new Intent(getContext(), SearchChattingRoomActivity.class));
                break;
        }
    }


    class ChattingMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals(StaticValues.READ_CHATTING_MSG_RECEIVE)) {
                    ChattingRoom chattingRoom = (ChattingRoom) intent.getSerializableExtra("chattingRoom");

                    if (chattingRoom != null) {
                        // Only message types 51, 52 and 53 cause a reload; other types and a
                        // missing room are ignored.
                        if (chattingRoom.getMsg_type() == 51 || chattingRoom.getMsg_type() == 52 || chattingRoom.getMsg_type() == 53) {
                            refresh();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Before the first non-empty answer there is no adapter; the typed text is not lost,
        // because onGetZzwakRoom reads et_search when it builds one.
        if (list.getAdapter() != null) {
            ((ChattingRoomAdapter) list.getAdapter()).setSearchText(et_search.getText().toString());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        KeyboardUtil.hide(getContext());
        // Returning false leaves the touch to the list, so scrolling and row taps still work after
        // the keyboard is hidden.
        return false;
    }
}
