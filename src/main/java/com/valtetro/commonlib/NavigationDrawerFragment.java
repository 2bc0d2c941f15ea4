/*
 * Abstract base for a navigation drawer fragment. setUp binds it to a DrawerLayout and toolbar
 * through an ActionBarDrawerToggle, which tracks mDrawerOpen, records in shared preferences that
 * the drawer has been opened once, refreshes the options menu and notifies drawerCallback.
 * onAttach requires a host that is a BaseActivity implementing Marker. onCreate restores the
 * selected position and registers a receiver on the activity and on an optional secondaryActivity,
 * and onDestroy unregisters it from both. Subclasses supply the view through createView and handle
 * broadcasts in onMessage.
 */
package com.valtetro.commonlib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class NavigationDrawerFragment extends Fragment implements Marker {

    /**
     * Cleared in onDetach, so it is null whenever the fragment is detached.
     */
    public Marker mCallbacks;
    public DrawerLayout mDrawerLayout;
    
    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    public ActionBarDrawerToggle mDrawerToggle;
    /**
     * Updated by closeDrawer and by the toggle's open and close callbacks. isDrawerOpen asks the
     * layout directly instead of reading this field.
     */
    public boolean mDrawerOpen = false;
    public BaseActivity activity;
    /**
     * The receiver is registered on this activity only if it is non-null when onCreate runs, so it
     * has to be set before then.
     */
    public BaseActivity secondaryActivity;
    public NetHelper helper;
    /**
     * learned is loaded from the navigation_drawer_learned setting in onCreate. restored becomes
     * true when onCreate receives saved state.
     */
    public boolean restored, learned;
    public int selectedPosition;
    public View drawerView;
    public DrawerStateListener drawerCallback;    

    public interface DrawerStateListener
    {
    	void onStateChanged();
    }
    
    public static void saveSetting( Context context, String key, String value )
    {
        // Both setting helpers use the private "my_app_settings" file. commit() writes
        // synchronously, and its success flag is ignored here.
        SharedPreferences settings = context.getSharedPreferences("my_app_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String loadSetting( Context context, String key, String defaultValue )
    {
        SharedPreferences settings = context.getSharedPreferences("my_app_settings", Context.MODE_PRIVATE);
        // Values are stored as strings, so a boolean comes back as "true" or "false" and has to be
        // parsed.
        return settings.getString(key, defaultValue);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) 
    {
    	return createView(inflater, container, savedInstanceState);
    }
    public abstract View createView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState);
    
    public void closeDrawer()
    {
    	// Needs setUp to have run, because mDrawerLayout and drawerView are set there.
    	mDrawerLayout.closeDrawer(drawerView);
    	mDrawerOpen=false;
    }
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Finds the drawer view in the activity by fragmentId, so the activity's layout must
        // already contain that view when setUp is called.
        drawerView = getActivity().findViewById(fragmentId);

        mDrawerLayout = drawerLayout;
        mDrawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.gslPrimaryDarkColor));

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
        		toolbar,R.string.drawer_open,R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                mDrawerOpen=true;
                
                // The drawer can fire after this fragment has been removed. mDrawerOpen is still
                // updated, but the work that needs getActivity() is skipped.
                if ( !isAdded() ) {
                    return;
                }
                // The setting is written only on the first open. After that, learned stays true
                // both in memory and in preferences.
                if (!learned)
                {
                    learned = true;
                    saveSetting(getActivity(), "navigation_drawer_learned", "true");
                }
                getActivity().supportInvalidateOptionsMenu();
                
                if (drawerCallback!=null)
            		drawerCallback.onStateChanged();
                
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                mDrawerOpen=false;
                if ( !isAdded() ) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu();
                if(drawerCallback!=null)
                	drawerCallback.onStateChanged();
            }
        };

        
        // Sync the toggle state once the drawer layout has run its queued work.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // setDrawerListener replaces any earlier listener, so after this the toggle is the
        // layout's only listener.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity=(BaseActivity)activity;
        helper=this.activity.appHelper; 
        
        try 
        {
            // Throws ClassCastException if the activity does not implement Marker. The
            // BaseActivity cast above already fails for any host that is not a BaseActivity.
            mCallbacks = (Marker) activity;
        } catch ( ClassCastException e ) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Boolean.valueOf gives true only for "true", ignoring case. Any other stored value, and
        // the "false" default, gives false.
        learned = Boolean.valueOf(loadSetting(getActivity(), "navigation_drawer_learned", "false"));

        if ( savedInstanceState != null ) {
            // Read under the same key that onSaveInstanceState writes.
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            restored = true;
        }
        registerMessageReceivers();
    }

    public void registerMessageReceivers()
    {
    	// activity is set in onAttach, which runs before onCreate, so this branch normally
    	// registers.
    	if (activity!=null)
    	{
	    	activity.registerReceiver(messageReceiver,
	                new IntentFilter(getString(R.string.ACTION_GSLFRAGMESSAGE)));
	    	helper.logMessage("registerd receiver default");
    	}
        
        // When secondaryActivity is also set, the same receiver object is registered a second time
        // with that context.
        if (secondaryActivity!=null)
        {
        	secondaryActivity.registerReceiver(messageReceiver,
	                new IntentFilter(getString(R.string.ACTION_GSLFRAGMESSAGE)));
	    	helper.logMessage("registerd receiver default");
        	
        }
        
    }
    
    public void unregisterMessageReceivers()
    {
        // Each unregister has its own try block, so a failure on the first context still lets the
        // second one be removed.
        try
        {
        	if (activity!=null)
        		activity.unregisterReceiver(messageReceiver);
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        
        try
        {
        	if (secondaryActivity!=null)
        		secondaryActivity.unregisterReceiver(messageReceiver);
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        
    }
    private BroadcastReceiver messageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // An exception from onMessage is logged through helper and not rethrown.
            try
            {
                onMessage(intent);
            } catch ( Exception e )
            {
                helper.logMessage("exception audnav");
            }
        }
    };

    public boolean isDrawerOpen() 
    {
        // Works before setUp: with no DrawerLayout it reports the drawer as closed.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(drawerView);
    }

    public void onMessage(Intent intent)
    {
        
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy()
    {
        try
        {
            unregisterMessageReceivers();
        } 
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }
    
}
