/*
 * Shows members grouped by team in an animated expandable list: each Group in the list is a header
 * row, and its user list supplies the child rows. Group rows show the team name and member count,
 * and only the first header shows an index label. Child rows show a member's name and phone.
 * Tapping a member, or choosing "modify" from its more-menu, opens AddAuthorityActivity carrying
 * that member and the Group passed to the constructor.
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
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.widget.AnimatedExpandableListView;

import java.util.ArrayList;

public class AuthorityMemberGroupByManagementAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    private Context mContext;
    /**
     * The groups in display order; group positions index straight into this list, so an empty list
     * gives no rows.
     */
    private ArrayList<Group> items = new ArrayList<>();
    /**
     * Sent as the "group" extra with every edit request, whichever header the tapped member sits
     * under.
     */
    private Group group = new Group();

    public AuthorityMemberGroupByManagementAdapter(Context c, ArrayList<Group> items, Group group) {
        super();
        this.mContext = c;
        this.items = items;
        this.group = group;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public Group getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_group, parent, false);
        }
        ImageView iv_indicator = (ImageView) convertView.findViewById(R.id.iv_indicator);
        if (isExpanded) {
            //그룹이 열렸을때
            iv_indicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_expand_more_black_24dp));
        } else {
            //그룹이 닫혔을때
            iv_indicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_expand_less_black_24dp));
        }
        View view_index = convertView.findViewById(R.id.view_index);
        TextView tv_index = (TextView) convertView.findViewById(R.id.tv_index);
        TextView tv_count = (TextView) convertView.findViewById(R.id.tv_count);
        // The index view is hidden in every header of this list.
        view_index.setVisibility(View.GONE);
        if(groupPosition == 0) {
            tv_index.setVisibility(View.VISIBLE);
        }else{
            tv_index.setVisibility(View.INVISIBLE);
        }
        TextView tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
        tv_group_name.setText(getGroup(groupPosition).getGroup_nm());
        // The count comes from the group's user list, so a team with 3 users shows "3";
        // String.valueOf matters because setText(int) would treat the number as a string resource
        // id.
        tv_count.setText(String.valueOf(getRealChildrenCount(groupPosition)));
        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        return getGroup(groupPosition).getUserList().size();
    }

    @Override
    public User getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getUserList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids come from the Group and User objects, but hasStableIds returns false, so the list
        // does not rely on them across data changes.
        return items.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getUserList().get(childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_member_management, parent, false);
        }
        TextView tv_user_nm = (TextView) convertView.findViewById(R.id.tv_user_nm);
        TextView tv_info = (TextView) convertView.findViewById(R.id.tv_info);
        TextView tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);

        tv_user_nm.setText(getChild(groupPosition, childPosition).getUser_nm());
        // The info line has no data source here and always shows a dash.
        tv_info.setText("-");
        tv_phone.setText(getChild(groupPosition, childPosition).getPhone());
        convertView.findViewById(R.id.view_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                String items[] = {mContext.getString(R.string.modify)};
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if(i == 0) {
                            // Looks the child up at tap time from the bound positions rather than
                            // holding a User captured at bind time.
                            goAdd(getChild(groupPosition, childPosition));
                        }
                    }
                });
                builder.show();
            }
        });
        // Tapping the row opens AddAuthorityActivity with this child too.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goAdd(getChild(groupPosition, childPosition));
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Starts AddAuthorityActivity with the constructor's Group under "group" and the member under
     * "item".
     */
    private void goAdd(User item) {
        Intent intent = new Intent(mContext,AddAuthorityActivity.class);
        intent.putExtra("group",group);
        intent.putExtra("item", item);
        mContext.startActivity(intent);
    }

}
