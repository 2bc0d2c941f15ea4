/*
 * Holds one subscriber's dialling data from the PROJECTDIALER preferences and acts on it.
 * loadContacts parses the stored hot-number XML into dialItems, destItems and accessNumbers.
 * isHandledNumber checks an outgoing number against the access number, those hot numbers and
 * customer care, and records the destination and name it finds. The other methods place calls,
 * show toasts, read phone state and open the message screen, all through context. The no-argument
 * constructor leaves context and prefs null, and loadMappings(Context) fills both when context is
 * unset. accessList is the same list object as dialItems, so clearing or filling one changes the
 * other.
 */
package com.elravan.gtalkhotdial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.valtetro.voip.CallLogDbHelper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The older screens' dialling helper: the account and the hot numbers kept in the PROJECTDIALER
 * preferences (the hot-number reply of the older service, as XML), messages and GSM calls.
 */
public class DialerHelper {
	Context context;
	/**
	 * Holds only the last value passed to updateStatus; getStatus reads the phone directly
	 * instead.
	 */
	int callState = TelephonyManager.CALL_STATE_IDLE;
	SharedPreferences prefs;

	/** Hot numbers: key, dialNumber (the number to dial for it) and name. */
	public ArrayList<HashMap<String, String>> dialItems = new ArrayList<HashMap<String, String>>();
	/** Hot numbers and speed dials: destNumber and name. */
	public ArrayList<HashMap<String, String>> destItems = new ArrayList<HashMap<String, String>>();
	/**
	 * loadContacts refills these from the keys loadMappings reads: userId from userName, didNumber
	 * from accessNumber, careNumberOne from customerCare, careNumberTwo from cusCareGlobal.
	 */
	public String careNumberOne = "", careNumberTwo = "", userId = "", didNumber = "";

	/** Speed dials: key, dialNumber, destNumber and name. */
	public ArrayList<HashMap<String, String>> accessNumbers = new ArrayList<HashMap<String, String>>();
	/** The hot numbers, for telling which dialled numbers go through the account. */
	public ArrayList<HashMap<String, String>> accessList = dialItems;
	/** The account and the call being placed, as isHandledNumber splits it. */
	public String accessNumber = "", userName = "", customerCareNumber = "", voipCareNumber = "", dialedNumber = "", contactName = "";

	public DialerHelper() {
	}

	public DialerHelper(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("PROJECTDIALER", Context.MODE_PRIVATE);
	}

	/** Reads the account and its hot numbers; false when no hot-number reply is stored. */
	public boolean loadMappings(Context context) {
		// Takes the given context only when none is set, so an existing context and its prefs are
		// kept.
		if (this.context == null) {
			this.context = context;
			prefs = context.getSharedPreferences("PROJECTDIALER", Context.MODE_PRIVATE);
		}
		accessNumber = prefs.getString("accessNumber", "");
		userName = prefs.getString("userName", "");
		customerCareNumber = prefs.getString("customerCare", "");
		voipCareNumber = prefs.getString("cusCareGlobal", "");
		return loadContacts(context);
	}

	/**
	 * Whether an outgoing number is one of the account's calls: the access number followed by the
	 * destination ("ACCESS,NUMBER#"), a hot number's own dial number, or customer care. Sets the
	 * number to match and the destination and name of the call.
	 */
	public boolean isHandledNumber(String dialled) {
		String number = dialled == null ? "" : dialled.replace("tel:", "");
		// Checked first, and skipped when no access number is set. The rest of the number loses
		// its commas and #: access 100 and tel:100,555# give dialedNumber 555.
		if (accessNumber.length() > 0 && number.startsWith(accessNumber)) {
			dialedNumber = number.substring(accessNumber.length()).replaceAll("[,#]", "");
			contactName = nameOf(dialedNumber);
			return true;
		}
		for (HashMap<String, String> hot : accessList) {
			if (number.equals(hot.get("dialNumber"))) {
				// A match overwrites accessNumber with this dial number, so later calls test the
				// prefix against it.
				accessNumber = number;
				dialedNumber = hot.get("destinationNumber");
				contactName = hot.get("name");
				return true;
			}
		}
		// Only an exact match counts as customer care; voipCareNumber is never checked here.
		if (customerCareNumber.length() > 0 && number.equals(customerCareNumber)) {
			dialedNumber = number;
			contactName = "Customer Care";
			return true;
		}
		// On no match, dialedNumber and contactName keep their previous values.
		return false;
	}

	private String nameOf(String number) {
		for (HashMap<String, String> dest : destItems) {
			if (number.equals(dest.get("destNumber"))) {
				return dest.get("name");
			}
		}
		// An unknown number gets an empty name rather than null.
		return "";
	}

	/** Stores a GSM call: uid, did, duration in seconds, date in ms, number, name. */
	public void saveCallRecord(HashMap<String, String> call, Context context) {
		new VoipCaller(context).saveCallLog(call);
	}

	/**
	 * Reads the account and the stored hot-number XML into the lists. Returns false when no XML
	 * reply is stored.
	 */
	public boolean loadContacts(Context context) {
		userId = prefs.getString("userName", "");
		didNumber = prefs.getString("accessNumber", "");
		careNumberOne = prefs.getString("customerCare", "");
		careNumberTwo = prefs.getString("cusCareGlobal", "");
		// All three lists are cleared before parsing, so a parse failure leaves them empty or
		// partly filled.
		dialItems.clear();
		destItems.clear();
		accessNumbers.clear();
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(prefs.getString("hotnumber", ""))));
			// Both lists feed destItems. hotNumbers rows also go to dialItems, and so to
			// accessList; speedNumbers rows go to accessNumbers.
			for (String list : new String[]{"hotNumbers", "speedNumbers"}) {
				NodeList lists = doc.getElementsByTagName(list);
				for (int l = 0; l < lists.getLength(); l++) {
					NodeList rows = lists.item(l).getChildNodes();
					for (int r = 0; r < rows.getLength(); r++) {
						HashMap<String, String> row = fields(rows.item(r));
						// Copies destinationNumber to destNumber, the key nameOf matches on. The
						// same map object goes into destItems and one other list.
						row.put("destNumber", row.get("destinationNumber"));
						destItems.add(row);
						(list.equals("hotNumbers") ? dialItems : accessNumbers).add(row);
					}
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static HashMap<String, String> fields(Node row) {
		HashMap<String, String> fields = new HashMap<String, String>();
		NodeList children = row.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			// Keys are child node names and values their text: <key>1</key> gives key → 1. A
			// repeated element keeps its last value.
			fields.put(children.item(i).getNodeName(), children.item(i).getTextContent());
		}
		return fields;
	}

	public void showMessage(String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/** Places a GSM call to the tel: URI and tells the user what is dialled. */
	public void placeCall(String telUri, String message) {
		Intent call = new Intent(Intent.ACTION_CALL, Uri.parse(telUri));
		// NEW_TASK lets the call start from a context that is not an activity.
		call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(call);
		showMessage(message);
	}

	/** Reads the account and its hot numbers and speed dials from the stored settings. */
	public void loadSettings() {
		loadMappings(context);
	}

	/** Messages and calls go from the screen, whose call records are in the call log's database. */
	public void attach(Activity screen) {
		context = screen;
		// db_version must hold an integer string, or parseInt throws NumberFormatException.
		CallLogDbHelper.getInstance(screen, screen.getString(R.string.db_name), Integer.parseInt(screen.getString(R.string.db_version))).getWritableDatabase();
	}

	public boolean isCallInProgress() {
		// Any state other than IDLE, ringing or off hook, counts as in progress.
		return getStatus() != TelephonyManager.CALL_STATE_IDLE;
	}

	public void showCallInProgress() {
		showMessage("A call is in progress");
	}

	/** The phone's call state (TelephonyManager.CALL_STATE_*). */
	public int getStatus() {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState();
	}

	/** Keeps the call state last read. */
	public void updateStatus(int status) {
		callState = status;
	}

	public boolean isRoaming() {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).isNetworkRoaming();
	}

	/** The account's access number can't be dialled directly ("D"), as the login stores it. */
	public boolean isCallRestricted() {
		// Matches D in either case; a missing setting means the access number is not restricted.
		return prefs.getString("accNumUse", "").equalsIgnoreCase("D");
	}

	public void showCallRestrictedNotice() {
		showMessage(context.getString(R.string.accblocked));
	}

	/** Opens the message screen addressed to the number. */
	public void sendSms(String number) {
		// Unlike placeCall, this adds no NEW_TASK flag, so context must be an activity, as attach
		// sets it.
		context.startActivity(new Intent(context, SendSms.class).putExtra("to", number));
	}
}
