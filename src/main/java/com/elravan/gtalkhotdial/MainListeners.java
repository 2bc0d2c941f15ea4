/*
 * Supplies the contacts-tab list behavior for Main: rows from a contacts cursor, a search that
 * re-queries the contacts provider, a click that opens the contact's numbers in Second within the
 * same tab group, and the menu-key receiver. The search watcher first runs ListFilterWatcher's
 * handling and then hands the text to Main.filterContacts. ContactFilterProvider answers each
 * filter query with a fresh cursor.
 */
package com.elravan.gtalkhotdial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.SimpleCursorAdapter;

/*
 * The helpers of the contact list that Main shows inside the contacts tab.
 */

/** The contact rows: display name and contact id. */
class ContactCursorAdapter extends SimpleCursorAdapter {
	ContactCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to) {
		super(context, layout, cursor, from, to);
	}
}

/** Filters the list as the search text changes, and shows "no results" when nothing matches. */
class ContactSearchWatcher extends ListFilterWatcher {
	private final Main screen;

	ContactSearchWatcher(Main screen, ContactCursorAdapter adapter) {
		super(adapter);
		this.screen = screen;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The base handler runs first, then Main receives the same text.
		super.onTextChanged(s, start, before, count);
		screen.filterContacts(s);
	}
}

/** Contacts with a phone number whose name contains the search text. */
class ContactFilterProvider implements FilterQueryProvider {
	private final Activity screen;

	ContactFilterProvider(Activity screen) {
		this.screen = screen;
	}

	@Override
	public Cursor runQuery(CharSequence constraint) {
		// Only contacts whose has_phone_number is '1' are returned, sorted by display name, and
		// the text is bound as an argument. Example: "ann" binds "%ann%" and matches "Joanne"; a
		// null constraint binds "%%", which matches every name.
		return screen.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
				"has_phone_number='1' AND " + ContactsContract.Contacts.DISPLAY_NAME + " like ?",
				new String[]{"%" + (constraint == null ? "" : constraint) + "%"}, "DISPLAY_NAME");
	}
}

/** A contact opens its numbers in the same tab. */
class ContactClickListener implements AdapterView.OnItemClickListener {
	private final Main screen;

	ContactClickListener(Main screen) {
		this.screen = screen;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A cursor-backed adapter returns its cursor moved to that row, so the reads below take
		// this contact's values.
		Cursor contact = (Cursor) parent.getItemAtPosition(position);
		Intent numbers = new Intent(screen, Second.class);
		numbers.putExtra("name", contact.getString(contact.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
		numbers.putExtra("contactid", contact.getString(contact.getColumnIndex(ContactsContract.Contacts._ID)));
		((TabGroupActivity) screen.getParent()).startTab("Second", numbers);
	}
}

/** The menu key of the tab host opens the contact list's options menu. */
class ContactsMenuReceiver extends MenuKeyReceiver {
	ContactsMenuReceiver(Main screen) {
		super(screen);
	}
}
