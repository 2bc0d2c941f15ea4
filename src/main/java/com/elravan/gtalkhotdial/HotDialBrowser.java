/*
 * Shows a single web page whose address comes from the "link" extra of the starting intent. The
 * page is shown in a WebView with no title bar. The chrome and page clients are both built with
 * this activity. The page load starts only after all settings and clients are in place.
 */
package com.elravan.gtalkhotdial;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.valtetro.commonlib.NetHelper;

public class HotDialBrowser extends Activity{

	WebView webView;
    private String link = "";
    Dialog dialog;
    NetHelper notifier;
    ProgressBar loadBar;
    ProgressBar progressBar;
    
    private void loadLink(String lnk){
        webView.loadUrl(lnk);
    }
    
    public void initLoadBar(){
    	loadBar = (ProgressBar)findViewById(R.id.loadBar);
    	
    	
    }
    @Override
    protected void onCreate(Bundle icicle){
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hotdialbrowser);
        notifier = new NetHelper(this);
        
        // The starting intent must carry extras. Without them getExtras() returns null and
        // onCreate throws.
        link = getIntent().getExtras().getString("link");
        initLoadBar();
        webView = (WebView)findViewById(R.id.wbNotice);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
  
        // progressBar1 starts hidden. loadBar is looked up on its own in initLoadBar.
        progressBar.setVisibility(View.GONE);
        
        // JavaScript is on and password saving is off. Overview mode with a wide viewport fits the
        // page to the screen width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setPadding(0, 0, 0, 0);
        webView.setWebChromeClient(new BrowserChromeClient(this));
        
        webView.setWebViewClient(new BrowserWebViewClient(this));
        loadLink(link);
       
        
    }
    

    
    
}
