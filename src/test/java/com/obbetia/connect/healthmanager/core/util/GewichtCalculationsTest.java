/*
 * Checks that GewichtCalculations, built from an age and a boolean that is true for men, picks an
 * age bracket and fills the first row of its range arrays with rising band limits. Each test
 * builds fresh instances, so no state is shared between them.
 */
package com.obbetia.connect.healthmanager.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The ring limits of the weight screen follow the rating tables of the user's age and sex. */
public class GewichtCalculationsTest {

    @Test
    public void bodyFatBandsStartAtTheTableLimitsOfTheAgeBracket() {
        // 25-year-old man: normal from 13 %, high from 18.1 %, very high from 23.1 %.
        GewichtCalculations calc = new GewichtCalculations(25, true);
        // Only row 0 of the range array is checked; it holds the limits for the age and sex passed
        // in.
        double[] limits = calc.getBodyfatRange()[0];

        assertEquals(30, limits.length);
        // The band starts sit at indices 3, 12 and 21, nine slots apart. Changing how many slots a
        // band spans moves all three indices.
        assertEquals(13, limits[3], 1e-4);
        assertEquals(18.1, limits[12], 1e-4);
        assertEquals(23.1, limits[21], 1e-4);
        // Age 25 falls in bracket index 2 of the body-fat table.
        assertEquals(2, calc.getBodyfatAgeIndex());
        // The limits must rise strictly from slot to slot, so two equal neighbours at a band edge
        // fail here.
        for (int i = 1; i < limits.length; i++) {
            assertTrue("limits rise at " + i, limits[i] > limits[i - 1]);
        }
    }

    @Test
    public void waterAndMuscleBandsDependOnSex() {
        // Water: normal from 45 % for women, 50 % for men; high from 60.1 / 65.1 %.
        assertEquals(45, new GewichtCalculations(40, false).getWaterRange()[0][9], 1e-4);
        assertEquals(65.1, new GewichtCalculations(40, true).getWaterRange()[0][23], 1e-4);
        // Muscle, man of 45: normal from 40 %, high from 50.1 %.
        GewichtCalculations man = new GewichtCalculations(45, true);
        assertEquals(40, man.getMuscleRange()[0][6], 1e-4);
        assertEquals(50.1, man.getMuscleRange()[0][20], 1e-4);
        assertEquals(4, man.getMuscleAgeIndex());
    }

    @Test
    public void agesOutsideTheTablesUseTheNearestBracket() {
        // Age 3 is below the youngest bracket and must give exactly the limits of age 10; 120 is
        // above the oldest and must match 80. A delta of 0 demands bit-equal values.
        assertEquals(new GewichtCalculations(10, true).getBodyfatRange()[0][3],
                new GewichtCalculations(3, true).getBodyfatRange()[0][3], 0);
        assertEquals(new GewichtCalculations(80, false).getMuscleRange()[0][20],
                new GewichtCalculations(120, false).getMuscleRange()[0][20], 0);
    }
}
