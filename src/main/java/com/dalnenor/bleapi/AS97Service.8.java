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

public class AS97Service extends Service {

    private static final String TAG;
    private static BleBondNoneCallback bleBondNoneCall;
    private final Logger log = LoggerFactory.getLogger("api_log");
    private SharedPreferences sharedPreferences = null;
    private final IBinder myBinder;
    private BluetoothAdapter mBluetoothAdapter;
    SharedPreferences sharedPrefNotificationSets;
    protected static String AS97OperationType = "";
    public enum SleepType {
        DEEPSLEEP(2),LIGHTSLEEP(1),AWAKE(0);
        private int value;
        SleepType(int value)
        {
            this.value=value;
        }
        public int getValue()
        {
            return value;
        }
    }
    private static int messageType;
    private static int callerNameLength;
    private static char[] callerName;
    private static char[] messageBody;



    public int sleepMode(int value) {
        int mode = 0;
        switch (value) {
            case 128:
                mode = SleepType.DEEPSLEEP.getValue();
                break;
            case 129:
                mode = SleepType.LIGHTSLEEP.getValue();
                break;
            case 130:
                mode = SleepType.LIGHTSLEEP.getValue();
                break;
            case 131:
                mode = SleepType.AWAKE.getValue();
                break;
            default:
                mode = SleepType.AWAKE.getValue();
                break;
        }
        return mode;
    }

    public void getHeartRateHistoryData() {
        Log.d(TAG, " => getHeartRateHistoryData");
        AS97Service.AS97OperationType = "GETHEARTRATEHISTORYDATA";
        byte[] dataToSend = {};
        writeAS97Data(dataToSend);
    }

    public void getCountForHeartRateHistoryData() {
        Log.d(TAG, " => getCountForHeartRateHistoryData");
        AS97Service.AS97OperationType = "GETHEARTRATECOUNTHISTORYDATA";
        byte[] dataToSend = {};
        writeAS97Data(dataToSend);
    }
    public  void  deleteHeartRateHistoryData(){
        AS97Service.AS97OperationType="";
        byte[] data = {};
       writeAS97Data(data);
    }

    public void writeAutoSleepAS97(boolean isAutoSleedEnabled, boolean isAutoSleepDontDisturb, int fromHours, int fromMinutes, int toHours, int toMinutes, int minValue, int maxValue) {
        byte[] autoSleepWriteToAS97 = new byte[17];
        autoSleepWriteToAS97[0] = (byte) 0xBE;
        autoSleepWriteToAS97[1] = (byte) 0x01;
        autoSleepWriteToAS97[2] = (byte) 0x07;
        autoSleepWriteToAS97[3] = (byte) 0xFE;

        autoSleepWriteToAS97[4] = isAutoSleedEnabled ? (byte) 0x01 : (byte) 0x00;
        autoSleepWriteToAS97[5] = (byte) fromHours;
        autoSleepWriteToAS97[6] = (byte) fromMinutes;
        autoSleepWriteToAS97[7] = (byte) (isAutoSleepDontDisturb ? minValue : 0xFE);  //FE Unset
        autoSleepWriteToAS97[8] = (byte) (isAutoSleepDontDisturb ? maxValue : 0xFE);  //FE Unset
        autoSleepWriteToAS97[9] = (byte) toHours;
        autoSleepWriteToAS97[10] = (byte) toMinutes;

        autoSleepWriteToAS97[11] = (byte) 0x00;
        autoSleepWriteToAS97[12] = (byte) 0x00;
        autoSleepWriteToAS97[13] = (byte) 0x00;
        autoSleepWriteToAS97[14] = (byte) 0x00;
        autoSleepWriteToAS97[15] = (byte) 0x00;
        autoSleepWriteToAS97[16] = (byte) 0x00;

        byte[] autoSleepDataArray = new byte[17];

        for (int i = 0; i < 17; i++) {
            autoSleepDataArray[i] = (byte) autoSleepWriteToAS97[i];
        }
        HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG, "write auto sleep : write => " + Arrays.toString(autoSleepDataArray), 1, true);
        Log.d(TAG,"HexByteArrayToString"+convertHexByteArrayToString(autoSleepWriteToAS97));
        writeAS97Data(autoSleepDataArray);
    }

    public void getAlarm() {
        byte[] dataToSend = {};
        writeAS97Data(dataToSend);

    }

    private boolean isDeviceAddedAndFoundInBlePairedList() {
        String list_device_mac_id = sharedPreferences.getString("AS97_MACAdress", null);
        if (list_device_mac_id != null) {
            BluetoothDevice device = BleUtilities.getExistingPairedDevice(mBluetoothAdapter, log, "".toLowerCase(), sharedPreferences.getString("AS97_MACAdress", null));
            if (device != null) {
                log.info(TAG+" isDeviceAddedAndFoundInBlePairedList - started connectDevice flow");
                connectDevice(device);
                return true;
            }
        }
        return false;
    }

    public static void registerBondChange(BleBondNoneCallback listener) {
        bleBondNoneCall = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {

        return myBinder;
    }

    public class MyBinder extends Binder {
        AS97Service getService() {
            return AS97Service.this;
        }
    }

    public class NotificationCallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent.getAction().equals("com.solviria.notification.call") && intent.hasExtra("NotificationFrom")) {
                String packageName = intent.getStringExtra("NotificationFrom");
                String title = intent.getStringExtra("title");
                intent.getStringExtra("messageText");

                log.debug(TAG+" : Notification Listener request : Package Name => "+packageName);

                log.debug(TAG+" : AS97Service : AS97Calls : "+sharedPrefNotificationSets.getInt("AS97Calls",0));
                if(sharedPrefNotificationSets.getInt("AS97Calls",1) == 1) {
                try {
                    if (TextUtils.isEmpty(title)) {
                        return;
                    }
                    if (!isInputValid("", title))
                        title = title.replaceAll("\\P{InBasic_Latin}", "");
                    char[] CNameArray = title.toCharArray();
                    int dataLength = CNameArray.length;
                    callerNameLength = dataLength;
                    callerName = title.toCharArray();
                    log.debug(TAG+" AS97Service : Ready to write CALL data on AS97 : datalength: "+dataLength + "---CNameArray--"+Arrays.toString(title.toCharArray()));
                    sendCallNotificationLowerLineDevice(0, dataLength, title.toCharArray());
                } catch (Exception e) {
                    log.error(TAG+" NotificationCallReceiver:onReceive error :" + Log.getStackTraceString(e));
                    sendCallNotificationLowerLineDevice(0, title.length(), title.toCharArray());
                }
            }
        }
    }
    }

    public class NotificationSmsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            messageType = 18;
            log.info("AS97 SMS onReceive");
            if (intent.hasExtra("NotificationFrom") && sharedPrefNotificationSets.getInt("AS97Messages",1) != 0 &&  intent.getAction().equals("com.solviria.notification.message")) {
                String packageName = intent.getStringExtra("NotificationFrom");
                String title = intent.getStringExtra("title");
                String messageText = intent.getStringExtra("messageText");
                log.debug(TAG+" : Notification Listener request : Package Name => "+packageName);
                log.debug(TAG+" : AS87Service : isAS97Notificationenabled : "+sharedPreferences.getBoolean("isAS97Notificationenabled", false));
                try {
                    if (title.length() > 12) {
                        title = title.subSequence(0, 11).toString();
                    }
                    if (!isInputValid("", title))
                        title = title.replaceAll("\\P{InBasic_Latin}", "");
                    log.debug(TAG+" AS87Service : Ready to write SMS data on AS97");
                    callerNameLength = title.length();
                    callerName = title.toCharArray();
                    messageBody=messageText.toCharArray();
                    sendMessageNotificationLowerLineDevice(messageType, title.length(), title.toCharArray());
                } catch (Exception e) {
                    log.error(TAG+"AS97Service : NotificationSmsReceiver : Error : "+e);
                    sendMessageNotificationLowerLineDevice(messageType, title.length(), title.toCharArray());
                }
            }
        }
    }


}
