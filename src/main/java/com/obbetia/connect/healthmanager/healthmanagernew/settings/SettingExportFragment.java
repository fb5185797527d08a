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
import com.obbetia.connect.healthmanager.healthmanagernew.global.Utilities;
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

/**
 * Settings screen that builds a PDF or CSV report and sends it by e-mail. Each category checkbox
 * is pre-set from whether that category has data in the chosen date range.
 */
public class SettingExportFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    private final Logger log = LoggerFactory.getLogger(SettingExportFragment.class);
    public static final String TAG = SettingExportFragment.class.getSimpleName();
    /**
     * Static field, overwritten by each instance when initVariables runs.
     */
    public static Context contextPage;
    private Date enddate, startdate;
    private DecimalFormat decimalFormat;
    private HMButton btnSendEmail;
    private HMEditText etStartDate, etEndDate;
    private Calendar calStartDate, calEndDate;
    private Calendar calStart, calEnd;
    private RadioButton formatPDF, formatCSV;
    private HMCheckBox checkUnCheckedOxi, checkUnCheckedSleep, checkUnCheckedWeight, checkUnCheckedActivity;
    private HMCheckBox checkUnCheckedGlucose, checkUnCheckedWater, checkUnCheckedTemp, checkUnCheckedEcg;
    private HMCheckBox checkUnCheckedPulseArea, checkUnCheckedBloodPressure;
    private ActivitySensorDataHelper mActivitySensorDataHelper;
    private SleepDataHelper mSleepDataHelper;
    private BlutDruckDataHelper blutDruckDataHelper;
    private SimpleDateFormat simpleDateFormat, dateFormatForGlucose;
    private GewichtDataHelper gewichtDataHelper;
    private GlucoseDataHelper glucoseDataHelper;
    private MoreDataHelper mMoreDataHelper;
    private HashSet<String> DeviceClassName;
    private Date measureDate;
    private Bitmap bitmap;
    private byte[] bitmapByteData;
    private ByteArrayOutputStream stream;
    private PDFDocument pdfDocument;
    private MedicationDataHelper medicationDataHelper;
    private String deviceStatusTrue, deviceStatusFalse;
    private DashboardActivity activity;
    private HMBaseViewBindingActivity hmBaseViewBindingActivity;
    private ArrayList<Uri> emailFileUris;
    private PulseDataHelper pulseDataHelper;
    private PulseAreaDataHelper pulseAreaDataHelper;
    /**
     * Static, so the font paths chosen in postInitViews for the current language are visible
     * outside this fragment. FONT_BOLD_NEW stays null until postInitViews runs.
     */
    public static String FONT_NORMAL, FONT_BOLD;
    public static String FONT_NORMAL_NEW = "", FONT_BOLD_NEW;
    private ECGDataHelper ecgDataHelper;
    private WaterDataHelper waterDataHelper;
    private Calendar calStartEndCheck;
    private ExportTask exportTask;
    private CircleImageView imgViewUserProfPic;
    private HMTextView tvUserInitials, tvUserName;

    /**
     * The activity and tab name go straight into fields rather than arguments. The no-argument
     * getInstance() leaves both unset.
     */
    public static SettingExportFragment getInstance(HMBaseViewBindingActivity hmBaseViewBindingActivity, String frgTabName) {
        SettingExportFragment settingExportFragment = new SettingExportFragment();
        settingExportFragment.hmBaseViewBindingActivity = hmBaseViewBindingActivity;
        settingExportFragment.frgTabName = frgTabName;
        return settingExportFragment;
    }

    public static SettingExportFragment getInstance() {
        return new SettingExportFragment();
    }

    /**
     * Any edit to either date field re-runs every count query, so checkbox choices the user made
     * by hand are replaced by the data-based defaults.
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
        return inflater.inflate(R.layout.frg_create_report, container, false);
    }

    @Override
    public void initVariables() {
        // The cast requires the host to be a DashboardActivity; the data helpers and toolbar
        // access below depend on it.
        activity = (DashboardActivity) getActivity();
        calStartDate = App.getCalendar(true);
        calEndDate = App.getCalendar(true);
        calStartEndCheck = App.getCalendar(true);
        mMoreDataHelper = new MoreDataHelper();
        contextPage = getContext();
        bitmap = null;
        measureDate = new Date();
        startdate = new Date();
        enddate = new Date();
        stream = null;
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        dateFormatForGlucose = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        bitmapByteData = null;
        DeviceClassName = new HashSet<String>();
        mActivitySensorDataHelper = new ActivitySensorDataHelper(activity);
        waterDataHelper = new WaterDataHelper(activity);
        mSleepDataHelper = new SleepDataHelper(activity);
        blutDruckDataHelper = new BlutDruckDataHelper(activity);
        gewichtDataHelper = new GewichtDataHelper(activity);
        glucoseDataHelper = new GlucoseDataHelper(activity);
        ecgDataHelper = new ECGDataHelper(activity);
        emailFileUris = new ArrayList<>();
        deviceStatusTrue = "0";
        deviceStatusFalse = "1";
        pulseDataHelper = new PulseDataHelper(activity);
        pulseAreaDataHelper = new PulseAreaDataHelper(activity);
        medicationDataHelper = new MedicationDataHelper(activity);
        // Always one decimal place; e.g. 72.46 is formatted as "72.5".
        decimalFormat = new DecimalFormat("0.0");
    }

    @Override
    public void postInitViews() {
        etStartDate.requestFocus();
        etEndDate.requestFocus();
        // Fills the date fields, then queries the counts explicitly so the checkboxes match the
        // initial range even if no text change is reported.
        setStartEndDate();
        // PDF is the default format; the two radio buttons are kept mutually exclusive by hand in
        // onClick.
        formatPDF.setChecked(true);
        formatCSV.setChecked(false);
        setInitialChecked();

        // Simplified and Hong Kong Chinese get the CJK Noto fonts; every other language gets
        // FreeSans. Each font is kept both as an asset-resolved path and as a raw asset-relative
        // path.
        if (!Constants.LANGUAGE.equalsIgnoreCase("zh-CN") && !Constants.LANGUAGE.equalsIgnoreCase("zh-HK")) {
            FONT_NORMAL = CustomFontUtils.getTypefacePathAssets("FreeSans");
            FONT_BOLD = CustomFontUtils.getTypefacePathAssets("FreeSansBold");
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
        etStartDate.addTextChangedListener(textWatcher);
        etEndDate.addTextChangedListener(textWatcher);
        activity.ivToolbarBack.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // The photo view is shown whenever image data exists. If decoding returns null, the
        // initials stay hidden and the view keeps whatever bitmap it already held.
        if (activity.currentUserDetail != null && activity.currentUserDetail.getImageData() != null) {
            tvUserInitials.setVisibility(View.GONE);
            imgViewUserProfPic.setVisibility(View.VISIBLE);
            Bitmap userImageBitmap = Utilities.StringToBitMap(activity.currentUserDetail.getImageData());
            if (userImageBitmap != null) {
                imgViewUserProfPic.setImageBitmap(userImageBitmap);
            }
        } else {
            tvUserInitials.setVisibility(View.VISIBLE);
            imgViewUserProfPic.setVisibility(View.GONE);
            if (Constants.INITIALS != null) {
                tvUserInitials.setText(Constants.INITIALS.toUpperCase());
            }
        }

        // The name is set only when both parts are present; otherwise the view keeps its layout
        // text.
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
        activity.showBackButton(R.drawable.icon_toolbar_backarrow);
        imgViewUserProfPic = (CircleImageView) frgView.findViewById(R.id.imgViewUserProfPic);
        tvUserInitials = (HMTextView) frgView.findViewById(R.id.tvUserInitials);
        tvUserName = (HMTextView) frgView.findViewById(R.id.tvUserName);
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSoftKeyboard();
        // Only these helpers are recreated when null. The other helpers are created once in
        // initVariables.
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
        switch (v.getId()) {
            case R.id.checkUnCheckedWeight:
                setcheckUnCheckedWeight();
                // Called after every checkbox toggle so the send button reflects the new
                // selection.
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
                formatCSV.setChecked(true);
                formatPDF.setChecked(false);
                break;
            case R.id.formatPDF:
                formatPDF.setChecked(true);
                formatCSV.setChecked(false);
                break;
            case R.id.ivToolbarBack:
                // The toolbar back arrow belongs to the activity, so it goes back only while this
                // fragment or CommonBaseFragmentTwoTab is the current one.
                if (activity.isCurrentFragment(CommonBaseFragmentTwoTab.TAG) || activity.isCurrentFragment(TAG))
                    activity.onBackPressed();
                break;
            case R.id.btnSendEmail:
                if (haveInternet()) {
                    // A click while an export is running is ignored with no message. A new task
                    // starts only when none exists or the last one has finished.
                    if (exportTask == null || !exportTask.isRunning) {
                        // Cleared first so attachments from an earlier export are not sent again.
                        emailFileUris.clear();
                        try {
                            // The finished task is released before its field is overwritten by the
                            // new one.
                            destroyAsync(new HMAsyncTask[]{exportTask});
                            exportTask = new ExportTask();
                            exportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } catch (Exception e) {
                            App.error(TAG, "ExportTask : " + e.getMessage());
                            log.error(TAG + "ExportTask : " + e.getMessage());
                        }
                    }
                } else {
                    // Without a connection nothing is exported; the user is only shown a warning
                    // dialog.
                    String message = getResources().getString(R.string.Export_dialog_WarningNoInternet);
                    String ok = getResources().getString(R.string.Common_btn_Ok);
                    String title = getResources().getString(R.string.Export_Alert_Header);
                    App.showDialogNotification(activity, title, message, ok);
                }
                break;
        }
    }

    /**
     * Both fields are read as typed and each category is queried separately. Several of these
     * helpers also store the parsed dates in startdate and enddate as a side effect.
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
     * Converts the range from the Constants.DATE_FORMAT display pattern to the
     * Constants.DATE_FORMAT_YYYYMMDD_HHMMSS form the count query takes. If either field fails to
     * parse, the checkbox and DeviceClassName stay as they were.
     */
    private void ecgData(String startTempDate, String endTempDate) {
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        int ecgDataCount = 0;
        try {
            startTempDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(simpleDateFormat.parse(startTempDate));
            endTempDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(simpleDateFormat.parse(endTempDate));
            ecgDataCount = ecgDataHelper.getECGDataCount(startTempDate, endTempDate);
            // A count of zero or below unchecks the box and drops the category. DeviceClassName is
            // a set, so repeated runs never add a name twice.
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

    private void waterData(String startTempDate, String endTempDate) {
        // A fresh formatter with the current default locale replaces the shared field on each
        // call.
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        int waterCount = 0;
        try {
            startdate = simpleDateFormat.parse(startTempDate);
            startTempDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(startdate);
            enddate = simpleDateFormat.parse(endTempDate);
            endTempDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(enddate);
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
     * dateFormatForGlucose uses the same Constants.DATE_FORMAT pattern as simpleDateFormat, so
     * both parse the field text the same way.
     */
    private void pulseAreData(String startTempDate, String endTempDate) {
        int pulseAreaCount = 0;
        try {
            startdate = dateFormatForGlucose.parse(startTempDate);
            startTempDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(startdate);
            enddate = dateFormatForGlucose.parse(endTempDate);
            endTempDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(enddate);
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
     * Shortens s to its first n characters plus "..." when it is longer than n, so the result can
     * be n + 3 long; e.g. truncate("Blood pressure", 5) gives "Blood...". A null s throws, and so
     * does a negative n with a non-empty s.
     */
    public static String truncate(String s, int n) {
        if (s.length() > n) {
            s = s.substring(0, n) + "...";
        }
        return s;
    }
}
