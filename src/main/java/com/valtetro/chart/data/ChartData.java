/*
 * Holds one chart data series: a title, a subtitle taken from the key argument, a marker size, a
 * list of n values, and a j.a marker constant chosen by name. The shape is parsed once in the
 * constructor, and the values list is stored as the reference passed in.
 */
package com.valtetro.chart.data;

import android.text.TextUtils;

import com.github.a.a.c.j;
import com.github.a.a.e.n;

import java.util.ArrayList;

public class ChartData
{
	private String title,subtitle;
	private float size;
	private j.a markerShape;
	private ArrayList<n> values;
	
	public ChartData(final String title, final String key, final String shape, final float size,
			final ArrayList<n> v)
	{
		this.title= title;
		subtitle = key;
		parseShape(shape);
		this.size = size;
		values=v;
	}
	/**
	 * The match ignores case, so "circle" gives j.a.CIRCLE; an unknown name sets null, and a null
	 * or empty name leaves markerShape at its default null.
	 */
	private void parseShape(String shape)
	{
		if (!TextUtils.isEmpty(shape))
		{
			if (shape.equalsIgnoreCase("SQUARE"))
				markerShape = j.a.SQUARE;
			else if (shape.equalsIgnoreCase("CIRCLE"))
				markerShape = j.a.CIRCLE;
			else if (shape.equalsIgnoreCase("TRIANGLE"))
				markerShape = j.a.TRIANGLE;
			else if (shape.equalsIgnoreCase("CROSS"))
				markerShape = j.a.CROSS;
			else if (shape.equalsIgnoreCase("X"))
				markerShape = j.a.X;
			else if (shape.equalsIgnoreCase("CHEVRON_UP"))
				markerShape = j.a.CHEVRON_UP;
			else if (shape.equalsIgnoreCase("CHEVRON_DOWN"))
				markerShape = j.a.CHEVRON_DOWN;
			else
				markerShape=null;
		}
	}
	public String getTitle()
	{
		return title;
	}

	public String getSubtitle()
	{
		return subtitle;
	}
	
	public j.a getShape()
	{
		return markerShape;
	}
	
	public float getSize()
	{
		return size;
	}
	public ArrayList<n> getValues()
	{
		return values;
	}
}
