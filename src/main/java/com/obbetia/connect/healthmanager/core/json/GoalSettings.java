/*
 * Holds one goal record as plain data: source, time and date strings, device class, user and
 * record ids, a status, a deletion value and the goal itself as raw text. The public String
 * constants are not used inside this class. setGoal is the one setter with logic. It stores the
 * text, decides whether the text is long enough to count as a goal, and caches a parsed
 * JSONObject. isGoalSet and getJsonGoal then return those cached results without parsing again.
 */
package com.obbetia.connect.healthmanager.core.json;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GoalSettings {

    String Source;
    String GlobalTime;
    String UpdatedDate;
    String StartDate;
    String CreatedDate;
    String DeviceClass;
    String EndDate;
    String Goal;
    String UpdatedSource;

    /**
     * Each *_IOS constant differs from its partner only in the case of its first letter, for
     * example "PulseMin" against "pulseMin", so the two are distinct strings under equals.
     */
    public static final String FAHRENHEIT_MIN = "FahrenheitMin";
    public static final String FAHRENHEIT_MAX = "FahrenheitMax";
    public static final String CELSIUS_MAX="CelsiusMax";
    public static final String CELSIUS_MIN="CelsiusMin";
    public static final String PULSE_MIN ="PulseMin";
    public static final String PULSE_MIN_IOS ="pulseMin";
    public static final String PULSE_MAX="PulseMax";
    public static final String PULSE_MAX_IOS="pulseMax";
    public static final String SYSTOLIC_MIN = "SystolicMin";
    public static final String SYSTOLIC_MIN_IOS = "systolicMin";
    public static final String SYSTOLIC_MAX_IOS = "systolicMax";
    public static final String SYSTOLIC_MAX = "SystolicMax";
    public static final String DIASTOLIC_MIN = "DiastolicMin";
    public static final String DIASTOLIC_MIN_IOS = "diastolicMin";
    public static final String DIASTOLIC_MAX = "DiastolicMax";
    public static final String DIASTOLIC_MAX_IOS = "diastolicMax";
    public static final String SUGAR_LEVEL_MMOLL_MIN = "SugarLevelMmollMin";
    public static final String SUGAR_LEVEL_MMOLL_MAX = "SugarLevelMmollMax";
    public static final String SUGAR_LEVEL_MGDL_MIN = "SugarLevelMgdLMin";
    public static final String SUGAR_LEVEL_MGDL_MAX = "SugarLevelMgDLMax";
    public static final String MAXPULSE_RATE="MaxPulseRate";
    public static final String RESTING_PULSE_RATE="RestingPulseRate";
    public static final String UPPER_ZONELIMIT ="UpperZoneLimit";
    public static final String SpO2Min ="SPO2Min";
    public static final String SpO2Max ="SPO2Max";
    public static final String ECG_MAX = "EcgMax";
    public static final String ECG_MIN = "EcgMin";
    public static final String STEPS = "StepsGoal";
    public static final String WATER_LITER = "LiterWater";
    public static final String WATER_floz = "flozWater";
    public static final String WEIGHT_kg = "WeightKG";
    public static final String WEIGHT_LB = "WeightPound";
    public static final String AEROBIC = "Aerobic";
    public static final String ANAEROBIC = "Anaerobic";
    public static final String FAT_BURNING = "FatBurning";
    public static final String STEADY = "Steady";
    public static final String RESTING = "Resting";
    public static final String IS_DELETED = "IsDeleted";
    public static final String SLEEP_GOAL = "SleepGoal";

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    /**
     * Id and UserId are plain ints that read 0 until they are set.
     */
    int Id;
    int UserId;

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public String getDeviceClass() {
        return DeviceClass;
    }

    /**
     * Returns the IsDeleted int exactly as stored, not a boolean; this class gives no meaning to
     * any particular value.
     */
    public int isDeleted() {
        return IsDeleted;
    }

    public String getEndDate() {
        return EndDate;
    }

    int Status;
    int IsDeleted;

    public String getStartDate() {
        return StartDate;
    }

    public String getGoal() {
        return Goal;
    }
    public String getGlobalTime() {
        return GlobalTime;
    }

    public String getSource() {
        return Source;
    }

    public int getStatus() {
        return Status;
    }

    public String getUpdatedDate() {
        return UpdatedDate;
    }

    public String getUpdatedSource() {
        return UpdatedSource;
    }

    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }

    public void setDeviceClass(String deviceClass) {
        DeviceClass = deviceClass;
    }

    public void setDeleted(int deleted) {
        IsDeleted = deleted;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    /**
     * Assigns only GlobalTime; of all the setters, only setGoal touches isGoalSet and jsonGoal.
     */
    public void setGlobalTime(String globalTime) {GlobalTime = globalTime;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    /**
     * Both fields are derived from Goal by setGoal; writing Goal directly leaves them describing
     * the previous text.
     */
    boolean isGoalSet;
    JSONObject jsonGoal;

    // Stores the goal and parses it as JSON when it is long enough to hold one.
    public void setGoal(String goalString) {
        Goal = goalString;
        // Needs a non-null, non-empty string longer than five characters: "{}" (length 2) gives
        // false, while "{\"StepsGoal\":8000}" gives true.
        isGoalSet = (!TextUtils.isEmpty(Goal) && Goal.length() > 5);
        // Cleared first so that a goal replaced by short or unparsable text does not keep the
        // previously parsed object.
        jsonGoal = null;
        if (isGoalSet) {
            try {
                // A parse failure is swallowed: jsonGoal stays null while isGoalSet stays true, so
                // isGoalSet() returning true does not guarantee that getJsonGoal() is non-null.
                jsonGoal = new JSONObject(Goal);
            } catch (NullPointerException | JSONException e) {
            }
        }
    }

    /**
     * Reflects the last setGoal call and is false on a fresh instance.
     */
    public boolean isGoalSet() {
        return isGoalSet;
    }

    public JSONObject getJsonGoal() {
        return jsonGoal;
    }

    public void setSource(String source) {
        Source = source;
    }

    public void setStatus(int status){
        Status = status;
    }

    public void setUpdatedDate(String updatedDate) {
        UpdatedDate = updatedDate;
    }

    public void setUpdatedSource(String source) {
        UpdatedSource = source;
    }
}
