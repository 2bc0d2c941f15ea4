/*
 * Carries one form field's attributes in public fields. The mandatory flag arrives as text and
 * becomes true only for "true" in any letter case, so "TRUE" counts but "yes" or null do not.
 */
package com.valtetro.commonlib;

/**
 * The form attributes of one field, kept as the view's tag.
 */
public class FieldTag {
    public int holderId;
    public String label;
    public String oldValue;
    public String key;
    public boolean mandatory;

    public FieldTag(int holderId, String label, String oldValue, String key, String mandatory) {
        this.holderId = holderId;
        this.label = label;
        this.oldValue = oldValue;
        this.key = key;
        this.mandatory = "true".equalsIgnoreCase(mandatory);
    }
}
