/*
 * Holds one scale reading along with record bookkeeping such as revisions, deletion state,
 * identifiers and source. The reading covers weight in kilograms and pounds, body fat, water,
 * muscle and bone figures with upper and lower bounds, segmental fat and muscle percentages, and
 * energy values. Instances can pass between Android components because writeToParcel and the
 * private Parcel constructor walk the fields in one fixed order, and the platform reaches that
 * constructor through CREATOR. compareTo sorts readings newest first by measurementTimeStamp, and
 * getDisplayWeightValue returns the kilogram or pound weight depending on two Constants values.
 */
package com.obbetia.connect.healthmanager.core.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.obbetia.connect.healthmanager.core.util.Constants;

/**
 * Instances change freely through setters and package-level field access. A reading held in a
 * sorted collection must not have its measurementTimeStamp changed while it sits there, because
 * compareTo depends on it.
 */
public class ScaleMeasurement implements Comparable<ScaleMeasurement>, Parcelable {
    /**
     * Fields are package-private, so other classes in this package can read and write them
     * directly without going through the setters.
     */
    int ScaleMeasurementID;
    int UserId;
    /**
     * Date and time are kept as free-form strings; nothing here parses them or checks that they
     * agree with measurementTimeStamp.
     */
    String MeasurementDate;
    String MeasurementTime;
    String MeasurementTimeWithDate;
    /**
     * The text BMIValue is kept beside the float BMI and is not written to the parcel, so a copy
     * rebuilt from a Parcel has it null.
     */
    String BMIValue;
    /**
     * Both weight units are stored separately and nothing in this class converts one into the
     * other. A caller that sets only one leaves the other at 0, which getDisplayWeightValue would
     * then return for that unit.
     */
    float WeightKg;
    float WeightPound;
    float BodyFatPct;
    /**
     * The upper and lower bounds sit next to BodyFatPct, but nothing here checks that the value
     * lies between them.
     */
    float BodyFatPctUpper;
    float BodyFatPctLower;
    float WaterPct;
    float MusclePct;
    float MusclePctUpper;
    float MusclePctLower;
    float BoneMassKg;
    float BoneMassPound;
    float BMI;
    /**
     * BMRKCal, AMRKCal and ActivityGrade are whole numbers and are parceled as ints in this order.
     */
    int BMRKCal;
    int AMRKCal;
    int ActivityGrade;
    String Comment;
    /**
     * These three flags, like IsDeleted and IsNewRecord, travel through the parcel as single
     * bytes: 1 for true and 0 for false.
     */
    boolean IncludeInGraph;
    boolean IsAddedManually;
    boolean IsUpdatedManually;

    int DeviceId;
    String CreatedDate;
    String UpdatedDate;
    String DeletedDate;
    /**
     * Revision and RevisionCount are independent ints; nothing in this class increments or links
     * them.
     */
    int Revision;
    boolean IsDeleted;
    String RecordIdentifier;
    String GlobalTime;
    int RevisionCount;
    boolean IsNewRecord;
    String OldRecordIdentifier;

    /**
     * Source and UpdatedSource are plain strings. addedManually is a string kept apart from the
     * boolean IsAddedManually, and this class never keeps the two in step.
     */
    String Source;
    String UpdatedSource;
    String addedManually;
    /**
     * compareTo divides this value by 1000 before comparing, so only whole thousands affect the
     * ordering.
     */
    long measurementTimeStamp;
    /**
     * year, month and hour are not computed from the timestamp here and are not written to the
     * parcel, so they come back as 0 after a Parcel round trip.
     */
    int year;
    int month;
    int hour;

    /**
     * impedances and Impedance are two separate ints; both are parceled, in this order, and
     * neither is derived from the other.
     */
    int impedances;
    int Impedance;
    int DeviceClientRelationshipId;
    /**
     * The device details object is not parceled, so it is null on any instance created through
     * CREATOR.
     */
    DeviceClientDetails deviceClientDetails;
    float VisceralPct;

    public float getVisceralPct() {
        return VisceralPct;
    }

    public void setVisceralPct(float visceralPct) {
        VisceralPct = visceralPct;
    }

    /**
     * The five segmental body-fat values and the five segmental muscle values each sit beside
     * their getter and setter. They are parceled after VisceralPct in declaration order.
     */
    float BFLeftArmPct;

    public float getBFLeftArmPct() {
        return BFLeftArmPct;
    }

    public void setBFLeftArmPct(float BFLeftArmPct) {
        this.BFLeftArmPct = BFLeftArmPct;
    }

    float BFRightArmPct;

    public float getBFRightArmPct() {
        return BFRightArmPct;
    }

    public void setBFRightArmPct(float BFRightArmPct) {
        this.BFRightArmPct = BFRightArmPct;
    }

    float BFTorsoPct;

    public float getBFTorsoPct() {
        return BFTorsoPct;
    }

    public void setBFTorsoPct(float BFTorsoPct) {
        this.BFTorsoPct = BFTorsoPct;
    }

    float BFLeftLegPct;

    public float getBFLeftLegPct() {
        return BFLeftLegPct;
    }

    public void setBFLeftLegPct(float BFLeftLegPct) {
        this.BFLeftLegPct = BFLeftLegPct;
    }

    float BFRightLegPct;

    public float getBFRightLegPct() {
        return BFRightLegPct;
    }

    public void setBFRightLegPct(float BFRightLegPct) {
        this.BFRightLegPct = BFRightLegPct;
    }

    float MuscleLeftArmPct;

    public float getMuscleLeftArmPct() {
        return MuscleLeftArmPct;
    }

    public void setMuscleLeftArmPct(float muscleLeftArmPct) {
        MuscleLeftArmPct = muscleLeftArmPct;
    }

    float MuscleRightArmPct;

    public float getMuscleRightArmPct() {
        return MuscleRightArmPct;
    }

    public void setMuscleRightArmPct(float muscleRightArmPct) {
        MuscleRightArmPct = muscleRightArmPct;
    }

    float MuscleTorsoPct;

    public float getMuscleTorsoPct() {
        return MuscleTorsoPct;
    }

    public void setMuscleTorsoPct(float muscleTorsoPct) {
        MuscleTorsoPct = muscleTorsoPct;
    }

    float MuscleLeftLegPct;

    public float getMuscleLeftLegPct() {
        return MuscleLeftLegPct;
    }

    public void setMuscleLeftLegPct(float muscleLeftLegPct) {
        MuscleLeftLegPct = muscleLeftLegPct;
    }

    float MuscleRightLegPct;

    public float getMuscleRightLegPct() {
        return MuscleRightLegPct;
    }

    public void setMuscleRightLegPct(float muscleRightLegPct) {
        MuscleRightLegPct = muscleRightLegPct;
    }

    /**
     * The platform looks up this public static field to rebuild instances. createFromParcel hands
     * the Parcel to the private constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<ScaleMeasurement> CREATOR = new Creator<ScaleMeasurement>() {
        @Override
        public ScaleMeasurement createFromParcel(Parcel in) {
            return new ScaleMeasurement(in);
        }

        @Override
        public ScaleMeasurement[] newArray(int size) {
            return new ScaleMeasurement[size];
        }
    };

    /**
     * Leaves every numeric field at 0, every boolean false and every reference null; callers fill
     * it through setters or direct field access.
     */
    public ScaleMeasurement() {}

    /**
     * Returns the other reading's timestamp divided by 1000 minus this one's, so a later reading
     * compares as smaller and sorts first. Example: this at 5000 and another at 9000 give 9 - 5 =
     * 4, a positive result, so this comes after another. Timestamps 5000 and 5999 both become 5
     * and compare as equal, so readings within the same thousand-unit window tie.
     */
    @Override
    public int compareTo(ScaleMeasurement another) {
        return (int)(another.getMeasurementTimeStamp()/1000 - getMeasurementTimeStamp()/1000);
    }

    /**
     * Returns 0 because no field is a file descriptor that would need special marshalling.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the format the private constructor reads back. Adding, removing or
     * reordering a field needs the identical change there, or every later value is read into the
     * wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ScaleMeasurementID);
        dest.writeInt(UserId);
        dest.writeString(MeasurementDate);
        dest.writeString(MeasurementTime);
        dest.writeString(MeasurementTimeWithDate);
        dest.writeFloat(WeightKg);
        dest.writeFloat(WeightPound);
        dest.writeFloat(BodyFatPct);
        dest.writeFloat(BodyFatPctUpper);
        dest.writeFloat(BodyFatPctLower);
        dest.writeFloat(WaterPct);
        dest.writeFloat(MusclePct);
        dest.writeFloat(MusclePctUpper);
        dest.writeFloat(MusclePctLower);
        dest.writeFloat(BoneMassKg);
        dest.writeFloat(BoneMassPound);
        dest.writeFloat(BMI);
        dest.writeInt(BMRKCal);
        dest.writeInt(AMRKCal);
        dest.writeInt(ActivityGrade);
        dest.writeString(Comment);
        // Each boolean is encoded as one byte, 1 for true and 0 for false, to match the readByte()
        // != 0 checks in the constructor.
        dest.writeByte((byte)(IncludeInGraph?1:0));
        dest.writeByte((byte)(IsAddedManually?1:0));
        dest.writeByte((byte)(IsUpdatedManually?1:0));

        dest.writeInt(DeviceId);
        dest.writeString(CreatedDate);
        dest.writeString(UpdatedDate);
        dest.writeString(DeletedDate);
        dest.writeInt(Revision);
        dest.writeByte((byte) (IsDeleted?1:0));
        dest.writeString(RecordIdentifier);
        dest.writeString(GlobalTime);
        dest.writeInt(RevisionCount);
        dest.writeByte((byte) (IsNewRecord?1:0));
        dest.writeString(OldRecordIdentifier);

        dest.writeString(Source);
        dest.writeString(UpdatedSource);
        dest.writeString(addedManually);


        // measurementTimeStamp is written with writeLong, so it must be read back with readLong at
        // the same position.
        dest.writeLong(measurementTimeStamp);
        dest.writeInt(impedances);
        dest.writeInt(Impedance);
        dest.writeInt(DeviceClientRelationshipId);

        dest.writeFloat(VisceralPct);
        dest.writeFloat(BFLeftArmPct);
        dest.writeFloat(BFRightArmPct);
        dest.writeFloat(BFTorsoPct);
        dest.writeFloat(BFLeftLegPct);
        dest.writeFloat(BFRightLegPct);

        dest.writeFloat(MuscleLeftArmPct);
        dest.writeFloat(MuscleRightArmPct);
        dest.writeFloat(MuscleTorsoPct);
        dest.writeFloat(MuscleLeftLegPct);
        dest.writeFloat(MuscleRightLegPct);

    }

    /**
     * Reads fields in exactly the sequence writeToParcel wrote them. Parcel reads are positional,
     * so a single mismatch shifts every later field.
     */
    private ScaleMeasurement(Parcel in) {
        ScaleMeasurementID = in.readInt();
        UserId = in.readInt();
        MeasurementDate = in.readString();
        MeasurementTime = in.readString();
        MeasurementTimeWithDate = in.readString();
        WeightKg = in.readFloat();
        WeightPound = in.readFloat();
        BodyFatPct = in.readFloat();
        BodyFatPctUpper = in.readFloat();
        BodyFatPctLower = in.readFloat();
        WaterPct = in.readFloat();
        MusclePct = in.readFloat();
        MusclePctUpper = in.readFloat();
        MusclePctLower = in.readFloat();
        BoneMassKg = in.readFloat();
        BoneMassPound = in.readFloat();
        BMI = in.readFloat();
        BMRKCal = in.readInt();
        AMRKCal = in.readInt();
        ActivityGrade = in.readInt();
        Comment = in.readString();
        // Any nonzero byte becomes true, so the 1/0 encoding from writeToParcel restores the
        // original flags.
        IncludeInGraph = in.readByte() != 0;
        IsAddedManually = in.readByte() != 0;
        IsUpdatedManually = in.readByte() != 0;

        DeviceId = in.readInt();
        CreatedDate = in.readString();
        UpdatedDate = in.readString();
        DeletedDate = in.readString();
        Revision = in.readInt();
        IsDeleted = in.readByte() != 0;
        RecordIdentifier = in.readString();
        GlobalTime = in.readString();
        RevisionCount = in.readInt();
        IsNewRecord = in.readByte() != 0;
        OldRecordIdentifier = in.readString();

        Source = in.readString();
        UpdatedSource = in.readString();
        addedManually = in.readString();

        measurementTimeStamp = in.readLong();
        impedances = in.readInt();
        Impedance = in.readInt();
        DeviceClientRelationshipId = in.readInt();

        VisceralPct = in.readFloat();
        BFLeftArmPct = in.readFloat();
        BFRightArmPct = in.readFloat();
        BFTorsoPct = in.readFloat();
        BFLeftLegPct = in.readFloat();
        BFRightLegPct = in.readFloat();

        MuscleLeftArmPct = in.readFloat();
        MuscleRightArmPct = in.readFloat();
        MuscleTorsoPct = in.readFloat();
        MuscleLeftLegPct = in.readFloat();
        MuscleRightLegPct = in.readFloat();
    }

    public int getAMRKCal() {
        return AMRKCal;
    }

    public void setAMRKCal(int AMRKCal) {
        this.AMRKCal = AMRKCal;
    }

    public int getActivityGrade() {
        return ActivityGrade;
    }

    public void setActivityGrade(int activityGrade) {
        ActivityGrade = activityGrade;
    }

    public String getAddedManually() {
        return addedManually;
    }

    public void setAddedManually(String addedManually) {
        this.addedManually = addedManually;
    }

    public float getBMI() {
        return BMI;
    }

    public void setBMI(float BMI) {
        this.BMI = BMI;
    }

    public String getBMIValue() {
        return BMIValue;
    }

    public void setBMIValue(String BMIValue) {
        this.BMIValue = BMIValue;
    }

    public int getBMRKCal() {
        return BMRKCal;
    }

    public void setBMRKCal(int BMRKCal) {
        this.BMRKCal = BMRKCal;
    }

    public float getBodyFatPct() {
        return BodyFatPct;
    }

    public void setBodyFatPct(float bodyFatPct) {
        BodyFatPct = bodyFatPct;
    }

    public float getBoneMassKg() {
        return BoneMassKg;
    }

    public void setBoneMassKg(float boneMassKg) {
        BoneMassKg = boneMassKg;
    }

    public float getBoneMassPound() {
        return BoneMassPound;
    }

    public void setBoneMassPound(float boneMassPound) {
        BoneMassPound = boneMassPound;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }

    public String getDeletedDate() {
        return DeletedDate;
    }

    public void setDeletedDate(String deletedDate) {
        DeletedDate = deletedDate;
    }

    public int getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(int deviceId) {
        DeviceId = deviceId;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public void setGlobalTime(String globalTime) {
        GlobalTime = globalTime;
    }

    public boolean getIncludeInGraph() {
        return IncludeInGraph;
    }

    public void setIncludeInGraph(boolean includeInGraph) {
        IncludeInGraph = includeInGraph;
    }

    public boolean getIsAddedManually() {
        return IsAddedManually;
    }

    public void setIsAddedManually(boolean isAddedManually) {
        IsAddedManually = isAddedManually;
    }

    public boolean getIsDeleted() {
        return IsDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        IsDeleted = isDeleted;
    }

    public boolean getIsNewRecord() {
        return IsNewRecord;
    }

    public void setIsNewRecord(boolean isNewRecord) {
        IsNewRecord = isNewRecord;
    }

    public boolean getIsUpdatedManually() {
        return IsUpdatedManually;
    }

    public void setIsUpdatedManually(boolean isUpdatedManually) {
        IsUpdatedManually = isUpdatedManually;
    }

    public String getMeasurementDate() {

        return MeasurementDate;
    }

    public void setMeasurementDate(String measurementDate) {
        MeasurementDate = measurementDate;
    }

    public String getMeasurementTime() {
        return MeasurementTime;
    }

    public void setMeasurementTime(String measurementTime) {
        MeasurementTime = measurementTime;
    }

    public long getMeasurementTimeStamp() {
        return measurementTimeStamp;
    }

    public void setMeasurementTimeStamp(long measurementTimeStamp) {
        this.measurementTimeStamp = measurementTimeStamp;
    }

    public String getMeasurementTimeWithDate() {
        return MeasurementTimeWithDate;
    }

    public void setMeasurementTimeWithDate(String measurementTimeWithDate) {
        MeasurementTimeWithDate = measurementTimeWithDate;
    }

    public float getMusclePct() {
        return MusclePct;
    }

    public void setMusclePct(float musclePct) {
        MusclePct = musclePct;
    }

    public float getMusclePctLower() {
        return MusclePctLower;
    }

    public void setMusclePctLower(float musclePctLower) {
        MusclePctLower = musclePctLower;
    }

    public float getBodyFatPctLower() {
        return BodyFatPctLower;
    }

    public void setBodyFatPctLower(float bodyFatPctLower) {
        BodyFatPctLower = bodyFatPctLower;
    }

    public float getBodyFatPctUpper() {
        return BodyFatPctUpper;
    }

    public void setBodyFatPctUpper(float bodyFatPctUpper) {
        BodyFatPctUpper = bodyFatPctUpper;
    }

    public float getMusclePctUpper() {
        return MusclePctUpper;
    }

    public void setMusclePctUpper(float musclePctUpper) {
        MusclePctUpper = musclePctUpper;
    }

    public String getOldRecordIdentifier() {
        return OldRecordIdentifier;
    }

    public void setOldRecordIdentifier(String oldRecordIdentifier) {
        OldRecordIdentifier = oldRecordIdentifier;
    }

    public String getRecordIdentifier() {
        return RecordIdentifier;
    }

    public void setRecordIdentifier(String recordIdentifier) {
        RecordIdentifier = recordIdentifier;
    }

    public int getRevision() {
        return Revision;
    }

    public void setRevision(int revision) {
        Revision = revision;
    }

    public int getRevisionCount() {
        return RevisionCount;
    }

    public void setRevisionCount(int revisionCount) {
        RevisionCount = revisionCount;
    }

    public int getScaleMeasurementID() {
        return ScaleMeasurementID;
    }

    public void setScaleMeasurementID(int scaleMeasurementID) {
        ScaleMeasurementID = scaleMeasurementID;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    public String getUpdatedDate() {
        return UpdatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        UpdatedDate = updatedDate;
    }

    public String getUpdatedSource() {
        return UpdatedSource;
    }

    public void setUpdatedSource(String updatedSource) {
        UpdatedSource = updatedSource;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public float getWaterPct() {
        return WaterPct;
    }

    public void setWaterPct(float waterPct) {
        WaterPct = waterPct;
    }

    public float getWeightKg() {
        return WeightKg;
    }

    public void setWeightKg(float weightKg) {
        WeightKg = weightKg;
    }

    public float getWeightPound() {
        return WeightPound;
    }

    public void setWeightPound(float weightPound) {
        WeightPound = weightPound;
    }

    /**
     * Calls equals on Constants.METRIC_FORMAT, so that value must not be null. When it equals
     * Constants.METRIC the stored kilogram weight is returned, otherwise the stored pound weight,
     * with no conversion between them.
     */
    public float getDisplayWeightValue() {
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            return getWeightKg();
        } else {
            return getWeightPound();
        }
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getImpedances() {
        return impedances;
    }

    public void setImpedances(int impedances) {
        this.impedances = impedances;
    }

    public int getImpedance() {
        return Impedance;
    }

    public void setImpedance(int impedance) {
        Impedance = impedance;
    }

    public int getDeviceClientRelationshipId() {
        return DeviceClientRelationshipId;
    }

    public void setDeviceClientRelationshipId(int deviceClientRelationshipId) {
        DeviceClientRelationshipId = deviceClientRelationshipId;
    }
    /**
     * The getter and setter only exchange the reference, so the caller and this reading share the
     * same details object.
     */
    public DeviceClientDetails getDeviceClientDetails() {
        return deviceClientDetails;
    }

    public void setDeviceClientDetails(DeviceClientDetails deviceClientDetails) {
        this.deviceClientDetails = deviceClientDetails;
    }
}
