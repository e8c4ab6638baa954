/*
 * Builds a dialog that loads the group list asynchronously, shows it as a multi-select tree, and
 * writes the chosen groups back into the list passed to the constructor. The constructor sets up
 * the view and buttons, then refresh starts GetGroupTreeListTask, whose result arrives in
 * OnReceivedGroup. That method builds a TreeNode per group, pre-selects those whose id is in
 * checkItems, and nests each under its parent through checkParent. Confirm reads the selected
 * values only once the tree exists.
 */
package com.evdezo.barojob.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdezo.barojob.R;
import com.evdezo.barojob.asyncTask.GetGroupTreeListTask;
import com.evdezo.barojob.holder.SelectGroupMultipleTreeItemHolder;
import com.evdezo.barojob.model.Group;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupMultipleTreeDialog extends android.support.v7.app.AlertDialog.Builder implements GetGroupTreeListTask.IGroupTreeReceivedListener {

    // 변수
    private Context context;
    private ViewGroup containerView;
    private AndroidTreeView mAndroidTreeView;
    /**
     * Holds the caller's list object; the Confirm handler clears and refills it, which is how the
     * choice reaches the caller.
     */
    private ArrayList<Group> checkItems = new ArrayList<>();
    private TreeNode root;

    public SelectGroupMultipleTreeDialog(Context context, ArrayList<Group> checkItems) {
        super(context);
        this.context = context;
        this.checkItems = checkItems;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_group_tree, null, false);
        containerView = (ViewGroup) view.findViewById(R.id.container);
        setView(view);

        setTitle(R.string.select_group);

        setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm pressed before the task has delivered the groups leaves checkItems
                // unchanged.
                if (mAndroidTreeView == null) {
                    return;
                }
                List<SelectGroupMultipleTreeItemHolder.Item> selected = mAndroidTreeView.getSelectedValues(SelectGroupMultipleTreeItemHolder.Item.class);
                checkItems.clear();
                for (int i = 0; i < selected.size(); i++) {
                    checkItems.add(selected.get(i).group);
                }
            }
        });


        refresh();
    }


    private void refresh() {
        Group group = new Group();
        // A Group with del_fl set to "N" is the query sent with the task; the result comes back
        // through OnReceivedGroup.
        group.setDel_fl("N");

        new GetGroupTreeListTask(context, group, this).execute();
    }

    @Override
    public void OnReceivedGroup(ArrayList<Group> list) {
        // Clears the container so a later callback replaces the tree instead of adding a second
        // one.
        containerView.removeAllViews();

        root = TreeNode.root();
        for (int i = 0; i < list.size(); i++) {

            Group gcp = list.get(i);
            TreeNode tn = new TreeNode(new SelectGroupMultipleTreeItemHolder.Item(gcp));
            for (int j = 0; j < checkItems.size(); j++) {
                if (gcp.getId() == checkItems.get(j).getId()) {
                    tn.setSelected(true);
                }
            }

            // A group goes under the root when it is the first one or has parent_id 0; otherwise
            // checkParent searches the nodes already placed, so a parent must come earlier in the
            // list. If no placed node has the parent id, the node is not added. Example: A(id 1,
            // parent 0), B(id 2, parent 1), C(id 3, parent 2) gives root, A, B, C nested in that
            // order.
            if (root.getChildren().size() == 0 || gcp.getParent_id() == 0)  //아이템이 없을 경우 or parentID 가 없을 경우
                root.addChild(tn);
            else
                checkParent(root, tn);

        }


        mAndroidTreeView = new AndroidTreeView(context, root);
        mAndroidTreeView.setDefaultAnimation(true);
        mAndroidTreeView.setDefaultViewHolder(SelectGroupMultipleTreeItemHolder.class);
        containerView.addView(mAndroidTreeView.getView());
        mAndroidTreeView.setSelectionModeEnabled(true);
    }


    /**
     * Depth-first search by id for tn's parent. Pre-selection is applied when each node is created.
     */
    private void checkParent(TreeNode root, TreeNode tn) {
        Group newItem = ((SelectGroupMultipleTreeItemHolder.Item) tn.getValue()).group;    //새로 들어온 아이템

        for (int i = 0; i < root.getChildren().size(); i++) {
            //자식들 분석
            TreeNode tnItem = root.getChildren().get(i);
            SelectGroupMultipleTreeItemHolder.Item item = (SelectGroupMultipleTreeItemHolder.Item) tnItem.getValue();
            for (int j = 0; j < checkItems.size(); j++) {
                // Each node visited during the search is also marked selected when its id is in
                // checkItems; this only ever sets selection, never clears it.
                if (item.group.getId() == checkItems.get(j).getId()) {
                    tnItem.setSelected(true);
                }
            }

            // The break stops scanning this level once the parent takes the node; on no match, the
            // search descends into any child that has children.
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
