/*
 * Lets the user pick a time in a text field and sends it to the AW85 watch through the Watch_SDK
 * service. The field holds the time as text in timeFormat, and getFieldTime parses it back both to
 * seed the picker and to build the values sent, so the picker and the sync always read the same
 * field. A sync click starts the service twice on the main looper. The GATT receiver is registered
 * in onResume and removed in onPause, so a disconnect only closes the screen while it is visible.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.aw85;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.controls.TimePickerWithSeconds;
import com.obbetia.connect.healthmanager.core.controls.TimePickerWithSecondsDialog;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.solviria.sdk.oem.Watch_SDK;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * AW85 time synchronisation: the user picks a time and sends it to the watch. The watch service
 * is told to stop its hands first, and two seconds later gets the hour, minute and second. A lost
 * watch connection closes the screen.
 */
public class AW85TimeSyncronizationSettingsFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    public static final String TAG = "AW85TimeSyncronizationSettingsFragment";
    private final Logger log = LoggerFactory.getLogger("aw85_log");
    /**
     * Runs both service starts on the main looper; nothing in this class removes its callbacks, so
     * a pending sync still runs after the screen closes.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * 12-hour pattern with no AM/PM field, shared by loadData and getFieldTime; parsing "12:00:00"
     * gives hour 0.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss", Locale.getDefault());
    private HMBaseViewBindingActivity activity;
    private Bundle bndArgs;
    private EditText etCurrentTime;
    private Button btnSyncronize;

    public static AW85TimeSyncronizationSettingsFragment getInstance(HMBaseViewBindingActivity activity, Bundle bndArgs, boolean hideAnimation) {
        AW85TimeSyncronizationSettingsFragment fragment = new AW85TimeSyncronizationSettingsFragment();
        // Held only until initVariables replaces it with the hosting activity from getActivity.
        fragment.activity = activity;
        fragment.bndArgs = bndArgs;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_aw85_activity_timesyncronization, container, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.etCurrentTime) {
            openTimePicker();
        } else if (id == R.id.btnSyncronize) {
            synchronizeCurrentTimeOnWatch();
        } else if (id == R.id.ivToolbarBack) {
            // Only the fragment on top reacts, so a back tap on the shared toolbar does not pop a
            // screen it does not own.
            if (activity != null && activity.isCurrentFragment(TAG)) {
                activity.onBackPressed();
            }
        }
    }

    /** The field's time, or now when it cannot be read. */
    private Calendar getFieldTime() {
        Calendar c = Calendar.getInstance();
        try {
            // On success the calendar holds that time on the parser's base day, not today; only
            // the time fields are read afterwards.
            c.setTime(timeFormat.parse(etCurrentTime.getText().toString()));
        } catch (ParseException e) {
            log.debug(TAG + " " + e.getMessage());
        }
        return c;
    }

    private void openTimePicker() {
        Calendar c = getFieldTime();
        TimePickerWithSecondsDialog timePicker = new TimePickerWithSecondsDialog(activity, new TimePickerWithSecondsDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePickerWithSeconds view, int hourOfDay, int minute, int seconds) {
                // The picker's hour of day, 0 to 23, goes into the field as it is, e.g. 15, 5, 9
                // becomes "15:05:09".
                etCurrentTime.setText(String.format(Locale.ENGLISH, "%02d:%02d:%02d", hourOfDay, minute, seconds));
            }
        }, c.get(Calendar.HOUR), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), false);
        show(TAG, timePicker);
    }

    private void synchronizeCurrentTimeOnWatch() {
        Calendar c = getFieldTime();
        // Calendar.HOUR runs 0 to 11, so a field of "12:00:00" sends hour 0.
        final int hour = c.get(Calendar.HOUR);
        final int minute = c.get(Calendar.MINUTE);
        final int seconds = c.get(Calendar.SECOND);
        log.debug("AW85 : write current time on device " + hour + ":" + minute + ":" + seconds);
        // Captured once so both runnables start the service with the same context.
        final Context context = activity.getApplicationContext();
        // Posted rather than run at once, so the stop request sits in the looper queue ahead of
        // the sync posted below.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent watchService = new Intent(context, Watch_SDK.class);
                watchService.putExtra("Analog_Watch_Stop", true);
                watchService.putExtra("Analog_Time_Start", false);
                context.startService(watchService);
            }
        });
        // Hour, minute and second were captured above, so editing the field during the 2000 ms
        // delay does not change what is sent.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent watchService = new Intent(context, Watch_SDK.class);
                watchService.putExtra("Analog_Watch_Sync_Analog", true);
                watchService.putExtra("Analog_Hour", hour);
                watchService.putExtra("Analog_Minute", minute);
                watchService.putExtra("Analog_Second", seconds);
                context.startService(watchService);
            }
        }, 2000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // From Android 13 registerReceiver takes an export flag; RECEIVER_EXPORTED lets broadcasts
        // from other apps reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(mGattUpdateReceiver, Utilities.makeGattUpdateIntentFilter(), Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(mGattUpdateReceiver, Utilities.makeGattUpdateIntentFilter());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws, so the two must stay in step.
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.lat.analog.connection.status".equals(intent.getAction())
                    && !intent.getBooleanExtra("Connection_Status", false)) {
                log.debug(TAG + " watch disconnected");
                activity.onBackPressed();
            }
        }
    };

    @Override
    public void initVariables() {
        activity = (HMBaseViewBindingActivity) getActivity();
    }

    @Override
    public void initViews(View view) {
        etCurrentTime = view.findViewById(R.id.etCurrentTime);
        btnSyncronize = view.findViewById(R.id.btnSyncronize);
    }

    @Override
    public void postInitViews() {
        new HMBaseViewBindingActivity.ToolbarBottomMenuControl(activity, TAG, getResources().getString(R.string.Settings_Device_AW85),
                false, false, false, true, false, true, true, "", false, false, "").handleToolbarBottomMenu();
    }

    @Override
    public void addListeners() {
        // The back view belongs to the activity's toolbar; this fragment becomes its listener
        // while it is shown.
        activity.ivToolbarBack.setOnClickListener(this);
        etCurrentTime.setOnClickListener(this);
        btnSyncronize.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // Starts the field at midnight, which timeFormat writes as "12:00:00", so a sync without
        // picking sends 0:0:0.
        etCurrentTime.setText(timeFormat.format(c.getTime()));
    }
}
