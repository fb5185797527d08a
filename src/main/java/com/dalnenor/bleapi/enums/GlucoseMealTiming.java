/*
 * Each constant carries its column value explicitly, so the stored numbers stay fixed even if the
 * constants are reordered; getMealTiming returns that value.
 */
package com.dalnenor.bleapi.enums;

/**
 * Meal marking of a glucose measurement as stored in the Marking column: 0 none, 1 before meal,
 * 2 after meal, 3 general measurement (the old screens test 1, 2 and 3 for the same icons).
 */
public enum GlucoseMealTiming {

    NONE(0),
    PRE(1),
    POST(2),
    GENERAL_MARK(3);

    private int mealTiming;

    GlucoseMealTiming(int mealTiming) {
        this.mealTiming = mealTiming;
    }

    public int getMealTiming() {
        return mealTiming;
    }
}
