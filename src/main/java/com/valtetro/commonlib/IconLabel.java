/*
 * Pairs a drawable loaded from a resource id with a text label; the drawable is resolved once, at
 * construction.
 */
package com.valtetro.commonlib;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class IconLabel {
    public Drawable icon;
    public String label;

    public IconLabel(Context context, int iconId, String label) {
        icon = context.getResources().getDrawable(iconId);
        this.label = label;
    }
}
