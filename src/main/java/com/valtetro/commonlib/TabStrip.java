/*
 * Lays out tab views in a row and draws a coloured selection bar over the current tab, a bottom
 * underline and vertical dividers between tabs. A caller feeds the selected index and scroll
 * fraction through setScroll, and onDraw slides the bar and blends its colour from the current tab
 * toward the next. Colours come from a supplied AudTabLayout.TabColorizer or, once
 * setSelectedColors or setDividerColors is called, from the internal TabColors arrays. With
 * equalWidth on, each addView gives every child the same weight.
 */
package com.valtetro.commonlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

class TabStrip extends LinearLayout {

    private final int indicatorHeight;
    private final float heightRatio;
    private final Paint indicatorPaint;
    private final int underlineHeight;
    private final Paint underlinePaint;
    private final Paint dividerPaint;

    private int selectedIndex;
    private float selectedOffset;
    private AudTabLayout.TabColorizer colorProvider;
    private boolean equalWidth = false;

    private final TabColors colors;
    private final int selectedColor;

    TabStrip(Context context) {
        this(context, null);
    }

    TabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default; clearing this flag is what lets the indicator and
        // dividers be drawn.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);
        final int themeForegroundColor = outValue.data;

        // The theme foreground at alpha 0x26 (38 of 255), used for the underline.
        selectedColor = withAlpha(themeForegroundColor, (byte) 0x26);

        colors = new TabColors();

        colors.setSelectedColors(new int[]{0xfff2fc90});
        // Alpha 0 makes the default dividers fully transparent.
        colors.setDividerColors(new int[]{withAlpha(themeForegroundColor, (byte) 0x00)});

        // Heights are in dp scaled by density, e.g. density 2 gives a 10 px indicator; the
        // underline is zero pixels tall.
        underlineHeight = (int) (0 * density);
        underlinePaint = new Paint();
        underlinePaint.setColor(selectedColor);

        indicatorHeight = (int) (5 * density);
        indicatorPaint = new Paint();

        heightRatio = 1f;

        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth((int) (1 * density));
    }

    /**
     * Keeps the RGB of color and replaces its alpha; masking with 0xFF turns a negative byte such
     * as (byte) 0xFF into 255.
     */
    private static int withAlpha(int color, byte alphaValue) {
        int alpha = ((int) alphaValue) & 0xFF;
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    // Blend color2 using RGB channels individually
    // to target color1 with a specified ratio
    private static int blendColors(int color1, int color2, float ratio) {
        // ratio weights color1, e.g. ratio 0.25 with reds 200 and 100 gives 50 + 75 = 125; the
        // result is always opaque because Color.rgb drops alpha.
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * While children exist, position must be a valid child index, since onDraw reads that child
     * directly; offset runs from 0 on the current tab toward 1 on the next.
     */
    void setScroll(int position, float offset) {
        selectedIndex = position;
        selectedOffset = offset;
        invalidate();
    }

    void setColorProvider(AudTabLayout.TabColorizer colorProvider) {
        this.colorProvider = colorProvider;
        invalidate();
    }
    public void setEqualWidth(boolean equalWidth){
        this.equalWidth = equalWidth;
    }

    /**
     * Clearing colorProvider makes onDraw fall back to the internal arrays; at least one colour is
     * needed, since lookups take the position modulo the array length.
     */
    void setSelectedColors(int... colors) {
        // Make sure that the custom color is set
        colorProvider = null;

        this.colors.setSelectedColors(colors);
        invalidate();
    }
    @Override
    public void addView(View child) {
        super.addView(child);

        // Only this single-argument addView overload re-weights, and only the children present at
        // that moment, so setEqualWidth must be called before tabs are added; e.g. a fourth tab
        // gives all four a weight of 0.25.
        if(equalWidth == true){
            int count = this.getChildCount();
            float weight = 1.0f / count;
            for (int i = 0; i < count; i++) {
                System.out.println(weight);
                View _child = this.getChildAt(i);
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, weight);
                _child.setLayoutParams(params);
            }

        }
    }
    void setDividerColors(int... colors) {
        // Make sure that the custom color is set
        colorProvider = null;

        this.colors.setDividerColors(colors);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // heightRatio is clamped to 0..1, so with 1 the dividers span the full height.
        final int dividerHeightPx = (int) (Math.min(Math.max(0f, heightRatio), 1f) * height);
        final AudTabLayout.TabColorizer tabColorizer = colorProvider != null ?
                colorProvider : colors;

        // Thick colored indicator along the top edge of the current selection
        if (childCount > 0) {
            View selectedTitle = getChildAt(selectedIndex);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedIndex);

            // Interpolation applies only while scrolling toward an existing next tab, so the last
            // tab never blends.
            if (selectedOffset > 0f && selectedIndex < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedIndex + 1);
                if (color != nextColor) {
                    color = blendColors(nextColor, color, selectedOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedIndex + 1);
                // E.g. offset 0.5, with the current tab at 0..100 and the next at 100..220, gives
                // an indicator from 50 to 160.
                left = (int) (selectedOffset * nextTitle.getLeft() +
                        (1.0f - selectedOffset) * left);
                right = (int) (selectedOffset * nextTitle.getRight() +
                        (1.0f - selectedOffset) * right);
            }

            indicatorPaint.setColor(color);

            // The rectangle starts above the view, so only the band from the top edge down to
            // indicatorHeight is visible.
            canvas.drawRect(left, 0 - indicatorHeight, right,
                    indicatorHeight + 0, indicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - underlineHeight, getWidth(), height, underlinePaint);

        // Vertical separators between the titles
        int separatorTop = (height - dividerHeightPx) / 2;
        // Draws one divider at the right edge of each tab except the last, vertically centred by
        // separatorTop.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            dividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
                    separatorTop + dividerHeightPx, dividerPaint);
        }
    }

    /**
     * Default colorizer that cycles through whatever arrays were last set.
     */
    private static class TabColors implements AudTabLayout.TabColorizer {

        private int[] selectedColors;
        private int[] dividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            // Taking the position modulo the length repeats the colours, e.g. with two colours,
            // position 3 gets the second; an empty array would throw ArithmeticException.
            return selectedColors[position % selectedColors.length];
        }

        void setSelectedColors(int... colors) {
            selectedColors = colors;
        }

        @Override
        public final int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }

        void setDividerColors(int... colors) {
            dividerColors = colors;
        }

    }

}
