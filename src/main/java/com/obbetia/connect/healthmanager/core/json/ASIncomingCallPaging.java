/*
 * Holds one incoming-call alert setting: an on/off flag, a duration, and integer statuses for LED,
 * buzzer and vibration, each read and written through plain accessors.
 */
package com.obbetia.connect.healthmanager.core.json;

public class ASIncomingCallPaging {
    /**
     * A new instance starts enabled with all three statuses at 0; Duration has no initializer, so
     * it also starts at 0.
     */
    private boolean Status = true;
    private int Duration;
    private int LEDStatus = 0;
    private int BuzzerStatus = 0;
    private int VibrationStatus = 0;

    public void setStatus(boolean status) {
        Status = status;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }

    public boolean isStatus() {
        return Status;
    }

    public int getDuration() {
        return Duration;
    }

    public int getLEDStatus() {
        return LEDStatus;
    }

    public void setLEDStatus(int LEDStatus) {
        this.LEDStatus = LEDStatus;
    }

    public int getBuzzerStatus() {
        return BuzzerStatus;
    }

    public void setBuzzerStatus(int buzzerStatus) {
        BuzzerStatus = buzzerStatus;
    }

    public int getVibrationStatus() {
        return VibrationStatus;
    }

    public void setVibrationStatus(int vibrationStatus) {
        VibrationStatus = vibrationStatus;
    }
}
