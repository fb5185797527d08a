/*
 * Holds one glucose reading as a mutable record. It covers the sugar level in two units, insulin,
 * bread units, an hBA1c value, the measurement date and time, the device and user the reading came
 * from, and a comment. It also keeps sync data: record identifiers, revisions, and created,
 * updated and deleted dates. Every field has a getter and a setter that read or write only that
 * field, with no checks or conversions. Unset numbers read as 0, unset flags as false and unset
 * text as null.
 */
package com.obbetia.connect.healthmanager.core.json;

public class GlucoseMeasurements {
    /**
     * OldRecordIdentifier and RecordIdentifier are separate fields; setting one never changes the
     * other.
     */
    String OldRecordIdentifier;
    float Insulin;
    float InsulinLong;
    int Marking;
    /**
     * The two sugar-level fields are independent, so code that sets one must also set the other if
     * both are read later.
     */
    float SugarLevelMMOLL;
    boolean IncludeInGraph;
    /**
     * Date, time and combined date-time are three separate Strings; none is derived from the
     * others, so a change to one needs the matching change to the rest.
     */
    String MeasurementDate;
    String MeasurementTime;
    String MeasurementTimeWithDate;
    /**
     * DeviceId is an int here, while GetValidateUserDetails keeps its DeviceId as a String.
     */
    int DeviceId;
    String SerialNumber;
    boolean IsDeleted;
    float BreadUnits;
    /**
     * A numeric hBA1c value, unlike the boolean hBA1c flag in Filters.
     */
    float hBA1c;
    int SequenceNumber;
    int DeviceClientRelationshipId;
    String Comment;
    int UserId;
    /**
     * DeviceClassDurationSettingId (an int) and DeviceDuration (a String) are stored separately,
     * and nothing here links them.
     */
    int DeviceClassDurationSettingId;
    String CreatedDate;
    String UpdatedDate;
    String DeletedDate;
    float SugarLevelMgDL;
    String DeviceDuration;
    String Source;
    String GlobalTime;
    /**
     * addedManually is a String and IsAddedManually a boolean; they are stored separately, and the
     * setters do not keep them in step.
     */
    String addedManually;
    String UpdatedSource;
    String RecordIdentifier;
    boolean IsNewRecord;
    boolean IsAddedManually;
    boolean IsUpdatedManually;
    /**
     * Revision and RevisionCount are plain ints with no increment logic here; callers set both
     * explicitly.
     */
    int Revision;
    int GlucoseMeasurementID;
    int RevisionCount;

    public String getAddedManually() {
        return this.addedManually;
    }

    public float getBreadUnits() {
        return this.BreadUnits;
    }

    public String getComment() {
        return this.Comment;
    }

    public String getCreatedDate() {
        return this.CreatedDate;
    }

    public String getDeletedDate() {
        return this.DeletedDate;
    }

    public int getDeviceClassDurationSettingId() {
        return this.DeviceClassDurationSettingId;
    }

    public int getDeviceClientRelationshipId() {
        return this.DeviceClientRelationshipId;
    }

    public String getDeviceDuration() {
        return this.DeviceDuration;
    }

    public int getDeviceId() {
        return this.DeviceId;
    }

    public String getGlobalTime() {
        return this.GlobalTime;
    }

    public int getGlucoseMeasurementID() {
        return this.GlucoseMeasurementID;
    }

    public float getInsulin() {
        return this.Insulin;
    }

    public float getInsulinLong() {
        return this.InsulinLong;
    }

    public int getMarking() {
        return this.Marking;
    }

    public String getMeasurementDate() {
        return this.MeasurementDate;
    }

    public String getMeasurementTime() {
        return this.MeasurementTime;
    }

    public String getMeasurementTimeWithDate() {
        return this.MeasurementTimeWithDate;
    }

    public String getOldRecordIdentifier() {
        return this.OldRecordIdentifier;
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

    public int getSequenceNumber() {
        return this.SequenceNumber;
    }

    public String getSerialNumber() {
        return this.SerialNumber;
    }

    public String getSource() {
        return this.Source;
    }

    public float getSugarLevelMMOLL() {
        return this.SugarLevelMMOLL;
    }

    public float getSugarLevelMgDL() {
        return this.SugarLevelMgDL;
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

    public float gethBA1c() {
        return this.hBA1c;
    }

    public boolean isIncludeInGraph() {
        return this.IncludeInGraph;
    }

    /**
     * The is prefix on an IsX field gives names such as isIsAddedManually; bean tools still map
     * isIsAddedManually and setIsAddedManually to one property, isAddedManually.
     */
    public boolean isIsAddedManually() {
        return this.IsAddedManually;
    }

    public boolean isIsDeleted() {
        return this.IsDeleted;
    }

    public boolean isIsNewRecord() {
        return this.IsNewRecord;
    }

    public boolean isIsUpdatedManually() {
        return this.IsUpdatedManually;
    }

    public void setAddedManually(String addedManually) {
        this.addedManually = addedManually;
    }

    public void setBreadUnits(float breadUnits) {
        this.BreadUnits = breadUnits;
    }

    public void setComment(String comment) {
        this.Comment = comment;
    }

    public void setCreatedDate(String createdDate) {
        this.CreatedDate = createdDate;
    }

    public void setDeletedDate(String deletedDate) {
        this.DeletedDate = deletedDate;
    }

    public void setDeviceClassDurationSettingId(int deviceClassDurationSettingId) {
        this.DeviceClassDurationSettingId = deviceClassDurationSettingId;
    }

    public void setDeviceClientRelationshipId(int deviceClientRelationshipId) {
        this.DeviceClientRelationshipId = deviceClientRelationshipId;
    }

    public void setDeviceDuration(String deviceDuration) {
        this.DeviceDuration = deviceDuration;
    }

    public void setDeviceId(int deviceId) {
        this.DeviceId = deviceId;
    }

    public void setGlobalTime(String globalTime) {
        this.GlobalTime = globalTime;
    }

    public void setGlucoseMeasurementID(int glucoseMeasurementID) {
        this.GlucoseMeasurementID = glucoseMeasurementID;
    }

    public void setIncludeInGraph(boolean includeInGraph) {
        this.IncludeInGraph = includeInGraph;
    }

    public void setInsulin(float insulin) {
        this.Insulin = insulin;
    }

    public void setInsulinLong(float insulinLong) {
        this.InsulinLong = insulinLong;
    }

    public void setIsAddedManually(boolean isAddedManually) {
        this.IsAddedManually = isAddedManually;
    }

    /**
     * Only sets the flag; DeletedDate is not filled in, so it must be set separately if needed.
     */
    public void setIsDeleted(boolean isDeleted) {
        this.IsDeleted = isDeleted;
    }

    public void setIsNewRecord(boolean isNewRecord) {
        this.IsNewRecord = isNewRecord;
    }

    public void setIsUpdatedManually(boolean isUpdatedManually) {
        this.IsUpdatedManually = isUpdatedManually;
    }

    public void setMarking(int marking) {
        this.Marking = marking;
    }

    public void setMeasurementDate(String measurementDate) {
        this.MeasurementDate = measurementDate;
    }

    public void setMeasurementTime(String measurementTime) {
        this.MeasurementTime = measurementTime;
    }

    public void setMeasurementTimeWithDate(String measurementTimeWithDate) {
        this.MeasurementTimeWithDate = measurementTimeWithDate;
    }

    public void setOldRecordIdentifier(String oldRecordIdentifier) {
        this.OldRecordIdentifier = oldRecordIdentifier;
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

    public void setSequenceNumber(int sequenceNumber) {
        this.SequenceNumber = sequenceNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.SerialNumber = serialNumber;
    }

    public void setSource(String source) {
        this.Source = source;
    }

    /**
     * Example: setSugarLevelMMOLL(5.5f) leaves getSugarLevelMgDL() at its earlier value, which is
     * 0 on a new object.
     */
    public void setSugarLevelMMOLL(float sugarLevelMMOLL) {
        this.SugarLevelMMOLL = sugarLevelMMOLL;
    }

    public void setSugarLevelMgDL(float sugarLevelMgDL) {
        this.SugarLevelMgDL = sugarLevelMgDL;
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

    /**
     * Stores the float as given; it has no link to the Filters preset of the same name.
     */
    public void sethBA1c(float hBA1c) {
        this.hBA1c = hBA1c;
    }
}
