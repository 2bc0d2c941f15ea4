/*
 * A RecyclerView adapter for a drawer menu built from ResponseData rows whose "data" attribute
 * holds a MenuEntry. It inflates one of two layouts per view type, binds titles, icons and click
 * handlers to menu items, and switches the footer between a spinner and an item count. When a
 * footer with a visible spinner is attached to the window, onFooterVisible is called. bindRow
 * compares the current size with the size recorded at construction to choose the footer's state.
 */
package com.elravan.gtalkhotdial.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtetro.commonlib.NetHelper;
import com.valtetro.commonlib.ResponseData;
import com.elravan.gtalkhotdial.R;
import com.elravan.gtalkhotdial.models.MenuEntry;

import java.util.ArrayList;

/**
 * Each row's view type comes from two ResponseData flags: flagged makes a header, otherwise
 * visible makes the footer, otherwise it is a normal item. A row with both flags set is always a
 * header.
 */
public class DrawerMenuAdapter extends RecyclerView.Adapter {
    public Context context;
    private NetHelper helper;
    /**
     * Public, so it can be set directly or through setOnMenuClickListener.
     */
    public OnMenuClickListener listener;
    public static int TYPE_HEADER = 0;
    public static int TYPE_ITEM = 1;
    /**
     * The footer type is 4, not 2. getLayoutRes maps only this exact value to the footer layout.
     */
    public static int TYPE_FOOTER = 4;
    /**
     * Holds the list size at construction. bindRow compares the current size against it to choose
     * between a count footer and a spinner footer.
     */
    public int initialSize = 0;

    public interface OnMenuClickListener {
        /**
         * Receives the row, the position it was bound at, and its icon view.
         */
        void onMenuClick(ResponseData item, int position, ImageView iconView);

        /**
         * Called each time a footer whose spinner is visible is attached to the window.
         */
        void onFooterVisible();
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    /**
     * One holder class serves both layouts, and which of its fields are non-null depends on the
     * layout it was built from.
     */
    public class RowHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public LinearLayout rowRoot;
        public TextView nameText;
        public TextView footerText;
        public ProgressBar progressBar;

        public RowHolder(View v) {
            super(v);
            // Each layout holds only one of the two view sets. findViewById returns null for views
            // that are absent, so the fields for the other layout stay null.
            try {
                this.rowRoot = (LinearLayout) v.findViewById(R.id.linRowRoot);
                this.nameText = (TextView) v.findViewById(R.id.txtMenuName);
                this.iconView = (ImageView) v.findViewById(R.id.ivLeftMenuIcon);
            } catch (Exception e) {
            }
            try {
                this.progressBar = (ProgressBar) v.findViewById(R.id.listProgress);
                this.footerText = (TextView) v.findViewById(R.id.listFooter);
            } catch (Exception e2) {
            }
        }
    }

    /**
     * The adapter reads and indexes this list directly, so callers that change it must notify the
     * adapter themselves.
     */
    public ArrayList<ResponseData> items;

    public void onFooterAttached(RowHolder holder) {
        // Calls the base class's default onViewAttachedToWindow, because this adapter's own
        // override routes here.
        super.onViewAttachedToWindow(holder);
        // The listener fires only while the footer spinner is shown (0 is View.VISIBLE). A footer
        // that shows the count never reports.
        if (holder.getItemViewType() == TYPE_FOOTER && holder.progressBar.getVisibility() == 0 && this.listener != null) {
            this.listener.onFooterVisible();
        }
    }

    @Override
    public int getItemCount() {
        // items must be non-null, and the count includes header and footer rows.
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ResponseData item = this.items.get(position);
        return item.flagged ? TYPE_HEADER : item.visible ? TYPE_FOOTER : TYPE_ITEM;
    }

    public DrawerMenuAdapter(ArrayList<ResponseData> items, NetHelper helper) {
        this.items = items;
        // Only the size at this moment is kept, so rows added later make items.size() exceed it.
        this.initialSize = this.items.size();
        this.helper = helper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRowHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createRowHolder builds every holder this adapter uses.
        bindRow((RowHolder) holder, position);
    }

    public int getLayoutRes(int viewType) {
        // Every type other than TYPE_FOOTER inflates item_layout, and that includes headers.
        return viewType != TYPE_HEADER && viewType != TYPE_ITEM && viewType == TYPE_FOOTER ? R.layout.listfooter : R.layout.item_layout;
    }

    public RowHolder createRowHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the RecyclerView attaches the inflated view itself.
        RowHolder holder = new RowHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutRes(viewType), parent, false));
        // context stays null until the first holder has been created.
        this.context = parent.getContext();
        return holder;
    }

    public void bindRow(final RowHolder holder, final int position) {
        final ResponseData item = this.items.get(position);
        // The cast throws if "data" holds another type.
        final MenuEntry data = (MenuEntry) item.attributes.get("data");
        // The "data" attribute must hold a MenuEntry. Rows without one keep the state they were
        // inflated or recycled with.
        if (data == null) {
            return;
        }
        if (item.visible) {
            // Example: initialSize 10 and 12 items now gives "11 Item Showed", which is the size
            // minus the footer row itself.
            if (this.initialSize < this.items.size()) {
                holder.footerText.setText((this.items.size() - 1) + " Item Showed");
                holder.progressBar.setVisibility(View.GONE);
                holder.footerText.setVisibility(View.VISIBLE);
                return;
            }
            // No rows were added since construction, so the spinner shows and the count hides, and
            // attaching this footer will then report onFooterVisible.
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.footerText.setVisibility(View.GONE);
        } else if (!item.flagged) {
            holder.nameText.setText(data.getTitle());
            // A resource id of 0 means there is no icon, so the view is hidden instead of being
            // given an image.
            if (data.getIconRes() == 0) {
                holder.iconView.setVisibility(View.GONE);
            } else {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(data.getIconRes());
            }
            // The click reports the position captured at bind time. listener is used without a
            // null check, so it must be set before a row can be clicked.
            holder.rowRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMenuClick(item, position, holder.iconView);
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        onFooterAttached((RowHolder) holder);
    }
}
