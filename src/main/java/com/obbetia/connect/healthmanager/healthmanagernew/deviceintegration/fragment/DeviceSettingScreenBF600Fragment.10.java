package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.dialogfragment.SearchingForScaleDialog;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.dalnenor.bleapi.BF600ScaleService;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.events.GetUsersList;
import com.dalnenor.bleapi.events.ScaleBatteriesEmpty;
import com.dalnenor.bleapi.events.UnknownMeasurementsReceived;
import com.dalnenor.bleapi.events.UserDeleted;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceSettingScreenBF600Fragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    private String currentScaleName = "BF600";
    private Device device = null;
    public static final String TAG = DeviceSettingScreenBF600Fragment.class.getSimpleName();
    /**
     * This is static, so every instance shares one reference. Each popup that is built overwrites
     * it, and the click handlers dismiss whatever it holds at click time.
     */
    private static AlertDialog alertDialog;
    private HMBaseViewBindingActivity activity;
    private Bundle bndArgs;
    private DeviceCategoryInstrument deviceCategoryInstrument;
    private FrameLayout fl_unknown_measurement;
    private boolean isBackPressedRequire;
    private LinearLayout ll_bf600settings;
    private Handler mHandler;
    private SearchingForScaleDialog searchingForScaleDialog;
    private HMTextView tv_unknownmeasurements_count, tv_unknown_measurement;
    private View view_unknownmes;
    private com.obbetia.connect.healthmanager.healthmanagernew.global.Utilities utility = null;
    private SharedPreferences sharedPreferences = null;
    private DeviceDataHelper mDeviceDataHelper = null;
    private boolean isScaleConnected = false;
    private BleApi mBleApi = null;
    private SharedPreferences scaleBatteriesSharedPreferences = null;
    /**
     * This is cancelled in onGetUsersList once a non-empty user list arrives. While pending, it
     * closes the progress dialog if no reply comes.
     */
    private Runnable hideProgressBarOnRequestTimeOut = new Runnable() {
        public void run() {
            DeviceSettingScreenBF600Fragment.this.dismissProgressDialog(DeviceSettingScreenBF600Fragment.this.progressDialog);
        }
    };

    /**
     * Bus events may arrive off the main thread, so the dialog is built inside runOnUiThread. The
     * visibility flag is set at once and cleared only by the OK button.
     */
    @Subscribe
    public void onScaleBatteriesEmpty(final ScaleBatteriesEmpty event) {
        Constants.isScaleBatteryDialogVisible = true;
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder bulider = new AlertDialog.Builder(DeviceSettingScreenBF600Fragment.this.activity);
                bulider.setTitle(R.string.Alert_Header);
                bulider.setCancelable(false);
                bulider.setMessage(R.string.Scale_Battery_Level_Very_Low_Message);
                bulider.setPositiveButton(R.string.Common_btn_Ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Constants.isScaleBatteryDialogVisible = false;
                        if (DeviceSettingScreenBF600Fragment.this.scaleBatteriesSharedPreferences != null) {
                            SharedPreferences.Editor scaleBatteriesEditor = DeviceSettingScreenBF600Fragment.this.scaleBatteriesSharedPreferences.edit();
                            // This records that the low-battery message was acknowledged.
                            scaleBatteriesEditor.putBoolean("ScaleBattriesMsgShowAlready", true);
                            scaleBatteriesEditor.commit();
                        }
                        Looper.loop();
                        DeviceSettingScreenBF600Fragment.this.dismiss(TAG, dialog);
                    }
                });
                AlertDialog dialog = bulider.create();
                DeviceSettingScreenBF600Fragment.this.show(TAG, dialog);
            }
        });
    }

    @Subscribe
    public void onUnKnownMeasurementRecordFound(final UnknownMeasurementsReceived obj) {
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                // This copies the unknown-measurement count from the configuration onto the first
                // scale whose udid matches. If the configuration is null, nothing is copied.
                Iterator it = BleApi.allScaleList.iterator();
                while (it.hasNext()) {
                    DeviceClientRelationship drv = (DeviceClientRelationship) it.next();
                    if (!(Constants.BF800DeviceConfiguration == null || !drv.getUdid().equals(Constants.BF800DeviceConfiguration.getUdid()))) {
                        DeviceSettingScreenBF600Fragment.this.utility.writeDetailLogs(DeviceSettingScreenBF600Fragment.this.activity, "Detailed Logs : Scale : BF800SelectedScaleSettings : ", "onUnKnownMeasurementRecordFound-> Constants.BF800DeviceConfiguration.getUdid() :, getUnknownMeasurementCounts: " + Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts(), 0);
                        drv.setUnknownMeasurementCounts(Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts());
                        break;
                    }
                }
                DeviceSettingScreenBF600Fragment.this.updateUnknownMeasurementBadge();
            }
        });
    }

    /**
     * If the configuration is null, the badge keeps its previous text.
     */
    public void updateUnknownMeasurementBadge() {
        if (Constants.BF800DeviceConfiguration != null) {
            this.tv_unknownmeasurements_count.setText(Integer.toString(Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts()));
        }
    }

    /**
     * Trust is removed in the BLE layer and the database before checkAddedBluetoothDevices() runs.
     * Every scale entry is then unchecked, the link is dropped and dialogs are closed before
     * leaving the screen.
     */
    private void removeDeviceFromTrustedList() {
        ArrayList<Device> scaleList2 = new ArrayList();
        // This only runs when a configuration exists and is trusted. The rest of the teardown runs
        // either way.
        if (!(Constants.BF800DeviceConfiguration == null || !Constants.BF800DeviceConfiguration.isTrusted())) {
            this.mBleApi.removeFromTrustedList(Constants.BF800DeviceConfiguration.getDeviceName(), Constants.BF800DeviceConfiguration.getUdid());
            this.mDeviceDataHelper.removeTrustedDeviceClientRelationshipForUserId(Constants.USER_ID, Constants.BF800DeviceConfiguration.getUdid());
        }
        com.obbetia.connect.healthmanager.healthmanagernew.global.Utilities.checkAddedBluetoothDevices();
        Iterator it = BleApi.allScaleList.iterator();
        while (it.hasNext()) {
            ((DeviceClientRelationship) it.next()).setChecked(false);
        }
        this.mBleApi.forceDisconnect();
        dismissAlertDialog();
        dismissProgressDialog(this.progressDialog);
        // The flag is set before delegating to the activity, so this fragment's onBackPressed()
        // returns true without a second disconnect or a restart of scanning.
        this.isBackPressedRequire = true;
        this.activity.onBackPressed();
    }

    /**
     * Passing null to putString removes the key, so both last-connected entries are erased.
     */
    private void clearPreferences() {
        if (this.sharedPreferences != null) {
            SharedPreferences.Editor preferenceEditor = this.sharedPreferences.edit();
            preferenceEditor.putString("LastConnectedScaleName", null);
            preferenceEditor.putString("LastConnectedScaleMac", null);
            preferenceEditor.commit();
        }
    }

    /**
     * Precondition: Constants.BF800DeviceConfiguration is non-null. The user count is lowered even
     * when there is no current user and no delete request is sent. For example, 3 users becomes 2
     * at once.
     */
    private void deleteUserFromScale() {
        this.utility.writeDetailLogs(this.activity, "Detailed Logs : Scale : BF800SelectedScaleSettings  :deleteButtonPressed ", "", 0);
        if (Constants.currentBF800User != null) {
            this.mBleApi.deleteUser(Constants.currentBF800User.getUuid());
        }
        Constants.BF800DeviceConfiguration.setNoOfUsers(Constants.BF800DeviceConfiguration.getNoOfUsers() - 1);
    }

    @Override
    public boolean onBackPressed() {
        // Only the first call has effects. It disconnects, sets transfer mode 0, rescans, sets the
        // flag, delegates to the activity and returns false. Every later call returns true and
        // does nothing.
        if (!this.isBackPressedRequire) {
            if (this.mBleApi != null) {
                this.mBleApi.forceDisconnect();
                this.mBleApi.setScaleDataTransferMode(0);
                this.mBleApi.startScanning();
            }
            // The flag is set before activity.onBackPressed(), so a re-entrant call takes the
            // early return-true branch instead of disconnecting and rescanning again.
            this.isBackPressedRequire = true;
            this.activity.onBackPressed();
            BleConstants.currentScaleName = "";
            return false;
        }
        return true;
    }

    @Subscribe
    public void onUserDeleted(UserDeleted event) {
        if (this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    DeviceSettingScreenBF600Fragment.this.utility.writeDetailLogs(DeviceSettingScreenBF600Fragment.this.activity, "Detailed Logs : Scale : BF800SelectedScaleSettings : ", "onUserDeleted", 0);
                    if (Constants.currentBF800User != null) {
                        DeviceClientDetails deletedUser = Constants.currentBF800User;
                        Constants.currentBF800User.setDeleted(true);
                        App.debug(DeviceSettingScreenBF600Fragment.TAG, "User Deleted :" + Constants.currentBF800User.getUuid());
                        DeviceSettingScreenBF600Fragment.this.mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF800User);
                        Constants.currentBF800User = new DeviceClientDetails();
                        App.debug(DeviceSettingScreenBF600Fragment.TAG, "New User:" + Constants.currentBF800User.getUuid());
                        Constants.BF800DeviceConfiguration.getUsersOnDevices().remove(deletedUser);
                        DeviceSettingScreenBF600Fragment.this.removeDeviceFromTrustedList();
                    }
                }
            });
        }
    }

    /**
     * This starts the service with RemoveAndDisconnect only when a disconnect is requested and an
     * intent is given. Otherwise it opens the cockpit screen.
     */
    private void checkService(boolean isToDisconnect, Intent intentStartService) {
        if (!isToDisconnect || intentStartService == null) {
            openCockPitScreen(this.activity);
            return;
        }
        intentStartService.putExtra("RemoveAndDisconnect", true);
        this.activity.startService(intentStartService);
    }

    private void EnterPinDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(getResources().getString(R.string.BF600_enter_PIN)).setMessage(getResources().getString(R.string.BF600_EnterPIN_message));
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.Common_btn_Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DeviceSettingScreenBF600Fragment.this.dismiss(TAG, DeviceSettingScreenBF600Fragment.alertDialog);
            }
        });
        alertDialog = builder.create();
        // If showing fails, the error is logged and the dialog stays hidden.
        try {
            show(TAG, alertDialog);
        } catch (Exception e) {
            App.error(TAG, e);
        }
    }

    /**
     * EndDate comes from App.getCalendar() and UpdatedDate from the current time, both in the
     * Constants format. GlobalTime is the current time in UTC with milliseconds and no zone
     * suffix. For example, 14:30:05.120 local time in UTC+2 gives 12:30:05.120.
     */
    public ContentValues prepareContentValueForASS() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar cal = App.getCalendar();
        ContentValues currentValues = new ContentValues();
        currentValues.put("EndDate", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(cal.getTime()));
        currentValues.put("UpdatedDate", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(new Date()));
        currentValues.put("GlobalTime", dateFormat.format(new Date()));
        return currentValues;
    }

    @Subscribe
    public void onGetUsersList(GetUsersList event) {
        if (this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    App.debug("Alex", "Inside onGetUsersList()");
                    List<DeviceClientDetails> userList = Constants.BF800DeviceConfiguration.getUsersOnDevices();
                    // This loop only logs. It stops at the first selected user and chooses
                    // nothing.
                    for (DeviceClientDetails drvdetails : userList) {
                        App.debug(DeviceSettingScreenBF600Fragment.TAG, "OnGetUsersList-> Initial :" + drvdetails.getInitial() + ", isSelcted: " + drvdetails.IsSelected());
                        DeviceSettingScreenBF600Fragment.this.utility.writeDetailLogs(DeviceSettingScreenBF600Fragment.this.activity, "Detailed Logs : Scale : BF800SelectedScaleSettings : ", "OnGetUsersList-> Initial :" + drvdetails.getInitial() + ", isSelcted: " + drvdetails.IsSelected(), 0);
                        if (drvdetails.IsSelected()) {
                            break;
                        }
                    }
                    // An empty list means the scale has no users yet, so the user-creation screen
                    // opens in mode 1. bndArgs must already be set here, because this path does
                    // not create it.
                    if (userList != null && userList.size() == 0) {
                        DeviceSettingScreenBF600Fragment.this.bndArgs.putInt("mode", 1);
                        DeviceSettingScreenBF600Fragment.this.bndArgs.putString("isFromClass", TAG);
                        DeviceSettingScreenBF600Fragment.this.bndArgs.putString("currentScaleName", DeviceSettingScreenBF600Fragment.this.currentScaleName);
                        DeviceSettingScreenBF600Fragment.this.activity.pushFrg(DeviceSettingScreenBF600Fragment.this.activity, DeviceAddWeightSettingActivityLevel.getInstance(DeviceSettingScreenBF600Fragment.this.activity, DeviceSettingScreenBF600Fragment.this.deviceCategoryInstrument, DeviceSettingScreenBF600Fragment.this.bndArgs), DeviceSettingScreenBF600Fragment.this.bndArgs, true, 1);
                    } else {
                        // A non-empty list means the scale answered. The pending timeout is
                        // cancelled, the searching dialog is closed and the settings sections are
                        // shown.
                        try {
                            DeviceSettingScreenBF600Fragment.this.mHandler.removeCallbacks(DeviceSettingScreenBF600Fragment.this.hideProgressBarOnRequestTimeOut);
                            if (!(DeviceSettingScreenBF600Fragment.this.searchingForScaleDialog == null || !DeviceSettingScreenBF600Fragment.this.searchingForScaleDialog.isVisible())) {
                                DeviceSettingScreenBF600Fragment.this.searchingForScaleDialog.dismiss();
                            }
                            DeviceSettingScreenBF600Fragment.this.isScaleConnected = true;
                            Constants.isBluetoothDevicesAdded = true;
                            // 0 is View.VISIBLE.
                            DeviceSettingScreenBF600Fragment.this.tv_unknown_measurement.setVisibility(0);
                            DeviceSettingScreenBF600Fragment.this.fl_unknown_measurement.setVisibility(0);
                            DeviceSettingScreenBF600Fragment.this.view_unknownmes.setVisibility(0);
                            DeviceSettingScreenBF600Fragment.this.ll_bf600settings.setVisibility(0);
                        } catch (Exception e) {
                            App.error(DeviceSettingScreenBF600Fragment.TAG, "Error " + e);
                        }
                    }
                }
            });
        }
    }

    /**
     * This reuses the incorrect-consent-code layout with the PIN fields hidden. tvOK becomes the
     * recreate-user button and R.id.Remove shows the info text.
     */
    public void showReCreateUserPopupBF600() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.activity);
        View reconnectDialogueView = this.activity.getLayoutInflater().inflate(R.layout.alert_scale_incorrect_consentcode, null);
        dialogBuilder.setView(reconnectDialogueView);
        // 8 is View.GONE.
        reconnectDialogueView.findViewById(R.id.et_PIN).setVisibility(8);
        reconnectDialogueView.findViewById(R.id.txtEnterPin).setVisibility(8);
        HMTextView tvConnect = (HMTextView) reconnectDialogueView.findViewById(R.id.tvOK);
        HMTextView tvscale_info = (HMTextView) reconnectDialogueView.findViewById(R.id.Remove);
        HMTextView tvRemoveDevice = (HMTextView) reconnectDialogueView.findViewById(R.id.tvRemove);
        tvConnect.setText(getResources().getString(R.string.Scale_lbl_RecreateUser));
        alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(false);
        try {
            show(TAG, alertDialog);
        } catch (Exception e) {
            App.error(TAG, e);
        }
        // The info text and the click listeners are set after show(), so they apply to the dialog
        // already on screen.
        tvscale_info.setText(getResources().getString(R.string.Scale_lbl_RecreateUserInfo_BF600));
        tvConnect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Device deviceModel = new Device();
                deviceModel.setDeviceClassId(com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClasses.DiagnosticScaleClass.getValue());
                deviceModel.setDeviceId(Enumeration.Device.BF600.getValue());
                deviceModel.setDeviceName("BF600");
                DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(deviceModel);
                // bndArgs is created on demand here, unlike in onGetUsersList.
                if (DeviceSettingScreenBF600Fragment.this.bndArgs == null) {
                    DeviceSettingScreenBF600Fragment.this.bndArgs = new Bundle();
                }
                DeviceSettingScreenBF600Fragment.this.bndArgs.putString("currentScaleName", "BF600");
                DeviceSettingScreenBF600Fragment.this.dismissProgressDialog(DeviceSettingScreenBF600Fragment.this.progressDialog);
                DeviceSettingScreenBF600Fragment.this.dismissAlertDialog();
                DeviceSettingScreenBF600Fragment.this.activity.pushFrg(DeviceSettingScreenBF600Fragment.this.activity, DeviceAddWeightSettingActivityLevel.getInstance(DeviceSettingScreenBF600Fragment.this.activity, deviceCategoryInstrument, DeviceSettingScreenBF600Fragment.this.bndArgs), DeviceSettingScreenBF600Fragment.this.bndArgs, true);
            }
        });
        tvRemoveDevice.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The configuration is reloaded from the database so the update writes the stored
                // record. If none is found, the database steps are skipped, but the preferences
                // are still cleared and the service is still told to remove and disconnect.
                Constants.BF600DeviceConfiguration = DeviceSettingScreenBF600Fragment.this.mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF600.getValue());
                App.debug("Constants.BF600DeviceConfiguration", "Constants.BF600DeviceConfiguration => " + Constants.BF600DeviceConfiguration);
                if (Constants.BF600DeviceConfiguration != null) {
                    Constants.BF600DeviceConfiguration.setTrusted(false);
                    Constants.BF600DeviceConfiguration.setIsDeleted(true);
                    DeviceSettingScreenBF600Fragment.this.mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF600DeviceConfiguration);
                    if (Constants.currentBF600User != null) {
                        Constants.currentBF600User.setDeleted(true);
                        DeviceSettingScreenBF600Fragment.this.mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF600User);
                    }
                    // The shared BF600 configuration and user are cleared only after both updates
                    // have been written.
                    Constants.BF600DeviceConfiguration = null;
                    Constants.currentBF600User = null;
                }
                // A null value removes the stored MAC address. Each preference change is committed
                // separately.
                DeviceSettingScreenBF600Fragment.this.sharedPreferences.edit().putString("BF600MACAddress", null).commit();
                DeviceSettingScreenBF600Fragment.this.sharedPreferences.edit().putBoolean("isBF600DisconnectedButAdded", false).commit();
                App.debug("Disconnect Called", "BF600Scale reconnect Disconnect Callled");
                if (DeviceSettingScreenBF600Fragment.alertDialog != null) {
                    DeviceSettingScreenBF600Fragment.this.dismiss(TAG, DeviceSettingScreenBF600Fragment.alertDialog);
                }
                // RemoveAndDisconnect tells the BF600 service to drop the scale after the local
                // records are cleared.
                Intent startS = new Intent(DeviceSettingScreenBF600Fragment.this.activity, BF600ScaleService.class);
                startS.putExtra("RemoveAndDisconnect", true);
                DeviceSettingScreenBF600Fragment.this.activity.startService(startS);
            }
        });
    }
}
