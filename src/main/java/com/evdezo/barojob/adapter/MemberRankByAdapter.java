/*
 * Shows users grouped by rank in an animated expandable list. Each Rank is a group and the users
 * in its user list are its children, both read by position from the list passed in. Group headers
 * show the rank name and child count. Child rows show name and phone, open a profile screen on
 * tap, and place a call from the call button.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.ProfileDetailsActivity;
import com.evdezo.barojob.model.Rank;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.widget.AnimatedExpandableListView;

import java.util.ArrayList;

public class MemberRankByAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    private Context mContext;
    private ArrayList<Rank> items = new ArrayList<>();


    public MemberRankByAdapter(Context context, ArrayList<Rank> items) {
        mContext = context;
        this.items = items;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from getId values, but returning false tells the list view not to rely on them
        // across data changes.
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        if(view == null){
            view = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_group, viewGroup, false);
        }

        ImageView iv_indicator = (ImageView)view.findViewById(R.id.iv_indicator);
        // The expanded flag picks the indicator: expanded shows the expand-more icon and collapsed
        // shows the expand-less icon.
        if(b){
            iv_indicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_expand_more_black_24dp));
        }else{
            iv_indicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_expand_less_black_24dp));
        }

        view.findViewById(R.id.view_index).setVisibility(View.GONE);
        TextView tv_index = (TextView)view.findViewById(R.id.tv_index);
        TextView tv_count = (TextView)view.findViewById(R.id.tv_count);

        // Only the first group shows tv_index; the rest use INVISIBLE so they keep its layout
        // space and the headers line up.
        if(i == 0) {
            tv_index.setVisibility(View.VISIBLE);
        }else{
            tv_index.setVisibility(View.INVISIBLE);
        }

        TextView tv = (TextView) view.findViewById(R.id.tv_group_name);
        tv.setText(getGroup(i).getRank_nm());
        // The count is the number of users actually in the rank.
        tv_count.setText(String.valueOf(getRealChildrenCount(i)));

        return view;
    }

    @Override
    public int getRealChildrenCount(int i) {
        // An empty user list gives a group with no children; a null list throws here.
        return getGroup(i).getUserList().size();
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return false;
    }

    @Override
    public View getRealChildView(final int groupPosition, final int childPosition, boolean b, View view, ViewGroup viewGroup) {
        if(view == null){
            view = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_friend, viewGroup, false);
        }

        TextView tv_user_nm = (TextView) view.findViewById(R.id.tv_user_nm);
        TextView tv_info = (TextView) view.findViewById(R.id.tv_info);
        TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        TextView tv_receive = (TextView) view.findViewById(R.id.tv_receive);
        AppCompatButton btn_call = (AppCompatButton) view.findViewById(R.id.btn_call);
        AppCompatButton btn_chatting = (AppCompatButton) view.findViewById(R.id.btn_chatting);

        tv_user_nm.setText(getChild(groupPosition, childPosition).getUser_nm());
        // Cleared on every bind so a recycled row never keeps text from another user.
        tv_info.setText("");
        tv_phone.setText(getChild(groupPosition, childPosition).getPhone());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProfileDetailsActivity.class);
                intent.putExtra("item", getChild(groupPosition, childPosition));
                mContext.startActivity(intent);
            }
        });

        btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials at once with no dialer screen and needs the CALL_PHONE
                // permission; the phone goes into the tel URI exactly as stored.
                Intent intent = new Intent("android.intent.action.CALL",
                        Uri.parse("tel:"+getChild(groupPosition, childPosition).getPhone()));
                mContext.startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public Rank getGroup(int i) {
        return items.get(i);
    }

    @Override
    public User getChild(int i, int i1) {
        // Child positions index straight into the rank's user list, so both positions must be in
        // range.
        return getGroup(i).getUserList().get(i1);
    }

    @Override
    public long getGroupId(int i) {
        return items.get(i).getId();
    }

    @Override
    public long getChildId(int i, int i1) {
        return getGroup(i).getUserList().get(i1).getId();
    }
}
