package com.obbetia.connect.healthmanager.core.json;

/**
 * JSON parser for MoveAlarm
 *
 */
public class MoveAlarm 
{
    /**
     * Unlike the other classes in this package, these fields are private, so the accessors are the
     * only way in from outside. Unset counts read as 0.
     */
    private int ActivityPeriodRemindMinutes, ActivityPeriodTargetSteps;

    /**
     * Reads as false until set.
     */
    private boolean Status;

    /**
     * Raw strings with no format check, null until set.
     */
    private String EndDate, StartDate;

    /**
     * @return the activityPeriodRemindMinutes
     */
    public int getActivityPeriodRemindMinutes() {
        return ActivityPeriodRemindMinutes;
    }

    /**
     * @return the activityPeriodTargetSteps
     */
    public int getActivityPeriodTargetSteps() {
        return ActivityPeriodTargetSteps;
    }

    /**
     * @return the endDate
     */
    public String getEndDate() {
        return EndDate;
    }

    /**
     * @return the startDate
     */
    public String getStartDate() {
        return StartDate;
    }

    /**
     * @return the status
     */
    public boolean getStatus() {
        return Status;
    }

    /**
     * @param activityPeriodRemindMinutes the activityPeriodRemindMinutes to set
     */
    public void setActivityPeriodRemindMinutes(int activityPeriodRemindMinutes) {
        ActivityPeriodRemindMinutes = activityPeriodRemindMinutes;
    }

    /**
     * @param activityPeriodTargetSteps the activityPeriodTargetSteps to set
     */
    public void setActivityPeriodTargetSteps(int activityPeriodTargetSteps) {
        ActivityPeriodTargetSteps = activityPeriodTargetSteps;
    }

    /**
     * @param endDate the endDate to set
     */
    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    /**
     * @param startDate the startDate to set
     */
    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(boolean status) {
        Status = status;
    }
}
