/*
 * Text input whose two-argument constructor reads key, value, mandatory, name and holderid from
 * the ValtetroEditText attributes into a FieldTag, kept in inputTag and set as the view tag. The
 * other constructors leave inputTag null and set no tag; absent attributes arrive as null strings
 * and holderId 0.
 */
package com.valtetro.commonlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;

public class AudEditText extends TextInputEditText
{

	public FieldTag inputTag;

	public AudEditText(Context context)
	{
		super(context);
	}

	public AudEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// access these custom attributes by using this code:
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ValtetroEditText, 0, 0);
		String key = arr.getString(R.styleable.ValtetroEditText_key);
		String value = arr.getString(R.styleable.ValtetroEditText_value);
		String mandatory = arr.getString(R.styleable.ValtetroEditText_mandatory);
		String name = arr.getString(R.styleable.ValtetroEditText_name);
		int holderId = arr.getResourceId(R.styleable.ValtetroEditText_holderid, 0);
		inputTag = new FieldTag(holderId, name, value, key, mandatory);
	
		setTag(inputTag);
	}

	public AudEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

}
