/*
 * Builds the row for one group in a tree where several groups can be selected. The row shows the
 * group's name and count, a checkbox tied to the node's selected flag, an indent by depth, and an
 * indicator that is hidden on leaves. A check change writes the flag into the node. A user tap
 * then tells a host GroupMultipleManagementActivity to run checkList. toggleSelectionMode copies
 * the node's flag back into the checkbox.
 */
package com.evdezo.barojob.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.AddGroupActivity;
import com.evdezo.barojob.activity.GroupMultipleManagementActivity;
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.ScreenUtil;
import com.unnamed.b.atv.model.TreeNode;

public class SelectGroupMultipleTreeItemHolder extends TreeNode.BaseNodeViewHolder<SelectGroupMultipleTreeItemHolder.Item> {
    /**
     * These view fields are reassigned on every createNodeView call, and toggle and
     * toggleSelectionMode use them afterwards.
     */
    private TextView tv_group_nm;
    private TextView tv_group_cnt;
    private ImageView iv_indicator;
    private AppCompatCheckBox checkbox;

    private View view_padding;

    public SelectGroupMultipleTreeItemHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(final TreeNode node, Item item) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.holder_select_group_multiple_node, null, false);

        view_padding = view.findViewById(R.id.view_padding);
        iv_indicator = view.findViewById(R.id.iv_indicator);

        tv_group_nm = view.findViewById(R.id.tv_group_nm);
        tv_group_nm.setText(item.group.getGroup_nm());

        tv_group_cnt = view.findViewById(R.id.tv_group_cnt);
        tv_group_cnt.setText(String.valueOf(item.group.getGroup_cnt()));

        checkbox = view.findViewById(R.id.checkbox);
        // This listener fires on user taps and also on setChecked calls, such as the initial sync
        // and toggleSelectionMode, so the node's selected flag always follows the checkbox.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                node.setSelected(b);
            }
        });

        // CompoundButton toggles its state before calling the click listener, so checkList already
        // sees the new selection. Changes made in code do not reach this listener.
        checkbox.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( context instanceof GroupMultipleManagementActivity) {
                    ((GroupMultipleManagementActivity)context).checkList();
                }
            }
        });

        // The checkbox is set from the node only after both listeners exist, so a rebuilt row
        // shows the node's stored selection and writes the same value back.
        checkbox.setChecked(node.isSelected());
        // Same indent as the other holders: (level - 1) × 16dp, so level 1 starts flush.
        view_padding.setPadding((node.getLevel() - 1) * ScreenUtil.getDpToPix(context, 16), 0, 0, 0);

        // The indicator only marks whether the node has children, and this holder gives it no
        // click listener.
        if (node.getChildren().size() == 0) {
            iv_indicator.setVisibility(View.INVISIBLE);
        } else {
            iv_indicator.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void toggle(boolean active) {
        if ( active ) {
            iv_indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_expand_more_black_24dp));
        } else {
            iv_indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_chevron_right_gray_24dp));
        }
    }

    @Override
    public void toggleSelectionMode(boolean editModeEnabled) {
        // mNode is the node bound to this holder. Setting the checkbox from it sends the same
        // value back through onCheckedChanged, so the flag stays the same.
        checkbox.setChecked(mNode.isSelected());
    }

    public static class Item {
        public Group group;        // 그룹

        public Item(Group group) {
            this.group = group;
        }
    }

    private void goAdd(Group item1, Group item2) {
        Intent intent = new Intent(context, AddGroupActivity.class);
        intent.putExtra("parentItem", item1);
        intent.putExtra("item", item2);
        ((Activity) context).startActivityForResult(intent, StaticValues.GO_ADD_GROUP);
    }
}
