package com.valtetro.commonlib.shimmer;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The progress message view; the shimmer comes from the Shimmer library.
 */
public class ShimmerTextView extends com.romainpiel.shimmer.ShimmerTextView {

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
