/*
 * Plain holder for a water settings record: a user id, the WaterUnit int, a goal, and the same
 * revision, deletion and source metadata the measurement classes carry, plus a record identifier
 * and a new-record flag. Most fields are public and also have accessors. revisionCount and
 * goalWater are private and reachable only through their getters and setters. toString prints
 * every field, the private ones included.
 */
package com.obbetia.connect.healthmanager.core.json;

public class WaterSettings {

    public int WaterSettingsID;
    public int UserId;
    public int WaterUnit;
    public String CreatedDate;
    public String UpdatedDate;
    public int Revision;
    public String DeletedDate;
    /**
     * An int flag rather than a boolean; isDeleted returns it unchanged.
     */
    public int IsDeleted;
    public String GlobalTime;
    /**
     * Written through setNewRecord and read through isNewRecord.
     */
    public boolean IsNewRecord;
    public String Source;
    public String UpdatedSource;
    public String RecordIdentifier;
    /**
     * Separate from Revision; nothing in this class links the two values.
     */
    private int revisionCount;
    private int goalWater;

    public int getRevisionCount() {
        return revisionCount;
    }

    public void setRevisionCount(int revisionCount) {
        this.revisionCount = revisionCount;
    }

    public int getGoalWater() {

        return goalWater;
    }

    public void setGoalWater(int goalWater) {
        this.goalWater = goalWater;
    }

    public WaterSettings() {
    }

    /**
     * String fields are wrapped in single quotes, so a null prints as 'null' and an empty string
     * as '', which keeps them apart. RecordIdentifier is printed last, although it is declared
     * before the private fields.
     */
    @Override
    public String toString() {
        return "WaterSettings{" +
                "WaterSettingsID=" + WaterSettingsID +
                ", UserId=" + UserId +
                ", WaterUnit=" + WaterUnit +
                ", CreatedDate='" + CreatedDate + '\'' +
                ", UpdatedDate='" + UpdatedDate + '\'' +
                ", Revision=" + Revision +
                ", DeletedDate='" + DeletedDate + '\'' +
                ", IsDeleted=" + IsDeleted +
                ", GlobalTime='" + GlobalTime + '\'' +
                ", IsNewRecord=" + IsNewRecord +
                ", Source='" + Source + '\'' +
                ", UpdatedSource='" + UpdatedSource + '\'' +
                ", revisionCount=" + revisionCount +
                ", goalWater=" + goalWater +
                ", RecordIdentifier='" + RecordIdentifier + '\'' +
                '}';
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public String getDeletedDate() {
        return DeletedDate;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }


    public String getRecordIdentifier() {
        return RecordIdentifier;
    }

    public int getRevision() {
        return Revision;
    }

    public String getSource() {
        return Source;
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

    public int getWaterSettingsID() {
        return WaterSettingsID;
    }

    public int getWaterUnit() {
        return WaterUnit;
    }

    public int isDeleted() {
        return IsDeleted;
    }

    public boolean isNewRecord() {
        return IsNewRecord;
    }

    public void setCreatedDate(String createdDate) {
        this.CreatedDate = createdDate;
    }

    public void setDeleted(int isDeleted) {
        this.IsDeleted = isDeleted;
    }

    public void setDeletedDate(String deletedDate) {
        this.DeletedDate = deletedDate;
    }

    public void setGlobalTime(String globalTime) {
        this.GlobalTime = globalTime;
    }

    public void setNewRecord(boolean isNewRecord) {
        this.IsNewRecord = isNewRecord;
    }

    public void setRecordIdentifier(String recordIdentifier) {
        this.RecordIdentifier = recordIdentifier;
    }

    public void setRevision(int revision) {
        this.Revision = revision;
    }

    public void setSource(String source) {
        this.Source = source;
    }

    public void setUpdatedDate(String updatedDate) {
        this.UpdatedDate = updatedDate;
    }

    public void setUpdatedSource(String updatedSource) {
        this.UpdatedSource = updatedSource;
    }

    public void setUserId(int userId) {
        this.UserId = userId;
    }

    public void setWaterSettingsID(int waterSettingsID) {
        this.WaterSettingsID = waterSettingsID;
    }

    public void setWaterUnit(int waterUnit) {
        this.WaterUnit = waterUnit;
    }


}
