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
import com.dalnenor.bleapi.BF600ScaleService;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.SRBF1ScaleService;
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
 * Screen for choosing and pairing a Obbetia scale; reacts to BF600 and SRBF1 broadcasts, collects
 * the scale's user list into bndArgs and opens the user screen.
 */
public class DeviceSelectionFragment extends HMBaseViewBindingFragment implements AdapterView.OnItemClickListener, View.OnClickListener{

    private final Logger log = LoggerFactory.getLogger(DeviceSelectionFragment.class);
    private HMBaseViewBindingActivity activity;
    private String BF600MACAddress;
    private String SRBF1MACAddress;
    private SearchingForScaleDialog searchingForScaleDialog;
    private Bundle bndArgs;
    public static final String TAG = DeviceSelectionFragment.class.getSimpleName();
    private Utilities utility=null;
    private boolean isScaleConnected=false;
    /**
     * Counts user-list re-reads after a ResponseValue of 2. It is shared by the BF600 and SRBF1
     * paths and kept across broadcasts.
     */
    private int attepmtReconnect=0;
    // Handles connection, user list and date-time events of the BF600 and SRBF1 scales
    private final HMBroadcastReceiver mBF600Receiver = new HMBroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
            App.debug(TAG, "mBF600Receiver : onReceive : " + action);
            // Failure and disconnect actions match case-sensitively; the other actions use
            // equalsIgnoreCase.
            if ("GATT_CONNECTION_FAILED_BF600".equals(action)) {
                log.debug(TAG + "Ble Connection Failed BF600");
                onBleConnectionFailed(new BleConnectionFailed(intent.getStringExtra("deviceName")));
            } else if ("RECEIVED_BleBF600Found".equalsIgnoreCase(action)) {
                utility.writeDetailLogs(activity, "Detailed Logs : Scale : DeviceInfoListScreen : ", "onBF600ScaleFound", 0);
                // The progress dialog is only touched while it exists and is shown; a broadcast
                // can arrive before it opens or after it closes.
                if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                    searchingForScaleDialog.setMessage(getResources().getString(R.string.DeviceIntegration_Connecting));
                }
            } else if ("RECEIVED_BleConnected".equalsIgnoreCase(action)) {
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(true);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                App.debug("BleConnected", "BleConnected =>  Broadcast received");
                // The MAC and RSSI stay from the last connect broadcast. If the user list arrives
                // first, a null MAC is put in the bundle.
                BF600MACAddress = intent.getStringExtra("MACAddress");
                // A missing RSSI extra reads as 0.
                Constants.bf600_rssi = intent.getIntExtra("RSSI", 0);
                isScaleConnected=true;
            } else if ("RECEIVED_AllowedToWriteDateTime".equalsIgnoreCase(action)) {
                App.debug("RECEIVED_AllowedToWriteDateTime", "RECEIVED_AllowedToWriteDateTime");
                Intent serviceIntent = new Intent(activity, BF600ScaleService.class);
                serviceIntent.putExtra("writeDateTime", true);
                // currentScaleOperation is a static that other code shares; it is set before the
                // service is started.
                BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                activity.startService(serviceIntent);

            } else if ("GATT_DISCONNECTED".equals(action)) {
                App.debug("GATT_DISCONNECTED", "GATT_DISCONNECTED : DeviceInfoListScreen");
                // Dismissal is skipped while the activity is finishing or destroyed, so a late
                // disconnect does not act on a host that is gone.
                if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible() && !activity.isDestroyed() && !activity.isFinishing()) {

                    dismiss(TAG, searchingForScaleDialog);

                }
            } else if ("RECEIVED_UserList".equalsIgnoreCase(action)) {
                App.debug("RECEIVED_UserList", "RECEIVED_UserList ");
                // A missing extra gives -1, which matches neither 1 nor 2, so the broadcast is
                // ignored.
                int ResponseValue = intent.getIntExtra("ResponseValue", -1);
                App.debug("ResponseValue", "ResponseValue => " + ResponseValue);
                if (ResponseValue == 1) {
                    // The entries come from the service's static list, not from the intent, so
                    // they reflect whatever the service holds when this runs.
                    ArrayList<byte[]> ReceivedData = BF600ScaleService.receivedUserList;
                    if (ReceivedData != null && ReceivedData.size() > 0) {
                        App.debug("ReceivedData", "ReceievedData => " + ReceivedData.size());
                        // Entries are stored as ReceivedData0 to ReceivedData(n-1), with
                        // ReceivedUserData_Size = n so the next screen knows how many keys to
                        // read.
                        bndArgs.putString("currentScaleName", "BF600");
                        bndArgs.putInt("ReceivedUserData_Size", ReceivedData.size());

                        for (int i = 0; i < ReceivedData.size(); i++) {
                            bndArgs.putByteArray("ReceivedData" + (i), ReceivedData.get(i));
                        }
                        //Check if DOB is Future Date
                        boolean isValidYear = true;
                        for (int i = 0; i < ReceivedData.size(); i++) {
                            // Each entry needs at least 9 bytes (indexes 5 to 8); a shorter array
                            // throws ArrayIndexOutOfBoundsException.
                            byte[] assumedCurrentUser = ReceivedData.get(i);
                            // getInstance starts from the current time, so time-of-day and any
                            // fields not set below come from "now".
                            Calendar cal = Calendar.getInstance();
                            // Year is little-endian in bytes 5 and 6. The 0xFF masks stop sign
                            // extension: bytes 5 = 0xC6 (-58 as a signed byte) and 6 = 0x07 give
                            // 0x0700 + 198 = 1990.
                            int birthyear = ((assumedCurrentUser[6] << 8) & 0xFF00) + (assumedCurrentUser[5] & 0xFF);

                            cal.set(Calendar.YEAR, birthyear);
                            // The scale's month is 1-based and Calendar's is 0-based, so 3 becomes
                            // Calendar.MARCH (2).
                            cal.set(Calendar.MONTH, (assumedCurrentUser[7] & 0xFF) - 1);
                            // The default Calendar is lenient, so bad values roll over instead of
                            // failing. Day 31 in February moves into March; month 0 becomes
                            // December of the year before.
                            cal.set(Calendar.DAY_OF_MONTH, assumedCurrentUser[8] & 0xFF);
                            Date userDate = cal.getTime();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
                            String yearText = sdf.format(userDate);
                            // The year is read back after normalization, so it can differ from
                            // birthyear. Month 0 with birthyear 1990 yields 1989.
                            int BirthYear = Integer.parseInt(yearText);
                            App.debug("BirthYear", "BirthYear => " + BirthYear);
                            int CurrentYear = Calendar.getInstance().get(Calendar.YEAR);
                            // Only years are compared, so a birth date later in the current year
                            // still counts as valid.
                            isValidYear = BirthYear > CurrentYear ? false : true;
                        }
                        App.debug("BirthYear : isValidYear", "BirthYear : isValidYear => " + isValidYear);
                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                            dismiss(TAG, searchingForScaleDialog);
                        }

                        bndArgs.putString("BF600MACAddress", BF600MACAddress);
                        // true is passed only when the scale returned at least one user entry.
                        openCreateUserOrExsistingUserScreen(true);
                    } else {
                        /*No users found on the scale.*/
                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                            dismiss(TAG, searchingForScaleDialog);
                        }
                        bndArgs.putString("currentScaleName", "BF600");
                        bndArgs.putInt("ReceivedUserData_Size", ReceivedData != null ? ReceivedData.size() : 0);
                        bndArgs.putString("BF600MACAddress", BF600MACAddress);
                        openCreateUserOrExsistingUserScreen(false);
                    }
                } else if (ResponseValue == 2) {
                    // ResponseValue 2 with a non-empty list triggers a re-read of the user list.
                    // With no entries, it goes straight to the user screen.
                    ArrayList<byte[]> ReceivedData = BF600ScaleService.receivedUserList;

                    if (ReceivedData != null && ReceivedData.size() > 0) {
                        // With the counter at 0 and 1, the list is requested again. On the third
                        // 2-response, the flow stops retrying and opens the user screen with
                        // false.
                        if (attepmtReconnect <= 1) {
                            ++attepmtReconnect;
                            Intent serviceIntent = new Intent(activity, BF600ScaleService.class);
                            serviceIntent.putExtra("readUserList", true);
                            BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                            activity.startService(serviceIntent);
                        } else {
                            if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                                dismiss(TAG, searchingForScaleDialog);
                            }
                            bndArgs.putString("currentScaleName", "BF600");
                            bndArgs.putString("BF600MACAddress", BF600MACAddress);
                            openCreateUserOrExsistingUserScreen(false);
                        }
                    } else {
                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                            dismiss(TAG, searchingForScaleDialog);
                        }
                        bndArgs.putString("currentScaleName", "BF600");
                        bndArgs.putString("BF600MACAddress", BF600MACAddress);
                        openCreateUserOrExsistingUserScreen(false);
                    }
                }

            }
            // This chain starts with a plain if, so every action is also tested against the SRBF1
            // names. The names differ from the BF600 ones, so at most one branch in each chain
            // runs.
            if ("GATT_CONNECTION_FAILED_SRBF1".equals(action)) {
                log.debug(TAG + "Ble Connection Failed SRBF1");
                onBleConnectionFailed(new BleConnectionFailed(intent.getStringExtra("deviceName")));
            } else if ("RECEIVED_BleSRBF1Found".equalsIgnoreCase(action)) {
                utility.writeDetailLogs(activity, "Detailed Logs : SRBF1 : DeviceInfoListScreen : ", "onSRBF1ScaleFound", 0);
                if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                    // SRBF1 uses the BF600_Connecting string, while the BF600 path uses
                    // DeviceIntegration_Connecting.
                    searchingForScaleDialog.setMessage(getResources().getString(R.string.BF600_Connecting));
                }
            } else if ("RECEIVED_SRBF1BleConnected".equalsIgnoreCase(action)) {
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(true);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                App.debug("BleConnected", "BleConnected =>  Broadcast received");
                SRBF1MACAddress = intent.getStringExtra("MACAddress");
                Constants.SRBF1_rssi = intent.getIntExtra("RSSI", 0);
                isScaleConnected=true;
            } else if ("RECEIVED_SRBF1AllowedToWriteDateTime".equalsIgnoreCase(action)) {
                App.debug(TAG, "RECEIVED_SRBF1AllowedToWriteDateTime");
                Intent serviceIntent = new Intent(activity, SRBF1ScaleService.class);
                serviceIntent.putExtra("writeDateTime", true);
                BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                activity.startService(serviceIntent);

            } else if ("GATT_SRBF1DISCONNECTED".equals(action)) {
                App.debug("GATT_SRBF1DISCONNECTED", "GATT_SRBF1DISCONNECTED : DeviceInfoListScreen");
                if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible() && !activity.isDestroyed() && !activity.isFinishing()) {

                    dismiss(TAG, searchingForScaleDialog);

                }
            } else if ("RECEIVED_SRBF1UserList".equalsIgnoreCase(action)) {
                App.debug("RECEIVED_SRBF1UserList", "RECEIVED_SRBF1UserList ");
                int ResponseValue = intent.getIntExtra("ResponseValue", -1);
                App.debug("ResponseValue", "ResponseValue => " + ResponseValue);
                if (ResponseValue == 1) {
                    // Same decoding and bundle layout as the BF600 path, read from
                    // SRBF1ScaleService's static list and tagged "SRBF1".
                    ArrayList<byte[]> ReceivedData = SRBF1ScaleService.receivedUserList;
                    if (ReceivedData != null && ReceivedData.size() > 0) {
                        App.debug("ReceivedData", "ReceievedData => " + ReceivedData.size());
                        bndArgs.putString("currentScaleName", "SRBF1");
                        bndArgs.putInt("ReceivedUserData_Size", ReceivedData.size());

                        for (int i = 0; i < ReceivedData.size(); i++) {
                            bndArgs.putByteArray("ReceivedData" + (i), ReceivedData.get(i));
                        }
                        //Check if DOB is Future Date
                        boolean isValidYear = true;
                        for (int i = 0; i < ReceivedData.size(); i++) {
                            byte[] assumedCurrentUser = ReceivedData.get(i);
                            Calendar cal = Calendar.getInstance();
                            // Same little-endian year from bytes 5 and 6 as the BF600 path;
                            // entries need at least 9 bytes.
                            int birthyear = ((assumedCurrentUser[6] << 8) & 0xFF00) + (assumedCurrentUser[5] & 0xFF);

                            cal.set(Calendar.YEAR, birthyear);
                            cal.set(Calendar.MONTH, (assumedCurrentUser[7] & 0xFF) - 1);
                            cal.set(Calendar.DAY_OF_MONTH, assumedCurrentUser[8] & 0xFF);
                            Date userDate = cal.getTime();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
                            String yearText = sdf.format(userDate);
                            int BirthYear = Integer.parseInt(yearText);
                            App.debug("BirthYear", "BirthYear => " + BirthYear);
                            int CurrentYear = Calendar.getInstance().get(Calendar.YEAR);
                            isValidYear = BirthYear > CurrentYear ? false : true;
                        }
                        App.debug("BirthYear : isValidYear", "BirthYear : isValidYear => " + isValidYear);
                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                            dismiss(TAG, searchingForScaleDialog);
                        }

                        bndArgs.putString("SRBF1MACAddress", SRBF1MACAddress);
                        openCreateUserOrExsistingUserScreen(true);
                    } else {
                        /*No users found on the scale.*/
                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                            dismiss(TAG, searchingForScaleDialog);
                        }
                        bndArgs.putString("currentScaleName", "SRBF1");
                        // Unlike the BF600 empty path, no ReceivedUserData_Size is put here, so
                        // any earlier value stays in the bundle.
                        bndArgs.putString("SRBF1MACAddress", SRBF1MACAddress);
                        openCreateUserOrExsistingUserScreen(false);
                    }
                } else if (ResponseValue == 2) {
                    ArrayList<byte[]> ReceivedData = SRBF1ScaleService.receivedUserList;

                    if (ReceivedData != null && ReceivedData.size() > 0) {
                        // Uses the same counter as BF600, so retries already spent on one scale
                        // reduce those left for the other.
                        if (attepmtReconnect <= 1) {
                            ++attepmtReconnect;
                            Intent serviceIntent = new Intent(activity, SRBF1ScaleService.class);
                            serviceIntent.putExtra("readUserList", true);
                            BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                            activity.startService(serviceIntent);
                        } else {
                            if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                                dismiss(TAG, searchingForScaleDialog);
                            }
                            bndArgs.putString("currentScaleName", "SRBF1");
                            bndArgs.putString("SRBF1MACAddress", SRBF1MACAddress);
                            openCreateUserOrExsistingUserScreen(false);
                        }
                    } else {
                        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                            dismiss(TAG, searchingForScaleDialog);
                        }
                        bndArgs.putString("currentScaleName", "SRBF1");
                        bndArgs.putString("SRBF1MACAddress", SRBF1MACAddress);
                        openCreateUserOrExsistingUserScreen(false);
                    }
                }

            }


        }
    };
    private boolean isHideProgressIfDisconnect=false;

}
