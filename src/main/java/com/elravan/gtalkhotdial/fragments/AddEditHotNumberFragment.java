/*
 * Edits a hot number passed in as JSON in the "msg" argument. onCreateView decodes it with
 * HotNumber.fromJson, fills the key, name and phone fields and the share checkbox, and wires the
 * submit button to validate the form and send a setHotNumber request. Shared preferences carry
 * state to the rest of the app: "editingHotNumber" is true from the end of onCreateView until
 * onDestroyView, and "reloadHotnos" is set after a successful save. "savedHotNumberForEditing"
 * holds the current hot number as JSON when onMessage opens the phone contact picker.
 */
package com.elravan.gtalkhotdial.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valtetro.commonlib.ApiResponse;
import com.valtetro.commonlib.BaseSelectionFragment;
import com.valtetro.commonlib.FormManager;
import com.valtetro.commonlib.FormResult;
import com.elravan.gtalkhotdial.FrontView;
import com.elravan.gtalkhotdial.HotDialHelper;
import com.elravan.gtalkhotdial.R;
import com.elravan.gtalkhotdial.models.HotNumber;

public class AddEditHotNumberFragment extends BaseSelectionFragment {
    /**
     * Key of the hot number being edited, read from the decoded JSON; when it is empty, the key
     * field keeps whatever the layout gives it.
     */
    public String hotNumberKey;
    HotNumber hotNumber;
    public FormManager formManager;
    public LinearLayout rootLayout;

    /**
     * Uses the same bundle layout as the other fragments: the JSON data under "msg" and the flags
     * under "pos".
     */
    public static AddEditHotNumberFragment newInstance(String data, int flags) {
        AddEditHotNumberFragment bullFragment = new AddEditHotNumberFragment();
        Bundle b = new Bundle();
        b.putString("msg", data);
        b.putInt("pos", flags);
        bullFragment.setArguments(b);
        return bullFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View container = inflater.inflate(R.layout.fragment_fragment_add_edit_hot_speed_number, parent, false);
        String data = (String) this.arguments.get("msg");
        String name;
        String phone;
        boolean isPrivate;
        boolean showCheckBox;
        EditText etHotNumberKey;
        EditText etName;
        EditText etPhone;
        final CheckBox chkShare;
        Log.d("HOT", "onCreateView: " + data);
        // With no JSON, the host goes back, hotNumber stays null and the unfilled layout is still
        // returned.
        if (TextUtils.isEmpty(data)) {
            this.host.onBackPressed();
        } else {
            this.hotNumber = HotNumber.fromJson(data, this.helper);
            this.hotNumberKey = this.hotNumber.getKey();
            name = this.hotNumber.getName();
            phone = this.hotNumber.getDestinationNumber();
            isPrivate = this.hotNumber.isPrivate();
            showCheckBox = this.hotNumber.isShareable();

            etHotNumberKey = (EditText) container.findViewById(R.id.etKey);
            etName = (EditText) container.findViewById(R.id.etName);
            etPhone = (EditText) container.findViewById(R.id.etPhone);
            chkShare = (CheckBox) container.findViewById(R.id.chkShare);
            if (!TextUtils.isEmpty(this.hotNumberKey)) {
                etHotNumberKey.setText(this.hotNumberKey);
            }
            // A name equal to "add number" in any letter case counts as a placeholder and is not
            // put into the name field.
            if (!name.equalsIgnoreCase("add number")) {
                etName.setText(name);
            }
            etPhone.setText(phone);
            if (showCheckBox) {
                chkShare.setVisibility(View.VISIBLE);
                // The checkbox means shared, so it shows the inverse of the private flag; the
                // listener below keeps the model's private flag inverted to match.
                chkShare.setChecked(!isPrivate);
            } else {
                chkShare.setVisibility(View.GONE);
            }
            chkShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    if (hotNumber != null) {
                        hotNumber.setPrivate(!isChecked);
                    }
                }
            });
            this.rootLayout = (LinearLayout) container.findViewById(R.id.root);
            // Validation and the request cover the input fields inside the root layout; serviceUrl
            // is set to an empty string before any request is made.
            this.formManager = new FormManager(this.rootLayout, this.helper, false);
            this.formManager.serviceUrl = "";
            Button ansBtn = (Button) container.findViewById(R.id.btn_answer);
            ansBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FormResult ret = formManager.validate();
                    if (ret.valid) {
                        // Adds the service name and a "1" or "0" share value taken from the
                        // checkbox at click time, and then the login parameters from
                        // HotDialHelper.
                        ret.values.put("srv", "setHotNumber");
                        ret.values.put("share", chkShare.isChecked() ? "1" : "0");
                        HotDialHelper.addLoginParams(helper, ret);
                        formManager.executeValidatedTask(host, ret, new FormManager.RequestCallback() {
                            @Override
                            public void onSuccess(ApiResponse response) {
                                // commit writes synchronously, so the reload flag is stored before
                                // this fragment is popped off the back stack.
                                helper.prefsEditor.putBoolean("reloadHotnos", true).commit();
                                host.onBackPressed();
                            }

                            @Override
                            public void onFailure(ApiResponse response) {
                            }
                        });
                    }
                }
            });

            // Marks editing as active; onDestroyView sets the flag back to false.
            this.helper.prefsEditor.putBoolean("editingHotNumber", true).commit();
            ((FrontView) this.host).setLocalActionImage(R.drawable.contacts);
        }
        return container;
    }

    /**
     * Acts only on an intent whose "fcommonBk" extra equals "contactMenu", ignoring case. It
     * stores the current hot number, including any share change made so far, as JSON under
     * "savedHotNumberForEditing". It then selects the contact picker in "addHotNumber" mode.
     */
    @Override
    public void onMessage(Intent intent) {
        if (intent != null) {
            String fragType = intent.getStringExtra("fcommonBk");
            if (fragType != null && fragType.equalsIgnoreCase("contactMenu")) {
                this.helper.prefsEditor.putString("savedHotNumberForEditing", this.hotNumber.toJson().toString()).commit();
                notifySelected(PhoneContactsFragment.newInstance("", "addHotNumber"));
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the two steps at the end of onCreateView: the editing flag is cleared, and the
        // host's local action button is hidden.
        this.helper.prefsEditor.putBoolean("editingHotNumber", false).commit();
        ((FrontView) this.host).setLocalActionVisible(false);
        super.onDestroyView();
    }
}
