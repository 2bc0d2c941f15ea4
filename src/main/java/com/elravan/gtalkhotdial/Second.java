/*
 * Lists every phone number stored for one contact, identified by the contactid extra, under the
 * contact's name from the name extra. onCreate inflates the layout, loads the access number from
 * shared preferences, fills numbers from the contacts provider and maps each number to a row. It
 * then attaches touch, click and broadcast listeners that receive this activity and read its
 * public fields. When the activity is hosted inside a parent activity, the parent supplies the
 * context for inflation, dialogs and the adapter. The broadcast receiver registered at the end of
 * onCreate is removed in onDestroy.
 */
package com.elravan.gtalkhotdial;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneStateListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Second extends Activity {
	
	/**
	 * Loaded from preferences in onCreate, defaulting to an empty string when none is stored.
	 */
	public  String accessNumber ;
	
	public  List numbers=new ArrayList();
	public   int maxNumbers=50; 
	/**
	 * Starts at 1 and is set to 0 or 2 by onSlideCompleted.
	 */
	int currentTab=1;
	public float startX;
	public float startY;
	DialerHelper notifier;
	public VoipCaller ch;
	
	
	final void onSlideCompleted(SlideDirection direction) {

		// Only LEFT gives tab 0; every other direction, including null, gives tab 2.
		if (direction == SlideDirection.LEFT) {
			Log.d("debug4","sliding completed left");
			currentTab=0;
		}
		else
		{
			Log.d("debug4","sliding completed right");
			currentTab=2;
			
		}
	
	}
	
	
    protected void showEmptyAccessNumber() {
  	  notifier.showMessage("Access Number Empty ");
    }

	private void unregisterActionReceiver(){
		try{
			// A failure, such as the receiver not being registered, is only logged.
			unregisterReceiver(actionReceiver);	
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	private void registerActionReceiver(){
		try{
			 registerReceiver(actionReceiver,   new IntentFilter(getString(R.string.actionmenupress)));
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	 protected final LayoutInflater.Factory inflaterFactory = new ContactNumbersInflaterFactory(this);
	  private final PhoneStateListener callStateListener = new ContactNumbersCallStateListener(this); 
	  
	  private  BroadcastReceiver actionReceiver = new ContactNumbersMenuReceiver(this);

	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
	    // Inflation, DialerHelper and VoipCaller all use the parent activity's context, or this
	    // activity's when it stands alone.
	    Activity owner = getParent() != null ? getParent() : this;
	    View localView= LayoutInflater.from(owner).inflate(
	            R.layout.second, null);
	    setContentView(localView);
	    notifier = new DialerHelper(owner);
	    ch=new VoipCaller(owner);
	    SharedPreferences settings = getSharedPreferences("PROJECTDIALER",
	                Context.MODE_PRIVATE);
	    Boolean l_isRegistred =settings.getBoolean("setting",false);
	    
	    accessNumber=settings.getString("accessNumber", "");
	    
		
			TextView tv=(TextView)findViewById(R.id.textView1);
			ListView lv=(ListView) findViewById(R.id.numberList); 
			List<Map<String, String>> lMap = new ArrayList<Map<String, String>>();
			lv.setTextFilterEnabled(true);
			Log.d("debug4","second started");
			// Both are reset to NaN before ListTouchListener is attached.
			startX=Float.NaN;
			startY=Float.NaN;
			maxNumbers=50;
	
			tv.setText(getIntent().getExtras().getString("name"));
			
			
			String cid=getIntent().getExtras().getString("contactid");
			Cursor contactCursor = getContentResolver().query(
			Phone.CONTENT_URI,	null,Phone.CONTACT_ID +" = ?",
			new String[] { String.valueOf(getIntent().getExtras().getString("contactid")) }, null);
			// Adds one entry per phone number of the contact, and numbers keeps them in cursor
			// order.
			while (contactCursor.moveToNext()) {
				String num=contactCursor.getString(contactCursor.getColumnIndex(Phone.NUMBER));
					numbers.add(num);
				  }
			contactCursor.close();
			for (int ii=0;ii<numbers.size();ii++){
				Map<String, String> md=new HashMap<String, String>();
				md.put("col1", (String) numbers.get(ii));
				// col2 holds the zero-based position, so two numbers A and B give the rows {A, 0}
				// and {B, 1}.
				md.put("col2", (new Integer(ii)).toString());
				lMap.add(md);
			}

	// The two branches differ only in the adapter's context: this activity when it stands alone,
	// or its parent when embedded.
	if(getParent()==null){ 
				  Log.d("debug4","Adapter created");
				  
				SimpleAdapter adapter = new SimpleAdapter(this, lMap, R.layout.mylistnumber,
							new String[] { "col1", "col2" }, new int[] { R.id.cell1, R.id.cell2 });
					lv.setAdapter(adapter);
					
			} 
	else{
		Log.d("debug4","Adapter created tab");
		
		SimpleAdapter adapter = new SimpleAdapter(getParent(), lMap, R.layout.mylistnumber,
				new String[] { "col1", "col2" }, new int[] { R.id.cell1, R.id.cell2 });
		
		lv.setAdapter(adapter);
		
			}
	
	   
	    lv.setOnTouchListener(new ListTouchListener(this));
	lv.setOnItemClickListener(new ContactNumberClickListener(this)); 
	  // Registered last, after the list and its listeners are in place.
	  registerActionReceiver();
	  
	}
	   
	  
	@Override
	protected void onDestroy() {
		try{
			unregisterActionReceiver();
		}
		catch(Exception e){}
		super.onDestroy();
	}	
	
	
}
