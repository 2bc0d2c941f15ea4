/*
 * Callback with three steps, onPrepare, canProceed and onResult, which LoadTask implements for its
 * load.
 */
package com.valtetro.commonlib;

public interface ValidationCallback {

    void onPrepare();

    boolean canProceed();

    void onResult(boolean result);
}
