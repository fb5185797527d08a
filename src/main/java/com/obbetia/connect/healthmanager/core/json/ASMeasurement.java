/*
 * Holds one activity measurement as a mutable bean: step counts, durations, distances in both
 * kilometres and miles, stride lengths, calorie figures, goals, date, revision and deletion
 * fields, and a long timestamp used for ordering. Instances are filled through setters or rebuilt
 * from an Android Parcel through CREATOR, and compareTo sorts them newest timestamp first.
 * writeToParcel and the private Parcel constructor share one fixed field order, and the two must
 * be kept in step whenever a field is added. Related detail records can be attached as a single
 * object and as a list; neither goes into the parcel.
 */
package com.obbetia.connect.healthmanager.core.json;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ASMeasurement implements Comparable<ASMeasurement>, Parcelable {

	private int ASMeasurementId;
	private int UserId;
	private String MeasurementDate;

	private double DailyCalConsumption;
	private double FatBurntGram;
	private double FatBurntOunce;
	private int SmileLevel;

	private int TotalDuration;
    private int TotalNormalDuration;
	private int TotalIntensiveDuration;

	/**
	 * Steps, durations and distances come as a total plus parts (walked and run, or normal and
	 * intensive); nothing here checks that the parts add up to the total.
	 */
	private int TotalSteps;
	private int TotalStepsWalked;
	private int TotalStepsRun;

	private double TotalDistanceKm;
    private double TotalNormalDistanceKm;
	private double TotalIntensiveDistanceKm;

	private double TotalDistanceMile;
    private double TotalNormalDistanceMile;
	private double TotalIntensiveDistanceMile;

	private int StrideWalkCm;
	private int StrideRunCm;

	private int DeviceId;
	private int BMR;
	/**
	 * Goal is stored with a separate GoalUnit integer, and nothing in this class interprets the
	 * unit.
	 */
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
	 * This field is package-private while every other field is private, so classes in this package
	 * can read it directly; compareTo goes through the getter.
	 */
	long measurementTimeStamp;
	private int ASMeasurementDetailId;
	private int NormalDuration;
	private int IntensiveDuration;
	/**
	 * A single detail object kept apart from the ASMeasurementDetails list; setting one does not
	 * touch the other.
	 */
	private ASMeasurementDetail asMeasurementDetail;
	private String measurementMedicationRefs;
	/**
	 * The initializer runs in every constructor, including the Parcel one, so the list is non-null
	 * unless setASMeasurementDetails(null) is called.
	 */
	private ArrayList<ASMeasurementDetail> ASMeasurementDetails = new ArrayList<>();
	private String MeasurementTime;
	private String ASMeasurementSource;
	private String Comment;
	private boolean IsAddedManually;
	private boolean IsUpdatedManually;
	private boolean IncludeInGraph;

	/**
	 * Declaring the private Parcel constructor removes Java's implicit default constructor, so
	 * this public no-argument one is what lets other code create an empty instance.
	 */
	public ASMeasurement() {
		super();
	}

	public ASMeasurementDetail getASMeasurementDetail() {
		return asMeasurementDetail;
	}

	public void setASMeasurementDetail(ASMeasurementDetail asMeasurementDetail) {
		this.asMeasurementDetail = asMeasurementDetail;
	}

	public int getNormalDuration() {
		return NormalDuration;
	}

	public void setNormalDuration(int normalDuration) {
		NormalDuration = normalDuration;
	}

	public int getIntensiveDuration() {
		return IntensiveDuration;
	}

	public void setIntensiveDuration(int intensiveDuration) {
		IntensiveDuration = intensiveDuration;
	}

	public boolean isAddedManually() {
		return IsAddedManually;
	}

	public void setAddedManually(boolean addedManually) {
		IsAddedManually = addedManually;
	}

	public boolean isUpdatedManually() {
		return IsUpdatedManually;
	}

	public void setUpdatedManually(boolean updatedManually) {
		IsUpdatedManually = updatedManually;
	}

	public boolean isIncludeInGraph() {
		return IncludeInGraph;
	}

	public void setIncludeInGraph(boolean includeInGraph) {
		IncludeInGraph = includeInGraph;
	}

	public String getComment() {
		return Comment;
	}

	public void setComment(String comment) {
		Comment = comment;
	}

	public String getASMeasurementSource() {
		return ASMeasurementSource;
	}

	public void setASMeasurementSource(String ASMeasurementSource) {
		this.ASMeasurementSource = ASMeasurementSource;
	}

	public String getMeasurementTime() {
		return MeasurementTime;
	}

	public void setMeasurementTime(String measurementTime) {
		MeasurementTime = measurementTime;
	}

	public int getASMeasurementId() {
		return ASMeasurementId;
	}

	public void setASMeasurementId(int aSMeasurementId) {
		ASMeasurementId = aSMeasurementId;
	}

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	public String getMeasurementDate() {
		return MeasurementDate;
	}

	public void setMeasurementDate(String measurementDate) {
		MeasurementDate = measurementDate;
	}

	// Backed by DailyKKcal, same as getDailyKKcal()
	public double getDailyCalConsumption() {
		return DailyKKcal;
	}

	/**
	 * Writes DailyKKcal, so this setter and setDailyKKcal overwrite each other: setDailyKKcal(300)
	 * followed by setDailyCalConsumption(250) leaves both getters returning 250.
	 */
	public void setDailyCalConsumption(double dailyCalConsumption) {
		DailyKKcal = dailyCalConsumption;
	}

	public double getFatBurntGram() {
		return FatBurntGram;
	}

	public void setFatBurntGram(double fatBurntGram) {
		FatBurntGram = fatBurntGram;
	}

	public double getFatBurntOunce() {
		return FatBurntOunce;
	}

	public void setFatBurntOunce(double fatBurntOunce) {
		FatBurntOunce = fatBurntOunce;
	}

	public int getSmileLevel() {
		return SmileLevel;
	}

	public void setSmileLevel(int smileLevel) {
		SmileLevel = smileLevel;
	}

	public int getTotalDuration() {
		return TotalDuration;
	}

	public void setTotalDuration(int totalDuration) {
		TotalDuration = totalDuration;
	}

    public int getTotalNormalDuration() {
        return TotalNormalDuration;
    }

    public void setTotalNormalDuration(int totalNormalDuration) {
        TotalNormalDuration = totalNormalDuration;
    }

	public int getTotalIntensiveDuration() {
		return TotalIntensiveDuration;
	}

	public void setTotalIntensiveDuration(int totalIntensiveDuration) {
		TotalIntensiveDuration = totalIntensiveDuration;
	}

	public int getTotalSteps() {
		return TotalSteps;
	}

	public void setTotalSteps(int totalSteps) {
		TotalSteps = totalSteps;
	}

	public int getTotalStepsWalked() {
		return TotalStepsWalked;
	}

	public void setTotalStepsWalked(int totalStepsWalked) {
		TotalStepsWalked = totalStepsWalked;
	}

	public int getTotalStepsRun() {
		return TotalStepsRun;
	}

	public void setTotalStepsRun(int totalStepsRun) {
		TotalStepsRun = totalStepsRun;
	}

	public double getTotalDistanceKm() {
		return TotalDistanceKm;
	}

	public void setTotalDistanceKm(double totalDistanceKm) {
		TotalDistanceKm = totalDistanceKm;
	}

    public double getTotalNormalDistanceKm() {
        return TotalNormalDistanceKm;
    }

    public void setTotalNormalDistanceKm(double totalNormalDistanceKm) {
        TotalNormalDistanceKm = totalNormalDistanceKm;
    }

	public double getTotalIntensiveDistanceKm() {
		return TotalIntensiveDistanceKm;
	}

	public void setTotalIntensiveDistanceKm(double totalIntensiveDistanceKm) {
		TotalIntensiveDistanceKm = totalIntensiveDistanceKm;
	}

	/**
	 * The accessor names say Miles while the backing fields say Mile; each of the three mile pairs
	 * maps to the field with the matching Total, Normal or Intensive prefix.
	 */
	public double getTotalDistanceMiles() {
		return TotalDistanceMile;
	}

	public void setTotalDistanceMiles(double totalDistanceMiles) {
		TotalDistanceMile = totalDistanceMiles;
	}

    public double getTotalNormalDistanceMiles() {
        return TotalNormalDistanceMile;
    }

    public void setTotalNormalDistanceMiles(double totalNormalDistanceMiles) {
        TotalNormalDistanceMile = totalNormalDistanceMiles;
    }

	public double getTotalIntensiveDistanceMiles() {
		return TotalIntensiveDistanceMile;
	}

	public void setTotalIntensiveDistanceMiles(double totalIntensiveDistanceMiles) {
		TotalIntensiveDistanceMile = totalIntensiveDistanceMiles;
	}

	public int getStrideWalkCm() {
		return StrideWalkCm;
	}

	public void setStrideWalkCm(int strideWalkCm) {
		StrideWalkCm = strideWalkCm;
	}

	public int getStrideRunCm() {
		return StrideRunCm;
	}

	public void setStrideRunCm(int strideRunCm) {
		StrideRunCm = strideRunCm;
	}

	public int getDeviceId() {
		return DeviceId;
	}

	public void setDeviceId(int deviceId) {
		DeviceId = deviceId;
	}

	public int getBMR() {
		return BMR;
	}

	public void setBMR(int bMR) {
		BMR = bMR;
	}

	public int getGoal() {
		return Goal;
	}

	public void setGoal(int goal) {
		Goal = goal;
	}

	public int getGoalUnit() {
		return GoalUnit;
	}

	public void setGoalUnit(int goalUnit) {
		GoalUnit = goalUnit;
	}

	public String getCreatedDate() {
		return CreatedDate;
	}

	public void setCreatedDate(String createdDate) {
		CreatedDate = createdDate;
	}

	public String getUpdatedDate() {
		return UpdatedDate;
	}

	public void setUpdatedDate(String updatedDate) {
		UpdatedDate = updatedDate;
	}

	public int getRevision() {
		return Revision;
	}

	public void setRevision(int revision) {
		Revision = revision;
	}

	public String getDeletedDate() {
		return DeletedDate;
	}

	public void setDeletedDate(String deletedDate) {
		DeletedDate = deletedDate;
	}

	public boolean isIsDeleted() {
		return IsDeleted;
	}

	public void setIsDeleted(boolean isDeleted) {
		IsDeleted = isDeleted;
	}

	public String getGlobalTime() {
		return GlobalTime;
	}

	public void setGlobalTime(String globalTime) {
		GlobalTime = globalTime;
	}

	public String getSource() {
		return Source;
	}

	public void setSource(String source) {
		Source = source;
	}

	public String getUpdatedSource() {
		return UpdatedSource;
	}

	public void setUpdatedSource(String updatedSource) {
		UpdatedSource = updatedSource;
	}

	public double getDailyKKcal() {
		return DailyKKcal;
	}

	public void setDailyKKcal(double dailyKKcal) {
		DailyKKcal = dailyKKcal;
	}

	public int getCalorieGoal() {
		return CalorieGoal;
	}

	public void setCalorieGoal(int calorieGoal) {
		CalorieGoal = calorieGoal;
	}

	public boolean isIsPartiallyTransferData() {
		return IsPartiallyTransferData;
	}

	public void setIsPartiallyTransferData(boolean isPartiallyTransferData) {
		IsPartiallyTransferData = isPartiallyTransferData;
	}

	public void setMeasurementTimeStamp(long timeStamp) {
		measurementTimeStamp = timeStamp;
	}

	public long getMeasurementTimeStamp() {
		return measurementTimeStamp;
	}

	@Override
    public int compareTo(ASMeasurement another) { // descending order
        // Each timestamp is divided by 1000 before the subtraction, so values within the same
        // block of 1000 compare equal. For this=5000 and another=3000 the result is 3-5=-2, which
        // puts this first. For 1999 and 1000 the result is 1-1=0. The long difference is then cast
        // to int.
        return (int) (another.getMeasurementTimeStamp()/1000 - this.getMeasurementTimeStamp()/1000);
    }

	public int getASMeasurementDetailId() {
		return ASMeasurementDetailId;
	}

	public void setASMeasurementDetailId(int ASMeasurementDetailId) {
		this.ASMeasurementDetailId = ASMeasurementDetailId;
	}

	/**
	 * Returns the stored list itself, so adding to or removing from the result changes this
	 * measurement.
	 */
	public ArrayList<ASMeasurementDetail> getASMeasurementDetails() {
		return ASMeasurementDetails;
	}

	public void setASMeasurementDetails(ArrayList<ASMeasurementDetail> ASMeasurementDetails) {
		// Stores the caller's list reference as is, so later changes made through either reference
		// are visible through both.
		this.ASMeasurementDetails = ASMeasurementDetails;
	}

	public String getMeasurementMedicationRefs() {
		return measurementMedicationRefs;
	}

	public void setMeasurementMedicationRefs(String measurementMedicationRefs) {
		this.measurementMedicationRefs = measurementMedicationRefs;
	}

	/**
	 * Must read exactly the types and order that writeToParcel writes, because Parcel reads are
	 * sequential and one shifted field would misread every field after it. Fields not in this
	 * sequence come back as 0, false, null or an empty list: the detail id, the detail object, the
	 * detail list, NormalDuration, IntensiveDuration, the medication refs, MeasurementTime,
	 * ASMeasurementSource, Comment, and the manual and graph flags.
	 */
	private ASMeasurement(Parcel in) {
		ASMeasurementId = in.readInt();
		UserId = in.readInt();
		MeasurementDate = in.readString();
		// DailyCalConsumption and DailyKKcal travel as two separate doubles, although the public
		// calorie accessors only touch DailyKKcal.
		DailyCalConsumption = in.readDouble();
		FatBurntGram = in.readDouble();
		FatBurntOunce = in.readDouble();
		SmileLevel = in.readInt();
		TotalDuration = in.readInt();
        TotalNormalDuration = in.readInt();
		TotalIntensiveDuration = in.readInt();
		TotalSteps = in.readInt();
		TotalStepsWalked = in.readInt();
		TotalStepsRun = in.readInt();
		TotalDistanceKm = in.readDouble();
        TotalNormalDistanceKm = in.readDouble();
		TotalIntensiveDistanceKm = in.readDouble();
		TotalDistanceMile = in.readDouble();
        TotalNormalDistanceMile = in.readDouble();
		TotalIntensiveDistanceMile = in.readDouble();
		StrideWalkCm = in.readInt();
		StrideRunCm = in.readInt();
		DeviceId = in.readInt();
		BMR = in.readInt();
		Goal = in.readInt();
		GoalUnit = in.readInt();
		CreatedDate = in.readString();
		UpdatedDate = in.readString();
		Revision = in.readInt();
		DeletedDate = in.readString();
		// Booleans travel as one byte: writeToParcel writes 1 or 0, and any nonzero byte reads
		// back as true.
		IsDeleted = in.readByte() != 0;
		GlobalTime = in.readString();
		Source = in.readString();
		UpdatedSource = in.readString();
		DailyKKcal = in.readDouble();
		CalorieGoal = in.readInt();
		IsPartiallyTransferData = in.readByte() != 0;
		// Read last because it is written last; it is the only long in the sequence.
		measurementTimeStamp = in.readLong();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ASMeasurementId);
		dest.writeInt(UserId);
		// Parcel's writeString and readString both carry null, so null date and source strings
		// survive the round trip.
		dest.writeString(MeasurementDate);
		dest.writeDouble(DailyCalConsumption);
		dest.writeDouble(FatBurntGram);
		dest.writeDouble(FatBurntOunce);
		dest.writeInt(SmileLevel);
		dest.writeInt(TotalDuration);
        dest.writeInt(TotalNormalDuration);
		dest.writeInt(TotalIntensiveDuration);
		dest.writeInt(TotalSteps);
		dest.writeInt(TotalStepsWalked);
		dest.writeInt(TotalStepsRun);

		dest.writeDouble(TotalDistanceKm);
        dest.writeDouble(TotalNormalDistanceKm);
		dest.writeDouble(TotalIntensiveDistanceKm);
		dest.writeDouble(TotalDistanceMile);
        dest.writeDouble(TotalNormalDistanceMile);
		dest.writeDouble(TotalIntensiveDistanceMile);
		dest.writeInt(StrideWalkCm);
		dest.writeInt(StrideRunCm);
		dest.writeInt(DeviceId);
		dest.writeInt(BMR);
		dest.writeInt(Goal);
		dest.writeInt(GoalUnit);
		dest.writeString(CreatedDate);
		dest.writeString(UpdatedDate);
		dest.writeInt(Revision);
		dest.writeString(DeletedDate);
		dest.writeByte((byte) (IsDeleted ? 1 : 0));
		dest.writeString(GlobalTime);
		dest.writeString(Source);
		dest.writeString(UpdatedSource);
		dest.writeDouble(DailyKKcal);
		dest.writeInt(CalorieGoal);
		dest.writeByte((byte) (IsPartiallyTransferData ? 1 : 0));
		dest.writeLong(measurementTimeStamp);


	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up this public static field by the name CREATOR when unparcelling, so its name
	 * and modifiers must stay as they are; it passes the parcel to the private Parcel constructor.
	 */
	public static final Creator<ASMeasurement> CREATOR = new Creator<ASMeasurement>() {

		@Override
		public ASMeasurement createFromParcel(Parcel source) {
			return new ASMeasurement(source);
		}

		@Override
		public ASMeasurement[] newArray(int size) {
			return new ASMeasurement[size];
		}
	};
	
}
