/*
 * Image view that draws its drawable as a circle inside an optional ring and drop shadow. On each
 * draw the drawable becomes a bitmap, scaled to a square the size of the canvas's shorter side and
 * painted through a BitmapShader. The ring is a larger circle drawn first with shadowPaint, which
 * carries the border color. The last drawn size is reused for measuring when the parent gives no
 * size.
 */
package com.valtetro.commonlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 
 * A custom view for image which is drawn in circular shape
 * 
 */
public class AudCircularImageView extends AppCompatImageView
{
	private static final int DEFAULT_STROKE_WIDTH = 4;

	private static final int DEFAULT_STROKE_COLOR = Color.WHITE;

	private Paint bitmapPaint;
	private Paint shadowPaint;
	private int borderWidth;
	private Bitmap bitmap;
	private int imageSize;

	public AudCircularImageView(Context context)
	{
		this(context, null);
	}

	public AudCircularImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, R.attr.circularImageViewStyle);
	}

	public AudCircularImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		// shadow
		shadowPaint = new Paint();
		shadowPaint.setAntiAlias(true);
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.AudCircularImageView, defStyle, 0);
		boolean border = arr.getBoolean(R.styleable.AudCircularImageView_border, true);
		if (border)
		{
			// The default border is 4 dp rounded to pixels: at density 2.0, 4 * 2 + 0.5 = 8.5
			// truncates to 8; a border_width attribute replaces it.
			int borderWidth = (int) (DEFAULT_STROKE_WIDTH * getContext().getResources().getDisplayMetrics().density + 0.5f);
			borderWidth = arr.getDimensionPixelOffset(R.styleable.AudCircularImageView_border_width, borderWidth);
			setBorderWidth(borderWidth);
			setBorderColor(arr.getColor(R.styleable.AudCircularImageView_border_color, DEFAULT_STROKE_COLOR));
		}
		boolean shadow = arr.getBoolean(R.styleable.AudCircularImageView_shadow, false);
		if (shadow)
		{
			enableShadow();
		}
	}

	private int measureWidth(int measureSpec)
	{
		return measureDimension(measureSpec);
	}

	private int measureHeight(int measureSpec)
	{
		// The height is always 2 px larger than the size its spec gives.
		return measureDimension(measureSpec) + 2;
	}

	private int measureDimension(int measureSpec)
	{
		// With no parent size, imageSize is 0 before the first onDraw, so the view first measures
		// 0 on that axis.
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST)
		{
			// The parent gave us a size. Return it.
			result = specSize;
		}
		else
		{
			// No size given; use the last drawn image size.
			result = imageSize;
		}
		return result;
	}

	public Bitmap drawableToBitmap(Drawable drawable)
	{
		if (drawable == null)
		{
			return null;
		}
		else if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();
		// Other drawables are rendered into a new ARGB_8888 bitmap at their intrinsic size, which
		// allocates on every draw.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);

		return bitmap;
	}

	@SuppressLint("NewApi")
	public void enableShadow()
	{
		// The shadow needs a software layer, available from Honeycomb on
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// The shadow paint serves as the layer paint and then gets its shadow: 4 px blur, 2 px
			// down, black.
			setLayerType(View.LAYER_TYPE_SOFTWARE, shadowPaint);
			shadowPaint.setShadowLayer(4.0f, 0.0f, 2.0f, Color.BLACK);
		}
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		bitmap = drawableToBitmap(getDrawable());
		if (bitmap == null)
			return;
		// A 200 x 120 canvas gives imageSize 120, and a non-square drawable is stretched to that
		// square.
		imageSize = canvas.getWidth();
		if (canvas.getHeight() < imageSize)
			imageSize = canvas.getHeight();
		BitmapShader shader;
		shader = new BitmapShader(Bitmap.createScaledBitmap(bitmap, imageSize, imageSize, false), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		bitmapPaint.setShader(shader);
		// With imageSize 100 and border 8, the radius is 42 and the centre (50, 50); the ring
		// circle gets radius 46 and the image circle 38, leaving an 8 px ring. With no border both
		// radii are 46, so the image covers the ring.
		int radius = (imageSize - 2 * borderWidth) / 2;
		canvas.drawCircle(borderWidth + radius, borderWidth + radius, (imageSize - (2 * borderWidth)) / 2 + borderWidth - 4.0f, shadowPaint);
		canvas.drawCircle(borderWidth + radius, borderWidth + radius, (imageSize - (2 * borderWidth)) / 2 - 4.0f, bitmapPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Measure the view at this point
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	public void setBorderColor(int color)
	{
		if (shadowPaint != null)
			shadowPaint.setColor(color);
		invalidate();
	}

	public void setBorderWidth(int borderWidth)
	{
		this.borderWidth = borderWidth;
		requestLayout();
		invalidate();
	}
}
