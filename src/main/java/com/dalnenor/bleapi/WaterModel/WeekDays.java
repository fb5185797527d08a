/*
 * Holds seven per-day flags plus a one-time flag, all false until set, and exports them as a list
 * of 0s and 1s.
 */
package com.dalnenor.bleapi.WaterModel;

import java.util.ArrayList;

public class WeekDays {
    private boolean monDay, tuesDay, wedsDay, thurDay, friDay, satDay, sunDay, isActiveOneTime;

    public boolean isActiveOneTime() {
        return isActiveOneTime;
    }

    public void setActiveOneTime(boolean activeOneTime) {
        isActiveOneTime = activeOneTime;
    }

    public boolean isFriDay() {
        return friDay;
    }

    public void setFriDay(boolean friDay) {
        this.friDay = friDay;
    }

    public boolean isMonDay() {
        return monDay;
    }

    public void setMonDay(boolean monDay) {
        this.monDay = monDay;
    }

    public boolean isSatDay() {
        return satDay;
    }

    public void setSatDay(boolean satDay) {
        this.satDay = satDay;
    }

    public boolean isSunDay() {
        return sunDay;
    }

    public void setSunDay(boolean sunDay) {
        this.sunDay = sunDay;
    }

    public boolean isThurDay() {
        return thurDay;
    }

    public void setThurDay(boolean thurDay) {
        this.thurDay = thurDay;
    }

    public boolean isTuesDay() {
        return tuesDay;
    }

    public void setTuesDay(boolean tuesDay) {
        this.tuesDay = tuesDay;
    }

    public boolean isWedsDay() {
        return wedsDay;
    }

    public void setWedsDay(boolean wedsDay) {
        this.wedsDay = wedsDay;
    }

    /**
     * Builds a new eight-entry list on each call, with Monday through Sunday at indices 0–6 and
     * the one-time flag at index 7. With only Monday and Friday set it returns [1,0,0,0,1,0,0,0].
     */
    public ArrayList<Integer> getWeekDayArray() {
        // The capacity of 8 matches the entries added, and changing the returned list does not
        // change the flags.
        ArrayList<Integer> weekDays = new ArrayList<>(8);
        weekDays.add(isMonDay() ? 1 : 0);
        weekDays.add(isTuesDay() ? 1 : 0);
        weekDays.add(isWedsDay() ? 1 : 0);
        weekDays.add(isThurDay() ? 1 : 0);
        weekDays.add(isFriDay() ? 1 : 0);
        weekDays.add(isSatDay() ? 1 : 0);
        weekDays.add(isSunDay() ? 1 : 0);
        weekDays.add(isActiveOneTime() ? 1 : 0);
        return weekDays;
    }
}
