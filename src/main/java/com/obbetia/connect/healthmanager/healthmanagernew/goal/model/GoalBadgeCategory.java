/*
 * Holds one titled group of health readings for goal badges: a public, nullable field for each
 * measurement kind, a scale long-term goal, a measurement timestamp string and a tab title. The
 * constructor sets only the tab title. Every other reference field starts null, and the flag
 * starts false. Nothing in this class reads or changes any field after construction, so the object
 * is filled and checked by direct field access.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.goal.model;

import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ASMeasurements;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.BGMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.BPMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ECGMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.POMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.PulseMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ScaleMeasurements;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.SleepMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.TempMeasurement;

public class GoalBadgeCategory {

    /**
     * Starts false and is never set inside this class; its value means whatever the code that
     * assigns it decides.
     */
    public boolean isGoalBadgeCategorySet = false;
    public BPMeasurement BloodPressure;
    public SleepMeasurement Sleep;
    public ScaleMeasurements Scale;
    public ASMeasurements Activity;
    public BGMeasurement BloodGlucose;
    public POMeasurement PulseOximeter;
    public TempMeasurement Temperature;
    public PulseMeasurement Pulse;
    public ECGMeasurement Ecg;
    public WaterMeasurements Water;
    public ScaleLongTermGoal ScaleLongTermGoal;
    public String measurementDateTime;
    public String measurementTabDateTitle;

    public GoalBadgeCategory(String measurementTabDateTitle){
        this.measurementTabDateTitle = measurementTabDateTitle;
    }
}
