/*
 * Connects web view and link events to the screens that own them: the help screen's about link,
 * the browser screen's progress views and notifier, and the recharge page. Each listener keeps
 * only its screen and reads or calls that screen's members.
 */
package com.elravan.gtalkhotdial;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/*
 * The helpers of the older help, web page and recharge screens.
 */

/** The about link opens in the browser. */
class AboutLinkClickListener implements View.OnClickListener {
	private final ExpandableListHelp screen;

	AboutLinkClickListener(ExpandableListHelp screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		screen.openAboutLink();
	}
}

/** The load bar follows the page's progress. */
class BrowserChromeClient extends WebChromeClient {
	private final HotDialBrowser screen;

	BrowserChromeClient(HotDialBrowser screen) {
		this.screen = screen;
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
		screen.loadBar.setProgress(progress);
		// At 100 the load bar is hidden, so a finished page leaves no bar; any lower value, 0
		// included, shows it.
		screen.loadBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
	}
}

/** Links stay in the page view; a failed load is told to the user. */
class BrowserWebViewClient extends WebViewClient {
	private final HotDialBrowser screen;

	BrowserWebViewClient(HotDialBrowser screen) {
		this.screen = screen;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the URL here and returning true keeps the link inside this web view instead of
		// handing it to another app.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		screen.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		screen.progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Only the description reaches the user; the error code and failing URL are not shown.
		screen.notifier.showToast(description);
	}
}

/** Keeps the recharge page's links in its view. */
class RechargeWebViewClient extends WebViewClient {
	RechargeWebViewClient(Recharge screen) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Same handling as the browser screen: the link loads in this view and true stops any
		// other handling.
		view.loadUrl(url);
		return true;
	}
}
