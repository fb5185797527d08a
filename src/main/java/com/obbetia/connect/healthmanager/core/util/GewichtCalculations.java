/*
 * Works out the 30 segment limits of the weight screen's body fat, BMI, water and muscle rings
 * from the rating tables for the user's age and sex, plus the age bracket of the body fat and
 * muscle tables. getInstance reads the age from Constants.DOB and the sex from Constants.Gender.
 * The constructor clamps the age, fetches each table and spreads its band bounds over the segments
 * through limits. All the work happens once in the constructor and the getters only return what it
 * stored, so a changed profile needs a new instance.
 */
package com.obbetia.connect.healthmanager.core.util;

import android.content.Context;

import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.BFRatingTable;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.BMIRatingTable;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.MuscleRatingTable;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.WaterRatingTable;

import org.joda.time.DateTime;
import org.joda.time.Years;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The rings of the weight screen: for body fat, BMI, water and muscle the 30 limits between the
 * 31 ring segments of the signed-in user (age from Constants.DOB, Constants.Gender), taken from
 * the rating tables. Segment i covers [limit[i-1], limit[i]); body fat and BMI are low in
 * segments 0-3, normal in 4-12, high in 13-21 and very high in 22-30; water is low in 0-9,
 * normal in 10-23 and high in 24-30; muscle is low in 0-6, normal in 7-20 and high in 21-30.
 */
public class GewichtCalculations {

    /**
     * A ring has 31 segments, so 30 limits separate them and each limit array has 30 entries.
     */
    private static final int SEGMENTS = 31;
    /**
     * The tables are only asked for ages from MIN_AGE to MAX_AGE; the constructor clamps any other
     * age into this range.
     */
    private static final int MIN_AGE = 10;
    private static final int MAX_AGE = 99;

    /**
     * Each range holds a single row: [0][i] is the upper limit of segment i.
     */
    private double[][] bodyfatRange;
    private double[][] bmiRange;
    private double[][] waterRange;
    private double[][] muscleRange;
    private int bodyfatAgeIndex;
    private int bmiAgeIndex;
    private int waterAgeIndex;
    private int muscleAgeIndex;

    /** The rings of the user now in Constants. */
    public static GewichtCalculations getInstance() {
        // Any Gender value other than Female counts as male here.
        return new GewichtCalculations(getUserAge(), Constants.Gender != Enumeration.Gender.Female.getGender());
    }

    GewichtCalculations(int age, boolean isMale) {
        // Ages are clamped before the lookup, so 5 is looked up as 10 and 120 as 99; the result is
        // a float because the table lookups take a float age.
        float tableAge = Math.max(MIN_AGE, Math.min(MAX_AGE, age));

        BFRatingTable bf = BFRatingTable.getBFRatingTable(isMale, tableAge);
        // Only element 0 of each table array is used. The band ends 3, 12, 21 and 30 give 4 low, 9
        // normal, 9 high and 9 very high segments, matching the class comment.
        bodyfatRange = new double[][]{limits(new int[]{3, 12, 21, SEGMENTS - 1},
                bf.low[0], bf.normal[0], bf.high[0], bf.veryHighMin[0], bf.veryHighMax[0])};
        // The bracket comes from the age the table reports for its row, not from the user's age
        // directly.
        bodyfatAgeIndex = ageIndex(bf.age[0]);

        BMIRatingTable bmi = BMIRatingTable.getBMIRatingTable(isMale, tableAge);
        bmiRange = new double[][]{limits(new int[]{3, 12, 21, SEGMENTS - 1},
                bmi.underWeight[0], bmi.normalWeight[0], bmi.overWeight[0], bmi.obesityMin[0], bmi.obesityMax[0])};
        // The BMI and water rings carry no age bracket, so their index is always 0.
        bmiAgeIndex = 0;

        WaterRatingTable water = WaterRatingTable.getWaterRatingTable(isMale, tableAge);
        // The band ends 9, 23 and 30 give 10 low, 14 normal and 7 high water segments.
        waterRange = new double[][]{limits(new int[]{9, 23, SEGMENTS - 1},
                water.low[0], water.normal[0], water.highMin[0], water.highMax[0])};
        waterAgeIndex = 0;

        MuscleRatingTable muscle = MuscleRatingTable.getMuscleRatingTable(isMale, tableAge);
        // The band ends 6, 20 and 30 give 7 low, 14 normal and 10 high muscle segments.
        muscleRange = new double[][]{limits(new int[]{6, 20, SEGMENTS - 1},
                muscle.low[0], muscle.normal[0], muscle.highMin[0], muscle.highMax[0])};
        muscleAgeIndex = ageIndex(muscle.age[0]);
    }

    /**
     * The 30 limits: band b ends at segment bandEnds[b] and runs from bounds[b] to bounds[b + 1];
     * its segments split that span evenly, so the limit after its last segment is bounds[b + 1]
     * (the last band's top segment is open).
     */
    private static double[] limits(int[] bandEnds, float... bounds) {
        double[] limits = new double[SEGMENTS - 1];
        int first = 0;
        for (int band = 0; band < bandEnds.length; band++) {
            // Number of segments in this band: for body fat, band 0 covers segments 0 to 3, so
            // count is 4.
            int count = bandEnds[band] - first + 1;
            // The limit for segment 30 would lie past index 29, so the last band stops early and
            // its top bound is never stored. Its final stored limit is bounds[last] + span * 8/9.
            for (int segment = first; segment <= bandEnds[band] && segment < limits.length; segment++) {
                // Computed in float. For bounds 10, 20, 30, 40, 50 and band ends 3, 12, 21, 30,
                // band 0 gives 12.5, 15, 17.5 and 20 at segments 0 to 3. Band 1 then starts at 20
                // + 10/9 ≈ 21.11 and reaches 30 at segment 12.
                limits[segment] = bounds[band] + (bounds[band + 1] - bounds[band]) * (segment - first + 1) / count;
            }
            // The next band starts right after this band's last segment, so bandEnds must be
            // ascending.
            first = bandEnds[band] + 1;
        }
        return limits;
    }

    /** The age bracket of the tables: 10-14, 15-19, 20-29 ... 70 and over give 0 to 7. */
    private static int ageIndex(float bracketStart) {
        // A bracket start of 12 gives 0, 17 gives 1, 25 gives 2 and 45 gives 4. Any start from 70
        // up gives 7, because 80 / 10 = 8 is capped.
        return bracketStart < 15 ? 0 : bracketStart < 20 ? 1 : Math.min(7, (int) (bracketStart / 10));
    }

    private static int getUserAge() {
        try {
            // Counts whole years from midnight of the birth date to now.
            return Years.yearsBetween(new DateTime(Constants.DOB).toDateMidnight(), new DateTime()).getYears();
        } catch (RuntimeException e) {
            // If Joda cannot build the birth date or the span throws, the tables are read for the
            // youngest age rather than failing.
            return MIN_AGE;
        }
    }

    /** The number with one decimal, grouped and in the device's notation. */
    public static String getCulturedNo(Context context, double number) {
        // Built per call with the device's current symbols, so 1234.56 prints "1,234.6" in English
        // and "1.234,6" in German.
        DecimalFormat format = new DecimalFormat("#,##0.0", new DecimalFormatSymbols(Locale.getDefault()));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(number);
    }

    public double[][] getBodyfatRange() {
        return bodyfatRange;
    }

    public double[][] getBmiRange() {
        return bmiRange;
    }

    public double[][] getWaterRange() {
        return waterRange;
    }

    public double[][] getMuscleRange() {
        return muscleRange;
    }

    /**
     * 0 to 7, taken from the body fat table's age bracket.
     */
    public int getBodyfatAgeIndex() {
        return bodyfatAgeIndex;
    }

    /**
     * Always 0, as is the water index.
     */
    public int getBmiAgeIndex() {
        return bmiAgeIndex;
    }

    public int getWaterAgeIndex() {
        return waterAgeIndex;
    }

    public int getMuscleAgeIndex() {
        return muscleAgeIndex;
    }
}
