/*
 * Background tasks and click listeners for the dial-pad and contacts tab groups. Each task runs
 * either a balance fetch or an access-token fetch on a worker thread. Then, on the main thread, it
 * dismisses the host's progress dialog and chooses between logout, a network error, the balance
 * dialog or a web page. The listeners close the balance and customer-care dialogs or place the
 * customer-care call, and the Contacts subclasses only adapt the constructor to TabGroup2Activity.
 */
package com.elravan.gtalkhotdial;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

/*
 * The helpers of the dial-pad and contacts tab groups (TabGroup1Activity, TabGroup2Activity).
 */

/** Menu requests of the dial-pad tab: balance (no mode), recharge (2) or SMS log (3), run off the main thread. */
class ServiceRequestTask extends AsyncTask<Void, Void, Boolean> {
	private final TabGroup1Activity host;
	private final int mode;

	ServiceRequestTask(TabGroup1Activity host) {
		// Without a mode the task asks for the balance, which is mode 1.
		this(host, 1);
	}

	ServiceRequestTask(TabGroup1Activity host, int mode) {
		this.host = host;
		this.mode = mode;
	}

	@Override
	protected Boolean doInBackground(Void... none) {
		// Every mode other than 1 fetches an access token, so modes 2 and 3 differ only in which
		// page opens afterward.
		return mode == 1 ? host.fetchBalance() : host.fetchAccessToken();
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		host.progressDialog.dismiss();
		// loginFailed is checked before the result, so a failed login logs the user out even when
		// the fetch returned true.
		if (host.loginFailed) {
			Toast.makeText(host, host.wrongLoginMessage, Toast.LENGTH_LONG).show();
			host.logout();
		} else if (!ok) {
			Toast.makeText(host, host.noNetworkMessage, Toast.LENGTH_LONG).show();
		} else if (mode == 1) {
			host.showBalanceDialog();
		} else {
			// host.accessToken holds the value that the background fetch left on the host.
			host.openPage(mode, host.accessToken);
		}
	}
}

/** Menu requests of the contacts tab: balance (1), recharge (2) or SMS log (3), run off the main thread. */
class ContactsServiceRequestTask extends AsyncTask<Void, Void, Boolean> {
	private final TabGroup2Activity host;
	private final int mode;

	ContactsServiceRequestTask(TabGroup2Activity host, int mode) {
		this.host = host;
		this.mode = mode;
	}

	@Override
	protected Boolean doInBackground(Void... none) {
		// The split matches ServiceRequestTask: mode 1 fetches the balance, and every other mode
		// fetches an access token.
		return mode == 1 ? host.fetchBalance() : host.fetchAccessToken();
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		host.progressDialog.dismiss();
		if (host.loginFailed) {
			Toast.makeText(host, host.wrongLoginMessage, Toast.LENGTH_LONG).show();
			host.logout();
		} else if (!ok) {
			Toast.makeText(host, host.noNetworkMessage, Toast.LENGTH_LONG).show();
		} else if (mode == 1) {
			host.showBalanceDialog();
		} else {
			host.openPage(mode, host.accessToken);
		}
	}
}

/** Closes the balance dialog. */
class ConfirmClickListener implements View.OnClickListener {
	private final Dialog dialog;

	ConfirmClickListener(TabGroup1Activity host, Dialog dialog) {
		this(dialog);
	}

	ConfirmClickListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}

class ContactsConfirmClickListener extends ConfirmClickListener {
	ContactsConfirmClickListener(TabGroup2Activity host, Dialog dialog) {
		super(dialog);
	}
}

/** Calls customer care: through VoIP in VoIP mode, else a GSM call. */
class CareCallListener implements View.OnClickListener {
	private final DialerHelper dialer;
	private final VoipCaller caller;
	private final String number;
	private final boolean isVoip;
	private final Dialog dialog;

	CareCallListener(TabGroup1Activity host, String number, boolean isVoip, Dialog dialog) {
		// The dialer and VoIP helpers are read from the host's fields once, at construction, so
		// later changes to those fields are not seen by this listener.
		this(host.dialerHelper, host.callHelper, number, isVoip, dialog);
	}

	CareCallListener(DialerHelper dialer, VoipCaller caller, String number, boolean isVoip, Dialog dialog) {
		this.dialer = dialer;
		this.caller = caller;
		this.number = number;
		this.isVoip = isVoip;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The dialog closes before the call starts, whichever path is taken.
		dialog.dismiss();
		if (isVoip) {
			// makeCall strips the number down to digits, '*' and '#', while the GSM path below
			// passes it unchanged inside a tel: URI.
			caller.makeCall(number);
		} else {
			dialer.placeCall("tel:" + number, "Calling customer care " + number);
		}
	}
}

class ContactsCareCallListener extends CareCallListener {
	ContactsCareCallListener(TabGroup2Activity host, String number, boolean isVoip, Dialog dialog) {
		super(host.dialerHelper, host.callHelper, number, isVoip, dialog);
	}
}

/** Closes the customer-care dialog without calling. */
class HangupListener extends ConfirmClickListener {
	HangupListener(TabGroup1Activity host, Dialog dialog) {
		super(dialog);
	}
}

class ContactsHangupListener extends ConfirmClickListener {
	ContactsHangupListener(TabGroup2Activity host, Dialog dialog) {
		super(dialog);
	}
}
