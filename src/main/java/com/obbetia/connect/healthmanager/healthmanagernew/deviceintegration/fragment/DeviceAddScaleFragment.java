/*
 * Lets the user pick one of the user slots already stored on a connected body-composition scale
 * and link it to the signed-in app user, or go on to create a new scale user. The factories hand
 * over the device instrument and an argument bundle, and the lifecycle hooks then set up BLE
 * access, views and listeners. loadData asks the scale for the first slot's user info, and the
 * AllInfoReceived events that come back rebuild usersList. A background ScaleUserDataFetchAsync
 * turns that list into ExistingUser rows for the RecyclerView adapter. Choosing a row links the
 * slot to the current user in the local database through DeviceDataHelper and moves on to the
 * scale measurement overview. Device state is shared through the static
 * Constants.BF800DeviceConfiguration and Constants.currentBF800User, which must be set before this
 * fragment is shown.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewScaleDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewScaleGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewScaleMeasurementFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.adapter.ExistUserDataListAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.ExistingUser;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.events.AllInfoReceived;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceAddScaleFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    /**
     * Values for the "mode" bundle key; openCreateNewUserScreen puts APP_USER so the next screen
     * creates a user for the app account.
     */
    public static final int EXISTING = 0;
    public static final int APP_USER = 1;
    private static final String TAG = DeviceAddScaleFragment.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(TAG);
    /**
     * The same list instance is handed to the adapter, so onPostExecute refills it in place
     * instead of replacing it, and notifyDataSetChanged is enough to redraw.
     */
    private ArrayList<ExistingUser> receivedUserData;
    private RecyclerView rvScaleUser;
    private LinearLayout ll_CreateNewUser;
    private HMTextView tvCreateNewUser;
    private ExistUserDataListAdapter existUserDataListAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private HMBaseViewBindingActivity activity;
    private boolean isForNewRecord;
    private String selectedDeviceCategoryName;
    private DeviceCategoryInstrument deviceCategoryInstrument;
    private Bundle bndArgs;
    private ProgressBar progressBar;
    /**
     * Only one fetch task is kept; each new event-driven fetch passes the previous task to
     * destroyAsync before replacing it.
     */
    private ScaleUserDataFetchAsync scaleUserDataFetchAsync;
    /**
     * Stays null when BLE is off or unsupported; loadData, onResume and onPause check for null
     * before touching it.
     */
    private BleApi mBleApi = null;
    /**
     * Upper-cased scale model name that picks which stored device relationship is reloaded and
     * which name is passed on to the user-creation screen.
     */
    private String currentScaleName;
    /**
     * Set to false on each initVariables; when true, row clicks show the "already exists" message
     * and the create button shows the assign-user alert.
     */
    private boolean userExists;
    /**
     * Rebuilt from the scale's user slots by updateUsersList; each fetch task copies it when the
     * task is constructed.
     */
    private List<UserListItem> usersList = null;
    private DeviceDataHelper deviceDataHelper = null;
    /**
     * Holds at most one slot chosen in the row click handler; assignExistingUser reads its first
     * entry.
     */
    private List<DeviceClientDetails> usersToAssign = null;
    /**
     * Posts the delayed per-user info re-requests made in onAllInfoReceived.
     */
    private Handler mHandler = null;
    /**
     * Set per slot while onAllInfoReceived walks the list, so the final value reflects the last
     * slot checked.
     */
    private boolean allInfoReceived;
    private Utilities utility;
    // Variables to handle line visibility
    private View view1;
    private View view2;

    public DeviceAddScaleFragment() {
        super();
    }

    /**
     * Builds a fragment for a new record; the fields are set directly rather than through
     * setArguments, so initVariables takes bndArgs from getArguments only when this bundle is
     * null.
     */
    public static DeviceAddScaleFragment getInstance(String selectedDeviceCategoryName, DeviceCategoryInstrument deviceCategoryInstrument,
                                                     Bundle bndArgs) {
        DeviceAddScaleFragment frg = new DeviceAddScaleFragment();
        frg.selectedDeviceCategoryName = selectedDeviceCategoryName;
        frg.deviceCategoryInstrument = deviceCategoryInstrument;
        frg.bndArgs = bndArgs;
        frg.isForNewRecord = true;
        return frg;
    }

    /**
     * Delegates to the three-argument factory and then overrides the new-record flag it set to
     * true.
     */
    public static DeviceAddScaleFragment getInstance(boolean isForNewRecord, String selectedDeviceCategoryName, DeviceCategoryInstrument deviceCategoryInstrument,
                                                     Bundle bndArgs) {
        DeviceAddScaleFragment frg = getInstance(selectedDeviceCategoryName, deviceCategoryInstrument, bndArgs);
        frg.isForNewRecord = isForNewRecord;
        frg.bndArgs = bndArgs;
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_add_device_weight_create_user, container, false);
    }

    /**
     * Skipping super when no instrument was supplied leaves the base class's view setup undone;
     * postInitViews reads the instrument's device name and could not run without it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (this.deviceCategoryInstrument != null) {
            super.onViewCreated(view, savedInstanceState);
        }
    }

    /**
     * Handles the create-user text and the shared toolbar back arrow; the back arrow belongs to
     * the activity, so the press is acted on only while this fragment is the current one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tvCreateNewUser:
                startUserCreationProcess();
                break;

            case R.id.ivToolbarBack:
                if (this.activity.isCurrentFragment(TAG)) {
                    this.activity.onBackPressed();
                }
                break;

            default:
                break;
        }
    }

    /**
     * The fetch task's onPostExecute writes to views and the adapter, so it is handed to
     * destroyAsync before the view is torn down.
     */
    @Override
    public void onDestroyView() {
        destroyAsync(this.scaleUserDataFetchAsync);
        super.onDestroyView();
    }

    /**
     * currentScaleName is read only from a bundle supplied by a factory; a bundle taken from
     * getArguments leaves it as it was. Setting transfer mode 1 marks the scale session that
     * onDeviceDisconnected reacts to, and onPause and the assign path set it back to 0.
     */
    @Override
    public void initVariables() {
        this.activity = (HMBaseViewBindingActivity) getActivity();
        if (this.bndArgs == null) {
            this.bndArgs = getArguments();
        } else if (this.bndArgs != null) {
            currentScaleName = this.bndArgs.getString("currentScaleName");
        }

        this.receivedUserData = new ArrayList<>();
        this.progressBar = new ProgressBar(this.activity);
        this.mLayoutManager = new LinearLayoutManager(this.activity);
        utility = new Utilities();
        mHandler = new Handler();
        deviceDataHelper = new DeviceDataHelper(activity);
        userExists = false;
        allInfoReceived = false;
        try {
            mBleApi = BleApi.getInstance(activity);
            mBleApi.setScaleDataTransferMode(1);
        } catch (BleNotEnableException | BleNotSupportedException e) {
            App.error(TAG, "initVariables:" + "Ble feature is not enabled ", e);
            this.log.error(TAG + "_" + "initVariables:" + "Ble feature is not enabled ", e);
        }
    }

    /**
     * Sets the toolbar, shows the divider lines until the user count is known, and wires the
     * adapter to receivedUserData with a row handler that decides whether a scale slot may be
     * linked.
     */
    @Override
    public void postInitViews() {
        this.activity.setToolbarTitle(this.deviceCategoryInstrument.getDevice().getDeviceName());

        this.activity.ToolbarBottomMenuControl(this.activity, "DeviceAddWeightSettingExistingUserFragment", this.deviceCategoryInstrument.getDevice().getDeviceName(),
                false, false, false, true, false, true, true, this.selectedDeviceCategoryName, false, false, "");

        // Initial visibility as VISIBLE (need to be VISIBLE when user are less)
        view1.setVisibility(View.VISIBLE);
        view2.setVisibility(View.VISIBLE);

        rvScaleUser.setLayoutManager(this.mLayoutManager);

        // A row's position is used as an index into the scale's users, so the list shown must keep
        // the same order as getUsersOnDevices; the handler does nothing when the position is past
        // the end.
        this.existUserDataListAdapter = new ExistUserDataListAdapter(this.activity, new ExistUserDataListAdapter.OnRecyclerItemClick() {
            @Override
            public void onRecyclerItemClick(int position, ExistingUser user) {
                String message = "";
                if (((Constants.BF800DeviceConfiguration != null) && (Constants.BF800DeviceConfiguration.getUsersOnDevices() != null)) &&
                        (Constants.BF800DeviceConfiguration.getUsersOnDevices().size() > position)) {

                    utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800SelectedScaleSettings  :" + "assignUser ", "", 0);

                    usersToAssign = new ArrayList<DeviceClientDetails>();
                    DeviceClientDetails deviceClientDetails = Constants.BF800DeviceConfiguration.getUsersOnDevices().get(position);
                    // Looks up the UUID already stored for this app user; a slot whose UUID
                    // matches is offered for reassignment.
                    int uuOid = deviceDataHelper.GetUuidIfAlreadyExists(Constants.USER_ID, false);
                    if (userExists) {
                        message = getResources().getString(R.string.BF800_Assignuser_Message_AlreadyUserExists);
                    } else if (deviceClientDetails.getUuid() == uuOid) {
                        message = getResources().getString(R.string.BF800_Assignuser_Message_AssignConfirmation);
                        if (!Constants.IS_GUEST) {
                            deviceClientDetails.setOfflineUser(true);
                        }
                        usersToAssign.add(deviceClientDetails);
                    } else if ((deviceClientDetails.getUuid() > 1000000L)) {
                        message = getResources().getString(R.string.BF800_Assignuser_Message_UUIDOfCloudUser);
                    } else {
                        message = getResources().getString(R.string.BF800_Assignuser_Message_AssignConfirmation);
                        if (!Constants.IS_GUEST) {
                            deviceClientDetails.setOfflineUser(true);
                        }
                        usersToAssign.add(deviceClientDetails);
                    }


                    // Something to assign gives a Yes/No confirmation; otherwise only the
                    // explanatory message is shown with an OK button.
                    if (usersToAssign.size() > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setPositiveButton(getString(R.string.Common_btn_Yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss(TAG, dialog);
                                utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800SelectedScaleSettings  :" + "assignUser ", "Assign Existing user", 0);

                                // The link is saved before the BLE session is closed, and transfer
                                // mode 0 is set so the disconnect that follows does not trigger
                                // onDeviceDisconnected's back navigation.
                                assignExistingUser();
                                mBleApi.disconnectDevice();
                                mBleApi.setScaleDataTransferMode(0);

                                // Waits 500 ms after disconnecting before refreshing the cockpit
                                // category and leaving for the scale overview.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        CockpitFragment.updateCockpitDeviceCategory(activity, Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue());

                                        // Inside the dashboard the overview is pushed directly
                                        // with needToStartScanning set; from any other activity
                                        // the dashboard is started with an openMeasurement extra
                                        // naming the scale class.
                                        if (activity instanceof DashboardActivity) {
                                            Bundle bundle = new Bundle();
                                            bundle.putBoolean("needToStartScanning", true);
                                            activity.openFragmentJustAfterCockpit((DashboardActivity) activity, OverviewCommonBaseFragment.getInstance((DashboardActivity) activity,
                                                    OverviewScaleMeasurementFragment.getInstance((DashboardActivity) activity, false, null),
                                                    OverviewScaleGraphFragment.getInstance(), OverviewScaleDataFragment.getInstance()), OverviewScaleMeasurementFragment.TAG, bundle);
                                        } else {
                                            Intent intent = DashboardActivity.getInstance(UserActivity.getInstance());
                                            intent.putExtra("openMeasurement", Enumeration.DeviceClassesName.DiagnosticScaleClass.getDeviceClassNameForCockpit());
                                            activity.startActivityWithAnimation(intent);
                                        }
                                    }
                                }, 500);

                            }
                        });
                        builder.setNegativeButton(getString(R.string.Common_btn_No), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss(TAG, dialog);
                            }
                        });
                        builder.setTitle(getString(R.string.Common_lbl_AlertHeader));
                        builder.setMessage(message);
                        AlertDialog alertDialog = builder.create();
                        show(TAG, alertDialog);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setPositiveButton(getString(R.string.Common_btn_Ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss(TAG, dialog);
                            }
                        });
                        builder.setTitle(getString(R.string.Alert_Header));
                        builder.setMessage(message);
                        AlertDialog alertDialog = builder.create();
                        show(TAG, alertDialog);
                    }

                }
            }
        }, this.receivedUserData, currentScaleName);

        this.rvScaleUser.setAdapter(this.existUserDataListAdapter);
    }

    /**
     * Requires Constants.BF800DeviceConfiguration, currentScaleName and at least one entry in
     * usersToAssign. First saves the device-to-user relationship as trusted, inserting it when
     * none exists for this user and device, or else copying the stored id and source so the update
     * hits the existing row.
     */
    private void assignExistingUser() {
        if (Constants.BF800DeviceConfiguration != null && Constants.BF800DeviceConfiguration.getDeviceId() != 0) {
            DeviceClientRelationship di = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Constants.BF800DeviceConfiguration.getDeviceId());
            Constants.BF800DeviceConfiguration.setTrusted(true);
            if (di == null) {
                deviceDataHelper.insertIntoDeviceClientRelationship(Constants.BF800DeviceConfiguration);
            } else {
                Constants.BF800DeviceConfiguration.setId(di.getId());
                Constants.BF800DeviceConfiguration.setSource(di.getSource());
                deviceDataHelper.updateDeviceClientRelationship(Constants.BF800DeviceConfiguration);
            }
        }

        // Reloads the configuration from the database for the recognised model names, so the id
        // used to link the slot below is the one just stored; any other name keeps the in-memory
        // configuration.
        if (currentScaleName.equalsIgnoreCase("BF700")) {
            Constants.BF800DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.BF700.getValue());
        } else if (currentScaleName.equalsIgnoreCase("BF710")) {
            Constants.BF800DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.BF710.getValue());
        } else if (currentScaleName.equalsIgnoreCase("BF713")) {
            Constants.BF800DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.BF713.getValue());
        } else if (currentScaleName.equalsIgnoreCase("GS485")) {
            Constants.BF800DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.GS485.getValue());
        } else if (currentScaleName.equalsIgnoreCase("BF800")) {
            Constants.BF800DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.BF800.getValue());
        }

        // The initial is reduced to upper-case letters before saving, for example "a.b1" becomes
        // "AB"; a null initial is stored as null.
        DeviceClientDetails dcdObj = usersToAssign.get(0);
        String initial = dcdObj.getInitial();
        if (initial != null) {
            initial = initial.replaceAll("[^a-zA-Z]", "").toUpperCase();
        }
        dcdObj.setInitial(initial);
        dcdObj.setIsSelected(true);
        dcdObj.setDeviceClientRelationshipId(Constants.BF800DeviceConfiguration.getId());
        deviceDataHelper.insertIntoDeviceClientDetails(dcdObj);
        // Refreshes the selected scale user and the cached device list from the database so the
        // rest of the app sees the new link.
        Constants.currentBF800User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF800DeviceConfiguration.getId());

        BleApi.allDevicesForCurrentUser = deviceDataHelper.getAllDeviceClientRelationshipForUserId(Constants.USER_ID);
        // Clears the checked state of every slot on the reloaded configuration.
        for (DeviceClientDetails dcd : Constants.BF800DeviceConfiguration.getUsersOnDevices()) {
            dcd.setChecked(false);
        }
    }

    @Override
    public void addListeners() {
        this.activity.ivToolbarBack.setOnClickListener(this);
        this.tvCreateNewUser.setOnClickListener(this);
    }

    /**
     * Starts the info exchange by asking for the first slot's user info; replies arrive as
     * AllInfoReceived events. Nothing is requested when BLE is unavailable, the bundle is null, or
     * the scale reports no users.
     */
    @Override
    public void loadData() {
        if (this.bndArgs != null && mBleApi != null) {
            List<DeviceClientDetails> userList = Constants.BF800DeviceConfiguration.getUsersOnDevices();
            if (userList.size() > 0) {
                // Marks in the BLE library that an all-info read is in progress; onAllInfoReceived
                // clears it once every slot reports a birth date.
                BleConstants.mIsAllInfoReceived = true;
                mBleApi.getUserInfo(userList.get(0).getUuid());
            }
        }
    }

    @Override
    public void initViews(View view) {
        this.tvCreateNewUser = (HMTextView) view.findViewById(R.id.tvCreateNewUser);
        this.rvScaleUser = (RecyclerView) view.findViewById(R.id.rvScaleUser);
        view1 = view.findViewById(R.id.view1);
        view2 = view.findViewById(R.id.view2);
        ll_CreateNewUser = (LinearLayout) view.findViewById(R.id.ll_CreateNewUser);

        this.log.debug(TAG + " : =>  onCreate => Time : " + new Date().toString());
        App.debug(TAG + " : =>  onCreate => Time : " + new Date().toString());
    }

    /**
     * Chooses between blocking alerts and the creation screen. For example, a known current user
     * with UUID above 0 while userExists is set shows the assign alert, 8 slots in use shows the
     * no-slots alert, and 7 slots with no such user opens the creation screen.
     */
    private void startUserCreationProcess() {

        utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800SelectedScaleSettings  :" + "startUserCreationProcess ", "User on device:" + (Constants.BF800DeviceConfiguration != null ? Constants.BF800DeviceConfiguration.getUsersOnDevices().size() : "") + ", Uuid:" + (Constants.currentBF800User != null ? Constants.currentBF800User.getUuid() : "") + ", isExists:" + userExists, 0);

        App.debug(TAG, "User on device:" + (Constants.BF800DeviceConfiguration != null ? Constants.BF800DeviceConfiguration.getUsersOnDevices().size() : "") + ", Uuid:" + (Constants.currentBF800User != null ? Constants.currentBF800User.getUuid() : "") + ", isExists:" + userExists);
        if (Constants.currentBF800User != null && Constants.currentBF800User.getUuid() > 0 && userExists) {
            showAlertDialog(getString(R.string.Alert_AssignUser));

        } else if (Constants.BF800DeviceConfiguration != null && Constants.BF800DeviceConfiguration.getUsersOnDevices().size() == 8) {
            showAlertDialog(getString(R.string.Validations_NoMoreSlotsOnDevice));

        } else if (Constants.BF800DeviceConfiguration != null && Constants.BF800DeviceConfiguration.getUsersOnDevices().size() != 8 &&
                Constants.currentBF800User != null && Constants.currentBF800User.getUuid() <= 0 && !userExists) {
            openCreateNewUserScreen();

        } else {
            openCreateNewUserScreen();
        }
    }

    /**
     * The shared bundle is written in place and passed to the next fragment, so these keys stay in
     * it when the user comes back here.
     */
    private void openCreateNewUserScreen() {
        this.bndArgs.putInt("mode", APP_USER);
        this.bndArgs.putString("isFromClass", TAG);

        // Rewrites the scale name in its upper-case spelling when it matches a known model
        // ignoring case; other names leave the existing bundle value unchanged.
        if (currentScaleName.equalsIgnoreCase("BF700")) {
            this.bndArgs.putString("currentScaleName", "BF700");

        } else if (currentScaleName.equalsIgnoreCase("BF710")) {
            this.bndArgs.putString("currentScaleName", "BF710");

        } else if (currentScaleName.equalsIgnoreCase("BF713")) {
            this.bndArgs.putString("currentScaleName", "BF713");

        } else if (currentScaleName.equalsIgnoreCase("GS485")) {
            this.bndArgs.putString("currentScaleName", "GS485");

        } else if (currentScaleName.equalsIgnoreCase("BF800")) {
            this.bndArgs.putString("currentScaleName", "BF800");
        }

        this.activity.pushFrg(this.activity, DeviceAddWeightSettingActivityLevel.getInstance(this.activity, this.deviceCategoryInstrument, this.bndArgs), this.bndArgs, true);
    }

    /**
     * Single-button alert used for the blocking messages in startUserCreationProcess.
     */
    private void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton(getString(R.string.Common_btn_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss(TAG, dialog);
            }
        });
        builder.setTitle(getString(R.string.Alert_Header));
        builder.setMessage(message);
        AlertDialog alertDialog = builder.create();
        show(TAG, alertDialog);
    }

    /**
     * Event-bus callback that may be delivered off the main thread, so all work is moved to the UI
     * thread. A slot with no birth date gets its info re-requested after 100 ms; a slot that has
     * one triggers a rebuild and a new fetch.
     */
    @Subscribe
    public void onAllInfoReceived(AllInfoReceived received) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // For example, with slots A (birth date known) then B (none), A starts a fetch
                    // and sets the flag, but B clears it again, so the final block is skipped
                    // until B's info arrives.
                    for (DeviceClientDetails deviceClientDetails : Constants.BF800DeviceConfiguration.getUsersOnDevices()) {
                        utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF800SelectedScaleSettings : onAllInfoReceived => ", "onAllInfoReceived->" + " Initial :" + deviceClientDetails.getInitial() + ", isSelcted: " + deviceClientDetails.IsSelected() + ", DOB: " + deviceClientDetails.getDob(), 0);
                        App.debug(TAG, "onAllInfoReceived->" + " Initial :" + deviceClientDetails.getInitial() + ", isSelcted: " + deviceClientDetails.IsSelected() + ", DOB: " + deviceClientDetails.getDob());
                        if (deviceClientDetails.getDob() == null || deviceClientDetails.getDob().equals("")) {
                            final long uuid = deviceClientDetails.getUuid();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mBleApi.getUserInfo(uuid);
                                }
                            }, 100);
                            allInfoReceived = false;
                        } else {
                            allInfoReceived = true;
                            updateUsersList();
                            App.debug(TAG, "onAllInfoReceived->Notified");
                            destroyAsync(scaleUserDataFetchAsync);
                            scaleUserDataFetchAsync = new ScaleUserDataFetchAsync();
                            scaleUserDataFetchAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
                        }
                    }

                    // Once the last slot has its data the library flag is reset, the slots are
                    // sorted so row positions match the sorted list, and the scale status is asked
                    // for the current scale user if there is one.
                    if (allInfoReceived) {
                        App.debug(TAG, "allInfoReceived");
                        BleConstants.mIsAllInfoReceived = false;
                        Collections.sort(Constants.BF800DeviceConfiguration.getUsersOnDevices());
                        updateUsersList();
                        destroyAsync(scaleUserDataFetchAsync);
                        scaleUserDataFetchAsync = new ScaleUserDataFetchAsync();
                        scaleUserDataFetchAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
                        if ((Constants.currentBF800User != null)) {
                            mBleApi.getScaleStatusForUser(Constants.currentBF800User.getUuid());
                        }
                    }
                }
            });
        }
    }

    /**
     * Reuses one list and rebuilds it from the current scale slots; it must run before a fetch
     * task is created, because the task copies usersList in its constructor.
     */
    private void updateUsersList() {
        if (usersList == null) {
            usersList = new ArrayList<UserListItem>();
        }

        usersList.clear();

        for (DeviceClientDetails dcd : Constants.BF800DeviceConfiguration.getUsersOnDevices()) {
            try {
                UserListItem item = new UserListItem();
                item.deviceClientDetails = dcd;
                item.name = dcd.getInitial();
                usersList.add(item);
            } catch (Exception e) {
                App.error(TAG, "updateUsersList", e);
                this.log.error(TAG + "_" + "updateUsersList", e);
            }
        }
    }

    /**
     * Event registration is paired with unregistration in onPause. Sorting here keeps row
     * positions in line with getUsersOnDevices, which the row handler indexes; it needs
     * Constants.BF800DeviceConfiguration to be set.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBleApi != null) {
            BleApi.registerForNotifications(this);
        }

        Collections.sort(Constants.BF800DeviceConfiguration.getUsersOnDevices());

        updateUsersList();
    }

    /**
     * Leaving the screen ends the scale session: transfer mode 0, scanning stopped, no more
     * events.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBleApi != null) {
            mBleApi.setScaleDataTransferMode(0);
            mBleApi.stopScanning();
            BleApi.unRegisterForNotifications(this);
        }
    }

    /**
     * Goes back only while transfer mode is still 1; the assign path sets mode 0 before
     * disconnecting, so that disconnect does not pop the screen.
     */
    @Subscribe
    public void onDeviceDisconnected(Bf800DeviceDisconnected bf800DeviceDisconnected) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    utility.writeDetailLogs(activity, "Detaield Logs : Scale : BF800ImperialUnitSelectionList : ", "onDevicedisconnected", 0);
                    if ((mBleApi != null) && (mBleApi.getScaleDataTransferMode() == 1)) {
                        activity.onBackPressed();
                    }
                }
            });
        }
    }

    /**
     * Pairs a scale slot with its initial, which is used as the display name.
     */
    public class UserListItem {

        public DeviceClientDetails deviceClientDetails = null;
        public String name;

    }

    /**
     * Turns the copied user list into ExistingUser rows off the UI thread and puts them into
     * receivedUserData on the UI thread.
     */
    private class ScaleUserDataFetchAsync extends AsyncTask<Boolean, Void, ArrayList<ExistingUser>> {

        Boolean status;
        // Copy of usersList taken on the UI thread when the task is created.
        private final List<UserListItem> snapshot = new ArrayList<UserListItem>(usersList);

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Refreshes currentScaleName from the bundle when a value is present. Slots without
         * details are skipped, and a missing or unreadable birth date falls back to the current
         * time, so every listed slot gets a row.
         */
        @Override
        protected ArrayList<ExistingUser> doInBackground(Boolean... params) {
            status = params[0];

            ArrayList<ExistingUser> existingUsers = new ArrayList<>();
            try {

                if (!TextUtils.isEmpty(bndArgs.getString("currentScaleName")))
                    currentScaleName = bndArgs.getString("currentScaleName");

                List<UserListItem> users = snapshot;
                if (users.size() > 0) {

                    for (int i = 0; i < users.size(); i++) {

                        if (users.get(i).deviceClientDetails != null) {

                            Date dob = new Date();
                            if (!TextUtils.isEmpty(users.get(i).deviceClientDetails.getDob())) {
                                try {
                                    // Birth dates are parsed in the scale's stored ISO-like form
                                    // with milliseconds, using a fixed US locale so the parse does
                                    // not depend on the device locale.
                                    dob = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).parse(users.get(i).deviceClientDetails.getDob()));
                                } catch (Exception e) {
                                    App.error(TAG, "ScaleUserDataFetchAsync:" + "doInBackground:1", e);
                                    log.error(TAG + "_" + "ScaleUserDataFetchAsync:" + "doInBackground:1", e);
                                }
                            } else {
                                log.debug(TAG + " " + "ScaleUserDataFetchAsync:" + "doInBackground:1 DOB is null or empty");
                            }

                            existingUsers.add(
                                    new ExistingUser(
                                            users.get(i).deviceClientDetails.getUserId(),
                                            dob, users.get(i).deviceClientDetails.getGender(),
                                            users.get(i).deviceClientDetails.getActivityLevel(),
                                            users.get(i).deviceClientDetails.getHeight(),
                                            users.get(i).deviceClientDetails.getInitial()
                                    ));

                        }
                    }

                }
            } catch (
                    Exception e) {
                App.error(TAG, "ScaleUserDataFetchAsync:" + "doInBackground:2", e);
                log.error(TAG + "_" + "ScaleUserDataFetchAsync:" + "doInBackground:2", e);
            }

            return existingUsers;
        }

        /**
         * The divider and create-row visibility follow the "ReceivedUserData_Size" bundle value
         * rather than the fetched count: a missing or 0 value leaves them as they are, 8 hides all
         * three, and any other count such as 5 shows them.
         */
        @Override
        protected void onPostExecute(ArrayList<ExistingUser> existingUsers) {
            receivedUserData.clear();
            receivedUserData.addAll(existingUsers);

            // Get Users Size and handle visibility of lines when users are 8 or less
            if (bndArgs.getInt("ReceivedUserData_Size", 0) > 0) {
                int userListSize = bndArgs.getInt("ReceivedUserData_Size", 0);
                view1.setVisibility(userListSize == 8 ? View.GONE : View.VISIBLE);
                view2.setVisibility(userListSize == 8 ? View.GONE : View.VISIBLE);

                ll_CreateNewUser.setVisibility(userListSize == 8 ? View.GONE : View.VISIBLE);
            }
            existUserDataListAdapter.notifyDataSetChanged();

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }




}
