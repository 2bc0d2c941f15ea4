/*
 * WebView subclass that applies a fixed set of browser settings and can pass touch events to an
 * optional GestureDetector before the WebView sees them. Only the one-argument constructor applies
 * the settings; views inflated from XML need configureSettings called explicitly.
 */
package com.valtetro.commonlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

public final class AudBrowser extends WebView
{
	private GestureDetector gestureDetector;

	public AudBrowser(Context context)
	{
		super(context);
		configureSettings();
	}

	public AudBrowser(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AudBrowser(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@SuppressLint("NewApi")
	public void configureSettings()
	{
		Log.d("debug", "webview setting called");
		getSettings().setUserAgentString("Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0");
		getSettings().setJavaScriptEnabled(true);
		getSettings().setSavePassword(false);
		/*** Load the webpage zoomed out to fit the screen width ***/
		getSettings().setLoadWithOverviewMode(true);
		getSettings().setUseWideViewPort(true);
		setPadding(0, 0, 0, 0);

		getSettings().setPluginState(WebSettings.PluginState.ON);
		getSettings().setBuiltInZoomControls(true);
		// On SDK versions above 9, pinch zoom stays enabled while the on-screen zoom buttons are
		// hidden.
		if (Build.VERSION.SDK_INT > 9)
			getSettings().setDisplayZoomControls(false);
		clearCache(true);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// When the detector consumes an event, the || short-circuits and the WebView never
		// receives it, so scrolling and taps depend on what the detector returns.
		return gestureDetector != null ? (gestureDetector.onTouchEvent(event) || super.onTouchEvent(event)) : super.onTouchEvent(event);
	}

	public void setGestureDetector(GestureDetector gestureDetector)
	{
		this.gestureDetector = gestureDetector;
	}
}
