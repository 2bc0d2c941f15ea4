/*
 * Builds a composite auto-complete input. setupView inflates a layout into this LinearLayout and
 * finds its TextInputLayout, AudAutoCompleteTextView and ProgressBar by recursive searches. It
 * then wires in a SuggestionAdapter whose request session comes from sourceJson. Picking a
 * suggestion stores it as selectedItem, shows its title and calls the optional
 * OnItemPickedListener. isValid and getValue read only selectedItem, never the typed text.
 * sourceJson, key and mandatory must be set before setupView runs.
 */
package com.valtetro.commonlib;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class AutoCompleteField extends LinearLayout {
    public TextInputLayout holder;
    public AudAutoCompleteTextView spinner;
    public SuggestionAdapter adapter;
    public Option selectedItem;
    public String key;
    public String oldValue;
    public boolean mandatory;
    public String sourceJson;
    public OnItemPickedListener onItemPickedListener;

    /**
     * Only the text "true", in any letter case, makes the field mandatory; anything else clears
     * the flag, and a null argument throws.
     */
    public void setMandatory(String mandatory) {
        this.mandatory = mandatory.equalsIgnoreCase("true");
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public AutoCompleteField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Depth-first search that stores an AudAutoCompleteTextView found in the tree in spinner. The
     * result goes through the field, and the method returns null in every case.
     */
    private View findSpinner(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof AudAutoCompleteTextView) {
                spinner = (AudAutoCompleteTextView) root.getChildAt(i);
                break;
            } else if (root.getChildAt(i) instanceof ViewGroup) {
                findSpinner((ViewGroup) root.getChildAt(i));
            }

        }
        return null;
    }

    /**
     * Same search as findSpinner, storing a TextInputLayout in holder.
     */
    private View findHolder(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof TextInputLayout) {
                holder = (TextInputLayout) root.getChildAt(i);
                break;
            } else if (root.getChildAt(i) instanceof ViewGroup) {
                findHolder((ViewGroup) root.getChildAt(i));
            }

        }
        return null;
    }


    ProgressBar loadingIndicator;

    /**
     * Same search as findSpinner, storing a ProgressBar in loadingIndicator.
     */
    public View findProgressBar(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof ProgressBar) {
                loadingIndicator = (ProgressBar) root.getChildAt(i);
                break;
            } else if (root.getChildAt(i) instanceof ViewGroup) {
                findProgressBar((ViewGroup) root.getChildAt(i));
            }

        }
        return null;
    }

    public interface OnItemPickedListener {
        void onItemPicked(Option Item);
    }

    /**
     * A non-mandatory field is always valid; a mandatory one is valid only after a suggestion has
     * been picked.
     */
    public boolean isValid() {
        return (this.mandatory == false || this.selectedItem != null);
    }

    public TextInputLayout getHolder() {
        return this.holder;
    }

    public String getKey() {
        return key;
    }

    public String getOldValue() {
        return oldValue;
    }

    public AudAutoCompleteTextView getSpinner() {
        return spinner;
    }

    /**
     * Returns the picked option's subtitle, which is the submitted value, or an empty string when
     * nothing is picked.
     */
    public String getValue() {
        return selectedItem != null ? selectedItem.getSubtitle() : "";
    }

    public void setOnItemPickedListener(OnItemPickedListener oil) {
        this.onItemPickedListener = oil;
    }

    public void setupView(Context context) {

        // Inflating with this as root attaches the layout's views as children, so the three
        // searches must run after it. spinner is used straight away and must have been found.
        LayoutInflater.from(context).inflate(R.layout.audautocompletetextinput, this);
        findHolder(this);
        findSpinner(this);
        findProgressBar(this);
        spinner.setLoadingIndicator(loadingIndicator);
        spinner.setThreshold(3);
        adapter = new SuggestionAdapter(getContext());
        // sourceJson must be non-null here; an empty string leaves the adapter without a request
        // session.
        if (!sourceJson.equalsIgnoreCase("")) {
            ApiRequest r = new ApiRequest(sourceJson, new NetHelper(getContext()));
            adapter.setSession(r);
        }
        spinner.setAdapter(adapter);
        spinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Option selectedOption = (Option) adapterView.getItemAtPosition(i);
                spinner.setText(selectedOption.getTitle());
                selectedItem = selectedOption;
                if (onItemPickedListener != null)
                    onItemPickedListener.onItemPicked(selectedOption);
            }
        });
        // Only an AudTextInputLayout holder is linked to the text view and has its label
        // refreshed; a plain TextInputLayout is left as it is.
        if (getHolder() instanceof AudTextInputLayout) {
            AudTextInputLayout aud = (AudTextInputLayout) getHolder();
            aud.setEditTextReflect(aud, getSpinner());
            aud.refreshLabel();
        }
        spinner.setFocusable(true);
        spinner.setClickable(true);

    }

}
