/*
 * Runs a bound Android service around the native "gsip" engine, which registers the user, places
 * and ends calls, sends DTMF and asks for the balance through sendReq. onStartCommand creates the
 * NetHelper, loads credentials and trunk data from preferences, and calls onNetworkChanged, which
 * creates the engine once a network is up and sends registration requests. Receivers for
 * connectivity, app settings, downloaded updates and Bluetooth events drive re-registration and
 * Bluetooth SCO audio routing. Status goes out as broadcasts for registration, balance, Bluetooth
 * and alerts. audioManager is set only in startEngine, so dial, hangUp and the Bluetooth methods
 * need the engine to have been started first.
 */
package com.valtetro.voip;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.valtetro.commonlib.NetHelper;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GplexVoip extends Service {

    /**
     * localIp holds the first non-loopback IPv4 address, or "". imei holds the carrier code, or
     * "wifi" when Wi-Fi is connected. Both are refreshed by refreshLocalAddress before they are
     * passed to the native calls.
     */
    private String localIp, imei;
    private NetHelper netHelper;
    public int jitterMin=8, jitterMax=8;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * engineCreated is set by startEngine and cleared by onDestroy, and it gates registration in
     * onNetworkChanged. receiversRegistered stops repeated onStartCommand calls from registering
     * the receivers twice. balanceRequested defers a balance query until registration.
     */
    private boolean engineCreated = false, receiversRegistered = false, balanceRequested = false;
    static
    {
        // Runs once when the class loads so that the native methods can be resolved; a caught
        // failure is logged and is not rethrown.
        try {
            System.loadLibrary("gsip");
        }catch(Exception e){
            Log.e("so load error",e.getMessage()) ;   e.printStackTrace();
        }
    }

    public int masterIpIndex;
    public static native void createEngine(GplexVoip context , String bname, String imei,String localip,String user,String authid, String password);
    public static native int initDialer(String triPrimary, String triSecondary, String trunkId, String trunkPort, String brandName, String brandUrl, String brandIvr, int turboResIpIndex, String tresolverTs, String appVer, int lastRegStatus, int masterIpIndex);
    public static native boolean sendReq(int requestType, int command,String number,String uname,String authID,String pass ,String lip,String imei,int subCode );
    public static native int updateBrandInfo( String brand_code, String usr, String auth, String pass, String lip , String imi);
    public static native boolean getMute();
    public static native void setMute(boolean mustTurnOn);
    public static native void SyncCallId();
    public static native void SendMediaAnn(String lip);
    static boolean voiceActive = false;
    static boolean btConnected = false;
    /**
     * callState is static: dial sets it to 1 and hangUp sets it to 0. While it is 1, the Bluetooth
     * receiver routes audio, refreshNetworkState re-announces media, and sendRegistrationRequest
     * sends nothing.
     */
    static int callState = 0, audioMode = 0;
    public AudioManager audioManager;

    IBinder binder = new LocalBinder();
    /**
     * Strings start as "" so that native calls and string comparisons get non-null values before
     * loadSettings runs.
     */
    public String registrationMessage="", userName="", authId="", password="", brandCode="" , tresolverTs="";
    public boolean registered=false;
    public int lastRegStatus=0,  turboResIpIndex = 1 ;
    public String triPrimary="", triSecondary="", trunkId="", trunkPort="",  brandName ="",  brandUrl="",  brandIvr =""


            , balanceMessage="";
    public boolean speakerOn=false;
    public boolean networkConnected;
    public boolean firstNetworkCheck=true;
    public boolean callMediaPending=false, brandChanged=false;
    public  boolean scoConnected=false;

    // receiver for Bluetooth SCO audio and headset connection changes
    private BroadcastReceiver  bluetoothReceiver = new  BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A connected SCO state counts only while a call is active. A disconnect switches SCO
            // off and re-broadcasts whether a headset is still available.
            if(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED.equals(action)){
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                netHelper.logMessage("Bluetooth sco state changed : "+state+" action "+action);
                if(state == AudioManager.SCO_AUDIO_STATE_CONNECTED){
                    netHelper.logMessage("state connected received");
                    if(callState==1){
                        scoConnected=true;
                        sendBluetoothBroadcast(true, true);
                    }
                }
                else if(state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED){
                    netHelper.logMessage("state disconnected sco");
                    setBluetoothSco(false);
                    scoConnected=false;
                    sendBluetoothBroadcast(isBluetoothAvailable(), false);
                }
            } else if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)){
                netHelper.logMessage("state connected received connected");
                if(callState==1) {
                    initBluetooth();
                }
            } else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){
                netHelper.logMessage("state connected received disconnected");
                setBluetoothSco(false);
            }
        }
    };

    private BroadcastReceiver  voipReceiver = new  BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            netHelper.logMessage( "found message from broadcast"+ "with action"+ intent.getAction());
            // On a settings change, registration and balance are reset and the now empty balance
            // is broadcast. A balance fetch is then flagged for after the next registration. The
            // "brand" extra picks the brand-update path in changeRegistration.
            if(intent.getAction().equalsIgnoreCase(getString(R.string.settingChanged))){
                    registered = false;
                    balanceMessage = "";
                    broadcastBalance();
                    balanceRequested=true;
                    Bundle extras = intent.getExtras();
                    boolean changeBrand = extras.getBoolean("brand");
                    changeRegistration(changeBrand);
            }else if(intent.getAction().equalsIgnoreCase(getString(R.string.updatedownloaded))){
                // Opens the package installer on the file named by the "path" extra; any failure,
                // including a missing extra, is only logged.
                try {
                    netHelper.showToast( "file downloaded");
                    Bundle extras = intent.getExtras();
                    String filePath = extras.getString("path");

                    Intent	promptInstall = new Intent(Intent.ACTION_VIEW);
                    promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    promptInstall.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
                    getApplicationContext(). startActivity(promptInstall);
                }catch (Exception e){
                    netHelper.logMessage(e.getMessage());
                }
            }else {


                // Every other action is a connectivity change. The first one only clears
                // firstNetworkCheck. Later ones re-register only when the current IPv4 address
                // differs from localIp, so repeated broadcasts for the same network cause no
                // re-registration.
                if (!firstNetworkCheck) {
                    if (!localIp.equalsIgnoreCase(getLocalIp())) {
                        onNetworkChanged(true);
                    } else {
                        netHelper.logDebug("ip not changed", "critical");
                    }
                } else {
                    firstNetworkCheck = false;
                    netHelper.logDebug("same connection broadcast received", "critical");
                }
            }
        }
    };

    //Listen for listener focus change events
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        // Focus changes are only logged; calls keep going regardless of focus loss.
        @Override
        public void onAudioFocusChange(int focusChange) {
        Log.e("AudioFocus","Focus changed");
        }
    };



public void sendDtmf( int digit){
    // DTMF goes as request type 5, with the digit in the last argument and "0000" in the number
    // slot.
    sendReq(5, 0, "0000", userName, authId, password, "", "", digit);
    netHelper.logMessage( "sent dtmf ="+digit  );
}
/**
 * Activities add listeners through BaseVoipActivity.addListener. Duplicates are kept, and
 * removeListener drops only the first matching entry.
 */
ArrayList<Refreshable> listeners = new ArrayList<>();





public void addListener( Refreshable l){
    listeners.add(l);
}

public void removeListener( Refreshable l){
    listeners.remove(l);
}

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("debug4", "on bind called");
        return binder;
    }


    /**
     * A call is placed only when both the network and the registration are up; otherwise a toast
     * explains which is missing. The number is stored under "lastDial" before the request. After
     * the request, audio focus, Bluetooth and the speaker state are set up.
     */
    public void dial (String number){
        if(networkConnected  ){
            if(registered){
                callState=1;
                speakerOn=false;

                netHelper.prefsEditor.putString("lastDial", number);
                netHelper.prefsEditor.commit();
                sendReq(1, 5, number, userName, authId, password, "", "", 0);
                if (audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL,
                        AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    Log.d("AudioFocus","Ausio Focus Granted");
                }
                initBluetooth();
                audioManager.setSpeakerphoneOn(speakerOn);

            }else{
                netHelper.showToast( getString(R.string.not_registered));
            }
        }else{
            netHelper.showToast( getString(R.string.no_network_details));
        }
    }



    public void setMicMuted ( boolean value){
        setMute(value);
    }







    public void refreshLocalAddress(){
        // Wi-Fi takes precedence: when it is connected, imei becomes "wifi" in place of the
        // carrier code.
        localIp = getLocalIp();
        imei = getCarrierCode();
        netHelper.logMessage("local ip " + localIp);
        ConnectivityManager cm = (ConnectivityManager)getApplicationContext().getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(cm.TYPE_WIFI);
        if (info != null && info.isConnected()){
             imei = "wifi";
        }

    }

    /**
     * The network state is refreshed first. A registration request is sent if the engine exists
     * and the user is either unregistered or exists is true. After a brand change, the brand path
     * is re-run instead. The registration check runs before engine creation, so the call that
     * creates the engine sends no registration request. A registration broadcast always follows.
     */
    public void onNetworkChanged(boolean exists) {
        netHelper.logDebug("*******************Update Connection info**************", "critical");
        refreshNetworkState();
        netHelper.logDebug("network connection info fetched", "critical");
            boolean networkConnected=this.networkConnected;
        if((( networkConnected & !registered) & engineCreated )|| ((networkConnected  & exists)& engineCreated)){
                    netHelper.logDebug("sending registration request", "critical");
                    if(!brandChanged){
                        sendRegistrationRequest();
                    }else{
                        changeRegistration(true);
                    }
        }

        netHelper.logDebug("1st check complete", "critical");

            if (  networkConnected & !engineCreated) {

                netHelper.logDebug("creatinng engine", "critical");
                startEngine();
            }
        netHelper.logDebug("2nd check up complete", "critical");
        broadcastRegistration();
        netHelper.logDebug("registration broadcast done", "critical");
    }


/**
 * Missing preferences give "" for strings, 0 for lastRegStatus and 1 for both IP indexes.
 */
public void loadSettings(){
    authId = netHelper.prefs.getString(getString(R.string.auth_id),"");
    userName = netHelper.prefs.getString(getString(R.string.user_name),"");
    password = netHelper.prefs.getString(getString(R.string.password),"");
    brandCode = netHelper.prefs.getString(getString(R.string.brand_code),"");
    triPrimary = netHelper.prefs.getString("TRI1","");
    triSecondary = netHelper.prefs.getString("TRI2","");
    trunkId = netHelper.prefs.getString("TI","");
    trunkPort = netHelper.prefs.getString("TP","");
    brandName = netHelper.prefs.getString("BNAME","");
    brandUrl = netHelper.prefs.getString("BURL", "");
    brandIvr = netHelper.prefs.getString("BIVR", "");
    tresolverTs = netHelper.prefs.getString("tresolver_ts", "");
    lastRegStatus =netHelper.prefs.getInt("LAST_REG_STAT", 0) ;
    turboResIpIndex = netHelper.prefs.getInt("TURBO_RES_IP_INDX", 1);
    masterIpIndex = netHelper.prefs.getInt("MASTER_IP_INDX", 1);

}

    /**
     * Settings and the address are reloaded first so that native calls see the current values. The
     * brand path sets brandChanged, which sends later network changes back here. A result of -10
     * shows an alert.
     */
    public void changeRegistration(boolean brand){
        loadSettings();
        refreshLocalAddress();
        if(brand){
            netHelper.logMessage("changing brand");
            int result=updateBrandInfo( brandCode,  userName,  authId, password,  localIp , imei);
            brandChanged=true;
            if(result == -10){
                showAlert("Please remove * prefix from Brand PIN\nOr re-install Dialer.");
            }

        }else{
            netHelper.logMessage("changing registration ");
            sendRegistrationRequest();
        }
    }

/**
 * The engine is created with the current identity. Then the package's lastUpdateTime is compared
 * with the stored "updatetime". For example, on a first run the stored value is 0, so any install
 * time is newer, "updatetime" becomes now, and the clean path runs.
 */
public void startEngine(){
    refreshLocalAddress();

    createEngine(this,brandCode,imei,localIp ,userName,authId, password );
    netHelper.logMessage("create engine : " + brandCode + " imei = " + imei + " localip = "+ localIp);
    netHelper.logMessage("create engine user : " + userName);
    netHelper.logMessage("create engine pin : " + authId);
    netHelper.logMessage("create engine pass : ****");

boolean forceDataClear= false;
    try {
        long currentUpdateTime = getPackageManager().getPackageInfo(getPackageName(), 1).lastUpdateTime;
        if(currentUpdateTime>netHelper.prefs.getLong("updatetime" , 0L)){
            forceDataClear= true;
            netHelper.prefsEditor.putLong("updatetime" ,System.currentTimeMillis());
            netHelper.prefsEditor.commit(); }
        else {   netHelper.logMessage("No Update Requires."); }
    } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();  }

    // Without a newer install, initDialer gets the saved trunk data and indexes, and a result of
    // -10 shows an alert. On the clean path it gets "0" values and index 1 instead. A leading '*'
    // is also removed from the brand code and saved, so "*123" becomes "123".
    if(!forceDataClear) {
        int result = initDialer(triPrimary, triSecondary, trunkId, trunkPort, brandName, brandUrl, brandIvr, turboResIpIndex, tresolverTs, getString(R.string.app_version), lastRegStatus, masterIpIndex);
        if (result == -10 )
        {  showAlert( "Please remove * prefix from Brand PIN\nOr re-install Dialer.");}
    }else {
        netHelper.logMessage("New App Installed...");
        // for clean install
        initDialer( "0",  "0",  "0",  "0", brandName, brandUrl, brandIvr , 1 ,tresolverTs,getString(R.string.app_version),lastRegStatus, 1);
// now change the brand code, if (*) exists then remove it
        if( brandCode.indexOf('*') == 0){
            netHelper.logMessage("Try to remove * and save this brand code");
            netHelper.prefsEditor.putString(getString(R.string.brand_code),brandCode.substring(1));
            netHelper. prefsEditor.commit();
            brandCode=brandCode.substring(1);
        }
    }
    // audioManager is assigned only here, after initialisation, and engineCreated is set last.
    audioManager= (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    engineCreated=true;
}

    public void unregister (){
        refreshLocalAddress();
        // Sends the unregister request only when connected and registered, then clears registered.
        if(networkConnected & registered) {
            sendReq(4, 0, "0000", userName, authId, password, localIp, imei, 0);
            registered = false;
            netHelper.logMessage("unregister sent");
        }else{
            netHelper.logMessage("not connected or not registered");
        }
    }

    /**
     * Returns the first non-loopback IPv4 address in interface order, or "" when there is none or
     * enumeration throws.
     */
    public String getLocalIp(){
        String ipAddress="";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        if (addr instanceof Inet4Address) {
                            ipAddress=addr.getHostAddress().toString();
                            netHelper.logMessage("ip " + ipAddress);
                            return ipAddress;
                        }
                    }
                }
            }
        } catch (Exception ex) { }

        return ipAddress;
    }


    @Override
    public void onDestroy() {

        if(netHelper!=null)
        { netHelper.logMessage("service stopped");  }
        try {
            // Unregistering comes first, while the engine still exists. All receiver removals
            // share one try block, so an exception from an earlier step skips the later ones.
            unregister();
            unregisterReceiver(voipReceiver);
            receiversRegistered = false;
            unregisterReceiver(bluetoothReceiver);
            bluetoothAdapter = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        engineCreated = false;
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The NetHelper is created once and reused, because every other method logs through it.
        if(netHelper==null){
        netHelper=new NetHelper(getApplicationContext()) ;
        }
        netHelper.logMessage("service started");
        loadSettings();
        netHelper.logDebug("on start", "critical");
        // Passing false means registration is attempted only if not already registered.
        onNetworkChanged(false);
        try {
            // A "stop" extra stops the service; a null intent throws here and is only logged.
            if(intent.hasExtra("stop")){
                netHelper.logMessage("stop command found");
                stopSelf();
            }
        } catch (Exception e) {
            if(netHelper!=null)
            netHelper.logMessage(e.getMessage()+"");
        }
        registerReceivers();
        return super.onStartCommand(intent, flags, startId);
    }

    private void registerReceivers() {
        // Registered at most once per service instance; onDestroy clears the flag.
        if (!receiversRegistered) {
            registerReceiver(voipReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            registerAppReceiver(voipReceiver, new IntentFilter(getString(R.string.settingChanged)));
            registerAppReceiver(voipReceiver, new IntentFilter(getString(R.string.updatedownloaded)));
            registerReceiver(bluetoothReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED));
            registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
            registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
            receiversRegistered = true;
        }
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33, app-defined actions are registered as not exported, so broadcasts from
        // other apps are not delivered to voipReceiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    private void broadcastBalance() {
        Intent intent = new Intent(getString(R.string.balanceaction));
        intent.putExtra("msg", balanceMessage);
        sendBroadcast(intent);

        netHelper.logDebug("broadcast sent = "+balanceMessage , "critical");
        // notifyListeners acts only on "internet", so this call reaches no listener.
        notifyListeners("balance");
    }

    /**
     * The intent carries the registered flag and message. Without a network, it carries a fixed
     * message with "netproblem" set, and registered is forced to false before the status is
     * persisted as "regStatus".
     */
    private void broadcastRegistration() {
        Intent intent = new Intent(getString(R.string.registrationaction));
        intent.putExtra("status", registered);

        if(networkConnected){
            intent.putExtra("msg", registrationMessage);
            netHelper.logDebug("regStat"+ registrationMessage , "critical");}
        else {
            intent.putExtra("msg",  getString(R.string.no_network) );
            intent.putExtra("netproblem",true);
            netHelper.logDebug("no network regStat" + registrationMessage , "critical");
            registered=false;
        }
        sendBroadcast(intent);

        netHelper.logDebug(" broadcast sent regStat"+ registrationMessage , "critical");
        netHelper.prefsEditor.putBoolean("regStatus", registered);
        netHelper.prefsEditor.commit();

        // Evaluated as (empty balance and registered) or balanceRequested; requestBalance itself
        // checks registration again.
        if(( balanceMessage.equalsIgnoreCase(""))   & registered || balanceRequested){
            requestBalance();
        }
    }


    /**
     * The adapter is fetched once and kept until onDestroy. If fetching fails, SCO is not started,
     * because isBluetoothAvailable sees a null adapter.
     */
    public void initBluetooth() {
        try {
            if (bluetoothAdapter == null) {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
        } catch (RuntimeException e) {
            Log.w("gPlexVoip", "Cant get default bluetooth adapter ", e);
        }
        if(isBluetoothAvailable()){
            setBluetoothSco(true);
        }
    }

    public void setBluetoothSco(boolean on){
        try {
            Log.d("gPlexVoip", "Ask for " + on + " vs " + audioManager.isBluetoothScoOn());
            // Acts only when the wanted state differs from the current one; any exception,
            // including one from a null audioManager, is swallowed.
            if ((on!=audioManager.isBluetoothScoOn())) {
                if (on){
                    Log.d("gPlexVoip", "BT on >>>");
                    audioManager.setBluetoothScoOn(true);
                    audioManager.startBluetoothSco();
                    scoConnected=true;
                }
                else {
                    Log.d("gPlexVoip", "BT off >>>");
                    audioManager.setBluetoothScoOn(false);
                    audioManager.stopBluetoothSco();
                    scoConnected=false;
                }
            }
        } catch (Exception e) {
        }
    }

/**
 * After the hang-up request, callState is reset so that later broadcasts stop routing audio, then
 * SCO is switched off and audio focus is released.
 */
public void hangUp(){
    sendReq(2,7,"0000", userName, authId, password, "",  "", 0);
    callState=0;
    setBluetoothSco(false);
    audioManager.abandonAudioFocus(focusListener);
}



    public void requestBalance(){
       if(registered) {
           // Requests are sent only when the sendBalance string resource is "1". When not
           // registered, balanceRequested is set so that broadcastRegistration asks again later.
           if (getString(R.string.sendBalance).equalsIgnoreCase("1")) {
               netHelper.logMessage("Requesting Balance");
               netHelper.logDebug("Requesting Balance", "critical");
               sendReq(3, 0, "0000", userName, authId, password, "", "", 0);
           }
       }else{
           if (getString(R.string.sendBalance).equalsIgnoreCase("1")) {
               balanceRequested=true;
           }
       }

    }



    public String getCarrierCode()   {

        String carrierId;
      try {
          TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));

          // Uses MCC+MNC from the SIM and falls back to the first five characters of the
          // subscriber id. It can still return null, and any exception gives a fixed fallback
          // value.
          carrierId = telephonyManager.getSimOperator();
          netHelper.logDebug("MCC+MNC = " + carrierId, "critical");
          if(carrierId == null) {
              carrierId = telephonyManager.getSubscriberId();
              if (carrierId != null && carrierId.length() > 5) {
                  carrierId = carrierId.substring(0, 5);
              }
          }
      } catch (Exception e) {
          carrierId="12345";
      }
        return carrierId;
    }


    /**
     * With no active network, networkConnected is false and localIp is cleared. During a call both
     * branches set callMediaPending. When connected, the new address is also announced to the
     * engine and the call id is resynced.
     */
    public void refreshNetworkState() {

        ConnectivityManager connMgr = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork =connMgr.getActiveNetworkInfo();

        if (activeNetwork == null) {
            networkConnected=false;
        }else {
            networkConnected = activeNetwork.isConnected();
        }


        if(!networkConnected) {
            localIp="";
            if(callState==1)
            callMediaPending=true;
        }else{
            if(callState==1){
                callMediaPending=true;
                SendMediaAnn(getLocalIp());
                SyncCallId();

            }
        }
    }

public void sendRegistrationRequest(){
    refreshLocalAddress();
    netHelper.logMessage("Gui Making Registration Request ");
    netHelper.logDebug("Gui Making Registration Request ", "critical");
    // No registration is sent while a call is active.
    if(callState!=1){
        sendReq(0, 0, "0000", userName, authId, password, localIp,imei, 0);
    }
}



    private void showAlert(String message) {
        Intent intent = new Intent("showalert");
        intent.putExtra("msg",message);
        sendBroadcast(intent);
    }



    /**
     * Only the "internet" action calls onRefresh; any other action loops without effect.
     */
    private void notifyListeners(String action){
        for (Refreshable l : listeners) {
            switch(action){
                case "internet":
                    l.onRefresh();
                    break;
            }
        }
    }


private void sendBluetoothBroadcast(boolean available, boolean connected){
    netHelper.logMessage("sending bluetooth broadcast");
    Intent intent = new Intent(getString(R.string.bluetoothaction));
    intent.putExtra("bluetooth", available);
    intent.putExtra("bluetoothstatus", connected);
    sendBroadcast(intent);
}


    /**
     * A bonded device with one of the listed audio classes counts as a headset, but only when the
     * adapter is enabled and SCO is available off-call. A present adapter that fails these checks
     * also broadcasts an unavailable state. A null adapter returns false with no broadcast.
     */
    public boolean isBluetoothAvailable() {
        boolean bluetoothAvailable = false;
        if (bluetoothAdapter != null) {
            boolean hasHeadset = false;
            if (bluetoothAdapter.isEnabled()) {
                for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                    if (device.getBluetoothClass() != null) {
                        switch (device.getBluetoothClass().getDeviceClass()) {
                            case BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE:
                            case BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES:
                            case BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED:
                            case BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE:
                            case BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET:
                            case BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO:
                                hasHeadset = true;
                                break;
                        }
                    }
                }
            }
            bluetoothAvailable = hasHeadset&& audioManager.isBluetoothScoAvailableOffCall();
            Log.e("gPlexVoip", "Can I do BT ? " + bluetoothAvailable);
            if(!bluetoothAvailable) {
                sendBluetoothBroadcast(false, false);
            }
        }
        return bluetoothAvailable;
    }

/**
 * Lets same-process clients such as VoipServiceConnector get this service instance directly.
 */
public class LocalBinder extends Binder
{
    public GplexVoip getService(){
        return GplexVoip.this;
    }
}


}
