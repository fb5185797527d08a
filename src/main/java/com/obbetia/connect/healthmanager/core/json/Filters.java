/*
 * Holds one on/off flag per kind of health record, each with a getter and a setter. Every setter
 * writes only its own flag, except sethBA1c. That one sets all the other flags at once: true
 * leaves glucose as the only kind enabled, and false enables every kind. All flags start false, so
 * a new instance has every kind off until something sets them.
 */
package com.obbetia.connect.healthmanager.core.json;

public class Filters {
    private boolean activity;
    private boolean bloodPressure;
    private boolean comment;
    private boolean glucose;
    private boolean scale;
    private boolean sleep;
    private boolean pulseOxi;
    private boolean medication;
    /**
     * These five flags are public, so code can write them directly; such writes bypass sethBA1c
     * and leave every other flag as it was.
     */
    public boolean water;
    public boolean hBA1c;
    public boolean pulseArea;
    public boolean ecg;
    public boolean temperature;

    /**
     * Acts as a preset rather than a plain setter. After sethBA1c(true), isGlucose() and ishBA1c()
     * return true and the other eleven flags return false. After sethBA1c(false), all twelve other
     * flags return true and ishBA1c() returns false.
     */
    public void sethBA1c(boolean hBA1c) {
        if (hBA1c) {
            setScale(false);
            setSleep(false);
            setActivity(false);
            setBloodPressure(false);
            setPulseOxi(false);
            // Glucose is set true in both branches, so this preset never turns glucose off.
            setGlucose(true);
            setComment(false);
            setMedication(false);
            setPulseArea(false);
            setTemperature(false);
            setWater(false);
            setEcg(false);
        } else {
            setScale(true);
            setSleep(true);
            setActivity(true);
            setBloodPressure(true);
            setGlucose(true);
            setPulseOxi(true);
            setComment(true);
            setMedication(true);
            setPulseArea(true);
            setTemperature(true);
            setWater(true);
            setEcg(true);
        }
        // The flag itself is written after the others, so the preset runs in full whichever value
        // is passed; no other method here writes it.
        this.hBA1c = hBA1c;
    }

    public boolean isActivity() {
        return this.activity;
    }

    public boolean isBloodPressure() {
        return this.bloodPressure;
    }

    public boolean isComment() {
        return this.comment;
    }

    public boolean isEcg() {
        return this.ecg;
    }

    public boolean isGlucose() {
        return this.glucose;
    }

    public boolean isMedication() {
        return this.medication;
    }

    public boolean isPulseArea() {
        return this.pulseArea;
    }

    public boolean isPulseOxi() {
        return this.pulseOxi;
    }

    public boolean isScale() {
        return this.scale;
    }

    public boolean isSleep() {
        return this.sleep;
    }

    public boolean isTemperature() {
        return this.temperature;
    }

    public boolean isWater() {
        return this.water;
    }

    public boolean ishBA1c() {
        return this.hBA1c;
    }

    public void setActivity(boolean activity) {
        this.activity = activity;
    }

    public void setBloodPressure(boolean bloodPressure) {
        this.bloodPressure = bloodPressure;
    }

    public void setComment(boolean comment) {
        this.comment = comment;
    }

    public void setEcg(boolean ecg) {
        this.ecg = ecg;
    }

    public void setGlucose(boolean glucose) {
        this.glucose = glucose;
    }

    public void setMedication(boolean medication) {
        this.medication = medication;
    }

    public void setPulseArea(boolean pulseArea) {
        this.pulseArea = pulseArea;
    }

    public void setPulseOxi(boolean pulseOxi) {
        this.pulseOxi = pulseOxi;
    }

    public void setScale(boolean scale) {
        this.scale = scale;
    }

    public void setSleep(boolean sleep) {
        this.sleep = sleep;
    }

    public void setTemperature(boolean temperature) {
        this.temperature = temperature;
    }

    public void setWater(boolean water) {
        this.water = water;
    }
}
