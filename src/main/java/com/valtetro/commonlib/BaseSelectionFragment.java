/*
 * Base for child fragments that report selections to their parent fragment. onCreate first runs
 * the BaseFragment setup, then stores this fragment in the host's helper field and casts the
 * parent fragment to FragmentListener. notifySelected forwards a chosen fragment to that parent,
 * which swaps it into its child container.
 */
package com.valtetro.commonlib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BaseSelectionFragment extends BaseFragment
{
    public FragmentListener selectionListener;

    private void attachListener( Fragment fragment )
    {
        try
        {
            // For a fragment with no parent, getParentFragment() returns null. Casting null
            // succeeds, so selectionListener is left null.
            selectionListener = (FragmentListener) fragment;
        } catch( ClassCastException e )
        {
            throw new ClassCastException(fragment.toString() + " must implement OnPlayerSelectionSetListener");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        helper.logMessage("activity result GSLCFRAGMENT");
        super.onActivityResult(requestCode, resultCode, data);
        helper.logMessage("activity result GSLCFRAGMENT");
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        host.helper=this;
        // getParentFragment() must return a FragmentListener, or onCreate fails here.
        attachListener(getParentFragment());
    }

    /**
     * selectionListener stays null until onCreate has run, so calling this earlier throws
     * NullPointerException.
     */
    public void notifySelected(Fragment fragment)
    {
        selectionListener.onFragmentAttached(fragment);
    }
}
