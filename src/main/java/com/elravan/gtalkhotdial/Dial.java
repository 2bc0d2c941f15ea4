/*
 * Runs a dial pad: each key press goes through onBtnClicked to insertDigit, which splices the
 * character in at the cursor of a field capped at 15 characters. onCreate seeds that field once
 * from the "chNum" preference, then lets a non-empty "doDial" value from NetHelper.prefs replace
 * it, and clears both keys so neither number is shown again. The click, touch and text listeners,
 * the layout factory and the menu receiver are all built with this activity. The menu receiver is
 * registered at the end of onCreate and removed in onDestroy.
 */
package com.elravan.gtalkhotdial;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.valtetro.commonlib.NetHelper;

public class Dial extends Activity {
	private ImageButton makeSmsButton;
	EditText dialNumField;
	NetHelper toaster;
	NetHelper dialPreferences;
	
	public boolean pendingSend = false;
	public boolean pendingCall = false;
	
	public String accessNumber = "";
	
	/**
	 * Splices keyCode into the text at the cursor. For example, with "123" and the cursor at 1,
	 * key "9" gives "1923" and moves the cursor to 2. An empty field just gets the key appended.
	 */
	private void insertDigit(String keyCode){
		EditText dialnumfield=(EditText)findViewById(R.id.dialNumField);
		String stringText=dialnumfield.getText().toString();
		// At 15 characters the key is dropped silently.
		if (stringText.length()==15){ return; }
		
		if (stringText.length()!=0){
			int cursorPos = dialnumfield.getSelectionStart();
			
			String leftString = stringText.substring(0, cursorPos);
			String rightString = stringText.substring(cursorPos);
			
			dialnumfield.setText((leftString + keyCode) + rightString);
			// Moves the cursor past the new character so the next key lands after it.
			dialnumfield.setSelection(cursorPos + 1);
			
		}
		else{
			dialnumfield.append(keyCode);
		}
		// Hides the cursor after every insert, matching the hidden cursor set in onCreate on newer
		// platforms.
		dialnumfield.setCursorVisible(false);
		
	}
	/**
	 * Registered with a filter on the actionmenupress string resource. Both register and
	 * unregister catch and print any exception, so a failed call only logs.
	 */
	private BroadcastReceiver menuReceiver = new MenuReceiver(this);
	private void unregisterMenuReceiver() {
		try {
			unregisterReceiver(menuReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void registerMenuReceiver() {
		try {
			registerReceiver(menuReceiver, new IntentFilter(
					getString(R.string.actionmenupress)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void warnEmptyAccessNumber() {
		toaster.showToast("Access Number Empty ");
		
	}
	/**
	 * Does not call super, so back never finishes this activity. It broadcasts "exitapp" through
	 * the parent activity instead, which requires Dial to be hosted inside one.
	 */
	@Override
	public void onBackPressed() {
     
      Intent i = new Intent("exitapp");
      getParent().sendBroadcast(i);
	}
	
	private View.OnTouchListener touchListener = new DialTouchListener(this);
	protected final android.view.LayoutInflater.Factory layoutFactory = new DialLayoutFactory(this);
	
	public void onBtnClicked(View v) {
		String keyCode = "";
		if (v.getId()==R.id.p0){
			keyCode = "0";
		}
		else if(v.getId()==R.id.p1){
			keyCode = "1";
		}
		else if(v.getId()==R.id.p2){
			keyCode = "2";
		}
		else if(v.getId()==R.id.p3){
			keyCode = "3";
		}
		else if(v.getId()==R.id.p4){
			keyCode = "4";
		}
		else if(v.getId()==R.id.p5){
			keyCode = "5";
		}
		else if(v.getId()==R.id.p6){
			keyCode = "6";
		}
		else if(v.getId()==R.id.p7){
			keyCode = "7";
		}
		else if(v.getId()==R.id.p8){
			keyCode = "8";
		}
		else if(v.getId()==R.id.p9){
			keyCode = "9";
		}
		else if(v.getId()==R.id.phash){
			keyCode = "#";
		}
		else if(v.getId()==R.id.pstars){
			keyCode = "*";
		}
		insertDigit(keyCode);
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.dial);
        // The helper is bound to the parent activity, and the same instance also serves as
        // dialPreferences.
        toaster = new NetHelper(getParent());
        dialPreferences = toaster;
        // Reads "chNum" and blanks it right away, so a handed-over number fills the field only
        // once.
        SharedPreferences shP =getSharedPreferences("PROJECTDIALER",MODE_PRIVATE);
        String s = shP.getString("chNum","");
        SharedPreferences.Editor e =shP.edit();
        e.putString("chNum","");
        e.commit();
        
        // The access number is read from the same preferences file that the HotNumber login writes
        // to.
        accessNumber = shP.getString("accessNumber", "");
        
        dialNumField = (EditText)findViewById(R.id.dialNumField);
        dialNumField.setText(s);
        
        makeSmsButton = (ImageButton)findViewById(R.id.makeSMS);
        makeSmsButton.setOnClickListener(new SmsClickListener(this));
        
        dialNumField.addTextChangedListener(new DialTextWatcher(this));
        
        ImageButton bwd = (ImageButton)findViewById(R.id.px);
        
        bwd.setOnClickListener(new BackspaceClickListener(this));
        bwd.setOnLongClickListener(new BackspaceLongClickListener(this));
        
        ImageButton callBtn = (ImageButton)findViewById(R.id.makeCall);
        callBtn.setOnClickListener(new CallClickListener(this));
        
        
        // API 14 and up keeps the text selectable, with a custom touch handler and a hidden
        // cursor. Older versions use TYPE_NULL so the field does not take typed input, and handle
        // clicks instead.
        if(Build.VERSION.SDK_INT > 13) {
        	dialNumField.setTextIsSelectable(true);
        	dialNumField.setOnTouchListener(touchListener);
            dialNumField.setCursorVisible(false);
        }
        else {
        	dialNumField.setInputType(InputType.TYPE_NULL);
        	dialNumField.setOnClickListener(new DialFieldClickListener(this));
        }
        
        String prevDial = NetHelper.prefs.getString("doDial", "");

        dialPreferences.logMessage("prevDial :"+prevDial);
        // A non-empty "doDial" value, after its two-hash prefix is removed, overrides the "chNum"
        // number. It is then cleared so it is used only once.
        prevDial = dialPreferences.removeTwoHashPrefix(prevDial);
        if (prevDial.length() > 0)
        	dialNumField.setText(prevDial);
        
        NetHelper.prefsEditor.putString("doDial", "");
        NetHelper.prefsEditor.commit();
        
        registerMenuReceiver();
        
    }
    
    @Override
	protected void onDestroy() {
		try {
			unregisterMenuReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
  
}
