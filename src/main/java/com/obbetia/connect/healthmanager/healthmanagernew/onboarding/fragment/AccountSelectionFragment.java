/*
 * Runs the onboarding step where the user chooses between an online account and a local guest
 * profile. Choosing online passes the carried UserDetails on to the account details screen.
 * Choosing local runs a background task that writes a guest User row and a set of default settings
 * rows into the local SQLite database, then opens the tutorial or the device confirmation screen.
 * The steps pass data through static fields on Constants: USER_ID and GLOBAL_TIME are set by early
 * inserts and read by later ones, so the insert order matters. View setup also builds a bulleted
 * advantages list and may prompt the user to turn on NFC or Bluetooth.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceClassConfigurationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserProfilePictureDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BulletSpanWithRadius;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The fields are filled by initVariables and initViews. postInitViews, addListeners and the guest
 * task use actUser and the buttons without null checks, so they must run after those two hooks
 * have set them.
 */
public class AccountSelectionFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    // ----------------------------------------------------------
    // Initialization Code
    // ----------------------------------------------------------
    private final Logger log = LoggerFactory.getLogger(AccountSelectionFragment.class);
    /**
     * Used as the tag for the show and dismiss helpers and for App.error, so logs and dialogs from
     * this screen share one label.
     */
    private static final String TAG = AccountSelectionFragment.class.getSimpleName();
    /**
     * Set by casting the host activity, so hosting this fragment in any other activity throws
     * ClassCastException in initVariables.
     */
    private UserActivity actUser;
    private AlertDialog alertDialog;
    /**
     * Kept in a field so onDestroyView can hand the running task to destroyAsync. It stays null if
     * the guest button was never pressed.
     */
    private GuestUserTask guestUserTask;
    private HMButton btn_save_locally, btn_save_online;
    private HMTextView txt_advantages_list;
    /**
     * Filled only by getInstance. Names, DOB, initials and the optional image for the guest row
     * are read from here, and the same object is passed on to AccountDetailsFragment.
     */
    public UserDetails userDetails;
    /**
     * Created lazily on the first onPreExecute and reused by later runs of the task.
     */
    private ProgressDialog progressDialog = null;
    private UserDataHelper userDataHelper = null;
    private SettingsDataHelper mSettingsDataHelper = null;
    private UserProfilePictureDataHelper userProfilePictureDataHelper;
    private SharedPreferences sharedPreferences = null;
    private SharedPreferences sharedPreferencesForAlarm = null;
    private NfcAdapter mNfcAdapter = null;
    private SettingsDataHelper settingsDataHelper = null;
    private HMSharedPreferences prefIsAppTourVisited;
    /**
     * Written as the DeviceClassId of the duration rows: the Morning and Evening rows use this
     * value, and the four meal and bedtime rows use the next field.
     */
    private int BloodPressureClass = 1;
    private int BloodGlucoseClass = 2;
    private DeviceClassConfigurationDataHelper deviceClassConfigurationDataHelper = null;


    /**
     * Stores the details in a plain field rather than in the arguments Bundle. The instance built
     * here is the one that carries them.
     */
    public static AccountSelectionFragment getInstance(UserDetails userDetails) {
        AccountSelectionFragment accountSelectionFragment = new AccountSelectionFragment();
        accountSelectionFragment.userDetails = userDetails;
        return accountSelectionFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frg_account_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initVariables() {
        actUser = (UserActivity) getActivity();
        userDataHelper = new UserDataHelper();
        mSettingsDataHelper = new SettingsDataHelper(UserActivity.getInstance());
        userProfilePictureDataHelper = new UserProfilePictureDataHelper(actUser);
        sharedPreferences = UserActivity.getInstance().getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        sharedPreferencesForAlarm = UserActivity.getInstance().getSharedPreferences("isDeviceAS95", Context.MODE_PRIVATE);
        settingsDataHelper = new SettingsDataHelper(UserActivity.getInstance());
        // The boolean stored under IS_TUTORIAL_VISITED_KEY in this preference file decides, after
        // a successful guest insert, whether the tutorial is shown first.
        prefIsAppTourVisited = new HMSharedPreferences(actUser, "IS_TUTORIAL_VISITED_PREF");
        deviceClassConfigurationDataHelper = new DeviceClassConfigurationDataHelper(UserActivity.getInstance());
    }

    @Override
    public void initViews(View inflatedView) {
        txt_advantages_list = inflatedView.findViewById(R.id.txt_advantages_list);
        btn_save_online = inflatedView.findViewById(R.id.btn_save_online);
        btn_save_locally = inflatedView.findViewById(R.id.btn_save_locally);
    }

    @Override
    public void postInitViews() {
        //show back button in toolbar
        actUser.showBackButtonAndText();
        actUser.showToolbar();
        actUser.setToolbarTitle(UserActivity.getInstance().getResources().getString(R.string.Common_lbl_Account));
        // The same number serves as the bullet radius in dp. For example, on a screen with density
        // 2.0 it becomes a 20 px radius.
        int gapBetweenLines = 10;
        // Each newline-separated line of the resource becomes one bullet item. A resource with no
        // newline gives a single item.
        String[] advantages = getResources().getString(R.string.Common_lbl_Advantage).split("\n");
        int bulletRadius = (int) dp(gapBetweenLines);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (int i = 0; i < advantages.length; i++) {
            // Trimming keeps stray spaces around each line out of the span. A blank line becomes
            // an empty string and so a zero-length span.
            String advantage = advantages[i].trim();
            SpannableString spannedString = new SpannableString(advantage);
            // The span covers the whole item. It takes a gap width from the dim2sp dimension, the
            // radius computed above, and the list text colour.
            spannedString.setSpan(new BulletSpanWithRadius((int) getResources().getDimension(R.dimen.dim2sp), bulletRadius, getResources().getColor(R.color.account_sel_txt_color)), 0, advantage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(spannedString);
            // A newline goes between items but not after the last one, so the list does not end
            // with an empty bullet line.
            if (i != advantages.length - 1)
                sb.append("\n");
        }
        txt_advantages_list.setText(sb);

        // Returns null on devices without NFC hardware. In that case the NFC branch below is
        // skipped and only the Bluetooth check applies.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(UserActivity.getInstance());

        // NFC takes priority. When NFC exists but is off, only the NFC path runs here, and
        // Bluetooth is offered later from that dialog's No button. If showAlertDialog's own flags
        // stop it, neither prompt appears on this pass.
        if (mNfcAdapter != null && !mNfcAdapter.isEnabled()) {
            showAlertDialog();
        } else if (Constants.isBluetoothDevicesAdded && !Constants.isBluetoothOpenedRecently) {
            final BluetoothAdapter bluetoothAdapter = ((BluetoothManager) UserActivity.getInstance().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            // Ensures Bluetooth is available on the device and it is enabled. If not,
            // displays a dialog requesting user permission to enable Bluetooth.
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                Constants.isBluetoothOpenedRecently = true;
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The result for request 1012 is not handled in onActivityResult here, so the
                // user's answer to the enable prompt does not change this screen.
                startActivityForResult(enableBtIntent, 1012);
            }
        }
    }

    @Override
    public void addListeners() {
        // All three views send their clicks to this fragment's onClick, which tells them apart by
        // view id.
        btn_save_online.setOnClickListener(this);
        btn_save_locally.setOnClickListener(this);
        //click back button for navigation
        actUser.ivToolbarBack.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save_online:
                // IS_GUEST is a global flag that later steps read to tell guest users from account
                // users. It is cleared before moving to the account details screen with the same
                // UserDetails.
                Constants.IS_GUEST = false;
                actUser.pushFrg(actUser, AccountDetailsFragment.getInstance(userDetails), true);
                break;
            case R.id.btn_save_locally:
                // Set before the call because createGuestUser does nothing unless this flag is
                // true.
                Constants.IS_GUEST = true;
                createGuestUser();
                break;
            case R.id.ivToolbarBack:
                actUser.onBackPressed();
                break;
        }
    }

    // Converts dp to pixels for the current screen density
    private float dp(int dp) {
        // Multiplies by the display density. For example, 10 dp at density 2.625 gives 26.25,
        // which postInitViews truncates to 26 px.
        return getResources().getDisplayMetrics().density * dp;
    }

    /**
     * The dialog appears only when NFC devices have been added and it has not been shown recently.
     * Both are static flags, so the prompt is not repeated across screens once raised.
     */
    private void showAlertDialog() {
        if (!Constants.isNfcOpenedRecently) {
            if (Constants.isNfcDevicesAdded) {
                // Set before the dialog is shown, so reopening this screen while the flag is true
                // does not ask again, whatever the user answers.
                Constants.isNfcOpenedRecently = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(UserActivity.getInstance());
                builder.setTitle(getResources().getString(R.string.Common_lbl_AlertHeader));

                builder.setMessage(getString(R.string.Onboarding_lbl_TurnOnNFCMsg));

                builder.setPositiveButton(R.string.Common_btn_Yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent nfcIntent = new Intent(Settings.ACTION_NFC_SETTINGS);
                        // Opens the system NFC settings. Request 1013 is not handled in
                        // onActivityResult here.
                        startActivityForResult(nfcIntent, 1013);
                        // Uses the alertDialog field, which is assigned by builder.create() before
                        // the dialog is shown, so it is set by the time a button can be pressed.
                        dismiss(TAG,alertDialog);
                    }
                });

                builder.setNegativeButton(R.string.Common_btn_No, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss(TAG,alertDialog);
                        // Declining NFC falls through to the same Bluetooth check that
                        // postInitViews uses in its else branch, so the user is still offered
                        // Bluetooth.
                        if (Constants.isBluetoothDevicesAdded && !Constants.isBluetoothOpenedRecently) {
                            final BluetoothAdapter bluetoothAdapter = ((BluetoothManager) UserActivity.getInstance().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                            // Ensures Bluetooth is available on the device and it is enabled. If not,
                            // displays a dialog requesting user permission to enable Bluetooth.
                            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                                Constants.isBluetoothOpenedRecently = true;
                                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivityForResult(enableBtIntent, 1012);
                            }
                        }
                    }
                });
                // Stored in a field so both button handlers can pass this dialog to dismiss.
                alertDialog= builder.create();
                show(TAG,alertDialog);
            }
        }
    }

    public void createGuestUser() {
        // Guard against a call while IS_GUEST is false. The locally-saved button sets the flag
        // just before calling.
        if (Constants.IS_GUEST) {
            log.debug("Register As Guest User");
            App.debug("Register As Guest User");
            guestUserTask = new GuestUserTask();
            // Runs on the thread-pool executor instead of the default serial one, so the database
            // work does not queue behind other AsyncTasks.
            guestUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onDestroyView() {
        // The task is handed over before the view is torn down, because onPostExecute uses the
        // dialog and the host activity. The argument is null when no guest task was started.
        destroyAsync(guestUserTask);
        super.onDestroyView();
    }

    /**
     * onPreExecute shows a blocking progress dialog on the UI thread, and doInBackground does all
     * database writes off the main thread. onPostExecute always dismisses the dialog but navigates
     * only on a true result. On false the user stays on this screen and can press the button
     * again.
     */
    private class GuestUserTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Reuses the dialog from an earlier run, for example a second tap after a failed
            // insert.
            if (progressDialog == null)
                progressDialog = new ProgressDialog(UserActivity.getInstance());
            progressDialog.setMessage(getResources().getString(R.string.Common_lbl_DialogPleaseWait));
            // Not cancelable, so the user cannot back out while the inserts are half done.
            progressDialog.setCancelable(false);
            show(TAG,progressDialog);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Assigned before any insert because every Source string, and the User row's DeviceId
            // column, embed APP_DEVICE_ID.
            Constants.APP_DEVICE_ID = "******";
            boolean inserted = insertGuestUserData();
            // Runs whether or not the inserts succeeded. Only the returned flag controls
            // navigation.
            LoginFragment.setASDeviceSettingsDetails(actUser);
            return inserted;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Checked so dismiss is only called on a dialog that is still visible.
            if (progressDialog.isShowing()) {
                dismiss(TAG,progressDialog);
            }
            if (result) {
                log.debug("Log in AS Guest User");
                App.debug("Log in AS Guest User");
                // Records the first launch date for the new USER_ID, so it must run after
                // insertUserDetails has set that id.
                manageHmProMoveDataDate();
                if (!prefIsAppTourVisited.getBoolean("IS_TUTORIAL_VISITED_KEY")) {
                    // The tutorial receives the device confirmation fragment, so the user reaches
                    // the same screen as in the else branch once the tutorial ends.
                    actUser.pushFrg(actUser, SplashScreenTutorialFragment.getInstance(AddDeviceConfirmationFragment.getInstance(), null, actUser), true);
                } else {
                    actUser.pushFrg(actUser, AddDeviceConfirmationFragment.getInstance(), true);
                }
            }
        }
    }

    /**
     * insertUserDetails must run first, because it sets Constants.USER_ID and the later rows are
     * keyed by it. If it fails, nothing else is written. The later steps are not wrapped in a
     * transaction, so a failure part way through leaves the rows already written in place.
     */
    private boolean insertGuestUserData() {
        log.debug("Guest User Details Insertion Start");
        App.debug("Guest User Details Insertion Start");
        boolean isFinish;
        int insertedId1, insertedId2, insertedId3, insertedId4, insertedId5, insertedId8;
        insertedId1 = insertUserDetails();
        if (insertedId1 == -1) {
            return false;
        }
        // The device class configuration row is inserted before its history entry is recorded for
        // the new user.
        insertedId8 = insertDeviceClassConfiguration();
        deviceClassConfigurationDataHelper.manageHistory(Constants.USER_ID);
        insertedId2 = insertSystemSettingDetails();
        insertedId3 = insertGlucoseSettingsDetails();
        // The temperature and water defaults are inserted for the current user, and their return
        // values are not checked.
        new TemperatureDataHelper(actUser).insertTemperatureSetting();
        new WaterDataHelper(actUser).insertWaterSetting();
        insertedId4 = insertActivitySensorSettingsForGuest();
        insertedId5 = insertDeviceClassDurationSettingsDetails();
        // The picture is stored only when image data was supplied. Its insert result does not
        // affect the returned flag.
        if (userDetails.getImageData() != null) {
            insertUserProfilePicture();
        }
        log.debug("Guest User Details Insertion Finish");
        App.debug("Guest User Details Insertion Finish");
        // SQLiteDatabase.insert returns -1 on failure, so this is the only failure signal checked.
        // Other steps that end in a caught exception return 0 instead, and that passes this check.
        // insertedId5 holds only the row id of the last duration-setting insert.
        isFinish = insertedId1 != -1 && insertedId2 != -1 && insertedId3 != -1 && insertedId4 != -1 && insertedId5 != -1 && insertedId8 != -1;
        return isFinish;
    }

    /**
     * Builds and inserts the guest User row as the last active one, clears IsLastActive on the
     * others, and fills the Constants user fields: DOB, names, initials and USER_ID. Returns the
     * new row id, or -1 if any step throws.
     */
    private int insertUserDetails() {
        // Stays 0 until the insert runs. The catch block turns any exception into -1, which is the
        // signal insertGuestUserData checks.
        int insertedId = 0, maxUserId = 0;
        SQLiteDatabase db;

        ContentValues userDetails = new ContentValues();

        try {
            // Every path closes the database once, in the try or in the catch, so calls to
            // DatabaseManager's open and close stay paired.
            db = DatabaseManager.getInstance().openDatabase();

            java.util.Date date = null;
            SimpleDateFormat dFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            // An unparsable DOB throws here. No User row is written, and the method returns -1.
            date = dFormat.parse(this.userDetails.getDOB());

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            Date dobDate = new Date(calendar.getTimeInMillis());

            // Formatted in the default time zone with US digits. For example, a DOB parsed to
            // midnight on 17 May 1990 gives "1990-05-17T00:00:00.000" in Constants.DOB.
            SimpleDateFormat iSO8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            Constants.DOB = iSO8601Format.format(dobDate);

            Constants.IS_GUEST = true;
            // On an empty table max() returns one row holding NULL, and getInt reads that as 0, so
            // the first user's record number is derived from 0.
            Cursor userCursor = db.rawQuery("select max(UserId) from User", null);

            if (userCursor != null) {
                userCursor.moveToFirst();
                maxUserId = userCursor.getInt(0);
            }
            userCursor.close();
            Constants.FIRST_NAME = this.userDetails.getFirstName();
            Constants.LAST_NAME = this.userDetails.getLastName();
            Constants.INITIALS = this.userDetails.getInitials();
            // The Source string is built from the app type and version, the device id, the "USE"
            // marker and a record number derived from the highest existing UserId.
            // updateUserDataInDatabase later cuts this string at "USE".
            String src = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "USE" + Utilities.getRecordNumber(maxUserId);

            userDetails.put("FirstName", this.userDetails.getFirstName());
            userDetails.put("LastName", this.userDetails.getLastName());
            userDetails.put("Gender", Constants.Gender);
            // The DOB is stored as epoch milliseconds in a double. Parsing the decimal string
            // gives the same value as casting date.getTime() to double.
            userDetails.put("DOB", Double.parseDouble(String.valueOf(date.getTime())));
            userDetails.put("HeightCM", Constants.HeightCM);
            userDetails.put("HeightFeet", Constants.HeightFeet);
            userDetails.put("HeightInch", Constants.HeightInch);
            userDetails.put("Initials", Constants.INITIALS);
            Date currentGDPRDate = new Date();
            SimpleDateFormat updatedGDPRDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            updatedGDPRDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            updatedGDPRDateFormat.format(currentGDPRDate);
            // The GDPR acceptance time is produced by UserDataHelper from the current instant, and
            // the flags below mark acceptance on Android.
            userDetails.put("GDPRAcceptedDateTime", UserDataHelper.getGDPRUTCFormatValue(currentGDPRDate));
            userDetails.put("GDPRAcceptedPlatform", "ANDROID");
            userDetails.put("IsGDPRAccepted", 1);
            userDetails.put("isGuestUser", Constants.IS_GUEST);
            // The new row starts as the last active user. The update after the insert clears the
            // flag on every other row.
            userDetails.put("IsLastActive", true);
            userDetails.put("Source", src);
            userDetails.put("DeviceId", Constants.APP_DEVICE_ID);
            userDetails.put("CreatedDate", Double.parseDouble(String.valueOf(new Date().getTime())));
            // SQLiteDatabase.insert returns the new rowid as a long, which is narrowed to int
            // here.
            insertedId = (int) db.insert("User", null, userDetails);

            // get latest UserId
            Cursor c = db.rawQuery("Select * From User Where UserId=(Select MAX(UserId) from User)", null);

            String userId = "";
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    userId = c.getString(c.getColumnIndex("UserId"));
                    c.moveToNext();
                }
            }
            c.close();

            // This global id is what every later guest insert, the profile picture and the
            // move-data preference key are tied to.
            Constants.USER_ID = Integer.parseInt(userId);
            // This keeps exactly one user row marked IsLastActive: the guest just inserted.
            db.execSQL("Update User set IsLastActive=0 where UserId <> ?", new Object[]{Constants.USER_ID});
            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception ex) {
            App.error(TAG, "insertUserDetails()", ex);
            log.error("insertUserDetails() - ", ex);
            DatabaseManager.getInstance().closeDatabase();
            insertedId = -1;
        }
        return insertedId;
    }

    private int insertUserProfilePicture() {
        // Reads Constants.USER_ID, so it is meaningful only after insertUserDetails has set it.
        return userProfilePictureDataHelper.insertUserProfilePicture(userDetails.getImageData(), Constants.USER_ID);
    }

    /**
     * There is no try block here, so any exception from the insert helpers propagates to
     * doInBackground.
     */
    private int insertDeviceClassConfiguration() {
        int insertedId = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The column values come from LoginFragment's shared builder, so this row matches the one
        // that path writes.
        insertedId = (int) db.insert("DeviceClassConfiguration", null, LoginFragment.generateDeviceClassConfigurationContentValues(actUser));
        DatabaseManager.getInstance().closeDatabase();
        return insertedId;
    }

    /**
     * Sets Constants.GLOBAL_TIME, which the glucose and duration rows reuse, so this must run
     * before those inserts.
     */
    private int insertSystemSettingDetails() {
        int insertedId = 0, maxSettingId = 0;
        SQLiteDatabase db;
        String src, version;

        ContentValues systemSettings = new ContentValues();
        db = DatabaseManager.getInstance().openDatabase();

        java.util.Date date = new java.util.Date();
        // GlobalTime is formatted in UTC, while CreatedDate uses the default zone. For example,
        // 14:00 local time on a device at UTC+2 gives GlobalTime "…T12:00:00.000" and CreatedDate
        // "…T14:00:00.000" for the same instant.
        SimpleDateFormat origFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        SimpleDateFormat formattedDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        origFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Constants.GLOBAL_TIME = origFormat.format(date);

        Cursor sysCursor = db.rawQuery("select max(SettingId) from Settings", null);

        if (sysCursor != null) {
            sysCursor.moveToFirst();
            maxSettingId = sysCursor.getInt(0);
        }

        sysCursor.close();

        // Same scheme as the User Source, with the "SET" marker and a record number derived from
        // the highest existing SettingId.
        src = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "SET" + Utilities.getRecordNumber(maxSettingId);

        systemSettings.put("UserId", Constants.USER_ID);
        systemSettings.put("DateFormat", Constants.DATE_FORMAT);
        systemSettings.put("TimeFormat", Constants.TIME_FORMAT);
        systemSettings.put("MetricFormat", Constants.METRIC_FORMAT);
        systemSettings.put("Language", Constants.LANGUAGE);
        systemSettings.put("FirstDayOfWeek", Constants.FIRST_DAY_OF_WEEK);
        systemSettings.put("GlobalTime", Constants.GLOBAL_TIME);
        systemSettings.put("Source", src);

        PackageManager packageManager =UserActivity.getInstance().getPackageManager();
        String packageName = UserActivity.getInstance().getPackageName();
        try {
            // versionName comes from the installed package. If the lookup throws
            // NameNotFoundException, the row is stored with an empty Version.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            version = "Version " + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            App.error(TAG, "insertSystemSettingDetails", e);
            version = "";
        }
        systemSettings.put("Version", version);
        systemSettings.put("CreatedDate", formattedDate.format(date));
        insertedId = (int) db.insert("Settings", null, systemSettings);
        DatabaseManager.getInstance().closeDatabase();
        return insertedId;
    }

    /**
     * Writes the guest's default glucose target range: 6.0 to 8.8 mmol/L, or 110 to 160 mg/dL,
     * with mg/dL as the display unit. The same values are kept in Constants so other screens see
     * them without reading the row.
     */
    private int insertGlucoseSettingsDetails() {
        int insertedId = 0, maxGlucoseSettingId = 0;
        java.util.Date currentDate = new java.util.Date();
        SimpleDateFormat formattedDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues glucoseSetting = new ContentValues();
        Constants.DisplayUnit = "mg_dL";
        Constants.TargetStartValue_mmol = 6.0f;
        Constants.TargetEndValue_mmol = 8.8f;
        Constants.TargetStartValue_mgdl = 110.0f;
        Constants.TargetEndValue_mgdl = 160.0f;
        Cursor glucoseCursor = db.rawQuery("select max(GlucoseSettingId) from GlucoseSettings", null);

        if (glucoseCursor != null) {
            glucoseCursor.moveToFirst();
            maxGlucoseSettingId = glucoseCursor.getInt(0);
        }

        glucoseCursor.close();

        // The record number is derived from the highest existing GlucoseSettingId, or from 0 on an
        // empty table, since getInt reads the NULL from max() as 0.
        String src = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "GLS" + Utilities.getRecordNumber(maxGlucoseSettingId);

        glucoseSetting.put("UserId", Constants.USER_ID);
        glucoseSetting.put("DisplayUnit", Constants.DisplayUnit);
        glucoseSetting.put("TargetStartValue_mmol", Constants.TargetStartValue_mmol);
        glucoseSetting.put("TargetEndValue_mmol", Constants.TargetEndValue_mmol);
        glucoseSetting.put("TargetStartValue_mgdl", Constants.TargetStartValue_mgdl);
        glucoseSetting.put("TargetEndValue_mgdl", Constants.TargetEndValue_mgdl);
        glucoseSetting.put("isDeleted", false);
        glucoseSetting.put("GlobalTime", Constants.GLOBAL_TIME);
        glucoseSetting.put("Source", src);
        glucoseSetting.put("CreatedDate", formattedDate.format(currentDate));
        insertedId = (int) db.insert("GlucoseSettings", null, glucoseSetting);
        DatabaseManager.getInstance().closeDatabase();
        return insertedId;
    }

    /**
     * Fills the shared Constants.currentUserActivitySensorSettings object, so the in-memory
     * defaults stay set even if the save fails, and then saves it through SettingsDataHelper.
     */
    private int insertActivitySensorSettingsForGuest() {
        int insertedId = 0;
        SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);

        try {
            Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
            Constants.currentUserActivitySensorSettings.setGoalSteps(10000);

            // The walking stride is 40% of height. For example, 175 cm gives 70 cm; 70 × 0.3937
            // rounds to 28 in, 28 / 12 = 2.33, giving 2 ft, and the remaining 0.33 × 12 rounds to
            // 4 in.
            Constants.currentUserActivitySensorSettings.setStrideWalkCM(Math.round(Constants.HeightCM * 0.40f));
            float strideWalkInch = Math.round(0.3937008 * Constants.currentUserActivitySensorSettings.getStrideWalkCM());
            float strideWalkFt = strideWalkInch / 12.0f;
            Constants.currentUserActivitySensorSettings.setStrideWalkFt((int) strideWalkFt);
            Constants.currentUserActivitySensorSettings.setStrideWalkInch(Math.round((strideWalkFt - Constants.currentUserActivitySensorSettings.getStrideWalkFt()) * 12));

            // The running stride is a fixed default rather than a value derived from height: 75
            // cm, stored as 2 ft 6 in.
            Constants.currentUserActivitySensorSettings.setStrideRunCM(75);
            Constants.currentUserActivitySensorSettings.setStrideRunFt(2);
            Constants.currentUserActivitySensorSettings.setStrideRunInch(6);

            Constants.currentUserActivitySensorSettings.setGoalUnit(Enumeration.GoalUnit.Steps.getValue());
            Constants.currentUserActivitySensorSettings.setGoal(0);
            Constants.currentUserActivitySensorSettings.setGoalSleep(480);//default sleep hours =8 hours that is 480min
            Constants.currentUserActivitySensorSettings.setAlarmStatus(false);
            Constants.currentUserActivitySensorSettings.setAlarmHour(0);
            Constants.currentUserActivitySensorSettings.setAlarmMinute(0);
            Constants.currentUserActivitySensorSettings.setMacAddress("");
            Constants.currentUserActivitySensorSettings.setOver100PctGoal(true);

            Constants.currentUserActivitySensorSettings.setWeightKg(70.0f);
            Constants.currentUserActivitySensorSettings.setWeightPound((float) Utilities.convertKgToPound(Constants.currentUserActivitySensorSettings.getWeightKg(), true));
            // With the 70 kg default this gives 693 × 70 − 4500 = 44010.
            Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep((693.0f * Constants.currentUserActivitySensorSettings.getWeightKg()) - 4500.0f);

            int bmr = 0;
            try {
                // A failure in the BMR calculation is logged, and bmr stays 0, which leads to a
                // calorie goal of 0 below.
                bmr = Utilities.calculateBMR(Constants.currentUserActivitySensorSettings.getWeightKg());
            } catch (Exception ex) {
                App.error(TAG, "insertActivitySensorSettingsForGuest", ex);
            }

            Constants.currentUserActivitySensorSettings.setCreatedDate(isoDateFormat.format(new Date()));
            Constants.currentUserActivitySensorSettings.setBMR(bmr);
            // round the calorie goal up to the next hundred
            int calculatedCalorieGoal = ((bmr + 99) / 100) * 100;
            // For example, a BMR of 1543 gives (1543 + 99) / 100 = 16, so the goal is 1600. A BMR
            // of 1500 stays 1500, and 0 stays 0.
            Constants.currentUserActivitySensorSettings.setCalorieGoal(calculatedCalorieGoal);
            // Returns the id from SettingsDataHelper. Any exception above skips the save and
            // leaves 0.
            insertedId = settingsDataHelper.insertASSettings(Constants.currentUserActivitySensorSettings);

        } catch (Exception ex) {
            App.debug(TAG, "insertActivitySensorSettings : " + ex);
        }
        return insertedId;
    }

    /**
     * Writes six time windows. For device class 1: Morning 05:00–09:00 and Evening 18:00–20:00.
     * For device class 2: Breakfast 04:00–09:59:59, Lunch 10:00–15:59:59, Dinner 16:00–21:59:59
     * and Bedtime 22:00–03:59:59. Each window's fields go into Constants, which
     * getDeviceClassDurationSettingsForGuest reads, so every set of assignments must come right
     * before its own insert.
     */
    private int insertDeviceClassDurationSettingsDetails() {
        int insertedId1 = 0, insertedId2 = 0, insertedId3 = 0, insertedId4 = 0, insertedId5 = 0, insertedId6 = 0, maxDeviceClassDurationSettingId = 0;
        // Times are formatted without milliseconds in the default zone, using today's date from
        // calendarNow, because only the hour, minute and second fields are changed.
        SimpleDateFormat origFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Calendar calendarNow = Calendar.getInstance();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        Constants.DEVICE_CLASS_ID = BloodPressureClass;
        Constants.DURATION = "Morning";
        calendarNow.set(Calendar.HOUR_OF_DAY, 5);
        calendarNow.set(Calendar.MINUTE, 0);
        calendarNow.set(Calendar.SECOND, 0);
        Constants.START_TIME = origFormat.format(calendarNow.getTime());

        calendarNow.set(Calendar.HOUR_OF_DAY, 9);
        calendarNow.set(Calendar.MINUTE, 0);
        calendarNow.set(Calendar.SECOND, 0);
        Constants.END_TIME = origFormat.format(calendarNow.getTime());

        // The highest existing id is read only once, for the first row. Each later row's record
        // number is derived from the row id returned by the insert before it.
        Cursor glucoseCursor = db.rawQuery("select max(DeviceClassDurationSettingId) from DeviceClassDurationSettings", null);

        if (glucoseCursor != null) {
            glucoseCursor.moveToFirst();
            maxDeviceClassDurationSettingId = glucoseCursor.getInt(0);
        }
        glucoseCursor.close();
        int deviceClassDurationSettingId = maxDeviceClassDurationSettingId;

        String src = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "DDS" + Utilities.getRecordNumber(deviceClassDurationSettingId);
        insertedId1 = (int) db.insert("DeviceClassDurationSettings", null, getDeviceClassDurationSettingsForGuest(src));

        Constants.DEVICE_CLASS_ID = BloodPressureClass;
        Constants.DURATION = "Evening";

        calendarNow.set(Calendar.HOUR_OF_DAY, 18);
        calendarNow.set(Calendar.MINUTE, 0);
        calendarNow.set(Calendar.SECOND, 0);
        Constants.START_TIME = origFormat.format(calendarNow.getTime());

        calendarNow.set(Calendar.HOUR_OF_DAY, 20);
        calendarNow.set(Calendar.MINUTE, 0);
        calendarNow.set(Calendar.SECOND, 0);
        Constants.END_TIME = origFormat.format(calendarNow.getTime());

        // insertedId1 is the rowid of the Morning row, so the Evening row's record number follows
        // on from it.
        src = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "DDS" + Utilities.getRecordNumber(insertedId1);
        insertedId2 = (int) db.insert("DeviceClassDurationSettings", null, getDeviceClassDurationSettingsForGuest(src));

        Constants.DEVICE_CLASS_ID = BloodGlucoseClass;
        Constants.DURATION = "Breakfast";

        calendarNow.set(Calendar.HOUR_OF_DAY, 4);
        calendarNow.set(Calendar.MINUTE, 0);
        calendarNow.set(Calendar.SECOND, 0);
        Constants.START_TIME = origFormat.format(calendarNow.getTime());

        calendarNow.set(Calendar.HOUR_OF_DAY, 9);
        calendarNow.set(Calendar.MINUTE, 59);
        calendarNow.set(Calendar.SECOND, 59);
        Constants.END_TIME = origFormat.format(calendarNow.getTime());

        src = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "DDS" + Utilities.getRecordNumber(insertedId2);
        insertedId3 = (int) db.insert("DeviceClassDurationSettings", null, getDeviceClassDurationSettingsForGuest(src));

        Constants.DEVICE_CLASS_ID = BloodGlucoseClass;
        Constants.DURATION = "Lunch";

        calendarNow.set(Calendar.HOUR_OF_DAY, 10);
        calendarNow.set(Calendar.MINUTE, 0);
        calendarNow.set(Calendar.SECOND, 0);
        Constants.START_TIME = origFormat.format(calendarNow.getTime());

        calendarNow.set(Calendar.HOUR_OF_DAY, 15);
        calendarNow.set(Calendar.MINUTE, 59);
        calendarNow.set(Calendar.SECOND, 59);
        Constants.END_TIME = origFormat.format(calendarNow.getTime());

        src = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "DDS" + Utilities.getRecordNumber(insertedId3);
        insertedId4 = (int) db.insert("DeviceClassDurationSettings", null, getDeviceClassDurationSettingsForGuest(src));

        Constants.DEVICE_CLASS_ID = BloodGlucoseClass;
        Constants.DURATION = "Dinner";

        calendarNow.set(Calendar.HOUR_OF_DAY, 16);
        calendarNow.set(Calendar.MINUTE, 0);
        calendarNow.set(Calendar.SECOND, 0);
        Constants.START_TIME = origFormat.format(calendarNow.getTime());

        calendarNow.set(Calendar.HOUR_OF_DAY, 21);
        calendarNow.set(Calendar.MINUTE, 59);
        calendarNow.set(Calendar.SECOND, 59);
        Constants.END_TIME = origFormat.format(calendarNow.getTime());

        src = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "DDS" + Utilities.getRecordNumber(insertedId4);
        insertedId5 = (int) db.insert("DeviceClassDurationSettings", null, getDeviceClassDurationSettingsForGuest(src));

        Constants.DEVICE_CLASS_ID = BloodGlucoseClass;
        Constants.DURATION = "Bedtime";

        calendarNow.set(Calendar.HOUR_OF_DAY, 22);
        calendarNow.set(Calendar.MINUTE, 0);
        calendarNow.set(Calendar.SECOND, 0);
        Constants.START_TIME = origFormat.format(calendarNow.getTime());

        calendarNow.set(Calendar.HOUR_OF_DAY, 3);
        calendarNow.set(Calendar.MINUTE, 59);
        calendarNow.set(Calendar.SECOND, 59);
        Constants.END_TIME = origFormat.format(calendarNow.getTime());

        src = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "DDS" + Utilities.getRecordNumber(insertedId5);
        insertedId6 = (int) db.insert("DeviceClassDurationSettings", null, getDeviceClassDurationSettingsForGuest(src));
        DatabaseManager.getInstance().closeDatabase();
        return insertedId6;
    }

    /**
     * Builds one row from the Constants fields that the caller has just set. Calling it without
     * setting them first would reuse the previous window's values.
     */
    private ContentValues getDeviceClassDurationSettingsForGuest(String src) {
        ContentValues deviceClassDurationSettingsForGuest = new ContentValues();
        SimpleDateFormat createdDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);

        deviceClassDurationSettingsForGuest.put("UserId", Constants.USER_ID);
        deviceClassDurationSettingsForGuest.put("DeviceClassId", Constants.DEVICE_CLASS_ID);
        deviceClassDurationSettingsForGuest.put("Duration", Constants.DURATION);
        deviceClassDurationSettingsForGuest.put("StartTime", Constants.START_TIME);
        deviceClassDurationSettingsForGuest.put("EndTime", Constants.END_TIME);
        deviceClassDurationSettingsForGuest.put("isDeleted", false);
        // GlobalTime is the UTC timestamp set by insertSystemSettingDetails, so every duration row
        // carries the same value.
        deviceClassDurationSettingsForGuest.put("GlobalTime", Constants.GLOBAL_TIME);
        deviceClassDurationSettingsForGuest.put("Source", src);
        deviceClassDurationSettingsForGuest.put("CreatedDate", createdDateFormat.format(new Date()));
        return deviceClassDurationSettingsForGuest;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1041 with result code 1 is handled. The requests for Bluetooth (1012) and
        // NFC settings (1013) fall through. The steps run in this order: update the user's GDPR
        // fields, queue the User row for sync, then open the dashboard.
        if (requestCode == 1041 && resultCode == 1) {
            updateUserDataInDatabase();
            manageHistory();
            actUser.startActivityWithAnimation(DashboardActivity.getInstance(UserActivity.getInstance()));
        }
    }

    /**
     * Reads the current user's Source, keeps the part from "USE" onward, and puts the current app
     * type, version and device id in front. For example, a Source ending "USE" plus a record
     * number keeps that ending under the new prefix. The result is stored as UpdatedSource
     * together with fresh GDPR and update times.
     */
    public long updateUserDataInDatabase() {
        long rowUpdated = 0l;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        java.util.Date date = new java.util.Date();
        Date currentGDPRDate = new Date();
        String srcUpdate = "", updatedSrc = "";

        Cursor user = db.rawQuery("Select * From User where UserId=" + Constants.USER_ID, null);

        SimpleDateFormat tim = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        tim.setTimeZone(TimeZone.getTimeZone("UTC"));

        long tempDate = currentGDPRDate.getTime();

        //Sub String
        if (user.getCount() != 0 && user.moveToFirst()) {
            srcUpdate = user.getString(user.getColumnIndex("Source"));
            updatedSrc = srcUpdate.substring(srcUpdate.indexOf("USE"), srcUpdate.length());

            updatedSrc = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + updatedSrc;
            // Kept in Constants as epoch milliseconds so other code can read the time of this
            // update.
            Constants.UPDATE_DATE = Double.parseDouble(String.valueOf(tempDate));

            ContentValues userValues = new ContentValues();

            userValues.put("UserId", Constants.USER_ID);
            userValues.put("GDPRAcceptedDateTime", UserDataHelper.getGDPRUTCFormatValue(date));
            userValues.put("GDPRAcceptedPlatform", "ANDROID");
            userValues.put("IsGDPRAccepted", 1);
            // GlobalTime is written in UTC because tim's time zone was set to UTC above.
            userValues.put("GlobalTime", tim.format(date));
            userValues.put("UpdatedDate", Constants.UPDATE_DATE);
            userValues.put("UpdatedSource", updatedSrc);


            // Returns the number of rows changed, which is 1 when the user row exists.
            rowUpdated = db.update("User", userValues, "UserId=" + Constants.USER_ID, null);
        }
        user.close();
        DatabaseManager.getInstance().closeDatabase();
        return rowUpdated;
    }

    /**
     * Takes a snapshot of selected columns of the current User row as a JSON string and adds it to
     * SynchronizationQueue under table name "User". Each column spec is written as
     * name@type@pattern, and date columns carry their format pattern.
     */
    public long manageHistory() {
        long recordInsertedId = 0l;
        String tableName = "";

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        Cursor userValues = db.rawQuery("Select * from User Where UserId=" + Constants.USER_ID, null);
        tableName = "User";
        String[] columns = {"DOB@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
                "CreatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
                "UpdatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
                "DeviceId@String@",
                "FirstName@String@",
                "LastName@String@"};
        String jsonArray = CommonDataHelper.getJSONString(actUser, userValues, columns);

        ContentValues contentValues = new ContentValues();

        contentValues.put("UserId", Constants.USER_ID);
        contentValues.put("TableName", tableName);
        contentValues.put("RecordData", jsonArray);
        // The rowid is narrowed to int and then widened back to long, so -1 still marks a failed
        // insert.
        recordInsertedId = (int) db.insert("SynchronizationQueue", null, contentValues);
        userValues.close();

        DatabaseManager.getInstance().closeDatabase();
        return recordInsertedId;
    }

    /**
     * Left empty: the screen's data comes from getInstance and the other setup hooks.
     */
    @Override
    public void loadData() {

    }

    /**
     * Stores the first launch time under a key built from USER_ID. A stored 0 counts as unset, so
     * later calls keep the first value.
     */
    private void manageHmProMoveDataDate() {
        HMSharedPreferences moveDataPreference = new HMSharedPreferences(actUser, Constants.getMoveDataSharedPrefKey(Constants.USER_ID));
        SharedPreferences.Editor editor = moveDataPreference.edit();
        if (moveDataPreference.getLong("LatestLaunchDate", 0L) == 0L) {
            // apply writes the value asynchronously, so the call does not block the UI thread.
            editor.putLong("LatestLaunchDate", System.currentTimeMillis()).apply();
        }
    }
}
