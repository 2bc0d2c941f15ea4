package com.elravan.gtalkhotdial;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

/*
 * The helpers of the oldest login screen (HotNumber), shown inside the tab groups.
 */

/** The country sets the dial code put before the typed number. */
class CountrySelectListener implements AdapterView.OnItemSelectedListener {
	private final HotNumber screen;

	CountrySelectListener(HotNumber screen, Spinner spinner) {
		this.screen = screen;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		screen.plusCode = "+1";
		screen.digitCode = "1";
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}

/** Logs in with the dial code, number and password; on success the tab shows its screen for a logged-in user. */
class LoginClickListener implements View.OnClickListener {
	private final HotNumber screen;
	private final EditText user, pass;

	LoginClickListener(HotNumber screen, EditText user, EditText pass) {
		this.screen = screen;
		this.user = user;
		this.pass = pass;
	}

	@Override
	public void onClick(View v) {
		screen.userName = screen.digitCode + user.getText().toString().replaceAll("[^0-9]", "");
		screen.userPass = pass.getText().toString().trim();
		screen.progressDialog.setMessage("Please wait ....");
		screen.progressDialog.show();
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... none) {
				screen.fetchHotNumber(screen.userName, screen.userPass);
				return screen.loggedIn;
			}

			@Override
			protected void onPostExecute(Boolean loggedIn) {
				screen.progressDialog.dismiss();
				if (!loggedIn) {
					Toast.makeText(screen, "Wrong account no or password,Please login again", Toast.LENGTH_LONG).show();
				} else if (screen.getParent() instanceof TabGroup2Activity) {
					((TabGroupActivity) screen.getParent()).startTab("Main", new Intent(screen, Main.class).putExtra("tab", true));
				} else {
					((TabGroupActivity) screen.getParent()).startTab("Dial", new Intent(screen, Dial.class).putExtra("tab", true));
				}
			}
		}.execute();
	}
}
