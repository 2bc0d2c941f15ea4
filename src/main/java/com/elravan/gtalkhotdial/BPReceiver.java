/*
 * Watches outgoing calls and, when DialerHelper treats the dialed number as handled, stores the
 * number to look for in the system call log and the interception time, then registers a
 * PhoneStateWatcher for call-state changes. fetchCallInfo uses that stored state to find the
 * call's log entry newer than the start time and saves it through helper.saveCallRecord. If no
 * entry is found, it saves a record whose duration is measured from the given time. onReceive must
 * run first, because fetchCallInfo reads the context, helper, numberToMatch and startTime that
 * onReceive sets.
 */
package com.elravan.gtalkhotdial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class BPReceiver extends BroadcastReceiver {
	/**
	 * Number searched for in the call log: the helper's access number, or the customer care number
	 * when that was the one dialed.
	 */
	private String numberToMatch = "";

	private String dialerNumber = "";

	private Context context;

	DialerHelper helper;

	private ArrayList accessList;

	/**
	 * Wall-clock milliseconds at interception; only log entries dated after it can match.
	 */
	long startTime;

	/**
	 * aTime is a millisecond timestamp used only by the fallback record, for its date and for the
	 * duration measured up to now.
	 */
	public void fetchCallInfo(long aTime) {
		try {
			Log.d("debug4", "fetching info");
			String[] columns = new String[] { android.provider.CallLog.Calls._ID,
					android.provider.CallLog.Calls.NUMBER, android.provider.CallLog.Calls.DURATION,
					android.provider.CallLog.Calls.DATE };

			// startTime is joined into the SQL text while the number is bound as an argument;
			// ordering by _id with limit 1 returns only the oldest matching entry, so the loop
			// below reads at most one row.
			String where = "number = ? and date > "
					+ startTime;
			String[] whereArgs = new String[] { String.valueOf(numberToMatch) };
			Cursor cursor = context.getContentResolver().query(
					android.provider.CallLog.Calls.CONTENT_URI, columns, where, whereArgs,
					"_id ASC limit  1");
			boolean fetchResult = false;
			// retry while the call log has no entry for this call yet
			for (int i = 0; i < 200; i++) {
				if (cursor.getCount() == 0) {
					cursor.close();
					cursor = context.getContentResolver().query(
							android.provider.CallLog.Calls.CONTENT_URI, columns, where, whereArgs,
							"_id ASC limit  1");
				}
			}
			while (cursor.moveToNext()) {
				Log.d("debug4", "got result");
				int columnCount = cursor.getColumnCount();
				String time = cursor.getString(3);
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(Long.parseLong(time));
				Log.d("debug4", "number= " + helper.dialedNumber);
				HashMap<String, String> hash = new HashMap<String, String>();
				String rid = cursor.getString(0);
				hash.put("id", rid);
				hash.put("uid", helper.userName);
				hash.put("did", helper.accessNumber);
				hash.put("duration", cursor.getString(2));
				hash.put("date", cursor.getString(3));

				// When the customer care number was dialed, the record stores the VoIP care number
				// in its place and the name "Customer Care".
				hash.put("number",
						(helper.dialedNumber
								.equalsIgnoreCase(helper.customerCareNumber)) ? helper.voipCareNumber
								: helper.dialedNumber);
				hash.put(
						"name",
						(helper.dialedNumber
								.equalsIgnoreCase(helper.customerCareNumber)) ? "Customer Care"
								: helper.contactName);
				Log.d("debug4", helper.dialedNumber);
				fetchResult = true;
				helper.saveCallRecord(hash, context);
			}
			cursor.close();
			// Fallback when no log row matched: duration is (now - aTime) / 1000 in whole seconds,
			// so an aTime 65,400 ms ago gives "65". This record has no "id" entry and keeps the
			// number as dialed, even for customer care.
			if (fetchResult == false) {
				HashMap<String, String> hash = new HashMap<String, String>();
				hash.put("uid", helper.userName);
				hash.put("did", helper.accessNumber);
				long curTime = System.currentTimeMillis();
				long diffTime = curTime - aTime;
				hash.put("duration", (diffTime / 1000) + "");
				hash.put("date", aTime + "");
				hash.put("number", helper.dialedNumber);
				hash.put(
						"name",
						(helper.dialedNumber
								.equalsIgnoreCase(helper.customerCareNumber)) ? "Customer Care"
								: helper.contactName);
				Log.d("debug4", helper.dialedNumber);
				helper.saveCallRecord(hash, context);
			}
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
				Bundle b = intent.getExtras();
				String dialerNumber = intent
						.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				helper = new DialerHelper();

				// accessList is replaced only when the mappings load; otherwise it keeps its
				// previous value.
				if (helper.loadMappings(context)) {
					accessList = helper.accessList;
				}

				if (helper.isHandledNumber(dialerNumber)) {

					this.numberToMatch = helper.accessNumber;
					this.context = context;
					Log.d("debug4", "dialer number before");
					this.dialerNumber = helper.dialedNumber;
					if (this.dialerNumber
							.equalsIgnoreCase(helper.customerCareNumber)) {
						numberToMatch = helper.customerCareNumber;
					}
					Log.d("debug4", "dialer number after =" + helper.dialedNumber);
					startTime = Calendar.getInstance().getTimeInMillis();
					TelephonyManager mgr = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					// A new watcher is registered for each handled outgoing call and is given this
					// receiver, so it can reach the stored state.
					mgr.listen(new PhoneStateWatcher(this, mgr),
							PhoneStateListener.LISTEN_CALL_STATE);
				} else {
					Log.d("debug4", "Not Handled");
				}
			} else {
				Bundle b = intent.getExtras();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
