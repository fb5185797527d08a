/*
 * Gathers the app's stateless helpers, most of which read the user's profile and settings from
 * Constants (unit format, birth date, gender, height, activity settings). The unit, time and body
 * formulas are plain calculations on top of the round helper. The tracker imports turn each
 * device's daily data into ASMeasurement records through prepareDailyRecord and write them in one
 * batch via storeDailyRecords. Sleep data goes through didGetSleepSamples into
 * didGetSleepMeasurements, which writes one SleepMeasurements row per night. After a successful
 * write, both paths recompute averages and set the Constants refresh flags.
 */
package com.obbetia.connect.healthmanager.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.dalnenor.bleapi.BleUtilities;
import com.dalnenor.bleapi.enums.AS95_Daily_Data;
import com.dalnenor.bleapi.enums.AS98_Daily_Data;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ASMeasurement;
import com.obbetia.connect.healthmanager.core.json.ASMeasurementDetail;
import com.obbetia.connect.healthmanager.core.json.SleepMeasurements;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.BarChart;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ChartProperty;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.Goal;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.Header;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.LineChart;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.XYPropertyOption;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.obbetia.connect.util.Utility;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.Years;
import org.json.JSONObject;
import org.slf4j.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.IntUnaryOperator;

/**
 * Shared helpers: unit and date conversions, the body formulas (BMI, BMR, calories), the water
 * blocks, the chart defaults, device and app information, and the import of the activity
 * trackers' data. It extends Utility, whose connectivity, device-flag, AW85 preference and AW85
 * import helpers callers also reach through this name.
 */
public class Utilities extends Utility {

    /**
     * Prefix for the App.error and logger lines written here.
     */
    private static final String TAG = Utilities.class.getSimpleName();

    /**
     * Used both ways: kg * 2.20462 gives pounds, and getBMI divides pounds by it to get kg.
     */
    public static final double POUNDS_PER_KG = 2.20462;
    /**
     * Divisor for km to miles, so 10 km gives about 6.214 miles.
     */
    public static final double KM_PER_MILE = 1.609344;
    public static final float FLOZ_PER_LITER = 33.814f;
    /** Minutes of one water block: a day has 96 blocks, numbered 0 to 95 from midnight. */
    public static final int WATER_BLOCK_MINUTES = 15;
    /**
     * A fixed 24-hour day, so a span across a 23-hour clock-change day is counted as 0 whole days
     * by getDays.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /** Measuring range of the glucose meters; outside it the value reads LO or HI. */
    private static final double GLUCOSE_MGDL_MIN = 20, GLUCOSE_MGDL_MAX = 630;
    /**
     * Applied when the display unit is "mmol_L"; both bounds are inclusive, so exactly 1.1 still
     * shows as a number.
     */
    private static final double GLUCOSE_MMOL_MIN = 1.1, GLUCOSE_MMOL_MAX = 35.0;
    /** Physical activity level factors of activity levels 1 (none) to 5 (very high). */
    private static final double[] PAL = {1.2, 1.375, 1.55, 1.725, 1.9};

    /* Units */

    /** Pounds, rounded to one decimal when round is set. */
    public static double convertKgToPound(double kg, boolean round) {
        double pound = kg * POUNDS_PER_KG;
        // 70 kg gives 154.3234 lb, rounded to 154.3.
        return round ? round(pound, 1) : pound;
    }

    /** The BF1000 shows pounds in steps of 0.2 lb. */
    public static double convertKgToPoundForBF1000(double kg, boolean round) {
        double pound = kg * POUNDS_PER_KG;
        // Rounds to the nearest fifth of a pound: 70 kg gives 154.3234, times 5 is 771.617, which
        // rounds to 772, and 772 / 5 gives 154.4.
        return round ? round(Math.round(pound * 5) / 5.0, 1) : pound;
    }

    public static double convertKmToMiles(double km) {
        return km / KM_PER_MILE;
    }

    public static double getFahrenheitFromCelsius(double celsius) {
        // 37 °C gives 98.6 °F.
        return round(celsius * 9 / 5 + 32, 1);
    }

    public static double getCelsiusFromFahrenheit(double fahrenheit) {
        // 100 °F gives 37.777…, rounded half up to 37.8.
        return round((fahrenheit - 32) * 5 / 9, 1);
    }

    public static float getFlozFromLiter(float liter) {
        return liter * FLOZ_PER_LITER;
    }

    public static float getLiterFromFloz(float floz) {
        return floz / FLOZ_PER_LITER;
    }

    /** mg/dL to mmol/L with one decimal. */
    public static double convertMMOLFromMGDL(double mgdl) {
        // Divides by Constants.MMOLFROMMGDL and rounds half up to one decimal; convertMGDLFromMMOL
        // multiplies by the same constant.
        return round(mgdl / Constants.MMOLFROMMGDL, 1);
    }

    /** mmol/L to whole mg/dL. */
    public static float convertMGDLFromMMOL(double mmol) throws ParseException {
        // Math.round returns a long, which widens to the float result, so the value is always
        // whole.
        return Math.round(mmol * Constants.MMOLFROMMGDL);
    }

    /** 1 for kilograms, the pounds factor for the imperial unit. */
    public static float getWeightMultiplicationFactor() {
        // Any METRIC_FORMAT other than IMPERIAL gives 1.
        return Constants.METRIC_FORMAT.equals(Constants.IMPERIAL) ? (float) POUNDS_PER_KG : 1f;
    }

    /** A drink goal in ml as the user's unit, liters or fl. oz. */
    public static String getWaterData(int milliliter, DecimalFormat decimalFormat) {
        float liter = milliliter / 1000f;
        // 1500 ml gives 1.5 L, or about 50.72 fl. oz., printed with the caller's pattern.
        return decimalFormat.format(Constants.isDisplayWaterUnitLiter() ? liter : getFlozFromLiter(liter));
    }

    /** The text a glucose value shows: LO or HI outside the meters' range, else the number. */
    public static String getLocalizedTextForGlucoseSugarLevel(Context context, double value, String displayUnit) {
        // Any unit text other than "mmol_L" (ignoring case), including null, is treated as mg/dL.
        boolean mgdl = !"mmol_L".equalsIgnoreCase(displayUnit);
        // The bounds themselves still show as numbers: 20 mg/dL prints "20", while 19.9 prints the
        // low text.
        if (value < (mgdl ? GLUCOSE_MGDL_MIN : GLUCOSE_MMOL_MIN)) {
            return context.getString(R.string.Glucose_SugarLevel_Low);
        }
        if (value > (mgdl ? GLUCOSE_MGDL_MAX : GLUCOSE_MMOL_MAX)) {
            return context.getString(R.string.Glucose_SugarLevel_High);
        }
        // mg/dL shows whole numbers and mmol/L one decimal; with HALF_UP, 120.5 mg/dL prints
        // "121".
        DecimalFormat format = new DecimalFormat(mgdl ? "0" : "0.0", new DecimalFormatSymbols(Locale.getDefault()));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    /** A number typed in the user's notation as plain Java text ("1,5" gives "1.5" in German). */
    public static String getDecimalValue(DecimalFormat decimalFormat, String value) throws ParseException {
        // Null or empty input gives an empty text, not a ParseException.
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        // parse returns a Long or a Double. Going through BigDecimal's plain string avoids
        // exponent notation, so a Double of 1.0E7 becomes "10000000". Text that does not begin
        // with a number throws ParseException.
        return new BigDecimal(decimalFormat.parse(value).toString()).toPlainString();
    }

    public static int convertByteToInt(byte value) {
        return BleUtilities.convertByteToInt(value);
    }

    /* Times */

    /** "hh:mm" of a number of minutes; the hour wraps at 24 and gets a leading zero if dayMinutes. */
    public static String convertMinutesIntoTime(int minutes, boolean dayMinutes) {
        // 75 minutes gives "01:15"; 1500 minutes (25 hours) wraps to "01:00".
        return convertMinutesIntoTime(minutes, dayMinutes, true);
    }

    /** As above; a duration (wrapDay false) keeps hours beyond 24. */
    public static String convertMinutesIntoTime(int minutes, boolean dayMinutes, boolean wrapDay) {
        int hour = minutes / 60;
        int minutesLeft = minutes % 60;
        if (wrapDay) {
            // Only day times wrap; with wrapDay false, 1500 minutes gives "25:00".
            hour = hour % 24;
        }
        String strHour = String.valueOf(hour);
        String strMinutes = String.valueOf(minutesLeft);
        // The hour is padded only for day times, so 75 minutes as a duration reads "1:15"; minutes
        // are always padded to two digits.
        if (strHour.length() != 2 && dayMinutes) {
            strHour = "0" + strHour;
        }
        if (strMinutes.length() != 2) {
            strMinutes = "0" + strMinutes;
        }
        return strHour + ":" + strMinutes;
    }

    /** Minutes of an "h:mm" text; 0 when it is not one. */
    public static int convertTimeIntoMinutes(String time) {
        // Null, empty or colon-free text gives 0.
        if (TextUtils.isEmpty(time) || !time.contains(":")) {
            return 0;
        }
        String[] parts = time.trim().split(":");
        try {
            // "8:05" gives 485; "8:xx" fails to parse and gives 0.
            return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Minutes since midnight of an "HH:mm" text. */
    public static int getMin(String time) {
        return convertTimeIntoMinutes(time);
    }

    public static long getMilli(int seconds) {
        // Multiplies in long, so 3,000,000 seconds give 3,000,000,000 ms without passing the int
        // limit.
        return seconds * 1000L;
    }

    /** Today as the watches' daily summaries write it (yy-MM-dd). */
    public static String getCurrentDate() {
        // Locale.ENGLISH keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat("yy-MM-dd", Locale.ENGLISH).format(new Date());
    }

    /** True when date (yy-MM-dd) lies after currentDate (yy-MM-dd). */
    public static boolean isFutureDate(String currentDate, String date) {
        // Two-digit years resolve into the window Java's SimpleDateFormat uses (80 years back, 20
        // ahead of now).
        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd", Locale.ENGLISH);
        try {
            // The test is strict, so the same day is not in the future; an unparsable text is
            // logged and counts as not future.
            return format.parse(date).after(format.parse(currentDate));
        } catch (ParseException e) {
            App.error(TAG, "isFutureDate", e);
            return false;
        }
    }

    /** Whole days between two dates. */
    public static int getDays(Date start, Date end) {
        // Truncates toward zero: 36 hours give 1, and an end before the start gives a negative or
        // zero count.
        return (int) ((end.getTime() - start.getTime()) / DAY_MILLIS);
    }

    /** Whole and part weeks between two dates. */
    public static double getWeekDays(Date start, Date end) {
        // 10 days give about 1.43 weeks.
        return (end.getTime() - start.getTime()) / (7d * DAY_MILLIS);
    }

    /** The week a date falls in, counting from the start date's week 1. */
    public static int getWeekDaysCeil(Date start, Date end) {
        // Days 0 to 6 after the start give week 1 and day 7 gives week 2; a span slightly negative
        // floors to -1 and so gives 0.
        return (int) Math.floor(getWeekDays(start, end)) + 1;
    }

    /** The extra kcal a day of the pregnancy week needs: none in the first trimester, 340, then 452. */
    public static int getTrimesterValue(int week) {
        // Weeks up to 13 give 0, weeks 14 to 27 give 340 and week 28 on gives 452.
        return week <= 13 ? 0 : week <= 27 ? 340 : 452;
    }

    /**
     * A date text from the server's format in the local database format, e.g. "2020-05-01T08:30:00"
     * to "2020-05-01 08:30:00". An empty value stays as it is, one that does not parse is logged
     * and kept.
     */
    public static String getDateValue(Logger log, String method, String field, String value,
                                      SimpleDateFormat format, SimpleDateFormat target) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        try {
            // Both formats come from the caller; a text that does not parse is logged with method,
            // field and value and returned unchanged, so the value is kept rather than lost.
            return target.format(format.parse(value));
        } catch (ParseException e) {
            log.error(method + " : " + field + " : " + value, e);
            return value;
        }
    }

    /** The water block (0-95) a time of day falls in. */
    public static int getBlockNoFromStartDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Uses the device's time zone: 14:37 is 877 minutes, and 877 / 15 = block 58.
        return (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)) / WATER_BLOCK_MINUTES;
    }

    /** Today at the start of the water block. */
    public static Calendar getStartDateFromBlockNo(int blockNo) {
        Calendar calendar = App.getCalendar(true);
        // Block 58 adds 870 minutes to the start App.getCalendar(true) returns, i.e. 14:30 of that
        // day.
        calendar.add(Calendar.MINUTE, blockNo * WATER_BLOCK_MINUTES);
        return calendar;
    }

    /* The user */

    /** The user's birth date at midnight. */
    public static DateMidnight getDOBMidnight() {
        return new DateTime(Constants.DOB).toDateMidnight();
    }

    /** The user's age in whole years; 0 without a birth date. */
    public static int getAge() {
        try {
            // Any runtime failure building the birth date gives 0, whereas GewichtCalculations
            // uses 10 for the same case.
            return getAgeCalculated(new DateTime(Constants.DOB));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static int getAgeCalculated() {
        return getAge();
    }

    public static int getAgeCalculated(DateTime dateOfBirth) {
        // Counts completed years only, so a birthday still to come this year does not count yet.
        return Years.yearsBetween(dateOfBirth.toDateMidnight(), new DateTime()).getYears();
    }

    /** BMI of a weight in the user's unit. */
    public static double getBMI(Context context, double weight) {
        // Any METRIC_FORMAT other than METRIC treats the weight as pounds: 154.3 lb becomes about
        // 70 kg.
        double weightKg = Constants.METRIC_FORMAT.equals(Constants.METRIC) ? weight : weight / POUNDS_PER_KG;
        return getBMIFromWeightKg(context, (float) weightKg);
    }

    public static double getBMI(Context context, String weight) {
        // Double.parseDouble ignores the locale, so the text must use "." as the decimal
        // separator; null or non-numeric text throws.
        return getBMI(context, Double.parseDouble(weight));
    }

    /** BMI with one decimal: weight / height²; the height in cm or, imperial, from feet and inches. */
    public static float getBMIFromWeightKg(Context context, float weightKg) {
        // Imperial height: 5 ft 9 in is 69 inches, times 0.0254 gives 1.7526 m.
        double heightM = Constants.METRIC_FORMAT.equals(Constants.METRIC)
                ? Constants.HeightCM / 100.0
                : (Constants.HeightFeet * 12 + Constants.HeightInch) * 0.0254;
        // A missing height gives 0 instead of an infinite or NaN BMI.
        if (heightM <= 0) {
            return 0;
        }
        // 70 kg at 1.75 m gives 70 / 3.0625 = 22.857, rounded to 22.9.
        return (float) round(weightKg / (heightM * heightM), 1);
    }

    /** Harris-Benedict basal metabolic rate in kcal a day. */
    public static int calculateBMR(double weightKg) throws ParseException {
        // Age is 0 when no birth date is stored, so the age term then drops out.
        int age = getAge();
        double bmr;
        // Only Female selects the women's formula; any other gender value uses the men's.
        if (Constants.Gender == Enumeration.Gender.Female.getGender()) {
            bmr = 655.0955 + 9.463 * weightKg + 1.8496 * Constants.HeightCM - 4.6756 * age;
        } else {
            bmr = 66.473 + 13.751 * weightKg + 5.0033 * Constants.HeightCM - 6.755 * age;
        }
        // Truncated, not rounded: a man of 70 kg, 175 cm and 30 years gives 1701.97, returned as
        // 1701.
        return (int) bmr;
    }

    /** Mifflin-St Jeor basal metabolic rate in kcal a day, in kJ when inKiloJoule is set. */
    public static int calculateMifflinBMRWithWeightKG(double weightKg, boolean inKiloJoule) {
        // A woman of 60 kg, 165 cm and 30 years gives 600 + 1031.25 - 150 - 161 = 1320.25.
        double bmr = 10 * weightKg + 6.25 * Constants.HeightCM - 5 * getAge()
                + (Constants.Gender == Enumeration.Gender.Female.getGender() ? -161 : 5);
        // Rounded after conversion: 1320.25 kcal gives 1320, or 5527.6 kJ rounded to 5528.
        return (int) Math.round(inKiloJoule ? bmr * 4.1868 : bmr);
    }

    /** Active metabolic rate: the BMR times the factor of activity level 1 to 5. */
    public static int calculateAMRPalWithActivityLevel(int activityLevel, int bmrKCal) {
        // Levels outside 1 to 5 are clamped: 0 uses 1.2 and 7 uses 1.9. A BMR of 1500 at level 3
        // gives 2325.
        int index = Math.max(1, Math.min(PAL.length, activityLevel)) - 1;
        return (int) Math.round(bmrKCal * PAL[index]);
    }

    /**
     * The kcal of a day of steps: the steps' own (CalorieBurnedPerStep is in millionths of a
     * kcal) and the basal need, all of it for a past day, the part gone by for today.
     */
    public static double calculateCaloriesFromStep(int steps, boolean isToday) {
        // Widened to double before multiplying so large step counts cannot overflow: 10,000 steps
        // at 40,000 give 400 kcal. The settings in Constants must be set, or this dereference
        // throws.
        double stepsKcal = steps * (double) Constants.currentUserActivitySensorSettings.getCalorieBurnedPerStep() / 1000000;
        double dayPart = 1;
        if (isToday) {
            Calendar now = Calendar.getInstance();
            // At 12:00, 720 / 1440 = 0.5, so half the day's BMR is added.
            dayPart = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) / 1440d;
        }
        return stepsKcal + Constants.currentUserActivitySensorSettings.getBMR() * dayPart;
    }

    /** Km walked: steps times the stride in cm. */
    public static double getDistanceBasedOnStepsWalked(int steps, int strideCm) {
        // 10,000 steps with a 70 cm stride give 700,000 cm, which is 7 km.
        return steps * (double) strideCm / 100000;
    }

    /** 0 to 4 smiles: one for each quarter of the step goal reached. */
    public static int getSmileRewadBasedOnTotalStepsWalked(int steps, int goalSteps) {
        // A goal of 0 or less gives no smiles instead of dividing by zero.
        if (goalSteps <= 0) {
            return 0;
        }
        // Multiplied in long and capped: 7,600 of 10,000 steps give 30,400 / 10,000 = 3, and any
        // count past the goal gives 4.
        return (int) Math.min(4, steps * 4L / goalSteps);
    }

    /** True when the weight is within the tolerance of the weight to keep. */
    public static boolean isWeightKgInKeepWeight(float weightKg, float keepWeightKg, float toleranceKg) {
        // Inclusive at both ends: 70.5 kg against 70 kg with a tolerance of 0.5 counts as kept.
        return Math.abs(weightKg - keepWeightKg) <= toleranceKg;
    }

    /* Records */

    /** The running number of a record's Source, 8 digits. */
    public static String getRecordNumber(int number) {
        // 42 gives "00000042".
        return getRecordNumber(number, 8);
    }

    /** The running number zero-padded to digits (0 for none). */
    public static String getRecordNumber(int number, int digits) {
        // A number wider than digits is not cut: 123 with 2 digits stays "123". Digits of 0 or
        // less give the plain number.
        return digits > 0 ? String.format(Locale.ENGLISH, "%0" + digits + "d", number) : String.valueOf(number);
    }

    /** The app's type and version part of a Source, e.g. AN001. */
    public static String getVersionNumber(int version) {
        // Pads to three digits: 1 gives "AN001", while 1234 keeps all four digits.
        return "AN" + String.format(Locale.ENGLISH, "%03d", version);
    }

    /** A day's master record over its details. */
    public static ASMeasurement getASMeasurementsToInsert(ArrayList<ASMeasurementDetail> details, String measurementDate) {
        ASMeasurement asMeasurement = new ASMeasurement();
        asMeasurement.setUserId(Constants.USER_ID);
        asMeasurement.setMeasurementDate(measurementDate);
        int walked = 0, run = 0, normal = 0, intensive = 0;
        // Totals over all details: total steps = walked + run, and total duration = normal +
        // intensive.
        for (ASMeasurementDetail detail : details) {
            walked += detail.getStepWalked();
            run += detail.getStepRun();
            normal += detail.getNormalDuration();
            intensive += detail.getIntensiveDuration();
        }
        asMeasurement.setTotalStepsWalked(walked);
        asMeasurement.setTotalStepsRun(run);
        asMeasurement.setTotalSteps(walked + run);
        asMeasurement.setTotalNormalDuration(normal);
        asMeasurement.setTotalIntensiveDuration(intensive);
        asMeasurement.setTotalDuration(normal + intensive);
        // Without activity settings, goal and smile level stay at ASMeasurement's defaults.
        if (Constants.currentUserActivitySensorSettings != null) {
            asMeasurement.setGoal(Constants.currentUserActivitySensorSettings.getGoalSteps());
            asMeasurement.setSmileLevel(getSmileRewadBasedOnTotalStepsWalked(walked + run,
                    Constants.currentUserActivitySensorSettings.getGoalSteps()));
        }
        asMeasurement.setASMeasurementDetails(new ArrayList<ASMeasurementDetail>());
        return asMeasurement;
    }

    public static ArrayList<String> getJsonObjectKeys(JSONObject jsonObject) {
        // An object without keys gives an empty list.
        ArrayList<String> keys = new ArrayList<>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            keys.add(iterator.next());
        }
        return keys;
    }

    /* The activity trackers' data */

    /** Stores the AS95's daily summaries; returns how many days were stored. */
    public static int parseAS95Data(List<AS95_Daily_Data> days, Context context) {
        ArrayList<ASMeasurement> measurements = new ArrayList<>();
        for (AS95_Daily_Data day : days) {
            // Calories and distance are taken as the watch sends them; active time is in minutes
            // and becomes seconds in prepareDailyRecord.
            ASMeasurement measurement = prepareDailyRecord(day.getDate(), day.getStep(), day.getCalories(),
                    day.getTotalNormalDistanceKm(), day.getActiveTime(), Enumeration.Device.AS95.getValue());
            // Days with a bad date, or with neither steps nor active minutes, are dropped; if none
            // are left, storeDailyRecords writes nothing and returns 0.
            if (measurement != null) {
                measurements.add(measurement);
            }
        }
        return storeDailyRecords(measurements, context);
    }

    /** Stores the AS98's daily summaries; returns how many days were stored. */
    public static int parseAS98Data(List<AS98_Daily_Data> days, Context context) {
        ArrayList<ASMeasurement> measurements = new ArrayList<>();
        for (AS98_Daily_Data day : days) {
            ASMeasurement measurement = prepareDailyRecord(day.getDate(), day.getStep(), day.getCalories(),
                    day.getTotalNormalDistanceKm(), day.getActiveTime(), Enumeration.Device.AS98.getValue());
            if (measurement != null) {
                measurements.add(measurement);
            }
        }
        return storeDailyRecords(measurements, context);
    }

    /**
     * Stores the nights a tracker's decoder hands on (per night, one sleep stage each 10 minutes), each stage
     * mapped by mode to a SleepType value and counted into minutes of deep and light sleep and awake; returns
     * how many nights were stored.
     */
    public static int didGetSleepSamples(Context context, Map<String, ? extends Map<String, Integer>> samples, IntUnaryOperator mode, Logger log) {
        // Night keys pass through unchanged; didGetSleepMeasurements later parses them as days and
        // skips those that fail.
        Map<String, HashMap<String, Integer>> nights = new HashMap<>();
        for (Map.Entry<String, ? extends Map<String, Integer>> night : samples.entrySet()) {
            HashMap<String, Integer> minutes = new HashMap<>();
            // Only the stage values count; the inner keys are ignored. With mode mapping 12
            // samples to deep, 15 to light and 3 to anything else, the night gets DeepSleep 120,
            // LightSleep 150 and Awake 30.
            for (int stage : night.getValue().values()) {
                int type = mode.applyAsInt(stage);
                String state = type == Enumeration.SleepType.DEEPSLEEP.getValue() ? "DeepSleep"
                        : type == Enumeration.SleepType.LIGHTSLEEP.getValue() ? "LightSleep" : "Awake";
                // Adds 10 minutes per sample, starting the state's total at 0 the first time it
                // appears.
                minutes.put(state, (minutes.containsKey(state) ? minutes.get(state) : 0) + 10);
            }
            nights.put(night.getKey(), minutes);
        }
        return didGetSleepMeasurements(context, nights, log);
    }

    /**
     * Stores the AS87's or AS97's days as its service hands them on (its AS87Measurement list as JSON,
     * whose fields carry ASMeasurement's names); returns how many days were stored.
     */
    public static int parseAS87Data(String days, Context context) {
        // Null or empty JSON makes Gson return null, which gives 0 below without touching the
        // database.
        ArrayList<ASMeasurement> measurements = new Gson().fromJson(days, new TypeToken<ArrayList<ASMeasurement>>() {
        }.getType());
        if (measurements == null) {
            return 0;
        }
        for (ASMeasurement measurement : measurements) {
            measurement.setUserId(Constants.USER_ID);
            // Miles are recomputed from each day's km.
            measurement.setTotalDistanceMiles(convertKmToMiles(measurement.getTotalDistanceKm()));
            measurement.setTotalNormalDistanceMiles(convertKmToMiles(measurement.getTotalNormalDistanceKm()));
            for (ASMeasurementDetail detail : measurement.getASMeasurementDetails()) {
                // Each detail takes the master's device id and the current user id.
                detail.setUserId(Constants.USER_ID);
                detail.setDeviceId(measurement.getDeviceId());
            }
        }
        return storeDailyRecords(measurements, context);
    }

    /**
     * Stores the AS80's step history: row n of the table holds the day n days before today, its
     * steps in the row's first four bytes (low byte first). Returns how many days were stored.
     */
    public static int parseAS80Data(byte[][] rows, int days, int deviceId, Context context) {
        ArrayList<ASMeasurement> measurements = new ArrayList<>();
        // Limited by both days and the table's length, so a short table ends the loop early.
        for (int n = 0; n < days && n < rows.length; n++) {
            Calendar day = Calendar.getInstance();
            // Row 0 is today, row 1 yesterday, and so on.
            day.add(Calendar.DATE, -n);
            // Low byte first, each byte masked so negative bytes do not sign-extend: 0x10, 0x27,
            // 0, 0 gives 10,000 steps.
            int steps = (rows[n][0] & 0xFF) | (rows[n][1] & 0xFF) << 8 | (rows[n][2] & 0xFF) << 16 | (rows[n][3] & 0xFF) << 24;
            // Calories, distance and active minutes are 0, so a day is kept only when it has
            // steps.
            ASMeasurement measurement = prepareDailyRecord(Constants.DATE_FORMAT_YYYYMMDD.format(day.getTime()), steps, 0, 0, 0, deviceId);
            if (measurement != null) {
                measurements.add(measurement);
            }
        }
        return storeDailyRecords(measurements, context);
    }

    /**
     * One master record with one whole-day detail at midnight of the day (yyyy-MM-dd or yy-MM-dd);
     * null for a day without steps or active minutes. Today's record is marked partial.
     */
    private static ASMeasurement prepareDailyRecord(String day, int steps, double calories, double distanceKm,
                                                    int activeMinutes, int deviceId) {
        Date date = parseDay(day);
        // Null when the date fails to parse, or when steps and active minutes are both 0 or less.
        if (date == null || (steps <= 0 && activeMinutes <= 0)) {
            return null;
        }
        // The master and its detail share this midnight text as date and detail time.
        String measurementDate = Constants.DATE_FORMAT_YYYYMMDD_000000.format(date);
        ASMeasurement asMeasurement = new ASMeasurement();
        asMeasurement.setUserId(Constants.USER_ID);
        asMeasurement.setMeasurementDate(measurementDate);
        asMeasurement.setDailyCalConsumption(calories);
        asMeasurement.setFatBurntGram(0.0);
        asMeasurement.setFatBurntOunce(0.0);
        // Active minutes are stored as seconds: 45 minutes gives 2700; all of it counts as normal,
        // none as intensive.
        asMeasurement.setTotalDuration(activeMinutes * 60);
        asMeasurement.setTotalNormalDuration(activeMinutes * 60);
        asMeasurement.setTotalIntensiveDuration(0);
        asMeasurement.setTotalSteps(steps);
        // Trackers send one step count, so every step counts as walked and none as run.
        asMeasurement.setTotalStepsWalked(steps);
        asMeasurement.setTotalStepsRun(0);
        asMeasurement.setTotalDistanceKm(distanceKm);
        asMeasurement.setTotalNormalDistanceKm(distanceKm);
        asMeasurement.setTotalIntensiveDistanceKm(0.0);
        asMeasurement.setTotalDistanceMiles(convertKmToMiles(distanceKm));
        asMeasurement.setTotalNormalDistanceMiles(convertKmToMiles(distanceKm));
        asMeasurement.setTotalIntensiveDistanceMiles(0.0);
        asMeasurement.setDeviceId(deviceId);
        // Without activity settings, smile, strides, BMR and goal stay unset.
        if (Constants.currentUserActivitySensorSettings != null) {
            asMeasurement.setSmileLevel(getSmileRewadBasedOnTotalStepsWalked(steps,
                    Constants.currentUserActivitySensorSettings.getGoalSteps()));
            asMeasurement.setStrideWalkCm(Constants.currentUserActivitySensorSettings.getStrideWalkCM());
            asMeasurement.setStrideRunCm(Constants.currentUserActivitySensorSettings.getStrideRunCM());
            asMeasurement.setBMR(Constants.currentUserActivitySensorSettings.getBMR());
            asMeasurement.setGoal(Constants.currentUserActivitySensorSettings.getGoalSteps());
            asMeasurement.setGoalUnit(Constants.currentUserActivitySensorSettings.getGoalUnit());
        }
        // Compares day texts only, so the time of day is ignored: a record for today is marked
        // partial and any earlier day as complete.
        boolean today = Constants.DATE_FORMAT_YYYYMMDD.format(date).equals(Constants.DATE_FORMAT_YYYYMMDD.format(new Date()));
        asMeasurement.setIsDeleted(false);
        asMeasurement.setIsPartiallyTransferData(today);

        ASMeasurementDetail detail = new ASMeasurementDetail();
        detail.setUserId(Constants.USER_ID);
        detail.setMeasurementDate(measurementDate);
        detail.setMeasurementTime(measurementDate);
        detail.setNormalDuration(asMeasurement.getTotalNormalDuration());
        detail.setIntensiveDuration(0);
        detail.setStepWalked(steps);
        detail.setStepRun(0);
        detail.setDeviceId(deviceId);
        // The single detail covers the whole day and is shown in the graph.
        detail.setIncludeInGraph(true);
        detail.setIsAddedManually(false);
        ArrayList<ASMeasurementDetail> details = new ArrayList<>();
        details.add(detail);
        asMeasurement.setASMeasurementDetails(details);
        return asMeasurement;
    }

    /** A day as the trackers send it, yyyy-MM-dd or yy-MM-dd; null when it is neither. */
    private static Date parseDay(String day) {
        if (TextUtils.isEmpty(day)) {
            return null;
        }
        // A trimmed text of 8 characters is read as yy-MM-dd and anything else as yyyy-MM-dd.
        SimpleDateFormat format = new SimpleDateFormat(day.trim().length() == 8 ? "yy-MM-dd" : "yyyy-MM-dd", Locale.ENGLISH);
        // Strict parsing rejects month 13 or day 32 instead of rolling them into the next month.
        format.setLenient(false);
        try {
            return format.parse(day.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private static int storeDailyRecords(ArrayList<ASMeasurement> measurements, Context context) {
        // An empty list never opens the helper and leaves the refresh flags untouched.
        if (measurements.isEmpty()) {
            return 0;
        }
        ActivitySensorDataHelper helper = new ActivitySensorDataHelper(context);
        // The count is what the helper reports as inserted; averages are recomputed afterwards so
        // they include the new days.
        int count = helper.insertAW85ASMeasurementList(measurements);
        helper.reCalculateAverages(Constants.USER_ID);
        // The Constants activity flags are set after every non-empty batch, even if the helper
        // inserted nothing.
        Constants.isActivityRecordAddedOrUpdated = true;
        Constants.isActivityGraphNeedToUpdate = true;
        Constants.UPDATE_ACTIVITY_GUAGE = true;
        Constants.isActivityDataFragmentUpdate = true;
        return count;
    }

    /**
     * Stores the nights a tracker sent: for each night (yyyy-MM-dd) the minutes of "DeepSleep",
     * "LightSleep" and "Awake". Returns how many nights were stored.
     */
    public static int didGetSleepMeasurements(Context context, Map<String, HashMap<String, Integer>> nights, Logger log) {
        // A null or empty map returns 0 without logging.
        if (nights == null || nights.isEmpty()) {
            return 0;
        }
        SleepDataHelper sleepDataHelper = new SleepDataHelper(context);
        int stored = 0;
        for (Map.Entry<String, HashMap<String, Integer>> night : nights.entrySet()) {
            Date date = parseDay(night.getKey());
            // A night whose key is not a day, or whose map is null, is logged and skipped.
            if (date == null || night.getValue() == null) {
                log.error(TAG + " didGetSleepMeasurements : no night " + night.getKey());
                continue;
            }
            int deep = minutes(night.getValue(), "DeepSleep");
            int light = minutes(night.getValue(), "LightSleep");
            int awake = minutes(night.getValue(), "Awake");
            // A night with neither deep nor light sleep is skipped silently; awake minutes alone
            // do not make a record.
            if (deep + light <= 0) {
                continue;
            }
            // The same instant is written twice: the created date in the local format and the
            // global time in UTC.
            Date now = new Date();
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            SleepMeasurements measurement = new SleepMeasurements();
            measurement.setUserId(Constants.USER_ID);
            measurement.setDate(Constants.DATE_FORMAT_YYYYMMDD_000000.format(date));
            measurement.setTotalSleep(deep + light);
            measurement.setDeepSleep(deep);
            measurement.setLightSleep(light);
            measurement.setAwake(awake);
            // Each record stores the sleep goal as read when it is written.
            measurement.setGoalSleep(sleepDataHelper.getGoalSleep());
            measurement.setIncludeInGraph(true);
            measurement.setIsAddedManually(false);
            measurement.setIsUpdatedManually(false);
            measurement.setDeviceId(Constants.currentActivityDeviceId);
            measurement.setCreatedDate(Constants.DATE_FORMAT_YYYYMMDDTHHMMSS.format(now));
            measurement.setGlobalTime(utc.format(now));
            measurement.setIsDeleted(false);
            // The Source joins app type and version, device id, "SLM" and the helper's running
            // number padded to 8 digits, so 42 gives "…SLM00000042".
            measurement.setSource(Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "SLM"
                    + getRecordNumber(sleepDataHelper.getSleepMeasurementMaxValue()));
            // Only inserts that report more than 0 are counted.
            if (sleepDataHelper.insertSleepMeasurement(measurement) > 0) {
                stored++;
            }
        }
        // Averages and sleep flags are updated only when at least one night was stored.
        if (stored > 0) {
            sleepDataHelper.reCalculateAverages(Constants.USER_ID);
            Constants.isSleepRecordAddedOrUpdated = true;
            Constants.isSleepGraphNeedToUpdate = true;
            Constants.UPDATE_SLEEP_GUAGE = true;
        }
        log.info(TAG + " didGetSleepMeasurements : stored " + stored + " of " + nights.size());
        return stored;
    }

    private static int minutes(HashMap<String, Integer> values, String key) {
        // A missing stage gives 0 minutes.
        Integer value = values.get(key);
        return value == null ? 0 : value;
    }

    /* Charts */

    /** A cockpit chart: one line series with header and axes, y axis at the left. */
    public static ChartProperty getDefaultChartPropertyOverview(Activity activity, Header header,
                                                                XYPropertyOption xProperty, XYPropertyOption yProperty) {
        // Starts from the full defaults and only replaces header and axes, so line, bar, grid and
        // goal settings still apply.
        ChartProperty chartProperty = setDefaultChartPropertyForBP(activity);
        chartProperty.setHeader(header);
        chartProperty.setxProperty(xProperty);
        chartProperty.setyProperty(yProperty);
        chartProperty.setShowHeader(true);
        return chartProperty;
    }

    /** A chart's defaults: a line and a bar series, grid lines, 5 y steps, no goal line. */
    public static ChartProperty setDefaultChartPropertyForBP(Activity activity) {
        Resources resources = activity.getResources();
        // Density turns dp into pixels: on a screen of density 3 the 2 dp line is 6 px and the 12
        // dp bar 36 px.
        float density = resources.getDisplayMetrics().density;
        ChartProperty chartProperty = new ChartProperty();
        chartProperty.setType(Enumeration.ChartType.LINE);
        chartProperty.setHeader(new Header());
        chartProperty.setxProperty(new XYPropertyOption());
        chartProperty.setyProperty(new XYPropertyOption());
        LineChart lineChart = new LineChart();
        lineChart.setLineColor(resources.getColor(R.color.ilink_orange));
        lineChart.setLineWidth(2 * density);
        chartProperty.setLinecharts(lineChart);
        BarChart barChart = new BarChart();
        barChart.setBarColor(resources.getColor(R.color.ilink_orange));
        barChart.setBorderWidth(12 * density);
        chartProperty.setBarcharts(barChart);
        chartProperty.setGoal(getDefaultGoalPropertyForBP(activity));
        chartProperty.setShowGoalLine(false);
        chartProperty.setDrawHorizontalGridLine(true);
        chartProperty.setDrawVerticalGridLine(false);
        chartProperty.setGridLineColor(resources.getColor(android.R.color.darker_gray));
        chartProperty.setCanvasBackgroundColor(resources.getColor(android.R.color.white));
        chartProperty.setBaseLineColor(resources.getColor(android.R.color.darker_gray));
        chartProperty.setyAxisPosition(Enumeration.Postions.LEFT);
        // Five y-axis labels at a step of 5; skip steps of 1 draw every label.
        chartProperty.setyCounts(5);
        chartProperty.setyStepSize(5);
        chartProperty.setSkipStep(1);
        chartProperty.setxSkipStep(1);
        return chartProperty;
    }

    /** A dashed goal line. */
    public static Goal getDefaultGoalPropertyForBP(Activity activity) {
        Goal goal = new Goal();
        goal.setLineType(Goal.DASH);
        goal.setLineColor(activity.getResources().getColor(R.color.ilink_orange));
        // One dp wide and fully opaque (opacity 255).
        goal.setLineWidth(activity.getResources().getDisplayMetrics().density);
        goal.setOpacity(255);
        return goal;
    }

    /** Width in pixels of a text at the default text size. */
    public static int getStringWidth(String text) {
        Paint paint = new Paint();
        // Paint sizes are in pixels, so 16 is not scaled by screen density.
        paint.setTextSize(16);
        // Rounded up so the text is never cut; null measures as empty, giving 0.
        return (int) Math.ceil(paint.measureText(text == null ? "" : text));
    }

    public static Bitmap StringToBitMap(String encoded) {
        // Null or empty text gives null.
        if (TextUtils.isEmpty(encoded)) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            // Bytes that are not an image make BitmapFactory return null; invalid Base64 is logged
            // and also gives null.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            App.error(TAG, "StringToBitMap", e);
            return null;
        }
    }

    /* Language */

    /** Locale of a language tag such as de-DE. */
    public static Locale getLocale(String language) {
        // "de_DE" becomes "de-DE" and is parsed as a tag; null or empty uses the current default
        // locale.
        return TextUtils.isEmpty(language) ? Locale.getDefault() : Locale.forLanguageTag(language.replace('_', '-'));
    }

    /** The device's own language (de-DE). */
    public static String getDefaultLocale() {
        // Configuration's locale prints "de_DE", which is changed to "de-DE".
        return Resources.getSystem().getConfiguration().locale.toString().replace('_', '-');
    }

    /** Shows the app in the user's language. */
    @SuppressWarnings("deprecation")
    public static void setLocale(String language, Context context) {
        setLocale(getLocale(language), context);
    }

    @SuppressWarnings("deprecation")
    public static void setLocale(Locale locale, Context context) {
        // The JVM default changes too, so formatters built with Locale.getDefault, such as
        // getCulturedNo, follow the chosen language.
        Locale.setDefault(locale);
        // Works on a copy of the current configuration, then applies it to the context's
        // resources.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.locale = locale;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    /* Device and app */

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        // Avoids repeating the maker: if the model already starts with the manufacturer's name
        // (ignoring case), the model alone is used; otherwise "Maker M1" is built from both.
        return model.toLowerCase(Locale.ENGLISH).startsWith(manufacturer.toLowerCase(Locale.ENGLISH))
                ? model : manufacturer + " " + model;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static String getCurrentApplicationVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // An unknown package gives an empty version.
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Device, system and app version for the sync request, without quotes. */
    public static String getDeviceInfo(Context context) {
        // Double quotes become single quotes so the text can sit inside a quoted request field.
        return (getDeviceName() + ", Android " + getAndroidVersion() + ", App "
                + getCurrentApplicationVersion(context)).replace("\"", "'");
    }

    /** True when none of the app's processes is in the foreground (BleUtilities' check). */
    public static boolean isAppIsInBackground(Context context) {
        return BleUtilities.isAppIsInBackground(context);
    }

    /** The crash report CrashDialog keeps, escaped for a JSON string; empty without one. */
    public static String getUncaughtExceptionLog(Context context) {
        // A null context or missing external storage gives an empty text.
        File folder = context == null ? null : context.getExternalFilesDir(null);
        File report = folder == null ? null : new File(folder, "crash_report.txt");
        if (report == null || !report.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(report)) {
            String text = readInputStream(in);
            // JSONObject.quote escapes the text and adds surrounding quotes, which the regex
            // strips again; a line break becomes the two characters "\n".
            return JSONObject.quote(text).replaceAll("^\"|\"$", "");
        } catch (IOException e) {
            App.error(TAG, "getUncaughtExceptionLog", e);
            return "";
        }
    }

    public static String getUncaughtExceptionLog() {
        // With no current activity, the null context gives an empty text.
        return getUncaughtExceptionLog(App.actCurrent);
    }

    public static String readInputStream(InputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        // Reads UTF-8, joins lines with "\n" (a "\r\n" ending becomes "\n") and adds no final line
        // break. The stream is not closed here; the caller owns it.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(line);
        }
        return text.toString();
    }

    /**
     * Copies the database (name, ".db" added when missing) into the folder of that name under the
     * app's external files, where the log and feedback mails pick it up; a folder starting with
     * "." stands for the files folder itself.
     */
    public static void copyDatabaseToSdCard(Context context, String databaseName, String folder) {
        // "health" becomes "health.db"; if no such file exists, the name as given is tried.
        String fileName = databaseName.endsWith(".db") ? databaseName : databaseName + ".db";
        File source = context.getDatabasePath(fileName);
        if (!source.isFile()) {
            source = context.getDatabasePath(databaseName);
        }
        File base = context.getExternalFilesDir(null);
        if (!source.isFile() || base == null) {
            App.error(TAG, "copyDatabaseToSdCard: no " + fileName);
            return;
        }
        // A null folder, or one starting with ".", targets the external files folder itself.
        File target = folder == null || folder.startsWith(".") ? base : new File(base, folder);
        // Creates missing folders; a failure is logged and nothing is copied.
        if (!target.isDirectory() && !target.mkdirs()) {
            App.error(TAG, "copyDatabaseToSdCard: cannot create " + target);
            return;
        }
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(new File(target, fileName))) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            App.error(TAG, "copyDatabaseToSdCard", e);
        }
    }

    /** A detail log line (written while detailed logging is switched on). */
    public static void writeDetailLogs(Context context, String tag, String data, int logType) {
        HMLogger.writeDetailLogs(context, tag, data, logType, true);
    }

    private static double round(double value, int decimals) {
        // BigDecimal.valueOf uses the double's shortest decimal text, so 2.675 rounds half up to
        // 2.68, not the 2.67 its binary value would give.
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }
}
