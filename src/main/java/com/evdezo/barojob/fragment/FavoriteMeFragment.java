/*
 * Lists the members who have the signed-in user as their favourite, with a search box that filters
 * the loaded list and a label that shows the member count. refresh asks GetFavoriteTask for
 * records whose favorite_user_id is the current user's id. The callback onGetFavorite installs a
 * FavoriteMeAdapter and writes the count. Typing passes the text to that adapter and rewrites the
 * count from the adapter's getCount. Touching the list hides the keyboard. It inflates the same
 * fragment_favorite layout as FavoriteFragment.
 */
package com.evdezo.barojob.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.FavoriteMeAdapter;
import com.evdezo.barojob.asyncTask.GetFavoriteTask;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.KeyboardUtil;
import com.evdezo.barojob.widget.IndexableListView;
import com.evdezo.barojob.widget.MainFragment;

import java.util.ArrayList;

public class FavoriteMeFragment extends MainFragment implements View.OnClickListener, TextWatcher, SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener,
        GetFavoriteTask.IGetFavoriteListener{

    private View view_search;
    private EditText et_search;
    private SwipeRefreshLayout swipeRefreshLayout;
    private IndexableListView list;
    private TextView tv_member_count;


    public static FavoriteMeFragment newInstance() {
        FavoriteMeFragment fragment = new FavoriteMeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorite, container, false);

        view_search = rootView.findViewById(R.id.view_search);
        view_search.setOnClickListener(this);

        view_search = rootView.findViewById(R.id.view_search);
        view_search.setOnClickListener(this);

        et_search = (EditText) rootView.findViewById(R.id.et_search);
        // This fragment is its own TextWatcher; only onTextChanged does any work.
        et_search.addTextChangedListener(this);

        tv_member_count = (TextView) rootView.findViewById(R.id.tv_member_count);

        //새로고침
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The swipe gesture is off, so the spinner is driven only from refresh and onGetFavorite.
        swipeRefreshLayout.setEnabled(false);

        list = (IndexableListView) rootView.findViewById(android.R.id.list);
        list.setOnTouchListener(this);
        // The empty view is looked up in the layout and handed to the list; no field keeps it.
        list.setEmptyView(rootView.findViewById(android.R.id.empty));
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
        // Clearing the box first means the new adapter is not shown against an old query. setText
        // also fires onTextChanged, which runs against the adapter that is still installed.
        et_search.setText("");
        refresh();
    }

    public void refresh() {
        User user = new User();
        // The filter is del_fl "N", favorite_user_id set to the current user and favorite_type 2,
        // so the rows are the users who made this one a favourite.
        user.setDel_fl("N");
        // mUser must be set before this view is created (the side menu offers followers to
        // signed-in members only). There is no null check here.
        user.setFavorite_user_id(MainApplication.mUser.getId());
        user.setFavorite_type(2);   // followers: who made me a favourite

        // Posting defers the spinner until the view is attached to its message queue, so it works
        // even when called from onViewCreated.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        new GetFavoriteTask(getContext(), user, "", this).execute();
    }



    @Override
    public void onGetFavorite(ArrayList<User> favoriteList) {
        // The task can finish after the fragment has left its activity; getString and getContext
        // need it attached, so the result is dropped then.
        if (!isAdded()) return;
        if (favoriteList != null && favoriteList.size() > 0) {
            FavoriteMeAdapter adapter = new FavoriteMeAdapter(getContext(), favoriteList);
            list.setAdapter(adapter);
            // The label gets the list size, for example 4 rows produce member_count formatted with
            // 4.
            tv_member_count.setText(getString(R.string.member_count, favoriteList.size()));
        } else {
            // On a null or empty result only the count becomes 0; the list's adapter is not
            // touched here.
            tv_member_count.setText(getString(R.string.member_count, 0));
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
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
        // Before the first non-empty load there is no adapter, so typing does nothing.
        if (list.getAdapter() != null) {
            String text = et_search.getText().toString();
            ((FavoriteMeAdapter)list.getAdapter()).setSearchText(text);

            //count
            tv_member_count.setText(getString(R.string.member_count, ((FavoriteMeAdapter)list.getAdapter()).getCount()));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the list hides the keyboard. Returning false leaves the touch to the list,
        // so scrolling and clicks still work.
        KeyboardUtil.hide(getContext(), et_search);
        return false;
    }
}
