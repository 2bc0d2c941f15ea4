/*
 * Shows a web page in a dialog. createView reads the URL from the "msg" argument, enables
 * JavaScript and DOM storage, and loads the page. A WebChromeClient turns JavaScript confirm
 * prompts into the host activity's Yes/No dialog and keeps the page hidden behind a progress bar
 * until loading reaches 100. A WebPageClient keeps followed links inside this browser and syncs
 * cookies when a page finishes. onStart sizes the window and resumes WebView timers, and onDestroy
 * destroys the browser.
 */
package com.elravan.gtalkhotdial.fragments;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.valtetro.commonlib.AudBrowser;
import com.valtetro.commonlib.BaseDialogFragment;
import com.valtetro.commonlib.WebPageClient;
import com.elravan.gtalkhotdial.R;

public class WebViewDialogFragment extends BaseDialogFragment {
    AudBrowser webView;
    /**
     * Holds the page's confirm result between onJsConfirm and the user's choice, because the inner
     * click and dismiss listeners need to reach it.
     */
    private JsResult pendingJsResult;
    ProgressBar progressBar;

    /**
     * The title is stored under "title", but createView reads only "msg".
     */
    public static WebViewDialogFragment newInstance(String data, int flags, String title) {
        WebViewDialogFragment dialogObj = new WebViewDialogFragment();
        Bundle b = new Bundle();
        b.putString("msg", data);
        b.putInt("pos", flags);
        b.putString("title", title);
        dialogObj.setArguments(b);
        return dialogObj;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final String url;
        View view = inflater.inflate(R.layout.fragment_fragment_web_view, container, false);
        url = this.savedArguments.getString("msg");
        this.webView = (AudBrowser) view.findViewById(R.id.wbNotice);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        // Tints the spinner with the primary color; SRC_IN keeps the drawable's shape and replaces
        // its color.
        this.progressBar.getIndeterminateDrawable().setColorFilter(android.support.v4.content.ContextCompat.getColor(this.activity, R.color.primary), PorterDuff.Mode.SRC_IN);
        this.webView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.setWebChromeClient(new WebChromeClient() {
            // Returning true tells WebView that the confirm is handled here, so the page waits
            // until confirm or cancel is called on the stored result.
            @Override
            public boolean onJsConfirm(WebView browser, String url2, String message, JsResult result) {
                helper.logDebug("Confirm clicked", "Test");
                pendingJsResult = result;
                activity.showDialogWithDismissListener(message, true, "Yes", "No", true,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.messageDialog.dismiss();
                                pendingJsResult.confirm();
                                pendingJsResult = null;
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.messageDialog.dismiss();
                                pendingJsResult.cancel();
                                pendingJsResult = null;
                            }
                        }, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Cancels a result that is still pending, for example when the
                                // dialog is closed without either button; both button handlers
                                // null the field after resolving it.
                                if (pendingJsResult != null) {
                                    pendingJsResult.cancel();
                                }
                            }
                        });
                return true;
            }

            @Override
            public void onProgressChanged(WebView webview, int progress) {
                // Every progress update hides the page and shows the bar, and only 100 reverses
                // that. Example: an update at 40 keeps the page hidden, while 100 reveals it.
                try {
                    progressBar.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    if (progress == 100) {
                        progressBar.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        WebPageClient webPageClient = new WebPageClient();
        webPageClient.setListener(new WebPageClient.WebClientListener() {
            @Override
            public boolean onReceivedError(WebView view, int errorCode, String description,
                                            String failingUrl) {
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            }

            @Override
            public boolean shouldOverrideUrl(WebView view, String url) {
                helper.logMessage("overloading url is " + url);
                // Loading the URL here and returning true keeps navigation inside this dialog's
                // browser rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                helper.logMessage("url is " + url);
                // Flushes cookies from memory to persistent storage after each finished page.
                CookieSyncManager.getInstance().sync();
            }
        });
        this.webView.setWebViewClient(webPageClient);
        this.webView.loadUrl(url);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // The dialog fills the window. The minimum height is a quarter of
        // the display, for example 480 px on a 1920 px screen.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        getView().setMinimumHeight(getContext().getResources().getDisplayMetrics().heightPixels / 4);
        // resumeTimers restarts JavaScript timers, which WebView pauses for every browser in the
        // process at once.
        this.webView.resumeTimers();
    }

    @Override
    public void onDestroy() {
        if (this.webView != null) {
            // Releases the browser's resources; the null check covers an onDestroy that runs
            // before createView has set the field.
            this.webView.destroy();
        }
        super.onDestroy();
    }
}
