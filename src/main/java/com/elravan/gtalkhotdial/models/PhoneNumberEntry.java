/*
 * Holds a contact's phone number, its type label and a primary flag, all set once by the
 * constructor. Number and type are read back through the getters.
 */
package com.elravan.gtalkhotdial.models;

/**
 * A phone number of a contact with its type label.
 */
public class PhoneNumberEntry {
    private String number;
    private String type;
    private boolean primary;

    public PhoneNumberEntry(String number, String type, boolean primary) {
        this.number = number;
        this.type = type;
        this.primary = primary;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }
}
