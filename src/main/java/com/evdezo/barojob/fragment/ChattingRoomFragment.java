/*
 * Lists the signed-in user's chat rooms in one of two views: a flat ListView for Lastest_by and
 * for searching, or a grouped AnimatedExpandableListView for Group_by, with only one of them
 * visible. refresh() requests the rooms not marked deleted. onGetChattingRoom stores them in
 * MainApplication, builds the adapter for the current sort mode, then reloads the coin total and
 * updates the unread count. A broadcast receiver, alive from onViewCreated to onDestroyView,
 * reloads the list whenever a chat message broadcast arrives. A pending push message from the host
 * opens its room directly.
 */
package com.evdezo.barojob.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.barojob.MainActivity;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.ChattingActivity;
import com.evdezo.barojob.activity.ChattingRoomActivity;
import com.evdezo.barojob.activity.SearchChattingRoomActivity;
import com.evdezo.barojob.adapter.ChattingRoomAdapter;
import com.evdezo.barojob.adapter.ChattingRoomGroupByAdapter;
import com.evdezo.barojob.asyncTask.GetChattingRoomTask;
import com.evdezo.barojob.asyncTask.GetSumValueTask;
import com.evdezo.barojob.asyncTask.UpdateUnreadMsgCntTask;
import com.evdezo.barojob.model.ChattingMsg;
import com.evdezo.barojob.model.ChattingRoom;
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.myUtils.KeyboardUtil;
import com.evdezo.barojob.myUtils.SortUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.myUtils.StaticValues.SortMode;
import com.evdezo.barojob.widget.AnimatedExpandableListView;
import com.evdezo.barojob.widget.MainFragment;

import java.util.ArrayList;

public class ChattingRoomFragment extends MainFragment implements View.OnClickListener, GetChattingRoomTask.IGetChattingRoomListener, TextWatcher, View.OnTouchListener, GetSumValueTask.IGetSumValue {

    private View view_search;
    private EditText et_search;
    private TextView tv_coin_value;
    private ListView list;
    private AnimatedExpandableListView list_expandable;

    /**
     * Replaced by the stored preference in onViewCreated; setSortMode both changes it and saves
     * it.
     */
    private SortMode sortMode = SortMode.Lastest_by;
    private ChattingMsgReceiver chattingMsgReceiver;

    public static ChattingRoomFragment newInstance() {
        ChattingRoomFragment fragment = new ChattingRoomFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }
    public ChattingRoomFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chatting_room, container, false);
        view_search = view.findViewById(R.id.view_search);
        view_search.setOnClickListener(this);
        tv_coin_value = (TextView) view.findViewById(R.id.tv_coin_value);
        et_search = (EditText) view.findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);

        list = (ListView) view.findViewById(android.R.id.list);
        list.setOnTouchListener(this);
        list_expandable = (AnimatedExpandableListView) view.findViewById(R.id.list_expandable);
        list_expandable.setOnTouchListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sortMode = MainApplication.mPreferOptions.getChattingRoomListSortMode();
        refresh();

        Object pushItem;
        // The host must be MainActivity or ChattingRoomActivity; any other host fails this cast.
        if (getActivity() instanceof MainActivity) {
            pushItem = ((MainActivity) getActivity()).getPushItem();
        } else {
            pushItem = ((ChattingRoomActivity) getActivity()).getPushItem();
        }


        // Rebuilds from the push message the room fields the chat screen needs. member_id arrives
        // as text and is parsed only when non-empty; Long.valueOf throws NumberFormatException on
        // non-numeric text.
        if (pushItem != null && pushItem instanceof ChattingMsg) {
            ChattingMsg chattingMsg = (ChattingMsg) pushItem;
            ChattingRoom item = new ChattingRoom();
            item.setRoom_type(chattingMsg.getRoom_type());
            item.setId(chattingMsg.getChatting_room_id());
            item.setMember_nm(chattingMsg.getMember_nm());
            item.setMember_nms(chattingMsg.getMember_nms());
            item.setMember_cnt(chattingMsg.getMember_cnt());
            if (chattingMsg.getMember_id() != null && !chattingMsg.getMember_id().equals("")) {
                item.setMember_id(Long.valueOf(chattingMsg.getMember_id()));
            }

            Intent intent = new Intent(getContext(), ChattingActivity.class);
            intent.putExtra("item", item);
            startActivity(intent);

            // Clearing MainActivity's push item keeps the same message from being acted on when
            // the view is created again.
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setPushItem(null);
            }
        }

        // A receiver is registered each time the view is created, and it is paired with the
        // unregister in onDestroyView.
        chattingMsgReceiver = new ChattingMsgReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(StaticValues.CHATTING_MSG_RECEIVE);
        getActivity().registerReceiver(chattingMsgReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        // The field is nulled after unregistering, so a second call cannot unregister the same
        // receiver twice.
        if (chattingMsgReceiver != null) {
            getActivity().unregisterReceiver(chattingMsgReceiver);
            chattingMsgReceiver = null;
        }
        super.onDestroyView();
    }

    public void refreshSumValue() {
        // Requires a signed-in user; MainApplication.mUser is dereferenced directly.
        new GetSumValueTask(getContext(), MainApplication.mUser.getId(), this).execute();
    }

    @Override
    public void onGetSumValue(Integer value) {
        // A negative value leaves the old text. A total of 12 is shown as "12" followed by the
        // counter suffix.
        if (value >= 0) {
            tv_coin_value.setText(value + "개");
        }
    }

    @Override
    public void refresh() {
        ChattingRoom param = new ChattingRoom();
        param.setDel_fl("N");
        new GetChattingRoomTask(getContext(), param, this).execute();
    }

    @Override
    public void onGetChattingRoom(ArrayList<ChattingRoom> chattingRoomList) {
        // Stored globally even when null or empty, so other screens see the latest load.
        MainApplication.chattingRoomList = chattingRoomList;

        if (chattingRoomList != null && chattingRoomList.size() > 0) {
            if (sortMode == SortMode.Lastest_by) {
                ChattingRoomAdapter adapter = new ChattingRoomAdapter(getContext(), chattingRoomList);
                list.setAdapter(adapter);
                // The current search text is reapplied after each reload, so a typed filter
                // survives refreshes triggered by incoming messages.
                adapter.setSearchText(et_search.getText().toString());
                list.setVisibility(View.VISIBLE);
                list_expandable.setVisibility(View.GONE);
            } else if (sortMode == SortMode.Group_by) {
                // Grouped mode builds groups from the rooms; the search text is not applied to the
                // grouped adapter.
                ArrayList<Group> groupList = SortUtil.convertChattingRoomGroupBy(getContext(), chattingRoomList);

                ChattingRoomGroupByAdapter adapter = new ChattingRoomGroupByAdapter(getContext(), groupList);
                list_expandable.setAdapter(adapter);
                list.setVisibility(View.GONE);
                list_expandable.setVisibility(View.VISIBLE);
            }

        } else {
            // Both lists are cleared here.
            list.setAdapter(null);
            // The expandable list gets an empty group adapter rather than null. The visibility of
            // both lists is left as it was.
            list_expandable.setAdapter(new ChattingRoomGroupByAdapter(getContext(), new ArrayList<Group>()));
        }

        // Runs after every load, including an empty one.
        refreshSumValue();
        new UpdateUnreadMsgCntTask(getContext()).execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_search:
                startActivity(new Intent(getContext(), SearchChattingRoomActivity.class));
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Nothing is filtered until the flat list holds an adapter, which happens only after a
        // Lastest_by load with at least one room.
        if (list.getAdapter() == null) {
            return;
        }
        String keyword = et_search.getText().toString();
        ((ChattingRoomAdapter)list.getAdapter()).setSearchText(keyword);
        // Typing switches the visible list, e.g. any non-empty text shows the flat list even in
        // Group_by mode.
        initSortMode();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching either list hides the keyboard; returning false lets scrolling and item clicks
        // go ahead.
        KeyboardUtil.hide(getContext());
        return false;
    }

    /**
     * An empty search shows the list and subtitle for the current sort mode, and non-empty text
     * always shows the flat list with the search subtitle. The host must be an AppCompatActivity
     * with a support action bar.
     */
    public void initSortMode() {
        if ("".equals(et_search.getText().toString())) {
            if (sortMode == SortMode.Lastest_by) {
                list.setVisibility(View.VISIBLE);
                list_expandable.setVisibility(View.GONE);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(R.string.lastest_by);
            } else if (sortMode == SortMode.Group_by) {
                list.setVisibility(View.GONE);
                list_expandable.setVisibility(View.VISIBLE);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(R.string.group_by);
            }
        } else {
            list.setVisibility(View.VISIBLE);
            list_expandable.setVisibility(View.GONE);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(R.string.search);
        }
    }

    public void setSortMode(SortMode sortMode) {
        // The order is store, persist, switch visibility, then reload, so the reload builds the
        // adapter for the new mode.
        this.sortMode = sortMode;
        MainApplication.mPreferOptions.setChattingRoomListSortMode(sortMode);
        initSortMode();
        refresh();
    }

    class ChattingMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts that carry a "chattingMsg" extra trigger a reload.
            if (intent != null) {
                ChattingMsg chattingMsg = (ChattingMsg) intent.getSerializableExtra("chattingMsg");
                if (chattingMsg != null) {
                    refresh();
                }
            }
        }
    }
}
