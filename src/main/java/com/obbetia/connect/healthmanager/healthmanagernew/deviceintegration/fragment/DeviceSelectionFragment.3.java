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
import com.dalnenor.bleapi.BF850ScaleService;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.SRBF788ScaleService;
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
 * Screen where a scale is picked. It reacts to broadcasts from the SR-BF788 and BF850 scale
 * services and, once a user list is read, hands the collected arguments to the create-user or
 * existing-user screen.
 */
public class DeviceSelectionFragment extends HMBaseViewBindingFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String TAG;
    private final Logger log = LoggerFactory.getLogger(DeviceSelectionFragment.class);
    /**
     * Separate named logger so scale connection events can be routed apart from the class logger.
     */
    private final Logger scale_log = LoggerFactory.getLogger("scale_log");
    private HMBaseViewBindingActivity activity;
    
    private String SRBF788MACAddress; // MAC address of the SR-BF788 scale, reported by the service
    private Utilities utility = null;

    private Bundle bndArgs;
    private SearchingForScaleDialog searchingForScaleDialog;

    private int attepmtReconnect = 0;// limits repeated user list read attempts
    private boolean isHideProgressIfDisconnect = false;// to hide progress only if disconnected in connected state

    private String BF850MACAddress;// MAC address of the BF850 scale, reported by the service

    private boolean isScaleConnected = false;

    /**
     * Handles SR-BF788 service broadcasts. Sequence: found, connected, allowed to write date/time,
     * user list. bndArgs must already exist before a user list arrives.
     */
    private final HMBroadcastReceiver SRBF788Receiver = new HMBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            App.debug(TAG, "SRBF788Receiver : onReceive : " + action);

            // Failure stops processing here, and the event goes through the same handler as
            // failures from other sources.
            if ("GATT_CONNECTION_FAILED_SRBF788".equals(action)) {
                log.debug(TAG + "Ble Connection Failed SRBF788");
                String deviceName = intent.getStringExtra("deviceName");
                onBleConnectionFailed(new BleConnectionFailed(deviceName));
                return;

            } else if ("RECEIVED_SRBF788_BleSRBF788Found".equalsIgnoreCase(action)) {

                utility.writeDetailLogs(activity, "Detailed Logs : Scale : DeviceInfoListScreen : ", "onSRBF788ScaleFound", 0);

                // Found and connected broadcasts may arrive after the dialog was dismissed, so the
                // message is only updated while it is showing.
                if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
                    searchingForScaleDialog.setMessage(getResources().getString(R.string.DeviceIntegration_Connecting));

            } else if ("RECEIVED_SRBF788_BleConnected".equalsIgnoreCase(action)) {

                // Connection state is also posted on the BLE notification bus for other listeners.
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(true);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                App.debug("BleConnected", "BleConnected =>  Broadcast received");

                // Kept for the user-list step. If the user list arrives before this broadcast, the
                // bundle gets a null address.
                SRBF788MACAddress = intent.getStringExtra("MACAddress");
                // Defaults to 0 when the service sends no RSSI extra.
                Constants.srbf788_rssi = intent.getIntExtra("RSSI", 0);
                isScaleConnected = true;

            } else if ("RECEIVED_SRBF788_AllowedToWriteDateTime".equalsIgnoreCase(action)) {
                isHideProgressIfDisconnect = true;// to hide progress if connected and disconnected
                App.debug("RECEIVED_SRBF788_AllowedToWriteDateTime", "RECEIVED_SRBF788_AllowedToWriteDateTime");

                Intent intent1 = new Intent(activity, SRBF788ScaleService.class);
                intent1.putExtra("writeDateTime", true);
                // The shared operation is set before startService so it is already in place when
                // the service handles this intent.
                BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                activity.startService(intent1);

            } else if ("GATT_SRBF788_DISCONNECTED".equals(action)) {
                App.debug("GATT_DISCONNECTED", "GATT_DISCONNECTED : DeviceInfoListScreen");

                // The flag is set only by AllowedToWriteDateTime, so a disconnect before that
                // point leaves the dialog up. It is cleared here so only one dismiss happens. The
                // activity checks prevent dismissing a dialog on an activity that is going away.
                if (isHideProgressIfDisconnect && searchingForScaleDialog != null && searchingForScaleDialog.isVisible() && !activity.isDestroyed() && !activity.isFinishing()) {// to hide progress only if disconnected in connected state
                    isHideProgressIfDisconnect = false;
                    dismiss(TAG, searchingForScaleDialog);
                }

            } else if ("RECEIVED_SRBF788_UserList".equalsIgnoreCase(action)) {

                App.debug("RECEIVED_SRBF788_UserList", "RECEIVED_SRBF788_UserList ");
                // A missing extra yields -1, which matches neither branch, so the broadcast is
                // ignored. 1 means the list was read; 2 leads to a retry.
                int responseValue = intent.getIntExtra("ResponseValue", -1);
                App.debug("ResponseValue", "ResponseValue => " + responseValue);

                if (responseValue == 1)
                {
                    ArrayList<byte[]> receievedData = SRBF788ScaleService.receivedUserList;

                    if (receievedData != null && receievedData.size() > 0) {
                        App.debug("ReceivedData", "ReceievedData => " + receievedData.size());

                        // The target screen reads entries back by index, so ReceivedUserData_Size
                        // must equal the number of ReceivedData<i> keys written below. For
                        // example, 3 entries give ReceivedData0..ReceivedData2.
                        bndArgs.putString("currentScaleName", "SR-BF788");
                        bndArgs.putInt("ReceivedUserData_Size", receievedData.size());
                        for (int i = 0; i < receievedData.size(); i++) {
                            bndArgs.putByteArray("ReceivedData" + i, receievedData.get(i));
                        }

                        boolean isValidYear = true;

                        for (int i = 0; i < receievedData.size(); i++) {
                            byte data[] = receievedData.get(i);

                            Calendar cal = Calendar.getInstance();
                            // Birth year is a little-endian 16-bit value in bytes 5 (low) and 6
                            // (high). For example, bytes 0xC6 and 0x07 give 0x07C6 = 1990. Every
                            // entry must hold at least 9 bytes, or indexing throws.
                            int birthYear = (data[6] << 8 & 0xFF00) + (data[5] & 0xFF);
                            // The device month is 1-based and Calendar months are 0-based, so a
                            // stored 3 becomes Calendar.MARCH (2).
                            int birthMonth = (data[7] & 0xFF) - 1;
                            int birthDay = (data[8] & 0xFF);

                            cal.set(Calendar.YEAR, birthYear);
                            cal.set(Calendar.MONTH, birthMonth);
                            cal.set(Calendar.DAY_OF_MONTH, birthDay);

                            /* check for birth date validity */
                            Date userBirthDate = cal.getTime();
                            // Calendar is lenient by default, so an out-of-range month or day
                            // rolls into the next month or year. The year is read back from the
                            // normalised date rather than taken from birthYear. For example, month
                            // byte 13 with year 1990 reads back as 1991.
                            SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy");
                            int BirthYear = Integer.parseInt(simpleDateformat.format(userBirthDate));
                            App.debug("BirthYear", "BirthYear => " + BirthYear);

                            Date currentDate = new Date();
                            int presentYear = Integer.parseInt(simpleDateformat.format(currentDate));

                            isValidYear = BirthYear <= presentYear;
                        }

                        App.debug("BirthYear : isValidYear", "BirthYear : isValidYear => " + isValidYear);

                        // Dismiss before navigating so the dialog does not outlive this screen.
                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
                            dismiss(TAG, searchingForScaleDialog);

                        bndArgs.putString("SRBF788MACAddress", SRBF788MACAddress);
                        openCreateUserOrExsistingUserScreen(true);

                    } else {
                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
                            dismiss(TAG, searchingForScaleDialog);

                        bndArgs.putString("currentScaleName", "SR-BF788");
                        bndArgs.putInt("ReceivedUserData_Size", receievedData.size());

                        bndArgs.putString("SRBF788MACAddress", SRBF788MACAddress);
                        openCreateUserOrExsistingUserScreen(false);
                    }

                } else if (responseValue == 2)
                {
                    ArrayList<byte[]> receievedData = SRBF788ScaleService.receivedUserList;

                    if (receievedData != null && receievedData.size() > 0) {

                        // The counter starts at 0, so this allows two re-reads, at values 0 and 1,
                        // before giving up on the third response 2. The same counter is shared
                        // with the BF850 receiver.
                        if (attepmtReconnect <= 1) {

                            // retry reading the user list a limited number of times
                            attepmtReconnect = attepmtReconnect + 1;

                            Intent intent1 = new Intent(activity, SRBF788ScaleService.class);
                            intent1.putExtra("readUserList", true);
                            // Set before starting the service, as for the date/time write.
                            BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                            activity.startService(intent1);

                        } else {
                            if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
                                dismiss(TAG, searchingForScaleDialog);

                            bndArgs.putString("currentScaleName", "SR-BF788");
                            bndArgs.putString("SRBF788MACAddress", SRBF788MACAddress);

                            openCreateUserOrExsistingUserScreen(false);
                        }

                    } else {

                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
                            dismiss(TAG, searchingForScaleDialog);

                        bndArgs.putString("currentScaleName", "SR-BF788");
                        bndArgs.putString("SRBF788MACAddress", SRBF788MACAddress);

                        openCreateUserOrExsistingUserScreen(false);
                    }
                }
            }
        }
    };

    /**
     * Mirrors the SR-BF788 receiver. Unlike it, a disconnect dismisses the dialog whether or not
     * the date/time write was reached, and the empty-list path does not store
     * ReceivedUserData_Size.
     */
    private final HMBroadcastReceiver mBF850Receiver = new HMBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            App.debug(TAG, "mBF850Receiver : onReceive : " + action);

            if ("GATT_CONNECTION_FAILED_BF850".equals(action)) {
                log.debug(TAG + "Ble Connection Failed BF850");
                String deviceName = intent.getStringExtra("deviceName");
                onBleConnectionFailed(new BleConnectionFailed(deviceName));
                return;

            } else if ("RECEIVED_BleBF850Found".equalsIgnoreCase(action)) {
                utility.writeDetailLogs(activity, "Detailed Logs : Scale : DeviceInfoListScreen : ", "onBF850ScaleFound", 0);

                if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
                    searchingForScaleDialog.setMessage(getResources().getString(R.string.BF600_Connecting));

            } else if ("RECEIVED_BF850BleConnected".equalsIgnoreCase(action)) {

                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(true);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                App.debug("BF850BleConnected", "RECEIVED_BF850BleConnected =>  Broadcast received");

                BF850MACAddress = intent.getStringExtra("MACAddress");
                Constants.bf850_rssi = intent.getIntExtra("RSSI", 0);
                isScaleConnected = true;

            } else if ("RECEIVED_BF850AllowedToWriteDateTime".equalsIgnoreCase(action)) {

                App.debug(TAG, "RECEIVED_BF850AllowedToWriteDateTime");

                Intent intent1 = new Intent(activity, BF850ScaleService.class);
                intent1.putExtra("writeDateTime", true);
                BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                activity.startService(intent1);

            } else if ("BF850GATT_DISCONNECTED".equals(action)) {
                App.debug("GATT_DISCONNECTED", "BF850GATT_DISCONNECTED : DeviceInfoListScreen");
                scale_log.debug(TAG + " DeviceInfoListScreen : BF850GATT_DISCONNECTED called");
                // No connected-state flag here, so any disconnect while the dialog shows closes
                // it, provided the activity is still alive.
                if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible() && !activity.isDestroyed() && !activity.isFinishing())
                    dismiss(TAG, searchingForScaleDialog);

            } else if ("RECEIVED_BF850UserList".equalsIgnoreCase(action)) {

                App.debug("RECEIVED_UserList", "RECEIVED_UserList ");
                int responseValue = intent.getIntExtra("ResponseValue", -1);
                App.debug("ResponseValue", "ResponseValue => " + responseValue);

                if (responseValue == 1)
                {
                    ArrayList<byte[]> receievedData = BF850ScaleService.receivedUserList;

                    if (receievedData != null && receievedData.size() > 0) {
                        App.debug("ReceivedData", "ReceievedData => " + receievedData.size());

                        bndArgs.putString("currentScaleName", "BF850");
                        bndArgs.putInt("ReceivedUserData_Size", receievedData.size());
                        for (int i = 0; i < receievedData.size(); i++) {
                            bndArgs.putByteArray("ReceivedData" + i, receievedData.get(i));
                        }

                        boolean isValidYear = true;

                        for (int i = 0; i < receievedData.size(); i++) {
                            byte data[] = receievedData.get(i);

                            Calendar cal = Calendar.getInstance();
                            // Same entry layout as SR-BF788: year in bytes 5–6 little-endian,
                            // 1-based month in byte 7, day in byte 8.
                            int birthYear = (data[6] << 8 & 0xFF00) + (data[5] & 0xFF);
                            int birthMonth = (data[7] & 0xFF) - 1;
                            int birthDay = (data[8] & 0xFF);

                            cal.set(Calendar.YEAR, birthYear);
                            cal.set(Calendar.MONTH, birthMonth);
                            cal.set(Calendar.DAY_OF_MONTH, birthDay);

                            /* check for birth date validity */
                            Date userBirthDate = cal.getTime();
                            SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy");
                            int BirthYear = Integer.parseInt(simpleDateformat.format(userBirthDate));
                            App.debug("BirthYear", "BirthYear => " + BirthYear);

                            Date currentDate = new Date();
                            int presentYear = Integer.parseInt(simpleDateformat.format(currentDate));

                            isValidYear = BirthYear <= presentYear;
                        }

                        App.debug("BirthYear : isValidYear", "BirthYear : isValidYear => " + isValidYear);

                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
                            dismiss(TAG, searchingForScaleDialog);

                        // Stored under a BF850-specific key. The target screen distinguishes
                        // scales by currentScaleName and this key.
                        bndArgs.putString("BF850MACAddress", BF850MACAddress);
                        openCreateUserOrExsistingUserScreen(true);

                    } else {

                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
                            dismiss(TAG, searchingForScaleDialog);

                        bndArgs.putString("currentScaleName", "BF850");
                        bndArgs.putString("BF850MACAddress", BF850MACAddress);

                        openCreateUserOrExsistingUserScreen(false);
                    }

                } else if (responseValue == 2)
                {
                    ArrayList<byte[]> receievedData = BF850ScaleService.receivedUserList;

                    if (receievedData != null && receievedData.size() > 0) {

                        // Same two-retry limit, using the counter shared with the SR-BF788
                        // receiver.
                        if (attepmtReconnect <= 1) {

                            // retry reading the user list a limited number of times
                            attepmtReconnect = attepmtReconnect + 1;

                            Intent intent1 = new Intent(activity, BF850ScaleService.class);
                            intent1.putExtra("readUserList", true);
                            BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                            activity.startService(intent1);

                        } else {

                            if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
                                dismiss(TAG, searchingForScaleDialog);

                            bndArgs.putString("currentScaleName", "BF850");
                            bndArgs.putString("BF850MACAddress", BF850MACAddress);

                            openCreateUserOrExsistingUserScreen(false);
                        }

                    } else {

                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
                            dismiss(TAG, searchingForScaleDialog);

                        bndArgs.putString("currentScaleName", "BF850");
                        bndArgs.putString("BF850MACAddress", BF850MACAddress);

                        openCreateUserOrExsistingUserScreen(false);
                    }
                }
            }
        }
    };
}
