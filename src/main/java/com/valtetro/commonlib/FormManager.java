/*
 * Binds the input views under a root view group to form fields, then validates them and submits
 * their values. The constructor walks the view tree once, and addBinding records each field with
 * listeners. These clear the field's error when it is edited and pass value changes to
 * notifyDependencies, which calls the DependencyEntry handlers registered for spinners. validate
 * checks every binding and, if all pass, returns the collected key-value map. executeValidatedTask
 * sends that map to serviceUrl and reports the response through a dialog and a RequestCallback.
 */
package com.valtetro.commonlib;

import android.content.DialogInterface;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FormManager {
    /**
     * Binding types stored in FieldBinding.type. TYPE_ALT_TEXT has the same value as
     * TYPE_TEXT_INPUT, so the two compare equal.
     */
    public static int TYPE_EDIT_TEXT = 0;
    public static int TYPE_TEXT_INPUT = 1;
    public static int TYPE_SPINNER = 2;
    public static int TYPE_DATE = 3;
    public static int TYPE_CHOICE = 4;
    public static int TYPE_AUTO_COMPLETE = 5;
    public static int TYPE_ALT_TEXT = 1;


    /**
     * One registered field: the id of the input view and the id of the view that shows its error.
     */
    public class FieldBinding {
        public int viewId;
        public int type;

        public FieldBinding(int viewId, int type, int holderId) {
            this.viewId = viewId;
            this.type = type;
            this.holderId = holderId;
        }

        public int holderId = 0;
    }

    public ViewGroup root;
    public ArrayList<FieldBinding> bindings;
    public NetHelper formContext;
    public boolean keepOldValues = false;
    public String serviceUrl = "";
    public String appName = "";
    public int mode = 0;


    public FormManager(ViewGroup root, NetHelper formContext, boolean keepOldValues) {
        this.bindings = new ArrayList<>();
        // Both lists must exist before registerViews, because addBinding appends to bindings and,
        // for spinners, to dependencies.
        this.dependencies = new ArrayList<>();
        this.formContext = formContext;
        this.root = root;
        this.keepOldValues = keepOldValues;
        appName = formContext.context.getString(R.string.app_name);
        registerViews(root);
    }


    /**
     * Turns a JSON object into options, one per key, with the key as the first Option argument and
     * its string value as the second. For example, {"1":"Red"} gives Option("1", "Red"). On a
     * parse error the list holds whatever entries were added before the failure, possibly none.
     */
    public static ArrayList<Option> parseItems(String itemsString) {
        ArrayList<Option> list = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(itemsString);
            Iterator<?> keys = json.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                list.add(new Option(key, json.getString(key)));
            }
        } catch (JSONException e) {
            // Something went wrong!
        }
        return list;
    }

    /**
     * Checks every binding even after a failure, so each invalid field shows its error, and
     * gathers values keyed by field key. With keepOldValues each field also adds its old value
     * under "old_" plus the key; for example, city gives old_city. TYPE_EDIT_TEXT bindings have no
     * branch here and add nothing.
     */
    public FormResult validate() {
        FormResult fr = new FormResult(true);
        HashMap<String, String> hm = new HashMap<>();
        for (FieldBinding binding : bindings) {

            if (binding.type == TYPE_AUTO_COMPLETE) {
                AutoCompleteField acf = ((AutoCompleteField) root.findViewById(binding.viewId));
                if (!acf.isValid()) {
                    fr.valid = false;
                    acf.getHolder().setError(formContext.context.getString(R.string.selectonenotice));
                } else {
                    if (keepOldValues)
                        hm.put("old_" + acf.getKey(), acf.getOldValue());
                    // The picked option's subtitle is the submitted value, the same as getValue.
                    hm.put(acf.getKey(), acf.selectedItem.getSubtitle());
                }
            } else if (binding.type == TYPE_CHOICE) {
                QuestionView choiceField = ((QuestionView) root.findViewById(binding.viewId));
                if (!choiceField.isValid()) {
                    fr.valid = false;
                    choiceField.setError(formContext.context.getString(R.string.selectonenotice));
                } else {

                    if (keepOldValues)
                        hm.put("old_" + choiceField.getKey(), choiceField.getOldValue());

                    hm.put(choiceField.getKey(), choiceField.getSelectedValue());

                }

            } else if (binding.type == TYPE_TEXT_INPUT) {
                TextInputEditText tiet = ((TextInputEditText) root.findViewById(binding.viewId));
                TextInputLayout til = null;
                FieldTag tag = (FieldTag) tiet.getTag();
                // Empty text fails only when the FieldTag marks the field mandatory; a
                // non-mandatory empty field is submitted as an empty string.
                if (tiet.getText().toString().equalsIgnoreCase("") && tag.mandatory) {

                    til = ((TextInputLayout) root.findViewById(binding.holderId));
                    if (til != null) {
                        til.setErrorEnabled(true);
                        til.setError(tag.label + " " + formContext.context.getString(R.string.REQUIRED));
                        // Clears the edit text's own error so that only the layout's message is
                        // shown.
                        tiet.setError(null);
                    }
                    // The form is invalid even when no holder with holderId is found to show the
                    // message.
                    fr.valid = false;

                } else {

                    if (keepOldValues)
                        hm.put("old_" + tag.key, tag.oldValue);

                    hm.put(tag.key, tiet.getText().toString());

                }

            } else if (binding.type == TYPE_SPINNER) {
                AudSpinner spinner = ((AudSpinner) root.findViewById(binding.viewId));
                TextInputLayout til = null;

                // A position of -1 means no item is selected.
                if (spinner.getmSelectedItemPos() == -1 && spinner.getMandatory()) {

                    til = (TextInputLayout) root.findViewById(binding.holderId);
                    til.setErrorEnabled(true);
                    til.setError(spinner.title + " " + formContext.context.getString(R.string.REQUIRED));
                    spinner.setError(null);
                    fr.valid = false;
                } else {
                    if (keepOldValues)
                        hm.put("old_" + spinner.getKey(), spinner.getOldValue());

                    // An optional spinner with nothing selected adds no value, though its old
                    // value is still added when keepOldValues is set.
                    if (spinner.getmSelectedItemPos() != -1)
                        hm.put(spinner.getKey(), spinner.getSelectedItemKey());
                }
            }

        }
        // ready and values are set only when every field passed; otherwise the result keeps what
        // its constructor gave it.
        if (fr.valid) {
            fr.ready = true;
            fr.values = hm;
        }
        return fr;
    }

    /**
     * Attaches listeners according to the type; every call appends the binding, including types
     * with no listener branch.
     */
    public void addBinding(int viewId, int type, int holderId) {
        FieldBinding fiBinding = new FieldBinding(viewId, type, holderId);
        if (type == TYPE_AUTO_COMPLETE) {
                final AutoCompleteField autoComplete = ((AutoCompleteField) root.findViewById(viewId));
                autoComplete.setOnItemPickedListener(new AutoCompleteField.OnItemPickedListener() {
                    @Override
                    public void onItemPicked(Option Item) {
                        // Picking a suggestion clears the holder's error and passes the field key
                        // and the picked subtitle to dependents.
                        autoComplete.getHolder().setError(null);
                        notifyDependencies(autoComplete.getKey(), autoComplete.getValue());

                    }
                });
        } else {
            if (type == TYPE_EDIT_TEXT || type == TYPE_SPINNER || type == TYPE_TEXT_INPUT) {
                final EditText editText = (EditText) root.findViewById(viewId);
                // holderId must name a view under root, because the watcher reads it on each text
                // change.
                final TextInputLayout holder = (TextInputLayout) root.findViewById(fiBinding.holderId);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The error is cleared on the first change that leaves the text non-empty.
                        if (holder.getError() != null && s.length() != 0) {
                            holder.setError(null);
                            holder.setErrorEnabled(false);
                        }
                        // Text inputs report every change to dependents under the key from their
                        // FieldTag.
                        if (type == TYPE_TEXT_INPUT) {
                            TextInputEditText tiet = (TextInputEditText) editText;
                            FieldTag tag = (FieldTag) tiet.getTag();
                            notifyDependencies(tag.key, tiet.getText().toString());
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                // Each key in the spinner's dependency list gets an entry with the spinner as
                // handler, so changes to those fields reach the spinner. The spinner's own
                // selection is then reported under its key together with the selected item key.
                if (type == TYPE_SPINNER) {
                    final AudSpinner spinner = (AudSpinner) editText;
                    ArrayList<String> keyList = spinner.getDependencyList();

                    for (String key : keyList) {
                        DependencyEntry entry = new DependencyEntry(key, spinner);
                        dependencies.add(entry);
                    }
                    spinner.setOnItemSelectedListener(new AudSpinner.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(Object parent, int i) {
                            notifyDependencies(spinner.getKey(), spinner.getSelectedItemKey());
                        }
                    });

                }

            } else if (type == TYPE_CHOICE) {
                final QuestionView choiceField = ((QuestionView) root.findViewById(viewId));
                // The listener overrides no methods, so changes to choice fields are not sent to
                // notifyDependencies.
                choiceField.setOnValueChangeListener(new QuestionView.ValueChangeListener() {
                });

            }
        }
        bindings.add(fiBinding);
    }

    /**
     * Depth-first registration. Composite fields such as AutoCompleteField are matched before the
     * generic ViewGroup case, so their inner views are not registered on their own. AudEditText
     * and TextInputEditText become TYPE_TEXT_INPUT before plain EditText falls to TYPE_EDIT_TEXT.
     */
    public void registerViews(ViewGroup root) {

        for (int i = 0; i < root.getChildCount(); i++) {

            if (root.getChildAt(i) instanceof AutoCompleteField) {
                final AutoCompleteField autoComplete = (AutoCompleteField) root.getChildAt(i);

                // Requires the adapter to have a session, which setupView creates only for a
                // non-empty sourceJson; the session then uses this form's NetHelper.
                autoComplete.adapter.session.helper = formContext;
                addBinding(autoComplete.getId(),TYPE_AUTO_COMPLETE,autoComplete.getHolder().getId());


            } else if (root.getChildAt(i) instanceof QuestionView) {

                final QuestionView choiceField = ((QuestionView) root.getChildAt(i));
                // A choice field shows its own errors, so its id also serves as holderId.
                addBinding(choiceField.getId(), TYPE_CHOICE, choiceField.getId());

            } else if (root.getChildAt(i) instanceof AudSpinner) {
                final AudSpinner spinner = ((AudSpinner) root.getChildAt(i));
                addBinding(spinner.getId(), TYPE_SPINNER, spinner.getHolderId());
            } else if (root.getChildAt(i) instanceof AudEditText) {
                AudEditText aet = ((AudEditText) root.getChildAt(i));
                FieldTag tag = (FieldTag) aet.getTag();
                // Edit texts without a FieldTag are skipped, because validation needs the tag's
                // key, label and mandatory flag.
                if (tag != null)
                    addBinding(aet.getId(), TYPE_TEXT_INPUT, tag.holderId);

            } else if (root.getChildAt(i) instanceof TextInputEditText) {
                EditText aet = ((EditText) root.getChildAt(i));
                FieldTag tag = (FieldTag) aet.getTag();
                if (tag != null)
                    addBinding(aet.getId(), TYPE_TEXT_INPUT, tag.holderId);

            } else if (root.getChildAt(i) instanceof EditText) {
                EditText aet = ((EditText) root.getChildAt(i));
                FieldTag tag = (FieldTag) aet.getTag();

                if (tag != null)
                    addBinding(aet.getId(), TYPE_EDIT_TEXT, tag.holderId);
            } else if (root.getChildAt(i) instanceof ViewGroup) {
                registerViews((ViewGroup) root.getChildAt(i));
            }
        }

    }

    public interface FormStateListener {
        void onStart();

        void onFinish();
    }

    public FormStateListener listener;
    public boolean showResultDialog = true;

    public interface RequestCallback {
        void onSuccess(ApiResponse response);

        void onFailure(ApiResponse response);
    }

    /**
     * result should come from a successful validate, since its values are sent. onPrepare shows
     * progress, canProceed performs the request and returns its success flag, and onResult hides
     * progress. It then either shows the response message and calls the callback when the dialog
     * is dismissed, or calls the callback directly.
     */
    public void executeValidatedTask(final BaseActivity activity, final FormResult result, final RequestCallback callback) {
        new BackgroundCheckTask(new ValidationCallback() {
            // Set by canProceed and read by onResult, which relies on canProceed having run first.
            ApiRequest request;

            @Override
            public void onPrepare() {
                if (listener == null)
                    activity.showDefaultProgress();
                else
                    listener.onStart();
            }

            @Override
            public boolean canProceed() {
                request = ApiRequest.create(serviceUrl, formContext, false);
                request.addParams(result.values);
                request.execute(true);
                return request.parsedResponse.isSuccess();
            }

            @Override
            public void onResult(boolean result) {

                if (listener == null)
                    activity.hideProgressDialog();
                else listener.onFinish();

                // Here result is the boolean from canProceed, which shadows the FormResult
                // parameter.
                if (result) {
                    if (showResultDialog) {
                        activity.showDialogWithDismissListener(request.parsedResponse.getMessage(), false, "", "Ok", true, null, null, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                callback.onSuccess(request.parsedResponse);
                            }

                        });
                    } else callback.onSuccess(request.parsedResponse);
                } else {
                    if (showResultDialog) {
                        activity.showDialogWithDismissListener(request.parsedResponse.getErrorMessage(), false, "", "Ok", true, null, null, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                callback.onFailure(request.parsedResponse);
                            }

                        });
                    } else callback.onFailure(request.parsedResponse);
                }
            }
        });
    }

    public class DependencyEntry {
        public String key;
        public TripleStringCallback handler;

        public DependencyEntry(String key, TripleStringCallback handler) {
            this.key = key;
            this.handler = handler;
        }

        /**
         * Passes the watched key, the changed key and the value. For example, an entry for country
         * that receives Country with FR calls onValues("country", "Country", "FR").
         */
        public void onValueChanged(String key, String value) {
            handler.onValues(this.key, key, value);
        }
    }

    /**
     * Calls every entry whose key matches ignoring case, in registration order; an unmatched key
     * does nothing.
     */
    public void notifyDependencies(String changedKey, String changedValue) {
        for (DependencyEntry de : dependencies) {
            if (de.key.equalsIgnoreCase(changedKey))
                de.onValueChanged(changedKey, changedValue);
        }

    }

    public ArrayList<DependencyEntry> dependencies;

}
