// Stand-in for AndroidTreeView's AndroidTreeView (com.unnamed.b.atv): shows a TreeNode tree as nested rows,
// one node holder per row; a tap on a row expands or collapses it, and nodes can be marked selected.
package com.unnamed.b.atv.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.unnamed.b.atv.model.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class AndroidTreeView {

    private final Context context;
    private final TreeNode root;
    private Class<? extends TreeNode.BaseNodeViewHolder> defaultViewHolderClass;
    // no animation is drawn here; the switch is only kept
    private boolean useDefaultAnimation;
    private boolean selectionModeEnabled;

    public AndroidTreeView(Context context, TreeNode root) {
        this.context = context;
        this.root = root;
    }

    public void setDefaultAnimation(boolean defaultAnimation) {
        useDefaultAnimation = defaultAnimation;
    }

    /** The holder class for every node; it is made through its (Context) constructor. */
    public void setDefaultViewHolder(Class<? extends TreeNode.BaseNodeViewHolder> viewHolder) {
        defaultViewHolderClass = viewHolder;
    }

    /** The first level of the tree, in a scrolling list; deeper levels appear as nodes expand. */
    public View getView() {
        ScrollView scrollView = new ScrollView(context);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (TreeNode child : root.getChildren()) {
            addNode(container, child);
        }
        return scrollView;
    }

    public void toggleNode(TreeNode node) {
        if (node.isExpanded()) {
            collapseNode(node);
        } else {
            expandNode(node);
        }
    }

    public void setSelectionModeEnabled(boolean selectionModeEnabled) {
        this.selectionModeEnabled = selectionModeEnabled;
        toggleSelectionMode(root, selectionModeEnabled);
    }

    /** Values of the selected nodes of the whole tree, expanded or not, that are of the given class. */
    public <E> List<E> getSelectedValues(Class<E> clazz) {
        List<E> result = new ArrayList<>();
        collectSelected(root, clazz, result);
        return result;
    }

    private <E> void collectSelected(TreeNode parent, Class<E> clazz, List<E> result) {
        for (TreeNode node : parent.getChildren()) {
            if (node.isSelected() && clazz.isInstance(node.getValue())) {
                result.add(clazz.cast(node.getValue()));
            }
            collectSelected(node, clazz, result);
        }
    }

    private void toggleSelectionMode(TreeNode parent, boolean enabled) {
        for (TreeNode node : parent.getChildren()) {
            if (node.getViewHolder() != null) {
                node.getViewHolder().toggleSelectionMode(enabled);
            }
            toggleSelectionMode(node, enabled);
        }
    }

    private void addNode(ViewGroup container, final TreeNode node) {
        TreeNode.BaseNodeViewHolder holder = getViewHolder(node);
        container.addView(holder.getView());
        holder.getNodeView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNode(node);
            }
        });
        if (selectionModeEnabled) {
            holder.toggleSelectionMode(true);
        }
        if (node.isExpanded()) {
            expandNode(node);
        }
    }

    private void expandNode(TreeNode node) {
        TreeNode.BaseNodeViewHolder holder = getViewHolder(node);
        ViewGroup items = holder.getNodeItemsView();
        if (items.getChildCount() == 0) {
            for (TreeNode child : node.getChildren()) {
                addNode(items, child);
            }
        }
        items.setVisibility(View.VISIBLE);
        node.setExpanded(true);
        holder.toggle(true);
    }

    private void collapseNode(TreeNode node) {
        TreeNode.BaseNodeViewHolder holder = getViewHolder(node);
        holder.getNodeItemsView().setVisibility(View.GONE);
        node.setExpanded(false);
        holder.toggle(false);
    }

    private TreeNode.BaseNodeViewHolder getViewHolder(TreeNode node) {
        TreeNode.BaseNodeViewHolder holder = node.getViewHolder();
        if (holder == null) {
            try {
                holder = defaultViewHolderClass.getConstructor(Context.class).newInstance(context);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("cannot make " + defaultViewHolderClass, e);
            }
            holder.setTreeView(this);
            holder.setNode(node);
            node.setViewHolder(holder);
        }
        return holder;
    }
}
