/*
 * Stores a popup row's id, text, icon resource id and tint resource id exactly as the constructor
 * gets them. Nothing is checked or changed later, so a tint of 0 stays 0.
 */
package com.valtetro.commonlib;

/**
 * One row of a ContextPopupDialog: text, icon and the colour that tints the icon (0 for none).
 */
public class ListItem {
    private int id;
    private String text;
    private int iconResId;
    private int tintResId;

    public ListItem(int id, String text, int iconResId, int tintResId) {
        this.id = id;
        this.text = text;
        this.iconResId = iconResId;
        this.tintResId = tintResId;
    }

    public String getText() {
        return text;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTintResId() {
        return tintResId;
    }
}
