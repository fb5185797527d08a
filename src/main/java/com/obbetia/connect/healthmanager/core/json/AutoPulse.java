/*
 * Carries an automatic pulse setting as a minute count and an on/off flag, starting at 0 and
 * false, each with a plain getter and setter.
 */
package com.obbetia.connect.healthmanager.core.json;

public class AutoPulse {

    private int AutoPulseMinutes;
    private boolean AutoPulseStatus;

    public int getAutoPulseMinutes() {
        return AutoPulseMinutes;
    }

    public boolean isAutoPulseStatus() {
        return AutoPulseStatus;
    }

    public void setAutoPulseMinutes(int autoPulseMinutes) {
        AutoPulseMinutes = autoPulseMinutes;
    }

    public void setAutoPulseStatus(boolean autoPulseStatus) {
        AutoPulseStatus = autoPulseStatus;
    }
}
