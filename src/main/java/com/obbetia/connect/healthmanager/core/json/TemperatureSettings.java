/*
 * Holds a user's temperature settings record, whose main value is an integer unit code, along with
 * revision, date strings, source and status flags. The static strings are text keys, several equal
 * to the names of the instance fields below and one equal to the simple class name; the class
 * itself never reads them.
 */
package com.obbetia.connect.healthmanager.core.json;

public class TemperatureSettings {
    /**
     * These keys are static but not final, so code anywhere can reassign them and every user of
     * the class then sees the new value.
     */
    public static  String TEMPERATURE_SETTINGS_CLASS_NAME = "TemperatureSettings";
    public static  String TABLE_NAME = "TableName";
    public static  String RECORD_DATA = "RecordData";
    public static  String IS_NEW_RECORD = "IsNewRecord";
    public static  String USER_ID = "UserId";
    public static String UPDATED_SOURCE = "UpdatedSource";
    public static String UPDATED_DATE = "UpdatedDate";
    public static String SOURCE = "Source";
    public static  String TEMPERATURE_UNIT = "TemperatureUnit";
    public static String GLOBAL_TIME = "GlobalTime";
    public static String CREATED_DATE = "CreatedDate";

    /**
     * Fields are package-private, so classes in this package can read and write them directly
     * without the accessors; all start at 0, null or false.
     */
    int TemperatureSettingsID;
    int UserId;
    int TemperatureUnit;
    int Revision;
    String CreatedDate;
    String GlobalTime;
    String UpdatedDate;
    String DeletedDate;
    String Source;
    String UpdatedSource;
    boolean IsNewRecord;
    boolean IsDeleted;

    public int getTemperatureSettingsID() {
        return TemperatureSettingsID;
    }

    public void setTemperatureSettingsID(int temperatureSettingsID) {
        this.TemperatureSettingsID = temperatureSettingsID;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        this.UserId = userId;
    }

    /**
     * Returns the stored code as given; nothing here limits it to a set of values.
     */
    public int getTemperatureUnit() {
        return TemperatureUnit;
    }

    public void setTemperatureUnit(int temperatureUnit) {
        this.TemperatureUnit = temperatureUnit;
    }

    public int getRevision() {
        return Revision;
    }

    public void setRevision(int revision) {
        this.Revision = revision;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String createdDate) {
        this.CreatedDate = createdDate;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public void setGlobalTime(String globalTime) {
        this.GlobalTime = globalTime;
    }

    public String getUpdatedDate() {
        return UpdatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.UpdatedDate = updatedDate;
    }

    public String getDeletedDate() {
        return DeletedDate;
    }

    public void setDeletedDate(String deletedDate) {
        this.DeletedDate = deletedDate;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        this.Source = source;
    }

    public String getUpdatedSource() {
        return UpdatedSource;
    }

    public void setUpdatedSource(String updatedSource) {
        this.UpdatedSource = updatedSource;
    }

    public boolean isNewRecord() {
        return IsNewRecord;
    }

    public void setNewRecord(boolean newRecord) {
        this.IsNewRecord = newRecord;
    }

    public boolean isDeleted() {
        return IsDeleted;
    }

    public void setDeleted(boolean deleted) {
        this.IsDeleted = deleted;
    }
}
