/*
 * Holds one child row, looking up the name text and the clickable childRoot layout once in the
 * constructor; bindChild only sets the name.
 */
package com.elravan.gtalkhotdial.expandable;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravan.gtalkhotdial.R;

public class ChildViewHolder extends BaseViewHolder {

    public LinearLayout rootView;
    Context context;
    private TextView nameView;

    public ChildViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.userName);
        // The adapter attaches the tap and long-press handlers to this layout, so it must exist in
        // every child layout.
        rootView = (LinearLayout) itemView.findViewById(R.id.childRoot);
        context = itemView.getContext().getApplicationContext();
    }

    public void bindChild(ChildItem item) {
        nameView.setText(item.getName());
    }
}
