package com.obbetia.connect.healthmanager.healthmanagernew.goal.model;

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
}
