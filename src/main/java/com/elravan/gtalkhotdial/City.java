/*
 * Shows a searchable list of city names received in the launching intent, along with an id, a
 * country index and an XML string from the same extras. Selection is handed to
 * CityItemClickListener, which receives this activity.
 */
package com.elravan.gtalkhotdial;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class City extends Activity {
	/**
	 * Static, so the uppercased id stays readable from other classes after this activity is gone.
	 */
	public static String currentId;
	public String label = "";
	public String countryCode = "";
	public String xmlData = "";

	public List cityNames = new ArrayList();
	public int countryId;

	/**
	 * Each row maps col1 to the city name and col2 to its index as text, so the third city gets
	 * "2"; typing in searchCity filters through ListFilterWatcher.
	 */
	private boolean populateCityList() {

		ListView cityList = (ListView) findViewById(R.id.uCityList);
		ArrayList menuItems = new ArrayList();

		for (int i = 0; i < cityNames.size(); i++) {
			HashMap temp = new HashMap();
			temp.put("col1", (String) cityNames.get(i));
			temp.put("col2", new Integer(i).toString());

			menuItems.add(temp);

		}

		SimpleAdapter simpleAdapter = new SimpleAdapter(this, menuItems,
				R.layout.mydefaultlist, new String[] { "col1", "col2" },
				new int[] { R.id.cell1, R.id.cell2 });

		cityList.setAdapter(simpleAdapter);
		cityList.setTextFilterEnabled(true);

		EditText inputSearch = (EditText) findViewById(R.id.searchCity);

		inputSearch.clearFocus();
		inputSearch.addTextChangedListener(new ListFilterWatcher(this,
				simpleAdapter));

		cityList.setOnItemClickListener(new CityItemClickListener(this));

		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city);
		Bundle extras = getIntent().getExtras();
		// Without extras, nothing is populated and the list stays empty.
		if (extras != null) {
			currentId = extras.getString("id");

			currentId = currentId.toUpperCase();

			countryId = extras.getInt("countryId");
			// Country index 0 means US and 1 means CA; any other value leaves countryCode empty.
			if (countryId == 0) {
				countryCode = "US";
			} else if (countryId == 1) {

				countryCode = "CA";
			}
			cityNames = extras.getStringArrayList("city");
			xmlData = extras.getString("xml");
			populateCityList();
		}

	}
}
