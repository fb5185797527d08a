/*
 * Holds one set of activity totals (steps, distances in km and miles, durations, calories, fat
 * burnt, stride lengths, goals and sync bookkeeping) as a mutable bean that can pass between
 * Android components as a Parcel. A Parcel carries no field names, so the private Parcel
 * constructor and writeToParcel must move the same fields in the same order. Android rebuilds
 * instances through CREATOR. compareTo sorts instances so that larger measurementTimeStamp values
 * come first. The detail list, the medication refs string and the comment stay in memory only and
 * never enter the parcel.
 */
package com.dalnenor.bleapi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * No setter checks its input, so zero, negative numbers and null strings are all stored as given.
 */
public class AS87Measurement implements Comparable<AS87Measurement>, Parcelable {
    private int ASMeasurementId;
    private int UserId;

    /**
     * The value is kept only in this field and writeToParcel does not write it, so it is lost when
     * the object crosses a Parcel.
     */
    public void setMeasurementMedicationRefs(String measurementMedicationRefs) {
        this.measurementMedicationRefs = measurementMedicationRefs;
    }

    /**
     * This value is the only sort key that compareTo uses, and it is the last item written to the
     * parcel.
     */
    public void setMeasurementTimeStamp(long measurementTimeStamp) {
        this.measurementTimeStamp = measurementTimeStamp;
    }

    public String getMeasurementMedicationRefs() {
        return measurementMedicationRefs;
    }

    private String measurementMedicationRefs;
    private String MeasurementDate;
    private double DailyCalConsumption;
    private double FatBurntGram;
    private double FatBurntOunce;
    private int SmileLevel;
    private int TotalDuration;
    private int TotalNormalDuration;
    private int TotalIntensiveDuration;
    private int TotalSteps;
    private int TotalStepsWalked;
    private int TotalStepsRun;
    private double TotalDistanceKm;
    private double TotalNormalDistanceKm;
    private double TotalIntensiveDistanceKm;
    private double TotalDistanceMiles;
    private double TotalNormalDistanceMiles;
    private double TotalIntensiveDistanceMiles;
    private int StrideWalkCm;
    private int StrideRunCm;
    private int DeviceId;
    private int BMR;
    private int Goal;
    private int GoalUnit;
    private String CreatedDate;
    private String UpdatedDate;
    private int Revision;
    private String DeletedDate;
    private boolean IsDeleted;
    private String GlobalTime;
    private String Source;
    private String UpdatedSource;
    private double DailyKKcal;
    private int CalorieGoal;
    private boolean IsPartiallyTransferData;
    /**
     * Starts as an empty list, so the getter returns a list before any setter call. The list is
     * not parceled, so an instance built by CREATOR always starts with a fresh empty list.
     */
    private ArrayList<ASMeasurementDetails> ASMeasurementDetails = new ArrayList<>();
    /**
     * Package-private, so other classes in com.dalnenor.bleapi can read or write it directly
     * without going through the setter.
     */
    long measurementTimeStamp;
    private String comment;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getMeasurementTimeStamp() {
        return measurementTimeStamp;
    }


    /**
     * Leaves every numeric field at zero, every boolean false and every string null; callers fill
     * the object through the setters.
     */
    public AS87Measurement() {
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them, with the matching read call
     * for each type. A boolean comes back from one byte, where any nonzero value means true.
     * Adding, removing or reordering a field on one side only shifts every later read and yields
     * wrong values. Fields that writeToParcel skips (the detail list, medication refs and comment)
     * keep their initial values here.
     */
    private AS87Measurement(Parcel in) {
        this.ASMeasurementId = in.readInt();
        this.UserId = in.readInt();
        this.MeasurementDate = in.readString();
        this.DailyCalConsumption = in.readDouble();
        this.FatBurntGram = in.readDouble();
        this.FatBurntOunce = in.readDouble();
        this.SmileLevel = in.readInt();
        this.TotalDuration = in.readInt();
        this.TotalNormalDuration = in.readInt();
        this.TotalIntensiveDuration = in.readInt();
        this.TotalSteps = in.readInt();
        this.TotalStepsWalked = in.readInt();
        this.TotalStepsRun = in.readInt();
        this.TotalDistanceKm = in.readDouble();
        this.TotalNormalDistanceKm = in.readDouble();
        this.TotalIntensiveDistanceKm = in.readDouble();
        this.TotalDistanceMiles = in.readDouble();
        this.TotalNormalDistanceMiles = in.readDouble();
        this.TotalIntensiveDistanceMiles = in.readDouble();
        this.StrideWalkCm = in.readInt();
        this.StrideRunCm = in.readInt();
        this.DeviceId = in.readInt();
        this.BMR = in.readInt();
        this.Goal = in.readInt();
        this.GoalUnit = in.readInt();
        this.CreatedDate = in.readString();
        this.UpdatedDate = in.readString();
        this.Revision = in.readInt();
        this.DeletedDate = in.readString();
        this.IsDeleted = in.readByte() != 0;
        this.GlobalTime = in.readString();
        this.Source = in.readString();
        this.UpdatedSource = in.readString();
        this.DailyKKcal = in.readDouble();
        this.CalorieGoal = in.readInt();
        this.IsPartiallyTransferData = in.readByte() != 0;
        measurementTimeStamp = in.readLong();
    }

    /**
     * Android finds this public static field by the name CREATOR when unmarshalling, so it must
     * keep that name. newArray returns an array of nulls that the framework then fills.
     */
    public static final Creator<AS87Measurement> CREATOR = new Creator<AS87Measurement>() {
        @Override
        public AS87Measurement createFromParcel(Parcel in) {
            return new AS87Measurement(in);
        }

        @Override
        public AS87Measurement[] newArray(int size) {
            return new AS87Measurement[size];
        }
    };

    public int getASMeasurementId() {
        return ASMeasurementId;
    }

    public void setASMeasurementId(int ASMeasurementId) {
        this.ASMeasurementId = ASMeasurementId;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int UserId) {
        this.UserId = UserId;
    }


    public String getMeasurementDate() {
        return MeasurementDate;
    }

    public void setMeasurementDate(String MeasurementDate) {
        this.MeasurementDate = MeasurementDate;
    }

    // Daily calorie consumption is kept in DailyKKcal
    public double getDailyCalConsumption() {
        return DailyKKcal;
    }

    /**
     * Writes into DailyKKcal, so this setter and setDailyKKcal overwrite each other and the last
     * call wins; the separate DailyCalConsumption field is left unchanged.
     */
    public void setDailyCalConsumption(double DailyCalConsumption) {
        this.DailyKKcal = DailyCalConsumption;
    }

    public double getFatBurntGram() {
        return FatBurntGram;
    }

    public void setFatBurntGram(double FatBurntGram) {
        this.FatBurntGram = FatBurntGram;
    }

    public double getFatBurntOunce() {
        return FatBurntOunce;
    }

    public void setFatBurntOunce(double FatBurntOunce) {
        this.FatBurntOunce = FatBurntOunce;
    }

    public int getSmileLevel() {
        return SmileLevel;
    }

    public void setSmileLevel(int SmileLevel) {
        this.SmileLevel = SmileLevel;
    }

    public int getTotalDuration() {
        return TotalDuration;
    }

    public void setTotalDuration(int TotalDuration) {
        this.TotalDuration = TotalDuration;
    }

    public int getTotalNormalDuration() {
        return TotalNormalDuration;
    }

    public void setTotalNormalDuration(int TotalNormalDuration) {
        this.TotalNormalDuration = TotalNormalDuration;
    }

    public int getTotalIntensiveDuration() {
        return TotalIntensiveDuration;
    }

    public void setTotalIntensiveDuration(int TotalIntensiveDuration) {
        this.TotalIntensiveDuration = TotalIntensiveDuration;
    }

    public int getTotalSteps() {
        return TotalSteps;
    }

    public void setTotalSteps(int TotalSteps) {
        this.TotalSteps = TotalSteps;
    }

    public int getTotalStepsWalked() {
        return TotalStepsWalked;
    }

    public void setTotalStepsWalked(int TotalStepsWalked) {
        this.TotalStepsWalked = TotalStepsWalked;
    }

    public int getTotalStepsRun() {
        return TotalStepsRun;
    }

    public void setTotalStepsRun(int TotalStepsRun) {
        this.TotalStepsRun = TotalStepsRun;
    }

    public double getTotalDistanceKm() {
        return TotalDistanceKm;
    }

    public void setTotalDistanceKm(double TotalDistanceKm) {
        this.TotalDistanceKm = TotalDistanceKm;
    }

    public double getTotalNormalDistanceKm() {
        return TotalNormalDistanceKm;
    }

    public void setTotalNormalDistanceKm(double TotalNormalDistanceKm) {
        this.TotalNormalDistanceKm = TotalNormalDistanceKm;
    }

    public double getTotalIntensiveDistanceKm() {
        return TotalIntensiveDistanceKm;
    }

    public void setTotalIntensiveDistanceKm(double TotalIntensiveDistanceKm) {
        this.TotalIntensiveDistanceKm = TotalIntensiveDistanceKm;
    }

    public double getTotalDistanceMiles() {
        return TotalDistanceMiles;
    }

    public void setTotalDistanceMiles(double TotalDistanceMiles) {
        this.TotalDistanceMiles = TotalDistanceMiles;
    }

    public double getTotalNormalDistanceMiles() {
        return TotalNormalDistanceMiles;
    }

    public void setTotalNormalDistanceMiles(double TotalNormalDistanceMiles) {
        this.TotalNormalDistanceMiles = TotalNormalDistanceMiles;
    }

    public double getTotalIntensiveDistanceMiles() {
        return TotalIntensiveDistanceMiles;
    }

    public void setTotalIntensiveDistanceMiles(double TotalIntensiveDistanceMiles) {
        this.TotalIntensiveDistanceMiles = TotalIntensiveDistanceMiles;
    }

    public int getStrideWalkCm() {
        return StrideWalkCm;
    }

    public void setStrideWalkCm(int StrideWalkCm) {
        this.StrideWalkCm = StrideWalkCm;
    }

    public int getStrideRunCm() {
        return StrideRunCm;
    }

    public void setStrideRunCm(int StrideRunCm) {
        this.StrideRunCm = StrideRunCm;
    }

    public int getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(int DeviceId) {
        this.DeviceId = DeviceId;
    }

    public int getBMR() {
        return BMR;
    }

    public void setBMR(int BMR) {
        this.BMR = BMR;
    }

    public int getGoal() {
        return Goal;
    }

    public void setGoal(int Goal) {
        this.Goal = Goal;
    }

    public int getGoalUnit() {
        return GoalUnit;
    }

    public void setGoalUnit(int GoalUnit) {
        this.GoalUnit = GoalUnit;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String CreatedDate) {
        this.CreatedDate = CreatedDate;
    }

    public String getUpdatedDate() {
        return UpdatedDate;
    }

    public void setUpdatedDate(String UpdatedDate) {
        this.UpdatedDate = UpdatedDate;
    }

    public int getRevision() {
        return Revision;
    }

    public void setRevision(int Revision) {
        this.Revision = Revision;
    }

    public String getDeletedDate() {
        return DeletedDate;
    }

    public void setDeletedDate(String DeletedDate) {
        this.DeletedDate = DeletedDate;
    }

    public boolean isIsDeleted() {
        return IsDeleted;
    }

    public void setIsDeleted(boolean IsDeleted) {
        this.IsDeleted = IsDeleted;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public void setGlobalTime(String GlobalTime) {
        this.GlobalTime = GlobalTime;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String Source) {
        this.Source = Source;
    }

    public String getUpdatedSource() {
        return UpdatedSource;
    }

    public void setUpdatedSource(String UpdatedSource) {
        this.UpdatedSource = UpdatedSource;
    }

    public double getDailyKKcal() {
        return DailyKKcal;
    }

    /**
     * Shares storage with the daily calorie consumption accessors; for example,
     * setDailyKKcal(1800.5) makes getDailyCalConsumption() return 1800.5.
     */
    public void setDailyKKcal(double DailyKKcal) {
        this.DailyKKcal = DailyKKcal;
    }

    public int getCalorieGoal() {
        return CalorieGoal;
    }

    public void setCalorieGoal(int CalorieGoal) {
        this.CalorieGoal = CalorieGoal;
    }

    public boolean isIsPartiallyTransferData() {
        return IsPartiallyTransferData;
    }

    public void setIsPartiallyTransferData(boolean IsPartiallyTransferData) {
        this.IsPartiallyTransferData = IsPartiallyTransferData;
    }

    /**
     * Returns the live list, not a copy, so a caller that adds to it changes this measurement.
     */
    public ArrayList<ASMeasurementDetails> getASMeasurementDetails() {
        return ASMeasurementDetails;
    }

    /**
     * Keeps the reference it is given; passing null makes the getter return null.
     */
    public void setASMeasurementDetails(ArrayList<ASMeasurementDetails> ASMeasurementDetails) {
        this.ASMeasurementDetails = ASMeasurementDetails;
    }

    /**
     * Writes every parceled field in the fixed order the Parcel constructor reads them, and
     * ignores the flags argument. Each boolean is written as one byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(ASMeasurementId);
        parcel.writeInt(UserId);
        // writeString accepts null and readString returns it as null, so unset date and source
        // strings survive the round trip.
        parcel.writeString(MeasurementDate);
        parcel.writeDouble(DailyCalConsumption);
        parcel.writeDouble(FatBurntGram);
        parcel.writeDouble(FatBurntOunce);
        parcel.writeInt(SmileLevel);
        parcel.writeInt(TotalDuration);
        parcel.writeInt(TotalNormalDuration);
        parcel.writeInt(TotalIntensiveDuration);
        parcel.writeInt(TotalSteps);
        parcel.writeInt(TotalStepsWalked);
        parcel.writeInt(TotalStepsRun);
        parcel.writeDouble(TotalDistanceKm);
        parcel.writeDouble(TotalNormalDistanceKm);
        parcel.writeDouble(TotalIntensiveDistanceKm);
        parcel.writeDouble(TotalDistanceMiles);
        parcel.writeDouble(TotalNormalDistanceMiles);
        parcel.writeDouble(TotalIntensiveDistanceMiles);
        parcel.writeInt(StrideWalkCm);
        parcel.writeInt(StrideRunCm);
        parcel.writeInt(DeviceId);
        parcel.writeInt(BMR);
        parcel.writeInt(Goal);
        parcel.writeInt(GoalUnit);
        parcel.writeString(CreatedDate);
        parcel.writeString(UpdatedDate);
        parcel.writeInt(Revision);
        parcel.writeString(DeletedDate);
        parcel.writeByte((byte) (IsDeleted ? 1 : 0));
        parcel.writeString(GlobalTime);
        parcel.writeString(Source);
        parcel.writeString(UpdatedSource);
        parcel.writeDouble(DailyKKcal);
        parcel.writeInt(CalorieGoal);
        parcel.writeByte((byte) (IsPartiallyTransferData ? 1 : 0));
        parcel.writeLong(measurementTimeStamp);
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Sorts by measurementTimeStamp, largest first. Each timestamp is divided by 1000 with integer
     * division, and this object's result is subtracted from the other's. For example, this = 5000
     * and other = 2000 gives 2 - 5 = -3, so this sorts before other. With this = 1500 and other =
     * 1999 it gives 1 - 1 = 0, so values in the same block of 1000 compare equal and a stable sort
     * keeps their existing order.
     */
    @Override
    public int compareTo(AS87Measurement as87Measurement) {
        int sort = (int) (as87Measurement.getMeasurementTimeStamp() / 1000 - this.getMeasurementTimeStamp() / 1000);
        return sort;
    }
}
