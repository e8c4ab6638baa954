/*
 * Lists the current user's type-2 favorites so they can be picked inside SelectUserPagerActivity.
 * The list loads once the view exists. Each row is marked if its user is already in the activity's
 * shared check list. The select-all box checks or clears every row through the adapter.
 * initCheck() reapplies the activity's check list to the rows and sets select-all from the result.
 */
package com.evdezo.barojob.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.SelectUserPagerActivity;
import com.evdezo.barojob.adapter.SelectLikesAdapter;
import com.evdezo.barojob.asyncTask.GetFavoriteTask;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.widget.IndexableListView;
import com.evdezo.barojob.widget.MainFragment;

import java.util.ArrayList;

/**
 * Needs a SelectUserPagerActivity host, because onGetFavorite() and initCheck() cast getActivity()
 * to it.
 */
public class SelectFavoriteFragment extends MainFragment
        implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
                View.OnTouchListener, GetFavoriteTask.IGetFavoriteListener {

    private AppCompatCheckBox cb_check_all;
    private IndexableListView list;
    private SwipeRefreshLayout swipeRefreshLayout;

    public static SelectFavoriteFragment newInstance() {
        SelectFavoriteFragment fragment = new SelectFavoriteFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_select_likes, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Turns off the pull gesture, so the spinner only follows refresh() and onGetFavorite().
        swipeRefreshLayout.setEnabled(false);

        list = (IndexableListView) rootView.findViewById(android.R.id.list);
        list.setOnTouchListener(this);

        cb_check_all = (AppCompatCheckBox) rootView.findViewById(R.id.cb_check_all);
        cb_check_all.setOnClickListener(this);

        // The layout is shared with SelectLikesFragment, and its likes and likes-me switch does
        // not apply here, so it is hidden.
        rootView.findViewById(R.id.view_likes_btn).setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads at once, after onCreateView() has set the fields that refresh() uses.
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
        // With no signed-in user, no user_id filter is set and the request goes out with only
        // del_fl and the type.
        if(MainApplication.mUser != null) {
            searchParam.setUser_id(String.valueOf(MainApplication.mUser.getId()));
        }
        // Type 2 selects these favorites, while SelectLikesFragment asks for type 1.
        searchParam.setFavorite_type(2);

        swipeRefreshLayout.post(new Runnable() {
            @Override public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        GetFavoriteTask task = new GetFavoriteTask(getContext(), searchParam, "", this);
        task.execute();
    }

    @Override
    public void onGetFavorite(ArrayList<User> userList) {
        // A null or empty result keeps the previous adapter, so old rows stay and only the spinner
        // stops.
        if(userList != null && userList.size() > 0) {

            ArrayList<User> checkList = ((SelectUserPagerActivity)getActivity()).getCheckList();
            // For each row, the id is set from favorite_user_id and then compared with every
            // checked user. For example, 3 rows and 2 checked users means 6 comparisons. A match
            // sets the row's check, and rows are never unchecked here.
            for(int i=0; i < userList.size(); i++) {
                // 로컬 아이디 넣기
                userList.get(i).setId(userList.get(i).getFavorite_user_id());

                for(int j=0; j < checkList.size(); j++) {
                    if(userList.get(i).getId() == checkList.get(j).getId()) {
                        userList.get(i).setCheck(true);
                    }
                }
            }

            // Passes 3 as the adapter's mode, where SelectLikesFragment passes likesType, which is
            // 1 or 2.
            SelectLikesAdapter likesAdapter = new SelectLikesAdapter(getContext(), userList, 3);
            list.setAdapter(likesAdapter);
        }

        if(swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void initCheck() {
        // The adapter is only set when a non-empty list arrives, so when it exists it has at least
        // one row.
        ArrayList<User> checkList = ((SelectUserPagerActivity)getActivity()).getCheckList();
        if(list.getAdapter() != null) {
            int adapterCount = ((SelectLikesAdapter)list.getAdapter()).getCount();

            // Select-all is ticked only when the count returned by the adapter's initCheck()
            // equals the row count. For example, 5 rows and 5 gives ticked, and 5 rows and 4 gives
            // unticked.
            int checkCount = ((SelectLikesAdapter)list.getAdapter()).initCheck(checkList);
            cb_check_all.setChecked(adapterCount == checkCount);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cb_check_all:
                // By the time the click listener runs, the box has already toggled, so isChecked()
                // is the new state to apply.
                checkAll(cb_check_all.isChecked());
                break;
        }
    }

    public void checkAll(boolean isChecked) {
        // Before the first load there is no adapter, so the call does nothing.
        if(list.getAdapter() != null) {
            ((SelectLikesAdapter)list.getAdapter()).checkAll(isChecked);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Does not consume touches, so the list keeps normal scrolling.
        return false;
    }
}
