/*
 * Builds the request bodies the app sends to its cloud service: sync upload and download payloads
 * as JSON text assembled by string concatenation around strings returned by
 * SynchronizationDataHelper, and HashMap bodies for registration, profile update, login, token,
 * password and account calls. Values come from method arguments, the static fields of Constants,
 * and local SQLite tables read through DatabaseManager. The settings helpers also copy the row
 * they read back into Constants before building their map, so calling them refreshes app-wide
 * state as a side effect. Each helper that reads the database pairs its openDatabase call with
 * closeDatabase once its cursor is closed.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.webservices;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obbetia.connect.healthmanager.core.json.Settings;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.RSACrypto;
import com.obbetia.connect.healthmanager.data.datahelper.SynchronizationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used for createing json and map data which will send to server for different functionality like login,
 * Registration,sync etc.
 */
public class ApiPrepration
{

    /**
     * Used both as the tag for App.error calls and as the name of the SLF4J logger below, so
     * renaming it changes how entries from this class are labelled in both logs.
     */
    public static final String TAG = "ApiPrepration";
    private static final Logger log = LoggerFactory.getLogger(TAG);

    /**
     * This function is used for getting json data for table records, which are modified locally. Server will do modification of those
     * records in Cloud DB.
     *
     * @param utilities
     * @param context
     * @param mSynchronizationDataHelper
     * @return
     */
    public static String getSynchronizationUploadJSONData(Utilities utilities, Context context, SynchronizationDataHelper mSynchronizationDataHelper)
    {
        String jsonData;
        // The final argument 1 is passed straight through to the detail logger; this method adds
        // nothing else to the log.
        utilities.writeDetailLogs(context, "Detailed Logs : Synchronization : getSynchronizationUploadJSONData : ",
                "Inside getSynchronizationUploadJSONData:AdditionalSyncDataRequire:0", 1);
        // The helper returns the queued local changes as a JSON array string; equals is called on
        // it next, so it must not return null.
        jsonData = mSynchronizationDataHelper.getUploadRecordsFromSynchronizationQueue();
        System.gc();
        // An empty queue comes back as the literal "[]", and the method then returns an empty
        // string so the caller can tell there is nothing to upload.
        if (jsonData.equals("[]") == true)
        {
            jsonData = "";
        } else
        {
            // Wraps the array in an object, e.g. "[{...}]" becomes
            // {"jsonDataRecordsList":[{...}],"FinalIdentifier":"<id>","SourcePlateform":"Android","DestinationPlateform":"Cloud"};
            // the closing brace is added only by the last append, so these four lines must stay
            // together and in order.
            jsonData = "{\"jsonDataRecordsList\":" + jsonData;
            jsonData += ",\"FinalIdentifier\":\"" + Constants.FINAL_IDENTIFIER + "\"";
            jsonData += ",\"SourcePlateform\":\"Android\"";
            jsonData += ",\"DestinationPlateform\":\"Cloud\"}";
        }
        return jsonData;
    }

    /**
     * This function is used for creating json data which contains information like last sync date,last successful sync
     * date and flags of table which is required to download from server.
     *
     * @param utilities
     * @param context
     * @param mSynchronizationDataHelper
     * @param lastDownloadSyncDate
     * @return Json data
     */
    public static String getSynchronizationDownloadJSONData(Utilities utilities, Context context, SynchronizationDataHelper mSynchronizationDataHelper,
            String lastDownloadSyncDate)
    {
        String jsonData, releaseVersion;
        utilities.writeDetailLogs(context, "Detailed Logs : Synchronization : getSynchronizationDownloadJSONData : ", "Inside getSynchronizationDownloadJSONData", 1);
        // The stored release version gets an "AN" prefix, so a stored value of 12 is sent as
        // "AN12".
        releaseVersion = "AN" + mSynchronizationDataHelper.getLastReleaseVersion();
        // Sent as a bare number rather than a quoted string: 1 when Constants.BACKGROUND_SYNC is
        // set, otherwise 0.
        int isAutoSync = 0;
        if (Constants.BACKGROUND_SYNC)
        {
            isAutoSync = 1;
        }
        // The counter string from the helper starts the payload, and the next append begins
        // directly with a key with no brace or comma in front of it, so that string must already
        // open the JSON object and end ready for another key.
        jsonData = mSynchronizationDataHelper.getDownloadRecordCounter();
        jsonData += "\"SourcePlateform\":\"Android\"";
        jsonData += ",\"FinalIdentifier\":\"" + Constants.FINAL_IDENTIFIER + "\"";
        // SourcePrefix is the app type and version joined directly to the device id with no
        // separator.
        jsonData += ",\"SourcePrefix\":\"" + Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "\"";
        // The caller's date is inserted between quotes exactly as given; no format check happens
        // here.
        jsonData += ",\"LastSyncDateForDownlaodTables\":\"" + lastDownloadSyncDate + "\"";
        jsonData += ",\"CurrentPlateformVersions\":\"" + releaseVersion + "\"";
        jsonData += ",\"IsAutomaticSync\":" + isAutoSync;
        // Client time is always written in UTC, so the server gets the same value whatever time
        // zone the device is set to.
        jsonData += ",\"ClientDateTime\":\"" + getClientDateTime(utilities, context) + "\"";
        jsonData += ",\"ImageDownloadSource\":\"IPhone\"";
        // here we are adding exception data into it.
        jsonData += ",\"exception_log\":\"" + Utilities.getUncaughtExceptionLog(context) + "\"";
        // This append is the only one that closes the object, so it has to stay last.
        jsonData += ",\"DeviceInfo\":\"" + Utilities.getDeviceInfo(context) + "\"}";

        return jsonData;
    }

    /**
     * This function is used for getting the information of current datetime on client machine.
     *
     * @param utilities
     * @param context
     * @return
     */
    private static String getClientDateTime(Utilities utilities, Context context)
    {
        utilities.writeDetailLogs(context, "Detailed Logs : Synchronization : getClientDateTime : ", "Inside getClientDateTime", 1);
        // The pattern yields a value of the form year-month-day hours:minutes:seconds with a
        // 24-hour clock; a new formatter is made on each call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * Builds the json data for downloading tables only, without uploading local changes.
     */
    public static String downloadOnlyTable(Context context, SynchronizationDataHelper mSynchronizationDataHelper, String lastDownloadSyncDate)
    {
        String jsonData, releaseVersion;
        // Uses the same "AN" prefix rule as the full download request.
        releaseVersion = "AN" + mSynchronizationDataHelper.getLastReleaseVersion();
        // As in the full download request, the counter string must open the object, because the
        // next key is appended with no leading brace or comma.
        jsonData = mSynchronizationDataHelper.getDownloadRecordCounter();
        // This lighter request omits FinalIdentifier, IsAutomaticSync, ClientDateTime and
        // exception_log, and writes nothing to the detail log.
        jsonData += "\"SourcePlateform\":\"Android\"";
        jsonData += ",\"LastSyncDateForDownlaodTables\":\"" + lastDownloadSyncDate + "\"";
        jsonData += ",\"CurrentPlateformVersions\":\"" + releaseVersion + "\"";
        // adding SourcePrefix
        jsonData += ",\"SourcePrefix\":\"" + Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "\"";
        jsonData += ",\"ImageDownloadSource\":\"IPhone\"";
        // Closes the JSON object; further fields must be added before this line.
        jsonData += ",\"DeviceInfo\":\"" + Utilities.getDeviceInfo(context) + "\"}";
        return jsonData;
    }

    /**
     * This function is used for creating the registration section when new user try to register.
     *
     * @param userName
     * @param password
     * @return
     */
    public static Map<Object, Object> createUserInfoMap(String userName, String password)
    {
        // Keys are the field names the registration endpoint receives; profile values come from
        // Constants, not from the arguments, apart from email and password.
        Map<Object, Object> userInfoMap = new HashMap<Object, Object>();

        userInfoMap.put("Email", userName);
        userInfoMap.put("Password", password);
        userInfoMap.put("FirstName", Constants.FIRST_NAME);
        userInfoMap.put("LastName", Constants.LAST_NAME);
        userInfoMap.put("Initials", Constants.INITIALS);
        userInfoMap.put("Gender", Constants.Gender);
        userInfoMap.put("UserLevel", "Advanced");
        userInfoMap.put("DOB", Constants.DOB);
        userInfoMap.put("HeightCm", Constants.HeightCM);
        userInfoMap.put("HeightFeet", Constants.HeightFeet);
        userInfoMap.put("HeightInch", Constants.HeightInch);
        userInfoMap.put("Source", Constants.APP_TYPE_AND_VERSION);
        // These two flags are fixed; note IsAlreadyCloudUser is true here but false in
        // getUserInfoMap.
        userInfoMap.put("IsCreateFromIPhone", true);
        userInfoMap.put("IsAlreadyCloudUser", true);
        userInfoMap.put("KeyIdentifier", null);
        userInfoMap.put("culture", Constants.LANGUAGE);
        // The three settings helpers run in this order as the map is filled; each opens and closes
        // the database by itself and overwrites the matching fields in Constants before they are
        // read.
        userInfoMap.put("Settings", getSystemSettingMap());
        userInfoMap.put("GlucoseSettings", getGlucoseSettingsMap());
        userInfoMap.put("ActivitySensorSettings", getASSettingsMap());
        userInfoMap.put("DeviceClassDurationSetting", null);

        return userInfoMap;
    }

    /**
     * Loads the current user's Settings row into Constants and then builds the map from Constants,
     * so with no row the map carries whatever values Constants already held.
     */
    private static Map<Object, Object> getSystemSettingMap()
    {
        Map<Object, Object> systemSettingMap = new HashMap<>();
        // Only rows whose UserId equals Constants.USER_ID are returned; the id is joined into the
        // selection text directly, so it must already be set before registration data is built.
        Cursor cursor = DatabaseManager.getInstance().openDatabase().query("Settings", null,
                "UserId=" + Constants.USER_ID, null, null, null, null);
        if (cursor.getCount() != 0)
        {
            // Only the first matching row is read; any further rows for the same user are ignored.
            if (cursor.moveToFirst() && !cursor.isAfterLast())
            {
                // getColumnIndex returns -1 for a column that does not exist and the getter then
                // throws, so every column read here must be present in the table.
                Constants.METRIC_FORMAT = cursor.getString(cursor.getColumnIndex("MetricFormat"));
                Constants.TIME_FORMAT = cursor.getString(cursor.getColumnIndex(Settings.TIME_FORMAT));
                // The stored date format is passed to the activity's setter rather than assigned
                // here; the DateFormat entry below is then taken from Constants.DATE_FORMAT.
                HMBaseViewBindingActivity.setDateFormats(cursor.getString(cursor.getColumnIndex(Settings.DATE_FORMAT)));

                Constants.FIRST_DAY_OF_WEEK = cursor.getInt(cursor.getColumnIndex("FirstDayOfWeek"));

            }
        }

        // The cursor is closed before the database is released, matching the open made for this
        // query.
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        // The map is always filled from Constants, so these five keys are present even when the
        // query found no row.
        systemSettingMap.put("TimeFormat", Constants.TIME_FORMAT);
        systemSettingMap.put("DateFormat", Constants.DATE_FORMAT);
        systemSettingMap.put("MetricFormat", Constants.METRIC_FORMAT);
        systemSettingMap.put("Language", Constants.LANGUAGE);
        systemSettingMap.put("FirstDayOfWeek", Constants.FIRST_DAY_OF_WEEK);
        return systemSettingMap;
    }

    /**
     * Same pattern as the system settings helper, but for the glucose display unit, the target
     * ranges in both mmol and mg/dL, and the global time value.
     */
    private static Map<Object, Object> getGlucoseSettingsMap()
    {
        Map<Object, Object> glucoseSettingsMap = new HashMap<Object, Object>();
        Cursor cursor = DatabaseManager.getInstance().openDatabase().query(
                "GlucoseSettings",
                null, "UserId=" + Constants.USER_ID, null, null, null, null);
        if (cursor.getCount() != 0
        )
        {
            if (cursor.moveToFirst() && !cursor.isAfterLast())
            {
                // The unit is stored as read; getGlucoseSettings instead replaces each slash with
                // an underscore before storing it.
                Constants.DisplayUnit = cursor.getString(cursor.getColumnIndex("DisplayUnit"));
                // Target bounds are read as floats; the start and end values for each unit are
                // kept in separate Constants fields.
                Constants.TargetStartValue_mmol = cursor.getFloat(cursor
                        .getColumnIndex("TargetStartValue_mmol"));
                Constants.TargetEndValue_mmol = cursor
                        .getFloat(cursor.getColumnIndex("TargetEndValue_mmol"));
                Constants.TargetStartValue_mgdl = cursor.getFloat(cursor
                        .getColumnIndex("TargetStartValue_mgdl"));
                Constants.TargetEndValue_mgdl = cursor
                        .getFloat(cursor.getColumnIndex("TargetEndValue_mgdl"));
                Constants.GLOBAL_TIME = (cursor.getString(cursor.getColumnIndex("GlobalTime")));
            }
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        glucoseSettingsMap.put("DisplayUnit", Constants.DisplayUnit);
        glucoseSettingsMap.put("TargetStartValue_mmol", Constants.TargetStartValue_mmol);
        glucoseSettingsMap.put("TargetEndValue_mmol", Constants.TargetEndValue_mmol);
        glucoseSettingsMap.put("TargetStartValue_mgdl", Constants.TargetStartValue_mgdl);
        glucoseSettingsMap.put("TargetEndValue_mgdl", Constants.TargetEndValue_mgdl);
        // The key name differs from the column it came from: the GlobalTime column is sent as
        // GLOBAL_TIME.
        glucoseSettingsMap.put("GLOBAL_TIME", Constants.GLOBAL_TIME);
        return glucoseSettingsMap;
    }



    /**
     * Reads the activity sensor row for the user: step goal plus walking and running stride
     * lengths, each held in centimetres and in feet and inches.
     */
    private static Map<Object, Object> getASSettingsMap()
    {
        Map<Object, Object> asiMap = new HashMap<Object, Object>();

        Cursor cursor = DatabaseManager.getInstance().openDatabase().query("ASSettings", null,
                "UserId=" + Constants.USER_ID, null, null,
                null, null);
        if (cursor.getCount() != 0
        )
        {
            if (cursor.moveToFirst() && !cursor.isAfterLast())
            {
                // All seven values are read as ints, so any fraction stored in these columns is
                // dropped.
                Constants.GoalSteps = cursor.getInt(cursor.getColumnIndex("GoalSteps"));
                Constants.StrideWalkCm = cursor
                        .getInt(cursor.getColumnIndex("StrideWalkCm"));
                Constants.StrideWalkFt = cursor
                        .getInt(cursor.getColumnIndex("StrideWalkFt"));
                Constants.StrideWalkInch = cursor.getInt(cursor.getColumnIndex("StrideWalkInch"));
                Constants.StrideRunCm = cursor
                        .getInt(cursor.getColumnIndex("StrideRunCm"));
                Constants.StrideRunFt = cursor
                        .getInt(cursor.getColumnIndex("StrideRunFt"));
                Constants.StrideRunInch = cursor.getInt(cursor.getColumnIndex("StrideRunInch"));
            }
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        // With no matching row, the map is filled from the values Constants already holds.
        asiMap.put("GoalSteps", Constants.GoalSteps);
        asiMap.put("StrideWalkCm", Constants.StrideWalkCm);
        asiMap.put("StrideWalkFt", Constants.StrideWalkFt);
        asiMap.put("StrideWalkInch", Constants.StrideWalkInch);
        asiMap.put("StrideRunCm", Constants.StrideRunCm);
        asiMap.put("StrideRunFt", Constants.StrideRunFt);
        asiMap.put("StrideRunInch", Constants.StrideRunInch);
        return asiMap;
    }

    /**
     * This is used to create map for update user profile information..
     *
     * @param mUserDetails
     * @param IsReceiveNewsLetters
     * @return
     */

    public static Map<Object, Object> getUserInfoMap(UserDetails mUserDetails, boolean IsReceiveNewsLetters)
    {
        Map<Object, Object> userInfoMap = new HashMap<Object, Object>();
        Date dateOfBirth;
        String dateOfBirthString = "";
        Cursor cursor;
        SQLiteDatabase db;
        // The first pattern reads Constants.DOB in its stored form; the formatter is then replaced
        // to write only the date part.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);

        try
        {
            // For example, a value shaped yyyy-MM-ddTHH:mm:ss.SSS becomes yyyy-MM-dd, dropping the
            // time; if parsing fails the exception is logged and DOB is sent as an empty string.
            dateOfBirth = dateFormat.parse(Constants.DOB);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            dateOfBirthString = dateFormat.format(dateOfBirth);
        } catch (Exception parseException)
        {
            App.error(TAG, "getUserInfoMap", parseException);
            log.error("getUserInfoMap", parseException);
        }
        db = DatabaseManager.getInstance().openDatabase();
        // The current user's User row supplies the GDPR fields below; the cursor is moved to its
        // first row and the reads at that point expect that row to exist.
        cursor = db.rawQuery("Select * from User Where UserId=" + Constants.USER_ID, null);
        cursor.moveToFirst();

        Date currentTime = new Date();
        // The newsletter time is the moment this map is built, formatted in UTC with milliseconds.
        SimpleDateFormat g1dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        g1dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String ReceiveNewsLettersGlobalTimeStr = g1dateFormat.format(currentTime);

        // A null mUserDetails is only logged; the Email and Password keys are then left out of the
        // map while everything else is still sent.
        if (mUserDetails != null)
        {
            userInfoMap.put("Email", mUserDetails.getEmail());
            userInfoMap.put("Password", mUserDetails.getPassword());
        } else
        {
            App.error(TAG, "getUserInfoMap: userDetails instance found null");
        }
        userInfoMap.put("IsReceiveNewsLetters", IsReceiveNewsLetters);
        userInfoMap.put("FirstName", Constants.FIRST_NAME);
        userInfoMap.put("LastName", Constants.LAST_NAME);
        userInfoMap.put("Initials", Constants.INITIALS);
        userInfoMap.put("Gender", Constants.Gender);
        userInfoMap.put("UserLevel", "Advanced");
        userInfoMap.put("DOB", dateOfBirthString);
        // The stored GDPR flag is used when a cursor exists; the default of 1 applies only when
        // rawQuery returned null.
        userInfoMap.put("IsGDPRAccepted", cursor != null ? cursor.getInt(cursor.getColumnIndex("IsGDPRAccepted")) : 1);
        // The acceptance time sent is the current time, not a value read from the User row.
        userInfoMap.put("GDPRAcceptedDateTime", UserDataHelper.getGDPRUTCFormatValue(currentTime));
        // The platform follows the same rule as the flag above: the stored column, or
        // Constants.GDPR_ACCEPTED_PLATFORM when there is no cursor.
        userInfoMap.put("GDPRAcceptedPlatform", cursor != null ? cursor.getString(cursor.getColumnIndex("GDPRAcceptedPlatform")) : Constants.GDPR_ACCEPTED_PLATFORM);
        userInfoMap.put("ReceiveNewsLettersGlobalTime", ReceiveNewsLettersGlobalTimeStr);
        userInfoMap.put("isDoubleOptInNewsletter", 1);
        userInfoMap.put("HeightCm", Constants.HeightCM);
        userInfoMap.put("HeightFeet", Constants.HeightFeet);
        userInfoMap.put("HeightInch", Constants.HeightInch);
        userInfoMap.put("Source", Constants.APP_TYPE_AND_VERSION);
        userInfoMap.put("IsCreateFromIPhone", true);
        userInfoMap.put("IsAlreadyCloudUser", false);
        userInfoMap.put("KeyIdentifier", null);
        userInfoMap.put("culture", Constants.LANGUAGE);

        // These helpers each open and close the database while the User cursor above is still
        // open; that cursor is closed only after all three return.
        userInfoMap.put("Settings", getSystemSettings());
        userInfoMap.put("GlucoseSettings", getGlucoseSettings());
        userInfoMap.put("ActivitySensorSettings", getASInfoSettings());

        // The null and isClosed checks keep the close from being called on a missing cursor or a
        // second time.
        if (cursor != null && !cursor.isClosed())
        {
            cursor.close();
        }
        return userInfoMap;
    }

    /**
     * This is used to create a system setting information map.
     *
     * @return
     */
    private static Map<Object, Object> getSystemSettings()
    {

        Map<Object, Object> systemSettingsMap = new HashMap<>();
        Cursor cursor = DatabaseManager.getInstance().openDatabase().query("Settings", null,
                "UserId=" + Constants.USER_ID, null, null, null, null);
        if (cursor.getCount() != 0)
        {
            // Only the first row for this user is used.
            if (cursor.moveToFirst() && !cursor.isAfterLast())
            {
                Constants.METRIC_FORMAT = cursor.getString(cursor.getColumnIndex("MetricFormat"));
                Constants.TIME_FORMAT = cursor.getString(cursor.getColumnIndex(Settings.TIME_FORMAT));
                // The stored date format is handed to the activity setter, and DateFormat in the
                // map is read from Constants afterwards.
                HMBaseViewBindingActivity.setDateFormats(
                        cursor.getString(cursor.getColumnIndex(Settings.DATE_FORMAT)));
                Constants.FIRST_DAY_OF_WEEK = cursor.getInt(
                        cursor.getColumnIndex("FirstDayOfWeek"));
            }
        }
        // The cursor is closed first, then the database handle opened for this query is released.
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        systemSettingsMap.put("TimeFormat", Constants.TIME_FORMAT);
        systemSettingsMap.put("DateFormat", Constants.DATE_FORMAT);
        systemSettingsMap.put("MetricFormat", Constants.METRIC_FORMAT);
        systemSettingsMap.put("Language", Constants.LANGUAGE);
        systemSettingsMap.put("FirstDayOfWeek", Constants.FIRST_DAY_OF_WEEK);

        return systemSettingsMap;
    }

    /**
     * This is used to create glucose setting information map.
     *
     * @return
     */
    private static Map<Object, Object> getGlucoseSettings()
    {

        Map<Object, Object> glucoseSettingsMap = new HashMap<>();
        Cursor cursor = DatabaseManager.getInstance().openDatabase().query(
                "GlucoseSettings",
                null, "UserId=" + Constants.USER_ID, null, null, null, null);

        if (cursor.getCount() != 0)
        {
            if (cursor.moveToFirst() && !cursor.isAfterLast())
            {
                // Each slash in the stored unit is replaced with an underscore, so "mg/dL" is
                // stored and sent as "mg_dL"; a null DisplayUnit column would make this call
                // throw.
                Constants.DisplayUnit = cursor.getString(cursor
                        .getColumnIndex("DisplayUnit")).replaceAll("/", "_");
                Constants.TargetStartValue_mmol = cursor.getFloat(cursor
                        .getColumnIndex("TargetStartValue_mmol"));
                Constants.TargetEndValue_mmol = cursor
                        .getFloat(cursor.getColumnIndex("TargetEndValue_mmol"));
                Constants.TargetStartValue_mgdl = cursor.getFloat(cursor
                        .getColumnIndex("TargetStartValue_mgdl"));
                Constants.TargetEndValue_mgdl = cursor
                        .getFloat(cursor.getColumnIndex("TargetEndValue_mgdl"));
                // GlobalTime is read as a string and sent under the GLOBAL_TIME key.
                Constants.GLOBAL_TIME = (cursor.getString(cursor.getColumnIndex("GlobalTime")));
            }
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        glucoseSettingsMap.put("DisplayUnit", Constants.DisplayUnit);
        glucoseSettingsMap.put("TargetStartValue_mmol", Constants.TargetStartValue_mmol);
        glucoseSettingsMap.put("TargetEndValue_mmol", Constants.TargetEndValue_mmol);
        glucoseSettingsMap.put("TargetStartValue_mgdl", Constants.TargetStartValue_mgdl);
        glucoseSettingsMap.put("TargetEndValue_mgdl", Constants.TargetEndValue_mgdl);
        glucoseSettingsMap.put("GLOBAL_TIME", Constants.GLOBAL_TIME);
        return glucoseSettingsMap;
    }

    /**
     * This is used to create a ASI settings information map.
     *
     * @return
     */
    private static Map<Object, Object> getASInfoSettings()
    {
        Map<Object, Object> asiMap = new HashMap<>();
        Cursor cursor = DatabaseManager.getInstance().openDatabase().query("ASSettings", null,
                "UserId=" + Constants.USER_ID, null, null, null,
                null);

        if (cursor.getCount() != 0)
        {
            // Only the first matching row is read.
            if (cursor.moveToFirst() && !cursor.isAfterLast())
            {
                Constants.GoalSteps = cursor.getInt(cursor.getColumnIndex("GoalSteps"));
                Constants.StrideWalkCm = cursor
                        .getInt(cursor.getColumnIndex("StrideWalkCm"));
                Constants.StrideWalkFt = cursor
                        .getInt(cursor.getColumnIndex("StrideWalkFt"));
                Constants.StrideWalkInch = cursor.getInt(cursor.getColumnIndex("StrideWalkInch"));
                Constants.StrideRunCm = cursor
                        .getInt(cursor.getColumnIndex("StrideRunCm"));
                Constants.StrideRunFt = cursor
                        .getInt(cursor.getColumnIndex("StrideRunFt"));
                Constants.StrideRunInch = cursor.getInt(cursor.getColumnIndex("StrideRunInch"));
            }
        }

        // Cursor then database, the same release order as the other helpers.
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        asiMap.put("GoalSteps", Constants.GoalSteps);
        asiMap.put("StrideWalkCm", Constants.StrideWalkCm);
        asiMap.put("StrideWalkFt", Constants.StrideWalkFt);
        asiMap.put("StrideWalkInch", Constants.StrideWalkInch);
        asiMap.put("StrideRunCm", Constants.StrideRunCm);
        asiMap.put("StrideRunFt", Constants.StrideRunFt);
        asiMap.put("StrideRunInch", Constants.StrideRunInch);
        return asiMap;
    }

    /**
     * This function is used for creating the map of userinfo, which will used for registration. Mainly called during OnBoarding process
     * of registration.
     *
     * @param mUserDetails
     * @param IsReceiveNewsLetters
     * @return
     */
    public static Map<Object, Object> getNewUserInfoMap(UserDetails mUserDetails, boolean IsReceiveNewsLetters)
    {
        Map<Object, Object> contentValue = new HashMap<>();
        Date dateOfBirth;
        String dateOfBirthString = "";
        // The date of birth is parsed with the app's current date format pattern, so it must be in
        // the same format the user was shown.
        SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());

        try
        {
            // A null mUserDetails or null DOB raises NullPointerException here, which is caught
            // like a parse failure, leaving the date null.
            dateOfBirth = dateFormat.parse(mUserDetails.getDOB());
        } catch (ParseException | NullPointerException e)
        {
            dateOfBirth = null;
            App.error(TAG, "getNewUserInfoMap", e);
        }
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // A failed parse sends DOB as an empty string; otherwise only yyyy-MM-dd is kept.
        dateOfBirthString = dateOfBirth != null ? dateFormat.format(dateOfBirth) : "";

        Date currentTime = new Date();
        // The newsletter time is the current moment in UTC with milliseconds.
        SimpleDateFormat g1dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        g1dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String ReceiveNewsLettersGlobalTimeStr = g1dateFormat.format(currentTime);
        // If mUserDetails is null, the first put throws, the catch logs it and an empty map is
        // returned; an exception part way through leaves only the keys already added.
        try
        {
            contentValue.put("Email", mUserDetails.getEmail());
            contentValue.put("Password", mUserDetails.getPassword());
            contentValue.put("FirstName", mUserDetails.getFirstName());
            contentValue.put("LastName", mUserDetails.getLastName());
            contentValue.put("Initials", mUserDetails.getInitials());
            contentValue.put("HeightCm", mUserDetails.getHeightCm());
            contentValue.put("HeightFeet", mUserDetails.getHeightFeet());
            contentValue.put("HeightInch", mUserDetails.getHeightInch());
            contentValue.put("IsReceiveNewsLetters", IsReceiveNewsLetters);
            // Gender is taken from Constants, not from mUserDetails.
            contentValue.put("Gender", Constants.Gender);
            contentValue.put("DOB", dateOfBirthString);
            // GDPR acceptance is always sent as 1, with the current time and the constant
            // platform.
            contentValue.put("IsGDPRAccepted", 1);
            contentValue.put("GDPRAcceptedDateTime", (UserDataHelper.getGDPRUTCFormatValue(currentTime)));
            contentValue.put("GDPRAcceptedPlatform", Constants.GDPR_ACCEPTED_PLATFORM);
            contentValue.put("ReceiveNewsLettersGlobalTime", ReceiveNewsLettersGlobalTimeStr);
            contentValue.put("isDoubleOptInNewsletter", 1);
            contentValue.put("UserLevel", "Advanced");
            contentValue.put("Source", Constants.APP_TYPE_AND_VERSION);
            contentValue.put("KeyIdentifier", null);
            // This settings map has four string entries and no FirstDayOfWeek, unlike the
            // database-backed settings maps.
            contentValue.put("Settings", getSystemSettingsMap());
            contentValue.put("IsCreateFromIPhone", true);
            contentValue.put("culture", Constants.LANGUAGE);
        } catch (Exception exception)
        {
            App.error(TAG, "getNewUserInfoMap content value set: ", exception);
        }
        return contentValue;
    }

    /**
     * This is used to create system setting information map.
     *
     * @return
     */
    protected static Map<String, String> getSystemSettingsMap()
    {
        Map<String, String> systemSettings = new HashMap<>();
        systemSettings.put("TimeFormat", Constants.TIME_FORMAT);
        systemSettings.put("DateFormat", Constants.DATE_FORMAT);
        systemSettings.put("MetricFormat", Constants.METRIC_FORMAT);
        systemSettings.put("Language", Constants.LANGUAGE);
        return systemSettings;
    }

    /**
     * User_Remove - Get the data for removing the user
     *
     * @return map with email and encrypted password
     */
    public static Map<Object, Object> User_Remove()
    {

        // Both values come from Constants, so the user's email and encrypted password must be
        // loaded before this is called.
        Map<Object, Object> userInfoMap = new HashMap<Object, Object>();
        userInfoMap.put("Email", Constants.EMAIL_ID);
        userInfoMap.put("Password", Constants.encryptedPassword);

        return userInfoMap;
    }

    /**
     * This function is used to generate data for login and getting the information of userid and final identifier.
     *
     * @param passwords
     * @return map with user name and password
     */
    public static java.util.Map<Object, Object> Get_Validate_User(String... passwords)
    {

        // The user name always comes from Constants.EMAIL_ID, whatever is passed.
        Map<Object, Object> userInfoMap = new HashMap<Object, Object>();
        userInfoMap.put("userName", Constants.EMAIL_ID);
        // Only the first argument is used; calling with no arguments throws
        // ArrayIndexOutOfBoundsException, and any extra arguments are ignored.
        userInfoMap.put("password", passwords[0]);

        return userInfoMap;
    }

    /**
     * GETMAXUUIDFROMUSERDEVICES - Get the data with the encoded scale device udid
     *
     * @return map with the udid
     */

    public static Map<Object, Object> GETMAXUUIDFROMUSERDEVICES()
    {
        // Stays empty if encoding fails, and the map is then returned with no udid key.
        String udidEncoded = "";
        Map<Object, Object> userInfoMap = new HashMap<Object, Object>();
        try
        {
            // A fixed identifier string is URL-encoded with UTF-8 before it is put in the map.
            udidEncoded = URLEncoder.encode("C00127EF-625A-3F79-87AC-BD01E6498FBF", "UTF-8");
            userInfoMap.put("udid", udidEncoded);
        } catch (Exception ex)
        {
            log.error("Error while getting maxuuid for scale user", ex);
        }

        return userInfoMap;
    }

    /**
     * This is used to create login data for Registration,which will send to server for verifying the user login
     * credential information.
     *
     * @param UserName
     * @param Password
     * @return
     */
    public static Map<Object, Object> getRequestDataForLogin(String UserName, String Password)
    {

        Map<Object, Object> contentValue = new HashMap<>();
        try
        {
            // Credentials are first put into a JSON object, then its text is RSA-encrypted, so the
            // plain values never appear as separate entries in the returned map.
            JSONObject jsonData = new JSONObject();
            jsonData.put("username", UserName);
            jsonData.put("password", Password);
            // Starts empty so that if encryption fails the Data entry is still present, holding an
            // empty string.
            String rsaEncryptedJson = "";
            try
            {
                RSACrypto rsaCrypto = new RSACrypto();
                // The whole JSON text is encrypted in one call; RSACrypto is created for each
                // request.
                rsaEncryptedJson = rsaCrypto.encrypt(jsonData.toString());
            } catch (Exception ex)
            {
                log.error(TAG + " : getRequestDataForLogin rsaCrypto : ", Log.getStackTraceString(ex));
                App.error(TAG + " : getRequestDataForLogin rsaCrypto : ", Log.getStackTraceString(ex));
            }
            contentValue.put("Data", rsaEncryptedJson);
            // This key is spelled SourcePlatform, unlike the SourcePlateform key used in the sync
            // payloads.
            contentValue.put("SourcePlatform", "Android");
        } catch (Exception exception)
        {
            log.error(TAG + " : getRequestDataForLogin : ", exception);
            App.error(TAG + " : getRequestDataForLogin : ", exception);
        }

        return contentValue;
    }

    /**
     * getUserAlreadyExists - data for checking whether the user already exists
     *
     * @return map with the email id
     */
    public static Map<Object, Object> getUserAlreadyExists(String UserName)
    {
        Map<Object, Object> contentValue = new HashMap<Object, Object>();
        contentValue.put("emailId", UserName);

        return contentValue;
    }

    /**
     * This is used for creating the data for passing to the param for the Update Password service
     *
     * @param currentPasswordField
     * @param newPasswordField
     * @return password and new password information.
     */
    public static Map<Object, Object> getUpdatePassword(HMEditText currentPasswordField, HMEditText newPasswordField)
    {

        Map<Object, Object> contentValue = new HashMap<Object, Object>();
        // Each double quote in the identifier is replaced with %22, so a stored value "abc" with
        // quotes is sent as %22abc%22.
        contentValue.put("finalidentifier", Constants.FINAL_IDENTIFIER.replace("\"", "%22"));
        // Both passwords are taken from the fields exactly as typed, with no trimming.
        contentValue.put("currentpassword", currentPasswordField.getText().toString());
        contentValue.put("newpassword", newPasswordField.getText().toString());

        return contentValue;
    }

    /**
     * This is used for creating the forgot password request data.
     *
     * @param mUserNameSignIn
     * @return
     */
    public static Map<Object, Object> forgotPassword(HMEditText mUserNameSignIn)
    {
        Map<Object, Object> contentValue = new HashMap<Object, Object>();
        // The email is trimmed, so leading or trailing spaces typed by the user are not sent.
        contentValue.put("emailAddress", mUserNameSignIn.getText().toString().trim());

        return contentValue;
    }

    /**
     * This is used to create the data for deleting the user.
     *
     * @param baseActivity
     * @return
     */
    public static Map<Object, Object> userDelete(HMBaseViewBindingActivity baseActivity)
    {
        Map<Object, Object> contentValue = new HashMap<Object, Object>();
        // The map holds only the platform name.
        contentValue.put("PlatForm", "Android");

        return contentValue;
    }


    /**
     * This is used to create verify email id..
     *
     * @param emailString
     * @return
     */
    public static Map<Object, Object> checkEmailVerification(String emailString)
    {
        Map<Object, Object> contentValue = new HashMap<Object, Object>();

        // Only the given email is sent; it is not trimmed or checked here.
        contentValue.put("Email", emailString);
        return contentValue;
    }

    /**
     * This is used to create json data for requesting the access token from the server.
     *
     * @param isAccessToken
     * @param accessToken
     * @return
     */
    public static Map<Object, Object> getAccessTokenJsonData(boolean isAccessToken, String accessToken)
    {
        Map<Object, Object> contentValue = new HashMap<Object, Object>();

        // Credentials and identifier are read from Constants, so a login must have set them before
        // a token is requested.
        contentValue.put("UserName", Constants.EMAIL_ID);
        contentValue.put("Password", Constants.encryptedPassword);
        contentValue.put("FinalIdentifier", Constants.FINAL_IDENTIFIER);
        // Exactly one token key is added: false sends the value as CurrentAccessToken, true sends
        // it as AccessToken.
        if (!isAccessToken)
            contentValue.put("CurrentAccessToken", accessToken);
        else
            contentValue.put("AccessToken", accessToken);

        // The version sent here is APP_TYPE_AND_ORIGINAL_VERSION, not the APP_TYPE_AND_VERSION
        // value used elsewhere.
        contentValue.put("ApplicationVersion", Constants.APP_TYPE_AND_ORIGINAL_VERSION);
        contentValue.put("LoginPlatform", "Android");

        return contentValue;
    }

    /**
     * This is used to generate JSON for all the login and user validation.
     *
     * @param UserName
     * @param Password
     * @return
     */
    public static Map<Object, Object> getRequestDataForLoginFragment(String UserName, String Password)
    {
        Map<Object, Object> contentValue = new HashMap<Object, Object>();

        contentValue.put("userName", UserName);
        contentValue.put("password", Password);
        contentValue.put("SoftwareType", Constants.LOGIN_NEWAPI_PLATFORM);
        // Stays null when the table has no rows or the query fails, and the ReleaseVersion key is
        // then sent with a null value.
        String releaseVersion = null;
        String qry = null;
        // The database is opened before the try so the finally block can always release it, even
        // when the query throws.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try
        {
            qry = String.format("SELECT * FROM ReleaseVersionMasterTable");
            Cursor releaseVersionCursor = db.rawQuery(qry, null);

            if (releaseVersionCursor != null && releaseVersionCursor.getCount() > 0)
            {
                // Only the first row is read; a "0" is placed before its VersionNr, so 5 becomes
                // "05" and 12 becomes "012".
                releaseVersionCursor.moveToFirst();
                releaseVersion = "0";
                releaseVersion += releaseVersionCursor.getInt(releaseVersionCursor.getColumnIndex("VersionNr"));
            }
            if (releaseVersionCursor != null && releaseVersionCursor.isClosed() == false)
                releaseVersionCursor.close();
        } catch (Exception exception)
        {
            App.error(TAG, "callNewLoginWebService:1", exception);

        } finally
        {
            // Runs whether or not the query succeeded, releasing the handle opened above.
            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }

        contentValue.put("ReleaseVersion", releaseVersion);

        return contentValue;
    }


}
