/*
 * Holds one child row's name and number and a selected flag that starts false; the adapter reads
 * this flag to pick the child layout.
 */
package com.elravan.gtalkhotdial.expandable;

public class ChildItem {

    private boolean selected = false;
    private String name;

    private String number;

    public ChildItem(String number, String name) {
        this.name = name;
        this.number = number;
        this.selected = false;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }
}
