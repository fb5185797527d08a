/*
 * Holds one user's profile on a device (body values, ids, audit strings, selection flags) together
 * with an advanced settings JSON string. setAdvancedScaleSettings stores that string and parses it
 * at once into a JSONObject. The typed getAdvancedScaleSettings readers query only the parsed
 * object and return false, null or 0 whenever it is missing, malformed or lacks the key, so the
 * setter must run before they give real values. getUpdatedDate and getGlobalTime stamp the current
 * time into their fields before returning, so any value set earlier is replaced on each read.
 * compareTo sorts by the selection flag alone.
 */
package com.obbetia.connect.healthmanager.core.json;

import com.obbetia.connect.healthmanager.core.util.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceClientDetails implements Comparable<DeviceClientDetails> {

    /**
     * Keys looked up in the parsed advanced settings object by the typed getters below.
     */
    public static final String AUS_KEY_STATUS = "Status";
    public static final String AUS_KEY_DUEDATE = "DueDate";
    public static final String AUS_KEY_STARTDATE = "StartDate";
    public static final String AUS_KEY_WEIGHTKG= "Weightkg";
    public static final String AUS_KEY_WEIGHTLB = "Weightlb";
    public static final String AUS_KEY_NUMBEROFBABIES = "NumberOfBabies";
    private int Gender;
    /**
     * Most string fields start as "" rather than null; AdvancedScaleSettings is the exception and
     * starts null.
     */
    private String Initial = "";
    private int Height;
    private int ActivityLevel;
    private int ConsentCode;
    private int DatabaseChangeIncrement;
    private double BF;
    private long UUID;
    private long OldUUID;
    private double Weight;
    private String DOB = "";
    private int UserIndex;
    private int Revision;
    private String Source = "";
    private String UpdatedSource = "";
    private String DeviceClientRelationshipSource = "";
    private boolean IsDeleted;
    private int DeviceClientRelationshipID;//device details id
    private String CreatedDate = "";
    private String UpdatedDate = "";
    private String GlobalTime = "";
    private String LastWeightBFTime = "";
    private int UserId;
    private int UserMode;
    private int ID;
    /**
     * Read through IsSelected, and the only input to compareTo.
     */
    private boolean isSelected;
    private boolean checked;

    private boolean OfflineUser;
    private String AdvancedScaleSettings;
    /**
     * Parsed form of AdvancedScaleSettings; null when that string is null or not a JSON object.
     * Only setAdvancedScaleSettings keeps it in step.
     */
    private JSONObject advancedUserSettingsJson;

    private boolean IsMeasurementExists;
    private boolean IsNewRecord = false;
    private String DeletedDate = "";

    public String getUpdatedDate() {
        // Uses the device's default locale and zone, and writes no zone marker in the text, unlike
        // getGlobalTime.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        String result = dateFormat.format(date);
        setUpdatedDate(result);
        return UpdatedDate;
    }

    public String getGlobalTime() {
        // A fixed US locale and the UTC zone give the same text on every device; the output has
        // milliseconds but no zone suffix.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        String result = dateFormat.format(date);
        setGlobalTime(result);
        return GlobalTime;
    }

    @Override
    public int compareTo(DeviceClientDetails o) {
        // Returns -1 when only this is selected, 1 when only o is, and 0 otherwise, so sorting
        // puts selected entries first. For example, [unselected A, selected B] sorts to [B, A],
        // and a stable sort such as Collections.sort keeps the order within each group.
        return (o.IsSelected() == this.IsSelected() ? 0 : (o.IsSelected() ? 1 : -1));
    }
    public void setAdvancedScaleSettings(String advancedScaleSettings){
        AdvancedScaleSettings = advancedScaleSettings;
        // Parsing right after storing the raw string keeps the raw and parsed forms matching; no
        // other code writes advancedUserSettingsJson.
        setAdvancedUserSettingsJson(AdvancedScaleSettings);
    }

    private void setAdvancedUserSettingsJson(String advancedScaleSettings){
        try{
            advancedUserSettingsJson = new JSONObject(advancedScaleSettings);

        }catch (NullPointerException | JSONException ignored){
            // A failure of either caught kind clears the parsed object instead of keeping an
            // earlier one, so the typed getters fall back to their defaults.
            advancedUserSettingsJson = null;
        }

    }

    /**
     * This method will check the Status key present in AdvancedUserSettings JSON string
     *
     * @return Boolean Value
     */
    public boolean getAdvancedScaleSettingsStatus() {
        boolean status = false;
        try {
            if (advancedUserSettingsJson != null) {
                int st = advancedUserSettingsJson.getInt(AUS_KEY_STATUS);
                // Only the exact value 1 counts as on; 0, 2, a missing key or a non-numeric value
                // all give false.
                if (st == 1) {
                    status = true;
                }
            }
        } catch (JSONException ignored) {}
        return status;
    }

    /**
     * This method will check the DueDate key present in AdvancedUserSettings JSON string
     *
     * @return Date Object
     */
    public Date getAdvancedScaleSettingsDueDate() {
        Date date = null;
        try {
            if (advancedUserSettingsJson != null) {
                // Parsing uses the shared Constants formatter; a missing key or text it cannot
                // parse leaves the result null, so callers must null-check.
                date = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(advancedUserSettingsJson.getString(AUS_KEY_DUEDATE));
            }
        } catch (ParseException | JSONException ignored) {}
        return date;
    }

    /**
     * This method will check the StartDate key present in AdvancedUserSettings JSON string
     *
     * @return Date Object
     */
    public Date getAdvancedScaleSettingsStartDate() {
        Date date = null;
        try {
            if (advancedUserSettingsJson != null) {
                date = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(advancedUserSettingsJson.getString(AUS_KEY_STARTDATE));
            }
        } catch (ParseException | JSONException ignored) {}
        return date;
    }

    /**
     * This method will check the WeightKg key present in AdvancedUserSettings JSON string
     *
     * @return Float Value
     */
    public float getAdvancedScaleSettingsWeightKg() {
        float weightkg = 0.0f;
        try {
            if (advancedUserSettingsJson != null) {
                // The double is turned into text and parsed back as a float, which narrows it; for
                // example 62.5 gives "62.5" and then 62.5f. A missing or non-numeric key leaves
                // 0.0f, which callers cannot tell apart from a stored zero.
                String strKg = String.valueOf(advancedUserSettingsJson.getDouble(AUS_KEY_WEIGHTKG));
                weightkg = Float.parseFloat(strKg);
            }
        } catch (JSONException | NullPointerException | NumberFormatException ignored) {}
        return weightkg;
    }

    /**
     * This method will check the WeightLb key present in AdvancedUserSettings JSON string
     *
     * @return Float Value
     */
    public float getAdvancedScaleSettingsWeightLb() {
        float weightlb = 0.0f;
        try {
            if (advancedUserSettingsJson != null) {
                // Same double-to-float path as the kilogram reader, but reading the pound key on
                // its own; neither value is converted from the other.
                String strlb = String.valueOf(advancedUserSettingsJson.getDouble(AUS_KEY_WEIGHTLB));
                weightlb = Float.parseFloat(strlb);
            }
        } catch (JSONException | NullPointerException | NumberFormatException ignored) {}

        return weightlb;
    }

    /**
     * This method will check the NumberOfBabies key present in AdvancedUserSettings JSON string
     *
     * @return Integer Value
     */
    public int getAdvancedScaleSettingsNumberOfBabies() {

        int numberofbabies = 0;
        try {
            if (advancedUserSettingsJson != null) {
                // A missing or non-numeric NumberOfBabies leaves 0.
                numberofbabies = advancedUserSettingsJson.getInt(AUS_KEY_NUMBEROFBABIES);
            }
        } catch (JSONException ignored) {}
        return numberofbabies;
    }

    /**
     * Capitalised accessor for isSelected; compareTo calls it on both objects.
     */
    public boolean IsSelected() {
        return isSelected;
    }

    public int getActivityLevel() {
        return ActivityLevel;
    }

    public void setActivityLevel(int activityLevel) {
        ActivityLevel = activityLevel;
    }

    public String getAdvancedScaleSettings() {
        return AdvancedScaleSettings;
    }

    /**
     * Returns the parsed object held by this instance, so edits made through it are seen by the
     * typed getters but are never written back to AdvancedScaleSettings.
     */
    public JSONObject getAdvancedUserSettingsJson() {
        return advancedUserSettingsJson;
    }

    public double getBf() {
        return BF;
    }

    public void setBf(double bf) {
        BF = bf;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getConsentCode() {
        return ConsentCode;
    }

    public void setConsentCode(int consentCode) {
        ConsentCode = consentCode;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }

    public int getDatabaseChangeIncrement() {
        return DatabaseChangeIncrement;
    }

    public void setDatabaseChangeIncrement(int databaseChangeIncrement) {
        DatabaseChangeIncrement = databaseChangeIncrement;
    }

    public String getDeletedDate() {
        return DeletedDate;
    }

    public void setDeletedDate(String deletedDate) {
        DeletedDate = deletedDate;
    }

    public int getDeviceClientRelationshipId() {
        return DeviceClientRelationshipID;
    }

    public void setDeviceClientRelationshipId(int deviceClientRelationshipId) {
        DeviceClientRelationshipID = deviceClientRelationshipId;
    }

    public String getDeviceClientRelationshipSource() {
        return DeviceClientRelationshipSource;
    }

    public void setDeviceClientRelationshipSource(String deviceClientRelationshipSource) {
        DeviceClientRelationshipSource = deviceClientRelationshipSource;
    }

    public String getDob() {
        return DOB;
    }

    public void setDob(String dob) {
        DOB = dob;
    }

    public int getGender() {
        return Gender;
    }

    public void setGender(int gender) {
        Gender = gender;
    }

    /**
     * Like setUpdatedDate, this value is replaced by the current UTC time on the next
     * getGlobalTime call.
     */
    public void setGlobalTime(String globalTime) {
        GlobalTime = globalTime;
    }

    public int getHeight() {
        return Height;
    }

    public void setHeight(int height) {
        Height = height;
    }

    public int getId() {
        return ID;
    }

    public void setId(int id) {
        ID = id;
    }

    public String getInitial() {
        return Initial;
    }

    public void setInitial(String initial) {
        Initial = initial;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isDeleted() {
        return IsDeleted;
    }

    public void setDeleted(boolean deleted) {
        IsDeleted = deleted;
    }

    public boolean isMeasurementExists() {
        return IsMeasurementExists;
    }

    public void setMeasurementExists(boolean isMeasurementExists) {
        this.IsMeasurementExists = isMeasurementExists;
    }

    public boolean isNewRecord() {
        return IsNewRecord;
    }

    public void setNewRecord(boolean newRecord) {
        IsNewRecord = newRecord;
    }

    public String getLastWeightBfTime() {
        return LastWeightBFTime;
    }

    public void setLastWeightBfTime(String lastWeightBfTime) {
        LastWeightBFTime = lastWeightBfTime;
    }

    public boolean isOfflineUser() {
        return OfflineUser;
    }

    public void setOfflineUser(boolean offlineUser) {
        OfflineUser = offlineUser;
    }

    public long getOldUuid() {
        return OldUUID;
    }

    public void setOldUuid(long oldUuid) {
        OldUUID = oldUuid;
    }

    public int getRevision() {
        return Revision;
    }

    public void setRevision(int revision) {
        Revision = revision;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public int getUserIndex() {
        return UserIndex;
    }

    public void setUserIndex(int userIndex) {
        UserIndex = userIndex;
    }

    public int getUserMode() {
        return UserMode;
    }

    public void setUserMode(int userMode) {
        UserMode = userMode;
    }

    public long getUuid() {
        return UUID;
    }

    public void setUuid(long uuid) {
        UUID = uuid;
    }

    public double getWeight() {
        return Weight;
    }

    public void setWeight(double weight) {
        Weight = weight;
    }
    /**
     * Reads the Status field declared below, which is separate from the Status key in the advanced
     * settings JSON that getAdvancedScaleSettingsStatus reads.
     */
    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    /**
     * Declared after its accessors, which Java allows; it starts at 0 like the other int fields.
     */
    private int Status;

    public String getUpdatedSource() {
        return UpdatedSource;
    }

    public void setUpdatedSource(String updatedSource) {
        UpdatedSource = updatedSource;
    }

    /**
     * A value set here lasts only until the next getUpdatedDate call, which replaces it with the
     * current local time.
     */
    public void setUpdatedDate(String updatedDate) {
        UpdatedDate = updatedDate;
    }
}
