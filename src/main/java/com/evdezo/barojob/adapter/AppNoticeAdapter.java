/*
 * Supplies an animated expandable list of notices with a fixed shape: two groups, each holding
 * three children. Rows are inflated from layouts and carry no notice data. On each bind the group
 * row only swaps its arrow icon to match expansion; the child row is inflated or reused as given.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.model.Notice;
import com.evdezo.barojob.widget.AnimatedExpandableListView;

import java.util.List;

public class AppNoticeAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    /**
     * Context used both by the layout inflater and for drawable lookups in the two view methods.
     */
    private Context mContext;

    public AppNoticeAdapter(Context c, List<Notice> items) {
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
            // Inflates only when the list offers no recycled row; passing parent with attachToRoot
            // false lets layout params come from the parent without adding the view to it.
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_notice_child, parent, false);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Every group reports three children whatever groupPosition is, so six child rows show
        // once both groups are open.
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
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_notice_group, parent, false);
        }
        // The arrow is set on every bind because a recycled row may still show the icon of the
        // group it last displayed.
        ImageView iv_indicator = (ImageView) convertView.findViewById(R.id.iv_indicator);
        if (isExpanded) {
            //그룹이 열렸을때
            iv_indicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_expand_more_black_24dp));
        } else {
            //그룹이 닫혔을때
            iv_indicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_expand_less_black_24dp));
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are not stable here: every group and child id is 0.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
