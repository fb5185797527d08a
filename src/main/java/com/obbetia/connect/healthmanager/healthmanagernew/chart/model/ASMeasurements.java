/*
 * Adapts an activity measurement into a chart model. It copies every field from an ASMeasurement,
 * keeps its own detail id apart from the superclass, parses a steps goal out of goal-settings JSON
 * and offers date and time parsing helpers. The copy constructor runs setASMeasurements, which
 * first routes the nested detail through the overridden setASMeasurementDetail and then overwrites
 * fields with the measurement's own values. Goal parsing sets the availability flag and
 * GoalTargetSteps together; medications and the edit-mode flag are only held for callers.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.model;

import android.text.TextUtils;

import com.obbetia.connect.healthmanager.core.json.ASMeasurement;
import com.obbetia.connect.healthmanager.core.json.ASMeasurementDetail;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ASMeasurements extends ASMeasurement {
    public static final String STEPS = "Steps";
    public static final String CALORIE = "Calorie";
    public static final String DISTANCE = "Distance";
    public static final String DURATION = "Duration";

    private int GoalTargetSteps;
    private String goalValueInJSON;
    private boolean isGoalValueAvailable;
    private static final String TAG = ASMeasurements.class.getSimpleName();
    /**
     * Reads and writes of the detail id go through the overridden getter and setter, so the id
     * lives in this field rather than in the superclass.
     */
    private int ASMeasurementDetailId;
    private ArrayList<Medication> medications;
    private GoalSettings goalSettings;
    public boolean isEditModeOn = false;

    public ASMeasurements() {

    }

    public ASMeasurements(ASMeasurement measurement) {
        setASMeasurements(measurement);
    }


    /**
     * When a detail is given, its comment, detail id and time are copied onto this measurement
     * before the superclass stores the detail; a null detail goes straight to the superclass.
     */
    @Override
    public void setASMeasurementDetail(ASMeasurementDetail asMeasurementDetail) {
        if (asMeasurementDetail != null) {
            ASMeasurements.this.setComment(asMeasurementDetail.getComment());
            ASMeasurements.this.setASMeasurementDetailId(asMeasurementDetail.getASMeasurementDetailId());
            ASMeasurements.this.setMeasurementTime(asMeasurementDetail.getMeasurementTime());
        }
        super.setASMeasurementDetail(asMeasurementDetail);
    }

    public void setASMeasurements(ASMeasurement measurement) {
        // Order matters here: the nested detail is applied first, so the measurement's own detail
        // id, time and comment set below replace what the detail copied in.
        setASMeasurementDetail(measurement.getASMeasurementDetail());
        setASMeasurementDetails(measurement.getASMeasurementDetails());
        setASMeasurementDetailId(measurement.getASMeasurementDetailId());
        setASMeasurementId(measurement.getASMeasurementId());
        setUserId(measurement.getUserId());
        setMeasurementDate(measurement.getMeasurementDate());
        setMeasurementTime(measurement.getMeasurementTime());
        setDeviceId(measurement.getDeviceId());
        setUpdatedSource(measurement.getUpdatedSource());
        setDeletedDate(measurement.getDeletedDate());
        setTotalSteps(measurement.getTotalSteps());
        setComment(measurement.getComment());
        // Total, normal and intensive durations are divided by 60 on the way in, so 1800 becomes
        // 30.
        setTotalDuration(measurement.getTotalDuration() / 60);
        setMeasurementTimeStamp(measurement.getMeasurementTimeStamp());
        setCreatedDate(measurement.getCreatedDate());
        setUpdatedDate(measurement.getUpdatedDate());
        setGlobalTime(measurement.getGlobalTime());
        setSource(measurement.getSource());
        setTotalDistanceKm(measurement.getTotalDistanceKm());
        setMeasurementDate(measurement.getMeasurementDate());
        setNormalDuration(measurement.getTotalNormalDuration() / 60);
        setTotalIntensiveDuration(measurement.getTotalIntensiveDuration() / 60);
        setTotalDistanceMiles(measurement.getTotalDistanceMiles());
        setTotalNormalDistanceKm(measurement.getTotalNormalDistanceKm());
        setTotalNormalDistanceMiles(measurement.getTotalNormalDistanceMiles());
        setDailyCalConsumption(measurement.getDailyCalConsumption());
    }

    public String getMeasurementDate(SimpleDateFormat report_date_format) throws ParseException {
        return report_date_format.format(Constants.DATE_FORMAT_YYYYMMDD.parse(super.getMeasurementDate()));
    }

    /**
     * Parses the stored time with DATE_FORMAT_YYYYMMDD_HHMMSS and reformats it with the caller's
     * pattern; throws ParseException on a mismatch.
     */
    public String getMeasurementTime(SimpleDateFormat date_format) throws ParseException {
        return date_format.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(super.getMeasurementTime()));
    }

    /**
     * Unlike getMeasurementDate(SimpleDateFormat), this parses the date string with a
     * date-and-time pattern, so a date without a time part throws ParseException.
     */
    public Date getmeasurementDate() throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.parse(super.getMeasurementDate());
    }


    public void setGoalValueInJSON(String goalValueInJSON) {
        this.goalValueInJSON = goalValueInJSON;
        // Null, empty or two-character strings such as an empty object mean no goal, and
        // GoalTargetSteps keeps its previous value.
        if (TextUtils.isEmpty(goalValueInJSON) || this.goalValueInJSON.length() <= 2) {
            setGoalValueAvailable(false);

        } else {
            setGoalValueAvailable(true);
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(goalValueInJSON);
                // Reads "StepsGoal", so {"StepsGoal":10000} gives 10000. A parse failure is logged
                // while the flag stays true.
                GoalTargetSteps = jsonObject.getInt("StepsGoal");
            } catch (JSONException e) {
                App.error(TAG, "setGoalValueInJSON", e);
            }
        }
    }

    public void setGoalValueInJSON(GoalSettings goalSettings) {
        // Keeps the settings object for getGoalSettings, then parses its goal string; null
        // settings count as no goal.
        this.goalSettings = goalSettings;
        String goalValuesInJSON = "";
        if (goalSettings != null) {
            goalValuesInJSON = goalSettings.getGoal();
        }
        setGoalValueInJSON(goalValuesInJSON);
    }


    @Override
    public int getASMeasurementDetailId() {
        return ASMeasurementDetailId;
    }

    public GoalSettings getGoalSettings() {
        return goalSettings;
    }

    public int getGoalTargetSteps() {
        return GoalTargetSteps;
    }

    public String getGoalValueInJSON() {
        return goalValueInJSON;
    }

    public ArrayList<Medication> getMedications() {
        return medications;
    }

    public boolean isGoalValueAvailable() {
        return isGoalValueAvailable;
    }

    @Override
    public void setASMeasurementDetailId(int ASMeasurementDetailId) {
        this.ASMeasurementDetailId = ASMeasurementDetailId;
    }

    public void setGoalTargetSteps(int goalTargetSteps) {
        GoalTargetSteps = goalTargetSteps;
    }

    public void setGoalValueAvailable(boolean isGoalValueAvailable) {
        this.isGoalValueAvailable = isGoalValueAvailable;
    }

    public void setMedications(ArrayList<Medication> medications) {
        this.medications = medications;
    }


}
