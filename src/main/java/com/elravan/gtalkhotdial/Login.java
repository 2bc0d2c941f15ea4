/*
 * Runs the login screen. It loads shared preferences and shows either a one-time agreement dialog
 * or a progress spinner, then starts an AccessNumberTask and wires the country spinner and the
 * login form. requestHotNumber posts the credentials to serverPath and passes the XML reply to
 * saveLoginResponse, which copies the login fields into the PROJECTDIALER preferences and commits
 * them. parseCountries and parseRegisteredNumbers fill the shared countries and registeredNumbers
 * lists from other XML replies, and setupCountrySpinner and chooseAccessNumber display those
 * lists. initLogin must run before any of these, because it creates the preferences editor, the
 * progress dialog and both lists.
 */
package com.elravan.gtalkhotdial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.valtetro.commonlib.NetHelper;

public class Login extends Activity {

	/**
	 * Set by a successful parse in saveLoginResponse or parseRegisteredNumbers; initLogin sets up
	 * the login form only while it is still false.
	 */
	public boolean loggedIn = false;
	/**
	 * Both preference fields point at the PROJECTDIALER preferences and stay null until initLogin
	 * runs; every prefsEditor write in this class is followed by commit.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	/**
	 * Created in initLogin; shown by showProgress and dismissed both by hideProgress and by
	 * requestHotNumber when its request fails.
	 */
	ProgressDialog progressDialog;

	EditText passwordField;

	/**
	 * Each entry is a HashMap with the string keys country, code and dialcode, filled by
	 * parseCountries.
	 */
	public ArrayList countries;
	/**
	 * Each entry is a HashMap with the single key number, which the SimpleAdapter in
	 * chooseAccessNumber binds to cell1.
	 */
	public ArrayList registeredNumbers;
	Spinner countrySpinner;
	/**
	 * Parallel to countries: entry i is 1 when country i has the code us in any letter case,
	 * otherwise 0.
	 */
	ArrayList usFlags;

	String serverPath;
	/**
	 * Raw body of the latest hot-number request, with its line breaks dropped.
	 */
	String lastResponse = " ";

	String userName = "";
	String phoneNumber = "";
	String newUserName = "";
	String userPass = "";
	private String defaultDialCode = "+1";
	String defaultCountryCode = "1";
	NetHelper loginHelper;
	Activity activity = null;

	View decorView = null;
	/**
	 * Keeps its last value when a reply lacks a readable isMaster element, because
	 * saveLoginResponse only assigns it when that element has text.
	 */
	private boolean isMaster = false;

	String requestFailedMessage = "Request failed, check your internet connection";
	/**
	 * Reused by every request; requestHotNumber clears it before adding its own five pairs.
	 */
	List requestParams = new ArrayList(2);

	int countryIndex = 0;
	String countryCode = "";
	/**
	 * Set only by showNoInternet.
	 */
	boolean noInternet = false;
	public boolean pendingFlag = false;
	View registeredNumbersView;
	
	int selectedCountry = 0;

	/**
	 * Returns true only when saveLoginResponse finds a login element whose text is exactly true. A
	 * network failure dismisses the progress dialog and returns false. The local loggedIn shadows
	 * the field, which saveLoginResponse updates separately.
	 */
	final boolean requestHotNumber(String phone, String password) {
		boolean loggedIn = false;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(this.serverPath);
		// Clearing first keeps pairs from an earlier call out of this form.
		requestParams.clear();
		requestParams.add(new BasicNameValuePair("srv", "getHotNumber"));
		requestParams.add(new BasicNameValuePair("phone", phone));
		requestParams.add(new BasicNameValuePair("pass", password));
		requestParams.add(new BasicNameValuePair("ver", getString(R.string.appVersion)));
		requestParams.add(new BasicNameValuePair("os", getString(R.string.os)));

		for (int i = 0; i < requestParams.size(); i++) {
			NameValuePair valuePairs = (NameValuePair) requestParams.get(i);
			// the password is never written to the log
			String value = "pass".equals(valuePairs.getName()) ? "****" : valuePairs.getValue();
			Log.d("debug4", "name : " + valuePairs.getName() + " value is " + value);
		}

		try {
			// Encodes the pairs as a URL-encoded form body, for example
			// srv=getHotNumber&phone=5551234 followed by the remaining pairs.
			httpPost.setEntity(new UrlEncodedFormEntity(requestParams));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			progressDialog.dismiss();
		}

		try {
			HttpResponse response = httpClient.execute(httpPost);
			StringBuilder builder = new StringBuilder();

			// readLine drops line breaks, so a reply split as <login>true and </login> across two
			// lines is joined into <login>true</login> before parsing.
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line = null;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}

			lastResponse = builder.toString();
			// When the reply reports a successful login, parsing also writes the preferences.
			loggedIn = saveLoginResponse(lastResponse);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			progressDialog.dismiss();
		} catch (IOException e) {
			e.printStackTrace();
			progressDialog.dismiss();
		}

		return loggedIn;
	}

	/**
	 * Fetches fileName from a fixed flag-image folder on the server and decodes it. It returns
	 * null when the request fails, and BitmapFactory also yields null when the bytes are not a
	 * decodable image.
	 */
	final Bitmap loadFlag(String fileName) {
		Bitmap bm = null;
		try {
			String imagePath = "https://www.sampledialer.example/pinless/images/app/flags/" + fileName;
			URL aURL = new URL(imagePath);
			HttpGet request = new HttpGet(aURL.toURI());
			HttpClient client = new DefaultHttpClient();
			HttpResponse resp = client.execute(request);
			HttpEntity entity = resp.getEntity();

			// Buffering reads the whole entity into memory, so decoding runs on a fully downloaded
			// byte array.
			BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
			InputStream responseInputStream = bufferedHttpEntity.getContent();
			bm = BitmapFactory.decodeStream(responseInputStream);

		} catch (MalformedURLException e) {

		} catch (IOException e) {

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		return bm;
	}

	/**
	 * Builds one HashMap per element child of each countries element, reading the text of its
	 * code, name and dialcode children; a missing child leaves that value empty. The result is
	 * true on every path, including when parsing throws and the exception is only logged.
	 */
	final boolean parseCountries(String input) {
		boolean ok = false;
		Log.d("debug4", input);
		try {

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			InputSource inputSource = new InputSource();
			inputSource.setCharacterStream(new StringReader(input));
			Document doc = docBuilder.parse(inputSource);
			NodeList rootNodes = doc.getElementsByTagName("countries");

			for (int i = 0; i < rootNodes.getLength(); i++) {

				Node rootElement = rootNodes.item(i);
				String rootName = rootElement.getNodeName();
				NodeList nodes = rootElement.getChildNodes();
				// The list is cleared once per countries element, so when a reply holds several of
				// them, only the entries of the last one remain.
				if (countries != null) {
					countries.clear();
				}
				for (int j = 0; j < nodes.getLength(); j++) {
					HashMap map = null;
					String country = "";
					String code = "";
					String dialcode = "";
					Node node = nodes.item(j);
					// Skips the whitespace text nodes between elements, so only element children
					// become entries.
					if (node.getNodeType() != Node.ELEMENT_NODE)
						continue;
					String nodeName = node.getNodeName();
					NodeList valueNodes = node.getChildNodes();
					// For <country><code>us</code><name>United
					// States</name><dialcode>1</dialcode></country>, this loop yields country
					// United States, code us and dialcode 1. Child elements with other names are
					// ignored.
					for (int k = 0; k < valueNodes.getLength(); k++) {
						Node valueNode = valueNodes.item(k);
						String value = valueNode.getNodeName();
						if (value.equals("code")) {
							code = valueNode.getFirstChild().getNodeValue();
						} else if (value.equals("name")) {
							country = valueNode.getFirstChild().getNodeValue();
						} else if (value.equals("dialcode")) {
							dialcode = valueNode.getFirstChild().getNodeValue();
						}
					}

					map = new HashMap();
					map.put("country", country);
					map.put("code", code);
					map.put("dialcode", dialcode);

					countries.add(map);
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			Log.d("debug4", e.getMessage());
		} catch (SAXException e) {
			e.printStackTrace();
			Log.d("debug4", e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("debug4", e.getMessage());
		}
		return true;
	}

	/**
	 * Empties registeredNumbers first, so after a failed parse, or a reply without a true login,
	 * the list is empty rather than stale. For each login element whose text is exactly true, it
	 * adds one map per non-empty child of every regNumbers element and sets the loggedIn field. It
	 * returns true on every path.
	 */
	final boolean parseRegisteredNumbers(String input) {

		registeredNumbers.clear();
		HashMap map = null;
		Boolean ok = Boolean.valueOf(false);
		Log.d("debug4", input);
		try {

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			InputSource inputSource = new InputSource();
			inputSource.setCharacterStream(new StringReader(input));
			Document doc = docBuilder.parse(inputSource);
			NodeList rootNodes = doc.getElementsByTagName("login");

			for (int i = 0; i < rootNodes.getLength(); i++) {

				Node rootElement = rootNodes.item(i);
				String nodeName = rootElement.getFirstChild().getNodeValue();
				if (nodeName.equals("true")) {
					ok = Boolean.valueOf(true);
				}
				// Once ok is true it stays true, so a later login element with other text still
				// triggers the collection.
				if (ok.booleanValue()) {
					NodeList rootNodeList = doc.getElementsByTagName("regNumbers");
					for (int j = 0; j < rootNodeList.getLength(); j++) {
						Node node = rootNodeList.item(j);
						String nodeValue = node.getNodeName();
						NodeList valueNodes = node.getChildNodes();
						for (int k = 0; k < valueNodes.getLength(); k++) {
							Node valueNode = valueNodes.item(k);
							String value = valueNode.getNodeName();
							// Whitespace text nodes and empty elements have no first child and are
							// skipped, so <regNumbers> <n>5551234</n> </regNumbers> yields exactly
							// one entry, 5551234.
							if (valueNode.getFirstChild() == null)
								continue;
							String number = valueNode.getFirstChild().getNodeValue();
							map = new HashMap();
							map.put("number", number);
							registeredNumbers.add(map);
						}
					}
					loggedIn = true;
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			Log.d("debug4", e.getMessage());
		} catch (SAXException e) {
			e.printStackTrace();
			Log.d("debug4", e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("debug4", e.getMessage());
		}
		return true;
	}

	/**
	 * Looks up every field tag once across the whole document and pairs the i-th login element
	 * with the i-th element of each list, so the fields must appear in the same order as the login
	 * elements. A missing or empty field element leaves its value as the empty string. On a true
	 * login it writes all values to the preferences and commits. It returns false for a parse
	 * failure or when no login element reads exactly true.
	 */
	private boolean saveLoginResponse(String response) {
		Boolean ok = Boolean.valueOf(false);
		Log.d("debug4", response);

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			InputSource inputSource = new InputSource();
			inputSource.setCharacterStream(new StringReader(response));
			Document doc = docBuilder.parse(inputSource);

			NodeList rootNodes = doc.getElementsByTagName("login");

			NodeList accessNumberNodes = doc.getElementsByTagName("accessNumber");

			NodeList customerCareNumberNodes = doc.getElementsByTagName("customerCare");

			NodeList isMasterNodeList = doc.getElementsByTagName("isMaster");

			NodeList hotNumberCountNodeList = doc.getElementsByTagName("hotNumbersCount");

			NodeList regKeyNodeList = doc.getElementsByTagName("regKey");

			NodeList accessNumberUseNodeList = doc.getElementsByTagName("accessNumberUse");

			NodeList customerCareGlobalNodeList = doc.getElementsByTagName("customerCareGlobal");

			for (int i = 0; i < rootNodes.getLength(); i++) {

				Node rootElement = rootNodes.item(i);
				String nodeName = rootElement.getFirstChild().getNodeValue();
				// This match is case-sensitive, unlike the isMaster check below, so a login of
				// True counts as a failure.
				if (nodeName.equals("true")) {
					ok = Boolean.valueOf(true);
				}
				// ok is never reset, so once one login element reads true, every later index is
				// saved too, and each commit overwrites the previous values.
				if (ok.booleanValue()) {

					Log.d("debug4", "login true ");
					Node accessNumberNode = accessNumberNodes.item(i);
					String accessNumber = "";
					if (accessNumberNode != null)
						if (accessNumberNode.getFirstChild() != null) {
							accessNumber = accessNumberNode.getFirstChild().getNodeValue();
							Log.d("debug4", "login true " + accessNumber);
						}

					String cusCare = "";
					String hotNumberCount = "";
					String regKey = "";
					String accessNumberUse = "";
					String customerCareGlobal = "";

					Node customerCareNumberNode = customerCareNumberNodes.item(i);
					if (customerCareNumberNode != null && customerCareNumberNode.getFirstChild() != null) {
						cusCare = customerCareNumberNode.getFirstChild().getNodeValue();
						Log.d("debug4", "customer care" + cusCare);
					} else {
						Log.d("debug4", "customer care null");
					}

					Node isMasterNode = isMasterNodeList.item(i);

					Node hotNumberCountNode = hotNumberCountNodeList.item(i);
					if (hotNumberCountNode != null) {
						if (hotNumberCountNode.getFirstChild() != null) {
							hotNumberCount = hotNumberCountNode.getFirstChild().getNodeValue();
							Log.d("debug4", "Hot Number Count");
						}
					}

					Node regNode = regKeyNodeList.item(i);
					if (regNode != null) {
						if (regNode.getFirstChild() != null) {
							regKey = regNode.getFirstChild().getNodeValue();
						}
					}

					Node aUse = accessNumberUseNodeList.item(i);
					if (aUse != null) {
						if (aUse.getFirstChild() != null) {
							accessNumberUse = aUse.getFirstChild().getNodeValue();
						}
					}

					Node cusGlobalCareNode = customerCareGlobalNodeList.item(i);
					if (cusGlobalCareNode != null) {
						if (cusGlobalCareNode.getFirstChild() != null) {
							customerCareGlobal = cusGlobalCareNode.getFirstChild().getNodeValue();
						}
					}

					if (isMasterNode != null) {
						if (isMasterNode.getFirstChild() != null) {
							String isMaster = isMasterNode.getFirstChild().getNodeValue();
							// Any letter case of true marks the account as master; any other
							// non-empty text clears the flag.
							if (isMaster.equalsIgnoreCase("true")) {
								this.isMaster = true;
								Log.d("debug4", "master true");
							} else {
								this.isMaster = false;
								Log.d("debug4", "master false");
							}
							Log.d("debug4", "is master ");
						}
					}

					loggedIn = true;
					prefsEditor.putBoolean("isMaster", this.isMaster);
					prefsEditor.putBoolean("loggedIn", true);
					prefsEditor.putBoolean("encrypted", true);
					// The whole raw reply is kept under hotnumber, alongside the fields extracted
					// from it.
					prefsEditor.putString("hotnumber", response);
					Log.d("debug4", response);
					prefsEditor.putString("accessNumber", accessNumber);
					prefsEditor.putString("customerCare", cusCare);
					// The count is written only when its element had text, so a reply without it
					// leaves any earlier saved count in place; a count of 3 is stored as the int
					// 3.
					if (hotNumberCount.length() > 0)
						prefsEditor.putInt("hotNumberCount", Integer.parseInt(hotNumberCount));
					prefsEditor.putString("nuserName", this.newUserName);
					prefsEditor.putString("userName", this.userName);
					prefsEditor.putString("userPass", userPass);
					prefsEditor.putString("lphone", this.phoneNumber);
					// regKey is stored under the key regmd and accessNumberUse under accNumUse;
					// code that reads them must use these key names.
					prefsEditor.putString("regmd", regKey);
					prefsEditor.putString("accNumUse", accessNumberUse);
					// countryIndex and countryCode come from fields set elsewhere, not from this
					// reply.
					prefsEditor.putInt("country", this.countryIndex);
					Log.d("debug4", "cnt code :" + this.countryCode);
					prefsEditor.putString("countrycode", this.countryCode);
					prefsEditor.putString("cusCareGlobal", customerCareGlobal);


					// commit writes synchronously, so the values are saved before the method
					// returns.
					prefsEditor.commit();
				}

			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			Log.d("debug4", e.getMessage());
		} catch (SAXException e) {
			e.printStackTrace();
			Log.d("debug4", e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("debug4", e.getMessage());
		}
		return ok.booleanValue();
	}

	/**
	 * Shows the agreement text in a dialog with no title, at least 90 percent as wide as the
	 * visible window (972 px for a 1080 px frame). The earlier setCancelable(true) is overridden
	 * at the end, so the dialog can only be closed through its two buttons, whose listeners
	 * receive the dialog.
	 */
	private void showAgreement() {

		final Rect rect = new Rect();

		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View updatePOPUP = inflater.inflate(R.layout.agreementwindow, null);
		updatePOPUP.setMinimumWidth((int) (rect.width() * 0.9f));

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(updatePOPUP);
		dialog.setCancelable(true);
		Button answer = (Button) dialog.findViewById(R.id.btn_answer);
		Button decline = (Button) dialog.findViewById(R.id.btn_hup);
		TextView txtmsg = (TextView) dialog.findViewById(R.id.txtMsg);

		answer.setText("I Agree");
		decline.setText("Decline");

		// agreementtext is rendered as HTML, so its markup becomes styled text.
		txtmsg.setText(Html.fromHtml(getString(R.string.agreementtext)));

		answer.setOnClickListener(new AgreeClickListener(this, dialog));
		decline.setOnClickListener(new DeclineClickListener(this, dialog));

		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Requires countries to be filled and every entry to carry a code, since each code is read
	 * through toString. Builds the list of names and usFlags at matching indexes and passes them,
	 * with the countries list, to CountryFlagAdapter. It then restores the saved country position,
	 * or 0 if none was saved.
	 */
	final void setupCountrySpinner() {
		ArrayList arrayList = new ArrayList();
		usFlags = new ArrayList();
		for (int i = 0; i < countries.size(); i++) {
			HashMap map = (HashMap) countries.get(i);
			arrayList.add((String) map.get("country"));
			if ((map.get("code")).toString().equalsIgnoreCase("us"))
				usFlags.add(1);
			else
				usFlags.add(0);
		}

		Integer[] imageId = { R.drawable.usa, R.drawable.ca, R.drawable.uk };
		countrySpinner = (Spinner) findViewById(R.id.countrySet);
		countrySpinner.setPrompt("Select Your Country");
		final CountryFlagAdapter adapter2 = new CountryFlagAdapter(this, R.layout.spinner, arrayList, imageId, usFlags, countries);
		adapter2.setDropDownViewResource(R.layout.spinner_dropdown);
		countrySpinner.setAdapter(adapter2);
		// Restores the index that saveLoginResponse stored under country.
		countrySpinner.setSelection(prefs.getInt("country", 0));
	}

	/**
	 * Replaces the whole screen with the no-internet layout, so views from the login layout are no
	 * longer shown. The progress bar starts hidden, and a tap anywhere on the root view goes to
	 * RetryClickListener, which receives that bar.
	 */
	final void showNoInternet() {
		setContentView(R.layout.nointernet);
		LinearLayout layout = (LinearLayout) findViewById(R.id.rootView);
		noInternet = true;
		ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar1);
		progress.setVisibility(View.GONE);
		layout.setOnClickListener(new RetryClickListener(this, progress));
	}

	/**
	 * Maps a two-letter code, in any letter case, to its bundled flag drawable. uk is the key for
	 * R.drawable.uk. Any unlisted code returns 0, which Android never uses as a resource id, so
	 * callers must check for it.
	 */
	public int flagResourceFor(String code) {
		if (code.equalsIgnoreCase("us"))
			return R.drawable.us;
		else if (code.equalsIgnoreCase("uk"))
			return R.drawable.uk;
		else if (code.equalsIgnoreCase("au"))
			return R.drawable.au;
		else if (code.equalsIgnoreCase("be"))
			return R.drawable.be;
		else if (code.equalsIgnoreCase("ca"))
			return R.drawable.ca;
		else if (code.equalsIgnoreCase("de"))
			return R.drawable.de;
		else if (code.equalsIgnoreCase("es"))
			return R.drawable.es;
		else if (code.equalsIgnoreCase("fr"))
			return R.drawable.fr;
		else if (code.equalsIgnoreCase("it"))
			return R.drawable.it;
		else if (code.equalsIgnoreCase("jp"))
			return R.drawable.jp;
		else if (code.equalsIgnoreCase("mx"))
			return R.drawable.mx;
		else if (code.equalsIgnoreCase("nl"))
			return R.drawable.nl;
		else
			return 0;
	}

	/**
	 * With exactly one registered number, this starts AccessNumberTask at once with 0 as its third
	 * argument. Any other count, zero included, shows a non-cancelable list of the numbers, and
	 * taps on it go to RegNumberClickListener.
	 */
	protected void chooseAccessNumber() {

		if (this.registeredNumbers.size() != 1 ) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			registeredNumbersView = LayoutInflater.from(this).inflate(R.layout.registerednumberlist, null);
			ListView regNumberLitView = (ListView) registeredNumbersView.findViewById(R.id.regNumberList);
			SimpleAdapter numberAdaper = new SimpleAdapter(this, this.registeredNumbers, R.layout.regnumberlistrow, new String[] {
				"number" }, new int[] { R.id.cell1 });

			regNumberLitView.setAdapter(numberAdaper);
			regNumberLitView.setOnItemClickListener(new RegNumberClickListener(this));
			builder.setView(registeredNumbersView);
			builder.setCancelable(false);
			builder.show();
		}
		else
		{
			new AccessNumberTask(this, this, 0).execute(new String []{});
		}
	}

	/**
	 * The order matters: the preferences, the progress dialog and both lists must exist before the
	 * dialogs, the task and the listeners that use them are started.
	 */
	protected void initLogin() {

		activity = this;
		prefs = getSharedPreferences("PROJECTDIALER", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		progressDialog = new ProgressDialog(this);
		countries = new ArrayList();
		registeredNumbers = new ArrayList();		
		countrySpinner = (Spinner) findViewById(R.id.countrySet);
		TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String countryCode = tMgr.getSimCountryIso();
		boolean agreementChecked = prefs.getBoolean("agreementChecked", false);
		// Resets exception_sim to empty on every start.
		prefsEditor.putString("exception_sim", "");
		prefsEditor.commit();
		// Exactly one of the agreement dialog or the progress spinner is shown, depending on the
		// stored agreementChecked flag.
		if (!agreementChecked) {
			showAgreement();
		}

		if (agreementChecked) {
			showProgress();
		}
		// getParent is null when this activity is not embedded in a parent activity. The task
		// starts with 1 as its third argument whether or not the agreement was accepted.
		Activity tabActivity = this.getParent();
		new AccessNumberTask(this, tabActivity, 1).execute(new String[] {});
		countrySpinner.setOnItemSelectedListener(new CountrySelectListener(this));
		// On a fresh instance, loggedIn is still false here unless something has already set it,
		// so the form listeners are normally attached.
		if (!this.loggedIn) {
			setupLoginForm();
		}
	}

	/**
	 * Saves agreementChecked, so initLogin shows the progress spinner instead of the agreement
	 * dialog on later starts.
	 */
	protected void acceptAgreement() {
		prefsEditor.putBoolean("agreementChecked", true);
		prefsEditor.commit();
	}

	/**
	 * The login layout must be the content view, because this looks up password, showPass,
	 * submitLogin and userName in it.
	 */
	public void setupLoginForm() {
		passwordField = (EditText) findViewById(R.id.password);
		CheckBox showPassword = (CheckBox) findViewById(R.id.showPass);
		showPassword.setOnCheckedChangeListener(new ShowPasswordListener(this));
		Button submitButton = (Button) findViewById(R.id.submitLogin);
		EditText userField = (EditText) findViewById(R.id.userName);
		submitButton.setOnClickListener(new LoginClickListener(this, userField));
	}

	/**
	 * The spinner is cancelable, so the back key can dismiss it while work is still running.
	 */
	protected void showProgress() {
		Log.d("debug4", "progress enter");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Please wait ....");
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	/**
	 * Any exception from dismiss, for example when the dialog's window is no longer attached, is
	 * swallowed so callers need no checks.
	 */
	public void hideProgress() {
		try {
			progressDialog.dismiss();
		} catch (Exception e) {

		}
	}

	/**
	 * requestWindowFeature has to come before setContentView, which throws otherwise. serverPath
	 * is loaded before initLogin so it is already set when any request method uses it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		loginHelper = new NetHelper(this);
		serverPath = getResources().getString(R.string.serverPath);
		decorView = getWindow().getDecorView();
		setContentView(R.layout.login);
		initLogin();

	}

}
