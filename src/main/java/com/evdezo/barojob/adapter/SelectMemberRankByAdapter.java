/*
 * Backs an animated expandable list in which each group is a Rank and each child is one User from
 * that rank's user list, with a check box at both levels. Group and child taps flip the check
 * flags held on the shared Rank and User objects and keep each rank's flag in step with its users.
 * They then redraw and report the number of distinct checked users to the hosting
 * SelectUserActivity through checkCount. The activity can drive the same flags through checkAll
 * and check. Every flag change ends with notifyDataSetChanged followed by checkCount, so the list
 * and the activity's count stay in step.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.SelectUserActivity;
import com.evdezo.barojob.model.Rank;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.widget.AnimatedExpandableListView;

import java.util.ArrayList;

public class SelectMemberRankByAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private ArrayList<Rank> items = new ArrayList<>();
    private Context mContext;

    /**
     * Stores the caller's list itself, so check changes made here show on the caller's Rank and
     * User objects. The context must be a SelectUserActivity because checkCount casts it to one.
     */
    public SelectMemberRankByAdapter(Context mContext, ArrayList<Rank> itemList) {
        this.mContext = mContext;
        this.items = itemList;
    }

    @Override
    public User getChild(int groupPosition, int childPosition) {
        // Children come straight from the group's user list, so childPosition must be below
        // getRealChildrenCount for that group.
        return getGroup(groupPosition).getUserList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return items.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are user ids; hasStableIds returns false, so the list does not rely on them
        // staying fixed.
        return getChild(groupPosition, childPosition).getId();
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.adapter_select_member_group, parent, false);
        }

        ImageView ivIndicator = (ImageView) convertView.findViewById(R.id.iv_indicator);

        // The arrow drawable is chosen from the expanded state on every bind, since a recycled row
        // may still carry the other arrow.
        if (isExpanded) {
            ivIndicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_expand_more_black_24dp));
        } else {
            ivIndicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_expand_less_black_24dp));
        }

        View viewIndex = convertView.findViewById(R.id.view_index);
        viewIndex.setVisibility(View.GONE);

        TextView tvIndex = (TextView) convertView.findViewById(R.id.tv_index);
        // The index label shows only above the first group; INVISIBLE rather than GONE keeps the
        // other rows the same height.
        if(groupPosition == 0) {
            tvIndex.setVisibility(View.VISIBLE);
        } else {
            tvIndex.setVisibility(View.INVISIBLE);
        }

        TextView tvCount = (TextView) convertView.findViewById(R.id.tv_count);
        if(groupPosition == 0) {
            tvIndex.setVisibility(View.VISIBLE);
        } else {
            tvIndex.setVisibility(View.INVISIBLE);
        }

        TextView tvGroupNm = (TextView) convertView.findViewById(R.id.tv_group_name);
        tvGroupNm.setText(getGroup(groupPosition).getRank_nm());

        // The count shown is the number of users in this rank, checked or not.
        tvCount.setText(String.valueOf(getRealChildrenCount(groupPosition)));

        AppCompatCheckBox cbGroupCheck = (AppCompatCheckBox) convertView.findViewById(R.id.checkbox);
        cbGroupCheck.setChecked(getGroup(groupPosition).isCheck());
        // A new listener is set on each bind so it captures this row's groupPosition, not the
        // position a recycled view was last bound to.
        cbGroupCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getGroup(groupPosition).setCheck(!getGroup(groupPosition).isCheck());
                // The rank's new flag is copied to every user in it, e.g. checking a rank of 4
                // users checks all 4.
                for(int i=0; i < getRealChildrenCount(groupPosition); i++){
                    getChild(groupPosition, i).setCheck(getGroup(groupPosition).isCheck());
                }
                notifyDataSetChanged();
                // checkCount runs after the flags are final, so the activity receives a count that
                // includes this change.
                checkCount();
            }
        });

        // The row gets a listener that does nothing; only the checkbox changes a group's check
        // state.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return convertView;
    }

    @Override
    public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.adapter_select_member_group_by, parent, false);
        }

        TextView tvUserNm = (TextView) convertView.findViewById(R.id.tv_user_nm);
        TextView tvInfo = (TextView) convertView.findViewById(R.id.tv_info);
        TextView tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
        tvUserNm.setText(getChild(groupPosition, childPosition).getUser_nm());
        // The info line is cleared on each bind so text from a recycled row does not linger.
        tvInfo.setText("");
        tvPhone.setText(getChild(groupPosition, childPosition).getPhone());

        AppCompatCheckBox cbMember = (AppCompatCheckBox) convertView.findViewById(R.id.checkbox);
        cbMember.setChecked(getChild(groupPosition, childPosition).isCheck());
        // The child checkbox ignores taps and focus, so the row's listener below is the one that
        // toggles it.
        cbMember.setClickable(false);
        cbMember.setFocusable(false);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getChild(groupPosition, childPosition).setCheck(!getChild(groupPosition, childPosition).isCheck());
                // After a user is checked, the rank becomes checked only if all its users are
                // checked. With 3 users and 2 already checked, checking the third sets the rank.
                // The loop stops at the first unchecked user.
                if(getChild(groupPosition, childPosition).isCheck()) {
                    boolean check = true;
                    for(int i=0; i < getRealChildrenCount(groupPosition); i++){
                        check = getChild(groupPosition, i).isCheck();
                        if(!check) break;
                    }
                    getGroup(groupPosition).setCheck(check);
                } else {
                    // Unchecking any single user clears the rank's flag.
                    getGroup(groupPosition).setCheck(false);
                }
                notifyDataSetChanged();
                checkCount();
            }
        });

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as not selectable; checking is handled by the row click listener instead
        // of the list's child selection.
        return false;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        return getGroup(groupPosition).getUserList().size();
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public Rank getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    /**
     * Sets every rank and every user in it to the same flag, then redraws and reports the new
     * count once.
     */
    public void checkAll(boolean isTrue) {
        for(int i=0; i < getGroupCount(); i++){
            getGroup(i).setCheck(isTrue);
            for(int j=0; j < getRealChildrenCount(i); j++){
                getChild(i, j).setCheck(isTrue);
            }
        }
        notifyDataSetChanged();
        checkCount();
    }

    public int checkCount() {
        // The count comes from the deduplicated checked-user list, and the activity receives it
        // with -1 as the second argument.
        int checkCount = getCheckItems().size();
        ((SelectUserActivity)(mContext)).checkList(getCheckItems().size(), -1);
        return checkCount;
    }

    /**
     * Walks every rank's users in order and collects the checked ones, keeping the first User
     * object seen for each id, so a user listed under two ranks counts once. The duplicate scan is
     * quadratic in the number of checked users.
     */
    public ArrayList<User> getCheckItems() {
        ArrayList<User> checkUsers = new ArrayList<>();
        for(int i=0; i < items.size(); i++) {
            for(int j=0; j < items.get(i).getUserList().size(); j++) {
                User user = items.get(i).getUserList().get(j);
                if (user.isCheck()) {
                    boolean exist = false;
                    for(int k=0; k < checkUsers.size(); k++) {
                        if(checkUsers.get(k).getId() == user.getId()) {
                            exist = true;
                            break;
                        }
                    }

                    if(!exist) checkUsers.add(user);
                }
            }
        }

        return checkUsers;
    }

    /**
     * Sets the flag on every User whose id matches checkUser, in every rank, then recomputes each
     * rank's flag as whether all of its users are now checked.
     */
    public int check(User checkUser, boolean isTrue) {
        for (int i = 0; i < items.size(); i++) {
            // Starts true, so a rank with no users ends up checked.
            boolean check = true;
            for (int j = 0; j < items.get(i).getUserList().size(); j++) {
                User user = items.get(i).getUserList().get(j);
                if (user.getId() == checkUser.getId()) {
                    user.setCheck(isTrue);
                }

                if(!user.isCheck()) {
                    check = false;
                }
            }

            items.get(i).setCheck(check);
        }

        notifyDataSetChanged();
        checkCount();

        // Returns the number of ranks when checking and 0 when unchecking, not a count of users.
        if(isTrue) {
            return items.size();
        } else {
            return 0;
        }
    }
}
