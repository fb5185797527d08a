package com.obbetia.connect.healthmanager.healthmanagernew.nfc;

import java.util.Date;

/**
 * Plain mutable holder with no validation. The ints start at 0, the flags at false and the date at
 * null until a setter runs.
 */
public class BloodPressureMeasurement {
    private int mad;
    private boolean heartRhythmDisorder;
    private boolean restingIndicator;
    private int userOnMemory;
    private int systolic;
    private int diastolic;
    private int measurementStatus;
    private int pulse;
    private Date measurementDate;

    /**
     * @return the diastolic
     */
    public int getDiastolic() {
        return diastolic;
    }

    /**
     * @return the mad
     */
    public int getMad() {
        return mad;
    }

    /**
     * @return the measurementDate
     */
    public Date getMeasurementDate() {
        // Returns the stored Date object itself, so a caller that changes it also changes this
        // measurement.
        return measurementDate;
    }

    /**
     * @return the measurementStatus
     */
    public int getMeasurementStatus() {
        return measurementStatus;
    }

    /**
     * @return the pulse
     */
    public int getPulse() {
        return pulse;
    }

    /**
     * @return the systolic
     */
    public int getSystolic() {
        return systolic;
    }

    /**
     * @return the userOnMemory
     */
    public int getUserOnMemory() {
        return userOnMemory;
    }

    /**
     * @return the heartRhythmDisorder
     */
    public boolean isHeartRhythmDisorder() {
        return heartRhythmDisorder;
    }

    /**
     * @return the restingIndicator
     */
    public boolean isRestingIndicator() {
        return restingIndicator;
    }

    /**
     * @param diastolic the diastolic to set
     */
    public void setDiastolic(int diastolic) {
        this.diastolic = diastolic;
    }


    /**
     * @param heartRhythmDisorder the heartRhythmDisorder to set
     */
    public void setHeartRhythmDisorder(boolean heartRhythmDisorder) {
        this.heartRhythmDisorder = heartRhythmDisorder;
    }


    /**
     * @param mad the mad to set
     */
    public void setMad(int mad) {
        this.mad = mad;
    }


    /**
     * @param measurementDate the measurementDate to set
     */
    public void setMeasurementDate(Date measurementDate) {
        // Keeps the reference passed in. Null is accepted, and getMeasurementDate then returns
        // null.
        this.measurementDate = measurementDate;
    }


    /**
     * @param measurementStatus the measurementStatus to set
     */
    public void setMeasurementStatus(int measurementStatus) {
        this.measurementStatus = measurementStatus;
    }


    /**
     * @param pulse the pulse to set
     */
    public void setPulse(int pulse) {
        this.pulse = pulse;
    }


    /**
     * @param restingIndicator the restingIndicator to set
     */
    public void setRestingIndicator(boolean restingIndicator) {
        this.restingIndicator = restingIndicator;
    }


    /**
     * @param systolic the systolic to set
     */
    public void setSystolic(int systolic) {
        // Values are stored as given. Nothing checks their range, or that systolic is above
        // diastolic.
        this.systolic = systolic;
    }


    /**
     * @param userOnMemory the userOnMemory to set
     */
    public void setUserOnMemory(int userOnMemory) {
        this.userOnMemory = userOnMemory;
    }

}
