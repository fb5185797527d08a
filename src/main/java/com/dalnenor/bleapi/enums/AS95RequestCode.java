package com.dalnenor.bleapi.enums;

/**
 * Request codes for the AS95. Each constant carries its own name as a string and a number that
 * runs from 0 to 21 in declaration order.
 */
public enum AS95RequestCode {

    //    write personal information
    writePersonalInfo("writePersonalInfo",0),
//    get personal information
    getPersonalInfo("getPersonalInfo",1),
//    activity information
    activityInfo("activityInfo",2),
//            total activity data
    totalActivityData("totalActivityData",3),
//            write goal
    writeGoal("writeGoal",4),
//            get goal
    getGoal("getGoal",5),
//    write distance unit
    writeDiastanceUnit("writeDiastanceUnit",6),
//    get distance unit
    getDistanceUnit("getDistanceUnit",7),
//    write alarm
    writeAlarm("writeAlarm",8),
//    get alarm
    getAlarm("getAlarm",9),
//            write vibration notification
    writeVibrationNotification("writeVibrationNotification",10),
//            write activity period
    writeActivityPeriod("writeActivityPeriod",11),
//            get activity period
    getActivityPeriod("getActivityPeriod",12),
    //write resting heart rate
    writeRestHeartRate("writeRestHeartRate",13),
    writeMaxHeartRate("writeMaxHeartRate",14),
    writeHeartRateZone ("writeHeartRateZone",15),
    writeAncs("writeAncs",16),
    writeHRVibration("writeHRVibration",17),
    deviceConnect("deviceConnect",18),
    getDateTime("getDateTime",19),
    writeDateTime("writeDateTime",20),
    /**
     * A new constant after this one must be given the next number explicitly, since mValue is set
     * by the constructor and not by position.
     */
    getHeartRate("getHeartRate",21);





    /**
     * Both fields are package-private and have no getters, so only code in this package can read
     * them.
     */
    String mstring;
    int mValue;

    AS95RequestCode(String s, int i) {
      mstring=s;
      mValue =i;
    }


}
