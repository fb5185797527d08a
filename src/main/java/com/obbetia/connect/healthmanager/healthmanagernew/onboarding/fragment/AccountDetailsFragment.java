/*
 * Drives the account screen in two modes chosen by the factory flags. The first registers a user
 * as a cloud account. The second lets a user who is already online change the password or
 * newsletter choice, run a manual sync or request account deletion. Registration flows from the
 * Next button through field validation, an email-exists check, the terms dialog and a sync-version
 * check. It then either rewrites the existing local rows with the server's reply or inserts a
 * fresh user, and ends in the confirm-mail dialog that navigates on. The steps share static
 * Constants fields, the local SQLite database (opened and closed through DatabaseManager around
 * each access) and one progressDialog that the background tasks reuse. Network work runs in
 * AsyncTask subclasses or a plain Thread, and results reach the UI through onPostExecute,
 * showErrorOnMainThread or the handler-posted mUpdateResults.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.AccessToken;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.GetValidateUserDetails;
import com.obbetia.connect.healthmanager.core.json.PostCreateNewUserDetails;
import com.obbetia.connect.healthmanager.core.json.PostUpdateRegistrationDetails;
import com.obbetia.connect.healthmanager.core.json.Settings;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.webservices.CallRestAPIService;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserProfilePictureDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.global.Synchronization;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.interfaces.AccessTokenInterface;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.dialogfragment.AccountDetailTermsConditionDialogFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMRadioButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.obbetia.connect.healthmanager.healthmanagernew.webservices.ApiPrepration;
import com.google.gson.Gson;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as its own click listener and text watcher, so the same instance is attached to buttons and
 * edit fields. btnNext has no listener until onTextChanged or the newsletter radio listener find
 * the inputs complete, and that is how the grey Next button is kept from reacting.
 */
public class AccountDetailsFragment extends HMBaseViewBindingFragment implements View.OnClickListener, TextWatcher {

    /**
     * Used both as the log tag and as the tag passed to show and dismiss for every dialog this
     * fragment opens.
     */
    public static final String TAG = "AccountDetailsFragment";
    private final Logger log = LoggerFactory.getLogger(AccountDetailsFragment.class);

    private HMEditText etEmail;
    private HMEditText etRepeatEmail;
    private HMEditText etRecoveryEmail;
    private HMEditText etPassword;
    private HMEditText etRepeatPassword;

    private HMEditText etOldPassword;
    private HMEditText etNewPassword;
    private HMEditText etRepeatNewPassword;

    private HMTextView tv_password;
    private HMTextView tv_repeat_password;
    private HMTextView tv_oldpassword;
    private HMTextView tv_newpassword;
    private HMTextView tv_repeatnewpassword;
    private HMTextView tv_repeat_email;

    private RadioGroup radioisSubscribeNewsLetterGroup;
    private HMRadioButton radio_btn_yes, radio_btn_no;

    /**
     * Last body returned by the create-user calls. callWebService returns this field, so when its
     * call throws it returns whatever an earlier call left here, or null.
     */
    private String webResponse;
    /**
     * Set by the factories, then replaced in initVariables by getActivity(), so the factory
     * argument only matters until then.
     */
    private HMBaseViewBindingActivity activity;

    private HMButton btnNext;
    private HMButton btnLogOut;
    private HMButton btnCloudSync, btnDeleteAccount;

    private int userId;

    /**
     * Newsletter choice. It is set by the radio group listener and by onResume from the stored
     * user, sent in both registration request maps, and written to the User table by the
     * newsletter and password updates.
     */
    private boolean isSubscribeNewsLetter;

    /**
     * One dialog shared by every background task. Each onPreExecute creates it only while it is
     * still null, so a task can inherit a dialog already shown by the task that started it. Each
     * onPostExecute dismisses it only when it is showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Parsed create-user reply. The ContentValues builders and setDetails read it without their
     * own null check, so they may only run after a task has filled it with a non-null reply.
     */
    private PostCreateNewUserDetails newUserDetails;

    private SynchronizationTask synchronizationTask;

    private TemperatureDataHelper temperatureDataHelper;
    private WaterDataHelper waterDataHelper;

    private UserProfilePictureDataHelper userProfilePictureDataHelper;

    private UserOperationTask userOperationTask;

    private Handler handler;

    /**
     * Access token for API calls. userOperations and the delete task write it from background
     * threads and read it back for the logout call that follows.
     */
    private String currentAccessToken = "";

    /**
     * Profile gathered before this screen. onClick writes the typed email and password into it,
     * and the create-user map and the DOB fallbacks read from it.
     */
    public UserDetails userDetails;

    /**
     * True when opened from settings. After registration it selects the account-confirm path and
     * the callback or confirmation screen, and for device class data it prefers local values over
     * the server's.
     */
    private boolean isFromSetting;
    /**
     * Online-user mode. loadData shows the change-password fields instead of the sign-up ones, and
     * Next then changes the password or newsletter choice instead of registering.
     */
    private boolean isForOnlineUser;

    private CheckSyncVersion checkSyncVersion;

    private PostUpdateRegistrationDetails updateDetails;
    private Gson gson;

    private NewUserRegistrationTask newUserRegistrationTask;

    private CheckForUserTask userTask;

    private BleApi mBleApi;

    /**
     * Per-user synchronization values, stored under keys suffixed with the user id, such as
     * AccessToken_ and SyncIntervalTime_.
     */
    private SharedPreferences synchronizationPreferences = null;
    private AlertDialog alertDialog;
    private UpdateGuestUserTask updateGuestUserTask;
    private Synchronization synchronization;
    private CheckUserTask checkUserTask;

    /**
     * Read in showConfirmMailDialog to decide whether the tutorial screen comes before the device
     * confirmation screen.
     */
    private HMSharedPreferences prefIsAppTourVisited;
    /**
     * Holds each scale's saved MAC address and disconnected-but-added flag. The disconnect paths
     * reset these entries.
     */
    private SharedPreferences sharedPreferences = null;

    private SettingsDataHelper settingsDataHelper = null;
    private UserDataHelper userDataHelper = null;

    // Runs on the main thread once the password change thread has finished
    private Runnable mUpdateResults = new Runnable() {
        @Override
        public void run() {
            // The fragment may have been detached while the worker thread ran. The flag is reset
            // so that a later post does not show a stale success dialog, and no views are touched.
            if (!isAdded()) {
                Constants.isPasswordUpdated = false;
                return;
            }
            // The worker thread raises the flag only after the local password update and the
            // history insert both pass. Clearing it after the dialog gives one dialog per change.
            // Emptying the three fields runs onTextChanged, which disables Next again.
            if (Constants.isPasswordUpdated) {
                showChangePasswordDialog();
                Constants.isPasswordUpdated = false;
                etOldPassword.setText("");
                etNewPassword.setText("");
                etRepeatNewPassword.setText("");
            }
        }
    };

    /**
     * Onboarding factory. No activity is passed because initVariables takes it from getActivity().
     * Both mode flags are false, so the sign-up fields are shown.
     */
    public static AccountDetailsFragment getInstance(UserDetails userDetails) {
        AccountDetailsFragment accountDetailsFragment = new AccountDetailsFragment();
        accountDetailsFragment.userDetails = userDetails;
        accountDetailsFragment.isFromSetting = false;
        accountDetailsFragment.isForOnlineUser = false;
        return accountDetailsFragment;
    }

    /**
     * Settings factory for registration. The tab name goes into the inherited frgTabName field.
     */
    public static AccountDetailsFragment getInstance(HMBaseViewBindingActivity activity, String frgTabName, int userId, UserDetails userDetails, boolean isFromSetting) {
        AccountDetailsFragment accountDetailsFragment = new AccountDetailsFragment();
        accountDetailsFragment.frgTabName = frgTabName;
        accountDetailsFragment.activity = activity;
        accountDetailsFragment.userId = userId;
        accountDetailsFragment.isFromSetting = isFromSetting;
        accountDetailsFragment.isForOnlineUser = false;
        accountDetailsFragment.userDetails = userDetails;
        return accountDetailsFragment;
    }

    /**
     * Online-user factory. No UserDetails is given, so userDetails stays null, and this instance
     * serves the change-password, newsletter, sync and delete paths.
     */
    public static AccountDetailsFragment getInstance(HMBaseViewBindingActivity activity, String frgTabName, int userId, boolean isForOnlineUser) {
        AccountDetailsFragment accountDetailsFragment = new AccountDetailsFragment();
        accountDetailsFragment.frgTabName = frgTabName;
        accountDetailsFragment.activity = activity;
        accountDetailsFragment.userId = userId;
        accountDetailsFragment.isForOnlineUser = isForOnlineUser;
        accountDetailsFragment.isFromSetting = false;
        return accountDetailsFragment;
    }

    /**
     * Same as the settings factory, but with a callback that the confirm-mail dialog calls instead
     * of pushing the device confirmation screen.
     */
    public static AccountDetailsFragment getInstance(HMBaseViewBindingActivity activity, String frgTabName, int userId, UserDetails userDetails, boolean isFromSetting, GuestToCloudUpdate guestToCloudUpdate) {

        AccountDetailsFragment accountDetailsFragment = new AccountDetailsFragment();
        accountDetailsFragment.frgTabName = frgTabName;
        accountDetailsFragment.activity = activity;
        accountDetailsFragment.userId = userId;
        accountDetailsFragment.isFromSetting = isFromSetting;
        accountDetailsFragment.isForOnlineUser = false;
        accountDetailsFragment.userDetails = userDetails;
        accountDetailsFragment.guestToCloudUpdate = guestToCloudUpdate;

        return accountDetailsFragment;
    }

    /**
     * Null unless the callback factory was used. showConfirmMailDialog checks it before calling
     * it.
     */
    private GuestToCloudUpdate guestToCloudUpdate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_account_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Builds the helpers and preference handles that later steps use. handler, gson and the data
     * helpers start out null, so clicks and tasks depend on this having run.
     */
    @Override
    public void initVariables() {
        activity = (HMBaseViewBindingActivity) getActivity();
        synchronization = new Synchronization(activity);
        isSubscribeNewsLetter = false;
        waterDataHelper = new WaterDataHelper(activity);
        handler = new Handler();
        settingsDataHelper = new SettingsDataHelper(activity);
        userProfilePictureDataHelper = new UserProfilePictureDataHelper(activity);
        temperatureDataHelper = new TemperatureDataHelper(activity);
        prefIsAppTourVisited = new HMSharedPreferences(activity, "IS_TUTORIAL_VISITED_PREF");
        sharedPreferences = activity.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        synchronizationPreferences = activity.getSharedPreferences("Synchronization", Context.MODE_PRIVATE);
        userDataHelper = new UserDataHelper();

        // For the onboarding host, copies name, gender and initials into Constants.
        // callNewUserWebService and getUserInfoMap read them there too.
        if (activity instanceof UserActivity) {
            if (userDetails != null) {
                Constants.FIRST_NAME = userDetails.getFirstName();
                Constants.LAST_NAME = userDetails.getLastName();
                Constants.Gender = userDetails.getGender();
                Constants.INITIALS = userDetails.getInitials();
            } else {
                App.error(TAG, "initVariables: userDetails instance found null");
            }
        }


        // BleApi may refuse to start when Bluetooth is off or unsupported. The exception is only
        // logged and mBleApi stays null, which disconnectAllDevices checks for.
        try {
            mBleApi = BleApi.getInstance(getActivity().getApplicationContext());
        } catch (BleNotEnableException e) {
            App.error(TAG, e);
        } catch (BleNotSupportedException e) {
            App.error(TAG, e);
        }

        gson = new Gson();
    }

    /**
     * Binds every view once. The INVALID_USER dialog in SynchronizationTask later rebinds
     * etPassword to its own field.
     */
    @Override
    public void initViews(View view) {
        etEmail = (HMEditText) view.findViewById(R.id.et_email);
        etRepeatEmail = (HMEditText) view.findViewById(R.id.et_repeat_email);
        etRecoveryEmail = (HMEditText) view.findViewById(R.id.et_recovery_email);
        etPassword = (HMEditText) view.findViewById(R.id.et_password);
        etRepeatPassword = (HMEditText) view.findViewById(R.id.et_repeat_password);
        etOldPassword = (HMEditText) view.findViewById(R.id.et_oldpassword);
        etNewPassword = (HMEditText) view.findViewById(R.id.et_newpassword);
        etRepeatNewPassword = (HMEditText) view.findViewById(R.id.et_repeatnewpassword);

        radioisSubscribeNewsLetterGroup = (RadioGroup) view.findViewById(R.id.rg_subscribe_to_newsletter);

        btnNext = (HMButton) view.findViewById(R.id.btnNext);
        btnLogOut = (HMButton) view.findViewById(R.id.btnLogOut);

        tv_repeat_email = (HMTextView) view.findViewById(R.id.tv_repeat_email);
        tv_password = (HMTextView) view.findViewById(R.id.tv_password);
        tv_repeat_password = (HMTextView) view.findViewById(R.id.tv_repeat_password);
        tv_oldpassword = (HMTextView) view.findViewById(R.id.tv_oldpassword);
        tv_newpassword = (HMTextView) view.findViewById(R.id.tv_newpassword);
        tv_repeatnewpassword = (HMTextView) view.findViewById(R.id.tv_repeatnewpassword);

        radio_btn_yes = (HMRadioButton) view.findViewById(R.id.radio_btn_yes);
        radio_btn_no = (HMRadioButton) view.findViewById(R.id.radio_btn_no);

        btnCloudSync = (HMButton) view.findViewById(R.id.btnCloudSync);
        btnDeleteAccount = (HMButton) view.findViewById(R.id.btnDeleteAccount);
    }

    @Override
    public void postInitViews() {
        etPassword.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        etRepeatPassword.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        etOldPassword.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        etNewPassword.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        etRepeatNewPassword.setTransformationMethod(new AsteriskPasswordTransformationMethod());

        // Onboarding host: shows the back button and title, and preselects No, matching the false
        // that initVariables gives isSubscribeNewsLetter.
        if (activity instanceof UserActivity) {
            activity.showBackButtonAndText(getResources().getString(R.string.Common_btn_Back), R.drawable.icon_toolbar_backarrow);
            activity.showToolbar();
            activity.setToolbarTitle(HMBaseViewBindingActivity.getInstance().getResources().getString(R.string.CreateAccountScreen_lbl_SaveOnline));
            btnNext.setText(getResources().getString(R.string.Common_btn_Next));
            radio_btn_no.setChecked(true);
        }
        // On the dashboard the button text depends on Constants.IS_CLOUD. When it is set, the
        // button reads Register and logout is hidden; otherwise it reads Save and logout is shown.
        // Delete is offered only to non-guest users. Any other host hides both logout and delete.
        if (activity instanceof DashboardActivity) {
            if (Constants.IS_CLOUD) {
                btnLogOut.setVisibility(View.GONE);
                btnNext.setText(getResources().getString(R.string.Common_btn_Register));
            } else {
                btnNext.setText(getResources().getString(R.string.Common_btn_Save));
                btnLogOut.setVisibility(View.VISIBLE);
            }
            if (!Constants.IS_GUEST) {
                btnDeleteAccount.setVisibility(View.VISIBLE);
            }
        } else {
            btnNext.setText(getResources().getString(R.string.Common_btn_Next));
            btnLogOut.setVisibility(View.GONE);
            btnDeleteAccount.setVisibility(View.GONE);
        }
    }

    @Override
    public void addListeners() {
        activity.ivToolbarBack.setOnClickListener(this);
        // Next starts inert. onTextChanged and the radio listener attach or detach this fragment
        // as its listener, depending on whether the inputs are complete.
        btnNext.setOnClickListener(null);
        btnLogOut.setOnClickListener(this);
        etEmail.addTextChangedListener(this);
        etRepeatEmail.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);
        etRepeatPassword.addTextChangedListener(this);
        btnCloudSync.setOnClickListener(this);
        btnDeleteAccount.setOnClickListener(this);
        // The change-password fields only drive the button state in online-user mode, where they
        // are visible.
        if (isForOnlineUser) {
            etOldPassword.addTextChangedListener(this);
            etNewPassword.addTextChangedListener(this);
            etRepeatNewPassword.addTextChangedListener(this);
        }
        // Keeps isSubscribeNewsLetter in step with the checked button. In online mode on the
        // dashboard, changing the answer alone can enable Next, because haveCloudUserChangedData
        // accepts a newsletter change when the password fields are empty.
        radioisSubscribeNewsLetterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_btn_yes:
                        isSubscribeNewsLetter = true;
                        break;
                    case R.id.radio_btn_no:
                        isSubscribeNewsLetter = false;
                        break;
                }

                if (isForOnlineUser && activity instanceof DashboardActivity) {
                    if (haveCloudUserChangedData()) {
                        btnNext.setBackground(getResources().getDrawable(R.drawable.button_border_curve));
                        btnNext.setOnClickListener(AccountDetailsFragment.this);
                    } else {
                        btnNext.setBackground(getResources().getDrawable(R.drawable.button_border_curve_grey));
                        btnNext.setOnClickListener(null);
                    }
                }
            }
        });
    }

    /**
     * Decides whether an online user's edits can be saved. A newsletter change, or a stored
     * NewsletterStatus of 0, counts only while all three password fields are empty. Separately, a
     * filled email plus all three password fields counts as a password change. Example: stored
     * status 1 and subscribed, the user picks No with empty passwords, result true. The same
     * choice with only the old password typed fails both tests, result false.
     */
    private boolean haveCloudUserChangedData() {
        boolean isValid = false;
        if (((DashboardActivity) activity).currentUserDetail.getNewsletterStatus() == 0 || (isSubscribeNewsLetter != ((DashboardActivity) activity).currentUserDetail.isReceiveNewsLetters()))
            isValid = etOldPassword.length() == 0 && etNewPassword.length() == 0 && etRepeatNewPassword.length() == 0;

        if ((etEmail.getText().toString().length() > 0) && (etOldPassword.getValue().length() > 0) && (etNewPassword.getText().toString().length() > 0) && (etRepeatNewPassword.getText().toString().length() > 0)) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Online mode fills the email from Constants.EMAIL_ID and locks it, copies it into the hidden
     * repeat field, and replaces the sign-up password pair with the old, new and repeat-new trio.
     * Otherwise the sign-up layout is restored.
     */
    @Override
    public void loadData() {
        if (isForOnlineUser) {
            etEmail.setText(Constants.EMAIL_ID);
            etEmail.setEnabled(false);
            etRepeatEmail.setText(Constants.EMAIL_ID);
            tv_repeat_email.setVisibility(View.GONE);
            btnCloudSync.setVisibility(View.VISIBLE);

            etRepeatEmail.setVisibility(View.GONE);
            tv_password.setVisibility(View.GONE);
            etPassword.setVisibility(View.GONE);
            tv_repeat_password.setVisibility(View.GONE);
            etRepeatPassword.setVisibility(View.GONE);

            tv_oldpassword.setVisibility(View.VISIBLE);
            etOldPassword.setVisibility(View.VISIBLE);
            tv_newpassword.setVisibility(View.VISIBLE);
            etNewPassword.setVisibility(View.VISIBLE);
            tv_repeatnewpassword.setVisibility(View.VISIBLE);
            etRepeatNewPassword.setVisibility(View.VISIBLE);

        } else {
            etEmail.setEnabled(true);
            tv_repeat_email.setVisibility(View.VISIBLE);
            btnCloudSync.setVisibility(View.GONE);

            etRepeatEmail.setVisibility(View.VISIBLE);
            tv_password.setVisibility(View.VISIBLE);
            etPassword.setVisibility(View.VISIBLE);
            tv_repeat_password.setVisibility(View.VISIBLE);
            etRepeatPassword.setVisibility(View.VISIBLE);

            tv_oldpassword.setVisibility(View.GONE);
            etOldPassword.setVisibility(View.GONE);
            tv_newpassword.setVisibility(View.GONE);
            etNewPassword.setVisibility(View.GONE);
            tv_repeatnewpassword.setVisibility(View.GONE);
            etRepeatNewPassword.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        hideSoftKeyboard();
        switch (view.getId()) {
            case R.id.ivToolbarBack:
                activity.onBackPressed();
                break;
            // This button is only made visible under DashboardActivity (postInitViews hides it
            // elsewhere), and the casts rely on that. The sync timer is stopped and the started
            // flag cleared before logging out. The object that logoutUser returns is handed
            // straight to the GDPR email view.
            case R.id.btnLogOut:
                DashboardActivity.stopTimer();
                DashboardActivity.syncStarted = false;
                DashboardActivity.DeleteUserForGDPREmail deleteUserForGDPREmail = ((DashboardActivity) activity).logoutUser(false, "", Constants.USER_ID, this.activity, false, TAG);
                ((DashboardActivity) activity).openDeleteUserForGDPREmailView(deleteUserForGDPREmail);
                break;
            // Two global flags keep syncs from overlapping. IS_MANUAL_SYNC_RUNNING is raised
            // before the task starts and lowered in SynchronizationTask.onPostExecute whatever the
            // result.
            case R.id.btnCloudSync:
                if (haveInternet()) {
                    if (!Constants.BACKGROUND_SYNC && !Constants.IS_MANUAL_SYNC_RUNNING) {
                        Constants.IS_MANUAL_SYNC_RUNNING = true;
                        synchronizationTask = new SynchronizationTask();
                        synchronizationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        showError(getResources().getString(R.string.Synchronization_Msg_AlreadyInProgress));
                    }
                } else {
                    showError(getResources().getString(R.string.Warning_lbl_NoInternetAvailable));
                }
                break;
            case R.id.btnDeleteAccount:
                if (haveInternet()) {
                    proceedAccountDeletion();
                } else {
                    showError(getResources().getString(R.string.Warning_lbl_NoInternetAvailable));
                }
                break;
            // Sign-up mode: after validation, the typed email and password go into userDetails for
            // the create-user request, and the email-exists check starts the registration chain.
            // Online mode: with all password fields empty, only the newsletter choice can be
            // saved. Any typed password field routes to the change-password path, which validates
            // all three.
            case R.id.btnNext:
                if (!isForOnlineUser) {
                    if (validation()) {
                        if (userDetails != null) {
                            userDetails.setEmail(etEmail.getValueTrim());
                            userDetails.setPassword(etPassword.getValue());
                        }
                        if (haveInternet()) {
                            checkUserExsitsWithCurrentEmail();
                        } else {
                            showError(getResources().getString(R.string.Warning_lbl_NoInternetAvailable));
                        }
                    }
                } else {
                    App.debug(TAG, "isForOnlineUser is true : ChagnePassword");
                    if (TextUtils.isEmpty(etOldPassword.getText().toString()) && TextUtils.isEmpty(etNewPassword.getText().toString()) && TextUtils.isEmpty(etRepeatNewPassword.getText().toString())) {
                        // If a radio is checked and the choice differs from the stored one (or the
                        // stored status is 0), the row is updated and the screen closes. A checked
                        // but unchanged choice does nothing. With neither radio checked, the
                        // screen simply closes.
                        if (radio_btn_yes.isChecked() || radio_btn_no.isChecked()) {

                            if (((DashboardActivity) activity).currentUserDetail.getNewsletterStatus() == 0 || (isSubscribeNewsLetter != ((DashboardActivity) activity).currentUserDetail.isReceiveNewsLetters())) {
                                updateUserForReceiveNewsLetters();
                                activity.onBackPressed();
                            }
                        } else {
                            activity.onBackPressed();
                        }
                    } else {
                        performChangePasswordTask();
                    }
                }
                break;
        }
    }

    /**
     * Writes the newsletter choice for Constants.USER_ID into the local User row and returns the
     * number of rows changed, which is 0 when the row is missing. Only a positive count updates
     * the dashboard's in-memory user and queues the row for upload through manageHistory.
     */
    private long updateUserForReceiveNewsLetters() {

        long isUpdate = 0;

        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();
        Date date = new Date();
        Date currentDate = new Date();

        Cursor cursor = mDb.rawQuery("Select * From User where UserId=" + Constants.USER_ID, null);
        SimpleDateFormat sdf = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC;

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {

                String oldSource = cursor.getString(cursor.getColumnIndex("Source"));

                String source = null;
                // UpdatedSource is rebuilt from the app prefix, the device id and the old text
                // from its first USE onward. When the old source has no USE, null is written.
                if (oldSource.contains("USE")) {
                    source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + oldSource.substring(oldSource.indexOf("USE"), oldSource.length());
                }


                // UPDATE_DATE holds epoch milliseconds as a double, like the other update paths.
                Constants.UPDATE_DATE = Double.parseDouble(String.valueOf(currentDate.getTime()));

                ContentValues cv = new ContentValues();
                cv.put("UserId", Constants.USER_ID);
                cv.put("IsReceiveNewsLetters", isSubscribeNewsLetter);
                cv.put("NewsletterStatus", 1);
                cv.put("ReceiveNewsLettersGlobalTime", sdf.format(date));
                cv.put("GlobalTime", sdf.format(date));
                cv.put("UpdatedDate", Constants.UPDATE_DATE);
                cv.put("UpdatedSource", source);

                isUpdate = mDb.update("User", cv, "UserId=" + Constants.USER_ID, null);
            }
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        if (isUpdate > 0) {
            ((DashboardActivity) activity).currentUserDetail.setReceiveNewsLetters(isSubscribeNewsLetter);
            ((DashboardActivity) activity).currentUserDetail.setNewsletterStatus(1);
            manageHistory();
        }

        return isUpdate;
    }

    /**
     * Filled by validation() and read later by validatePassword and CheckForUserTask, so those
     * depend on validation having run first.
     */
    private String userEmail = "", userRepeatEmail = "";
    private String userPassword = "", userRepeatPassword = "";

    /**
     * Checks run in a fixed order and stop at the first failing group. All empty fields are listed
     * together in one message, then email format is checked, then that both emails match ignoring
     * case, then the password rules. Example: email and password left empty give the
     * required-field text followed by lines for the email and password labels.
     */
    private boolean validation() {
        userEmail = etEmail.getValueTrim();
        userRepeatEmail = etRepeatEmail.getValueTrim();
        userPassword = etPassword.getText().toString();
        userRepeatPassword = etRepeatPassword.getText().toString();
        String errorMessage = getString(R.string.Common_lbl_ValidationRequiredField);

        boolean isError = false;
        if (userEmail.length() == 0) {
            errorMessage += "\n" + getString(R.string.Common_lbl_EmailAddress);
            isError = true;
        }

        if (userRepeatEmail.length() == 0) {
            errorMessage += "\n" + getString(R.string.Common_lbl_RepeatEmail);
            isError = true;
        }

        if (userPassword.length() == 0) {
            errorMessage += "\n" + getString(R.string.Common_lbl_Password);
            isError = true;
        }

        if (userRepeatPassword.length() == 0) {
            errorMessage += "\n" + getString(R.string.Common_lbl_Repeat_Password);
            isError = true;
        }

        if (isError) {
            showError(errorMessage);
            return false;
        }

        // The && stops at the first invalid address, so only one format message is shown.
        if (!(validateEmail(userEmail) && validateEmail(userRepeatEmail)))
            return false;

        if (!userEmail.equalsIgnoreCase(userRepeatEmail)) {
            showError(getString(R.string.AccountDetail_msg_emailValidation));
            return false;
        }

        if (!validatePassword())
            return false;

        return true;
    }

    /**
     * Silently drops the message when the fragment is detached, so late background callbacks can
     * still call it.
     */
    private void showError(String errorMessage) {
        if (activity != null && isAdded()) {
            App.showDialogNotification(activity, getString(R.string.Common_lbl_AlertHeader), errorMessage, getString(R.string.Common_btn_Ok));
        }
    }

    private boolean validateEmail(String email) {
        Pattern pattern = Pattern.compile(Constants.EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        if (!matcher.matches()) {
            String message = getString(R.string.Warning_lbl_EmailValidationMessage);
            showError(message);

            return false;
        }

        return true;
    }

    /**
     * Rules run in order and the first failure shows its own message: no spaces, 8 to 80
     * characters inclusive, no copy of the email's local part, a match with PASSWORD_PATTERN_HM,
     * and equality with the repeat field. Example: for an email whose part before @ is abc, the
     * password abc12345 fails the username rule even though its length passes.
     */
    private boolean validatePassword() {

        String userName = (userEmail.split("@"))[0];

        if (userPassword.contains(" ")) {
            String errorMessage = getString(R.string.Warning_lbl_PasswordValidationContainsWhiteSpace);
            showError(errorMessage);
            return false;
        }

        if (userPassword.length() < 8 || userPassword.length() > 80) {
            String errorMessage = getString(R.string.Warning_lbl_PasswordValidationMin8CHAR);
            showError(errorMessage);
            return false;
        }

        if (userPassword.contains(userName)) {
            String errorMessage = getString(R.string.Warning_lbl_PasswordContainsUsername);
            showError(errorMessage);
            return false;
        }

        if (!isPasswordPatternvalid()) {
            String errorMessage = getString(R.string.Warning_lbl_PasswordFormatValidationMessage);
            showError(errorMessage);
            return false;
        }


        if (!userPassword.equals(userRepeatPassword)) {
            String errorMessage = getString(R.string.Warning_lbl_PasswordDoesNotMatch);
            showError(errorMessage);

            return false;
        }

        return true;
    }

    private boolean isPasswordPatternvalid() {

        Pattern patternValid = Pattern.compile(Constants.PASSWORD_PATTERN_HM);
        Matcher matcherValid;

        // Sign-up mode tests the single password field. Online mode returns true only when both
        // the new and the old password match the pattern.
        if (!isForOnlineUser) {
            matcherValid = patternValid.matcher(etPassword.getText().toString());
        } else {
            matcherValid = patternValid.matcher(etNewPassword.getText().toString());
            if (matcherValid.matches()) {
                matcherValid = patternValid.matcher(etOldPassword.getText().toString());
                return matcherValid.matches();
            }

        }
        return matcherValid.matches();
    }

    /**
     * Restores the radio buttons from the dashboard's stored user each time the screen resumes.
     * Only NewsletterStatus 1 sets them; any other status leaves them as they are.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isForOnlineUser) {
            if (activity instanceof DashboardActivity) {
                if (((DashboardActivity) activity).currentUserDetail != null) {

                    if (((DashboardActivity) activity).currentUserDetail.getNewsletterStatus() == 1 && ((DashboardActivity) activity).currentUserDetail.isReceiveNewsLetters()) {
                        isSubscribeNewsLetter = true;
                        radio_btn_yes.setChecked(true);
                        radio_btn_no.setChecked(false);
                    } else if (((DashboardActivity) activity).currentUserDetail.getNewsletterStatus() == 1 && !((DashboardActivity) activity).currentUserDetail.isReceiveNewsLetters()) {
                        isSubscribeNewsLetter = false;
                        radio_btn_yes.setChecked(false);
                        radio_btn_no.setChecked(true);
                    }
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Runs on every keystroke in any watched field. Online mode on the dashboard uses
     * haveCloudUserChangedData; otherwise all four sign-up fields must be non-empty. The result
     * sets both the button's look and whether it reacts.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean isValid = false;
        if (isForOnlineUser && activity instanceof DashboardActivity) {
            isValid = haveCloudUserChangedData();
        } else {
            if ((etEmail.getText().toString().length() > 0) && (etRepeatEmail.getText().toString().length() > 0) && (etPassword.getText().toString().length() > 0) && (etRepeatPassword.getText().toString().length() > 0)) {
                isValid = true;
            }
        }

        btnNext.setBackground(getResources().getDrawable(isValid ? R.drawable.button_border_curve : R.drawable.button_border_curve_grey));
        btnNext.setOnClickListener(isValid ? this : null);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Uses the activity returned by HMBaseViewBindingActivity.getInstance(), not this fragment's
     * own. No active network and a network that is not connected both count as offline.
     */
    public boolean haveInternet() {
        NetworkInfo info = ((ConnectivityManager) HMBaseViewBindingActivity.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * Each stored task goes to destroyAsync before the view goes away. The change-password Thread
     * is not an AsyncTask and is not listed; mUpdateResults guards itself with isAdded instead.
     */
    @Override
    public void onDestroyView() {
        destroyAsync(userTask, checkSyncVersion, updateGuestUserTask, userOperationTask, newUserRegistrationTask, synchronizationTask, checkUserTask, accountDeleteTask);
        super.onDestroyView();
    }

    public void checkUserExsitsWithCurrentEmail() {
        userTask = new CheckForUserTask();
        userTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void showTermsAndConditionsDialog() {
        // The dialog's static isOpen flag keeps a second copy from opening. Agreeing to the terms
        // starts the sync-version check, the next link of the registration chain.
        if (!AccountDetailTermsConditionDialogFragment.isOpen)
            show(TAG, AccountDetailTermsConditionDialogFragment.getInstance(new AccountDetailTermsConditionDialogFragment.PersonalInfoDialogInterface() {
                @Override
                public void onSignUpClicked() {
                    checkSyncVersion = new CheckSyncVersion();
                    checkSyncVersion.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }), activity.getFragmentManager(), "");
    }

    /**
     * Keys the picture by Constants.USER_ID, so it only works after that id has been read back
     * from the inserted User row.
     */
    private int insertUserProfilePicture() {
        return userProfilePictureDataHelper.insertUserProfilePicture(userDetails.getImageData(), Constants.USER_ID);
    }

    /**
     * First network step of sign-up. It asks the server whether the validated email is already
     * registered and, if not, opens the terms dialog.
     */
    private class CheckForUserTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(HMBaseViewBindingActivity.getInstance());
            progressDialog.setMessage(getString(R.string.Common_lbl_DialogPleaseWait));
            progressDialog.setCancelable(false);
            AccountDetailsFragment.this.show(TAG, progressDialog);

            log.debug("Register As Cloud User");
            App.debug("Register As Cloud User");
        }

        @Override
        protected String doInBackground(Void... params) {

            String response = null;

            try {
                CallRestAPIService callRestAPIService = new CallRestAPIService();
                Map<Object, Object> getExistsParams = new HashMap<Object, Object>();
                getExistsParams.put("emailId", userEmail);
                // Uses userEmail as captured by validation(), with a 10 second timeout. Any
                // exception leaves the response null.
                response = callRestAPIService.callWebService("https://sync.connect-obbetia.com/BHMCWebAPI/User/GetIsUserAlreadyExists/", getExistsParams, null, 10000, false);
                log.debug("Check User Already Exists");
                App.debug("Check User Already Exists");
            } catch (Exception e) {
                App.error(TAG, "CheckForUserTask()", e);
                log.error("CheckForUserTask() - ", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            if (progressDialog.isShowing())
                AccountDetailsFragment.this.dismiss(TAG, progressDialog);

            if (response != null) {
                log.debug("User Already Exists : " + Boolean.valueOf(response));
                App.debug("User Already Exists : " + Boolean.valueOf(response));
                // Boolean.parseBoolean yields true only for the text true in any letter case, so
                // any other non-null body continues to the terms dialog. A null body means the
                // request failed.
                if (!Boolean.parseBoolean(response)) // user not exists
                {
                    log.debug("Start Name Fillup Screen, isFromSetting " + isFromSetting);
                    App.debug("Start Name Fillup Screen");
                    showTermsAndConditionsDialog();
                } else {
                    showError(getString(R.string.Warning_lbl_UserWithEmailExists));
                }
            } else {
                showError(getString(R.string.Global_lbl_ServerRequestFailed));
            }
        }
    }

    /**
     * Registers a brand-new cloud user. It posts the collected data, stores the reply across the
     * local settings tables, makes the new user current, and runs a first synchronization before
     * choosing the next screen.
     */
    private class NewUserRegistrationTask extends AsyncTask<Void, String, Integer> {

        /**
         * Result codes passed from doInBackground to onPostExecute.
         */
        private static final int START_DEVICE_INFO_SCREEN = 1;
        private static final int ACCOUNT_BLOCKED = 2;
        private static final int ERROR = 3;
        private static final int START_ACCOUNT_CONFIRM_SCREEN = 4;

        @Override
        protected void onPreExecute() {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(HMBaseViewBindingActivity.getInstance());
            log.error("Start New User Registration");
            App.error("Start New User Registration");
            if (!progressDialog.isShowing()) {
                progressDialog.setMessage(getResources().getString(R.string.Common_lbl_DialogPleaseWait));
                progressDialog.setCancelable(false);
                AccountDetailsFragment.this.show(TAG, progressDialog);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                String response = callWebService();

                Gson gson = new Gson();
                newUserDetails = gson.fromJson(response, PostCreateNewUserDetails.class);

                ContentValues values;

                if (newUserDetails != null && newUserDetails.getFinalIdentifier() != null) {
                    log.error("Start Storing Values in Database");
                    App.error("Start Storing Values in Database");

                    // The User row goes in first. Every later insert is keyed on
                    // Constants.USER_ID, which is only known after the new row is read back by its
                    // FinalIdentifier.
                    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                    values = getUserContentValues(newUserDetails, userDetails);

                    db.insert("User", null, values);

                    Cursor cursor = db.rawQuery("Select * from User Where FinalIdentifier=?", new String[]{newUserDetails.getFinalIdentifier()});
                    cursor.moveToFirst();
                    Constants.USER_ID = cursor.getInt(cursor.getColumnIndex("UserId"));
                    cursor.close();

                    HMBaseViewBindingActivity.isRequireLoadDeviceClassCategory = true;

                    // Uses the server's device class configuration when present, otherwise one
                    // built locally by LoginFragment. The flag set on both sides asks the activity
                    // to reload device class categories.
                    if (newUserDetails.getDeviceClassConfiguration() != null) {
                        App.debug(TAG, "DeviceClassConfiguration is not null so direct insert resp");
                        db.insert("DeviceClassConfiguration", null, getDeviceClassConfigurationContentValues());
                    } else {
                        App.debug(TAG, "DeviceClassConfiguration is null so we have to prepare and insert it");
                        db.insert("DeviceClassConfiguration", null, LoginFragment.generateDeviceClassConfigurationContentValues(activity));
                    }
                    HMBaseViewBindingActivity.isRequireLoadDeviceClassCategory = true;


                    db.insert("Settings", null, getSystemSettingsContentValues());

                    // setDOB fills Constants.DOB from the reply's DOB, falling back to the DOB in
                    // userDetails.
                    setDOB();
                    insertActivitySensorSettings(TAG, newUserDetails.getActivitySensorSettings(), settingsDataHelper);

                    // One DeviceClassDurationSettings row is inserted per entry in the reply, all
                    // for the new user.
                    for (int i = 0; i < newUserDetails.getDeviceClassDurationSetting().size(); i++)
                        db.insert("DeviceClassDurationSettings", null, getDeviceClassSettingsContentValues(i));

                    db.insert("GlucoseSettings", null, getGlucoseSettingsContentValues());
                    db.insert("TemperatureSettings", null, getTemperatureSettingsContentValues());

                    if (newUserDetails.getWaterSettings() != null)
                        db.insert("WaterSettings", null, waterDataHelper.getWaterSettingsContentValues(newUserDetails));

                    if (userDetails != null && userDetails.getImageData() != null)
                        insertUserProfilePicture();
                    insertSyncRecordHistory();
                    insertUserSyncSettings();

                    log.error("Successfully Storing Values in Database");
                    App.error("Successfully Storing Values in Database");

                    // Both flags are cleared before setDetails and the sync, so code that reads
                    // them from here on treats this user as registered.
                    Constants.IS_CLOUD = false;
                    Constants.IS_GUEST = false;

                    setDetails();

                    // Clears IsLastActive on every other user row, then releases the database
                    // before the long synchronization.
                    db.execSQL("Update User set IsLastActive=0 where UserId <>" + Constants.USER_ID);
                    DatabaseManager.getInstance().closeDatabase();

                    // Progress strings reach onProgressUpdate on the main thread, which replaces
                    // the dialog text.
                    publishProgress(getString(R.string.Onboarding_lbl_SyncData));

                    log.error("Synchronization Start After UserRegistration");
                    App.error("Synchronization Start After UserRegistration");
                    Synchronization synchronization = new Synchronization(HMBaseViewBindingActivity.getInstance());
                    // The synchronization runs to completion inside this background thread, and
                    // its status code decides the result below.
                    int syncStatus = synchronization.startSynchronization();

                    if (syncStatus == Synchronization.INVALID_USER) {
                        log.debug(TAG + " NewUserRegistrationTask Synchronization : INVALID_USER");
                        App.debug(TAG, " NewUserRegistrationTask Synchronization : INVALID_USER");
                    } else if (syncStatus == Synchronization.DELETED_USER) {
                        log.debug(TAG + " NewUserRegistrationTask Synchronization : DELETED_USER");
                        App.debug(TAG, " NewUserRegistrationTask Synchronization : DELETED_USER");
                    } else if (syncStatus == Synchronization.USER_LOKED) {
                        log.debug(TAG + " NewUserRegistrationTask Synchronization : USER_LOKED");
                        App.debug(TAG, " NewUserRegistrationTask Synchronization : USER_LOKED");
                    } else if (syncStatus == Synchronization.SYNCHRONIZATION_SUCCESSFUL) {
                        log.debug(TAG + " NewUserRegistrationTask Synchronization : SYNCHRONIZATION_SUCCESSFUL");
                        App.debug(TAG, " NewUserRegistrationTask Synchronization : SYNCHRONIZATION_SUCCESSFUL");
                        publishProgress(getString(R.string.Onboarding_lbl_SyncComplete));

                        // From settings the account-confirm path is taken; otherwise the
                        // device-info path.
                        if (isFromSetting) {
                            return START_ACCOUNT_CONFIRM_SCREEN;
                        } else {
                            return START_DEVICE_INFO_SCREEN;
                        }
                    }
                } else {
                    log.debug(TAG + " NewUserRegistrationTask : Regstration Response or Final Identifier was null");
                    App.debug(TAG, "NewUserRegistrationTask : Regstration Response or Final Identifier was null");
                    return ERROR;
                }
            } catch (Exception e) {
                log.error(TAG + " NewUserRegistrationTask : Error while registration " + e.getMessage());
                App.error(TAG, "Error while registration", e);
                return ERROR;
            }

            return ERROR;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            progressDialog.setMessage(values[0]);
        }

        /**
         * The temperature unit is refreshed whatever the result. Both success codes show the
         * confirm-mail dialog, and the device-info path first stamps the move-data launch date.
         */
        @Override
        protected void onPostExecute(Integer result) {
            if (progressDialog.isShowing())
                AccountDetailsFragment.this.dismiss(TAG, progressDialog);

            temperatureDataHelper.setTemperatureUnit();
            if (result == START_ACCOUNT_CONFIRM_SCREEN) {
                showConfirmMailDialog();
            } else if (result == START_DEVICE_INFO_SCREEN) {
                manageHmProMoveDataDate();
                showConfirmMailDialog();
            } else if (result == ACCOUNT_BLOCKED) {
                showError(getResources().getString(R.string.Global_lbl_AccountBlockDescription));
            } else if (result == ERROR) {
                showError(getResources().getString(R.string.Common_lbl_ServerRequestMsgFailed));
            }
        }

    }

    /**
     * Gathers the current local user's data and posts it as a new cloud account, returning the raw
     * reply. DOB, height and gender come from the User row into Constants, names come from
     * userDetails, and the request map comes from getUserInfoMap.
     */
    private String callNewUserWebService() throws Exception {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query("User", null, "UserId=" + Constants.USER_ID, null, null, null, null);

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                if (!cursor.isAfterLast()) {
                    long time = cursor.getLong(cursor.getColumnIndex("DOB"));
                    Calendar calDOB = Calendar.getInstance();
                    calDOB.setTime(new Date(time));
                    // Zeroes the HOUR, MINUTE, SECOND and MILLISECOND fields of the stored DOB
                    // before formatting it with the millisecond pattern that getUserInfoMap parses
                    // back.
                    calDOB.set(Calendar.HOUR, 0);
                    calDOB.set(Calendar.MINUTE, 0);
                    calDOB.set(Calendar.SECOND, 0);
                    calDOB.set(Calendar.MILLISECOND, 0);
                    Date dob = new Date(calDOB.getTimeInMillis());

                    Constants.DOB = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(dob);
                    Constants.HeightCM = cursor.getInt(cursor.getColumnIndex("HeightCM"));
                    Constants.HeightInch = cursor.getInt(cursor.getColumnIndex("HeightInch"));
                    Constants.HeightFeet = cursor.getInt(cursor.getColumnIndex("HeightFeet"));
                    Constants.Gender = cursor.getInt(cursor.getColumnIndex("Gender"));
                }
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        if (userDetails != null) {
            Constants.FIRST_NAME = userDetails.getFirstName();
            Constants.LAST_NAME = userDetails.getLastName();
            Constants.INITIALS = userDetails.getInitials();
        } else {
            App.error(TAG, "callNewUserWebService: userDetails instance found null");
        }

        CallRestAPIService callRestAPIService = new CallRestAPIService();
        webResponse = callRestAPIService.callWebService("https://sync.connect-obbetia.com/BHMCWebAPI/User/PostCreateNewUser/", getUserInfoMap());

        return webResponse;
    }

    /**
     * Builds the create-account request from Constants, the User row and the three settings maps.
     * Constants.DOB is parsed with the millisecond pattern and sent date-only: a value of the form
     * yyyy-MM-ddT00:00:00.000 goes out as yyyy-MM-dd. A parse failure sends an empty DOB.
     */
    private Map<Object, Object> getUserInfoMap() {
        Map<Object, Object> newUserInfoParams = new HashMap<Object, Object>();

        String dateOfBirth = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);

        try {
            Date date = format.parse(Constants.DOB);
            format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            dateOfBirth = format.format(date);
        } catch (Exception e) {
            App.error(TAG, "getUserInfoMap", e);
            log.error("getUserInfoMap", e);
        }

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("Select * from User Where UserId=" + Constants.USER_ID, null);
        cursor.moveToFirst();

        // One UTC timestamp with milliseconds serves as the newsletter answer time, and the GDPR
        // time is derived from the same instant.
        Date newsletterResponseDate = new Date();
        SimpleDateFormat sdfT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        sdfT.setTimeZone(TimeZone.getTimeZone("UTC"));
        String receiveNewsLettersGlobalTime = sdfT.format(newsletterResponseDate);

        if (userDetails != null) {
            newUserInfoParams.put("Email", userDetails.getEmail());
            newUserInfoParams.put("Password", userDetails.getPassword());
        } else {
            App.error(TAG, "getUserInfoMap: userDetails instance found null");
        }
        newUserInfoParams.put("IsReceiveNewsLetters", isSubscribeNewsLetter);
        newUserInfoParams.put("FirstName", Constants.FIRST_NAME);
        newUserInfoParams.put("LastName", Constants.LAST_NAME);
        newUserInfoParams.put("Initials", Constants.INITIALS);
        newUserInfoParams.put("Gender", Constants.Gender);
        newUserInfoParams.put("UserLevel", "Advanced");
        newUserInfoParams.put("DOB", dateOfBirth);
        // GDPR acceptance and platform are copied from the User row. The ternaries fall back to
        // accepted and to the default platform only when the cursor is null.
        newUserInfoParams.put("IsGDPRAccepted", (cursor != null) ? cursor.getInt(cursor.getColumnIndex("IsGDPRAccepted")) : 1);
        newUserInfoParams.put("GDPRAcceptedDateTime", UserDataHelper.getGDPRUTCFormatValue(newsletterResponseDate));
        newUserInfoParams.put("GDPRAcceptedPlatform", (cursor != null) ? cursor.getString(cursor.getColumnIndex("GDPRAcceptedPlatform")): Constants.GDPR_ACCEPTED_PLATFORM);
        newUserInfoParams.put("ReceiveNewsLettersGlobalTime", receiveNewsLettersGlobalTime);
        newUserInfoParams.put("isDoubleOptInNewsletter", 1);
        newUserInfoParams.put("HeightCm", Constants.HeightCM);
        newUserInfoParams.put("HeightFeet", Constants.HeightFeet);
        newUserInfoParams.put("HeightInch", Constants.HeightInch);
        newUserInfoParams.put("Source", Constants.APP_TYPE_AND_VERSION);
        newUserInfoParams.put("IsCreateFromIPhone", true);
        newUserInfoParams.put("IsAlreadyCloudUser", false);
        newUserInfoParams.put("KeyIdentifier", null);
        newUserInfoParams.put("Settings", getSystemSettings());
        newUserInfoParams.put("GlucoseSettings", getGlucoseSettings());
        newUserInfoParams.put("ActivitySensorSettings", getASInfoSettings());
        newUserInfoParams.put("culture", Constants.LANGUAGE);

        // Closed only after every value is read, including the settings maps built above.
        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return newUserInfoParams;
    }

    /**
     * Refreshes the settings Constants from the user's Settings row, then builds the request map
     * from Constants. With no row, the values already held there are sent.
     */
    private Map<Object, Object> getSystemSettings() {
        Map<Object, Object> systemSettings = new HashMap<Object, Object>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query("Settings", null, "UserId=" + Constants.USER_ID, null, null, null, null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                if (!cursor.isAfterLast()) {
                    Constants.METRIC_FORMAT = cursor.getString(cursor.getColumnIndex("MetricFormat"));
                    Constants.TIME_FORMAT = cursor.getString(cursor.getColumnIndex(Settings.TIME_FORMAT));
                    HMBaseViewBindingActivity.setDateFormats(cursor.getString(cursor.getColumnIndex(Settings.DATE_FORMAT)));
                    Constants.FIRST_DAY_OF_WEEK = cursor.getInt(cursor.getColumnIndex("FirstDayOfWeek"));
                }
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        systemSettings.put("TimeFormat", Constants.TIME_FORMAT);
        systemSettings.put("DateFormat", Constants.DATE_FORMAT);
        systemSettings.put("MetricFormat", Constants.METRIC_FORMAT);
        systemSettings.put("Language", Constants.LANGUAGE);
        systemSettings.put("FirstDayOfWeek", Constants.FIRST_DAY_OF_WEEK);
        return systemSettings;
    }

    private Map<Object, Object> getGlucoseSettings() {
        Map<Object, Object> glucoseSettings = new HashMap<Object, Object>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query("GlucoseSettings", null, "UserId=" + Constants.USER_ID, null, null, null, null);

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                if (!cursor.isAfterLast()) {
                    // Slashes in the stored unit become underscores; for example, mg/dL is sent as
                    // mg_dL.
                    Constants.DisplayUnit = cursor.getString(cursor.getColumnIndex("DisplayUnit")).replaceAll("/", "_");
                    Constants.TargetStartValue_mmol = cursor.getFloat(cursor.getColumnIndex("TargetStartValue_mmol"));
                    Constants.TargetEndValue_mmol = cursor.getFloat(cursor.getColumnIndex("TargetEndValue_mmol"));
                    Constants.TargetStartValue_mgdl = cursor.getFloat(cursor.getColumnIndex("TargetStartValue_mgdl"));
                    Constants.TargetEndValue_mgdl = cursor.getFloat(cursor.getColumnIndex("TargetEndValue_mgdl"));
                    Constants.GLOBAL_TIME = cursor.getString(cursor.getColumnIndex("GlobalTime"));
                }
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        glucoseSettings.put("DisplayUnit", Constants.DisplayUnit);
        glucoseSettings.put("TargetStartValue_mmol", Constants.TargetStartValue_mmol);
        glucoseSettings.put("TargetEndValue_mmol", Constants.TargetEndValue_mmol);
        glucoseSettings.put("TargetStartValue_mgdl", Constants.TargetStartValue_mgdl);
        glucoseSettings.put("TargetEndValue_mgdl", Constants.TargetEndValue_mgdl);
        glucoseSettings.put("GLOBAL_TIME", Constants.GLOBAL_TIME);
        return glucoseSettings;
    }

    /**
     * Same pattern as the two methods above: goal steps and stride lengths are read from
     * ASSettings into Constants, then mapped from Constants.
     */
    private Map<Object, Object> getASInfoSettings() {
        Map<Object, Object> aSInfoSettings = new HashMap<Object, Object>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query("ASSettings", null, "UserId=" + Constants.USER_ID, null, null, null, null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                if (!cursor.isAfterLast()) {
                    Constants.GoalSteps = cursor.getInt(cursor.getColumnIndex("GoalSteps"));
                    Constants.StrideWalkCm = cursor.getInt(cursor.getColumnIndex("StrideWalkCm"));
                    Constants.StrideWalkFt = cursor.getInt(cursor.getColumnIndex("StrideWalkFt"));
                    Constants.StrideWalkInch = cursor.getInt(cursor.getColumnIndex("StrideWalkInch"));
                    Constants.StrideRunCm = cursor.getInt(cursor.getColumnIndex("StrideRunCm"));
                    Constants.StrideRunFt = cursor.getInt(cursor.getColumnIndex("StrideRunFt"));
                    Constants.StrideRunInch = cursor.getInt(cursor.getColumnIndex("StrideRunInch"));
                }
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        aSInfoSettings.put("GoalSteps", Constants.GoalSteps);
        aSInfoSettings.put("StrideWalkCm", Constants.StrideWalkCm);
        aSInfoSettings.put("StrideWalkFt", Constants.StrideWalkFt);
        aSInfoSettings.put("StrideWalkInch", Constants.StrideWalkInch);
        aSInfoSettings.put("StrideRunCm", Constants.StrideRunCm);
        aSInfoSettings.put("StrideRunFt", Constants.StrideRunFt);
        aSInfoSettings.put("StrideRunInch", Constants.StrideRunInch);
        return aSInfoSettings;
    }

    /**
     * Maps the create-user reply onto the existing local User row. The identity Constants are
     * updated from the reply even when no row exists. In that case the ContentValues stay empty,
     * and SQLiteDatabase.update rejects empty values with an exception that UpdateGuestUserTask
     * catches.
     */
    private ContentValues getUserCV() throws ParseException {
        String query = "Select * From User where UserId=" + Constants.USER_ID;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery(query, null);

        ContentValues values = new ContentValues();

        // IS_GUEST is cleared before the values are built, so the row stores it as IsGuestUser
        // false.
        Constants.IS_GUEST = false;
        Constants.APP_DEVICE_ID = newUserDetails.getDeviceId();
        Constants.FINAL_IDENTIFIER = newUserDetails.getFinalIdentifier();
        Constants.EMAIL_ID = newUserDetails.getEmail();
        Constants.encryptedPassword = newUserDetails.getEncryptedPassword();

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {

                values.put("UserId", Constants.USER_ID);
                values.put("FirstName", newUserDetails.getFirstName());
                values.put("LastName", newUserDetails.getLastName());
                values.put("Initials", newUserDetails.getInitials());
                values.put("Gender", newUserDetails.getGender());
                values.put("HeightCM", newUserDetails.getHeightCm());
                values.put("HeightFeet", newUserDetails.getHeightFeet());
                values.put("HeightInch", newUserDetails.getHeightInch());
                values.put("EMailId", newUserDetails.getEmail());
                values.put("Password", newUserDetails.getEncryptedPassword());

                values.put("IsReceiveNewsLetters", newUserDetails.isReceiveNewsLetters());
                values.put("ReceiveNewsLettersGlobalTime", UserDataHelper.getGDPRUTCFormatValue(newUserDetails.getReceiveNewsLettersGlobalTime()));
                values.put("NewsletterStatus", newUserDetails.getNewsletterStatus());
                values.put("IsEmailVerified", newUserDetails.getIsEmailVerified());

                values.put("GDPRAcceptedDateTime", UserDataHelper.getGDPRUTCFormatValue(newUserDetails.getGDPRAcceptedDateTime()));
                values.put("GDPRAcceptedPlatform", newUserDetails.getGDPRAcceptedPlatform());
                values.put("IsGDPRAccepted", newUserDetails.getIsGDPRAccepted());

                values.put("isDoubleOptInNewsletter", newUserDetails.getIsDoubleOptInNewsletter());

                values.put("IsGuestUser", Constants.IS_GUEST);
                values.put("ShowTutorial", true);
                values.put("GlobalTime", newUserDetails.getGlobalTime());
                values.put("FinalIdentifier", newUserDetails.getFinalIdentifier());
                values.put("Source", newUserDetails.getSource());
                values.put("DeviceId", newUserDetails.getDeviceId());
            }
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return values;
    }

    /**
     * Builds the update for DeviceClassConfiguration. The values stay empty unless the reply
     * carries a configuration and a local row exists. From settings, the local deviceClasses list
     * is wrapped as a DeviceClassList JSON array and stamped with the current UTC time, instead of
     * taking the server's JSON and time.
     */
    private ContentValues getDeviceClassConfigurationCV() {
        String query = "Select * From DeviceClassConfiguration where UserId=" + Constants.USER_ID;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery(query, null);

        ContentValues values = new ContentValues();

        if (newUserDetails.getDeviceClassConfiguration() != null) {
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    values.put("UserId", Constants.USER_ID);
                    try {
                        values.put("DeviceClassJSON",
                                !isFromSetting ? newUserDetails.getDeviceClassConfiguration().getDeviceClassJSON() :
                                new JSONObject().put("DeviceClassList", new JSONArray(new Gson().toJson(HMBaseViewBindingActivity.deviceClasses))).toString());
                    } catch (JSONException e) {
                        log.error(TAG + "_getDeviceClassConfigurationCV JSONException : " + e.getMessage());
                    }
                    values.put("CreatedDate", newUserDetails.getDeviceClassConfiguration().getCreatedDate());
                    if (newUserDetails.getDeviceClassConfiguration().getUpdatedDate() != null)
                        values.put("UpdatedDate", newUserDetails.getDeviceClassConfiguration().getUpdatedDate());
                    values.put("GlobalTime", !isFromSetting ? newUserDetails.getDeviceClassConfiguration().getGlobalTime() : Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(new Date()));
                    values.put("Source", newUserDetails.getDeviceClassConfiguration().getSource());
                    if (newUserDetails.getDeviceClassConfiguration().getUpdatedSource() != null)
                        values.put("UpdatedSource", newUserDetails.getDeviceClassConfiguration().getUpdatedSource());
                }
            }
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();


        return values;
    }

    /**
     * Copies the server settings into the local Settings row. The installed version is stored as
     * Version followed by the version name, or as an empty string when the package lookup fails.
     */
    private ContentValues getSystemSettingsCV() {
        String query = "Select * From Settings where UserId=" + Constants.USER_ID;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery(query, null);

        ContentValues values = new ContentValues();

        if (newUserDetails.getSettings() != null) {
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {

                    values.put("UserId", Constants.USER_ID);
                    values.put("DateFormat", newUserDetails.getSettings().getDateFormat());
                    values.put("TimeFormat", newUserDetails.getSettings().getTimeFormat());
                    values.put("MetricFormat", newUserDetails.getSettings().getMetricFormat());
                    values.put("Language", newUserDetails.getSettings().getLanguage());
                    PackageManager pm = this.activity.getPackageManager();
                    String version = "";
                    try {
                        PackageInfo pInfo = pm.getPackageInfo(this.activity.getPackageName(), 0);
                        version = "Version " + pInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        version = "";
                    }
                    values.put("Version", version);
                    values.put("FirstDayOfWeek", Constants.FIRST_DAY_OF_WEEK);

                    values.put("GlobalTime", newUserDetails.getSettings().getGlobalTime());
                    values.put("CreatedDate", newUserDetails.getSettings().getCreatedDate());
                    values.put("UpdatedDate", newUserDetails.getSettings().getUpdatedDate());
                    values.put("Revision", newUserDetails.getSettings().getRevision());
                    values.put("DeletedDate", newUserDetails.getSettings().getDeletedDate());
                    values.put("IsDeleted", newUserDetails.getSettings().getIsDeleted());
                    values.put("IsNewRecord", newUserDetails.getSettings().getIsNewRecord());
                    values.put("Source", newUserDetails.getSettings().getSource());
                }
            }
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return values;
    }

    /**
     * Copies the server glucose settings into the local row. IsNewRecord is forced to true.
     */
    private ContentValues getGlucoseSettingsCV() {
        String query = "Select * From GlucoseSettings where UserId=" + Constants.USER_ID;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery(query, null);

        ContentValues values = new ContentValues();

        if (newUserDetails.getGlucoseSettings() != null) {
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {

                    values.put("UserId", Constants.USER_ID);
                    values.put("DisplayUnit", newUserDetails.getGlucoseSettings().getDisplayUnit());
                    values.put("TargetStartValue_mmol", Double.valueOf(newUserDetails.getGlucoseSettings().getTargetStartValue_mmol()));
                    values.put("TargetEndValue_mmol", Double.valueOf(newUserDetails.getGlucoseSettings().getTargetEndValue_mmol()));
                    values.put("TargetStartValue_mgdl", Double.valueOf(newUserDetails.getGlucoseSettings().getTargetStartValue_mgdl()));
                    values.put("TargetEndValue_mgdl", Double.valueOf(newUserDetails.getGlucoseSettings().getTargetEndValue_mgdl()));

                    values.put("Revision", newUserDetails.getGlucoseSettings().getRevision());
                    values.put("IsDeleted", newUserDetails.getGlucoseSettings().getIsDeleted());
                    values.put("IsNewRecord", true);
                    values.put("GlobalTime", newUserDetails.getGlucoseSettings().getGlobalTime());
                    values.put("Source", newUserDetails.getGlucoseSettings().getSource());
                }
            }
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return values;
    }

    /**
     * Returns null, not empty values, when no local row exists. A TemperatureUnit of 0 sets
     * TEMPERATURE_FORMAT to Fahrenheit; any other value sets Celsius.
     */
    private ContentValues getTemperatureSettingsCV() {
        String query = "Select * From TemperatureSettings where UserId=" + Constants.USER_ID;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery(query, null);

        ContentValues values = null;

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {

                values = new ContentValues();

                values.put("UserId", Constants.USER_ID);
                values.put("TemperatureUnit", newUserDetails.getTemperatureSettings().getTemperatureUnit());
                Constants.TEMPERATURE_FORMAT = newUserDetails.getTemperatureSettings().getTemperatureUnit() == 0 ? "Fahrenheit" : "Celsius";
                values.put("IsDeleted", newUserDetails.getTemperatureSettings().isDeleted());
                values.put("IsNewRecord", true);
                values.put("GlobalTime", newUserDetails.getTemperatureSettings().getGlobalTime());
                values.put("Source", newUserDetails.getTemperatureSettings().getSource());
            }
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return values;
    }

    private ContentValues getASSettingCV() {
        String query = "Select * From ASSettings where UserId=" + Constants.USER_ID;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery(query, null);

        ContentValues values = new ContentValues();

        if (newUserDetails.getActivitySensorSettings() != null) {
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {

                    values.put("UserId", Constants.USER_ID);
                    values.put("WeightPound", Float.valueOf(newUserDetails.getActivitySensorSettings().getWeightPound()));
                    values.put("WeightKg", Float.valueOf(newUserDetails.getActivitySensorSettings().getWeightKg()));
                    values.put("StrideWalkCM", newUserDetails.getActivitySensorSettings().getStrideWalkCM());
                    values.put("StrideWalkFt", newUserDetails.getActivitySensorSettings().getStrideWalkFt());
                    values.put("StrideWalkInch", newUserDetails.getActivitySensorSettings().getStrideWalkInch());
                    values.put("StrideRunCM", newUserDetails.getActivitySensorSettings().getStrideRunCM());
                    values.put("StrideRunFt", newUserDetails.getActivitySensorSettings().getStrideRunFt());
                    values.put("StrideRunInch", newUserDetails.getActivitySensorSettings().getStrideRunInch());
                    values.put("CreatedDate", newUserDetails.getActivitySensorSettings().getCreatedDate());
                    values.put("UpdatedDate", newUserDetails.getActivitySensorSettings().getUpdatedDate());
                    values.put("Revision", newUserDetails.getActivitySensorSettings().getRevision());
                    values.put("DeletedDate", newUserDetails.getActivitySensorSettings().getDeletedDate());
                    values.put("IsDeleted", newUserDetails.getActivitySensorSettings().getIsDeleted());
                    values.put("IsNewRecord", newUserDetails.getActivitySensorSettings().getIsNewRecord());
                    values.put("GlobalTime", newUserDetails.getActivitySensorSettings().getGlobalTime());
                    values.put("Source", newUserDetails.getActivitySensorSettings().getSource());
                }
            }
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return values;
    }

    /**
     * Copies the reply's activity sensor settings into the shared
     * Constants.currentUserActivitySensorSettings object, but only when a local ASSettings row
     * exists. The shared object is returned either way and handed to updateASSettings. The
     * database is closed in finally, so an exception still releases it.
     */
    private ActivitySensorSettings getCurrentActivitySensorSettings(ActivitySensorSettings activitySensorSettings) {
        String query = "Select * From ASSettings where UserId=" + Constants.USER_ID;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {

                    Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
                    Constants.currentUserActivitySensorSettings.setGoalSteps(activitySensorSettings.getGoalSteps());
                    Constants.currentUserActivitySensorSettings.setGoalUnit(activitySensorSettings.getGoalUnit());
                    Constants.currentUserActivitySensorSettings.setGoalSleep(activitySensorSettings.getGoalSleep());
                    Constants.currentUserActivitySensorSettings.setWeightKg(activitySensorSettings.getWeightKg());
                    Constants.currentUserActivitySensorSettings.setWeightPound(activitySensorSettings.getWeightPound());
                    Constants.currentUserActivitySensorSettings.setStrideWalkCM(activitySensorSettings.getStrideWalkCM());
                    Constants.currentUserActivitySensorSettings.setStrideWalkFt(activitySensorSettings.getStrideWalkFt());
                    Constants.currentUserActivitySensorSettings.setStrideWalkInch(activitySensorSettings.getStrideWalkInch());
                    Constants.currentUserActivitySensorSettings.setStrideRunCM(activitySensorSettings.getStrideRunCM());
                    Constants.currentUserActivitySensorSettings.setStrideRunFt(activitySensorSettings.getStrideRunFt());
                    Constants.currentUserActivitySensorSettings.setStrideRunInch(activitySensorSettings.getStrideRunInch());

                    Constants.currentUserActivitySensorSettings.setCreatedDate(activitySensorSettings.getCreatedDate());
                    Constants.currentUserActivitySensorSettings.setRevision(activitySensorSettings.getRevision());
                    Constants.currentUserActivitySensorSettings.setDeletedDate(activitySensorSettings.getDeletedDate());
                    Constants.currentUserActivitySensorSettings.setIsDeleted(activitySensorSettings.getIsDeleted());
                    Constants.currentUserActivitySensorSettings.setIsNewRecord(activitySensorSettings.getIsNewRecord());

                    Constants.currentUserActivitySensorSettings.setSource(activitySensorSettings.getSource());
                    Constants.currentUserActivitySensorSettings.setUpdatedSource(activitySensorSettings.getUpdatedSource());

                    Constants.currentUserActivitySensorSettings.setAlarmStatus(activitySensorSettings.getAlarmStatus());
                    Constants.currentUserActivitySensorSettings.setAlarmHour(activitySensorSettings.getAlarmHour());
                    Constants.currentUserActivitySensorSettings.setAlarmMinute(activitySensorSettings.getAlarmMinute());
                    Constants.currentUserActivitySensorSettings.setMacAddress(activitySensorSettings.getMacAddress());
                    Constants.currentUserActivitySensorSettings.setOver100PctGoal(activitySensorSettings.getOver100PctGoal());
                    Constants.currentUserActivitySensorSettings.setActiveMode(activitySensorSettings.getActiveMode());
                    Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(activitySensorSettings.getCalorieBurnedPerStep());
                    Constants.currentUserActivitySensorSettings.setBMR(activitySensorSettings.getBMR());
                }
            }
            cursor.close();
        } catch (Exception e) {
            App.error(TAG, "getCurrentActivitySensorSettings", e);
            log.error("getCurrentActivitySensorSettings", e);

            App.debug(TAG, "getCurrentActivitySensorSettings : " + e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return Constants.currentUserActivitySensorSettings;
    }

    /**
     * Update values for duration entry i. Unlike the insert builder, CreatedDate comes from the
     * entry itself, while Revision comes from the reply's top level.
     */
    private ContentValues getDeviceSettingsCV(int i) {
        ContentValues values = new ContentValues();

        values.put("UserId", Constants.USER_ID);
        values.put("DeviceClassId", newUserDetails.getDeviceClassDurationSetting().get(i).getDeviceClassId());
        values.put("Duration", newUserDetails.getDeviceClassDurationSetting().get(i).getDuration());
        values.put("StartTime", newUserDetails.getDeviceClassDurationSetting().get(i).getStartTime());
        values.put("EndTime", newUserDetails.getDeviceClassDurationSetting().get(i).getEndTime());
        values.put("CreatedDate", newUserDetails.getDeviceClassDurationSetting().get(i).getCreatedDate());
        values.put("UpdatedDate", newUserDetails.getDeviceClassDurationSetting().get(i).getUpdatedDate());
        values.put("Revision", newUserDetails.getRevision());
        values.put("DeletedDate", newUserDetails.getDeviceClassDurationSetting().get(i).getDeletedDate());
        values.put("GlobalTime", newUserDetails.getDeviceClassDurationSetting().get(i).getGlobalTime());
        values.put("Source", newUserDetails.getDeviceClassDurationSetting().get(i).getSource());

        return values;
    }

    /**
     * After validation, userOperations runs on a plain Thread because it makes blocking network
     * and database calls. mUpdateResults is posted afterwards through handler, which was created
     * on the main thread in initVariables, so the success dialog appears on the UI thread.
     */
    private void performChangePasswordTask() {
        if (validateChangePassword()) {
            if (!haveInternet()) {
                showError(getResources().getString(R.string.Warning_lbl_NoInternetAvailable));
            } else
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            userOperations();
                        } catch (Exception e) {
                            App.error(TAG, "CheckSyncVersion", e);
                            log.error("CheckSyncVersion - ", e);
                        }
                        handler.post(mUpdateResults);
                    }
                }.start();
        }
    }

    /**
     * Lists empty required fields, then appends the message of the first failing rule for the new
     * password, and shows everything as one trimmed alert. Example: with all three fields empty,
     * the required text and three labels are followed by the 8-to-80 length message. An empty
     * password has no space but has length 0.
     */
    private boolean validateChangePassword() {
        String errorMessage = "";
        String oldPassword = etOldPassword.getText().toString();
        String newPassword = etNewPassword.getText().toString();
        String repeatNewPassword = etRepeatNewPassword.getText().toString();
        errorMessage = getString(R.string.Validations_RequireFieldMessage);
        boolean isError = false;

        if (oldPassword.length() == 0) {
            errorMessage += "\n" + getString(R.string.CredentialInfo_lbl_PreviousPassword);
            isError = true;
        }

        if (newPassword.length() == 0) {
            errorMessage += "\n" + getString(R.string.CredentialInfo_Lbl_NewPassword);
            isError = true;
        }

        if (repeatNewPassword.length() == 0) {
            errorMessage += "\n" + getString(R.string.CredentialInfo_Lbl_ConfirmPassword);
            isError = true;
        }

        String passwordvalidation = "";
        if (isError) {
            passwordvalidation = errorMessage + "\n";
        }

        // The username rule uses the signed-in account's email, Constants.EMAIL_ID, since the
        // email field is locked in this mode.
        String userName = (Constants.EMAIL_ID.split("@"))[0];

        if (newPassword.contains(" ")) {
            passwordvalidation += getString(R.string.Warning_lbl_PasswordValidationContainsWhiteSpace);
        } else if (newPassword.length() < 8 || newPassword.length() > 80) {
            passwordvalidation += getString(R.string.Warning_lbl_PasswordValidationMin8CHAR);
        } else if (newPassword.contains(userName)) {
            passwordvalidation += getString(R.string.Warning_lbl_PasswordContainsUsername);
        } else if (!isPasswordPatternvalid()) {
            passwordvalidation += getString(R.string.Warning_lbl_PasswordFormatValidationMessage);
        } else if (!newPassword.equals(repeatNewPassword)) {
            passwordvalidation += getString(R.string.Warning_lbl_PasswordDoesNotMatch);
        }

        if (passwordvalidation.length() > 0) {
            errorMessage = passwordvalidation.trim();
            showError(errorMessage);
            return false;
        }
        return true;
    }

    /**
     * Acknowledging the success message also leaves the screen.
     */
    private void showChangePasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getResources().getString(R.string.Common_lbl_AlertHeader));
        builder.setMessage(getResources().getString(R.string.Warning_lbl_PasswordChangeSuccess));

        builder.setNeutralButton(getString(R.string.Common_btn_Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AccountDetailsFragment.this.dismiss(TAG, dialog);
                activity.onBackPressed();
            }
        });

        AlertDialog dialog = builder.create();
        show(TAG, dialog);
    }

    /**
     * Runs on the change-password worker thread. It logs in to the API with the stored token. Only
     * for the status Valid does it store any renewed token and sync interval, request the password
     * change, write the result locally and log out. Errors shown to the user go through
     * showErrorOnMainThread; success is signalled to mUpdateResults through
     * Constants.isPasswordUpdated.
     */
    public void userOperations() {
        Cursor cursor = null;
        SQLiteDatabase mDb = null;
        String responseData = "";
        try {
            mDb = DatabaseManager.getInstance().openDatabase();

            cursor = mDb.query("User", null, "UserId=?", new String[]{Constants.USER_ID + ""}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {

                String source = cursor.getString(cursor.getColumnIndex("Source"));

                // The stored token is keyed by user id, and an empty default is sent when none is
                // saved.
                currentAccessToken = synchronizationPreferences.getString("AccessToken_" + Constants.USER_ID, "");

                CallRestAPIService callRestAPIService = new CallRestAPIService();
                responseData = callRestAPIService.callWebService("https://sync.connect-obbetia.com/BHMCWebAPI/Common/LoginToAPI/", ApiPrepration.getAccessTokenJsonData(true, currentAccessToken), false);

                Gson gson = new Gson();
                AccessToken tokenDetails = gson.fromJson(responseData, AccessToken.class);

                if (tokenDetails == null || TextUtils.isEmpty(tokenDetails.getUserStatus())) {
                    log.error(TAG + " userOperations Change password Login To API response- :" + responseData);
                }

                String userStatus = tokenDetails.getUserStatus();

                if (userStatus.equals("Valid")) {

                    // A token renewed by the login call replaces the stored one, so later calls
                    // here and elsewhere use it.
                    if (!currentAccessToken.equals(tokenDetails.getAccessToken())) {
                        synchronizationPreferences.edit().putString("AccessToken_" + Constants.USER_ID, tokenDetails.getAccessToken()).commit();
                        currentAccessToken = tokenDetails.getAccessToken();
                    }
                    synchronizationPreferences.edit().putInt("SyncIntervalTime_" + Constants.USER_ID, tokenDetails.getSyncIntervalTime()).commit();

                    Map<Object, Object> updatePasswordParams = new HashMap<Object, Object>();
                    // Double quotes in the final identifier are sent as %22; for example, "abc" in
                    // quotes becomes %22abc%22.
                    updatePasswordParams.put("finalidentifier", Constants.FINAL_IDENTIFIER.replace("\"", "%22"));
                    updatePasswordParams.put("currentpassword", etOldPassword.getText().toString());
                    // The repeat field is sent as the new password. validateChangePassword has
                    // already required it to equal the new-password field.
                    updatePasswordParams.put("newpassword", etRepeatNewPassword.getText().toString());

                    responseData = callRestAPIService.callWebService("https://sync.connect-obbetia.com/BHMCWebAPI/User/GetUpdatePassword/", updatePasswordParams, currentAccessToken, 10000, false);
                    UpdatePasswordResponse updatePasswordResponse = gson.fromJson(responseData, UpdatePasswordResponse.class);

                    // A non-null Message means the server reported an error. Otherwise,
                    // changePasswordStatus 1 means the old password was accepted.
                    if (updatePasswordResponse.Message == null) {
                        boolean isUpdated;
                        if (updatePasswordResponse.changePasswordStatus == 1) {
                            Constants.encryptedPassword = updatePasswordResponse.EncryptedPassword;
                            // Both the User row update and the history insert are compared with
                            // -1, and both must pass before the success flag is raised.
                            isUpdated = updateAccountSettings(source, updatePasswordResponse) != -1;
                            isUpdated &= manageHistory() != -1;

                            if (isUpdated)
                                Constants.isPasswordUpdated = true;
                        } else {
                            showErrorOnMainThread(getString(R.string.Warning_lbl_IncorrectPassword));
                        }
                    } else {
                        showErrorOnMainThread(getString(R.string.ServerRequest_Msg_Failed));
                    }
                    // The logout call runs after every Valid path, whether or not the change
                    // succeeded.
                    responseData = callRestAPIService.callWebService("https://sync.connect-obbetia.com/BHMCWebAPI/Common/LogoutFromAPI/", ApiPrepration.getAccessTokenJsonData(false, currentAccessToken), false);
                } else if (userStatus.equals("Deleted") || userStatus.equals("InValid")) {

                } else if (userStatus.equals("Locked")) {

                }
            } else {
                // A missing local User row for the current id is reported as an incorrect
                // password.
                showErrorOnMainThread(getString(R.string.Warning_lbl_IncorrectPassword));
            }
        } catch (Exception e) {
            App.error(TAG, "userOperations()", e);
            log.error("userOperations() - " + e);
            showErrorOnMainThread(getString(R.string.ServerRequest_Msg_Failed));
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (mDb != null)
                DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Lets worker-thread code show an alert. The check runs on the UI thread when the message is
     * delivered, so a fragment detached in between gets no alert.
     */
    private void showErrorOnMainThread(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && isAdded()) {
                    showError(message);
                }
            }
        });
    }

    /**
     * Stores a password re-validated by CheckUserTask. It writes the encrypted password, a fresh
     * UTC GlobalTime and UpdatedDate, and a rebuilt UpdatedSource into the current User row, and
     * returns the row count.
     */
    public long updateAccountSettings(String encryptedPassword) {
        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();

        Cursor cursor = mDb.query("User", null, "UserId=?", new String[]{Constants.USER_ID + ""}, null, null, null);
        String oldSource = null;
        if (cursor != null && cursor.moveToFirst()) {
            oldSource = cursor.getString(cursor.getColumnIndex("Source"));
        }

        Date globalTime = new Date();


        // GlobalTime uses the pattern yyyy-MMM-dd HH:mm:ssZ in UTC with the app locale, unlike the
        // millisecond pattern used for DOB.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ssZ", Constants.getLocale());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Constants.UPDATE_DATE = Double.parseDouble(String.valueOf(new Date().getTime()));
        Constants.encryptedPassword = encryptedPassword;

        Constants.GLOBAL_TIME = sdf.format(globalTime);

        String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + oldSource.substring(oldSource.indexOf("USE"), oldSource.length());
        App.info(TAG, "Source :: " + oldSource);
        App.info(TAG, "Updated Source :: " + source);
        ContentValues cv = new ContentValues();
        cv.put("UserId", Constants.USER_ID);
        cv.put("Password", encryptedPassword);
        cv.put("GlobalTime", Constants.GLOBAL_TIME);
        cv.put("UpdatedDate", Constants.UPDATE_DATE);
        cv.put("UpdatedSource", source);

        long updateUser = mDb.update("User", cv, "UserId=" + Constants.USER_ID, null);

        App.info("Update..", "" + updateUser);


        DatabaseManager.getInstance().closeDatabase();
        return updateUser;

    }

    /**
     * Variant for the change-password path. Besides the encrypted password, it rewrites the
     * newsletter choice, status 1 and its time, and keeps the typed new password in
     * Constants.PASSWORD. When rows were updated, the dashboard's in-memory user gets the same
     * newsletter values.
     */
    public long updateAccountSettings(String oldSource, UpdatePasswordResponse updatePasswordResponse) {
        SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();

        Date globalTime = new Date();


        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ssZ", Constants.getLocale());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Constants.UPDATE_DATE = Double.parseDouble(String.valueOf(new Date().getTime()));
        Constants.PASSWORD = etRepeatNewPassword.getText().toString();

        Constants.GLOBAL_TIME = sdf.format(globalTime);

        // oldSource must be non-null, or substring throws. The tail from USE onward is kept; without
        // USE the whole source is kept. For example, an old source whose text ends in USEX keeps
        // USEX after the app prefix and device id.
        String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + oldSource.substring(Math.max(0, oldSource.indexOf("USE")), oldSource.length());
        App.info(TAG, "Source :: " + oldSource);
        App.info(TAG, "Updated Source :: " + source);
        ContentValues cv = new ContentValues();
        cv.put("UserId", Constants.USER_ID);
        cv.put("Password", updatePasswordResponse.EncryptedPassword);
        cv.put("IsReceiveNewsLetters", isSubscribeNewsLetter);
        cv.put("NewsletterStatus", 1);
        cv.put("ReceiveNewsLettersGlobalTime", sdf.format(globalTime));
        cv.put("GlobalTime", Constants.GLOBAL_TIME);
        cv.put("UpdatedDate", Constants.UPDATE_DATE);
        cv.put("UpdatedSource", source);

        long updateUser = mDb.update("User", cv, "UserId=" + Constants.USER_ID, null);

        App.info("Update..", "" + updateUser);


        DatabaseManager.getInstance().closeDatabase();

        if (updateUser > 0) {
            if (activity instanceof DashboardActivity) {
                ((DashboardActivity) activity).currentUserDetail.setReceiveNewsLetters(isSubscribeNewsLetter);
                ((DashboardActivity) activity).currentUserDetail.setNewsletterStatus(1);
            }
        }
        return updateUser;
    }

    /**
     * Snapshots the current User row as JSON and queues it in SynchronizationQueue for the next
     * upload. Returns the new queue row id, or -1 when SQLiteDatabase.insert fails, which the
     * change-password path tests for.
     */
    public long manageHistory() {
        long historyValue;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = "Select * from User Where UserId=" + Constants.USER_ID;
        Cursor cursor = db.rawQuery(query, null);

        // Each entry is a column name, a type and an optional date pattern joined by @, in the
        // form passed to CommonDataHelper.getJSONString.
        String[] timeAndDateCol = {"DOB@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS", "CreatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
                "UpdatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS", "DeviceId@String@", "FirstName@String@",
                "LastName@String@"};

        String jsonValue = CommonDataHelper.getJSONString(activity, cursor, timeAndDateCol);

        ContentValues cv = new ContentValues();


        cv.put("UserId", Constants.USER_ID);
        cv.put("TableName", "User");
        cv.put("RecordData", jsonValue);

        historyValue = (int) db.insert("SynchronizationQueue", null, cv);

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return historyValue;
    }

    private void showRealTimeResposeMailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setCancelable(false);

        builder.setNeutralButton(getResources().getString(R.string.Common_btn_Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AccountDetailsFragment.this.dismiss(TAG, dialog);
            }
        });

        AlertDialog dialog = builder.create();
        show(TAG, dialog);
    }

    /**
     * Final step of both registration paths. The dialog cannot be cancelled, so OK is the only way
     * on. OK marks the user registered, then navigates. From settings, it calls the
     * GuestToCloudUpdate callback or pushes the confirmation screen. Otherwise, it pushes the
     * confirmation screen directly, or wrapped in the tutorial if the tutorial was not yet
     * visited.
     */
    private void showConfirmMailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage(R.string.data_privacy_24hours_dialog);
        builder.setCancelable(false);

        builder.setNeutralButton(getResources().getString(R.string.Common_btn_Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AccountDetailsFragment.this.dismiss(TAG, dialog);
                Constants.IS_CLOUD = false;
                Constants.IS_GUEST = false;
                if (isFromSetting) {
                    if (guestToCloudUpdate != null) {
                        guestToCloudUpdate.onUpdatedSuccessfully();
                    } else {
                        activity.pushFrg(activity, AddDeviceConfirmationFragment.getInstance(isFromSetting), null, AddDeviceConfirmationFragment.TAG, true);
                    }
                } else {

                    if (prefIsAppTourVisited.getBoolean("IS_TUTORIAL_VISITED_KEY")) {
                        activity.pushFrg(activity, AddDeviceConfirmationFragment.getInstance(), null, AddDeviceConfirmationFragment.TAG, true);
                    } else {
                        activity.pushFrg(activity, SplashScreenTutorialFragment.getInstance(AddDeviceConfirmationFragment.getInstance(), null, activity), true);
                    }
                }
            }
        });

        AlertDialog dialog = builder.create();
        show(TAG, dialog);
    }

    /**
     * Runs before a new user is registered. Each scale with a non-empty udid is disconnected and
     * its saved MAC address and flag cleared. The BLE connection is dropped when the API started.
     * Each activity sensor with a MAC address is disconnected and its preferences cleared.
     */
    private void disconnectAllDevices() {
        App.debug("disconnectAllDevices", "disconnectAllDevices AccountDetailsFragment");
        if (Constants.BF600DeviceConfiguration != null && Constants.BF600DeviceConfiguration.getUdid() != null && !Constants.BF600DeviceConfiguration.getUdid().equalsIgnoreCase("")) {
            disconnectBF600();
            sharedPreferences.edit().putString("BF600MACAddress", null).commit();
            sharedPreferences.edit().putBoolean("isBF600DisconnectedButAdded", false).commit();
        }
        if (Constants.SRBF788DeviceConfiguration != null && Constants.SRBF788DeviceConfiguration.getUdid() != null && !Constants.SRBF788DeviceConfiguration.getUdid().equalsIgnoreCase("")) {
            disconnectSRBF788();
            sharedPreferences.edit().putString("SRBF788MACAddress", null).commit();
            sharedPreferences.edit().putBoolean("isSRBF788DisconnectedButAdded", false).commit();
        }
        if (Constants.BF105DeviceConfiguration != null && Constants.BF105DeviceConfiguration.getUdid() != null && !Constants.BF105DeviceConfiguration.getUdid().equalsIgnoreCase("")) {
            disconnectBF105();
            sharedPreferences.edit().putString("BF105MACAddress", null).commit();
            sharedPreferences.edit().putBoolean("isBF105DisconnectedButAdded", false).commit();
        }
        if (Constants.BF850DeviceConfiguration != null && Constants.BF850DeviceConfiguration.getUdid() != null && !Constants.BF850DeviceConfiguration.getUdid().equalsIgnoreCase("")) {
            disconnectBF850();
            sharedPreferences.edit().putString("BF850MACAddress", null).commit();
            sharedPreferences.edit().putBoolean("isBF850DisconnectedButAdded", false).commit();
        }
        if (Constants.SRBF1DeviceConfiguration != null && Constants.SRBF1DeviceConfiguration.getUdid() != null && !Constants.SRBF1DeviceConfiguration.getUdid().equalsIgnoreCase("")) {
            disconnectSRBF1();
            sharedPreferences.edit().putString("SRBF1MACAddress", null).commit();
            sharedPreferences.edit().putBoolean("isSRBF1DisconnectedButAdded", false).commit();
        }
        if (Constants.BF950DeviceConfiguration != null && Constants.BF950DeviceConfiguration.getUdid() != null && !Constants.BF950DeviceConfiguration.getUdid().equalsIgnoreCase("")) {
            disconnectBF950();
            sharedPreferences.edit().putString("BF950MACAddress", null).commit();
            sharedPreferences.edit().putBoolean("isBF950DisconnectedButAdded", false).commit();
        }

        if (mBleApi!=null)
            mBleApi.disconnectDevice();

        if (Constants.currentUserAsDeviceSettingsForAS95 != null && Constants.currentUserAsDeviceSettingsForAS95.getMACAddress() != null && !Constants.currentUserAsDeviceSettingsForAS95.getMACAddress().equalsIgnoreCase("")) {
            App.debug("DisconnectAS95","DisconnectAS95");
            disconnetDeviceAS95();
            clearPreferencesAS95();

        }
        if (Constants.currentUserAsDeviceSettingsForAS98 != null && Constants.currentUserAsDeviceSettingsForAS98.getMACAddress() != null && !Constants.currentUserAsDeviceSettingsForAS98.getMACAddress().equalsIgnoreCase("")) {
            App.debug("DisconnectAS98","DisconnectAS98");
            disconnetDeviceAS98();
            clearPreferencesAS98();
        }
        if (Constants.currentUserAsDeviceSettingsForAS87 != null && Constants.currentUserAsDeviceSettingsForAS87.getMACAddress() != null && !Constants.currentUserAsDeviceSettingsForAS87.getMACAddress().equalsIgnoreCase("")) {
            App.debug("DisconnectAS87","DisconnectAS87");
            disconnetDeviceAS87();
            clearPreferencesAS87();
        }
        if (Constants.currentUserAsDeviceSettingsForAS97 != null && Constants.currentUserAsDeviceSettingsForAS97.getMACAddress() != null && !Constants.currentUserAsDeviceSettingsForAS97.getMACAddress().equalsIgnoreCase("")) {
            App.debug("DisconnectAS97","DisconnectAS97");
            disconnetDeviceAS97();
            clearPreferencesAS97();
        }
    }


    /**
     * Posts the collected data as a new account. Exceptions are only logged, so the returned
     * webResponse may be null or left from an earlier call. The registration task turns an
     * unreadable or identifier-less reply into ERROR.
     */
    private String callWebService() throws IOException {

        CallRestAPIService callRestAPIService = new CallRestAPIService();

        try {
            log.info("Call Webservice PostCreateNewUser");
            App.info("Call Webservice PostCreateNewUser");
            webResponse = callRestAPIService.callWebService("https://sync.connect-obbetia.com/BHMCWebAPI/User/PostCreateNewUser/", getNewUserInfoMap());
        } catch (Exception e) {
            App.error(TAG, "callWebService", e);
        }
        return webResponse;
    }

    /**
     * Request body for a sign-up, taken from userDetails, not from the database. The DOB is parsed
     * with Constants.DATE_FORMAT and sent as yyyy-MM-dd; a missing or unparsable DOB is sent as an
     * empty string. GDPR acceptance is fixed to 1 with the current time.
     */
    private Map<Object, Object> getNewUserInfoMap() {

        Map<Object, Object> newUserInfoParams = new HashMap<Object, Object>();

        Date dob = null;
        SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());

        try {
            dob = format.parse(userDetails.getDOB());
        } catch (ParseException | NullPointerException e) {
            App.error(TAG, "getNewUserInfoMap", e);
        }

        String dateOfBirth = "";

        if (dob != null) {
            format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            dateOfBirth = format.format(dob);
        }

        Date newsLetterResponseDate = new Date();
        SimpleDateFormat sdfT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        sdfT.setTimeZone(TimeZone.getTimeZone("UTC"));
        String newsletterResponseDate = sdfT.format(newsLetterResponseDate);

        try {
            newUserInfoParams.put("Email", userDetails.getEmail());
            newUserInfoParams.put("Password", userDetails.getPassword());
            newUserInfoParams.put("FirstName", userDetails.getFirstName());
            newUserInfoParams.put("LastName", userDetails.getLastName());
            newUserInfoParams.put("Initials", userDetails.getInitials());
            newUserInfoParams.put("HeightCm", userDetails.getHeightCm());
            newUserInfoParams.put("HeightFeet", userDetails.getHeightFeet());
            newUserInfoParams.put("HeightInch", userDetails.getHeightInch());
            newUserInfoParams.put("IsReceiveNewsLetters", isSubscribeNewsLetter);
            newUserInfoParams.put("Gender", Constants.Gender);
            newUserInfoParams.put("DOB", dateOfBirth);

            newUserInfoParams.put("IsGDPRAccepted", 1);
            newUserInfoParams.put("GDPRAcceptedDateTime", UserDataHelper.getGDPRUTCFormatValue(newsLetterResponseDate));
            newUserInfoParams.put("GDPRAcceptedPlatform", Constants.GDPR_ACCEPTED_PLATFORM);

            newUserInfoParams.put("ReceiveNewsLettersGlobalTime", newsletterResponseDate);
            newUserInfoParams.put("isDoubleOptInNewsletter", 1);
            newUserInfoParams.put("UserLevel", "Advanced");
            newUserInfoParams.put("Source", Constants.APP_TYPE_AND_VERSION);
            newUserInfoParams.put("KeyIdentifier", null);
            newUserInfoParams.put("Settings", getSystemSettingsMap());
            newUserInfoParams.put("IsCreateFromIPhone", true);
            newUserInfoParams.put("culture", Constants.LANGUAGE);
        } catch (Exception e) {
            App.error(TAG, "getNewUserInfoMap content value set: ", e);
        }
        return newUserInfoParams;
    }

    private ContentValues getDeviceClassConfigurationContentValues() {
        ContentValues values = new ContentValues();

        values.put("UserId", Constants.USER_ID);
        values.put("DeviceClassJSON", newUserDetails.getDeviceClassConfiguration().getDeviceClassJSON());
        values.put("CreatedDate", newUserDetails.getDeviceClassConfiguration().getCreatedDate());
        values.put("UpdatedDate", newUserDetails.getDeviceClassConfiguration().getUpdatedDate());
        values.put("GlobalTime", newUserDetails.getDeviceClassConfiguration().getGlobalTime());
        values.put("Source", newUserDetails.getDeviceClassConfiguration().getSource());
        values.put("UpdatedSource", newUserDetails.getDeviceClassConfiguration().getUpdatedSource());

        return values;
    }

    /**
     * Besides building the Settings row, this sets the metric, time and date format Constants from
     * the reply, so the server's formats take effect at once.
     */
    private ContentValues getSystemSettingsContentValues() {
        ContentValues cv = new ContentValues();

        cv.put("UserId", Constants.USER_ID);
        cv.put("DateFormat", newUserDetails.getSettings().getDateFormat());
        cv.put("TimeFormat", newUserDetails.getSettings().getTimeFormat());
        cv.put("MetricFormat", newUserDetails.getSettings().getMetricFormat());

        Constants.METRIC_FORMAT = newUserDetails.getSettings().getMetricFormat();
        Constants.TIME_FORMAT = newUserDetails.getSettings().getTimeFormat();
        HMBaseViewBindingActivity.setDateFormats(newUserDetails.getSettings().getDateFormat());

        PackageManager pm = HMBaseViewBindingActivity.getInstance().getPackageManager();
        String version = "";
        try {
            PackageInfo pInfo = pm.getPackageInfo(HMBaseViewBindingActivity.getInstance().getPackageName(), 0);
            version = "Version " + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            App.error(TAG, "getSystemSettingsContentValues", e);
            version = "";
        }
        cv.put("Version", version);
        cv.put("FirstDayOfWeek", Constants.FIRST_DAY_OF_WEEK);

        cv.put("GlobalTime", newUserDetails.getSettings().getGlobalTime());
        cv.put("CreatedDate", newUserDetails.getSettings().getCreatedDate());
        cv.put("UpdatedDate", newUserDetails.getSettings().getUpdatedDate());
        cv.put("Revision", newUserDetails.getSettings().getRevision());
        cv.put("DeletedDate", newUserDetails.getSettings().getDeletedDate());
        cv.put("IsDeleted", newUserDetails.getSettings().getIsDeleted());
        cv.put("IsNewRecord", newUserDetails.getSettings().getIsNewRecord());
        cv.put("Source", newUserDetails.getSettings().getSource());

        return cv;
    }

    /**
     * Sets Constants.DOB from the reply's DOB in yyyy-MM-dd'T'HH:mm:ss form, falling back to the
     * DOB in userDetails parsed with Constants.DATE_FORMAT. If both fail, the Calendar keeps the
     * current date, and that date is stored.
     */
    private void setDOB() throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date dob = null;

        try {
            dob = format.parse(newUserDetails.getDOB());
        } catch (Exception e) {
            App.error(TAG, "setDOB 1", e);

            format = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());

            try {
                dob = format.parse(userDetails.getDOB());
            } catch (Exception ex) {
                App.error(TAG, "setDOB 2", ex);
            }
        }

        try {
            Calendar calDOB = Calendar.getInstance();

            if (dob != null)
                calDOB.setTime(dob);

            // Zeroes the HOUR, MINUTE, SECOND and MILLISECOND fields before formatting with
            // milliseconds.
            calDOB.set(Calendar.HOUR, 0);
            calDOB.set(Calendar.MINUTE, 0);
            calDOB.set(Calendar.SECOND, 0);
            calDOB.set(Calendar.MILLISECOND, 0);
            Date date1 = new Date(calDOB.getTimeInMillis());

            Constants.DOB = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(date1);
        } catch (Exception e) {
            App.error(TAG, "setDOB", e);
        }
    }

    /**
     * Insert values for duration entry pos. CreatedDate is the reply's top-level GlobalTime.
     */
    private ContentValues getDeviceClassSettingsContentValues(int pos) {
        ContentValues values = new ContentValues();

        values.put("UserId", Constants.USER_ID);
        values.put("DeviceClassId", newUserDetails.getDeviceClassDurationSetting().get(pos).getDeviceClassId());
        values.put("Duration", newUserDetails.getDeviceClassDurationSetting().get(pos).getDuration());
        values.put("StartTime", newUserDetails.getDeviceClassDurationSetting().get(pos).getStartTime());
        values.put("EndTime", newUserDetails.getDeviceClassDurationSetting().get(pos).getEndTime());
        values.put("CreatedDate", newUserDetails.getGlobalTime());
        values.put("UpdatedDate", newUserDetails.getDeviceClassDurationSetting().get(pos).getUpdatedDate());
        values.put("Revision", newUserDetails.getRevision());
        values.put("DeletedDate", newUserDetails.getDeviceClassDurationSetting().get(pos).getDeletedDate());
        values.put("GlobalTime", newUserDetails.getDeviceClassDurationSetting().get(pos).getGlobalTime());
        values.put("Source", newUserDetails.getDeviceClassDurationSetting().get(pos).getSource());

        return values;
    }

    /**
     * Insert values for the glucose settings, dated with the reply's GlobalTime and marked as new.
     */
    private ContentValues getGlucoseSettingsContentValues() {
        ContentValues values = new ContentValues();

        values.put("UserId", Constants.USER_ID);
        values.put("DisplayUnit", newUserDetails.getGlucoseSettings().getDisplayUnit());
        values.put("TargetStartValue_mmol", Double.valueOf(newUserDetails.getGlucoseSettings().getTargetStartValue_mmol()));
        values.put("TargetEndValue_mmol", Double.valueOf(newUserDetails.getGlucoseSettings().getTargetEndValue_mmol()));
        values.put("TargetStartValue_mgdl", Double.valueOf(newUserDetails.getGlucoseSettings().getTargetStartValue_mgdl()));
        values.put("TargetEndValue_mgdl", Double.valueOf(newUserDetails.getGlucoseSettings().getTargetEndValue_mgdl()));
        values.put("CreatedDate", newUserDetails.getGlobalTime());
        values.put("Revision", newUserDetails.getGlucoseSettings().getRevision());
        values.put("IsDeleted", newUserDetails.getGlucoseSettings().getIsDeleted());
        values.put("IsNewRecord", true);
        values.put("GlobalTime", newUserDetails.getGlucoseSettings().getGlobalTime());
        values.put("Source", newUserDetails.getGlucoseSettings().getSource());

        return values;
    }

    /**
     * Insert values for the temperature settings. It also sets TEMPERATURE_FORMAT: 0 means
     * Fahrenheit and any other value Celsius.
     */
    private ContentValues getTemperatureSettingsContentValues() {
        ContentValues values = new ContentValues();

        values.put("UserId", Constants.USER_ID);
        values.put("TemperatureUnit", newUserDetails.getTemperatureSettings().getTemperatureUnit());
        Constants.TEMPERATURE_FORMAT = newUserDetails.getTemperatureSettings().getTemperatureUnit() == 0 ? "Fahrenheit" : "Celsius";
        values.put("CreatedDate", newUserDetails.getGlobalTime());
        values.put("Revision", newUserDetails.getGlucoseSettings().getRevision());
        values.put("IsDeleted", newUserDetails.getTemperatureSettings().isDeleted());
        values.put("IsNewRecord", true);
        values.put("GlobalTime", newUserDetails.getTemperatureSettings().getGlobalTime());
        values.put("Source", newUserDetails.getTemperatureSettings().getSource());

        return values;
    }

    /**
     * Copies the new account's identity, DOB, heights, formats and glucose targets into Constants,
     * then resets the device-related ones. USER_CREATED_DATE is set only when still empty and the
     * reply has one. The DOB uses the same two-step fallback as setDOB.
     */
    private void setDetails() throws ParseException {
        Constants.FIRST_NAME = newUserDetails.getFirstName();
        Constants.LAST_NAME = newUserDetails.getLastName();
        Constants.INITIALS = newUserDetails.getInitials();

        if (TextUtils.isEmpty(Constants.USER_CREATED_DATE) && !TextUtils.isEmpty(newUserDetails.getCreatedDate()))
            Constants.USER_CREATED_DATE = newUserDetails.getCreatedDate();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date dob = null;

        try {
            dob = format.parse(newUserDetails.getDOB());
        } catch (Exception e) {
            App.error(TAG, "setDetails 1", e);

            format = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());

            try {
                dob = format.parse(userDetails.getDOB());
            } catch (Exception ex) {
                App.error(TAG, "setDetails 2", ex);
            }
        }

        Calendar calDOB = Calendar.getInstance();

        if (dob != null)
            calDOB.setTime(dob);

        calDOB.set(Calendar.HOUR, 0);
        calDOB.set(Calendar.MINUTE, 0);
        calDOB.set(Calendar.SECOND, 0);
        calDOB.set(Calendar.MILLISECOND, 0);
        Date date1 = new Date(calDOB.getTimeInMillis());

        Constants.DOB = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(date1);

        Constants.Gender = newUserDetails.getGender();
        Constants.EMAIL_ID = newUserDetails.getEmail();
        Constants.PASSWORD = newUserDetails.getPassword();
        Constants.encryptedPassword = newUserDetails.getEncryptedPassword();
        Constants.FINAL_IDENTIFIER = newUserDetails.getFinalIdentifier();
        Constants.HeightCM = newUserDetails.getHeightCm();
        Constants.HeightFeet = newUserDetails.getHeightFeet();
        Constants.HeightInch = newUserDetails.getHeightInch();
        Constants.METRIC_FORMAT = newUserDetails.getSettings().getMetricFormat();
        Constants.TIME_FORMAT = newUserDetails.getSettings().getTimeFormat();
        HMBaseViewBindingActivity.setDateFormats(newUserDetails.getSettings().getDateFormat());
        Constants.TargetStartValue_mgdl = Float.valueOf(newUserDetails.getGlucoseSettings().getTargetStartValue_mgdl());
        Constants.TargetEndValue_mgdl = Float.valueOf(newUserDetails.getGlucoseSettings().getTargetEndValue_mgdl());
        Constants.TargetStartValue_mmol = Float.valueOf(newUserDetails.getGlucoseSettings().getTargetStartValue_mmol());
        Constants.TargetEndValue_mmol = Float.valueOf(newUserDetails.getGlucoseSettings().getTargetEndValue_mmol());

        Constants.APP_DEVICE_ID = newUserDetails.getDeviceId();
        clearDeviceRelatedConstants();
    }

    /**
     * Manual sync, started by the sync button and again after a password is re-validated. It
     * checks the sync version, runs a full synchronization when the versions match, and turns the
     * result into dialogs or messages.
     */
    private class SynchronizationTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(getResources().getString(R.string.Common_lbl_DialogPleaseWait));
            progressDialog.setCancelable(false);
            AccountDetailsFragment.this.show(TAG, progressDialog);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                CallRestAPIService callRestAPIService = new CallRestAPIService();
                // The local sync version is URL-encoded into the query, with a 10 second timeout.
                String response = callRestAPIService.callWebService("https://sync.connect-obbetia.com/BHMCWebAPI/Synchronization/GetCheckSyncVersion?deviceSyncVersion=" + URLEncoder.encode(Constants.syncVersion, "UTF-8"), "GET", null, null, 10000, false);

                // A body containing a Message key is an error reply and yields -1. Otherwise the
                // body is read as a boolean, where true means the versions match.
                if (!response.contains("\"Message\"")) {

                    if (Boolean.valueOf(response)) {

                        Synchronization synchronization = new Synchronization(activity);
                        int syncResult = synchronization.startSynchronization();
                        return syncResult;
                    } else if (!Boolean.valueOf(response)) {
                        return Synchronization.SYNC_VERSION_NOT_MATCHED;
                    }
                } else {
                    return -1;
                }
            } catch (Exception e) {
                App.error(TAG, "SynchronizationTask", e);
                log.error("SynchronizationTask - ", e);
                return Synchronization.OTHER_ERROR;
            }

            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (progressDialog.isShowing())
                AccountDetailsFragment.this.dismiss(TAG, progressDialog);

            // Reset for every result, including ones with no branch below, such as -1.
            Constants.IS_MANUAL_SYNC_RUNNING = false;

            if (result == Synchronization.SYNC_VERSION_NOT_MATCHED) {
                showError(getResources().getString(R.string.Synchronization_Version_NotMatched));
            } else if (result == Synchronization.OTHER_ERROR) {
                showError(getResources().getString(R.string.ServerRequest_Msg_Failed));
            } else if (result == Synchronization.SYNCHRONIZATION_SUCCESSFUL) {
                Toast.makeText(activity, getString(R.string.Onboarding_lbl_SyncComplete), Toast.LENGTH_SHORT).show();
                ((DashboardActivity) activity).updateUserAndGoalAfterSync();

            } else if (result == Synchronization.SYNCHRONIZATION_UNSUCCESSFUL) {
                Toast.makeText(activity, getString(R.string.Onboarding_lbl_SyncComplete), Toast.LENGTH_SHORT).show();
            } else if (result == Synchronization.DELETED_USER) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.Alert_Header);
                builder.setMessage(getResources().getString(R.string.Deleted_Profile_Web));
                builder.setPositiveButton(R.string.Alert_btn_KeepProfile, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AccountDetailsFragment.this.dismiss(TAG, dialog);
                        activity.makeGuestuser(activity, userDataHelper, TAG + " _SynchronizationTask ");
                        if (activity instanceof DashboardActivity) {
                            ((DashboardActivity) activity).loadDashboard(false);
                        }
                    }
                });
                builder.setNegativeButton(R.string.Alert_btn_DeleteProfile, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AccountDetailsFragment.this.dismiss(TAG, dialog);

                        if (Constants.BF600DeviceConfiguration != null && Constants.BF600DeviceConfiguration.getUdid() != null && !Constants.BF600DeviceConfiguration.getUdid().equalsIgnoreCase("")) {
                            sharedPreferences.edit().putString("BF600MACAddress", null).commit();
                            sharedPreferences.edit().putBoolean("isBF600DisconnectedButAdded", false).commit();
                            disconnectBF600();
                        }
                        if (Constants.SRBF788DeviceConfiguration != null && Constants.SRBF788DeviceConfiguration.getUdid() != null && !Constants.SRBF788DeviceConfiguration.getUdid().equalsIgnoreCase("")) {
                            sharedPreferences.edit().putString("SRBF788MACAddress", null).commit();
                            sharedPreferences.edit().putBoolean("isSRBF788DisconnectedButAdded", false).commit();
                            disconnectSRBF788();
                        }
                        if (Constants.BF105DeviceConfiguration != null && Constants.BF105DeviceConfiguration.getUdid() != null && !Constants.BF105DeviceConfiguration.getUdid().equalsIgnoreCase("")) {
                            sharedPreferences.edit().putString("BF105MACAddress", null).commit();
                            sharedPreferences.edit().putBoolean("isBF105DisconnectedButAdded", false).commit();
                            disconnectBF105();
                        }
                        if (Constants.BF850DeviceConfiguration != null && Constants.BF850DeviceConfiguration.getUdid() != null && !Constants.BF850DeviceConfiguration.getUdid().equalsIgnoreCase("")) {
                            sharedPreferences.edit().putString("BF850MACAddress", null).commit();
                            sharedPreferences.edit().putBoolean("isBF850DisconnectedButAdded", false).commit();
                            disconnectBF850();
                        }
                        if (Constants.SRBF1DeviceConfiguration != null && Constants.SRBF1DeviceConfiguration.getUdid() != null && !Constants.SRBF1DeviceConfiguration.getUdid().equalsIgnoreCase("")) {
                            sharedPreferences.edit().putString("SRBF1MACAddress", null).commit();
                            sharedPreferences.edit().putBoolean("isSRBF1DisconnectedButAdded", false).commit();
                            disconnectSRBF1();
                        }
                        if (Constants.BF950DeviceConfiguration != null && Constants.BF950DeviceConfiguration.getUdid() != null && !Constants.BF950DeviceConfiguration.getUdid().equalsIgnoreCase("")) {
                            sharedPreferences.edit().putString("BF950MACAddress", null).commit();
                            sharedPreferences.edit().putBoolean("isBF950DisconnectedButAdded", false).commit();
                            disconnectBF950();
                        }

                        if (Constants.currentUserAsDeviceSettingsForAW85 != null) {
                            if (Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null && !Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().equals("")) {
                                showAlertForAW85Removal();
                            }
                        }
                        if (Constants.currentUserAsDeviceSettingsForAS95 != null) {
                            if (Constants.currentUserAsDeviceSettingsForAS95.getMACAddress() != null && !Constants.currentUserAsDeviceSettingsForAS95.getMACAddress().equals("")) {
                                showAlertForAS95Removal();
                            }
                        }
                        if (Constants.currentUserAsDeviceSettingsForAS98 != null) {
                            if (Constants.currentUserAsDeviceSettingsForAS98.getMACAddress() != null && !Constants.currentUserAsDeviceSettingsForAS98.getMACAddress().equals("")) {
                                showAlertForAS98Removal();
                            }
                        }
                        if (Constants.currentUserAsDeviceSettingsForAS87 != null) {
                            if (Constants.currentUserAsDeviceSettingsForAS87.getMACAddress() != null && !Constants.currentUserAsDeviceSettingsForAS87.getMACAddress().equals("")) {
                                showAlertForAS87Removal();
                            }
                        }
                        if (Constants.currentUserAsDeviceSettingsForAS97 != null) {
                            if (Constants.currentUserAsDeviceSettingsForAS97.getMACAddress() != null && !Constants.currentUserAsDeviceSettingsForAS97.getMACAddress().equals("")) {
                                showAlertForAS97Removal();
                            }
                        }
                        if (Constants.currentUserAsDeviceSettingsForAS99 != null) {
                            if (Constants.currentUserAsDeviceSettingsForAS99.getMACAddress() != null && !Constants.currentUserAsDeviceSettingsForAS99.getMACAddress().equals("")) {
                                showAlertForAS99Removal();
                            }
                        }
                        moveDataToHmPro.edit().clear().commit();
                    }
                });
                builder.setCancelable(false);
                AccountDetailsFragment.this.show(TAG, builder.create());
            } else if (result == Synchronization.INVALID_USER) {
                // The server rejected the stored credentials. The dialog asks for the current
                // password and re-validates it through CheckUserTask; Cancel hands over to
                // updateActiveUser.
                final Dialog dialog = new Dialog(activity);
                dialog.setContentView(R.layout.dialog_current_password);
                dialog.setTitle(getString(R.string.app_name));

                // etPassword is rebound to the dialog's field so that the Set button reads what is
                // typed there.
                etPassword = (HMEditText) dialog.findViewById(R.id.edPassword);
                Button buttonSet = (Button) dialog.findViewById(R.id.buttonSet);
                Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);

                buttonSet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A blank entry leaves the dialog open.
                        if (etPassword.getText().toString().trim().length() > 0) {
                            AccountDetailsFragment.this.dismiss(TAG, dialog);
                            if (haveInternet()) {
                                try {
                                    checkUserTask = new CheckUserTask();
                                    checkUserTask.execute(etPassword.getText().toString());
                                } catch (Exception e) {
                                    App.error(TAG, "SynchronizationTask", e);
                                    log.error(TAG + " SynchronizationTask - ", e);
                                }
                            } else {
                                showError(getString(R.string.ServerRequest_Msg_Failed));
                            }
                        }
                    }
                });

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AccountDetailsFragment.this.dismiss(TAG, dialog);
                        updateActiveUser();
                    }
                });

                dialog.setCancelable(false);
                AccountDetailsFragment.this.show(TAG, dialog);
            } else if (result == Synchronization.USER_LOKED) {
                // Locked account: after acknowledging, updateActiveUser is called, as for the
                // other failures.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.Alert_Header);
                builder.setMessage(getResources().getString(R.string.Account_Blocked));
                builder.setNeutralButton(R.string.Common_btn_Ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AccountDetailsFragment.this.dismiss(TAG, dialog);
                        updateActiveUser();
                    }
                });
                builder.setCancelable(false);
                AccountDetailsFragment.this.show(TAG, builder.create());
            }
        }
    }

    /**
     * Re-checks the account with the password typed in the INVALID_USER dialog. A reply with an
     * encrypted password updates the local password, queues the User row and restarts
     * SynchronizationTask. Anything else, including a failed request, shows the invalid-password
     * alert and then calls updateActiveUser.
     */
    private class CheckUserTask extends AsyncTask<String, Void, GetValidateUserDetails> {

        @Override
        protected void onPreExecute() {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(getResources().getString(R.string.Common_lbl_DialogPleaseWait));
            progressDialog.setCancelable(false);
            AccountDetailsFragment.this.show(TAG, progressDialog);
        }

        @Override
        protected GetValidateUserDetails doInBackground(String... params) {
            try {
                CallRestAPIService callRestAPIService = new CallRestAPIService();
                Map<Object, Object> checkUserParams = new HashMap<Object, Object>();
                // Sends the account email from Constants with the typed password, with a 10 second
                // timeout.
                checkUserParams.put("userName", Constants.EMAIL_ID);
                checkUserParams.put("password", params[0]);
                String validateResponse = callRestAPIService.callWebService("https://sync.connect-obbetia.com/BHMCWebAPI/User/GetValidateUser/", checkUserParams, null, 10000, false);
                return gson.fromJson(validateResponse, GetValidateUserDetails.class);

            } catch (Exception e) {
                App.error(TAG, "CheckUserTask", e);
                log.error("CheckUserTask - ", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(GetValidateUserDetails validateUserDetails) {
            if (progressDialog.isShowing())
                AccountDetailsFragment.this.dismiss(TAG, progressDialog);

            if (validateUserDetails == null || validateUserDetails.getEncryptedPassword() == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.Alert_Header);
                builder.setMessage(getResources().getString(R.string.Invalid_Password));
                builder.setNeutralButton(R.string.Common_btn_Ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AccountDetailsFragment.this.dismiss(TAG, dialog);
                        updateActiveUser();
                    }
                });
                AccountDetailsFragment.this.show(TAG, builder.create());
            } else {
                updateAccountSettings(validateUserDetails.getEncryptedPassword().toString());
                manageHistory();
                new SynchronizationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Converts the current local user into a cloud account while keeping its data. It posts the
     * local profile as a new account, replaces the marker text in Source fields across the user's
     * tables with the device id the server assigned, overwrites the local settings rows with the
     * server's values, and synchronizes. A null or unreadable reply ends in the catch and reports
     * OTHER_ERROR.
     */
    private class UpdateGuestUserTask extends AsyncTask<Void, String, Integer> {
        @Override
        protected void onPreExecute() {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
            progressDialog.setCancelable(false);
            AccountDetailsFragment.this.show(TAG, progressDialog);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            progressDialog.setMessage(values[0]);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            String response = "";
            SQLiteDatabase db;

            try {
                response = callNewUserWebService();
            } catch (Exception e) {
                App.error(TAG, "UpdateGuestUserTask:doInBackground", e);
                log.error("UpdateGuestUserTask:doInBackground " + e.getMessage(), e);
            }

            try {
                long updateUser;
                long deviceClassConfig;
                long updateSettings;
                long updateGlucose;
                long updateTemperature;
                long updateAsSettings;
                long updateWater;
                long updateDeviceDuration;

                Gson gson = new Gson();
                // Gson returns null for a null response, so a failed post fails at the next
                // dereference and lands in the catch.
                newUserDetails = gson.fromJson(response, PostCreateNewUserDetails.class);

                db = DatabaseManager.getInstance().openDatabase();

                // The device id is taken from the reply before the rows are rewritten, because the
                // replacement below and getUserCV both use it.
                Constants.APP_DEVICE_ID = newUserDetails.getDeviceId();
                String[] tableNames = {"User", "Settings", "GlucoseSettings", "ASSettings", "DeviceClassConfiguration",
                        "DeviceClassDurationSettings", "Measurements", "ScaleMeasurements", "GlucoseMeasurements",
                        "Medication", "UserDevices", "MeasurementMedicationRef", "DeviceClientRelationship",
                        "ASMeasurementDetails", "ASMeasurements", "SleepMaster", "ASDeviceSettings", "UserComments",
                        "GoalSettings", "PulseMeasurements", "UserProfilePicture", "AdvancedScaleSettings",
                        "TemperatureSettings", "TemperatureMeasurements", "WaterDeviceSettings", "WaterSettings",
                        "WaterMeasurements", "POMeasurements", "ECGMeasurements", "MedicationTaken"};
                String newDeviceId = Constants.APP_DEVICE_ID;
                Cursor cursor = db.query("User", new String[]{"Source"}, "UserId=" + Constants.USER_ID, null, null, null, null);
                // The marker rewrites happen only when the current user row exists.
                if (cursor != null && cursor.getCount()>0) {
                    cursor.moveToFirst();
                    // Replace the guest device id placeholder with the device id assigned by the server
                    for (int i = 0; i < tableNames.length; i++) {
                        db.execSQL("Update " + tableNames[i] + " Set Source = replace(Source, '******', ?), UpdatedSource = replace(UpdatedSource, '******', ?) where UserId = " + Constants.USER_ID + " And (Source like '%******%' OR UpdatedSource like '%******%')", new Object[]{newDeviceId, newDeviceId});
                    }

                    // DeviceClientDetails is updated without a user filter. SynchronizationQueue
                    // has the marker replaced inside queued record JSON, so entries already
                    // waiting for upload carry the new id.
                    db.execSQL("Update DeviceClientDetails Set Source = replace(Source, '******', ?), UpdatedSource = replace(UpdatedSource, '******', ?) where (Source like '%******%' OR UpdatedSource like '%******%')", new Object[]{newDeviceId, newDeviceId});
                    db.execSQL("Update SleepDetails  Set Source = replace(Source, '******', ?) where UserId = " + Constants.USER_ID + " And (Source like '%******%')", new Object[]{newDeviceId});
                    db.execSQL("Update Measurements  Set BPAverageIdentifier = replace(BPAverageIdentifier, '******', ?) where UserId = " + Constants.USER_ID + " And (BPAverageIdentifier like '%******%')", new Object[]{newDeviceId});
                    db.execSQL("Update SynchronizationQueue Set RecordData = replace(RecordData, '******', ?) where UserId = " + Constants.USER_ID, new Object[]{newDeviceId});
                    cursor.close();

                }

                // Each table is updated only when the reply carries that section; a missing
                // section counts as 0 rows.
                if (newUserDetails != null && newUserDetails.getFinalIdentifier() != null) {
                    updateUser = db.update("User", getUserCV(), "UserId=" + Constants.USER_ID, null);
                    updateSettings = newUserDetails.getSettings() != null ? db.update("Settings", getSystemSettingsCV(), "UserId=" + Constants.USER_ID, null) : 0;
                    // Activity sensor settings go through settingsDataHelper with the shared
                    // settings object, not through a direct table update.
                    updateAsSettings = newUserDetails.getActivitySensorSettings() != null ? settingsDataHelper.updateASSettings(getCurrentActivitySensorSettings(newUserDetails.getActivitySensorSettings())) : 0;
                    updateGlucose = newUserDetails.getGlucoseSettings() != null ? db.update("GlucoseSettings", getGlucoseSettingsCV(), "UserId=" + Constants.USER_ID, null) : 0;
                    updateTemperature = newUserDetails.getTemperatureSettings() != null ? db.update("TemperatureSettings", getTemperatureSettingsCV(), "UserId=" + Constants.USER_ID, null) : 0;

                    if (newUserDetails.getDeviceClassConfiguration() != null) {
                        deviceClassConfig = db.update("DeviceClassConfiguration", getDeviceClassConfigurationCV(), "UserId=" + Constants.USER_ID, null);
                        log.debug(TAG, "updateDeviceClassConfiguration:" + deviceClassConfig);

                        activity.manageDeviceClassConfigurationHistory((int) deviceClassConfig, Constants.USER_ID);
                        HMBaseViewBindingActivity.isRequireLoadDeviceClassCategory = true;
                    } else {
                        deviceClassConfig = 0;
                    }

                    updateWater = 0;
                    // Water settings are updated when the helper returns values for an existing
                    // row; otherwise they are inserted as a new row.
                    if (newUserDetails.getWaterSettings() != null) {
                        ContentValues cv = waterDataHelper.getWaterSettingsCV(newUserDetails.getWaterSettings());
                        if (cv != null) {
                            updateWater = db.update("WaterSettings", cv, "UserId=" + Constants.USER_ID, null);
                        } else {
                            ContentValues values = waterDataHelper.getWaterSettingsValues(newUserDetails.getWaterSettings());
                            updateWater = db.insert("WaterSettings", null, values);
                            log.debug("waterDataHelper.getWaterSettingsCV - content values is empty so new water setting added from sync");
                        }
                    }

                    updateDeviceDuration = 0;

                    // Each entry updates the row with the same duration, and only the count of the
                    // last update is kept.
                    if (newUserDetails.getDeviceClassDurationSetting() != null && newUserDetails.getDeviceClassDurationSetting().size() != 0) {
                        for (int i = 0; i < newUserDetails.getDeviceClassDurationSetting().size(); i++) {
                            updateDeviceDuration = db.update("DeviceClassDurationSettings", getDeviceSettingsCV(i), "UserId=? and Duration=?", new String[]{Constants.USER_ID + "", newUserDetails.getDeviceClassDurationSetting().get(i).getDuration()});
                        }
                    }

                    // Marks the converted user as last active. The statement after the branch
                    // clears the flag on all other users.
                    Cursor lstActiveCursor = db.rawQuery("Select * from User where UserId=" + Constants.USER_ID, null);
                    if (lstActiveCursor != null) {
                        if (lstActiveCursor.getCount() > 0) {
                            if (lstActiveCursor.moveToFirst()) {
                                ContentValues values = new ContentValues();
                                values.put("IsLastActive", true);

                                db.update("User", values, "UserId=" + Constants.USER_ID, null);
                            }
                        }
                    }
                    lstActiveCursor.close();

                } else {
                    updateUser = 0;
                    updateSettings = 0;
                    updateAsSettings = 0;
                    updateGlucose = 0;
                    deviceClassConfig = 0;
                    updateDeviceDuration = 0;
                    updateTemperature = 0;
                    updateWater = 0;
                }

                db.execSQL("Update User set IsLastActive=0 where UserId <>" + Constants.USER_ID);

                // From settings, the dashboard's cached user is reloaded so that it reflects the
                // converted account.
                if (isFromSetting) {
                    if (activity instanceof DashboardActivity)
                        ((DashboardActivity) activity).currentUserDetail = userDataHelper.getCurrentUserDetails(Constants.USER_ID);
                }

                DatabaseManager.getInstance().closeDatabase();

                insertSyncRecordHistory();
                insertUserSyncSettings();

                log.debug(TAG + " UpdateGuestUserTask updateUser:" + updateUser + ", updateSettings:" + updateSettings + ", updateAsSettings:" + updateAsSettings + ", updateGlucose:" + updateGlucose + ", updateDeviceDuration:" + updateDeviceDuration
                        + ", updateTemperature:" + updateTemperature + ", updateWater:" + updateWater + ", updateDeviceClassConfiguration:" + deviceClassConfig);


                // Synchronization starts only when every listed update touched at least one row;
                // device class configuration is not part of the test. Example: a reply without
                // water settings leaves updateWater at 0, so no sync runs and OTHER_ERROR is
                // returned.
                if (updateUser != 0 && updateSettings != 0 && updateAsSettings != 0 && updateGlucose != 0 && updateDeviceDuration != 0 && updateTemperature != 0 && updateWater != 0) {
                    publishProgress(getResources().getString(R.string.Onboarding_lbl_SyncData));

                    Synchronization synchronization = new Synchronization(activity);
                    int syncStatus = synchronization.startSynchronization();

                    if (syncStatus == Synchronization.INVALID_USER) {
                        log.debug(TAG + " UpdateGuestUserTask Synchronization : INVALID_USER");
                        App.debug(TAG, " UpdateGuestUserTask Synchronization : INVALID_USER");
                    } else if (syncStatus == Synchronization.DELETED_USER) {
                        log.debug(TAG + " UpdateGuestUserTask Synchronization : DELETED_USER");
                        App.debug(TAG, " UpdateGuestUserTask Synchronization : DELETED_USER");
                    } else if (syncStatus == Synchronization.USER_LOKED) {
                        log.debug(TAG + " UpdateGuestUserTask Synchronization : USER_LOKED");
                        App.debug(TAG, " UpdateGuestUserTask Synchronization : USER_LOKED");
                    } else if (syncStatus == Synchronization.SYNCHRONIZATION_SUCCESSFUL) {
                        log.debug(TAG + " UpdateGuestUserTask Synchronization : SYNCHRONIZATION_SUCCESSFUL");
                        App.debug(TAG, " UpdateGuestUserTask Synchronization : SYNCHRONIZATION_SUCCESSFUL");
                        publishProgress(getString(R.string.Onboarding_lbl_SyncComplete));
                    }
                    return syncStatus;
                }

            } catch (Exception e) {
                App.error(TAG, "UpdateGuestUserTask:doInBackground", e);
                log.error("UpdateGuestUserTask:doInBackground", e);
                return Synchronization.OTHER_ERROR;
            }

            return Synchronization.OTHER_ERROR;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (progressDialog.isShowing())
                AccountDetailsFragment.this.dismiss(TAG, progressDialog);

            // Only a successful synchronization leads on to the confirm-mail dialog.
            if (result == Synchronization.SYNCHRONIZATION_SUCCESSFUL) {
                temperatureDataHelper.setTemperatureUnit();
                showConfirmMailDialog();
            } else {
                showError(getResources().getString(R.string.Common_lbl_ServerRequestMsgFailed));
            }
        }
    }

    /**
     * Only starts NewUserRegistrationTask. The progress dialog shown here stays up, because that
     * task shows it only if it is not already showing.
     */
    private class UserOperationTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(HMBaseViewBindingActivity.getInstance());
            if (!progressDialog.isShowing()) {
                progressDialog.setMessage(getResources().getString(R.string.Common_lbl_DialogPleaseWait));
                progressDialog.setCancelable(false);
                AccountDetailsFragment.this.show(TAG, progressDialog);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                newUserRegistrationTask = new NewUserRegistrationTask();
                newUserRegistrationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                App.error(TAG, "UserOperationTask()", e);
                log.error("UserOperationTask() - ", e);
            }

            return null;
        }
    }


    /**
     * Asks the server whether this app's sync version is supported before any account is created.
     * On a match the progress dialog is left open for the next task. That task converts the
     * current user when Constants.IS_CLOUD is set; otherwise devices are disconnected and a new
     * user is registered.
     */
    private class CheckSyncVersion extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(HMBaseViewBindingActivity.getInstance());
            log.debug("Check Sync Version");
            App.debug("Check Sync Version");
            progressDialog.setMessage(getResources().getString(R.string.Common_lbl_DialogPleaseWait));
            progressDialog.setCancelable(false);
            AccountDetailsFragment.this.show(TAG, progressDialog);
        }

        @Override
        protected Integer doInBackground(Void... params) {

            try {
                CallRestAPIService callRestAPIService = new CallRestAPIService();
                String responseVersion = callRestAPIService.callWebService("https://sync.connect-obbetia.com/BHMCWebAPI/Synchronization/GetCheckSyncVersion?deviceSyncVersion=" + URLEncoder.encode(Constants.syncVersion, "UTF-8"), "GET", null, null, 10000, false);
                log.debug("Synchronization Version Response : " + responseVersion);
                App.debug("Synchronization Version Response : " + responseVersion);
                // A body with a Message key counts as OTHER_ERROR, as does any exception.
                if (!responseVersion.contains("\"Message\"")) {
                    if (Boolean.valueOf(responseVersion)) {
                        log.debug("Synchronization Version Match");
                        App.debug("Synchronization Version Match");
                        return Synchronization.SYNC_VERSION_MATCHED;
                    } else if (!Boolean.valueOf(responseVersion)) {
                        log.debug("Synchronization Version Not Match");
                        App.debug("Synchronization Version Not Match");
                        return Synchronization.SYNC_VERSION_NOT_MATCHED;
                    } else {
                        log.error("Getting Other Error");
                        App.error("Getting Other Error");
                        return Synchronization.OTHER_ERROR;
                    }

                } else {
                    log.error("Response contain message : Other Error");
                    App.error("Response contain message : Other Error");
                    return Synchronization.OTHER_ERROR;
                }
            } catch (Exception e) {
                App.error(TAG, "CheckSyncVersion", e);
                log.error("CheckSyncVersion - ", e);
                return Synchronization.OTHER_ERROR;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == Synchronization.SYNC_VERSION_NOT_MATCHED) {
                if (progressDialog != null && progressDialog.isShowing())
                    AccountDetailsFragment.this.dismiss(TAG, progressDialog);

                showError(getResources().getString(R.string.Warning_lbl_SynchronizationVersionNotMatched));

            } else if (result == Synchronization.SYNC_VERSION_MATCHED) {
                if (Constants.IS_CLOUD) {
                    updateGuestUserTask = new UpdateGuestUserTask();
                    updateGuestUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    disconnectAllDevices();
                    userOperationTask = new UserOperationTask();
                    userOperationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else if (result == Synchronization.OTHER_ERROR) {
                if (progressDialog != null && progressDialog.isShowing())
                    AccountDetailsFragment.this.dismiss(TAG, progressDialog);


                showError(getResources().getString(R.string.Global_lbl_ServerRequestFailed));
            }
        }
    }

    /**
     * Stores the first launch time in this user's move-data preferences only once. A stored 0
     * means not yet set, and later calls leave the value unchanged.
     */
    private void manageHmProMoveDataDate() {
        HMSharedPreferences moveDataSharedPref = new HMSharedPreferences(activity, Constants.getMoveDataSharedPrefKey(Constants.USER_ID));
        SharedPreferences.Editor moveDataEditor = moveDataSharedPref.edit();
        if (moveDataSharedPref.getLong("LatestLaunchDate", 0) == 0) {
            moveDataEditor.putLong("LatestLaunchDate", System.currentTimeMillis()).apply();
        }
    }

    /**
     * Asks for confirmation first. OK passes any earlier delete task to destroyAsync before
     * starting a fresh one.
     */
    private void proceedAccountDeletion() {
        App.showDialogNotification(true, activity, getString(R.string.Confirm_Delete_Title),
                getString(R.string.Confirm_Delete_Desc),
                getString(R.string.Common_btn_Ok), false,
                null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        destroyAsync(accountDeleteTask);
                        accountDeleteTask = new AccountDeleteTask();
                        accountDeleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }, getString(R.string.Common_btn_No),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        AccountDetailsFragment.this.dismiss(TAG, dialog);
                    }
                }, false);
    }

    private AccountDeleteTask accountDeleteTask;

    /**
     * Requests account deletion. It validates the access token through Synchronization, submits
     * the request with the device's android_id and platform, and reads IsSendMail from the JSON
     * reply. The result starts as ErrorSendMail, so any path that does not set it reports failure.
     */
    private class AccountDeleteTask extends AsyncTask<Void, Void, Enumeration.DeleteAccountResponse> {

        String responseData = "";
        Enumeration.DeleteAccountResponse deleteAccountResponse = Enumeration.DeleteAccountResponse.ErrorSendMail;
        boolean isUserValid = false;

        @Override
        protected void onPreExecute() {
            log.debug("AccountDeleteTask Initiated");
            App.debug("AccountDeleteTask Initiated");
            try {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                }
                progressDialog.setMessage(getResources().getString(R.string.Common_lbl_DialogPleaseWait));
                progressDialog.setCancelable(false);
                if (!progressDialog.isShowing())
                    AccountDetailsFragment.this.show(TAG, progressDialog);
            } catch (Exception e) {
                log.error(TAG + " : AccountDeleteTask - onPreExecute() - " + e);
                App.error(TAG + " : AccountDeleteTask - onPreExecute() - " + e);
            }
        }

        @Override
        protected Enumeration.DeleteAccountResponse doInBackground(Void... voids) {

            Utilities utilities = new Utilities();
            CallRestAPIService callRestAPIService = new CallRestAPIService();

            try {
                // Only onUserValid sends the request; every other outcome shows the generic server
                // failure message.
                synchronization.checkUserAccessToken(new AccessTokenInterface() {
                    @Override
                    public void onUserValid(AccessToken user) {
                        try {
                            currentAccessToken = user.getAccessToken();
                            isUserValid = true;

                            //android_id
                            String deviceID = android.provider.Settings.Secure.getString(
                                    activity.getContentResolver(),
                                    "android_id");
                            Map<Object, Object> deleteAccountParams = new HashMap<>();
                            deleteAccountParams.put("UserIpAddress", deviceID);
                            deleteAccountParams.put("PlatForm", "Android");
                            responseData = callRestAPIService.callWebService("https://sync.connect-obbetia.com/BHMCWebAPI/user/delete/submitRequest",
                                    deleteAccountParams, currentAccessToken, 0, false);

                            utilities.writeDetailLogs(activity, "Detailed Logs : " + TAG + " : HM pro sync request's Response:", responseData, 1);
                            JSONObject mainObject = new JSONObject(responseData);
                            // IsSendMail is compared with the value of the IsSendMail enum
                            // constant. A missing key or any other value gives ErrorSendMail.
                            if (mainObject.has("IsSendMail")) {
                                if (mainObject.getBoolean("IsSendMail") == Enumeration.DeleteAccountResponse.IsSendMail.getValue()) {
                                    utilities.writeDetailLogs(activity, "Detailed Logs : Synchronization : ", "HM pro sync request Successful", 1);
                                    deleteAccountResponse = Enumeration.DeleteAccountResponse.IsSendMail;
                                } else {
                                    deleteAccountResponse = Enumeration.DeleteAccountResponse.ErrorSendMail;
                                }
                            } else {
                                deleteAccountResponse = Enumeration.DeleteAccountResponse.ErrorSendMail;
                            }

                        } catch (Exception e) {
                            log.error(TAG + " DeleteAccountResponse " + Log.getStackTraceString(e));
                            App.error(TAG, "DeleteAccountResponse " + e.getMessage());
                            deleteAccountResponse = Enumeration.DeleteAccountResponse.SYNCHRONIZATION_UNSUCCESSFUL;
                        }
                    }

                    @Override
                    public void onUserInvalid() {
                        showError(getResources().getString(R.string.Common_lbl_ServerRequestMsgFailed));
                    }

                    @Override
                    public void onUserDeleted() {
                        showError(getResources().getString(R.string.Common_lbl_ServerRequestMsgFailed));
                    }

                    @Override
                    public void onUserLocked() {
                        showError(getResources().getString(R.string.Common_lbl_ServerRequestMsgFailed));
                    }

                    @Override
                    public void onUnknownError(AccessToken user) {
                        showError(getResources().getString(R.string.Common_lbl_ServerRequestMsgFailed));
                    }

                    @Override
                    public void onUnknownError(int i) {
                        showError(getResources().getString(R.string.Common_lbl_ServerRequestMsgFailed));
                    }
                }, TAG);

            } catch (Exception err) {
                log.error(TAG + " DeleteAccountResponse " + Log.getStackTraceString(err));
                App.error(TAG, "DeleteAccountResponse " + err.getMessage());
                deleteAccountResponse = Enumeration.DeleteAccountResponse.SYNCHRONIZATION_UNSUCCESSFUL;
            } finally {
                // The API session is closed only if a valid token was obtained. A logout error is
                // logged and does not change the result.
                if (isUserValid) {
                    try {
                        synchronization.doLogoutFromApi(currentAccessToken);
                    } catch (Exception err) {
                        App.error(TAG, "DeleteAccountResponse Expired Access Token error:" + Log.getStackTraceString(err));
                        log.error(TAG + " DeleteAccountResponse Expired Access Token error:" + err.getMessage());
                    }
                }
            }

            return deleteAccountResponse;
        }

        /**
         * IsSendMail shows the deletion confirmation-mail message; every other result shows the
         * server failure message.
         */
        @Override
        protected void onPostExecute(Enumeration.DeleteAccountResponse deleteAccountResponse) {
            if (progressDialog.isShowing())
                AccountDetailsFragment.this.dismiss(TAG, progressDialog);

            if (deleteAccountResponse == Enumeration.DeleteAccountResponse.IsSendMail) {
                showError(getResources().getString(R.string.Delete_Email_Confirmation));
            } else {
                showError(getResources().getString(R.string.Common_lbl_ServerRequestMsgFailed));
            }

        }
    }

    /**
     * Gson fills these fields by name from the change-password reply, and a non-null Message
     * signals an error.
     */
    private class UpdatePasswordResponse {
        String EncryptedPassword;
        String Message;
        int changePasswordStatus;
    }


    /**
     * Implemented by whoever uses the callback factory. It is called when the user confirms the
     * mail dialog after a conversion started from settings.
     */
    public interface GuestToCloudUpdate {
        void onUpdatedSuccessfully();
    }
}
