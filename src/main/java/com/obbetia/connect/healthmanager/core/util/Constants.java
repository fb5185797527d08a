/*
 * Holds the app's process-wide state as public static fields: fixed keys, patterns and conversion
 * factors, the display settings, the signed-in user, the paired devices' settings and many boolean
 * flags through which screens, services and sync code signal each other. Only the shared date
 * formatters hold a lock, and only around their own format, parse and time-zone calls, so any
 * thread can use them. The fields live as long as the process, so a value written by one screen
 * stays until some code writes it again or the process ends. A few helpers at the end read these
 * fields to build locales, weekday names, a preference name and the advanced scale checks.
 */
package com.obbetia.connect.healthmanager.core.util;

import android.content.Context;

import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.AdvancedScaleSettings;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.ECGDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.InAppReview;
import com.obbetia.connect.healthmanager.core.json.WaterDeviceSettings;
import com.obbetia.connect.healthmanager.healthmanagernew.global.Default;

import java.text.DateFormatSymbols;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Values shared by the whole app: keys, formats and limits, and the state of the signed-in user
 * and of the paired devices, which the screens, services and data helpers read and set.
 */
public class Constants {

    /* Units and formats */
    public static final String METRIC = "Metric";
    public static final String IMPERIAL = "Imperial";
    /** The user's settings, loaded from the Settings table at the start and after a change. */
    public static String METRIC_FORMAT = METRIC;
    /**
     * A SimpleDateFormat pattern chosen by the user for display; the default gives two-digit day,
     * two-digit month and four-digit year joined by dots.
     */
    public static String DATE_FORMAT = "dd.MM.yyyy";
    /**
     * Holds the name of a clock setting, not a pattern, so it cannot be handed to SimpleDateFormat
     * as it stands.
     */
    public static String TIME_FORMAT = "24-hours";
    /**
     * Kept in hyphenated language-tag form because getDaysOfWeek passes it to
     * Locale.forLanguageTag, which reads the part after the hyphen as the region.
     */
    public static String LANGUAGE = "en-US";
    public static String SystemLanguage = "en-US";
    /**
     * Fixed and final, unlike LANGUAGE: getLocale builds its locale from this value alone, so that
     * locale stays English whatever language the user picks.
     */
    public static final String SYS_LOCALE = "en";
    public static String DisplayUnit = "mg_dL";
    public static String DisplayUnitWater = "Liter";
    public static String TEMPERATURE_FORMAT = "Celsius";
    /**
     * getDaysOfWeek does not read this value; its list starts on Sunday in every case, so any
     * shift for the week's first day has to happen in the caller.
     */
    public static int FIRST_DAY_OF_WEEK = 0;

    /* Date patterns of the stored and exchanged dates */
    public static final String DATE_FORMAT_WITHOUT_DAY = "MM.yyyy";
    /**
     * Pattern strings only, unlike the formatters that follow; whoever formats with them builds a
     * formatter of their own.
     */
    public static final String DATE_FORMAT_WITHOUT_YEAR = "dd.MM";
    /**
     * Each formatter here is a single instance shared by all threads, hence SharedDateFormat.
     * Locale.ENGLISH keeps digits and text fields the same on every device, whatever its language,
     * so stored and exchanged strings parse back the same way. Except for the UTC one, each takes
     * the device's default time zone at the moment the class is loaded, and a later change of that
     * default does not reach it.
     */
    public static final SimpleDateFormat DATE_FORMAT_YYYY = new SharedDateFormat("yyyy", Locale.ENGLISH);
    public static final SimpleDateFormat DATE_FORMAT_MM = new SharedDateFormat("MM", Locale.ENGLISH);
    public static final SimpleDateFormat DATE_FORMAT_dd = new SharedDateFormat("dd", Locale.ENGLISH);
    public static final SimpleDateFormat DATE_FORMAT_HHMMSS = new SharedDateFormat("HH:mm:ss", Locale.ENGLISH);
    public static final SimpleDateFormat DATE_FORMAT_YYYYMMDD = new SharedDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * In SimpleDateFormat only letters are pattern fields, so the 00:00:00 here is literal text:
     * every formatted value ends in midnight whatever the Date's hour, and parsing expects exactly
     * that text after the day.
     */
    public static final SimpleDateFormat DATE_FORMAT_YYYYMMDD_000000 = new SharedDateFormat("yyyy-MM-dd 00:00:00", Locale.ENGLISH);
    public static final SimpleDateFormat DATE_FORMAT_YYYYMMDD_HHMM = new SharedDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
    /**
     * The trailing :00 is literal as well, so seconds are always written as 00 and a parsed string
     * must carry 00 there.
     */
    public static final SimpleDateFormat DATE_FORMAT_YYYYMMDD_HHMM00 = new SharedDateFormat("yyyy-MM-dd HH:mm:00", Locale.ENGLISH);
    public static final SimpleDateFormat DATE_FORMAT_YYYYMMDD_HHMMSS = new SharedDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    /**
     * This pattern and the next one are the same; they are separate instances, so each has its own
     * lock and their callers never wait on each other.
     */
    public static final SimpleDateFormat DATE_FORMAT_YYYYMMDDTHHMMSS = new SharedDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
    public static final SimpleDateFormat DATE_FORMAT_YYYYMMDD_T_HHmmss = new SharedDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
    /**
     * SSS writes milliseconds as at least three digits, so for a four-digit year the text always
     * has 23 characters.
     */
    public static final SimpleDateFormat DATE_FORMAT_YYYYMMDDTHHMMSSSSS = new SharedDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
    /** The same pattern in UTC; callers may replace it. */
    public static SimpleDateFormat DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC = utc(new SharedDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH));
    /**
     * GMT has a zero offset and no daylight saving time, so times written with it do not move when
     * the device's zone or season changes.
     */
    public static final TimeZone TIME_ZONE_GMT = TimeZone.getTimeZone("GMT");

    /* Conversions */
    public static final double MMOLFROMMGDL = 18.0;
    public static final double MMOLFROMMGDL10 = 10.0;
    public static final double SUGARLEVELFACTOR = 18.0;
    /**
     * The number of pounds in one kilogram: 70 kg × 2.20462 ≈ 154.32 lb, and 154.32 lb / 2.20462 ≈
     * 70 kg.
     */
    public static final float WEIGHT_FACTOR = 2.20462f;
    /**
     * Same value as Default.DEFAULT_Y_VALUE, taken when this class is initialised.
     */
    public static final float DEFAULT_Y_VALUE = Default.DEFAULT_Y_VALUE;
    /** Screen density factor of the layouts (R.dimen.multiplicationFactor), set by the first screen. */
    public static double multiplicationFactor = 1.0;
    public static int heightFactor = 36;

    /* Patterns and fixed values of the backend requests */
    public static final String EMAIL_PATTERN = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";
    /** At least 8 characters with at least one letter and one digit. */
    public static final String PASSWORD_PATTERN_HM = "^(?=.*[A-Za-z])(?=.*[0-9]).{8,}$";
    /**
     * The two platform labels differ only in letter case; Java string equality is case-sensitive,
     * so each value must keep its exact spelling.
     */
    public static final String GDPR_ACCEPTED_PLATFORM = "ANDROID";
    public static final String LOGIN_NEWAPI_PLATFORM = "Android";
    /** Key source of the DESede password encryption (LoginFragment.getEncryptedPassword). */
    public static final String MD5_HASH_KEY = "HealthManagerPasswordKey";
    /**
     * Eight device class names, kept in this spelling and this order.
     */
    public static final String[] deviceClass = {"BloodPressure", "BloodGlucose", "Activity", "Sleep", "Pulse",
            "PulseOximeter", "Scale", "ECG"};

    /* Broadcasts of the activity trackers' sync state */
    public static final String INTENT_FILTER_IS_AS87_SYNCING = "com.obbetia.connect.healthmanager.IS_AS87_SYNCING";
    /**
     * Each action names one tracker's sync broadcast; a receiver only gets it when its
     * IntentFilter uses the identical string, and the key_isSync names that follow use the same
     * tracker suffixes.
     */
    public static final String INTENT_FILTER_IS_AS95_SYNCING = "com.obbetia.connect.healthmanager.IS_AS95_SYNCING";
    public static final String INTENT_FILTER_IS_AS97_SYNCING = "com.obbetia.connect.healthmanager.IS_AS97_SYNCING";
    public static final String INTENT_FILTER_IS_AS98_SYNCING = "com.obbetia.connect.healthmanager.IS_AS98_SYNCING";
    public static final String key_isSyncAS87 = "isSyncAS87";
    public static final String key_isSyncAS95 = "isSyncAS95";
    public static final String key_isSyncAS97 = "isSyncAS97";
    public static final String key_isSyncAS98 = "isSyncAS98";

    /* The signed-in user */
    public static int USER_ID = 0;
    /**
     * The user fields start empty or zero. DashboardActivity writes USER_ID back to 0, with
     * IS_CLOUD and IS_GUEST false, when a user logs out or another user is chosen, so 0 reads as
     * no signed-in user.
     */
    public static String FINAL_IDENTIFIER = "";
    public static String KEY_IDENTIFIER = "";
    public static String EMAIL_ID = "";
    public static String PASSWORD = "";
    public static String encryptedPassword = "";
    public static String FIRST_NAME = "";
    public static String LAST_NAME = "";
    public static String INITIALS = "";
    public static String DOB = "";
    public static int Gender = 0;
    public static int HeightCM = 0;
    public static int HeightFeet = 0;
    public static int HeightInch = 0;
    public static String USER_CREATED_DATE = "";
    /**
     * Starts null rather than empty, unlike the other strings here, so code that reads it before
     * it is set must check for null.
     */
    public static String APP_DEVICE_ID = null;
    public static String APP_TYPE_AND_VERSION = "";
    public static String APP_TYPE_AND_ORIGINAL_VERSION = "";
    public static String syncVersion = "";
    public static String GLOBAL_TIME = "";
    public static double UPDATE_DATE = 0;
    public static float TargetStartValue_mgdl = 70;
    public static float TargetEndValue_mgdl = 130;
    /**
     * The mmol targets equal the mg/dL targets divided by 18, the value of MMOLFROMMGDL, rounded
     * to one decimal: 70 / 18 = 3.89 gives 3.9 and 130 / 18 = 7.22 gives 7.2; a change to one pair
     * needs the other pair changed to match.
     */
    public static float TargetStartValue_mmol = 3.9f;
    public static float TargetEndValue_mmol = 7.2f;
    public static int defaultOverviewScreen = 0;

    /* Device class durations being saved (DeviceClassDurationSettings) */
    public static int DEVICE_CLASS_ID = 0;
    public static String DURATION = "";
    public static String START_TIME = "";
    public static String END_TIME = "";

    /* Activity tracker settings */
    public static int GoalSteps = 10000;
    public static int StrideWalkCm = 55;
    /**
     * 1 ft 10 in is 22 in, or 55.88 cm, near the 55 cm walking default; the running pair 2 ft 6 in
     * is 30 in, or 76.2 cm, near 75 cm.
     */
    public static int StrideWalkFt = 1;
    public static int StrideWalkInch = 10;
    public static int StrideRunCm = 75;
    public static int StrideRunFt = 2;
    public static int StrideRunInch = 6;
    public static int MinuteForAutoPulse = 30;
    public static int RemindMinute = 60;
    public static int RemindMinuteForAutoSleep = 15;
    /**
     * Final, unlike RemindMinute, so no code can change these two defaults at run time.
     */
    public static final int RemindMinuteAS98 = 60;
    public static final int stepDefaultAS98 = 100;
    public static int DisplayAlignmentstatus = 0;
    public static int currentActivityDeviceId = 0;
    public static int currentDeviceId = 0;

    /* Synchronization */
    public static int SYNC_HISTORY_ID = 0;
    public static int SYNC_HISTORY_DETAIL_ID = 0;
    public static int lastSyncQueueID = 0;
    public static int totalGlucoseRecords = 0;
    public static int totalGlucoseInsertedRecords = 0;
    public static int totalGlucoseUpdatedRecords = 0;
    public static int totalGlucoseDuplicateRecords = 0;

    /* Last scan strength of the scales */
    public static int bf105_rssi = 0;
    /**
     * Each starts at 0 until a scan stores a signal strength for that scale.
     */
    public static int bf600_rssi = 0;
    public static int bf850_rssi = 0;
    public static int bf950_rssi = 0;
    public static int bf1000_rssi = 0;
    public static int SRBF1_rssi = 0;
    public static int srbf788_rssi = 0;

    /** The day a measurement screen opens at (yyyy-MM-dd), null for today. */
    public static String categoryDate = null;
    /** The activity in front, for dialogs raised from background work. */
    public static Context activityContext = null;
    public static InAppReview inAppReview = null;
    /**
     * Null means no advanced scale settings are loaded; the last two helpers of this class check
     * that before reading it.
     */
    public static AdvancedScaleSettings advancedScaleSettings = null;

    /* Paired devices: the pairing of each device and the user chosen on it */
    public static DeviceClientRelationship BC54DeviceConfiguration = null;
    /**
     * Every pairing field in this block and every current-user field after it starts null, so
     * readers must check for null before use.
     */
    public static DeviceClientRelationship BC57DeviceConfiguration = null;
    public static DeviceClientRelationship BC85DeviceConfiguration = null;
    public static DeviceClientRelationship BF1000DeviceConfiguration = null;
    public static DeviceClientRelationship BF105DeviceConfiguration = null;
    public static DeviceClientRelationship BF600DeviceConfiguration = null;
    public static DeviceClientRelationship BF720DeviceConfiguration = null;
    public static DeviceClientRelationship BF800DeviceConfiguration = null;
    public static DeviceClientRelationship BF850DeviceConfiguration = null;
    public static DeviceClientRelationship BF950DeviceConfiguration = null;
    public static DeviceClientRelationship BM54DeviceConfiguration = null;
    public static DeviceClientRelationship BM57DeviceConfiguration = null;
    public static DeviceClientRelationship BM75DeviceConfiguration = null;
    public static DeviceClientRelationship BM81DeviceConfiguration = null;
    public static DeviceClientRelationship BM85DeviceConfiguration = null;
    public static DeviceClientRelationship BM93DeviceConfiguration = null;
    public static DeviceClientRelationship BM96DeviceConfiguration = null;
    public static DeviceClientRelationship Bm77DeviceConfiguration = null;
    public static DeviceClientRelationship CommonDeviceConfiguration = null;
    public static DeviceClientRelationship FT95DeviceConfiguration = null;
    public static DeviceClientRelationship GL49DeviceConfiguration = null;
    public static DeviceClientRelationship GL50DeviceConfiguration = null;
    public static DeviceClientRelationship PO60DeviceConfiguration = null;
    public static DeviceClientRelationship SRBF1DeviceConfiguration = null;
    public static DeviceClientRelationship SRBF788DeviceConfiguration = null;
    public static DeviceClientRelationship SRBM1DeviceConfiguration = null;
    public static DeviceClientRelationship SRBM788DeviceConfiguration = null;
    public static DeviceClientDetails currentBF1000User = null;
    public static DeviceClientDetails currentBF105User = null;
    public static DeviceClientDetails currentBF600User = null;
    public static DeviceClientDetails currentBF720User = null;
    public static DeviceClientDetails currentBF800User = null;
    public static DeviceClientDetails currentBF850User = null;
    public static DeviceClientDetails currentBF950User = null;
    public static DeviceClientDetails currentBM54User = null;
    public static DeviceClientDetails currentBM93User = null;
    public static DeviceClientDetails currentBM96User = null;
    public static DeviceClientDetails currentBc54User = null;
    public static DeviceClientDetails currentBc57User = null;
    public static DeviceClientDetails currentBc85User = null;
    public static DeviceClientDetails currentBm57User = null;
    public static DeviceClientDetails currentBm75User = null;
    public static DeviceClientDetails currentBm77User = null;
    public static DeviceClientDetails currentBm81User = null;
    public static DeviceClientDetails currentBm85User = null;
    public static DeviceClientDetails currentCommonUser = null;
    public static DeviceClientDetails currentPO60User = null;
    public static DeviceClientDetails currentSRBF1User = null;
    public static DeviceClientDetails currentSRBF788User = null;
    public static DeviceClientDetails currentSRBM1User = null;
    public static DeviceClientDetails currentSRBM788User = null;
    /**
     * Built at class load, unlike the AS settings that follow and start null, so callers can read
     * and write it before any settings are loaded.
     */
    public static ActivitySensorSettings currentUserActivitySensorSettings = new ActivitySensorSettings();
    public static ASDeviceSettings currentUserAsDeviceSettingsForAS80 = null;
    public static ASDeviceSettings currentUserAsDeviceSettingsForAS81 = null;
    public static ASDeviceSettings currentUserAsDeviceSettingsForAS87 = null;
    public static ASDeviceSettings currentUserAsDeviceSettingsForAS95 = null;
    public static ASDeviceSettings currentUserAsDeviceSettingsForAS97 = null;
    public static ASDeviceSettings currentUserAsDeviceSettingsForAS98 = null;
    public static ASDeviceSettings currentUserAsDeviceSettingsForAS99 = null;
    public static ASDeviceSettings currentUserAsDeviceSettingsForAW85 = null;
    public static WaterDeviceSettings currentWaterDeviceSettingsForDM20 = null;
    /**
     * Two separate objects built at class load, so a change to one device's ECG settings never
     * shows in the other's.
     */
    public static ECGDeviceSettings currentECGDeviceSettingsForBM93 = new ECGDeviceSettings();
    public static ECGDeviceSettings currentECGDeviceSettingsForBM96 = new ECGDeviceSettings();

    /* State flags of the screens, the devices and the sync */
    public static boolean BACKGROUND_SYNC = false;
    /**
     * IS_GUEST picks the dashboard's sync path: guests only get the download of the read-only
     * tables, other users get the periodic sync. Logout and user switch in DashboardActivity set
     * IS_CLOUD and IS_GUEST back to false.
     */
    public static boolean IS_CLOUD = false;
    public static boolean IS_GUEST = false;
    public static boolean IS_IN_BACKGROUNG = false;
    public static boolean IS_LANGUAGE = false;
    /**
     * While true, DashboardActivity's periodic sync task skips its tick instead of running a
     * second sync at the same time.
     */
    public static boolean IS_MANUAL_SYNC_RUNNING = false;
    public static boolean IS_NEW_TASK = false;
    public static boolean IS_PROFILE_PHOTO_UPLOAD = false;
    public static boolean IS_UPDATE_SITE_USER = false;
    public static boolean UPDATE_ACTIVITY_GUAGE = false;
    public static boolean UPDATE_BLUTDRUCK_GUAGE = false;
    public static boolean UPDATE_ECG_GUAGE = false;
    public static boolean UPDATE_GEWICHT_GUAGE = false;
    public static boolean UPDATE_GLUCOSE_GUAGE = false;
    public static boolean UPDATE_PULSEAREA_GUAGE = false;
    public static boolean UPDATE_PULSE_GUAGE = false;
    public static boolean UPDATE_SLEEP_GUAGE = false;
    public static boolean UPDATE_TEMPERATURE_GUAGE = false;
    public static boolean UPDATE_WATER_GUAGE = false;
    public static boolean isAS87Backpressed = false;
    public static boolean isAS87Clicked = false;
    public static boolean isAS95Clicked = false;
    public static boolean isAS97Backpressed = false;
    public static boolean isAS97Clicked = false;
    public static boolean isAS98Clicked = false;
    public static boolean isActivityDataFragmentUpdate = false;
    public static boolean isActivityGraphNeedToUpdate = false;
    public static boolean isActivityLandscapeGraphNeedToUpdate = false;
    public static boolean isActivityRecordAddedOrUpdated = false;
    public static boolean isActivitySensorSleepTargetUpdate = false;
    public static boolean isActivitySensorTargetUpdate = false;
    public static boolean isAllowFutureTime = false;
    public static boolean isAutomaticSyncMobileDataSelected = false;
    /**
     * These three are written together by DashboardActivity from the user's automatic sync
     * settings each time the dashboard loads for a user who is not a guest.
     */
    public static boolean isAutomaticSyncStart = false;
    public static boolean isAutomaticSyncWifiSelected = false;
    public static boolean isBF1000UserControlPointSuccess = false;
    public static boolean isBF105UserControlPointSuccess = false;
    public static boolean isBF600UserControlPointSuccess = false;
    public static boolean isBF850UserControlPointSuccess = false;
    public static boolean isBF950UserControlPointSuccess = false;
    public static boolean isBPLandscapeGraphNeedToUpdate = false;
    public static boolean isBackgroundDataTrasnfer = false;
    public static boolean isBackpressed = false;
    public static boolean isBluetoothDevicesAdded = false;
    public static boolean isBluetoothOpenedRecently = false;
    public static boolean isBlutDruckDataFragmentUpdate = false;
    public static boolean isBlutDruckGraphNeedToUpdate = false;
    public static boolean isBlutDruckRecordAddedOrUpdated = false;
    public static boolean isCodeLockActive = false;
    public static boolean isCommentRecordAddedOrUpdated = false;
    public static boolean isDairyClicked = false;
    public static boolean isDateTimeFormatChange = false;
    public static boolean isDeviceClassConfigurationRequireToUpdateAfterSync = false;
    public static boolean isECGDataFragmentUpdate = false;
    public static boolean isECGGraphNeedToUpdate = false;
    public static boolean isECGRecordAddedOrUpdated = false;
    /**
     * The only flag in this block that starts true; every other one starts false.
     */
    public static boolean isFirstTimeLaunch = true;
    public static boolean isFromAS87DisplaySettings = false;
    public static boolean isFromAS97DisplaySettings = false;
    public static boolean isFromAs95ActivitySettings = false;
    public static boolean isFromAs98ActivitySettings = false;
    public static boolean isFromDistanceUnit = false;
    public static boolean isFromUserAllocation = false;
    public static boolean isGewichtDataFragmentUpdate = false;
    public static boolean isGewichtGraphNeedToUpdate = false;
    public static boolean isGewichtRecordAddedOrUpdated = false;
    public static boolean isGlucoseDataFragmentUpdate = false;
    public static boolean isGlucoseGraphNeedToUpdate = false;
    public static boolean isGlucoseLandscapeGraphNeedToUpdate = false;
    public static boolean isGlucoseRecordAddedOrUpdated = false;
    public static boolean isGlucoseTargetUpdate = false;
    public static boolean isGoalSettingsSharedPrefRequireToUpdateAfterSync = false;
    public static boolean isGotoActivity = false;
    public static boolean isGotoBloodPressure = false;
    public static boolean isGotoECG = false;
    public static boolean isGotoGlucose = false;
    public static boolean isGotoPulseOxi = false;
    public static boolean isGotoScale = false;
    public static boolean isGotoSleep = false;
    public static boolean isGotoTemperature = false;
    /**
     * The dashboard sets this false when it starts a guest download and true when that download
     * ends, or when a connectivity change needs no download.
     */
    public static boolean isGuestUserSynchronizationCompleted = false;
    public static boolean isMedicationDataActivityUpdate = false;
    public static boolean isMedicationRecordAddedOrUpdated = false;
    public static boolean isMetricUnit = false;
    public static boolean isNfcDevicesAdded = false;
    public static boolean isNfcOpenedRecently = false;
    public static boolean isOnBoardingDeviceAdd = false;
    public static boolean isOverviewScreenUpdate = false;
    public static boolean isPasswordUpdated = false;
    public static boolean isPulseAreaDataFragmentUpdate = false;
    public static boolean isPulseAreaRecordAddedOrUpdated = false;
    public static boolean isPulseDataFragmentUpdate = false;
    public static boolean isPulseRecordAddedOrUpdated = false;
    public static boolean isPulsetAreaGraphNeedToUpdate = false;
    public static boolean isPulsetGraphNeedToUpdate = false;
    public static boolean isRecentlyAskForPermission = false;
    public static boolean isResyncInvoked = false;
    public static boolean isResyncingAS87 = false;
    public static boolean isResyncingAS95 = false;
    public static boolean isResyncingAS97 = false;
    public static boolean isResyncingAS98 = false;
    public static boolean isResyncingAS99 = false;
    public static boolean isSRBF1UserControlPointSuccess = false;
    public static boolean isSRBF788UserControlPointSuccess = false;
    public static boolean isScaleBatteryDialogVisible = false;
    public static boolean isScaleLandscapeGraphNeedToUpdate = false;
    public static boolean isShowHMProDialog = false;
    public static boolean isSleepDataFragmentUpdate = false;
    public static boolean isSleepGraphNeedToUpdate = false;
    public static boolean isSleepLandscapeGraphNeedToUpdate = false;
    public static boolean isSleepRecordAddedOrUpdated = false;
    public static boolean isSleepTimelineGraphNeedToUpdate = false;
    public static boolean isTemperatureDataFragmentUpdate = false;
    public static boolean isTemperatureGraphNeedToUpdate = false;
    public static boolean isTemperatureRecordAddedOrUpdated = false;
    public static boolean isUserDetailsNeedToUpdate = false;
    public static boolean isWaterDataFragmentUpdate = false;
    public static boolean isWaterGraphNeedToUpdate = false;
    public static boolean isWaterRecordAddedOrUpdated = false;
    public static boolean needToStartTimer = false;

    /**
     * A SimpleDateFormat whose format, parse and time zone change hold its lock, so the sync
     * threads and the main thread can use the shared formats above at once.
     */
    public static class SharedDateFormat extends SimpleDateFormat {
        public SharedDateFormat(String pattern, Locale locale) {
            // Same pattern letters and locale handling as SimpleDateFormat; each instance locks on
            // itself, so two fields with the same pattern never wait on each other.
            super(pattern, locale);
        }

        /**
         * DateFormat.format(Date) routes through this method, so the plain one-argument call used
         * by most code also holds the lock.
         */
        @Override
        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }

        /**
         * DateFormat.parse(String) routes through this method, so that call holds the lock too;
         * only these three methods are locked, so other setters do not wait for a format in
         * progress.
         */
        @Override
        public synchronized Date parse(String text, ParsePosition pos) {
            return super.parse(text, pos);
        }

        /**
         * Locked so that a zone change cannot land in the middle of a format or parse on another
         * thread.
         */
        @Override
        public synchronized void setTimeZone(TimeZone zone) {
            super.setTimeZone(zone);
        }
    }

    /**
     * Returns the same object after setting its zone, so it can be used inside a field
     * initialiser; the change goes through the locked setTimeZone.
     */
    private static SimpleDateFormat utc(SimpleDateFormat format) {
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Builds a new Locale on every call, always from the fixed "en", whatever LANGUAGE holds.
     */
    public static Locale getLocale() {
        return new Locale(SYS_LOCALE);
    }

    /** Short names of the week days in the app's language, Sunday first. */
    public static ArrayList<String> getDaysOfWeek() {
        // getShortWeekdays returns an array indexed by the Calendar weekday constants, 1 for
        // Sunday to 7 for Saturday, with index 0 unused.
        String[] names = new DateFormatSymbols(Locale.forLanguageTag(LANGUAGE)).getShortWeekdays();
        ArrayList<String> days = new ArrayList<>();
        // Copies indices 1 to 7 only, so the list has seven names and starts on Sunday.
        for (int day = 1; day <= 7; day++) {
            days.add(names[day]);
        }
        return days;
    }

    public static boolean isDisplayWaterUnitLiter() {
        // Any letter case of "Liter" counts, and a null DisplayUnitWater gives false instead of an
        // exception, since the constant is the receiver of the call.
        return "Liter".equalsIgnoreCase(DisplayUnitWater);
    }

    /** Name of the preferences that keep the state of the data transfer to the Pro app, per user. */
    public static String getMoveDataSharedPrefKey(int userId) {
        // One name per user id, so users on the same phone never share these preferences: the id
        // is appended after the underscore.
        return "MoveDataToHMPro_" + userId;
    }

    public static Enumeration.UserMode getAdvancedScaleSettingsMode() {
        // Falls back to Normal both when no settings are loaded and when the loaded settings carry
        // no mode.
        return advancedScaleSettings != null && advancedScaleSettings.getModeValue() != null
                ? advancedScaleSettings.getModeValue() : Enumeration.UserMode.Normal;
    }

    /** True when the time lies between the start and the (due) end of the advanced scale settings. */
    public static boolean isMeasurementBetweenPregTime(long timeInMillis) {
        // With no settings loaded no time lies in the span.
        if (advancedScaleSettings == null) {
            return false;
        }
        try {
            Date start = advancedScaleSettings.getAdvancedScaleSettingsStartDate();
            Date end = advancedScaleSettings.getEndDueDate();
            // Both ends count: with a start of 1,000 ms and an end of 5,000 ms, 5,000 gives true
            // and 5,001 gives false; a missing start or end gives false.
            return start != null && end != null && timeInMillis >= start.getTime() && timeInMillis <= end.getTime();
        } catch (Exception e) {
            return false;
        }
    }
}
