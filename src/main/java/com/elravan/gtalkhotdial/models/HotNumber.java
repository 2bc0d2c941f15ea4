/*
 * Models one hot-number or speed-dial slot and converts it to and from a flat JSON object whose
 * keys match the field names. toJson writes all twelve fields and fromJson reads the same twelve
 * keys, so a slot keeps every value across a round trip, including the private flag that the long
 * constructor never sets. After construction only the destination number, access number, name and
 * private flag can change, through the setters. The helper passed to fromJson is used only to log
 * input that is not JSON.
 */
package com.elravan.gtalkhotdial.models;

import com.valtetro.commonlib.NetHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One hot-number or speed-dial slot: its key, the access number it is dialled through, the contact
 * name and destination number, the colours of its row and what the row allows.
 */
public class HotNumber {
    /**
     * Strings start empty, so the no-argument constructor and a failed parse leave empty text
     * rather than null.
     */
    private String key = "";
    private String dialNumber = "";
    private String name = "";
    private String destinationNumber = "";
    /**
     * Row colours, 0 unless given to the long constructor or read from JSON.
     */
    private int keyColor;
    private int nameColor;
    private int numberColor;
    private boolean callable;
    private boolean editable;
    private boolean deletable;
    private boolean hotDial;
    /**
     * Not taken by the long constructor, so it is false there and is set only by setPrivate or
     * fromJson.
     */
    private boolean isPrivate;

    public HotNumber() {
    }

    public HotNumber(String key, String dialNumber, String name, String destinationNumber, int keyColor, int nameColor, int numberColor,
                     boolean callable, boolean editable, boolean deletable, boolean hotDial) {
        this.key = key;
        this.dialNumber = dialNumber;
        this.name = name;
        this.destinationNumber = destinationNumber;
        this.keyColor = keyColor;
        this.nameColor = nameColor;
        this.numberColor = numberColor;
        this.callable = callable;
        this.editable = editable;
        this.deletable = deletable;
        this.hotDial = hotDial;
    }

    /**
     * Reads a hot number written by toJson; missing fields keep their defaults.
     */
    public static HotNumber fromJson(String json, NetHelper helper) {
        HotNumber h = new HotNumber();
        try {
            // Only this parse can throw. The opt reads after it fill missing keys with "", 0 or
            // false, so input that is not JSON returns a slot with every field still at its
            // default.
            JSONObject o = new JSONObject(json);
            h.key = o.optString("key");
            h.dialNumber = o.optString("dialNumber");
            h.name = o.optString("name");
            h.destinationNumber = o.optString("destinationNumber");
            h.keyColor = o.optInt("keyColor");
            h.nameColor = o.optInt("nameColor");
            h.numberColor = o.optInt("numberColor");
            h.callable = o.optBoolean("callable");
            h.editable = o.optBoolean("editable");
            h.deletable = o.optBoolean("deletable");
            h.hotDial = o.optBoolean("hotDial");
            h.isPrivate = o.optBoolean("isPrivate");
        } catch (JSONException e) {
            helper.logMessage("not a hot number: " + json);
        }
        return h;
    }

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("key", key);
            o.put("dialNumber", dialNumber);
            o.put("name", name);
            o.put("destinationNumber", destinationNumber);
            o.put("keyColor", keyColor);
            o.put("nameColor", nameColor);
            o.put("numberColor", numberColor);
            o.put("callable", callable);
            o.put("editable", editable);
            o.put("deletable", deletable);
            o.put("hotDial", hotDial);
            o.put("isPrivate", isPrivate);
        } catch (JSONException e) {
            // put only fails for non-finite numbers, which these fields are not
        }
        return o;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getDestinationNumber() {
        return destinationNumber;
    }

    public String getDialNumber() {
        return dialNumber;
    }

    public int getKeyColor() {
        return keyColor;
    }

    public int getNameColor() {
        return nameColor;
    }

    public int getNumberColor() {
        return numberColor;
    }

    public boolean isCallable() {
        return callable;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    /**
     * Hot-dial slots can be shared; speed dials cannot.
     */
    public boolean isShareable() {
        // Sharing follows the hotDial flag alone. For example, a slot built with hotDial true is
        // shareable whatever its editable or deletable flags say.
        return hotDial;
    }

    /**
     * Changes destinationNumber, not dialNumber; setAccessNumber below is the setter that changes
     * the number the call is dialled through.
     */
    public void setNumber(String destinationNumber) {
        this.destinationNumber = destinationNumber;
    }

    public void setAccessNumber(String dialNumber) {
        this.dialNumber = dialNumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }
}
