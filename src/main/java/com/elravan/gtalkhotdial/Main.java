/*
 * Acts as the entry activity group and routes each launch using the setting and loggedIn
 * preferences, the tab extra and any incoming data string. A dial request from a logged-in user is
 * rewritten to go through the saved access number: a notification is posted, the call is placed
 * and the activity finishes. A tab request shows the contacts that have phone numbers, with a
 * search box whose filtering also toggles a no-results view. The other routes forward to FrontView
 * or Setting. A menu broadcast receiver is registered in onCreate and onResume and unregistered in
 * onPause and onDestroy, and receiverRegistered keeps registration to one at a time.
 */
package com.elravan.gtalkhotdial;

import android.app.ActivityGroup;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Main extends ActivityGroup {

	/**
	 * Read from the store preference in the contacts branch of onCreate.
	 */
	public String storedNumber;
	/**
	 * Parallel lists: entry i of contactNames is the display name of the contact whose id is entry
	 * i of contactIds, in DISPLAY_NAME order.
	 */
	public List contactNames;
	public List contactIds;
	boolean settingEnabled;
	boolean dialRequested;
	boolean tabRequested;
	/**
	 * Holds the incoming data string, then the rewritten call URI once the dial branch runs.
	 */
	public String dialUri;
	private boolean noResultsShown = false;
	/**
	 * Assigned only in the contacts branch of onCreate, so filterContacts works only after that
	 * branch has run.
	 */
	private TextView noResultView;
	/**
	 * Prevents menuReceiver from being registered twice, since both onCreate and onResume try to
	 * register it.
	 */
	boolean receiverRegistered = false;
	private BroadcastReceiver menuReceiver = new ContactsMenuReceiver(this);

	public Main() {
		contactNames = new ArrayList();
		contactIds = new ArrayList();
		settingEnabled = true;
		dialRequested = false;
		tabRequested = false;
		dialUri = "";
	}

	/**
	 * Counts contacts with a phone number whose display name contains chars, and shows
	 * noResultView only when there are none; chars ann becomes the pattern %ann%, which matches
	 * Joanna. The cursor is only counted and closed; the list contents are left to the adapter.
	 */
	final void filterContacts(CharSequence chars) {
		String search = "%" + chars + "%";
		// the search text is passed as a selection argument, never spliced into the SQL
		Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, "has_phone_number='1' AND " + ContactsContract.Contacts.DISPLAY_NAME.toLowerCase() + " like ?", new String[] { search }, "DISPLAY_NAME");
		int count = cursor.getCount();
		cursor.close();
		Log.d("debug4", String.valueOf(count));
		if (count == 0) {
			noResultsShown = true;
			noResultView.setVisibility(View.VISIBLE);
		} else {
			noResultsShown = false;
			noResultView.setVisibility(View.GONE);
		}
	}

	/**
	 * unregisterReceiver throws when the receiver is not registered. The catch makes a second
	 * call, such as onPause followed by onDestroy, harmless, and the flag is reset only on
	 * success.
	 */
	private void unregisterMenuReceiver() {
		try {
			unregisterReceiver(menuReceiver);
			receiverRegistered = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On a normal start, onCreate and then onResume both call this. The flag makes the second call
	 * do nothing, so the receiver is registered once for the action named by actionmenupress.
	 */
	private void registerMenuReceiver() {
		try {
			if (!receiverRegistered) {
				registerReceiver(menuReceiver, new IntentFilter(getString(R.string.actionmenupress)));
				receiverRegistered = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void warnEmptyAccessNumber() {
		Toast.makeText(getApplicationContext(), "Access Number Empty ", Toast.LENGTH_LONG).show();
	}

	/**
	 * super is never called, so the back key does not finish this activity; instead, an exitapp
	 * broadcast is sent through the parent.
	 */
	@Override
	public void onBackPressed() {
		Intent broadcastIntent = new Intent("exitapp");
		getParent().sendBroadcast(broadcastIntent);
	}

	/**
	 * Routes by three inputs: the setting preference (default true), the tab extra and an incoming
	 * data string. Without a saved login, dialRequested is forced to false, so the call branch
	 * runs only for logged-in users. With setting off, every path leads to Setting. The receiver
	 * is registered at the end of every branch, including those that have already called finish.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = getSharedPreferences("PROJECTDIALER", MODE_PRIVATE);
		Boolean setting = prefs.getBoolean("setting", true);
		Boolean loggedIn = prefs.getBoolean("loggedIn", false);
		String accessNumber = prefs.getString("accessNumber", "");
		settingEnabled = setting;
		Intent intent = getIntent();
		tabRequested = intent.hasExtra("tab");
		if (!tabRequested && intent.getDataString() != null) {
			dialRequested = true;
			dialUri = intent.getDataString();
		}
		if (!loggedIn) {
			dialRequested = false;
		}
		if (settingEnabled && dialRequested) {
			if (accessNumber.length() != 0) {
				Intent frontActivity = new Intent(this, FrontView.class);
				startActivity(frontActivity);
				// substring(4) assumes a four-character scheme such as tel:. For example,
				// tel:5551234 with access number 18005550000 gives number 5551234 and dialUri
				// tel:18005550000,5551234#.
				String number = dialUri.substring(4);
				// dial the access number first, then the target number after the pause
				dialUri = new StringBuffer(dialUri).insert(4, accessNumber + ",") + "#";
				// ACTION_CALL places the call directly, without the dialer confirmation, and needs
				// the CALL_PHONE permission.
				Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse(dialUri));
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.gtalk).setTicker("Calling with Sample Dialer").setWhen(System.currentTimeMillis())
						.setContentTitle("Sample Dialer").setContentText(" Clear Voice").setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, Main.class), 0)).build();
				// Notification id 0 replaces any earlier notification posted with that id; tapping
				// it reopens Main.
				notificationManager.notify(0, notification);
				startActivity(phoneIntent);
				Toast.makeText(getApplicationContext(), "Calling to " + number + " through access number " + accessNumber, Toast.LENGTH_LONG).show();
				// finish removes this activity once the call has started.
				finish();
			} else {
				warnEmptyAccessNumber();
				Intent frontActivity = new Intent(this, FrontView.class);
				tabRequested = true;
				frontActivity.putExtra("setting", settingEnabled);
				startActivity(frontActivity);
				finish();
			}
		} else if (settingEnabled && tabRequested) {
			setContentView(R.layout.main);
			ListView listcontact = (ListView) findViewById(R.id.listContact);
			noResultView = (TextView) findViewById(R.id.noResultShow);
			ArrayList arrlist = new ArrayList();
			// Lists only contacts with a phone number, sorted by DISPLAY_NAME, matching the filter
			// used by filterContacts.
			Cursor contactCursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, "has_phone_number='1'", null, "DISPLAY_NAME");
			// Walking the cursor fills the parallel name and id lists; the same cursor is then
			// handed to the adapter.
			while (contactCursor.moveToNext()) {
				int namePos = contactCursor.getColumnIndex("display_name");
				int id = contactCursor.getColumnIndex("_id");
				String name = contactCursor.getString(namePos);
				String idValue = contactCursor.getString(id);
				contactNames.add(name);
				contactIds.add(idValue);
				HashMap contactMap = new HashMap();
				contactMap.put("col1", name);
				contactMap.put("col2", idValue);
				arrlist.add(contactMap);
			}
			String from[] = { "display_name", "_id" };
			int to[]= { R.id.cell1, R.id.cell2 };
			final ContactCursorAdapter mCursorAdapter1 = new ContactCursorAdapter(this, R.layout.mydefaultlist, contactCursor, from, to);
			listcontact.setAdapter(mCursorAdapter1);
			listcontact.setTextFilterEnabled(true);
			EditText searchTxt = (EditText) findViewById(R.id.searchTxt);
			searchTxt.clearFocus();
			searchTxt.addTextChangedListener(new ContactSearchWatcher(this, mCursorAdapter1));
			// Whenever the adapter filters, ContactFilterProvider is asked for the cursor to show.
			mCursorAdapter1.setFilterQueryProvider(new ContactFilterProvider(this));
			listcontact.setOnItemClickListener(new ContactClickListener(this));
			SharedPreferences pref = getSharedPreferences("PROJECTDIALER", MODE_PRIVATE);
			storedNumber = pref.getString("store", "");
			String s2 = "";
			if (storedNumber.compareTo(s2) != 0)
				;
		} else if (settingEnabled && !tabRequested) {
			Intent frontActivity = new Intent(this, FrontView.class);
			tabRequested = true;
			frontActivity.putExtra("setting", settingEnabled);
			startActivity(frontActivity);
		} else {
			Intent frontActivity = new Intent(this, Setting.class);
			frontActivity.putExtra("setting", settingEnabled);
			startActivity(frontActivity);
		}
		registerMenuReceiver();
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterMenuReceiver();
			receiverRegistered = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Hides the soft keyboard and unregisters the receiver, so menu broadcasts are received only
	 * while this activity is in the foreground.
	 */
	@Override
	protected void onPause() {
		InputMethodManager mgr = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
		unregisterMenuReceiver();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerMenuReceiver();
	}
}
