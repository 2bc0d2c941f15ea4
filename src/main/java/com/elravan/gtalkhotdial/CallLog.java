/*
 * Shows this user's stored call records from the lognumber table as a list grouped by day, and
 * lets the user call, text or delete an entry. refreshList rebuilds the list from the database
 * each time, turning each row into a CallItem and working out the string to dial from its access
 * number and dialed digits. Item taps are handed to ItemClickListener and context menu choices to
 * onContextItemSelected. makeCall resolves the number with resolveDialNumber, then opens a
 * confirmation dialog whose confirm button gets a GSM or VoIP listener, depending on the isVoip
 * preference. The inflater, dialogs and exit broadcast all come from getParent(), so the activity
 * relies on being embedded in a parent activity.
 */
package com.elravan.gtalkhotdial;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CallLog extends Activity {

	/** The callitems container **/
	private ArrayList callItems;

	/** The accessnumbers **/
	private ArrayList accessNumbers;

	/** The dial mappings **/
	private ArrayList dialMappings;

	/** The adapter. */
	private CallHistoryAdapter adapter;

	/** The section adapter. */
	private SectionAdapter sectionAdapter;

	/** The list view. */
	private SectionListView listView;

	/** The helper. */
	DialerHelper helper;

	/**
	 * Private PROJECTDIALER preference file, read for accessNumber, userName and the customer care
	 * numbers; isVoip is read from VoipCaller.prefs instead.
	 */
	private SharedPreferences prefs;

	public String accessNumber = "";

	/**
	 * Only rows whose uid equals this name are listed.
	 */
	public String userName = "";

	public String tableName = "lognumber";

	protected final LayoutInflater.Factory factory = new InflaterFactory(this);

	VoipCaller settings;

	private View layoutView;

	/**
	 * Clears callItems and refills it from rows of tableName for userName, newest _id first, then
	 * builds a new adapter pair and attaches it to the list view. listView is first assigned here,
	 * so onCreate must call this before it uses listView.
	 */
	private void refreshList() {

		callItems.clear();

		SQLiteDatabase appDatabase = openOrCreateDatabase("gTalkHotDial",
				SQLiteDatabase.OPEN_READWRITE, null);
		String where = "uid = ?";

		Cursor cursor = appDatabase.query(tableName,
				/* columns */null, where, new String[] { userName }, null, null, " _id DESC");
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int dateIndex = cursor.getColumnIndex("date");
				int timeIndex = cursor.getColumnIndex("time");
				int numberIndex = cursor.getColumnIndex("number");
				int didIndex = cursor.getColumnIndex("did");
				int nameIndex = cursor.getColumnIndex("name");
				int ridIndex = cursor.getColumnIndex("_id");
				String date = cursor.getString(dateIndex);
				String tim = cursor.getString(timeIndex);
				String num = cursor.getString(numberIndex);
				String did = cursor.getString(didIndex);
				String name = cursor.getString(nameIndex);
				int rid = cursor.getInt(ridIndex);

				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
				SimpleDateFormat sdf2 = new SimpleDateFormat(
						"MM-dd-yyyy hh:mm a");

				Log.d("debug4", "date :" + date);
				Log.d("debug4", "time :" + tim);

				// The date column holds epoch milliseconds; a non-numeric value throws here and
				// aborts the whole refresh.
				String nowDate = sdf2.format(new Date(Long.parseLong(date)));

				Calendar dd = Calendar.getInstance();
				dd.setTimeInMillis(Long.parseLong(date));
				Calendar today = Calendar.getInstance();
				Calendar yesterday = Calendar.getInstance();

				// Header choice: the same calendar day as now gives "Today", the day before gives
				// "Yesterday", and anything else gives the MM-dd-yyyy date.
				yesterday.add(Calendar.DAY_OF_YEAR, -1);

				String dateHeader = "";
				if (isSameDay(dd, today)) {

					dateHeader = "Today";

				} else if (isSameDay(dd, yesterday)) {

					dateHeader = "Yesterday";
				} else {

					dateHeader = sdf.format(new Date(Long.parseLong(date)));
				}

				boolean isAccessNumber = false;

				HashMap<String, String> hash = new HashMap<String, String>();
				hash.put("did", did);
				hash.put("time", formatDuration(tim));
				hash.put("date", nowDate);
				hash.put("id", rid + "");

				String callNumber = "";
				// Decides callNumber. For the user's access number, a two-digit number above 40 is
				// treated as a key and looked up in accessNumbers; a match replaces num and name
				// with the mapped destination and gives "did,45#", while no match leaves
				// callNumber as did alone. Other numbers, such as "12" or "5551234", give
				// "did,num#". Records made through any other number keep callNumber equal to did.
				if (did.equalsIgnoreCase(accessNumber)) {

					try {
						int ii = Integer.parseInt(num);
						// Text that isn't an int lands in the catch and leaves isAccessNumber
						// false, which leads to the "did,num#" form.
						if (ii > 40) {

							isAccessNumber = true;
						}
					} catch (Exception ex) {

					}

					if (num.length() == 2 && isAccessNumber) {

						// check the table and get the destination by key
						callNumber = did;
						for (int jj = 0; jj < accessNumbers.size(); jj++) {

							HashMap<String, String> hash2 = (HashMap<String, String>) accessNumbers
									.get(jj);

							String key = hash2.get("key");

							if (key.equalsIgnoreCase(num)) {

								callNumber = did + ","
										+ hash2.get("key") + "#";
								num = hash2.get("destNumber");
								name = hash2.get("name");

							}

						}

					} else {

						callNumber = did + "," + num + "#";
					}

				} else {

					callNumber = did;
				}

				hash.put("callnum", callNumber);
				hash.put("number", num);
				hash.put("name", name);
				HashMap hashitem = new HashMap();

				hashitem.put("callitem", new CallItem(hash, dateHeader));

				callItems.add(hashitem);

				cursor.moveToNext();
			}
		}

		cursor.close();
		appDatabase.close();
		if (callItems.size() > 0) {

			((TextView) findViewById(R.id.txtNoRecord)).setVisibility(View.GONE);
		} else {

			((TextView) findViewById(R.id.txtNoRecord))
					.setVisibility(View.VISIBLE);
		}

		// A new adapter and section adapter are created on every refresh instead of updating the
		// existing ones.
		adapter = new CallHistoryAdapter(this, callItems,
				R.id.example_text_view, new String[] {}, new int[] {});

		sectionAdapter = new SectionAdapter(getLayoutInflater(), adapter);

		// The list view is found by the resource name section_list_view in this class's package.
		listView = (SectionListView) findViewById(getResources().getIdentifier(
				"section_list_view", "id", getClass().getPackage().getName()));

		listView.setAdapter(sectionAdapter);
	}

	/**
	 * Opens SendSms with the tag stored on the row's txtNum view as the "to" extra.
	 */
	private void sendText(View v) {

		TextView txte = (TextView) v.findViewById(R.id.txtNum);
		String tag = txte.getTag().toString();

		Intent myIntent = new Intent(CallLog.this, SendSms.class);

		myIntent.putExtra("to", tag);

		startActivity(myIntent);

	}

	/**
	 * Compares era, year and day of year, so any two times on the same calendar day match; a null
	 * on either side gives false.
	 */
	private boolean isSameDay(Calendar date1, Calendar date2) {

		if (date1 == null || date2 == null) {
			return false;
		} else {

			if (date1.get(Calendar.ERA) == date2.get(Calendar.ERA)
					&& date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR)
					&& date1.get(Calendar.DAY_OF_YEAR) == date2
							.get(Calendar.DAY_OF_YEAR)) {
				return true;

			} else {

				return false;
			}
		}

	}

	/**
	 * Format duration.
	 * 
	 * @param time
	 *            the time
	 * @return the string
	 */
	private String formatDuration(String time) {

		// Turns a count of seconds into HH:MM:SS: 3725 gives 1 hour, remainder 125, so 2 minutes
		// and 5 seconds, "01:02:05". Hours of 100 or more print in full, and non-numeric text
		// throws NumberFormatException.
		Integer tim1 = new Integer(time);
		int tim = Integer.parseInt(time);

		int hours = (tim / 3600);
		int rem = (tim % 3600);
		int min = (rem / 60);
		int sec = (rem % 60);

		return (hours < 10 ? "0" : "") + hours + ":" + (min < 10 ? "0" : "")
				+ min + ":" + (sec < 10 ? "0" : "") + sec;
	}

	private void unregisterActionReceiver() {

		// Failures, such as unregistering a receiver that was never registered, are printed and
		// ignored.
		try {

			unregisterReceiver(actionReceiver);

		} catch (Exception ex) {

			ex.printStackTrace();
		}

	}

	/**
	 * The row id comes from the tag on txtName, and an empty tag skips the delete. The message
	 * uses "records" only when more than one row was removed, so zero rows reads "0 record
	 * deleted".
	 */
	private void deleteRecord(View v) {

		TextView txte = (TextView) v.findViewById(R.id.txtName);
		String id = (String) (txte).getTag();

		if (id.length() > 0) {

			int rowst;

			SQLiteDatabase appDatabase = openOrCreateDatabase("gTalkHotDial",
					SQLiteDatabase.OPEN_READWRITE, null);

			String whereClause = "_id = ?";

			rowst = appDatabase.delete(tableName, whereClause, new String[] { id });
			if (rowst > 1) {
				helper.showMessage(rowst + " records deleted ");

			} else {

				helper.showMessage(rowst + " record deleted ");

			}
			appDatabase.close();

			// update list
			refreshList();
		}

	}

	private void registerActionReceiver() {
		try {
			// Listens for the action named by the actionmenupress string resource and delivers it
			// to CallLogMenuReceiver.
			registerReceiver(actionReceiver, new IntentFilter(
					getString(R.string.actionmenupress)));
		} catch (Exception ex) {

			ex.printStackTrace();
		}
	}

	/**
	 * Maps a displayed number to the string to dial, in priority order. A dialMappings entry whose
	 * dialNumber matches returns its destNumber; otherwise an accessNumbers entry whose destNumber
	 * matches returns "accessNumber,key"; otherwise either care number returns the VoIP or regular
	 * care number according to isVoip; otherwise the result is "accessNumber,tag". Matching
	 * ignores case and stops at the first hit, so tag 5551234 with no mapping gives
	 * "accessNumber,5551234".
	 */
	public String resolveDialNumber(String tag) {

		boolean found = false;
		SharedPreferences prefs = VoipCaller.prefs;
		boolean isVoip = prefs.getBoolean("isVoip", false);
		String result = "";

		for (int k = 0; k < dialMappings.size(); k++) {

			HashMap<String, String> hs = (HashMap<String, String>) dialMappings
					.get(k);

			if (hs.get("dialNumber") != null) {

				if (hs.get("dialNumber").equalsIgnoreCase(tag)) {

					found = true;
					result = hs.get("destNumber");
					break;
				}

			}

		}

		if (!found) {

			for (int k = 0; k < accessNumbers.size(); k++) {

				HashMap<String, String> hs = (HashMap<String, String>) accessNumbers
						.get(k);

				if (hs.get("destNumber") != null) {

					if (hs.get("destNumber").equalsIgnoreCase(tag)) {

						result = helper.accessNumber + "," + hs.get("key");
						break;
					}

				}

			}

		}

		// An empty result, including one from a mapping whose destNumber is empty, falls through
		// to these defaults.
		if (result.equalsIgnoreCase("")) {

			// not found do normal then
			if(tag.equalsIgnoreCase(helper.customerCareNumber) || tag.equalsIgnoreCase(helper.voipCareNumber)){
				
				if(isVoip){
					
					result = helper.voipCareNumber;
				}else{
					
					result = helper.customerCareNumber;
				}
				
				
			}else{
				
				result = helper.accessNumber + "," + tag;
			}
		}

		return result;
	}

	protected void makeCall(View view) {

		SharedPreferences voipPrefs = VoipCaller.prefs;
		boolean isVoip = voipPrefs.getBoolean("isVoip", false);

		// check for voip
		if (!isVoip) {

			// The GSM branch needs no call in progress, no roaming and an imgCall view in the row.
			// The first two failures show a message; a missing imgCall silently does nothing.
			if (!helper.isCallInProgress()) {

				if (!helper.isRoaming()) {

					ImageView imgCall = (ImageView) view
							.findViewById(R.id.imgCall);

					if (imgCall != null) {

						TextView txt = (TextView) view
								.findViewById(R.id.txtNum);

						String tag = txt.getTag().toString();

						String num = resolveDialNumber(tag);
						Log.d("debug4", "num = " + num);
						// strs[0] is the text before the first comma and is shown as the access
						// number; with no comma it is the whole string.
						String[] strs = num.split(",");

						Rect rectgle = new Rect();
						Window win = getWindow();
						win.getDecorView()
								.getWindowVisibleDisplayFrame(rectgle);
						LayoutInflater inflater = (LayoutInflater) this
								.getParent().getSystemService(
										Context.LAYOUT_INFLATER_SERVICE);

						View layout = inflater.inflate(R.layout.customalert,
								null);

						// The dialog content is at least 90% of the visible window width.
						layout.setMinimumWidth((int) (rectgle.width() * 0.9f));

						final Dialog dialog = new Dialog(this.getParent());
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(layout);
						dialog.setCancelable(true);
						final Button send = (Button) dialog
								.findViewById(R.id.btn_answer);
						final Button cancel = (Button) dialog
								.findViewById(R.id.btn_hup);

						TextView txtMsg = (TextView) dialog
								.findViewById(R.id.txtMsg);

						String msgTxt = "Do you want to Call "
								+ ((TextView) view.findViewById(R.id.txtNum))
										.getTag() + "  through access number "
								+ strs[0] + "?";
						txtMsg.setText(msgTxt);

						// These care numbers come from the activity's own prefs, not
						// VoipCaller.prefs. The prompt changes only on a case-insensitive match
						// with the resolved num.
						String cusCare = prefs.getString("customerCare", "");
						String cusCareGlobal = prefs.getString("cusCareGlobal",
								"");

						if (num.equalsIgnoreCase(cusCare)
								|| num.equalsIgnoreCase(cusCareGlobal)) {

							msgTxt = "Call gTalk Customer Care?";
							txtMsg.setText(msgTxt);
						}

						String callNotify = "Calling to "
								+ ((TextView) view.findViewById(R.id.txtNum))
										.getTag() + " through access number "
								+ strs[0];

						// Only the regular care number changes the notification text;
						// cusCareGlobal keeps the "Calling to" text.
						if (num.equalsIgnoreCase(cusCare)) {

							callNotify = "Calling with gTalk HotDial";
						}

						send.setOnClickListener(new GsmCallClickListener(this,
								num, callNotify, dialog));

						cancel.setOnClickListener(new CancelGsmCallListener(
								this, dialog));

						dialog.show();

					}

				} else {

					helper.showMessage(getString(R.string.roaming_notice));
				}

			} else {

				helper.showCallInProgress();
			}

		} else {
			// check voip availability
			if (!settings.isVoipReady()) {

				helper.showMessage(getString(R.string.no_network_call));

			} else {

				Rect rectgle = new Rect();
				Window win = getWindow();
				win.getDecorView().getWindowVisibleDisplayFrame(rectgle);
				LayoutInflater inflater = (LayoutInflater) this.getParent()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				View layout = inflater.inflate(R.layout.customalert, null);

				layout.setMinimumWidth((int) (rectgle.width() * 0.9f));

				final Dialog dialog = new Dialog(this.getParent());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(layout);
				dialog.setCancelable(true);
				final Button send = (Button) dialog.findViewById(R.id.btn_answer);
				final Button cancel = (Button) dialog.findViewById(R.id.btn_hup);

				TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMsg);

				String msgTxt = "Do you want to Call "
						+ ((TextView) view.findViewById(R.id.txtNum)).getTag() + "?";
				txtMsg.setText(msgTxt);

				send.setOnClickListener(new VoipCallClickListener(this,
						((TextView) view.findViewById(R.id.txtNum)), dialog));
				cancel.setOnClickListener(new CancelCallListener(this, dialog));
				dialog.show();

			}

		}

	}

	/** Broadcast receiver for actionmode contextual menu *. */
	private BroadcastReceiver actionReceiver = new CallLogMenuReceiver(this);

	/*****************************************************************
	 * 
	 * Activity method Overrides
	 * 
	 *****************************************************************/

	@Override
	public void onBackPressed() {

		// Back does not finish this activity directly; it broadcasts "exitapp" through the parent,
		// which handles the exit.
		Intent i = new Intent("exitapp");
		this.getParent().sendBroadcast(i);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Titles are compared case-insensitively against the "Delete" and "Text" items added in
		// onCreateContextMenu, so renaming those items there breaks this dispatch.
		if (item.getTitle().toString().equalsIgnoreCase("delete")) {

			AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
					.getMenuInfo();

			// getView without a convertView builds a fresh row for the pressed position, so
			// deleteRecord and sendText can read the tags set on its views.
			View v = listView.getAdapter().getView(info.position, null, null);

			deleteRecord(v);

		} else if (item.getTitle().toString().equalsIgnoreCase("Text")) {

			AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
					.getMenuInfo();

			View v = listView.getAdapter().getView(info.position, null, null);

			sendText(v);
		}

		return super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		layoutView = LayoutInflater.from(getParent()).inflate(
				R.layout.calllog, null);
		setContentView(layoutView);

		prefs = getSharedPreferences("PROJECTDIALER", MODE_PRIVATE);

		accessNumber = prefs.getString("accessNumber", "");
		userName = prefs.getString("userName", "");
		settings = new VoipCaller(this.getParent());

		callItems = new ArrayList();

		accessNumbers = new ArrayList();

		dialMappings = new ArrayList();

		helper = new DialerHelper(getParent());
		// Settings must load before the helper's lists are taken below, and refreshList must run
		// before listView gets its listeners.
		helper.loadSettings();

		helper.attach(this);

		// The empty lists created above are replaced by the helper's lists, which refreshList and
		// resolveDialNumber read.
		dialMappings = helper.accessList;
		accessNumbers = helper.accessNumbers;

		refreshList();

		// listView is non-null only after refreshList has run.
		listView.setOnItemClickListener(new ItemClickListener(this));

		this.registerForContextMenu(listView);

		registerActionReceiver();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {

		menu.setHeaderTitle("Menu");
		menu.add(0, 0, 0, "Delete");
		menu.add(0, 1, 1, "Text");

	}

	@Override
	protected void onDestroy() {

		try {

			// The receiver registered in onCreate is removed here, so it is not left registered
			// after the activity ends.
			unregisterActionReceiver();

		} catch (Exception ex) {

			ex.printStackTrace();
		}

		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Rebuilds the list on return, so records saved while the activity was stopped appear.
		refreshList();

	}

}
