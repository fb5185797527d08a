/*
 * Holds one sleep measurement record and lets Android pass it between components as a Parcelable.
 * It also sorts newest first by timestamp and reads a sleep goal from a JSON string. The private
 * Parcel constructor must read fields in the same order that writeToParcel writes them. Together
 * they carry the ids, sleep amounts, date strings, five flags and the timestamp. VeryLightSleep,
 * Month, Year, the goal JSON, the availability flag, the medication refs and the detail list are
 * not parcelled, so after a round trip they hold 0, null, false or an empty list.
 */
package com.obbetia.connect.healthmanager.core.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SleepMeasurements implements Comparable<SleepMeasurements>, Parcelable {

	/**
	 * TAG is the simple class name, passed to the logger with the failing method's name.
	 */
	private static final String TAG = SleepMeasurements.class.getSimpleName();
	private static final Logger log = LoggerFactory.getLogger(SleepMeasurements.class);
	private int SleepDetailId;
	private int SleepMasterId;
	private int ByteValue;
	private int SleepMode;
	private int DeviceId;
	private int UserId;
	private int TotalSleep;
	private int DeepSleep;
	private int LightSleep;
	private int VeryLightSleep;
	private int Awake;
	private int GoalSleep;
	private int Revision;
	private String Datetime,CreatedDate,GlobalTime,Date,UpdatedDate,DeletedDate,Source,Comment,UpdatedSource;
	private boolean IncludeInGraph,IsAddedManually,IsUpdatedManually,IsDeleted,IsPartiallyTransferData;
	/**
	 * Package-private; compareTo divides it by 1000, so values within the same thousand compare as
	 * equal.
	 */
	long measurementTimeStamp;
	private String measurementMedicationRefs;
	private String goalValueInJSON;
	private boolean isGoalValueAvailable;
	private int Month;
	private int Year;
	/**
	 * Starts as an empty list, so getSleepDetails returns a list rather than null unless
	 * setSleepDetails is given null.
	 */
	private ArrayList<SleepDetails> sleepDetails = new ArrayList<SleepDetails>();
	
	
	
	/**
	 * Leaves every field at its Java default; only sleepDetails is set, to an empty list.
	 */
	public SleepMeasurements(){
		
	}
	
	
	
	/**
	 * Reads twelve ints, nine strings, five flag bytes and one long, in the exact order
	 * writeToParcel writes them. A field added on one side must go in the same position on the
	 * other, or every later value lands in the wrong field.
	 */
	private SleepMeasurements(Parcel in) {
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
		// Each boolean travels as one byte; any nonzero byte reads back as true.
		IncludeInGraph = in.readByte() != 0;
		IsAddedManually = in.readByte() != 0;
		IsUpdatedManually = in.readByte() != 0;
		IsDeleted = in.readByte() != 0;
		IsPartiallyTransferData = in.readByte() != 0;		
		measurementTimeStamp = in.readLong();
		
	}



	/**
	 * Android finds this by the name CREATOR, so it must stay public, static and named exactly
	 * this.
	 */
	public static final Parcelable.Creator<SleepMeasurements> CREATOR  = new Parcelable.Creator<SleepMeasurements>() {
		@Override
		public SleepMeasurements createFromParcel(Parcel in) {
			return new SleepMeasurements(in);
		}

		@Override
		public SleepMeasurements[] newArray(int size) {
			return new SleepMeasurements[size];
		}
	};
	
	/**
	 * flags is not used; the write order here must match the Parcel constructor field by field.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(SleepDetailId);
		out.writeInt(SleepMasterId);
		out.writeInt(ByteValue);
		out.writeInt(SleepMode);
		out.writeInt(DeviceId);
		out.writeInt(UserId);
		out.writeInt(TotalSleep);
		out.writeInt(DeepSleep);
		out.writeInt(LightSleep);
		out.writeInt(Awake);
		out.writeInt(GoalSleep);
		out.writeInt(Revision);		
		out.writeString(Datetime);
		out.writeString(CreatedDate);
		out.writeString(GlobalTime);
		out.writeString(Date);
		out.writeString(UpdatedDate);
		out.writeString(DeletedDate);
		out.writeString(Source);
		out.writeString(Comment);
		out.writeString(UpdatedSource);
		out.writeByte((byte) (IncludeInGraph ? 1 : 0));
		out.writeByte((byte) (IsAddedManually ? 1 : 0));
		out.writeByte((byte) (IsUpdatedManually ? 1 : 0));
		out.writeByte((byte) (IsDeleted ? 1 : 0));
		out.writeByte((byte) (IsPartiallyTransferData ? 1 : 0));		
		out.writeLong(measurementTimeStamp);
	}
	
	
	


	/**
	 * Always keeps the raw string. For text longer than five characters, it sets the available
	 * flag first and then parses the SleepGoal key as an int; for example, {"SleepGoal":"480"}
	 * gives GoalSleep 480. If the key is missing or the value is not numeric, the error is logged,
	 * GoalSleep keeps its old value, and the flag stays true.
	 */
	public void setGoalValueInJSON(String goalValueInJSON) {
		this.goalValueInJSON = goalValueInJSON;
		// null, empty and short strings such as "{}" count as no goal: the flag becomes false and
		// GoalSleep is left untouched.
		if(!TextUtils.isEmpty(goalValueInJSON) && this.goalValueInJSON.length()>5){
			this.isGoalValueAvailable = true;
			try{
				JSONObject jsonObject = new JSONObject(goalValueInJSON);
				String goalSleep = jsonObject.getString("SleepGoal");
				// A non-numeric SleepGoal throws NumberFormatException, which is handled the same way.
				GoalSleep = Integer.parseInt(goalSleep);
			}catch(JSONException | NumberFormatException e){
				log.error(TAG,"setGoalValueInJSON",e);
			}
		}else{
			this.isGoalValueAvailable = false;
		}
	}



	/**
	 * Subtracts this record's timestamp in seconds from the other's, so later timestamps sort
	 * first. For example, if this is 5000 and another is 9000, the result is 9 − 5 = 4, so this
	 * sorts after the other. With 5000 against 5999, the result is 0.
	 */
	@Override
	public int compareTo(SleepMeasurements another) {
		return (int) ((another.getMeasurementTimeStamp()/1000)-(getMeasurementTimeStamp()/1000));
		
	}
	
	/**
	 * writeToParcel writes only ints, strings, bytes and a long, with no file descriptors, so no
	 * content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}



	public int getAwake() {
		return Awake;
	}

	public int getByteValue() {
		return ByteValue;
	}

	public String getComment() {
		return Comment;
	}

	public String getCreatedDate() {
		return CreatedDate;
	}

	public String getDate() {
		return Date;
	}

	public String getDatetime() {
		return Datetime;
	}

	public int getDeepSleep() {
		return DeepSleep;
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
	
	public int getGoalSleep() {
		return GoalSleep;
	}

	public int getLightSleep() {
		return LightSleep;
	}

	

	public String getMeasurementMedicationRefs() {
		return measurementMedicationRefs;
	}

	public long getMeasurementTimeStamp() {
		return measurementTimeStamp;
	}
	
	public int getMonth() {
		return Month;
	}

	public int getRevision() {
		return Revision;
	}
	
	public int getSleepDetailId() {
		return SleepDetailId;
	}
		
	/**
	 * Returns the live list, so changes made by a caller change this record.
	 */
	public ArrayList<SleepDetails> getSleepDetails() {
		return sleepDetails;
	}

	public int getSleepMasterId() {
		return SleepMasterId;
	}

	public int getSleepMode() {
		return SleepMode;
	}

	public String getSource() {
		return Source;
	}

	public int getTotalSleep() {
		return TotalSleep;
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
	
	public int getVeryLightSleep() {
		return VeryLightSleep;
	}
	
	public int getYear() {
		return Year;
	}

	/**
	 * Set only by setGoalValueInJSON; setGoalSleep does not change it.
	 */
	public boolean isGoalValueAvailable() {
		return isGoalValueAvailable;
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
	
	public boolean isIsPartiallyTransferData() {
		return IsPartiallyTransferData;
	}

	public boolean isIsUpdatedManually() {
		return IsUpdatedManually;
	}

	public void setAwake(int awake) {
		Awake = awake;
	}
	
	public void setByteValue(int byteValue) {
		ByteValue = byteValue;
	}
	
	public void setComment(String comment) {
		Comment = comment;
	}
	
	public void setCreatedDate(String createdDate) {
		CreatedDate = createdDate;
	}
	
	public void setDate(String date) {
		Date = date;
	}
	
	public void setDatetime(String datetime) {
		Datetime = datetime;
	}
	
	public void setDeepSleep(int deepSleep) {
		DeepSleep = deepSleep;
	}
	
	public void setDeletedDate(String deletedDate) {
		DeletedDate = deletedDate;
	}
	public void setDeviceId(int deviceId) {
		DeviceId = deviceId;
	}
	
	
	
	public void setGlobalTime(String globalTime) {
		GlobalTime = globalTime;
	}
	
	

	/**
	 * Changes only GoalSleep; goalValueInJSON and the availability flag keep their values.
	 */
	public void setGoalSleep(int goalSleep) {
		GoalSleep = goalSleep;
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



	public void setIsPartiallyTransferData(boolean isPartiallyTransferData) {
		IsPartiallyTransferData = isPartiallyTransferData;
	}



	public void setIsUpdatedManually(boolean isUpdatedManually) {
		IsUpdatedManually = isUpdatedManually;
	}



	public void setLightSleep(int lightSleep) {
		LightSleep = lightSleep;
	}



	public void setMeasurementMedicationRefs(String measurementMedicationRefs) {
		this.measurementMedicationRefs = measurementMedicationRefs;
	}



	/**
	 * This value decides the order used by compareTo and is the last value written to the parcel.
	 */
	public void setMeasurementTimeStamp(long measurementTimeStamp) {
		this.measurementTimeStamp = measurementTimeStamp;
	}



	public void setMonth(int month) {
		Month = month;
	}

	public void setRevision(int revision) {
		Revision = revision;
	}
	
	public void setSleepDetailId(int sleepDetailId) {
		SleepDetailId = sleepDetailId;
	}
	
	/**
	 * Keeps the reference it is given, so later changes by the caller show up here.
	 */
	public void setSleepDetails(ArrayList<SleepDetails> sleepDetails) {
		this.sleepDetails = sleepDetails;
	}

	public void setSleepMasterId(int sleepMasterId) {
		SleepMasterId = sleepMasterId;
	}
	
	public void setSleepMode(int sleepMode) {
		SleepMode = sleepMode;
	}
	
	public void setSource(String source) {
		Source = source;
	}
	
	public void setTotalSleep(int totalSleep) {
		TotalSleep = totalSleep;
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

	public void setVeryLightSleep(int veryLightSleep) {
		VeryLightSleep = veryLightSleep;
	}



	public void setYear(int year) {
		Year = year;
	}

	

	
	
		
}
