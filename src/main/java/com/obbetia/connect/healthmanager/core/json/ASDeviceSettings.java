/*
 * Holds one device's settings and fills itself from an ASDeviceSettingsForSync, whose nested
 * settings arrive as JSON strings. Each of the three converters copies the scalar fields, parses
 * every non-null, non-empty JSON string into its typed object with a default Gson, and returns
 * this. They differ in which alarm form they fill (Alarm, AlarmForAS98 or AlarmForAS95), and the
 * AS98 and AS95 variants also read HRVibration, DisplaySettings, AutoSleep and autoPulse.
 * setMACAddress records each non-empty address in OldMACAddress; every other accessor is a plain
 * field read or write.
 */
package com.obbetia.connect.healthmanager.core.json;

import android.text.TextUtils;

import com.google.gson.Gson;

public class ASDeviceSettings {

	private int ASDeviceSettingsId;
	private int UserId;
	private boolean TouchTone;
	private boolean Notification;
	private ASUnreadMessageEmail UnreadMessages;
	private ASUnreadMessageEmail UnreadEmail;
	/**
	 * No converter fills this field; it changes only through setDrinkPlanForWater.
	 */
	private String DrinkPlanForWater;
	private ASIncomingCallPaging IncommingCall;
	/**
	 * A single converter call writes at most one of these three alarm forms; the other two keep
	 * whatever they held before.
	 */
	private ASAlarm Alarm;
    private ASAlarmForAS95 AlarmForAS95;
    private ASAlarmForAS98 AlarmForAS98;
	private ASIncomingCallPaging LinkLoss;
	private ASIncomingCallPaging PagingWatch;
	private String UDID;
	private String MACAddress;
	/**
	 * Written only by setMACAddress and never by the converters, so it holds the last non-empty
	 * address passed to that setter.
	 */
	private String OldMACAddress;
	private String CreatedDate;
	private String UpdatedDate;
	private int Revision;
	private String DeletedDate;
	private boolean IsDeleted;
	private String GlobalTime;
	private boolean IsNewRecord;
	private String Source;
	private String UpdatedSource;
	private int DeviceId;
	/**
	 * Only convertFromSyncAS98 and convertFromSyncAS95 copy HRVibration; convertFromSync leaves it
	 * unchanged.
	 */
	private boolean HRVibration;
	private MoveAlarm MoveAlarm;
	private HeartRate HeartRate;
    /**
     * DisplaySettings, AutoSleep and autoPulse are parsed only by the AS98 and AS95 converters.
     * After convertFromSync they keep their prior values, which are null on a new object.
     */
    private DisplaySettings DisplaySettings;
    private AutoSleep AutoSleep;
    private AutoPulse autoPulse;
    
    
	/**
	 * Leaves every field at its Java default (null, 0 or false) until a converter or the setters
	 * fill it.
	 */
	public ASDeviceSettings() {
		
	}

	 
	
	/**
	 * TextUtils.isEmpty is true for both null and "", so only a non-empty address updates
	 * OldMACAddress. Setting "A1" and then null leaves MACAddress null and OldMACAddress "A1".
	 */
	public void setMACAddress(String mACAddress) {
        this.MACAddress = mACAddress;
        if(!TextUtils.isEmpty(this.MACAddress)){
            OldMACAddress = String.valueOf(this.MACAddress);
        }
	}

    /**
     * Maps the values of a sync object onto this object.
     *
     * @param asDeviceSettingsForSync settings whose JSON fields are parsed
     */
	public ASDeviceSettings convertFromSync(
			ASDeviceSettingsForSync asDeviceSettingsForSync) {
		// Uses one default Gson per call, so JSON keys must match the target classes' field names,
		// such as "LEDStatus" for ASAlarm. Malformed JSON makes fromJson throw after the fields
		// above it have already been overwritten.
		Gson gson = new Gson();
		ASDeviceSettingsId = asDeviceSettingsForSync.getASDeviceSettingsId();
		UserId = asDeviceSettingsForSync.getUserId();
		TouchTone = asDeviceSettingsForSync.isTouchTone();
		Notification = asDeviceSettingsForSync.isNotification();
		// Each nested value is parsed only when its string is non-null and not "". Otherwise the
		// current field is kept, so an object that already had UnreadMessages keeps it when the
		// sync string is empty.
		if (asDeviceSettingsForSync.getUnreadMessages() != null && !asDeviceSettingsForSync.getUnreadMessages().equals("")) {
			UnreadMessages = gson.fromJson(asDeviceSettingsForSync.getUnreadMessages(), ASUnreadMessageEmail.class);
		}
		if (asDeviceSettingsForSync.getUnreadEmail() != null && !asDeviceSettingsForSync.getUnreadEmail().equals("")) {
			UnreadEmail = gson.fromJson(asDeviceSettingsForSync.getUnreadEmail(), ASUnreadMessageEmail.class);
		}
		if (asDeviceSettingsForSync.getIncommingCall() != null && !asDeviceSettingsForSync.getIncommingCall().equals("")) {
			// IncommingCall, LinkLoss and PagingWatch all use the ASIncomingCallPaging shape, each
			// parsed from its own JSON string.
			IncommingCall = gson.fromJson(asDeviceSettingsForSync.getIncommingCall(), ASIncomingCallPaging.class);
		}
		if (asDeviceSettingsForSync.getLinkLoss() != null && !asDeviceSettingsForSync.getLinkLoss().equals("")) {
			LinkLoss = gson.fromJson(asDeviceSettingsForSync.getLinkLoss(), ASIncomingCallPaging.class);
		}
		if (asDeviceSettingsForSync.getPagingWatch() != null && !asDeviceSettingsForSync.getPagingWatch().equals("")) {
			PagingWatch = gson.fromJson(asDeviceSettingsForSync.getPagingWatch(), ASIncomingCallPaging.class);
		}
		// Only the ASAlarm form is read here; AlarmForAS95 and AlarmForAS98 are not touched, and
		// none of the converters looks at DeviceId to decide this.
		if (asDeviceSettingsForSync.getAlarm() != null && !asDeviceSettingsForSync.getAlarm().equals("")) {
			Alarm = gson.fromJson(asDeviceSettingsForSync.getAlarm(), ASAlarm.class);
		}
		// Unlike the guarded nested fields, these scalar fields are copied even when null, so a
		// null UDID in the sync object clears UDID here.
		UDID = asDeviceSettingsForSync.getUDID();
		// Direct assignment bypasses setMACAddress, so a sync never updates OldMACAddress.
		MACAddress = asDeviceSettingsForSync.getMACAddress();
		CreatedDate = asDeviceSettingsForSync.getCreatedDate();
		UpdatedDate = asDeviceSettingsForSync.getUpdatedDate();
		// Revision is overwritten as given, with no comparison against the current value.
		Revision = asDeviceSettingsForSync.getRevision();
		DeletedDate = asDeviceSettingsForSync.getDeletedDate();
		IsDeleted = asDeviceSettingsForSync.isIsDeleted();
		GlobalTime = asDeviceSettingsForSync.getGlobalTime();
		IsNewRecord = asDeviceSettingsForSync.isIsNewRecord();
		Source = asDeviceSettingsForSync.getSource();
		UpdatedSource = asDeviceSettingsForSync.getUpdatedSource();
		DeviceId = asDeviceSettingsForSync.getDeviceId();
		if (asDeviceSettingsForSync.getMoveAlarm() != null && !asDeviceSettingsForSync.getMoveAlarm().equals("")) {
			MoveAlarm = gson.fromJson(asDeviceSettingsForSync.getMoveAlarm(), MoveAlarm.class);
		}
		if (asDeviceSettingsForSync.getHeartRate() != null && !asDeviceSettingsForSync.getHeartRate().equals("")) {
			HeartRate = gson.fromJson(asDeviceSettingsForSync.getHeartRate(), HeartRate.class);
		}
		// Returns this so a new object can be built in one expression, for example new
		// ASDeviceSettings().convertFromSync(sync).
		return this;
	}


    /**
     * Maps the values of a sync object onto this object for AS98.
     *
     * @param asDeviceSettingsForSync settings whose JSON fields are parsed
     */
    public ASDeviceSettings convertFromSyncAS98(
            ASDeviceSettingsForSync asDeviceSettingsForSync) {
        // Follows the same field-by-field steps and the same null-or-empty guards as
        // convertFromSync; the differences are marked below.
        Gson gson = new Gson();
        ASDeviceSettingsId = asDeviceSettingsForSync.getASDeviceSettingsId();
        UserId = asDeviceSettingsForSync.getUserId();
        TouchTone = asDeviceSettingsForSync.isTouchTone();
        Notification = asDeviceSettingsForSync.isNotification();
        if (asDeviceSettingsForSync.getUnreadMessages() != null && !asDeviceSettingsForSync.getUnreadMessages().equals("")) {
            UnreadMessages = gson.fromJson(asDeviceSettingsForSync.getUnreadMessages(), ASUnreadMessageEmail.class);
        }
        if (asDeviceSettingsForSync.getUnreadEmail() != null && !asDeviceSettingsForSync.getUnreadEmail().equals("")) {
            UnreadEmail = gson.fromJson(asDeviceSettingsForSync.getUnreadEmail(), ASUnreadMessageEmail.class);
        }
        if (asDeviceSettingsForSync.getIncommingCall() != null && !asDeviceSettingsForSync.getIncommingCall().equals("")) {
            IncommingCall = gson.fromJson(asDeviceSettingsForSync.getIncommingCall(), ASIncomingCallPaging.class);
        }
        if (asDeviceSettingsForSync.getLinkLoss() != null && !asDeviceSettingsForSync.getLinkLoss().equals("")) {
            LinkLoss = gson.fromJson(asDeviceSettingsForSync.getLinkLoss(), ASIncomingCallPaging.class);
        }
        if (asDeviceSettingsForSync.getPagingWatch() != null && !asDeviceSettingsForSync.getPagingWatch().equals("")) {
            PagingWatch = gson.fromJson(asDeviceSettingsForSync.getPagingWatch(), ASIncomingCallPaging.class);
        }
        // The AS98 alarm form takes the place of the ASAlarm step; Alarm and AlarmForAS95 are left
        // as they were.
        if (asDeviceSettingsForSync.getAlarmForAS98() != null && !asDeviceSettingsForSync.getAlarmForAS98().equals("")) {
            // ASAlarmForAS98 starts with an empty Alarms list, and each ASAlarmTimeForAS98 starts
            // with seven zero weekdays. Keys missing from this JSON therefore keep those defaults
            // rather than becoming null.
            AlarmForAS98 = gson.fromJson(asDeviceSettingsForSync.getAlarmForAS98(), ASAlarmForAS98.class);
        }
        UDID = asDeviceSettingsForSync.getUDID();
        MACAddress = asDeviceSettingsForSync.getMACAddress();
        CreatedDate = asDeviceSettingsForSync.getCreatedDate();
        UpdatedDate = asDeviceSettingsForSync.getUpdatedDate();
        Revision = asDeviceSettingsForSync.getRevision();
        DeletedDate = asDeviceSettingsForSync.getDeletedDate();
        IsDeleted = asDeviceSettingsForSync.isIsDeleted();
        GlobalTime = asDeviceSettingsForSync.getGlobalTime();
        IsNewRecord = asDeviceSettingsForSync.isIsNewRecord();
        Source = asDeviceSettingsForSync.getSource();
        UpdatedSource = asDeviceSettingsForSync.getUpdatedSource();
        DeviceId = asDeviceSettingsForSync.getDeviceId();
        if (asDeviceSettingsForSync.getMoveAlarm() != null && !asDeviceSettingsForSync.getMoveAlarm().equals("")) {
            MoveAlarm = gson.fromJson(asDeviceSettingsForSync.getMoveAlarm(), MoveAlarm.class);
        }
        if (asDeviceSettingsForSync.getHeartRate() != null && !asDeviceSettingsForSync.getHeartRate().equals("")) {
            HeartRate = gson.fromJson(asDeviceSettingsForSync.getHeartRate(), HeartRate.class);
        }

        // A plain boolean copy, so every call of this method overwrites HRVibration, unlike the
        // guarded JSON fields around it.
        HRVibration = asDeviceSettingsForSync.isHRVibration();

        // DisplaySettings, AutoSleep and AutoPulse use the same null-or-empty guard and keep their
        // prior values when the sync string is missing or "".
        if (asDeviceSettingsForSync.getDisplaySettings() != null && !asDeviceSettingsForSync.getDisplaySettings().equals("")){
            DisplaySettings = gson.fromJson(asDeviceSettingsForSync.getDisplaySettings(), DisplaySettings.class);
        }

        if (asDeviceSettingsForSync.getAutoSleep() != null && !asDeviceSettingsForSync.getAutoSleep().equals("")){
            AutoSleep = gson.fromJson(asDeviceSettingsForSync.getAutoSleep(), AutoSleep.class);
        }

        if(asDeviceSettingsForSync.getAutoPulse() != null && !asDeviceSettingsForSync.getAutoPulse().equals("")){
            autoPulse = gson.fromJson(asDeviceSettingsForSync.getAutoPulse(), AutoPulse.class);
        }

        // Returns this, as convertFromSync does, so the call can be chained.
        return this;
    }

    /**
     * Mirrors convertFromSyncAS98 step for step, except that the alarm slot it fills is
     * AlarmForAS95, parsed from getAlarmForAS95. Alarm and AlarmForAS98 are left unchanged.
     */
    public ASDeviceSettings convertFromSyncAS95(
            ASDeviceSettingsForSync asDeviceSettingsForSync) {
        Gson gson = new Gson();
        ASDeviceSettingsId = asDeviceSettingsForSync.getASDeviceSettingsId();
        UserId = asDeviceSettingsForSync.getUserId();
        TouchTone = asDeviceSettingsForSync.isTouchTone();
        Notification = asDeviceSettingsForSync.isNotification();
        if (asDeviceSettingsForSync.getUnreadMessages() != null && !asDeviceSettingsForSync.getUnreadMessages().equals("")) {
            UnreadMessages = gson.fromJson(asDeviceSettingsForSync.getUnreadMessages(), ASUnreadMessageEmail.class);
        }
        if (asDeviceSettingsForSync.getUnreadEmail() != null && !asDeviceSettingsForSync.getUnreadEmail().equals("")) {
            UnreadEmail = gson.fromJson(asDeviceSettingsForSync.getUnreadEmail(), ASUnreadMessageEmail.class);
        }
        if (asDeviceSettingsForSync.getIncommingCall() != null && !asDeviceSettingsForSync.getIncommingCall().equals("")) {
            IncommingCall = gson.fromJson(asDeviceSettingsForSync.getIncommingCall(), ASIncomingCallPaging.class);
        }
        if (asDeviceSettingsForSync.getLinkLoss() != null && !asDeviceSettingsForSync.getLinkLoss().equals("")) {
            LinkLoss = gson.fromJson(asDeviceSettingsForSync.getLinkLoss(), ASIncomingCallPaging.class);
        }
        if (asDeviceSettingsForSync.getPagingWatch() != null && !asDeviceSettingsForSync.getPagingWatch().equals("")) {
            PagingWatch = gson.fromJson(asDeviceSettingsForSync.getPagingWatch(), ASIncomingCallPaging.class);
        }
        if (asDeviceSettingsForSync.getAlarmForAS95() != null && !asDeviceSettingsForSync.getAlarmForAS95().equals("")) {
            // Each entry in the parsed Alarms list is an ASAlarmTimeForAS95 that starts from its
            // constructor defaults before Gson applies the keys present.
            AlarmForAS95 = gson.fromJson(asDeviceSettingsForSync.getAlarmForAS95(), ASAlarmForAS95.class);
        }
        UDID = asDeviceSettingsForSync.getUDID();
        // As in the other converters, OldMACAddress is left alone here.
        MACAddress = asDeviceSettingsForSync.getMACAddress();
        CreatedDate = asDeviceSettingsForSync.getCreatedDate();
        UpdatedDate = asDeviceSettingsForSync.getUpdatedDate();
        Revision = asDeviceSettingsForSync.getRevision();
        DeletedDate = asDeviceSettingsForSync.getDeletedDate();
        IsDeleted = asDeviceSettingsForSync.isIsDeleted();
        GlobalTime = asDeviceSettingsForSync.getGlobalTime();
        IsNewRecord = asDeviceSettingsForSync.isIsNewRecord();
        Source = asDeviceSettingsForSync.getSource();
        UpdatedSource = asDeviceSettingsForSync.getUpdatedSource();
        DeviceId = asDeviceSettingsForSync.getDeviceId();
        if (asDeviceSettingsForSync.getMoveAlarm() != null && !asDeviceSettingsForSync.getMoveAlarm().equals("")) {
            MoveAlarm = gson.fromJson(asDeviceSettingsForSync.getMoveAlarm(), MoveAlarm.class);
        }
        if (asDeviceSettingsForSync.getHeartRate() != null && !asDeviceSettingsForSync.getHeartRate().equals("")) {
            HeartRate = gson.fromJson(asDeviceSettingsForSync.getHeartRate(), HeartRate.class);
        }

        // Copied unconditionally, as in convertFromSyncAS98.
        HRVibration = asDeviceSettingsForSync.isHRVibration();

        if (asDeviceSettingsForSync.getDisplaySettings() != null && !asDeviceSettingsForSync.getDisplaySettings().equals("")){
            DisplaySettings = gson.fromJson(asDeviceSettingsForSync.getDisplaySettings(), DisplaySettings.class);
        }

        if (asDeviceSettingsForSync.getAutoSleep() != null && !asDeviceSettingsForSync.getAutoSleep().equals("")){
            AutoSleep = gson.fromJson(asDeviceSettingsForSync.getAutoSleep(), AutoSleep.class);
        }

        if(asDeviceSettingsForSync.getAutoPulse() != null && !asDeviceSettingsForSync.getAutoPulse().equals("")){
            autoPulse = gson.fromJson(asDeviceSettingsForSync.getAutoPulse(), AutoPulse.class);
        }

        return this;
    }


    public int getASDeviceSettingsId() {
        return ASDeviceSettingsId;
    }

    /**
     * Filled only by convertFromSync or setAlarm; null on a new object until then.
     */
    public ASAlarm getAlarm() {
        return Alarm;
    }

    /**
     * Filled only by convertFromSyncAS95 or setAlarmForAS95.
     */
    public ASAlarmForAS95 getAlarmForAS95() {
        return AlarmForAS95;
    }

    /**
     * Filled only by convertFromSyncAS98 or setAlarmForAS98.
     */
    public ASAlarmForAS98 getAlarmForAS98() {
        return AlarmForAS98;
    }

    /**
     * Reads the lower-case autoPulse field, which convertFromSync never sets.
     */
    public AutoPulse getAutoPulse() {
        return autoPulse;
    }

    public AutoSleep getAutoSleep() {
        return AutoSleep;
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

    public DisplaySettings getDisplaySettings() {
        return DisplaySettings;
    }

    public String getDrinkPlanForWater() {
        return DrinkPlanForWater;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    /**
     * Stays false on a new object that has only been through convertFromSync, because that method
     * never copies HRVibration.
     */
    public boolean getHRVibration() {
        return HRVibration;
    }

    /**
     * The qualified return type names the same-package HeartRate class that the field holds.
     */
    public com.obbetia.connect.healthmanager.core.json.HeartRate getHeartRate() {
        return HeartRate;
    }

    public ASIncomingCallPaging getIncommingCall() {
        return IncommingCall;
    }

    public ASIncomingCallPaging getLinkLoss() {
        return LinkLoss;
    }

    /**
     * May be null or empty after a sync, while getOldMACAddress still returns the last non-empty
     * value given to setMACAddress.
     */
    public String getMACAddress() {
        return MACAddress;
    }

    public MoveAlarm getMoveAlarm() {
        return MoveAlarm;
    }

    /**
     * Null until setMACAddress receives a non-empty value; no setter exists for this field.
     */
    public String getOldMACAddress() {
        return OldMACAddress;
    }

    public ASIncomingCallPaging getPagingWatch() {
        return PagingWatch;
    }

    public int getRevision() {
        return Revision;
    }

    public String getSource() {
        return Source;
    }

    public String getUDID() {
        return UDID;
    }

    public ASUnreadMessageEmail getUnreadEmail() {
        return UnreadEmail;
    }

    public ASUnreadMessageEmail getUnreadMessages() {
        return UnreadMessages;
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

    /**
     * Reports the IsDeleted flag copied from the sync record; nothing in this class removes or
     * filters a deleted record.
     */
    public boolean isIsDeleted() {
        return IsDeleted;
    }

    public boolean isIsNewRecord() {
        return IsNewRecord;
    }

    public boolean isNotification() {
        return Notification;
    }

    public boolean isTouchTone() {
        return TouchTone;
    }

    /**
     * The setters below store the passed value as is, with no validation, so later changes the
     * caller makes to a passed object show through here.
     */
    public void setASDeviceSettingsId(int ASDeviceSettingsId) {
        this.ASDeviceSettingsId = ASDeviceSettingsId;
    }

    /**
     * Setting one alarm form does not clear the other two.
     */
    public void setAlarm(ASAlarm alarm) {
        Alarm = alarm;
    }

    public void setAlarmForAS95(ASAlarmForAS95 alarmForAS95) {
        AlarmForAS95 = alarmForAS95;
    }

    public void setAlarmForAS98(ASAlarmForAS98 alarmForAS98) {
        AlarmForAS98 = alarmForAS98;
    }

    public void setAutoPulse(AutoPulse autoPulse) {
        this.autoPulse = autoPulse;
    }

    public void setAutoSleep(AutoSleep autoSleep) {
        AutoSleep = autoSleep;
    }

    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }

    public void setDeletedDate(String deletedDate) {
        DeletedDate = deletedDate;
    }

    public void setDeviceId(int deviceId) {
        DeviceId = deviceId;
    }

    public void setDisplaySettings(DisplaySettings displaySettings) {
        DisplaySettings = displaySettings;
    }

    public void setDrinkPlanForWater(String drinkPlanForWater) {
        DrinkPlanForWater = drinkPlanForWater;
    }

    public void setGlobalTime(String globalTime) {
        GlobalTime = globalTime;
    }

    /**
     * Besides the AS95 and AS98 converters, this setter is the only way to change HRVibration.
     */
    public void setHRVibration(boolean HRVibration) {
        this.HRVibration = HRVibration;
    }

    /**
     * Takes the same-package HeartRate type, qualified as in getHeartRate.
     */
    public void setHeartRate(com.obbetia.connect.healthmanager.core.json.HeartRate heartRate) {
        HeartRate = heartRate;
    }

    public void setIncommingCall(ASIncomingCallPaging incommingCall) {
        IncommingCall = incommingCall;
    }

    public void setIsDeleted(boolean isDeleted) {
        IsDeleted = isDeleted;
    }

    public void setIsNewRecord(boolean isNewRecord) {
        IsNewRecord = isNewRecord;
    }

    public void setLinkLoss(ASIncomingCallPaging linkLoss) {
        LinkLoss = linkLoss;
    }

    public void setMoveAlarm(MoveAlarm moveAlarm) {
        MoveAlarm = moveAlarm;
    }

    public void setNotification(boolean notification) {
        Notification = notification;
    }

    public void setPagingWatch(ASIncomingCallPaging pagingWatch) {
        PagingWatch = pagingWatch;
    }

    public void setRevision(int revision) {
        Revision = revision;
    }

    public void setSource(String source) {
        Source = source;
    }

    public void setTouchTone(boolean touchTone) {
        TouchTone = touchTone;
    }

    /**
     * Every converter overwrites UDID, so a value set here lasts only until the next sync
     * conversion.
     */
    public void setUDID(String UDID) {
        this.UDID = UDID;
    }

    public void setUnreadEmail(ASUnreadMessageEmail unreadEmail) {
        UnreadEmail = unreadEmail;
    }

    public void setUnreadMessages(ASUnreadMessageEmail unreadMessages) {
        UnreadMessages = unreadMessages;
    }

    public void setUpdatedDate(String updatedDate) {
        UpdatedDate = updatedDate;
    }

    public void setUpdatedSource(String updatedSource) {
        UpdatedSource = updatedSource;
    }

    /**
     * Each converter likewise replaces UserId with the value from the sync record.
     */
    public void setUserId(int userId) {
        UserId = userId;
    }
}
