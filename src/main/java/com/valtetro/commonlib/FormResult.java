/*
 * Holds a validation outcome in public fields. valid comes from the constructor, ready starts
 * false and values starts as an empty map to fill.
 */
package com.valtetro.commonlib;

import java.util.HashMap;

/**
 * Outcome of FormManager.validate: whether every field passed, and the values to send.
 */
public class FormResult {
    public boolean valid;
    public boolean ready = false;
    public HashMap<String, String> values = new HashMap<>();

    public FormResult(boolean valid) {
        this.valid = valid;
    }
}
