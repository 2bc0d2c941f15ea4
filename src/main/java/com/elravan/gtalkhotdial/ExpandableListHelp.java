/*
 * Shows an about screen without a title bar. Two HTML string resources are rendered into text
 * views. A click on the link view goes to AboutLinkClickListener, which is given this activity,
 * and openAboutLink opens that same resource as a web address in whatever app handles ACTION_VIEW.
 */
package com.elravan.gtalkhotdial;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ExpandableListHelp extends Activity {

	public List helpItems = new ArrayList();
	public List helpSections = new ArrayList();
	
	 int selectedIndex=0;
	 	 
	public void openAboutLink(){
    	
        String url = "http://"+getString(R.string.abouttextlink);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.customhelp);
	    

	    TextView abText = (TextView)findViewById(R.id.txtMsg);
	    abText.setText(Html.fromHtml(getString(R.string.abouttext)));
	    
	    TextView abLink = (TextView)findViewById(R.id.wbAboutLink);
	    abLink.setText(Html.fromHtml(getString(R.string.abouttextlink)));
	    View.OnClickListener clck = new AboutLinkClickListener(this);
	    abLink.setOnClickListener(clck);
	    
	    
	    
	}

}
