/*
 * Robolectric unit tests fix the expected outputs of Utilities' conversions: quarter-hour water
 * blocks, pregnancy weeks, glucose text, clock durations and body formulas. One more test checks
 * that the shared date format in Constants gives correct results when two threads use it at once.
 * Several formulas read static user settings from Constants, which a test may set and resetUser
 * puts back after every test.
 */
package com.obbetia.connect.healthmanager.core.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The conversions the measurement screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    /**
     * Read when JUnit builds the instance for a test, so it holds the default locale from before
     * that test changes it.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void resetUser() {
        // Constants fields are static and outlive a test, so without this reset a unit system,
        // height, gender or birth date set in one test would carry into the next.
        Locale.setDefault(locale);
        Constants.METRIC_FORMAT = Constants.METRIC;
        Constants.HeightCM = 0;
        Constants.HeightFeet = 0;
        Constants.HeightInch = 0;
        Constants.Gender = 0;
        Constants.DOB = "";
    }

    @Test
    public void waterBlocksAreQuarterHoursOfTheDay() {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 8);
        time.set(Calendar.MINUTE, 7);
        // 8:07 falls in the 33rd quarter hour of the day, which is block 32 when counting from 0
        // at midnight (8 × 4 = 32). Block 95 is the last one, from 23:45 to midnight, and must
        // round-trip.
        assertEquals(32, Utilities.getBlockNoFromStartDate(time.getTime()));
        assertEquals(95, Utilities.getBlockNoFromStartDate(Utilities.getStartDateFromBlockNo(95).getTime()));

        // Going the other way, block 32 must start exactly at 08:00:00, with minutes and seconds
        // cleared.
        Calendar start = Utilities.getStartDateFromBlockNo(32);
        assertEquals(8, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, start.get(Calendar.MINUTE));
        assertEquals(0, start.get(Calendar.SECOND));
    }

    @Test
    public void pregnancyWeeksCountFromWeekOneOnTheStartDay() {
        Date start = new Date(1700000000000L);
        // The same start and end date give week 1, not 0.
        assertEquals(1, Utilities.getWeekDaysCeil(start, start));
        Date thirteenWeeksOn = new Date(start.getTime() + 91L * 24 * 60 * 60 * 1000);
        // 91 days is exactly 13 weeks past the start, so the count reaches week 14.
        assertEquals(14, Utilities.getWeekDaysCeil(start, thirteenWeeksOn));
    }

    @Test
    public void glucoseOutsideTheMeterRangeReadsLoOrHi() {
        // With English, the decimal separator is a dot, so 5.56 mmol/L reads as "5.6".
        Locale.setDefault(Locale.ENGLISH);
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("LO", Utilities.getLocalizedTextForGlucoseSugarLevel(context, 0, "mg_dL"));
        assertEquals("HI", Utilities.getLocalizedTextForGlucoseSugarLevel(context, 700, "mg_dL"));
        assertEquals("126", Utilities.getLocalizedTextForGlucoseSugarLevel(context, 126, "mg_dL"));
        assertEquals("5.6", Utilities.getLocalizedTextForGlucoseSugarLevel(context, 5.56, "mmol_L"));
        // 36 mmol/L is past the upper limit on that unit, just as 700 is on mg/dL, so both read
        // "HI".
        assertEquals("HI", Utilities.getLocalizedTextForGlucoseSugarLevel(context, 36, "mmol_L"));
    }

    @Test
    public void durationsConvertBetweenMinutesAndClockText() {
        // 485 minutes is 8 h 5 min; the flag decides whether the hour is padded to two digits.
        assertEquals("08:05", Utilities.convertMinutesIntoTime(485, true));
        assertEquals("8:05", Utilities.convertMinutesIntoTime(485, false));
        // Hours are not wrapped at 24: 1500 minutes shows as 25:00.
        assertEquals("25:00", Utilities.convertMinutesIntoTime(1500, false, false));
        assertEquals(450, Utilities.convertTimeIntoMinutes("7:30"));
        // Text without a colon yields 0 rather than an exception.
        assertEquals(0, Utilities.convertTimeIntoMinutes("7.30"));
    }

    @Test
    public void bodyFormulasUseTheUsersUnitsHeightAndAge() {
        Constants.HeightCM = 180;
        // 81 kg / (1.80 m)² = 81 / 3.24 = 25.0.
        assertEquals(25.0f, Utilities.getBMIFromWeightKg(null, 81f), 1e-4);
        // 70 kg × 2.20462 ≈ 154.32 lb, expected as 154.3 with the flag set.
        assertEquals(154.3, Utilities.convertKgToPound(70, true), 1e-9);

        Constants.METRIC_FORMAT = Constants.IMPERIAL;
        Constants.HeightFeet = 5;
        Constants.HeightInch = 11;
        // In imperial units, 5 ft 11 in is 71 in, and 703 × 180 / 71² = 126540 / 5041 ≈ 25.1.
        assertEquals(25.1, Utilities.getBMI(null, 180), 1e-4);

        Constants.Gender = Enumeration.Gender.Male.getGender();
        // One day past the 30th birthday, so the age counts as 30 whatever the time of day.
        Constants.DOB = new DateTime().minusYears(30).minusDays(1).toString();
        // The expected values match 10 × 80 + 6.25 × 180 − 5 × 30, plus 5 for a man (1780) and
        // minus 161 for a woman (1614).
        assertEquals(1780, Utilities.calculateMifflinBMRWithWeightKG(80, false));
        Constants.Gender = Enumeration.Gender.Female.getGender();
        assertEquals(1614, Utilities.calculateMifflinBMRWithWeightKG(80, false));
    }

    @Test
    public void aSyncThreadAndTheScreenUseTheSharedDateFormatAtOnce() throws Exception {
        ExecutorService sync = Executors.newSingleThreadExecutor();
        // A second thread uses the shared format over one date range while this thread uses it
        // over another.
        Future<String> synced = sync.submit(() -> wrongRoundTrip(1_600_000_000_000L));
        String shown = wrongRoundTrip(1_700_000_000_000L);
        sync.shutdown();
        // Both loops must finish without reporting any mismatch.
        assertEquals("", synced.get());
        assertEquals("", shown);
    }

    /** The first of 2000 dates that the shared format wrote or read back wrongly, else "". */
    private static String wrongRoundTrip(long from) {
        // A private format with the same pattern gives the reference text for each date.
        SimpleDateFormat own = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
            for (int i = 0; i < 2000; i++) {
                // 3,723,000 ms is 1 h 2 min 3 s, so each step changes the hour, minute and second
                // fields. Multiplying by the long constant makes the product a long.
                Date date = new Date(from + i * 3_723_000L);
                String text = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(date);
                // Both the formatted text and its parse-and-reformat round trip must match the
                // reference.
                if (!text.equals(own.format(date)) || !text.equals(own.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(text)))) {
                    return text;
                }
            }
            return "";
        } catch (Exception e) {
            // Any exception is returned as its text, so it also fails the caller's assertion.
            return e.toString();
        }
    }
}
