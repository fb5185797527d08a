/*
 * Wraps an ECG record for charting: it copies every field from an ECGMeasurements source, exposes
 * the stored date and time as Date objects or reformatted text, and reads a goal JSON string into
 * minimum and maximum ECG targets. The string-formatting date methods parse through the Date
 * getters, so both rely on the same shared formats from Constants. The targets hold 0 until
 * setGoalValueInJSON parses a goal, and they keep their values when a later goal is empty.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.model;

import android.text.TextUtils;

import com.obbetia.connect.healthmanager.core.json.ECGMeasurements;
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

public class ECGMeasurement extends ECGMeasurements {

    private static final String TAG = "ECGMeasurement";
    /**
     * Public and starts empty; setECGAverageList replaces the reference rather than copying the
     * list.
     */
    public ArrayList<ECGMeasurement> ECGAverageList = new ArrayList<>();
    public boolean isEditModeOn;
    /**
     * Filled by setGoalValueInJSON or their setters; when EcgMin parses but EcgMax fails, the
     * minimum is new and the maximum keeps its old value.
     */
    private int ecgTargetMin;
    private int ecgTargetMax;
    private String goalValueInJSON;
    /**
     * True whenever the goal string is longer than five characters, even if parsing fails;
     * setGoalValueAvailable can also set it directly.
     */
    private boolean isGoalValueAvailable;
    private ArrayList<Medication> medications;

    /**
     * Initialize the Object
     */
    public ECGMeasurement() {

    }

    /**
     * Initialize the Object
     *
     * @param ECGMeasurements source measurement to copy values from
     */
    public ECGMeasurement(ECGMeasurements ECGMeasurements) {
        setECGMeasurements(ECGMeasurements);
    }

    /**
     * Set value into the Class
     *
     * @param ECGMeasurements source measurement to copy values from
     */
    public void setECGMeasurements(ECGMeasurements ECGMeasurements) {
        // Copies through the setters one field at a time; a null source throws
        // NullPointerException on the first call.
        setECGMeasurementID(ECGMeasurements.getECGMeasurementID());
        setUserId(ECGMeasurements.getUserId());
        setMeasurementDate(ECGMeasurements.getMeasurementDate());
        setMeasurementTime(ECGMeasurements.getMeasurementTime());
        setHeartRateBpm(ECGMeasurements.getHeartRateBpm());
        setRawData(ECGMeasurements.getRawData());
        setUpdatedRawData(ECGMeasurements.getUpdatedRawData());
        setIncludeInGraph(ECGMeasurements.isIncludeInGraph());
        setAddedManually(ECGMeasurements.isAddedManually());
        setUpdatedManually(ECGMeasurements.isUpdatedManually());
        setDeviceId(ECGMeasurements.getDeviceId());
        setComment(ECGMeasurements.getComment());
        setCreatedDate(ECGMeasurements.getCreatedDate());
        setUpdatedDate(ECGMeasurements.getUpdatedDate());
        setDeleted(ECGMeasurements.isDeleted());
        setDeletedDate(ECGMeasurements.getDeletedDate());
        setGlobalTime(ECGMeasurements.getGlobalTime());
        setSource(ECGMeasurements.getSource());
        setUpdatedSource(ECGMeasurements.getUpdatedSource());
        setIsRhythmDetected(ECGMeasurements.getIsRhythmDetected());
        setIsWaveFormDetected(ECGMeasurements.getIsWaveFormDetected());
        setIsPauseDetected(ECGMeasurements.getIsPauseDetected());
        setIsHeartRateFast(ECGMeasurements.getIsHeartRateFast());
        setIsHeartRateSlow(ECGMeasurements.getIsHeartRateSlow());
        setIsDisplayOk(ECGMeasurements.getIsDisplayOk());
        setIsErrorDisplayed(ECGMeasurements.getIsErrorDisplayed());
        setDuration(ECGMeasurements.getDuration());
        setIsAfibDetected(ECGMeasurements.getIsAfibDetected());
        setMeasurementTimeStamp(ECGMeasurements.getMeasurementTimeStamp());
    }

    public String getMeasurementDate(SimpleDateFormat outSimpleDateFormat) throws ParseException {
        // Delegates to getDateMeasurementDate, so a stored date that does not match the shared
        // format throws ParseException before any formatting.
        return outSimpleDateFormat.format(getDateMeasurementDate());
    }

    public String getMeasurementTime(SimpleDateFormat outSimpleDateFormat) throws ParseException {
        return outSimpleDateFormat.format(getDateMeasurementTime());
    }

    public Date getDateMeasurementDate() throws ParseException {
        return Constants.DATE_FORMAT_YYYYMMDD.parse(super.getMeasurementDate());
    }

    public Date getDateMeasurementTime() throws ParseException {
        // Uses the shared date-and-time format; the stored time string must match it or
        // ParseException is thrown.
        return Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(super.getMeasurementTime());
    }

    public void setGoalValueInJSON(GoalSettings goalSettings) {
        // A null GoalSettings becomes an empty string, which clears the availability flag in the
        // overload below.
        setGoalValueInJSON(goalSettings != null ? goalSettings.getGoal() : "");
    }

    public void setGoalValueInJSON(String goalValueInJSON) {
        this.goalValueInJSON = goalValueInJSON;
        // TextUtils.isEmpty also treats null as empty; a value of five characters or fewer, such
        // as "{}" with length 2, counts as no goal.
        if (!TextUtils.isEmpty(goalValueInJSON) && this.goalValueInJSON.length() > 5) {
            isGoalValueAvailable = true;
            try {
                // Invalid JSON throws JSONException here, leaving both targets unchanged while the
                // flag is already true.
                JSONObject jsonObject = new JSONObject(goalValueInJSON);
                // Only the exact keys "EcgMin" and "EcgMax" are read. A missing key throws
                // JSONException, which is logged while the flag stays true. A non-numeric value
                // throws NumberFormatException, which is handled the same way.
                ecgTargetMin = Integer.parseInt(jsonObject.getString("EcgMin"));
                ecgTargetMax = Integer.parseInt(jsonObject.getString("EcgMax"));
            } catch (JSONException | NumberFormatException e) {
                // Failures are only logged, so callers should not treat isGoalValueAvailable as
                // proof that the targets were parsed.
                App.error(TAG, "setGoalValueInJSON", e);
            }
        } else {
            // Targets are not reset, so values from an earlier goal stay readable.
            isGoalValueAvailable = false;
        }
    }

    public int getEcgTargetMax() {
        return ecgTargetMax;
    }

    public void setEcgTargetMax(int ecgTargetMax) {
        this.ecgTargetMax = ecgTargetMax;
    }

    public int getEcgTargetMin() {
        return ecgTargetMin;
    }

    public void setEcgTargetMin(int ecgTargetMin) {
        this.ecgTargetMin = ecgTargetMin;
    }

    public ArrayList<ECGMeasurement> getECGAverageList() {
        return ECGAverageList;
    }

    public void setECGAverageList(ArrayList<ECGMeasurement> ECGAverageList) {
        this.ECGAverageList = ECGAverageList;
    }

    public boolean isGoalValueAvailable() {
        return isGoalValueAvailable;
    }

    /**
     * Changes the flag alone; the stored JSON and the targets are left as they are.
     */
    public void setGoalValueAvailable(boolean goalValueAvailable) {
        isGoalValueAvailable = goalValueAvailable;
    }

    public ArrayList<Medication> getMedications() {
        return medications;
    }

    public void setMedications(ArrayList<Medication> medications) {
        this.medications = medications;
    }

    public boolean isEditModeOn() {
        return isEditModeOn;
    }

    /**
     * The field is also public, so callers may read or write it without this accessor.
     */
    public void setEditModeOn(boolean editModeOn) {
        isEditModeOn = editModeOn;
    }
}
