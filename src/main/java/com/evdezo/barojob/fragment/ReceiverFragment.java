/*
 * Shows the users who received one PushAlarm and how many of them have not confirmed it. The alarm
 * arrives through the arguments set by newInstance. onCreateView reads it back, shows the alarm's
 * member count, and hides both the search row and the unconfirmed label. onViewCreated then calls
 * refresh, which starts GetPushAlarmUserListTask with the alarm's id. The task's callback,
 * onGetPushAlarmUserList, binds a PushAlarmReceiverAdapter and writes the unconfirmed count.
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
import com.evdezo.barojob.adapter.PushAlarmReceiverAdapter;
import com.evdezo.barojob.asyncTask.GetPushAlarmUserListTask;
import com.evdezo.barojob.model.PushAlarm;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.widget.MainFragment;

import java.util.ArrayList;

public class ReceiverFragment extends MainFragment implements View.OnClickListener, GetPushAlarmUserListTask.IGetPushAlarmUserListListener {

    /**
     * This placeholder object is replaced in onCreateView by the alarm from the arguments.
     */
    private PushAlarm item = new PushAlarm();
    private TextView tv_count;
    private TextView tv_unconfirmed;
    private View view_search;
    private ListView list;

    public static ReceiverFragment newInstance(PushAlarm alarmitem) {
        ReceiverFragment f = new ReceiverFragment();
        Bundle bdl = new Bundle();
        bdl.putSerializable("item", alarmitem);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_member, container, false);

        // Must be read before tv_count is set, because the displayed member count comes from this
        // alarm.
        item = (PushAlarm)this.getArguments().getSerializable("item");

        tv_count = (TextView)view.findViewById(R.id.tv_count);
        tv_unconfirmed = (TextView)view.findViewById(R.id.tv_unconfirmed);

        tv_count.setText(getString(R.string.receiver) + " " + item.getMember_cnt());

        view_search = view.findViewById(R.id.view_search);
        view_search.setOnClickListener(this);
        view_search.setVisibility(View.GONE);

        list = (ListView)view.findViewById(android.R.id.list);

        // The callback later sets this label's text but never changes its visibility.
        tv_unconfirmed.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    @Override
    public void refresh(){
        // Uses the id of the alarm read in onCreateView, which runs before onViewCreated calls
        // this method.
        new GetPushAlarmUserListTask(this.getContext(), item.getId(), this).execute();
    }

    @Override
    public void onGetPushAlarmUserList(ArrayList<User> list) {
        // The task can finish after the fragment is detached. getString needs an attached
        // fragment, so the callback returns early in that case.
        if (!isAdded()) return;
        if(list != null && list.size() > 0){
            PushAlarmReceiverAdapter adapter = new PushAlarmReceiverAdapter(this.getContext(), list);
            this.list.setAdapter(adapter);

            // Counts the users whose receive_fl is "N". For example, flags Y, N and N give 2.
            // Putting the constant first tolerates a null flag.
            int i = 0;
            for(int j = 0; j < list.size(); j++){
                if("N".equals(list.get(j).getReceive_fl())){
                    i++;
                }
            }
            tv_unconfirmed.setText(getString(R.string.unconfirmed_cnt, i));
        }else{
            this.list.setAdapter(null);
            // An empty or null result clears the rows and shows a count of 0.
            tv_unconfirmed.setText(getString(R.string.unconfirmed_cnt, 0));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.view_search:{
                // Opens SearchFriendActivity with no extras.
                Intent intent = new Intent(this.getContext(), SearchFriendActivity.class);
                this.startActivity(intent);
                break;
            }
        }
    }

}
