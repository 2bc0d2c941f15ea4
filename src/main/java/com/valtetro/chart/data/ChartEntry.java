/*
 * Immutable holder for a label, a description and a float value; getTitle, getDescription and
 * getWeight return the label, description and value given to the constructor.
 */
package com.valtetro.chart.data;

/**
 * Used to provide data
 * 
 */
public class ChartEntry
{
	private float getCount;
	private String getLabel;
	private String getWeight;
	private int getValue=0;
	public ChartEntry(String label,String description, float value)
	{
		getLabel = label;
		getWeight = description;
		getCount = value;
	}
	public String getTitle()
	{
		return getLabel;
	}
	public float getWeight()
	{
		return getCount;
	}
	
	public int getIndex()
	{
		return getValue;
	}
	public String getDescription()
	{
		return getWeight;
	}

}
