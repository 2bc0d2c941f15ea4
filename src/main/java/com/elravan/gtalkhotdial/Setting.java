/*
 * Tab-group screen that shows the stored access number and wires the button that opens hot-number
 * setup. The settingEnabled field takes the intent's "setting" extra, but the display check uses
 * the local preference value of the same name, which shadows it.
 */
package com.elravan.gtalkhotdial;

import android.app.ActivityGroup;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

public class Setting extends ActivityGroup {
	public boolean settingEnabled;
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        Bundle extras = getIntent().getExtras();
      if (extras != null) {
      settingEnabled= extras.getBoolean("setting");
      }
      SharedPreferences prefs = getSharedPreferences("PROJECTDIALER", MODE_PRIVATE);
      
      // "hNumber" defaults to the text "false" and is shown only when the "setting" preference is
      // true.
      String name=prefs.getString("hNumber", "false");
    	Boolean settingEnabled= prefs.getBoolean("setting", false);
      TextView txtHotNumber = (TextView)findViewById(R.id.txtHotNumber);
      TextView txtNumber = (TextView)findViewById(R.id.txtNumber);
      if(settingEnabled){
      txtHotNumber.setText("Your selected access number is : ");
      txtNumber.setText(name);
      }
      Button btnSH = (Button)findViewById(R.id.SetHotNumber);
      btnSH.setOnClickListener(new SetHotNumberClickListener(Setting.this));
        
       
	
}
	}
