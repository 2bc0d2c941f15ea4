/*
 * Runs inside a parent tab group and lets the user add or edit one hot number, a name and
 * destination number stored at a numbered position, and send it to the server. onCreate reads the
 * credentials, limits and cached hot-number XML from the "PROJECTDIALER" preferences.
 * loadHotNumbers parses that cache into the hotKeys, hotNames and destinationNumbers lists, and
 * onCreate then either picks the first free position or takes the position and values from the
 * intent extras. submitHotNumber posts the form, checks login and srvStatus in the reply, and on
 * success fetches the whole list again and stores it under "hotnumber", so the next load sees the
 * change. Both parse paths go through parseLoginResponse, which also updates isMaster and
 * loginFailed.
 */
package com.elravan.gtalkhotdial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SetHotNumber extends Activity {
	
	private View rootView;
	/**
	 * Set in onCreate only when the parent is a TabGroup3Activity; its tabDepth is then set to 1.
	 */
	public TabGroup3Activity tabGroup3;
	ProgressDialog progressDialog;
	String name = "";
	String destinationNumber = "";
	/**
	 * Position sent as the "key" field; onCreate sets it from hotPosition after the position is
	 * chosen.
	 */
	String hotKey = "";
	
	private String userName = "";
	private String userPass = "";
	private String xml = "";
	/**
	 * The request sends share "1" only when this flag and isMaster are both true.
	 */
	boolean shareEnabled = false;
	
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Shared by both requests in submitHotNumber and cleared before each one is built.
	 */
	private List requestParams = new ArrayList(2);
	/**
	 * Stays 0 when adding and every position in the search range is taken.
	 */
	int hotPosition = 0;
	/**
	 * With maxHotNumbers, bounds the free-position search to startIndex up to startIndex +
	 * maxHotNumbers - 1, which is 1 to 40 with the defaults.
	 */
	private int startIndex = 1;
	String statusMessage;
	String hotName = "";
	String hotNumber = "";
	boolean share = false;
	CheckBox shareCheckBox;
	/**
	 * Positions up to this value are titled hot numbers and higher ones speed dials; onCreate
	 * reloads it from preferences with 40 as the default.
	 */
	int hotNumberCount = 40;
	boolean loginFailed = false;
	String loginErrorMessage = "Wrong account no or password,Please login again";
	private int maxHotNumbers = 40;
	DialerHelper parentHelper;
	TabGroupActivity tabGroup ;
	Activity parentActivity;
	private TabGroup3Activity tabGroup3Host;
	/**
	 * Loaded from preferences in onCreate, then replaced whenever a parsed reply carries a
	 * non-empty isMaster element.
	 */
	private boolean isMaster;
	/**
	 * These three lists are created in onCreate and filled by loadHotNumbers in document order.
	 */
	ArrayList hotKeys;
	ArrayList hotNames;
	ArrayList destinationNumbers;
	private Button cancelButton;
	
	private String serverUrl ;
	/**
	 * Registered at the end of onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver hotNumberReceiver = new HotNumberReceiver(SetHotNumber.this) ;
	
	 /**
	  * Request code 1 returns a contact URI; the first row's display name is copied into the name
	  * field, and any other code or a cancelled result leaves the form as it is.
	  */
	 @Override
	 public void onActivityResult(int reqCode, int resultCode, Intent data) {
		 super.onActivityResult(reqCode, resultCode, data);
		 switch (reqCode) {
		 case (1): 
			 if (resultCode == Activity.RESULT_OK) {
				 Uri contactData = data.getData();
				 Cursor c =  managedQuery(contactData, null, null, null, null);
				 // An empty cursor makes moveToFirst false, so the name field is left unchanged.
				 if (c.moveToFirst()) {
					 ((EditText) findViewById(R.id.setName)).setText(c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
				 }
			 }
			 break;
		 } 
	 }
	/**
	 * Returns false when there is no login element, or when the first one's text is not exactly
	 * "true"; only the second case also sets loginFailed. On success it reads isMaster. The
	 * accessNumber and customerCare values are only logged.
	 */
	private boolean parseLoginResponse(Document doc) {
		boolean loginCorrect = true;
	    NodeList  nl = doc.getElementsByTagName("login");
	    
	    if (nl.getLength() > 0) {
	    	String nodeValue = nl.item(0).getFirstChild().getNodeValue();
	        if(nodeValue.equals("true")){
	        NodeList  nl2 = doc.getElementsByTagName("accessNumber");
	        NodeList  nl3 = doc.getElementsByTagName("customerCare");
	        NodeList  nl5 = doc.getElementsByTagName("isMaster");
	        Node item = nl2.item(0);
	        if(item != null && item.getFirstChild() != null){
	        	
	        	Log.d("debug4","login true " +item.getFirstChild().getNodeValue());
	        }
	        
	        
	        
	        Node item3 = nl3.item(0);
	        Node item5 = nl5.item(0);
	        if(item3 != null && item3.getFirstChild() != null){
	        	String nodeValue4 = item3.getFirstChild().getNodeValue();
	        	Log.d("debug4","customer care");
	        }
	        // The isMaster comparison ignores case, unlike the login check; when the element is
	        // absent or empty, isMaster keeps its earlier value.
	        if(item5 != null && item5.getFirstChild() != null){
	        	String nodeValue4 = item5.getFirstChild().getNodeValue();
	        	if(nodeValue4.equalsIgnoreCase("true")){
	        	isMaster=true;
	        	Log.d("debug4","master true");
	        	}else {
	        		isMaster=false;
		        	Log.d("debug4","master false");
	        	}	
	        	Log.d("debug4","is master ");
	        }
	        }else{
	        		loginFailed = true;
	        		loginCorrect=false;
			}
	        
			
	    } else {
	    	loginCorrect = false;
	    }
		return loginCorrect;
	}
	
	/**
	 * Exceptions are caught, so unregistering a receiver that was never registered only prints a
	 * trace.
	 */
	private void unregisterHotNumberReceiver() {
		try {
			unregisterReceiver(hotNumberReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Listens for the action named by the actionmenupress string resource.
	 */
	private void registerHotNumberReceiver() {
		try {
			registerReceiver(hotNumberReceiver, new IntentFilter(getString(R.string.actionmenupress)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected final LayoutInflater.Factory viewFactory = new HotNumberViewFactory(SetHotNumber.this);
	/**
	 * Parses the cached "hotnumber" reply and appends each grandchild of every hotNumbers element
	 * to the lists, reading key, name and destinationNumber. It returns false only when
	 * parseLoginResponse rejects the cache; parse errors are printed and still give true. With
	 * nothing cached the default empty text does not parse, so the lists stay empty.
	 */
	private boolean loadHotNumbers() {
		SharedPreferences prefs = getSharedPreferences("PROJECTDIALER", MODE_PRIVATE);
		String xmlResponse = prefs.getString("hotnumber", "");
		Document doc;
		Boolean isLogin = false;
		String value = "";
		try {
			DocumentBuilderFactory docBF = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = docBF.newDocumentBuilder();
			InputSource is = new InputSource();
		    is.setCharacterStream(new StringReader(xmlResponse));
		    doc = db.parse(is);
			boolean loginSuccess = parseLoginResponse(doc);
			if(!loginSuccess ){
				loginFailed = true;
				return false;
			}
			NodeList nl = doc.getElementsByTagName("hotNumbers");
			for (int i = 0; i < nl.getLength(); i++) {
				
			    Node item = nl.item(i);
			    String name=item.getNodeName();
			    NodeList childs = item.getChildNodes();
			    for (int k = 0; k < childs.getLength(); k++) {
			    	Node child2 = childs.item(k);
				    name=child2.getNodeName();	
				    NodeList childs2 = child2.getChildNodes();
				   
				    for (int j = 0; j < childs2.getLength(); j++) {
				    	Node child3 = childs2.item(j);
				        String name2 = child3.getNodeName();		
				        if(name2.equals("key")){
				        	String key = child3.getFirstChild().getNodeValue();
				        	hotKeys.add(key);
				        }else if (name2.equals("dialNumber")){
				        	String dialNumber = child3.getFirstChild().getNodeValue();
				        }
				        else if (name2.equals("name")){
				        	// An empty name element has no child node, so it is stored as "" and
				        	// still adds an entry to hotNames.
				        	if(child3.getFirstChild() != null){
				        		value = child3.getFirstChild().getNodeValue();
				        	}else {
				        		value = "";
							}
				        	hotNames.add(value);
				        }
				        else if (name2.equals("destinationNumber")){
				        	String destinationNumber = child3.getFirstChild().getNodeValue();
				        	destinationNumbers.add(destinationNumber);
				        }
				    
				    }
				    if(value.equals("")){
				    
				    }
			    }
			}	
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	/**
	 * Blocking HTTP call; it must run off the main thread. Returns false on login failure, on a
	 * non-"1" srvStatus, on a reply that fails to parse or on a network error. It returns true
	 * when the reply has no srvStatus at all.
	 */
	final boolean submitHotNumber() {
		
		boolean success = false;
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse response ;
		HttpPost httppost;
		httppost = new HttpPost(serverUrl);
		String share = "0";
		// A non-master user always sends "0", whatever shareEnabled holds.
		if(isMaster && shareEnabled){
			share = "1";
		}
		// Clearing first keeps fields from the previous submit out of this request.
		requestParams.clear();
		requestParams.add(new BasicNameValuePair("srv", "setHotNumber"));
		requestParams.add(new BasicNameValuePair ("phone" ,userName));
		requestParams.add(new BasicNameValuePair("pass", userPass));
		requestParams.add(new BasicNameValuePair ("key" ,hotKey));
		requestParams.add(new BasicNameValuePair ("name" ,name));
		requestParams.add(new BasicNameValuePair("destinationNumber", destinationNumber));
		requestParams.add(new BasicNameValuePair("share", share));
		requestParams.add(new BasicNameValuePair ("ver",getString(R.string.appVersion)));
		requestParams.add(new BasicNameValuePair ("os",getString(R.string.os)));
	    
		for (int i = 0; i < requestParams.size(); i++) {
			BasicNameValuePair value = (BasicNameValuePair) requestParams.get(i);
			// the password is not written to the log
			Log.d("debug4","name = "+value.getName()+" & value is = "+("pass".equals(value.getName()) ? "****" : value.getValue()));
		}
		// add your data to the post request
	    try {
			// UrlEncodedFormEntity form-encodes the pairs as the POST body.
			httppost.setEntity(new UrlEncodedFormEntity(requestParams));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			progressDialog.dismiss();
		}
	    // execute post request
	    try {
			response = httpclient.execute(httppost);
			StringBuilder contents = new StringBuilder();
	       // create BufferedReader to read from the input stream
	       BufferedReader input = 
	         new BufferedReader(
	           new InputStreamReader(response.getEntity().getContent()));
	       String line = null;
	          
	       // read response stream line by line
	       while( (line = input.readLine()) != null )    
	          contents.append(line);
			// Lines are joined without separators, which is harmless for the XML parser.
			String xmlResponse = contents.toString();
			Log.d("debug4",xmlResponse);

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db;
			Document doc;
			try {
				db = dbf.newDocumentBuilder();
			    InputSource is = new InputSource();
			    is.setCharacterStream(new StringReader(xmlResponse));
			    doc = db.parse(is);
			    // A rejected login stops here, before any srvStatus is read.
			    boolean loginSuccess = parseLoginResponse(doc);
				if(!loginSuccess ){
					loginFailed = true;
					return success;
				}
				NodeList nl = doc.getElementsByTagName("srvStatus");
				// Each srvStatus of "1" re-fetches the full list through the same client and post
				// with srv "getHotNumber" and caches the raw reply under "hotnumber", which
				// loadHotNumbers reads next time. Any other value ends the method with false.
				for (int i = 0; i < nl.getLength(); i++) {
				    String nodeValue = nl.item(i).getFirstChild().getNodeValue();
				    if(nodeValue.equals("1")){
				    	requestParams.clear();
						requestParams.add(new BasicNameValuePair("srv", "getHotNumber"));
				    	requestParams.add(new BasicNameValuePair ("phone" ,userName));
						requestParams.add(new BasicNameValuePair("pass", userPass));
						requestParams.add(new BasicNameValuePair ("ver",getString(R.string.appVersion)));
						requestParams.add(new BasicNameValuePair ("os",getString(R.string.os)));
						httppost.setEntity(new UrlEncodedFormEntity(requestParams));
						response = httpclient.execute(httppost);
						contents = new StringBuilder();
				       // create BufferedReader to read from the input stream
				       input = 
				         new BufferedReader(
				           new InputStreamReader(response.getEntity().getContent()));
				          
				       // read response stream line by line
				       while( (line = input.readLine()) != null )    
				          contents.append(line);
							String xmlResponse2 = contents.toString();
				    	SharedPreferences prefs = getSharedPreferences("PROJECTDIALER", MODE_PRIVATE);
						SharedPreferences.Editor  prefsEditor = prefs.edit();
						prefsEditor.putString("hotnumber", xmlResponse2);
						prefsEditor.commit();
				    }else{
				    	// When several statusMsg elements exist, the last one is kept in
				    	// statusMessage.
				    	NodeList statusMsg = doc.getElementsByTagName("statusMsg");
				    	for (int j = 0; j < statusMsg.getLength(); j++) {
				    		statusMessage = statusMsg.item(j).getFirstChild().getNodeValue();
						}
				    	
				    	return success;
				    }
				 }
			    
			} catch (SAXException e) {
				e.printStackTrace();
				return success;
			}  catch (ParserConfigurationException pce) {
				pce.printStackTrace();
			} 
			// Reached after every srvStatus was "1", or when there was none.
			return true;
	    } catch (ClientProtocolException e) {
	    	e.printStackTrace();
	    	progressDialog.dismiss();
		} catch (IOException e) {
			e.printStackTrace();
			progressDialog.dismiss();
		}
		return success;
	}
	
	/**
	 * Clears the login flag and the stored credentials, opens FrontView with the "settab" extra
	 * and finishes the parent tab group. The cached hot-number XML is left in preferences.
	 */
	public void logout() {
		SharedPreferences prefs = getSharedPreferences("PROJECTDIALER", MODE_PRIVATE);
    	SharedPreferences.Editor  prefsEditor = prefs.edit();
    	Boolean loginStatus = prefs.getBoolean("loggedIn", false);
    	prefsEditor.putBoolean("loggedIn", false);
    	prefsEditor.putString("userName","");
		prefsEditor.putString("userPass","");
		prefsEditor.commit();
		Intent intent = new Intent(SetHotNumber.this, FrontView.class);
		intent.putExtra("settab", true);
		startActivity(intent);
		((TabGroupActivity) getParent()).finish();
	 }
	/**
	 * Finishes only this child activity, not the parent tab group.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	/**
	 * The cast to TabGroup3Activity near the top is unguarded, so this activity must be hosted by
	 * one.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Inflates with the parent's context, since this activity is hosted inside the tab group.
		LayoutInflater parsedFromXmlInflater =LayoutInflater.from(getParent());
		View vewFromXml = parsedFromXmlInflater.inflate(R.layout.setnumbers, null);
		setContentView(vewFromXml);
		parentHelper = new DialerHelper(getParent());
		serverUrl = getResources().getString(R.string.serverPath);
		statusMessage = getResources().getString(R.string.no_network_call);
		tabGroup = (TabGroupActivity)getParent();
		parentActivity = getParent();
		try {
			tabGroup3 = (TabGroup3Activity)(parentActivity);
			tabGroup3.tabDepth = 1;
		} catch (Exception e) {
		}
		// Replaces the no-network message set a few lines earlier, so errorMsg is the default
		// status text.
		statusMessage = parentActivity.getString(R.string.errorMsg);
		
			tabGroup3Host =(TabGroup3Activity)(getParent());
			tabGroup3Host.setHotNumberView = vewFromXml;
		
		rootView = vewFromXml;
		
		
		Intent intent = getIntent();
		prefs = getSharedPreferences("PROJECTDIALER", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		progressDialog = new ProgressDialog(getParent());
		hotKeys = new ArrayList();
		hotNames = new ArrayList();
		destinationNumbers = new ArrayList();
		final LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		final LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		final LinearLayout linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
		final LinearLayout linearLayout4 = (LinearLayout) findViewById(R.id.linShare);
		final Button submitButton = (Button) findViewById(R.id.submitHotNumber);
		final Button doneButton = (Button) findViewById(R.id.doneHotNumber);
		final Button importButton = (Button) findViewById(R.id.importContacts);
		final TextView hotNumPos = (TextView) findViewById(R.id.txtHotnumberPos);
		shareCheckBox =  (CheckBox) findViewById(R.id.chkShare);
		final EditText name = (EditText) findViewById(R.id.setName);
		final EditText destinationNumber = (EditText) findViewById(R.id.setPhone);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new CancelClickListener(SetHotNumber.this));
		
		importButton.setOnClickListener(new ImportContactsClickListener(SetHotNumber.this));
		
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      INPUT_METHOD_SERVICE);
		userName=prefs.getString("userName", "");
		userPass=prefs.getString("userPass", "");
		hotNumberCount=prefs.getInt("hotNumberCount", 40);
		isMaster=prefs.getBoolean("isMaster", false);
		xml=prefs.getString("xml", "");
			// Must run after the lists are created and the preferences are read, because it
			// appends to those lists.
			loadHotNumbers();
		
		Spinner position = (Spinner) findViewById(R.id.setPosition);
		TextView txtSetHotNumber = (TextView)findViewById(R.id.txtSetHotNumber);
		
		// Adding: the first index missing from hotKeys wins. For example, with keys "1", "2" and
		// "4" the loop skips 1 and 2 and stops at 3.
		if(!intent.hasExtra("key")){
			// first free position that has no hot number yet
			for (int index = hotPosition + 1; index < startIndex+maxHotNumbers; index++) {
				String hotKey = new Integer(index).toString();
				Boolean hotKeyStatus = hotKeys.contains(hotKey);
				if(!hotKeyStatus){
					hotPosition = index;
					break;
				}
			}	
		}else{
			// Editing: the position, name, number and share flag come from the extras, and the key
			// defaults to 0.
			hotPosition=intent.getIntExtra("key", 0);
			hotNumPos.setText(String.valueOf(hotPosition));
			hotName=intent.getStringExtra("hotName");
			hotNumber=intent.getStringExtra("hotNum");
			
			share=intent.getBooleanExtra("share", false);
			// With hotNumberCount 40, position 12 is a hot number and 41 is a speed dial. The
			// share row is hidden for speed dials and for non-masters, and a master whose entry
			// isn't shared keeps the layout's default checkbox state and title.
			if(hotPosition <= hotNumberCount){
				if(isMaster && share ){
					shareCheckBox.setChecked(true);
					
					txtSetHotNumber.setText("Edit Hot Number");
				}else if(!isMaster){
					linearLayout4.setVisibility(View.GONE);
					txtSetHotNumber.setText("Edit Hot Number");
					shareCheckBox.setChecked(false);
				}
			}else {
				linearLayout4.setVisibility(View.GONE);
				txtSetHotNumber.setText("Edit Speed Dial");
				
			}
			final Button addBtn = (Button) findViewById(R.id.submitHotNumber);
			addBtn.setText("Update");
			name.setText(hotName);
			destinationNumber.setText(hotNumber);
			if(hotPosition <= hotNumberCount){
				
				// An empty name and number mean the slot is unused, so the screen switches to the
				// Add wording.
				if((hotName.length() == 0 && hotNumber.length() == 0)) {
					txtSetHotNumber.setText("Add Hot Number");
					addBtn.setText("Add");
				}
				
			}
			else{
				if((hotName.length() == 0 && hotNumber.length() == 0)) {
					txtSetHotNumber.setText("Add Speed Dial");
					addBtn.setText("Add");
				}
				
				
			}
		
		}
		// The spinner holds only the chosen position, and hotKey takes the same value, so a submit
		// targets that slot.
		ArrayAdapter<String> positionAdapter  = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		positionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		positionAdapter.add(new Integer(hotPosition).toString());
		hotKey=new Integer(hotPosition).toString();
		position.setAdapter(positionAdapter);
		position.setOnItemSelectedListener(new PositionSelectedListener(SetHotNumber.this,position,name,destinationNumber));
		
		submitButton.setOnClickListener(new SubmitClickListener(SetHotNumber.this,name,destinationNumber));
		
		position.setPrompt("Hot Number Position");
		// Restricts the destination field to numeric input.
		destinationNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
		name.clearFocus();
		
		// Paired with the unregister call in onDestroy.
		registerHotNumberReceiver();
		
	}//end of on create
	
	
	 /**
	  * Inflates the logout and exit items of the sethotnumbermenu resource.
	  */
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	
	  MenuInflater inflater = getMenuInflater();
	     inflater.inflate(R.menu.sethotnumbermenu, menu);
	 
	     return true;
	 }
	
	@Override
	protected void onDestroy() {
		
		
		try {
			unregisterHotNumberReceiver();
		} catch (Exception e) {
		}
		 
		super.onDestroy();
		
	}
	 
	 /**
	  * Exit finishes the parent tab group, which closes this screen along with it.
	  */
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {

	  if(item.getItemId() == R.id.hlogout){
	   logout();
	  }
	  if(item.getItemId() == R.id.exit){
	    ((TabGroupActivity) getParent()).finish();
	   }

	  return true;
	 }

	
	/**
	 * Hides the soft keyboard so it does not stay open after this screen leaves.
	 */
	@Override
	protected void onPause() {
		 InputMethodManager imm = (InputMethodManager) getSystemService(
					  Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow( getWindow().getDecorView().getApplicationWindowToken(), 0);
		 
		super.onPause();
	}
	

	        	
}
