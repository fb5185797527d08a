/*
 * Mutable drinking-plan record: plain getters and setters over ten fields. The no-argument
 * constructor leaves strings empty, numbers zero and Weekdays null, while the four-argument
 * constructor fills fixed defaults. It also acts as a Comparator that orders plans by ascending
 * plan ID.
 */
package com.dalnenor.bleapi.WaterModel;

import java.util.ArrayList;
import java.util.Comparator;

public class DrinkPlans implements Comparator<DrinkPlans> {


    public int getAlarmType() {
        return AlarmType;
    }

    public void setAlarmType(int alarmType) {
        AlarmType = alarmType;
    }

    public int getDrinkGoal() {
        return DrinkGoal;
    }

    public void setDrinkGoal(int drinkGoal) {
        DrinkGoal = drinkGoal;
    }

    public int getDrinkPlanID() {
        return DrinkPlanID;
    }

    public void setDrinkPlanID(int drinkPlanID) {
        DrinkPlanID = drinkPlanID;
    }

    public String getDrinkPlanName() {
        return DrinkPlanName;
    }

    public void setDrinkPlanName(String drinkPlanName) {
        DrinkPlanName = drinkPlanName;
    }

    public int getDuration() {
        return Duration;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public int getReminderTime() {
        return ReminderTime;
    }

    public void setReminderTime(int reminderTime) {
        ReminderTime = reminderTime;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public boolean isStatus() {
        return Status;
    }

    public void setStatus(boolean status) {
        Status = status;
    }

    public ArrayList<Integer> getWeekdays() {
        return Weekdays;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through getWeekdays.
     */
    public void setWeekdays(ArrayList<Integer> weekdays) {
        Weekdays = weekdays;
    }

    private int AlarmType;
    private int DrinkGoal;
    private int DrinkPlanID;
    private String DrinkPlanName = "";
    private int Duration;
    private String EndTime = "";
    private int ReminderTime;
    private String StartTime = "";
    private boolean Status;
    /**
     * Null until set or until the four-argument constructor runs, so getWeekdays can return null
     * after the no-argument constructor.
     */
    private ArrayList<Integer> Weekdays;

    public DrinkPlans() {
    }


    /**
     * Constructor
     *
     * @param drinkPlanId it is the drinking plan id
     * @param status      its is the default status
     * @param alarmType   its is the default plans alarm type
     * @param defaultTime its is the default time for first alarm
     */
    public DrinkPlans(int drinkPlanId, boolean status, int alarmType, int defaultTime) {
        DrinkPlanID = drinkPlanId;
        Status = status;
        AlarmType = alarmType;
        // The same value fills both the hour and minute parts, so a defaultTime of 8 gives
        // "08:08"; EndTime stays empty.
        StartTime = String.format("%02d:%02d", defaultTime, defaultTime);
        // Duration 20, reminder time 5 and drink goal 100 are fixed defaults, and the weekday list
        // starts empty rather than null.
        Duration = 20;
        ReminderTime = 5;
        Weekdays = new ArrayList<Integer>();
        DrinkGoal = 100;
    }

    @Override
    public int compare(DrinkPlans o1, DrinkPlans o2) {
        // Subtracting IDs sorts ascending: IDs 3 and 7 give -4, so plan 3 comes first; equal IDs
        // give 0.
        return o1.getDrinkPlanID() - o2.getDrinkPlanID();
    }
}
