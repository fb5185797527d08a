/*
 * Decodes a two-byte feature field from a blood-pressure device into eight boolean support flags.
 * get combines the two bytes with BleUtilities.unsignedBytesToInt and renders the result as a
 * 16-character binary string. It then reads one flag from each of the last eight characters,
 * positions 15 down to 8, and never reads the first eight. The flags land on a newly built
 * instance, and the other accessors only read or overwrite those fields afterwards.
 */
package com.dalnenor.bleapi.ecg.bm96;

import com.dalnenor.bleapi.BleUtilities;

public class BPFeature {

    /**
     * All eight flags start false, so an instance made by the constructor reports no feature
     * supported until get's result or the setters say otherwise.
     */
    boolean isBodyMovementFeatureSupported = false;
    boolean isCuffFitFeatureSupported = false;
    boolean isIrregularPulseFeatureSupported = false;
    boolean isPulseRateRangeFeatureSupported = false;
    boolean isMeasurementPositionFeatureSupported = false;
    boolean isMultipleBondFeatureSupported = false;
    boolean isHSDFeatureSupported = false;
    boolean isAfibFeatureSupported = false;


    /**
     * Works as a factory: the receiver's own flags are neither read nor changed, and callers must
     * use the returned object. Input that is null or not exactly two elements long yields null
     * rather than an all-false instance, so callers need a null check.
     */
    public BPFeature get(Byte[] gBPFeatures) {

        if (gBPFeatures != null) {
            if (gBPFeatures.length == 2) {
                BPFeature mBpFeatures = new BPFeature();

                int bpFeatureData = BleUtilities.unsignedBytesToInt(gBPFeatures[0], gBPFeatures[1]);

                //get binary string from bpFeatureData, padding to length 16
                String bpFeatureBinaryData = BleUtilities.getBinaryString(bpFeatureData, 16);

                //examine bpFeatureBinaryData to get 8 features
                mBpFeatures.setBodyMovementFeatureSupported(bpFeatureBinaryData.charAt(15) == '1');
                mBpFeatures.setCuffFitFeatureSupported(bpFeatureBinaryData.charAt(14) == '1');
                mBpFeatures.setIrregularPulseFeatureSupported(bpFeatureBinaryData.charAt(13) == '1');
                mBpFeatures.setPulseRateRangeFeatureSupported(bpFeatureBinaryData.charAt(12) == '1');
                mBpFeatures.setMeasurementPositionFeatureSupported(bpFeatureBinaryData.charAt(11) == '1');
                mBpFeatures.setMultipleBondFeatureSupported(bpFeatureBinaryData.charAt(10) == '1');
                mBpFeatures.setHSDFeatureSupported(bpFeatureBinaryData.charAt(9) == '1');
                // Position 15 is the last character and 8 the ninth, and the padding to 16 keeps
                // this mapping fixed whatever the value; a change to the padding width would shift
                // every index here.
                mBpFeatures.setAfibFeatureSupported(bpFeatureBinaryData.charAt(8) == '1');

                return mBpFeatures;
            } else {
                return null;
            }
        } else
            return null;

    }


    public boolean isAfibFeatureSupported() {
        return isAfibFeatureSupported;
    }

    public boolean isBodyMovementFeatureSupported() {
        return isBodyMovementFeatureSupported;
    }

    public boolean isCuffFitFeatureSupported() {
        return isCuffFitFeatureSupported;
    }

    public boolean isHSDFeatureSupported() {
        return isHSDFeatureSupported;
    }

    public boolean isIrregularPulseFeatureSupported() {
        return isIrregularPulseFeatureSupported;
    }

    public boolean isMeasurementPositionFeatureSupported() {
        return isMeasurementPositionFeatureSupported;
    }

    public boolean isMultipleBondFeatureSupported() {
        return isMultipleBondFeatureSupported;
    }

    public boolean isPulseRateRangeFeatureSupported() {
        return isPulseRateRangeFeatureSupported;
    }

    public void setAfibFeatureSupported(boolean afibFeatureSupported) {
        isAfibFeatureSupported = afibFeatureSupported;
    }

    public void setBodyMovementFeatureSupported(boolean bodyMovementFeatureSupported) {
        isBodyMovementFeatureSupported = bodyMovementFeatureSupported;
    }

    public void setCuffFitFeatureSupported(boolean cuffFitFeatureSupported) {
        isCuffFitFeatureSupported = cuffFitFeatureSupported;
    }

    public void setHSDFeatureSupported(boolean HSDFeatureSupported) {
        isHSDFeatureSupported = HSDFeatureSupported;
    }

    public void setIrregularPulseFeatureSupported(boolean irregularPulseFeatureSupported) {
        isIrregularPulseFeatureSupported = irregularPulseFeatureSupported;
    }

    public void setMeasurementPositionFeatureSupported(boolean measurementPositionFeatureSupported) {
        isMeasurementPositionFeatureSupported = measurementPositionFeatureSupported;
    }

    public void setMultipleBondFeatureSupported(boolean multipleBondFeatureSupported) {
        isMultipleBondFeatureSupported = multipleBondFeatureSupported;
    }

    public void setPulseRateRangeFeatureSupported(boolean pulseRateRangeFeatureSupported) {
        isPulseRateRangeFeatureSupported = pulseRateRangeFeatureSupported;
    }
}
