/*
 * Shows the user's hot-number and speed-dial slots in two list tabs, built from an XML server
 * reply cached in the "PROJECTDIALER" preferences under "hotnumber". Each fetch method posts a
 * form request with the stored login. fetchHotNumbers and deleteHotNumber cache the raw reply,
 * while the token and balance fetches pull single values out of it. loadNumberLists parses the
 * cache, refreshes account settings through parseLoginResponse, and pads both lists to fixed slot
 * ranges split at hotNumberLimit. filterList turns those lists into adapter rows; taps, swipes,
 * context menus and option items then lead to call, SMS, add, edit or delete flows, with longer
 * server work handed to ServerRequestTask behind a spinner.
 */
package com.elravan.gtalkhotdial;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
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

/**
 * Runs as a child of a tab group. Dialogs, inflaters and new screens use getParent() as their
 * context, and several methods cast the parent to TabGroupActivity, so the host activity must be
 * of that type.
 */
public class HotNumberList extends Activity {
	private Context context;
	private SharedPreferences prefs;
	View lastClickedView;
	EditText searchBox;
	TextView keySortView;
	TextView nameSortView;
	/**
	 * Read from the "sort" preference in onCreate: 1 selects name order through sortHotList, and
	 * any other value selects key order through sortByKey.
	 */
	int sortMode;
	Activity activity;
	DialerHelper helper;
	private View rootView;
	private ListView hotListView;
	private ListView speedListView;
	/**
	 * Adapter rows rebuilt by filterList; each row is a map holding a HotNumberItem under the
	 * "item" key.
	 */
	private ArrayList hotItems;
	private ArrayList speedItems;
	/**
	 * Parsed hot entries with "col1" slot key, "col2" name, "col3" destination number, "col4" dial
	 * number and "col5" share flag. After loadNumberLists it holds one map per slot from 1 to
	 * hotNumberLimit.
	 */
	ArrayList hotNumbers;
	/**
	 * Scratch list used to put entries in slot order. hotNumbers is then replaced by a shallow
	 * clone of it, so both lists hold the same map objects.
	 */
	private ArrayList sortedHotNumbers;
	/**
	 * Same map layout as hotNumbers, but for slots above hotNumberLimit up to 99, and "col4" holds
	 * the access number rather than a per-entry dial number.
	 */
	ArrayList speedNumbers;
	private ArrayList sortedSpeedNumbers;
	private ArrayList unusedList;
	private HotNumberAdapter hotAdapter;
	private SwipeTouchListener swipeListener;
	private TextView noRecord;
	SharedPreferences.Editor editor;
	/**
	 * Slot key of the row whose context menu was last opened with a real entry; it also picks the
	 * wording of the delete dialog.
	 */
	int selectedKey = 0;
	private Button hotTabButton;
	private Button speedTabButton;
	public TabGroup3Activity dialer;
	private FrameLayout hotListFrame;
	private FrameLayout speedListFrame;
	private HotNumberAdapter speedAdapter;
	private TextView noSpeedRecord;
	FrameLayout listFrame;
	int bottomMargin;
	ImageView searchIcon;
	/**
	 * True in calling mode. False in edit mode, where tapping a row opens SetHotNumber instead of
	 * calling.
	 */
	Boolean isNormalMode=true;
	SimpleAdapter simpleAdapter;
	ProgressDialog progressDialog;
	/**
	 * selectedKeyText, selectedName and selectedNumber are captured by onCreateContextMenu and
	 * later read by onContextItemSelected and deleteHotNumber.
	 */
	private int listPosition = 0;
	private String selectedKeyText = "";
	private String selectedName = "";
	private String selectedNumber = "";
	/**
	 * Set from the login reply and the "isMaster" preference; it controls whether the speed tab is
	 * shown and whether speed entries are listed.
	 */
	private boolean isMaster=false;
	/**
	 * Set when the parsed hot list has exactly hotNumberLimit entries before padding; nothing here
	 * resets it to false.
	 */
	private boolean hasFullList=false;
	String accessToken="";
	/**
	 * Shared by every fetch method, each of which clears and refills it before posting, so those
	 * calls must not run at the same time.
	 */
	private List requestParams = new ArrayList(2);
	public String unusedText="";
	String unusedMessage="Wrong account no or password,Please login again";
	String errorMessage;
	/**
	 * Set whenever a reply's login value is not "true"; nothing here clears it again.
	 */
	boolean loginFailed=false;
	private String serverUrl;
	public VoipCaller voipCaller;
	public boolean isHotDialMode = true;
	protected final LayoutInflater.Factory layoutFactory = new HotNumberListInflaterFactory(this);
	/**
	 * Boundary between hot slots (1 up to the limit) and speed slots (the limit plus one up to
	 * 99). It is overwritten from the "hotNumberCount" preference in onCreate and from replies in
	 * updateHotNumberCount.
	 */
	int hotNumberLimit=40;
	boolean searchActive=false;
	public String accessNumber = "";
	String balanceText = "";
	int topMargin;
	private boolean isPaused=false;
	/**
	 * While true, parseLoginResponse stores regmd. Setting it to false suppresses exactly one
	 * store, after which parseLoginResponse sets it back to true.
	 */
	boolean skipRegmdSave=true;
	/**
	 * Guards registerActionReceiver so that the call in onCreate and the later call in onResume do
	 * not register the receiver twice.
	 */
	boolean receiverRegistered = false;
	/**
	 * Slot keys seen while parsing one list. The padding step uses them to decide which slots get
	 * "Empty" placeholders, and they are cleared before each list is parsed.
	 */
	private List knownKeys = new ArrayList();
	private boolean isShared=false;

	/**
	 * Registered for the action named by R.string.actionmenupress only while this activity is
	 * resumed.
	 */
	private BroadcastReceiver actionReceiver = new ActionReceiver(this);

	// Sorts entries by name, pushing unnamed and empty slots towards the end.
	void sortHotList(ArrayList list) {
		 // First pass is a plain bubble sort on "col2", ignoring case, for example "bob","Amy"
		 // become "Amy","bob". After it, "Empty" placeholders sit among the real names in
		 // alphabetical position.
		 for (int i = list.size() - 1; i > 0; i--){
	         for (int j = 0; j < i; j++){
	        	 
	             if ( ((HashMap<String, String>) list.get(j)).get("col2").toString().compareToIgnoreCase(((HashMap<String, String>) list.get(j+1)).get("col2").toString())>0){
	            HashMap<String, String> tmp1 = new HashMap<String, String>();
	            tmp1=((HashMap<String, String>) list.get(j));
	            HashMap<String, String> tmp2 = new HashMap<String, String>();
	            tmp2=((HashMap<String, String>) list.get(j+1));
	         
	            list.set(j, tmp2);
	            list.set(j+1, tmp1);
	            
	    
	             }
	         }
	
	 }
		 for (int i = list.size() - 1; i > 0; i--){
	         for (int j = 0; j < i; j++){
	        	 
	             
	        	 String val1 = ((HashMap<String, String>) list.get(j)).get("col2").toString();
	        	 String val2 = ((HashMap<String, String>) list.get(j+1)).get("col2").toString();
	        	
	             if (val1 == "" && val1.compareToIgnoreCase(val2)<0){
	            HashMap<String, String> tmp1 = new HashMap<String, String>();
	            tmp1=((HashMap<String, String>) list.get(j));
	            HashMap<String, String> tmp2 = new HashMap<String, String>();
	            tmp2=((HashMap<String, String>) list.get(j+1));
	         
	            list.set(j, tmp2);
	            list.set(j+1, tmp1);
	            
	    
	             }
	         }
	
	 }
		 
		 
		 for (int i = list.size() - 1; i > 0; i--){
	         for (int j = 0; j < i; j++){
	        	 
	             
	        	 String val1 = ((HashMap<String, String>) list.get(j)).get("col2").toString();
	        	 String val2 = ((HashMap<String, String>) list.get(j+1)).get("col2").toString();
	        	 String val3 = ((HashMap<String, String>) list.get(j)).get("col1").toString();
	        	 String val4 = ((HashMap<String, String>) list.get(j+1)).get("col1").toString();
	        	 
	        	 Integer x = new Integer(0);
	        	 Integer y = new Integer(0);
	        	 
	        	 // Both "col1" values must be decimal text; a non-numeric key throws
	        	 // NumberFormatException out of this method.
	        	 x = Integer.parseInt(val3);
	        	 y = Integer.parseInt(val4);
	        	 
	             if (val1 == "" && x>y){
	            HashMap<String, String> tmp1 = new HashMap<String, String>();
	            tmp1=((HashMap<String, String>) list.get(j));
	            HashMap<String, String> tmp2 = new HashMap<String, String>();
	            tmp2=((HashMap<String, String>) list.get(j+1));
	         
	            list.set(j, tmp2);
	            list.set(j+1, tmp1);
	            
	    
	             }
	         }
	
	 }
		 
		 // Each entry named exactly "Empty" is swapped with its right neighbour, so during one
		 // sweep it travels to the end of the unsorted range, and repeated sweeps gather all of
		 // them at the tail. Example: Empty, Amy, Empty, Bob becomes Amy, Bob, Empty, Empty. Two
		 // adjacent placeholders are also swapped with each other, so their key order can change.
		 for (int i = list.size() - 1; i > 0; i--){
	         for (int j = 0; j < i; j++){
	        	 
	             
	        	 String val1 = ((HashMap<String, String>) list.get(j)).get("col2").toString();
	        	 String val2 = ((HashMap<String, String>) list.get(j+1)).get("col2").toString();
	        	 
	        	 if (val1.equals("Empty"))
	             {	
	            HashMap<String, String> tmp1 = new HashMap<String, String>();
	            tmp1=((HashMap<String, String>) list.get(j));
	            HashMap<String, String> tmp2 = new HashMap<String, String>();
	            tmp2=((HashMap<String, String>) list.get(j+1));
	         
	            list.set(j, tmp2);
	            list.set(j+1, tmp1);
	            
	    
	             }
	         }
	
	 }
		 for (int i = list.size() - 1; i > 0; i--){
	         for (int j = 0; j < i; j++){
	        	 
	             
	        	 String val1 = ((HashMap<String, String>) list.get(j)).get("col2").toString();
	        	 String val2 = ((HashMap<String, String>) list.get(j+1)).get("col2").toString();
	        	 String val3 = ((HashMap<String, String>) list.get(j)).get("col1").toString();
	        	 String val4 = ((HashMap<String, String>) list.get(j+1)).get("col1").toString();
	        	 
	        	 Integer x = new Integer(0);
	        	 Integer y = new Integer(0);
	        	 
	        	 x = Integer.parseInt(val3);
	        	 y = Integer.parseInt(val4);
	        	 
	             if (val1 == "Empty" && x>y){
	            HashMap<String, String> tmp1 = new HashMap<String, String>();
	            tmp1=((HashMap<String, String>) list.get(j));
	            HashMap<String, String> tmp2 = new HashMap<String, String>();
	            tmp2=((HashMap<String, String>) list.get(j+1));
	         
	            list.set(j, tmp2);
	            list.set(j+1, tmp1);
	            
	    
	             }
	         }
	
	 }
	}

	
	/**
	 * Reads only the first <login> element. When its text is "true", copies account settings from
	 * the reply into preferences through the shared editor, updates isMaster and accessNumber, and
	 * returns true. Any other text sets loginFailed and returns false. A reply with no <login>
	 * element returns false without touching loginFailed. editor must already have been created in
	 * onCreate.
	 */
	private boolean parseLoginResponse(Document doc) {
		
		boolean isSuccess=false;
		NodeList nl = doc.getElementsByTagName("login");		
		Node node1;
		Node node2;
		Node node3;
		Node node4;
		Node node5;
		Node node6;
		String spin="";
		String sm="";
		String ss="";
		for (int s = 0; s < nl.getLength(); s++) {					   
			node1 = nl.item(s);							
			// The login element must have a text child, and its text is compared case-sensitively
			// against "true".
			if (node1.getFirstChild().getNodeValue().equals("true")) {
				isSuccess=true;
				NodeList nl2 = doc.getElementsByTagName("accessNumber");	
				NodeList nl3 = doc.getElementsByTagName("customerCare");
				NodeList nml = doc.getElementsByTagName("isMaster");
				NodeList nl6 = doc.getElementsByTagName("accessNumberUse");
				NodeList nl7 = doc.getElementsByTagName("hotNumbersCount"); 
				NodeList nl8 = doc.getElementsByTagName("regKey"); 
				NodeList nl9 = doc.getElementsByTagName("customerCareGlobal"); 
				// Each optional element is read only when it is present with a text child. A
				// missing one leaves its local string blank, and that blank value is what gets
				// stored below.
				node2 = nl2.item(0);	
				if (node2 != null && node2.getFirstChild() != null)
					spin=node2.getFirstChild().getNodeValue();
				node3 = nl3.item(0);
				node4 = nml.item(0);
				node6 = nl7.item(0);
				node5 = nl6.item(0);
				String acscount = "";
				String regmd="";
				String ccglobl = "";
				if (node3 != null && node3.getFirstChild() != null)
					sm=node3.getFirstChild().getNodeValue();
				if (node6 != null && node6.getFirstChild() != null) {
					acscount = node6.getFirstChild().getNodeValue();
					Log.d("debug4", "Hot Number Count");
				}
				if (nl8.item(0) != null && nl8.item(0).getFirstChild() != null) {
					regmd = nl8.item(0).getFirstChild().getNodeValue();
				}
				if (nl9.item(0) != null && nl9.item(0).getFirstChild() != null) {
					ccglobl = nl9.item(0).getFirstChild().getNodeValue();
				}
				if (node4 != null && node4.getFirstChild() != null){
									if (node4.getFirstChild().getNodeValue().equalsIgnoreCase("true"))
									{
										 isMaster=true;
									}
									else
									{
										 isMaster=false;
									}	
				}
				if (node5 != null && node5.getFirstChild() != null){	
					ss=node5.getFirstChild().getNodeValue();
				}
				// A blank or non-numeric count throws NumberFormatException, which is swallowed,
				// so the stored "hotNumberCount" keeps its earlier value. For example, "50" stores
				// 50 and "" stores nothing.
				try {
				  editor.putInt("hotNumberCount", Integer.parseInt(acscount));
				} catch (NumberFormatException e) {
				}
				editor.putBoolean("isMaster", isMaster);
				editor.putString("accessNumber", spin);
				editor.putString("customerCare", sm);
				editor.putString("accNumUse", ss);
				// When skipRegmdSave is false, this store is skipped once and the flag is re-armed
				// for the next reply.
				if (skipRegmdSave)
					editor.putString("regmd", regmd);
				else
					skipRegmdSave=true;
				editor.putString("cusCareGlobal", ccglobl);				
				// commit writes synchronously, so a following loadNumberLists or onCreate reads
				// the new values.
				editor.commit();
				// The accessNumber field changes only when the reply carries a non-blank number,
				// so a previous value survives a blank one.
				if (spin.length()!=0)
					accessNumber=spin;
				
				return true;
				}
			else {
				loginFailed=true;
				return false;
			}
		}
		return isSuccess;
	}
	
	/**
	 * In-place bubble sort, ascending by the integer value of "col1". Only a strictly greater key
	 * triggers a swap, so equal keys keep their order. Keys compare as numbers, so "9" goes before
	 * "10", unlike a string sort. Forty slots take 780 comparisons.
	 */
	void sortByKey(ArrayList list) {
			
		 for (int i = list.size() - 1; i > 0; i--){
	         for (int j = 0; j < i; j++){
	        	 
	             
	        	 String val3 = ((HashMap<String, String>) list.get(j)).get("col1").toString();
	        	 String val4 = ((HashMap<String, String>) list.get(j+1)).get("col1").toString();
	        	 
	        	 Integer x = new Integer(0);
	        	 Integer y = new Integer(0);
	        	 
	        	 x = Integer.parseInt(val3);
	        	 y = Integer.parseInt(val4);
	        	 
	             if (x > y){
	            HashMap<String, String> tmp1 = new HashMap<String, String>();
	            tmp1=((HashMap<String, String>) list.get(j));
	            HashMap<String, String> tmp2 = new HashMap<String, String>();
	            tmp2=((HashMap<String, String>) list.get(j+1));
	         
	            list.set(j, tmp2);
	            list.set(j+1, tmp1);
	            
	           
	             }
	         }
		 }
	}
	

/**
 * For each <hotNumbersCount> element with text, adopts its value as hotNumberLimit and persists
 * it, committing only when the value differs. The text must be a decimal integer; a parse failure
 * is not caught here or in loadNumberLists. Example: with limit 40 and reply "30", slots 1–30
 * become hot and 31–99 speed.
 */
private void updateHotNumberCount(Document doc) {
		
	NodeList nl = doc.getElementsByTagName("hotNumbersCount");		
		
	for (int s = 0; s < nl.getLength(); s++) {
		
		
		Node node = nl.item(s);	
			
		if (node!= null && node.getFirstChild() != null) {
		String spin=node.getFirstChild().getNodeValue();
		int acscount = Integer.parseInt(spin);
		if (acscount != hotNumberLimit) {
			hotNumberLimit = acscount;
			editor.putInt("hotNumberCount", hotNumberLimit);
			editor.commit();
		}
		}		
		
			
	}
}

/**
 * Rebuilds hotNumbers and speedNumbers from the cached reply under "hotnumber" and fetches nothing
 * itself, so fetchHotNumbers or deleteHotNumber must store a fresh reply first. Returns false only
 * when parseLoginResponse rejects the reply. Parser and I/O errors are printed and the method
 * still returns true with whatever lists were built. It replaces the list objects, so sorting and
 * filtering must come after it.
 */
final boolean loadNumberLists() {	
		
		// Clearing first means a reply that fails to parse leaves empty lists rather than stale
		// ones.
		hotNumbers.clear();
		sortedHotNumbers.clear();
		speedNumbers.clear();
		sortedSpeedNumbers.clear();		
		knownKeys.clear();
		
		SharedPreferences prefs = getSharedPreferences("PROJECTDIALER", MODE_PRIVATE);
		String xml = prefs.getString("hotnumber", "");
		Boolean isMaster = false;
		
		try {
	       
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        
	        InputSource is = new InputSource();
	        is.setCharacterStream(new StringReader(xml));
	        
	        Document doc = db.parse(is);
	      // Runs before the list parsing so that isMaster, accessNumber and the stored settings
	      // come from the same reply.
	      boolean loginStatus = parseLoginResponse(doc);
			if (!loginStatus) {
				loginFailed = true;
				return false;
			}	
			// Must come before the padding below so that both slot ranges use the limit from this
			// reply.
			updateHotNumberCount(doc);
			
			// Each <hotNumbers> element holds one child per entry, and each entry's children are
			// the fields matched by name below; children with other names fall through the chain.
			NodeList nl4 = doc.getElementsByTagName("hotNumbers");		
			// These field values live outside the entry loop. A field missing from one entry
			// therefore keeps the value from the previous entry, and the speed loop later reuses
			// the same variables.
			String key="";
			String name="";
			
			String destinationNumber="";
			String dialNumber="";
			String isShare="";
		for (int s = 0; s < nl4.getLength(); s++) {							     	
									
						Node node4 = nl4.item(s);							
						String X1 = node4.getNodeName();
						NodeList nl5 = node4.getChildNodes();			
						Node node5;
						String X2="pass";
					
						
					
						for (int s2 = 0; s2 < nl5.getLength(); s2++) {
							
							 node5 = nl5.item(s2);							
							 X2=node5.getNodeName();
							NodeList nl7 = node5.getChildNodes();
							Node node6;
							String X3;
							
						for (int s3 = 0; s3 < nl7.getLength(); s3++) {
													
							 node6 = nl7.item(s3);							
							 X3=node6.getNodeName();
							 
							 if (X3.equals("key")) {
								 
								 key=node6.getFirstChild().getNodeValue();
							 }
							 else if (X3.equals("dialNumber")) {
								 dialNumber = node6.getFirstChild().getNodeValue();
							 }
							 else if (X3.equals("name")) {
								 if (node6.getFirstChild() != null)
									 name=node6.getFirstChild().getNodeValue();
								 else
									 name = "";
							 }
							 else if (X3.equals("destinationNumber")) {
								 if (node6.getFirstChild() !=null )
									 destinationNumber=node6.getFirstChild().getNodeValue();
								 else
									 destinationNumber = "";
							 }
							 else if (X3.equals("isShare")) {
								 if (node6.getFirstChild() != null)
								   isShare=node6.getFirstChild().getNodeValue();
								 else
									 isShare = "";
							 }
							 
			 	         
						}
						
						HashMap<String, String> hm = new HashMap<String, String>();
						
						hm.put("col1", key);		
						Integer x = new Integer(0);
						// The key must be numeric. It is recorded in knownKeys so the padding step
						// can tell which slots are taken.
						x = Integer.parseInt(key);
						knownKeys.add(x);
						if (name.equals(""))
							name = "";
						hm.put("col2", name);		
						hm.put("col3", destinationNumber);
						hm.put("col4", dialNumber);
						hm.put("col5", isShare);
						
						hotNumbers.add(hm);
						}
				
						// Compares the raw entry count, before padding, against the limit.
						if (hotNumbers.size() == hotNumberLimit)
							hasFullList = true;
						
						sortedHotNumbers.clear();
						
						 // Walks slots 1 to hotNumberLimit in order. A known key copies every
						 // entry with that key, so duplicates are both kept; a free slot gets an
						 // "Empty" placeholder with "Add Number" number fields and share flag
						 // "False". Keys outside the range are dropped. Example: limit 5 with keys
						 // 2 and 4 gives Empty 1, entry 2, Empty 3, entry 4, Empty 5.
						 for(int i=1;i<hotNumberLimit+1;i++) {
					    	
					    	 if (knownKeys.contains(i)) {
					    		 for (int s2 = 0; s2 < hotNumbers.size(); s2++) {
					    		 HashMap<String, String> hm3 = (HashMap<String, String>) hotNumbers.get(s2);
					    		 
					    		 Integer y = new Integer(0);
					    		 
					    		 y = Integer.parseInt(hm3.get("col1"));
					    		 
					    		 // y is an Integer and i an int, so == unboxes y and compares the
					    		 // numeric values.
					    		 if (y == i) {
					    			 sortedHotNumbers.add(hm3);
					    			
					    		 }
					  
					    		 }
					    	 }
					    	 else {
								HashMap<String, String> hm3 = new HashMap<String, String>();
								hm3.put("col1", i +"");
								hm3.put("col2", "Empty");
								hm3.put("col3", "Add Number");
								hm3.put("col4", "Add Number");
								hm3.put("col5", "False");
								sortedHotNumbers.add(hm3);
								 }
							 }
						 hotNumbers.clear();
						// The field now points to a new list holding the same maps in slot order.
						hotNumbers = (ArrayList) sortedHotNumbers.clone();
					}	
		knownKeys.clear();
		// Speed entries are parsed the same way but without dialNumber; "col4" takes accessNumber,
		// which parseLoginResponse may just have refreshed.
		NodeList nl6 = doc.getElementsByTagName("speedNumbers");
		for (int s = 0; s < nl6.getLength(); s++) {	
					Node node6 = nl6.item(s);
					String X1 = node6.getNodeName();
					NodeList nl7 = node6.getChildNodes();
					Node node7;
					String X2 = "pass";

					for (int s2 = 0; s2 < nl7.getLength(); s2++) {

						node7 = nl7.item(s2);
						X2 = node7.getNodeName();
						NodeList nl8 = node7.getChildNodes();
						Node node8;
						String X3;

						for (int s3 = 0; s3 < nl8.getLength(); s3++) {

							node8 = nl8.item(s3);
							X3 = node8.getNodeName();

							if (X3.equals("key")) {

								key = node8.getFirstChild().getNodeValue();
							} else if (X3.equals("name")) {
								if (node8.getFirstChild() != null)
									name = node8.getFirstChild().getNodeValue();
								else
									name = "";
							} else if (X3.equals("destinationNumber")) {
								if (node8.getFirstChild() != null)
									destinationNumber = node8.getFirstChild()
											.getNodeValue();
								else
									destinationNumber = "";
							} else if (X3.equals("isShare")) {
								if (node8.getFirstChild() != null)
									isShare = node8.getFirstChild()
											.getNodeValue();
								else
									isShare = "";
							}
						}
						
						HashMap<String, String> hm1 = new HashMap<String, String>();

						hm1.put("col1", key);
						Integer x = new Integer(0);
						x = Integer.parseInt(key);
						knownKeys.add(x);
						if (name.equals(""))
							name = "";
						hm1.put("col2", name);
						hm1.put("col3", destinationNumber);
						hm1.put("col4", accessNumber);
						hm1.put("col5",  isShare);
						speedNumbers.add(hm1);
					}
					sortedSpeedNumbers.clear();

					// Speed slots run from hotNumberLimit + 1 to 99 inclusive. With limit 40 that
					// is 59 slots, keys 41 to 99; a limit of 99 or more leaves no speed slots.
					for (int i = hotNumberLimit+1; i < 100; i++) {

						if (knownKeys.contains(i)) {
							for (int s2 = 0; s2 < speedNumbers.size(); s2++) {
								HashMap<String, String> hm3 = (HashMap<String, String>) speedNumbers
										.get(s2);

								Integer y = new Integer(0);

								y = Integer.parseInt(hm3.get("col1"));

								if (y == i) {
									sortedSpeedNumbers.add(hm3);

								}

							}
						}

						else {
							HashMap<String, String> hm2 = new HashMap<String, String>();
							hm2.put("col1", i + "");
							hm2.put("col2", "Empty");
							hm2.put("col3", "Add Number");
							hm2.put("col4", "Add Number");
							hm2.put("col5", "False");
							sortedSpeedNumbers.add(hm2);
						}
					}

					speedNumbers.clear();
					speedNumbers = (ArrayList) sortedSpeedNumbers.clone();
				}

}

 catch(ParserConfigurationException e0) {
	 
	 
	 // Parser setup, parse and read failures are only printed, and execution continues to the true
	 // result below.
	 e0.printStackTrace();
	 
 }   catch(SAXException e6) {
	 
	 e6.printStackTrace();
	 
 } catch(IOException e7) {
	 
	 e7.printStackTrace();
	 
 }
		return true ;	

}

	/**
	 * Pushes the helper's current status back through updateStatus and always returns true, so it
	 * never blocks a call.
	 */
	final boolean checkCallAllowed() {
		helper.updateStatus(helper.getStatus());
		return true;
	}
	
	/**
	 * Posts srv=getAccessToken with the stored credentials and waits for the reply on the calling
	 * thread. Returns true with accessToken set when the first <login> is "true" and a non-empty
	 * <accessToken> exists. Returns false on a network error, a missing token, or a rejected
	 * login, the last also setting loginFailed. A reply with no <login>, or one the parser cannot
	 * read, returns true with accessToken unchanged.
	 */
	final boolean fetchAccessToken() {

		// Also refreshes the prefs field that confirmCall reads for customer-care numbers.
		prefs = this.getSharedPreferences("PROJECTDIALER", MODE_PRIVATE);

		String userName = prefs.getString("userName", "");
		String userPass = prefs.getString("userPass", "");
	
		HttpClient client = new DefaultHttpClient();

		// Using HTTP Post
		HttpPost post = new HttpPost(serverUrl);
      
		// The shared list is emptied so that no parameters from an earlier request are sent again.
		requestParams.clear();
		requestParams.add(new BasicNameValuePair("srv", "getAccessToken"));
		requestParams.add(new BasicNameValuePair("phone", userName));
		requestParams.add(new BasicNameValuePair("pass", userPass));
		requestParams.add(new BasicNameValuePair("ver", getString(R.string.appVersion)));
		requestParams.add(new BasicNameValuePair("os", getString(R.string.os)));
        
        
			try {
				// An encoding failure is only printed; the request is then sent with no form body.
				post.setEntity(new UrlEncodedFormEntity(requestParams));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Execute HTTP Post Request

			try {

			HttpResponse response = client.execute(post);	
			

			String line = "";
			// Lines are joined without separators, so the XML reaches the parser as one line.
			StringBuilder total = new StringBuilder();
			// Wrap a BufferedReader around the InputStream
			BufferedReader rd = new BufferedReader(new InputStreamReader(
			response.getEntity().getContent()));
			// Read response until the end
			while ((line = rd.readLine()) != null) {
				total.append(line);
			}
			// Convert total StringBuilder to String
			String responseMessage = total.toString();
			
		    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        try {
	            DocumentBuilder db = dbf.newDocumentBuilder(); 	           
			
		      InputSource is = new InputSource();
		      is.setCharacterStream(new StringReader(responseMessage));
		      
		      Document doc = db.parse(is);	      
		      
		      NodeList nl = doc.getElementsByTagName("login");		
		        	
		        for (int s = 0; s < nl.getLength(); s++) {					   
		        	Node node1 = nl.item(s);							
		        	// Only the first login element decides the result, because every branch below
		        	// returns.
		        	if (node1.getFirstChild().getNodeValue().equals("true")) {
		        	
		        try {
		        	NodeList nl2 = doc.getElementsByTagName("accessToken");	
		        
		        	
		        	if (nl2.getLength() > 0) {
		        	Node node2 = nl2.item(0);		        	
		        	
		        	if (node2 != null && node2.getFirstChild() != null) {
		        		
		        		accessToken = node2.getFirstChild().getNodeValue();
		        		
		        		return true;
		        				        		
		        	} else {
		        		return false;
		        	}
		        	}
		        	else {
		        		return false;
		        	}
		        }
				catch(Exception exc) {
					return false;
		        }
		        	}
		        	
		      
		        	else {
		        		loginFailed = true;
		        		return false;
		        	}
		
		
		        }
			return true;
	        } catch (SAXException e2) {
	        	e2.printStackTrace();
	        	return true;
	        } catch (ParserConfigurationException e1) {
	        	e1.printStackTrace();
	        	return true;
	        }
		        }
		        
			
			catch (ClientProtocolException e) {
				// writing exception to log
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				// writing exception to log
				e.printStackTrace();
				return false;
			}

	}
	
	/**
	 * Deletes the slot in selectedKeyText (set by onCreateContextMenu) on the server. On success
	 * it fetches the full list again and caches it under "hotnumber", so a later loadNumberLists
	 * shows the change. Returns true on success, when <srvStatus> is absent, or when the reply
	 * cannot be parsed. Returns false on a network failure, a rejected login, or a status other
	 * than "1", the last also setting errorMessage. Network failures dismiss progressDialog, which
	 * onCreate creates.
	 */
	final boolean deleteHotNumber() {

		SharedPreferences prefs = this.getSharedPreferences("PROJECTDIALER", MODE_PRIVATE);

				String userName = prefs.getString("userName", "");
				String userPass = prefs.getString("userPass", "");
				
				HttpClient client = new DefaultHttpClient();

				// Using HTTP Post
				HttpPost post = new HttpPost(serverUrl);
		        
				requestParams.clear();
				requestParams.add(new BasicNameValuePair("srv", "delHotNumber"));
				requestParams.add(new BasicNameValuePair("phone", userName));
				requestParams.add(new BasicNameValuePair("pass", userPass));
				requestParams.add(new BasicNameValuePair("key", selectedKeyText));
				requestParams.add(new BasicNameValuePair("ver", getString(R.string.appVersion)));
				requestParams.add(new BasicNameValuePair("os", getString(R.string.os)));
		   
				voipCaller.logMessage("deleted =" + selectedKeyText);
				try {
				post.setEntity(new UrlEncodedFormEntity(requestParams));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				progressDialog.dismiss();
			}

			// Execute HTTP Post Request

			try {

			HttpResponse response = client.execute(post);	
			

			String line = "";
			StringBuilder total = new StringBuilder();
			// Wrap a BufferedReader around the InputStream
			BufferedReader rd = new BufferedReader(new InputStreamReader(
			response.getEntity().getContent()));
			// Read response until the end
			while ((line = rd.readLine()) != null) {
				total.append(line);
			}
			// Convert total StringBuilder to String
			String responseMessage = total.toString();
			
		    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        try {
	            DocumentBuilder db = dbf.newDocumentBuilder(); 	           
			
		      InputSource is = new InputSource();
		      is.setCharacterStream(new StringReader(responseMessage));
		      
		      Document doc = db.parse(is);	      
		      // Besides checking the login, this rewrites the stored account settings from the
		      // delete reply.
		      boolean loginStatus = parseLoginResponse(doc);
				if (!loginStatus) {
					loginFailed = true;
					return false;
				}		      
		      
		      NodeList nl = doc.getElementsByTagName("srvStatus");		
		        	
		        for (int s = 0; s < nl.getLength(); s++) {					   
		        	Node node1 = nl.item(s);							
		        	// "1" means the delete succeeded. The same client and HttpPost object are
		        	// reused for the follow-up getHotNumber request after its parameters are
		        	// replaced.
		        	if (node1.getFirstChild().getNodeValue().equals("1")) {
				        
						requestParams.clear();
						requestParams.add(new BasicNameValuePair("srv", "getHotNumber"));
						requestParams.add(new BasicNameValuePair("phone", userName));
						requestParams.add(new BasicNameValuePair("pass", userPass));
						requestParams.add(new BasicNameValuePair("ver", getString(R.string.appVersion)));
						requestParams.add(new BasicNameValuePair("os", getString(R.string.os)));
				        
						// An encoding failure here is an UnsupportedEncodingException, which is an
						// IOException, so it reaches the outer handler: the spinner is dismissed
						// and false is returned.
						post.setEntity(new UrlEncodedFormEntity(requestParams));

						// Execute HTTP Post Request
						HttpResponse response2 = client.execute(post);	
							
					        
							String line2 = "";
							StringBuilder total2 = new StringBuilder();
							// Wrap a BufferedReader around the InputStream
							BufferedReader rd2 = new BufferedReader(new InputStreamReader(
							response2.getEntity().getContent()));
							// Read response until the end
							while ((line2 = rd2.readLine()) != null) {
								total2.append(line2);
							}
							// Convert total StringBuilder to String
							String responseMessage2 = total2.toString();
							// A fresh editor on the same file; the list reply is cached raw and
							// parsed later by loadNumberLists.
							SharedPreferences prefs1 = this.getSharedPreferences("PROJECTDIALER", MODE_PRIVATE);
							
							SharedPreferences.Editor editor = prefs1.edit();
							editor.putString("hotnumber", responseMessage2);
							editor.commit();
		        	}
		        	else {
		        		errorMessage = "Hot number not deleted";
		        		return false;
		        	}
		        }
		        return true;
	        } catch (SAXException e2) {
	        	// Parse failures are printed and fall through to the true result after the
	        	// handlers.
	        	e2.printStackTrace();
	        } catch (ParserConfigurationException e1) {
	        	e1.printStackTrace();
	        }
	        return true;

			}
			
			catch (ClientProtocolException e) {
				// writing exception to log
				e.printStackTrace();
				  progressDialog.dismiss();
				
			} catch (IOException e) {
				// writing exception to log
				e.printStackTrace();
				  progressDialog.dismiss();
			}

		return false;
	}

	/**
	 * Shows balanceText, filled by fetchBalance, in a title-less dialog at least 90% of the
	 * visible window width; for example, a 480 px frame gives a 432 px minimum. The dialog uses
	 * the parent's context because this activity lives inside a tab group, and
	 * ConfirmDismissListener receives the dialog it was built for.
	 */
	final void showConfirmDialog() {
		Rect rectgle= new Rect();
		Window window1= getWindow();
		window1.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		int width = rectgle.width();
		LayoutInflater vi1= (LayoutInflater) getParent().
								getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View v1 = vi1.inflate(R.layout.customconfirm, null);
		v1.setMinimumWidth((int)(width * 0.9f));
		Dialog dialog1 = new Dialog(getParent());
		dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog1.setContentView(v1);		
		dialog1.setCancelable(true);
		
		Button answerButton= (Button) dialog1.findViewById(R.id.btn_answer);
		TextView text1=(TextView) dialog1.findViewById(R.id.txtMsg);
		text1.setText(balanceText);
		answerButton.setOnClickListener(new ConfirmDismissListener(this, dialog1));
		dialog1.show();
	}
	
	/**
	 * Posts srv=getBalance. When the first <login> is "true", copies the first <balance> text into
	 * balanceText for showConfirmDialog; with no <balance> element the old text stays and the
	 * result is still true. A rejected login sets loginFailed and returns false. An unreadable
	 * reply, or one with no <login>, returns true. A network failure dismisses the spinner and
	 * returns false.
	 */
	final boolean fetchBalance() {

		SharedPreferences prefs = this.getSharedPreferences("PROJECTDIALER", MODE_PRIVATE);

		String userName = prefs.getString("userName", "");
		String userPass = prefs.getString("userPass", "");
	
		HttpClient client = new DefaultHttpClient();

		// Using HTTP Post
		HttpPost post = new HttpPost(serverUrl);
      
		requestParams.clear();
		requestParams.add(new BasicNameValuePair("srv", "getBalance"));
		requestParams.add(new BasicNameValuePair("phone", userName));
		requestParams.add(new BasicNameValuePair("pass", userPass));
		requestParams.add(new BasicNameValuePair("ver", getString(R.string.appVersion)));
		requestParams.add(new BasicNameValuePair("os", getString(R.string.os)));
     		        
			try {
				post.setEntity(new UrlEncodedFormEntity(requestParams));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				progressDialog.dismiss();
			}

			// Execute HTTP Post Request

			try {

			HttpResponse response = client.execute(post);	
			

			String line = "";
			StringBuilder total = new StringBuilder();
			// Wrap a BufferedReader around the InputStream
			BufferedReader rd = new BufferedReader(new InputStreamReader(
			response.getEntity().getContent()));
			// Read response until the end
			while ((line = rd.readLine()) != null) {
				total.append(line);
			}
			// Convert total StringBuilder to String
			String responseMessage = total.toString();
			
		    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        try {
	            DocumentBuilder db = dbf.newDocumentBuilder(); 	           
			
		      InputSource is = new InputSource();
		      is.setCharacterStream(new StringReader(responseMessage));
		      
		      Document doc = db.parse(is);	      
		      
		      NodeList nl = doc.getElementsByTagName("login");		
		        	
		        for (int s = 0; s < nl.getLength(); s++) {					   
		        	Node node1 = nl.item(s);							
		        	if (node1.getFirstChild().getNodeValue().equals("true")) {
		        		NodeList nl2 = doc.getElementsByTagName("balance");	
				        
		        		if (nl2.getLength() > 0) {
		        		Node node2 = nl2.item(0);			        	
		        		// The balance element must have a text child.
		        		balanceText = node2.getFirstChild().getNodeValue();
		        		}
		        		return true;

				        	}
		        	else {
		        		loginFailed = true;
		        		return false;
		        	}
		        }
		        return true;
	        } catch (SAXException e2) {
	        	e2.printStackTrace();
	        	return true;
	        } catch (ParserConfigurationException e1) {
	        	e1.printStackTrace();
	        	return true;
	        }

			}
			
			catch (ClientProtocolException e) {
				// writing exception to log
				e.printStackTrace();
				  progressDialog.dismiss();
				
			} catch (IOException e) {
				// writing exception to log
				e.printStackTrace();
				  progressDialog.dismiss();
			}

		return false;
	}
	
	/**
	 * A failure, such as Android refusing to unregister a receiver that is not registered, is
	 * printed and leaves receiverRegistered unchanged.
	 */
	private void unregisterActionReceiver() {
		try {
			unregisterReceiver(actionReceiver);
			receiverRegistered = false;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The flag blocks a second registration when onCreate and onResume both run this; any
	 * registration failure is printed and leaves the flag false.
	 */
	private void registerActionReceiver() {
		try {
			if (!receiverRegistered) {
		registerReceiver(actionReceiver, new IntentFilter(getString(R.string.actionmenupress)));
			
		receiverRegistered = true;
		}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts srv=getHotNumber and stores the whole reply, unparsed, under "hotnumber". Any reply
	 * that arrives counts as success, even one whose login was rejected, because that check
	 * happens later in loadNumberLists. A network failure dismisses progressDialog and returns
	 * false.
	 */
	final boolean fetchHotNumbers() {

		SharedPreferences prefs = this.getSharedPreferences("PROJECTDIALER", MODE_PRIVATE);

		String userName = prefs.getString("userName", "");
		String userPass = prefs.getString("userPass", "");
	
		HttpClient client = new DefaultHttpClient();

		// Using HTTP Post
		HttpPost post = new HttpPost(serverUrl);
      
		requestParams.clear();
		requestParams.add(new BasicNameValuePair("srv", "getHotNumber"));
		requestParams.add(new BasicNameValuePair("phone", userName));
		requestParams.add(new BasicNameValuePair("pass", userPass));
		requestParams.add(new BasicNameValuePair("ver", getString(R.string.appVersion)));
		requestParams.add(new BasicNameValuePair("os", getString(R.string.os)));
        
			try {
				post.setEntity(new UrlEncodedFormEntity(requestParams));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				progressDialog.dismiss();
			}

			// Execute HTTP Post Request

			try {

			HttpResponse response = client.execute(post);	
			

			String line = "";
			StringBuilder total = new StringBuilder();
			// Wrap a BufferedReader around the InputStream
			BufferedReader rd = new BufferedReader(new InputStreamReader(
			response.getEntity().getContent()));
			// Read response until the end
			while ((line = rd.readLine()) != null) {
				total.append(line);
			}
			// Convert total StringBuilder to String
			String responseMessage = total.toString();
			SharedPreferences prefs1 = this.getSharedPreferences("PROJECTDIALER", MODE_PRIVATE);
			
			SharedPreferences.Editor editor = prefs1.edit();
			editor.putString("hotnumber", responseMessage);
			editor.commit();			        		
			        	
			return true;
		
			}
			
			catch (ClientProtocolException e) {
				// writing exception to log
				e.printStackTrace();
				  progressDialog.dismiss();
				 
			} catch (IOException e) {
				// writing exception to log
				e.printStackTrace();
				  progressDialog.dismiss();
			}
		

		return false;
	}
	
	/**
	 * Reached from confirmCall when no dial target could be built.
	 */
	protected void showNoAccessNumber() {
		helper.showMessage("Access Number Empty");
	}
	
	/**
	 * Acts on a list row at once, without a confirmation dialog: barMode true places a call and
	 * false sends an SMS to the row's number; "Empty" placeholder rows are ignored. For keys above
	 * hotNumberLimit the target is "tel:" + access key + "," + slot key. For example, access key
	 * "12345" with slot 45 gives "tel:12345,45", while a hot key dials "tel:" + access key alone.
	 * In VoIP mode the row's own number is passed instead.
	 */
	public void callHotNumber(View view, boolean barMode) {

		boolean isVoip=VoipCaller.prefs.getBoolean("isVoip", false);
		TextView hotNumKey = (TextView) view.findViewById(R.id.hotNumberKey);
		TextView hotNumName = (TextView) view.findViewById(R.id.hotNumberName);
		String name = hotNumName.getText().toString();
		if (!name.equals("Empty")) {
			TextView hNK = (TextView) view.findViewById(R.id.hotNumberKeyCount);
			// hotNumberKeyCount holds the numeric slot key, while hotNumberKey holds the access
			// key text used in the dial string.
			int key = Integer.parseInt(hNK.getText().toString());
			
		
			TextView hNN = (TextView) view.findViewById(R.id.hotNumberNumber);
			String accessKey = hotNumKey.getText().toString();
			String msg = "";
			
			// Both branches build the same message text.
			if (key > hotNumberLimit)
				msg = "Calling to " + hNN.getText().toString() +" through access number " + accessKey;
			else
				msg = "Calling to " +  hNN.getText().toString() +" through access number " + accessKey;
			String sipMsg;
			if (key > hotNumberLimit) {
				String tone="";
				if (accessKey.length() !=0){
				tone = accessKey + "," + hNK.getText().toString();
				}
				else
				{
					tone = accessKey;
				}
		  sipMsg = "tel:" + tone;
			}
			else
		  sipMsg = "tel:" + accessKey;
			if (barMode) {
				if (isVoip) {
					placeCall(msg, hNN.getText().toString());
				}
				else
					placeCall(msg, sipMsg);
			}
			else {
				helper.sendSms(hNN.getText().toString());
			}
		}
		
	}
	
	/**
	 * Reads the isVoip preference on every call. The carrier path passes target then message to
	 * helper.placeCall; the VoIP path passes only the target to voipCaller.makeCall.
	 */
	public void placeCall(String msg, String sipMsg) {
		
		boolean isVoip=VoipCaller.prefs.getBoolean("isVoip", false);
		if (!isVoip)
			helper.placeCall(sipMsg, msg);
		else
			voipCaller.makeCall(sipMsg);
	}
	
	/**
	 * Rebuilds the visible rows from hotNumbers and, for master accounts, speedNumbers, keeping
	 * names that contain text, ignoring case. It then installs fresh adapters and swipe handling
	 * on both lists. all is passed to the adapters: true from calling mode and false from edit
	 * mode.
	 */
	public void filterList(boolean all, String text)
	{
	hotItems.clear();
	speedItems.clear();
	for (int i=0;i<hotNumbers.size(); i++) {
		String itemName= ((HashMap<String, String>)hotNumbers.get(i)).get("col2");
		if (itemName.toLowerCase().contains(text.toLowerCase()))
		{
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("item", new HotNumberItem((HashMap<String, String>) hotNumbers.get(i), "Hot Number"));
			// With empty text every entry shows, placeholders included. Otherwise "Empty"
			// placeholders are hidden even when they match; for example, "em" matches both "Emma"
			// and "Empty", but only "Emma" is kept.
			if (text.length()==0 || !itemName.equalsIgnoreCase("empty"))
			hotItems.add(hm);								
				
		}
		
	}
	// Speed entries are listed only for master accounts; otherwise speedItems stays empty.
	if (isMaster) {
    	for (int i=0;i<speedNumbers.size(); i++) {
    		String itemName= ((HashMap<String, String>)speedNumbers.get(i)).get("col2");
    		if (itemName.toLowerCase().contains(text.toLowerCase()))
    		{
    			HashMap<String, Object> hm = new HashMap<String, Object>();
    			hm.put("item", new HotNumberItem((HashMap<String, String>) speedNumbers.get(i), "Speed Dial"));
    			if (text.length()==0 || !itemName.equalsIgnoreCase("empty"))
    			speedItems.add(hm);								
    				
    		}
    		
    	}
	}
	
	hotAdapter = new HotNumberAdapter(getParent(), hotItems, R.layout.hotnumberrow, new String[] {}, new int[] {}, all , isMaster);
	speedAdapter = new HotNumberAdapter(getParent(), speedItems, R.layout.hotnumberrow, new String[] {}, new int[] {}, all , isMaster);
	
    hotListView.setAdapter(hotAdapter);
    speedListView.setAdapter(speedAdapter);
    
   // A new SwipeTouchListener replaces the old one on both lists, and listitemclick reads this
   // current instance to tell a swipe from a tap.
   swipeListener = new SwipeTouchListener();
   hotListView.setOnTouchListener(swipeListener);
   speedListView.setOnTouchListener(swipeListener);
   // The no-record label follows the filtered hot rows; the speed label is updated only for master
   // accounts.
   if (hotItems.size() == 0)
	   noRecord.setVisibility(View.VISIBLE);
	   else
		   noRecord.setVisibility(View.GONE);
   
   if (isMaster) {
   if (speedItems.size() == 0)
	   noSpeedRecord.setVisibility(View.VISIBLE);
	   else
		   noSpeedRecord.setVisibility(View.GONE);
   }

	}
	
	/**
	 * Shows a cancelable spinner, then hands the "sync" action to ServerRequestTask along with
	 * this activity and its parent. The parent must be a TabGroupActivity or the cast throws. This
	 * is the same progressDialog the fetch methods dismiss on network errors.
	 */
	protected void syncHotNumbers() {
		
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	progressDialog.setIndeterminate(true);
    	progressDialog.setMessage("Please wait ....");
        progressDialog.setCancelable(true);
        progressDialog.show();
        
        Activity parent = getParent();
        TabGroupActivity grp = (TabGroupActivity) getParent();
        ServerRequestTask task = new ServerRequestTask(this, parent, grp, getParent(), 
        		"sync");
        task.execute();
	}
	
	/**
	 * Checks come first: VoIP without a network shows a notice and returns, and carrier calls
	 * while roaming or restricted show a notice instead of a dialog. Otherwise it builds a dialog
	 * whose answer button gets CallClickListener with target sipMsg and message msg. barMode true
	 * reads the tapped row; false targets customer care, using "cusCareGlobal" in VoIP mode and
	 * "customerCare" otherwise, both stored by parseLoginResponse.
	 */
	protected void confirmCall(View view, boolean barMode) {
		
		boolean isVoip=VoipCaller.prefs.getBoolean("isVoip", false);
		
		if (isVoip && !voipCaller.isNetworkAvailable()) {
			helper.showMessage(getString(R.string.no_network_call));
			return ;
		}	
		
		if (!isVoip && helper.isRoaming()) {
			helper.showMessage(getString(R.string.roaming_notice));
		}
		else if (!isVoip && helper.isCallRestricted()) {
			helper.showCallRestrictedNotice();
		}
		else {
		Rect rectgle= new Rect();
		Window window1= getWindow();
		window1.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		int width = rectgle.width();
		LayoutInflater vi1= (LayoutInflater) getParent().
									getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View v1 = vi1.inflate(R.layout.customalert, null);
		v1.setMinimumWidth((int)(width * 0.9f));
		Dialog dialog1 = new Dialog(getParent());
		dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog1.setContentView(v1);		
		dialog1.setCancelable(true);
		
		Button answerButton= (Button) dialog1.findViewById(R.id.btn_answer);
		Button cancelButton= (Button) dialog1.findViewById(R.id.btn_hup);
		TextView text1=(TextView) dialog1.findViewById(R.id.txtMsg);
		TextView appName = (TextView) dialog1.findViewById(R.id.txtAppName);
		
		if (isVoip)
			appName.setText(getString(R.string.app_name_global));
		else
			appName.setText(getString(R.string.app_name));
		String msg="Calling with gTalk HotDial";
		String sipMsg = "";
		if (barMode) {
			TextView hotNumKey = (TextView) view.findViewById(R.id.hotNumberKey);
			
			TextView hNK = (TextView) view.findViewById(R.id.hotNumberKeyCount);
			int key = Integer.parseInt(hNK.getText().toString());
		
			TextView hNN = (TextView) view.findViewById(R.id.hotNumberNumber);
			String accessKey = hotNumKey.getText().toString();
			// The prompt names the access number only for carrier calls; a VoIP call shows just
			// the destination number.
			if (key > hotNumberLimit) {	
			if (isVoip)
			  text1.setText("Call  " + hNN.getText().toString() + "?");
			else
				text1.setText("Call  " + hNN.getText().toString() +" through access number " + accessKey + "?");
			msg = "Calling to " + hNN.getText().toString() +" through access number " + accessKey;
				
			}
			
			else
			{
				if (isVoip)
					  text1.setText("Call  " + hNN.getText().toString() + "?");
					else
						text1.setText("Call  " + hNN.getText().toString() +" through access number " + accessKey + "?");
				msg = "Calling to " +  hNN.getText().toString() +" through access number " + accessKey;
		
			}
			// Unlike callHotNumber there is no "tel:" prefix. For example, access key "12345" with
			// slot 45 above the limit gives "12345,45", and a hot slot gives "12345".
			String tone="";
			if (key > hotNumberLimit) {
				if (accessKey.length() != 0) {
					tone = accessKey + "," + hNK.getText().toString();
				}
				else {
					tone = accessKey;
				}
		  sipMsg = tone;
			}
			else
		  sipMsg = accessKey;
			// VoIP calls go straight to the row's number and ignore the access key.
			if (isVoip)
				sipMsg = hNN.getText().toString();
			
		}
		else {		
			
			text1.setText("Call gTalk Customer Care?");
			if (isVoip)
				sipMsg = prefs.getString("cusCareGlobal", "");
			else
		   	sipMsg = prefs.getString("customerCare", "");	   		   
		}
		answerButton.setOnClickListener(new CallClickListener(this, sipMsg, msg, dialog1));
		cancelButton.setOnClickListener(new CallCancelListener(this, dialog1));
		// An empty target shows showNoAccessNumber instead of the dialog, so a missing access or
		// care number never opens a call prompt.
		if (sipMsg.length()!=0)
		dialog1.show();
		else
			showNoAccessNumber();
		}
	}
    
    /**
     * Clears the login flag, stored credentials and accessNumber, and commits before launching
     * FrontView with "settab" set to true. It then finishes the parent tab group.
     */
    public void logout() {
		SharedPreferences prefs = this.getSharedPreferences("PROJECTDIALER", MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();
		Boolean loggedIn = prefs.getBoolean("loggedIn", false);
		boolean isLoggedIn = false;
		editor.putBoolean("loggedIn", isLoggedIn);
		editor.putString("userName", "");
		editor.putString("userPass", "");
		editor.putString("accessNumber", "");
		editor.commit();
		Intent i =new Intent(this, FrontView.class);
		i.putExtra("settab", true);
		startActivity(i);
		TabGroupActivity parentActivity = (TabGroupActivity)this.getParent();
        parentActivity.finish();
	}
	
	/**
	 * Undoes search: hides and clears the box, lists everything again in the current mode, shows
	 * the sort labels, hides the keyboard, and restores the list frame margins captured in
	 * onCreate.
	 */
	protected void closeSearch() {
		searchActive=false;
		searchBox.setVisibility(View.GONE);
		searchBox.setText("");
		filterList(isNormalMode, "");
		nameSortView.setVisibility(View.VISIBLE);
		keySortView.setVisibility(View.VISIBLE);
		searchIcon.setImageResource(android.R.drawable.ic_menu_search);
		ViewGroup.MarginLayoutParams params=(ViewGroup.MarginLayoutParams)listFrame.getLayoutParams();
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(rootView.getApplicationWindowToken() , 0);	
		params.setMargins(0, topMargin, 0 , bottomMargin);
	}

	/**
	 * Saves the choice under "ishotdial", which onCreate reads to reopen on the same tab; editor
	 * must already exist.
	 */
	public void showHotNumberTab() {
		hotTabButton.setSelected(true);
		speedTabButton.setSelected(false);
		isHotDialMode=true;
		hotListFrame.setVisibility(View.VISIBLE);
		speedListFrame.setVisibility(View.GONE);
		editor.putBoolean("ishotdial", true);
		editor.commit();
		
	}
	
	/**
	 * Also saved under "ishotdial", but onCreate reopens this tab only for master accounts.
	 */
	public void showSpeedDialTab() {
		hotTabButton.setSelected(false);
		speedTabButton.setSelected(true);
		isHotDialMode=false;
		hotListFrame.setVisibility(View.GONE);
		speedListFrame.setVisibility(View.VISIBLE);
		editor.putBoolean("ishotdial", false);
		editor.commit();
		
	}
	
	/**
	 * A left-to-right swipe calls the row at once and a right-to-left swipe texts it; other
	 * directions do nothing. A plain tap in calling mode offers to add on a placeholder row or
	 * goes to confirmCall; in edit mode it opens SetHotNumber through the parent tab group.
	 */
	public void listitemclick(View view) {
		if (swipeListener.swipeDetected()) {			
			if (swipeListener.getDirection() == SwipeDirection.LR)
				callHotNumber(view, true);
			else if (swipeListener.getDirection() == SwipeDirection.RL)
				callHotNumber(view, false);
		}
		else {	
			
			lastClickedView=view;
		if (isNormalMode) {
				TextView tvk;
				TextView hotNumKey;
				tvk = (TextView) view.findViewById(R.id.hotNumberName);
				
				// Rows without a name view are ignored.
				if (tvk != null) {
					
					hotNumKey = (TextView) view.findViewById(R.id.hotNumberKeyCount);
					
					int key = Integer.parseInt(hotNumKey.getText().toString());
			
			if (tvk.getText().toString().equals("Empty")) {
				
			    Rect rectgle=new Rect();
			    Window window1=getWindow();
			    window1.getDecorView().getWindowVisibleDisplayFrame(rectgle);
			    int width=rectgle.width();
			    
			    LayoutInflater vi1= (LayoutInflater) getParent().
			    								getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    
			    View v1=vi1.inflate(R.layout.customalert, null);
			    v1.setMinimumWidth((int)(width*0.9f));
			    
			    Dialog dialog1=new Dialog(getParent());
			    dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    dialog1.setContentView(v1);  
			
			dialog1.setCancelable(true);
			Button answerButton= (Button) dialog1.findViewById(R.id.btn_answer);
			Button cancelButton= (Button) dialog1.findViewById(R.id.btn_hup);
			TextView text1=(TextView) dialog1.findViewById(R.id.txtMsg);
			
    		// The wording follows the slot range; for example, key 45 with limit 40 asks about a
    		// Speed Dial.
    		if (key > hotNumberLimit)
    			text1.setText("Do you want to add a Speed Dial?");
    		else
    			text1.setText("Do you want to add a hot number?");
			answerButton.setOnClickListener(new AddConfirmListener(this, dialog1));
			cancelButton.setOnClickListener(new AddCancelListener(this, dialog1));
			dialog1.show();
			}
			else
			{
				confirmCall(view, true);
			}
			
		}
		}
		else {
			 Intent i= new Intent(getParent(), SetHotNumber.class);
			  TextView hotNumKey = (TextView) view.findViewById(R.id.hotNumberKeyCount);
			  TextView hotNumName = (TextView) view.findViewById(R.id.hotNumberName);
			  TextView hotNum = (TextView) view.findViewById(R.id.hotNumberNumber); 
				// The share flag travels as text in the tag of the key-count view. hNName holds
				// the slot key text and hNKKey the row name.
				String isShare = hotNumKey.getTag().toString();
				String hNName = hotNumKey.getText().toString();
				String hNKKey = hotNumName.getText().toString();
				String hotNumberNumber = hotNum.getText().toString();
    		 i.putExtra("key", Integer.parseInt(hNName));
    		 // Placeholder rows open the form with a blank name and number instead of "Empty" and
    		 // "Add Number".
    		 if (hNKKey.equals("Empty")) {
    			 hNKKey="";
    			 hotNumberNumber = "";
    		 }
    		 i.putExtra("hotName", hNKKey);
    		 i.putExtra("hotNum", hotNumberNumber);
    		 	if (isShare.equalsIgnoreCase("true"))
    		 		i.putExtra("share", true);
    		 	else
    		 		i.putExtra("share", false);
    		  
    		 ((TabGroupActivity)getParent()).startTab("SetHotNumber", i);
			
		}
	
	}
	
	}
	
	/**
	 * In calling mode, back broadcasts "exitapp" and super is not called, so the default back
	 * handling does not run. In edit mode, back returns to calling mode and keeps the current
	 * search text when search is open.
	 */
	@Override
	public void onBackPressed() {
		if(isNormalMode) {
			sendBroadcast(new Intent("exitapp"));
			}
			else {		
			String text = searchBox.getText().toString();
			
			if (searchActive)
				filterList(true, text);
			else
				filterList(true, "");
			isNormalMode = true;
			
			}

	}
	
	/**
	 * Matches the item by title, ignoring case, and uses the selection stored by
	 * onCreateContextMenu. Edit opens SetHotNumber with the stored key, name, number and share
	 * flag; Text sends an SMS; Delete shows a confirmation dialog whose wording depends on the
	 * slot range. Always returns true, marking the item as handled.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    
	    	if (item.getTitle().toString().equalsIgnoreCase("edit")) {
	    	Intent i= new Intent(getParent(), SetHotNumber.class);
	    		    i.putExtra("key", selectedKey);
		    		    i.putExtra("hotName",selectedName);
		    		    i.putExtra("hotNum", selectedNumber);
		    		    	if (isShared)
		    		    		i.putExtra("share", true);
		    		    	else
		    		    		i.putExtra("share", false);
		    	
		    	((TabGroupActivity)getParent()).startTab("SetHotNumber", i);
	    	}
	    	else if (item.getTitle().toString().equalsIgnoreCase("Text")) {
	    		helper.sendSms(selectedNumber);
	    	}
	    	else if (item.getTitle().toString().equalsIgnoreCase("delete")) {
	    	
				Rect rectgle= new Rect();
				Window window1= getWindow();
				window1.getDecorView().getWindowVisibleDisplayFrame(rectgle);
				int width = rectgle.width();
				LayoutInflater vi1= (LayoutInflater) getParent().
										getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				View v1 = vi1.inflate(R.layout.customalert, null);
				v1.setMinimumWidth((int)(width * 0.9f));
				Dialog dialog1 = new Dialog(getParent());
				dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog1.setContentView(v1);		
				dialog1.setCancelable(true);
				Button answerButton= (Button) dialog1.findViewById(R.id.btn_answer);
				Button cancelButton= (Button) dialog1.findViewById(R.id.btn_hup);
				TextView text1=(TextView) dialog1.findViewById(R.id.txtMsg);
				if (selectedKey > hotNumberLimit)
	    			text1.setText("Do you want to delete this Speed Dial?");
	    		else
	    			text1.setText("Do you want to delete this hot number?");
				answerButton.setOnClickListener(new DeleteConfirmListener(this, dialog1));
				cancelButton.setOnClickListener(new DeleteCancelListener(this, dialog1));
				dialog1.show();
	    		
	    	}
	
	    return true;
	}
	
	/**
	 * Only the two lists get a menu. Row text is read from a new view the adapter builds for the
	 * pressed position, not from the view on screen. Placeholder rows get a header but no items
	 * and leave the previous selection fields unchanged.
	 */
	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.hotNumberList || v.getId()==R.id.speedList) {
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

	    menu.setHeaderTitle("Menu");
	    
	    Adapter listAdapter ;
	    
	    if (v.getId() == R.id.hotNumberList)
	    	listAdapter = hotListView.getAdapter();
	    else
	    	listAdapter = speedListView.getAdapter();
	    
	    TextView tv1 = (TextView)listAdapter.getView(info.position, null, null).findViewById(R.id.hotNumberName);
		if (!tv1.getText().equals("Empty")) {
	    
	    // Item ids and order follow array position, 0 to 2.
	    String[] menuItems1 ={"Text", "Edit", "Delete"};
	    
	    for (int i = 0; i<menuItems1.length; i++) {
	      menu.add(Menu.NONE, i, i, menuItems1[i]);
	    }
	    View listItem = listAdapter.getView(info.position, null, null);
	    TextView tv2 = (TextView)listItem.findViewById(R.id.hotNumberKeyCount);
	    TextView tv3 = (TextView)listItem.findViewById(R.id.hotNumberNumber);
	    
		String hNKKey = tv2.getText().toString();
		
		selectedKeyText = hNKKey;
		selectedName = tv1.getText().toString();
		selectedNumber = tv3.getText().toString();
		
		String isShare = tv2.getTag().toString();
		isShared=false;
		if (isShare.equalsIgnoreCase("true"))
			isShared=true;
	    // The key text must be numeric, or parseInt throws.
	    selectedKey = Integer.parseInt(hNKKey);
	    
		}
		
		
	  }
	}
	
	/**
	 * Both branches inflate the same menu, so hasFullList makes no difference to the items shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		if (hasFullList) {
		inflater.inflate(R.menu.hotnumbermenu1, menu);
		}
		else {
			inflater.inflate(R.menu.hotnumbermenu1, menu);
		}
		return true;
	}
	
	@Override
	protected void onDestroy() {
		// onPause normally removes the receiver already; a second attempt's failure is printed
		// inside unregisterActionReceiver.
		try {
			unregisterActionReceiver();
		} catch(Exception e) {
			e.printStackTrace();
		}
	    super.onDestroy();
	}

	/**
	 * Ids are tested in separate if and if/else chains, and each id matches at most one branch.
	 * smslog, recharge and balance all show the spinner and run ServerRequestTask with that action
	 * name. Always returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.setHotNumber) {
			Intent i= new Intent(getParent(), SetHotNumber.class);
		    ((TabGroupActivity)getParent()).startTab("SetHotNumber", i);
			
		}

		if (item.getItemId() == R.id.help) {
			
			Intent i= new Intent(getParent(), ExpandableListHelp.class);
			
				startActivity(i);
				
		}

		if (item.getItemId() == R.id.smslog) {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    	progressDialog.setIndeterminate(true);
	    	progressDialog.setMessage("Please wait ....");
	        progressDialog.setCancelable(true);
	        progressDialog.show();
	        
	        Activity parent = getParent();
	        TabGroupActivity grp = (TabGroupActivity) getParent();
	        ServerRequestTask task = new ServerRequestTask(this, parent, grp, getParent(), 
	        		"smslog");
	        task.execute();
		}
		
		// Entering edit mode keeps the current search text; back returns to calling mode.
		if (item.getItemId() == R.id.editHotNumber) {
				String text = searchBox.getText().toString();
				
				if (searchActive)
					filterList(false, text);
				else
					filterList(false, "");
				isNormalMode = false;
				}
	

		else if (item.getItemId()==R.id.logout) {
					logout();
				}
				else if (item.getItemId() == R.id.syncHotNumber) {
					syncHotNumbers();
					
				}		
		if (item.getItemId() == R.id.recharge) {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    	progressDialog.setIndeterminate(true);
	    	progressDialog.setMessage("Please wait ....");
	        progressDialog.setCancelable(true);
	        progressDialog.show();
	        
	        Activity parent = getParent();
	        TabGroupActivity grp = (TabGroupActivity) getParent();
	        ServerRequestTask task = new ServerRequestTask(this, parent, grp, getParent(), 
	        		"recharge");
	        task.execute();
		}
				else if (item.getItemId() == R.id.exit) {
					TabGroupActivity tabGroup=(TabGroupActivity)getParent();
					tabGroup.finish();
				}
				
					else if (item.getItemId() == R.id.callCare) {
						
						// With barMode false, confirmCall reads no row views from rootView and
						// targets customer care.
						confirmCall(rootView, false);
						
					}
			
					else if (item.getItemId() == R.id.balance) {
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				    	progressDialog.setIndeterminate(true);
				    	progressDialog.setMessage("Please wait ....");
				        progressDialog.setCancelable(true);
				        progressDialog.show();
				        
				        Activity parent = getParent();
				        TabGroupActivity grp = (TabGroupActivity) getParent();
				        ServerRequestTask task = new ServerRequestTask(this, parent, grp, getParent(), 
				        		"balance");
				        task.execute();
					}
	
		return true;
	}
	
	/**
	 * Receiver registration lasts only while the activity is in the foreground.
	 */
	@Override
	protected void onPause() {
		unregisterActionReceiver();
		isPaused=true;
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		registerActionReceiver();
		isPaused = false;
	    super.onResume();
	}
	
	
	  /**
	   * Order matters here. editor must exist before showHotNumberTab and loadNumberLists write
	   * through it, the lists must exist before loadNumberLists, and the limit must be loaded
	   * before parsing so the slot ranges match. Sorting and filtering come after loading.
	   */
	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		  // The layout is inflated through the parent's inflater, since this activity is hosted by
		  // a tab group.
		  rootView =  LayoutInflater.from(getParent()).inflate(R.layout.hotnumber, null);
		  setContentView(rootView);
		    serverUrl = getResources().getString(R.string.serverPath);
		    errorMessage = getResources().getString(R.string.no_network_call);
		    
			// The factory is set on this activity's own inflater after rootView was built through
			// the parent's, so it applies only to later inflation through getLayoutInflater().
			getLayoutInflater().setFactory(layoutFactory);
			
		    context = getParent();
		    activity = getParent();
		    
			   // When the parent is a TabGroup3Activity its tabDepth is reset to 0; any other
			   // parent type throws ClassCastException, which is ignored.
			   try {
				   
				   this.dialer = (TabGroup3Activity)getParent();
		    		    this.dialer.tabDepth = 0;
			   }
			   catch(Exception e) {
				   
			   }
		    
	    progressDialog = new ProgressDialog(getParent());
		    
    helper = new DialerHelper(getParent());    
    voipCaller = new VoipCaller(getParent());  
    
		    hotListView = (ListView)findViewById(R.id.hotNumberList);
		    speedListView = (ListView)findViewById(R.id.speedList);
		   
		    // These lists must exist before loadNumberLists and filterList run.
		    hotNumbers = new ArrayList();
		    speedNumbers = new ArrayList();
		    sortedSpeedNumbers = new ArrayList();
		    hotItems = new ArrayList();
		    speedItems = new ArrayList();
		    unusedList = new ArrayList();
		    sortedHotNumbers = new ArrayList();
		    prefs = this.getSharedPreferences("PROJECTDIALER", MODE_PRIVATE);
		    
		    nameSortView = (TextView) findViewById(R.id.nameSort);
		    keySortView = (TextView) findViewById(R.id.keySort);
			noRecord = (TextView)findViewById(R.id.txtNoRecord);
			noSpeedRecord = (TextView)findViewById(R.id.txtSpeedNoRecord);
			// Cached account values give a usable state before loadNumberLists refreshes them from
			// the cached reply; the limit defaults to 40.
			isMaster = prefs.getBoolean("isMaster", false);
			accessNumber=prefs.getString("accessNumber", "");
			hotNumberLimit=prefs.getInt("hotNumberCount", 40);
			editor = prefs.edit(); 
			hotTabButton = (Button) findViewById(R.id.btnHotNumber);
			speedTabButton = (Button) findViewById(R.id.btnSpeedDial);
			hotListFrame=(FrameLayout) findViewById(R.id.frmList);
			speedListFrame = (FrameLayout) findViewById(R.id.frmSpeedList);
			searchBox=(EditText)findViewById(R.id.etSearch);
			if (!isMaster)
				speedTabButton.setVisibility(View.GONE);
			
			
			hotTabButton.setOnClickListener(new HotTabClickListener(this));
			speedTabButton.setOnClickListener(new SpeedTabClickListener(this));
			// The hot tab is the default; a saved speed-tab choice is honoured only for master
			// accounts.
			if (prefs.getBoolean("ishotdial", true))
				showHotNumberTab();
			else
				if (isMaster)
					showSpeedDialTab();
				else
					showHotNumberTab();
			
			listFrame=(FrameLayout) findViewById(R.id.frmList);
			// The result is ignored; with no usable cache both lists stay empty.
			loadNumberLists();
			sortMode=prefs.getInt("sort", 0);
			
			// Applied to the padded lists, so placeholders take part in the sort.
			if (sortMode==1) {
				sortHotList(hotNumbers);
				sortHotList(speedNumbers);
				}
			else
			{
			sortByKey(hotNumbers);
			sortByKey(speedNumbers);
			}
			
			searchIcon=(ImageView)findViewById(R.id.doSearch);
			searchIcon.setOnClickListener(new SearchClickListener(this));
			searchBox.addTextChangedListener(new HotNumberSearchWatcher(this));
			keySortView.setOnClickListener(new KeySortClickListener(this));
			nameSortView.setOnClickListener(new NameSortClickListener(this));
			
			String regmd = prefs.getString("regmd", "");
			// Triggers a sync when the "doSync" flag is set or the stored regmd is blank.
			if (prefs.getBoolean("doSync", false) || regmd.equalsIgnoreCase(""))
				syncHotNumbers();
			
			// Builds the visible rows in calling mode with no filter.
			filterList(true, "");
			Spinner spinViews = (Spinner) findViewById(R.id.srt); 
			spinViews.setOnItemSelectedListener(new SortSpinnerListener(this, spinViews));
			ArrayAdapter<String> objAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
			objAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			objAdapter.add("Sort By  Serial");
			objAdapter.add("Sort By  Name");
			spinViews.setAdapter(objAdapter);
			
			// The sort spinner is fully wired but hidden.
			spinViews.setVisibility(View.GONE);

			hotListView.setOnItemClickListener(new HotItemClickListener(this));
			speedListView.setOnItemClickListener(new SpeedItemClickListener(this));
			
			registerForContextMenu(hotListView);
			registerForContextMenu(speedListView);
			// The frame's starting margins are saved so closeSearch can restore them.
			ViewGroup.MarginLayoutParams params=(ViewGroup.MarginLayoutParams)listFrame.getLayoutParams();
			bottomMargin = params.bottomMargin;
			topMargin = params.topMargin;
			// Registers the receiver now; the later call from onResume is skipped by the
			// receiverRegistered flag.
			registerActionReceiver();
					RelativeLayout searchBar = (RelativeLayout)findViewById(R.id.appSearchBar);
					searchBar.setBackgroundColor(Color.parseColor("#2e477d"));
			
	    }
	  
	  
}
