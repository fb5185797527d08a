/*
 * Holds one sleep record (total, deep and light sleep, awake time, sleep goal, mode, ids and sync
 * bookkeeping) as a mutable bean that can travel between Android components as a Parcel. The
 * private Parcel constructor and writeToParcel must handle the same fields in the same order, and
 * CREATOR rebuilds instances from a Parcel. compareTo puts records with larger
 * measurementTimeStamp values first. The sleepDetails list and measurementMedicationRefs stay in
 * memory only and are not parceled.
 */
package com.dalnenor.bleapi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * No setter checks its input, so zero, negative durations and null strings are stored as given.
 */
public class AS87SleepMeasurements implements Comparable<AS87SleepMeasurements>, Parcelable {

    private int SleepMasterId;
    private int SleepDetailId;
    private int ByteValue;
    private int SleepMode;
    private int DeviceId;
    private int UserId;
    private int TotalSleep;
    private int DeepSleep;
    private int LightSleep;
    private int Awake;
    private int GoalSleep;
    private int Revision;
    private String Datetime;
    private String CreatedDate;
    private String GlobalTime;
    private String Date;
    private String UpdatedDate;
    private String DeletedDate;
    /**
     * writeToParcel does not write this value, so it does not survive passing the object through a
     * Parcel.
     */
    public void setMeasurementMedicationRefs(String measurementMedicationRefs) {
        this.measurementMedicationRefs = measurementMedicationRefs;
    }

    public String getMeasurementMedicationRefs() {
        return measurementMedicationRefs;
    }

    private String measurementMedicationRefs;
    private String Source;
    private String Comment;
    private String UpdatedSource;
    private boolean IncludeInGraph;
    private boolean IsAddedManually;
    private boolean IsUpdatedManually;
    private boolean IsDeleted;
    private boolean IsPartiallyTransferData;
    /**
     * Starts empty, so the getter returns a list before any setter call. The list is not parceled,
     * so instances from CREATOR start with an empty list.
     */
    private ArrayList<SleepDetails> sleepDetails = new ArrayList<>();

    /**
     * Package-private, so classes in com.dalnenor.bleapi may set it without the setter. It is the
     * only key in compareTo and the last value in the parcel.
     */
    long measurementTimeStamp;

    public long getMeasurementTimeStamp() {
        return measurementTimeStamp;
    }

    public void setMeasurementTimeStamp(long measurementTimeStamp) {
        this.measurementTimeStamp = measurementTimeStamp;
    }

    /**
     * Leaves every int at zero, every boolean false and every string null until the setters fill
     * them.
     */
    public AS87SleepMeasurements() {
    }

    /**
     * Reads SleepDetailId before SleepMasterId, which matches writeToParcel but not the order the
     * fields are declared in. The read and write sequences must be edited together, or every later
     * field is misread. Each boolean comes from one byte, where nonzero means true, and null
     * strings come back as null.
     */
    private AS87SleepMeasurements(Parcel in) {
        SleepDetailId = in.readInt();
        SleepMasterId = in.readInt();
        ByteValue = in.readInt();
        SleepMode = in.readInt();
        DeviceId = in.readInt();
        UserId = in.readInt();
        TotalSleep = in.readInt();
        DeepSleep = in.readInt();
        LightSleep = in.readInt();
        Awake = in.readInt();
        GoalSleep = in.readInt();

        Revision = in.readInt();
        Datetime = in.readString();
        CreatedDate = in.readString();
        GlobalTime = in.readString();
        Date = in.readString();
        UpdatedDate = in.readString();
        DeletedDate = in.readString();
        Source = in.readString();
        Comment = in.readString();
        UpdatedSource = in.readString();
        IncludeInGraph = in.readByte() != 0;
        IsAddedManually = in.readByte() != 0;
        IsUpdatedManually = in.readByte() != 0;
        IsDeleted = in.readByte() != 0;
        IsPartiallyTransferData = in.readByte() != 0;
        measurementTimeStamp = in.readLong();
    }

    /**
     * Android looks up this field by the name CREATOR when unmarshalling. newArray returns an
     * array of nulls for the framework to fill.
     */
    public static final Creator<AS87SleepMeasurements> CREATOR = new Creator<AS87SleepMeasurements>() {
        @Override
        public AS87SleepMeasurements createFromParcel(Parcel in) {
            return new AS87SleepMeasurements(in);
        }

        @Override
        public AS87SleepMeasurements[] newArray(int size) {
            return new AS87SleepMeasurements[size];
        }
    };

    public int getSleepDetailId() {
        return SleepDetailId;
    }

    public void setSleepDetailId(int SleepDetailId) {
        this.SleepDetailId = SleepDetailId;
    }

    public int getSleepMasterId() {
        return SleepMasterId;
    }

    public void setSleepMasterId(int SleepMasterId) {
        this.SleepMasterId = SleepMasterId;
    }

    public int getByteValue() {
        return ByteValue;
    }

    public void setByteValue(int ByteValue) {
        this.ByteValue = ByteValue;
    }

    public int getSleepMode() {
        return SleepMode;
    }

    public void setSleepMode(int SleepMode) {
        this.SleepMode = SleepMode;
    }

    public int getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(int DeviceId) {
        this.DeviceId = DeviceId;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int UserId) {
        this.UserId = UserId;
    }

    public int getTotalSleep() {
        return TotalSleep;
    }

    public void setTotalSleep(int TotalSleep) {
        this.TotalSleep = TotalSleep;
    }

    public int getDeepSleep() {
        return DeepSleep;
    }

    public void setDeepSleep(int DeepSleep) {
        this.DeepSleep = DeepSleep;
    }

    public int getLightSleep() {
        return LightSleep;
    }

    public void setLightSleep(int LightSleep) {
        this.LightSleep = LightSleep;
    }

    public int getAwake() {
        return Awake;
    }

    public void setAwake(int Awake) {
        this.Awake = Awake;
    }

    public int getGoalSleep() {
        return GoalSleep;
    }

    public void setGoalSleep(int GoalSleep) {
        this.GoalSleep = GoalSleep;
    }

    public int getRevision() {
        return Revision;
    }

    public void setRevision(int Revision) {
        this.Revision = Revision;
    }

    public String getDatetime() {
        return Datetime;
    }

    public void setDatetime(String Datetime) {
        this.Datetime = Datetime;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String CreatedDate) {
        this.CreatedDate = CreatedDate;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public void setGlobalTime(String GlobalTime) {
        this.GlobalTime = GlobalTime;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public String getUpdatedDate() {
        return UpdatedDate;
    }

    public void setUpdatedDate(String UpdatedDate) {
        this.UpdatedDate = UpdatedDate;
    }

    public String getDeletedDate() {
        return DeletedDate;
    }

    public void setDeletedDate(String DeletedDate) {
        this.DeletedDate = DeletedDate;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String Source) {
        this.Source = Source;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String Comment) {
        this.Comment = Comment;
    }

    public String getUpdatedSource() {
        return UpdatedSource;
    }

    public void setUpdatedSource(String UpdatedSource) {
        this.UpdatedSource = UpdatedSource;
    }

    public boolean isIncludeInGraph() {
        return IncludeInGraph;
    }

    public void setIncludeInGraph(boolean IncludeInGraph) {
        this.IncludeInGraph = IncludeInGraph;
    }

    public boolean isIsUpdatedManually() {
        return IsUpdatedManually;
    }

    public void setIsUpdatedManually(boolean IsUpdatedManually) {
        this.IsUpdatedManually = IsUpdatedManually;
    }

    public boolean isIsAddedManually() {
        return IsAddedManually;
    }

    public void setIsAddedManually(boolean IsAddedManually) {
        this.IsAddedManually = IsAddedManually;
    }

    public boolean isIsDeleted() {
        return IsDeleted;
    }

    public void setIsDeleted(boolean IsDeleted) {
        this.IsDeleted = IsDeleted;
    }

    public boolean isIsPartiallyTransferData() {
        return IsPartiallyTransferData;
    }

    public void setIsPartiallyTransferData(boolean IsPartiallyTransferData) {
        this.IsPartiallyTransferData = IsPartiallyTransferData;
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller show up in this record.
     */
    public ArrayList<SleepDetails> getSleepDetails() {
        return sleepDetails;
    }

    /**
     * Stores the given reference as is; passing null makes getSleepDetails return null.
     */
    public void setSleepDetails(ArrayList<SleepDetails> sleepDetails) {
        this.sleepDetails = sleepDetails;
    }

    /**
     * Ignores the flags argument. It writes the ints, then the strings, then the five booleans as
     * bytes 1 or 0, and the timestamp last, in the order the Parcel constructor expects.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(SleepDetailId);
        parcel.writeInt(SleepMasterId);
        parcel.writeInt(ByteValue);
        parcel.writeInt(SleepMode);
        parcel.writeInt(DeviceId);
        parcel.writeInt(UserId);
        parcel.writeInt(TotalSleep);
        parcel.writeInt(DeepSleep);
        parcel.writeInt(LightSleep);
        parcel.writeInt(Awake);
        parcel.writeInt(GoalSleep);
        parcel.writeInt(Revision);
        parcel.writeString(Datetime);
        parcel.writeString(CreatedDate);
        parcel.writeString(GlobalTime);
        parcel.writeString(Date);
        parcel.writeString(UpdatedDate);
        parcel.writeString(DeletedDate);
        parcel.writeString(Source);
        parcel.writeString(Comment);
        parcel.writeString(UpdatedSource);
        parcel.writeByte((byte) (IncludeInGraph ? 1 : 0));
        parcel.writeByte((byte) (IsAddedManually ? 1 : 0));
        parcel.writeByte((byte) (IsUpdatedManually ? 1 : 0));
        parcel.writeByte((byte) (IsDeleted ? 1 : 0));
        parcel.writeByte((byte) (IsPartiallyTransferData ? 1 : 0));
        parcel.writeLong(measurementTimeStamp);
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Sorts largest timestamp first using integer division by 1000. For example, this = 3000 and
     * other = 9000 gives 9 - 3 = 6, which is positive, so this sorts after other. Values such as
     * 9000 and 9999 both reduce to 9 and compare equal.
     */
    @Override
    public int compareTo(AS87SleepMeasurements as87Measurement) {
        int sort = (int) (as87Measurement.getMeasurementTimeStamp() / 1000 - this.getMeasurementTimeStamp() / 1000);
        return sort;
    }
}
