/*
 * Two small bases shared by the older screens. The first is a broadcast receiver that opens its
 * activity's options menu on any broadcast it is registered for. The second is a LayoutInflater
 * factory that declines every view.
 */
package com.elravan.gtalkhotdial;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The menu key of the tab host, sent as the action-menu broadcast, opens a screen's options menu.
 */
class MenuKeyReceiver extends BroadcastReceiver {
	private final Activity screen;

	MenuKeyReceiver(Activity screen) {
		this.screen = screen;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent is not checked; the registration decides which broadcasts arrive here.
		screen.openOptionsMenu();
	}
}

/** The older screens' inflater factory: it leaves every view to the default inflation. */
class DefaultInflation implements LayoutInflater.Factory {
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		// Returning null makes the inflater create the view itself.
		return null;
	}
}
