/*
 * Holds one blood-pressure reading, which can be passed through an Android Parcel and sorted.
 * Besides systolic, diastolic and pulse values it carries device and user links, flags, and sync
 * bookkeeping such as revisions, sources and dates. writeToParcel and the private Parcel
 * constructor form a pair that must move the same fields in the same order and with the same
 * types, and CREATOR is how Android reaches that constructor. The average and maximum fields,
 * BPAverageIdentifier and atrialfibrillation are outside that pair, so after a round trip they
 * come back as 0, null or false. compareTo orders records by measurementTimeStamp, newest first.
 */
package com.obbetia.connect.healthmanager.core.json;

import android.os.Parcel;
import android.os.Parcelable;

public class BPMeasurements implements Parcelable, Comparable<BPMeasurements> {

	/**
	 * Most fields are package-private, so classes in this package can bypass the accessors. Only
	 * PulseMax and DiastolicMax are private.
	 */
	int MeasurementID;
	int UserId;
	String MeasurementDate;
	String MeasurementTime;
	String MeasurementTimeWithDate;
	int Systolic;
	int Diastolic;
	int Pulse;
	String Comment;
	boolean IncludeInGraph;
	/**
	 * IsAddedManually, HeartRhythmDisturbance and RestingIndicator have String counterparts
	 * further down: AddedManually, HeartRhythm and RestIndicator. Each of these pairs is stored
	 * and parcelled separately, and no setter updates the other member of its pair.
	 */
	boolean IsAddedManually;
	boolean IsUpdatedManually;
	int DeviceId;
	int DeviceClassDurationSettingId;
	boolean HeartRhythmDisturbance;
	boolean RestingIndicator;
	String CreatedDate;
	String UpdatedDate;
	int Revision;
	String DeletedDate;
	boolean IsDeleted;
	int MAD;
	String RecordIdentifier;
	String GlobalTime;
	int RevisionCount;
	boolean IsNewRecord;
	String OldRecordIdentifier;
	String Source;
	String UpdatedSource;
	String DeviceDuration;
	String AddedManually;
	String HeartRhythm;
	String RestIndicator;
	/**
	 * compareTo reads this value, and it is the only long that is parcelled.
	 */
	long measurementTimeStamp;
	int DeviceClientRelationshipId;
	/**
	 * From here to the end of the field list, none of these fields is written by writeToParcel or
	 * read by the Parcel constructor. A copy rebuilt from a Parcel therefore holds null, 0 or
	 * false in them, whatever the sender had.
	 */
	String BPAverageIdentifier;
	int SystolicAvg;
	int DiastolicAvg;
	int PulseAvg;
	private int PulseMax;
	int SystolicMax;
	private int DiastolicMax;
	boolean atrialfibrillation;

	/**
	 * Android finds this public static field by the name CREATOR when unparcelling, so the field's
	 * name and modifiers must stay as they are.
	 */
	public static final Parcelable.Creator<BPMeasurements> CREATOR = new Parcelable.Creator<BPMeasurements>() {
		public BPMeasurements createFromParcel(Parcel in) {
			// Delegates to the private constructor, which reads fields back in the order
			// writeToParcel wrote them.
			return new BPMeasurements(in);
		}

		public BPMeasurements[] newArray(int size) {
			// Returns an array whose elements are all null. Android fills it one createFromParcel
			// result at a time.
			return new BPMeasurements[size];
		}
	};

	/**
	 * Leaves every field at its Java default (0, false or null) until the setters fill it.
	 */
	public BPMeasurements() {
	}

	/**
	 * The order of these writes is the layout of the parcel. flags is not used.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(MeasurementID);
		dest.writeInt(UserId);
		dest.writeString(MeasurementDate);
		dest.writeString(MeasurementTime);
		dest.writeString(MeasurementTimeWithDate);
		dest.writeInt(Systolic);
		dest.writeInt(Diastolic);
		dest.writeInt(Pulse);
		dest.writeString(Comment);
		// Parcel has no boolean write here, so each flag goes out as one byte: 1 for true and 0
		// for false.
		dest.writeByte((byte) (IncludeInGraph ? 1 : 0));
		dest.writeByte((byte) (IsAddedManually ? 1 : 0));
		dest.writeByte((byte) (IsUpdatedManually ? 1 : 0));
		dest.writeInt(DeviceId);
		dest.writeInt(DeviceClassDurationSettingId);
		dest.writeByte((byte) (HeartRhythmDisturbance ? 1 : 0));
		dest.writeByte((byte) (RestingIndicator ? 1 : 0));
		dest.writeString(CreatedDate);
		dest.writeString(UpdatedDate);
		dest.writeInt(Revision);
		dest.writeString(DeletedDate);
		dest.writeByte((byte) (IsDeleted ? 1 : 0));
		dest.writeInt(MAD);
		dest.writeString(RecordIdentifier);
		dest.writeString(GlobalTime);
		dest.writeInt(RevisionCount);
		dest.writeByte((byte) (IsNewRecord ? 1 : 0));
		dest.writeString(OldRecordIdentifier);
		dest.writeString(Source);
		dest.writeString(UpdatedSource);
		dest.writeString(DeviceDuration);
		dest.writeString(AddedManually);
		dest.writeString(HeartRhythm);
		dest.writeString(RestIndicator);
		dest.writeLong(measurementTimeStamp);
		dest.writeInt(DeviceClientRelationshipId);
	}

	/**
	 * Must read exactly the types and order of writeToParcel. A missing, extra or swapped read
	 * shifts every later field and fills it with the wrong data.
	 */
	private BPMeasurements(Parcel in) {
		MeasurementID = in.readInt();
		UserId = in.readInt();
		MeasurementDate = in.readString();
		MeasurementTime = in.readString();
		MeasurementTimeWithDate = in.readString();
		Systolic = in.readInt();
		Diastolic = in.readInt();
		Pulse = in.readInt();
		Comment = in.readString();
		// Any nonzero byte reads as true, matching the 1/0 encoding above.
		IncludeInGraph = in.readByte() != 0;
		IsAddedManually = in.readByte() != 0;
		IsUpdatedManually = in.readByte() != 0;
		DeviceId = in.readInt();
		DeviceClassDurationSettingId = in.readInt();
		HeartRhythmDisturbance = in.readByte() != 0;
		RestingIndicator = in.readByte() != 0;
		CreatedDate = in.readString();
		UpdatedDate = in.readString();
		Revision = in.readInt();
		DeletedDate = in.readString();
		IsDeleted = in.readByte() != 0;
		MAD = in.readInt();
		RecordIdentifier = in.readString();
		GlobalTime = in.readString();
		RevisionCount = in.readInt();
		IsNewRecord = in.readByte() != 0;
		OldRecordIdentifier = in.readString();
		Source = in.readString();
		UpdatedSource = in.readString();
		DeviceDuration = in.readString();
		AddedManually = in.readString();
		HeartRhythm = in.readString();
		RestIndicator = in.readString();
		measurementTimeStamp = in.readLong();
		DeviceClientRelationshipId = in.readInt();
	}



	/**
	 * 0 means the parcel holds no special objects such as file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	public String getAddedManually() {
		return AddedManually;
	}

	public String getBPAverageIdentifier() {
		return BPAverageIdentifier;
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

	public int getDeviceClassDurationSettingId() {
		return DeviceClassDurationSettingId;
	}

	public int getDeviceClientRelationshipId() {
		return DeviceClientRelationshipId;
	}

	public String getDeviceDuration() {
		return DeviceDuration;
	}

	public int getDeviceId() {
		return DeviceId;
	}

	public int getDiastolic() {
		return Diastolic;
	}

	public int getDiastolicAvg() {
		return DiastolicAvg;
	}

	public int getDiastolicMax() {
		return DiastolicMax;
	}

	public String getGlobalTime() {
		return GlobalTime;
	}

	public String getHeartRhythm() {
		return HeartRhythm;
	}

	public int getMAD() {
		return MAD;
	}

	public String getMeasurementDate() {
		return MeasurementDate;
	}

	public int getMeasurementID() {
		return MeasurementID;
	}

	public String getMeasurementTime() {
		return MeasurementTime;
	}

	public long getMeasurementTimeStamp() {
		return measurementTimeStamp;
	}

	public String getMeasurementTimeWithDate() {
		return MeasurementTimeWithDate;
	}

	public String getOldRecordIdentifier() {
		return OldRecordIdentifier;
	}

	public int getPulse() {
		return Pulse;
	}

	public int getPulseAvg() {
		return PulseAvg;
	}

	public int getPulseMax() {
		return PulseMax;
	}

	public String getRecordIdentifier() {
		return RecordIdentifier;
	}

	public String getRestIndicator() {
		return RestIndicator;
	}

	public int getRevision() {
		return Revision;
	}

	public int getRevisionCount() {
		return RevisionCount;
	}

	public String getSource() {
		return Source;
	}

	public int getSystolic() {
		return Systolic;
	}

	public int getSystolicAvg() {
		return SystolicAvg;
	}

	public int getSystolicMax() {
		return SystolicMax;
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

	public boolean isAtrialfibrillation() {
		return atrialfibrillation;
	}

	public boolean isHeartRhythmDisturbance() {
		return HeartRhythmDisturbance;
	}

	public boolean isIncludeInGraph() {
		return IncludeInGraph;
	}

	public boolean isIsAddedManually() {
		return IsAddedManually;
	}

	public boolean isIsDeleted() {
		return IsDeleted;
	}

	public boolean isIsNewRecord() {
		return IsNewRecord;
	}

	public boolean isIsUpdatedManually() {
		return IsUpdatedManually;
	}

	public boolean isRestingIndicator() {
		return RestingIndicator;
	}

	public void setAddedManually(String addedManually) {
		AddedManually = addedManually;
	}

	public void setAtrialfibrillation(boolean atrialfibrillation) {
		this.atrialfibrillation = atrialfibrillation;
	}

	public void setBPAverageIdentifier(String bPAverageIdentifier) {
		BPAverageIdentifier = bPAverageIdentifier;
	}

	public void setComment(String comment) {
		Comment = comment;
	}

	public void setCreatedDate(String createdDate) {
		CreatedDate = createdDate;
	}

	public void setDeletedDate(String deletedDate) {
		DeletedDate = deletedDate;
	}

	public void setDeviceClassDurationSettingId(int deviceClassDurationSettingId) {
		DeviceClassDurationSettingId = deviceClassDurationSettingId;
	}

	public void setDeviceClientRelationshipId(int deviceClientRelationshipId) {
		DeviceClientRelationshipId = deviceClientRelationshipId;
	}

	public void setDeviceDuration(String duration) {
		DeviceDuration = duration;
	}

	public void setDeviceId(int deviceId) {
		DeviceId = deviceId;
	}

	public void setDiastolic(int diastolic) {
		Diastolic = diastolic;
	}

	public void setDiastolicAvg(int diastolicAvg) {
		DiastolicAvg = diastolicAvg;
	}

	public void setDiastolicMax(int diastolicMax) {
		DiastolicMax = diastolicMax;
	}

	public void setGlobalTime(String globalTime) {
		GlobalTime = globalTime;
	}

	public void setHeartRhythm(String heartRhythm) {
		HeartRhythm = heartRhythm;
	}

	public void setHeartRhythmDisturbance(boolean heartRhythmDisturbance) {
		HeartRhythmDisturbance = heartRhythmDisturbance;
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

	public void setIsNewRecord(boolean isNewRecord) {
		IsNewRecord = isNewRecord;
	}

	public void setIsUpdatedManually(boolean isUpdatedManually) {
		IsUpdatedManually = isUpdatedManually;
	}

	public void setMAD(int mAD) {
		MAD = mAD;
	}

	public void setMeasurementDate(String measurementDate) {
		MeasurementDate = measurementDate;
	}

	public void setMeasurementID(int measurementID) {
		MeasurementID = measurementID;
	}

	public void setMeasurementTime(String measurementTime) {
		MeasurementTime = measurementTime;
	}

	public void setMeasurementTimeStamp(long measurementTimeStamp) {
		this.measurementTimeStamp = measurementTimeStamp;
	}

	public void setMeasurementTimeWithDate(String measurementTimeWithDate) {
		MeasurementTimeWithDate = measurementTimeWithDate;
	}

	public void setOldRecordIdentifier(String oldRecordIdentifier) {
		OldRecordIdentifier = oldRecordIdentifier;
	}

	public void setPulse(int pulse) {
		Pulse = pulse;
	}

	public void setPulseAvg(int pulseAvg) {
		PulseAvg = pulseAvg;
	}

	public void setPulseMax(int pulseMax) {
		PulseMax = pulseMax;
	}

	public void setRecordIdentifier(String recordIdentifier) {
		RecordIdentifier = recordIdentifier;
	}

	public void setRestIndicator(String restIndicator) {
		RestIndicator = restIndicator;
	}

	public void setRestingIndicator(boolean restingIndicator) {
		RestingIndicator = restingIndicator;
	}

	public void setRevision(int revision) {
		Revision = revision;
	}

	public void setRevisionCount(int revisionCount) {
		RevisionCount = revisionCount;
	}

	public void setSource(String source) {
		Source = source;
	}

	public void setSystolic(int systolic) {
		Systolic = systolic;
	}

	public void setSystolicAvg(int systolicAvg) {
		SystolicAvg = systolicAvg;
	}

	public void setSystolicMax(int systolicMax) {
		SystolicMax = systolicMax;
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

	/**
	 * A negative result puts this record first, so larger timestamps sort ahead of smaller ones.
	 */
	public int compareTo(BPMeasurements compareTimeStamp) {
		// Both timestamps are divided by 1000 before subtracting. For example, with this = 5000
		// and other = 2000 the result is 2 - 5 = -3, so this record sorts first. With 1500 and
		// 1999 both sides become 1, the result is 0, and the two records count as equal.
		return (int) ((compareTimeStamp.getMeasurementTimeStamp() / 1000) - (this.getMeasurementTimeStamp() / 1000));
	}
}
