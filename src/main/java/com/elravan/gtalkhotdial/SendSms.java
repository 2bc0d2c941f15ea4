/*
 * Lets the user write a text message, choose a recipient number directly or from contacts, and
 * send it through an HTTP form post. onCreate loads the stored user name and password, builds the
 * progress dialog, and hands this activity to ContactPickListener and SendClickListener. A contact
 * pick returns through onActivityResult with request code 1. That handler lists the contact's
 * numbers and either fills numberField with the only one or shows a chooser. sendSms performs the
 * post and returns the raw response text.
 */
package com.elravan.gtalkhotdial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SendSms extends Activity {
	 DialerHelper notifier;
	View rootView;
	EditText numberField;
	
	/**
	 * Created in onCreate, so showProgress and hideProgress must not be called before then.
	 */
	private ProgressDialog progressDialog;
	String requestFailedMessage = "Request failed, check your internet connection";
 private SharedPreferences prefs;
 private boolean loggedIn = false;
 String wrongLoginMessage="Wrong account no or password,Please login again";
 String  userName="";
   String userPass="";

public String sendSms(String to,String text){
	  HttpClient httpclient = new DefaultHttpClient();
      // The endpoint comes from the smsPath string resource.
      HttpPost httppost = new HttpPost(getString(R.string.smsPath));
      
      
      
  // Seven form fields are posted: the service name, the stored credentials, the recipient, the
  // message text, and the app version and OS from string resources.
  List<NameValuePair> pairs = new ArrayList<NameValuePair>(2);
  pairs.add(new BasicNameValuePair("srv","sendSMS"));
  pairs.add(new BasicNameValuePair("phone",userName));
  pairs.add(new BasicNameValuePair("pass",userPass));
  pairs.add(new BasicNameValuePair("to",to));
  pairs.add(new BasicNameValuePair("text",text));
  pairs.add(new BasicNameValuePair("ver",getString(R.string.appVersion)));
  pairs.add(new BasicNameValuePair("os",getString(R.string.os)));
  for (int i=0;i<pairs.size();i++){
	  BasicNameValuePair pair=(BasicNameValuePair) pairs.get(i);
	  // The password is masked so it never reaches the log
	  String value="pass".equals(pair.getName())?"****":pair.getValue();
	  Log.d("debug4","name = "+pair.getName()+" & value is = "+value);
  }
  String result="";
  try {
	// If the fields cannot be encoded, the method returns an empty string without making any
	// request.
	httppost.setEntity(new UrlEncodedFormEntity(pairs));
} catch (UnsupportedEncodingException e) {
	e.printStackTrace();
	Log.d("debug4",String.valueOf(e.getMessage()));
	return "";
	
}
  try {
	HttpResponse response = httpclient.execute(httppost);
	 StringBuilder builder = new StringBuilder();
     BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
     // readLine drops line terminators, so a body of OK, newline, 12 is returned as OK12.
     for (String line = null; (line = reader.readLine()) != null;) {
         builder.append(line);
     }
     result=builder.toString();
     Log.d("debug4",result);
     return result;
  }
     catch (ClientProtocolException e) {
    	Log.d("error",String.valueOf(e.getMessage()));
    	e.printStackTrace();
    	
	}
     catch (IOException e) {
    	 Log.d("error",String.valueOf(e.getMessage()));
    	 e.printStackTrace();
	}
	// Reached only after a protocol or I/O failure, when result is still empty.
	return result;
}

public void showProgress(){
	// These settings are reapplied on each call before the single shared dialog is shown.
	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	progressDialog.setIndeterminate(true);
	progressDialog.setMessage("Please wait ....");
	progressDialog.setCancelable(true);
	progressDialog.show();
}
 public void hideProgress(){
	progressDialog.cancel();
}
 
 @Override
 public void onActivityResult(int reqCode, int resultCode, Intent data) {
 	super.onActivityResult(reqCode, resultCode, data);

 	// Only request code 1 with RESULT_OK is handled; any other result is ignored.
 	switch (reqCode) {
 	
 		case (1) :
 			if (resultCode == Activity.RESULT_OK) {
 			
 				
 			// A customcontact extra means the picker returned a contactid extra instead of a
 			// contact URI.
 			if(data.hasExtra("customcontact")){
 				AlertDialog.Builder builder = new AlertDialog.Builder(this);
 		        builder.setIcon(R.drawable.gtalk);
 		        Log.d("debug4","got name "+data.getExtras().getString("contactid"));
 		        
 		        builder.setTitle("Select a number");
 		        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
 		               this,
 		               android.R.layout.select_dialog_item);
 		        
 		       // The contact id is passed as a bound selection argument.
 		       Cursor contactCursor = getContentResolver().query(
 		    			Phone.CONTENT_URI,	null,
 		    			Phone.CONTACT_ID +" = ?",
 		    			new String[] { String.valueOf(data.getExtras().getString("contactid")) }
 		    			, null);
 		      Log.d("debug4","count ="+contactCursor.getCount());
 		  	while (contactCursor.moveToNext()) {
 		        	
 		  		String num=contactCursor.getString(contactCursor.getColumnIndex(Phone.NUMBER));
 		        	    	
 		        	adapter.add(num);  
 		        	Log.d("debug4","number");
 		  }
 		  contactCursor.close();
 		 builder.setAdapter(adapter,new ContactNumberPickListener(this,adapter));
 		
 		AlertDialog alert = builder.create();
 		// More than one number shows the chooser, exactly one fills numberField directly, and none
 		// leaves the field as it is.
 		if(adapter.getCount()>1) alert.show();
 		
 		else if(adapter.getCount()==1){
 			Log.d("debug4","setting");
 			numberField.setText(adapter.getItem(0));
 		}
 			}
 			else{
 				
 				// Otherwise the returned URI is queried, and its first row supplies the contact id
 				// used to look up phone numbers.
 				Uri contactData = data.getData();
 				 Cursor c =  managedQuery(contactData, null, null, null, null);
 				
 		         if (c.moveToFirst()) {
 		        	 String name=c.getString(c.getColumnIndex(PhoneLookup.DISPLAY_NAME));
 		        	 String id=c.getString(c.getColumnIndex(Contacts._ID));
 		        	
 		        	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
 		 		        builder.setIcon(R.drawable.gtalk);
 		 		       builder.setTitle("Select a number");
 		 		        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
 		 		               this,
 		 		               android.R.layout.select_dialog_item);
 		 		
 		 		       Cursor contactCursor = getContentResolver().query(
 		 		    			Phone.CONTENT_URI,	null,
 		 		    			Phone.CONTACT_ID +" = "+ id
 		 		    			
 		 		    			, null, null);
 		 		      
 		 		  	while (contactCursor.moveToNext()) {
 		 		        	
 		 		  		String num=contactCursor.getString(contactCursor.getColumnIndex(Phone.NUMBER));
 		 		        	    	
 		 		        	adapter.add(num);  
 		 		  }
 		 		  contactCursor.close();
 		 		 // This branch answers the chooser with NumberPickListener rather than
 		 		 // ContactNumberPickListener.
 		 		 builder.setAdapter(adapter,new NumberPickListener(this,adapter));
 		 		AlertDialog alert = builder.create();
 		 		if(adapter.getCount()>1) alert.show();
 		 		
 		 	
 		 			else if(adapter.getCount()==1)numberField.setText(adapter.getItem(0));
 		         }
 				
 				
 		
 			}
 			
 		}
 	
}
 }
@Override
protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The title bar must be removed before setContentView, as Android requires for window
	    // features.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.sendsms);
	    notifier = new DialerHelper(this);
	    rootView = getWindow().getDecorView();
	    progressDialog = new ProgressDialog(this);
	    prefs= getSharedPreferences(
	            "PROJECTDIALER", Context.MODE_PRIVATE);
	     userName=prefs.getString("userName", "");
	    userPass=prefs.getString("userPass", "");
	    

	    EditText msgField=(EditText)findViewById(R.id.etMessage);
	 numberField=(EditText)findViewById(R.id.etNum);
	 // An optional to extra pre-fills the recipient number.
	 if(getIntent().hasExtra("to")){
		 numberField.setText(getIntent().getExtras().getString("to"));
	 }
	   ImageView contactButton=(ImageView)findViewById(R.id.imgContact);
	   contactButton.setOnClickListener(new ContactPickListener(this));
	   Button sendButton=(Button)findViewById(R.id.btnSend);
	   // SendClickListener gets the message field, and it reaches the number field through this
	   // activity.
	   sendButton.setOnClickListener(new SendClickListener(this,msgField));
	   
}



}
