/*
 * Callback that tells a host when a support Fragment has attached.
 */
package com.valtetro.commonlib;

public interface FragmentListener {
    public void onFragmentAttached(android.support.v4.app.Fragment fragment);
}
