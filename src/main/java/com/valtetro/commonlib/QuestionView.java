/*
 * TextInputLayout that stands for one form question, with a key, an old value and the currently
 * selected value. When radioGroup is set, Button and RadioButton children added to this layout are
 * placed in that group instead. setItemChecked selects the button whose tag matches a given value.
 * isValid rejects a mandatory question that has no selection.
 */
package com.valtetro.commonlib;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class QuestionView extends TextInputLayout {
    public String question;
    public TextView questionView;
    public boolean mandatory;
    public String selectedValue;
    public String key;
    public String oldValue;
    public RadioGroup radioGroup;
    public ValueChangeListener valueListener;

    public QuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface ValueChangeListener {
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // RadioButton is a subclass of Button, so any Button child goes to the group when one is
        // set. It is appended at the end of the group, and the requested index is not used.
        if ((child instanceof RadioButton) || (child instanceof Button)) {
            if (radioGroup != null)
                radioGroup.addView(child, radioGroup.getChildCount(), params);
            else
                super.addView(child, index, params);
        } else
            super.addView(child, index, params);
    }

    public boolean isValid() {
        // Example: a mandatory question whose selectedValue is null or "" is invalid, while an
        // optional question is valid even with nothing selected. Only the exact empty string
        // counts as empty, so "  " counts as answered.
        if (mandatory && (selectedValue == null || selectedValue.equalsIgnoreCase(""))) {
            return false;
        } else
            return true;
    }

    public String getKey() {
        return key;
    }

    public String getOldValue() {
        return oldValue;
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    /**
     * Checks the first RadioButton whose tag, as a string, equals the value, and records that
     * value in selectedValue. If no tag matches, neither the group nor selectedValue changes.
     * radioGroup must be set before this is called.
     */
    public void setItemChecked(String selectedValue) {
        RadioButton rb;
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            View view = radioGroup.getChildAt(i);
            if (view instanceof RadioButton) {
                rb = (RadioButton) view;
                if (rb.getTag() != null) {
                    if (rb.getTag().toString().equals(selectedValue)) {
                        this.selectedValue = selectedValue;
                        rb.setChecked(true);
                        return;
                    }
                }
            }
        }
    }

    public void setMandatory(String mandatoryString) {
        // Any value other than "true", in any letter case, sets mandatory to false.
        mandatory = mandatoryString.equalsIgnoreCase("true");
    }

    public void setMandatory(boolean mandatoryBoolean) {
        mandatory = mandatoryBoolean;
    }

    public void setOnValueChangeListener(ValueChangeListener listener) {
        valueListener = listener;
    }

    public void setQuestion(String question) {
        this.question = question;
        // The text is always stored, but it is shown only if questionView is set at the time of
        // the call.
        if (questionView != null)
            questionView.setText(this.question);
    }
}
