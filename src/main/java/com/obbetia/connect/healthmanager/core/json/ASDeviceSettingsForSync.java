/*
 * Holds one set of device settings as a flat bean. Most feature settings (alarms, auto sleep,
 * heart rate, display, link loss, paging, and message and call alerts) are kept as strings that
 * this class never parses. Integer ids, a revision counter, date strings and boolean flags sit
 * alongside them. Every member is a plain accessor except setMACAddress, which also overwrites
 * oldMACAddress with the new address. The two MAC fields therefore share state, and call order
 * matters: a value given to setOldMACAddress lasts only until the next setMACAddress call, so it
 * must be set after the current address.
 */
package com.obbetia.connect.healthmanager.core.json;

import android.text.TextUtils;

public class ASDeviceSettingsForSync {
    /**
     * Every String field starts as null and every int or boolean field starts as 0 or false until
     * its setter runs; nothing here validates or range-checks the values.
     */
    private String GlobalTime;
    private String Alarm;
    private String AutoSleep;
    private int DeviceId;
    private String DeletedDate;
    private String UDID;
    private String CreatedDate;
    /**
     * Kept exactly as given; no method in this class increments or compares it.
     */
    private int Revision;
    private String UnreadMessages;
    private String UnreadEmail;
    private boolean HRVibration;
    private String MoveAlarm;
    private boolean IsDeleted;
    private String UpdatedDate;
    private String IncommingCall;
    private String AlarmForAS95;
    private String AlarmForAS98;
    private String UpdatedSource;
    private boolean IsNewRecord;
    private String Source;
    private int ASDeviceSettingsId;
    private String PagingWatch;
    private boolean Notification;
    private int UserId;
    private String MACAddress;
    private String AutoPulse;
    private String HeartRate;
    private String DisplaySettings;
    private String LinkLoss;
    private boolean TouchTone;
    /**
     * The only field with a lowercase name; both its own setter and setMACAddress write it.
     */
    private String oldMACAddress;

    /**
     * Overrides the value that setMACAddress stored; call it after setMACAddress, because a later
     * setMACAddress replaces it again.
     */
    public void setOldMACAddress(String oldMACAddress) {
        this.oldMACAddress = oldMACAddress;
    }

    public boolean isIsDeleted() {
        return IsDeleted;
    }

    public String getMACAddress() {
        return MACAddress;
    }

    public String getAutoPulse() {
        return AutoPulse;
    }

    public void setHeartRate(String heartRate) {
        HeartRate = heartRate;
    }

    public boolean isHRVibration() {
        return HRVibration;
    }

    public String getLinkLoss() {
        return LinkLoss;
    }

    public void setDisplaySettings(String displaySettings) {
        DisplaySettings = displaySettings;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public int getDeviceId() {
        return DeviceId;
    }

    public void setIsDeleted(boolean isDeleted) {
        IsDeleted = isDeleted;
    }

    public void setMoveAlarm(String moveAlarm) {
        MoveAlarm = moveAlarm;
    }

    public void setAlarmForAS95(String alarmForAS95) {
        AlarmForAS95 = alarmForAS95;
    }

    public String getAlarm() {
        return Alarm;
    }

    public void setUnreadEmail(String unreadEmail) {
        UnreadEmail = unreadEmail;
    }

    public void setGlobalTime(String globalTime) {
        GlobalTime = globalTime;
    }

    public String getUnreadMessages() {
        return UnreadMessages;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public void setDeletedDate(String deletedDate) {
        DeletedDate = deletedDate;
    }

    public void setRevision(int revision) {
        Revision = revision;
    }

    public void setUpdatedDate(String updatedDate) {
        UpdatedDate = updatedDate;
    }

    public void setLinkLoss(String linkLoss) {
        LinkLoss = linkLoss;
    }

    public String getAlarmForAS98() {
        return AlarmForAS98;
    }

    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }

    public void setASDeviceSettingsId(int ASDeviceSettingsId) {
        this.ASDeviceSettingsId = ASDeviceSettingsId;
    }

    public void setUpdatedSource(String updatedSource) {
        UpdatedSource = updatedSource;
    }

    public String getSource() {
        return Source;
    }

    public boolean isNotification() {
        return Notification;
    }

    public void setSource(String source) {
        Source = source;
    }

    public String getDisplaySettings() {
        return DisplaySettings;
    }

    public void setUnreadMessages(String unreadMessages) {
        UnreadMessages = unreadMessages;
    }

    public String getUDID() {
        return UDID;
    }

    public void setIncommingCall(String incommingCall) {
        IncommingCall = incommingCall;
    }

    public void setUDID(String UDID) {
        this.UDID = UDID;
    }

    public String getAutoSleep() {
        return AutoSleep;
    }

    public String getMoveAlarm() {
        return MoveAlarm;
    }

    public boolean isIsNewRecord() {
        return IsNewRecord;
    }

    public void setAlarm(String alarm) {
        Alarm = alarm;
    }

    public int getRevision() {
        return Revision;
    }

    public int getUserId() {
        return UserId;
    }

    public boolean isTouchTone() {
        return TouchTone;
    }

    public void setDeviceId(int deviceId) {
        DeviceId = deviceId;
    }

    public String getPagingWatch() {
        return PagingWatch;
    }

    public void setAlarmForAS98(String alarmForAS98) {
        AlarmForAS98 = alarmForAS98;
    }

    public void setAutoPulse(String autoPulse) {
        AutoPulse = autoPulse;
    }

    public String getUnreadEmail() {
        return UnreadEmail;
    }

    public String getUpdatedSource() {
        return UpdatedSource;
    }

    /**
     * Example: setMACAddress("A") leaves both fields "A"; a following setOldMACAddress("B") makes
     * getOldMACAddress() return "B" while getMACAddress() stays "A".
     */
    public void setMACAddress(String MACAddress) {
        this.MACAddress = MACAddress;

        // TextUtils.isEmpty is true for null and for a zero-length string, so both clear
        // oldMACAddress to null; a string holding only a space counts as non-empty and is kept.
        if (!TextUtils.isEmpty(this.MACAddress)) {
            // String.valueOf on a String yields the same text, so oldMACAddress equals MACAddress
            // right after this call.
            this.oldMACAddress = String.valueOf(this.MACAddress);
        } else {
            this.oldMACAddress = null;
        }
    }

    public void setHRVibration(boolean HRVibration) {
        this.HRVibration = HRVibration;
    }

    public void setIsNewRecord(boolean isNewRecord) {
        IsNewRecord = isNewRecord;
    }

    public void setAutoSleep(String autoSleep) {
        AutoSleep = autoSleep;
    }

    public void setNotification(boolean notification) {
        Notification = notification;
    }

    public void setPagingWatch(String pagingWatch) {
        PagingWatch = pagingWatch;
    }

    public void setTouchTone(boolean touchTone) {
        TouchTone = touchTone;
    }

    public String getUpdatedDate() {
        return UpdatedDate;
    }

    public String getHeartRate() {
        return HeartRate;
    }

    public String getIncommingCall() {
        return IncommingCall;
    }

    /**
     * Returns whichever was written last: the address from setMACAddress or the value from
     * setOldMACAddress.
     */
    public String getOldMACAddress() {
        return oldMACAddress;
    }

    public String getDeletedDate() {
        return DeletedDate;
    }

    public int getASDeviceSettingsId() {
        return ASDeviceSettingsId;
    }

    public String getAlarmForAS95() {
        return AlarmForAS95;
    }
}
