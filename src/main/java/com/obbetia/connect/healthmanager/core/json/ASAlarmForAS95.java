/*
 * Pairs the list of ASAlarmTimeForAS95 entries with a list of AlarmSettings.
 * ASDeviceSettings.convertFromSyncAS95 fills it from JSON whose keys match these field names.
 */
package com.obbetia.connect.healthmanager.core.json;

import java.util.ArrayList;

public class ASAlarmForAS95 {
    private ArrayList<AlarmSettings> alarmSettingsArrayList;
    /**
     * Starts as an empty list, so JSON without "Alarms" yields an empty list rather than null.
     * alarmSettingsArrayList has no initializer and stays null when its key is absent.
     */
    private ArrayList<ASAlarmTimeForAS95> Alarms = new ArrayList<>();

    public ASAlarmForAS95() {

    }

    public ArrayList<AlarmSettings> getAlarmSettingsArrayList() {
        return alarmSettingsArrayList;
    }

    public ArrayList<ASAlarmTimeForAS95> getAlarms() {
        return Alarms;
    }

    public void setAlarmSettingsArrayList(ArrayList<AlarmSettings> alarmSettingsArrayList) {
        this.alarmSettingsArrayList = alarmSettingsArrayList;
    }

    public void setAlarms(ArrayList<ASAlarmTimeForAS95> alarms) {
        Alarms = alarms;
    }
}
