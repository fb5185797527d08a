/*
 * A mutable alarm entry: on/off status, a time string, a name defaulting to "Wake up" and a list
 * of weekday integers. A new instance starts off, with an empty time and an empty weekday list.
 */
package com.dalnenor.bleapi;

import java.util.ArrayList;

public class ASAlarmTime {
    private boolean Status = false;
    private String Time = "";
    private String AlarmName = "Wake up";
    /**
     * Package-visible and returned by getWeekday as the live list, so callers can edit it in
     * place.
     */
    ArrayList<Integer> weekday = new ArrayList<>();

    public String getAlarmName() {
        return AlarmName;
    }

    public String getTime() {
        return Time;
    }

    public ArrayList<Integer> getWeekday() {
        return weekday;
    }

    public boolean isStatus() {
        return Status;
    }

    public void setAlarmName(String alarmName) {
        AlarmName = alarmName;
    }

    public void setStatus(boolean status) {
        Status = status;
    }

    public void setTime(String time) {
        Time = time;
    }

    /**
     * Replaces the list reference; a null argument leaves weekday null.
     */
    public void setWeekday(ArrayList<Integer> weekday) {
        this.weekday = weekday;
    }
}
