/*
 * Handles sign-in to a dialing service and keeps the outcome in the "PROJECTDIALER" preferences.
 * onCreate uses the stored loggedIn flag to inflate either the login or the profile layout through
 * the parent activity, and wires the login button only in the first case. fetchHotNumber posts
 * srv=getHotNumber with the phone and pass fields to the serverPath URL and reads the whole body.
 * It then hands the body to parseLoginResponse, which does the parsing and saving. On success the
 * flag, raw response, access number and credentials are stored, and Dial later reads the access
 * number from there.
 */
package com.elravan.gtalkhotdial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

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
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class HotNumber extends Activity {
	public boolean loggedIn = false;
	/**
	 * Holds the body of the most recent server reply as the lines were joined.
	 */
	private String lastResponse =" ";
	 	
    private String serviceUrl = "";
    
    String userName ="";
    String userPass ="";
    String plusCode ="+1";
    String digitCode ="1";
    
    /**
     * Reused across calls and cleared at the start of each request.
     */
    List postParams = new ArrayList(2);
    ProgressDialog progressDialog;
    
	/**
	 * Walks the "login" and "accessNumber" elements together by index. Once one login reads
	 * "true", isLogged stays true, so every later index also stores its access number and the last
	 * one wins. For example, logins false,true,true with numbers A,B,C save C. A parse failure is
	 * printed and returns false.
	 */
	private boolean parseLoginResponse(String response){
    	boolean result = false;
    	try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource source = new InputSource();
			source.setCharacterStream(new StringReader(response));
			Document doc = db.parse(source);
			
			String accessNumber="";
			
			Boolean isLogged = false; 
			NodeList nodeLoginList = doc.getElementsByTagName("login");
			NodeList nodeANumList = doc.getElementsByTagName("accessNumber");
			for (int s = 0; s < nodeLoginList.getLength(); s++) {
				if(nodeLoginList.item(s).getFirstChild().getNodeValue().equals("true")){
					isLogged = true;
				}
				if(isLogged){
					accessNumber = nodeANumList.item(s).getFirstChild().getNodeValue();
					loggedIn = true;
					result = true;
					
					SharedPreferences shP =
						getSharedPreferences("PROJECTDIALER",MODE_PRIVATE);
						SharedPreferences.Editor e =shP.edit();
						e.putBoolean("loggedIn", true);
						e.putString("hotnumber", response);
						e.putString("accessNumber", accessNumber);
						e.putString("userName", userName);
						e.putString("userPass", userPass);
						e.commit();
				}
				   				
			}
			
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    	
    	return result;
    }
    
    final boolean fetchHotNumber(String uName,String pass){
    	boolean result = false;
    	HttpClient serviceClient = new DefaultHttpClient();
    	HttpPost httPost =  new HttpPost(this.serviceUrl);
    	// adding post params...
    	postParams.clear();
    	postParams.add(new BasicNameValuePair("srv","getHotNumber"));
    	postParams.add(new BasicNameValuePair("phone",uName));
    	postParams.add(new BasicNameValuePair("pass",pass));
    	
    	
    	try {
			// Form-encodes the three pairs as the POST body.
			httPost.setEntity(new UrlEncodedFormEntity(postParams));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			progressDialog.dismiss();
		}
    	
    	
		try {
			
			// Blocks until the server replies.
			HttpResponse serviceResponse = serviceClient.execute(httPost);
	
	    	StringBuilder builder = new StringBuilder();
	    	
	    	BufferedReader reader = new
	    	BufferedReader( new InputStreamReader(serviceResponse.getEntity().getContent()));
	    	String line = "";
	    	// readLine drops line breaks, so the lines are joined with no separator before
	    	// parsing.
	    	while ( (line = reader.readLine()) != null) {builder.append(line);}
	
	    	lastResponse = builder.toString();
	    	
	    	// The result is true only if the parse found a login value of "true".
	    	result = parseLoginResponse(lastResponse);
	    	
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// On a network failure the progress dialog is dismissed and false is returned.
			progressDialog.dismiss();
			
		} catch (IOException e) {
			e.printStackTrace();
			progressDialog.dismiss();
		}
    	
    	
    	return result;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	serviceUrl = getString(R.string.serverPath);
    	
    	SharedPreferences shP =
    	getSharedPreferences("PROJECTDIALER",MODE_PRIVATE);
    	
    	// The stored flag decides the layout. Both layouts are searched for the countrySet
    	// spinner, so each must contain one.
    	loggedIn = Boolean.valueOf(shP.getBoolean("loggedIn", false));
    	if(!loggedIn){
    		setContentView(LayoutInflater.from(getParent()).inflate(R.layout.login, null));
    	}
    	else{
    		setContentView(LayoutInflater.from(getParent()).inflate(R.layout.profile, null));
    	}
    	
    	Spinner spnCountry = (Spinner) findViewById(R.id.countrySet);
    	spnCountry.setPrompt("Select Your Country");
    	// The adapter holds the single entry "USA", so that is the only choice the spinner offers.
    	ArrayAdapter spCAdapter = new ArrayAdapter(getParent(), android.R.layout.simple_spinner_item);
    	spCAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spCAdapter.add("USA");
    	spnCountry.setAdapter(spCAdapter);
    	spnCountry.setOnItemSelectedListener(new CountrySelectListener(this,spnCountry));
    	
    	// The dialog is created on the parent activity, because this activity runs inside it.
    	progressDialog = new ProgressDialog(this.getParent());
    	
    	// The login button and its two fields are wired only when the login layout was inflated.
    	if(!loggedIn){
    		Button submitLogin = (Button) findViewById(R.id.submitLogin);
        	
        	final EditText userName = (EditText) findViewById(R.id.userName);
        	final EditText password = (EditText) findViewById(R.id.password);
        	
        	submitLogin.setOnClickListener(new LoginClickListener(this,userName,password));
	    	
    	}
    	
    	

    }
}
