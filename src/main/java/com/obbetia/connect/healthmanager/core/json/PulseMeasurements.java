/*
 * Holds one pulse measurement so it can be filled from JSON through Gson's @SerializedName keys
 * and passed between Android components as a Parcelable. The Parcel constructor and writeToParcel
 * must read and write the same fields in the same order and types. The year, month and date fields
 * are transient, so Gson skips them and neither parcel method carries them; they only live on the
 * instance where they were set. The getters and setters give bean-style access to the same public
 * fields.
 */
package com.obbetia.connect.healthmanager.core.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The pojo class is used to hold the values of the pulse measurement.
 */
public class PulseMeasurements implements Parcelable, Comparable<PulseMeasurements> {
    /**
     * Each annotation fixes the JSON key, so a Java field can be renamed without changing which
     * key it reads or writes.
     */
    @SerializedName("Comment")
    public String Comment;
    @SerializedName("CreatedDate")
    public String CreatedDate;
    @SerializedName("DeletedDate")
    public String DeletedDate;
    /**
     * When a JSON key is absent, int fields stay 0, so a missing DeviceId looks the same as device
     * 0.
     */
    @SerializedName("DeviceId")
    public int DeviceId;
    @SerializedName("Duration")
    public int Duration;
    @SerializedName("EndTime")
    public String EndTime;
    /**
     * An absent boolean key leaves the flag false, so a record without IncludeInGraph counts as
     * excluded.
     */
    @SerializedName("IncludeInGraph")
    public boolean IncludeInGraph;
    @SerializedName("IsAddedManually")
    public boolean IsAddedManually;
    @SerializedName("IsDeleted")
    public boolean IsDeleted;
    @SerializedName("IsUpdatedManually")
    public boolean IsUpdatedManually;
    @SerializedName("MeasurementDate")
    public String MeasurementDate;
    /**
     * No check ties PulseMin, PulseAverage and PulseMax together; values are stored exactly as
     * received.
     */
    @SerializedName("PulseAverage")
    public int PulseAverage;
    @SerializedName("PulseMax")
    public int PulseMax;
    @SerializedName("PulseMeasurementID")
    public int PulseMeasurementID;
    @SerializedName("PulseMin")
    public int PulseMin;
    /**
     * Raw data is kept as an unparsed string; nothing in this class reads its contents.
     */
    @SerializedName("PulseRawData")
    public String PulseRawData;
    @SerializedName("RestingHeartRate")
    public int RestingHeartRate;
    @SerializedName("StartTime")
    public String StartTime;
    @SerializedName("Type")
    public int Type;
    @SerializedName("UpdatedDate")
    public String UpdatedDate;
    @SerializedName("UserId")
    public int UserId;
    /**
     * Transient fields are excluded by Gson by default and are not written to the Parcel, so after
     * a round trip they fall back to 0 or null and must be set again.
     */
    public transient int year;
    public transient int month;
    public transient String date;
    /**
     * These three fields are declared after the transient ones but are also the last three written
     * and read in the Parcel.
     */
    @SerializedName("GlobalTime")
    public String GlobalTime;
    @SerializedName("Source")
    public String Source;
    @SerializedName("UpdatedSource")
    public String UpdatedSource;

    /**
     * Reads values in exactly the order writeToParcel writes them; inserting or reordering a
     * single line shifts every later value into the wrong field, with no error raised.
     */
    protected PulseMeasurements(Parcel in) {
        PulseMeasurementID = in.readInt();
        UserId = in.readInt();
        MeasurementDate = in.readString();
        StartTime = in.readString();
        EndTime = in.readString();
        Duration = in.readInt();
        PulseMin = in.readInt();
        PulseMax = in.readInt();
        PulseAverage = in.readInt();
        PulseRawData = in.readString();
        RestingHeartRate = in.readInt();
        Type = in.readInt();
        Comment = in.readString();
        // Booleans travel as one byte each, and any nonzero byte reads back as true.
        IncludeInGraph = in.readByte() != 0;
        IsAddedManually = in.readByte() != 0;
        IsUpdatedManually = in.readByte() != 0;
        DeviceId = in.readInt();
        CreatedDate = in.readString();
        UpdatedDate = in.readString();
        DeletedDate = in.readString();
        IsDeleted = in.readByte() != 0;
        GlobalTime = in.readString();
        Source = in.readString();
        UpdatedSource = in.readString();
    }

    /**
     * Leaves every field at its default of 0, false or null for callers that fill it through
     * setters or the public fields.
     */
    public PulseMeasurements(){

    }

    /**
     * The flags argument is not consulted; every call writes the same 24 values in one fixed
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(PulseMeasurementID);
        dest.writeInt(UserId);
        dest.writeString(MeasurementDate);
        dest.writeString(StartTime);
        dest.writeString(EndTime);
        dest.writeInt(Duration);
        dest.writeInt(PulseMin);
        dest.writeInt(PulseMax);
        dest.writeInt(PulseAverage);
        dest.writeString(PulseRawData);
        dest.writeInt(RestingHeartRate);
        dest.writeInt(Type);
        dest.writeString(Comment);
        // Writes 1 for true and 0 for false, which the constructor turns back into booleans with
        // its nonzero test.
        dest.writeByte((byte) (IncludeInGraph ? 1 : 0));
        dest.writeByte((byte) (IsAddedManually ? 1 : 0));
        dest.writeByte((byte) (IsUpdatedManually ? 1 : 0));
        dest.writeInt(DeviceId);
        dest.writeString(CreatedDate);
        dest.writeString(UpdatedDate);
        dest.writeString(DeletedDate);
        dest.writeByte((byte) (IsDeleted ? 1 : 0));
        dest.writeString(GlobalTime);
        dest.writeString(Source);
        dest.writeString(UpdatedSource);
    }

    /**
     * Returns 0 because the parcel holds only ints, strings and bytes, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR when unparceling, so the name
     * and modifiers must stay as they are.
     */
    public static final Creator<PulseMeasurements> CREATOR = new Creator<PulseMeasurements>() {
        @Override
        public PulseMeasurements createFromParcel(Parcel in) {
            return new PulseMeasurements(in);
        }

        @Override
        public PulseMeasurements[] newArray(int size) {
            // Returns an array of nulls of the requested size; Android fills the elements itself.
            return new PulseMeasurements[size];
        }
    };

    /**
     * Boolean getters drop the Is from the field name, so isAddedManually reads IsAddedManually.
     */
    public boolean isAddedManually() {
        return IsAddedManually;
    }

    public String getComment() {
        return Comment;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    /**
     * Returns the transient date, which is null unless set on this same instance.
     */
    public String getDate() {
        return date;
    }

    public String getDeletedDate() {
        return DeletedDate;
    }

    public int getDeviceId() {
        return DeviceId;
    }

    public int getDuration() {
        return Duration;
    }

    public String getEndTime() {
        return EndTime;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public String getMeasurementDate() {
        return MeasurementDate;
    }

    /**
     * Month and year are 0 until a caller sets them, and they are never filled from JSON or a
     * Parcel.
     */
    public int getMonth() {
        return month;
    }

    public int getPulseAverage() {
        return PulseAverage;
    }

    public int getPulseMax() {
        return PulseMax;
    }

    public int getPulseMeasurementID() {
        return PulseMeasurementID;
    }

    public int getPulseMin() {
        return PulseMin;
    }

    public String getPulseRawData() {
        return PulseRawData;
    }

    public int getRestingHeartRate() {
        return RestingHeartRate;
    }

    public String getSource() {
        return Source;
    }

    public String getStartTime() {
        return StartTime;
    }

    public int getType() {
        return Type;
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

    public boolean isDeleted() {
        return IsDeleted;
    }

    public boolean isIncludeInGraph() {
        return IncludeInGraph;
    }

    public boolean isUpdatedManually() {
        return IsUpdatedManually;
    }

    public void setAddedManually(boolean addedManually) {
        IsAddedManually = addedManually;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }

    /**
     * Sets the transient date only; neither MeasurementDate nor the serialized output changes.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public void setDeleted(boolean deleted) {
        IsDeleted = deleted;
    }

    public void setDeletedDate(String deletedDate) {
        DeletedDate = deletedDate;
    }

    public void setDeviceId(int deviceId) {
        DeviceId = deviceId;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public void setGlobalTime(String globalTime) {
        GlobalTime = globalTime;
    }

    public void setIncludeInGraph(boolean includeInGraph) {
        IncludeInGraph = includeInGraph;
    }

    public void setMeasurementDate(String measurementDate) {
        MeasurementDate = measurementDate;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setPulseAverage(int pulseAverage) {
        PulseAverage = pulseAverage;
    }

    public void setPulseMax(int pulseMax) {
        PulseMax = pulseMax;
    }

    public void setPulseMeasurementID(int pulseMeasurementID) {
        PulseMeasurementID = pulseMeasurementID;
    }

    public void setPulseMin(int pulseMin) {
        PulseMin = pulseMin;
    }

    public void setPulseRawData(String pulseRawData) {
        PulseRawData = pulseRawData;
    }

    public void setRestingHeartRate(int restingHeartRate) {
        RestingHeartRate = restingHeartRate;
    }

    public void setSource(String source) {
        Source = source;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public void setType(int type) {
        Type = type;
    }

    public void setUpdatedDate(String updatedDate) {
        UpdatedDate = updatedDate;
    }

    public void setUpdatedManually(boolean updatedManually) {
        IsUpdatedManually = updatedManually;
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
     * Returns 0 for every pair, so all measurements compare equal and a stable sort such as
     * Collections.sort leaves the list in its original order.
     */
    @Override
    public int compareTo(PulseMeasurements pulseMeasurements) {
        return 0;
    }
}
