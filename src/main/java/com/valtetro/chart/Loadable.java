/*
 * Contract for chart views whose setup ends in one load() call.
 */
package com.valtetro.chart;

public interface Loadable<DataItem> {
    void load();
}
