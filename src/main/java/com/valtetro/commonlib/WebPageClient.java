/*
 * Forwards WebView callbacks to an optional WebClientListener. When the listener does not handle a
 * connection error, it replaces the page with a built-in error message.
 */
package com.valtetro.commonlib;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebPageClient extends WebViewClient {
    public WebClientListener listener;

    public void setListener(WebClientListener listener) {
        this.listener = listener;
    }

    public interface WebClientListener {

        /* return false if you want the default process to be followed
         * return true if you want to cancel the default process*/
        boolean shouldOverrideUrl(WebView view, String url);

        void onPageFinished(WebView view, String url);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        boolean onReceivedError(WebView view, int errorCode, String description, String failingUrl);
    }


    /**
     * The listener is told before the default handling runs.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        if (listener != null)
            listener.onPageFinished(view, url);
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        if (listener != null)
            listener.onPageStarted(view, url, favicon);
        super.onPageStarted(view, url, favicon);

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Runs when there is no listener or the listener returns false; a true return suppresses
        // this handling.
        if (listener == null || !listener.onReceivedError(view, errorCode, description, failingUrl)) {
            Log.d("debug4", "error received");
            // Only host lookup, connect and timeout errors replace the page; other codes are only
            // logged.
            if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_TIMEOUT) {
                view.stopLoading();
                // Stops the failed load, then shows inline HTML in its place.
                view.loadData("<h1 style='text-align:center;color:#c90000;'> Error Occured </h1>" +
                        "<div style='margin-top:40px;text-align:center;'> Connection problem occured . please check your internet connection </div>", "text/html", "utf-8");
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Without a listener the default decision is used. With one, its result is returned, and
        // true keeps the WebView from loading the URL.
        if (listener == null)
            return super.shouldOverrideUrlLoading(view, url);

        return listener.shouldOverrideUrl(view, url);
    }
}
