/*
 * Feeds an animated expandable list in which each group row is a Rank and its children are that
 * rank's users, all for one Group given at construction. Group rows show the rank name, the user
 * count and an open or closed indicator, and child rows show a user's name and phone. Tapping a
 * child row, or picking the single menu entry behind its more button, starts AddAuthorityActivity
 * through goAdd with the shared Group and the chosen User as extras. Every lookup goes through
 * getGroup and getChild, which index straight into the Rank list and each Rank's user list.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.AddAuthorityActivity;
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.model.Rank;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.widget.AnimatedExpandableListView;

import java.util.ArrayList;

public class AuthorityMemberRankByManagementAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    /**
     * Ranks in display order, so group position n is items.get(n); the constructor stores the
     * caller's list itself, not a copy.
     */
    private ArrayList<Rank> items = new ArrayList<>();

    private Context mContext;

    /**
     * Passed unchanged as the "group" extra on every edit intent.
     */
    private Group group = new Group();

    public AuthorityMemberRankByManagementAdapter(Context context, ArrayList<Rank> items, Group group) {
        mContext = context;
        this.items = items;
        this.group = group;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates only when the list has no recycled row; a reused row still carries the last
        // group's text and visibility, so every field below is set on each call.
        if (convertView == null) {
            LayoutInflater buildingLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = buildingLayoutInflater.inflate(R.layout.adapter_group, parent, false);
        }

        ImageView iv_indicator = (ImageView) convertView.findViewById(R.id.iv_indicator);
        // Expanded groups get the expand_more icon and collapsed ones get expand_less.
        if (isExpanded) {
            iv_indicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_expand_more_black_24dp));
        } else {
            iv_indicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_expand_less_black_24dp));
        }

        convertView.findViewById(R.id.view_index).setVisibility(View.GONE);
        TextView tv_index = (TextView) convertView.findViewById(R.id.tv_index);
        TextView tv_count = (TextView) convertView.findViewById(R.id.tv_count);

        // Only the first group shows tv_index; the others use INVISIBLE rather than GONE, so the
        // label still takes its space.
        if (groupPosition == 0) {
            tv_index.setVisibility(View.VISIBLE);
        } else {
            tv_index.setVisibility(View.INVISIBLE);
        }

        TextView tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);

        tv_group_name.setText(getGroup(groupPosition).getRank_nm());
        // The count is the size of the rank's user list, e.g. a rank holding 3 users shows "3".
        tv_count.setText(String.valueOf(getRealChildrenCount(groupPosition)));
        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Comes from the same user list getChild indexes, so child positions 0 to count-1 are
        // valid for getChild.
        return getGroup(groupPosition).getUserList().size();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater buildingLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = buildingLayoutInflater.inflate(R.layout.adapter_member_management, parent, false);
        }

        TextView tv_user_nm = (TextView) convertView.findViewById(R.id.tv_user_nm);
        TextView tv_info = (TextView) convertView.findViewById(R.id.tv_info);
        TextView tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);

        tv_user_nm.setText(getChild(groupPosition, childPosition).getUser_nm());
        // Cleared on each bind so a recycled row never keeps text from another user.
        tv_info.setText("");
        tv_phone.setText(getChild(groupPosition, childPosition).getPhone());

        // groupPosition and childPosition are captured final and the user is looked up again at
        // click time, so the editor opens for whoever sits at those positions then.
        convertView.findViewById(R.id.view_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setItems(new String[] {mContext.getString(R.string.modify)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The menu has one entry, so index 0 is the only choice that does
                        // anything.
                        if (which == 0){
                            goAdd(getChild(groupPosition, childPosition));
                        }
                    }
                });
                builder.show();
            }
        });

        // Tapping the row itself opens the editor for the row's user too.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goAdd(getChild(groupPosition, childPosition));
            }
        });

        return convertView;
    }

    @Override
    public Rank getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public User getChild(int groupPosition, int childPosition) {
        // Indexes the rank's user list directly; an out-of-range position throws, as ArrayList.get
        // does.
        return getGroup(groupPosition).getUserList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return items.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getUserList().get(childPosition).getId();
    }

    /**
     * Sends the shared Group as "group" and the tapped User as "item"; startActivity is used, so
     * no result comes back to this adapter.
     */
    private void goAdd(User user) {
        Intent intent = new Intent(mContext, AddAuthorityActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("item", user);
        mContext.startActivity(intent);
    }

}
