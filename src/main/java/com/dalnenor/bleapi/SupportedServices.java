/*
 * Maps Bluetooth LE service and characteristic UUID strings to readable names, and exposes those
 * UUIDs as constants that other code can use when it addresses a device. A static initializer
 * fills one private HashMap when the class loads, and lookup then reads from it without changing
 * it. Several constants share the same UUID text, so the order of the put calls decides which name
 * a shared UUID resolves to: the last put for a key wins. Lookups match keys exactly with
 * String.equals, so letter case in the query must match the case used in the constant.
 */
package com.dalnenor.bleapi;

import java.util.HashMap;

/**
 * Declared abstract and holding only static members, so it is used only through its class name and
 * never as an instance.
 */
public abstract class SupportedServices {

    /**
     * Most UUIDs here follow the Bluetooth base UUID pattern 0000xxxx-0000-1000-8000-00805f9b34fb,
     * where the four hex digits xxxx are the 16-bit short id; 1810 here, as the map label for the
     * feature characteristic does with 0x2a49.
     */
    public static final String BLOOD_PRESSURE_SERVICE_UUID = "00001810-0000-1000-8000-00805f9b34fb";
    public static final String GLUCOSE_SERVICE_UUID = "00001808-0000-1000-8000-00805f9b34fb";
    public static final String CHARACTERISTIC_GLUCOSE_MEASUREMENT_UUID = "00002a18-0000-1000-8000-00805f9b34fb";
    public static final String CHARACTERISTIC_GLUCOSE_MEASUREMENT_CONTEXT_UUID = "00002a34-0000-1000-8000-00805f9b34fb";
    public static final String CHARACTERISTIC_GLUCOSE_RECORD_ACCESS_CONTROL_UUID = "00002a52-0000-1000-8000-00805f9b34fb";
    public static final String CHARACTERISTIC_GLUCOSE_FEATURE_UUID = "00002a51-0000-1000-8000-00805f9b34fb";
    public static final String CHARACTERISTIC_GLUCOSE_DEVICE_INFO_SERIAL_NUMBER_UUID = "00002a25-0000-1000-8000-00805f9b34fb";
    /**
     * Holds the same text as SERVICE_DeviceInformation, so both constants name one map key, and
     * the later put for that key decides its label.
     */
    public static final String DEVICE_INFORMATION_SERVICE_UUID = "0000180a-0000-1000-8000-00805f9b34fb";
    /**
     * Same value as CHARACTERISITC_ManufacturerNameString, so "Manufacturer Characteristic" is
     * replaced in the map by "ManufacturerNameString" when the Device Information entries are
     * added later in the static block.
     */
    public static final String CHARACTERISTICS_MANUFACTURER_UUID = "00002a29-0000-1000-8000-00805f9b34fb";
    public static final String CHARACTERISTIC_BLOOD_PRESSURE_MEASUREMENT_UUID = "00002a35-0000-1000-8000-00805f9b34fb";
    public static final String CHARACTERISTIC_BLOOD_PRESSURE_FEATURE_UUID = "00002a49-0000-1000-8000-00805f9b34fb";
    /**
     * The scale constants keep the base UUID suffix but use short ids ffe0 to ffe2 and b1e0 to
     * b1e4; the map labels for them repeat the short id after "0x".
     */
    public static final String SCALE_SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static final String SCALE_CHARACTERISTIC_UUID_1 = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static final String SCALE_CHARACTERISTIC_UUID_2 = "0000ffe2-0000-1000-8000-00805f9b34fb";
    /**
     * Same text as SERVICE_CurrentTime, so lookup for this UUID returns "CurrentTime", which is
     * put later, not "Scale Time Service".
     */
    public static final String SCALE_TIME_SERVICE_UUID = "00001805-0000-1000-8000-00805f9b34fb";
    public static final String SCALE_TIME_CHARACTERISTIC_UUID_1 = "0000b1e3-0000-1000-8000-00805f9b34fb";
    public static final String SCALE_TIME_CHARACTERISTIC_UUID_2 = "0000b1e4-0000-1000-8000-00805f9b34fb";
    public static final String SCALE_IMMEDIATE_ALERT_SERVICE_UUID = "00001802-0000-1000-8000-00805f9b34fb";
    public static final String SCALE_IMMEDIATE_ALERT_CHARACTERISTIC = "0000b1e0-0000-1000-8000-00805f9b34fb";
    public static final String TEMPERATURE_SERIVCE_UUID = "00001809-0000-1000-8000-00805f9b34fb";
    public static final String TEMPERATURE_CHARACTERISTIC_UUID_NOTIFY = "00002a1c-0000-1000-8000-00805f9b34fb";
    public static final String PULSE_OXIMETER_SERIVCE_UUID = "0000ff12-0000-1000-8000-00805f9b34fb";
    public static final String PULSE_OXIMETER_CHARACTERISTIC_UUID_WRITE = "0000ff01-0000-1000-8000-00805f9b34fb";
    public static final String PULSE_OXIMETER_CHARACTERISTIC_UUID_READ = "0000ff02-0000-1000-8000-00805f9b34fb";

    // AS95
    public static final String AS95_SERIVCE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    /**
     * The AS95 service UUID above is 0000fff0-..., the same text as SERVICE_CustomBF600 and
     * SERVICE_CustomSRBF788, so all three share one map key, and its final label is
     * "CustomSRBF788" because that put runs last.
     */
    public static final String AS95_CHARACTERISTIC_UUID_READ_WRITE = "0000fff6-0000-1000-8000-00805f9b34fb";
    public static final String AS95_CHARACTERISTIC_UUID_NOTIFY = "0000fff7-0000-1000-8000-00805f9b34fb";

    // AS87
    public static final String AS87_SERIVCE_UUID="D0A2FF00-B5CE-4E99-A40F-4B1E122D00D0";
    /**
     * Unlike the uppercase AS87 service UUID above, this one is lowercase and differs from it in
     * the middle groups, so the two are separate map keys; the static block puts this one as a
     * string literal with the same text, giving both keys the label "AS87 Service".
     */
    public static final String AS87_COMM_SERVICE_UUID="d0a2ff00-2996-d38b-e214-86515df5a1df";
    public static final String AS87_CHARACTERISTIC_UUID_NOTIFY="7905ff02-b5ce-4e99-a40f-4b1e122d00d0";;
    public static final String AS87_CHARACTERISTIC_UUID_NOTIFY1="7905ff04-b5ce-4e99-a40f-4b1e122d00d0";;
    public static final String AS87_CHARACTERISTIC_UUID_WRITE="7905ff01-b5ce-4e99-a40f-4b1e122d00d0";;
    public static final String AS87_CHARACTERISTIC_UUID_READ="7905ff03-b5ce-4e99-a40f-4b1e122d00d0";;

    /**
     * The activity UUIDs do not use the Bluetooth base suffix; the three share their own suffix
     * and differ only in the first group (fed0, fed1, fed2).
     */
    public static final String ACTIVITY_SERVICE_UUID = "0000fed0-494c-4f47-4943-544543480000";
    public static final String CHARACTERISTICS_ACTIVITY_HISTORY_UUID = "0000fed1-494c-4f47-4943-544543480000";
    public static final String CHARACTERISTICS_ACTIVITY_USERSETTING_UUID = "0000fed2-494c-4f47-4943-544543480000";

    // DM20
    public static final String DM20_CHARACTERISTIC_SETTINGS = "6AB9AAD1-AD5B-4F5F-9C29-5C7A7576E3F0";
    /**
     * The DM20 UUIDs are uppercase and are put into the map as they stand, so a lowercase query
     * for either returns the caller's default.
     */
    public static final String DM20_CHARACTERISTIC_MEASUREMENT = "6AB9AAD2-AD5B-4F5F-9C29-5C7A7576E3F0";

    // Notify Descriptor UUID
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    //AS99
    public static final String AS99_SERIVCE1_UUID="00006006-0000-1000-8000-00805f9b34fb";
    /**
     * The AS99 service UUIDs use short ids 6006 and 7006 inside the base pattern; the
     * characteristics below use 8001, 8002 and 8004.
     */
    public static final String AS99_SERIVCE2_UUID="00007006-0000-1000-8000-00805f9b34fb";
    public static final String AS99_CHARACTERISTIC1_UUID_WRITE="00008001-0000-1000-8000-00805f9b34fb";
    public static final String AS99_CHARACTERISTIC1_UUID_NOTIFY_WRITE="00008002-0000-1000-8000-00805f9b34fb";
    public static final String AS99_CHARACTERISTIC2_UUID_NOTIFY="00008004-0000-1000-8000-00805f9b34fb";
    /**
     * Uppercase 00002A37 and the lowercase 00002a37 of the ECG_BM93 heart rate constant are
     * different HashMap keys, so each keeps its own label:
     * "AS99_CHARACTERISTIC_HEART_RATE_UUID_NOTIFY" for this case and "ECG_BM93_READ_WRITE" for the
     * lowercase one.
     */
    public static final String AS99_CHARACTERISTIC_HEART_RATE_UUID_NOTIFY="00002A37-0000-1000-8000-00805f9b34fb";

    //ECG_BM93
    public static final String ECG_BM93_SERVICE="0000a000-0000-1000-8000-00805f9b34fb";
    public static final String ECG_BM93_CHARACTERISTIC_MEASUREMENT_NOTIFY="00002a36-0000-1000-8000-00805f9b34fb";
    public static final String ECG_BM93_CHARACTERISTIC_HEART_RATE_MEASUREMENT_NOTIFY_READ_WRITE="00002a37-0000-1000-8000-00805f9b34fb";

    // BM96
    public static final String ECG_BM96_UNKNOWN_SERVICE="6e800001-b5a3-f393-e0a9-e50e24dcca9e";
    /**
     * Like the AS87 and activity groups, the BM96 UUIDs share a non-base suffix and differ only in
     * the last digit of the first group.
     */
    public static final String ECG_BM96_UNKNOWN_CHARACTERISTIC_WRITE="6e800002-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String ECG_BM96_UNKNOWN_CHARACTERISTIC_NOTIFY="6e800004-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String ECG_BM96_UNKNOWN_CHARACTERISTIC_READ="6e800003-b5a3-f393-e0a9-e50e24dcca9e";


    /**
     * From here on the constants are package-private and not final; the static block reads each
     * value once when the class loads, so assigning a new value to one of these fields later does
     * not change the key already stored in the map.
     */
    static String SERVICE_WeightScale = "0000181d-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_WeightScaleFeature = "00002a9e-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_WeightScaleMeasurement = "00002a9d-0000-1000-8000-00805f9b34fb";

    static String SERVICE_BodyComposition = "0000181b-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_BodyCompositionFeature = "00002a9b-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_BodyCompositionMeasurement = "00002a9c-0000-1000-8000-00805f9b34fb";

    static String SERVICE_UserData = "0000181c-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_DateOfBirth = "00002a85-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_Gender = "00002a8c-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_Height = "00002a8e-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_DatabaseChangeIncrement = "00002a99-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_UserIndex = "00002a9a-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_UserControlPoint = "00002a9f-0000-1000-8000-00805f9b34fb";

    /**
     * SERVICE_CustomBF600 and SERVICE_CustomSRBF788 hold the same value, and so do their fff1 to
     * fff5 characteristics; since the SRBF788 puts run after the BF600 ones, lookup of
     * 0000fff2-... returns "CustomSRBF788_UserList".
     */
    static String SERVICE_CustomBF600 = "0000fff0-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_CustomBF600_ScaleSetting = "0000fff1-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_CustomBF600_UserList = "0000fff2-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_CustomBF600_ActivityLevel = "0000fff3-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_CustomBF600_TakeMeasurement = "0000fff4-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_CustomBF600_ReferWeightBf = "0000fff5-0000-1000-8000-00805f9b34fb";

    static String SERVICE_CustomSRBF788 = "0000fff0-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_CustomSRBF788_ScaleSetting = "0000fff1-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_CustomSRBF788_UserList = "0000fff2-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_CustomSRBF788_ActivityLevel = "0000fff3-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_CustomSRBF788_TakeMeasurement = "0000fff4-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_CustomSRBF788_ReferWeightBf = "0000fff5-0000-1000-8000-00805f9b34fb";

    static String SERVICE_CustomBF105 = "0000ffff-0000-1000-8000-00805f9b34fb";
    /**
     * The BF105 characteristics use short ids 0000 to 000c inside the base pattern; several BF720
     * constants further down reuse the same values.
     */
    static String CHARACTERISTIC_CustomBF105_ScaleSetting = "00000000-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_CustomBF105_UserList = "00000001-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_CustomBF105_Initials = "00000002-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_CustomBF105_TargetWeight = "00000003-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_CustomBF105_ActivityLevel = "00000004-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_CustomBF105_CopyUserMeasurementListFromMCU = "00000005-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_CustomBF105_TakeMeasurement = "00000006-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_CustomBF1000_TakeGuestMeasurement = "00000007-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_CustomBF105_Obbetia1 = "00000008-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_CustomBF1000_Obbetia2 = "00000009-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_CustomBF1000_Obbetia3 = "0000000a-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_CustomBF105_ReferWeightBf = "0000000b-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_CustomBF950_Pregnancy_Or_Tare = "0000000c-0000-1000-8000-00805f9b34fb";

    /**
     * These BF720 values repeat five BF105 characteristics, and the BF720 puts come last in the
     * static block, so for example 00000001-... resolves to "CustomBF720_UserList".
     * CHARACTERISTIC_CustomBF720_Initials is never put, so 00000002-... still returns
     * "CustomBF105_Initials".
     */
    static String CHARACTERISTIC_CustomBF720_ScaleSetting = "00000000-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_CustomBF720_UserList = "00000001-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_CustomBF720_Initials = "00000002-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_CustomBF720_ActivityLevel = "00000004-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_CustomBF720_TakeMeasurement = "00000006-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_CustomBF720_ReferWeightBf = "0000000b-0000-1000-8000-00805f9b34fb";

    /**
     * Same value as SCALE_TIME_SERVICE_UUID; its put comes later and sets the shared key's label
     * to "CurrentTime".
     */
    static String SERVICE_CurrentTime = "00001805-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_CurrentTime = "00002a2b-0000-1000-8000-00805f9b34fb";

    static String SERVICE_Battery = "0000180f-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISITC_BatteryLevel = "00002a19-0000-1000-8000-00805f9b34fb";

    /**
     * The Device Information constants reuse DEVICE_INFORMATION_SERVICE_UUID and
     * CHARACTERISTICS_MANUFACTURER_UUID, and their puts come later, which sets the shared keys'
     * final labels to "DeviceInformation" and "ManufacturerNameString".
     */
    static String SERVICE_DeviceInformation = "0000180a-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISITC_ManufacturerNameString = "00002a29-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISITC_ModelNumberString = "00002a24-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISITC_HardwareRevisionString = "00002a27-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_FirmwareRevisionString = "00002a26-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_SoftwareRevisionString = "00002a28-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISITC_SystemID = "00002a23-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_IEEE11073_20601 = "00002a2a-0000-1000-8000-00805f9b34fb";
    static String CHARACTERISTIC_PnP_ID = "00002a50-0000-1000-8000-00805f9b34fb";

    static String CHARACTERISTIC_CustomBF850_UserInitials = "0000fff6-0000-1000-8000-00805f9b34fb";

    /**
     * Key is the exact UUID text, value is the display label; private, written only by the static
     * initializer and afterwards only read by lookup. A put with a key already present replaces
     * the earlier label, so the order of the puts below is part of the result.
     */
    private static HashMap<String, String> supportedServices = new HashMap<>();

    static {
        // The labels for the manufacturer characteristic and the Device Information service set
        // here are both replaced further down by the Device Information entries that share their
        // keys.
        supportedServices.put(CHARACTERISTICS_MANUFACTURER_UUID, "Manufacturer Characteristic");

        supportedServices.put(DEVICE_INFORMATION_SERVICE_UUID, "Device Information Service");
        supportedServices.put(BLOOD_PRESSURE_SERVICE_UUID, "Blood Pressure Service");

        // The Blood Pressure labels include the short id so the two characteristics remain apart
        // in a readable list.
        supportedServices.put(CHARACTERISTIC_BLOOD_PRESSURE_MEASUREMENT_UUID, "Measurement Characteristic 0x2a35");
        supportedServices.put(CHARACTERISTIC_BLOOD_PRESSURE_FEATURE_UUID, "Feature Characteristic 0x2a49");


        // Scale service and characteristic keys (ffe0 to ffe2, b1e0 to b1e4) are unique, except
        // the time service, which shares its key with SERVICE_CurrentTime.
        supportedServices.put(SCALE_SERVICE_UUID, "Scale Service");
        supportedServices.put(SCALE_CHARACTERISTIC_UUID_1, "Scale Characteristic 0xffe1");
        supportedServices.put(SCALE_CHARACTERISTIC_UUID_2, "Scale Characteristic 0xffe2");

        // Overwritten later by the SERVICE_CurrentTime put, so this label is never returned by
        // lookup.
        supportedServices.put(SCALE_TIME_SERVICE_UUID, "Scale Time Service");
        supportedServices.put(SCALE_TIME_CHARACTERISTIC_UUID_1, "Scale Time Characteristic 0xb1e3");
        supportedServices.put(SCALE_TIME_CHARACTERISTIC_UUID_2, "Scale Time Characteristic 0xb1e4");

        supportedServices.put(SCALE_IMMEDIATE_ALERT_SERVICE_UUID, "Scale Immediate Alert Service");
        supportedServices.put(SCALE_IMMEDIATE_ALERT_CHARACTERISTIC, "Scale Immediate Characteristic 0xb1e0");

        supportedServices.put(ACTIVITY_SERVICE_UUID, "Activity Service");
        supportedServices.put(CHARACTERISTICS_ACTIVITY_HISTORY_UUID, "Activity History");
        supportedServices.put(CHARACTERISTICS_ACTIVITY_USERSETTING_UUID, "Activity Usersettings");

        // The glucose service and characteristic UUIDs are each distinct, so every label here is
        // what lookup returns.
        supportedServices.put(GLUCOSE_SERVICE_UUID, "Glucose Service");
        supportedServices.put(CHARACTERISTIC_GLUCOSE_MEASUREMENT_UUID, "Glucose Characterstic UUID");
        supportedServices.put(CHARACTERISTIC_GLUCOSE_MEASUREMENT_CONTEXT_UUID, "Glucose Characterstic Context UUID");
        supportedServices.put(CHARACTERISTIC_GLUCOSE_FEATURE_UUID, "Glucose Characterstic Feature UUID");
        // The concatenation forms one label, "Glucose Characterstic Record Access Control UUID",
        // with a single space between the two parts.
        supportedServices.put(CHARACTERISTIC_GLUCOSE_RECORD_ACCESS_CONTROL_UUID, "Glucose Characterstic " +
                "Record Access Control UUID");

        supportedServices.put(PULSE_OXIMETER_SERIVCE_UUID, "PulseOximeter Service");
        supportedServices.put(PULSE_OXIMETER_CHARACTERISTIC_UUID_WRITE, "PulseOximeter Characteristic write UUID");
        supportedServices.put(PULSE_OXIMETER_CHARACTERISTIC_UUID_READ, "PulseOximeter Characteristic read UUID");

        // First of three puts for 0000fff0-...; the BF600 and SRBF788 service puts below replace
        // it, leaving "CustomSRBF788" as the result.
        supportedServices.put(AS95_SERIVCE_UUID, "AS95 Service");
        // The labels end with a trailing space after the short id; callers that compare or display
        // them get that space too.
        supportedServices.put(AS95_CHARACTERISTIC_UUID_READ_WRITE, "AS95 Characteristic read-write UUID " +
                "fff6 ");
        supportedServices.put(AS95_CHARACTERISTIC_UUID_NOTIFY, "AS95 Characteristic notify UUID " +
                "fff7 ");

        // The Weight Scale, Body Composition and User Data UUIDs do not collide with any other
        // key, so these labels stay as written.
        supportedServices.put(SERVICE_WeightScale, "WeightScale");
        supportedServices.put(CHARACTERISTIC_WeightScaleFeature, "WeightScaleFeature");
        supportedServices.put(CHARACTERISTIC_WeightScaleMeasurement, "WeightScaleMeasurement");

        supportedServices.put(SERVICE_BodyComposition, "BodyComposition");
        supportedServices.put(CHARACTERISTIC_BodyCompositionFeature, "BodyCompositionFeature");
        supportedServices.put(CHARACTERISTIC_BodyCompositionMeasurement, "BodyCompositionMeasurement");

        supportedServices.put(SERVICE_UserData, "UserData");
        supportedServices.put(CHARACTERISTIC_DateOfBirth, "DateOfBirth");
        supportedServices.put(CHARACTERISTIC_Gender, "Gender");
        supportedServices.put(CHARACTERISTIC_Height, "Height");
        supportedServices.put(CHARACTERISTIC_DatabaseChangeIncrement, "DatabaseChangeIncrement");
        supportedServices.put(CHARACTERISTIC_UserIndex, "UserIndex");
        supportedServices.put(CHARACTERISTIC_UserControlPoint, "UserControlPoint");

        // Every key in this block is put again by the SRBF788 block that follows, so none of these
        // BF600 labels survives in the map.
        supportedServices.put(SERVICE_CustomBF600, "CustomBF600");
        supportedServices.put(CHARACTERISTIC_CustomBF600_ScaleSetting, "CustomBF600_ScaleSetting");
        supportedServices.put(CHARACTERISTIC_CustomBF600_UserList, "CustomBF600_UserList");
        supportedServices.put(CHARACTERISTIC_CustomBF600_ActivityLevel, "CustomBF600_ActivityLevel");
        supportedServices.put(CHARACTERISTIC_CustomBF600_TakeMeasurement, "CustomBF600_TakeMeasurement");
        supportedServices.put(CHARACTERISTIC_CustomBF600_ReferWeightBf, "CustomBF600_ReferWeightBf");

        supportedServices.put(SERVICE_CustomSRBF788, "CustomSRBF788");
        supportedServices.put(CHARACTERISTIC_CustomSRBF788_ScaleSetting, "CustomSRBF788_ScaleSetting");
        supportedServices.put(CHARACTERISTIC_CustomSRBF788_UserList, "CustomSRBF788_UserList");
        supportedServices.put(CHARACTERISTIC_CustomSRBF788_ActivityLevel, "CustomSRBF788_ActivityLevel");
        supportedServices.put(CHARACTERISTIC_CustomSRBF788_TakeMeasurement, "CustomSRBF788_TakeMeasurement");
        supportedServices.put(CHARACTERISTIC_CustomSRBF788_ReferWeightBf, "CustomSRBF788_ReferWeightBf");

        // Five of these BF105 keys are put again later by the BF720 block; only Initials,
        // TargetWeight, CopyUserMeasurementListFromMCU, TakeGuestMeasurement, Obbetia1 and the
        // Pregnancy_Or_Tare entry keep the labels given here.
        supportedServices.put(SERVICE_CustomBF105, "CustomBF105");
        supportedServices.put(CHARACTERISTIC_CustomBF105_ScaleSetting, "CustomBF105_ScaleSetting");
        supportedServices.put(CHARACTERISTIC_CustomBF105_UserList, "CustomBF105_UserList");
        supportedServices.put(CHARACTERISTIC_CustomBF105_Initials, "CustomBF105_Initials");
        supportedServices.put(CHARACTERISTIC_CustomBF105_TargetWeight, "CustomBF105_TargetWeight");
        supportedServices.put(CHARACTERISTIC_CustomBF105_ActivityLevel, "CustomBF105_ActivityLevel");
        supportedServices.put(CHARACTERISTIC_CustomBF105_CopyUserMeasurementListFromMCU, "CustomBF105_CopyUserMeasurementListFromMCU");
        supportedServices.put(CHARACTERISTIC_CustomBF105_TakeMeasurement, "CustomBF105_TakeMeasurement");
        supportedServices.put(CHARACTERISTIC_CustomBF1000_TakeGuestMeasurement, "CustomBF1000_TakeGuestMeasurement");
        supportedServices.put(CHARACTERISTIC_CustomBF105_Obbetia1, "CustomBF105_Obbetia1");
        supportedServices.put(CHARACTERISTIC_CustomBF105_ReferWeightBf, "CustomBF105_ReferWeightBf");
        // The label text here differs in style from the constant's name; lookup returns this text
        // as written.
        supportedServices.put(CHARACTERISTIC_CustomBF950_Pregnancy_Or_Tare, "Custom BF950 Advanced user setting");

        // The service and characteristic both get "CurrentTime"; only the service key collides
        // with an earlier put.
        supportedServices.put(SERVICE_CurrentTime, "CurrentTime");
        supportedServices.put(CHARACTERISTIC_CurrentTime, "CurrentTime");

        supportedServices.put(SERVICE_Battery, "Battery");
        supportedServices.put(CHARACTERISITC_BatteryLevel, "BatteryLevel");

        // These puts come after the Device Information and manufacturer entries at the top of the
        // block and replace their labels.
        supportedServices.put(SERVICE_DeviceInformation, "DeviceInformation");
        supportedServices.put(CHARACTERISITC_ManufacturerNameString, "ManufacturerNameString");
        supportedServices.put(CHARACTERISITC_ModelNumberString, "ModelNumberString");
        supportedServices.put(CHARACTERISITC_HardwareRevisionString, "HardwareRevisionString");
        supportedServices.put(CHARACTERISTIC_FirmwareRevisionString, "FirmwareRevisionString");
        supportedServices.put(CHARACTERISTIC_SoftwareRevisionString, "SoftwareRevisionString");
        supportedServices.put(CHARACTERISITC_SystemID, "SystemID");
        supportedServices.put(CHARACTERISTIC_IEEE11073_20601, "IEEE11073_20601");
        supportedServices.put(CHARACTERISTIC_PnP_ID, "PnP_ID");
        supportedServices.put("CHARACTERISTIC_CustomBF850_UserInitials", "BF850 User Initials");

        // Two AS87 service keys get the same label: the uppercase constant and a lowercase literal
        // with the same text as AS87_COMM_SERVICE_UUID.
        supportedServices.put(AS87_SERIVCE_UUID, "AS87 Service");
        supportedServices.put("d0a2ff00-2996-d38b-e214-86515df5a1df", "AS87 Service");
        // The label says Read although the constant's name says NOTIFY; lookup returns the label
        // text as given.
        supportedServices.put(AS87_CHARACTERISTIC_UUID_NOTIFY, "AS87 characteristic Read UUID");
        supportedServices.put(AS87_CHARACTERISTIC_UUID_NOTIFY1, "AS87 characteristic notify UUID");

        supportedServices.put(AS87_CHARACTERISTIC_UUID_WRITE, "AS87 Characteristic write UUID");
        supportedServices.put(AS87_CHARACTERISTIC_UUID_READ, "AS87 Characteristic Read UUID");
        // The Obbetia2 and Obbetia3 keys (00000009 and 0000000a) are unique in the map, so their
        // labels stay as written.
        supportedServices.put(CHARACTERISTIC_CustomBF1000_Obbetia2, "CustomBF1000_Obbetia2");
        supportedServices.put(CHARACTERISTIC_CustomBF1000_Obbetia3, "CustomBF1000_Obbetia3");
        // Running after the BF105 block, these five puts decide the final labels of the keys the
        // two groups share.
        supportedServices.put(CHARACTERISTIC_CustomBF720_ScaleSetting, "CustomBF720_ScaleSetting");
        supportedServices.put(CHARACTERISTIC_CustomBF720_UserList, "CustomBF720_UserList");
        supportedServices.put(CHARACTERISTIC_CustomBF720_ActivityLevel, "CustomBF720_ActivityLevel");
        supportedServices.put(CHARACTERISTIC_CustomBF720_TakeMeasurement, "CustomBF720_TakeMeasurement");
        supportedServices.put(CHARACTERISTIC_CustomBF720_ReferWeightBf, "CustomBF720_ReferWeightBf");

        // For the DM20, AS99 and ECG entries the label is the constant's name, except for the few
        // ECG labels that are shortened.
        supportedServices.put(DM20_CHARACTERISTIC_SETTINGS, "DM20_CHARACTERISTIC_SETTINGS");
        supportedServices.put(DM20_CHARACTERISTIC_MEASUREMENT, "DM20_CHARACTERISTIC_MEASUREMENT");
        supportedServices.put(AS99_SERIVCE1_UUID, "AS99_SERIVCE1_UUID");
        supportedServices.put(AS99_SERIVCE2_UUID, "AS99_SERIVCE2_UUID");
        supportedServices.put(AS99_CHARACTERISTIC1_UUID_WRITE, "AS99_CHARACTERISTIC1_UUID_WRITE");
        supportedServices.put(AS99_CHARACTERISTIC1_UUID_NOTIFY_WRITE, "AS99_CHARACTERISTIC1_UUID_NOTIFY_WRITE");
        supportedServices.put(AS99_CHARACTERISTIC2_UUID_NOTIFY, "AS99_CHARACTERISTIC2_UUID_NOTIFY");
        supportedServices.put(AS99_CHARACTERISTIC_HEART_RATE_UUID_NOTIFY, "AS99_CHARACTERISTIC_HEART_RATE_UUID_NOTIFY");
        // The BM93 measurement key 00002a36 is unique; the heart rate key 00002a37 differs from
        // the AS99 key only in letter case, so both stay.
        supportedServices.put(ECG_BM93_SERVICE, "ECG_BM93_MAIN_SERVICE");
        supportedServices.put(ECG_BM93_CHARACTERISTIC_MEASUREMENT_NOTIFY, "ECG_BM93_NOTIFY");
        supportedServices.put(ECG_BM93_CHARACTERISTIC_HEART_RATE_MEASUREMENT_NOTIFY_READ_WRITE, "ECG_BM93_READ_WRITE");
        supportedServices.put(ECG_BM96_UNKNOWN_SERVICE, "ECG_BM96_MAIN_SERVICE");
        supportedServices.put(ECG_BM96_UNKNOWN_CHARACTERISTIC_NOTIFY, "ECG_BM96_UNKNOWN_CHARACTERISTIC_NOTIFY");
        supportedServices.put(ECG_BM96_UNKNOWN_CHARACTERISTIC_WRITE, "ECG_BM96_UNKNOWN_CHARACTERISTIC_WRITE");
        supportedServices.put(ECG_BM96_UNKNOWN_CHARACTERISTIC_READ, "ECG_BM96_UNKNOWN_CHARACTERISTIC_READ");
    }

    /**
     * Returns the label for an exact UUID string, or defaultData when the map has no such key.
     * With data "0000180f-0000-1000-8000-00805f9b34fb" it returns "Battery"; with the same text in
     * uppercase it returns defaultData. No null key is ever put, so a null data also returns
     * defaultData, and a null defaultData is passed back as is.
     */
    public static String lookup(final String data, final String defaultData) {
        final String name = supportedServices.get(data);
        // The null test is enough because no put in the static block stores a null label, so null
        // from get only means the key is absent.
        return name == null ? defaultData : name;
    }
}
