/*
 * Runs an on-screen keypad that edits a number in a text field without the soft keyboard and hands
 * the result on to dialing or messaging. All key buttons share onClick. Most keys insert a
 * character at the cursor through insertDigit; of the two action keys, one dials or redials
 * through dialOrRedial, and the other saves the field to "selectedExt" and opens
 * SendMessageFragment. The field starts from the one-shot "doDial" preference, can be replaced by
 * a "selectedNumber" passed to onMessage, and onStart keeps the soft keyboard hidden.
 */
package com.elravan.gtalkhotdial.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.valtetro.commonlib.BaseSelectionFragment;
import com.elravan.gtalkhotdial.FrontView;
import com.elravan.gtalkhotdial.HotDialHelper;
import com.elravan.gtalkhotdial.R;

public class DialerFragment extends BaseSelectionFragment implements View.OnClickListener {
	private EditText dialNumberField;
	private String extension = "";

	private boolean cursorEnabled = true;

	public DialerFragment() {
	}


	/**
	 * A touch shows the cursor and moves it to the end of the text; returning false leaves the
	 * event unconsumed, so the field still handles it.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			dialNumberField.setCursorVisible(true);
			int currentCursorPosition = dialNumberField.length();
			Selection.setSelection(dialNumberField.getText(), currentCursorPosition);
			return false;
		}
	};

	/**
	 * Inserts at the cursor rather than appending, and ignores input once the text is 15
	 * characters long. For "1234" with the cursor at 2, pressing 9 gives "12934" with the cursor
	 * at 3. The cursor is hidden again after each key.
	 */
	private void insertDigit(String digit) {

		String oldVal = dialNumberField.getText().toString();
		int len = oldVal.length();
		if (len == 15) {
			return;
		}
		if (len == 0) {
			dialNumberField.append(digit);
		} else {
			int currentCursorPos = dialNumberField.getSelectionStart();

			String part1 = oldVal.substring(0, currentCursorPos);
			String part2 = oldVal.substring(currentCursorPos);
			String fullNumber = part1 + digit + part2;

			dialNumberField.setText(fullNumber);
			dialNumberField.setSelection(currentCursorPos + 1);
		}
		dialNumberField.setCursorVisible(false);
	}

	/**
	 * An empty field acts as redial: the number saved under "lastno" is only placed in the field,
	 * with the cursor at its end, so a second press dials it. A non-empty field gets its extension
	 * value from HotDialHelper and goes to FrontView for confirmation before dialing.
	 */
	private void dialOrRedial(String no) {
		if (TextUtils.isEmpty(no)) {
			String last = helper.prefs.getString("lastno", "");
			if (TextUtils.isEmpty(last)) {
				helper.showToast("Last dialed number not found");
			} else {
				dialNumberField.setText(last);
				dialNumberField.setCursorVisible(true);
				dialNumberField.setSelection(dialNumberField.getText().length());
			}
		} else {
			String extVal = HotDialHelper.getInstance(host).getDialNumber(no, helper);
			((FrontView) host).confirmAccessNumberDial(no, extVal, "");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_fragment_dialer, container, false);
		dialNumberField = rootView.findViewById(R.id.dialNumField);

		final String hotNumber = helper.getJsonValue(extension, "extn");


		if (hotNumber == null) {

		}

		helper.logMessage("on create dialpad");

		ImageButton buttonBack = rootView.findViewById(R.id.px1);
		// Deletes the character before the cursor. With the cursor at 5, "12345" becomes "1234".
		// With the cursor at 2, it becomes "1345" and the cursor moves to 1. With the cursor at 0,
		// nothing changes.
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialNumberField.setCursorVisible(true);
				String oldVal = dialNumberField.getText().toString();
				if (oldVal.length() != 0) {
					int currentCursorPos = dialNumberField.getSelectionStart();
					if (currentCursorPos == oldVal.length()) {
						String newVal = oldVal.substring(0, --currentCursorPos);
						dialNumberField.setText(newVal);
						dialNumberField.setSelection(dialNumberField.getText().length());
					} else if (currentCursorPos != 0) {
						String part1 = oldVal.substring(0, currentCursorPos - 1);
						String part2 = oldVal.substring(currentCursorPos);
						dialNumberField.setText(part1 + part2);
						dialNumberField.setSelection(currentCursorPos - 1);
					}

				}
			}
		});

		buttonBack.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				dialNumberField.setText("");
				return false;
			}
		});


		// The field stays selectable so the cursor can be placed, but it shows no cursor until
		// touched, since input comes from the keypad.
		dialNumberField.setTextIsSelectable(true);
		dialNumberField.setOnTouchListener(touchListener);
		dialNumberField.setCursorVisible(false);
		// The "doDial" preference is consumed once: its value, with the two-hash prefix removed by
		// the helper, prefills the field. The preference is then cleared so the value is not
		// applied again.
		String prevDial = helper.prefs.getString("doDial", "");
		helper.logMessage("prevDial :" + prevDial);

		dialNumberField.setText(helper.removeTwoHashPrefix(prevDial));
		helper.prefsEditor.putString("doDial", "");
		helper.prefsEditor.commit();

		ImageButton p1 = rootView.findViewById(R.id.p1);
		ImageButton p2 = rootView.findViewById(R.id.p2);
		ImageButton p3 = rootView.findViewById(R.id.p3);
		ImageButton p4 = rootView.findViewById(R.id.p4);
		ImageButton p5 = rootView.findViewById(R.id.p5);
		ImageButton p6 = rootView.findViewById(R.id.p6);
		ImageButton p7 = rootView.findViewById(R.id.p7);
		ImageButton p8 = rootView.findViewById(R.id.p8);
		ImageButton p9 = rootView.findViewById(R.id.p9);
		ImageButton pstars = rootView.findViewById(R.id.pstars);
		ImageButton p0 = rootView.findViewById(R.id.p0);
		ImageButton phash = rootView.findViewById(R.id.phash);
		ImageButton pstar = rootView.findViewById(R.id.pstar);
		ImageButton pstar1 = rootView.findViewById(R.id.pstar1);

		p0.setOnClickListener(this);
		p1.setOnClickListener(this);
		p2.setOnClickListener(this);
		p3.setOnClickListener(this);
		p4.setOnClickListener(this);
		p5.setOnClickListener(this);
		p6.setOnClickListener(this);
		p7.setOnClickListener(this);
		p8.setOnClickListener(this);
		p9.setOnClickListener(this);
		pstars.setOnClickListener(this);
		phash.setOnClickListener(this);
		pstar.setOnClickListener(this);
		pstar1.setOnClickListener(this);

		setHasOptionsMenu(false);
		setMenuVisibility(false);
		return rootView;
	}


	@Override
	public void onMessage(Intent msg) {
		// A non-empty "selectedNumber" extra, as sent by
		// ContactDetailsFragment.sendSelectedNumber, replaces the field text; an empty or missing
		// value leaves the field as it is.
		if (msg != null) {
			String selectedNumber = msg.getStringExtra("selectedNumber");
			if (!TextUtils.isEmpty(selectedNumber)) {
				dialNumberField.setText(selectedNumber);
			}
		}
	}

	@Override
	public void onClick(View v) {

		String digit = "";

		if (v.getId() == R.id.p0) {
			digit = "0";
		} else if (v.getId() == R.id.p1) {
			digit = "1";
		} else if (v.getId() == R.id.p2) {
			digit = "2";
		} else if (v.getId() == R.id.p3) {
			digit = "3";
		} else if (v.getId() == R.id.p4) {
			digit = "4";
		} else if (v.getId() == R.id.p5) {
			digit = "5";
		} else if (v.getId() == R.id.p6) {
			digit = "6";
		} else if (v.getId() == R.id.p7) {
			digit = "7";
		} else if (v.getId() == R.id.p8) {
			digit = "8";
		} else if (v.getId() == R.id.p9) {
			digit = "9";
		} else if (v.getId() == R.id.phash) {
			digit = "#";
		} else if (v.getId() == R.id.pstars) {
			digit = "*";
		} else if (v.getId() == R.id.pstar1) {
			String no = dialNumberField.getText().toString();
			dialOrRedial(no);
		} else if (v.getId() == R.id.pstar) {
			// Messaging needs a network; without one, only an error is shown. The field text is
			// saved to "selectedExt" with a synchronous commit before SendMessageFragment is
			// opened.
			if (!helper.isNetworkAvailable()) {
				host.showMessage(getString(R.string.no_internet_error));
			} else {
				helper.prefsEditor.putString("selectedExt", dialNumberField.getText().toString()).commit();
				notifySelected(SendMessageFragment.newInstance("", 0));
			}
		}
		// Every key except pstar1 and pstar inserts its character; those two act on the whole
		// field instead.
		if (v.getId() != R.id.pstar1 && v.getId() != R.id.pstar)
			insertDigit(digit);

	}

	@Override
	public void onStart() {
		super.onStart();
		// The field loses focus and the soft keyboard is hidden on start, so typing goes through
		// the keypad. Any failure here is printed and start-up continues.
		try {
			dialNumberField.clearFocus();
			InputMethodManager imm = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
