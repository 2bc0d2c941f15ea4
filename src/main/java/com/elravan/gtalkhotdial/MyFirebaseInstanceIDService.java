/*
 * When the instance ID token is refreshed, makes sure the application holds a NetHelper (creating
 * one from the application context if absent), keeps it in prefs, then asks Firebase for the
 * current token.
 */
package com.elravan.gtalkhotdial;

import com.valtetro.commonlib.AudApplication;
import com.valtetro.commonlib.NetHelper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
	NetHelper prefs;
	@Override
	public void onTokenRefresh() {
		AudApplication app = (AudApplication) getApplication();
		if(app.netHelper == null)
			app.netHelper = new NetHelper(getApplicationContext());
		prefs = app.netHelper;
		FirebaseInstanceId.getInstance().getToken();
	}
}
