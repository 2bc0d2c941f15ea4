/*
 * Connects the VoIP call screen to the proximity sensor, broadcasts, phone state, touches and the
 * bound VoIP service, mostly by calling back into the screen and reading its shared fields. The
 * service connection sets screen.voip and then places the call. Listeners that use the engine
 * check voip for null first, because it is null before binding and again after a disconnect. The
 * keypad toggle and hide listeners flip the same details, keypad, hide and backspace views in
 * opposite directions. Both do nothing while the proximity sensor has the container hidden.
 */
package com.elravan.gtalkhotdial;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valtetro.voip.GplexVoip;

/*
 * The listeners of the older VoIP call screen (CommonCallControl).
 */

/** Near (below 1) hides the call screen, far shows it again. */
class ProximityListener implements SensorEventListener {
	private final CommonCallControl screen;

	ProximityListener(CommonCallControl screen) {
		this.screen = screen;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The first value is the distance reading, and anything under 1.0 counts as near: 0.0
		// hides the container and 5.0 shows it.
		if (event.values[0] < 1.0f) {
			screen.hideContainer();
		} else {
			screen.showContainer();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}

/** The engine's call, Bluetooth and network news, and the headset button. */
class CallEventReceiver extends BroadcastReceiver {
	private final CommonCallControl screen;

	CallEventReceiver(CommonCallControl screen) {
		this.screen = screen;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(screen.getString(R.string.callbroadcast))) {
			// A missing code defaults to 0, which matches neither branch, so only the status text
			// changes.
			int code = intent.getIntExtra("code", 0);
			if (screen.statusText != null && intent.hasExtra("msg")) {
				screen.statusText.setText(intent.getStringExtra("msg"));
			}
			// 200 marks the call as connected; 900, 901, 400, 500 and 600 end it from the UI; any
			// other code only updates the status text.
			if (code == 200) {
				screen.onCallConnected();
			} else if (code == 900 || code == 901 || code == 400 || code == 500 || code == 600) {
				screen.endCallFromUi();
			}
		} else if (action.equals(screen.getString(R.string.bluetoothaction))) {
			// Without the bluetooth flag the icon is dimmed; with it, bluetoothstatus (default
			// false) sets the UI state.
			if (intent.getBooleanExtra("bluetooth", false)) {
				screen.updateBluetoothUi(intent.getBooleanExtra("bluetoothstatus", false));
			} else {
				screen.dimBluetoothIcon();
			}
		} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			screen.updateRegisterVisibility();
		} else if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
			// Any media button broadcast hangs up, whatever the key.
			screen.hangUp();
		}
	}
}

/** A touch on the number field shows the cursor at its end. */
class NumberFieldTouchListener implements View.OnTouchListener {
	private final CommonCallControl screen;

	NumberFieldTouchListener(CommonCallControl screen) {
		this.screen = screen;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Uses a new DialTouchListener on each touch. It moves the cursor to the end and returns
		// false, so the field still handles the touch.
		return new DialTouchListener(screen.numberEdit).onTouch(v, event);
	}
}

/** Another call going off hook ends this one. */
class CallStateListener extends PhoneStateListener {
	private final CommonCallControl screen;

	CallStateListener(CommonCallControl screen) {
		this.screen = screen;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		// Only OFFHOOK ends the call; RINGING and IDLE are ignored, so a ring alone leaves the
		// VoIP call running.
		if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
			screen.endCall();
		}
	}
}

/** Backspace of the in-call keypad: removes the character before the cursor. */
class DialPadClickListener extends BackspaceClickListener {
	DialPadClickListener(CommonCallControl screen) {
		super(screen.numberEdit);
	}
}

/** A long press on backspace clears the keypad field. */
class DialPadLongClickListener extends BackspaceLongClickListener {
	DialPadLongClickListener(CommonCallControl screen) {
		super(screen.numberEdit);
	}
}

/** The keypad button: shows the keypad in place of the call details, while the screen shows and the service is bound. */
class DetailsToggleListener implements View.OnClickListener {
	private final CommonCallControl screen;
	private final ImageButton backspace;
	private final LinearLayout details, dialPad;
	private final Button hide;
	private final ImageView dialIcon;

	DetailsToggleListener(CommonCallControl screen, ImageButton backspace, LinearLayout details, Button hide, LinearLayout dialPad, ImageView dialIcon) {
		this.screen = screen;
		this.backspace = backspace;
		this.details = details;
		this.hide = hide;
		this.dialPad = dialPad;
		this.dialIcon = dialIcon;
	}

	@Override
	public void onClick(View v) {
		// The keypad opens only when the container is visible and the service is bound.
		if (!screen.containerHidden && screen.voip != null) {
			backspace.setVisibility(View.VISIBLE);
			details.setVisibility(View.GONE);
			hide.setVisibility(View.VISIBLE);
			dialPad.setVisibility(View.VISIBLE);
			dialPad.startAnimation(screen.slideUpAnimation);
			dialIcon.setImageResource(R.drawable.dial_grn);
		}
	}
}

/** Hides the keypad, clearing its digits, and shows the call details again. */
class HideButtonListener implements View.OnClickListener {
	private final CommonCallControl screen;
	private final LinearLayout details, dialPad;
	private final Button hide;
	private final ImageView dialIcon;
	private final ImageButton backspace;

	HideButtonListener(CommonCallControl screen, LinearLayout details, Button hide, LinearLayout dialPad, ImageView dialIcon, ImageButton backspace) {
		this.screen = screen;
		this.details = details;
		this.hide = hide;
		this.dialPad = dialPad;
		this.dialIcon = dialIcon;
		this.backspace = backspace;
	}

	@Override
	public void onClick(View v) {
		if (!screen.containerHidden) {
			details.setVisibility(View.VISIBLE);
			hide.setVisibility(View.GONE);
			// Clears the typed digits so the keypad starts empty when it opens again.
			screen.numberEdit.setText("");
			dialPad.setVisibility(View.GONE);
			details.startAnimation(screen.slideUpAnimation);
			dialIcon.setImageResource(R.drawable.dialpad);
			backspace.setVisibility(View.GONE);
		}
	}
}

/** Switches the call between the Bluetooth headset and the phone. */
class BluetoothClickListener implements View.OnClickListener {
	private final CommonCallControl screen;

	BluetoothClickListener(CommonCallControl screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		if (screen.voip != null) {
			// scoConnected picks the direction: when connected, SCO is turned off; otherwise
			// initBluetooth starts the connection.
			if (screen.voip.scoConnected) {
				screen.voip.setBluetoothSco(false);
			} else {
				screen.voip.initBluetooth();
			}
		}
	}
}

class SpeakerClickListener implements View.OnClickListener {
	private final CommonCallControl screen;

	SpeakerClickListener(CommonCallControl screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		screen.toggleSpeaker();
	}
}

class MuteClickListener implements View.OnClickListener {
	private final CommonCallControl screen;

	MuteClickListener(CommonCallControl screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		screen.toggleMute();
	}
}

/** The end screen stays three seconds, then the call screen closes. */
class EndCallScreenTask implements Runnable {
	private final CommonCallControl screen;

	EndCallScreenTask(CommonCallControl screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		try {
			// Blocks for 3000 ms, so this must run off the main thread. An interrupt cuts the wait
			// short, but the screen still finishes.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		screen.finish();
	}
}

/** Once bound to the VoIP service, the call is placed. */
class VoipServiceConnection implements ServiceConnection {
	private final CommonCallControl screen;

	VoipServiceConnection(CommonCallControl screen) {
		this.screen = screen;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a GplexVoip.LocalBinder or the cast fails. voip is set before the two
		// screen calls so they can use the bound service.
		screen.voip = ((GplexVoip.LocalBinder) service).getService();
		screen.initBluetoothButton();
		screen.placeCall();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Clearing voip makes the null checks in the keypad and Bluetooth listeners skip their
		// work.
		screen.voip = null;
	}
}
