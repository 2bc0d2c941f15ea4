/*
 * Holds one contact's id, display name and photo URI, plus a list of phone numbers that addNumber
 * appends to in place. The list is stored and returned by reference, so callers of getNumbers see
 * later additions, and a null list makes addNumber throw.
 */
package com.elravan.gtalkhotdial.models;

import java.util.ArrayList;

/**
 * A phone contact with its numbers and photo.
 */
public class ContactEntry {
    private String id;
    private String name;
    private ArrayList<PhoneNumberEntry> numbers;
    private String photoUri;

    public ContactEntry(String id, String name, ArrayList<PhoneNumberEntry> numbers, String photoUri) {
        this.id = id;
        this.name = name;
        this.numbers = numbers;
        this.photoUri = photoUri;
    }

    public String getName() {
        return name;
    }

    public ArrayList<PhoneNumberEntry> getNumbers() {
        return numbers;
    }

    public void addNumber(PhoneNumberEntry number) {
        numbers.add(number);
    }

    public String getPhotoUri() {
        return photoUri;
    }
}
