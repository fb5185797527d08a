/*
 * Runs the sign-in screen. It checks the typed e-mail and password against the server or, with no
 * network or when the server can't be used, against accounts stored in the local SQLite database.
 * With a network, a sync-version check comes first, then the credential request, then a background
 * task that writes or refreshes the user's profile and settings rows, sometimes detouring through
 * a consent screen. In cloud mode a create-user request converts the current guest into an account
 * instead. Results go into the static fields of Constants, and each AsyncTask returns a status
 * code that its onPostExecute maps to a screen or an error dialog.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solviria.sdk.oem.Watch_SDK;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.GetValidateUserDetails;
import com.obbetia.connect.healthmanager.core.json.GlucoseSettings;
import com.obbetia.connect.healthmanager.core.json.PostCreateNewUserDetails;
import com.obbetia.connect.healthmanager.core.json.Settings;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import org.mindrot.jbcrypt.BCrypt;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.webservices.CallRestAPIService;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceClassConfigurationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.global.Synchronization;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.DataPrivacyGDPRScreenActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.google.gson.Gson;
import com.dalnenor.bleapi.AS87Service;
import com.dalnenor.bleapi.AS98ScannerService;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.enums.Enumeration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as click listener for the login button, the forgotten-password label and the toolbar back
 * arrow, and as text watcher for both input fields. Its tasks share instance fields such as
 * webResponse, validateUser, newUserDetails, flag and the single progressDialog. Two overlapping
 * attempts would therefore overwrite each other's responses and dialog. onDestroyView passes every
 * task reference to destroyAsync before the views go away.
 */
public class LoginFragment extends HMBaseViewBindingFragment implements View.OnClickListener, TextWatcher {

    public static final int INVALID_USER = 3;
    public static final int VALID_USER = 2;
    public static final int USER_LOKED = 5;
    public static final int DELETED_USER = 4;
    public static final int UNKNOWN_ERROR = 6;

    /**
     * OTHER_ERROR, SYNC_VERSION_MATCHED and SYNC_VERSION_NOT_MATCHED are the three results of
     * CheckSyncVersion. Its onPostExecute maps 7 to the credential request, 8 to a
     * version-mismatch dialog and 9 to the local-database login, so these three values must stay
     * distinct.
     */
    public static final int OTHER_ERROR = 9;
    public static final int SYNC_VERSION_MATCHED = 7;
    public static final int SYNC_VERSION_NOT_MATCHED = 8;

    /**
     * UPLOAD and DOWNLOAD reuse the values 0 and 1 of SYNCHRONIZATION_SUCCESSFUL and
     * SYNCHRONIZATION_UNSUCCESSFUL, so a variable that could hold codes from both pairs can't tell
     * them apart.
     */
    public static final int UPLOAD = 0;
    public static final int DOWNLOAD = 1;
    public static final int SYNCHRONIZATION_SUCCESSFUL = 0;
    public static final int SYNCHRONIZATION_UNSUCCESSFUL = 1;

    /**
     * Results of checkForLoginUser and CheckUserExistsTask. Inside UserOperationTask and
     * UpdateGuestUser the simple name ERROR resolves to their own nested constant 4, not to this
     * 3. Code moved between the outer class and those tasks can therefore change meaning silently.
     */
    private static final int INTERNET_NOT_WORKING = 0;
    private static final int ERROR = 3;
    private static final int ANOTHER_USER_EXISTS = 2;
    private static final int USER_EXISTS = 1;

    /**
     * Name and keys of the preference file holding the last server-verified account's e-mail and
     * BCrypt salt. setDetails and getUpdateduserCV write them after a successful server answer.
     * userOperations and CheckUserExistsTask read the salt back to rebuild the hash offline, so a
     * device that never logged in online has no salt here.
     */
    public static final String LOGIN_USER_DETAILS = "LogInUserDetails";
    public static final String LOGIN_USER_EMAIL = "E-Mail";
    public static final String LOGIN_USER_SALT = "Salt";

    private final static String TAG = "LoginFragment";

    /**
     * Boolean keys written to the ConnectionPreferences file. IS_OFFLINE_LOGIN is set true by
     * checkForLoginUser when a local match happens without a network. IS_FRESH_LOGIN is set true
     * after inserting a new user and false after refreshing an existing one.
     */
    public static final String IS_OFFLINE_LOGIN = "IsOfflineLogin";
    public static final String IS_FRESH_LOGIN = "IsFreshLogin";

    private HMEditText etLogInEmail = null, etLogInPassword = null;
    private HMTextView lblForgotYourPassword = null;
    private HMButton btnLogin;
    /**
     * Copied from the input fields by validation(). WebServiceTask and callExistingUserWebService
     * send these fields, not the live text, so validation() must have run before either of them
     * starts.
     */
    private String userEmail = "", userPassword = "";
    /**
     * Gates performTask. It starts true; userOperations sets it false after a rejected or blocked
     * server login and true right before starting UserOperationTask. The cloud guest upgrade
     * therefore only starts while the last server answer in this fragment wasn't a rejection.
     */
    private boolean flag = true;
    /**
     * Stays 0 until the consent screen returns result code 1. At 1, the insert and update paths
     * stamp fresh consent fields with the current UTC time and queue a history record through
     * manageHistory. At 0 they keep the consent values the server sent.
     */
    private int isGDPRAcceptedByUser = 0;
    private UserDataHelper userDataHelper = null;
    private SettingsDataHelper settingsDataHelper = null;
    private DeviceDataHelper deviceDataHelper = null;
    /**
     * Static so that the static generateDeviceClassConfigurationContentValues can create it lazily
     * when no instance has run initVariables. initVariables replaces it on every setup, so all
     * instances share the most recent one.
     */
    public static DeviceClassConfigurationDataHelper deviceClassConfigurationDataHelper;
    /**
     * sharedPreferences is the ConnectionPreferences file and synchronizationPreferences the
     * Synchronization file, both opened in initVariables. The per-user sync interval read after a
     * guest upgrade comes from the latter.
     */
    private SharedPreferences sharedPreferences = null, synchronizationPreferences;
    /**
     * The file named isDeviceAS95 that holds the isAS95Alarm, isAS98Alarm and isAS87Alarm flags
     * committed around device-settings reads and writes.
     */
    private SharedPreferences sharedPreferencesForAlarm = null;
    /**
     * One dialog shared by every task. Each onPreExecute creates it if it is still null and shows
     * it. onPostExecute, a failure in a task, or onPause dismisses it, so a task that finishes
     * after a pause finds it not showing.
     */
    private ProgressDialog progressDialog = null;
    private final Logger log = LoggerFactory.getLogger(LoginFragment.class);
    private Bundle bundle;
    private HMBaseViewBindingActivity activity;
    /**
     * Raw body of the last credential or create-user request. When a request throws, it keeps its
     * previous value, which may be null. Both userOperations and UserOperationTask parse it again
     * with Gson.
     */
    private String webResponse;
    private String currentAccessToken;
    /**
     * Parsed create-user response. UpdateGuestUser sets it on its worker thread, and the
     * getUpdated...CV builders read it, so it must be assigned before they run.
     */
    private PostCreateNewUserDetails newUserDetails;
    /**
     * Parsed credential response. UserOperationTask reassigns it on the worker thread, and
     * setDetails, setUpdatesiteUserDetails and every get...ContentValues builder read it, so it
     * must be set before any of them run.
     */
    public GetValidateUserDetails validateUser;

    private WaterDataHelper waterDataHelper;
    private TemperatureDataHelper temperatureDataHelper;

    private AlertDialog alertDialog;
    private boolean isFromSetting;

    /**
     * Sets requireToLoadData so that onResume clears both fields once. The activity reference is
     * left for initVariables to fill from getActivity().
     */
    public static LoginFragment getInstance() {
        LoginFragment loginFragment = new LoginFragment();
        loginFragment.requireToLoadData = true;
        return loginFragment;
    }

    /**
     * Stores the host activity and tab name up front, though initVariables later replaces activity
     * with getActivity(). This factory leaves requireToLoadData untouched, so onResume doesn't
     * clear the fields for instances built here.
     */
    public static LoginFragment getInstance(HMBaseViewBindingActivity baseActivity, String frgTabName, boolean isFromSetting) {
        LoginFragment loginFragment = new LoginFragment();
        loginFragment.frgTabName = frgTabName;
        loginFragment.activity = baseActivity;
        loginFragment.isFromSetting = isFromSetting;
        return loginFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initVariables() {
        // The cast requires the host to be an HMBaseViewBindingActivity. Every data helper created
        // below is bound to that same activity as its context.
        activity = (HMBaseViewBindingActivity) getActivity();
        temperatureDataHelper = new TemperatureDataHelper(activity);
        userDataHelper = new UserDataHelper();
        settingsDataHelper = new SettingsDataHelper(activity);
        deviceDataHelper = new DeviceDataHelper(activity);
        waterDataHelper = new WaterDataHelper(activity);
        deviceClassConfigurationDataHelper = new DeviceClassConfigurationDataHelper(activity);
        // Opens three private preference files: ConnectionPreferences for connection and login
        // flags, isDeviceAS95 for the alarm flags, and Synchronization for sync settings.
        sharedPreferences = activity.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        sharedPreferencesForAlarm = activity.getSharedPreferences("isDeviceAS95", Context.MODE_PRIVATE);
        synchronizationPreferences = activity.getSharedPreferences("Synchronization", Context.MODE_PRIVATE);
        // Created once and reused for the forgot-password arguments. A key put on one click stays
        // in it for later clicks, even if the e-mail field is empty by then.
        bundle = new Bundle();
    }

    @Override
    public void initViews(View view) {
        etLogInEmail = view.findViewById(R.id.et_login_email);
        etLogInPassword = view.findViewById(R.id.ed_login_password);
        lblForgotYourPassword = view.findViewById(R.id.lblForgotYourPassword);
        btnLogin = view.findViewById(R.id.btnLogin);
    }

    @Override
    public void postInitViews() {
        // Masks the typed password characters on screen; the stored text in the field stays the
        // plain password that validation() reads.
        etLogInPassword.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        activity.showBackButtonAndText();
        activity.showToolbar();
        activity.setToolbarTitle(activity.getResources().getString(R.string.Common_lbl_Login),0);
    }

    @Override
    public void addListeners() {
        // Both fields report every edit to onTextChanged, which restyles the button. The toolbar
        // back arrow is routed through the same onClick as the button.
        btnLogin.setOnClickListener(this);
        lblForgotYourPassword.setOnClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);
        etLogInEmail.addTextChangedListener(this);
        etLogInPassword.addTextChangedListener(this);
    }

    @Override
    public void onClick(View view) {
        // The login path runs validation, then the duplicate-account check when an account is
        // being added, then one of three routes. Cloud mode runs the guest upgrade. Otherwise,
        // with a network, the sync version is checked before the server login; without one, the
        // local-database login runs.
        int viewId = view.getId();
        if (viewId == R.id.btnLogin) {
            hideSoftKeyboard();
            try {
                // validation() shows its own dialog when a rule fails, so this branch adds no
                // message of its own.
                if (validation()) {
                    boolean haveInternet = haveInternet();
                    if (haveInternet) {
                        // While adding a second account, an e-mail already stored locally is
                        // refused before any request. The comparison ignores letter case, so an
                        // address differing from a stored one only in capitals counts as a match.
                        // The typed text is compared untrimmed here, unlike validation().
                        if (activity.isAddNewAccount) {
                            if (userDataHelper == null)
                                userDataHelper = new UserDataHelper();
                            ArrayList<UserDetails> alLUserDetails = userDataHelper.getAllUsersDetails();
                            boolean emailExistsInlocalDb = false;
                            // Scans every local user without stopping early; a single hit is
                            // enough to set the flag.
                            for (int i = 0; i < alLUserDetails.size(); i++) {
                                // A stored guest has no e-mail address.
                                if (etLogInEmail.getText().toString().equalsIgnoreCase(alLUserDetails.get(i).getEmail())) {
                                    emailExistsInlocalDb = true;
                                }
                            }
                            if (emailExistsInlocalDb) {
                                showError(getResources().getString(R.string.LoginScreen_EmailRegistered_Msg));
                            }
                            if (emailExistsInlocalDb) {
                                return;
                            }
                        }

                        // In cloud mode the current guest profile is turned into an account
                        // through performTask. Otherwise IS_GUEST is cleared and the sync version
                        // is checked before any credentials are sent.
                        if (Constants.IS_CLOUD) {
                            performTask();
                        } else {
                            Constants.IS_GUEST = false;

                            log.error("Login Start");
                            checkSyncVersion = new CheckSyncVersion();
                            checkSyncVersion.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else {
                        // Without a network, stored accounts decide the outcome through
                        // CheckUserExistsTask.
                        startCheckAsync();
                    }

                }
            } catch (Exception e) {
                // Any failure while dispatching is only logged, and no dialog is shown for it.
                log.error("onClick() - ", e);
                App.error("onClick() - ", e);
            }

        } else if (viewId == R.id.lblForgotYourPassword) {
            // A non-empty trimmed e-mail is handed to the forgot-password screen. An empty one
            // adds nothing, so an earlier EmailForgotPassword value in the reused bundle is passed
            // again.
            userEmail = etLogInEmail.getText().toString().trim();
            if (!TextUtils.isEmpty(userEmail)) {
                bundle.putString("EmailForgotPassword", userEmail);
            }
            activity.pushFrg(activity, ForgotPasswordFragment.getInstance(bundle), true);
        } else if (viewId == R.id.ivToolbarBack) {
            activity.onBackPressed();
        }
    }

    //To Handle custom error Dialog Box
    private void showError(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getResources().getString(R.string.Common_lbl_AlertHeader));
        builder.setMessage(message);
        builder.setNeutralButton(getResources().getString(R.string.Common_btn_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses through the alertDialog field, which the most recent showError call
                // assigned, not through the dialog argument passed in.
                dismiss(TAG, alertDialog);
            }
        });
        alertDialog = builder.create();
        show(TAG, alertDialog);
    }

    // Validation fot the UserEmail and UserPassword
    private boolean validation() {

        // The e-mail is trimmed before checking, but the password is taken exactly as typed,
        // spaces included.
        userEmail = etLogInEmail.getText().toString().trim();
        userPassword = etLogInPassword.getText().toString();
        // Despite its name, true records a failure: it means at least one rule broke and the
        // combined message is shown.
        boolean isValidated = false;
        // Only the missing-e-mail branch clears isFirst, so the format check below runs exactly
        // when an e-mail was typed. Empty e-mail and password give the required-field line plus
        // both field names. E-mail abc with an empty password gives required-field, password and
        // invalid-credentials lines. A well-formed e-mail with a password passes.
        boolean isFirst = true;
        String message = "";

        if (userEmail.length() == 0) {
            isValidated = true;
            if (isFirst) {
                message = getString(R.string.Common_lbl_ValidationRequiredField);
                isFirst = false;
            }
            // Each missing field adds its own line under the required-field heading.
            message = message + "\n" + getString(R.string.Onboarding_Lbl_Email);
        }
        if (userPassword.length() == 0) {
            isValidated = true;
            if (isFirst) {
                // The heading is set here only if the e-mail branch didn't already set it, so it
                // appears once.
                message = getString(R.string.Common_lbl_ValidationRequiredField);
            }
            message = message + "\n" + getString(R.string.Common_lbl_Password);
        }
        // the email format is only checked when an email was entered
        if (isFirst) {
            // validateEmail needs the whole trimmed e-mail to fit the pattern. A match inside a
            // longer string isn't enough.
            if (!validateEmail(userEmail)) {
                isValidated = true;
                if (message.length() != 0) {
                    message = message + "\n" + getString(R.string.Warning_lbl_InvalidCredentials);
                } else {
                    message = getString(R.string.Warning_lbl_InvalidCredentials);
                }

            }
        }

        if (isValidated) {
            showError(message);
            return false;
        }
        return true;
    }

    // Validate thye Email
    private boolean validateEmail(String userEmail) {
        // Compiles Constants.EMAIL_PATTERN on every call. matches() succeeds only when the entire
        // input fits it.
        Pattern pattern = Pattern.compile(Constants.EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(userEmail);
        return matcher.matches();
    }

    /**
     * Runs after the server accepted the credentials. It stores or refreshes the account locally
     * and returns a code that onPostExecute turns into the next screen. A Boolean argument of true
     * makes it call activity.deleteUser first, as the device-removal alerts do; false is the
     * normal login path from userOperations.
     */
    private class UserOperationTask extends AsyncTask<Boolean, String, Integer> {

        public static final int INVALID_USER_DETAILS = 3;
        public static final int START_TABBED_ACTIVITY = 0;
        public static final int START_DEVICE_SCREEN = 1;
        public static final int UPDATE_SITE_USER = 2;
        public static final int START_DATA_PRIVACY_SCREEN = 5;
        public static final int START_DATA_PRIVACY_SCREEN_ESUSER = 6;
        public static final int ERROR = 4;


        @Override
        protected void onPreExecute() {
            // Cleared at the start, so only an UPDATE_SITE_USER result sets it again in
            // onPostExecute.
            Constants.IS_UPDATE_SITE_USER = false;
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            // Shows the shared dialog only if an earlier task hasn't already put it on screen.
            if (!progressDialog.isShowing()) {
                progressDialog.setMessage(getResources().getString(
                        R.string.Common_lbl_DialogPleaseWait));
                progressDialog.setCancelable(false);
                show(TAG, progressDialog);
            }
        }

        @Override
        protected Integer doInBackground(Boolean... params) {
            // activity.deleteUser runs before the response is parsed, so it happens even if
            // parsing then fails.
            if (params[0]) {
                activity.deleteUser(activity, userDataHelper, synchronizationPreferences, TAG + " _UserOperationTask ");
            }
            try {
                Gson gson = new Gson();
                // Re-parses webResponse on this worker thread. A null result makes the first
                // getter throw, so it ends as ERROR rather than INVALID_USER_DETAILS.
                validateUser = gson.fromJson(webResponse, GetValidateUserDetails.class);
                boolean isUserValid = Boolean.valueOf(validateUser.getIsValidUser());
                boolean isUpdateSiteUser = Boolean.valueOf(validateUser.getIsUpdateSiteUser());
                String deviceId = validateUser.getDeviceId();
                // A valid user is either a site-update user, sent to the profile screen without
                // any row written, or a normal account whose local row is looked up by
                // FinalIdentifier.
                if (validateUser != null && isUserValid) {
                    if (!isUpdateSiteUser) {
                        // setDetails fills Constants and commits the e-mail and salt before any
                        // database write. A later offline login can therefore hash with this salt
                        // even if the insert below fails.
                        setDetails();
                        new HMSharedPreferences(activity).putBoolean("isKeepWeightDialogShown", false);
                        SQLiteDatabase updateDatabse = DatabaseManager.getInstance().openDatabase();
                        // Looks up the account by FinalIdentifier, not by e-mail, to decide
                        // between inserting a new row and refreshing an existing one.
                        Cursor userCusrsor = updateDatabse.rawQuery("Select * from User Where FinalIdentifier=?", new String[]{String.valueOf(validateUser.getFinalIdentifier())});
                        userCusrsor.moveToFirst();
                        Constants.APP_DEVICE_ID = deviceId;
                        // No local row. When the server reports consent as 1, the insert happens
                        // now. Otherwise the consent screen opens, and onActivityResult with
                        // request code 1042 performs the insert once consent is given.
                        if (userCusrsor.getCount() == 0) {
                            userCusrsor.close();
                            if (validateUser.getIsGDPRAccepted() == 1) {
                                insertLoginRespInDatabase(updateDatabse);
                                manageHmProMoveDataDate();
                            } else {
                                // Start Old or New User GDPR Popup Activity which is top of here
                                return START_DATA_PRIVACY_SCREEN;
                            }
                        } else if (userCusrsor.getInt(userCusrsor.getColumnIndex("IsGDPRAccepted")) == 1) {
                            // Existing row with consent already stored locally: only the device
                            // id, password, GlobalTime and related settings are refreshed.
                            insertLoginRespOfExsistingUserIntoDatabase(updateDatabse, userCusrsor);//While Existing User Login
                        } else {
                            // Existing row without consent. The cursor is parked, still open, in
                            // the static userCusrsorEU so that onActivityResult with request code
                            // 1043 can read its UserId later.
                            userCusrsorEU = userCusrsor;
                            return START_DATA_PRIVACY_SCREEN_ESUSER;
                        }

                    } else {
                        // Site-update users only get name, e-mail, typed password, key identifier
                        // and gender copied into Constants; no local rows are touched.
                        setUpdatesiteUserDetails();
                        return UPDATE_SITE_USER;
                    }
                    // Reached after either the insert or the refresh completes.
                    return START_TABBED_ACTIVITY;
                } else {
                    log.error("UserOperationTask : INVALID_USER_DETAILS");
                    App.error("UserOperationTask : INVALID_USER_DETAILS");
                    return INVALID_USER_DETAILS;
                }
            } catch (Exception e) {
                // Any failure ends as ERROR, including a DOB or CreatedDate in the response that
                // doesn't fit the expected date pattern.
                log.error("UserOperationTask : ERROR");
                App.error("UserOperationTask : ERROR");
                return ERROR;
            }

        }

        @Override
        protected void onProgressUpdate(String... values) {
            progressDialog.setMessage(values[0]);
        }

        @Override
        protected void onPostExecute(Integer status) {
            if (progressDialog != null && progressDialog.isShowing()) {
                dismiss(TAG, progressDialog);
            }
            // Codes map as follows: 0 opens the logged-in screen, 2 the profile screen, 3 a
            // wrong-credentials dialog, 5 and 6 the consent screen, and 4 a server-failure dialog.
            // The dialogs are skipped while the activity is finishing.
            if (status == START_TABBED_ACTIVITY) {

                activity.pushFrg(activity, LoggedInFragment.getInstance(), true);

            } else if (status == START_DEVICE_SCREEN) {
                // no screen change for this status
            } else if (status == UPDATE_SITE_USER) {
                Constants.IS_UPDATE_SITE_USER = true;
                activity.pushFrg(activity, UserProfileFragment.getInstance(), true);
            } else if (status == INVALID_USER_DETAILS) {
                if (!activity.isFinishing()) {
                    showError(getString(R.string.Validations_EmailValidationMessage));
                }
            } else if (status == START_DATA_PRIVACY_SCREEN || status == START_DATA_PRIVACY_SCREEN_ESUSER) {
                Intent intent = new Intent(activity, DataPrivacyGDPRScreenActivity.class);
                intent.putExtra("isComingFrom", "Login");
                // The request code tells onActivityResult which path to resume: 1042 inserts a new
                // user, 1043 refreshes the parked existing user.
                activity.startActivityForResult(LoginFragment.this, intent, status == START_DATA_PRIVACY_SCREEN ? 1042 : 1043);
            } else if (status == ERROR && !activity.isFinishing()) {
                showError(getString(R.string.Common_lbl_ServerRequestMsgFailed));
            }
        }
    }

    /**
     * Sends the credentials captured by validation() to the login endpoint. It always hands over
     * to userOperations, even after a failure, so a failed request falls back to the local-account
     * checks.
     */
    private class WebServiceTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            try {
                if (null == progressDialog) {
                    progressDialog = new ProgressDialog(activity);
                }
                progressDialog.setMessage(getResources().getString(
                        R.string.Common_lbl_DialogPleaseWait));
                progressDialog.setCancelable(false);
                if (!progressDialog.isShowing()) {
                    show(TAG, progressDialog);
                }
            } catch (Exception ex) {
                App.error(TAG, "WebServiceTask - pre", ex);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                CallRestAPIService callNewRESTAPIService = new CallRestAPIService();
                // The request body also carries the platform type and the release version from
                // getRequestDataForLogin, which queries the database here on the worker thread.
                webResponse = callNewRESTAPIService.callWebService("https://sync.healthapp.example/BHMCWebAPI/User/GetValidateUser", getRequestDataForLogin(userEmail, userPassword), null, 10000, false);
            } catch (Exception ex) {
                log.error("WebServiceTask - ", ex);
                App.error("WebServiceTask - ", ex);
                App.error("WebServiceTask - ", ex);
                // doInBackground runs off the main thread, so the dialog is dismissed through
                // runOnUiThread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            dismiss(TAG, progressDialog);
                        }
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {
                log.error("Getting Response from Webservice");
                App.debug("Getting Response from Webservice");

                // Runs on the main thread. It may start UserOperationTask, or answer from local
                // data directly and switch screens itself.
                userOperations();

            } catch (Exception ex) {
                log.error("WebServiceTask - ", ex);
                App.error("WebServiceTask - ", ex);
                if (progressDialog != null && progressDialog.isShowing()) {
                    dismiss(TAG, progressDialog);
                }
                if (!activity.isFinishing()) {
                    showError(getResources().getString(R.string.Common_lbl_ServerRequestMsgFailed));
                }
            }
        }
    }

    /**
     * Decides what the credential response means. A response that parses to null falls back to
     * local accounts: first the BCrypt form with the stored salt, then the older DES form. A
     * parsed response is checked for the max-failed flag first, then for validity. Every failure
     * path clears flag and shows a dialog.
     */
    private void userOperations() {

        Gson gson = new Gson();
        // Gson returns null for a null or empty body, which is how a request that threw reaches
        // the local branch below.
        validateUser = gson.fromJson(webResponse, GetValidateUserDetails.class);

        if (validateUser == null) {

            SharedPreferences preferences = activity.getSharedPreferences(LOGIN_USER_DETAILS, Context.MODE_PRIVATE);
            // An empty stored salt makes hashpw throw. Nothing in this method catches it, so
            // WebServiceTask's catch shows the server-failure dialog instead.
            String salt = preferences.getString(LOGIN_USER_SALT, "");

            // Each checkForLoginUser match also loads the account into Constants and marks it last
            // active, so the first form that matches is the one that takes effect.
            int userExists = checkForLoginUser(etLogInEmail.getText().toString().trim(), getEncryptedPassword(etLogInPassword.getText().toString().trim(), salt));

            if (userExists == USER_EXISTS) {
                activity.pushFrg(activity, LoggedInFragment.getInstance(), true);
                return;
            }

            userExists = checkForLoginUser(etLogInEmail.getText().toString().trim(), getEncryptedPassword(etLogInPassword.getText().toString().trim()));

            if (userExists == USER_EXISTS) {
                activity.pushFrg(activity, LoggedInFragment.getInstance(), true);
                return;
            } else {

                if (progressDialog != null && progressDialog.isShowing()) {
                    dismiss(TAG, progressDialog);
                }
                // Clearing flag blocks a later cloud guest upgrade until a server login succeeds.
                flag = false;
                log.error("userOperations : InvalidCredentials");
                showError(getResources().getString(R.string.Validations_EmailValidationMessage));
            }
        } else {

            boolean isUserValid = Boolean.valueOf(validateUser.getIsValidUser());
            log.debug("Check Response :: IsValidUser : " + isUserValid);
            App.debug("Check Response :: IsValidUser : " + isUserValid);
            // The max-failed flag wins over validity: such a response always shows the
            // account-blocked dialog, whatever isValidUser says.
            if (!validateUser.getsendMaxFailedPasswordAttemptEmail()) {
                if (isUserValid) {
                    String accountLookedSql = "UPPER(EmailId)<> ?";
                    String accountLoockedArgs[] = {userEmail.toUpperCase()};
                    SQLiteDatabase dbObj = DatabaseManager.getInstance().openDatabase();
                    Cursor cursor = dbObj.query("User", null, accountLookedSql, accountLoockedArgs, null, null, null);
                    try {
                        flag = true;
                        // flag is set and the task is started with false, so activity.deleteUser
                        // is skipped. The task opens its own database connection, separately from
                        // the one closed in finally.
                        userOperationTask = new UserOperationTask();
                        userOperationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
                    } catch (Exception error) {
                        log.error("userOperations() - ", error);
                        App.error("userOperations() - ", error);
                    } finally {
                        cursor.close();
                        DatabaseManager.getInstance().closeDatabase();
                    }

                } else {
                    // A server rejection is retried only against the DES form of the password, not
                    // the salted one. Status 1 is USER_EXISTS.
                    int status = checkForLoginUser(etLogInEmail.getText().toString().trim(), getEncryptedPassword(etLogInPassword.getText().toString().trim()));

                    if (status == 1) {
                        activity.pushFrg(activity, LoggedInFragment.getInstance(), true);
                        return;
                    } else {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            dismiss(TAG, progressDialog);
                        }

                        flag = false;
                        App.error("userOperations : InvalidCredentials");
                        log.error("userOperations : InvalidCredentials");
                        showError(getResources().getString(R.string.Warning_lbl_InvalidCredentials));
                    }
                }
            } else {
                log.error("userOperations : Account_Blocked");
                App.error("userOperations : Account_Blocked");
                if (progressDialog != null && progressDialog.isShowing()) {
                    dismiss(TAG, progressDialog);
                }
                flag = false;
                showError(getResources().getString(R.string.Global_lbl_AccountBlockDescription));
            }
        }
    }

    private void performTask() {
        // Starts the guest upgrade only while flag is true. Otherwise the click returns with no
        // dialog or feedback.
        if (flag) {
            updateGuestUser = new UpdateGuestUser();
            updateGuestUser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Reads the current user's glucose row into Constants, then builds the returned map from
     * Constants. A missing row therefore sends whatever values Constants held before. The keys are
     * the request field names, including GLOBAL_TIME as spelled.
     */
    private Map<Object, Object> getGlucoseSettingsMap() {
        Map<Object, Object> glucose = new HashMap<>();
        Cursor cursor; //Getting GlucoseSettings into Map
        SQLiteDatabase dbObj = DatabaseManager.getInstance().openDatabase();
        // USER_ID is an int concatenated into the selection. Other queries in this class key rows
        // either this way or through a bound argument.
        cursor = dbObj.query("GlucoseSettings", null, "UserId=" + Constants.USER_ID, null, null, null, null);
        if (cursor.getCount() != 0 && cursor.moveToFirst() && !cursor.isAfterLast()) {

            Constants.DisplayUnit = cursor.getString(cursor.getColumnIndex("DisplayUnit"));
            Constants.TargetStartValue_mmol = cursor.getFloat(cursor.getColumnIndex("TargetStartValue_mmol"));
            Constants.TargetEndValue_mmol = cursor.getFloat(cursor.getColumnIndex("TargetEndValue_mmol"));
            Constants.TargetStartValue_mgdl = cursor.getFloat(cursor.getColumnIndex("TargetStartValue_mgdl"));
            Constants.TargetEndValue_mgdl = cursor.getFloat(cursor.getColumnIndex("TargetEndValue_mgdl"));
            Constants.GLOBAL_TIME = cursor.getString(cursor.getColumnIndex("GlobalTime"));
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        glucose.put("DisplayUnit", Constants.DisplayUnit);
        glucose.put("TargetStartValue_mmol", Constants.TargetStartValue_mmol);
        glucose.put("TargetEndValue_mmol", Constants.TargetEndValue_mmol);
        glucose.put("TargetStartValue_mgdl", Constants.TargetStartValue_mgdl);
        glucose.put("TargetEndValue_mgdl", Constants.TargetEndValue_mgdl);
        glucose.put("GLOBAL_TIME", Constants.GLOBAL_TIME);
        return glucose;
    }

    /**
     * Same pattern for activity sensor settings. Row values replace the step and stride fields of
     * Constants when a row exists, and the map is built from Constants either way.
     */
    private Map<Object, Object> getASSettingsMap() {
        Map<Object, Object> as = new HashMap<>();
        Cursor cursor; //Getting ASSettings into Map
        SQLiteDatabase dbObj = DatabaseManager.getInstance().openDatabase();
        cursor = dbObj.query("ASSettings", null, "UserId=" + Constants.USER_ID, null, null, null, null);
        if (cursor.getCount() != 0 && cursor.moveToFirst() && !cursor.isAfterLast()) {
            Constants.GoalSteps = cursor.getInt(cursor.getColumnIndex("GoalSteps"));
            Constants.StrideWalkCm = cursor.getInt(cursor.getColumnIndex("StrideWalkCm"));
            Constants.StrideWalkFt = cursor.getInt(cursor.getColumnIndex("StrideWalkFt"));
            Constants.StrideWalkInch = cursor.getInt(cursor.getColumnIndex("StrideWalkInch"));
            Constants.StrideRunCm = cursor.getInt(cursor.getColumnIndex("StrideRunCm"));
            Constants.StrideRunFt = cursor.getInt(cursor.getColumnIndex("StrideRunFt"));
            Constants.StrideRunInch = cursor.getInt(cursor.getColumnIndex("StrideRunInch"));
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        as.put("GoalSteps", Constants.GoalSteps);
        as.put("StrideWalkCm", Constants.StrideWalkCm);
        as.put("StrideWalkFt", Constants.StrideWalkFt);
        as.put("StrideWalkInch", Constants.StrideWalkInch);
        as.put("StrideRunCm", Constants.StrideRunCm);
        as.put("StrideRunFt", Constants.StrideRunFt);
        as.put("StrideRunInch", Constants.StrideRunInch);
        return as;
    }

    /**
     * Same pattern for system settings. DateFormat is sent from Constants.DATE_FORMAT and Language
     * from Constants.LANGUAGE; neither is read from this cursor.
     */
    private Map<Object, Object> getSystemSettingMap() {
        Map<Object, Object> setting = new HashMap<>();

        Cursor cursor; //Getting SystemSetting into Map
        SQLiteDatabase dbObj = DatabaseManager.getInstance().openDatabase();
        cursor = dbObj.query("Settings", null, "UserId=" + Constants.USER_ID, null, null, null, null);
        if (cursor.getCount() != 0 && cursor.moveToFirst() && !cursor.isAfterLast()) {
            Constants.METRIC_FORMAT = cursor.getString(cursor.getColumnIndex("MetricFormat"));
            Constants.TIME_FORMAT = cursor.getString(cursor.getColumnIndex(Settings.TIME_FORMAT));
            // The stored date format goes through HMBaseViewBindingActivity.setDateFormats instead
            // of being written into a field here.
            HMBaseViewBindingActivity.setDateFormats(cursor.getString(cursor.getColumnIndex(Settings.DATE_FORMAT)));
            Constants.FIRST_DAY_OF_WEEK = cursor.getInt(cursor.getColumnIndex("FirstDayOfWeek"));
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        setting.put("TimeFormat", Constants.TIME_FORMAT);
        setting.put("DateFormat", Constants.DATE_FORMAT);
        setting.put("MetricFormat", Constants.METRIC_FORMAT);
        setting.put("Language", Constants.LANGUAGE);
        setting.put("FirstDayOfWeek", Constants.FIRST_DAY_OF_WEEK);
        return setting;
    }


    /**
     * Builds the create-user request from the guest's local data: the three settings maps first,
     * then DOB, height and gender from the User row, then the e-mail and password captured by
     * validation(). The maps and the User query each open and close the database in turn. The raw
     * response is returned and also left in webResponse.
     */
    private String callExistingUserWebService() throws Exception {

        Map<Object, Object> as = getASSettingsMap();
        Map<Object, Object> setting = getSystemSettingMap();
        Map<Object, Object> glucose = getGlucoseSettingsMap();
        Map<Object, Object> user = new HashMap<>();

        Cursor cursor;
        SQLiteDatabase dbObj = DatabaseManager.getInstance().openDatabase();
        cursor = dbObj.query("User", null, "UserId=" + Constants.USER_ID, null, null, null, null);
        if (cursor.getCount() != 0 && cursor.moveToFirst() && !cursor.isAfterLast()) {

            // DOB is stored as epoch milliseconds. Calendar.HOUR, the 12-hour field, and minute,
            // second and millisecond are zeroed in the default time zone. A morning time therefore
            // becomes T00:00:00.000 and an afternoon one T12:00:00.000. The result is formatted
            // without any zone.
            long longDateDb = cursor.getLong(cursor.getColumnIndex("DOB"));
            Date dateDOB = new Date(longDateDb);
            Calendar utc = Calendar.getInstance();
            utc.setTime(dateDOB);
            utc.set(Calendar.HOUR, 0);
            utc.set(Calendar.MINUTE, 0);
            utc.set(Calendar.SECOND, 0);
            utc.set(Calendar.MILLISECOND, 0);
            Date dateDOBUTC = new Date(utc.getTimeInMillis());
            String formattedDateUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(dateDOBUTC);
            Constants.DOB = formattedDateUTC;

            Constants.HeightCM = cursor.getInt(cursor.getColumnIndex("HeightCM"));
            Constants.HeightInch = cursor.getInt(cursor.getColumnIndex("HeightInch"));
            Constants.HeightFeet = cursor.getInt(cursor.getColumnIndex("HeightFeet"));
            Constants.Gender = cursor.getInt(cursor.getColumnIndex("Gender"));
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        user.put("Email", userEmail);
        user.put("Password", userPassword);
        user.put("FirstName", Constants.FIRST_NAME);
        user.put("LastName", Constants.LAST_NAME);
        user.put("Initials", Constants.INITIALS);
        user.put("Gender", Constants.Gender);
        // Fixed markers sent with every upgrade request. KeyIdentifier and
        // DeviceClassDurationSetting go out as null, and the culture field repeats
        // Constants.LANGUAGE.
        user.put("UserLevel", "Advanced");
        user.put("DOB", Constants.DOB);
        user.put("HeightCm", Constants.HeightCM);
        user.put("HeightFeet", Constants.HeightFeet);
        user.put("HeightInch", Constants.HeightInch);
        user.put("Source", Constants.APP_TYPE_AND_VERSION);
        user.put("IsCreateFromIPhone", true);
        user.put("IsAlreadyCloudUser", true);
        user.put("KeyIdentifier", null);
        user.put("Settings", setting);
        user.put("GlucoseSettings", glucose);
        user.put("ActivitySensorSettings", as);
        user.put("DeviceClassDurationSetting", null);
        user.put("culture", Constants.LANGUAGE);

        CallRestAPIService callRestAPIService = new CallRestAPIService();
        // This overload takes the map as the request body; UpdateGuestUser parses the returned
        // text as PostCreateNewUserDetails.
        webResponse = callRestAPIService.callWebService("https://sync.healthapp.example/BHMCWebAPI/User/PostCreateNewUser/", user);
        return webResponse;
    }

    /**
     * Turns the local guest into a server account in cloud mode. On success, every stored
     * reference to the guest source is rewritten with the server device id, and the user and
     * settings rows are overwritten from the response. Synchronization then starts. The returned
     * code picks the next screen or dialog.
     */
    private class UpdateGuestUser extends AsyncTask<Void, String, Integer> {

        public static final int VALIDEMAIL_SUCCESS_RESPONSE = 1;
        public static final int EMAILID_NOTEXISTS_RESPONSE = 2;
        public static final int ACCOUNT_LOCKED = 3;
        public static final int ERROR = 4;

        @Override
        protected void onPreExecute() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setMessage(getResources().getString(
                    R.string.Common_lbl_DialogPleaseWait));
            progressDialog.setCancelable(false);
            // Unlike the other tasks, this one shows the dialog without checking whether it is
            // already showing.
            show(TAG, progressDialog);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Starts as ERROR, so having no network, cloud mode being off, or any exception all
            // return ERROR.
            int status = ERROR;
            boolean haveInternet = haveInternet();
            if (haveInternet) {
                try {
                    if (Constants.IS_CLOUD) {
                        String response = callExistingUserWebService();
                        Gson gson = new Gson();
                        newUserDetails = gson.fromJson(response, PostCreateNewUserDetails.class);
                        // A null response and a max-failed response both end in ACCOUNT_LOCKED
                        // below.
                        if (newUserDetails != null && !newUserDetails.getsendMaxFailedPasswordAttemptEmail()) {
                            // A FinalIdentifier means the account was created or matched. Without
                            // one, isValidUser false gives EMAILID_NOTEXISTS_RESPONSE and true
                            // gives ERROR.
                            if (newUserDetails.getFinalIdentifier() != null) {
                                SQLiteDatabase dbObj = DatabaseManager.getInstance().openDatabase();
                                Constants.APP_DEVICE_ID = newUserDetails.getDeviceId();
                                // Device id, encrypted password and e-mail are set in Constants
                                // before any row is touched; the CV builders and the sync that
                                // follows read them.
                                Constants.encryptedPassword = newUserDetails.getEncryptedPassword();
                                Constants.EMAIL_ID = newUserDetails.getEmail();
                                // Its row count later decides whether the settings updates run.
                                Cursor userCusrsor = dbObj.rawQuery("Select * from User Where UserId=" + Constants.USER_ID, null);
                                userCusrsor.moveToFirst();

                                // Tables whose Source and UpdatedSource columns may hold the old
                                // value in this user's rows. Every table in the list gets the same
                                // replacement statement.
                                String[] tableName = {"User", "Settings", "GlucoseSettings", "ASSettings",
                                        "DeviceClassConfiguration", "DeviceClassDurationSettings", "Measurements",
                                        "ScaleMeasurements", "GlucoseMeasurements", "Medication", "UserDevices",
                                        "MeasurementMedicationRef", "DeviceClientRelationship", "ASMeasurementDetails",
                                        "ASMeasurements", "SleepMaster", "ASDeviceSettings", "DeviceClassConfiguration",
                                        "UserComments", "GoalSettings", "PulseMeasurements", "UserProfilePicture",
                                        "AdvancedScaleSettings", "TemperatureSettings", "TemperatureMeasurements",
                                        "WaterDeviceSettings", "WaterSettings", "WaterMeasurements"};
                                // Converted once; the same id is bound into every replacement
                                // below, including the queued sync records.
                                String deviceId = String.valueOf(Constants.APP_DEVICE_ID);
                                Cursor userCursor = dbObj.query("User", new String[]{"Source"}, "UserId=" + Constants.USER_ID, null, null, null, null);
                                // The replacements run only when a User row exists for USER_ID.
                                if (userCursor != null && userCursor.getCount() > 0) {
                                    userCursor.moveToFirst();

                                    for (int i = 0; i < tableName.length; i++) {

                                        /*Remove Older Guest Temp User DeviceId and Replace With Actual DeviceId */
                                        dbObj.execSQL("Update " + tableName[i] + " Set Source = replace(Source, '******', ?), UpdatedSource = replace(UpdatedSource, '******', ?) where UserId = " + Constants.USER_ID + " And (Source like '%******%' OR UpdatedSource like '%******%')", new Object[]{deviceId, deviceId});
                                    }

                                    /*Remove Older Guest Temp User DeviceId and Replace With Actual DeviceId */
                                    dbObj.execSQL("Update DeviceClientDetails Set Source = replace(Source, '******', ?), UpdatedSource = replace(UpdatedSource, '******', ?) where (Source like '%******%' OR UpdatedSource like '%******%')", new Object[]{deviceId, deviceId});

                                    // SleepDetails only has its Source column rewritten.
                                    // DeviceClientDetails, above, has no UserId filter, so
                                    // matching rows of every user are rewritten there.
                                    dbObj.execSQL("Update SleepDetails Set Source = replace(Source, '******', ?) where UserId = " + Constants.USER_ID + " And (Source like '%******%')", new Object[]{deviceId});

                                    /*Same replacement inside the queued synchronization records*/
                                    dbObj.execSQL("Update SynchronizationQueue Set RecordData = replace(RecordData, '******', ?) where UserId = " + Constants.USER_ID, new Object[]{deviceId});
                                    userCursor.close();
                                }

                                // Overwrites the guest's rows with server values. Each
                                // getUpdated...CV builder returns empty values when its own row is
                                // missing.
                                if (userCusrsor.getCount() > 0) {
                                    dbObj.update("User", getUpdateduserCV(), "UserId=" + Constants.USER_ID, null);
                                    dbObj.update("Settings", getUpdatedSystemSettingsCV(), "UserId=" + Constants.USER_ID, null);

                                    // Activity sensor settings go through the shared global object
                                    // and settingsDataHelper instead of a direct table update.
                                    ActivitySensorSettings currentUserASSettings = getCurrentActivitySensorSettings(newUserDetails.getActivitySensorSettings());
                                    settingsDataHelper.updateASSettings(currentUserASSettings);

                                    dbObj.update("GlucoseSettings", getUpdatedGlucoseSettingsCV(), "UserId=" + Constants.USER_ID, null);

                                    if (newUserDetails.getTemperatureSettings() != null) {
                                        dbObj.update("TemperatureSettings", getUpdatedTemperatureSettingsCV(), "UserId=" + Constants.USER_ID, null);
                                    }
                                    if (newUserDetails.getWaterSettings() != null) {
                                        // A null from the helper means there is no local water
                                        // row, so the server values are inserted instead of
                                        // updated.
                                        ContentValues contentValues = waterDataHelper.getUpdatedWaterSettingsCV(newUserDetails.getWaterSettings());
                                        if (contentValues != null)
                                            dbObj.update("WaterSettings", contentValues, "UserId=" + Constants.USER_ID, null);
                                        else {
                                            dbObj.insert("WaterSettings", null, waterDataHelper.getWaterSettingsValues(newUserDetails.getWaterSettings()));
                                            log.debug("waterDataHelper.getUpdatedWaterSettingsCV - content values is empty so new water setting added from sync");
                                        }
                                    }

                                    // Each server duration entry updates the local row with the
                                    // same UserId and Duration; entries with no local match change
                                    // nothing. A null list throws here and leaves status as ERROR,
                                    // after the earlier updates are already written.
                                    if (newUserDetails.getDeviceClassDurationSetting().size() != 0) {
                                        for (int i = 0; i < newUserDetails.getDeviceClassDurationSetting().size(); i++) {
                                            dbObj.update("DeviceClassDurationSettings", getUpdatedDevicesettingsCV(i), "UserId=? and Duration=?", new String[]{"" + Constants.USER_ID, newUserDetails.getDeviceClassDurationSetting().get(i).getDuration()});
                                        }
                                    }

                                    Cursor c = dbObj.rawQuery("Select * from User where UserId=" + Constants.USER_ID, null);
                                    if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                                        ContentValues values = new ContentValues();
                                        // Marks this user active. The statement after it clears
                                        // the flag on every other user, so exactly one row stays
                                        // active.
                                        values.put("IsLastActive", true);
                                        dbObj.update("User", values, "UserId=" + Constants.USER_ID, null);
                                    }
                                    c.close();
                                    dbObj.execSQL("Update User set IsLastActive=0 where UserId <>" + Constants.USER_ID);
                                    insertSyncRecordHistory();
                                    insertUserSyncSettings();
                                    // The database is closed before synchronization starts.
                                    DatabaseManager.getInstance().closeDatabase();

                                    // Both flags are cleared before sync starts, so later clicks
                                    // take the normal login path instead of the guest upgrade.
                                    Constants.IS_CLOUD = false;
                                    Constants.IS_GUEST = false;
                                    // publishProgress changes the dialog text on the main thread
                                    // while this worker thread goes on to start synchronization.
                                    publishProgress(getString(R.string.Onboarding_lbl_SyncData));
                                    Synchronization synchronization = new Synchronization(LoginFragment.this.activity);
                                    synchronization.startSynchronization();
                                }
                                // Reached even when no User row was found, in which case nothing
                                // local was changed.
                                status = VALIDEMAIL_SUCCESS_RESPONSE;
                            } else {
                                boolean validUser = Boolean.valueOf(newUserDetails.getIsValidUser());
                                if (!validUser) {
                                    status = EMAILID_NOTEXISTS_RESPONSE;
                                } else {
                                    status = ERROR;
                                }

                            }
                        } else {
                            status = ACCOUNT_LOCKED;
                        }
                    }
                } catch (Exception e) {
                    log.error("performTask() - ", e);
                    App.error("performTask() - ", e);
                }
            }
            return status;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            progressDialog.setMessage(values[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {

            if (progressDialog != null && progressDialog.isShowing()) {
                dismiss(TAG, progressDialog);
            }
            // Runs for every result, before the screen decision.
            temperatureDataHelper.setTemperatureUnit();

            if (result == VALIDEMAIL_SUCCESS_RESPONSE) {
                checkAndInsertDeviceClassConfiguration();
                // Requires the host activity to be a DashboardActivity. The sync interval is read
                // per user from the Synchronization file under SyncIntervalTime_ plus the user id,
                // defaulting to 30.
                Constants.IS_LANGUAGE = true;
                ((DashboardActivity)getActivity()).runSyncBackground(synchronizationPreferences.getInt("SyncIntervalTime_" + Constants.USER_ID, 30));
                activity.openCockpit(((DashboardActivity)activity), null);
            } else if (result == EMAILID_NOTEXISTS_RESPONSE) {
                showError(getResources().getString(R.string.Warning_lbl_InvalidCredentials));
            } else if (result == ACCOUNT_LOCKED) {
                showError(getResources().getString(R.string.Global_lbl_AccountBlockDescription));
            } else if (result == ERROR) {
                if (!activity.isFinishing()) {
                    showError(getResources().getString(R.string.Common_lbl_ServerRequestMsgFailed));
                }
            }
        }
    }

    /**
     * Logs in without the server. It needs an e-mail and salt saved by an earlier server login,
     * and reports no internet when either is empty. Results are tried in a fixed order: a full
     * match on either hash form wins, then a known e-mail with a wrong password, then the
     * no-network result, then the error result.
     */
    private class CheckUserExistsTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setMessage(getResources().getString(
                    R.string.Common_lbl_DialogPleaseWait));
            progressDialog.setCancelable(false);
            if (!progressDialog.isShowing()) {
                show(TAG, progressDialog);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            SharedPreferences preferences = activity.getSharedPreferences(LOGIN_USER_DETAILS, Context.MODE_PRIVATE);
            String email = preferences.getString(LOGIN_USER_EMAIL, "");
            String salt = preferences.getString(LOGIN_USER_SALT, "");
            int checkingStatus;
            try {

                // && binds tighter than ||, so this reads as e-mail empty or salt empty. getString
                // defaults to an empty string, so a device that never logged in online lands here.
                if (email != null && email.length() == 0 || salt != null && salt.length() == 0) {
                    return INTERNET_NOT_WORKING;
                }

                // For each result code, the salted BCrypt form is tried before the DES form. A
                // full match also loads the account into Constants and marks it last active.
                checkingStatus = checkForLoginUser(etLogInEmail.getText().toString().trim(), getEncryptedPassword(etLogInPassword.getText().toString().trim(), salt));
                if (checkingStatus == USER_EXISTS) {
                    return USER_EXISTS;
                }
                checkingStatus = checkForLoginUser(etLogInEmail.getText().toString().trim(), getEncryptedPassword(etLogInPassword.getText().toString().trim()));
                if (checkingStatus == USER_EXISTS) {
                    return USER_EXISTS;
                }
                checkingStatus = checkForLoginUser(etLogInEmail.getText().toString().trim(), getEncryptedPassword(etLogInPassword.getText().toString().trim(), salt));
                if (checkingStatus == ANOTHER_USER_EXISTS) {
                    return ANOTHER_USER_EXISTS;
                }
                checkingStatus = checkForLoginUser(etLogInEmail.getText().toString().trim(), getEncryptedPassword(etLogInPassword.getText().toString().trim()));
                if (checkingStatus == ANOTHER_USER_EXISTS) {
                    return ANOTHER_USER_EXISTS;
                }
                checkingStatus = checkForLoginUser(etLogInEmail.getText().toString().trim(), getEncryptedPassword(etLogInPassword.getText().toString().trim(), salt));
                if (checkingStatus == INTERNET_NOT_WORKING) {
                    return INTERNET_NOT_WORKING;
                }
                checkingStatus = checkForLoginUser(etLogInEmail.getText().toString().trim(), getEncryptedPassword(etLogInPassword.getText().toString().trim()));
                if (checkingStatus == INTERNET_NOT_WORKING) {
                    return INTERNET_NOT_WORKING;
                }

                checkingStatus = checkForLoginUser(etLogInEmail.getText().toString().trim(), getEncryptedPassword(etLogInPassword.getText().toString().trim(), salt));
                if (checkingStatus == ERROR) {
                    return ERROR;
                }
                checkingStatus = checkForLoginUser(etLogInEmail.getText().toString().trim(), getEncryptedPassword(etLogInPassword.getText().toString().trim()));
                if (checkingStatus == ERROR) {
                    return ERROR;
                }

            } catch (IllegalArgumentException e) {
                log.error(TAG + " CheckUserExistsTask error:" + e.getMessage());
                if (!haveInternet())
                    return INTERNET_NOT_WORKING;
            } catch (Exception e) {
                log.error(TAG + " CheckUserExistsTask error:" + e.getMessage());
            }
            // Also reached when no check returned one of the listed codes.
            return ERROR;

        }

        @Override
        protected void onPostExecute(Integer status) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    dismiss(TAG, progressDialog);
                }
            } catch (Exception e) {
                App.error(TAG, "CheckUserExistsTask-onPostExecute:", e);
            }
            // USER_EXISTS opens the logged-in screen. ANOTHER_USER_EXISTS means the e-mail is
            // known but the password matched neither stored form.
            if (status == USER_EXISTS) {
                activity.pushFrg(activity, LoggedInFragment.getInstance(), true);
            } else if (status == INTERNET_NOT_WORKING) {
                showError(getResources().getString(R.string.Warning_lbl_NoInternetAvailable));
            } else if (status == ANOTHER_USER_EXISTS) {
                showError(getResources().getString(R.string.Warning_lbl_offlineInvalidCredentialsMessage));
            } else if (status == ERROR) {
                if (!activity.isFinishing()) {
                    showError(getString(R.string.Common_lbl_ServerRequestMsgFailed));
                }
            }
        }
    }

    /**
     * Copies the create-user response into Constants and into the LOGIN_USER_DETAILS file, so an
     * offline login can later hash with the new salt. The returned values are filled only when a
     * User row exists for USER_ID; otherwise they are empty.
     */
    private ContentValues getUpdateduserCV() throws ParseException {
        Cursor cursor = DatabaseManager.getInstance().openDatabase().rawQuery("Select * From User where UserId=" + Constants.USER_ID, null);
        ContentValues contentValues = new ContentValues();
        Constants.IS_GUEST = false;
        Constants.FIRST_NAME = newUserDetails.getFirstName();
        Constants.LAST_NAME = newUserDetails.getLastName();
        Constants.INITIALS = newUserDetails.getInitials();
        Constants.FINAL_IDENTIFIER = newUserDetails.getFinalIdentifier();
        Constants.encryptedPassword = newUserDetails.getEncryptedPassword();
        Constants.USER_CREATED_DATE = newUserDetails.getCreatedDate();

        SharedPreferences preferences = activity.getSharedPreferences(LOGIN_USER_DETAILS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LOGIN_USER_EMAIL, newUserDetails.getEmail());
        editor.putString(LOGIN_USER_SALT, newUserDetails.getSalt());
        // commit writes synchronously, here on UpdateGuestUser's worker thread.
        editor.commit();

        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            contentValues.put("UserId", Constants.USER_ID);
            contentValues.put("FirstName", newUserDetails.getFirstName());
            contentValues.put("LastName", newUserDetails.getLastName());
            contentValues.put("Initials", newUserDetails.getInitials());
            contentValues.put("Gender", newUserDetails.getGender());
            contentValues.put("HeightCM", newUserDetails.getHeightCm());
            contentValues.put("HeightFeet", newUserDetails.getHeightFeet());
            contentValues.put("HeightInch", newUserDetails.getHeightInch());
            contentValues.put("EMailId", newUserDetails.getEmail());
            contentValues.put("Password", newUserDetails.getEncryptedPassword());
            // IS_GUEST was cleared above, so the row is stored as a registered user.
            contentValues.put("IsGuestUser", Constants.IS_GUEST);
            contentValues.put("ShowTutorial", true);
            contentValues.put("GlobalTime", newUserDetails.getGlobalTime());
            contentValues.put("FinalIdentifier", newUserDetails.getFinalIdentifier());
            contentValues.put("DeviceId", Constants.APP_DEVICE_ID);
            contentValues.put("Source", newUserDetails.getSource());
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return contentValues;
    }

    /**
     * Builds the update for the server duration entry at index i. Revision comes from the
     * response's top level, not from the entry.
     */
    private ContentValues getUpdatedDevicesettingsCV(int i) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("UserId", Constants.USER_ID);
        contentValues.put("DeviceClassId", newUserDetails.getDeviceClassDurationSetting().get(i).getDeviceClassId());
        contentValues.put("Duration", newUserDetails.getDeviceClassDurationSetting().get(i).getDuration());
        contentValues.put("StartTime", newUserDetails.getDeviceClassDurationSetting().get(i).getStartTime());
        contentValues.put("EndTime", newUserDetails.getDeviceClassDurationSetting().get(i).getEndTime());
        contentValues.put("CreatedDate", newUserDetails.getDeviceClassDurationSetting().get(i).getCreatedDate());
        contentValues.put("UpdatedDate", newUserDetails.getDeviceClassDurationSetting().get(i).getUpdatedDate());
        contentValues.put("Revision", newUserDetails.getRevision());
        contentValues.put("DeletedDate", newUserDetails.getDeviceClassDurationSetting().get(i).getDeletedDate());
        contentValues.put("GlobalTime", newUserDetails.getDeviceClassDurationSetting().get(i).getGlobalTime());
        contentValues.put("Source", newUserDetails.getDeviceClassDurationSetting().get(i).getSource());
        return contentValues;
    }

    /**
     * Copies the credential response into Constants, falling back to local settings when the
     * response carries none. It commits e-mail and salt for offline login and ends by reloading
     * device settings through setASDeviceSettingsDetails.
     */
    private void setDetails() throws ParseException, java.text.ParseException {
        Constants.FIRST_NAME = validateUser.getFirstName();
        Constants.LAST_NAME = validateUser.getLastName();
        Constants.INITIALS = validateUser.getInitials();
        // The DOB must fit yyyy-MM-ddTHH:mm:ss, or parse throws and UserOperationTask returns
        // ERROR. The time handling then matches callExistingUserWebService.
        Date todayDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(validateUser.getDOB());

        Calendar utc = Calendar.getInstance();
        utc.setTime(todayDate);
        utc.set(Calendar.HOUR, 0);
        utc.set(Calendar.MINUTE, 0);
        utc.set(Calendar.SECOND, 0);
        utc.set(Calendar.MILLISECOND, 0);
        Date todayDateUTC = new Date(utc.getTimeInMillis());
        String formattedDateUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(todayDateUTC);
        Constants.DOB = formattedDateUTC;
        Constants.Gender = validateUser.getGender();
        Constants.HeightCM = validateUser.getHeightCm();
        Constants.HeightFeet = validateUser.getHeightFeet();
        Constants.HeightInch = validateUser.getHeightInch();
        Constants.EMAIL_ID = validateUser.getEmail();
        // Constants.PASSWORD keeps the typed password, while encryptedPassword keeps the server's
        // encrypted form.
        Constants.PASSWORD = etLogInPassword.getText().toString();
        Constants.encryptedPassword = validateUser.getEncryptedPassword();
        Constants.FINAL_IDENTIFIER = validateUser.getFinalIdentifier();
        Constants.Gender = validateUser.getGender();
        Constants.USER_CREATED_DATE = validateUser.getCreatedDate();
        // Without server settings, the locally stored Settings, glucose and activity sensor values
        // for the current USER_ID are loaded and written back into validateUser. The reads below
        // then find them instead of null.
        if (validateUser.getSettings() == null) {
            validateUser.Settings = settingsDataHelper.getCurrentUserSettings(Constants.USER_ID);
            setUserSettings(validateUser.Settings);
            validateUser.GlucoseSettings = settingsDataHelper.getGlucoseSettingsForUser();
            setGlucoseSettings(validateUser.GlucoseSettings);
            validateUser.ActivitySensorSettings = settingsDataHelper.getActivitySensorSettingsForUser(Constants.USER_ID);
            setActivitySensorSettings(validateUser.ActivitySensorSettings);
        }
        Constants.METRIC_FORMAT = validateUser.getSettings().getMetricFormat();
        Constants.TIME_FORMAT = validateUser.getSettings().getTimeFormat();
        HMBaseViewBindingActivity.setDateFormats(validateUser.getSettings().getDateFormat());
        Constants.TargetStartValue_mgdl = Float.valueOf(validateUser.getGlucoseSettings().getTargetStartValue_mgdl());
        Constants.TargetEndValue_mgdl = Float.valueOf(validateUser.getGlucoseSettings().getTargetEndValue_mgdl());
        Constants.TargetStartValue_mmol = Float.valueOf(validateUser.getGlucoseSettings().getTargetStartValue_mmol());
        Constants.TargetEndValue_mmol = Float.valueOf(validateUser.getGlucoseSettings().getTargetEndValue_mmol());
        Constants.DisplayUnit = validateUser.getGlucoseSettings().getDisplayUnit();
        Constants.currentUserActivitySensorSettings.setGoalSteps(validateUser.getActivitySensorSettings().getGoalSteps());
        Constants.currentUserActivitySensorSettings.setGoalSleep(validateUser.getActivitySensorSettings().getGoalSleep());
        Constants.currentUserActivitySensorSettings.setGoal(validateUser.getActivitySensorSettings().getGoal());

        SharedPreferences preferences = activity.getSharedPreferences(LOGIN_USER_DETAILS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LOGIN_USER_EMAIL, validateUser.getEmail());
        editor.putString(LOGIN_USER_SALT, validateUser.getSalt());
        editor.commit();
        // Runs last, after e-mail and salt are committed.
        setASDeviceSettingsDetails(activity);
    }

    /**
     * Builds a new User row from the credential response. Both dates are parsed in the device's
     * default locale and stored as epoch milliseconds inside a double. CreatedDate must end in a
     * zone offset that the Z pattern accepts, such as +0000, or parse throws.
     */
    private ContentValues getUserContentValues() throws Exception {
        Constants.encryptedPassword = validateUser.getEncryptedPassword();
        ContentValues contentValues = new ContentValues();
        Date todayDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(validateUser.getDOB());
        Date todayDate02 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).parse(validateUser.getCreatedDate());
        contentValues.put("FirstName", validateUser.getFirstName());
        contentValues.put("LastName", validateUser.getLastName());
        // Without server initials, the first letters of first and last name are upper-cased, e.g.
        // anna and berg give AB. An empty first or last name throws here.
        if (validateUser.getInitials() != null) {
            contentValues.put("Initials", validateUser.getInitials());
        } else {
            contentValues.put("Initials", validateUser.getFirstName().substring(0, 1).toUpperCase()
                    + validateUser.getLastName().substring(0, 1).toUpperCase());
            Constants.INITIALS = validateUser.getFirstName().substring(0, 1).toUpperCase()
                    + validateUser.getLastName().substring(0, 1).toUpperCase();
        }
        contentValues.put("Gender", validateUser.getGender());
        contentValues.put("DOB", Double.valueOf(Long.valueOf(todayDate.getTime()).doubleValue()));
        contentValues.put("HeightCM", validateUser.getHeightCm());
        contentValues.put("HeightFeet", validateUser.getHeightFeet());
        contentValues.put("HeightInch", validateUser.getHeightInch());
        contentValues.put("EMailId", validateUser.getEmail());
        contentValues.put("Password", validateUser.getEncryptedPassword());
        contentValues.put("IsEmailVerified", validateUser.getIsEmailVerified());
        contentValues.put("isDoubleOptInNewsletter", validateUser.getIsDoubleOptInNewsletter());
        contentValues.put("IsReceiveNewsLetters", validateUser.isReceiveNewsLetters());
        contentValues.put("NewsletterStatus", validateUser.getNewsletterStatus());
        contentValues.put("ReceiveNewsLettersGlobalTime", UserDataHelper.getGDPRUTCFormatValue(validateUser.getReceiveNewsLettersGlobalTime()));

        // Consent given on the consent screen is stamped with the current UTC time and this
        // platform. Otherwise the server's consent fields are stored.
        if (isGDPRAcceptedByUser == 1) {
            Date todayDate03 = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            contentValues.put("GDPRAcceptedDateTime", UserDataHelper.getGDPRUTCFormatValue(todayDate03));
            contentValues.put("GDPRAcceptedPlatform", Constants.GDPR_ACCEPTED_PLATFORM);
            contentValues.put("IsGDPRAccepted", isGDPRAcceptedByUser);
            contentValues.put("GlobalTime", simpleDateFormat.format(todayDate03));
        } else {
            contentValues.put("GDPRAcceptedDateTime", UserDataHelper.getGDPRUTCFormatValue(validateUser.getGDPRAcceptedDateTime()));
            contentValues.put("GDPRAcceptedPlatform", validateUser.getGDPRAcceptedPlatform());
            contentValues.put("IsGDPRAccepted", validateUser.getIsGDPRAccepted());
            contentValues.put("GlobalTime", validateUser.getGlobalTime().toString());
        }

        contentValues.put("CreatedDate", Double.valueOf(Long.valueOf(todayDate02.getTime()).doubleValue()));
        contentValues.put("ShowTutorial", true);
        contentValues.put("IsNewRecord", true);
        contentValues.put("IsGuestUser", Constants.IS_GUEST);
        contentValues.put("GlobalTime", validateUser.getGlobalTime().toString());
        contentValues.put("FinalIdentifier", validateUser.getFinalIdentifier());
        contentValues.put("DeviceId", Constants.APP_DEVICE_ID);
        contentValues.put("Source", validateUser.getSource());
        return contentValues;
    }

    /**
     * Copies the server's device-class configuration for the current USER_ID; it is only called
     * when the response has one.
     */
    private ContentValues getDeviceClassConfigurationContentValues() {
        ContentValues classConfigurationCV = new ContentValues();
        classConfigurationCV.put("UserId", Constants.USER_ID);
        classConfigurationCV.put("DeviceClassJSON", validateUser.getDeviceClassConfiguration().getDeviceClassJSON());
        classConfigurationCV.put("CreatedDate", validateUser.getDeviceClassConfiguration().getCreatedDate());
        classConfigurationCV.put("UpdatedDate", validateUser.getDeviceClassConfiguration().getUpdatedDate());
        classConfigurationCV.put("GlobalTime", validateUser.getDeviceClassConfiguration().getGlobalTime());
        classConfigurationCV.put("Source", validateUser.getDeviceClassConfiguration().getSource());
        classConfigurationCV.put("UpdatedSource", validateUser.getDeviceClassConfiguration().getUpdatedSource());
        return classConfigurationCV;
    }

    /**
     * Builds a fresh configuration row from HMBaseViewBindingActivity.deviceClasses for the
     * current user. Source is APP_TYPE_AND_VERSION, then APP_DEVICE_ID, then DCC, then the record
     * number derived from the current maximum. A failure is logged and the partly filled values
     * are returned.
     */
    public static ContentValues generateDeviceClassConfigurationContentValues(Context context) {

        ContentValues classConfigurationCV = new ContentValues();

        try {
            // The creation date and GlobalTime come from two shared formatters in Constants
            // applied to the current time.
            String currentDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(new Date());
            Date presentDate = new Date();
            String globalTime = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(presentDate);
            if(deviceClassConfigurationDataHelper == null)
                deviceClassConfigurationDataHelper = new DeviceClassConfigurationDataHelper(context);
            int deviceClassConfigCurrentValue = deviceClassConfigurationDataHelper.getDeviceClassConfigurationMaxValue();
            String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "DCC" + Utilities.getRecordNumber(deviceClassConfigCurrentValue);

            classConfigurationCV.put("UserId", Constants.USER_ID);

            JSONObject deviceClassJsonObject = new JSONObject();
            // The device class list is serialized with Gson and wrapped under a single
            // DeviceClassList key.
            deviceClassJsonObject.put("DeviceClassList", new JSONArray(new Gson().toJson(HMBaseViewBindingActivity.deviceClasses)));
            classConfigurationCV.put("DeviceClassJSON", deviceClassJsonObject.toString());
            classConfigurationCV.put("CreatedDate", currentDate);
            classConfigurationCV.put("GlobalTime", globalTime);
            classConfigurationCV.put("Source", updatedSource);

        } catch (Exception e) {
            App.error("generateDeviceClassConfigurationContentValues() - ", e);
        }
        return classConfigurationCV;
    }

    /**
     * FirstDayOfWeek comes from Constants, not from the response, and CreatedDate uses the
     * response's top-level GlobalTime.
     */
    private ContentValues getSystemSettingContentValues() {
        ContentValues systemSettingCV = new ContentValues();
        systemSettingCV.put("UserId", Constants.USER_ID);
        systemSettingCV.put("DateFormat", validateUser.getSettings().getDateFormat());
        systemSettingCV.put("TimeFormat", validateUser.getSettings().getTimeFormat());
        systemSettingCV.put("MetricFormat", validateUser.getSettings().getMetricFormat());
        systemSettingCV.put("Language", validateUser.getSettings().getLanguage());
        systemSettingCV.put("Version", validateUser.getSettings().getVersion());
        systemSettingCV.put("FirstDayOfWeek", Constants.FIRST_DAY_OF_WEEK);
        systemSettingCV.put("GlobalTime", validateUser.getSettings().getGlobalTime());
        systemSettingCV.put("CreatedDate", validateUser.getGlobalTime());
        systemSettingCV.put("UpdatedDate", validateUser.getSettings().getUpdatedDate());
        systemSettingCV.put("Revision", validateUser.getSettings().getRevision());
        systemSettingCV.put("DeletedDate", validateUser.getSettings().getDeletedDate());
        systemSettingCV.put("IsDeleted", validateUser.getSettings().getIsDeleted());
        systemSettingCV.put("IsNewRecord", validateUser.getSettings().getIsNewRecord());
        systemSettingCV.put("Source", validateUser.getSettings().getSource());
        // The app's own version replaces the server Version put above, e.g. versionName 3.2 is
        // stored as Version 3.2. When the package lookup fails, an empty string is stored.
        PackageManager manager = activity.getPackageManager();
        String versionName = "";
        try {
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
            versionName = "Version " + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // version stays empty
        }
        systemSettingCV.put("Version", versionName);
        return systemSettingCV;
    }

    /**
     * Maps the response's activity sensor settings to ASSettings columns, with CreatedDate taken
     * from the top-level GlobalTime.
     */
    private ContentValues getAsSettingContentValues() {
        ContentValues asSettings = new ContentValues();
        asSettings.put("UserId", Constants.USER_ID);
        asSettings.put("GoalSteps", validateUser.getActivitySensorSettings().getGoalSteps());
        asSettings.put("WeightPound", validateUser.getActivitySensorSettings().getWeightPound());
        asSettings.put("WeightKg", validateUser.getActivitySensorSettings().getWeightKg());
        asSettings.put("StrideWalkCM", validateUser.getActivitySensorSettings().getStrideWalkCM());
        asSettings.put("StrideWalkFt", validateUser.getActivitySensorSettings().getStrideWalkFt());
        asSettings.put("StrideWalkInch", validateUser.getActivitySensorSettings().getStrideWalkInch());
        asSettings.put("StrideRunCM", validateUser.getActivitySensorSettings().getStrideRunCM());
        asSettings.put("StrideRunFt", validateUser.getActivitySensorSettings().getStrideRunFt());
        asSettings.put("StrideRunInch", validateUser.getActivitySensorSettings().getStrideRunInch());
        asSettings.put("CreatedDate", validateUser.getGlobalTime());
        asSettings.put("UpdatedDate", validateUser.getActivitySensorSettings().getUpdatedDate());
        asSettings.put("Revision", validateUser.getActivitySensorSettings().getRevision());
        asSettings.put("DeletedDate", validateUser.getActivitySensorSettings().getDeletedDate());
        asSettings.put("IsDeleted", validateUser.getActivitySensorSettings().getIsDeleted());
        asSettings.put("IsNewRecord", validateUser.getActivitySensorSettings().getIsNewRecord());
        asSettings.put("GlobalTime", validateUser.getActivitySensorSettings().getGlobalTime());
        asSettings.put("Source", validateUser.getActivitySensorSettings().getSource());
        return asSettings;

    }

    /**
     * Fills the shared Constants.currentUserActivitySensorSettings from the server values, derives
     * calorie-per-step and BMR locally, and inserts the object through settingsDataHelper. Any
     * exception is logged, and the insert is then skipped.
     */
    private void insertActivitySensorSettings(ActivitySensorSettings activitySensorSettingsFromWebService) {

        try {

            Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
            Constants.currentUserActivitySensorSettings.setGoalSteps(activitySensorSettingsFromWebService.getGoalSteps());
            Constants.currentUserActivitySensorSettings.setStrideWalkCM(activitySensorSettingsFromWebService.getStrideWalkCM());
            Constants.currentUserActivitySensorSettings.setStrideWalkFt(activitySensorSettingsFromWebService.getStrideWalkFt());
            Constants.currentUserActivitySensorSettings.setStrideWalkInch(activitySensorSettingsFromWebService.getStrideWalkInch());
            Constants.currentUserActivitySensorSettings.setStrideRunCM(activitySensorSettingsFromWebService.getStrideRunCM());
            Constants.currentUserActivitySensorSettings.setStrideRunFt(activitySensorSettingsFromWebService.getStrideRunFt());
            Constants.currentUserActivitySensorSettings.setStrideRunInch(activitySensorSettingsFromWebService.getStrideRunInch());
            Constants.currentUserActivitySensorSettings.setGoalUnit(activitySensorSettingsFromWebService.getGoalUnit());
            // Goal starts at 0 here instead of taking a server value.
            Constants.currentUserActivitySensorSettings.setGoal(0);
            Constants.currentUserActivitySensorSettings.setGoalSleep(activitySensorSettingsFromWebService.getGoalSleep());
            Constants.currentUserActivitySensorSettings.setAlarmStatus(activitySensorSettingsFromWebService.getAlarmStatus());
            Constants.currentUserActivitySensorSettings.setAlarmHour(activitySensorSettingsFromWebService.getAlarmHour());
            Constants.currentUserActivitySensorSettings.setAlarmMinute(activitySensorSettingsFromWebService.getAlarmMinute());
            Constants.currentUserActivitySensorSettings.setMacAddress(activitySensorSettingsFromWebService.getMacAddress());
            Constants.currentUserActivitySensorSettings.setOver100PctGoal(activitySensorSettingsFromWebService.getOver100PctGoal());
            Constants.currentUserActivitySensorSettings.setWeightKg(activitySensorSettingsFromWebService.getWeightKg());
            Constants.currentUserActivitySensorSettings.setWeightPound(activitySensorSettingsFromWebService.getWeightPound());
            // Computed as weightKg times 693 minus 4500; e.g. 70 kg gives 48510 minus 4500, which
            // is 44010.
            float energyPerStep01 = Constants.currentUserActivitySensorSettings.getWeightKg() * 693.0F - 4500.0F;
            Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(energyPerStep01);
            // BMR stays 0 when calculateBMR throws.
            int energyPerStep02 = 0;
            try {
                energyPerStep02 = Utilities.calculateBMR(Constants.currentUserActivitySensorSettings.getWeightKg());
            } catch (Exception e) {
                App.error(TAG, "insertActivitySensorSettings:1", e);
                log.error("insertActivitySensorSettings:1", e);
            }
            Constants.currentUserActivitySensorSettings.setCreatedDate(activitySensorSettingsFromWebService.getCreatedDate());
            // UpdatedDate is set to the server's CreatedDate.
            Constants.currentUserActivitySensorSettings.setUpdatedDate(activitySensorSettingsFromWebService.getCreatedDate());
            Constants.currentUserActivitySensorSettings.setGlobalTime(activitySensorSettingsFromWebService.getGlobalTime());
            Constants.currentUserActivitySensorSettings.setSource(activitySensorSettingsFromWebService.getSource());
            Constants.currentUserActivitySensorSettings.setUpdatedSource(activitySensorSettingsFromWebService.getUpdatedSource());
            Constants.currentUserActivitySensorSettings.setBMR(energyPerStep02);
            Constants.currentUserActivitySensorSettings.setCalorieGoal(activitySensorSettingsFromWebService.getCalorieGoal());

            settingsDataHelper.insertASSettings(Constants.currentUserActivitySensorSettings);

        } catch (Exception e) {
            App.error(TAG, "insertActivitySensorSettings:2", e);
            log.error("insertActivitySensorSettings:2 ", e);
        }
    }

    /**
     * Builds one DeviceClassDurationSettings row for server entry j. CreatedDate and Revision come
     * from the response's top level, and the other fields come from the entry.
     */
    private ContentValues getDeviceClassSettingContentValues(int j) {
        ContentValues deviceSettingCV = new ContentValues();
        deviceSettingCV.put("UserId", Constants.USER_ID);
        deviceSettingCV.put("DeviceClassId", validateUser.getDeviceClassDurationSetting().get(j).getDeviceClassId());
        deviceSettingCV.put("Duration", validateUser.getDeviceClassDurationSetting().get(j).getDuration());
        deviceSettingCV.put("StartTime", validateUser.getDeviceClassDurationSetting().get(j).getStartTime());
        deviceSettingCV.put("EndTime", validateUser.getDeviceClassDurationSetting().get(j).getEndTime());
        deviceSettingCV.put("CreatedDate", validateUser.getGlobalTime());
        deviceSettingCV.put("UpdatedDate", validateUser.getDeviceClassDurationSetting().get(j).getUpdatedDate());
        deviceSettingCV.put("Revision", validateUser.getRevision());
        deviceSettingCV.put("DeletedDate", validateUser.getDeviceClassDurationSetting().get(j).getDeletedDate());
        deviceSettingCV.put("GlobalTime", validateUser.getDeviceClassDurationSetting().get(j).getGlobalTime());
        deviceSettingCV.put("Source", validateUser.getDeviceClassDurationSetting().get(j).getSource());
        return deviceSettingCV;
    }

    /**
     * Maps the response's glucose settings to a new row. Targets are stored as doubles, and
     * CreatedDate and GlobalTime come from the top-level GlobalTime.
     */
    private ContentValues getGlucoseSettingsContentValues() {
        ContentValues glucoseSettingCV = new ContentValues();
        glucoseSettingCV.put("UserId", Constants.USER_ID);
        glucoseSettingCV.put("DisplayUnit", validateUser.getGlucoseSettings().getDisplayUnit());
        glucoseSettingCV.put("TargetStartValue_mmol", Double.valueOf(validateUser.getGlucoseSettings().getTargetStartValue_mmol()));
        glucoseSettingCV.put("TargetEndValue_mmol", Double.valueOf(validateUser.getGlucoseSettings().getTargetEndValue_mmol()));
        glucoseSettingCV.put("TargetStartValue_mgdl", Double.valueOf(validateUser.getGlucoseSettings().getTargetStartValue_mgdl()));
        glucoseSettingCV.put("TargetEndValue_mgdl", Double.valueOf(validateUser.getGlucoseSettings().getTargetEndValue_mgdl()));
        glucoseSettingCV.put("CreatedDate", validateUser.getGlobalTime());
        glucoseSettingCV.put("Revision", validateUser.getGlucoseSettings().getRevision());
        glucoseSettingCV.put("IsDeleted", validateUser.getGlucoseSettings().getIsDeleted());
        glucoseSettingCV.put("IsNewRecord", validateUser.getGlucoseSettings().getIsNewRecord());
        glucoseSettingCV.put("GlobalTime", validateUser.getGlobalTime());
        glucoseSettingCV.put("IsNewRecord", true);
        glucoseSettingCV.put("Source", validateUser.getGlucoseSettings().getSource());
        return glucoseSettingCV;
    }

    /**
     * Also sets Constants.TEMPERATURE_FORMAT: unit 0 maps to Fahrenheit, any other value to
     * Celsius.
     */
    private ContentValues getTemperatureSettingsContentValues() {
        ContentValues temperatureSettingCV = new ContentValues();
        temperatureSettingCV.put("UserId", Constants.USER_ID);
        temperatureSettingCV.put("TemperatureUnit", validateUser.getTemperatureSettings().getTemperatureUnit());
        Constants.TEMPERATURE_FORMAT = (validateUser.getTemperatureSettings().getTemperatureUnit()) == 0 ? "Fahrenheit" : "Celsius";
        temperatureSettingCV.put("CreatedDate", validateUser.getGlobalTime());
        temperatureSettingCV.put("Revision", validateUser.getTemperatureSettings().getRevision());
        temperatureSettingCV.put("IsDeleted", validateUser.getTemperatureSettings().isDeleted());
        temperatureSettingCV.put("IsNewRecord", validateUser.getTemperatureSettings().isNewRecord());
        temperatureSettingCV.put("GlobalTime", validateUser.getGlobalTime());
        temperatureSettingCV.put("Source", validateUser.getTemperatureSettings().getSource());
        temperatureSettingCV.put("UpdatedSource", validateUser.getTemperatureSettings().getUpdatedSource());
        temperatureSettingCV.put("UpdatedDate", validateUser.getTemperatureSettings().getUpdatedDate());
        return temperatureSettingCV;
    }

    /**
     * To set the update site user details
     */
    private void setUpdatesiteUserDetails() {
        Constants.FIRST_NAME = validateUser.getFirstName();
        Constants.LAST_NAME = validateUser.getLastName();
        Constants.INITIALS = validateUser.getInitials();
        Constants.EMAIL_ID = validateUser.getEmail();
        // Only these fields are set; DOB, height and settings in Constants keep whatever they held
        // before.
        Constants.PASSWORD = etLogInPassword.getText().toString();
        Constants.KEY_IDENTIFIER = validateUser.getKeyIdentifier();
        Constants.encryptedPassword = validateUser.getEncryptedPassword();
        Constants.Gender = validateUser.getGender();
    }

    /**
     * To load the stored activity sensor settings of the current user
     */
    private void setAsSettingsDetails() {
        // Loads the ASSettings row for USER_ID into the step and stride fields of Constants and
        // into the shared settings object, with Goal copying GoalSteps. When there is no row,
        // everything stays unchanged.
        Cursor cursor = DatabaseManager.getInstance().openDatabase().rawQuery("Select * from ASSettings where UserId=" + Constants.USER_ID, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            Constants.GoalSteps = cursor.getInt(cursor.getColumnIndex("GoalSteps"));
            Constants.StrideWalkFt = cursor.getInt(cursor.getColumnIndex("StrideWalkFt"));
            Constants.StrideWalkCm = cursor.getInt(cursor.getColumnIndex("StrideWalkCm"));
            Constants.StrideRunInch = cursor.getInt(cursor.getColumnIndex("StrideRunInch"));
            Constants.StrideRunCm = cursor.getInt(cursor.getColumnIndex("StrideRunCm"));
            Constants.StrideRunFt = cursor.getInt(cursor.getColumnIndex("StrideRunFt"));
            Constants.StrideRunInch = cursor.getInt(cursor.getColumnIndex("StrideRunInch"));
            Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
            Constants.currentUserActivitySensorSettings.setGoalSteps(cursor.getInt(cursor.getColumnIndex("GoalSteps")));
            // Weights and calorie per step are read with getInt, so fractional stored values lose
            // their decimals.
            Constants.currentUserActivitySensorSettings.setWeightKg(cursor.getInt(cursor.getColumnIndex("WeightKg")));
            Constants.currentUserActivitySensorSettings.setWeightPound(cursor.getInt(cursor.getColumnIndex("WeightPound")));
            Constants.currentUserActivitySensorSettings.setStrideWalkCM(cursor.getInt(cursor.getColumnIndex("StrideWalkCm")));
            Constants.currentUserActivitySensorSettings.setStrideWalkFt(cursor.getInt(cursor.getColumnIndex("StrideWalkFt")));
            Constants.currentUserActivitySensorSettings.setStrideWalkInch(cursor.getInt(cursor.getColumnIndex("StrideWalkInch")));
            Constants.currentUserActivitySensorSettings.setStrideRunCM(cursor.getInt(cursor.getColumnIndex("StrideRunCm")));
            Constants.currentUserActivitySensorSettings.setStrideRunFt(cursor.getInt(cursor.getColumnIndex("StrideRunFt")));
            Constants.currentUserActivitySensorSettings.setStrideRunInch(cursor.getInt(cursor.getColumnIndex("StrideRunInch")));
            Constants.currentUserActivitySensorSettings.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
            Constants.currentUserActivitySensorSettings.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
            Constants.currentUserActivitySensorSettings.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
            Constants.currentUserActivitySensorSettings.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
            Constants.currentUserActivitySensorSettings.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0);
            Constants.currentUserActivitySensorSettings.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
            Constants.currentUserActivitySensorSettings.setIsNewRecord(cursor.getInt(cursor.getColumnIndex("IsNewRecord")) > 0);
            Constants.currentUserActivitySensorSettings.setSource(cursor.getString(cursor.getColumnIndex("Source")));
            Constants.currentUserActivitySensorSettings.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
            Constants.currentUserActivitySensorSettings.setGoalUnit(cursor.getInt(cursor.getColumnIndex("GoalUnit")));
            Constants.currentUserActivitySensorSettings.setGoalSleep(cursor.getInt(cursor.getColumnIndex("GoalSleep")));
            Constants.currentUserActivitySensorSettings.setAlarmStatus(cursor.getInt(cursor.getColumnIndex("AlarmStatus")) > 0);
            Constants.currentUserActivitySensorSettings.setAlarmHour(cursor.getInt(cursor.getColumnIndex("AlarmHour")));
            Constants.currentUserActivitySensorSettings.setAlarmMinute(cursor.getInt(cursor.getColumnIndex("AlarmMinute")));
            Constants.currentUserActivitySensorSettings.setMacAddress(cursor.getString(cursor.getColumnIndex("MACAddress")));
            Constants.currentUserActivitySensorSettings.setOver100PctGoal(cursor.getInt(cursor.getColumnIndex("Over100PctGoal")) > 0);
            Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(cursor.getInt(cursor.getColumnIndex("CalorieBurnedPerStep")));
            Constants.currentUserActivitySensorSettings.setBMR(cursor.getInt(cursor.getColumnIndex("BMR")));
            Constants.currentUserActivitySensorSettings.setCalorieGoal(cursor.getInt(cursor.getColumnIndex("CalorieGoal")));
            Constants.currentUserActivitySensorSettings.setGoal(cursor.getInt(cursor.getColumnIndex("GoalSteps")));
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Values come from the create-user response, but only when a local Settings row exists;
     * otherwise the result is empty.
     */
    private ContentValues getUpdatedSystemSettingsCV() {
        Cursor cursor = DatabaseManager.getInstance().openDatabase().rawQuery("Select * From Settings where UserId=" + Constants.USER_ID, null);
        ContentValues systemSettingCV = new ContentValues();
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            systemSettingCV.put("UserId", Constants.USER_ID);
            systemSettingCV.put("DateFormat", newUserDetails.getSettings().getDateFormat());
            systemSettingCV.put("TimeFormat", newUserDetails.getSettings().getTimeFormat());
            systemSettingCV.put("MetricFormat", newUserDetails.getSettings().getMetricFormat());
            systemSettingCV.put("Language", newUserDetails.getSettings().getLanguage());
            systemSettingCV.put("Version", newUserDetails.getSettings().getVersion());
            systemSettingCV.put("FirstDayOfWeek", Constants.FIRST_DAY_OF_WEEK);
            systemSettingCV.put("GlobalTime", newUserDetails.getSettings().getGlobalTime());
            systemSettingCV.put("CreatedDate", newUserDetails.getSettings().getCreatedDate());
            systemSettingCV.put("UpdatedDate", newUserDetails.getSettings().getUpdatedDate());
            systemSettingCV.put("Revision", newUserDetails.getSettings().getRevision());
            systemSettingCV.put("DeletedDate", newUserDetails.getSettings().getDeletedDate());
            systemSettingCV.put("IsDeleted", newUserDetails.getSettings().getIsDeleted());
            systemSettingCV.put("IsNewRecord", newUserDetails.getSettings().getIsNewRecord());
            systemSettingCV.put("Source", newUserDetails.getSettings().getSource());
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return systemSettingCV;
    }

    /**
     * Same rule for glucose: filled from the response only when a local row exists. IsNewRecord is
     * always true.
     */
    private ContentValues getUpdatedGlucoseSettingsCV() {
        Cursor cursor = DatabaseManager.getInstance().openDatabase().rawQuery("Select * From GlucoseSettings where UserId=" + Constants.USER_ID, null);
        ContentValues glucoseSettingCV = new ContentValues();
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            glucoseSettingCV.put("UserId", Constants.USER_ID);
            glucoseSettingCV.put("DisplayUnit", newUserDetails.getGlucoseSettings().getDisplayUnit());
            glucoseSettingCV.put("TargetStartValue_mmol", Double.valueOf(newUserDetails.getGlucoseSettings().getTargetStartValue_mmol()));
            glucoseSettingCV.put("TargetEndValue_mmol", Double.valueOf(newUserDetails.getGlucoseSettings().getTargetEndValue_mmol()));
            glucoseSettingCV.put("TargetStartValue_mgdl", Double.valueOf(newUserDetails.getGlucoseSettings().getTargetStartValue_mgdl()));
            glucoseSettingCV.put("TargetEndValue_mgdl", Double.valueOf(newUserDetails.getGlucoseSettings().getTargetEndValue_mgdl()));
            glucoseSettingCV.put("Revision", newUserDetails.getGlucoseSettings().getRevision());
            glucoseSettingCV.put("IsDeleted", newUserDetails.getGlucoseSettings().getIsDeleted());
            glucoseSettingCV.put("IsNewRecord", true);
            glucoseSettingCV.put("GlobalTime", newUserDetails.getGlucoseSettings().getGlobalTime());
            glucoseSettingCV.put("Source", newUserDetails.getGlucoseSettings().getSource());
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return glucoseSettingCV;
    }

    /**
     * Same rule for temperature. Like the insert builder, it also updates
     * Constants.TEMPERATURE_FORMAT, with 0 meaning Fahrenheit.
     */
    private ContentValues getUpdatedTemperatureSettingsCV() {
        Cursor cursor = DatabaseManager.getInstance().openDatabase().rawQuery("Select * From TemperatureSettings where UserId=" + Constants.USER_ID, null);
        ContentValues temperatureSettingCV = new ContentValues();
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            temperatureSettingCV.put("UserId", Constants.USER_ID);
            temperatureSettingCV.put("TemperatureUnit", newUserDetails.getTemperatureSettings().getTemperatureUnit());
            Constants.TEMPERATURE_FORMAT = (newUserDetails.getTemperatureSettings().getTemperatureUnit()) == 0 ? "Fahrenheit" : "Celsius";
            temperatureSettingCV.put("Revision", newUserDetails.getTemperatureSettings().getRevision());
            temperatureSettingCV.put("IsDeleted", newUserDetails.getTemperatureSettings().isDeleted());
            temperatureSettingCV.put("IsNewRecord", true);
            temperatureSettingCV.put("GlobalTime", newUserDetails.getTemperatureSettings().getGlobalTime());
            temperatureSettingCV.put("Source", newUserDetails.getTemperatureSettings().getSource());
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return temperatureSettingCV;
    }

    /**
     * Same rule for activity sensor settings: filled from the response only when a local
     * ASSettings row exists.
     */
    private ContentValues getUpdatedAsSettingCV() {
        Cursor cursor = DatabaseManager.getInstance().openDatabase().rawQuery("Select * From ASSettings where UserId=" + Constants.USER_ID, null);
        ContentValues asSettingCV = new ContentValues();
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            asSettingCV.put("UserId", Constants.USER_ID);
            asSettingCV.put("WeightPound", newUserDetails.getActivitySensorSettings().getWeightPound());
            asSettingCV.put("WeightKg", newUserDetails.getActivitySensorSettings().getWeightKg());
            asSettingCV.put("StrideWalkCM", newUserDetails.getActivitySensorSettings().getStrideWalkCM());
            asSettingCV.put("StrideWalkFt", newUserDetails.getActivitySensorSettings().getStrideWalkFt());
            asSettingCV.put("StrideWalkInch", newUserDetails.getActivitySensorSettings().getStrideWalkInch());
            asSettingCV.put("StrideRunCM", newUserDetails.getActivitySensorSettings().getStrideRunCM());
            asSettingCV.put("StrideRunFt", newUserDetails.getActivitySensorSettings().getStrideRunFt());
            asSettingCV.put("StrideRunInch", newUserDetails.getActivitySensorSettings().getStrideRunInch());
            asSettingCV.put("CreatedDate", newUserDetails.getActivitySensorSettings().getCreatedDate());
            asSettingCV.put("UpdatedDate", newUserDetails.getActivitySensorSettings().getUpdatedDate());
            asSettingCV.put("Revision", newUserDetails.getActivitySensorSettings().getRevision());
            asSettingCV.put("DeletedDate", newUserDetails.getActivitySensorSettings().getDeletedDate());
            asSettingCV.put("IsDeleted", newUserDetails.getActivitySensorSettings().getIsDeleted());
            asSettingCV.put("IsNewRecord", newUserDetails.getActivitySensorSettings().getIsNewRecord());
            asSettingCV.put("GlobalTime", newUserDetails.getActivitySensorSettings().getGlobalTime());
            asSettingCV.put("Source", newUserDetails.getActivitySensorSettings().getSource());
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return asSettingCV;
    }

    /**
     * Copies the server's activity sensor settings into the shared global object only when a local
     * ASSettings row exists. It returns that object either way, so a missing row hands back the
     * previous values.
     */
    private ActivitySensorSettings getCurrentActivitySensorSettings(ActivitySensorSettings activitySensorSettings02) {
        SQLiteDatabase dbObj = DatabaseManager.getInstance().openDatabase();
        String strQuery = "Select * From ASSettings where UserId=" + Constants.USER_ID;
        Cursor cursor = dbObj.rawQuery(strQuery, null);
        try {
            if (cursor.getCount() != 0 && cursor.moveToFirst()) {

                Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
                Constants.currentUserActivitySensorSettings.setGoalSteps(activitySensorSettings02.getGoalSteps());
                Constants.currentUserActivitySensorSettings.setGoalUnit(activitySensorSettings02.getGoalUnit());
                Constants.currentUserActivitySensorSettings.setGoalSleep(activitySensorSettings02.getGoalSleep());
                Constants.currentUserActivitySensorSettings.setWeightKg(activitySensorSettings02.getWeightKg());
                Constants.currentUserActivitySensorSettings.setWeightPound(activitySensorSettings02.getWeightPound());
                Constants.currentUserActivitySensorSettings.setStrideWalkCM(activitySensorSettings02.getStrideWalkCM());
                Constants.currentUserActivitySensorSettings.setStrideWalkFt(activitySensorSettings02.getStrideWalkFt());
                Constants.currentUserActivitySensorSettings.setStrideWalkInch(activitySensorSettings02.getStrideWalkInch());
                Constants.currentUserActivitySensorSettings.setStrideRunCM(activitySensorSettings02.getStrideRunCM());
                Constants.currentUserActivitySensorSettings.setStrideRunFt(activitySensorSettings02.getStrideRunFt());
                Constants.currentUserActivitySensorSettings.setStrideRunInch(activitySensorSettings02.getStrideRunInch());
                Constants.currentUserActivitySensorSettings.setCreatedDate(activitySensorSettings02.getCreatedDate());
                Constants.currentUserActivitySensorSettings.setRevision(activitySensorSettings02.getRevision());
                Constants.currentUserActivitySensorSettings.setDeletedDate(activitySensorSettings02.getDeletedDate());
                Constants.currentUserActivitySensorSettings.setIsDeleted(activitySensorSettings02.getIsDeleted());
                Constants.currentUserActivitySensorSettings.setIsNewRecord(activitySensorSettings02.getIsNewRecord());
                Constants.currentUserActivitySensorSettings.setSource(activitySensorSettings02.getSource());
                Constants.currentUserActivitySensorSettings.setUpdatedSource(activitySensorSettings02.getUpdatedSource());
                Constants.currentUserActivitySensorSettings.setAlarmStatus(activitySensorSettings02.getAlarmStatus());
                Constants.currentUserActivitySensorSettings.setAlarmHour(activitySensorSettings02.getAlarmHour());
                Constants.currentUserActivitySensorSettings.setAlarmMinute(activitySensorSettings02.getAlarmMinute());
                Constants.currentUserActivitySensorSettings.setMacAddress(activitySensorSettings02.getMacAddress());
                Constants.currentUserActivitySensorSettings.setOver100PctGoal(activitySensorSettings02.getOver100PctGoal());
                Constants.currentUserActivitySensorSettings.setActiveMode(activitySensorSettings02.getActiveMode());
                Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(activitySensorSettings02.getCalorieBurnedPerStep());
            }
            cursor.close();
        } catch (Exception e) {
            App.error(TAG, "getCurrentActivitySensorSettings", e);
            log.error("getCurrentActivitySensorSettings ", e);
        } finally {
            // The database is closed whether or not the copy failed.
            DatabaseManager.getInstance().closeDatabase();
        }
        return Constants.currentUserActivitySensorSettings;
    }

    /**
     * Asks the server whether the app's sync version is accepted, before any credentials are sent.
     */
    private class CheckSyncVersion extends AsyncTask<Void,Void,Integer> {

        @Override
        protected Integer doInBackground(Void... voids) {
            try{
                // The version is URL-encoded as UTF-8 into the query string. A null body throws at
                // contains and becomes OTHER_ERROR.
                String getResponse = new CallRestAPIService().callWebService("https://sync.healthapp.example/BHMCWebAPI/Synchronization/GetCheckSyncVersion?deviceSyncVersion="+ URLEncoder.encode(Constants.syncVersion,"UTF-8"), "GET",null,null,10000, false);
                log.debug("Synchronization Version Response : "+getResponse);
                App.debug("Synchronization Version Response : "+getResponse);
                // A body containing a Message field counts as an error payload. Otherwise
                // Boolean.valueOf decides, so only true, in any letter case, counts as matched,
                // and every other body counts as not matched.
                if(!getResponse.contains("\"Message\"")){
                    if(Boolean.valueOf(getResponse)){
                        log.debug("Synchronization Version Match");
                        App.debug("Synchronization Version Match");
                        return SYNC_VERSION_MATCHED;
                    } else if(!Boolean.valueOf(getResponse)){
                        log.error("Synchronization Version Not Match");
                        App.error("Synchronization Version Not Match");
                        return SYNC_VERSION_NOT_MATCHED;
                    } else {
                        log.error("Getting Other Error");
                        App.error("Getting Other Error");
                        return OTHER_ERROR;
                    }
                }else {
                    log.error("Response contain message : Other Error");
                    App.error("Response contain message : Other Error");
                    return OTHER_ERROR;
                }

            } catch (Exception e){
                log.error("CheckSyncVersion - ", e);
                App.error("CheckSyncVersion - ", e);
                return OTHER_ERROR;
            }
        }

        @Override
        protected void onPreExecute() {
            log.debug("Check Synchronization Version");
            App.debug("Check Synchronization Version");
            try {
                if (null == progressDialog) {
                    progressDialog = new ProgressDialog(activity);
                }
                progressDialog.setMessage(getResources().getString(
                        R.string.Common_lbl_DialogPleaseWait));
                progressDialog.setCancelable(false);
                if (!progressDialog.isShowing()) {
                    show(TAG, progressDialog);
                }
            } catch (Exception ex) {
                App.error(TAG, "WebServiceTask - pre", ex);
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if(integer == SYNC_VERSION_NOT_MATCHED){
                if (progressDialog != null && progressDialog.isShowing()) {
                    dismiss(TAG, progressDialog);
                }
                if (!activity.isFinishing()) {
                    showError(getResources().getString(R.string.Warning_lbl_SynchronizationVersionNotMatched));
                }
            } else if(integer == SYNC_VERSION_MATCHED){
                // Passes any previous login request to destroyAsync before starting a new one.
                destroyAsync(webServiceTask);
                webServiceTask = new WebServiceTask();
                webServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if(integer == OTHER_ERROR){
                // When the version check can't complete, the local-database login takes over.
                startCheckAsync();
            }
        }
    }

    /**
     * One reference per task kind, replaced each time that task starts; onDestroyView passes all
     * of them to destroyAsync.
     */
    private CheckSyncVersion checkSyncVersion;
    private WebServiceTask webServiceTask;
    private UserOperationTask userOperationTask;
    private UpdateGuestUser updateGuestUser;
    private CheckUserExistsTask checkUserExistsTask;

    /**
     * Reports whether an active network exists and is connected; no active network gives false. It
     * says nothing about whether the server answers.
     */
    private boolean haveInternet() {
        NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Constants.IS_NEW_TASK = true;
    }

    @Override
    public void onDestroyView() {
        // Every task reference, including ones never started, goes to destroyAsync before the view
        // is torn down, because the task callbacks read fields and touch the activity.
        destroyAsync(checkSyncVersion, checkUserExistsTask, userOperationTask, updateGuestUser, webServiceTask);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only instances from the no-argument getInstance have this set. Their fields are emptied
        // on the first resume, and later resumes keep the typed text.
        if (requireToLoadData) {
            etLogInEmail.setText("");
            etLogInPassword.setText("");
            requireToLoadData = false;
        }
        if (settingsDataHelper == null)
            settingsDataHelper = new SettingsDataHelper(activity);

    }

    /**
     * To show alert before remove of W85 device
     */
    @Override
    public void showAlertForAW85Removal() {

        // When an AW85 MAC is stored, the user must confirm before it is removed. Either way
        // UserOperationTask then runs with true, so activity.deleteUser is called before the
        // response is stored again.
        if (Constants.currentUserAsDeviceSettingsForAW85 != null && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null &&
                !Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.Common_lbl_AlertHeader);
            builder.setMessage(R.string.Global_lbl_AW85DeviceRemoved);
            builder.setCancelable(false).setNeutralButton(R.string.Common_btn_Ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog,
                                            final int id) {
                            dialog.cancel();
                            removeAW85Device();
                            destroyAsync(userOperationTask);
                            userOperationTask = new UserOperationTask();
                            userOperationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                        }
                    });
            AlertDialog alertDialog02 = builder.create();
            show(TAG, alertDialog02);
        } else {
            destroyAsync(userOperationTask);
            userOperationTask = new UserOperationTask();
            userOperationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
        }

    }

    /**
     * To show alert before remove of W95 device
     */
    @Override
    public void showAlertForAS95Removal() {
        // Same flow for AS95: confirm when a MAC is stored, remove on OK, then rerun
        // UserOperationTask with true.
        if (Constants.currentUserAsDeviceSettingsForAS95 != null && Constants.currentUserAsDeviceSettingsForAS95.getMACAddress() != null
                && !Constants.currentUserAsDeviceSettingsForAS95.getMACAddress().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.Common_lbl_AlertHeader);
            builder.setMessage(R.string.Global_lbl_AW95DeviceRemoved);
            builder.setCancelable(false).setNeutralButton(R.string.Common_btn_Ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog,
                                            final int id) {
                            dialog.cancel();
                            removeAS95Device();
                            destroyAsync(userOperationTask);
                            userOperationTask = new UserOperationTask();
                            userOperationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                        }
                    });
            AlertDialog alertDialog02 = builder.create();
            show(TAG, alertDialog02);
        } else {
            destroyAsync(userOperationTask);
            userOperationTask = new UserOperationTask();
            userOperationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
        }
    }

    /**
     * To show alert before remove of as98 device
     */
    @Override
    public void showAlertForAS98Removal() {
        // Same flow for AS98, using the disconnect-device message.
        if (Constants.currentUserAsDeviceSettingsForAS98 != null && Constants.currentUserAsDeviceSettingsForAS98.getMACAddress() != null
                && !Constants.currentUserAsDeviceSettingsForAS98.getMACAddress().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.Common_lbl_AlertHeader);
            builder.setMessage(R.string.AS98Device_dialog_DisconnectDevice);
            builder.setCancelable(false).setNeutralButton(R.string.Common_btn_Ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog,
                                            final int id) {
                            dialog.cancel();
                            removeAS98Device();
                            destroyAsync(userOperationTask);
                            userOperationTask = new UserOperationTask();
                            userOperationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                        }
                    });
            AlertDialog alertDialog02 = builder.create();
            show(TAG, alertDialog02);
        } else {
            destroyAsync(userOperationTask);
            userOperationTask = new UserOperationTask();
            userOperationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
        }
    }

    /**
     * To remove W85 device
     */
    private void removeAW85Device() {
        // Order: clear the MAC in memory, persist it, reload the record from the database,
        // recompute whether any device is still paired, clear the stored connection flags, then
        // stop the watch service if the reloaded MAC is empty.
        if (Constants.currentUserAsDeviceSettingsForAW85 != null) {
            Constants.currentUserAsDeviceSettingsForAW85.setMACAddress("");
            settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAW85, true);
            Constants.currentUserAsDeviceSettingsForAW85 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AW85.getValue());
            Utilities.checkAddedBluetoothDevices();
            clearPreferences();
            disconnetDevice();
        }
    }

    /**
     * To remove W95 device
     */
    private void removeAS95Device() {
        // Sends the disconnect request to the scanner service before the MAC is cleared and saved.
        // isAS95Alarm is committed true before each settings-helper call and false after it; keep
        // that bracketing when reordering these calls.
        if (Constants.currentUserAsDeviceSettingsForAS95 != null && Constants.currentUserAsDeviceSettingsForAS95.getMACAddress() != null
                && !Constants.currentUserAsDeviceSettingsForAS95.getMACAddress().equals("")) {
            disconnetAS95();
            Constants.currentUserAsDeviceSettingsForAS95.setMACAddress("");
            sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();
            settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS95, true);
            sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();
            sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();
            Constants.currentUserAsDeviceSettingsForAS95 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS95.getValue());
            sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();
            checkAddedBluetoothDevices();
            clearPreferencesAS95();
        }
    }

    /**
     * To remove AS98 device
     */
    private void removeAS98Device() {
        // Same sequence as the AS95 removal, for AS98 and its own scanner service and alarm flag.
        if (Constants.currentUserAsDeviceSettingsForAS98 != null && Constants.currentUserAsDeviceSettingsForAS98.getMACAddress() != null
                && !Constants.currentUserAsDeviceSettingsForAS98.getMACAddress().equals("")) {
            disconnetAS98();
            Constants.currentUserAsDeviceSettingsForAS98.setMACAddress("");
            sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
            settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS98, true);
            sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
            sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
            Constants.currentUserAsDeviceSettingsForAS98 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS98.getValue());
            sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
            checkAddedBluetoothDevices();
            clearPreferencesAS98();
        }
    }

    /**
     * To update the device status
     */
    public static void checkAddedBluetoothDevices() {
        // Sets Constants.isBluetoothDevicesAdded. It becomes true if the user has a trusted device
        // whose name is in the first fixed list, or an activity-sensor device from the second list
        // with a non-empty MAC; otherwise false. On an exception the flag keeps its previous
        // value.
        try {
            SQLiteDatabase dbObj = DatabaseManager.getInstance().openDatabase();
            String strQuery = "SELECT Distinct D.DeviceID, D.DeviceName, D.DeviceClassId, D.Unit, D.NoOfSupportedUsers FROM Devices as D join DeviceClientRelationship DCR on D.DeviceId = DCR.DeviceId Where DCR.UserId = "
                    + Constants.USER_ID + "  And ifNull(DCR.IsTrusted, 0) = 1  Order By D.DeviceID";
            Cursor cursor = dbObj.rawQuery(strQuery, null);
            boolean isTrustedAdded = false;
            // Stops at the first trusted device whose name is in the list.
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String deviceName = cursor.getString(cursor.getColumnIndex("DeviceName"));
                    if (deviceName.equals("BF800") || deviceName.equals("BF700") || deviceName.equals("GS485") || deviceName.equals("BF710") || deviceName.equals("BF713") || deviceName.equals("BM85")
                            || deviceName.equals("GL50EVO") || deviceName.equals("BC57") || deviceName.equals("BM54")
                            || deviceName.equals("BM57") || deviceName.equals("PO60") || deviceName.equals("BC54") || deviceName.equals("SR-BM788")
                            || deviceName.equals("GL49")) {
                        isTrustedAdded = true;
                        break;
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
            cursor = dbObj
                    .rawQuery(
                            "SELECT Distinct D.DeviceID, D.DeviceName, D.DeviceClassId, D.Unit, D.NoOfSupportedUsers, ADS.MACAddress FROM Devices as D join ASDeviceSettings ADS on D.DeviceId = ADS.DeviceId Where ADS.UserId = "
                                    + Constants.USER_ID + " Order By D.DeviceID", null
                    );
            boolean isAS80added = false;
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String deviceName = cursor.getString(cursor.getColumnIndex("DeviceName"));
                    String deviceMacId = cursor.getString(cursor.getColumnIndex("MACAddress"));
                    if (deviceName.equals("AW85") || deviceName.equals("AS80")
                            || deviceName.equals("AS81") || deviceName.equals("AS95") || deviceName.equals("AS98")) {
                        // A settings row with an empty or null MAC belongs to a removed device and
                        // doesn't count.
                        if (deviceMacId != null && deviceMacId.length() > 0) {
                            isAS80added = true;
                            break;
                        }
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
            if (isTrustedAdded || isAS80added)
                Constants.isBluetoothDevicesAdded = true;
            else
                Constants.isBluetoothDevicesAdded = false;

        } catch (Exception e) {
            App.error(TAG, "checkAddedBluetoothDevices", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * To stop the W85 watch service once its device is removed
     */
    private void disconnetDevice() {
        // Stops the watch service only when the MAC is exactly empty, as removeAW85Device leaves
        // it. A null or real MAC leaves the service running.
        if (Constants.currentUserAsDeviceSettingsForAW85 != null) {
            if (Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null &&
                    Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().equals("")) {
                Intent watchIntent = new Intent(activity, Watch_SDK.class);
                activity.stopService(watchIntent);
            }
        }
    }

    /**
     * To disconnect W95 while device is removed from app
     */
    private void disconnetAS95() {
        // The disconnect is requested by starting the service with the disconnectService extra set
        // to true, not by stopping it.
        Intent intent = new Intent(activity, ScannerService.class);
        intent.putExtra("disconnectService", true);
        activity.startService(intent);
    }

    /*To disconnect as98 device while remove device*/
    private void disconnetAS98() {
        // Same request pattern as for AS95, sent to the AS98 scanner service.
        Intent intent = new Intent(activity, AS98ScannerService.class);
        intent.putExtra("disconnectService", true);
        activity.startService(intent);
    }

    /**
     * Storing null for a string key through the editor removes it, and the boolean flags are set
     * false. isDisconnectedButAdded is shared with the AS98 variant, so clearing either device
     * resets it.
     */
    @Override
    public void clearPreferencesAS95() {
        if (sharedPreferences != null) {
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            sharedPreferencesEditor.putString("LastConnectedDeviceNameAS95", null);
            sharedPreferencesEditor.putString("LastConnectedDeviceMacAS95", null);
            sharedPreferencesEditor.putString("as95_MACAdress", null);
            sharedPreferencesEditor.putBoolean("as95Added", false);
            sharedPreferencesEditor.putBoolean("isAS95Added", false);
            sharedPreferencesEditor.putBoolean("isDisconnectedButAdded", false);
            sharedPreferencesEditor.commit();
        }
    }

    /**
     * Same clearing as the AS95 variant, for the AS98 keys.
     */
    @Override
    public void clearPreferencesAS98() {
        if (sharedPreferences != null) {
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            sharedPreferencesEditor.putString("LastConnectedDeviceNameAS98", null);
            sharedPreferencesEditor.putString("LastConnectedDeviceMacAS98", null);
            sharedPreferencesEditor.putString("as98_MACAdress", null);
            sharedPreferencesEditor.putBoolean("as98Added", false);
            sharedPreferencesEditor.putBoolean("isAS98Added", false);
            sharedPreferencesEditor.putBoolean("isDisconnectedButAdded", false);
            sharedPreferencesEditor.commit();
        }
    }

    /*To remove W85 Device settings(mac address, isConnected etc)*/
    private void clearPreferences() {
        // Only the AW85 connection status and added flags are cleared; the MAC itself lives in the
        // device settings row.
        if (sharedPreferences != null) {
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            sharedPreferencesEditor.putBoolean("ConnectionStatusAW85", false);
            sharedPreferencesEditor.putBoolean("isAW85Added", false);
            sharedPreferencesEditor.commit();
        }
    }

    /*To get the encrypted password*/
    private String getEncryptedPassword(String passwordToHash) {
        // Older password form. The MD5 digest of Constants.MD5_HASH_KEY serves as a 16-byte DESede
        // key, and the UTF-8 password is encrypted in ECB mode with PKCS5 padding, then
        // Base64-encoded without line breaks. With a fixed key and no random part, equal input
        // always gives equal output, which the local comparison relies on. Eight-byte blocks mean
        // a 5-character ASCII password gives 8 bytes (12 Base64 characters) and an 8-character one
        // 16 bytes (24 characters).
        String generatedPassword = "";
        try {
            byte[] plainText = passwordToHash.getBytes("UTF-8");
            String keyString = Constants.MD5_HASH_KEY;
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(keyString.getBytes(), 0, keyString.length());
            byte md5Key[] = md5.digest();
            Cipher cipher = Cipher.getInstance("DESEDE/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5Key, "DESede"));
            byte[] encryptedBytes = cipher.doFinal(plainText);
            generatedPassword = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
            // On any listed exception the method returns an empty string rather than throwing.
            App.error(TAG, "getEncryptedPassword", e);
            log.error("getEncryptedPassword:Problem in encrypt given password", e);
        }
        return generatedPassword;
    }

    /**
     * Newer password form. jBCrypt hashes with the stored salt, and the first 29 characters
     * (version, cost and the 22-character salt) are dropped. A 60-character hash therefore keeps
     * its last 31 characters, and that suffix is compared with the User table's Password column.
     */
    private String getEncryptedPassword(String passwordToHash, String salt) {
        String generatedPassword = "";
        generatedPassword = BCrypt.hashpw(passwordToHash, salt);
        int startIndex = 29;
        int endIndex = generatedPassword.length();
        generatedPassword = generatedPassword.substring(startIndex, endIndex);
        return generatedPassword;
    }

    /**
     * Starts the task only while the fragment is attached, because the task reads the input fields
     * and the activity.
     */
    private void startCheckAsync() {
        destroyAsync(checkUserExistsTask);
        if (getActivity() != null && isAdded()) {
            checkUserExistsTask = new CheckUserExistsTask();
            checkUserExistsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returns USER_EXISTS when the e-mail, ignoring case, and the password both match a row, and
     * ANOTHER_USER_EXISTS when only the e-mail does. For an unknown e-mail it returns
     * INTERNET_NOT_WORKING or ERROR depending on the network. A match has side effects: it loads
     * that user into Constants, marks IsLastActive, loads device settings and, when offline, sets
     * IS_OFFLINE_LOGIN.
     */
    private int checkForLoginUser(String email, String password) {
        // An exception leaves ERROR as the result.
        int status = ERROR;
        SQLiteDatabase dbObj = DatabaseManager.getInstance().openDatabase();
        try {
            String strQuery = "UPPER(EmailId)=?";
            String strQueryData[] = {email.toUpperCase()};
            Cursor emailCursor = dbObj.query("User", null, strQuery, strQueryData, null, null, null);
            if (emailCursor != null && emailCursor.moveToFirst() && emailCursor.getCount() > 0) {
                emailCursor.close();
                String strQueryLogin = "UPPER(EmailId)=? AND Password=?";
                String strQueryDataLogin[] = {email.toUpperCase(), password};
                Cursor loginCursor = dbObj.query("User", null, strQueryLogin, strQueryDataLogin, null, null, null);
                if (loginCursor != null && loginCursor.moveToFirst() && loginCursor.getCount() > 0) {
                    int userId = loginCursor.getInt(loginCursor.getColumnIndex("UserId"));
                    UserDetails userDetails = userDataHelper.getCurrentUserDetails(userId);
                    // setUserDetails sets Constants.USER_ID to the matched user, which the
                    // last-active update below depends on.
                    setUserDetails(userDetails);
                    Settings settings = settingsDataHelper.getCurrentUserSettings(userId);
                    setUserSettings(settings);
                    GlucoseSettings glucoseSettings = settingsDataHelper.getGlucoseSettingsForUser();
                    setGlucoseSettings(glucoseSettings);
                    ActivitySensorSettings activitySensorSettings = settingsDataHelper.getActivitySensorSettingsForUser(userId);
                    setActivitySensorSettings(activitySensorSettings);
                    loginCursor.close();
                    String whereClause = "UserId=?";
                    String whereArgs[] = {String.valueOf(userId)};
                    Cursor c = dbObj.query("User", null, whereClause, whereArgs, null, null, null);
                    if (c != null && c.moveToFirst() && c.getCount() > 0) {
                        ContentValues values = new ContentValues();
                        values.put("IsLastActive", true);
                        // The update targets Constants.USER_ID, which setUserDetails just set to
                        // this userId.
                        dbObj.update("User", values, "UserId=" + Constants.USER_ID, null);
                    }
                    c.close();
                    setASDeviceSettingsDetails(activity);
                    boolean haveInternet = haveInternet();
                    if (!haveInternet) {
                        if (sharedPreferences != null) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean(IS_OFFLINE_LOGIN, true);
                            editor.commit();
                        }
                    }
                    status = USER_EXISTS;
                } else
                    status = ANOTHER_USER_EXISTS;

            } else {
                boolean haveInternet = haveInternet();
                if (!haveInternet) {
                    status = INTERNET_NOT_WORKING;
                } else {
                    status = ERROR;
                }
            }
        } catch (Exception e) {
            log.error(TAG + " : " + "checkForLoginUser", e);
            App.error(TAG + " : " + "checkForLoginUser", e);
        } finally {
            if (dbObj != null && dbObj.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return status;
    }

    /**
     * To set the user details
     */
    private void setUserDetails(UserDetails userDetails) throws java.text.ParseException {
        // USER_ID is set first, so later steps in checkForLoginUser target the matched user.
        Constants.USER_ID = userDetails.getUserId();
        Constants.APP_DEVICE_ID = userDetails.getDeviceId();
        Constants.FIRST_NAME = userDetails.getFirstName();
        Constants.LAST_NAME = userDetails.getLastName();
        Constants.INITIALS = userDetails.getInitials();
        // Same DOB parse and formatting as setDetails; a stored DOB of another form throws, and
        // checkForLoginUser then returns ERROR.
        Date todayDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(userDetails.getDOB());

        Calendar utc = Calendar.getInstance();
        utc.setTime(todayDate);
        utc.set(Calendar.HOUR, 0);
        utc.set(Calendar.MINUTE, 0);
        utc.set(Calendar.SECOND, 0);
        utc.set(Calendar.MILLISECOND, 0);
        Date todayDateUTC = new Date(utc.getTimeInMillis());
        String formattedDateUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(todayDateUTC);

        Constants.DOB = formattedDateUTC;
        Constants.Gender = userDetails.getGender();
        Constants.HeightCM = userDetails.getHeightCm();
        Constants.HeightFeet = userDetails.getHeightFeet();
        Constants.HeightInch = userDetails.getHeightInch();
        Constants.EMAIL_ID = userDetails.getEmail();
        // Keeps the typed password next to the stored encrypted form.
        Constants.PASSWORD = etLogInPassword.getText().toString();
        Constants.encryptedPassword = userDetails.getPassword();
        Constants.FINAL_IDENTIFIER = userDetails.getFinalIdentifier();
        Constants.Gender = userDetails.getGender();
    }

    /**
     * To set user settings details
     */
    private void setUserSettings(Settings settings) {
        // Only metric, time and date formats are applied; the other settings fields are ignored
        // here.
        Constants.METRIC_FORMAT = settings.getMetricFormat();
        Constants.TIME_FORMAT = settings.getTimeFormat();
        HMBaseViewBindingActivity.setDateFormats(settings.getDateFormat());
    }

    /**
     * To set user glucose settings
     */
    private void setGlucoseSettings(GlucoseSettings glucoseSettings) {
        // Copies the four glucose targets and the display unit into Constants.
        Constants.TargetStartValue_mgdl = Float.valueOf(glucoseSettings.getTargetStartValue_mgdl());
        Constants.TargetEndValue_mgdl = Float.valueOf(glucoseSettings.getTargetEndValue_mgdl());
        Constants.TargetStartValue_mmol = Float.valueOf(glucoseSettings.getTargetStartValue_mmol());
        Constants.TargetEndValue_mmol = Float.valueOf(glucoseSettings.getTargetEndValue_mmol());
        Constants.DisplayUnit = glucoseSettings.getDisplayUnit();
    }

    /**
     * To set the activity sensor settings
     */
    private void setActivitySensorSettings(ActivitySensorSettings activitySensorSettings) {
        // Copies every activity sensor field into the shared Constants object, replacing the
        // previous user's values.
        Constants.currentUserActivitySensorSettings.setUserId(activitySensorSettings.getUserId());
        Constants.currentUserActivitySensorSettings.setGoalSteps(activitySensorSettings.getGoalSteps());
        Constants.currentUserActivitySensorSettings.setWeightKg(activitySensorSettings.getWeightKg());
        Constants.currentUserActivitySensorSettings.setWeightPound(activitySensorSettings.getWeightPound());
        Constants.currentUserActivitySensorSettings.setStrideWalkCM(activitySensorSettings.getStrideWalkCM());
        Constants.currentUserActivitySensorSettings.setStrideWalkFt(activitySensorSettings.getStrideWalkFt());
        Constants.currentUserActivitySensorSettings.setStrideWalkInch(activitySensorSettings.getStrideWalkInch());
        Constants.currentUserActivitySensorSettings.setStrideRunCM(activitySensorSettings.getStrideRunCM());
        Constants.currentUserActivitySensorSettings.setStrideRunFt(activitySensorSettings.getStrideRunFt());
        Constants.currentUserActivitySensorSettings.setStrideRunInch(activitySensorSettings.getStrideRunInch());
        Constants.currentUserActivitySensorSettings.setCreatedDate(activitySensorSettings.getCreatedDate());
        Constants.currentUserActivitySensorSettings.setUpdatedDate(activitySensorSettings.getUpdatedDate());
        Constants.currentUserActivitySensorSettings.setRevision(activitySensorSettings.getRevision());
        Constants.currentUserActivitySensorSettings.setDeletedDate(activitySensorSettings.getDeletedDate());
        Constants.currentUserActivitySensorSettings.setIsDeleted(activitySensorSettings.getIsDeleted());
        Constants.currentUserActivitySensorSettings.setGlobalTime(activitySensorSettings.getGlobalTime());
        Constants.currentUserActivitySensorSettings.setIsNewRecord(activitySensorSettings.getIsNewRecord());
        Constants.currentUserActivitySensorSettings.setSource(activitySensorSettings.getSource());
        Constants.currentUserActivitySensorSettings.setUpdatedSource(activitySensorSettings.getUpdatedSource());
        Constants.currentUserActivitySensorSettings.setGoalUnit(activitySensorSettings.getGoalUnit());
        Constants.currentUserActivitySensorSettings.setGoalSleep(activitySensorSettings.getGoalSleep());
        Constants.currentUserActivitySensorSettings.setAlarmStatus(activitySensorSettings.getAlarmStatus());
        Constants.currentUserActivitySensorSettings.setAlarmHour(activitySensorSettings.getAlarmHour());
        Constants.currentUserActivitySensorSettings.setAlarmMinute(activitySensorSettings.getAlarmMinute());
        // A null MAC is normalized to an empty string, so later checks can call equals on it
        // without a null test.
        if (activitySensorSettings.getMacAddress() != null && activitySensorSettings.getMacAddress().length() > 0) {
            Constants.currentUserActivitySensorSettings.setMacAddress(activitySensorSettings.getMacAddress());
        } else {
            Constants.currentUserActivitySensorSettings.setMacAddress("");
        }
        Constants.currentUserActivitySensorSettings.setOver100PctGoal(activitySensorSettings.getOver100PctGoal());
        Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(activitySensorSettings.getCalorieBurnedPerStep());
        Constants.currentUserActivitySensorSettings.setBMR(activitySensorSettings.getBMR());
        Constants.currentUserActivitySensorSettings.setCalorieGoal(activitySensorSettings.getCalorieGoal());
        // Goal mirrors GoalSteps.
        Constants.currentUserActivitySensorSettings.setGoal(activitySensorSettings.getGoalSteps());
    }

    /**
     * To set the device details of the current user; every session start loads them.
     */
    public static void setASDeviceSettingsDetails(Context context) {
        // Static so it can run with any Context. It loads each device type's settings for
        // Constants.USER_ID into Constants. isAS95Alarm, isAS87Alarm and isAS97Alarm are committed
        // true before their reads and false after; isAS98Alarm is only committed false.
        SettingsDataHelper settingsDataHelper = new SettingsDataHelper(context);
        SharedPreferences sharedPreferencesForAlarm = context.getSharedPreferences("isDeviceAS95", Context.MODE_PRIVATE);
        Constants.currentUserAsDeviceSettingsForAW85 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AW85.getValue());
        Constants.currentUserAsDeviceSettingsForAS80 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS80.getValue());
        Constants.currentUserAsDeviceSettingsForAS81 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS81.getValue());
        sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();
        Constants.currentUserAsDeviceSettingsForAS95 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS95.getValue());
        sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();

        /*To get device details for as98*/
        Constants.currentUserAsDeviceSettingsForAS98 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS98.getValue());
        sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();

        /*To get device details for as87*/
        sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", true).commit();
        Constants.currentUserAsDeviceSettingsForAS87 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS87.getValue());
        sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", false).commit();

        sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", true).commit();
        Constants.currentUserAsDeviceSettingsForAS97 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS97.getValue());
        sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", false).commit();

        Constants.currentUserAsDeviceSettingsForAS99 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS99.getValue());

        // The DM20 record comes from the water-device lookup, not the activity-sensor one.
        Constants.currentWaterDeviceSettingsForDM20 = settingsDataHelper.getWaterDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.DM20.getValue());


    }

    /**
     * To show an alert before AS87 device removing
     */
    @Override
    public void showAlertForAS87Removal() {
        // Same confirm-then-remove flow for AS87, except that no earlier task is passed to
        // destroyAsync before the new one starts.
        if (Constants.currentUserAsDeviceSettingsForAS87 != null && Constants.currentUserAsDeviceSettingsForAS87.getMACAddress() != null
                && !Constants.currentUserAsDeviceSettingsForAS87.getMACAddress().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.Common_lbl_AlertHeader);
            builder.setMessage(R.string.Global_lbl_AW87DeviceAboutRemoved);
            builder.setCancelable(false).setNeutralButton(R.string.Common_btn_Ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog,
                                            final int id) {
                            dialog.cancel();
                            removeAS87Device();
                            userOperationTask = new UserOperationTask();
                            userOperationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                        }
                    });
            AlertDialog alertDialog02 = builder.create();
            show(TAG, alertDialog02);
        } else {
            userOperationTask = new UserOperationTask();
            userOperationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
        }
    }

    /**
     * To remove the AS87 device
     */
    @Override
    public void removeAS87Device() {
        // Unlike the AS95 and AS98 removals, the paired-device flag is recomputed before the
        // cleared MAC is saved. The alarm flag is committed true before both helper calls and
        // false only after the reload.
        if (Constants.currentUserAsDeviceSettingsForAS87 != null && Constants.currentUserAsDeviceSettingsForAS87.getMACAddress() != null
                && !Constants.currentUserAsDeviceSettingsForAS87.getMACAddress().equals("")) {
            disconnetDeviceAS87();
            Constants.currentUserAsDeviceSettingsForAS87.setMACAddress("");
            Utilities.checkAddedBluetoothDevices();
            sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", true).commit();
            settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS87, true);
            sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", true).commit();
            Constants.currentUserAsDeviceSettingsForAS87 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS87.getValue());
            sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", false).commit();
            clearPreferencesAS87();
        }
    }

    /**
     * To disconnect AS87 device
     */
    @Override
    public void disconnetDeviceAS87() {
        // Requests the disconnect by starting AS87Service with disconnectService set to true.
        Intent intent = new Intent(activity, AS87Service.class);
        intent.putExtra("disconnectService", true);
        activity.startService(intent);
    }

    /**
     * To clear AS87 preferences
     */
    @Override
    public void clearPreferencesAS87() {
        // Removes the stored AS87 name and MAC strings and sets its added and connection flags
        // false.
        if (sharedPreferences != null) {
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            sharedPreferencesEditor.putString("LastConnectedDeviceNameAS87", null);
            sharedPreferencesEditor.putString("LastConnectedDeviceMacAS87", null);
            sharedPreferencesEditor.putString("AS87_MACAdress", null);
            sharedPreferencesEditor.putBoolean("AS87Added", false);
            sharedPreferencesEditor.putBoolean("ConnectionStatusAS87", false);
            sharedPreferencesEditor.putBoolean("isAS87Added", false);
            sharedPreferencesEditor.commit();
        }
    }

    @Override
    public void onPause() {
        // Closes a progress dialog still showing when the screen pauses; tasks finishing later
        // check isShowing and skip the dismiss.
        if (progressDialog != null && progressDialog.isShowing()) {
            dismiss(TAG, progressDialog);
        }
        super.onPause();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only the button background changes; clicks still reach onClick, and validation() reports
        // empty fields there.
        if (etLogInEmail.getText().toString().length() > 0 && etLogInPassword.getText().toString().length() > 0) {
            btnLogin.setBackground(getResources().getDrawable(R.drawable.button_border_curve));
        } else {
            btnLogin.setBackground(getResources().getDrawable(R.drawable.button_border_curve_grey));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void loadData() {
    }

    /**
     * Order matters here. The User row is inserted and read back by FinalIdentifier to put the new
     * UserId into Constants.USER_ID, and every following insert keys its row by that id. The
     * connection is closed before the sync-history calls, and the fresh-login flag is set true at
     * the end.
     */
    private void insertLoginRespInDatabase(SQLiteDatabase dbObj) throws Exception {
        log.error("Insert values in Database Start");
        dbObj.insert("User", null, getUserContentValues());

        Cursor c = dbObj.rawQuery("Select * from User Where FinalIdentifier=?", new String[]{String.valueOf(validateUser.getFinalIdentifier())});
        c.moveToFirst();
        // moveToFirst isn't checked; the row was just inserted with this FinalIdentifier, and if
        // several share it the first is taken.
        Constants.USER_ID = c.getInt(c.getColumnIndex("UserId"));
        c.close();

        // Queues the user row for sync only when consent was just given on the consent screen.
        if (isGDPRAcceptedByUser == 1)
            manageHistory();
        if (validateUser.getDeviceClassConfiguration() != null) {
            App.debug(TAG, "DeviceClassConfiguration is not null so direct insert resp");
            dbObj.insert("DeviceClassConfiguration", null, getDeviceClassConfigurationContentValues());
        }
        // Set even when no configuration came with the response.
        HMBaseViewBindingActivity.isRequireLoadDeviceClassCategory = true;
        dbObj.insert("Settings", null, getSystemSettingContentValues());
        insertActivitySensorSettings(validateUser.getActivitySensorSettings());
        // One DeviceClassDurationSettings row per server entry, all keyed by the current user id;
        // a null list throws and ends the login as ERROR.
        for (int i = 0; i < validateUser.getDeviceClassDurationSetting().size(); i++) {
            dbObj.insert("DeviceClassDurationSettings", null, getDeviceClassSettingContentValues(i));
        }
        dbObj.insert("GlucoseSettings", null, getGlucoseSettingsContentValues());
        // Temperature and water rows are inserted only when the response includes them.
        if (validateUser.getTemperatureSettings() != null)
            dbObj.insert("TemperatureSettings", null, getTemperatureSettingsContentValues());
        if (validateUser.getWaterSettings() != null)
            dbObj.insert("WaterSettings", null, waterDataHelper.getWaterSettingsContentValues(validateUser));
        Cursor cursor = dbObj.rawQuery("Select * from User where UserId=" + Constants.USER_ID, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("IsLastActive", true);
            dbObj.update("User", values, "UserId=" + Constants.USER_ID, null);
        }
        cursor.close();
        // Leaves only this user marked as last active.
        dbObj.execSQL("Update User set IsLastActive=0 where UserId <>" + Constants.USER_ID);
        DatabaseManager.getInstance().closeDatabase();
        insertSyncRecordHistory();
        insertUserSyncSettings();
        log.error("Insert values in Database Finish");

        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(IS_FRESH_LOGIN, true);
            editor.commit();
        }

        log.error("Login Finish");
        temperatureDataHelper.setTemperatureUnit();
    }

    /*In case of an existing user*/
    private void insertLoginRespOfExsistingUserIntoDatabase(SQLiteDatabase dbObj, Cursor userCusrsor) {
        // UserId is read from the caller's current cursor row before the moveToFirst check below,
        // so the cursor must already sit on a row, as UserOperationTask leaves it.
        Constants.USER_ID = userCusrsor.getInt(userCusrsor.getColumnIndex("UserId"));
        int userId = Constants.USER_ID;
        if (userCusrsor != null && userCusrsor.moveToFirst()) {
            if (userId > 0) {
                log.error("Insert values in Database Start");
                App.error("Insert values in Database Start");
                // Refreshes device id, encrypted password and GlobalTime on the existing row, and
                // the consent fields only when consent was just given.
                ContentValues values_01 = new ContentValues();
                values_01.put("UserId", userId);
                values_01.put("DeviceId", Constants.APP_DEVICE_ID);
                values_01.put("Password", validateUser.getEncryptedPassword());
                values_01.put("GlobalTime", validateUser.getGlobalTime().toString());
                boolean isNeedToManage = false;

                if (isGDPRAcceptedByUser == 1) {
                    isNeedToManage = true;
                    Date todayDate = new Date();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    values_01.put("GDPRAcceptedDateTime", UserDataHelper.getGDPRUTCFormatValue(todayDate));
                    values_01.put("GDPRAcceptedPlatform", Constants.GDPR_ACCEPTED_PLATFORM);
                    values_01.put("IsGDPRAccepted", isGDPRAcceptedByUser);
                    values_01.put("GlobalTime", simpleDateFormat.format(todayDate));
                }

                dbObj.update("User", values_01, "UserId=" + userId, null);

                if (isNeedToManage)
                    manageHistory();

                userCusrsor.close();
                String query = "Select * from Settings Where UserId=" + userId;
                Cursor cursor02 = dbObj.rawQuery(query, null);
                if (cursor02 != null && cursor02.moveToFirst()) {
                    int userIdFromLocal = cursor02.getInt(cursor02.getColumnIndex("UserId"));
                    String locGlobalTime = cursor02.getString(cursor02.getColumnIndex("GlobalTime"));
                    String webServiceGlobalTime = validateUser.getSettings().getGlobalTime();
                    // Each settings table is compared by GlobalTime with the server value. A
                    // difference triggers an update of this user's row that writes only the UserId
                    // column.
                    if (!locGlobalTime.equals(webServiceGlobalTime) && userIdFromLocal > 0) {
                        ContentValues values01 = new ContentValues();
                        values01.put("UserId", userId);
                        dbObj.update("Settings", values01, "UserId=" + userId, null);
                    }
                    cursor02.close();
                }

                query = "Select * from DeviceClassConfiguration Where UserId=" + userId;
                cursor02 = dbObj.rawQuery(query, null);
                if (cursor02 != null && cursor02.moveToFirst()) {
                    int userIdFromLocal = cursor02.getInt(cursor02.getColumnIndex("UserId"));
                    String locGlobalTime = cursor02.getString(cursor02.getColumnIndex("GlobalTime"));
                    String webServiceGlobalTime = validateUser.getSettings().getGlobalTime();
                    if (!locGlobalTime.equals(webServiceGlobalTime) && userIdFromLocal > 0) {
                        ContentValues values01 = new ContentValues();
                        values01.put("UserId", userId);
                        dbObj.update("DeviceClassConfiguration", values01, "UserId=" + userId, null);
                    }
                    cursor02.close();
                }

                query = "Select * from GlucoseSettings Where UserId=" + userId;
                cursor02 = dbObj.rawQuery(query, null);
                if (cursor02 != null && cursor02.moveToFirst()) {
                    int userIdFromLocal = cursor02.getInt(cursor02.getColumnIndex("UserId"));
                    String locGlobalTime = cursor02.getString(cursor02.getColumnIndex("GlobalTime"));
                    // The glucose row is compared with the glucose GlobalTime from the response.
                    String webServiceGlobalTime = validateUser.getGlucoseSettings().getGlobalTime();
                    if (!locGlobalTime.equals(webServiceGlobalTime) && userIdFromLocal > 0) {
                        ContentValues values01 = new ContentValues();
                        values01.put("UserId", userId);
                        dbObj.update("GlucoseSettings", values01, "UserId=" + userId, null);
                    }
                    cursor02.close();
                }

                query = "Select * from TemperatureSettings Where UserId=" + userId;
                cursor02 = dbObj.rawQuery(query, null);
                if (cursor02 != null && cursor02.moveToFirst()) {
                    int userIdFromLocal = cursor02.getInt(cursor02.getColumnIndex("UserId"));
                    String locGlobalTime = cursor02.getString(cursor02.getColumnIndex("GlobalTime"));
                    // A response without temperature settings throws here when a local row exists,
                    // and the login ends as ERROR.
                    String webServiceGlobalTime = validateUser.getTemperatureSettings().getGlobalTime();
                    if (!locGlobalTime.equals(webServiceGlobalTime) && userIdFromLocal > 0) {
                        ContentValues values01 = new ContentValues();
                        values01.put("UserId", userId);
                        dbObj.update("TemperatureSettings", values01, "UserId=" + userId, null);
                    }
                    cursor02.close();
                }

                query = "Select * from ASSettings Where UserId=" + userId;
                cursor02 = dbObj.rawQuery(query, null);
                if (cursor02 != null && cursor02.moveToFirst()) {
                    int userIdFromLocal = cursor02.getInt(cursor02.getColumnIndex("UserId"));
                    String locGlobalTime = cursor02.getString(cursor02.getColumnIndex("GlobalTime"));
                    String webServiceGlobalTime = validateUser.getGlucoseSettings().getGlobalTime();
                    if (!locGlobalTime.equals(webServiceGlobalTime) && userIdFromLocal > 0) {
                        ContentValues values01 = new ContentValues();
                        values01.put("UserId", userId);
                        dbObj.update("ASSettings", values01, "UserId=" + userId, null);
                    }
                    cursor02.close();
                }
                // Reloads the local activity sensor row into Constants, whatever the comparison
                // above found.
                setAsSettingsDetails();

                query = "Select * from DeviceClassDurationSettings Where UserId=" + userId;
                cursor02 = dbObj.rawQuery(query, null);
                if (cursor02 != null && cursor02.moveToFirst()) {
                    int userIdFromLocal = cursor02.getInt(cursor02.getColumnIndex("UserId"));
                    String locGlobalTime = cursor02.getString(cursor02.getColumnIndex("GlobalTime"));
                    // Compared with the GlobalTime of the first server duration entry only.
                    if (validateUser.getDeviceClassDurationSetting() != null
                            && !locGlobalTime.equals(validateUser.getDeviceClassDurationSetting().get(0).getGlobalTime()) && userIdFromLocal > 0) {
                        ContentValues values01 = new ContentValues();
                        values01.put("UserId", userId);
                        dbObj.update("DeviceClassDurationSettings", values01, "UserId=" + userId, null);
                    }
                    cursor02.close();
                }
            }
        }
        Cursor c = dbObj.rawQuery("Select * from User where UserId=" + Constants.USER_ID, null);
        if (c != null && c.getCount() > 0 && c.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("IsLastActive", true);
            dbObj.update("User", values, "UserId=" + Constants.USER_ID, null);
        }
        c.close();
        dbObj.execSQL("Update User set IsLastActive=0 where UserId <>" + Constants.USER_ID);
        DatabaseManager.getInstance().closeDatabase();
        log.error("Insert values in Database Finish");
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // False marks a returning user, unlike the true written by the insert path.
            editor.putBoolean(IS_FRESH_LOGIN, false);
            editor.commit();
        }
        log.error("Login Finish");
    }

    /**
     * Holds the existing user's open cursor between the consent-screen launch and
     * onActivityResult. It is static, so it outlives this fragment instance.
     */
    private static Cursor userCusrsorEU;

    //GDPR for Records History
    public long manageHistory() {
        // Serializes the current User row into a SynchronizationQueue entry. Each format entry
        // reads column@type@pattern, with dates written as yyyy-MM-ddTHH:mm:ss.SSS and strings
        // taken as they are. The return value is the new row id cast to int, or -1 when the insert
        // fails.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor mCursor = db.rawQuery("Select * from User Where UserId=" + Constants.USER_ID, null);
        String columnDataFormat[] = {"DOB@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS", "CreatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS", "UpdatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS", "DeviceId@String@", "FirstName@String@", "LastName@String@"};
        String jsonData = CommonDataHelper.getJSONString(activity, mCursor, columnDataFormat);
        ContentValues syncCV = new ContentValues();
        syncCV.put("UserId", Constants.USER_ID);
        syncCV.put("TableName", "User");
        syncCV.put("RecordData", jsonData);
        int id = (int) db.insert("SynchronizationQueue", null, syncCV);
        mCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return id;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1042 and 1043 are the codes set in UserOperationTask.onPostExecute. Result 1 means
        // consent was given; 2 means it was declined and the screen is left; any other result does
        // nothing.
        if (requestCode == 1042 || requestCode == 1043) {
            try {
                if (resultCode == 1) {
                    // Must be set before the insert or update, so both paths stamp consent fields
                    // and queue history.
                    isGDPRAcceptedByUser = 1;
                    SQLiteDatabase updateDatabse = DatabaseManager.getInstance().openDatabase();
                    if (requestCode == 1043) {
                        insertLoginRespOfExsistingUserIntoDatabase(updateDatabse, userCusrsorEU);
                    } else {
                        insertLoginRespInDatabase(updateDatabse);
                    }
                    // Runs for both the new and the existing user, after their rows are written.
                    manageHmProMoveDataDate();
                    activity.pushFrg(activity, LoggedInFragment.getInstance(), true);
                } else if (resultCode == 2) {
                    activity.onBackPressed();
                }
            } catch (Exception error) {
                App.error(TAG, "onActivityResult", error);
                log.error("onActivityResult ", error);
            }
        }
    }

    /**
     * Builds the login body. ReleaseVersion is 0 followed by VersionNr from the first row, e.g. 5
     * becomes 05 and 12 becomes 012. It is null when the table is empty or can't be read.
     */
    private Map<Object, Object> getRequestDataForLogin(String userEmail, String userPassword) {
        Map<Object, Object> loginMap = new HashMap<>();
        loginMap.put("userName", userEmail);
        loginMap.put("password", userPassword);
        loginMap.put("SoftwareType", Constants.LOGIN_NEWAPI_PLATFORM);

        String releaseVersion = null;
        Cursor cursor = null;
        SQLiteDatabase dbObj = DatabaseManager.getInstance().openDatabase();
        try {
            cursor = dbObj.rawQuery(String.format("SELECT * FROM ReleaseVersionMasterTable"), null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                releaseVersion = "0" + cursor.getInt(cursor.getColumnIndex("VersionNr"));
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            App.error(TAG, "callNewLoginWebService:1", e);
        } finally {
            if (dbObj != null && dbObj.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        loginMap.put("ReleaseVersion", releaseVersion);
        return loginMap;
    }

    /**
     * Only updates an existing configuration row; when there is none, nothing is inserted. The new
     * JSON comes from activity.prepareDeviceClassJson, UpdatedDate uses the shared local format
     * and GlobalTime uses UTC.
     */
    public void checkAndInsertDeviceClassConfiguration() {
        try {
            SQLiteDatabase dbObj = DatabaseManager.getInstance().openDatabase();
            String strQuery = "SELECT * FROM DeviceClassConfiguration WHERE UserId=" + Constants.USER_ID;
            Cursor cursor = dbObj.rawQuery(strQuery, null);
            if (cursor != null && cursor.getCount() > 0) {
                Calendar utc = Calendar.getInstance();
                utc.setTime(new Date());
                String formattedDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(utc.getTime());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                JSONObject deviceClassResponseJson = activity.prepareDeviceClassJson(deviceDataHelper);
                ContentValues values = new ContentValues();
                values.put("UpdatedDate", formattedDate);
                String prevSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "DCC" + Utilities.getRecordNumber(deviceClassConfigurationDataHelper.getDeviceClassConfigurationMaxValue());
                // UpdatedSource keeps everything from the first DCC on and re-adds the prefix.
                // With prefix P and record part R, prevSource is PDCCR, the substring is DCCR and
                // the result is PDCCR again, as long as the prefix itself contains no DCC.
                values.put("UpdatedSource", Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + prevSource.substring(prevSource.indexOf("DCC"), prevSource.length()));
                values.put("DeviceClassJSON", deviceClassResponseJson.toString());
                values.put("GlobalTime", sdf.format(utc.getTime()));
                // update returns the number of rows changed, and that count is what is passed on
                // as id.
                int id = dbObj.update("DeviceClassConfiguration", values, "UserId=" + Constants.USER_ID, null);
                activity.manageDeviceClassConfigurationHistory(id, Constants.USER_ID);
                HMBaseViewBindingActivity.isRequireLoadDeviceClassCategory = true;
            }
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception e) {
            App.error("checkAndInsertDeviceClassConfiguration : " + e);
            log.error("checkAndInsertDeviceClassConfiguration : " + e);
        }
    }

    /*
     * Below method is used to manage the LatestLaunchDate and isHMPRoDataTransferClose
     * So that it will calculate days to close HM Pro Move Data Transfer.
     * */
    private void manageHmProMoveDataDate() {
        // Uses a preference file per user. LatestLaunchDate is written only while it still reads
        // 0, and the close flag for this user is reset to false on every call.
        HMSharedPreferences preferences = new HMSharedPreferences(activity, Constants.getMoveDataSharedPrefKey(Constants.USER_ID));
        SharedPreferences.Editor editor = preferences.edit();
        if (preferences.getLong("LatestLaunchDate", 0) == 0) {
            editor.putLong("LatestLaunchDate", System.currentTimeMillis()).apply();
        }
        editor.putBoolean("isHMPRoDataTransferClose" + Constants.USER_ID, false).apply();
    }

}
