/*
 * Sits between the screens and the Bluetooth library in both directions. Screen commands go
 * straight to mBluetoothLeApi, and the library's callbacks update shared state, store the
 * transferred readings and post events the screens react to. The shared state is split between
 * instance fields (transfer modes, AS80 counters, the connection flag), public statics such as
 * allScaleList, and the Constants configurations the settings screens read. Several flows rely on
 * call order: getUserInfo must record the UUID before its reply arrives, today's activity data
 * must come before the step rows, and the glucose serial number is read before records are
 * requested.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;

import com.dalnenor.bleapi.AdvertisementRecord;
import com.dalnenor.bleapi.BloodPressureMeasurement;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.BleUtilities;
import com.dalnenor.bleapi.BluetoothLeApi;
import com.dalnenor.bleapi.GlucoseMeasurements;
import com.dalnenor.bleapi.TemperatureMeasurement;
import com.dalnenor.bleapi.ecg.ECGHeaderStructure;
import com.dalnenor.bleapi.ecg.ECGUtilities;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.enums.POMeasurements;
import com.dalnenor.bleapi.events.ActivitySensorConnectionStatus;
import com.dalnenor.bleapi.events.AlarmSetSuccessfully;
import com.dalnenor.bleapi.events.AllInfoReceived;
import com.dalnenor.bleapi.events.AnotherScaleFound;
import com.dalnenor.bleapi.events.AS80DeviceConnectedSuccessfully;
import com.dalnenor.bleapi.events.AS80DeviceDisconnected;
import com.dalnenor.bleapi.events.AS80UserSettingSetSuccessfully;
import com.dalnenor.bleapi.events.ASServiceDataTransferCompleted;
import com.dalnenor.bleapi.events.ASServiceDataTransferStarted;
import com.dalnenor.bleapi.events.BF700ScaleFound;
import com.dalnenor.bleapi.events.BF800ConnectionCompleted;
import com.dalnenor.bleapi.events.BF800ScaleFound;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.BleConnectionFailed;
import com.dalnenor.bleapi.events.BloodPressureDeviceBonded;
import com.dalnenor.bleapi.events.BloodPressureDeviceConnected;
import com.dalnenor.bleapi.events.BloodPressureDeviceDisconnected;
import com.dalnenor.bleapi.events.BM85DeviceConnected;
import com.dalnenor.bleapi.events.BM85DeviceDisconnected;
import com.dalnenor.bleapi.events.CheckBluetoothState;
import com.dalnenor.bleapi.events.DeviceDisconnected;
import com.dalnenor.bleapi.events.ECGDeviceBonded;
import com.dalnenor.bleapi.events.ECGDeviceConnected;
import com.dalnenor.bleapi.events.ECGDeviceDisconnected;
import com.dalnenor.bleapi.events.ECGDeviceTransfer;
import com.dalnenor.bleapi.events.GL49DeviceBonded;
import com.dalnenor.bleapi.events.GL49TransferCompleted;
import com.dalnenor.bleapi.events.GL50DeviceBonded;
import com.dalnenor.bleapi.events.GL50DeviceConnected;
import com.dalnenor.bleapi.events.GL50DeviceDisconnected;
import com.dalnenor.bleapi.events.GL50TransferCompleted;
import com.dalnenor.bleapi.events.GS485ScaleFound;
import com.dalnenor.bleapi.events.GetLiveWeight;
import com.dalnenor.bleapi.events.GetScaleWithBatteryLevel;
import com.dalnenor.bleapi.events.GetUsersList;
import com.dalnenor.bleapi.events.GlucoseConnectionStatus;
import com.dalnenor.bleapi.events.MeasurementCompleted;
import com.dalnenor.bleapi.events.MeasurementReceived;
import com.dalnenor.bleapi.events.ModuleVersionReceived;
import com.dalnenor.bleapi.events.Po60DeviceBonded;
import com.dalnenor.bleapi.events.Po60DeviceDisconnected;
import com.dalnenor.bleapi.events.PoDeviceConnected;
import com.dalnenor.bleapi.events.ScaleConnectionStatus;
import com.dalnenor.bleapi.events.ScaleDeviceFound;
import com.dalnenor.bleapi.events.ScaleDeviceFoundForSettings;
import com.dalnenor.bleapi.events.ShowPopUP;
import com.dalnenor.bleapi.events.TemperatureConnectionStatus;
import com.dalnenor.bleapi.events.TemperatureDeviceBonded;
import com.dalnenor.bleapi.events.TemperatureDeviceConnected;
import com.dalnenor.bleapi.events.TemperatureDeviceDisconnected;
import com.dalnenor.bleapi.events.UnknownMeasurementDeleted;
import com.dalnenor.bleapi.events.UnknownMeasurementReceived;
import com.dalnenor.bleapi.events.UnknownMeasurementsReceived;
import com.dalnenor.bleapi.events.UserCreated;
import com.dalnenor.bleapi.events.UserDeleted;
import com.dalnenor.bleapi.events.UserNotFoundOnScale;
import com.dalnenor.bleapi.events.UserUpdated;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.dalnenor.bleapi.interfaces.BleActivitySensorCallBacks;
import com.dalnenor.bleapi.interfaces.BleApiCallBacks;
import com.dalnenor.bleapi.interfaces.BleBloodPressureCallbacks;
import com.dalnenor.bleapi.interfaces.BleECGCallbacks;
import com.dalnenor.bleapi.interfaces.BleGlucoseCallbacks;
import com.dalnenor.bleapi.interfaces.BlePulseOximeterCallBacks;
import com.dalnenor.bleapi.interfaces.BleScaleCallbacks;
import com.dalnenor.bleapi.interfaces.BleTemperatureCallbacks;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.ECGDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GlucoseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureDataHelper;
import com.obbetia.connect.healthmanager.gl50.BleGlucoseData;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The façade the screens use for the devices that BluetoothLeApi drives: the BF700-type scales
 * (BF700, BF710, BF800, GS485), blood pressure monitors, glucose meters, the pulse oximeter, the
 * thermometer, the ECG devices and the AS80 activity sensor. One instance per process
 * (getInstance); it receives every callback of BluetoothLeApi, stores the transferred
 * measurements through the data helpers and tells the screens through Otto events on the bus of
 * getNotificationInstance().
 * <p>
 * Scale data transfer mode, as the screens set it: 0 outside the scale screens (measurements are
 * taken from the nearest trusted scale), 1 settings screens (pairing, users, unknown measurements).
 */
public class BleApi implements BleApiCallBacks, BleScaleCallbacks, BleGlucoseCallbacks, BlePulseOximeterCallBacks,
        BleBloodPressureCallbacks, BleTemperatureCallbacks, BleActivitySensorCallBacks, BleECGCallbacks {

    /**
     * TAG only prefixes the debug lines, and they all go to the logger named "api_log" rather than
     * one named after the class.
     */
    private static final String TAG = BleApi.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger("api_log");

    /**
     * Created by the first successful getInstance and kept for the process; a constructor that
     * throws leaves it null.
     */
    private static BleApi mInstance = null;
    /**
     * Created lazily by getNotificationInstance; every event of this class and every screen
     * subscription goes through this one bus.
     */
    private static Bus mNotification = null;

    /**
     * The scales of the current user; found scales are marked in range with their RSSI and device.
     */
    public static List<DeviceClientRelationship> allScaleList = new ArrayList<>();
    public static List<DeviceClientRelationship> allDevicesForCurrentUser = new ArrayList<>();
    /**
     * Set once a scale has sent its user list after a request.
     */
    public static boolean IsUserListReceived = false;

    /**
     * Created once in the constructor; every command below is delegated to it, and every callback
     * handled here comes from it.
     */
    public BluetoothLeApi mBluetoothLeApi;
    private Context mContext;
    /**
     * Read in scaleFoundWithname: 1 posts the settings-screen events, 0 connects a trusted scale
     * that is not in pairing mode, and any other value does neither. didConnect asks for the user
     * list only in 1.
     */
    private int scaleDataTransferMode = 0;
    /**
     * Only the value 1 is tested here. In that mode every AS80/AS81 found is connected, its
     * address is stored on the user's settings row, and the first alarm is written.
     */
    private int as80TransferMode = 0;
    /**
     * Step days the sensor reported with today's record; didGetStepData waits for this many rows
     * plus one, for day 0.
     */
    private int as80StepDays = 0;
    /**
     * Rows of step history received in the current transfer, reset to 0 when today's data arrive.
     */
    private int as80StepRows = 0;
    /**
     * Sleep samples reported with today's data; 0 skips the sleep read.
     */
    private int as80SleepSamples = 0;
    /**
     * True between a scale's connect and disconnect callbacks. In mode 0 it turns a newly found
     * trusted scale into an AnotherScaleFound event instead of a second connect.
     */
    private boolean isScaleConnected = false;
    /**
     * Serial number from onReadGL50SerialNumber; the GL50 insert uses it when the first
     * transferred record carries none.
     */
    private String gl50SerialNumber = "";
    /**
     * Timer of the repeating user-list request; null when none is running.
     */
    private Timer userListTimer = null;
    /**
     * UUID of the last getUserInfo request, so that didGetUserInfoOfInitials knows which user the
     * reply belongs to.
     */
    private long userInfoUuid = 0;
    /**
     * Together these give one resend every 3000 ms after the first request, for at most 5 resends.
     */
    private static final long USER_LIST_RETRY_MS = 3000L;
    private static final int USER_LIST_ATTEMPTS = 5;

    private BleApi(Context context) throws BleNotEnableException, BleNotSupportedException {
        mContext = context;
        // Each list holds the advertised names of one device family, in the order scales, blood
        // pressure monitors, activity sensors, glucose meters, pulse oximeter, thermometer and ECG
        // devices.
        mBluetoothLeApi = new BluetoothLeApi(context,
                new ArrayList<>(Arrays.asList("BF700", "BF710", "Obbetia BF710", "BF713", "BF800", "GS485", "Obbetia GS485", "SANITAS SBF70")),
                new ArrayList<>(Arrays.asList("BM57", "BM77", "BC57", "BC85", "BM54", "BC54", "BM81", "BM85", "Obbetia BM85", "SBC53",
                        "SBM37", "Sanitas SBM37", "SBM67", "SR BM1", "SR-BM788")),
                new ArrayList<>(Arrays.asList("AS80", "AS81")),
                new ArrayList<>(Arrays.asList("GL50", "GL50 evo", "GL50EVO", "GL49", "GL43")),
                new ArrayList<>(Arrays.asList("PO60")),
                new ArrayList<>(Arrays.asList("FT95")),
                new ArrayList<>(Arrays.asList("BM93", "BM96")));
        // This one object is set as listener for all eight callback interfaces, so every event of
        // the library passes through the methods below.
        mBluetoothLeApi.setBleApiCallbacksListener(this);
        mBluetoothLeApi.setBleScaleCallBacksListener(this);
        mBluetoothLeApi.setBleGlucoseCallBacksListener(this);
        mBluetoothLeApi.setBlePulseOximeterCallBacksListener(this);
        mBluetoothLeApi.setBleBloodPressureCallBacksListener(this);
        mBluetoothLeApi.setBleTemperatureCallBacksListener(this);
        mBluetoothLeApi.setBleActivitySensorCallBacksListener(this);
        mBluetoothLeApi.setBleECGCallbacksListener(this);
    }

    /**
     * The shared instance; throws while Bluetooth LE is missing or switched off, so that a later
     * call (once it is on) creates it.
     */
    public static synchronized BleApi getInstance(Context context) throws BleNotEnableException, BleNotSupportedException {
        // Checked and set under the class lock, so concurrent first calls build only one client.
        if (mInstance == null) {
            // The application context is kept because the instance lives as long as the process
            // and must not hold on to an activity.
            mInstance = new BleApi(context.getApplicationContext());
        }
        return mInstance;
    }

    public static Bus getNotificationInstance() {
        // Created on first use; Otto delivers each event synchronously on the thread that posts
        // it, so subscribers can run on Bluetooth threads.
        if (mNotification == null) {
            // Events are posted from Bluetooth threads as well as from the main thread.
            mNotification = new Bus(ThreadEnforcer.ANY);
        }
        return mNotification;
    }

    /**
     * A subscriber that is registered already (several screens register in initVariables through
     * BleApiForNewScale and again in onResume) stays registered once.
     */
    public static void registerForNotifications(Object subscriber) {
        try {
            getNotificationInstance().register(subscriber);
        } catch (IllegalArgumentException refused) {
            // Otto refuses a second registration of the same object; the first one holds.
            if (!"Object already registered.".equals(refused.getMessage())) {
                // Every other refusal still reaches the caller; only the duplicate-registration
                // message, matched exactly, is absorbed.
                throw refused;
            }
        }
    }

    public static void unRegisterForNotifications(Object subscriber) {
        // Unlike registration, nothing is absorbed here: Otto throws IllegalArgumentException for
        // an object that is not registered.
        getNotificationInstance().unregister(subscriber);
    }

    private static void post(Object event) {
        // The handlers of the event run before this returns, so a slow subscriber delays the
        // Bluetooth callback that posted.
        getNotificationInstance().post(event);
    }

    // *************************** Commands of the screens ******************************* //

    public void startScanning() {
        mBluetoothLeApi.startScanningDevice();
    }

    public void stopScanning() {
        mBluetoothLeApi.stopScanningDevice();
    }

    /**
     * Returns the library's status code unchanged; the found-device callbacks call the library
     * directly instead of this method.
     */
    public int forceConnect(BluetoothDevice device) {
        return mBluetoothLeApi.forceConnect(device);
    }

    public void forceDisconnect() {
        mBluetoothLeApi.forceDisconnect();
    }

    public boolean disconnectDevice() {
        return mBluetoothLeApi.disconnectDevice();
    }

    public boolean disconnectDeviceOnly() {
        return mBluetoothLeApi.disconnectDeviceOnly();
    }

    public int getScaleDataTransferMode() {
        return scaleDataTransferMode;
    }

    public void setScaleDataTransferMode(int scaleDataTransferMode) {
        this.scaleDataTransferMode = scaleDataTransferMode;
    }

    /**
     * 0 none, 1 settings (write user settings and alarm), 2 synchronisation (read today's data,
     * steps and sleep).
     */
    public void setAS80TransferMode(int as80TransferMode) {
        // Nothing in this class resets the mode, so it stays until a screen sets another value.
        this.as80TransferMode = as80TransferMode;
    }

    /**
     * Marks the trusted scales of allScaleList from the trusted list that BluetoothLeApi keeps.
     */
    public void updateTrustedList() {
        // Entries without an address are skipped. Each flag is recomputed from name and address,
        // so a scale removed from the trusted list turns untrusted on the next call.
        for (DeviceClientRelationship scale : allScaleList) {
            if (scale != null && scale.getUdid() != null) {
                scale.setTrusted(BleUtilities.isTrustedDevice(mContext, scale.getDeviceName(), scale.getUdid()));
            }
        }
    }

    public void removeFromTrustedList(String serialNumber, String macAddress) {
        // Only the library's list changes; updateTrustedList brings the flags of allScaleList in
        // line afterwards.
        mBluetoothLeApi.removeFromTrustedList(serialNumber, macAddress);
    }

    /**
     * Stops the repeated user-list request of getUsersList.
     */
    public void stopTimer() {
        if (userListTimer != null) {
            // Cancelling stops any later run of the task. Nulling the field lets getUsersList
            // start a fresh timer and makes a second stopTimer do nothing.
            userListTimer.cancel();
            userListTimer = null;
        }
    }

    public int getModuleVersion() {
        return mBluetoothLeApi.getModuleVersion();
    }

    /**
     * Asks the scale for its users, again every 3 s (at most 5 times) until the list has arrived.
     */
    public int getUsersList() {
        // The flag is cleared first, so a list received for an earlier request cannot stop the
        // resends of this one.
        IsUserListReceived = false;
        // Any older timer is cancelled, so two resend tasks never run at once.
        stopTimer();
        userListTimer = new Timer();
        userListTimer.schedule(new TimerTask() {
            // Counts the task's runs. Runs 1 to 5 each resend, and the sixth run (after 18 s)
            // cancels, giving at most six requests including the immediate one.
            private int attempts = 0;

            @Override
            public void run() {
                // didGetUUIDsListOfUsers sets the flag from a Bluetooth thread, so the next run
                // after the reply cancels instead of resending.
                if (IsUserListReceived || ++attempts > USER_LIST_ATTEMPTS) {
                    cancel();
                } else {
                    mBluetoothLeApi.getUsersList();
                }
            }
        }, USER_LIST_RETRY_MS, USER_LIST_RETRY_MS);
        // The first request goes out immediately and its status code is returned; the timer only
        // adds resends.
        return mBluetoothLeApi.getUsersList();
    }

    public int getScaleStatusForUser(long uuid) {
        return mBluetoothLeApi.getScaleStatusForUser(uuid);
    }

    public int getUserInfo(long uuid) {
        // Stored before the request because the reply carries no UUID and is matched to the user
        // through this field.
        userInfoUuid = uuid;
        return mBluetoothLeApi.getUserInfo(uuid);
    }

    public int createUser(long uuid, String initials, int[] birthDate, int height, char sex, int activityLevel) {
        return mBluetoothLeApi.createUser(uuid, initials, birthDate, height, sex, activityLevel);
    }

    public int updateUser(long uuid, String initials, int[] birthDate, int height, char sex, int activityLevel) {
        return mBluetoothLeApi.updateUser(uuid, initials, birthDate, height, sex, activityLevel);
    }

    public int deleteUser(long uuid) {
        return mBluetoothLeApi.deleteUser(uuid);
    }

    public int takeUserMeasurement(long uuid) {
        return mBluetoothLeApi.takeUserMeasurement(uuid);
    }

    public int getUnknownMeasurements() {
        return mBluetoothLeApi.getUnknownMeasurements();
    }

    public int deleteUnknownMeasurement(int measurementId) {
        return mBluetoothLeApi.deleteUnknownMeasurement(measurementId);
    }

    public int assignMeasurementToUser(long uuid, int measurementId, float weight, int timeStamp, int impedance) {
        return mBluetoothLeApi.assignMeasurementToUser(uuid, measurementId, weight, timeStamp, impedance);
    }

    public int setUserWeight(long uuid, float weight, float bodyFat, long timeStamp) {
        return mBluetoothLeApi.setUserWeight(uuid, weight, bodyFat, timeStamp);
    }

    public int setUnit(int unit) {
        return mBluetoothLeApi.setUnit(unit);
    }

    public int setReferDefinitionToWeightThreshold(float low, float high) {
        return mBluetoothLeApi.setReferDefinitionToWeightThreshold(low, high);
    }

    // *************************** BleApiCallBacks ******************************* //

    @Override
    public void showConnectionFailPopUp(String msg) {
        // The library's message is passed to the screens unchanged.
        post(new BleConnectionFailed(msg));
    }

    @Override
    public void onScaleDeviceFound(BluetoothDevice device, int rssi, List<AdvertisementRecord> scanRecord) {
        post(new ScaleDeviceFound(device, rssi, scanRecord, true));
    }

    @Override
    public void onScaleDeviceConnected(BluetoothDevice device) {
        // The scale is marked connected before the screens hear of it, so that scaleFoundWithname
        // in mode 0 stops connecting other scales.
        isScaleConnected = true;
        post(new ScaleConnectionStatus(true));
    }

    @Override
    public void onScaleDeviceDisconnected() {
        // The three scale disconnect callbacks all end in scaleDisconnected, so the in-range flags
        // and the events are the same whichever one the library reports.
        scaleDisconnected();
    }

    @Override
    public void onGlucoseDeviceFound(BluetoothDevice device, int rssi, List<AdvertisementRecord> scanRecord) {
        log.debug(TAG + " onGlucoseDeviceFound : " + device.getAddress());
        // A glucose meter is connected when its name matches a paired meter or the staged
        // GL49/GL50 configuration; otherwise it is only logged.
        connectIfPairingOrPaired(device, Constants.GL49DeviceConfiguration, Constants.GL50DeviceConfiguration);
    }

    @Override
    public void onGlucoseDeviceConnected(BluetoothDevice device) {
        // Posts both the generic status event and the GL50 event, whichever glucose meter
        // connected.
        post(new GlucoseConnectionStatus(true));
        post(new GL50DeviceConnected());
    }

    @Override
    public void onGlucoseDeviceDisconnected(String macAddress) {
        post(new GlucoseConnectionStatus(false));
        post(new GL50DeviceDisconnected());
    }

    @Override
    public void onGetGlucoseMeasurement(GlucoseMeasurements glucoseMeasurements) {
        // Single readings are only logged; they are stored when the whole transfer completes.
        log.debug(TAG + " onGetGlucoseMeasurement : " + glucoseMeasurements.getSequenceNumber());
    }

    @Override
    public void onBpDeviceFound(BluetoothDevice device, int rssi, List<AdvertisementRecord> scanRecord) {
        log.debug(TAG + " onBpDeviceFound : " + device.getAddress());
        // All ten blood pressure configurations are offered as staged, so whichever model the
        // pairing screen marked trusted is accepted.
        connectIfPairingOrPaired(device, Constants.BM57DeviceConfiguration, Constants.Bm77DeviceConfiguration, Constants.BC57DeviceConfiguration,
                Constants.BC85DeviceConfiguration, Constants.BM54DeviceConfiguration, Constants.BC54DeviceConfiguration, Constants.BM81DeviceConfiguration,
                Constants.BM85DeviceConfiguration, Constants.SRBM1DeviceConfiguration, Constants.SRBM788DeviceConfiguration);
    }

    /**
     * Connects a found device, so that BluetoothLeApi pairs it and transfers its readings, when it
     * is the model being paired (a trusted configuration the pairing screen has staged) or one the
     * user has paired (a trusted relationship in the database). Names are compared by their
     * letters and digits, either holding the other ("Obbetia BM85" and "BM85", "GL50" and
     * "GL50 evo").
     */
    private void connectIfPairingOrPaired(BluetoothDevice device, DeviceClientRelationship... staged) {
        // The paired models come from the keys of showSelectedDevices. Each staged configuration
        // that is marked trusted then adds its name, and null configurations are skipped.
        List<String> models = new ArrayList<>(new DeviceDataHelper(mContext).showSelectedDevices().keySet());
        for (DeviceClientRelationship configuration : staged) {
            if (configuration != null && configuration.isTrusted()) {
                models.add(configuration.getDeviceName());
            }
        }
        // Example: "Obbetia BM85" gives OBBETIABM85 and the paired "BM85" gives BM85; the first
        // contains the second, so the device is connected.
        String found = modelKey(device.getName());
        for (String model : models) {
            String key = modelKey(model);
            // Empty keys are excluded because an empty string is contained in every name and would
            // match any device; a device without a name never matches.
            if (!found.isEmpty() && !key.isEmpty() && (found.contains(key) || key.contains(found))) {
                mBluetoothLeApi.forceConnect(device);
                // Stops after the first match, so one device gets one connect request.
                return;
            }
        }
    }

    private static String modelKey(String name) {
        // Uppercases with the US locale and keeps only A to Z and 0 to 9, so "GL50 evo" becomes
        // GL50EVO.
        return name == null ? "" : name.toUpperCase(Locale.US).replaceAll("[^A-Z0-9]", "");
    }

    @Override
    public void onBpDeviceConnected(BluetoothDevice device) {
        post(new BloodPressureDeviceConnected());
        // isNamed is a case-insensitive substring test, so "Obbetia BM85" also gets the BM85
        // event.
        if (isNamed(device, "BM85")) {
            post(new BM85DeviceConnected());
        }
    }

    /**
     * Stores the readings of the session (duplicates are dropped by BleBloodPressureData) and
     * reports how many were new.
     */
    @Override
    public void onBpDeviceDisconnected(BluetoothDevice device, ArrayList<BloodPressureMeasurement> measurements) {
        // Stays 0 when the device sent nothing, so the event still goes out with a count.
        int inserted = 0;
        if (measurements != null && !measurements.isEmpty()) {
            // The helper gets a copy because the passed list is cleared right after. The device id
            // is looked up from the device name.
            inserted = new BleBloodPressureData(mContext).insertBloodPressureMeasurements(new ArrayList<>(measurements), deviceId(device));
            measurements.clear();
        }
        post(new BloodPressureDeviceDisconnected(inserted, device));
        if (isNamed(device, "BM85")) {
            post(new BM85DeviceDisconnected());
        }
    }

    @Override
    public void onPoDeviceFound(BluetoothDevice device, int rssi, List<AdvertisementRecord> scanRecord) {
        log.debug(TAG + " onPoDeviceFound : " + device.getAddress());
        connectIfPairingOrPaired(device, Constants.PO60DeviceConfiguration);
    }

    @Override
    public void onPoDeviceConnected(BluetoothDevice device) {
        post(new PoDeviceConnected());
    }

    @Override
    public void onPoDeviceDisconnected(BluetoothDevice device, ArrayList<POMeasurements> measurements) {
        int inserted = 0;
        if (measurements != null && !measurements.isEmpty()) {
            // Same order as for blood pressure: store a copy, then clear. The pulse helper takes
            // the context as a second argument as well.
            inserted = new PulseDataHelper(mContext).insertPOMeasurementsFromSlaveDevice(new ArrayList<>(measurements), mContext);
            measurements.clear();
        }
        post(new Po60DeviceDisconnected(inserted));
    }

    @Override
    public void onAsDeviceDisconnected() {
        // Nothing else changes here. The AS80 counters keep their values from an interrupted
        // transfer until today's data arrive again.
        post(new ActivitySensorConnectionStatus(false));
        post(new AS80DeviceDisconnected());
    }

    @Override
    public void onTemperatureDeviceConnected(BluetoothDevice device) {
        post(new TemperatureConnectionStatus(true));
        post(new TemperatureDeviceConnected());
    }

    @Override
    public void onTemperatureDeviceDisconnected(BluetoothDevice device, ArrayList<TemperatureMeasurement> measurements) {
        int inserted = 0;
        if (measurements != null && !measurements.isEmpty()) {
            inserted = new TemperatureDataHelper(mContext).insertTemperatureMeasurementsFromSlaveDevice(new ArrayList<>(measurements), mContext);
            measurements.clear();
        }
        post(new TemperatureConnectionStatus(false));
        post(new TemperatureDeviceDisconnected(inserted));
    }

    @Override
    public void onTemperatureDeviceFound(BluetoothDevice device, int rssi, List<AdvertisementRecord> advertisementRecords) {
        log.debug(TAG + " onTemperatureDeviceFound : " + device.getAddress());
        connectIfPairingOrPaired(device, Constants.FT95DeviceConfiguration);
    }

    @Override
    public void onEnableBluetooth(BluetoothAdapter adapter) {
        // A null adapter counts as Bluetooth switched off.
        post(new CheckBluetoothState(adapter != null && adapter.isEnabled()));
    }

    @Override
    public void onAsDeviceFound(BluetoothDevice device, int rssi, List<AdvertisementRecord> scanRecord) {
        log.debug(TAG + " onAsDeviceFound : " + device.getAddress());
        // Connected while the AS80 screens pair it (mode 1), and whenever it is the user's sensor.
        if (as80TransferMode == 1 || isStoredSensor(Constants.currentUserAsDeviceSettingsForAS80, device)
                || isStoredSensor(Constants.currentUserAsDeviceSettingsForAS81, device)) {
            mBluetoothLeApi.forceConnect(device);
        }
    }

    private static boolean isStoredSensor(com.obbetia.connect.healthmanager.core.json.ASDeviceSettings settings, BluetoothDevice device) {
        // Compares MAC addresses ignoring case; missing stored settings never match.
        return settings != null && device.getAddress().equalsIgnoreCase(settings.getMACAddress());
    }

    @Override
    public void onAsDeviceConnected(BluetoothDevice device) {
        // Paired by the AS80 screens (mode 1): the sensor's address is stored on the user's AS80/AS81 row.
        if (as80TransferMode == 1) {
            // The address goes onto the settings row of the device currently selected (AS80 or
            // AS81, through currentAsSettings); the true flag is passed to updateASDeviceSettings
            // unchanged.
            com.obbetia.connect.healthmanager.core.json.ASDeviceSettings settings = currentAsSettings();
            settings.setMACAddress(device.getAddress());
            new com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper(mContext).updateASDeviceSettings(settings, true);
        }
        // Both events are posted in every mode, after any address has been stored.
        post(new ActivitySensorConnectionStatus(true));
        post(new AS80DeviceConnectedSuccessfully());
    }

    @Override
    public void onScanningStopped() {
        log.debug(TAG + " onScanningStopped");
    }

    @Override
    public void onScanningStarted() {
        log.debug(TAG + " onScanningStarted");
    }

    @Override
    public void onASSettingsReadSuccessfully() {
        log.debug(TAG + " onASSettingsReadSuccessfully, AS80 mode " + as80TransferMode);
        // In mode 1 the user's first alarm is written; the sensor's confirmation ends the pairing.
        com.obbetia.connect.healthmanager.core.json.ASDeviceSettings settings = currentAsSettings();
        // Nothing is written outside mode 1 or when the user has no alarm, and only the first
        // alarm of the list is used.
        if (as80TransferMode == 1 && settings.getAlarm() != null && !settings.getAlarm().getAlarms().isEmpty()) {
            // The time is split at the colon into hours and minutes. For example, "07:30" sets
            // hour 7 and minute 30 on today's date, and the seconds keep their current value.
            String[] time = settings.getAlarm().getAlarms().get(0).getTime().split(":");
            Calendar alarm = Calendar.getInstance();
            alarm.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
            alarm.set(Calendar.MINUTE, Integer.parseInt(time[1]));
            // The alarm's status flag is passed with the time; didAlarmSetSuccessfully reports the
            // sensor's confirmation.
            mBluetoothLeApi.setAlaram(settings.getAlarm().isStatus(), alarm.getTime());
        }
    }

    private static com.obbetia.connect.healthmanager.core.json.ASDeviceSettings currentAsSettings() {
        // The AS81 id selects the AS81 settings; any other value, AS80 included, gives the AS80
        // settings.
        return Constants.currentActivityDeviceId == Enumeration.Device.AS81.getValue()
                ? Constants.currentUserAsDeviceSettingsForAS81 : Constants.currentUserAsDeviceSettingsForAS80;
    }

    // *************************** BleScaleCallbacks ******************************* //

    @Override
    public void onIncomingData(byte incomingData, int byteCount) {
    }

    /**
     * Trusted names and addresses are not kept here; updateTrustedList and didConnect ask
     * BleUtilities instead.
     */
    @Override
    public void didGetTrustedListOfNames(String[] names, String[] addresses, int trustedCount) {
    }

    /**
     * The info of the user last asked for (getUserInfo) is kept on that user of
     * BF800DeviceConfiguration; the next user without it is asked for, and once the last one's info
     * is in, AllInfoReceived is posted.
     */
    @Override
    public void didGetUserInfoOfInitials(String name, int[] birthDate, int height, char sex, int activityLevel, int userIndex) {
        // Without the BF800 configuration there is no user list to fill, and nothing is posted.
        if (Constants.BF800DeviceConfiguration == null) {
            return;
        }
        DeviceClientDetails next = null;
        // Example: users A, B and C, with only A holding a birth date and B just asked for. B is
        // filled and C becomes next and is asked for. C's reply then finds no empty user and posts
        // AllInfoReceived.
        for (DeviceClientDetails user : Constants.BF800DeviceConfiguration.getUsersOnDevices()) {
            if (user.getUuid() == userInfoUuid) {
                Calendar dob = Calendar.getInstance();
                // clear() drops the current time of day, so the stored date is midnight with zero
                // milliseconds.
                dob.clear();
                // birthDate holds year, month counted from 1, and day; Calendar months start at 0,
                // hence the minus one.
                dob.set(birthDate[0], birthDate[1] - 1, birthDate[2]);
                user.setDob(Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS.format(dob.getTime()));
                user.setHeight(height);
                user.setGender(sex);
                user.setActivityLevel(activityLevel);
            } else if (next == null && (user.getDob() == null || user.getDob().equals(""))) {
                next = user;
            }
        }
        if (next != null) {
            getUserInfo(next.getUuid());
        } else {
            post(new AllInfoReceived());
        }
    }

    /**
     * ScaleUtilities passes whether the weight is still changing; a settled weight is the fixed one.
     */
    @Override
    public void didGetLiveWeight(double weight, boolean unstable) {
        // The event takes the opposite flag, true once the weight has settled.
        post(new GetLiveWeight(weight, !unstable));
    }

    /**
     * A finished measurement: stored for the current user when the scale assigned it to the
     * user's UUID; otherwise the scale keeps it as an unknown measurement.
     */
    @Override
    public void didFinishMeasurementOnTimestamp(long timestamp, double weight, int impedance, float bmi, float bodyFatPercent, float waterPercent,
                                                float musclePercent, float boneKgs, int bmr, int amr, long uuid, int status) {
        // UUID 0 never counts as the current user. When no current BF800 user is set, any other
        // UUID does (isCurrentUser).
        if (uuid != 0 && isCurrentUser(uuid)) {
            insertScaleMeasurement(timestamp, weight, impedance, bmi, bodyFatPercent, waterPercent, musclePercent, boneKgs, bmr, amr);
            post(new MeasurementCompleted());
        } else {
            // Any measurement not stored here goes to the screens with its UUID, 0 included.
            post(new UnknownMeasurementsReceived(uuid));
        }
    }

    @Override
    public void updateConnectedDeviceRSSI(String name, int rssi) {
    }

    @Override
    public void connectionStatus(String device, String address, int status) {
        // Only STATUS_CONNECTION_COMPLETED counts as connected. Every other status reports
        // disconnected without touching isScaleConnected.
        post(new ScaleConnectionStatus(status == BleConstants.STATUS_CONNECTION_COMPLETED));
    }

    @Override
    public void applyDisconnect() {
        scaleDisconnected();
    }

    @Override
    public void didGetRemoteTimeStamp(long timestamp) {
    }

    /**
     * Called by BluetoothLeApi's scan with (device, trusted, measurement bit, user bit, number of
     * unknown measurements, pairing bit, RSSI).
     */
    @Override
    public void scaleFoundWithname(BluetoothDevice device, boolean trusted, boolean measurementExists, boolean userExists, int unknownMeasurements,
                                   boolean pairingBit, int rssi) {
        DeviceClientRelationship scale = null;
        // Scales are matched by MAC address ignoring case, and the first match wins.
        for (DeviceClientRelationship known : allScaleList) {
            if (known != null && known.getUdid() != null && known.getUdid().equalsIgnoreCase(device.getAddress())) {
                scale = known;
                break;
            }
        }
        if (scale == null) {
            // A scale seen for the first time is listed too; the screens connect the trusted
            // ones in range and drop the others once they are no longer seen.
            scale = new DeviceClientRelationship();
            scale.setUdid(device.getAddress());
            scale.setDeviceName(device.getName());
            scale.setDeviceId(deviceId(device));
            allScaleList.add(scale);
        }
        if (scale != null) {
            // The flags of this advertisement replace the older ones; lastFoundTime records this
            // sighting in milliseconds.
            scale.setInRange(true);
            scale.setRssi(rssi);
            scale.setTrusted(trusted);
            scale.setPairingBit(pairingBit);
            scale.setMeasurementExists(measurementExists);
            scale.setUserExists(userExists);
            scale.setUnknownMeasurementCounts(unknownMeasurements);
            scale.setLastFoundTime(System.currentTimeMillis());
            scale.setBluetoothDevice(device);
        }
        // Mode 1 reports every scale by model, and the trusted ones once more for the settings
        // list.
        if (scaleDataTransferMode == 1) {
            if (isNamed(device, "BF800")) {
                post(new BF800ScaleFound());
            } else if (isNamed(device, "GS485")) {
                post(new GS485ScaleFound(device.getName()));
            } else {
                post(new BF700ScaleFound());
            }
            if (trusted) {
                post(new ScaleDeviceFoundForSettings());
            }
        } else if (scaleDataTransferMode == 0 && trusted && !pairingBit) {
            // With a scale already connected, the new one is only announced; otherwise the library
            // is asked to connect it.
            if (isScaleConnected) {
                post(new AnotherScaleFound(device));
            } else {
                mBluetoothLeApi.forceConnect(device);
            }
        }
    }

    @Override
    public void didGetScaleStatusWithBatteryLevel(float battery, float temperature, float resistance, int streamStatus, boolean adcStatus,
                                                  boolean clockInitialized, boolean calibrated, float corrupted) {
        // The readings are not passed on; the event only tells that the status arrived.
        post(new GetScaleWithBatteryLevel());
    }

    @Override
    public void didAssignMeasurementFromtimeStamp(long timestamp, double weight, int impedance, float bmi, float bodyFatPercent, float waterPercent,
                                                  float musclePercent, float boneKgs, int bmr, int amr) {
        // Uses the same duplicate check as other measurements. A duplicate is dropped silently,
        // but the event is still posted.
        insertScaleMeasurement(timestamp, weight, impedance, bmi, bodyFatPercent, waterPercent, musclePercent, boneKgs, bmr, amr);
        // Echoes the time stamp as the unknown-measurement screen sent it (the int of its milliseconds).
        post(new MeasurementReceived((int) timestamp));
    }

    @Override
    public void didGetTxPower(int txPower) {
    }

    @Override
    public void didGetSlowAdvertisementInterval(int slowAdvertisementInternal) {
    }

    @Override
    public void didGetModuleVersion(float moduleVersion) {
        post(new ModuleVersionReceived(moduleVersion));
    }

    @Override
    public void pairingCompletedForScale(String name, String address, int status) {
        log.debug(TAG + " pairingCompletedForScale : " + name + " " + address + " status " + status);
    }

    @Override
    public void didGetUnknownMeasurementsIDs(int[] measurementID, long[] timestamp, double[] weight, int[] impedance, int measurementCount) {
        // Without the BF800 configuration the IDs are dropped, but the count is still posted.
        if (Constants.BF800DeviceConfiguration != null) {
            // Kept where the unknown-measurement screens read them.
            List<ScaleMeasurement> measurements = new ArrayList<>();
            // measurementCount bounds the loop, so the four arrays must hold at least that many
            // entries; a null ID array gives an empty list.
            for (int i = 0; measurementID != null && i < measurementCount; i++) {
                ScaleMeasurement measurement = new ScaleMeasurement();
                measurement.setScaleMeasurementID(measurementID[i]);
                measurement.setMeasurementTimeStamp(timestamp[i]);
                // The weight is narrowed from double to float for ScaleMeasurement.
                measurement.setWeightKg((float) weight[i]);
                measurement.setImpedances(impedance[i]);
                measurements.add(measurement);
            }
            // Replaces the previous list, so deleted or assigned measurements disappear on the
            // next read.
            Constants.BF800DeviceConfiguration.setUnknownMeasurements(measurements);
        }
        post(new UnknownMeasurementReceived(measurementCount));
    }

    @Override
    public void didDisconnect(String name, String address, int status) {
        scaleDisconnected();
    }

    /**
     * Acknowledge codes of the scale commands: 0x30 check user (0 = exists), 0x31 create user,
     * 0x32 delete user, 0x35 update user, 0x49 delete unknown measurement.
     */
    @Override
    public void scaleAcknowledgedCommand(int command, int acknowledgeCode) {
        // Commands not listed fall through to default and post nothing.
        switch (command) {
            case 0x30:
                // For the check-user command any non-zero code means the user is missing; 0 posts
                // nothing.
                if (acknowledgeCode != 0) {
                    post(new UserNotFoundOnScale());
                }
                break;
            case 0x31:
                // Create and update pass the acknowledge code with the event unchanged; delete
                // posts no code.
                post(new UserCreated(acknowledgeCode));
                break;
            case 0x32:
                post(new UserDeleted());
                break;
            case 0x35:
                post(new UserUpdated(acknowledgeCode));
                break;
            case 0x49:
                post(new UnknownMeasurementDeleted());
                break;
            default:
                break;
        }
    }

    /**
     * Acknowledges of library-level commands are ignored.
     */
    @Override
    public void apiAcknowledgedCommand(int command, int acknowledgeCode) {
    }

    @Override
    public void didGetScaleSleepWithStatus(boolean sleep) {
    }

    /**
     * The stored measurements of the current user: each one is kept unless the same weight at the
     * same time is already there.
     */
    @Override
    public void didGetUserMeasurementsTimeStamps(long[] timestamps, double[] weights, int[] impedances, float[] bmis, float[] bodyFatPercents,
                                                 float[] waterPercents, float[] muscle, float[] bone, int[] bmrs, int[] amrs, int measurementCount) {
        int inserted = 0;
        // Each returned measurement goes through insertScaleMeasurement, and only those not
        // already stored are counted.
        for (int i = 0; i < measurementCount; i++) {
            if (insertScaleMeasurement(timestamps[i], weights[i], impedances[i], bmis[i], bodyFatPercents[i], waterPercents[i], muscle[i], bone[i], bmrs[i], amrs[i])) {
                inserted++;
            }
        }
        // The event carries whether anything new was stored and how many. For example, 5 sent with
        // 2 already known gives (true, 3).
        post(new MeasurementReceived(inserted > 0, inserted));
    }

    @Override
    public void didGetUUIDsListOfUsers(long[] uuids, String[] userName, int numberOfUsers, int maximumUsers) {
        // Set before anything else, so the resend task of getUsersList stops at its next run even
        // when the configuration is missing.
        IsUserListReceived = true;
        if (Constants.BF800DeviceConfiguration != null) {
            // The scale's users, as the screens list them; the current user's one is the selected.
            List<DeviceClientDetails> users = new ArrayList<>();
            // A null UUID array yields an empty list; names are trimmed, and a null name becomes
            // empty.
            for (int i = 0; uuids != null && i < numberOfUsers; i++) {
                DeviceClientDetails user = new DeviceClientDetails();
                user.setUuid(uuids[i]);
                user.setInitial(userName[i] != null ? userName[i].trim() : "");
                // Selected when its UUID equals that of the current BF800 user.
                user.setIsSelected(Constants.currentBF800User != null && Constants.currentBF800User.getUuid() == uuids[i]);
                users.add(user);
            }
            // Replaces the list object, so birth dates that didGetUserInfoOfInitials stored on the
            // earlier list are not carried over.
            Constants.BF800DeviceConfiguration.setUsersOnDevices(users);
        }
        // Posted after the list is set, so subscribers read the new users.
        post(new GetUsersList());
        if (Constants.currentBF800User != null) {
            boolean found = false;
            // The check runs over the whole array length rather than numberOfUsers; a null array
            // counts as not found.
            for (int i = 0; uuids != null && i < uuids.length; i++) {
                if (uuids[i] == Constants.currentBF800User.getUuid()) {
                    found = true;
                }
            }
            if (!found) {
                post(new UserNotFoundOnScale());
            }
        }
    }

    @Override
    public void didGetUserWithStatus(int userId, long userUuid, double userWeight, float userStatus) {
    }

    @Override
    public void didConnect(String deviceName, String macAddress, int scaleType) {
        // The scale is marked connected for scaleFoundWithname before any event goes out.
        isScaleConnected = true;
        int unknownMeasurements = 0;
        // Takes the unknown-measurement count from the last advertisement of the scale with this
        // address; the last matching entry wins, and the count is 0 if none matches.
        for (DeviceClientRelationship scale : allScaleList) {
            if (scale != null && scale.getUdid() != null && scale.getUdid().equalsIgnoreCase(macAddress)) {
                unknownMeasurements = scale.getUnknownMeasurementCounts();
            }
        }
        post(new ScaleConnectionStatus(true));
        post(new BF800ConnectionCompleted(unknownMeasurements));
        // The settings screens (mode 1) wait for the users of a paired scale.
        if (scaleDataTransferMode == 1 && BleUtilities.isTrustedDevice(mContext, deviceName, macAddress)) {
            // getUsersList also starts the resend timer, which runs until the users arrive.
            getUsersList();
        }
    }

    @Override
    public void scanTimeOut() {
        log.debug(TAG + " scanTimeOut");
    }

    // *************************** Glucose, pulse oximeter, BP, thermometer ******************************* //

    /**
     * BluetoothLeApi passes the name of the bonded meter.
     */
    @Override
    public void onGlucoseDeviceBonded(String deviceName) {
        // A name containing GL49 in any case gives the GL49 event; any other name, or null, is
        // treated as a GL50.
        if (deviceName != null && deviceName.toUpperCase(Locale.US).contains("GL49")) {
            post(new GL49DeviceBonded());
        } else {
            post(new GL50DeviceBonded());
        }
    }

    @Override
    public void onGlucoseMeasurementCountReceived(int totalReadValue) {
        log.debug(TAG + " onGlucoseMeasurementCountReceived : " + totalReadValue);
    }

    /**
     * BluetoothLeApi passes the serial number it read from the meter, then the device name (and
     * calls again when no record followed the request). The records are requested next: a GL49
     * sends those after the last one stored for its serial number, otherwise all of them (the
     * GL50 transfer is stored with the duplicate check, onGlucoseDataTransferCompleted).
     */
    @Override
    public void onReadGL50SerialNumber(String serialNumber, String deviceName) {
        gl50SerialNumber = serialNumber;
        // Only a device named exactly GL49 (in any case) has its last stored record looked up;
        // other names start from the first record.
        com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements last = "GL49".equalsIgnoreCase(deviceName)
                ? new GlucoseDataHelper(mContext).getGlucoseDataForGl49Device(serialNumber) : null;
        if (last != null) {
            // Example: the last stored GL49 record has sequence 41, so records from 42 on are
            // asked for.
            mBluetoothLeApi.getAllRecordsStartFromSequence(last.getSequenceNumber() + 1);
        } else {
            mBluetoothLeApi.getAllRecords();
        }
    }

    /**
     * The records of the transfer, each with the meal marking of its context record (same
     * sequence number), are stored through BleGlucoseData.
     */
    @Override
    public void onGlucoseDataTransferCompleted(BluetoothDevice device, boolean isResponse, HashMap<Integer, GlucoseMeasurements> measurements,
                                               HashMap<Integer, Integer> contexts, boolean dataTransferSuccessfully) {
        int inserted = 0;
        // An empty or null transfer stores nothing, but the completion event still goes out with
        // 0.
        if (measurements != null && !measurements.isEmpty()) {
            ArrayList<GlucoseMeasurements> list = new ArrayList<>();
            for (Map.Entry<Integer, GlucoseMeasurements> entry : measurements.entrySet()) {
                GlucoseMeasurements measurement = entry.getValue();
                // A reading and its context share the map key, the sequence number; a reading
                // without context keeps its marking.
                if (contexts != null && contexts.containsKey(entry.getKey())) {
                    measurement.setMarking(contexts.get(entry.getKey()));
                }
                // Each reading is tagged with the logged-in user before it is stored.
                measurement.setUserId(Constants.USER_ID);
                list.add(measurement);
            }
            // The first record in the list gives the serial number for all of them;
            // gl50SerialNumber fills in when that record has none.
            String serialNumber = list.get(0).getSerialNumber() != null ? list.get(0).getSerialNumber() : gl50SerialNumber;
            if (isNamed(device, "GL49")) {
                // the GL49 sent only the records after the last stored one (onReadGL50SerialNumber)
                int before = Constants.totalGlucoseInsertedRecords;
                new GlucoseDataHelper(mContext).insertGlucoseMeasurementFromGL49(list);
                // The GL49 helper returns no count, so the count is the rise of the global total:
                // 10 before and 13 after gives 3.
                inserted = Constants.totalGlucoseInsertedRecords - before;
            } else {
                // The true flag is passed to the GL50 insert unchanged; the result is the number
                // of new records.
                inserted = new BleGlucoseData(mContext).insertGlucoseMeasurementsFromGL50(list, serialNumber, true);
            }
            // Both maps are emptied after storing, like the lists of the other devices.
            measurements.clear();
            if (contexts != null) {
                contexts.clear();
            }
        }
        if (isNamed(device, "GL49")) {
            post(new GL49TransferCompleted(inserted));
        } else {
            post(new GL50TransferCompleted(inserted));
        }
    }

    @Override
    public void onPulseOximeterDeviceBonded() {
        post(new Po60DeviceBonded());
    }

    @Override
    public void onBloodPressureDeviecBonded() {
        post(new BloodPressureDeviceBonded());
    }

    @Override
    public void onTemperatureDeviceBonded() {
        post(new TemperatureDeviceBonded());
    }

    // *************************** AS80 activity sensor ******************************* //

    /**
     * Today's counts arrive first (the number of step days and of sleep samples the sensor
     * holds); in every mode the screens set (0, and 1 while the AS80 screens are open) the step
     * history is read next, then the nights.
     */
    @Override
    public void didGetActivityDataForToday(byte[] data, int noOfStep, int noOfSleep) {
        // Today's counts set up the step transfer, and the row counter restarts at 0 for it.
        as80StepDays = noOfStep;
        as80StepRows = 0;
        as80SleepSamples = noOfSleep;
        // Posted before the step read is requested.
        post(new ASServiceDataTransferStarted());
        mBluetoothLeApi.getStepData();
    }

    /**
     * The nights as ActivitySensorUtilities decodes them (per night, one sample per 10 minutes,
     * its value a SleepType) are counted into minutes of deep and light sleep and awake and
     * stored through the sleep import the trackers share.
     */
    @Override
    public void didGetSleepMeasurements(Map<String, Map<String, Integer>> sleepMeasurement) {
        // The identity mapping passes the decoded sleep values to the shared import unchanged.
        Utilities.didGetSleepSamples(mContext, sleepMeasurement, stage -> stage, log);
        post(new ASServiceDataTransferCompleted());
    }

    /**
     * BluetoothLeApi reads the step days 0 (today) to noOfStep, one row of the table per
     * notification; once the last row is in, the days are stored and the nights are read.
     */
    @Override
    public void didGetStepData(byte[][] dataHistory) {
        // Example: noOfStep 3 gives 4 days (0 to 3). Calls 1 to 3 return early, and the fourth
        // carries the full table and is parsed.
        if (++as80StepRows <= as80StepDays) {
            return;
        }
        // The table of the last call is parsed for as80StepDays + 1 days under the id of the
        // selected device.
        Utilities.parseAS80Data(dataHistory, as80StepDays + 1, Constants.currentActivityDeviceId, mContext);
        // Sleep is read only when today's data reported samples; otherwise the transfer ends here.
        if (as80SleepSamples > 0) {
            mBluetoothLeApi.getSleepData();
        } else {
            post(new ASServiceDataTransferCompleted());
        }
    }

    @Override
    public void onStartReadingSleepData() {
        log.debug(TAG + " onStartReadingSleepData");
    }

    @Override
    public void onUpdateSleepDataTransferDetails(float percent) {
        log.debug(TAG + " onUpdateSleepDataTransferDetails : " + percent);
    }

    @Override
    public void didSettingWrittenSuccessfully() {
        post(new AS80UserSettingSetSuccessfully());
    }

    @Override
    public void didAlarmSetSuccessfully() {
        post(new AlarmSetSuccessfully());
    }

    // *************************** ECG (BM93, BM96) ******************************* //

    @Override
    public void onECGDeviceFound(BluetoothDevice device, int rssi, List<AdvertisementRecord> scanRecord) {
        log.debug(TAG + " onECGDeviceFound : " + device.getAddress());
        // Connected when it matches a paired ECG device or the staged BM93/BM96 configuration.
        connectIfPairingOrPaired(device, Constants.BM93DeviceConfiguration, Constants.BM96DeviceConfiguration);
    }

    @Override
    public void onECGDeviceConnected(BluetoothDevice device) {
        // The device name goes with the event as it is, even when it is null.
        post(new ECGDeviceConnected(device.getName()));
    }

    /**
     * The device has taken the time; BluetoothLeApi passes whether the data are wanted (first
     * flag). Then the records of the user chosen in the device's settings are asked for.
     */
    @Override
    public void onECGDeviceTimeWrite(BluetoothDevice device, boolean isResetSuccess, boolean isReadSuccess) {
        // The transfer is marked as running even when no data are requested.
        post(new ECGDeviceTransfer(true));
        if (isResetSuccess && isNamed(device, "BM93")) {
            // The user's UUID is narrowed to int, and without a selected user 0 is requested;
            // isReadSuccess is not consulted.
            mBluetoothLeApi.getECGBM93UserData((int) (Constants.currentBM93User != null ? Constants.currentBM93User.getUuid() : 0));
        } else if (isResetSuccess) {
            // Any device not named BM93 is served as a BM96.
            mBluetoothLeApi.getECGBM96UserData((int) (Constants.currentBM96User != null ? Constants.currentBM96User.getUuid() : 0));
        }
    }

    /**
     * Every header read from the device goes on to the download.
     */
    @Override
    public void onECGDuplicateCheck(BluetoothDevice device, ArrayList<ECGHeaderStructure> headers) {
        // No header is filtered here: all of them go back to the library as non-duplicates, as
        // BM93 or else BM96 by name.
        mBluetoothLeApi.setNonDuplicate(isNamed(device, "BM93") ? Enumeration.Device.BM93 : Enumeration.Device.BM96, headers);
    }

    @Override
    public void onECGDeviceTransferFinish(BluetoothDevice device, ArrayList<ECGHeaderStructure> bloodPressureHeaders,
                                          ArrayList<ECGHeaderStructure> ecgHeaders, boolean bonded) {
        // Both end paths share ecgDisconnected: false marks a finished transfer on a device still
        // connected, true a disconnect.
        ecgDisconnected(device, bloodPressureHeaders, ecgHeaders, false);
    }

    /**
     * Asked with the connection state when the device has connected (the transfer question), with
     * false once its records are listed (the download of their ECG data).
     */
    @Override
    public void showDownloadECGPopUP(ECGUtilities ecgUtilities, boolean status) {
        // The status is inverted before it reaches the event.
        post(new ShowPopUP(ecgUtilities, !status));
    }

    @Override
    public void onECGDeviceDisconnected(BluetoothDevice device, ArrayList<ECGHeaderStructure> bloodPressureHeaders, ArrayList<ECGHeaderStructure> ecgHeaders) {
        ecgDisconnected(device, bloodPressureHeaders, ecgHeaders, true);
    }

    @Override
    public void onECGDeviceBonded() {
        post(new ECGDeviceBonded());
    }

    private void ecgDisconnected(BluetoothDevice device, ArrayList<ECGHeaderStructure> bloodPressureHeaders, ArrayList<ECGHeaderStructure> ecgHeaders,
                                 boolean disconnected) {
        // The id comes from the device name and is 0 when the device has none.
        int id = deviceId(device);
        ECGDataHelper ecgDataHelper = new ECGDataHelper(mContext);
        // Blood pressure and ECG headers both go through insertBM93ECGParseData, for a BM96 as
        // well; an empty or null list counts 0.
        int bpInserted = bloodPressureHeaders != null && !bloodPressureHeaders.isEmpty() ? ecgDataHelper.insertBM93ECGParseData(new ArrayList<>(bloodPressureHeaders), id) : 0;
        int ecgInserted = ecgHeaders != null && !ecgHeaders.isEmpty() ? ecgDataHelper.insertBM93ECGParseData(new ArrayList<>(ecgHeaders), id) : 0;
        // The library's lists are emptied once stored, since the helper worked on copies.
        if (bloodPressureHeaders != null) {
            bloodPressureHeaders.clear();
        }
        if (ecgHeaders != null) {
            ecgHeaders.clear();
        }
        // The transfer is marked ended before the counts are reported.
        post(new ECGDeviceTransfer(false));
        post(new ECGDeviceDisconnected(disconnected, device != null ? device.getName() : null, bpInserted, ecgInserted));
    }

    // *************************** helpers ******************************* //

    private void scaleDisconnected() {
        // Every scale, not only the connected one, is marked out of range until its next
        // advertisement.
        isScaleConnected = false;
        for (DeviceClientRelationship scale : allScaleList) {
            if (scale != null) {
                scale.setInRange(false);
            }
        }
        // The same three events are posted for every kind of scale disconnect.
        post(new ScaleConnectionStatus(false));
        post(new DeviceDisconnected());
        post(new Bf800DeviceDisconnected());
    }

    private static boolean isNamed(BluetoothDevice device, String model) {
        // model must be given in uppercase, since only the device name is uppercased; a missing
        // device or name never matches.
        return device != null && device.getName() != null && device.getName().toUpperCase(Locale.US).contains(model);
    }

    /**
     * The model number of Enumeration.Device whose name the device name holds, 0 when none does.
     */
    private static int deviceId(BluetoothDevice device) {
        return device != null ? deviceId(device.getName()) : 0;
    }

    private static int deviceId(String deviceName) {
        if (deviceName == null) {
            return 0;
        }
        // Only spaces are removed, so "GL50 evo" becomes GL50EVO.
        String name = deviceName.toUpperCase(Locale.US).replace(" ", "");
        int id = 0;
        int matched = 0;
        for (Enumeration.Device model : Enumeration.Device.values()) {
            String modelName = model.name().toUpperCase(Locale.US);
            // The longest contained model name wins, so a model whose name holds another model's
            // name beats it; on a tie the earlier constant is kept.
            if (name.contains(modelName) && modelName.length() > matched) {
                id = model.getValue();
                matched = modelName.length();
            }
        }
        return id;
    }

    private boolean isCurrentUser(long uuid) {
        // With no current BF800 user set, every UUID counts as current.
        return Constants.currentBF800User == null || Constants.currentBF800User.getUuid() == uuid;
    }

    /**
     * One scale measurement of the current user into ScaleMeasurements, unless the same weight at
     * the same minute is stored already. Returns whether it was stored.
     */
    private boolean insertScaleMeasurement(long timestamp, double weightKg, int impedance, float bmi, float bodyFatPercent, float waterPercent,
                                           float musclePercent, float boneKg, int bmr, int amr) {
        Date date = new Date(timestamp);
        // Date and time are formatted in the phone's default locale and time zone.
        String measurementDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
        String measurementTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
        // Pounds are rounded to one decimal: 70 kg gives 154.3234, times 10 rounds to 1543, so
        // 154.3.
        double weightPound = Math.round(weightKg * 2.20462 * 10) / 10.0;
        GewichtDataHelper gewichtDataHelper = new GewichtDataHelper(mContext);
        // The duplicate check uses the date, the time to the second and both weights; any match
        // skips the insert.
        if (gewichtDataHelper.checkForDuplicateByUserId(Constants.USER_ID, measurementDate, measurementTime, weightKg, weightPound) > 0) {
            return false;
        }
        // createdDate is formatted before the zone is set, so it is local time, while GlobalTime
        // below is UTC.
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        String createdDate = isoFormat.format(new Date());
        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("MeasurementDate", measurementDate);
        values.put("MeasurementTime", measurementTime);
        values.put("UpdatedDate", measurementTime);
        values.put("WeightKg", weightKg);
        values.put("WeightPound", weightPound);
        // Body composition values of 0 or less leave their columns out; BMI, BMR, AMR and
        // impedance are always written.
        if (bodyFatPercent > 0) {
            values.put("BodyFatPct", bodyFatPercent);
        }
        if (waterPercent > 0) {
            values.put("WaterPct", waterPercent);
        }
        if (musclePercent > 0) {
            values.put("MusclePct", musclePercent);
        }
        if (boneKg > 0) {
            values.put("BoneMassKg", boneKg);
            values.put("BoneMassPound", Math.round(boneKg * 2.20462 * 10) / 10.0);
        }
        values.put("BMI", bmi);
        values.put("BMRKCal", bmr);
        values.put("AMRKCal", amr);
        values.put("Impedance", impedance);
        // The device id comes from the library's connected device name, not from any scale passed
        // to this method.
        values.put("DeviceId", deviceId(BleConstants.connectedDeviceName));
        values.put("CreatedDate", createdDate);
        values.put("GlobalTime", isoFormat.format(new Date()));
        values.put("IncludeInGraph", true);
        values.put("IsAddedManually", false);
        values.put("IsUpdatedManually", false);
        // The helper's result is returned as the answer to whether the measurement was stored.
        return gewichtDataHelper.insertScaleMeasurementRecord(values);
    }
}
