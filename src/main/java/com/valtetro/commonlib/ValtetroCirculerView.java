/*
 * TextView that paints a circular badge behind its text: an outer circle in the stroke colour and
 * an inner circle in the solid colour, inset by the stroke width. Stroke colour and width come
 * from XML attributes, while the solid colour is set only through its setter. Each draw makes the
 * view square at its larger side, then draws the circles and finally the text.
 */
package com.valtetro.commonlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class ValtetroCirculerView extends TextView {
    private float strokeWidth;
    int solidColor;
    int strokeColor;

    public ValtetroCirculerView(Context context) {
        super(context);
    }

    public ValtetroCirculerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only this constructor reads the styled attributes. The other constructors leave
        // strokeWidth at 0 and the colours at 0.
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.ValtetroCirculerView, 0, 0
        );


        /* Reading values from the XML layout */
        strokeWidth = a.getDimension(R.styleable.ValtetroCirculerView_strokeWidth, 1);
        strokeColor = a.getColor(R.styleable.ValtetroCirculerView_strokeColor, context.getResources().getColor(R.color.primary));
        a.recycle();
    }

    public ValtetroCirculerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


    }

    @Override
    public void draw(Canvas canvas) {

        Paint solidPainter = new Paint();
        solidPainter.setColor(solidColor);
        solidPainter.setFlags(Paint.ANTI_ALIAS_FLAG);

        Paint strokePainter = new Paint();
        strokePainter.setColor(strokeColor);
        strokePainter.setFlags(Paint.ANTI_ALIAS_FLAG);

        // The circle's diameter is the larger side. For example, a 120 by 80 view gives a diameter
        // of 120 and a radius of 60.
        int diam = getHeight();

        int widthM = getWidth();

        if (diam <= widthM) //just take larger
            diam = widthM;

        int circleRadius = (diam / 2);
        // Only a size change asks for a new layout; setting the same size again would redraw forever.
        if (getHeight() != diam || getWidth() != diam) {
            setHeight(diam);
            setWidth(diam);
        }

        // Drawing Part.
        canvas.drawCircle((diam / 2), (diam / 2),
                (circleRadius),
                strokePainter);
        // The inner circle is smaller by strokeWidth, leaving a ring of the stroke colour. For
        // example, a radius of 60 and a stroke of 3 give an inner radius of 57.
        canvas.drawCircle((diam / 2), (diam / 2),
                (circleRadius - strokeWidth),
                solidPainter);

        // The text is drawn last, so it sits on top of both circles.
        super.draw(canvas);
    }


    // Set solid color
    public void setSolidColor(String hexColorCode) {
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse. None of
        // the setters call invalidate, so a new value appears on the next draw.
        solidColor = Color.parseColor(hexColorCode);
    }

    // Set stroke color
    public void setStrokeColor(String hexColorCode) {
        strokeColor = Color.parseColor(hexColorCode);
    }

    // Set Stroke Width
    public void setStrokeWidth(int dpThickness) {
        // Turns dp into pixels. For example, 2dp at density 3 gives a 6px stroke.
        float scale = getContext().getResources().getDisplayMetrics().density;

        strokeWidth = dpThickness * scale;
    }

}
