/*
 * Shows a list of phone numbers for a city named in the launching intent, taken either from a
 * fixed toll-free entry or from an XML string that also arrives in the intent. onCreate reads the
 * extras and sets the layout. It then either calls parseCityNumbers, which fills numbers from the
 * XML and ends by calling showNumbers, or calls showNumbers directly. showNumbers reformats the
 * shared numbers list in place and binds it to the list view with NumberClickListener.
 */
package com.elravan.gtalkhotdial;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Number extends Activity {
	public String numberList="";
	public String countryCode="US";
	public String city="";
	public String xml="";
	/**
	 * Set when a name child matches city and cleared only after the next numbers child is read, so
	 * within a city element the name must come before its numbers.
	 */
	public boolean cityFound=false;
public List numbers=new ArrayList();
	
	private void showNumbers(){
		ListView lv=(ListView) findViewById(R.id.uNumList);
		// lst is the same list as numbers, so the formatting below rewrites the stored entries.
		List lst=numbers;
		  // Formats each ten-digit number as (xxx) xxx-xxxx
		  for (int x = 0; x < lst.size (); x++) {
			  StringBuffer buf=new StringBuffer((String) lst.get(x));
			  // Example: 1234567890 becomes (1234567890, then (123) 4567890 after inserting at 4,
			  // then (123) 456-7890 after inserting at 9; each offset counts the characters
			  // already inserted.
			  buf.insert(0,"(");
			  buf.insert(4,") ");
			  buf.insert(9,"-");
			  lst.set(x, buf.toString());
		   }
		ArrayAdapter iadapter=new ArrayAdapter(this,
				android.R.layout.simple_list_item_1, lst);
		lv.setAdapter(iadapter);
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new NumberClickListener(this,lst));
		
	}
	private void parseCityNumbers(){
		try{
		
			Log.d("debug3",xml);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    DocumentBuilder builder;
	    
		builder = factory.newDocumentBuilder();

	    InputSource is=new InputSource();
	    is.setCharacterStream(new StringReader(xml));
	   Document d= builder.parse(is);
	   // Every city element in the document is scanned, and its name text is compared with city
	   // case-sensitively, unlike the toll-free check in onCreate.
	   NodeList list=d.getElementsByTagName("city");
	   for(int i=0;i<list.getLength();i++){
		Node node=list.item(i);
	       String  nodeElementName = node.getNodeName ();
	      NodeList nodeChildren = node.getChildNodes ();
		   for (int ii = 0; ii < nodeChildren.getLength (); ii++) {
			Node child=nodeChildren.item(ii);
			String s=child.getNodeName();
			if(s.equalsIgnoreCase("name")){
				String str=child.getFirstChild ().getNodeValue();
				if(str.equals(city))
				cityFound=true;
			}
			else if(s.equalsIgnoreCase("numbers")){
				if(cityFound){
				if(cityFound){
					NodeList nodeChild = child.getChildNodes ();
					  for (int x = 0; x < nodeChild.getLength (); x++) {
						  Node child2=nodeChild.item(x);
						  String s2=child2.getNodeName();
						  Log.d("debug3",s2);
						  if(s2.equalsIgnoreCase("number")){
						  	// The first child of each number element is taken as its text and
						  	// appended unformatted.
						  	numbers.add(child2.getFirstChild ().getNodeValue()); 
						  	Log.d("debug3",child2.getFirstChild ().getNodeValue()); 
						  }
						  
					  }
				}
				cityFound=false;
				
				}
			}
		   }
	   }
	   // Reached only when parsing succeeds; after any caught exception the list is never shown.
	   showNumbers();
	  
		}
		 catch (ParserConfigurationException e) {
			Toast.makeText(getApplicationContext(),e.getLocalizedMessage(), 
		  			 Toast.LENGTH_SHORT).show();
		e.printStackTrace();
	} catch (SAXException e) {
		Toast.makeText(getApplicationContext(),e.getLocalizedMessage(), 
	  			 Toast.LENGTH_SHORT).show();
		e.printStackTrace();
	} catch (IOException e) {
		// IO failures get no toast, unlike the two cases above.
		e.printStackTrace();
	}
		
		
	
		
	}
	
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	 Bundle extras = getIntent().getExtras();
	 boolean tollfree=false;
	    if (extras != null) {
	       xml =extras.getString("xml");
	      city =extras.getString("city");
	      
	      // The two toll-free keys match case-insensitively and skip XML parsing; each adds one
	      // fixed number.
	      if(city.equalsIgnoreCase("ustollfree")||city.equalsIgnoreCase("catollfree")){
	    	  tollfree=true;
	    	  if(city.equalsIgnoreCase("ustollfree"))
	  	      numbers.add("8665550100");
	    	  if(city.equalsIgnoreCase("catollfree"))
	    		  numbers.add("8005550199");
	      }
	    // The layout must be set before showNumbers runs, since showNumbers looks up the list view
	    // in it.
	    setContentView(R.layout.number);
	    if(!tollfree) 
	    parseCityNumbers();
	    else
	    	showNumbers();
	    }
	    
	}


}
