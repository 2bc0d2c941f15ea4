/*
 * Holds a drawer row's title and icon resource id, both fixed at construction and read back by the
 * two getters.
 */
package com.elravan.gtalkhotdial.models;

/**
 * A drawer menu row: its title and icon.
 */
public class MenuEntry {
    private String title;
    private int iconRes;

    public MenuEntry(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}
