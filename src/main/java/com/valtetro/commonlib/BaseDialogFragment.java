/*
 * Abstract base for dialog fragments hosted by a BaseActivity. onAttach caches the host activity,
 * its appHelper and the arguments. onCreate registers a broadcast receiver that sends each
 * incoming intent to onMessage or onTimeout, and onDestroy removes that receiver again.
 * onCreateView sets up the dialog window and then hands view creation to the subclass's
 * createView. On dismissal, if resultPending is set and resultCode was left at RESULT_CANCELED,
 * the target fragment is told through onActivityResult that no result came back.
 */
package com.valtetro.commonlib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseDialogFragment extends DialogFragment
{
    /**
     * Set in onAttach from the host's appHelper. registerMessageReceiver and onActivityResult log
     * through it, so onAttach has to run before them.
     */
    public NetHelper helper;
    public BaseActivity activity;
    /**
     * Holds getArguments() as read in onAttach, and is null when no arguments were set on the
     * fragment.
     */
    public Bundle savedArguments;
    
    /**
     * Stays RESULT_CANCELED unless a subclass changes it. Together with resultPending it decides
     * in onDismiss whether a no-result callback is sent.
     */
    public int resultCode = Activity.RESULT_CANCELED;
    public boolean resultPending=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Window features have to be requested before content is added to the window, so this runs
        // before the subclass view is created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
        getDialog().getWindow().getAttributes().windowAnimations = R.style.GSLDialogAnimation;
        
        return createView(inflater, container, savedInstanceState);
    }

    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	helper.logMessage("activity result GSLPFRAGMENT");
    	super.onActivityResult(requestCode, resultCode, data);

    	helper.logMessage("activity result GSLPFRAGMENT");  	
    	
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a BaseActivity.
        this.activity = (BaseActivity) activity;
        helper = this.activity.appHelper;
        savedArguments = getArguments();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The receiver is registered in onCreate and removed in onDestroy; keep the two paired.
        registerMessageReceiver();
    }
    
    private BroadcastReceiver messageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                // An intent with an extra keyed by the ActionTimeOut string resource goes to
                // onTimeout, and any other intent goes to onMessage. An exception from either hook
                // is swallowed, so a failing subclass handler never leaves onReceive.
                if(!intent.hasExtra(getString(R.string.ActionTimeOut)))
                	
                    onMessage(intent);
                else
                    onTimeout(intent);
            } catch ( Exception e )
            {
            }
        }
    };
    
    /**
     * Hook for subclasses. It is empty here, so messages are ignored unless it is overridden.
     */
    public void onMessage(Intent intent)
    {
        
    }
    
    public void onTimeout(Intent intent)
    {
        
    }
    protected void registerMessageReceiver()
    {
    	// The receiver is registered on the host activity rather than the fragment, so it must be
    	// unregistered through that same activity.
    	activity.registerReceiver(messageReceiver,
                new IntentFilter(getString(R.string.ACTION_GSLFRAGMESSAGE)));
    	helper.logMessage("registerd receiver default");
        
    }
    
    public void unregisterMessageReceiver()
    {
        try
        {
            // Unregistering a receiver that was never registered, or was already removed, throws
            // IllegalArgumentException, which is caught and printed here.
            activity.unregisterReceiver(messageReceiver);
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }
    @Override
    public void onDismiss(DialogInterface dialog)
    {
		super.onDismiss(dialog);
		// Example: with resultPending true and resultCode still RESULT_CANCELED (0), the target
		// fragment receives result code 0 and an intent with hasResult=false under its target
		// request code.
		if (resultCode==Activity.RESULT_CANCELED && resultPending)
		{
				Intent intent=new Intent();
				intent.putExtra("hasResult", false);
				getTargetFragment().onActivityResult(getTargetRequestCode(), 0,intent);
		}
    	
    }
    @Override
    public void onDestroy()
    {
        try
        {
            // Unregister first; a failure is printed and super.onDestroy() still runs.
            unregisterMessageReceiver();
        } 
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
