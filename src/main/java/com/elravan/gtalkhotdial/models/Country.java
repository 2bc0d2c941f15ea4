/*
 * Holds one country's code, name, flag resource id, dial code and a selected flag. Only the flag
 * can change after construction, through setSelected.
 */
package com.elravan.gtalkhotdial.models;

/**
 * A country of the login list: code, name, flag, dial code and whether it is the chosen one.
 */
public class Country {
    private String code;
    private String name;
    private int flagResId;
    private String dialCode;
    private boolean selected;

    public Country(String code, String name, int flagResId, String dialCode, boolean selected) {
        this.code = code;
        this.name = name;
        this.flagResId = flagResId;
        this.dialCode = dialCode;
        this.selected = selected;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getFlagResId() {
        return flagResId;
    }

    public String getDialCode() {
        return dialCode;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * The only setter, so selection is the one value that can differ from what the constructor was
     * given; the other four stay fixed for the object's life.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
