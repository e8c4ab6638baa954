/*
 * Builds an animated expandable member list with a fixed shape of two department groups, each
 * holding three member rows. Group rows show an expand arrow and a fixed department name, and only
 * the first group shows an index label. Tapping a member row, or choosing the single "modify"
 * entry from its more-menu dialog, opens AddAuthorityActivity with a new empty User under the
 * "item" extra.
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
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.widget.AnimatedExpandableListView;

import java.util.List;

public class AuthorityMemberDepartmentByManagementAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private Context mContext;

    public AuthorityMemberDepartmentByManagementAdapter(Context c, List<User> items) {
        mContext = c;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_member_management, parent, false);
        }
        // The more button opens a dialog with one entry, so index 0 is the only choice that can
        // arrive; it leads to the same screen as tapping the row.
        convertView.findViewById(R.id.view_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                String items[] = {mContext.getString(R.string.modify)};
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if(i == 0) {
                            // A fresh User is sent each time because child rows are not tied to
                            // any data item.
                            goAdd(new User());
                        }
                    }
                });
                builder.show();
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goAdd(new User());
            }
        });
        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Fixed at three children per group, giving six member rows once both groups are open.
        return 3;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return 2;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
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
        TextView tv_index = (TextView) convertView.findViewById(R.id.tv_index);
        // Only the first group shows the index label; later groups use INVISIBLE rather than GONE,
        // so the label still takes up its space in the row.
        if(groupPosition == 0) {
            tv_index.setVisibility(View.VISIBLE);
        }else{
            tv_index.setVisibility(View.INVISIBLE);

        }

        TextView tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
        // Every group shows the same fixed team name regardless of groupPosition.
        tv_group_name.setText("경영지원팀");
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Starts AddAuthorityActivity from the adapter's context with the user under the "item" key;
     * no "group" extra is sent here.
     */
    private void goAdd(User item) {
        Intent intent = new Intent(mContext,AddAuthorityActivity.class);
        intent.putExtra("item", item);
        mContext.startActivity(intent);
    }
}
