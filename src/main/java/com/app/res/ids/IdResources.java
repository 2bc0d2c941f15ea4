/*
 * Declares four integer constants in a nested Ids class; dataBinding has the same value as
 * BindingResources.Styles.dataBinding.
 */
package com.app.res.ids;

public final class IdResources {

    public static final class Ids {
        public static final int dataBinding = 2131755026;

        public static final int onDateChanged = 2131755031;
        public static final int onAttachStateChangeListener = 2131755030;
        public static final int textWatcher = 2131755035;
    }

}
