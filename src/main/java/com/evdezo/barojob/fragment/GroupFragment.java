/*
 * Loads grouped records for the signed-in user into an expandable list and lets the user add a
 * group. refresh builds a User filter with a groupBy value and all_user_id, then runs
 * GetUserGroupByTask. Its callback onGetUserGroupBy installs a UserGroupByAdapter that is handed
 * this fragment; expandGroup and collapseGroup are public pass-throughs to the list. addGroup
 * opens AddGroupActivity for a result, and RESULT_OK on that request reloads the list.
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

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.AddGroupActivity;
import com.evdezo.barojob.adapter.UserGroupByAdapter;
import com.evdezo.barojob.asyncTask.GetUserGroupByTask;
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.widget.AnimatedExpandableListView;
import com.evdezo.barojob.widget.MainFragment;

import java.util.ArrayList;

public class GroupFragment extends MainFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener,
        GetUserGroupByTask.IGetUserGroupByListener{

    private SwipeRefreshLayout swipeRefreshLayout;
    private AnimatedExpandableListView list_expandable;

    public static GroupFragment newInstance() {
        GroupFragment fragment = new GroupFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group, container, false);

        //새로고침
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The swipe gesture is off; the spinner is only driven by refresh and onGetUserGroupBy.
        swipeRefreshLayout.setEnabled(false);


        list_expandable = (AnimatedExpandableListView) rootView.findViewById(R.id.list_expandable);
        // onTouch returns false, so the list still gets every touch.
        list_expandable.setOnTouchListener(this);


        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //데이터 읽기
        refresh();

    }

    @Override
    public void onRefresh() {
        refresh();
    }

    public void refresh() {
        User rUser = new User();
        rUser.setDel_fl("N");
        // The groupBy value is a column expression that is handed to the task as it is.
        rUser.setGroupBy("A.favorite_user_id");

        if (MainApplication.mUser != null) {
            // Without a signed-in user, all_user_id stays unset and the request is still sent.
            rUser.setAll_user_id(MainApplication.mUser.getId());
        }

        //시작하면서 swipe refresh하게
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        // The result arrives through onGetUserGroupBy.
        new GetUserGroupByTask(getContext(), rUser, this).execute();
    }


    @Override
    public void onGetUserGroupBy(ArrayList<Group> list) {
        // An empty result clears the list; a null (failed) one keeps the previous adapter.
        if (list != null) {
            // The adapter receives this fragment as well as the groups.
            UserGroupByAdapter adapter = new UserGroupByAdapter(getContext(), this, list);
            list_expandable.setAdapter(adapter);
        }
        if (swipeRefreshLayout != null) {
            // The spinner stops whether or not a list arrived.
            swipeRefreshLayout.setRefreshing(false);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code GO_ADD_GROUP comes from addGroup(). Since the fragment's own
        // startActivityForResult is used, the result arrives here, and a successful add reloads the
        // groups.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case StaticValues.GO_ADD_GROUP:
                    refresh();
                    break;
            }
        }
    }


    public void addGroup() {
        Intent intent = new Intent(getContext(), AddGroupActivity.class);
        // The fragment's own startActivityForResult is used, so RESULT_OK with GO_ADD_GROUP comes
        // back to onActivityResult here.
        startActivityForResult(intent, StaticValues.GO_ADD_GROUP);
    }

    public void expandGroup(int groupPosition) {
        // groupPosition is an index into the current adapter's groups.
        list_expandable.expandGroup(groupPosition);
    }

    public void collapseGroup(int groupPosition) {
        list_expandable.collapseGroup(groupPosition);
    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
