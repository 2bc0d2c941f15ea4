/*
 * Runs the screen for one outgoing VoIP call: it shows the dialled number and contact name, binds
 * to GplexVoip and dials once bound, switches to an in-call layout when a broadcast reports code
 * 200, and shows an end screen or closes when the call stops. Broadcast receivers, a proximity
 * sensor listener and a telephony call-state listener all act on the same activity fields
 * (voipService, containerHidden, connected, callEnded). onCreate must run first because it creates
 * callUtils, which the receiver, key handler and lifecycle methods use, and onDestroy undoes the
 * registrations it made.
 */
package com.valtetro.voip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtetro.commonlib.NetHelper;

import java.util.Arrays;
import java.util.HashMap;

public class CommonCallControl extends Activity {
	/**
	 * Looked up again in onCreate and onCallConnected because each setContentView replaces the
	 * view tree; statusText is only fetched from the calling layout.
	 */
	private TextView numberText, nameText, statusText;
	private EditText numberEditText;
	private ImageView bluetoothIcon;
	private String dialNumber;
	/**
	 * Null until the bind completes and again after a disconnect; most callers check it first,
	 * while placeCall runs only from onServiceConnected right after it is set.
	 */
	private GplexVoip voipService;
	private LinearLayout bluetoothLayout;
	/**
	 * Set only in onCallConnected; reportCallEnd requests a balance for any connected call,
	 * whatever its length.
	 */
	private boolean connected = false;
	/**
	 * True while the proximity sensor has hidden the call container; dial pad keys and the pad
	 * show/hide buttons do nothing while it is set.
	 */
	boolean containerHidden = false;
	/**
	 * Once true, onStop stops posting the background notification and onBackPressed stops sending
	 * the user to the home screen.
	 */
	private boolean callEnded = false;
	private CallStateListener phoneStateListener;
	private TelephonyManager telephonyManager;
	private Dialog progressDialog;
	/**
	 * Wall-clock milliseconds, set when dialling and set again on connect; reportCallEnd measures
	 * from it.
	 */
	private long callStartTime;
	private NetHelper callUtils;
	private Chronometer chronometer;
	/**
	 * True when the dialled number matches the stored "BIVR" preference; such calls skip
	 * reportCallEnd's work entirely.
	 */
	private boolean bivrCall = false;
	private SensorManager sensorManager;
	String contactName = "";
	private Animation slideUpAnimation, slideDownAnimation;
	/**
	 * Guards reportCallEnd so its balance request runs at most once, even when several end paths
	 * run for the same call.
	 */
	public boolean endCallHandled = false;

	SensorEventListener proximitySensorListener = new SensorEventListener() {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// A reading below 1.0 counts as something near the screen and hides the call
			// container; any other reading shows it again. Exceptions are printed so a sensor
			// event cannot crash the activity.
			if (event.values[0] < 1.0f) {
				try {
					hideCallUi();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					showCallUi();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			Log.i("debug4", "sensor: " + event.sensor.getName() + ", values: "
					+ Arrays.toString(event.values));
		}

	};
	/**
	 * One receiver serves every action registered in registerReceivers and branches on the action
	 * string.
	 */
	private BroadcastReceiver callReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			callUtils.logMessage("found message from broadcastwith action"
					+ intent.getAction());
			if (intent.getAction().equalsIgnoreCase(
					getString(R.string.registrationaction))) {

			} else if (intent.getAction().equalsIgnoreCase(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				// A connectivity change refreshes the offline label shown by
				// updateRegistrationVisibility.
				updateRegistrationVisibility();
			} else if (intent.getAction().equalsIgnoreCase(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				updateRegistrationVisibility();
			} else if (intent.getAction().equalsIgnoreCase(
					getString(R.string.bluetoothaction))) {
				callUtils.logMessage("got bluetooth action broadcast");
				// "bluetooth" says whether a headset is available and "bluetoothstatus" whether it
				// is connected; when unavailable the icon is dimmed whatever the status says.
				boolean available = intent.getExtras()
						.getBoolean("bluetooth");
				boolean connected = intent.getExtras().getBoolean(
						"bluetoothstatus");
				if (!available) {
					resetBluetoothIcon();
				} else {
					updateBluetoothIcon(connected);
				}
			} else if (intent.getAction().equalsIgnoreCase(
					getString(R.string.callbroadcast))) {
				// A call broadcast carries a numeric code and a message; the message is written to
				// the status line.
				int code = intent.getExtras().getInt("code");
				String msg = intent.getExtras().getString("msg");
				if (statusText != null && statusText.length() > 0) {
					statusText.setText(msg);
				}
				// Code 200 switches to the in-call layout; the listed failure codes close the
				// screen after a two-second pause on a background thread, posting finishAfterError
				// back to the UI thread because it changes views. Any other code only updates the
				// status text.
				if (code == 200) {
					onCallConnected();
				} else if (code == 900 || code == 901 || code == 400
						|| code == 500 || code == 600) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(2000);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										finishAfterError();
									}
								});
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						}
					}).start();
				}
			}
		}
	};
	/**
	 * Shows the cursor and moves it to the end of the text on each touch; returning false lets the
	 * EditText still handle the touch itself.
	 */
	private View.OnTouchListener cursorTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			numberEditText.setCursorVisible(true);
			int position = numberEditText.length();
			Selection.setSelection(numberEditText.getText(), position);
			return false;
		}
	};
	ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// We've bound to GplexVoip, cast the IBinder and get
			// GplexVoip instance
			GplexVoip.LocalBinder binder = (GplexVoip.LocalBinder) service;
			// Dialling starts here, so no call is placed until the bind has completed.
			voipService = binder.getService();
			callUtils.logMessage("service connection successful");
			placeCall();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			callUtils.logMessage("service connection disconnected");
			// Clearing the reference makes the null checks skip any later service calls.
			voipService = null;
		}
	};

	/**
	 * Tones are dropped silently while the service is not bound.
	 */
	private void sendDtmf(int tone) {
		if (voipService != null) {
			voipService.sendDtmf(tone);
		}
	}

	private void updateBluetoothIcon(boolean connected) {
		if (bluetoothLayout != null) {
			callUtils.logMessage("setting ui bluetooth");
			// A zero-length alpha animation with fill-after sets the layout to full opacity and
			// keeps it there; the icon turns green only when connected.
			Animation alpha = new AlphaAnimation(0.2F, 1.0F);
			alpha.setDuration(0); // Make animation instant
			alpha.setFillAfter(true); // Tell it to persist after the animation
			// ends
			bluetoothLayout.startAnimation(alpha);
			bluetoothIcon.setImageResource(connected ? R.drawable.bluetooth_green
					: R.drawable.bluetooth_dim);
		}
	}

	/**
	 * Inserts the digit at the selection start, e.g. text "123" with the cursor at 1 and digit "9"
	 * gives "1923" with the cursor at 2; empty text just appends. The cursor is hidden afterwards.
	 */
	private void appendDigit(String digit) {
		EditText e = (EditText) findViewById(R.id.txtShowNumber);
		String curText = e.getText().toString();
		if (curText.length() == 0) {
			e.append(digit);
		} else {
			int selStart = e.getSelectionStart();
			e.setText(curText.substring(0, selStart) + digit
					+ curText.substring(selStart));
			e.setSelection(selStart + 1);
		}
		e.setCursorVisible(false);
	}

	private void resetBluetoothIcon() {
		if (bluetoothLayout != null) {
			// Same instant alpha trick in reverse, leaving the layout at 0.2 opacity with the dim
			// icon.
			Animation alpha = new AlphaAnimation(1.0F, 0.2F);
			alpha.setDuration(0); // Make animation instant
			alpha.setFillAfter(true); // Tell it to persist after the animation
			// ends
			bluetoothLayout.startAnimation(alpha);
			bluetoothIcon.setImageResource(R.drawable.bluetooth_dim);
		}

	}

	private void showContactName() {
		if (!contactName.equals("")) {
			nameText.setVisibility(nameText.VISIBLE);
			nameText.setText(contactName);
		}
	}

	/**
	 * Binds through the application context, which onDestroy also uses to unbind; does nothing if
	 * the service is already held.
	 */
	private void bindVoipService() {
		if (voipService == null) {
			callUtils.logMessage("binding service");
			Intent intent = new Intent(this, com.valtetro.voip.GplexVoip.class);
			getApplicationContext().bindService(intent, serviceConnection,
					Context.BIND_AUTO_CREATE);
			callUtils.logMessage("bind service called");
		}
	}

	private void unregisterCallReceiver() {
		try {
			// Unregistering a receiver that was never registered throws, so the exception is
			// caught here.
			unregisterReceiver(callReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Registers the same receiver once per action, so onReceive gets every one of them.
	 */
	private void registerReceivers() {
		try {
			registerReceiver(callReceiver, new IntentFilter(
					getString(R.string.registrationaction)));

			registerReceiver(callReceiver, new IntentFilter(
					getString(R.string.callbroadcast)));
			registerReceiver(callReceiver, new IntentFilter(
					getString(R.string.bluetoothaction)));

			IntentFilter i = new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION);
			i.setPriority(999999);
			IntentFilter imb = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
			imb.setPriority(2147483647);
			registerReceiver(callReceiver, i);
			registerReceiver(callReceiver, imb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wires the dial pad views of the in-call layout, so it must run after that layout is set in
	 * onCallConnected.
	 */
	@SuppressLint("NewApi")
	private void setupDialPad() {

		numberEditText = (EditText) findViewById(R.id.txtShowNumber);
		final LinearLayout diallayout = (LinearLayout) findViewById(R.id.linDial);
		final LinearLayout linDetails = (LinearLayout) findViewById(R.id.linDetails);
		final LinearLayout linDialPad = (LinearLayout) findViewById(R.id.linDialPad);
		final Button btnHide = (Button) findViewById(R.id.btn_hide);

		slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slideup);
		slideDownAnimation = AnimationUtils.loadAnimation(this,
				R.anim.slidedown);

		slideUpAnimation.setFillAfter(false);

		final ImageView dialimg = (ImageView) findViewById(R.id.imgDial);
		// On API levels above 13 the field is selectable, with the cursor hidden until touched;
		// older levels use TYPE_NULL to keep typed input out and show the cursor on click.
		if (android.os.Build.VERSION.SDK_INT > 13) {
			numberEditText.setTextIsSelectable(true);
			numberEditText.setOnTouchListener(cursorTouchListener);
			numberEditText.setCursorVisible(false);
		} else {
			numberEditText.setInputType(InputType.TYPE_NULL);
			numberEditText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					numberEditText.setCursorVisible(true);
				}
			});
		}

		final ImageButton btnBackSpace = (ImageButton) findViewById(R.id.px1);
		// With the cursor at the end, removes the last character; in the middle, removes the one
		// before the cursor, e.g. "1923" with the cursor at 2 gives "123" with the cursor at 1; at
		// position 0 nothing changes.
		btnBackSpace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText e = (EditText) findViewById(R.id.txtShowNumber);
				e.setCursorVisible(true);
				String curText = e.getText().toString();
				if (curText.length() != 0) {
					int selStart = e.getSelectionStart();
					if (selStart == curText.length()) {
						e.setText(curText.substring(0, selStart - 1));
						int p = e.getText().length();
						e.setSelection(p);
					} else if (selStart != 0) {
						e.setText(curText.substring(0, selStart - 1)
								+ curText.substring(selStart));
						e.setSelection(selStart - 1);
					}
				}
			}
		});
		// Clears all digits; returning false leaves the long press marked as not consumed.
		btnBackSpace.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				EditText e = (EditText) findViewById(R.id.txtShowNumber);
				e.setText("");
				return false;
			}
		});
		// Opens the pad only while the container is visible and the service is bound, hiding the
		// call details in its place.
		diallayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!containerHidden) {
					if (voipService != null) {
						btnBackSpace.setVisibility(btnBackSpace.VISIBLE);
						linDetails.setVisibility(linDetails.GONE);
						btnHide.setVisibility(btnHide.VISIBLE);
						linDialPad.setVisibility(linDialPad.VISIBLE);
						linDialPad.startAnimation(slideUpAnimation);
						dialimg.setImageResource(R.drawable.dial_grn);
					}
				}
			}
		});

		// Restores the details view and clears any digits typed into the pad.
		btnHide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!containerHidden) {

					linDetails.setVisibility(linDetails.VISIBLE);
					btnHide.setVisibility(btnHide.GONE);
					if (numberEditText != null) {
						numberEditText.setText("");
					}
					linDialPad.setVisibility(linDialPad.GONE);
					linDetails.startAnimation(slideUpAnimation);
					dialimg.setImageResource(R.drawable.dialpad);
					btnBackSpace.setVisibility(btnBackSpace.GONE);
				}
			}
		});

	}

	/**
	 * Queries the PhoneLookup filter URI with the encoded number and returns the display name of
	 * the first match, or an empty string when nothing matches.
	 */
	public String lookupContactName(Context context, String phoneNumber) {
		String name = "";

		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));

		String[] projection = new String[] { ContactsContract.PhoneLookup._ID,
				ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME };

		Cursor cursor = context.getContentResolver().query(uri, projection,
				null, null, null);
		try {
			if (cursor.moveToFirst()) {
				int personNameIdx = cursor
						.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);

				name = cursor.getString(personNameIdx);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return name;
	}

	/**
	 * Returns the fixed label "Myself" for any input.
	 */
	public String getMyselfLabel(String uriLabel) {
		return "Myself";
	}

	/**
	 * Used for both layouts: a click turns Bluetooth SCO off when connected and otherwise starts
	 * Bluetooth setup. The first icon state comes from the service, and is left unchanged when
	 * Bluetooth is available but not connected.
	 */
	public void setupBluetoothButton() {
		try {
			bluetoothLayout = (LinearLayout) findViewById(R.id.linBluetooth);
			bluetoothIcon = (ImageView) findViewById(R.id.imgBluetooth);
			bluetoothLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (voipService != null) {
						if (voipService.scoConnected) {
							voipService.setBluetoothSco(false);

						} else {
							voipService.initBluetooth();
						}
					}
				}
			});
			if (voipService != null) {
				if (voipService.scoConnected) {
					updateBluetoothIcon(true);
				} else if (!voipService.isBluetoothAvailable()) {
					resetBluetoothIcon();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Set on the current content view, so it is repeated after each setContentView.
	 */
	public void keepScreenOn() {
		getWindow().getDecorView().findViewById(android.R.id.content)
				.setKeepScreenOn(true);
	}

	/**
	 * The phone going off-hook for a normal call ends this VoIP call.
	 */
	public void handleOffhook() {
		endCall();
	}

	public void listenToPhoneState() {
		phoneStateListener = new CallStateListener();
		telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * The offline label is hidden only when an active network exists and is connected.
	 */
	public void updateRegistrationVisibility() {
		ConnectivityManager nw = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = nw.getActiveNetworkInfo();
		TextView oReg = (TextView) findViewById(R.id.txtoRegister);
		if (ni != null && ni.isConnected()) {
			oReg.setVisibility(oReg.GONE);
		} else {
			oReg.setVisibility(oReg.VISIBLE);
		}
	}

	public void reportCallEnd() {
		// A balance request is sent for connected calls or for calls older than 30 seconds by
		// whole-second division, e.g. 45000 ms gives 45 and qualifies, while 30999 ms gives 30 and
		// does not.
		if (!bivrCall & !endCallHandled) {
			HashMap<String, String> map = new HashMap<String, String>();
			if (voipService != null && (connected || (System.currentTimeMillis() - callStartTime) / 1000 > 30)) {
				voipService
						.requestBalance();
			}
			endCallHandled = true;
		}
	}

	/**
	 * Stops the timer, swaps to the end layout and shows the duration from the chronometer base,
	 * e.g. base 10000 and now 75500 gives 65500 ms, or 65 s. The activity finishes three seconds
	 * later from a background thread.
	 */
	public void showEndScreen() {
		if (chronometer != null) {
			chronometer.stop();
		}

		setContentView(R.layout.endcallscreen);
		keepScreenOn();
		TextView txtDuration = (TextView) findViewById(R.id.textView1);

		long elapsedMillis = SystemClock.elapsedRealtime()
				- chronometer.getBase();
		long elapsedSec = elapsedMillis / 1000;

		txtDuration.setText("Duration : "
				+ callUtils.formatTime("" + elapsedSec, true));
		reportCallEnd();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(3000);
					finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Does nothing while the service is unbound; otherwise hangs up, reports and closes at once
	 * without the end screen.
	 */
	public void endCall() {
		if (voipService != null) {
			voipService.hangUp();
			callEnded = true;
			if (chronometer != null) {
				chronometer.stop();
			}

			reportCallEnd();
			finish();
		}

	}

	/**
	 * The chronometer exists only after a connect, so connected calls get the end screen and calls
	 * that never connected close at once.
	 */
	public void hangupPressed(View v) {
		if (voipService != null)
			voipService.hangUp();
		callEnded = true;

		if (chronometer != null) {
			showEndScreen();
		} else {
			reportCallEnd();
			finish();
		}
	}

	public void setupSpeakerButton() {
		LinearLayout btnSpeaker = (LinearLayout) findViewById(R.id.linSpeaker);
		btnSpeaker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callUtils.logMessage("on click speaker");
				toggleSpeaker();
			}
		});
	}

	public void setupMuteButton() {
		LinearLayout btnMute = (LinearLayout) findViewById(R.id.linMute);
		btnMute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callUtils.logMessage("on click mute");
				toggleMute();
			}
		});
	}

	/**
	 * Same end handling as hangupPressed, but without hanging up.
	 */
	protected void finishAfterError() {
		callEnded = true;
		if (chronometer != null) {
			showEndScreen();
		} else {
			reportCallEnd();
			finish();
		}
	}

	protected void onCallConnected() {
		callUtils.logMessage("call connected");
		// Replaces the whole layout, so the views are looked up again and each button rewired; the
		// speaker icon and the hidden state are reapplied so they carry over from before the
		// connect.
		setContentView(R.layout.incomingtestdetails);
		keepScreenOn();
		setupSpeakerButton();
		setupDialPad();
		setupBluetoothButton();
		ImageView imgSpeaker = (ImageView) findViewById(R.id.imgSpeaker);
		imgSpeaker.setImageResource(voipService.speakerOn ? R.drawable.speker_grn : R.drawable.speker);

		if (containerHidden) {
			hideCallUi();
		} else {
			showCallUi();
		}
		setupMuteButton();
		numberText = ((TextView) findViewById(R.id.txtNumber));

		nameText = ((TextView) findViewById(R.id.txtName));
		numberText.setText(dialNumber);
		showContactName();
		callStartTime = System.currentTimeMillis();
		chronometer = (Chronometer) findViewById(R.id.chronometer);
		chronometer.setBase(SystemClock.elapsedRealtime());
		// The displayed timer counts from the moment of connection, not from dialling.
		chronometer.start();
		connected = true;
	}

	public void toggleSpeaker() {
		if (voipService != null) {
			callUtils.logMessage("speaker");
			// The speaker state lives in the service's speakerOn field, so it survives layout
			// swaps.
			voipService.speakerOn = !voipService.speakerOn;
			voipService.audioManager.setSpeakerphoneOn(voipService.speakerOn);
			ImageView imgSpeaker = (ImageView) findViewById(R.id.imgSpeaker);
			voipService.audioManager.setSpeakerphoneOn(voipService.speakerOn);
			imgSpeaker.setImageResource(voipService.speakerOn ? R.drawable.speker_grn : R.drawable.speker);
		}
	}

	public void toggleMute() {
		if (voipService != null) {
			// Reads the current mute state from GplexVoip's static getMute and sets the opposite.
			boolean newMute = !GplexVoip.getMute();
			voipService.setMicMuted(newMute);
			callUtils.logMessage("mute");
			ImageView img = (ImageView) findViewById(R.id.imgMute);
			img.setImageResource(newMute ? R.drawable.mute_grn : R.drawable.mute);
		}
	}

	protected void placeCall() {
		voipService.dial(dialNumber);
		callStartTime = System.currentTimeMillis();
	}

	@Override
	public void onBackPressed() {
		// While the call is live and the container visible, back goes to the home screen;
		// otherwise back does nothing, since the default handling is never called.
		if (((LinearLayout) findViewById(R.id.linContainer)).getVisibility() == View.VISIBLE && !callEnded) {
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
		}
	}

	/**
	 * Keys are ignored while the container is hidden; star sends tone 10 and hash tone 11, the
	 * digits send their own value.
	 */
	public void onBtnClicked(View v) {
		if (!containerHidden) {
			String pressednumber = "";
			int dialnum = 0;
			if (v.getId() == R.id.p0) {
				pressednumber = "0";
				dialnum = 0;
			} else if (v.getId() == R.id.p1) {
				pressednumber = "1";
				dialnum = 1;
			} else if (v.getId() == R.id.p2) {
				pressednumber = "2";
				dialnum = 2;
			} else if (v.getId() == R.id.p3) {
				pressednumber = "3";
				dialnum = 3;
			} else if (v.getId() == R.id.p4) {
				pressednumber = "4";
				dialnum = 4;
			} else if (v.getId() == R.id.p5) {
				pressednumber = "5";
				dialnum = 5;
			} else if (v.getId() == R.id.p6) {
				pressednumber = "6";
				dialnum = 6;
			} else if (v.getId() == R.id.p7) {
				pressednumber = "7";
				dialnum = 7;
			} else if (v.getId() == R.id.p8) {
				pressednumber = "8";
				dialnum = 8;
			} else if (v.getId() == R.id.p9) {
				pressednumber = "9";
				dialnum = 9;
			} else if (v.getId() == R.id.phash) {
				pressednumber = "#";
				dialnum = 11;
			} else if (v.getId() == R.id.pstars) {
				pressednumber = "*";
				dialnum = 10;
			}
			if (numberEditText != null && !pressednumber.equalsIgnoreCase("")) {
				appendDigit(pressednumber);
			}
			sendDtmf(dialnum);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.calling);
		keepScreenOn();
		try {
			setupSpeakerButton();
			statusText = (TextView) findViewById(R.id.txtStatus);
			numberText = ((TextView) findViewById(R.id.txtNumber));
			nameText = ((TextView) findViewById(R.id.txtName));
			callUtils = new NetHelper(this);
			setupBluetoothButton();

			// The number to dial comes from the "dialnum" extra; any failure during setup finishes
			// the activity.
			dialNumber = getIntent().getExtras().getString("dialnum");

			String BIVRNumber = NetHelper.prefs.getString(
					"BIVR", "");
			// Compared case-insensitively with the stored "BIVR" number, which defaults to an
			// empty string.
			if (dialNumber.equalsIgnoreCase(BIVRNumber)) {
				bivrCall = true;
			}
			contactName = getMyselfLabel(dialNumber);
			if (contactName.equals("")) {
				contactName = lookupContactName(this, dialNumber);
			}
			showContactName();
			numberText.setText(dialNumber);

			registerReceivers();
			bindVoipService();

			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

			// Rate 0 is the fastest sensor delay constant.
			sensorManager.registerListener(proximitySensorListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), 0);
			listenToPhoneState();
		} catch (Exception e) {
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels the background call notification before the teardown below.
		callUtils.cancelNotifications();
		try {
			if (sensorManager != null) {
				sensorManager.unregisterListener(proximitySensorListener);
			}
			getApplicationContext().unbindService(serviceConnection);
			// Has its own try so a failing telephony unregister does not skip unregistering the
			// receiver.
			try {
				telephonyManager.listen(phoneStateListener,
						PhoneStateListener.LISTEN_NONE);
			} catch (Exception e) {

			}
			unregisterCallReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retval = true;
		// These four key codes end the call and consume the event; other keys are logged and
		// handled by default.
		if (6 == event.getKeyCode()) {
			endCall();
		} else if (126 == event.getKeyCode()) {
			endCall();
		} else if (127 == event.getKeyCode()) {
			endCall();
		} else if (85 == event.getKeyCode()) {
			endCall();
		} else {
			callUtils.logMessage("pressed " + keyCode);
			retval = super.onKeyDown(keyCode, event);
		}
		return retval;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		callUtils.cancelNotifications();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// While the call is still live, posts a notification whose intent brings this existing
		// activity back to the front; onRestart cancels it.
		if (!callEnded) {
			Intent noti = new Intent(getApplicationContext(),
					com.valtetro.voip.CommonCallControl.class);
			noti.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			callUtils.showNotification(
					getString(R.string.gplex_notification),
					"Call Going On", "Call running in background", noti, true);
		}
	}

	@Override
	protected void onUserLeaveHint() {
		callUtils.logMessage("user leaving hint");
	}

	public void hideCallUi() {
		((LinearLayout) findViewById(R.id.linContainer))
				.setVisibility(View.GONE);
		containerHidden = true;
		// A shown progress dialog is dismissed along with the hidden container.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void showCallUi() {
		((LinearLayout) findViewById(R.id.linContainer))
				.setVisibility(View.VISIBLE);
		containerHidden = false;
	}

	public class CallStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			callUtils.logMessage("state " + state);
			switch (state) {

			// Only the off-hook state acts; other states are only logged.
			case TelephonyManager.CALL_STATE_OFFHOOK:
				handleOffhook();
				break;

			default:
				break;

			}
		}
	}

}
