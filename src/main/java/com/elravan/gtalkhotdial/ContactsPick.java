/*
 * Shows the device contacts that have a phone number, sorted by display name, in a list with a
 * search field. onCreate reads the contact cursor once to fill the parallel contactNames and
 * contactIds lists, then hands the same cursor to a cursor adapter that maps names and IDs to the
 * two row cells. Typing goes to a text watcher and a filter-query provider built with this
 * activity, and filterContacts counts matches to toggle the "no result" view. Back returns
 * RESULT_CANCELED, and pausing hides the soft keyboard.
 */
package com.elravan.gtalkhotdial;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactsPick extends Activity 
{

		// field to store the list of contacts
		public List contactNames;
		/**
		 * Parallel to contactNames: the entry at index i is the contact ID for the name at index
		 * i, both in display-name order.
		 */
		public List contactIds;
		boolean includeAll;
		boolean selectionMode;
		boolean multiSelect;
		
		
		public String filterText;
		
		private TextView noResultView;
		/**
		 * Mirrors whether noResultView is visible after the last filterContacts call.
		 */
		private boolean noResultShown;

		// initializing arrays
		public ContactsPick()
		{
			contactNames = new ArrayList();
			contactIds = new ArrayList();
			includeAll = true;
			selectionMode= false;
			multiSelect = false;
			filterText = "";
			noResultShown = false;
		}
		
		// custom layout inflater factory for the contact list
			protected final LayoutInflater.Factory inflaterFactory = new ContactsInflaterFactory(
					this);

		/**
		 * Not registered by any method of this class.
		 */
		private BroadcastReceiver contactsReceiver=new ContactsPickReceiver(this);

		// function to filter the contact list using the filter text
		final void filterContacts(CharSequence fText)
		{
			
			String filterCondition="";
			// Wraps the typed text for a substring match, so "an" becomes "%an%" and matches any
			// name containing it.
			String filterText = "%"+fText.toString()+"%";
			
			Log.d("debug4",filterText);
			filterText.toLowerCase();
			
			Cursor contacts;
			
			
			// Only contacts flagged as having a phone number are counted, matching the condition
			// used for the list itself.
			filterCondition = Contacts.HAS_PHONE_NUMBER+"='1' AND "+Contacts.DISPLAY_NAME.toLowerCase()+" like ?";
			
			contacts = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, 
					filterCondition,new String[] { filterText },Contacts.DISPLAY_NAME);
		
			// Only the count is used, so the cursor is closed straight away, and zero matches
			// shows the "no result" view.
			int count =contacts.getCount();
			contacts.close();
			
			Log.d("debug4",(new Integer(count)).toString());
			
			if(count==0){
				noResultShown = true;
				noResultView.setVisibility(View.VISIBLE);
			}
			else{
				noResultShown = false;
				noResultView.setVisibility(View.GONE);
			}
					
			
		}

		
		@Override
		public void onBackPressed()
		{
			  Intent result = new Intent();
			  // The empty result intent with RESULT_CANCELED tells the caller that no contact was
			  // picked.
			  setResult(RESULT_CANCELED, result);
			  finish();
			super.onBackPressed();
		}
		
		// on create contact picking screen
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.contactpick);
			
			// Set after setContentView, so the factory applies only to views inflated later, such
			// as list rows.
			getLayoutInflater().setFactory(inflaterFactory);
			ListView listView = (ListView)findViewById(R.id.listContact);
			
			noResultView = (TextView)findViewById(R.id.noResultShow);
			ArrayList<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();
		
			//creat a cursor to retrieve contacts & initialize it
			String condition = "has_phone_number='1'";
			Cursor phones = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, 
					condition,null ,Contacts.DISPLAY_NAME);
	
	
			// After this loop the cursor sits past its last row; the adapter below repositions it
			// for each row it draws.
			while (phones.moveToNext()) {
			int nameIndex = phones.getColumnIndex(Contacts.DISPLAY_NAME);
			int idIndex = phones.getColumnIndex(Contacts._ID);
			String name = phones.getString(nameIndex);
			String id = phones.getString(idIndex);
			
			contactNames.add(name);
			contactIds.add(id);
			
			HashMap<String, String> map = new HashMap<String, String>();
	        map.put("col1", name);
	        map.put("col2", id);
	        arraylist.add(map);
			}
			
			//Array list of columns to retrieve and map    
	        String[] columns = new String[] { Contacts.DISPLAY_NAME,Contacts._ID };
	        int[] views = new int[] { R.id.cell1,R.id.cell2 };
	          
	        ContactCursorAdapter mAdapter;
	        mAdapter = new ContactCursorAdapter(
	        		  this, R.layout.mydefaultlist, phones, columns, views
	        		);

		
			listView.setAdapter(mAdapter);
			 
			listView.setTextFilterEnabled(true);
			
			EditText sText =(EditText)findViewById(R.id.searchTxt);
			
			sText.clearFocus();
			sText.addTextChangedListener(new SearchTextWatcher(this, mAdapter));
			
			// The provider supplies a new cursor for each filter string the adapter receives from
			// the search watcher.
			mAdapter.setFilterQueryProvider(new ContactsFilterProvider(this));	   
	        listView.setOnItemClickListener(new ContactItemClickListener(this));
			
		}
		
		@Override
		protected void onPause()
		{
			//Hide the screen keyboard
			InputMethodManager inputManager =(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The soft keyboard is dismissed so it does not stay open once this screen is no
			// longer in front.
			inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(),  0);
			
			
			super.onPause();
		}
		

}
