/*
 * Drives sign-in. On first run an agreement dialog must be accepted, and that choice is stored as
 * the agreementChecked preference. Without a network a tap-to-retry screen replaces the login
 * form. The login form loads the country list from the server into a spinner, and the selected
 * country's dial code is put in front of the typed mobile number. Pressing login encrypts the
 * phone and password, asks the server for the account's registered numbers, and then either
 * continues at once or lets the user pick one. fetchHotNumbers sends the encoded credentials held
 * in fields, saves the reply to preferences and opens FrontView.
 */
package com.elravan.gtalkhotdial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtetro.commonlib.BaseActivity;
import com.elravan.gtalkhotdial.adapters.CountrySpinnerAdapter;
import com.elravan.gtalkhotdial.models.Country;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginActivity extends BaseActivity {
	private String TAG="LoginActivity";
	private Spinner countrySpinner;
	private EditText mobileNoField, passwordField;
	private TextView dialCodeView;
	private CheckBox showPassCheckBox;
	private Button loginButton;
	/**
	 * Login state shared across callbacks. The spinner listener sets dialCode (digits only) and
	 * countryCode. The login click and the number picker set mobileNo, fullPhone, password and the
	 * encoded pair. fetchHotNumbers sends and stores these values.
	 */
	private String dialCode="", countryCode="", mobileNo="", fullPhone="", encodedPhone="", encodedPass="", password = "";
	private HotDialHelper serverClient;
	/**
	 * Set only when the registered-number picker is shown. fetchHotNumbers dismisses it if it is
	 * not null.
	 */
	AlertDialog registerDialog;
	/**
	 * Rows parsed from the server's regNumbers list. The picker binds each row's "number" key.
	 */
	public ArrayList<HashMap<String, Object>> registeredNumbers;
	/**
	 * After loading, this holds the last country parsed, not the spinner's current choice.
	 */
	Country selectedCountry;
	/**
	 * Position of the spinner selection. It is saved as the "country" preference on a successful
	 * login and restored by loadCountries when still in range.
	 */
	private int selectedIndex = 0;
	final ArrayList<Country> countries = new ArrayList<Country>();
	
	@Override
	public void onInit(Bundle savedInstanceState){
		// The agreement only has to be accepted once. Its I Agree button stores the flag and then
		// builds the login view itself.
		if(!appHelper.prefs.getBoolean("agreementChecked", false))showAgreementDialog();
		else{
			setupLoginView();
		}
	}
	/**
	 * Replays the login click when both fields already hold text, so the user need not press again
	 * after granting permission. If either field is empty, nothing happens.
	 */
	private void autoLogin(){
		if(mobileNoField.getText().toString().equalsIgnoreCase("")||passwordField.getText().toString().equalsIgnoreCase("")){
			return;
		}
		else{
			loginButton.performClick();
		}
	}
	@Override
	public void onBroadcastReceived(Intent intent){
	}
	/**
	 * Maps a server country code to its flag drawable. Any other code, for example "DE", yields 0.
	 */
	private int getFlagResource(String countryCode){
		if(countryCode.equals("US")){
			return R.drawable.usa;
		}else if(countryCode.equals("CA")){
			return R.drawable.cnd;
		}else if(countryCode.equals("UK")){
			return R.drawable.uk;
		}else if(countryCode.equals("AU")){
			return R.drawable.aus;
		}
		return 0;
	}
	/**
	 * Tapping anywhere on the root re-runs setupLoginView. That checks connectivity again and
	 * shows either this screen or the login form.
	 */
	private void showNoInternet(){
		setContentView(R.layout.nointernet);
		LinearLayout root = (LinearLayout)findViewById(R.id.rootView);
		ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar1);
		progress.setVisibility(View.GONE);
		root.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setupLoginView();
			}
		});
	}
	/**
	 * Binds the views first, because loadCountries and setupLoginButton both use the fields filled
	 * here.
	 */
	private void setupLoginView(){
		if(!appHelper.isNetworkAvailable()){
			showNoInternet();
		}else{
			setContentView(R.layout.activity_login);
			countrySpinner = (Spinner) findViewById(R.id.spnCountry);
			mobileNoField = (EditText) findViewById(R.id.etMobileNo);
			dialCodeView = (TextView) findViewById(R.id.tvDialCode);
			passwordField = (EditText) findViewById(R.id.etPassword);
			loginButton = (Button) findViewById(R.id.btn_login);
			showPassCheckBox = (CheckBox)findViewById(R.id.showPass);
			serverClient = HotDialHelper.getInstance(this);
			registeredNumbers = new ArrayList<HashMap<String,Object>>();
			loadCountries();
			showPassCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						// Changing only the input type shows or masks the password while keeping
						// its text.
						passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					}else{
						passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
				}
			});
			setupLoginButton();
		}
	}
	private void showAgreementDialog(){
		// Measures the visible window frame so the dialog layout gets a minimum width of 90% of
		// it. For example, a 1080-pixel frame gives 972.
		Rect displayRectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(
				displayRectangle);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.agreementwindow, null);
		layout.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setCancelable(true);
		Button btnAnswer = (Button) dialog.findViewById(R.id.btn_answer);
		Button btnHup = (Button) dialog.findViewById(R.id.btn_hup);
		TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMsg);
		btnAnswer.setText("I Agree");
		btnHup.setText("Decline");
		txtMsg.setText(Html.fromHtml(getString(R.string.agreementtext)));
		btnAnswer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appHelper.prefsEditor.putBoolean("agreementChecked", true);
				appHelper.prefsEditor.commit();
				dialog.dismiss();
				setupLoginView();
			}
		});
		btnHup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Declining closes the activity, so the login screen is never built.
				finish();
			}
		});
		// This overrides the earlier setCancelable(true). The back key cannot close the dialog, so
		// only its two buttons leave it.
		dialog.setCancelable(false);
		dialog.show();
	}
	/**
	 * Clears the list, then posts srv=getCountryList if there is a network and the internet
	 * permissions are held. The response fills the countries and the spinner asynchronously.
	 * Without the permissions it starts a permission request instead, and without a network it
	 * only shows a message. The selection listener is attached in every case.
	 */
	private void loadCountries(){
		countries.clear();
		if(appHelper.isNetworkAvailable()){
			if(hasPermissions(HotDialHelper.internetPermissions)){
				HashMap<String, String> params = new HashMap<>();
				params.put("srv", "getCountryList");
				showDefaultProgress();
				serverClient.requestHotDial(getString(R.string.serverAddress), true, params, new HotDialHelper.Callback() {
					
					@Override
					public void onResponse(String data) {
						hideProgressDialog();
						appHelper.logDebug("===>Country list response " + data, TAG);
						// An empty response leaves the spinner without an adapter. The list is
						// read from data.countries.
						if(!TextUtils.isEmpty(data)){
							String info = appHelper.getJsonValue(data, "data");
							ArrayList<HashMap<String, Object>> countryList = appHelper.parseJsonList(info, "countries");
							if(countryList.size()>=1){
								for(HashMap<String, Object> map : countryList){
									String code = (String)map.get("code");
									String countryName = (String)map.get("name");
									String dial = (String)map.get("dialcode");
									// Dial codes arrive without a plus sign, so "44" is shown as
									// "+44".
									selectedCountry = new Country(code, countryName, getFlagResource(code), "+"+dial, false);
									countries.add(selectedCountry);
								}
								CountrySpinnerAdapter adapter = new CountrySpinnerAdapter(getApplicationContext(), countries);
								countrySpinner.setAdapter(adapter);
								int countryNumber = appHelper.prefs.getInt("country", 0);
								// Restores the saved index only if the new list is long enough.
								// For example, a saved 3 with a 2-item list keeps the default
								// selection.
								if(countries.size()>countryNumber){
									countrySpinner.setSelection(countryNumber);
								}
							}
						}
					}
				}, this);
			}else{
				checkPermissions();
			}
		}else {
			showMessage(getString(R.string.no_internet_error));
		}
		countrySpinner.setOnItemSelectedListener(
				new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
						// Marks only the chosen country as selected and clears the flag on every
						// other one.
						for (int i = 0; i <countries.size(); i++) {

							Country country = countries.get(i);

							if (i != position) {
								country.setSelected(false);
							} else {
								country.setSelected(true);
							}
						}

						// An out-of-range position or a missing dial code is caught and logged,
						// and the previous values stay.
						try{
							Country countn = countries.get(position);
							dialCodeView.setText(countn.getDialCode());
							// Keeps only the digits for the number prefix, so "+1" becomes "1".
							// The displayed text keeps the plus sign.
							dialCode = countn.getDialCode().replaceAll("[^0-9]", "");
							countryCode = countn.getCode();
							selectedIndex = position;
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> parentView) {

					}
				}
				);
	}
	private void setupLoginButton(){
		// Hides the keyboard, then requires a network and the contacts permissions before
		// validating. The checks run in order: mobile number, password, dial code. The first empty
		// one shows its message and stops.
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        		imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
				if(appHelper.isNetworkAvailable()){
					if(hasPermissions(HotDialHelper.contactsPermissions)){
						// Strips non-digits. For example, dial code "1" with "(555) 123-4567"
						// gives fullPhone "15551234567". This local shadows the field, so the
						// field is assigned explicitly below.
						String phoneNo = mobileNoField.getText().toString().trim().replaceAll("[^0-9]", "");
						String fullPhone = dialCode + phoneNo;
						password = passwordField.getText().toString().trim();
						if(TextUtils.isEmpty(phoneNo)){
							showDialog(getString(R.string.empty_mobile_no), false);
						}else if(TextUtils.isEmpty(password)){
							showDialog(getString(R.string.pass_empty), false);
						}else if(TextUtils.isEmpty(dialCode)){
							showDialog(getString(R.string.dial_code_empty), false);
						}else{
							showDefaultProgress();
							CookieSyncManager.createInstance(LoginActivity.this);
							HashMap<String, String> params = new HashMap<String, String>();
							mobileNo = phoneNo; 
							LoginActivity.this.fullPhone = fullPhone;
							// The phone is encrypted on its own, while the password is encrypted
							// with the full phone as key input. The pair must therefore be
							// recomputed whenever the number changes, as the picker does.
							encodedPhone = HotDialHelper.encryptValue(LoginActivity.this, fullPhone);
							encodedPass =  HotDialHelper.encryptWithKey(LoginActivity.this, fullPhone, password);
							params.put("phone", encodedPhone);
							params.put("pass", encodedPass);
							params.put("srv", "getRegisteredNumber");
							serverClient.requestHotDial(getString(R.string.serverAddress), true, params, new HotDialHelper.Callback() {
								@Override
								public void onResponse(String data) {
									appHelper.logMessage("===> AccountListResponse " + data);
									hideProgressDialog();
									String info = appHelper.getJsonValue(data, "data");
									boolean loginSuccess = appHelper.getJsonBoolean(info, "login");
									// On success the data object goes to showRegisteredNumbers.
									// The progress indicator is hidden in both cases.
									if(loginSuccess){
										showRegisteredNumbers(info);
									}else{
										showMessage("Invalid Credential");
									}
								}
							}, LoginActivity.this);

						}
					}else{
						checkPermissions();
					}
				}else{
					showMessage(getString(R.string.no_internet_error));
				}
			}
		});
	}
	
	/**
	 * Returns true when the contacts permissions are held. Otherwise it starts the request,
	 * returns false, and the outcome later arrives in handlePermissionResult.
	 */
	private boolean checkPermissions(){
		boolean isGranted = false;
		if (hasPermissions(HotDialHelper.contactsPermissions)) {
		    appHelper.logDebug("All permission available", TAG);
		    isGranted = true;
		}else{
			requestPermissions(HotDialHelper.contactsPermissions);
		}
		return isGranted;
	}
	
	@Override
	public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		super.handlePermissionResult(requestCode, permissions, grantResults);
		// Contacts permission is checked first: if granted, the login is retried from the filled
		// fields. Otherwise, if the internet permissions are held, the country list is reloaded.
		if (hasPermissions(HotDialHelper.contactsPermissions)) {
		    appHelper.logDebug("===>All permission granted", TAG);
		    autoLogin();
		}else if(hasPermissions(HotDialHelper.internetPermissions)){
			loadCountries();
		}
	}
	/**
	 * Replaces registeredNumbers with the server's regNumbers list. With exactly one entry, hot
	 * numbers are fetched at once using the credentials encoded at login. With any other count, a
	 * dialog lists the numbers for the user to pick.
	 */
	protected void showRegisteredNumbers(String info) {
		registeredNumbers.clear();
		registeredNumbers = appHelper.parseJsonList(info, "regNumbers");
		if(registeredNumbers.size()==1){
			fetchHotNumbers();
		}else{
			AlertDialog.Builder builder;
			
			// Pass null as the parent view because its going in the dialog layout
			LayoutInflater inflater = LayoutInflater.from(this);
			View dialogView = inflater.inflate(R.layout.registerednumberlist, null);
			ListView numberList = (ListView)dialogView.findViewById(R.id.regNumberList);
			// Binds each map's "number" value into the row's cell1 view.
			SimpleAdapter adapter = new SimpleAdapter(this, registeredNumbers, R.layout.regnumberlistrow, new String[]{"number"}, new int[]{R.id.cell1});
			numberList.setAdapter(adapter);
			numberList.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View rowView,
						int position, long id) {
					// Reads the picked number back from the row text, reduces it to digits, and
					// joins it to the current dial code.
					String selectedNumber = ((TextView)rowView.findViewById(R.id.cell1)).getText().toString().replaceAll("[^0-9]", "");
					String fullPhone = dialCode + selectedNumber;
					try{
						mobileNo = selectedNumber; 
						LoginActivity.this.fullPhone = fullPhone;
						encodedPhone = HotDialHelper.encryptValue(LoginActivity.this, fullPhone);
						// Re-encrypts the password typed at login against the newly chosen full
						// phone.
						encodedPass =  HotDialHelper.encryptWithKey(LoginActivity.this, fullPhone, password);
						LinearLayout progPanel = (LinearLayout)dialogView.findViewById(R.id.linProgress);
						// The progress panel stays visible until fetchHotNumbers dismisses the
						// dialog.
						progPanel.setVisibility(View.VISIBLE);
						fetchHotNumbers();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			builder = new AlertDialog.Builder(LoginActivity.this).setView(dialogView);
			// With numbers to pick, the dialog cannot be dismissed by the user; only the
			// fetchHotNumbers callback closes it. An empty list can be dismissed.
			builder.setCancelable(registeredNumbers.isEmpty());
			
			registerDialog = builder.show();
		}
	}

	/**
	 * Posts srv=getHotNumber with the encoded phone and password fields, which must be set before
	 * this call. If data.login is true, it stores the account details and credentials in
	 * preferences, closes any picker, and opens FrontView while finishing this activity. Otherwise
	 * it closes the picker and shows a failure dialog.
	 */
	public void fetchHotNumbers() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", encodedPhone);
		params.put("pass", encodedPass);
		params.put("srv", "getHotNumber");
		serverClient.requestHotDial(getString(R.string.serverAddress), true, params, new HotDialHelper.Callback() {
			@Override
			public void onResponse(String data) {
				appHelper.logMessage("===> Hot numbers " + data);
				String info = appHelper.getJsonValue(data, "data");
				boolean loginSuccess = appHelper.getJsonBoolean(info, "login");
				boolean isMaster = appHelper.getJsonBoolean(info, "isMaster");
				String accessNumber = appHelper.getJsonValue(info, "accessNumber");
				String accessNumberUse = appHelper.getJsonValue(info, "accessNumberUse");
				String customerCare = appHelper.getJsonValue(info, "customerCare");
				String customerCareGlobal = appHelper.getJsonValue(info, "customerCareGlobal");
				String regkey = appHelper.getJsonValue(info, "regKey");
				int hotNumberCount = appHelper.parseIntSafe(appHelper.getJsonValue(info, "hotNumbersCount"));
				if(loginSuccess){
					appHelper.prefsEditor.putBoolean("isMaster", isMaster);
					appHelper.prefsEditor.putBoolean("loggedIn", true);
					appHelper.prefsEditor.putBoolean("encrypted", true);
					// Stores the whole raw response, not just the data object.
					appHelper.prefsEditor.putString("hotnumber", data);
					appHelper.prefsEditor.putString("accessNumber", accessNumber);
					appHelper.prefsEditor.putString("customerCare", customerCare);
					appHelper.prefsEditor.putInt("hotNumberCount", hotNumberCount);
					// Stores the plain mobile number alongside the encrypted phone and password.
					appHelper.prefsEditor.putString("nuserName", mobileNo);
					appHelper.prefsEditor.putString("userName", encodedPhone);
					appHelper.prefsEditor.putString("userPass", encodedPass);
					appHelper.prefsEditor.putString("lphone", fullPhone);
					appHelper.prefsEditor.putString("regmd", regkey);
					appHelper.prefsEditor.putString("accNumUse", accessNumberUse);
					// selectedIndex is the value loadCountries restores the next time the login
					// screen is built.
					appHelper.prefsEditor.putInt("country", selectedIndex).commit();
					appHelper.prefsEditor.putString("countrycode", countryCode);
					appHelper.prefsEditor.putString("cusCareGlobal", customerCareGlobal);
					appHelper.prefsEditor.commit();
					if(registerDialog!=null){
						registerDialog.dismiss();
					}
					
					openActivityThenFinish(FrontView.class, true);
				}else{
					if(registerDialog!=null){
						registerDialog.dismiss();
					}
					showDialogWithButtons("Login Failed", true, "", "OK");
				}		
			}
		}, this);
	}

}
