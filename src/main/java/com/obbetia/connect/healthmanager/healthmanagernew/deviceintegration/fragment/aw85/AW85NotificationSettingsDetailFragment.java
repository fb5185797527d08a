/*
 * Lets the user edit how the watch signals one notification kind (unread message, unread email,
 * incoming call, link loss or paging) as LED, buzzer and vibration patterns plus a duration. The
 * header text, filled from the bundle's "type" string, picks which sub-object of the shared static
 * Constants.currentUserAsDeviceSettingsForAW85 is read and written. initVariables and initViews
 * must run before addListeners and loadData, which use the activity, helper and view fields.
 * loadData copies the stored values into radio buttons and the seek bar; onBackPressed copies them
 * back, writes preferences, starts the Watch_SDK service for that kind, saves through
 * SettingsDataHelper and reloads the static from storage. While resumed, a broadcast receiver
 * backs out of the screen when a connection status broadcast reports a disconnect.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.aw85;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.solviria.sdk.oem.Watch_SDK;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMRadioButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements View.OnClickListener itself, so the activity's toolbar back view and the
 * default-applications button share one onClick that dispatches by view id.
 */
public class AW85NotificationSettingsDetailFragment extends HMBaseViewBindingFragment implements View.OnClickListener
{
    /**
     * Host activity. getInstance sets it first, then initVariables replaces it with getActivity().
     * It is used for back navigation, receiver registration, preference writes and starting the
     * service.
     */
    private HMBaseViewBindingActivity activity;
    /**
     * Created in initVariables. setNotificationOnDevice posts the service start through it.
     */
    private Handler mHandler;
    /**
     * Database access used by onBackPressed to save the AW85 settings and then reload them. It is
     * built in initVariables with the activity as context.
     */
    private SettingsDataHelper settingsDataHelper;

    private final Logger log = LoggerFactory.getLogger(AW85NotificationSettingsDetailFragment.class);
    /**
     * Bundle handed to getInstance. Its "type" string names the notification kind and becomes the
     * header text in loadData. It is kept in a plain field rather than as the fragment's
     * arguments, so it exists only on this instance.
     */
    private Bundle bndArg;
    /**
     * Passed to the toolbar control and checked with isCurrentFragment in onClick. It also
     * prefixes this screen's log lines.
     */
    public static final String TAG = "AW85NotificationSettingsDetailFragment";

    public AW85NotificationSettingsDetailFragment()
    {

    }

    /**
     * Builds the fragment and writes the bundle and activity straight into its fields instead of
     * going through setArguments.
     */
    public static AW85NotificationSettingsDetailFragment getInstance(HMBaseViewBindingActivity activity, Bundle bundle, boolean fromLogin)
    {
        AW85NotificationSettingsDetailFragment fragment = new AW85NotificationSettingsDetailFragment();
        fragment.bndArg = bundle;
        fragment.activity = activity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflates with attachToRoot false, so the framework adds the view to the container
        // itself. No child views are looked up here; that happens in initViews.
        View view =  inflater.inflate(R.layout.fragment_aw85_notifiaction_settings_detail, container, false);
        return view;
    }

    /**
     * Dispatches on the clicked view's id; ids other than the two cases are ignored.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The back view belongs to the activity and can be tapped while another fragment is
            // showing. So it only backs out when the activity exists and this fragment is the
            // current one by TAG.
            case R.id.ivToolbarBack:
                if (activity != null && activity.isCurrentFragment(TAG))
                    activity.onBackPressed();
                break;
            // A click backs out through the activity without the current-fragment check used for
            // the toolbar arrow.
            case R.id.btnDefaultApplications:{
                activity.onBackPressed();
                break;
            }
        }
    }

    /**
     * Sets up the non-view state. It must run before anything that touches activity, mHandler or
     * settingsDataHelper.
     */
    @Override
    public void initVariables()
    {

        // Replaces the activity handed to getInstance with the one the fragment is attached to.
        // The cast throws ClassCastException if the host is not an HMBaseViewBindingActivity.
        activity = (HMBaseViewBindingActivity)getActivity();
        // The no-argument Handler binds to the looper of the thread running initVariables, and
        // runnables posted to it run on that thread.
        mHandler = new Handler();

        settingsDataHelper = new SettingsDataHelper(activity);
    }

    /**
     * Configures the activity's shared toolbar and bottom menu for this screen.
     */
    @Override
    public void postInitViews()
    {

        // Arguments are positional: the title is the notification label from resources, and the
        // two string slots are passed empty. The bare booleans must stay in the order the
        // constructor expects.
        HMBaseViewBindingActivity.ToolbarBottomMenuControl toolbarInterface = new HMBaseViewBindingActivity.ToolbarBottomMenuControl(
                activity,                  // activity
                TAG,  // tag
                getResources().getString(R.string.GoalPulseInfo_lbl_notification),                               // title
                false,
                false,
                false,
                true,
                false,
                true,
                true,
                "",
                false,
                false,
                ""
        );
        toolbarInterface.handleToolbarBottomMenu();

    }

    /**
     * Registering here and unregistering in onPause keeps the receiver active only while the
     * screen is in the foreground. It also pairs each register with exactly one unregister.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        BroadcastRegister();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        BroadcastUnRegister();
    }

    /**
     * Subscribes mGattUpdateReceiver, on the activity, to the actions in
     * Utilities.makeGattUpdateIntentFilter.
     */
    private void BroadcastRegister()
    {
        // From Android 13 (TIRAMISU) on, the overload taking an export flag is used, and
        // RECEIVER_EXPORTED lets broadcasts sent by other apps reach the receiver. Older versions
        // use the flagless overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            activity.registerReceiver(mGattUpdateReceiver, Utilities.makeGattUpdateIntentFilter(), Context.RECEIVER_EXPORTED);
        else
            activity.registerReceiver(mGattUpdateReceiver, Utilities.makeGattUpdateIntentFilter());
    }

    /**
     * Must follow a matching BroadcastRegister on the same activity, because Android throws
     * IllegalArgumentException when unregistering a receiver that is not registered.
     */
    private void BroadcastUnRegister()
    {
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * Leaves the screen when the watch is reported disconnected; a true status does nothing.
     */
    private void closeScreenAfterDisconnect(boolean connectionStatus)
    {
        if(!connectionStatus)
        {
            activity.onBackPressed();
        }
    }

    /**
     * Logs every action it receives, but only the connection status action leads to any work. The
     * other listed actions land in empty branches.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();

            log.debug(TAG + " onReceive : " + action);

            if ("com.lat.analog.watch.paired".equals(action)) {
            } else if ("com.lat.analog.current.data".equals(action)) {
            } else if ("com.lat.analog.connection.status".equals(action)) {
                // A broadcast without this extra reads as false, which counts as a disconnect and
                // closes the screen.
                boolean connectionStatus = intent.getBooleanExtra("Connection_Status", false);

                log.debug(TAG + " Connection Status : " + connectionStatus);

                closeScreenAfterDisconnect(connectionStatus);

            } else if ("com.lat.analog.watch.connecting".equals(action)) {
            } else if ("com.lat.analog.watch.data.ready".equals(action)) {
            } else if ("com.lat.analog.watch.battery.level".equals(action)) {
            }
        }
    };

    /**
     * Writes the control states into the sub-object chosen by the header, sends them to the watch,
     * saves, reloads the shared settings and then lets the base class finish. Example: with the
     * incoming call header, LED fast, buzzer off, vibration slow and progress 2, IncommingCall
     * gets LED 2, buzzer 0, vibration 1 and duration 3.
     */
    @Override
    public boolean onBackPressed()
    {
        // With no loaded settings nothing is written or sent, but the reload below still runs and
        // may fill the static from storage.
        if(Constants.currentUserAsDeviceSettingsForAW85 != null)
        {
            // The kind is recognised by comparing the header's text with localized string
            // resources, so the bundle's "type" must hold exactly one of these strings for a
            // branch to match. If none matches, nothing is sent, but the unchanged settings are
            // still saved below.
            if (textView_notificaton_header.getText().equals(getString(R.string.aw85_device_notification_unreadmessage)))
            {
                // A missing sub-object skips both the copy and the device update for this kind;
                // the save below still runs.
                if (Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages() != null)
                {

                        // Radio ids map to codes 0 off, 1 slow and 2 fast. If no button in the
                        // group is checked, getCheckedRadioButtonId returns -1, no case matches
                        // and the stored code stays as it was.
                        switch (radioGroup_led.getCheckedRadioButtonId()) {
                            case R.id.rbNotificationLedOff:
                                Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages().setLEDStatus(0);
                                break;
                            case R.id.rbNotificationLedSlow:
                                Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages().setLEDStatus(1);
                                break;
                            case R.id.rbNotificationLedFast:
                                Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages().setLEDStatus(2);
                                break;
                        }

                        // Same 0/1/2 mapping for the buzzer group.
                        switch (radioGroup_buzz.getCheckedRadioButtonId()) {
                            case R.id.rbNotificationBuzzOff:
                                Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages().setBuzzerStatus(0);
                                break;
                            case R.id.rbNotificationBuzzSlow:
                                Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages().setBuzzerStatus(1);
                                break;
                            case R.id.rbNotificationBuzzFast:
                                Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages().setBuzzerStatus(2);
                                break;
                        }

                        // Same 0/1/2 mapping for the vibration group.
                        switch (radioGroup_vibration.getCheckedRadioButtonId()) {
                            case R.id.rbNotificationVibrationOff:
                                Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages().setVibrationStatus(0);
                                break;
                            case R.id.rbNotificationVibrationSlow:
                                Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages().setVibrationStatus(1);
                                break;
                            case R.id.rbNotificationVibrationFast:
                                Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages().setVibrationStatus(2);
                                break;
                        }

                        // Duration is stored one above the seek bar progress, the inverse of
                        // loadData's minus one: progress 0 saves duration 1, and progress 4 saves
                        // 5.
                        Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages().setDuration(seekBar_notification_duration.getProgress() + 1);


                        // Passes the enum's int value, which setNotificationOnDevice uses both to
                        // pick the preference writer and as the service's setting type extra.
                        setNotificationOnDevice(Enumeration.AW85NotificationTypes.UnreadMessages.getValue());
                }
            }
            else if (textView_notificaton_header.getText().equals(getString(R.string.aw85_device_notification_unreademail)))
            {
                // Same copy as the unread message branch, targeting the getUnreadEmail sub-object
                // and the UnreadEmail type.
                if(Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail() != null)
                {

                        switch (radioGroup_led.getCheckedRadioButtonId()) {
                            case R.id.rbNotificationLedOff:
                                Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail().setLEDStatus(0);
                                break;
                            case R.id.rbNotificationLedSlow:
                                Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail().setLEDStatus(1);
                                break;
                            case R.id.rbNotificationLedFast:
                                Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail().setLEDStatus(2);
                                break;
                        }

                        switch (radioGroup_buzz.getCheckedRadioButtonId()) {
                            case R.id.rbNotificationBuzzOff:
                                Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail().setBuzzerStatus(0);
                                break;
                            case R.id.rbNotificationBuzzSlow:
                                Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail().setBuzzerStatus(1);
                                break;
                            case R.id.rbNotificationBuzzFast:
                                Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail().setBuzzerStatus(2);
                                break;
                        }

                        switch (radioGroup_vibration.getCheckedRadioButtonId()) {
                            case R.id.rbNotificationVibrationOff:
                                Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail().setVibrationStatus(0);
                                break;
                            case R.id.rbNotificationVibrationSlow:
                                Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail().setVibrationStatus(1);
                                break;
                            case R.id.rbNotificationVibrationFast:
                                Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail().setVibrationStatus(2);
                                break;
                        }

                        Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail().setDuration(seekBar_notification_duration.getProgress()+1);

                        setNotificationOnDevice(Enumeration.AW85NotificationTypes.UnreadEmail.getValue());
                }

            }
            else if (textView_notificaton_header.getText().equals(getString(R.string.aw85_device_notification_incomingcall)))
            {
                // Same copy for the getIncommingCall sub-object and the IncommingCall type.
                if(Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall() != null)
                {

                        switch (radioGroup_led.getCheckedRadioButtonId()) {
                            case R.id.rbNotificationLedOff:
                                Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall().setLEDStatus(0);
                                break;
                            case R.id.rbNotificationLedSlow:
                                Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall().setLEDStatus(1);
                                break;
                            case R.id.rbNotificationLedFast:
                                Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall().setLEDStatus(2);
                                break;
                        }

                        switch (radioGroup_buzz.getCheckedRadioButtonId()) {
                            case R.id.rbNotificationBuzzOff:
                                Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall().setBuzzerStatus(0);
                                break;
                            case R.id.rbNotificationBuzzSlow:
                                Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall().setBuzzerStatus(1);
                                break;
                            case R.id.rbNotificationBuzzFast:
                                Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall().setBuzzerStatus(2);
                                break;
                        }

                        switch (radioGroup_vibration.getCheckedRadioButtonId()) {
                            case R.id.rbNotificationVibrationOff:
                                Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall().setVibrationStatus(0);
                                break;
                            case R.id.rbNotificationVibrationSlow:
                                Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall().setVibrationStatus(1);
                                break;
                            case R.id.rbNotificationVibrationFast:
                                Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall().setVibrationStatus(2);
                                break;
                        }

                        Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall().setDuration(seekBar_notification_duration.getProgress()+1);

                        setNotificationOnDevice(Enumeration.AW85NotificationTypes.IncommingCall.getValue());
                }
            }
            else if (textView_notificaton_header.getText().equals(getString(R.string.aw85_device_notification_linkloss)))
            {
                // Same copy for the getLinkLoss sub-object and the LinkLoss type.
                if(Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss() != null)
                {

                    switch (radioGroup_led.getCheckedRadioButtonId()) {
                        case R.id.rbNotificationLedOff:
                            Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss().setLEDStatus(0);
                            break;
                        case R.id.rbNotificationLedSlow:
                            Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss().setLEDStatus(1);
                            break;
                        case R.id.rbNotificationLedFast:
                            Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss().setLEDStatus(2);
                            break;
                    }

                    switch (radioGroup_buzz.getCheckedRadioButtonId()) {
                        case R.id.rbNotificationBuzzOff:
                            Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss().setBuzzerStatus(0);
                            break;
                        case R.id.rbNotificationBuzzSlow:
                            Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss().setBuzzerStatus(1);
                            break;
                        case R.id.rbNotificationBuzzFast:
                            Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss().setBuzzerStatus(2);
                            break;
                    }

                    switch (radioGroup_vibration.getCheckedRadioButtonId()) {
                        case R.id.rbNotificationVibrationOff:
                            Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss().setVibrationStatus(0);
                            break;
                        case R.id.rbNotificationVibrationSlow:
                            Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss().setVibrationStatus(1);
                            break;
                        case R.id.rbNotificationVibrationFast:
                            Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss().setVibrationStatus(2);
                            break;
                    }

                    Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss().setDuration(seekBar_notification_duration.getProgress()+1);

                        setNotificationOnDevice(Enumeration.AW85NotificationTypes.LinkLoss.getValue());
                }
            }
            else if (textView_notificaton_header.getText().equals(getString(R.string.aw85_device_notification_pagingwatch)))
            {
                // Same copy for the getPagingWatch sub-object and the PagingWatch type.
                if(Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch() != null)
                {

                    switch (radioGroup_led.getCheckedRadioButtonId()) {
                        case R.id.rbNotificationLedOff:
                            Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch().setLEDStatus(0);
                            break;
                        case R.id.rbNotificationLedSlow:
                            Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch().setLEDStatus(1);
                            break;
                        case R.id.rbNotificationLedFast:
                            Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch().setLEDStatus(2);
                            break;
                    }

                    switch (radioGroup_buzz.getCheckedRadioButtonId()) {
                        case R.id.rbNotificationBuzzOff:
                            Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch().setBuzzerStatus(0);
                            break;
                        case R.id.rbNotificationBuzzSlow:
                            Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch().setBuzzerStatus(1);
                            break;
                        case R.id.rbNotificationBuzzFast:
                            Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch().setBuzzerStatus(2);
                            break;
                    }

                    switch (radioGroup_vibration.getCheckedRadioButtonId()) {
                        case R.id.rbNotificationVibrationOff:
                            Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch().setVibrationStatus(0);
                            break;
                        case R.id.rbNotificationVibrationSlow:
                            Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch().setVibrationStatus(1);
                            break;
                        case R.id.rbNotificationVibrationFast:
                            Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch().setVibrationStatus(2);
                            break;
                    }

                    Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch().setDuration(seekBar_notification_duration.getProgress()+1);

                        setNotificationOnDevice(Enumeration.AW85NotificationTypes.PagingWatch.getValue());
                }
            }

            // Persists the whole settings object, including any edits made above, before the
            // reload below replaces the static. Swapping these two steps would drop the edits.
            settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAW85, true);
        }

        // Replaces the shared static with a fresh copy from storage for the current user and the
        // AW85 device id, discarding anything in memory that the save above did not write. The
        // device enum is fully qualified because a different Enumeration class is imported.
        Constants.currentUserAsDeviceSettingsForAW85 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.AW85.getValue());

        // Returns whatever the base class decides for the back press.
        return super.onBackPressed();
    }

    /**
     * Routes a type code to its preference writer, then asks the Watch_SDK service to apply that
     * setting type. The five checks are exclusive, and a code matching none of them skips the
     * preference step but still starts the service.
     */
    private void setNotificationOnDevice(final int notificationType)
    {
        if(notificationType == Enumeration.AW85NotificationTypes.UnreadMessages.getValue())
        {
            Utilities.setUnreadMsgSettingsInPreferences(activity);
        }
        else if(notificationType == Enumeration.AW85NotificationTypes.UnreadEmail.getValue())
        {
            Utilities.setUnreadMailSettingsInPreferences(activity);
        }
        else if(notificationType == Enumeration.AW85NotificationTypes.IncommingCall.getValue())
        {
            Utilities.setAlertCallSettingsInPreferences(activity);
        }
        else if(notificationType == Enumeration.AW85NotificationTypes.LinkLoss.getValue())
        {
            Utilities.setLinkLossSettingsInPreferences(activity);
        }
        else if(notificationType == Enumeration.AW85NotificationTypes.PagingWatch.getValue())
        {
            Utilities.setPagingSettingsInPreferences(activity);
        }

        // The start is queued rather than run inline. With a zero delay it runs once the handler's
        // looper reaches it, which, when called on that same thread, is after onBackPressed has
        // finished saving and reloading the static settings.
        mHandler.postDelayed( new Runnable() {
            @Override
            public void run()
            {
                // Explicit intent to the Watch_SDK service: the boolean extra marks a settings
                // request, and the int extra carries the notification type code.
                Intent intent = new Intent(activity, Watch_SDK.class);
                intent.putExtra("Analog_Watch_Setting", true);
                intent.putExtra("Analog_Watch_Setting_Type", notificationType);
                activity.startService(intent);
            }
        }, 0 );
    }

    /**
     * View references are filled in initViews and stay null until then, so loadData and
     * onBackPressed must not run earlier.
     */
    private HMTextView textView_notificaton_header = null;

    /**
     * Groups whose checked ids onBackPressed turns into 0/1/2 codes.
     */
    private RadioGroup radioGroup_led = null;
    private RadioGroup radioGroup_buzz = null;
    private RadioGroup radioGroup_vibration = null;

    /**
     * Wired in addListeners. loadData sets it GONE whenever a bundle is present.
     */
    private HMButton button_default_applications = null;

    /**
     * Individual buttons that loadData checks to show stored codes. Checking one inside its
     * RadioGroup unchecks its siblings, so only the last call per group counts.
     */
    private HMRadioButton radioButton_led_off = null;
    private HMRadioButton radioButton_led_slow = null;
    private HMRadioButton radioButton_led_fast = null;
    private HMRadioButton radioButton_buzz_off = null;
    private HMRadioButton radioButton_buzz_slow = null;
    private HMRadioButton radioButton_buzz_fast = null;
    private HMRadioButton radioButton_vibration_off = null;
    private HMRadioButton radioButton_vibration_slow = null;
    private HMRadioButton radioButton_vibration_fast = null;

    /**
     * Its progress equals duration minus one; loadData and onBackPressed convert in opposite
     * directions.
     */
    private SeekBar seekBar_notification_duration = null;

    /**
     * Needs initVariables (for activity) and initViews (for the button) to have run first.
     */
    @Override
    public void addListeners()
    {
        activity.ivToolbarBack.setOnClickListener(this);
        button_default_applications.setOnClickListener(this);
    }

    /**
     * Fills the controls for the kind named by the header. It returns early once a stored
     * sub-object is shown and otherwise falls through to the defaults at the end.
     */
    @Override
    public void loadData()
    {
        // Without a bundle, the header keeps its layout text and the matching below runs against
        // that.
        if(bndArg != null)
        {
            // The "type" string must be non-null, because the equals call below dereferences it.
            textView_notificaton_header.setText(bndArg.getString("type"));

            if(bndArg.getString("type").equals(getString(R.string.aw85_device_notification_unreadmessage)))
            {
                button_default_applications.setVisibility(View.GONE);
            }
            else
            {
                button_default_applications.setVisibility(View.GONE);
            }
        }

        // Uses the same header-to-resource comparison as onBackPressed, so a kind that is loaded
        // here maps to the same sub-object when saved.
        if(textView_notificaton_header.getText().equals(getString(R.string.aw85_device_notification_unreadmessage)))
        {
            if(Constants.currentUserAsDeviceSettingsForAW85 != null)
            {
                if(Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages() != null)
                {
                    // Code 0 checks off, 1 checks slow and any other value checks fast. For
                    // example, a stored 7 shows as fast and is saved back as 2.
                    if (Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages().getLEDStatus() == 0)
                        radioButton_led_off.setChecked(true);
                    else if (Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages().getLEDStatus() == 1)
                        radioButton_led_slow.setChecked(true);
                    else
                        radioButton_led_fast.setChecked(true);

                    if (Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages().getBuzzerStatus() == 0)
                        radioButton_buzz_off.setChecked(true);
                    else if (Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages().getBuzzerStatus() == 1)
                        radioButton_buzz_slow.setChecked(true);
                    else
                        radioButton_buzz_fast.setChecked(true);

                    if (Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages().getVibrationStatus() == 0)
                        radioButton_vibration_off.setChecked(true);
                    else if (Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages().getVibrationStatus() == 1)
                        radioButton_vibration_slow.setChecked(true);
                    else
                        radioButton_vibration_fast.setChecked(true);

                    // Inverse of the plus one in onBackPressed: a stored duration 5 shows progress
                    // 4. A stored 0 gives -1, which SeekBar clamps to its minimum.
                    seekBar_notification_duration.setProgress(Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages().getDuration() - 1);
                    // Returning here skips the default values set at the end of the method.
                    return;
                }


            }
        }
        else if (textView_notificaton_header.getText().equals(getString(R.string.aw85_device_notification_unreademail)))
        {
            // Same mapping as above for the getUnreadEmail sub-object.
            if(Constants.currentUserAsDeviceSettingsForAW85 != null)
            {
                if(Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail() != null)
                {
                    if(Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail().getLEDStatus() == 0)
                        radioButton_led_off.setChecked(true);
                    else if(Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail().getLEDStatus() == 1)
                        radioButton_led_slow.setChecked(true);
                    else
                        radioButton_led_fast.setChecked(true);

                    if(Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail().getBuzzerStatus() == 0)
                        radioButton_buzz_off.setChecked(true);
                    else if(Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail().getBuzzerStatus() == 1)
                        radioButton_buzz_slow.setChecked(true);
                    else
                        radioButton_buzz_fast.setChecked(true);

                    if(Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail().getVibrationStatus() == 0)
                        radioButton_vibration_off.setChecked(true);
                    else if(Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail().getVibrationStatus() == 1)
                        radioButton_vibration_slow.setChecked(true);
                    else
                        radioButton_vibration_fast.setChecked(true);

                    seekBar_notification_duration.setProgress(Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail().getDuration() - 1);
                    return;
                }
            }
        }
        else if(textView_notificaton_header.getText().equals(getString(R.string.aw85_device_notification_incomingcall)))
        {
            // Same mapping for the getIncommingCall sub-object.
            if(Constants.currentUserAsDeviceSettingsForAW85 != null)
            {
                if (Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall() != null)
                {
                    if(Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall().getLEDStatus() == 0)
                        radioButton_led_off.setChecked(true);
                    else if(Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall().getLEDStatus() == 1)
                        radioButton_led_slow.setChecked(true);
                    else
                        radioButton_led_fast.setChecked(true);

                    if(Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall().getBuzzerStatus() == 0)
                        radioButton_buzz_off.setChecked(true);
                    else if(Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall().getBuzzerStatus() == 1)
                        radioButton_buzz_slow.setChecked(true);
                    else
                        radioButton_buzz_fast.setChecked(true);

                    if(Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall().getVibrationStatus() == 0)
                        radioButton_vibration_off.setChecked(true);
                    else if(Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall().getVibrationStatus() == 1)
                        radioButton_vibration_slow.setChecked(true);
                    else
                        radioButton_vibration_fast.setChecked(true);

                    seekBar_notification_duration.setProgress(Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall().getDuration() - 1);
                    return;
                }
            }
        }
        else if(textView_notificaton_header.getText().equals(getString(R.string.aw85_device_notification_linkloss)))
        {
            // Same mapping for the getLinkLoss sub-object.
            if(Constants.currentUserAsDeviceSettingsForAW85 != null)
            {
                if (Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss() != null)
                {
                    if(Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss().getLEDStatus() == 0)
                        radioButton_led_off.setChecked(true);
                    else if(Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss().getLEDStatus() == 1)
                        radioButton_led_slow.setChecked(true);
                    else
                        radioButton_led_fast.setChecked(true);

                    if(Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss().getBuzzerStatus() == 0)
                        radioButton_buzz_off.setChecked(true);
                    else if(Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss().getBuzzerStatus() == 1)
                        radioButton_buzz_slow.setChecked(true);
                    else
                        radioButton_buzz_fast.setChecked(true);

                    if(Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss().getVibrationStatus() == 0)
                        radioButton_vibration_off.setChecked(true);
                    else if(Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss().getVibrationStatus() == 1)
                        radioButton_vibration_slow.setChecked(true);
                    else
                        radioButton_vibration_fast.setChecked(true);

                    seekBar_notification_duration.setProgress(Constants.currentUserAsDeviceSettingsForAW85.getLinkLoss().getDuration() - 1);
                    return;
                }
            }
        }
        else if(textView_notificaton_header.getText().equals(getString(R.string.aw85_device_notification_pagingwatch)))
        {
            // Same mapping for the getPagingWatch sub-object.
            if(Constants.currentUserAsDeviceSettingsForAW85 != null)
            {
                if (Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch() != null)
                {
                    if(Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch().getLEDStatus() == 0)
                        radioButton_led_off.setChecked(true);
                    else if(Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch().getLEDStatus() == 1)
                        radioButton_led_slow.setChecked(true);
                    else
                        radioButton_led_fast.setChecked(true);

                    if(Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch().getBuzzerStatus() == 0)
                        radioButton_buzz_off.setChecked(true);
                    else if(Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch().getBuzzerStatus() == 1)
                        radioButton_buzz_slow.setChecked(true);
                    else
                        radioButton_buzz_fast.setChecked(true);

                    if(Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch().getVibrationStatus() == 0)
                        radioButton_vibration_off.setChecked(true);
                    else if(Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch().getVibrationStatus() == 1)
                        radioButton_vibration_slow.setChecked(true);
                    else
                        radioButton_vibration_fast.setChecked(true);

                    seekBar_notification_duration.setProgress(Constants.currentUserAsDeviceSettingsForAW85.getPagingWatch().getDuration() - 1);
                    return;
                }
            }
        }
        else
        {
            // Unknown notification type: leave the controls untouched
            return;
        }

        // Reached when the header names a known kind but the shared settings or its sub-object is
        // null. It checks slow for all three patterns.
        radioButton_led_slow.setChecked(true);
        radioButton_buzz_slow.setChecked(true);
        radioButton_vibration_slow.setChecked(true);

        // Progress 4 becomes duration 5 once onBackPressed saves it.
        seekBar_notification_duration.setProgress(4);
    }

    /**
     * Binds the view fields by id and casts them to the custom widget types. The layout must
     * declare these types, or the casts throw ClassCastException.
     */
    @Override
    public void initViews(View view)
    {
        textView_notificaton_header = (HMTextView) view.findViewById(R.id.tvNotificationHeader);

        radioGroup_led = (RadioGroup) view.findViewById(R.id.rgNotificationLed);
        radioGroup_buzz = (RadioGroup) view.findViewById(R.id.rgNotificationBuzz);
        radioGroup_vibration = (RadioGroup) view.findViewById(R.id.rgNotificationVibration);

        button_default_applications = (HMButton)view.findViewById(R.id.btnDefaultApplications);

        radioButton_led_off = (HMRadioButton) view.findViewById(R.id.rbNotificationLedOff);
        radioButton_led_slow = (HMRadioButton) view.findViewById(R.id.rbNotificationLedSlow);
        radioButton_led_fast = (HMRadioButton) view.findViewById(R.id.rbNotificationLedFast);
        radioButton_buzz_off = (HMRadioButton) view.findViewById(R.id.rbNotificationBuzzOff);
        radioButton_buzz_slow = (HMRadioButton) view.findViewById(R.id.rbNotificationBuzzSlow);
        radioButton_buzz_fast = (HMRadioButton) view.findViewById(R.id.rbNotificationBuzzFast);
        radioButton_vibration_off = (HMRadioButton) view.findViewById(R.id.rbNotificationVibrationOff);
        radioButton_vibration_slow = (HMRadioButton) view.findViewById(R.id.rbNotificationVibrationSlow);
        radioButton_vibration_fast = (HMRadioButton) view.findViewById(R.id.rbNotificationVibrationFast);

        seekBar_notification_duration = (SeekBar) view.findViewById(R.id.skNotificationDuration);
    }
}
