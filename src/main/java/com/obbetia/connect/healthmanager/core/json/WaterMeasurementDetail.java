/*
 * Holds one block of water intake within a measurement: the amount consumed in both liters and
 * fluid ounces, plus sync metadata such as revision, device, source and dates. The block number
 * and the start and end times are kept in step by the setters. Setting the start time recomputes
 * the block number through Utilities, and setting the block number recomputes the start time the
 * same way. Each of those two setters puts the end time 14 minutes after the start. When Gson
 * honors @Expose, BlockNo is the only one of these that travels in JSON, so setBlockNo() is the
 * step that rebuilds the times for a parsed record. The unit shown to the user is chosen from
 * Constants when a value is read.
 */
package com.obbetia.connect.healthmanager.core.json;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.google.gson.annotations.Expose;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WaterMeasurementDetail {
    @Expose(serialize = false, deserialize = false)
    private int WaterMeasurementDetailId;
    @Expose(serialize = false, deserialize = false)
    private int WaterMeasurementID;
    @Expose(serialize = false, deserialize = false)
    private String MeasurementDate;
    /**
     * deserialize defaults to true, so BlockNo is both written to and read from JSON; it is the
     * only time-related value exposed.
     */
    @Expose(serialize = true)
    private int BlockNo;
    /**
     * Not exposed; they are normally derived from BlockNo or from the start time by the setters
     * below rather than read from JSON.
     */
    @Expose(serialize = false, deserialize = false)
    private Date MeasurementEndTime, MeasurementStartTime;
    @Expose(serialize = true, deserialize = true)
    private float WaterConsumed_ltr;
    @Expose(serialize = true, deserialize = true)
    private float WaterConsumed_floz;
    @Expose(serialize = false, deserialize = false)
    private boolean IsCurrentlyAdded;
    @Expose(serialize = false, deserialize = false)
    private boolean IsCurrentlyUpdated;
    @Expose(serialize = false, deserialize = false)
    private boolean IncludeInGraph;
    @Expose(serialize = false, deserialize = false)
    private int UserId;
    @Expose(serialize = true, deserialize = true)
    private boolean IsAddedManually;
    @Expose(serialize = true, deserialize = true)
    private boolean IsUpdatedManually;
    @Expose(serialize = true, deserialize = true)
    private int DeviceId;
    @Expose(serialize = true, deserialize = true)
    private String CreatedDate;
    @Expose(serialize = true, deserialize = true)
    private String UpdatedDate;
    @Expose(serialize = true, deserialize = true)
    private int Revision;
    @Expose(serialize = true, deserialize = true)
    private String DeletedDate;
    @Expose(serialize = true, deserialize = true)
    private int IsDeleted;
    @Expose(serialize = true, deserialize = true)
    private String GlobalTime;
    @Expose(serialize = true, deserialize = true)
    private String UpdatedSource;
    @Expose(serialize = true, deserialize = true)
    private String Source;


    public WaterMeasurementDetail() {}

    /**
     * Copies the synced fields of another detail. BlockNo goes through setBlockNo(int), so the
     * copy's start and end times come from the block number, not from the source's Date fields.
     * Ids, UserId, MeasurementDate, IncludeInGraph and the IsCurrently flags are not copied and
     * keep their defaults of 0, null or false.
     */
    public WaterMeasurementDetail(WaterMeasurementDetail waterMeasurementDetail) {
        this.setBlockNo(waterMeasurementDetail.getBlockNo());
        this.setWaterConsumed_ltr(waterMeasurementDetail.getWaterConsumed_ltr());
        this.setWaterConsumed_floz(waterMeasurementDetail.getWaterConsumed_floz());
        this.setAddedManually(waterMeasurementDetail.isAddedManually());
        this.setUpdatedManually(waterMeasurementDetail.isUpdatedManually());
        this.setDeviceId(waterMeasurementDetail.getDeviceId());
        this.setCreatedDate(waterMeasurementDetail.getCreatedDate());
        this.setUpdatedDate(waterMeasurementDetail.getUpdatedDate());
        this.setRevision(waterMeasurementDetail.getRevision());
        this.setDeletedDate(waterMeasurementDetail.getDeletedDate());
        this.setDeleted(waterMeasurementDetail.isDeleted());
        this.setGlobalTime(waterMeasurementDetail.getGlobalTime());
        this.setSource(waterMeasurementDetail.getSource());
        this.setUpdatedSource(waterMeasurementDetail.getUpdatedSource());


    }

    /**
     * A null start leaves the end time and BlockNo as they were. For example, a start of 10:00
     * gives an end of 10:14 and whatever block Utilities computes for 10:00. The Calendar uses the
     * default time zone for the addition.
     */
    public void setMeasurementStartTime(Date measurementStartTime) {
        this.MeasurementStartTime = measurementStartTime;
        if (this.MeasurementStartTime != null) {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.setTime(this.MeasurementStartTime);
            calendar.add(Calendar.MINUTE, 14);
            this.MeasurementEndTime = calendar.getTime();
            this.BlockNo = getBlockNoFromStartDate();
        }
    }

    /**
     * Reconciles BlockNo with the times. A non-null start time wins, and BlockNo is recomputed
     * from it. Otherwise a BlockNo of 0 or more regenerates start and end from the block. With no
     * start and a negative BlockNo, nothing changes.
     */
    public void setBlockNo() {
        if (this.MeasurementStartTime != null) {
            this.BlockNo = getBlockNoFromStartDate();
        } else if (this.BlockNo >= 0) {
            this.setBlockNo(this.BlockNo);
        }
    }

    /**
     * Takes the value without any range check and overwrites both times, so any start time set
     * earlier is replaced by the one Utilities derives for the block; the end is again start plus
     * 14 minutes.
     */
    public void setBlockNo(int blockNo1) {
        this.BlockNo = blockNo1;
        Calendar calendar = Utilities.getStartDateFromBlockNo(this.BlockNo);
        this.MeasurementStartTime = calendar.getTime();
        calendar.add(Calendar.MINUTE, 14);
        this.MeasurementEndTime = calendar.getTime();
    }

    /**
     * Returns liters when Constants reports liter display, else fluid ounces; no conversion
     * happens here, so the shown value is only as current as the matching stored field.
     */
    public float getWaterConsumedValue() {
        return Constants.isDisplayWaterUnitLiter() ? getWaterConsumed_ltr() : getWaterConsumed_floz();
    }

    /**
     * Formats the unit-selected value; for example, new DecimalFormat("0.00") in a locale using a
     * dot separator turns 0.5f into "0.50".
     */
    public String getWaterConsumedValue(DecimalFormat decimalFormat) {
        return decimalFormat.format(getWaterConsumedValue()).toString();
    }

    /**
     * Shared by setMeasurementStartTime and setBlockNo() so both map a start time to a block in
     * the same way.
     */
    private int getBlockNoFromStartDate() {
        return Utilities.getBlockNoFromStartDate(this.MeasurementStartTime);
    }

    public int getBlockNo() {
        return BlockNo;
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

    public String getMeasurementDate() {
        return MeasurementDate;
    }

    public Date getMeasurementEndTime() {
        return MeasurementEndTime;
    }

    public Date getMeasurementStartTime() {
        return MeasurementStartTime;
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

    public int getWaterMeasurementDetailId() {
        return WaterMeasurementDetailId;
    }

    public int getWaterMeasurementID() {
        return WaterMeasurementID;
    }

    public boolean isAddedManually() {
        return IsAddedManually;
    }

    public boolean isCurrentlyAdded() {
        return IsCurrentlyAdded;
    }

    public boolean isCurrentlyUpdated() {
        return IsCurrentlyUpdated;
    }

    /**
     * IsDeleted is an int flag, not a boolean, and Gson exchanges it with JSON as a number.
     */
    public int isDeleted() {
        return IsDeleted;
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

    public void setCreatedDate(String createdDate) {
        this.CreatedDate = createdDate;
    }

    public void setCurrentlyAdded(boolean isCurrentlyAdded) {
        this.IsCurrentlyAdded = isCurrentlyAdded;
    }

    public void setCurrentlyUpdated(boolean isCurrentlyUpdated) {
        this.IsCurrentlyUpdated = isCurrentlyUpdated;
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

    public void setIncludeInGraph(boolean includeInGraph) {
        this.IncludeInGraph = includeInGraph;
    }

    public void setMeasurementDate(String measurementDate) {
        this.MeasurementDate = measurementDate;
    }

    /**
     * Sets only the end time and leaves the start and BlockNo alone, so a later setBlockNo or
     * setMeasurementStartTime overwrites it.
     */
    public void setMeasurementEndTime(Date measurementEndTime) {
        this.MeasurementEndTime = measurementEndTime;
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

    public void setWaterMeasurementDetailId(int waterMeasurementDetailId) {
        this.WaterMeasurementDetailId = waterMeasurementDetailId;
    }

    public void setWaterMeasurementID(int waterMeasurementID) {
        this.WaterMeasurementID = waterMeasurementID;
    }

}
