/*
 * Holds the band thresholds for a body-fat gauge, each paired with the arc angle where that band
 * sits on the gauge. getBFRatingTable walks fixed ranges of its input for either sex and builds
 * the matching row, or returns null outside them.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.model;

import com.obbetia.connect.healthmanager.core.util.Enumeration;

public class BFRatingTable {
    /**
     * Each array is {value, arc angle}: index 0 is the value passed in for that band, and index 1
     * is the angle from Enumeration.CustomGaugeArcAngle.
     */
    public float[] low, normal, high, veryHighMin, veryHighMax;
    /**
     * Holds {min, max} of the row's range as given to the constructor.
     */
    public float[] age;

    public BFRatingTable(float ageMin, float ageMax, float lowMin, float normalMin, float highMin, float veryHighMinMin, float veryHighMaxMin) {
        age = new float[]{ageMin, ageMax};
        low = new float[]{lowMin, Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue()};
        normal = new float[]{normalMin, Enumeration.CustomGaugeArcAngle.CommonAngle180.getValue()};
        high = new float[]{highMin, Enumeration.CustomGaugeArcAngle.CommonAngle270.getValue()};
        veryHighMin = new float[]{veryHighMinMin, Enumeration.CustomGaugeArcAngle.CommonAngle360.getValue()};
        veryHighMax = new float[]{veryHighMaxMin, Enumeration.CustomGaugeArcAngle.ArcEndAngle.getValue()};
    }

    public static BFRatingTable getBFRatingTable(boolean isMale, float bf) {
        if (isMale) {
            // Values below 10 or above 100 have no row. Exactly 100 also yields null, since it
            // fails bf < 100 and falls to the final else.
            if (bf < 10 || bf > 100) {
                return null;
            } else if (bf < 15) {
                // Each branch takes the first range whose upper bound bf is below. A male bf of 25
                // gives range {20, 29}, low 5, normal 13, high 18.1, very high 23.1 and a cap of
                // 50, and 14.5 still lands in the 10 to 14 row.
                return new BFRatingTable(10, 14, 5, 11, 16.1f, 21.1f, 50);
            } else if (bf < 20) {
                return new BFRatingTable(15, 19, 5, 12, 17.1f, 22.1f, 50);
            } else if (bf < 30) {
                return new BFRatingTable(20, 29, 5, 13, 18.1f, 23.1f, 50);
            } else if (bf < 40) {
                return new BFRatingTable(30, 39, 5, 14, 19.1f, 24.1f, 50);
            } else if (bf < 50) {
                return new BFRatingTable(40, 49, 5, 15, 20.1f, 25.1f, 50);
            } else if (bf < 60) {
                return new BFRatingTable(50, 59, 5, 16, 21.1f, 26.1f, 50);
            } else if (bf < 70) {
                return new BFRatingTable(60, 69, 5, 17, 22.1f, 27.1f, 50);
            } else if (bf < 100) {
                return new BFRatingTable(70, 100, 5, 18, 23.1f, 28.1f, 50);
            } else {
                return null;
            }
        } else {
            if (bf < 10 || bf > 100) {
                return null;
            } else if (bf < 15) {
                // Female rows use the same ranges with normal, high and very-high values five
                // higher, for example normal 18 instead of 13 for 20 to 29.
                return new BFRatingTable(10, 14, 5, 16, 21.1f, 26.1f, 50);
            } else if (bf < 20) {
                return new BFRatingTable(15, 19, 5, 17, 22.1f, 27.1f, 50);
            } else if (bf < 30) {
                return new BFRatingTable(20, 29, 5, 18, 23.1f, 28.1f, 50);
            } else if (bf < 40) {
                return new BFRatingTable(30, 39, 5, 19, 24.1f, 29.1f, 50);
            } else if (bf < 50) {
                return new BFRatingTable(40, 49, 5, 20, 25.1f, 30.1f, 50);
            } else if (bf < 60) {
                return new BFRatingTable(50, 59, 5, 21, 26.1f, 31.1f, 50);
            } else if (bf < 70) {
                return new BFRatingTable(60, 69, 5, 22, 27.1f, 32.1f, 50);
            } else if (bf < 100) {
                return new BFRatingTable(70, 100, 5, 23, 28.1f, 33.1f, 50);
            } else {
                return null;
            }

        }
    }
}
