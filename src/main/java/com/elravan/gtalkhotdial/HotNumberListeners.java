/*
 * Handles the country choice and the login button for two screens, HotNumber and Login. Each
 * listener keeps whichever screen its constructor received and checks login first. For Login, the
 * button validates the input, builds the full phone number from the chosen dial code and starts
 * AccessNumberTask in mode 2. For HotNumber, it logs in on a worker thread and then opens Main or
 * Dial in the parent tab group.
 */
package com.elravan.gtalkhotdial;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.HashMap;

/*
 * The helpers of the oldest login screen (HotNumber), shown inside the tab groups.
 */

/** The country sets the dial code put before the typed number. */
class CountrySelectListener implements AdapterView.OnItemSelectedListener {
	private HotNumber screen;
	private Login login;

	CountrySelectListener(HotNumber screen, Spinner spinner) {
		this.screen = screen;
	}

	CountrySelectListener(Login login) {
		this.login = login;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (login != null) {
			// The position indexes login.countries, whose maps supply code and dialcode. The dial
			// code is what the login button later puts before the typed number.
			HashMap country = (HashMap) login.countries.get(position);
			login.countryIndex = position;
			login.countryCode = (String) country.get("code");
			login.defaultCountryCode = (String) country.get("dialcode");
			return;
		}
		screen.plusCode = "+1";
		screen.digitCode = "1";
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}

/**
 * HotNumber: logs in with the dial code, number and password; on success the tab shows its screen
 * for a logged-in user. Login: asks the service for the number's registered numbers.
 */
class LoginClickListener implements View.OnClickListener {
	private HotNumber screen;
	private Login login;
	private final EditText user;
	private EditText pass;

	LoginClickListener(HotNumber screen, EditText user, EditText pass) {
		this.screen = screen;
		this.user = user;
		this.pass = pass;
	}

	LoginClickListener(Login login, EditText user) {
		this.login = login;
		this.user = user;
	}

	@Override
	public void onClick(View v) {
		if (login != null) {
			// Non-digits are stripped, so "(555) 123-4567" becomes "5551234567".
			String number = user.getText().toString().replaceAll("[^0-9]", "");
			String password = login.passwordField.getText().toString().trim();
			// An empty country list also blocks login, since no dial code can have been chosen.
			if (number.length() == 0 || password.length() == 0 || login.countries.isEmpty()) {
				login.loginHelper.showToast("Please enter your mobile number and password");
				return;
			}
			login.newUserName = number;
			login.userPass = password;
			// Example: a dialcode of "44" and a number of "7700900123" give a phoneNumber of
			// "447700900123".
			login.phoneNumber = login.defaultCountryCode + number;
			login.showProgress();
			new AccessNumberTask(login, login, 2).execute();
			return;
		}
		// Here the prefix is digitCode, not plusCode.
		screen.userName = screen.digitCode + user.getText().toString().replaceAll("[^0-9]", "");
		screen.userPass = pass.getText().toString().trim();
		screen.progressDialog.setMessage("Please wait ....");
		screen.progressDialog.show();
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... none) {
				// The outcome is read back through screen.loggedIn, which becomes the task's
				// result.
				screen.fetchHotNumber(screen.userName, screen.userPass);
				return screen.loggedIn;
			}

			@Override
			protected void onPostExecute(Boolean loggedIn) {
				screen.progressDialog.dismiss();
				// On success, the next tab depends on the parent group: TabGroup2Activity opens
				// Main, and any other group opens Dial, both with the extra tab set to true.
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
