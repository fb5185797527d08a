/*
 * Shows a dialog that lists the ECG measurement headers held by an ECGUtilities instance and lets
 * the user download one of them or all of them. getInstance places the hosting activity and the
 * ECGUtilities instance on fields. loadData registers this fragment as that object's
 * ECGDataTransfer listener, starts downloadWaitingBytes and copies its header list into the
 * adapter. Most ECGUtilities callbacks are posted through runOnUiThread, and each one refreshes
 * the local list and the adapter's list, either from bm93UserEcgHeaderStructure or at the current
 * download position. Closing detaches the listener, when ECGUtilities is set, before the dialog is
 * dismissed.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.dialogfragment.HMDialogFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.adapter.ECGAdapter;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.ecg.ECGHeaderStructure;
import com.dalnenor.bleapi.ecg.ECGUtilities;
import com.dalnenor.bleapi.interfaces.ECGDataTransfer;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ECGDialogFragment extends HMDialogFragment implements View.OnClickListener, ECGDataTransfer {

    /**
     * Used as the key passed to activity.dismiss and as the prefix for log messages.
     */
    public static final String TAG = ECGDialogFragment.class.getSimpleName();

    private final Logger log = LoggerFactory.getLogger(ECGDialogFragment.class);

    /**
     * Set by getInstance, or taken from getActivity in initVariables when it is null. While it is
     * null, the ECGDataTransfer callbacks do nothing.
     */
    private DashboardActivity activity;

    //binding elements
    private RecyclerView rvECGMeasurements;
    private HMTextView btnClose, btnDownloadAll;

    /**
     * After a callback refresh, this list and the adapter's list are separate copies, which is why
     * downloadECGProgress writes the entry into both.
     */
    public ArrayList<ECGHeaderStructure> ecgMeasurements = new ArrayList<>();

    private ECGAdapter ecgDataListAdapter;

    /**
     * Supplies the headers and the download commands. When it is null, loading and the download
     * buttons do nothing and the list stays empty.
     */
    private ECGUtilities ecgUtilities;


    /**
     * Dependencies are placed directly on fields, so an instance that the system recreates has
     * none of them: activity then falls back to getActivity and ecgUtilities stays null.
     */
    public static ECGDialogFragment getInstance(DashboardActivity activity, ECGUtilities ecgUtilities) {
        ECGDialogFragment fragment = new ECGDialogFragment();
        fragment.setStyle(STYLE_NO_TITLE, R.style.ECGDialogFragment);

        fragment.activity = activity;
        fragment.ecgUtilities = ecgUtilities;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sizes the window to 90% of the screen width and 70% of its height; ratios of 1 leave these
     * values unchanged. For example, a 1080x2340 screen gives 972x1638. Any failure, such as a
     * dialog that does not exist yet, is logged and the default size is kept.
     */
    private void setDialogWidthHeight() {
        try {
            Window dialogWindow = getDialog().getWindow();

            DisplayMetrics dm = getResources().getDisplayMetrics();

            float ratioWidth = 1, ratioHeight = 1;
            float percentWidth = 0.9f;
            float percentHeight = 0.7f;

            int width = (int) (dm.widthPixels * percentWidth / ratioWidth);
            int height = (int) (dm.heightPixels * percentHeight / ratioHeight);

            dialogWindow.setLayout(width, height);
            dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);

        } catch (Exception ex) {
            log.error(TAG + " setDialogWidthHeight - error:"+ ex.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ecg_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The size is applied here and again after the list's first layout pass in postInitViews.
        setDialogWidthHeight();
    }

    @Override
    public void initViews(View view) {
        rvECGMeasurements = view.findViewById(R.id.rvECGMeasurements);
        btnClose = view.findViewById(R.id.btnClose);
        btnDownloadAll = view.findViewById(R.id.btnDownloadAll);
    }

    @Override
    public void initVariables() {
        if (activity == null) activity = (DashboardActivity) getActivity();
        // A fresh empty list, so the adapter starts empty until loadData fills it.
        ecgMeasurements = new ArrayList<>();
        ecgDataListAdapter = new ECGAdapter(activity, this, ecgMeasurements);
    }

    @Override
    public void postInitViews() {
        // Depends on initVariables having already created ecgDataListAdapter.
        rvECGMeasurements.setLayoutManager(new LinearLayoutManager(activity));
        rvECGMeasurements.setAdapter(ecgDataListAdapter);
        // Posting to the view's queue reapplies the size after the RecyclerView has been laid out.
        rvECGMeasurements.post(this::setDialogWidthHeight);
    }

    @Override
    public void addListeners() {
        btnClose.setOnClickListener(this);
        btnDownloadAll.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        if (ecgUtilities != null) {
            ecgUtilities.setEcgDataTransfer(this);
            // Because the listener is registered first, any callback raised by
            // downloadWaitingBytes is delivered to this fragment.
            ecgUtilities.downloadWaitingBytes();
            // Copies the list, so later changes inside ECGUtilities reach the display only through
            // a callback refresh.
            ecgMeasurements = new ArrayList<>(ecgUtilities.bm93UserEcgHeaderStructure);
        }

        // Runs even when ecgUtilities is null; in that case an empty list is shown.
        ecgDataListAdapter.ecgMeasurements = ecgMeasurements;
        ecgDataListAdapter.notifyDataSetChanged();

        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.ECGLog, TAG, " onECGShowPopUp open and show data", true);
    }

    /**
     * Uses "HH:mm " (trailing space kept) only when Constants.TIME_FORMAT equals "24-hours"; any
     * other value gives the 12-hour pattern "hh:mm a".
     */
    private SimpleDateFormat getTimeFormat() {
        String timeFormatPreference = Constants.TIME_FORMAT;
        String timeStr = "";
        if (timeFormatPreference.equals("24-hours")) {
            timeStr = "HH:mm ";
        } else {
            timeStr = "hh:mm a";
        }

        SimpleDateFormat timeFormatter = new SimpleDateFormat(timeStr, Locale.getDefault());
        return timeFormatter;
    }

    /**
     * Replaces the AM/PM markers with the time_ampm resource array, so the "a" field of the
     * 12-hour pattern prints those strings. The fragment must be attached, because getResources is
     * used.
     */
    public SimpleDateFormat getTimeFormatWithMeridian() {
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        symbols.setAmPmStrings(getResources().getStringArray(R.array.time_ampm));
        SimpleDateFormat timeFormat = getTimeFormat();
        timeFormat.setDateFormatSymbols(symbols);
        return timeFormat;
    }

    //region ___View_Click_Events___
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnDownloadAll) {
            downloadAllECGMeasurement();
        } else if (id == R.id.btnClose) {
            // Sends the standby command and closes the device process before the dialog is
            // dismissed.
            if (ecgUtilities != null) {
                ecgUtilities.writeStandByCommandAndCloseProcess();
            }

            closeDialogMeasurement();
        }
    }
    //endregion

    //region ___downloadAll___
    private void downloadAllECGMeasurement() {
        // Greys out the button, puts the adapter into download mode, sets the download-all flag
        // and starts from header position 0.
        if (ecgUtilities != null) {
            btnDownloadAll.setClickable(false);
            btnDownloadAll.setTextColor(getResources().getColor(R.color.btn_bg_gray));

            ecgDataListAdapter.isDownloadStart = true;
            ecgDataListAdapter.notifyDataSetChanged();

            ecgUtilities.setNeedDownloadAllData(true);
            ecgUtilities.setDownloadModeHeaderPosition(0);
            ecgUtilities.getECGRawDataByUser();
        }
    }

    /**
     * Downloads only the header at measurementPosition. Unlike download-all, it leaves
     * needDownloadAllData and adapter.isDownloadStart unchanged.
     */
    public void startDownloadSelectedMeasurement(int measurementPosition) {
        if (ecgUtilities != null) {
            btnDownloadAll.setClickable(false);
            btnDownloadAll.setTextColor(getResources().getColor(R.color.btn_bg_gray));

            ecgUtilities.setDownloadModeHeaderPosition(measurementPosition);
            ecgUtilities.getECGRawDataByUser();
        }
    }

    @Override
    public void realTimeMeasurement(boolean isRealTime) {
        //Not used in this fragment
    }

    //endregion

    //region ___ECG_Data_Transfer_Listener___

    /**
     * <p>Refreshes the adapter items from the downloaded ECG headers, closing the dialog when there are none.</p>
     */
    @Override
    public void insertECGDataPosition(int index) {
        // The callback is ignored once the dialog is closed or detached, because the runnable
        // touches views and resources.
        if (activity != null && isOpen && isAdded()) {
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run()
                        {
                            // The button follows the download-all flag in ECGUtilities: it is
                            // disabled and grey while the flag is set, and enabled and highlighted
                            // once the flag is cleared.
                            ecgDataListAdapter.isDownloadStart = ecgUtilities.isNeedDownloadAllData();

                            if (ecgDataListAdapter.isDownloadStart) {
                                btnDownloadAll.setClickable(false);
                                btnDownloadAll.setTextColor(getResources().getColor(R.color.btn_bg_gray));
                            } else {
                                btnDownloadAll.setClickable(true);
                                btnDownloadAll.setTextColor(getResources().getColor(R.color.tabnavi_highlighted_O));
                            }

                            ecgDataListAdapter.ecgMeasurements = new ArrayList<>(ecgUtilities.bm93UserEcgHeaderStructure);
                            ecgMeasurements = new ArrayList<>(ecgUtilities.bm93UserEcgHeaderStructure);

                            if (ecgDataListAdapter.ecgMeasurements.size() > 0) {
                                ecgDataListAdapter.notifyDataSetChanged();
                            } else {
                                // An empty header list closes the dialog instead of showing an
                                // empty list.
                                closeDialogMeasurement();
                            }
                        }
                    });
        }
    }


    /**
     * The listener is detached first so that no further callbacks reach a dismissed fragment.
     * Dismissal goes through activity.dismiss with TAG, or through closeDialog when there is no
     * activity.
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

    /**
     * <p>Closes the dialog on the UI thread.</p>
     */
    @Override
    public void closeECGDialog() {
        if (activity != null && isOpen && isAdded()) {
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            closeDialogMeasurement();
                        }
                    });
        }
    }

    /**
     * <p>Resets the download state of all measurements, or closes the dialog when there are none.</p>
     */
    @Override
    public void terminateDownloadProcessECGDialog() {
        if (ecgUtilities != null) {
            // A null or empty header list closes the dialog directly on the calling thread,
            // without runOnUiThread.
            if (ecgUtilities.bm93UserEcgHeaderStructure != null && ecgUtilities.bm93UserEcgHeaderStructure.size() > 0) {
                for (ECGHeaderStructure ecgHeaderStructure : ecgUtilities.bm93UserEcgHeaderStructure) {
                    // Clears the progress and the raw data on the shared header objects on the
                    // calling thread, before the UI refresh.
                    ecgHeaderStructure.setProgress(0);
                    ecgHeaderStructure.setEcgRawDatas(null);
                }
                if (activity != null && isOpen && isAdded()) {
                    activity.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run()
                                {
                                    btnDownloadAll.setClickable(true);
                                    btnDownloadAll.setTextColor(getResources().getColor(R.color.tabnavi_highlighted_O));

                                    ecgDataListAdapter.isDownloadStart = false;

                                    // Clears the download-all flag, so the next
                                    // insertECGDataPosition keeps the button enabled.
                                    ecgUtilities.setNeedDownloadAllData(false);
                                    ecgDataListAdapter.ecgMeasurements = new ArrayList<>(ecgUtilities.bm93UserEcgHeaderStructure);
                                    ecgMeasurements = new ArrayList<>(ecgUtilities.bm93UserEcgHeaderStructure);

                                    ecgDataListAdapter.notifyDataSetChanged();
                                }
                            });
                }
            } else {
                closeDialogMeasurement();
            }
        }
    }

    @Override
    public void downloadECGProgress(ECGHeaderStructure ecgHeaderStructure) {
        if (activity != null && isOpen && isAdded()) {
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Each list is bounds-checked on its own because the two lists can
                            // differ in size. For example, download position 3 with only two items
                            // skips that list.
                            if (ecgMeasurements.size() > ecgUtilities.getDownloadModeHeaderPosition()) {
                                ecgMeasurements.set(ecgUtilities.getDownloadModeHeaderPosition(), ecgHeaderStructure);
                            }

                            if (ecgDataListAdapter.ecgMeasurements.size() > ecgUtilities.getDownloadModeHeaderPosition()) {
                                ecgDataListAdapter.ecgMeasurements.set(ecgUtilities.getDownloadModeHeaderPosition(), ecgHeaderStructure);
                                ecgDataListAdapter.notifyItemChanged(ecgUtilities.getDownloadModeHeaderPosition());
                            }
                        }
                    });
        }
    }
    //endregion

}
