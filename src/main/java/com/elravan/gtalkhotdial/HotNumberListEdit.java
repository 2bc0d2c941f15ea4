/*
 * Shows the user's hot numbers in a list inside a parent tab activity and lets the user sort,
 * edit, delete and sync them and check the balance. Rows come from an XML string cached in the
 * PROJECTDIALER preferences under hotnumber. loadHotNumbers turns that string into maps keyed col1
 * to col5 in hotNumberRows, and the list adapter shows that same list. Each network method clears
 * the shared requestParams list, posts form fields with the stored userName and userPass to
 * serviceUrl, and reads an XML reply; deleteHotNumber and fetchHotNumbers rewrite the cached
 * hotnumber string. Long-pressing a row records its key before Edit or Delete is handled, and
 * progressDialog is shown before each HotNumberTask starts.
 */
package com.elravan.gtalkhotdial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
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

public class HotNumberListEdit extends Activity {

	 /**
	  * Numeric key of the row last long-pressed, set in onCreateContextMenu and sent as the key
	  * extra when Edit opens SetHotNumber.
	  */
	 int selectedKey = 0; 
 	private ListView listView;
    private View contentView;
    /**
     * Created once in onCreate on the parent's context and reused: it is shown before each
     * HotNumberTask and dismissed by the network methods when a request fails.
     */
    ProgressDialog progressDialog;
    /**
     * Each element is a HashMap with col1 key, col2 name, col3 destination number, col4 dial
     * number and col5 share flag. The adapter holds this same list, so sorting or refilling it
     * changes what the list shows.
     */
    ArrayList hotNumberRows;
		SimpleAdapter adapter;
		/**
		 * Every request posts here, and the srv form field selects the operation: delHotNumber,
		 * getHotNumber or getBalance.
		 */
		private String serviceUrl="https://www.dialer-service.example/pinless/service.php";
		/**
		 * This list is shared by every request; each request clears it first.
		 * The capacity of 2 is only a starting size; a delete adds four pairs.
		 */
		private List requestParams = new ArrayList(2);
		/**
		 * Set to a failure text when the server reports that a delete did not succeed.
		 */
		String statusMessage="";
		private int index=0;
		/**
		 * Key of the last long-pressed row, as shown in its key column; it is sent as the key
		 * field of a delete request.
		 */
		String selectedKeyText="";
		/**
		 * Balance text from the last successful fetchBalance, shown by showBalance; it stays empty
		 * until then.
		 */
		String balance="";
		private boolean flag = false;
	/**
	 * Sorts the rows in place in three bubble-sort passes: by name ignoring case, then rows
	 * without a name, then those rows by numeric key. For the names bob and Alice,
	 * compareToIgnoreCase gets a positive value and swaps them, so Alice comes first. An empty
	 * list gives n of -1, and no loop runs.
	 */
	final void sortByName(ArrayList list){
		/** Bubble sort */		
		 int n = list.size()-1;
		 int i,j;
		 
		    for(i=n; i>0; i--){
		        for(j=0; j<i; j++){
		        	// A positive result means row j sorts after row j+1, so the two rows trade
		        	// places; equal names are left where they are, so they keep their order.
		        	if((((HashMap<String, String>)(list.get(j))).get("col2")).toString().compareToIgnoreCase(
		        				(((HashMap<String, String>)(list.get(j+1))).get("col2")).toString())>0)		/** Comparing elements */
		            {	HashMap<String, String>temp=new HashMap<String, String>();	
		        		/** Elements Swaping */
		        		temp=(((HashMap<String, String>)(list.get(j))));	
		        		HashMap<String, String>next=new HashMap<String, String>();
		        		next=(((HashMap<String, String>)(list.get(j+1))));
		   	            // Only references are swapped: temp and next end up pointing at the list's
		   	            // own row maps, and the HashMaps created just before are dropped.
		   	            list.set(j,next);
		   	            list.set(j+1,temp);
		            }
		        }	 
		    }
		    
		    /** Move entries without a name to the end */
		    for(i=n; i>0; i--){
		        for(j=0; j<i; j++){
		        	if((((HashMap<String, String>)(list.get(j))).get("col2")).toString()==""&&(((HashMap<String, String>)(list.get(j))).get("col2")).toString().compareToIgnoreCase(
		        				(((HashMap<String, String>)(list.get(j+1))).get("col2")).toString())<0)
   
		            {	HashMap<String, String>temp=new HashMap<String, String>();	
		        		temp=(((HashMap<String, String>)(list.get(j))));	
		        		HashMap<String, String>next=new HashMap<String, String>();
		        		next=(((HashMap<String, String>)(list.get(j+1))));
		   	            list.set(j,next);
		   	            list.set(j+1,temp);
		            }
		        }	 
		    }
		    
		    /** Order entries without a name by key */
		    for(i=n; i>0; i--){
		        for(j=0; j<i; j++){
		        	String n1=(((HashMap<String, String>)(list.get(j))).get("col2")).toString();
		        	String n2=(((HashMap<String, String>)(list.get(j+1))).get("col2")).toString();
		        			
		        	String s1=(((HashMap<String, String>)(list.get(j))).get("col1")).toString();
		        	String s2=(((HashMap<String, String>)(list.get(j+1))).get("col1")).toString();
		        	// Keys are parsed for every adjacent pair, not only nameless ones, so any row
		        	// whose col1 is not a whole number throws NumberFormatException out of the
		        	// sort.
		        	Integer x=new Integer(0);
		        	x=x.parseInt(s1);
		        	Integer y=new Integer(0);
		        	y=y.parseInt(s2);
		        	if(n1==""&&x>y)
    
		            {	
		        		Log.d("debug4", "sort");
		        		HashMap<String, String>temp=new HashMap<String, String>();	
		        		temp=(((HashMap<String, String>)(list.get(j))));	
		        		HashMap<String, String>next=new HashMap<String, String>();
		        		next=(((HashMap<String, String>)(list.get(j+1))));
		   	            list.set(j,next);
		   	            list.set(j+1,temp);
		            }
		        }	 
		    }
		    
		
	}
	/**
	 * Sorts the rows in place by their col1 key read as a number, ascending, with a bubble sort.
	 * For the keys 10 and 9, a text compare would keep 10 first, while 10 > 9 here swaps them so
	 * that 9 comes first. A key that is not a whole number throws NumberFormatException.
	 */
	final void sortByKey(ArrayList list){
		/** Bubble sort */		
		 int n = list.size()-1;
		 int i,j;
		 
		 
		    for(i=n; i>0; i--){
		        for(j=0; j<i; j++){
        	String s1=(((HashMap<String, String>)(list.get(j))).get("col1")).toString();
        	String s2=(((HashMap<String, String>)(list.get(j+1))).get("col1")).toString();
        	Integer x=new Integer(0);
        	x=x.parseInt(s1);
        	Integer y=new Integer(0);
        	y=y.parseInt(s2);
        	// Strictly greater only, so rows with equal keys keep their relative order.
        	if(x>y)
    
            {	
        		Log.d("debug4", "sort");
        		HashMap<String, String>temp=new HashMap<String, String>();	
        		temp=(((HashMap<String, String>)(list.get(j))));	
        		HashMap<String, String>next=new HashMap<String, String>();
        		next=(((HashMap<String, String>)(list.get(j+1))));
   	            list.set(j,next);
   	            list.set(j+1,temp);
            }
        }	 
    }
	} final boolean loadHotNumbers(){
		SharedPreferences settings = getSharedPreferences("PROJECTDIALER", MODE_PRIVATE);
		String result ="";
	        result = settings.getString("hotnumber", "");
	       Boolean flag = false;

	      
		try {
			DocumentBuilderFactory b = DocumentBuilderFactory.newInstance();
			DocumentBuilder db=b.newDocumentBuilder();
			InputSource ins=new InputSource();
			ins.setCharacterStream(new StringReader(result));
			Log.d("debug4",result);
			Document doc=db.parse(ins);
			NodeList mainItemList=doc.getElementsByTagName("hotNumbers");
			Node mainItemNode;
			
			// These hold their values across entries. A field whose element is absent from an
			// entry keeps the previous entry's value. name and isShare become empty only when
			// their element is present but has no text.
			String key="";
			String dialNumber = "";
			String name = "";
			String destinationNumber ="";
			String isShare = "";
			for (int i=0; i<mainItemList.getLength();i++){
				
				mainItemNode=mainItemList.item(i);
				String mainItemName=mainItemNode.getNodeName();
				
				NodeList itemNodeList=mainItemNode.getChildNodes();
				
				// Each child node of hotNumbers is treated as one entry, and that entry's children
				// are matched by tag name below.
				for (int j=0; j<itemNodeList.getLength();j++){
					mainItemNode=itemNodeList.item(j);
					mainItemName=mainItemNode.getNodeName();
					NodeList itemNodeList2=mainItemNode.getChildNodes();
					for (int k=0; k<itemNodeList2.getLength();k++){
						mainItemNode=itemNodeList2.item(k);
						String itemName=mainItemNode.getNodeName();
						if(itemName.equals("key")){
							 key=mainItemNode.getFirstChild().getNodeValue();
						}
						else if(itemName.equals("dialNumber")){
							 dialNumber = mainItemNode.getFirstChild().getNodeValue();
						}
						else if(itemName.equals("name")){
							if(mainItemNode.getFirstChild()!=null)
								 name=mainItemNode.getFirstChild().getNodeValue();
							else 
								 name = "";
							Log.d("debug4",name);
						}else if(itemName.equals("destinationNumber")){
							 destinationNumber = mainItemNode.getFirstChild().getNodeValue();
						}else if(itemName.equals("isShare")){
							if(mainItemNode.getFirstChild()!=null)
								 isShare = mainItemNode.getFirstChild().getNodeValue();
			
							else 
								 isShare = "";
						}
					
						
					}
					 // These column names must match the from array given to the adapter in
					 // onCreate and the keys the sort methods read.
					 HashMap<String, String> item = new HashMap<String, String>();
		        	 item.put("col1", key);
		        	 if ( name.equals(""))     name = "";
		        	 item.put("col2", name);
		        	 item.put("col3",destinationNumber);
		        	 item.put("col4", dialNumber);
		        	 item.put("col5", isShare );
		        	 hotNumberRows.add(item);
				}
				
				
				
			}
			return true;
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
		
		
	}
	/**
	 * Deletes the row whose key is selectedKeyText on the server; on success it fetches the full
	 * list again and caches it under hotnumber for loadHotNumbers. It blocks on up to two HTTP
	 * round trips through the same client and HttpPost, so it belongs off the main thread. It
	 * returns false when a srvStatus is not 1 or the request fails, and true otherwise, including
	 * when the reply has no srvStatus or cannot be parsed.
	 */
	final boolean deleteHotNumber(){
		boolean flag =false;
			
		SharedPreferences settings = getSharedPreferences("PROJECTDIALER", MODE_PRIVATE);
        String userName = settings.getString("userName", "");
        String userPass = settings.getString("userPass", "");
        HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(serviceUrl);
		
		
		// requestParams is shared with the other requests, so it is emptied before this call's
		// four fields are added.
		requestParams.clear();
		requestParams.add(new BasicNameValuePair("srv", "delHotNumber")); 
		requestParams.add(new BasicNameValuePair("phone", userName)); 
		requestParams.add(new BasicNameValuePair("pass",userPass)); 
		// selectedKeyText comes from the last context menu opened in onCreateContextMenu, so this
		// method must run after a row has been long-pressed.
		requestParams.add(new BasicNameValuePair("key",selectedKeyText)); 
		  
	        
		try { 
            httpPost.setEntity(new UrlEncodedFormEntity(requestParams)); 
        } catch (UnsupportedEncodingException e) { 
            e.printStackTrace(); 
           
            progressDialog.dismiss(); 
            Log.d("error", "report submitting problem");
                        
        } 

        try { 
            HttpResponse httpResponse = httpClient.execute(httpPost); 
            StringBuilder sb = new StringBuilder();
            BufferedReader rd = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
            
            String line;
            // readLine drops line breaks, so the reply is joined into one string before it is
            // parsed as XML.
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            
            String result = sb.toString();
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
	            DocumentBuilder db = dbf.newDocumentBuilder();
	            InputSource is = new InputSource();
	            is.setCharacterStream(new StringReader(result));
	            Document doc = db.parse(is); 
	            NodeList itemList = doc.getElementsByTagName("srvStatus");
	            
	            for(int i = 0 ; i < itemList.getLength() ; i++){
	            	String status= itemList.item(i).getFirstChild().getNodeValue();
	            	
	            	// Only the exact text 1 counts as success; the first element with any other
	            	// value ends the method with false.
	            	if(status.equals("1")){
	            		
	            		// reload the hot numbers after a successful delete
	            		requestParams.clear();
	            		
	            		// The list is cleared and refilled with the same credentials, and the
	            		// entity on the same HttpPost is replaced, so this second request carries
	            		// no key field.
	            		requestParams.add(new BasicNameValuePair("srv", "getHotNumber")); 
	            		requestParams.add(new BasicNameValuePair("phone", userName)); 
	            		requestParams.add(new BasicNameValuePair("pass",userPass)); 
	            		  
	                    httpPost.setEntity(new UrlEncodedFormEntity(requestParams)); 
	                    HttpResponse httpResponse2 = httpClient.execute(httpPost); 
	                    StringBuilder sb11 = new StringBuilder();
	                    BufferedReader rd1 = new BufferedReader(new InputStreamReader(httpResponse2.getEntity().getContent()));
	                    
	                    String line1;
	                    while ((line1 = rd1.readLine()) != null) {
	                        sb11.append(line1);
	                    }
	                    result = sb11.toString();
	                    Log.d("debug4", result);
	            	    SharedPreferences settings2 = getSharedPreferences("PROJECTDIALER", MODE_PRIVATE);
	            	    SharedPreferences.Editor editor = settings2.edit();
	            	    // The cached XML is overwritten, but hotNumberRows is not touched here;
	            	    // the rows shown change only when loadHotNumbers runs again.
	            	    editor.putString("hotnumber",result);
	            	    editor.commit();
	            	}
	            	else{
	            		statusMessage = "Hot number not deleted";
	            		return flag;
	            	}
	            
	            }
		                
            }catch(SAXException e){
            	e.printStackTrace();
            }catch(ParserConfigurationException p){
            	p.printStackTrace();
            }
	            
	            
            Log.d("debug4", result);
            
            return true;
           
        } catch (ClientProtocolException e) { 
            e.printStackTrace(); 
            // The dialog is dismissed only on these network failures; on success, closing it is
            // left to the caller.
            progressDialog.dismiss(); 
            Log.d("error", "report submitting problem");
            flag = false;
        } catch (IOException e) { 
            e.printStackTrace(); 
            progressDialog.dismiss(); 
            Log.d("error", "report submitting problem");
            flag = false;
        } 
            
            return flag;
        }
	/**
	 * Shows the cached balance in a dialog on the parent activity's context; with a balance of
	 * 12.50 the message reads Your Balance Is : $12.50. It does not fetch anything, so without an
	 * earlier successful fetchBalance the amount is blank.
	 */
	final void showBalance(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		String result = "Your Balance Is : $"+balance;
		builder.setMessage(result)
				.setCancelable(true)
				.setIcon(R.drawable.gtalk)
				.setTitle("gTalk Dialer")
				.setNegativeButton("Close",new CloseBalanceListener(HotNumberListEdit.this));
		builder.create().show();
		
	}
	/**
	 * Asks the server for the balance and stores it in the balance field. flag starts true, so a
	 * reply with no login element also returns true and leaves balance unchanged. Only a network
	 * failure or a login value other than true gives false.
	 */
	final boolean  fetchBalance(){
		boolean flag =true;
		
		SharedPreferences settings = getSharedPreferences("PROJECTDIALER", MODE_PRIVATE);
        String userName = settings.getString("userName", "");
        String userPass = settings.getString("userPass", "");
        HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(serviceUrl);
		
		
		requestParams.clear();
		requestParams.add(new BasicNameValuePair("srv", "getBalance")); 
		requestParams.add(new BasicNameValuePair("phone", userName)); 
		requestParams.add(new BasicNameValuePair("pass",userPass)); 
		  
	        
		try { 
            httpPost.setEntity(new UrlEncodedFormEntity(requestParams)); 
        } catch (UnsupportedEncodingException e) { 
            e.printStackTrace(); 
           
            progressDialog.dismiss(); 
            Log.d("error", "report submitting problem");
                        
        } 

        try { 
            HttpResponse httpResponse = httpClient.execute(httpPost); 
            StringBuilder sb = new StringBuilder();
            BufferedReader rd = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
            
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            
            String result = sb.toString();
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
	            DocumentBuilder db = dbf.newDocumentBuilder();
	            InputSource is = new InputSource();
	            is.setCharacterStream(new StringReader(result));
	            Document doc = db.parse(is); 
	            NodeList itemList = doc.getElementsByTagName("login");
	            
	            for(int i = 0 ; i < itemList.getLength() ; i++){
	            	String status= itemList.item(i).getFirstChild().getNodeValue();
	            	
	            	Log.d("debug4", "login status : "+status);
	            	// Any login value other than the exact text true counts as a failed login;
	            	// false and True both return false.
	            	if(!status.equals("true")){
	            		return false;
	            	}
	            	// itemList now points at the balance elements, and only the first of them is
	            	// read. If there is none, the loop condition sees length 0, the loop ends, and
	            	// the method returns flag below.
	            	itemList = doc.getElementsByTagName("balance");
	            	if (itemList.getLength() > 0) {
	            		status = itemList.item(0).getFirstChild().getNodeValue();
	            		balance = status;
	            		Log.d("debug4", "balance status : "+status);
	            		return flag;
	            	}
	            	
	            }
		                
            }catch(SAXException e){
            	e.printStackTrace();
            }catch(ParserConfigurationException p){
            	p.printStackTrace();
            }
	            
	            
            Log.d("debug4", result);
            
            return flag;
           
        } catch (ClientProtocolException e) { 
            e.printStackTrace(); 
            progressDialog.dismiss(); 
            Log.d("error", "report submitting problem");
            flag = false;
        } catch (IOException e) { 
            e.printStackTrace(); 
            progressDialog.dismiss(); 
            Log.d("error", "report submitting problem");
            flag = false;
        } 
            
            return flag;
        }
	/**
	 * Downloads the full hot-number list and caches the raw reply under hotnumber without parsing
	 * or checking it, so whatever the server returns is stored. It returns true once the reply has
	 * been read, and false on a network failure after dismissing progressDialog.
	 */
	final boolean fetchHotNumbers(){
				boolean flag =false;
				
				SharedPreferences settings = getSharedPreferences("PROJECTDIALER", MODE_PRIVATE);
		        String userName = settings.getString("userName", "");
		        String userPass = settings.getString("userPass", "");
		        HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(serviceUrl);
				
				requestParams.clear();
				
				requestParams.add(new BasicNameValuePair("srv", "getHotNumber")); 
				requestParams.add(new BasicNameValuePair("phone", userName)); 
				requestParams.add(new BasicNameValuePair("pass",userPass)); 
				  
			        
				try { 
		            httpPost.setEntity(new UrlEncodedFormEntity(requestParams)); 
		        } catch (UnsupportedEncodingException e2) { 
		            e2.printStackTrace(); 
		           
		            progressDialog.dismiss(); 
		            Log.d("error", "hot number fetching  problem");
		                        
		        } 
		        try { 
                    HttpResponse httpResponse2 = httpClient.execute(httpPost); 
                    StringBuilder sb11 = new StringBuilder();
                    BufferedReader rd1 = new BufferedReader(new InputStreamReader(httpResponse2.getEntity().getContent()));
                    
                    String line1;
                    while ((line1 = rd1.readLine()) != null) {
                        sb11.append(line1);
                    }
                    String result2 = sb11.toString();
                        
	            SharedPreferences settings2 = getSharedPreferences("PROJECTDIALER", MODE_PRIVATE);
	            SharedPreferences.Editor editor = settings2.edit();
	            // commit writes synchronously, so the new value is in place before this method
	            // returns true.
	            editor.putString("hotnumber",result2);
	            editor.commit();
	            Log.d("debug4", result2);
		           
		            
		            return true;
		           
		        } catch (ClientProtocolException e) { 
		            e.printStackTrace(); 
		            progressDialog.dismiss(); 
		            Log.d("error", "report submitting problem");
		            flag = false;
		        } catch (IOException e) { 
		            e.printStackTrace(); 
		            progressDialog.dismiss(); 
		            Log.d("error", "report submitting problem");
		            flag = false;
		        } 
		            
		            return flag;
		        }


	/**
	 * Items are matched by their title text, ignoring case, against the Edit and Delete entries
	 * added in onCreateContextMenu; the item ids are not checked.
	 */
	@Override
	  public boolean onContextItemSelected(MenuItem item) {
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    if(item.getTitle().toString().equalsIgnoreCase("edit"))   {
	      Intent tab2 = new  Intent(getParent(),SetHotNumber.class);
	      // selectedKey was set when the menu opened, so SetHotNumber receives the pressed row's
	      // key as an int extra.
	      tab2.putExtra("key", selectedKey);  
	      ((TabGroupActivity)(getParent()))  
          .startTab("SetHotNumber", tab2); //start SetHotNumber class
	      
	    
	    }else if(item.getTitle().toString().equalsIgnoreCase("delete")){
	    	
	    	// The shared dialog is configured and shown before the task starts; this task is built
	    	// without a mode string, unlike the sync and balance tasks.
	    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
			progressDialog.setIndeterminate(true); 
			progressDialog.setMessage("Plz wait ...."); 
			progressDialog.setCancelable(true); 
			progressDialog.show();
			Activity activity = getParent();
			 new HotNumberTask(HotNumberListEdit.this,activity,(TabGroupActivity)(getParent()),getParent()).execute();
	    	
	    }
	    
	    return true;
	  }
	 /**
	  * Sets up the list, sort controls and menus for an activity hosted inside a TabGroupActivity
	  * parent, which is why views, dialogs and adapters use getParent() as their context.
	  */
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	    
		 super.onCreate(savedInstanceState); 
	
		  
		    this.contentView = LayoutInflater.from(getParent()).inflate(R.layout.hotnumber,null);
		    setContentView(this.contentView);
		    progressDialog = new ProgressDialog(getParent());
		    
		    listView = (ListView)findViewById(R.id.hotNumberList);
		   
		     // The list must exist before loadHotNumbers appends to it, and the adapter below
		     // wraps this same list.
		     this.hotNumberRows = new ArrayList();
		  loadHotNumbers();
		     TextView sortByName = (TextView)findViewById(R.id.nameSort);
			 TextView sortByKey = (TextView)findViewById(R.id.keySort);
		     sortByKey.setOnClickListener(new KeySortClickListener(HotNumberListEdit.this,sortByKey,sortByName));
		     sortByName.setOnClickListener(new NameSortClickListener(HotNumberListEdit.this,sortByName,sortByKey));
		     // Binds col1 to col4 of each row map to the four row views; col5 stays in the map but
		     // is not bound here.
		     adapter=new HotNumberAdapter(this.getParent(), hotNumberRows,  
		             R.layout.hotnumberrowedit,  
		              new String[] {"col1","col2","col3","col4"}, 
		              new int[] {R.id.hotNumberKeyCount, R.id.hotNumberName,R.id.hotNumberNumber,R.id.hotNumberKey},false,false,hotNumberRows);    

		     
		     listView.setAdapter(adapter); 
		     
			 // The spinner gets its listener and two entries but is hidden at once, leaving the
			 // two TextViews as the visible sort controls.
			 Spinner srt = (Spinner)findViewById(R.id.srt);
			 srt.setOnItemSelectedListener(new SortSpinnerListener(HotNumberListEdit.this,srt,sortByKey,sortByName));
			 ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>((HotNumberListEdit.this), android.R.layout.simple_spinner_item );
		     spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		     spinnerArrayAdapter.add("Sort By  Serial");
		     spinnerArrayAdapter.add("Sort By  Name");
		    
		    
		     srt.setAdapter(spinnerArrayAdapter);
		     srt.setVisibility(srt.GONE);
		     listView.setOnItemClickListener(new HotNumberItemClickListener(HotNumberListEdit.this));
		      // Long presses on the list now call onCreateContextMenu.
		      registerForContextMenu(listView); 
		    
	}
	 
	 /**
	  * Adds Edit and Delete with ids 0 and 1, and records which row was pressed.
	  */
	 @Override  
	  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {  
		 if (v.getId()==R.id.hotNumberList){  
		  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;  
	      menu.setHeaderTitle("Menu");  
	      String[] menuItems = { "Edit","Delete"};  
	     
	      for (int i = 0; i<menuItems.length; i++) {  
	         menu.add(Menu.NONE, i, i, menuItems[i]);  
	        }  
	      // The key is read by building a new view for the pressed position through the adapter
	      // and reading its key TextView, which shows col1. Integer.parseInt throws
	      // NumberFormatException if that text is not a whole number.
	      selectedKeyText = ((TextView) (listView.getAdapter().getView(info.position, null,  
	     null).findViewById(R.id.hotNumberKeyCount))).getText().toString();  
	      selectedKey = Integer.parseInt(selectedKeyText);
		 	}
	 } 
	 @Override
		public boolean onCreateOptionsMenu (Menu menu){
			Log.d("debug4","options menu");
			
			MenuInflater inflater = getMenuInflater();
		    inflater.inflate(R.menu.edithotnumber, menu);
			
			
			return super.onCreateOptionsMenu(menu);
			
		}
		
	 /**
	  * Handles the options menu items by id; every branch falls through to the superclass result.
	  */
	 @Override
		 public boolean onOptionsItemSelected(MenuItem item) {
		    
			 if (item.getItemId() == R.id.setHotNumber) {
				Intent tab2 = new  Intent(getParent(),SetHotNumber.class);
		      ((TabGroupActivity)(getParent()))  
	                .startTab("SetHotNumber", tab2); //start SetHotNumber class
			     
			 }else if (item.getItemId() == R.id.logout) {
				// Logging out resets the stored login flag, credentials and accessNumber in the
				// same preferences the requests read, then opens Main with settab set to true; the
				// cached hotnumber string is left as it is.
				SharedPreferences settings = getSharedPreferences("PROJECTDIALER", MODE_PRIVATE);
	            SharedPreferences.Editor editor = settings.edit();
	            Boolean loginStatus = settings.getBoolean("loggedIn", false);
	            editor.putBoolean("loggedIn", false);
	            editor.putString("userName", "");
	            editor.putString("userPass", "");
	            editor.putString("accessNumber",""); 
	            editor.commit();    
	            Intent i = new Intent(HotNumberListEdit.this, Main.class); 
	            i.putExtra("settab",true);
	            startActivity(i);
			 }else if (item.getItemId() == R.id.syncHotNumber) {
			     progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
			      progressDialog.setIndeterminate(true); 
			      progressDialog.setMessage("Plz wait ...."); 
			      progressDialog.setCancelable(true); 
			      progressDialog.show();
			      Activity activity = getParent();
				  // The sync task gets the mode string sync after the reused progress dialog is
				  // shown.
				  new HotNumberTask(HotNumberListEdit.this,activity,(TabGroupActivity)(getParent()),getParent(),"sync").execute();
			     
			 }else if (item.getItemId() == R.id.exit) {
			     ((TabGroupActivity)(getParent())).finish();
			 }
			 else if (item.getItemId() == R.id.balance) {
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
				      progressDialog.setIndeterminate(true); 
				      progressDialog.setMessage("Plz wait ...."); 
				      progressDialog.setCancelable(true); 
				      progressDialog.show();
				      Activity activity = getParent();
					  new HotNumberTask(HotNumberListEdit.this,activity,(TabGroupActivity)(getParent()),getParent(),"balance").execute();
					
					
				 }
			
			return super.onOptionsItemSelected(item);
		}
	 
}
