/*
 * Mirrors ECGMeasurements field for field, except that the deletion flag IsDeleted is an int, with
 * isDeleted and setDeleted typed to match, while it is still parcelled as a single byte. Android
 * rebuilds instances through CREATOR and the private Parcel constructor, which reads back the 29
 * values in the order writeToParcel wrote them. compareTo sorts newest first by
 * measurementTimeStamp in whole seconds. Every other member stores or returns one field unchanged.
 */
package com.obbetia.connect.healthmanager.core.json;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>
 * Represents the data related to ECG Measurements.
 */

public class ECGMeasurementsForSync implements Parcelable, Comparable<ECGMeasurementsForSync>
{
	/**
	 * Android finds this field by the name CREATOR when unparcelling; createFromParcel simply
	 * hands the parcel to the private constructor.
	 */
	public static final Creator<ECGMeasurementsForSync> CREATOR = new Creator<ECGMeasurementsForSync>()
	{
		@Override
		public ECGMeasurementsForSync createFromParcel(Parcel in)
		{
			return new ECGMeasurementsForSync(in);
		}

		@Override
		public ECGMeasurementsForSync[] newArray(int size)
		{
			// Produces an array of the requested size with every slot null.
			return new ECGMeasurementsForSync[size];
		}
	};

	int ECGMeasurementID;
	int UserId;
	String MeasurementDate;
	String MeasurementTime;
	int HeartRateBpm;
	String RawData;
	String UpdatedRawData;
	boolean IncludeInGraph;
	boolean IsAddedManually;
	boolean IsUpdatedManually;
	int DeviceId;
	String Comment;
	String CreatedDate;
	String UpdatedDate;
	/**
	 * Held as an int, but only the value 1 survives parcelling: writeToParcel sends 1 for 1 and 0
	 * for anything else, so 2 or -1 arrives as 0 on the other side.
	 */
	int IsDeleted;
	String DeletedDate;
	String GlobalTime;
	String Source;
	String UpdatedSource;
	/**
	 * The detection and display results from here through IsAfibDetected are unchecked ints,
	 * written and read as full ints, so any value is preserved through a parcel.
	 */
	int IsRhythmDetected;
	int IsWaveFormDetected;
	int IsPauseDetected;
	int IsHeartRateFast;
	int IsHeartRateSlow;
	int IsDisplayOk;
	int IsErrorDisplayed;
	int Duration;
	int IsAfibDetected;

	/**
	 * Read by compareTo, which divides it by 1000, so values within the same thousand sort as
	 * equal.
	 */
	long measurementTimeStamp;

	/**
	 * Lets other code create an empty instance, holding nulls, zeros and false until setters fill
	 * it; the other constructor is private and used only by CREATOR.
	 */
	public ECGMeasurementsForSync() {
	}

	/**
	 * Fixes the parcel layout: the private constructor must read these 29 values in this same
	 * order, so any field change has to be made in both places at the same position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(ECGMeasurementID);
		dest.writeInt(UserId);
		dest.writeString(MeasurementDate);
		dest.writeString(MeasurementTime);
		dest.writeInt(HeartRateBpm);
		dest.writeString(RawData);
		dest.writeString(UpdatedRawData);
		dest.writeByte((byte) (IncludeInGraph ? 1 : 0));
		dest.writeByte((byte) (IsAddedManually ? 1 : 0));
		dest.writeByte((byte) (IsUpdatedManually ? 1 : 0));
		dest.writeInt(DeviceId);
		dest.writeString(Comment);
		dest.writeString(CreatedDate);
		dest.writeString(UpdatedDate);
		// Converts the int flag to a byte by testing for exactly 1, whereas the boolean fields
		// next to it map true to 1 and false to 0.
		dest.writeByte((byte) (IsDeleted == 1 ? 1 : 0));
		dest.writeString(DeletedDate);
		dest.writeString(GlobalTime);
		dest.writeString(Source);
		dest.writeString(UpdatedSource);
		dest.writeInt(IsRhythmDetected);
		dest.writeInt(IsWaveFormDetected);
		dest.writeInt(IsPauseDetected);
		dest.writeInt(IsHeartRateFast);
		dest.writeInt(IsHeartRateSlow);
		dest.writeInt(IsDisplayOk);
		dest.writeInt(IsErrorDisplayed);
		dest.writeInt(Duration);
		dest.writeInt(IsAfibDetected);
		dest.writeLong(measurementTimeStamp);
	}

	/**
	 * Returns 0, meaning the parcel carries no file descriptors or other special objects.
	 */
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Mirrors writeToParcel step by step; reading one value too many or too few misaligns
	 * everything after it, including the final long timestamp.
	 */
	private ECGMeasurementsForSync(Parcel in)
	{
		ECGMeasurementID = in.readInt();
		UserId = in.readInt();
		MeasurementDate = in.readString();
		MeasurementTime = in.readString();
		HeartRateBpm = in.readInt();
		RawData = in.readString();
		UpdatedRawData = in.readString();
		IncludeInGraph = in.readByte() != 0;
		IsAddedManually = in.readByte() != 0;
		IsUpdatedManually = in.readByte() != 0;
		DeviceId = in.readInt();
		Comment = in.readString();
		CreatedDate = in.readString();
		UpdatedDate = in.readString();
		// The byte widens to an int, so the flag comes back as 0 or 1, matching how writeToParcel
		// encoded it.
		IsDeleted = in.readByte();
		DeletedDate = in.readString();
		GlobalTime = in.readString();
		Source = in.readString();
		UpdatedSource = in.readString();
		IsRhythmDetected = in.readInt();
		IsWaveFormDetected = in.readInt();
		IsPauseDetected = in.readInt();
		IsHeartRateFast = in.readInt();
		IsHeartRateSlow = in.readInt();
		IsDisplayOk = in.readInt();
		IsErrorDisplayed = in.readInt();
		Duration = in.readInt();
		IsAfibDetected = in.readInt();
		measurementTimeStamp = in.readLong();
	}

	/**
	 * Orders later timestamps first by comparing whole seconds. For example, this=5000 and
	 * other=2000 give 2 - 5 = -3, so this sorts ahead; 1500 and 1999 both become 1 and compare as
	 * equal.
	 */
	@Override
	public int compareTo(ECGMeasurementsForSync measurement)
	{
		// The difference in seconds is cast to int, which holds values up to about 2.1 billion,
		// roughly 68 years of seconds.
		return (int) (measurement.getMeasurementTimeStamp() / 1000 - this.getMeasurementTimeStamp() / 1000);
	}

	public String getComment()
	{
		return Comment;
	}

	public String getCreatedDate()
	{
		return CreatedDate;
	}

	public String getDeletedDate()
	{
		return DeletedDate;
	}

	public int getDeviceId()
	{
		return DeviceId;
	}

	/**
	 * @return the duration
	 */
	public int getDuration() {
		return Duration;
	}

	public int getECGMeasurementID()
	{
		return ECGMeasurementID;
	}

	public String getGlobalTime()
	{
		return GlobalTime;
	}

	public int getHeartRateBpm()
	{
		return HeartRateBpm;
	}

	/**
	 * @return the isAfibDetected
	 */
	public int getIsAfibDetected() {
		return IsAfibDetected;
	}

	/**
	 * @return the isDisplayOk
	 */
	public int getIsDisplayOk()
	{
		return IsDisplayOk;
	}

	/**
	 * @return the isErrorDisplayed
	 */
	public int getIsErrorDisplayed()
	{
		return IsErrorDisplayed;
	}

	/**
	 * @return the isHeartRateFast
	 */
	public int getIsHeartRateFast()
	{
		return IsHeartRateFast;
	}

	/**
	 * @return the isHeartRateSlow
	 */
	public int getIsHeartRateSlow()
	{
		return IsHeartRateSlow;
	}

	/**
	 * @return the isPauseDetected
	 */
	public int getIsPauseDetected()
	{
		return IsPauseDetected;
	}

	/**
	 * @return the isRhythmDetected
	 */
	public int getIsRhythmDetected()
	{
		return IsRhythmDetected;
	}

	/**
	 * @return the isWaveFormDetected
	 */
	public int getIsWaveFormDetected()
	{
		return IsWaveFormDetected;
	}

	public String getMeasurementDate()
	{
		return MeasurementDate;
	}

	public String getMeasurementTime()
	{
		return MeasurementTime;
	}

	public long getMeasurementTimeStamp()
	{
		return measurementTimeStamp;
	}

	public String getRawData()
	{
		return RawData;
	}

	public String getSource()
	{
		return Source;
	}

	public String getUpdatedDate()
	{
		return UpdatedDate;
	}

	public String getUpdatedRawData()
	{
		return UpdatedRawData;
	}

	public String getUpdatedSource()
	{
		return UpdatedSource;
	}

	public int getUserId()
	{
		return UserId;
	}

	public boolean isAddedManually()
	{
		return IsAddedManually;
	}

	/**
	 * Returns the stored int unchanged; after a parcel round trip it can only be 0 or 1.
	 */
	public int isDeleted()
	{
		return IsDeleted;
	}

	public boolean isIncludeInGraph()
	{
		return IncludeInGraph;
	}

	public boolean isUpdatedManually()
	{
		return IsUpdatedManually;
	}

	public void setAddedManually(boolean isAddedManually)
	{
		this.IsAddedManually = isAddedManually;
	}

	public void setComment(String comment)
	{
		this.Comment = comment;
	}

	public void setCreatedDate(String createdDate)
	{
		this.CreatedDate = createdDate;
	}

	/**
	 * Accepts any int; a value other than 0 or 1 stays in memory as given but becomes 0 once
	 * parcelled.
	 */
	public void setDeleted(int isDeleted)
	{
		this.IsDeleted = isDeleted;
	}

	public void setDeletedDate(String deletedDate)
	{
		this.DeletedDate = deletedDate;
	}

	public void setDeviceId(int deviceId)
	{
		this.DeviceId = deviceId;
	}

	/**
	 * @param duration the duration to set
	 */
	public void setDuration(int duration) {
		this.Duration = duration;
	}

	public void setECGMeasurementID(int eCGMeasurementID)
	{
		ECGMeasurementID = eCGMeasurementID;
	}

	public void setGlobalTime(String globalTime)
	{
		this.GlobalTime = globalTime;
	}

	public void setHeartRateBpm(int heartRateBpm)
	{
		this.HeartRateBpm = heartRateBpm;
	}

	public void setIncludeInGraph(boolean includeInGraph)
	{
		this.IncludeInGraph = includeInGraph;
	}

	/**
	 * @param isAfibDetected the isAfibDetected to set
	 */
	public void setIsAfibDetected(int isAfibDetected) {
		this.IsAfibDetected = isAfibDetected;
	}

	/**
	 * @param isDisplayOk the isDisplayOk to set
	 */
	public void setIsDisplayOk(int isDisplayOk)
	{
		this.IsDisplayOk = isDisplayOk;
	}

	/**
	 * @param isErrorDisplayed the isErrorDisplayed to set
	 */
	public void setIsErrorDisplayed(int isErrorDisplayed)
	{
		this.IsErrorDisplayed = isErrorDisplayed;
	}

	/**
	 * @param isHeartRateFast the isHeartRateFast to set
	 */
	public void setIsHeartRateFast(int isHeartRateFast)
	{
		this.IsHeartRateFast = isHeartRateFast;
	}

	/**
	 * @param isHeartRateSlow the isHeartRateSlow to set
	 */
	public void setIsHeartRateSlow(int isHeartRateSlow)
	{
		this.IsHeartRateSlow = isHeartRateSlow;
	}

	/**
	 * @param isPauseDetected the isPauseDetected to set
	 */
	public void setIsPauseDetected(int isPauseDetected)
	{
		this.IsPauseDetected = isPauseDetected;
	}

	/**
	 * @param isRhythmDetected the isRhythmDetected to set
	 */
	public void setIsRhythmDetected(int isRhythmDetected)
	{
		this.IsRhythmDetected = isRhythmDetected;
	}

	/**
	 * @param isWaveFormDetected the isWaveFormDetected to set
	 */
	public void setIsWaveFormDetected(int isWaveFormDetected)
	{
		this.IsWaveFormDetected = isWaveFormDetected;
	}

	public void setMeasurementDate(String measurementDate)
	{
		this.MeasurementDate = measurementDate;
	}

	public void setMeasurementTime(String measurementTime)
	{
		this.MeasurementTime = measurementTime;
	}

	public void setMeasurementTimeStamp(long measurementTimeStamp)
	{
		this.measurementTimeStamp = measurementTimeStamp;
	}

	public void setRawData(String rawData)
	{
		this.RawData = rawData;
	}

	public void setSource(String source)
	{
		this.Source = source;
	}

	public void setUpdatedDate(String updatedDate)
	{
		this.UpdatedDate = updatedDate;
	}

	public void setUpdatedManually(boolean isUpdatedManually)
	{
		this.IsUpdatedManually = isUpdatedManually;
	}

	public void setUpdatedRawData(String updatedRawData)
	{
		this.UpdatedRawData = updatedRawData;
	}

	public void setUpdatedSource(String updatedSource)
	{
		this.UpdatedSource = updatedSource;
	}

	public void setUserId(int userId)
	{
		this.UserId = userId;
	}


	/**
	 * @return the CREATOR
	 */
	public static Creator<ECGMeasurementsForSync> getCREATOR() {
		// Returns the same CREATOR instance as the public static field.
		return CREATOR;
	}

	
	
}
