package com.dalnenor.bleapi;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.interfaces.BleBondNoneCallback;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AS87Service extends Service {

    private static final String TAG;
    SharedPreferences sharedPrefNotificationSets;
    private static BleBondNoneCallback bleBondNoneCall;
    private BluetoothAdapter mBluetoothAdapter;
    private final Logger log = LoggerFactory.getLogger("api_log");
    private SharedPreferences sharedPreferences = null;


    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    private final IBinder myBinder;

    public class MyBinder extends Binder {
        AS87Service getService() {
            return AS87Service.this;
        }


    }


    /**
     * Maps a device sleep status byte to a SleepType value. 128 gives DEEPSLEEP (2), 129 and 130
     * give LIGHTSLEEP (1), and 131 and every other value give AWAKE (0).
     */
    public int sleepMode(int packet) {
        int sleepmode;

        switch (packet) {
            case 128:
                sleepmode = AS87Service.SleepType.DEEPSLEEP.getValue();

                break;
            case 129:
                sleepmode = AS87Service.SleepType.LIGHTSLEEP.getValue();

                break;
            case 130:
                sleepmode = AS87Service.SleepType.LIGHTSLEEP.getValue();

                break;
            case 131:
                sleepmode = AS87Service.SleepType.AWAKE.getValue();

                break;

            default:
                sleepmode = AS87Service.SleepType.AWAKE.getValue();

                break;

        }


        return sleepmode;
    }

    /**
     * Builds a 17-byte auto-sleep frame with a fixed 4-byte header. Each int is cast to byte, so
     * only its low 8 bits are sent; for example, 300 goes out as 44.
     */
    public void writeAutoSleepAS87(boolean isAutosleepEnable, boolean isschedule,
                                   int starthour, int startmin, int endhour, int endmin,
                                   int scheduleTime, int scheduleTimeMin) {

        byte cmd[] = new byte[17];
        cmd[0] = (byte) 0xBE;
        cmd[1] = (byte) 0x01;
        cmd[2] = (byte) 0x07;
        cmd[3] = (byte) 0xFE;
        cmd[4] = (isAutosleepEnable == true ? (byte) 0x01 : (byte) 0x00);  //EFA_enabled
        cmd[5] = (byte) starthour;  // EFA_start_hour
        cmd[6] = (byte) startmin;  // EFA_start_min
        // When no schedule is set, both schedule bytes are sent as 0xFE instead of the passed
        // times.
        cmd[7] = (isschedule == true ? (byte) scheduleTime : (byte) 0xFE);
        cmd[8] = (isschedule == true ? (byte) scheduleTimeMin : (byte) 0xFE);
        cmd[9] = (byte) endhour;  // EFA_end_hour
        cmd[10] = (byte) endmin;   // EFA_end_min
        // Bytes 11 to 16 are zero padding up to the fixed frame length.
        cmd[11] = (byte) 0x00;
        cmd[12] = (byte) 0x00;
        cmd[13] = (byte) 0x00;
        cmd[14] = (byte) 0x00;
        cmd[15] = (byte) 0x00;
        cmd[16] = (byte) 0x00;

        // The log and the write both use this copy; cmd itself only feeds the debug string.
        byte cmd1[] = new byte[17];
        for (int i = 0; i < 17; i++) {
            cmd1[i] = cmd[i];
        }

        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : ", "write auto sleep : write => " + Arrays.toString(cmd1), 1, true);
        Log.d("HexByteArrayToString", "" + convertHexByteArrayToString(cmd));
        writeAS87Data(cmd1);

    }

    /**
     * Sends a 4-byte request frame whose first two bytes match the auto-sleep frame header.
     */
    public void getAlarm() {
        byte cmd1[] = new byte[4];
        cmd1[0] = (byte) 0xBE;
        cmd1[1] = (byte) 0x01;
        cmd1[2] = (byte) 0x09;
        cmd1[3] = (byte) 0xED;
        writeAS87Data(cmd1);
    }

    /**
     * Returns true only when a MAC address is stored and a paired device matching it is found. In
     * that case it also starts connecting as a side effect.
     */
    private boolean isDeviceAddedAndFoundInBlePairedList() {
        if (sharedPreferences.getString("AS87_MACAdress", null) != null) {
            BluetoothDevice bleLeDevice = BleUtilities.getExistingPairedDevice(mBluetoothAdapter, log, "AS87".toLowerCase(), sharedPreferences.getString("AS87_MACAdress", null));
            if (bleLeDevice != null) {
                log.info(TAG + " isDeviceAddedAndFoundInBlePairedList - started connectDevice flow");
                connectDevice(bleLeDevice);
                return true;
            }
        }
        return false;
    }

    /**
     * register bond none receiver to return bond none
     */
    public static void registerBondChange(BleBondNoneCallback bleBondNoneCallback) {
        bleBondNoneCall = bleBondNoneCallback;
    }

    private String nameWithMessage = "";

    /**
     * These static fields are shared by all instances and are overwritten by every incoming
     * notification.
     */
    private static int messageType;

    private static char[] callerName;
    private static char[] messageBody;

    public enum SleepType {
        DEEPSLEEP(2),
        LIGHTSLEEP(1),
        AWAKE(0);
        private int value;

        SleepType(int PostFatBurningLimit) {
            this.value = PostFatBurningLimit;
        }

        public int getValue() {
            return value;
        }
    }


    public class NotificationCallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.solviria.notification.call")) {
                if (intent.hasExtra("NotificationFrom")) {
                    String packageName = intent.getStringExtra("NotificationFrom");
                    String title = intent.getStringExtra("title");
                    String messageText = intent.getStringExtra("messageText");

                    log.debug(TAG + " : Notification Listener request : Package Name => " + packageName);
                    log.debug(TAG + " : AS87Service : AS87Calls : " + sharedPrefNotificationSets.getInt("AS87Calls", 0));
                    // An absent setting counts as enabled here, while the log line above reads the
                    // same key with a default of 0.
                    if (sharedPrefNotificationSets.getInt("AS87Calls", 1) == 1) {
                        try {
                            // An empty or null title sends nothing.
                            if (TextUtils.isEmpty(title))
                                return;

                            // A title that fails the pattern loses every non-ASCII character but
                            // keeps the rest.
                            if (!isInputValid("[A-Za-z0-9,\\s#\\-.]+", title)) {
                                title = title.replaceAll("[^\\x00-\\x7F]", "");
                            }

                            callerName = title.toCharArray();
                            int callstatusasize = title.toCharArray().length;
                            log.debug(TAG + " AS87Service : Ready to write CALL data on AS87 : datalength: " + callstatusasize + "---CNameArray--" + Arrays.toString(title.toCharArray()));
                            if (sharedPrefNotificationSets.getInt("AS87Calls", 1) != 0)
                                sendCallNotificationLowerLineDevice(0, callstatusasize, title.toCharArray());
                        } catch (Exception e) {
                            log.error(TAG + " NotificationCallReceiver:onReceive error :" + Log.getStackTraceString(e));
                            // On any error the title is sent once more as it stands at that point.
                            sendCallNotificationLowerLineDevice(0, title.length(), title.toCharArray());
                        }
                    }
                }


            }

        }


    }




    public class NotificationSmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            log.info("AS87 SMS onReceive");
            if (intent.hasExtra("NotificationFrom")) {
                // Message notifications are forwarded unless the setting is stored as 0; a missing
                // value counts as enabled.
                if (sharedPrefNotificationSets.getInt("AS87Messages", 1) != 0) {
                    String action = intent.getAction();
                    if (action.equals("com.solviria.notification.message")) {
                        String packageName = intent.getStringExtra("NotificationFrom");
                        String title = intent.getStringExtra("title");
                        String messageText = intent.getStringExtra("messageText");

                        log.debug(TAG + " : Notification Listener request : Package Name => " + packageName);

                        log.debug(TAG + " : AS87Service : isAS87Notificationenabled : " + sharedPreferences.getBoolean("isAS87Notificationenabled", false));

                        messageType = 0x12;
                        try {
                            // Titles are cut to 13 characters before filtering, so the result can
                            // be shorter once non-ASCII characters are removed.
                            if (title.length() > 13)
                                title = title.subSequence(0, 13).toString();

                            if (!isInputValid("[A-Za-z0-9,\\s#\\-.]+", title)) {
                                title = title.replaceAll("[^\\x00-\\x7F]", "");
                            }
                            log.debug(TAG + " AS87Service : Ready to write SMS data on AS87");
                            callerName = title.toCharArray();
                            messageBody = messageText.toCharArray();
                            nameWithMessage = title + messageText;

                            // Only the title goes to the device; the message text is just kept in
                            // the fields above.
                            sendMessageNotificationLowerLineDevice(messageType, title.length(), title.toCharArray());


                        } catch (Exception e) {
                            log.error(TAG + "AS87Service : NotificationSmsReceiver : Error : " + e);
                            sendMessageNotificationLowerLineDevice(messageType, title.length(), title.toCharArray());
                        }

                    }
                }
            }
        }
    }
}
