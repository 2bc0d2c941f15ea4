/*
 * Builds an SMS compose screen with a number field (titleInput), a message body, a "To:" label
 * that resolves the number to a hot-number name, a send button, and a button that opens
 * PhoneContactsFragment to pick a recipient. Half a second after the view is created, a number
 * saved in the "selectedExt" preference fills the number field. Send validates the fields and
 * passes both EditTexts to FrontView.sendSms. The window uses resize soft-input mode while this
 * view exists and switches back to adjust-nothing in onDestroyView.
 */
package com.elravan.gtalkhotdial.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valtetro.commonlib.BaseSelectionFragment;
import com.elravan.gtalkhotdial.FrontView;
import com.elravan.gtalkhotdial.HotDialHelper;
import com.elravan.gtalkhotdial.R;

public class SendMessageFragment extends BaseSelectionFragment {

    EditText titleInput, bodyInput;
    TextView toView;
    Button chooseUserButton;
    /**
     * Holds the number text read from titleInput at the last send tap.
     */
    private String userId = "";
    HotDialHelper recipientResolver;

    public static SendMessageFragment newInstance(String msg, int pos) {
        Bundle args = new Bundle();
        args.putString("msg", msg);
        args.putInt("pos", pos);
        SendMessageFragment fragment = new SendMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With a non-empty number, shows "To: " plus the name getHotNumberName returns for it. With an
     * empty number, hides and clears the label, so no stale name stays visible.
     */
    private void updateRecipientLabel(String number) {
        if (!TextUtils.isEmpty(number)) {
            toView.setVisibility(View.VISIBLE);
            toView.setText("To: " + recipientResolver.getHotNumberName(number, helper));
        } else {
            toView.setVisibility(View.GONE);
            toView.setText("");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fragment_send_message, container, false);

        // Resize mode keeps the fields visible above the keyboard; onDestroyView reverses it.
        host.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        titleInput = (EditText) rootView.findViewById(R.id.etTitle);
        toView = (TextView) rootView.findViewById(R.id.txtTo);
        bodyInput = (EditText) rootView.findViewById(R.id.etBody);
        recipientResolver = HotDialHelper.getInstance(host);
        // After 500 ms, a pending "selectedExt" is copied into titleInput, then cleared so it is
        // used only once. Without one, the field keeps what it holds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String extNumber = helper.prefs.getString("selectedExt", "");
                if (!TextUtils.isEmpty(extNumber)) {
                    // setText also fires the text watcher, which updates the label too, so the
                    // next call repeats that update.
                    titleInput.setText(extNumber);
                    updateRecipientLabel(extNumber);
                }
                helper.prefsEditor.putString("selectedExt", "").commit();
            }
        }, 500);

        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the recipient name follows each keystroke.
                updateRecipientLabel(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        Button sendButton = (Button) rootView.findViewById(R.id.btnSendNow);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and only the first failing one shows a dialog. sendSms
                // receives the EditTexts themselves, not the copied string.
                userId = titleInput.getText().toString();
                hideKeyboard(host);
                helper.logMessage("UserId string is : " + userId);
                if (TextUtils.isEmpty(userId))
                    host.showDialog("Phone number can't be empty", false);
                else if (TextUtils.isEmpty(titleInput.getText().toString()))
                    host.showDialog("Title can't be empty", false);
                else if (TextUtils.isEmpty(bodyInput.getText().toString()))
                    host.showDialog("Message can't be empty", false);
                else {
                    ((FrontView) host).sendSms(titleInput, bodyInput);
                }
            }
        });
        chooseUserButton = (Button) rootView.findViewById(R.id.btnChooseUser);

        chooseUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(host);
                // The "sms" origin travels through PhoneContactsFragment to
                // ContactDetailsFragment.
                PhoneContactsFragment fragment = PhoneContactsFragment.newInstance("", "sms");
                notifySelected(fragment);
            }
        });

        setHasOptionsMenu(false);

        return rootView;
    }

    /**
     * Does nothing when no view has focus, since the keyboard needs a window token.
     */
    public void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores adjust-nothing when this view goes away, so other screens do not keep resizing
        // for the keyboard.
        host.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

    }
}
