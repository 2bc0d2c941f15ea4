/*
 * Holds one integer constant in a nested Styles class.
 */
package com.app.res.binding;

public final class BindingResources {

    public static final class Styles {
        public static final int dataBinding = 2131755026;
    }

}
