/*
 * Contract for items that provide a title and a subtitle string.
 */
package com.valtetro.commonlib;

public interface TextPair
{
    public String getTitle();
    public String getSubtitle();

}
