/*
 * Wires the hot-number list screen's taps, swipes, search box and sort controls to HotNumberList,
 * and runs its server requests in ServerRequestTask. Confirm dialogs either start a request or
 * open the SetHotNumber form as a tab in the parent group. Callers show the progress dialog before
 * starting a task, and onPostExecute always dismisses it. After a sync or delete succeeds, the
 * lists are reloaded and re-sorted before the outcome is reported. Sorting and filtering share the
 * screen's sortMode, searchActive flag and search box text, so every path that changes the lists
 * ends in showSorted: it sorts both lists and then reapplies the current filter.
 */
package com.elravan.gtalkhotdial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

/*
 * The helpers of the older hot-number list (HotNumberList), shown inside TabGroup3Activity.
 */

/**
 * The list's server requests, run off the main thread: "sync" (fetch the list), "delete" (the
 * selected key), "balance", or the "recharge" and "smslog" pages of an access token.
 */
class ServerRequestTask extends AsyncTask<Void, Void, Boolean> {
	private final HotNumberList screen;
	private final TabGroupActivity group;
	/**
	 * Picks both the request in doInBackground and the follow-up in onPostExecute, so both methods
	 * must agree on the same mode strings.
	 */
	private final String mode;

	ServerRequestTask(HotNumberList screen, Activity parent, TabGroupActivity group, Activity host, String mode) {
		this.screen = screen;
		this.group = group;
		this.mode = mode;
	}

	/**
	 * Runs on a worker thread. Each branch returns the screen method's Boolean as the request's
	 * success, which onPostExecute then reads on the main thread.
	 */
	@Override
	protected Boolean doInBackground(Void... none) {
		if (mode.equals("sync")) return screen.fetchHotNumbers();
		if (mode.equals("delete")) return screen.deleteHotNumber();
		if (mode.equals("balance")) return screen.fetchBalance();
		// Every other mode, recharge and smslog included, falls through to fetchAccessToken.
		return screen.fetchAccessToken();
	}

	/**
	 * The progress dialog is dismissed first, whatever the outcome, so a failed request never
	 * leaves it on screen.
	 */
	@Override
	protected void onPostExecute(Boolean ok) {
		screen.progressDialog.dismiss();
		// Only a successful sync or delete reloads and re-sorts the lists; balance and token
		// replies leave the lists as they are.
		if (ok && (mode.equals("sync") || mode.equals("delete"))) {
			screen.loadNumberLists();
			showSorted(screen);
		}
		// A failed login wins over every other outcome: even a successful request toasts
		// unusedMessage and logs out instead of showing its result. Otherwise a failure toasts
		// errorMessage, and a success follows the mode.
		if (screen.loginFailed) {
			Toast.makeText(screen, screen.unusedMessage, Toast.LENGTH_LONG).show();
			screen.logout();
		} else if (!ok) {
			Toast.makeText(screen, screen.errorMessage, Toast.LENGTH_LONG).show();
		} else if (mode.equals("balance")) {
			screen.showConfirmDialog();
		} else if (mode.equals("recharge") || mode.equals("smslog")) {
			// Example: mode "recharge" opens page 2 and "smslog" opens page 3, each handed
			// screen.accessToken.
			group.openPage(mode.equals("recharge") ? 2 : 3, screen.accessToken);
		}
	}

	/** Sorts both lists as chosen (0 key, 1 name) and shows them with the search text. */
	static void showSorted(HotNumberList screen) {
		// sortMode 1 sorts both lists by name; any other value, 0 included, sorts them by key.
		if (screen.sortMode == 1) {
			screen.sortHotList(screen.hotNumbers);
			screen.sortHotList(screen.speedNumbers);
		} else {
			screen.sortByKey(screen.hotNumbers);
			screen.sortByKey(screen.speedNumbers);
		}
		// The filter is reapplied after sorting so the visible rows take the new order. While
		// search is closed it gets an empty string rather than whatever text the box still holds.
		screen.filterList(screen.isNormalMode, screen.searchActive ? screen.searchBox.getText().toString() : "");
	}
}

/** One row of the list: a hot number or speed dial (col1 key, col2 name, col3 number, col4 dial number, col5 share). */
class HotNumberItem {
	final HashMap<String, String> row;
	final String section;

	HotNumberItem(HashMap<String, String> row, String section) {
		this.row = row;
		this.section = section;
	}
}

enum SwipeDirection {
	/** left to right: call */
	LR,
	/** right to left: message */
	RL
}

/** Tells a swipe across a row from a tap; the tap itself reaches the list's item click. */
class SwipeTouchListener implements View.OnTouchListener {
	/**
	 * Minimum horizontal travel in pixels between the down and up events for a swipe. A travel of
	 * 100 or less counts as a tap.
	 */
	private static final float MIN_DISTANCE = 100;
	private float downX;
	/**
	 * Stays null until an up event travels far enough. It is reset on every down, so a previous
	 * swipe never carries into the next tap.
	 */
	private SwipeDirection direction;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			direction = null;
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			// Example: down at x=50 and up at x=200 give a distance of 150, which exceeds 100, so
			// the direction is LR; an up at x=120 gives 70 and the direction stays null.
			float distance = event.getX() - downX;
			if (Math.abs(distance) > MIN_DISTANCE) {
				direction = distance > 0 ? SwipeDirection.LR : SwipeDirection.RL;
			}
		}
		// Returning false leaves the event unconsumed, so the list still handles the touch and can
		// fire its item click. swipeDetected and getDirection report the latest gesture only.
		return false;
	}

	boolean swipeDetected() {
		return direction != null;
	}

	SwipeDirection getDirection() {
		return direction;
	}
}

class HotTabClickListener implements View.OnClickListener {
	private final HotNumberList screen;

	HotTabClickListener(HotNumberList screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		screen.showHotNumberTab();
	}
}

class SpeedTabClickListener implements View.OnClickListener {
	private final HotNumberList screen;

	SpeedTabClickListener(HotNumberList screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		screen.showSpeedDialTab();
	}
}

/** The search icon opens the search box in place of the sort headers, or closes it. */
class SearchClickListener implements View.OnClickListener {
	private final HotNumberList screen;

	SearchClickListener(HotNumberList screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		// A tap on the icon while search is open closes the search instead of opening it.
		if (screen.searchActive) {
			screen.closeSearch();
			return;
		}
		// The flag is set before the box is shown because HotNumberSearchWatcher ignores text
		// changes while searchActive is false.
		screen.searchActive = true;
		screen.searchBox.setVisibility(View.VISIBLE);
		screen.searchBox.requestFocus();
		screen.nameSortView.setVisibility(View.GONE);
		screen.keySortView.setVisibility(View.GONE);
		screen.searchIcon.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
	}
}

/** The lists show the names that contain the search text. */
class HotNumberSearchWatcher implements TextWatcher {
	private final HotNumberList screen;

	HotNumberSearchWatcher(HotNumberList screen) {
		this.screen = screen;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Text changes made while searchActive is false do not refilter the lists.
		if (screen.searchActive) {
			screen.filterList(screen.isNormalMode, s.toString());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}

/** Sorts by key (0) or name (1) and keeps the choice; the edit list sorts its rows in place. */
class KeySortClickListener implements View.OnClickListener {
	/**
	 * Exactly one of screen and edit is set, depending on the constructor used; onClick checks
	 * edit first to decide which screen to sort.
	 */
	private HotNumberList screen;
	private HotNumberListEdit edit;
	final int sortMode;

	KeySortClickListener(HotNumberList screen) {
		this(screen, 0);
	}

	KeySortClickListener(HotNumberListEdit edit, TextView keySort, TextView nameSort) {
		this(edit, 0);
	}

	KeySortClickListener(HotNumberList screen, int sortMode) {
		this.screen = screen;
		this.sortMode = sortMode;
	}

	KeySortClickListener(HotNumberListEdit edit, int sortMode) {
		this.edit = edit;
		this.sortMode = sortMode;
	}

	@Override
	public void onClick(View v) {
		// The edit list sorts its own rows and redraws through its adapter. It does not touch the
		// saved preference or the list screen.
		if (edit != null) {
			if (sortMode == 1) edit.sortByName(edit.hotNumberRows);
			else edit.sortByKey(edit.hotNumberRows);
			edit.adapter.notifyDataSetChanged();
			return;
		}
		// For the list screen, the choice is kept on the screen and committed synchronously to
		// preferences under "sort". Both lists are then re-sorted and re-filtered.
		screen.sortMode = sortMode;
		screen.editor.putInt("sort", sortMode).commit();
		ServerRequestTask.showSorted(screen);
	}
}

/**
 * The same listener, fixed to sortMode 1 (by name).
 */
class NameSortClickListener extends KeySortClickListener {
	NameSortClickListener(HotNumberList screen) {
		super(screen, 1);
	}

	NameSortClickListener(HotNumberListEdit edit, TextView nameSort, TextView keySort) {
		super(edit, 1);
	}
}

/** The (hidden) sort spinner: "Sort By Serial" or "Sort By Name". */
class SortSpinnerListener implements AdapterView.OnItemSelectedListener {
	private HotNumberList screen;
	private HotNumberListEdit edit;

	SortSpinnerListener(HotNumberList screen, Spinner spinner) {
		this.screen = screen;
	}

	SortSpinnerListener(HotNumberListEdit edit, Spinner spinner, TextView keySort, TextView nameSort) {
		this.edit = edit;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// A selection equal to the list screen's current mode returns at once, so the preference
		// is not rewritten. Example: with sortMode 1, position 1 does nothing and position 0 sorts
		// by key. The edit list always re-sorts.
		if (screen != null && screen.sortMode == position) return;
		// The position doubles as the sort mode, so the spinner's entries must stay in the order
		// serial (0), name (1).
		KeySortClickListener sort = edit != null ? new KeySortClickListener(edit, position) : new KeySortClickListener(screen, position);
		sort.onClick(view);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}

/** A tap on a row: a swipe calls or messages, else a call, the form, or the offer to add. */
class HotItemClickListener implements AdapterView.OnItemClickListener {
	private final HotNumberList screen;

	HotItemClickListener(HotNumberList screen) {
		this.screen = screen;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the tapped view is passed on, not the position.
		screen.listitemclick(view);
	}
}

/**
 * Behaves exactly like the hot-list listener, so taps on either list reach listitemclick.
 */
class SpeedItemClickListener extends HotItemClickListener {
	SpeedItemClickListener(HotNumberList screen) {
		super(screen);
	}
}

/** Opens the form for the empty key that was tapped. */
class AddConfirmListener implements View.OnClickListener {
	private final HotNumberList screen;
	private final Dialog dialog;

	AddConfirmListener(HotNumberList screen, Dialog dialog) {
		this.screen = screen;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// The key is read from the row last clicked (screen.lastClickedView), so that field must
		// be set before this dialog is shown.
		TextView key = (TextView) screen.lastClickedView.findViewById(R.id.hotNumberKeyCount);
		// The form is started through the parent tab group, so it opens as a tab inside that
		// group.
		Intent form = new Intent(screen.getParent(), SetHotNumber.class);
		// Integer.parseInt throws NumberFormatException if the key cell does not hold a plain
		// integer.
		form.putExtra("key", Integer.parseInt(key.getText().toString()));
		// An empty name, an empty number and share false open the form blank for that key.
		form.putExtra("hotName", "");
		form.putExtra("hotNum", "");
		form.putExtra("share", false);
		((TabGroupActivity) screen.getParent()).startTab("SetHotNumber", form);
	}
}

/** Deletes the selected key on the server, then shows the list it answers. */
class DeleteConfirmListener implements View.OnClickListener {
	private final HotNumberList screen;
	private final Dialog dialog;

	DeleteConfirmListener(HotNumberList screen, Dialog dialog) {
		this.screen = screen;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// Progress is shown before the task starts; ServerRequestTask.onPostExecute dismisses it.
		screen.progressDialog.setMessage("Please wait ....");
		screen.progressDialog.show();
		TabGroupActivity group = (TabGroupActivity) screen.getParent();
		// The group is passed as the parent, group and host alike. The delete runs deleteHotNumber
		// and, on success, reloads and re-sorts the lists.
		new ServerRequestTask(screen, group, group, group, "delete").execute();
	}
}

/**
 * These cancel and dismiss listeners pass only the dialog to ConfirmClickListener.
 */
class AddCancelListener extends ConfirmClickListener {
	AddCancelListener(HotNumberList screen, Dialog dialog) {
		super(dialog);
	}
}

class DeleteCancelListener extends ConfirmClickListener {
	DeleteCancelListener(HotNumberList screen, Dialog dialog) {
		super(dialog);
	}
}

class CallCancelListener extends ConfirmClickListener {
	CallCancelListener(HotNumberList screen, Dialog dialog) {
		super(dialog);
	}
}

class ConfirmDismissListener extends ConfirmClickListener {
	ConfirmDismissListener(HotNumberList screen, Dialog dialog) {
		super(dialog);
	}
}

/**
 * Opens the list screen's options menu when the menu-key broadcast arrives, through
 * MenuKeyReceiver.
 */
class ActionReceiver extends MenuKeyReceiver {
	ActionReceiver(HotNumberList screen) {
		super(screen);
	}
}

/**
 * Inflates nothing itself: DefaultInflation.onCreateView returns null for every view.
 */
class HotNumberListInflaterFactory extends DefaultInflation {
	HotNumberListInflaterFactory(HotNumberList screen) {
	}
}
