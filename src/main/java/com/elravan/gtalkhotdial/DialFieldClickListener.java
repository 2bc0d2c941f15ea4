/*
 * Makes the number field of either the VoIP call screen or the dial pad show its cursor on a tap;
 * the constructor picks the field.
 */
package com.elravan.gtalkhotdial;

import android.view.View;
import android.widget.EditText;

/**
 * On platforms without selectable text, a tap on a dial field shows its cursor.
 */
class DialFieldClickListener implements View.OnClickListener {
	private final EditText field;

	DialFieldClickListener(CommonCallControl screen) {
		field = screen.numberEdit;
	}

	DialFieldClickListener(Dial screen) {
		field = screen.dialNumField;
	}

	@Override
	public void onClick(View v) {
		field.setCursorVisible(true);
	}
}
