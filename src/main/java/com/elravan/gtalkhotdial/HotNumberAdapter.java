/*
 * Binds hot-number rows through SimpleAdapter's from/to mapping. Rows that wrap a HotNumberItem
 * under "item" carry no mapped keys, so this adapter fills the four text views from the item's own
 * row. Every row, of either kind, then gets the share flag as the tag of the key view.
 */
package com.elravan.gtalkhotdial;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The older hot-number rows: each row (col1 key, col2 name, col3 number, col4 dial number,
 * col5 share), given itself or as a HotNumberItem under "item", fills the key, name, number and
 * dial number views; the key view carries the share flag as its tag.
 */
public class HotNumberAdapter extends SimpleAdapter {
	/**
	 * The order matters: VIEWS[i] shows column col(i+1), so key count shows col1, name col2,
	 * number col3 and key col4.
	 */
	private static final int[] VIEWS = {R.id.hotNumberKeyCount, R.id.hotNumberName, R.id.hotNumberNumber, R.id.hotNumberKey};

	public HotNumberAdapter(Context context, ArrayList rows, int layout, String[] from, int[] to, boolean all, boolean isMaster) {
		super(context, (List<? extends Map<String, ?>>) rows, layout, from, to);
	}

	public HotNumberAdapter(Context context, ArrayList rows, int layout, String[] from, int[] to, boolean all, boolean isMaster, ArrayList list) {
		this(context, rows, layout, from, to, all, isMaster);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		Map<String, ?> row = (Map<String, ?>) getItem(position);
		if (row.get("item") instanceof HotNumberItem) {
			// rows given as items carry no from/to for the adapter to bind
			row = ((HotNumberItem) row.get("item")).row;
			for (int i = 0; i < VIEWS.length; i++) {
				((TextView) view.findViewById(VIEWS[i])).setText(String.valueOf(row.get("col" + (i + 1))));
			}
		}
		// Runs for both kinds of row; a missing col5 becomes the string "null".
		view.findViewById(R.id.hotNumberKeyCount).setTag(String.valueOf(row.get("col5")));
		return view;
	}
}
