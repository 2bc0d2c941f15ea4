package com.valtetro.listener;

/**
 * Pairs a test with a callback: matches decides whether handle applies to an object.
 */
public interface Matcher
{
	/**
	 * Given an object decides whether the callback is valid for that object
	 */
	public boolean matches(Object obj);

	/**
	 * Actual callback to handle the object
	 */
	public void handle(Object obj);
}
