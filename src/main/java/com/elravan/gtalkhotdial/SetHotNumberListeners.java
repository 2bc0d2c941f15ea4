/*
 * Listeners for the hot-number form. Cancel goes back, the contact button starts a contact pick
 * with request code 1, the spinner copies the selected item into screen.hotKey, and submit sends
 * the entry. They share state only through the SetHotNumber screen's fields. Submit fills name,
 * destinationNumber and shareEnabled before calling submitHotNumber, then reads loginFailed,
 * loginErrorMessage and statusMessage to report the outcome.
 */
package com.elravan.gtalkhotdial;

import android.content.Intent;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

/*
 * The helpers of the older hot-number form (SetHotNumber), shown inside TabGroup3Activity.
 */

/** Back to the list without saving. */
class CancelClickListener implements View.OnClickListener {
	private final SetHotNumber screen;

	CancelClickListener(SetHotNumber screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		screen.onBackPressed();
	}
}

/** Picks a contact (request 1). */
class ImportContactsClickListener implements View.OnClickListener {
	private final SetHotNumber screen;

	ImportContactsClickListener(SetHotNumber screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		// The pick runs over the whole contacts table, so the result that comes back to the screen
		// with request code 1 names a contact rather than a single phone number.
		screen.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1);
	}
}

/** The chosen position is the key sent. */
class PositionSelectedListener implements AdapterView.OnItemSelectedListener {
	private final SetHotNumber screen;

	PositionSelectedListener(SetHotNumber screen, Spinner position, EditText name, EditText number) {
		this.screen = screen;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition returns the adapter's object, and String.valueOf turns it into its
		// text, or into "null" if that item is null.
		screen.hotKey = String.valueOf(parent.getItemAtPosition(position));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}

/**
 * Sends the name and number (and the share flag) for the key, off the main thread; saved, the
 * form closes and the list shows the server's new list.
 */
class SubmitClickListener implements View.OnClickListener {
	private final SetHotNumber screen;
	private final EditText name;
	private final EditText number;

	SubmitClickListener(SetHotNumber screen, EditText name, EditText number) {
		this.screen = screen;
		this.name = name;
		this.number = number;
	}

	@Override
	public void onClick(View v) {
		screen.name = name.getText().toString().trim();
		screen.destinationNumber = number.getText().toString().trim();
		// Both fields are checked after trimming, so whitespace alone counts as empty and nothing
		// is sent.
		if (screen.name.length() == 0 || screen.destinationNumber.length() == 0) {
			Toast.makeText(screen, "Please enter the name and number", Toast.LENGTH_LONG).show();
			return;
		}
		screen.shareEnabled = screen.shareCheckBox.isChecked();
		screen.progressDialog.setMessage("Please wait ....");
		screen.progressDialog.show();
		// submitHotNumber runs on a worker thread, while the dialog and toasts are touched only in
		// onPostExecute, which runs on the main thread.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... none) {
				return screen.submitHotNumber();
			}

			@Override
			protected void onPostExecute(Boolean saved) {
				screen.progressDialog.dismiss();
				// A saved entry closes the form. On failure a login problem is checked first,
				// because it also logs the user out; any other failure shows the status message
				// and leaves the form open for another try.
				if (saved) {
					screen.finish();
				} else if (screen.loginFailed) {
					Toast.makeText(screen, screen.loginErrorMessage, Toast.LENGTH_LONG).show();
					screen.logout();
				} else {
					Toast.makeText(screen, screen.statusMessage, Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}
}

class HotNumberReceiver extends MenuKeyReceiver {
	HotNumberReceiver(SetHotNumber screen) {
		super(screen);
	}
}

class HotNumberViewFactory extends DefaultInflation {
	HotNumberViewFactory(SetHotNumber screen) {
	}
}
