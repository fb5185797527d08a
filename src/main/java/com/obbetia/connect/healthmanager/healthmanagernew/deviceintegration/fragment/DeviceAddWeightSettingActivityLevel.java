/*
 * Collects initials and an activity level, registers the person as a user on the chosen scale
 * model, saves the result in the device tables and opens the initial measurement screen. The model
 * name from the bundle picks the route: BF720 uses BleApiForNewScale and Otto events; BF700,
 * BF710, BF713, BF800 and GS485 use BleApi.createUser and UserCreated events; the other models get
 * an Intent to their scale service and answer through broadcasts to receivers registered in
 * onResume and unregistered in onPause. The scale user id comes from the local database, from the
 * server after a sync version check, or from an offline numbering rule. Fields such as
 * currentScaleName, selectedPosition and deviceData, and static Constants fields, carry state
 * between steps.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.AccessToken;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.webservices.CallRestAPIService;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApiForNewScale;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMSpinner;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.obbetia.connect.healthmanager.healthmanagernew.webservices.ApiPrepration;
import com.google.gson.Gson;
import com.dalnenor.bleapi.BF1000ScaleService;
import com.dalnenor.bleapi.BF105ScaleService;
import com.dalnenor.bleapi.BF600ScaleService;
import com.dalnenor.bleapi.BF850ScaleService;
import com.dalnenor.bleapi.BF950ScaleService;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.SRBF1ScaleService;
import com.dalnenor.bleapi.SRBF788ScaleService;
import com.dalnenor.bleapi.enums.ScaleCurrentOperation;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.NewScalePostEvent.CreateNewUserResponse;
import com.dalnenor.bleapi.events.NewScalePostEvent.DisConnectDevice;
import com.dalnenor.bleapi.events.NewScalePostEvent.GetScaleSetting;
import com.dalnenor.bleapi.events.NewScalePostEvent.WriteUserDataSuccess;
import com.dalnenor.bleapi.events.ScaleConnectionStatus;
import com.dalnenor.bleapi.events.UserCreated;
import com.dalnenor.bleapi.events.UserUpdated;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.squareup.otto.Subscribe;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment of the add-scale flow. It is its own click listener, and onClick tells the toolbar back
 * arrow and the Next button apart by view id. It also receives Otto events: the Subscribe methods
 * are reached only while BleApi and BleApiForNewScale have it registered, which onResume sets up
 * and onPause removes. Scale service replies arrive through the four BroadcastReceiver fields
 * declared further down. Many steps read and write shared static fields in Constants and
 * BleConstants, so the values this screen leaves there are also seen by the screens that come
 * after it.
 */
public class DeviceAddWeightSettingActivityLevel extends HMBaseViewBindingFragment implements View.OnClickListener {

    /**
     * TAG has several roles. It is the log tag, the name checked by activity.isCurrentFragment
     * before the back arrow acts, the key passed to show and dismiss for every dialog, and the
     * "From" value that moveToAllocationScreen puts into the bundle for the next screen. The same
     * text is also passed to ToolbarBottomMenuControl in postInitViews as a literal string.
     * Renaming the constant therefore changes more than logging, and the literal has to be kept in
     * step with it by hand.
     */
    public static final String TAG = "DeviceAddWeightSettingActivityLevel";
    private final Logger log = LoggerFactory.getLogger(DeviceAddWeightSettingActivityLevel.class);
    /*Start DeviceConstants*/
    public static final int APP_USER = 1;
    /**
     * Values for the "mode" bundle argument, compared in onClickedBF800ScaleFamily. Only APP_USER
     * leads to a user being created on the scale and, in getData, to currentUser being prepared
     * from the stored BF800 details. EXISTING and SCALE_USER only write a detailed log line. The
     * mode field starts at -1, which matches none of the three, so a bundle without "mode" makes
     * Next do nothing for the BF800 family after the initials check.
     */
    public static final int SCALE_USER = 2;
    public static final int EXISTING = 0;
    /*End DeviceConstants*/

    private HMTextView lblActivityLevelExercise, tvScaleInfo, tvScaleInstruction;

    /**
     * Handles to the running async tasks. They are kept so that onDestroyView can hand them to
     * destroyAsync, and each one is replaced by a new instance whenever its work starts again.
     */
    private CheckSyncVersion checkSyncVersion;
    private GetMaxUuidTask getMaxUuidTask;
    private writeDeviceUnit writeDeviceUnit;

    /**
     * Access token for the sync server. GetMaxUuidTask reads it from the Synchronization
     * preferences under "AccessToken_" plus the user id, and replaces it there when the login call
     * returns a different token.
     */
    private String currentAccessToken = "";
    /**
     * Raw body of the max-uuid reply. GetMaxUuidTask empties it before each request, and its
     * onPostExecute goes on to create or store a user only when the text is not empty, whatever
     * result code the task returned.
     */
    private String uuidReceivedFromServer = "";

    private HMButton btnNext;
    private SharedPreferences synchronizationPreferences;

    /**
     * Filled from bytes 4 and 5 of a received scale setting and written only to the debug log.
     * writeDeviceUnit does not read it and sends its own weight threshold instead.
     */
    private int weightThreshold = 0;
    private int unit = 0;
    /**
     * Model name that decides every per-model branch in this class, compared without regard to
     * case. initVariables sets it to "BF600" and getData replaces it with the "currentScaleName"
     * bundle value when the bundle has that key. Several comparisons use "SR-BF788" with a hyphen,
     * while the preference keys and the service class use SRBF788, so both spellings appear below.
     */
    private String currentScaleName;
    private HMSpinner spinnerActivityLevel;
    private HMImageView ivScaleShoeImage;
    private List<String> activityLevelList;
    /**
     * getInstance sets these three fields on the new object, and initVariables then takes activity
     * again from getActivity. bndArgs is changed in place before the next screen is pushed, so
     * values put into it here travel on to that screen.
     */
    private DeviceCategoryInstrument deviceCategoryInstrument;
    private HMBaseViewBindingActivity activity;
    private Bundle bndArgs;
    /**
     * Index of the chosen spinner row, from 0 to 4. Every write to a scale or to the database
     * turns it into an activity level by adding 1, so the default 2 ("Moderate") is sent as level
     * 3. When a stored level is shown again, the reverse step subtracts 1 from it.
     */
    private int selectedPosition;
    private LinearLayout ll_UserInitials;
    private HMEditText etInitials;
    private String isFromClass;
    private Utilities utility;
    private int mode = -1;
    /**
     * Record for the GATT models that is built up across several broadcasts. A register-user
     * response sets its consent code and user index. The consent code response sets its
     * relationship id, activity level and uuid. insertIntoDeviceClientDetails then fills the
     * remaining fields and stores it.
     */
    private DeviceClientDetails deviceData = new DeviceClientDetails();
    /**
     * Body fat threshold taken from the last received scale setting, already divided by 10, for
     * example 30.0. writeDeviceUnit sends it back to the scale as a whole number times 10.
     */
    private double bodyFatThreshold = 0;
    private SharedPreferences sharedPreferences = null;
    /**
     * Both helpers are built on the same activity. mDeviceDataHelper serves the GATT models and
     * deviceDataHelper serves getData and the BF800 family, so a change to one path's database
     * calls does not touch the other.
     */
    private DeviceDataHelper mDeviceDataHelper = null;
    private DeviceDataHelper deviceDataHelper = null;
    /**
     * currentUser is the BF800-family user handed to BleApi.createUser. deletedUser holds a user
     * already stored for the BF800 relationship: when its uuid is above 0, that uuid is reused and
     * the stored row is updated instead of a new one being inserted.
     */
    private DeviceClientDetails currentUser = new DeviceClientDetails();
    private DeviceClientDetails deletedUser = new DeviceClientDetails();
    private BleApi mBleApi = null;
    /**
     * Gate for UserCreated events. onClick sets it to true before each BF800-family attempt,
     * onCreateUser lets one event through and clears it, and a status 2 retry sets it again.
     */
    private boolean isFirstResponse = true;
    private BleApiForNewScale bleApiForNewScale;
    /**
     * Diagnostic scale goal loaded in getData for BF950, BF1000 and BF105. goalJsonObject stays
     * null unless the goal is active, and a null goal makes the user data write send a
     * TargetWeight of 0.
     */
    GoalSettings goalSettingsScale;
    private JSONObject goalJsonObject;

    public DeviceAddWeightSettingActivityLevel() {
    }

    /**
     * Factory that sets the instrument, host activity and argument bundle directly on a new
     * fragment instead of going through setArguments. The public no-argument constructor above
     * stays available for the framework to use.
     */
    public static DeviceAddWeightSettingActivityLevel getInstance(
            HMBaseViewBindingActivity hmBaseViewBindingActivity,
            DeviceCategoryInstrument deviceCategoryInstrument,
            Bundle bndArgs) {
        DeviceAddWeightSettingActivityLevel deviceAddWeightSettingActivityLevel = new DeviceAddWeightSettingActivityLevel();
        deviceAddWeightSettingActivityLevel.deviceCategoryInstrument = deviceCategoryInstrument;
        deviceAddWeightSettingActivityLevel.activity = hmBaseViewBindingActivity;
        deviceAddWeightSettingActivityLevel.bndArgs = bndArgs;
        return deviceAddWeightSettingActivityLevel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_scale_activity_level, container, false);
    }

    @Override
    public void initVariables() {
        // Sets up the helpers and defaults that the later lifecycle steps rely on. It replaces
        // activity with getActivity, so from here on the host the fragment is attached to is used
        // rather than the one given to getInstance.
        this.activity = (HMBaseViewBindingActivity) getActivity();
        activityLevelList = new ArrayList<>();
        currentScaleName = "BF600";
        isFromClass = "";
        utility = new Utilities();
        deviceDataHelper = new DeviceDataHelper(activity);
        // The second argument 0 is Context.MODE_PRIVATE. This store keeps, for each model, the
        // scale MAC address and the "DisconnectedButAdded" flag, which
        // receiveUcpConsentCodeResponse writes and onBackPressed clears.
        sharedPreferences = activity.getSharedPreferences("ConnectionPreferences", 0);
        mDeviceDataHelper = new DeviceDataHelper(activity);
        // The default row 2 is the "Moderate" entry, so it matches the row that
        // setDefaultSpinnerData selects. Both have to change together if the order of the list
        // built in setSpinnerData changes.
        selectedPosition = 2;
        // BleApi.getInstance may throw when Bluetooth is off or not supported. In that case the
        // error is logged and mBleApi stays null, and onResume and onPause check for null before
        // they register or unregister notifications.
        try {
            mBleApi = BleApi.getInstance(activity);
            // Transfer mode 1 is set here, and onDeviceDisconnected removes fragments only while
            // mBleApi reports mode 1, so changing this value also changes what happens on a
            // BF800-family disconnect.
            mBleApi.setScaleDataTransferMode(1);
        } catch (BleNotEnableException | BleNotSupportedException e) {
            App.error("initVariables:BleNotEnable", e);
        }
        bleApiForNewScale = new BleApiForNewScale(activity, DeviceAddWeightSettingActivityLevel.this);
        // Marks the operation that the BLE services see as coming from settings. The same
        // assignment is repeated before each service start in this class.
        BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
        synchronizationPreferences = getActivity().getSharedPreferences("Synchronization", Context.MODE_PRIVATE);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base onViewCreated runs only when isMemberAlive accepts the instrument passed to
        // getInstance. When it does not, the base step is skipped entirely.
        if (isMemberAlive(TAG, this.deviceCategoryInstrument)) {
            super.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void onDestroyView() {
        // Hands over the async task handles, any of which may still be null if its task never
        // started. It also clears the shared model name that getData put into BleConstants.
        destroyAsync(checkSyncVersion, getMaxUuidTask, writeDeviceUnit);
        BleConstants.currentScaleName = "";
        super.onDestroyView();
    }

    @Override
    public void postInitViews() {
        activity.setToolbarTitle(deviceCategoryInstrument.getDevice().getDeviceName());
        // The initials row is made visible here, and getData later hides it for SR-BF788, BF600
        // and SRBF1, whichever order the base class uses to call the two.
        ll_UserInitials.setVisibility(View.VISIBLE);
        activity.ToolbarBottomMenuControl(
                activity, "DeviceAddWeightSettingActivityLevel",
                deviceCategoryInstrument.getDevice().getDeviceName(),
                false, false, false, true, false, true, true, getResources().getString(R.string.Common_btn_Back),
                false, false, "");
        // The list must be filled before the adapter is made from it, because getIndex searches
        // the adapter for "Moderate". If this method ran a second time, the five add(index) calls
        // would insert the labels again at the front and the spinner would show ten rows.
        setSpinnerData();
        setDefaultSpinnerData();
        setDefaultData();
    }

    /**
     * Sets how the initials field behaves and fills in its first value. getData may overwrite that
     * value later with the initials of a stored user of the same model.
     */
    private void setDefaultData() {
        /**
         * Hide the keyboard when done is pressed
         */
        etInitials.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action hides the keyboard, and returning true consumes it. Any
                // other action returns false, which leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });

        // Constants.INITIALS is used as the first value unless it is empty.
        if (!TextUtils.isEmpty(Constants.INITIALS)) {
            etInitials.setText(Constants.INITIALS);
        }
    }

    /**
     * *************************************************************************
     * Summary  :   When spinner item selected then set the activity level string.
     * <p>
     * Returns :    NA
     */
    private void setDefaultSpinnerData() {
        // The adapter wraps activityLevelList itself, so setSpinnerData has to run before this
        // method.
        ArrayAdapter<String> adapterSpinner = new ArrayAdapter<String>(activity, R.layout.spinner_dropdown_item, activityLevelList);
        spinnerActivityLevel.setAdapter(adapterSpinner);
        String defaultActivityLevel = getResources().getString(R.string.DeviceAddWeightSetting_lbl_ActivityLevelModerate);
        // getIndex falls back to 0 when no row matches, so a missing "Moderate" label selects the
        // first row instead of failing.
        spinnerActivityLevel.setSelection(getIndex(spinnerActivityLevel, defaultActivityLevel));
        spinnerActivityLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View view, int pos, long arg3) {
                // Keeps the chosen index for later writes and shows the matching description under
                // the spinner. Setting the selection from code in getData also goes through this
                // listener when the spinner reports the change.
                selectedPosition = pos;
                lblActivityLevelExercise.setText(setActivityLevelDescription(selectedPosition));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * *************************************************************************
     * Summary  :   Activity level string set and display based on selection.
     * <p>
     * Returns :   ActivityLevel string
     */
    private String setActivityLevelDescription(int selectedPosition) {
        // Returns the description for a row index. Indexes 0 to 4 give the five description
        // strings, which are different resources from the short labels in the spinner list. Any
        // other index, such as -1 from a stored activity level of 0, returns an empty string.
        String activityLevel = "";
        switch (selectedPosition) {
            case 0:
                activityLevel = getResources().getString(R.string.DeviceAddWeightSetting_lbl_ActivityLevelNone);
                break;
            case 1:
                activityLevel = getResources().getString(R.string.DeviceAddWeightSetting_lbl_ActivityLevelLightExercise);
                break;
            case 2:
                activityLevel = getResources().getString(R.string.DeviceAddWeightSetting_lbl_ActivityLevelPhysical2to4);
                break;
            case 3:
                activityLevel = getResources().getString(R.string.DeviceAddWeightSetting_lbl_ActivityLevelPhysical4to6);
                break;
            case 4:
                activityLevel = getResources().getString(R.string.DeviceAddWeightSetting_lbl_ActivityLevelIntensive);
                break;
        }
        return activityLevel;
    }

    /**
     * *************************************************************************
     * Summary  :   Get item index from spinner by string value.
     * <p>
     * Returns :   Index value
     */
    private int getIndex(Spinner spinner, String myString) {
        // Searches the spinner rows one by one and compares each row's text with myString,
        // ignoring case. It returns the first match, or 0 when there is none, so a caller cannot
        // tell a match on the first row from no match at all.
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }


    /**
     * *************************************************************************
     * Summary  :   Set values to all spinner list.
     * <p>
     * Returns :    NA
     */
    private void setSpinnerData() {
        // The insertion order here sets the index-to-level mapping used throughout the class: row
        // 0 is level 1 and row 4 is level 5.
        activityLevelList.add(0, getResources().getString(R.string.none));
        activityLevelList.add(1, getResources().getString(R.string.DeviceAddWeightSetting_lbl_ActivityLevelLow));
        activityLevelList.add(2, getResources().getString(R.string.DeviceAddWeightSetting_lbl_ActivityLevelModerate));
        activityLevelList.add(3, getResources().getString(R.string.DeviceAddWeightSetting_lbl_ActivityLevelHigh));
        activityLevelList.add(4, getResources().getString(R.string.DeviceAddWeightSetting_lbl_ActivityLevelVeryHigh));
    }

    @Override
    public void addListeners() {
        // Both controls go to onClick, which tells them apart by view id.
        activity.ivToolbarBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // getData has to run first because it sets currentScaleName from the bundle, and
        // checkScaleGS485 reads that name.
        getData();
        checkScaleGS485();
    }

    /**
     * *************************************************************************
     * Summary  :   Check the current scale is GS485 or not. If scale is GS485 then hide the scale info, instruction and shoe image.
     * <p>
     * Returns :    NA
     */
    private void checkScaleGS485() {
        // GS485 hides the info text, the instruction text and the shoe image. Any other model
        // shows all three.
        if (currentScaleName.equalsIgnoreCase("GS485")) {
            tvScaleInfo.setVisibility(View.GONE);
            tvScaleInstruction.setVisibility(View.GONE);
            ivScaleShoeImage.setVisibility(View.GONE);
        } else {
            tvScaleInfo.setVisibility(View.VISIBLE);
            tvScaleInstruction.setVisibility(View.VISIBLE);
            ivScaleShoeImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * *************************************************************************
     * Summary  :   Get data from previous screen and do according to that.
     * <p>
     * Returns :    NA
     */
    private void getData() {
        // Without a bundle nothing here runs, so the model name stays at the "BF600" default, mode
        // stays at -1, and readScaleSettings is not called.
        if (bndArgs != null) {
            if (bndArgs.containsKey("currentScaleName")) {
                currentScaleName = bndArgs.getString("currentScaleName");
                BleConstants.currentScaleName = currentScaleName;
            }
            // The initials row stays visible except for SR-BF788, BF600 and SRBF1. onClick also
            // skips the initials check for these three, and only BF850 writes the initials field
            // into the scale service intent, together with BF105, BF950 and BF1000.
            boolean visible = !currentScaleName.equalsIgnoreCase("SR-BF788") && !currentScaleName.equalsIgnoreCase("BF600") && !currentScaleName.equalsIgnoreCase("SRBF1");
            ll_UserInitials.setVisibility(visible ? View.VISIBLE : View.GONE);
            // isFromClass is read by onBackPressed. Coming from the existing-user screen stops the
            // stored MAC address from being cleared and the scale from being disconnected.
            isFromClass = bndArgs.containsKey("isFromClass") ? bndArgs.getString("isFromClass") : "";
            if (bndArgs.containsKey("mode")) {
                mode = bndArgs.getInt("mode");
            }
            // In APP_USER mode a user already stored for the BF800 relationship is looked up. If
            // its uuid is above 0, its initials, activity level and uuid are taken over, for
            // example a stored level 4 selects spinner row 3. Gender, height, birth date and
            // relationship id come from Constants in every case.
            if (mode == APP_USER) {
                deletedUser = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF800DeviceConfiguration.getId());
                // A null lookup is replaced with an empty object, so the later uuid checks in
                // onClickedBF800ScaleFamily and showUserCreationResponse do not need a null check.
                if (deletedUser == null) {
                    deletedUser = new DeviceClientDetails();
                }
                currentUser = new DeviceClientDetails();
                if (deletedUser != null && deletedUser.getUuid() > 0) {
                    etInitials.setText(deletedUser.getInitial());
                    spinnerActivityLevel.setSelection(deletedUser.getActivityLevel() - 1);
                    currentUser.setInitial(deletedUser.getInitial());
                    currentUser.setActivityLevel(deletedUser.getActivityLevel());
                    currentUser.setUuid(deletedUser.getUuid());
                }
                currentUser.setGender(Constants.Gender);
                currentUser.setHeight(Constants.HeightCM);
                currentUser.setDob(Constants.DOB);
                App.debug("DOB", "Create->" + currentUser.getDob());
                currentUser.setDeviceClientRelationshipId(Constants.BF800DeviceConfiguration.getId());
                // This replaces the level copied from deletedUser with the current row plus 1, and
                // createUser sets it again from the selection at the moment Next is pressed.
                currentUser.setActivityLevel(selectedPosition + 1);
            }
            if (currentScaleName.equalsIgnoreCase("BF950") || currentScaleName.equalsIgnoreCase("BF1000") || currentScaleName.equalsIgnoreCase("BF105")) {
                try {
                    goalSettingsScale = GoalSettingsDataHelper.getGoalSettingsData(Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue());
                    // The goal is kept only when it is present, longer than one character, has no
                    // end date and has status 1. In every other case, including a missing goal,
                    // goalJsonObject becomes null.
                    goalJsonObject = (goalSettingsScale != null) ? ((!TextUtils.isEmpty(goalSettingsScale.getGoal())) ? ((goalSettingsScale.getGoal().length() > 1 && TextUtils.isEmpty(goalSettingsScale.getEndDate()) && goalSettingsScale.getStatus() == 1) ? goalSettingsScale.getJsonGoal() : null) : null) : null;
                } catch (Exception e) {
                    App.error(TAG, "getData", e);
                    log.error(TAG + "_getData", e);
                }
            }
            // Asks the model's service, or BleApiForNewScale for BF720, to read the scale
            // settings. The answer comes back as a ScaleSetting broadcast, which starts
            // writeDeviceUnit, or as a GetScaleSetting event for BF720, which writes the body fat
            // threshold back to the scale.
            readScaleSettings();
            // If a user of this model is already stored in Constants with initials, those initials
            // and that level are shown again. The stored level minus 1 gives the spinner row, so
            // level 3 selects row 2.
            if (currentScaleName.equalsIgnoreCase("BF600") && Constants.currentBF600User != null && !TextUtils.isEmpty(Constants.currentBF600User.getInitial())) {
                etInitials.setText(Constants.currentBF600User.getInitial());
                spinnerActivityLevel.setSelection(Constants.currentBF600User.getActivityLevel() - 1);
                setActivityLevelDescription(Constants.currentBF600User.getActivityLevel() - 1);
            } else if (currentScaleName.equalsIgnoreCase("SR-BF788") && Constants.currentSRBF788User != null && !TextUtils.isEmpty(Constants.currentSRBF788User.getInitial())) {
                etInitials.setText(Constants.currentSRBF788User.getInitial());
                spinnerActivityLevel.setSelection(Constants.currentSRBF788User.getActivityLevel() - 1);
                setActivityLevelDescription(Constants.currentSRBF788User.getActivityLevel() - 1);
            } else if (currentScaleName.equalsIgnoreCase("SRBF1") && Constants.currentSRBF1User != null && !TextUtils.isEmpty(Constants.currentSRBF1User.getInitial())) {
                etInitials.setText(Constants.currentSRBF1User.getInitial());
                spinnerActivityLevel.setSelection(Constants.currentSRBF1User.getActivityLevel() - 1);
                setActivityLevelDescription(Constants.currentSRBF1User.getActivityLevel() - 1);
            } else if (currentScaleName.equalsIgnoreCase("BF850") && Constants.currentBF850User != null && !TextUtils.isEmpty(Constants.currentBF850User.getInitial())) {
                etInitials.setText(Constants.currentBF850User.getInitial());
                spinnerActivityLevel.setSelection(Constants.currentBF850User.getActivityLevel() - 1);
                setActivityLevelDescription(Constants.currentBF850User.getActivityLevel() - 1);
            } else if (currentScaleName.equalsIgnoreCase("BF105") && Constants.currentBF105User != null && !TextUtils.isEmpty(Constants.currentBF105User.getInitial())) {
                etInitials.setText(Constants.currentBF105User.getInitial());
                spinnerActivityLevel.setSelection(Constants.currentBF105User.getActivityLevel() - 1);
                setActivityLevelDescription(Constants.currentBF105User.getActivityLevel() - 1);
            } else if (currentScaleName.equalsIgnoreCase("BF950") && Constants.currentBF950User != null && !TextUtils.isEmpty(Constants.currentBF950User.getInitial())) {
                etInitials.setText(Constants.currentBF950User.getInitial());
                spinnerActivityLevel.setSelection(Constants.currentBF950User.getActivityLevel() - 1);
                setActivityLevelDescription(Constants.currentBF950User.getActivityLevel() - 1);
            } else if (currentScaleName.equalsIgnoreCase("BF1000") && Constants.currentBF1000User != null && !TextUtils.isEmpty(Constants.currentBF1000User.getInitial())) {
                etInitials.setText(Constants.currentBF1000User.getInitial());
                spinnerActivityLevel.setSelection(Constants.currentBF1000User.getActivityLevel() - 1);
                setActivityLevelDescription(Constants.currentBF1000User.getActivityLevel() - 1);
            } else if (currentScaleName.equalsIgnoreCase("BF720") && Constants.currentBF720User != null && !TextUtils.isEmpty(Constants.currentBF720User.getInitial())) {
                etInitials.setText(Constants.currentBF720User.getInitial());
                spinnerActivityLevel.setSelection(Constants.currentBF720User.getActivityLevel() - 1);
                setActivityLevelDescription(Constants.currentBF720User.getActivityLevel() - 1);
            }
        }
    }

    @Override
    @Subscribe
    public void onDisConnectDevice(DisConnectDevice deviceDisConnected) {
        // Only a BF720 disconnect acts here: it removes fragments back to the device selection
        // screen. Other models handle disconnects in their broadcast receivers.
        if ("BF720".equalsIgnoreCase(currentScaleName)) {
            if (bleApiForNewScale != null) {
                bleApiForNewScale.removeFrgTillFrgName(DeviceSelectionFragment.TAG, bndArgs);
            }
        }
    }

    /**
     * Every model other than BF720 gets the same intent with the "ReadScaleSetting" extra, sent to
     * its own service class. A model name that matches no branch, such as one from the BF800
     * family, reads nothing.
     */
    public void readScaleSettings() {
        if (currentScaleName.equalsIgnoreCase("BF720")) {
            bleApiForNewScale.readScaleSetting();
        } else if (currentScaleName.equalsIgnoreCase("BF600")) {
            Intent sendIntent = new Intent(activity, BF600ScaleService.class);
            sendIntent.putExtra("ReadScaleSetting", true);
            BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
            activity.startService(sendIntent);
        } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
            Intent sendIntent = new Intent(activity, SRBF788ScaleService.class);
            sendIntent.putExtra("ReadScaleSetting", true);
            BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
            activity.startService(sendIntent);
        } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
            Intent sendIntent = new Intent(activity, SRBF1ScaleService.class);
            sendIntent.putExtra("ReadScaleSetting", true);
            BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
            activity.startService(sendIntent);
        } else if (currentScaleName.equalsIgnoreCase("BF850")) {
            Intent sendIntent = new Intent(activity, BF850ScaleService.class);
            sendIntent.putExtra("ReadScaleSetting", true);
            BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
            activity.startService(sendIntent);
        } else if (currentScaleName.equalsIgnoreCase("BF105")) {
            Intent sendIntent = new Intent(activity, BF105ScaleService.class);
            sendIntent.putExtra("ReadScaleSetting", true);
            BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
            activity.startService(sendIntent);
        } else if (currentScaleName.equalsIgnoreCase("BF950")) {
            Intent sendIntent = new Intent(activity, BF950ScaleService.class);
            sendIntent.putExtra("ReadScaleSetting", true);
            BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
            activity.startService(sendIntent);
        } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
            Intent sendIntent = new Intent(activity, BF1000ScaleService.class);
            sendIntent.putExtra("ReadScaleSetting", true);
            BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
            activity.startService(sendIntent);
        }
    }

    /**
     * Used by onGetScaleSetting. It passes the threshold it was given unchanged to
     * BleApiForNewScale, which handles the BF720.
     */
    public void writeScaleData(double bodyFatThreshold) {
        // new Scale
        bleApiForNewScale.writeScaleData(bodyFatThreshold);
    }

    @Override
    public void initViews(View view) {
        // Looks up every view that later steps use. It has to run before postInitViews, loadData
        // and the listeners, which all use these fields.
        spinnerActivityLevel = view.findViewById(R.id.spinnerActivityLevel);
        lblActivityLevelExercise = view.findViewById(R.id.lblActivityLevelExercise);
        btnNext = view.findViewById(R.id.btnNext);
        ll_UserInitials = view.findViewById(R.id.ll_UserInitials);
        etInitials = view.findViewById(R.id.etInitials);
        tvScaleInfo = view.findViewById(R.id.tvScaleInfo);
        tvScaleInstruction = view.findViewById(R.id.tvScaleInstruction);
        ivScaleShoeImage = view.findViewById(R.id.ivScaleShoeImage);
    }

    @Override
    public void onClick(View v) {
        // The back arrow acts only while this fragment is the current one, so a late click does
        // not pop a different screen.
        switch (v.getId()) {
            case R.id.ivToolbarBack:
                if (activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
            case R.id.btnNext: {
                // The first group covers the service models and BF720, the second the BF800
                // family. A model name in neither group makes Next do nothing.
                if (currentScaleName.equalsIgnoreCase("BF850") || currentScaleName.equalsIgnoreCase("BF105") || currentScaleName.equalsIgnoreCase("SRBF1") || currentScaleName.equalsIgnoreCase("BF600") || currentScaleName.equalsIgnoreCase("SR-BF788") || currentScaleName.equalsIgnoreCase("BF950") || currentScaleName.equalsIgnoreCase("BF1000") || currentScaleName.equalsIgnoreCase("BF720")) {
                    // The initials check runs only for the models whose initials row stays
                    // visible. BF600, SR-BF788 and SRBF1 skip it.
                    if (currentScaleName.equalsIgnoreCase("BF850") || currentScaleName.equalsIgnoreCase("BF105") || currentScaleName.equalsIgnoreCase("BF950") || currentScaleName.equalsIgnoreCase("BF1000") || currentScaleName.equalsIgnoreCase("BF720")) {
                        if (!validation()) {
                            return;
                        }
                    }
                    // One progress dialog is reused. Its message is set only when it is created,
                    // so whichever of onClick or CheckSyncVersion creates it first decides the
                    // text it shows.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setTitle("");
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setMessage(getString(R.string.BF600_creating_user));
                    }
                    progressDialog.setTitle("");
                    progressDialog.setCanceledOnTouchOutside(false);
                    show(TAG, progressDialog);
                    // BF720 chain: creteNewUser, then a CreateNewUserResponse event leads to
                    // writeUserData, and a WriteUserDataSuccess event opens the measurement
                    // screen.
                    if (currentScaleName.equalsIgnoreCase("BF720")) {
                        bleApiForNewScale.creteNewUser(selectedPosition + 1);
                    } else if (currentScaleName.equalsIgnoreCase("BF600")) {
                        // nextInt(9000) returns 0 to 8999, so the consent code lies between 1000
                        // and 9999, for example 0 gives 1000. The service answers with a consent
                        // code response broadcast, which receiveUcpConsentCodeResponse handles.
                        int consentCode = new SecureRandom().nextInt(9000) + 1000;
                        Intent sendIntent = new Intent(activity, BF600ScaleService.class);
                        sendIntent.putExtra("UserControlPoint", true);
                        sendIntent.putExtra("ConsentCode", consentCode);
                        BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                        activity.startService(sendIntent);
                    } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
                        int consentCode = new SecureRandom().nextInt(9000) + 1000;
                        Intent sendIntent = new Intent(activity, SRBF788ScaleService.class);
                        sendIntent.putExtra("UserControlPoint", true);
                        sendIntent.putExtra("ConsentCode", consentCode);
                        BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                        activity.startService(sendIntent);
                    } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
                        int consentCode = new SecureRandom().nextInt(9000) + 1000;
                        Intent sendIntent = new Intent(activity, SRBF1ScaleService.class);
                        sendIntent.putExtra("UserControlPoint", true);
                        sendIntent.putExtra("ConsentCode", consentCode);
                        BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                        activity.startService(sendIntent);
                    } else if (currentScaleName.equalsIgnoreCase("BF850")) {
                        int consentCode = new SecureRandom().nextInt(9000) + 1000;
                        Intent sendIntent = new Intent(activity, BF850ScaleService.class);
                        sendIntent.putExtra("UserControlPoint", true);
                        sendIntent.putExtra("ConsentCode", consentCode);
                        BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                        activity.startService(sendIntent);
                    } else if (currentScaleName.equalsIgnoreCase("BF105")) {
                        int consentCode = new SecureRandom().nextInt(9000) + 1000;
                        Intent sendIntent = new Intent(activity, BF105ScaleService.class);
                        sendIntent.putExtra("UserControlPoint", true);
                        sendIntent.putExtra("ConsentCode", consentCode);
                        BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                        activity.startService(sendIntent);
                    } else if (currentScaleName.equalsIgnoreCase("BF950")) {
                        int consentCode = new SecureRandom().nextInt(9000) + 1000;
                        Intent sendIntent = new Intent(activity, BF950ScaleService.class);
                        sendIntent.putExtra("UserControlPoint", true);
                        sendIntent.putExtra("ConsentCode", consentCode);
                        BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                        activity.startService(sendIntent);
                    } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
                        int consentCode = new SecureRandom().nextInt(9000) + 1000;
                        Intent sendIntent = new Intent(activity, BF1000ScaleService.class);
                        sendIntent.putExtra("UserControlPoint", true);
                        sendIntent.putExtra("ConsentCode", consentCode);
                        BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                        activity.startService(sendIntent);
                    }
                } else if (currentScaleName.equalsIgnoreCase("BF700") || currentScaleName.equalsIgnoreCase("BF710") || currentScaleName.equalsIgnoreCase("BF713") || currentScaleName.equalsIgnoreCase("BF800") || currentScaleName.equalsIgnoreCase("GS485")) {
                    // Resetting the gate lets the first UserCreated event of this attempt through
                    // to onCreateUser.
                    isFirstResponse = true;
                    onClickedBF800ScaleFamily();
                }
                break;
            }
        }
    }

    /**
     * Checks only that the trimmed initials are not empty. On failure it shows the required-field
     * text followed by the initials label in an alert and returns false.
     */
    private boolean validation() {
        boolean isFilledValid = true;
        String message = getString(R.string.Common_lbl_ValidationRequiredField);
        if (etInitials.getValueTrim().length() == 0) {
            isFilledValid = false;
            message += "\n" + getString(R.string.Common_lbl_Initials);
        }
        if (!isFilledValid) {
            App.showDialogNotification(activity, getResources().getString(R.string.Common_lbl_AlertHeader), message, getResources().getString(R.string.Common_btn_Ok));
        }
        return isFilledValid;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is paired with BroadcastUnRegister in onPause, so the receivers run
        // only while the fragment is resumed.
        BroadcastRegister();
        if (mBleApi != null) {
            BleApi.registerForNotifications(this);
        }
        // The helper may return a different BleApiForNewScale instance, so its result is stored
        // back in the field that later BF720 calls use.
        bleApiForNewScale = checkBF720ConnectionStatus(currentScaleName, bleApiForNewScale, activity, DeviceAddWeightSettingActivityLevel.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog != null && progressDialog.isShowing()) {
            dismiss(TAG, progressDialog);
        }
        BroadcastUnRegister();

        log.debug(TAG + " isAppIsInBackground => " + Utilities.isAppIsInBackground(activity));
        App.debug(TAG, "Utilities.isAppIsInBackground(getApplicationContext()) => " + Utilities.isAppIsInBackground(activity));
        // When the whole app has gone to the background, the service for the current model is told
        // to remove its user and disconnect. BF720 and the BF800 family have no branch here, so
        // sendIntent stays null for them and nothing is sent.
        if (Utilities.isAppIsInBackground(activity)) {
            Intent sendIntent = null;
            if (currentScaleName.equalsIgnoreCase("BF600")) {
                sendIntent = new Intent(activity, BF600ScaleService.class);
            } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
                sendIntent = new Intent(activity, SRBF788ScaleService.class);
            } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
                sendIntent = new Intent(activity, SRBF1ScaleService.class);
            } else if (currentScaleName.equalsIgnoreCase("BF850")) {
                sendIntent = new Intent(activity, BF850ScaleService.class);
            } else if (currentScaleName.equalsIgnoreCase("BF105")) {
                sendIntent = new Intent(activity, BF105ScaleService.class);
            } else if (currentScaleName.equalsIgnoreCase("BF950")) {
                sendIntent = new Intent(activity, BF950ScaleService.class);
            } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
                sendIntent = new Intent(activity, BF1000ScaleService.class);
            }
            if (sendIntent != null) {
                sendIntent.putExtra("RemoveAndDisconnect", true);
                BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                activity.startService(sendIntent);
            }
        }
        // Unregistering from both event sources keeps Subscribe methods from running while the
        // fragment is paused.
        if (mBleApi != null) {
            BleApi.unRegisterForNotifications(this);
        }
        if (bleApiForNewScale != null) {
            bleApiForNewScale.unRegisterForNotifications();
        }
    }

    private void BroadcastRegister() {
        // From Android 13 (TIRAMISU) on, the RECEIVER_NOT_EXPORTED flag limits these receivers to
        // broadcasts from inside the app. mGattUpdateReceiver is registered three times with the
        // filters of three services, so one receiver handles all three models.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(mGattUpdateReceiver, BF600ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mGattUpdateReceiver, SRBF788ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mGattUpdateReceiver, SRBF1ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mBF850Receiver, BF850ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mBF105Receiver, BF105ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mBF950Receiver, BF950ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mBF1000Receiver, BF1000ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mGattUpdateReceiver, BF600ScaleService.scaleIntentFilter());
            activity.registerReceiver(mGattUpdateReceiver, SRBF788ScaleService.scaleIntentFilter());
            activity.registerReceiver(mGattUpdateReceiver, SRBF1ScaleService.scaleIntentFilter());
            activity.registerReceiver(mBF850Receiver, BF850ScaleService.scaleIntentFilter());
            activity.registerReceiver(mBF105Receiver, BF105ScaleService.scaleIntentFilter());
            activity.registerReceiver(mBF950Receiver, BF950ScaleService.scaleIntentFilter());
            activity.registerReceiver(mBF1000Receiver, BF1000ScaleService.scaleIntentFilter());
        }

    }

    /**
     * One unregisterReceiver call removes every filter registered for that receiver, so
     * mGattUpdateReceiver needs only one call even though it was registered three times.
     */
    private void BroadcastUnRegister() {
        activity.unregisterReceiver(mGattUpdateReceiver);
        activity.unregisterReceiver(mBF850Receiver);
        activity.unregisterReceiver(mBF105Receiver);
        activity.unregisterReceiver(mBF950Receiver);
        activity.unregisterReceiver(mBF1000Receiver);
    }

    /*****************************************************************************************************************
     * Summary  :   Receives the scale settings and writes the body fat threshold back to the scale.
     * <p>
     * Returns :    NA
     *****************************************************************************************************************/
    @Subscribe
    public void onGetScaleSetting(GetScaleSetting getScaleSetting) {
        // Only BF720 reacts. The threshold read from the scale is written straight back through
        // writeScaleData.
        if ("BF720".equalsIgnoreCase(currentScaleName)) {
            writeScaleData(getScaleSetting.bodyFatThreshold);
        }
    }

    /**
     * *****************************************************************************************************************
     * Summary  :   After the user is created on the scale, writes the user data to it.
     * <p>
     * Returns :    NA
     ******************************************************************************************************************/
    @Subscribe
    public void onCreateNewUserResponse(CreateNewUserResponse createNewUserResponse) {
        // Writes the user with the typed initials, the height, gender and birth date from
        // Constants, and the row plus 1 as the level. The last argument 1 is passed as given.
        if ("BF720".equalsIgnoreCase(currentScaleName)) {
            if (bleApiForNewScale != null) {
                bleApiForNewScale.writeUserData(etInitials.getText().toString(), Constants.HeightCM, Constants.Gender, selectedPosition + 1, Constants.DOB, 1);
            }
        }
    }

    /*****************************************************************************************************************
     * Summary  :   After the user data is written, moves on to the initial measurement screen.
     * <p>
     * Returns :    NA
     *****************************************************************************************************************/
    @Subscribe
    public void onWriteUserDataSuccess(WriteUserDataSuccess writeUserDataSuccess) {
        // Runs for BF720 only. The screen push goes through runOnUiThread, so it happens on the
        // main thread whichever thread posts the event.
        if ("BF720".equalsIgnoreCase(currentScaleName)) {
            if (progressDialog != null && progressDialog.isShowing()) {
                dismiss(TAG, progressDialog);
            }

            if (bndArgs == null) {
                bndArgs = new Bundle();
            }
            bndArgs.putString("currentScaleName", "BF720");
            bndArgs.putBoolean("isFromActivityLevel", true);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.pushFrg(activity, DeviceAddScaleInitialMeasurmentFragment.getInstance(activity, deviceCategoryInstrument, bndArgs), bndArgs, true);
                }
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        // Unless the user came from the existing-user screen, going back clears the stored MAC
        // address and the "DisconnectedButAdded" flag of the current model and disconnects it.
        // BF720 disconnects through bleApiForNewScale, so sendIntent stays null for it.
        if (!isFromClass.equalsIgnoreCase("DeviceAddWeightSettingExistingUserFragment")) {
            Intent sendIntent = null;
            if ("BF720".equalsIgnoreCase(currentScaleName)) {
                sharedPreferences.edit().putString("BF720MACAddress", null).apply();
                sharedPreferences.edit().putBoolean("isBF720DisconnectedButAdded", false).apply();
                bleApiForNewScale.disconnectDevice();
            } else if (currentScaleName.equalsIgnoreCase("BF600")) {
                sharedPreferences.edit().putString("BF600MACAddress", null).apply();
                sharedPreferences.edit().putBoolean("isBF600DisconnectedButAdded", false).apply();
                sendIntent = new Intent(activity, BF600ScaleService.class);
            } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
                sharedPreferences.edit().putString("SRBF788MACAddress", null).apply();
                sharedPreferences.edit().putBoolean("isSRBF788DisconnectedButAdded", false).apply();
                sendIntent = new Intent(activity, SRBF788ScaleService.class);
            } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
                sharedPreferences.edit().putString("SRBF1MACAddress", null).apply();
                sharedPreferences.edit().putBoolean("isSRBF1DisconnectedButAdded", false).apply();
                sendIntent = new Intent(activity, SRBF1ScaleService.class);
            } else if (currentScaleName.equalsIgnoreCase("BF850")) {
                sharedPreferences.edit().putString("BF850MACAddress", null).apply();
                sharedPreferences.edit().putBoolean("isBF850DisconnectedButAdded", false).apply();
                sendIntent = new Intent(activity, BF850ScaleService.class);
            } else if (currentScaleName.equalsIgnoreCase("BF105")) {
                sharedPreferences.edit().putString("BF105MACAddress", null).apply();
                sharedPreferences.edit().putBoolean("isBF105DisconnectedButAdded", false).apply();
                sendIntent = new Intent(activity, BF105ScaleService.class);
            } else if (currentScaleName.equalsIgnoreCase("BF950")) {
                sharedPreferences.edit().putString("BF950MACAddress", null).apply();
                sharedPreferences.edit().putBoolean("isBF950DisconnectedButAdded", false).apply();
                sendIntent = new Intent(activity, BF950ScaleService.class);
            } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
                sharedPreferences.edit().putString("BF1000MACAddress", null).apply();
                sharedPreferences.edit().putBoolean("isBF1000DisconnectedButAdded", false).apply();
                sendIntent = new Intent(activity, BF1000ScaleService.class);
            }
            if (sendIntent != null) {
                sendIntent.putExtra("RemoveAndDisconnect", true);
                BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                activity.startService(sendIntent);
            }
        }
        return super.onBackPressed();
    }

    /**
     * Summary  :   Broadcast Receiver for BF600, SR-BF788 and SRBF1
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions from BF600, SR-BF788 and SRBF1 arrive at this one receiver. Each model has
            // its own if-else chain, so the three chains are tested one after another on every
            // broadcast.
            final String action = intent.getAction();


            // A consent code response starts the full user registration in
            // receiveUcpConsentCodeResponse.
            if ("RECEIVED_UcpConsentCodeResponse".equalsIgnoreCase(action)) {
                App.debug(TAG, "ScaleUserActivityLevel : RECEIVED_UcpConsentCodeResponse called");
                log.debug(TAG + " ScaleUserActivityLevel : RECEIVED_UcpConsentCodeResponse called");
                receiveUcpConsentCodeResponse(intent);
            } else if ("RECEIVED_TakeMeasurementResponse".equalsIgnoreCase(action)) {
                if (progressDialog != null && progressDialog.isShowing())
                    dismiss(TAG, progressDialog);

                if (bndArgs == null)
                    bndArgs = new Bundle();

                bndArgs.putString("currentScaleName", "BF600");
                bndArgs.putBoolean("isFromActivityLevel", true);
                activity.pushFrg(activity, DeviceAddScaleInitialMeasurmentFragment.getInstance(activity, deviceCategoryInstrument, bndArgs), bndArgs, true);
            } else if ("RECEIVED_UcpRegisterUserResponse".equalsIgnoreCase(action)) {
                deviceData.setConsentCode(intent.getIntExtra("ConsentCode", 1234));
                deviceData.setUserIndex(intent.getIntExtra("UserIndex", 0));
                log.debug(TAG + " ScaleUserActivityLevel : RECEIVED_UcpRegisterUserResponse called");
                App.debug("ScaleUserActivityLevel : RECEIVED_UcpRegisterUserResponse called");

            } else if ("GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleUserActivity", "ScaleUserActivity => ScaleConnectionStatus");
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                App.debug("ScaleUserActivityLevel", "ScaleUserActivityLevel : GATT_DISCONNECTED called");
                log.debug(TAG + " ScaleUserActivityLevel : GATT_DISCONNECTED called");

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.removeFrg(activity, DeviceSelectionFragment.TAG, bndArgs);
                    }
                });
            } else if ("RECEIVED_DatabaseChangedIncrement".equalsIgnoreCase(action)) {
                App.debug("RECEIVED_DatabaseChangedIncrement",
                        "RECEIVED_DatabaseChangedIncrement => "
                                + (int) BF600ScaleService.receivedDatabaseChangedIncrement);
                BF600ScaleService.receivedDatabaseChangedIncrement = (BF600ScaleService.receivedDatabaseChangedIncrement < 0) ? 0 : BF600ScaleService.receivedDatabaseChangedIncrement;
            } else if ("RECEIVED_ScaleSetting".equalsIgnoreCase(action)) {
                byte[] receivedScaleSetting = BF600ScaleService.receivedScaleSetting;
                log.debug(TAG + " : =>  receiveScaleSetting => ");
                App.debug(TAG, " : =>  receiveScaleSetting => ");
                String[] scaleUnitList = {"Kilo", "Pound", "Stone"};
                unit = receivedScaleSetting[1] & 0xFF;
                App.debug("ScaleUnit", "ScaleUnit => " + scaleUnitList[unit] + " Unit => " + unit);
                // Masking with 0xff stops sign extension. Byte 0x90 is -112 as a Java byte and 144
                // after the mask.
                weightThreshold = ((receivedScaleSetting[5] << 8) & 0x0000ff00) + (receivedScaleSetting[4] & 0x000000ff);
                App.debug("WeightThreshold", "WeightThreshold => " + weightThreshold);
                float aFloat = ((float) ((receivedScaleSetting[7] << 8) & 0x0000ff00) + (receivedScaleSetting[6] & 0x000000ff)) / 10;
                bodyFatThreshold = aFloat;
                App.debug("bodyFatThreshold", "bodyFatThreshold => " + bodyFatThreshold);
                // A new task is made each time because an AsyncTask instance can run only once.
                writeDeviceUnit = new writeDeviceUnit();
                writeDeviceUnit.execute();
            }

            // SR-BF788 chain. It mirrors the BF600 chain with prefixed action names and puts
            // "SR-BF788" into the bundle.
            if ("RECEIVED_SRBF788_UcpConsentCodeResponse".equalsIgnoreCase(action)) {
                App.debug(TAG, "ScaleUserActivityLevel : RECEIVED_SRBF788_UcpConsentCodeResponse called");
                log.debug(TAG + " ScaleUserActivityLevel : RECEIVED_SRBF788_UcpConsentCodeResponse called");
                receiveUcpConsentCodeResponse(intent);
            } else if ("RECEIVED_SRBF788_TakeMeasurementResponse".equalsIgnoreCase(action)) {
                if (progressDialog != null && progressDialog.isShowing())
                    dismiss(TAG, progressDialog);

                if (bndArgs == null)
                    bndArgs = new Bundle();

                bndArgs.putString("currentScaleName", "SR-BF788");
                bndArgs.putBoolean("isFromActivityLevel", true);
                activity.pushFrg(activity, DeviceAddScaleInitialMeasurmentFragment.getInstance(activity, deviceCategoryInstrument, bndArgs), bndArgs, true);
            } else if ("RECEIVED_SRBF788_UcpRegisterUserResponse".equalsIgnoreCase(action)) {
                deviceData.setConsentCode(intent.getIntExtra("ConsentCode", 1234));
                deviceData.setUserIndex(intent.getIntExtra("UserIndex", 0));
                log.debug(TAG + " ScaleUserActivityLevel : RECEIVED_SRBF788_UcpRegisterUserResponse called");
                App.debug("ScaleUserActivityLevel : RECEIVED_SRBF788_UcpRegisterUserResponse called");
            } else if ("GATT_SRBF788_DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleUserActivity", "ScaleUserActivity => ScaleConnectionStatus");
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                App.debug("ScaleUserActivityLevel", "ScaleUserActivityLevel : GATT_DISCONNECTED called");
                log.debug(TAG + " ScaleUserActivityLevel : GATT_DISCONNECTED called");

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.removeFrg(activity, DeviceSelectionFragment.TAG, bndArgs);
                    }
                });
            } else if ("RECEIVED_SRBF788_DatabaseChangedIncrement".equalsIgnoreCase(action)) {
                App.debug("RECEIVED_SRBF788_DatabaseChangedIncrement",
                        "RECEIVED_SRBF788_DatabaseChangedIncrement => " + (int) SRBF788ScaleService.receivedDatabaseChangedIncrement);
                SRBF788ScaleService.receivedDatabaseChangedIncrement = SRBF788ScaleService.receivedDatabaseChangedIncrement < 0 ? 0 : SRBF788ScaleService.receivedDatabaseChangedIncrement;
            } else if ("RECEIVED_SRBF788_ScaleSetting".equalsIgnoreCase(action)) {
                byte[] receivedScaleSetting = SRBF788ScaleService.receivedScaleSetting;
                log.debug(TAG + " : =>  receiveScaleSetting => ");
                App.debug(TAG, " : =>  receiveScaleSetting => ");
                String[] scaleUnitList = {"Kilo", "Pound", "Stone"};
                unit = receivedScaleSetting[1] & 0xFF;
                App.debug("ScaleUnit", "ScaleUnit => " + scaleUnitList[unit] + " Unit => " + unit);
                weightThreshold = ((receivedScaleSetting[5] << 8) & 0x0000ff00) + (receivedScaleSetting[4] & 0x000000ff);
                App.debug("WeightThreshold", "WeightThreshold => " + weightThreshold);
                float aFloat = ((float) ((receivedScaleSetting[7] << 8) & 0x0000ff00) + (receivedScaleSetting[6] & 0x000000ff)) / 10;
                bodyFatThreshold = aFloat;
                App.debug("bodyFatThreshold", "bodyFatThreshold => " + bodyFatThreshold);

                writeDeviceUnit = new writeDeviceUnit();
                writeDeviceUnit.execute();
            }
            // SRBF1 chain. Unlike the other two chains, its disconnect branch only posts the
            // connection status and does not remove any fragments, and its database increment
            // branch only logs the value.
            if ("RECEIVED_SRBF1UcpConsentCodeResponse".equalsIgnoreCase(action)) {
                App.debug(TAG, "ScaleUserActivityLevel : RECEIVED_UcpConsentCodeResponse called");
                log.debug(TAG + " : RECEIVED_SRBF1UcpConsentCodeResponse called");
                receiveUcpConsentCodeResponse(intent);
            } else if ("RECEIVED_SRBF1TakeMeasurementResponse".equalsIgnoreCase(action)) {
                if (progressDialog != null && progressDialog.isShowing())
                    dismiss(TAG, progressDialog);

                if (bndArgs == null)
                    bndArgs = new Bundle();

                bndArgs.putString("currentScaleName", "SRBF1");
                bndArgs.putBoolean("isFromActivityLevel", true);
                activity.pushFrg(activity, DeviceAddScaleInitialMeasurmentFragment.getInstance(activity, deviceCategoryInstrument, bndArgs), bndArgs, true);

            } else if ("RECEIVED_SRBF1UcpRegisterUserResponse".equalsIgnoreCase(action)) {
                deviceData.setConsentCode(intent.getIntExtra("ConsentCode", 1234));
                deviceData.setUserIndex(intent.getIntExtra("UserIndex", 0));
                log.debug(TAG + " : RECEIVED_UcpRegisterUserResponse called");
                App.debug(TAG + " : RECEIVED_UcpRegisterUserResponse called");

            } else if ("GATT_SRBF1DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleUserActivity", "ScaleUserActivity => ScaleConnectionStatus");
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                App.debug("ScaleUserActivityLevel", "ScaleUserActivityLevel : GATT_DISCONNECTED called");
                log.debug(TAG + " : GATT_SRBF1DISCONNECTED called");
                App.debug(TAG + " : GATT_SRBF1DISCONNECTED called");
            } else if ("RECEIVED_SRBF1DatabaseChangedIncrement".equalsIgnoreCase(action)) {
                App.debug("RECEIVED_DatabaseChangedIncrement",
                        "RECEIVED_DatabaseChangedIncrement => "
                                + (int) SRBF1ScaleService.receivedDatabaseChangedIncrement);
            } else if ("RECEIVED_SRBF1ScaleSetting".equalsIgnoreCase(action)) {
                // Same setting layout as for BF600, read from SRBF1ScaleService.
                byte[] receivedScaleSetting = SRBF1ScaleService.receivedScaleSetting;
                log.debug(TAG + " : SRBF1=>  receiveScaleSetting => ");
                App.debug(TAG + " : SRBF1=>  receiveScaleSetting => ");
                String[] scaleUnitList = {"Kilo", "Pound", "Stone"};
                unit = receivedScaleSetting[1] & 0xFF;
                App.debug("ScaleUnit", "ScaleUnit => " + scaleUnitList[unit] + " Unit => " + unit);
                weightThreshold = ((receivedScaleSetting[5] << 8) & 0x0000ff00) + (receivedScaleSetting[4] & 0x000000ff);
                App.debug("WeightThreshold", "WeightThreshold => " + weightThreshold);
                float aFloat = ((float) ((receivedScaleSetting[7] << 8) & 0x0000ff00) + (receivedScaleSetting[6] & 0x000000ff)) / 10;
                bodyFatThreshold = aFloat;
                App.debug("bodyFatThreshold", "bodyFatThreshold => " + bodyFatThreshold);

                writeDeviceUnit = new writeDeviceUnit();
                writeDeviceUnit.execute();
            }
        }
    };

    /**
     * *****************************************************************************************************************
     * Summary  :   Broadcast Receiver for BF850
     * Returns :    NA
     * ******************************************************************************************************************
     */

    private final BroadcastReceiver mBF850Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // BF850 receiver. A consent response starts registration, a measurement response opens
            // the next screen, and a setting starts writeDeviceUnit. A disconnect only posts the
            // connection status.
            final String action = intent.getAction();

            if ("RECEIVED_BF850UcpConsentCodeResponse".equalsIgnoreCase(action)) {
                App.debug(TAG, "ScaleUserActivityLevel : RECEIVED_BF850UcpConsentCodeResponse called");
                log.debug(TAG + " : RECEIVED_BF850UcpConsentCodeResponse called");
                receiveUcpConsentCodeResponse(intent);
            } else if ("RECEIVED_BF850TakeMeasurementResponse".equalsIgnoreCase(action)) {
                if (progressDialog != null && progressDialog.isShowing())
                    dismiss(TAG, progressDialog);

                if (bndArgs == null)
                    bndArgs = new Bundle();

                bndArgs.putString("currentScaleName", "BF850");
                bndArgs.putBoolean("isFromActivityLevel", true);
                activity.pushFrg(activity, DeviceAddScaleInitialMeasurmentFragment.getInstance(activity, deviceCategoryInstrument, bndArgs), bndArgs, true);

            } else if ("RECEIVED_BF850UcpRegisterUserResponse".equalsIgnoreCase(action)) {
                deviceData.setConsentCode(intent.getIntExtra("ConsentCode", 1234));
                deviceData.setUserIndex(intent.getIntExtra("UserIndex", 0));
                log.debug(TAG + " : RECEIVED_BF850UcpRegisterUserResponse called");
                App.debug(TAG + " : RECEIVED_BF850UcpRegisterUserResponse called");

            } else if ("BF850GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleUserActivity", "ScaleUserActivity => ScaleConnectionStatus");
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                App.debug("ScaleUserActivityLevel", "ScaleUserActivityLevel : GATT_DISCONNECTED called");
                log.debug(TAG + " : BF850GATT_DISCONNECTED called");
            } else if ("RECEIVED_BF850DatabaseChangedIncrement".equalsIgnoreCase(action)) {
                // A negative increment is set to 0 before it is logged.
                BF850ScaleService.receivedDatabaseChangedIncrement = (BF850ScaleService.receivedDatabaseChangedIncrement < 0) ? 0 : BF850ScaleService.receivedDatabaseChangedIncrement;
                App.debug("RECEIVED_DatabaseChangedIncrement",
                        "RECEIVED_BF850DatabaseChangedIncrement => "
                                + (int) BF850ScaleService.receivedDatabaseChangedIncrement);
            } else if ("RECEIVED_BF850ScaleSetting".equalsIgnoreCase(action)) {
                byte[] receivedScaleSetting = BF850ScaleService.receivedScaleSetting;
                log.debug(TAG + " : =>  receiveScaleSetting => ");
                App.debug(TAG + " : =>  receiveScaleSetting => ");
                String[] scaleUnitList = {"Kilo", "Pound", "Stone"};
                unit = receivedScaleSetting[1] & 0xFF;
                App.debug("ScaleUnit", "ScaleUnit => " + scaleUnitList[unit] + " Unit => " + unit);
                weightThreshold = ((receivedScaleSetting[5] << 8) & 0x0000ff00) + (receivedScaleSetting[4] & 0x000000ff);
                App.debug("WeightThreshold", "WeightThreshold => " + weightThreshold);
                float aFloat = ((float) ((receivedScaleSetting[7] << 8) & 0x0000ff00) + (receivedScaleSetting[6] & 0x000000ff)) / 10;
                bodyFatThreshold = aFloat;
                App.debug("bodyFatThreshold", "bodyFatThreshold => " + bodyFatThreshold);

                writeDeviceUnit = new writeDeviceUnit();
                writeDeviceUnit.execute();
            }
        }
    };


    /**
     * *****************************************************************************************************************
     * Summary  :   Broadcast Receiver for BF105
     * Returns :    NA
     * ******************************************************************************************************************
     */

    private final BroadcastReceiver mBF105Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // BF105 receiver, with the same action set as BF850. Its database increment is only
            // logged.
            final String action = intent.getAction();

            if ("RECEIVED_BF105UcpConsentCodeResponse".equalsIgnoreCase(action)) {
                App.debug(TAG, "ScaleUserActivityLevel : RECEIVED_BF105UcpConsentCodeResponse called");
                log.debug(TAG + " : RECEIVED_BF105UcpConsentCodeResponse called");
                receiveUcpConsentCodeResponse(intent);
            } else if ("RECEIVED_BF105TakeMeasurementResponse".equalsIgnoreCase(action)) {
                if (progressDialog != null && progressDialog.isShowing())
                    dismiss(TAG, progressDialog);

                if (bndArgs == null)
                    bndArgs = new Bundle();

                bndArgs.putString("currentScaleName", "BF105");
                bndArgs.putBoolean("isFromActivityLevel", true);
                activity.pushFrg(activity, DeviceAddScaleInitialMeasurmentFragment.getInstance(activity, deviceCategoryInstrument, bndArgs), bndArgs, true);

            } else if ("RECEIVED_BF105UcpRegisterUserResponse".equalsIgnoreCase(action)) {
                deviceData.setConsentCode(intent.getIntExtra("ConsentCode", 1234));
                deviceData.setUserIndex(intent.getIntExtra("UserIndex", 0));
                log.debug(TAG + " : RECEIVED_BF105UcpRegisterUserResponse called");
                App.debug(TAG + " : RECEIVED_BF105UcpRegisterUserResponse called");

            } else if ("BF105GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleUserActivity", "ScaleUserActivity => ScaleConnectionStatus");
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                App.debug("ScaleUserActivityLevel", "ScaleUserActivityLevel : BF105GATT_DISCONNECTED called");
                log.debug(TAG + " : BF105GATT_DISCONNECTED called");
            } else if ("RECEIVED_BF105DatabaseChangedIncrement".equalsIgnoreCase(action)) {
                App.debug("RECEIVED_BF105DatabaseChangedIncrement",
                        "RECEIVED_BF105DatabaseChangedIncrement => "
                                + (int) BF105ScaleService.receivedDatabaseChangedIncrement);
            } else if ("RECEIVED_BF105ScaleSetting".equalsIgnoreCase(action)) {
                byte[] receivedScaleSetting = BF105ScaleService.receivedScaleSetting;
                log.debug(TAG + " BF105: =>  receiveScaleSetting => ");
                App.debug(TAG + " BF105: =>  receiveScaleSetting => ");
                String[] scaleUnitList = {"Kilo", "Pound", "Stone"};
                unit = receivedScaleSetting[1] & 0xFF;
                App.debug("ScaleUnit", "ScaleUnit => " + scaleUnitList[unit] + " Unit => " + unit);
                weightThreshold = ((receivedScaleSetting[5] << 8) & 0x0000ff00) + (receivedScaleSetting[4] & 0x000000ff);
                App.debug("WeightThreshold", "WeightThreshold => " + weightThreshold);
                float aFloat = ((float) ((receivedScaleSetting[7] << 8) & 0x0000ff00) + (receivedScaleSetting[6] & 0x000000ff)) / 10;
                bodyFatThreshold = aFloat;
                App.debug("bodyFatThreshold", "bodyFatThreshold => " + bodyFatThreshold);

                writeDeviceUnit = new writeDeviceUnit();
                writeDeviceUnit.execute();
            }
        }
    };
    /**
     * *****************************************************************************************************************
     * Summary  :   Broadcast Receiver for BF950
     * Returns :    NA
     * ******************************************************************************************************************
     */

    private final BroadcastReceiver mBF950Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // BF950 receiver. Besides the common actions, a pregnancy-mode or tare-mode response
            // opens the BF950 advanced user settings screen in the matching user mode.
            final String action = intent.getAction();

            if ("RECEIVED_BF950UcpConsentCodeResponse".equalsIgnoreCase(action)) {
                App.debug(TAG, "ScaleUserActivityLevel : RECEIVED_BF950UcpConsentCodeResponse called");
                log.debug(TAG + " : RECEIVED_BF950UcpConsentCodeResponse called");
                receiveUcpConsentCodeResponse(intent);

            } else if ("RECEIVED_BF950TakeMeasurementResponse".equalsIgnoreCase(action)) {

                if (progressDialog != null && progressDialog.isShowing())
                    dismiss(TAG, progressDialog);

                if (bndArgs == null)
                    bndArgs = new Bundle();

                bndArgs.putString("currentScaleName", "BF950");
                bndArgs.putBoolean("isFromActivityLevel", true);
                activity.pushFrg(activity, DeviceAddScaleInitialMeasurmentFragment.getInstance(activity, deviceCategoryInstrument, bndArgs), bndArgs, true);

            } else if ("RECEIVED_BF950UcpRegisterUserResponse".equalsIgnoreCase(action)) {

                deviceData.setConsentCode(intent.getIntExtra("ConsentCode", 1234));
                deviceData.setUserIndex(intent.getIntExtra("UserIndex", 0));
                log.debug(TAG + " : RECEIVED_BF950UcpRegisterUserResponse called");
                App.debug(TAG + " : RECEIVED_BF950UcpRegisterUserResponse called");
            } else if ("BF950GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleUserActivity", "ScaleUserActivity => ScaleConnectionStatus");
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                App.debug("ScaleUserActivityLevel", "ScaleUserActivityLevel : BF950GATT_DISCONNECTED called");
                log.debug(TAG + " : BF950GATT_DISCONNECTED called");
            } else if ("RECEIVED_BF950DatabaseChangedIncrement".equalsIgnoreCase(action)) {
                App.debug("RECEIVED_BF950DatabaseChangedIncrement",
                        "RECEIVED_BF950DatabaseChangedIncrement => "
                                + (int) BF950ScaleService.receivedDatabaseChangedIncrement);
            } else if ("RECEIVED_BF950ScaleSetting".equalsIgnoreCase(action)) {
                byte[] receivedScaleSetting = BF950ScaleService.receivedScaleSetting;
                log.debug(TAG + " BF950: =>  receiveScaleSetting => ");
                App.debug(TAG + " BF950: =>  receiveScaleSetting => ");
                String[] scaleUnitList = {"Kilo", "Pound", "Stone"};
                unit = receivedScaleSetting[1] & 0xFF;
                App.debug("ScaleUnit", "ScaleUnit => " + scaleUnitList[unit] + " Unit => " + unit);
                weightThreshold = ((receivedScaleSetting[5] << 8) & 0x0000ff00) + (receivedScaleSetting[4] & 0x000000ff);
                App.debug("WeightThreshold", "WeightThreshold => " + weightThreshold);
                float aFloat = ((float) ((receivedScaleSetting[7] << 8) & 0x0000ff00) + (receivedScaleSetting[6] & 0x000000ff)) / 10;
                bodyFatThreshold = aFloat;
                App.debug("bodyFatThreshold", "bodyFatThreshold => " + bodyFatThreshold);

                writeDeviceUnit = new writeDeviceUnit();
                writeDeviceUnit.execute();
            } else if ("RECEIVED_BF950PregnancyModeResponse".equalsIgnoreCase(action)) {
                // prepareBundleData fills bndArgs with the model name and the target weight before
                // the advanced settings screen is pushed.
                prepareBundleData();
                activity.pushFrg(activity, BF950AdvancedUserSettingsFragment.getInstance(activity, deviceCategoryInstrument, bndArgs, false,
                                Enumeration.UserMode.Pregnant.getUserMode()),
                        bndArgs, true);
            } else if ("RECEIVED_BF950TareModeResponse".equalsIgnoreCase(action)) {
                prepareBundleData();
                activity.pushFrg(activity, BF950AdvancedUserSettingsFragment.getInstance(activity, deviceCategoryInstrument, bndArgs, false,
                                Enumeration.UserMode.Tare.getUserMode()),
                        bndArgs, true);
            }
        }
    };
    /**
     * *****************************************************************************************************************
     * Summary  :   Broadcast Receiver for BF1000
     * Returns :    NA
     * ******************************************************************************************************************
     */

    private final BroadcastReceiver mBF1000Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // BF1000 receiver, with the same action set as BF850. Its database increment is only
            // logged.
            final String action = intent.getAction();

            if ("RECEIVED_BF1000UcpConsentCodeResponse".equalsIgnoreCase(action)) {
                App.debug(TAG, "ScaleUserActivityLevel : RECEIVED_BF1000UcpConsentCodeResponse called");
                log.debug(TAG + " : RECEIVED_BF1000UcpConsentCodeResponse called");
                receiveUcpConsentCodeResponse(intent);

            } else if ("RECEIVED_BF1000TakeMeasurementResponse".equalsIgnoreCase(action)) {

                if (progressDialog != null && progressDialog.isShowing())
                    dismiss(TAG, progressDialog);

                if (bndArgs == null)
                    bndArgs = new Bundle();

                bndArgs.putString("currentScaleName", "BF1000");
                bndArgs.putBoolean("isFromActivityLevel", true);
                activity.pushFrg(activity, DeviceAddScaleInitialMeasurmentFragment.getInstance(activity, deviceCategoryInstrument, bndArgs), bndArgs, true);

            } else if ("RECEIVED_BF1000UcpRegisterUserResponse".equalsIgnoreCase(action)) {

                deviceData.setConsentCode(intent.getIntExtra("ConsentCode", 1234));
                deviceData.setUserIndex(intent.getIntExtra("UserIndex", 0));
                log.debug(TAG + " : RECEIVED_BF1000UcpRegisterUserResponse called");
                App.debug(TAG + " : RECEIVED_BF1000UcpRegisterUserResponse called");
            } else if ("BF1000GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleUserActivity", "ScaleUserActivity => ScaleConnectionStatus");
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                App.debug("ScaleUserActivityLevel", "ScaleUserActivityLevel : BF1000GATT_DISCONNECTED called");
                log.debug(TAG + " : BF1000GATT_DISCONNECTED called");
            } else if ("RECEIVED_BF1000DatabaseChangedIncrement".equalsIgnoreCase(action)) {
                App.debug("RECEIVED_BF1000DatabaseChangedIncrement",
                        "RECEIVED_BF1000DatabaseChangedIncrement => "
                                + (int) BF1000ScaleService.receivedDatabaseChangedIncrement);
            } else if ("RECEIVED_BF1000ScaleSetting".equalsIgnoreCase(action)) {
                byte[] receivedScaleSetting = BF1000ScaleService.receivedScaleSetting;
                log.debug(TAG + " BF1000: =>  receiveScaleSetting => ");
                App.debug(TAG + " BF1000: =>  receiveScaleSetting => ");
                String[] scaleUnitList = {"Kilo", "Pound", "Stone"};
                unit = receivedScaleSetting[1] & 0xFF;
                App.debug("ScaleUnit", "ScaleUnit => " + scaleUnitList[unit] + " Unit => " + unit);
                weightThreshold = ((receivedScaleSetting[5] << 8) & 0x0000ff00) + (receivedScaleSetting[4] & 0x000000ff);
                App.debug("WeightThreshold", "WeightThreshold => " + weightThreshold);
                float aFloat = ((float) ((receivedScaleSetting[7] << 8) & 0x0000ff00) + (receivedScaleSetting[6] & 0x000000ff)) / 10;
                bodyFatThreshold = aFloat;
                App.debug("bodyFatThreshold", "bodyFatThreshold => " + bodyFatThreshold);
                writeDeviceUnit = new writeDeviceUnit();
                writeDeviceUnit.execute();
            }
        }
    };

    /**
     * Runs the user registration for the service models once the scale has accepted the consent
     * code. Steps: store the MAC address, insert or update the device relationship, reload it from
     * the database, pick a uuid, store the user details, then start the service with the
     * "writeUserData" extras. Only a ResponseValue of 1 does anything; a missing value gives -1
     * and the method returns without effect.
     */
    private void receiveUcpConsentCodeResponse(Intent intent) {
        int responseValue = intent.getIntExtra("ResponseValue", -1);
        if (responseValue == 1) {
            log.debug(TAG + " : =>  receiveUcpConsentCodeResponse : responseValue => " + responseValue);
            App.debug("Response====", "Response====" + responseValue);
            App.debug("Db insert", "Db insert => " + intent.getIntExtra(
                    "ConsentCode", 0) + "   ==   " + intent.getIntExtra(
                    "UserIndex", 0));
            log.debug(TAG + " Database insert => Consent Code : " + intent.getIntExtra(
                    "ConsentCode", 0) + "   ==  UserIndex : " + intent.getIntExtra(
                    "UserIndex", 0));
            // New relationship record for the current user, marked trusted and not deleted. Each
            // model branch below fills in the udid, name, device id and RSSI.
            DeviceClientRelationship deviceConfig = new DeviceClientRelationship();
            deviceConfig.setUserId(Constants.USER_ID);
            deviceConfig.setTrusted(true);
            deviceConfig.setIsDeleted(false);
            List<DeviceClientDetails> deviceDetailsList = new ArrayList<DeviceClientDetails>();
            if (currentScaleName.equalsIgnoreCase("BF600")) {
                // bndArgs is used here without a null check, so it has to be set for the service
                // models.
                if (bndArgs.containsKey("BF600MACAddress")) {
                    sharedPreferences.edit().putString("BF600MACAddress", bndArgs.getString("BF600MACAddress")).commit();
                }
                Constants.isBF600UserControlPointSuccess = true;
                deviceConfig.setUdid(sharedPreferences.getString("BF600MACAddress", null));
                deviceConfig.setDeviceName("BF600");
                deviceConfig.setDeviceId(com.dalnenor.bleapi.enums.Enumeration.Device.BF600.getValue());
                deviceConfig.setRssi(Constants.bf600_rssi);

                // Insert or update keyed on user id and device id. An existing row keeps its id
                // and source, so the update overwrites that row instead of adding a second one.
                DeviceClientRelationship configBF600 = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, deviceConfig.getDeviceId());
                if (configBF600 == null) {
                    mDeviceDataHelper.insertIntoDeviceClientRelationship(deviceConfig);
                } else {
                    deviceConfig.setId(configBF600.getId());
                    deviceConfig.setSource(configBF600.getSource());
                    mDeviceDataHelper.updateDeviceClientRelationship(deviceConfig);
                }
                // The relationship is read again by user id and MAC address, so the static
                // configuration carries the database id that deviceData needs. The users already
                // on the scale come from it too.
                Constants.BF600DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipOnUserId(Constants.USER_ID,
                        sharedPreferences.getString("BF600MACAddress", null));
                deviceData.setDeviceClientRelationshipId(Constants.BF600DeviceConfiguration.getId());
                deviceDetailsList = Constants.BF600DeviceConfiguration.getUsersOnDevices();
            } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
                if (bndArgs.containsKey("SRBF788MACAddress")) {
                    sharedPreferences.edit().putString("SRBF788MACAddress", bndArgs.getString("SRBF788MACAddress")).apply();
                }
                Constants.isSRBF788UserControlPointSuccess = true;
                deviceConfig.setUdid(sharedPreferences.getString("SRBF788MACAddress", null));
                deviceConfig.setDeviceName("SR-BF788");
                deviceConfig.setDeviceId(com.dalnenor.bleapi.enums.Enumeration.Device.SRBF788.getValue());
                deviceConfig.setRssi(Constants.srbf788_rssi);

                DeviceClientRelationship configSRBF788 = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, deviceConfig.getDeviceId());

                if (configSRBF788 == null) {
                    mDeviceDataHelper.insertIntoDeviceClientRelationship(deviceConfig);
                } else {
                    deviceConfig.setId(configSRBF788.getId());
                    deviceConfig.setSource(configSRBF788.getSource());
                    mDeviceDataHelper.updateDeviceClientRelationship(deviceConfig);
                }
                Constants.SRBF788DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipOnUserId(Constants.USER_ID,
                        sharedPreferences.getString("SRBF788MACAddress",
                                null));
                deviceData.setDeviceClientRelationshipId(Constants.SRBF788DeviceConfiguration.getId());
                deviceDetailsList = Constants.SRBF788DeviceConfiguration.getUsersOnDevices();
            } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
                if (bndArgs.containsKey("SRBF1MACAddress")) {
                    sharedPreferences.edit().putString("SRBF1MACAddress", bndArgs.getString("SRBF1MACAddress")).commit();
                }
                Constants.isSRBF1UserControlPointSuccess = true;
                deviceConfig.setUdid(sharedPreferences.getString("SRBF1MACAddress",
                        null));
                deviceConfig.setDeviceName("SRBF1");
                deviceConfig.setDeviceId(com.dalnenor.bleapi.enums.Enumeration.Device.SRBF1.getValue());
                deviceConfig.setRssi(Constants.SRBF1_rssi);

                DeviceClientRelationship configSRBF1 = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, deviceConfig.getDeviceId());

                if (configSRBF1 == null) {
                    mDeviceDataHelper.insertIntoDeviceClientRelationship(deviceConfig);
                } else {
                    deviceConfig.setId(configSRBF1.getId());
                    deviceConfig.setSource(configSRBF1.getSource());
                    mDeviceDataHelper.updateDeviceClientRelationship(deviceConfig);
                }
                Constants.SRBF1DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipOnUserId(Constants.USER_ID,
                        sharedPreferences.getString("SRBF1MACAddress", null));
                deviceData.setDeviceClientRelationshipId(Constants.SRBF1DeviceConfiguration.getId());
                deviceDetailsList = Constants.SRBF1DeviceConfiguration.getUsersOnDevices();
            }
            // BF850
            else if (currentScaleName.equalsIgnoreCase("BF850")) {
                if (bndArgs.containsKey("BF850MACAddress")) {
                    sharedPreferences.edit().putString("BF850MACAddress", bndArgs.getString("BF850MACAddress")).commit();
                }
                Constants.isBF850UserControlPointSuccess = true;
                deviceConfig.setUdid(sharedPreferences.getString("BF850MACAddress",
                        null));
                deviceConfig.setDeviceName("BF850");
                deviceConfig.setDeviceId(com.dalnenor.bleapi.enums.Enumeration.Device.BF850.getValue());
                deviceConfig.setRssi(Constants.bf850_rssi);

                DeviceClientRelationship configBF850 = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, deviceConfig.getDeviceId());
                if (configBF850 == null) {
                    mDeviceDataHelper.insertIntoDeviceClientRelationship(deviceConfig);
                } else {
                    deviceConfig.setId(configBF850.getId());
                    deviceConfig.setSource(configBF850.getSource());
                    mDeviceDataHelper.updateDeviceClientRelationship(deviceConfig);
                }
                Constants.BF850DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipOnUserId(Constants.USER_ID,
                        sharedPreferences.getString("BF850MACAddress", null));
                deviceData.setDeviceClientRelationshipId(Constants.BF850DeviceConfiguration.getId());
                deviceDetailsList = Constants.BF850DeviceConfiguration.getUsersOnDevices();
            } else if (currentScaleName.equalsIgnoreCase("BF105")) {
                if (bndArgs.containsKey("BF105MACAddress")) {
                    sharedPreferences.edit().putString("BF105MACAddress", bndArgs.getString("BF105MACAddress")).commit();
                }
                Constants.isBF105UserControlPointSuccess = true;
                deviceConfig.setUdid(sharedPreferences.getString("BF105MACAddress",
                        null));
                deviceConfig.setDeviceName("BF105");
                deviceConfig.setDeviceId(com.dalnenor.bleapi.enums.Enumeration.Device.BF105.getValue());

                deviceConfig.setRssi(Constants.bf105_rssi);

                DeviceClientRelationship configBF105 = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, deviceConfig.getDeviceId());
                if (configBF105 == null) {
                    mDeviceDataHelper.insertIntoDeviceClientRelationship(deviceConfig);
                } else {
                    deviceConfig.setId(configBF105.getId());
                    deviceConfig.setSource(configBF105.getSource());
                    mDeviceDataHelper.updateDeviceClientRelationship(deviceConfig);
                }
                Constants.BF105DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipOnUserId(Constants.USER_ID,
                        sharedPreferences.getString("BF105MACAddress", null));
                deviceData.setDeviceClientRelationshipId(Constants.BF105DeviceConfiguration.getId());
                deviceDetailsList = Constants.BF105DeviceConfiguration.getUsersOnDevices();
            } else if (currentScaleName.equalsIgnoreCase("BF950")) {
                if (bndArgs.containsKey("BF950MACAddress")) {
                    sharedPreferences.edit().putString("BF950MACAddress", bndArgs.getString("BF950MACAddress")).commit();
                }
                Constants.isBF950UserControlPointSuccess = true;
                deviceConfig.setUdid(sharedPreferences.getString("BF950MACAddress",
                        null));
                deviceConfig.setDeviceName("BF950");
                deviceConfig.setDeviceId(com.dalnenor.bleapi.enums.Enumeration.Device.BF950.getValue());
                deviceConfig.setRssi(Constants.bf950_rssi);

                DeviceClientRelationship configBF950 = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, deviceConfig.getDeviceId());
                if (configBF950 == null) {
                    mDeviceDataHelper.insertIntoDeviceClientRelationship(deviceConfig);
                } else {
                    deviceConfig.setId(configBF950.getId());
                    deviceConfig.setSource(configBF950.getSource());
                    mDeviceDataHelper.updateDeviceClientRelationship(deviceConfig);
                }
                Constants.BF950DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipOnUserId(Constants.USER_ID,
                        sharedPreferences.getString("BF950MACAddress", null));
                deviceData.setDeviceClientRelationshipId(Constants.BF950DeviceConfiguration.getId());
                deviceDetailsList = Constants.BF950DeviceConfiguration.getUsersOnDevices();
            } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
                if (bndArgs.containsKey("BF1000MACAddress")) {
                    sharedPreferences.edit().putString("BF1000MACAddress", bndArgs.getString("BF1000MACAddress")).commit();
                }
                Constants.isBF1000UserControlPointSuccess = true;
                deviceConfig.setUdid(sharedPreferences.getString("BF1000MACAddress",
                        null));
                deviceConfig.setDeviceName("BF1000");
                deviceConfig.setDeviceId(com.dalnenor.bleapi.enums.Enumeration.Device.BF1000.getValue());
                deviceConfig.setRssi(Constants.bf1000_rssi);

                DeviceClientRelationship configBF1000 = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, deviceConfig.getDeviceId());
                if (configBF1000 == null) {
                    mDeviceDataHelper.insertIntoDeviceClientRelationship(deviceConfig);
                } else {
                    deviceConfig.setId(configBF1000.getId());
                    deviceConfig.setSource(configBF1000.getSource());
                    mDeviceDataHelper.updateDeviceClientRelationship(deviceConfig);
                }
                Constants.BF1000DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipOnUserId(Constants.USER_ID,
                        sharedPreferences.getString("BF1000MACAddress", null));
                deviceData.setDeviceClientRelationshipId(Constants.BF1000DeviceConfiguration.getId());
                deviceDetailsList = Constants.BF1000DeviceConfiguration.getUsersOnDevices();
            }
            App.debug("USerIndex", "USerIndex" + intent.getIntExtra("UserIndex", 0));
            // The level stored for the user is the row plus 1.
            deviceData.setActivityLevel(selectedPosition + 1);

            // 0 means no uuid is stored for this user yet.
            int createUuid = mDeviceDataHelper.GetUuidIfAlreadyExists(Constants.USER_ID);
            long scaleUuid = 0;

            // Guest rule: start at 101, and any existing uuid at or above the candidate and below
            // 999 moves it to that uuid plus 1. With 101 and then 102 in the list, the candidate
            // goes 101, 102, 103.
            if (Constants.IS_GUEST) {
                if (createUuid == 0) {
                    scaleUuid = 101;
                    for (DeviceClientDetails details : deviceDetailsList) {
                        if (details.getUuid() >= scaleUuid && details.getUuid() < 999) {
                            scaleUuid = details.getUuid() + 1;
                        }
                    }
                } else {
                    // With a stored uuid, it is raised by 1 for each equal uuid met in list order.
                    // With stored 5 and a list holding 5 and then 6, the result is 7.
                    scaleUuid = createUuid;
                    for (DeviceClientDetails details : deviceDetailsList) {
                        if (details.getUuid() == scaleUuid) {
                            scaleUuid = scaleUuid + 1;
                        }
                    }
                }
                deviceData.setOfflineUser(true);
                deviceData.setUuid(scaleUuid);
                App.debug("ScaleUUID", "ScaleUUID => " + scaleUuid);
                insertIntoDeviceClientDetails(deviceData);
            } else {
                // Online with no stored uuid, the server is asked: CheckSyncVersion, then
                // GetMaxUuidTask, whose onPostExecute stores deviceData with the server uuid. The
                // service start at the end of this method does not wait for that chain.
                if (haveInternet()) {
                    if (createUuid == 0) {
                        deviceData.setOfflineUser(false);
                        checkSyncVersion = new CheckSyncVersion();
                        checkSyncVersion.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        // Online with a stored uuid, that uuid is used as it is, without the
                        // collision check that the offline branch runs.
                        deviceData.setUuid(createUuid);
                        App.debug("ScaleUUID", "ScaleUUID => " + createUuid);
                        insertIntoDeviceClientDetails(deviceData);
                    }
                } else {
                    if (createUuid == 0) {
                        // Offline and without a uuid, the candidate starts at 1001. Only existing
                        // uuids at or above the current candidate and below 9999 move it to
                        // that uuid + 1. Example: an existing 1005 gives 1006.
                        scaleUuid = 1001;
                        for (DeviceClientDetails details : deviceDetailsList) {
                            if (details.getUuid() >= scaleUuid && details.getUuid() < 9999) {
                                scaleUuid = details.getUuid() + 1;
                            }
                        }
                    } else {
                        scaleUuid = createUuid;
                        for (DeviceClientDetails details : deviceDetailsList) {
                            if (details.getUuid() == scaleUuid) {
                                scaleUuid = scaleUuid + 1;
                            }
                        }
                    }
                    deviceData.setOfflineUser(true);
                    deviceData.setUuid(scaleUuid);
                    App.debug("ScaleUUID", "ScaleUUID => " + scaleUuid);
                    insertIntoDeviceClientDetails(deviceData);
                }
            }

            // Picks the service for the model. BF850 also gets the initials. BF105, BF950 and
            // BF1000 get the initials and a TargetWeight, and BF950 also gets the user's age.
            Intent sendIntent = null;
            if (currentScaleName.equalsIgnoreCase("BF600")) {
                sendIntent = new Intent(activity, BF600ScaleService.class);
            } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
                sendIntent = new Intent(activity, SRBF788ScaleService.class);
            } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
                sendIntent = new Intent(activity, SRBF1ScaleService.class);
            } else if (currentScaleName.equalsIgnoreCase("BF850")) {
                sendIntent = new Intent(activity, BF850ScaleService.class);
                sendIntent.putExtra("UserInitial", etInitials.getText().toString());
            } else if (currentScaleName.equalsIgnoreCase("BF105") || currentScaleName.equalsIgnoreCase("BF950") || currentScaleName.equalsIgnoreCase("BF1000")) {
                if (currentScaleName.equalsIgnoreCase("BF105")) {
                    sendIntent = new Intent(activity, BF105ScaleService.class);
                } else if (currentScaleName.equalsIgnoreCase("BF950")) {
                    sendIntent = new Intent(activity, BF950ScaleService.class);
                    sendIntent.putExtra("UserAge", com.obbetia.connect.healthmanager.core.util.Utilities.getAgeCalculated());
                } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
                    sendIntent = new Intent(activity, BF1000ScaleService.class);
                }
                sendIntent.putExtra("UserInitial", etInitials.getText().toString());
                // TargetWeight is 0 without an active goal, or the goal's WeightKG when its status
                // is 1. If reading WeightKG throws, the extra is left out and the error is logged.
                if (goalJsonObject == null) {
                    sendIntent.putExtra("TargetWeight", 0);
                } else {
                    try {
                        sendIntent.putExtra("TargetWeight", (goalSettingsScale.getStatus() == 1) ? goalJsonObject.getInt("WeightKG") : 0);
                    } catch (Exception e) {
                        App.error(TAG, "Error :" + e);
                        log.error(TAG + "Error :" + e);
                    }
                }
            }
            if (sendIntent != null) {
                sendIntent.putExtra("writeUserData", true);
                log.debug(TAG + " Constants.DOB => " + Constants.DOB);
                App.debug("Constants.DOB => " + Constants.DOB);
                // Constants.DOB is expected in "yyyy-MM-dd'T'HH:mm:ss.SSS" form and is split into
                // zero-padded Year, Month and Day strings. Gender 1 is sent as 0 and any other
                // value as 1. If parsing fails, these four extras are missing but Height and
                // ActivityLevel are still sent.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                try {
                    Date date = format.parse(Constants.DOB);
                    SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy");
                    String userAgeYear = simpleDateformat.format(date);
                    sendIntent.putExtra("Year", userAgeYear);
                    simpleDateformat = new SimpleDateFormat("MM");
                    String userAgeMonth = simpleDateformat.format(date);
                    sendIntent.putExtra("Month", userAgeMonth);
                    simpleDateformat = new SimpleDateFormat("dd");
                    String userAgeDay = simpleDateformat.format(date);
                    sendIntent.putExtra("Day", userAgeDay);
                    sendIntent.putExtra("Gender", (Constants.Gender == 1) ? 0 : 1);
                    App.debug("UserData", "UserData =>  Year => " + userAgeYear + " Month => " + userAgeMonth + " Day => " + userAgeDay + " Level => " + (selectedPosition + 1));
                } catch (Exception e) {
                    log.error(TAG + " receiveUcpConsentCodeResponse writeUserData", e);
                    App.error(TAG, "receiveUcpConsentCodeResponse writeUserData", e);
                }

                sendIntent.putExtra("Height", Constants.HeightCM);
                sendIntent.putExtra("ActivityLevel", selectedPosition + 1);
                BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                activity.startService(sendIntent);
            }
        }
    }

    /**
     * Fills in the rest of a service-model user and stores it, keyed on the model's relationship
     * id. It reads the static relationship configuration, so receiveUcpConsentCodeResponse must
     * have set that first. It then reloads the stored user into Constants, where getData finds it
     * to fill in initials and level on a later visit.
     */
    private void insertIntoDeviceClientDetails(DeviceClientDetails deviceData) {
        deviceData.setDob(Constants.DOB);
        if (currentScaleName.equalsIgnoreCase("BF600")) {
            deviceData.setDeviceClientRelationshipId(Constants.BF600DeviceConfiguration.getId());
            deviceData.setDeviceClientRelationshipSource(Constants.BF600DeviceConfiguration.getSource());
        } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
            deviceData.setDeviceClientRelationshipId(Constants.SRBF788DeviceConfiguration.getId());
            deviceData.setDeviceClientRelationshipSource(Constants.SRBF788DeviceConfiguration.getSource());
        } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
            deviceData.setDeviceClientRelationshipId(Constants.SRBF1DeviceConfiguration.getId());
            deviceData.setDeviceClientRelationshipSource(Constants.SRBF1DeviceConfiguration.getSource());
        } else if (currentScaleName.equalsIgnoreCase("BF850")) {
            deviceData.setDeviceClientRelationshipId(Constants.BF850DeviceConfiguration.getId());
            deviceData.setDeviceClientRelationshipSource(Constants.BF850DeviceConfiguration.getSource());
            // Only the models with a visible initials row store the typed initials.
            deviceData.setInitial(etInitials.getText().toString());
        } else if (currentScaleName.equalsIgnoreCase("BF105")) {
            deviceData.setDeviceClientRelationshipId(Constants.BF105DeviceConfiguration.getId());
            deviceData.setDeviceClientRelationshipSource(Constants.BF105DeviceConfiguration.getSource());
            deviceData.setInitial(etInitials.getText().toString());
        } else if (currentScaleName.equalsIgnoreCase("BF950")) {
            deviceData.setDeviceClientRelationshipId(Constants.BF950DeviceConfiguration.getId());
            deviceData.setDeviceClientRelationshipSource(Constants.BF950DeviceConfiguration.getSource());
            deviceData.setInitial(etInitials.getText().toString());
        } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
            deviceData.setDeviceClientRelationshipId(Constants.BF1000DeviceConfiguration.getId());
            deviceData.setDeviceClientRelationshipSource(Constants.BF1000DeviceConfiguration.getSource());
            deviceData.setInitial(etInitials.getText().toString());
        }

        deviceData.setHeight(Constants.HeightCM);
        deviceData.setGender(Constants.Gender);
        deviceData.setActivityLevel(selectedPosition + 1);
        // The user is marked offline here whatever an earlier step set, so the false set for the
        // online server path is replaced before storing.
        deviceData.setOfflineUser(true);
        // The database change increment of the stored row is set to 1.
        deviceData.setDatabaseChangeIncrement(1);
        log.debug(TAG + " ScleUserActivity : insertIntoDeviceClientDetails");
        App.debug("insertIntoDeviceClientDetails",
                "ScleUserActivity : insertIntoDeviceClientDetails");

        DeviceClientDetails userDetails;
        if (currentScaleName.equalsIgnoreCase("BF600")) {
            // Insert when no user exists for the relationship; otherwise keep the stored id and
            // source and update that row.
            userDetails = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF600DeviceConfiguration.getId());
            if (userDetails == null) {
                mDeviceDataHelper.insertIntoDeviceClientDetails(deviceData);
            } else {
                deviceData.setSource(userDetails.getSource());
                deviceData.setId(userDetails.getId());
                mDeviceDataHelper.updateDeviceClientDetails(deviceData);
            }
            Constants.currentBF600User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF600DeviceConfiguration.getId());
        } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
            userDetails = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SRBF788DeviceConfiguration.getId());
            if (userDetails == null) {
                mDeviceDataHelper.insertIntoDeviceClientDetails(deviceData);
            } else {
                deviceData.setSource(userDetails.getSource());
                deviceData.setId(userDetails.getId());
                mDeviceDataHelper.updateDeviceClientDetails(deviceData);
            }
            Constants.currentSRBF788User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SRBF788DeviceConfiguration.getId());
        } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
            userDetails = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SRBF1DeviceConfiguration.getId());
            if (userDetails == null) {
                mDeviceDataHelper.insertIntoDeviceClientDetails(deviceData);
            } else {
                deviceData.setSource(userDetails.getSource());
                deviceData.setId(userDetails.getId());
                mDeviceDataHelper.updateDeviceClientDetails(deviceData);
            }
            Constants.currentSRBF1User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SRBF1DeviceConfiguration.getId());
        } else if (currentScaleName.equalsIgnoreCase("BF850")) {
            userDetails = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF850DeviceConfiguration.getId());
            if (userDetails == null) {
                mDeviceDataHelper.insertIntoDeviceClientDetails(deviceData);
            } else {
                deviceData.setSource(userDetails.getSource());
                deviceData.setId(userDetails.getId());
                mDeviceDataHelper.updateDeviceClientDetails(deviceData);
            }
            Constants.currentBF850User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF850DeviceConfiguration.getId());
        } else if (currentScaleName.equalsIgnoreCase("BF105")) {
            userDetails = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF105DeviceConfiguration.getId());
            if (userDetails == null) {
                mDeviceDataHelper.insertIntoDeviceClientDetails(deviceData);
            } else {
                deviceData.setSource(userDetails.getSource());
                deviceData.setId(userDetails.getId());
                mDeviceDataHelper.updateDeviceClientDetails(deviceData);
            }
            Constants.currentBF105User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF105DeviceConfiguration.getId());
        } else if (currentScaleName.equalsIgnoreCase("BF950")) {
            userDetails = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF950DeviceConfiguration.getId());
            if (userDetails == null) {
                mDeviceDataHelper.insertIntoDeviceClientDetails(deviceData);
            } else {
                deviceData.setSource(userDetails.getSource());
                deviceData.setId(userDetails.getId());
                mDeviceDataHelper.updateDeviceClientDetails(deviceData);
            }
            Constants.currentBF950User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF950DeviceConfiguration.getId());
        } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
            userDetails = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF1000DeviceConfiguration.getId());
            if (userDetails == null) {
                mDeviceDataHelper.insertIntoDeviceClientDetails(deviceData);
            } else {
                deviceData.setSource(userDetails.getSource());
                deviceData.setId(userDetails.getId());
                mDeviceDataHelper.updateDeviceClientDetails(deviceData);
            }
            Constants.currentBF1000User = mDeviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF1000DeviceConfiguration.getId());
        }
    }

    private void showAlertMessage(String message) {
        // Builds a cancelable alert with the given message and a single OK button that has no
        // handler, and shows it through show under TAG.
        AlertDialog.Builder builderAlert = new AlertDialog.Builder(activity);
        // Setting Dialog Title
        builderAlert.setTitle(getString(R.string.Export_Alert_Header));
        builderAlert.setCancelable(true);
        // Setting Dialog Message
        builderAlert.setMessage(message);
        // Setting "OK" Button
        builderAlert.setPositiveButton(getString(R.string.Common_btn_Ok), null);
        // Show Alert Message
        AlertDialog internetAlert = builderAlert.create();
        show(TAG, internetAlert);
    }

    /**
     * *************************************************************************
     * Summary  :   Checking if internet is available
     * <p>
     * Returns :   true or false
     */
    public boolean haveInternet() {
        // Delegates to Utilities.isInternetTobeUsed with the host activity. The result picks
        // between the server uuid path and the offline numbering rule.
        return Utilities.isInternetTobeUsed(activity);
    }

    /**
     * Next handler for the BF800 family. After the initials check, only APP_USER mode creates a
     * user. A stored deletedUser uuid is reused first. Otherwise the uuid comes from the guest
     * rule, from the server when online with none stored, from the stored uuid, or from the
     * offline rule, and each path ends in createUser, directly or from GetMaxUuidTask.
     */
    private void onClickedBF800ScaleFamily() {
        if (!validation()) {
            return;
        }
        if (mode == DeviceAddWeightSettingActivityLevel.EXISTING) {
            utility.writeDetailLogs(activity, "Detailed Logs : Scale : " + "Bf800UserSettings"
                    + " : onNextMenuClicked : ", "Mode : existing", 0);
        } else if (mode == DeviceAddWeightSettingActivityLevel.APP_USER) {
            utility.writeDetailLogs(activity, "Detailed Logs : Scale : " + "Bf800UserSettings"
                    + " : onNextMenuClicked : ", "Mode : App user : create user", 0);
            // Reusing the stored uuid lets showUserCreationResponse update the existing row
            // instead of inserting a new one.
            if (deletedUser.getUuid() > 0) {
                createUser(deletedUser.getUuid());
            } else {
                utility.writeDetailLogs(activity, "Detailed Logs : Scale : " + "Bf800UserSettings" + " : onNextMenuClicked : ", "Mode : App user : existing uuid", 0);
                int createuuid = deviceDataHelper.GetUuidIfAlreadyExists(Constants.USER_ID);
                // Same guest numbering as for the service models, but over the users of the BF800
                // relationship: start at 101 and step past uuids below 999.
                if (Constants.IS_GUEST) {
                    long scaleUUID = 0;
                    if (createuuid == 0) {
                        scaleUUID = 101;
                        for (DeviceClientDetails details : Constants.BF800DeviceConfiguration.getUsersOnDevices()) {
                            utility.writeDetailLogs(activity, "Detailed Logs : Scale : " + "Bf800UserSettings" + " : onNextMenuClicked : ", "existingUuid == 0 : details.getUuid() : " + details.getUuid(), 0);
                            if (details.getUuid() >= scaleUUID && details.getUuid() < 999) {
                                scaleUUID = details.getUuid() + 1;
                            }
                        }
                    } else {
                        scaleUUID = createuuid;
                        for (DeviceClientDetails details : Constants.BF800DeviceConfiguration.getUsersOnDevices()) {
                            utility.writeDetailLogs(activity, "Detailed Logs : Scale : " + "Bf800UserSettings" + " : onNextMenuClicked : ", "details.getUuid() : " + details.getUuid(), 0);
                            if (details.getUuid() == scaleUUID) {
                                scaleUUID = scaleUUID + 1;
                            }
                        }
                    }
                    currentUser.setOfflineUser(true);
                    createUser(scaleUUID);
                } else {
                    if (haveInternet()) {
                        if (createuuid == 0) {

                            currentUser.setOfflineUser(false);
                            // The server chain starts only while the fragment is still attached,
                            // because its callbacks use the activity and its resources.
                            if (getActivity() != null && isAdded()) {
                                checkSyncVersion = new CheckSyncVersion();
                                checkSyncVersion.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        } else {
                            // Online with a stored uuid, that uuid goes straight to createUser.
                            createUser(createuuid);
                        }
                    } else {
                        long scaleUUID = 0;
                        if (createuuid == 0) {
                            // Same offline rule as for the GATT scales: start at 1001, and only
                            // uuids at or above the candidate and below 9999 move it.
                            scaleUUID = 1001;
                            for (DeviceClientDetails details : Constants.BF800DeviceConfiguration.getUsersOnDevices()) {
                                utility.writeDetailLogs(activity, "Detailed Logs : Scale : " + "Bf800UserSettings" + ":  onNextMenuClicked : ", "Live user : existing UUID == 0" + "details.getUuid() : " + details.getUuid(), 0);
                                if (details.getUuid() >= scaleUUID && details.getUuid() < 9999) {
                                    scaleUUID = details.getUuid() + 1;
                                }
                            }
                        } else {
                            scaleUUID = createuuid;
                            for (DeviceClientDetails details : Constants.BF800DeviceConfiguration.getUsersOnDevices()) {
                                utility.writeDetailLogs(activity, "Detailed Logs : Scale : " + "onNextMenuClicked : ", "Live user : details.getUuid() : " + details.getUuid(), 0);
                                if (details.getUuid() == scaleUUID) {
                                    scaleUUID = scaleUUID + 1;
                                }
                            }
                        }
                        currentUser.setOfflineUser(true);
                        createUser(scaleUUID);
                    }
                }
            }
        } else if (mode == DeviceAddWeightSettingActivityLevel.SCALE_USER) {
            utility.writeDetailLogs(activity, "Detailed Logs : Scale : " + "onNextMenuClicked : ", "Mode : scale user", 0);
        }
    }

    /**
     * *************************************************************************
     * Summary  :   Create User for BF800 scale family
     * <p>
     * Returns :    NA
     */
    private void createUser(long uuid) {
        // Puts the uuid, trimmed initials and level into currentUser and sends them, with the
        // birth date as year, month and day and the gender as a character, to BleApi.createUser.
        // The reply arrives later as a UserCreated event. Any exception is logged and nothing is
        // sent.
        try {
            currentUser.setUuid(uuid);
            currentUser.setInitial(etInitials.getText().toString().trim());
            currentUser.setActivityLevel(selectedPosition + 1);
            // The gender is kept as a char code in an int and cast back when passed on. It is 'F'
            // unless the user's gender is 1, which gives 'M'.
            int gender = 'F';
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            int[] bdate = new int[3];
            Date date1 = null;

            // Only the part before the last "T" is parsed. A birth date with no "T" makes
            // lastIndexOf return -1, substring throws, and the catch below logs it.
            date1 = format.parse(Constants.DOB.substring(0, Constants.DOB.lastIndexOf("T")));
            Calendar cal = Calendar.getInstance();
            cal.setTime(date1);
            bdate[0] = cal.get(Calendar.YEAR);
            // Calendar months start at 0, so adding 1 turns January into 1.
            bdate[1] = cal.get(Calendar.MONTH) + 1;
            bdate[2] = cal.get(Calendar.DATE);

            if (currentUser.getGender() == 1) {
                gender = 'M';
            }
            App.debug(TAG + " Create User OldScale", "currentUser.getInitial() "
                    + currentUser.getInitial() + " bdate " + bdate
                    + " currentUser.getHeight()" + currentUser.getHeight()
                    + "  gender " + (char) gender
                    + " currentUser.getActivityLevel() "
                    + currentUser.getActivityLevel());
            log.debug(TAG + " Create User OldScale", "currentUser.getInitial() "
                    + currentUser.getInitial() + " bdate " + bdate
                    + " currentUser.getHeight()" + currentUser.getHeight()
                    + "  gender " + (char) gender
                    + " currentUser.getActivityLevel() "
                    + currentUser.getActivityLevel());
            mBleApi.createUser(currentUser.getUuid(),
                    currentUser.getInitial(), bdate,
                    currentUser.getHeight(), (char) gender,
                    currentUser.getActivityLevel());

            App.debug(TAG, "Current Activity Level:" + currentUser.getActivityLevel());
            utility.writeDetailLogs(activity, "Detailed Logs : Scale : " + "createUser : ", "Current Activity Level:" + currentUser.getActivityLevel(), 0);
        } catch (Exception err) {
            log.error(TAG + "Error in createUser method", err);
            App.error(TAG, "Error in createUser method", err);
            utility.writeDetailLogs(activity, "Detailed Logs : Scale : " + "createUser : ", err.getMessage(), 0);
        }
    }


    /**
     * *****************************************************************************************************************
     * Summary  :   When a Device Disconnected, a broadcast lift to UI
     * <p>
     * Returns :    NA
     ******************************************************************************************************************/

    @Subscribe
    public void onDeviceDisconnected(Bf800DeviceDisconnected bf800DeviceDisconnected) {
        // On a BF800-family disconnect, the dialog is closed and, while transfer mode 1 set in
        // initVariables is still in force, fragments are removed through removeFrg.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    utility.writeDetailLogs(activity, "Detailed Logs : Scale : " + "Bf800UserSettings : ", "onDeviceDisconnected", 0);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        dismiss(TAG, progressDialog);
                    }

                    if (mBleApi != null && mBleApi.getScaleDataTransferMode() == 1) {
                        activity.removeFrg(activity, 2);
                    }
                }
            });
        }
    }

    @Subscribe
    public void onCreateUser(final UserCreated event) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Only the first UserCreated after each Next press is acted on. Later events
                    // are ignored until onClick or a status 2 retry resets the flag.
                    if (isFirstResponse) {
                        isFirstResponse = false;
                        showUserCreationResponse(event.getStatus());
                    }
                }
            });
        }
    }

    /**
     * Status 0 stores currentUser and copies its initials, birth date, gender and height into the
     * matching in-memory users of the BF800 relationship. Status 2 shows the initials-taken alert.
     * Other statuses do nothing.
     */
    @Subscribe
    public void onUpdateUser(final UserUpdated event) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.getStatus() == 0) {
                    utility.writeDetailLogs(activity, "Detailed Logs : Scale : " + "Bf800UserSettings : ", "onUpdateUser", 0);
                    deviceDataHelper.updateDeviceClientDetails(currentUser);
                    for (DeviceClientDetails details : Constants.BF800DeviceConfiguration.getUsersOnDevices()) {
                        if (details.getUuid() == currentUser.getUuid()) {
                            try {
                                utility.writeDetailLogs(activity, "Detailed Logs : Scale : " + "Bf800UserSettings : ", "onUpdateUser : setInitial", 0);
                                details.setInitial(currentUser.getInitial());
                                utility.writeDetailLogs(activity, "Detailed Logs : Scale : " + "Bf800UserSettings : ", "onUpdateUser : setDOB", 0);
                                details.setDob(currentUser.getDob());
                                utility.writeDetailLogs(activity, "Detailed Logs : Scale : " + "Bf800UserSettings : ", "onUpdateUser : setgender", 0);
                                details.setGender(currentUser.getGender());
                                utility.writeDetailLogs(activity, "Detailed Logs : Scale : " + "Bf800UserSettings : ", "onUpdateUser : setHeight", 0);
                                details.setHeight(currentUser.getHeight());
                            } catch (Exception e) {
                                log.error(TAG + "onUpdateUser", e);
                                App.error("onUpdateUser", e);
                                utility.writeDetailLogs(activity, "Detailed Logs : Scale : " + "Bf800UserSettings : ", "onUpdateUser : Exception : " + e.getMessage(), 0);
                            }
                        }
                    }
                } else if (event.getStatus() == 2) {
                    showAlertMessage(getString(R.string.Validations_InitialsAlreadyTaken));
                }
            }
        });

    }

    /**
     * Handles the first UserCreated status after a Next press. Status 0 stores the relationship
     * and the user, reloads Constants.currentBF800User and opens the measurement screen.
     */
    private void showUserCreationResponse(int status) {
        switch (status) {
            case 0:
                // Insert the BF800 relationship as trusted when none exists, then read it back for
                // its database id. Otherwise keep the existing id and update it.
                DeviceClientRelationship deviceConfig = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Constants.BF800DeviceConfiguration.getDeviceId());
                int DeviceID = Constants.BF800DeviceConfiguration.getDeviceId();

                if (deviceConfig == null) {
                    Constants.BF800DeviceConfiguration.setTrusted(true);
                    deviceDataHelper.insertIntoDeviceClientRelationship(Constants.BF800DeviceConfiguration);
                    Constants.BF800DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, DeviceID);
                } else {
                    Constants.BF800DeviceConfiguration.setId(deviceConfig.getId());
                    deviceDataHelper.updateDeviceClientRelationship(Constants.BF800DeviceConfiguration);
                }
                utility.writeDetailLogs(activity, "Detailed Logs : Scale : " + "Bf800UserSettings : showUserCreationResponse : ", "deletedUser.getuuid() : " + deletedUser.getUuid(), 0);
                // deletedUser starts as an empty object and getData replaces a null lookup, so it
                // is not null here. Uuid 0 inserts a new row, and a stored uuid updates that row
                // with the new values.
                if (deletedUser.getUuid() == 0) {
                    DeviceClientDetails details = new DeviceClientDetails();
                    details.setDeviceClientRelationshipId(Constants.BF800DeviceConfiguration.getId());
                    details.setUuid(currentUser.getUuid());
                    details.setDob(Constants.DOB);
                    details.setInitial(etInitials.getText().toString().trim());
                    details.setHeight(Constants.HeightCM);
                    details.setGender(Constants.Gender);
                    details.setActivityLevel(selectedPosition + 1);
                    details.setOfflineUser(true);
                    deviceDataHelper.insertIntoDeviceClientDetails(details);
                } else if (deletedUser != null && deletedUser.getUuid() > 0) {
                    deletedUser.setDeviceClientRelationshipId(Constants.BF800DeviceConfiguration.getId());
                    deletedUser.setUuid(currentUser.getUuid());
                    deletedUser.setDob(Constants.DOB);
                    deletedUser.setInitial(etInitials.getText().toString().trim());
                    deletedUser.setHeight(Constants.HeightCM);
                    deletedUser.setGender(Constants.Gender);
                    deletedUser.setActivityLevel(selectedPosition + 1);
                    deletedUser.setOfflineUser(true);
                    deviceDataHelper.updateDeviceClientDetails(deletedUser);
                }
                Constants.currentBF800User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF800DeviceConfiguration.getId());
                moveToAllocationScreen();
                break;
            case 1:
                showAlertMessage(getString(R.string.Validations_NoMoreSlotsOnDevice));
                break;
            // Status 2 retries with the next uuid and resets isFirstResponse so that the retry's
            // UserCreated is handled. Status 1 and status 3 show the no-free-slot and
            // initials-taken alerts.
            case 2:
                // Retry with the next uuid, for example 1001 becomes 1002.
                currentUser.setUuid(currentUser.getUuid() + 1);
                isFirstResponse = true;
                createUser(currentUser.getUuid());
                break;
            case 3:
                showAlertMessage(getString(R.string.Validations_InitialsAlreadyTaken));
                break;
            default:
                break;
        }
    }

    /**
     * Puts the model name, mode and this screen's TAG into the bundle and pushes the measurement
     * screen, which is the step after a BF800-family user has been created.
     */
    private void moveToAllocationScreen() {
        utility.writeDetailLogs(activity, "Detailed Logs : Scale : " + "Bf800UserSettings : ", "moveToAllocationScreen" + " mode : " + mode, 0);
        if (bndArgs == null)
            bndArgs = new Bundle();

        bndArgs.putString("currentScaleName", currentScaleName);
        bndArgs.putBoolean("isFromActivityLevel", true);
        bndArgs.putInt("mode", mode);
        bndArgs.putString("From", TAG);
        activity.pushFrg(activity, DeviceAddScaleInitialMeasurmentFragment.getInstance(activity, deviceCategoryInstrument, bndArgs), bndArgs, true);
    }


    /**
     * Logs in to the sync server, saves the access token and sync interval, fetches the highest
     * uuid among the user's devices as a raw string, and logs out. On success and on error it
     * returns -1. onPostExecute decides by the stored body, not by that code.
     */
    private class GetMaxUuidTask extends AsyncTask<Long, Void, Integer> {

        @Override
        protected Integer doInBackground(Long... params) {
            try {
                uuidReceivedFromServer = "";
                // The token is stored per user, so the key includes the user id.
                currentAccessToken = synchronizationPreferences.getString("AccessToken_" + Constants.USER_ID, "");
                String response = null;
                CallRestAPIService callRestAPIService = new CallRestAPIService();
                String accessTokenUrl = "https://sync.healthportal.example/WebAPI/Common/LoginToAPI/";
                response = callRestAPIService.callWebService(accessTokenUrl, ApiPrepration.getAccessTokenJsonData(true, currentAccessToken), false);

                // A null reply gives a null object from Gson, and the getUserStatus call that
                // follows then throws. The catch below logs it and the task returns -1.
                AccessToken accessToken = new Gson().fromJson(response, AccessToken.class);
                String userStatus = accessToken.getUserStatus();

                if (userStatus.equals("Valid")) {
                    // The stored token is written only when the server returns a different one.
                    if (!currentAccessToken.equals(accessToken.getAccessToken())) {
                        synchronizationPreferences.edit().putString("AccessToken_" + Constants.USER_ID, accessToken.getAccessToken()).commit();
                        currentAccessToken = accessToken.getAccessToken();
                    }
                    synchronizationPreferences.edit().putInt("SyncIntervalTime_" + Constants.USER_ID, accessToken.getSyncIntervalTime()).commit();

                    Map<Object, Object> postData = new HashMap<Object, Object>();
                    postData.put("udid", URLEncoder.encode("APP_UDID_PLACEHOLDER", "UTF-8"));

                    response = callRestAPIService.callWebService("https://sync.healthportal.example/WebAPI/User/GetMaxUUIDfromUserDevices/", postData, currentAccessToken, 10000, false);
                    App.debug(TAG, "Response For uuid: " + response);
                    HMLogger.writeDetailLogs(activity, "Detailed Logs : Scale : ", "GetMaxUuidTask Response For uuid: " + response, 0, true);
                    // The body is kept as text, and onPostExecute parses it into a number.
                    uuidReceivedFromServer = response;
                    // The logout reply is not checked.
                    response = callRestAPIService.callWebService("https://sync.healthportal.example/WebAPI/Common/LogoutFromAPI/", ApiPrepration.getAccessTokenJsonData(false, currentAccessToken), false);
                } else {
                    // 4: deleted, 3: invalid, 5: locked, 6: not found
                    if (userStatus.equals("Deleted")) {
                        return 4;
                    } else if (userStatus.equals("InValid")) {
                        return 3;
                    } else if (userStatus.equals("Locked")) {
                        return 5;
                    } else {
                        return 6;
                    }
                }

            } catch (Exception err) {
                log.error(TAG + "_Error while getting maxuuid for scale user", err);
                App.error(TAG, "Error while getting maxuuid for scale user", err);
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {

            if (progressDialog != null && progressDialog.isShowing()) {
                dismiss(TAG, progressDialog);
            }

            // Only a non-empty server body leads on, and a non-numeric body ends in the catch. A log
            // in the server refused (3 to 6) is shown to the user.
            if (!uuidReceivedFromServer.equals("")) {
                try {
                    // The server number is used directly as the new uuid, for example "1005" gives
                    // 1005. The BF800 family passes it to createUser, and the other models store
                    // it through insertIntoDeviceClientDetails.
                    long maxUuid = Long.parseLong(uuidReceivedFromServer);
                    if (currentScaleName.equalsIgnoreCase("BF700")
                            || currentScaleName.equalsIgnoreCase("BF710")
                            || currentScaleName.equalsIgnoreCase("BF713")
                            || currentScaleName.equalsIgnoreCase("BF800")
                            || currentScaleName.equalsIgnoreCase("GS485")) {

                        createUser(maxUuid);
                    } else {
                        deviceData.setUuid(maxUuid);
                        insertIntoDeviceClientDetails(deviceData);
                    }
                } catch (Exception e) {
                    log.error(TAG + "_onPostExecute:Error while parsing uuid", e);
                    App.error(TAG, "onPostExecute:Error while parsing uuid", e);
                }
            } else if (result == 5) {
                showAlertMessage(getResources().getString(R.string.Global_lbl_AccountBlockDescription));
            } else if (result >= 3 && result <= 6) {
                showAlertMessage(getResources().getString(R.string.Global_lbl_ServerRequestFailed));
            }
        }
    }

    /**
     * Summary  :   Writing apk user device unit
     */

    private class writeDeviceUnit extends AsyncTask<Void, Void, Void> {

        /**
         * Builds the unit-write intent for the current model and starts its service. A BF720 or
         * BF800-family name matches no branch, so nothing is sent for them.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            Intent sendIntent = null;
            if (currentScaleName.equalsIgnoreCase("BF600")) {
                sendIntent = new Intent(activity, BF600ScaleService.class);
            } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
                sendIntent = new Intent(activity, SRBF788ScaleService.class);
            } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
                sendIntent = new Intent(activity, SRBF1ScaleService.class);
            } else if (currentScaleName.equalsIgnoreCase("BF850")) {
                sendIntent = new Intent(activity, BF850ScaleService.class);
            } else if (currentScaleName.equalsIgnoreCase("BF105")) {
                sendIntent = new Intent(activity, BF105ScaleService.class);
            } else if (currentScaleName.equalsIgnoreCase("BF950")) {
                sendIntent = new Intent(activity, BF950ScaleService.class);
            } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
                sendIntent = new Intent(activity, BF1000ScaleService.class);
            }
            if (sendIntent != null) {
                sendIntent.putExtra("WriteUnit", true);
                sendIntent.putExtra("Language", Constants.LANGUAGE);
                sendIntent.putExtra("TimeFormat", Constants.TIME_FORMAT);
                // Metric format sends unit 0 and any other format sends 1.
                int scaleUnit = Constants.METRIC_FORMAT.equals(Constants.METRIC) ? 0 : 1;
                sendIntent.putExtra("Unit", scaleUnit);
                // BF950 gets a weight threshold of 3000 and the other models get 30.
                sendIntent.putExtra("weightThreshold", currentScaleName.equalsIgnoreCase("BF950") ? 3000 : 30);
                // The fraction is dropped before multiplying by 10, so 30.0 gives 300 and 25.5
                // gives 250.
                sendIntent.putExtra("bodyFatThreshold", new Double(String.valueOf(bodyFatThreshold)).intValue() * 10);
                BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                activity.startService(sendIntent);
            }
            return null;
        }
    }

    private class CheckSyncVersion extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            // Creates the shared dialog with the export message only if onClick has not already
            // made one. In either case the dialog is shown while the version check runs.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setTitle("");
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.SettingExportFragment_dialog_desc));
            }
            show(TAG, progressDialog);
        }

        // 7: sync version matches, 8: sync version does not match, 9: server request failed
        @Override
        protected Integer doInBackground(Void... params) {
            String response = null;
            try {
                CallRestAPIService callRestAPIService = new CallRestAPIService();
                String syncVersionUrl = "https://sync.healthportal.example/WebAPI/Synchronization/GetCheckSyncVersion?deviceSyncVersion=" + URLEncoder.encode(Constants.syncVersion, "UTF-8");
                // A null reply makes the contains call throw, and the catch returns 9.
                response = callRestAPIService.callWebService(syncVersionUrl, "GET", null, null, 10000, false);
                if (response.contains("\"Message\"")) {
                    return 9;
                } else {
                    // Boolean.valueOf gives true only for "true" in any case, so any other body
                    // without "Message" returns 8.
                    boolean isSyncVersionMatched = Boolean.valueOf(response);
                    if (isSyncVersionMatched == true) {
                        return 7;
                    } else if (isSyncVersionMatched == false) {
                        return 8;
                    } else {
                        return 9;
                    }
                }
            } catch (Exception err) {
                App.error(TAG, "CheckSyncVersion", err);
                log.error(TAG + "_CheckSyncVersion - ", err);
                return 9;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {

            if (result == 8) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    dismiss(TAG, progressDialog);
                }
                showAlertMessage(getResources().getString(R.string.Warning_lbl_SynchronizationVersionNotMatched));
            } else if (result == 7) {
                // On a match the dialog stays open, and GetMaxUuidTask's onPostExecute closes it.
                getMaxUuidTask = new GetMaxUuidTask();
                getMaxUuidTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (result == 9) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    dismiss(TAG, progressDialog);
                }
                showAlertMessage(getResources().getString(R.string.Global_lbl_ServerRequestFailed));
            }
        }
    }

    /**
     * Prepares the bundle for the BF950 advanced settings screen: closes the dialog, sets the
     * model name and flag, and sets TargetWeight from the active goal, from the "GoalWeight" JSON
     * text in the bundle, or 0. If parsing throws, the error is logged and TargetWeight may be
     * missing.
     */
    private void prepareBundleData() {
        try {

            if (progressDialog != null && progressDialog.isShowing())
                dismiss(TAG, progressDialog);

            if (bndArgs == null)
                bndArgs = new Bundle();

            bndArgs.putString("currentScaleName", "BF950");
            bndArgs.putBoolean("isFromActivityLevel", true);

            //Formatted Goal Weight Value
            if (goalJsonObject != null) {
                bndArgs.putInt("TargetWeight", (goalSettingsScale.getStatus() == 1) ? goalJsonObject.getInt("WeightKG") : 0);
            } else {
                bndArgs.putInt("TargetWeight", (bndArgs.getString("GoalWeight") != null && !bndArgs.getString("GoalWeight").equalsIgnoreCase("")) ? new JSONObject(bndArgs.getString("GoalWeight")).getInt("WeightKG") : 0);
            }

        } catch (Exception err) {
            App.error(TAG, "_prepareBundleData", err);
            log.error(TAG + "_prepareBundleData", err);
        }
    }
}
