/*
 * Adds call helpers on top of NetHelper, using its prefs and context fields. isVoipReady combines
 * two stored flags with the network state. makeCall starts CommonCallControl from any context.
 * saveCallLog turns a map of strings into a CallLogEntry and stores it in the call-log database
 * under a uid.
 */
package com.elravan.gtalkhotdial;

import android.content.Context;
import android.content.Intent;

import com.valtetro.commonlib.NetHelper;
import com.valtetro.voip.CallLogDbHelper;
import com.valtetro.voip.CallLogEntry;
import com.valtetro.voip.CallType;

import java.util.HashMap;

/**
 * The older screens' call helper: NetHelper over the app's preferences, with the VoIP call and the
 * call log record.
 */
public class VoipCaller extends NetHelper {

	/**
	 * Indexed by the numeric "type" value of a call, so index 3 is missedCallUnseen.
	 */
	private static final CallType[] CALL_TYPES = {CallType.dialledCall, CallType.receivedCall, CallType.missedCall, CallType.missedCallUnseen};

	public VoipCaller(Context context) {
		super(context);
	}

	/** A VoIP call needs VoIP mode on, a registered account and a network. */
	public boolean isVoipReady() {
		return prefs.getBoolean("isVoip", false) && prefs.getBoolean("regStatus", false) && isNetworkAvailable();
	}

	/** Opens the call screen for the number, keeping only digits, '*' and '#'. */
	public void makeCall(String number) {
		Intent intent = new Intent(context, CommonCallControl.class);
		intent.putExtra("dialnum", number.replaceAll("[^0-9*#]", ""));
		// NEW_TASK lets the call screen start even when context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Stores a call under its uid: did, type (0 dialled, 1 received, 2 missed), duration in seconds, date in ms, number, name. */
	public void saveCallLog(HashMap<String, String> call) {
		CallLogDbHelper db = CallLogDbHelper.getInstance(context, context.getString(R.string.db_name), parseIntSafe(context.getString(R.string.db_version)));
		// A parsed type outside 0 to 3, for example 7, falls back to index 0 and is stored as a
		// dialled call.
		int type = parseIntSafe(call.get("type"));
		// date must parse as a long. Otherwise Long.parseLong throws before the trim and insert
		// below, and nothing is stored.
		CallLogEntry entry = new CallLogEntry(0, call.get("name"), call.get("number"), Long.parseLong(call.get("date")),
				CALL_TYPES[type < 0 || type >= CALL_TYPES.length ? 0 : type], call.get("duration"), call.get("did"));
		// The log for this uid is trimmed first, and only then is the new entry inserted.
		db.trimCallLog(call.get("uid"));
		db.insertCall(entry, call.get("uid"));
	}
}
