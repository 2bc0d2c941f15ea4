/*
 * Drives the SMS screen and its contact picker. The send button validates the recipient and the
 * text, sends in the background through SendSms.sendSms, and turns the XML reply into a toast. The
 * picker filters contacts as the user types and returns the chosen contact's name and id as its
 * result. A dialog of that contact's numbers then fills the recipient through
 * ContactNumberPickListener.
 */
package com.elravan.gtalkhotdial;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/*
 * The helpers of the older SMS screen (SendSms) and its contact picker (ContactsPick).
 */

/** Opens the contact picker; its choice comes back as result 1. */
class ContactPickListener implements View.OnClickListener {
	private final SendSms screen;

	ContactPickListener(SendSms screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		// Request code 1 marks the picker's result when it returns to SendSms.
		screen.startActivityForResult(new Intent(screen, ContactsPick.class), 1);
	}
}

/** Sends the text in the background and tells the service's answer. */
class SendClickListener implements View.OnClickListener {
	private final SendSms screen;
	private final EditText message;

	SendClickListener(SendSms screen, EditText message) {
		this.screen = screen;
		this.message = message;
	}

	@Override
	public void onClick(View v) {
		// to and text are final so the anonymous task can read them. Both are trimmed, so
		// whitespace-only input counts as empty.
		final String to = screen.numberField.getText().toString().trim();
		final String text = message.getText().toString().trim();
		if (to.length() == 0 || text.length() == 0) {
			Toast.makeText(screen, "Please enter the number and the message", Toast.LENGTH_LONG).show();
			return;
		}
		screen.showProgress();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... none) {
				return screen.sendSms(to, text);
			}

			@Override
			protected void onPostExecute(String reply) {
				screen.hideProgress();
				// Starts as requestFailedMessage, which stands if the reply cannot be parsed or
				// the first expected element is missing.
				String answer = screen.requestFailedMessage;
				try {
					Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(reply)));
					// A login element equal to "false" shows wrongLoginMessage instead of the
					// reply's msg.
					if (doc.getElementsByTagName("login").getLength() > 0 && doc.getElementsByTagName("login").item(0).getTextContent().equals("false")) {
						answer = screen.wrongLoginMessage;
					} else {
						// msg is assigned before status is read, so a reply without a status
						// element still shows msg but does not clear the box.
						answer = doc.getElementsByTagName("msg").item(0).getTextContent();
						// Only status "1" clears the message box; any other status leaves the text
						// in place.
						if (doc.getElementsByTagName("status").item(0).getTextContent().equals("1")) {
							message.setText("");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(screen, answer, Toast.LENGTH_LONG).show();
			}
		}.execute();
	}
}

/** The number chosen among a picked contact's numbers fills the recipient. */
class ContactNumberPickListener implements DialogInterface.OnClickListener {
	private final SendSms screen;
	private final ArrayAdapter<String> numbers;

	ContactNumberPickListener(SendSms screen, ArrayAdapter<String> numbers) {
		this.screen = screen;
		this.numbers = numbers;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which indexes the adapter the dialog shows, so the tapped entry is the number put in the
		// recipient field.
		screen.numberField.setText(numbers.getItem(which));
	}
}

/**
 * The same behavior under another name.
 */
class NumberPickListener extends ContactNumberPickListener {
	NumberPickListener(SendSms screen, ArrayAdapter<String> numbers) {
		super(screen, numbers);
	}
}

/** Filters the picker's list as the search text changes, and shows "no results" when nothing matches. */
class SearchTextWatcher extends ListFilterWatcher {
	private final ContactsPick screen;

	SearchTextWatcher(ContactsPick screen, ContactCursorAdapter adapter) {
		super(adapter);
		this.screen = screen;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The base handler runs first, then the picker receives the same text.
		super.onTextChanged(s, start, before, count);
		screen.filterContacts(s);
	}
}

/** The picker's search: contacts with a phone number whose name contains the text. */
class ContactsFilterProvider extends ContactFilterProvider {
	ContactsFilterProvider(ContactsPick screen) {
		super(screen);
	}
}

/** The chosen contact goes back to the caller as "customcontact" with its "contactid". */
class ContactItemClickListener implements AdapterView.OnItemClickListener {
	private final ContactsPick screen;

	ContactItemClickListener(ContactsPick screen) {
		this.screen = screen;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter returns its cursor moved to the tapped row, so the reads below take that
		// contact's values.
		Cursor contact = (Cursor) parent.getItemAtPosition(position);
		Intent result = new Intent();
		result.putExtra("customcontact", contact.getString(contact.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
		result.putExtra("contactid", contact.getString(contact.getColumnIndex(ContactsContract.Contacts._ID)));
		// finish delivers RESULT_OK and these extras to the activity that started the picker.
		screen.setResult(ContactsPick.RESULT_OK, result);
		screen.finish();
	}
}

/** Leaves every view to the default inflation. */
class ContactsInflaterFactory extends DefaultInflation {
	ContactsInflaterFactory(ContactsPick screen) {
	}
}

/** The picker's menu-key receiver; the picker does not register it. */
class ContactsPickReceiver extends MenuKeyReceiver {
	ContactsPickReceiver(ContactsPick screen) {
		super(screen);
	}
}
