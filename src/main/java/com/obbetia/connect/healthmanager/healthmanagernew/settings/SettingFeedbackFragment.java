/*
 * Collects written feedback and sends it by email through the system share chooser, with an
 * optional zip of the app's log and database files attached. The send button is enabled only once
 * the trimmed feedback reaches 50 characters. A click checks connectivity and then starts
 * CreateLogFileAsync, which builds the zip in the background and composes the mail body from the
 * app version, OS release, phone name and device names read from three database queries plus
 * DeviceDataHelper. When the chooser returns with REQUESTCODE_EMAILSEND, the fragment opens the
 * cockpit. The "Prefs_detailed_log" preferences hold the detailed-logging switch, and this class
 * keeps that switch in inverted form in isDetailedLoggingOnOff.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.AppZip;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMAsyncTask;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMCheckBox;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.dalnenor.bleapi.enums.Enumeration;

import java.io.File;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingFeedbackFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    public static final String TAG = "SettingFeedbackFragment";
    /**
     * Messages go to both this logger and App.error in the catch blocks below.
     */
    private final Logger log = LoggerFactory.getLogger(SettingFeedbackFragment.class);
    /**
     * Set in initVariables by casting getActivity(), so this fragment must be hosted by a
     * DashboardActivity.
     */
    private DashboardActivity activity;

    private HMCheckBox cbAttcchLogFile;
    private HMEditText etFeedback;
    private HMButton btnSendFeedBack;
    private HMTextView tvDetailLogging;
    private ProgressDialog progressDialog;

    /**
     * Held so that sendFeedBack can skip starting a second task while one is running, and so that
     * onDestroyView can pass it to destroyAsync.
     */
    private CreateLogFileAsync createLogFileAsync;
    /**
     * Request code for the chooser, matched in onActivityResult to send the user back to the
     * cockpit.
     */
    public static int REQUESTCODE_EMAILSEND = 151;
    private SharedPreferences sharedPreferences;
    /**
     * Inverse of the stored "is_detailed_logging_on" flag: true means detailed logging is off. The
     * mail body reads it in that inverted sense.
     */
    private boolean isDetailedLoggingOnOff;

    private DeviceDataHelper deviceDataHelper;
    /**
     * Refilled on every send: it is cleared first and then filled by the three queries and the
     * water-device lookup, in that order.
     */
    ArrayList<String> displayedDevices;


    public static SettingFeedbackFragment getInstance() {
        SettingFeedbackFragment fragment = new SettingFeedbackFragment();
        return fragment;
    }

    public SettingFeedbackFragment() {
    }

    /**
     * If the model string already begins with the manufacturer, only the model is used. For
     * example, manufacturer "abc" with model "abc Z5" gives "Abc Z5", while manufacturer "abc"
     * with model "Z5" gives "Abc Z5".
     */
    public static String getDeviceName(){
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }
    /**
     * Upper-cases only the first character and leaves the rest unchanged, so "abc" becomes "Abc".
     * A null or empty input yields "", and a string that already starts with a capital is returned
     * as is.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_feedback, container, false);
    }

    @Override
    public void initVariables() {
        activity = (DashboardActivity) getActivity();
        progressDialog = null;
        // Clears the shared flag that onPostExecute sets once the chooser has been launched.
        HMBaseViewBindingActivity.isMailSend = false;
        displayedDevices = new ArrayList<>();

        // A mode of 0 opens the preferences privately. The same file is written by attachLogFile,
        // postInitViews and onBackPressed.
        sharedPreferences = activity.getSharedPreferences("Prefs_detailed_log", 0);
        isDetailedLoggingOnOff = false;

        deviceDataHelper = new DeviceDataHelper(activity);
    }

    @Override
    public void initViews(View view) {
        btnSendFeedBack = (HMButton) view.findViewById(R.id.btnSendFeedBack);
        cbAttcchLogFile = (HMCheckBox) view.findViewById(R.id.cbAttcchLogFile);
        etFeedback = (HMEditText) view.findViewById(R.id.etFeedback);
        tvDetailLogging = (HMTextView) view.findViewById(R.id.tvDetailLogging);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void postInitViews() {
        hideSoftKeyboard();

        // Reads the stored switch and inverts it. If the key is missing, logging counts as off,
        // which makes this field true.
        isDetailedLoggingOnOff = !sharedPreferences.getBoolean("is_detailed_logging_on", false);
        // Makes "issue_reproduced" mirror the stored logging switch: false when logging is off,
        // true when it is on. commit() writes synchronously before the method goes on.
        if (isDetailedLoggingOnOff) {
            sharedPreferences.edit().putBoolean("issue_reproduced", false).commit();
        } else {
            sharedPreferences.edit().putBoolean("issue_reproduced", true).commit();
        }


        // Created once per view. The send task reuses this dialog instead of making its own.
        progressDialog = new ProgressDialog(activity);
    }

    @Override
    public void addListeners() {
        // The toolbar back arrow belongs to the activity, so onClick checks that this fragment is
        // on top before acting on it.
        activity.ivToolbarBack.setOnClickListener(this);
        tvDetailLogging.setOnClickListener(this);
        // The send button gets no listener here; the watcher attaches one only once the text is
        // long enough.
        etFeedback.addTextChangedListener(etFeedBackWatcher);
    }

    /**
     * Runs on every edit and passes the trimmed length to btnBGToggle, so leading and trailing
     * spaces never count toward the limit.
     */
    TextWatcher etFeedBackWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String feedbackStr = s.toString().trim();
            int length = feedbackStr.length();
            btnBGToggle(length);
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * At 50 or more characters the button turns blue and this fragment becomes its click listener.
     * Below 50 it turns grey and the listener is removed, so taps do nothing. For example, 49
     * trimmed characters leave the button inert, and typing one more character enables it.
     */
    public void btnBGToggle(int length){
        int gre = R.drawable.button_border_curve_grey;
        int blu = R.drawable.button_border_curve;
        btnSendFeedBack.setBackground(getResources().getDrawable(length>=50?blu:gre));
        btnSendFeedBack.setOnClickListener(length>=50?this:null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivToolbarBack:
                // Without this check, the shared back arrow would also pop the activity while
                // another fragment is showing.
                if (activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
            case R.id.btnSendFeedBack:
                // The connectivity check runs before the task starts, so with no active network
                // the warning dialog is shown and no zip is built.
                if (haveInternet()) {
                    sendFeedBack();
                } else {
                    showError(getResources().getString(R.string.Export_dialog_WarningNoInternet));
                }
                break;

            case R.id.tvDetailLogging:
                activity.pushFrg(SettingFeedbackDetailedFragment.getInstance(), null, true);
                break;

            default:
        }
    }

    /**
     * A true status shows a warning dialog and stores the logging switch as on, which sets the
     * field to false. A false status stores it as off. The new field value affects the next mail
     * body.
     */
    public void attachLogFile(boolean status) {
        // The mail reads the flag in the same inverse form that postInitViews sets.
        isDetailedLoggingOnOff = !status;

        if (status) {
            // show dialog to display warning message
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.Alert_Header);
            builder.setMessage(R.string.Setting_lbl_MoreMenuDetailLogin);
            builder.setNeutralButton(R.string.Common_btn_Ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismiss(TAG, dialog);
                }
            });
            AlertDialog alertDialog = builder.create();
            show(TAG, alertDialog);
            sharedPreferences.edit().putBoolean("is_detailed_logging_on", true).commit();
        } else {
            sharedPreferences.edit().putBoolean("is_detailed_logging_on", false).commit();
        }
    }

    public void sendFeedBack() {
        hideSoftKeyboard();

        // A new task starts only when none exists or the previous one has finished, so repeated
        // taps during a send are ignored.
        if (createLogFileAsync == null || !createLogFileAsync.isRunning) {
            destroyAsync(createLogFileAsync);
            createLogFileAsync = new CreateLogFileAsync();
            createLogFileAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    class CreateLogFileAsync extends HMAsyncTask<Void, Void, Boolean> {

        /**
         * Built in doInBackground and read in onPostExecute. It is reset to null on each run so a
         * failed run cannot reuse an old intent.
         */
        Intent intent;

        @Override
        protected void onPreExecute() {

            intent = null;

            try {
                // Made non-cancelable so the user cannot dismiss the wait dialog while the zip and
                // mail body are being built. Any failure here is logged and the task still runs.
                progressDialog.setMessage(getResources().getString(R.string.Common_lbl_DialogPleaseWait));
                progressDialog.setCancelable(false);
                show(TAG, progressDialog);
            } catch (Exception e) {
                App.error(TAG, "CreateLogFileAsync-preExec", e);
            }

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                // Stays empty; it is appended to the body in place of the detailed-logging note
                // when logging is off.
                String issue = "";

                if (cbAttcchLogFile.isChecked()) {

                    // extract data base to an external SD card path
                    Utilities.copyDatabaseToSdCard(activity, "Obbetia", ".db");
                    // The zip is written into the same directory it archives. Any previous zip is
                    // deleted before the file list is built, so it is not on disk when the
                    // directory is scanned.
                    String path = getActivity().getExternalFilesDir(null).getAbsolutePath();

                    // Stored in a static field on HMBaseViewBindingActivity, which onPostExecute
                    // reads to attach the file.
                    HMBaseViewBindingActivity.fileZipPathContactUs = path + File.separator + "HealthManagerLogs.zip";
                    deleteOldFile(HMBaseViewBindingActivity.fileZipPathContactUs);
                    AppZip appZip = new AppZip(path);
                    appZip.generateFileList(new File(path));
                    appZip.zipIt(HMBaseViewBindingActivity.fileZipPathContactUs);
                }

                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.SettingFeedback_lbl_email)});
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.SettingFeedback_lbl_MailHeader));

                String osVersion = android.os.Build.VERSION.RELEASE;
                String version = "";
                try {
                    // If the package name cannot be found, the version stays empty and the body
                    // shows just "V".
                    version =  activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    App.error(TAG, "CreateLogFileAsync-bg_pckg Name not found", e);
                    log.error(TAG, "CreateLogFileAsync-bg_pckg Name not found", e);
                }

                // Without this clear, names from earlier sends would pile up in the list.
                displayedDevices.clear();

                showSelectedDevices();
                showActivitySensorSelectedDevices();
                getWaterSelectedDevice();
                // Added after the query results, so this name comes last in the list. Any empty
                // result is skipped.
                String waterDevice = deviceDataHelper.showWaterSelectedDevices();
                if (!TextUtils.isEmpty(waterDevice)) {
                    displayedDevices.add(waterDevice);
                }


                // Each name becomes one line of the form " - name" followed by a newline. With no
                // devices, the section under the connected-devices label stays empty.
                StringBuilder deviceLable = new StringBuilder("");
                if (displayedDevices != null && displayedDevices.size() > 0) {
                    for (int i = 0; i < displayedDevices.size(); i++) {
                        deviceLable.append(" - " + displayedDevices.get(i));
                        deviceLable.append("\n");
                    }
                }
                // The body contains, in order: the intro text, a separator, the logging note or an
                // empty line, the logging status, the app version, the Android release, the phone
                // name, the device list, another separator, and finally the user's own text. The
                // logging status reads "off" when the inverted field is true and "on" otherwise.
                String body = new StringBuilder()
                        .append(getResources().getString(R.string.Feedback_mail_body))
                        .append("\n\n ----\n")
                        .append(!isDetailedLoggingOnOff ? getResources().getString(R.string.SettingFeedback_lbl_MenuDetailMoreLogin) : issue)
                        .append("\n")
                        .append(getResources().getString(R.string.SettingFeedback_loggin_detail))
                        .append(": ")
                        .append(isDetailedLoggingOnOff ? getResources().getString(R.string.switch_status_off) : getResources().getString(R.string.switch_status_on))
                        .append("\n")
                        .append(getResources().getString(R.string.SettingFeedback_lbl_MailBodyVersionHm))
                        .append(" V")
                        .append(version)
                        .append("\n")
                        .append(getResources().getString(R.string.SettingFeedback_lbl_Operating_System))
                        .append(" Android ")
                        .append(osVersion)
                        .append("\n")
                        .append(getResources().getString(R.string.SettingFeedback_lbl_SmartPhone))
                        .append(" ")
                        .append(getDeviceName())
                        .append("\n")
                        .append(getResources().getString(R.string.SettingFeedback_lbl_Connected_Devices))
                        .append("\n")
                        .append(deviceLable)
                        .append("\n\n ----\n\n")
                        .append(getResources().getString(R.string.SettingFeedback_lbl_WriteFeedback))
                        .append("\n\n")
                        .append(etFeedback.getValue())
                        .toString();



                intent.putExtra(Intent.EXTRA_TEXT, body);
                intent.setType(getResources().getString(R.string.SettingFeedback_lbl_DocType));
                // Any exception above, including during zipping, lands in the catch block and
                // returns false, so no chooser is opened.
                return true;
            } catch (Exception e) {
                App.error(TAG, "CreateLogFileAsync-bg", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            super.onPostExecute(aBoolean);

            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    dismiss(TAG, progressDialog);
                }

                // The chooser opens only after a successful background run that left a built
                // intent.
                if (aBoolean && intent != null) {

                    // The checkbox is read again here. The zip is attached only if it is still
                    // checked and the static path is set.
                    if (cbAttcchLogFile.isChecked() && !TextUtils.isEmpty(HMBaseViewBindingActivity.fileZipPathContactUs)) {
                        intent.putExtra(Intent.EXTRA_STREAM, App.getUri(activity, new File(HMBaseViewBindingActivity.fileZipPathContactUs)));
                    }

                    activity.startActivityFromFragment(SettingFeedbackFragment.this, Intent.createChooser(intent, getResources().getString(R.string.SettingFeedback_lbl_SendEmail)), REQUESTCODE_EMAILSEND);
                    // The flag is set right after launching the chooser, whether or not the user
                    // actually sends the mail.
                    HMBaseViewBindingActivity.isMailSend = true;
                }

                hideSoftKeyboard(etFeedback);

            } catch (Exception e) {
                App.error(TAG, "CreateLogFileAsync-post", e);
            }
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected. The task
     * checks nothing further.
     */
    public boolean haveInternet() {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        result = activeNetwork != null && activeNetwork.isConnected();
        return result;
    }

    private void showError(String errormsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Common_lbl_AlertHeader);
        builder.setMessage(errormsg);
        builder.setNeutralButton(R.string.Common_btn_Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss(TAG, dialog);
            }
        });

        AlertDialog alertDialog = builder.create();
        show(TAG, alertDialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSoftKeyboard(etFeedback);
    }

    @Override
    public void onDestroyView() {
        // Hands the task to destroyAsync before the view is torn down, because the task reads and
        // dismisses views of this fragment.
        destroyAsync(createLogFileAsync);
        super.onDestroyView();
    }

    /**
     * Deletes the file only if it exists and ignores the delete result. It returns the File object
     * either way.
     */
    private File deleteOldFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }

        return file;
    }


    /**
     * Collects the names of devices that the user in Constants.USER_ID trusts, where a null
     * IsTrusted counts as untrusted. DISTINCT and ORDER BY DeviceID apply only within this query.
     */
    private void showSelectedDevices() {

        final SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String query = "SELECT Distinct D.DeviceID, D.DeviceName, D.DeviceClassId, D.Unit, D.NoOfSupportedUsers " +
                "FROM Devices as D " +
                    "join DeviceClientRelationship DCR on D.DeviceId = DCR.DeviceId " +
                    "Where DCR.UserId = " + Constants.USER_ID + "  " +
                "And ifNull(DCR.IsTrusted, 0) = 1 " +
                "Order By D.DeviceID";
        // The user id is concatenated into the SQL text, and no selection arguments are used.
        Cursor cursor = database.rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                displayedDevices.add(cursor.getString(cursor.getColumnIndex("DeviceName")));
                cursor.moveToNext();
            }
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * Lists activity-sensor devices for the user whose rows are not marked deleted (a null
     * IsDeleted counts as not deleted). A row is kept only if it has a non-empty MAC address and
     * its DeviceID matches one of the six enumerated sensor models.
     */
    private void showActivitySensorSelectedDevices(){

        final SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();


        String query = "SELECT Distinct D.DeviceID, D.DeviceName, ADS.MACAddress FROM Devices as D join ASDeviceSettings ADS on D.DeviceId = ADS.DeviceId Where ADS.UserId = "+Constants.USER_ID+" And ifNull(ADS.IsDeleted,0)=0 Order By D.DeviceID";
        Cursor cursor = database.rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                int deviceId = cursor.getInt(cursor.getColumnIndex("DeviceID"));
                String macAdd = cursor.getString(cursor.getColumnIndex("MACAddress"));
                if(!TextUtils.isEmpty(macAdd)) {
                    if (deviceId == Enumeration.Device.AS80.getValue() || deviceId == Enumeration.Device.AS81.getValue() ||
                            deviceId == Enumeration.Device.AW85.getValue() || deviceId == Enumeration.Device.AS95.getValue() ||
                            deviceId == Enumeration.Device.AS98.getValue() || deviceId == Enumeration.Device.AS87.getValue()) {

                        displayedDevices.add(cursor.getString(cursor.getColumnIndex("DeviceName")));
                    }
                }
                cursor.moveToNext();
            }
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Adds water-device names for the user. Errors are logged and swallowed, and the finally block
     * closes the cursor and releases the database even on failure, so the send goes on with
     * whatever names were gathered.
     */
    private void getWaterSelectedDevice() {
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = DatabaseManager.getInstance().openDatabase();


            String query = "SELECT Distinct D.DeviceName FROM Devices as D join WaterDeviceSettings WDS on D.DeviceId = WDS.DeviceId Where WDS.UserId = " + Constants.USER_ID + " And ifNull(WDS.IsDeleted,0)=0 Order By D.DeviceID";
            cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    displayedDevices.add(cursor.getString(cursor.getColumnIndex("DeviceName")));

                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            App.error(TAG, "getWaterSelectedDevices : Error : ", e);
            log.error(TAG, "getWaterSelectedDevices : Error : ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The cockpit opens for any result code from the chooser, including a cancel.
        if (requestCode == REQUESTCODE_EMAILSEND) { // after sending mail - redirect to cockpit
            // Guards against the activity or its fragment stack being gone when the result
            // arrives.
            if (activity != null && activity.frgStack != null) {
                activity.openCockpit(activity, null);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Leaving this screen always marks the issue as reproduced. apply() writes asynchronously,
        // unlike the commit() calls elsewhere in this class.
        sharedPreferences.edit().putBoolean("issue_reproduced", true).apply();
        return true;
    }


}
