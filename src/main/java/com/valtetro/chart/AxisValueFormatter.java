/*
 * Supplies caller-chosen label text for a value on a named axis.
 */
package com.valtetro.chart;

public interface AxisValueFormatter {
    String getFormattedValue(AxisId axis, float actualValue);
}
