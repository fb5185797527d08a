/*
 * Builds one PDF report for each selected ECG measurement and hands the reports, zipped, to an
 * e-mail chooser. On load, ECGDataFetchAsync reads stored measurements that have raw curve data on
 * a worker thread and fills the list adapter, where the user marks entries and picks the X and Y
 * scales. Pressing send checks the selection and the network, then exportPDFFiles queues the
 * chosen measurements and works on the head of the queue. For that head, createPDF sizes the page
 * and writes user details and markers, and the graph view draws the curve ten seconds at a time;
 * each draw-complete callback calls checkAndExecuteNext to start the next part. When every part is
 * drawn, the PDF is finished and dequeued, and an empty queue triggers sendMail, which zips the
 * output folder. The queue, the part counter and pdfDocument are shared fields, so the sequence
 * depends on only one export running at a time.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ECGMeasurements;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.ECGDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.MoreDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.adapter.ECGExportListAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.graphview.ECGGraph.ECGGraphView;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ChartProperty;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ECGMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.XYPropertyOption;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.AppZip;
import com.obbetia.connect.healthmanager.healthmanagernew.util.CircleImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.CustomFontUtils;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMAsyncTask;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.PDFDocument;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingExportFragmentECG extends HMBaseViewBindingFragment implements View.OnClickListener {
    /**
     * The constant TAG.
     */
    public static final String TAG = "SettingExportFragmentECG";
    /**
     * Asset paths of the normal and bold PDF fonts. They are set in postInitViews by language and
     * read in createPDFDocument, so postInitViews must run before any PDF is created.
     */
    public static String FONT_NORMAL_NEW = "", FONT_BOLD_NEW;
    private final Logger log = LoggerFactory.getLogger(SettingExportFragmentECG.class);
    /**
     * List handed to the adapter constructor in bindEcgData. The fetched rows are written into the
     * adapter's own ecgMeasurements list.
     */
    public List<ECGMeasurement> ecgMeasurementsListData;
    public ECGDataHelper ecgDataHelper;
    public ECGExportListAdapter ecgExportListAdapter;
    /**
     * Queue of measurements still to export. Index 0 is always the one whose PDF is being built,
     * and it is removed only after its PDF is finished.
     */
    ArrayList<ECGMeasurement> ecgMeasurementArrayList;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    private HMBaseViewBindingActivity hmBaseViewBindingActivity;
    private Runnable runnableForEachData;
    private HMButton btnSendEmail;
    private Calendar calStartDate, calEndDate, calStartEndCheck;
    private ExportTask exportTask;
    private SimpleDateFormat simpleDateFormat;
    private MoreDataHelper mMoreDataHelper;
    private ECGDataFetchAsync ecgDataFetchAsync;
    private GewichtDataHelper gewichtDataHelper;
    /**
     * URIs of finished PDFs for the current export. It is cleared on each send, and sendMail zips
     * only when it is non-empty.
     */
    private ArrayList<Uri> emailFileUris;
    private Drawable imageDrawable;
    private MedicationDataHelper medicationDataHelper;
    private CircleImageView imgViewUserProfPic;
    private HMTextView tvUserInitials;
    private HMTextView tvUserName;
    private Bitmap bitmap;
    private ByteArrayOutputStream stream;
    private byte[] bitmapByteData;
    private PDFDocument pdfDocument;
    private DecimalFormat decimalFormat;
    /**
     * Page size in PDF units. createPDF resets it to 750 x 920 for each measurement before
     * scaling, so the 120 added in createPDFDocument does not build up across files.
     */
    private float pdfDefaultPageWidth = 750;
    private float pdfDefaultPageHight = 920;
    private ECGGraphView gvEcgData;
    private HorizontalScrollView hsvOverview;
    private DashboardActivity activity;
    private RadioGroup rgScaleInXAxis, rgScaleInYAxis;
    private ChartProperty chartProperty;
    private ECGGraphView.ECGGraphViewInterface ecgGraphViewInterface;
    /**
     * Number of ten-second curve parts already drawn for the current measurement. It is reset to 0
     * when a graph starts and when a PDF is finished.
     */
    int noOfEcgCurvePart = 0;
    /**
     * Counts the PDFs started in one export, giving the file names ecgMeasurement_1,
     * ecgMeasurement_2 and so on.
     */
    private int ecgMeasurementIndex=0;
    /**
     * Static copy of the fragment's context, set in initVariables.
     */
    public static Context contextPage;

    /**
     * Instantiates a new ECG export fragment.
     */
    public SettingExportFragmentECG() {
        // Required empty public constructor
    }

    /**
     * Factory that stores the host activity and the tab name on the new fragment. The no-argument
     * overload below leaves both unset.
     */
    public static SettingExportFragmentECG getInstance(HMBaseViewBindingActivity hmBaseViewBindingActivity, String tabName) {
        SettingExportFragmentECG frg = new SettingExportFragmentECG();
        frg.hmBaseViewBindingActivity = hmBaseViewBindingActivity;
        frg.frgTabName = tabName;
        return frg;
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static SettingExportFragmentECG getInstance() {
        SettingExportFragmentECG frg = new SettingExportFragmentECG();
        return frg;
    }

    /**
     * Cuts input to maxLength characters and appends "...". For example, ("Holter", 3) gives
     * "Hol...", so a cut result has length maxLength + 3. Shorter input is returned as is.
     */
    public static String truncate(String input, int maxLength) {
        if (input.length() > maxLength) {
            return input.substring(0, maxLength) + "...";
        }

        return input;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_create_report_ecg, container, false);
    }

    /**
     * Creates helpers and formats, and defines the callback the graph view fires after each
     * ten-second part has been drawn into the PDF canvas.
     */
    @Override
    public void initVariables() {
        progressBar = null;
        activity = (DashboardActivity) getActivity();
        calStartDate = App.getCalendar(true);
        calEndDate = App.getCalendar(true);
        calStartEndCheck = App.getCalendar(true);
        mMoreDataHelper = new MoreDataHelper();
        contextPage=this.getContext();
        bitmap = null;
        stream = null;
        bitmapByteData = null;
        gewichtDataHelper = new GewichtDataHelper(activity);
        emailFileUris = new ArrayList<>();
        medicationDataHelper = new MedicationDataHelper(activity);
        decimalFormat = new DecimalFormat("0.0");
        ecgMeasurementsListData = new ArrayList<>();
        ecgDataHelper = new ECGDataHelper(activity);
        // On draw completion the callback detaches itself (setAndGraphInPDF attaches it again
        // before the next draw), moves the PDF cursor to 60 units below the drawn part and counts
        // the part. The two try blocks are separate so a layout error still lets
        // checkAndExecuteNext continue the sequence.
        ecgGraphViewInterface = (durationInSec, startYPos, endYPos, ecgDifferenceVoltage) -> {
            try {
                gvEcgData.setEcgGraphViewInterface(null);
                pdfDocument.setYPoint(endYPos + 60);
                noOfEcgCurvePart++;
            } catch (Exception e) {
                log.error(TAG + " setAndGraphInPDF_setEcgGraphViewInterface onDrawComplete - durationInSec:" + durationInSec + ", error:" + Log.getStackTraceString(e));
            }
            try {
                checkAndExecuteNext(durationInSec);
            } catch (Exception e) {
                log.error(TAG + " setAndGraphInPDF_setEcgGraphViewInterface onDrawComplete - durationInSec:" + durationInSec + ", error:" + Log.getStackTraceString(e));
            }
        };

    }

    /**
     * Binds the list adapter, then picks CJK fonts for zh-CN and zh-HK and FreeSans for all other
     * languages.
     */
    @Override
    public void postInitViews() {
        bindEcgData();
        if (Constants.LANGUAGE.equalsIgnoreCase("zh-CN") || Constants.LANGUAGE.equalsIgnoreCase("zh-HK")) {
            FONT_NORMAL_NEW = CustomFontUtils.getTypefacePath("NotoSansCJKsc-Regular");
            FONT_BOLD_NEW = CustomFontUtils.getTypefacePath("NotoSansCJKsc-Bold");
        } else {
            FONT_NORMAL_NEW = CustomFontUtils.getTypefacePath("FreeSans");
            FONT_BOLD_NEW = CustomFontUtils.getTypefacePath("FreeSansBold");
        }
    }

    @Override
    public void addListeners() {
        btnSendEmail.setOnClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);
    }

    /**
     * Shows the profile picture if image data exists, otherwise the upper-cased initials. It then
     * cancels any earlier fetch before starting a new one on the thread pool, so only the latest
     * load fills the list.
     */
    @Override
    public void loadData() {
        if (activity.currentUserDetail != null && activity.currentUserDetail.getImageData() != null) {
            tvUserInitials.setVisibility(View.GONE);
            imgViewUserProfPic.setVisibility(View.VISIBLE);
            Bitmap profPic = Utilities.StringToBitMap(activity.currentUserDetail.getImageData());
            if (profPic != null) imgViewUserProfPic.setImageBitmap(profPic);
        } else {
            tvUserInitials.setVisibility(View.VISIBLE);
            imgViewUserProfPic.setVisibility(View.GONE);
            if (Constants.INITIALS != null)
                tvUserInitials.setText(Constants.INITIALS.toUpperCase());
        }
        if (Constants.FIRST_NAME != null && Constants.LAST_NAME != null) {
            String fullName = Constants.FIRST_NAME + " " + Constants.LAST_NAME;
            tvUserName.setText(fullName);
        }
        destroyAsync(ecgDataFetchAsync);
        ecgDataFetchAsync = new ECGDataFetchAsync();
        ecgDataFetchAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Chart styling must be ready before the first export, because createECGGraphImage passes
        // chartProperty to the graph view.
        setChartProperty();
    }

    @Override
    public void initViews(View views) {
        btnSendEmail = (HMButton) views.findViewById(R.id.btnSendEmail);
        activity.showBackButton(R.drawable.icon_toolbar_backarrow);
        imgViewUserProfPic = views.findViewById(R.id.imgViewUserProfPic);
        tvUserInitials = (HMTextView) views.findViewById(R.id.tvUserInitials);
        tvUserName = (HMTextView) views.findViewById(R.id.tvUserName);
        recyclerView = views.findViewById(R.id.rvEcgData);
        progressBar = views.findViewById(R.id.progressBar);
        gvEcgData = (ECGGraphView) views.findViewById(R.id.gvEcgData);
        // decimalFormatForTwoPrecision is not declared in this class, so it comes from the base
        // fragment.
        gvEcgData.setDecimalForTwoPrecision(decimalFormatForTwoPrecision);
        hsvOverview = (HorizontalScrollView) views.findViewById(R.id.hsvOverview);
        rgScaleInXAxis = (RadioGroup) views.findViewById(R.id.rgScaleInXAxis);
        rgScaleInYAxis = (RadioGroup) views.findViewById(R.id.rgScaleInYAxis);

    }

    @Override
    public void onResume() {
        super.onResume();
        hideSoftKeyboard();
        if (mMoreDataHelper == null) mMoreDataHelper = new MoreDataHelper();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivToolbarBack:
                // Back is handled only while this fragment or the two-tab container is the current
                // fragment.
                if (activity.isCurrentFragment(CommonBaseFragmentTwoTab.TAG) || activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
            case R.id.btnSendEmail:
                // The checks run in order: a selection must exist, then a connection. Each failure
                // shows its own alert and nothing is exported.
                if (isValid()) {
                    if (haveInternet()) {
                        if (exportTask == null || !exportTask.isRunning) {
                            emailFileUris.clear();
                            try {
                                if (progressDialog == null)
                                    progressDialog = new ProgressDialog(activity);
                                progressDialog.setMessage(getResources().getString(R.string.Common_lbl_DialogPleaseWait));
                                progressDialog.setCancelable(false);
                                show(TAG, progressDialog);
                            } catch (Exception e) {
                                App.error("ExportTask", e);
                            }
                            try {
                                // The graph view is made visible for the export and hidden again
                                // in sendMail.
                                gvEcgData.setVisibility(View.VISIBLE);
                                exportPDFFiles();
                            } catch (Exception e) {
                                App.error(TAG, "ExportTask : " + Log.getStackTraceString(e));
                                log.error(TAG + "ExportTask : " + e.getMessage());
                            }
                        }
                    } else {
                        App.showDialogNotification(activity, getResources().getString(R.string.Export_Alert_Header), getResources().getString(R.string.Export_dialog_WarningNoInternet), getResources().getString(R.string.Common_btn_Ok));
                    }

                } else {
                    App.showDialogNotification(activity, getResources().getString(R.string.Export_Alert_Header), getResources().getString(R.string.ExportECG_lbl_DataValidation), getResources().getString(R.string.Common_btn_Ok));
                }
                break;
        }

    }

    /**
     * Maps the checked X radio button to its scale value. No selection or an unknown id falls back
     * to 25 mm.
     */
    private int getSelectedXZoomScale() {
        switch (rgScaleInXAxis.getCheckedRadioButtonId()) {
            case R.id.rbXAxis25mm:
                return Enumeration.EcgGraphScale.XAxis25mm.getValue();
            case R.id.rbXAxis50mm:
                return Enumeration.EcgGraphScale.XAxis50mm.getValue();
            default:
                return Enumeration.EcgGraphScale.XAxis25mm.getValue();
        }
    }

    /**
     * Maps the checked Y radio button to 5, 10 or 20 mm. Anything else falls back to 5 mm.
     */
    private int getSelectedYZoomScale() {
        switch (rgScaleInYAxis.getCheckedRadioButtonId()) {
            case R.id.yAxisScale5mm:
                return Enumeration.EcgGraphScale.YAxis5mm.getValue();
            case R.id.yAxisScale10mm:
                return Enumeration.EcgGraphScale.YAxis10mm.getValue();
            case R.id.yAxisScale20mm:
                return Enumeration.EcgGraphScale.YAxis20mm.getValue();
            default:
                return Enumeration.EcgGraphScale.YAxis5mm.getValue();
        }
    }

    /**
     * Checks whether at least one measurement is selected for export.
     */
    private boolean isValid() {
        // Returns true at the first entry marked for export. A missing adapter or list counts as
        // no selection.
        if (ecgExportListAdapter != null && ecgExportListAdapter.ecgMeasurements != null) {
            for (ECGMeasurement ecgMeasurement : ecgExportListAdapter.ecgMeasurements) {
                if (ecgMeasurement.isEditModeOn) return true;
            }
        }
        return false;
    }

    private void bindEcgData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        ecgExportListAdapter = new ECGExportListAdapter(activity, this, ecgMeasurementsListData);
        recyclerView.setAdapter(ecgExportListAdapter);
    }

    @Override
    public void onDestroyView() {
        // Cancels both background tasks before the view is torn down, so their callbacks do not
        // touch released views.
        destroyAsync(exportTask, ecgDataFetchAsync);
        super.onDestroyView();
    }

    /**
     * Checks if there is internet or not
     *
     * @return true if a network connection is available
     */
    public boolean haveInternet() {
        // Only the active network is checked: false when there is none or it is not connected.
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (networkInfo != null && networkInfo.isConnected()) isAvailable = true;
        return isAvailable;
    }

    /**
     * Opens a new PDFDocument with the selected fonts, a line height and paragraph size from the
     * same resource, and a page 120 units wider than computed. The page is written to a freshly
     * created HM_ file.
     */
    private void createPDFDocument(String fileName) {
        pdfDocument = new PDFDocument(activity, TAG, Typeface.createFromAsset(activity.getAssets(), FONT_NORMAL_NEW), Typeface.createFromAsset(activity.getAssets(), FONT_BOLD_NEW));
        pdfDocument.setLineHeight(getResources().getInteger(R.integer.pdf_title_textSize18));
        pdfDocument.setParagraphTextSize(getResources().getInteger(R.integer.pdf_title_textSize18));
        pdfDocument.setMargin(60, 120);
        pdfDefaultPageWidth = pdfDefaultPageWidth + 120;
        pdfDocument.createPdfPage((int) pdfDefaultPageWidth, (int) pdfDefaultPageHight, 1, generateFile(fileName));
    }

    /**
     * Computes the page size and then fills the page; the graph drawing at the end continues
     * asynchronously through the callback.
     */
    private void createPDF(String fileName, ECGMeasurement ecgMeasurement) {
        pdfDefaultPageWidth = 750;
        pdfDefaultPageHight = 920;

        // With the 50 mm X scale the curve takes twice the width, so the page width doubles from
        // 750 to 1500.
        if (getSelectedXZoomScale() == Enumeration.EcgGraphScale.XAxis50mm.getValue()) {
            pdfDefaultPageWidth = pdfDefaultPageWidth * 2;
        }
        // With the 20 mm Y scale the height grows from 920 to 1270.
        if (getSelectedYZoomScale() == Enumeration.EcgGraphScale.YAxis20mm.getValue()) {
            pdfDefaultPageHight = pdfDefaultPageHight + 350;
        }
        // Duration uses integer division by 30. At 60 s the height becomes 920 × 0.75 × 2 = 1380.
        // At 90 s it becomes 920 × 0.65 × 3 = 1794, and at 100 s it is the same, because 100 / 30
        // is 3. Shorter durations keep the base height.
        if (ecgMeasurement.getDuration() == 60) {
            pdfDefaultPageHight = pdfDefaultPageHight * 0.75f * (ecgMeasurement.getDuration() / 30);
        } else if (ecgMeasurement.getDuration() >= 90) {
            pdfDefaultPageHight = pdfDefaultPageHight * 0.65f * (ecgMeasurement.getDuration() / 30);
        }
        // createPDFDocument reads the size fields set above, so the sizing has to come first.
        createPDFDocument(fileName);

        addUserDetailFroECG(pdfDocument, ecgMeasurement);
        addECGMarker(pdfDocument, ecgMeasurement);
        pdfDocument.addEmptyLine(1);
        addECGRawDetails(ecgMeasurement.getDeviceId(), ecgMeasurement.getDuration(), ecgMeasurement.getUpdatedRawData());
    }

    /**
     * Builds a single table row: a text cell with device, duration and heart rate, then one icon
     * for each flag set on the measurement.
     */
    private void addECGMarker(PDFDocument pdfDocument, ECGMeasurement ecgMeasurement) {
        PDFDocument.PDFTableRow[] columns;
        ArrayList<PDFDocument.PDFTableColumn> markerCells = new ArrayList<>();
        // The device label is BM93 only when the id matches BM93. Any other id is labelled BM96.
        markerCells.add(addPDFCell(
                getResources().getString(R.string.ExportScreen_lbl_Device) + " " +
                        (ecgMeasurement.getDeviceId() == com.dalnenor.bleapi.enums.Enumeration.Device.BM93.getValue() ? getResources().getString(R.string.Settings_Device_BM93) : getResources().getString(R.string.Settings_Device_BM96)) + "\n" +
                        + ecgMeasurement.getDuration() + getResources().getString(R.string.ECGGraph_lbl_Secs) + "\n" +
                        +ecgMeasurement.getHeartRateBpm() + " " + getResources().getString(R.string.Common_lbl_UnitBpm),
                1, 0,
                getResources().getInteger(R.integer.pdf_title_textSize18)));

        if (ecgMeasurement.getIsAfibDetected() == 1) {
            markerCells.add(addPDFImageCell(R.drawable.ic_af_active));
        }
        if (ecgMeasurement.getIsRhythmDetected() == 1) {
            markerCells.add(addPDFImageCell(R.drawable.ic_rhythm_active));
        }

        if (ecgMeasurement.getIsPauseDetected() == 1) {
            markerCells.add(addPDFImageCell(R.drawable.ic_pause_active));
        }
        // Slow and fast are exclusive here: when both flags are set, only the slow icon is added.
        if (ecgMeasurement.getIsHeartRateSlow() == 1) {
            markerCells.add(addPDFImageCell(R.drawable.ic_slow_active));
        } else if (ecgMeasurement.getIsHeartRateFast() == 1) {
            markerCells.add(addPDFImageCell(R.drawable.ic_fast_active));
        }
        if (ecgMeasurement.getIsDisplayOk() == 1) {
            markerCells.add(addPDFImageCell(R.drawable.ic_ok_active));
        }

        columns = new PDFDocument.PDFTableRow[1];

        // markerCells always holds the text cell, so this branch always runs and the table is
        // always drawn.
        if (markerCells.size() > 0) {
            addEmptyLine(pdfDocument, 2);
            // The text column gets weight 3.5 and each icon column weight 2. For example, three
            // icons give widths {3.5, 2, 2, 2}.
            float[] columnWidth = new float[markerCells.size()];
            columnWidth[0] = 3.5f;
            for (int j = 1; j < columnWidth.length; j++) {
                columnWidth[j] = 2;
            }
            columns[0] = new PDFDocument.PDFTableRow(markerCells.toArray(new PDFDocument.PDFTableColumn[0]));
            // Image-ratio mode is turned on only for this table and off again right after, so
            // later tables are not affected.
            pdfDocument.setNeedImageRatio(true);

            // The row height is 45 per icon plus 260. For example, four cells (three icons) give 3
            // × 45 + 260 = 395, and the text cell alone gives 1 + 260 = 261.
            int heightForWHOIcons = markerCells.size() > 1 ? (markerCells.size() - 1) * 45 : 1;

            heightForWHOIcons = heightForWHOIcons + 260;

            pdfDocument.createTable(false, heightForWHOIcons, columnWidth, columns);
            pdfDocument.setNeedImageRatio(false);
        }
    }

    /**
     * Alignment code 0 is centre, 1 is left and any other value is right. A bold flag of 1 picks
     * the bold paragraph typeface, anything else the normal one.
     */
    private PDFDocument.PDFTableColumn addPDFCell(String text, int textAlignment, int isBoldFrom, int textSize) {
        Paint.Align textAlign = Paint.Align.CENTER;
        if (textAlignment == 0) {
            textAlign = Paint.Align.CENTER;
        } else if (textAlignment == 1) {
            textAlign = Paint.Align.LEFT;
        } else {
            textAlign = Paint.Align.RIGHT;
        }

        return new PDFDocument.PDFTableColumn(text, textAlign, isBoldFrom == 1 ? pdfDocument.getTypefaceParagraphTextBold() : pdfDocument.getTypefaceParagraphTextNormal(), textSize);
    }

    private PDFDocument.PDFTableColumn getPDFHeartRhythmImageCell() {
        return new PDFDocument.PDFTableColumn(this.getResources().getDrawable(R.drawable.heart_rhythm_disorder_black), 23, 23, Paint.Align.CENTER);
    }

    /**
     * Marker icons are drawn 45 wide by 41 high and centred in their cell.
     */
    private PDFDocument.PDFTableColumn addPDFImageCell(int imageResourceId) {
        return new PDFDocument.PDFTableColumn(this.getResources().getDrawable(imageResourceId), 45, 41, Paint.Align.CENTER);
    }

    /**
     * Starts from the default blood-pressure chart property and replaces the axis fonts (size 14)
     * and the background, which becomes transparent.
     */
    private void setChartProperty() {
        chartProperty = Utilities.setDefaultChartPropertyForBP(activity);
        XYPropertyOption xProperty = new XYPropertyOption();
        xProperty.setFontName(activity.getResources().getString(R.string.fontName_firaSans_regular));
        xProperty.setFontsize(14);
        xProperty.setFontStyle(CustomFontUtils.selectTypeface(activity, "NotoSansCJKsc-Regular"));
        XYPropertyOption yProperty = new XYPropertyOption();
        yProperty.setFontName(activity.getResources().getString(R.string.fontName_firaSans_regular));
        yProperty.setFontStyle(CustomFontUtils.selectTypeface(activity, "NotoSansCJKsc-Regular"));
        yProperty.setFontsize(14);
        chartProperty.setyProperty(yProperty);
        chartProperty.setxProperty(xProperty);
        chartProperty.setCanvasBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        chartProperty.setBaseLineColor(R.color.ecg_chart_line);
    }

    /**
     * Hands the raw data and the current page canvas to the graph view, then enters the part loop.
     * With empty raw data, the counter is set to duration / 10, so checkAndExecuteNext skips
     * drawing and finishes the PDF at once.
     */
    private void createECGGraphImage(int deviceId, int duration, String updatedRawData) {
        noOfEcgCurvePart = 0;
        try {
            if (!TextUtils.isEmpty(updatedRawData)) {
                gvEcgData.setRawData(pdfDocument.getCurrentPageCanvas(), deviceId, duration, updatedRawData, true, chartProperty, getSelectedXZoomScale(), getSelectedYZoomScale());
            } else {
                log.info(TAG + " createECGGraphImage - rawData:" + updatedRawData);
                noOfEcgCurvePart = duration / 10;
            }
        } catch (Exception e) {
            log.error(TAG + " createECGGraphImage - error:" + Log.getStackTraceString(e));
        }
        checkAndExecuteNext(duration);
    }

    /**
     * Tells the graph view which part comes next, then either draws that part or finishes the
     * current PDF. For a 30 s measurement, parts 0, 1 and 2 are drawn, and the callback raises the
     * counter to 3, which ends the loop.
     */
    private void checkAndExecuteNext(final int durationInSec) {
        if (gvEcgData != null)
            gvEcgData.setCurrentEcgCurvePartForExport(noOfEcgCurvePart);
        // each curve part covers 10 seconds of the measurement
        if (noOfEcgCurvePart < durationInSec / 10) {
            setAndGraphInPDF(noOfEcgCurvePart, durationInSec);
        } else {
            // Builds the scale caption, such as the X label plus ", " plus the Y label. Any Y
            // value other than 5 or 10 mm gets the 20 mm label.
            String scaleAndAxis = "";
            scaleAndAxis = getSelectedXZoomScale() == Enumeration.EcgGraphScale.XAxis25mm.getValue() ? getResources().getString(R.string.ExportScreen_lbl_XAxisScale25) : getResources().getString(R.string.ExportScreen_lbl_XAxisScale50);
            scaleAndAxis = scaleAndAxis + ", ";
            scaleAndAxis = getSelectedYZoomScale() == Enumeration.EcgGraphScale.YAxis5mm.getValue() ? scaleAndAxis + getResources().getString(R.string.ExportScreen_lbl_YAxisScale5) :
                    (getSelectedYZoomScale() == Enumeration.EcgGraphScale.YAxis10mm.getValue() ? scaleAndAxis + getResources().getString(R.string.ExportScreen_lbl_YAxisScale10) : scaleAndAxis + getResources().getString(R.string.ExportScreen_lbl_YAxisScale20));


            pdfDocument.addParagraph(scaleAndAxis + "," , pdfDocument.getTypefaceParagraphTextNormal());
            // The counter is reset before the next measurement starts. createECGGraphImage also
            // resets it.
            noOfEcgCurvePart = 0;
            try {
                pdfDocument.finishAllPageWork();
            } catch (Exception e) {
                log.error(TAG + " checkAndExecuteNext - durationInSec:" + durationInSec + ", error:" + Log.getStackTraceString(e));
            }
            // The URI is recorded even if finishing the pages threw, because that error is only
            // logged.
            Uri uri = App.getUri(activity, pdfDocument.getPdfFile());

            emailFileUris.add(uri);
            // Dequeues the measurement just written. The next call to
            // getNextMeasurementAndCreatePDF then reads the new head at index 0.
            ecgMeasurementArrayList.remove(0);
            if(ecgMeasurementArrayList.size()>0){
                getNextMeasurementAndCreatePDF();
            }else
                sendMail();
        }
    }

    /**
     * Attaches the completion callback before drawing, so the part that was just requested reports
     * back. The draw gets the page canvas size and the document's current X/Y position.
     */
    private void setAndGraphInPDF(int noOfEcgCurvePart, int durationInSec) {
        try {
            gvEcgData.setEcgGraphViewInterface(ecgGraphViewInterface);
            gvEcgData.drawGraphOf10Sec(pdfDocument.getCurrentPageCanvas().getWidth(), pdfDocument.getCurrentPageCanvas().getHeight(), pdfDocument.getXPoint(), pdfDocument.getYPoint(), noOfEcgCurvePart);
        } catch (Exception e) {
            log.error(TAG + " setAndGraphInPDF - error:" + Log.getStackTraceString(e));
        }
    }

    /**
     * Returns a new bitmap rotated by angle degrees around the origin, with filtering. The source
     * is left unchanged.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Renders the view into a new ARGB bitmap of the given size. The view's background is drawn
     * first, or white when it has none.
     */
    public Bitmap getBitmapFromView(View view, int height, int width) {
        Bitmap returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Adds noOfEmptyLine blank paragraphs to move the PDF cursor down.
     */
    private void addEmptyLine(PDFDocument pdfDocument, int noOfEmptyLine) {
        for (int i = 0; i < noOfEmptyLine; i++) {
            pdfDocument.addParagraph(" ");
        }
    }

    /**
     * Shares the zip file named in HMBaseViewBindingActivity.fileZipECGMeasurement, so sendMail
     * must set that path first. The result comes back with request code 1045.
     */
    private void sendEmail() {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType(getResources().getString(R.string.SettingFeedback_lbl_DocType));
            // When both names are null, guests get "Guest" in place of [User], and other users get
            // the subject with [User] left as is. Otherwise, a guest with both names empty gets
            // "Guest", and everyone else gets the names with null parts as "".
            if (Constants.FIRST_NAME == null && Constants.LAST_NAME == null) {
                if (Constants.IS_GUEST) {
                    String subject = getResources().getString(R.string.ExportECG_lbl_Subject);
                    i.putExtra(Intent.EXTRA_SUBJECT, subject.replace("[User]", "Guest"));
                } else {
                    i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ExportECG_lbl_Subject));
                }
            } else {
                String subject = getResources().getString(R.string.ExportECG_lbl_Subject);
                if (TextUtils.isEmpty(Constants.FIRST_NAME) && TextUtils.isEmpty(Constants.LAST_NAME) && Constants.IS_GUEST) {
                    subject = subject.replace("[User]", "Guest");
                } else {
                    subject = subject.replace("[User]", (Constants.FIRST_NAME != null ? Constants.FIRST_NAME : "") + " " + (Constants.LAST_NAME != null ? Constants.LAST_NAME : ""));
                }
                i.putExtra(Intent.EXTRA_SUBJECT, subject);
            }

            Uri uri = App.getUri(activity, new File(HMBaseViewBindingActivity.fileZipECGMeasurement));
            i.putExtra(Intent.EXTRA_STREAM, uri);

            activity.startActivityForResult(this, Intent.createChooser(i, "Email:"), 1045);

        } catch (Exception e) {
            log.error(TAG + " sendEmail - error:" + Log.getStackTraceString(e));
        }
    }

    /**
     * Writes the name line when both names are set, then a row with the birth date on the left and
     * the measurement date and time on the right, then a separator.
     */
    private void addUserDetailFroECG(PDFDocument pdfDocument, ECGMeasurement ecgMeasurement) {
        if (Constants.FIRST_NAME != null && Constants.LAST_NAME != null) {
            String unicodeName = Constants.FIRST_NAME + " " + Constants.LAST_NAME;
            pdfDocument.addParagraph(unicodeName, getResources().getInteger(R.integer.pdf_title_textSize18), pdfDocument.getTypefaceParagraphTextNormal());
        }
        try {
            String dob = Constants.DOB;
            // If the birth date cannot be parsed, the catch below skips the whole row and the
            // separator, not only the date.
            Date convertedDate = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS.parse(dob);
            simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            dob = simpleDateFormat.format(convertedDate);
            pdfDocument.createTable(false, 0,
                    new PDFDocument.PDFTableRow[]{
                            new PDFDocument.PDFTableRow(
                                    new PDFDocument.PDFTableColumn[]{
                                            new PDFDocument.PDFTableColumn(dob, Paint.Align.LEFT, pdfDocument.getTypefaceParagraphTextNormal(), getResources().getInteger(R.integer.pdf_title_textSize18)),
                                            new PDFDocument.PDFTableColumn(getDateTime(ecgMeasurement.getMeasurementDate(), 1) + " " + getDateTime(ecgMeasurement.getMeasurementTime(), 0), Paint.Align.RIGHT, pdfDocument.getTypefaceParagraphTextNormal(), getResources().getInteger(R.integer.pdf_title_textSize18))
                                    })
                    }
            );

            pdfDocument.addLineSeparator(Color.BLACK, 0.8f);

        } catch (Exception e) {
            App.error(TAG, "addUserDetails()", e);
            log.error("addUserDetails() - ", e);
        }
    }

    private void addECGRawDetails(int deviceId, int duration, String updatedRawData) {
        createECGGraphImage(deviceId, duration, updatedRawData);
    }

    /**
     * Flag 1 reformats a date parsed with DATE_FORMAT_YYYYMMDD into DATE_FORMAT. Any other flag
     * reformats a date-time into "HH:mm" when TIME_FORMAT starts with "24", or "hh:mm a"
     * otherwise. On a parse error the input is returned unchanged.
     */
    private String getDateTime(String dateTime, int flag) {
        String strTime = dateTime;
        try {
            if (flag == 1) {
                simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                strTime = simpleDateFormat.format(Constants.DATE_FORMAT_YYYYMMDD.parse(dateTime));
            } else {
                simpleDateFormat = new SimpleDateFormat(Constants.TIME_FORMAT.startsWith("24") ? "HH:mm" : "hh:mm a", Locale.getDefault());
                strTime = simpleDateFormat.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(dateTime));
            }
        } catch (Exception e) {
            App.error(TAG, "getDateTime()", e);
            log.error("getDateTime() - ", e);
        }
        return strTime;
    }

    /**
     * Creates the output folder if needed and replaces any file of the same name. The file is
     * returned even if creating it failed, which is only logged.
     */
    private File generateFile(String fileName) {
        File file = new File(new File(getECGCurveFilePath()), "HM_" + fileName + ".pdf");
        file.getParentFile().mkdirs();
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (Exception e) {
            App.error(TAG, "generateFile()", e);
            log.error("generateFile() - ", e);
        }
        App.info(TAG, "PDF Path: " + file.getAbsolutePath());
        return file;
    }

    /**
     * Resets the counters and page size, removes earlier HM_*.pdf files so the zip holds only this
     * run's reports, and queues the selected entries.
     */
    private void exportPDFFiles(){
        ecgMeasurementIndex =0;
        pdfDefaultPageWidth = 750;
        pdfDefaultPageHight = 920;
        ecgMeasurementArrayList=new ArrayList<>();
        File[] oldPdfFiles = new File(getECGCurveFilePath()).listFiles();
        if (oldPdfFiles != null) {
            for (File oldPdfFile : oldPdfFiles) {
                if (oldPdfFile.getName().startsWith("HM_") && oldPdfFile.getName().endsWith(".pdf"))
                    oldPdfFile.delete();
            }
        }
        if (ecgExportListAdapter.ecgMeasurements != null) {
            for (ECGMeasurement ecgMeasurement : ecgExportListAdapter.ecgMeasurements) {
                // Entries without raw data are skipped even when selected. When nothing qualifies,
                // the dialog is just dismissed and no mail is sent.
                if (ecgMeasurement.isEditModeOn() && !TextUtils.isEmpty(ecgMeasurement.getUpdatedRawData())) {
                    ecgMeasurementArrayList.add(ecgMeasurement);
                }
            }
        }
        try {
            if(ecgMeasurementArrayList.size() >0)
                getNextMeasurementAndCreatePDF();
            else if (progressDialog.isShowing()) dismiss(TAG, progressDialog);
        } catch (Exception e) {
            log.error(TAG + " exportPDFFiles - error:" + Log.getStackTraceString(e));
        }
    }

    /**
     * The index is raised before it is used, so the first file is HM_ecgMeasurement_1.pdf. The
     * head of the queue is read without removing it.
     */
    private void getNextMeasurementAndCreatePDF() {
        ecgMeasurementIndex++;
        this.createPDF("ecgMeasurement_"+ecgMeasurementIndex, ecgMeasurementArrayList.get(0));
    }

    /**
     * Output folder in the app's external cache. Both the PDFs and the zip input come from here.
     */
    private String getECGCurveFilePath() {
        return getActivity().getExternalCacheDir().getAbsolutePath() + File.separator + "HealthManager ECG";
    }

    // Zips the generated PDF files and opens the e-mail chooser
    private void sendMail() {
        // Dismisses the dialog and hides the graph view. When any PDF was produced, it zips every
        // file in the output folder into ECGExport.zip next to it and opens the mail chooser.
        String measurementFilePath = null;
        AppZip appZip;
        try {
            if (progressDialog.isShowing()) dismiss(TAG, progressDialog);
            gvEcgData.setVisibility(View.GONE);
            if (emailFileUris.size() > 0) {
                measurementFilePath = getECGCurveFilePath();
                HMBaseViewBindingActivity.fileZipECGMeasurement = getActivity().getExternalCacheDir().getAbsolutePath() + File.separator + "ECGExport.zip";
                appZip = new AppZip(measurementFilePath);
                appZip.generateFileList(new File(measurementFilePath));
                appZip.zipIt(HMBaseViewBindingActivity.fileZipECGMeasurement);
                sendEmail();
            } else {
                log.info(TAG + " sendMail - emailFileUris is empty, so send email method not called");
            }
        } catch (Exception e) {
            log.error(TAG + " sendMail - error:" + Log.getStackTraceString(e));
        }
    }

    private class ExportTask extends HMAsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            int index = 0;
            if (ecgExportListAdapter.ecgMeasurements != null) {
                for (ECGMeasurement ecgMeasurement : ecgExportListAdapter.ecgMeasurements) {
                    try {
                        if (ecgMeasurement.isEditModeOn()) {
                            createPDF(String.valueOf(ecgMeasurement.getDateMeasurementTime().getTime()), ecgMeasurement);
                        }
                        publishProgress(index++);
                    } catch (Exception e) {
                        log.error(TAG + " ExportTask - doInBackground - error:" + Log.getStackTraceString(e));
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progressDialog.isShowing()) dismiss(TAG, progressDialog);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (emailFileUris.size() > 0) {
                        sendEmail();
                    }
                }
            }, 1000);
        }

        @Override
        protected void onPreExecute() {
            try {
                if (progressDialog == null) progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(getResources().getString(R.string.Common_lbl_DialogPleaseWait));
                progressDialog.setCancelable(false);
                show(TAG, progressDialog);
            } catch (Exception e) {
                App.error("ExportTask", e);
            }
        }


    }

    /**
     * Loads measurements on a worker thread and swaps them into the adapter on the UI thread,
     * showing the progress bar meanwhile.
     */
    private class ECGDataFetchAsync extends AsyncTask<Void, Void, ArrayList<ECGMeasurement>> {
        public boolean isRunning = false;

        @Override
        protected void onPreExecute() {
            isRunning = false;
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<ECGMeasurement> doInBackground(Void... voids) {
            // isRunning is reset in onPreExecute, so this check stops only a second doInBackground
            // call on the same instance.
            if (isRunning)
                return null;
            isRunning = true;
            ArrayList<ECGMeasurements> ecgMeasurements = ecgDataHelper.getEcgDataWithEcgCurve(-1, true);
            ArrayList<ECGMeasurement> ecgMeasurementArrayList = new ArrayList<>();
            for (ECGMeasurements ecgMeasurement : ecgMeasurements) {
                ECGMeasurement ecgMeasurementObject = new ECGMeasurement(ecgMeasurement);
                // Only rows with raw curve data are kept. Each kept row gets its linked
                // medications and its goal JSON, or "" when no goal setting is found.
                if (!TextUtils.isEmpty(ecgMeasurementObject.getUpdatedRawData())) {
                    ecgMeasurementObject.setMedications(medicationDataHelper.getMedicationData("ECGMeasurementID", ecgMeasurement.getECGMeasurementID()));
                    GoalSettings goalSettings = GoalSettingsDataHelper.getGoalSettingsData(ecgMeasurement.getMeasurementTime(), Enumeration.DeviceClassesName.ECGClass.getValue());
                    ecgMeasurementObject.setGoalValueInJSON(goalSettings != null ? goalSettings.getGoal() : "");
                    ecgMeasurementArrayList.add(ecgMeasurementObject);
                }
            }
            return ecgMeasurementArrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<ECGMeasurement> ecgMeasurementsList) {
            // Replaces the adapter's whole list rather than appending, so a repeated load does not
            // duplicate rows.
            ecgExportListAdapter.ecgMeasurements.clear();
            ecgExportListAdapter.ecgMeasurements.addAll(ecgMeasurementsList);
            ecgExportListAdapter.notifyDataSetChanged();
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            isRunning = false;
        }
    }
}
