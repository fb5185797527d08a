/*
 * Extends a glucose measurement with chart-side state: target ranges in mg/dL and mmol/L parsed
 * from goal-settings JSON, a manual-entry flag derived from the stored string, medications and
 * date helpers. setBGMeasurements copies the base fields from another measurement, and the copy
 * constructor uses it. Goal settings pass through setGoalValueInJSON(GoalSettings) into the string
 * overload, which sets the availability flag and the four target values.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.model;

import android.text.TextUtils;

import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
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

public class BGMeasurement extends GlucoseMeasurements {
    private boolean isGoalValueAvailable;
    private String goalValueInJSON;
    private static final String TAG = BGMeasurement.class.getSimpleName();
    public boolean isEditModeOn = false;
    private boolean isAddedManually;
    private ArrayList<Medication> medications;
    /**
     * The MGDL pair is returned by getGlucoseTargetMin and getGlucoseTargetMax, and the MMOL pair
     * by the MMOL getters.
     */
    private float glucoseTargetMinMGDL, glucoseTargetMaxMGDL, glucoseTargetMinMMOL, glucoseTargetMaxMMOL;

    public BGMeasurement() {

    }

    public String getMeasurementDate(SimpleDateFormat report_date_format) throws ParseException {
        return report_date_format.format(Constants.DATE_FORMAT_YYYYMMDD.parse(super.getMeasurementDate()));
    }

    /**
     * Parses the stored time string, not the date, with DATE_FORMAT_YYYYMMDD_HHMMSS and formats it
     * with the caller's pattern.
     */
    public String getMeasurementTime(SimpleDateFormat report_date_format) throws ParseException {
        return report_date_format.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(super.getMeasurementTime()));
    }

    public BGMeasurement(GlucoseMeasurements measurement) {
        setBGMeasurements(measurement);
    }

    /**
     * measurement must not be null; each listed field is copied as-is, with no unit conversion.
     */
    public void setBGMeasurements(GlucoseMeasurements measurement) {
        setUserId(measurement.getUserId());
        setMeasurementDate(measurement.getMeasurementDate());
        setMeasurementTime(measurement.getMeasurementTime());
        setBreadUnits(measurement.getBreadUnits());
        setGlucoseMeasurementID(measurement.getGlucoseMeasurementID());
        setComment(measurement.getComment());
        setInsulin(measurement.getInsulin());
        sethBA1c(measurement.gethBA1c());
        setInsulinLong(measurement.getInsulinLong());
        setMarking(measurement.getMarking());
        setMeasurementTimeWithDate(measurement.getMeasurementTimeWithDate());
        setSugarLevelMgDL(measurement.getSugarLevelMgDL());
        setSugarLevelMMOLL(measurement.getSugarLevelMMOLL());
        setSequenceNumber(measurement.getSequenceNumber());
    }

    public Date getDateMeasurementDate() throws ParseException {
        return Constants.DATE_FORMAT_YYYYMMDD.parse(super.getMeasurementDate());
    }

    /**
     * Parses the time field with a date-and-time pattern, so the stored string must hold both
     * parts.
     */
    public Date getDateMeasurementTime() throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.parse(super.getMeasurementTime());
    }

    public void setAddedManually() {
        try {
            // The stored string counts as true when Boolean.parseBoolean accepts it (any case of
            // "true") or it equals "1". So "TRUE" and "1" give true, while "yes", "0", null or
            // empty give false. Any exception is logged and leaves the flag unchanged.
            setAddedManually(!TextUtils.isEmpty(getAddedManually()) && (Boolean.parseBoolean(getAddedManually()) || getAddedManually().equalsIgnoreCase("1")));
        } catch (Exception e) {
            App.error(TAG, "setAddedManually", e);
        }
    }

    public void setGoalValueInJSON(GoalSettings goalSettings) {
        // Unlike the activity models, this does not keep the settings object; null settings become
        // an empty goal.
        String goalValuesInJSON = "";
        if (goalSettings != null) {
            goalValuesInJSON = goalSettings.getGoal();
        }
        setGoalValueInJSON(goalValuesInJSON);
    }

    public void setGoalValueInJSON(String goalValueInJSON) {
        this.goalValueInJSON = goalValueInJSON;
        // Strings of five characters or fewer count as no goal and leave the targets at their
        // earlier values.
        if (TextUtils.isEmpty(goalValueInJSON) || this.goalValueInJSON.length() <= 5) {
            setGoalValueAvailable(false);

        } else {
            setGoalValueAvailable(true);
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(goalValueInJSON);

                // Each bound is read as a string and then parsed, so "SugarLevelMgdLMin":"70"
                // gives 70.0. Targets are assigned one at a time, so a missing key leaves earlier
                // ones updated and later ones old. A JSONException is logged while the flag stays
                // true, and a non-numeric string throws NumberFormatException out of the method.
                glucoseTargetMinMGDL = Float.parseFloat(jsonObject.getString("SugarLevelMgdLMin"));
                glucoseTargetMaxMGDL = Float.parseFloat(jsonObject.getString("SugarLevelMgDLMax"));
                glucoseTargetMinMMOL = Float.parseFloat(jsonObject.getString("SugarLevelMmollMin"));
                glucoseTargetMaxMMOL = Float.parseFloat(jsonObject.getString("SugarLevelMmollMax"));

            } catch (JSONException e) {
                App.error(TAG, "setGoalValueInJSON", e);
            }
        }
    }

    public float getGlucoseTargetMax() {
        return glucoseTargetMaxMGDL;
    }

    public float getGlucoseTargetMaxMMOL() {
        return glucoseTargetMaxMMOL;
    }

    public float getGlucoseTargetMin() {
        return glucoseTargetMinMGDL;
    }

    public float getGlucoseTargetMinMMOL() {
        return glucoseTargetMinMMOL;
    }

    public String getGoalValueInJSON() {
        return goalValueInJSON;
    }

    public ArrayList<Medication> getMedications() {
        return medications;
    }

    public boolean isAddedManually() {
        return isAddedManually;
    }

    public boolean isGoalValueAvailable() {
        return isGoalValueAvailable;
    }

    public void setAddedManually(boolean isAddedManually) {
        this.isAddedManually = isAddedManually;
    }

    /**
     * These setters take whole numbers and store them as floats.
     */
    public void setGlucoseTargetMax(int glucoseTargetMax) {
        this.glucoseTargetMaxMGDL = glucoseTargetMax;
    }

    public void setGlucoseTargetMaxMMOL(int glucoseTargetMax) {
        this.glucoseTargetMaxMMOL = glucoseTargetMax;
    }

    public void setGlucoseTargetMin(int glucoseTargetMin) {
        this.glucoseTargetMinMGDL = glucoseTargetMin;
    }

    public void setGlucoseTargetMinMMOL(int glucoseTargetMin) {
        this.glucoseTargetMinMMOL = glucoseTargetMin;
    }

    public void setGoalValueAvailable(boolean isGoalValueAvailable) {
        this.isGoalValueAvailable = isGoalValueAvailable;
    }

    public void setMedications(ArrayList<Medication> medications) {
        this.medications = medications;
    }
}
