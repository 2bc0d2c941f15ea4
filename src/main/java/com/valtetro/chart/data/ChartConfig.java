package com.valtetro.chart.data;

import android.databinding.BaseObservable;

import com.valtetro.commonlib.AudPreferences;

public class ChartConfig extends BaseObservable
{
	private String name, type;
	private AudPreferences source;
	private int
	// divisor applied to the screen height to decide height of chart
			heightDivisor,
			// multiplier applied to the screen height to decide height of chart
			heightMultiplier;

	public String getName()
	{
		return name;
	}


	public String getType()
	{
		return type;
	}


	public AudPreferences getSource()
	{
		return source;
	}


	/**
	 * Must be non-zero. ChartRenderer divides by it, and 0 throws ArithmeticException, which ends
	 * in the error toast.
	 */
	public int getHeightDivisor()
	{
		return heightDivisor;
	}

	public int getHeightMultiplier()
	{
		return heightMultiplier;
	}
}
