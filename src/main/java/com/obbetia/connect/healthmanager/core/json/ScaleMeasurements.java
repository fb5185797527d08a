/*
 * Holds one scale measurement in a flatter form than ScaleMeasurement: every numeric reading,
 * weights included, is an int, and each yes/no flag is a String. It has no parceling, ordering,
 * unit choice or timestamp. It also lacks the time-with-date, BMI text, source and old-identifier
 * fields. Only the visceral and segmental values have setters; every other field has a getter
 * alone, so code outside this package can read those fields but not set them.
 */
package com.obbetia.connect.healthmanager.core.json;

/**
 * Fields are package-private, so classes in this package can assign them directly; that is the
 * only way shown to fill the fields that lack setters.
 */
public class ScaleMeasurements {
    int ScaleMeasurementID;
    int UserId;
    String MeasurementDate;
    String MeasurementTime;
    /**
     * As ints, these weights, percentages and bone masses hold whole numbers only, so a fractional
     * reading such as 72.5 cannot be stored here without being rounded or truncated first.
     */
    int WeightKg;
    int WeightPound;
    int BodyFatPct;
    int WaterPct;
    int MusclePct;
    int MusclePctUpper;
    int MusclePctLower;
    int BodyFatPctUpper;
    int BodyFatPctLower;
    /**
     * VisceralPct is grouped with the body-composition bounds here and, unlike most fields, has a
     * setter.
     */
    int VisceralPct;
    int BoneMassKg;
    int BoneMassPound;
    int BMI;
    int BMRKCal;
    int AMRKCal;
    int ActivityGrade;
    String Comment;
    /**
     * The flags are kept as text and are neither parsed nor validated here; turning them into
     * booleans is left to the code that reads them.
     */
    String IncludeInGraph;
    String IsAddedManually;
    String IsUpdatedManually;
    int DeviceId;
    String CreatedDate;
    String UpdatedDate;
    String DeletedDate;
    /**
     * Revision and RevisionCount are separate ints; nothing here ties one to the other.
     */
    int Revision;
    String IsDeleted;
    String RecordIdentifier;
    String GlobalTime;
    int RevisionCount;
    String IsNewRecord;
    /**
     * These ten segmental values share names with the float fields of ScaleMeasurement but hold
     * only whole numbers here.
     */
    int BFLeftArmPct;
    int BFRightArmPct;
    int BFTorsoPct;
    int BFLeftLegPct;
    int BFRightLegPct;
    int MuscleLeftArmPct;
    int MuscleRightArmPct;
    int MuscleTorsoPct;
    int MuscleLeftLegPct;
    int MuscleRightLegPct;

    /**
     * The visceral and segmental setters that follow are the only setters in this class.
     */
    public int getVisceralPct() {
        return VisceralPct;
    }

    public void setVisceralPct(int visceralPct) {
        VisceralPct = visceralPct;
    }

    public int getBFLeftArmPct() {
        return BFLeftArmPct;
    }

    public void setBFLeftArmPct(int BFLeftArmPct) {
        this.BFLeftArmPct = BFLeftArmPct;
    }

    public int getBFRightArmPct() {
        return BFRightArmPct;
    }

    public void setBFRightArmPct(int BFRightArmPct) {
        this.BFRightArmPct = BFRightArmPct;
    }

    public int getBFTorsoPct() {
        return BFTorsoPct;
    }

    public void setBFTorsoPct(int BFTorsoPct) {
        this.BFTorsoPct = BFTorsoPct;
    }

    public int getBFLeftLegPct() {
        return BFLeftLegPct;
    }

    public void setBFLeftLegPct(int BFLeftLegPct) {
        this.BFLeftLegPct = BFLeftLegPct;
    }

    public int getBFRightLegPct() {
        return BFRightLegPct;
    }

    public void setBFRightLegPct(int BFRightLegPct) {
        this.BFRightLegPct = BFRightLegPct;
    }

    public int getMuscleLeftArmPct() {
        return MuscleLeftArmPct;
    }

    public void setMuscleLeftArmPct(int muscleLeftArmPct) {
        MuscleLeftArmPct = muscleLeftArmPct;
    }

    public int getMuscleRightArmPct() {
        return MuscleRightArmPct;
    }

    public void setMuscleRightArmPct(int muscleRightArmPct) {
        MuscleRightArmPct = muscleRightArmPct;
    }

    public int getMuscleTorsoPct() {
        return MuscleTorsoPct;
    }

    public void setMuscleTorsoPct(int muscleTorsoPct) {
        MuscleTorsoPct = muscleTorsoPct;
    }

    public int getMuscleLeftLegPct() {
        return MuscleLeftLegPct;
    }

    public void setMuscleLeftLegPct(int muscleLeftLegPct) {
        MuscleLeftLegPct = muscleLeftLegPct;
    }

    public int getMuscleRightLegPct() {
        return MuscleRightLegPct;
    }

    public void setMuscleRightLegPct(int muscleRightLegPct) {
        MuscleRightLegPct = muscleRightLegPct;
    }

    /**
     * From here on each accessor only returns its field. Any String field that was never assigned
     * is returned as null, and any int field as 0.
     */
    public int getAMRKCal() {
        return AMRKCal;
    }

    public int getActivityGrade() {
        return ActivityGrade;
    }

    public int getBMI() {
        return BMI;
    }

    public int getBMRKCal() {
        return BMRKCal;
    }

    public int getBodyFatPct() {
        return BodyFatPct;
    }

    public int getBodyFatPctLower() {
        return BodyFatPctLower;
    }

    public int getBodyFatPctUpper() {
        return BodyFatPctUpper;
    }

    public int getBoneMassKg() {
        return BoneMassKg;
    }

    public int getBoneMassPound() {
        return BoneMassPound;
    }

    public String getComment() {
        return Comment;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public String getDeletedDate() {
        return DeletedDate;
    }

    public int getDeviceId() {
        return DeviceId;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public String getIncludeInGraph() {
        return IncludeInGraph;
    }

    public String getIsAddedManually() {
        return IsAddedManually;
    }

    public String getIsDeleted() {
        return IsDeleted;
    }

    public String getIsNewRecord() {
        return IsNewRecord;
    }

    public String getIsUpdatedManually() {
        return IsUpdatedManually;
    }

    public String getMeasurementDate() {
        return MeasurementDate;
    }

    public String getMeasurementTime() {
        return MeasurementTime;
    }

    public int getMusclePct() {
        return MusclePct;
    }

    public int getMusclePctLower() {
        return MusclePctLower;
    }

    public int getMusclePctUpper() {
        return MusclePctUpper;
    }

    public String getRecordIdentifier() {
        return RecordIdentifier;
    }

    public int getRevision() {
        return Revision;
    }

    public int getRevisionCount() {
        return RevisionCount;
    }

    public int getScaleMeasurementID() {
        return ScaleMeasurementID;
    }

    public String getUpdatedDate() {
        return UpdatedDate;
    }

    public int getUserId() {
        return UserId;
    }

    public int getWaterPct() {
        return WaterPct;
    }

    public int getWeightKg() {
        return WeightKg;
    }

    public int getWeightPound() {
        return WeightPound;
    }
}
