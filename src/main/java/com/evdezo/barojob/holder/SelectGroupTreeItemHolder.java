/*
 * Builds the row for one group in a picker where a single group is chosen. The row shows the name,
 * an indent by depth and an indicator that is hidden on leaves. Its select button hands the row's
 * group to the host activity: AddGroupActivity receives it as the chosen parent, and
 * AddAuthorityActivity receives it as the selected group. toggle swaps the indicator between the
 * expanded and collapsed icons.
 */
package com.evdezo.barojob.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.AddAuthorityActivity;
import com.evdezo.barojob.activity.AddGroupActivity;
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.ScreenUtil;
import com.unnamed.b.atv.model.TreeNode;

public class SelectGroupTreeItemHolder extends TreeNode.BaseNodeViewHolder<SelectGroupTreeItemHolder.Item> {
    private TextView tv_group_nm;
    private ImageView iv_indicator;
    private AppCompatButton btn_select;

    private View view_padding;

    public SelectGroupTreeItemHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, final Item value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.holder_select_group_node, null, false);

        view_padding = view.findViewById(R.id.view_padding);
        iv_indicator = view.findViewById(R.id.iv_indicator);

        tv_group_nm = view.findViewById(R.id.tv_group_nm);
        tv_group_nm.setText(value.group.getGroup_nm());

        btn_select = view.findViewById(R.id.btn_select);
        // The indent is (level - 1) × 16dp. For example, a level-2 node moves right by one 16dp
        // step.
        view_padding.setPadding((node.getLevel() - 1) * ScreenUtil.getDpToPix(context, 16), 0, 0, 0);

        // A leaf keeps the indicator's space but hides it, so names in the list stay aligned.
        if (node.getChildren().size() == 0) {
            iv_indicator.setVisibility(View.INVISIBLE);
        } else {
            iv_indicator.setVisibility(View.VISIBLE);
        }

        // The listener captures the row's group, so each button sends its own group.
        btn_select.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host type decides which method receives the group. A host that is neither
                // activity does nothing when the button is tapped.
                if ( context instanceof AddGroupActivity) {
                    ((AddGroupActivity)context).selectParentGroup(value.group);
                } else if ( context instanceof AddAuthorityActivity) {
                    ((AddAuthorityActivity)context).selectGroup(value.group);
                }
            }
        });

        return view;
    }

    @Override
    public void toggle(boolean active) {
        // The icon reflects the node's state: active true is expanded, and false is collapsed.
        if ( active ) {
            iv_indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_expand_more_black_24dp));
        } else {
            iv_indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_chevron_right_gray_24dp));
        }
    }

    /**
     * Node value wrapping the Group, and only the group field is read by this holder.
     */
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
