/*
 * Wraps a sleep record for chart screens. The constructor copies every listed field from a base
 * SleepMeasurements, and this class adds medications, an edit-mode flag and a sleep goal in
 * minutes parsed from a JSON goal string. Date helpers reparse the stored date or datetime string
 * with the date-and-time pattern and render it in the caller's format. setGoalSettings passes the
 * goal string to setGoalValueInJSON, which sets the flag that isGoalValueAvailable() returns.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.model;

import android.text.TextUtils;

import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.json.SleepMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SleepMeasurement extends SleepMeasurements {
    private static final String TAG = SleepMeasurement.class.getSimpleName();

    private String goalValueInJSON;
    private boolean isGoalValueAvailable;
    /**
     * Holds the minutes read from the "SleepGoal" key. It stays 0 until a goal parses and is not
     * reset when the goal becomes unavailable.
     */
    private int goalSleepMinuteValue;
    public boolean isEditModeOn;
    private ArrayList<Medication> medications;
    private GoalSettings goalSettings;

    public SleepMeasurement () {

    }

    /**
     * A null argument is allowed and leaves every field at its default; a non-null one is copied
     * through setSleepeasurements.
     */
    public SleepMeasurement(SleepMeasurements sleepMeasurements){
        if (sleepMeasurements != null) {
            setSleepeasurements(sleepMeasurements);
        }
    }

    /**
     * Copies the base fields only, leaving the goal, medication and edit-mode state here
     * untouched. Unlike the constructor, this method does not check for null.
     */
    public void setSleepeasurements(SleepMeasurements sleepMeasurement) {
        setSleepDetailId(sleepMeasurement.getSleepDetailId());
        setSleepMasterId(sleepMeasurement.getSleepMasterId());
        setByteValue(sleepMeasurement.getByteValue());
        setSleepMode(sleepMeasurement.getSleepMode());
        setDeviceId(sleepMeasurement.getDeviceId());
        setUserId(sleepMeasurement.getUserId());
        setTotalSleep(sleepMeasurement.getTotalSleep());
        setDeepSleep(sleepMeasurement.getDeepSleep());
        setLightSleep(sleepMeasurement.getLightSleep());
        setAwake(sleepMeasurement.getAwake());
        setGoalSleep(sleepMeasurement.getGoalSleep());
        setRevision(sleepMeasurement.getRevision());
        setComment(sleepMeasurement.getComment());
        setDatetime(sleepMeasurement.getDatetime());
        setCreatedDate(sleepMeasurement.getCreatedDate());
        setGlobalTime(sleepMeasurement.getGlobalTime());
        setDate(sleepMeasurement.getDate());
        setUpdatedDate(sleepMeasurement.getUpdatedDate());
        setDeletedDate(sleepMeasurement.getDeletedDate());
        setSource(sleepMeasurement.getSource());
        setIncludeInGraph(sleepMeasurement.isIncludeInGraph());
        setIsAddedManually(sleepMeasurement.isIsAddedManually());
        setUpdatedSource(sleepMeasurement.getUpdatedSource());
        setIsUpdatedManually(sleepMeasurement.isIsUpdatedManually());
        setIsDeleted(sleepMeasurement.isIsDeleted());
        setIsPartiallyTransferData(sleepMeasurement.isIsPartiallyTransferData());
    }

    /**
     * Both this and getTime parse with the date-and-time pattern, so getDate() must hold a full
     * timestamp, not just a date.
     */
    public String getDate(SimpleDateFormat sdf) throws ParseException {
        return sdf.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(super.getDate()));
    }

    public String getTime(SimpleDateFormat sdf) throws ParseException {
        return sdf.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(super.getDatetime()));
    }

    /**
     * Builds a new formatter on each call, with the default locale and time zone.
     */
    public Date getMeasurementDate() throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(super.getDate());
    }

    /**
     * Null settings become an empty string, which clears the flag. The settings object itself is
     * not stored.
     */
    public void setGoalSettings(GoalSettings goalSettings) {
        setGoalValueInJSON(goalSettings != null ? goalSettings.getGoal() : "");
    }

    @Override
    public void setGoalValueInJSON(String goalValueInJSON) {
        this.goalValueInJSON = goalValueInJSON;
        // Any string longer than one character counts as a goal, and the flag is set before
        // parsing. On a JSON error or a non-integer "SleepGoal" the previous minute value stays.
        if (!TextUtils.isEmpty(goalValueInJSON) && this.goalValueInJSON.length() > 1) {
            isGoalValueAvailable = true;
            try {
                goalSleepMinuteValue = Integer.parseInt(new JSONObject(goalValueInJSON).getString("SleepGoal"));
            } catch (JSONException | NumberFormatException e) {
                App.error(TAG, "setGoalValueInJSON", e);
            }
        } else {
            isGoalValueAvailable = false;
        }
    }

    /**
     * Read this only when isGoalValueAvailable() is true, because the value can survive from an
     * earlier goal.
     */
    public int getGoalSleepMinuteValue() {
        return goalSleepMinuteValue;
    }

    public ArrayList<Medication> getMedications() {
        return medications;
    }

    public void setMedications(ArrayList<Medication> medications) {
        this.medications = medications;
    }

    @Override
    public boolean isGoalValueAvailable() {
        return isGoalValueAvailable;
    }

    /**
     * Sets the flag directly, leaving the goal minutes and the raw string as they are.
     */
    public void setGoalValueAvailable(boolean goalValueAvailable) {
        isGoalValueAvailable = goalValueAvailable;
    }
}
