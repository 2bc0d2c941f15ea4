/*
 * Hosts child activities inside one window through LocalActivityManager and keeps their ids in
 * order so back can unwind them. startTab pushes a child and shows its window. A child finishing
 * reaches finishFromChild, which destroys the top child and shows the one below. The menu key is
 * turned into a broadcast that the children listen for.
 */
package com.elravan.gtalkhotdial;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Window;

import java.util.ArrayList;

/**
 * A tab's activity group: startTab shows a child screen and keeps it on a stack; back, or a
 * child finishing, goes to the screen below, and the group finishes with its last child.
 */
public class TabGroupActivity extends ActivityGroup {
	/**
	 * Ids of the shown children, oldest first, with the last one on screen. Each id appears once,
	 * because startTab moves a repeated id to the end.
	 */
	private final ArrayList<String> ids = new ArrayList<String>();

	public void startTab(String id, Intent intent) {
		Window window = getLocalActivityManager().startActivity(id, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		// startActivity can return null, in which case the stack and the content are left
		// unchanged.
		if (window != null) {
			ids.remove(id);
			ids.add(id);
			setContentView(window.getDecorView());
		}
	}

	@Override
	public void finishFromChild(Activity child) {
		LocalActivityManager manager = getLocalActivityManager();
		// With one child or none left, the whole group finishes rather than showing an empty
		// screen.
		if (ids.size() <= 1) {
			finish();
			return;
		}
		manager.destroyActivity(ids.remove(ids.size() - 1), true);
		String id = ids.get(ids.size() - 1);
		// The child below is started again by its id with its own stored intent, so its window
		// becomes the content again.
		setContentView(manager.startActivity(id, manager.getActivity(id).getIntent()).getDecorView());
	}

	@Override
	public void onBackPressed() {
		if (ids.isEmpty()) {
			finish();
		} else {
			// Back finishes only the top child; the group then gets finishFromChild, which pops
			// the stack.
			getLocalActivityManager().getActivity(ids.get(ids.size() - 1)).finish();
		}
	}

	/** Opens the recharge (2) or SMS log (3) page of the access token. */
	void openPage(int mode, String accessToken) {
		Intent page = new Intent(this, HotDialBrowser.class);
		// Any mode other than 2 opens the SMS log path, and the token is appended as the "token"
		// query parameter.
		page.putExtra("link", getString(mode == 2 ? R.string.rechargePath : R.string.smsLogPath) + "?token=" + accessToken);
		startActivity(page);
	}

	/** The menu key reaches the child screens as the action-menu broadcast. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Returning true consumes the key, so no options menu opens here and the children
			// react to the broadcast action instead.
			sendBroadcast(new Intent(getString(R.string.actionmenupress)));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
