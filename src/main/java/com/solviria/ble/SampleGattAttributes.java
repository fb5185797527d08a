/*
 * Plain string UUID constants in lower-case 8-4-4-4-12 form, which is how java.util.UUID.toString
 * prints them, so text taken from a parsed UUID compares equal to these.
 */
package com.solviria.ble;

/**
 * GATT UUIDs of the analog watch service. The ANCS-like notification service that the app serves
 * to the watch uses the public Notification Center Service UUIDs, and descriptors the standard
 * Client Characteristic Configuration. The watch's own notification service and write
 * characteristic are named in the vendor's OTA UUID range that the service already uses.
 */
public class SampleGattAttributes {

    public static final String ANALOG_WATCH_NOTIFICATION_SERVICE = "00003784-f7e3-55b4-6c4c-9fd140100a16";
    public static final String ANALOG_WATCH_NOTIFICATION_WRITE = "023784cf-f7e3-55b4-6c4c-9fd140100a16";
    public static final String ANCS_NOTIFICATION_SERVIVE = "7905f431-b5ce-4e99-a40f-4b1e122d00d0";
    public static final String ANCS_CONTROL_POINT = "69d1d8f3-45e1-49a8-9821-9bbdfdaad9d9";
    public static final String ANCS_NOTIFICATION_SOURCE = "9fbf120d-6301-42d9-8c58-25e699a21dbd";
    public static final String ANCS_DATA_SOURCE = "22eac6e9-24d6-4bb5-be44-b36ace7c7bfb";
    /**
     * The 16-bit descriptor 0x2902 expanded with the Bluetooth base UUID; writing to it switches
     * notifications or indications on for a characteristic.
     */
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
