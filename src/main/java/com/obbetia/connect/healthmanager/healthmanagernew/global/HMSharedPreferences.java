/*
 * Wraps one Android SharedPreferences file behind typed getters and setters. By default that file
 * is the private one named by PREF_NAME. Each constructor resolves an Activity, falling back to
 * HMBaseViewBindingActivity.instance when given null, then opens the file and creates one Editor
 * that the generic put methods, remove and the device and goal setters all reuse. Each of those
 * writes ends with apply, so the value is visible to readers at once and reaches disk
 * asynchronously. Callers pass the public key constants to the generic getters and putters, while
 * the named method pairs read and write fixed keys such as goal-default flags and last connected
 * device names and addresses.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.global;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;

/**
 * Instances opened with the same file name see the same stored values, because
 * getSharedPreferences returns one shared object per file name within a process; a write through
 * one wrapper is readable through another straight after apply.
 */
public class HMSharedPreferences {
    /**
     * Passed to App.error when a constructor receives a null Activity, so the log entry names this
     * class.
     */
    private static final String TAG = HMSharedPreferences.class.getSimpleName();
    /**
     * Holds the time the rating prompt was last shown, read by getLastShownDate and written by
     * setLastShownDate; it reads as 0 until first written.
     */
    public static final String SHARED_PREF_LAST_SHOWN_DATE = "RatingAppLastShownDate";
    /**
     * Holds how many times the rating prompt has been shown, read by isAppRateincreaseCount and
     * written by SetAppRateincreaseCount.
     */
    public static final String SHARED_PREF_COUNT = "RatingAppShownCount";
    /**
     * Used only inside setSharedPreferences to open the file; it is overwritten with the fallback
     * instance when the constructor received null.
     */
    private Activity activity;
    // Shared Preferences Name and Key
    public static final String PREF_NAME = "HMNew";
    public static final String SHARED_NOTIFICATION_SETS = "SharedNotificationSets";
    /**
     * The opened preferences file; every getter reads from it and it is set once, in
     * setSharedPreferences.
     */
    private SharedPreferences sharedPref;
    /**
     * Single editor created at construction and shared by the put, remove and named setter
     * methods, and also handed out by edit().
     */
    private SharedPreferences.Editor editorSharedPref;

    //Shared preferences for Detailed Logging
    public static final String PREF_DETAILED_LOGGING_ON_TIMESTAMP = "DetailedLoggingOn_TimeStamp";
    //Shared preference key for "Keep Weight" dialog
    public static final String PREF_IS_KEEP_WEIGHT_DIALOG_SHOWN = "isKeepWeightDialogShown";
    //Shared preferences keys for checking first time goal default values has set or not.
    public static final String PREF_FGDWEIGHT = "isGoalSetWeight";
    /**
     * Goal-default flags like this one are stored as booleans; each named getter reads false until
     * its setter has written true.
     */
    public static final String PREF_FGDPO = "isGoalSetPO";
    public static final String PREF_FGDPA = "isGoalSetPA";
    public static final String PREF_FGDECG = "isGoalSetECG";
    public static final String PREF_FGDGS = "isGoalSetGlucose";
    public static final String PREF_FGDTEMPERATURE = "isGoalSetTemperature";
    public static final String PREF_FGDWATER = "isGoalSetWater";

    public static final String PREF_FGDBP = "isGoalSetBP";
    //Shared Preference for enable/disable DM20 Pairing
    public static final String PREF_DM20_REQUEST_BONDING = "DM20_request_for_bonding";
    //Shared preferences key for remembering the activity device last data transferred time.
    public static final String PREF_ActivityDeviceLastDataTransferredTime = "ActivityDeviceLastDataTransferredTime";
    public static final String PREF_WaterDeviceLastDataTransferredTime = "WaterDeviceLastDataTransferredTime";
    /**
     * Although the key text says Name, the BP, BG and pulse oximeter keys on these lines hold
     * booleans written by the ...Device setters. Reading one with getString would throw
     * ClassCastException, so the stored type must stay boolean.
     */
    public static final String LASTCONNECTEDDEVICENAMEBPDevice = "LastConnectedDeviceNameBPDevice";
    public static final String LASTCONNECTEDDEVICENAMEBGDevice = "LastConnectedDeviceNameBGDevice";
    /**
     * These two keys carry the same strings as PREF_LastConnectedDeviceNameGlucose and
     * PREF_LastConnectedDeviceMacGlucose, so each pair of constants addresses one stored entry.
     */
    public static final String LAST_CONNECTED_DEVICENAME_GLUCOSE = "LastConnectedDeviceNameGlucose";
    public static final String LASTCONNECTEDDEVICE_MAC_GLUCOSE = "LastConnectedDeviceMacGlucose";
    public static final String LASTCONNECTEDDEVICENAMEPulseOxiDevice = "LastConnectedDeviceNamePulseOxiDevice";
    //Shared Preferences - Pulse Oximeter Connection
    public static final String PREF_CONNECTION_STATUS_PO = "pref_connection_status_pulse_oxi";
    /**
     * The pulse oximeter name and MAC accessors below use these lowercase keys rather than the
     * PREF_LastConnectedDevice...Pulse keys, so the two sets hold separate entries.
     */
    public static final String PREF_LAST_CONNECTION_TIMESTAMP = "pref_last_connection_timestamp_pulse_oxi";
    public static final String PREF_LAST_CONNECTED_DEVICE_NAME = "pref_last_connected_device_name_pulse_oxi";
    public static final String PREF_LAST_CONNECTED_DEVICE_MAC = "pref_last_connected_device_mac_pulse_oxi";
    public static final String PREF_LastConnectionTimeStampScale = "LastConnectionTimeStamp";
    public static final String PREF_LastConnectedScaleName = "LastConnectedScaleName";
    public static final String PREF_LastConnectedScaleMac = "LastConnectedScaleMac";
    public static final String PREF_LastConnectionTimeStampWater = "LastConnectionTimeStampWater";
    public static final String PREF_LastConnectedDeviceNameWater = "LastConnectedDeviceNameWater";
    public static final String PREF_LastConnectionTimeStampBP = "LastConnectionTimeStampBP";
    public static final String PREF_LastConnectedDeviceNameBP = "LastConnectedDeviceNameBP";
    public static final String PREF_LastConnectedDeviceMacBP = "LastConnectedDeviceMacBP";
    public static final String PREF_LastConnectionTimeStampBG = "LastConnectionTimeStampGlucose";
    public static final String PREF_LastConnectedDeviceNameGlucose = "LastConnectedDeviceNameGlucose";
    public static final String PREF_LastConnectedDeviceMacGlucose = "LastConnectedDeviceMacGlucose";
    public static final String PREF_LastConnectionTimeStampPulse = "LastConnectionTimeStampPulse";
    public static final String PREF_LastConnectedDeviceNamePulse = "LastConnectedDeviceNamePulse";
    public static final String PREF_LastConnectedDeviceMacPulse = "LastConnectedDeviceMacPulse";
    public static final String PREF_LastConnectionTimeStampAW85 = "LastConnectionTimeStampAW85";
    public static final String PREF_LastConnectedDeviceNameAW85 = "LastConnectedDeviceNameAW85";
    public static final String PREF_LastConnectedDeviceMacAW85 = "LastConnectedDeviceMacAW85";
    public static final String PREF_LastConnectionTimeStampECG = "LastConnectionTimeStampECG";
    public static final String PREF_LastConnectedDeviceNameECG = "LastConnectedDeviceNameECG";
    public static final String PREF_LastConnectedDeviceMacECG = "LastConnectedDeviceMacECG";
    public static final String PREF_LastConnectionTimeStampAS87 = "LastConnectionTimeStampAS87";
    public static final String PREF_LastConnectedDeviceNameAS87 = "LastConnectedDeviceNameAS87";
    public static final String PREF_LastConnectedDeviceMacAS87 = "LastConnectedDeviceMacAS87";
    public static final String PREF_LastConnectionTimeStampAS95 = "LastConnectionTimeStampAS95";
    public static final String PREF_LastConnectedDeviceNameAS95 = "LastConnectedDeviceNameAS95";
    public static final String PREF_LastConnectedDeviceMacAS95 = "LastConnectedDeviceMacAS95";
    public static final String PREF_LastConnectionTimeStampAS97 = "LastConnectionTimeStampAS97";
    public static final String PREF_LastConnectedDeviceNameAS97 = "LastConnectedDeviceNameAS97";
    public static final String PREF_LastConnectedDeviceMacAS97 = "LastConnectedDeviceMacAS97";
    public static final String PREF_LastConnectionTimeStampAS98 = "LastConnectionTimeStampAS98";
    public static final String PREF_LastConnectedDeviceNameAS98 = "LastConnectedDeviceNameAS98";
    public static final String PREF_LastConnectedDeviceMacAS98 = "LastConnectedDeviceMacAS98";
    public static final String PREF_LastConnectionTimeStampAS99 = "LastConnectionTimeStampAS99";
    public static final String PREF_LastConnectedDeviceNameAS99 = "LastConnectedDeviceNameAS99";
    public static final String PREF_LastConnectedDeviceMacAS99 = "LastConnectedDeviceMacAS99";
    public static final String PREF_LastConnectionTimeStampActivitySensor = "LastConnectionTimeStampActivitySensor";
    public static final String PREF_LastConnectedDeviceNameActivitySensor = "LastConnectedDeviceNameActivitySensor";
    public static final String PREF_LastConnectedDeviceMacActivitySensor = "LastConnectedDeviceMacActivitySensor";
    //Shared Preferences - Temperature Thermometer Connection
    public static final String PREF_CONNECTION_STATUS_TEMPERATURE = "pref_connection_status_temperature";
    public static final String PREF_LAST_CONNECTION_TIMESTAMP_TEMPERATURE = "pref_last_connection_timestamp_temperature";
    public static final String PREF_LAST_CONNECTED_DEVICE_NAME_TEMPERATURE = "pref_last_connected_device_name_temperature";
    public static final String PREF_LAST_CONNECTED_DEVICE_MAC_TEMPERATURE = "pref_last_connected_device_mac_temperature";

    public static final String PREF_ConnectionStatusBP = "ConnectionStatusBP";
    public static final String PREF_ConnectionStatusPulse = "ConnectionStatusPulse";
    public static final String PREF_ConnectionStatusBG = "ConnectionStatusGlucose";
    public static final String PREF_ConnectionStatusAW85 = "ConnectionStatusAW85";
    public static final String PREF_ConnectionStatusECG = "ConnectionStatusECG";
    public static final String PREF_ConnectionStatusAS87 = "ConnectionStatusAS87";
    public static final String PREF_ConnectionStatusAS95 = "ConnectionStatusAS95";
    public static final String PREF_ConnectionStatusAS97 = "ConnectionStatusAS97";
    public static final String PREF_ConnectionStatusAS98 = "ConnectionStatusAS98";
    public static final String PREF_ConnectionStatusAS99 = "ConnectionStatusAS99";
    public static final String PREF_ConnectionStatusActivitySensor = "ConnectionStatusActivitySensor";
    public static final String PREF_ConnectionStatusWater = "ConnectionStatusWater";
    public static final String IS_TUTORIAL_VISITED_KEY = "IS_TUTORIAL_VISITED_KEY";
    public static final String IS_TUTORIAL_VISITED_PREF = "IS_TUTORIAL_VISITED_PREF";
    public static final String PREF_CONNECTION = "ConnectionPreferences";
    public static final String PREF_ConnectionStatusScale = "ConnectionStatus";
    /**
     * Both SRBF constants resolve to "ConnectionStatusSRBF788", so writing through either one
     * changes what the other reads.
     */
    public static final String PREF_ConnectionStatusScaleSRBF1 = "ConnectionStatusSRBF788";
    public static final String PREF_ConnectionStatusScaleSRBF788 = "ConnectionStatusSRBF788";
    public static final String PREF_ConnectionStatusScaleBF600 = "ConnectionStatusBF600";
    public static final String PREF_ConnectionStatusScaleBF720 = "ConnectionStatusBF720";
    public static final String PREF_ConnectionStatusScaleBF950 = "ConnectionStatusBF950";
    public static final String PREF_ConnectionStatusScaleBF850 = "ConnectionStatusBF850";
    public static final String PREF_ConnectionStatusScaleBF1000 = "ConnectionStatusBF1000";
    public static final String PREF_ConnectionStatusScaleBF105 = "ConnectionStatusBF105";
    public static final String NEED_TO_SHOW_TURNOFF_PREGNANCY_DIALOG = "NEED_TO_SHOW_TURNOFF_PREGNANCY_DIALOG";
    public static final String IS_GL50EVONFC_DEVICE_ADDED = "IS_GL50EVONFC_DEVICE_ADDED";

    /**
     * Default values
     */
    public static final String PREF_DEFAULT_VALUE_STRING = null;
    /**
     * Default for getLong(key) and getLastShownDate, so a return of 0 means no value was stored
     * under that key; the null string default above plays the same role for getString(key).
     */
    public static final long PREF_DEFAULT_VALUE = 0L;
    public static final boolean PREF_DEFAULT_VALUE_BOOLEAN = false;

    /**
     * Preference keys for Rate App Dialog
     */
    public static final String PREF_IS_APP_RATE_DONE = "IsAppRateDone";

    /**
     * Constructor
     */
    public HMSharedPreferences(Activity activity) {
        // Opens the default private file named by PREF_NAME.
        this.activity = activity;
        setSharedPreferences();
    }

    /**
     * @param name : Name for the preferences file to open
     */
    public HMSharedPreferences(Activity activity, String name) {
        this.activity = activity;
        // Opens the named file in MODE_PRIVATE.
        setSharedPreferences(name);
    }

    /**
     * @param name : Name for the preferences file to open
     * @param type : Operating mode, use {@link Context#MODE_PRIVATE},
     */
    public HMSharedPreferences(Activity activity, String name, int type) {
        this.activity = activity;
        // Opens the named file with the caller's mode value, which is passed straight to
        // getSharedPreferences.
        setSharedPreferences(name, type);
    }


    /**
     * Initializes the SharedPreference object
     */
    private void setSharedPreferences() {
        // Delegates down the overload chain so that the three-argument version is the only place
        // that opens the file.
        setSharedPreferences(PREF_NAME);
    }

    /**
     * Initializes the privateSharedPreference object with private mode
     *
     * @param name String to represent a SharedPreference
     */
    private void setSharedPreferences(String name) {
        // Fills in MODE_PRIVATE, so the file is accessible only to this app.
        setSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Initializes the SharedPreference object with specified name and mode
     *
     * @param name : Name for the preferences file to open
     * @param type : Operating mode, use {@link Context#MODE_PRIVATE},
     */
    private void setSharedPreferences(String name, int type) {
        // A null Activity is logged and replaced by HMBaseViewBindingActivity.instance. If that
        // reference is also null, the getSharedPreferences call below throws NullPointerException
        // and the object is never built.
        if (activity == null) {
            App.error(TAG, "activity: " + activity + ", HMBaseViewBindingActivity.instance: " + HMBaseViewBindingActivity.instance);
            activity = HMBaseViewBindingActivity.instance;
        }
        sharedPref = activity.getSharedPreferences(name, type);
        // The editor must exist before any setter runs, because the setters call it without a null
        // check.
        editorSharedPref = sharedPref.edit();
    }

    public void setFirstTimeGoalDefaultBP(boolean isGoalSet) {
        // Like the other named setters, this writes through the shared editor and applies at once,
        // so a later isFirstTimeGoalDefaultBPSet call in the same process already sees the new
        // value.
        editorSharedPref.putBoolean(PREF_FGDBP, isGoalSet).apply();
    }

    public boolean isFirstTimeGoalDefaultBPSet() {
        return sharedPref.getBoolean(PREF_FGDBP, false);
    }

    /**
     * Stores a boolean under the key LastConnectedDeviceNameBPDevice; the device name itself is
     * kept separately by setLastConnectedDeviceForBP.
     */
    public void setLastConnectedDeviceForBPDevice(boolean isDeviceName) {
        editorSharedPref.putBoolean(LASTCONNECTEDDEVICENAMEBPDevice, isDeviceName).apply();
    }

    public boolean isLastConnectedDeviceBPSet() {
        return sharedPref.getBoolean(LASTCONNECTEDDEVICENAMEBPDevice, false);
    }

    public void setLastConnectedDeviceForBP(String deviceName) {
        editorSharedPref.putString(PREF_LastConnectedDeviceNameBP, deviceName).apply();
    }

    /**
     * Despite the is prefix, this returns the stored BP device name, or null when none has been
     * saved.
     */
    public String isLastConnectedBPSet() {
        return sharedPref.getString(PREF_LastConnectedDeviceNameBP, PREF_DEFAULT_VALUE_STRING);
    }

    public void setLastConnectedDeviceForBPMac(String deviceName) {
        editorSharedPref.putString(PREF_LastConnectedDeviceMacBP, deviceName).apply();
    }

    /**
     * Returns the stored BP device address, or null when setLastConnectedDeviceForBPMac has never
     * run.
     */
    public String isLastConnectedBPSetMac() {
        return sharedPref.getString(PREF_LastConnectedDeviceMacBP, PREF_DEFAULT_VALUE_STRING);
    }

    public void setLastConnectedDeviceForBGDevice(boolean isDeviceName) {
        editorSharedPref.putBoolean(LASTCONNECTEDDEVICENAMEBGDevice, isDeviceName).apply();
    }

    public boolean isLastConnectedDeviceBGSet() {
        return sharedPref.getBoolean(LASTCONNECTEDDEVICENAMEBGDevice, false);
    }

    public void setLastConnectedDeviceForBG(String deviceName) {
        editorSharedPref.putString(PREF_LastConnectedDeviceNameGlucose, deviceName).apply();
    }

    /**
     * The key read here has the same string as PREF_LastConnectedDeviceNameGlucose, so this
     * returns what setLastConnectedDeviceForBG wrote, or null when nothing was stored.
     */
    public String isLastConnectedBGSet() {
        return sharedPref.getString(LAST_CONNECTED_DEVICENAME_GLUCOSE, PREF_DEFAULT_VALUE_STRING);
    }

    public void setLastConnectedDeviceForBG_Mac(String deviceName) {
        editorSharedPref.putString(PREF_LastConnectedDeviceMacGlucose, deviceName).apply();
    }

    /**
     * The key read here has the same string as PREF_LastConnectedDeviceMacGlucose, so this returns
     * the address stored by setLastConnectedDeviceForBG_Mac, or null.
     */
    public String isLastConnectedBGSet_Mac() {
        return sharedPref.getString(LASTCONNECTEDDEVICE_MAC_GLUCOSE, PREF_DEFAULT_VALUE_STRING);
    }

    public void setLastConnectedDeviceForPulseOxiDevice(boolean isDeviceName) {
        editorSharedPref.putBoolean(LASTCONNECTEDDEVICENAMEPulseOxiDevice, isDeviceName).apply();
    }

    public boolean isLastConnectedDevicePulseOxiSet() {
        return sharedPref.getBoolean(LASTCONNECTEDDEVICENAMEPulseOxiDevice, false);
    }

    public void setLastConnectedDeviceForPulseOxi(String deviceName) {
        // Writes the same key that isLastConnectedPulseOxiSet reads.
        editorSharedPref.putString(PREF_LAST_CONNECTED_DEVICE_NAME, deviceName).apply();
    }

    public String isLastConnectedPulseOxiSet() {
        return sharedPref.getString(PREF_LAST_CONNECTED_DEVICE_NAME, PREF_DEFAULT_VALUE_STRING);
    }

    public void setLastConnectedForPulseOxiDeviceMac(String pref_last_connected_device_mac_pulse_oxi) {
        // Writes the key that isLastConnectedPulseOxiSetMac reads; the parameter holds the device
        // address.
        editorSharedPref.putString(PREF_LAST_CONNECTED_DEVICE_MAC, pref_last_connected_device_mac_pulse_oxi).apply();
    }

    public String isLastConnectedPulseOxiSetMac() {
        return sharedPref.getString(PREF_LAST_CONNECTED_DEVICE_MAC, PREF_DEFAULT_VALUE_STRING);
    }

    public void setFirstTimeGoalDefaultActivity(boolean isGoalSet) {
        // PREF_FGDACTIVITY is declared further down, which Java allows for a static constant
        // referenced inside a method body.
        editorSharedPref.putBoolean(PREF_FGDACTIVITY, isGoalSet).apply();
    }

    public boolean isFirstTimeGoalDefaultActivitySet() {
        return sharedPref.getBoolean(PREF_FGDACTIVITY, false);
    }

    public static final String PREF_FGDACTIVITY = "isGoalSetActivity";

    public static final String PREF_FGDSLEEP = "isGoalSetSleep";

    public void setFirstTimeGoalDefaultSleep(boolean isGoalSet) {
        editorSharedPref.putBoolean(PREF_FGDSLEEP, isGoalSet).apply();
    }

    public boolean isFirstTimeGoalDefaultSleepSet() {
        return sharedPref.getBoolean(PREF_FGDSLEEP, false);
    }

    //Shared preferences keys for checking first time goal default weight value has set or not.
    public void setFirstTimeGoalDefaultWeight(boolean isWeight) {
        // Stores whether the default weight goal has been applied; isFirstTimeGoalDefaultWeightSet
        // reads false until this has been called with true.
        editorSharedPref.putBoolean(PREF_FGDWEIGHT, isWeight).apply();
    }

    public boolean isFirstTimeGoalDefaultWeightSet() {
        return sharedPref.getBoolean(PREF_FGDWEIGHT, false);
    }


    public void setFirstTimeGoalDefaultPO(boolean isWeight) {
        editorSharedPref.putBoolean(PREF_FGDPO, isWeight).apply();
    }

    public boolean isFirstTimeGoalDefaultPOSet() {
        return sharedPref.getBoolean(PREF_FGDPO, false);
    }

    public void setFirstTimeGoalDefaultPA(boolean isWeight) {
        editorSharedPref.putBoolean(PREF_FGDPA, isWeight).apply();
    }

    public boolean isFirstTimeGoalDefaultPASet() {
        return sharedPref.getBoolean(PREF_FGDPA, false);
    }

    public void setFirstTimeGoalDefaultECG(boolean isWeight) {
        editorSharedPref.putBoolean(PREF_FGDECG, isWeight).apply();
    }

    public boolean isFirstTimeGoalDefaultECGSet() {
        return sharedPref.getBoolean(PREF_FGDECG, false);
    }

    public void setFirstTimeGoalDefaultGlucose(boolean isWeight) {
        editorSharedPref.putBoolean(PREF_FGDGS, isWeight).apply();
    }

    public boolean isFirstTimeGoalDefaultGlucoseSet() {
        return sharedPref.getBoolean(PREF_FGDGS, false);
    }

    public void setFirstTimeGoalDefaultTemperature(boolean isWeight) {
        editorSharedPref.putBoolean(PREF_FGDTEMPERATURE, isWeight).apply();
    }

    public boolean isFirstTimeGoalDefaultTemperatureSet() {
        return sharedPref.getBoolean(PREF_FGDTEMPERATURE, false);
    }

    public void setFirstTimeGoalDefaultWater(boolean isWater) {
        editorSharedPref.putBoolean(PREF_FGDWATER, isWater).apply();
    }

    public boolean isFirstTimeGoalDefaultWaterSet() {
        return sharedPref.getBoolean(PREF_FGDWATER, false);
    }

    /**
     * Getter method for String
     */
    public String getString(String prefKey) {
        // Returns null when the key is absent, because PREF_DEFAULT_VALUE_STRING is null, so
        // callers must handle null.
        return sharedPref.getString(prefKey, PREF_DEFAULT_VALUE_STRING);
    }

    public String getString(String prefKey, String defValue) {
        // Returns defValue only when the key is absent; an empty string that was stored is
        // returned as is.
        return sharedPref.getString(prefKey, defValue);
    }

    /**
     * Getter method for Long
     */
    public long getLong(String prefKey, long defValue) {
        // Throws ClassCastException if the key holds a value stored as another type, for example
        // an int written by putInt.
        return sharedPref.getLong(prefKey, defValue);
    }

    public long getLong(String prefKey) {
        // For example, a key that was never written returns 0, the value of PREF_DEFAULT_VALUE.
        return getLong(prefKey, PREF_DEFAULT_VALUE);
    }

    /**
     * Getter method for boolean
     */
    public boolean getBoolean(String prefKey) {
        // Missing keys read as false, the value of PREF_DEFAULT_VALUE_BOOLEAN.
        return sharedPref.getBoolean(prefKey, PREF_DEFAULT_VALUE_BOOLEAN);
    }

    public boolean getBoolean(String prefKey, boolean defValue) {
        return sharedPref.getBoolean(prefKey, defValue);
    }

    /**
     * Getter method for integer
     */
    public int getInt(String prefKey, int defaultValue) {
        // This has no one-argument overload, so every caller supplies its own default.
        return sharedPref.getInt(prefKey, defaultValue);
    }

    /**
     * Put boolean value to shared preference object.
     *
     * @param aPrefKey : Preference key
     * @param aValue   : Value to be-stored.
     */
    public void putBoolean(String aPrefKey, boolean aValue) {
        // Applying the shared editor also writes any changes a caller staged through edit()
        // without applying them, since apply commits everything pending on that editor.
        editorSharedPref.putBoolean(aPrefKey, aValue).apply();
    }

    /**
     * Put String value to shared preference object.
     *
     * @param aPrefKey : Preference key
     * @param aValue   : Value to be-stored.
     */
    public void putString(String aPrefKey, String aValue) {
        // Storing null here removes the key, so a later getString(key) returns null.
        editorSharedPref.putString(aPrefKey, aValue).apply();
    }

    /**
     * Put integer value to shared preference object.
     *
     * @param aPrefKey : Preference key
     * @param aValue   : Value to be-stored.
     */
    public void putInt(String aPrefKey, int aValue) {
        editorSharedPref.putInt(aPrefKey, aValue).apply();
    }

    /**
     * Put Long value to shared preference object.
     *
     * @param aPrefKey : Preference key
     * @param aValue   : Value to be-stored.
     */
    public void putLong(String aPrefKey, long aValue) {
        // Values stored with putLong must be read back with getLong; reading them with getInt
        // throws ClassCastException.
        editorSharedPref.putLong(aPrefKey, aValue).apply();
    }

    public void putFloat(String aPrefKey, float aValue) {
        // No float getter is shown, so values stored here are read through sharedPref by other
        // code or through the editor's file directly.
        editorSharedPref.putFloat(aPrefKey, aValue).apply();
    }

    /**
     * Remove a specific preference from shared preferences
     *
     * @param aPrefKey : Preference key to be removed
     */
    public void remove(String aPrefKey) {
        // Removing a key that is absent leaves the file unchanged, and later getters return their
        // defaults for it.
        editorSharedPref.remove(aPrefKey).apply();

    }

    public void setLastConnectedDeviceForECG(String deviceNameECG) {
        // No matching getter is shown; callers read this value with
        // getString(PREF_LastConnectedDeviceNameECG).
        editorSharedPref.putString(PREF_LastConnectedDeviceNameECG, deviceNameECG).apply();
    }

    public void setLastConnectedDeviceForECGMac(String deviceNameECG) {
        // Despite the parameter name, this stores the ECG device address under the MAC key.
        editorSharedPref.putString(PREF_LastConnectedDeviceMacECG, deviceNameECG).apply();
    }

    /**
     * Sets the flag to store the state of ECG Module Warning Note display
     *
     * @param state true or false.
     */
    public void setECGModuleWarningNoteNeedToDisplay(boolean state) {
        // The key is a string literal repeated in the getter below, so both literals must change
        // together.
        editorSharedPref.putBoolean("isECGModuleWarningNoteNeedToDisplay", state).apply();
    }

    /**
     * Returns the state of ECG Module Warning Note display need or not that is stored.
     */
    public boolean isECGModuleWarningNoteNeedToDisplay() {
        // Reads false until setECGModuleWarningNoteNeedToDisplay has stored a value.
        return sharedPref.getBoolean("isECGModuleWarningNoteNeedToDisplay", false);
    }

    /**
     * Sets the flag to store whether the app permission popup has been shown
     *
     * @param state true or false.
     */
    public void setAppPermissionAuthorisationPopupShown(boolean state) {
        editorSharedPref.putBoolean("isAppPermissionAuthorisationPopupShown", state).apply();
    }

    /**
     * Returns whether the app permission popup has been shown
     */
    public boolean isAppPermissionAuthorisationPopupShown() {
        // Reads false until setAppPermissionAuthorisationPopupShown has stored a value.
        return sharedPref.getBoolean("isAppPermissionAuthorisationPopupShown", false);
    }

    public int isAppRateincreaseCount() {
        // Returns the stored count, or 0 before SetAppRateincreaseCount has ever run.
        return sharedPref.getInt(SHARED_PREF_COUNT, 0);
    }

    public void SetAppRateincreaseCount(int SDCount) {
        // Uses a fresh editor instead of the shared one, so changes staged on edit()'s editor are
        // not applied here; the caller passes the full new count, not an increment, so the caller
        // does the counting.
        sharedPref.edit().putInt(SHARED_PREF_COUNT, SDCount).apply();
    }

    public long getLastShownDate() {
        // Returns 0 before setLastShownDate has ever run.
        return sharedPref.getLong(SHARED_PREF_LAST_SHOWN_DATE, PREF_DEFAULT_VALUE);
    }

    public void setLastShownDate(long millisLastShownDate) {
        // Also writes through its own fresh editor, so pending changes on the shared editor stay
        // unapplied.
        sharedPref.edit().putLong(SHARED_PREF_LAST_SHOWN_DATE, millisLastShownDate).apply();
    }

    /**
     * Gets the {@link SharedPreferences.Editor} instance for {@link SharedPreferences}
     *
     * @return instance of {@link SharedPreferences.Editor}
     */
    public SharedPreferences.Editor edit() {
        // Returns the shared editor itself rather than a new one. Changes made through it are
        // stored only when the caller applies or commits, or when the next put, remove or named
        // setter on this wrapper calls apply.
        return editorSharedPref;
    }


}
