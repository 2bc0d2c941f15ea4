/*
 * Popup list anchored to the bottom of the screen. The constructor builds a full-screen,
 * title-less, transparent window from layout_context_popup. setItems wraps each ListItem in a
 * ResponseData under the "data" key for ContextMenuAdapter. showAnimated slides the menu root in,
 * and dismissWithResult slides it out, dismisses the dialog and then posts the callback on the
 * handler. An item tap reports that item through the callback given to setCallback, while the
 * cancel row and the outside area close the popup without any callback.
 */
package com.valtetro.commonlib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ContextPopupDialog extends Dialog {

    Context context;
    private SelectionCallback callback;
    Handler handler;

    public interface SelectionCallback {

        void onItemSelected(ListItem item);

        void onNoSelection();
    }

    /**
     * new Handler() binds to the calling thread's Looper and throws if that thread has none, so
     * this has to be built on a looper thread such as the main thread.
     */
    ContextPopupDialog(Context context) {
        super(context);
        this.context = context;
        handler = new Handler();
        setupViews();
    }

    /**
     * Sets the window to the full display size in pixels. Both branches read the same size, one
     * through getWidth/getHeight and the other through getSize into a Point.
     */
    private void applySize(WindowManager.LayoutParams attributes) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width;
        int height;
        if (Build.VERSION.SDK_INT > 8) {
            width = manager.getDefaultDisplay().getWidth();
            height = manager.getDefaultDisplay().getHeight();
        } else {
            Point examiningSize = new Point();
            manager.getDefaultDisplay().getSize(examiningSize);
            width = examiningSize.x;
            height = examiningSize.y;
        }

        attributes.width = width;
        attributes.height = height;


    }

    private void setupViews() {
        // A touch outside the window cancels the dialog, which dismisses it directly, without the
        // slide-down animation and without a SelectionCallback call.
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        // requestWindowFeature has to come before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_context_popup);
        // Color 0 is fully transparent, which removes the default dialog background.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;

        applySize(wlp);
        window.setAttributes(wlp);


        LinearLayout llDialogCancle = (LinearLayout) findViewById(R.id.linDialogCancle);
        // Both close handlers pass a null callback. Closing this way plays the slide-down
        // animation but calls neither onItemSelected nor onNoSelection.
        llDialogCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissWithResult(null, null);

            }
        });

        LinearLayout llOutSide = (LinearLayout) findViewById(R.id.linOutSide);
        llOutSide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithResult(null, null);

            }
        });

    }

    public void showAnimated() {
        show();
        LinearLayout linContextMenuRoot = (LinearLayout) findViewById(R.id.linContextRoot);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.slideup);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        linContextMenuRoot.startAnimation(anim);
    }

    /**
     * The dialog is dismissed only when the slidedown animation ends, so the menu visibly slides
     * away first. The callback is posted to the handler rather than called directly, so it runs in
     * a later message, after dismiss() has returned. The callback parameter shadows the field:
     * item clicks pass the field, and the close handlers pass null. Example: tapping an item
     * passes its ResponseData, whose "data" attribute is cast back to ListItem and given to
     * onItemSelected. A null item with a non-null callback calls onNoSelection instead.
     */
    public void dismissWithResult(final ResponseData item, final SelectionCallback callback) {
        LinearLayout linContextMenuRoot = (LinearLayout) findViewById(R.id.linContextRoot);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.slidedown);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (item != null) {
                                ListItem result =(ListItem) item.attributes.get("data");
                                callback.onItemSelected(result);
                            } else {
                                callback.onNoSelection();
                            }
                        }
                    });

                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        linContextMenuRoot.startAnimation(anim);
    }

    void setCallback(SelectionCallback callback) {
        this.callback = callback;
    }

    /**
     * A null or empty title leaves the text already in tvMenuName unchanged.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            TextView tvMenuName = (TextView) findViewById(R.id.tvMenuName);
            tvMenuName.setText(title);
        }
    }

    public void setItems(ArrayList<ListItem> items, boolean hasColor) {
        RecyclerView contextItemList = (RecyclerView) findViewById(R.id.popupItemList);
        contextItemList.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        contextItemList.setLayoutManager(layoutManager);
        // 1 = vertical list
        contextItemList.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));

        ArrayList<ResponseData> result = new ArrayList<>();
        // Each ListItem gets its own map under the "data" key that dismissWithResult reads back.
        // The order is kept, so adapter position i matches items.get(i).
        for (int i = 0; i < items.size(); i++) {
            HashMap<String,Object> data = new HashMap<>();
            data.put("data",items.get(i));
            result.add(new ResponseData(data,true));
        }
        ContextMenuAdapter adapter = new ContextMenuAdapter(result, hasColor);
        adapter.setContextMenuListener(new ContextMenuAdapter.ContextMenuListener() {


            @Override
            public void onItemClicked(ResponseData item, int position) {
                // Reads the callback field at click time, so setCallback can be called before or
                // after setItems.
                dismissWithResult(item, callback);
            }

            @Override
            public void onFooterAttached() {

            }
        });

        contextItemList.setAdapter(adapter);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Touches outside the window are not handled
            case MotionEvent.ACTION_OUTSIDE:
                // Returning false here means super.onTouchEvent never sees ACTION_OUTSIDE events.
                return false;

            // Pass through
            default:
                return super.onTouchEvent(event);
        }

    }
}
