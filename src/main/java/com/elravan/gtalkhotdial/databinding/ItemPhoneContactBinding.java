/*
 * Binds one phone-contact row layout to a ContactEntry. The constructor maps the row's three
 * views, and setContact stores the entry and marks it dirty. The data binding framework later
 * calls executeBindings, which copies the contact's name into the text view. The dirty bits are
 * read and written under a lock on this: bit 1 means the contact changed, bit 2 means a full
 * refresh, and mask 3 covers both.
 */
package com.elravan.gtalkhotdial.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtetro.commonlib.AudCircularImageView;
import com.elravan.gtalkhotdial.BR;
import com.elravan.gtalkhotdial.R;
import com.elravan.gtalkhotdial.models.ContactEntry;

public class ItemPhoneContactBinding extends ViewDataBinding {
    private static final IncludedLayouts includes = null;
    /**
     * Maps a view id that has no binding expression to its slot in the bindings array, so the
     * thumbnail lands in slot 2.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    private ContactEntry contact;
    /**
     * Starts with every bit set, so a binding is already pending before the constructor's
     * invalidateAll runs.
     */
    private long dirtyFlags = -1;
    public final AudCircularImageView thumbView;
    public final LinearLayout rowRoot;
    public final TextView nameView;

    static {
        viewsWithIds.put(R.id.civ_contact_thumb, 2);
    }

    public ItemPhoneContactBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Three slots, matching the casts below: 0 is the row root, 1 is the name text, 2 is the
        // thumbnail.
        Object[] bindings = mapBindings(bindingComponent, root, 3, includes, viewsWithIds);
        this.thumbView = (AudCircularImageView) bindings[2];
        this.rowRoot = (LinearLayout) bindings[0];
        this.rowRoot.setTag(null);
        this.nameView = (TextView) bindings[1];
        this.nameView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites any pending contact bit with the full-refresh bit; because
            // executeBindings tests mask 3, the name is still rewritten.
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public static ItemPhoneContactBinding bind(View view, DataBindingComponent bindingComponent) {
        // Accepts only a root view tagged with this layout's marker; any other tag, including
        // null, throws.
        if ("layout/item_phone_contact_0".equals(view.getTag())) {
            return new ItemPhoneContactBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    public void setContact(ContactEntry Contact) {
        this.contact = Contact;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        // Notifies listeners with the fixed property id 3, whereas setVariable matches on
        // BR.contact.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        if (variableId == BR.contact) {
            setContact((ContactEntry) value);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        String nameViewJavaLangStringName = null;
        synchronized (this) {
            // The flags are copied and reset under the lock, so a setContact that arrives during a
            // pass sets fresh bits for the next pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ContactEntry Contact = this.contact;
        // A null contact leaves the name null, and the text view is then blanked. Example: flags 1
        // with a contact named "Ann" writes "Ann"; flags 0 leaves the view untouched.
        if (!((dirtyFlags & 3) == 0 || Contact == null)) {
            nameViewJavaLangStringName = Contact.getName();
        }
        if ((dirtyFlags & 3) != 0) {
            TextViewBindingAdapter.setText(this.nameView, nameViewJavaLangStringName);
        }
    }
}
