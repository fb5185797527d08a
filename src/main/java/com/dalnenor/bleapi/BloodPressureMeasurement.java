/*
 * Holds one blood pressure reading as a mutable bean: pressures, pulse, timestamp, a user slot, a
 * status code and rhythm-related flags. Each setter stores its argument unchanged and each getter
 * returns the stored value, with no checks, so callers fill an instance field by field and read it
 * back.
 */
package com.dalnenor.bleapi;

import java.util.Date;

public class BloodPressureMeasurement {
    /**
     * Plain ints with no unit or range check; each stays 0 until its setter runs.
     */
    private int systolic;
    private int diastolic;
    private int mad;
    private int pulse;
    /**
     * Null until setMeasurementDate is called.
     */
    private Date measurementDate;
    private int userOnMemory;
    /**
     * Kept as a raw int; nothing here interprets its value.
     */
    private int measurementStatus;
    private int atrialFibrillation;
    private boolean heartRhythmDisorder;
    private boolean restingIndicator;

    public int getSystolic() {
        return systolic;
    }

    public int getDiastolic() {
        return diastolic;
    }

    public int getMad() {
        return mad;
    }

    public int getPulse() {
        return pulse;
    }

    public Date getMeasurementDate() {
        return measurementDate;
    }

    public int getUserOnMemory() {
        return userOnMemory;
    }

    public int getMeasurementStatus() {
        return measurementStatus;
    }

    /**
     * Returns the int stored by setAtrialFibrillation as is, or 0 if never set.
     */
    public int isAtrialFibrillation() {
        return atrialFibrillation;
    }

    public boolean isHeartRhythmDisorder() {
        return heartRhythmDisorder;
    }

    public boolean isRestingIndicator() {
        return restingIndicator;
    }

    public void setSystolic(int systolic) {
        this.systolic = systolic;
    }

    public void setDiastolic(int diastolic) {
        this.diastolic = diastolic;
    }

    public void setMad(int mad) {
        this.mad = mad;
    }

    public void setPulse(int pulse) {
        this.pulse = pulse;
    }

    public void setMeasurementDate(Date measurementDate) {
        this.measurementDate = measurementDate;
    }

    public void setUserOnMemory(int userOnMemory) {
        this.userOnMemory = userOnMemory;
    }

    public void setMeasurementStatus(int measurementStatus) {
        this.measurementStatus = measurementStatus;
    }

    public void setAtrialFibrillation(int atrialFibrillation) {
        this.atrialFibrillation = atrialFibrillation;
    }

    /**
     * Both boolean flags default to false until set.
     */
    public void setHeartRhythmDisorder(boolean heartRhythmDisorder) {
        this.heartRhythmDisorder = heartRhythmDisorder;
    }

    public void setRestingIndicator(boolean restingIndicator) {
        this.restingIndicator = restingIndicator;
    }
}
