/*
 * Lets the user view and change an AS99 tracker's display picture, alignment, vibration strength
 * and raise-to-wake switch, and writes them back to the tracker when leaving the screen. On load
 * it checks defaults first. If the tracker is connected, it registers for bus events, asks the
 * tracker for its settings and shows a progress dialog. Otherwise it reads stored settings from
 * the database into Constants and the UI. The @Subscribe handlers parse the tracker's byte
 * responses into the int fields and radio buttons. onBackPressed writes those fields to the
 * tracker and keeps the screen open until the write-confirmation event sets the back flag and
 * repeats the back press.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.as87;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.DisplaySettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewActivityDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewActivityGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewActivityMeasurementFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceSelectionFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.DeviceSettingScreenFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleForActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMRadioButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMSwitchButton;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalnenor.bleapi.AS99Service;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.AS99DisconnectDevice;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.DisplaySettingsResponse;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.FunctionalSettingResponse;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.TrackerSettingsWrittenSuccessfully;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.VibrationStrengthSettingsResponse;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AS99TrackerSettingsFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    private static final String TAG = "AS99TrackerSettingsFragment";
    /**
     * SLF4J logger, used by getDate and the sleep-import tasks alongside App's own logging.
     */
    private final Logger log = LoggerFactory.getLogger(AS99TrackerSettingsFragment.class);
    Bundle bundle = new Bundle();
    /**
     * Watch type, replaced in loadData by the "selectedWatch" argument; only "AS99" leads to
     * bindData, and clearPreferences acts only for "AS87" or "AS97".
     */
    private String currentSelectedWatch = "AS99";
    private String CURRENT_CHECKPOINT = "CurrentCheckpoint";
    /**
     * Set by getInstance, but initVariables replaces it with getActivity(), so later code uses the
     * hosting activity.
     */
    private HMBaseViewBindingActivity activity;
    private boolean onBackPressBtton = false;
    private boolean isNotDeviceADD = true;
    private ProgressDialog mProgressDialog;
    private HMSharedPreferences sharedPrefNotificationSets = null;
    private Utilities utility;
    private SharedPreferences sharedPreferences = null;
    /**
     * Database helper used when the tracker is offline to load the user's stored AS99 settings.
     */
    private SettingsDataHelper settingsDataHelper;
    private ASDeviceSettings asDeviceSettings;
    private DisplaySettings asDeviceDisplaySettings;
    private Bundle bndArgs;
    /**
     * Working values sent to the tracker: displayFormat 1 to 6 (one per picture button),
     * screenWakeOnHandRaised 0 or 1, vibrationStrength 1 to 4 (zero, low, medium, high), alignment
     * 1 for vertical or 2 for horizontal.
     */
    private int displayFormat = 1, screenWakeOnHandRaised = 1, vibrationStrength = 4, alignment = 1;

    private RadioGroup rgAS99VibrationSettings, rgAS99AlignmentSettings;
    private HMRadioButton rbAS99Picture1, rbAS99Picture2, rbAS99Picture3, rbAS99Picture4, rbAS99Picture5, rbAS99Picture6;
    private HMRadioButton rbAlignmentVertical, rbAlignmentHorizontal;
    private HMRadioButton rbVibrationZero, rbVibrationLow, rbVibrationMedium, rbVibrationHigh;
    private HMSwitchButton swAS99AutoScreenWake;
    /**
     * Return value of onBackPressed. It is false while a write to the tracker is pending. It is
     * set to true when the write is confirmed or the tracker is offline. Each incoming settings
     * response sets it back to false.
     */
    private boolean onBackpress = false;
    private Runnable runnableFetchDeviceAlarmData;
    private boolean btnIsUpdateAS87;

    /**
     * Factory that stores the arguments bundle (read in loadData for "selectedWatch" and passed on
     * when the device disconnects) and starts with back navigation blocked.
     */
    public static AS99TrackerSettingsFragment getInstance(HMBaseViewBindingActivity activity, Bundle bundle) {
        AS99TrackerSettingsFragment as99TrackerSettingsFragment = new AS99TrackerSettingsFragment();
        as99TrackerSettingsFragment.bndArgs = bundle;
        as99TrackerSettingsFragment.activity = activity;
        as99TrackerSettingsFragment.onBackpress = false;
        return as99TrackerSettingsFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_as99_tracker_settings, container, false);
    }

    @Override
    public void initViews(@NonNull View v) {
        rgAS99VibrationSettings = v.findViewById(R.id.rgAS99VibrationSettings);
        rgAS99AlignmentSettings = v.findViewById(R.id.rgAS99AlignmentSettings);
        rbAS99Picture1 = v.findViewById(R.id.rbAS99Picture1);
        rbAS99Picture2 = v.findViewById(R.id.rbAS99Picture2);
        rbAS99Picture3 = v.findViewById(R.id.rbAS99Picture3);
        rbAS99Picture4 = v.findViewById(R.id.rbAS99Picture4);
        rbAS99Picture5 = v.findViewById(R.id.rbAS99Picture5);
        rbAS99Picture6 = v.findViewById(R.id.rbAS99Picture6);
        rbAlignmentHorizontal = v.findViewById(R.id.rbAlignmentHorizontal);
        rbAlignmentVertical = v.findViewById(R.id.rbAlignmentVertical);
        rbVibrationZero = v.findViewById(R.id.rbVibrationZero);
        rbVibrationLow = v.findViewById(R.id.rbVibrationLow);
        rbVibrationMedium = v.findViewById(R.id.rbVibrationMedium);
        rbVibrationHigh = v.findViewById(R.id.rbVibrationHigh);
        swAS99AutoScreenWake = v.findViewById(R.id.swAS99AutoScreenWake);
    }

    @Override
    public void initVariables() {
        // Later lifecycle code relies on a HMBaseViewBindingActivity host with a bleForActivity
        // instance. One in the ADD flow is created here if the activity has none yet.
        activity = (HMBaseViewBindingActivity) getActivity();
        if (activity.bleForActivity == null) {
            activity.bleForActivity = new BleForActivity(activity, BleForActivity.DeviceFlow.ADD);
        }
        sharedPreferences = activity.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        sharedPrefNotificationSets = new HMSharedPreferences(activity);
        settingsDataHelper = new SettingsDataHelper(activity);
        mProgressDialog = new ProgressDialog(activity);
    }

    @Override
    public void postInitViews() {
        activity.ToolbarBottomMenuControl(activity, "AS99TrackerSettingsFragment", getResources().getString(R.string.Settings_AS99_TrackerSettings), false, false, false, true, false,
                true, true, getResources().getString(R.string.Common_btn_Back), false,
                false, "");
        // The switch starts checked, matching the default screenWakeOnHandRaised of 1.
        swAS99AutoScreenWake.setChecked(true);
    }

    @Override
    public void addListeners() {
        activity.ivToolbarBack.setOnClickListener(this);
        // Each picture button gets its own checked-change listener that routes through
        // setDisplayFormat, which keeps only one picture checked.
        addDisplayFormatListener(rbAS99Picture1);
        addDisplayFormatListener(rbAS99Picture2);
        addDisplayFormatListener(rbAS99Picture3);
        addDisplayFormatListener(rbAS99Picture4);
        addDisplayFormatListener(rbAS99Picture5);
        addDisplayFormatListener(rbAS99Picture6);

        rgAS99VibrationSettings.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                HMRadioButton rb = (HMRadioButton) radioGroup.findViewById(checkedId);
                // A group cleared with clearCheck reports id -1, and findViewById then finds no
                // button, so the guard leaves the value unchanged.
                if (rb != null && checkedId > -1) {
                    vibrationStrength = rb.getText().equals(getResources().getString(R.string.as99VibrationZero)) ? 1 : rb.getText().equals(getResources().getString(R.string.as99VibrationLow)) ? 2 : rb.getText().equals(getResources().getString(R.string.as99VibrationMedium)) ? 3 : 4;
                }
            }
        });
        swAS99AutoScreenWake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                screenWakeOnHandRaised = b ? 1 : 0;
            }
        });
        rgAS99AlignmentSettings.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                HMRadioButton rb = (HMRadioButton) radioGroup.findViewById(checkedId);
                if (rb != null && checkedId > -1) {
                    alignment = rb.getText().equals(getResources().getString(R.string.AS99_lbl_Vertical)) ? 1 : 2;
                    setDisplayInterface(alignment);
                }
            }
        });
        // These clicks go to onClick, which handles only the toolbar back button. The values
        // themselves change only through the checked-change listeners above.
        rbAlignmentVertical.setOnClickListener(this);
        rbAlignmentHorizontal.setOnClickListener(this);
        rbVibrationZero.setOnClickListener(this);
        rbVibrationLow.setOnClickListener(this);
        rbVibrationMedium.setOnClickListener(this);
        rbVibrationHigh.setOnClickListener(this);
        swAS99AutoScreenWake.setOnClickListener(this);
    }

    /**
     * Alignment 1 loads the vertical drawables and any other value loads the horizontal set, shown
     * at the end (right) of each picture button. Buttons 2 and 3 take the picture_3 and picture_2
     * images in both sets.
     */
    private void setDisplayInterface(int alignment) {
        if (alignment == 1) {
            rbAS99Picture1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.picture_1_vertical, 0);
            rbAS99Picture2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.picture_3_vertical, 0);
            rbAS99Picture3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.picture_2_vertical, 0);
            rbAS99Picture4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.picture_4_vertical, 0);
            rbAS99Picture5.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.picture_5_vertical, 0);
            rbAS99Picture6.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.picture_6_vertical, 0);
        } else {
            rbAS99Picture1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.picture_1_horizontal, 0);
            rbAS99Picture2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.picture_3_horizontal, 0);
            rbAS99Picture3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.picture_2_horizontal, 0);
            rbAS99Picture4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.picture_4_horizontal, 0);
            rbAS99Picture5.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.picture_5_horizontal, 0);
            rbAS99Picture6.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.picture_6_horizontal, 0);
        }
    }

    /**
     * The listener captures the button so the id passed to setDisplayFormat is the button's own id
     * rather than the event source.
     */
    private void addDisplayFormatListener(HMRadioButton rbAS99Picture) {
        rbAS99Picture.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setDisplayFormat(rbAS99Picture.getId(), b);
            }
        });
    }

    /**
     * Unchecks all six pictures, then re-checks only the button whose check event carried b = true
     * and records its number (1 to 6) in displayFormat. An uncheck event (b = false) just clears,
     * so displayFormat keeps its last value. Calls to setChecked here can fire the same listeners
     * again for buttons whose state changes.
     */
    private void setDisplayFormat(int id, boolean b) {
        clearDisplayFormat();
        switch (id) {
            case R.id.rbAS99Picture1:
                if (b) {
                    displayFormat = 1;
                    rbAS99Picture1.setChecked(true);
                }
                break;
            case R.id.rbAS99Picture2:
                if (b) {
                    displayFormat = 2;
                    rbAS99Picture2.setChecked(true);
                }
                break;
            case R.id.rbAS99Picture3:
                if (b) {
                    displayFormat = 3;
                    rbAS99Picture3.setChecked(true);
                }
                break;
            case R.id.rbAS99Picture4:
                if (b) {
                    displayFormat = 4;
                    rbAS99Picture4.setChecked(true);
                }
                break;
            case R.id.rbAS99Picture5:
                if (b) {
                    displayFormat = 5;
                    rbAS99Picture5.setChecked(true);
                }
                break;
            case R.id.rbAS99Picture6:
                if (b) {
                    displayFormat = 6;
                    rbAS99Picture6.setChecked(true);
                }
                break;
        }
    }

    private void clearDisplayFormat() {
        rbAS99Picture1.setChecked(false);
        rbAS99Picture2.setChecked(false);
        rbAS99Picture3.setChecked(false);
        rbAS99Picture4.setChecked(false);
        rbAS99Picture5.setChecked(false);
        rbAS99Picture6.setChecked(false);
    }


    @Override
    public void loadData() {
        // Without arguments the default "AS99" is kept. A bundle without the key yields null,
        // which skips binding.
        if (bndArgs != null) {
            currentSelectedWatch = bndArgs.getString("selectedWatch");
        }

        if (currentSelectedWatch != null && currentSelectedWatch.equalsIgnoreCase("AS99")) {
            bindData();
        }
    }

    private void bindData() {

        // Logs the stored preference values, with 0 when a key is missing, before any device data
        // is loaded.
        HMLogger.writeDetailLogs(activity, "Detailed Logs : ", "AS99TrackerSettings : AS99DisplayFormat => " + sharedPrefNotificationSets.getInt("AS99DisplayFormat", 0)
                + " AS99ScreenWake => " + sharedPrefNotificationSets.getInt("AS99ScreenWake", 0)
                + "AS99VibrationStrength => " + sharedPrefNotificationSets.getInt("AS99VibrationStrength", 0), 1, true);

        setDefaultData();
        if (AS99Service.isConnected) {
            if (activity.bleForActivity != null) {
                // Registration must come before getTrackerSettings so the response events reach
                // this fragment's handlers. The progress dialog stays up until a vibration or
                // functional response dismisses it.
                activity.bleForActivity.initRegisterForNotifications(AS99TrackerSettingsFragment.this);
                activity.bleForActivity.getTrackerSettings();
                setHandlerDialog();
            }

        } else {
            // Expects a stored settings row for this user and the AS99 device id. The display part
            // is copied into the shared Constants settings object, which setDataFromConstant then
            // reads.
            asDeviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS99.getValue());
            asDeviceDisplaySettings = asDeviceSettings.getDisplaySettings();
            Constants.currentUserAsDeviceSettingsForAS99.setDisplaySettings(asDeviceDisplaySettings);
            setDataFromConstant();
        }
    }


    /**
     * Re-creates the dialog if missing and shows it only when not already visible, so repeated
     * calls from several responses do not stack dialogs. It cannot be cancelled by the user, so
     * only a dismiss from a response or write-confirmation handler closes it.
     */
    private void setHandlerDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(activity);
        }
        mProgressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
        mProgressDialog.setCancelable(false);
        if (!mProgressDialog.isShowing()) {
            show(TAG, mProgressDialog);
        }
    }

    /**
     * Checks the buttons that match the stored values. Checking them fires the listeners, which
     * copy the values back into the fields and swap the drawables. Any display format outside 1 to
     * 5 selects picture 6, any strength outside 1 to 3 selects High, and any alignment other than
     * 1 selects horizontal.
     */
    private void setDataFromConstant() {
        int displayLayout = Constants.currentUserAsDeviceSettingsForAS99.getDisplaySettings().getDisplayFormat();
        int strength = Constants.currentUserAsDeviceSettingsForAS99.getDisplaySettings().getVibrationStrength();
        int alignment = Constants.currentUserAsDeviceSettingsForAS99.getDisplaySettings().getAlignment();
        int screenWake = Constants.currentUserAsDeviceSettingsForAS99.getDisplaySettings().getScreenWakeOnHandRaised();

        if (displayLayout == 1)
            rbAS99Picture1.setChecked(true);
        else if (displayLayout == 2)
            rbAS99Picture2.setChecked(true);
        else if (displayLayout == 3)
            rbAS99Picture3.setChecked(true);
        else if (displayLayout == 4)
            rbAS99Picture4.setChecked(true);
        else if (displayLayout == 5)
            rbAS99Picture5.setChecked(true);
        else
            rbAS99Picture6.setChecked(true);

        if (strength == 1)
            rbVibrationZero.setChecked(true);
        else if (strength == 2)
            rbVibrationLow.setChecked(true);
        else if (strength == 3)
            rbVibrationMedium.setChecked(true);
        else
            rbVibrationHigh.setChecked(true);

        if (alignment == 1)
            rbAlignmentVertical.setChecked(true);
        else
            rbAlignmentHorizontal.setChecked(true);

        // Only a stored value of exactly 1 turns raise-to-wake on; 0 or any other number turns it
        // off.
        if (screenWake == 1)
            swAS99AutoScreenWake.setChecked(true);
        else
            swAS99AutoScreenWake.setChecked(false);
    }

    /**
     * Applied before the stored or device values arrive: picture 1, high vibration and vertical
     * alignment. The switch follows the current screenWakeOnHandRaised field, which is 1 unless a
     * response has already changed it.
     */
    private void setDefaultData() {
        rbAS99Picture1.setChecked(true);
        rbVibrationHigh.setChecked(true);
        rbAlignmentVertical.setChecked(true);
        swAS99AutoScreenWake.setChecked(screenWakeOnHandRaised == 1);
    }

    @Override
    public boolean onBackPressed() {
        // The first back press with a connected tracker shows the dialog, writes the four current
        // values and returns false. The write-confirmation handler then sets the flag and calls
        // back again, and that second call returns true without writing. With no connection the
        // flag becomes true at once and no write is made.
        if (!onBackpress) {
            if (AS99Service.isConnected) {
                onBackpress = false;
                setHandlerDialog();
                // Raise-to-wake is read from the switch's checked state here, not from the
                // screenWakeOnHandRaised field.
                activity.bleForActivity.writeTrackerSettings(alignment, displayFormat, swAS99AutoScreenWake.isChecked() ? 1 : 0, vibrationStrength);
            } else {
                onBackpress = true;
            }
        }
        return onBackpress;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivToolbarBack:
                // Only acts when this fragment is the current one, so a toolbar tap meant for
                // another screen does not trigger the write-on-back logic here.
                if (activity.isCurrentFragment(TAG))
                    activity.onBackPressed();
                break;
        }
    }

    /**
     * Inside DashboardActivity, opens the activity overview (measurement, graph and data
     * fragments) right after the cockpit and passes the watch name. From any other activity,
     * starts DashboardActivity with an "openMeasurement" extra naming the activity-sensor class.
     */
    public void syncDeviceData(String selectedWatch) {
        Bundle bundle = new Bundle();
        bundle.putString("selectedWatch", selectedWatch);
        if (activity instanceof DashboardActivity) {
            activity.openFragmentJustAfterCockpit((DashboardActivity) activity, OverviewCommonBaseFragment.getInstance(((DashboardActivity) activity), OverviewActivityMeasurementFragment.getInstance(((DashboardActivity) activity), false, null), OverviewActivityGraphFragment.getInstance(), OverviewActivityDataFragment.getInstance()), OverviewActivityMeasurementFragment.TAG, bundle);
        } else {
            Intent mIntent = DashboardActivity.getInstance(UserActivity.getInstance());
            mIntent.putExtra("openMeasurement", com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.ActivitySensorClass.getDeviceClassNameForCockpit());
            activity.startActivityWithAnimation(mIntent);
        }
    }

    /**
     * OK resets the back flag so the next back press writes to the tracker again. Cancel only
     * closes the dialog.
     */
    public void synchDailog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Common_lbl_AlertHeader);
        builder.setMessage(R.string.sync_lbl_msg);
        builder.setPositiveButton(R.string.Common_btn_Ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                onBackpress = false;
            }
        });
        builder.setNegativeButton(R.string.Common_btn_Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        show(TAG, builder);
    }

    /**
     * Parses with the shared yyyyMMdd-HHmmss format from Constants; a string that does not match
     * is logged and null is returned.
     */
    public Date getDate(String dateString) {
        Date date = null;
        try {
            date = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(dateString);
        } catch (ParseException e) {
            App.error(TAG, "getDate", e);
            log.error("getDate", e);
        }
        return date;
    }

    /**
     * Clears the saved name, MAC address and added flag for AS87 or AS97 from the
     * "ConnectionPreferences" file using a synchronous commit. Any other watch type, including
     * AS99, leaves the preferences untouched.
     */
    private void clearPreferences() {
        if (currentSelectedWatch.equalsIgnoreCase("AS87")) {
            if (sharedPreferences != null) {
                SharedPreferences.Editor mEditor = sharedPreferences.edit();
                mEditor.putString("LastConnectedDeviceNameAS87", null);
                mEditor.putString("LastConnectedDeviceMacAS87", null);
                mEditor.putString("AS87_MACAdress", null);
                mEditor.putBoolean("AS87Added", false);
                mEditor.commit();
            }
        } else if (currentSelectedWatch.equalsIgnoreCase("AS97")) {
            if (sharedPreferences != null) {
                SharedPreferences.Editor mEditor = sharedPreferences.edit();
                mEditor.putString("LastConnectedDeviceNameAS97", null);
                mEditor.putString("LastConnectedDeviceMacAS97", null);
                mEditor.putString("AS97_MACAdress", null);
                mEditor.putBoolean("AS97Added", false);
                mEditor.commit();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers again each time the screen comes back, pairing with the unregister in onPause
        // so bus events reach this fragment only while it is resumed.
        if (activity.bleForActivity != null) {
            activity.bleForActivity.initRegisterForNotifications(AS99TrackerSettingsFragment.this);
        }
    }

    @Override
    public void onPause() {
        if (activity.bleForActivity != null) {
            activity.bleForActivity.unRegisterForNotifications(AS99TrackerSettingsFragment.this);
        }
        super.onPause();
    }

    /**
     * Background import of AS87 sleep data. A JSON object of string keys mapping to
     * string-to-integer maps is parsed with Gson and handed to the shared utility, and the record
     * count it returns is shown in a toast on the UI thread.
     */
    private class AS87_insertSleepDataToDB extends AsyncTask<Void, Void, Integer> {
        String AS87sleepMaster;

        public AS87_insertSleepDataToDB(String AS87sleep) {
            this.AS87sleepMaster = AS87sleep;
            App.debug("AS87 :  AsyncTask :: AS87_insertSleepDataToDB " + TAG);
            log.debug(TAG + " AS87 :  AsyncTask :: AS87_insertSleepDataToDB " + TAG);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            Integer count = null;
            Type type = new TypeToken<Map<String, HashMap<String, Integer>>>() {
            }.getType();
            Gson gson = new Gson();
            Map<String, HashMap<String, Integer>> myMap = gson.fromJson(AS87sleepMaster, type);
            count = utility.didGetSleepMeasurements(activity, myMap, log);

            return count;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            cancelSearchDialog();
            HMBaseViewBindingActivity.showToastDeviceTransmitsRecords(integer, com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.SleepClass);
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Copies the four working values into a new DisplaySettings and stores it in the shared
     * Constants settings object. This is called only after the tracker confirms a write, so
     * Constants matches what the device holds.
     */
    private void insertTrackerSettingsConstant() {

        asDeviceDisplaySettings = new DisplaySettings();
        asDeviceDisplaySettings.setAlignment(alignment);
        asDeviceDisplaySettings.setDisplayFormat(displayFormat);
        asDeviceDisplaySettings.setScreenWakeOnHandRaised(screenWakeOnHandRaised);
        asDeviceDisplaySettings.setVibrationStrength(vibrationStrength);

        Constants.currentUserAsDeviceSettingsForAS99.setDisplaySettings(asDeviceDisplaySettings);
    }

    /*
     *
     * Tracker Settings Data Response(Display Info & Vibration Strength Response)
     *
     * */


    @Subscribe
    public void onTrackerSettingsWrittenSuccessfully(TrackerSettingsWrittenSuccessfully trackerSettingsWrittenSuccessfully) {

        // Bus handlers may run off the main thread. The flag change, the dialog dismiss and the
        // repeated back press are therefore posted to the UI thread, and that second back press is
        // the one onBackPressed lets through.
        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.ApiLog, TAG, " onTrackerSettingsWrittenSuccessfully ", " onTrackerSettingsWrittenSuccessfully: ", true);
        Log.d(TAG, " onTrackerSettingsWrittenSuccessfully ");
        insertTrackerSettingsConstant();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onBackpress = true;
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    dismiss(TAG, mProgressDialog);
                }
                activity.onBackPressed();
            }
        });
    }

    @Subscribe
    public void onDisplaySettingsResponse(DisplaySettingsResponse displaySettingsResponse) {
        // Parsing and button updates run on the UI thread because they touch views. The dialog is
        // re-shown here because vibration and functional responses, not this one, close it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                byte[] data = displaySettingsResponse.getTrackerData();

                if (data != null) {
                    parseDispInfoData(data);
                    setHandlerDialog();
                }
            }
        });
        // Runs on the posting thread, possibly before the posted parsing, and blocks back
        // navigation again after a response.
        onBackpress = false;
    }

    @Subscribe
    public void onVibrationStrengthSettingsResponse(VibrationStrengthSettingsResponse vibrationStrengthSettingsResponse) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                byte[] data = vibrationStrengthSettingsResponse.getTrackerData();
                if (data != null) {
                    parseVibrationStrengthData(data);
                }
            }
        });
        onBackpress = false;
    }

    /**
     * Formats each byte as two hex digits followed by ", ", so {0x0A, (byte) 0xFF} gives "0A, FF,
     * ". It is used only for logging the functional response.
     */
    private String byteArrayToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length);
        for (byte b : bytes)
            sb.append(String.format("%02X, ", b));
        return sb.toString();
    }

    @Subscribe
    public void onFunctionalSettingResponse(FunctionalSettingResponse functionalSettingResponse) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The raw bytes are logged in hex before parsing so the raise-to-wake bit can be
                // checked in the API log.
                byte[] data = functionalSettingResponse.getData();
                if (data != null) {
                    HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.ApiLog, TAG, " onFunctionalSettingResponse ", " byteArrayToString: " + byteArrayToString(data), true);
                    Log.d(TAG, " onFunctionalSettingResponse() ");
                    parseAutoScreenWakeData(data);
                }
            }
        });
        onBackpress = false;
    }

    /**
     * Reads the display code from byte 6 and the alignment from byte 9, so the array needs at
     * least 10 bytes. Byte 9 equal to 1 means vertical and anything else horizontal. Checking the
     * buttons then fires their listeners, which update the drawables.
     */
    private void parseDispInfoData(byte[] data) {
        displayFormat = getInterfaceFromDisplayFormat(data[6]);
        alignment = data[9] == 1 ? 1 : 2;
        if (displayFormat == 1)
            rbAS99Picture1.setChecked(true);
        else if (displayFormat == 2)
            rbAS99Picture2.setChecked(true);
        else if (displayFormat == 3)
            rbAS99Picture3.setChecked(true);
        else if (displayFormat == 4)
            rbAS99Picture4.setChecked(true);
        else if (displayFormat == 5)
            rbAS99Picture5.setChecked(true);
        else
            rbAS99Picture6.setChecked(true);

        if (alignment == 1)
            rbAlignmentVertical.setChecked(true);
        else
            rbAlignmentHorizontal.setChecked(true);
    }


    /**
     * The raise-to-wake flag is taken from bytes 5 and 6 through getSwitchState. The dialog is
     * dismissed before the switch is updated.
     */
    private void parseAutoScreenWakeData(byte[] data) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            dismiss(TAG, mProgressDialog);
        }
        screenWakeOnHandRaised = getSwitchState(data[5], data[6]) ? 1 : 0;
        if (screenWakeOnHandRaised == 1)
            swAS99AutoScreenWake.setChecked(true);
        else
            swAS99AutoScreenWake.setChecked(false);
    }

    /**
     * Byte 5 holds the strength code, converted by getVibrationStrength to 1 to 4 and shown by
     * checking the matching button.
     */
    private void parseVibrationStrengthData(byte[] data) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            dismiss(TAG, mProgressDialog);
        }
        vibrationStrength = getVibrationStrength(data[5]);
        if (vibrationStrength == 1)
            rbVibrationZero.setChecked(true);
        else if (vibrationStrength == 2)
            rbVibrationLow.setChecked(true);
        else if (vibrationStrength == 3)
            rbVibrationMedium.setChecked(true);
        else
            rbVibrationHigh.setChecked(true);
    }

    @Subscribe
    public void onAS99DisconnectDevice(AS99DisconnectDevice AS99DisconnectDevice) {
        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.ApiLog, TAG, "onAS99DeviceDisconnect", "received " + activity, false);
        // Returns to the device-settings screen when a MAC address is stored for the AS99,
        // otherwise to device selection, passing the original arguments along.
        if (activity.bleForActivity != null)
            activity.bleForActivity.removeFrgTillFrgName(Constants.currentUserAsDeviceSettingsForAS99 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForAS99.getMACAddress()) ? DeviceSettingScreenFragment.TAG : DeviceSelectionFragment.TAG, bndArgs);
    }

    /**
     * Combines data6 as the high byte and data5 as the low byte. For example, data6 = 0x40 and
     * data5 = 0x00 give 16384, binary "100000000000000", padded to "0100000000000000", so index 1
     * is '1' and the result is true.
     */
    private boolean getSwitchState(byte data5, byte data6) {
        return getFunctionalArray(getByteValue(data6, data5)) == 1;
    }

    /**
     * Pads the binary string to 16 characters and returns the character at index 1, which is bit
     * 14 of a 16-bit value. Only the low 16 bits are used, so a negative value is read the same
     * way.
     */
    private int getFunctionalArray(int value) {
        // Masking with 0xFFFF keeps the string at 16 digits or fewer. For example, bytes C0 00
        // give -16384, which becomes 0xC000 = "1100000000000000".
        String modeBits = Integer.toBinaryString(value & 0xFFFF);
        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.ApiLog, TAG, " getFunctionalArray() ", " functionData: " + value, true);
        Log.d(TAG, "getFunctionalArray: " + value);
        while (modeBits.length() < 16) {
            modeBits = "0" + modeBits;
        }
        return Integer.parseInt(String.valueOf(modeBits.charAt(1)));
    }

    /**
     * BigInteger reads the bytes as a big-endian two's-complement number, so a first byte of 0x80
     * or more yields a negative int. An empty array throws NumberFormatException.
     */
    private int getByteValue(byte... bytes) {

        BigInteger bi = new BigInteger(bytes);
        return bi.intValue();
    }

    /**
     * Device codes 3 to 7 map to picture numbers 1 to 5, and every other code maps to 6. For
     * example, a byte of 5 gives 3. The starting value 3 is always overwritten by the switch.
     */
    private int getInterfaceFromDisplayFormat(byte displayFormat) {
        int displayInterface = 3;
        switch (displayFormat) {
            case 3:
                displayInterface = 1;
                break;
            case 4:
                displayInterface = 2;
                break;
            case 5:
                displayInterface = 3;
                break;
            case 6:
                displayInterface = 4;
                break;
            case 7:
                displayInterface = 5;
                break;
            default:
                displayInterface = 6;
                break;
        }
        return displayInterface;
    }

    /**
     * Device codes 0, 33 and 66 map to strengths 1, 2 and 3, and every other byte maps to 4. For
     * example, 33 gives 2, the Low button. The starting value 3 is always overwritten.
     */
    private int getVibrationStrength(byte vibrationStr) {
        int vibrationStrength = 3;
        switch (vibrationStr) {
            case 00:
                vibrationStrength = 1;
                break;
            case 33:
                vibrationStrength = 2;
                break;
            case 66:
                vibrationStrength = 3;
                break;
            default:
                vibrationStrength = 4;
                break;
        }
        return vibrationStrength;
    }

    /**
     * Same import as the AS87 task for AS97 data: the JSON map is parsed off the main thread, the
     * utility stores it and returns a count, and onPostExecute closes the search dialog and shows
     * the count.
     */
    private class AS97_insertSleepDataToDB extends AsyncTask<Void, Void, Integer> {

        String AS97sleepMaster;

        public AS97_insertSleepDataToDB(String AS97sleep) {
            this.AS97sleepMaster = AS97sleep;
            log.debug(TAG + "_AS97 :  AsyncTask :: AS97_insertSleepDataToDB ");
            App.debug(TAG, "AS97 :  AsyncTask :: AS97_insertSleepDataToDB ");
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            Integer count;
            Type type = new TypeToken<Map<String, HashMap<String, Integer>>>() {
            }.getType();
            Gson gson = new Gson();
            Map<String, HashMap<String, Integer>> myMap = gson.fromJson(AS97sleepMaster, type);
            count = utility.didGetSleepMeasurements(activity, myMap, log);
            return count;
        }

        @Override
        protected void onPostExecute(Integer count) {
            cancelSearchDialog();
            HMBaseViewBindingActivity.showToastDeviceTransmitsRecords(count, com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.SleepClass);
        }

    }


}
