/*
 * Abstract base for the app's view-binding fragments. It combines view setup, input pickers, sync
 * upload, logout and device-removal flows, all of which depend on the static Constants state.
 * onViewCreated builds the locale date, time and number formatters and opens the connection
 * preferences. It then runs the HMViewBindingInterface hooks initViews, postInitViews,
 * addListeners and loadData in that order, so subclass code can rely on those fields being ready.
 * The picker helpers read an HMEditText's current text, show a dialog and write the chosen value
 * back in the field's display format. onResume and callSyncUploadRequest gate a single
 * SynchronizationUploadTask, whose result may end in logout through updateActiveUser or in account
 * deletion through checkActivityDevicesAdded; every dialog is shown and dismissed through the host
 * activity, which must be an HMBaseViewBindingActivity.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.global.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ListViewCompat;
import androidx.fragment.app.Fragment;

import com.solviria.sdk.oem.Watch_SDK;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.controls.DatePickerFragment;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.TimePickerFragment;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.PostCreateNewUserDetails;
import com.obbetia.connect.healthmanager.core.json.PostUpdateRegistrationDetails;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.json.WaterDeviceSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.webservices.CallRestAPIService;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.dialogfragment.SearchingForScaleDialog;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.global.Synchronization;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.interfaces.HMViewBindingInterface;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.SplashActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApiForNewScale;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleForActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.CustomFontUtils;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMAsyncTask;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.google.android.material.tabs.TabLayout;
import com.dalnenor.bleapi.AS87Service;
import com.dalnenor.bleapi.AS97Service;
import com.dalnenor.bleapi.AS98ScannerService;
import com.dalnenor.bleapi.BF105ScaleService;
import com.dalnenor.bleapi.BF600ScaleService;
import com.dalnenor.bleapi.BF720ScaleService;
import com.dalnenor.bleapi.BF850ScaleService;
import com.dalnenor.bleapi.BF950ScaleService;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.SRBF1ScaleService;
import com.dalnenor.bleapi.SRBF788ScaleService;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.enums.ScaleCurrentOperation;
import com.dalnenor.bleapi.events.NewScalePostEvent.DisConnectDevice;

import java.net.URLEncoder;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The host activity is cast to HMBaseViewBindingActivity throughout the class. onClick is empty
 * here, so a view that is given this fragment as its click listener does nothing unless a subclass
 * overrides onClick.
 */
public abstract class HMBaseViewBindingFragment extends Fragment implements HMViewBindingInterface, View.OnClickListener{
    /**
     * Static so that the static helpers isDateMeasurementModified and getDaysDifference can log
     * with it. It is also the prefix of the 'from' labels passed to show, dismiss, finishActivity
     * and restartApplication.
     */
    public static final String TAG = "HMBaseViewBindingFragment";
    /**
     * Root view captured in onViewCreated. findViewById searches through it, so calling
     * findViewById before the view exists throws a NullPointerException.
     */
    private View view;
    private final Logger log = LoggerFactory.getLogger(HMBaseViewBindingFragment.class);


    public boolean requireToLoadData;
    /**
     * Set from App.getCalendar when the view is created, and reset to the current clock on every
     * checkDateTime call.
     */
    public Date todayDateTime;
    /**
     * Replaced in setDateFormatSymbolsWithMeridian and again in each setTimeOnView.
     * isMeasurementDateCurrent compares against it, so it holds the day of the last refresh rather
     * than a live "now".
     */
    protected Calendar calToday;
    /**
     * AM/PM marker last read from or written to a time field. setTimeFromDialog parses it and
     * setTimeOnView rebuilds it. In 12-hour mode it has to equal one of getAmPmStrings for the
     * hour adjustment to apply.
     */
    private String meridian;

    /**
     * Locale symbols whose AM/PM strings are replaced by the R.array.time_ampm values. Formatters
     * built by getTimeFormatWithMeridian therefore print and parse the same markers the app
     * displays.
     */
    protected DateFormatSymbols dateFormatSymbols;
    /**
     * Number formatters created in setDecimalFormat during onViewCreated. They stay null until
     * then; initVariables runs after them, so subclasses can use them from that hook onward.
     */
    public DecimalFormat decimalFormatByNF;
    public DecimalFormat decimalFormatForOnePrecision;
    public DecimalFormat decimalFormatForTwoPrecision;
    public DecimalFormat decimalFormatForThreePrecision;
    public DecimalFormat decimalFormat;
    public DecimalFormat decimalFormatWithoutDecimal;
    /**
     * Separator text from the Common_lbl_separator resource, loaded together with the decimal
     * formats.
     */
    public String separator;

    /**
     * Static: built once at class load with the locale and TIME_FORMAT values of that moment (the
     * time format is built again by HMBaseViewBindingActivity.setTimeFormats), and shared by every
     * fragment. SimpleDateFormat is not thread-safe, so use these only from the main thread.
     */
    public static SimpleDateFormat sdfTimeWithoutMeridian = getTimeFormatWithoutMeridian();
    public static SimpleDateFormat sdfDate = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR, Locale.getDefault());
    public static SimpleDateFormat sdfTime24 = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Prints only the AM/PM marker. Because it is static, every fragment's
     * setDateFormatSymbolsWithMeridian swaps its symbols to the resource strings, and that change
     * applies to all fragments at once.
     */
    public static SimpleDateFormat sdfTimeMeridian = new SimpleDateFormat("a", Locale.getDefault());
    /**
     * Full display date pattern; isMeasurementDateCurrent compares its output with field text.
     */
    public static SimpleDateFormat sdfDateDisplay = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());

    public int posInDataListPager;
    public HMBaseViewBindingFragment frgViewTabPager;
    public int removeFrgWithBackPressedCount;

    /**
     * Created lazily by the device-removal methods on first need and reused afterwards.
     */
    private SettingsDataHelper mSettingsDataHelper = null;
    private UserDataHelper userDataHelper = null;
    /**
     * The 'ConnectionPreferences' file, opened in onViewCreated. The clearPreferences methods skip
     * their work while it is null. clearDeviceRelatedConstants writes to it directly, so it needs
     * onViewCreated to have run first.
     */
    private SharedPreferences sharedPreferences = null;
    /**
     * Created lazily by the wearable removal methods; it holds the per-device alarm flags.
     */
    private HMSharedPreferences sharedPreferencesForAlarm = null;
    /**
     * Opened in onViewCreated and recreated on demand by checkNonSupportedDevicesForHmPro.
     */
    private DeviceDataHelper deviceDataHelper = null;
    /**
     * Preferences keyed by Constants.getMoveDataSharedPrefKey for the user id current at view
     * creation. A later change of Constants.USER_ID is not reflected here until the view is
     * created again.
     */
    public HMSharedPreferences moveDataToHmPro = null;
    public String frgTabName;
    /**
     * A single dialog, reused by showProgressDialog and dismissed in onDestroyView. The activity
     * passed on the first showProgressDialog call is the one the dialog stays bound to.
     */
    protected ProgressDialog progressDialog;
    /**
     * Not assigned in this class. showSearchDialog dereferences it without a null check, so it has
     * to be set before that method is called.
     */
    protected SearchingForScaleDialog searchingForScaleDialog;
    /**
     * At most one upload task lives per fragment. startSyncAsync destroys the previous task before
     * creating the next one, and onDestroyView destroys whichever task is current.
     */
    SynchronizationUploadTask synchronizationUploadTask;

    /**
     * Reset to false at the start of each share.
     */
    public boolean isShareStopByPermission;
    /**
     * Scratch formatter reassigned inside setTimeOnView; it carries no meaning between calls.
     */
    private SimpleDateFormat simpleTimeFormat;

    /**
     * AM/PM strings from R.array.time_ampm. As setTimeOnView's conversion shows, index 0 is used
     * for hours 0 to 11 and index 1 for hours 12 to 23.
     */
    private String[] meridianFormat;
    /**
     * Pending share request. isShareViewSuccess sets it and the end of shareWithHeader clears it.
     */
    private ViewForShare shareView;
    /**
     * Header bitmap built on the first share and then reused as is. A later share with a different
     * title or image keeps the first header.
     */
    private Bitmap bitmapShareHeaderView;

    /**
     * Picks the pattern from Constants.TIME_FORMAT at call time; the result always ends with a
     * space and never prints a marker. 14:05 formats as '14:05 ' in 24-hour mode and as '02:05 '
     * otherwise, with the marker kept as the field's suffix.
     */
    public static SimpleDateFormat getTimeFormatWithoutMeridian() {
        return new SimpleDateFormat(Constants.TIME_FORMAT.equals("24-hours") ? "HH:mm " : "hh:mm ", Locale.getDefault());
    }

    /**
     * Direction -1 asks whether the content can still scroll toward its top. A ListView goes
     * through ListViewCompat. A null view counts as scrollable.
     */
    public static boolean canViewScrollUp(View view) {
        if (view == null) {
            return true;
        }
        if (view instanceof ListView) {
            return ListViewCompat.canScrollList((ListView) view, -1);
        }
        return view.canScrollVertically(-1);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Setup order matters. The date symbols, meridian strings and decimal formats are prepared
     * before initVariables and the view hooks. The helpers and preferences are opened before
     * initViews, so subclass code can use all of them.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        // Without a host activity, the activity helper is asked to finish and logs this TAG; the
        // rest of the method still runs afterwards.
        if (getActivity() == null) {
            HMBaseViewBindingActivity.finishActivity(TAG,true);
        }
        setDateFormatSymbolsWithMeridian();
        setDecimalFormat();
        getTimeFormatWithMeridian();
        // The keyboard is hidden against the new view before any subclass initialisation.
        hideSoftKeyboard(view);
        initVariables();

        deviceDataHelper = new DeviceDataHelper(getActivity());
        sharedPreferences = getActivity().getSharedPreferences("ConnectionPreferences",
                Context.MODE_PRIVATE);
        // The key depends on Constants.USER_ID, so this needs the current user to be known when
        // the view is created.
        moveDataToHmPro = new HMSharedPreferences(getActivity(), Constants.getMoveDataSharedPrefKey(
                Constants.USER_ID));

        // Subclass hooks run in this fixed order: find views, adjust them, attach listeners, then
        // load data.
        initViews(view);
        postInitViews();
        addListeners();
        loadData();
    }

    /**
     * Check the status of member passed from fragment
     *
     * @param from   - fragmentName
     * @param member - member
     * @return true : if no member is null, false otherwise
     */
    protected boolean isMemberAlive(final String from, Object... member) {
        // Starts true, so null or empty varargs count as alive.
        boolean flag = true;
        try {
            if (member != null && member.length > 0) {
                for (Object obj : member) {
                    // The first null member decides the result; members after it are not checked.
                    if (obj == null) {
                        flag = false;
                        break;
                    }
                }
            }

            // On failure the fragment backs out through the activity's onBackPressed, or restarts
            // the app when it is detached. The caller still receives false and should stop its
            // work. Example: isMemberAlive("X", adapter, null) logs both members and returns
            // false.
            if (!flag) {
                App.debug(TAG, "Member not alive from:" + from + " - " + Arrays.toString(member));
                log.debug(TAG, "Member not alive from:" + from + " - " + Arrays.toString(member));

                if (getActivity() != null) {
                    getActivity().onBackPressed();
                } else {
                    HMBaseViewBindingActivity.restartApplication(TAG + " _from:" + from);
                }
            }
        } catch (Exception e) {
            // Any exception in the check or in the back navigation restarts the app, and the flag
            // reached so far is returned.
            App.error(TAG, "isMemberAlive from:" + from, e);
            log.error(TAG + "_isMemberAlive from:" + from, e);
            HMBaseViewBindingActivity.restartApplication(TAG + " _from:" + from);
        }
        return flag;
    }

    @Override
    public void onDestroyView() {
        // The upload task and the progress dialog are released before the view goes away, while
        // getActivity still returns the host that dismiss routes through.
        destroyAsync(synchronizationUploadTask);
        try {
            if (progressDialog != null) {
                dismiss(TAG, progressDialog);
            }
        } catch (Exception e) {
            App.error(TAG + " " + e);
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // A null view is passed, which leaves the activity helper to decide what to hide against.
        hideSoftKeyboard(null);
        super.onDetach();
    }

    public boolean canScrollUp() {
        // Default answer: content can scroll up. Subclasses with scrollable content can answer
        // more exactly.
        return true;
    }

    /**
     * Update particular constant flag False.
     *
     * @param flags : Flags params as a varargs
     */
    protected void updateConstantFlagFalse(boolean... flags) {
        // Only the array elements change. A caller that passes its own boolean[] sees every true
        // entry cleared. Values passed one by one are packed into a fresh array by the varargs
        // call, so the caller's variables and fields keep their values.
        if (flags != null) {
            for (int i = 0; i < flags.length; i++) {
                if (flags[i]) {
                    flags[i] = false;
                }
            }
        }
    }

    /**
     * Returns the view with the specified id, or null if there is none.
     *
     * @param id : R.id
     * @return View : View to be found with matched id
     */
    protected <T extends View> T findViewById(int id) {
        // Searches only inside the view captured by onViewCreated, and returns null for an id
        // outside it.
        return view.findViewById(id);
    }

    /**
     * @param textViewDate : TextView
     * @param dateFormat   : SimpleDateFormat
     * @param dateType     : year/month/day
     */
    public void showDatePicker(HMEditText textViewDate, SimpleDateFormat dateFormat, String dateType) {
        // No listener is given, so the default listener writes the chosen date back into
        // textViewDate using dateFormat. Future dates are not allowed.
        showDatePicker(textViewDate, dateFormat, dateType, null, false);
    }

    /**
     * @param textViewDate       : TextView
     * @param dateFormat         : SimpleDateFormat
     * @param dateType           : year/month/day
     * @param isAllowFutureDates :boolean
     */
    public void showDatePicker(HMEditText textViewDate, SimpleDateFormat dateFormat, String dateType, boolean isAllowFutureDates) {
        // Same as the overload above, except that the caller decides whether future dates are
        // allowed.
        showDatePicker(textViewDate, dateFormat, dateType, null, isAllowFutureDates);
    }

    /**
     * @param calendar       : Calendar Instance
     * @param textViewDate   : HMEditText
     * @param dateFormat     : SimpleDateFormat
     * @param dateType       : year/month/day
     * @param onDateSetValue : OnDateSetListener
     * @return calendar : Calender Instance
     */
    public Calendar showDatePicker(Calendar calendar, final HMEditText textViewDate, final SimpleDateFormat dateFormat, String dateType, OnDateSetListener onDateSetValue) {
        // Keeps future dates disabled.
        return showDatePicker(calendar, textViewDate, dateFormat, dateType, onDateSetValue, false);
    }

    /**
     * @param calendar           : Calendar Instance
     * @param textViewDate       : HMEditText
     * @param dateFormat         : SimpleDateFormat
     * @param dateType           : year/month/day
     * @param onDateSetValue     : OnDateSetListener
     * @param isAllowFutureDates :boolean
     * @return calendar : Calender Instance
     */
    public Calendar showDatePicker(final Calendar calendar, final HMEditText textViewDate,
                                   final SimpleDateFormat dateFormat, String dateType,
                                   OnDateSetListener onDateSetValue, boolean isAllowFutureDates) {
        try {
            // The bundle carries the picker's starting year, zero-based Calendar month (March is
            // 2) and day, plus dateType and startDate for DatePickerFragment.
            final Bundle datePickerBundle = new Bundle();
            datePickerBundle.putInt("Year", calendar.get(Calendar.YEAR));
            datePickerBundle.putInt("Month", calendar.get(Calendar.MONTH));
            datePickerBundle.putInt("Day", calendar.get(Calendar.DAY_OF_MONTH));
            datePickerBundle.putString("dateType", dateType);
            // startDate comes from the field's text when a field is given, otherwise from the
            // calendar formatted with dateFormat. With neither, it is left out.
            if (textViewDate != null) {
                datePickerBundle.putString("startDate", textViewDate.getValue());
            } else if (dateFormat != null) {
                datePickerBundle.putString("startDate", dateFormat.format(calendar.getTime()));
            }
            DatePickerFragment datePickerFragment = DatePickerFragment.getInstance(getActivity(), datePickerBundle,
                    R.style.datepicker, onDateSetValue == null ? new OnDateSetListener() {
                        @Override
                        public void onDateSet(int selectedYear, int selectedMonth,
                                              int selectedDay) {
                            setDateOnView(calendar, dateFormat, textViewDate, selectedYear, selectedMonth,
                                    selectedDay);
                        }
                    } : onDateSetValue, new OnDateCancelListener() {

                        // Cancelling leaves both the field and the calendar unchanged.
                        @Override
                        public void onDateCancel() {
                            // Do nothing
                        }
                    }, isAllowFutureDates);
            // Shown through the host's framework FragmentManager under the tag 'datePicker'.
            show(TAG,datePickerFragment,getActivity().getFragmentManager(), "datePicker");
        } catch (Exception ex) {
            App.error(ex);
            // Any failure, such as a null calendar or a missing activity, is logged and reported
            // as null instead of a calendar.
            return null;
        }
        return calendar;
    }

    /**
     * @param textViewDate       : TextView
     * @param dateFormat         : SimpleDateFormat
     * @param dateType           : year/month/day
     * @param onDateSetValue     : onDateSetValue
     * @return calendar : Calender Instance
     */
    public Calendar showDatePicker(HMEditText textViewDate, SimpleDateFormat dateFormat, String dateType, OnDateSetListener onDateSetValue) {
        // Future dates stay disabled.
        return showDatePicker(textViewDate, dateFormat, dateType, onDateSetValue, false);
    }

    /**
     * @param textViewDate       : TextView
     * @param dateFormat         : SimpleDateFormat
     * @param dateType           : year/month/day
     * @param onDateSetValue     : onDateSetValue
     * @param isAllowFutureDates :boolean
     * @return calendar : Calender Instance
     */
    public Calendar showDatePicker(HMEditText textViewDate, SimpleDateFormat dateFormat, String dateType, OnDateSetListener onDateSetValue, boolean isAllowFutureDates) {
        // Starts at the current moment and moves to the field's date when the text parses with
        // dateFormat. On ParseException the picker opens on today.
        final Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dateFormat.parse(textViewDate.getValue()));
        } catch (ParseException ex) {
            App.error(TAG, "showDatePicker", ex);
        }
        return showDatePicker(calendar, textViewDate, dateFormat, dateType, onDateSetValue, isAllowFutureDates);
    }

    /**
     * Sets only year, month and day, keeping the calendar's time of day. selectedMonth is
     * zero-based like Calendar.MONTH, so 0 is January. The field then shows the calendar in
     * dateFormat; any failure is logged and leaves the field unchanged.
     */
    public void setDateOnView(Calendar calendar, SimpleDateFormat dateFormat, HMEditText textViewDate,
                              int selectedYear, int selectedMonth, int selectedDay) {
        try {
            calendar.set(Calendar.YEAR, selectedYear);
            calendar.set(Calendar.MONTH, selectedMonth);
            calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
            textViewDate.setText(dateFormat.format(calendar.getTime()));
        } catch (Exception ex) {
            App.error(ex);
        }
    }

    /**
     * Check whether internet is available in device
     *
     * @return boolean : true/false
     */
    public boolean checkHaveInternet() {
        // False when detached; otherwise Utilities.isInternetTobeUsed decides.
        return getActivity() != null && Utilities.isInternetTobeUsed(getActivity());
    }

    //Auto Sync

    /**
     * @param context : activity Context
     */
    public void callSyncUploadRequest(Context context) {
        // All three gates must pass: no sync already running, no background sync, and the
        // dashboard marked as completed.
        if (!Constants.IS_MANUAL_SYNC_RUNNING && !Constants.BACKGROUND_SYNC && DashboardActivity.isCompleted) {
            // The connection must also match the user's choice: Wi-Fi selected while on Wi-Fi, or
            // mobile data selected while on mobile data. Example: with only mobile data selected,
            // a phone on Wi-Fi starts nothing.
            if ((Constants.isAutomaticSyncWifiSelected && Utilities.haveWifi(getActivity()))
                    || (Constants.isAutomaticSyncMobileDataSelected && Utilities
                    .haveMobileDataConnection(getActivity()))) {
                startSyncAsync(context);
            }
        }
    }

    /**
     * Start Synchronize
     *
     * @param context:component
     */
    private void startSyncAsync(Context context) {
        // Destroying the old task first keeps a single upload per fragment.
        destroyAsync(synchronizationUploadTask);
        synchronizationUploadTask = new SynchronizationUploadTask();
        // Runs on the shared thread pool with an empty Context array. doInBackground uses the
        // fragment's activity rather than these parameters.
        synchronizationUploadTask
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Context[0]);
    }

    /**
     * Inner class to execute synchronization upload
     */
    public class SynchronizationUploadTask extends AsyncTask<Context, Void, Integer> {

        @Override
        protected void onPreExecute() {
            // Set on the main thread before the background work starts, so callSyncUploadRequest
            // refuses to start another sync meanwhile. onCancelled and onPostExecute clear it.
            Constants.IS_MANUAL_SYNC_RUNNING = true;
        }

        @Override
        protected Integer doInBackground(final Context... params) {
            try {
                // Skips all network work when the fragment has been detached.
                if (getActivity() != null && HMBaseViewBindingFragment.this.isAdded()) {
                    Constants.IS_MANUAL_SYNC_RUNNING = true;
                    String status;
                    boolean syncStatus;
                    // GET request carrying the URL-encoded Constants.syncVersion. The response
                    // body is expected to be either an error object or a boolean.
                    status = new CallRestAPIService()
                            .callWebService("https://sync.healthapp.example/BHMCWebAPI/Synchronization/GetCheckSyncVersion?deviceSyncVersion="
                                    + URLEncoder.encode(Constants.syncVersion, "UTF-8"), "GET",
                                    null, null, 10000, false);
                    // Server answered with an error message
                    if (status.contains("\"Message\"")) {
                        return -1;
                    }

                    // Boolean.valueOf yields true only for 'true' in any letter case. Any other
                    // body, such as '1' or a quoted '"true"', becomes false and is reported as
                    // SYNC_VERSION_NOT_MATCHED.
                    syncStatus = Boolean.valueOf(status);
                    // Sync version rejected by the server
                    if (!syncStatus) {
                        return Synchronization.SYNC_VERSION_NOT_MATCHED;
                    }

                    // Only a matching version reaches the upload, and the upload's own result code
                    // is returned unchanged.
                    return new Synchronization(
                            getActivity().getApplicationContext())
                            .uploadSynchronizationRequest();
                }
            } catch (Exception ex) {
                App.error(TAG, "SynchronizationUploadTask", ex);
                return Synchronization.OTHER_ERROR;
            }
            // Reached when the fragment was already detached when the task ran.
            return -1;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Constants.IS_MANUAL_SYNC_RUNNING = false;
        }

        @Override
        protected void onPostExecute(final Integer result) {
            // Only four codes lead to UI: version mismatch, deleted user, invalid user and locked
            // user. Any other code just clears the running flag below.
            if (result == Synchronization.SYNC_VERSION_NOT_MATCHED) {
                showErrors(getResources().getString(R.string.Global_lbl_ServerRequestFailed));
            } else if (result == Synchronization.DELETED_USER) {
                // Profile was deleted on the server
                if (DashboardActivity.timer != null) {
                    // The dashboard sync timer is stopped only when both the timer and its task
                    // exist, and syncStarted is reset at the same time.
                    if (DashboardActivity.timerTask != null) {
                        DashboardActivity.timer.cancel();
                        DashboardActivity.timer.purge();
                        DashboardActivity.timer = null;
                        DashboardActivity.timerTask.cancel();
                        DashboardActivity.syncStarted = false;
                    }
                }
                // Built on the shared Constants.activityContext. The dialog is not cancelable, so
                // the user has to choose between keeping and deleting the profile.
                AlertDialog.Builder builder = new AlertDialog.Builder(Constants.activityContext);
                builder.setTitle(R.string.Common_lbl_AlertHeader);
                builder.setMessage(getResources().getString(R.string.Global_lbl_DeletedPhotoAbout));
                builder.setPositiveButton(R.string.Global_btn_KeepProfile, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Keeping the profile turns the account into a guest user through the host
                        // activity, then reloads the dashboard when the host is a
                        // DashboardActivity.
                        dismiss(TAG, dialog);
                        ((HMBaseViewBindingActivity) getActivity()).makeGuestuser(getActivity(), userDataHelper, TAG + " _SynchronizationUploadTask ");
                        if (getActivity() instanceof DashboardActivity) {
                            ((DashboardActivity) getActivity()).loadDashboard(true);
                        }
                    }
                });
                builder.setNegativeButton(R.string.Global_btn_DeleteProfile, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss(TAG, dialog);
                        // Deleting first offers to remove a paired wearable, and each removal
                        // alert ends in deleteUser. With no wearable paired, the user is deleted
                        // and sent to the welcome screen.
                        checkActivityDevicesAdded(getActivity());

                    }
                });
                builder.setCancelable(false);
                try {
                    show(TAG,builder.create());
                } catch (Exception ex) {
                    App.error(TAG, ex);
                }
            } else if (result == Synchronization.INVALID_USER) {
                // Ask for the current password
                final Dialog dialog = new Dialog(Constants.activityContext);
                // Current-password dialog from dialog_current_password, also built on
                // Constants.activityContext.
                dialog.setContentView(R.layout.dialog_current_password);
                dialog.setTitle(getString(R.string.Common_lbl_AppName));
                final Button buttonSet = (Button) dialog.findViewById(R.id.buttonSet);
                final Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);

                buttonSet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                // Cancel dismisses the dialog and logs the user out through updateActiveUser.
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss(TAG, dialog);
                        updateActiveUser();

                    }
                });
                // Not cancelable, so the back key cannot close it without one of the buttons.
                dialog.setCancelable(false);
                try {
                    show(TAG,dialog);
                } catch (Exception ex) {


                    // Failures while showing the dialog are only logged.
                    try {
                        App.error(TAG, ex);
                    } catch (Exception ex1) {
                        App.error(TAG, ex1);
                    }
                }

            } else if (result == Synchronization.USER_LOKED) {
                // Account is blocked
                AlertDialog.Builder builder = new AlertDialog.Builder(Constants.activityContext);
                builder.setTitle(R.string.Common_lbl_AlertHeader);
                builder.setMessage(getResources().getString(R.string.Global_lbl_AccountBlockDescription));
                // The only button acknowledges the message and logs the user out through
                // updateActiveUser.
                builder.setNeutralButton(R.string.Common_btn_Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss(TAG, dialog);
                        updateActiveUser();
                    }
                });

                builder.setCancelable(false);
                try {
                    show(TAG,builder.create());
                } catch (Exception ex) {
                    App.error(TAG, ex);
                }
            }

            // Runs for every result, so the next sync is allowed to start.
            Constants.IS_MANUAL_SYNC_RUNNING = false;

        }
    }

    /**
     * check given date in future or not
     *
     * @param currentDate : Date
     * @param timeToCheckFromDate  : Date
     * @return boolean
     */
    protected boolean checkDateTime(Date currentDate, Date timeToCheckFromDate) {
        // Returns true when currentDate's calendar day at timeToCheckFromDate's clock time lies
        // after now; the call also refreshes todayDateTime. Example: today's date combined with
        // 23:59:00 returns true at any earlier moment of the day.
        todayDateTime = new Date(System.currentTimeMillis());
        return getTimeInDate(currentDate, timeToCheckFromDate).getTime() > todayDateTime.getTime();

    }

    /**
     * @param currentDate          : Date
     * @param timeToCheckFromDate  : Date
     * @return Date
     */
    public Date getTimeInDate(Date currentDate, Date timeToCheckFromDate) {
        // Builds a date with year, month, day and milliseconds from currentDate, and hour, minute
        // and second from timeToCheckFromDate. Example: day D at 10:00:00 combined with a time of
        // 18:30:15 gives day D at 18:30:15.
        Calendar calOld = Calendar.getInstance();
        calOld.setTime(timeToCheckFromDate);
        Calendar calNew = Calendar.getInstance();
        calNew.setTime(currentDate);
        calNew.set(Calendar.HOUR_OF_DAY, calOld.get(Calendar.HOUR_OF_DAY));
        calNew.set(Calendar.MINUTE, calOld.get(Calendar.MINUTE));
        calNew.set(Calendar.SECOND, calOld.get(Calendar.SECOND));
        return calNew.getTime();
    }

    /**
     * Update last active for existing user
     *
     * @return update1 : number of updated rows
     */
    public long updateActiveUser() {
        // Marks the current user's row as no longer last active, wipes the session state in
        // Constants and restarts from SplashActivity. Returns the number of rows updated, which is
        // 0 when the user row is absent.
        long update1 = 0;
        SQLiteDatabase sq = DatabaseManager.getInstance().openDatabase();
        App.info("UserId", Constants.USER_ID + "");

        Cursor cursorUserLastActive = sq.rawQuery("Select * from User where UserId="
                + Constants.USER_ID, null);

        // The row is updated only when the query finds at least one row for the user.
        if (cursorUserLastActive != null) {
            if (cursorUserLastActive.getCount() != 0) {
                if (cursorUserLastActive.moveToFirst()) {
                    ContentValues userValues = new ContentValues();
                    userValues.put("IsLastActive", false);
                    update1 = sq.update("User", userValues, "UserId=" + Constants.USER_ID, null);
                    App.info("User IsLast Active", "true");
                }
            }
        }
        // The cursor is closed before the DatabaseManager reference, keeping openDatabase and
        // closeDatabase paired.
        cursorUserLastActive.close();
        DatabaseManager.getInstance().closeDatabase();
        // Session reset: identity, body data, the guest and cloud flags, and the device
        // configurations and users listed below go to 0, empty or null. Fields not listed here,
        // such as the scale configurations and the currentUserAsDeviceSettingsFor* objects, keep
        // their values.
        Constants.USER_ID = 0;
        Constants.PASSWORD = "";
        Constants.FIRST_NAME = "";
        Constants.LAST_NAME = "";
        Constants.DOB = "";
        Constants.HeightCM = 0;
        Constants.HeightFeet = 0;
        Constants.HeightInch = 0;

        Constants.IS_CLOUD = false;
        Constants.IS_GUEST = false;

        Constants.Gender = 0;
        Constants.FINAL_IDENTIFIER = "";
        Constants.APP_DEVICE_ID = null;

        Constants.BM75DeviceConfiguration = null;
        Constants.BM85DeviceConfiguration = null;

        Constants.BC85DeviceConfiguration = null;

        Constants.Bm77DeviceConfiguration = null;

        Constants.BC57DeviceConfiguration = null;
        Constants.BM54DeviceConfiguration = null;

        Constants.SRBM788DeviceConfiguration = null;
// for bm57
        Constants.BM57DeviceConfiguration = null;
        Constants.GL50DeviceConfiguration = null;

        Constants.PO60DeviceConfiguration = null;

        Constants.BC54DeviceConfiguration = null;
        Constants.BM93DeviceConfiguration = null;
        Constants.BM96DeviceConfiguration = null;
        Constants.currentBm75User = null;
        Constants.currentBm85User = null;

        Constants.currentBc85User = null;


        Constants.currentBm77User = null;

        Constants.currentBc57User = null;

        Constants.currentBM54User = null;
        Constants.currentBm57User = null;

        Constants.currentBc54User = null;

        Constants.currentSRBM788User = null;

        Constants.currentBM93User = null;
        Constants.currentBM96User = null;
        Constants.BM81DeviceConfiguration = null;
        Constants.currentBm81User = null;

        // The splash screen is started before this activity finishes, so the fragment must still
        // be attached when this runs.
        Intent intent = new Intent(Constants.activityContext, SplashActivity.class);
        startActivity(intent);
        getActivity().finish();
        return update1;
    }

    /**
     * Delete user
     */
    public void deleteUser(String from) {
        // No effect when detached. Otherwise the host deletes the user, with no extra callback.
        if (getActivity() != null) {
            ((HMBaseViewBindingActivity) getActivity()).deleteUser(getActivity(), userDataHelper, null, from + " _deleteUser ");
        }
    }


    //aw85

    /**
     * Check whether AW85 device is added or not and show alert accordingly
     */
    public void showAlertForAW85Removal() {
        // With no AW85 MAC recorded, the user is deleted at once. Otherwise the user first
        // acknowledges that the device will be removed, and the OK button removes it before
        // deleting the user.
        if (Constants.currentUserAsDeviceSettingsForAW85 == null
                || Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() == null
                || Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().equals("")) {
            deleteUser(TAG + " _showAlertForAW85Removal");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.Common_lbl_AlertHeader);
            builder.setMessage(R.string.Global_lbl_AW85DeviceRemoved);
            builder.setCancelable(false)
                    .setNeutralButton(R.string.Common_btn_Ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Device removal runs before deleteUser, so the device record
                                    // and its preferences are reset while the user still exists.
                                    dialog.cancel();
                                    removeAW85Device();
                                    deleteUser(TAG + " ok btn click _showAlertForAW85Removal ");
                                }
                            });
            AlertDialog alert = builder.create();
            try {
                show(TAG,alert);
            } catch (Exception ex) {
                App.error(TAG, ex);
            }
        }
    }

    /**
     * Remove AW85 Device
     */
    private void removeAW85Device() {
        // Order matters. The MAC is blanked on the shared settings object, the added-device flags
        // are recomputed, and the record is saved and read back. Preferences are cleared next, and
        // only then does disconnetDevice check the reloaded MAC.
        if (Constants.currentUserAsDeviceSettingsForAW85 != null) {
            Constants.currentUserAsDeviceSettingsForAW85.setMACAddress("");
            Utilities.checkAddedBluetoothDevices();
            if (mSettingsDataHelper == null)
                mSettingsDataHelper = new SettingsDataHelper(getActivity());
            mSettingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAW85, true);
            // Reloading replaces the shared object with the stored record, which disconnetDevice
            // then inspects.
            Constants.currentUserAsDeviceSettingsForAW85 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AW85.getValue());
            clearPreferences();
            disconnetDevice();
        }

    }

    /**
     * Disconnect Device
     */
    private void disconnetDevice() {
        // Stops the Watch_SDK service only when the stored MAC is exactly empty, which is the
        // state removeAW85Device has just saved. A null or non-empty MAC leaves the service
        // running.
        if (Constants.currentUserAsDeviceSettingsForAW85 != null
                && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null
                && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().equals("")) {
            Intent startServiceIntent = new Intent(getActivity().getApplicationContext(),
                    Watch_SDK.class);
            getActivity().stopService(startServiceIntent);
        }
    }

    /**
     * Clear AW85 Shared-Preferences
     */
    private void clearPreferences() {
        // commit writes synchronously, so the keys are gone before deleteUser runs. putString with
        // null removes the key.
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("LastConnectedDeviceNameAW85", null);
            editor.putString("LastConnectedDeviceMacAW85", null);
            editor.putBoolean("isAW85Added", false);

            editor.commit();
            editor = null;
        }
    }


    //aS95

    /**
     * Check whether AS95 device is added or not and show alert accordingly
     */
    public void showAlertForAS95Removal() {
        // Same flow as the AW85 alert, for the AS95 settings and message.
        if (Constants.currentUserAsDeviceSettingsForAS95 == null
                || Constants.currentUserAsDeviceSettingsForAS95.getMACAddress() == null
                || Constants.currentUserAsDeviceSettingsForAS95.getMACAddress().equals("")) {
            deleteUser(TAG + " _showAlertForAS95Removal");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.Common_lbl_AlertHeader);
            builder.setMessage(R.string.Global_lbl_AW95DeviceRemoved);
            builder.setCancelable(false)
                    .setNeutralButton(R.string.Common_btn_Ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // Removal precedes deleteUser, as in the other removal alerts.
                                    removeAS95Device();
                                    deleteUser(TAG + " Click Ok btn _showAlertForAS95Removal ");

                                }
                            });
            AlertDialog alert = builder.create();
            try {
                show(TAG,alert);
            } catch (Exception ex) {
                App.error(TAG, ex);
            }
        }

    }

    /**
     * Check whether AS98 device is added or not and show alert accordingly
     */
    public void showAlertForAS98Removal() {
        // Same flow for the AS98 settings, with the AS98 disconnect message.
        if (Constants.currentUserAsDeviceSettingsForAS98 == null
                || Constants.currentUserAsDeviceSettingsForAS98.getMACAddress() == null
                || Constants.currentUserAsDeviceSettingsForAS98.getMACAddress().equals("")) {
            deleteUser(TAG + " _showAlertForAS98Removal");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.Common_lbl_AlertHeader);
            builder.setMessage(R.string.AS98Device_dialog_DisconnectDevice);
            builder.setCancelable(false)
                    .setNeutralButton(R.string.Common_btn_Ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    removeAS98Device();
                                    deleteUser(TAG + " Click Ok btn _showAlertForAS98Removal ");
                                }
                            });
            AlertDialog alert = builder.create();
            try {
                show(TAG,alert);
            } catch (Exception ex) {
                App.error(TAG, ex);
            }
        }

    }

    /**
     * Remove AS98 Device
     */
    private void removeAS98Device() {
        // Disconnects through the scanner service before the MAC is blanked, then saves and
        // reloads the settings and clears the AS98 preference keys. Nothing happens when no MAC is
        // stored.
        if (Constants.currentUserAsDeviceSettingsForAS98 != null
                && Constants.currentUserAsDeviceSettingsForAS98.getMACAddress() != null
                && !Constants.currentUserAsDeviceSettingsForAS98.getMACAddress().equals("")) {
            disconnetDeviceAS98();
            Constants.currentUserAsDeviceSettingsForAS98.setMACAddress("");
            Utilities.checkAddedBluetoothDevices();
            if (mSettingsDataHelper == null)
                mSettingsDataHelper = new SettingsDataHelper(getActivity());

            if (sharedPreferencesForAlarm == null) {
                sharedPreferencesForAlarm = new HMSharedPreferences(getActivity());
            }
            // isAS98Alarm is committed true before the save, false after it, true again before the
            // reload and false at the end. It therefore reads true only while the settings are
            // being written or read back.
            sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
            mSettingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS98, true);
            sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
            sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();

            // The shared object is swapped for the reloaded record of the current user.
            Constants.currentUserAsDeviceSettingsForAS98 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS98.getValue());
            sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
            clearPreferencesAS98();
        }
    }

    /**
     * Remove AS95 Device
     */
    private void removeAS95Device() {
        // Same sequence as removeAS98Device, using ScannerService and the AS95 keys.
        if (Constants.currentUserAsDeviceSettingsForAS95 != null
                && Constants.currentUserAsDeviceSettingsForAS95.getMACAddress() != null
                && !Constants.currentUserAsDeviceSettingsForAS95.getMACAddress().equals("")) {
            disconnetDeviceAS95();
            Constants.currentUserAsDeviceSettingsForAS95.setMACAddress("");
            Utilities.checkAddedBluetoothDevices();
            if (mSettingsDataHelper == null)
                mSettingsDataHelper = new SettingsDataHelper(getActivity());
            if (sharedPreferencesForAlarm == null) {
                sharedPreferencesForAlarm = new HMSharedPreferences(getActivity());
            }
            sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();
            mSettingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS95, true);
            sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();
            sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();

            Constants.currentUserAsDeviceSettingsForAS95 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS95.getValue());
            sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();
            clearPreferencesAS95();
        }
    }

    /**
     * Clear All Shared-Preferences AS95
     */
    public void clearPreferencesAS95() {
        // Clears the AS95 keys synchronously. isDisconnectedButAdded is also cleared by
        // clearPreferencesAS98, so clearing either device resets it for both.
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("LastConnectedDeviceNameAS95", null);
            editor.putString("LastConnectedDeviceMacAS95", null);
            editor.putString("as95_MACAdress", null);
            editor.putBoolean("as95Added", false);
            editor.putBoolean("isAS95Added", false);
            editor.putBoolean("isDisconnectedButAdded", false);
            editor.commit();
            editor = null;
        }
    }

    /**
     * Clear All Shared-Preferences For AS98
     */
    public void clearPreferencesAS98() {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("LastConnectedDeviceNameAS98", null);
            editor.putString("LastConnectedDeviceMacAS98", null);
            editor.putString("as98_MACAdress", null);
            editor.putBoolean("as98Added", false);
            editor.putBoolean("isAS98Added", false);
            editor.putBoolean("isDisconnectedButAdded", false);
            editor.commit();
            editor = null;
        }
    }

    /**
     * Disconnect AS95 Device
     */
    public void disconnetDeviceAS95() {
        // Sends a start intent with disconnectService=true to ScannerService. getActivity must be
        // non-null.
        Intent startServiceIntent = new Intent(getActivity().getApplicationContext(), ScannerService.class);
        startServiceIntent.putExtra("disconnectService", true);
        getActivity().startService(startServiceIntent);
    }

    /**
     * Disconnect AS98 Device
     */
    public void disconnetDeviceAS98() {
        // Same request, sent to AS98ScannerService.
        Intent startServiceIntent = new Intent(getActivity().getApplicationContext(), AS98ScannerService.class);
        startServiceIntent.putExtra("disconnectService", true);
        getActivity().startService(startServiceIntent);
    }

    //as87

    /**
     * Check whether AS87 device is added or not and show alert accordingly
     */
    public void showAlertForAS87Removal() {
        // Same flow for the AS87 settings.
        if (Constants.currentUserAsDeviceSettingsForAS87 == null
                || Constants.currentUserAsDeviceSettingsForAS87.getMACAddress() == null
                || Constants.currentUserAsDeviceSettingsForAS87.getMACAddress().equals("")) {
            deleteUser(TAG + " _showAlertForAS87Removal");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.Common_lbl_AlertHeader);
            builder.setMessage(R.string.Global_lbl_AW87DeviceAboutRemoved);
            builder.setCancelable(false)
                    .setNeutralButton(R.string.Common_btn_Ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    removeAS87Device();
                                    deleteUser(TAG + " Click Ok btn _showAlertForAS87Removal ");
                                }
                            });
            AlertDialog alert = builder.create();
            try {
                show(TAG,alert);
            } catch (Exception ex) {
                App.error(TAG, ex);
            }
        }

    }

    /**
     * Check whether AS97 device is added or not and show alert accordingly
     */
    public void showAlertForAS97Removal() {
        // Same flow for AS97, with the Alert_Header title and the as97 message.
        if (Constants.currentUserAsDeviceSettingsForAS97 == null
                || Constants.currentUserAsDeviceSettingsForAS97.getMACAddress() == null
                || Constants.currentUserAsDeviceSettingsForAS97.getMACAddress().equals("")) {
            deleteUser(TAG + " _showAlertForAS97Removal ");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.Alert_Header);
            builder.setMessage(R.string.as97_deviceAbout_removed);
            builder.setCancelable(false)
                    .setNeutralButton(R.string.Common_btn_Ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    removeAS97Device();
                                    deleteUser(TAG + " Click Ok btn _showAlertForAS97Removal ");
                                }
                            });
            AlertDialog alert = builder.create();
            try {
                show(TAG,alert);
            } catch (Exception ex) {
                App.error(TAG, ex);
            }
        }

    }

    /**
     * Check whether AS99 device is added or not and show alert accordingly
     */
    public void showAlertForAS99Removal() {
        // TextUtils.isEmpty covers both a null and an empty MAC in one check.
        if (Constants.currentUserAsDeviceSettingsForAS99 == null
                || TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForAS99.getMACAddress())) {
            deleteUser(TAG + " _showAlertForAS99Removal ");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.Alert_Header);
            builder.setMessage(R.string.as99_deviceAbout_removed);
            builder.setCancelable(false)
                    .setNeutralButton(R.string.Common_btn_Ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // removeAS99Device hands the removal to the host's
                                    // BleForActivity before the user is deleted.
                                    removeAS99Device();
                                    deleteUser(TAG + " Click Ok btn _showAlertForAS99Removal ");
                                }
                            });
            AlertDialog alert = builder.create();
            try {
                show(TAG,alert);
            } catch (Exception ex) {
                App.error(TAG, ex);
            }
        }

    }

    /**
     * Remove AS97 devices
     */
    public void removeAS97Device() {
        // Disconnects through AS97Service, blanks and saves the MAC, reloads the record and clears
        // the AS97 keys. isAS97Alarm follows the same sequence as in the AS98 removal.
        if (Constants.currentUserAsDeviceSettingsForAS97 != null
                && Constants.currentUserAsDeviceSettingsForAS97.getMACAddress() != null
                && !Constants.currentUserAsDeviceSettingsForAS97.getMACAddress().equals("")) {
            disconnetDeviceAS97();
            Constants.currentUserAsDeviceSettingsForAS97.setMACAddress("");
            Utilities.checkAddedBluetoothDevices();
            if (mSettingsDataHelper == null)
                mSettingsDataHelper = new SettingsDataHelper(getActivity());
            if (sharedPreferencesForAlarm == null) {
                sharedPreferencesForAlarm = new HMSharedPreferences(getActivity());
            }
            sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", true).commit();
            mSettingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS97, true);
            sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", false).commit();
            sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", true).commit();

            Constants.currentUserAsDeviceSettingsForAS97 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS97.getValue());
            sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", false).commit();
            clearPreferencesAS97();
        }
    }

    /**
     * Remove As99 Device
     */
    public void removeAS99Device() {
        // Unlike the other removals, no settings are written here. The alarm flag is cleared with
        // apply, which writes asynchronously, and removeAndDisconnectAS99 on the host's
        // BleForActivity does the rest.
        if (Constants.currentUserAsDeviceSettingsForAS99 != null && Constants.currentUserAsDeviceSettingsForAS99.getMACAddress() != null
                && !Constants.currentUserAsDeviceSettingsForAS99.getMACAddress().equals("")) {

            if (sharedPreferencesForAlarm == null) {
                sharedPreferencesForAlarm = new HMSharedPreferences(getActivity());
            }
            sharedPreferencesForAlarm.edit().putBoolean("isAS99Alarm", false).apply();
            // A BleForActivity in the BACKGROUND flow is created on the host when it has none.
            if (((HMBaseViewBindingActivity) getActivity()) != null && ((HMBaseViewBindingActivity) getActivity()).bleForActivity == null)
                ((HMBaseViewBindingActivity) getActivity()).bleForActivity = new BleForActivity((HMBaseViewBindingActivity) getActivity(), BleForActivity.DeviceFlow.BACKGROUND);
            // requireNonNull throws a NullPointerException when the fragment is detached.
            Objects.requireNonNull(((HMBaseViewBindingActivity) getActivity())).bleForActivity.removeAndDisconnectAS99(TAG + " removeAS99Device");
        }
    }

    /**
     * Disconnect Device AS97
     */
    public void disconnetDeviceAS97() {
        // Uses the activity itself as the context, unlike the AS87 and AS95 variants, which use
        // the application context.
        Intent startServiceIntent = new Intent(getActivity(), AS97Service.class);
        startServiceIntent.putExtra("disconnectService", true);
        getActivity().startService(startServiceIntent);
    }

    /**
     * Clear Preferences for AS97
     */
    public void clearPreferencesAS97() {
        // Clears the AS97 keys synchronously, including its connection status.
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("LastConnectedDeviceNameAS97", null);
            editor.putString("LastConnectedDeviceMacAS97", null);
            editor.putString("AS97_MACAdress", null);
            editor.putBoolean("AS97Added", false);
            editor.putBoolean("isAS97Added", false);
            editor.putBoolean("isDisconnectedButAddedAS97", false);
            editor.putBoolean("ConnectionStatusAS97", false);
            editor.commit();
            editor = null;
        }
    }

    /**
     * Remove As87 device
     */
    public void removeAS87Device() {
        // Same sequence as removeAS97Device, using AS87Service and the AS87 keys.
        if (Constants.currentUserAsDeviceSettingsForAS87 != null
                && Constants.currentUserAsDeviceSettingsForAS87.getMACAddress() != null
                && !Constants.currentUserAsDeviceSettingsForAS87.getMACAddress().equals("")) {
            disconnetDeviceAS87();
            Constants.currentUserAsDeviceSettingsForAS87.setMACAddress("");
            Utilities.checkAddedBluetoothDevices();
            if (mSettingsDataHelper == null)
                mSettingsDataHelper = new SettingsDataHelper(getActivity());
            if (sharedPreferencesForAlarm == null) {
                sharedPreferencesForAlarm = new HMSharedPreferences(getActivity());
            }
            sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", true).commit();

            mSettingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS87, true);
            sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", false).commit();
            sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", true).commit();

            Constants.currentUserAsDeviceSettingsForAS87 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS87.getValue());
            sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", false).commit();
            clearPreferencesAS87();
        }
    }

    /**
     * Clear Preferences For AS87 device
     */
    public void clearPreferencesAS87() {
        // Clears the AS87 keys synchronously, including its connection status.
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("LastConnectedDeviceNameAS87", null);
            editor.putString("LastConnectedDeviceMacAS87", null);
            editor.putString("AS87_MACAdress", null);
            editor.putBoolean("AS87Added", false);
            editor.putBoolean("isAS87Added", false);
            editor.putBoolean("ConnectionStatusAS87", false);
            editor.putBoolean("isDisconnectedButAddedAS87", false);
            editor.commit();
            editor = null;
        }
    }

    /**
     * Disconnect Device AS87
     */
    public void disconnetDeviceAS87() {
        // Sends a start intent with disconnectService=true to AS87Service.
        Intent startServiceIntent = new Intent(getActivity().getApplicationContext(), AS87Service.class);
        startServiceIntent.putExtra("disconnectService", true);
        getActivity().startService(startServiceIntent);
    }

    /**
     * @param message : error msg to be shown
     */
    protected void showErrors(String message) {
        // getString needs the fragment to be attached, so this throws when detached; showError
        // adds that check.
        App.showDialogNotification(getActivity(), getString(R.string.Common_lbl_AlertHeader), message, getString(R.string.Common_btn_Ok));
    }

    /**
     * @param message : error msg to be shown
     */
    protected void showError(HMBaseViewBindingActivity activity, String message) {
        // Shown only while the fragment is attached and an activity is given.
        if (activity != null && this.isAdded())
            App.showDialogNotification(activity, getString(R.string.Common_lbl_AlertHeader), message, getString(R.string.Common_btn_Ok));
    }

    /**
     * @param activity
     * @param message    error msg to be shown
     * @param cancelable ture for back pressed else false
     */
    protected void showProgressDialog(Activity activity, String message, boolean cancelable) {
        // The dialog is created once, with the first activity passed. Later calls only update the
        // message and cancelability before showing it through the host.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        try {
            show(TAG,progressDialog);
        } catch (Exception ex) {
            App.error(TAG, ex);
        }
    }

    /**
     * Cancel Progess-bar
     */
    protected void cancelProgressDialog() {
        // Keeps the instance so the next showProgressDialog can reuse it.
        if (progressDialog != null && progressDialog.isShowing()) {
            dismiss(TAG,progressDialog);
        }
    }

    /**
     * @param activity
     * @param message    error msg to be shown
     * @param cancelable ture for back pressed else false
     */
    protected void showSearchDialog(Activity activity, String message, boolean cancelable) {
        // Updates the shared search dialog before showing it.
        searchingForScaleDialog.setMessage(message);
        searchingForScaleDialog.setCancelable(cancelable);
        showSearchDialog(activity);
    }

    /**
     * @param activity
     */
    protected void showSearchDialog(Activity activity) {

        // Checks both this instance's visibility and the class-wide isShowing flag before showing
        // the dialog under an empty tag.
        if (!searchingForScaleDialog.isVisible() && !SearchingForScaleDialog.isShowing) {
            show(TAG,searchingForScaleDialog,activity.getFragmentManager(), "");
        }
    }

    /**
     * Cancel Search Dialog
     */
    protected void cancelSearchDialog() {
        // Dismisses when either check reports the dialog as up.
        if (searchingForScaleDialog != null && (searchingForScaleDialog.isVisible() || SearchingForScaleDialog.isShowing)) {
            dismiss(TAG,searchingForScaleDialog);
        }
    }

    /**
     * @param etTime                : HM EditText
     * @param isAllowedCurrentTime: boolean
     */
    public void setTimeFromDialog(final HMEditText etTime, final boolean isAllowedCurrentTime) {
        // Delegates with no listener.
        setTimeFromDialog(etTime, isAllowedCurrentTime, null);
    }

    /**
     * @param etTime                : HM EditText
     * @param isAllowedCurrentTime: boolean
     * @param onTimeSet             : OnTimeSetListener
     */
    public void setTimeFromDialog(final HMEditText etTime, final boolean isAllowedCurrentTime, OnTimeSetListener onTimeSet) {
        // Passes isMeridian as true, so the default listener writes the marker as the field's
        // suffix.
        setTimeFromDialog(etTime, true, isAllowedCurrentTime, onTimeSet);
    }

    /**
     * Zero-padded hour and minute strings shared between setTimeFromDialog and setTimeOnView.
     */
    private String hour;
    private String minute;

    /**
     * @param etMeasurementTime     : etMeasurementTime
     * @param isMeridian            : true / false
     * @param isAllowedCurrentTime: boolean
     * @param onTimeSet             : OnTimeSetListener
     */
    public void setTimeFromDialog(final HMEditText etMeasurementTime, boolean isMeridian, final boolean isAllowedCurrentTime,
                                  OnTimeSetListener onTimeSet) {
        // Reads the field's 'hh:mm ' text and its marker, converts them into the values the picker
        // expects, and opens TimePickerFragment.
        String currentTime = etMeasurementTime.getValue();
        int hourDiff = 0;
        try {
            hour = currentTime.substring(0, currentTime.indexOf(":"));
            // The minute ends at the first space or at the end of the text: '07:30 ' gives '30'.
            minute = currentTime.substring(currentTime.indexOf(":") + 1, currentTime.contains(" ") ? currentTime.indexOf(" ") : currentTime.length());
            // Without isMeridian, the marker is the text after the first space. With no space,
            // indexOf gives -1 and the whole text is taken.
            meridian = isMeridian ? etMeasurementTime.getSuffixValue() : currentTime.substring(currentTime.indexOf(" ") + 1);
        } catch (Exception ex) {
            // Parse failures are only logged; hour and minute keep the values left by the previous
            // call.
            log.error(TAG + "_setTimeFromDialog___error:" + ex);
            log.error(TAG + "_setTimeFromDialog___error:" + ex.getMessage());
        }
        if (!Constants.TIME_FORMAT.equals("24-hours")) {
            // 12-hour mode only. The PM string with an hour below 12 passes HourDifference 12
            // beside the raw hour, so '07' PM is sent as hour '07' plus 12. AM at 12 or 0 becomes
            // '00', and PM at 12 stays '12' with no difference.
            if (meridian.equals(getAmPmStrings()[1]) && Integer.parseInt(hour) < 12) {
                hourDiff = 12;

            } else if (meridian.equals(getAmPmStrings()[0])) {
                if (Integer.parseInt(hour) == 12 || Integer.parseInt(hour) == 0) {
                    hour = "00";
                }
            }
        }
        // Hour and minute travel as strings; HourDifference is the integer offset just computed.
        final Bundle b = new Bundle();
        b.putString("Hour", hour);
        b.putString("Minute", minute);
        b.putInt("HourDifference", hourDiff);


        // The default listener passes isMeridian into setTimeOnView's showDate parameter, which
        // chooses between writing the time with a suffix and writing plain text.
        TimePickerFragment timePickerFragment = TimePickerFragment.getInstance(getActivity(), b, R.style.datepicker,
                onTimeSet == null ? new OnTimeSetListener() {
                    @Override
                    public void onTimeSet(int hour, int minute) {
                        setTimeOnView(hour, minute, etMeasurementTime, isMeridian, isAllowedCurrentTime);
                    }
                } : onTimeSet);
        // Shown directly through the framework FragmentManager under 'timepicker', not through
        // show.
        timePickerFragment.show(getActivity().getFragmentManager(), "timepicker");
    }

    /**
     * @param hour                  - hour
     * @param minute                : minute
     * @param etMeasurementTime     : etMeasurementTime
     * @param isAllowedCurrentTime: boolean
     * @param showDate              : boolean
     */
    public boolean setTimeOnView(int hour, final int minute, final HMEditText etMeasurementTime, boolean showDate,
                                 final boolean isAllowedCurrentTime) {
        // Writes the picked time into the field. Returns true only when future times are
        // disallowed and the pick lies after now; in that case the field gets the current time
        // instead. Example in 24-hour mode: picking 18:45 at 14:00 writes '14:00 ' and returns
        // true.
        boolean isGreatarThanCurrentTime = false;
        simpleTimeFormat = getTimeFormatWithMeridian();
        Date date = new Date(System.currentTimeMillis());
        // The marker-less pattern is the one used to write the current time when a pick is
        // rejected.
        simpleTimeFormat = getTimeFormatWithoutMeridian();
        DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(Locale.getDefault());
        dateFormatSymbols.setAmPmStrings(getAmPmStrings());
        simpleTimeFormat.setDateFormatSymbols(dateFormatSymbols);
        this.hour = hour + "";
        this.minute = minute + "";

        // Single digits are padded: 7 becomes '07'.
        if (this.hour.length() != 2)
            this.hour = "0" + this.hour;
        if (this.minute.length() != 2)
            this.minute = "0" + this.minute;
        // The picked hour and minute are set on a calendar for today, so the comparison with
        // calToday stays within the current day.
        Calendar calTimeSelectBox = App.getCalendar();
        calToday = App.getCalendar();
        calTimeSelectBox.set(Calendar.HOUR_OF_DAY, hour);
        calTimeSelectBox.set(Calendar.MINUTE, minute);
        // 24-hour mode. With showDate, the fixed Common_lbl_SleepUnit label becomes the suffix;
        // otherwise plain text is written.
        if (Constants.TIME_FORMAT.equals("24-hours")) {
            if (!showDate) {
                if (!isAllowedCurrentTime) {
                    if (calTimeSelectBox.getTimeInMillis() > calToday.getTimeInMillis()) {
                        etMeasurementTime.setText(simpleTimeFormat.format(date));
                        return true;
                    }
                    etMeasurementTime.setText(this.hour + ":" + this.minute + " ");
                } else {
                    etMeasurementTime.setText(this.hour + ":" + this.minute + " ");
                }
            } else {
                if (!isAllowedCurrentTime) {
                    if (calTimeSelectBox.getTimeInMillis() > calToday.getTimeInMillis()) {
                        etMeasurementTime.setText(simpleTimeFormat.format(date));
                        return true;
                    }

                    etMeasurementTime.setTextWithSuffix(this.hour + ":" + this.minute + " ", getResources().getString(R.string.Common_lbl_SleepUnit));
                } else {
                    etMeasurementTime.setTextWithSuffix(this.hour + ":" + this.minute + " ", getResources().getString(R.string.Common_lbl_SleepUnit));
                }
            }

        } else {
            // 12-hour conversion: 0 shows as 12 with the morning marker, and 12 shows as 12 with
            // the afternoon marker. Hours 13 to 23 lose 12 and take the afternoon marker, while 1
            // to 11 keep the morning marker. Example: 15 becomes '03' with getAmPmStrings()[1].
            meridian = "";
            if (hour > 12) {
                hour -= 12;
                meridian = getAmPmStrings()[1];
            } else if (hour == 0) {
                hour += 12;
                meridian = getAmPmStrings()[0];
            } else if (hour == 12) {
                meridian = getAmPmStrings()[1];
            } else
                meridian = getAmPmStrings()[0];
            // The converted hour is padded again: 3 becomes '03'.
            this.hour = hour + "";
            this.minute = minute + "";

            if (this.hour.length() != 2)
                this.hour = "0" + this.hour;
            if (this.minute.length() != 2)
                this.minute = "0" + this.minute;
            if (!showDate) {
                if (!isAllowedCurrentTime) {
                    // The rejection still compares the 24-hour calendar value, so the conversion
                    // does not change which picks count as future.
                    if (calTimeSelectBox.getTimeInMillis() > calToday.getTimeInMillis()) {
                        etMeasurementTime.setText(simpleTimeFormat.format(date));
                        return true;
                    }

                    etMeasurementTime.setText(this.hour + ":" + this.minute + " ");

                } else {
                    etMeasurementTime.setText(this.hour + ":" + this.minute + " ");
                }
            } else {
                if (!isAllowedCurrentTime) {
                    if (calTimeSelectBox.getTimeInMillis() > calToday.getTimeInMillis()) {
                        etMeasurementTime.setText(simpleTimeFormat.format(date));
                        return true;
                    }

                    etMeasurementTime.setTextWithSuffix(this.hour + ":" + this.minute + " ", meridian);
                } else {

                    etMeasurementTime.setTextWithSuffix(this.hour + ":" + this.minute + " ", meridian);
                }
            }
        }
        // Stays false for every accepted time.
        return isGreatarThanCurrentTime;

    }

    /**
     * @param etTime               : HM EditText
     * @param sdfResultTimeDisplay : Simple date foramt for date
     * @return textValue : String
     */
    public String getTime(HMEditText etTime, SimpleDateFormat sdfResultTimeDisplay) {
        // Parses the field's value plus suffix in the display pattern and reformats the time with
        // sdfResultTimeDisplay. Any failure gives an empty string. Example in 12-hour mode: '07:30
        // ' plus the afternoon marker parses to 19:30.
        try {
            SimpleDateFormat sdfTime = new SimpleDateFormat(Constants.TIME_FORMAT.equals("24-hours") ? "HH:mm" : "hh:mm a",
                    Locale.getDefault());
            // 12-hour parsing uses meridianFormat so the resource markers are recognised.
            if (!Constants.TIME_FORMAT.equals("24-hours")) {
                DateFormatSymbols dfsTime = new DateFormatSymbols(Locale.getDefault());
                dfsTime.setAmPmStrings(meridianFormat);
                sdfTime.setDateFormatSymbols(dfsTime);
            }
            // In 24-hour mode the suffix follows the minutes. parse(String) stops where the
            // pattern ends, so that trailing text is ignored.
            Date timeDate = sdfTime.parse(etTime.getValue() + etTime.getSuffixValue());
            return sdfResultTimeDisplay.format(timeDate);
        } catch (Exception ex) {
            log.error(TAG + "_getTime___error:" + ex);
            App.error("" + TAG, "_getTime____error:" + ex);
        }
        return "";
    }

    /**
     * @param minLeftIntervalValue   : minimum left value
     * @param maxLeftIntervalValue   : max left-value
     * @param minRightIntervalVaue   : minimum right value
     * @param maxRightIntervalValue  : max right value
     * @param currentLeftValueVaue   : current left value
     * @param currentRightValueValue : current Right value
     * @param etValue                : Hm EditText
     * @param decimalFormat
     */
    public void showDoubleNumberPickerDialog(int minLeftIntervalValue, int maxLeftIntervalValue,
                                             int minRightIntervalVaue, int maxRightIntervalValue, int currentLeftValueVaue,
                                             int currentRightValueValue, final HMEditText etValue, final DecimalFormat decimalFormat) {
        // Uses the default listeners on both pickers.
        showDoubleNumberPickerDialog(minLeftIntervalValue, maxLeftIntervalValue, minRightIntervalVaue, maxRightIntervalValue,
                currentLeftValueVaue, currentRightValueValue, etValue, decimalFormat, null, null);
    }

    /**
     * @param minLeftIntervalValue    : minimum left value
     * @param maxLeftIntervalValue    : max left value
     * @param minRightIntervalVaue    : minimum right value
     * @param maxRightIntervalValue   : max right value
     * @param currentLeftValueVaue    : current left value
     * @param currentRightValueValue  : current right value
     * @param etValue                 : Hm edit text
     * @param decimalFormat
     * @param onLeftValueChangeValue  : OnValueChangeListener
     * @param onRightValueChangeValue : OnValueChangeListener
     * @return toReturn : the shown dialog
     */
    public Dialog showDoubleNumberPickerDialog(int minLeftIntervalValue, int maxLeftIntervalValue,
                                               int minRightIntervalVaue, final int maxRightIntervalValue, final int currentLeftValueVaue,
                                               int currentRightValueValue, final HMEditText etValue, final DecimalFormat decimalFormat,
                                               OnValueChangeListener onLeftValueChangeValue, OnValueChangeListener onRightValueChangeValue) {
        // Two pickers form 'left.right'; Set parses that string as a double and writes it with
        // decimalFormat. Because the right value is appended as text, 72 and 5 give 72.5, while 72
        // and 15 give 72.15. The dialog is returned so callers can keep it or dismiss it.
        final Dialog toReturn = new Dialog(getActivity(), R.style.NumberPickerDialog);

        toReturn.requestWindowFeature(Window.FEATURE_NO_TITLE);
        toReturn.setContentView(R.layout.double_number_picker_dialog);
        toReturn.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        Button buttonSet = (Button) toReturn.findViewById(R.id.buttonSet);
        Button buttonCancel = (Button) toReturn.findViewById(R.id.buttonCancel);
        final NumberPicker numberPicker = (NumberPicker) toReturn.findViewById(R.id.number_picker);
        final NumberPicker decimalPicker = (NumberPicker) toReturn.findViewById(R.id.decimal_picker);

        // Count left-distance picker
        numberPicker.setMaxValue(maxLeftIntervalValue);
        numberPicker.setMinValue(minLeftIntervalValue);
        // No wrapping, so scrolling stops at the bounds.
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setValue(currentLeftValueVaue);

        numberPicker.setOnValueChangedListener((onLeftValueChangeValue == null) ? new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Water fields: the last branch decides the right picker's range. Left 0 allows 1
                // up to maxRightIntervalValue, so 0.0 cannot be set. Left 10 fixes the right at 0,
                // giving 10.0 only, and any other left value allows 0 to 9.
                if (etValue.getId() == R.id.etGoalWater || etValue.getId() == R.id.etDrinkingQuantity) {

                    if (newVal == picker.getMaxValue()) {
                        decimalPicker.setMaxValue(getResources().getInteger(R.integer.decimalPicker_minimumValue));
                    } else {
                        decimalPicker.setMaxValue(maxRightIntervalValue);
                    }

                    if (newVal == 0) {
                        decimalPicker.setMaxValue(maxRightIntervalValue);
                        decimalPicker.setMinValue(1);

                    } else if (newVal == 10) {
                        decimalPicker.setMaxValue(0);
                        decimalPicker.setMinValue(0);
                    } else {
                        decimalPicker.setMaxValue(9);
                        decimalPicker.setMinValue(0);
                    }
                } else {

                    // Other fields: at the left maximum, the right picker's upper bound drops to
                    // the decimalPicker_minimumValue resource; everywhere else it is
                    // maxRightIntervalValue.
                    if (newVal == picker.getMaxValue()) {
                        decimalPicker.setMaxValue(getResources().getInteger(R.integer.decimalPicker_minimumValue));
                    } else {
                        decimalPicker.setMaxValue(maxRightIntervalValue);
                    }
                }
            }
        } : onLeftValueChangeValue);

        // Count Right-distance picker

        decimalPicker.setMaxValue((currentLeftValueVaue == 10) ? 0 : maxRightIntervalValue);
        // A starting left value of 10 locks the right picker at 0, matching the water rule above.
        decimalPicker.setMinValue((currentLeftValueVaue == 10) ? 0 : minRightIntervalVaue);
        decimalPicker.setWrapSelectorWheel(false);
        decimalPicker.setValue(currentRightValueValue);
        // The default right listener does nothing; constraints follow only the left picker.
        decimalPicker.setOnValueChangedListener((onRightValueChangeValue == null) ? new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            }
        } : onRightValueChangeValue);
        buttonSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The joined text is always '.'-separated so Double.parseDouble reads it in any
                // locale. The locale applies only to decimalFormat's output.
                String value = String.valueOf(numberPicker.getValue()) + "." + String.valueOf(decimalPicker.getValue());
                String formattedString = decimalFormat.format(Double.parseDouble(value));
                etValue.setText(formattedString);
                dismiss(TAG,toReturn);
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(TAG, toReturn);
            }
        });
        try {
            show(TAG,toReturn);
        } catch (Exception ex) {
            App.error(TAG, ex);
        }
        return toReturn;
    }

    /**
     * @param minLeftIntervalValue   : minimum left value
     * @param maxLeftIntervalValue   : max left-value
     * @param minRightIntervalVaue   : minimum right value
     * @param maxRightIntervalValue  : max right value
     * @param currentLeftValueVaue   : current left value
     * @param currentRightValueValue : current Right value
     * @param etValue                : Hm EditText
     */
    public void showDoubleNumberPickerDialog(int minLeftIntervalValue, int maxLeftIntervalValue,
                                             int minRightIntervalVaue, int maxRightIntervalValue, int currentLeftValueVaue,
                                             int currentRightValueValue, final HMEditText etValue) {
        // Uses decimalFormatWithoutDecimal, so the fraction is rounded away half-even: 72.5 shows
        // as 72 and 73.5 as 74.
        showDoubleNumberPickerDialog(minLeftIntervalValue, maxLeftIntervalValue, minRightIntervalVaue, maxRightIntervalValue,
                currentLeftValueVaue, currentRightValueValue, etValue, decimalFormatWithoutDecimal);


    }

    /**
     * @param minLeftIntervalValue   : minimum left value
     * @param maxLeftIntervalValue   : max left-value
     * @param minRightIntervalVaue   : minimum right value
     * @param maxRightIntervalValue  : max right value
     * @param currentLeftValueVaue   : current left value
     * @param currentRightValueValue : current Right value
     * @param etValue                : Hm EditText
     */
    public void showDialog(int minLeftIntervalValue, int maxLeftIntervalValue,
                           int minRightIntervalVaue, int maxRightIntervalValue, int currentLeftValueVaue,
                           int currentRightValueValue, final HMEditText etValue, DecimalFormat decimalFormatPassed, boolean setDefaultDecimal) {
        // Weight-entry picker whose limits depend on the field id and on Constants.METRIC_FORMAT.
        // Both pickers' listeners enforce the same caps, so the pair never settles outside them.
        final Dialog toReturn = new Dialog(getActivity(), R.style.NumberPickerDialog);
        toReturn.requestWindowFeature(Window.FEATURE_NO_TITLE);
        toReturn.setContentView(R.layout.double_number_picker_dialog);
        toReturn.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        Button buttonSet = (Button) toReturn.findViewById(R.id.buttonSet);
        Button buttonCancel = (Button) toReturn.findViewById(R.id.buttonCancel);
        final NumberPicker numberPicker = (NumberPicker) toReturn.findViewById(R.id.number_picker);
        final NumberPicker decimalPicker = (NumberPicker) toReturn.findViewById(R.id.decimal_picker);

        // Count left-distance picker
        numberPicker.setMaxValue(maxLeftIntervalValue);
        numberPicker.setMinValue(minLeftIntervalValue);
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setValue(currentLeftValueVaue);

        numberPicker.setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    if (etValue.getId() == R.id.etInputWeightBones) {
                        // Imperial. For the bones field, left 3 forces the right to at least 3
                        // (lowest 3.3) and left 46 caps it at 5 (highest 46.5). For the weight
                        // field, left 441 sets the right to 0.
                        if (decimalPicker.getValue() < 3 && newVal == 3) {
                            decimalPicker.setValue(3);
                        } else if (decimalPicker.getValue() > 5 && newVal == 46) {
                            decimalPicker.setValue(5);
                        }
                    } else if (etValue.getId() == R.id.etInputWeightWeight && newVal == 441) {
                        decimalPicker.setValue(0);
                    }
                } else {
                    // Metric. For bones, left 1 forces the right to at least 5 (lowest 1.5) and
                    // left 21 caps it at 1 (highest 21.1). For weight, left 200 sets the right to
                    // 0.
                    if (etValue.getId() == R.id.etInputWeightBones) {
                        if (decimalPicker.getValue() < 5 && newVal == 1) {
                            decimalPicker.setValue(5);
                        } else if (decimalPicker.getValue() > 1 && newVal == 21) {
                            decimalPicker.setValue(1);
                        }
                    } else if (etValue.getId() == R.id.etInputWeightWeight && newVal == 200) {
                        decimalPicker.setValue(0);
                    }
                }
                // Body fat and muscle stop at 80.0, and water at 75.0, in either unit system.
                switch (etValue.getId()) {
                    case R.id.etInputWeightBodyFat:
                    case R.id.etInputWeightMuscles:
                        if (newVal == 80) {
                            decimalPicker.setValue(0);
                        }
                        break;
                    case R.id.etInputWeightWater:
                        if (newVal == 75) {
                            decimalPicker.setValue(0);
                        }
                        break;

                }
            }
        });
        // Count Right-distance picker
        decimalPicker.setMaxValue(maxRightIntervalValue);
        decimalPicker.setMinValue(minRightIntervalVaue);
        decimalPicker.setWrapSelectorWheel(false);
        // Unless setDefaultDecimal is true, the bones field starts its right picker at 3
        // (imperial) or 5 (metric) and ignores currentRightValueValue. Every other field uses the
        // given value.
        if (!setDefaultDecimal) {
            if (etValue.getId() == R.id.etInputWeightBones) {
                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    decimalPicker.setValue(3);
                } else {
                    decimalPicker.setValue(5);
                }
            } else {
                decimalPicker.setValue(currentRightValueValue);
            }
        } else {
            decimalPicker.setValue(currentRightValueValue);
        }
        // The same caps are applied when the right picker moves, checked against the left picker's
        // current value.
        decimalPicker.setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                switch (etValue.getId()) {
                    case R.id.etInputWeightBodyFat:
                    case R.id.etInputWeightMuscles:
                        if (numberPicker.getValue() == 80) {
                            decimalPicker.setValue(0);
                        }
                        break;
                    case R.id.etInputWeightWater:
                        if (numberPicker.getValue() == 75) {
                            decimalPicker.setValue(0);
                        }
                        break;
                }

                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    if (etValue.getId() == R.id.etInputWeightBones) {
                        if (numberPicker.getValue() == 3 && newVal < 3) {
                            decimalPicker.setValue(3);

                        } else if (numberPicker.getValue() == 46 && newVal > 5) {
                            decimalPicker.setValue(5);

                        }
                    } else if (etValue.getId() == R.id.etInputWeightWeight) {
                        if (numberPicker.getValue() == 441) {
                            decimalPicker.setValue(0);
                        }

                    }
                } else {
                    if (etValue.getId() == R.id.etInputWeightBones) {
                        if (numberPicker.getValue() == 1 && newVal < 5) {
                            decimalPicker.setValue(5);

                        } else if (numberPicker.getValue() == 21 && newVal > 1) {
                            decimalPicker.setValue(1);

                        }
                    } else if (etValue.getId() == R.id.etInputWeightWeight) {
                        if (numberPicker.getValue() == 200) {
                            decimalPicker.setValue(0);
                        }
                    }
                }
            }
        });
        buttonSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = String.valueOf(numberPicker.getValue()) + "." + String.valueOf(decimalPicker.getValue());
                // Formatted with decimalFormatPassed, whose fraction digits decide the shown
                // precision.
                String formattedString = decimalFormatPassed.format(Double.parseDouble(value));
                etValue.setText(formattedString);
                dismiss(TAG,toReturn);
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(TAG,toReturn);
            }
        });
        try {
            show(TAG,toReturn);
        } catch (Exception ex) {
            App.error(TAG, ex);
        }
    }

    /**
     * @param leftIntervalMinValue  : Minimum value to be shown
     * @param maxLeftIntervalValue: Maximum value to be shown
     * @param etNumber              : HM EditText
     */
    public void showNumberPickerDialog(int leftIntervalMinValue, int maxLeftIntervalValue, final HMEditText etNumber) {
        // rangeVaue 0 selects plain integer mode with no custom formatting.
        showNumberPickerDialog(leftIntervalMinValue, maxLeftIntervalValue, 0, null, etNumber);
    }

    /**
     * @param leftIntervalMinValue  : Minimum value to be shown
     * @param maxLeftIntervalValue: Maximum value to be shown
     * @param etNumber              : HM EditText
     * @param onClickNumberPicker   : OnClickNumberPicker
     */
    public void showNumberPickerDialog(int leftIntervalMinValue, int maxLeftIntervalValue, final HMEditText etNumber, final OnClickNumberPicker onClickNumberPicker) {
        // Plain integer mode, where onClickNumberPicker takes over the Set action.
        showNumberPickerDialog(leftIntervalMinValue, maxLeftIntervalValue, 0, null, etNumber, onClickNumberPicker);
    }

    /**
     * @param leftIntervalMinValue  : Minimum value to be shown
     * @param maxLeftIntervalValue: Maximum value to be shown
     * @param rangeVaue             : Range for Values
     * @param etNumber              : HM EditText
     */
    public void showNumberPickerDialog(int leftIntervalMinValue, int maxLeftIntervalValue, int rangeVaue, final HMEditText etNumber) {
        // Stepped mode without formatting.
        showNumberPickerDialog(leftIntervalMinValue, maxLeftIntervalValue, rangeVaue, null, etNumber);
    }

    /**
     * @param leftIntervalMinValue  : Minimum value to be shown
     * @param maxLeftIntervalValue: Maximum value to be shown
     * @param rangeVaue             : Range for Values
     * @param decimalFormat         : Decimal foramt
     * @param etNumber              : HM EditText
     */
    public void showNumberPickerDialog(int leftIntervalMinValue, int maxLeftIntervalValue, int rangeVaue, final DecimalFormat decimalFormat
            , final HMEditText etNumber) {
        // No callback, so Set writes the displayed text into etNumber.
        showNumberPickerDialog(leftIntervalMinValue, maxLeftIntervalValue, rangeVaue, decimalFormat,
                etNumber, null);
    }

    /**
     * @param leftIntervalMinValue  : Minimum value to be shown
     * @param maxLeftIntervalValue: Maximum value to be shown
     * @param rangeVaue             : Range for Values
     * @param decimalFormat         : Decimal-Format
     * @param etNumber              : HM EditText
     * @param onClickNumberPicker   : OnClickNumberPicker
     */
    public void showNumberPickerDialog(int leftIntervalMinValue, int maxLeftIntervalValue, int rangeVaue, final DecimalFormat decimalFormat, final HMEditText etNumber, final OnClickNumberPicker onClickNumberPicker) {
        // Two modes. With rangeVaue above 0, the picker shows stepped text entries and its value
        // is an index. Otherwise it shows the integers from min to max directly.
        final Dialog toReturn = new Dialog(getActivity(), R.style.NumberPickerDialog);
        // Empty placeholder that only gives numberValuesForRange a value in plain mode; that mode
        // never indexes it.
        final String numberValues[] = {};
        toReturn.requestWindowFeature(Window.FEATURE_NO_TITLE);
        toReturn.setContentView(R.layout.number_picker_dialog);
        toReturn.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        HMButton buttonSet = (HMButton) toReturn.findViewById(R.id.buttonSet);
        HMButton buttonCancel = (HMButton) toReturn.findViewById(R.id.buttonCancel);
        final NumberPicker numberPicker = (NumberPicker) toReturn.findViewById(R.id.number_picker);
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setWrapSelectorWheel(false);
        final String[] numberValuesForRange;
        if (rangeVaue > 0) {
            int indexToSelect = 0;
            // The entry count is (max - min) / step + 1 with integer division, so a partial last
            // step is dropped: min 0, max 25 and step 10 give 0, 10 and 20.
            String[] rangeValues = new String[((maxLeftIntervalValue - leftIntervalMinValue) / rangeVaue) + 1];
            for (int i = 0; i < rangeValues.length; i++) {
                String rangeValue = String.valueOf(leftIntervalMinValue + (i * rangeVaue));
                if (decimalFormat != null) {
                    // The formatted text is both what the picker displays and what is compared
                    // with the field's text.
                    rangeValue = decimalFormat.format(Integer.parseInt(rangeValue));
                }
                rangeValues[i] = rangeValue;
                // Preselects the entry whose text equals the field's. The last match wins, and no
                // match leaves index 0.
                if (rangeValue.equals(etNumber.getValue())) {
                    indexToSelect = i;
                }
            }
            numberPicker.setMaxValue((maxLeftIntervalValue - leftIntervalMinValue) / rangeVaue);
            numberPicker.setMinValue(0);
            numberPicker.setDisplayedValues(rangeValues);
            numberPicker.setValue(indexToSelect);
            numberValuesForRange = rangeValues;
        } else {
            numberPicker.setMaxValue(maxLeftIntervalValue);
            numberPicker.setMinValue(leftIntervalMinValue);
            // An empty field starts at the minimum. Any other text has to be an integer, since
            // Integer.parseInt is not guarded here.
            numberPicker.setValue(TextUtils.isEmpty(etNumber.getValue()) ? leftIntervalMinValue :
                    Integer.parseInt(etNumber.getValue()));
            numberValuesForRange = numberValues;
        }
        buttonSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A callback replaces writing the field and receives the picker itself, whose
                // value is an index in stepped mode.
                if (onClickNumberPicker != null) {
                    onClickNumberPicker.onClick(numberPicker);
                } else if (rangeVaue > 0) {
                    // Stepped mode maps the index back to its displayed text.
                    etNumber.setText(numberValuesForRange[numberPicker.getValue()]);
                } else {
                    etNumber.setText(String.valueOf(numberPicker.getValue()));
                }
                dismiss(TAG,toReturn);
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(TAG,toReturn);
            }
        });
        try {
            show(TAG,toReturn);
        } catch (Exception ex) {
            App.error(TAG, ex);
        }

    }

    /**
     * @param value : value to be checked
     * @return index of the decimal separator, -1 if none
     */
    protected int getSeparatorIndex(String value) {
        // A dot is checked before a comma, so '1.234,5' gives 1 and '12,5' gives 2. No separator
        // gives -1.
        if (value.contains(".")) {
            return value.indexOf(".");
        } else if (value.contains(",")) {
            return value.indexOf(",");
        } else {
            return -1;
        }

    }

    /**
     * The 24-hour pattern keeps a trailing space and the 12-hour pattern adds the marker. The
     * result uses default locale symbols until a caller swaps them.
     */
    private SimpleDateFormat getTimeFormat() {
        return new SimpleDateFormat(Constants.TIME_FORMAT.equals("24-hours") ? "HH:mm " : "hh:mm a",
                Locale.getDefault());
    }

    /**
     * Applies dateFormatSymbols, so it needs onViewCreated to have set them.
     */
    public SimpleDateFormat getTimeFormatWithMeridian() {
        SimpleDateFormat sdfTime = getTimeFormat();
        sdfTime.setDateFormatSymbols(dateFormatSymbols);
        return sdfTime;
    }

    /**
     * removeSpace affects only the 24-hour pattern; the 12-hour one always carries the marker.
     */
    private SimpleDateFormat getTimeFormat(boolean removeSpace) {
        return new SimpleDateFormat(Constants.TIME_FORMAT.equals("24-hours") ? (removeSpace ? "HH:mm" : "HH:mm ") : "hh:mm a",
                Locale.getDefault());
    }

    public SimpleDateFormat getTimeFormatWithMeridian(boolean removeSpace) {
        SimpleDateFormat sdfTime = getTimeFormat(removeSpace);
        sdfTime.setDateFormatSymbols(dateFormatSymbols);
        return sdfTime;
    }

    /**
     * Rebuilds the text the display pattern expects: in 24-hour mode the trimmed value plus a
     * space, in 12-hour mode the value, a space and the suffix. '07:30' with the afternoon marker
     * parses to 19:30 on the formatter's default epoch day. A ParseException reaches the caller.
     */
    public Date getDateFromDisplay(HMEditText etTime) throws ParseException {

        SimpleDateFormat sdfTimeDisplay = getTimeFormat();
        Date currentTime;
        if (Constants.TIME_FORMAT.equals("24-hours")) {
            currentTime = sdfTimeDisplay.parse(etTime.getValueTrim() + " ");
        } else {
            sdfTimeDisplay.setDateFormatSymbols(dateFormatSymbols);
            currentTime = sdfTimeDisplay.parse(etTime.getValueTrim() + " " + etTime.getSuffixValue());
        }
        return currentTime;
    }

    /**
     * Also resets calToday and todayDateTime to now, and loads meridianFormat, which
     * getAmPmStrings returns from then on.
     */
    private void setDateFormatSymbolsWithMeridian() {
        calToday = App.getCalendar();
        todayDateTime = calToday.getTime();
        dateFormatSymbols = new DateFormatSymbols(Locale.getDefault());
        meridianFormat = getResources().getStringArray(R.array.time_ampm);
        dateFormatSymbols.setAmPmStrings(getAmPmStrings());
        // Changes the static sdfTimeMeridian shared by all fragments.
        sdfTimeMeridian.setDateFormatSymbols(dateFormatSymbols);
    }

    /**
     * @param timeToBeCheck : Time to be checked
     * @return formatted-time
     */
    public String getCurrentMeridianInTimeFormat(Date timeToBeCheck) {
        // 24-hour mode returns the fixed Common_lbl_SleepUnit label instead of a marker.
        return Constants.TIME_FORMAT.equals("24-hours") ? getResources().getString(R.string.Common_lbl_SleepUnit) :
                sdfTimeMeridian.format(timeToBeCheck);
    }


    /**
     * @param etEndTimePassed    : Hm Edit text for end time
     * @param currentStartHour   : current Start Hour
     * @param currentStartMinute : current Start minute
     */
    public void setEndTime(HMEditText etEndTimePassed, int currentStartHour, int currentStartMinute) {
        // Writes the start time plus one hour. Calendar is lenient, so a start hour of 23 becomes
        // 00 of the next day. The suffix is recomputed from that end time.
        SimpleDateFormat sdfEndTime = new SimpleDateFormat(Constants.TIME_FORMAT.equals("24-hours") ? "HH:mm " : "hh:mm ",
                Locale.getDefault());

        Calendar calToday = Calendar.getInstance();
        calToday.set(Calendar.HOUR_OF_DAY, currentStartHour + 1);
        calToday.set(Calendar.MINUTE, currentStartMinute);
        DateFormatSymbols dfsTime = new DateFormatSymbols(Locale.getDefault());
        dfsTime.setAmPmStrings(meridianFormat = getAmPmStrings());
        sdfEndTime.setDateFormatSymbols(dfsTime);
        etEndTimePassed.setTextWithSuffix(sdfEndTime.format(calToday.getTime()), getCurrentMeridianInTimeFormat(calToday.getTime()));
    }

    public SimpleDateFormat getTimeFormatHours() {
        return new SimpleDateFormat("hh:ss", Locale.getDefault());
    }

    public DecimalFormatSymbols getDecimalFormatSymbolsDefault() {
        return DecimalFormatSymbols.getInstance(Locale.getDefault());
    }

    /**
     * Builds the formatters from Locale.getDefault() at view creation. DecimalFormat rounds
     * half-even, so the one-digit format shows 3 as '3.0' and 2.25 as '2.2'. decimalFormat keeps
     * the default of up to three fraction digits.
     */
    private void setDecimalFormat() {
        separator = getResources().getString(R.string.Common_lbl_separator);
        this.getDecimalFormatSymbolsDefault();
        decimalFormatByNF = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
        decimalFormatForOnePrecision = new DecimalFormat();
        decimalFormatForOnePrecision.setMinimumFractionDigits(1);
        decimalFormatForOnePrecision.setMaximumFractionDigits(1);
        decimalFormatForTwoPrecision = new DecimalFormat();
        decimalFormatForTwoPrecision.setMinimumFractionDigits(2);
        decimalFormatForTwoPrecision.setMaximumFractionDigits(2);
        decimalFormatWithoutDecimal = new DecimalFormat();
        decimalFormatWithoutDecimal.setMinimumFractionDigits(0);
        decimalFormatWithoutDecimal.setMaximumFractionDigits(0);
        decimalFormat = new DecimalFormat();
        decimalFormatForThreePrecision = new DecimalFormat();
        decimalFormatForThreePrecision.setMinimumFractionDigits(3);
        decimalFormatForThreePrecision.setMaximumFractionDigits(3);
    }

    /**
     * Hides the caller's views, builds the header once and shares; shareWithHeader restores the
     * views. Errors are logged, not thrown.
     */
    private void shareView() {
        isShareStopByPermission = false;
        if (shareView != null) {
            try {
                setVisibility(View.GONE, shareView.viewsForInvisibleInShare);
                if (bitmapShareHeaderView == null) {
                    bitmapShareHeaderView = App.getShareHeaderLayout(getActivity(),
                            shareView.viewForShare, shareView.titleForShareView,
                            shareView.imgResForShareView);
                    shareWithHeader();
                } else {
                    shareWithHeader();
                }
            } catch (Exception ex) {
                App.error(TAG, "shareView", ex);
            }
        }
    }

    /**
     * Draws the content on a transparent background under the header, stores it through
     * App.getShareBitmapFileLocation and passes it to App.shareImage. Visibility is restored after
     * the attempt whether or not it failed. shareView is then cleared, so each share needs a new
     * request.
     */
    private void shareWithHeader() {
        try {
            App.shareImage(
                    getActivity(),
                    App.getShareBitmapFileLocation(
                            getActivity(),
                            bitmapShareHeaderView,
                            App.drawImage(shareView.viewForShare,
                                    Color.TRANSPARENT),
                            shareView.titleForShareView, Color.TRANSPARENT),
                    shareView.titleForShareView);
        } catch (Exception ex) {
            App.error(TAG, "shareWithHeader", ex);
        }

        setVisibility(shareView.viewsForInvisibleInShareVisibleStatus, shareView.viewsForInvisibleInShare);
        shareView = null;
    }

    /**
     * Null entries are skipped.
     */
    protected void setVisibility(int visibility, View... views) {
        if (views != null && views.length > 0) {
            for (int index = 0; index < views.length; index++) {
                View view = views[index];
                if (view != null) {
                    view.setVisibility(visibility);
                }
            }
        }
    }

    /**
     * Applies visibilities pairwise; arrays of different lengths change nothing.
     */
    protected void setVisibility(int[] visibilities, View... views) {
        if (views != null && views.length > 0 && visibilities != null && visibilities.length == views.length) {
            for (int index = 0; index < views.length; index++) {
                View view = views[index];
                if (view != null) {
                    view.setVisibility(visibilities[index]);
                }
            }
        }
    }

    public boolean isShareViewSuccess(DashboardActivity Activity, HMBaseViewBindingFragment fragment, String forShareViewTitle,
                                      int forShareViewImgRes, View forShareView, View... viewsForInvisibleInShare) {
        // Returns true unless building the request throws. shareView catches its own errors, so a
        // share that fails and is logged still returns true.
        boolean isSuccess;
        try {
            shareView = new ViewForShare(forShareViewTitle, forShareViewImgRes,
                    forShareView, viewsForInvisibleInShare);
            shareView();
            isSuccess = true;
        } catch (Exception e) {
            App.error(TAG, "shareView", e);
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Snapshot of a share request, taken before any view is hidden.
     */
    class ViewForShare {
        String titleForShareView;
        int imgResForShareView;
        View viewForShare;
        View[] viewsForInvisibleInShare;
        int[] viewsForInvisibleInShareVisibleStatus;

        ViewForShare(String forShareViewTitle, int forShareViewImgRes,
                     View forShareView, View[] viewsForInvisibleInShare) {
            this.titleForShareView = forShareViewTitle;
            this.imgResForShareView = forShareViewImgRes;
            this.viewForShare = forShareView;
            this.viewsForInvisibleInShare = viewsForInvisibleInShare;
            // Visibilities are recorded at construction so the restore returns each view to its
            // earlier state. Entries must not be null here, since getVisibility is called on each
            // one.
            if (viewsForInvisibleInShare != null) {
                this.viewsForInvisibleInShareVisibleStatus = new int[viewsForInvisibleInShare.length];
                for (int index = 0; index < this.viewsForInvisibleInShare.length; index++) {
                    this.viewsForInvisibleInShareVisibleStatus[index] = this.viewsForInvisibleInShare[index].getVisibility();
                }
            }
        }
    }

    /**
     * Asks the host for BLE permission with request code 1012. When the host's check returns
     * false, isBluetoothOpenedRecently is set and false is returned.
     */
    public boolean isPermissionBluttothAllow(DashboardActivity Activity, HMBaseViewBindingFragment fragment) {
        if (!(Activity.checkAndAskPermissionBLE(fragment, 1012))) {
            Constants.isBluetoothOpenedRecently = true;
            return false;
        } else
            return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // super is called only when both arrays are non-empty and of equal length. For request
        // 1012 only the first grant result is read, and a grant clears isBluetoothOpenedRecently.
        if (grantResults != null && permissions != null) {
            if (grantResults.length != 0 && permissions.length != 0 && grantResults.length == permissions.length) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                if (requestCode == 1012) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (Constants.isBluetoothOpenedRecently)
                            Constants.isBluetoothOpenedRecently = false;
                    }
                }
            }
        }
    }

    /**
     * Hide soft-keyboard
     */
    protected void hideSoftKeyboard() {
        // Uses getView, which is null once the view has been destroyed.
        HMBaseViewBindingActivity.hideSoftKeyboard(getActivity(), getView());
    }

    /**
     * Hide Soft-Keyboard
     *
     * @param inputActivity
     */
    protected void hideSoftKeyboard(View inputActivity) {
        HMBaseViewBindingActivity.hideSoftKeyboard(getActivity(), inputActivity);
    }

    /**
     * Set custom font for tabs
     *
     * @param activity
     * @param tabLayout
     */
    public void setCustomFontInTabLayout(HMBaseViewBindingActivity activity, TabLayout tabLayout) {
        // The TabLayout's first child holds one view group per tab. The selected tab gets the bold
        // font resource and the others get the regular one.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        if (vg != null) {
            int tabsCount = vg.getChildCount();
            for (int j = 0; j < tabsCount; j++) {
                ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
                setCustomFontInTabLayout(activity, vgTab, tabLayout.getSelectedTabPosition() == j ? R.string.Common_font_FiraSansBold
                        : R.string.Common_font_FiraSansRegular);
            }
        }
    }

    /**
     * Set custom font for tabs
     *
     * @param activity
     * @param tabLayout
     * @param selectedPosition : Selected Tab-Position
     */
    public void setCustomFontInTabLayout(HMBaseViewBindingActivity activity, TabLayout tabLayout, int selectedPosition) {
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        // Restyles just this one tab, bold only if it is the selected one, and ignores
        // out-of-range positions. Changing the selection therefore needs a call for both the old
        // position and the new one.
        if (vg != null && selectedPosition < vg.getChildCount()) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(selectedPosition);
            setCustomFontInTabLayout(activity, vgTab, tabLayout.getSelectedTabPosition() == selectedPosition ? R.string.Common_font_FiraSansBold
                    : R.string.Common_font_FiraSansRegular);
        }
    }

    /**
     * Set custom font to tabs text in tab-layout
     *
     * @param activity
     * @param vgTab
     * @param fontId
     */
    private void setCustomFontInTabLayout(HMBaseViewBindingActivity activity, ViewGroup vgTab, int fontId) {
        // Only direct TextView children change; their text size is the common_font_h5 dimension in
        // pixels.
        int tabChildsCount = vgTab.getChildCount();
        for (int i = 0; i < tabChildsCount; i++) {
            View tabViewChild = vgTab.getChildAt(i);
            if (tabViewChild instanceof TextView) {
                TextView customFontTextView = ((TextView) tabViewChild);
                customFontTextView.setTypeface(CustomFontUtils.selectTypeface(activity,
                        getResources().getString(fontId)));
                customFontTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_font_h5));
            }
        }
    }

    /**
     * A non-positive timestamp shows '-'.
     */
    protected String setConnectionStatusTime(final long dateInMS) {
        if (dateInMS > 0) {
            return setConnectionStatusTime(new Date(dateInMS));
        } else {
            return "-";
        }
    }

    /**
     * Whole minutes since date, rounded down: 150 seconds ago gives '2'. A future or null date
     * gives '-'.
     */
    protected String setConnectionStatusTimeInMinute(final Date date) {
        if (date != null) {
            final Date dateCurrent = new Date();
            if (date.getTime() <= dateCurrent.getTime()) {
                return String.valueOf((dateCurrent.getTime() - date.getTime()) / (60 * 1000));
            }
        }
        return "-";
    }

    /**
     * Less than 24 hours in the past shows the time, and older shows the date. A null, current or
     * future date gives an empty string. Days count elapsed 24-hour blocks, so 23:50 yesterday
     * seen at 00:10 still shows as a time.
     */
    protected String setConnectionStatusTime(final Date date) {
        String time = "";
        if (date != null) {
            Date dateCurrent = new Date();
            if (date.getTime() < dateCurrent.getTime()) {
                final long totalDays = (dateCurrent.getTime() - date.getTime()) / (24 * 60 * 60 * 1000);
                if (totalDays == 0) {
                    final SimpleDateFormat sdf = new SimpleDateFormat(Constants.TIME_FORMAT.equalsIgnoreCase("24-hours") ? "HH:mm" : "hh:mm a"
                            , Locale.getDefault());
                    time = sdf.format(date);
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());

                    time = sdf.format(date);
                }
            }
        }
        return time;
    }

    /**
     * Entries run from '01' to '60', not '00' to '59': index 0 is '01' and index 59 is '60'.
     */
    protected String[] getMinutes() {
        String[] minutes = new String[60];
        for (int i = 1; i <= 60; i++) {
            minutes[i - 1] = ((i <= 9) ? "0" : "") + i;

        }
        return minutes;
    }

    protected String convertMinutesIntoTime(int minutes) {
        return Utilities.convertMinutesIntoTime(minutes, false);
    }

    /**
     * @param oldDate : OLD Date
     * @param date    : CURRENT DATE
     * @return true if date updated else FALSE
     */
    public static boolean isDateMeasurementModified(String oldDate, String date) {
        // True when the two strings parse to different instants. A parse failure is logged and
        // returns false.
        boolean isDateUpdated = false;
        try {
            isDateUpdated = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(oldDate)
                    .getTime() == Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(date).getTime() ? false
                    : true;
        } catch (Exception ex) {
            App.error(TAG, "isDateMeasurementModified", ex);
        }
        return isDateUpdated;

    }

    /**
     * Will return the date difference between two dates
     *
     * @param sActivityFirstValue  : first date
     * @param sActivitySecondValue : second date
     */
    public static int getDaysDifference(String sActivityFirstValue, String sActivitySecondValue) {
        // Parses both strings with DATE_FORMAT_YYYYMMDD_HHMMSS and delegates to Utilities.getDays;
        // any failure gives 0.
        int iActivityDiff = 0;
        try {
            iActivityDiff = com.obbetia.connect.healthmanager.core.util.Utilities
                    .getDays(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(sActivityFirstValue),
                            Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(sActivitySecondValue));
        } catch (Exception ex) {
            App.error(TAG, "getDaysDifference", ex);
        }
        return iActivityDiff;
    }

    /**
     * @param selectedMedicineList
     * @param txtViewMedicationList
     */
    protected void updateSelectedMedication(ArrayList<Medication> selectedMedicineList,
                                            HMTextView
                                                    txtViewMedicationList) {
        // Joins names as 'A , B , ', trims, and cuts at the last comma, so ['A', 'B'] shows 'A , B
        // ' with one trailing space. A null or empty list clears the text.
        if (selectedMedicineList != null && selectedMedicineList.size() > 0) {

            txtViewMedicationList.setText("");
            String medicationList = "";
            for (Medication medication : selectedMedicineList) {
                medicationList += medication.getMedicationName() + " , ";
            }

            txtViewMedicationList.setText(medicationList.contains(",") ? medicationList
                    .trim().substring(0, medicationList.lastIndexOf(",")) : "");
        } else {
            txtViewMedicationList.setText("");
        }
    }

    /**
     * @param decimalFormat : Decimal-Format
     * @param stringValue   : String Value
     * @return actual-string for parsing
     */
    protected String getActualStringForParse(DecimalFormat decimalFormat, String stringValue) {
        // Returns the input unchanged when it cannot be parsed.
        try {
            return com.obbetia.connect.healthmanager.core.util.Utilities.getDecimalValue(decimalFormat, stringValue);
        } catch (ParseException pe) {
            App.error(TAG, "getActualStringForParse", pe);
        }
        return stringValue;
    }

    /**
     * @param textViewDate : TextView
     * @return true if date current else false
     */
    protected boolean isMeasurementDateCurrent(String textViewDate) {
        // Compares against calToday, which holds the day set at view creation or by the last
        // setTimeOnView. Letter case is ignored.
        return sdfDateDisplay.format(calToday.getTime()).equalsIgnoreCase(textViewDate) ? true
                : false;
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSoftKeyboard();
        // When any record flag is set, an upload is attempted. For a first-time cloud user only
        // that marker is cleared and the record flags stay set; otherwise every record flag is
        // cleared.
        if (Constants.isGewichtRecordAddedOrUpdated || Constants.isPulseAreaRecordAddedOrUpdated
                || Constants.isPulseRecordAddedOrUpdated
                || Constants.isActivityRecordAddedOrUpdated || Constants.isSleepRecordAddedOrUpdated
                || Constants.isBlutDruckRecordAddedOrUpdated || Constants.isGlucoseRecordAddedOrUpdated
                || Constants.isMedicationRecordAddedOrUpdated
                || Constants.isTemperatureRecordAddedOrUpdated) {
            if (!DashboardActivity.isFirstTimeForCloudUser) {
                Constants.isGewichtRecordAddedOrUpdated = false;
                Constants.isPulseAreaRecordAddedOrUpdated = false;
                Constants.isPulseRecordAddedOrUpdated = false;
                Constants.isActivityRecordAddedOrUpdated = false;
                Constants.isSleepRecordAddedOrUpdated = false;
                Constants.isBlutDruckRecordAddedOrUpdated = false;
                Constants.isGlucoseRecordAddedOrUpdated = false;
                Constants.isMedicationRecordAddedOrUpdated = false;
                Constants.isTemperatureRecordAddedOrUpdated = false;
            } else {
                DashboardActivity.isFirstTimeForCloudUser = false;
            }
            syncUploadOnlyRequest();
        }
    }

    public void syncUploadOnlyRequest() {
        // Guests never upload, and without internet nothing starts.
        if (!Constants.IS_GUEST &&
                checkHaveInternet()) {
                callSyncUploadRequest(getActivity());

        }
    }

    /**
     * Both overloads forward to the activity's static destroyAsync and log failures, so teardown
     * never throws from here.
     */
    protected void destroyAsync(AsyncTask... asyncTask) {
        try {
            HMBaseViewBindingActivity.destroyAsync(asyncTask);
        } catch (Exception ex) {
            App.error(TAG, "destroyAsync", ex);
        }
    }

    public void destroyAsync(HMAsyncTask... asyncTask) {
        try {
            HMBaseViewBindingActivity.destroyAsync(asyncTask);
        } catch (Exception ex) {
            App.error(TAG, "destroyHMAsync", ex);
        }
    }

    /**
     * Remove and disconnect the trusted BF600 scale
     */
    public void disconnectBF600() {
        // Sends RemoveAndDisconnect to the scale's service only for a trusted configuration.
        // currentScaleOperation is set to the dashboard operation before the service is started.
        App.debug(TAG + " disconnectBF600 Disconnect Callled : Constants.BF600DeviceConfiguration => "
                + Constants.BF600DeviceConfiguration);
        if (Constants.BF600DeviceConfiguration != null && Constants.BF600DeviceConfiguration.isTrusted()) {
            log.debug(TAG, "disconnectBF600 Disconnect Callled");
            App.debug(TAG, "disconnectBF600 Disconnect Callled");
            Intent startServiceIntent = new Intent(getActivity().getApplicationContext(), BF600ScaleService.class);
            startServiceIntent.putExtra("RemoveAndDisconnect", true);
            BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromDashboard.getScaleCurrentOperation();
            getActivity().startService(startServiceIntent);
        }
    }

    /**
     * Remove and disconnect the trusted SRBF788 scale
     */
    public void disconnectSRBF788() {
        // Same remove-and-disconnect request for SRBF788, gated on a trusted configuration.
        App.debug(TAG + " disconnectSRBF788 Disconnect Callled : Constants.SRBF788DeviceConfiguration => "
                + Constants.SRBF788DeviceConfiguration);
        if (Constants.SRBF788DeviceConfiguration != null && Constants.SRBF788DeviceConfiguration.isTrusted()) {
            log.debug(TAG, "disconnectSRBF788 Disconnect Callled");
            App.debug(TAG, "disconnectSRBF788 Disconnect Callled");
            Intent startServiceIntent = new Intent(getActivity().getApplicationContext(), SRBF788ScaleService.class);
            startServiceIntent.putExtra("RemoveAndDisconnect", true);
            BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromDashboard.getScaleCurrentOperation();
            getActivity().startService(startServiceIntent);
        }
    }

    /**
     * Remove and disconnect the trusted SRBF1 scale
     */
    public void disconnectSRBF1() {
        // Same request for SRBF1, gated on a trusted configuration.
        App.debug(TAG + " disconnectSRBF1 Disconnect Callled : Constants.SRBF1DeviceConfiguration => "
                + Constants.SRBF1DeviceConfiguration);
        if (Constants.SRBF1DeviceConfiguration != null && Constants.SRBF1DeviceConfiguration.isTrusted()) {
            log.debug(TAG, "disconnectSRBF1 Disconnect Called");
            App.debug(TAG, "disconnectSRBF1 Disconnect Called");
            App.debug("disconnectSRBF1 Disconnect Called");
            Intent startServiceIntent = new Intent(getActivity().getApplicationContext(), SRBF1ScaleService.class);
            startServiceIntent.putExtra("RemoveAndDisconnect", true);
            BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromDashboard.getScaleCurrentOperation();
            getActivity().startService(startServiceIntent);
        }
    }

    /**
     * Remove and disconnect the trusted BF850 scale
     */
    public void disconnectBF850() {
        // Same request for BF850, gated on a trusted configuration.
        App.debug(TAG + " disconnectBF850 Disconnect Called : Constants.BF850DeviceConfiguration => "
                + Constants.BF850DeviceConfiguration);
        if (Constants.BF850DeviceConfiguration != null && Constants.BF850DeviceConfiguration.isTrusted()) {
            log.debug(TAG, "disconnectBF850 Disconnect Called");
            App.debug(TAG, "disconnectBF850 Disconnect Called");
            App.debug("disconnectBF850 Disconnect Called");
            Intent startServiceIntent = new Intent(getActivity().getApplicationContext(), BF850ScaleService.class);
            startServiceIntent.putExtra("RemoveAndDisconnect", true);
            BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromDashboard.getScaleCurrentOperation();
            getActivity().startService(startServiceIntent);
        }
    }

    /**
     * Remove and disconnect the trusted BF105 scale
     */
    public void disconnectBF105() {
        // Same request for BF105, gated on a trusted configuration.
        App.debug(TAG + " disconnectBF105 Disconnect Callled : Constants.BF105DeviceConfiguration => "
                + Constants.BF105DeviceConfiguration);
        if (Constants.BF105DeviceConfiguration != null && Constants.BF105DeviceConfiguration.isTrusted()) {
            log.debug(TAG, "disconnectBF105 Disconnect Called");
            App.debug(TAG, "disconnectBF105 Disconnect Called");
            Intent startServiceIntent = new Intent(getActivity().getApplicationContext(), BF105ScaleService.class);
            startServiceIntent.putExtra("RemoveAndDisconnect", true);
            BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromDashboard.getScaleCurrentOperation();
            getActivity().startService(startServiceIntent);
        }
    }

    /**
     * Remove and disconnect the trusted BF950 scale
     */
    public void disconnectBF950() {
        // Same request for BF950, gated on a trusted configuration.
        App.debug(TAG + " disconnectBF950 Disconnect Callled : Constants.BF950DeviceConfiguration => "
                + Constants.BF950DeviceConfiguration);
        if (Constants.BF950DeviceConfiguration != null && Constants.BF950DeviceConfiguration.isTrusted()) {
            log.debug(TAG, "disconnectBF950 Disconnect Called");
            App.debug(TAG, "disconnectBF950 Disconnect Called");
            Intent startServiceIntent = new Intent(getActivity().getApplicationContext(), BF950ScaleService.class);
            startServiceIntent.putExtra("RemoveAndDisconnect", true);
            BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromDashboard.getScaleCurrentOperation();
            getActivity().startService(startServiceIntent);
        }
    }

    /**
     * Show the keep-weight dialog if the weight is within the keep-weight range
     *
     * @param activity        : activity
     * @param weightKg        : weight in kg
     * @param compareWeightKg : weight to compare with in kg
     */
    public void showKeepWeightDialog(HMBaseViewBindingActivity activity, float weightKg, float compareWeightKg) {
        // Passes a tolerance of 1.0 to isWeightKgInKeepWeight. Inside the tolerance the host shows
        // the dialog; outside it, isKeepWeightDialogShown is reset to false. Both branches write a
        // detail log.
        if (activity == null) {
            return;
        }
        try {
            if (com.obbetia.connect.healthmanager.core.util.Utilities.isWeightKgInKeepWeight(weightKg, compareWeightKg, 1.0f)) {
                HMLogger.writeDetailLogs(activity, "Detailed Logs : Weight : HMBaseViewBindingFragment",
                        "isWeightKgInKeepWeight() : true", 1, true);
                activity.showKeepWeightDialog(activity);
            } else {
                HMLogger.writeDetailLogs(activity, "Detailed Logs : Weight : HMBaseViewBindingFragment",
                        "isWeightKgInKeepWeight() : false", 1, true);
                new HMSharedPreferences(activity).putBoolean("isKeepWeightDialogShown", false);
            }
        } catch (Exception ex) {
            App.error(TAG, "showKeepWeightDialog Error:", ex);
        }
    }

    /**
     * Routes to the host activity. Returns false for a null object, a detached fragment or any
     * exception, including a host that is not an HMBaseViewBindingActivity.
     */
    public boolean dismiss(String from, Object object) {
        try {
            if (object != null && getActivity() != null) {
                return ((HMBaseViewBindingActivity) getActivity()).dismiss(from, object);
            }
        } catch (Exception ex) {
            App.error(TAG, from + "_dismiss", ex);
        }
        return false;
    }

    /**
     * A call with a single Object resolves to the fixed-arity overload above. This overload
     * dismisses each element in turn.
     */
    public void dismiss(String from, Object... objects) {
        if (objects != null && objects.length > 0) {
            for (Object object : objects) {
                dismiss(from, object);
            }
        }
    }

    /**
     * Same routing as dismiss; returns false when nothing was shown.
     */
    public boolean show(String from, Object object) {
        try {
            if (object != null && getActivity() != null) {
                return ((HMBaseViewBindingActivity) getActivity()).show(from, object);
            }
        } catch (Exception ex) {
            App.error(TAG, from + "_show", ex);
        }
        return false;
    }

    public boolean show(String from, Object object, FragmentManager fragmentManager) {
        try {
            if (object != null && getActivity() != null) {
                return ((HMBaseViewBindingActivity) getActivity()).show(from, object, fragmentManager);
            }
        } catch (Exception ex) {
            App.error(TAG, from + "_show", ex);
        }
        return false;
    }

    public boolean show(String from, Object object, FragmentManager fragmentManager, String tag) {
        try {
            if (object != null && getActivity() != null) {
                return ((HMBaseViewBindingActivity) getActivity()).show(from, object, fragmentManager, tag);
            }
        } catch (Exception ex) {
            App.error(TAG, from + "_show", ex);
        }
        return false;
    }


    /**
     * Checks paired wearables in a fixed order and shows only the first removal alert found. Only
     * when none has a MAC does it delete the user and go to the welcome screen; that last cast
     * needs activity to be an HMBaseViewBindingActivity.
     */
    protected void checkActivityDevicesAdded(Activity activity) {
        //AW85
        if (Constants.currentUserAsDeviceSettingsForAW85 != null
                && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null
                && !Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().equals("")) {
            showAlertForAW85Removal();
        }
        //AS95
        else if (Constants.currentUserAsDeviceSettingsForAS95 != null
                && Constants.currentUserAsDeviceSettingsForAS95.getMACAddress() != null
                && !Constants.currentUserAsDeviceSettingsForAS95.getMACAddress().equals("")) {
            showAlertForAS95Removal();
        }
        //AS87
        else if (Constants.currentUserAsDeviceSettingsForAS87 != null
                && Constants.currentUserAsDeviceSettingsForAS87.getMACAddress() != null
                && !Constants.currentUserAsDeviceSettingsForAS87.getMACAddress().equals("")) {
            showAlertForAS87Removal();
        }
        //AS97
        else if (Constants.currentUserAsDeviceSettingsForAS97 != null
                && Constants.currentUserAsDeviceSettingsForAS97.getMACAddress() != null
                && !Constants.currentUserAsDeviceSettingsForAS97.getMACAddress().equals("")) {
            showAlertForAS97Removal();
        }
        //AS99
        else if (Constants.currentUserAsDeviceSettingsForAS99 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForAS99.getMACAddress())) {
            showAlertForAS99Removal();
        }
        //AS98
        else if (Constants.currentUserAsDeviceSettingsForAS98 != null
                && Constants.currentUserAsDeviceSettingsForAS98.getMACAddress() != null
                && !Constants.currentUserAsDeviceSettingsForAS98.getMACAddress().equals("")) {
            showAlertForAS98Removal();
        }
        //User
        else {
            deleteUser(TAG + " _checkActivityDevicesAdded ");
            redirectToWelcomeScreen((HMBaseViewBindingActivity) activity);
        }
    }

    protected void redirectToWelcomeScreen(HMBaseViewBindingActivity activity) {
        // Stops the dashboard timer and marks sync as not started before opening UserActivity with
        // flags that clear the task.
        DashboardActivity.stopTimer();
        DashboardActivity.syncStarted = false;
        final Intent intent = new Intent(activity, UserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityWithAnimation(intent);
    }

    protected Map<String, String> getSystemSettingsMap() {
        // Snapshot of the current display settings under fixed keys.
        Map<String, String> systemMap = new HashMap<String, String>();
        systemMap.put("TimeFormat", Constants.TIME_FORMAT);
        systemMap.put("DateFormat", Constants.DATE_FORMAT);
        systemMap.put("MetricFormat", Constants.METRIC_FORMAT);
        systemMap.put("Language", Constants.LANGUAGE);
        return systemMap;
    }

    protected void insertActivitySensorSettings(String from, ActivitySensorSettings userActivitySensorSettingsFromServer, SettingsDataHelper mSettingsDataHelper) {
        //ActivitySensorSettings
        try {
            // Fills the shared Constants.currentUserActivitySensorSettings with defaults and takes
            // only the dates and source from the server record, then inserts it. Any failure is
            // logged and the insert skipped.
            float inches = 0f;
            Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
            Constants.currentUserActivitySensorSettings.setGoalSteps(10000);
            // Walking stride is 40% of height, rounded: 175 cm gives 70 cm. That converts to
            // round(27.56) = 28 inches, then to 2 feet (the int of 28/12) and round(0.333 x 12) =
            // 4 inches.
            Constants.currentUserActivitySensorSettings.setStrideWalkCM(Math.round(Constants.HeightCM * 0.4f));
            inches = Math.round(Constants.currentUserActivitySensorSettings.getStrideWalkCM() * 0.3937008);
            inches = inches / 12;
            Constants.currentUserActivitySensorSettings.setStrideWalkFt((int) inches);
            Constants.currentUserActivitySensorSettings.setStrideWalkInch(Math
                    .round((inches - Constants.currentUserActivitySensorSettings.getStrideWalkFt()) * 12));
            Constants.currentUserActivitySensorSettings.setStrideRunCM(75);
            Constants.currentUserActivitySensorSettings.setStrideRunFt(2);
            Constants.currentUserActivitySensorSettings.setStrideRunInch(6);
            Constants.currentUserActivitySensorSettings.setGoalUnit(com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Steps.getValue());
            Constants.currentUserActivitySensorSettings.setGoal(0);
            Constants.currentUserActivitySensorSettings.setGoalSleep(480);
            Constants.currentUserActivitySensorSettings.setAlarmStatus(false);
            Constants.currentUserActivitySensorSettings.setAlarmHour(0);
            Constants.currentUserActivitySensorSettings.setAlarmMinute(0);
            Constants.currentUserActivitySensorSettings.setMacAddress("");
            Constants.currentUserActivitySensorSettings.setOver100PctGoal(true);
            // Default weight of 70 kg; the pound value is derived from it.
            Constants.currentUserActivitySensorSettings.setWeightKg(70f);
            Constants.currentUserActivitySensorSettings.setWeightPound((float) com.obbetia.connect.healthmanager.core.util.Utilities
                    .convertKgToPound(Constants.currentUserActivitySensorSettings.getWeightKg(), true));
            float WeightKg = Constants.currentUserActivitySensorSettings.getWeightKg();
            // With 70 kg this stores 693 x 70 - 4500 = 44010.
            Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep((693f * WeightKg) - 4500f);
            int bmr = 0;

            // BMR stays 0 if calculateBMR throws.
            try {
                bmr = com.obbetia.connect.healthmanager.core.util.Utilities.calculateBMR(WeightKg);
            } catch (Exception ex) {
                App.error(from, "insertActivitySensorSettings", ex);
            }
            
            Constants.currentUserActivitySensorSettings.setCreatedDate(userActivitySensorSettingsFromServer.getCreatedDate());
            Constants.currentUserActivitySensorSettings.setGlobalTime(userActivitySensorSettingsFromServer.getGlobalTime());
            Constants.currentUserActivitySensorSettings.setSource(userActivitySensorSettingsFromServer.getSource());
            Constants.currentUserActivitySensorSettings.setUpdatedSource("");
            // The stored BMR also feeds the calorie goal below: 1537 becomes 1600, and 1500 stays
            // 1500.
            Constants.currentUserActivitySensorSettings.setBMR(bmr);
            // Round the calorie goal up to the next hundred
            Constants.currentUserActivitySensorSettings.setCalorieGoal(((bmr + 99) / 100) * 100);
            mSettingsDataHelper.insertASSettings(Constants.currentUserActivitySensorSettings);

        } catch (Exception ex) {
            App.error(from, "insertActivitySensorSettings : " + ex);
        }
    }

    /**
     * Inserts one SyncRecordHistory row for each of the 34 listed tables, with LastsyncHistoryID 0
     * for the current user. Each call adds new rows.
     */
    protected void insertSyncRecordHistory() {
        syncHistoryTableName("ASSettings");
        syncHistoryTableName("DeviceClassDurationSettings");
        syncHistoryTableName("GlucoseMeasurement");
        syncHistoryTableName("GlucoseSettings");
        syncHistoryTableName("MeasurementMedicationRef");
        syncHistoryTableName("Measurements");
        syncHistoryTableName("Medication");
        syncHistoryTableName("ScaleMeasurement");
        syncHistoryTableName("User");
        syncHistoryTableName("Settings");
        syncHistoryTableName("UserDevices");
        syncHistoryTableName("UserTargetWeight");
        syncHistoryTableName("UserWHRManagement");
        syncHistoryTableName("ASMeasurements");
        syncHistoryTableName("ASMeasurementDetails");
        syncHistoryTableName("SleepDetails");
        syncHistoryTableName("SleepMaster");
        syncHistoryTableName("ASDeviceSettings");
        syncHistoryTableName("POMeasurement");
        syncHistoryTableName("MedicationTaken");
        syncHistoryTableName("PulseMeasurements");
        syncHistoryTableName("GoalSettings");
        syncHistoryTableName("UserComments");
        syncHistoryTableName("DeviceClassConfiguration");
        syncHistoryTableName("UserProfilePicture");
        syncHistoryTableName("AdvancedScaleSettings");
        syncHistoryTableName("TemperatureSettings");
        syncHistoryTableName("TemperatureMeasurements");
        syncHistoryTableName("DeviceClientDetails");
        syncHistoryTableName("DeviceClientRelationship");
        syncHistoryTableName("WaterDeviceSettings");
        syncHistoryTableName("WaterMeasurements");
        syncHistoryTableName("WaterSettings");
        syncHistoryTableName("ECGMeasurements");

    }

    /**
     * Each row opens and closes its own DatabaseManager reference.
     */
    private void syncHistoryTableName(String tableName) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("TableName", tableName);
        contentValues.put("LastsyncHistoryID", 0);
        contentValues.put("UserId", Constants.USER_ID);
        database.insert("SyncRecordHistory", null, contentValues);
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Insert Default Record For UserSyncSettings For "AutoSync,SyncTimeInterval,Wireless,MobileDataConnection,Roaming".
     */
    protected void insertUserSyncSettings() {
        // Default sync settings for the current user: auto sync on, interval 30, Wi-Fi and mobile
        // data allowed, roaming off.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("UserId", Constants.USER_ID);
        contentValues.put("IsAutoSync", true);
        contentValues.put("SyncTimeInterval", 30);
        contentValues.put("IsDeleted", 0);
        contentValues.put("Wireless", true);
        contentValues.put("MobileDataConnection", true);
        contentValues.put("Roaming", false);
        database.insert("UserSyncSettings", null, contentValues);
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Create Content value for user register for site
     *
     * @param userDetailsFromMeravio
     * @param objPostCreateNewUserObjFromServer
     * @return
     * @throws ParseException
     */
    protected ContentValues getUserContentValues(PostCreateNewUserDetails objPostCreateNewUserObjFromServer, UserDetails userDetailsFromMeravio) throws ParseException {

        // Side effects come first: encryptedPassword and APP_DEVICE_ID are taken from the server
        // response.
        Constants.encryptedPassword = objPostCreateNewUserObjFromServer.getEncryptedPassword();
        Constants.APP_DEVICE_ID = objPostCreateNewUserObjFromServer.getDeviceId();
        ContentValues userContentMeravio = new ContentValues();
        // String format for getting DOB.
        SimpleDateFormat sdfDOBForServer = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date dob = null;
        Date userCreatedDate = null;
        // DOB: the server's ISO-style value is tried first, then the user's DATE_FORMAT value. The
        // finally block puts whatever dob ended as. If both parses failed, its
        // NullPointerException is logged and DOB is left out.
        try {
            dob = sdfDOBForServer.parse(objPostCreateNewUserObjFromServer.getDOB());
            userContentMeravio.put("DOB", Double.parseDouble(String.valueOf(dob
                    .getTime())));
        } catch (Exception ex) {
            App.error(TAG, "getUserContentValues 1", ex);
            try {
                SimpleDateFormat sdfDOB = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                dob = sdfDOB.parse(userDetailsFromMeravio.getDOB());
                userContentMeravio.put("DOB", Double.parseDouble(String.valueOf(dob
                        .getTime())));
            } catch (Exception ex2) {
                App.error(TAG, "getUserContentValues 2", ex2);
            }
        } finally {
            try {
                userContentMeravio.put("DOB", Double.parseDouble(String.valueOf(dob
                        .getTime())));
            } catch (Exception ex) {
                App.error(TAG, "getUserContentValues 3", ex);
            }
        }
        // Not guarded: an unparsable GlobalTime throws a ParseException to the caller.
        userCreatedDate = sdfDOBForServer.parse(objPostCreateNewUserObjFromServer.getGlobalTime());
        userContentMeravio.put("FirstName", objPostCreateNewUserObjFromServer.getFirstName());
        userContentMeravio.put("LastName", objPostCreateNewUserObjFromServer.getLastName());
        userContentMeravio.put("Initials", objPostCreateNewUserObjFromServer.getInitials());
        userContentMeravio.put("Gender", objPostCreateNewUserObjFromServer.getGender());
        userContentMeravio.put("HeightCM", objPostCreateNewUserObjFromServer.getHeightCm());
        userContentMeravio.put("HeightFeet", objPostCreateNewUserObjFromServer.getHeightFeet());
        userContentMeravio.put("HeightInch", objPostCreateNewUserObjFromServer.getHeightInch());
        userContentMeravio.put("EMailId", objPostCreateNewUserObjFromServer.getEmail());
        userContentMeravio.put("Password", objPostCreateNewUserObjFromServer.getEncryptedPassword());
        userContentMeravio.put("IsReceiveNewsLetters", objPostCreateNewUserObjFromServer.isReceiveNewsLetters());
        userContentMeravio.put("ReceiveNewsLettersGlobalTime", UserDataHelper.getGDPRUTCFormatValue(objPostCreateNewUserObjFromServer.getReceiveNewsLettersGlobalTime()));
        userContentMeravio.put("NewsletterStatus", objPostCreateNewUserObjFromServer.getNewsletterStatus());
        userContentMeravio.put("IsEmailVerified", objPostCreateNewUserObjFromServer.getIsEmailVerified());
        userContentMeravio.put("GDPRAcceptedDateTime", UserDataHelper.getGDPRUTCFormatValue(objPostCreateNewUserObjFromServer.getGDPRAcceptedDateTime()));
        userContentMeravio.put("GDPRAcceptedPlatform", objPostCreateNewUserObjFromServer.getGDPRAcceptedPlatform());
        userContentMeravio.put("IsGDPRAccepted", objPostCreateNewUserObjFromServer.getIsGDPRAccepted());
        userContentMeravio.put("isDoubleOptInNewsletter", objPostCreateNewUserObjFromServer.getIsDoubleOptInNewsletter());
        userContentMeravio.put("IsGuestUser", Constants.IS_GUEST);
        // Dates are stored as epoch milliseconds in a double.
        userContentMeravio.put("CreatedDate", Double.parseDouble(String
                .valueOf(userCreatedDate.getTime())));
        userContentMeravio.put("SafeLogin", true);
        userContentMeravio.put("ShowTutorial", true);
        userContentMeravio.put("GlobalTime", objPostCreateNewUserObjFromServer
                .getGlobalTime());
        userContentMeravio.put("FinalIdentifier", objPostCreateNewUserObjFromServer.getFinalIdentifier());
        userContentMeravio.put("IsNewRecord", true);
        userContentMeravio.put("IsLastActive", true);
        userContentMeravio.put("Source", objPostCreateNewUserObjFromServer.getSource());

        userContentMeravio.put("DeviceId", objPostCreateNewUserObjFromServer.getDeviceId());

        return userContentMeravio;
    }

    /**
     * Same mapping for an updated registration, with three differences: initials and the
     * newsletter fields come from userDetails, and DeviceId comes from the current
     * Constants.APP_DEVICE_ID. APP_DEVICE_ID itself is not changed.
     */
    protected ContentValues getUpdateSiteUserContentValues(PostUpdateRegistrationDetails objPostUpdateRegistrationDetailsFromServer, UserDetails userDetails) throws ParseException {

        Constants.encryptedPassword = objPostUpdateRegistrationDetailsFromServer.getEncryptedPassword();
        ContentValues userContentMeravio = new ContentValues();
        // String format for getting DOB.
        SimpleDateFormat sdfDOBForServer = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date dob = null;
        Date userCreatedDate = null;
        try {
            dob = sdfDOBForServer.parse(objPostUpdateRegistrationDetailsFromServer.getDOB());
            userContentMeravio.put("DOB", Double.parseDouble(String.valueOf(dob
                    .getTime())));
        } catch (Exception ex) {
            App.error(TAG, "getUpdateSiteUserContentValues 1", ex);
            try {
                SimpleDateFormat sdfDOB = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                dob = sdfDOB.parse(userDetails.getDOB());
                userContentMeravio.put("DOB", Double.parseDouble(String.valueOf(dob
                        .getTime())));
            } catch (Exception ex2) {
                App.error(TAG, "getUpdateSiteUserContentValues 2", ex2);
            }
        } finally {
            try {
                userContentMeravio.put("DOB", Double.parseDouble(String.valueOf(dob
                        .getTime())));
            } catch (Exception ex) {
                App.error(TAG, "getUpdateSiteUserContentValues 3", ex);
            }
        }
        userCreatedDate = sdfDOBForServer.parse(objPostUpdateRegistrationDetailsFromServer.getGlobalTime());
        userContentMeravio.put("FirstName", objPostUpdateRegistrationDetailsFromServer.getFirstName());
        userContentMeravio.put("LastName", objPostUpdateRegistrationDetailsFromServer.getLastName());
        userContentMeravio.put("Initials", userDetails.getInitials());
        userContentMeravio.put("Gender", objPostUpdateRegistrationDetailsFromServer.getGender());
        userContentMeravio.put("HeightCM", objPostUpdateRegistrationDetailsFromServer.getHeightCm());
        userContentMeravio.put("HeightFeet", objPostUpdateRegistrationDetailsFromServer.getHeightFeet());
        userContentMeravio.put("HeightInch", objPostUpdateRegistrationDetailsFromServer.getHeightInch());
        userContentMeravio.put("EMailId", objPostUpdateRegistrationDetailsFromServer.getEmail());
        userContentMeravio.put("Password", objPostUpdateRegistrationDetailsFromServer.getEncryptedPassword());
        userContentMeravio.put("IsReceiveNewsLetters", userDetails.isReceiveNewsLetters());
        userContentMeravio.put("ReceiveNewsLettersGlobalTime", UserDataHelper.getGDPRUTCFormatValue(userDetails.getReceiveNewsLettersGlobalTime()));
        userContentMeravio.put("NewsletterStatus", userDetails.getNewsletterStatus());
        userContentMeravio.put("IsEmailVerified", objPostUpdateRegistrationDetailsFromServer.isEmailVerified());
        userContentMeravio.put("GDPRAcceptedDateTime", UserDataHelper.getGDPRUTCFormatValue(objPostUpdateRegistrationDetailsFromServer.getGDPRAcceptedDateTime()));
        userContentMeravio.put("GDPRAcceptedPlatform", objPostUpdateRegistrationDetailsFromServer.getGDPRAcceptedPlatform());
        userContentMeravio.put("IsGDPRAccepted", objPostUpdateRegistrationDetailsFromServer.getIsGDPRAccepted());
        userContentMeravio.put("isDoubleOptInNewsletter", objPostUpdateRegistrationDetailsFromServer.getIsDoubleOptInNewsletter());
        userContentMeravio.put("IsGuestUser", Constants.IS_GUEST);
        userContentMeravio.put("CreatedDate", Double.parseDouble(String
                .valueOf(userCreatedDate.getTime())));
        userContentMeravio.put("SafeLogin", true);
        userContentMeravio.put("ShowTutorial", true);
        userContentMeravio.put("GlobalTime", objPostUpdateRegistrationDetailsFromServer
                .getGlobalTime());
        userContentMeravio.put("FinalIdentifier", objPostUpdateRegistrationDetailsFromServer.getFinalIdentifier());
        userContentMeravio.put("IsNewRecord", true);
        userContentMeravio.put("IsLastActive", true);
        userContentMeravio.put("Source", objPostUpdateRegistrationDetailsFromServer.getSource());

        userContentMeravio.put("DeviceId", Constants.APP_DEVICE_ID);

        return userContentMeravio;
    }

    /**
     * Replaces device state with fresh empty objects rather than null, so code that null-checks
     * these fields finds objects; only the BM81 pair becomes null. The MAC preference writes below
     * use apply and so finish asynchronously.
     */
    protected void clearDeviceRelatedConstants() {
        Constants.currentUserAsDeviceSettingsForAS80 = new ASDeviceSettings();
        Constants.currentUserAsDeviceSettingsForAS81 = new ASDeviceSettings();
        Constants.currentUserAsDeviceSettingsForAS87 = new ASDeviceSettings();
        Constants.currentUserAsDeviceSettingsForAS97 = new ASDeviceSettings();
        Constants.currentUserAsDeviceSettingsForAW85 = new ASDeviceSettings();
        Constants.currentUserAsDeviceSettingsForAS95 = new ASDeviceSettings();
        Constants.currentUserAsDeviceSettingsForAS98 = new ASDeviceSettings();
        Constants.currentUserAsDeviceSettingsForAS99 = new ASDeviceSettings();
        Constants.currentWaterDeviceSettingsForDM20 = new WaterDeviceSettings();
        Constants.BM75DeviceConfiguration = new DeviceClientRelationship();
        Constants.BM85DeviceConfiguration = new DeviceClientRelationship();
        Constants.BC85DeviceConfiguration = new DeviceClientRelationship();
        Constants.Bm77DeviceConfiguration = new DeviceClientRelationship();
        Constants.BC57DeviceConfiguration = new DeviceClientRelationship();
        Constants.BM54DeviceConfiguration = new DeviceClientRelationship();
        Constants.SRBM788DeviceConfiguration = new DeviceClientRelationship();
// for bm57
        Constants.BM57DeviceConfiguration = new DeviceClientRelationship();
        Constants.GL50DeviceConfiguration = new DeviceClientRelationship();

        Constants.PO60DeviceConfiguration = new DeviceClientRelationship();
        Constants.SRBM1DeviceConfiguration = new DeviceClientRelationship();
        Constants.BF600DeviceConfiguration = new DeviceClientRelationship();
        Constants.SRBF788DeviceConfiguration = new DeviceClientRelationship();
        Constants.BF850DeviceConfiguration = new DeviceClientRelationship();
        Constants.BF105DeviceConfiguration = new DeviceClientRelationship();
        Constants.SRBF1DeviceConfiguration = new DeviceClientRelationship();
        Constants.BF800DeviceConfiguration = new DeviceClientRelationship();
        Constants.BF950DeviceConfiguration = new DeviceClientRelationship();
        Constants.BC54DeviceConfiguration = new DeviceClientRelationship();
        Constants.BM93DeviceConfiguration = new DeviceClientRelationship();
        Constants.BM96DeviceConfiguration = new DeviceClientRelationship();
        Constants.currentBF600User = new DeviceClientDetails();
        Constants.currentSRBF788User = new DeviceClientDetails();
        Constants.currentBF850User = new DeviceClientDetails();
        Constants.currentBF105User = new DeviceClientDetails();
        Constants.currentSRBF1User = new DeviceClientDetails();
        Constants.currentSRBM1User = new DeviceClientDetails();
        Constants.currentBm75User = new DeviceClientDetails();
        Constants.currentBm85User = new DeviceClientDetails();
        Constants.currentBc85User = new DeviceClientDetails();
        Constants.currentBm77User = new DeviceClientDetails();
        Constants.currentBc57User = new DeviceClientDetails();
        Constants.currentBM54User = new DeviceClientDetails();
        Constants.currentSRBM788User = new DeviceClientDetails();
        Constants.currentBm57User = new DeviceClientDetails();
        Constants.currentBc54User = new DeviceClientDetails();
        Constants.currentBM93User = new DeviceClientDetails();
        Constants.currentBM96User = new DeviceClientDetails();
        Constants.BM81DeviceConfiguration = null;
        Constants.currentBm81User = null;

        Constants.currentDeviceId = 0;
        Constants.isBluetoothDevicesAdded = false;
        Constants.isNfcDevicesAdded = false;
        // sharedPreferences must already exist from onViewCreated.
        sharedPreferences.edit().putString("as98_MACAdress", null).apply();
        sharedPreferences.edit().putString("as95_MACAdress", null).apply();
        sharedPreferences.edit().putString("AS87_MACAdress", null).apply();
        sharedPreferences.edit().putString("AS97_MACAdress", null).apply();

        sharedPreferences.edit().putString("BF600MACAddress", null).apply();
        sharedPreferences.edit().putString("SRBF788MACAddress", null).apply();
        sharedPreferences.edit().putString("SRBF1MACAddress", null).apply();
        sharedPreferences.edit().putString("BF850MACAddress", null).apply();
        sharedPreferences.edit().putString("BF105MACAddress", null).apply();

    }

    /**
     * Called when the scale is found disconnected
     */

    public void onDisConnectDevice(DisConnectDevice mDisConnectDevice) {

    }

    /**
     * Check the BF720 connection shortly after registering for notifications
     *
     * @param DeviceName                 : name of the device
     * @param bleApiForNewScale          : scale api, created if null
     * @param mHMBaseViewBindingActivity : activity
     * @param fragment                   : fragment
     */
    protected BleApiForNewScale checkBF720ConnectionStatus(String DeviceName, BleApiForNewScale bleApiForNewScale, HMBaseViewBindingActivity mHMBaseViewBindingActivity, HMBaseViewBindingFragment fragment) {
        // Only a BF720 name, in any letter case, triggers the check. The api is created when
        // missing or else re-registered for notifications, and 200 ms later onDisConnectDevice
        // fires if the service reports no connection.
        if ("BF720".equalsIgnoreCase(DeviceName)) {
            if (bleApiForNewScale == null) {
                bleApiForNewScale = new BleApiForNewScale(mHMBaseViewBindingActivity, fragment);
            } else bleApiForNewScale.registerForNotifications();

            // new Handler() binds to the calling thread's Looper, so this should be called from
            // the main thread.
            new Handler().postDelayed(new Runnable() {

                public void run() {
                    if (!BF720ScaleService.isConnected) {
                        onDisConnectDevice(new DisConnectDevice());
                    }
                }
            }, 200);
        }
        // Returned so the caller keeps the instance that may have been created here.
        return bleApiForNewScale;
    }

    public void removeFrgTillFrgName(final String frgName, final Bundle bundle) {
        // No effect when detached; the removal is posted to the UI thread.
        final HMBaseViewBindingActivity activity = (HMBaseViewBindingActivity) getActivity();
        if (activity == null)
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.removeFrg(activity, frgName, bundle);
            }
        });
    }

    /**
     * Get date without seconds
     *
     * @param date : Date
     */
    public Date getDateTimeWithZeroSecond(Date date) {
        // Zeroes the seconds only; milliseconds stay, so 10:15:42.500 becomes 10:15:00.500.
        Calendar cal = App.getCalendar();
        cal.setTime(date);
        cal.set(Calendar.SECOND, 0);
        date = cal.getTime();
        return date;
    }

    public String stringFromDate(SimpleDateFormat sdf, Date date) {
        String strDate = "";
        // Formats the date at midnight of its day through App.clearCalHourMinSecMills. On failure
        // the raw date is formatted, or an empty string is returned for null.
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar = App.clearCalHourMinSecMills(calendar);
            strDate = sdf.format(calendar.getTime());
        } catch (Exception ex) {
            App.error(TAG, "stringFromDate", ex);
            if (date != null) {
                strDate = sdf.format(date);
            }
        }
        return strDate;
    }

    public boolean isEnableBluetoothPermission() {
        try {
            // True only when an adapter exists and is on. Otherwise the enable request starts with
            // code 1012 and false is returned at once; the user's answer arrives later. Exceptions
            // give false.
            BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter;
            adapter = bluetoothManager.getAdapter();
            if (adapter != null && adapter.isEnabled()) {

                return true;
            }
            Constants.isBluetoothOpenedRecently = true;

            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ((HMBaseViewBindingActivity) getActivity()).startActivityForResult(this, enableBtIntent, 1012);
        } catch (Exception ex) {
            return false;
        }
        return false;

    }

    public void nearByDeviceRequestPermission() {
        // Requests BLUETOOTH_CONNECT and BLUETOOTH_SCAN with code 1033; failures are ignored.
        try {
            ((HMBaseViewBindingActivity) getActivity()).checkAndAskPermission(new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, this, 1033);
        } catch (Exception ex) {

        }
    }

    public boolean isNearByDeviceStatus() {
        boolean isNearByDeviceStatus;
        try {
            // Checks BLUETOOTH_CONNECT only; any exception counts as not granted.
            if (ContextCompat.checkSelfPermission((HMBaseViewBindingActivity) getActivity(), Manifest.permission.BLUETOOTH_CONNECT)
                    == PackageManager.PERMISSION_GRANTED) {
                isNearByDeviceStatus = true;
            } else {
                isNearByDeviceStatus = false;

            }
        } catch (Exception e) {
            isNearByDeviceStatus = false;

        }
        return isNearByDeviceStatus;
    }

    public boolean btPermissionStatus() {
        boolean isPermissionGranted;
        try {
            // Despite the name, reports whether the device has the BLE system feature; false on
            // any exception.
            PackageManager pm = getActivity().getPackageManager();
            isPermissionGranted = pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        } catch (Exception ex) {
            isPermissionGranted = false;
        }
        return isPermissionGranted;
    }

    public boolean checkNonSupportedDevicesForHmPro() {
        // Merges the selected devices from three sources keyed by name, and returns true when any
        // of the eight listed keys is present. Only key presence matters, so keys that overlap
        // between sources are harmless.
        boolean isNonSupportedDeviceAdded = false;

        if (deviceDataHelper == null) {
            deviceDataHelper = new DeviceDataHelper(getActivity());
        }

        // Bluetooth Device
        HashMap<String, Device> bluetoothDevicesMap = deviceDataHelper.showSelectedDevices();
        bluetoothDevicesMap.putAll(deviceDataHelper.showActivitySensorSelectedDevices());
        // Water Device
        bluetoothDevicesMap.putAll(deviceDataHelper.showWaterDeviceSelectedDevices());

        // Check Non-Supported Device In Bluetooth Device List
        if (bluetoothDevicesMap.containsKey("AS80")
                || bluetoothDevicesMap.containsKey("AS81")
                || bluetoothDevicesMap.containsKey("AS95")
                || bluetoothDevicesMap.containsKey("AS97")
                || bluetoothDevicesMap.containsKey("AW85")
                || bluetoothDevicesMap.containsKey("BF800")
                || bluetoothDevicesMap.containsKey("BM75")
                || bluetoothDevicesMap.containsKey("GS485")) {
            isNonSupportedDeviceAdded = true;
        }
        return isNonSupportedDeviceAdded;
    }


    @Override
    public void onClick(View view) {
    }

    /**
     * Null until setDateFormatSymbolsWithMeridian has run in onViewCreated.
     */
    public String[] getAmPmStrings() {
        return meridianFormat;
    }

    /**
     * Callback for the Set button of showNumberPickerDialog; it replaces writing the field.
     */
    public interface OnClickNumberPicker {
        public void onClick(NumberPicker numberPicker);
    }


    /**
     * This no-argument hook is empty; onViewCreated calls initViews(View) instead.
     */
    @Override
    public void initViews() {

    }

    /**
     * ***********************************************For Notification Permission*************************************************
     */


    protected boolean isNotificationPermissionAvailable() {
        // Android 13 (API 33) and above need POST_NOTIFICATIONS. When it is missing, it is
        // requested with code 1050 and false is returned before the answer arrives. Older
        // versions, and any exception, return true.
        if (Build.VERSION.SDK_INT >= 33) {
            try {
                if (ContextCompat.checkSelfPermission((HMBaseViewBindingActivity) getActivity(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    return true;

                } else {
                    ((HMBaseViewBindingActivity) getActivity()).checkAndAskPermission(new String[]{Manifest.permission.POST_NOTIFICATIONS}, this, 1050);
                    return false;
                }
            } catch (Exception ex) {
                return true;
            }
        } else return true;
    }

    public boolean onBackPressed() {
        return true;
    }

    /**
     * Shows every password character as an asterisk
     */
    public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            // Wraps the source without copying it, so the masked text follows later edits.
            return new PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;

            public PasswordCharSequence(CharSequence source) {
                mSource = source;
            }

            @Override
            public char charAt(int index) {
                // Every position shows '*'. The length matches the source, so cursor positions
                // line up.
                return '*';
            }

            @Override
            public int length() {
                return mSource.length();
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end);
            }
        }
    }

}
