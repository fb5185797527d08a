package com.obbetia.connect.healthmanager.core.json;

/**
 * <p>
 * Represents the Display Settings of a device.
 */
public class DisplaySettings
{
    /**
     * These defaults hold until a setter runs. Most fields start at 0, but DisplayFormat,
     * ScreenWakeOnHandRaised and Alignment start at 1 and VibrationStrength at 4. Changing one
     * here changes every settings object whose setter is never called.
     */
    int Target = 0;
    int Duration = 0;
    int MessageContent = 0;
    int Notification = 0;
    int Calls = 0;
    int CalorieBurned = 0;
    int DisplayFormat = 1;
    int ScreenWakeOnHandRaised = 1;
    int VibrationStrength = 4;
    int DisconnectAlarm = 0;
    int Alignment = 1;
    /**
     * DisplayAlignment is separate from Alignment. They start at 0 and 1 and are set
     * independently.
     */
    int DisplayAlignment = 0;
    int TargetStatus = 0;
    int Distance = 0;
    int Message = 0;

    /**
     * @return the alignment
     */
    public int getAlignment() {
        return Alignment;
    }

    /**
     * @return the calls
     */
    public int getCalls() {
        return Calls;
    }

    /**
     * @return the calorieBurned
     */
    public int getCalorieBurned() {
        return CalorieBurned;
    }

    /**
     * @return the disconnectAlarm
     */
    public int getDisconnectAlarm() {
        return DisconnectAlarm;
    }

    /**
     * @return the displayAlignment
     */
    public int getDisplayAlignment() {
        return DisplayAlignment;
    }

    /**
     * Returns 1 until setDisplayFormat stores another value.
     */
    public int getDisplayFormat()
    {
        return DisplayFormat;
    }

    /**
     * @return the distance
     */
    public int getDistance()
    {
        return Distance;
    }

    /**
     * @return the duration
     */
    public int getDuration() {
        return Duration;
    }

    /**
     * @return the message
     */
    public int getMessage()
    {
        return Message;
    }

    /**
     * @return the messageContent
     */
    public int getMessageContent() {
        return MessageContent;
    }

    /**
     * @return the notification
     */
    public int getNotification() {
        return Notification;
    }

    /**
     * @return the screenWakeOnHandRaised
     */
    public int getScreenWakeOnHandRaised() {
        return ScreenWakeOnHandRaised;
    }

    /**
     * @return the target
     */
    public int getTarget() {
        return Target;
    }

    /**
     * @return the targetStatus
     */
    public int getTargetStatus() {
        return TargetStatus;
    }

    /**
     * @return the vibrationStrength
     */
    public int getVibrationStrength() {
        // Starts at 4, not 0, so a fresh object reports 4 here until a value is set.
        return VibrationStrength;
    }

    /**
     * @param alignment the alignment to set
     */
    public void setAlignment(int alignment) {
        // No setter in this class checks or clamps its argument. Any int, including a negative
        // one, is stored as given and returned unchanged by the getter.
        Alignment = alignment;
    }

    /**
     * @param calls the calls to set
     */
    public void setCalls(int calls) {
        Calls = calls;
    }

    /**
     * @param calorieBurned the calorieBurned to set
     */
    public void setCalorieBurned(int calorieBurned) {
        CalorieBurned = calorieBurned;
    }

    /**
     * @param disconnectAlarm the disconnectAlarm to set
     */
    public void setDisconnectAlarm(int disconnectAlarm) {
        DisconnectAlarm = disconnectAlarm;
    }

    /**
     * @param displayAlignment the displayAlignment to set
     */
    public void setDisplayAlignment(int displayAlignment) {
        DisplayAlignment = displayAlignment;
    }

    /**
     * @param displayFormat the displayFormat to set
     */
    public void setDisplayFormat(int displayFormat)
    {
        DisplayFormat = displayFormat;
    }

    /**
     * @param distance the distance to set
     */
    public void setDistance(int distance)
    {
        Distance = distance;
    }

    /**
     * @param duration the duration to set
     */
    public void setDuration(int duration) {
        Duration = duration;
    }

    /**
     * @param message the message to set
     */
    public void setMessage(int message)
    {
        Message = message;
    }

    /**
     * @param messageContent the messageContent to set
     */
    public void setMessageContent(int messageContent) {
        MessageContent = messageContent;
    }

    /**
     * @param notification the notification to set
     */
    public void setNotification(int notification) {
        Notification = notification;
    }

    /**
     * @param screenWakeOnHandRaised the screenWakeOnHandRaised to set
     */
    public void setScreenWakeOnHandRaised(int screenWakeOnHandRaised) {
        ScreenWakeOnHandRaised = screenWakeOnHandRaised;
    }

    /**
     * @param target the target to set
     */
    public void setTarget(int target) {
        Target = target;
    }

    /**
     * @param targetStatus the targetStatus to set
     */
    public void setTargetStatus(int targetStatus) {
        TargetStatus = targetStatus;
    }

    /**
     * @param vibrationStrength the vibrationStrength to set
     */
    public void setVibrationStrength(int vibrationStrength) {
        VibrationStrength = vibrationStrength;
    }

}
