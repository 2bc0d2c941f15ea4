package com.elravan.gtalkhotdial;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class Country extends Activity
{
	// list of country names shown for selection
	public List countryNames;

	// initializing arrays
	public Country()
	{
		countryNames = new ArrayList();
	}

	// on create country select 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.country);
		
		// Entries appear in this order, and list positions follow it.
		countryNames.add("USA");
		countryNames.add("CANADA");
	
		countryNames.add("Toll free : USA");
		countryNames.add("Toll free : Canada");
		
		//creating object for ListView
		ListView listView= (ListView) findViewById(R.id.countryList);
		
		//Creating AdapterObject & set this to ListView
		listView.setAdapter(new ArrayAdapter(this,android.R.layout.simple_list_item_1,countryNames));
	
		// Item clicks are handled by CountryItemClickListener.
		listView.setOnItemClickListener(new CountryItemClickListener(this));
	}

}
