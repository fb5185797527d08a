/*
 * Holds one advanced scale settings record whose ScaleSettings text is a JSON document.
 * setScaleSettings parses that text once into advancedUserSettingsJson. The
 * getAdvancedScaleSettings* readers then take Status, DueDate, StartDate, Weightkg, Weightlb and
 * NumberOfBabies from the parsed object, returning 0, false or null when it is absent or a key is
 * missing. Dates are tried with Constants.DATE_FORMAT_YYYYMMDD_HHMMSS first and
 * Constants.DATE_FORMAT_YYYYMMDD second. setMode keeps Mode and ModeValue in step, and the
 * end-date helpers prefer EndDate but fall back to the JSON DueDate when EndDate is empty.
 */
package com.obbetia.connect.healthmanager.core.json;

import android.text.TextUtils;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvancedScaleSettings {

    /***
     * The ID of Advanced Scale Settings record
     */
    private int Id;

    /***
     * The ID of User
     */
    private int UserId;

    /***
     * The mode of AdvancedScale
     */
    private int Mode;

    /***
     * The Value of the designated userMode
     */
    private Enumeration.UserMode ModeValue;

    /***
     * The startdate of Advanced Scale Settings
     */
    private String StartDate;

    /***
     * The enddate of Advanced Scale Settings
     */
    private String EndDate;

    /***
     * The Scale Settings
     */
    private String ScaleSettings;

    /***
     * The JSON object AdvancedScaleSettings
     */
    private JSONObject advancedUserSettingsJson;

    /***
     * The Source
     */
    private String Source;

    /***
     * The ID of Device
     */
    private int DeviceId;

    /***
     * The CreatedDate of AdvancedScaleSettings
     */
    private String CreatedDate;

    /***
     * The UpdatedDate of AdvancedScaleSettings
     */
    private String UpdatedDate;

    /***
     * The DeletedDate of AdvancedScaleSettings
     */
    private String DeletedDate;

    /***
     * The UpdatedSource of AdvancedScaleSettings
     */
    private String UpdatedSource;

    /***
     * The GLobalTime of AdvancedScaleSettings
     */
    private String GlobalTime;

    /***
     * The IsDeleted flag of AdvancedScaleSettings
     */
    private boolean IsDeleted;

    /***
     * Sets the mode and the value of the designated userMode
     * @param mode the mode of advanced scale
     */
    public void setMode(int mode) {
        Mode = mode;
        // ModeValue is assigned only here, so it stays null until setMode runs. Any mode number
        // that matches neither Pregnant nor Tare maps to Normal.
        if (Mode == Enumeration.UserMode.Pregnant.getUserMode()) {
            ModeValue = Enumeration.UserMode.Pregnant;
        } else if (Mode == Enumeration.UserMode.Tare.getUserMode()) {
            ModeValue = Enumeration.UserMode.Tare;
        } else {
            ModeValue = Enumeration.UserMode.Normal;
        }
    }

    public String getEndDueDateString() {
        // When EndDate is null or empty and settings were parsed, this returns the JSON DueDate
        // text, which is null if that key is missing. Otherwise EndDate is returned unchanged.
        if (TextUtils.isEmpty(EndDate) && advancedUserSettingsJson != null) {
            return getAdvancedScaleSettingsDueDateString();
        }
        return EndDate;
    }

    public Date getEndDueDate() throws ParseException {
        try {
            // With no EndDate, the due date comes from the settings JSON. That reader does its own
            // two-format retry and may return null.
            if (TextUtils.isEmpty(EndDate) && advancedUserSettingsJson != null) {
                return getAdvancedScaleSettingsDueDate();
            }
            return Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(EndDate);
        } catch (JSONException | ParseException e) {
            // Any JSONException or ParseException from the branches above lands here, and EndDate
            // is parsed again with the date-only format. A ParseException from this second attempt
            // reaches the caller.
            return Constants.DATE_FORMAT_YYYYMMDD.parse(EndDate);
        }
    }

    /***
     * Assign the ScaleSettings property to corresponding JSON Object attributes
     * @param scaleSettings the AdvancedScaleSettings of Advanced scale
     */
    public void setScaleSettings(String scaleSettings) {
        ScaleSettings = scaleSettings;
        // The text is parsed on every call. The JSON-backed getters reflect only text given
        // through this setter, because nothing else in the class assigns advancedUserSettingsJson.
        setAdvancedUserSettingsJson(ScaleSettings);
    }

    private void setAdvancedUserSettingsJson(String scaleSettings) {
        try {
            // A null argument raises NullPointerException and malformed text raises JSONException.
            // Both leave the field null, which the readers below treat as having no settings.
            advancedUserSettingsJson = new JSONObject(scaleSettings);
        } catch (NullPointerException | JSONException e) {
            advancedUserSettingsJson = null;
        }
    }

    /***
     * return the attribute of Settings
     * @return Status of AdvancedScaleSettings
     */
    public boolean getAdvancedScaleSettingsStatus() {
        boolean isStatus = false;
        try {
            if (advancedUserSettingsJson != null) {
                // getInt throws JSONException when Status is missing or not numeric, and the
                // result then stays false. Only the value 1 counts as on, so 0 or 2 give false.
                int status = advancedUserSettingsJson.getInt("Status");
                isStatus = status == 1;
            }
        } catch (JSONException e) {
            return isStatus;
        }
        return isStatus;
    }

    /***
     * return the attribute of Duedate
     * @return DueDate of AdvancedScaleSettings
     */
    public Date getAdvancedScaleSettingsDueDate() throws JSONException, ParseException {
        Date dueDate = null;
        try {
            if (advancedUserSettingsJson != null) {
                // Tried first with the date-time format. A missing DueDate key or text that does
                // not match that format falls through to the catch.
                dueDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(advancedUserSettingsJson.getString("DueDate"));
            }
        } catch (ParseException | JSONException e) {
            if (advancedUserSettingsJson != null) {
                // Retries the same DueDate text with the date-only format. If the key is missing
                // or this parse also fails, the exception leaves the method, as its throws clause
                // declares.
                dueDate = Constants.DATE_FORMAT_YYYYMMDD.parse(advancedUserSettingsJson.getString("DueDate"));
            }
        }
        return dueDate;
    }

    /***
     * return the attribute of Duedate as string
     * @return DueDate of AdvancedScaleSettings
     */
    public String getAdvancedScaleSettingsDueDateString() {
        String dueDate = null;
        try {
            if (advancedUserSettingsJson != null) {
                // Returns null when there is no parsed JSON or DueDate is absent. In the second
                // case getString throws JSONException and the catch returns the still-null value.
                dueDate = advancedUserSettingsJson.getString("DueDate");
            }
        } catch (JSONException e) {
            return dueDate;
        }
        return dueDate;
    }

    /***
     * return the attribute of Startdate
     * @return StartDate of AdvancedScaleSettings
     */
    public Date getAdvancedScaleSettingsStartDate() {
        Date startDate;
        try {
            // The source text is the JSON StartDate when present, otherwise the StartDate field. A
            // null source makes parse throw NullPointerException, which is caught together with
            // the format errors.
            startDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(advancedUserSettingsJson != null && advancedUserSettingsJson.has("StartDate") ? advancedUserSettingsJson.getString("StartDate") : getStartDate());
        } catch (ParseException | JSONException | NullPointerException e) {
            try {
                startDate = Constants.DATE_FORMAT_YYYYMMDD.parse(advancedUserSettingsJson != null && advancedUserSettingsJson.has("StartDate") ? advancedUserSettingsJson.getString("StartDate") : getStartDate());
            } catch (ParseException | JSONException | NullPointerException e1) {
                // Both formats failed or there was no start date text, so callers receive null
                // instead of an exception.
                return null;
            }
        }
        return startDate;
    }

    /***
     * return the attribute of Weight
     * @return Weight of AdvancedScaleSettings
     */
    public float getAdvancedScaleSettingsWeight() {
        // The unit is chosen by comparing two Constants values, not by anything stored in this
        // record. Weightkg is read when they are equal and Weightlb otherwise.
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            return getAdvancedScaleSettingsWeightKg();
        } else {
            return getAdvancedScaleSettingsWeightLb();
        }
    }

    public float getAdvancedScaleSettingsWeightKg() {
        float following = 0f;
        try {
            if (advancedUserSettingsJson != null) {
                double kg = advancedUserSettingsJson.getDouble("Weightkg");
                // The double passes through its String form before becoming a float, so 65.5
                // becomes "65.5" and then 65.5f. A missing or non-numeric key leaves the result at
                // 0.
                following = Float.parseFloat(String.valueOf(kg));
            }
        } catch (JSONException | NullPointerException | NumberFormatException e) {
            return following;
        }
        return following;
    }

    public float getAdvancedScaleSettingsWeightLb() {
        float followingWeight = 0f;
        try {
            if (advancedUserSettingsJson != null) {
                double kg = advancedUserSettingsJson.getDouble("Weightlb");
                // Same conversion as the kilogram reader but from the Weightlb key, again
                // defaulting to 0.
                followingWeight = Float.parseFloat(String.valueOf(kg));
            }
        } catch (JSONException | NullPointerException | NumberFormatException e) {
            return followingWeight;
        }
        return followingWeight;
    }

    /***
     * return the attribute of NumberOfBabies
     * @return NumberOfBabies of AdvancedScaleSettings
     */
    public int getAdvancedScaleSettingsNumberOfBabies() {
        int numberOfBabies = 0;
        try {
            if (advancedUserSettingsJson != null) {
                // Stays 0 when the settings were not parsed or when NumberOfBabies is absent or
                // not an integer.
                numberOfBabies = advancedUserSettingsJson.getInt("NumberOfBabies");
            }
        } catch (JSONException e) {
            return numberOfBabies;
        }
        return numberOfBabies;
    }

    // Getters and Setters
    public JSONObject getAdvancedUserSettingsJson() {
        return advancedUserSettingsJson;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }

    public String getDeletedDate() {
        return DeletedDate;
    }

    public void setDeletedDate(String deletedDate) {
        DeletedDate = deletedDate;
    }

    public int getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(int deviceId) {
        DeviceId = deviceId;
    }

    public String getEndDate() {
        return EndDate;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public int getId() {
        return Id;
    }

    public int getMode() {
        return Mode;
    }

    public Enumeration.UserMode getModeValue() {
        return ModeValue;
    }

    public String getScaleSettings() {
        return ScaleSettings;
    }

    public String getSource() {
        return Source;
    }

    public String getStartDate() {
        return StartDate;
    }

    public String getUpdatedDate() {
        return UpdatedDate;
    }

    public String getUpdatedSource() {
        return UpdatedSource;
    }

    public int getUserId() {
        return UserId;
    }

    public boolean isDeleted() {
        return IsDeleted;
    }

    @Override
    public String toString() {
        // ModeValue prints as null if setMode was never called.
        return "ModeValue: " + getModeValue() + ", ScaleSettings: " + getScaleSettings() + ", StartDate: " + getStartDate() + ", EndDate: " + getEndDate();
    }

    public void setDeleted(boolean deleted) {
        IsDeleted = deleted;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public void setGlobalTime(String globalTime) {
        GlobalTime = globalTime;
    }

    public void setId(int id) {
        Id = id;
    }

    public void setSource(String source) {
        Source = source;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public void setUpdatedDate(String updatedDate) {
        UpdatedDate = updatedDate;
    }

    public void setUpdatedSource(String updatedSource) {
        UpdatedSource = updatedSource;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }
}
