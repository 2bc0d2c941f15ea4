/*
 * Callback interface that delivers three string values at once through onValues.
 */
package com.valtetro.commonlib;

public interface TripleStringCallback {
    void onValues(String s1, String s2, String s3);
}
