/*
 * Bundles a list of step measurements with a current-day flag and a mutable first-time flag. The
 * list reference is stored and returned exactly as passed, so changes made through
 * getMeasurementArrayList reach every holder of this instance.
 */
package com.dalnenor.bleapi.events.ActivityTrackerPostEvents;

import com.dalnenor.bleapi.AS87Measurement;

import java.util.ArrayList;

public class AS99StepDataTransferSuccessFully {

    /**
     * These three fields are package-private, so code in the same package can read or overwrite
     * them without going through the accessors.
     */
    ArrayList<AS87Measurement> measurementArrayList;
    boolean isForCurrentDay;
    boolean isFirstTime;

    public AS99StepDataTransferSuccessFully(ArrayList<AS87Measurement> measurementArrayList, boolean isForCurrentDay) {
        this.measurementArrayList = measurementArrayList;
        this.isForCurrentDay = isForCurrentDay;
        // Each new instance starts with isFirstTime true, whatever the arguments; only
        // setFirstTime or direct field access changes it afterwards.
        isFirstTime = true;
    }

    public ArrayList<AS87Measurement> getMeasurementArrayList() {
        return measurementArrayList;
    }

    public boolean isFirstTime() {
        return isFirstTime;
    }

    public boolean isForCurrentDay() {
        return isForCurrentDay;
    }

    public void setFirstTime(boolean firstTime) {
        isFirstTime = firstTime;
    }
}
