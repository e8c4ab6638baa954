/*
 * Terms step of the join flow: two agreement checkboxes, each of which can also be toggled by
 * tapping its label, and a next button that moves JoinActivity's pager to index 2. Pressing next
 * with either box unchecked checks both and then advances.
 */
package com.evdezo.barojob.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.JoinActivity;
import com.evdezo.barojob.widget.MainFragment;

public class ClauseFragment extends MainFragment implements View.OnClickListener{

    private CheckBox cb_personal_info;
    private TextView tv_personal_info;
    private CheckBox cb_location_info;
    private TextView tv_location_info;
    private Button btn_next;


    public static ClauseFragment newInstance() {
        ClauseFragment fragment = new ClauseFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ClauseFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clause, container, false);
        btn_next = (Button) view.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        cb_personal_info = (CheckBox) view.findViewById(R.id.cb_personal_info);
        tv_personal_info = (TextView) view.findViewById(R.id.tv_personal_info);
        tv_personal_info.setOnClickListener(this);
        cb_location_info = (CheckBox) view.findViewById(R.id.cb_location_info);
        tv_location_info = (TextView) view.findViewById(R.id.tv_location_info);
        tv_location_info.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                int delayMs = 0;
                // If either box is unchecked, both are checked and the page change waits 500 ms,
                // which leaves the checks visible first; with both already checked the delay is 0.
                if (!cb_personal_info.isChecked() || !cb_location_info.isChecked()) {
                    cb_personal_info.setChecked(true);
                    cb_location_info.setChecked(true);
                    delayMs = 500;
                }
                // Created on the main thread, the handler runs the page change on that thread's
                // looper; the host must be JoinActivity.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((JoinActivity) getActivity()).setPagerCurrentItem(2);
                    }
                }, delayMs);

                break;
            case R.id.tv_personal_info:
                // performClick toggles the checkbox exactly as a direct tap would, including any
                // listeners attached to it.
                cb_personal_info.performClick();
                break;
            case R.id.tv_location_info:
                cb_location_info.performClick();
                break;

        }
    }
}
