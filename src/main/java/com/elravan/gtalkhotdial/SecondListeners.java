/*
 * Handles the Second screen's list. Touches are read for horizontal slides that Second completes,
 * and a tapped number is called either through VoIP or by dialing the access number with the
 * number appended. The slide's start point lives on Second as startX and startY, which are NaN
 * between gestures.
 */
package com.elravan.gtalkhotdial;

import android.telephony.PhoneStateListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/*
 * The helpers of the older contact-numbers screen (Second).
 */

enum SlideDirection {
	LEFT, RIGHT
}

/** A horizontal slide across the list, longer than a third of its width, completes a slide. */
class ListTouchListener implements View.OnTouchListener {
	private final Second screen;

	ListTouchListener(Second screen) {
		this.screen = screen;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			screen.startX = event.getX();
			screen.startY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP && !Float.isNaN(screen.startX)) {
			float dx = event.getX() - screen.startX;
			// Example: on a 900-pixel-wide list, dx of -400 with dy of 50 passes both tests (400 >
			// 300 and 400 > 50) and completes a LEFT slide; dx of 250 does nothing.
			if (Math.abs(dx) > v.getWidth() / 3f && Math.abs(dx) > Math.abs(event.getY() - screen.startY)) {
				screen.onSlideCompleted(dx < 0 ? SlideDirection.LEFT : SlideDirection.RIGHT);
			}
			// The start point is reset after every up, whether or not it was a slide.
			screen.startX = Float.NaN;
			screen.startY = Float.NaN;
		}
		// Returning false lets the list still scroll and handle item clicks.
		return false;
	}
}

/** A number calls through the access number, or through VoIP in VoIP mode. */
class ContactNumberClickListener implements AdapterView.OnItemClickListener {
	private final Second screen;

	ContactNumberClickListener(Second screen) {
		this.screen = screen;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// col1 of the row map holds the number.
		String number = (String) ((Map) parent.getItemAtPosition(position)).get("col1");
		// VoIP mode is read from VoipCaller's shared prefs and takes precedence over the access
		// number.
		if (VoipCaller.prefs.getBoolean("isVoip", false)) {
			screen.ch.makeCall(number);
		} else if (screen.accessNumber.length() != 0) {
			// Example: access number "5550100" and number "5551234" dial "tel:5550100,5551234#";
			// the comma is a dialer pause before the rest is sent.
			screen.notifier.placeCall("tel:" + screen.accessNumber + "," + number + "#",
					"Calling to " + number + " through access number " + screen.accessNumber);
		} else {
			screen.showEmptyAccessNumber();
		}
	}
}

/** Leaves every view to the default inflation. */
class ContactNumbersInflaterFactory extends DefaultInflation {
	ContactNumbersInflaterFactory(Second screen) {
	}
}

/** The phone-state listener of the contact-numbers screen; the screen does not register it. */
class ContactNumbersCallStateListener extends PhoneStateListener {
	ContactNumbersCallStateListener(Second screen) {
	}
}

/** The menu key of the tab host opens the screen's options menu. */
class ContactNumbersMenuReceiver extends MenuKeyReceiver {
	ContactNumbersMenuReceiver(Second screen) {
		super(screen);
	}
}
