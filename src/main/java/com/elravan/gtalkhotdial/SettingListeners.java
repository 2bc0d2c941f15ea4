/*
 * Listeners that walk the user through choosing an access number. Setting opens Country; a country
 * row fetches that country's access-number XML and opens City with the city names; a city row
 * opens Number with the same XML; and a number row stores the digits in the PROJECTDIALER
 * preferences and returns to Setting. The XML string travels between screens as the "xml" extra,
 * so every step works from the single response fetched at the country step. ListFilterWatcher
 * narrows a list while the user types.
 */
package com.elravan.gtalkhotdial;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Filterable;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.valtetro.commonlib.NetHelper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/*
 * The access-number picker of the older screens: Setting -> Country -> City -> Number.
 */

/** Opens the country list of the access-number picker. */
class SetHotNumberClickListener implements View.OnClickListener {
	private final Setting screen;

	SetHotNumberClickListener(Setting screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		screen.startActivity(new Intent(screen, Country.class));
	}
}

/**
 * USA and Canada load that country's cities and access numbers from the service, then list the
 * cities; the toll-free entries go straight to their number.
 */
class CountryItemClickListener implements AdapterView.OnItemClickListener {
	/**
	 * Both arrays are indexed by list position: rows 0 and 1 map to the country codes sent to the
	 * service, and TOLL_FREE is indexed by position minus 2 for rows 2 and 3.
	 */
	private static final String[] CODES = {"US", "CA"};
	private static final String[] TOLL_FREE = {"ustollfree", "catollfree"};
	private final Country screen;

	CountryItemClickListener(Country screen) {
		this.screen = screen;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// Rows from 2 on skip the network. Row 2 opens Number with city "ustollfree", row 3 with
		// "catollfree", each with an empty xml extra; TOLL_FREE holds entries for those two rows
		// only.
		if (position >= 2) {
			Intent number = new Intent(screen, Number.class);
			number.putExtra("city", TOLL_FREE[position - 2]);
			number.putExtra("xml", "");
			screen.startActivity(number);
			return;
		}
		final NetHelper helper = new NetHelper(screen);
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... none) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("srv", "getAccessNumbers");
				// position is final so that this background method can still pick CODES[position]
				// after onItemClick has returned.
				params.put("country", CODES[position]);
				return helper.fetchUrl(screen.getString(R.string.serverPath), true, params);
			}

			@Override
			protected void onPostExecute(String xml) {
				ArrayList<String> cities = new ArrayList<String>();
				try {
					// Every name element in the response becomes one city, in document order, and
					// the same XML is passed on so later screens can look up numbers without
					// another request.
					NodeList names = DocumentBuilderFactory.newInstance().newDocumentBuilder()
							.parse(new InputSource(new StringReader(xml))).getElementsByTagName("name");
					for (int i = 0; i < names.getLength(); i++) {
						cities.add(names.item(i).getTextContent());
					}
				} catch (Exception e) {
					Toast.makeText(screen, screen.getString(R.string.no_network_details), Toast.LENGTH_LONG).show();
					return;
				}
				Intent city = new Intent(screen, City.class);
				// countryNames must hold a String at the same index as the clicked row, and
				// countryId carries that row index itself.
				city.putExtra("id", (String) screen.countryNames.get(position));
				city.putExtra("countryId", position);
				city.putStringArrayListExtra("city", cities);
				city.putExtra("xml", xml);
				screen.startActivity(city);
			}
		}.execute();
	}
}

/** Filters the city list, or any list's adapter, as the search text changes. */
class ListFilterWatcher implements TextWatcher {
	private final Filterable adapter;

	ListFilterWatcher(City screen, SimpleAdapter adapter) {
		this(adapter);
	}

	ListFilterWatcher(Filterable adapter) {
		this.adapter = adapter;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each change reruns the adapter's filter with the full current text. Android's Filter
		// works asynchronously and refreshes the list once it is done.
		adapter.getFilter().filter(s);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}

/** A city lists its access numbers. */
class CityItemClickListener implements AdapterView.OnItemClickListener {
	private final City screen;

	CityItemClickListener(City screen) {
		this.screen = screen;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent number = new Intent(screen, Number.class);
		// Rows of the city adapter are maps, and the "col1" key holds the city name that Number
		// receives.
		number.putExtra("city", (String) ((Map) parent.getItemAtPosition(position)).get("col1"));
		// xmlData is the response forwarded from the country step, so Number needs no new request.
		number.putExtra("xml", screen.xmlData);
		screen.startActivity(number);
	}
}

/** The chosen number becomes the access number that Setting shows. */
class NumberClickListener implements AdapterView.OnItemClickListener {
	private final Number screen;
	private final List numbers;

	NumberClickListener(Number screen, List numbers) {
		this.screen = screen;
		this.numbers = numbers;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only digits are stored; for example, "+1 (800) 555-0100" becomes "18005550100".
		String number = ((String) numbers.get(position)).replaceAll("[^0-9]", "");
		SharedPreferences.Editor editor = screen.getSharedPreferences("PROJECTDIALER", Context.MODE_PRIVATE).edit();
		editor.putString("hNumber", number);
		editor.putBoolean("setting", true);
		// commit writes synchronously, so the new value is saved before Setting is started to show
		// it.
		editor.commit();
		Toast.makeText(screen, "Access number " + number + " selected", Toast.LENGTH_LONG).show();
		Intent setting = new Intent(screen, Setting.class);
		// CLEAR_TOP brings back an existing Setting and closes the screens above it on that stack,
		// and finish also ends this screen.
		setting.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		screen.startActivity(setting);
		screen.finish();
	}
}
