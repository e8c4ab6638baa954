/*
 * Shows users grouped into expandable sections. Each group row carries a member count and a
 * checkbox that checks or clears all of that group's members, and tapping a member row toggles
 * that user. A user can appear in several groups. check applies a change to every entry with that
 * user's id across all groups, then recomputes each group's flag as "every member checked".
 * getCheckItems drops duplicates by id. After any change the adapter redraws and calls checkCount,
 * which reports the number of distinct checked users to the hosting SelectUserActivity. That
 * activity also handles the expand and collapse requests from clicks on group rows.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.SelectUserActivity;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.widget.AnimatedExpandableListView;

import java.util.ArrayList;

public class SelectMemberGroupByAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    private ArrayList<Group> items = new ArrayList<Group>();
    private Context context;
    private ImageLoader imageLoader;

    /**
     * Keeps the caller's group list. Profile images load through ImageLoader, with no_profile set
     * as the default drawable.
     */
    public SelectMemberGroupByAdapter(Context context, ArrayList<Group> items) {
        this.context = context;
        this.items = items;

        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);
    }


    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        final View view;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_select_member_group, parent, false);
        } else {
            view = convertView;
        }

        ImageView iv_indicator = (ImageView) view.findViewById(R.id.iv_indicator);
        if (isExpanded)
            iv_indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_expand_more_black_24dp));
        else
            iv_indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_expand_less_black_24dp));

        View view_index = view.findViewById(R.id.view_index);
        // The group layout's view_index is hidden on every bind of this adapter.
        view_index.setVisibility(View.GONE);

        TextView tv_index = (TextView) view.findViewById(R.id.tv_index);
        // Only the first group shows the index label; INVISIBLE keeps its space so the names stay
        // aligned.
        if (groupPosition == 0) tv_index.setVisibility(View.VISIBLE);
        else tv_index.setVisibility(View.INVISIBLE);

        TextView tv_group_name = (TextView) view.findViewById(R.id.tv_group_name);
        tv_group_name.setText(getGroup(groupPosition).getGroup_nm());

        TextView tv_count = (TextView) view.findViewById(R.id.tv_count);
        // The count is the size of the group's user list, checked or not.
        tv_count.setText(String.valueOf(getRealChildrenCount(groupPosition)));

        AppCompatCheckBox checkBox = (AppCompatCheckBox) view.findViewById(R.id.checkbox);
        checkBox.setChecked(getGroup(groupPosition).isCheck());
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group box flips first, and its new state is written straight to each member
                // of this group. Entries for the same users in other groups, and those groups' own
                // flags, are left as they were.
                getGroup(groupPosition).setCheck(!getGroup(groupPosition).isCheck());
                for (int m = 0; m < getRealChildrenCount(groupPosition); m++) {
                    getChild(groupPosition, m).setCheck(getGroup(groupPosition).isCheck());
                }

                notifyDataSetChanged();
                checkCount();
            }
        });

        // Expansion is handed to the activity rather than toggled here. isExpanded is the state
        // captured at bind time, which is correct because every expand or collapse rebinds the
        // row.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isExpanded) ((SelectUserActivity) context).collapseListByPosition(groupPosition);
                else ((SelectUserActivity) context).expandListByPosition(groupPosition);
            }
        });
        return view;
    }

    @Override
    public View getRealChildView(int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_select_user, parent, false);
        }

        TextView tv_user_nm = (TextView) view.findViewById(R.id.tv_user_nm);
        TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        tv_user_nm.setText(getChild(groupPosition, childPosition).getUser_nm());

        ImageView iv_profile = (ImageView) view.findViewById(R.id.iv_profile);
        tv_phone.setText(
                PhoneNumberUtils.formatNumber(getChild(groupPosition, childPosition).getPhone())
        );

        // The image URL is the base_url format string filled with "/" plus the user's profile
        // image name.
        imageLoader.DisplayImage(context.getString(R.string.base_url, "/" + getChild(groupPosition, childPosition).getProfile_img()), iv_profile);

        AppCompatCheckBox checkBox = (AppCompatCheckBox) view.findViewById(R.id.checkbox);
        checkBox.setChecked(getChild(groupPosition, childPosition).isCheck());
        // The checkbox only displays state; the row click below drives it, so the box must not
        // take touches or focus.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check flips this user by id in every group and recomputes every group's flag.
                // The lines after it recompute this group's flag from its own members, so in a
                // group of three with two checked, tapping the third checks the group.
                check(getChild(groupPosition, childPosition), !getChild(groupPosition, childPosition).isCheck());
                if (getChild(groupPosition, childPosition).isCheck()) {
                    boolean isGroupCheck = true;
                    for (int m = 0; m < getRealChildrenCount(groupPosition); m++) {
                        if (!getChild(groupPosition, m).isCheck()) {
                            isGroupCheck = false;
                            break;
                        }
                    }
                    getGroup(groupPosition).setCheck(isGroupCheck);
                } else {
                    getGroup(groupPosition).setCheck(false);
                }
                notifyDataSetChanged();
                checkCount();
            }
        });

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Follows the group's user list, so a group with an empty list has a row but no children.
        return getGroup(groupPosition).getUserList().size();
    }

    @Override
    public Group getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public User getChild(int groupPosition, int childPosition) {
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

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Adds up member entries over all groups, so a user is counted once for each group they appear
     * in, unlike getCheckItems.
     */
    public int getCount() {
        int count = 0;
        for (int m = 0; m < getGroupCount(); m++) {
            count += getRealChildrenCount(m);
        }
        return count;
    }

    /**
     * @param check 전체선택 or 해제
     */
    public void checkAll(boolean check) {
        // Sets every group flag and every member flag directly, so all entries for a duplicated
        // user end up the same without calling check.
        for (int m = 0; m < getGroupCount(); m++) {
            getGroup(m).setCheck(check);
            for (int k = 0; k < getRealChildrenCount(m); k++) {
                getChild(m, k).setCheck(check);
            }
        }
        notifyDataSetChanged();
        checkCount();
    }

    public ArrayList<User> getCheckItems() {
        ArrayList<User> checkItems = new ArrayList<>();
        for (int m = 0; m < items.size(); m++) {
            for (int k = 0; k < items.get(m).getUserList().size(); k++) {
                User item = items.get(m).getUserList().get(k);
                if (item.isCheck()) {
                    // flag marks a user id that is already collected. A user who is checked in two
                    // groups is therefore returned once, in the order first met.
                    boolean flag = false;
                    for (int j = 0; j < checkItems.size(); j++) {
                        if (checkItems.get(j).getId() == item.getId()) {
                            flag = true;
                            break;
                        }
                    }
                    if (!flag) checkItems.add(item);
                }
            }
        }
        return checkItems;
    }

    /**
     * Reports and returns the number of distinct checked users. The cast requires the context to
     * be a SelectUserActivity.
     */
    public int checkCount() {
        int checkCount = getCheckItems().size();
        ((SelectUserActivity) context).checkList(getCheckItems().size(), -1);
        return checkCount;
    }

    public int check(User user, boolean check) {
        for (int m = 0; m < items.size(); m++) {
            // isGroupCheck starts true for each group and is cleared by any member still unchecked
            // after the update, so a group with no members ends up checked.
            boolean isGroupCheck = true;
            for (int k = 0; k < items.get(m).getUserList().size(); k++) {
                User userItem = items.get(m).getUserList().get(k);
                if (userItem.getId() == user.getId()) {
                    userItem.setCheck(check);
                }

                if (!userItem.isCheck()) isGroupCheck = false;
            }

            items.get(m).setCheck(isGroupCheck);

        }
        notifyDataSetChanged();
        checkCount();
        // Returns the number of groups when checking and 0 when clearing.
        if (check) return items.size();
        else return 0;
    }

}
