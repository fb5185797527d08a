/*
 * Holds one water measurement record: the amount consumed in liters and fluid ounces, sync
 * metadata, and an optional goal. It can be passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor move the same fields in the same order. The goal
 * values, goal settings, WaterDetails and the string addedManually are not parceled and come back
 * as defaults after a round trip. The goal is loaded by setGoalValueInJSON, which parses a JSON
 * string into GoalLiter and GoalFloZ and sets isGoalValueAvailable, and the display getters choose
 * liters or fluid ounces from Constants at call time.
 */
package com.obbetia.connect.healthmanager.core.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obbetia.connect.healthmanager.core.util.Constants;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WaterMeasurements implements Parcelable, Comparable<WaterMeasurements> {

    public int WaterMeasurementID;
    public int UserId;
    public String MeasurementDate;
    /**
     * Private and not parceled; it holds whatever string setWaterDetails receives.
     */
    private String WaterDetails;
    public String Comment;
    public boolean IncludeInGraph;
    public boolean IsAddedManually;
    public boolean IsUpdatedManually;
    public int DeviceId;
    public String CreatedDate;
    public String UpdatedDate;
    public int Revision;
    public String DeletedDate;
    public int IsDeleted;
    public String GlobalTime;
    public String UpdatedSource;
    public String Source;
    public float WaterConsumed_ltr;
    public float WaterConsumed_floz;
    /**
     * Set by setGoalValueInJSON from the goal string's length, not from whether parsing it
     * succeeded.
     */
    public boolean isGoalValueAvailable;
    public float GoalLiter;
    public float GoalFloZ;
    /**
     * Separate from the boolean IsAddedManually; setAddedManually(String) writes this field while
     * setAddedManually(boolean) writes the other.
     */
    String addedManually;
    /**
     * GoalValue in JSON format
     */
    private String goalValueInJSON;
    /**
     * Kept by setGoalValueInJSON(GoalSettings) and by setGoalSettings; not parceled.
     */
    private GoalSettings goalSettings;

    /**
     * Must read in exactly the order writeToParcel writes, because values are read by position. A
     * reorder, or a field added on one side only, shifts every later value. Each boolean comes
     * back true for any nonzero byte.
     */
    protected WaterMeasurements(Parcel in) {
        WaterMeasurementID = in.readInt();
        UserId = in.readInt();
        MeasurementDate = in.readString();
        Comment = in.readString();
        IncludeInGraph = in.readByte() != 0;
        IsAddedManually = in.readByte() != 0;
        IsUpdatedManually = in.readByte() != 0;
        DeviceId = in.readInt();
        CreatedDate = in.readString();
        UpdatedDate = in.readString();
        Revision = in.readInt();
        DeletedDate = in.readString();
        IsDeleted = in.readInt();
        GlobalTime = in.readString();
        UpdatedSource = in.readString();
        Source = in.readString();
        WaterConsumed_ltr = in.readFloat();
        WaterConsumed_floz = in.readFloat();
    }

    /**
     * Required by Parcelable to rebuild instances; newArray returns an array of the given size
     * filled with nulls.
     */
    public static final Creator<WaterMeasurements> CREATOR = new Creator<WaterMeasurements>() {
        @Override
        public WaterMeasurements createFromParcel(Parcel in) {
            return new WaterMeasurements(in);
        }

        @Override
        public WaterMeasurements[] newArray(int size) {
            return new WaterMeasurements[size];
        }
    };


    public WaterMeasurements() {
    }


    /**
     * Booleans go out as single bytes, 1 or 0. Null strings are allowed and are read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(WaterMeasurementID);
        dest.writeInt(UserId);
        dest.writeString(MeasurementDate);
        dest.writeString(Comment);
        dest.writeByte((byte) (IncludeInGraph ? 1 : 0));
        dest.writeByte((byte) (IsAddedManually ? 1 : 0));
        dest.writeByte((byte) (IsUpdatedManually ? 1 : 0));
        dest.writeInt(DeviceId);
        dest.writeString(CreatedDate);
        dest.writeString(UpdatedDate);
        dest.writeInt(Revision);
        dest.writeString(DeletedDate);
        dest.writeInt(IsDeleted);
        dest.writeString(GlobalTime);
        dest.writeString(UpdatedSource);
        dest.writeString(Source);
        dest.writeFloat(WaterConsumed_ltr);
        dest.writeFloat(WaterConsumed_floz);
    }

    /**
     * Parses MeasurementDate with Constants.DATE_FORMAT_YYYYMMDD and reformats it with the given
     * format. A string the parser cannot read from its start throws ParseException.
     * SimpleDateFormat is not thread-safe, so the shared constant should not be used from several
     * threads at once.
     */
    public String getMeasurementDate(SimpleDateFormat outputDate) throws ParseException {
        return outputDate.format(Constants.DATE_FORMAT_YYYYMMDD.parse(this.getMeasurementDate()));
    }

    /**
     * Builds a fresh "yyyy-MM-dd HH:mm:ss" parser in the default locale and time zone, so a
     * MeasurementDate without the time part throws ParseException. The lower-case m separates it
     * from getMeasurementDate(), which returns the raw string.
     */
    public Date getmeasurementDate() throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.parse(this.getMeasurementDate());
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddedManually() {
        return addedManually;
    }

    public void setAddedManually(String addedManually) {
        this.addedManually = addedManually;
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

    public float getGoalFloZ() {
        return GoalFloZ;
    }

    public float getGoalLiter() {
        return GoalLiter;
    }

    public GoalSettings getGoalSettings() {
        return goalSettings;
    }

    public String getGoalValueInJSON() {
        return goalValueInJSON;
    }


    public String getMeasurementDate() {
        return MeasurementDate;
    }

    public int getRevision() {
        return Revision;
    }

    public String getSource() {
        return Source;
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

    public float getWaterConsumed_floz() {
        return WaterConsumed_floz;
    }

    public float getWaterConsumed_ltr() {
        return WaterConsumed_ltr;
    }

    public String getWaterDetails() {
        return WaterDetails;
    }

    public int getWaterMeasurementID() {
        return WaterMeasurementID;
    }

    public boolean isAddedManually() {
        return IsAddedManually;
    }

    public int isDeleted() {
        return IsDeleted;
    }

    public boolean isGoalValueAvailable() {
        return isGoalValueAvailable;
    }

    public boolean isIncludeInGraph() {
        return IncludeInGraph;
    }

    public boolean isUpdatedManually() {
        return IsUpdatedManually;
    }

    public void setAddedManually(boolean isAddedManually) {
        this.IsAddedManually = isAddedManually;
    }

    public void setComment(String comment) {
        this.Comment = comment;
    }

    public void setCreatedDate(String createdDate) {
        this.CreatedDate = createdDate;
    }

    public void setDeleted(int isDeleted) {
        this.IsDeleted = isDeleted;
    }

    public void setDeletedDate(String deletedDate) {
        this.DeletedDate = deletedDate;
    }

    public void setDeviceId(int deviceId) {
        this.DeviceId = deviceId;
    }

    public void setGlobalTime(String globalTime) {
        this.GlobalTime = globalTime;
    }

    public void setGoalFloZ(float goalFloZ) {
        this.GoalFloZ = goalFloZ;
    }

    public void setGoalLiter(float goalLiter) {
        this.GoalLiter = goalLiter;
    }

    public void setGoalSettings(GoalSettings goalSettings) {
        this.goalSettings = goalSettings;
    }

    public void setGoalValueAvailable(boolean isGoalValueAvailable) {
        this.isGoalValueAvailable = isGoalValueAvailable;
    }

    /**
     * A null GoalSettings becomes "", which the String overload treats as no goal. That clears
     * isGoalValueAvailable and leaves GoalLiter and GoalFloZ as they were.
     */
    public void setGoalValueInJSON(GoalSettings goalSettings) {
        this.goalSettings = goalSettings;
        setGoalValueInJSON(goalSettings != null ? goalSettings.getGoal() : "");
    }


    /**
     * Null, "" and any string of length 2 or less, such as "{}", count as no goal. The flag is set
     * to true before parsing, so a longer string that fails to parse still reports a goal while
     * the goal fields keep their earlier values.
     */
    public void setGoalValueInJSON(String goalValueInJSON) {
        this.goalValueInJSON = goalValueInJSON;
        if (!TextUtils.isEmpty(goalValueInJSON) && this.goalValueInJSON.length() > 2) {
            this.isGoalValueAvailable = true;
            try {
                // {"LiterWater":"2.5","flozWater":"84.5"} gives GoalLiter 2.5 and GoalFloZ 84.5.
                // On JSONException both keep their previous values. A value Float.parseFloat
                // rejects throws NumberFormatException, which this block handles the same way.
                JSONObject jsonObject = new JSONObject(goalValueInJSON);
                this.GoalLiter = Float.parseFloat(jsonObject.getString("LiterWater"));
                // If LiterWater has already parsed and this key is missing or not a number,
                // GoalLiter holds the new value while GoalFloZ keeps its old one.
                this.GoalFloZ = Float.parseFloat(jsonObject.getString("flozWater"));
            } catch (JSONException | NumberFormatException e) {
            }
        } else {
            this.isGoalValueAvailable = false;
        }
    }

    public void setIncludeInGraph(boolean includeInGraph) {
        this.IncludeInGraph = includeInGraph;
    }

    public void setMeasurementDate(String measurementDate) {
        this.MeasurementDate = measurementDate;
    }

    public void setRevision(int revision) {
        this.Revision = revision;
    }

    public void setSource(String source) {
        this.Source = source;
    }

    public void setUpdatedDate(String updatedDate) {
        this.UpdatedDate = updatedDate;
    }

    public void setUpdatedManually(boolean isUpdatedManually) {
        this.IsUpdatedManually = isUpdatedManually;
    }

    public void setUpdatedSource(String updatedSource) {
        this.UpdatedSource = updatedSource;
    }

    public void setUserId(int userId) {
        this.UserId = userId;
    }

    public void setWaterConsumed_floz(float waterConsumed_floz) {
        this.WaterConsumed_floz = waterConsumed_floz;
    }

    public void setWaterConsumed_ltr(float waterConsumed_ltr) {
        this.WaterConsumed_ltr = waterConsumed_ltr;
    }

    public void setWaterDetails(String measurementDetails) {
        this.WaterDetails = measurementDetails;
    }

    public void setWaterMeasurementID(int waterMeasurementID) {
        this.WaterMeasurementID = waterMeasurementID;
    }


    /**
     * Follows the same Constants setting as getWaterConsumedValue, so goal and consumption are
     * read in the same unit.
     */
    public float getGoalWaterValue() {
        return Constants.isDisplayWaterUnitLiter() ? getGoalLiter() : getGoalFloZ();
    }

    public float getWaterConsumedValue() {
        return Constants.isDisplayWaterUnitLiter() ? getWaterConsumed_ltr() : this.getWaterConsumed_floz();
    }

    /**
     * Formats the unit-selected amount with the caller's DecimalFormat; its pattern and locale
     * decide the text.
     */
    public String getWaterConsumedValue(DecimalFormat decimalFormat) {
        return decimalFormat.format(getWaterConsumedValue()).toString();
    }

    /**
     * Every pair compares as equal, so a stable sort such as Collections.sort leaves the list in
     * its input order.
     */
    @Override
    public int compareTo(WaterMeasurements o) {
        return 0;
    }
}
