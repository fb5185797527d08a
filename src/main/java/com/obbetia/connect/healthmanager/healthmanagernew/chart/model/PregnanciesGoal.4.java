package com.obbetia.connect.healthmanager.healthmanagernew.chart.model;

import com.obbetia.connect.healthmanager.core.util.Utilities;

import java.util.HashMap;

/**
 * Pregnancy weight goal for one week, with the static lookup of goals by
 * weight BMI range and week.
 */
public class PregnanciesGoal {

    /**
     * Each table maps a week number to that week's goal.
     */
    private static HashMap<Integer, PregnanciesGoal> singletonPregnanciesNormalWeightGoals;
    private static HashMap<Integer, PregnanciesGoal> singletonPregnanciesUnderWeightGoals;
    private static HashMap<Integer, PregnanciesGoal> singletonPregnanciesOverWeightGoals;
    private static HashMap<Integer, PregnanciesGoal> singletonPregnanciesObeseWeightGoals;

    private static HashMap<Integer, PregnanciesGoal> twinPregnanciesNormalWeightGoals;
    private static HashMap<Integer, PregnanciesGoal> twinPregnanciesOverWeightGoals;
    private static HashMap<Integer, PregnanciesGoal> twinPregnanciesObeseWeightGoals;

    /**
     * These fields are set through private setters only, so instances can be filled in only from
     * inside this class.
     */
    private boolean isSingletonPregnancies;
    private PregnanciesGoal.WeightBMIRange weightBMIRange;
    private float low;
    private float mid;
    private float high;
    private int weekDay;
    /**
     * BMI Weight ranges
     */
    public enum WeightBMIRange {
        UnderWeight(-9999.99f, 18.49f),
        NormalWeight(18.5f, 24.99f),
        OverWeight(25.0f, 29.99f),
        Obese(30.0f, 99999.99f);

        float minWeight;
        float maxWeight;

        WeightBMIRange(float minWeight, float maxWeight) {
            this.maxWeight = maxWeight;
            this.minWeight = minWeight;
        }

        public float getMinWeight() {
            return minWeight;
        }

        public float getMaxWeight() {
            return maxWeight;
        }
    }

    /**
     * Only a count of exactly 1 selects the singleton tables; 0, 2 or any other count goes to the
     * twin tables.
     */
    public static PregnanciesGoal getWeightBMIRange(float weight, int babiesCount, int weekDay) {
        return getWeightBMIRange(weight, babiesCount == 1, weekDay);
    }

    /**
     * Picks the goal table from weight and pregnancy type, then looks up the week. Weeks below 1
     * are served from week 1 and weeks above 40 from week 40, so week 0 gives the week 1 goal and
     * week 43 gives the week 40 goal. A week within 1..40 with no entry returns null.
     */
    public static PregnanciesGoal getWeightBMIRange(float weight, boolean isSingletonPregnancies,
                                                    int weekDay) {

        // Every weight under 18.5 lands here, including values between the UnderWeight maximum of
        // 18.49 and 18.5.
        if (weight < WeightBMIRange.NormalWeight.getMinWeight()) {
            if (!isSingletonPregnancies) {
                // twin has no under weight goal
                return null;
            } else {
                // An exact key is tried before clamping, so a stored entry for a week outside
                // 1..40 would be returned as is.
                if (singletonPregnanciesUnderWeightGoals.containsKey(weekDay)) {
                    return singletonPregnanciesUnderWeightGoals.get(weekDay);
                } else if (weekDay < 1) {
                    return singletonPregnanciesUnderWeightGoals.get(1);
                } else if (weekDay > 40) {
                    return singletonPregnanciesUnderWeightGoals.get(40);
                } else {
                    return null;
                }

            }
        } else if (WeightBMIRange.NormalWeight.getMinWeight() <= weight
                && weight <= WeightBMIRange.NormalWeight.getMaxWeight()) {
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
            // Reached by a weight that falls in a gap between ranges, such as 24.995 or 29.995,
            // and by NaN, since every comparison with NaN is false.
            return null;
        }
    }

    public WeightBMIRange getWeightBMIRange() {
        return weightBMIRange;
    }

    private void setWeightBMIRange(WeightBMIRange weightBMIRange) {
        this.weightBMIRange = weightBMIRange;
    }

    public static int getTrimesterValue(int weekNumber) {
        return  Utilities.getTrimesterValue(weekNumber);
    }
    public float getLow() {
        return low;
    }

    private void setLow(float low) {
        this.low = low;
    }

    public float getMid() {
        return mid;
    }

    private void setMid(float mid) {
        this.mid = mid;
    }

    public float getHigh() {
        // This is an exact float comparison. When the band has no width, high is raised by 0.1, so
        // low = high = 5.0 gives 5.1. The stored field stays unchanged.
        if (this.low == this.high) {
            return this.high + 0.1f;
        } else {
            return high;
        }

    }

    private void setHigh(float high) {
        this.high = high;
    }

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
