/*
 * Holds gauge thresholds, each paired with the arc angle where it is drawn, and picks one of two
 * threshold sets by sex for ages 10 to 100.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.model;

import com.obbetia.connect.healthmanager.core.util.Enumeration;

public class WaterRatingTable {
    public float[] age;
    public float[] low;
    public float[] normal;
    public float[] highMin;
    public float[] highMax;

    public WaterRatingTable() {
    }

    /**
     * Each array is {value, angle}: low goes with the arc start, normal with CommonAngle225,
     * highMin with CommonAngle315 and highMax with the arc end, while age is {min, max}.
     */
    public WaterRatingTable(float age, float ageMax, float low, float normal, float highMin, float highMax) {
        this.age = new float[]{age, ageMax};
        this.low = new float[]{low, Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue()};
        this.normal = new float[]{normal, Enumeration.CustomGaugeArcAngle.CommonAngle225.getValue()};
        this.highMin = new float[]{highMin, Enumeration.CustomGaugeArcAngle.CommonAngle315.getValue()};
        this.highMax = new float[]{highMax, Enumeration.CustomGaugeArcAngle.ArcEndAngle.getValue()};
    }

    /**
     * Returns null outside 10 to 100 inclusive, so age 9.9 gives null and age 100 gives a table. A
     * NaN age passes both tests and also gets a table.
     */
    public static WaterRatingTable getWaterRatingTable(boolean isSelectionMale, float age) {
        WaterRatingTable srt = null;
        if (!(age < 10) && !(age > 100)) {
            if (isSelectionMale)
                srt = new WaterRatingTable(10, 100, 36, 50, 65.1f, 70);
            else
                srt = new WaterRatingTable(10, 100, 36, 45, 60.1f, 70);
        }
        return srt;
    }
}
