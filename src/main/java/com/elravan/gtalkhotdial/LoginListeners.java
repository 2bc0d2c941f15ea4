/*
 * Drives the Login screen: the agreement dialog, the password toggle, the retry screen, the
 * country spinner rows and the service requests made by AccessNumberTask. Mode 1 loads the
 * countries. Mode 2 fetches the number's registered numbers, and the user picks one in
 * RegNumberClickListener. Mode 0 then logs in and, on success, opens FrontView and finishes Login.
 * The task and the listeners share Login's fields: phoneNumber is set before a request, userName
 * and userPass hold the encrypted credentials, and loggedIn is read only after a reply has been
 * parsed.
 */
package com.elravan.gtalkhotdial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.valtetro.commonlib.NetHelper;

/*
 * The helpers of the standalone older login (Login).
 */

/**
 * Talks to the service off the main thread: mode 1 loads the country list, mode 2 the number's
 * registered numbers, mode 0 logs in and stores the account, then opens the app.
 */
class AccessNumberTask extends AsyncTask<String, Void, String> {
	private final Login login;
	/**
	 * 0 means login, 1 the country list and 2 the registered numbers; the mode chooses both the
	 * request and how the reply is handled.
	 */
	private final int mode;

	AccessNumberTask(Login login, Activity tabActivity, int mode) {
		this.login = login;
		this.mode = mode;
	}

	@Override
	protected String doInBackground(String... none) {
		// Mode 0 sends through requestHotNumber and returns the raw reply it finds in
		// lastResponse.
		if (mode == 0) {
			login.requestHotNumber(login.userName, login.userPass);
			return login.lastResponse;
		}
		// Modes 1 and 2 post a parameter map to serverPath: srv names the service call, and ver
		// and os come from string resources.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("srv", mode == 1 ? "getCountryList" : "getRegisteredNumber");
		params.put("ver", login.getString(R.string.appVersion));
		params.put("os", login.getString(R.string.os));
		if (mode == 2) {
			String password = login.passwordField.getText().toString().trim();
			// userName and userPass are replaced by encrypted forms derived from phoneNumber, so
			// phoneNumber must be set before the task starts.
			login.userName = HotDialHelper.encryptValue(login, login.phoneNumber);
			login.userPass = HotDialHelper.encryptWithKey(login, login.phoneNumber, password);
			params.put("phone", login.userName);
			params.put("pass", login.userPass);
		}
		return new NetHelper(login).fetchUrl(login.serverPath, true, params);
	}

	@Override
	protected void onPostExecute(String reply) {
		login.hideProgress();
		// Example: a reply of "   " trims to length 0 and shows the no-internet screen, as "error"
		// does.
		if (reply.equals("error") || reply.trim().length() == 0) {
			login.showNoInternet();
		} else if (mode == 1) {
			login.parseCountries(reply);
			login.setupCountrySpinner();
		} else if (mode == 2) {
			login.parseRegisteredNumbers(reply);
			// loggedIn, read after parseRegisteredNumbers, is reset to false before the user
			// chooses a number, so the later mode 0 reply is judged afresh.
			if (login.loggedIn) {
				login.loggedIn = false;
				login.chooseAccessNumber();
			} else {
				login.loginHelper.showToast(message(reply));
			}
		} else if (login.loggedIn) {
			login.startActivity(new Intent(login, FrontView.class));
			login.finish();
		} else {
			login.loginHelper.showToast(message(reply));
		}
	}

	/** The service's message in an XML reply. */
	private String message(String reply) {
		try {
			NodeList msg = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(reply)))
					.getElementsByTagName("msg");
			// Falls back to requestFailedMessage when the reply has no msg element, when that
			// element's text is empty, or when the reply is not XML at all.
			return msg.getLength() > 0 && msg.item(0).getTextContent().length() > 0 ? msg.item(0).getTextContent() : login.requestFailedMessage;
		} catch (Exception e) {
			return login.requestFailedMessage;
		}
	}
}

/** A chosen registered number logs in with it. */
class RegNumberClickListener implements AdapterView.OnItemClickListener {
	private final Login login;

	RegNumberClickListener(Login login) {
		this.login = login;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Non-digits are stripped from the chosen map's number before the dial code is put in
		// front of it.
		String number = ((String) ((HashMap) login.registeredNumbers.get(position)).get("number")).replaceAll("[^0-9]", "");
		String password = login.passwordField.getText().toString().trim();
		login.newUserName = number;
		login.phoneNumber = login.defaultCountryCode + number;
		login.userName = HotDialHelper.encryptValue(login, login.phoneNumber);
		login.userPass = HotDialHelper.encryptWithKey(login, login.phoneNumber, password);
		login.showProgress();
		// The credentials are encrypted here on the main thread before mode 0 starts, so the task
		// only sends them.
		new AccessNumberTask(login, login, 0).execute();
	}
}

/** "I Agree" records the agreement and goes on to the country list. */
class AgreeClickListener implements View.OnClickListener {
	private final Login login;
	private final Dialog dialog;

	AgreeClickListener(Login login, Dialog dialog) {
		this.login = login;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		login.acceptAgreement();
		login.showProgress();
	}
}

/** "Decline" closes the login. */
class DeclineClickListener implements View.OnClickListener {
	private final Login login;
	private final Dialog dialog;

	DeclineClickListener(Login login, Dialog dialog) {
		this.login = login;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		login.finish();
	}
}

/** Shows or hides the password. */
class ShowPasswordListener implements CompoundButton.OnCheckedChangeListener {
	private final Login login;

	ShowPasswordListener(Login login) {
		this.login = login;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// Checked shows the typed characters; unchecked masks them again.
		login.passwordField.setInputType(checked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
				: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}
}

/** A tap on the no-internet screen tries again. */
class RetryClickListener implements View.OnClickListener {
	private final Login login;
	private final ProgressBar progress;

	RetryClickListener(Login login, ProgressBar progress) {
		this.login = login;
		this.progress = progress;
	}

	@Override
	public void onClick(View v) {
		progress.setVisibility(View.VISIBLE);
		// The login layout is set again before initLogin, replacing the no-internet screen, so
		// initLogin runs against fresh login views.
		login.setContentView(R.layout.login);
		login.initLogin();
	}
}

/** The country rows: the flag of the country's code and its name. */
class CountryFlagAdapter extends ArrayAdapter<String> {
	private final Login login;
	private final int layout;
	private final ArrayList countries;
	/**
	 * Starts equal to layout and then follows setDropDownViewResource, so the spinner's open list
	 * can use a different row layout from the closed spinner.
	 */
	private int dropDownLayout;

	CountryFlagAdapter(Login login, int layout, ArrayList names, Integer[] flagIds, ArrayList usFlags, ArrayList countries) {
		super(login, layout, names);
		this.login = login;
		this.layout = layout;
		this.dropDownLayout = layout;
		this.countries = countries;
	}

	@Override
	public void setDropDownViewResource(int resource) {
		super.setDropDownViewResource(resource);
		dropDownLayout = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return row(layout, position, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return row(dropDownLayout, position, parent);
	}

	/**
	 * Rows read countries at the same position as the names list given to ArrayAdapter, so both
	 * lists must be in the same order.
	 */
	private View row(int resource, int position, ViewGroup parent) {
		View row = LayoutInflater.from(login).inflate(resource, parent, false);
		HashMap country = (HashMap) countries.get(position);
		((TextView) row.findViewById(R.id.textView)).setText((String) country.get("country"));
		((ImageView) row.findViewById(R.id.imageView)).setImageResource(login.flagResourceFor((String) country.get("code")));
		return row;
	}
}
