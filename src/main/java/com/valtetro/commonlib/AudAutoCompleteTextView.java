/*
 * Autocomplete field that debounces filtering: each text change cancels the pending request and
 * schedules a new one after autoCompleteDelay ms (750 by default). An optional progress bar shows
 * until filtering completes, so typing "a", "ab", "abc" within 750 ms filters once, for "abc".
 */
package com.valtetro.commonlib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public class AudAutoCompleteTextView extends android.support.v7.widget.AppCompatAutoCompleteTextView
{
	private static final int MESSAGE_TEXT_CHANGED = 100;
	private int autoCompleteDelay = 750;

	/**
	 * Created without a Looper, so it handles messages on the thread that constructs the view.
	 */
	private final Handler filterHandler = new Handler()
	{
		@Override
		public void handleMessage(final Message msg)
		{
			// obtainMessage(what, obj) leaves arg1 at 0, so the superclass always receives 0 as
			// keyCode.
			AudAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
		}
	};

	private ProgressBar loadingIndicator;

	public AudAutoCompleteTextView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void onFilterComplete(final int count)
	{
		if (loadingIndicator != null)
			loadingIndicator.setVisibility(View.GONE);
		super.onFilterComplete(count);
	}

	@Override
	protected void performFiltering(final CharSequence text, final int keyCode)
	{
		if (loadingIndicator != null)
			loadingIndicator.setVisibility(View.VISIBLE);
		// restart the delay so filtering only runs once typing pauses
		filterHandler.removeMessages(MESSAGE_TEXT_CHANGED);
		filterHandler.sendMessageDelayed(filterHandler.obtainMessage(MESSAGE_TEXT_CHANGED, text), autoCompleteDelay);
	}

	public void setAutoCompleteDelay(final int delay)
	{
		this.autoCompleteDelay = delay;
	}

	public void setLoadingIndicator(final ProgressBar progressBar)
	{
		this.loadingIndicator = progressBar;
	}

}
