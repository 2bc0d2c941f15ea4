/*
 * Mutable holder of state flags, a title, a list position and an optional attribute map, with all
 * fields public.
 */
package com.valtetro.commonlib;

import java.util.HashMap;

public class ResponseData {

    public boolean loading = false;
    public boolean cancelled = false;
    public boolean finished = false;
    public boolean visible = false;
    public boolean selected = false;
    public int priority = 1;
    public HashMap<String ,Object> attributes = null;
    public boolean flagged = false;
    public String title;
    public boolean ready = false;
    public boolean active = false;
    public boolean locked = false;
    public int position = -1;

    /**
     * Unlike the map constructor, this one marks the item visible.
     */
    public ResponseData(){
        this.flagged = false;
        this.ready = false;
        this.active = false;
        this.locked = false;
        this.visible = true;
    }

    /**
     * passed is stored as flagged, and visible keeps its false default.
     */
    public ResponseData(HashMap<String, Object> attributes, boolean passed) {
        this.attributes =  attributes;
        this.flagged = passed;
        this.ready = false;
        this.active = false;
        this.locked = false;
    }

    /**
     * Always returns an empty string, whatever the fields hold.
     */
    @Override
    public String toString() {
        return "";
    }
}
