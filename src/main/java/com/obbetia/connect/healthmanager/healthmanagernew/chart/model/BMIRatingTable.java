/*
 * Builds the threshold table for a BMI gauge, pairing each band's value with its arc angle.
 * getBMIRatingTable returns the same fixed table for both sexes for any BMI of at least 10.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.model;

import com.obbetia.connect.healthmanager.core.util.Enumeration;

public class BMIRatingTable {
    public float[] underWeight, normalWeight, overWeight, obesityMin, obesityMax;
    public float age;

    public BMIRatingTable(float age, float underWeightMin, float normalWeightMin, float overWeightMin, float obesityMinMin, float obesityMaxMin) {
        this.age = age;
        underWeight = new float[]{underWeightMin, Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue()};
        normalWeight = new float[]{normalWeightMin, Enumeration.CustomGaugeArcAngle.CommonAngle180.getValue()};
        overWeight = new float[]{overWeightMin, Enumeration.CustomGaugeArcAngle.CommonAngle270.getValue()};
        obesityMin = new float[]{obesityMinMin, Enumeration.CustomGaugeArcAngle.CommonAngle360.getValue()};
        obesityMax = new float[]{obesityMaxMin, Enumeration.CustomGaugeArcAngle.ArcEndAngle.getValue()};
    }

    public static BMIRatingTable getBMIRatingTable(boolean isMale, float bmi) {
        // A BMI below 10 gives null. For example, 22 returns bands starting at 16, 18.5, 25 and
        // 30, a cap of 40, and age set to 20.
        if (bmi < 10) {
            return null;
        } else {
            return new BMIRatingTable(20, 16, 18.5f, 25, 30, 40);
        }

    }
}
