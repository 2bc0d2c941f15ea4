/*
 * Waits for a call to go off hook and then back to idle. It then passes the off-hook time to
 * BPReceiver.fetchCallInfo and unregisters itself from the TelephonyManager, so it reports one
 * call at most.
 */
package com.elravan.gtalkhotdial;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Follows one outgoing call: when it goes back to idle after being off hook, the receiver records
 * it and the watcher stops listening.
 */
class PhoneStateWatcher extends PhoneStateListener {
	private final BPReceiver receiver;
	private final TelephonyManager manager;
	/**
	 * Stays 0 until the phone goes off hook, so an idle report that comes before any call is
	 * ignored.
	 */
	private long callStart;

	PhoneStateWatcher(BPReceiver receiver, TelephonyManager manager) {
		this.receiver = receiver;
		this.manager = manager;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
			callStart = System.currentTimeMillis();
		} else if (state == TelephonyManager.CALL_STATE_IDLE && callStart != 0) {
			receiver.fetchCallInfo(callStart);
			manager.listen(this, PhoneStateListener.LISTEN_NONE);
		}
	}
}
