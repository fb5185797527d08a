/*
 * Carries one scale reading, with weight, impedance, id, timestamp, a date string and a
 * preformatted weight string, plus a checked flag for list selection. The formatted weight and
 * date strings are stored as given and never derived here from the weight or timestamp. Ordering
 * uses only the timestamp, newest first.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model;

public class ScaleMeasurement implements Comparable<ScaleMeasurement>
{
    private String measurementDate;
    private int measurementId;
    private long measurementTimeStamp;
    private float weight;
    private float bodyFatPct;
    /**
     * Set separately by callers and not recomputed when setWeight changes the raw value.
     */
    private String formatedWeight;
    /**
     * Starts false and is toggled only through setChecked.
     */
    private boolean isChecked;

    private int impedances;

    // Newest measurement first
    @Override
    public int compareTo(ScaleMeasurement weight) {

        // The arguments are swapped against natural order to sort descending: with this at 100 and
        // the other at 200, Long.compare(200, 100) returns 1, so this sorts after the newer one.
        // Unlike subtracting the longs, Long.compare cannot overflow. Two readings with equal
        // timestamps compare as 0.
        return Long.compare(weight.getMeasurementTimeStamp(), getMeasurementTimeStamp());
    }

    public float getBodyFatPct() {
        return bodyFatPct;
    }

    public String getFormatedWeight() {
        return formatedWeight;
    }

    public int getImpedances() {
        return impedances;
    }

    public String getMeasurementDate() {
        return measurementDate;
    }

    public int getMeasurementId() {
        return measurementId;
    }

    public long getMeasurementTimeStamp() {
        return measurementTimeStamp;
    }

    public float getWeight() {
        return weight;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setFormatedWeight(String formatedWeight) {
        this.formatedWeight = formatedWeight;
    }

    public void setImpedances(int impedances) {
        this.impedances = impedances;
    }

    public void setMeasurementDate(String measurementDate) {
        this.measurementDate = measurementDate;
    }

    public void setMeasurementId(int measurementId) {
        this.measurementId = measurementId;
    }

    public void setMeasurementTimeStamp(long measurementTimeStamp) {
        this.measurementTimeStamp = measurementTimeStamp;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }


}
