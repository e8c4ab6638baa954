/*
 * Shows the beacons attached to one push alarm. newInstance stores the PushAlarm as an argument.
 * onCreateView reads it and shows the alarm's stored beacon count, then refresh fetches the beacon
 * list by alarm id. The callback fills the list and replaces the count with the fetched size. The
 * member layout is reused, with its unconfirmed label and search bar hidden.
 */
package com.evdezo.barojob.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.SearchFriendActivity;
import com.evdezo.barojob.adapter.PushAlarmBeaconAdapter;
import com.evdezo.barojob.asyncTask.GetPushAlarmBeaconListTask;
import com.evdezo.barojob.model.Beacon;
import com.evdezo.barojob.model.PushAlarm;
import com.evdezo.barojob.widget.MainFragment;

import java.util.ArrayList;

public class BeaconFragment extends MainFragment implements View.OnClickListener, GetPushAlarmBeaconListTask.IGetPushAlarmBeaconListListener {

    private TextView tv_count;
    private TextView tv_unconfirmed;
    private View view_search;

    private ListView list;
    /**
     * Replaced by the "item" argument in onCreateView; the empty instance only lives until then.
     */
    private PushAlarm item = new PushAlarm();

    public static BeaconFragment newInstance(PushAlarm item) {
        BeaconFragment fragment = new BeaconFragment();
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_member, container, false);

        // Relies on newInstance: without the "item" argument this is null and getBeacon_cnt fails.
        item = (PushAlarm) getArguments().getSerializable("item");

        tv_count = (TextView) view.findViewById(R.id.tv_count);
        tv_unconfirmed = (TextView) view.findViewById(R.id.tv_unconfirmed);
        tv_unconfirmed.setVisibility(View.GONE);
        tv_count.setText(getString(R.string.beacon) + " " + item.getBeacon_cnt());

        view_search = view.findViewById(R.id.view_search);
        view_search.setOnClickListener(this);
        view_search.setVisibility(View.GONE);

        list = (ListView) view.findViewById(android.R.id.list);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refresh();
    }

    @Override
    public void refresh() {
        new GetPushAlarmBeaconListTask(getContext(), item.getId(), this).execute();
    }

    @Override
    public void onGetPushAlarmBeaconList(ArrayList<Beacon> list) {
        // The task can finish after the fragment is detached, and getString and getContext need it
        // attached.
        if (!isAdded()) return;
        if(list != null && list.size() > 0) {
            PushAlarmBeaconAdapter adapter = new PushAlarmBeaconAdapter(getContext(), list);
            this.list.setAdapter(adapter);
            tv_count.setText(getString(R.string.beacon) + " " + list.size());
        } else {
            tv_count.setText(getString(R.string.beacon) + " " + 0);
        }
    }

    @Override
    public void onClick(View v) {
        // view_search is hidden in onCreateView, so this branch only runs if it is made visible
        // elsewhere.
        switch(v.getId()) {
            case R.id.view_search: {
                Intent intent = new Intent(getContext(), SearchFriendActivity.class);
                startActivity(intent);
                break;
            }
        }
    }
}
