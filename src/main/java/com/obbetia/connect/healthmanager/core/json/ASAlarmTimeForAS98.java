/*
 * One entry of the "Alarms" array in ASAlarmForAS98, holding a boolean Status, a Time string, a
 * name, an int type and a weekday list. Gson starts each entry from the constructor's values and
 * overwrites only the keys present, so an entry with just "Time" keeps Status false and seven zero
 * weekdays.
 */
package com.obbetia.connect.healthmanager.core.json;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class ASAlarmTimeForAS98 {

	private boolean Status;
	private String Time;
	private String AlarmName;
    /**
     * Has no constructor default, so it starts at 0.
     */
    private int alarmType;
    /**
     * Package-private. setWeekday swaps in any list without checking its length, and getWeekday
     * hands out this same list, so edits made through it change the alarm.
     */
    ArrayList<Integer> weekday;
    @Expose(deserialize = false, serialize = false)
    private boolean isWriteOnDevice;

	public ASAlarmTimeForAS98() {
        this.weekday = new ArrayList<>();
		this.Status = false;
		this.Time = "00:00";
		this.AlarmName = "Wake up";
        this.weekday.add(0);
        this.weekday.add(0);
        this.weekday.add(0);
        this.weekday.add(0);
        this.weekday.add(0);
        this.weekday.add(0);
        this.weekday.add(0);
	}

    public String getAlarmName() {
        return AlarmName;
    }

    public int getAlarmType() {
        return alarmType;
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

    public boolean isWriteOnDevice() {
        return isWriteOnDevice;
    }

    public void setAlarmName(String alarmName) {
        AlarmName = alarmName;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public void setStatus(boolean status) {
        Status = status;
    }

    public void setTime(String time) {
        Time = time;
    }

    public void setWeekday(ArrayList<Integer> weekday) {
        this.weekday = weekday;
    }

    public void setWriteOnDevice(boolean writeOnDevice) {
        isWriteOnDevice = writeOnDevice;
    }
}
