/*
 * Bindable footer model: setText calls notifyChange so all bound properties refresh, and the two
 * getters map visible to VISIBLE or GONE and its reverse.
 */
package com.valtetro.listener;

import android.databinding.BaseObservable;
import android.util.Log;
import android.view.View;

public class Footer extends BaseObservable implements Cloneable
{
	private boolean visible = false;
	private String text;

	public void setText(String text)
	{
		this.text = text;
		notifyChange();
	}

	public String getText()
	{
		return text;
	}

	public int getVisibility()
	{
		return visible ? View.VISIBLE : View.GONE;
	}
	
	public int getInverseVisibility()
	{
		return !visible ? View.VISIBLE : View.GONE;
	}
	
	public Object clone()
	{
		Object obj = this;
		try 
		{ 
			obj = super.clone(); 
		} 
		catch(Exception e) 
		{ 
			// On failure this logs and returns the same instance instead of a copy.
			Log.e("Debug","Footer clone not supported");
		}
		return obj;
	}
}
