/*
 * An immutable value for one row of a contact's detail list. It holds a number, its type label,
 * and a flag marking the row as a header rather than a number, and the getters return the fields
 * as given.
 */
package com.elravan.gtalkhotdial.models;

/**
 * One row of the contact details: a number with its type, or the header that holds the name.
 */
public class ContactNumber {
    private String number;
    private String type;
    private boolean header;

    public ContactNumber(String number, String type, boolean header) {
        this.number = number;
        this.type = type;
        this.header = header;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }

    public boolean isHeader() {
        return header;
    }
}
