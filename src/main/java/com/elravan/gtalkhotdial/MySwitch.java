/*
 * A SwitchCompat with only the XML-inflation constructor, so it can be declared in layouts.
 */
package com.elravan.gtalkhotdial;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * The toolbar's VoIP mode switch.
 */
public class MySwitch extends SwitchCompat {

    public MySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
