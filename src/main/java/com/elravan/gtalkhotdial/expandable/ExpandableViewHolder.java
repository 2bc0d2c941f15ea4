/*
 * Tracks whether a group row is open and toggles it on tap. onClick calls expand or collapse, and
 * each of them sets the flag, runs the animation hook and passes the row's adapter position to the
 * ExpandListener. Taps reach onClick only after attachClickListener has been called.
 */
package com.elravan.gtalkhotdial.expandable;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elravan.gtalkhotdial.tree.TreeParent;

public class ExpandableViewHolder<P extends TreeParent<C>, C>
    extends RecyclerView.ViewHolder implements View.OnClickListener {

    ExpandableRecyclerAdapter adapter;
    P item;
    private boolean expanded = false;
    private ExpandListener listener;

    public ExpandableViewHolder(View itemView) {
        super(itemView);
    }

    public boolean isToggleable() {
        return true;
    }

    protected void expand() {
        // The state is set before the animation so that a subclass's setExpanded can put the view
        // in its final position first.
        setExpanded(true);
        onExpandAnimate(false);
        if (listener != null) {
            listener.onExpanded(getAdapterPosition());
        }
    }

    protected void collapse() {
        setExpanded(false);
        onExpandAnimate(true);
        if (listener != null) {
            listener.onCollapsed(getAdapterPosition());
        }
    }

    void setListener(ExpandListener listener) {
        this.listener = listener;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void onExpandAnimate(boolean collapse) {
        // will do nothing by default
    }

    @Override
    public void onClick(View v) {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    public void attachClickListener() {
        itemView.setOnClickListener(this);
    }

    public boolean isExpanded() {
        return expanded;
    }

    interface ExpandListener {

        void onExpanded(int position);
        void onCollapsed(int position);
    }
}
