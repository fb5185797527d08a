package com.dalnenor.bleapi.events.NewScalePostEvent;

public class GetScaleSetting {

    public double bodyFatThreshold;
    public int unit,detectionLimit;

    /**
     * The parameter order is unit, bodyFatThreshold, detectionLimit, which differs from the field
     * order. Swapping the two ints would still compile, so check call sites.
     */
    public GetScaleSetting(int unit,double bodyFatThreshold,int detectionLimit) {
        this.bodyFatThreshold = bodyFatThreshold;
        this.unit = unit;
        this.detectionLimit = detectionLimit;

    }

    /**
     * Get method for body fat threshold data
     *
     * @return bodyFatThreshold
     */
    public double getBodyFatThreshold() {
        return bodyFatThreshold;
    }

    /**
     * Get method for measurement detection limit data
     *
     * @return detectionLimit
     */
    public int getDetectionLimit() {
        return detectionLimit;
    }

    /**
     * Get method for unit data
     *
     * @return unit
     */
    public int getUnit() {
        return unit;
    }
}
