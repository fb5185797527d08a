/*
 * Shows the measurements a scale holds that belong to no user, and lets the current user either
 * claim one or erase it from the scale. initVariables sets transfer mode 1 and, if the shared
 * device configuration reports pending entries, polls the scale every 5 s behind a progress dialog
 * until an UnknownMeasurementReceived event rebuilds the list and adapter. Assigning and deleting
 * are event-driven loops: each request sent through BleApi is followed by a MeasurementReceived or
 * UnknownMeasurementDeleted event that runs the next step. Both loops decrement the shared count
 * in Constants.BF800DeviceConfiguration and copy it into the matching BleApi.allScaleList entry.
 * Events are received only between onResume and onPause.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.adapter.UnknownMeasurementListAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.dialogfragment.AssignRemoveUnknownMeasurementDialog;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.ScaleMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.MeasurementReceived;
import com.dalnenor.bleapi.events.ScaleBatteriesLow;
import com.dalnenor.bleapi.events.UnknownMeasurementDeleted;
import com.dalnenor.bleapi.events.UnknownMeasurementReceived;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScaleUnkownMeasurementFragment extends HMBaseViewBindingFragment {

    /**
     * Used as the log tag and also as the key passed to show, dismiss and
     * activity.isCurrentFragment.
     */
    private static final String TAG = "ScaleUnkownMeasurementFragment";
    private final Logger log = LoggerFactory.getLogger(ScaleUnkownMeasurementFragment.class);

    /**
     * Set first by getInstance, then overwritten from getActivity() in initVariables.
     */
    private HMBaseViewBindingActivity activity;
    private Bundle bndArgs;
    private Handler mHandler;
    private RecyclerView rvUnknownMeasurement;

    private RecyclerView.LayoutManager mLayoutManager;
    private BleApi mBleApi = null;

    /**
     * Rows on screen. Replaced on each non-empty UnknownMeasurementReceived event and shrunk in
     * place as entries are assigned or deleted.
     */
    private ArrayList<ScaleMeasurement> unknownMeasurements = null;

    private DeviceCategoryInstrument deviceCategoryInstrument;
    private List<String> sectionList = null;

    /**
     * Raw measurements read from Constants.BF800DeviceConfiguration; formatMeasurement turns them
     * into unknownMeasurements.
     */
    private List<com.obbetia.connect.healthmanager.core.json.ScaleMeasurement> scaleMeasurementList = null;
    /**
     * Pending assign queue, rebuilt in onAssignClicked with the tapped entry. deleteAndAssignNext
     * removes an entry only after the scale echoes back its timestamp.
     */
    private List<ScaleMeasurement> measurementsToAssign = null;
    /**
     * Pending delete queue, rebuilt in onDeleteClicked; deleteNext consumes it from the head.
     */
    private List<ScaleMeasurement> measurementsToDelete = null;
    private UnknownMeasurementListAdapter unknownMeasurementListAdapter;

    /**
     * The first queued entry after sorting. Once the assign queue empties, it is written back to
     * the scale with setUserWeight.
     */
    private ScaleMeasurement measurementToSaveOnScaleForUserIdentification = null;
    private Utilities utility;
    /**
     * True only after a delete is started, false after an assign. It lets
     * UnknownMeasurementDeleted events drive deleteNext only during a delete.
     */
    private boolean deleteMode = false;

    private ProgressDialog progressDialog = null;
    private SharedPreferences scaleBatteriesSharedPreferences = null;

    /**
     * The polling task and its timer are created in startTimer. stopTimer clears both to null.
     */
    private TimerTask timerTask = null;
    private Timer timer = null;

    /**
     * Dependencies are stored straight into fields rather than passed as fragment arguments.
     */
    public static ScaleUnkownMeasurementFragment getInstance(final HMBaseViewBindingActivity activity, DeviceCategoryInstrument deviceCategoryInstrument,
                                                             Bundle bndArgs) {
        ScaleUnkownMeasurementFragment scaleUnkownMeasurementFragment = new ScaleUnkownMeasurementFragment();
        scaleUnkownMeasurementFragment.deviceCategoryInstrument = deviceCategoryInstrument;
        scaleUnkownMeasurementFragment.activity = activity;
        scaleUnkownMeasurementFragment.bndArgs = bndArgs;
        return scaleUnkownMeasurementFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_scale_unkown_measurement, container, false);
        return rootView;
    }

    /**
     * Reads the battery preferences and obtains BleApi, which can throw if Bluetooth is off or
     * unsupported; in that case mBleApi stays null. Polling and the progress dialog start only
     * when the shared configuration already counts at least one unknown measurement.
     */
    @Override
    public void initVariables() {
        activity = (HMBaseViewBindingActivity) getActivity();
        mHandler = new Handler();
        mLayoutManager = new LinearLayoutManager(activity);
        String SCALE_BATTERY_PREFERENCES = "ScaleBatteriesPreferences";
        scaleBatteriesSharedPreferences = activity.getSharedPreferences(SCALE_BATTERY_PREFERENCES, Context.MODE_PRIVATE);
        utility = new Utilities();
        unknownMeasurements = new ArrayList<>();
        try {
            mBleApi = BleApi.getInstance(activity);
            if (Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts() > 0) {
                startTimer();
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setTitle("");
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(getString(R.string.login_dialog_desc));
                }
                show(TAG, progressDialog);
                // After 15 s without an answer, the timeout runnable dismisses the dialog and also
                // stops polling. onUnknownMeasurementReceived cancels it on success.
                mHandler.postDelayed(hideProgressBarOnRequestTimeOut, 15000L);
            }
        } catch (BleNotEnableException e) {
            App.error(TAG, "initVariables:BleNotEnable:1", e);
        } catch (BleNotSupportedException e) {
            App.error(TAG, "initVariables:BleNotSupported:2", e);
        }

        // Mode 1 is set only when BleApi was obtained. onDeviceDisconnected checks for the same
        // mode before closing this screen.
        if (mBleApi != null) {
            mBleApi.setScaleDataTransferMode(1);
        }
    }

    @Override
    public void postInitViews() {
        activity.setToolbarTitle(getString(R.string.BF600_Settings_unkownmes));
        activity.ToolbarBottomMenuControl(activity,
                TAG,
                getString(R.string.BF600_Settings_unkownmes),
                false, false,
                false, true, false,
                true, true,
                getResources().getString(R.string.Common_btn_Back),
                false, false, "");
        // rvUnknownMeasurement is assigned in initViews, so this depends on initViews having run
        // first.
        rvUnknownMeasurement.setLayoutManager(mLayoutManager);
    }

    @Override
    public void initViews(View view) {
        rvUnknownMeasurement = view.findViewById(R.id.rvUnknownMeasurement);
    }

    @Override
    public void addListeners() {
        activity.ivToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back clicks are ignored unless this fragment is the one currently shown.
                if (activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
            }
        });
    }

    @Override
    public void loadData() {
    }

    /**
     * Runs the assign loop in two modes. With 0 it sends, after 1 s, an assign request for the
     * head of the queue. With a non-zero timestamp it handles the scale's echo: it finds the
     * queued entry whose int-cast timestamp matches, deletes it from the scale's unknown list,
     * decrements the counts and drops it locally. It then either sends the next assign or
     * finishes. Example: queue [A with timestamp 5000], event 5000, count 3 → A is deleted, count
     * becomes 2, the queue is empty, so setUserWeight(A) follows 1 s later.
     */
    private void deleteAndAssignNext(int assignTimeStampe) {
        utility.writeDetailLogs(activity, "Detailed Logs : BF800UnknownMeasurementsList : deleteAndAssignNext ", "", 0);

        // MeasurementReceived can also arrive when nothing is being assigned; an empty or
        // never-built queue ends the call here.
        if (measurementsToAssign == null || measurementsToAssign.size() == 0) {
            return;
        }

        if (assignTimeStampe == 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ScaleMeasurement scaleMeasurement = measurementsToAssign.get(0);

                    if (scaleMeasurement != null) {
                        // The timestamp is cast to int here and again in the comparison below, so
                        // the echoed value can be matched.
                        mBleApi.assignMeasurementToUser(Constants.currentBF800User.getUuid(), (int) scaleMeasurement.getMeasurementTimeStamp(), Float.valueOf(scaleMeasurement.getWeight()), scaleMeasurement.getImpedances(), scaleMeasurement.getMeasurementId());
                    }
                }
            }, 1000L);
        } else {
            for (int i = 0; i < measurementsToAssign.size(); i++) {
                ScaleMeasurement scaleMeasurement = measurementsToAssign.get(i);

                // If no queued entry matches, nothing is removed. The queue is still non-empty, so
                // the head's assign request is sent again.
                if (scaleMeasurement != null && ((int) scaleMeasurement.getMeasurementTimeStamp()) == assignTimeStampe) {
                    mBleApi.deleteUnknownMeasurement(scaleMeasurement.getMeasurementId());
                    int unknownMeasurementCounts = Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts();
                    unknownMeasurementCounts--;
                    Constants.BF800DeviceConfiguration.setUnknownMeasurementCounts(unknownMeasurementCounts);
                    // Keeps the cached scale list in step with the configuration count for the
                    // scale whose udid matches.
                    for(DeviceClientRelationship deviceClientRelationship: BleApi.allScaleList)
                    {
                        if (deviceClientRelationship.getUdid().equals(Constants.BF800DeviceConfiguration.getUdid()))
                        {
                            deviceClientRelationship.setUnknownMeasurementCounts(Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts());
                            break;
                        }
                    }
                    // Removes by index and stops at the first match, so only one entry is consumed
                    // per event.
                    measurementsToAssign.remove(i);
                    unknownMeasurements.remove(scaleMeasurement);
                    break;
                }
            }

            if (measurementsToAssign.size() > 0) {
                deleteAndAssignNext(0);
            } else {
                // Set in onAssignClicked to the sorted head. The weight and body-fat value go back
                // to the scale after another 1 s delay.
                if (measurementToSaveOnScaleForUserIdentification != null) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mBleApi.setUserWeight(Constants.currentBF800User.getUuid(), measurementToSaveOnScaleForUserIdentification.getWeight(), measurementToSaveOnScaleForUserIdentification.getBodyFatPct(), measurementToSaveOnScaleForUserIdentification.getMeasurementTimeStamp());
                        }
                    }, 1000L);
                }
                try {
                    // Cancels the 60 s assign timeout, because the loop has finished on its own.
                    mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
                } catch (Exception e) {
                    App.error(TAG, "deleteAndAssignNext", e);
                    log.error("deleteAndAssignNext", e);
                }

                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Posted to the UI thread so the list shows the removed rows.
                            unknownMeasurementListAdapter.notifyDataSetChanged();
                        }
                    });
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    dismiss(TAG, progressDialog);
                }
            }
        }
    }

    /**
     * One step of the delete loop. It drops the head locally, asks the scale to delete it and
     * decrements the counts. The scale's UnknownMeasurementDeleted reply calls this again while
     * deleteMode is true. When the queue is empty, it cancels the timeout, refreshes the list and
     * dismisses the dialog. measurementsToDelete must already be built, which onDeleteClicked
     * ensures before deleteMode can be true.
     */
    private void deleteNext() {
        if (measurementsToDelete.size() > 0) {
            ScaleMeasurement scaleMeasurement = measurementsToDelete.get(0);
            // The row is removed before the scale confirms; the refresh happens only in the final
            // empty-queue call.
            unknownMeasurements.remove(scaleMeasurement);
            measurementsToDelete.remove(0);
            mBleApi.deleteUnknownMeasurement(scaleMeasurement.getMeasurementId());
            int unknownMeasurementCounts = Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts();
            unknownMeasurementCounts--;
            Constants.BF800DeviceConfiguration.setUnknownMeasurementCounts(unknownMeasurementCounts);
            for(DeviceClientRelationship deviceClientRelationship: BleApi.allScaleList)
            {
                if (deviceClientRelationship.getUdid().equals(Constants.BF800DeviceConfiguration.getUdid()))
                {
                    deviceClientRelationship.setUnknownMeasurementCounts(Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts());
                    break;
                }
            }
        } else {
            try {
                mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
            } catch (Exception exception) {
            }

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        unknownMeasurementListAdapter.notifyDataSetChanged();
                    }
                });
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                dismiss(TAG, progressDialog);
            }
        }
    }

    /**
     * Shared timeout for loading (15 s) and for assign/delete (60 s). Each completion path cancels
     * it with removeCallbacks. When it fires, it stops polling and closes the dialog.
     */
    private Runnable hideProgressBarOnRequestTimeOut = new Runnable() {
        @Override
        public void run() {
            stopTimer();
            if (progressDialog != null && progressDialog.isShowing()) {
                dismiss(TAG, progressDialog);
            }
        }
    };

    /**
     * Builds one display model per raw measurement. The date string is the date in
     * Constants.DATE_FORMAT, a space, and the time as "HH:mm" or "hh:mm a" depending on whether
     * TIME_FORMAT starts with 24 or 12. If it starts with neither, the "yyyy-MM-dd HH:mm:ss"
     * pattern is used. A formatting failure is logged and leaves the date unset, but the entry is
     * still added.
     */
    public ArrayList<ScaleMeasurement> formatMeasurement() {
        ArrayList<ScaleMeasurement> scaleMeasurements = new ArrayList<>();
        for (int index = 0; index < scaleMeasurementList.size(); index++) {
            ScaleMeasurement scaleMeasurement = new ScaleMeasurement();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            scaleMeasurement.setMeasurementId(scaleMeasurementList.get(index).getScaleMeasurementID());
            try {
                Date date = new Date(scaleMeasurementList.get(index).getMeasurementTimeStamp());
                simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                String dateString = simpleDateFormat.format(date);
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                Date time = new Date(scaleMeasurementList.get(index).getMeasurementTimeStamp());
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                } else if (Constants.TIME_FORMAT.startsWith("12")) {
                    simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                }
                dateString += " " + simpleDateFormat.format(time);
                scaleMeasurement.setMeasurementDate(dateString);

            } catch (Exception e) {
                App.error(TAG, "setDateAndTime()", e);
            }

            // Imperial weight is kg × 2.20462, so 70 kg gives 154.3234 before getCulturedNo
            // formats it. If METRIC_FORMAT matches neither constant, no formatted weight is set.
            // The raw kg value is always stored below.
            if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                scaleMeasurement.setFormatedWeight(GewichtCalculations.getCulturedNo(activity, scaleMeasurementList.get(index).getWeightKg()) + " " + getString(R.string.Unit_Kg));
            } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                scaleMeasurement.setFormatedWeight(GewichtCalculations.getCulturedNo(activity, (scaleMeasurementList.get(index).getWeightKg() * 2.20462)) + " " + getString(R.string.Unit_lb));
            }
            scaleMeasurement.setWeight(scaleMeasurementList.get(index).getWeightKg());
            scaleMeasurement.setMeasurementTimeStamp(scaleMeasurementList.get(index).getMeasurementTimeStamp());
            scaleMeasurement.setImpedances(scaleMeasurementList.get(index).getImpedances());
            scaleMeasurements.add(scaleMeasurement);
        }

        return scaleMeasurements;

    }

    /**
     * On disconnect, stops polling and any timeout, closes the dialog and, while transfer mode is
     * still 1, asks the activity to remove this screen.
     */
    @Subscribe
    public void onDeviceDisconnected(final Bf800DeviceDisconnected event) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    utility.writeDetailLogs(activity, "Detailed Logs : BF800UnknownMeasurementsList : onDeviceDisconnected", "", 0);
                    try {
                        stopTimer();
                        mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
                    } catch (Exception exception) {
                    }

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

    /**
     * Events with a count of 0 are ignored, so polling continues until the 15 s timeout. Otherwise
     * it stops polling, reloads the list from the shared configuration, resets the count to the
     * list's real size and installs a new adapter whose item clicks open the assign/remove dialog.
     */
    @Subscribe
    public void onUnknownMeasurementReceived(final UnknownMeasurementReceived event) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (event.getCount() > 0) {
                        utility.writeDetailLogs(activity, "Detailed Logs : BF800UnknownMeasurementsList : onUnknownMeasurementReceived", "event.getCount() : " + event.getCount(), 0);
                        stopTimer();
                        scaleMeasurementList = Constants.BF800DeviceConfiguration.getUnknownMeasurements();
                        Constants.BF800DeviceConfiguration.setUnknownMeasurementCounts(Constants.BF800DeviceConfiguration.getUnknownMeasurements().size());
                        sectionList = new ArrayList<>();
                        unknownMeasurements = formatMeasurement();
                        unknownMeasurementListAdapter = new UnknownMeasurementListAdapter(activity, new UnknownMeasurementListAdapter.OnRecyclerItemClick() {
                            @Override
                            public void onRecyclerItemClick(final int position, final ScaleMeasurement scaleMeasurement) {
                                // The dialog's static isOpen flag stops a second dialog from
                                // opening on repeated taps.
                                if (!AssignRemoveUnknownMeasurementDialog.isOpen) {
                                    show(TAG, AssignRemoveUnknownMeasurementDialog.getInstance(new AssignRemoveUnknownMeasurementDialog.AssignRemoveUnkownMeasurementDialogInterface() {
                                        @Override
                                        public void onAssignClicked() {
                                            // Assigning is offered only when the current scale
                                            // user has a positive uuid; otherwise the tap does
                                            // nothing.
                                            if (Constants.currentBF800User.getUuid() > 0) {
                                                deleteMode = false;
                                                measurementsToAssign = new ArrayList<ScaleMeasurement>();
                                                measurementsToAssign.add(unknownMeasurements.get(position));

                                                if (measurementsToAssign.size() > 0) {
                                                    utility.writeDetailLogs(activity, "Detailed Logs : BF800UnknownMeasurementsList : assignMeasurements : measurementsToAssign.size()  : ", "" + measurementsToAssign.size(), 0);
                                                    progressDialog = new ProgressDialog(activity);
                                                    progressDialog.setTitle("");
                                                    progressDialog.setCancelable(false);
                                                    progressDialog.setMessage(getString(R.string.login_dialog_desc));
                                                    show(TAG, progressDialog);

                                                    // Assign and delete get 60 s, compared with 15 s for
                                                    // the initial load, because each step waits for a
                                                    // round trip to the scale.
                                                    mHandler.postDelayed(hideProgressBarOnRequestTimeOut, 60000L);

                                                    // Sorting uses ScaleMeasurement's natural order. The
                                                    // head after sorting is both sent first and saved
                                                    // for setUserWeight.
                                                    Collections.sort(measurementsToAssign);
                                                    measurementToSaveOnScaleForUserIdentification = measurementsToAssign.get(0);
                                                    deleteAndAssignNext(0);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onDeleteClicked() {
                                            utility.writeDetailLogs(activity, "Detailed Logs : BF800UnknownMeasurementsList : deleteMeasurements ", "", 0);

                                            deleteMode = true;
                                            measurementsToDelete = new ArrayList<>();

                                            // The position is checked against the current list
                                            // size. If it is out of range, the queue stays empty
                                            // and no delete starts.
                                            if (unknownMeasurements.size() > position) {
                                                measurementsToDelete.add(unknownMeasurements.get(position));
                                                utility.writeDetailLogs(activity, "Detailed Logs : BF800UnknownMeasurementsList : deleteMeasurements : measurementsToDelete", "" + unknownMeasurements.get(position).getMeasurementDate(), 0);
                                            }

                                            if (measurementsToDelete.size() > 0) {
                                                // An existing progress dialog is reused instead of
                                                // being recreated, unlike the assign path.
                                                if (progressDialog == null) {
                                                    progressDialog = new ProgressDialog(activity);
                                                    progressDialog.setTitle("");
                                                    progressDialog.setCancelable(false);
                                                    progressDialog.setMessage(getString(R.string.login_dialog_desc));
                                                }
                                                show(TAG, progressDialog);
                                                mHandler.postDelayed(hideProgressBarOnRequestTimeOut, 60000L);
                                                deleteNext();
                                            }
                                        }
                                    }, scaleMeasurement.getMeasurementDate(), activity.getResources().getString(R.string.ActivitySettings_lbl_Weight) + ": " + scaleMeasurement.getFormatedWeight()),
                                            activity.getFragmentManager(), "");
                                }

                            }
                        }, unknownMeasurements);
                        rvUnknownMeasurement.setAdapter(unknownMeasurementListAdapter);
                        unknownMeasurementListAdapter.notifyDataSetChanged();

                        try {
                            // Loading has succeeded, so the 15 s timeout set in initVariables is
                            // cancelled.
                            mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
                        } catch (Exception e) {
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            dismiss(TAG, progressDialog);
                        }
                    }
                }
            });
        }
    }

    @Subscribe
    public void onAssignMeasurementFromTimestamp(final MeasurementReceived event) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    utility.writeDetailLogs(activity, "Detailed Logs : BF800UnknownMeasurementsList : onAssignMeasurementFromTimestamp", "", 0);
                    try {
                        int timeStamp = event.getTimeStamp();
                        deleteAndAssignNext(timeStamp);
                    } catch (Exception exception) {
                        deleteAndAssignNext(0);
                    }

                    if (event.getTimeStamp() != 0) {
                        HMBaseViewBindingActivity.showToastDeviceTransmitsRecords(1, Enumeration.DeviceClassesName.DiagnosticScaleClass);
                    }
                }
            });
        }
    }

    @Subscribe
    public void onUnknownMeasurementDeleted(final UnknownMeasurementDeleted event) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (deleteMode) {
                        utility.writeDetailLogs(activity, "Detailed Logs : BF800UnknownMeasurementsList : onUnknownMeasurementDeleted : deleteMode => ", "" + deleteMode, 0);
                        deleteNext();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBleApi != null) {
            BleApi.registerForNotifications(this);
        }
    }

    @Override
    public void onPause() {
        // The pending timeout is dropped on pause, so a dialog still showing is not closed by it.
        super.onPause();
        try {
            mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
        } catch (Exception exception) {
        }

        if (mBleApi != null) {
            BleApi.unRegisterForNotifications(this);
        }
    }

    @Override
    public void onDestroy() {
        stopTimer();
        super.onDestroy();
    }

    @Subscribe
    public void onScaleBatteriesLow(final ScaleBatteriesLow event) {
        Constants.isScaleBatteryDialogVisible = true;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    utility.writeDetailLogs(activity, "Detailed Logs : BF800UnknownMeasurementsList : onScaleBatteriesLow", "", 0);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.Alert_Header);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.Scale_Battery_Level_Low_Message);
                    builder.setPositiveButton(R.string.Common_btn_Ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Constants.isScaleBatteryDialogVisible = false;
                            String KEY_IS_SHOW_ALREADY = "ScaleBattriesMsgShowAlready";
                            if (scaleBatteriesSharedPreferences != null) {
                                SharedPreferences.Editor editor = scaleBatteriesSharedPreferences.edit();
                                editor.putBoolean(KEY_IS_SHOW_ALREADY, true);
                                editor.commit();
                            }
                            dismiss(TAG, dialog);
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    show(TAG, alertDialog);
                }
            });
        }
    }

    /**
     * Polls getUnknownMeasurements immediately and then every 5 s on the Timer's own thread; the
     * replies arrive as UnknownMeasurementReceived events. An existing Timer is reused.
     */
    private void startTimer() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                mBleApi.getUnknownMeasurements();
            }
        };

        if (timer == null) {
            timer = new Timer();
        }

        timer.scheduleAtFixedRate(timerTask, 0, 5000L);
    }

    /**
     * Cancels the task, then cancels and purges the timer. Both fields are set to null, so later
     * calls do nothing.
     */
    private void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }
}
