/*
 * Opens a web page in the layout's WebView with built-in zoom controls and lets
 * RechargeWebViewClient handle the view's navigation callbacks.
 */
package com.elravan.gtalkhotdial;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class Recharge extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge);
		WebView wb=(WebView)findViewById(R.id.webView1);
		 wb.getSettings().setBuiltInZoomControls(true);
	wb.setWebViewClient(new RechargeWebViewClient(this));
		wb.loadUrl("http://www.google.com");
		
	}

}
