/*
 * Extends the design-library TextInputLayout with two helpers that reach its non-public methods
 * setEditText and updateLabelState through reflection, making each accessible before invoking it.
 * The constructors only pass through to the superclass.
 */
package com.valtetro.commonlib;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import java.lang.reflect.Method;

public class AudTextInputLayout extends TextInputLayout{

    public AudTextInputLayout(Context context) {
        super(context);
    }

    public AudTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Acts on the layout argument rather than on this instance; any reflection failure is logged
     * under the tag "Exception" and not rethrown.
     */
    public void setEditTextReflect(TextInputLayout layout,EditText editText) {
        try {

            Method m = TextInputLayout.class.getDeclaredMethod("setEditText", EditText.class);
            m.setAccessible(true);
            m.invoke(layout, editText);
        } catch (Exception ex) {
            Log.e("Exception", ex.getMessage());
        }
    }
    public void refreshLabel()
    {
        try {
            // Runs on this instance with false; any exception is silently ignored.
            Method mb = TextInputLayout.class.getDeclaredMethod("updateLabelState", boolean.class);
            mb.setAccessible(true);
            mb.invoke(this, false);
        }
        catch (Exception ex)
        {

        }
    }
}
