/*
 * Holds one scale known to the app, mixing the stored record (ids, UDID, revision, audit strings,
 * source) with live Bluetooth state such as name, unit, battery level, RSSI, versions, the last
 * sent and received BF800 commands and the BluetoothDevice handle. It also owns a list of
 * DeviceClientDetails for the users on the device and a list of ScaleMeasurement values not tied
 * to a user. As in DeviceClientDetails, getGlobalTime and getUpdatedDate stamp the current time
 * into their fields on each call. compareTo reads the GlobalTime fields directly, so the order it
 * gives depends on when each record last had its time set or stamped.
 */
package com.obbetia.connect.healthmanager.core.json;

import android.bluetooth.BluetoothDevice;

import com.dalnenor.bleapi.enums.ReceivedBF800Command;
import com.dalnenor.bleapi.enums.SentBF800Command;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class will contains get and Set methods for device client relationship data.
 */

public class DeviceClientRelationship implements Comparable<DeviceClientRelationship> {
    /**
     * Per-instance logger, used only when compareTo cannot parse a time.
     */
    private final Logger log = LoggerFactory.getLogger(DeviceClientRelationship.class);
    /**
     * Starts as an empty list, so getUsersOnDevices returns a list rather than null until a caller
     * sets one.
     */
    private List<DeviceClientDetails> usersOnDevices = new ArrayList<>();
    private List<ScaleMeasurement> unknownMeasurements = new ArrayList<>();
    /**
     * A count stored on its own; nothing here keeps it equal to the size of unknownMeasurements.
     */
    private int unknownMeasurementCounts;
    private float batteryLevel;
    private int TXPower;
    private int UserDetactionLimits;
    private boolean PowerSavingMode;
    private int AdvPackagesTimeInterval;
    private int RSSI;
    private int NoOfUsers;
    /**
     * String fields in this class start as null, unlike DeviceClientDetails, where most start as
     * empty strings.
     */
    private String UDID;
    private int DeviceId;
    private int ID;
    private int UserId;
    private String Initial;
    private int Revision;
    private boolean IsDeleted;
    /**
     * Reached through getCreatedTime and setCreatedTime, not through a getCreatedDate pair.
     */
    private String CreatedDate;
    private String UpdatedDate;
    private String DeletedDate;
    // bluetooth returned time in string
    private String time;
    // bluetooth returned device unit
    private int DeviceUnit;
    // bluetooth returned user on device
    private int UserOnDevice;
    private boolean pairingCompleted;
    private boolean measurementExists;
    private boolean IsNewRecord;
    private boolean userExists;
    private boolean pairingBit;
    // bluetooth returned device name
    private String deviceName;
    // bluetooth returned Optional device name
    private String optionalDeviceName;
    private float firmwareVersion;
    private float scaleVersion;
    private boolean isTrusted;
    /**
     * A plain value set by callers; nothing in this class updates it or inRange.
     */
    private long lastFoundTime;
    private boolean inRange;

    // bluetooth returned create user status
    private int createUserStatus;
    /**
     * Null until setBluetoothDevice is called, so the record can exist without a live Bluetooth
     * handle.
     */
    private BluetoothDevice bluetoothDevice = null;
    /**
     * Both command fields are null until set, and each holds only the most recent command in its
     * direction.
     */
    private ReceivedBF800Command lastReceivedCommand;
    private SentBF800Command lastSendCommand;
    private boolean enable;
    private boolean checked;
    private String GlobalTime;
    private String Source;
    private String UpdatedSource;
    private int ActivityGrade;

    public String getGlobalTime() {
        // A fixed US locale and UTC give identical text on every device; compareTo parses this
        // same pattern back.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        String result = dateFormat.format(date);
        // Stamping the field here changes the value compareTo sees, so reading the time before
        // sorting alters the sort order.
        setGlobalTime(result);
        return GlobalTime;
    }

    public String getUpdatedDate() {
        // Default locale and zone, and no milliseconds, unlike the GlobalTime format.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        String result = dateFormat.format(date);
        setUpdatedDate(result);
        return UpdatedDate;
    }

    /**
     * Orders by the stored GlobalTime values, in whole seconds, other minus this, so a later
     * time sorts first. Both strings are parsed with the same default-zone format, so any zone
     * offset cancels in the difference.
     */
    @Override
    public int compareTo(DeviceClientRelationship deviceClientRelationship) {
        // Both strings must match this pattern exactly, including the literal T and the
        // milliseconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = format.parse(deviceClientRelationship.GlobalTime);
            d2 = format.parse(GlobalTime);
        } catch (ParseException e) {
            // A null or non-matching GlobalTime is only logged here, leaving d1 or d2 null so the
            // getTime calls below throw. Sort only records whose GlobalTime has been set in this
            // pattern.
            log.error("ContentValues", "compareTo", e);
        }

        // Get msec from each, and subtract.
        long timeOne = d1.getTime();
        long timeTwo = d2.getTime();
        // Each time is cut to whole seconds before subtracting, not after. So 12:00:09.100 against
        // 12:00:08.900 gives 9 - 8 = 1 although they are 200 ms apart, while 12:00:08.900 against
        // 12:00:08.100 gives 0.
        timeOne = timeOne / 1000L;
        timeTwo = timeTwo / 1000L;
        return (int) (timeOne - timeTwo);
    }

    public int getActivityGrade() {
        return ActivityGrade;
    }

    public void setActivityGrade(int activityGrade) {
        ActivityGrade = activityGrade;
    }

    public int getAdvPackagesTimeInterval() {
        return AdvPackagesTimeInterval;
    }

    public void setAdvPackagesTimeInterval(int advPackagesTimeInterval) {
        AdvPackagesTimeInterval = advPackagesTimeInterval;
    }

    /**
     * These accessors use "Bettery" as it stands; they read and write batteryLevel.
     */
    public float getBetteryLevel() {
        return batteryLevel;
    }

    public void setBetteryLevel(float batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public int getCreateUserStatus() {
        return createUserStatus;
    }

    public void setCreateUserStatus(int createUserStatus) {
        this.createUserStatus = createUserStatus;
    }

    /**
     * Returns the CreatedDate field under a "time" name.
     */
    public String getCreatedTime() {
        return CreatedDate;
    }

    public void setCreatedTime(String createdTime) {
        this.CreatedDate = createdTime;
    }

    public String getDeletedDate() {
        return DeletedDate;
    }

    public void setDeletedDate(String deletedDate) {
        this.DeletedDate = deletedDate;
    }

    public int getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(int deviceId) {
        DeviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDeviceUnit() {
        return DeviceUnit;
    }

    public void setDeviceUnit(int deviceUnit) {
        DeviceUnit = deviceUnit;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public float getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(float firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * Sets the value compareTo reads, so this is how callers give a record a chosen sort time
     * without stamping the current one.
     */
    public void setGlobalTime(String globalTime) {
        GlobalTime = globalTime;
    }

    public int getId() {
        return ID;
    }

    public void setId(int id) {
        ID = id;
    }

    public String getInitial() {
        return Initial;
    }

    public void setInitial(String initial) {
        Initial = initial;
    }

    public long getLastFoundTime() {
        return lastFoundTime;
    }

    public void setLastFoundTime(long lastFoundTime) {
        this.lastFoundTime = lastFoundTime;
    }

    public ReceivedBF800Command getLastReceivedCommand() {
        return lastReceivedCommand;
    }

    public void setLastReceivedCommand(ReceivedBF800Command lastReceivedCommand) {
        this.lastReceivedCommand = lastReceivedCommand;
    }

    public SentBF800Command getLastSendCommand() {
        return lastSendCommand;
    }

    public void setLastSendCommand(SentBF800Command lastSendCommand) {
        this.lastSendCommand = lastSendCommand;
    }

    public int getNoOfUsers() {
        return NoOfUsers;
    }

    public void setNoOfUsers(int noOfUsers) {
        NoOfUsers = noOfUsers;
    }

    public String getOptionalDeviceName() {
        return optionalDeviceName;
    }

    public void setOptionalDeviceName(String optionalDeviceName) {
        this.optionalDeviceName = optionalDeviceName;
    }

    public int getRevision() {
        return Revision;
    }

    public void setRevision(int revision) {
        Revision = revision;
    }

    public int getRssi() {
        return RSSI;
    }

    public void setRssi(int rssi) {
        this.RSSI = rssi;
    }

    public float getScaleVersion() {
        return scaleVersion;
    }

    public void setScaleVersion(float scaleVersion) {
        this.scaleVersion = scaleVersion;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getTxPower() {
        return TXPower;
    }

    public void setTxPower(int txPower) {
        TXPower = txPower;
    }

    public String getUdid() {
        return UDID;
    }

    public void setUdid(String udid) {
        UDID = udid;
    }

    /**
     * Returns the held list itself, so callers adding to or clearing it change this record
     * directly.
     */
    public List<ScaleMeasurement> getUnknownMeasurements() {
        return unknownMeasurements;
    }

    /**
     * Replaces the list wholesale; passing null makes getUnknownMeasurements return null.
     */
    public void setUnknownMeasurements(List<ScaleMeasurement> unknownMeasurements) {
        this.unknownMeasurements = unknownMeasurements;
    }

    public int getUnknownMeasurementCounts() {
        return unknownMeasurementCounts;
    }

    public void setUnknownMeasurementCounts(int unknownMeasurementCounts) {
        this.unknownMeasurementCounts = unknownMeasurementCounts;
    }

    public String getUpdatedSource() {
        return UpdatedSource;
    }

    public void setUpdatedSource(String updatedSource) {
        UpdatedSource = updatedSource;
    }

    /**
     * This value lasts only until the next getUpdatedDate call replaces it.
     */
    public void setUpdatedDate(String updatedDate) {
        UpdatedDate = updatedDate;
    }

    /**
     * Reads the field UserDetactionLimits, as spelled, under the accessor name
     * getUserDetectionLimits.
     */
    public int getUserDetectionLimits() {
        return UserDetactionLimits;
    }

    public void setUserDetectionLimits(int userDetectionLimits) {
        UserDetactionLimits = userDetectionLimits;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public int getUserOnDevice() {
        return UserOnDevice;
    }

    public void setUserOnDevice(int userOnDevice) {
        UserOnDevice = userOnDevice;
    }

    /**
     * Like unknownMeasurements, the held list is returned rather than a copy.
     */
    public List<DeviceClientDetails> getUsersOnDevices() {
        return usersOnDevices;
    }

    /**
     * Passing null here makes getUsersOnDevices return null, undoing the empty-list default.
     */
    public void setUsersOnDevices(List<DeviceClientDetails> usersOnDevices) {
        this.usersOnDevices = usersOnDevices;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isIsDeleted() {
        return IsDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        IsDeleted = isDeleted;
    }

    public boolean isIsNewRecord() {
        return IsNewRecord;
    }

    public void setIsNewRecord(boolean isNewRecord) {
        IsNewRecord = isNewRecord;
    }

    public boolean isInRange() {
        return inRange;
    }

    public void setInRange(boolean inRange) {
        this.inRange = inRange;
    }

    public boolean isMeasurementExists() {
        return measurementExists;
    }

    public void setMeasurementExists(boolean measurementExists) {
        this.measurementExists = measurementExists;
    }

    public boolean isPairingBit() {
        return pairingBit;
    }

    public void setPairingBit(boolean pairingBit) {
        this.pairingBit = pairingBit;
    }

    public boolean isPairingCompleted() {
        return pairingCompleted;
    }

    public void setPairingCompleted(boolean pairingCompleted) {
        this.pairingCompleted = pairingCompleted;
    }

    public boolean isPowerSavingMode() {
        return PowerSavingMode;
    }

    public void setPowerSavingMode(boolean powerSavingMode) {
        PowerSavingMode = powerSavingMode;
    }

    public boolean isTrusted() {
        return isTrusted;
    }

    public void setTrusted(boolean trusted) {
        isTrusted = trusted;
    }

    public boolean isUserExists() {
        return userExists;
    }

    public void setUserExists(boolean userExists) {
        this.userExists = userExists;
    }
}
