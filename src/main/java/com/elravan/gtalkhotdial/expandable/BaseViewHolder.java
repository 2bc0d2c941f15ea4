/*
 * Gives every child row holder package-visible fields for its adapter and the model item it shows;
 * the constructor sets neither field.
 */
package com.elravan.gtalkhotdial.expandable;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Base holder class that keeps a reference to a model object. */
public class BaseViewHolder<C> extends RecyclerView.ViewHolder {

  ExpandableRecyclerAdapter adapter;
  C item;

  public BaseViewHolder(View itemView) {
    super(itemView);
  }
}
