/*
 * Backs the call log screen. CallHistoryAdapter draws call records from a list of maps, each
 * holding a CallItem under "callitem", and SectionAdapter wraps it so a date header appears only
 * at the first record of each date. A tap on a record asks the screen to call again. The dialog
 * listeners dismiss their dialog, then place a GSM call through the screen's helper or a VoIP call
 * through its settings.
 */
package com.elravan.gtalkhotdial;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * The helpers of the older call log (CallLog).
 */

/** One call record (did, time, date, id, callnum, number, name) under its date header. */
class CallItem {
	final HashMap<String, String> row;
	final String dateHeader;

	CallItem(HashMap<String, String> row, String dateHeader) {
		this.row = row;
		this.dateHeader = dateHeader;
	}
}

/**
 * The call records, each {"callitem": CallItem}: name (tagged with the record id), number (tagged
 * with the number to call or text), date and duration, and the call icon.
 */
class CallHistoryAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	/**
	 * Each element must be a HashMap with a CallItem under "callitem", or callItem throws
	 * ClassCastException.
	 */
	private final ArrayList items;

	CallHistoryAdapter(Context context, ArrayList items, int headerId, String[] from, int[] to) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	CallItem callItem(int position) {
		return (CallItem) ((HashMap) items.get(position)).get("callitem");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given; otherwise inflates callhistoryrow without
		// attaching it to the parent.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.callhistoryrow, parent, false);
		HashMap<String, String> row = callItem(position).row;
		TextView name = (TextView) view.findViewById(R.id.txtName);
		// An empty or missing name falls back to the number; for example, name "" and number "555"
		// shows "555".
		name.setText(row.get("name") == null || row.get("name").length() == 0 ? row.get("number") : row.get("name"));
		name.setTag(row.get("id"));
		TextView number = (TextView) view.findViewById(R.id.txtNum);
		number.setText(row.get("number"));
		// The tag holds the raw number; VoipCallClickListener dials a TextView's tag, not its
		// text.
		number.setTag(row.get("number"));
		((TextView) view.findViewById(R.id.txtTime)).setText(row.get("date") + "   " + row.get("time"));
		return view;
	}
}

/** Shows a record's date header above it when the record before it has another one. */
class SectionAdapter extends BaseAdapter {
	private final CallHistoryAdapter adapter;

	SectionAdapter(LayoutInflater inflater, CallHistoryAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = adapter.getView(position, convertView, parent);
		String section = adapter.callItem(position).dateHeader;
		TextView header = (TextView) view.findViewById(R.id.example_text_view);
		header.setText(section);
		// The header shows at position 0 or when the date differs from the record before it; dates
		// A, A, B show headers at 0 and 2 only. GONE is set explicitly because a recycled row may
		// still show an old header.
		header.setVisibility(position == 0 || !section.equals(adapter.callItem(position - 1).dateHeader) ? View.VISIBLE : View.GONE);
		return view;
	}
}

/** A record asks to call its number again. */
class ItemClickListener implements AdapterView.OnItemClickListener {
	private final CallLog screen;

	ItemClickListener(CallLog screen) {
		this.screen = screen;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Passes the tapped row view, not the position or the record.
		screen.makeCall(view);
	}
}

/** Places the GSM call through the access number. */
class GsmCallClickListener implements View.OnClickListener {
	private final CallLog screen;
	private final String number;
	private final String notice;
	private final Dialog dialog;

	GsmCallClickListener(CallLog screen, String number, String notice, Dialog dialog) {
		this.screen = screen;
		this.number = number;
		this.notice = notice;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// The tel: prefix forms the call URI; placeCall shows the notice as a toast after starting
		// the call.
		screen.helper.placeCall("tel:" + number, notice);
	}
}

/** Places the VoIP call to the record's number. */
class VoipCallClickListener implements View.OnClickListener {
	private final CallLog screen;
	private final TextView number;
	private final Dialog dialog;

	VoipCallClickListener(CallLog screen, TextView number, Dialog dialog) {
		this.screen = screen;
		this.number = number;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// The number comes from the view's tag; a view with no tag throws NullPointerException at
		// toString.
		screen.settings.makeCall(number.getTag().toString());
	}
}

class CancelGsmCallListener extends ConfirmClickListener {
	CancelGsmCallListener(CallLog screen, Dialog dialog) {
		super(dialog);
	}
}

class CancelCallListener extends ConfirmClickListener {
	CancelCallListener(CallLog screen, Dialog dialog) {
		super(dialog);
	}
}

class CallLogMenuReceiver extends MenuKeyReceiver {
	CallLogMenuReceiver(CallLog screen) {
		super(screen);
	}
}

class InflaterFactory extends DefaultInflation {
	InflaterFactory(CallLog screen) {
	}
}
