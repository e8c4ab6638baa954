/*
 * Lists the users registered under one favorite_type and lets the user add more. refresh sends
 * GetFavoriteTask the current user's id and the type, and onGetFavorite installs a
 * UserAuthorityAdapter. add launches a user picker; the chosen users come back under "checkList",
 * their ids are joined with commas and sent through AddFavoriteTask. A status of "0" shows a
 * success toast and reloads the list; anything else shows the failure toast.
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
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.SelectUserPagerActivity;
import com.evdezo.barojob.adapter.UserAuthorityAdapter;
import com.evdezo.barojob.asyncTask.AddFavoriteTask;
import com.evdezo.barojob.asyncTask.GetFavoriteTask;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.ToastUtil;
import com.evdezo.barojob.widget.MainFragment;

import java.util.ArrayList;

public class UserAuthorityFragment extends MainFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener, GetFavoriteTask.IGetFavoriteListener, AddFavoriteTask.IAddFavoriteListener {

    private ListView list;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView empty;

    /**
     * Read from the arguments in onViewCreated, and both refresh and the adapter depend on it.
     */
    private int favorite_type;

    public static UserAuthorityFragment newInstance(int favorite_type) {
        UserAuthorityFragment fragment = new UserAuthorityFragment();
        Bundle args = new Bundle();
        args.putInt("favorite_type", favorite_type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The pull gesture is disabled, so the layout only shows loading progress.
        swipeRefreshLayout.setEnabled(false);

        list = (ListView) view.findViewById(android.R.id.list);
        list.setOnTouchListener(this);

        empty = (TextView) view.findViewById(android.R.id.empty);
        // ListView shows this empty view whenever its adapter is null or empty, which covers the
        // time before the first result arrives.
        list.setEmptyView(empty);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Falls back to 3 when the argument is missing.
        favorite_type = getArguments().getInt("favorite_type", 3);

        // Types 3 and 4 get their own empty messages; any other type keeps the layout's text.
        if (favorite_type == 3) {
            empty.setText("회원을 등록하지 않으면 전체공개입니다.");
        } else if (favorite_type == 4) {
            empty.setText("목록이 없습니다.");
        }

        refresh();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void refresh() {
        User item = new User();
        item.setDel_fl("N");
        // Without a signed-in user, the query carries no user id.
        if (MainApplication.mUser != null) {
            item.setUser_id(String.valueOf(MainApplication.mUser.getId()));
        }
        item.setFavorite_type(favorite_type);

        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        new GetFavoriteTask(getContext(), item, "", this).execute();
    }

    @Override
    public void onGetFavorite(ArrayList<User> users) {
        // A null or empty result leaves the previous adapter in place.
        if (users != null && users.size() > 0) {
            UserAuthorityAdapter adapter = new UserAuthorityAdapter(getContext(), users, favorite_type);
            list.setAdapter(adapter);
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    public void add() {
        super.add();
        // Request code GO_SELECT_USER must match the check in onActivityResult.
        startActivityForResult(new Intent(getContext(), SelectUserPagerActivity.class), StaticValues.GO_SELECT_USER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == StaticValues.GO_SELECT_USER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<User> users = (ArrayList<User>) data.getSerializableExtra("checkList");
                String idStr = "";
                // Joins the ids with commas, so users 5, 9 and 12 give "5,9,12", and an empty
                // selection gives an empty string.
                for (int i = 0; i < users.size(); i++) {
                    if (i > 0) {
                        idStr += ",";
                    }
                    idStr += users.get(i).getId();
                }

                // Sends the joined ids together with this fragment's favorite_type; the result
                // comes back in onAddFavorite.
                new AddFavoriteTask(getContext(), idStr, favorite_type, this).execute();
            }
        }
    }

    @Override
    public void onAddFavorite(RequestResult result, String userIds, int favorite_type) {
        // Only a non-null result whose status equals "0" counts as success.
        if (result != null && "0".equals(result.get_STATUS())) {
            ToastUtil.show(getContext(), getString(R.string.add_success_msg));
            refresh();
        } else {
            ToastUtil.show(getContext(), getString(R.string.add_fail_msg));
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves the touch unconsumed, so the list keeps its normal touch
        // handling.
        return false;
    }
}
