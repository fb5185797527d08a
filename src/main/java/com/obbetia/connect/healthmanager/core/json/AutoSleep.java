/*
 * Holds automatic sleep settings: an on/off flag, a reminder flag with its minute count, and start
 * and end dates kept as unparsed strings.
 */
package com.obbetia.connect.healthmanager.core.json;

public class AutoSleep {

    /**
     * These explicit defaults match Java's own. A fresh instance therefore has both flags off and
     * 0 minutes, and its dates are null, so callers must check them before parsing.
     */
    private int AutoSleepRemindMinutes = 0;
    private boolean AutoSleepRemindStatus = false;
    private boolean AutoSleepStatus = false;
    private String EndDate = null;
    private String StartDate = null;

    public int getAutoSleepRemindMinutes() {
        return AutoSleepRemindMinutes;
    }

    public String getEndDate() {
        return EndDate;
    }

    public String getStartDate() {
        return StartDate;
    }

    public boolean isAutoSleepRemindStatus() {
        return AutoSleepRemindStatus;
    }

    public boolean isAutoSleepStatus() {
        return AutoSleepStatus;
    }

    public void setAutoSleepRemindMinutes(int autoSleepRemindMinutes) {
        AutoSleepRemindMinutes = autoSleepRemindMinutes;
    }

    public void setAutoSleepRemindStatus(boolean autoSleepRemindStatus) {
        AutoSleepRemindStatus = autoSleepRemindStatus;
    }

    public void setAutoSleepStatus(boolean autoSleepStatus) {
        AutoSleepStatus = autoSleepStatus;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }
}
