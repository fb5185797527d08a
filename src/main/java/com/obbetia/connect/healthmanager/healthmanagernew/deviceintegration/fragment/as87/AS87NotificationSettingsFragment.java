/*
 * Shows and edits the notification switches of a paired watch chosen by the "selectedWatch"
 * argument: AS87, AS97 or AS99. The switches are calls, messages and message text, plus a
 * disconnect alarm for AS99. loadData picks which rows are visible, then bindLoadData fills the
 * switches. For AS87, AS97 and an unconnected AS99 the values come from the stored device
 * settings, mirrored into the SharedNotificationSets preferences; for a connected AS99 the watch
 * is asked and the values arrive in a FunctionalSettingResponse. Switch listeners only change int
 * fields holding 0 or 1, and those are written to preferences, the database and, for a connected
 * AS99, the watch only when back is pressed. A GATT broadcast receiver, registered from onResume
 * to onPause, leaves the screen when an AS87 or AS97 disconnects.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.as87;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.DisplaySettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceSelectionFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.DeviceSettingScreenFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMSwitchButton;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.AS87Service;
import com.dalnenor.bleapi.AS97Service;
import com.dalnenor.bleapi.AS99Service;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.AS99DisconnectDevice;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.AS99NotificationWriteResponse;
import com.dalnenor.bleapi.events.ActivityTrackerPostEvents.FunctionalSettingResponse;
import com.squareup.otto.Subscribe;

import java.math.BigInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * loadData and bindLoadData use the views found in initViews and the preferences opened in
 * initVariables, so both of those hooks must have run before loadData.
 */
public class AS87NotificationSettingsFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    public final static String TAG = "AS87NotificationSettingsFragment";
    /**
     * Preferences file whose int keys, such as "AS87Calls" or "AS99AlarmState", hold 1 for on and
     * 0 for off, per watch model.
     */
    public static final String SHARED_PREF_NOTIFICATION_SETS = "SharedNotificationSets" ;

    private final Logger log = LoggerFactory.getLogger(AS87NotificationSettingsFragment.class);
    private Bundle bndArgs;

    /**
     * The same three AS87-named switches serve all three watch models; only swAlarmState is
     * AS99-specific.
     */
    private HMSwitchButton swAS87Calls, swAS87Messages, swAS87TextDisplay, swAlarmState;
    /**
     * Each of these holds 1 or 0, mirroring a switch; the AS97 fields also carry the AS99 calls,
     * messages and text values.
     */
    private int AS87_calls, AS87_messages, AS87_text;
    private int AS97_calls, AS97_messages, AS97_text;
    private int AS99AlarmState;
    private LinearLayout llAs99AlarmState, llTextDisplay;
    private HMBaseViewBindingActivity activity;
    private DisplaySettings asDeviceDisplaySettings;
    private ASDeviceSettings asDeviceSettings;
    private SettingsDataHelper settingsDataHelper;
    private ProgressDialog mProgressDialog;
    private SharedPreferences sharedPrefNotificationSets;

    /**
     * The bundle and activity are stored straight into fields; initVariables later replaces
     * activity with getActivity(), so only bndArgs comes from here.
     */
    public static AS87NotificationSettingsFragment getInstance(HMBaseViewBindingActivity activity, Bundle bndArgs, boolean hideAnimation) {
        AS87NotificationSettingsFragment frgAS87NotificationSettings = new AS87NotificationSettingsFragment();
        frgAS87NotificationSettings.bndArgs = bndArgs;
        frgAS87NotificationSettings.activity = activity;
        return frgAS87NotificationSettings;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_as87_notification_settings, container, false);
    }

    @Override
    public void initVariables() {
        activity = (HMBaseViewBindingActivity) getActivity();
        settingsDataHelper = new SettingsDataHelper(activity);
        // Holds the per-model "isAS87Alarm", "isAS97Alarm" and "isAS99Alarm" flags that are raised
        // around each database lookup below.
        sharedPreferencesForAlarm = activity.getSharedPreferences("isDeviceAS95", Context.MODE_PRIVATE);
        sharedPrefNotificationSets = activity.getSharedPreferences(SHARED_PREF_NOTIFICATION_SETS, Context.MODE_PRIVATE);
        // Source of the per-model MAC addresses read in updateAsDevicesettingDatabase.
        sharedPreferences = activity.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        // Created up front; setHandlerDialog makes a new one if this is ever null.
        mProgressDialog = new ProgressDialog(activity);
    }

    @Override
    public void postInitViews() {
        // Sets the toolbar title to the notification label and the bottom button text to Back; the
        // boolean flags are read by the activity.
        activity.ToolbarBottomMenuControl(activity, "AS87NotificationSettingsFragment", getResources().getString(R.string.GoalPulseInfo_lbl_notification),
                false, false, false, true, false, true, true, getResources().getString(R.string.Common_btn_Back), false, false, "");
    }

    @Override
    public void addListeners() {
        // The toolbar back arrow goes through onClick into the activity's back handling, so the
        // same save path as a hardware back press runs.
        activity.ivToolbarBack.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        if (bndArgs != null) {
            // A bundle without the key yields null here, which replaces the "AS87" default.
            currentSelectedWatch = bndArgs.getString("selectedWatch");
        }
        // The null check makes a missing watch name fall into the else branch, showing the text
        // row and hiding the AS99 alarm row.
        if (currentSelectedWatch != null && currentSelectedWatch.equals("AS99")) {
            llTextDisplay.setVisibility(View.GONE);
            llAs99AlarmState.setVisibility(View.VISIBLE);
        } else {
            llTextDisplay.setVisibility(View.VISIBLE);
            llAs99AlarmState.setVisibility(View.GONE);
        }
        // Runs after the row visibility is set, so only the rows for this model are visible when
        // values are filled in.
        bindLoadData();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment so its @Subscribe methods receive the watch responses; done on
        // every resume.
        if (activity.bleForActivity != null) {
            activity.bleForActivity.initRegisterForNotifications(this);
        }
        if (currentSelectedWatch.equalsIgnoreCase("AS87")) {
            // The flag argument exists only from API 33; RECEIVER_NOT_EXPORTED limits delivery of
            // these actions to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= 33) {
                activity.registerReceiver(mGattUpdateReceiver, AS87Service.makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else {
            activity.registerReceiver(mGattUpdateReceiver, AS87Service.makeGattUpdateIntentFilter());
            }
        } else if (currentSelectedWatch.equalsIgnoreCase("AS97")) {
            if (Build.VERSION.SDK_INT >= 33) {
                activity.registerReceiver(mGattUpdateReceiver, AS97Service.makeGattUpdateIntentFilter(),Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(mGattUpdateReceiver, AS97Service.makeGattUpdateIntentFilter());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches onResume, which registers only for AS87 and AS97; unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        if (currentSelectedWatch.equalsIgnoreCase("AS87") || currentSelectedWatch.equalsIgnoreCase("AS97"))
            activity.unregisterReceiver(mGattUpdateReceiver);
        // Clears a dialog left up by a pending AS99 read or write, so it does not outlive the
        // paused screen.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            dismiss(TAG, mProgressDialog);
    }

    /**
     * Fills the switches for the selected model and then attaches the listeners; the branches
     * differ in where values come from.
     */
    private void bindLoadData() {
        if (currentSelectedWatch.equalsIgnoreCase("AS87")) {
            // Logs the stored preference values before they are refreshed from the database.
            HMLogger.writeDetailLogs(activity, "Detailed Logs : ", "AS87Calls => "+sharedPrefNotificationSets.getInt("AS87Calls", 0)+" AS87Messages => "+ sharedPrefNotificationSets.getInt("AS87Messages", 0)+"AS87TextMessage => "+sharedPrefNotificationSets.getInt("AS87TextMessage", 0), 1,true);
            // The flag is committed synchronously, so it is already written when the lookup runs;
            // it is lowered again right after.
            sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", true).commit();
            ASDeviceSettings currentUserAsDeviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS87.getValue());
            sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", false).commit();
            // A stored row with display settings wins: its values overwrite the preferences, which
            // otherwise serve as fallback with 0, meaning off, as the default.
            if(currentUserAsDeviceSettings!=null && currentUserAsDeviceSettings.getDisplaySettings()!=null)
            {
                AS87_calls = currentUserAsDeviceSettings.getDisplaySettings().getCalls();
                AS87_messages = currentUserAsDeviceSettings.getDisplaySettings().getMessage();
                AS87_text = currentUserAsDeviceSettings.getDisplaySettings().getMessageContent();
                sharedPrefNotificationSets.edit().putInt("AS87Calls",AS87_calls).commit();
                sharedPrefNotificationSets.edit().putInt("AS87Messages",AS87_messages).commit();
                sharedPrefNotificationSets.edit().putInt("AS87TextMessage",AS87_text).commit();
            }
            AS87_calls = sharedPrefNotificationSets.getInt("AS87Calls", 0);
            // Only the value 1 checks a switch; 0 or any other stored number leaves it off.
            swAS87Calls.setChecked(AS87_calls == 1);

            AS87_messages = sharedPrefNotificationSets.getInt("AS87Messages", 0);
            swAS87Messages.setChecked(AS87_messages == 1);

            AS87_text = sharedPrefNotificationSets.getInt("AS87TextMessage", 0);
            swAS87TextDisplay.setChecked(AS87_text == 1);

        } else if (currentSelectedWatch.equalsIgnoreCase("AS97")) {
            HMLogger.writeDetailLogs(activity, "Detailed Logs : ", "AS97Calls => "+sharedPrefNotificationSets.getInt("AS97Calls", 0)+" AS97Messages => "+ sharedPrefNotificationSets.getInt("AS97Messages", 0)+"AS97TextMessage => "+sharedPrefNotificationSets.getInt("AS97TextMessage", 0), 1, true);
            sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", true).commit();
            ASDeviceSettings currentUserAsDeviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS97.getValue());
            sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", false).commit();
            if(currentUserAsDeviceSettings!=null && currentUserAsDeviceSettings.getDisplaySettings()!=null)
            {
                AS97_calls = currentUserAsDeviceSettings.getDisplaySettings().getCalls();
                AS97_messages = currentUserAsDeviceSettings.getDisplaySettings().getMessage();
                AS97_text = currentUserAsDeviceSettings.getDisplaySettings().getMessageContent();
                sharedPrefNotificationSets.edit().putInt("AS97Calls",AS97_calls).commit();
                sharedPrefNotificationSets.edit().putInt("AS97Messages",AS97_messages).commit();
                sharedPrefNotificationSets.edit().putInt("AS97TextMessage",AS97_text).commit();
            }
            AS97_calls = sharedPrefNotificationSets.getInt("AS97Calls", 0);
            // AS97 drives the same switch widgets as AS87, only through its own fields and
            // preference keys.
            swAS87Calls.setChecked(AS97_calls == 1);

            AS97_messages = sharedPrefNotificationSets.getInt("AS97Messages", 0);
            swAS87Messages.setChecked(AS97_messages == 1);

            AS97_text = sharedPrefNotificationSets.getInt("AS97TextMessage", 0);
            swAS87TextDisplay.setChecked(AS97_text == 1);

        }
        else if ("AS99".equalsIgnoreCase(currentSelectedWatch)) {
            HMLogger.writeDetailLogs(activity, "Detailed Logs : ", "AS99Calls => "+sharedPrefNotificationSets.getInt("AS99Calls", 0)+" AS99Messages => "+ sharedPrefNotificationSets.getInt("AS99Messages", 0)+"AS99TextMessage => "+sharedPrefNotificationSets.getInt("AS99TextMessage", 0)+
                    "AS99AlarmState ==> " +sharedPrefNotificationSets.getInt("AS99AlarmState", 0), 1, true);
            sharedPreferencesForAlarm.edit().putBoolean("isAS99Alarm", true).commit();
            // With the watch connected, the current values are requested from it; the switches are
            // set later by parseNotificationData, and the dialog blocks the screen until then.
            if (AS99Service.isConnected) {
                if (activity.bleForActivity != null) {
                    activity.bleForActivity.initRegisterForNotifications(AS87NotificationSettingsFragment.this);
                    activity.bleForActivity.getNotificationSettings();
                    setHandlerDialog();
                }
            } else {
                // Offline AS99 falls back to the stored row; only in this branch is the flag
                // raised above lowered again.
                ASDeviceSettings currentUserAsDeviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS99.getValue());
                sharedPreferencesForAlarm.edit().putBoolean("isAS99Alarm", false).commit();
                // With no stored row at all, the switches keep their layout state and the
                // preferences are not read.
                if(currentUserAsDeviceSettings!=null) {
                    if (currentUserAsDeviceSettings.getDisplaySettings() != null) {
                        AS97_calls = currentUserAsDeviceSettings.getDisplaySettings().getCalls();
                        AS97_messages = currentUserAsDeviceSettings.getDisplaySettings().getMessage();
                        AS97_text = currentUserAsDeviceSettings.getDisplaySettings().getMessageContent();
                        sharedPrefNotificationSets.edit().putInt("AS99Calls", AS97_calls).apply();
                        sharedPrefNotificationSets.edit().putInt("AS99Messages", AS97_messages).apply();
                        // AS99 stores no message-content value; its third setting is the
                        // disconnect alarm.
                        sharedPrefNotificationSets.edit().putInt("AS99AlarmState", currentUserAsDeviceSettings.getDisplaySettings().getDisconnectAlarm()).apply();
                    }

                    AS97_calls = sharedPrefNotificationSets.getInt("AS99Calls", 0);
                    swAS87Calls.setChecked(AS97_calls == 1);

                    AS97_messages = sharedPrefNotificationSets.getInt("AS99Messages", 0);
                    swAS87Messages.setChecked(AS97_messages == 1);

                    AS99AlarmState = sharedPrefNotificationSets.getInt("AS99AlarmState", 0);
                    swAlarmState.setChecked(AS99AlarmState == 1);
                }
            }
        }
        // The listeners are attached after the initial setChecked calls, so loading does not run
        // them; the later setChecked calls in parseNotificationData do run them.
        swAS87Calls.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Maps the switch to 1 or 0; AS99 shares the AS97 field, so both go through the
                // AS97 branch.
                if (currentSelectedWatch.equalsIgnoreCase("AS87"))
                    AS87_calls = b ? 1 : 0;
                else if ("AS97".equalsIgnoreCase(currentSelectedWatch) ||
                        "AS99".equalsIgnoreCase(currentSelectedWatch)) {
                    AS97_calls = b ? 1 : 0;
                }
            }
        });

        swAS87Messages.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (currentSelectedWatch.equalsIgnoreCase("AS87")) {
                    if (b) {
                        AS87_messages = 1;
                    } else {
                        AS87_messages = 0;
                        // Turning messages off also turns text display off, which runs the text
                        // listener and sets the text field to 0.
                        swAS87TextDisplay.setChecked(false);
                    }

                } else if ("AS97".equalsIgnoreCase(currentSelectedWatch) ||
                        "AS99".equalsIgnoreCase(currentSelectedWatch)) {
                    if (b) {
                        AS97_messages = 1;
                    } else {
                        AS97_messages = 0;
                        swAS87TextDisplay.setChecked(false);
                    }
                }
            }
        });

        swAS87TextDisplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (currentSelectedWatch.equalsIgnoreCase("AS87")) {
                    if (b) {
                        // Text display cannot be on while messages is off: the switch is reverted,
                        // which runs this listener again with b false and keeps the field at 0.
                        if (!swAS87Messages.isChecked()) {
                            swAS87TextDisplay.setChecked(false);
                            AS87_text = 0;
                        } else {
                            AS87_text = 1;
                        }
                    } else {
                        AS87_text = 0;
                    }
                } else if (currentSelectedWatch.equalsIgnoreCase("AS97")) {
                    if (b) {
                        if (!swAS87Messages.isChecked()) {
                            swAS87TextDisplay.setChecked(false);
                            AS97_text = 0;
                        } else {
                            AS97_text = 1;
                        }
                    } else {
                        AS97_text = 0;
                    }
                }

            }
        });

        // For AS99 only, AS99AlarmState becomes 1 when the switch turns on and 0 when it turns
        // off.
        swAlarmState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (currentSelectedWatch.equalsIgnoreCase("AS99")) {
                    if (b) {
                        if (!swAlarmState.isChecked()) {
                            swAlarmState.setChecked(false);
                            AS99AlarmState = 0;
                        } else {
                            AS99AlarmState = 1;
                        }
                    } else {
                        AS99AlarmState = 0;
                    }
                }
            }
        });

    }

    /**
     * Answers the request made by getNotificationSettings; the handler switches to the UI thread
     * before touching the switches and the dialog.
     */
    @Subscribe
    public void onFunctionalSettingResponse(FunctionalSettingResponse event) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    byte[] data = event.getData();
                    if (data != null) {
                        parseNotificationData(data);
                    }
                }
            });
    }

    /**
     * Needs at least seven bytes: bytes 5 and 6 form the 16-bit flag word, byte 6 high and byte 5
     * low. It also closes the dialog opened by setHandlerDialog.
     */
    private void parseNotificationData(byte[] data) {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            dismiss(TAG, mProgressDialog);

        // Example: data[6] = 0x00 and data[5] = 0x50 give 80, binary 0000000001010000, so calls =
        // 1 (bit 4), messages = 1 (bit 6) and the alarm = 0 (bit 0).
        AS97_calls = (getSwitchState(1, data[5], data[6])) ? 1 : 0;
        AS97_messages = (getSwitchState(2, data[5], data[6])) ? 1 : 0;
        AS99AlarmState = (getSwitchState(3, data[5], data[6])) ? 1 : 0;

        // setChecked runs the listeners, which set the same 0 or 1 values again.
        swAS87Calls.setChecked(AS97_calls == 1 ? true : false);
        swAS87Messages.setChecked(AS97_messages == 1 ? true : false);
        swAlarmState.setChecked(AS99AlarmState == 1 ? true : false);

    }

    /**
     * Passes data2 first, so it becomes the high byte of the word.
     */
    private boolean getSwitchState(int function, byte data1, byte data2) {
        int dataResult = getByteValue(data2, data1);
        int switchStatus = getFunctionalArray(dataResult, function);
        return switchStatus == 1;
    }

    // Reads the bit for the given function from the 16-bit flag word
    private int getFunctionalArray(int funnctionData, int func) {
        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.ApiLog,TAG, " getFunctionalArray() ", " functionData: " + funnctionData, true);
        Log.d(TAG, "getFunctionalArray: " + funnctionData);
        // toBinaryString drops leading zeros, so for example 80 gives "1010000"; the loop pads it
        // to 16 characters so each index maps to a fixed bit.
        String binary = Integer.toBinaryString(funnctionData);
        while (binary.length() < 16) {
            binary = "0" + binary;
        }
        int workingFunc;
        // Character i of the padded string is bit 15 - i: function 1 reads bit 4 (value 16),
        // function 2 bit 6 (value 64), and any other function bit 0 (value 1).
        if (func == 1) {
            workingFunc = 11;
        } else if (func == 2) {
            workingFunc = 9;
        } else {
            workingFunc = 15;
        }
        String str = String.valueOf(binary.charAt(workingFunc));
        return Integer.parseInt(str);
    }


    private int getByteValue(byte... bytes) {
        // BigInteger reads the bytes as big-endian two's complement: {0x01, 0x02} gives 258, and a
        // first byte with its top bit set gives a negative value.
        return new BigInteger(bytes).intValue();
    }

    /**
     * Reuses one dialog; it cannot be cancelled, so it stays up until parseNotificationData,
     * onAS99NotificationWriteResponse or onPause closes it.
     */
    private void setHandlerDialog() {
        if (mProgressDialog == null) mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
        mProgressDialog.setCancelable(false);
        show(TAG, mProgressDialog);
    }

    @Override
    public void initViews(View view) {
        // The casts require these ids to be HMSwitchButton views in
        // fragment_as87_notification_settings.
        swAS87Calls = (HMSwitchButton) view.findViewById(R.id.swAS87Calls);
        swAS87Messages = (HMSwitchButton) view.findViewById(R.id.swAS87Messages);
        swAS87TextDisplay = (HMSwitchButton) view.findViewById(R.id.swAS87TextDisplay);
        swAlarmState = (HMSwitchButton) view.findViewById(R.id.swAlarmState);
        llAs99AlarmState = view.findViewById(R.id.llAs99AlarmState);
        llTextDisplay = view.findViewById(R.id.llTextDisplay);
    }

    @Override
    public boolean onBackPressed() {
        // On the first back press for AS99 the values are saved. While the watch is connected they
        // are sent to it, and super is not called, so the screen stays open.
        // onAS99NotificationWriteResponse sets onBackPress and presses back again, and that second
        // press reaches super. If no write response arrives, the dialog stays up until onPause.
        // With no watch connected nothing is sent, and back leaves at once.
        if (!onBackPress && "AS99".equalsIgnoreCase(currentSelectedWatch)) {
            // apply writes in the background, unlike the synchronous commit used for AS87 and AS97
            // below.
            sharedPrefNotificationSets.edit().putInt("AS99Calls", AS97_calls).apply();
            sharedPrefNotificationSets.edit().putInt("AS99Messages", AS97_messages).apply();
            sharedPrefNotificationSets.edit().putInt("AS99AlarmState", AS99AlarmState).apply();
            updateAsDevicesettingDatabase();
            if (activity.bleForActivity != null && AS99Service.isConnected) {
                setHandlerDialog();
                // The dialog is shown before the write, so the screen is blocked until the watch
                // confirms through onAS99NotificationWriteResponse.
                activity.bleForActivity.setFunctionNotification(AS97_calls, AS97_messages, AS99AlarmState);
                return false;
            }
            return super.onBackPressed();
        }
        // AS87 and AS97 values are persisted on every back, the one the GATT receiver makes on
        // disconnect (count 2) included: the service reads the preferences.
        if (currentSelectedWatch.equalsIgnoreCase("AS87")) {
            sharedPrefNotificationSets.edit().putInt("AS87Calls",AS87_calls).commit();
            sharedPrefNotificationSets.edit().putInt("AS87Messages",AS87_messages).commit();
            sharedPrefNotificationSets.edit().putInt("AS87TextMessage",AS87_text).commit();
        } else if (currentSelectedWatch.equalsIgnoreCase("AS97")) {
            sharedPrefNotificationSets.edit().putInt("AS97Calls",AS97_calls).commit();
            sharedPrefNotificationSets.edit().putInt("AS97Messages",AS97_messages).commit();
            sharedPrefNotificationSets.edit().putInt("AS97TextMessage",AS97_text).commit();
        }
        updateAsDevicesettingDatabase();
        return super.onBackPressed();
    }

    /**
     * Writes the switch values into the stored display settings of the selected watch. Nothing is
     * written unless a stored row exists with a MAC address and display settings (an AS87 row
     * without them gets new ones). The other
     * display fields are copied from that row, and only the display alignment is taken from
     * Constants.
     */
    private void updateAsDevicesettingDatabase() {
        // The field objects carry the model's device id and the MAC address read from
        // ConnectionPreferences; the stored row is fetched into a local of the same name that
        // shadows the field.
        asDeviceDisplaySettings = new DisplaySettings();
        asDeviceSettings = new ASDeviceSettings();

        if (currentSelectedWatch.equalsIgnoreCase("AS87")) {

            asDeviceSettings.setDeviceId(Enumeration.Device.AS87.getValue());
            asDeviceSettings.setDisplaySettings(asDeviceDisplaySettings);
            String mac = sharedPreferences.getString("AS87_MACAdress", null);
            asDeviceSettings.setMACAddress(mac);
            sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", true).commit();
            // From here on, plain asDeviceSettings is the stored row and this.asDeviceSettings is
            // the field built above.
            ASDeviceSettings asDeviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS87.getValue());
            sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", false).commit();
            // The tracker paired here has no display settings stored yet: these switches start them.
            if (asDeviceSettings != null && asDeviceSettings.getDisplaySettings() == null) asDeviceSettings.setDisplaySettings(new DisplaySettings());
            // The MAC check applies to the stored row, not to the value read from the preferences.
            if (asDeviceSettings != null && asDeviceSettings.getMACAddress() != null && asDeviceSettings.getDisplaySettings() != null) {
                asDeviceDisplaySettings = new DisplaySettings();
                asDeviceDisplaySettings.setCalorieBurned(asDeviceSettings.getDisplaySettings().getCalorieBurned());
                asDeviceDisplaySettings.setDistance(asDeviceSettings.getDisplaySettings().getDistance());
                asDeviceDisplaySettings.setDuration(asDeviceSettings.getDisplaySettings().getDuration());
                asDeviceDisplaySettings.setTarget(asDeviceSettings.getDisplaySettings().getTarget());
                // Display alignment is the one value taken from Constants instead of the stored
                // row.
                asDeviceDisplaySettings.setDisplayAlignment(Constants.DisplayAlignmentstatus);
                asDeviceDisplaySettings.setTargetStatus(asDeviceSettings.getDisplaySettings().getTargetStatus());
                asDeviceDisplaySettings.setCalls(AS87_calls);
                asDeviceDisplaySettings.setMessage(AS87_messages);
                asDeviceDisplaySettings.setMessageContent(AS87_text);
                // The new display settings go through the field and then into the stored row,
                // together with the field's device id and MAC.
                this.asDeviceSettings.setDisplaySettings(asDeviceDisplaySettings);
                asDeviceSettings.setDeviceId(this.asDeviceSettings.getDeviceId());
                // The stored MAC is replaced with the preferences value read above, which is null
                // if that key was never saved.
                asDeviceSettings.setMACAddress(this.asDeviceSettings.getMACAddress());
                asDeviceSettings.setDisplaySettings(this.asDeviceSettings.getDisplaySettings());
                if (asDeviceSettings.getMoveAlarm() != null) {
                    asDeviceSettings.setMoveAlarm(asDeviceSettings.getMoveAlarm());
                }
                // Saves the merged row, which now holds this screen's switch values.
                settingsDataHelper.updateASDeviceSettings(asDeviceSettings, true);

            }

        } else if (currentSelectedWatch.equalsIgnoreCase("AS97")) {
            asDeviceSettings.setDeviceId(Enumeration.Device.AS97.getValue());
            asDeviceSettings.setDisplaySettings(asDeviceDisplaySettings);
            String mac = sharedPreferences.getString("AS97_MACAdress", null);
            asDeviceSettings.setMACAddress(mac);
            sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", true).commit();
            ASDeviceSettings asDeviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS97.getValue());
            sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", false).commit();
            // Unlike AS87, an AS97 row without display settings gets none created here.
            if (asDeviceSettings != null && asDeviceSettings.getMACAddress() != null && asDeviceSettings.getDisplaySettings() != null) {
                asDeviceDisplaySettings = new DisplaySettings();
                asDeviceDisplaySettings.setCalorieBurned(asDeviceSettings.getDisplaySettings().getCalorieBurned());
                asDeviceDisplaySettings.setDistance(asDeviceSettings.getDisplaySettings().getDistance());
                asDeviceDisplaySettings.setDuration(asDeviceSettings.getDisplaySettings().getDuration());
                asDeviceDisplaySettings.setTarget(asDeviceSettings.getDisplaySettings().getTarget());
                asDeviceDisplaySettings.setDisplayAlignment(Constants.DisplayAlignmentstatus);
                asDeviceDisplaySettings.setTargetStatus(asDeviceSettings.getDisplaySettings().getTargetStatus());
                asDeviceDisplaySettings.setCalls(AS97_calls);
                asDeviceDisplaySettings.setMessage(AS97_messages);
                asDeviceDisplaySettings.setMessageContent(AS97_text);
                this.asDeviceSettings.setDisplaySettings(asDeviceDisplaySettings);
                asDeviceSettings.setDeviceId(this.asDeviceSettings.getDeviceId());
                asDeviceSettings.setMACAddress(this.asDeviceSettings.getMACAddress());
                asDeviceSettings.setDisplaySettings(this.asDeviceSettings.getDisplaySettings());
                if (asDeviceSettings.getMoveAlarm() != null) {
                    asDeviceSettings.setMoveAlarm(asDeviceSettings.getMoveAlarm());
                }
                settingsDataHelper.updateASDeviceSettings(asDeviceSettings, true);
            }
        }else if ("AS99".equalsIgnoreCase(currentSelectedWatch)) {
            asDeviceSettings.setDeviceId(Enumeration.Device.AS99.getValue());
            asDeviceSettings.setDisplaySettings(asDeviceDisplaySettings);
            String mac = sharedPreferences.getString("AS99_MACAdress", null);
            asDeviceSettings.setMACAddress(mac);
            sharedPreferencesForAlarm.edit().putBoolean("isAS99Alarm", true).commit();
            ASDeviceSettings asDeviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS99.getValue());
            sharedPreferencesForAlarm.edit().putBoolean("isAS99Alarm", false).commit();
            if (asDeviceSettings != null && asDeviceSettings.getMACAddress() != null && asDeviceSettings.getDisplaySettings() != null) {
                asDeviceDisplaySettings = new DisplaySettings();
                asDeviceDisplaySettings.setCalorieBurned(asDeviceSettings.getDisplaySettings().getCalorieBurned());
                asDeviceDisplaySettings.setDistance(asDeviceSettings.getDisplaySettings().getDistance());
                asDeviceDisplaySettings.setDuration(asDeviceSettings.getDisplaySettings().getDuration());
                asDeviceDisplaySettings.setTarget(asDeviceSettings.getDisplaySettings().getTarget());
                asDeviceDisplaySettings.setDisplayAlignment(Constants.DisplayAlignmentstatus);
                asDeviceDisplaySettings.setTargetStatus(asDeviceSettings.getDisplaySettings().getTargetStatus());
                asDeviceDisplaySettings.setCalls(AS97_calls);
                asDeviceDisplaySettings.setMessage(AS97_messages);
                // AS99 saves the disconnect alarm in place of message content.
                asDeviceDisplaySettings.setDisconnectAlarm(AS99AlarmState);
                this.asDeviceSettings.setDisplaySettings(asDeviceDisplaySettings);
                asDeviceSettings.setDeviceId(this.asDeviceSettings.getDeviceId());
                asDeviceSettings.setMACAddress(this.asDeviceSettings.getMACAddress());
                asDeviceSettings.setDisplaySettings(this.asDeviceSettings.getDisplaySettings());
                if (asDeviceSettings.getMoveAlarm() != null) {
                    asDeviceSettings.setMoveAlarm(asDeviceSettings.getMoveAlarm());
                }
                settingsDataHelper.updateASDeviceSettings(asDeviceSettings, true);
            }
        }
    }

    /**
     * Set only by onAS99NotificationWriteResponse; once true, it stays true for the life of this
     * instance.
     */
    private boolean onBackPress = false;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivToolbarBack:
                // Acts only while this fragment is on top, so a click reaching a fragment that is
                // no longer current does not pop another screen.
                if (activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
        }
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            App.debug(TAG, "onReceive : " + action);

            // Reacts only to a disconnect report, where a missing extra also counts as
            // disconnected, and only once the service itself says the watch is not connected.
            if ("com.dalnenor.bleapi.AS97Service.AS97_connection_status".equals(action)) {
                if ((!intent.getBooleanExtra("Connection_Status", false))) {
                    if (!AS97Service.AnalogWatchConnected) {
                        removeFrgWithBackPressedCount = 2;
                        activity.onBackPressed();
                    }
                }
            } else if ("com.dalnenor.bleapi.AS87Service.AS87_connection_status".equals(action)) {
                if ((!intent.getBooleanExtra("Connection_Status", false))) {
                    if (!AS87Service.AnalogWatchConnected) {
                        removeFrgWithBackPressedCount = 2;
                        activity.onBackPressed();
                    }
                }
            }
        }
    };

    /**
     * Assigned in initVariables; the default watch name stays "AS87" until loadData reads the
     * bundle.
     */
    private SharedPreferences sharedPreferencesForAlarm = null;
    private SharedPreferences sharedPreferences = null;
    private String currentSelectedWatch = "AS87";

    @Subscribe
    public void onAS99DisconnectDevice(AS99DisconnectDevice obj) {
        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.ApiLog,TAG, "onAS99DeviceDisconnect", "received " + activity, false);
        if (activity.bleForActivity != null) {
            // Returns to the device settings screen when a stored AS99 row has a MAC address, and
            // otherwise to device selection.
            activity.bleForActivity.removeFrgTillFrgName(Constants.currentUserAsDeviceSettingsForAS99 != null &&
                            !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForAS99.getMACAddress()) ? DeviceSettingScreenFragment.TAG
                    : DeviceSelectionFragment.TAG, bndArgs);
        }
    }

    @Subscribe
    public void onAS99NotificationWriteResponse(AS99NotificationWriteResponse obj) {
        // Set before the back press is posted, so that press skips the AS99 save branch and
        // reaches super.
        onBackPress = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    dismiss(TAG, mProgressDialog);
                activity.onBackPressed();
            }
        });

    }
}
