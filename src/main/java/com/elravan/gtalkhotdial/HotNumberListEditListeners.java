/*
 * Drives the hot-number edit screen. HotNumberTask runs one server request off the main thread,
 * then dismisses the screen's progress dialog and either shows the error, shows the balance, or
 * reloads the rows and refreshes the adapter. The item listener opens the edit form for the tapped
 * row inside the tab group, and the balance listener only dismisses its dialog.
 */
package com.elravan.gtalkhotdial;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.HashMap;

/*
 * The helpers of the older hot-number edit list (HotNumberListEdit).
 */

/**
 * The edit list's server requests, off the main thread: no mode deletes the selected key, "sync"
 * fetches the list, "balance" asks the balance. The list then shows what is stored.
 */
class HotNumberTask extends AsyncTask<Void, Void, Boolean> {
	private final HotNumberListEdit screen;
	private final String mode;

	HotNumberTask(HotNumberListEdit screen, Activity parent, TabGroupActivity group, Activity host) {
		this(screen, parent, group, host, "");
	}

	HotNumberTask(HotNumberListEdit screen, Activity parent, TabGroupActivity group, Activity host, String mode) {
		this.screen = screen;
		this.mode = mode;
	}

	@Override
	protected Boolean doInBackground(Void... none) {
		if (mode.equals("sync")) return screen.fetchHotNumbers();
		if (mode.equals("balance")) return screen.fetchBalance();
		// Any other mode, including the four-argument constructor's default, deletes the selected
		// key.
		return screen.deleteHotNumber();
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		screen.progressDialog.dismiss();
		if (!ok) {
			// On failure the screen's statusMessage is shown as a toast, and the list is left as
			// it was.
			Toast.makeText(screen, screen.statusMessage, Toast.LENGTH_LONG).show();
		} else if (mode.equals("balance")) {
			screen.showBalance();
		} else {
			// Rows are cleared before reloading so entries are not added twice, and then the
			// adapter redraws.
			screen.hotNumberRows.clear();
			screen.loadHotNumbers();
			screen.adapter.notifyDataSetChanged();
		}
	}
}

/** A row opens the form for its key. */
class HotNumberItemClickListener implements AdapterView.OnItemClickListener {
	private final HotNumberListEdit screen;

	HotNumberItemClickListener(HotNumberListEdit screen) {
		this.screen = screen;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, String> row = (HashMap<String, String>) parent.getItemAtPosition(position);
		Intent form = new Intent(screen.getParent(), SetHotNumber.class);
		// col1 must hold an integer or parseInt throws. share becomes true only when col5 is
		// "true" in any letter case.
		form.putExtra("key", Integer.parseInt(row.get("col1")));
		form.putExtra("hotName", row.get("col2"));
		form.putExtra("hotNum", row.get("col3"));
		form.putExtra("share", "true".equalsIgnoreCase(row.get("col5")));
		((TabGroupActivity) screen.getParent()).startTab("SetHotNumber", form);
	}
}

class CloseBalanceListener implements DialogInterface.OnClickListener {
	CloseBalanceListener(HotNumberListEdit screen) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
