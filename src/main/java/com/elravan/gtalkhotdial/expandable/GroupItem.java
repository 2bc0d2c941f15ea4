/*
 * Models one group as a title plus the caller's child list and exposes that list as the children
 * of a TreeParent.
 */
package com.elravan.gtalkhotdial.expandable;

import com.elravan.gtalkhotdial.tree.TreeParent;

import java.util.ArrayList;
import java.util.List;

public class GroupItem implements TreeParent<ChildItem> {

    private ArrayList<ChildItem> children;
    private String title;

    public GroupItem(String title, ArrayList<ChildItem> children) {
        this.title = title;
        // Keeps the list passed in by reference, so the caller's later changes to it show up here.
        this.children = children;
    }

    public ChildItem getChild(int index) {
        return children.get(index);
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<ChildItem> getChildList() {
        return children;
    }

    @Override
    public List getChildren() {
        return getChildList();
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    /**
     * Returns false at the first unselected child; an empty list yields true.
     */
    public boolean isAllSelected() {
        for (ChildItem child : children) {
            if (!child.isSelected()) {
                return false;
            }
        }
        return true;
    }
}
