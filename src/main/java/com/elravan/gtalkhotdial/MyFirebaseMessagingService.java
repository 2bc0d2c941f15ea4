/*
 * Handles incoming push messages by writing their data payload to the log file and debug log, then
 * logging each key and value separately. Messages without data are ignored.
 */
package com.elravan.gtalkhotdial;

import com.valtetro.commonlib.NetHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	NetHelper prefs;

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// Builds a new NetHelper for every message received.
		prefs = new NetHelper(this);
		if(remoteMessage.getData().size()>0){
			prefs.writeLog("Push : " + remoteMessage.getData());
			prefs.logDebug("====>Message data payload: " + remoteMessage.getData(), "MyFirebaseMsgService");
			Map<String, String> data = remoteMessage.getData();
			for(String key : data.keySet()){
				prefs.logDebug("===>Key: " + key + ", Message: " + data.get(key), "MyFirebaseMsgService");
			}
		}
	}
}
