package com.obbetia.connect.healthmanager.healthmanagernew.chart.model;

import java.util.HashMap;

/**
 * For weight gain during pregnancy(1-40 weeks)
 */
public class PregnanciesGoal {

    private static HashMap<Integer, PregnanciesGoal> singletonPregnanciesUnderWeightGoals;
    private static HashMap<Integer, PregnanciesGoal> singletonPregnanciesNormalWeightGoals;
    private static HashMap<Integer, PregnanciesGoal> singletonPregnanciesOverWeightGoals;
    private static HashMap<Integer, PregnanciesGoal> singletonPregnanciesObeseWeightGoals;
    private static HashMap<Integer, PregnanciesGoal> twinPregnanciesNormalWeightGoals;
    private static HashMap<Integer, PregnanciesGoal> twinPregnanciesOverWeightGoals;
    private static HashMap<Integer, PregnanciesGoal> twinPregnanciesObeseWeightGoals;

    /**
     * weight classification according to bmi index
     */
    public enum WeightBMIRange {
        /**
         * Each constant takes (min, max) BMI bounds. The values -9999.99 and 99999.99 serve as
         * open ends, so any very low or very high BMI still lands in UnderWeight or Obese.
         * Neighbouring ranges leave 0.01 gaps (18.49 to 18.5, 24.99 to 25, 29.99 to 30). A BMI
         * such as 24.995 therefore lies inside neither NormalWeight nor OverWeight when tested
         * against min and max, so matching by these bounds only covers BMIs given to two decimals.
         */
        UnderWeight(-9999.99f, 18.49f), NormalWeight(18.5f, 24.99f), OverWeight(25f, 29.99f), Obese(30f, 99999.99f);

        /**
         * Despite the names, these hold BMI bounds in kg/m², not body weight in kilograms.
         */
        float minWeight;
        float maxWeight;

        /**
         * The parameters come in (min, max) order. The body assigns max first, and that order has
         * no effect.
         */
        WeightBMIRange(float minWeight, float maxWeight) {
            this.maxWeight = maxWeight;
            this.minWeight = minWeight;
        }

        public float getMaxWeight() {
            return this.maxWeight;
        }

        public float getMinWeight() {
            return minWeight;
        }
    }

    //static weight classification(according to bmi index)
    private WeightBMIRange weightBMIRange;
    //which week of the whole pregnancy days
    private int weekDay;
    private float low, mid, high; //low mid high goal value(kg)
    private boolean isSingletonPregnancies;
    /**
     * These are week numbers, and both are keys present in every table filled by
     * initPregnanciesGoal, whose keys run from 1 to 40.
     */
    public static int[] week13And27 = {13, 27};

    @Override
    public String toString() {
        // weightBMIRange is left out, so two rows from different BMI tables with the same week and
        // values print the same.
        return "isSingletonPregnancies = " + isSingletonPregnancies() + ", low = " + getLow() + ", mid = " + getMid() + ", high = " + getHigh() + ", weekDay = " + getWeekDay();
    }

    /**
     * low, mid and high are kg values for the given week. In initPregnanciesGoal, the week passed
     * here is repeated as the map key, and the two must agree for a lookup by week to return the
     * matching row.
     */
    public PregnanciesGoal(boolean isSingletonPregnancies, WeightBMIRange weightBMIRange, int weekDay, float low, float mid, float high) {
        this.setSingletonPregnancies(isSingletonPregnancies);
        this.setWeightBMIRange(weightBMIRange);
        this.setWeekDay(weekDay);
        this.setLow(low);
        this.setMid(mid);
        this.setHigh(high);

    }

    /**
     * reset all those chart data structure to null
     */
    public static void clearPregnanciesGoal() {
        // Only this one map is checked because initPregnanciesGoal assigns all seven maps
        // together, so it stands for the whole set. Before the first init, or after an earlier
        // clear, the method returns at once, so a second call in a row does nothing.
        if (singletonPregnanciesNormalWeightGoals == null)
            return;
        //clear
        singletonPregnanciesUnderWeightGoals.clear();
        singletonPregnanciesNormalWeightGoals.clear();
        singletonPregnanciesOverWeightGoals.clear();
        singletonPregnanciesObeseWeightGoals.clear();
        twinPregnanciesNormalWeightGoals.clear();
        twinPregnanciesOverWeightGoals.clear();
        twinPregnanciesObeseWeightGoals.clear();
        //reset
        singletonPregnanciesUnderWeightGoals = null;
        singletonPregnanciesNormalWeightGoals = null;
        singletonPregnanciesOverWeightGoals = null;
        singletonPregnanciesObeseWeightGoals = null;
        twinPregnanciesNormalWeightGoals = null;
        twinPregnanciesOverWeightGoals = null;
        twinPregnanciesObeseWeightGoals = null;

    }

    /**
     * Fills the weekly goal tables (week 1-40) for every weight range.
     */
    public static void initPregnanciesGoal() {
        //init chart
        //single UnderWeight pregnancy
        singletonPregnanciesUnderWeightGoals = new HashMap<Integer, PregnanciesGoal>();
        // Each table maps a week number to its goal, with the key equal to the weekDay argument
        // and keys 1 through 40 with no gaps. HashMap.get with a week outside 1..40, such as 0 or
        // 41, returns null. Calling initPregnanciesGoal again replaces every map with a new one,
        // dropping the earlier rows. There are seven tables: singleton goals exist for all four
        // BMI classes, and twin goals exist for NormalWeight, OverWeight and Obese only.
        singletonPregnanciesUnderWeightGoals.put(1, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 1, 0.0f, 0.1f, 0.2f));
        singletonPregnanciesUnderWeightGoals.put(2, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 2, 0.1f, 0.2f, 0.4f));
        singletonPregnanciesUnderWeightGoals.put(3, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 3, 0.1f, 0.3f, 1.0f));
        singletonPregnanciesUnderWeightGoals.put(4, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 4, 0.2f, 0.5f, 1.0f));
        singletonPregnanciesUnderWeightGoals.put(5, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 5, 0.2f, 1.0f, 1.0f));
        singletonPregnanciesUnderWeightGoals.put(6, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 6, 0.3f, 1.0f, 1.0f));
        singletonPregnanciesUnderWeightGoals.put(7, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 7, 0.3f, 1.0f, 1.0f));
        singletonPregnanciesUnderWeightGoals.put(8, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 8, 0.4f, 0.1f, 0.2f));
        singletonPregnanciesUnderWeightGoals.put(9, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 9, 0.4f, 0.1f, 0.2f));
        singletonPregnanciesUnderWeightGoals.put(10, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 10, 0.5f, 0.1f, 0.2f));
        singletonPregnanciesUnderWeightGoals.put(11, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 11, 1.0f, 1.0f, 2.0f));
        singletonPregnanciesUnderWeightGoals.put(12, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 12, 1.0f, 1.0f, 2.0f));
        // This is the week 13 row, one of the two weeks listed in week13And27.
        singletonPregnanciesUnderWeightGoals.put(13, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 13, 1.0f, 1.0f, 2.0f));
        singletonPregnanciesUnderWeightGoals.put(14, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 14, 1.0f, 2.0f, 3.0f));
        singletonPregnanciesUnderWeightGoals.put(15, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 15, 1.5f, 2.5f, 3.5f));
        singletonPregnanciesUnderWeightGoals.put(16, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 16, 2.0f, 3.0f, 4.0f));
        singletonPregnanciesUnderWeightGoals.put(17, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 17, 2.4f, 4.0f, 5.0f));
        singletonPregnanciesUnderWeightGoals.put(18, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 18, 3.0f, 4.0f, 5.0f));
        singletonPregnanciesUnderWeightGoals.put(19, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 19, 3.0f, 5.0f, 6.0f));
        // Worked example: at week 20 for UnderWeight, the goal band runs from 3.7 kg to 6.4 kg,
        // with 5.0 kg as the middle goal.
        singletonPregnanciesUnderWeightGoals.put(20, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 20, 3.7f, 5.0f, 6.4f));
        singletonPregnanciesUnderWeightGoals.put(21, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 21, 4.0f, 6.0f, 7.0f));
        singletonPregnanciesUnderWeightGoals.put(22, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 22, 5.0f, 6.0f, 8.0f));
        singletonPregnanciesUnderWeightGoals.put(23, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 23, 5.0f, 7.0f, 8.0f));
        singletonPregnanciesUnderWeightGoals.put(24, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 24, 5.0f, 7.0f, 9.0f));
        singletonPregnanciesUnderWeightGoals.put(25, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 25, 5.9f, 7.6f, 9.3f));
        singletonPregnanciesUnderWeightGoals.put(26, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 26, 6.0f, 8.0f, 10.0f));
        // This is the week 27 row, the second week listed in week13And27.
        singletonPregnanciesUnderWeightGoals.put(27, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 27, 7.0f, 9.0f, 10.0f));
        singletonPregnanciesUnderWeightGoals.put(28, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 28, 7.0f, 9.0f, 11.0f));
        singletonPregnanciesUnderWeightGoals.put(29, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 29, 8.0f, 10.0f, 12.0f));
        singletonPregnanciesUnderWeightGoals.put(30, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 30, 8.1f, 10.0f, 12.0f));
        singletonPregnanciesUnderWeightGoals.put(31, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 31, 9.0f, 11.0f, 13.0f));
        singletonPregnanciesUnderWeightGoals.put(32, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 32, 9.0f, 11.0f, 13.0f));
        singletonPregnanciesUnderWeightGoals.put(33, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 33, 9.0f, 12.0f, 14.0f));
        singletonPregnanciesUnderWeightGoals.put(34, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 34, 10.0f, 12.0f, 15.0f));
        singletonPregnanciesUnderWeightGoals.put(35, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 35, 10.0f, 13.0f, 15.0f));
        singletonPregnanciesUnderWeightGoals.put(36, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 36, 11.0f, 13.0f, 16.0f));
        singletonPregnanciesUnderWeightGoals.put(37, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 37, 11.0f, 14.0f, 16.0f));
        singletonPregnanciesUnderWeightGoals.put(38, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 38, 12.0f, 14.0f, 17.0f));
        singletonPregnanciesUnderWeightGoals.put(39, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 39, 12.0f, 15.0f, 17.0f));
        singletonPregnanciesUnderWeightGoals.put(40, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 40, 13.0f, 15.0f, 18.0f));

        //single NormalWeight pregnancy(normal body status before pregnancy)
        singletonPregnanciesNormalWeightGoals = new HashMap<Integer, PregnanciesGoal>();
        // At week 1, low, mid and high are all 0.2 kg, so the band has zero width here.
        singletonPregnanciesNormalWeightGoals.put(1, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 1, 0.2f, 0.2f, 0.2f));
        singletonPregnanciesNormalWeightGoals.put(2, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 2, 0.3f, 0.4f, 0.4f));
        singletonPregnanciesNormalWeightGoals.put(3, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 3, 0.5f, 1.0f, 1.0f));
        singletonPregnanciesNormalWeightGoals.put(4, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 4, 1.0f, 0.7f, 1.0f));
        singletonPregnanciesNormalWeightGoals.put(5, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 5, 1.0f, 1.0f, 1.0f));
        singletonPregnanciesNormalWeightGoals.put(6, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 6, 1.0f, 1.0f, 1.0f));
        singletonPregnanciesNormalWeightGoals.put(7, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 7, 1.0f, 1.0f, 1.0f));
        singletonPregnanciesNormalWeightGoals.put(8, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 8, 1.0f, 1.4f, 2.0f));
        singletonPregnanciesNormalWeightGoals.put(9, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 9, 1.0f, 2.0f, 2.0f));
        singletonPregnanciesNormalWeightGoals.put(10, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 10, 2.0f, 2.0f, 2.0f));
        singletonPregnanciesNormalWeightGoals.put(11, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 11, 2.0f, 2.0f, 2.0f));
        singletonPregnanciesNormalWeightGoals.put(12, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 12, 2.0f, 2.1f, 2.0f));
        singletonPregnanciesNormalWeightGoals.put(13, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 13, 2.05f, 2.0f, 2.5f));
        singletonPregnanciesNormalWeightGoals.put(14, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 14, 2.4f, 2.7f, 3.0f));
        singletonPregnanciesNormalWeightGoals.put(15, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 15, 3.0f, 3.0f, 3.5f));
        singletonPregnanciesNormalWeightGoals.put(16, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 16, 3.1f, 4.0f, 4.0f));
        singletonPregnanciesNormalWeightGoals.put(17, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 17, 3.0f, 4.0f, 4.5f));
        singletonPregnanciesNormalWeightGoals.put(18, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 18, 3.8f, 4.4f, 5.0f));
        singletonPregnanciesNormalWeightGoals.put(19, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 19, 4.0f, 5.0f, 5.5f));
        singletonPregnanciesNormalWeightGoals.put(20, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 20, 4.5f, 5.0f, 6.0f));
        singletonPregnanciesNormalWeightGoals.put(21, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 21, 5.0f, 6.0f, 6.5f));
        singletonPregnanciesNormalWeightGoals.put(22, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 22, 5.2f, 6.1f, 7.0f));
        singletonPregnanciesNormalWeightGoals.put(23, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 23, 6.0f, 7.0f, 7.5f));
        singletonPregnanciesNormalWeightGoals.put(24, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 24, 5.9f, 7.0f, 8.0f));
        singletonPregnanciesNormalWeightGoals.put(25, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 25, 6.0f, 7.0f, 8.5f));
        singletonPregnanciesNormalWeightGoals.put(26, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 26, 6.6f, 7.8f, 9.0f));
        singletonPregnanciesNormalWeightGoals.put(27, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 27, 7.0f, 8.0f, 9.5f));
        singletonPregnanciesNormalWeightGoals.put(28, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 28, 7.3f, 9.0f, 10.0f));
        singletonPregnanciesNormalWeightGoals.put(29, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 29, 8.0f, 9.0f, 11.0f));
        singletonPregnanciesNormalWeightGoals.put(30, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 30, 8.0f, 9.5f, 11.0f));
        singletonPregnanciesNormalWeightGoals.put(31, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 31, 8.0f, 10.0f, 12.0f));
        singletonPregnanciesNormalWeightGoals.put(32, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 32, 8.7f, 10.0f, 12.0f));
        singletonPregnanciesNormalWeightGoals.put(33, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 33, 9.0f, 11.0f, 13.0f));
        singletonPregnanciesNormalWeightGoals.put(34, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 34, 9.4f, 11.0f, 13.0f));
        singletonPregnanciesNormalWeightGoals.put(35, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 35, 10.0f, 12.0f, 14.0f));
        singletonPregnanciesNormalWeightGoals.put(36, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 36, 10.0f, 12.0f, 14.0f));
        singletonPregnanciesNormalWeightGoals.put(37, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 37, 10.0f, 12.0f, 15.0f));
        singletonPregnanciesNormalWeightGoals.put(38, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 38, 11.0f, 13.0f, 15.0f));
        singletonPregnanciesNormalWeightGoals.put(39, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 39, 11.0f, 13.0f, 16.0f));
        // By week 40 the NormalWeight singleton band spans 12 kg to 16 kg, with 14 kg as the
        // middle goal.
        singletonPregnanciesNormalWeightGoals.put(40, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 40, 12.0f, 14.0f, 16.0f));


        //single OverWeight pregnancy
        singletonPregnanciesOverWeightGoals = new HashMap<Integer, PregnanciesGoal>();
        // The OverWeight singleton rows stay below the NormalWeight ones for most weeks. Week 40
        // ends at 7, 9 and 12 kg, against 12, 14 and 16 kg for NormalWeight.
        singletonPregnanciesOverWeightGoals.put(1, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 1, 0.1f, 0.1f, 0.2f));
        singletonPregnanciesOverWeightGoals.put(2, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 2, 0.1f, 0.3f, 0.4f));
        singletonPregnanciesOverWeightGoals.put(3, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 3, 0.2f, 0.4f, 1.0f));
        singletonPregnanciesOverWeightGoals.put(4, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 4, 0.2f, 1.0f, 1.0f));
        singletonPregnanciesOverWeightGoals.put(5, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 5, 1.0f, 1.0f, 1.0f));
        singletonPregnanciesOverWeightGoals.put(6, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 6, 0.3f, 1.0f, 1.0f));
        singletonPregnanciesOverWeightGoals.put(7, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 7, 0.4f, 1.0f, 1.0f));
        singletonPregnanciesOverWeightGoals.put(8, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 8, 0.5f, 1.0f, 2.0f));
        singletonPregnanciesOverWeightGoals.put(9, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 9, 1.0f, 1.0f, 2.0f));
        singletonPregnanciesOverWeightGoals.put(10, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 10, 1.0f, 1.3f, 2.0f));
        singletonPregnanciesOverWeightGoals.put(11, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 11, 1.0f, 1.0f, 2.0f));
        singletonPregnanciesOverWeightGoals.put(12, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 12, 1.0f, 2.0f, 2.0f));
        singletonPregnanciesOverWeightGoals.put(13, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 13, 1.0f, 2.0f, 3.0f));
        singletonPregnanciesOverWeightGoals.put(14, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 14, 1.0f, 2.0f, 3.0f));
        singletonPregnanciesOverWeightGoals.put(15, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 15, 1.0f, 2.0f, 3.0f));
        singletonPregnanciesOverWeightGoals.put(16, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 16, 1.0f, 3.0f, 4.0f));
        singletonPregnanciesOverWeightGoals.put(17, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 17, 3.0f, 4.0f, 4.5f));
        singletonPregnanciesOverWeightGoals.put(18, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 18, 2.0f, 3.0f, 4.0f));
        singletonPregnanciesOverWeightGoals.put(19, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 19, 2.0f, 3.0f, 5.0f));
        singletonPregnanciesOverWeightGoals.put(20, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 20, 2.4f, 4.0f, 4.9f));
        singletonPregnanciesOverWeightGoals.put(21, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 21, 3.0f, 4.0f, 5.0f));
        singletonPregnanciesOverWeightGoals.put(22, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 22, 3.0f, 4.0f, 6.0f));
        singletonPregnanciesOverWeightGoals.put(23, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 23, 3.0f, 4.0f, 6.0f));
        singletonPregnanciesOverWeightGoals.put(24, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 24, 3.0f, 5.0f, 6.0f));
        singletonPregnanciesOverWeightGoals.put(25, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 25, 4.0f, 5.0f, 7.0f));
        singletonPregnanciesOverWeightGoals.put(26, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 26, 4.0f, 5.0f, 7.0f));
        singletonPregnanciesOverWeightGoals.put(27, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 27, 4.0f, 6.0f, 7.0f));
        singletonPregnanciesOverWeightGoals.put(28, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 28, 4.0f, 6.0f, 8.0f));
        singletonPregnanciesOverWeightGoals.put(29, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 29, 4.0f, 6.0f, 8.0f));
        singletonPregnanciesOverWeightGoals.put(30, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 30, 4.7f, 6.0f, 8.2f));
        singletonPregnanciesOverWeightGoals.put(31, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 31, 5.0f, 7.0f, 9.0f));
        singletonPregnanciesOverWeightGoals.put(32, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 32, 5.0f, 7.0f, 9.0f));
        singletonPregnanciesOverWeightGoals.put(33, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 33, 5.0f, 7.0f, 9.0f));
        singletonPregnanciesOverWeightGoals.put(34, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 34, 6.0f, 8.0f, 10.0f));
        singletonPregnanciesOverWeightGoals.put(35, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 35, 6.0f, 8.0f, 10.0f));
        singletonPregnanciesOverWeightGoals.put(36, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 36, 6.0f, 8.0f, 10.0f));
        singletonPregnanciesOverWeightGoals.put(37, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 37, 6.0f, 8.0f, 11.0f));
        singletonPregnanciesOverWeightGoals.put(38, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 38, 7.0f, 9.0f, 11.0f));
        singletonPregnanciesOverWeightGoals.put(39, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 39, 7.0f, 9.0f, 11.0f));
        singletonPregnanciesOverWeightGoals.put(40, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 40, 7.0f, 9.0f, 12.0f));


        //single Obese pregnancy
        singletonPregnanciesObeseWeightGoals = new HashMap<Integer, PregnanciesGoal>();
        // Obese week 1 starts with a low of 0.0 kg, so a gain of zero still falls inside the band.
        singletonPregnanciesObeseWeightGoals.put(1, new PregnanciesGoal(true, WeightBMIRange.Obese, 1, 0.0f, 0.1f, 0.1f));
        singletonPregnanciesObeseWeightGoals.put(2, new PregnanciesGoal(true, WeightBMIRange.Obese, 2, 0.1f, 0.2f, 0.3f));
        singletonPregnanciesObeseWeightGoals.put(3, new PregnanciesGoal(true, WeightBMIRange.Obese, 3, 0.1f, 0.2f, 0.4f));
        singletonPregnanciesObeseWeightGoals.put(4, new PregnanciesGoal(true, WeightBMIRange.Obese, 4, 0.1f, 0.3f, 1.0f));
        singletonPregnanciesObeseWeightGoals.put(5, new PregnanciesGoal(true, WeightBMIRange.Obese, 5, 0.2f, 0.4f, 1.0f));
        singletonPregnanciesObeseWeightGoals.put(6, new PregnanciesGoal(true, WeightBMIRange.Obese, 6, 0.2f, 0.5f, 1.0f));
        singletonPregnanciesObeseWeightGoals.put(7, new PregnanciesGoal(true, WeightBMIRange.Obese, 7, 0.2f, 1.0f, 1.0f));
        singletonPregnanciesObeseWeightGoals.put(8, new PregnanciesGoal(true, WeightBMIRange.Obese, 8, 0.3f, 1.0f, 1.0f));
        singletonPregnanciesObeseWeightGoals.put(9, new PregnanciesGoal(true, WeightBMIRange.Obese, 9, 0.3f, 1.0f, 1.0f));
        singletonPregnanciesObeseWeightGoals.put(10, new PregnanciesGoal(true, WeightBMIRange.Obese, 10, 0.3f, 1.0f, 1.0f));
        singletonPregnanciesObeseWeightGoals.put(11, new PregnanciesGoal(true, WeightBMIRange.Obese, 11, 0.3f, 1.0f, 1.0f));
        singletonPregnanciesObeseWeightGoals.put(12, new PregnanciesGoal(true, WeightBMIRange.Obese, 12, 0.4f, 1.0f, 2.0f));
        singletonPregnanciesObeseWeightGoals.put(13, new PregnanciesGoal(true, WeightBMIRange.Obese, 13, 0.4f, 1.0f, 2.0f));
        singletonPregnanciesObeseWeightGoals.put(14, new PregnanciesGoal(true, WeightBMIRange.Obese, 14, 1.0f, 1.0f, 2.0f));
        singletonPregnanciesObeseWeightGoals.put(15, new PregnanciesGoal(true, WeightBMIRange.Obese, 15, 1.0f, 1.5f, 2.0f));
        singletonPregnanciesObeseWeightGoals.put(16, new PregnanciesGoal(true, WeightBMIRange.Obese, 16, 1.0f, 2.0f, 3.0f));
        singletonPregnanciesObeseWeightGoals.put(17, new PregnanciesGoal(true, WeightBMIRange.Obese, 17, 1.0f, 2.0f, 3.0f));
        singletonPregnanciesObeseWeightGoals.put(18, new PregnanciesGoal(true, WeightBMIRange.Obese, 18, 1.0f, 2.0f, 3.0f));
        singletonPregnanciesObeseWeightGoals.put(19, new PregnanciesGoal(true, WeightBMIRange.Obese, 19, 1.0f, 2.0f, 3.0f));
        singletonPregnanciesObeseWeightGoals.put(20, new PregnanciesGoal(true, WeightBMIRange.Obese, 20, 1.6f, 2.6f, 3.6f));
        singletonPregnanciesObeseWeightGoals.put(21, new PregnanciesGoal(true, WeightBMIRange.Obese, 21, 2.0f, 3.0f, 4.0f));
        singletonPregnanciesObeseWeightGoals.put(22, new PregnanciesGoal(true, WeightBMIRange.Obese, 22, 2.0f, 3.0f, 4.0f));
        singletonPregnanciesObeseWeightGoals.put(23, new PregnanciesGoal(true, WeightBMIRange.Obese, 23, 2.0f, 3.0f, 4.0f));
        singletonPregnanciesObeseWeightGoals.put(24, new PregnanciesGoal(true, WeightBMIRange.Obese, 24, 2.0f, 3.0f, 5.0f));
        singletonPregnanciesObeseWeightGoals.put(25, new PregnanciesGoal(true, WeightBMIRange.Obese, 25, 2.0f, 3.7f, 5.0f));
        singletonPregnanciesObeseWeightGoals.put(26, new PregnanciesGoal(true, WeightBMIRange.Obese, 26, 3.0f, 4.0f, 5.0f));
        singletonPregnanciesObeseWeightGoals.put(27, new PregnanciesGoal(true, WeightBMIRange.Obese, 27, 3.0f, 4.0f, 5.0f));
        singletonPregnanciesObeseWeightGoals.put(28, new PregnanciesGoal(true, WeightBMIRange.Obese, 28, 3.0f, 4.0f, 6.0f));
        singletonPregnanciesObeseWeightGoals.put(29, new PregnanciesGoal(true, WeightBMIRange.Obese, 29, 3.0f, 5.0f, 6.0f));
        singletonPregnanciesObeseWeightGoals.put(30, new PregnanciesGoal(true, WeightBMIRange.Obese, 30, 3.3f, 4.8f, 6.3f));
        singletonPregnanciesObeseWeightGoals.put(31, new PregnanciesGoal(true, WeightBMIRange.Obese, 31, 3.0f, 5.0f, 7.0f));
        singletonPregnanciesObeseWeightGoals.put(32, new PregnanciesGoal(true, WeightBMIRange.Obese, 32, 4.0f, 5.0f, 7.0f));
        singletonPregnanciesObeseWeightGoals.put(33, new PregnanciesGoal(true, WeightBMIRange.Obese, 33, 4.0f, 5.0f, 7.0f));
        singletonPregnanciesObeseWeightGoals.put(34, new PregnanciesGoal(true, WeightBMIRange.Obese, 34, 4.0f, 6.0f, 7.0f));
        singletonPregnanciesObeseWeightGoals.put(35, new PregnanciesGoal(true, WeightBMIRange.Obese, 35, 4.0f, 5.9f, 8.0f));
        singletonPregnanciesObeseWeightGoals.put(36, new PregnanciesGoal(true, WeightBMIRange.Obese, 36, 4.0f, 6.0f, 8.0f));
        singletonPregnanciesObeseWeightGoals.put(37, new PregnanciesGoal(true, WeightBMIRange.Obese, 37, 4.0f, 6.0f, 8.0f));
        singletonPregnanciesObeseWeightGoals.put(38, new PregnanciesGoal(true, WeightBMIRange.Obese, 38, 5.0f, 7.0f, 8.0f));
        singletonPregnanciesObeseWeightGoals.put(39, new PregnanciesGoal(true, WeightBMIRange.Obese, 39, 5.0f, 7.0f, 9.0f));
        // The Obese singleton table ends at 5 to 9 kg with a mid of 7 kg, the smallest week 40
        // band of the singleton tables.
        singletonPregnanciesObeseWeightGoals.put(40, new PregnanciesGoal(true, WeightBMIRange.Obese, 40, 5.0f, 7.0f, 9.0f));

        //Twin NormalWeight pregnancy
        twinPregnanciesNormalWeightGoals = new HashMap<Integer, PregnanciesGoal>();
        // For the same BMI class, twin rows run higher than singleton rows. At week 40
        // NormalWeight, the twin band is 17, 21 and 25 kg, against 12, 14 and 16 kg for a
        // singleton.
        twinPregnanciesNormalWeightGoals.put(1, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 1, 0.1f, 0.3f, 0.4f));
        twinPregnanciesNormalWeightGoals.put(2, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 2, 0.2f, 1.0f, 1.0f));
        twinPregnanciesNormalWeightGoals.put(3, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 3, 0.3f, 1.0f, 1.0f));
        twinPregnanciesNormalWeightGoals.put(4, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 4, 0.4f, 1.0f, 1.0f));
        twinPregnanciesNormalWeightGoals.put(5, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 5, 1.0f, 1.0f, 2.0f));
        twinPregnanciesNormalWeightGoals.put(6, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 6, 1.0f, 2.0f, 2.0f));
        twinPregnanciesNormalWeightGoals.put(7, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 7, 1.0f, 2.0f, 3.0f));
        twinPregnanciesNormalWeightGoals.put(8, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 8, 1.0f, 2.0f, 3.0f));
        twinPregnanciesNormalWeightGoals.put(9, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 9, 1.0f, 2.0f, 4.0f));
        twinPregnanciesNormalWeightGoals.put(10, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 10, 1.0f, 3.0f, 4.0f));
        twinPregnanciesNormalWeightGoals.put(11, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 11, 1.0f, 3.0f, 5.0f));
        twinPregnanciesNormalWeightGoals.put(12, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 12, 1.0f, 3.0f, 5.0f));
        twinPregnanciesNormalWeightGoals.put(13, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 13, 1.4f, 3.4f, 5.4f));
        twinPregnanciesNormalWeightGoals.put(14, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 14, 2.0f, 4.0f, 6.0f));
        twinPregnanciesNormalWeightGoals.put(15, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 15, 3.0f, 5.0f, 7.0f));
        twinPregnanciesNormalWeightGoals.put(16, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 16, 3.0f, 6.0f, 8.0f));
        twinPregnanciesNormalWeightGoals.put(17, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 17, 4.0f, 6.0f, 9.0f));
        twinPregnanciesNormalWeightGoals.put(18, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 18, 5.0f, 7.0f, 10.0f));
        twinPregnanciesNormalWeightGoals.put(19, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 19, 5.0f, 8.0f, 10.0f));
        twinPregnanciesNormalWeightGoals.put(20, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 20, 6.0f, 9.0f, 11.0f));
        twinPregnanciesNormalWeightGoals.put(21, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 21, 7.0f, 9.0f, 12.0f));
        twinPregnanciesNormalWeightGoals.put(22, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 22, 7.0f, 10.0f, 13.0f));
        twinPregnanciesNormalWeightGoals.put(23, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 23, 8.0f, 11.0f, 14.0f));
        twinPregnanciesNormalWeightGoals.put(24, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 24, 9.0f, 12.0f, 15.0f));
        twinPregnanciesNormalWeightGoals.put(25, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 25, 9.0f, 12.0f, 16.0f));
        twinPregnanciesNormalWeightGoals.put(26, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 26, 10.0f, 13.0f, 16.0f));
        twinPregnanciesNormalWeightGoals.put(27, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 27, 10.0f, 14.0f, 17.0f));
        twinPregnanciesNormalWeightGoals.put(28, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 28, 11.0f, 14.0f, 18.0f));
        twinPregnanciesNormalWeightGoals.put(29, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 29, 11.0f, 15.0f, 18.0f));
        twinPregnanciesNormalWeightGoals.put(30, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 30, 12.0f, 15.0f, 19.0f));
        twinPregnanciesNormalWeightGoals.put(31, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 31, 12.0f, 16.0f, 19.0f));
        twinPregnanciesNormalWeightGoals.put(32, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 32, 13.0f, 16.0f, 20.0f));
        twinPregnanciesNormalWeightGoals.put(33, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 33, 14.0f, 17.0f, 21.0f));
        twinPregnanciesNormalWeightGoals.put(34, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 34, 14.0f, 18.0f, 22.0f));
        twinPregnanciesNormalWeightGoals.put(35, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 35, 14.0f, 19.0f, 22.0f));
        twinPregnanciesNormalWeightGoals.put(36, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 36, 15.0f, 19.0f, 22.0f));
        twinPregnanciesNormalWeightGoals.put(37, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 37, 15.0f, 19.0f, 23.0f));
        twinPregnanciesNormalWeightGoals.put(38, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 38, 16.0f, 20.0f, 23.0f));
        twinPregnanciesNormalWeightGoals.put(39, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 39, 16.0f, 20.0f, 24.0f));
        twinPregnanciesNormalWeightGoals.put(40, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 40, 17.0f, 21.0f, 25.0f));

        //Twin OverWeight pregnancy
        twinPregnanciesOverWeightGoals = new HashMap<Integer, PregnanciesGoal>();
        // Weeks 1 and 2 of this table have a low of 0.0 kg.
        twinPregnanciesOverWeightGoals.put(1, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 1, 0.0f, 0.2f, 0.3f));
        twinPregnanciesOverWeightGoals.put(2, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 2, 0.0f, 0.4f, 1.0f));
        twinPregnanciesOverWeightGoals.put(3, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 3, 0.1f, 1.0f, 1.0f));
        twinPregnanciesOverWeightGoals.put(4, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 4, 0.1f, 1.0f, 1.0f));
        twinPregnanciesOverWeightGoals.put(5, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 5, 0.1f, 1.0f, 2.0f));
        twinPregnanciesOverWeightGoals.put(6, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 6, 0.1f, 1.0f, 2.0f));
        twinPregnanciesOverWeightGoals.put(7, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 7, 0.2f, 1.0f, 2.0f));
        twinPregnanciesOverWeightGoals.put(8, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 8, 0.2f, 1.0f, 3.0f));
        twinPregnanciesOverWeightGoals.put(9, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 9, 0.2f, 2.0f, 3.0f));
        twinPregnanciesOverWeightGoals.put(10, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 10, 0.2f, 2.0f, 3.0f));
        twinPregnanciesOverWeightGoals.put(11, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 11, 0.3f, 2.0f, 4.0f));
        twinPregnanciesOverWeightGoals.put(12, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 12, 0.3f, 2.0f, 4.0f));
        twinPregnanciesOverWeightGoals.put(13, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 13, 0.3f, 2.3f, 4.3f));
        twinPregnanciesOverWeightGoals.put(14, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 14, 1.0f, 3.0f, 5.0f));
        twinPregnanciesOverWeightGoals.put(15, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 15, 1.0f, 4.0f, 6.0f));
        twinPregnanciesOverWeightGoals.put(16, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 16, 2.0f, 4.0f, 7.0f));
        twinPregnanciesOverWeightGoals.put(17, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 17, 3.0f, 5.0f, 7.0f));
        twinPregnanciesOverWeightGoals.put(18, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 18, 3.0f, 6.0f, 8.0f));
        twinPregnanciesOverWeightGoals.put(19, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 19, 4.0f, 6.0f, 9.0f));
        twinPregnanciesOverWeightGoals.put(20, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 20, 4.0f, 7.0f, 10.0f));
        twinPregnanciesOverWeightGoals.put(21, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 21, 5.0f, 8.0f, 10.0f));
        twinPregnanciesOverWeightGoals.put(22, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 22, 5.0f, 8.0f, 11.0f));
        twinPregnanciesOverWeightGoals.put(23, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 23, 6.0f, 9.0f, 12.0f));
        twinPregnanciesOverWeightGoals.put(24, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 24, 7.0f, 10.0f, 13.0f));
        twinPregnanciesOverWeightGoals.put(25, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 25, 7.0f, 10.0f, 13.0f));
        twinPregnanciesOverWeightGoals.put(26, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 26, 7.7f, 11.0f, 14.0f));
        twinPregnanciesOverWeightGoals.put(27, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 27, 8.0f, 11.0f, 15.0f));
        twinPregnanciesOverWeightGoals.put(28, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 28, 9.0f, 12.0f, 15.0f));
        twinPregnanciesOverWeightGoals.put(29, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 29, 9.0f, 13.0f, 16.0f));
        twinPregnanciesOverWeightGoals.put(30, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 30, 10.0f, 13.0f, 17.0f));
        twinPregnanciesOverWeightGoals.put(31, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 31, 10.0f, 14.0f, 17.0f));
        twinPregnanciesOverWeightGoals.put(32, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 32, 10.0f, 14.0f, 18.0f));
        twinPregnanciesOverWeightGoals.put(33, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 33, 11.0f, 15.0f, 18.0f));
        twinPregnanciesOverWeightGoals.put(34, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 34, 11.0f, 15.0f, 19.0f));
        twinPregnanciesOverWeightGoals.put(35, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 35, 12.0f, 16.0f, 20.0f));
        twinPregnanciesOverWeightGoals.put(36, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 36, 12.0f, 16.0f, 20.0f));
        twinPregnanciesOverWeightGoals.put(37, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 37, 13.0f, 17.0f, 21.0f));
        twinPregnanciesOverWeightGoals.put(38, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 38, 13.0f, 17.0f, 21.0f));
        twinPregnanciesOverWeightGoals.put(39, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 39, 14.0f, 18.0f, 22.0f));
        twinPregnanciesOverWeightGoals.put(40, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 40, 14.0f, 18.0f, 23.0f));


        //Twin Obese pregnancy
        twinPregnanciesObeseWeightGoals = new HashMap<Integer, PregnanciesGoal>();
        // The twin Obese table ends with weeks 39 and 40 both at 11, 15 and 19 kg, so the band
        // does not move in the last week.
        twinPregnanciesObeseWeightGoals.put(1, new PregnanciesGoal(true, WeightBMIRange.Obese, 1, 0.1f, 0.2f, 0.3f));
        twinPregnanciesObeseWeightGoals.put(2, new PregnanciesGoal(true, WeightBMIRange.Obese, 2, 0.1f, 0.4f, 1.0f));
        twinPregnanciesObeseWeightGoals.put(3, new PregnanciesGoal(true, WeightBMIRange.Obese, 3, 0.2f, 1.0f, 1.0f));
        twinPregnanciesObeseWeightGoals.put(4, new PregnanciesGoal(true, WeightBMIRange.Obese, 4, 0.3f, 1.0f, 1.0f));
        twinPregnanciesObeseWeightGoals.put(5, new PregnanciesGoal(true, WeightBMIRange.Obese, 5, 0.3f, 1.0f, 1.0f));
        twinPregnanciesObeseWeightGoals.put(6, new PregnanciesGoal(true, WeightBMIRange.Obese, 6, 0.4f, 1.0f, 2.0f));
        twinPregnanciesObeseWeightGoals.put(7, new PregnanciesGoal(true, WeightBMIRange.Obese, 7, 0.5f, 1.0f, 2.0f));
        twinPregnanciesObeseWeightGoals.put(8, new PregnanciesGoal(true, WeightBMIRange.Obese, 8, 1.0f, 1.0f, 2.0f));
        twinPregnanciesObeseWeightGoals.put(9, new PregnanciesGoal(true, WeightBMIRange.Obese, 9, 1.0f, 2.0f, 3.0f));
        twinPregnanciesObeseWeightGoals.put(10, new PregnanciesGoal(true, WeightBMIRange.Obese, 10, 1.0f, 2.0f, 3.0f));
        twinPregnanciesObeseWeightGoals.put(11, new PregnanciesGoal(true, WeightBMIRange.Obese, 11, 1.0f, 2.0f, 3.0f));
        twinPregnanciesObeseWeightGoals.put(12, new PregnanciesGoal(true, WeightBMIRange.Obese, 12, 1.0f, 2.0f, 4.0f));
        twinPregnanciesObeseWeightGoals.put(13, new PregnanciesGoal(true, WeightBMIRange.Obese, 13, 1.0f, 2.0f, 4.0f));
        twinPregnanciesObeseWeightGoals.put(14, new PregnanciesGoal(true, WeightBMIRange.Obese, 14, 1.0f, 3.0f, 4.0f));
        twinPregnanciesObeseWeightGoals.put(15, new PregnanciesGoal(true, WeightBMIRange.Obese, 15, 2.0f, 3.0f, 5.0f));
        twinPregnanciesObeseWeightGoals.put(16, new PregnanciesGoal(true, WeightBMIRange.Obese, 16, 2.0f, 4.0f, 6.0f));
        twinPregnanciesObeseWeightGoals.put(17, new PregnanciesGoal(true, WeightBMIRange.Obese, 17, 2.0f, 4.0f, 6.0f));
        twinPregnanciesObeseWeightGoals.put(18, new PregnanciesGoal(true, WeightBMIRange.Obese, 18, 2.0f, 5.0f, 7.0f));
        twinPregnanciesObeseWeightGoals.put(19, new PregnanciesGoal(true, WeightBMIRange.Obese, 19, 3.0f, 5.0f, 7.0f));
        twinPregnanciesObeseWeightGoals.put(20, new PregnanciesGoal(true, WeightBMIRange.Obese, 20, 3.0f, 5.0f, 8.0f));
        twinPregnanciesObeseWeightGoals.put(21, new PregnanciesGoal(true, WeightBMIRange.Obese, 21, 3.0f, 6.0f, 8.0f));
        twinPregnanciesObeseWeightGoals.put(22, new PregnanciesGoal(true, WeightBMIRange.Obese, 22, 4.0f, 6.0f, 9.0f));
        twinPregnanciesObeseWeightGoals.put(23, new PregnanciesGoal(true, WeightBMIRange.Obese, 23, 4.0f, 7.0f, 10.0f));
        twinPregnanciesObeseWeightGoals.put(24, new PregnanciesGoal(true, WeightBMIRange.Obese, 24, 4.0f, 7.0f, 10.0f));
        twinPregnanciesObeseWeightGoals.put(25, new PregnanciesGoal(true, WeightBMIRange.Obese, 25, 5.0f, 8.0f, 11.0f));
        twinPregnanciesObeseWeightGoals.put(26, new PregnanciesGoal(true, WeightBMIRange.Obese, 26, 5.0f, 8.0f, 11.0f));
        twinPregnanciesObeseWeightGoals.put(27, new PregnanciesGoal(true, WeightBMIRange.Obese, 27, 5.0f, 9.0f, 12.0f));
        twinPregnanciesObeseWeightGoals.put(28, new PregnanciesGoal(true, WeightBMIRange.Obese, 28, 6.0f, 9.0f, 13.0f));
        twinPregnanciesObeseWeightGoals.put(29, new PregnanciesGoal(true, WeightBMIRange.Obese, 29, 6.0f, 10.0f, 13.0f));
        twinPregnanciesObeseWeightGoals.put(30, new PregnanciesGoal(true, WeightBMIRange.Obese, 30, 7.0f, 10.0f, 14.0f));
        twinPregnanciesObeseWeightGoals.put(31, new PregnanciesGoal(true, WeightBMIRange.Obese, 31, 7.0f, 11.0f, 14.0f));
        twinPregnanciesObeseWeightGoals.put(32, new PregnanciesGoal(true, WeightBMIRange.Obese, 32, 8.0f, 11.0f, 15.0f));
        twinPregnanciesObeseWeightGoals.put(33, new PregnanciesGoal(true, WeightBMIRange.Obese, 33, 8.0f, 12.0f, 15.0f));
        twinPregnanciesObeseWeightGoals.put(34, new PregnanciesGoal(true, WeightBMIRange.Obese, 34, 9.0f, 12.0f, 16.0f));
        twinPregnanciesObeseWeightGoals.put(35, new PregnanciesGoal(true, WeightBMIRange.Obese, 35, 9.0f, 13.0f, 16.0f));
        twinPregnanciesObeseWeightGoals.put(36, new PregnanciesGoal(true, WeightBMIRange.Obese, 36, 10.0f, 13.0f, 17.0f));
        twinPregnanciesObeseWeightGoals.put(37, new PregnanciesGoal(true, WeightBMIRange.Obese, 37, 10.0f, 14.0f, 17.0f));
        twinPregnanciesObeseWeightGoals.put(38, new PregnanciesGoal(true, WeightBMIRange.Obese, 38, 10.0f, 14.0f, 18.0f));
        twinPregnanciesObeseWeightGoals.put(39, new PregnanciesGoal(true, WeightBMIRange.Obese, 39, 11.0f, 15.0f, 19.0f));
        twinPregnanciesObeseWeightGoals.put(40, new PregnanciesGoal(true, WeightBMIRange.Obese, 40, 11.0f, 15.0f, 19.0f));




    }

}
