/*
 * Lists the members linked to one writing for one tab, and counts how many of them have not read
 * it. newInstance stores the tab position and the writing in the arguments, and onCreateView turns
 * the position into a user type. onViewCreated then starts the GetWritingUserListTask query, whose
 * result fills the list and the unconfirmed count.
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
import com.evdezo.barojob.adapter.FriendAdapter;
import com.evdezo.barojob.asyncTask.GetWritingUserListTask;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.model.Writing;
import com.evdezo.barojob.widget.MainFragment;

import java.util.ArrayList;

public class MemberFragment extends MainFragment implements View.OnClickListener, GetWritingUserListTask.IGetUserListener {
    private TextView tv_count, tv_unconfirmed;
    private ListView list;
    /**
     * onCreateView derives user_type from position, so the initial 0 is replaced before refresh
     * runs.
     */
    private int position, user_type = 0;
    /**
     * Replaced in onCreateView by the writing from the arguments; refresh reads its id for the
     * query.
     */
    private Writing item = new Writing();
    private View view_search;

    public static MemberFragment newInstance(int position, Writing item) {

        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putSerializable("item", item);

        MemberFragment fragment = new MemberFragment();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_member, container, false);

        position = getArguments().getInt("position", 0);
        // Tab 0 lists the receivers (WritingUserType.Receiver, 1) and tab 1 the referencers (2).
        user_type = position + 1;
        item = (Writing) getArguments().getSerializable("item");

        tv_count = (TextView) rootView.findViewById(R.id.tv_count);
        tv_unconfirmed = (TextView) rootView.findViewById(R.id.tv_unconfirmed);
        view_search = rootView.findViewById(R.id.view_search);
        view_search.setOnClickListener(this);
        // The search row starts hidden, so its click handler can open SearchFriendActivity only
        // after something makes the row visible.
        view_search.setVisibility(View.GONE);

        list = (ListView) rootView.findViewById(android.R.id.list);


        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refresh();
    }

    @Override
    public void refresh() {
        // Queries with the tab's user_type. The result arrives in OnUserReceived.
        GetWritingUserListTask task = new GetWritingUserListTask(getContext(), user_type, item.getId(), this);
        task.execute();
    }

    @Override
    public void OnUserReceived(ArrayList<User> list) {
        // The task may report after the fragment has left its activity. getContext and getString
        // need it attached, so late results are dropped.
        if (!isAdded()) return;
        if (list != null && list.size() > 0) {
            FriendAdapter adapter = new FriendAdapter(getContext(), list);
            this.list.setAdapter(adapter);
            // Unconfirmed: the listed members who have not read the writing.
            int unread = 0;
            for (User user : list) {
                // Only an exact "Y" counts as read, so a null flag counts as unread: flags Y, N
                // and null give 2.
                if (!"Y".equals(user.getRead_fl())) unread++;
            }
            tv_unconfirmed.setText(getString(R.string.unconfirmed_cnt, unread));
        } else {
            this.list.setAdapter(null);
            // A null or empty result still resets the count to 0, so an earlier number does not
            // stay on screen.
            tv_unconfirmed.setText(getString(R.string.unconfirmed_cnt, 0));
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_search:
                startActivity(new Intent(getContext(), SearchFriendActivity.class));
                break;
        }
    }
}
