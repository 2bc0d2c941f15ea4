/*
 * Maps the one binding layout, by its resource id or its "layout/item_phone_contact_0" tag, to
 * ItemPhoneContactBinding, and turns BR variable ids back into names. Any other layout, tag or id
 * gives null or 0, and the overload for several root views always returns null.
 */
package android.databinding;

import android.view.View;

import com.elravan.gtalkhotdial.BR;
import com.elravan.gtalkhotdial.R;
import com.elravan.gtalkhotdial.databinding.ItemPhoneContactBinding;

/**
 * The layout-to-binding map the data binding build makes, for the app's one binding layout.
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 16;

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.item_phone_contact) {
            return ItemPhoneContactBinding.bind(view, bindingComponent);
        }
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        return "layout/item_phone_contact_0".equals(tag) ? R.layout.item_phone_contact : 0;
    }

    String convertBrIdToString(int id) {
        return id == BR.contact ? "contact" : id == BR._all ? "_all" : null;
    }
}
