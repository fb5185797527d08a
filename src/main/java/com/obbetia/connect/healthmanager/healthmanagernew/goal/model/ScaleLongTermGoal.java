/*
 * Holds one long-term weight goal as plain fields, filled through setters and read back through
 * getters, with no checks or derived values between them. The dates stay strings exactly as set,
 * and every weight is a float with no unit attached. getDisplayWeightValue formats any weight
 * passed to it, not only the stored ones.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.goal.model;

import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;

/**
 * The long-term weight goal shown on the goal badges: its period, the goal weight, the weight it
 * started from and the latest weight measured in the period.
 */
public class ScaleLongTermGoal {

    private String startDate;
    private String endDate;
    private float goalWeight;
    private float baseMeasurementWeight;
    private float longTermLastMeasurementWeight;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public float getGoalWeight() {
        return goalWeight;
    }

    public void setGoalWeight(float goalWeight) {
        this.goalWeight = goalWeight;
    }

    public float getBaseMeasurementWeight() {
        return baseMeasurementWeight;
    }

    public void setBaseMeasurementWeight(float baseMeasurementWeight) {
        this.baseMeasurementWeight = baseMeasurementWeight;
    }

    public float getLongTermLastMeasurementWeight() {
        return longTermLastMeasurementWeight;
    }

    public void setLongTermLastMeasurementWeight(float longTermLastMeasurementWeight) {
        this.longTermLastMeasurementWeight = longTermLastMeasurementWeight;
    }

    /**
     * A weight of the goal as the goal screens show it: one decimal, with the default locale's
     * separators, as the screens' own one-precision format.
     */
    public String getDisplayWeightValue(Fragment fragment, float weightValue) {
        // The no-argument DecimalFormat takes the default locale's pattern, which groups
        // thousands, so 1234.56f becomes "1,234.6" in an English locale.
        DecimalFormat format = new DecimalFormat();
        // The minimum of one fraction digit keeps whole values aligned with the rest, so 70f shows
        // as "70.0" rather than "70".
        format.setMinimumFractionDigits(1);
        format.setMaximumFractionDigits(1);
        return format.format(weightValue);
    }
}
