/*
 * Runs a three-reading blood pressure averaging session. Each time a blood pressure device
 * disconnects (or an ECG event names BM93 or BM96), it loads the newest automatic reading from the
 * database and puts it in slot one, two or three. insertCounter (0 to 3) is the session state
 * shared by setMeasurement, onBackPressed and the timers. After the first and second readings, a
 * one-minute countdown runs, then a two-minute window that ends the screen with a dialog if it
 * expires. After the third reading, whole-number averages are shown and the three records are tied
 * to one average id in the database.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.BM75DeviceConnected;
import com.obbetia.connect.healthmanager.core.events.BM75DeviceDisconnected;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.BPMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.SplashActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.obbetia.connect.resourcelibrary.notification.NotificationHandler;
import com.dalnenor.bleapi.events.BloodPressureDeviceConnected;
import com.dalnenor.bleapi.events.BloodPressureDeviceDisconnected;
import com.dalnenor.bleapi.events.ECGDeviceDisconnected;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OverviewBloodPressureAverageMeasurementFragment extends HMBaseViewBindingFragment {

    /**
     * Used as the log tag and as the name passed to activity.isCurrentFragment, so the dialog and
     * back handling act only while this fragment is on top.
     */
    public static final String TAG = OverviewBloodPressureAverageMeasurementFragment.class.getSimpleName();
    private Logger log = LoggerFactory.getLogger(OverviewBloodPressureAverageMeasurementFragment.class);
    /**
     * isInBackGround is true between onPause and onResume, and a finished countdown uses it to
     * decide whether to post a system notification. isBackPress becomes true once the user has
     * confirmed leaving, or the time-exceed dialog has been acknowledged, so the next back press
     * is no longer blocked.
     */
    private boolean isInBackGround, isBackPress;
    private DashboardActivity activity;
    private AlertDialog.Builder alertDialogBuilderAverage;
    private AlertDialog.Builder alertDialogBuilderTimeExceed;
    /**
     * countDownTimer1 is the one-minute countdown and countDownTimer2 is the two-minute window it
     * starts; both are cancelled whenever a newer reading arrives, on leaving and in onDestroy.
     */
    private CountDownTimer countDownTimer1, countDownTimer2;
    /**
     * Database ids of the three accepted readings; they are written together as one average group
     * once the third arrives.
     */
    private int firstMeasurementId = 0, secondMeasurementId = 0, thirdMeasurementId = 0;
    /**
     * Timestamps in milliseconds of the first and second readings; a later reading is accepted
     * only if it is strictly newer, so refetching the same latest record does not fill two slots.
     */
    private long firstMeasurementTime, secondMeasurementTime;
    /**
     * Number of readings accepted so far: 0 means idle, 1 or 2 means a session is in progress, and
     * 3 means the averages have been computed.
     */
    private int insertCounter;
    /**
     * millIsInFuture is the one-minute base period (60000 ms), doubled for the two-minute window
     * and for the query time bounds; resumePauseMills is the one-second tick interval.
     */
    private long millIsInFuture, resumePauseMills;
    private BlutDruckDataHelper blutDruckDataHelper;
    private HMTextView lblTimer, lblCounterDown, lblBpMeasurementSys1, lblBpMeasurementDia1, lblBpMeasurementPulse1, lblBpMeasurementSys2, lblBpMeasurementDia2, lblBpMeasurementPulse2, lblBpMeasurementSys3, lblBpMeasurementDia3, lblBpMeasurementPulse3, lblBpMeasurementAverageSys, lblBpMeasurementAverageDia, lblBpMeasurementAveragePulse, tvMeasurement1, tvMeasurement2, tvMeasurement3;
    private View view1;
    private LinearLayout llBpAverages;
    private HMSharedPreferences prefLastDeviceConnectivity;
    private Handler handler;
    private FetchDataAsync fetchDataAsync;

    public OverviewBloodPressureAverageMeasurementFragment() {
    }

    /**
     * Stores the activity and clears both flags on a new instance; initVariables later replaces
     * the activity with getActivity().
     */
    public static OverviewBloodPressureAverageMeasurementFragment getInstance(DashboardActivity activity) {

        OverviewBloodPressureAverageMeasurementFragment overviewBloodPressureAverageMeasurementFragment = new OverviewBloodPressureAverageMeasurementFragment();
        overviewBloodPressureAverageMeasurementFragment.activity = activity;
        overviewBloodPressureAverageMeasurementFragment.isInBackGround = false;
        overviewBloodPressureAverageMeasurementFragment.isBackPress = false;
        return overviewBloodPressureAverageMeasurementFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.frg_bloodpressure_measurement_average, container, false);
    }

    @Override
    public void initVariables() {

        // Each session counter and timer field is reset here, so a fresh view always starts at the
        // first slot with no running countdown.
        activity = (DashboardActivity) getActivity();
        millIsInFuture = 60000L;
        resumePauseMills = 1000;
        insertCounter = 0;
        secondMeasurementTime = 0;
        firstMeasurementTime = 0;
        countDownTimer1 = null;
        countDownTimer2 = null;
        blutDruckDataHelper = new BlutDruckDataHelper(activity);
        alertDialogBuilderTimeExceed = new AlertDialog.Builder(activity);
        alertDialogBuilderAverage = new AlertDialog.Builder(activity);
        prefLastDeviceConnectivity = new HMSharedPreferences(activity, "ConnectionPreferences");
        handler = new Handler();
    }

    @Override
    public void initViews(View view) {

        lblTimer = (HMTextView) view.findViewById(R.id.lblTimer);
        view1 = view.findViewById(R.id.view1);
        llBpAverages = (LinearLayout) view.findViewById(R.id.llBpAverages);
        lblCounterDown = (HMTextView) view.findViewById(R.id.lblCounterDown);
        lblBpMeasurementSys1 = (HMTextView) view.findViewById(R.id.lblBpMeasurementSys1);
        lblBpMeasurementSys2 = (HMTextView) view.findViewById(R.id.lblBpMeasurementSys2);
        lblBpMeasurementSys3 = (HMTextView) view.findViewById(R.id.lblBpMeasurementSys3);
        lblBpMeasurementDia1 = (HMTextView) view.findViewById(R.id.lblBpMeasurementDia1);
        lblBpMeasurementDia2 = (HMTextView) view.findViewById(R.id.lblBpMeasurementDia2);
        lblBpMeasurementDia3 = (HMTextView) view.findViewById(R.id.lblBpMeasurementDia3);
        lblBpMeasurementPulse1 = (HMTextView) view.findViewById(R.id.lblBpMeasurementPulse1);
        lblBpMeasurementPulse2 = (HMTextView) view.findViewById(R.id.lblBpMeasurementPulse2);
        lblBpMeasurementPulse3 = (HMTextView) view.findViewById(R.id.lblBpMeasurementPulse3);
        lblBpMeasurementAverageSys = (HMTextView) view.findViewById(R.id.lblBpMeasurementAverageSys);
        lblBpMeasurementAverageDia = (HMTextView) view.findViewById(R.id.lblBpMeasurementAverageDia);
        lblBpMeasurementAveragePulse = (HMTextView) view.findViewById(R.id.lblBpMeasurementAveragePulse);
        tvMeasurement1 = (HMTextView) view.findViewById(R.id.tvMeasurement1);
        tvMeasurement2 = (HMTextView) view.findViewById(R.id.tvMeasurement2);
        tvMeasurement3 = (HMTextView) view.findViewById(R.id.tvMeasurement3);
    }

    @Override
    public boolean onBackPressed() {

        // The confirm dialog appears only while one or two readings have been accepted and the
        // user has not yet confirmed. With 0 or 3 readings, nothing is shown.
        if (!isBackPress && (insertCounter > 0 && insertCounter <= 2)) {

            alertDialogBuilderAverage.setTitle(R.string.Alert_Header);
            alertDialogBuilderAverage.setMessage(R.string.OverviewBloodPressure_lbl_CancelProcess
                    ).setCancelable(false).setPositiveButton(R.string.Common_btn_Yes, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {

                    // Setting the flag before calling activity.onBackPressed makes the repeated
                    // call to this method return true instead of showing the dialog again. The
                    // timers are cancelled so they cannot raise the time-exceed dialog after
                    // leaving.
                    isBackPress = true;
                    if (countDownTimer1 != null) {

                        countDownTimer1.cancel();
                    }
                    if (countDownTimer2 != null) {

                        countDownTimer2.cancel();
                    }
                    activity.onBackPressed();
                }
            }).setNegativeButton(R.string.Common_btn_No, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {

                    alertDialogBuilderAverage.create().dismiss();
                }
            });
            alertDialogBuilderAverage.create().show();
        }

        // Returns true when the user has confirmed leaving or no session is in progress (counter 0
        // or 3), and false while one or two readings are held. For example, insertCounter 2 with
        // isBackPress false gives false.
        return isBackPress || !(insertCounter >= 1 && insertCounter <= 2);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void postInitViews() {

        lblTimer.setText(getResources().getString(R.string.OverviewBloodPressure_lbl_Timer1));
        activity.ivToolbarInfo.setVisibility(View.GONE);
        tvMeasurement1.setText(getResources().getString(R.string.Overview_lbl_Measurement) + " 1");
        tvMeasurement2.setText(getResources().getString(R.string.Overview_lbl_Measurement) + " 2");
        tvMeasurement3.setText(getResources().getString(R.string.Overview_lbl_Measurement) + " 3");
        lblCounterDown.setVisibility(View.INVISIBLE);

        // On Android 12 (S) and later, Bluetooth use depends on the nearby-devices permission,
        // which is requested when missing. On older versions the adapter is checked directly, and
        // the system enable prompt is launched with request code 1012 when the adapter is absent
        // or off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            if (isNearByDeviceStatus()) {

                log.debug(TAG, "postInitViews:  " + "showBluetoothAlertDialog isNearByDeviceStatus on");
                if (isEnableBluetoothPermission()) {

                    log.debug(TAG, "postInitViews:  " + "showBluetoothAlertDialog isEnableBluetoothPermission check status");
                }
            } else {

                log.debug(TAG, "postInitViews:  " + "showBluetoothAlertDialog isNearByDeviceStatus ask permission");
                nearByDeviceRequestPermission();
            }
        } else {

            BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {

                // The shared flag is raised before the enable prompt opens, so other code reading
                // Constants.isBluetoothOpenedRecently can see the prompt was just shown.
                Constants.isBluetoothOpenedRecently = true;
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1012);
            }
        }
    }

    private void checkNotificationPermission() {

        // Only warns; it does not request the permission. It runs on every onResume, so the dialog
        // comes back each time the screen returns while notifications stay disabled.
        if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.Alert_Header));
            builder.setMessage(getResources().getString(R.string.permissionDenied_message_Notification));
            builder.setPositiveButton(getResources().getString(R.string.Common_btn_Ok), null);

            AlertDialog dialog = builder.create();
            show(TAG, dialog);
            // The button is looked up after show(TAG, dialog), because AlertDialog creates its
            // buttons only when the dialog is shown.
            Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            btn.setTextColor(getResources().getColor(R.color.tabnavi_highlighted_O));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isInBackGround = true;
        // Registration is paired with onResume, so device events reach the @Subscribe methods only
        // while this fragment is resumed.
        BleApi.unRegisterForNotifications(this);
    }

    @Override
    public void addListeners() {

        activity.ivToolbarBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // ivToolbarBack belongs to the activity, so the current-fragment check stops this listener
        // from acting when another fragment is on top.
        if (v.getId() == R.id.ivToolbarBack && activity.isCurrentFragment(TAG)) {
            activity.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the pending fetch and both countdowns so none of their callbacks reach this
        // fragment's views after it is destroyed.
        destroyAsync(fetchDataAsync);

        if (countDownTimer1 != null) {

            countDownTimer1.cancel();
        }
        if (countDownTimer2 != null) {

            countDownTimer2.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isInBackGround = false;
        BleApi.registerForNotifications(this);
        checkNotificationPermission();
    }

    /**
     * Connect events are only logged; readings are fetched on disconnect, after the device has
     * finished its transfer.
     */
    @Subscribe
    public void onBm85DeviceConnected(BloodPressureDeviceConnected bmi85DeviceConnected) {

        App.debug(TAG, "BPDevice Connect");
    }

    @Subscribe
    public void onBm75DeviceConnected(BM75DeviceConnected bmi75DeviceConnected) {

        App.debug(TAG, "BPDevice Connect");
    }

    @Subscribe
    public void onBm85DataTransferFinish(BloodPressureDeviceDisconnected bmi85DeviceDisconnected) {

        App.debug(TAG, "BPDevice disconnect");
        setDeviceConnectedRefreshView();
    }

    @Subscribe
    public void onBm75DeviceDisconnected(BM75DeviceDisconnected bmi75DeviceDisconnected) {

        App.debug(TAG, "BPDevice disconnect");
        setDeviceConnectedRefreshView();

    }

    /**
     * The fetch and status refresh are moved onto the UI thread because bus events may arrive on
     * another thread. Nothing happens while no activity is set.
     */
    private void setDeviceConnectedRefreshView() {

        if (activity != null) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    fetchData();
                    if (prefLastDeviceConnectivity != null) {
                        setConnectionStatus();
                    }
                }
            });
        }
    }

    private void setConnectionStatus() {

        // The last connection time is shown only when a BP device name and MAC are both stored and
        // the saved status is connected.
        if (!TextUtils.isEmpty(prefLastDeviceConnectivity.getString("LastConnectedDeviceNameBP")) &&
                !TextUtils.isEmpty(prefLastDeviceConnectivity.getString("LastConnectedDeviceMacBP")) &&
                prefLastDeviceConnectivity.getBoolean("ConnectionStatusBP")) {

            setConnectionStatusTime(prefLastDeviceConnectivity.getLong("LastConnectionTimeStampBP"));
        }
    }

    /**
     * Loads in the background the newest automatic, non-deleted reading of the current user.
     * onPostExecute then hands it to setMeasurement on the UI thread, with null when there is
     * none.
     */
    private class FetchDataAsync extends AsyncTask<Void, Void, BPMeasurement> {

        @Override
        protected BPMeasurement doInBackground(Void... params) {

            // The query's upper bound is the time from App.clearCalendarSeconds plus two minutes.
            // If that time is 10:15:00, readings stamped up to 10:17:00 qualify, which tolerates a
            // device clock running slightly ahead.
            ArrayList<BPMeasurements> bpMeasurementses = blutDruckDataHelper.getBlutDruckData("UserId = " + Constants.USER_ID + " and ifnull(IsDeleted,0) = 0 and IsAddedManually = 0 and datetime('" + getDate((App.clearCalendarSeconds(Calendar.getInstance()).getTimeInMillis()) + (millIsInFuture * 2L)) + "') >= datetime(MeasurementTime)", 1);
            if (bpMeasurementses != null && bpMeasurementses.size() > 0) {

                return new BPMeasurement(bpMeasurementses.get(0));
            }
            return null;
        }

        @Override
        protected void onPostExecute(BPMeasurement bpMeasurement) {
            super.onPostExecute(bpMeasurement);
            setMeasurement(bpMeasurement, true);
        }
    }

    /**
     * The previous task goes to destroyAsync before it is replaced. THREAD_POOL_EXECUTOR runs the
     * new task in parallel rather than queuing it behind other AsyncTasks.
     */
    private void fetchData() {

        destroyAsync(fetchDataAsync);
        fetchDataAsync = new FetchDataAsync();
        fetchDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private String getDate(long milliSeconds) {


        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        // Produces the text form compared through SQLite datetime() in the query, so the pattern
        // must stay one that datetime() parses.
        return Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(calendar.getTime());
    }

    /**
     * Fills the next free slot from a fetched reading. A reading counts only if its time is no
     * more than two minutes before the App.clearCalendarSeconds time: with that time at 10:15:00,
     * anything from 10:13:00 on is accepted. A null reading resets all nine value labels to "-".
     * An older reading while one or two slots are filled raises the time-exceed dialog instead.
     */
    private void setMeasurement(BPMeasurement bpMeasurement, boolean shouldRecallTimer) {

        try {

            hideSoftKeyboard();
            // Together with the query bound, the accepted window for a reference time of 10:15:00
            // is 10:13:00 to 10:17:00.
            if (bpMeasurement == null) {

                lblBpMeasurementSys1.setText("-");
                lblBpMeasurementSys2.setText("-");
                lblBpMeasurementSys3.setText("-");
                lblBpMeasurementDia1.setText("-");
                lblBpMeasurementDia2.setText("-");
                lblBpMeasurementDia3.setText("-");
                lblBpMeasurementPulse1.setText("-");
                lblBpMeasurementPulse2.setText("-");
                lblBpMeasurementPulse3.setText("-");
            } else if (bpMeasurement.getDateMeasurementTime().getTime() >= App.clearCalendarSeconds(Calendar.getInstance()).getTimeInMillis() - (millIsInFuture * 2L)) {

                // Measurement at Interval 1
                if (insertCounter == 0) {

                    // The first reading starts the one-minute countdown; no timer is running at
                    // counter 0, so none is cancelled here.
                    setLblTimer(shouldRecallTimer);
                    firstMeasurementId = bpMeasurement.getMeasurementID();
                    firstMeasurementTime = bpMeasurement.getDateMeasurementTime().getTime();
                    lblBpMeasurementSys1.setText(String.valueOf(bpMeasurement.getSystolic()));
                    lblBpMeasurementDia1.setText(String.valueOf(bpMeasurement.getDiastolic()));
                    lblBpMeasurementPulse1.setText(String.valueOf(bpMeasurement.getPulse()));
                    insertCounter++;
                    destroyAsync(fetchDataAsync);
                }
                // Measurement at Interval 2
                else if (insertCounter == 1) {

                    secondMeasurementTime = bpMeasurement.getDateMeasurementTime().getTime();
                    // A reading with the same or an older timestamp than the first is ignored, so
                    // a repeated fetch of the same record leaves the counter at 1.
                    if (secondMeasurementTime > firstMeasurementTime) {

                        secondMeasurementId = bpMeasurement.getMeasurementID();
                        // Both timers are cancelled before setLblTimer starts a new one-minute
                        // countdown, so a new timer never runs alongside an old one. timer()
                        // overwrites countDownTimer1 without cancelling it.
                        if (countDownTimer1 != null) {

                            countDownTimer1.cancel();
                        }
                        if (countDownTimer2 != null) {

                            countDownTimer2.cancel();
                        }
                        setLblTimer(shouldRecallTimer);
                        lblBpMeasurementSys2.setText(String.valueOf(bpMeasurement.getSystolic()));
                        lblBpMeasurementDia2.setText(String.valueOf(bpMeasurement.getDiastolic()));
                        lblBpMeasurementPulse2.setText(String.valueOf(bpMeasurement.getPulse()));
                        insertCounter++;
                        destroyAsync(fetchDataAsync);
                    }
                }
                // Measurement at Interval 3
                else if (insertCounter == 2) {

                    if (bpMeasurement.getDateMeasurementTime().getTime() > secondMeasurementTime) {
                        // The average row and its divider become visible only on the third
                        // accepted reading.
                        llBpAverages.setVisibility(View.VISIBLE);
                        view1.setVisibility(View.VISIBLE);
                        thirdMeasurementId = bpMeasurement.getMeasurementID();
                        lblBpMeasurementSys3.setText(String.valueOf(bpMeasurement.getSystolic()));
                        lblBpMeasurementDia3.setText(String.valueOf(bpMeasurement.getDiastolic()));
                        lblBpMeasurementPulse3.setText(String.valueOf(bpMeasurement.getPulse()));
                        if (countDownTimer1 != null) {

                            countDownTimer1.cancel();
                        }
                        if (countDownTimer2 != null) {

                            countDownTimer2.cancel();
                        }
                        lblTimer.setText(getResources().getString(R.string.OverviewBloodPressure_lbl_Timer3));
                        lblCounterDown.setVisibility(View.INVISIBLE);
                        // The averages read the slot labels just filled, so the three value labels
                        // for each kind must hold plain integers at this point.
                        lblBpMeasurementAverageSys.setText(sysAverage());
                        lblBpMeasurementAverageDia.setText(diaAverage());
                        lblBpMeasurementAveragePulse.setText(pulseAverage());
                        insertCounter++;
                        destroyAsync(fetchDataAsync);
                        // The write runs one second later on the UI-thread handler. The average id
                        // joins the app type and version, the device id, the literal "BPA" and a
                        // record number derived from the first measurement id. History is managed
                        // for all three readings only when the update reports at least one changed
                        // row.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //update Average BloodPressure in database
                                String bpAverageId = String.format("%s%s%s%s", Constants.APP_TYPE_AND_VERSION, Constants.APP_DEVICE_ID, "BPA", Utilities.getRecordNumber(firstMeasurementId, 0));
                                if (blutDruckDataHelper.updateBPAverageIdForMeasurement(bpAverageId, firstMeasurementId, secondMeasurementId, thirdMeasurementId) > 0) {
                                    blutDruckDataHelper.manageHistory(firstMeasurementId);
                                    blutDruckDataHelper.manageHistory(secondMeasurementId);
                                    blutDruckDataHelper.manageHistory(thirdMeasurementId);
                                }
                            }
                        }, 1000);
                    }
                }
            } else if (insertCounter == 1 || insertCounter == 2) {
                // The builder field is cleared after the call, so timeExceed shows its dialog at
                // most once until initVariables creates a new builder.
                timeExceed();
                if (alertDialogBuilderTimeExceed != null) {
                    alertDialogBuilderTimeExceed = null;
                }
            }
        } catch (NullPointerException | ParseException ex) {

            // ParseException is the checked exception thrown by a call in the try block. Both
            // exception kinds are only logged, leaving the labels and counter as they were.
            App.error(TAG, "setMeasurement", ex);
            log.error(TAG + "_" + "setMeasurement", ex);
        }
    }

    /**
     * Time Out Dialog after 2min
     */
    private void timeExceed() {

        // A null builder means the dialog has already been raised once and is skipped. The dialog
        // is also skipped when another fragment is on top, and in that case the caller still
        // clears the field.
        if (alertDialogBuilderTimeExceed != null) {

            if (activity.isCurrentFragment(TAG)) {

                alertDialogBuilderTimeExceed = new AlertDialog.Builder(activity);
                alertDialogBuilderTimeExceed.setTitle(R.string.Alert_Header);
                alertDialogBuilderTimeExceed.setMessage(R.string.OverviewBloodPressure_lbl_LimitExceed).setCancelable(false).setPositiveButton(R.string.Common_btn_Ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // Acknowledging sets isBackPress first, so onBackPressed lets the activity
                        // leave instead of asking for confirmation.
                        isBackPress = true;
                        activity.onBackPressed();
                    }
                });
                alertDialogBuilderTimeExceed.create().show();
            }
        }
    }

    /**
     * This is the method to calculate Systolic average
     *
     * @return string
     */
    private String sysAverage() {

        // Integer division truncates toward zero: labels 120, 125 and 131 give 376 / 3 = 125. A
        // label that is not an integer makes parseInt throw NumberFormatException, which
        // setMeasurement does not catch.
        return String.valueOf((Integer.parseInt(lblBpMeasurementSys1.getValue()) + Integer.parseInt(lblBpMeasurementSys2.getValue()) + Integer.parseInt(lblBpMeasurementSys3.getValue())) / 3);
    }

    /**
     * This is the method to calculate Diastolic average
     *
     * @return string
     */
    private String diaAverage() {

        // Same truncating integer average as the systolic value, e.g. 80 + 82 + 85 = 247 / 3 = 82.
        return String.valueOf((Integer.parseInt(lblBpMeasurementDia1.getValue()) + Integer.parseInt(lblBpMeasurementDia2.getValue()) + Integer.parseInt(lblBpMeasurementDia3.getValue())) / 3);
    }

    /**
     * This is the method to calculate Pulse Rate average
     *
     * @return string
     */
    private String pulseAverage() {

        // Same truncating integer average, e.g. 70 + 71 + 71 = 212 / 3 = 70.
        return String.valueOf((Integer.parseInt(lblBpMeasurementPulse1.getValue()) + Integer.parseInt(lblBpMeasurementPulse2.getValue()) + Integer.parseInt(lblBpMeasurementPulse3.getValue())) / 3);
    }

    /**
     * This is the method to set label of Timer and counterDown timer
     *
     * @param shouldRecallTimer boolean
     */
    private void setLblTimer(boolean shouldRecallTimer) {

        // With true, the one-minute countdown starts. With false, the label jumps straight to the
        // minute-passed text and message that timer's onFinish shows.
        lblTimer.setText(getResources().getString(R.string.OverviewBloodPressure_lbl_Timer4));
        lblCounterDown.setVisibility(View.VISIBLE);
        if (shouldRecallTimer) {

            timer();
        } else {

            lblTimer.setText(getResources().getString(R.string.OverviewBloodPressure_lbl_Timer2));
            lblCounterDown.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.OverViewBPAverage_1MinPassed_TextSize));
            lblCounterDown.setText(getResources().getString(R.string.OverviewBloodPressure_lbl_Notification));
        }
    }

    /**
     * This is the method for CountDownTimer for 1 min
     */
    private void timer() {

        // Counts down 60000 ms in 1000 ms steps. Each tick shows the remaining whole seconds as
        // "mm : ss", e.g. 59000 ms gives "00 : 59".
        countDownTimer1 = new CountDownTimer(millIsInFuture, resumePauseMills) {

            public void onTick(long millisUntilFinished) {

                lblCounterDown.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.OverviewBPAverage_CounterDownTimer_TextSize));
                lblCounterDown.setText(getDurationString((int) (millisUntilFinished / 1000)));
            }

            public void onFinish() {

                // The labels are only updated while an activity is set. The two-minute window and
                // the background notification follow either way.
                if (activity != null) {

                    lblTimer.setText(getResources().getString(R.string.OverviewBloodPressure_lbl_Timer2));
                    lblCounterDown.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.OverViewBPAverage_1MinPassed_TextSize));
                    lblCounterDown.setText(getResources().getString(R.string.OverviewBloodPressure_lbl_Notification));
                }
                timerFor2Min();
                if (isInBackGround) {

                    createNotification(getResources().getString(R.string.OverviewBloodPressure_lbl_Notification));
                }
            }
        }.start();
    }

    /**
     * This is the method for CountDownTimer for 2 min
     */
    private void timerFor2Min() {

        // The ticks do nothing; only the finish matters. It fires two minutes after the one-minute
        // countdown ends, so three minutes after the last accepted reading.
        countDownTimer2 = new CountDownTimer(millIsInFuture * 2L, resumePauseMills) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {

                //Open dialog
                timeExceed();
                // Clearing the builder after the first call stops later timeExceed calls from
                // stacking more dialogs.
                if (alertDialogBuilderTimeExceed != null) {
                    alertDialogBuilderTimeExceed = null;
                }
            }
        }.start();
    }

    /**
     * This is the method to create Notification when time is finished
     *
     * @param message text
     */
    public void createNotification(String message) {


        try {
            // The current time is cast to int, which truncates it. The result serves as the
            // notification id and, as text, as a new channel id, so each call creates its own
            // channel.
            int notificationId = (int) System.currentTimeMillis();
            String channelId = String.valueOf(notificationId);

            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent notificationIntent = new Intent(activity, SplashActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Tapping the notification opens SplashActivity as a launcher entry; FLAG_IMMUTABLE
            // stops the intent from being changed by the receiver.
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_IMMUTABLE);

            // setContentText is called twice, and the later call with message is the text the
            // notification shows.
            Notification.Builder notificationBuilder = new Notification.Builder(activity).setContentText(channelId)
                    .setSmallIcon(R.drawable.ic_launcher_new)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(message)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder.setChannelId(channelId);

            // The notification is built either way but posted only when NotificationHandler
            // reports the permission granted; otherwise the skip is logged.
            if (NotificationHandler.isNotificationPermissionAllowed(activity))
                notificationManager.notify(notificationId, notificationBuilder.build());
            else
                log.info(TAG + " " + "createNotification Notification permission is not allowed");


        } catch (Exception exception) {

            // Any failure while building or posting is logged and swallowed, so the timer's
            // onFinish goes on normally.
            App.error(TAG, "createNotification", exception);
        }
    }

    /**
     * This is the method for duration of CountdownTimer
     *
     * @param duration integer (in seconds)
     */
    private String getDurationString(int duration) {

        // Takes a count of seconds: minutes come from the remainder below an hour, seconds from
        // the remainder below a minute. For example, 125 gives 2 and 5, shown as "02 : 05".
        int minutes = duration % 3600 / 60;
        int seconds = duration % 60;
        return twoDigitString(minutes) + " : " + twoDigitString(seconds);
    }

    /**
     * This is the method to get two digit min/sec
     *
     * @param number integer (in seconds)
     */
    private String twoDigitString(int number) {

        // Pads single digits with a leading zero, e.g. 7 becomes "07", while 0 becomes "00" and 42
        // stays "42".
        if (number == 0) {
            return "00";
        }
        if (number / 10 == 0) {
            return "0" + number;
        }
        return String.valueOf(number);
    }

    @Subscribe
    public void onECGDeviceDisconnected(ECGDeviceDisconnected ecgDeviceDisconnected) {

        String deviceName = ecgDeviceDisconnected.getDeviceName();
        // Only ECG disconnects naming BM93 or BM96 trigger a refresh; other device names are
        // ignored.
        if ("BM93".equals(deviceName) || "BM96".equals(deviceName)) {

            setDeviceConnectedRefreshView();

        }
    }
}
