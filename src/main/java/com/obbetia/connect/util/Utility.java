/*
 * Holds static helpers for a companion app of wearable health devices, and most of them read or
 * write global state in Constants. One group reads the UserSyncSettings table and the phone's
 * connectivity to decide whether an automatic sync may run. Another scans the device tables to set
 * flags for linked Bluetooth and NFC devices. The set*InPreferences methods copy the current
 * user's watch settings from Constants into the private SharedPreferences file
 * "Watch_Setting_Profile". The AW85 parsers turn daily summaries, and optionally minute records,
 * into ASMeasurement masters with detail records, insert them through ActivitySensorDataHelper and
 * post update events. Constants.USER_ID and the current settings objects must be loaded before any
 * of these run.
 */
package com.obbetia.connect.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.solviria.data.Data_Daily;
import com.solviria.data.Data_Fourbyte;
import com.obbetia.connect.healthmanager.core.events.AW85DataTransferedCompleted;
import com.obbetia.connect.healthmanager.core.events.OverviewDataUpdateEvent;
import com.obbetia.connect.healthmanager.core.json.ASMeasurement;
import com.obbetia.connect.healthmanager.core.json.ASMeasurementDetail;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utility {

    /**
     * Tag for android Log calls. It comes from the simple name of Utilities, not of this class, so
     * log lines show that name.
     */
    private static final String TAG = Utilities.class.getSimpleName();
    /**
     * Named slf4j logger that records each stage of AW85 parsing and insertion, in parallel with
     * the android Log calls.
     */
    private static final Logger log_aw85_dataTransfer = LoggerFactory.getLogger("aw85_log");

    /**
     * This method checks if user wants to auto-sync only when Internet
     * connection through Wi-Fi, Cellular, etc.
     *
     * @return boolean
     */
    public static boolean isInternetTobeUsed(Context context) {
        // Decision table: no settings row gives true; a row with IsAutoSync 0 gives false;
        // otherwise the result is true only if an enabled connection type is also connected right
        // now.
        boolean isInternetToBeUsedForSync = false;
        // This open is paired with the closeDatabase call at the end of the method, after the
        // cursor is closed.
        SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
        // The user id is joined into the SQL text, so Constants.USER_ID must be set before this
        // runs.
        String recordQuery = "SELECT * FROM UserSyncSettings WHERE UserId=" + Constants.USER_ID;
        Cursor userSyncCursor = myDb.rawQuery(recordQuery, null);
        // Only the first row is read. If the user has more than one settings row, the others are
        // ignored.
        if (userSyncCursor.getCount() > 0 && userSyncCursor.moveToFirst()) {
            int isAutoSync = userSyncCursor.getInt(userSyncCursor
                    .getColumnIndex("IsAutoSync"));
            if (isAutoSync > 0) {
                int isWireless = userSyncCursor.getInt(userSyncCursor
                        .getColumnIndex("Wireless"));
                int isMobile = userSyncCursor.getInt(userSyncCursor
                        .getColumnIndex("MobileDataConnection"));
                // Example: Wireless=1 and MobileDataConnection=0 while only cellular is up gives
                // false, because the enabled type (Wi-Fi) is not connected.
                if ((isWireless > 0 && haveWifi(context)) || (isMobile > 0 && haveMobileDataConnection(context))) {
                    isInternetToBeUsedForSync = true;
                }
            }else{
                isInternetToBeUsedForSync = false;
            }
        }else{
            // With no stored settings row, sync is allowed and no network check is made at all.
            isInternetToBeUsedForSync = true;
        }
        userSyncCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return isInternetToBeUsedForSync;
    }

    /**
     * Purpose is to determine if a cellular wireless network has been established.
     *
     * @return boolean
     */
    public static boolean haveMobileDataConnection(Context ctx) {
        boolean haveConnection = false;
        // Looks up the platform ConnectivityManager through the given Context, so ctx must not be
        // null.
        ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null when the device has no network of this type, for example a
        // tablet with no cellular radio.
        NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A null NetworkInfo is treated as not connected instead of throwing.
        if (info != null) {
            if (info.isConnected()) {
                haveConnection = true;
            }
        }
        return haveConnection;
    }

    /**
     * Purpose is to determine if there is an active connection to a Wi-Fi network.
     *
     * @return boolean
     */
    public static boolean haveWifi(Context ctx) {
        boolean haveConnection = false;
        // Same lookup as haveMobileDataConnection, here for the Wi-Fi network type.
        ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Null info, meaning no Wi-Fi network type on the device, counts as no connection.
        if (info != null) {
            if (info.isConnected()) {
                haveConnection = true;
            }
        }
        return haveConnection;
    }

    /**
     * This method checks and updates added bluetooth devices flag.
     */
    public static void checkAddedBluetoothDevices() {
        // Both queries share one database open; the finally block closes it even when a query or a
        // null column value throws.
        try {
            SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
            // Lists the distinct devices linked to the current user whose IsTrusted is 1, with a
            // NULL IsTrusted counted as 0.
            String query = "SELECT Distinct D.DeviceID, D.DeviceName, D.DeviceClassId, D.Unit, D.NoOfSupportedUsers FROM "
                    + "Devices as D join DeviceClientRelationship DCR on D.DeviceId = DCR.DeviceId"
                    + " Where DCR.UserId = "
                    + Constants.USER_ID
                    + "  And ifNull(DCR.IsTrusted, 0) = 1"
                    + "  Order By D.DeviceID";
            Cursor cursor = myDb.rawQuery(query, null);
            boolean status = false;
            // An empty result leaves status false and the loop is skipped.
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String deviceName = cursor
                            .getString(cursor
                                    .getColumnIndex("DeviceName"));
                    // Names are compared exactly and case-sensitively. The first listed name found
                    // sets status and stops the scan. A NULL DeviceName throws here, and the catch
                    // below then leaves the flag unchanged.
                    if (deviceName.equals("BF800") || deviceName.equals("BF700") || deviceName.equals("GS485") || deviceName.equals("BF710") || deviceName.equals("BM85") || deviceName.equals("GL50EVO") || deviceName.equals("BC57") || deviceName.equals("BM57") || deviceName.equals("PO60")) {
                        status = true;
                        break;
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();

            // The second query reads ASDeviceSettings rows for the user, with no trust filter, and
            // also brings back the stored MAC address.
            query = "SELECT Distinct D.DeviceID, D.DeviceName, D.DeviceClassId, D.Unit, D.NoOfSupportedUsers, "
                    + "ADS.MACAddress FROM "
                    + "Devices as D join ASDeviceSettings ADS on D.DeviceId = ADS.DeviceId"
                    + " Where ADS.UserId = "
                    + Constants.USER_ID
                    + " Order By D.DeviceID";
            // This runs even when the first query already matched. Its loop can only set status to
            // true, never clear it.
            cursor = myDb.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String deviceName = cursor
                            .getString(cursor
                                    .getColumnIndex("DeviceName"));
                    String MACAddress = cursor
                            .getString(cursor
                                    .getColumnIndex("MACAddress"));

                    // For these three names, a settings row counts only when a non-empty MAC
                    // address is stored with it.
                    if (deviceName.equals("AW85")|| deviceName.equals("AS80")|| deviceName.equals("AS81")) {
                        if(MACAddress!=null && MACAddress.length()>0)
                        {
                            status = true;
                            break;
                        }
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
            // The flag is written only after both queries finish. If either throws, the flag keeps
            // its previous value.
            Constants.isBluetoothDevicesAdded = status;
        } catch (Exception e) {
            // Errors are logged and swallowed, so callers get no signal that the flag was not
            // refreshed.
            Log.e(TAG, "showSelectedDevices : " + e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * This method checks and updates added NFC devices flag.
     */
    public static void checkAddedNfcDevices() {
        try {
            // Opens the shared database. The finally block closes it whether the scan succeeds or
            // throws.
            SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
            // Same trusted-device query as in checkAddedBluetoothDevices.
            String query = "SELECT Distinct D.DeviceID, D.DeviceName, D.DeviceClassId, D.Unit, D.NoOfSupportedUsers FROM "
                    + "Devices as D join DeviceClientRelationship DCR on D.DeviceId = DCR.DeviceId"
                    + " Where DCR.UserId = "
                    + Constants.USER_ID
                    + "  And ifNull(DCR.IsTrusted, 0) = 1"
                    + "  Order By D.DeviceID";
            Cursor cursor = myDb.rawQuery(query, null);
            boolean status = false;
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String deviceName = cursor
                            .getString(cursor
                                    .getColumnIndex("DeviceName"));
                    // GL50EVO is in both name lists, so one trusted GL50EVO sets both the
                    // Bluetooth and the NFC flag.
                    if (deviceName.equals("BM75") || deviceName.equals("GL50EVO")) {
                        // The flag is set to true at the first match. The false branch below runs
                        // only when the whole scan found none.
                        Constants.isNfcDevicesAdded = true;
                        status = true;
                        break;
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
            if (!status) {
                Constants.isNfcDevicesAdded = false;
            }
        } catch (Exception e) {
            // On an exception the flag is left as it was before the call, because neither
            // assignment has run.
            Log.e(TAG, "showSelectedDevices : " + e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Returns the user's age in years from Constants.DOB, in the pattern
     * "yyyy-MM-dd'T'HH:mm:ss.SSS" with Locale.US so parsing does not depend on device language.
     */
    private static int getAgeFromDOB() {
        int age = 0;
        Date dob = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",
                Locale.US);
        Date current = new Date();
        try {
            // A null or empty DOB falls back to now, and the age is then taken between two nearly
            // equal instants.
            if (Constants.DOB != null && !Constants.DOB.equals("") && Constants.DOB.length() > 0) {
                dob = sdf.parse(Constants.DOB);
            } else {
                dob = new Date();
            }
        } catch (ParseException e) {
            // An unparseable DOB also falls back to now instead of failing the caller.
            dob = new Date();
            e.printStackTrace();
        }
        // The whole-year count comes from GraphUtilities, measured up to the current time.
        age = GraphUtilities.getYearsBetweenTwoDates(dob, current);
        return age;
    }

    /**
     * Writes the profile values under Analog_Watch_Personal_* keys. Every set* method here writes
     * into the same "Watch_Setting_Profile" file, so key names must stay distinct across them.
     */
    public static void setPersonnelSettingInPreferences(Context context) {
        SharedPreferences Prefs = context.getSharedPreferences("Watch_Setting_Profile", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = Prefs.edit();
        // With no settings object loaded, nothing is put, but the commit below still runs as an
        // empty write.
        if (Constants.currentUserActivitySensorSettings != null) {
            // Weight is scaled by 100 and truncated: 165.37 becomes 16537.
            int Personal_Weight = (int) (Constants.currentUserActivitySensorSettings.getWeightPound() * 100.0);
            // Height in centimetres is scaled by 100 too: 175 becomes 17500.
            int Personal_Height = Constants.HeightCM * 100;
            boolean Personal_isMale;
            // Only Gender 1 maps to male. Any other value, including an unset 0, is stored as
            // false.
            if (Constants.Gender == 1) {
                Personal_isMale = true;
            } else {
                Personal_isMale = false;
            }
            boolean Personal_isMetric;
            // The metric flag is true only when METRIC_FORMAT equals Constants.METRIC.
            if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                Personal_isMetric = true;
            } else {
                Personal_isMetric = false;
            }
            int Personal_Age = getAgeFromDOB();
            int Personal_Goal_Step = Constants.currentUserActivitySensorSettings.getGoalSteps();
            int Personal_Goal_Calories = Constants.currentUserActivitySensorSettings.getCalorieGoal();
            // Goal unit 0 is stored as 0 and every other unit is stored as 2, so unit 1 also
            // becomes 2.
            int Personal_Goal_Select = 0;
            if (Constants.currentUserActivitySensorSettings.getGoalUnit() == 0) {
                Personal_Goal_Select = 0;
            } else {
                Personal_Goal_Select = 2;
            }
            int Personal_Walk_Stride = Constants.currentUserActivitySensorSettings.getStrideWalkCM();
            int Personal_Run_Stride = Constants.currentUserActivitySensorSettings.getStrideRunCM();
            editor.putInt("Analog_Watch_Personal_Weight", Personal_Weight);
            editor.putInt("Analog_Watch_Personal_Height", Personal_Height);
            editor.putBoolean("Analog_Watch_Personal_isMale", Personal_isMale);
            editor.putBoolean("Analog_Watch_Personal_isMetric", Personal_isMetric);
            editor.putInt("Analog_Watch_Personal_Age", Personal_Age);
            editor.putInt("Analog_Watch_Personal_Goal_Step", Personal_Goal_Step);
            editor.putInt("Analog_Watch_Personal_Goal_Calories", Personal_Goal_Calories);
            editor.putInt("Analog_Watch_Personal_Goal_Select", Personal_Goal_Select);
            editor.putInt("Analog_Watch_Personal_Walk_Stride", Personal_Walk_Stride);
            editor.putInt("Analog_Watch_Personal_Run_Stride", Personal_Run_Stride);
        }
        // commit() writes to disk synchronously on the calling thread, and its boolean result is
        // not checked.
        editor.commit();
    }

    /**
     * Copies the five AW85 alarms and the alarm alert channels into Analog_Watch_Personal_Alarm_*
     * and Analog_Watch_Alert_Alarm_* keys.
     */
    public static void setAlarmSettingInPreferences(Context context) {
        SharedPreferences Prefs = context.getSharedPreferences("Watch_Setting_Profile", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = Prefs.edit();
        // The guard checks the object chain only. The list must still hold at least five alarms
        // with "H:M" times, or an exception escapes before commit and nothing is saved.
        if (Constants.currentUserAsDeviceSettingsForAW85 != null && Constants.currentUserAsDeviceSettingsForAW85.getAlarm() != null && Constants.currentUserAsDeviceSettingsForAW85.getAlarm().getAlarms() != null) {
            // Alarms are read by fixed index 0 to 4 and map to key suffixes 1 to 5 in the same
            // order.
            boolean Alarm_Switch_1 = Constants.currentUserAsDeviceSettingsForAW85.getAlarm().getAlarms().get(0).isStatus();
            boolean Alarm_Switch_2 = Constants.currentUserAsDeviceSettingsForAW85.getAlarm().getAlarms().get(1).isStatus();
            boolean Alarm_Switch_3 = Constants.currentUserAsDeviceSettingsForAW85.getAlarm().getAlarms().get(2).isStatus();
            boolean Alarm_Switch_4 = Constants.currentUserAsDeviceSettingsForAW85.getAlarm().getAlarms().get(3).isStatus();
            boolean Alarm_Switch_5 = Constants.currentUserAsDeviceSettingsForAW85.getAlarm().getAlarms().get(4).isStatus();

            // Each time is split on ":" and both parts are parsed as ints: "07:30" gives hour 7
            // and minute 30.
            int Alarm_Hour_1 = Integer.parseInt(Constants.currentUserAsDeviceSettingsForAW85.getAlarm().getAlarms().get(0).getTime().split(":")[0]);
            int Alarm_Minute_1 = Integer.parseInt(Constants.currentUserAsDeviceSettingsForAW85.getAlarm().getAlarms().get(0).getTime().split(":")[1]);
            int Alarm_Hour_2 = Integer.parseInt(Constants.currentUserAsDeviceSettingsForAW85.getAlarm().getAlarms().get(1).getTime().split(":")[0]);
            int Alarm_Minute_2 = Integer.parseInt(Constants.currentUserAsDeviceSettingsForAW85.getAlarm().getAlarms().get(1).getTime().split(":")[1]);
            int Alarm_Hour_3 = Integer.parseInt(Constants.currentUserAsDeviceSettingsForAW85.getAlarm().getAlarms().get(2).getTime().split(":")[0]);
            int Alarm_Minute_3 = Integer.parseInt(Constants.currentUserAsDeviceSettingsForAW85.getAlarm().getAlarms().get(2).getTime().split(":")[1]);
            int Alarm_Hour_4 = Integer.parseInt(Constants.currentUserAsDeviceSettingsForAW85.getAlarm().getAlarms().get(3).getTime().split(":")[0]);
            int Alarm_Minute_4 = Integer.parseInt(Constants.currentUserAsDeviceSettingsForAW85.getAlarm().getAlarms().get(3).getTime().split(":")[1]);
            int Alarm_Hour_5 = Integer.parseInt(Constants.currentUserAsDeviceSettingsForAW85.getAlarm().getAlarms().get(4).getTime().split(":")[0]);
            int Alarm_Minute_5 = Integer.parseInt(Constants.currentUserAsDeviceSettingsForAW85.getAlarm().getAlarms().get(4).getTime().split(":")[1]);
            // All_Off starts as the device-wide notification switch and stays true only if the
            // alarm's own status is also true.
            boolean All_Off = Constants.currentUserAsDeviceSettingsForAW85.isNotification();
            if (All_Off) {
                All_Off = Constants.currentUserAsDeviceSettingsForAW85.getAlarm().isStatus();
            }
            int Strength_Flash = Constants.currentUserAsDeviceSettingsForAW85.getAlarm().getLEDStatus();
            // The alarm durations are fixed at 30 for all three channels, unlike the other alert
            // kinds, which read getDuration().
            int Duration_Flash = 30;
            int Strength_Buzz = Constants.currentUserAsDeviceSettingsForAW85.getAlarm().getBuzzerStatus();
            int Duration_Buzz = 30;
            int Strength_Vibration = Constants.currentUserAsDeviceSettingsForAW85.getAlarm().getVibrationStatus();
            int Duration_Vibration = 30;

            editor.putBoolean("Analog_Watch_Personal_Alarm_Switch_1", Alarm_Switch_1);
            editor.putBoolean("Analog_Watch_Personal_Alarm_Switch_2", Alarm_Switch_2);
            editor.putBoolean("Analog_Watch_Personal_Alarm_Switch_3", Alarm_Switch_3);
            editor.putBoolean("Analog_Watch_Personal_Alarm_Switch_4", Alarm_Switch_4);
            editor.putBoolean("Analog_Watch_Personal_Alarm_Switch_5", Alarm_Switch_5);

            editor.putInt("Analog_Watch_Personal_Alarm_Hour_1", Alarm_Hour_1);
            editor.putInt("Analog_Watch_Personal_Alarm_Minute_1", Alarm_Minute_1);
            editor.putInt("Analog_Watch_Personal_Alarm_Hour_2", Alarm_Hour_2);
            editor.putInt("Analog_Watch_Personal_Alarm_Minute_2", Alarm_Minute_2);
            editor.putInt("Analog_Watch_Personal_Alarm_Hour_3", Alarm_Hour_3);
            editor.putInt("Analog_Watch_Personal_Alarm_Minute_3", Alarm_Minute_3);
            editor.putInt("Analog_Watch_Personal_Alarm_Hour_4", Alarm_Hour_4);
            editor.putInt("Analog_Watch_Personal_Alarm_Minute_4", Alarm_Minute_4);
            editor.putInt("Analog_Watch_Personal_Alarm_Hour_5", Alarm_Hour_5);
            editor.putInt("Analog_Watch_Personal_Alarm_Minute_5", Alarm_Minute_5);

            editor.putInt("Analog_Watch_Alert_Alarm_Strength_Flash", Strength_Flash);
            editor.putInt("Analog_Watch_Alert_Alarm_Duration_Flash", Duration_Flash);
            editor.putInt("Analog_Watch_Alert_Alarm_Strength_Buzz", Strength_Buzz);
            editor.putInt("Analog_Watch_Alert_Alarm_Duration_Buzz", Duration_Buzz);
            editor.putInt("Analog_Watch_Alert_Alarm_Strength_Vib", Strength_Vibration);
            editor.putInt("Analog_Watch_Alert_Alarm_Duration_Vib", Duration_Vibration);

            // The stored value is the negation. With notifications on and the alarm status off,
            // All_Off is false, so "AllOff" is stored as true.
            editor.putBoolean("Analog_Watch_Alert_Alarm_AllOff", !All_Off);
        }
        editor.commit();
    }

    /**
     * Writes the incoming-call alert channels under Analog_Watch_Alert_Call_* keys, in the same
     * pattern that the mail, message, link-loss and paging methods below follow.
     */
    public static void setAlertCallSettingsInPreferences(Context context) {
        SharedPreferences Prefs = context.getSharedPreferences("Watch_Setting_Profile", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = Prefs.edit();
        // If the settings object or its incoming-call part is missing, nothing is put, but commit
        // still runs.
        if (Constants.currentUserAsDeviceSettingsForAW85 != null && Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall() != null) {
            int Strength_Flash = Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall().getLEDStatus();
            // One getDuration() value is written as the duration of all three channels: flash,
            // buzz and vibration.
            int Duration_Flash = Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall().getDuration();
            int Strength_Buzz = Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall().getBuzzerStatus();
            int Duration_Buzz = Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall().getDuration();
            int Strength_Vibration = Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall().getVibrationStatus();
            int Duration_Vibration = Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall().getDuration();
            // Enabled means both the global notification switch and the call alert status are on.
            // The stored AllOff key is the inverse.
            boolean All_Off = Constants.currentUserAsDeviceSettingsForAW85.isNotification();
            if (All_Off) {
                All_Off = Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall().isStatus();
            }
            editor.putInt("Analog_Watch_Alert_Call_Strength_Flash", Strength_Flash);
            editor.putInt("Analog_Watch_Alert_Call_Duration_Flash", Duration_Flash);
            editor.putInt("Analog_Watch_Alert_Call_Strength_Buzz", Strength_Buzz);
            editor.putInt("Analog_Watch_Alert_Call_Duration_Buzz", Duration_Buzz);
            editor.putInt("Analog_Watch_Alert_Call_Strength_Vib", Strength_Vibration);
            editor.putInt("Analog_Watch_Alert_Call_Duration_Vib", Duration_Vibration);
            editor.putBoolean("Analog_Watch_Alert_Call_AllOff", !All_Off);
        }
        editor.commit();
    }

    /**
     * Same pattern for unread e-mail, stored under Analog_Watch_Alert_Mail_* keys.
     */
    public static void setUnreadMailSettingsInPreferences(Context context) {
        SharedPreferences Prefs = context.getSharedPreferences("Watch_Setting_Profile", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = Prefs.edit();
        // The unread-email part must be present, or this method only commits an empty edit.
        if (Constants.currentUserAsDeviceSettingsForAW85 != null && Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail() != null) {
            int Strength_Flash = Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail().getLEDStatus();
            int Duration_Flash = Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail().getDuration();
            int Strength_Buzz = Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail().getBuzzerStatus();
            int Duration_Buzz = Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail().getDuration();
            int Strength_Vibration = Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail().getVibrationStatus();
            int Duration_Vibration = Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail().getDuration();
            // With global notifications off, Mail_AllOff is stored as true whatever the e-mail
            // alert status is.
            boolean All_Off = Constants.currentUserAsDeviceSettingsForAW85.isNotification();
            if (All_Off) {
                All_Off = Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail().isStatus();
            }
            editor.putInt("Analog_Watch_Alert_Mail_Strength_Flash", Strength_Flash);
            editor.putInt("Analog_Watch_Alert_Mail_Duration_Flash", Duration_Flash);
            editor.putInt("Analog_Watch_Alert_Mail_Strength_Buzz", Strength_Buzz);
            editor.putInt("Analog_Watch_Alert_Mail_Duration_Buzz", Duration_Buzz);
            editor.putInt("Analog_Watch_Alert_Mail_Strength_Vib", Strength_Vibration);
            editor.putInt("Analog_Watch_Alert_Mail_Duration_Vib", Duration_Vibration);
            editor.putBoolean("Analog_Watch_Alert_Mail_AllOff", !All_Off);
        }
        editor.commit();
    }

    /**
     * Same pattern for unread messages, stored under Analog_Watch_Alert_Msg_* keys.
     */
    public static void setUnreadMsgSettingsInPreferences(Context context) {
        SharedPreferences Prefs = context.getSharedPreferences("Watch_Setting_Profile", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = Prefs.edit();
        if (Constants.currentUserAsDeviceSettingsForAW85 != null && Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages() != null) {
            int Strength_Flash = Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages().getLEDStatus();
            int Duration_Flash = Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages().getDuration();
            int Strength_Buzz = Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages().getBuzzerStatus();
            int Duration_Buzz = Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages().getDuration();
            int Strength_Vibration = Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages().getVibrationStatus();
            int Duration_Vibration = Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages().getDuration();
            // The combined switch follows the same rule: global notification and the message alert
            // status must both be true, or Msg_AllOff is stored as true.
            boolean All_Off = Constants.currentUserAsDeviceSettingsForAW85.isNotification();
            if (All_Off) {
                All_Off = Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages().isStatus();
            }
            editor.putInt("Analog_Watch_Alert_Msg_Strength_Flash", Strength_Flash);
            editor.putInt("Analog_Watch_Alert_Msg_Duration_Flash", Duration_Flash);
            editor.putInt("Analog_Watch_Alert_Msg_Strength_Buzz", Strength_Buzz);
            editor.putInt("Analog_Watch_Alert_Msg_Duration_Buzz", Duration_Buzz);
            editor.putInt("Analog_Watch_Alert_Msg_Strength_Vib", Strength_Vibration);
            editor.putInt("Analog_Watch_Alert_Msg_Duration_Vib", Duration_Vibration);
            editor.putBoolean("Analog_Watch_Alert_Msg_AllOff", !All_Off);
        }
        editor.commit();
    }

    /**
     * Same pattern for link loss, whose values go under the "Lost" key prefix.
     */
    public static void setLinkLossSettingsInPreferences(Context context) {
        SharedPreferences Prefs = context.getSharedPreferences("Watch_Setting_Profile", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = Prefs.edit();
        if (Constants.currentUserAsDeviceSettingsForAW85 != null && Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss() != null) {
            int Strength_Flash = Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss().getLEDStatus();
            int Duration_Flash = Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss().getDuration();
            int Strength_Buzz = Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss().getBuzzerStatus();
            int Duration_Buzz = Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss().getDuration();
            int Strength_Vibration = Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss().getVibrationStatus();
            int Duration_Vibration = Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss().getDuration();
            // Lost_AllOff is stored true unless both the global switch and the link-loss status
            // are true.
            boolean All_Off = Constants.currentUserAsDeviceSettingsForAW85.isNotification();
            if (All_Off) {
                All_Off = Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss().isStatus();
            }
            editor.putInt("Analog_Watch_Alert_Lost_Strength_Flash", Strength_Flash);
            editor.putInt("Analog_Watch_Alert_Lost_Duration_Flash", Duration_Flash);
            editor.putInt("Analog_Watch_Alert_Lost_Strength_Buzz", Strength_Buzz);
            editor.putInt("Analog_Watch_Alert_Lost_Duration_Buzz", Duration_Buzz);
            editor.putInt("Analog_Watch_Alert_Lost_Strength_Vib", Strength_Vibration);
            editor.putInt("Analog_Watch_Alert_Lost_Duration_Vib", Duration_Vibration);
            editor.putBoolean("Analog_Watch_Alert_Lost_AllOff", !All_Off);
        }
        editor.commit();
    }

    /**
     * Same pattern for paging the watch, stored under Analog_Watch_Alert_Paging_* keys.
     */
    public static void setPagingSettingsInPreferences(Context context) {
        SharedPreferences Prefs = context.getSharedPreferences("Watch_Setting_Profile", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = Prefs.edit();
        if (Constants.currentUserAsDeviceSettingsForAW85 != null && Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch() != null) {
            int Strength_Flash = Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch().getLEDStatus();
            int Duration_Flash = Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch().getDuration();
            int Strength_Buzz = Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch().getBuzzerStatus();
            int Duration_Buzz = Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch().getDuration();
            int Strength_Vibration = Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch().getVibrationStatus();
            int Duration_Vibration = Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch().getDuration();
            // Paging_AllOff is stored true unless both the global switch and the paging status are
            // true.
            boolean All_Off = Constants.currentUserAsDeviceSettingsForAW85.isNotification();
            if (All_Off) {
                All_Off = Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch().isStatus();
            }
            editor.putInt("Analog_Watch_Alert_Paging_Strength_Flash", Strength_Flash);
            editor.putInt("Analog_Watch_Alert_Paging_Duration_Flash", Duration_Flash);
            editor.putInt("Analog_Watch_Alert_Paging_Strength_Buzz", Strength_Buzz);
            editor.putInt("Analog_Watch_Alert_Paging_Duration_Buzz", Duration_Buzz);
            editor.putInt("Analog_Watch_Alert_Paging_Strength_Vib", Strength_Vibration);
            editor.putInt("Analog_Watch_Alert_Paging_Duration_Vib", Duration_Vibration);
            editor.putBoolean("Analog_Watch_Alert_Paging_AllOff", !All_Off);
        }
        editor.commit();
    }

    public static void setDisplaySettingsInPreferences(Context context) {
        SharedPreferences Prefs = context.getSharedPreferences("Watch_Setting_Profile", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = Prefs.edit();
        if (Constants.currentUserAsDeviceSettingsForAW85 != null) {
            // The touch-tone setting is stored under the Beep_On key.
            editor.putBoolean("Analog_Watch_Beep_On", Constants.currentUserAsDeviceSettingsForAW85.isTouchTone());
        }
        editor.commit();
    }

    public static void setUnreadMailNotificationInPreferences(Context context) {
        SharedPreferences Prefs = context.getSharedPreferences("Watch_Setting_Profile", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = Prefs.edit();
        if (Constants.currentUserAsDeviceSettingsForAW85 != null) {
            // Only the outer object is null-checked, so getUnreadEmail() must be non-null here.
            // The raw status is stored without combining it with the global notification switch.
            editor.putBoolean("Analog_Watch_Unread_Emails_Notification_Status", Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail().isStatus());
        }
        editor.commit();
    }

    public static void setUnreadMessagesNotificationInPreferences(Context context) {
        SharedPreferences Prefs = context.getSharedPreferences("Watch_Setting_Profile", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = Prefs.edit();
        if (Constants.currentUserAsDeviceSettingsForAW85 != null) {
            // As above, getUnreadMessages() must be non-null. Its status is stored as is, apart
            // from the Msg_AllOff key.
            editor.putBoolean("Analog_Watch_Unread_Messages_Notification_Status", Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages().isStatus());
        }
        editor.commit();
    }

    public static void setIncomingCallNotificationInPreferences(Context context) {
        SharedPreferences Prefs = context.getSharedPreferences("Watch_Setting_Profile", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = Prefs.edit();
        if (Constants.currentUserAsDeviceSettingsForAW85 != null) {
            // getIncommingCall() must be non-null. Only the call alert's own status is stored, not
            // combined with the global switch.
            editor.putBoolean("Analog_Watch_Incoming_Call_Notification_Status", Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall().isStatus());
        }
        editor.commit();
    }

    /**
     * Returns a new filter each call. A receiver registered with it gets the custom watch actions,
     * the wristband disconnect action and Bluetooth adapter on/off changes.
     */
    public static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        // These action strings must match, character for character, the ones the broadcasting side
        // uses, or the receiver never fires.
        intentFilter.addAction("com.lat.analog.connection.status");
        intentFilter.addAction("com.lat.analog.current.data");
        intentFilter.addAction("com.lat.analog.watch.paired");
        intentFilter.addAction("com.lat.analog.watch.connecting");
        intentFilter.addAction("com.lat.analog.watch.data.ready");
        intentFilter.addAction("com.lat.analog.watch.battery.level");
        intentFilter.addAction("com.example.bluetooth.le.WristBand.ACTION_GATT_DISCONNECTED.LAT");
        // Adapter state changes are included so a receiver can react to Bluetooth being switched
        // off or on.
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }

    private static String getCurrentDate() {
        // Formats today as two-digit year, month and day in the default locale. Callers compare
        // Data_Daily.getDate() against this exact text.
        return new SimpleDateFormat("yy-MM-dd").format(new Date());
    }

    /**
     * Builds one master ASMeasurement from a daily summary, with one detail record covering the
     * day. It returns null when the summary has neither active time nor steps.
     */
    private static ASMeasurement prepareMasterAndDetailRecord(Data_Daily data_Daily) {
        String today = Utility.getCurrentDate();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd", Locale.getDefault());
        Date date = null;
        try {
            // If getDate() is not in yy-MM-dd form, date stays null and calendar2.setTime below
            // throws.
            date = simpleDateFormat.parse(data_Daily.getDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String simpleDateFormatString = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(simpleDateFormatString, Locale.getDefault());
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date);
        // Hour, minute and second are set to zero. Milliseconds are left, but the pattern used
        // below does not print them.
        calendar2.set(Calendar.HOUR_OF_DAY, 0);
        calendar2.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.SECOND, 0);
        date = calendar2.getTime();

        // Master record
        ASMeasurement asMeasurement = new ASMeasurement();
        asMeasurement.setUserId(Constants.USER_ID);
        asMeasurement.setMeasurementDate(sdf.format(date));
        // Calories are divided by 10000000: a raw value of 25000000 gives 2.5.
        asMeasurement.setDailyCalConsumption((double) data_Daily.getCalories() / 10000000);
        asMeasurement.setFatBurntGram(0.0);
        asMeasurement.setFatBurntOunce(0.0);
        // The smile level is derived from the day's steps against the user's step goal, so
        // currentUserActivitySensorSettings must be loaded.
        asMeasurement.setSmileLevel(Utilities.getSmileRewadBasedOnTotalStepsWalked(data_Daily.getStep(), Constants.currentUserActivitySensorSettings.getGoalSteps()));
        // Active time is multiplied by 60: 45 gives 2700. The same value fills the total and
        // normal durations.
        asMeasurement.setTotalDuration(data_Daily.getActiveTime() * 60);
        asMeasurement.setTotalNormalDuration(data_Daily.getActiveTime() * 60);
        asMeasurement.setTotalIntensiveDuration(0);
        asMeasurement.setTotalSteps(data_Daily.getStep());
        asMeasurement.setTotalStepsWalked(data_Daily.getStep());
        asMeasurement.setTotalStepsRun(0);
        // When distance is zero or below, no distance fields are set on the master.
        if (data_Daily.getDistance() > 0) {
            // Distance is divided by 10000000: 35000000 gives 3.5 km, and the mile values are
            // converted from that km figure.
            asMeasurement.setTotalDistanceKm((double) data_Daily.getDistance() / 10000000);
            asMeasurement.setTotalNormalDistanceKm((double) data_Daily.getDistance() / 10000000);
            asMeasurement.setTotalIntensiveDistanceKm(0.0);
            asMeasurement.setTotalDistanceMiles(Utilities.convertKmToMiles(asMeasurement.getTotalDistanceKm()));
            asMeasurement.setTotalNormalDistanceMiles(Utilities.convertKmToMiles(asMeasurement.getTotalNormalDistanceKm()));
            asMeasurement.setTotalIntensiveDistanceMiles(0.0);
        }
        asMeasurement.setStrideWalkCm(Constants.currentUserActivitySensorSettings.getStrideWalkCM());
        asMeasurement.setStrideRunCm(Constants.currentUserActivitySensorSettings.getStrideRunCM());
        asMeasurement.setDeviceId(Enumeration.Device.AW85.getValue());
        asMeasurement.setBMR(Constants.currentUserActivitySensorSettings.getBMR());
        asMeasurement.setGoal(Constants.currentUserActivitySensorSettings.getGoalSteps());
        asMeasurement.setGoalUnit(Constants.currentUserActivitySensorSettings.getGoalUnit());
        // No summary is marked deleted. Today's summary is marked partial and any other date is
        // not. That depends on getDate() matching the text of getCurrentDate() exactly.
        asMeasurement.setIsDeleted(false);
        asMeasurement.setIsPartiallyTransferData(data_Daily.getDate().equals(today) ? true : false);
        // The calorie goal is copied only when the goal unit is Calories. Otherwise it is left
        // unset.
        if (Constants.currentUserActivitySensorSettings.getGoalUnit() == Enumeration.GoalUnit.Calories.getValue()) {
            asMeasurement.setCalorieGoal(Constants.currentUserActivitySensorSettings.getCalorieGoal());
        }

        simpleDateFormatString = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdfDetail = new SimpleDateFormat(simpleDateFormatString, Locale.getDefault());

        // Single detail record covering the whole day
        ASMeasurementDetail asMeasurementDetail = new ASMeasurementDetail();
        asMeasurementDetail.setUserId(Constants.USER_ID);
        // Date and time both hold midnight of the summary day, since the detail stands for the
        // whole day.
        asMeasurementDetail.setMeasurementDate(sdfDetail.format(date));
        asMeasurementDetail.setMeasurementTime(sdfDetail.format(date));
        asMeasurementDetail.setNormalDuration(asMeasurement.getTotalNormalDuration());
        asMeasurementDetail.setIntensiveDuration(asMeasurement.getTotalIntensiveDuration());
        asMeasurementDetail.setStepWalked(asMeasurement.getTotalStepsWalked());
        asMeasurementDetail.setStepRun(asMeasurement.getTotalStepsRun());
        asMeasurementDetail.setDeviceId(Enumeration.Device.AW85.getValue());
        asMeasurementDetail.setIncludeInGraph(true);
        asMeasurementDetail.setIsAddedManually(false);
        // Calories or distance alone do not keep the record. With no active time and no steps the
        // method returns null, and callers skip it.
        if (asMeasurementDetail.getNormalDuration() > 0 || asMeasurementDetail.getStepWalked() > 0) {
            ArrayList<ASMeasurementDetail> asMeasurementDetails = new ArrayList<>();
            asMeasurementDetails.add(asMeasurementDetail);
            asMeasurement.setASMeasurementDetails(asMeasurementDetails);
        } else {
            asMeasurement = null;
        }
        return asMeasurement;
    }

    /**
     * Turns each daily summary into a master record. When minute records exist, it builds hourly
     * details; otherwise, or if no hour qualifies, it falls back to prepareMasterAndDetailRecord.
     * Results go in one insert, and on success it raises the update flags and posts two events.
     */
    public static void parseAW85Data(ArrayList<Data_Daily> detailSummeryList, HashMap<String, ArrayList<Data_Fourbyte>> aw85AllRecordsMap, Context context) {
        Log.d(TAG, "parse start");
        log_aw85_dataTransfer.debug("parse start");
        ArrayList<ASMeasurement> asMeasurementsList = new ArrayList<>();
        for (Data_Daily data_Daily : detailSummeryList) {
            int totalSteps = 0;
            int totalDuration = 0;
            int totalCalories = 0;
            int totalDistance = 0;
            // Every summary date must be a key of the map. A missing key returns null and the
            // size() call below throws.
            ArrayList<Data_Fourbyte> minuteDataList = aw85AllRecordsMap.get(data_Daily.getDate());
            Log.d(TAG, "Date : " + data_Daily.getDate() + " :: Size : " + minuteDataList.size());
            log_aw85_dataTransfer.debug("Date : " + data_Daily.getDate() + " :: Size : " + minuteDataList.size());
            // An empty minute list falls back to the whole-day record built from the summary
            // alone.
            if (minuteDataList.size() == 0) {
                log_aw85_dataTransfer.debug("minutes data not available");
                ASMeasurement asMeasurement = prepareMasterAndDetailRecord(data_Daily);
                if (asMeasurement != null) {
                    Log.d(TAG, "First: " + data_Daily.getDate());
                    asMeasurementsList.add(asMeasurement);
                }
            } else {
                log_aw85_dataTransfer.debug("minutes data available");
                int i = 0;
                int k = 0;
                int steps = 0;
                int duration = 0;
                int calories = 0;
                int distance = 0;
                ArrayList<ASMeasurementDetail> asMeasurementDetails = new ArrayList<>();

                // Aggregate minute records into hourly detail records
                for (i = 1; i <= minuteDataList.size(); i++) {
                    // The counter i runs from 1, so the record at index i - 1 is added and i
                    // itself counts minutes. Example: 150 records close hours at i = 60 and 120,
                    // and minutes 121 to 150 stay in the sums.
                    Data_Fourbyte data_fourbyte = minuteDataList.get(i - 1);
                    steps += data_fourbyte.getStep_or_Move();
                    // Duration counts active minutes, adding 1 for each minute whose active flag
                    // is set.
                    duration += (data_fourbyte.getActiveStatus() ? 1 : 0);
                    calories += data_fourbyte.getCalories();
                    distance += data_fourbyte.getDistance();
                    if (i % 60 == 0) {
                        // The detail's hour is taken from the record at index k, then truncated
                        // below.
                        long startTimeMilliSec = minuteDataList.get(k).getStartTime();
                        k = i + 1;
                        Date startTime = new Date(startTimeMilliSec);
                        Locale locale = Locale.getDefault();
                        String simpleDateFormatString = "yyyy-MM-dd HH:mm:ss";
                        SimpleDateFormat sdfDetail = new SimpleDateFormat(simpleDateFormatString, locale);
                        ASMeasurementDetail asMeasurementDetail = new ASMeasurementDetail();
                        Calendar calendar2 = Calendar.getInstance();
                        calendar2.setTime(startTime);
                        // The detail date is midnight of that record's day.
                        calendar2.set(Calendar.HOUR_OF_DAY, 0);
                        calendar2.set(Calendar.MINUTE, 0);
                        calendar2.set(Calendar.SECOND, 0);
                        asMeasurementDetail.setMeasurementDate(sdfDetail.format(calendar2.getTime()));

                        calendar2.setTime(startTime);
                        // The detail time keeps that record's hour with the minutes set to zero.
                        calendar2.set(Calendar.MINUTE, 0);
                        asMeasurementDetail.setMeasurementTime(sdfDetail.format(calendar2.getTime()));

                        asMeasurementDetail.setUserId(Constants.USER_ID);
                        // Active minutes are multiplied by 60: 42 active minutes give 2520.
                        asMeasurementDetail.setNormalDuration(duration * 60);
                        asMeasurementDetail.setIntensiveDuration(0);
                        asMeasurementDetail.setStepWalked(steps);
                        asMeasurementDetail.setStepRun(0);
                        asMeasurementDetail.setDeviceId(Enumeration.Device.AW85.getValue());
                        asMeasurementDetail.setIncludeInGraph(true);
                        asMeasurementDetail.setIsAddedManually(false);
                        // An hour with no active minutes and no steps adds no detail record.
                        if (asMeasurementDetail.getNormalDuration() > 0 || asMeasurementDetail.getStepWalked() > 0) {
                            asMeasurementDetails.add(asMeasurementDetail);
                        }

                        // Totals grow whether or not the detail was kept, so calories and distance
                        // from an hour with no steps still reach the master.
                        totalSteps += steps;
                        totalDuration += duration;
                        totalCalories += calories;
                        totalDistance += distance;

                        // The sums are cleared so the next 60 records start a new hour.
                        steps = 0;
                        duration = 0;
                        calories = 0;
                        distance = 0;
                    }
                }

                // Remaining minutes of an incomplete hour, skipped while that hour is still running
                if ((i - 1) % 60 != 0 && i <= 1440) {
                    // After the loop i equals the list size plus one, so i - 2 is the index of the
                    // last minute record. A full day of 1440 records leaves i at 1441 and skips
                    // this block, because every hour was already closed inside the loop. A list
                    // length that is any other multiple of 60 skips it for the same reason.
                    k = i - 2;
                    // Uses the last minute record to tell which hour the leftover minutes belong
                    // to.
                    long startTimeMilliSec = minuteDataList.get(k).getStartTime();
                    Date startTime = new Date(startTimeMilliSec);

                    Calendar aw85Calendar = Calendar.getInstance();
                    aw85Calendar.setTime(startTime);
                    Calendar currentCalendar = Calendar.getInstance();
                    // The leftover hour is recorded only when its day or its hour differs from
                    // now. This leaves the still-running hour out until a later transfer completes
                    // it.
                    if ((aw85Calendar.get(Calendar.DAY_OF_MONTH) != currentCalendar.get(Calendar.DAY_OF_MONTH)) || (aw85Calendar.get(Calendar.HOUR_OF_DAY) != currentCalendar.get(Calendar.HOUR_OF_DAY))) {
                        Locale locale = Locale.getDefault();
                        String simpleDateFormatString = "yyyy-MM-dd HH:mm:ss";
                        SimpleDateFormat sdfDetail = new SimpleDateFormat(simpleDateFormatString, locale);
                        ASMeasurementDetail asMeasurementDetail = new ASMeasurementDetail();
                        Calendar calendar2 = Calendar.getInstance();
                        calendar2.setTime(startTime);
                        calendar2.set(Calendar.HOUR_OF_DAY, 0);
                        calendar2.set(Calendar.MINUTE, 0);
                        calendar2.set(Calendar.SECOND, 0);
                        asMeasurementDetail.setMeasurementDate(sdfDetail.format(calendar2.getTime()));

                        calendar2.setTime(startTime);
                        calendar2.set(Calendar.MINUTE, 0);
                        asMeasurementDetail.setMeasurementTime(sdfDetail.format(calendar2.getTime()));

                        asMeasurementDetail.setUserId(Constants.USER_ID);
                        // The leftover detail is built exactly like an hourly one, with active
                        // minutes multiplied by 60.
                        asMeasurementDetail.setNormalDuration(duration * 60);
                        asMeasurementDetail.setIntensiveDuration(0);
                        asMeasurementDetail.setStepWalked(steps);
                        asMeasurementDetail.setStepRun(0);
                        asMeasurementDetail.setDeviceId(Enumeration.Device.AW85.getValue());
                        asMeasurementDetail.setIncludeInGraph(true);
                        asMeasurementDetail.setIsAddedManually(false);
                        if (asMeasurementDetail.getNormalDuration() > 0 || asMeasurementDetail.getStepWalked() > 0) {
                            asMeasurementDetails.add(asMeasurementDetail);
                        }

                        // When the running hour is skipped, its minutes add nothing to the master
                        // totals either.
                        totalSteps += steps;
                        totalDuration += duration;
                        totalCalories += calories;
                        totalDistance += distance;
                    }
                }

                // Master record
                ASMeasurement asMeasurement = new ASMeasurement();
                // The master date comes from the first minute record truncated to midnight, not
                // from the summary's date text.
                long startTimeMilliSec = minuteDataList.get(0).getStartTime();
                Date startTime = new Date(startTimeMilliSec);
                Locale locale = Locale.getDefault();
                String simpleDateFormatString = "yyyy-MM-dd HH:mm:ss";
                SimpleDateFormat sdfDetail = new SimpleDateFormat(simpleDateFormatString, locale);
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTime(startTime);
                calendar2.set(Calendar.HOUR_OF_DAY, 0);
                calendar2.set(Calendar.MINUTE, 0);
                calendar2.set(Calendar.SECOND, 0);
                startTime = calendar2.getTime();

                asMeasurement.setUserId(Constants.USER_ID);
                asMeasurement.setMeasurementDate(sdfDetail.format(startTime));
                // The summed minute calories are divided by 100000: 250000 gives 2.5.
                asMeasurement.setDailyCalConsumption((double) totalCalories / 100000);
                asMeasurement.setFatBurntGram(0.0);
                asMeasurement.setFatBurntOunce(0.0);
                // The smile level here uses the summed minute steps, not the summary's step count.
                asMeasurement.setSmileLevel(Utilities.getSmileRewadBasedOnTotalStepsWalked(totalSteps, Constants.currentUserActivitySensorSettings.getGoalSteps()));
                asMeasurement.setTotalDuration(totalDuration * 60);
                asMeasurement.setTotalNormalDuration(totalDuration * 60);
                asMeasurement.setTotalIntensiveDuration(0);
                asMeasurement.setTotalSteps(totalSteps);
                asMeasurement.setTotalStepsWalked(totalSteps);
                asMeasurement.setTotalStepsRun(0);
                if (totalDistance > 0) {
                    // The summed minute distance is divided by 10000: 35000 gives 3.5 km, and the
                    // miles are converted from that.
                    asMeasurement.setTotalDistanceKm((double) totalDistance / 10000);
                    asMeasurement.setTotalNormalDistanceKm((double) totalDistance / 10000);
                    asMeasurement.setTotalIntensiveDistanceKm(0.0);
                    asMeasurement.setTotalDistanceMiles(Utilities.convertKmToMiles(asMeasurement.getTotalDistanceKm()));
                    asMeasurement.setTotalNormalDistanceMiles(Utilities.convertKmToMiles(asMeasurement.getTotalNormalDistanceKm()));
                    asMeasurement.setTotalIntensiveDistanceMiles(0.0);
                }
                asMeasurement.setStrideWalkCm(Constants.currentUserActivitySensorSettings.getStrideWalkCM());
                asMeasurement.setStrideRunCm(Constants.currentUserActivitySensorSettings.getStrideRunCM());
                asMeasurement.setDeviceId(Enumeration.Device.AW85.getValue());
                asMeasurement.setBMR(Constants.currentUserActivitySensorSettings.getBMR());
                asMeasurement.setGoal(Constants.currentUserActivitySensorSettings.getGoalSteps());
                asMeasurement.setGoalUnit(Constants.currentUserActivitySensorSettings.getGoalUnit());
                // The calorie goal is copied only when the user's goal unit is Calories.
                if (Constants.currentUserActivitySensorSettings.getGoalUnit() == Enumeration.GoalUnit.Calories.getValue()) {
                    asMeasurement.setCalorieGoal(Constants.currentUserActivitySensorSettings.getCalorieGoal());
                }

                // With at least one hourly detail, the master is kept only if total steps or
                // duration are positive. With none, the method falls back to the summary-based
                // record for the date.
                if (asMeasurementDetails.size() > 0) {
                    asMeasurement.setASMeasurementDetails(asMeasurementDetails);
                    if (asMeasurement.getTotalSteps() > 0 || asMeasurement.getTotalDuration() > 0) {
                        Log.d(TAG, "Second: " + data_Daily.getDate());
                        asMeasurementsList.add(asMeasurement);
                    }
                } else {
                    asMeasurement = prepareMasterAndDetailRecord(data_Daily);
                    if (asMeasurement != null) {
                        Log.d(TAG, "Third: " + data_Daily.getDate());
                        asMeasurementsList.add(asMeasurement);
                    }
                }
            }
        }
        Log.d(TAG, "parse completed");
        log_aw85_dataTransfer.debug("parse completed");
        Log.d(TAG, "insert data into database start");
        log_aw85_dataTransfer.debug("insert data into database start");
        // Nothing is written and no event is posted when no summary produced a record.
        if (asMeasurementsList.size() > 0) {
            ActivitySensorDataHelper activitySensorDataHelper = new ActivitySensorDataHelper(context);
            // All masters go to the helper in one call, which returns the count used below.
            int count = activitySensorDataHelper.insertAW85ASMeasurementList(asMeasurementsList);
            Log.d(TAG, "Inserted Count : " + count);
            log_aw85_dataTransfer.debug("Inserted Count : " + count);
            // Averages, flags and events are handled only when the helper reports at least one
            // inserted record.
            if (count > 0) {
                // Averages are recomputed before the flags are set and the events posted, so
                // listeners read updated figures.
                activitySensorDataHelper.reCalculateAverages(Constants.USER_ID);
                // These global flags tell other screens that the activity data, graph, gauge and
                // fragment need refreshing.
                Constants.isActivityRecordAddedOrUpdated = true;
                Constants.isActivityGraphNeedToUpdate = true;
                Constants.UPDATE_ACTIVITY_GUAGE = true;
                Constants.isActivityDataFragmentUpdate = true;
                AW85DataTransferedCompleted aw85DataTransferedCompleted = new AW85DataTransferedCompleted();
                // Posts a transfer-complete event, then an overview event with the activity flag
                // set, both through the BleApi notification instance.
                BleApi.getNotificationInstance().post(aw85DataTransferedCompleted);
                OverviewDataUpdateEvent overviewDataUpdateEvent = new OverviewDataUpdateEvent();
                overviewDataUpdateEvent.setActivityDataUpdated(true);
                BleApi.getNotificationInstance().post(overviewDataUpdateEvent);
            }
        }
        Log.d(TAG, "insert data into database completed");
        log_aw85_dataTransfer.debug("insert data into database completed");
    }

    /**
     * Builds records from daily summaries only, one whole-day detail each. It clears old details
     * of partially transferred days with matching dates, inserts the records and returns the count
     * the helper reports, or 0 when nothing qualified.
     */
    public static int parseAW85DataV2(ArrayList<Data_Daily> detailSummeryList, Context context) {
        Log.d(TAG, "parse start");
        log_aw85_dataTransfer.debug("parse start");
        ArrayList<ASMeasurement> asMeasurementsList = new ArrayList<>();
        int count = 0;
        for (Data_Daily data_Daily : detailSummeryList) {
            // Days with no active time and no steps give null and are left out.
            ASMeasurement asMeasurement = prepareMasterAndDetailRecord(data_Daily);
            if (asMeasurement != null) {
                Log.d(TAG, "First: " + data_Daily.getDate());
                asMeasurementsList.add(asMeasurement);
            }
        }
        Log.d(TAG, "parse completed");
        log_aw85_dataTransfer.debug("parse completed");
        Log.d(TAG, "insert data into database start");
        log_aw85_dataTransfer.debug("insert data into database start");
        // The cleanup, insert, flags and events below run only when at least one record was built.
        if (asMeasurementsList.size() > 0) {
            ActivitySensorDataHelper activitySensorDataHelper = new ActivitySensorDataHelper(context);
            // Loads the user's stored AW85 masters still marked as partially transferred, such as
            // an earlier copy of today's summary.
            ArrayList<ASMeasurement> partialData = activitySensorDataHelper.SelectPartiallyTransferASMeasurementsByUserIdForAW85(Constants.USER_ID);
            if (partialData.size() > 0) {
                for (ASMeasurement temp : partialData) {
                    for (ASMeasurement temp1 : asMeasurementsList) {
                        // Dates are compared as exact text. Both sides hold midnight in
                        // "yyyy-MM-dd HH:mm:ss" when they were built by
                        // prepareMasterAndDetailRecord.
                        if (temp.getMeasurementDate().equals(temp1.getMeasurementDate())) {
                            ArrayList<ASMeasurementDetail> details = activitySensorDataHelper.getAllMeasurementDetailsByASMeasurementMasterId(temp.getASMeasurementId());
                            if (details.size() > 0) {
                                // Only the first detail returned for the stored master is deleted.
                                // The master row itself is not deleted here.
                                activitySensorDataHelper.deleteASMeasurementDetail(details.get(0));
                            }
                        }
                    }
                }
            }
            // Inserts every new master, including the one for today that replaces a partial day.
            count = activitySensorDataHelper.insertAW85ASMeasurementList(asMeasurementsList);
            Log.d(TAG, "Inserted Count : " + count);
            log_aw85_dataTransfer.debug("Inserted Count : " + count);
            // Unlike parseAW85Data, averages, flags and events follow any non-empty list, even
            // when the insert count is 0.
            activitySensorDataHelper.reCalculateAverages(Constants.USER_ID);
            Constants.isActivityRecordAddedOrUpdated = true;
            Constants.isActivityGraphNeedToUpdate = true;
            Constants.UPDATE_ACTIVITY_GUAGE = true;
            Constants.isActivityDataFragmentUpdate = true;
            AW85DataTransferedCompleted aw85DataTransferedCompleted = new AW85DataTransferedCompleted();
            BleApi.getNotificationInstance().post(aw85DataTransferedCompleted);
            OverviewDataUpdateEvent overviewDataUpdateEvent = new OverviewDataUpdateEvent();
            overviewDataUpdateEvent.setActivityDataUpdated(true);
            // The same two events as in parseAW85Data are posted in the same order: transfer
            // complete first, then the overview update.
            BleApi.getNotificationInstance().post(overviewDataUpdateEvent);
        }
        Log.d(TAG, "insert data into database completed");
        log_aw85_dataTransfer.debug("insert data into database completed");
        // The count is 0 when no summary produced a record; otherwise it is what the insert helper
        // reported.
        return count;
    }
}
