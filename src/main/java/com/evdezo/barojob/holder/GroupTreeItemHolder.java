/*
 * Builds the row shown for one group in a tree and handles the actions on it. createNodeView
 * inflates the row, indents it by tree depth and wires three controls: the info area opens the
 * group for editing, the more area shows an add/modify/delete menu, and the indicator expands or
 * collapses rows that have children. Add and delete are checked with AuthorityUtil against the
 * group returned by the host GroupManagementActivity, and the check is skipped when there is no
 * such group. Delete asks for confirmation, then runs DelGroupTask, which reports to
 * OnDelCompleted. Add and edit both go through goAdd, which starts AddGroupActivity for a result.
 */
package com.evdezo.barojob.holder;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.AddGroupActivity;
import com.evdezo.barojob.activity.GroupManagementActivity;
import com.evdezo.barojob.asyncTask.DelGroupTask;
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.AuthorityUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.ScreenUtil;
import com.evdezo.barojob.utils.ToastUtil;
import com.unnamed.b.atv.model.TreeNode;

public class GroupTreeItemHolder extends TreeNode.BaseNodeViewHolder<GroupTreeItemHolder.Item> implements DelGroupTask.IDelCompleteListener {
    /**
     * Every createNodeView call reassigns these view fields, and toggle reads iv_indicator, so
     * toggle only works after a row has been created.
     */
    private TextView tv_group_nm;
    private ImageView iv_indicator;

    private View view_padding;
    private View view_more;
    private View view_info;

    public GroupTreeItemHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(final TreeNode node, final Item value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // The row is inflated without a parent and returned, so the tree view attaches it itself.
        final View view = inflater.inflate(R.layout.holder_group_node, null, false);

        view_padding = view.findViewById(R.id.view_padding);
        iv_indicator = view.findViewById(R.id.iv_indicator);

        tv_group_nm = view.findViewById(R.id.tv_group_nm);
        tv_group_nm.setText(value.group.getGroup_nm());

        view_info = view.findViewById(R.id.view_info);
        // A tap on the info area opens the clicked group for editing: no parent is passed, and the
        // group itself goes as the edited item.
        view_info.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goAdd(null, value.group);
            }
        });

        view_more = view.findViewById(R.id.view_more);
        view_more.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(GroupTreeItemHolder.this.context);

                builder.setItems(new String[]{
                                GroupTreeItemHolder.this.context.getString(R.string.add),
                                GroupTreeItemHolder.this.context.getString(R.string.modify),
                                GroupTreeItemHolder.this.context.getString(R.string.delete),
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Permissions are checked against the group held by the activity,
                                // not the group of the clicked row. Any other host leaves this
                                // null, so both checks pass.
                                Group group = null;
                                if ( GroupTreeItemHolder.this.context instanceof GroupManagementActivity) {
                                    group = ((GroupManagementActivity) GroupTreeItemHolder.this.context).getGroup();
                                }

                                // which is the index into the three menu labels above: 0 is add, 1
                                // is modify and 2 is delete.
                                if (which == 0) {
                                    // The status code "C" must exist for ROLE_GROUP_MANAGEMENT on
                                    // the activity's group. If it does not, the toast reports that
                                    // create authority is missing.
                                    if ( group == null || AuthorityUtil.isExistStatus(group.getId(), AuthorityUtil.AdminAuthority.ROLE_GROUP_MANAGEMENT.name(), "C") ) {
                                        // The clicked group becomes the parent of the new group,
                                        // and no edited item is passed.
                                        goAdd(value.group, null);
                                    } else {
                                        ToastUtil.show(GroupTreeItemHolder.this.context, GroupTreeItemHolder.this.context.getString(R.string.no_create_authority_msg));
                                    }
                                }
                                else if (which == 1) {
                                    // Modify opens the same edit screen as the info area.
                                    goAdd(null, value.group);
                                }
                                else if (which == 2) {
                                    // Delete is checked the same way as add, but against status
                                    // code "D".
                                    if (group == null || AuthorityUtil.isExistStatus(group.getId(), AuthorityUtil.AdminAuthority.ROLE_GROUP_MANAGEMENT.name(), "D")) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(GroupTreeItemHolder.this.context);
                                        builder.setMessage(R.string.del_q);
                                        builder.setPositiveButton(R.string.delete,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        // This holder is passed as the listener, so the
                                                        // task's result comes back in OnDelCompleted.
                                                        new DelGroupTask(GroupTreeItemHolder.this.context, value.group, GroupTreeItemHolder.this).execute();
                                                    }
                                                }
                                        );

                                        // The cancel button only closes the dialog, and no task is
                                        // started.
                                        builder.setNegativeButton(R.string.cancel,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                    }
                                                }
                                        );
                                        builder.show();
                                    } else {
                                        ToastUtil.show(GroupTreeItemHolder.this.context, GroupTreeItemHolder.this.context.getString(R.string.no_delete_authority_msg));
                                    }
                                }
                            }
                        }
                );
                builder.show();
            }
        });

        // The indent is (level - 1) × 16dp converted by ScreenUtil. For example, if 16dp converts
        // to 32 px, a level-1 node gets 0 px and a level-3 node gets 64 px.
        view_padding.setPadding((node.getLevel() - 1) * ScreenUtil.getDpToPix(context, 16), 0, 0, 0);

        // A leaf hides its indicator with INVISIBLE, so the space is kept and names stay aligned,
        // and it gets no click listener.
        if (node.getChildren().size() == 0) {
            iv_indicator.setVisibility(View.INVISIBLE);
        } else {
            iv_indicator.setVisibility(View.VISIBLE);
            iv_indicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // tView is the tree view this holder belongs to, and toggleNode flips this
                    // node between expanded and collapsed.
                    tView.toggleNode(node);
                }
            });
        }

        return view;
    }

    @Override
    public void toggle(boolean active) {
        // active true shows the expanded icon, and false shows the collapsed chevron.
        if ( active ) {
            iv_indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_expand_more_black_24dp));
        } else {
            iv_indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_chevron_right_gray_24dp));
        }
    }

    @Override
    public void OnDelCompleted(final RequestResult result) {
        // Only status "0" counts as success. The cast means a successful delete needs the context
        // to be a GroupManagementActivity, which then reloads its tree.
        if ( "0".equals(result.get_STATUS()) ) {
            ((GroupManagementActivity)context).refresh();
            ToastUtil.show(context, context.getString(R.string.del_success_msg));
        } else {
            ToastUtil.show(context, context.getString(R.string.del_fail_msg));
        }
    }

    /**
     * The node's value is a wrapper around the Group, and createNodeView reads only its group.
     */
    public static class Item {
        public Group group;        // 그룹

        public Item(Group group) {
            this.group = group;
        }
    }

    /**
     * item1 is the parent for a new group and item2 is the group being edited. One of them is null
     * in every call here. The context must be an Activity, because the result comes back under
     * request code GO_ADD_GROUP.
     */
    private void goAdd(Group item1, Group item2) {
        // The "group" extra carries the activity's current group, or null when the host is another
        // activity.
        Group group = null;
        if ( context instanceof GroupManagementActivity) {
            group = ((GroupManagementActivity)context).getGroup();
        }

        // putExtra only accepts a Group because Group is Serializable or Parcelable, and the
        // receiver reads the three extras by these keys.
        Intent intent = new Intent(context, AddGroupActivity.class);
        intent.putExtra("parentItem", item1);
        intent.putExtra("item", item2);
        intent.putExtra("group", group);
        ((Activity) context).startActivityForResult(intent, StaticValues.GO_ADD_GROUP);
    }
}
