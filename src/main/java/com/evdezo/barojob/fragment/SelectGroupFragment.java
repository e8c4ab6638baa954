/*
 * Loads the current user's favorites grouped by favorite_user_id and shows them as groups in an
 * expandable list for picking inside SelectUserPagerActivity. Each user in a group gets a local id
 * for the other party of the relation. A user is checked if that id is in the activity's check
 * list, and a group is checked only when all its users are. The adapter, kept in a field, handles
 * select-all and initCheck(). The list reloads when the add-group screen returns OK.
 */
package com.evdezo.barojob.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.SelectUserPagerActivity;
import com.evdezo.barojob.adapter.SelectUserGroupByAdapter;
import com.evdezo.barojob.asyncTask.GetUserGroupByTask;
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.widget.AnimatedExpandableListView;
import com.evdezo.barojob.widget.MainFragment;

import java.util.ArrayList;

public class SelectGroupFragment extends MainFragment
        implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        View.OnTouchListener, GetUserGroupByTask.IGetUserGroupByListener {

    private CheckBox cb_check_all;
    private AnimatedExpandableListView list_expandable;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Holds the last adapter so initCheck() and checkAll() can reach it; it stays null until a
     * non-empty result arrives.
     */
    private SelectUserGroupByAdapter adapter;

    public static SelectGroupFragment newInstance() {
        SelectGroupFragment fragment = new SelectGroupFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_select_group, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Turns off the pull gesture, so the spinner only follows refresh() and
        // onGetUserGroupBy().
        swipeRefreshLayout.setEnabled(false);

        list_expandable = (AnimatedExpandableListView) rootView.findViewById(R.id.list_expandable);
        list_expandable.setOnTouchListener(this);

        cb_check_all = (CheckBox) rootView.findViewById(R.id.cb_check_all);
        cb_check_all.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void refresh() {
        User searchParam = new User();
        searchParam.setDel_fl("N");
        // Sets the group-by column string that the task receives with the filter.
        searchParam.setGroupBy("A.favorite_user_id");
        if(MainApplication.mUser != null) {
            // Filters on the current user through all_user_id; with no signed-in user this filter
            // is left unset.
            searchParam.setAll_user_id(MainApplication.mUser.getId());
        }

        swipeRefreshLayout.post(new Runnable() {
            @Override public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        GetUserGroupByTask task = new GetUserGroupByTask(getContext(), searchParam, this);
        task.execute();
    }

    @Override
    public void onGetUserGroupBy(ArrayList<Group> groupList) {
        // A null or empty result keeps the existing adapter and only stops the spinner.
        if(groupList != null && groupList.size() > 0) {

            ArrayList<User> checkList = ((SelectUserPagerActivity)getActivity()).getCheckList();
            for(int i = 0; i < groupList.size(); i++) {

                // Starts as true and becomes false at the first unchecked user, so a group with no
                // users stays checked.
                boolean isCheck = true;

                ArrayList<User> userList = groupList.get(i).getUserList();
                for(int j = 0; j < userList.size(); j++) {
                    // 로컬 아이디 넣기
                    if(MainApplication.mUser == null
                            || MainApplication.mUser.getId() != userList.get(j).getFavorite_user_id()) {
                        userList.get(j).setId(Long.valueOf(userList.get(j).getFavorite_user_id()));
                    } else {
                        userList.get(j).setId(Long.valueOf(userList.get(j).getUser_id()));
                    }

                    // Records whether this user matched any checked user; one user without a match
                    // clears the group's isCheck.
                    boolean isExistCheck = false;
                    for (int k = 0; k < checkList.size(); k++) {
                        if (userList.get(j).getId() == checkList.get(k).getId()) {
                            userList.get(j).setCheck(true);
                            isExistCheck = true;
                        }
                    }

                    if(!isExistCheck) {
                        isCheck = false;
                    }
                }

                groupList.get(i).setCheck(isCheck);
            }

            // The adapter gets this fragment as well as the groups.
            adapter = new SelectUserGroupByAdapter(getContext(), this, groupList);
            list_expandable.setAdapter(adapter);
        }

        if(swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void initCheck() {
        ArrayList<User> checkList = ((SelectUserPagerActivity)getActivity()).getCheckList();
        if(adapter != null) {
            // Select-all is ticked when the adapter's no-duplicate count equals the count returned
            // by initCheck().
            int noDuplicateCount = adapter.getNoDuplicateCount();
            int checkCount = adapter.initCheck(checkList);
            cb_check_all.setChecked(noDuplicateCount == checkCount);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_check_all:
                checkAll(cb_check_all.isChecked());
                break;
        }
    }

    public void checkAll(boolean isChecked) {
        if(adapter != null) {
            adapter.checkAll(isChecked);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads only when the request with code GO_ADD_GROUP returns RESULT_OK. The code must
        // match the one used where that request is started.
        if(requestCode == StaticValues.GO_ADD_GROUP
                && resultCode == Activity.RESULT_OK) {
            refresh();
        }
    }

    /**
     * Public helper for code that holds this fragment; the adapter is given a reference to it when
     * built.
     */
    public void expandListByPosition(int groupPosition) {
        list_expandable.expandGroup(groupPosition);
    }

    public void collapseListByPosition(int groupPosition) {
        list_expandable.collapseGroup(groupPosition);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Does not consume touches, so expanding and scrolling still work.
        return false;
    }
}
