/*
 * Runs the screen for one outgoing VoIP call. onCreate reads the number from the launching intent,
 * resolves a display name, registers broadcast, proximity and phone-state listeners and binds the
 * voip service; later onCallConnected swaps in the in-call layout and starts the timer. The
 * hang-up paths set hungUp, stop the timer and then either show the end-call layout or finish,
 * while logCallHistory writes at most one history entry per activity, guarded by callLogged.
 * Clicks, touches, sensor events and broadcasts are handled by listener objects that are
 * constructed with this activity. onDestroy releases the sensor listener, service binding, phone
 * listener and receiver.
 */
package com.elravan.gtalkhotdial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtetro.voip.GplexVoip;

import java.util.ArrayList;
import java.util.HashMap;

public class CommonCallControl extends Activity{
	
	/**
	 * Dial-pad number field; assigned in initViews, so it stays null until the in-call layout is
	 * built, and onBtnClicked checks it before appending.
	 */
	EditText numberEdit;
	
	/**
	 * Service handle used for dialing, DTMF, speaker, mute and hang-up; every use except
	 * onCallConnected and placeCall checks it for null first.
	 */
	GplexVoip voip;

	DialerHelper callSettings;

	VoipCaller logger;
	
	private TextView numberText;
	private TextView nameText;
	TextView statusText;
	
	private LinearLayout bluetoothLayout;
	private ImageView bluetoothIcon;
	
	private ArrayList contactList;
	private ArrayList dialList;
	
	/**
	 * Set only in onCallConnected; logCallHistory uses it to choose between a real duration and
	 * "00".
	 */
	private boolean callConnected = false;
	/**
	 * Once true, onBackPressed no longer sends the user home and onStop no longer posts the
	 * ongoing-call notification.
	 */
	private boolean hungUp = false;
	/**
	 * True when the dialed number equals the stored "BIVR" preference; such calls are never
	 * written to history.
	 */
	private boolean isIvrCall = false;
	
	private SensorManager sensorManager;
	SensorEventListener sensorListener = new ProximityListener(this);
	
	private BroadcastReceiver callReceiver = new CallEventReceiver(this);
	
	private View.OnTouchListener touchListener = new NumberFieldTouchListener(this);
	
	private TelephonyManager telephonyManager;
	private CallStateListener phoneStateListener;
	
	private Chronometer callTimer;
	/**
	 * Milliseconds since the epoch, set at dial time by placeCall and reset at connect time by
	 * onCallConnected, so a logged duration covers talk time only.
	 */
	private long callStartTime;

	private String dialedNumber;
	
	/**
	 * While true, onBtnClicked ignores every key press; hideContainer and showContainer keep it in
	 * step with the container's visibility.
	 */
	boolean containerHidden = false;

	String contactName = "";
	
	/**
	 * Guard so that repeated end-of-call paths, e.g. hangupPressed followed by showEndCallScreen,
	 * save only one history entry.
	 */
	public boolean callLogged = false;
	
	Animation slideUpAnimation;
	private Animation slideDownAnimation;
	
	private Dialog progressDialog;
	
	/**
	 * Digit index comes from onBtnClicked: 0 to 9 for the digits, 10 for star, 11 for hash.
	 */
	private void sendDtmf(int digitIndex){
		
		if(voip!=null){
			voip.sendDtmf(digitIndex);
		}
		
	}
	
	/**
	 * A zero-length fill-after animation from 0.2 to 1.0 leaves the layout fully opaque at once;
	 * the icon turns green only when bluetoothOn is true.
	 */
	void updateBluetoothUi(boolean bluetoothOn){
		if(null != bluetoothLayout){
			logger.logMessage("setting ui bluetooth");
			AlphaAnimation alpha = new AlphaAnimation(.2F, 1.0F);
			alpha.setDuration(0); // Make animation instant
			alpha.setFillAfter(true); // Tell it to persist after the animation ends
			bluetoothLayout.startAnimation(alpha);
		
			bluetoothIcon.setImageResource(bluetoothOn? R.drawable.bluetooth_green : R.drawable.bluetooth_dim);
				
		}
	}
	
	// appends a given digit to the number field
	private void appendDigit(String digit){
		// Inserts at the cursor rather than the end: with "123" and the cursor at 1, digit "9"
		// gives "1" + "9" + "23" = "1923" and the cursor moves to 2.
		EditText editNumber =(EditText)findViewById(R.id.txtShowNumber);
		String currentNumber = editNumber.getText().toString();
		if(currentNumber.length()==0){
			editNumber.append(digit);
		}else{
			int pos = editNumber.getSelectionStart();
			String firstNumber =currentNumber.substring(0, pos);
			String lastNumber =currentNumber.substring(pos);
			editNumber.setText(firstNumber+digit+lastNumber);
			editNumber.setSelection(pos+1);
		}
		// The cursor stays hidden because the field is driven by the on-screen pad rather than
		// typing.
		editNumber.setCursorVisible(false);
	}
	
	/**
	 * Reverse of updateBluetoothUi: a zero-length fill-after animation leaves the layout at 0.2
	 * opacity, and the icon is set to the dim image.
	 */
	final void dimBluetoothIcon(){
		if(null != bluetoothLayout){
			AlphaAnimation alpha = new AlphaAnimation(1.0F, .2F);
			alpha.setDuration(0); // Make animation instant
			alpha.setFillAfter(true); // Tell it to persist after the animation ends
			bluetoothLayout.startAnimation(alpha);
			bluetoothIcon.setImageResource(R.drawable.bluetooth_dim);
		}
	}
	
	// display the contact name on screen if found
	private void showContactName(){		
		// An empty name leaves nameText in its layout default state, so unknown numbers show only
		// the number.
		if(!contactName.equals("")){
			nameText.setVisibility(View.VISIBLE);			
			nameText.setText(contactName);	
		}
	}
	
	// bind to voip service
	private void bindVoipService(){
		
		// Binding through the application context ties the connection to the app rather than this
		// activity, which is why onDestroy unbinds through the same context.
		if(voip==null){
			logger.logMessage("binding service");
			Intent intent = new Intent(this, GplexVoip.class);
			getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE );
			logger.logMessage("bind service called");
		}
		
	}
	
	private void unregisterCallReceiver() {
        try {
            // Unregistering the single receiver removes all five filters added in
            // registerCallReceivers; a failure, such as a receiver that was never registered, is
            // only printed.
            unregisterReceiver(callReceiver);
        } catch (Exception e) {          
            e.printStackTrace();
        } 
    }
	
	/**
	 * One receiver instance handles registration, call and bluetooth actions plus connectivity
	 * changes and media-button presses.
	 */
	private void registerCallReceivers() {
        try {
            registerReceiver(callReceiver, new IntentFilter(
                    getString(R.string.registrationaction)));
            registerReceiver(callReceiver, new IntentFilter(
                    getString(R.string.callbroadcast)));
            registerReceiver(callReceiver, new IntentFilter(
                    getString(R.string.bluetoothaction)));
            IntentFilter networkFilter =new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
                     // High priorities place this receiver ahead of lower-priority receivers when
                     // these broadcasts are delivered in order.
                     networkFilter.setPriority(999999);
                	IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
                	mediaFilter.setPriority(Integer.MAX_VALUE);
                	registerReceiver(callReceiver, networkFilter);
                	registerReceiver(callReceiver, mediaFilter);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	
		/**
		 * The lint suppression covers setTextIsSelectable, which is called only on the SDK branch
		 * guarded below.
		 */
		@SuppressLint("NewApi")
		private void initViews()
		{
			numberEdit =(EditText)findViewById(R.id.txtShowNumber);
			
			final LinearLayout buttonsLayout =(LinearLayout)findViewById(R.id.linDial);
			final LinearLayout infoLayout =(LinearLayout)findViewById(R.id.linDetails);
			final LinearLayout dialPadLayout = (LinearLayout)findViewById(R.id.linDialPad);
			final Button hideButton = (Button)findViewById(R.id.btn_hide);
			
			slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slideup);
			slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.slidedown);
			slideUpAnimation.setFillAfter(false);
			
			final ImageView imgDial = (ImageView)findViewById(R.id.imgDial);
			
			// On newer SDKs the field stays selectable so the touch listener can place the cursor
			// used by appendDigit; on older ones TYPE_NULL stops the soft keyboard and a click
			// listener is used instead.
			if(android.os.Build.VERSION.SDK_INT >13){
				numberEdit.setTextIsSelectable(true);
				numberEdit.setOnTouchListener(touchListener);
				numberEdit.setCursorVisible(false);
			}else{
				numberEdit.setInputType(InputType.TYPE_NULL);
				numberEdit.setOnClickListener(new DialFieldClickListener(this));
			}
			
			final ImageButton px1 = (ImageButton)findViewById(R.id.px1);
			px1.setOnClickListener(new DialPadClickListener(this));
			px1.setOnLongClickListener(new DialPadLongClickListener(this));
			
			// Both toggles receive the same layouts and button so that they show and hide the
			// details and dial-pad areas together.
			buttonsLayout.setOnClickListener(new DetailsToggleListener(this, px1, infoLayout, hideButton, dialPadLayout, imgDial));
			
			hideButton.setOnClickListener(new HideButtonListener(this, infoLayout, hideButton, dialPadLayout, imgDial, px1));
		}
		
		/**
		 * Looks the number up in the device contacts through the PhoneLookup filter URI, returning
		 * the first row's display name or "" when no row matches.
		 */
		public String queryContactName(Context context, String destNumber) {
		    Uri queryUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(destNumber));
		    String[] projection = new String[] {
		        PhoneLookup._ID, PhoneLookup.NUMBER, PhoneLookup.DISPLAY_NAME };
		    Cursor cursor = context.getContentResolver().query(queryUri, projection, null, null, null);
		    try {
		        if (!cursor.moveToFirst()) return "";
		        return cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
		    } finally {
		        if (cursor != null) cursor.close();
		    }
		}
		
		/**
		 * Lookup order is the two customer-care numbers, then dialList by "dialNumber", then
		 * contactList by "destNumber", all compared case-insensitively with the first match
		 * winning. Any exception, such as lists left null when loadContacts failed, yields "".
		 */
		public String findNameInLists(String destination){
			String name = "";
			
			try{
				
				boolean nameFound =false;
				if(destination.equalsIgnoreCase(callSettings.careNumberOne)  || destination.equalsIgnoreCase(callSettings.careNumberTwo)){
					name = "Customer Care";
					return name;
				}
				
				for(int i=0;i<dialList.size();i++){
					HashMap<String, String> hashMap =(HashMap<String, String>)dialList.get(i);
					if(hashMap.get("dialNumber")!=null){
					if(hashMap.get("dialNumber").equalsIgnoreCase(destination))
					{
						nameFound = true;
						name = hashMap.get("name");
						break;
					}
				}
			}
			
			if(nameFound==false){
				for(int i=0;i<contactList.size();i++){
					HashMap<String, String> hashMap =(HashMap<String, String>)contactList.get(i);
					if(hashMap.get("destNumber")!=null){
					if(hashMap.get("destNumber").equalsIgnoreCase(destination)){
						name = hashMap.get("name");
						nameFound = true;
						break;
					}
				}
			}
		}
	}catch(Exception e){
		e.printStackTrace();
		name = "";
	}
		
	return name;
}
	
	public void initBluetoothButton(){
		try{
		bluetoothLayout = (LinearLayout)findViewById(R.id.linBluetooth);
		bluetoothIcon = (ImageView)findViewById(R.id.imgBluetooth);
		bluetoothLayout.setOnClickListener(new BluetoothClickListener(this));
		// With no service yet, the icon keeps its layout default; when it is bound, an SCO link
		// shows green, and otherwise an unavailable adapter shows dim.
		if(voip != null){
        	if(voip.scoConnected){
        		updateBluetoothUi(true);
        	}else if(!voip.isBluetoothAvailable()){
        		dimBluetoothIcon();
        	}
		}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public void keepScreenOn(){
		getWindow().getDecorView().findViewById(android.R.id.content).setKeepScreenOn(true);	
	}
	
	/**
	 * Unlike hangupPressed, this path never shows the end-call screen and does nothing at all when
	 * the service is not bound.
	 */
	public void endCall(){
		hangUp();
	}
	
	// listen for phone call state changes
	public void registerPhoneStateListener(){
		// Stored in a field so that onDestroy can pass the same listener with LISTEN_NONE to stop
		// updates.
		phoneStateListener = new CallStateListener(this);
		telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

		public void updateRegisterVisibility(){
			ConnectivityManager connectionManager =(ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = connectionManager.getActiveNetworkInfo();
			
			final TextView toRegister = (TextView)findViewById(R.id.txtoRegister);
			
			// The "to register" label is shown when there is no active network or the network is
			// not connected, and hidden otherwise.
			if(network==null || !network.isConnected()){
				toRegister.setVisibility(View.VISIBLE);
			}else{
				toRegister.setVisibility(View.GONE);
			}	
		}
		 
		// record call details into the call history
		public void logCallHistory(){
			
			if( (!isIvrCall)  & (!callLogged)){
				HashMap <String,String>callDetails= new HashMap<String, String>();
				
				callDetails.put("uid",callSettings.userId);
				callDetails.put("did",callSettings.didNumber);
				callDetails.put("type","0");
				if(!callConnected){
					callDetails.put("duration","00");
				}else{
					// Whole seconds by integer division: a call connected 95,400 ms ago logs "95".
					callDetails.put("duration",""+(System.currentTimeMillis()-callStartTime)/1000);
				}
				// The start time is stored as a raw millisecond count, not a formatted date.
				callDetails.put("date",""+callStartTime);
				callDetails.put("number",dialedNumber);
				callDetails.put("name",contactName);
				
				logger.saveCallLog(callDetails);
				
				// The balance is refreshed, once the service is bound, when the call connected or
				// more than 30 s have passed since callStartTime.
				if(voip != null && (callConnected || (System.currentTimeMillis()-callStartTime)/1000>30)){
					voip.requestBalance();
				}
				callLogged=true;	
			}
		}
		
		// this function modifies the gui to display the end call screen
		public void showEndCallScreen(){
			
			// The timer reference outlives the layout swap below, so its base can still be read
			// after setContentView replaces the views.
			if(null != callTimer){
				callTimer.stop();
			}
			

			 setContentView(R.layout.endcallscreen);
				keepScreenOn();
				
				final TextView timeText = (TextView)findViewById(R.id.textView1);
				
				// Duration is measured against the chronometer base set in onCallConnected, so it
				// counts from connect time on the elapsed-realtime clock.
				long total =SystemClock.elapsedRealtime() - callTimer.getBase();
				
				timeText.setText("Duration : "+logger.formatTime(""+(total/1000),true));
				logCallHistory();
		
        	    Thread clinetThread =new Thread(new EndCallScreenTask(this));
    			clinetThread.start();
    			
		}
		
	

		
		// function to hang up call
		public void hangUp(){
			
			// If the service is not bound the method returns before marking hungUp, so the
			// activity stays open.
			if(voip != null){
				voip.hangUp();
			}else{
				return;
			}
			hungUp=true;
			
			if(callTimer != null){
				callTimer.stop();
			}
			
			logCallHistory();
			finish();
		}
		
		// gui action for hangup
	public void hangupPressed(View view) {
	
		// Unlike hangUp, this marks hungUp even with no service. A non-null callTimer means
		// onCallConnected ran, which is the only place it is assigned, so only connected calls get
		// the end-call screen.
		if(voip != null){
			voip.hangUp();
		}
		hungUp=true;
		
		if(callTimer!=null){
			showEndCallScreen();
		}else{
			logCallHistory();
			finish();
		}
		
	}
	
	public void initSpeakerButton(){
		
		final LinearLayout linSpeaker = (LinearLayout) findViewById(R.id.linSpeaker);
		 
		linSpeaker.setOnClickListener(new SpeakerClickListener(this));
		
	}

	public void initMuteButton(){
		
		final LinearLayout linMute = (LinearLayout) findViewById(R.id.linMute);
		 
		linMute.setOnClickListener(new MuteClickListener(this));
		
	}

		/**
		 * Same end-of-call path as hangupPressed, but no hang-up request is sent to the service.
		 */
		protected void endCallFromUi() {

				hungUp = true;
				if (callTimer != null) {
					showEndCallScreen();
				} 
				else  
				{
					logCallHistory();
					finish();

				}

		}
		
		protected void onCallConnected(){
			
			logger.logMessage("call connected");
			
			// Replacing the layout invalidates earlier view references, so every button, text view
			// and the timer are looked up again below.
			setContentView(R.layout.incomingtestdetails);
			keepScreenOn();
			initSpeakerButton();
			initViews();
			initBluetoothButton();
			ImageView imgSpeaker = (ImageView) findViewById(R.id.imgSpeaker);
			// Reads voip without a null check, so this method relies on the service being bound.
			imgSpeaker.setImageResource(voip.speakerOn?R.drawable.speker_grn: R.drawable.speker);
			
			// Restores the container state the user chose before the layout swap.
			if(containerHidden){
				hideContainer();
		      		}else{
		      			showContainer();
		      		}
			
			initMuteButton();
			
			numberText = (TextView)findViewById(R.id.txtNumber);
			nameText = (TextView)findViewById(R.id.txtName);

			numberText.setText(dialedNumber);
			showContactName();
			// Restarting both clocks here makes the logged duration and the on-screen timer count
			// talk time rather than ringing time.
			callStartTime=System.currentTimeMillis();
			callTimer = (Chronometer)findViewById(R.id.chronometer);
			callTimer.setBase(SystemClock.elapsedRealtime());
		
			callTimer.start();
			callConnected = true;
			
			
		}
		
	public void toggleSpeaker(){
			
			if(voip!=null){
				logger.logMessage("speaker");
				// The flag lives on the service, so the speaker state survives layout rebuilds and
				// is read again in onCallConnected.
				voip.speakerOn = !voip.speakerOn;
				voip.audioManager.setSpeakerphoneOn(voip.speakerOn);
				
				ImageView imgSpeaker = (ImageView) findViewById(R.id.imgSpeaker);
				voip.audioManager.setSpeakerphoneOn(voip.speakerOn);
				imgSpeaker.setImageResource(voip.speakerOn?R.drawable.speker_grn: R.drawable.speker);
			}
		}
	
	public void toggleMute(){
			if(voip!=null){
				// Equivalent to !GplexVoip.getMute(); the new state decides both the microphone
				// and whether the green icon is shown.
				boolean isMuted = GplexVoip.getMute() ? false : true;
				voip.setMicMuted(isMuted);
				logger.logMessage("mute");
				ImageView imgMute = (ImageView) findViewById(R.id.imgMute);
				imgMute.setImageResource(isMuted?R.drawable.mute_grn: R.drawable.mute);
			}
		}
	
		
	
	protected void placeCall(){
				
				// Needs a bound service; callStartTime is set here so that calls that never
				// connect still log a start time.
				voip.dial(dialedNumber);
				callStartTime = System.currentTimeMillis();
				
	}

		@Override
		public void onBackPressed()
		{
			LinearLayout linContainer = (LinearLayout) findViewById(R.id.linContainer);
			
			// Back never calls super, so it never closes this screen: during a live call with the
			// container visible it moves to the home screen, and otherwise it does nothing.
			if((linContainer.getVisibility()==View.VISIBLE )&& !hungUp){
				
				Intent home= new Intent("android.intent.action.MAIN");
		        home.addCategory("android.intent.category.HOME");
		        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(home);
			
			}
		}

		// this function handles actions for all the clicks of the number pad
		public void onBtnClicked(View view)
		{
			int dtmfDigit = 0;
			
			// While the container is hidden every pad press is ignored, including DTMF.
			if(!containerHidden){
				
				String dialKey ="";
				if(view.getId()==R.id.p0)
				{
					dialKey="0";
					dtmfDigit=0;
				}
				else if(view.getId()==R.id.p1)
				{
					dialKey="1";
					dtmfDigit=1;
				}
				else if(view.getId()==R.id.p2)
				{
					dialKey="2";
					dtmfDigit=2;
				}
				
				else if(view.getId()==R.id.p3)
				{
					dialKey="3";
					dtmfDigit=3;
				}
				
				else if(view.getId()==R.id.p4)
				{
					dialKey="4";
					dtmfDigit=4;
				}
				
				else if(view.getId()==R.id.p5)
				{
					dialKey="5";
					dtmfDigit=5;
				}
				else if(view.getId()==R.id.p6)
				{
					dialKey="6";
					dtmfDigit=6;
				}
				else if(view.getId()==R.id.p7)
				{
					dialKey="7";
					dtmfDigit=7;
				}
				else if(view.getId()==R.id.p8)
				{
					dialKey="8";
					dtmfDigit=8;
				}
				else if(view.getId()==R.id.p9)
				{
					dialKey="9";
					dtmfDigit=9;
				}
				else if(view.getId()==R.id.phash)
				{
					dialKey="#";
					dtmfDigit=11;
				}
				else if(view.getId()==R.id.pstars)
				{
					dialKey="*";
					dtmfDigit=10;
				}
				
				// A view that matches no key leaves dialKey empty, so nothing is appended, yet the
				// default index 0 is still passed to sendDtmf.
				if( numberEdit!=null && !dialKey.equalsIgnoreCase("")){
					appendDigit(dialKey);
				}
				sendDtmf(dtmfDigit);
				
			}
		}
	
		// on create of the dial screen
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	        
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Fullscreen and keep-screen-on keep the call screen visible for the whole call.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			setContentView(R.layout.calling);
			keepScreenOn();
			
	       try{
	    	   
	        initSpeakerButton();
			statusText = (TextView)findViewById(R.id.txtStatus);

			numberText = (TextView)findViewById(R.id.txtNumber);
			nameText = (TextView)findViewById(R.id.txtName);
			logger = new VoipCaller(this);
			callSettings = new DialerHelper(this);
			initBluetoothButton();
			
			
		     boolean contactsLoadingSucced = callSettings.loadContacts(this);
			
			if(contactsLoadingSucced){
				dialList = new ArrayList();
				contactList =new ArrayList();
				
				dialList = callSettings.dialItems;
				logger.logMessage("temp list");
				contactList = callSettings.destItems;
			}
			
			
			final Bundle dealBundle = getIntent().getExtras();
			// A missing extras bundle or "dialnum" throws inside the try, and the catch below
			// finishes the activity.
			dialedNumber = dealBundle.getString("dialnum");
			
			String balanceUssd = VoipCaller.prefs.getString("BIVR", "");
			
			if(dialedNumber.equalsIgnoreCase(balanceUssd)){
				isIvrCall=true;
			}
			
			// The app's own lists are tried first; the device contacts are queried only when they
			// give no name.
			contactName=findNameInLists(dialedNumber);
			
			if(contactName.equals("")){
				contactName=queryContactName(this,dialedNumber);
			}
			
			showContactName();
			numberText.setText(dialedNumber);
			
			// Receivers are registered before binding so that service broadcasts sent once the
			// bind completes are not missed.
			registerCallReceivers();
			bindVoipService();
			
			sensorManager=(SensorManager)getSystemService(Context.SENSOR_SERVICE);
			sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), 0);
			registerPhoneStateListener();
				
			
	       }catch (Exception e) {
			finish();
		}
		
		}

		@Override
		protected void onDestroy()
		{
			super.onDestroy();
			// Runs outside the try, so a null logger, left when onCreate failed early, ends this
			// method before any cleanup.
			logger.cancelNotifications();
			try{
				
				if(sensorManager!=null){
					sensorManager.unregisterListener(sensorListener);
				}
				getApplicationContext().unbindService(serviceConnection);
				try
				{
					// Wrapped separately because telephonyManager is null if onCreate failed
					// before registering the listener.
					telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
				}
				catch (Exception e) {
				}
				
				unregisterCallReceiver();
				
			
			}catch (Exception e) {
				e.printStackTrace();
			}

		}

		ServiceConnection serviceConnection = new VoipServiceConnection(this);

			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				
				boolean result =true;
				
				// Any of these four key codes hangs up and consumes the event; every other key is
				// logged and passed to the default handling.
				if(6 == event.getKeyCode()){
					hangUp();
				}else if(126 == event.getKeyCode()){
					hangUp();
				}else if(127 == event.getKeyCode()){
					hangUp();
				}else if(85 == event.getKeyCode()){
					hangUp();
				}else{
					logger.logMessage("pressed "+keyCode);
					result = super.onKeyDown(keyCode, event); 
				}
				
				return result;
			}
			
			@Override
			protected void onPause()
			{
				super.onPause();
			}
			
			@Override
			protected void onRestart()
			{
				super.onRestart();
				logger.cancelNotifications();
			}
			
			@Override
			 protected void onStop() {
			  super.onStop();
			  // While the call is still live, leaving the screen posts a notification whose intent
			  // brings this same activity back to the front rather than creating a new one.
			  if(!hungUp){
				  Intent intent = new Intent(getApplicationContext(), CommonCallControl.class);
				  intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				  logger.showNotification(getString(R.string.gplex_notification), "Call Going On", "Call running in background", intent, true);
			  }
			  
			}
			
			@Override
	    	protected void onUserLeaveHint() {
	    	    logger.logMessage("user leaving hint");
	    	}
			
			public void hideContainer(){
				
				// Hiding the container also sets containerHidden, which blocks dial-pad input in
				// onBtnClicked until showContainer runs.
				final LinearLayout linContainer = (LinearLayout)findViewById(R.id.linContainer);
				linContainer.setVisibility(View.GONE);
				containerHidden = true;
				
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				
			}
			public void showContainer(){
				final LinearLayout linContainer = (LinearLayout)findViewById(R.id.linContainer);
				linContainer.setVisibility(View.VISIBLE);
				containerHidden = false;
			}
}
