/*
 * Stores one floating-menu button's id, label, icon resource id and three colour ints exactly as
 * the constructor receives them. There are no setters, so a button's look is fixed once built. The
 * icon colour, the normal colour and the pressed colour are kept as three separate values, so each
 * must be supplied by the caller.
 */
package com.valtetro.commonlib;

/**
 * One button of a floating action menu: label, icon, icon tint and the button's normal and pressed colours.
 */
public class MenuItem {
    private int id;
    private String label;
    private int iconResId;
    private int iconColor;
    private int normalColor;
    private int pressedColor;

    public MenuItem(int id, String label, int iconResId, int iconColor, int normalColor, int pressedColor) {
        this.id = id;
        this.label = label;
        this.iconResId = iconResId;
        this.iconColor = iconColor;
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
    }

    public String getLabel() {
        return label;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getIconColor() {
        return iconColor;
    }

    public int getNormalColor() {
        return normalColor;
    }

    public int getPressedColor() {
        return pressedColor;
    }
}
