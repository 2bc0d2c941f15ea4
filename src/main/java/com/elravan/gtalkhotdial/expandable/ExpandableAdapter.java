/*
 * Adapts a list of GroupItem groups into a RecyclerView of expandable rows on top of
 * ExpandableRecyclerAdapter. Each group and each child gets a view type from its selection state,
 * and the layout for that type is inflated. The typed bindGroup and bindChild overloads cast the
 * base class's generic arguments before filling the holders. Taps and long presses on a child
 * reach a ChildClickListener with the group and child positions.
 */
package com.elravan.gtalkhotdial.expandable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elravan.gtalkhotdial.R;
import com.elravan.gtalkhotdial.tree.TreeParent;

import java.util.List;

public class ExpandableAdapter extends ExpandableRecyclerAdapter {

    /**
     * Group and child types share one number space and must stay distinct: 0 and 1 are group
     * types, 2 and 3 are child types.
     */
    public static final int CHILD_MATCHING_SELECTED = 2;
    public static final int CHILD_MATCHING = 3;
    public static final int PARENT = 0;
    public static final int PARENT_UNSELECTED = 1;
    private List<GroupItem> groups;
    private LayoutInflater inflater;
    private ChildClickListener clickListener;

    public ExpandableAdapter(Context context, List<GroupItem> groups) {
        super(groups);
        this.groups = groups;
        inflater = LayoutInflater.from(context);
    }

    public void setChildClickListener(ChildClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getGroupViewType(int groupPosition) {
        // A group with no children counts as all selected, because the loop in isAllSelected never
        // runs, so it gets the PARENT layout.
        if (groups.get(groupPosition).isAllSelected()) {
            return PARENT;
        } else {
            return PARENT_UNSELECTED;
        }
    }

    @Override
    public boolean isGroupViewType(int viewType) {
        // Lets the base adapter tell group rows from child rows by view type alone, so any new
        // group type must be added here as well.
        return viewType == PARENT || viewType == PARENT_UNSELECTED;
    }

    @Override
    public int getChildViewType(int groupPosition, int childPosition) {
        if (groups.get(groupPosition).getChild(childPosition).isSelected()) {
            return CHILD_MATCHING_SELECTED;
        } else {
            return CHILD_MATCHING;
        }
    }

    @Override
    public GroupViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case PARENT:
                view = inflater.inflate(R.layout.expandable_special_parnet, parent, false);
                break;
            case PARENT_UNSELECTED:
            // Any unrecognised type gets the normal parent layout.
            default:
                view = inflater.inflate(R.layout.expandable_normal_parent, parent, false);
                break;
        }
        return new GroupViewHolder(view);
    }

    @Override
    public ChildViewHolder createChildViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case CHILD_MATCHING_SELECTED:
                view = inflater.inflate(R.layout.expandable_special_child, parent, false);
                break;
            case CHILD_MATCHING:
            // Any unrecognised type gets the normal child layout.
            default:
                view = inflater.inflate(R.layout.expandable_normal_child, parent, false);
                break;
        }
        return new ChildViewHolder(view);
    }

    public void bindGroup(GroupViewHolder holder, int groupPosition, GroupItem item) {
        holder.bindTitle(item);
    }

    @Override
    public void bindGroup(ExpandableViewHolder holder, int groupPosition, TreeParent item) {
        bindGroup((GroupViewHolder) holder, groupPosition, (GroupItem) item);
    }

    public void bindChild(final ChildViewHolder holder, final int groupPosition, final int childPosition, final ChildItem child) {
        holder.bindChild(child);
        // Listeners are set again on every bind so they capture the current positions.
        // setChildClickListener must be called before the first tap, because clickListener is used
        // without a null check.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onChildClick(groupPosition, childPosition);
            }
        });

        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clickListener.onChildLongClick(groupPosition, childPosition);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    @Override
    public void bindChild(BaseViewHolder holder, int groupPosition, int childPosition, Object child) {
        // Bridges the base class's untyped call to the typed overload; a holder or item of any
        // other type throws ClassCastException.
        bindChild((ChildViewHolder) holder, groupPosition, childPosition, (ChildItem) child);
    }

    public interface ChildClickListener {
        void onChildClick(int groupPosition, int childPosition);
        void onChildLongClick(int groupPosition, int childPosition);
    }
}
