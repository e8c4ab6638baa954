// Stand-in for AndroidTreeView's TreeNode (com.unnamed.b.atv): a node of the tree and, nested, the base
// class of the views the app builds for nodes.
package com.unnamed.b.atv.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {

    private final Object value;
    private TreeNode parent;
    private final List<TreeNode> children = new ArrayList<>();
    private boolean selected;
    private boolean expanded;
    private BaseNodeViewHolder viewHolder;

    public TreeNode(Object value) {
        this.value = value;
    }

    /** The invisible top of a tree; its children are level 1. */
    public static TreeNode root() {
        return new TreeNode(null);
    }

    public TreeNode addChild(TreeNode child) {
        child.parent = this;
        children.add(child);
        return this;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public Object getValue() {
        return value;
    }

    public int getLevel() {
        int level = 0;
        for (TreeNode node = parent; node != null; node = node.parent) {
            level++;
        }
        return level;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public BaseNodeViewHolder getViewHolder() {
        return viewHolder;
    }

    public void setViewHolder(BaseNodeViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    /** Builds the row of one node (createNodeView) and holds the container of its children's rows. */
    public abstract static class BaseNodeViewHolder<E> {
        protected AndroidTreeView tView;
        protected TreeNode mNode;
        protected Context context;
        private View mView;
        private ViewGroup nodeItemsView;

        public BaseNodeViewHolder(Context context) {
            this.context = context;
        }

        public void setTreeView(AndroidTreeView treeView) {
            tView = treeView;
        }

        public void setNode(TreeNode node) {
            mNode = node;
        }

        /** The node's row with the (collapsed) container of its children below it. */
        @SuppressWarnings("unchecked")
        public View getView() {
            if (mView == null) {
                LinearLayout wrapper = new LinearLayout(context);
                wrapper.setOrientation(LinearLayout.VERTICAL);
                View nodeView = createNodeView(mNode, (E) mNode.getValue());
                wrapper.addView(nodeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                LinearLayout items = new LinearLayout(context);
                items.setOrientation(LinearLayout.VERTICAL);
                items.setVisibility(View.GONE);
                wrapper.addView(items, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                nodeItemsView = items;
                mView = wrapper;
            }
            return mView;
        }

        /** The row made by createNodeView. */
        public View getNodeView() {
            return ((ViewGroup) getView()).getChildAt(0);
        }

        public ViewGroup getNodeItemsView() {
            getView();
            return nodeItemsView;
        }

        public abstract View createNodeView(TreeNode node, E value);

        /** The node was expanded (true) or collapsed (false). */
        public void toggle(boolean active) {
        }

        public void toggleSelectionMode(boolean editModeEnabled) {
        }
    }
}
