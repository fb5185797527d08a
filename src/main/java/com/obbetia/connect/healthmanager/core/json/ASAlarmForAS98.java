/*
 * Pairs the list of ASAlarmTimeForAS98 entries with a list of AlarmSettings.
 * ASDeviceSettings.convertFromSyncAS98 fills it from JSON whose keys match these field names.
 */
package com.obbetia.connect.healthmanager.core.json;

import java.util.ArrayList;

public class ASAlarmForAS98 {
    private ArrayList<AlarmSettings> alarmSettingsArrayList;
    /**
     * Starts as an empty list, so JSON without "Alarms" yields an empty list rather than null.
     * alarmSettingsArrayList has no initializer and stays null when its key is absent.
     */
    private ArrayList<ASAlarmTimeForAS98> Alarms = new ArrayList<>();

    public ASAlarmForAS98() {

    }

    public ArrayList<AlarmSettings> getAlarmSettingsArrayList() {
        return alarmSettingsArrayList;
    }

    public ArrayList<ASAlarmTimeForAS98> getAlarms() {
        return Alarms;
    }

    public void setAlarmSettingsArrayList(ArrayList<AlarmSettings> alarmSettingsArrayList) {
        this.alarmSettingsArrayList = alarmSettingsArrayList;
    }

    public void setAlarms(ArrayList<ASAlarmTimeForAS98> alarms) {
        Alarms = alarms;
    }
}
