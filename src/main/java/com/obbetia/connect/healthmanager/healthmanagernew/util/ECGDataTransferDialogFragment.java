/*
 * Dialog shown for a connected ECG device, with a close button and a button that starts a transfer
 * of values. getInstance fixes the style and keeps the activity and the ECGUtilities object in
 * fields. loadData registers the fragment as the ECGDataTransfer listener and sets the utilities'
 * connected flag. Every close, whether from a button or a callback, goes through
 * closeDialogMeasurement, which unregisters the listener before dismissing. The callbacks that
 * touch the UI first check the activity, isOpen and isAdded, then post their work to the UI
 * thread.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.dialogfragment.HMDialogFragment;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.ecg.ECGHeaderStructure;
import com.dalnenor.bleapi.ecg.ECGUtilities;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.interfaces.ECGDataTransfer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ECGDataTransferDialogFragment extends HMDialogFragment implements View.OnClickListener, ECGDataTransfer {

    public static final String TAG = ECGDataTransferDialogFragment.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(ECGDataTransferDialogFragment.class);

    //UI Part
    private HMTextView btnClose;
    private HMTextView btnTransferValue;
    private HMTextView tvBM93Connected;
    private HMTextView tvBM93ConnectedInfo1;

    private HMImageView ivBM93;

    /**
     * Set by getInstance, or by initVariables from getActivity when it is still null. Dismissing
     * and posting work to the UI thread both depend on it.
     */
    private DashboardActivity activity;

    private ECGUtilities ecgUtilities;

    //Static Method
    public static ECGDataTransferDialogFragment getInstance(DashboardActivity activity, ECGUtilities ecgUtilities) {
        ECGDataTransferDialogFragment fragment = new ECGDataTransferDialogFragment();
        // STYLE_NO_TITLE drops the dialog title. The activity and utilities are plain field
        // assignments, not arguments, so they exist only on this instance.
        fragment.setStyle(STYLE_NO_TITLE, R.style.ECGDialogFragment);
        fragment.activity = activity;
        fragment.ecgUtilities = ecgUtilities;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setDialogWidthHeight();

    }

    private void setDialogWidthHeight() {
        try {
            // getDialog() returns null when the fragment is not shown as a dialog. The catch logs
            // that case and leaves the window at its default size.
            Window window = getDialog().getWindow();
            // The window is set to full width with its height fitted to the content, and it is
            // centred.
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                /* define gravity */
            window.setGravity(Gravity.CENTER);
        } catch (Exception e) {
            log.error(TAG + " setDialogWidthHeight - error:" + e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_data_transfer_ecg_dialog, container, false);
    }

    // Custom Methods

    @Override
    public void initViews(View view) {
        btnClose = view.findViewById(R.id.btnClose);
        btnTransferValue = view.findViewById(R.id.btnTransferValue);

        tvBM93Connected = view.findViewById(R.id.tvBM93Connected);
        tvBM93ConnectedInfo1 = view.findViewById(R.id.tvBM93ConnectedInfo1);
        ivBM93 = view.findViewById(R.id.ivBM93);
    }

    @Override
    public void initVariables() {
        // Covers a fragment whose activity field was not set by getInstance. The cast fails if the
        // host is any other activity type.
        if (activity == null) {
            activity = (DashboardActivity) getActivity();
        }
    }

    @Override
    public void postInitViews() {
        // The layout's default texts and image are swapped only when ecgUtilities is present and
        // reports that device type as connected.
        if (ecgUtilities != null && ecgUtilities.isConnectedDevice(Enumeration.Device.BM96)) {
            tvBM93Connected.setText(getResources().getString(R.string.ecg_lbl_bm96Connected));
            tvBM93ConnectedInfo1.setText(getResources().getString(R.string.ecg_lbl_bm96ConnectedInfo1));
            ivBM93.setImageDrawable(getResources().getDrawable(R.drawable.ic_bm96));
        }
    }

    @Override
    public void addListeners() {
        btnClose.setOnClickListener(this);
        btnTransferValue.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        if (ecgUtilities != null) {
            // Registering this fragment routes the ECGDataTransfer callbacks below to it.
            // closeDialogMeasurement undoes this by passing null.
            ecgUtilities.setEcgDataTransfer(this);
            ecgUtilities.setForConnected(true);
        }
        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.ECGLog, TAG, " onECGConnect Transfer value pop up open and show data", true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                closeDialogMeasurement();
                break;
            case R.id.btnTransferValue:
                // The dialog is closed and its listener cleared first, so this fragment is no
                // longer the registered listener when startTransferValue runs.
                closeDialogMeasurement();

                if (ecgUtilities != null) {
                    ecgUtilities.startTransferValue(true);
                } else {
                    log.error(TAG + "btnTransferValue click ecgUtilities object is null");
                }
                break;
        }
    }

    @Override
    public void insertECGDataPosition(int i) {
        // The guard drops the call unless the activity is known, the dialog is open and the
        // fragment is attached.
        if (activity == null || !isOpen || !isAdded()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {

            }
        });
    }

    /**
     * Clears the listener first so later callbacks do not target a closing dialog, then dismisses
     * through the activity when one is known, or through closeDialog otherwise.
     */
    private void closeDialogMeasurement() {
        if (ecgUtilities != null) {
            ecgUtilities.setEcgDataTransfer(null);
        }

        if (activity != null) {
            activity.dismiss(TAG, this);
        } else {
            closeDialog();
        }
    }

    @Override
    public void closeECGDialog() {
        if (activity == null || !isOpen || !isAdded()) {
            return;
        }
        // Closing touches views, so it is posted to the UI thread after the same guard the other
        // callbacks use.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                closeDialogMeasurement();

            }
        });

    }

    @Override
    public void terminateDownloadProcessECGDialog() {
        // Closes only when no header list is held or the list is empty, so the dialog stays open
        // while headers exist. This callback has no attachment guard and runs on the calling
        // thread.
        if (ecgUtilities != null && (ecgUtilities.bm93UserEcgHeaderStructure == null || ecgUtilities.bm93UserEcgHeaderStructure.size() <= 0)) {
            closeDialogMeasurement();
        }
    }

    @Override
    public void realTimeMeasurement(final boolean isStarted) {
        if (activity == null || !isOpen || !isAdded()) {
            return;
        }
        // Once a real-time measurement starts, the transfer button stops taking clicks and turns
        // grey. A false value changes nothing here.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isStarted) {
                    btnTransferValue.setClickable(false);
                    btnTransferValue.setTextColor(getResources().getColor(R.color.btn_bg_gray));
                }
            }
        });
    }

    @Override
    public void downloadECGProgress(final ECGHeaderStructure ecgHeaderStructure) {
        if (activity == null || !isOpen || !isAdded()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {

            }
        });
    }
}
