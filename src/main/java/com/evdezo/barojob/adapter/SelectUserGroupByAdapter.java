/*
 * Drives a two-level selection list in which each Group is a header row and the users in its user
 * list are child rows, with check state stored on the Group and User model objects themselves. Row
 * views only mirror that state and are redrawn through notifyDataSetChanged after each change.
 * Clicks on a group checkbox push the new state down to its users and report them to the hosting
 * SelectUserPagerActivity; clicks on a user row recompute the group's state and report that one
 * user. The activity pushes state back in through check, checkAll and initCheck, which match users
 * by id because one user can appear in several groups. The query methods either count every
 * occurrence or collapse users to one per id.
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
import com.evdezo.barojob.activity.SelectUserPagerActivity;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.fragment.SelectGroupFragment;
import com.evdezo.barojob.model.CustomUser;
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.CustomUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.widget.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class SelectUserGroupByAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    private Context context;

    /**
     * The constructor replaces this with the caller's list itself, not a copy, so groups added or
     * removed by the caller show up here after notifyDataSetChanged.
     */
    private ArrayList<Group> items = new ArrayList<>();

    private ImageLoader imageLoader;

    /**
     * Receives the expand and collapse requests made when a group row is tapped.
     */
    private SelectGroupFragment selectGroupFragment;

    public SelectUserGroupByAdapter(Context context, SelectGroupFragment selectGroupFragment, ArrayList<Group> items) {
        this.context = context;
        this.items = items;
        this.selectGroupFragment = selectGroupFragment;

        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        // Recycled views arrive with listeners and values from an earlier group, so every field
        // and listener below is set again on each bind.
        if(convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.adapter_select_member_group, parent, false);
        }

        ImageView iv_indicator = (ImageView)convertView.findViewById(R.id.iv_indicator);
        if(isExpanded) {
            iv_indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_expand_more_black_24dp));
        }
        else {
            iv_indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_expand_less_black_24dp));
        }

        // The divider view is always hidden for group rows.
        convertView.findViewById(R.id.view_index).setVisibility(View.GONE);

        TextView tv_index = (TextView)convertView.findViewById(R.id.tv_index);
        // Only the first group shows the index label; INVISIBLE rather than GONE keeps its space
        // so every group row lines up the same way.
        if(groupPosition == 0) {
            tv_index.setVisibility(View.VISIBLE);
        }
        else {
            tv_index.setVisibility(View.INVISIBLE);
        }
        TextView tv_group_name = (TextView)convertView.findViewById(R.id.tv_group_name);
        tv_group_name.setText(getGroup(groupPosition).getGroup_nm());

        TextView tv_count = (TextView)convertView.findViewById(R.id.tv_count);
        // Counts every user in this group, including users who also appear in other groups.
        tv_count.setText(String.valueOf(getRealChildrenCount(groupPosition)));

        AppCompatCheckBox checkbox = (AppCompatCheckBox) convertView.findViewById(R.id.checkbox);
        // The checkbox is reset from the model on each bind, because a recycled view may still
        // show another group's state.
        checkbox.setChecked(getGroup(groupPosition).isCheck());

        // Toggles the group, then copies its new state onto the children of this group and tells
        // the activity, which re-syncs every tab (the same user in another group too).
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The group is flipped first, so the loop below copies the new value onto each
                // child.
                getGroup(groupPosition).setCheck(!getGroup(groupPosition).isCheck());
                for(int i = 0; i < getRealChildrenCount(groupPosition); i++) {
                    getChild(groupPosition, i).setCheck(getGroup(groupPosition).isCheck());
                }
                ((SelectUserPagerActivity)context).checkAllUser(getGroup(groupPosition).getUserList(), getGroup(groupPosition).isCheck());

                // Redraws every row so the child checkboxes of this group show the copied state.
                notifyDataSetChanged();
            }
        });

        // isExpanded is captured at bind time; this works because expanding or collapsing rebinds
        // the row with the new value.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isExpanded) {
                    selectGroupFragment.collapseListByPosition(groupPosition);
                }
                else {
                    selectGroupFragment.expandListByPosition(groupPosition);
                }
            }
        });

        return convertView;
    }

    @Override
    public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows use a separate layout, and their checkbox is display-only; the whole row acts
        // as the toggle.
        if(convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.adapter_select_user, parent, false);
        }

        TextView tv_user_nm = (TextView)convertView.findViewById(R.id.tv_user_nm);
        TextView tv_msg = (TextView)convertView.findViewById(R.id.tv_msg);

        // The User is converted through CustomUtil.getCustomUser, and only its name and msg fields
        // are shown.
        CustomUser customUser = CustomUtil.getCustomUser(getChild(groupPosition, childPosition));
        tv_user_nm.setText(customUser.name);

        // A null or empty message is shown as "-" so the second line never appears blank.
        if(customUser.msg != null && !customUser.msg.equals("")) {
            tv_msg.setText(customUser.msg);
        }
        else {
            tv_msg.setText("-");
        }

        AppCompatCheckBox checkbox = (AppCompatCheckBox) convertView.findViewById(R.id.checkbox);
        checkbox.setChecked(getChild(groupPosition, childPosition).isCheck());
        // Not clickable, so a tap on the box falls through to the row listener below instead of
        // changing the box without updating the model.
        checkbox.setClickable(false);
        checkbox.setFocusable(false); //ListView는 focus가 설정되어 있으면 Item클릭을 가로채어 checkbox만 선택되게 된다


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the toggle, checking a user checks the group only if every user in it is
                // now checked: with three users, two already checked, checking the third checks
                // the group. Unchecking any user always unchecks the group.
                getChild(groupPosition, childPosition).setCheck(!getChild(groupPosition, childPosition).isCheck());
                if(getChild(groupPosition, childPosition).isCheck()) {
                    boolean groupCheck = true;
                    for(int i = 0; i < getRealChildrenCount(groupPosition); i++) {
                        if(!getChild(groupPosition, i).isCheck()) {
                            groupCheck = false;
                            break;
                        }
                    }
                    getGroup(groupPosition).setCheck(groupCheck);
                }
                else {
                    getGroup(groupPosition).setCheck(false);
                }

                // The row is redrawn first, then the activity is told which user changed and its
                // new state.
                notifyDataSetChanged();
                ((SelectUserPagerActivity)context).checkUser(getChild(groupPosition, childPosition), getChild(groupPosition, childPosition).isCheck());
            }
        });

        return convertView;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Children are the group's users, so this is also the index bound for getChild.
        return getGroup(groupPosition).getUserList().size();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false leaves child taps to the row click listener set in getRealChildView.
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return false;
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
        // Ids come from the model; the same user in two groups gives the same child id twice,
        // which is one reason ids are not declared stable.
        return items.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getUserList().get(childPosition).getId();
    }

    /**
     * Sums users over all groups without removing duplicates: groups of 3 and 2 users sharing one
     * user give 5, where getNoDuplicateCount gives 4.
     */
    public int getCount() {
        int count = 0;
        for(int i = 0; i < getGroupCount(); i++) {
            count += getRealChildrenCount(i);
        }
        return count;
    }

    /**
     * Sets every group and user directly, then reports each distinct user only once to the
     * activity, through getNoDuplicateItems.
     */
    public void checkAll(boolean isCheck) {
        for(int i = 0; i < getGroupCount(); i++) {
            getGroup(i).setCheck(isCheck);

            for(int j = 0; j < getRealChildrenCount(i); j++) {
                getChild(i, j).setCheck(isCheck);
            }
        }
        ArrayList<User> items = getNoDuplicateItems();
        ((SelectUserPagerActivity)context).checkAllUser(items, isCheck);

        notifyDataSetChanged();
    }

    /**
     * Collects checked users one per id, keeping the first occurrence in group order and then
     * position order; the duplicate test is a linear scan of the result so far.
     */
    public ArrayList<User> getCheckItems() {
        ArrayList<User> trueItems = new ArrayList<User>();
        for(int i = 0; i < items.size(); i++) {
            for(int j = 0; j < items.get(i).getUserList().size(); j++) {
                User item = items.get(i).getUserList().get(j);
                if(item.isCheck()) {
                    boolean isDuplicate = false;
                    for(int k = 0; k < trueItems.size(); k++) {
                        if(trueItems.get(k).getId() == item.getId()) {
                            isDuplicate = true;
                            break;
                        }
                    }
                    if(!isDuplicate) {
                        trueItems.add(item);
                    }
                }
            }
        }

        return trueItems;
    }

    /**
     * Counts distinct checked users, so a user checked in two groups counts once.
     */
    public int checkCount() {
        return getCheckItems().size();
    }

    /**
     * Updates every copy of the user in all groups, matched by id, and resets each group to "all
     * children checked". A group with no users is left unchecked, as in initCheck.
     */
    public int check(User user, boolean isCheck) {
        for(int i = 0; i < items.size(); i++) {
            // A group with no users starts false and stays unchecked; any other group starts true
            // and is cleared by the first unchecked user, whether or not that user was just
            // changed.
            boolean groupCheck = items.get(i).getUserList().size() > 0;
            for(int j = 0; j < items.get(i).getUserList().size(); j++) {
                User user_ = items.get(i).getUserList().get(j);
                if(user_.getId() == user.getId()) {
                    user_.setCheck(isCheck);
                }
                if(!user_.isCheck()) {
                    groupCheck = false;
                }
            }
            items.get(i).setCheck(groupCheck);

        }

        notifyDataSetChanged();

        // Returns the number of groups when checking and 0 when unchecking, not the number of
        // users that changed.
        if(isCheck) {
            return items.size();
        }
        else {
            return 0;
        }
    }

    public ArrayList<User> getNoDuplicateItems() {
        // Keyed by id, so a later occurrence of the same user replaces an earlier one; the result
        // follows HashMap iteration order, not list order.
        HashMap<Long, User> hashMap = new HashMap<Long, User>();
        for(int i = 0; i < items.size(); i++) {
            ArrayList<User> userList = items.get(i).getUserList();
            for(int j = 0; j < userList.size(); j++) {
                hashMap.put(userList.get(j).getId(), userList.get(j));
            }
        }

        Collection<User> collection = hashMap.values();

        // New ArrayList 생성
        ArrayList<User> alItems = new ArrayList<User>(collection);

        return alItems;
    }

    public int getNoDuplicateCount() {
        // Only the distinct id keys matter here; the stored values are never read.
        HashMap<Long, Boolean> hashMap = new HashMap<Long, Boolean>();
        for(int i = 0; i < items.size(); i++) {
            ArrayList<User> userList = items.get(i).getUserList();
            for(int j = 0; j < userList.size(); j++) {
                hashMap.put(userList.get(j).getId(), true);
            }
        }

        return hashMap.size();
    }

    /**
     * Rebuilds all check state from the given users: a list user is checked if any user in the
     * argument has the same id, and unchecked otherwise.
     */
    public int initCheck(ArrayList<User> users) {
        int checkedCount = 0;
        for(int i = 0; i < items.size(); i++) {
            boolean groupCheck = true;
            ArrayList<User> userList = items.get(i).getUserList();
            for(int j = 0; j < userList.size(); j++) {
                boolean isCheck = false;
                for(int k = 0; k < users.size(); k++) {
                    // checkedCount grows once per matching pair, so a user present in two groups
                    // adds 2, and an id repeated in users adds once per repeat.
                    if(userList.get(j).getId() == users.get(k).getId()) {
                        isCheck = true;
                        userList.get(j).setCheck(true);
                        checkedCount += 1;
                    }
                }

                if(!isCheck) {
                    userList.get(j).setCheck(false);
                    groupCheck = false;
                }
            }
            // 그룹의 회원들이 다 선택된 경우는 그룹도 체크한다.
            if(userList.size() == 0) {
                groupCheck = false;
            }
            items.get(i).setCheck(groupCheck);
        }

        // The recycled rows are redrawn to show the new state, and the returned count goes back to
        // the caller.
        notifyDataSetChanged();

        return checkedCount;
    }

}
