/*
 * Empty class with only a no-argument constructor and no state.
 */
package com.valtetro.commonlib;

public class Placeholder {

    public Placeholder() {
    }
}
