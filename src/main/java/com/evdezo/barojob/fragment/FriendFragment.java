/*
 * Shows the signed-in user's friends as a flat indexed list or as an expandable list grouped by
 * group, with a search box. onViewCreated reads the saved sort mode and loads through refresh,
 * which runs GetFriendTask with OnFriendReceived as its callback. It also starts FriendSyncService
 * when the stored sync id belongs to another user or the sync flag is unset, and registers
 * FriendSyncReceiver for the service's broadcast; onDestroyView unregisters it. initSortMode picks
 * which list is visible and sets the action bar subtitle, and any non-empty search forces the flat
 * list. setSortMode saves a new mode and reloads.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.FriendMultipleActivity;
import com.evdezo.barojob.adapter.FriendAdapter;
import com.evdezo.barojob.adapter.FriendGroupByAdapter;
import com.evdezo.barojob.asyncTask.GetFriendTask;
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.SortUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.myUtils.StaticValues.SortMode;
import com.evdezo.barojob.service.FriendSyncService;
import com.evdezo.barojob.utils.ToastUtil;
import com.evdezo.barojob.widget.AnimatedExpandableListView;
import com.evdezo.barojob.widget.IndexableListView;
import com.evdezo.barojob.widget.MainFragment;

import java.util.ArrayList;

public class FriendFragment extends MainFragment implements View.OnClickListener, TextWatcher,
        GetFriendTask.IFriendReceivedListener{

    private View view_search;
    private EditText et_search;
    private IndexableListView list;
    private AnimatedExpandableListView list_expandable;

    private FriendSyncReceiver friendSyncReceiver;


    // sortMode
    private SortMode sortMode = SortMode.Name_by;


    public static FriendFragment newInstance() {
        FriendFragment fragment = new FriendFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        View rootview =  inflater.inflate(R.layout.fragment_friend, container, false);

        view_search = rootview.findViewById(R.id.view_search);
        view_search.setOnClickListener(this);

        //friend list
        list = (IndexableListView) rootview.findViewById(android.R.id.list);
        // Fast scroll is enabled on both lists so that either one can be scrolled quickly in its
        // own mode.
        list.setFastScrollEnabled(true);

        //group list
        list_expandable = (AnimatedExpandableListView) rootview.findViewById(R.id.list_expandable);
        list_expandable.setFastScrollEnabled(true);

        //search
        et_search = (EditText) rootview.findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);

        return rootview;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //init 정렬 방식
        sortMode = MainApplication.mPreferOptions.getFriendListSortMode();

        refresh();

        MainApplication.mPreferOptions.initPushItem();


        //동기화를 한적이 있는지 확인...
        if ((MainApplication.mUser != null && MainApplication.mPreferOptions.getFirstFriendSyncId() != MainApplication.mUser.getId()) ||
                (MainApplication.mUser != null && MainApplication.mPreferOptions.getFirstFriendSyncId() == MainApplication.mUser.getId() &&
                !MainApplication.mPreferOptions.getFirstFriendSync()))
        {
            //request sync contact
            syncContacts();
        }


        //동기화 결과 리시버 선언
        friendSyncReceiver = new FriendSyncReceiver();
        // The filter matches only the FRIEND_SYNC_RECEIVE action that the receiver handles.
        IntentFilter friendSyncFilter = new IntentFilter();
        friendSyncFilter.addAction(StaticValues.FRIEND_SYNC_RECEIVE);
        getContext().registerReceiver(friendSyncReceiver, friendSyncFilter);

    }

    @Override
    public void onDestroyView() {
        // registered each time the view is made, so let go of it with the view
        getContext().unregisterReceiver(friendSyncReceiver);
        super.onDestroyView();
    }

    /**
     * Shows a toast and starts FriendSyncService. The outcome is not returned here; it arrives
     * later as a broadcast to FriendSyncReceiver.
     */
    public void syncContacts() {
        //동기화
        ToastUtil.show(getContext(), getString(R.string.during_sync_friend_msg));


        //서비스로 백그라운드 작업 실행
        FriendSyncService.startService(getContext());
    }

    public void refresh() {
        User user = new User();
        user.setDel_fl("N");
        // The filter is del_fl "N" and user_st "R". With no signed-in user the method returns
        // before querying, so both lists keep their current content.
        user.setUser_st("R");
        if (MainApplication.mUser != null) {
            user.setUser_id(String.valueOf(MainApplication.mUser.getId()));
        } else {
            return;
        }
        // The result comes back through OnFriendReceived.
        new GetFriendTask(getContext(), user, this).execute();
    }


    @Override
    public void OnFriendReceived(ArrayList<User> arrayList) {
        // The result is stored app-wide before any checks, so a null or empty result also replaces
        // MainApplication.friendList.
        MainApplication.friendList = arrayList;
        if (arrayList != null && arrayList.size() > 0) {
            // The flat adapter is built in both modes, because search, goEdit and getItemList all
            // read FriendAdapter from the flat list.
            FriendAdapter adapter = new FriendAdapter(getContext(), arrayList);
            list.setAdapter(adapter);

            if (sortMode == SortMode.Name_by) {
                list.setVisibility(View.VISIBLE);
                list_expandable.setVisibility(View.GONE);
            } else if (sortMode == SortMode.Group_by) {
                // In group mode SortUtil turns the flat users into Group entries for the
                // expandable list. That list is only rebuilt here, so a change to group mode needs
                // a reload.
                ArrayList<Group> groupList = SortUtil.convertGroupBy(getContext(), arrayList);
                FriendGroupByAdapter adapter2 = new FriendGroupByAdapter(getContext(), groupList);
                list_expandable.setAdapter(adapter2);
                list.setVisibility(View.GONE);
                list_expandable.setVisibility(View.VISIBLE);
            }

            // Putting an existing search back on the new adapter keeps the filter after a reload,
            // and initSortMode then shows the flat list. With an empty box, the visibility set
            // above stands and the subtitle is not touched.
            String text = et_search.getText().toString();
            if (!"".equals(text)) {
                adapter.setSearchText(text);
                initSortMode();
            }

        } else {
            // An empty result clears the flat list and empties the grouped list.
            list.setAdapter(null);
            // The grouped list gets a new empty adapter instead of null.
            list_expandable.setAdapter(new FriendGroupByAdapter(getContext(), new ArrayList<Group>()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Nothing loaded yet means no adapter, so typing is ignored.
        if (list.getAdapter() != null) {
            String text = et_search.getText().toString();
            ((FriendAdapter)list.getAdapter()).setSearchText(text);
            //정렬 재설정
            initSortMode();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    //정렬방식 초기화
    public void initSortMode() {
        // With an empty box, visibility and subtitle follow sortMode. Any text shows the flat list
        // with the search subtitle, because only FriendAdapter applies the filter. The host
        // activity must be an AppCompatActivity for these casts.
        if ("".equals(et_search.getText().toString())) {
            if (sortMode == SortMode.Name_by) {
                list.setVisibility(View.VISIBLE);
                list_expandable.setVisibility(View.GONE);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(R.string.name_order);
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


    /**
     * Started from the activity with request code GO_FRIEND_MULTIPLE, so the result goes to the activity's
     * onActivityResult and not to this fragment. The list goes in as a Serializable extra, so User
     * must be serializable.
     */
    public void goEdit() {
        // Without a loaded adapter nothing is started.
        if (list.getAdapter() != null) {
            Intent intent = new Intent(getContext(), FriendMultipleActivity.class);
            // The extra holds whatever FriendAdapter.getItems returns.
            intent.putExtra("items", ((FriendAdapter)list.getAdapter()).getItems());
            getActivity().startActivityForResult(intent, StaticValues.GO_FRIEND_MULTIPLE);
        }
    }


    /**
     * Returns a new empty list before the first load, or otherwise the flat adapter's getItems
     * result.
     */
    public ArrayList<User> getItemList() {
        ArrayList<User> list = new ArrayList<>();
        if (this.list.getAdapter() != null) {
            list = ((FriendAdapter) this.list.getAdapter()).getItems();
        }
        return list;
    }


    //정렬 방식
    public void setSortMode(SortMode sortMode) {
        // The order is: set the field, save it, update visibility and subtitle at once, then
        // reload so that the grouped adapter is built from fresh data when the mode is Group_by.
        this.sortMode = sortMode;
        MainApplication.mPreferOptions.setFriendListSortMode(sortMode);
        initSortMode();
        refresh();
    }




    /**
     * This is an inner class, not a static one, so it can call the fragment's getContext,
     * getString and refresh.
     */
    class FriendSyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // The service sends its RequestResult as a Serializable extra named "result"; a
                // missing extra is ignored.
                RequestResult result = (RequestResult) intent.getSerializableExtra("result");
                if (result != null) {

                    if ("0".equals(result.get_STATUS())) {
                        // _RESULT is parsed as a number; a non-numeric value throws
                        // NumberFormatException here.
                        int count = Integer.valueOf(result.get_RESULT());
                        if (count > 0) {
                            ToastUtil.show(getContext(), getString(R.string.sync_contact_msg));
                            // The sync id and flag are saved only when the count is above 0. For
                            // example "3" shows the success toast, saves both and reloads, while
                            // "0" or a failed status saves nothing, so onViewCreated will ask for
                            // a sync again next time.
                            MainApplication.mPreferOptions.setFirstFriendSyncId(MainApplication.mUser.getId());
                            MainApplication.mPreferOptions.setFirstFriendSync(true);
                            refresh();
                        } else {
                            ToastUtil.show(getContext(), getString(R.string.no_add_friend_msg));
                        }
                    } else {
                        ToastUtil.show(getContext(), getString(R.string.sync_contact_fail_msg));
                    }
                }
            }
        }
    }
}
