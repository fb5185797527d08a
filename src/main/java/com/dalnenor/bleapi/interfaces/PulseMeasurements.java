/*
 * Holds one pulse measurement record that Gson maps to and from JSON, with each annotated public
 * field bound to the JSON key named in its @SerializedName. Every field has a plain get/set pair,
 * and nothing validates, converts or parses values, so dates and times stay as the strings
 * received. The year, month and date fields are transient, so Gson neither reads nor writes them
 * and they hold only what calling code sets.
 */
package com.dalnenor.bleapi.interfaces;

import com.google.gson.annotations.SerializedName;

public class PulseMeasurements{
    /**
     * The annotation fixes the JSON key, so renaming a field leaves the wire format unchanged,
     * while changing the annotation string changes which key is read and written.
     */
    @SerializedName("Comment") 
    public String Comment;
    @SerializedName("CreatedDate") 
    public String CreatedDate;
    @SerializedName("DeletedDate") 
    public String DeletedDate;
    /**
     * As an int primitive, this field stays 0 when the key is absent from the JSON, so a missing
     * value cannot be told apart from a real 0; the same holds for the other int fields.
     */
    @SerializedName("DeviceId") 
    public int DeviceId;
    @SerializedName("Duration") 
    public int Duration;
    @SerializedName("EndTime") 
    public String EndTime;
    @SerializedName("GlobalTime") 
    public String GlobalTime;
    /**
     * A missing key leaves this false, the boolean default, which reads the same as an explicit
     * false; the other boolean flags behave alike.
     */
    @SerializedName("IsAddedManually") 
    public boolean IsAddedManually;
    @SerializedName("IsDeleted") 
    public boolean IsDeleted;
    @SerializedName("IsUpdatedManually") 
    public boolean IsUpdatedManually;
    @SerializedName("IncludeInGraph") 
    public boolean IncludeInGraph;
    @SerializedName("MeasurementDate") 
    public String MeasurementDate;
    @SerializedName("PulseAverage") 
    public int PulseAverage;
    @SerializedName("PulseMax") 
    public int PulseMax;
    @SerializedName("PulseMeasurementID") 
    public int PulseMeasurementID;
    @SerializedName("PulseMin") 
    public int PulseMin;
    /**
     * The raw data is kept as one opaque string, and any splitting or decoding of samples has to
     * happen outside this class.
     */
    @SerializedName("PulseRawData") 
    public String PulseRawData;
    @SerializedName("RestingHeartRate") 
    public int RestingHeartRate;
    @SerializedName("Source") 
    public String Source;
    @SerializedName("StartTime") 
    public String StartTime;
    /**
     * Stored exactly as received, with no mapping to named values here.
     */
    @SerializedName("Type") 
    public int Type;
    @SerializedName("UpdatedDate") 
    public String UpdatedDate;
    @SerializedName("UpdatedSource") 
    public String UpdatedSource;
    @SerializedName("UserId") 
    public int UserId;
    /**
     * Gson skips transient fields by default, so after deserialization year and month are 0 and
     * date is null until the setters run, and none of the three appear in serialized output.
     */
    public transient int year;
    public transient int month;
    public transient String date;

    public String getComment() {
        return Comment;
    }

    public void setComment(String Comment) {
        this.Comment = Comment;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String CreatedDate) {
        this.CreatedDate = CreatedDate;
    }

    /**
     * Returns the transient date field, which is separate from MeasurementDate and is not filled
     * from it by anything in this class.
     */
    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDeletedDate() {
        return DeletedDate;
    }

    public void setDeletedDate(String DeletedDate) {
        this.DeletedDate = DeletedDate;
    }

    public int getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(int DeviceId) {
        this.DeviceId = DeviceId;
    }

    public int getDuration() {
        return Duration;
    }

    public void setDuration(int Duration) {
        this.Duration = Duration;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String EndTime) {
        this.EndTime = EndTime;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public void setGlobalTime(String GlobalTime) {
        this.GlobalTime = GlobalTime;
    }

    /**
     * The accessor drops the "Is" prefix, but the JSON key still comes from the field annotation,
     * so bean-style names and wire names differ for the boolean flags.
     */
    public boolean isAddedManually() {
        return IsAddedManually;
    }

    public void setAddedManually(boolean IsAddedManually) {
        this.IsAddedManually = IsAddedManually;
    }

    public boolean isDeleted() {
        return IsDeleted;
    }

    public void setDeleted(boolean IsDeleted) {
        this.IsDeleted = IsDeleted;
    }

    public boolean isUpdatedManually() {
        return IsUpdatedManually;
    }

    public void setUpdatedManually(boolean IsUpdatedManually) {
        this.IsUpdatedManually = IsUpdatedManually;
    }

    public boolean isIncludeInGraph() {
        return IncludeInGraph;
    }

    public void setIncludeInGraph(boolean IncludeInGraph) {
        this.IncludeInGraph = IncludeInGraph;
    }

    public String getMeasurementDate() {
        return MeasurementDate;
    }

    public void setMeasurementDate(String MeasurementDate) {
        this.MeasurementDate = MeasurementDate;
    }

    /**
     * Returns 0 unless setMonth was called, because deserialization never fills this transient
     * field.
     */
    public int getMonth() {
        return this.month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getPulseAverage() {
        return PulseAverage;
    }

    public void setPulseAverage(int PulseAverage) {
        this.PulseAverage = PulseAverage;
    }

    public int getPulseMax() {
        return PulseMax;
    }

    public void setPulseMax(int PulseMax) {
        this.PulseMax = PulseMax;
    }

    public int getPulseMeasurementID() {
        return PulseMeasurementID;
    }

    public void setPulseMeasurementID(int PulseMeasurementID) {
        this.PulseMeasurementID = PulseMeasurementID;
    }

    public int getPulseMin() {
        return PulseMin;
    }

    public void setPulseMin(int PulseMin) {
        this.PulseMin = PulseMin;
    }

    public String getPulseRawData() {
        return PulseRawData;
    }

    public void setPulseRawData(String PulseRawData) {
        this.PulseRawData = PulseRawData;
    }

    public int getRestingHeartRate() {
        return RestingHeartRate;
    }

    public void setRestingHeartRate(int RestingHeartRate) {
        this.RestingHeartRate = RestingHeartRate;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String Source) {
        this.Source = Source;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String StartTime) {
        this.StartTime = StartTime;
    }

    public int getType() {
        return Type;
    }

    public void setType(int Type) {
        this.Type = Type;
    }

    public String getUpdatedDate() {
        return UpdatedDate;
    }

    public void setUpdatedDate(String UpdatedDate) {
        this.UpdatedDate = UpdatedDate;
    }

    public String getUpdatedSource() {
        return UpdatedSource;
    }

    public void setUpdatedSource(String UpdatedSource) {
        this.UpdatedSource = UpdatedSource;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int UserId) {
        this.UserId = UserId;
    }

    /**
     * Like month, this is 0 after deserialization until setYear assigns a value.
     */
    public int getYear() {
        return this.year;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
