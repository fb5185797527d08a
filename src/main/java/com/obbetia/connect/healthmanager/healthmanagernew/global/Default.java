/*
 * Holds app-wide constants: unit and range limits, chart and arc angles, format patterns, timing
 * delays, intent and sync keys, and device class names. The one method, getKeepWeight, reads the
 * shared Constants.METRIC_FORMAT setting and returns one kilogram as either 1.0 or its pound
 * equivalent. It keeps no state of its own. The fields are static final primitives or strings, so
 * Java copies their values into every class that reads them, and a changed value only reaches
 * those classes after they are recompiled.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.global;

import com.obbetia.connect.healthmanager.core.util.Constants;

/**
 * In this Class Default Values Has Been Stored
 * Modifier and Type : Constant
 */
public class Default {

    //region internal usage
    public static final int Maximum_Babies = 2;
    public static final int Minimum_Babies = 1;
    /**
     * "UTF-8" is a standard charset name, so it works with Charset.forName and with string or URL
     * encoding calls that take a charset name.
     */
    public static final String UTF_8_ENCODING_VALUE = "UTF-8";
    public static final double BMI_FACTOR_BMI = 703.0;
    public static final int BMI_FACTOR_HEIGHT_CM = 100;
    public static final int BMI_FACTOR_HEIGHT_FEET = 12;
    public static final double BMI_FACTOR_ROUND = 10.0;
    public static final int BP_AVERAGE_IDENTIFIER_COUNT = 3;
    public static final String DecimalFormat_0_0 = "0.0";
    public static final float TEMPERATURE_FAHRENHEIT = 98.0f;
    public static final float TEMPERATURE_CELCIUS = 37.0f;
    /**
     * The Celsius and Fahrenheit limits line up under F = C × 1.8 + 32: 34.0 gives exactly 93.2,
     * and 42.2 gives 107.96, which is rounded to 108.
     */
    public static final double TEMPERATURE_CELSIUS_MAX = 42.2;
    public static final double TEMPERATURE_CELSIUS_MIN = 34.0;
    public static final double TEMPERATURE_FAHRENHEIT_MIN = 93.2;
    public static final double TEMPERATURE_FAHRENHEIT_MAX = 108;
    /**
     * The default Celsius band 35.8 to 37.4 converts to 96.44 and 99.32, close to the Fahrenheit
     * band 96.4 to 99.4 below, so the two bands match only approximately.
     */
    public static final double TEMPERATURE_DEFAULT_CELSIUS_MAX = 37.4;
    public static final double TEMPERATURE_DEFAULT_CELSIUS_MIN = 35.8;
    public static final double TEMPERATURE_DEFAULT_FAHRENHEIT_MIN = 96.4;
    public static final double TEMPERATURE_DEFAULT_FAHRENHEIT_MAX = 99.4;
    public static final int REST_HEART_RATE = 60;
    public static final int MAX_HEART_RATE = 220;
    public static final int HEART_RATE_ZONE = 50;
    public static final int SPINNER_HEIGHT = 500;
    public static final String DATE_TYPE_START_DATE = "startDate";
    public static final String DATE_TYPE_END_DATE = "endDate";
    public static final String MGDL = "mg_dL";
    public static final String MMOL = "mmol_L";
    public static final int DIARY_CALENDAR_MIN_YEAR = 1971;

    /**
     * The divide angles step by the 45-degree part angle, from 180 through 360, and split the arc
     * at each boundary inside it.
     */
    public static final int DEFAULT_DIVIDE_ARC_FIFTH_ANGLE = 360;
    public static final int DEFAULT_DEVIDE_ARC_FOURTH_ANGLE = 315;
    public static final int DEFAULT_DEVIDE_ARC_THIRD_ANGLE = 270;
    public static final int DEFAULT_DEVIDE_ARC_SECOND_ANGLE = 225;
    public static final int DEFAULT_ARC_END_ANGLE = 405;
    public static final int DEFAULT_DIVIDE_ARC_START_ANGLE = 180;
    /**
     * The arc starts at 135 and sweeps 270 degrees, so it ends at 135 + 270 = 405, which is the
     * end angle above.
     */
    public static final int DEFAULT_ARC_START_ANGLE = 135;
    public static final int DEFAULT_ARC_TOTAL_ANGLE = 270;
    /**
     * The 270-degree sweep divided by 45 gives six equal parts: 135, 180, 225, 270, 315, 360, 405.
     */
    public static final int DEFAULT_ARC_DIVIDE_SIX_PART_ANGLE = 45;
    public static final int DEFAULT_ARC_WHITE_ANGLE = 1;
    public static final String DEFAULT_TIME_FORMAT = "00.00";

    /**
     * Under java.text.DecimalFormat only the last grouping interval counts, so these patterns
     * group by three. For example, 1234567.891 with the two-decimal pattern gives 1,234,567.89.
     */
    public static final String NUMBER_FORMAT_WITH_2_DECIMAL = "#,##,##0.00";
    public static final String NUMBER_FORMAT_WITH_1_DECIMAL = "#,##,##0.0";
    public static final String NUMBER_FORMAT_WITHOUT_DECIMAL = "#,##,###";
    /**
     * String.format fills the two %s slots in order, so "%s - %s" with "Jan" and "Mar" gives "Jan
     * - Mar".
     */
    public static final String EXPORT_LBL_DATE_FORMAT = "%s - %s";
    public static final float CONTENT_FONTEXPORT_SIZE = 13f;

    //endregion

    //region Pregnancy Constants
    public static final int PREGNANCY_WEEK_DAYs = 280;
    //endregion

    //region Water REminder Value
    public static final float KEEP_WEIGHT_KG = 1.0f;
    /**
     * 2.20462 is one kilogram in pounds, so this value and KEEP_WEIGHT_KG describe the same
     * quantity in different units.
     */
    public static final float KEEP_WEIGHT_LB = 2.20462f;
    public static final float WATER_REMINDER_QUANTITY_LTR = 0.5f;
    /**
     * The fluid-ounce values are the litre values scaled by 33.814 (WATER_FL_OZ_VALUE): 0.5 ×
     * 33.814 = 16.907. Changing the litre figure means changing its partner here as well.
     */
    public static final float WATER_REMINDER_QUANTITY_FLOZ = 16.907f;
    public static final float WATER_LTE_VALUE = 1f;
    public static final float WATER_FL_OZ_VALUE = 33.814f;
    public static final float WATER_MAX_INPUT_VALUE_LTR = 10.0f;
    /**
     * Reminder times run from 5 to 30 in steps of WATER_REMINDERTIME_GAPE (5), giving six choices.
     * The default WATER_REMINDERTIME sits at the top of that range.
     */
    public static final int WATER_MIN_REMINDERTIME = 5;
    public static final int WATER_MAX_REMINDERTIME = 30;
    public static final float GOAL_WATER_LITER_DEFAULT = 1.5f;
    /**
     * 1.5 × 33.814 = 50.721, so both goal defaults describe the same 1.5 litres.
     */
    public static final float GOAL_WATER_FL_OZ_DEFAULT = 50.721f;
    public static final int WATER_REMINDERTIME = 30;
    public static final int WATER_REMINDERTIME_GAPE = 5;
    //endregion

    public static final int ACTIVITY_LEVEL_NONE = 0;
    public static final int ACTIVITY_LEVEL_LOW = 1;
    public static final int ACTIVITY_LEVEL_MODERATE = 2;
    public static final int ACTIVITY_LEVEL_HIGH = 3;
    public static final int ACTIVITY_LEVEL_VERY_HIGH = 4;
    /**
     * Goals run from 500 to 99500 in steps of 500, giving (99500 − 500) / 500 + 1 = 199 selectable
     * values.
     */
    public static final int ACTIVITY_GOAL_MAX_RANGE = 99500;
    public static final int ACTIVITY_GOAL_MIN_RANGE = 500;
    public static final int ACTIVITY_GOAL_RANGE = 500;
    public static final float AMR = 2.0f;
    public static final float AMR_1_70 = 1.70f;
    public static final float AMR_1_40 = 1.40f;
    public static final float AMR_1_85 = 1.85f;
    public static final float AMR_2_00 = 2.00f;
    public static final float AMR_1_15 = 1.15f;
    public static final float AMR_1_35 = 1.35f;
    public static final float AMR_1_45 = 1.45f;
    public static final float AMR_1_50 = 1.50f;
    public static final float AMR_2_10 = 2.10f;

    //region BMR value
    public static final double BMR_66_473 = 66.473;
    public static final double BMR_13_751 = 13.751;
    public static final double BMR_5_0033 = 5.0033;
    public static final double BMR_6_755 = 6.755;
    public static final double BMR_4_7 = 4.7;
    public static final double BMR_655_0955 = 655.0955;
    public static final double BMR_12_7 = 12.7;
    public static final double BMR_6_23 = 6.23;
    public static final double BMR_4_35 = 4.35;
    public static final double BMR4_6756 = 4.6756;
    public static final double BMR_9_463 = 9.463;
    public static final double BMR_1_8496 = 1.8496;
    public static final double BMR_2_205 = 2.205;
    public static final double BMR_2_54 = 2.54;
    public static final int RESTING = 50;
    public static final int STEADY = 80;
    public static final int FAT_BURN = 60;
    public static final int AEROBIC = 70;
    public static final int ANAEROBIC = 90;
    //endregion

    //region Bluetooth Value
    public static final int DEVICE_ID = 0;
    public static final int RESTING_DEFAULT_MIN = 50;
    public static final int SECOND_IN_MINUTE = 60;
    public static final int PERCENTAGE_DEVIDE_VALUE = 100;
    public static final float DEFAULT_Y_VALUE = -100000;
    public static final long DATA_LIST_LOAD_DELAY_MILLS = 1000;
    /**
     * The foreground pull-refresh wait is 10 seconds and the background wait is 5 seconds, since
     * both values are in milliseconds.
     */
    public static final long PULL_REFRESH_EVENT_LOAD_MILLISEC = 10000;
    public static final long PULL_REFRESH_BG_EVENT_LOAD_MILLISEC = 5000;
    //endregion

    //region size & range
    public static final int GOAL_ECG_RANGE = 5;
    /**
     * ECG durations run from 30 to 120 in steps of 30, so the choices are 30, 60, 90 and 120.
     */
    public static final int INPUT_ECG_DURATION_MAX = 120;
    public static final int INPUT_ECG_DURATION_MIN = 30;
    public static final int INPUT_ECG_DURATION_RANGE = 30;
    public static final int GOAL_ECG_MAX = 80;
    /**
     * The ECG goal band 60 to 80, in steps of GOAL_ECG_RANGE (5), lies inside the input limits 30
     * to 220.
     */
    public static final int GOAL_ECG_MIN = 60;
    public static final int INPUT_ECG_MIN = 30;
    public static final int INPUT_ECG_MAX = 220;
    public static final int ECG_GRAPH_LINE_MAX_ROUND = 5;
    public static final int GRAPH_LINE_MAX_ROUND = 5;
    public static final int GRAPH_BAR_MAX_ROUND = 10;
    public static final int GRAPH_LINE_MAX_ROUND_TEMP = 2;
    public static final int GRAPH_MIN_WATER = 0;
    public static final float GRAPH_MAX_ROUND_WATER = 0.1f;
    public static final int GRAPH_MAX_MIN_BP = 10;
    public static final int GRAPH_MAX_MIN_ECG = 10;
    public static final int GRAPH_MAX_PO = 100;
    public static final int GRAPH_MAX_MIN_SLEEP = 60;// min
    public static final int GRAPH_MAX_MIN_ACTIVITY = 1000;// steps
    public static final int GRAPH_MAX_ACTIVITY_DISTANCE_DURATION = 1;
    public static final int INPUT_PULSE_DEFAULT = 100;
    public static final int INPUT_ECG_DEFAULT = 100;
    /**
     * Pulse input is bounded to 30 to 220, and INPUT_PULSE_DEFAULT (100) falls inside that range.
     */
    public static final int INPUT_PULSE_MIN = 30;
    public static final int INPUT_PULSE_MAX = 220;
    public static final int GOAL_PULSE_RANGE = 5;
    /**
     * Pulse goals run from 80 to 120 in steps of 5, giving nine values.
     */
    public static final int GOAL_PULSE_MIN = 80;
    public static final int GOAL_PULSE_MAX = 120;
    public static final int SHARE_IMAGE_MAX_HEIGHT = 720;
    public static final int DEFAULT_STEPS = 10000;
    /**
     * 1440 minutes is 24 × 60, one full day.
     */
    public static final int TOTAL_SLEEP_MAX_TIME_MINUTES = 1440;
    //endregion

    //region Default Value
    public static final float PEDDING_BOTTOM = 6;
    public static final String DEFAULT_DURATION = "00:00";
    public static final String DEFAULT_EMAPTY_VALUE = "-";
    /**
     * 10000 equals DEFAULT_STEPS and is a valid activity goal step, since 500 + 19 × 500 = 10000.
     */
    public static final int DEFAULT_ACTIVITY_GOAL = 10000;
    public static final String SLEEP_TIME = "8:00";
    //endregion

    //region Weight Value
    public static final double WEIGHT = 62;
    public static final double WEIGHT_BF950AUS = 70 ;
    public static final double WEIGHT_INPUT = 60 ;
    public static final float GARBAGE_VALUE = -9999.999f;
    //endregion

    //region Intent Key Values
    public static final String INTENT_KEY_CONSENT_CODE = "ConsentCode";
    /**
     * A sender and receiver only match the same extra when they use identical key text, so editing
     * a string here changes the key for every caller compiled against it.
     */
    public static final String INTENT_KEY_USER_INDEX = "UserIndex";
    public static final String INTENT_KEY_FOR_MAC_ADDRESS = "BF720MACAddress";
    public static final String INTENT_KEY_RECEIVED_DATA = "ReceivedData";
    public static final String INTENT_KEY_RECEIVED_USERDATA_SIZE = "ReceivedUserData_Size";
    public static final String INTENT_KEY_READ_SCALE_SETTING = "ReadScaleSetting";
    public static final String INTENT_KEY_USER_CONTROL_POINT = "UserControlPoint";
    public static final String INTENT_KEY_USER_INITIAL = "UserInitial";
    public static final String INTENT_KEY_HEIGHT = "Height";
    public static final String INTENT_KEY_BIRTHDATE = "DateOfBirth";
    public static final String INTENT_KEY_GENDER = "Gender";
    public static final String INTENT_KEY_ACTIVITY_LEVEL = "ActivityLevel";
    public static final String INTENT_KEY_IS_CLASS_FROM = "isFromClass";
    public static final String INTENT_KEY_REQUIRE_TO_LOAD_CONSTANTS_AS_SPLASH = "RequireToLoadConstantsSharedprefAsSameAsSplash";
    public static final String INTENT_KEY_CURRENT_SCALE_NAME = "currentScaleName";
    //endregion

    public static final String SYNC_UPLOADENDTIME = "UploadEndTime";
    public static final String SYNC_UPLOADSTATUS = "UploadStatus";
    public static final String SYNC_TABLENAME = "TableName";

    /**
     * The device class names are plain strings compared by their exact text, including case.
     */
    public static final String DEVICECLASS_NAME_TEMPERATURE = "Temperature";
    public static final String DEVICECLASS_NAME_BLOODPRESSURE = "BloodPressure";
    public static final String DEVICECLASS_NAME_GLUCOSE = "Glucose";
    public static final String DEVICECLASS_NAME_WATER = "Water";
    public static final String DEVICECLASS_NAME_PULSE_OXI = "PulseOxi";
    public static final String DEVICECLASS_NAME_ECG = "ECG";
    public static final String DEVICECLASS_NAME_SCALE = "Scale";
    public static final String DEVICECLASS_NAME_PULSE_AREA = "PulseArea";
    public static final String DEVICECLASS_NAME_SLEEP = "Sleep";
    public static final String DEVICECLASS_NAME_ACTIVITY = "Activity";

    public static final String MORNING = "Morning";
    public static final String EVENING = "Evening";

    public static final String SYMBOL_PERCENTAGE = "%";

    /**
     * These whole-number bounds are the temperature limits above with the fraction dropped: 42.2
     * becomes 42 and 93.2 becomes 93.
     */
    public static final int CELCIUS_MAXVALUE = 42;
    public static final int CELCIUS_MINVALUE = 34;
    public static final int FAHRENHEIT_MAXVALUE = 108;
    public static final int FAHRENHEIT_MINVALUE = 93;

    public static final String PULSE_AREA_MIN = "PulseAreaMin";
    public static final String PULSE_AREA_AVG = "PulseAreaAvg";
    public static final String PULSE_AREA_COMMON = "PulseAreaCommon";
    public static final String PULSE_AREA_MAX = "PulseAreaMax";

    /**
     * Method Returns the keep-weight value based on user's unit of weight selection
     *
     * @return value either in KG or LB
     */
    public static float getKeepWeight() {
        // The local variable only ever holds the kilogram value. The imperial branch returns the
        // pound constant directly.
        float weight = KEEP_WEIGHT_KG;
        // Constants.METRIC_FORMAT is read on every call, so the result follows its current value.
        // Any value other than Constants.METRIC, including one that is not recognised, selects the
        // pound value.
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            // If Unit is Metric the return value is KG
            return weight;
        } else {
            // If Unit is IMPERIAL the return value is LB
            return KEEP_WEIGHT_LB;
        }
    }

}
