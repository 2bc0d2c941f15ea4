/*
 * Declares no members and serves purely as a type that classes can implement.
 */
package com.valtetro.commonlib;

public interface Marker
{
}
