/*
 * Runs the first onboarding screen, whose two footer buttons lead to fragments supplied by
 * getInstance, and clears an existing user and its paired Bluetooth devices when needed. Neither
 * button does anything until a one-time permission popup has been acknowledged; that choice is
 * stored in HMSharedPreferences, and the click that opened the popup is then replayed. The start
 * button either resumes a stored guest through UpdateUserTask, or deletes the stored user and
 * opens the GDPR screen, whose result for request 1041 pushes the right-hand fragment. The login
 * button either pushes the left-hand fragment or first removes devices and deletes the user. State
 * is shared through static Constants fields, the ConnectionPreferences and isDeviceAS95 preference
 * files, and the fields that isGuestUserExists and setDetails fill from the User table.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.solviria.sdk.oem.Watch_SDK;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.Settings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.global.PinDialog;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.DataPrivacyGDPRScreenActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.CircleImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMURLSpanNoUnderline;
import com.dalnenor.bleapi.AS87Service;
import com.dalnenor.bleapi.AS97Service;
import com.dalnenor.bleapi.AS98ScannerService;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Start screen fragment class.
 */
public class StartScreenFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    /**
     * Kept as a field so that hideDialogAppPermissionAuthorisation, called from the OK button and
     * from onDestroyView, can dismiss the same dialog. It is null until the popup has been built
     * once.
     */
    private AlertDialog dialogAppPermissionAuthorisation;

    /**
     * Host activity, cast in initVariables, so this fragment must be attached to a UserActivity.
     * Navigation (pushFrg), the add-account flag and startActivityForResult all go through it.
     */
    private UserActivity activityUser;
    public static final String TAG = StartScreenFragment.class.getSimpleName();
    /**
     * Used only in the catch block of checkLoginUser; every other message goes through App.
     */
    private final Logger log = LoggerFactory.getLogger(AccountSelectionFragment.class);

    private HMTextView tvHeaderTitle;
    private HMTextView tvFooterTitle;
    private HMTextView tvCancel;
    private HMButton btnLogin;
    /**
     * btnClickedToShowPermission records which footer button was pressed last, so
     * checkLastClickedButton can press it again after the permission popup closes. It is set to
     * null by tv_cancel and by any unknown view.
     */
    private HMButton btnStart, btnClickedToShowPermission;
    /**
     * The values -1 and 0 both mean that setPostInitViews keeps the image from the layout.
     */
    private int imgResourceId;
    /**
     * A null or empty value for this field or the three label fields below leaves the layout's own
     * text in place.
     */
    private String msgHeaderValue;
    private String msgFooterValue;
    private String lblButtonLeftSide;
    private String lblButtonRightSide;
    /**
     * Filled from the IsGDPRAccepted column by setDetails and read by
     * UpdateUserTask.onPostExecute. It stays 0 when no User row is found, which sends the user to
     * the privacy screen.
     */
    private int isGDPRAccepted = 0;
    /**
     * Handed to UserActivity.deleteUser by both deletion tasks.
     */
    private SharedPreferences synchronizationPreferences;
    private UserDataHelper userDataHelper = null;

    /**
     * Target of the left (login) button. It is also where DeletionTask goes for type 3.
     */
    HMBaseViewBindingFragment frgForLeftFooterButton;
    /**
     * Target of the right (start) button. It is pushed when the privacy screen returns result code
     * 1.
     */
    HMBaseViewBindingFragment frgForRightFooterButton;

    /**
     * Stays null when BleApi.getInstance throws in initViews, which is why disconnectAllDevices
     * checks it before use.
     */
    private BleApi mBleApi;

    /**
     * Call this method and set fragment as left and right footer button instead of replace method.
     */
    public static StartScreenFragment getInstance(HMBaseViewBindingFragment leftFragment, HMBaseViewBindingFragment rightFragmet) {
        // Passes null labels and -1 as the image, so setPostInitViews leaves every header, footer,
        // image and button text as the layout defines it.
        StartScreenFragment startScreenFragment = getInstance(null, null, -1, null, null, leftFragment, rightFragmet);
        return startScreenFragment;
    }

    /**
     * Creates the fragment with header, footer, image and button labels and the footer button targets.
     */
    public static StartScreenFragment getInstance(String lblTitle, String lblMessage, int imgResourceId, String lblButtonLeftSide, String lblButtonRightSide, HMBaseViewBindingFragment frgForLeftFooterButton, HMBaseViewBindingFragment frgForRightFooterButton) {
        // The values go into plain fields, not into an arguments Bundle. setPostInitViews and the
        // click handlers read them later.
        StartScreenFragment startScreenFragment = new StartScreenFragment();
        startScreenFragment.msgFooterValue = lblMessage;
        startScreenFragment.msgHeaderValue = lblTitle;
        startScreenFragment.lblButtonLeftSide = lblButtonLeftSide;
        startScreenFragment.lblButtonRightSide = lblButtonRightSide;
        startScreenFragment.imgResourceId = imgResourceId;
        startScreenFragment.frgForLeftFooterButton = frgForLeftFooterButton;
        startScreenFragment.frgForRightFooterButton = frgForRightFooterButton;
        return startScreenFragment;
    }

    private CircleImageView civProfilePicStartScreen;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.frg_startscreen, container, false);
        return fragmentView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initVariables() {
        // Both sharedPreferencesForAlarm and sharedPreferences must be set here, before any
        // removal or clearPreferences method runs, because those methods write to them.
        activityUser = (UserActivity) getActivity();
        userDataHelper = new UserDataHelper();
        // The isDeviceAS95 file holds the isAS95Alarm, isAS97Alarm, isAS87Alarm and isAS98Alarm
        // flags, which the remove*Device methods toggle around their database updates.
        sharedPreferencesForAlarm = UserActivity.getInstance().getSharedPreferences(
                "isDeviceAS95", Context.MODE_PRIVATE);
        // The ConnectionPreferences file holds the MAC addresses and the added or connected flags
        // that disconnectAllDevices, showAlertForRemoval and the clearPreferences methods reset.
        sharedPreferences = UserActivity.getInstance().getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        mSettingsDataHelper = new SettingsDataHelper(UserActivity.getInstance());
        synchronizationPreferences = getActivity().getSharedPreferences("Synchronization", Context.MODE_PRIVATE);
        // Stores whether the app-permission popup has been acknowledged, which gates both footer
        // buttons in onClick.
        sharedPref = new HMSharedPreferences(getActivity());
    }

    @Override
    public void initViews(final View view) {
        tvHeaderTitle = (HMTextView) findViewById(R.id.tvHeaderTitle);
        civProfilePicStartScreen = (CircleImageView) findViewById(R.id.civProfilePicStartScreen);
        tvFooterTitle = (HMTextView) findViewById(R.id.tvFooterTitle);
        tvCancel = (HMTextView) findViewById(R.id.tv_cancel);
        btnLogin = (HMButton) findViewById(R.id.btnLogin);
        btnStart = (HMButton) findViewById(R.id.btnStart);
        // BleApi.getInstance can fail with either exception type. Both are only logged, so the
        // screen still works without a BleApi instance.
        try {
            mBleApi = BleApi.getInstance(getActivity().getApplicationContext());
        } catch (BleNotEnableException e) {
            App.error(TAG, e);
        } catch (BleNotSupportedException e1) {
            App.error(TAG, e1);
        }

    }

    @Override
    public void postInitViews() {
        // Labels and the image are applied before the toolbar is hidden and before the cancel
        // link's visibility is set.
        setPostInitViews();
        activityUser.hideToolbar();
        // The cancel link is shown only while a further account is being added; otherwise the user
        // cannot back out of this screen from here.
        tvCancel.setVisibility(activityUser.isAddNewAccount ? View.VISIBLE : View.GONE);
    }

    @Override
    public void addListeners() {
        btnLogin.setOnClickListener(this);
        btnStart.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Stops the dashboard's timer and clears its syncStarted flag each time this screen loads
        // data. The flag is reset only while the fragment is attached to an activity.
        DashboardActivity.stopTimer();
        if(getActivity() != null) {
            DashboardActivity.syncStarted = false;
        }
    }

    /**
     * Show information popup on first launch.
     */
    private void showAppPermissionAuthorisation() {
        // Builds the popup from a custom layout rather than using the builder's own title and
        // message.
        AlertDialog.Builder builder = new AlertDialog.Builder(activityUser);

        LayoutInflater inflater = activityUser.getLayoutInflater();

        View view = inflater.inflate(R.layout.app_permission_authorisation, null);

        HMTextView tvAppPermissionAuthorisationTitle = (HMTextView) view.findViewById(R.id.tvAppPermissionAuthorisationTitle);
        tvAppPermissionAuthorisationTitle.setTypeface(tvAppPermissionAuthorisationTitle.getTypeface(), Typeface.BOLD);

        HMTextView tvAppPermissionAuthorisationBody = (HMTextView) view.findViewById(R.id.tvAppPermissionAuthorisationLink);
        // Swaps the =link placeholder in the text resource for the URL resource wrapped in single
        // quotes, so an anchor written as href=link becomes href='<url>' before Html.fromHtml
        // parses it.
        String lblMessage = getResources().getString(R.string.PopUp_Permissions_Text2).replace("=link", "='" + getResources().getString(R.string.PopUp_Permissions_Url) + "'");
        tvAppPermissionAuthorisationBody.setText(Html.fromHtml(lblMessage));
        // LinkMovementMethod makes the parsed anchor clickable; without it the link is shown but
        // does nothing when tapped.
        tvAppPermissionAuthorisationBody.setMovementMethod(LinkMovementMethod.getInstance());
        HMURLSpanNoUnderline.removeUnderline(tvAppPermissionAuthorisationBody);

        View btnAppPermissionAuthorisationOk = view.findViewById(R.id.btnAppPermissionAuthorisationOk);

        btnAppPermissionAuthorisationOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order matters here. The shown flag is saved before the click is replayed, so
                // the replayed onClick finds it true and goes on instead of opening the popup
                // again.
                hideDialogAppPermissionAuthorisation();
                sharedPref.setAppPermissionAuthorisationPopupShown(true);
                checkLastClickedButton();
            }
        });

        builder.setView(view);
        // Creating or showing the dialog can fail, for example when the activity is finishing. The
        // error is logged and the popup is simply not shown.
        try {
            dialogAppPermissionAuthorisation = builder.create();
            show(TAG, dialogAppPermissionAuthorisation);
        } catch (Exception e) {
            App.error(TAG, "showAppPermissionAuthorisation- error:", e);
        }
    }

    /**
     * These three fields are filled from the first User row by isGuestUserExists, and the
     * start-button branch of onClick reads them right after that call.
     */
    int isGuestUser = 0;
    int isSafeLogin = 0;
    String safeLoginPIN = null;

    /**
     * After user presses okay on popup, perform again actions which triggered the popup.
     */
    private void checkLastClickedButton() {
        // Makes sure the log folder exists before the first real action runs, because that action
        // is only reached through this popup.
        activityUser.checkAndCreateLogFolder();
        // The field is null after tv_cancel or an unknown view was clicked last, and then nothing
        // is replayed.
        if (btnClickedToShowPermission != null)
            btnClickedToShowPermission.performClick();
    }

    private HMSharedPreferences sharedPref;

    /**
     * Dismiss information popup.
     */
    private void hideDialogAppPermissionAuthorisation() {
        try {
            // This method also runs from onDestroyView, where the popup may never have been
            // created. Any error is logged and does not stop the teardown.
            dismiss(TAG, dialogAppPermissionAuthorisation);
        } catch (Exception e) {
            App.error(TAG, "hideDialogAppPermissionAuthorisation- error:", e);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnStart:
                // Every handled button first sets this global dialog flag to false.
                Constants.isShowHMProDialog = false;
                btnClickedToShowPermission = btnStart;
                // Until the popup has been acknowledged once, this button only opens it; the OK
                // button then replays this click.
                if (sharedPref.isAppPermissionAuthorisationPopupShown()) {
                    // Sets requireToLoadData on the right-hand fragment before any route that may
                    // lead to it.
                    frgForRightFooterButton.requireToLoadData = true;
                    if (activityUser.isAddNewAccount) {
                        Constants.IS_GUEST = false;
                    }

                    // isGuestUserExists runs first and fills Constants.USER_ID and the guest,
                    // safe-login and PIN fields from the first User row. It returns true for any
                    // stored user, guest or not. While an account is being added the result is
                    // ignored and the privacy screen opens.
                    if (isGuestUserExists() && !activityUser.isAddNewAccount) {
                        Constants.IS_GUEST = true;
                        // A stored guest leads to loginAsGuest, which asks whether to keep that
                        // guest or replace it.
                        if (isGuestUser == 1) {
                            loginAsGuest(isGuestUser, isSafeLogin, safeLoginPIN);
                        } else if (isGuestUser == 1 && isSafeLogin == 1 && safeLoginPIN != null && safeLoginPIN.length() > 0) {
                            showCodeLockAlertDialog(false, 1);
                        } else {
                            // A stored user that is not a guest is removed with type 2, so
                            // DeletionTask opens the privacy screen once the deletion is done.
                            showAlertForRemoval(2, false);
                        }
                    } else {
                        // Reached when the User table is empty or a further account is being
                        // added. The GDPR result then decides in onActivityResult whether the
                        // right-hand fragment is pushed.
                        openDataPrivacyScreen();
                    }
                } else {
                    showAppPermissionAuthorisation();
                }
                break;

            case R.id.btnLogin:
                Constants.isShowHMProDialog = false;
                btnClickedToShowPermission = btnLogin;
                if (sharedPref.isAppPermissionAuthorisationPopupShown()) {
                    // The login path always clears IS_GUEST, unlike the start path, which sets it
                    // only for a stored guest.
                    frgForLeftFooterButton.requireToLoadData = true;
                    Constants.IS_GUEST = false;
                    // When adding a further account the existing user is kept, so the left-hand
                    // fragment is pushed without checking the User table.
                    if (!activityUser.isAddNewAccount) {
                        checkLoginUser();
                    } else {
                        activityUser.pushFrg(activityUser, frgForLeftFooterButton, true);
                    }
                } else {
                    showAppPermissionAuthorisation();
                }
                break;

            case R.id.tv_cancel:
                Constants.isShowHMProDialog = false;
                btnClickedToShowPermission = null;
                // Asks for the timer to be started again before going back, since loadData stopped
                // it when this screen opened.
                Constants.needToStartTimer = true;
                activityUser.onBackPressed();
                break;

            default:
                btnClickedToShowPermission = null;
                break;
        }
    }

    /**
     * Sets header, footer, images and button values.
     */
    private void setPostInitViews() {
        // Empty and null values fall through, so the texts defined in the layout stay.
        if (!TextUtils.isEmpty(msgHeaderValue))
            tvHeaderTitle.setText(msgHeaderValue);
        if (!TextUtils.isEmpty(msgFooterValue))
            tvFooterTitle.setText(msgFooterValue);
        // Both 0 and -1 mean no image was supplied; the one-argument getInstance passes -1.
        if (imgResourceId != -1 && imgResourceId != 0)
            civProfilePicStartScreen.setImageDrawable(getResources()
                    .getDrawable(imgResourceId));
        if (!TextUtils.isEmpty(lblButtonLeftSide)) {
            btnLogin.setText(lblButtonLeftSide);
        }
        if (!TextUtils.isEmpty(lblButtonRightSide))
        {
            btnStart.setText(lblButtonRightSide);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1041 is the one used by openDataPrivacyScreen. Only result code 1 pushes
        // the right-hand fragment; any other result leaves the user on this screen.
        if (requestCode == 1041 && resultCode == 1) {
            activityUser.pushFrg(activityUser, frgForRightFooterButton, true);
        }
    }

    /**
     * Returns true whenever the User table has at least one row, whether or not that row is a
     * guest. The first row's UserId, IsGuestUser, SafeLogin and SafeLoginPIN are copied into
     * Constants.USER_ID and the three fields. An empty table or any exception gives false. The
     * database is closed in finally on every path.
     */
    public boolean isGuestUserExists() {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor cursor = sqLiteDatabase.query("User", null, null, null, null, null, null);
            App.info(TAG, "IsGuestUser :" + cursor.getCount());
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    if (!cursor.isAfterLast()) {
                        // Later queries such as setDetails, updateUser and the PIN check build
                        // their WHERE clauses from this static value, so it must be set before
                        // they run.
                        Constants.USER_ID = cursor.getInt(cursor.getColumnIndex("UserId"));
                        isGuestUser = cursor.getInt(cursor.getColumnIndex("IsGuestUser"));
                        isSafeLogin = cursor.getInt(cursor.getColumnIndex("SafeLogin"));
                        safeLoginPIN = cursor.getString(cursor.getColumnIndex("SafeLoginPIN"));
                    }
                }

                // The cursor is closed before the early return; the finally block then closes the
                // database.
                if (cursor.getCount() > 0) {
                    if (cursor != null)
                        cursor.close();
                    return true;
                }
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            App.error(TAG, "checkGuestUser", e);
            return false;
        } finally {
            // The database is closed only while it is still open, which keeps closeDatabase from
            // running on a handle that is already closed.
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
        return false;
    }

    /**
     * Check if a user already exists on this device.
     */
    private void checkLoginUser() {
        // With no User row the left-hand fragment is pushed at once. A non-guest row is removed
        // with type 3 and isLogin false, which ends in DeletionTask pushing the left-hand
        // fragment. A guest row first opens a Yes/No dialog. The dialog's callbacks run after the
        // finally block has closed the database, so they use only the values captured below.
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor cursor = sqLiteDatabase.query("User", null, null, null, null, null, null);
            App.info(TAG, "" + cursor.getCount());
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                Constants.USER_ID = cursor.getInt(cursor.getColumnIndex("UserId"));
                // These locals shadow the fields of the same name and are captured by the dialog
                // listener, so the listener sees this row's values.
                final int isSafeLogin = cursor.getInt(cursor.getColumnIndex("SafeLogin"));
                final String safeLoginPIN = cursor.getString(cursor.getColumnIndex("SafeLoginPIN"));
                final int isGuestUser = cursor.getInt(cursor.getColumnIndex("IsGuestUser"));

                boolean isGuestUserExists = false;
                if (cursor.getInt(cursor.getColumnIndex("IsGuestUser")) == 1) {
                    isGuestUserExists = true;

                    AlertDialog.Builder builder = new AlertDialog.Builder(activityUser);
                    builder.setTitle(R.string.Alert_Header);
                    builder.setMessage(R.string.Onboarding_lbl_GuestUserAlreadyExists).setNegativeButton(R.string.Common_btn_No,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dismiss(TAG, dialog);
                                }
                            });
                    // A final copy is needed for the anonymous listener; in this branch its value
                    // is always true.
                    final boolean finalIsGuestUserExists = isGuestUserExists;
                    builder.setCancelable(false).setPositiveButton(R.string.Common_btn_Yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // When the guest row is PIN-protected, a correct PIN with pinType 3
                            // and existing true leads to showAlertForRemoval(3, false), which ends
                            // at the left-hand fragment. Without a PIN, showAlertForRemoval(3,
                            // true) runs, and DeleteExistingUserTask then pushes LoginFragment.
                            if (isGuestUser == 1 && isSafeLogin == 1 && safeLoginPIN != null && safeLoginPIN.length() > 0)
                                showCodeLockAlertDialog(finalIsGuestUserExists, 3);
                            else
                                showAlertForRemoval(3, finalIsGuestUserExists);
                        }
                    });
                    final AlertDialog alert11 = builder.create();
                    show(TAG, alert11);
                } else {
                    showAlertForRemoval(3, false);
                }
            } else {
                // An empty User table means there is nothing to remove, so the login fragment is
                // shown straight away.
                activityUser.pushFrg(activityUser, frgForLeftFooterButton, true);
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            App.error(TAG, "checkLoginUser", e);
            log.error("checkLoginUser", e);
        } finally {
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
    }

    private UpdateUserTask updateUserTask;

    /**
     * The No button keeps the stored guest: after a correct PIN, or at once when there is no PIN,
     * UpdateUserTask loads that guest and logs in. The Yes button replaces the guest through
     * showAlertForRemoval(2, false), behind the PIN dialog when one is set. Both paths that delete
     * end at the privacy screen.
     */
    private void loginAsGuest(final int guestAvailable, final int isSafeLogin, final String safeLoginPin) {
        AlertDialog.Builder builder = new AlertDialog.Builder(UserActivity.getInstance());
        builder.setTitle(R.string.Common_lbl_AlertHeader);
        builder.setMessage(R.string.Onboarding_lbl_GuestUserAlreadyExists).setNegativeButton(R.string.Common_btn_No,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // A PIN counts as set only when SafeLogin is 1 and the stored PIN is
                        // non-null and non-empty. If SafeLogin is 1 but the PIN is empty, the
                        // dialog is skipped.
                        if (guestAvailable == 1 && isSafeLogin == 1 && safeLoginPin != null && safeLoginPin.length() > 0)
                            showCodeLockAlertDialog(true, 1);
                        else {
                            updateUserTask = new UpdateUserTask();
                            updateUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                });
        builder.setCancelable(false).setPositiveButton(R.string.Common_btn_Yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The dialog is closed before the next dialog or the removal alerts appear.
                dialog.cancel();
                if (guestAvailable == 1 && isSafeLogin == 1 && safeLoginPin != null && safeLoginPin.length() > 0)
                    showCodeLockAlertDialog(false, 1);
                else
                {
                    showAlertForRemoval(2, false);
                }
            }
        });
        final AlertDialog alert11 = builder.create();
        show(TAG, alert11);

    }

    /**
     * Shows pin lock dialog and on entering valid pin allows user to navigate.
     */
    private void showCodeLockAlertDialog(final boolean existing, final int pinType)
    {
        // On OK the stored SafeLoginPIN for Constants.USER_ID is read again from the database, and
        // the cached field is not used. A correct PIN routes by pinType and existing: 1/true
        // starts UpdateUserTask, 1/false removes with type 2, 2/true removes with type 1, 3/true
        // removes with type 3, and 3/false pushes LoginFragment. The pair 2/false does nothing.
        PinDialog pinDialog = new PinDialog(UserActivity.getInstance(), new PinDialog.PinDialogListener()
        {
            @Override
            public void onOk(Dialog dialog, String pin) {
                SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
                try
                {
                    // Constants.USER_ID is joined into the SQL text, so it must already hold the
                    // user chosen by isGuestUserExists or checkLoginUser.
                    Cursor cursor = sqLiteDatabase.rawQuery("Select SafeLoginPIN from User where UserId="+Constants.USER_ID, null);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        String safeLoginPIN = cursor.getString(cursor.getColumnIndex("SafeLoginPIN"));

                        // When no PIN is stored, nothing happens and the dialog stays open.
                        if (safeLoginPIN != null && safeLoginPIN.length() > 0)
                        {
                            // The PIN is compared exactly with String.equals, so no trimming or
                            // case folding takes place.
                            if (safeLoginPIN.equals(pin))
                            {
                                // The PIN dialog is closed before the next dialog or fragment
                                // appears.
                                dismiss(TAG, dialog);
                                if (pinType == 1) {
                                    if (existing == true) {
                                        updateUserTask = new UpdateUserTask();
                                        updateUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                    else {
                                        showAlertForRemoval(2, false);
                                    }
                                } else if (pinType == 2) {
                                    if (existing == true)
                                    {
                                        showAlertForRemoval(1, false);
                                    }
                                } else if (pinType == 3) {
                                    if (existing == true)
                                    {
                                        showAlertForRemoval(3, false);
                                    }
                                    else
                                    {
                                        activityUser.pushFrg(activityUser, LoginFragment.getInstance(), true);
                                    }
                                }
                            }
                            else
                            {
                                // A wrong PIN shows a toast and leaves the dialog open for another
                                // try.
                                Toast.makeText(UserActivity.getInstance(), getString(R.string.Onboarding_lbl_InvalidPIN), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    if (cursor != null)
                        cursor.close();
                } catch (Exception e) {
                    App.error(TAG, "showCodeLockAlertDialog", e);
                } finally {
                    if (sqLiteDatabase != null && sqLiteDatabase.isOpen())
                        DatabaseManager.getInstance().closeDatabase();
                }
            }

            @Override
            public void onCancel(Dialog dialog) {
                // Cancelling only closes the dialog; the user stays on this screen with nothing
                // removed.
                dismiss(TAG, dialog);
            }
        },true, true);
        show(TAG, pinDialog);

    }

    /**
     * Disconnects all the added bluetooth devices.
     */
    private void disconnectAllDevices() {
        // Runs on UpdateUserTask's background thread. For each BF device whose Udid is set, it
        // disconnects the device and resets its MAC and added flags in ConnectionPreferences. The
        // configuration objects in Constants stay in place, unlike in showAlertForRemoval. The
        // watch devices are then disconnected and their preferences cleared whenever a MAC address
        // is stored.
        App.debug("disconnectAllDevices", "disconnectAllDevices LoggedInFragment");

        if (Constants.BF600DeviceConfiguration != null && Constants.BF600DeviceConfiguration.getUdid() != null
                && !Constants.BF600DeviceConfiguration.getUdid().equalsIgnoreCase("")) {
            disconnectBF600();
            // Each commit is a separate synchronous write, so both keys are on disk before the
            // next device is handled.
            sharedPreferences.edit().putString("BF600MACAddress", null).commit();
            sharedPreferences.edit().putBoolean("isBF600DisconnectedButAdded", false).commit();

        }

        if (Constants.BF105DeviceConfiguration != null && Constants.BF105DeviceConfiguration.getUdid() != null
                && !Constants.BF105DeviceConfiguration.getUdid().equalsIgnoreCase("")) {
            disconnectBF105();
            sharedPreferences.edit().putString("BF105MACAddress", null).commit();
            sharedPreferences.edit().putBoolean("isBF105DisconnectedButAdded", false).commit();


        }

        if (Constants.BF850DeviceConfiguration != null && Constants.BF850DeviceConfiguration.getUdid() != null
                && !Constants.BF850DeviceConfiguration.getUdid().equalsIgnoreCase("")) {
            disconnectBF850();
            sharedPreferences.edit().putString("BF850MACAddress", null).commit();
            sharedPreferences.edit().putBoolean("isBF850DisconnectedButAdded", false).commit();

        }

        if (Constants.SRBF1DeviceConfiguration != null && Constants.SRBF1DeviceConfiguration.getUdid() != null
                && !Constants.SRBF1DeviceConfiguration.getUdid().equalsIgnoreCase("")) {
            disconnectSRBF1();
            sharedPreferences.edit().putString("SRBF1MACAddress", null).commit();
            sharedPreferences.edit().putBoolean("isSRBF1DisconnectedButAdded", false).commit();
        }

        if (Constants.BF950DeviceConfiguration != null && Constants.BF950DeviceConfiguration.getUdid() != null
                && !Constants.BF950DeviceConfiguration.getUdid().equalsIgnoreCase("")) {
            disconnectBF950();
            sharedPreferences.edit().putString("BF950MACAddress", null).commit();
            sharedPreferences.edit().putBoolean("isBF950DisconnectedButAdded", false).commit();

        }

        // Only possible when BleApi was created in initViews.
        if (mBleApi != null) {
            mBleApi.disconnectDevice();
        }

        // The watch types are chosen by a stored MAC address, not by a live connection, so a
        // paired watch that is not connected is still told to disconnect.
        if (Constants.currentUserAsDeviceSettingsForAS95 != null && Constants.currentUserAsDeviceSettingsForAS95.getMACAddress() != null
                && !Constants.currentUserAsDeviceSettingsForAS95.getMACAddress().equalsIgnoreCase("")) {
            App.debug("DisconnectAS95", "DisconnectAS95");
            disconnetDeviceAS95();
            clearPreferencesAS95();
        }

        if (Constants.currentUserAsDeviceSettingsForAS98 != null && Constants.currentUserAsDeviceSettingsForAS98.getMACAddress() != null
                && !Constants.currentUserAsDeviceSettingsForAS98.getMACAddress().equalsIgnoreCase("")) {
            App.debug("DisconnectAS98", "DisconnectAS98");
            disconnetDeviceAS98();
            clearPreferencesAS98();
        }

        if (Constants.currentUserAsDeviceSettingsForAS87 != null && Constants.currentUserAsDeviceSettingsForAS87.getMACAddress() != null
                && !Constants.currentUserAsDeviceSettingsForAS87.getMACAddress().equalsIgnoreCase("")) {
            App.debug("DisconnectAS87", "DisconnectAS87");
            disconnetDeviceAS87();
            clearPreferencesAS87();
        }

        if (Constants.currentUserAsDeviceSettingsForAS97 != null && Constants.currentUserAsDeviceSettingsForAS97.getMACAddress() != null
                && !Constants.currentUserAsDeviceSettingsForAS97.getMACAddress().equalsIgnoreCase("")) {
            App.debug("DisconnectAS97", "DisconnectAS97");
            disconnetDeviceAS97();
            clearPreferencesAS97();
        }
    }

    /**
     * Set all user profile and setting details.
     */
    private void setDetails() {
        // Loads the User, Settings, GlucoseSettings and ASSettings rows for Constants.USER_ID into
        // static Constants fields. When a table has no row, its block is skipped and the earlier
        // Constants values stay. Any exception is logged and stops the loading, so the remaining
        // tables are not read. isGDPRAccepted, which decides where UpdateUserTask goes next, is
        // set here.
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor cursorUser = sqLiteDatabase.rawQuery("Select * from User where UserId=" + Constants.USER_ID, null);
            Date userDate;
            Calendar cal;
            if (cursorUser != null && cursorUser.getCount() > 0) {
                cursorUser.moveToFirst();
                // DOB is stored as epoch milliseconds. The HOUR, MINUTE, SECOND and MILLISECOND
                // fields are set to zero, and the result is formatted with a fixed Locale.US
                // pattern so the digits do not depend on the device language.
                long longDate = cursorUser.getLong(cursorUser.getColumnIndex("DOB"));
                cal = Calendar.getInstance();
                cal.setTime(new Date(longDate));
                cal.set(Calendar.HOUR, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                userDate = new Date(cal.getTimeInMillis());
                Constants.DOB = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(userDate);

                Constants.FIRST_NAME = cursorUser.getString(cursorUser.getColumnIndex("FirstName"));
                Constants.LAST_NAME = cursorUser.getString(cursorUser.getColumnIndex("LastName"));
                Constants.INITIALS = cursorUser.getString(cursorUser.getColumnIndex("Initials"));
                Constants.Gender = cursorUser.getInt(cursorUser.getColumnIndex("Gender"));
                Constants.HeightCM = cursorUser.getInt(cursorUser.getColumnIndex("HeightCM"));
                Constants.HeightFeet = cursorUser.getInt(cursorUser.getColumnIndex("HeightFeet"));
                Constants.HeightInch = cursorUser.getInt(cursorUser.getColumnIndex("HeightInch"));
                Constants.EMAIL_ID = cursorUser.getString(cursorUser.getColumnIndex("EmailId"));
                Constants.PASSWORD = cursorUser.getString(cursorUser.getColumnIndex("Password"));
                Constants.APP_DEVICE_ID = cursorUser.getString(cursorUser.getColumnIndex("DeviceId"));
                isGDPRAccepted = cursorUser.getInt(cursorUser.getColumnIndex("IsGDPRAccepted"));
            }
            cursorUser.close();

            Cursor cursorSettings = sqLiteDatabase.rawQuery("Select * from Settings where UserId=" + Constants.USER_ID, null);
            if (cursorSettings != null && cursorSettings.getCount() > 0) {
                cursorSettings.moveToFirst();
                Constants.METRIC_FORMAT = cursorSettings.getString(cursorSettings.getColumnIndex("MetricFormat"));
                Constants.TIME_FORMAT = cursorSettings.getString(cursorSettings.getColumnIndex(Settings.TIME_FORMAT));
                // The stored date format string is handed to the base activity, which holds the
                // app's date formats.
                HMBaseViewBindingActivity.setDateFormats(cursorSettings.getString(cursorSettings.getColumnIndex(Settings.DATE_FORMAT)));
                Constants.FIRST_DAY_OF_WEEK = cursorSettings.getInt(cursorSettings.getColumnIndex("FirstDayOfWeek"));
            }
            cursorSettings.close();

            Cursor cursorGlucoseSettings = sqLiteDatabase.rawQuery("Select * from GlucoseSettings where UserId=" + Constants.USER_ID, null);
            if (cursorGlucoseSettings != null && cursorGlucoseSettings.getCount() > 0) {
                cursorGlucoseSettings.moveToFirst();
                // Every slash in the stored unit becomes an underscore, so a value such as a/b is
                // kept as a_b.
                Constants.DisplayUnit = cursorGlucoseSettings.getString(cursorGlucoseSettings.getColumnIndex("DisplayUnit")).replaceAll("/", "_");
                Constants.TargetStartValue_mmol = cursorGlucoseSettings.getInt(cursorGlucoseSettings.getColumnIndex("TargetStartValue_mmol"));
                Constants.TargetStartValue_mgdl = cursorGlucoseSettings.getInt(cursorGlucoseSettings.getColumnIndex("TargetStartValue_mgdl"));
                Constants.TargetEndValue_mmol = cursorGlucoseSettings.getInt(cursorGlucoseSettings.getColumnIndex("TargetEndValue_mmol"));
                Constants.TargetEndValue_mgdl = cursorGlucoseSettings.getInt(cursorGlucoseSettings.getColumnIndex("TargetEndValue_mgdl"));
            }
            cursorGlucoseSettings.close();

            Cursor cursorASSettings = sqLiteDatabase.rawQuery("Select * from ASSettings where UserId=" + Constants.USER_ID, null);
            if (cursorASSettings != null && cursorASSettings.getCount() > 0) {
                cursorASSettings.moveToFirst();
                Constants.GoalSteps = cursorASSettings.getInt(cursorASSettings.getColumnIndex("GoalSteps"));
                Constants.StrideWalkFt = cursorASSettings.getInt(cursorASSettings.getColumnIndex("StrideWalkFt"));
                Constants.StrideWalkCm = cursorASSettings.getInt(cursorASSettings.getColumnIndex("StrideWalkCm"));
                Constants.StrideRunInch = cursorASSettings.getInt(cursorASSettings.getColumnIndex("StrideRunInch"));
                Constants.StrideRunCm = cursorASSettings.getInt(cursorASSettings.getColumnIndex("StrideRunCm"));
                Constants.StrideRunFt = cursorASSettings.getInt(cursorASSettings.getColumnIndex("StrideRunFt"));
                Constants.StrideRunInch = cursorASSettings.getInt(cursorASSettings.getColumnIndex("StrideRunInch"));
                // This writes into the existing settings object in Constants and does not create
                // it; a null object would throw and be logged by the catch below.
                Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
                Constants.currentUserActivitySensorSettings.setGoalSteps(cursorASSettings.getInt(cursorASSettings.getColumnIndex("GoalSteps")));
                Constants.currentUserActivitySensorSettings.setWeightKg(cursorASSettings.getInt(cursorASSettings.getColumnIndex("WeightKg")));
                Constants.currentUserActivitySensorSettings.setWeightPound(cursorASSettings.getInt(cursorASSettings.getColumnIndex("WeightPound")));
                Constants.currentUserActivitySensorSettings.setStrideWalkCM(cursorASSettings.getInt(cursorASSettings.getColumnIndex("StrideWalkCm")));
                Constants.currentUserActivitySensorSettings.setStrideWalkFt(cursorASSettings.getInt(cursorASSettings.getColumnIndex("StrideWalkFt")));
                Constants.currentUserActivitySensorSettings.setStrideWalkInch(cursorASSettings.getInt(cursorASSettings.getColumnIndex("StrideWalkInch")));
                Constants.currentUserActivitySensorSettings.setStrideRunCM(cursorASSettings.getInt(cursorASSettings.getColumnIndex("StrideRunCm")));
                Constants.currentUserActivitySensorSettings.setStrideRunFt(cursorASSettings.getInt(cursorASSettings.getColumnIndex("StrideRunFt")));
                Constants.currentUserActivitySensorSettings.setStrideRunInch(cursorASSettings.getInt(cursorASSettings.getColumnIndex("StrideRunInch")));
                Constants.currentUserActivitySensorSettings.setCreatedDate(cursorASSettings.getString(cursorASSettings.getColumnIndex("CreatedDate")));
                Constants.currentUserActivitySensorSettings.setUpdatedDate(cursorASSettings.getString(cursorASSettings.getColumnIndex("UpdatedDate")));
                Constants.currentUserActivitySensorSettings.setRevision(cursorASSettings.getInt(cursorASSettings.getColumnIndex("Revision")));
                Constants.currentUserActivitySensorSettings.setDeletedDate(cursorASSettings.getString(cursorASSettings.getColumnIndex("DeletedDate")));
                // Integer flag columns become booleans: any value above 0 is true, and 0 or a
                // negative value is false.
                Constants.currentUserActivitySensorSettings.setIsDeleted(cursorASSettings.getInt(cursorASSettings.getColumnIndex("IsDeleted")) > 0 ? true : false);
                Constants.currentUserActivitySensorSettings.setGlobalTime(cursorASSettings.getString(cursorASSettings.getColumnIndex("GlobalTime")));
                Constants.currentUserActivitySensorSettings.setIsNewRecord(cursorASSettings.getInt(cursorASSettings.getColumnIndex("IsNewRecord")) > 0 ? true : false);
                Constants.currentUserActivitySensorSettings.setSource(cursorASSettings.getString(cursorASSettings.getColumnIndex("Source")));
                Constants.currentUserActivitySensorSettings.setUpdatedSource(cursorASSettings.getString(cursorASSettings.getColumnIndex("UpdatedSource")));
                Constants.currentUserActivitySensorSettings.setGoalUnit(cursorASSettings.getInt(cursorASSettings.getColumnIndex("GoalUnit")));
                Constants.currentUserActivitySensorSettings.setGoalSleep(cursorASSettings.getInt(cursorASSettings.getColumnIndex("GoalSleep")));
                Constants.currentUserActivitySensorSettings.setAlarmStatus(cursorASSettings.getInt(cursorASSettings.getColumnIndex("AlarmStatus")) > 0 ? true : false);
                Constants.currentUserActivitySensorSettings.setAlarmHour(cursorASSettings.getInt(cursorASSettings.getColumnIndex("AlarmHour")));
                Constants.currentUserActivitySensorSettings.setAlarmMinute(cursorASSettings.getInt(cursorASSettings.getColumnIndex("AlarmMinute")));
                // A null or empty MACAddress column is stored as an empty string, so later checks
                // can rely on a non-null value.
                if (cursorASSettings.getString(cursorASSettings.getColumnIndex("MACAddress")) != null && cursorASSettings.getString(cursorASSettings.getColumnIndex("MACAddress")).length() > 0) {
                    Constants.currentUserActivitySensorSettings.setMacAddress(cursorASSettings.getString(cursorASSettings.getColumnIndex("MACAddress")));
                } else {
                    Constants.currentUserActivitySensorSettings.setMacAddress("");
                }
                Constants.currentUserActivitySensorSettings.setOver100PctGoal(cursorASSettings.getInt(cursorASSettings.getColumnIndex("Over100PctGoal")) > 0 ? true : false);
                Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(cursorASSettings.getInt(cursorASSettings.getColumnIndex("CalorieBurnedPerStep")));
                Constants.currentUserActivitySensorSettings.setBMR(cursorASSettings.getInt(cursorASSettings.getColumnIndex("BMR")));
                Constants.currentUserActivitySensorSettings.setCalorieGoal(cursorASSettings.getInt(cursorASSettings.getColumnIndex("CalorieGoal")));
                // The goal is also set from the GoalSteps column, the same value passed to
                // setGoalSteps above.
                Constants.currentUserActivitySensorSettings.setGoal(cursorASSettings.getInt(cursorASSettings.getColumnIndex("GoalSteps")));
            }
            if (cursorASSettings != null)
                cursorASSettings.close();
        } catch (Exception e) {
            App.error(TAG, "setDetails", e);
        } finally {
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Override
    public void onDestroyView() {
        // Closes the popup and passes the three task fields to destroyAsync. Any of them may still
        // be null if that task never started.
        hideDialogAppPermissionAuthorisation();
        destroyAsync(updateUserTask, deleteExistingUserTask, deletionTask);
        super.onDestroyView();
    }

    /**
     * Set IsLastActive flag to true for the current user and to false for all others.
     */
    private void updateUser() {
        // Marks the current user as last active and every other user as not last active. Example:
        // with USER_ID 5, row 5 gets IsLastActive 1 and all other rows get 0. The update for other
        // rows runs even when no row matches USER_ID, in which case every row ends at 0.
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        try {
            ContentValues values;
            Cursor userCursor = sqLiteDatabase.rawQuery("Select * from User where UserId=" + Constants.USER_ID, null);
            boolean isLastActive;
            if (userCursor != null && userCursor.getCount() > 0) {
                if (userCursor.moveToFirst()) {
                    isLastActive = true;
                    values = new ContentValues();
                    // ContentValues stores the boolean true in SQLite as 1.
                    values.put("IsLastActive", isLastActive);
                    sqLiteDatabase.update("User", values, "UserId=" + Constants.USER_ID, null);
                    App.info(TAG, "User IsLast Active: " + isLastActive);
                }
            }

            // Runs after the single-row update, so only USER_ID keeps the flag set.
            sqLiteDatabase.execSQL("Update User set IsLastActive=0 where UserId <>" + Constants.USER_ID);

            if (userCursor != null)
                userCursor.close();

        } catch (Exception e) {
            App.error(TAG, "updateUser", e);
        } finally {
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Asynchronously update user.
     */
    private class UpdateUserTask extends AsyncTask<Void, Void, Void> {

        /**
         * The order matters. setDetails needs Constants.USER_ID and fills isGDPRAccepted and the
         * Constants fields that the next calls use. updateUser and disconnectAllDevices then run
         * before the UI thread moves on in onPostExecute.
         */
        @Override
        protected Void doInBackground(Void... params) {
            setDetails();
            LoginFragment.setASDeviceSettingsDetails(activityUser);
            updateUser();
            disconnectAllDevices();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A value of 1 from the User row goes straight to the dashboard; any other value,
            // including no row at all, opens the privacy screen first.
            if (isGDPRAccepted == 1)
                activityUser.startActivityWithAnimation(DashboardActivity.getInstance(UserActivity.getInstance()));
            else
                openDataPrivacyScreen();
        }
    }

    /**
     * Both task fields are kept so that onDestroyView can hand them to destroyAsync.
     */
    private DeleteExistingUserTask deleteExistingUserTask;
    private DeletionTask deletionTask;

    /**
     * Removes the added bluetooth devices, showing an alert where needed, and starts the user deletion.
     */
    private void showAlertForRemoval(int type, boolean flag) {
        // Resets each BF device whose Udid is set. The preferences are cleared first, then the
        // device is disconnected, and its configuration and current user in Constants are set to
        // null. After that the watch alerts run in a fixed order. type chooses where DeletionTask
        // goes once done (1 profile, 2 privacy screen, 3 left-hand fragment). flag true instead
        // runs DeleteExistingUserTask with 3, which ends at LoginFragment.
        if (Constants.BF600DeviceConfiguration != null && Constants.BF600DeviceConfiguration.getUdid() != null
                && !Constants.BF600DeviceConfiguration.getUdid().equalsIgnoreCase("")) {
            sharedPreferences.edit().putString("BF600MACAddress", null).commit();
            sharedPreferences.edit().putBoolean("isBF600DisconnectedButAdded", false).commit();
            disconnectBF600();
            Constants.BF600DeviceConfiguration = null;
            Constants.currentBF600User = null;
        }

        if (Constants.SRBF788DeviceConfiguration != null && Constants.SRBF788DeviceConfiguration.getUdid() != null
                && !Constants.SRBF788DeviceConfiguration.getUdid().equalsIgnoreCase("")) {
            // SRBF788 is the only device here written with apply, which writes asynchronously; the
            // others use commit.
            sharedPreferences.edit().putString("SRBF788MACAddress", null).apply();
            sharedPreferences.edit().putBoolean("isSRBF788DisconnectedButAdded", false).apply();
            disconnectSRBF788();
            Constants.SRBF788DeviceConfiguration = null;
            Constants.currentSRBF788User = null;
        }

        if (Constants.BF105DeviceConfiguration != null && Constants.BF105DeviceConfiguration.getUdid() != null
                && !Constants.BF105DeviceConfiguration.getUdid().equalsIgnoreCase("")) {
            sharedPreferences.edit().putString("BF105MACAddress", null).commit();
            sharedPreferences.edit().putBoolean("isBF105DisconnectedButAdded", false).commit();
            disconnectBF105();
            Constants.BF105DeviceConfiguration = null;
            Constants.currentBF105User = null;
        }

        if (Constants.BF850DeviceConfiguration != null && Constants.BF850DeviceConfiguration.getUdid() != null
                && !Constants.BF850DeviceConfiguration.getUdid().equalsIgnoreCase("")) {
            sharedPreferences.edit().putString("BF850MACAddress", null).commit();
            sharedPreferences.edit().putBoolean("isBF850DisconnectedButAdded", false).commit();
            disconnectBF850();
            Constants.BF850DeviceConfiguration = null;
            Constants.currentBF850User = null;
        }

        if (Constants.SRBF1DeviceConfiguration != null && Constants.SRBF1DeviceConfiguration.getUdid() != null
                && !Constants.SRBF1DeviceConfiguration.getUdid().equalsIgnoreCase("")) {
            sharedPreferences.edit().putString("SRBF1MACAddress", null).commit();
            sharedPreferences.edit().putBoolean("isSRBF1DisconnectedButAdded", false).commit();
            disconnectSRBF1();
            Constants.SRBF1DeviceConfiguration = null;
            Constants.currentSRBF1User = null;
        }

        if (Constants.BF950DeviceConfiguration != null && Constants.BF950DeviceConfiguration.getUdid() != null
                && !Constants.BF950DeviceConfiguration.getUdid().equalsIgnoreCase("")) {
            sharedPreferences.edit().putString("BF950MACAddress", null).commit();
            sharedPreferences.edit().putBoolean("isBF950DisconnectedButAdded", false).commit();
            disconnectBF950();
            Constants.BF950DeviceConfiguration = null;
            Constants.currentBF950User = null;
        }

        // Each watch check may open its own dialog, so several alerts can be stacked. The user
        // deletion is started from showAlertForAS97Removal, which runs last.
        showAlertForAW85Removal(type, flag);
        showAlertForAS95Removal(type, flag);
        showAlertForAS98Removal(type, flag);
        showAlertForAS87Removal(type, flag);
        showAlertForAS97Removal(type, flag);
    }

    private void showAlertForAS97Removal(final int type, final boolean isLogin) {
        // The alert appears only while the AS97 service reports a connected watch and a MAC
        // address is stored. In every other case the deletion task starts at once with no dialog.
        if (AS97Service.AnalogWatchConnected
                && Constants.currentUserAsDeviceSettingsForAS97 != null
                && Constants.currentUserAsDeviceSettingsForAS97.getMACAddress() != null
                && !Constants.currentUserAsDeviceSettingsForAS97.getMACAddress().equals("")) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activityUser);
            builder.setTitle(R.string.Alert_Header);
            builder.setMessage(R.string.as97_deviceAbout_removed).setCancelable(false).setNeutralButton(R.string.Common_btn_Ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();

                    // The device is removed before the deletion task starts, inside the OK
                    // handler, so its settings are saved and reloaded first.
                    removeAS97Device();
                    if (isLogin) {
                        deleteExistingUserTask = new DeleteExistingUserTask();
                        // When reached from a login flow, type is ignored and 3 is passed, so
                        // DeleteExistingUserTask pushes LoginFragment.
                        deleteExistingUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
                    }
                    else {
                        deletionTask = new DeletionTask();
                        deletionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, type);
                    }

                }
            });
            AlertDialog alert11 = builder.create();
            show(TAG, alert11);
        }
        else {
            if (isLogin) {
                deleteExistingUserTask = new DeleteExistingUserTask();
                deleteExistingUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
            }
            else {
                deletionTask = new DeletionTask();
                deletionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, type);
            }
        }
    }

    @Override
    public void removeAS97Device() {
        // Works only when a MAC address is stored. The watch is disconnected, its MAC is cleared
        // in memory and saved, and the settings are reloaded from the database into Constants. The
        // isAS97Alarm flag is written true, false, true, false around the save and the reload, so
        // it ends as false.
        if (Constants.currentUserAsDeviceSettingsForAS97 != null
                && Constants.currentUserAsDeviceSettingsForAS97.getMACAddress() != null
                && !Constants.currentUserAsDeviceSettingsForAS97.getMACAddress().equals("")) {

            disconnetDeviceAS97();
            Constants.currentUserAsDeviceSettingsForAS97.setMACAddress("");
            Utilities.checkAddedBluetoothDevices();
            sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", true).commit();
            mSettingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS97, true);
            sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", false).commit();
            sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", true).commit();
            Constants.currentUserAsDeviceSettingsForAS97 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS97.getValue());
            sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", false).commit();
            clearPreferencesAS97();
        }

    }

    @Override
    public void disconnetDeviceAS97() {
        // Disconnects by starting AS97Service with a disconnectService extra, not by stopping the
        // service.
        Intent intent = new Intent(activityUser, AS97Service.class);
        intent.putExtra("disconnectService", true);
        activityUser.startService(intent);
    }

    @Override
    public void clearPreferencesAS97() {
        // Skipped when initVariables has not run yet, because the preferences file is opened
        // there.
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("LastConnectedDeviceNameAS97", null);
            editor.putString("LastConnectedDeviceMacAS97", null);
            editor.putBoolean("ConnectionStatusAS97", false);
            editor.putString("AS97_MACAdress", null);
            editor.putBoolean("isDisconnectedButAddedAS97", false);
            editor.putBoolean("AS97Added", false);
            editor.putBoolean("isAS97Added", false);
            editor.commit();
        }
    }

    private void showAlertForAS87Removal(final int type, final boolean isLogin) {
        // Unlike the AS97 check, pressing OK here only removes the AS87 device. No deletion task
        // is started from this method.
        if (AS87Service.AnalogWatchConnected
                && Constants.currentUserAsDeviceSettingsForAS87 != null
                && Constants.currentUserAsDeviceSettingsForAS87.getMACAddress() != null
                && !Constants.currentUserAsDeviceSettingsForAS87.getMACAddress().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(UserActivity.getInstance());
            builder.setTitle(R.string.Common_lbl_AlertHeader);
            builder.setMessage(R.string.Global_lbl_AW87DeviceAboutRemoved)
                    .setCancelable(false)
                    .setNeutralButton(R.string.Common_btn_Ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    removeAS87Device();

                                }
                            });
            AlertDialog alert11 = builder.create();
            show(TAG, alert11);
        }

    }

    @Override
    public void removeAS87Device() {

        // Follows the same order as removeAS97Device: disconnect, clear the MAC, save, reload, and
        // leave isAS87Alarm as false. It runs only when a MAC address is stored.
        if (Constants.currentUserAsDeviceSettingsForAS87 != null
                && Constants.currentUserAsDeviceSettingsForAS87.getMACAddress() != null
                && !Constants.currentUserAsDeviceSettingsForAS87.getMACAddress().equals("")) {
            disconnetDeviceAS87();
            Constants.currentUserAsDeviceSettingsForAS87.setMACAddress("");
            Utilities.checkAddedBluetoothDevices();
            sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", true).commit();
            mSettingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS87, true);
            sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", false).commit();
            sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", true).commit();
            Constants.currentUserAsDeviceSettingsForAS87 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS87.getValue());
            sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", false).commit();
            clearPreferencesAS87();
        }

    }

    @Override
    public void clearPreferencesAS87() {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("LastConnectedDeviceNameAS87", null);
            editor.putString("LastConnectedDeviceMacAS87", null);
            editor.putBoolean("ConnectionStatusAS87", false);
            editor.putString("AS87_MACAdress", null);
            editor.putBoolean("AS87Added", false);
            editor.putBoolean("isAS87Added", false);
            editor.putBoolean("isDisconnectedButAddedAS87", false);
            editor.commit();
        }

    }

    @Override
    public void disconnetDeviceAS87() {
        // Uses the static UserActivity.getInstance() as the context instead of activityUser. The
        // service gets a disconnectService extra, just as for AS97.
        Intent intent = new Intent(UserActivity.getInstance(), AS87Service.class);
        intent.putExtra("disconnectService", true);
        UserActivity.getInstance().startService(intent);
    }

    /**
     * Asynchronously delete existing user.
     */
    private class DeleteExistingUserTask extends AsyncTask<Integer, Void, Integer> {

        /**
         * Deletes the stored user in the background and passes the first parameter on to
         * onPostExecute unchanged, where it chooses the next screen.
         */
        @Override
        protected Integer doInBackground(Integer... params) {
            // The tag string names this task in whatever deleteUser logs.
            UserActivity.getInstance().deleteUser(UserActivity.getInstance(), userDataHelper, synchronizationPreferences, TAG + " _DeleteExistingUserTask ");
            return params[0];
        }

        @Override
        protected void onPostExecute(Integer loadingCompleted) {
            // Only 1 (privacy screen) and 3 (LoginFragment) lead anywhere.
            // showAlertForAS97Removal, the only caller, always passes 3.
            if (loadingCompleted == 1) {
                openDataPrivacyScreen();
            }
            else if (loadingCompleted == 3) {
                activityUser.pushFrg(activityUser, LoginFragment.getInstance(), true);
            }

        }
    }

    /**
     * Open data privacy screen for user accept policy.
     */
    public void openDataPrivacyScreen() {
        // The isComingFrom extra is set to Registration. Request code 1041 must match the check in
        // onActivityResult for the right-hand fragment to be pushed afterwards.
        Intent intent = new Intent(activityUser, DataPrivacyGDPRScreenActivity.class);
        intent.putExtra("isComingFrom", "Registration");
        // The fragment itself is passed, so the result comes back to this fragment's
        // onActivityResult.
        activityUser.startActivityForResult(this, intent, 1041);
    }

    /**
     * Asynchronously delete user from device and remove user with its data from database.
     */
    private class DeletionTask extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected void onPreExecute() {
            // The inherited progressDialog is created only once and reused on later runs.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(UserActivity.getInstance());
            }
            String lblDialog = getResources().getString(R.string.Common_lbl_DialogPleaseWait);
            progressDialog.setMessage(lblDialog);
            show(TAG, progressDialog);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // The deletion runs off the UI thread while the wait dialog is shown.
            UserActivity.getInstance().deleteUser(UserActivity.getInstance(), userDataHelper, synchronizationPreferences, TAG + " _DeletionTask ");
            return params[0];
        }

        @Override
        protected void onPostExecute(Integer type) {
            // The dialog is dismissed only if it is still showing, for example when it was not
            // already closed elsewhere.
            if (progressDialog.isShowing())
                dismiss(TAG, progressDialog);
            // type comes from showAlertForRemoval: 1 (a correct PIN with pinType 2) opens the
            // profile fragment, 2 (replacing a user on the start path) opens the privacy screen,
            // and 3 (the login path) opens the left-hand fragment. Any other value leaves the
            // screen as it is.
            if (type == 1)
                activityUser.pushFrg(activityUser, UserProfileFragment.getInstance(), true);
            else if (type == 2)
                openDataPrivacyScreen();
            else if (type == 3)
                activityUser.pushFrg(activityUser, frgForLeftFooterButton, true);
        }
    }

    /**
     * Remove device.
     */
    private void removeAW85Device() {

        // Needs only a non-null settings object, not a stored MAC address. The MAC is cleared,
        // saved and reloaded before the preferences are cleared. disconnetDevice runs last because
        // it stops the service only when the reloaded object carries an empty MAC address.
        if (Constants.currentUserAsDeviceSettingsForAW85 != null) {
            Constants.currentUserAsDeviceSettingsForAW85.setMACAddress("");

            Utilities.checkAddedBluetoothDevices();
            mSettingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAW85, true);

            Constants.currentUserAsDeviceSettingsForAW85 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AW85.getValue());
            clearPreferences();
            disconnetDevice();
        }

    }

    /**
     * Points to the ConnectionPreferences file opened in initVariables.
     */
    private SharedPreferences sharedPreferences = null;
    /**
     * Points to the isDeviceAS95 file, which holds the per-watch alarm flags.
     */
    private SharedPreferences sharedPreferencesForAlarm = null;

    /**
     * Saves and reloads the per-device watch settings rows for the remove*Device methods.
     */
    private SettingsDataHelper mSettingsDataHelper = null;

    private void removeAS95Device() {
        // Follows the same order as the AS97 and AS87 removals: disconnect, clear the MAC, save,
        // reload from the database, and leave isAS95Alarm as false.
        if (Constants.currentUserAsDeviceSettingsForAS95 != null
                && Constants.currentUserAsDeviceSettingsForAS95.getMACAddress() != null
                && !Constants.currentUserAsDeviceSettingsForAS95.getMACAddress().equals("")) {
            disconnetDeviceAS95();
            Constants.currentUserAsDeviceSettingsForAS95.setMACAddress("");
            Utilities.checkAddedBluetoothDevices();
            sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();
            mSettingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS95, true);
            sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();
            sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();

            Constants.currentUserAsDeviceSettingsForAS95 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS95.getValue());
            sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", false).commit();
            clearPreferencesAS95();
        }
    }

    @Override
    public void clearPreferencesAS95() {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("LastConnectedDeviceNameAS95", null);
            editor.putString("LastConnectedDeviceMacAS95", null);
            editor.putString("as95_MACAdress", null);
            editor.putBoolean("as95Added", false);
            editor.putBoolean("isAS95Added", false);
            // The key isDisconnectedButAdded has no device suffix and is also reset by
            // clearPreferencesAS98.
            editor.putBoolean("isDisconnectedButAdded", false);
            editor.commit();
        }
    }

    private void showAlertForAW85Removal(int type, boolean isLogin)
    {
        // The alert depends only on a stored MAC address, not on a connection flag; pressing OK
        // removes the AW85 device and starts no deletion.
        if (Constants.currentUserAsDeviceSettingsForAW85 != null && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null
            && !Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(UserActivity.getInstance());
            builder.setTitle(R.string.Common_lbl_AlertHeader);
            builder.setMessage(R.string.Global_lbl_AW85DeviceRemoved).setCancelable(false)
                    .setNeutralButton(R.string.Common_btn_Ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    removeAW85Device();
                                }
                            });
            final AlertDialog alert11 = builder.create();
            show(TAG, alert11);
        }

    }

    private void showAlertForAS95Removal(int type, final boolean isLogin) {
        // AS95 connection state is read from ScannerService's static flag, and pressing OK only
        // removes the device.
        if (ScannerService.AnalogWatchConnected
                && Constants.currentUserAsDeviceSettingsForAS95 != null
                && Constants.currentUserAsDeviceSettingsForAS95.getMACAddress() != null
                && !Constants.currentUserAsDeviceSettingsForAS95.getMACAddress().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(UserActivity.getInstance());
            builder.setTitle(R.string.Common_lbl_AlertHeader);
            builder.setMessage(R.string.Global_lbl_AW95DeviceRemoved)
                    .setCancelable(false)
                    .setNeutralButton(R.string.Common_btn_Ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    removeAS95Device();
                                }
                            });
            AlertDialog alert11 = builder.create();
            show(TAG, alert11);
        }

    }

    private void disconnetDevice() {
        // Stops the Watch_SDK service outright, unlike the AS watches, which receive a
        // disconnectService extra. It acts only when the stored MAC address is empty, that is,
        // after removeAW85Device has cleared and reloaded it.
        if (Constants.currentUserAsDeviceSettingsForAW85 != null
                && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null
                && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().equals("")) {
            Intent intent = new Intent(UserActivity.getInstance(), Watch_SDK.class);
            UserActivity.getInstance().stopService(intent);
        }
    }

    @Override
    public void disconnetDeviceAS95() {
        // AS95 uses ScannerService, the same service whose flag showAlertForAS95Removal checks.
        Intent intent = new Intent(UserActivity.getInstance(), ScannerService.class);
        intent.putExtra("disconnectService", true);
        UserActivity.getInstance().startService(intent);
    }

    private void clearPreferences() {
        if (sharedPreferences != null) {
            // Resets only the AW85 connection and added flags in ConnectionPreferences.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("ConnectionStatusAW85", false);
            editor.putBoolean("isAW85Added", false);
            editor.commit();
        }
    }

    @Override
    public void disconnetDeviceAS98() {
        Intent intent = new Intent(UserActivity.getInstance(), AS98ScannerService.class);
        intent.putExtra("disconnectService", true);
        UserActivity.getInstance().startService(intent);
    }

    private void showAlertForAS98Removal(final int type, final boolean isLogin) {
        // This check looks only at the AS98 scanner's connection flag, not at a stored MAC
        // address.
        if (AS98ScannerService.AnalogWatchConnected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(UserActivity.getInstance());
            builder.setTitle(R.string.Common_lbl_AlertHeader);
            builder.setMessage(R.string.AS98Device_dialog_DisconnectDevice)
                    .setCancelable(false)
                    .setNeutralButton(R.string.Common_btn_Ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    removeAS98Device();
                                }
                            });
            AlertDialog alert11 = builder.create();
            show(TAG, alert11);
        }

    }

    private void removeAS98Device() {
        // Runs only while the AS98 scanner reports a connection. It saves the current AS98
        // settings object as it is, reloads it from the database, and leaves isAS98Alarm as false
        // before clearing the AS98 preferences.
        if (AS98ScannerService.AnalogWatchConnected) {
            disconnetDeviceAS98();
            Utilities.checkAddedBluetoothDevices();
            sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
            mSettingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAS98, true);
            sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
            sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();

            Constants.currentUserAsDeviceSettingsForAS98 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS98.getValue());
            sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", false).commit();
            clearPreferencesAS98();
        }
    }

    @Override
    public void clearPreferencesAS98() {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("LastConnectedDeviceNameAS98", null);
            editor.putString("LastConnectedDeviceMacAS98", null);
            editor.putString("as98_MACAdress", null);
            editor.putBoolean("as98Added", false);
            editor.putBoolean("isAS98Added", false);
            // Resets the same unsuffixed isDisconnectedButAdded key that clearPreferencesAS95
            // resets.
            editor.putBoolean("isDisconnectedButAdded", false);
            editor.commit();
        }
    }

}
