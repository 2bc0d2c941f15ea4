/*
 * Declares one no-argument callback, onRefresh, for implementing classes to run.
 */
package com.valtetro.voip;

public interface Refreshable
{
    void onRefresh();
}
