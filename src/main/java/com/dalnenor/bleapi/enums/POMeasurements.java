package com.dalnenor.bleapi.enums;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class POMeasurements {
    /**
     * JSON keys match case-sensitively, so "Comment" in the payload fills this field but "comment"
     * would not.
     */
    @SerializedName("Comment")
    public String Comment;
    @SerializedName("CreatedDate")
    public String CreatedDate;
    @SerializedName("EndDate")
    public String EndDate;
    @SerializedName("EndTime")
    public String EndTime;
    @SerializedName("GlobalTime")
    public String GlobalTime;
    /**
     * The four booleans stay false when their keys are missing from the JSON.
     */
    @SerializedName("IncludeInGraph")
    public boolean IncludeInGraph;
    @SerializedName("IsAddedManually")
    public boolean IsAddedManually;
    @SerializedName("IsDeleted")
    public boolean IsDeleted;
    @SerializedName("IsUpdatedManually")
    public boolean IsUpdatedManually;
    /**
     * Int fields such as this one are 0 after parsing when their key is absent.
     */
    @SerializedName("POMeasurementId")
    public int POMeasurementId;
    /**
     * Pulse arrives as three separate values (min, avg and max) with no check on their order, and
     * the SPO2 fields below use the same layout.
     */
    @SerializedName("PulseAvgVal")
    public int PulseAvgVal;
    @SerializedName("PulseMaxVal")
    public int PulseMaxVal;
    @SerializedName("PulseMinVal")
    public int PulseMinVal;
    @SerializedName("Revision")
    public int Revision;
    @SerializedName("RevisionCount")
    public int RevisionCount;
    @SerializedName("SPO2AvgVal")
    public int SPO2AvgVal;
    @SerializedName("SPO2MaxVal")
    public int SPO2MaxVal;
    @SerializedName("SPO2MinVal")
    public int SPO2MinVal;
    @SerializedName("Sequence")
    public int Sequence;
    @SerializedName("Source")
    public String Source;
    @SerializedName("StartDate")
    public String StartDate;
    @SerializedName("StartTime")
    public String StartTime;
    @SerializedName("UpdatedDate")
    public String UpdatedDate;
    @SerializedName("UserId")
    public int UserId;
    @SerializedName("Duration")
    public int Duration;
    @SerializedName("DeviceId")
    public int DeviceId;
    /**
     * Unlike its neighbours this key starts in lowercase, so the JSON must spell it
     * "deviceClientRelationshipId" exactly.
     */
    @SerializedName("deviceClientRelationshipId")
    public int deviceClientRelationshipId;
    /**
     * Starts as an empty string, so parsed JSON that lacks this key yields "" rather than null,
     * while an explicit JSON null still sets it to null.
     */
    @SerializedName("DeviceClientRelationshipSource")
    public String DeviceClientRelationshipSource = "";

   public String getComment() {
        return Comment;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    /**
     * Returns the transient date field, which is separate from StartDate and EndDate and is
     * skipped by Gson by default.
     */
    public String getDate() {
        return date;
    }

    public int getDayduration() {
        return dayduration;
    }

    public String getDeletedDate() {
        return DeletedDate;
    }

    public int getDeviceClientRelationshipId() {
        return deviceClientRelationshipId;
    }

    public String getDeviceClientRelationshipSource() {
        return DeviceClientRelationshipSource;
    }

    public int getDeviceId() {
        return DeviceId;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public int getDiffFromStartDate() {
        return DiffFromStartDate;
    }

    public int getDuration() {
        return Duration;
    }

    public String getEndDate() {
        return EndDate;
    }

    public String getEndTime() {
        return EndTime;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    /**
     * hour is private but not transient, so unlike the other auxiliary fields Gson includes it,
     * under the key "hour" with the default naming policy.
     */
    public int getHour() {
        return hour;
    }

    public String getMedicationName() {
        return MedicationName;
    }

    /**
     * Returns the stored raw ArrayList itself, so callers cast its elements, and changes made
     * through it show in this object.
     */
    public ArrayList getMedicationRefList() {
        return medicationRefList;
    }

    public int getMonth() {
        return month;
    }

    public int getPOMeasurementId() {
        return POMeasurementId;
    }

    public int getPulseAvgVal() {
        return PulseAvgVal;
    }

    public int getPulseMaxVal() {
        return PulseMaxVal;
    }

    public int getPulseMinVal() {
        return PulseMinVal;
    }

    public int getRevision() {
        return Revision;
    }

    public int getRevisionCount() {
        return RevisionCount;
    }

    public int getSPO2AvgVal() {
        return SPO2AvgVal;
    }

    public int getSPO2MaxVal() {
        return SPO2MaxVal;
    }

    public int getSPO2MinVal() {
        return SPO2MinVal;
    }

    public int getSequence() {
        return Sequence;
    }

    public String getSource() {
        return Source;
    }

    public String getStartDate() {
        return StartDate;
    }

    public String getStartTime() {
        return StartTime;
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

    public int getYear() {
        return year;
    }

    /**
     * The boolean accessors keep the field name after the is prefix, which gives names such as
     * isIsDeleted.
     */
    public boolean isIncludeInGraph() {
        return IncludeInGraph;
    }

    public boolean isIsAddedManually() {
        return IsAddedManually;
    }

    public boolean isIsDeleted() {
        return IsDeleted;
    }

    public boolean isIsUpdatedManually() {
        return IsUpdatedManually;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDayduration(int dayduration) {
        this.dayduration = dayduration;
    }

    public void setDeletedDate(String deletedDate) {
        DeletedDate = deletedDate;
    }

    public void setDeviceClientRelationshipId(int deviceClientRelationshipId) {
        this.deviceClientRelationshipId = deviceClientRelationshipId;
    }

    public void setDeviceClientRelationshipSource(String deviceClientRelationshipSource) {
        DeviceClientRelationshipSource = deviceClientRelationshipSource;
    }

    public void setDeviceId(int deviceId) {
        DeviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }

    public void setDiffFromStartDate(int diffFromStartDate) {
        DiffFromStartDate = diffFromStartDate;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public void setGlobalTime(String globalTime) {
        GlobalTime = globalTime;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setIncludeInGraph(boolean includeInGraph) {
        IncludeInGraph = includeInGraph;
    }

    public void setIsAddedManually(boolean isAddedManually) {
        IsAddedManually = isAddedManually;
    }

    public void setIsDeleted(boolean isDeleted) {
        IsDeleted = isDeleted;
    }

    public void setIsUpdatedManually(boolean isUpdatedManually) {
        IsUpdatedManually = isUpdatedManually;
    }

    public void setMedicationName(String medicationName) {
        MedicationName = medicationName;
    }

    /**
     * Keeps the caller's list reference as is, so later edits to that list show here.
     */
    public void setMedicationRefList(ArrayList medicationRefList) {
        this.medicationRefList = medicationRefList;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setPOMeasurementId(int POMeasurementId) {
        this.POMeasurementId = POMeasurementId;
    }

    public void setPulseAvgVal(int pulseAvgVal) {
        PulseAvgVal = pulseAvgVal;
    }

    public void setPulseMaxVal(int pulseMaxVal) {
        PulseMaxVal = pulseMaxVal;
    }

    public void setPulseMinVal(int pulseMinVal) {
        PulseMinVal = pulseMinVal;
    }

    public void setRevision(int revision) {
        Revision = revision;
    }

    public void setRevisionCount(int revisionCount) {
        RevisionCount = revisionCount;
    }

    public void setSPO2AvgVal(int SPO2AvgVal) {
        this.SPO2AvgVal = SPO2AvgVal;
    }

    public void setSPO2MaxVal(int SPO2MaxVal) {
        this.SPO2MaxVal = SPO2MaxVal;
    }

    public void setSPO2MinVal(int SPO2MinVal) {
        this.SPO2MinVal = SPO2MinVal;
    }

    public void setSequence(int sequence) {
        Sequence = sequence;
    }

    public void setSource(String source) {
        Source = source;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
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

    public void setYear(int year) {
        this.year = year;
    }

    /**
     * Auxiliary Data
     */
     private int hour;

     /**
      * Transient fields from here down are left out of Gson serializing and parsing by default, so
      * a parsed record has 0 or null here until a setter fills them.
      */
     public transient int dayduration;

    /**
     * year and month are separate ints beside date and StartDate, and nothing in this class keeps
     * them in step.
     */
    public transient int year;
    public transient int month;

    public transient String date;


    /**
     * DeviceName is unrelated to the serialized int DeviceId, and setting one leaves the other
     * unchanged.
     */
    public transient String DeviceName;

    public transient String MedicationName;

    public transient String DeletedDate;

    public transient ArrayList medicationRefList;

    public transient String UpdatedSource;

    /**
     * Changed only through setDiffFromStartDate, and nothing here derives it from StartDate.
     */
    public transient int DiffFromStartDate;


}
