/*
 * Flattens a list of groups and their children into RecyclerView positions: one row per group,
 * plus one row per child of each expanded group. The nodes list mirrors groups in order and holds
 * each group's expanded flag, and locate maps a flat position back to a group and child index for
 * the view-type and bind calls. Subclasses supply view types, holders and binding. Group holders
 * report expand and collapse clicks back here, which updates the node, refreshes the list and
 * notifies the GroupListener.
 */
package com.elravan.gtalkhotdial.expandable;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.elravan.gtalkhotdial.tree.TreeNode;
import com.elravan.gtalkhotdial.tree.TreeParent;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of groups, each followed by its children while it is expanded. Groups are wrapped in
 * TreeNodes, which keep the expanded state; setExpanded rewraps the current groups.
 */
public abstract class ExpandableRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, so changes to this list show only after setExpanded rebuilds the nodes.
     */
    private final List<? extends TreeParent> groups;
    /**
     * One TreeNode per group, in the same order, and all positions and counts are computed from
     * it.
     */
    private final List<TreeNode> nodes = new ArrayList<>();
    private GroupListener groupListener;

    public ExpandableRecyclerAdapter(List<? extends TreeParent> groups) {
        this.groups = groups;
        // Every group starts collapsed, so the first count equals the number of groups.
        setExpanded(false);
    }

    public abstract int getGroupViewType(int groupPosition);

    public abstract boolean isGroupViewType(int viewType);

    public abstract int getChildViewType(int groupPosition, int childPosition);

    public abstract ExpandableViewHolder createGroupViewHolder(ViewGroup parent, int viewType);

    public abstract BaseViewHolder createChildViewHolder(ViewGroup parent, int viewType);

    public abstract void bindGroup(ExpandableViewHolder holder, int groupPosition, TreeParent item);

    public abstract void bindChild(BaseViewHolder holder, int groupPosition, int childPosition, Object child);

    public void setGroupListener(GroupListener groupListener) {
        this.groupListener = groupListener;
    }

    /**
     * Expands or collapses every group of the current list.
     */
    public void setExpanded(boolean expanded) {
        // New TreeNodes are built each time, so earlier per-group state is replaced, and the
        // GroupListener is not told.
        nodes.clear();
        for (TreeParent group : groups) {
            TreeNode node = new TreeNode(group);
            node.setExpanded(expanded);
            nodes.add(node);
        }
        notifyDataSetChanged();
    }

    public void collapseGroup(int groupPosition) {
        setGroupExpanded(groupPosition, false);
    }

    private void setGroupExpanded(int groupPosition, boolean expanded) {
        // Out-of-range positions and calls that would not change the state return quietly, so the
        // listener fires only on a real change.
        if (groupPosition < 0 || groupPosition >= nodes.size() || nodes.get(groupPosition).isExpanded() == expanded) {
            return;
        }
        nodes.get(groupPosition).setExpanded(expanded);
        // The whole list is refreshed, because the rows after this group shift by its child count.
        notifyDataSetChanged();
        if (groupListener != null) {
            if (expanded) {
                groupListener.onGroupExpanded(groupPosition);
            } else {
                groupListener.onGroupCollapsed(groupPosition);
            }
        }
    }

    /**
     * Returns {group, child} for a list position; child is -1 for the group row itself.
     */
    private int[] locate(int position) {
        // Walks the groups in order, counting each group row and, if the group is expanded, its
        // children. Example: with group 0 expanded with 2 children and group 1 collapsed, position
        // 0 gives {0,-1}, position 2 gives {0,1} and position 3 gives {1,-1}.
        int row = 0;
        for (int g = 0; g < nodes.size(); g++) {
            if (row == position) {
                return new int[]{g, -1};
            }
            row++;
            if (nodes.get(g).isExpanded()) {
                int size = nodes.get(g).getChildren().size();
                if (position < row + size) {
                    return new int[]{g, position - row};
                }
                row += size;
            }
        }
        // A position past the last row gives {-1,-1}.
        return new int[]{-1, -1};
    }

    @Override
    public int getItemCount() {
        // Each group counts for its own row, plus one row per child while it is expanded.
        int count = nodes.size();
        for (TreeNode node : nodes) {
            if (node.isExpanded()) {
                count += node.getChildren().size();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        return at[1] < 0 ? getGroupViewType(at[0]) : getChildViewType(at[0], at[1]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // isGroupViewType must accept every type that getGroupViewType returns; otherwise group
        // rows get child holders and the cast in onBindViewHolder fails.
        return isGroupViewType(viewType) ? createGroupViewHolder(parent, viewType) : createChildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // at is final so the expand listener below can use the group index found at bind time.
        final int[] at = locate(position);
        TreeNode node = nodes.get(at[0]);
        if (at[1] < 0) {
            ExpandableViewHolder groupHolder = (ExpandableViewHolder) holder;
            groupHolder.adapter = this;
            groupHolder.item = node.getParent();
            groupHolder.setExpanded(node.isExpanded());
            // The position passed to these callbacks is ignored, and the group index found at bind
            // time is used instead.
            groupHolder.setListener(new ExpandableViewHolder.ExpandListener() {
                @Override
                public void onExpanded(int position) {
                    setGroupExpanded(at[0], true);
                }

                @Override
                public void onCollapsed(int position) {
                    setGroupExpanded(at[0], false);
                }
            });
            groupHolder.attachClickListener();
            bindGroup(groupHolder, at[0], node.getParent());
        } else {
            BaseViewHolder childHolder = (BaseViewHolder) holder;
            // Children are TreeNodes wrapping the actual child object, and that object is what
            // bindChild receives.
            Object child = ((TreeNode) node.getChildren().get(at[1])).getValue();
            childHolder.adapter = this;
            childHolder.item = child;
            bindChild(childHolder, at[0], at[1], child);
        }
    }

    public interface GroupListener {
        void onGroupExpanded(int groupPosition);

        void onGroupCollapsed(int groupPosition);
    }
}
