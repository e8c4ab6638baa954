/*
 * Drives an animated expandable list with a fixed shape: two groups of three children each, and
 * every group row shows the same fixed name text. The constructor keeps only the context and does
 * not keep the user list it receives. getGroup, getChild and the id methods return null or 0, so
 * rows carry no data. Group rows swap their indicator icon by expansion state and show the index
 * label only on the first group.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.widget.AnimatedExpandableListView;

import java.util.List;

public class SelectMemberDepartmentByAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private Context mContext;

    public SelectMemberDepartmentByAdapter(Context mContext, List<User> superiorList) {
        this.mContext = mContext;

    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        final View view;
        // Reuses convertView when the list hands one back, and inflates the group layout only for
        // a new row.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_select_member_group, parent, false);
        } else {
            view = convertView;
        }

        ImageView iv_indicator = (ImageView) view.findViewById(R.id.iv_indicator);
        // The icon is set on every bind, because a recycled row may still carry the icon of a
        // group in the other state.
        if (isExpanded)
            iv_indicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_expand_more_black_24dp));
        else
            iv_indicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_expand_less_black_24dp));

        TextView tv_index = (TextView) view.findViewById(R.id.tv_index);

        // INVISIBLE rather than GONE keeps the label's space, so group names stay aligned whether
        // or not the label shows.
        if (groupPosition == 0) tv_index.setVisibility(View.VISIBLE);
        else tv_index.setVisibility(View.INVISIBLE);

        TextView tv_group_name = (TextView) view.findViewById(R.id.tv_group_name);
        tv_group_name.setText("경영지원팀");

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return view;
    }

    @Override
    public View getRealChildView(int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Child rows are inflated from their layout as is, with nothing bound to them.
            view = inflater.inflate(R.layout.adapter_select_member_group_by, parent, false);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return view;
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
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        // Both counts are constants, so the list shows 2 groups and 3 children in each expanded
        // group: 8 rows when both groups are open.
        return 2;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        return 3;
    }

    @Override
    public boolean hasStableIds() {
        // Every id is 0, so the ids cannot identify rows across changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report themselves as not selectable, so the list does not treat a tap on a
        // child as a selection.
        return false;
    }
}
