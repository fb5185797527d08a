package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.data.datahelper.AdvancedScaleSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.dialogfragment.SearchingForScaleDialog;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.BF800ScannedDeviceInfo;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApiForNewScale;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import org.slf4j.Logger;

public class DeviceSettingScreenBF600Fragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    public static final String TAG;

    /**
     * Static, so one dialog reference is shared by every instance of this fragment and outlives
     * any single instance.
     */
    private static AlertDialog alertDialog;
    
    private LinearLayout ll_bf600settings;

    private Bundle bndArgs;
    /**
     * Static like alertDialog, so all instances share one timer.
     */
    private static Timer myTimer;
    private Handler handler;
    private HMBaseViewBindingActivity activity;
    private BleApiForNewScale bleApiForNewScale;

    private Logger log = null;

    private String selectedDeviceCategoryName;
    private com.obbetia.connect.healthmanager.healthmanagernew.global.Utilities utility = null;
    private SharedPreferences sharedPreferences = null;
    private DeviceDataHelper mDeviceDataHelper = null;

    private AdvancedScaleSettingsDataHelper mAdvancedScaleSettingsDataHelper = null;
    private GoalSettingsDataHelper mGoalSettingsDataHelper = null;

    private boolean isForNewRecord;
    private boolean isFirstTime = false;

    /**
     * Defaults to "BF600" until another scale name is assigned.
     */
    private String currentScaleName = "BF600";

    /**
     * One connection task field per scale model. Each starts null until that model's task is
     * created.
     */
    private WeightScaleConnectionTask weightScaleConnectionTask;
    private WeightScaleConnectionTaskSRBF1 weightScaleConnectionTaskSRBF1;
    private WeightScaleConnectionTaskBF850 weightScaleConnectionTaskBF850;
    private WeightScaleConnectionTaskBF105 weightScaleConnectionTaskBF105;
    private WeightScaleConnectionTaskBF950 weightScaleConnectionTaskBF950;
    private WeightScaleConnectionTaskBF1000 weightScaleConnectionTaskBF1000;

    private boolean isScaleConnected = false;
    private boolean isDisconnected = false;
    private boolean isFirstTimeShown = false;


    String dateOfBirth = "";
    int height = 0;
    int ActivityLevel = 0;
    int gender = 0;

    //Scale Data
    boolean isUpdateScaleData = false;
    boolean isUpdateActivityData = false;

    private HMTextView tv_activity_level, tv_unknownmeasurements_count, tv_user_assignment,
            tv_user_allocationlimit, tv_tare_mode, tv_pregnancy_mode, tv_unknown_measurement, tv_unit, tv_device_inforamtion;

    private View view_tare_mode, view_unknownmes, view_pregnancy_mode;
    private FrameLayout fl_unknown_measurement;

    private DeviceCategoryInstrument deviceCategoryInstrument;

    private ProgressDialog mProgressDialogForAssignUser = null;

    private BleApi mBleApi = null;

    /**
     * Starts as an empty list, never null, so callers can iterate without a null check.
     */
    ArrayList<DeviceClientRelationship> allDevicesForSelectedCategory = new ArrayList<DeviceClientRelationship>();

    private boolean requireToLoadData;
    private boolean isBackPressedRequire = false;

    private SearchingForScaleDialog searchingForScaleDialog;

    /**
     * Starts empty, never null. Scan results are added to it rather than replacing it.
     */
    private List<BF800ScannedDeviceInfo> scannedDeviceInfo = new ArrayList<BF800ScannedDeviceInfo>();
    private SharedPreferences scaleBatteriesSharedPreferences = null;

    private Device device = null;
    private HMButton btnRemove;
    private String lastUdid = "";

    /**
     * Target weight as held by the scale and by the app, kept apart; both start at 0.
     */
    int targetWeightScale = 0;
    int targetWeightApp = 0;

    private boolean isRemoveDevice = false;
    private Handler mHandler;

    /**
     * Reads progressDialog when it runs, not when it is created, so it closes whichever dialog
     * that field holds at that moment.
     */
    private Runnable hideProgressBarOnRequestTimeOut = new Runnable() {

        public void run() {
            dismissProgressDialog(progressDialog);
        }
    };

    /**
     * The null and visibility checks make this a no-op if the dialog was never created or has
     * already closed, so a late run is harmless.
     */
    private Runnable hideScaleSearchProgressDialogOnRequestTimeOut = new Runnable() {

        public void run() {
            if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                dismiss(TAG, searchingForScaleDialog);
            }
        }
    };
}
