/*
 * Wraps a scale reading for chart and list screens. A constructor or setScaleMeasurements copies
 * every listed field from a base ScaleMeasurement, and the extra state here adds goal weight
 * targets parsed from a JSON string, a trend marker, first and last chart values, settings objects
 * and attached medications. Date helpers reparse the stored date and time strings with fixed
 * patterns. The weight helpers pick kilograms or pounds from a global unit setting, and pick a
 * one- or two-precision formatter from a fragment according to the device id. The boolean
 * manual-entry flag is derived separately, by calling setAddedManually() after the copy.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.model;

import android.text.TextUtils;

import com.obbetia.connect.healthmanager.core.json.AdvancedScaleSettings;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.dalnenor.bleapi.enums.Enumeration;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ScaleMeasurements extends ScaleMeasurement {

    /**
     * The log tag uses the parent class's simple name, so messages from this class appear under
     * the parent's name.
     */
    private static final String TAG = ScaleMeasurement.class.getSimpleName();

    /**
     * Null until setTrandeValue is called; nothing in this class derives it.
     */
    private ScaleMeasurements.TrandeValue trandeValue;

    /**
     * Holds the raw string last passed to goalValueInJSON, kept even when it is too short to count
     * as a goal.
     */
    private String goalValueInJSON;
    /**
     * Public and also returned by isGoalValueAvailable(); writing the field directly bypasses the
     * parsing that normally sets it.
     */
    public boolean isGoalValueAvailable;
    public boolean isEditModeOn;
    /**
     * Both targets come from one goal JSON string; each stays 0 until a goal is parsed, and
     * getWeightTarget returns one of them.
     */
    private float weightTargetKG;
    private float weightTargetLB;

    private boolean isGoalAchieved;
    /**
     * Derived from the inherited string value only by setAddedManually(); the copy in
     * setScaleMeasurements leaves it unchanged.
     */
    private boolean isAddedManually;

    /**
     * Plain holders filled by callers; nothing in this class computes them.
     */
    private float firstMeasurement;
    private float lastMeasurement;

    private AdvancedScaleSettings advancedScaleSettings;
    private GoalSettings goalSettings;

    private ArrayList<Medication> medications;

    public ScaleMeasurements() {

    }

    /**
     * A null argument throws NullPointerException, since the copy reads from it directly.
     */
    public ScaleMeasurements(ScaleMeasurement scaleMeasurement) {
        setScaleMeasurements(scaleMeasurement);
    }

    /**
     * Copies the base fields onto this object; the extra state here (goal, trend, settings,
     * medications, isAddedManually) keeps its old values. The string from getAddedManually goes to
     * the inherited setter, because this class only declares no-argument and boolean overloads, so
     * call setAddedManually() afterwards to refresh the boolean.
     */
    public void setScaleMeasurements(ScaleMeasurement scaleMeasurement) {
        setScaleMeasurementID(scaleMeasurement.getScaleMeasurementID());
        setMeasurementDate(scaleMeasurement.getMeasurementDate());
        setMeasurementTime(scaleMeasurement.getMeasurementTime());
        setWeightKg(scaleMeasurement.getWeightKg());
        setWeightPound(scaleMeasurement.getWeightPound());
        setBodyFatPct(scaleMeasurement.getBodyFatPct());
        setBodyFatPctUpper(scaleMeasurement.getBodyFatPctUpper());
        setBodyFatPctLower(scaleMeasurement.getBodyFatPctLower());
        setWaterPct(scaleMeasurement.getWaterPct());
        setMusclePct(scaleMeasurement.getMusclePct());
        setMusclePctUpper(scaleMeasurement.getMusclePctUpper());
        setMusclePctLower(scaleMeasurement.getMusclePctLower());
        setBoneMassKg(scaleMeasurement.getBoneMassKg());
        setBoneMassPound(scaleMeasurement.getBoneMassPound());
        setBMI(scaleMeasurement.getBMI());
        setBMIValue(scaleMeasurement.getBMIValue());
        setBMRKCal(scaleMeasurement.getBMRKCal());
        setAMRKCal(scaleMeasurement.getAMRKCal());
        setActivityGrade(scaleMeasurement.getActivityGrade());
        setIncludeInGraph(scaleMeasurement.getIncludeInGraph());
        setIsAddedManually(scaleMeasurement.getIsAddedManually());
        setIsUpdatedManually(scaleMeasurement.getIsUpdatedManually());
        setDeviceId(scaleMeasurement.getDeviceId());
        setCreatedDate(scaleMeasurement.getCreatedDate());
        setUpdatedDate(scaleMeasurement.getUpdatedDate());
        setDeletedDate(scaleMeasurement.getDeletedDate());
        setRevision(scaleMeasurement.getRevision());
        setIsDeleted(scaleMeasurement.getIsDeleted());
        setGlobalTime(scaleMeasurement.getGlobalTime());
        setRevisionCount(scaleMeasurement.getRevisionCount());
        setIsNewRecord(scaleMeasurement.getIsNewRecord());
        setSource(scaleMeasurement.getSource());
        setAddedManually(scaleMeasurement.getAddedManually());
        setComment(scaleMeasurement.getComment());
        setUpdatedSource(scaleMeasurement.getUpdatedSource());
        setDeviceClientDetails(scaleMeasurement.getDeviceClientDetails());
        setVisceralPct(scaleMeasurement.getVisceralPct());
        setBFLeftArmPct(scaleMeasurement.getBFLeftArmPct());
        setBFRightArmPct(scaleMeasurement.getBFRightArmPct());
        setBFTorsoPct(scaleMeasurement.getBFTorsoPct());
        setBFLeftLegPct(scaleMeasurement.getBFLeftLegPct());
        setBFRightLegPct(scaleMeasurement.getBFRightLegPct());
        setMuscleLeftArmPct(scaleMeasurement.getMuscleLeftArmPct());
        setMuscleRightArmPct(scaleMeasurement.getMuscleRightArmPct());
        setMuscleTorsoPct(scaleMeasurement.getMuscleTorsoPct());
        setMuscleLeftLegPct(scaleMeasurement.getMuscleLeftLegPct());
        setMuscleRightLegPct(scaleMeasurement.getMuscleRightLegPct());
    }

	/**
	 * Parses the stored date string with the date-only pattern and renders it in the caller's
	 * format; text that does not match throws ParseException.
	 */
	public String getMeasurementDate(SimpleDateFormat sdf) throws ParseException {
        return sdf.format(Constants.DATE_FORMAT_YYYYMMDD.parse(super.getMeasurementDate()));
    }

	/**
	 * Uses the date-and-time pattern, so the stored time string must carry a full date as well as
	 * the time.
	 */
	public String getMeasurementTime(SimpleDateFormat sdf) throws ParseException {
		return sdf.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(super.getMeasurementTime()));
	 }
	
	 public Date getDateMeasurementDate() throws ParseException {
		 return Constants.DATE_FORMAT_YYYYMMDD.parse(super.getMeasurementDate());
	 }
	 
	 /**
	  * Builds a new formatter on each call, using the default locale and time zone; the text must
	  * have dashes, a space and 24-hour time.
	  */
	 public Date getDateMeasurementTime() throws ParseException {
		 return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(super.getMeasurementTime());
	 }

    /**
     * The kilogram target is returned when the global unit setting equals the metric constant, and
     * the pound target for any other value.
     */
    public float getWeightTarget() {
        return Constants.METRIC_FORMAT.equals(Constants.METRIC) ? getWeightTargetKG() : getWeightTargetLB();
    }

    /**
     * Reads the inherited string: "true" in any casing or exactly "1" gives true, while null,
     * empty, "0" or other text such as "yes" give false. Any exception is logged and leaves the
     * previous boolean unchanged.
     */
    public void setAddedManually() {
        try {
            isAddedManually = !TextUtils.isEmpty(getAddedManually()) && (Boolean.parseBoolean(getAddedManually()) || getAddedManually().equalsIgnoreCase("1"));
        } catch (Exception e) {
            App.error(TAG, "setAddedManually", e);
        }

    }

    /**
     * Only strings longer than five characters count as a goal, and the flag is set before
     * parsing. WeightPound is read before WeightKG: a missing key throws JSONException, which is
     * logged, so for {"WeightKG":"70"} both targets keep their old values while the flag stays
     * true. A non-numeric value throws NumberFormatException out of this method.
     */
    public void goalValueInJSON(String goalValueInJSON) {
        this.goalValueInJSON = goalValueInJSON;
        if (!TextUtils.isEmpty(goalValueInJSON) && this.goalValueInJSON.length() > 5) {
            isGoalValueAvailable = true;
            try {
                JSONObject returnJSON = new JSONObject(goalValueInJSON);
                if (returnJSON.getString("WeightPound") != null)
                    weightTargetLB = Float.parseFloat(returnJSON.getString("WeightPound"));
                if (returnJSON.getString("WeightKG") != null)
                    weightTargetKG = Float.parseFloat(returnJSON.getString("WeightKG"));
            } catch (JSONException e) {
                App.error(TAG, "setGoalValueInJSON", e);
            }
        } else {
            isGoalValueAvailable = false;
        }
    }

    /**
     * The settings object is stored either way. Null clears the flag but keeps the previous raw
     * string and targets; non-null settings have their goal string parsed through goalValueInJSON.
     */
    public void setGoalSettings(GoalSettings goalSettings) {
        this.goalSettings = goalSettings;
        if (goalSettings != null)
            goalValueInJSON(goalSettings.getGoal());
        else isGoalValueAvailable = false;
    }

    /**
     * Formats the current weight in the globally chosen unit. This object's device id selects the
     * fragment's two-precision or one-precision formatter, and a null fragment throws
     * NullPointerException.
     */
    public String getDisplayWeightValue(HMBaseViewBindingFragment baseFragment) throws ArithmeticException, NumberFormatException, NullPointerException {
        float weightValue = Constants.METRIC_FORMAT.equals(Constants.METRIC) ? getWeightKg() : getWeightPound();
        return (getDeviceId() == Enumeration.Device.BF1000.getValue() ? baseFragment.decimalFormatForTwoPrecision : baseFragment.decimalFormatForOnePrecision).format(weightValue);
    }
    /**
     * Same formatter choice as above, applied to a caller-supplied value instead of the stored
     * weight.
     */
    public String getDisplayWeightValue(HMBaseViewBindingFragment baseFragment, float weightValue) throws ArithmeticException, NumberFormatException, NullPointerException {
        return (getDeviceId() == Enumeration.Device.BF1000.getValue() ? baseFragment.decimalFormatForTwoPrecision : baseFragment.decimalFormatForOnePrecision).format(weightValue);
    }
    /**
     * Static form for callers without an instance, taking the device id as an argument.
     */
    public static String getDisplayWeightValue(HMBaseViewBindingFragment baseFragment, float weightValue, int deviceId) throws ArithmeticException, NumberFormatException, NullPointerException{
        return  (deviceId == Enumeration.Device.BF1000.getValue() ? baseFragment.decimalFormatForTwoPrecision : baseFragment.decimalFormatForOnePrecision).format(weightValue);
    }
    public static String getDisplayWeightValue(HMBaseViewBindingFragment baseFragment, double weightValue, int deviceId) throws ArithmeticException, NumberFormatException, NullPointerException{
        return  (deviceId == Enumeration.Device.BF1000.getValue() ? baseFragment.decimalFormatForTwoPrecision : baseFragment.decimalFormatForOnePrecision).format(weightValue);
    }
    /**
     * Works in reverse: parses display text with the same formatter choice. The result is a Number
     * that may be a Long or a Double, and text with no leading number throws ParseException.
     */
    public static Number getDisplayWeightValue(HMBaseViewBindingFragment baseFragment, String weightValue, int deviceId) throws ArithmeticException, NumberFormatException, ParseException, NullPointerException{
        return  (deviceId == Enumeration.Device.BF1000.getValue() ? baseFragment.decimalFormatForTwoPrecision : baseFragment.decimalFormatForOnePrecision).parse(weightValue);
    }

    /**
     * Returns the chosen formatter itself, so callers can format or parse many values by the same
     * rule.
     */
    public static DecimalFormat getDisplayWeightValueDecimalFormat(HMBaseViewBindingFragment baseFragment, int deviceId)
    {
        return  (deviceId == Enumeration.Device.BF1000.getValue() ? baseFragment.decimalFormatForTwoPrecision : baseFragment.decimalFormatForOnePrecision);
    }

    public float getFirstMeasurement() {
        return firstMeasurement;
    }

    public void setFirstMeasurement(float firstMeasurement) {
        this.firstMeasurement = firstMeasurement;
    }

    public float getLastMeasurement() {
        return lastMeasurement;
    }

    public void setLastMeasurement(float lastMeasurement) {
        this.lastMeasurement = lastMeasurement;
    }

    public GoalSettings getGoalSettings() {
        return goalSettings;
    }

    public AdvancedScaleSettings getAdvancedScaleSettings() {
        return advancedScaleSettings;
    }

    public void setAdvancedScaleSettings(AdvancedScaleSettings advancedScaleSettings) {
        this.advancedScaleSettings = advancedScaleSettings;
    }

    /**
     * Trend markers with numeric codes. GreenDown and OrangeDown share code 4, so the code alone
     * does not tell those two apart.
     */
    public enum TrandeValue {

        Empty(1),
        Desh(2),
        OrangeUp(3),
        GreenDown(4),
        OrangeDown(4),
        GreenUp(5);

        int trandeValue;

        TrandeValue(int trandeValue) {
            this.trandeValue = trandeValue;
        }


        public int getTrandeValue() {
            return trandeValue;
        }

    }

    public float getWeightTargetKG() {
        return weightTargetKG;
    }

    public void setWeightTargetKG(float weightTargetKG) {
        this.weightTargetKG = weightTargetKG;
    }

    public float getWeightTargetLB() {
        return weightTargetLB;
    }

    public void setWeightTargetLB(float weightTargetLB) {
        this.weightTargetLB = weightTargetLB;
    }

    public boolean isGoalAchieved() {
        return isGoalAchieved;
    }

    public void setGoalAchieved(boolean goalAchieved) {
        isGoalAchieved = goalAchieved;
    }

    public boolean isGoalValueAvailable() {
        return isGoalValueAvailable;
    }

    public TrandeValue getTrandeValue() {
        return trandeValue;
    }

    public void setTrandeValue(TrandeValue trandeValue) {
        this.trandeValue = trandeValue;
    }

    public boolean isAddedManually() {
        return isAddedManually;
    }

    public void setAddedManually(boolean addedManually) {
        isAddedManually = addedManually;
    }

    public ArrayList<Medication> getMedications() {
        return medications;
    }

    public void setMedications(ArrayList<Medication> medications) {
        this.medications = medications;
    }
}
