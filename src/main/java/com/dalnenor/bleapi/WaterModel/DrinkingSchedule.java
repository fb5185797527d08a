/*
 * Groups a WeekDays selection, one DrinkPlans and an edit-mode flag with start and end times held
 * as longs.
 */
package com.dalnenor.bleapi.WaterModel;

/**
 * The model Class of Drinking Schedule
 */
public class DrinkingSchedule implements Comparable<DrinkingSchedule> {
    private WeekDays weekDays;
    private DrinkPlans drinkPlans;
    private boolean isEditModeOn;
    /**
     * Package-private, unlike the other fields, and 0 until set.
     */
    long startTime, endTime;

    public DrinkPlans getDrinkPlans() {
        return drinkPlans;
    }

    public void setDrinkPlans(DrinkPlans drinkPlans) {
        this.drinkPlans = drinkPlans;
    }

    public boolean isEditModeOn() {
        return isEditModeOn;
    }

    public void setEditModeOn(boolean editModeOn) {
        isEditModeOn = editModeOn;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public WeekDays getWeekDays() {

        return weekDays;
    }

    public void setWeekDays(WeekDays weekDays) {
        this.weekDays = weekDays;
    }

    @Override
    public int compareTo(DrinkingSchedule another) {

        // Always 0, so a stable sort such as List.sort keeps schedules in their existing order.
        return 0;
    }
}
