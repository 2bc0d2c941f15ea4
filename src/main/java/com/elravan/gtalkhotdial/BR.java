/*
 * Holds the binding variable ids that DataBinderMapper turns back into names.
 */
package com.elravan.gtalkhotdial;

/**
 * The binding variable ids the data binding build makes; contact keeps the id its binding uses.
 */
public class BR {
    public static final int _all = 0;
    public static final int contact = 3;
}
