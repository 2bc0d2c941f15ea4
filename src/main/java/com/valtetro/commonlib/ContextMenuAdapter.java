/*
 * RecyclerView adapter for a context menu list with a footer row. Each ResponseData carries a
 * ListItem under the "data" attribute, which supplies text, icon and tint. Items whose visible
 * flag is set are drawn as the footer, which shows either a loading spinner or a count. Row taps
 * and the appearance of the loading footer are reported through ContextMenuListener. The context
 * is captured when the first holder is inflated and is later used by tintDrawable.
 */
package com.valtetro.commonlib;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class ContextMenuAdapter extends RecyclerView.Adapter {

    /**
     * The flagged and default types, and any other value, inflate context_menu_item. Only
     * TYPE_FOOTER inflates listfooter.
     */
    public static int TYPE_FLAGGED = 0;
    public static int TYPE_DEFAULT = 1;
    public static int TYPE_SECOND = 2;
    public static int TYPE_THIRD = 3;
    public static int TYPE_FOOTER = 4;
    public ArrayList<ResponseData> items;
    public ContextMenuListener contextMenuListener;
    boolean hideImages;

    public Context context;
    /**
     * Starts as the list size at construction and is compared with the current size when the
     * footer is bound.
     */
    public int shownCount = 00;

    public ContextMenuAdapter(final ArrayList<ResponseData> items, boolean hide) {
        this.items = items;
        this.hideImages = hide;
        shownCount = this.items.size();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {


        // A flagged item is never a footer, even if visible is set. A visible item otherwise
        // becomes the footer.
        ResponseData item = items.get(position);

        if (item.flagged) {
            return TYPE_FLAGGED;
        } else if (item.visible) {
            return TYPE_FOOTER;
        } else
            return TYPE_DEFAULT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ContextMenuViewHolder) holder, position);
    }

    public void setContextMenuListener(ContextMenuListener contextMenuListener) {
        this.contextMenuListener = contextMenuListener;
    }

    /**
     * Reports onFooterAttached only when the footer is showing its spinner, which lets the
     * listener begin loading more rows.
     */
    public void onViewAttached(ContextMenuViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder.getItemViewType() == TYPE_FOOTER) {
            if (holder.progress.getVisibility() == View.VISIBLE && contextMenuListener != null)
                contextMenuListener.onFooterAttached();
        }
    }

    public void bindViewHolder(ContextMenuViewHolder holder, final int position) {
        final ResponseData item = items.get(position);
        // Every non-footer item must have a ListItem stored under "data".
        final ListItem data = (ListItem) item.attributes.get("data");
        if (!item.visible) {
            holder.itemText.setText(data.getText());

            // hideImages hides every icon. Otherwise an icon id of 0 hides the icon, and a nonzero
            // tint id draws a tinted copy.
            if (hideImages) {
                holder.itemIcon.setVisibility(View.GONE);

            } else if (data.getIconResId() != 0) {
                holder.itemIcon.setVisibility(View.VISIBLE);
                if (data.getTintResId() == 0)
                    holder.itemIcon.setImageResource(data.getIconResId());
                else {
                    holder.itemIcon.setImageDrawable(
                            tintDrawable(
                                    data.getIconResId(), data.getTintResId()
                            )
                    );
                }
            } else {
                holder.itemIcon.setVisibility(View.GONE);
            }



            // The position is captured at bind time. A listener must be set before a row is
            // tapped.
            holder.rowRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contextMenuListener.onItemClicked(item, position);
                }
            });
        } else {
            // Once the list has grown past shownCount, the footer shows a count that leaves out
            // the footer itself. For example, 11 items including the footer read "10 Item Showed".
            // Otherwise the footer shows the spinner.
            if (shownCount < items.size()) {
                holder.footerText.setText((items.size() - 1) + " Item Showed");
                holder.progress.setVisibility(View.GONE);
                holder.footerText.setVisibility(View.VISIBLE);
            } else {
                holder.progress.setVisibility(View.VISIBLE);
                holder.footerText.setVisibility(View.GONE);

            }
        }

    }

    public int getLayoutResId(int viewType) {
        if (viewType == TYPE_FLAGGED) {
            return R.layout.context_menu_item;
        } else if (viewType == TYPE_DEFAULT) {
            return R.layout.context_menu_item;
        } else if (viewType == TYPE_FOOTER) {
            return R.layout.listfooter;
        }
        else
            return R.layout.context_menu_item;
    }

    public Drawable tintDrawable(int ic, int colorstr) {
        // mutate gives this drawable its own state, so the colour filter does not tint other users
        // of the same resource.
        Drawable drawable = context.getResources().getDrawable(ic).mutate();
        int color = context.getResources().getColor(colorstr);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        return drawable;
    }

    public ContextMenuViewHolder inflateViewHolder(ViewGroup parent, int viewType) {


        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(getLayoutResId(viewType), parent, false);
        // Keeping the parent's context here is what makes tintDrawable usable, so tinting can only
        // happen after a holder has been created.
        context = parent.getContext();
        return new ContextMenuViewHolder(itemView);

    }
   @Override
   public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Forwards the attach event to onViewAttached, which calls the superclass method before
        // checking for the footer.
        onViewAttached((ContextMenuViewHolder)holder);
   }
    public class ContextMenuViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout rowRoot;
        public TextView itemText;
        public ImageView itemIcon;

        public ProgressBar progress;
        public TextView footerText;

        /**
         * Both sets of views are looked up in every holder. Ids missing from a layout leave those
         * fields null, so row holders have no footer views and footer holders have no row views.
         */
        public ContextMenuViewHolder(View itemView) {
            super(itemView);
            try {
                rowRoot = (LinearLayout) itemView.findViewById(R.id.linRowRoot);
                itemText = (TextView) itemView.findViewById(R.id.tvContextItem);
                itemIcon = (ImageView) itemView.findViewById(R.id.ivContextItem);
            } catch (Exception ex) {

            }
            try {
                // spinner layout
                progress = (ProgressBar) itemView.findViewById(R.id.listProgress);
                footerText = (TextView) itemView.findViewById(R.id.listFooter);
            } catch (Exception ex) {

            }
        }
    }

    public interface ContextMenuListener {
        public void onFooterAttached();

        public void onItemClicked(ResponseData data, int position);
    }
}
