/*
 * Lets the user choose an activity level, and for some scales their initials, for the current user
 * of a body scale, then writes the choice to the scale when leaving the screen. loadData reads the
 * scale name from the arguments and preselects the spinner from that scale's shared user in
 * Constants. onBackPressed then picks one of three write paths by scale name: starting that
 * scale's service through writeActivityLevelOnScale, calling BleApi.updateUser, or calling
 * BleApiForNewScale.writeUserData. Replies come back as broadcasts to mGattUpdateReceiver or as
 * Otto events, which store the new level through DeviceDataHelper. Each reply sets
 * isBackPressedRequire and calls back again, so the second back press returns at once instead of
 * writing again.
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
import android.os.Handler;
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
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.DeviceSettingScreenFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApiForNewScale;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMSpinner;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.dalnenor.bleapi.BF1000ScaleService;
import com.dalnenor.bleapi.BF105ScaleService;
import com.dalnenor.bleapi.BF600ScaleService;
import com.dalnenor.bleapi.BF850ScaleService;
import com.dalnenor.bleapi.BF950ScaleService;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.SRBF1ScaleService;
import com.dalnenor.bleapi.SRBF788ScaleService;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.enums.ScaleCurrentOperation;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.NewScalePostEvent.DisConnectDevice;
import com.dalnenor.bleapi.events.ScaleConnectionStatus;
import com.dalnenor.bleapi.events.UserUpdated;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements View.OnClickListener only so that it can handle the activity's shared toolbar back
 * button.
 */
public class ScaleSettingsActivityLevelFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    private static final String TAG = "ScaleSettingsActivityLevelFragment";
    private HMBaseViewBindingActivity activity;
    private Logger log = null;

    private int activityLevel = 0;
    /**
     * Replaced in getData by the shared BF800 user object for the BF700/BF710/BF713/BF800/GS485
     * group. After that, changes made here also change Constants.currentBF800User.
     */
    private DeviceClientDetails currentUser = new DeviceClientDetails();
    private DeviceDataHelper mDeviceDataHelper = null;
    private SharedPreferences sharedPreferences = null;
    private ProgressDialog progressDialog = null;
    private HMTextView tvActivityLevelDesc = null;
    private LinearLayout ll_UserInitials = null;
    private HMEditText etInitials = null;
    private HMSpinner spinnerActivityLevel = null;
    private List<String> activityLevelList = null;
    /**
     * Arguments passed to getInstance; getData reads the "currentScaleName" key from them. The
     * same bundle is handed on when fragments are removed after a disconnect.
     */
    private Bundle bndArgs;
    private Utilities utility;

    /**
     * Zero-based spinner index. Every write adds one to it to get the level sent to the scale or
     * stored, so index 2 is sent as level 3.
     */
    private int selectedPosition;

    private DeviceCategoryInstrument deviceCategoryInstrument;

    /**
     * When true, onBackPressed returns true at once and starts no write. The reply handlers set it
     * just before they call activity.onBackPressed themselves.
     */
    private boolean isBackPressedRequire;
    /**
     * Created on resume by checkBF720ConnectionStatus, or in onBackPressed for the BF720 write. It
     * stays null for the other scales, so every use checks it first.
     */
    BleApiForNewScale bleApiForNewScale;

    /**
     * Keeps the host activity, instrument and arguments in plain fields rather than in
     * setArguments. initVariables later replaces the activity with getActivity().
     */
    public static ScaleSettingsActivityLevelFragment getInstance(HMBaseViewBindingActivity activityScreen, DeviceCategoryInstrument deviceCategoryInstrument, Bundle bndArgs) {
        ScaleSettingsActivityLevelFragment scaleSettingsActivityLevelFragment = new ScaleSettingsActivityLevelFragment();
        scaleSettingsActivityLevelFragment.deviceCategoryInstrument = deviceCategoryInstrument;
        scaleSettingsActivityLevelFragment.activity = activityScreen;
        scaleSettingsActivityLevelFragment.bndArgs = bndArgs;
        return scaleSettingsActivityLevelFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container, as onCreateView requires; the parent adds
        // the returned view itself.
        return inflater.inflate(R.layout.frg_scale_settings_activity_level,container,false);
    }





    /**
     * Looks up the views and helpers that later callbacks use, and switches the shared BLE state
     * into settings mode.
     */
    @Override
    public void initVariables() {
        // Overwrites the activity stored by getInstance with the one the fragment is actually
        // attached to.
        activity = (HMBaseViewBindingActivity) getActivity();
        isBackPressedRequire = false;
        log = LoggerFactory.getLogger("scale_log");
        log.debug(TAG+" : =>  onCreate => Time : "+new Date().toString());
        App.debug(TAG+" : =>  onCreate => Time : "+new Date().toString());
        mDeviceDataHelper = new DeviceDataHelper(activity);
        utility = new Utilities();
        sharedPreferences = activity.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        spinnerActivityLevel = (HMSpinner) findViewById(R.id.spinnerActivityLevel);
        tvActivityLevelDesc = (HMTextView) findViewById(R.id.tvActivityLevelDesc);
        ll_UserInitials = (LinearLayout) findViewById(R.id.ll_UserInitials);
        etInitials = (HMEditText) findViewById(R.id.etInitials);
        activityLevelList = new ArrayList<>();
        // If BLE is off or not supported, getInstance throws and mBleApi stays null. The error is
        // only logged, which is why onPause, onResume and onDeviceDisconnected all check mBleApi
        // for null.
        try {
            mBleApi = BleApi.getInstance(activity);
            // onDeviceDisconnected compares against this same mode value before it removes
            // fragments.
            mBleApi.setScaleDataTransferMode(1);
        } catch (BleNotEnableException e) {
            App.error("initVariables:BleNotEnable",e);
        } catch (BleNotSupportedException e) {
            App.error("initVariables:BleNotSupported",e);
        }
        // Marks the scale operation as coming from settings. The BF600 and SR-BF788 increment
        // handlers switch it back to the dashboard value before leaving.
        BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
    }

    /**
     * Needs activityLevelList and the spinner from initVariables. The list must be filled before
     * setDefaultSpinnerData wraps it in an adapter, or the spinner would show no items.
     */
    @Override
    public void postInitViews() {
        activity.setToolbarTitle(getString(R.string.DeviceSettings_lblActivityHeader));
        activity.ToolbarBottomMenuControl(activity,    "DeviceAddWeightSettingActivityLevel",   getString(R.string.DeviceSettings_lblActivityHeader),        false, false, false, true, false, true, true, getResources().getString(R.string.Common_btn_Back), false, false, "");
        // Adds five labels in order. Their positions 0 to 4 match activity levels 1 to 5 and the
        // cases of setActivityLevelDescription.
        setSpinnerData();
        setDefaultSpinnerData();
        setDefaultData();
    }

    @Override
    public void initViews(View view) {

    }

    /**
     * The toolbar back icon belongs to the activity, so this fragment sets itself as its click
     * listener.
     */
    @Override
    public void addListeners() {
        activity.ivToolbarBack.setOnClickListener(this);

        // Hides the soft keyboard on the IME Done action and returns true to consume it. Any other
        // action returns false so that default handling runs.
        etInitials.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // HIDE_NOT_ALWAYS hides the keyboard unless it was opened with SHOW_FORCED.
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Loading is just getData: choose the scale and preselect its stored level and initials.
     */
    @Override
    public void loadData() {
        getData();
    }

    @Override
    public void onClick(View view) {
        // Acts only while this fragment is the activity's current one, so a click meant for
        // another screen is ignored.
        if (view.getId() == R.id.ivToolbarBack && activity.isCurrentFragment(TAG)) {
            activity.onBackPressed();
        }
    }

    /**
     * Chooses the scale from the arguments and fills the form from that scale's shared user
     * object. A user that is null leaves the spinner at its first item and the initials empty.
     */
    public void getData() {
        // If the key is missing, currentScaleName keeps its default "BF600".
        if (bndArgs != null && bndArgs.containsKey("currentScaleName")) {
            currentScaleName = bndArgs.getString("currentScaleName");
            // Publishes the name to the shared static. onDestroyView clears it again.
            BleConstants.currentScaleName =currentScaleName;
        }

        // Hides the initials row for BF600, SR-BF788 and SRBF1. These are also the scales whose
        // back press skips validation and whose service intent carries no UserInitial extra.
        if (currentScaleName.equalsIgnoreCase("BF600")
                || currentScaleName.equalsIgnoreCase("SR-BF788")
                || currentScaleName.equalsIgnoreCase("SRBF1")) {
            ll_UserInitials.setVisibility(View.GONE);
        } else {
            ll_UserInitials.setVisibility(View.VISIBLE);
        }


        // Stored levels run from 1 to 5 and spinner positions from 0 to 4, hence the -1. For
        // example, level 4 selects position 3, "High".
        if (currentScaleName.equalsIgnoreCase("BF600")) {
            if (Constants.currentBF600User != null) {
                spinnerActivityLevel.setSelection(Constants.currentBF600User.getActivityLevel()-1);
                setActivityLevelDescription(Constants.currentBF600User.getActivityLevel()-1);
            }

        }else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
            if (Constants.currentSRBF788User != null) {
                spinnerActivityLevel.setSelection(Constants.currentSRBF788User.getActivityLevel()-1);
                setActivityLevelDescription(Constants.currentSRBF788User.getActivityLevel()-1);
            }

        } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
            if (Constants.currentSRBF1User != null) {
                spinnerActivityLevel.setSelection(Constants.currentSRBF1User.getActivityLevel()-1);
                setActivityLevelDescription(Constants.currentSRBF1User.getActivityLevel()-1);
            }

        }else if (currentScaleName.equalsIgnoreCase("BF850")) {
            if (Constants.currentBF850User != null) {
                spinnerActivityLevel.setSelection(Constants.currentBF850User.getActivityLevel()-1);
                setActivityLevelDescription(Constants.currentBF850User.getActivityLevel()-1);
                etInitials.setText(Constants.currentBF850User.getInitial());
            }

        }else if (currentScaleName.equalsIgnoreCase("BF105")) {
            if (Constants.currentBF105User != null) {
                spinnerActivityLevel.setSelection(Constants.currentBF105User.getActivityLevel()-1);
                setActivityLevelDescription(Constants.currentBF105User.getActivityLevel()-1);
                etInitials.setText(Constants.currentBF105User.getInitial());
            }

        }else if (currentScaleName.equalsIgnoreCase("BF950")) {
            if (Constants.currentBF950User != null) {
                // Any BF950 level outside 1 to 5 is written back into the shared user as 3 before
                // display. A stored 0 therefore selects position 2, "Moderate".
                if(Constants.currentBF950User.getActivityLevel() != 1 && Constants.currentBF950User.getActivityLevel() != 2
                        && Constants.currentBF950User.getActivityLevel() != 3 && Constants.currentBF950User.getActivityLevel() != 4
                        && Constants.currentBF950User.getActivityLevel() != 5){
                    Constants.currentBF950User.setActivityLevel(3);
                }

                spinnerActivityLevel.setSelection(Constants.currentBF950User.getActivityLevel()-1);
                setActivityLevelDescription(Constants.currentBF950User.getActivityLevel()-1);
                etInitials.setText(Constants.currentBF950User.getInitial());
            }

        }else if (currentScaleName.equalsIgnoreCase("BF1000")) {
            if (Constants.currentBF1000User != null) {
                spinnerActivityLevel.setSelection(Constants.currentBF1000User.getActivityLevel()-1);
                setActivityLevelDescription(Constants.currentBF1000User.getActivityLevel()-1);
                etInitials.setText(Constants.currentBF1000User.getInitial());
            }
        }else if (currentScaleName.equalsIgnoreCase("BF700")
                || currentScaleName.equalsIgnoreCase("BF710")
                || currentScaleName.equalsIgnoreCase("BF713")
                || currentScaleName.equalsIgnoreCase("BF800")
                || currentScaleName.equalsIgnoreCase("GS485")) {
            // This branch makes no description call. The text comes from the selection listener
            // installed in setDefaultSpinnerData when the new position is chosen.
            currentUser = Constants.currentBF800User;

            etInitials.setText(currentUser.getInitial());
            App.debug(TAG, "Current Activity Level:" + currentUser.getActivityLevel());
            // Writes the loaded level to the detailed log.
            utility.writeDetailLogs(activity, "Detailed Logs : Scale : BF700UserSettings : ", "setValues : Current Activity Level:" + currentUser.getActivityLevel(), 0);
            // Set activity level in spinner.
          spinnerActivityLevel.setSelection(currentUser.getActivityLevel()-1);
        }else if (("BF720").equalsIgnoreCase(currentScaleName)) {
          // BF720 follows the same pattern as the other scales; its write happens later through
          // BleApiForNewScale in onBackPressed.
          if (Constants.currentBF720User != null) {
              spinnerActivityLevel.setSelection(Constants.currentBF720User.getActivityLevel()-1);
              setActivityLevelDescription(Constants.currentBF720User.getActivityLevel()-1);
              etInitials.setText(Constants.currentBF720User.getInitial());
          }
        }
    }

    /**
     * Otto event handler. It acts only for BF720, removing fragments back to the device settings
     * screen through the new-scale API.
     */
    @Override
    @Subscribe
    public void onDisConnectDevice(DisConnectDevice device) {
        if (("BF720").equalsIgnoreCase(currentScaleName)) {
            // bleApiForNewScale may still be null if the BF720 connection check on resume did not
            // create it.
            if (bleApiForNewScale != null)
                bleApiForNewScale.removeFrgTillFrgName(DeviceSettingScreenFragment.TAG, bndArgs);
        }
    }

    /*Returns the description text for the given activity level position */
    private String setActivityLevelDescription(int activityLevel) {
        // Maps a zero-based position to its description string. Any position outside 0 to 4 falls
        // through the switch and returns "".
        String strDescription = "";
        switch (activityLevel) {
            case 0:
                strDescription = getResources().getString(R.string.DeviceAddWeightSetting_lbl_ActivityLevelNone);
                break;

            case 1:
                strDescription = getResources().getString(R.string.DeviceAddWeightSetting_lbl_ActivityLevelLightExercise);
                break;

            case 2:
                strDescription = getResources().getString(R.string.DeviceAddWeightSetting_lbl_ActivityLevelPhysical2to4);
                break;

            case 3:
                strDescription = getResources().getString(R.string.DeviceAddWeightSetting_lbl_ActivityLevelPhysical4to6);
                break;

            case 4:
                strDescription = getResources().getString(R.string.DeviceAddWeightSetting_lbl_ActivityLevelIntensive);
                break;
        }
        return strDescription;
    }

    //Function for Set Data in Spinner of Activity Level Option Fragment.
    private void setSpinnerData() {
        // Each label is added at an explicit index on an empty list, so the list always ends up in
        // this order.
        activityLevelList.add(0, getResources().getString(R.string.Scale_ActivityLevel_None));
        activityLevelList.add(1, getResources().getString(R.string.DeviceAddWeightSetting_lbl_ActivityLevelLow));
        activityLevelList.add(2, getResources().getString(R.string.DeviceAddWeightSetting_lbl_ActivityLevelModerate));
        activityLevelList.add(3, getResources().getString(R.string.DeviceAddWeightSetting_lbl_ActivityLevelHigh));
        activityLevelList.add(4, getResources().getString(R.string.DeviceAddWeightSetting_lbl_ActivityLevelVeryHigh));

    }


    //Hides the keyboard when the initials input is done.
    private void setDefaultData() {

        // Installs the same Done-hides-keyboard listener as addListeners. A TextView keeps only
        // one editor action listener, so whichever is set later is the one in effect.
        etInitials.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    return true;
                }
                return false;
            }
        });
    }

    /*Sets the adapter of the activity level dropdown and updates the description on selection
     */
    private void setDefaultSpinnerData() {
        // The adapter is backed by activityLevelList, so it shows whatever that list holds when
        // this runs.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.spinner_dropdown_item, activityLevelList);
        spinnerActivityLevel.setAdapter(adapter);

        // Read but never used further in this method.
        String defaultText = getResources().getString(R.string.DeviceAddWeightSetting_lbl_ActivityLevelModerate);

        // Selection is the only source of selectedPosition, which every write path uses. That
        // includes selections made by setSelection in getData, not just taps by the user.
        spinnerActivityLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                selectedPosition = position;

                // For example, position 1 shows the "light exercise" description.
                tvActivityLevelDesc.setText(setActivityLevelDescription(selectedPosition));

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Checks only that the trimmed initials are non-empty; "   " fails. On failure it shows one
     * dialog: the required-field label, then a newline, then the Initials label.
     */
    private boolean validation() {
        boolean isValidate = true;
        String strMessage = getString(R.string.Common_lbl_ValidationRequiredField);

        if (etInitials.getText().toString().trim().length() == 0) {
            strMessage += "\n" + getString(R.string.Common_lbl_Initials);
            isValidate = false;
        }

        if (!isValidate) {
            App.showDialogNotification(activity, getResources().getString(R.string.Common_lbl_AlertHeader), strMessage, getResources().getString(R.string.Common_btn_Ok));
        }
        return isValidate;
    }

    /**
     * Runs each time the user leaves the screen. It starts a scale write, or it goes back straight
     * away if a reply has already been handled. It returns false whenever it did not return early.
     */
    @Override
    public boolean onBackPressed() {
        // Set by the reply handlers so that their own activity.onBackPressed call comes back here
        // and returns at once.
        if (isBackPressedRequire) {
            return true;
        }

        // Scales with no initials field start the service write at once, without validation.
        if (currentScaleName.equalsIgnoreCase("BF600")) {
            writeActivityLevelOnScale = new writeActivityLevelOnScale();
            writeActivityLevelOnScale.execute();
        } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
            writeActivityLevelOnScale = new writeActivityLevelOnScale();
            writeActivityLevelOnScale.execute();
        } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
            writeActivityLevelOnScale = new writeActivityLevelOnScale();
            writeActivityLevelOnScale.execute();
        }else if (currentScaleName.equalsIgnoreCase("BF850")) {
            // Scales that do show initials write only if validation passes. Otherwise the alert is
            // shown and the user stays on the screen.
            if (validation()) {
                writeActivityLevelOnScale = new writeActivityLevelOnScale();
                writeActivityLevelOnScale.execute();
            }
        }else if (currentScaleName.equalsIgnoreCase("BF105")) {
            if (validation()) {
                writeActivityLevelOnScale = new writeActivityLevelOnScale();
                writeActivityLevelOnScale.execute();
            }
        }else if (currentScaleName.equalsIgnoreCase("BF950")) {
            if (validation()) {
                writeActivityLevelOnScale = new writeActivityLevelOnScale();
                writeActivityLevelOnScale.execute();
            }
        }else if (currentScaleName.equalsIgnoreCase("BF1000")) {
            if (validation()) {
                writeActivityLevelOnScale = new writeActivityLevelOnScale();
                writeActivityLevelOnScale.execute();
            }
        }else if (etInitials != null && currentUser != null && (currentScaleName.equalsIgnoreCase("BF700") || currentScaleName.equalsIgnoreCase("BF710") || currentScaleName.equalsIgnoreCase("BF713") || currentScaleName.equalsIgnoreCase("GS485") || currentScaleName.equalsIgnoreCase("BF800"))) {
            if (validation()) {
                try {
                    // If initials, level, birth date, height and gender all match the stored user
                    // and the shared Constants values, nothing is written and the screen just goes
                    // back. The initials are compared without trimming, so a trailing space counts
                    // as a change.
                    if (etInitials.getText().toString().equals(currentUser.getInitial()) && selectedPosition + 1 == currentUser.getActivityLevel() && (currentUser.getDob() == null || currentUser.getDob().equals(Constants.DOB)) && currentUser.getHeight() == Constants.HeightCM && currentUser.getGender() == Constants.Gender) {
                        isBackPressedRequire = true;           // Nothing changed, so just go back to the previous fragment
                        activity.onBackPressed();

                    } else {
                        // Mutates the shared BF800 user object. onUpdateUser later stores this
                        // same object.
                        currentUser.setInitial(etInitials.getText().toString().trim());
                        currentUser.setActivityLevel(selectedPosition + 1);
                        // The birth date comes from Constants.DOB, not from the user's existing
                        // value.
                        currentUser.setDob(Constants.DOB);

                        App.debug("DOB", "Update->" + currentUser.getDob());
                        int[] dobArray = new int[3];
                        // The stored birth date must match this pattern. A parse failure lands in
                        // the catch below, which logs it and shows an alert, so no update is sent
                        // and the method returns false.
                        Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).parse(currentUser.getDob());

                        Calendar c = Calendar.getInstance();
                        c.setTime(date);

                        // Calendar.MONTH is zero-based. For example, "1990-05-17T00:00:00.000"
                        // gives {1990, 4, 17}.
                        dobArray[0] = c.get(Calendar.YEAR);
                        dobArray[1] = c.get(Calendar.MONTH);
                        dobArray[2] = c.get(Calendar.DAY_OF_MONTH);

                        char gender;
                        // Gender code 1 maps to 'M'. Every other value, such as 0 or 2, maps to
                        // 'F'.
                        if (currentUser.getGender() == 1) {
                            gender = 'M';
                        } else {
                            gender = 'F';
                        }

                        // The result is handled in onUpdateUser when a UserUpdated event is
                        // posted. That handler stores the user and goes back.
                        mBleApi.updateUser(currentUser.getUuid(), currentUser.getInitial(),
                                dobArray,
                                currentUser.getHeight(), gender, currentUser.getActivityLevel());
                    }
                } catch (Exception e) {
                    log.error(TAG, "onBackPressed:Error while updating user", e);
                    App.error(TAG, "onBackPressed:Error while updating user", e);
                    showAlertMessage(getString(R.string.BLEConnectionFailed_lbl_Msg));
                }
            }
        } else if (("BF720").equalsIgnoreCase(currentScaleName)) {
            // BF720 writes only when the initials are non-empty, but it goes back in either case.
            if (etInitials != null && !TextUtils.isEmpty(etInitials.getValueTrim())){
                bleApiForNewScale = new BleApiForNewScale(activity, this);
                // Points the shared common-user slot at the BF720 user before the write.
                Constants.currentCommonUser = Constants.currentBF720User;
                // Sends the trimmed initials and selectedPosition + 1. Height, gender, birth date
                // and change increment come from the stored BF720 user.
                bleApiForNewScale.writeUserData(etInitials.getText().toString().trim(), Constants.currentBF720User.getHeight(), Constants.currentBF720User.getGender(), selectedPosition + 1, Constants.currentBF720User.getDob(), Constants.currentBF720User.getDatabaseChangeIncrement());
            }
            // Goes back straight away and does not wait for a reply from the scale.
            isBackPressedRequire = true;
            activity.onBackPressed();
        }
        return false;
    }

    /**
     * Must be paired with BroadcastRegister. onPause and onResume keep that pairing.
     */
    private void BroadcastUnRegister() {
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * Receives status broadcasts from the scale services. A DatabaseChangedIncrement action means
     * the scale accepted a write. It saves the new increment and level for that scale's user and
     * then leaves the screen. Initials actions copy the initials reported by the scale into the
     * form.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction().toString();
            // A plain disconnect posts a disconnected ScaleConnectionStatus on the shared
            // notification bus and stays on the screen.
            if ("GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleUSerSettings","ScaleUserSettings => ScaleConnectionStatus");
                final ScaleConnectionStatus status = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(status);
                App.debug("ScaleUserSettingsActivity", "ScaleUserSettingsActivity : GATT_DISCONNECTED called");
                log.debug(TAG+" ScaleUserSettingsActivity : GATT_DISCONNECTED called");
            } else if ("RECEIVED_DatabaseChangedIncrement".equalsIgnoreCase(action)) {
                // Negative increments are reset to 0
                BF600ScaleService.receivedDatabaseChangedIncrement = BF600ScaleService.receivedDatabaseChangedIncrement >= 0 ? BF600ScaleService.receivedDatabaseChangedIncrement : 0;

                // For example, a received increment of -1 is reset to 0 by the line above and
                // stored as 0; 12 is stored as 12.
                final int val = (int) BF600ScaleService.receivedDatabaseChangedIncrement;
                App.debug("RECEIVED_DatabaseChangedIncrement", "RECEIVED_DatabaseChangedIncrement : ScaleUserSettings => " + val);

                // Reloads the BF600 relationship for the logged-in user. Its id links the stored
                // user to this device.
                Constants.BF600DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF600.getValue());

                App.debug("updateDeviceClientDetails", "ScaleUnitSelection : updateDeviceClientDetails => " + Constants.currentBF600User.getId());

                Constants.currentBF600User.setDeviceClientRelationshipId(Constants.BF600DeviceConfiguration.getId());
                Constants.currentBF600User.setDatabaseChangeIncrement(val);

                // Stores the level that was sent, recomputed from the spinner position.
                Constants.currentBF600User.setActivityLevel(selectedPosition + 1);

                // Persists the updated shared user locally.
                mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF600User);


                // Closes the progress dialog 2000 ms later on the fragment's handler, if it is
                // still showing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            dismiss(TAG,progressDialog);
                        }
                    }
                }, 2000);
                // Makes the back press triggered below return at once instead of starting another
                // write.
                isBackPressedRequire = true;

                // Reset the current scale operation before going back
                BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromDashboard.getScaleCurrentOperation();
                // The flag set above makes this back press leave without starting a new write.
                activity.onBackPressed();
            }else if ("GATT_SRBF788_DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleUSerSettings","ScaleUserSettings => ScaleConnectionStatus");
                final ScaleConnectionStatus status = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(status);
                App.debug("ScaleUserSettingsActivity", "ScaleUserSettingsActivity : GATT_DISCONNECTED called");
                log.debug(TAG+" ScaleUserSettingsActivity : GATT_DISCONNECTED called");

                // The broadcast may arrive on a different thread, so fragment removal is posted to
                // the UI thread. It removes fragments back to the device settings screen.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.removeFrg(activity, DeviceSettingScreenFragment.TAG, bndArgs);
                    }
                });

            } else if ("RECEIVED_SRBF788_DatabaseChangedIncrement".equalsIgnoreCase(action)) {
                // Negative increments are reset to 0
                SRBF788ScaleService.receivedDatabaseChangedIncrement = SRBF788ScaleService.receivedDatabaseChangedIncrement >= 0 ? SRBF788ScaleService.receivedDatabaseChangedIncrement : 0;

                // Same sequence as BF600: clamp a negative increment to 0, store the increment,
                // level and relationship id for the user, then go back.
                final int val = (int) SRBF788ScaleService.receivedDatabaseChangedIncrement;
                App.debug("RECEIVED_DatabaseChangedIncrement", "RECEIVED_DatabaseChangedIncrement : ScaleUserSettings => " + val);

                Constants.SRBF788DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.SRBF788.getValue());

                App.debug("updateDeviceClientDetails", "ScaleUnitSelection : updateDeviceClientDetails => " + Constants.currentSRBF788User.getId());

                Constants.currentSRBF788User.setDeviceClientRelationshipId(Constants.SRBF788DeviceConfiguration.getId());
                Constants.currentSRBF788User.setDatabaseChangeIncrement(val);

                Constants.currentSRBF788User.setActivityLevel(selectedPosition + 1);

                mDeviceDataHelper.updateDeviceClientDetails(Constants.currentSRBF788User);


                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            dismiss(TAG,progressDialog);
                        }
                    }
                }, 2000);
                isBackPressedRequire = true;

                // Reset the current scale operation before going back
                BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromDashboard.getScaleCurrentOperation();
                activity.onBackPressed();
            } else if ("BF850GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleUSerSettings","ScaleUserSettings => ScaleConnectionStatus");
                final ScaleConnectionStatus status = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(status);
                App.debug("ScaleUserSettingsActivity", "ScaleUserSettingsActivity : BF850GATT_DISCONNECTED called");
                log.debug(TAG+" ScaleUserSettingsActivity : BF850GATT_DISCONNECTED called");
            } else if ("RECEIVED_BF850DatabaseChangedIncrement".equalsIgnoreCase(action)) {
                // Negative increments are reset to 0
                BF850ScaleService.receivedDatabaseChangedIncrement = BF850ScaleService.receivedDatabaseChangedIncrement >= 0 ? BF850ScaleService.receivedDatabaseChangedIncrement : 0;

                // BF850 also stores the initials, upper-cased. For example, "ab" is stored as
                // "AB".
                final int val = (int) BF850ScaleService.receivedDatabaseChangedIncrement;
                App.debug("RECEIVED_BF850DatabaseChangedIncrement", "RECEIVED_BF850DatabaseChangedIncrement : ScaleUserSettings => " + val);

                Constants.BF850DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF850.getValue());

                App.debug("updateDeviceClientDetails", "ScaleUnitSelection : updateDeviceClientDetails => " + Constants.currentBF850User.getId());

                Constants.currentBF850User.setDeviceClientRelationshipId(Constants.BF850DeviceConfiguration.getId());
                Constants.currentBF850User.setDatabaseChangeIncrement(val);
                Constants.currentBF850User.setActivityLevel(selectedPosition + 1);
                Constants.currentBF850User.setInitial(etInitials.getText().toString().toUpperCase());

                mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF850User);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            dismiss(TAG,progressDialog);
                        }
                    }
                }, 2000);
                isBackPressedRequire = true;

                activity.onBackPressed();
            } else if ("RECEIVED_BF850Initials".equals(action)) {
                App.debug(TAG, TAG+"RECEIVED_BF850Initials");
                final String userInitial = intent.getStringExtra("UserInitial");
                etInitials.setText(userInitial.toUpperCase());
                Constants.currentBF850User.setInitial(userInitial.toUpperCase());
            } else if ("BF105GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleUSerSettings","ScaleUserSettings => ScaleConnectionStatus");
                final ScaleConnectionStatus status = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(status);
                App.debug("ScaleUserSettingsActivity", "ScaleUserSettingsActivity : BF105GATT_DISCONNECTED called");
                log.debug(TAG+" : BF105GATT_DISCONNECTED called");
            } else if ("RECEIVED_BF105DatabaseChangedIncrement".equalsIgnoreCase(action)) {
                // BF105 does not clamp the received increment; it only narrows the long to an int.
                long temp = BF105ScaleService.receivedDatabaseChangedIncrement;
                final int val = (int) temp;
                App.debug("RECEIVED_BF105DatabaseChangedIncrement", "RECEIVED_BF105DatabaseChangedIncrement : ScaleUserSettings => " + val);

                Constants.BF105DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID,Enumeration.Device.BF105.getValue());

                App.debug("updateDeviceClientDetails", "ScaleUnitSelection : updateDeviceClientDetails => " + Constants.currentBF105User.getId() + ", Constants.BF105DeviceConfiguration:" + Constants.BF105DeviceConfiguration);

                // If no BF105 relationship is found, nothing is stored, but the screen still
                // dismisses the dialog and goes back.
                if(Constants.BF105DeviceConfiguration != null){
                    Constants.currentBF105User.setDeviceClientRelationshipId(Constants.BF105DeviceConfiguration.getId());
                    Constants.currentBF105User.setDatabaseChangeIncrement(val);
                    Constants.currentBF105User.setActivityLevel(selectedPosition + 1);
                    Constants.currentBF105User.setInitial(etInitials.getText().toString().toUpperCase());
                    mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF105User);
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            dismiss(TAG,progressDialog);
                        }
                    }
                }, 2000);
                isBackPressedRequire = true;

                activity.onBackPressed();
            } else if ("RECEIVED_BF105Initials".equals(action)) {
                App.debug(TAG, TAG+"RECEIVED_BF105Initials");
                final String userInitial = intent.getStringExtra("UserInitial");
                etInitials.setText(userInitial.toUpperCase());
                Constants.currentBF105User.setInitial(userInitial.toUpperCase());
            } else if ("BF950GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleUSerSettings", "ScaleUserSettings => ScaleConnectionStatus");
                final ScaleConnectionStatus status = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(status);
                App.debug("ScaleUserSettingsActivity", "ScaleUserSettingsActivity : BF950GATT_DISCONNECTED called");
                log.debug(TAG+" : BF950GATT_DISCONNECTED called");
            } else if ("RECEIVED_BF950DatabaseChangedIncrement".equalsIgnoreCase(action)) {
                // Like BF105, BF950 does not clamp the received increment.
                long temp = BF950ScaleService.receivedDatabaseChangedIncrement;
                final int val = (int) temp;
                App.debug("RECEIVED_BF950DatabaseChangedIncrement", "RECEIVED_BF950DatabaseChangedIncrement : ScaleUserSettings => " + val);

                Constants.BF950DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF950.getValue());

                App.debug("updateDeviceClientDetails", "ScaleUnitSelection : updateDeviceClientDetails => " + Constants.currentBF950User.getId());
                Constants.currentBF950User.setDeviceClientRelationshipId(Constants.BF950DeviceConfiguration.getId());
                Constants.currentBF950User.setDatabaseChangeIncrement(val);
                Constants.currentBF950User.setActivityLevel(selectedPosition + 1);
                Constants.currentBF950User.setInitial(etInitials.getText().toString().toUpperCase());
                mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF950User);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            dismiss(TAG,progressDialog);
                        }
                    }
                }, 2000);
                isBackPressedRequire = true;
                activity.onBackPressed();
            } else if ("RECEIVED_BF950Initials".equals(action)) {
                App.debug(TAG, TAG+"RECEIVED_BF950Initials");
                final String userInitial = intent.getStringExtra("UserInitial");
                etInitials.setText(userInitial.toUpperCase());
                Constants.currentBF950User.setInitial(userInitial.toUpperCase());
            }
            // SRBF1 and BF1000 actions are matched in a second if chain. None of their action
            // strings equals an action handled above.
            if ("GATT_SRBF1DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleUSerSettings","ScaleUserSettings => ScaleConnectionStatus");
                final ScaleConnectionStatus status = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(status);
                App.debug("ScaleUserSettingsActivity", "ScaleUserSettingsActivity : GATT_DISCONNECTED called");
                log.debug(TAG+" ScaleUserSettingsActivity : GATT_SRBF1DISCONNECTED called");
            } else if ("RECEIVED_SRBF1DatabaseChangedIncrement".equalsIgnoreCase(action)) {
                long temp = SRBF1ScaleService.receivedDatabaseChangedIncrement;
                final int val = (int) temp;
                App.debug("RECEIVED_DatabaseChangedIncrement", "RECEIVED_SRBF1DatabaseChangedIncrement : ScaleUserSettings => " + val);

                Constants.SRBF1DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID,Enumeration.Device.SRBF1.getValue());

                App.debug("updateDeviceClientDetails", "ScaleUnitSelection : updateDeviceClientDetails => " + Constants.currentSRBF1User.getId());

                // SRBF1 has no initials, so only the relationship id, increment and level are
                // updated.
                Constants.currentSRBF1User.setDeviceClientRelationshipId(Constants.SRBF1DeviceConfiguration.getId());
                Constants.currentSRBF1User.setDatabaseChangeIncrement(val);
                Constants.currentSRBF1User.setActivityLevel(selectedPosition + 1);
                mDeviceDataHelper.updateDeviceClientDetails(Constants.currentSRBF1User);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            dismiss(TAG,progressDialog);
                        }
                    }
                }, 2000);
                isBackPressedRequire = true;
                 activity.onBackPressed();
            } else if ("BF1000GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleUSerSettings", "ScaleUserSettings => ScaleConnectionStatus");
                final ScaleConnectionStatus status = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(status);
                App.debug("ScaleUserSettingsActivity", "ScaleUserSettingsActivity : BF1000GATT_DISCONNECTED called");
                log.debug(TAG+" : BF1000GATT_DISCONNECTED called");
            } else if ("RECEIVED_BF1000DatabaseChangedIncrement".equalsIgnoreCase(action)) {
                long temp = BF1000ScaleService.receivedDatabaseChangedIncrement;
                final int val = (int) temp;
                App.debug("RECEIVED_BF1000DatabaseChangedIncrement", "RECEIVED_BF1000DatabaseChangedIncrement : ScaleUserSettings => " + val);

                Constants.BF1000DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID,Enumeration.Device.BF1000.getValue());

                App.debug("updateDeviceClientDetails", "ScaleUnitSelection : updateDeviceClientDetails => " + Constants.currentBF1000User.getId() + ", Constants.BF1000DeviceConfiguration:" + Constants.BF1000DeviceConfiguration);

                // As with BF105, the user is stored only if a BF1000 relationship is found; the
                // screen goes back either way.
                if(Constants.BF1000DeviceConfiguration != null){
                    Constants.currentBF1000User.setDeviceClientRelationshipId(Constants.BF1000DeviceConfiguration.getId());
                    Constants.currentBF1000User.setDatabaseChangeIncrement(val);
                    Constants.currentBF1000User.setActivityLevel(selectedPosition + 1);
                    Constants.currentBF1000User.setInitial(etInitials.getText().toString().toUpperCase());
                    mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF1000User);
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            dismiss(TAG,progressDialog);
                        }
                    }
                }, 2000);
                isBackPressedRequire = true;

                activity.onBackPressed();
            } else if ("RECEIVED_BF1000Initials".equals(action)) {
                App.debug(TAG, TAG+"RECEIVED_BF1000Initials");
                final String userInitial = intent.getStringExtra("UserInitial");
                etInitials.setText(userInitial.toUpperCase());
                Constants.currentBF1000User.setInitial(userInitial.toUpperCase());
            }
        }

    };

    /**
     * Releases everything onResume acquired. This way no broadcast or bus event reaches the
     * fragment while it is paused.
     */
    @Override
    public void onPause() {
        // Dismisses the progress dialog so it does not stay on screen while the fragment is
        // paused.
        if (progressDialog != null && progressDialog.isShowing()) {
            dismiss(TAG,progressDialog);
        }
        if (mBleApi != null) {
            BleApi.unRegisterForNotifications(this);
        }
        if (bleApiForNewScale != null) {
            bleApiForNewScale.unRegisterForNotifications();
        }
        // Unregisters unconditionally, which relies on onResume having registered the receiver
        // first.
        BroadcastUnRegister();
        log.debug(TAG + " isAppIsInBackground => " + Utilities.isAppIsInBackground(activity));
        App.debug(TAG, "Utilities.isAppIsInBackground(getApplicationContext()) => " + Utilities.isAppIsInBackground(activity));
        super.onPause();
    }

    /**
     * Registers for bus events and scale broadcasts each time the fragment becomes visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBleApi != null) {
            BleApi.registerForNotifications(this);
        }
        BroadcastRegister();
        // Refreshes the BF720 helper for the current scale name. The result replaces the field,
        // and onPause and onDisConnectDevice test that field for null.
        bleApiForNewScale = checkBF720ConnectionStatus(currentScaleName, bleApiForNewScale, activity, this);
    }

    /**
     * Registers the single receiver once per scale service filter, seven filters in all.
     * mGattUpdateReceiver separates the actions by their name.
     */
    private void BroadcastRegister() {

        // From Android 13, runtime receivers must declare whether they are exported, so
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(mGattUpdateReceiver, BF600ScaleService.scaleIntentFilter(),Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mGattUpdateReceiver, SRBF788ScaleService.scaleIntentFilter(),Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mGattUpdateReceiver, SRBF1ScaleService.scaleIntentFilter(),Context.RECEIVER_NOT_EXPORTED);

            activity.registerReceiver(mGattUpdateReceiver, BF850ScaleService.scaleIntentFilter(),Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mGattUpdateReceiver, BF105ScaleService.scaleIntentFilter(),Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mGattUpdateReceiver, BF950ScaleService.scaleIntentFilter(),Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mGattUpdateReceiver, BF1000ScaleService.scaleIntentFilter(),Context.RECEIVER_NOT_EXPORTED);

        } else {
            activity.registerReceiver(mGattUpdateReceiver, BF600ScaleService.scaleIntentFilter());
            activity.registerReceiver(mGattUpdateReceiver, SRBF788ScaleService.scaleIntentFilter());
            activity.registerReceiver(mGattUpdateReceiver, SRBF1ScaleService.scaleIntentFilter());

            activity.registerReceiver(mGattUpdateReceiver, BF850ScaleService.scaleIntentFilter());
            activity.registerReceiver(mGattUpdateReceiver, BF105ScaleService.scaleIntentFilter());
            activity.registerReceiver(mGattUpdateReceiver, BF950ScaleService.scaleIntentFilter());
            activity.registerReceiver(mGattUpdateReceiver, BF1000ScaleService.scaleIntentFilter());

        }

    }

    /**
     * Created on the thread that constructs the fragment, so the delayed dialog dismissals run on
     * that thread's looper.
     */
    Handler handler = new Handler();
    /**
     * Default scale used when the arguments carry no "currentScaleName".
     */
    private String currentScaleName = "BF600";
    /**
     * Holds the most recent write task. onBackPressed creates a new one for each write, because an
     * AsyncTask can only be executed once.
     */
    private writeActivityLevelOnScale writeActivityLevelOnScale;
    /**
     * Stays null if BleApi.getInstance threw in initVariables.
     */
    private BleApi mBleApi = null;

    private int mode = -1;
    private DeviceClientDetails deletedUser = new DeviceClientDetails();
    private String currentAccessToken = "";
    private String uuidReceivedFromServer = "";


    /**
     * Handles the result of BleApi.updateUser on the UI thread. Status 0 saves the user, status 2
     * reports taken initials, and every status ends by going back.
     */
    @Subscribe
    public void onUpdateUser(final UserUpdated event) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.getStatus() == 0) {
                    utility.writeDetailLogs(activity,"Detailed Logs : Scale : Bf800UserSettings : ","onUpdateUser",0);
                    // Persists the shared BF800 user that onBackPressed just modified.
                    mDeviceDataHelper.updateDeviceClientDetails(currentUser);
                    // Copies the new initials, birth date, gender and height into the user entry
                    // of the device configuration whose uuid matches. Each setter is logged so
                    // that a failure can be traced.
                    for (DeviceClientDetails user : Constants.BF800DeviceConfiguration.getUsersOnDevices()) {
                        if (user.getUuid() == currentUser.getUuid()) {
                            try {
                                utility.writeDetailLogs(activity,"Detailed Logs : Scale : Bf800UserSettings : ","onUpdateUser : setInitial",0);
                                user.setInitial(currentUser.getInitial());
                                utility.writeDetailLogs(activity,"Detailed Logs : Scale : Bf800UserSettings : ","onUpdateUser : setDOB",0);
                                user.setDob(currentUser.getDob());
                                utility.writeDetailLogs(activity,"Detailed Logs : Scale : Bf800UserSettings : ","onUpdateUser : setgender",0);
                                user.setGender(currentUser.getGender());
                                utility.writeDetailLogs(activity,"Detailed Logs : Scale : Bf800UserSettings : ","onUpdateUser : setHeight",0);
                                user.setHeight(currentUser.getHeight());
                            } catch (Exception e) {
                                log.error(TAG, "onUpdateUser:run()", e);
                                App.error("onUpdateUser:run()", e);
                                utility.writeDetailLogs(activity,"Detailed Logs : Scale : Bf800UserSettings : ","onUpdateUser : Exception : "+e.getMessage(),0);
                            }

                        }
                    }
                } else if (event.getStatus() == 2) {
                    // The initials were rejected, so the alert is shown; the screen still goes
                    // back after it.
                    showAlertMessage(getString(R.string.Validations_InitialsAlreadyTaken));
                }

                // Set first so that the back press below does not start another update.
                isBackPressedRequire = true;
                activity.onBackPressed();
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the shared scale name set in getData once this screen's view is gone.
        BleConstants.currentScaleName = "";
    }

    /**
     * Handles a BF800 disconnect event on the UI thread by closing the progress dialog.
     */
    @Subscribe
    public void onDeviceDisconnected(final Bf800DeviceDisconnected event) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                utility.writeDetailLogs(activity,"Detailed Logs : Scale : Bf800UserSettings : ","onDeviceDisconnected",0);
                if (progressDialog != null && progressDialog.isShowing()) {
                    dismiss(TAG,progressDialog);
                }

                // Removes fragments only while the transfer mode is the one set in initVariables.
                if (mBleApi != null && mBleApi.getScaleDataTransferMode() == 1) {

                    activity.removeFrg(activity, 2);
                }
            }
        });

    }

    /**
     * Shows a cancelable alert with a single OK button. The button has no listener, so it only
     * closes the dialog.
     */
    private void showAlertMessage(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(getString(R.string.Alert_Header));
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder
                .setMessage(msg)
                .setPositiveButton(getString(R.string.Common_btn_Ok), null);

        AlertDialog alertDialog = alertDialogBuilder.create();
        show(TAG,alertDialog);

    }

    /**
     * Class for write Activity Level on scale
     */
    private class writeActivityLevelOnScale extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            // The dialog is created once and reused for later writes, so every task shows the same
            // instance.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setTitle("");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage(getString(R.string.SettingExportFragment_dialog_desc));
            }
           show(TAG,progressDialog);
        }

        /**
         * Builds the start intent for the current scale's service. The extras are the next change
         * increment, the level, and initials for scales that have them. For example, a stored
         * increment of 7 and position 2 send DatabaseChangeIncrement 8 and ActivityLevel 3.
         */
        @Override
        protected Void doInBackground(Void... voids) {

            Intent intent = null;
            if (currentScaleName.equalsIgnoreCase("BF600")) {

                intent = new Intent(activity, BF600ScaleService.class);
                // The service receives the stored increment plus one. The reply handler then
                // stores whatever increment the service reports back.
                intent.putExtra("DatabaseChangeIncrement", Constants.currentBF600User.getDatabaseChangeIncrement() + 1);
            } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {

                intent = new Intent(activity, SRBF788ScaleService.class);
                intent.putExtra("DatabaseChangeIncrement", Constants.currentSRBF788User.getDatabaseChangeIncrement() + 1);
            } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {

                intent = new Intent(activity, SRBF1ScaleService.class);
                intent.putExtra("DatabaseChangeIncrement", Constants.currentSRBF1User.getDatabaseChangeIncrement() + 1);

            }else if (currentScaleName.equalsIgnoreCase("BF850")) {

                intent = new Intent(activity, BF850ScaleService.class);
                intent.putExtra("DatabaseChangeIncrement", Constants.currentBF850User.getDatabaseChangeIncrement() + 1);
                // Initials are sent as typed, without trimming or upper-casing. The reply handler
                // upper-cases them when it stores them.
                intent.putExtra("UserInitial", etInitials.getText().toString());
            }else if (currentScaleName.equalsIgnoreCase("BF105")) {

                intent = new Intent(activity, BF105ScaleService.class);
                intent.putExtra("DatabaseChangeIncrement", Constants.currentBF105User.getDatabaseChangeIncrement() + 1);
                intent.putExtra("UserInitial", etInitials.getText().toString());
            }else if (currentScaleName.equalsIgnoreCase("BF950")) {
                intent = new Intent(activity, BF950ScaleService.class);
                intent.putExtra("DatabaseChangeIncrement", Constants.currentBF950User.getDatabaseChangeIncrement() + 1);
                intent.putExtra("UserInitial", etInitials.getText().toString());
            }else if (currentScaleName.equalsIgnoreCase("BF1000")) {

                intent = new Intent(activity, BF1000ScaleService.class);
                intent.putExtra("DatabaseChangeIncrement", Constants.currentBF1000User.getDatabaseChangeIncrement() + 1);
                intent.putExtra("UserInitial", etInitials.getText().toString());
            }

            // A scale name that matches no branch leaves the intent null, so no service is started
            // and the progress dialog stays up.
            if (intent != null) {
                // Flags that the service was started for an activity-level write.
                intent.putExtra("writeActivityLevel", true);

                intent.putExtra("ActivityLevel", selectedPosition + 1);
                App.debug(TAG, " writeActivityLevelOnScale :  ActivityLevel => " + (selectedPosition + 1));
                log.debug(TAG+" : => currentScaleName : "+currentScaleName + " writeActivityLevelOnScale :  ActivityLevel => " + (selectedPosition + 1));
                // Cleared so that a later back press is not skipped until a reply from the scale
                // sets the flag again.
                isBackPressedRequire = false;
                // Starts the service. Completion is reported through the broadcasts handled in
                // mGattUpdateReceiver, not through this task.
                activity.startService(intent);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }
}
