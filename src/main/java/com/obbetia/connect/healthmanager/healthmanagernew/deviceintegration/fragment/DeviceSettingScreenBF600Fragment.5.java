package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.dialogfragment.SearchingForScaleDialog;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.DeviceSettingScreenFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApiForNewScale;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.dalnenor.bleapi.BF1000ScaleService;
import com.dalnenor.bleapi.BF105ScaleService;
import com.dalnenor.bleapi.BF600ScaleService;
import com.dalnenor.bleapi.BF720ScaleService;
import com.dalnenor.bleapi.BF850ScaleService;
import com.dalnenor.bleapi.BF950ScaleService;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.SRBF1ScaleService;
import com.dalnenor.bleapi.SRBF788ScaleService;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.events.NewScalePostEvent.CheckAssignUserStatus;
import com.dalnenor.bleapi.events.NewScalePostEvent.DisConnectDevice;
import com.dalnenor.bleapi.events.NewScalePostEvent.GetUserList;
import com.dalnenor.bleapi.events.NewScalePostEvent.ScaleFound;
import com.dalnenor.bleapi.events.NewScalePostEvent.UserDeleteFromScale;
import com.dalnenor.bleapi.events.ScaleConnectionStatus;
import com.squareup.otto.Subscribe;
import org.slf4j.Logger;

/**
 * The DeviceSettingScreenBF600Fragment class
 * <p>
 * Fragment to manage device settings.
 */
public class DeviceSettingScreenBF600Fragment extends HMBaseViewBindingFragment implements
        View.OnClickListener {

    public static final String TAG = DeviceSettingScreenBF600Fragment.class.getSimpleName();

    private com.obbetia.connect.healthmanager.healthmanagernew.global.Utilities utility = null;
    private HMTextView tv_unknownmeasurements_count,tv_unknown_measurement;
    private LinearLayout ll_bf600settings;
    private FrameLayout fl_unknown_measurement;
    private DeviceDataHelper mDeviceDataHelper = null;

    private boolean isFirstTime = false;

    /**
     * Default model, used when the arguments supply no scale name.
     */
    private String currentScaleName = "BF600";
    private Bundle bndArgs;
    private boolean isScaleConnected = false,isDisconnected=false;
    private BleApi mBleApi = null;
    private View view_unknownmes;
    private BleApiForNewScale bleApiForNewScale;

    private HMBaseViewBindingActivity activity;
    private Logger log = null;
    private boolean requireToLoadData;
    private View view_tare_mode, view_pregnancy_mode;
    private HMTextView tv_tare_mode;
    private HMTextView tv_pregnancy_mode;

    private SharedPreferences sharedPreferences = null;

    private SearchingForScaleDialog searchingForScaleDialog;
    private WeightScaleConnectionTask weightScaleConnectionTask;
    private WeightScaleConnectionTaskBF1000 weightScaleConnectionTaskBF1000;
    private WeightScaleConnectionTaskBF105 weightScaleConnectionTaskBF105;
    private WeightScaleConnectionTaskBF850 weightScaleConnectionTaskBF850;
    private WeightScaleConnectionTaskBF950 weightScaleConnectionTaskBF950;
    private WeightScaleConnectionTaskSRBF1 weightScaleConnectionTaskSRBF1;
    private boolean isRemoveDevice = false;



    /**
     * Sets up the settings screen for the scale model in currentScaleName. If that scale's service
     * reports a connection, the settings are shown. Otherwise a search dialog is opened and a
     * connection attempt is started. Each call re-reads the pairing for Constants.USER_ID from the
     * database into the shared Constants fields.
     */
    public void getData() {

        // A "currentScaleName" entry in the arguments replaces the "BF600" default. Without that
        // key the BF600 branch runs.
        if (bndArgs != null && bndArgs.containsKey("currentScaleName")) {
            currentScaleName = bndArgs.getString("currentScaleName");
        }

        // The model is picked by a case-insensitive name match. A name that matches no branch
        // leaves the screen unchanged and starts no connection.
        if (currentScaleName.equalsIgnoreCase("BF600")) {

            if (mBleApi != null)
                mBleApi.stopScanning();

            Constants.BF600DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF600.getValue());

            // The current user is looked up only when a pairing exists. With no pairing,
            // Constants.currentBF600User keeps whatever value it held before.
            if (Constants.BF600DeviceConfiguration != null) {
                Constants.currentBF600User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF600DeviceConfiguration.getId());
            }

            log.debug(TAG + " ScaleReconnectAdded BF600ScaleService.isConnected  :" + BF600ScaleService.isConnected);

            if (BF600ScaleService.isConnected) {

                isScaleConnected = true;

                ll_bf600settings.setVisibility(View.VISIBLE);
                // The wait dialog is shown only while the user control point has not succeeded. It
                // is built once and reused on later calls, so its title and message are set only
                // on first creation.
                if (!Constants.isBF600UserControlPointSuccess) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setTitle("");
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setMessage(getResources().getString(R.string.SettingExportFragment_dialog_desc));
                    }
                    show(TAG, progressDialog);
                }

            } else {

                // BF600 and SR-BF788 start the connection task only when the search dialog reports
                // true. SR-BF1, BF850, BF105, BF950 and BF1000 ignore that result and always start
                // their task.
                boolean expression = showScaleSearchingProgressDialog();

                if (expression) {
                    // If BF600 is not connected
                    log.debug(TAG + " showScaleSearchingProgressDialog  :" + BF600ScaleService.isConnected);
                    // Checking with Auto Connection
                    weightScaleConnectionTask = new WeightScaleConnectionTask();
                    weightScaleConnectionTask.execute();
                }
            }
        } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {

            if (mBleApi != null)
                mBleApi.stopScanning();

            Constants.SRBF788DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.SRBF788.getValue());

            if (Constants.SRBF788DeviceConfiguration != null) {
                Constants.currentSRBF788User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SRBF788DeviceConfiguration.getId());
            }


            if (SRBF788ScaleService.isConnected) {

                isScaleConnected = true;

                ll_bf600settings.setVisibility(View.VISIBLE);

                if (!Constants.isSRBF788UserControlPointSuccess) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setTitle("");
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setMessage(getResources().getString(R.string.SettingExportFragment_dialog_desc));
                    }
                    show(TAG, progressDialog);
                }
            } else {


                boolean expression = showScaleSearchingProgressDialog();

                if (expression) {
                    // If SR-BF788 is not connected
                    // Checking with Auto Connection
                    weightScaleConnectionTask = new WeightScaleConnectionTask();
                    weightScaleConnectionTask.execute();
                }
            }
        } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {

            if (mBleApi != null)
                mBleApi.stopScanning();

            Constants.SRBF1DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.SRBF1.getValue());

            if (Constants.SRBF1DeviceConfiguration != null) {
                Constants.currentSRBF1User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SRBF1DeviceConfiguration.getId());
            }

            if (SRBF1ScaleService.isConnected) {

                isScaleConnected = true;

                ll_bf600settings.setVisibility(View.VISIBLE);

                if (!Constants.isSRBF1UserControlPointSuccess) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setTitle("");
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setMessage(getResources().getString(R.string.SettingExportFragment_dialog_desc));
                    }
                    show(TAG, progressDialog);
                }
            } else {

                showScaleSearchingProgressDialog();

                // If SR-BF1 is not connected
                // Checking with Auto Connection
                weightScaleConnectionTaskSRBF1 = new WeightScaleConnectionTaskSRBF1();
                weightScaleConnectionTaskSRBF1.execute();
            }
        } else if (currentScaleName.equalsIgnoreCase("BF850")) {

            if (mBleApi != null)
                mBleApi.stopScanning();

            Constants.BF850DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF850.getValue());

            if (Constants.BF850DeviceConfiguration != null) {
                Constants.currentBF850User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF850DeviceConfiguration.getId());
            }

            if (BF850ScaleService.isConnected) {

                isScaleConnected = true;

                ll_bf600settings.setVisibility(View.VISIBLE);

                if (!Constants.isBF850UserControlPointSuccess) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setTitle("");
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setMessage(getResources().getString(R.string.SettingExportFragment_dialog_desc));
                    }
                    show(TAG, progressDialog);
                }
            } else {

                showScaleSearchingProgressDialog();

                // If BF850 is not connected
                // Checking with Auto Connection
                weightScaleConnectionTaskBF850 = new WeightScaleConnectionTaskBF850();
                weightScaleConnectionTaskBF850.execute();
            }

        } else if (currentScaleName.equalsIgnoreCase("BF105")) {

            if (mBleApi != null)
                mBleApi.stopScanning();


            Constants.BF105DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF105.getValue());

            if (Constants.BF105DeviceConfiguration != null) {
                Constants.currentBF105User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF105DeviceConfiguration.getId());
            }

            if (BF105ScaleService.isConnected) {

                isScaleConnected = true;

                ll_bf600settings.setVisibility(View.VISIBLE);

                if (!Constants.isBF105UserControlPointSuccess) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setTitle("");
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setMessage(getResources().getString(R.string.SettingExportFragment_dialog_desc));
                    }
                    show(TAG, progressDialog);
                }
            } else {

                showScaleSearchingProgressDialog();

                // If BF105 is not connected
                // Checking with Auto Connection
                weightScaleConnectionTaskBF105 = new WeightScaleConnectionTaskBF105();
                weightScaleConnectionTaskBF105.execute();
            }

        } else if (currentScaleName.equalsIgnoreCase("BF950")) {

            if (mBleApi != null)
                mBleApi.stopScanning();


            Constants.BF950DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF950.getValue());

            if (Constants.BF950DeviceConfiguration != null) {
                Constants.currentBF950User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF950DeviceConfiguration.getId());
            }

            if (BF950ScaleService.isConnected) {

                isScaleConnected = true;

                ll_bf600settings.setVisibility(View.VISIBLE);

                // Tare mode and pregnancy mode are shown exclusively. An age below 2 (for example
                // 1.5) shows only tare mode. Otherwise any Gender value other than 1 shows
                // pregnancy mode.
                float age = Utilities.getAgeCalculated();
                App.debug(TAG, " Age of User On Scale : " + age);
                App.debug(TAG, " Gender of User On Scale : " + Constants.Gender);
                if (age < 2) {
                    tv_tare_mode.setVisibility(View.VISIBLE);
                    view_tare_mode.setVisibility(View.VISIBLE);
                } else if (Constants.Gender != 1) {
                    tv_pregnancy_mode.setVisibility(View.VISIBLE);
                    view_pregnancy_mode.setVisibility(View.VISIBLE);
                }


                if (!Constants.isBF950UserControlPointSuccess) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setTitle("");
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setMessage(getResources().getString(R.string.SettingExportFragment_dialog_desc));
                    }
                    show(TAG, progressDialog);
                }
            } else {

                showScaleSearchingProgressDialog();

                // If BF950 is not connected
                // Checking with Auto Connection
                weightScaleConnectionTaskBF950 = new WeightScaleConnectionTaskBF950();
                weightScaleConnectionTaskBF950.execute();
            }

        } else if (currentScaleName.equalsIgnoreCase("BF1000")) {

            if (mBleApi != null)
                mBleApi.stopScanning();

            Constants.BF1000DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF1000.getValue());

            if (Constants.BF1000DeviceConfiguration != null) {
                Constants.currentBF1000User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF1000DeviceConfiguration.getId());
            }

            if (BF1000ScaleService.isConnected) {
                isScaleConnected = true;
                ll_bf600settings.setVisibility(View.VISIBLE);
                if (!Constants.isBF1000UserControlPointSuccess) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setTitle("");
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setMessage(getResources().getString(R.string.SettingExportFragment_dialog_desc));
                    }
                    show(TAG, progressDialog);
                }
            } else {
                showScaleSearchingProgressDialog();
                // Checking with Auto Connection
                weightScaleConnectionTaskBF1000 = new WeightScaleConnectionTaskBF1000();
                weightScaleConnectionTaskBF1000.execute();
            }

        } else if (currentScaleName.equalsIgnoreCase("BF700") || currentScaleName.equalsIgnoreCase("BF710")
                || currentScaleName.equalsIgnoreCase("BF713") || currentScaleName.equalsIgnoreCase("BF800")) {

            // These four models rely on the shared BleConstants.mIsScaleConnected flag rather than
            // a per-model service. All four read their unknown-measurement count from the BF800
            // configuration.
            if (BleConstants.mIsScaleConnected) {
                //BF800
                ll_bf600settings.setVisibility(View.VISIBLE);
                tv_unknown_measurement.setVisibility(View.VISIBLE);
                fl_unknown_measurement.setVisibility(View.VISIBLE);
                view_unknownmes.setVisibility(View.VISIBLE);

                if (Constants.BF800DeviceConfiguration != null) {
                    tv_unknownmeasurements_count.setText(Integer.toString(Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts()));
                }
            }

            // When data must be reloaded, the settings are hidden again even if the block above
            // just showed them. The link is force-disconnected before the transfer mode is set and
            // scanning restarts, so the new scan starts from a dropped connection.
            if (requireToLoadData) {
                ll_bf600settings.setVisibility(View.GONE);
                showScaleSearchingProgressDialog();
                if (mBleApi != null) {
                    mBleApi.forceDisconnect();

                    mBleApi.setScaleDataTransferMode(1);
                    mBleApi.startScanning();
                }
            }
        } else if (currentScaleName.equalsIgnoreCase("GS485")) {

            if (BleConstants.mIsScaleConnected) {
                ll_bf600settings.setVisibility(View.VISIBLE);
                tv_unknown_measurement.setVisibility(View.VISIBLE);
                fl_unknown_measurement.setVisibility(View.VISIBLE);
                view_unknownmes.setVisibility(View.VISIBLE);
            }

            // For GS485 the unknown-measurement count is filled in only when the arguments carry
            // an "UnknownMeasurement" key.
            if (bndArgs != null) {
                if (bndArgs.containsKey("UnknownMeasurement")) {
                    if (Constants.BF800DeviceConfiguration != null) {
                        tv_unknownmeasurements_count.setText(Integer.toString(Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts()));
                    }
                }
            }
        } else if ("BF720".equalsIgnoreCase(currentScaleName)) {

            // For BF720, nothing is shown or started when the user has no pairing with that scale.
            // A new BleApiForNewScale is built on every call that finds a pairing.
            Constants.BF720DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF720.getValue());

            if (Constants.BF720DeviceConfiguration != null) {
                Constants.currentBF720User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF720DeviceConfiguration.getId());
                bleApiForNewScale = new BleApiForNewScale(activity, this);
                if (BF720ScaleService.isConnected) {
                    isScaleConnected = true;
                    ll_bf600settings.setVisibility(View.VISIBLE);
                    // Once connected, reading the user list leads to onGetUserList, which decides
                    // between reconnecting and recreating the user.
                    bleApiForNewScale.readUserList();
                } else {
                    boolean expression = showScaleSearchingProgressDialog();
                    if (expression) {
                        // The common user and configuration are pointed at the BF720 entries
                        // before the service starts scanning.
                        Constants.currentCommonUser = Constants.currentBF720User;
                        Constants.CommonDeviceConfiguration = Constants.BF720DeviceConfiguration;
                        bleApiForNewScale.startBF720ServiceAndStartScanning();
                    }
                }
            }
        }
    }

    /**
     * Otto handler. Every handler below ignores events unless the screen is showing BF720. This
     * one stores the found MAC address and the model name in bndArgs, so bndArgs must be non-null
     * here.
     */
    @Subscribe
    public void onScaleFound(ScaleFound event) {
        if ("BF720".equalsIgnoreCase(currentScaleName)) {
            bndArgs.putString("BF720MACAddress", event.macAddress);
            bndArgs.putString("currentScaleName", "BF720");
            utility.writeDetailLogs(activity, "Detailed Logs : Scale : DeviceInfoListScreen : ", "onNewScaleDeviceFound", 0);
            // The dialog text changes only while the search dialog is visible.
            if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                searchingForScaleDialog.setMessage(getResources().getString(R.string.DeviceIntegration_Connecting));
            }
        }
    }


    /**
     * Nothing happens if the BF720 API object has not been created yet. If the app user already
     * exists on the scale, the code either reconnects with the stored user index and consent code
     * or, once the user has been written, reads all scale info. In every other case the user is
     * recreated on the scale.
     */
    @Subscribe
    public void onGetUserList(GetUserList event) {
        if ("BF720".equalsIgnoreCase(currentScaleName)) {
            if (bleApiForNewScale == null) return;
            if (event.isUserExitOnScale() && event.isAppUser()) {
                if (!BF720ScaleService.isUserWriteOnScale) {
                    // This path needs Constants.currentBF720User to be non-null.
                    bleApiForNewScale.reconnectService(Constants.currentBF720User.getUserIndex(), Constants.currentBF720User.getConsentCode());
                } else {
                    bleApiForNewScale.readScaleAllInfo();
                }
            } else {
                bleApiForNewScale.recreateUser(progressDialog, searchingForScaleDialog);
            }
        }

    }

    @Subscribe
    public void onCheckAssignUserStatus(final CheckAssignUserStatus event) {
        if ("BF720".equalsIgnoreCase(currentScaleName)) {
            // The API object is created lazily because this event can arrive before getData has
            // built it.
            if (bleApiForNewScale == null)
                bleApiForNewScale = new BleApiForNewScale(activity, this);
            // Otto calls handlers on the posting thread. Dialogs and view visibility are therefore
            // changed inside runOnUiThread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A correct PIN closes both dialogs and shows the settings before reading
                    // scale info. A wrong PIN is handed to wrongConsentCode together with both
                    // dialogs.
                    if (event.isPinRight()) {

                        DeviceSettingScreenBF600Fragment.this.dismiss(TAG, searchingForScaleDialog);
                        DeviceSettingScreenBF600Fragment.this.dismiss(TAG, progressDialog);
                        ll_bf600settings.setVisibility(View.VISIBLE);
                        bleApiForNewScale.readScaleAllInfo();
                    } else {
                        bleApiForNewScale.wrongConsentCode(progressDialog, searchingForScaleDialog);
                    }
                }
            });

        }

    }

    @Override
    @Subscribe
    public void onDisConnectDevice(DisConnectDevice event) {
        if ("BF720".equalsIgnoreCase(currentScaleName)) {
            // When a device removal is in progress, a disconnect sends the user to the cockpit.
            // Otherwise the back stack is popped down to DeviceSettingScreenFragment, passing
            // bndArgs along.
            if (isRemoveDevice) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isDisconnected = true;
                        openCockPitScreen(activity);
                    }
                });

            } else {
                if (bleApiForNewScale == null)
                    bleApiForNewScale = new BleApiForNewScale(activity, this);
                bleApiForNewScale.removeFrgTillFrgName(DeviceSettingScreenFragment.TAG, bndArgs);
            }
        }

    }

    /**
     * Runs after the scale confirms that the user was deleted. It disconnects, records the
     * disconnected state, clears the BF720 pairing globals and leaves for the cockpit screen.
     */
    @Subscribe
    public void onUserDeleteFromScale(UserDeleteFromScale event) {
        if ("BF720".equalsIgnoreCase(currentScaleName)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bleApiForNewScale == null)
                        bleApiForNewScale = new BleApiForNewScale(activity, DeviceSettingScreenBF600Fragment.this);

                    isFirstTime = false;
                    App.debug("RECEIVED_UcpDeleteUserResponse", "RECEIVED_UcpDeleteUserResponse => Success");
                    log.debug(TAG + " onUserDeleteFromScale BF720 UcpDeleteUserResponse => Success, so disconnect Device");

                    bleApiForNewScale.disconnectDevice();
                    // The disconnected flag is persisted only when preferences are available. The
                    // status event below is posted in either case.
                    if (sharedPreferences != null) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("ConnectionStatusBF720", false);
                        editor.apply();
                    }
                    // Posting a not-connected status lets other subscribers on the BleApi bus
                    // update without waiting for a disconnect callback.
                    ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(false);
                    BleApi.getNotificationInstance().post(scaleConnectionStatus);

                    Constants.isGotoScale = true;
                    // The BF720 globals are cleared before navigating away. Code that reads them
                    // afterwards sees no BF720 pairing until getData reloads it from the database.
                    Constants.BF720DeviceConfiguration = null;
                    Constants.currentBF720User = null;
                    openCockPitScreen(activity);
                }
            });


        }
    }

}
