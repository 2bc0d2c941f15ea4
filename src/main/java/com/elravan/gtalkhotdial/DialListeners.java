/*
 * Wires the dial pad's number field and buttons. The SMS and call buttons set the screen's
 * pendingSend and pendingCall flags, and any edit of the field clears both through
 * DialTextWatcher. The backspace and touch helpers work on any EditText, so the call screen reuses
 * them with its own field. CallClickListener serves both the dial pad and the hot-number list's
 * confirmation dialog, and which constructor built it decides the path it takes.
 */
package com.elravan.gtalkhotdial;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/*
 * The helpers of the older dial pad (Dial).
 */

/** Opens the SMS screen for the number in the field. */
class SmsClickListener implements View.OnClickListener {
	private final Dial screen;

	SmsClickListener(Dial screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		// The flag is set before the SMS screen opens; the next edit of the field clears it.
		screen.pendingSend = true;
		Intent sms = new Intent(screen, SendSms.class);
		sms.putExtra("to", screen.dialNumField.getText().toString());
		screen.startActivity(sms);
	}
}

/** An edit of the number drops any send or call that was pending for the previous number. */
class DialTextWatcher implements TextWatcher {
	private final Dial screen;

	DialTextWatcher(Dial screen) {
		this.screen = screen;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Both flags clear on any edit, even one that leaves the same text.
		screen.pendingSend = false;
		screen.pendingCall = false;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}

/** Removes the character before the cursor. */
class BackspaceClickListener implements View.OnClickListener {
	private final EditText field;

	BackspaceClickListener(Dial screen) {
		this(screen.dialNumField);
	}

	BackspaceClickListener(EditText field) {
		this.field = field;
	}

	@Override
	public void onClick(View v) {
		field.setCursorVisible(true);
		int cursor = field.getSelectionStart();
		// At cursor 0 nothing is deleted. "123" with the cursor at 2 becomes "13"; with a
		// selection, only the character before its start goes.
		if (cursor > 0) {
			field.getText().delete(cursor - 1, cursor);
		}
	}
}

/** A long press on backspace clears the number. */
class BackspaceLongClickListener implements View.OnLongClickListener {
	private final EditText field;

	BackspaceLongClickListener(Dial screen) {
		this(screen.dialNumField);
	}

	BackspaceLongClickListener(EditText field) {
		this.field = field;
	}

	@Override
	public boolean onLongClick(View v) {
		field.setText("");
		// Returning false leaves the long press unconsumed, so the click listener may also run on
		// release.
		return false;
	}
}

/**
 * Dial pad: calls the number through the access number (GSM), or through VoIP in VoIP mode.
 */
class CallClickListener implements View.OnClickListener {
	private Dial screen;
	private HotNumberList list;
	private String number;
	private String message;
	private Dialog dialog;

	CallClickListener(Dial screen) {
		this.screen = screen;
	}

	/** The hot-number list's call confirmation: a GSM call to tel:number, or a VoIP call to it. */
	CallClickListener(HotNumberList list, String number, String message, Dialog dialog) {
		this.list = list;
		this.number = number;
		this.message = message;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// A non-null list means the hot-number constructor built this listener. screen is then
		// null, so the dial pad path below must not run.
		if (list != null) {
			dialog.dismiss();
			// In VoIP mode the bare number is passed; in GSM mode it gets the tel: prefix.
			list.placeCall(message, VoipCaller.prefs.getBoolean("isVoip", false) ? number : "tel:" + number);
			return;
		}
		String number = screen.dialNumField.getText().toString();
		// An empty field does nothing and leaves pendingCall unchanged.
		if (number.length() == 0) {
			return;
		}
		screen.pendingCall = true;
		if (VoipCaller.prefs.getBoolean("isVoip", false)) {
			new VoipCaller(screen.getParent()).makeCall(number);
		} else if (screen.accessNumber.length() == 0) {
			screen.warnEmptyAccessNumber();
		} else {
			// The access number is dialled first, then a comma pause, the number and #: access 100
			// and number 555 give tel:100,555#.
			new DialerHelper(screen.getParent()).placeCall("tel:" + screen.accessNumber + "," + number + "#",
					"Calling to " + number + " through access number " + screen.accessNumber);
		}
	}
}

/** The menu key of the tab host opens the dial pad's options menu. */
class MenuReceiver extends MenuKeyReceiver {
	MenuReceiver(Dial screen) {
		super(screen);
	}
}

/** A touch on the number field shows the cursor at its end. */
class DialTouchListener implements View.OnTouchListener {
	private final EditText field;

	DialTouchListener(Dial screen) {
		this(screen.dialNumField);
	}

	DialTouchListener(EditText field) {
		this.field = field;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		field.setCursorVisible(true);
		// Moves the cursor to the end; returning false lets the field handle the touch as well.
		Selection.setSelection(field.getText(), field.length());
		return false;
	}
}

/** Leaves every view to the default inflation. */
class DialLayoutFactory extends DefaultInflation {
	DialLayoutFactory(Dial screen) {
	}
}
