/*
 * Holds one temperature reading together with its record bookkeeping (ids, revision, date strings,
 * source and status flags) and an optional goal range for display. Every field is public and also
 * has a plain getter and setter, so callers may use either path. setGoalValueInJSON is the only
 * method with logic: it keeps the raw goal text and, when that text passes a length check, parses
 * four numeric limits out of it and raises isGoalValueAvailable. writeToParcel and the Parcel
 * constructor move the reading and bookkeeping fields in one fixed order, and CREATOR uses that
 * constructor to rebuild instances from a Parcel.
 */
package com.obbetia.connect.healthmanager.core.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TemperatureMeasurements implements Parcelable, Comparable<TemperatureMeasurements> {
    private final static String TAG = "TemperatureMeasurements";

    /**
     * Fields from here through IsPartiallyTransferData are the ones copied by writeToParcel and
     * the Parcel constructor; a field added to this group is lost in a parcel round trip unless
     * both methods get a matching write and read at the same position.
     */
    public int TemperatureMeasurementID;
    public int UserId;
    public String MeasurementDate;
    public String MeasurementTime;
    public double Fahrenheit;
    public double Celsius;
    public int MeasurementType;
    public boolean HasFever;
    public int DeviceId;
    public int DeviceClientRelationshipId;

    public int Revision;
    public String Datetime;
    public String CreatedDate;
    public String GlobalTime;
    public String Date;
    public String UpdatedDate;
    public String DeletedDate;
    public String Source;
    public String Comment;
    public String UpdatedSource;
    public boolean IncludeInGraph;
    public boolean IsNewRecord;
    public boolean IsAddedManually;
    public boolean IsUpdatedManually;
    public boolean IsDeleted;
    public boolean IsPartiallyTransferData;

    /**
     * Raw goal text as last given to setGoalValueInJSON, kept even when it is too short to parse;
     * the four limits below and isGoalValueAvailable are derived from it, and none of them goes
     * into the parcel.
     */
    private String goalValueInJSON;
    public float CelsiusMin;
    public float CelsiusMax;
    public float FahrenheitMin;
    public float FahrenheitMax;
    /**
     * Set by setGoalValueInJSON or setGoalValueAvailable; true means a parse was attempted, not
     * that all four limits were read.
     */
    public boolean isGoalValueAvailable;
    /**
     * Text form kept apart from the boolean IsAddedManually: setAddedManually(String) writes this
     * field and setAddedManually(boolean) writes the boolean, so the two can hold unrelated
     * values.
     */
    String addedManually;

    /**
     * Untyped list that is not written to the parcel, so it is null on an instance rebuilt through
     * CREATOR.
     */
    public transient ArrayList medicationRefList;

    /**
     * Passes on the goal text of the given settings, or an empty string when the settings are
     * null, which the String overload treats as no goal.
     */
    public void setGoalValueInJSON(GoalSettings goalSetting){
        String goalValue = "";
        if(goalSetting != null)
            goalValue = goalSetting.getGoal();
        setGoalValueInJSON(goalValue);
    }

    /**
     * Stores the text before any check, so getGoalValueInJSON returns it even when it is rejected;
     * for example "{}" (2 characters) leaves the flag false and the four limits at their previous
     * values.
     */
    public void setGoalValueInJSON(String goalValue){
        this.goalValueInJSON = goalValue;
        // Goal values are only parsed when the JSON string is longer than 5 characters
        if(TextUtils.isEmpty(goalValue) || this.goalValueInJSON.length() <= 5){
            isGoalValueAvailable = false;
            return;
        }
        // The flag is raised before parsing, so a JSONException or NumberFormatException still
        // leaves it true; limits read before the failing key keep their new values while the rest
        // keep whatever they held.
        isGoalValueAvailable = true;
        try{
            JSONObject goalValueJSON = new JSONObject(goalValue);
            // getString also returns numbers as text, so {"FahrenheitMin":98.6,...} gives 98.6f.
            // Text that is not numeric makes parseFloat throw NumberFormatException, which the
            // catch below handles the same way as JSONException.
            FahrenheitMin = Float.parseFloat(goalValueJSON.getString("FahrenheitMin"));
            FahrenheitMax= Float.parseFloat(goalValueJSON.getString("FahrenheitMax"));
            CelsiusMin= Float.parseFloat(goalValueJSON.getString("CelsiusMin"));
            CelsiusMax= Float.parseFloat(goalValueJSON.getString("CelsiusMax"));
        } catch (JSONException | NumberFormatException e) {
        }
    }

    /**
     * Returns 0 because no field holds a file descriptor, the one content flag Parcelable defines.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor reads back one for one; flags is
     * not used. Each boolean goes out as a byte, 1 for true and 0 for false.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.TemperatureMeasurementID);
        dest.writeInt(this.UserId);
        dest.writeString(this.MeasurementDate);
        dest.writeString(this.MeasurementTime);
        dest.writeDouble(this.Fahrenheit);
        dest.writeDouble(this.Celsius);
        dest.writeInt(this.MeasurementType);
        dest.writeByte(HasFever ? (byte) 1 : (byte) 0);
        dest.writeInt(this.DeviceId);
        dest.writeInt(this.DeviceClientRelationshipId);
        dest.writeInt(this.Revision);
        dest.writeString(this.Datetime);
        dest.writeString(this.CreatedDate);
        dest.writeString(this.GlobalTime);
        dest.writeString(this.Date);
        dest.writeString(this.UpdatedDate);
        dest.writeString(this.DeletedDate);
        dest.writeString(this.Source);
        dest.writeString(this.Comment);
        dest.writeString(this.UpdatedSource);
        dest.writeByte(IncludeInGraph ? (byte) 1 : (byte) 0);
        dest.writeByte(IsNewRecord ? (byte) 1 : (byte) 0);
        dest.writeByte(IsAddedManually ? (byte) 1 : (byte) 0);
        dest.writeByte(IsUpdatedManually ? (byte) 1 : (byte) 0);
        dest.writeByte(IsDeleted ? (byte) 1 : (byte) 0);
        dest.writeByte(IsPartiallyTransferData ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in exactly the order writeToParcel wrote, treating any non-zero byte as true. Fields
     * outside the parcel (goal text, limits, goal flag, addedManually, medicationRefList) keep
     * Java defaults: null, 0 or false.
     */
    protected TemperatureMeasurements(Parcel in) {
        this.TemperatureMeasurementID = in.readInt();
        this.UserId = in.readInt();
        this.MeasurementDate = in.readString();
        this.MeasurementTime = in.readString();
        this.Fahrenheit = in.readDouble();
        this.Celsius = in.readDouble();
        this.MeasurementType = in.readInt();
        this.HasFever = in.readByte() != 0;
        this.DeviceId = in.readInt();
        this.DeviceClientRelationshipId = in.readInt();
        this.Revision = in.readInt();
        this.Datetime = in.readString();
        this.CreatedDate = in.readString();
        this.GlobalTime = in.readString();
        this.Date = in.readString();
        this.UpdatedDate = in.readString();
        this.DeletedDate = in.readString();
        this.Source = in.readString();
        this.Comment = in.readString();
        this.UpdatedSource = in.readString();
        this.IncludeInGraph = in.readByte() != 0;
        this.IsNewRecord = in.readByte() != 0;
        this.IsAddedManually = in.readByte() != 0;
        this.IsUpdatedManually = in.readByte() != 0;
        this.IsDeleted = in.readByte() != 0;
        this.IsPartiallyTransferData = in.readByte() != 0;
    }

    /**
     * Android locates this public static field by name to rebuild instances; createFromParcel
     * delegates to the Parcel constructor and newArray only allocates an array of nulls.
     */
    public static final Creator<TemperatureMeasurements> CREATOR = new Creator<TemperatureMeasurements>() {
        public TemperatureMeasurements createFromParcel(Parcel source) {
            return new TemperatureMeasurements(source);
        }
        public TemperatureMeasurements[] newArray(int size) {
            return new TemperatureMeasurements[size];
        }
    };

    /**
     * Lets other code create an empty record beside the protected Parcel constructor; all fields
     * start at Java defaults.
     */
    public TemperatureMeasurements() {
    }

    /**
     * Returns the same shared CREATOR instance each time.
     */
    public static Parcelable.Creator<TemperatureMeasurements> getCREATOR() {
        return CREATOR;
    }

    public int compareTo(TemperatureMeasurements o) {
        return 1;
    }

    /**
     * Returns the text field set by setAddedManually(String), not the boolean that isAddedManually
     * returns.
     */
    public String getAddedManually() {
        return addedManually;
    }

    public double getCelsius() {
        return Celsius;
    }

    public float getCelsiusMax() {
        return CelsiusMax;
    }

    public float getCelsiusMin() {
        return CelsiusMin;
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

    public String getDeletedDate() {
        return DeletedDate;
    }

    public int getDeviceClientRelationshipId() {
        return DeviceClientRelationshipId;
    }

    public int getDeviceId() {
        return DeviceId;
    }

    public double getFahrenheit() {
        return Fahrenheit;
    }

    public float getFahrenheitMax() {
        return FahrenheitMax;
    }

    public float getFahrenheitMin() {
        return FahrenheitMin;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public String getGoalValueInJSON() {
        return goalValueInJSON;
    }

    public String getMeasurementDate() {
        return MeasurementDate;
    }

    public String getMeasurementTime() {
        return MeasurementTime;
    }

    public int getMeasurementType() {
        return MeasurementType;
    }

    /**
     * Returns the field itself, so changes made through the result change this object's list.
     */
    public ArrayList getMedicationRefList() {
        return medicationRefList;
    }

    public int getRevision() {
        return Revision;
    }

    public String getSource() {
        return Source;
    }

    public int getTemperatureMeasurementID() {
        return TemperatureMeasurementID;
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

    public boolean isAddedManually() {
        return IsAddedManually;
    }

    public boolean isDeleted() {
        return IsDeleted;
    }

    public boolean isGoalValueAvailable() {
        return isGoalValueAvailable;
    }

    public boolean isHasFever() {
        return HasFever;
    }

    public boolean isIncludeInGraph() {
        return IncludeInGraph;
    }

    public boolean isNewRecord() {
        return IsNewRecord;
    }

    public boolean isPartiallyTransferData() {
        return IsPartiallyTransferData;
    }

    public boolean isUpdatedManually() {
        return IsUpdatedManually;
    }

    public void setAddedManually(String addedManually) {
        this.addedManually = addedManually;
    }

    /**
     * Sets the boolean IsAddedManually and leaves the text field of the String overload untouched.
     */
    public void setAddedManually(boolean addedManually) {
        IsAddedManually = addedManually;
    }

    public void setCelsius(double celsius) {
        Celsius = celsius;
    }

    public void setCelsiusMax(float celsiusMax) {
        CelsiusMax = celsiusMax;
    }

    public void setCelsiusMin(float celsiusMin) {
        CelsiusMin = celsiusMin;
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

    public void setDeleted(boolean deleted) {
        IsDeleted = deleted;
    }

    public void setDeletedDate(String deletedDate) {
        DeletedDate = deletedDate;
    }

    public void setDeviceClientRelationshipId(int deviceClientRelationshipId) {
        DeviceClientRelationshipId = deviceClientRelationshipId;
    }

    public void setDeviceId(int deviceId) {
        DeviceId = deviceId;
    }

    public void setFahrenheit(double fahrenheit) {
        Fahrenheit = fahrenheit;
    }

    public void setFahrenheitMax(float fahrenheitMax) {
        FahrenheitMax = fahrenheitMax;
    }

    public void setFahrenheitMin(float fahrenheitMin) {
        FahrenheitMin = fahrenheitMin;
    }

    public void setGlobalTime(String globalTime) {
        GlobalTime = globalTime;
    }

    /**
     * Overrides the flag derived by setGoalValueInJSON without touching the stored text or limits.
     */
    public void setGoalValueAvailable(boolean goalValueAvailable) {
        isGoalValueAvailable = goalValueAvailable;
    }

    public void setHasFever(boolean hasFever) {
        HasFever = hasFever;
    }

    public void setIncludeInGraph(boolean includeInGraph) {
        IncludeInGraph = includeInGraph;
    }

    public void setMeasurementDate(String measurementDate) {
        MeasurementDate = measurementDate;
    }

    public void setMeasurementTime(String measurementTime) {
        MeasurementTime = measurementTime;
    }

    public void setMeasurementType(int measurementType) {
        MeasurementType = measurementType;
    }

    public void setMedicationRefList(ArrayList medicationRefList) {
        this.medicationRefList = medicationRefList;
    }

    public void setNewRecord(boolean newRecord) {
        IsNewRecord = newRecord;
    }

    public void setPartiallyTransferData(boolean partiallyTransferData) {
        IsPartiallyTransferData = partiallyTransferData;
    }

    public void setRevision(int revision) {
        Revision = revision;
    }

    public void setSource(String source) {
        Source = source;
    }

    public void setTemperatureMeasurementID(int temperatureMeasurementID) {
        TemperatureMeasurementID = temperatureMeasurementID;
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
}
