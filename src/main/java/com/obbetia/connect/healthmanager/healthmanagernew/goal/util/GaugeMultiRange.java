/*
 * Holds one numeric range as a start and end value, stored unchanged with no ordering check.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.goal.util;

public class GaugeMultiRange {
    public double bmiStartValue;
    public double bmiEndValue;

    public GaugeMultiRange(double startValue, double endValue) {
        this.bmiStartValue = startValue;
        this.bmiEndValue = endValue;
    }

}
