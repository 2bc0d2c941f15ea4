/*
 * Immutable x/y coordinate pair whose index is set to 0 and never changed.
 */
package com.valtetro.chart.data;

public class ChartPoint
{
	private float x , y;
	private int index;
	public ChartPoint(float x , float y)
	{
		this.x = x;
		this.y = y;
		index = 0;
	}
	
	
	public float getX()
	{
		return x;
	}
	
	public float getY()
	{
		return y;
	}
	
	public int getIndex()
	{
		return index;
	}

}
