/*
 * Builds a dialog that shows groups as a tree for choosing one, either fetched asynchronously or
 * taken from a list the caller supplies. The first constructor starts GetGroupTreeListTask through
 * refresh and adds a Delete button; the second builds the tree at once from its argument.
 * OnReceivedGroup turns each Group into a TreeNode, nests it under its parent through checkParent,
 * and then puts an AndroidTreeView using SelectGroupTreeItemHolder into the container. This class
 * handles no node clicks itself.
 */
package com.evdezo.barojob.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.AddGroupActivity;
import com.evdezo.barojob.asyncTask.GetGroupTreeListTask;
import com.evdezo.barojob.holder.SelectGroupTreeItemHolder;
import com.evdezo.barojob.model.Group;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;

public class SelectGroupTreeDialog extends android.support.v7.app.AlertDialog.Builder implements GetGroupTreeListTask.IGroupTreeReceivedListener {

    // 변수
    private Context context;
    private ViewGroup containerView;
    private AndroidTreeView mAndroidTreeView;

    public SelectGroupTreeDialog(Context context) {
        super(context);
        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_group_tree, null, false);
        containerView = (ViewGroup) view.findViewById(R.id.container);
        setView(view);

        setTitle(R.string.select_group);

        setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Delete reaches the host only when it is an AddGroupActivity, whose selectParentGroup
        // receives null; any other context gets nothing beyond the dialog closing.
        setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (context instanceof AddGroupActivity) {
                    ((AddGroupActivity) context).selectParentGroup(null);
                }
            }
        });

        // Called last, after containerView is set, because OnReceivedGroup writes into it.
        refresh();
    }

    public SelectGroupTreeDialog(Context context, ArrayList<Group> group) {
        super(context);
        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_group_tree, null, false);
        containerView = (ViewGroup) view.findViewById(R.id.container);
        setView(view);

        setTitle(R.string.select_group);

        setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // The given list is used as is with no task; it must not be null, since OnReceivedGroup
        // reads its size.
        OnReceivedGroup(group);
    }


    private void refresh() {
        Group group = new Group();
        group.setDel_fl("N");

        new GetGroupTreeListTask(context, group, this).execute();
    }

    @Override
    public void OnReceivedGroup(ArrayList<Group> list) {
        containerView.removeAllViews();

        TreeNode root = TreeNode.root();
        for (int i = 0; i < list.size(); i++) {

            Group gcp = list.get(i);
            TreeNode tn = new TreeNode(new SelectGroupTreeItemHolder.Item(gcp));

            // The first group, or any with parent_id 0, goes to the root; any other goes under the
            // already placed node whose id equals its parent_id, and is left out when none
            // matches.
            if (root.getChildren().size() == 0 || gcp.getParent_id() == 0)  //아이템이 없을 경우 or parentID 가 없을 경우
                root.addChild(tn);
            else
                checkParent(root, tn);

        }

        mAndroidTreeView = new AndroidTreeView(context, root);
        mAndroidTreeView.setDefaultAnimation(true);
        mAndroidTreeView.setDefaultViewHolder(SelectGroupTreeItemHolder.class);
        containerView.addView(mAndroidTreeView.getView());
    }


    /**
     * Searches depth first: each child of root is checked for the parent id, and a child with
     * children of its own is searched before its later siblings. With A(id 1) holding B(id 2), a
     * new node with parent 2 misses at A, recurses into A and attaches to B.
     */
    private void checkParent(TreeNode root, TreeNode tn) {
        Group newItem = ((SelectGroupTreeItemHolder.Item) tn.getValue()).group;    //새로 들어온 아이템

        for (int i = 0; i < root.getChildren().size(); i++) {
            //자식들 분석
            TreeNode tnItem = root.getChildren().get(i);
            SelectGroupTreeItemHolder.Item item = (SelectGroupTreeItemHolder.Item) tnItem.getValue();

            if (item.group.getId() == newItem.getParent_id()) {
                //부모ID를 찾았다면
                tnItem.addChild(tn);
                break;
            } else {
                if (tnItem.getChildren().size() > 0) {
                    checkParent(tnItem, tn);
                }
            }
        }
    }
}
