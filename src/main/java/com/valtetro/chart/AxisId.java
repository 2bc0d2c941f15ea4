/*
 * Names the three chart axes that an AxisValueFormatter is asked to label.
 */
package com.valtetro.chart;

public enum AxisId {
    xAxis,
    yLeftAxis,
    yRightAxis
}
