/*
 * Plain mutable holder for today's step total, the counts of stored sleep and step records,
 * exercise time, and an alarm time with its on/off flag; setters store values unchecked, and the
 * fields have package access, so code in com.dalnenor.bleapi can also set them directly.
 */
package com.dalnenor.bleapi;

public class ActivityMeasurement {

    int UpToTodayStep;
    int NumberOfSleepRecords;
    int NumberOfStepsRecords;
    int ExerciseTime;
    int AlarmHour;
    int AlarmMinute;
    /**
     * Returned by isAlarmStaus; it is false until setAlarmStaus is called, just as the int fields
     * start at 0.
     */
    boolean AlarmStaus;

    public int getAlarmHour() {
        return AlarmHour;
    }

    public int getAlarmMinute() {
        return AlarmMinute;
    }

    public int getExerciseTime() {
        return ExerciseTime;
    }

    public int getNumberOfSleepRecords() {
        return NumberOfSleepRecords;
    }

    public int getNumberOfStepsRecords() {
        return NumberOfStepsRecords;
    }

    public int getUpToTodayStep() {
        return UpToTodayStep;
    }

    public boolean isAlarmStaus() {
        return AlarmStaus;
    }

    public void setAlarmHour(int alarmHour) {
        AlarmHour = alarmHour;
    }

    public void setAlarmMinute(int alarmMinute) {
        AlarmMinute = alarmMinute;
    }

    public void setAlarmStaus(boolean alarmStaus) {
        AlarmStaus = alarmStaus;
    }

    public void setExerciseTime(int exerciseTime) {
        ExerciseTime = exerciseTime;
    }

    public void setNumberOfSleepRecords(int numberOfSleepRecords) {
        NumberOfSleepRecords = numberOfSleepRecords;
    }

    public void setNumberOfStepsRecords(int numberOfStepsRecords) {
        NumberOfStepsRecords = numberOfStepsRecords;
    }

    public void setUpToTodayStep(int upToTodayStep) {
        UpToTodayStep = upToTodayStep;
    }
}
