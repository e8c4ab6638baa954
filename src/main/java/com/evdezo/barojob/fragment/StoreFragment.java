/*
 * Lists stores by sending a user query (Del_fl "N", user_gb 1) sorted by store_nm ascending, with
 * the device's last known network location when one exists. refresh shows the loading spinner and
 * starts GetUserListTask, and onGetUser installs a StoreAdapter and updates the member count.
 * Typing in the search field forwards the text to the adapter as a filter and recounts the visible
 * rows. Touching the list hides the keyboard.
 */
package com.evdezo.barojob.fragment;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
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

import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.StoreAdapter;
import com.evdezo.barojob.asyncTask.GetUserListTask;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.KeyboardUtil;
import com.evdezo.barojob.widget.IndexableListView;
import com.evdezo.barojob.widget.MainFragment;

import java.util.ArrayList;

public class StoreFragment extends MainFragment implements View.OnClickListener, TextWatcher, SwipeRefreshLayout.OnRefreshListener, GetUserListTask.IGetUserListener, View.OnTouchListener {

    private View view_search;
    private EditText et_search;
    private TextView tv_member_count;
    private SwipeRefreshLayout swipeRefreshLayout;
    private IndexableListView list;

    private LocationManager locationManager;
    /**
     * Read once in onViewCreated and not updated afterwards, so later refreshes reuse the same fix
     * or none.
     */
    private Location currentLocation;

    public static StoreFragment newInstance() {
        StoreFragment fragment = new StoreFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store, container, false);

        view_search = view.findViewById(R.id.view_search);
        view_search.setOnClickListener(this);

        view_search = view.findViewById(R.id.view_search);
        view_search.setOnClickListener(this);

        et_search = (EditText) view.findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);

        tv_member_count = (TextView) view.findViewById(R.id.tv_member_count);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The pull gesture is disabled, so the layout serves only as the loading indicator that
        // refresh turns on and onGetUser turns off.
        swipeRefreshLayout.setEnabled(false);

        list = (IndexableListView) view.findViewById(android.R.id.list);
        list.setOnTouchListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // Returns a cached fix without asking for a new one, and may be null, which refresh checks
        // for.
        currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        refresh();
    }

    @Override
    public void onRefresh() {
        // Clearing the text fires onTextChanged, which resets the adapter's filter before the list
        // reloads.
        et_search.setText("");
        refresh();
    }

    @Override
    public void refresh() {
        User item = new User();
        item.setDel_fl("N");
        item.setUser_gb(1);

        // Without a fix the query carries no coordinates at all.
        if (currentLocation != null) {
            item.setLatitude(currentLocation.getLatitude());
            item.setLongitude(currentLocation.getLongitude());
        }

        // Posting defers setRefreshing until the view's message queue runs, so it applies after
        // the layout is attached.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        new GetUserListTask(getContext(), item, "C.store_nm ASC", this).execute();
    }

    @Override
    public void onGetUser(ArrayList<User> users) {
        // The task can finish after the fragment is detached, and getString or getContext would
        // then fail, so the result is dropped.
        if (!isAdded()) return;
        if (users != null && users.size() > 0) {
            StoreAdapter adapter = new StoreAdapter(getContext(), users);
            list.setAdapter(adapter);
            list.setFastScrollEnabled(true);
            tv_member_count.setText(getString(R.string.member_count, users.size()));
        } else {
            tv_member_count.setText(getString(R.string.member_count, 0));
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
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Until the first result arrives there is no adapter, so typing does nothing.
        if (list.getAdapter() != null) {
            String keyword = et_search.getText().toString();
            ((StoreAdapter) list.getAdapter()).setSearchText(keyword);
            // getCount reflects the filter just applied, so typing that leaves 3 of 20 stores
            // shows 3.
            tv_member_count.setText(getString(R.string.member_count, ((StoreAdapter) list.getAdapter()).getCount()));
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        KeyboardUtil.hide(getContext(), et_search);
        // Returning false leaves the touch unconsumed, so the list still scrolls normally.
        return false;
    }
}
