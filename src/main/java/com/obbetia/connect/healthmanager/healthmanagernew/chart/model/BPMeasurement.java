/*
 * Wraps a blood-pressure record for charting: it copies every field from a BPMeasurements source,
 * exposes the stored date and time strings as Date objects or reformatted text, and turns a goal
 * JSON string into systolic, diastolic and pulse target ranges. The target getters return 0 until
 * setGoalValueInJSON has parsed a goal, and they keep their old values when a later goal is empty.
 * The boolean isAddedManually flag is separate from the inherited string of the same name and
 * changes only through setAddedManually() or setAddedManually(boolean).
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.model;

import android.text.TextUtils;

import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BPMeasurement extends BPMeasurements {
    private static final String TAG = "BPMeasurement";
    /**
     * Public and starts empty; setBPAverageList replaces the reference, so the list passed in is
     * shared, not copied.
     */
    public ArrayList<BPMeasurement> BPAverageList = new ArrayList<>();
    public boolean isEditModeOn;
    /**
     * The six target fields are filled only by setGoalValueInJSON or their setters; a goal that
     * fails parsing partway leaves the earlier keys updated and the later ones unchanged.
     */
    private int systolicTargetMin;
    private int systolicTargetMax;
    private int diastolicTargetMin;
    private int diastolicTargetMax;
    private int pulseTargetMax;
    private int pulseTargetMin;
    private String goalValueInJSON;
    /**
     * True whenever the stored goal string is longer than five characters, even if parsing it then
     * fails.
     */
    private boolean isGoalValueAvailable;
    private boolean isAddedManually;

    private ArrayList<Medication> medications;


    /**
     * Initialize the Object
     */
    public BPMeasurement() {

    }

    /**
     * Initialize the Object
     *
     * @param BPMeasurements source measurement to copy values from
     */
    public BPMeasurement(BPMeasurements BPMeasurements) {
        setBPMeasurements(BPMeasurements);
    }

    /**
     * Set value into the Class
     *
     * @param BPMeasurements source measurement to copy values from
     */
    public void setBPMeasurements(BPMeasurements BPMeasurements) {
        // Copies through the setters one field at a time; a null source throws
        // NullPointerException on the first call.
        setMeasurementID(BPMeasurements.getMeasurementID());
        setMeasurementDate(BPMeasurements.getMeasurementDate());
        setMeasurementTime(BPMeasurements.getMeasurementTime());
        setSystolic(BPMeasurements.getSystolic());
        setDiastolic(BPMeasurements.getDiastolic());
        setPulse(BPMeasurements.getPulse());
        setMAD(BPMeasurements.getMAD());
        // getAddedManually returns text, so this copies only the string form; the boolean
        // isAddedManually field stays as it was until setAddedManually() is called.
        setAddedManually(BPMeasurements.getAddedManually());
        setHeartRhythm(BPMeasurements.getHeartRhythm());
        setComment(BPMeasurements.getComment());
        setRestIndicator(BPMeasurements.getRestIndicator());
        setHeartRhythmDisturbance(BPMeasurements.isHeartRhythmDisturbance());
        setRestingIndicator(BPMeasurements.isRestingIndicator());
        setSource(BPMeasurements.getSource());
        setUpdatedSource(BPMeasurements.getUpdatedSource());
        setDeviceId(BPMeasurements.getDeviceId());
        setBPAverageIdentifier(BPMeasurements.getBPAverageIdentifier());
        setAtrialfibrillation(BPMeasurements.isAtrialfibrillation());
    }

    /**
     * Parses the stored date with the shared year-month-day format and renders it in the caller's
     * format; a stored string that does not match throws ParseException.
     */
    public String getMeasurementDate(SimpleDateFormat outSimpleDateFormat) throws ParseException {
        return outSimpleDateFormat.format(Constants.DATE_FORMAT_YYYYMMDD.parse(super.getMeasurementDate()));
    }

    public String getMeasurementTime(SimpleDateFormat outSimpleDateFormat) throws ParseException {
        // Same as the date variant, but the stored time must match the shared date-and-time
        // format.
        return outSimpleDateFormat.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(super.getMeasurementTime()));
    }

    public Date getDateMeasurementDate() throws ParseException {
        return Constants.DATE_FORMAT_YYYYMMDD.parse(super.getMeasurementDate());
    }

    public Date getDateMeasurementTime() throws ParseException {
        // Builds a new formatter on each call with the default locale and time zone, rather than
        // using the shared constant that getMeasurementTime uses.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(super.getMeasurementTime());
    }

    public void setGoalValueInJSON(GoalSettings goalSettings) {
        // A null GoalSettings becomes an empty string, which clears the availability flag in the
        // overload below.
        setGoalValueInJSON(goalSettings != null ? goalSettings.getGoal() : "");
    }

    public void setGoalValueInJSON(String goalValueInJSON) {
        this.goalValueInJSON = goalValueInJSON;
        // Anything of five characters or fewer counts as no goal; for example "{}" has length 2,
        // so the flag becomes false and no parsing happens.
        if (goalValueInJSON != null && !TextUtils.isEmpty(goalValueInJSON) && this.goalValueInJSON.length() > 5) {
            isGoalValueAvailable = true;
            try {
                // Invalid JSON throws JSONException here, so no targets change, but the flag is
                // already true.
                JSONObject jsonObject = new JSONObject(goalValueInJSON);

                // Key names are collected so each lookup can prefer the PascalCase key and fall
                // back to lowerCamel. Values are read as strings and parsed to int. A non-numeric
                // value throws NumberFormatException, which is handled the same way.
                ArrayList<String> jsonKeys = Utilities.getJsonObjectKeys(jsonObject);

                // keys may also be stored in lower camel case
                systolicTargetMin = Integer.parseInt(jsonObject.getString(jsonKeys.contains("SystolicMin") ? "SystolicMin" : "systolicMin"));
                // If neither spelling of a key exists, getString throws JSONException and the
                // assignments after it are skipped.
                systolicTargetMax = Integer.parseInt(jsonObject.getString(jsonKeys.contains("SystolicMax") ? "SystolicMax" : "systolicMax"));
                diastolicTargetMin = Integer.parseInt(jsonObject.getString(jsonKeys.contains("DiastolicMin") ? "DiastolicMin" : "diastolicMin"));
                diastolicTargetMax = Integer.parseInt(jsonObject.getString(jsonKeys.contains("DiastolicMax") ? "DiastolicMax" : "diastolicMax"));
                pulseTargetMin = Integer.parseInt(jsonObject.getString(jsonKeys.contains("PulseMin") ? "PulseMin" : "pulseMin"));
                pulseTargetMax = Integer.parseInt(jsonObject.getString(jsonKeys.contains("PulseMax") ? "PulseMax" : "pulseMax"));
            } catch (JSONException | NumberFormatException e) {
                // Errors are only logged; the caller gets no signal and isGoalValueAvailable stays
                // true.
                App.error(TAG, "setGoalValueInJSON", e);
            }
        } else {
            // Targets are not reset here, so values from an earlier goal remain readable through
            // the getters.
            isGoalValueAvailable = false;
        }
    }
    /**
     * Derives the boolean from the inherited string: "true" in any letter case or "1" gives true,
     * while null, empty, "0" or "yes" give false.
     */
    public void setAddedManually() {
        try {
            isAddedManually = !TextUtils.isEmpty(getAddedManually()) && (Boolean.parseBoolean(getAddedManually()) || getAddedManually().equalsIgnoreCase("1"));
        } catch (Exception e) {
            // On any exception the flag keeps its previous value.
            App.error(TAG, "setAddedManually", e);
        }
    }
    public int getDiastolicTargetMax() {
        return diastolicTargetMax;
    }

    public void setDiastolicTargetMax(int diastolicTargetMax) {
        this.diastolicTargetMax = diastolicTargetMax;
    }

    public int getDiastolicTargetMin() {
        return diastolicTargetMin;
    }

    public void setDiastolicTargetMin(int diastolicTargetMin) {
        this.diastolicTargetMin = diastolicTargetMin;
    }

    public ArrayList<BPMeasurement> getBPAverageList() {
        return BPAverageList;
    }

    public void setBPAverageList(ArrayList<BPMeasurement> BPAverageList) {
        this.BPAverageList = BPAverageList;
    }

    public String getGoalValueInJSON() {
        return goalValueInJSON;
    }

    public int getPulseTargetMax() {
        return pulseTargetMax;
    }

    public void setPulseTargetMax(int pulseTargetMax) {
        this.pulseTargetMax = pulseTargetMax;
    }

    public int getPulseTargetMin() {
        return pulseTargetMin;
    }

    public void setPulseTargetMin(int pulseTargetMin) {
        this.pulseTargetMin = pulseTargetMin;
    }

    public int getSystolicTargetMax() {
        return systolicTargetMax;
    }

    public void setSystolicTargetMax(int systolicTargetMax) {
        this.systolicTargetMax = systolicTargetMax;
    }

    public int getSystolicTargetMin() {
        return systolicTargetMin;
    }

    public void setSystolicTargetMin(int systolicTargetMin) {
        this.systolicTargetMin = systolicTargetMin;
    }

    public boolean isGoalValueAvailable() {
        return isGoalValueAvailable;
    }

    public boolean isAddedManually() {
        return isAddedManually;
    }

    /**
     * Overrides the derived value directly, without touching the inherited string.
     */
    public void setAddedManually(boolean addedManually) {
        isAddedManually = addedManually;
    }

    public ArrayList<Medication> getMedications() {
        return medications;
    }

    /**
     * Medications stay null until this is called.
     */
    public void setMedications(ArrayList<Medication> medications) {
        this.medications = medications;
    }
}
