/*
 * Hosts the first tab group. At creation it reads the stored login flag from the "PROJECTDIALER"
 * preferences, opens either the Dial or the HotNumber screen inside the group, and builds the
 * options menu from the same flag. The two fetch methods post a form with the stored phone and
 * password to the configured server, read the XML reply and keep the result in the balance or
 * accessToken field. Menu items either show the shared spinner and start a ServiceRequestTask with
 * a numeric request code, or build small dialogs on the parent activity. logout blanks the stored
 * account and returns to FrontView.
 */
package com.elravan.gtalkhotdial;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TabGroup1Activity extends TabGroupActivity {

	DialerHelper dialerHelper;
	VoipCaller callHelper;
	String noNetworkMessage;
	String wrongLoginMessage = "Wrong account no or password,Please login again";
	
	/**
	 * Server URL.
	 */
	private String serverUrl;

	/** For storing different details */
	private SharedPreferences prefs;
	/**
	 * Copied from preferences once in onCreate and not read again, so onCreateOptionsMenu sees the
	 * value from creation time even if preferences change later.
	 */
	private boolean loggedIn = false;
	/**
	 * Created once in onCreate on the parent activity and reused for every menu request;
	 * fetchBalance dismisses it on its encoding and network failure paths.
	 */
	ProgressDialog progressDialog;
	/**
	 * Shared form body for both fetch methods. Each call clears it and then adds five pairs, so
	 * two fetches must not run at the same time on this activity.
	 */
	private List requestParams = new ArrayList(2);
	/**
	 * Filled by fetchBalance from the server reply and shown as is by showBalanceDialog.
	 */
	String balance = "";
	/**
	 * Set by fetchAccessToken to the text of the first accessToken element in the reply.
	 */
	String accessToken ="";
	
	/** For detecting status of login attempt */
	boolean loginFailed = false;

	/**
	 * Set in onPause and cleared in onRestart; onRestart runs only when the activity comes back
	 * from being stopped.
	 */
	private boolean paused = false;
	
	
	// Function to display dialog when balance available
	final void showBalanceDialog() {

		// The visible window frame sets the dialog's minimum width to 90% of its width; for
		// example, a 720-pixel-wide frame gives (int)(720 * 0.9) = 648.
		Rect rect = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);

		// The inflater and the Dialog both use the parent activity as their context, not this
		// activity.
		LayoutInflater factory = (LayoutInflater) getParent()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View alertDialogView = factory.inflate(R.layout.customconfirm, null);
		alertDialogView.setMinimumWidth((int) (rect.width() * .9f));

		Dialog balanceDialog = new Dialog(getParent());
		balanceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		balanceDialog.setContentView(alertDialogView);
		balanceDialog.setCancelable(true);

		// btn_answer and txtMsg come from the customconfirm layout. The button's only action is a
		// ConfirmClickListener built with this activity and the dialog.
		Button btnClose = (Button) balanceDialog.findViewById(R.id.btn_answer);
		TextView txtMsg = (TextView) balanceDialog.findViewById(R.id.txtMsg);

		// Shows whatever fetchBalance last stored; before any successful fetch it is still the
		// field's initial value.
		txtMsg.setText(balance);

		btnClose.setOnClickListener(new ConfirmClickListener(this,
				balanceDialog));
		balanceDialog.show();
	}

	/**
	 * Posts srv=getAccessToken and returns true only when the first login element reads "true" and
	 * an accessToken element exists. A login value other than "true" sets loginFailed. A missing
	 * login element, a parse error or a network error returns false and leaves loginFailed as it
	 * was.
	 */
	final boolean fetchAccessToken() {

		Log.d("debug4","token entered");
			// Reassigns the prefs field to the same preferences file that onCreate opened.
			prefs = this.getSharedPreferences("PROJECTDIALER",Context.MODE_PRIVATE);
			
			String userName = prefs.getString("userName", "");
			String userPassword = prefs.getString("userPass", "");
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(serverUrl);

			// Clearing first keeps pairs from an earlier request out of this one.
			requestParams.clear();
			requestParams.add(new BasicNameValuePair("srv", "getAccessToken"));
			requestParams.add(new BasicNameValuePair("phone", userName));
			requestParams.add(new BasicNameValuePair("pass", userPassword));
			
			// Send version and os
			requestParams.add(new BasicNameValuePair("ver", getString(R.string.appVersion)));
			requestParams.add(new BasicNameValuePair("os", getString(R.string.os)));
			
			// If encoding fails, no entity is set and the post below is still executed without a
			// body.
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(requestParams));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Log.d("debug4",e.getMessage());
			}
			try {
				HttpResponse httpResponse = httpClient.execute(httpPost);
				StringBuilder builder = new StringBuilder();
				// Lines are appended with no separator, so line breaks in the reply are dropped
				// before parsing.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(httpResponse.getEntity()
								.getContent()));
				for (String line = null; (line = reader.readLine()) != null;) {
					builder.append(line);
				}
				String xml = builder.toString();
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

				DocumentBuilder db;
				try {
					db = dbf.newDocumentBuilder();
					InputSource is = new InputSource();
					is.setCharacterStream(new StringReader(xml));

					Document doc = db.parse(is);
					NodeList nl = doc.getElementsByTagName("login");
					// Only the first login element ever decides, because both branches either
					// return or replace nl with the accessToken list. If login is "true" but there
					// is no accessToken element, nl now has length 0, the loop ends at i = 1, and
					// the method falls through to return false.
					for (int i = 0; i < nl.getLength(); i++) {
						// The comparison is exact and case-sensitive, so "True" or " true" counts
						// as a failed login.
						boolean login = nl.item(i).getFirstChild()
								.getNodeValue().equals("true") ? true : false;
						if (!login) {
							loginFailed = true;
							return false;
						}
						else
						{
							// fetching the access token
							nl = doc.getElementsByTagName("accessToken");
							if(0 < nl.getLength())
							{
								accessToken = nl.item(0).getFirstChild().getNodeValue();
								Log.d("debug4","token received");
								return true;
							}
						}

					}

				} catch (SAXException e) {

					e.printStackTrace();
					Log.d("debug4",e.getMessage());
				} catch (ParserConfigurationException e) {

					e.printStackTrace();
					Log.d("debug4",e.getMessage());
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				Log.d("debug4",e.getMessage());
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("debug4",e.getMessage());
				return false;
			}

		
		// Reached when there is no login element, when login is true but no token comes back, or
		// when parsing fails.
		return false;

	}

	// Function to fetch balance
	final boolean fetchBalance() {

		
			// Performs the same exchange as fetchAccessToken, with srv=getBalance, and on success
			// stores the first balance element's text in balance. This local prefs shadows the
			// field, which stays unchanged here.
			SharedPreferences prefs;
			prefs = this.getSharedPreferences("PROJECTDIALER",Context.MODE_PRIVATE);
			String userName = prefs.getString("userName", "");
			String userPassword = prefs.getString("userPass", "");
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(serverUrl);

			requestParams.clear();
			requestParams.add(new BasicNameValuePair("srv", "getBalance"));
			requestParams.add(new BasicNameValuePair("phone", userName));
			requestParams.add(new BasicNameValuePair("pass", userPassword));
			
			// Send version and os
			requestParams.add(new BasicNameValuePair("ver", getString(R.string.appVersion)));
			requestParams.add(new BasicNameValuePair("os", getString(R.string.os)));
			
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(requestParams));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// The spinner is dismissed here and in the two network catch blocks, but not on
				// the parse-error or missing-balance paths.
				progressDialog.dismiss();
			}
			try {

				HttpResponse httpResponse = httpClient.execute(httpPost);
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(httpResponse.getEntity()
								.getContent()));
				for (String line = null; (line = reader.readLine()) != null;) {
					builder.append(line);
				}
				String xml = builder.toString();

				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();

				DocumentBuilder db;
				try {
					db = dbf.newDocumentBuilder();
					InputSource is = new InputSource();
					is.setCharacterStream(new StringReader(xml));

					Document doc = db.parse(is);
					NodeList nl = doc.getElementsByTagName("login");
					// As in fetchAccessToken, only the first login element is checked. "false"
					// sets loginFailed, and "true" with no balance element ends the loop and
					// returns false.
					for (int i = 0; i < nl.getLength(); i++) {
						boolean login = nl.item(i).getFirstChild()
								.getNodeValue().equals("true") ? true : false;
						if (!login) {
							loginFailed = true;
							return false;
						} else {
							// fetching the balance
							nl = doc.getElementsByTagName("balance");
							if (0 < nl.getLength()) {
								balance = nl.item(0).getFirstChild()
										.getNodeValue();
								return true;
							}
						}

					}

				} catch (SAXException e) {

					e.printStackTrace();
				} catch (ParserConfigurationException e) {

					e.printStackTrace();
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				progressDialog.dismiss();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				progressDialog.dismiss();
				return false;
			}

		
		return false;
	}

	// Function to Logout from Application
		public void logout()
		{
			// Keys are overwritten rather than removed, so later reads return the empty values
			// written here. commit writes synchronously, before FrontView starts.
			prefs = this.getSharedPreferences("PROJECTDIALER",Context.MODE_PRIVATE);
			Editor editor = prefs.edit();
			boolean loggedIn = prefs.getBoolean("loggedIn", false);
			editor.putBoolean("loggedIn", false);

			// Clearing stored user details

			editor.putString("userName", "");
			editor.putString("userPass", "");

			editor.putString("accessNumber", "");

			editor.commit();
			// Return to the front view
			Intent mainIntent = new Intent(TabGroup1Activity.this, FrontView.class);
			mainIntent.putExtra("settab", true);
			startActivity(mainIntent);
			// Finishing removes this tab group from the back stack, so Back from FrontView does
			// not return to it.
			finish();
		}
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		serverUrl = getResources().getString(R.string.serverPath);
		noNetworkMessage = getResources().getString(R.string.no_network_call);

		// This single read decides both the first tab shown below and the menu resource chosen in
		// onCreateOptionsMenu.
		prefs = getSharedPreferences("PROJECTDIALER", Context.MODE_PRIVATE);
		loggedIn = prefs.getBoolean("loggedIn", false);

		dialerHelper = new DialerHelper(this);
		callHelper = new VoipCaller(this);
		progressDialog = new ProgressDialog(getParent());
		
		// Logged-in users get the Dial screen with the extra tab=true; everyone else gets
		// HotNumber.
		if (loggedIn)
		{
			
			Intent intent = new Intent(this, Dial.class);
			intent.putExtra("tab", true);
			startTab("Dial", intent);
		}
		else
		{
			Intent intent = new Intent(this, HotNumber.class);
			startTab("HotNumber", intent);
		}

	}

	// Setup Options Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu resource depends on loggedIn as it was read in onCreate.
		MenuInflater inflater = getMenuInflater();
		if(loggedIn)
			inflater.inflate(R.menu.testmenu, menu);
		else
			inflater.inflate(R.menu.exitmenu, menu);
		return true;
	}

	// Handle Options Menu selection
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// These first checks are separate ifs rather than one chain, so the comparisons after
		// finish() still run; each of them tests a different id.
		if (item.getItemId() == R.id.exit)
			finish();
		
		if(item.getItemId() == R.id.help)
		{
			Intent myIntent = new Intent(getParent(), ExpandableListHelp.class);
			startActivity(myIntent);
		}

		if(item.getItemId() == R.id.smslog)
		{
			// Each account request shows the shared spinner before its task starts. The task's
			// second argument selects the request: 3 here, 2 for recharge, and balance uses the
			// one-argument constructor.
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage("Please wait ....");
			progressDialog.setCancelable(true);
			progressDialog.show();
			new ServiceRequestTask(this, 3).execute();									
		}

		
		// From here the checks form one if/else chain, so recharge, balance, callCare and logout
		// exclude one another.
		if (item.getItemId() == R.id.recharge) {
			{
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage("Please wait ....");
				progressDialog.setCancelable(true);
				progressDialog.show();
				new ServiceRequestTask(this, 2).execute();
			}

		} else if (item.getItemId() == R.id.balance) {

			{
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage("Please wait ....");
				progressDialog.setCancelable(true);
				progressDialog.show();
				new ServiceRequestTask(this).execute();
			}
		} else if (item.getItemId() == R.id.callCare) {
			
			
			Rect rect = new Rect();
			Window window = getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rect);

			LayoutInflater factory = (LayoutInflater) getParent()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View alertDialogView = factory.inflate(R.layout.customalert, null);
			alertDialogView.setMinimumWidth((int) (rect.width() * .9f));

			Dialog customCareDialog = new Dialog(getParent());
			customCareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customCareDialog.setContentView(alertDialogView);
			customCareDialog.setCancelable(true);

			Button answerButton = (Button) customCareDialog
					.findViewById(R.id.btn_answer);
			Button hupButton = (Button) customCareDialog
					.findViewById(R.id.btn_hup);
			TextView txtMsg = (TextView) customCareDialog
					.findViewById(R.id.txtMsg);

			// VoipCaller.prefs is a static field read through the class. When isVoip is true the
			// care number comes from cusCareGlobal, otherwise from customerCare, with empty as the
			// default.
			boolean isVoip = VoipCaller.prefs.getBoolean("isVoip", false);
			String customerCare = prefs.getString(isVoip ? "cusCareGlobal"
					: "customerCare", "");
			txtMsg.setText("Call gTalk Customer Care?");
			
			// Now attached the click listener to the Call Button
			answerButton.setOnClickListener(new CareCallListener(this, customerCare, isVoip,
					customCareDialog));
			// The hang-up button gets its own listener built with the same dialog, next to the
			// call listener above.
			hupButton.setOnClickListener(new HangupListener(this,
					customCareDialog));
			customCareDialog.show();

		} 
		else if(item.getItemId()== R.id.logout)
		{
			logout();
		}
		// Always reports the item as handled, including ids that none of the checks match.
		return true;
	}

	@Override
	protected void onPause() {
		paused = true;
		super.onPause();
	}

	@Override
	protected void onRestart() {
		paused = false;
		super.onRestart();
	}
}
