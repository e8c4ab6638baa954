/*
 * Lists type-1 favorites for picking inside SelectUserPagerActivity, in one of two directions
 * chosen by likesType. Buttons switch between users the current user likes and users who like the
 * current user, and each switch reloads. refresh() sets the current user's id on the column for
 * the chosen direction. onGetFavorite() gives each row the other party's id, marks rows found in
 * the activity's check list and installs the adapter. Select-all and initCheck() work through the
 * adapter, as in the favorite screen.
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
import android.widget.Button;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.SelectUserPagerActivity;
import com.evdezo.barojob.adapter.SelectLikesAdapter;
import com.evdezo.barojob.asyncTask.GetFavoriteTask;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.widget.IndexableListView;
import com.evdezo.barojob.widget.MainFragment;

import java.util.ArrayList;

public class SelectLikesFragment extends MainFragment
        implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
                View.OnTouchListener, GetFavoriteTask.IGetFavoriteListener {

    private Button btn_likes;
    private Button btn_likes_me;
    private View view_likes;
    private View view_likes_me;
    private AppCompatCheckBox cb_check_all;
    private IndexableListView list;
    private SwipeRefreshLayout swipeRefreshLayout;

    // 1: users I like, 2: users who like me
    private int likesType = 1;

    public static SelectLikesFragment newInstance() {
        SelectLikesFragment fragment = new SelectLikesFragment();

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

        btn_likes = (Button) rootView.findViewById(R.id.btn_likes);
        btn_likes.setOnClickListener(this);

        btn_likes_me = (Button) rootView.findViewById(R.id.btn_likes_me);
        btn_likes_me.setOnClickListener(this);

        view_likes = rootView.findViewById(R.id.view_likes);
        view_likes.setOnClickListener(this);

        view_likes_me = rootView.findViewById(R.id.view_likes_me);
        view_likes_me.setOnClickListener(this);

        cb_check_all = (AppCompatCheckBox) rootView.findViewById(R.id.cb_check_all);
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
        // Both directions use type 1; only the column that holds the current user's id differs.
        searchParam.setFavorite_type(1);
        if(MainApplication.mUser != null) {
            // likesType 1 filters on user_id and 2 on favorite_user_id; with no signed-in user
            // neither filter is set.
            if (likesType == 1) {
                searchParam.setUser_id(String.valueOf(MainApplication.mUser.getId()));
            } else if (likesType == 2) {
                searchParam.setFavorite_user_id(MainApplication.mUser.getId());
            }
        }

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
        // An empty result clears the list, so switching to an empty view drops the old rows; on a
        // null (failed) one the old adapter stays.
        if(userList != null) {

            ArrayList<User> checkList = ((SelectUserPagerActivity)getActivity()).getCheckList();
            // The id is the other party. In mode 1 it is the liked user in favorite_user_id, and
            // in mode 2 it is the liker in user_id, converted with Long.valueOf. Any match with
            // the check list sets the row's check.
            for(int i=0; i < userList.size(); i++) {
                // 로컬 아이디 넣기
                if(likesType == 1) {
                    userList.get(i).setId(userList.get(i).getFavorite_user_id());
                } else if(likesType == 2){
                    userList.get(i).setId(Long.valueOf(userList.get(i).getUser_id()));
                }

                for(int j=0; j < checkList.size(); j++) {
                    if(userList.get(i).getId() == checkList.get(j).getId()) {
                        userList.get(i).setCheck(true);
                    }
                }
            }

            // Passes the current likesType, so the adapter gets the same mode that mapped the ids.
            SelectLikesAdapter likesAdapter = new SelectLikesAdapter(getContext(), userList, likesType);
            list.setAdapter(likesAdapter);
        }

        if(swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void initCheck() {
        ArrayList<User> checkList = ((SelectUserPagerActivity)getActivity()).getCheckList();
        if(list.getAdapter() != null) {
            // Unlike the favorite screen, an empty list here still gets an adapter, so this count
            // can be 0.
            int adapterCount = ((SelectLikesAdapter)list.getAdapter()).getCount();

            int checkCount = ((SelectLikesAdapter)list.getAdapter()).initCheck(checkList);
            // Ticks select-all only when there are rows and every row is checked after reapplying
            // the check list; an empty view, now shown as an empty adapter, leaves it unticked.
            cb_check_all.setChecked(adapterCount > 0 && adapterCount == checkCount);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each button and its surrounding view lead to the same case, so a tap on either
            // switches the mode.
            case R.id.btn_likes:
            case R.id.view_likes:
                // The mode is set before refresh() because refresh() reads it to choose the filter
                // column.
                likesType = 1;
                refresh();
                break;
            case R.id.btn_likes_me:
            case R.id.view_likes_me:
                likesType = 2;
                refresh();
                break;
            case R.id.cb_check_all:
                checkAll(cb_check_all.isChecked());
                break;
        }
    }

    public void checkAll(boolean isChecked) {
        // Does nothing before the first result sets an adapter.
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
