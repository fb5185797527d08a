/*
 * Lets the user pick a date range, a set of measurement categories and PDF or CSV output, then
 * builds a report file and hands it to an e-mail chooser. A change to either date field runs
 * setInitialChecked, which asks each data helper how many measurements fall in the range and ticks
 * or unticks the matching check box. It also adds or removes that category's key in
 * DeviceClassName, and clicking a check box updates the same set by hand. The send button checks
 * the network and starts ExportTask, whose background step calls createPDF and/or createCSV; each
 * walks DeviceClassName and calls one section writer per key. Each writer re-reads the date
 * fields, queries its helper and writes nothing when the result is empty. Several fields
 * (simpleDateFormat, startdate, enddate, calStart, calEnd) are shared scratch state that many
 * methods overwrite, so calStart and calEnd must be set right before a blood pressure summary
 * writer reads them.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.settings;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.ECGDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GlucoseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.MoreDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseAreaDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.CircleImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.CustomFontUtils;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMAsyncTask;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMCheckBox;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.PDFDocument;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.obbetia.connect.healthmanager.core.json.ECGMeasurements;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.dalnenor.bleapi.interfaces.PulseMeasurements;
import com.opencsv.CSVWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import android.text.TextUtils;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.json.SleepMeasurements;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.dalnenor.bleapi.enums.GlucoseMealTiming;
import org.json.JSONException;
import org.json.JSONObject;
import com.obbetia.connect.healthmanager.core.json.ASMeasurement;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ScaleMeasurements;
import com.dalnenor.bleapi.enums.POMeasurements;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import static com.obbetia.connect.healthmanager.core.util.Constants.DATE_FORMAT;
import static com.obbetia.connect.healthmanager.core.util.Constants.DATE_FORMAT_YYYYMMDD_HHMMSS;
import static com.obbetia.connect.healthmanager.core.util.Constants.IMPERIAL;
import static com.obbetia.connect.healthmanager.core.util.Constants.METRIC;
import static com.obbetia.connect.healthmanager.core.util.Constants.METRIC_FORMAT;
import static com.obbetia.connect.healthmanager.core.util.Constants.USER_ID;
import static com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.ActivitySensorClass;
import static com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.DiagnosticScaleClass;
import static com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.SleepClass;
import static com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Steps;
import static com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime;
import com.obbetia.connect.healthmanager.healthmanagernew.util.PDFDocument.PDFTableColumn;
import com.obbetia.connect.healthmanager.healthmanagernew.util.PDFDocument.PDFTableRow;
import android.content.Intent;
import android.app.ProgressDialog;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;

/**
 * Writes the export CSV, one section per measurement type. Each section is a blank row, an
 * upper-case title, a header row and one row per measurement. A section is omitted when its query
 * returns nothing.
 */
// CSV export helpers that write the activity, pulse oximeter, scale, blood pressure,
// date and user sections of the export.
/*
 * Builds the PDF export sections for water and ECG data, assembles and sends the export e-mail,
 * and keeps the device-class check boxes in step with the selected export classes.
 */
public class SettingExportFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    /**
     * Per-instance SLF4J logger. Nearly every catch block in this class writes to it and also to
     * App.error, so one failure usually shows up as two log entries.
     */
    private final Logger log = LoggerFactory.getLogger(SettingExportFragment.class);
    /**
     * Simple class name. It is the log tag, the name handed to PDFDocument in createPDFDocument,
     * and the value the back-arrow branch of onClick passes to isCurrentFragment to see whether
     * this screen is showing.
     */
    public static final String TAG = SettingExportFragment.class.getSimpleName();
    /**
     * Static, so it is shared by every instance and holds whichever context initVariables stored
     * most recently.
     */
    public static Context contextPage;
    // data from ui
    private Date enddate, startdate;
    /**
     * One-decimal pattern used for body fat, water, muscle and bone mass. For example 23.46 is
     * written as "23.5" and 7 as "7.0".
     */
    private DecimalFormat decimalFormat;
    private HMButton btnSendEmail;
    private HMEditText etStartDate, etEndDate;
    /**
     * The chosen days as calendars. setStartEndDate seeds them with thirty days ago and today, and
     * each date picker compares a candidate day against the opposite calendar before accepting it,
     * which keeps start no later than end.
     */
    private Calendar calStartDate, calEndDate;
    /**
     * Bounds for the blood pressure summary query. The summary writers read these fields instead
     * of taking parameters, so createPDF and createCSV set them immediately before each summary
     * call.
     */
    private Calendar calStart, calEnd;
    /**
     * onClick keeps the two buttons mutually exclusive, but ExportTask tests each one separately.
     */
    private RadioButton formatPDF, formatCSV;
    /**
     * Each box mirrors one key in DeviceClassName: a tick adds the key and an untick removes it,
     * whether the change comes from a click or from a count check.
     */
    private HMCheckBox checkUnCheckedOxi, checkUnCheckedSleep, checkUnCheckedWeight, checkUnCheckedActivity;
    private HMCheckBox checkUnCheckedGlucose, checkUnCheckedWater, checkUnCheckedTemp, checkUnCheckedEcg;
    private HMCheckBox checkUnCheckedPulseArea, checkUnCheckedBloodPressure;
    private ActivitySensorDataHelper mActivitySensorDataHelper;
    private SleepDataHelper mSleepDataHelper;
    private BlutDruckDataHelper blutDruckDataHelper;
    /**
     * simpleDateFormat is reassigned before most parses and is also read by setStartEndDate and
     * getDateTime. dateFormatForGlucose is built once and used only by the pulse area, glucose and
     * temperature count checks.
     */
    private SimpleDateFormat simpleDateFormat, dateFormatForGlucose;
    private GewichtDataHelper gewichtDataHelper;
    private GlucoseDataHelper glucoseDataHelper;
    private MoreDataHelper mMoreDataHelper;
    /**
     * Keys of the sections to export: "BloodPressure", "Scale", "Activity", "Sleep", "PulseOxi",
     * "Glucose", "PulseArea", "Temperature", "Water" and "ECG". Being a HashSet, a key is held at
     * most once, and sections come out in the set's iteration order rather than in the order the
     * boxes were ticked.
     */
    private HashSet<String> DeviceClassName;
    /**
     * Last date parsed by getDateTime; every call overwrites it.
     */
    private Date measureDate;
    private Bitmap bitmap;
    private byte[] bitmapByteData;
    private ByteArrayOutputStream stream;
    /**
     * Created by createPDFDocument. addPDFCell, addPDFMarker, addPDFMarkerOnlyOne and the table
     * writers read its fonts, so it must exist before any PDF cell is built.
     */
    private PDFDocument pdfDocument;
    private MedicationDataHelper medicationDataHelper;
    private String deviceStatusTrue, deviceStatusFalse;
    private DashboardActivity activity;
    private HMBaseViewBindingActivity hmBaseViewBindingActivity;
    /**
     * Receives the URI of each generated file. onClick clears it before a new export starts.
     */
    private ArrayList<Uri> emailFileUris;
    private PulseDataHelper pulseDataHelper;
    private PulseAreaDataHelper pulseAreaDataHelper;
    /**
     * Asset font paths picked in postInitViews according to the app language. Because they are
     * static, the fragment that ran postInitViews last decides them for every instance.
     */
    public static String FONT_NORMAL, FONT_BOLD;
    /**
     * Asset paths that createPDFDocument hands to Typeface.createFromAsset. postInitViews must
     * have set them before an export starts.
     */
    public static String FONT_NORMAL_NEW = "", FONT_BOLD_NEW;
    private ECGDataHelper ecgDataHelper;
    private WaterDataHelper waterDataHelper;
    /**
     * Holds a candidate day from a date picker, so it can be compared with the opposite bound
     * before the real calendar is changed.
     */
    private Calendar calStartEndCheck;
    /**
     * The current export. onClick starts a new one only when this is null or no longer running.
     */
    private ExportTask exportTask;
    private CircleImageView imgViewUserProfPic;
    private HMTextView tvUserInitials, tvUserName;

    /**
     * Stores the host activity and tab name straight into fields of the new instance; nothing is
     * put into the fragment's argument bundle.
     */
    public static SettingExportFragment getInstance(HMBaseViewBindingActivity hmBaseViewBindingActivity, String frgTabName) {
        SettingExportFragment settingExportFragment = new SettingExportFragment();
        settingExportFragment.hmBaseViewBindingActivity = hmBaseViewBindingActivity;
        settingExportFragment.frgTabName = frgTabName;
        return settingExportFragment;
    }

    /**
     * Leaves hmBaseViewBindingActivity and frgTabName unset.
     */
    public static SettingExportFragment getInstance() {
        return new SettingExportFragment();
    }

    /**
     * Only afterTextChanged does work. Every change to either date field re-runs all ten count
     * checks, so the boxes are re-ticked from the data in the new range and any box the user
     * cleared by hand is set again if data exists.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            setInitialChecked();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews later looks the views up in this inflated layout.
        return inflater.inflate(R.layout.frg_create_report, container, false);
    }

    @Override
    public void initVariables() {
        // The host must be a DashboardActivity, or this cast throws; every data helper below is
        // built with it, and later code reads its toolbar and user detail.
        activity = (DashboardActivity) getActivity();
        calStartDate = App.getCalendar(true);
        calEndDate = App.getCalendar(true);
        calStartEndCheck = App.getCalendar(true);
        // MoreDataHelper takes no context, unlike the other helpers, and serves most of the count
        // and list queries.
        mMoreDataHelper = new MoreDataHelper();
        contextPage = getContext();
        bitmap = null;
        measureDate = new Date();
        startdate = new Date();
        enddate = new Date();
        stream = null;
        // Both formats use the pattern the date fields display, so the text in those fields can be
        // parsed back into a Date.
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        dateFormatForGlucose = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        bitmapByteData = null;
        // Starts empty; setInitialChecked fills it from the data counts and the check box setters
        // change it afterwards.
        DeviceClassName = new HashSet<String>();
        mActivitySensorDataHelper = new ActivitySensorDataHelper(activity);
        waterDataHelper = new WaterDataHelper(activity);
        mSleepDataHelper = new SleepDataHelper(activity);
        blutDruckDataHelper = new BlutDruckDataHelper(activity);
        gewichtDataHelper = new GewichtDataHelper(activity);
        glucoseDataHelper = new GlucoseDataHelper(activity);
        ecgDataHelper = new ECGDataHelper(activity);
        // Filled with file URIs during an export and cleared by onClick before the next.
        emailFileUris = new ArrayList<>();
        deviceStatusTrue = "0";
        deviceStatusFalse = "1";
        pulseDataHelper = new PulseDataHelper(activity);
        pulseAreaDataHelper = new PulseAreaDataHelper(activity);
        medicationDataHelper = new MedicationDataHelper(activity);
        decimalFormat = new DecimalFormat("0.0");
    }

    @Override
    public void postInitViews() {
        // Focus is requested on both fields in turn; the end field is asked last and keeps it.
        etStartDate.requestFocus();
        etEndDate.requestFocus();
        // Must come before setInitialChecked, so the count checks read the default thirty-day
        // range instead of empty fields.
        setStartEndDate();
        // PDF is the default output; the user can switch to CSV with the radio buttons.
        formatPDF.setChecked(true);
        formatCSV.setChecked(false);
        // Ticks a box for each category that has data in the default range and fills
        // DeviceClassName to match.
        setInitialChecked();

        // Simplified and traditional Chinese get the Noto CJK fonts; every other language gets
        // FreeSans.
        if (!Constants.LANGUAGE.equalsIgnoreCase("zh-CN") && !Constants.LANGUAGE.equalsIgnoreCase("zh-HK")) {
            FONT_NORMAL = CustomFontUtils.getTypefacePathAssets("FreeSans");
            FONT_BOLD = CustomFontUtils.getTypefacePathAssets("FreeSansBold");
            // The _NEW values are plain asset paths for Typeface.createFromAsset in
            // createPDFDocument; the other two come from CustomFontUtils.
            FONT_NORMAL_NEW = "fonts/FreeSans.ttf";
            FONT_BOLD_NEW = "fonts/FreeSansBold.ttf";

        } else {
            FONT_NORMAL = CustomFontUtils.getTypefacePathAssets("NotoSansCJKsc-Regular");
            FONT_BOLD = CustomFontUtils.getTypefacePathAssets("NotoSansCJKsc-Bold");
            FONT_NORMAL_NEW = "fonts/NotoSansCJKsc-Regular.otf";
            FONT_BOLD_NEW = "fonts/NotoSansCJKsc-Bold.otf";
        }
    }

    @Override
    public void addListeners() {
        // Every interactive view on this screen, plus the toolbar back arrow, is routed to
        // onClick, which tells them apart by view id.
        etStartDate.setOnClickListener(this);
        etEndDate.setOnClickListener(this);
        formatCSV.setOnClickListener(this);
        formatPDF.setOnClickListener(this);
        btnSendEmail.setOnClickListener(this);
        checkUnCheckedWeight.setOnClickListener(this);
        checkUnCheckedSleep.setOnClickListener(this);
        checkUnCheckedActivity.setOnClickListener(this);
        checkUnCheckedWater.setOnClickListener(this);
        checkUnCheckedGlucose.setOnClickListener(this);
        checkUnCheckedTemp.setOnClickListener(this);
        checkUnCheckedPulseArea.setOnClickListener(this);
        checkUnCheckedBloodPressure.setOnClickListener(this);
        checkUnCheckedOxi.setOnClickListener(this);
        checkUnCheckedEcg.setOnClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);
        // Both fields share one watcher, so a change to either one re-runs every count check.
        etStartDate.addTextChangedListener(textWatcher);
        etEndDate.addTextChangedListener(textWatcher);
        activity.ivToolbarBack.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // A stored profile image wins. Initials are shown only when there is no user detail or no
        // image data.
        if (activity.currentUserDetail != null && activity.currentUserDetail.getImageData() != null) {
            tvUserInitials.setVisibility(View.GONE);
            imgViewUserProfPic.setVisibility(View.VISIBLE);
            Bitmap userImageBitmap = Utilities.StringToBitMap(activity.currentUserDetail.getImageData());
            // If the string cannot be turned into a bitmap, the image view stays visible without a
            // new image.
            if (userImageBitmap != null) {
                imgViewUserProfPic.setImageBitmap(userImageBitmap);
            }
        } else {
            tvUserInitials.setVisibility(View.VISIBLE);
            imgViewUserProfPic.setVisibility(View.GONE);
            // Initials are upper-cased; a null value leaves the label text as it was laid out.
            if (Constants.INITIALS != null) {
                tvUserInitials.setText(Constants.INITIALS.toUpperCase());
            }
        }

        // The name is shown only when both parts are non-null. An empty part still yields the
        // separating space.
        if (Constants.FIRST_NAME != null && Constants.LAST_NAME != null) {
            String fullName = Constants.FIRST_NAME + " " + Constants.LAST_NAME;
            tvUserName.setText(fullName);
        }
    }

    @Override
    public void initViews(View frgView) {
        etStartDate = (HMEditText) frgView.findViewById(R.id.etStartDate);
        etEndDate = (HMEditText) frgView.findViewById(R.id.etEndDate);
        checkUnCheckedWeight = (HMCheckBox) frgView.findViewById(R.id.checkUnCheckedWeight);
        checkUnCheckedSleep = (HMCheckBox) frgView.findViewById(R.id.checkUnCheckedSleep);
        checkUnCheckedActivity = (HMCheckBox) frgView.findViewById(R.id.checkUnCheckedActivity);
        checkUnCheckedGlucose = (HMCheckBox) frgView.findViewById(R.id.checkUnCheckedGlucose);
        checkUnCheckedWater = (HMCheckBox) frgView.findViewById(R.id.checkUnCheckedWater);
        checkUnCheckedEcg = (HMCheckBox) frgView.findViewById(R.id.checkUnCheckedEcg);
        checkUnCheckedTemp = (HMCheckBox) frgView.findViewById(R.id.checkUnCheckedTemp);
        checkUnCheckedPulseArea = (HMCheckBox) frgView.findViewById(R.id.checkUnCheckedPulseArea);
        checkUnCheckedBloodPressure = (HMCheckBox) frgView.findViewById(R.id.checkUnCheckedBloodPressure);
        checkUnCheckedOxi = (HMCheckBox) frgView.findViewById(R.id.checkUnCheckedOxi);
        formatCSV = (RadioButton) frgView.findViewById(R.id.formatCSV);
        formatPDF = (RadioButton) frgView.findViewById(R.id.formatPDF);
        btnSendEmail = (HMButton) frgView.findViewById(R.id.btnSendEmail);
        // Shows the back arrow in the toolbar; its click reaches onClick through ivToolbarBack.
        activity.showBackButton(R.drawable.icon_toolbar_backarrow);
        imgViewUserProfPic = (CircleImageView) frgView.findViewById(R.id.imgViewUserProfPic);
        tvUserInitials = (HMTextView) frgView.findViewById(R.id.tvUserInitials);
        tvUserName = (HMTextView) frgView.findViewById(R.id.tvUserName);
    }

    @Override
    public void onResume() {
        // On every resume the keyboard is hidden and any of these five helpers that is null is
        // rebuilt; the other helpers are created only in initVariables.
        super.onResume();
        hideSoftKeyboard();
        if (mMoreDataHelper == null) {
            mMoreDataHelper = new MoreDataHelper();
        }
        if (mActivitySensorDataHelper == null) {
            mActivitySensorDataHelper = new ActivitySensorDataHelper(activity);
        }
        if (mSleepDataHelper == null) {
            mSleepDataHelper = new SleepDataHelper(activity);
        }
        if (waterDataHelper == null) {
            waterDataHelper = new WaterDataHelper(activity);
        }
        if (ecgDataHelper == null) {
            ecgDataHelper = new ECGDataHelper(activity);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id. Every check box case updates DeviceClassName through its setter and
        // then calls handleFooterButton. The date fields open pickers, and the format buttons are
        // kept mutually exclusive by hand.
        switch (v.getId()) {
            case R.id.checkUnCheckedWeight:
                setcheckUnCheckedWeight();
                handleFooterButton();
                break;
            case R.id.checkUnCheckedSleep:
                setcheckUnCheckedSleep();
                handleFooterButton();
                break;
            case R.id.checkUnCheckedActivity:
                setcheckUnCheckedActivity();
                handleFooterButton();
                break;
            case R.id.checkUnCheckedWater:
                setcheckUnCheckedWater();
                handleFooterButton();
                break;
            case R.id.checkUnCheckedEcg:
                setCheckUnCheckedEcg();
                handleFooterButton();
                break;
            case R.id.checkUnCheckedGlucose:
                setcheckUnCheckedGlucose();
                handleFooterButton();
                break;
            case R.id.checkUnCheckedTemp:
                setCheckUnCheckedTemperature();
                handleFooterButton();
                break;
            case R.id.checkUnCheckedPulseArea:
                setCheckUnCheckedPulseArea();
                handleFooterButton();
                break;
            case R.id.checkUnCheckedBloodPressure:
                setcheckUnCheckedBloodPressure();
                handleFooterButton();
                break;
            case R.id.checkUnCheckedOxi:
                setcheckUnCheckedOxi();
                handleFooterButton();
                break;
            case R.id.etStartDate:
                dateStart(etStartDate, "startDate");
                break;
            case R.id.etEndDate:
                dateEnd(etEndDate, "endDate");
                break;
            case R.id.formatCSV:
                // Both radio buttons are set explicitly, so exactly one format stays checked after
                // any click.
                formatCSV.setChecked(true);
                formatPDF.setChecked(false);
                break;
            case R.id.formatPDF:
                formatPDF.setChecked(true);
                formatCSV.setChecked(false);
                break;
            case R.id.ivToolbarBack:
                // Back acts only when this fragment or the two-tab settings container is the
                // current fragment of the activity.
                if (activity.isCurrentFragment(CommonBaseFragmentTwoTab.TAG) || activity.isCurrentFragment(TAG))
                    activity.onBackPressed();
                break;
            case R.id.btnSendEmail:
                // The export ends in an e-mail chooser, so it is refused when there is no active,
                // connected network.
                if (haveInternet()) {
                    // A tap while an export is still running is ignored, which keeps two tasks
                    // from writing to the same fixed output file name at once.
                    if (exportTask == null || !exportTask.isRunning) {
                        // Drops URIs left over from an earlier export.
                        emailFileUris.clear();
                        try {
                            // Any previous task is destroyed before the field is replaced.
                            destroyAsync(new HMAsyncTask[]{exportTask});
                            exportTask = new ExportTask();
                            // THREAD_POOL_EXECUTOR lets the export run alongside other AsyncTasks
                            // instead of queuing behind them on the serial default executor.
                            exportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } catch (Exception e) {
                            // A failure while starting is only logged; the user sees no message.
                            App.error(TAG, "ExportTask : " + e.getMessage());
                            log.error(TAG + "ExportTask : " + e.getMessage());
                        }
                    }
                } else {
                    // Without a network the user gets a dialog with this message, and nothing is
                    // exported.
                    String message = getResources().getString(R.string.Export_dialog_WarningNoInternet);
                    String ok = getResources().getString(R.string.Common_btn_Ok);
                    String title = getResources().getString(R.string.Export_Alert_Header);
                    App.showDialogNotification(activity, title, message, ok);
                }
                break;
        }
    }

    /**
     * Re-derives the export selection from the data. Each check below parses both date strings,
     * asks its helper how many measurements lie in the range, then either ticks the box and adds
     * the key (count above zero) or unticks it and removes the key. A check whose date strings
     * cannot be parsed only logs and leaves its box and key as they were.
     */
    private void setInitialChecked() {
        String strstartTempDate = etStartDate.getText().toString();
        String strendTempDate = etEndDate.getText().toString();
        bloodpressuredata(strstartTempDate, strendTempDate);
        sleepdata(strstartTempDate, strendTempDate);
        pulsedata(strstartTempDate, strendTempDate);
        activitydata(strstartTempDate, strendTempDate);
        scaledata(strstartTempDate, strendTempDate);
        glucoseData(strstartTempDate, strendTempDate);
        pulseAreData(strstartTempDate, strendTempDate);
        temperatureData(strstartTempDate, strendTempDate);
        waterData(strstartTempDate, strendTempDate);
        ecgData(strstartTempDate, strendTempDate);
    }

    /**
     * The ECG count is queried with full timestamp strings for both bounds.
     */
    private void ecgData(String startTempDate, String endTempDate) {
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        int ecgDataCount = 0;
        try {
            startTempDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(simpleDateFormat.parse(startTempDate));
            endTempDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(simpleDateFormat.parse(endTempDate));
            ecgDataCount = ecgDataHelper.getECGDataCount(startTempDate, endTempDate);
            // Any count of zero or less unticks the box; the else-if test is always true when it
            // is reached.
            if (ecgDataCount > 0) {
                checkUnCheckedEcg.setChecked(true);
                DeviceClassName.add("ECG");
            } else if (ecgDataCount <= 0) {
                checkUnCheckedEcg.setChecked(false);
                DeviceClassName.remove("ECG");
            }
        } catch (ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Besides updating the box, leaves startdate and enddate holding the parsed range.
     */
    private void waterData(String startTempDate, String endTempDate) {
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        int waterCount = 0;
        try {
            startdate = simpleDateFormat.parse(startTempDate);
            startTempDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(startdate);
            enddate = simpleDateFormat.parse(endTempDate);
            endTempDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(enddate);
            // Water is counted through waterDataHelper, not MoreDataHelper.
            waterCount = waterDataHelper.getWaterCount(startTempDate, endTempDate);
            if (waterCount > 0) {
                checkUnCheckedWater.setChecked(true);
                DeviceClassName.add("Water");
            } else if (waterCount <= 0) {
                checkUnCheckedWater.setChecked(false);
                DeviceClassName.remove("Water");
            }
        } catch (ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Uses dateFormatForGlucose, which has the same pattern as simpleDateFormat.
     */
    private void pulseAreData(String startTempDate, String endTempDate) {
        int pulseAreaCount = 0;
        try {
            startdate = dateFormatForGlucose.parse(startTempDate);
            startTempDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(startdate);
            enddate = dateFormatForGlucose.parse(endTempDate);
            endTempDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(enddate);
            // The pulse area count comes from MoreDataHelper, while the pulse section writers read
            // rows from pulseAreaDataHelper.
            pulseAreaCount = mMoreDataHelper.getPulseAreaCount(startTempDate, endTempDate);
            if (pulseAreaCount > 0) {
                checkUnCheckedPulseArea.setChecked(true);
                DeviceClassName.add("PulseArea");
            } else if (pulseAreaCount <= 0) {
                checkUnCheckedPulseArea.setChecked(false);
                DeviceClassName.remove("PulseArea");
            }
        } catch (ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    private void glucoseData(String startTempDate, String endTempDate) {
        int glucoseDataCount = 0;
        try {
            startdate = dateFormatForGlucose.parse(startTempDate);
            startTempDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(startdate);
            enddate = dateFormatForGlucose.parse(endTempDate);
            endTempDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(enddate);
            // Glucose is counted through MoreDataHelper with timestamp bounds.
            glucoseDataCount = mMoreDataHelper.getGlucoseCount(startTempDate, endTempDate);
            if (glucoseDataCount > 0) {
                checkUnCheckedGlucose.setChecked(true);
                DeviceClassName.add("Glucose");
            } else if (glucoseDataCount <= 0) {
                checkUnCheckedGlucose.setChecked(false);
                DeviceClassName.remove("Glucose");
            }
        } catch (ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Shortens a label for a narrow PDF header cell. A string longer than n keeps its first n
     * characters and gets "..." added, so the result is n+3 characters long; a string of n
     * characters or fewer is returned unchanged. For n = 10, "Atrial fibrillation" (19 characters)
     * becomes "Atrial fib...". A null string throws.
     */
    public static String truncate(String s, int n) {
        if (s.length() > n) {
            s = s.substring(0, n) + "...";
        }
        return s;
    }

    /**
     * Temperature counts use local strings and leave startdate and enddate untouched; a zero count
     * unticks through a plain else.
     */
    private void temperatureData(String startdate, String enddate) {

        try {

            String start = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dateFormatForGlucose.parse(startdate));
            String end = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dateFormatForGlucose.parse(enddate));

            // The count comes from MoreDataHelper with timestamp bounds.
            int countTemp = mMoreDataHelper.getTempCount(start, end);
            if (countTemp > 0) {
                checkUnCheckedTemp.setChecked(true);
                DeviceClassName.add("Temperature");

            } else {
                checkUnCheckedTemp.setChecked(false);
                DeviceClassName.remove("Temperature");

            }
        } catch (ParseException e) {
            App.error(TAG, " Temperature unable to parse date", e);
            log.error(TAG + " --> Temperature unable to parse date - ", e);
        }
    }

    /**
     * Blood pressure counts take day-only strings (DATE_FORMAT_YYYYMMDD). ECG, water, sleep,
     * activity and pulse oximeter use timestamp strings instead, and the matching detail writers
     * follow the same split.
     */
    private void bloodpressuredata(String startdate, String enddate) {
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            this.startdate = simpleDateFormat.parse(startdate);
            String start = Constants.DATE_FORMAT_YYYYMMDD.format(this.startdate);
            this.enddate = simpleDateFormat.parse(enddate);
            String end = Constants.DATE_FORMAT_YYYYMMDD.format(this.enddate);
            int countBloodPressureData = mMoreDataHelper.getBloodPressureCount(start, end);
            if (countBloodPressureData > 0) {
                checkUnCheckedBloodPressure.setChecked(true);
                DeviceClassName.add("BloodPressure");

            } else if (countBloodPressureData <= 0) {
                checkUnCheckedBloodPressure.setChecked(false);
                DeviceClassName.remove("BloodPressure");

            }
        } catch (ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Sleep, activity and pulse oximeter counts are called statically on the helper classes, not
     * through the instance fields.
     */
    private void sleepdata(String startdate, String enddate) {
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            this.startdate = simpleDateFormat.parse(startdate);
            String start = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(this.startdate);
            this.enddate = simpleDateFormat.parse(enddate);
            // The end bound is formatted inline; only the start is kept in a local.
            int countSleepData = SleepDataHelper.getSleepCount(start, Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(this.enddate));
            if (countSleepData > 0) {
                checkUnCheckedSleep.setChecked(true);
                DeviceClassName.add("Sleep");

            } else if (countSleepData <= 0) {
                checkUnCheckedSleep.setChecked(false);
                DeviceClassName.remove("Sleep");

            }
        } catch (ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Scale uses day-only strings like blood pressure. Its key is "Scale", although its box is
     * checkUnCheckedWeight.
     */
    private void scaledata(String startdate, String enddate) {
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            this.startdate = simpleDateFormat.parse(startdate);
            String start = Constants.DATE_FORMAT_YYYYMMDD.format(this.startdate);
            this.enddate = simpleDateFormat.parse(enddate);
            String end = Constants.DATE_FORMAT_YYYYMMDD.format(this.enddate);
            int countScaleData = mMoreDataHelper.getScaleCount(start, end);
            if (countScaleData > 0) {
                checkUnCheckedWeight.setChecked(true);
                DeviceClassName.add("Scale");

            } else if (countScaleData <= 0) {
                checkUnCheckedWeight.setChecked(false);
                DeviceClassName.remove("Scale");

            }
        } catch (ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    private void activitydata(String startdate, String enddate) {
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            this.startdate = simpleDateFormat.parse(startdate);
            String start = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(this.startdate);
            this.enddate = simpleDateFormat.parse(enddate);
            int countActivityData = ActivitySensorDataHelper.getActivityCount(start, Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(this.enddate));
            if (countActivityData > 0) {
                checkUnCheckedActivity.setChecked(true);
                DeviceClassName.add("Activity");

            } else if (countActivityData <= 0) {
                checkUnCheckedActivity.setChecked(false);
                DeviceClassName.remove("Activity");

            }
        } catch (ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * "PulseOxi" is the pulse oximeter key; the separate pulse section uses "PulseArea".
     */
    private void pulsedata(String startdate, String enddate) {
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            this.startdate = simpleDateFormat.parse(startdate);
            String start = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(this.startdate);
            this.enddate = simpleDateFormat.parse(enddate);
            int countPulseData = PulseDataHelper.getPulseCount(start, Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(this.enddate));
            if (countPulseData > 0) {

                checkUnCheckedOxi.setChecked(true);
                DeviceClassName.add("PulseOxi");

            } else if (countPulseData <= 0) {
                DeviceClassName.remove("PulseOxi");
                checkUnCheckedOxi.setChecked(false);
            }
        } catch (ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Sets the range to the thirty days ending today. It relies on simpleDateFormat already
     * existing from initVariables.
     */
    public void setStartEndDate()
    {
        Date date = new Date(System.currentTimeMillis());

        calEndDate.setTime(date);
        calStartDate.setTime(date);

        // Calendar.add normalises the result, so going 30 days back from early in a month lands
        // correctly in the previous month or year.
        calStartDate.add(Calendar.DAY_OF_MONTH, -30);
        // When the date watcher is already attached, setting this text triggers a recount.
        etStartDate.setText(simpleDateFormat.format(calStartDate.getTime()));
        etEndDate.setText(simpleDateFormat.format(calEndDate.getTime()));
    }

    @Override
    public void onDestroyView() {
        // Destroys the export task before the views it reads go away.
        destroyAsync(new HMAsyncTask[]{exportTask});
        super.onDestroyView();
    }

    /**
     * Writes the CSV report: a fresh file, the user block, then one section per key in
     * DeviceClassName, after which the file's URI is recorded and the mail chooser is opened.
     * Parse or writer errors inside a section are handled in that section, so one failing section
     * does not stop the others.
     */
    private void createCSV() {

        // Recreated empty on every export under a fixed name in the external cache directory.
        File dataContentFile = generateCSVFile();

        try {
            // Create CSV Writer
            CSVWriter csvWriter = new CSVWriter(new OutputStreamWriter(new FileOutputStream(dataContentFile), StandardCharsets.UTF_8), ';', CSVWriter.DEFAULT_QUOTE_CHARACTER, CSVWriter.DEFAULT_ESCAPE_CHARACTER, "\n");

            // User details
            addUserDetailsCSV(csvWriter);

            // The index bound equals the set size and each pass takes one element, so every key is
            // visited once, in the set's iteration order. A key that matches none of the branches
            // writes nothing.
            Iterator<String> itr = DeviceClassName.iterator();
            for (int index = 0; index < DeviceClassName.size(); index++) {
                if (itr.hasNext()) {
                    String element = itr.next();
                    // Blood pressure writes the detail table first, then three summary blocks:
                    // whole day, morning and evening.
                    if ("BloodPressure".equalsIgnoreCase(element)) {
                        addBloodPressureDetailsCSV(csvWriter);
                        // The date fields are parsed again here because the summary bounds need
                        // Date values to set the calendars.
                        String fromDate = etStartDate.getText().toString();
                        String toDate = etEndDate.getText().toString();
                        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                        try {
                            startdate = simpleDateFormat.parse(fromDate);
                            enddate = simpleDateFormat.parse(toDate);
                            SimpleDateFormat dfTime = getTimeFormatWithMeridian();

                            // whole day
                            calStart = App.getCalendar();
                            // calStart goes to the cleared start of the first day and calEnd to
                            // the end-of-day time of the last day.
                            // addWholeDayBloodPressureDetailsCSV reads these fields, so they must
                            // be set before the call.
                            calStart.setTime(startdate);
                            calStart = App.clearTime(calStart);
                            calEnd = App.getCalendar();
                            calEnd.setTime(enddate);
                            calEnd = App.setEndOfDayTime(calEnd);

                            // The heading is the localised whole-day label followed by the
                            // formatted start and end times of the bounds. The empty selection
                            // adds no time-of-day filter.
                            addWholeDayBloodPressureDetailsCSV(blutDruckDataHelper, csvWriter, getResources().getString(R.string.Common_lbl_WholeDay) + " " + String.format("%s - %s", dfTime.format(calStart.getTime()), dfTime.format(calEnd.getTime())), "");

                            // morning
                            calStart.set(Calendar.HOUR_OF_DAY, 5);
                            calEnd.set(Calendar.HOUR_OF_DAY, 8);
                            // This clause filters each reading's own time of day, so every day in
                            // the range contributes readings taken between 05:00:00 and 08:59:59.
                            String morningQuery = " and (strftime('%H:%M:%S',MeasurementTime) >= '05:00:00' and strftime('%H:%M:%S',MeasurementTime) <= '08:59:59') ";
                            addWholeDayBloodPressureDetailsCSV(blutDruckDataHelper, csvWriter, getResources().getString(R.string.Common_lbl_Morning) + " " + String.format("%s - %s", dfTime.format(calStart.getTime()), dfTime.format(calEnd.getTime())), morningQuery);

                            // evening
                            calStart.set(Calendar.HOUR_OF_DAY, 18);
                            calEnd.set(Calendar.HOUR_OF_DAY, 19);
                            String eveningQuery = " and (strftime('%H:%M:%S',MeasurementTime) >= '18:00:00' and strftime('%H:%M:%S',MeasurementTime) <= '19:59:59') ";
                            addWholeDayBloodPressureDetailsCSV(blutDruckDataHelper, csvWriter, getResources().getString(R.string.Common_lbl_Evening) + " " + String.format("%s - %s", dfTime.format(calStart.getTime()), dfTime.format(calEnd.getTime())), eveningQuery);
                        } catch (Exception e) {
                            // Any failure ends the summaries here; the detail table already
                            // written stays in the file.
                            App.error("createCSV:1--->Date Not Parsable", e);
                            log.error(TAG + " createCSV:1--> Date Not Parsable", e);
                        }

                    } else if ("Scale".equalsIgnoreCase(element)) {
                        // The remaining keys each map to one section writer, which decides on its
                        // own query whether to write anything.
                        addScaleDetailsCSV(csvWriter);
                    } else if ("Activity".equalsIgnoreCase(element)) {
                        addActivitySensorDetailsCSV(csvWriter);
                    } else if ("Sleep".equalsIgnoreCase(element)) {
                        addSleepMasterDetailsCSV(csvWriter);
                    } else if ("PulseOxi".equalsIgnoreCase(element)) {
                        addPoMeasurementDetailsCSV(csvWriter);
                    } else if ("Glucose".equalsIgnoreCase(element)) {
                        addGlucoseMeasurementDetailsCSV(csvWriter);
                    } else if ("PulseArea".equalsIgnoreCase(element)) {
                        addPulseAreaMeasurementDetailsCSV(csvWriter);
                    } else if ("Temperature".equalsIgnoreCase(element)) {
                        addTemperatureDetailsCSV(csvWriter);
                    } else if ("Water".equalsIgnoreCase(element)) {
                        addWaterDetailsCSV(csvWriter);
                    } else if ("ECG".equalsIgnoreCase(element)) {
                        addECGDetailsCSV(csvWriter);
                    }
                }
            }

            // The URI is recorded here, and sendEmail attaches the same file.
            emailFileUris.add(App.getUri(activity, dataContentFile));

            sendEmail(dataContentFile);

            //close writer.
            csvWriter.close();

        } catch (FileNotFoundException e) {
            // FileNotFoundException comes from opening the output stream.
            App.error(TAG, "createCSV:2", e);
            log.error(TAG + "createCSV:2 --> unable to parse date - ", e);
        } catch (IOException e) {
            // IOException comes from closing the writer.
            App.error(TAG, "createCSV:3", e);
            log.error(TAG + " createCSV:3--> unable to parse date - ", e);
        }
    }

    /**
     * ECG section with twelve columns: date, time, duration, heart rate, six yes/no flags, comment
     * and medications. A flag reads Yes only when its stored value is 1.
     */
    private void addECGDetailsCSV(CSVWriter csvWriter) {
        List<String[]> csvData = new ArrayList<>();

        // Only measurements within the range in the date fields are kept. When the list is null
        // or empty, no ECG section is written at all, not even the header.
        ArrayList<ECGMeasurements> ecgMeasurements = filterECGByRange(ecgDataHelper.getECGData(-1));
        if (ecgMeasurements != null && ecgMeasurements.size() > 0) {

            // empty line
            csvData.add(new String[]{});

            // section - header
            csvData.add(new String[]{getResources().getString(R.string.Export_lbl_ECG).toUpperCase()});

            // Column headers
            csvData.add(new String[]{getResources().getString(R.string.Export_lbl_Date), getResources().getString(R.string.Export_lbl_Time), getResources().getString(R.string.Export_lbl_Duration), getResources().getString(R.string.Export_lbl_Pulse), getResources().getString(R.string.InputBloodPressure_lbl_AtrialFibrillationAbbr), getResources().getString(R.string.ExportScreen_lbl_IsRhythmDetected), getResources().getString(R.string.ExportScreen_lbl_IsPauseDetected), getResources().getString(R.string.ExportScreen_lbl_IsHeartRateFast), getResources().getString(R.string.ExportScreen_lbl_IsHeartRateSlow), getResources().getString(R.string.ExportScreen_lbl_IsDisplayOk), getResources().getString(R.string.Common_lbl_Comment), getResources().getString(R.string.Common_lbl_Medication)});

            // Each measurement makes one row in the same column order as the header.
            for (ECGMeasurements ecg : ecgMeasurements) {

                String medication = "";
                // Medications linked to this measurement through the ECG class are joined as
                // "name:dose" pairs.
                for (Medication medic : mMoreDataHelper.getMedication(ecg.getECGMeasurementID(), Enumeration.DeviceClassesName.ECGClass.getValue())) {
                    medication = medication + medic.getMedicationName() + ":" + medic.getDoseValue() + ",";
                }

                // Cuts the trailing comma, so doses 5 and 10 of two drugs give "A:5,B:10"; with no
                // medication the cell stays empty.
                if (!medication.equals("")) {
                    medication = medication.substring(0, medication.length() - 1);
                }

                // getDateTime with type 1 formats the day and with type 0 the time; a value that
                // does not parse is written as stored. getComment turns a null comment into an
                // empty cell.
                String[] data = {"" + getDateTime(ecg.getMeasurementDate(), 1), "" + getDateTime(ecg.getMeasurementTime(), 0), "" + ecg.getDuration(), "" + ecg.getHeartRateBpm(), "" + getResources().getString(ecg.getIsAfibDetected() == 1 ? R.string.Common_lbl_Yes : R.string.Common_lbl_No), "" + getResources().getString(ecg.getIsRhythmDetected() == 1 ? R.string.Common_lbl_Yes : R.string.Common_lbl_No), "" + getResources().getString(ecg.getIsPauseDetected() == 1 ? R.string.Common_lbl_Yes : R.string.Common_lbl_No), "" + getResources().getString(ecg.getIsHeartRateFast() == 1 ? R.string.Common_lbl_Yes : R.string.Common_lbl_No), "" + getResources().getString(ecg.getIsHeartRateSlow() == 1 ? R.string.Common_lbl_Yes : R.string.Common_lbl_No), "" + getResources().getString(ecg.getIsDisplayOk() == 1 ? R.string.Common_lbl_Yes : R.string.Common_lbl_No), "" + getComment(ecg.getComment()), "" + medication};

                csvData.add(data);
            }

            // empty line
            csvData.add(new String[]{});

            try {
                // The whole section is written in one call, after every row has been built.
                csvWriter.writeAll(csvData);
            } catch (Exception e) {
                App.error(TAG, "addBloodPressureDetails()", e);
                log.error("addBloodPressureDetails() - ", e);
            }
        }
    }

    /**
     * Pulse section with nine columns. Rows come from pulseAreaDataHelper for Constants.USER_ID
     * between two timestamp bounds made from the date fields.
     */
    private void addPulseAreaMeasurementDetailsCSV(CSVWriter csvWriter) {
        List<String[]> csvData = new ArrayList<>();

        String fromDate = etStartDate.getText().toString();
        String toDate = etEndDate.getText().toString();
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());

        try {
            String startTime = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(simpleDateFormat.parse(fromDate));
            String endTime = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(simpleDateFormat.parse(toDate));

            if (pulseAreaDataHelper != null) {

                // A null or empty list writes nothing at all, not even the header.
                ArrayList<PulseMeasurements> pulseMeasurements = pulseAreaDataHelper.SelectPulseMeasurementsByUserId(Constants.USER_ID, startTime, endTime);

                if (pulseMeasurements != null && pulseMeasurements.size() > 0) {

                    // empty line
                    csvData.add(new String[]{});

                    // section - header
                    csvData.add(new String[]{getResources().getString(R.string.Export_lbl_Pulse).toUpperCase()});

                    // Column headers
                    csvData.add(new String[]{getResources().getString(R.string.Export_lbl_Date), getResources().getString(R.string.Export_lbl_StartTime), getResources().getString(R.string.Export_lbl_EndTime), getResources().getString(R.string.Export_lbl_Duration), getResources().getString(R.string.Export_lbl_pulseMin), getResources().getString(R.string.Export_lbl_pulseMax), getResources().getString(R.string.Export_lbl_PULSEAVG), getResources().getString(R.string.Common_lbl_Comment), getResources().getString(R.string.Common_lbl_Medication)});

                    for (PulseMeasurements pulse : pulseMeasurements) {

                        // Start and end are shown as times only (type 0); the date column uses the
                        // measurement date.
                        String startTimeArea = getDateTime(pulse.getStartTime(), 0);
                        String endTimeArea = getDateTime(pulse.getEndTime(), 0);

                        // The duration is passed to convertMinutesIntoTime as minutes.
                        String durationTime = com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(pulse.getDuration(), true);

                        String medication = "";
                        // Medications are looked up under the pulse class and joined as
                        // "name:dose" pairs separated by commas.
                        for (Medication medic : mMoreDataHelper.getMedication(pulse.getPulseMeasurementID(), Enumeration.DeviceClassesName.PulseClass.getValue())) {
                            medication = medication + medic.getMedicationName() + ":" + medic.getDoseValue() + ",";
                        }

                        if (!medication.equals("")) {
                            medication = medication.substring(0, medication.length() - 1);
                        }

                        String[] data = {"" + getDateTime(pulse.getMeasurementDate(), 1), "" + startTimeArea, "" + endTimeArea, "" + durationTime, "" + pulse.getPulseMin(), "" + pulse.getPulseMax(), "" + pulse.getPulseAverage(), "" + getComment(pulse.getComment()), "" + medication};

                        csvData.add(data);
                    }

                    try {
                        csvWriter.writeAll(csvData);
                    } catch (Exception e) {
                        App.error(TAG, "addPulseAreaDetails()", e);
                        log.error("addPulseAreaDetails() - ", e);
                    }
                }
            }

        } catch (ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Writes one summary block for a time window. The query compares each MeasurementTime, passed
     * through SQLite strftime, with calStart and calEnd written as timestamps, then appends
     * daySelection; only the first row the helper returns is used. Output is a blank row, the
     * upper-cased heading, a header with an empty first cell, then systolic, diastolic and pulse
     * rows in min, max and average order.
     */
    private void addWholeDayBloodPressureDetailsCSV(BlutDruckDataHelper bd, CSVWriter writer, String prefixAndSuffix, String daySelection) {
        List<String[]> data = new ArrayList<>();
        // The comparison is of strings. It works because both sides use the same year-month-day
        // hour:minute:second layout, which sorts the same way as time.
        ArrayList<BPMeasurements> bloodPressureDataForAverage = bd.getBloodPressureDataForAverage(" AND (strftime('%Y-%m-%d %H:%M:%S',MeasurementTime) >= '" + Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(calStart.getTime()) + "' and strftime('%Y-%m-%d %H:%M:%S',MeasurementTime) <= '" + Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(calEnd.getTime()) + "') " + daySelection);
        // With no rows, data stays empty and the writeAll below adds nothing.
        if (bloodPressureDataForAverage != null && bloodPressureDataForAverage.size() > 0) {
            BPMeasurements bloodPressureMeasurements = bloodPressureDataForAverage.get(0);
            data.add(new String[0]);

            data.add(new String[]{prefixAndSuffix.toUpperCase()});

            // Under the min label go getSystolic, getDiastolic and getPulse, next to the matching
            // Max and Avg values.
            data.add(new String[]{"", getResources().getString(R.string.Export_lbl_pulseMin), getResources().getString(R.string.Export_lbl_pulseMax), getResources().getString(R.string.Export_lbl_Average)});

            data.add(new String[]
                    {getResources().getString(R.string.Export_lbl_sys), String.valueOf(bloodPressureMeasurements.getSystolic()),
                            String.valueOf(bloodPressureMeasurements.getSystolicMax()),
                            String.valueOf(bloodPressureMeasurements.getSystolicAvg())});

            data.add(new String[]
                    {getResources().getString(R.string.Export_lbl_dia), String.valueOf(bloodPressureMeasurements.getDiastolic()),
                            String.valueOf(bloodPressureMeasurements.getDiastolicMax()),
                            String.valueOf(bloodPressureMeasurements.getDiastolicAvg())});

            data.add(new String[]
                    {getResources().getString(R.string.Export_lbl_Pulse), String.valueOf(bloodPressureMeasurements.getPulse()),
                            String.valueOf(bloodPressureMeasurements.getPulseMax()),
                            String.valueOf(bloodPressureMeasurements.getPulseAvg())});
        }

        try {
            writer.writeAll(data);
        } catch (Exception e) {
            App.error(TAG, "addWholeDayBloodPressureDetailsCSV()", e);
            log.error("addWholeDayBloodPressureDetailsCSV() - ", e);
        }
    }

    /**
     * Blood glucose section with seven columns: date, time, sugar level, marker, hBA1c, comment
     * and medications.
     */
    private void addGlucoseMeasurementDetailsCSV(CSVWriter writer) {
       List<String[]> data = new ArrayList<>();

        // strToDate holds the start field and strFromDate the end field. They are parsed in that
        // order, so fromDate_ is the start bound and toDate_ the end.
        String strToDate = etStartDate.getText().toString();
        String strFromDate = etEndDate.getText().toString();
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date fromDate = simpleDateFormat.parse(strToDate);
            String fromDate_ = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(fromDate);
            Date toDate = simpleDateFormat.parse(strFromDate);
            String toDate_ = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(toDate);

            if (mMoreDataHelper != null) {
                ArrayList<GlucoseMeasurements> glucoseMeasurementList = mMoreDataHelper.getGlucoseMeasurementList(fromDate_, toDate_);
                if (glucoseMeasurementList != null && glucoseMeasurementList.size() > 0) {

                    data.add(new String[0]);
                    data.add(new String[]{getResources().getString(R.string.Export_lbl_BloodGlucose).toUpperCase()});
                    //number of cols = 7
                    data.add(new String[]{getResources().getString(R.string.Export_lbl_Date), getResources().getString(R.string.Export_lbl_Time), Constants.DisplayUnit.equalsIgnoreCase("mg_dL") ? getResources().getString(R.string.Export_lbl_mgdl) : getResources()
                            .getString(R.string.Export_lbl_mmol), getResources().getString(R.string.Export_lbl_GlucoseMarker), getResources().getString(R.string.Diary_lbl_hBA1c), getResources().getString(R.string
                            .Common_lbl_Comment), getResources().getString(R.string.Common_lbl_Medication)});

                    for (GlucoseMeasurements glucoseMeasurements : glucoseMeasurementList) {
                        List<Medication> mMedication = mMoreDataHelper.getMedication(glucoseMeasurements.getGlucoseMeasurementID(), Enumeration.DeviceClassesName.BloodGlucoseClass.getValue());
                        String strMedication = "";
                        for (Medication mMed : mMedication) {
                            strMedication = strMedication + mMed.getMedicationName() + ":" + mMed.getDoseValue() + ",";
                        }
                        if (!strMedication.equals(""))
                            strMedication = strMedication.substring(0, strMedication.length() - 1);

                        // The sugar cell is the localised text for the chosen unit's value.
                        String sugarLevel = com.obbetia.connect.healthmanager.core.util.Utilities
                                .getLocalizedTextForGlucoseSugarLevel(activity, Constants.DisplayUnit.equalsIgnoreCase("mg_dL") ? glucoseMeasurements.getSugarLevelMgDL() : glucoseMeasurements.getSugarLevelMMOLL(), Constants.DisplayUnit);
                        int markingType = glucoseMeasurements.getMarking();
                        String strMarking;
                        // Marking codes map to general, before meal and after meal. Any other code
                        // gets the no-label text.
                        if (GlucoseMealTiming.GENERAL_MARK.getMealTiming() == markingType) {
                            strMarking = getResources().getString(R.string.BloodGlucoseManualEntryScreen_lbl_GeneralMeasurement);
                        } else if (GlucoseMealTiming.PRE.getMealTiming() == markingType) {
                            strMarking = getResources().getString(R.string.BloodGlucoseManualEntryScreen_lbl_BeforeMeal);
                        } else if (GlucoseMealTiming.POST.getMealTiming() == markingType) {
                            strMarking = getResources().getString(R.string.BloodGlucoseManualEntryScreen_lbl_AfterMeal);
                        } else {
                            strMarking = getResources().getString(R.string.BloodGlucoseManualEntryScreen_lbl_NoLabel);
                        }
                        data.add(new String[]{String.valueOf(getDateTime(glucoseMeasurements.getMeasurementDate(), 1)),
                                String.valueOf(getDateTime(glucoseMeasurements.getMeasurementTime(), 0)),
                                String.valueOf(sugarLevel),
                                strMarking,
                                String.valueOf(glucoseMeasurements.gethBA1c()),
                                getComment(glucoseMeasurements.getComment()),strMedication});
                    }
                    try {
                        writer.writeAll(data);
                    } catch (Exception e) {
                        App.error(TAG, "addGlucoseDetails()", e);
                        log.error("addGlucoseDetails() - ", e);
                    }
                }

            }
        } catch (ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Water section with four columns: date, amount, comment and medications; it has no time
     * column.
     */
    private void addWaterDetailsCSV(CSVWriter writer) {
        List<String[]> data = new ArrayList<>();

        String strToDate = etStartDate.getText().toString();
        String strFromDate = etEndDate.getText().toString();
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date fromDate = simpleDateFormat.parse(strToDate);
            String fromDate_ = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(fromDate);
            Date toDate = simpleDateFormat.parse(strFromDate);
            String toDate_ = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(toDate);

            if (mMoreDataHelper != null) {
                // Rows come from waterDataHelper between timestamp bounds.
                ArrayList<WaterMeasurements> waterMeasurementList = waterDataHelper.getWaterMeasurementListStartDate(fromDate_, toDate_);
                if (waterMeasurementList != null && waterMeasurementList.size() > 0) {

                    data.add(new String[0]);
                    data.add(new String[]{getResources().getString(R.string.Export_lbl_Water).toUpperCase()});
                    //number of cols = 4
                    data.add(new String[]{getResources().getString(R.string.Export_lbl_Date), Constants.isDisplayWaterUnitLiter() ? getResources().getString(R.string.Common_lbl_UnitLiter)
                            : getResources().getString(R.string.Common_lbl_UnitFlOz), getResources()
                            .getString(R.string.Common_lbl_Comment), getResources().getString(R.string.Common_lbl_Medication)});

                    for (WaterMeasurements waterMeasurements : waterMeasurementList) {

                        List<Medication> mMedication = mMoreDataHelper.getMedication(waterMeasurements.getWaterMeasurementID(), Enumeration.DeviceClassesName.WaterClass.getValue());
                        String strMedication = "";
                        for (Medication mMed : mMedication) {
                            strMedication = strMedication + mMed.getMedicationName() + ":" + mMed.getDoseValue() + ",";
                        }
                        if (!strMedication.equals(""))
                            strMedication = strMedication.substring(0, strMedication.length() - 1);

                        // The amount passes through decimalFormatForThreePrecision. The header's
                        // unit comes from Constants.isDisplayWaterUnitLiter().
                        data.add(new String[]{String.valueOf(getDateTime(waterMeasurements.getMeasurementDate(), 1)), String.valueOf(String.valueOf(decimalFormatForThreePrecision.format(waterMeasurements.getWaterConsumedValue()))), getComment(waterMeasurements.getComment()),strMedication});
                    }
                    try {
                        writer.writeAll(data);
                    } catch (Exception e) {
                        App.error(TAG, "addWaterDetailsCSV()", e);
                        log.error("addWaterDetailsCSV() - ", e);
                    }
                }

            }
        } catch (ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }


    /**
     * Temperature section with five columns. The header adds the unit: TEMPERATURE_FORMAT must
     * equal "Celsius" exactly, case included, to get Celsius, and any other value gives
     * Fahrenheit; the value column uses the same test.
     */
    private void addTemperatureDetailsCSV(CSVWriter writer) {
        List<String[]> data = new ArrayList<>();

        String strToDate = etStartDate.getText().toString();
        String strFromDate = etEndDate.getText().toString();
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date fromDate = simpleDateFormat.parse(strToDate);
            String fromDate_ = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(fromDate);
            Date toDate = simpleDateFormat.parse(strFromDate);
            String toDate_ = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(toDate);

            if (mMoreDataHelper != null) {
                // Rows come from MoreDataHelper between timestamp bounds.
                ArrayList<TemperatureMeasurements> temperaturemeasurementList = mMoreDataHelper.getTempMeasurementListStartDate(fromDate_, toDate_);
                if (temperaturemeasurementList != null && temperaturemeasurementList.size() > 0) {

                    data.add(new String[0]);
                    data.add(new String[]{getResources().getString(R.string.Export_lbl_Temperature).toUpperCase()});
                    //number of cols = 5
                    data.add(new String[]{getResources().getString(R.string.Export_lbl_Date), getResources().getString(R.string.Export_lbl_Time), getResources().getString
                            (R.string.Export_lbl_Temperature)+ " " + (Constants.TEMPERATURE_FORMAT.equals("Celsius") ? getResources().getString(R.string
                            .Common_lbl_UnitCelsiusExport)
                            : getResources().getString(R.string.Common_lbl_UnitFahrenheitExport)), getResources().getString(R.string.Common_lbl_Comment), getResources().getString(R.string
                            .Common_lbl_Medication)});

                    for (TemperatureMeasurements temperatureMeasurements : temperaturemeasurementList) {

                        List<Medication> mMedication = mMoreDataHelper.getMedication(temperatureMeasurements.getTemperatureMeasurementID(), Enumeration.DeviceClassesName.TemperatureClass.getValue());
                        String strMedication = "";
                        for (Medication mMed : mMedication) {
                            strMedication = strMedication + mMed.getMedicationName() + ":" + mMed.getDoseValue() + ",";
                        }
                        if (!strMedication.equals(""))
                            strMedication = strMedication.substring(0, strMedication.length() - 1);

                        // Values use decimalFormatForOnePrecision, so each temperature has one
                        // decimal.
                        data.add(new String[]{String.valueOf(getDateTime(temperatureMeasurements.getMeasurementDate(), 1)), String.valueOf(getDateTime(temperatureMeasurements.getMeasurementTime(), 0)),
                                String.valueOf(Constants.TEMPERATURE_FORMAT.equals("Celsius") ? String.valueOf(decimalFormatForOnePrecision.format(temperatureMeasurements.getCelsius())) :
                                        String.valueOf(decimalFormatForOnePrecision.format(temperatureMeasurements.getFahrenheit()))), getComment(temperatureMeasurements.getComment()),strMedication});
                    }
                    try {
                        writer.writeAll(data);
                    } catch (Exception e) {
                        App.error(TAG, "addTemperatureDetailsCSV()", e);
                        log.error("addTemperatureDetailsCSV() - ", e);
                    }
                }

            }
        } catch (ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Sleep section with nine columns. The target column shows the night's total sleep as a
     * percentage of the goal stored for that date.
     */
    private void addSleepMasterDetailsCSV(CSVWriter writer) {
        List<String[]> data = new ArrayList<>();

        String strToDate = etStartDate.getText().toString();
        String strFromDate = etEndDate.getText().toString();
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date fromDate = simpleDateFormat.parse(strToDate);
            String fromDate_ = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(fromDate);
            Date toDate = simpleDateFormat.parse(strFromDate);
            String toDate_ = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(toDate);

            if (mSleepDataHelper != null) {
                // Rows for Constants.USER_ID between timestamp bounds.
                ArrayList<SleepMeasurements> sleepMeasurementList = mSleepDataHelper.selectSleepMeasurementsByUserId(Constants.USER_ID, fromDate_, toDate_);
                if (sleepMeasurementList != null && sleepMeasurementList.size() > 0) {

                    data.add(new String[0]);
                    data.add(new String[]{getResources().getString(R.string.Export_lbl_Sleep).toUpperCase()});
                    //number of cols = 9
                    data.add(new String[]{getResources().getString(R.string.Export_lbl_Date), getResources().getString
                            (R.string.Export_lbl_Duration), getResources().getString(R.string.Export_lbl_DeepSleep), getResources().getString(R.string.Export_lbl_LightSleep), getResources().getString(R.string
                            .Export_lbl_VeryLightSleep), getResources().getString(R.string.Export_lbl_Awake), getResources().getString(R.string
                            .Export_lbl_Target), getResources().getString(R.string.Common_lbl_Comment), getResources().getString(R.string.Common_lbl_Medication)});

                    for (SleepMeasurements sleepMeasurements : sleepMeasurementList) {

                        // Goal settings are fetched for each measurement's date under the sleep
                        // class; the goal itself is JSON text.
                        GoalSettings goalSettings = GoalSettingsDataHelper.getGoalSettingsData(sleepMeasurements.getDate(), Enumeration.DeviceClassesName.SleepClass.getValue(), false);
                        List<Medication> mMedication = mMoreDataHelper.getMedication(sleepMeasurements.getSleepMasterId(), Enumeration.DeviceClassesName.SleepClass.getValue());
                        String strMedication = "";
                        for (Medication mMed : mMedication) {
                            strMedication = strMedication + mMed.getMedicationName() + ":" + mMed.getDoseValue() + ",";
                        }
                        if (!strMedication.equals(""))
                            strMedication = strMedication.substring(0, strMedication.length() - 1);

                        String percentageProgress = " ";
                        int sleepGoal = 0;
                        // The goal must be non-empty and longer than one character before it is
                        // parsed. A missing "SleepGoal" key raises JSONException, which is logged
                        // and leaves the goal at 0.
                        if (goalSettings != null && !TextUtils.isEmpty(goalSettings.getGoal()) && goalSettings.getGoal().length() > 1) {
                            try {
                                JSONObject jsonObject = new JSONObject(goalSettings.getGoal());
                                sleepGoal = Integer.parseInt(jsonObject.getString("SleepGoal"));
                            } catch (JSONException jsonException) {
                                App.error(TAG, "JSONException", jsonException);
                                log.error("FetchGoalSettingsAsyncTask", jsonException);
                            }
                        }
                        // Integer arithmetic: 420 minutes against a 480 goal gives 87, written "87
                        // %"; 30 against 480 gives 6, written "06 %". A zero result or no goal
                        // leaves a single space.
                        if (sleepGoal > 0) {
                            int sleepGoalProgressValue = (sleepMeasurements.getTotalSleep() * 100) / sleepGoal;
                            if (sleepGoalProgressValue != 0) {
                                percentageProgress = sleepGoalProgressValue < 10 ? "0" + sleepGoalProgressValue + " %" : sleepGoalProgressValue + " %";
                            }
                        }

                        // Each duration goes through convertMinutesIntoTime. The column order is
                        // date, total, deep, light, very light and awake, matching the header.
                        data.add(new String[]{String.valueOf(getDateTime(sleepMeasurements.getDate(), 1)),
                                com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(sleepMeasurements.getTotalSleep(), true),
                                com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(sleepMeasurements.getDeepSleep(),true),
                                com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(sleepMeasurements.getLightSleep(),true),
                                com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(sleepMeasurements.getVeryLightSleep(),true),
                                com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(sleepMeasurements.getAwake(),true),
                                percentageProgress, getComment(sleepMeasurements.getComment()),strMedication});
                    }
                    try {
                        writer.writeAll(data);
                    } catch (Exception e) {
                        App.error(TAG, "addSleepMasterDetails()", e);
                        log.error("addSleepMasterDetails() - ", e);
                    }
                }

            }
        } catch (ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Activity section with eight columns: date, steps, calories, distance, duration, target,
     * comment and medications.
     */
    private void addActivitySensorDetailsCSV(CSVWriter csvWrite) {
        List<String[]> content = new ArrayList<>();

        String strstartdate = etStartDate.getText().toString();
        String strenddate = etEndDate.getText().toString();
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date ASstartDate = simpleDateFormat.parse(strstartdate);
            String sdate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(ASstartDate);

            Date ASendDate = simpleDateFormat.parse(strenddate);
            String edate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(ASendDate);

            if (mActivitySensorDataHelper != null) {
                // Rows for Constants.USER_ID between timestamp bounds; a null or empty list writes
                // nothing.
                ArrayList<ASMeasurement> asMeusermentList = mActivitySensorDataHelper.selectAllASMeasurementsByUserId(Constants.USER_ID, sdate, edate);

                if (asMeusermentList != null) {
                    if (asMeusermentList.size() > 0) {
                        String strUnit = "";
                        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                            strUnit = getResources().getString(R.string.lbl_Route_km);
                        } else {
                            strUnit = getResources().getString(R.string.lbl_Route_mile);
                        }

                        content.add(new String[]{});
                        content.add(new String[]{getResources().getString(R.string.Export_lbl_Activity).toUpperCase()});
                        content.add(new String[]{getResources().getString(R.string.Export_lbl_Date), getResources().getString(R.string.Export_lbl_Steps),
                                getResources().getString(R.string.Export_lbl_Calories), getResources().getString(R.string.Export_lbl_TotalDistance), getResources().getString(R.string.Export_lbl_Duration), getResources().getString(R.string.Export_lbl_Target),
                                getResources().getString(R.string.Common_lbl_Comment), getResources().getString(R.string.Common_lbl_Medication)});

                        for (ASMeasurement asmeasurement : asMeusermentList) {
                            // Goal settings are fetched for each measurement's date under the
                            // activity class.
                            GoalSettings goalSettings = GoalSettingsDataHelper.getGoalSettingsData(asmeasurement.getMeasurementDate(),
                                    Enumeration.DeviceClassesName.ActivitySensorClass.getValue(), false);

                            ArrayList<Medication> medication = mMoreDataHelper.getMedication(asmeasurement.getASMeasurementDetailId(), Enumeration.DeviceClassesName.ActivitySensorClass.getValue());
                            String Medications = "";
                            for (Medication med : medication) {
                                Medications += med.getMedicationName() + ":" + med.getDoseValue() + ",";
                            }
                            if (!Medications.equals("")) {
                                Medications = Medications.substring(0, Medications.length() - 1);
                            }

                            double totalDistanceValue = 0;

                            // Distance follows METRIC_FORMAT: kilometres for METRIC, miles
                            // otherwise, printed with decimalFormatForTwoPrecision.
                            if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                                totalDistanceValue = asmeasurement.getTotalDistanceKm();
                            } else {
                                totalDistanceValue = asmeasurement.getTotalDistanceMiles();
                            }

                            // The stored duration is in seconds, and integer division gives whole
                            // minutes; for example 5430 s becomes 90 minutes before
                            // convertMinutesIntoTime formats it.
                            int totalSecond = asmeasurement.getTotalDuration();
                            String durationTime = String.valueOf(totalSecond / 60);

                            int goalStepCount = 0;
                            if (goalSettings != null) {
                                // The goal is parsed only when the text is non-empty and longer
                                // than one character. A missing "StepsGoal" key is logged and
                                // leaves 0.
                                if (!TextUtils.isEmpty(goalSettings.getGoal()) && goalSettings.getGoal().length() > 1) {
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(goalSettings.getGoal());
                                        goalStepCount = Integer.parseInt(jsonObject.getString("StepsGoal"));
                                    } catch (JSONException e) {
                                        App.error(TAG, "JSONException", e);
                                        log.error("FetchGoalSettingsAsyncTask", e);
                                    }
                                }
                            }

                            int ActualPercentageCompleted = 0;

                            // The goal unit picks the percentage. For steps, steps are measured
                            // against "StepsGoal", so 7500 of 10000 gives 75. Otherwise daily
                            // calories are measured against the calorie goal, so 180 of 2000 gives
                            // 9.0, cut to 9. A goal of zero leaves 0.
                            if (asmeasurement.getGoalUnit() == Enumeration.GoalUnit.Steps.getValue()) {
                                if (goalStepCount > 0) {
                                    ActualPercentageCompleted = asmeasurement.getTotalSteps() * 100 / goalStepCount;
                                }
                            } else {
                                if (asmeasurement.getCalorieGoal() > 0) {
                                    double calculateCompletePer = (asmeasurement.getDailyCalConsumption() * 100.0) / asmeasurement.getCalorieGoal();
                                    ActualPercentageCompleted = (int) calculateCompletePer;
                                }
                            }

                            String completePer = "";
                            // Zero becomes a single space, one digit gets a leading zero ("09 %"),
                            // and larger values print as they are ("75 %").
                            if (ActualPercentageCompleted == 0) {
                                completePer = " ";
                            } else if (ActualPercentageCompleted < 10) {
                                completePer = "0" + ActualPercentageCompleted + " " + "%";
                            } else {
                                completePer = ActualPercentageCompleted + " " + "%";
                            }

                            String comments = getComment(asmeasurement.getComment());
                            content.add(new String[]{String.valueOf(getDateTime(asmeasurement.getMeasurementDate(), 1)), String.valueOf(asmeasurement.getTotalSteps()), String.valueOf(asmeasurement.getDailyCalConsumption()),
                                    decimalFormatForTwoPrecision.format(totalDistanceValue), com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(Integer.parseInt(durationTime), true),
                                    completePer, comments, Medications});
                        }
                        try {
                            csvWrite.writeAll(content);
                        } catch (Exception e) {
                            App.error(TAG, "addActivitySensorDetails()", e);
                            log.error("addActivitySensorDetails() - ", e);
                        }
                    }
                }
            }
        } catch (ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Pulse oximeter section with nine columns: date, start, end, SpO2 average, minimum and
     * maximum, pulse average, comment and medications. Rows are for USER_ID between timestamp
     * bounds.
     */
    public void addPoMeasurementDetailsCSV(CSVWriter csvWrite) {
        List<String[]> content = new ArrayList<>();

        String strstartdate = etStartDate.getText().toString();
        String strenddate = etEndDate.getText().toString();
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date POstartDate = simpleDateFormat.parse(strstartdate);
            String sdate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(POstartDate);

            Date POendDate = simpleDateFormat.parse(strenddate);
            String edate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(POendDate);

            if (pulseDataHelper != null) {
                // A null or empty list writes nothing.
                ArrayList<POMeasurements> poMeasurementList = pulseDataHelper.SelectPOMeasurementsByUserId(Constants.USER_ID, sdate, edate);
                if (poMeasurementList != null) {
                    if (poMeasurementList.size() > 0) {
                        content.add(new String[]{});
                        content.add(new String[]{getResources().getString(R.string.Export_lbl_PulseOximeter).toUpperCase()});
                        content.add(new String[]{getResources().getString(R.string.Export_lbl_Date), getResources().getString(R.string.Export_lbl_StartTime),
                                getResources().getString(R.string.Export_lbl_EndTime), getResources().getString(R.string.Export_lbl_SPOAVG), getResources().getString(R.string.Export_lbl_SPOMIN),
                                getResources().getString(R.string.Export_lbl_SPOMAX), getResources().getString(R.string.Export_lbl_Pulse),
                                getResources().getString(R.string.Common_lbl_Comment), getResources().getString(R.string.Common_lbl_Medication)});
                        for (POMeasurements poMeasurements : poMeasurementList) {
                            ArrayList<Medication> medication = mMoreDataHelper.getMedication(poMeasurements.getPOMeasurementId(), Enumeration.DeviceClassesName.PulseOximeterClass.getValue());
                            String Medications = "";
                            for (Medication med : medication) {
                                Medications += med.getMedicationName() + ":" + med.getDoseValue() + ",";
                            }
                            if (!Medications.equals("")) {
                                Medications = Medications.substring(0, Medications.length() - 1);
                            }
                            String comments = getComment(poMeasurements.getComment());
                            // Date and start time both come from getStartTime(). Type 1 parses
                            // with a day-only pattern, and SimpleDateFormat.parse stops after the
                            // date, so only the date part is used.
                            content.add(new String[]{String.valueOf(getDateTime(poMeasurements.getStartTime(), 1)), String.valueOf(getDateTime(poMeasurements.getStartTime(), 0)),
                                    String.valueOf(getDateTime(poMeasurements.getEndTime(), 0)),
                                    String.valueOf(poMeasurements.getSPO2AvgVal()), String.valueOf(poMeasurements.getSPO2MinVal()), String.valueOf(poMeasurements.getSPO2MaxVal()),
                                    String.valueOf(poMeasurements.getPulseAvgVal()), comments, Medications});
                        }
                        try {
                            csvWrite.writeAll(content);
                        } catch (Exception e) {
                            App.error(TAG, "addSleepMasterDetails()", e);
                            log.error("addSleepMasterDetails() - ", e);
                        }
                    }
                }
            }
        } catch (ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Weight section with ten columns, queried with day-only bounds like blood pressure.
     */
    private void addScaleDetailsCSV(CSVWriter csvWrite) {
        List<String[]> content = new ArrayList<>();

        String strstartdate = etStartDate.getText().toString();
        String strenddate = etEndDate.getText().toString();
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date SFstartDate = simpleDateFormat.parse(strstartdate);
            String sdate = Constants.DATE_FORMAT_YYYYMMDD.format(SFstartDate);

            Date SFendDate = simpleDateFormat.parse(strenddate);
            String edate = Constants.DATE_FORMAT_YYYYMMDD.format(SFendDate);

            if (mMoreDataHelper != null) {
                // Rows come from MoreDataHelper; a null or empty list writes nothing.
                ArrayList<ScaleMeasurement> scaleMeasurementList = mMoreDataHelper.getScaleMeasurementList(sdate, edate);
                if (scaleMeasurementList != null) {
                    if (scaleMeasurementList.size() > 0) {
                        String comment = "";
                        content.add(new String[]{});
                        content.add(new String[]{getResources().getString(R.string.Export_lbl_Weight).toUpperCase()});
                        content.add(new String[]{getResources().getString(R.string.Export_lbl_Date), getResources().getString(R.string.Export_lbl_Time),
                                getResources().getString(R.string.Export_lbl_Weight), getResources().getString(R.string.Export_lbl_BMI),
                                getResources().getString(R.string.Export_lbl_BF), getResources().getString(R.string.Export_lbl_WaterContent),
                                getResources().getString(R.string.Export_lbl_Muscle), getResources().getString(R.string.Export_lbl_Bonemass),
                                getResources().getString(R.string.Common_lbl_Comment), getResources().getString(R.string.Common_lbl_Medication)});
                        for (ScaleMeasurement scaleMeasurement : scaleMeasurementList) {
                            // Each raw ScaleMeasurement is wrapped in ScaleMeasurements, which
                            // supplies the display weight and the unit-specific values.
                            ScaleMeasurements scaleMeasurements = new ScaleMeasurements(scaleMeasurement);
                            String measurementDate = scaleMeasurements.getMeasurementDate();
                            String measurementTime = scaleMeasurements.getMeasurementTime();

                            String boneMass = "";
                            // Imperial users get bone mass in pounds and everyone else in
                            // kilograms, with one decimal.
                            boneMass = decimalFormat.format(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL) ? scaleMeasurements.getBoneMassPound() : scaleMeasurements.getBoneMassKg());

                            ArrayList<Medication> medication = mMoreDataHelper.getMedication(scaleMeasurements.getScaleMeasurementID(), Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue());
                            String Medications = "";
                            for (Medication med : medication) {
                                Medications += med.getMedicationName() + ":" + med.getDoseValue() + ",";
                            }
                            if (!Medications.equals("")) {
                                Medications = Medications.substring(0, Medications.length() - 1);
                            }

                            comment = getComment(scaleMeasurements.getComment());
                            // Date and time both come from the measurement time string. The weight
                            // text comes from getDisplayWeightValue with this fragment passed in,
                            // and BMI uses one decimal.
                            content.add(new String[]{String.valueOf(getDateTime(measurementTime, 1)), String.valueOf(getDateTime(measurementTime, 0)), String.valueOf(scaleMeasurements.getDisplayWeightValue(SettingExportFragment.this)),
                                    decimalFormatForOnePrecision.format(scaleMeasurements.getBMI()), String.valueOf(decimalFormat.format(scaleMeasurements.getBodyFatPct())), String.valueOf(decimalFormat.format(scaleMeasurements.getWaterPct())),
                                    String.valueOf(decimalFormat.format(scaleMeasurements.getMusclePct())), String.valueOf(boneMass), comment, Medications});
                        }
                        try {
                            csvWrite.writeAll(content);
                        } catch (Exception e) {
                            App.error(TAG, "addScaleDetails()", e);
                            log.error("addScaleDetails() - ", e);
                        }
                    }
                }
            }
        } catch (ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Blood pressure detail section with ten columns, read from MoreDataHelper with day-only
     * bounds.
     */
    private void addBloodPressureDetailsCSV(CSVWriter csvWrite) {
        List<String[]> content = new ArrayList<>();

        String strstartdate = etStartDate.getText().toString();
        String strenddate = etEndDate.getText().toString();
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            startdate = simpleDateFormat.parse(strstartdate);
            String sdate = Constants.DATE_FORMAT_YYYYMMDD.format(startdate);

            enddate = simpleDateFormat.parse(strenddate);
            String edate = Constants.DATE_FORMAT_YYYYMMDD.format(enddate);

            if (mMoreDataHelper != null) {
                // A null or empty list writes nothing, not even the MAP note.
                ArrayList<BPMeasurements> bpMeasurementList = mMoreDataHelper.getBloodPressureMeasurementList(sdate, edate);
                if (bpMeasurementList != null) {
                    if (bpMeasurementList.size() > 0) {
                        String comment = "";
                        content.add(new String[]{});
                        content.add(new String[]{getResources().getString(R.string.Export_lbl_BloodPressure).toUpperCase()});
                        content.add(new String[]{getResources().getString(R.string.Export_lbl_Date),
                                getResources().getString(R.string.Export_lbl_Time), getResources().getString(R.string.Export_lbl_Systolic), getResources().getString(R.string.Export_lbl_Diastolic),
                                getResources().getString(R.string.Export_lbl_Pulse),
                                getResources().getString(R.string.Export_lbl_MAD), getResources().getString(R.string.Export_lbl_HeartRhythm), getResources().getString(R.string.InputBloodPressure_lbl_AtrialFibrillation),
                                getResources().getString(R.string.Common_lbl_Comment),
                                getResources().getString(R.string.Common_lbl_Medication)});
                        for (BPMeasurements bpMeasurements : bpMeasurementList) {
                            ArrayList<Medication> medication = mMoreDataHelper.getMedication(bpMeasurements.getMeasurementID(), Enumeration.DeviceClassesName.BloodPressureClass.getValue());
                            String Medications = "";
                            for (Medication med : medication) {
                                Medications += med.getMedicationName() + ":" + med.getDoseValue() + ",";
                            }
                            if (!Medications.equals("")) {
                                Medications = Medications.substring(0, Medications.length() - 1);
                            }
                            comment = getComment(bpMeasurements.getComment());
                            // The heart rhythm value is stored as text and parsed: 1 shows Yes,
                            // any other number No. Atrial fibrillation comes from a boolean.
                            content.add(new String[]{String.valueOf(getDateTime(bpMeasurements.getMeasurementDate(), 1)),
                                    String.valueOf(getDateTime(bpMeasurements.getMeasurementTime(), 0)),
                                    String.valueOf(bpMeasurements.getSystolic()), String.valueOf(bpMeasurements.getDiastolic()), String.valueOf(bpMeasurements.getPulse()),
                                    String.valueOf(bpMeasurements.getMAD()), getResources().getString(Integer.parseInt(bpMeasurements.getHeartRhythm()) == 1 ? R.string.Common_lbl_Yes : R.string.Common_lbl_No),
                                    bpMeasurements.isAtrialfibrillation() ? getResources().getString(R.string.Common_lbl_Yes) : getResources().getString(R.string.Common_lbl_No),
                                    comment, Medications});
                        }
                        // After the rows come a blank row and a single row holding the MAP
                        // explanation label.
                        content.add(new String[]{});
                        content.add(new String[]{getResources().getString(R.string.Export_lbl_MAP)});
                        try {
                            csvWrite.writeAll(content);
                        } catch (Exception e) {
                            App.error(TAG, "addBloodPressureDetails()", e);
                            log.error("addBloodPressureDetails() - ", e);
                        }
                    }
                }
            }
        } catch (ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    private void columndataCSV(CSVWriter csvWrite) {
        List<String[]> content = new ArrayList<>();

        content.add(new String[]{String.valueOf(getResources().getString(R.string.Export_lbl_SelectedCategories))});
        content.add(new String[]{});

        HashSet<String> uniqueValues = new HashSet<>();
        uniqueValues.addAll(DeviceClassName);
        DeviceClassName.clear();
        DeviceClassName.addAll(uniqueValues);
    }

    private void addDateCSV(CSVWriter csvWrite) {
        List<String[]> content = new ArrayList<>();

        String strstartdate = etStartDate.getText().toString();
        String strenddate = etEndDate.getText().toString();

        content.add(new String[]{getResources().getString(R.string.Export_lbl_TimePeriod)});
        content.add(new String[]{});
        content.add(new String[]{getResources().getString(R.string.Export_lbl_From), strstartdate});
        content.add(new String[]{getResources().getString(R.string.Export_lbl_To), strenddate});
        content.add(new String[]{});
        try {
            csvWrite.writeAll(content);
        } catch (Exception e) {
            App.error(TAG, "addDateCSV()", e);
            log.error("addDateCSV() - ", e);
        }
    }

    /**
     * User block: heading, blank row, first and last name (empty when unset), birthday, gender,
     * height, then a blank row.
     */
    private void addUserDetailsCSV(CSVWriter csvWrite) {
        List<String[]> content = new ArrayList<>();
        content.add(new String[]{getResources().getString(R.string.Export_lbl_HeaderUserDetails)});
        content.add(new String[]{});

        String gender;
        // Gender code 1 means male; every other code is written as female.
        gender = getResources().getString(Constants.Gender == 1 ? R.string.Export_Gender_Male : R.string.Export_Gender_Female);
        content.add(new String[]{
                getResources().getString(R.string.Export_lbl_FirstName),
                Constants.FIRST_NAME != null ? Constants.FIRST_NAME : ""
        });
        content.add(new String[]{
                getResources().getString(R.string.Export_lbl_LastName),
                Constants.LAST_NAME != null ? Constants.LAST_NAME : ""
        });

        try {
            // The stored DOB is re-formatted into the display pattern. If it is null or does not
            // parse, the birthday row is left out and the rest of the block is still written.
            Date date = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS.parse(Constants.DOB);
            String strDate = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).format(date);
            content.add(new String[]{
                    getResources().getString(R.string.Export_lbl_Birthday),
                    strDate
            });
        } catch (Exception e) {
            App.error(TAG, "addUserDetails()", e);
            log.error("addUserDetails() - ", e);
        }

        content.add(new String[]{
                getResources().getString(R.string.Export_lbl_Gender),
                gender
        });

        // Imperial height is written as feet and inches with ' and '' marks, for example 5' 11''.
        // Otherwise it is centimetres plus the localised unit.
        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            content.add(new String[]{
                    getResources().getString(R.string.Export_lbl_Height),
                    Constants.HeightFeet + "' " + Constants.HeightInch + "''"
            });
        } else {
            content.add(new String[]{
                    getResources().getString(R.string.Export_lbl_Height),
                    Constants.HeightCM + getResources().getString(R.string.Export_lbl_CentimeterUnit)
            });
        }

        content.add(new String[]{});
        try {
            csvWrite.writeAll(content);
        } catch (Exception e) {
            App.error(TAG, "addUserDetailsCSV()", e);
            log.error("addUserDetailsCSV() - ", e);
        }
    }

    /**
     * The CSV always goes to the same name in the external cache directory. An existing file is
     * deleted and recreated so each export starts empty; a failure to create is only logged, and
     * the File is returned either way.
     */
    private File generateCSVFile()
    {
        File sd = getActivity().getExternalCacheDir();
        File file;
        String filename = "HealthManagerApp_DataExport.csv";
        String filePath = sd.getAbsolutePath();

        file = new File(new File(filePath), filename);
        file.getParentFile().mkdirs();

        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            App.error(TAG, "generateFile()", e);
            log.error("generateFile() - ", e);
        }
        log.info("PDF Path: " + file.getAbsolutePath());
        App.info("PDF Path: " + file.getAbsolutePath());
        return file;
    }

    public boolean haveInternet()
    {
        // True only when an active network exists and reports itself connected.
        NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return (info != null && info.isConnected());
    }

    /**
     * To Add Empty Line
     *
     * @param numberOfLine no of empty line
     */
    private void addEmptyLine(PDFDocument pdfDocument, int numberOfLine)
    {
        // Each pass adds a paragraph holding one space; a count of zero or less adds nothing.
        int i;
        for(i = 0; i < numberOfLine; i++) {
            pdfDocument.addParagraph(" ");
        }
    }

    /**
     * To Add PDF Cell
     *
     * @param value text value to the cell
     * @param align align of the text
     * @param font  adding different font style
     */
    private PDFDocument.PDFTableColumn addPDFCell(String value, int align, int font)
    {
        // Alignment codes: 0 centre, 1 left, any other value right.
        Paint.Align paintAlign;
        if( align == 0) {
            paintAlign = Paint.Align.CENTER;
        } else if( align == 1) {
            paintAlign = Paint.Align.LEFT;
        } else {
            // align == 2
            paintAlign = Paint.Align.RIGHT;
        }
        Typeface cellFont;
        // Font code 1 is bold and anything else normal; both fonts come from the pdfDocument
        // field.
        if( font == 1) {
            cellFont = pdfDocument.getTypefaceParagraphTextBold();
        } else {
            cellFont = pdfDocument.getTypefaceParagraphTextNormal();
        }
        return new PDFDocument.PDFTableColumn(value, paintAlign, cellFont);
    }

    /**
     * To Add PDF Image Cell for Heart Rhythm
     *
     * @return PDF image column
     */
    private PDFDocument.PDFTableColumn getPDFHeartRhythmImageCell()
    {
        // A 23 by 17 heart-rhythm image, centred. The blood pressure table uses it for both the
        // heart rhythm and the atrial fibrillation columns.
        return new PDFDocument.PDFTableColumn(
            getResources().getDrawable(R.drawable.heart_rhythm_disorder_black),
            23,
            17,
            Paint.Align.CENTER
        );
    }

    /**
     * To add PDF Marker
     *
     * @param objECGMeasuremet data for get marker
     * @return PDF image column
     */
    private PDFDocument.PDFTableColumn addPDFMarker(ECGMeasurements objECGMeasuremet)
    {
        List<Drawable> drawableArrayList = new ArrayList<>();
        if (objECGMeasuremet.getIsDisplayOk() == 1) {
            drawableArrayList.add(getResources().getDrawable(R.drawable.ic_ok_active));
        }
        if (objECGMeasuremet.getIsHeartRateSlow() == 1) {
            drawableArrayList.add(getResources().getDrawable(R.drawable.ic_slow_active));
        } else if (objECGMeasuremet.getIsHeartRateFast() == 1) {
            drawableArrayList.add(getResources().getDrawable(R.drawable.ic_fast_active));
        }
        if (objECGMeasuremet.getIsPauseDetected() == 1) {
            drawableArrayList.add(getResources().getDrawable(R.drawable.ic_pause_active));
        }
        if (objECGMeasuremet.getIsRhythmDetected() == 1) {
            drawableArrayList.add(getResources().getDrawable(R.drawable.ic_rhythm_active));
        }
        if (objECGMeasuremet.getIsAfibDetected() == 1) {
            drawableArrayList.add(getResources().getDrawable(R.drawable.ic_af_active));
        }
        PDFDocument.PDFTableColumn column;
        if(drawableArrayList.size() > 1) {
            column = new PDFDocument.PDFTableColumn(
                drawableArrayList.toArray(new Drawable[0]),
                40,
                36,
                Paint.Align.CENTER
            );
        } else if (drawableArrayList.size() == 1) {
            column = new PDFDocument.PDFTableColumn(
                drawableArrayList.get(0),
                40,
                36,
                Paint.Align.CENTER
            );
        } else {
            column = new PDFDocument.PDFTableColumn(" ",
                Paint.Align.CENTER,
                pdfDocument.getTypefaceParagraphTextNormal()
            );
        }
        return column;
    }

    /**
     * To add PDF Marker Only One
     *
     * @param bDrawable is logeic value for return image or value
     * @param drawable  drawable for getting image
     */
    private PDFDocument.PDFTableColumn addPDFMarkerOnlyOne(boolean bDrawable, Drawable drawable)
    {
        // ECG flag cell: the given image at 40 by 36 when the flag is set, otherwise a blank text
        // cell, so the row keeps its column count.
        PDFDocument.PDFTableColumn column;
        if (bDrawable) {
            column = new PDFDocument.PDFTableColumn(drawable,40,36, Paint.Align.CENTER);
        } else {
            column = new PDFDocument.PDFTableColumn(" ",
                Paint.Align.CENTER,
                pdfDocument.getTypefaceParagraphTextNormal());
        }
        return column;
    }

    /**
     * To add PDF Image Cell with Condition on value and default value
     *
     * @param defaultValue     logeic value for set default value
     * @param measurementTiming the measurementTiming is type Status
     */
    private PDFDocument.PDFTableColumn addPDFImageCell(boolean defaultValue, int measurementTiming)
    {
        // With defaultValue true the average icon is used whatever the timing. Otherwise the icon
        // follows the glucose meal timing, and unknown codes also get the average icon. Every
        // result is 16 by 16 and centred.
        Drawable image;
        if (defaultValue) {
            image = getResources().getDrawable(R.drawable.ico_average);
        } else {
            if (measurementTiming == GlucoseMealTiming.PRE.getMealTiming()) {
                image = getResources().getDrawable(R.drawable.fullapple_black);
            } else if (measurementTiming == GlucoseMealTiming.POST.getMealTiming()) {
                image = getResources().getDrawable(R.drawable.halfapple_black);
            } else if (measurementTiming == GlucoseMealTiming.GENERAL_MARK.getMealTiming()) {
                image = getResources().getDrawable(R.drawable.general_black);
            } else {
                image = getResources().getDrawable(R.drawable.ico_average);
            }
        }
        return new PDFDocument.PDFTableColumn(image, 16, 16, Paint.Align.CENTER);
    }

    /**
     * To Create PDFDocument and initialized and also set basic style
     */
    private void createPDFDocument()
    {
        // Fonts are loaded from the asset paths chosen in postInitViews, so both must be set
        // before this runs.
        pdfDocument = new PDFDocument(activity,
            TAG, Typeface.createFromAsset(activity.getAssets(), FONT_NORMAL_NEW),
            Typeface.createFromAsset(activity.getAssets(), FONT_BOLD_NEW));
        pdfDocument.setLineHeight(getResources().getInteger(R.integer.pdf_title_textSize));
        pdfDocument.setParagraphTextSize(getResources().getInteger(R.integer.pdf_title_textSize));
        pdfDocument.setMargin(40f, 80f);
        // The page is created against a fresh file from generateFile; every later section writes
        // into this document.
        pdfDocument.createPdfPage(800, 842, 1, generateFile());
    }

    /**
     * To Add User Details for export
     *
     * @param objPDFDocument pdfDocument class object
     */
    private void addUserDetailsNew(PDFDocument objPDFDocument)
    {
        // Order in the PDF: export heading, user heading, then gender, first name, last name,
        // birthday and height, each as "label : value".
        this.addEmptyLine(objPDFDocument, 1);
        objPDFDocument.addParagraph(getResources().getString(R.string.Export_lbl_HeaderExportDetails),
            objPDFDocument.getTypefaceParagraphTextBold());
        this.addEmptyLine(objPDFDocument, 1);

        objPDFDocument.addParagraph(getResources().getString(R.string.Export_lbl_HeaderUserDetails),
            objPDFDocument.getTypefaceParagraphTextBold());
        this.addEmptyLine(objPDFDocument, 1);

        String gender;
        if (Constants.Gender == 1) {
            gender = getResources().getString(R.string.Export_Gender_Male);
        } else {
            gender = getResources().getString(R.string.Export_Gender_Female);
        }

        objPDFDocument.addParagraph(getResources().getString(R.string.Export_lbl_Gender)
                + " : " + gender,
            objPDFDocument.getTypefaceParagraphTextNormal()
        );

        if (Constants.FIRST_NAME != null) {
            objPDFDocument.addParagraph(getResources().getString(R.string.Export_lbl_FirstName)
                    + " : " + Constants.FIRST_NAME,
                objPDFDocument.getTypefaceParagraphTextNormal()
            );
        } else {
            objPDFDocument.addParagraph(getResources().getString(R.string.Export_lbl_FirstName)
                    + " : ",
                    objPDFDocument.getTypefaceParagraphTextNormal()
            );
        }

        if (Constants.LAST_NAME != null) {
            objPDFDocument.addParagraph(getResources().getString(R.string.Export_lbl_LastName)
                    + " : " + Constants.LAST_NAME,
                    objPDFDocument.getTypefaceParagraphTextNormal()
            );
        } else {
            objPDFDocument.addParagraph(getResources().getString(R.string.Export_lbl_LastName)
                            + " : ",
                    objPDFDocument.getTypefaceParagraphTextNormal()
            );
        }

        String birthDay;
        try {
            // A null DOB or one that does not parse leaves the birthday line out; only those two
            // exceptions are caught here.
            Date date = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS.parse(Constants.DOB);
            simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            birthDay = getResources().getString(R.string.Export_lbl_Birthday) + " : " + simpleDateFormat.format(date);
            objPDFDocument.addParagraph(birthDay, objPDFDocument.getTypefaceParagraphTextNormal());
        } catch (ParseException exParseException) {
            App.error(TAG, "addUserDetails()", exParseException);
            log.error("addUserDetails() - ", exParseException);
        } catch (NullPointerException ex) {
            App.error(TAG, "addUserDetails()", ex);
            log.error("addUserDetails() - ", ex);
        }

        // Height is written the same way as in the CSV: feet and inches for imperial, centimetres
        // otherwise.
        String height = getResources().getString(R.string.Export_lbl_Height) + " : ";
        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            height += Constants.HeightFeet + "' " + Constants.HeightInch + "''";
        } else {
            height += Constants.HeightCM + getResources().getString(R.string.Export_lbl_CentimeterUnit);
        }
        objPDFDocument.addParagraph(height, objPDFDocument.getTypefaceParagraphTextNormal());
    }

    /**
     * To Add the Blood Pressure details
     */
    private void addBloodPressureDetailsNew(PDFDocument objPDFDocument)
    {
        // Ten relative widths, one for each of the ten columns below.
        float[] columnWidths = {1.5f, 1.25f, 0.75f, 0.75f, 0.9f, 0.8f, 1.1f, 1.1f, 2.1f, 1.95f};
        String startDate = etStartDate.getText().toString();
        String endDate = etEndDate.getText().toString();
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        // Empty text cells fill the heart rhythm and AF columns when no image applies, so every
        // row keeps ten cells.
        final String TABLE_CELL_ELEMENT_NOT_EMPTY = "";

        try {
            startdate = simpleDateFormat.parse(startDate);
            String fromDate = Constants.DATE_FORMAT_YYYYMMDD.format(startdate);
            enddate = simpleDateFormat.parse(endDate);
            String toDate = Constants.DATE_FORMAT_YYYYMMDD.format(enddate);

            if (mMoreDataHelper != null) {
                ArrayList<BPMeasurements> alBloodPressureList = mMoreDataHelper.getBloodPressureMeasurementList(fromDate, toDate);

                if ((alBloodPressureList != null) && (alBloodPressureList.size() > 0)) {
                    this.addEmptyLine(objPDFDocument, 2);
                    objPDFDocument.addParagraph(
                        getResources().getString(R.string.Export_lbl_BloodPressure),
                        objPDFDocument.getTypefaceParagraphTextBold());

                    this.addEmptyLine(objPDFDocument, 1);
                    String strDate;
                    String strTime;
                    // One header row plus one row per measurement. i starts at 1 because row 0 is
                    // the header.
                    PDFDocument.PDFTableRow[] pdfTableRow = new PDFDocument.PDFTableRow[alBloodPressureList.size() + 1];
                    int i = 1;
                    List<PDFDocument.PDFTableColumn> pdfTableColumnsArrayList = new ArrayList<>();
                    pdfTableColumnsArrayList.add(this.addPDFCell(getResources().getString(R.string.Export_lbl_Date), 1, 1));
                    pdfTableColumnsArrayList.add(this.addPDFCell(getResources().getString(R.string.Export_lbl_Time), 1, 1));
                    pdfTableColumnsArrayList.add(this.addPDFCell(getResources().getString(R.string.Export_lbl_Systolic), 2, 1));
                    pdfTableColumnsArrayList.add(this.addPDFCell(getResources().getString(R.string.Export_lbl_Diastolic), 2, 1));
                    pdfTableColumnsArrayList.add(this.addPDFCell(getResources().getString(R.string.Export_lbl_Pulse), 2, 1));
                    pdfTableColumnsArrayList.add(this.addPDFCell(getResources().getString(R.string.Export_lbl_MAD), 2, 1));
                    // Long labels are cut to ten characters plus "..." so they fit their narrow
                    // columns.
                    strDate = truncate(getResources().getString(R.string.Export_lbl_HeartRhythm),10);
                    pdfTableColumnsArrayList.add(this.addPDFCell(strDate, 0, 1));
                    strDate = truncate(getResources().getString(R.string.InputBloodPressure_lbl_AtrialFibrillation),10);
                    pdfTableColumnsArrayList.add(this.addPDFCell(strDate, 0, 1));
                    pdfTableColumnsArrayList.add(this.addPDFCell(getResources().getString(R.string.Common_lbl_Comment), 1, 1));
                    pdfTableColumnsArrayList.add(this.addPDFCell(getResources().getString(R.string.Common_lbl_Medication), 1, 1));

                    pdfTableRow[0] = new PDFDocument.PDFTableRow(pdfTableColumnsArrayList.toArray(new PDFDocument.PDFTableColumn[0]));

                    for (BPMeasurements objBPMeasurements : alBloodPressureList) {
                        pdfTableColumnsArrayList = new ArrayList<>();
                        String strComent;
                        strDate = getDateTime(objBPMeasurements.getMeasurementDate(), 1);
                        pdfTableColumnsArrayList.add(this.addPDFCell(strDate, 1, 0));
                        strTime = getDateTime(objBPMeasurements.getMeasurementTime(), 0);
                        pdfTableColumnsArrayList.add(this.addPDFCell(strTime, 1, 0));
                        pdfTableColumnsArrayList.add(this.addPDFCell(String.valueOf(objBPMeasurements.getSystolic()), 2, 0));
                        pdfTableColumnsArrayList.add(this.addPDFCell(String.valueOf(objBPMeasurements.getDiastolic()), 2, 0));
                        pdfTableColumnsArrayList.add(this.addPDFCell(String.valueOf(objBPMeasurements.getPulse()), 2, 0));
                        pdfTableColumnsArrayList.add(this.addPDFCell(String.valueOf(objBPMeasurements.getMAD()), 2, 0));
                        // The heart rhythm text is parsed as an integer; only 1 shows the image.
                        if (Integer.parseInt(objBPMeasurements.getHeartRhythm()) == 1) {
                            pdfTableColumnsArrayList.add(getPDFHeartRhythmImageCell());
                        } else {
                            pdfTableColumnsArrayList.add(this.addPDFCell(TABLE_CELL_ELEMENT_NOT_EMPTY, 0, 0));
                        }

                        if (objBPMeasurements.isAtrialfibrillation()) {
                            pdfTableColumnsArrayList.add(getPDFHeartRhythmImageCell());
                        } else {
                            pdfTableColumnsArrayList.add(this.addPDFCell(TABLE_CELL_ELEMENT_NOT_EMPTY, 0, 0));
                        }
                        strComent = getComment(objBPMeasurements.getComment());
                        pdfTableColumnsArrayList.add(this.addPDFCell(strComent, 0, 0));
                        // Medications are looked up under the blood pressure class.
                        List<Medication> lstBloodPressureMedication = mMoreDataHelper.getMedication(objBPMeasurements.getMeasurementID(), Enumeration.DeviceClassesName.BloodPressureClass.getValue());
                        String strMedication = "";

                        for (Medication bpMedication : lstBloodPressureMedication) {
                            strMedication += bpMedication.getMedicationName() + ":" + bpMedication.getDoseValue() + ",";
                        }
                        if(!strMedication.equals("")) {
                            strMedication = strMedication.substring(0, strMedication.length() - 1);//To dlt last ','
                        }
                        pdfTableColumnsArrayList.add(this.addPDFCell(strMedication, 0, 0));
                        pdfTableRow[i] = new PDFDocument.PDFTableRow(pdfTableColumnsArrayList.toArray(new PDFDocument.PDFTableColumn[0]));
                        i++;
                    }

                    objPDFDocument.createTable(columnWidths, pdfTableRow);
                    // An explanatory MAD paragraph follows the table.
                    objPDFDocument.addParagraph(getResources().getString(R.string.Export_lbl_MAD_String), objPDFDocument.getTypefaceParagraphTextNormal());
                }

            }

        } catch (ParseException exParseException) {
            App.error(TAG, "unable to parse date", exParseException);
            log.error(TAG + " --> unable to parse date - ", exParseException);
        }
    }

    /**
     * To add whole day details for blood pressure
     *
     * @param objBPData         BlutDruckDataHelper object
     * @param objPDFDocument    PdfDocument object
     * @param strDateTime       heading shown above the table
     * @param strGlucoseSubType extra condition appended to the query
     */
    private void addWholeDayBloodPressureDetailsNew(BlutDruckDataHelper objBPData, PDFDocument objPDFDocument, String strDateTime,
            String strGlucoseSubType)
    {
        // Four equal widths: label, minimum, maximum and average.
        float[] columnWidths = {2f, 2f, 2f, 2f};
        ArrayList<BPMeasurements> alBloodPressureList;
        String strMAD;
        PDFDocument.PDFTableRow[] pdfTableRow;

        // Same window clause as the CSV summary: MeasurementTime between calStart and calEnd as
        // timestamps, then the optional time-of-day filter.
        String strWhereClause = " AND (strftime('%Y-%m-%d %H:%M:%S',MeasurementTime) >= '" + Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.
                format(calStart.getTime()) + "' and " +
                "strftime('%Y-%m-%d %H:%M:%S',MeasurementTime) <= '" + Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(calEnd.getTime()) +
                "') " +
                strGlucoseSubType;

        alBloodPressureList = objBPData.getBloodPressureDataForAverage(strWhereClause);
        // With no result, nothing is added, not even the heading.
        if ((alBloodPressureList != null) && (alBloodPressureList.size() > 0))
        {
            BPMeasurements objBPMeasurement = alBloodPressureList.get(0);

            this.addEmptyLine(objPDFDocument, 2);
            objPDFDocument.addParagraph(strDateTime, objPDFDocument.getTypefaceParagraphTextBold());
            this.addEmptyLine(objPDFDocument, 1);
            // Always four rows: header, systolic, diastolic and pulse.
            pdfTableRow = new PDFDocument.PDFTableRow[4];
            List<PDFDocument.PDFTableColumn> pdfTableColum = new ArrayList<>();
            pdfTableColum.add(this.addPDFCell("", 1, 1));
            pdfTableColum.add(this.addPDFCell(getResources().getString(R.string.Export_lbl_pulseMin), 2, 1));
            pdfTableColum.add(this.addPDFCell(getResources().getString(R.string.Export_lbl_pulseMax), 2, 1));
            // The average column heading is the average icon rather than text.
            pdfTableColum.add(this.addPDFImageCell(true, GlucoseMealTiming.NONE.getMealTiming()));

            pdfTableRow[0] = new PDFDocument.PDFTableRow(pdfTableColum.toArray(new PDFDocument.PDFTableColumn[0]));

            pdfTableColum = new ArrayList<>();
            strMAD = getResources().getString(R.string.Export_lbl_sys);
            pdfTableColum.add(this.addPDFCell(strMAD, 1, 0));
            pdfTableColum.add(this.addPDFCell(String.valueOf(objBPMeasurement.getSystolic()), 2, 0));
            pdfTableColum.add(this.addPDFCell(String.valueOf(objBPMeasurement.getSystolicMax()), 2, 0));
            // Averages are centred and bold, which sets them apart from the right-aligned minimum
            // and maximum.
            pdfTableColum.add(this.addPDFCell(String.valueOf(objBPMeasurement.getSystolicAvg()), 0, 1));

            pdfTableRow[1] = new PDFDocument.PDFTableRow(pdfTableColum.toArray(new PDFDocument.PDFTableColumn[0]));

            pdfTableColum = new ArrayList<>();
            strMAD = getResources().getString(R.string.Export_lbl_dia);
            pdfTableColum.add(this.addPDFCell(strMAD, 1, 0));
            pdfTableColum.add(this.addPDFCell(String.valueOf(objBPMeasurement.getDiastolic()), 2, 0));
            pdfTableColum.add(this.addPDFCell(String.valueOf(objBPMeasurement.getDiastolicMax()), 2, 0));
            pdfTableColum.add(this.addPDFCell(String.valueOf(objBPMeasurement.getDiastolicAvg()), 0, 1));

            pdfTableRow[2] = new PDFDocument.PDFTableRow(pdfTableColum.toArray(new PDFDocument.PDFTableColumn[0]));

            pdfTableColum = new ArrayList<>();
            strMAD = getResources().getString(R.string.Export_lbl_Pulse);
            pdfTableColum.add(this.addPDFCell(strMAD, 1, 0));
            pdfTableColum.add(this.addPDFCell(String.valueOf(objBPMeasurement.getPulse()), 2, 0));
            pdfTableColum.add(this.addPDFCell(String.valueOf(objBPMeasurement.getPulseMax()), 2, 0));
            pdfTableColum.add(this.addPDFCell(String.valueOf(objBPMeasurement.getPulseAvg()), 0, 1));

            pdfTableRow[3] = new PDFDocument.PDFTableRow(pdfTableColum.toArray(new PDFDocument.PDFTableColumn[0]));
            objPDFDocument.createTable(columnWidths, pdfTableRow);
        }
    }

    /**
     * Add all the input weight details by date with medication to the document.
     *
     * @param document Document to add the details
     */
    private void addScaleDetailsNew(final PDFDocument document) {

        // Get start date and end date
        final String strStartDate = etStartDate.getText().toString();
        final String strEndDate = etEndDate.getText().toString();

        // Parse the date string to Date object
        simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());

        try {
            // Unlike the CSV weight section, which uses day-only bounds, this query gets timestamp
            // strings.
            startdate = simpleDateFormat.parse(strStartDate);
            final String startDate = DATE_FORMAT_YYYYMMDD_HHMMSS.format(startdate);

            enddate = simpleDateFormat.parse(strEndDate);
            final String endDate = DATE_FORMAT_YYYYMMDD_HHMMSS.format(enddate);

            if (mMoreDataHelper != null) {
                final ArrayList<ScaleMeasurement> arrScaleData = mMoreDataHelper.getScaleMeasurementList(startDate, endDate);

                // Check for data availability
                if (arrScaleData != null && arrScaleData.size() > 0) {
                    addEmptyLine(document, 2);
                    document.addParagraph(getResources().getString(R.string.Export_lbl_Weight), document.getTypefaceParagraphTextBold());
                    addEmptyLine(document, 1);

                    // Column widths and setup table
                    float[] columnWidths = {1.9f, 1.7f, 1.0f, 1.0f, 1.1f, 1.3f, 1.3f, 1.1f, 2f, 2f};
                    // One header row plus one row per measurement; count starts at 1 for the same
                    // reason.
                    PDFDocument.PDFTableRow[] rows = new PDFDocument.PDFTableRow[arrScaleData.size() + 1];
                    ArrayList<PDFDocument.PDFTableColumn> arrCells = new ArrayList<>();
                    // add title for table columns
                    arrCells.add(addPDFCell(getResources().getString(R.string.Export_lbl_Date), 1, 1));
                    arrCells.add(addPDFCell(getResources().getString(R.string.Export_lbl_Time), 1, 1));
                    // The weight header names the unit: kg for METRIC, lb otherwise.
                    arrCells.add(addPDFCell(getResources().getString(METRIC_FORMAT.equals(METRIC) ? R.string.Common_lbl_UnitKg : R.string.Common_lbl_UnitLb), 2, 1));
                    arrCells.add(addPDFCell(getResources().getString(R.string.Export_lbl_BMI), 2, 1));
                    arrCells.add(addPDFCell(getResources().getString(R.string.Export_lbl_BF), 2, 1));
                    arrCells.add(addPDFCell(truncate(getResources().getString(R.string.Export_lbl_WaterContent), 10), 2, 1));
                    arrCells.add(addPDFCell(truncate(getResources().getString(R.string.Export_lbl_Muscle), 10), 2, 1));
                    arrCells.add(addPDFCell(truncate(getResources().getString(R.string.Export_lbl_Bonemass), 10), 2, 1));
                    arrCells.add(addPDFCell(getResources().getString(R.string.Common_lbl_Comment), 0, 1));
                    arrCells.add(addPDFCell(getResources().getString(R.string.Common_lbl_Medication), 0, 1));
                    rows[0] = new PDFDocument.PDFTableRow(arrCells.toArray(new PDFDocument.PDFTableColumn[0]));
                    int count = 1;
                    for (final ScaleMeasurement scaleMeasurement : arrScaleData) {
                        arrCells = new ArrayList<>();
                        final ScaleMeasurements scaleMeasurements = new ScaleMeasurements(scaleMeasurement);
                        arrCells.add(addPDFCell(getDateTime(scaleMeasurements.getMeasurementDate(), 1), 1, 0));
                        arrCells.add(addPDFCell(getDateTime(scaleMeasurements.getMeasurementTime(), 0), 1, 0));
                        arrCells.add(addPDFCell(scaleMeasurements.getDisplayWeightValue(this), 2, 0));
                        // "% ,.1f" adds the default locale's grouping and a leading space for
                        // non-negative values, so 23.46 becomes " 23.5".
                        arrCells.add(addPDFCell(String.format(Locale.getDefault(), "% ,.1f", scaleMeasurements.getBMI()), 2, 0));
                        arrCells.add(addPDFCell(decimalFormat.format(scaleMeasurements.getBodyFatPct()), 2, 0));
                        arrCells.add(addPDFCell(decimalFormat.format(scaleMeasurements.getWaterPct()), 2, 0));
                        arrCells.add(addPDFCell(decimalFormat.format(scaleMeasurements.getMusclePct()), 2, 0));
                        arrCells.add(addPDFCell(decimalFormat.format(METRIC_FORMAT.equals(IMPERIAL) ? scaleMeasurements.getBoneMassPound() : scaleMeasurements.getBoneMassKg()), 2, 0));
                        arrCells.add(addPDFCell(getComment(scaleMeasurements.getComment()), 0, 0));
                        // Adding scale medication, comma separated
                        String medication = "";
                        // Medications are looked up under the diagnostic scale class and joined as
                        // "name:dose" pairs.
                        final ArrayList<Medication> arrMedication = mMoreDataHelper.getMedication(scaleMeasurements.getScaleMeasurementID(), DiagnosticScaleClass.getValue());
                        for (Medication medicationList : arrMedication) {
                            medication = medication + medicationList.getMedicationName() + ":" + medicationList.getDoseValue() + ",";
                        }
                        if (!medication.equals("")) {
                            medication = medication.substring(0, medication.length() - 1);
                        }
                        arrCells.add(addPDFCell(medication, 0, 0));
                        rows[count] = new PDFDocument.PDFTableRow(arrCells.toArray(new PDFDocument.PDFTableColumn[0]));
                        count++;
                    }

                    // Add the table to the document
                    document.createTable(columnWidths, rows);
                }
            }
        } catch (final ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> " + "unable to parse date - ", e);
        }
    }

    /**
     * Add all the activity sensor details by date with medication to the document.
     *
     * @param document Document to add the details
     */
    private void addActivitySensorDetailsNew(final PDFDocument document) {
        // Get start date and end date
        final String strStartDate = etStartDate.getText().toString();
        final String strEndDate = etEndDate.getText().toString();

        // Parse the date string to Date object
        simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());

        try {
            startdate = simpleDateFormat.parse(strStartDate);
            final String startDate = DATE_FORMAT_YYYYMMDD_HHMMSS.format(startdate);

            enddate = simpleDateFormat.parse(strEndDate);
            final String endDate = DATE_FORMAT_YYYYMMDD_HHMMSS.format(enddate);

            if (mActivitySensorDataHelper != null) {
                // Rows for USER_ID between timestamp bounds; a null or empty list adds nothing.
                final ArrayList<ASMeasurement> arrASData = mActivitySensorDataHelper.selectAllASMeasurementsByUserId(USER_ID, startDate, endDate);

                // Check for data availability
                if (arrASData != null && arrASData.size() > 0) {
                    addEmptyLine(document, 2);
                    document.addParagraph(getResources().getString(R.string.Export_lbl_Activity), document.getTypefaceParagraphTextBold());
                    addEmptyLine(document, 1);

                    // Array of widths (which represent weight)
                    final float[] colsWidth = {1.6f, 1.2f, 1.0f, 1.3f, 1.0f, 3.5f, 2.5f};
                    // Create the table - size is the number of rows for the table
                    final PDFDocument.PDFTableRow[] arrRows = new PDFDocument.PDFTableRow[arrASData.size() + 1];

                    // add header row with titles
                    ArrayList<PDFDocument.PDFTableColumn> arrCells = new ArrayList<>();
                    // The distance header names the unit: km for METRIC, miles otherwise.
                    final String distanceUnit = getResources().getString(METRIC_FORMAT.equals(METRIC) ? R.string.Common_lbl_UnitKm : R.string.Common_lbl_mileUnit);
                    arrCells.add(addPDFCell(getResources().getString(R.string.Export_lbl_Date), 1, 1));
                    arrCells.add(addPDFCell(getResources().getString(R.string.Export_lbl_Steps), 2, 1));
                    arrCells.add(addPDFCell(distanceUnit, 2, 1));
                    arrCells.add(addPDFCell(getResources().getString(R.string.Export_lbl_Duration), 1, 1));
                    arrCells.add(addPDFCell(getResources().getString(R.string.Export_lbl_Target), 2, 1));
                    arrCells.add(addPDFCell(getResources().getString(R.string.Common_lbl_Comment), 0, 1));
                    // Activity sensor medication
                    arrCells.add(addPDFCell(getResources().getString(R.string.Common_lbl_Medication), 0, 1));

                    arrRows[0] = new PDFDocument.PDFTableRow(arrCells.toArray(new PDFDocument.PDFTableColumn[0]));

                    int rowIndex = 1;
                    for (ASMeasurement asMeasurement : arrASData) {
                        arrCells = new ArrayList<>();
                        arrCells.add(addPDFCell(getDateTime(asMeasurement.getMeasurementDate(), 1), 1, 0));
                        arrCells.add(addPDFCell(String.valueOf(asMeasurement.getTotalSteps()), 2, 0));
                        // "%,.2f" gives two decimals with grouping, for example 1234.5 becomes
                        // "1,234.50" in an English locale.
                        arrCells.add(addPDFCell(String.format("%,.2f", METRIC_FORMAT.equals(METRIC) ? asMeasurement.getTotalDistanceKm() : asMeasurement.getTotalDistanceMiles()), 2, 0));
                        // Seconds become whole minutes before formatting, as in the CSV.
                        arrCells.add(addPDFCell(com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(Integer.parseInt(String.valueOf(asMeasurement.getTotalDuration() / 60)), true), 1, 0));
                        int noGoal = 0;
                        final GoalSettings goalSettings = GoalSettingsDataHelper.getGoalSettingsData(asMeasurement.getMeasurementDate(), ActivitySensorClass.getValue(), false);
                        // The goal is parsed as in the CSV; a missing key is logged and leaves 0.
                        if (goalSettings != null && !TextUtils.isEmpty(goalSettings.getGoal()) && goalSettings.getGoal().length() > 1) {
                            try {
                                final JSONObject jsonObject = new JSONObject(goalSettings.getGoal());
                                noGoal = Integer.parseInt(jsonObject.getString("StepsGoal"));
                            } catch (JSONException e) {
                                App.error(TAG, "JSONException", e);
                                log.error("FetchGoalSettingsAsyncTask", e);
                            }
                        }
                        int nGoalPercent;
                        if (asMeasurement.getGoalUnit() == Steps.getValue()) {
                            if (noGoal > 0) {
                                nGoalPercent = (asMeasurement.getTotalSteps() * 100) / noGoal;
                            } else {
                                nGoalPercent = 0;
                            }
                        } else {
                            if (asMeasurement.getCalorieGoal() > 0) {
                                nGoalPercent = (int) ((asMeasurement.getDailyCalConsumption() * 100.0 * 1000.0) / asMeasurement.getCalorieGoal());
                            } else {
                                nGoalPercent = 0;
                            }
                        }
                        // Zero becomes a space and one digit is zero-padded, the same display rule
                        // as in the CSV.
                        String nGoalVal = nGoalPercent == 0 ? " " : ((nGoalPercent < 10) ? ("0" + nGoalPercent + " %") : nGoalPercent + " %");
                        arrCells.add(addPDFCell(nGoalVal, 2, 0));
                        arrCells.add(addPDFCell(getComment(asMeasurement.getComment()), 0, 0));
                        // Activity sensor medication, comma separated
                        String medication = "";
                        final ArrayList<Medication> arrMedication = mMoreDataHelper.getMedication(asMeasurement.getASMeasurementDetailId(), ActivitySensorClass.getValue());
                        for (Medication medicationList : arrMedication) {
                            medication = medication + medicationList.getMedicationName() + ":" + medicationList.getDoseValue() + ",";
                        }
                        if (!medication.equals("")) {
                            medication = medication.substring(0, medication.length() - 1);
                        }
                        arrCells.add(addPDFCell(medication, 0, 0));
                        arrRows[rowIndex] = new PDFDocument.PDFTableRow(arrCells.toArray(new PDFDocument.PDFTableColumn[0]));
                        rowIndex++;
                    }
                    // Add the table to the document
                    document.createTable(colsWidth, arrRows);
                }
            }

        } catch (final ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> " + "unable to parse date - ", e);
        }
    }

    /**
     * Add all the sleep master details by date with medication to the document.
     *
     * @param document Document to add the details
     */
    private void addSleepMasterDetailsNew(final PDFDocument document) {

        // Get start date and end date
        final String strStartDate = etStartDate.getText().toString();
        final String strEndDate = etEndDate.getText().toString();

        // Parse the date string to Date object
        simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());

        try {
            startdate = simpleDateFormat.parse(strStartDate);
            final String startDate = DATE_FORMAT_YYYYMMDD_HHMMSS.format(startdate);

            enddate = simpleDateFormat.parse(strEndDate);
            final String endDate = DATE_FORMAT_YYYYMMDD_HHMMSS.format(enddate);

            if (mSleepDataHelper != null) {
                // Rows for USER_ID between timestamp bounds.
                final ArrayList<SleepMeasurements> arrSleepData = mSleepDataHelper.selectSleepMeasurementsByUserId(USER_ID, startDate, endDate);

                // Check for data availability
                if (arrSleepData != null && arrSleepData.size() > 0) {
                    addEmptyLine(document, 2);

                    document.addParagraph(getResources().getString(R.string.Export_lbl_Sleep), document.getTypefaceParagraphTextBold());
                    addEmptyLine(document, 1);

                    // Array of widths (which represent weight)
                    final float[] colsWidth = {1.6f, 1f, 1f, 0.9f, 0.9f, 1, 3f, 2.0f};
                    // Create the table - size is the number of rows for the table
                    final PDFDocument.PDFTableRow[] arrRows = new PDFDocument.PDFTableRow[arrSleepData.size() + 1];

                    // add header row with titles
                    ArrayList<PDFDocument.PDFTableColumn> arrCells = new ArrayList<>();
                    arrCells.add(addPDFCell(getResources().getString(R.string.Export_lbl_Date), 1, 1));
                    // Column order here is total, awake, light and deep, which differs from the
                    // CSV order.
                    arrCells.add(addPDFCell(truncate(getResources().getString(R.string.Export_lbl_TotalSleep), 10), 1, 1));
                    arrCells.add(addPDFCell(getResources().getString(R.string.Export_lbl_Awake), 1, 1));
                    arrCells.add(addPDFCell(getResources().getString(R.string.Export_lbl_LightSleep), 1, 1));
                    arrCells.add(addPDFCell(getResources().getString(R.string.Export_lbl_DeepSleep), 1, 1));
                    arrCells.add(addPDFCell(getResources().getString(R.string.Export_lbl_Target), 1, 1));
                    arrCells.add(addPDFCell(getResources().getString(R.string.Common_lbl_Comment), 0, 1));
                    // Sleep medication
                    arrCells.add(addPDFCell(getResources().getString(R.string.Common_lbl_Medication), 0, 1));

                    arrRows[0] = new PDFDocument.PDFTableRow(arrCells.toArray(new PDFDocument.PDFTableColumn[0]));

                    int rowIndex = 1;
                    for (SleepMeasurements sleepMeasurement : arrSleepData) {
                        arrCells = new ArrayList<>();
                        arrCells.add(addPDFCell(getDateTime(sleepMeasurement.getDate(), 1), 1, 0));
                        arrCells.add(addPDFCell(com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(sleepMeasurement.getTotalSleep(), true), 1, 0));
                        arrCells.add(addPDFCell(com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(sleepMeasurement.getAwake(), true), 1, 0));
                        arrCells.add(addPDFCell(com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(sleepMeasurement.getLightSleep(), true), 1, 0));
                        arrCells.add(addPDFCell(com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(sleepMeasurement.getDeepSleep(), true), 1, 0));

                        int noGoal = 0;
                        final GoalSettings goalSettings = GoalSettingsDataHelper.getGoalSettingsData(sleepMeasurement.getDate(), SleepClass.getValue(), false);
                        if (goalSettings != null && !TextUtils.isEmpty(goalSettings.getGoal()) && goalSettings.getGoal().length() > 1) {
                            try {
                                final JSONObject jsonObject = new JSONObject(goalSettings.getGoal());
                                noGoal = Integer.parseInt(jsonObject.getString("SleepGoal"));
                            } catch (JSONException e) {
                                App.error(TAG, "JSONException", e);
                                log.error("FetchGoalSettingsAsyncTask", e);
                            }
                        }
                        // The target cell shows the goal itself as a duration, not a percentage as
                        // in the CSV; no goal leaves a space.
                        String nGoalVal = noGoal > 0 ? com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(noGoal, true) : " ";
                        arrCells.add(addPDFCell(nGoalVal, 1, 0));
                        arrCells.add(addPDFCell(getComment(sleepMeasurement.getComment()), 0, 0));
                        // Sleep medication, comma separated
                        String medication = "";
                        final ArrayList<Medication> arrMedication = mMoreDataHelper.getMedication(sleepMeasurement.getSleepMasterId(), SleepClass.getValue());
                        for (Medication medicationList : arrMedication) {
                            medication = medication + medicationList.getMedicationName() + ":" + medicationList.getDoseValue() + ",";
                        }
                        if (!medication.equals("")) {
                            medication = medication.substring(0, medication.length() - 1);
                        }
                        arrCells.add(addPDFCell(medication, 0, 0));
                        arrRows[rowIndex] = new PDFDocument.PDFTableRow(arrCells.toArray(new PDFDocument.PDFTableColumn[0]));
                        rowIndex++;

                    }

                    // Add the table to the document
                    document.createTable(colsWidth, arrRows);
                }
            }

        } catch (final ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> " + "unable to parse date - ", e);
        }
    }

    /**
     * Pulse oximeter PDF with ten columns, including a duration column the CSV lacks. Date and
     * start time both come from getStartTime.
     */
    public void addPoMeasurementDetailsNew(PDFDocument pdfDocument) {
        String lblStartDate = etStartDate.getText().toString();
        String lblEndDate = etEndDate.getText().toString();
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date date = simpleDateFormat.parse(lblStartDate);
            String startDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(date);
            Date dateEndDate = simpleDateFormat.parse(lblEndDate);
            String endDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dateEndDate);
            if (pulseDataHelper != null) {
                ArrayList<POMeasurements> measurementsData;
                measurementsData = pulseDataHelper.SelectPOMeasurementsByUserId(Constants.USER_ID, startDate, endDate);
                if (measurementsData != null && measurementsData.size() > 0) {
                    addEmptyLine(pdfDocument, 2);
                    pdfDocument.addParagraph(getResources().getString(R.string.Export_lbl_PulseOximeter), pdfDocument.getTypefaceParagraphTextBold());
                    addEmptyLine(pdfDocument, 1);
                    // Ten relative widths for the ten columns.
                    float[] columnWidths = {2f, 1.1f, 1.1f, 1.7f, 1.1f, 1.1f, 1.1f, 1.4f, 2.3f, 2.1f};
                    PDFTableRow[] rows = new PDFTableRow[measurementsData.size() + 1];
                    ArrayList<PDFTableColumn> columns = new ArrayList<>();

                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_Date), 1, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_StartTime), 1, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_EndTime), 1, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_Duration), 1, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_SPOMIN), 1, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_SPOMAX), 1, 1));
                    // Average labels are cut to ten characters plus "...".
                    columns.add(addPDFCell(truncate(getResources().getString(R.string.Export_lbl_SPOAVG), 10), 1, 1));
                    columns.add(addPDFCell(truncate(getResources().getString(R.string.Export_lbl_PULSEAVG), 10), 1, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Common_lbl_Comment), 0, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Common_lbl_Medication), 0, 1));
                    rows[0] = new PDFTableRow(columns.toArray(new PDFTableColumn[0]));

                    int index = 1;

                    for (POMeasurements measurementSingleData : measurementsData) {
                        columns = new ArrayList<>();
                        columns.add(addPDFCell(this.getDateTime(measurementSingleData.getStartTime(),1), 1, 0));
                        columns.add(addPDFCell(this.getDateTime(measurementSingleData.getStartTime(),0), 1, 0));
                        columns.add(addPDFCell(this.getDateTime(measurementSingleData.getEndTime(),0), 1, 0));
                        // The duration is passed to convertMinutesIntoTime as minutes.
                        columns.add(addPDFCell(com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(measurementSingleData.getDuration(), true), 1, 0));
                        columns.add(addPDFCell(String.valueOf(measurementSingleData.getSPO2MinVal()), 2, 0));
                        columns.add(addPDFCell(String.valueOf(measurementSingleData.getSPO2MaxVal()), 2, 0));
                        columns.add(addPDFCell(String.valueOf(measurementSingleData.getSPO2AvgVal()), 2, 0));
                        columns.add(addPDFCell(String.valueOf(measurementSingleData.getPulseAvgVal()), 2, 0));
                        columns.add(addPDFCell(getComment(measurementSingleData.getComment()), 0, 0));
                        //add medication details
                        String medication = "";
                        for (Medication singleMedication : mMoreDataHelper.getMedication(measurementSingleData.getPOMeasurementId(), Enumeration.DeviceClassesName.PulseOximeterClass.getValue())) {
                            medication = medication + singleMedication.getMedicationName() + ":" + singleMedication.getDoseValue() + ",";
                        }
                        if (!medication.equals("")) {
                            medication = medication.substring(0, medication.length() - 1);
                        }
                        columns.add(addPDFCell(medication, 0, 0));
                        rows[index] = new PDFTableRow(columns.toArray(new PDFTableColumn[0]));
                        index = index + 1;
                    }
                    pdfDocument.createTable(columnWidths, rows);
                }
            }
        } catch (ParseException e) {
            App.error(TAG,"unable to parse date",e);
            log.error(TAG+" --> unable to parse date - ",e);
        }
    }

    /**
     * Blood glucose PDF with seven columns; the marker column shows an icon rather than text.
     */
    private void addBloodGlucoseDetailsNew(PDFDocument pdfDocument) {
        String lblStartDate = etStartDate.getText().toString();
        String lblEndDate = etEndDate.getText().toString();
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date date = simpleDateFormat.parse(lblStartDate);
            String startDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(date);
            Date dateEndDate = simpleDateFormat.parse(lblEndDate);
            String endDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dateEndDate);
            if (mMoreDataHelper != null) {
                ArrayList<GlucoseMeasurements> measurementsList;
                measurementsList = mMoreDataHelper.getGlucoseMeasurementList(startDate, endDate);
                if (measurementsList != null && measurementsList.size() > 0) {
                    addEmptyLine(pdfDocument, 2);
                    pdfDocument.addParagraph(getResources().getString(R.string.Export_lbl_BloodGlucose), pdfDocument.getTypefaceParagraphTextBold());
                    addEmptyLine(pdfDocument, 1);
                    float[] columnWidths = {1.8f, 1.5f, 1.3f, 1.2f, 1.2f, 3.5f, 2.2f};
                    PDFTableRow[] rows = new PDFTableRow[measurementsList.size() + 1];
                    ArrayList<PDFTableColumn> columns = new ArrayList<>();

                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_Date), 1, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_Time), 1, 1));
                    // As in the CSV, "mg_dL" in any letter case selects mg/dL, and the value
                    // column below uses the same test.
                    if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
                        columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_mgdl), 2, 1));
                    } else {
                        columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_mmol), 2, 1));
                    }
                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_GlucoseMarker), 0, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Diary_lbl_hBA1c), 0, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Common_lbl_Comment), 0, 1));

                    columns.add(addPDFCell(getResources().getString(R.string.common_lbl_Medication), 0, 1));
                    rows[0] = new PDFTableRow(columns.toArray(new PDFTableColumn[0]));

                    int index = 1;

                    for (GlucoseMeasurements measurementSingleData : measurementsList) {
                        columns = new ArrayList<>();
                        columns.add(addPDFCell(this.getDateTime(measurementSingleData.getMeasurementDate(),1), 1, 0));
                        columns.add(addPDFCell(this.getDateTime(measurementSingleData.getMeasurementTime(),0), 1, 0));
                        if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
                            columns.add(addPDFCell(com.obbetia.connect.healthmanager.core.util.Utilities.getLocalizedTextForGlucoseSugarLevel(activity, measurementSingleData.getSugarLevelMgDL(), Constants.DisplayUnit), 2, 0));
                        } else {
                            columns.add(addPDFCell(com.obbetia.connect.healthmanager.core.util.Utilities.getLocalizedTextForGlucoseSugarLevel(activity, measurementSingleData.getSugarLevelMMOLL(), Constants.DisplayUnit), 2, 0));
                        }
                        // Only the three known markings get an icon; any other code leaves a blank
                        // centred cell.
                        if (GlucoseMealTiming.GENERAL_MARK.getMealTiming() == measurementSingleData.getMarking() || GlucoseMealTiming.PRE.getMealTiming() == measurementSingleData.getMarking() || GlucoseMealTiming.POST.getMealTiming() == measurementSingleData.getMarking()) {
                            columns.add(addPDFImageCell(false, measurementSingleData.getMarking()));
                        } else {
                            columns.add(addPDFCell(" ", 0, 0));
                        }

                        columns.add(addPDFCell(String.valueOf(measurementSingleData.gethBA1c()), 0, 0));
                        columns.add(addPDFCell(getComment(measurementSingleData.getComment()), 0, 0));

                        //add medication details
                        String medication = "";
                        for (Medication singleMedication : mMoreDataHelper.getMedication(measurementSingleData.getGlucoseMeasurementID(), Enumeration.DeviceClassesName.BloodGlucoseClass.getValue())) {
                            medication = medication + singleMedication.getMedicationName() + ":" + singleMedication.getDoseValue() + ",";
                        }
                        if (!medication.equals("")) {
                            medication = medication.substring(0, medication.length() - 1);
                        }
                        columns.add(addPDFCell(medication, 0, 0));
                        rows[index] = new PDFTableRow(columns.toArray(new PDFTableColumn[0]));
                        index = index + 1;
                    }
                    pdfDocument.createTable(columnWidths, rows);
                }
            }
        } catch (ParseException e) {
            App.error(TAG,"unable to parse date",e);
            log.error(TAG+" --> unable to parse date - ",e);
        }
    }

    /**
     * Pulse PDF with nine columns. Unlike the CSV, the date is taken from the start time.
     */
    private void addPulseAreaDetailsNew(PDFDocument pdfDocument) {
        String lblStartDate = etStartDate.getText().toString();
        String lblEndDate = etEndDate.getText().toString();
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date date = simpleDateFormat.parse(lblStartDate);
            String startDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(date);
            Date dateEndDate = simpleDateFormat.parse(lblEndDate);
            String endDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dateEndDate);
            if (pulseAreaDataHelper != null) {
                ArrayList<PulseMeasurements> pulseMeasurements;
                // Rows come from pulseAreaDataHelper for USER_ID.
                pulseMeasurements = pulseAreaDataHelper.SelectPulseMeasurementsByUserId(Constants.USER_ID, startDate, endDate);
                if (pulseMeasurements != null && pulseMeasurements.size() > 0) {
                    addEmptyLine(pdfDocument, 2);
                    pdfDocument.addParagraph(getResources().getString(R.string.Export_lbl_Pulse), pdfDocument.getTypefaceParagraphTextBold());
                    addEmptyLine(pdfDocument, 1);

                    float[] columnWidths = {2.1f, 1.1f, 1.1f, 1.5f, 0.9f, 0.9f, 1.3f, 3f, 2.5f};
                    PDFTableRow[] rows = new PDFTableRow[pulseMeasurements.size() + 1];
                    ArrayList<PDFTableColumn> columns = new ArrayList<>();

                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_Date), 1, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_StartTime), 1, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_EndTime), 1, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_Duration), 1, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_pulseMin), 1, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_pulseMax), 1, 1));
                    columns.add(addPDFCell(truncate(getResources().getString(R.string.Export_lbl_PULSEAVG), 10), 1, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Common_lbl_Comment), 0, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Common_lbl_Medication), 0, 1));
                    rows[0] = new PDFTableRow(columns.toArray(new PDFTableColumn[0]));

                    int index = 1;

                    for (PulseMeasurements measurementSingleData : pulseMeasurements) {
                        columns = new ArrayList<>();
                        columns.add(addPDFCell(this.getDateTime(measurementSingleData.getStartTime(),1), 1, 0));
                        columns.add(addPDFCell(this.getDateTime(measurementSingleData.getStartTime(),0), 1, 0));
                        columns.add(addPDFCell(this.getDateTime(measurementSingleData.getEndTime(),0), 1, 0));
                        columns.add(addPDFCell(com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(measurementSingleData.getDuration(), true), 1, 0));
                        columns.add(addPDFCell(String.valueOf(measurementSingleData.getPulseMin()), 2, 0));
                        columns.add(addPDFCell(String.valueOf(measurementSingleData.getPulseMax()), 2, 0));
                        columns.add(addPDFCell(String.valueOf(measurementSingleData.getPulseAverage()), 2, 0));
                        columns.add(addPDFCell(getComment(measurementSingleData.getComment()), 0, 0));

                        //add medication details
                        String medication = "";
                        // Medications are looked up under the pulse class.
                        for (Medication singleMedication : mMoreDataHelper.getMedication(measurementSingleData.getPulseMeasurementID(), Enumeration.DeviceClassesName.PulseClass.getValue())) {
                            medication = medication + singleMedication.getMedicationName() + ":" + singleMedication.getDoseValue() + ",";
                        }
                        if (!medication.equals("")) {
                            medication = medication.substring(0, medication.length() - 1);
                        }
                        columns.add(addPDFCell(medication, 0, 0));
                        rows[index] = new PDFTableRow(columns.toArray(new PDFTableColumn[0]));

                        index = index + 1;
                    }
                    pdfDocument.createTable(columnWidths, rows);
                }
            }
        } catch (ParseException e) {
            App.error(TAG,"unable to parse date",e);
            log.error(TAG+" --> unable to parse date - ",e);
        }
    }

    /**
     * getValueTrim reads the fields' trimmed text, unlike the getText calls elsewhere in this
     * class.
     */
    private void addTemperatureDetailsNew(PDFDocument pdfDocument) {
        String lblStartDate = etStartDate.getValueTrim();
        String lblEndDate = etEndDate.getValueTrim();
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date date = simpleDateFormat.parse(lblStartDate);
            String startDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(date);
            Date dateEndDate = simpleDateFormat.parse(lblEndDate);
            String endDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dateEndDate);

            if (mMoreDataHelper != null) {
                ArrayList<TemperatureMeasurements> measurementsList;
                measurementsList = mMoreDataHelper.getTempMeasurementListStartDate(startDate, endDate);
                if (measurementsList != null && measurementsList.size() > 0) {
                    addEmptyLine(pdfDocument, 2);
                    pdfDocument.addParagraph(getResources().getString(R.string.Export_lbl_Temperature), pdfDocument.getTypefaceParagraphTextBold());
                    addEmptyLine(pdfDocument, 1);

                    // Five columns. The unit header stands in for the "Temperature" label that the
                    // CSV uses.
                    float[] columnWidths = {1.5f, 1.3f, 0.8f, 3.5f, 2.8f};
                    PDFTableRow[] rows = new PDFTableRow[measurementsList.size() + 1];
                    ArrayList<PDFTableColumn> columns = new ArrayList<>();

                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_Date), 1, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_Time), 1, 1));
                    if (Constants.TEMPERATURE_FORMAT.equals("Celsius")) {
                        columns.add(addPDFCell(getResources().getString(R.string.Common_lbl_UnitCelsiusExport), 2, 1));
                    } else {
                        columns.add(addPDFCell(getResources().getString(R.string.Common_lbl_UnitFahrenheitExport), 2, 1));
                    }
                    columns.add(addPDFCell(getResources().getString(R.string.Common_lbl_Comment), 0, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Common_lbl_Medication), 0, 1));
                    rows[0] = new PDFTableRow(columns.toArray(new PDFTableColumn[0]));

                    int index = 1;

                    for (TemperatureMeasurements measurementSingleData : measurementsList) {
                        columns = new ArrayList<>();
                        columns.add(addPDFCell(this.getDateTime(measurementSingleData.getMeasurementDate(),1), 1, 0));
                        columns.add(addPDFCell(this.getDateTime(measurementSingleData.getMeasurementTime(),0), 1, 0));
                        // As in the CSV, the exact string "Celsius" picks Celsius and anything
                        // else Fahrenheit, with one decimal.
                        columns.add(addPDFCell(String.valueOf((Constants.TEMPERATURE_FORMAT.equals("Celsius")) ? String.valueOf(decimalFormatForOnePrecision.format(measurementSingleData.getCelsius())) : String.valueOf(decimalFormatForOnePrecision.format(measurementSingleData.getFahrenheit()))), 2, 0));
                        columns.add(addPDFCell(getComment(measurementSingleData.getComment()), 0, 0));

                        //add medication details
                        String medication = "";
                        for (Medication singleMedication : mMoreDataHelper.getMedication(measurementSingleData.getTemperatureMeasurementID(), Enumeration.DeviceClassesName.TemperatureClass.getValue())) {
                            medication = medication + singleMedication.getMedicationName() + ":" + singleMedication.getDoseValue() + ",";
                        }
                        if (!medication.equals("")) {
                            medication = medication.substring(0, medication.length() - 1);
                        }
                        columns.add(addPDFCell(medication, 0, 0));
                        rows[index] = new PDFTableRow(columns.toArray(new PDFTableColumn[0]));
                        index = index + 1;
                    }
                    pdfDocument.createTable(columnWidths, rows);
                }
            }
        } catch (ParseException e) {
            App.error(TAG,"Temperature unable to parse date",e);
            log.error(TAG+" --> Temperature unable to parse date - ",e);
        }
    }

    private void addWaterDetailsNew(PDFDocument document) {

        String startDate = etStartDate.getValueTrim ();
        String endDate = etEndDate.getValueTrim ();

        simpleDateFormat = new SimpleDateFormat (Constants.DATE_FORMAT, Locale.getDefault ());
        try {
            Date waterStartDate = simpleDateFormat.parse (startDate);
            String SDATE = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format (waterStartDate);

            Date waterEndDate = simpleDateFormat.parse (endDate);
            String EDATE = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format (waterEndDate);

            if (mMoreDataHelper != null) {
                // Rows come from waterDataHelper between timestamp bounds.
                ArrayList<WaterMeasurements> waterMeasurements = waterDataHelper.getWaterMeasurementListStartDate (SDATE, EDATE);

                if (waterMeasurements != null && waterMeasurements.size () > 0) {

                    addEmptyLine (document, 2);
                    document.addParagraph (getResources ().getString (R.string.Export_lbl_Water), document.getTypefaceParagraphTextBold ());
                    addEmptyLine (document, 1);

                    // Four widths: date, amount, comment and medications.
                    float[] columnsWidth = {1.5f, .8f, 3.5f, 2.8f};

                    PDFDocument.PDFTableRow[] rows = new PDFDocument.PDFTableRow[waterMeasurements.size () + 1];

                    ArrayList<PDFDocument.PDFTableColumn> columnHeaders = new ArrayList<> ();

                    columnHeaders.add (addPDFCell (getResources ().getString (R.string.Export_lbl_Date), 1, 1));

                    // The unit header follows Constants.isDisplayWaterUnitLiter(); the values use
                    // three-decimal formatting.
                    if (Constants.isDisplayWaterUnitLiter ())
                        columnHeaders.add (addPDFCell (getResources ().getString (R.string.Common_lbl_UnitLiter), 2, 1));
                    else
                        columnHeaders.add (addPDFCell (getResources ().getString (R.string.Common_lbl_UnitFlOz), 2, 1));

                    columnHeaders.add (addPDFCell (getResources ().getString (R.string.Common_lbl_Comment), 0, 1));
                    columnHeaders.add (addPDFCell (getResources ().getString (R.string.Common_lbl_Medication), 0, 1));

                    rows[0] = new PDFDocument.PDFTableRow (columnHeaders.toArray (new PDFDocument.PDFTableColumn[0]));

                    int rowCount = 1;
                    for (WaterMeasurements measurement : waterMeasurements) {
                        ArrayList<PDFDocument.PDFTableColumn> recordRow = new ArrayList<> ();

                        recordRow.add (addPDFCell (getDateTime (measurement.getMeasurementDate (), 1), 1, 0));
                        recordRow.add (addPDFCell (String.valueOf (decimalFormatForThreePrecision.format (measurement.getWaterConsumedValue ())), 2, 0));
                        recordRow.add (addPDFCell (getComment (measurement.getComment ()), 0, 0));

                        String medicationData = "";
                        for (Medication medication : mMoreDataHelper.getMedication (measurement.getWaterMeasurementID (), Enumeration.DeviceClassesName.WaterClass.getValue ())) {
                            medicationData += (medication.getMedicationName () + ":" + medication.getDoseValue () + ",");
                        }
                        if (!medicationData.equals ("")) {
                            medicationData = medicationData.substring (0, medicationData.length () - 1);
                        }


                        recordRow.add (addPDFCell (medicationData, 0, 0));

                        rows[rowCount] = new PDFDocument.PDFTableRow (recordRow.toArray (new PDFDocument.PDFTableColumn[0]));
                        rowCount++;
                    }
                    document.createTable (columnsWidth, rows);
                }
            }
        } catch (ParseException e) {
            App.error (TAG, "Water unable to parse date", e);
            log.error (TAG + " --> Water unable to parse date - ", e);
        }
    }

    private void addECGDetailsNew(PDFDocument document) {
        // Only measurements within the range in the date fields are kept.
        ArrayList<ECGMeasurements> ecgMeasurementList = filterECGByRange (ecgDataHelper.getECGData (-1));

        if (ecgMeasurementList != null && ecgMeasurementList.size () > 0) {
            addEmptyLine (document, 2);
            document.addParagraph (getResources ().getString (R.string.Export_lbl_ECG), document.getTypefaceParagraphTextBold ());
            addEmptyLine (document, 1);

            // Twelve widths for date, time, duration, pulse, six flag columns, comment and
            // medications.
            float[] columnsWidth = {1.4f, 1f, 1f, .8f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.9f, 1.8f};

            PDFDocument.PDFTableRow[] rows = new PDFDocument.PDFTableRow[ecgMeasurementList.size () + 1];

            ArrayList<PDFDocument.PDFTableColumn> columnHeaders = new ArrayList<> ();
            columnHeaders.add (addPDFCell (getResources ().getString (R.string.Export_lbl_Date), 1, 1));
            columnHeaders.add (addPDFCell (getResources ().getString (R.string.Export_lbl_Time), 1, 1));
            columnHeaders.add (addPDFCell (getResources ().getString (R.string.Export_lbl_Duration), 1, 1));
            columnHeaders.add (addPDFCell (getResources ().getString (R.string.Export_lbl_Pulse), 2, 1));

            columnHeaders.add (addPDFCell (getResources ().getString (R.string.InputBloodPressure_lbl_AtrialFibrillationAbbr), 0, 1));
            columnHeaders.add (addPDFCell (getResources ().getString (R.string.ExportScreen_lbl_IsRhythmDetected), 0, 1));
            columnHeaders.add (addPDFCell (getResources ().getString (R.string.ExportScreen_lbl_IsPauseDetected), 0, 1));
            columnHeaders.add (addPDFCell (getResources ().getString (R.string.ExportScreen_lbl_IsHeartRateFast), 0, 1));
            columnHeaders.add (addPDFCell (getResources ().getString (R.string.ExportScreen_lbl_IsHeartRateSlow), 0, 1));
            columnHeaders.add (addPDFCell (getResources ().getString (R.string.ExportScreen_lbl_IsDisplayOk), 0, 1));

            columnHeaders.add (addPDFCell (getResources ().getString (R.string.Common_lbl_Comment), 0, 1));
            columnHeaders.add (addPDFCell (getResources ().getString (R.string.Common_lbl_Medication), 0, 1));

            rows[0] = new PDFDocument.PDFTableRow (columnHeaders.toArray (new PDFDocument.PDFTableColumn[0]));

            int rowCount = 1;
            for (ECGMeasurements measurement : ecgMeasurementList) {
                ArrayList<PDFDocument.PDFTableColumn> recordRow = new ArrayList<> ();

                recordRow.add (addPDFCell (getDateTime (measurement.getMeasurementDate (), 1), 1, 0));
                recordRow.add (addPDFCell (getDateTime (measurement.getMeasurementTime (), 0), 1, 0));
                // The localised seconds label is appended directly after the duration value.
                recordRow.add (addPDFCell (measurement.getDuration () + getResources ().getString (R.string.ECGGraph_lbl_Secs), 2, 0));
                recordRow.add (addPDFCell (String.valueOf (measurement.getHeartRateBpm ()), 2, 0));

                // Each flag column shows its own icon only when the flag equals 1; otherwise it
                // holds a blank cell.
                recordRow.add (addPDFMarkerOnlyOne (measurement.getIsAfibDetected () == 1, getResources ().getDrawable (R.drawable.ic_af_active)));
                recordRow.add (addPDFMarkerOnlyOne (measurement.getIsRhythmDetected () == 1, getResources ().getDrawable (R.drawable.ic_rhythm_active)));
                recordRow.add (addPDFMarkerOnlyOne (measurement.getIsPauseDetected () == 1, getResources ().getDrawable (R.drawable.ic_pause_active)));
                recordRow.add (addPDFMarkerOnlyOne (measurement.getIsHeartRateFast () == 1, getResources ().getDrawable (R.drawable.ic_fast_active)));
                recordRow.add (addPDFMarkerOnlyOne (measurement.getIsHeartRateSlow () == 1, getResources ().getDrawable (R.drawable.ic_slow_active)));
                recordRow.add (addPDFMarkerOnlyOne (measurement.getIsDisplayOk () == 1, getResources ().getDrawable (R.drawable.ic_ok_active)));

                recordRow.add (addPDFCell (getComment (measurement.getComment ()), 0, 0));

                String medicationData = "";
                for (Medication medication : mMoreDataHelper.getMedication (measurement.getECGMeasurementID (), Enumeration.DeviceClassesName.ECGClass.getValue ())) {
                    medicationData += (medication.getMedicationName () + ":" + medication.getDoseValue () + ",");
                }
                if (!medicationData.equals ("")) {
                    medicationData = medicationData.substring (0, medicationData.length () - 1);
                }


                recordRow.add (addPDFCell (medicationData, 0, 0));

                rows[rowCount] = new PDFDocument.PDFTableRow (recordRow.toArray (new PDFDocument.PDFTableColumn[0]));
                rowCount++;
            }

            // The marker margin and image-ratio settings apply only to this table and are reset
            // afterwards, because other sections may follow in any order of the set.
            document.setMarginCellForMarker (4);
            document.setNeedImageRatio (true);
            document.createTable (columnsWidth, rows);
            document.setNeedImageRatio (false);
            document.setMarginCellForMarker (0);
        }
    }

    /**
     * Keeps the ECG measurements whose measurement date lies within the date fields, both days
     * included. Returns an empty list when the fields cannot be parsed.
     */
    private ArrayList<ECGMeasurements> filterECGByRange(ArrayList<ECGMeasurements> list) {
        if (list == null) {
            return null;
        }
        ArrayList<ECGMeasurements> result = new ArrayList<>();
        try {
            SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            Date from = format.parse(etStartDate.getText().toString());
            Date to = format.parse(etEndDate.getText().toString());
            for (ECGMeasurements ecg : list) {
                try {
                    // A measurement whose date cannot be parsed is logged and left out; the rest
                    // are still checked.
                    Date day = Constants.DATE_FORMAT_YYYYMMDD.parse(ecg.getMeasurementDate());
                    if (!day.before(from) && !day.after(to)) {
                        result.add(ecg);
                    }
                } catch (ParseException e) {
                    App.error(TAG, "unable to parse date", e);
                    log.error(TAG + " --> unable to parse date - ", e);
                }
            }
        } catch (ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
        return result;
    }

    /**
     * Builds the PDF report: a new document, the user block, one section per key in
     * DeviceClassName, then finishing the pages, recording the URI and opening the mail chooser.
     */
    private void createPDF() {

        // Must run first: it creates pdfDocument, which addPDFCell and every section writer read.
        createPDFDocument ();
        addUserDetailsNew (pdfDocument);

        HashSet<String> uniqueDeviceClassNames = new HashSet<> ();
        uniqueDeviceClassNames.addAll (DeviceClassName);
        DeviceClassName.clear ();
        DeviceClassName.addAll (uniqueDeviceClassNames);
        Iterator itr = DeviceClassName.iterator ();
        // Same single pass as in createCSV, so sections appear in the set's iteration order.
        for (int i = 0; i < DeviceClassName.size (); i++) {
            if (itr.hasNext ()) {
                String devicename = itr.next ().toString ();
                if ("BloodPressure".equalsIgnoreCase (devicename)) {
                    // Blood pressure adds the detail table and then the whole-day, morning and
                    // evening summaries, with the same bounds and time filters as the CSV.
                    addBloodPressureDetailsNew (pdfDocument);

                    String startDate = etStartDate.getText ().toString ();
                    String endDate = etEndDate.getText ().toString ();

                    simpleDateFormat = new SimpleDateFormat (Constants.DATE_FORMAT, Locale.getDefault ());
                    try {
                        startdate = simpleDateFormat.parse (startDate);
                        enddate = simpleDateFormat.parse (endDate);

                        SimpleDateFormat timeFormatter = getTimeFormatWithMeridian ();

                        // calStart and calEnd are set here because
                        // addWholeDayBloodPressureDetailsNew reads the fields directly.
                        calStart = App.getCalendar ();
                        calStart.setTime (startdate);
                        calStart = App.clearTime (calStart);

                        calEnd = App.getCalendar ();
                        calEnd.setTime (enddate);
                        calEnd = App.setEndOfDayTime (calEnd);

                        String WholeDay_str = getResources ().getString (R.string.Common_lbl_WholeDay);
                        WholeDay_str += " " + String.format ("%s - %s", timeFormatter.format (calStart.getTime ()), timeFormatter.format (calEnd.getTime ()));
                        addWholeDayBloodPressureDetailsNew (blutDruckDataHelper, pdfDocument, WholeDay_str, "");

                        // Only the hours change, so the morning bounds run from hour 5 of the
                        // first day to hour 8 of the last, with each day filtered to
                        // 05:00:00–08:59:59.
                        calStart.set (Calendar.HOUR_OF_DAY, 5);
                        calEnd.set (Calendar.HOUR_OF_DAY, 8);
                        String Morning_str = getResources ().getString (R.string.Common_lbl_Morning);
                        Morning_str += " " + String.format ("%s - %s", timeFormatter.format (calStart.getTime ()), timeFormatter.format (calEnd.getTime ()));
                        String MorningQueryParam = " and (strftime('%H:%M:%S',MeasurementTime) >= '05:00:00' and strftime('%H:%M:%S',MeasurementTime) <= '08:59:59') ";
                        addWholeDayBloodPressureDetailsNew (blutDruckDataHelper, pdfDocument, Morning_str, MorningQueryParam);


                        // Evening bounds run from hour 18 to hour 19, with each day filtered to
                        // 18:00:00–19:59:59.
                        calStart.set (Calendar.HOUR_OF_DAY, 18);
                        calEnd.set (Calendar.HOUR_OF_DAY, 19);
                        String Evening_str = getResources ().getString (R.string.Common_lbl_Evening);
                        Evening_str += " " + String.format ("%s - %s", timeFormatter.format (calStart.getTime ()), timeFormatter.format (calEnd.getTime ()));
                        String EveningQueryParam = " and (strftime('%H:%M:%S',MeasurementTime) >= '18:00:00' and strftime('%H:%M:%S',MeasurementTime) <= '19:59:59') ";
                        addWholeDayBloodPressureDetailsNew (blutDruckDataHelper, pdfDocument, Evening_str, EveningQueryParam);

                    } catch (Exception e) {
                        // Failures here go only to App.error; the detail table stays in the
                        // document.
                        App.error ("Date Not Parsable", e);
                    }

                } else if ("Scale".equalsIgnoreCase (devicename)) {
                    addScaleDetailsNew (pdfDocument);

                } else if ("Activity".equalsIgnoreCase (devicename)) {
                    addActivitySensorDetailsNew (pdfDocument);

                } else if ("Sleep".equalsIgnoreCase (devicename)) {
                    addSleepMasterDetailsNew (pdfDocument);

                } else if ("PulseOxi".equalsIgnoreCase (devicename)) {
                    addPoMeasurementDetailsNew (pdfDocument);

                } else if ("Glucose".equalsIgnoreCase (devicename)) {
                    addBloodGlucoseDetailsNew (pdfDocument);

                } else if ("PulseArea".equalsIgnoreCase (devicename)) {
                    addPulseAreaDetailsNew (pdfDocument);

                } else if ("Temperature".equalsIgnoreCase (devicename)) {
                    addTemperatureDetailsNew (pdfDocument);
                } else if ("Water".equalsIgnoreCase (devicename)) {
                    addWaterDetailsNew (pdfDocument);
                } else if ("ECG".equalsIgnoreCase (devicename)) {
                    addECGDetailsNew (pdfDocument);
                }
            }
        }
        try {
            // Failures here are only printed, and the file is still attached below.
            pdfDocument.finishAllPageWork ();
        } catch (Exception e) {
            e.printStackTrace ();
        }
        emailFileUris.add (App.getUri (activity, pdfDocument.getPdfFile ()));
        sendEmail (pdfDocument.getPdfFile ());
    }

    /**
     * Opens a mail chooser with a localised subject and body and the given file attached.
     */
    private void sendEmail(File pdfFile) {
        Intent email = new Intent (Intent.ACTION_SEND);
        // This MIME type limits the chooser to apps that handle mail messages.
        email.setType ("message/rfc822");
        // When both names are null the subject template is used as it is, or, for guest users,
        // with "Guest" replacing "[FirstName] [LastName]".
        if (Constants.FIRST_NAME == null && Constants.LAST_NAME == null) {
            String exportEmailSubject = getResources ().getString (R.string.Export_lbl_Subject);

            if (Constants.IS_GUEST) {
                String FirstName = "Guest";
                String subject = exportEmailSubject.replace ("[FirstName] [LastName]", FirstName);
                email.putExtra (android.content.Intent.EXTRA_SUBJECT, subject);
            } else {
                email.putExtra (android.content.Intent.EXTRA_SUBJECT, getResources ().getString (R.string.Export_lbl_Subject));
            }
        } else {
            String exportEmailSubject = getResources ().getString (R.string.Export_lbl_Subject);
            String sub;
            // When both names are empty, a guest again becomes "Guest". Otherwise each placeholder
            // is replaced by its name, or by "" when that name is null.
            if (TextUtils.isEmpty (Constants.FIRST_NAME) && TextUtils.isEmpty (Constants.LAST_NAME) && Constants.IS_GUEST) {
                String FirstName = "Guest";
                sub = exportEmailSubject.replace ("[FirstName] [LastName]", FirstName);
                email.putExtra (android.content.Intent.EXTRA_SUBJECT, sub);
            } else {
                sub = exportEmailSubject.replace ("[FirstName]", Constants.FIRST_NAME != null ? Constants.FIRST_NAME : "").replace ("[LastName]", Constants.LAST_NAME != null ? Constants.LAST_NAME : "");
            }
            email.putExtra (android.content.Intent.EXTRA_SUBJECT, sub);
        }
        email.putExtra (android.content.Intent.EXTRA_TEXT, getResources ().getString (R.string.Export_MailBody_Message));

        // Only the given file is attached, as an EXTRA_STREAM URI.
        email.putExtra (android.content.Intent.EXTRA_STREAM, App.getUri (activity, pdfFile));
        log.info (TAG + " sendEmail " + pdfFile.getName ());
        // Started through the activity with this fragment and request code 1045.
        activity.startActivityForResult (SettingExportFragment.this, Intent.createChooser (email, "Email:"), 1045);
    }

    /**
     * With queryType 1 the value is parsed as a day and returned in the display pattern. With any
     * other type it is parsed as a timestamp and returned as "HH:mm" when TIME_FORMAT starts with
     * "24", else "hh:mm a", so 14:05 gives "14:05" or "02:05 PM". A value that does not parse
     * comes back unchanged. This also overwrites measureDate and simpleDateFormat.
     */
    private String getDateTime(String date, int queryType) {
        if (queryType == 1) {
            try {
                measureDate = Constants.DATE_FORMAT_YYYYMMDD.parse (date);
                simpleDateFormat = new SimpleDateFormat (Constants.DATE_FORMAT, Locale.getDefault ());
                date = simpleDateFormat.format (measureDate);
            } catch (ParseException e) {
                App.error (TAG, "getDateTime()", e);
                log.error ("getDateTime() - ", e);
            }
        } else {
            try {
                measureDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse (date);
                simpleDateFormat = new SimpleDateFormat (Constants.TIME_FORMAT.startsWith ("24") ? "HH:mm" : "hh:mm a", Locale.getDefault ());
                date = simpleDateFormat.format (measureDate);
            } catch (ParseException e) {
                App.error (TAG, "getDateTime()", e);
                log.error ("getDateTime() - ", e);
            }
        }
        return date;
    }

    private String getComment(String comment) {
        // Null and empty comments both become an empty cell.
        if (TextUtils.isEmpty (comment))
            return "";
        return comment;
    }

    /**
     * The PDF target, with the same scheme as the CSV: a fixed name in the external cache
     * directory, deleted and recreated so it starts empty.
     */
    private File generateFile() {
        String baseFolder = getActivity ().getExternalCacheDir ().getAbsolutePath ();
        File reportPDFFile = new File (new File (baseFolder), "HealthManagerApp_DataExport.pdf");
        reportPDFFile.getParentFile ().mkdirs ();
        if (reportPDFFile.exists ()) {
            reportPDFFile.delete ();
        }
        try {
            reportPDFFile.createNewFile ();
        } catch (IOException e) {
            App.error (TAG, "generateFile()", e);
            log.error ("generateFile() - ", e);
        }

        App.info (TAG, "PDF Path: " + reportPDFFile.getAbsolutePath ());
        return reportPDFFile;
    }

    private void setcheckUnCheckedOxi() {
        // A CheckBox toggles itself before its click listener runs, so isChecked here is the state
        // the user just chose. A ticked box turns grey and adds its key; a cleared box gets the
        // normal colour and loses its key.
        checkUnCheckedOxi.setChecked (checkUnCheckedOxi.isChecked ());
        if (checkUnCheckedOxi.isChecked ()) {
            checkUnCheckedOxi.setTextColor (getResources ().getColor (R.color.label_not_clickable_grey444));
            DeviceClassName.add ("PulseOxi");
        } else {
            checkUnCheckedOxi.setTextColor (getResources ().getColor (R.color.body_settings_font));
            DeviceClassName.remove ("PulseOxi");
        }
    }

    /**
     * Same scheme for blood pressure, with key "BloodPressure".
     */
    private void setcheckUnCheckedBloodPressure() {
        checkUnCheckedBloodPressure.setChecked (checkUnCheckedBloodPressure.isChecked ());
        if (checkUnCheckedBloodPressure.isChecked ()) {
            checkUnCheckedBloodPressure.setTextColor (getResources ().getColor (R.color.label_not_clickable_grey444));
            DeviceClassName.add ("BloodPressure");
        } else {
            checkUnCheckedBloodPressure.setTextColor (getResources ().getColor (R.color.body_settings_font));
            DeviceClassName.remove ("BloodPressure");
        }
    }

    /**
     * Same scheme for glucose, with key "Glucose".
     */
    private void setcheckUnCheckedGlucose() {
        checkUnCheckedGlucose.setChecked (checkUnCheckedGlucose.isChecked ());
        if (checkUnCheckedGlucose.isChecked ()) {
            checkUnCheckedGlucose.setTextColor (getResources ().getColor (R.color.label_not_clickable_grey444));
            DeviceClassName.add ("Glucose");
        } else {
            checkUnCheckedGlucose.setTextColor (getResources ().getColor (R.color.body_settings_font));
            DeviceClassName.remove ("Glucose");
        }
    }

    /**
     * Same scheme for water, with key "Water".
     */
    private void setcheckUnCheckedWater() {
        checkUnCheckedWater.setChecked (checkUnCheckedWater.isChecked ());
        if (checkUnCheckedWater.isChecked ()) {
            checkUnCheckedWater.setTextColor (getResources ().getColor (R.color.label_not_clickable_grey444));
            DeviceClassName.add ("Water");
        } else {
            checkUnCheckedWater.setTextColor (getResources ().getColor (R.color.body_settings_font));
            DeviceClassName.remove ("Water");
        }
    }

    /**
     * Same scheme for ECG, with key "ECG".
     */
    private void setCheckUnCheckedEcg() {

        checkUnCheckedEcg.setChecked(checkUnCheckedEcg.isChecked());

        if (checkUnCheckedEcg.isChecked()) {
            checkUnCheckedEcg.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444));
            DeviceClassName.add("ECG");
        } else {
            checkUnCheckedEcg.setTextColor(getResources().getColor(R.color.body_settings_font));
            DeviceClassName.remove("ECG");
        }

    }

    /**
     * Same scheme for temperature, with key "Temperature".
     */
    private void setCheckUnCheckedTemperature() {
        checkUnCheckedTemp.setChecked(checkUnCheckedTemp.isChecked());

        if (checkUnCheckedTemp.isChecked()) {
            checkUnCheckedTemp.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444));
            DeviceClassName.add("Temperature");
        } else {
            checkUnCheckedTemp.setTextColor(getResources().getColor(R.color.body_settings_font));
            DeviceClassName.remove("Temperature");
        }
    }

    /**
     * Same scheme for pulse, with key "PulseArea".
     */
    private void setCheckUnCheckedPulseArea() {

        checkUnCheckedPulseArea.setChecked(checkUnCheckedPulseArea.isChecked());

        if (checkUnCheckedPulseArea.isChecked()) {
            checkUnCheckedPulseArea.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444));
            DeviceClassName.add("PulseArea");
        } else {
            checkUnCheckedPulseArea.setTextColor(getResources().getColor(R.color.body_settings_font));
            DeviceClassName.remove("PulseArea");
        }

    }

    /**
     * Same scheme for activity, with key "Activity".
     */
    private void setcheckUnCheckedActivity() {
        checkUnCheckedActivity.setChecked(checkUnCheckedActivity.isChecked());

        if (checkUnCheckedActivity.isChecked()) {
            checkUnCheckedActivity.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444));
            DeviceClassName.add("Activity");
        } else {
            checkUnCheckedActivity.setTextColor(getResources().getColor(R.color.body_settings_font));
            DeviceClassName.remove("Activity");
        }
    }

    /**
     * Same scheme for sleep, with key "Sleep".
     */
    private void setcheckUnCheckedSleep() {
        checkUnCheckedSleep.setChecked(checkUnCheckedSleep.isChecked());

        if (checkUnCheckedSleep.isChecked()) {
            checkUnCheckedSleep.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444));
            DeviceClassName.add("Sleep");
        } else {
            checkUnCheckedSleep.setTextColor(getResources().getColor(R.color.body_settings_font));
            DeviceClassName.remove("Sleep");
        }

    }

    /**
     * The weight box maps to key "Scale", which selects the weight section.
     */
    private void setcheckUnCheckedWeight() {

        checkUnCheckedWeight.setChecked(checkUnCheckedWeight.isChecked());

        if (checkUnCheckedWeight.isChecked()) {
            checkUnCheckedWeight.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444));
            DeviceClassName.add("Scale");
        } else {
            checkUnCheckedWeight.setTextColor(getResources().getColor(R.color.body_settings_font));
            DeviceClassName.remove("Scale");
        }

    }

    //////Export DateTime Start

    public void dateEnd(final HMEditText etEndDate, String strCurrent) {
        // A picked end day is accepted only when it is not before calStartDate. On acceptance
        // setDateOnView writes the field, which fires the date watcher and a recount; otherwise a
        // toast appears and the field keeps its text.
        calEndDate = showDatePicker(etEndDate, sdfDateDisplay, strCurrent, new OnDateSetListener() {
            @Override
            public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
                {
                    // When either calendar is null, the day is accepted without any check.
                    if (calStartDate != null && calEndDate != null) {
                        calStartEndCheck.set(Calendar.YEAR, year);
                        calStartEndCheck.set(Calendar.MONTH, monthOfYear);
                        calStartEndCheck.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // Only the year, month and day of calStartEndCheck are set, so it keeps
                        // its own time of day; the comparison is in milliseconds.
                        long StartEndDate = calStartEndCheck.getTimeInMillis();
                        long StartDate = calStartDate.getTimeInMillis();
                        if (StartDate <= StartEndDate) {
                            calEndDate.set(Calendar.YEAR, year);
                            calEndDate.set(Calendar.MONTH, monthOfYear);
                            calEndDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            setDateOnView(calEndDate, sdfDateDisplay, etEndDate, year, monthOfYear, dayOfMonth);
                        } else {
                            App.showToast(activity, "End date must be greater than Start date...");
                        }
                    } else {
                        setDateOnView(calEndDate, sdfDateDisplay, etEndDate, year, monthOfYear, dayOfMonth);
                    }
                }
            }
        });

    }

    public void dateStart(final HMEditText etStartDate, String strCurrent) {
        // Mirror of dateEnd: a start day is accepted only when it is not after calEndDate, and a
        // rejected day shows the same toast.
        calStartDate = showDatePicker(etStartDate, sdfDateDisplay, strCurrent, new OnDateSetListener() {
            @Override
            public void onDateSet(int year, int monthOfYear, int dayOfMonth) {

                {
                    if (calStartDate != null && calEndDate != null) {
                        calStartEndCheck.set(Calendar.YEAR, year);
                        calStartEndCheck.set(Calendar.MONTH, monthOfYear);
                        calStartEndCheck.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        long StartEndDate = calStartEndCheck.getTimeInMillis();
                        // Despite its name, StartDate holds the end calendar's time here.
                        long StartDate = calEndDate.getTimeInMillis();
                        if (StartEndDate <= StartDate) {
                            calStartDate.set(Calendar.YEAR, year);
                            calStartDate.set(Calendar.MONTH, monthOfYear);
                            calStartDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            setDateOnView(calStartDate, sdfDateDisplay, etStartDate, year, monthOfYear, dayOfMonth);
                        } else {
                            App.showToast(activity, "End date must be greater than Start date...");
                        }
                    } else {
                        setDateOnView(calStartDate, sdfDateDisplay, etStartDate, year, monthOfYear, dayOfMonth);
                    }
                }
            }
        });
    }

    //////Export DateTime End

    /////////// Export Btn Start
    private void handleFooterButton() {

    }

    /**
     * Runs the export off the UI thread behind a blocking progress dialog.
     */
    private class ExportTask extends HMAsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            try {
                // An existing dialog is reused. It cannot be cancelled, so the user waits until
                // the export finishes.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                }

                progressDialog.setMessage(getResources().getString(R.string.Common_lbl_DialogPleaseWait));
                progressDialog.setCancelable(false);
                show(TAG, progressDialog);
            } catch (Exception e) {
                App.error("ExportTask", e);
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            // The format checks are independent, so both would run if both buttons were checked.
            if (formatPDF.isChecked()) {
                // Builds the PDF and opens the mail chooser with it.
                createPDF();
            }
            if (formatCSV.isChecked()) {
                // Builds the CSV and opens the mail chooser with it.
                createCSV();
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog stays up while the output is created.
            if (progressDialog.isShowing()) dismiss(TAG, progressDialog);

        }

    }

    /////////// Export Btn End
}
