package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.dialogfragment.SearchingForScaleDialog;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMBroadcastReceiver;
import com.dalnenor.bleapi.BF105ScaleService;
import com.dalnenor.bleapi.BF950ScaleService;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.enums.ScaleCurrentOperation;
import com.dalnenor.bleapi.events.BleConnectionFailed;
import com.dalnenor.bleapi.events.ScaleConnectionStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives the connection and user-list broadcasts for the BF105 and BF950 scales. It keeps the
 * SearchingForScaleDialog message in step with them, and fills bndArgs with the scale name, MAC
 * address and raw user records before calling openCreateUserOrExsistingUserScreen.
 */
public class DeviceSelectionFragment extends HMBaseViewBindingFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String TAG;
    private final Logger log = LoggerFactory.getLogger(DeviceSelectionFragment.class);
    private final Logger scale_log = LoggerFactory.getLogger("scale_log");
    private Utilities utility = null;
    private HMBaseViewBindingActivity activity;
    private Bundle bndArgs;
    private boolean isScaleConnected = false;
    /**
     * Counts the extra user-list reads requested after a response value of 2. Both receivers share
     * this one counter.
     */
    private int attepmtReconnect = 0;
    String BF105MACAddress;
    String BF950MACAddress;
    private SearchingForScaleDialog searchingForScaleDialog;

    /**
     * Action strings are matched in two ways: the connection-failed and disconnected actions with
     * exact equals, the rest ignoring case. Keep that distinction when renaming an action.
     */
    private final HMBroadcastReceiver mBF105Receiver = new HMBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            App.debug(DeviceSelectionFragment.TAG, "mBF105Receiver : onReceive : " + action);
            if ("GATT_CONNECTION_FAILED_BF105".equals(action)) {
                DeviceSelectionFragment.this.log.debug(DeviceSelectionFragment.TAG + "Ble Connection Failed BF105");
                DeviceSelectionFragment.this.onBleConnectionFailed(new BleConnectionFailed(intent.getStringExtra("deviceName")));
            } else if ("RECEIVED_BleBF105Found".equalsIgnoreCase(action)) {
                App.debug(DeviceSelectionFragment.TAG, "onBF105ScaleFound");
                // utility starts as null, so it must be assigned before a Found broadcast arrives.
                DeviceSelectionFragment.this.utility.writeDetailLogs(DeviceSelectionFragment.this.activity, "Detailed Logs : Scale : DeviceInfoListScreen : ", "onBF105ScaleFound", 0);
                if (DeviceSelectionFragment.this.searchingForScaleDialog != null && DeviceSelectionFragment.this.searchingForScaleDialog.isVisible()) {
                    DeviceSelectionFragment.this.searchingForScaleDialog.setMessage(DeviceSelectionFragment.this.getResources().getString(R.string.BF600_Connecting));
                }
            } else if ("RECEIVED_BF105BleConnected".equalsIgnoreCase(action)) {
                App.debug(DeviceSelectionFragment.TAG, "RECEIVED_BF105BleConnected");
                ScaleConnectionStatus statusEvent = new ScaleConnectionStatus(true);
                BleApi.getNotificationInstance().post(statusEvent);
                App.debug("BF105BleConnected", "RECEIVED_BF105BleConnected =>  Broadcast received");
                // A missing MACAddress extra leaves null here, and that value is later put into
                // bndArgs as it is. RSSI falls back to 0 when the extra is absent.
                DeviceSelectionFragment.this.BF105MACAddress = intent.getStringExtra("MACAddress");
                Constants.bf105_rssi = intent.getIntExtra("RSSI", 0);
                DeviceSelectionFragment.this.isScaleConnected = true;
            } else if ("RECEIVED_BF105AllowedToWriteDateTime".equalsIgnoreCase(action)) {
                App.debug(DeviceSelectionFragment.TAG, "RECEIVED_BF105AllowedToWriteDateTime");
                Intent i = new Intent(DeviceSelectionFragment.this.activity, BF105ScaleService.class);
                i.putExtra("writeDateTime", true);
                // The static operation is assigned before startService, so it is already set when
                // the service handles the writeDateTime intent.
                BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                DeviceSelectionFragment.this.activity.startService(i);
            } else if ("BF105GATT_DISCONNECTED".equals(action)) {
                App.debug("GATT_DISCONNECTED", "BF105GATT_DISCONNECTED : DeviceInfoListScreen");
                DeviceSelectionFragment.this.scale_log.debug(DeviceSelectionFragment.TAG + " : BF105GATT_DISCONNECTED called");
                // Unlike the other dismiss calls, this one also requires the activity to be
                // neither destroyed nor finishing. No dismissal is attempted while the screen is
                // going away.
                if (DeviceSelectionFragment.this.searchingForScaleDialog != null && DeviceSelectionFragment.this.searchingForScaleDialog.isVisible() && !DeviceSelectionFragment.this.activity.isDestroyed() && !DeviceSelectionFragment.this.activity.isFinishing()) {
                    DeviceSelectionFragment.this.dismiss(DeviceSelectionFragment.TAG, DeviceSelectionFragment.this.searchingForScaleDialog);
                }
            } else if ("RECEIVED_BF105UserList".equalsIgnoreCase(action)) {
                DeviceSelectionFragment.this.log.debug(DeviceSelectionFragment.TAG + "RECEIVED_BF105UserList ");
                App.debug("RECEIVED_UserList", "RECEIVED_BF105UserList ");
                // This is -1 when the extra is missing. Any value other than 1 or 2 matches
                // neither branch, so the dialog stays open and no screen is opened.
                int responseValue = intent.getIntExtra("ResponseValue", -1);
                DeviceSelectionFragment.this.log.debug(DeviceSelectionFragment.TAG + "ResponseValue => " + responseValue);
                App.debug("ResponseValue", "ResponseValue => " + responseValue);
                // bndArgs must already be set when a user list arrives, because every path below
                // writes into it.
                if (responseValue == 1) {
                    ArrayList receievedData = BF105ScaleService.receivedUserList;
                    // A null or empty list takes the same path as the exhausted-retry case: the
                    // dialog is closed, the name and MAC are stored, and the screen opens with
                    // false. The return skips the per-record work.
                    if (receievedData == null || receievedData.size() <= 0) {
                        if (DeviceSelectionFragment.this.searchingForScaleDialog != null && DeviceSelectionFragment.this.searchingForScaleDialog.isVisible()) {
                            DeviceSelectionFragment.this.dismiss(DeviceSelectionFragment.TAG, DeviceSelectionFragment.this.searchingForScaleDialog);
                        }
                        DeviceSelectionFragment.this.bndArgs.putString("currentScaleName", "BF105");
                        DeviceSelectionFragment.this.bndArgs.putString("BF105MACAddress", DeviceSelectionFragment.this.BF105MACAddress);
                        DeviceSelectionFragment.this.openCreateUserOrExsistingUserScreen(false);
                        return;
                    }
                    App.debug("ReceivedData", "ReceievedData => " + receievedData.size());
                    DeviceSelectionFragment.this.bndArgs.putString("currentScaleName", "BF105");
                    // The size and the numbered keys must agree. For example, three records give
                    // ReceivedUserData_Size 3 and keys ReceivedData0 to ReceivedData2, in list
                    // order.
                    DeviceSelectionFragment.this.bndArgs.putInt("ReceivedUserData_Size", receievedData.size());
                    for (int index = 0; index < receievedData.size(); index++) {
                        DeviceSelectionFragment.this.bndArgs.putByteArray("ReceivedData" + index, (byte[]) receievedData.get(index));
                    }
                    boolean isValidYearEntered = true;
                    for (int j = 0; j < receievedData.size(); j++) {
                        // Every record must hold at least nine bytes, since index 8 is read below.
                        // Worked example: bytes 5 and 6 of 0xC6 and 0x07 give (0x07 << 8) + 0xC6 =
                        // 1990. The masks keep a high byte such as 0x87 from sign-extending into a
                        // negative int.
                        byte[] temp_data = (byte[]) receievedData.get(j);
                        // Birth date: year in bytes 5-6 (low byte first), month in byte 7, day in byte 8
                        int year = ((temp_data[6] << 8) & 65280) + (temp_data[5] & 255);
                        // The month byte is one-based and Calendar months are zero-based, so 3
                        // (March) becomes 2. Calendar fields 1, 2 and 5 are YEAR, MONTH and
                        // DAY_OF_MONTH.
                        int month = (temp_data[7] & 255) - 1;
                        int dayOfMonth = temp_data[8] & 255;
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(1, year);
                        calendar.set(2, month);
                        calendar.set(5, dayOfMonth);
                        Date userCurrentBirthDate = calendar.getTime();
                        // Reading the year back through the lenient Calendar can give a different
                        // value from the raw one. A month byte of 13 gives index 12, which rolls
                        // to January of year + 1. A month byte of 0 gives December of year - 1.
                        int enteredBirthYear = Integer.parseInt(new SimpleDateFormat("yyyy").format(userCurrentBirthDate));
                        App.debug("BirthYear", "BirthYear => " + enteredBirthYear);
                        // Only the year is compared with the current year, so a date later in this
                        // year still counts as valid.
                        isValidYearEntered = enteredBirthYear <= Calendar.getInstance().get(Calendar.YEAR) ? true : false;
                    }
                    DeviceSelectionFragment.this.log.debug(DeviceSelectionFragment.TAG + "BirthYear : isValidYear => " + isValidYearEntered);
                    App.debug("BirthYear : isValidYear", "BirthYear : isValidYear => " + isValidYearEntered);
                    if (DeviceSelectionFragment.this.searchingForScaleDialog != null && DeviceSelectionFragment.this.searchingForScaleDialog.isVisible()) {
                        DeviceSelectionFragment.this.dismiss(DeviceSelectionFragment.TAG, DeviceSelectionFragment.this.searchingForScaleDialog);
                    }
                    DeviceSelectionFragment.this.bndArgs.putString("BF105MACAddress", DeviceSelectionFragment.this.BF105MACAddress);
                    DeviceSelectionFragment.this.openCreateUserOrExsistingUserScreen(true);
                } else if (responseValue == 2) {
                    ArrayList receievedData = BF105ScaleService.receivedUserList;
                    if (receievedData == null || receievedData.size() <= 0) {
                        if (DeviceSelectionFragment.this.searchingForScaleDialog != null && DeviceSelectionFragment.this.searchingForScaleDialog.isVisible()) {
                            DeviceSelectionFragment.this.dismiss(DeviceSelectionFragment.TAG, DeviceSelectionFragment.this.searchingForScaleDialog);
                        }
                        DeviceSelectionFragment.this.bndArgs.putString("currentScaleName", "BF105");
                        DeviceSelectionFragment.this.bndArgs.putString("BF105MACAddress", DeviceSelectionFragment.this.BF105MACAddress);
                        DeviceSelectionFragment.this.openCreateUserOrExsistingUserScreen(false);
                    } else if (DeviceSelectionFragment.this.attepmtReconnect <= 1) {
                        DeviceSelectionFragment.this.attepmtReconnect++;
                        Intent readUserListIntent = new Intent(DeviceSelectionFragment.this.activity, BF105ScaleService.class);
                        readUserListIntent.putExtra("readUserList", true);
                        DeviceSelectionFragment.this.activity.startService(readUserListIntent);
                    } else {
                        if (DeviceSelectionFragment.this.searchingForScaleDialog != null && DeviceSelectionFragment.this.searchingForScaleDialog.isVisible()) {
                            DeviceSelectionFragment.this.dismiss(DeviceSelectionFragment.TAG, DeviceSelectionFragment.this.searchingForScaleDialog);
                        }
                        DeviceSelectionFragment.this.bndArgs.putString("currentScaleName", "BF105");
                        DeviceSelectionFragment.this.bndArgs.putString("BF105MACAddress", DeviceSelectionFragment.this.BF105MACAddress);
                        DeviceSelectionFragment.this.openCreateUserOrExsistingUserScreen(false);
                    }
                }
            }
        }
    };

    /**
     * Mirrors mBF105Receiver branch for branch, with BF950 action names, BF950ScaleService,
     * Constants.bf950_rssi and the BF950MACAddress key. Both receivers share attepmtReconnect,
     * isScaleConnected and bndArgs, so a change to one flow usually belongs in the other too.
     */
    private final HMBroadcastReceiver mBF950Receiver = new HMBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            App.debug(DeviceSelectionFragment.TAG, "mBF950Receiver : onReceive : " + action);
            if ("GATT_CONNECTION_FAILED_BF950".equals(action)) {
                DeviceSelectionFragment.this.log.debug(DeviceSelectionFragment.TAG + "Ble Connection Failed BF950");
                DeviceSelectionFragment.this.onBleConnectionFailed(new BleConnectionFailed(intent.getStringExtra("deviceName")));
            } else if ("RECEIVED_BleBF950Found".equalsIgnoreCase(action)) {
                App.debug(DeviceSelectionFragment.TAG, "onBF950ScaleFound");
                DeviceSelectionFragment.this.utility.writeDetailLogs(DeviceSelectionFragment.this.activity, "Detailed Logs : Scale : DeviceInfoListScreen : ", "onBF950ScaleFound", 0);
                if (DeviceSelectionFragment.this.searchingForScaleDialog != null && DeviceSelectionFragment.this.searchingForScaleDialog.isVisible()) {
                    DeviceSelectionFragment.this.searchingForScaleDialog.setMessage(DeviceSelectionFragment.this.getResources().getString(R.string.BF600_Connecting));
                }
            } else if ("RECEIVED_BF950BleConnected".equalsIgnoreCase(action)) {
                App.debug(DeviceSelectionFragment.TAG, "RECEIVED_BF950BleConnected");
                ScaleConnectionStatus statusEvent = new ScaleConnectionStatus(true);
                BleApi.getNotificationInstance().post(statusEvent);
                App.debug("BF950BleConnected", "RECEIVED_BF950BleConnected =>  Broadcast received");
                DeviceSelectionFragment.this.BF950MACAddress = intent.getStringExtra("MACAddress");
                Constants.bf950_rssi = intent.getIntExtra("RSSI", 0);
                DeviceSelectionFragment.this.isScaleConnected = true;
            } else if ("RECEIVED_BF950AllowedToWriteDateTime".equalsIgnoreCase(action)) {
                App.debug(DeviceSelectionFragment.TAG, "RECEIVED_BF950AllowedToWriteDateTime");
                Intent i = new Intent(DeviceSelectionFragment.this.activity, BF950ScaleService.class);
                i.putExtra("writeDateTime", true);
                BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                DeviceSelectionFragment.this.activity.startService(i);
            } else if ("BF950GATT_DISCONNECTED".equals(action)) {
                // This variant logs the action itself, which here is always
                // BF950GATT_DISCONNECTED.
                App.debug("GATT_DISCONNECTED", action + " : DeviceInfoListScreen");
                DeviceSelectionFragment.this.scale_log.debug(DeviceSelectionFragment.TAG + " : " + action + " called");
                if (DeviceSelectionFragment.this.searchingForScaleDialog != null && DeviceSelectionFragment.this.searchingForScaleDialog.isVisible() && !DeviceSelectionFragment.this.activity.isDestroyed() && !DeviceSelectionFragment.this.activity.isFinishing()) {
                    DeviceSelectionFragment.this.dismiss(DeviceSelectionFragment.TAG, DeviceSelectionFragment.this.searchingForScaleDialog);
                }
            } else if ("RECEIVED_BF950UserList".equalsIgnoreCase(action)) {
                DeviceSelectionFragment.this.log.debug(DeviceSelectionFragment.TAG + "RECEIVED_BF950UserList ");
                App.debug("RECEIVED_UserList", "RECEIVED_BF950UserList ");
                int responseValue = intent.getIntExtra("ResponseValue", -1);
                DeviceSelectionFragment.this.log.debug(DeviceSelectionFragment.TAG + "ResponseValue => " + responseValue);
                App.debug("ResponseValue", "ResponseValue => " + responseValue);
                if (responseValue == 1) {
                    ArrayList receievedData = BF950ScaleService.receivedUserList;
                    if (receievedData == null || receievedData.size() <= 0) {
                        if (DeviceSelectionFragment.this.searchingForScaleDialog != null && DeviceSelectionFragment.this.searchingForScaleDialog.isVisible()) {
                            DeviceSelectionFragment.this.dismiss(DeviceSelectionFragment.TAG, DeviceSelectionFragment.this.searchingForScaleDialog);
                        }
                        DeviceSelectionFragment.this.bndArgs.putString("currentScaleName", "BF950");
                        DeviceSelectionFragment.this.bndArgs.putString("BF950MACAddress", DeviceSelectionFragment.this.BF950MACAddress);
                        DeviceSelectionFragment.this.openCreateUserOrExsistingUserScreen(false);
                        return;
                    }
                    App.debug("ReceivedData", "ReceievedData => " + receievedData.size());
                    DeviceSelectionFragment.this.bndArgs.putString("currentScaleName", "BF950");
                    DeviceSelectionFragment.this.bndArgs.putInt("ReceivedUserData_Size", receievedData.size());
                    for (int index = 0; index < receievedData.size(); index++) {
                        DeviceSelectionFragment.this.bndArgs.putByteArray("ReceivedData" + index, (byte[]) receievedData.get(index));
                    }
                    boolean isValidYearEntered = true;
                    // Same byte layout and rollover as the BF105 records: at least nine bytes,
                    // year low byte first in bytes 5 and 6, one-based month in byte 7, day in byte
                    // 8.
                    for (int j = 0; j < receievedData.size(); j++) {
                        byte[] temp_data = (byte[]) receievedData.get(j);
                        // Birth date: year in bytes 5-6 (low byte first), month in byte 7, day in byte 8
                        int year = ((temp_data[6] << 8) & 65280) + (temp_data[5] & 255);
                        int month = (temp_data[7] & 255) - 1;
                        int dayOfMonth = temp_data[8] & 255;
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(1, year);
                        calendar.set(2, month);
                        calendar.set(5, dayOfMonth);
                        Date userCurrentBirthDate = calendar.getTime();
                        int enteredBirthYear = Integer.parseInt(new SimpleDateFormat("yyyy").format(userCurrentBirthDate));
                        App.debug("BirthYear", "BirthYear => " + enteredBirthYear);
                        isValidYearEntered = enteredBirthYear <= Calendar.getInstance().get(Calendar.YEAR) ? true : false;
                    }
                    DeviceSelectionFragment.this.log.debug(DeviceSelectionFragment.TAG + "BirthYear : isValidYear => " + isValidYearEntered);
                    App.debug("BirthYear : isValidYear", "BirthYear : isValidYear => " + isValidYearEntered);
                    if (DeviceSelectionFragment.this.searchingForScaleDialog != null && DeviceSelectionFragment.this.searchingForScaleDialog.isVisible()) {
                        DeviceSelectionFragment.this.dismiss(DeviceSelectionFragment.TAG, DeviceSelectionFragment.this.searchingForScaleDialog);
                    }
                    DeviceSelectionFragment.this.bndArgs.putString("BF950MACAddress", DeviceSelectionFragment.this.BF950MACAddress);
                    DeviceSelectionFragment.this.openCreateUserOrExsistingUserScreen(true);
                } else if (responseValue == 2) {
                    ArrayList receievedData = BF950ScaleService.receivedUserList;
                    if (receievedData == null || receievedData.size() <= 0) {
                        if (DeviceSelectionFragment.this.searchingForScaleDialog != null && DeviceSelectionFragment.this.searchingForScaleDialog.isVisible()) {
                            DeviceSelectionFragment.this.dismiss(DeviceSelectionFragment.TAG, DeviceSelectionFragment.this.searchingForScaleDialog);
                        }
                        DeviceSelectionFragment.this.bndArgs.putString("currentScaleName", "BF950");
                        DeviceSelectionFragment.this.bndArgs.putString("BF950MACAddress", DeviceSelectionFragment.this.BF950MACAddress);
                        DeviceSelectionFragment.this.openCreateUserOrExsistingUserScreen(false);
                    } else if (DeviceSelectionFragment.this.attepmtReconnect <= 1) {
                        DeviceSelectionFragment.this.attepmtReconnect++;
                        Intent readUserListIntent = new Intent(DeviceSelectionFragment.this.activity, BF950ScaleService.class);
                        readUserListIntent.putExtra("readUserList", true);
                        DeviceSelectionFragment.this.activity.startService(readUserListIntent);
                    } else {
                        if (DeviceSelectionFragment.this.searchingForScaleDialog != null && DeviceSelectionFragment.this.searchingForScaleDialog.isVisible()) {
                            DeviceSelectionFragment.this.dismiss(DeviceSelectionFragment.TAG, DeviceSelectionFragment.this.searchingForScaleDialog);
                        }
                        DeviceSelectionFragment.this.bndArgs.putString("currentScaleName", "BF950");
                        DeviceSelectionFragment.this.bndArgs.putString("BF950MACAddress", DeviceSelectionFragment.this.BF950MACAddress);
                        DeviceSelectionFragment.this.openCreateUserOrExsistingUserScreen(false);
                    }
                }
            }
        }
    };

}
