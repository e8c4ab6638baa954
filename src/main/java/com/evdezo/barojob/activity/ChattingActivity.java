package com.evdezo.barojob.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.ChattingAdapter;
import com.evdezo.barojob.asyncTask.AddChattingMsgTask;
import com.evdezo.barojob.asyncTask.GetChattingMsgTask;
import com.evdezo.barojob.asyncTask.GetChattingMsgUserByTask;
import com.evdezo.barojob.asyncTask.GetChattingNoticeTask;
import com.evdezo.barojob.asyncTask.GetChattingRoomTask;
import com.evdezo.barojob.asyncTask.UpdateReadChattingMsgTask;
import com.evdezo.barojob.service.UpdateBadgeCountService;
import com.evdezo.barojob.db.DB_Handler;
import com.evdezo.barojob.fragment.ChattingMenuFragment;
import com.evdezo.barojob.model.ChattingMsg;
import com.evdezo.barojob.model.ChattingRoom;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.SearchChattingMsg;
import com.evdezo.barojob.model.SearchChattingNotice;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.widget.CustomActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A chat room: the messages (ChattingAdapter), the latest room notice, and the member drawer
 * (ChattingMenuFragment) on the right. Opened with an existing room ("item", "view_mode"), with
 * the users of a conversation that has no room yet ("friendList", "room_type"), or, by the manager
 * of a type 4 room, as a 1:1 consultation with one member ("item", "userItem").
 */
public class ChattingActivity extends CustomActivity implements GetChattingMsgTask.IGetChattingMsgListener, GetChattingMsgUserByTask.IGetChattingMsgUserByListener, GetChattingNoticeTask.IGetChattingNoticeListener, GetChattingRoomTask.IGetChattingRoomListener, UpdateReadChattingMsgTask.IUpdateReadChattingMsgListener, AddChattingMsgTask.IAddChattingMsgListener, AbsListView.OnScrollListener, View.OnClickListener {

    private static final int PAGE_SIZE = 30;

    private Context mContext;

    private DrawerLayout drawer;
    private ListView list;
    private View view_notice;
    private TextView tv_notice;
    private Button btn_notice_close;
    private EditText et_msg;

    private ChattingMenuFragment chattingMenuFragment;

    private ChattingRoom item;
    private int view_mode = 1;
    private ArrayList<User> friendList;
    private User userItem;

    private SearchChattingMsg search;
    private boolean isLoading = false;
    private boolean pendingNewMsg = false;
    private ChattingMsg notice;

    private ChattingMsgReceiver chattingMsgReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting);

        mContext = this;

        Intent intent = getIntent();
        item = (ChattingRoom) intent.getSerializableExtra("item");
        view_mode = intent.getIntExtra("view_mode", 1);
        friendList = (ArrayList<User>) intent.getSerializableExtra("friendList");
        userItem = (User) intent.getSerializableExtra("userItem");

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        drawer = (DrawerLayout) findViewById(R.id.drawer);

        view_notice = findViewById(R.id.view_notice);
        tv_notice = (TextView) findViewById(R.id.tv_notice);
        btn_notice_close = (Button) findViewById(R.id.btn_notice_close);
        btn_notice_close.setOnClickListener(this);
        et_msg = (EditText) findViewById(R.id.et_msg);
        findViewById(R.id.btn_send).setOnClickListener(this);

        list = (ListView) findViewById(android.R.id.list);
        list.setOnScrollListener(this);

        chattingMenuFragment = (ChattingMenuFragment) getSupportFragmentManager().findFragmentById(R.id.frame_chatting_menu);
        if (chattingMenuFragment == null) {
            chattingMenuFragment = ChattingMenuFragment.newInstance(item, friendList);
            getSupportFragmentManager().beginTransaction().add(R.id.frame_chatting_menu, chattingMenuFragment).commit();
        }

        setRoomTitle();

        chattingMsgReceiver = new ChattingMsgReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(StaticValues.CHATTING_MSG_RECEIVE);
        filter.addAction(StaticValues.READ_CHATTING_MSG_RECEIVE);
        registerReceiver(chattingMsgReceiver, filter);

        // without a room there is nothing to load yet
        if (item != null) {
            refresh();
            refreshNotice();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(chattingMsgReceiver);
        super.onDestroy();
    }

    private void setRoomTitle() {
        String title = "";
        if (item != null) {
            if (item.getRoom_type() == 1) {
                title = item.getMember_nm();
            } else if (item.getTitle() != null && !"".equals(item.getTitle())) {
                title = item.getTitle();
            } else {
                title = item.getMember_nms();
            }
            if (item.getRoom_type() == 2 && item.getMember_cnt() > 0) {
                getSupportActionBar().setSubtitle(getString(R.string.member_count, item.getMember_cnt()));
            }
        } else if (friendList != null) {
            for (int i = 0; i < friendList.size(); i++) {
                if (i > 0) title += ", ";
                title += friendList.get(i).getUser_nm();
            }
        }
        setTitle(title == null ? "" : title);

        if (userItem != null) {
            getSupportActionBar().setSubtitle(getString(R.string.consult_with_user, userItem.getUser_nm()));
        }
    }

    /**
     * Reloads the messages from the newest page. In a 1:1 consultation the messages between the
     * room's owner and that member are loaded at once.
     */
    public void refresh() {
        search = new SearchChattingMsg();
        search.setDel_fl("N");
        search.setChatting_room_id(item.getId());
        search.setRoom_type(item.getRoom_type());
        search.setView_mode(view_mode);
        search.setLimit(PAGE_SIZE);
        list.setAdapter(null);

        // the room is on screen, so its pending chat notification is done
        if (MainApplication.mPreferOptions.isPushItem("1", item.getId()) || MainApplication.mPreferOptions.isPushItem("5", item.getId())) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(StaticValues.NOTIFICATION_ID);
            MainApplication.mPreferOptions.initPushItem();
        }

        loadMsg(false);
    }

    /**
     * Loads newer messages (after the newest shown) or older ones (before the oldest shown).
     */
    private void loadMsg(boolean isNew) {
        isLoading = true;
        search.setNewRefreshing(isNew);
        if (userItem != null) {
            search.setMember_id(Long.parseLong(userItem.getUser_id()));
            new GetChattingMsgUserByTask(mContext, search, this).execute();
        } else {
            new GetChattingMsgTask(mContext, search, this).execute();
        }
    }

    @Override
    public void onGetChattingMsg(ArrayList<ChattingMsg> resultList) {
        isLoading = false;
        if (resultList == null) {
            runPendingNewMsg();
            return;
        }

        // shown oldest first
        Collections.sort(resultList, new Comparator<ChattingMsg>() {
            @Override
            public int compare(ChattingMsg o1, ChattingMsg o2) {
                return Long.compare(o1.getId(), o2.getId());
            }
        });

        ChattingAdapter adapter = (ChattingAdapter) list.getAdapter();
        if (adapter == null) {
            adapter = new ChattingAdapter(mContext, resultList, item);
            list.setAdapter(adapter);
            list.setSelection(adapter.getCount() - 1);
            search.setLastPage(resultList.size() < PAGE_SIZE);
        } else if (search.isNewRefreshing()) {
            adapter.addAll(resultList);
            list.setSelection(adapter.getCount() - 1);
        } else {
            adapter.addAll(0, resultList);
            // keep the message that was on top in place
            list.setSelection(resultList.size());
            search.setLastPage(resultList.size() < PAGE_SIZE);
        }

        if (adapter.getCount() > 0) {
            search.setLast_id(adapter.getItem(0).getId());
            search.setFirst_id(adapter.getItem(adapter.getCount() - 1).getId());
        }

        new UpdateReadChattingMsgTask(mContext, item, this).execute();
        runPendingNewMsg();
    }

    private void runPendingNewMsg() {
        if (pendingNewMsg) {
            pendingNewMsg = false;
            loadNewMsg();
        }
    }

    @Override
    public void onGetChattingMsgUserBy(ArrayList<ChattingMsg> chattingMsgs) {
        // no paging for one member's messages: always a full list
        list.setAdapter(null);
        search.setLastPage(true);
        search.setNewRefreshing(false);
        onGetChattingMsg(chattingMsgs);
    }

    @Override
    public void onUpdateReadChattingMsg(RequestResult requestResult) {
        UpdateBadgeCountService.startService(mContext);
    }

    /**
     * Reloads the room after members were added, and hands it to the member drawer.
     */
    public void refreshChattingRoom() {
        if (item == null) return;

        ChattingRoom param = new ChattingRoom();
        param.setDel_fl("N");
        param.setId(item.getId());
        new GetChattingRoomTask(mContext, param, this).execute();
    }

    @Override
    public void onGetChattingRoom(ArrayList<ChattingRoom> chattingRooms) {
        if (chattingRooms != null && chattingRooms.size() > 0) {
            item = chattingRooms.get(0);
            setRoomTitle();
            chattingMenuFragment.setItem(item);
            if (search == null) refresh();
        }
    }

    /**
     * Shows the room's latest notice unless it was closed before on this device.
     */
    public void refreshNotice() {
        if (item == null) return;

        SearchChattingNotice searchNotice = new SearchChattingNotice();
        searchNotice.setDel_fl("N");
        searchNotice.setChatting_room_id(item.getId());
        searchNotice.setLimit(1);
        new GetChattingNoticeTask(mContext, searchNotice, this).execute();
    }

    @Override
    public void onGetChattingNotice(ArrayList<ChattingMsg> chattingMsgs) {
        notice = null;
        if (chattingMsgs != null && chattingMsgs.size() > 0) {
            DB_Handler dbHandler = new DB_Handler(mContext);
            dbHandler.open();
            if (!dbHandler.select_ChattingNotice(chattingMsgs.get(0).getId())) {
                notice = chattingMsgs.get(0);
            }
            dbHandler.close();
        }

        if (notice != null) {
            tv_notice.setText(notice.getMsg());
            view_notice.setVisibility(View.VISIBLE);
        } else {
            view_notice.setVisibility(View.GONE);
        }
    }

    public void setFriendList(ArrayList<User> friendList) {
        this.friendList = friendList;
        setRoomTitle();
    }

    public User getUserItem() {
        return userItem;
    }

    @Override
    public void closeDrawer() {
        super.closeDrawer();
        drawer.closeDrawers();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_notice_close:
                // remembered so the same notice stays closed
                if (notice != null) {
                    DB_Handler dbHandler = new DB_Handler(mContext);
                    dbHandler.open();
                    dbHandler.insertChattingNotice(notice.getId());
                    dbHandler.close();
                }
                view_notice.setVisibility(View.GONE);
                break;
            case R.id.btn_send:
                sendMsg();
                break;
        }
    }

    /**
     * Sends the typed text. The first message to the people of "friendList" makes the room.
     */
    private void sendMsg() {
        String msg = et_msg.getText().toString();
        if (msg.trim().equals("")) return;
        new AddChattingMsgTask(mContext, item == null ? 0 : item.getId(), msg, friendList, getIntent().getIntExtra("room_type", 0), userItem == null ? 0 : Long.parseLong(userItem.getUser_id()), this).execute();
    }

    @Override
    public void onAddChattingMsg(RequestResult result) {
        if (result == null || !"0".equals(result.get_STATUS())) return;

        et_msg.setText("");
        if (item == null) {
            item = new ChattingRoom();
            item.setId(Long.parseLong(result.get_RESULT()));
            refreshChattingRoom();
        } else {
            loadNewMsg();
        }
    }

    /**
     * Shows the room's newer messages (all of them again in a 1:1 consultation).
     */
    private void loadNewMsg() {
        if (isLoading) {
            pendingNewMsg = true;
            return;
        }
        if (list.getAdapter() == null || userItem != null) {
            refresh();
        } else {
            loadMsg(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chatting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_chatting_menu:
                drawer.openDrawer(GravityCompat.END);
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // back from a 1:1 consultation started here
        if (requestCode == StaticValues.GO_CHATTING_MEMBER && item != null) {
            refresh();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (list.getAdapter() != null) {
            ((ChattingAdapter) list.getAdapter()).setBusy(scrollState == SCROLL_STATE_FLING);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // at the top: load the previous page
        if (firstVisibleItem == 0 && totalItemCount > 0 && search != null && !search.isLastPage() && !isLoading && userItem == null) {
            loadMsg(false);
        }
    }

    class ChattingMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (item == null || intent == null) return;

            if (StaticValues.CHATTING_MSG_RECEIVE.equals(intent.getAction())) {
                ChattingMsg chattingMsg = (ChattingMsg) intent.getSerializableExtra("chattingMsg");
                if (chattingMsg != null && chattingMsg.getChatting_room_id() == item.getId()) {
                    loadNewMsg();
                }
            } else if (StaticValues.READ_CHATTING_MSG_RECEIVE.equals(intent.getAction())) {
                ChattingRoom chattingRoom = (ChattingRoom) intent.getSerializableExtra("chattingRoom");
                if (chattingRoom != null && chattingRoom.getId() == item.getId() && list.getAdapter() != null) {
                    // the room's member_id is the member who read
                    if (item.getRoom_type() == 1) {
                        ((ChattingAdapter) list.getAdapter()).readMsg();
                    } else {
                        ((ChattingAdapter) list.getAdapter()).readMsg(String.valueOf(chattingRoom.getMember_id()));
                    }
                }
            }
        }
    }
}
