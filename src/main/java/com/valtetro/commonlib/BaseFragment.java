/*
 * Abstract base for fragments inside a BaseActivity. They share the host's appHelper and listen
 * for the ACTION_GSLFRAGMESSAGE broadcast from onCreate until onDestroy. Child fragments are
 * managed in the R.id.containerChild container. onFragmentAttached, from FragmentListener, swaps a
 * reported fragment into that container with a back-stack entry, and this is the path
 * BaseSelectionFragment children use to hand selections up.
 */
package com.valtetro.commonlib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment implements FragmentListener
{
    public NetHelper helper;
    public BaseActivity host;
    public Bundle arguments; 
        
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        host = (BaseActivity) activity;
        helper = this.host.appHelper;
        arguments = getArguments();
    }
    
   
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
            	
    	// onAttach normally sets host and helper already, and these fallbacks cover the case where
    	// it did not. If the host has no appHelper yet, a new NetHelper is created and stored on
    	// the host, so later fragments reuse it.
    	if (host == null)
    	{
    		host = (BaseActivity) getActivity();
    	}
    	if (helper==null)
    	{
    		
    		if (host.appHelper!=null)
    		{
    			helper = host.appHelper;
    		}
    		else
    		{
    			host.appHelper=new NetHelper(host);
    			helper=host.appHelper;
    			helper.logMessage("creatng fragment helper");
    			
    		}
    		
    	}
        // host and helper are settled before super.onCreate and registration, which logs through helper.
        super.onCreate(savedInstanceState);
        registerMessageReceiver();
    }

    
    
    private BroadcastReceiver messageReceiver  = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            onMessage(intent);
        }
    };

    protected void registerMessageReceiver()
    {
        // Registered on the host activity, so unregisterMessageReceiver must go through the same
        // host. A logging failure is swallowed so it cannot abort onCreate.
        host.registerReceiver(messageReceiver, 
                new IntentFilter(getString(R.string.ACTION_GSLFRAGMESSAGE)));
        
        try
        {
        	helper.logMessage("registerd receiver default");
        }
        catch(Exception e)
        {
        	
        }
    }
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	helper.logMessage("activity result GSLPFRAGMENT");
    	super.onActivityResult(requestCode, resultCode, data);

    	helper.logMessage("activity result GSLPFRAGMENT");
    	
    	
    }
        
    protected void replaceFragment(Fragment fragment, String tag)
    {
        // The replace happens in the child manager, so the swap stays inside this fragment.
        // addToBackStack(tag) lets Back bring the previous child back, and the two animations are
        // this transaction's enter and exit animations.
        getChildFragmentManager().beginTransaction()
        .setCustomAnimations(R.anim.anim_out_left, R.anim.anim_out)
        .replace(R.id.containerChild, fragment)
        .addToBackStack(tag)
        .commit();
    }
    
    protected void addFragment(Fragment fragment)
    {
    	
        // Adds the child without a back-stack entry, so Back does not remove it.
        getChildFragmentManager().beginTransaction()
        .add(R.id.containerChild, fragment)   
                .commit();
    }    
    
    
    public void unregisterMessageReceiver()
    {
        try
        {
            host.unregisterReceiver(messageReceiver);
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }
    
    public void onMessage(Intent intent)
    {
        
    }
    
    @Override
    public void onFragmentAttached(Fragment fragment)
    {
    	// Every reported fragment is pushed under the same tag, "ignore", so back-stack entries
    	// cannot be told apart by name.
    	replaceFragment(fragment,"ignore");
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
    }
    
    @Override
    public void onDestroy()
    {
        try
        {
            unregisterMessageReceiver();
        } 
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
