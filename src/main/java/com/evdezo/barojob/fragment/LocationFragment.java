/*
 * Lists the locations attached to one push alarm, which newInstance stores in the arguments under
 * "item". onCreateView reads that alarm and shows its stored location_cnt as a first count.
 * onViewCreated calls refresh(), which starts GetPushAlarmLocationListTask with the alarm's id.
 * The callback fills the list and replaces the count with the number of rows actually returned.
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
import com.evdezo.barojob.adapter.PushAlarmLocationAdapter;
import com.evdezo.barojob.asyncTask.GetPushAlarmLocationListTask;
import com.evdezo.barojob.model.Location;
import com.evdezo.barojob.model.PushAlarm;
import com.evdezo.barojob.widget.MainFragment;

import java.util.ArrayList;

/**
 * 푸시알림 지역 목록 프레그먼트
 *
 */
public class LocationFragment extends MainFragment implements View.OnClickListener,
        GetPushAlarmLocationListTask.IGetPushAlarmLocationListListener {

    /**
     * Replaced in onCreateView by the alarm from the arguments; refresh() needs its id.
     */
    private PushAlarm item = new PushAlarm();
    private View view_search;
    private ListView list;

    private TextView tv_count;
    private TextView tv_unconfirmed;

    /**
     * 인스턴스 객체 생성
     * @return
     */
    public static LocationFragment newInstance(PushAlarm pushAlarm) {
        LocationFragment fragment = new LocationFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", pushAlarm);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // LayoutInflater : 레이아웃을 현재의 view인 자기자신과 연결시켜주는 역할 (메소드)
        View view = inflater.inflate(R.layout.fragment_member, container, false);

        // Depends on the fragment having been built by newInstance, which is what stores the alarm
        // under "item".
        item = (PushAlarm)getArguments().getSerializable("item");

        tv_count = view.findViewById(R.id.tv_count);
        tv_unconfirmed = view.findViewById(R.id.tv_unconfirmed);
        // The unconfirmed-count label is not used on this screen.
        tv_unconfirmed.setVisibility(View.GONE);

        // Shows the alarm's stored count until the fetch returns and the callback overwrites it.
        tv_count.setText(getString(R.string.location) + " " + item.getLocation_cnt());

        view_search = view.findViewById(R.id.view_search);
        view_search.setOnClickListener(this);
        view_search.setVisibility(View.GONE);

        list = (ListView) view.findViewById(android.R.id.list);

        return view;

    } // end onCreateView

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refresh();

    } // end onViewCreated

    /**
     * 리프레쉬
     */
    @Override
    public void refresh() { // Override From MainFragment

        // Each call starts a new task for the same alarm id.
        new GetPushAlarmLocationListTask(getContext(), item.getId(), this).execute();

    } // end refresh

    /**
     * 푸시알림 지역 목록 콜백
     * @param array
     */
    @Override
    public void onGetPushAlarmLocationList(ArrayList<Location> array) { // Override From GetPushAlarmLocationListTask.IGetPushAlarmLocationListListener
        // The result can arrive after the fragment is detached. getString and getContext need an
        // attached fragment, so the callback stops early in that case.
        if (!isAdded()) return;

        if (array != null && array.size() > 0) {
            PushAlarmLocationAdapter adapter = new PushAlarmLocationAdapter(getContext(), array);
            this.list.setAdapter(adapter);

            // The header now counts the rows actually loaded. For example, four locations give the
            // location label followed by " 4".
            tv_count.setText(getString(R.string.location) + " " + array.size());

        } else {
            // A failed (null) result and an empty one are handled alike: the list is cleared and
            // the count shows 0.
            this.list.setAdapter(null);
            tv_count.setText(getString(R.string.location) + " 0");
        }

    } // end onGetPushAlarmLocationList

    /**
     * 클릭 이벤트
     * @param view
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.view_search: {

                // Opens SearchFriendActivity with no extras.
                startActivity(new Intent(getContext(), SearchFriendActivity.class));

            } break;

        } // end switch

    } // end onClick

} // end class
