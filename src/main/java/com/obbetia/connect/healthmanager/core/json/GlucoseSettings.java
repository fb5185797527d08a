/*
 * Holds a user's glucose display unit and target range, together with record and sync data and a
 * set of public static String keys. Each field has a getter and a setter that touch only that
 * field. The target range is kept as four Strings, a start and an end in each of two units, and no
 * method converts between them.
 */
package com.obbetia.connect.healthmanager.core.json;

public class GlucoseSettings {
    /**
     * These keys are public static but not final, so any code can reassign them, and every reader
     * then sees the new value. Six of them equal field names in this class (DisplayUnit,
     * GlobalTime, Source, UpdatedDate, UpdatedSource, UserId). GLUCOSE_SETTINGS_CLASS_NAME equals
     * this class's simple name, and RECORD_DATA and TABLE_NAME match no field here.
     */
    public static String DISPLAY_UNIT = "DisplayUnit";
    public static String GLOBAL_TIME = "GlobalTime";
    /**
     * Being a literal, this String keeps its value if the class is renamed.
     */
    public static String GLUCOSE_SETTINGS_CLASS_NAME = "GlucoseSettings";
    public static String RECORD_DATA = "RecordData";
    public static String SOURCE = "Source";
    public static String TABLE_NAME = "TableName";
    public static String UPDATED_DATE = "UpdatedDate";
    public static String UPDATED_SOURCE = "UpdatedSource";
    public static String USER_ID = "UserId";
    String CreatedBy;
    String CreatedDate;
    String DeletedDate;
    /**
     * DisplayUnit is free text; nothing here checks it against the unit-specific target fields
     * below.
     */
    String DisplayUnit;
    String GlobalTime;
    int GlucoseSettingID;
    /**
     * IsDeleted and IsNewRecord are booleans here with get-prefixed getters, unlike the
     * is-prefixed getters in GlucoseMeasurements.
     */
    boolean IsDeleted;
    boolean IsNewRecord;
    String RecordIdentifier;
    /**
     * Revision and RevisionCount are stored as given; no method increments them.
     */
    int Revision;
    int RevisionCount;
    String Source;
    /**
     * The target bounds are Strings, so comparing them with a float reading needs parsing first;
     * setting the mg/dL bound does not change the mmol one.
     */
    String TargetEndValue_mgdl;
    String TargetEndValue_mmol;
    String TargetStartValue_mgdl;
    String TargetStartValue_mmol;
    String UpdatedBy;
    String UpdatedDate;
    String UpdatedSource;
    int UserId;

    public String getCreatedBy() {
        return this.CreatedBy;
    }

    public String getCreatedDate() {
        return this.CreatedDate;
    }

    public String getDeletedDate() {
        return this.DeletedDate;
    }

    public String getDisplayUnit() {
        return this.DisplayUnit;
    }

    public String getGlobalTime() {
        return this.GlobalTime;
    }

    public int getGlucoseSettingID() {
        return this.GlucoseSettingID;
    }

    public boolean getIsDeleted() {
        return this.IsDeleted;
    }

    public boolean getIsNewRecord() {
        return this.IsNewRecord;
    }

    public String getRecordIdentifier() {
        return this.RecordIdentifier;
    }

    public int getRevision() {
        return this.Revision;
    }

    public int getRevisionCount() {
        return this.RevisionCount;
    }

    public String getSource() {
        return this.Source;
    }

    public String getTargetEndValue_mgdl() {
        return this.TargetEndValue_mgdl;
    }

    public String getTargetEndValue_mmol() {
        return this.TargetEndValue_mmol;
    }

    public String getTargetStartValue_mgdl() {
        return this.TargetStartValue_mgdl;
    }

    public String getTargetStartValue_mmol() {
        return this.TargetStartValue_mmol;
    }

    public String getUpdatedBy() {
        return this.UpdatedBy;
    }

    public String getUpdatedDate() {
        return this.UpdatedDate;
    }

    public String getUpdatedSource() {
        return this.UpdatedSource;
    }

    public int getUserId() {
        return this.UserId;
    }

    public void setCreatedBy(String createdBy) {
        this.CreatedBy = createdBy;
    }

    public void setCreatedDate(String createdDate) {
        this.CreatedDate = createdDate;
    }

    public void setDeletedDate(String deletedDate) {
        this.DeletedDate = deletedDate;
    }

    public void setDisplayUnit(String displayUnit) {
        this.DisplayUnit = displayUnit;
    }

    public void setGlobalTime(String globalTime) {
        this.GlobalTime = globalTime;
    }

    public void setGlucoseSettingID(int glucoseSettingID) {
        this.GlucoseSettingID = glucoseSettingID;
    }

    /**
     * Sets the flag only; DeletedDate is left unchanged.
     */
    public void setIsDeleted(boolean isDeleted) {
        this.IsDeleted = isDeleted;
    }

    public void setIsNewRecord(boolean isNewRecord) {
        this.IsNewRecord = isNewRecord;
    }

    public void setRecordIdentifier(String recordIdentifier) {
        this.RecordIdentifier = recordIdentifier;
    }

    public void setRevision(int revision) {
        this.Revision = revision;
    }

    public void setRevisionCount(int revisionCount) {
        this.RevisionCount = revisionCount;
    }

    public void setSource(String source) {
        this.Source = source;
    }

    public void setTargetEndValue_mgdl(String targetEndValue_mgdl) {
        this.TargetEndValue_mgdl = targetEndValue_mgdl;
    }

    public void setTargetEndValue_mmol(String targetEndValue_mmol) {
        this.TargetEndValue_mmol = targetEndValue_mmol;
    }

    public void setTargetStartValue_mgdl(String targetStartValue_mgdl) {
        this.TargetStartValue_mgdl = targetStartValue_mgdl;
    }

    public void setTargetStartValue_mmol(String targetStartValue_mmol) {
        this.TargetStartValue_mmol = targetStartValue_mmol;
    }

    public void setUpdatedBy(String updatedBy) {
        this.UpdatedBy = updatedBy;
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
}
