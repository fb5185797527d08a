/*
 * Stores weekly pregnancy weight-gain targets, each a low, mid and high value for one week, and
 * finds the one that fits a BMI value, a singleton-or-twin choice and a week number. Seven static
 * HashMaps keyed by week hold the targets. One of three init methods builds all seven, and each
 * run replaces the maps the previous run left; clearPregnanciesGoal empties them and sets them to
 * null. The static getWeightBMIRange compares the BMI with the WeightBMIRange bounds to choose a
 * map, then clamps the week into 1 to 40 before reading it. Any lookup that reaches a map needs an
 * init call first, and another after every clear.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.model;

import java.util.HashMap;
import com.obbetia.connect.healthmanager.core.util.Utilities;

/**
 * Pregnancies Goal.
 * <p>
 * This class is a model for the gain to be achieved according to the week of pregnancy and the woman's BMI range.
 */
// Static goal tables for singleton and twin pregnancies, keyed by week and split by BMI weight range.
/**
 * Pregnancy weight goal for one week, with the static lookup of goals by
 * weight BMI range and week.
 */
/**
 * For weight gain during pregnancy(1-40 weeks)
 */
public class PregnanciesGoal {

    /**
     * Goals for a single baby when the BMI is under 18.5, keyed by week 1 to 40. Like the six maps
     * below it, it is null until an init method assigns a freshly built map, and it becomes null
     * again after clearPregnanciesGoal. No twin map exists for this band, so the lookup answers
     * twins under 18.5 with null instead of reading any table.
     */
    private static HashMap<Integer, PregnanciesGoal> singletonPregnanciesUnderWeightGoals;
    //*************** Pregnancies Goal Series *******************
    private static HashMap<Integer, PregnanciesGoal> singletonPregnanciesNormalWeightGoals;
    /**
     * Singleton goals for BMI 25 to 29.99 inclusive, the OverWeight bounds the lookup compares
     * against. The map is read only through getWeightBMIRange, which clamps a week outside 1 to 40
     * to the first or last entry before reading it.
     */
    private static HashMap<Integer, PregnanciesGoal> singletonPregnanciesOverWeightGoals;
    /**
     * Singleton goals for a BMI of 30 or more. The lookup checks only the Obese lower bound, so a
     * very large BMI still lands in this map.
     */
    private static HashMap<Integer, PregnanciesGoal> singletonPregnanciesObeseWeightGoals;
    /**
     * Twin goals for BMI 18.5 to 24.99 inclusive. The lookup reaches this map when its flag
     * argument is false, which the babiesCount overload produces for any count other than one.
     */
    private static HashMap<Integer, PregnanciesGoal> twinPregnanciesNormalWeightGoals;
    /**
     * Twin goals for the OverWeight band, BMI 25 to 29.99 inclusive. It is built and replaced
     * together with the other six maps by whichever init method ran last.
     */
    private static HashMap<Integer, PregnanciesGoal> twinPregnanciesOverWeightGoals;
    /**
     * Twin goals for a BMI of 30 or more. All seven maps are plain static fields with no
     * synchronization, so callers must order the init, lookup and clear calls themselves.
     */
    private static HashMap<Integer, PregnanciesGoal> twinPregnanciesObeseWeightGoals;

    /**
     * weight classification according to bmi index
     */
    /**
     * BMI ranges of the woman, each with its lower and upper BMI bound.
     */
	/**
	 * BMI ranges used to choose the goal table.
	 */
    /**
     * BMI Weight ranges
     */
    public enum WeightBMIRange {
        /**
         * In the lookup both ends of a band are inclusive, so 18.5 and 24.99 count as NormalWeight
         * and 25 counts as OverWeight. The lookup never reads UnderWeight's own bounds; anything
         * below NormalWeight's 18.5 is treated as under weight. A value between two bands, such as
         * 24.995 or 29.995, passes no range test there and the lookup returns null. Example: BMI
         * 27.3 is at least 25 and at most 29.99, so the OverWeight tables are used.
         */
        UnderWeight(-9999.99f, 18.49f), NormalWeight(18.5f, 24.99f), OverWeight(25f, 29.99f), Obese(30f, 99999.99f);

        /**
         * Lower inclusive bound of the band. The field is not final and enum constants are shared,
         * so any code that can reach the field and assigns a new value changes the band for every
         * later caller.
         */
        float minWeight;
        /**
         * Upper inclusive bound. The lookup compares against it only for NormalWeight and
         * OverWeight, because the Obese test checks its lower bound alone.
         */
        float maxWeight;

        /**
         * The two assignments are independent, so their order does not matter. No check enforces
         * minWeight <= maxWeight, though each constant declared here satisfies it.
         */
        WeightBMIRange(float minWeight, float maxWeight) {
            this.maxWeight = maxWeight;
            this.minWeight = minWeight;
        }

        /**
         * getWeightBMIRange uses this as the inclusive top of a band: 24.99 for NormalWeight and
         * 29.99 for OverWeight.
         */
        public float getMaxWeight() {
            return this.maxWeight;
        }

        /**
         * Used as the inclusive bottom of a band. NormalWeight's 18.5 also serves as the cut-off
         * below which the lookup picks the under-weight table.
         */
        public float getMinWeight() {
            return minWeight;
        }
    }

    //static weight classification(according to bmi index)
    private WeightBMIRange weightBMIRange;
    //which week of the whole pregnancy days
    private int weekDay;
    /**
     * The three targets for the week, in kilograms per the note beside them. getLow and getMid
     * return low and mid as stored. getHigh adds 0.1 when low equals high, so a caller does not
     * get a zero-width band.
     */
    private float low, mid, high; //low mid high goal value(kg)
    /**
     * Set once by the constructor from its first argument. The static lookup chooses tables by its
     * own argument and does not read this field.
     */
    private boolean isSingletonPregnancies;
    /**
     * Holds the week numbers 13 and 27. The array is public, static and not final, so any caller
     * can replace it or change its elements, and every later reader sees the change.
     */
    public static int[] week13And27 = {13, 27};

    /**
     * Builds a one-line description through the getters, so high appears after getHigh's
     * adjustment: a goal stored as 0.2, 0.2, 0.2 prints high as about 0.3. The BMI range is not
     * part of the text.
     */
    @Override
    public String toString() {
        return "isSingletonPregnancies = " + isSingletonPregnancies() + ", low = " + getLow() + ", mid = " + getMid() + ", high = " + getHigh() + ", weekDay = " + getWeekDay();
    }

    /**
     * Stores each argument as given through the private setters, with no range or ordering checks.
     * After construction nothing in this class changes the fields, so a goal already handed to a
     * caller keeps its values when the maps are cleared or rebuilt. The init methods pass the same
     * week number as the map key they put it under.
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
        // The singleton NormalWeight map stands in as the marker for all seven maps. When it is
        // null the method returns at once, so a call before any init, or a second call in a row,
        // does nothing. The check relies on the seven maps being built and dropped together, which
        // every init method and this method do.
        if (singletonPregnanciesNormalWeightGoals == null)
            return;
        //clear
        singletonPregnanciesUnderWeightGoals.clear();
        // Entries are removed before the references are dropped. Goal objects already handed to
        // callers stay usable, because clearing a map removes only its entries, not the objects
        // they point to.
        singletonPregnanciesNormalWeightGoals.clear();
        singletonPregnanciesOverWeightGoals.clear();
        singletonPregnanciesObeseWeightGoals.clear();
        twinPregnanciesNormalWeightGoals.clear();
        twinPregnanciesOverWeightGoals.clear();
        twinPregnanciesObeseWeightGoals.clear();
        //reset
        singletonPregnanciesUnderWeightGoals = null;
        // After this reset, a lookup that reaches any of these maps dereferences null and throws
        // NullPointerException until an init method runs again. Paths that return early, such as
        // twins under 18.5 or a NaN BMI, still return null.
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
        // Each put uses the week as both the key and the constructor argument, followed by low,
        // mid and high. Every map receives weeks 1 to 40, so the lookup's in-range null branch
        // never runs with these tables. Values here move in coarse steps, often whole kilograms,
        // unlike the two decimal variants. Calling this after another init method replaces all
        // seven maps.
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
        // Week 13 for an under-weight singleton is 1.0, 1.0, 2.0. Low differs from high, so
        // getHigh returns 2.0 unchanged even though low and mid are equal.
        singletonPregnanciesUnderWeightGoals.put(13, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 13, 1.0f, 1.0f, 2.0f));
        singletonPregnanciesUnderWeightGoals.put(14, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 14, 1.0f, 2.0f, 3.0f));
        singletonPregnanciesUnderWeightGoals.put(15, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 15, 1.5f, 2.5f, 3.5f));
        singletonPregnanciesUnderWeightGoals.put(16, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 16, 2.0f, 3.0f, 4.0f));
        singletonPregnanciesUnderWeightGoals.put(17, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 17, 2.4f, 4.0f, 5.0f));
        singletonPregnanciesUnderWeightGoals.put(18, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 18, 3.0f, 4.0f, 5.0f));
        singletonPregnanciesUnderWeightGoals.put(19, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 19, 3.0f, 5.0f, 6.0f));
        // Low 3.7 and high 6.4 equal the week-20 ends in both decimal variants. Only mid differs:
        // 5.0 here against 5.05 in initPregnanciesGoalDecimal and 5.1 in
        // initPregnanciesGoalDecimalOne.
        singletonPregnanciesUnderWeightGoals.put(20, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 20, 3.7f, 5.0f, 6.4f));
        singletonPregnanciesUnderWeightGoals.put(21, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 21, 4.0f, 6.0f, 7.0f));
        singletonPregnanciesUnderWeightGoals.put(22, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 22, 5.0f, 6.0f, 8.0f));
        singletonPregnanciesUnderWeightGoals.put(23, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 23, 5.0f, 7.0f, 8.0f));
        singletonPregnanciesUnderWeightGoals.put(24, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 24, 5.0f, 7.0f, 9.0f));
        // Week 25 stores 5.9, 7.6, 9.3, the same three values the two decimal init methods store
        // for this week. Switching among the three init methods leaves this week's under-weight
        // singleton goal unchanged.
        singletonPregnanciesUnderWeightGoals.put(25, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 25, 5.9f, 7.6f, 9.3f));
        singletonPregnanciesUnderWeightGoals.put(26, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 26, 6.0f, 8.0f, 10.0f));
        singletonPregnanciesUnderWeightGoals.put(27, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 27, 7.0f, 9.0f, 10.0f));
        singletonPregnanciesUnderWeightGoals.put(28, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 28, 7.0f, 9.0f, 11.0f));
        singletonPregnanciesUnderWeightGoals.put(29, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 29, 8.0f, 10.0f, 12.0f));
        // The week-30 low of 8.1 equals the week-30 low in both decimal variants. Mid and high
        // here are rounder than theirs.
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
        // Week 40 also answers any week above 40. The lookup finds no key for, say, 43 and falls
        // back to get(40), giving 13.0, 15.0, 18.0 for an under-weight singleton.
        singletonPregnanciesUnderWeightGoals.put(40, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 40, 13.0f, 15.0f, 18.0f));

        //single NormalWeight pregnancy(normal body status before pregnancy)
        singletonPregnanciesNormalWeightGoals = new HashMap<Integer, PregnanciesGoal>();
        // Low, mid and high are all 0.2, so getHigh reports about 0.3 (0.2 + 0.1) for this week
        // while the stored high stays 0.2.
        singletonPregnanciesNormalWeightGoals.put(1, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 1, 0.2f, 0.2f, 0.2f));
        singletonPregnanciesNormalWeightGoals.put(2, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 2, 0.3f, 0.4f, 0.4f));
        singletonPregnanciesNormalWeightGoals.put(3, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 3, 0.5f, 1.0f, 1.0f));
        singletonPregnanciesNormalWeightGoals.put(4, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 4, 1.0f, 0.7f, 1.0f));
        // Weeks 5 to 7 store 1.0 for all three values, so getHigh returns 1.1 for each. A caller
        // reading getHigh sees a 0.1-wide band here rather than a single value.
        singletonPregnanciesNormalWeightGoals.put(5, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 5, 1.0f, 1.0f, 1.0f));
        singletonPregnanciesNormalWeightGoals.put(6, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 6, 1.0f, 1.0f, 1.0f));
        singletonPregnanciesNormalWeightGoals.put(7, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 7, 1.0f, 1.0f, 1.0f));
        singletonPregnanciesNormalWeightGoals.put(8, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 8, 1.0f, 1.4f, 2.0f));
        singletonPregnanciesNormalWeightGoals.put(9, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 9, 1.0f, 2.0f, 2.0f));
        // Weeks 10 and 11 store 2.0 three times, so getHigh gives 2.1 for both weeks.
        singletonPregnanciesNormalWeightGoals.put(10, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 10, 2.0f, 2.0f, 2.0f));
        singletonPregnanciesNormalWeightGoals.put(11, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 11, 2.0f, 2.0f, 2.0f));
        singletonPregnanciesNormalWeightGoals.put(12, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 12, 2.0f, 2.1f, 2.0f));
        singletonPregnanciesNormalWeightGoals.put(13, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 13, 2.05f, 2.0f, 2.5f));
        // Week 14 stores 2.4, 2.7, 3.0, identical in all three init methods, so choosing a
        // different init method does not change this week.
        singletonPregnanciesNormalWeightGoals.put(14, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 14, 2.4f, 2.7f, 3.0f));
        singletonPregnanciesNormalWeightGoals.put(15, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 15, 3.0f, 3.0f, 3.5f));
        singletonPregnanciesNormalWeightGoals.put(16, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 16, 3.1f, 4.0f, 4.0f));
        singletonPregnanciesNormalWeightGoals.put(17, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 17, 3.0f, 4.0f, 4.5f));
        singletonPregnanciesNormalWeightGoals.put(18, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 18, 3.8f, 4.4f, 5.0f));
        singletonPregnanciesNormalWeightGoals.put(19, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 19, 4.0f, 5.0f, 5.5f));
        // Week 20 low 4.5 and high 6.0 match both decimal variants; their mids are 5.25 and 5.3
        // against 5.0 here.
        singletonPregnanciesNormalWeightGoals.put(20, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 20, 4.5f, 5.0f, 6.0f));
        singletonPregnanciesNormalWeightGoals.put(21, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 21, 5.0f, 6.0f, 6.5f));
        singletonPregnanciesNormalWeightGoals.put(22, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 22, 5.2f, 6.1f, 7.0f));
        singletonPregnanciesNormalWeightGoals.put(23, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 23, 6.0f, 7.0f, 7.5f));
        singletonPregnanciesNormalWeightGoals.put(24, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 24, 5.9f, 7.0f, 8.0f));
        singletonPregnanciesNormalWeightGoals.put(25, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 25, 6.0f, 7.0f, 8.5f));
        // Week 26 stores 6.6, 7.8, 9.0, identical in all three init methods.
        singletonPregnanciesNormalWeightGoals.put(26, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 26, 6.6f, 7.8f, 9.0f));
        singletonPregnanciesNormalWeightGoals.put(27, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 27, 7.0f, 8.0f, 9.5f));
        singletonPregnanciesNormalWeightGoals.put(28, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 28, 7.3f, 9.0f, 10.0f));
        singletonPregnanciesNormalWeightGoals.put(29, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 29, 8.0f, 9.0f, 11.0f));
        // Week 30 stores 8.0, 9.5, 11.0, again identical in all three init methods, so a
        // normal-weight singleton at week 30 gets the same goal whichever method ran last.
        singletonPregnanciesNormalWeightGoals.put(30, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 30, 8.0f, 9.5f, 11.0f));
        singletonPregnanciesNormalWeightGoals.put(31, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 31, 8.0f, 10.0f, 12.0f));
        singletonPregnanciesNormalWeightGoals.put(32, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 32, 8.7f, 10.0f, 12.0f));
        singletonPregnanciesNormalWeightGoals.put(33, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 33, 9.0f, 11.0f, 13.0f));
        singletonPregnanciesNormalWeightGoals.put(34, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 34, 9.4f, 11.0f, 13.0f));
        singletonPregnanciesNormalWeightGoals.put(35, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 35, 10.0f, 12.0f, 14.0f));
        // Week 36 is 10.0, 12.0, 14.0 here. The decimal variants hold 10.1 for the low and keep
        // 14.0 as the high.
        singletonPregnanciesNormalWeightGoals.put(36, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 36, 10.0f, 12.0f, 14.0f));
        singletonPregnanciesNormalWeightGoals.put(37, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 37, 10.0f, 12.0f, 15.0f));
        singletonPregnanciesNormalWeightGoals.put(38, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 38, 11.0f, 13.0f, 15.0f));
        singletonPregnanciesNormalWeightGoals.put(39, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 39, 11.0f, 13.0f, 16.0f));
        // Week 40 for a normal-weight singleton is 12.0, 14.0, 16.0, and any week above 40 in this
        // band resolves to this entry. The decimal variants end this table at 11.5 low and 16.0
        // high instead.
        singletonPregnanciesNormalWeightGoals.put(40, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 40, 12.0f, 14.0f, 16.0f));


        //single OverWeight pregnancy
        singletonPregnanciesOverWeightGoals = new HashMap<Integer, PregnanciesGoal>();
        // Over-weight singleton table, BMI 25 to 29.99. Week 1 stores 0.1, 0.1, 0.2. Low equals
        // mid but not high, so getHigh leaves 0.2 as it is.
        singletonPregnanciesOverWeightGoals.put(1, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 1, 0.1f, 0.1f, 0.2f));
        singletonPregnanciesOverWeightGoals.put(2, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 2, 0.1f, 0.3f, 0.4f));
        singletonPregnanciesOverWeightGoals.put(3, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 3, 0.2f, 0.4f, 1.0f));
        singletonPregnanciesOverWeightGoals.put(4, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 4, 0.2f, 1.0f, 1.0f));
        // Week 5 stores 1.0 three times, so getHigh returns 1.1 for it.
        singletonPregnanciesOverWeightGoals.put(5, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 5, 1.0f, 1.0f, 1.0f));
        singletonPregnanciesOverWeightGoals.put(6, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 6, 0.3f, 1.0f, 1.0f));
        singletonPregnanciesOverWeightGoals.put(7, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 7, 0.4f, 1.0f, 1.0f));
        singletonPregnanciesOverWeightGoals.put(8, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 8, 0.5f, 1.0f, 2.0f));
        singletonPregnanciesOverWeightGoals.put(9, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 9, 1.0f, 1.0f, 2.0f));
        // Week 10 mid 1.3 matches the week-10 mid of both decimal variants. Low and high are
        // rounder here, 1.0 and 2.0.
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
        // Week 20 low 2.4 and high 4.9 match the week-20 ends of both decimal variants. The mid
        // differs: 4.0 here, 3.65 and 3.7 there.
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
        // Week 30 is 4.7, 6.0, 8.2. The decimal variants keep the same low and high, 4.7 and 8.2,
        // with mids of 6.45 and 6.5.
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
        // Week 40 for an over-weight singleton is 7.0, 9.0, 12.0. The lookup also returns it for
        // weeks past 40.
        singletonPregnanciesOverWeightGoals.put(40, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 40, 7.0f, 9.0f, 12.0f));


        //single Obese pregnancy
        singletonPregnanciesObeseWeightGoals = new HashMap<Integer, PregnanciesGoal>();
        // Obese singleton table, BMI 30 and up. Week 1 has a low of 0.0, so a zero low is a real
        // stored target, not a sign of a missing entry.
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
        // Week 15 mid 1.5 equals the week-15 mid of both decimal variants. Their lows are 0.75 and
        // 0.8 against 1.0 here.
        singletonPregnanciesObeseWeightGoals.put(15, new PregnanciesGoal(true, WeightBMIRange.Obese, 15, 1.0f, 1.5f, 2.0f));
        singletonPregnanciesObeseWeightGoals.put(16, new PregnanciesGoal(true, WeightBMIRange.Obese, 16, 1.0f, 2.0f, 3.0f));
        singletonPregnanciesObeseWeightGoals.put(17, new PregnanciesGoal(true, WeightBMIRange.Obese, 17, 1.0f, 2.0f, 3.0f));
        singletonPregnanciesObeseWeightGoals.put(18, new PregnanciesGoal(true, WeightBMIRange.Obese, 18, 1.0f, 2.0f, 3.0f));
        singletonPregnanciesObeseWeightGoals.put(19, new PregnanciesGoal(true, WeightBMIRange.Obese, 19, 1.0f, 2.0f, 3.0f));
        // Week 20 stores 1.6, 2.6, 3.6, matching both decimal variants exactly.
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
        // Week 30 stores 3.3, 4.8, 6.3, also the same in both decimal variants.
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
        // Week 40 for an obese singleton is 5.0, 7.0, 9.0, identical in all three init methods.
        singletonPregnanciesObeseWeightGoals.put(40, new PregnanciesGoal(true, WeightBMIRange.Obese, 40, 5.0f, 7.0f, 9.0f));

        //Twin NormalWeight pregnancy
        twinPregnanciesNormalWeightGoals = new HashMap<Integer, PregnanciesGoal>();
        // Twin table for BMI 18.5 to 24.99. The lookup reaches it when called with false, or
        // through the babiesCount overload with any count other than 1. Week 1 holds 0.1, 0.3,
        // 0.4, so the first-week twin band is wider than the singleton one.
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
        // Week 13 twin normal weight is 1.4, 3.4, 5.4, the same in all three init methods.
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
        // Week 40 twin normal weight is 17.0, 21.0, 25.0, the largest goal this method builds. The
        // lookup returns it for any week past 40 in this band.
        twinPregnanciesNormalWeightGoals.put(40, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 40, 17.0f, 21.0f, 25.0f));

        //Twin OverWeight pregnancy
        twinPregnanciesOverWeightGoals = new HashMap<Integer, PregnanciesGoal>();
        // Twin over-weight table, BMI 25 to 29.99. Weeks 1 and 2 store a low of 0.0, so getLow can
        // return zero for an early twin week.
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
        // Week 13 stores 0.3, 2.3, 4.3, the same in all three init methods.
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
        // The week-26 low of 7.7 matches the week-26 low in both decimal variants. Mid and high
        // here are 11.0 and 14.0, against 10.9 and 14.1 there.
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
        // Week 40 twin over weight is 14.0, 18.0, 23.0.
        twinPregnanciesOverWeightGoals.put(40, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 40, 14.0f, 18.0f, 23.0f));


        //Twin Obese pregnancy
        twinPregnanciesObeseWeightGoals = new HashMap<Integer, PregnanciesGoal>();
        // Twin obese table, BMI 30 and above. With no twin table below 18.5, this and the two
        // preceding maps are the only twin tables.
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
        // Week 40 twin obese is 11.0, 15.0, 19.0. Weeks 39 and 40 share these values, so a week
        // clamped down from above 40 reads the same goal as week 39.
        twinPregnanciesObeseWeightGoals.put(40, new PregnanciesGoal(true, WeightBMIRange.Obese, 40, 11.0f, 15.0f, 19.0f));




    }

    /**
     * Builds the same seven maps as initPregnanciesGoal, with five-place values that follow
     * straight lines between a few anchor weeks, as the worked rows below show. Singleton columns
     * rise from week 1 to week 13, where week 1 is one thirteenth of week 13, then by a new weekly
     * step to week 40. Twin columns have three segments: weeks 1 to 13, 13 to 26 and 26 to 40.
     * Calling this replaces the maps any earlier init left.
     */
    static public void initPregnanciesGoalDecimal (){

        singletonPregnanciesUnderWeightGoals = new HashMap<Integer, PregnanciesGoal>();
        // Under-weight singleton, weeks 1 to 13: each week adds 0.04769, 0.11385 and 0.18 to low,
        // mid and high, so week 13 reaches 0.62, 1.48 and 2.34. For example, 13 × 0.04769 =
        // 0.61997, about 0.62.
        singletonPregnanciesUnderWeightGoals.put(1, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,1,0.04769f, 0.11385f,  0.18f));
        singletonPregnanciesUnderWeightGoals.put(2, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,2,0.09538f, 0.22769f,  0.36f));
        singletonPregnanciesUnderWeightGoals.put(3, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,3,0.14308f, 0.34154f,  0.54f));
        singletonPregnanciesUnderWeightGoals.put(4, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,4,0.19077f, 0.45538f,  0.72f));
        singletonPregnanciesUnderWeightGoals.put(5, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,5,0.23846f, 0.56923f,  0.90f));
        singletonPregnanciesUnderWeightGoals.put(6, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,6,0.28615f, 0.68308f,  1.08f));
        singletonPregnanciesUnderWeightGoals.put(7, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,7,0.33385f, 0.79692f,  1.26f));
        singletonPregnanciesUnderWeightGoals.put(8, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,8,0.38154f, 0.91077f,  1.44f));
        singletonPregnanciesUnderWeightGoals.put(9, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,9,0.42923f, 1.02462f,  1.62f));
        singletonPregnanciesUnderWeightGoals.put(10, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,10,0.47692f, 1.13846f,  1.80f));
        singletonPregnanciesUnderWeightGoals.put(11, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,11,0.52462f, 1.25231f,  1.98f));
        singletonPregnanciesUnderWeightGoals.put(12, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,12,0.57231f, 1.36615f,  2.16f));
        singletonPregnanciesUnderWeightGoals.put(13, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,13,0.62f, 1.48f,  2.34f));
        // From week 13 on the weekly steps become 0.44, 0.51 and 0.58, so week 14 = 0.62 + 0.44 =
        // 1.06, 1.48 + 0.51 = 1.99 and 2.34 + 0.58 = 2.92.
        singletonPregnanciesUnderWeightGoals.put(14, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,14,1.06f, 1.99f,  2.92f));
        singletonPregnanciesUnderWeightGoals.put(15, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,15,1.5f, 2.5f,  3.5f));

        singletonPregnanciesUnderWeightGoals.put(16, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,16,1.94f, 3.01f,  4.08f));
        singletonPregnanciesUnderWeightGoals.put(17, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,17,2.38f, 3.52f,  4.66f));
        singletonPregnanciesUnderWeightGoals.put(18, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,18,2.82f, 4.03f,  5.24f));
        singletonPregnanciesUnderWeightGoals.put(19, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,19,3.26f, 4.54f,  5.82f));
        singletonPregnanciesUnderWeightGoals.put(20, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,20,3.7f, 5.05f,  6.4f));
        singletonPregnanciesUnderWeightGoals.put(21, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,21,4.14f, 5.56f,  6.98f));
        singletonPregnanciesUnderWeightGoals.put(22, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,22,4.58f, 6.07f,  7.56f));
        singletonPregnanciesUnderWeightGoals.put(23, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,23,5.02f, 6.58f,  8.14f));
        singletonPregnanciesUnderWeightGoals.put(24, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,24,5.46f, 7.09f,  8.72f));
        // Week 25 lies twelve steps past week 13: 0.62 + 12 × 0.44 = 5.9, 1.48 + 12 × 0.51 = 7.6
        // and 2.34 + 12 × 0.58 = 9.3.
        singletonPregnanciesUnderWeightGoals.put(25, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,25,5.9f, 7.6f,  9.3f));
        singletonPregnanciesUnderWeightGoals.put(26, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,26,6.34f, 8.11f,  9.88f));
        singletonPregnanciesUnderWeightGoals.put(27, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,27,6.78f, 8.62f,  10.46f));
        singletonPregnanciesUnderWeightGoals.put(28, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,28,7.22f, 9.13f,  11.04f));
        singletonPregnanciesUnderWeightGoals.put(29, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,29,7.66f, 9.64f,  11.62f));
        singletonPregnanciesUnderWeightGoals.put(30, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,30,8.1f, 10.15f,  12.2f));
        singletonPregnanciesUnderWeightGoals.put(31, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,31,8.54f, 10.66f,  12.78f));
        // Week 32 is 19 steps past week 13: 0.62 + 19 × 0.44 = 8.98 for the low.
        singletonPregnanciesUnderWeightGoals.put(32, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,32,8.98f, 11.17f,  13.36f));
        singletonPregnanciesUnderWeightGoals.put(33, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,33,9.42f, 11.68f,  13.94f));
        singletonPregnanciesUnderWeightGoals.put(34, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,34,9.86f, 12.19f,  14.52f));
        singletonPregnanciesUnderWeightGoals.put(35, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,35,10.3f, 12.7f,  15.1f));
        singletonPregnanciesUnderWeightGoals.put(36, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,36,10.74f, 13.21f,  15.68f));
        singletonPregnanciesUnderWeightGoals.put(37, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,37,11.18f, 13.72f,  16.26f));
        singletonPregnanciesUnderWeightGoals.put(38, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,38,11.62f, 14.23f,  16.84f));
        singletonPregnanciesUnderWeightGoals.put(39, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,39,12.06f, 14.74f,  17.42f));
        // Week 40 closes the second segment: 0.62 + 27 × 0.44 = 12.5, 1.48 + 27 × 0.51 = 15.25 and
        // 2.34 + 27 × 0.58 = 18.0.
        singletonPregnanciesUnderWeightGoals.put(40, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.UnderWeight,40,12.5f, 15.25f,  18.0f));

        singletonPregnanciesNormalWeightGoals = new HashMap<Integer,PregnanciesGoal>();
        // Normal-weight singleton, weeks 1 to 13: steps of 0.15769, 0.175 and 0.19231 reach 2.05,
        // 2.275 and 2.5 at week 13. For example, 2.5 / 13 = 0.19231.
        singletonPregnanciesNormalWeightGoals.put(1, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,1,0.15769f,  0.175f,  0.19231f));
        singletonPregnanciesNormalWeightGoals.put(2, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,2,0.31538f,  0.35f,  0.38462f));
        singletonPregnanciesNormalWeightGoals.put(3, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,3,0.47308f,  0.525f,  0.57692f));
        singletonPregnanciesNormalWeightGoals.put(4, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,4,0.63077f, 0.7f,  0.76923f));
        singletonPregnanciesNormalWeightGoals.put(5, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,5,0.78846f, 0.875f,  0.96154f));
        singletonPregnanciesNormalWeightGoals.put(6, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,6,0.94615f,  1.05f,  1.15385f));
        singletonPregnanciesNormalWeightGoals.put(7, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,7,1.10385f, 1.225f,  1.34615f));
        singletonPregnanciesNormalWeightGoals.put(8, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,8,1.26154f, 1.4f,  1.53846f));
        singletonPregnanciesNormalWeightGoals.put(9, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,9,1.41923f, 1.575f,  1.73077f));
        singletonPregnanciesNormalWeightGoals.put(10, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,10,1.57692f, 1.75f,  1.92308f));
        singletonPregnanciesNormalWeightGoals.put(11, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,11,1.73462f, 1.925f,  2.11538f));
        singletonPregnanciesNormalWeightGoals.put(12, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,12,1.89232f, 2.1f,  2.30769f));
        singletonPregnanciesNormalWeightGoals.put(13, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,13,2.05f, 2.275f,  2.5f));
        // After week 13 the steps are 0.35, 0.425 and 0.5, so week 14 = 2.05 + 0.35 = 2.4, 2.275 +
        // 0.425 = 2.7 and 2.5 + 0.5 = 3.0.
        singletonPregnanciesNormalWeightGoals.put(14, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,14,2.4f, 2.7f,  3.0f));
        singletonPregnanciesNormalWeightGoals.put(15, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,15,2.75f, 3.125f,  3.5f));
        singletonPregnanciesNormalWeightGoals.put(16, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,16,3.1f, 3.55f,  4.0f));
        singletonPregnanciesNormalWeightGoals.put(17, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,17,3.45f, 3.975f,  4.5f));
        singletonPregnanciesNormalWeightGoals.put(18, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,18,3.8f, 4.4f,  5.0f));
        singletonPregnanciesNormalWeightGoals.put(19, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,19,4.15f, 4.825f,  5.5f));
        // Week 20 is seven steps past week 13: 2.05 + 7 × 0.35 = 4.5, 2.275 + 7 × 0.425 = 5.25 and
        // 2.5 + 7 × 0.5 = 6.0.
        singletonPregnanciesNormalWeightGoals.put(20, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,20,4.5f, 5.25f,  6.0f));
        singletonPregnanciesNormalWeightGoals.put(21, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,21,4.85f, 5.675f,  6.5f));
        singletonPregnanciesNormalWeightGoals.put(22, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,22,5.2f, 6.1f,  7.0f));
        singletonPregnanciesNormalWeightGoals.put(23, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,23,5.55f, 6.525f,  7.5f));
        singletonPregnanciesNormalWeightGoals.put(24, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,24,5.9f, 6.95f,  8.0f));
        singletonPregnanciesNormalWeightGoals.put(25, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,25,6.25f, 7.375f,  8.5f));
        singletonPregnanciesNormalWeightGoals.put(26, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,26,6.6f, 7.8f,  9.0f));
        singletonPregnanciesNormalWeightGoals.put(27, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,27,6.95f, 8.225f,  9.5f));
        singletonPregnanciesNormalWeightGoals.put(28, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,28,7.3f, 8.65f,  10.0f));
        singletonPregnanciesNormalWeightGoals.put(29, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,29,7.65f, 9.075f,  10.5f));
        singletonPregnanciesNormalWeightGoals.put(30, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,30,8.0f, 9.5f,  11.0f));
        singletonPregnanciesNormalWeightGoals.put(31, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,31,8.35f, 9.925f,  11.5f));
        singletonPregnanciesNormalWeightGoals.put(32, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,32,8.7f, 10.35f,  12.0f));
        singletonPregnanciesNormalWeightGoals.put(33, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,33,9.05f, 10.775f,  12.5f));
        singletonPregnanciesNormalWeightGoals.put(34, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,34,9.4f, 11.2f,  13.0f));
        // Week 35 low is 2.05 + 22 × 0.35 = 9.75, and its high is 2.5 + 22 × 0.5 = 13.5.
        singletonPregnanciesNormalWeightGoals.put(35, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,35,9.75f, 11.625f,  13.5f));
        singletonPregnanciesNormalWeightGoals.put(36, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,36,10.1f, 12.05f,  14.0f));
        singletonPregnanciesNormalWeightGoals.put(37, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,37,10.45f, 12.475f,  14.5f));
        singletonPregnanciesNormalWeightGoals.put(38, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,38,10.8f, 12.9f,  15.0f));
        singletonPregnanciesNormalWeightGoals.put(39, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,39,11.15f, 13.325f,  15.5f));
        // Week 40: 2.05 + 27 × 0.35 = 11.5, 2.275 + 27 × 0.425 = 13.75 and 2.5 + 27 × 0.5 = 16.0.
        singletonPregnanciesNormalWeightGoals.put(40, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,40,11.5f, 13.75f,  16.0f));

        singletonPregnanciesOverWeightGoals = new HashMap<Integer,PregnanciesGoal>();
        // Over-weight singleton, weeks 1 to 13: steps of 0.06077, 0.13 and 0.19923 reach 0.79,
        // 1.69 and 2.59 at week 13 (13 × 0.13 = 1.69).
        singletonPregnanciesOverWeightGoals.put(1, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,1,0.06077f,  0.13f,  0.19923f));
        singletonPregnanciesOverWeightGoals.put(2, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,2,0.12154f,  0.26f,  0.39846f));
        singletonPregnanciesOverWeightGoals.put(3, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,3,0.18231f,  0.39f,  0.59769f));
        singletonPregnanciesOverWeightGoals.put(4, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,4,0.24308f, 0.52f,  0.79692f));
        singletonPregnanciesOverWeightGoals.put(5, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,5,0.30385f, 0.65f,  0.99615f));
        singletonPregnanciesOverWeightGoals.put(6, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,6,0.36462f,  0.78f,  1.19538f));
        singletonPregnanciesOverWeightGoals.put(7, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,7,0.42538f, 0.91f,  1.39462f));
        singletonPregnanciesOverWeightGoals.put(8, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,8,0.48615f, 1.04f,  1.59385f));
        singletonPregnanciesOverWeightGoals.put(9, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,9,0.54692f, 1.17f,  1.79308f));
        singletonPregnanciesOverWeightGoals.put(10, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,10,0.60769f, 1.3f,  1.99231f));
        singletonPregnanciesOverWeightGoals.put(11, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,11,0.66846f, 1.43f,  2.19154f));
        singletonPregnanciesOverWeightGoals.put(12, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,12,0.72923f, 1.56f,  2.39077f));
        singletonPregnanciesOverWeightGoals.put(13, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,13,0.79f, 1.69f,  2.59f));
        // Second-segment steps are 0.23, 0.28 and 0.33, so week 14 = 1.02, 1.97, 2.92, and week 40
        // = 0.79 + 27 × 0.23 = 7.0, 1.69 + 27 × 0.28 = 9.25 and 2.59 + 27 × 0.33 = 11.5.
        singletonPregnanciesOverWeightGoals.put(14, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,14,1.02f, 1.97f,  2.92f));
        singletonPregnanciesOverWeightGoals.put(15, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,15,1.25f, 2.25f,  3.25f));
        singletonPregnanciesOverWeightGoals.put(16, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,16,1.48f, 2.53f,  3.58f));
        singletonPregnanciesOverWeightGoals.put(17, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,17,1.71f, 2.81f,  3.91f));
        singletonPregnanciesOverWeightGoals.put(18, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,18,1.94f, 3.09f,  4.24f));
        singletonPregnanciesOverWeightGoals.put(19, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,19,2.17f, 3.37f,  4.57f));
        singletonPregnanciesOverWeightGoals.put(20, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,20,2.4f, 3.65f,  4.9f));
        singletonPregnanciesOverWeightGoals.put(21, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,21,2.63f, 3.93f,  5.23f));
        singletonPregnanciesOverWeightGoals.put(22, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,22,2.86f, 4.21f,  5.56f));
        // Week 23 is ten steps past week 13: 0.79 + 2.3 = 3.09, 1.69 + 2.8 = 4.49 and 2.59 + 3.3 =
        // 5.89.
        singletonPregnanciesOverWeightGoals.put(23, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,23,3.09f, 4.49f,  5.89f));
        singletonPregnanciesOverWeightGoals.put(24, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,24,3.32f, 4.77f,  6.22f));
        singletonPregnanciesOverWeightGoals.put(25, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,25,3.55f, 5.05f,  6.55f));
        singletonPregnanciesOverWeightGoals.put(26, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,26,3.78f, 5.33f,  6.88f));
        singletonPregnanciesOverWeightGoals.put(27, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,27,4.01f, 5.61f,  7.21f));
        singletonPregnanciesOverWeightGoals.put(28, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,28,4.24f, 5.89f,  7.54f));
        singletonPregnanciesOverWeightGoals.put(29, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,29,4.47f, 6.17f,  7.87f));
        singletonPregnanciesOverWeightGoals.put(30, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,30,4.7f, 6.45f,  8.2f));
        singletonPregnanciesOverWeightGoals.put(31, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,31,4.93f, 6.73f,  8.53f));
        singletonPregnanciesOverWeightGoals.put(32, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,32,5.16f, 7.01f,  8.86f));
        singletonPregnanciesOverWeightGoals.put(33, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,33,5.39f, 7.29f,  9.19f));
        // Week 34 low is 0.79 + 21 × 0.23 = 5.62.
        singletonPregnanciesOverWeightGoals.put(34, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,34,5.62f, 7.57f,  9.52f));
        singletonPregnanciesOverWeightGoals.put(35, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,35,5.85f, 7.85f,  9.85f));
        singletonPregnanciesOverWeightGoals.put(36, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,36,6.08f, 8.13f,  10.18f));
        singletonPregnanciesOverWeightGoals.put(37, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,37,6.31f, 8.41f,  10.51f));
        singletonPregnanciesOverWeightGoals.put(38, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,38,6.54f, 8.69f,  10.84f));
        singletonPregnanciesOverWeightGoals.put(39, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,39,6.77f, 8.97f,  11.17f));
        // Week 40 for an over-weight singleton is 7.0, 9.25, 11.5. The lookup's clamp gives weeks
        // past 40 these same values.
        singletonPregnanciesOverWeightGoals.put(40, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,40,7.0f, 9.25f,  11.5f));

        singletonPregnanciesObeseWeightGoals = new HashMap<Integer,PregnanciesGoal>();
        // Obese singleton, weeks 1 to 13: steps of 0.03154, 0.08154 and 0.13154, each column 0.05
        // above the previous one, reach 0.41, 1.06 and 1.71 at week 13.
        singletonPregnanciesObeseWeightGoals.put(1, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,1,0.03154f,  0.08154f,  0.13154f));
        singletonPregnanciesObeseWeightGoals.put(2, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,2,0.06308f,  0.16308f,  0.26308f));
        singletonPregnanciesObeseWeightGoals.put(3, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,3,0.09462f,  0.24462f,  0.39462f));
        singletonPregnanciesObeseWeightGoals.put(4, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,4,0.12615f, 0.32615f,  0.52615f));
        singletonPregnanciesObeseWeightGoals.put(5, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,5,0.15769f, 0.40769f,  0.65769f));
        singletonPregnanciesObeseWeightGoals.put(6, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,6,0.18923f,  0.48923f,  0.78923f));
        singletonPregnanciesObeseWeightGoals.put(7, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,7,0.22077f, 0.57077f,  0.92077f));
        singletonPregnanciesObeseWeightGoals.put(8, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,8,0.25231f, 0.65231f,  1.05231f));
        singletonPregnanciesObeseWeightGoals.put(9, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,9,0.28385f, 0.73385f,  1.18385f));
        singletonPregnanciesObeseWeightGoals.put(10, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,10,0.31538f, 0.81538f,  1.31538f));
        singletonPregnanciesObeseWeightGoals.put(11, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,11,0.34692f, 0.89692f,  1.44692f));
        singletonPregnanciesObeseWeightGoals.put(12, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,12,0.37846f, 0.97846f,  1.57846f));
        singletonPregnanciesObeseWeightGoals.put(13, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,13,0.41f, 1.06f,  1.71f));
        // From week 13 the steps are 0.17, 0.22 and 0.27, so week 14 = 0.58, 1.28, 1.98, and week
        // 40 = 0.41 + 27 × 0.17 = 5.0, 1.06 + 27 × 0.22 = 7.0 and 1.71 + 27 × 0.27 = 9.0.
        singletonPregnanciesObeseWeightGoals.put(14, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,14,0.58f, 1.28f,  1.98f));
        singletonPregnanciesObeseWeightGoals.put(15, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,15,0.75f, 1.5f,  2.25f));
        singletonPregnanciesObeseWeightGoals.put(16, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,16,0.92f, 1.72f,  2.52f));
        singletonPregnanciesObeseWeightGoals.put(17, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,17,1.09f, 1.94f,  2.79f));
        singletonPregnanciesObeseWeightGoals.put(18, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,18,1.26f, 2.16f,  3.06f));
        singletonPregnanciesObeseWeightGoals.put(19, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,19,1.43f, 2.38f,  3.33f));
        singletonPregnanciesObeseWeightGoals.put(20, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,20,1.6f, 2.6f,  3.6f));
        singletonPregnanciesObeseWeightGoals.put(21, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,21,1.77f, 2.82f,  3.87f));
        singletonPregnanciesObeseWeightGoals.put(22, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,22,1.94f, 3.04f,  4.14f));
        singletonPregnanciesObeseWeightGoals.put(23, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,23,2.11f, 3.26f,  4.41f));
        singletonPregnanciesObeseWeightGoals.put(24, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,24,2.28f, 3.48f,  4.68f));
        // Week 25 is twelve steps past week 13: 0.41 + 2.04 = 2.45, 1.06 + 2.64 = 3.7 and 1.71 +
        // 3.24 = 4.95.
        singletonPregnanciesObeseWeightGoals.put(25, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,25,2.45f, 3.7f,  4.95f));
        singletonPregnanciesObeseWeightGoals.put(26, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,26,2.62f, 3.92f,  5.22f));
        singletonPregnanciesObeseWeightGoals.put(27, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,27,2.79f, 4.14f,  5.49f));
        singletonPregnanciesObeseWeightGoals.put(28, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,28,2.96f, 4.36f,  5.76f));
        singletonPregnanciesObeseWeightGoals.put(29, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,29,3.13f, 4.58f,  6.03f));
        singletonPregnanciesObeseWeightGoals.put(30, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,30,3.3f, 4.8f,  6.3f));
        singletonPregnanciesObeseWeightGoals.put(31, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,31,3.47f, 5.02f,  6.57f));
        singletonPregnanciesObeseWeightGoals.put(32, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,32,3.64f, 5.24f,  6.84f));
        singletonPregnanciesObeseWeightGoals.put(33, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,33,3.81f, 5.46f,  7.11f));
        singletonPregnanciesObeseWeightGoals.put(34, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,34,3.98f, 5.68f,  7.38f));
        singletonPregnanciesObeseWeightGoals.put(35, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,35,4.15f, 5.9f,  7.65f));
        // Week 36 low is 0.41 + 23 × 0.17 = 4.32.
        singletonPregnanciesObeseWeightGoals.put(36, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,36,4.32f, 6.12f,  7.92f));
        singletonPregnanciesObeseWeightGoals.put(37, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,37,4.49f, 6.34f,  8.19f));
        singletonPregnanciesObeseWeightGoals.put(38, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,38,4.66f, 6.56f,  8.46f));
        singletonPregnanciesObeseWeightGoals.put(39, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,39,4.83f, 6.78f,  8.73f));
        // Week 40 for an obese singleton is 5.0, 7.0, 9.0, the same end values as the other two
        // init methods.
        singletonPregnanciesObeseWeightGoals.put(40, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,40,5.0f, 7.0f,  9.0f));
        //**************************************************************************************************************************************
        //******************************************************** Twin series  ****************************************************************
        //**************************************************************************************************************************************
        twinPregnanciesNormalWeightGoals = new HashMap<Integer,PregnanciesGoal>();
        twinPregnanciesNormalWeightGoals.put(1, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,1,0.10769f,  0.26754f,  0.41538f));
        twinPregnanciesNormalWeightGoals.put(2, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,2,0.21538f,  0.52308f,  0.83007f));
        // Twin normal weight, weeks 1 to 13: week 3 is three steps of 0.10769, 0.26154 and
        // 0.41538, giving 0.32308, 0.78462 and 1.24615. The segment ends at 1.4, 3.4 and 5.4 in
        // week 13.
        twinPregnanciesNormalWeightGoals.put(3, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,3,0.32308f,  0.78462f,  1.24615f));
        twinPregnanciesNormalWeightGoals.put(4, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,4,0.43077f, 1.04615f,  1.66154f));
        twinPregnanciesNormalWeightGoals.put(5, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,5,0.53846f, 1.30769f,  2.07692f));
        twinPregnanciesNormalWeightGoals.put(6, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,6,0.64615f,  1.56923f,  2.49231f));
        twinPregnanciesNormalWeightGoals.put(7, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,7,0.75385f, 1.83077f,  2.90769f));
        twinPregnanciesNormalWeightGoals.put(8, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,8,0.86154f, 2.09231f,  3.32308f));
        twinPregnanciesNormalWeightGoals.put(9, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,9,0.96923f, 2.35385f,  3.73846f));
        twinPregnanciesNormalWeightGoals.put(10, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,10,1.07692f, 2.61538f,  4.15385f));
        twinPregnanciesNormalWeightGoals.put(11, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,11,1.18462f, 2.87692f,  4.56923f));
        twinPregnanciesNormalWeightGoals.put(12, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,12,1.29231f, 3.13846f,  4.98462f));
        twinPregnanciesNormalWeightGoals.put(13, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,13,1.4f, 3.4f,  5.4f));
        // Second twin segment, weeks 13 to 26, with steps of 0.66154, 0.75385 and 0.84615: 1.4 +
        // 0.66154 = 2.06154, 3.4 + 0.75385 = 4.15385 and 5.4 + 0.84615 = 6.24615. Over 13 weeks
        // these add 8.6, 9.8 and 11.0.
        twinPregnanciesNormalWeightGoals.put(14, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,14,2.06154f, 4.15385f, 6.24615f));
        twinPregnanciesNormalWeightGoals.put(15, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,15,2.72308f, 4.90769f, 7.09231f));
        twinPregnanciesNormalWeightGoals.put(16, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,16,3.38462f, 5.66154f, 7.93846f));
        twinPregnanciesNormalWeightGoals.put(17, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,17,4.04615f, 6.41538f, 8.78462f));
        twinPregnanciesNormalWeightGoals.put(18, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,18,4.70769f, 7.16923f, 9.63077f));
        twinPregnanciesNormalWeightGoals.put(19, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,19,5.36923f, 7.92308f, 10.4769f));
        twinPregnanciesNormalWeightGoals.put(20, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,20,6.03077f, 8.67692f, 11.3231f));
        // Week 21 is eight second-segment steps past week 13: 1.4 + 8 × 0.66154 = 6.69232, stored
        // as 6.69231.
        twinPregnanciesNormalWeightGoals.put(21, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,21,6.69231f, 9.43077f, 12.1692f));
        twinPregnanciesNormalWeightGoals.put(22, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,22,7.35385f, 10.1846f, 13.0154f));
        twinPregnanciesNormalWeightGoals.put(23, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,23,8.01538f, 10.9385f, 13.8615f));
        twinPregnanciesNormalWeightGoals.put(24, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,24,8.67692f, 11.6923f, 14.7077f));
        twinPregnanciesNormalWeightGoals.put(25, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,25,9.33846f, 12.4462f, 15.5538f));
        // Week 26 ends the second segment at 10.0, 13.2 and 16.4, that is 1.4 + 8.6, 3.4 + 9.8 and
        // 5.4 + 11.0.
        twinPregnanciesNormalWeightGoals.put(26, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,26,10.0f, 13.2f, 16.4f));
        // Third segment, weeks 26 to 40, with steps of 0.48571, 0.53214 and 0.57857: 10.0 +
        // 0.48571 = 10.48571, written as 10.4857. Fourteen steps take the columns to 16.8, 20.65
        // and 24.5 at week 40.
        twinPregnanciesNormalWeightGoals.put(27, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,27,10.4857f, 13.7321f, 16.9786f));
        twinPregnanciesNormalWeightGoals.put(28, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,28,10.9714f, 14.2643f, 17.5571f));
        twinPregnanciesNormalWeightGoals.put(29, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,29,11.4571f, 14.7964f, 18.1357f));
        twinPregnanciesNormalWeightGoals.put(30, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,30,11.9429f, 15.3286f, 18.7143f));
        twinPregnanciesNormalWeightGoals.put(31, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,31,12.4286f, 15.8607f, 19.2929f));
        twinPregnanciesNormalWeightGoals.put(32, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,32,12.9143f, 16.3929f, 19.8714f));
        twinPregnanciesNormalWeightGoals.put(33, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,33,13.4f, 16.925f, 20.45f));
        twinPregnanciesNormalWeightGoals.put(34, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,34,13.8857f, 17.4571f, 21.0286f));
        // Week 35 is nine third-segment steps past week 26: 10.0 + 9 × 0.48571 = 14.37139, stored
        // as 14.3714.
        twinPregnanciesNormalWeightGoals.put(35, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,35,14.3714f, 17.9893f, 21.6071f));
        twinPregnanciesNormalWeightGoals.put(36, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,36,14.8571f, 18.5214f, 22.1857f));
        twinPregnanciesNormalWeightGoals.put(37, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,37,15.3429f, 19.0536f, 22.7643f));
        twinPregnanciesNormalWeightGoals.put(38, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,38,15.8286f, 19.5857f, 23.3429f));
        twinPregnanciesNormalWeightGoals.put(39, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,39,16.3143f, 20.1179f, 23.9214f));
        // Week 40 twin normal weight is 16.8, 20.65, 24.5. Its high is the largest value this
        // method builds, and the lookup returns this entry for any twin normal-weight week above
        // 40.
        twinPregnanciesNormalWeightGoals.put(40, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.NormalWeight,40,16.8f, 20.65f,  24.5f));

        twinPregnanciesOverWeightGoals = new HashMap<Integer,PregnanciesGoal>();
        // Twin over weight, weeks 1 to 13: steps of 0.02308, 0.17692 and 0.33077 reach 0.3, 2.3
        // and 4.3 at week 13 (13 × 0.17692 = 2.29996).
        twinPregnanciesOverWeightGoals.put(1, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,1,0.02308f,  0.17692f,  0.33077f));
        twinPregnanciesOverWeightGoals.put(2, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,2,0.04615f,  0.35385f,  0.66154f));
        twinPregnanciesOverWeightGoals.put(3, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,3,0.06923f,  0.53077f,  0.99231f));
        twinPregnanciesOverWeightGoals.put(4, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,4,0.09231f, 0.70769f,  1.32308f));
        twinPregnanciesOverWeightGoals.put(5, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,5,0.11538f, 0.88462f,  1.65385f));
        twinPregnanciesOverWeightGoals.put(6, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,6,0.13846f,  1.06154f,  1.98462f));
        twinPregnanciesOverWeightGoals.put(7, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,7,0.16154f, 1.23846f,  2.31538f));
        twinPregnanciesOverWeightGoals.put(8, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,8,0.18462f, 1.41538f,  2.64615f));
        twinPregnanciesOverWeightGoals.put(9, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,9,0.20769f, 1.59231f,  2.97692f));
        twinPregnanciesOverWeightGoals.put(10, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,10,0.23077f, 1.76923f,  3.30769f));
        twinPregnanciesOverWeightGoals.put(11, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,11,0.25385f, 1.94615f,  3.63846f));
        twinPregnanciesOverWeightGoals.put(12, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,12,0.27692f, 2.12308f,  3.96923f));
        twinPregnanciesOverWeightGoals.put(13, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,13,0.3f, 2.3f,  4.3f));
        // Weeks 13 to 26 add 0.56923, 0.66154 and 0.75385 per week, so week 14 = 0.3 + 0.56923 =
        // 0.86923. Thirteen steps add 7.4, 8.6 and 9.8, ending at 7.7, 10.9 and 14.1 in week 26.
        twinPregnanciesOverWeightGoals.put(14, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,14,0.86923f, 2.96154f, 5.05385f));
        twinPregnanciesOverWeightGoals.put(15, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,15,1.43846f, 3.62308f, 5.80769f));
        twinPregnanciesOverWeightGoals.put(16, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,16,2.00769f, 4.28462f, 6.56154f));
        twinPregnanciesOverWeightGoals.put(17, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,17,2.57692f, 4.94615f, 7.31538f));
        twinPregnanciesOverWeightGoals.put(18, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,18,3.14615f, 5.60769f, 8.06923f));
        twinPregnanciesOverWeightGoals.put(19, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,19,3.71538f, 6.26923f, 8.82308f));
        twinPregnanciesOverWeightGoals.put(20, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,20,4.28462f, 6.93077f, 9.57692f));
        // Week 21 low is 0.3 + 8 × 0.56923 = 4.85384, stored as 4.85385.
        twinPregnanciesOverWeightGoals.put(21, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,21,4.85385f, 7.59231f, 10.3308f));
        twinPregnanciesOverWeightGoals.put(22, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,22,5.42308f, 8.25385f, 11.0846f));
        twinPregnanciesOverWeightGoals.put(23, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,23,5.99231f, 8.91538f, 11.8385f));
        twinPregnanciesOverWeightGoals.put(24, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,24,6.56154f, 9.57692f, 12.5923f));
        twinPregnanciesOverWeightGoals.put(25, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,25,7.13077f, 10.2385f, 13.3462f));
        // Week 26 twin over weight, 7.7, 10.9, 14.1, is the joint between the second and third
        // segments.
        twinPregnanciesOverWeightGoals.put(26, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,26,7.7f, 10.9f, 14.1f));
        // Weeks 26 to 40 add 0.45714, 0.53571 and 0.61429 per week: 7.7 + 0.45714 = 8.15714.
        // Fourteen steps reach 14.1, 18.4 and 22.7 at week 40.
        twinPregnanciesOverWeightGoals.put(27, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,27,8.15714f, 11.4357f, 14.7143f));
        twinPregnanciesOverWeightGoals.put(28, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,28,8.61429f, 11.9714f, 15.3286f));
        twinPregnanciesOverWeightGoals.put(29, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,29,9.07143f, 12.5071f, 15.9429f));
        twinPregnanciesOverWeightGoals.put(30, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,30,9.52857f, 13.0429f, 16.5571f));
        twinPregnanciesOverWeightGoals.put(31, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,31,9.98571f, 13.5786f, 17.1714f));
        twinPregnanciesOverWeightGoals.put(32, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,32,10.4429f, 14.1143f, 17.7857f));
        twinPregnanciesOverWeightGoals.put(33, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,33,10.9f, 14.65f, 18.4f));
        twinPregnanciesOverWeightGoals.put(34, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,34,11.3571f, 15.1857f, 19.0143f));
        // Week 35 low is 7.7 + 9 × 0.45714 = 11.81426, stored as 11.8143.
        twinPregnanciesOverWeightGoals.put(35, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,35,11.8143f, 15.7214f, 19.6286f));
        twinPregnanciesOverWeightGoals.put(36, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,36,12.2714f, 16.2571f, 20.2429f));
        twinPregnanciesOverWeightGoals.put(37, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,37,12.7286f, 16.7929f, 20.8571f));
        twinPregnanciesOverWeightGoals.put(38, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,38,13.1857f, 17.3286f, 21.4714f));
        twinPregnanciesOverWeightGoals.put(39, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,39,13.6429f, 17.8643f, 22.0857f));
        // Week 40 twin over weight is 14.1, 18.4, 22.7, identical to
        // initPregnanciesGoalDecimalOne's week 40.
        twinPregnanciesOverWeightGoals.put(40, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.OverWeight,40,14.1f, 18.4f,  22.7f));

        twinPregnanciesObeseWeightGoals = new HashMap<Integer,PregnanciesGoal>();
        // Twin obese, weeks 1 to 13: steps of 0.06923, 0.18077 and 0.29231 reach 0.9, 2.35 and 3.8
        // at week 13 (13 × 0.29231 = 3.80003).
        twinPregnanciesObeseWeightGoals.put(1, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,1,0.06923f,  0.18077f,  0.29231f));
        twinPregnanciesObeseWeightGoals.put(2, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,2,0.13846f,  0.36154f,  0.58462f));
        twinPregnanciesObeseWeightGoals.put(3, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,3,0.20769f,  0.54231f,  0.87692f));
        twinPregnanciesObeseWeightGoals.put(4, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,4,0.27692f, 0.72308f,  1.16923f));
        twinPregnanciesObeseWeightGoals.put(5, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,5,0.34615f, 0.90385f,  1.46154f));
        twinPregnanciesObeseWeightGoals.put(6, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,6,0.41538f,  1.08462f,  1.75385f));
        twinPregnanciesObeseWeightGoals.put(7, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,7,0.48462f, 1.26538f,  2.04615f));
        twinPregnanciesObeseWeightGoals.put(8, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,8,0.55385f, 1.44615f,  2.33846f));
        twinPregnanciesObeseWeightGoals.put(9, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,9,0.62308f, 1.62692f,  2.63077f));
        twinPregnanciesObeseWeightGoals.put(10, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,10,0.69231f, 1.80769f,  2.92308f));
        twinPregnanciesObeseWeightGoals.put(11, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,11,0.76154f, 1.98846f,  3.21538f));
        twinPregnanciesObeseWeightGoals.put(12, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,12,0.83077f, 2.16923f,  3.50769f));
        twinPregnanciesObeseWeightGoals.put(13, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,13,0.9f, 2.35f,  3.8f));
        // Weeks 13 to 26 add 0.30769, 0.44615 and 0.58462 per week, so week 14 = 1.20769, 2.79615,
        // 4.38462, and week 26 = 0.9 + 4.0 = 4.9, 2.35 + 5.8 = 8.15 and 3.8 + 7.6 = 11.4.
        twinPregnanciesObeseWeightGoals.put(14, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,14,1.20769f, 2.79615f, 4.38462f));
        twinPregnanciesObeseWeightGoals.put(15, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,15,1.51538f, 3.24231f, 4.96923f));
        twinPregnanciesObeseWeightGoals.put(16, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,16,1.82308f, 3.68846f, 5.55385f));
        twinPregnanciesObeseWeightGoals.put(17, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,17,2.13077f, 4.13462f, 6.13846f));
        twinPregnanciesObeseWeightGoals.put(18, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,18,2.43846f, 4.58077f, 6.72308f));
        twinPregnanciesObeseWeightGoals.put(19, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,19,2.74615f, 5.02692f, 7.30769f));
        twinPregnanciesObeseWeightGoals.put(20, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,20,3.05385f, 5.47308f, 7.89231f));
        twinPregnanciesObeseWeightGoals.put(21, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,21,3.36154f, 5.91923f, 8.47692f));
        // Week 22 low is 0.9 + 9 × 0.30769 = 3.66921, stored as 3.66923.
        twinPregnanciesObeseWeightGoals.put(22, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,22,3.66923f, 6.36538f, 9.06154f));
        twinPregnanciesObeseWeightGoals.put(23, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,23,3.97692f, 6.81154f, 9.64615f));
        twinPregnanciesObeseWeightGoals.put(24, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,24,4.28462f, 7.25769f, 10.2308f));
        twinPregnanciesObeseWeightGoals.put(25, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,25,4.59231f, 7.70385f, 10.8154f));
        twinPregnanciesObeseWeightGoals.put(26, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,26,4.9f, 8.15f, 11.4f));
        // Weeks 26 to 40 add 0.46429, 0.50714 and 0.55 per week, so the week-27 high is 11.4 +
        // 0.55 = 11.95 and the week-40 high is 11.4 + 14 × 0.55 = 19.1.
        twinPregnanciesObeseWeightGoals.put(27, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,27,5.36429f, 8.65714f, 11.95f));
        twinPregnanciesObeseWeightGoals.put(28, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,28,5.82857f, 9.16429f, 12.5f));
        twinPregnanciesObeseWeightGoals.put(29, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,29,6.29286f, 9.67143f, 13.05f));
        twinPregnanciesObeseWeightGoals.put(30, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,30,6.75714f, 10.1786f, 13.6f));
        twinPregnanciesObeseWeightGoals.put(31, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,31,7.22143f, 10.6857f, 14.15f));
        twinPregnanciesObeseWeightGoals.put(32, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,32,7.68571f, 11.1929f, 14.7f));
        twinPregnanciesObeseWeightGoals.put(33, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,33,8.15f, 11.7f, 15.25f));
        twinPregnanciesObeseWeightGoals.put(34, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,34,8.61429f, 12.2071f, 15.8f));
        // Week 35 high is 11.4 + 9 × 0.55 = 16.35.
        twinPregnanciesObeseWeightGoals.put(35, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,35,9.07857f, 12.7143f, 16.35f));
        twinPregnanciesObeseWeightGoals.put(36, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,36,9.54286f, 13.2214f, 16.9f));
        twinPregnanciesObeseWeightGoals.put(37, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,37,10.0071f, 13.7286f, 17.45f));
        twinPregnanciesObeseWeightGoals.put(38, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,38,10.4714f, 14.2357f, 18.0f));
        twinPregnanciesObeseWeightGoals.put(39, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,39,10.9357f, 14.7429f, 18.55f));
        // Week 40 twin obese is 11.4, 15.25, 19.1, the last entry this method builds.
        twinPregnanciesObeseWeightGoals.put(40, new PregnanciesGoal(true, PregnanciesGoal.WeightBMIRange.Obese,40,11.4f, 15.25f, 19.1f));


    }

	
	/**
	 * Fills the weekly weight gain goal tables (weeks 1 to 40, three gain values per week)
	 * for each pregnancy type and BMI weight range.
	 */
	public static void initPregnanciesGoalDecimalOne()
	{
		// Values here sit close to initPregnanciesGoalDecimal's, mostly at one decimal place: the
		// week-40 under-weight mid of 15.25 appears as 15.3, and the week-1 under-weight low of
		// 0.04769 appears as 0.0. The new maps replace whatever an earlier init left. Like the
		// other init methods, this one builds no twin under-weight map.
		singletonPregnanciesUnderWeightGoals = new HashMap<Integer, PregnanciesGoal>();
	
		// Week 1 for an under-weight singleton is 0.0, 0.1, 0.2, while initPregnanciesGoalDecimal
		// holds 0.04769, 0.11385, 0.18 for the same week. The 0.0 low is a real stored value.
		singletonPregnanciesUnderWeightGoals.put(1, new PregnanciesGoal(true,  WeightBMIRange.UnderWeight, 1, 0.0f, 0.1f, 0.2f));
		singletonPregnanciesUnderWeightGoals.put(2, new PregnanciesGoal(true,  WeightBMIRange.UnderWeight, 2, 0.1f, 0.2f, 0.4f));
		singletonPregnanciesUnderWeightGoals.put(3, new PregnanciesGoal(true,  WeightBMIRange.UnderWeight, 3, 0.1f, 0.3f, 0.5f));
		singletonPregnanciesUnderWeightGoals.put(4, new PregnanciesGoal(true,  WeightBMIRange.UnderWeight, 4, 0.2f, 0.5f, 0.7f));
		singletonPregnanciesUnderWeightGoals.put(5, new PregnanciesGoal(true,  WeightBMIRange.UnderWeight, 5, 0.2f, 0.7f, 0.9f));
		singletonPregnanciesUnderWeightGoals.put(6, new PregnanciesGoal(true,  WeightBMIRange.UnderWeight, 6, 0.3f, 0.7f, 1.1f));
		singletonPregnanciesUnderWeightGoals.put(7, new PregnanciesGoal(true,  WeightBMIRange.UnderWeight, 7, 0.3f, 0.8f, 1.3f));
		singletonPregnanciesUnderWeightGoals.put(8, new PregnanciesGoal(true,  WeightBMIRange.UnderWeight, 8, 0.4f, 0.9f, 1.4f));
		singletonPregnanciesUnderWeightGoals.put(9, new PregnanciesGoal(true,  WeightBMIRange.UnderWeight, 9, 0.4f, 1.0f, 1.6f));
		singletonPregnanciesUnderWeightGoals.put(10, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 10, 0.5f, 1.1f, 1.8f));
		singletonPregnanciesUnderWeightGoals.put(11, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 11, 0.5f, 1.3f, 2.0f));
		singletonPregnanciesUnderWeightGoals.put(12, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 12, 0.6f, 1.4f, 2.2f));
		singletonPregnanciesUnderWeightGoals.put(13, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 13, 0.6f, 1.5f, 2.3f));
		// Week 14 is 1.1, 2.0, 2.9, against 1.06, 1.99, 2.92 in initPregnanciesGoalDecimal.
		singletonPregnanciesUnderWeightGoals.put(14, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 14, 1.1f, 2.0f, 2.9f));
		singletonPregnanciesUnderWeightGoals.put(15, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 15, 1.5f, 2.5f, 3.5f));
		singletonPregnanciesUnderWeightGoals.put(16, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 16, 1.9f, 3.0f, 4.1f));
		singletonPregnanciesUnderWeightGoals.put(17, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 17, 2.4f, 3.5f, 4.7f));
		singletonPregnanciesUnderWeightGoals.put(18, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 18, 2.8f, 4.0f, 5.2f));
		singletonPregnanciesUnderWeightGoals.put(19, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 19, 3.3f, 4.5f, 5.8f));
		// Week 20 is 3.7, 5.1, 6.4; the decimal mid of 5.05 appears here as 5.1.
		singletonPregnanciesUnderWeightGoals.put(20, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 20, 3.7f, 5.1f, 6.4f));
		singletonPregnanciesUnderWeightGoals.put(21, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 21, 4.1f, 5.6f, 7.0f));
		singletonPregnanciesUnderWeightGoals.put(22, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 22, 4.6f, 6.1f, 7.6f));
		singletonPregnanciesUnderWeightGoals.put(23, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 23, 5.0f, 6.6f, 8.1f));
		singletonPregnanciesUnderWeightGoals.put(24, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 24, 5.5f, 7.1f, 8.7f));
		singletonPregnanciesUnderWeightGoals.put(25, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 25, 5.9f, 7.6f, 9.3f));
		singletonPregnanciesUnderWeightGoals.put(26, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 26, 6.3f, 8.1f, 9.9f));
		singletonPregnanciesUnderWeightGoals.put(27, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 27, 6.8f, 8.6f,10.5f));
		singletonPregnanciesUnderWeightGoals.put(28, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 28, 7.2f, 9.1f,11.0f));
		singletonPregnanciesUnderWeightGoals.put(29, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 29, 7.7f, 9.6f,11.6f));
		// Week 30 is 8.1, 10.2, 12.2; the decimal mid of 10.15 appears here as 10.2.
		singletonPregnanciesUnderWeightGoals.put(30, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 30, 8.1f,10.2f,12.2f));
		singletonPregnanciesUnderWeightGoals.put(31, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 31, 8.5f,10.7f,12.8f));
		singletonPregnanciesUnderWeightGoals.put(32, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 32, 9.0f,11.2f,13.4f));
		singletonPregnanciesUnderWeightGoals.put(33, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 33, 9.4f,11.7f,13.9f));
		singletonPregnanciesUnderWeightGoals.put(34, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 34, 9.9f,12.2f,14.5f));
		singletonPregnanciesUnderWeightGoals.put(35, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 35,10.3f,12.7f,15.1f));
		singletonPregnanciesUnderWeightGoals.put(36, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 36,10.7f,13.2f,15.7f));
		singletonPregnanciesUnderWeightGoals.put(37, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 37,11.2f,13.7f,16.3f));
		singletonPregnanciesUnderWeightGoals.put(38, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 38,11.6f,14.2f,16.8f));
		singletonPregnanciesUnderWeightGoals.put(39, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 39,12.1f,14.7f,17.4f));
		// Week 40 is 12.5, 15.3, 18.0, against 12.5, 15.25, 18.0 in initPregnanciesGoalDecimal.
		// Weeks past 40 read this entry through the lookup's clamp.
		singletonPregnanciesUnderWeightGoals.put(40, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 40,12.5f,15.3f,18.0f));
		
		singletonPregnanciesNormalWeightGoals = new HashMap<Integer, PregnanciesGoal>();
		
		// Normal-weight singleton week 1 stores 0.2 three times, so getHigh returns about 0.3 for
		// it. In initPregnanciesGoalDecimal the week-1 values differ (0.15769, 0.175, 0.19231),
		// and getHigh there returns 0.19231 unchanged.
		singletonPregnanciesNormalWeightGoals.put(1, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 1, 0.2f, 0.2f, 0.2f));
		singletonPregnanciesNormalWeightGoals.put(2, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 2, 0.3f, 0.4f, 0.4f));
		singletonPregnanciesNormalWeightGoals.put(3, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 3, 0.5f, 0.6f, 0.6f));
		singletonPregnanciesNormalWeightGoals.put(4, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 4, 0.6f, 0.7f, 0.8f));
		singletonPregnanciesNormalWeightGoals.put(5, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 5, 0.8f, 0.9f, 1.0f));
		singletonPregnanciesNormalWeightGoals.put(6, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 6, 0.9f, 1.1f, 1.2f));
		singletonPregnanciesNormalWeightGoals.put(7, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 7, 1.1f, 1.2f, 1.3f));
		singletonPregnanciesNormalWeightGoals.put(8, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 8, 1.3f, 1.4f, 1.5f));
		singletonPregnanciesNormalWeightGoals.put(9, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 9, 1.4f, 1.6f, 1.7f));
		singletonPregnanciesNormalWeightGoals.put(10, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 10, 1.6f, 1.8f, 1.9f));
		singletonPregnanciesNormalWeightGoals.put(11, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 11, 1.7f, 1.9f, 2.1f));
		singletonPregnanciesNormalWeightGoals.put(12, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 12, 1.9f, 2.1f, 2.3f));
		singletonPregnanciesNormalWeightGoals.put(13, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 13, 2.1f, 2.3f, 2.5f));
		singletonPregnanciesNormalWeightGoals.put(14, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 14, 2.4f, 2.7f, 3.0f));
		singletonPregnanciesNormalWeightGoals.put(15, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 15, 2.8f, 3.1f, 3.5f));
		singletonPregnanciesNormalWeightGoals.put(16, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 16, 3.1f, 3.6f, 4.0f));
		singletonPregnanciesNormalWeightGoals.put(17, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 17, 3.5f, 4.0f, 4.5f));
		singletonPregnanciesNormalWeightGoals.put(18, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 18, 3.8f, 4.4f, 5.0f));
		singletonPregnanciesNormalWeightGoals.put(19, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 19, 4.2f, 4.8f, 5.5f));
		// Week 20 is 4.5, 5.3, 6.0; the decimal mid of 5.25 appears here as 5.3.
		singletonPregnanciesNormalWeightGoals.put(20, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 20, 4.5f, 5.3f, 6.0f));
		singletonPregnanciesNormalWeightGoals.put(21, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 21, 4.9f, 5.7f, 6.5f));
		// Week 22 stores 5.2, 6.1, 7.0, identical in all three init methods.
		singletonPregnanciesNormalWeightGoals.put(22, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 22, 5.2f, 6.1f, 7.0f));
		singletonPregnanciesNormalWeightGoals.put(23, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 23, 5.6f, 6.5f, 7.5f));
		singletonPregnanciesNormalWeightGoals.put(24, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 24, 5.9f, 7.0f, 8.0f));
		singletonPregnanciesNormalWeightGoals.put(25, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 25, 6.3f, 7.4f, 8.5f));
		singletonPregnanciesNormalWeightGoals.put(26, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 26, 6.6f, 7.8f, 9.0f));
		singletonPregnanciesNormalWeightGoals.put(27, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 27, 7.0f, 8.2f,9.5f));
		singletonPregnanciesNormalWeightGoals.put(28, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 28, 7.3f, 8.7f,10.0f));
		singletonPregnanciesNormalWeightGoals.put(29, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 29, 7.7f, 9.1f,10.5f));
		singletonPregnanciesNormalWeightGoals.put(30, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 30, 8.0f, 9.5f,11.0f));
		singletonPregnanciesNormalWeightGoals.put(31, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 31, 8.4f,10.0f,11.5f));
		// Week 32 is 8.7, 10.4, 12.0, against 8.7, 10.35, 12.0 in initPregnanciesGoalDecimal.
		singletonPregnanciesNormalWeightGoals.put(32, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 32, 8.7f,10.4f,12.0f));
		singletonPregnanciesNormalWeightGoals.put(33, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 33, 9.1f,10.8f,12.5f));
		singletonPregnanciesNormalWeightGoals.put(34, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 34, 9.4f,11.2f,13.0f));
		singletonPregnanciesNormalWeightGoals.put(35, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 35, 9.8f,11.6f,13.5f));
		singletonPregnanciesNormalWeightGoals.put(36, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 36,10.1f,12.1f,14.0f));
		singletonPregnanciesNormalWeightGoals.put(37, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 37,10.5f,12.5f,14.5f));
		singletonPregnanciesNormalWeightGoals.put(38, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 38,10.8f,12.9f,15.0f));
		singletonPregnanciesNormalWeightGoals.put(39, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 39,11.2f,13.3f,15.5f));
		// Week 40 for a normal-weight singleton is 11.5, 13.8, 16.0, the entry returned for any
		// week above 40 in this band.
		singletonPregnanciesNormalWeightGoals.put(40, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 40,11.5f,13.8f,16.0f));
		
		singletonPregnanciesOverWeightGoals = new HashMap<Integer, PregnanciesGoal>();
		
		// Over-weight singleton week 1 is 0.1, 0.1, 0.2. Low equals mid, not high, so getHigh
		// leaves 0.2 unchanged.
		singletonPregnanciesOverWeightGoals.put(1, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 1, 0.1f, 0.1f, 0.2f));
		singletonPregnanciesOverWeightGoals.put(2, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 2, 0.1f, 0.3f, 0.4f));
		singletonPregnanciesOverWeightGoals.put(3, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 3, 0.2f, 0.4f, 0.6f));
		singletonPregnanciesOverWeightGoals.put(4, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 4, 0.2f, 0.5f, 0.8f));
		singletonPregnanciesOverWeightGoals.put(5, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 5, 0.3f, 0.7f, 1.0f));
		singletonPregnanciesOverWeightGoals.put(6, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 6, 0.4f, 0.8f, 1.2f));
		singletonPregnanciesOverWeightGoals.put(7, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 7, 0.4f, 0.9f, 1.4f));
		singletonPregnanciesOverWeightGoals.put(8, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 8, 0.5f, 1.0f, 1.6f));
		singletonPregnanciesOverWeightGoals.put(9, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 9, 0.5f, 1.2f, 1.8f));
		singletonPregnanciesOverWeightGoals.put(10, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 10, 0.6f, 1.3f, 2.0f));
		singletonPregnanciesOverWeightGoals.put(11, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 11, 0.7f, 1.4f, 2.2f));
		singletonPregnanciesOverWeightGoals.put(12, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 12, 0.7f, 1.6f, 2.4f));
		singletonPregnanciesOverWeightGoals.put(13, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 13, 0.8f, 1.7f, 2.6f));
		singletonPregnanciesOverWeightGoals.put(14, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 14, 1.0f, 2.0f, 2.9f));
		singletonPregnanciesOverWeightGoals.put(15, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 15, 1.4f, 2.3f, 3.3f));
		singletonPregnanciesOverWeightGoals.put(16, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 16, 1.5f, 2.5f, 3.6f));
		singletonPregnanciesOverWeightGoals.put(17, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 17, 1.7f, 2.8f, 3.9f));
		singletonPregnanciesOverWeightGoals.put(18, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 18, 1.9f, 3.1f, 4.2f));
		singletonPregnanciesOverWeightGoals.put(19, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 19, 2.2f, 3.4f, 4.6f));
		singletonPregnanciesOverWeightGoals.put(20, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 20, 2.4f, 3.7f, 4.9f));
		singletonPregnanciesOverWeightGoals.put(21, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 21, 2.6f, 3.9f, 5.2f));
		singletonPregnanciesOverWeightGoals.put(22, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 22, 2.9f, 4.2f, 5.6f));
		singletonPregnanciesOverWeightGoals.put(23, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 23, 3.1f, 4.5f, 5.9f));
		// Week 24 is 3.3, 4.8, 6.2, against 3.32, 4.77, 6.22 in initPregnanciesGoalDecimal.
		singletonPregnanciesOverWeightGoals.put(24, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 24, 3.3f, 4.8f, 6.2f));
		singletonPregnanciesOverWeightGoals.put(25, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 25, 3.6f, 5.1f, 6.6f));
		singletonPregnanciesOverWeightGoals.put(26, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 26, 3.8f, 5.3f, 6.9f));
		singletonPregnanciesOverWeightGoals.put(27, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 27, 4.0f, 5.6f, 7.2f));
		singletonPregnanciesOverWeightGoals.put(28, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 28, 4.2f, 5.9f, 7.5f));
		singletonPregnanciesOverWeightGoals.put(29, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 29, 4.5f, 6.2f, 7.9f));
		singletonPregnanciesOverWeightGoals.put(30, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 30, 4.7f, 6.5f, 8.2f));
		singletonPregnanciesOverWeightGoals.put(31, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 31, 4.9f, 6.7f, 8.5f));
		singletonPregnanciesOverWeightGoals.put(32, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 32, 5.2f, 7.0f, 8.9f));
		singletonPregnanciesOverWeightGoals.put(33, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 33, 5.4f, 7.3f, 9.2f));
		singletonPregnanciesOverWeightGoals.put(34, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 34, 5.6f, 7.6f, 9.5f));
		// Week 35 is 5.9, 7.9, 9.9, against 5.85, 7.85, 9.85 in initPregnanciesGoalDecimal.
		singletonPregnanciesOverWeightGoals.put(35, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 35, 5.9f, 7.9f, 9.9f));
		singletonPregnanciesOverWeightGoals.put(36, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 36, 6.1f, 8.1f,10.2f));
		singletonPregnanciesOverWeightGoals.put(37, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 37, 6.3f, 8.4f,10.5f));
		singletonPregnanciesOverWeightGoals.put(38, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 38, 6.5f, 8.7f,10.8f));
		singletonPregnanciesOverWeightGoals.put(39, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 39, 6.8f, 9.0f,11.2f));
		// Week 40 for an over-weight singleton is 7.0, 9.3, 11.5; the decimal mid of 9.25 appears
		// here as 9.3.
		singletonPregnanciesOverWeightGoals.put(40, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 40, 7.0f, 9.3f,11.5f));
		
		singletonPregnanciesObeseWeightGoals = new HashMap<Integer, PregnanciesGoal>();
		
		// Obese singleton week 1 is 0.0, 0.1, 0.1. Low differs from high, so getHigh returns 0.1
		// even though mid equals high.
		singletonPregnanciesObeseWeightGoals.put(1, new PregnanciesGoal(true,  WeightBMIRange.Obese, 1, 0.0f, 0.1f, 0.1f));
		singletonPregnanciesObeseWeightGoals.put(2, new PregnanciesGoal(true,  WeightBMIRange.Obese, 2, 0.1f, 0.2f, 0.3f));
		singletonPregnanciesObeseWeightGoals.put(3, new PregnanciesGoal(true,  WeightBMIRange.Obese, 3, 0.1f, 0.2f, 0.4f));
		singletonPregnanciesObeseWeightGoals.put(4, new PregnanciesGoal(true,  WeightBMIRange.Obese, 4, 0.1f, 0.3f, 0.5f));
		singletonPregnanciesObeseWeightGoals.put(5, new PregnanciesGoal(true,  WeightBMIRange.Obese, 5, 0.2f, 0.4f, 0.7f));
		singletonPregnanciesObeseWeightGoals.put(6, new PregnanciesGoal(true,  WeightBMIRange.Obese, 6, 0.2f, 0.5f, 0.8f));
		singletonPregnanciesObeseWeightGoals.put(7, new PregnanciesGoal(true,  WeightBMIRange.Obese, 7, 0.2f, 0.6f, 0.9f));
		singletonPregnanciesObeseWeightGoals.put(8, new PregnanciesGoal(true,  WeightBMIRange.Obese, 8, 0.23f, 0.7f, 1.1f));
		singletonPregnanciesObeseWeightGoals.put(9, new PregnanciesGoal(true,  WeightBMIRange.Obese, 9, 0.3f, 0.7f, 1.2f));
		singletonPregnanciesObeseWeightGoals.put(10, new PregnanciesGoal(true, WeightBMIRange.Obese, 10, 0.3f, 0.8f, 1.3f));
		singletonPregnanciesObeseWeightGoals.put(11, new PregnanciesGoal(true, WeightBMIRange.Obese, 11, 0.3f, 0.9f, 1.4f));
		singletonPregnanciesObeseWeightGoals.put(12, new PregnanciesGoal(true, WeightBMIRange.Obese, 12, 0.4f, 1.0f, 1.6f));
		singletonPregnanciesObeseWeightGoals.put(13, new PregnanciesGoal(true, WeightBMIRange.Obese, 13, 0.4f, 1.1f, 1.7f));
		singletonPregnanciesObeseWeightGoals.put(14, new PregnanciesGoal(true, WeightBMIRange.Obese, 14, 0.6f, 1.3f, 2.0f));
		singletonPregnanciesObeseWeightGoals.put(15, new PregnanciesGoal(true, WeightBMIRange.Obese, 15, 0.8f, 1.5f, 2.3f));
		singletonPregnanciesObeseWeightGoals.put(16, new PregnanciesGoal(true, WeightBMIRange.Obese, 16, 0.9f, 1.7f, 2.5f));
		singletonPregnanciesObeseWeightGoals.put(17, new PregnanciesGoal(true, WeightBMIRange.Obese, 17, 1.1f, 1.9f, 2.8f));
		singletonPregnanciesObeseWeightGoals.put(18, new PregnanciesGoal(true, WeightBMIRange.Obese, 18, 1.3f, 2.2f, 3.1f));
		singletonPregnanciesObeseWeightGoals.put(19, new PregnanciesGoal(true, WeightBMIRange.Obese, 19, 1.4f, 2.4f, 3.3f));
		// Week 20 stores 1.6, 2.6, 3.6, the same in all three init methods.
		singletonPregnanciesObeseWeightGoals.put(20, new PregnanciesGoal(true, WeightBMIRange.Obese, 20, 1.6f, 2.6f, 3.6f));
		singletonPregnanciesObeseWeightGoals.put(21, new PregnanciesGoal(true, WeightBMIRange.Obese, 21, 1.8f, 2.8f, 3.9f));
		singletonPregnanciesObeseWeightGoals.put(22, new PregnanciesGoal(true, WeightBMIRange.Obese, 22, 1.9f, 3.0f, 4.1f));
		singletonPregnanciesObeseWeightGoals.put(23, new PregnanciesGoal(true, WeightBMIRange.Obese, 23, 2.1f, 3.3f, 4.4f));
		singletonPregnanciesObeseWeightGoals.put(24, new PregnanciesGoal(true, WeightBMIRange.Obese, 24, 2.3f, 3.5f, 4.7f));
		singletonPregnanciesObeseWeightGoals.put(25, new PregnanciesGoal(true, WeightBMIRange.Obese, 25, 2.5f, 3.7f, 5.0f));
		singletonPregnanciesObeseWeightGoals.put(26, new PregnanciesGoal(true, WeightBMIRange.Obese, 26, 2.6f, 3.9f, 5.2f));
		singletonPregnanciesObeseWeightGoals.put(27, new PregnanciesGoal(true, WeightBMIRange.Obese, 27, 2.8f, 4.1f, 5.5f));
		// Week 28 is 3.0, 4.4, 5.8, against 2.96, 4.36, 5.76 in initPregnanciesGoalDecimal.
		singletonPregnanciesObeseWeightGoals.put(28, new PregnanciesGoal(true, WeightBMIRange.Obese, 28, 3.0f, 4.4f, 5.8f));
		singletonPregnanciesObeseWeightGoals.put(29, new PregnanciesGoal(true, WeightBMIRange.Obese, 29, 3.1f, 4.6f, 6.0f));
		singletonPregnanciesObeseWeightGoals.put(30, new PregnanciesGoal(true, WeightBMIRange.Obese, 30, 3.3f, 4.8f, 6.3f));
		// Weeks 31 to 40 keep initPregnanciesGoalDecimal's two-place lows, rising 0.17 a week from
		// 3.47 here to 5.0 at week 40 (3.47 + 9 × 0.17 = 5.0), while mid and high use one decimal
		// place.
		singletonPregnanciesObeseWeightGoals.put(31, new PregnanciesGoal(true, WeightBMIRange.Obese, 31, 3.47f, 5.0f, 6.6f));
		singletonPregnanciesObeseWeightGoals.put(32, new PregnanciesGoal(true, WeightBMIRange.Obese, 32, 3.64f, 5.2f, 6.8f));
		singletonPregnanciesObeseWeightGoals.put(33, new PregnanciesGoal(true, WeightBMIRange.Obese, 33, 3.81f, 5.5f, 7.1f));
		singletonPregnanciesObeseWeightGoals.put(34, new PregnanciesGoal(true, WeightBMIRange.Obese, 34, 3.98f, 5.7f, 7.4f));
		singletonPregnanciesObeseWeightGoals.put(35, new PregnanciesGoal(true, WeightBMIRange.Obese, 35, 4.15f, 5.9f, 7.7f));
		singletonPregnanciesObeseWeightGoals.put(36, new PregnanciesGoal(true, WeightBMIRange.Obese, 36, 4.32f, 6.1f, 7.9f));
		singletonPregnanciesObeseWeightGoals.put(37, new PregnanciesGoal(true, WeightBMIRange.Obese, 37, 4.49f, 6.3f, 8.2f));
		singletonPregnanciesObeseWeightGoals.put(38, new PregnanciesGoal(true, WeightBMIRange.Obese, 38, 4.66f, 6.6f, 8.5f));
		singletonPregnanciesObeseWeightGoals.put(39, new PregnanciesGoal(true, WeightBMIRange.Obese, 39, 4.83f, 6.8f, 8.7f));
		// Week 40 for an obese singleton is 5.0, 7.0, 9.0, identical in all three init methods.
		singletonPregnanciesObeseWeightGoals.put(40, new PregnanciesGoal(true, WeightBMIRange.Obese, 40, 5.0f, 7.0f, 9.0f));
		
		twinPregnanciesNormalWeightGoals = new HashMap<Integer, PregnanciesGoal>();
		
		// Twin normal-weight week 1 is 0.1, 0.3, 0.4, against 0.10769 and 0.41538 for low and high
		// in initPregnanciesGoalDecimal.
		twinPregnanciesNormalWeightGoals.put(1, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 1, 0.1f, 0.3f, 0.4f));
		twinPregnanciesNormalWeightGoals.put(2, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 2, 0.2f, 0.5f, 0.8f));
		twinPregnanciesNormalWeightGoals.put(3, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 3, 0.3f, 0.8f, 1.2f));
		twinPregnanciesNormalWeightGoals.put(4, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 4, 0.4f, 1.0f, 1.7f));
		twinPregnanciesNormalWeightGoals.put(5, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 5, 0.5f, 1.3f, 2.1f));
		twinPregnanciesNormalWeightGoals.put(6, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 6, 0.6f, 1.6f, 2.5f));
		twinPregnanciesNormalWeightGoals.put(7, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 7, 0.8f, 1.8f, 2.9f));
		twinPregnanciesNormalWeightGoals.put(8, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 8, 0.9f, 2.1f, 3.3f));
		twinPregnanciesNormalWeightGoals.put(9, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 9, 1.0f, 2.4f, 3.7f));
		twinPregnanciesNormalWeightGoals.put(10, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 10, 1.1f, 2.6f, 4.2f));
		twinPregnanciesNormalWeightGoals.put(11, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 11, 1.2f, 2.9f, 4.6f));
		twinPregnanciesNormalWeightGoals.put(12, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 12, 1.3f, 3.1f, 5.0f));
		twinPregnanciesNormalWeightGoals.put(13, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 13, 1.4f, 3.4f, 5.4f));
		twinPregnanciesNormalWeightGoals.put(14, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 14, 2.1f, 4.2f, 6.2f));
		twinPregnanciesNormalWeightGoals.put(15, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 15, 2.7f, 4.9f, 7.1f));
		twinPregnanciesNormalWeightGoals.put(16, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 16, 3.4f, 5.7f, 7.9f));
		twinPregnanciesNormalWeightGoals.put(17, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 17, 4.0f, 6.4f, 8.8f));
		twinPregnanciesNormalWeightGoals.put(18, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 18, 4.7f, 7.2f, 9.6f));
		twinPregnanciesNormalWeightGoals.put(19, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 19, 5.4f, 7.9f,10.4f));
		// Week 20 is 6.0, 8.7, 11.3, against 6.03077, 8.67692, 11.3231 in
		// initPregnanciesGoalDecimal.
		twinPregnanciesNormalWeightGoals.put(20, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 20, 6.0f, 8.7f,11.3f));
		twinPregnanciesNormalWeightGoals.put(21, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 21, 6.7f, 9.4f,12.2f));
		twinPregnanciesNormalWeightGoals.put(22, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 22, 7.4f,10.2f,13.0f));
		twinPregnanciesNormalWeightGoals.put(23, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 23, 8.0f,10.9f,13.9f));
		twinPregnanciesNormalWeightGoals.put(24, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 24, 8.7f,11.7f,14.7f));
		twinPregnanciesNormalWeightGoals.put(25, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 25, 9.3f,12.4f,15.6f));
		// Week 26 stores 10.0, 13.2, 16.4, the same anchor values as initPregnanciesGoalDecimal.
		twinPregnanciesNormalWeightGoals.put(26, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 26,10.0f,13.2f,16.4f));
		twinPregnanciesNormalWeightGoals.put(27, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 27,10.5f,13.7f,17.0f));
		twinPregnanciesNormalWeightGoals.put(28, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 28,11.0f,14.3f,17.6f));
		twinPregnanciesNormalWeightGoals.put(29, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 29,11.5f,14.8f,18.1f));
		twinPregnanciesNormalWeightGoals.put(30, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 30,11.9f,15.3f,18.7f));
		twinPregnanciesNormalWeightGoals.put(31, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 31,12.4f,15.9f,19.3f));
		twinPregnanciesNormalWeightGoals.put(32, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 32,12.9f,16.4f,19.9f));
		// Week 33 is 13.4, 16.9, 20.5, against 13.4, 16.925, 20.45 in initPregnanciesGoalDecimal.
		twinPregnanciesNormalWeightGoals.put(33, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 33,13.4f,16.9f,20.5f));
		twinPregnanciesNormalWeightGoals.put(34, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 34,13.9f,17.5f,21.0f));
		twinPregnanciesNormalWeightGoals.put(35, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 35,14.4f,18.0f,21.6f));
		twinPregnanciesNormalWeightGoals.put(36, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 36,14.9f,18.5f,22.2f));
		twinPregnanciesNormalWeightGoals.put(37, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 37,15.3f,19.1f,22.8f));
		twinPregnanciesNormalWeightGoals.put(38, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 38,15.8f,19.6f,23.3f));
		twinPregnanciesNormalWeightGoals.put(39, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 39,16.3f,20.1f,23.9f));
		// Week 40 twin normal weight is 16.8, 20.7, 24.5; the decimal mid of 20.65 appears here as
		// 20.7.
		twinPregnanciesNormalWeightGoals.put(40, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 40,16.8f,20.7f,24.5f));
		
		twinPregnanciesOverWeightGoals = new HashMap<Integer, PregnanciesGoal>();
		
		// Twin over weight: weeks 1 and 2 keep a low of 0.0, as in initPregnanciesGoal, so getLow
		// can return zero early in a twin pregnancy.
		twinPregnanciesOverWeightGoals.put(1, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 1, 0.0f, 0.2f, 0.3f));
		twinPregnanciesOverWeightGoals.put(2, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 2, 0.0f, 0.4f, 0.7f));
		twinPregnanciesOverWeightGoals.put(3, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 3, 0.1f, 0.5f, 1.0f));
		twinPregnanciesOverWeightGoals.put(4, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 4, 0.1f, 0.7f, 1.3f));
		twinPregnanciesOverWeightGoals.put(5, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 5, 0.1f, 0.9f, 1.7f));
		twinPregnanciesOverWeightGoals.put(6, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 6, 0.1f, 1.1f, 2.0f));
		twinPregnanciesOverWeightGoals.put(7, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 7, 0.2f, 1.2f, 2.3f));
		twinPregnanciesOverWeightGoals.put(8, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 8, 0.2f, 1.4f, 2.6f));
		twinPregnanciesOverWeightGoals.put(9, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 9, 0.2f, 1.6f, 3.0f));
		twinPregnanciesOverWeightGoals.put(10, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 10, 0.2f, 1.8f, 3.3f));
		twinPregnanciesOverWeightGoals.put(11, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 11, 0.3f, 1.9f, 3.6f));
		twinPregnanciesOverWeightGoals.put(12, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 12, 0.3f, 2.1f, 4.0f));
		twinPregnanciesOverWeightGoals.put(13, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 13, 0.3f, 2.3f, 4.3f));
		twinPregnanciesOverWeightGoals.put(14, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 14, 0.9f, 3.0f, 5.1f));
		twinPregnanciesOverWeightGoals.put(15, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 15, 1.4f, 3.6f, 5.8f));
		twinPregnanciesOverWeightGoals.put(16, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 16, 2.0f, 4.3f, 6.6f));
		twinPregnanciesOverWeightGoals.put(17, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 17, 2.6f, 4.9f, 7.3f));
		twinPregnanciesOverWeightGoals.put(18, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 18, 3.1f, 5.6f, 8.1f));
		twinPregnanciesOverWeightGoals.put(19, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 19, 3.7f, 6.3f, 8.8f));
		// Week 20 is 4.3, 6.9, 9.6, against 4.28462, 6.93077, 9.57692 in
		// initPregnanciesGoalDecimal.
		twinPregnanciesOverWeightGoals.put(20, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 20, 4.3f, 6.9f, 9.6f));
		twinPregnanciesOverWeightGoals.put(21, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 21, 4.9f, 7.6f,10.3f));
		twinPregnanciesOverWeightGoals.put(22, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 22, 5.4f, 8.3f,11.1f));
		twinPregnanciesOverWeightGoals.put(23, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 23, 6.0f, 8.9f,11.8f));
		twinPregnanciesOverWeightGoals.put(24, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 24, 6.6f, 9.6f,12.6f));
		twinPregnanciesOverWeightGoals.put(25, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 25, 7.1f,10.2f,13.3f));
		// Week 26 stores 7.7, 10.9, 14.1, the same anchor values as initPregnanciesGoalDecimal.
		twinPregnanciesOverWeightGoals.put(26, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 26, 7.7f,10.9f,14.1f));
		twinPregnanciesOverWeightGoals.put(27, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 27, 8.2f,11.4f,14.7f));
		twinPregnanciesOverWeightGoals.put(28, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 28, 8.6f,12.0f,15.3f));
		twinPregnanciesOverWeightGoals.put(29, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 29, 9.1f,12.5f,15.9f));
		twinPregnanciesOverWeightGoals.put(30, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 30, 9.5f,13.0f,16.6f));
		twinPregnanciesOverWeightGoals.put(31, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 31,10.0f,13.6f,17.2f));
		twinPregnanciesOverWeightGoals.put(32, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 32,10.4f,14.1f,17.8f));
		// Week 33 is 10.9, 14.7, 18.4, against 10.9, 14.65, 18.4 in initPregnanciesGoalDecimal.
		twinPregnanciesOverWeightGoals.put(33, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 33,10.9f,14.7f,18.4f));
		twinPregnanciesOverWeightGoals.put(34, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 34,11.4f,15.2f,19.0f));
		twinPregnanciesOverWeightGoals.put(35, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 35,11.8f,15.7f,19.6f));
		twinPregnanciesOverWeightGoals.put(36, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 36,12.3f,16.3f,20.2f));
		twinPregnanciesOverWeightGoals.put(37, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 37,12.7f,16.8f,20.9f));
		twinPregnanciesOverWeightGoals.put(38, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 38,13.2f,17.3f,21.5f));
		twinPregnanciesOverWeightGoals.put(39, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 39,13.6f,17.9f,22.1f));
		// Week 40 twin over weight is 14.1, 18.4, 22.7, identical to initPregnanciesGoalDecimal's
		// week 40.
		twinPregnanciesOverWeightGoals.put(40, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 40,14.1f,18.4f,22.7f));
		
		twinPregnanciesObeseWeightGoals = new HashMap<Integer, PregnanciesGoal>();
		
		// Twin obese week 1 is 0.1, 0.2, 0.3, against 0.06923, 0.18077, 0.29231 in
		// initPregnanciesGoalDecimal.
		twinPregnanciesObeseWeightGoals.put(1, new PregnanciesGoal(true,  WeightBMIRange.Obese, 1, 0.1f, 0.2f, 0.3f));
		twinPregnanciesObeseWeightGoals.put(2, new PregnanciesGoal(true,  WeightBMIRange.Obese, 2, 0.1f, 0.4f, 0.6f));
		twinPregnanciesObeseWeightGoals.put(3, new PregnanciesGoal(true,  WeightBMIRange.Obese, 3, 0.2f, 0.5f, 0.9f));
		twinPregnanciesObeseWeightGoals.put(4, new PregnanciesGoal(true,  WeightBMIRange.Obese, 4, 0.3f, 0.7f, 1.2f));
		twinPregnanciesObeseWeightGoals.put(5, new PregnanciesGoal(true,  WeightBMIRange.Obese, 5, 0.3f, 0.9f, 1.5f));
		twinPregnanciesObeseWeightGoals.put(6, new PregnanciesGoal(true,  WeightBMIRange.Obese, 6, 0.4f, 1.1f, 1.8f));
		twinPregnanciesObeseWeightGoals.put(7, new PregnanciesGoal(true,  WeightBMIRange.Obese, 7, 0.5f, 1.3f, 2.0f));
		twinPregnanciesObeseWeightGoals.put(8, new PregnanciesGoal(true,  WeightBMIRange.Obese, 8, 0.6f, 1.4f, 2.3f));
		twinPregnanciesObeseWeightGoals.put(9, new PregnanciesGoal(true,  WeightBMIRange.Obese, 9, 0.6f, 1.6f, 2.6f));
		twinPregnanciesObeseWeightGoals.put(10, new PregnanciesGoal(true, WeightBMIRange.Obese, 10, 0.7f, 1.8f, 2.9f));
		twinPregnanciesObeseWeightGoals.put(11, new PregnanciesGoal(true, WeightBMIRange.Obese, 11, 0.8f, 2.0f, 3.2f));
		twinPregnanciesObeseWeightGoals.put(12, new PregnanciesGoal(true, WeightBMIRange.Obese, 12, 0.8f, 2.2f, 3.5f));
		twinPregnanciesObeseWeightGoals.put(13, new PregnanciesGoal(true, WeightBMIRange.Obese, 13, 0.9f, 2.4f, 3.8f));
		twinPregnanciesObeseWeightGoals.put(14, new PregnanciesGoal(true, WeightBMIRange.Obese, 14, 1.2f, 2.8f, 4.4f));
		twinPregnanciesObeseWeightGoals.put(15, new PregnanciesGoal(true, WeightBMIRange.Obese, 15, 1.5f, 3.2f, 5.0f));
		twinPregnanciesObeseWeightGoals.put(16, new PregnanciesGoal(true, WeightBMIRange.Obese, 16, 1.8f, 3.7f, 5.6f));
		twinPregnanciesObeseWeightGoals.put(17, new PregnanciesGoal(true, WeightBMIRange.Obese, 17, 2.1f, 4.1f, 6.1f));
		twinPregnanciesObeseWeightGoals.put(18, new PregnanciesGoal(true, WeightBMIRange.Obese, 18, 2.4f, 4.6f, 6.7f));
		twinPregnanciesObeseWeightGoals.put(19, new PregnanciesGoal(true, WeightBMIRange.Obese, 19, 2.7f, 5.0f, 7.3f));
		// Week 20 is 3.1, 5.5, 7.9, against 3.05385, 5.47308, 7.89231 in
		// initPregnanciesGoalDecimal.
		twinPregnanciesObeseWeightGoals.put(20, new PregnanciesGoal(true, WeightBMIRange.Obese, 20, 3.1f, 5.5f, 7.9f));
		twinPregnanciesObeseWeightGoals.put(21, new PregnanciesGoal(true, WeightBMIRange.Obese, 21, 3.4f, 5.9f, 8.5f));
		twinPregnanciesObeseWeightGoals.put(22, new PregnanciesGoal(true, WeightBMIRange.Obese, 22, 3.7f, 6.4f,9.1f));
		twinPregnanciesObeseWeightGoals.put(23, new PregnanciesGoal(true, WeightBMIRange.Obese, 23, 4.0f, 6.8f,9.6f));
		twinPregnanciesObeseWeightGoals.put(24, new PregnanciesGoal(true, WeightBMIRange.Obese, 24, 4.3f, 7.3f,10.2f));
		twinPregnanciesObeseWeightGoals.put(25, new PregnanciesGoal(true, WeightBMIRange.Obese, 25, 4.6f, 7.7f,10.8f));
		// Week 26 is 4.9, 8.2, 11.4; the decimal mid of 8.15 appears here as 8.2.
		twinPregnanciesObeseWeightGoals.put(26, new PregnanciesGoal(true, WeightBMIRange.Obese, 26, 4.9f, 8.2f,11.4f));
		twinPregnanciesObeseWeightGoals.put(27, new PregnanciesGoal(true, WeightBMIRange.Obese, 27, 5.4f, 8.7f,12.0f));
		twinPregnanciesObeseWeightGoals.put(28, new PregnanciesGoal(true, WeightBMIRange.Obese, 28, 5.8f, 9.2f,12.5f));
		twinPregnanciesObeseWeightGoals.put(29, new PregnanciesGoal(true, WeightBMIRange.Obese, 29, 6.3f, 9.7f,13.1f));
		twinPregnanciesObeseWeightGoals.put(30, new PregnanciesGoal(true, WeightBMIRange.Obese, 30, 6.8f,10.2f,13.6f));
		twinPregnanciesObeseWeightGoals.put(31, new PregnanciesGoal(true, WeightBMIRange.Obese, 31, 7.2f,10.7f,14.2f));
		twinPregnanciesObeseWeightGoals.put(32, new PregnanciesGoal(true, WeightBMIRange.Obese, 32, 7.7f,11.2f,14.7f));
		// Week 33 is 8.2, 11.7, 15.3, against 8.15, 11.7, 15.25 in initPregnanciesGoalDecimal.
		twinPregnanciesObeseWeightGoals.put(33, new PregnanciesGoal(true, WeightBMIRange.Obese, 33, 8.2f,11.7f,15.3f));
		twinPregnanciesObeseWeightGoals.put(34, new PregnanciesGoal(true, WeightBMIRange.Obese, 34, 8.6f,12.2f,15.8f));
		twinPregnanciesObeseWeightGoals.put(35, new PregnanciesGoal(true, WeightBMIRange.Obese, 35, 9.1f,12.7f,16.4f));
		twinPregnanciesObeseWeightGoals.put(36, new PregnanciesGoal(true, WeightBMIRange.Obese, 36, 9.5f,13.2f,16.9f));
		twinPregnanciesObeseWeightGoals.put(37, new PregnanciesGoal(true, WeightBMIRange.Obese, 37,10.0f,13.7f,17.5f));
		twinPregnanciesObeseWeightGoals.put(38, new PregnanciesGoal(true, WeightBMIRange.Obese, 38,10.5f,14.2f,18.0f));
		twinPregnanciesObeseWeightGoals.put(39, new PregnanciesGoal(true, WeightBMIRange.Obese, 39,10.9f,14.7f,18.6f));
		// Week 40 twin obese is 11.4, 15.3, 19.1, the last entry built, with the decimal mid of
		// 15.25 shown as 15.3.
		twinPregnanciesObeseWeightGoals.put(40, new PregnanciesGoal(true, WeightBMIRange.Obese, 40,11.4f,15.3f,19.1f));
		
	}	

    /**
     * Treats exactly one baby as a singleton pregnancy and every other count, including 0 and 3,
     * as twins, then delegates. Example: babiesCount 2, BMI 22.0 and week 20 read
     * twinPregnanciesNormalWeightGoals at key 20.
     */
    public static PregnanciesGoal getWeightBMIRange(float weight, int babiesCount, int weekDay) {
        return getWeightBMIRange(weight, babiesCount == 1, weekDay);
    }

    /**
     * Chooses a table from the BMI band and the singleton flag, then the entry for the week. The
     * float is compared with the WeightBMIRange bounds, so it must be a BMI value, not a body
     * weight. It returns the goal object stored in the map, not a copy, so every lookup for the
     * same table and week shares one instance. Tables must first be built by an init method;
     * otherwise the first map access throws NullPointerException.
     */
    public static PregnanciesGoal getWeightBMIRange(float weight, boolean isSingletonPregnancies,
                                                    int weekDay) {

        // Uses NormalWeight's lower bound of 18.5 rather than UnderWeight's bounds, so every value
        // below 18.5, including negatives and 18.495, counts as under weight. NaN fails this and
        // every later comparison and ends in the final else.
        if (weight < WeightBMIRange.NormalWeight.getMinWeight()) {
            // Twins below 18.5 get null without touching any map, so this path works even before
            // an init method has run.
            if (!isSingletonPregnancies) {
                // twin has no under weight goal
                return null;
            } else {
                // A week from 1 to 40 hits its own key here. Testing containsKey before get keeps
                // the clamp branches from running for weeks that exist, and autoboxing turns the
                // int week into the Integer key.
                if (singletonPregnanciesUnderWeightGoals.containsKey(weekDay)) {
                    return singletonPregnanciesUnderWeightGoals.get(weekDay);
                } else if (weekDay < 1) {
                    // A week of 0 or below, such as -2, falls back to the week-1 goal.
                    return singletonPregnanciesUnderWeightGoals.get(1);
                } else if (weekDay > 40) {
                    // A week above 40, such as 42, falls back to the week-40 goal.
                    return singletonPregnanciesUnderWeightGoals.get(40);
                } else {
                    // Reached only for a week from 1 to 40 that has no entry. Every init method
                    // stores all 40 weeks, so with their maps this branch does not run.
                    return null;
                }

            }
        } else if (WeightBMIRange.NormalWeight.getMinWeight() <= weight
                && weight <= WeightBMIRange.NormalWeight.getMaxWeight()) {
            // Both ends are inclusive, so 18.5 and 24.99 select the normal-weight tables. A value
            // above 24.99 but below 25, such as 24.995, fails this test and the OverWeight test
            // and ends in the final else. The same containsKey-then-clamp pattern as the
            // under-weight branch follows for both flags.
            if (isSingletonPregnancies) {
                if (singletonPregnanciesNormalWeightGoals.containsKey(weekDay)) {
                    return singletonPregnanciesNormalWeightGoals.get(weekDay);
                } else if (weekDay < 1) {
                    return singletonPregnanciesNormalWeightGoals.get(1);
                } else if (weekDay > 40) {
                    return singletonPregnanciesNormalWeightGoals.get(40);
                } else {
                    return null;
                }
            } else {
                // Twin normal-weight lookup with the same clamp: week 0 reads week 1 and week 45
                // reads week 40.
                if (twinPregnanciesNormalWeightGoals.containsKey(weekDay)) {
                    return twinPregnanciesNormalWeightGoals.get(weekDay);
                } else if (weekDay < 1) {
                    return twinPregnanciesNormalWeightGoals.get(1);
                } else if (weekDay > 40) {
                    return twinPregnanciesNormalWeightGoals.get(40);
                } else {
                    return null;
                }
            }
        } else if (WeightBMIRange.OverWeight.getMinWeight() <= weight
                && weight <= WeightBMIRange.OverWeight.getMaxWeight()) {
            // Over-weight band, 25 to 29.99 inclusive. Example: BMI 27.0, singleton, week 20
            // returns the entry built for week 20, which is 2.4, 3.65, 4.9 after
            // initPregnanciesGoalDecimal.
            if (isSingletonPregnancies) {
                if (singletonPregnanciesOverWeightGoals.containsKey(weekDay)) {
                    return singletonPregnanciesOverWeightGoals.get(weekDay);
                } else if (weekDay < 1) {
                    return singletonPregnanciesOverWeightGoals.get(1);
                } else if (weekDay > 40) {
                    return singletonPregnanciesOverWeightGoals.get(40);
                } else {
                    return null;
                }

            } else {
                // Twin over-weight lookup. A week of 41 reads the week-40 entry, which is 14.1,
                // 18.4, 22.7 under either decimal init method.
                if (twinPregnanciesOverWeightGoals.containsKey(weekDay)) {
                    return twinPregnanciesOverWeightGoals.get(weekDay);
                } else if (weekDay < 1) {
                    return twinPregnanciesOverWeightGoals.get(1);
                } else if (weekDay > 40) {
                    return twinPregnanciesOverWeightGoals.get(40);
                } else {
                    return null;
                }
            }
        } else if (WeightBMIRange.Obese.getMinWeight() <= weight) {
            // Only the lower bound of 30 is tested, so any BMI from 30 upward, including positive
            // infinity, selects the obese tables; Obese's upper bound of 99999.99 is not compared
            // here. A value between 29.99 and 30 never reaches this branch's tables.
            if (isSingletonPregnancies) {
                if (singletonPregnanciesObeseWeightGoals.containsKey(weekDay)) {
                    return singletonPregnanciesObeseWeightGoals.get(weekDay);
                } else if (weekDay < 1) {
                    return singletonPregnanciesObeseWeightGoals.get(1);
                } else if (weekDay > 40) {
                    return singletonPregnanciesObeseWeightGoals.get(40);
                } else {
                    return null;
                }
            } else {
                // Twin obese lookup with the same clamp: week 50 reads the week-40 entry.
                if (twinPregnanciesObeseWeightGoals.containsKey(weekDay)) {
                    return twinPregnanciesObeseWeightGoals.get(weekDay);
                } else if (weekDay < 1) {
                    return twinPregnanciesObeseWeightGoals.get(1);
                } else if (weekDay > 40) {
                    return twinPregnanciesObeseWeightGoals.get(40);
                } else {
                    return null;
                }
            }
        } else {
            // Reached by NaN and by values in the small gaps between bands, such as 29.995, which
            // pass none of the range tests above.
            return null;
        }
    }

    /**
     * This instance getter shares its name with the static lookup and is told apart only by its
     * empty parameter list. It returns the band the goal was built with.
     */
    public WeightBMIRange getWeightBMIRange() {
        return weightBMIRange;
    }

    /**
     * Private and called only from the constructor, as are the other setters, so the stored fields
     * do not change after construction.
     */
    private void setWeightBMIRange(WeightBMIRange weightBMIRange) {
        this.weightBMIRange = weightBMIRange;
    }

    /**
     * Static pass-through to Utilities.getTrimesterValue. It reads none of this class's tables, so
     * it works before any init method runs and after a clear.
     */
    public static int getTrimesterValue(int weekNumber) {
        return  Utilities.getTrimesterValue(weekNumber);
    }
    /**
     * Returns the stored low unchanged; unlike getHigh it makes no adjustment.
     */
    public float getLow() {
        return low;
    }

    private void setLow(float low) {
        this.low = low;
    }

    /**
     * Returns the stored mid unchanged, even when it equals low or high.
     */
    public float getMid() {
        return mid;
    }

    private void setMid(float mid) {
        this.mid = mid;
    }

    /**
     * Returns high, widened by 0.1 when it equals low exactly. Mid plays no part: a goal of 0.1,
     * 0.1, 0.2 returns 0.2, while 1.0, 1.0, 1.0 returns 1.1.
     */
    public float getHigh() {
        // Exact float equality, which holds for entries written with the same literal, such as
        // 2.0f and 2.0f. Values that differ even in a late decimal place do not trigger it.
        if (this.low == this.high) {
            // Example: a stored low and high of 2.0 give 2.0f + 0.1f, about 2.1. The field keeps
            // 2.0, so toString and every caller see the widened value while the object itself
            // stays unchanged.
            return this.high + 0.1f;
        } else {
            return high;
        }

    }

    private void setHigh(float high) {
        this.high = high;
    }

    /**
     * Returns the week the goal was built for, which matches its map key. After the lookup clamps
     * week 0 to week 1 or week 45 to week 40, this returns 1 or 40, not the week that was asked
     * for.
     */
    public int getWeekDay() {
        return weekDay;
    }

    private void setWeekDay(int weekDay) {
        this.weekDay = weekDay;
    }

    public boolean isSingletonPregnancies() {
        return isSingletonPregnancies;
    }

    private void setSingletonPregnancies(boolean singletonPregnancies) {
        isSingletonPregnancies = singletonPregnancies;
    }

}
