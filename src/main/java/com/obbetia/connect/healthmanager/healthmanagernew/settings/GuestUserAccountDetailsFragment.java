/*
 * Shows the profile account screen for a user without an online account. It offers three actions:
 * create an account, log in, or log out. postInitViews picks one of two label sets by isFromHmPro
 * and relies on the views found in initViews. loadData relies on the calendar, formatter and
 * UserDetails created in initVariables, and copies the global profile from Constants into
 * userDetails. Create-account and log-in both push a two-tab container with a profile tab first
 * and an account or login tab second. Account creation then calls back into
 * updateUiOnGuestToCloud, which pushes the same container with a success tab. Logout clears the
 * user's last-active flag in the database, resets the shared static Constants, and restarts at
 * UserActivity.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.settings;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.AccountCreatedSuccessfullyFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.AccountDetailsFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.LoginFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.UserProfileFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BulletSpanWithRadius;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuestUserAccountDetailsFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    private final Logger log = LoggerFactory.getLogger(GuestUserAccountDetailsFragment.class);
    private static final String TAG = "GuestUserAccountDetailsFragment";
    private UserDetails userDetails;
    /**
     * Set only by the factories; the click handlers read Constants.USER_ID instead of this field.
     */
    private int userId;
    private HMTextView tvFunctionPara, tvSaveOnlineData, tvOnlineAccountRequired, txt_advantages_list, tvOtherGood;
    private HMButton btnCreateAccount, btnLogOut, btnLogIn;
    private HMBaseViewBindingActivity activity;
    private String titleHeader;
    /**
     * Holds the result of parsing Constants.DOB in loadData.
     */
    private Date date;
    /**
     * Starts at the current moment from initVariables, and only moves to the birth date if parsing
     * Constants.DOB succeeds.
     */
    private Calendar calDOB;
    private SimpleDateFormat simpleDateFormat;
    private DashboardActivity mainActivity;
    /**
     * Private preferences file "Prefs_detailed_log"; logout writes false to its two logging flags.
     */
    private SharedPreferences sharedPreferencesforDetailedLog = null;
    /**
     * Defaults to false and is set only by the four-argument factory. It chooses the label set in
     * postInitViews and is passed on to the success fragment.
     */
    private boolean isFromHmPro = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_profile_guest_user, container, false);
    }

    /**
     * The tab name, host activity and user id are assigned straight to the new instance's fields
     * rather than through arguments; isFromHmPro stays false.
     */
    public static GuestUserAccountDetailsFragment getInstance(HMBaseViewBindingActivity activity,
                                                              String tabName, int id) {
        GuestUserAccountDetailsFragment frg = new GuestUserAccountDetailsFragment();
        frg.activity = activity;
        frg.frgTabName = tabName;
        frg.userId = id;
        return frg;
    }

    public static GuestUserAccountDetailsFragment getInstance(HMBaseViewBindingActivity activity, String tabName, int id,
                                                              boolean isFromHmPro) {
        GuestUserAccountDetailsFragment frg = new GuestUserAccountDetailsFragment();
        frg.activity = activity;
        frg.frgTabName = tabName;
        frg.userId = id;
        frg.isFromHmPro = isFromHmPro;
        return frg;
    }


    @Override
    public void initVariables() {
        // Overwrites the activity given to the factory with the current host. The cast to
        // DashboardActivity throws ClassCastException if the fragment is hosted by any other
        // activity.
        activity = (HMBaseViewBindingActivity) getActivity();
        mainActivity = (DashboardActivity) getActivity();
        // Captures Constants.DATE_FORMAT as it is now; later changes to that constant do not
        // affect this formatter.
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        calDOB = Calendar.getInstance();
        userDetails = new UserDetails();
        date = new Date();
        sharedPreferencesforDetailedLog = getActivity().getSharedPreferences("Prefs_detailed_log", Context.MODE_PRIVATE);

    }

    @Override
    public void postInitViews() {
        // Loaded up front but used only in the non-isFromHmPro branch, as the source of the bullet
        // list.
        String titleInfo3 = getResources().getString(R.string.ProfileCloudAccountScreen_lbl_Instruction3);

        // In the isFromHmPro case, the save-online text and the bullet paragraph are hidden and
        // the title is made bold.
        if (isFromHmPro) {
            tvSaveOnlineData.setVisibility(View.GONE);
            tvOnlineAccountRequired.setText(getResources().getString(R.string.hmpro_profilelbl_title));
            tvOnlineAccountRequired.setTypeface(tvOnlineAccountRequired.getTypeface(), Typeface.BOLD);
            txt_advantages_list.setText(getResources().getString(R.string.hmpro_profilelbl_info1));
            tvOtherGood.setText(getResources().getString(R.string.hmpro_profilelbl_info2));
            tvFunctionPara.setVisibility(View.GONE);
        } else {
            tvSaveOnlineData.setVisibility(View.VISIBLE);
            tvOnlineAccountRequired.setText(getResources().getString(R.string.ProfileCloudAccountScreen_lbl_Instruction1));
            txt_advantages_list.setText(getResources().getString(R.string.ProfileCloudAccountScreen_lbl_Instruction2));
            tvOtherGood.setText(getResources().getString(R.string.ProfileCloudAccountScreen_lbl_Instruction4));
            // Each newline-separated line becomes one bullet. For example "A\n B" gives two
            // bullets, "A" and "B", because each part is trimmed.
            String[] textList = titleInfo3.split("\n");
            // Converts the bullet radius to pixels; on a screen with density 2.0 this gives 20 px.
            int stringRadius = (int) dp(10);
            int gap = (int) getResources().getDimension(R.dimen.dim2sp);
            int colorCode = getResources().getColor(R.color.account_sel_txt_color);
            SpannableStringBuilder builder = new SpannableStringBuilder();

            // One bulleted line per entry of the instruction text
            for (int i = 0; i < textList.length; i++) {
                String text = textList[i].trim();
                SpannableString string = new SpannableString(text);
                // The span covers the whole trimmed line, so each line gets exactly one bullet at
                // its start.
                string.setSpan(new BulletSpanWithRadius(gap, stringRadius, colorCode),
                        0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(string);

                // A separator is added only between items, so the text does not end with an empty
                // bulleted line.
                if (i < textList.length - 1) {
                    builder.append("\n");
                }
            }
            tvFunctionPara.setVisibility(View.VISIBLE);
            tvFunctionPara.setText(builder);
        }


        // Create-account and log-in are shown only while Constants.FINAL_IDENTIFIER equals the
        // empty string. The log-out button keeps whatever visibility the layout gives it.
        if (Constants.FINAL_IDENTIFIER.equals("")) {
            btnCreateAccount.setVisibility(View.VISIBLE);
        } else {
            btnCreateAccount.setVisibility(View.GONE);
        }
        if (Constants.FINAL_IDENTIFIER.equals("")) {
            btnLogIn.setVisibility(View.VISIBLE);
        } else {
            btnLogIn.setVisibility(View.GONE);
        }

    }

    /**
     * Multiplies by the display density; for example, 10 dp at density 3.0 gives 30.0 px.
     */
    private float dp(int dp) {
        return getResources().getDisplayMetrics().density * dp;
    }

    @Override
    public void addListeners() {
        // The toolbar back arrow belongs to the activity, so setting it here replaces any listener
        // an earlier fragment put on it.
        activity.ivToolbarBack.setOnClickListener(this);
        btnCreateAccount.setOnClickListener(this);
        btnLogOut.setOnClickListener(this);
        btnLogIn.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        try {

            // If parsing throws, for example on the empty DOB left by logout, the exception is
            // logged. calDOB then keeps the current time, so the DOB passed on is today's date.
            date = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS.parse(Constants.DOB);
            calDOB.setTime(date);
            log.debug(TAG, "DOB : " + Constants.DOB);
            App.debug(TAG, "DOB : " + Constants.DOB);

        } catch (Exception e) {
            log.error("GetData --> ", e);
            App.error("GetData --> ", e);
        }
        // userDetails is later handed to AccountDetailsFragment, so it carries the guest's profile
        // into account creation.
        userDetails.setFirstName(Constants.FIRST_NAME);
        userDetails.setLastName(Constants.LAST_NAME);
        userDetails.setInitials(Constants.INITIALS);
        // Re-formats the parsed birth date into the user's display format captured in
        // initVariables.
        userDetails.setDOB(simpleDateFormat.format(calDOB.getTime()));
        userDetails.setGender(Constants.Gender);
        userDetails.setHeightCm(Constants.HeightCM);
        userDetails.setHeightFeet(Constants.HeightFeet);
        userDetails.setHeightInch(Constants.HeightInch);

    }

    @Override
    public void initViews(View rootView) {


        btnCreateAccount = rootView.findViewById(R.id.btnCreateAccount);
        btnLogOut = rootView.findViewById(R.id.btnLogOut);
        btnLogIn = rootView.findViewById(R.id.btnLogIn);
        tvFunctionPara = rootView.findViewById(R.id.tvFunctionPara);
        tvSaveOnlineData = rootView.findViewById(R.id.tvSaveOnlineData);
        tvOnlineAccountRequired = rootView.findViewById(R.id.tvOnlineAccountRequired);
        txt_advantages_list = rootView.findViewById(R.id.txt_advantages_list);
        tvOtherGood = rootView.findViewById(R.id.tvOtherGood);
        tvFunctionPara = rootView.findViewById(R.id.tvFunctionPara);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivToolbarBack:
                activity.onBackPressed();
                break;

            case R.id.btnCreateAccount:

                // Set before the next screens are created, so they already see the cloud flag.
                Constants.IS_CLOUD = true;
                // The second tab receives updateUiOnGuestToCloud as a callback, which runs once
                // the account has been created.
                activity.pushFrg(activity,
                        CommonBaseFragmentTwoTab.getInstance(mainActivity,
                                UserProfileFragment.getInstance(activity, getResources().getString(R.string.Common_lbl_Information), Constants.USER_ID),
                                AccountDetailsFragment.getInstance(activity,
                                        getResources().getString(R.string.Common_lbl_Account),
                                        Constants.USER_ID, userDetails, true, this::updateUiOnGuestToCloud),
                                getString(R.string.Common_lbl_Settings),
                                getString(R.string.SettingScreen_lbl_Profile),
                                1),
                        null, UserProfileFragment.TAG, false);
                break;
            case R.id.btnLogIn:
                // Uses the same two-tab layout as account creation, but with LoginFragment as the
                // second tab and a different final flag.
                Constants.IS_CLOUD = true;
                activity.pushFrg(activity,
                        CommonBaseFragmentTwoTab.getInstance(mainActivity,
                                UserProfileFragment.getInstance(activity, getResources().getString(R.string.Common_lbl_Information), Constants.USER_ID),
                                LoginFragment.getInstance(activity,
                                        getResources().getString(R.string.Common_lbl_Login),
                                        true),
                                getString(R.string.Common_lbl_Settings),
                                getString(R.string.SettingScreen_lbl_Profile),
                                1),
                        null, UserProfileFragment.TAG, true);
                break;
            case R.id.btnLogOut:
                logout();
                break;

        }

    }

    public void logout() {

        // Must run before USER_ID is reset to 0, because updateActiveUser builds its query from
        // Constants.USER_ID.
        updateActiveUser();
        Constants.USER_ID = 0;
        Constants.PASSWORD = "";
        Constants.FIRST_NAME = "";
        Constants.LAST_NAME = "";
        Constants.INITIALS = "";

        Constants.DOB = "";
        Constants.HeightCM = 0;
        Constants.HeightFeet = 0;
        Constants.HeightInch = 0;

        Constants.IS_CLOUD = false;
        Constants.IS_GUEST = false;

        Constants.Gender = 0;
        Constants.APP_DEVICE_ID = null;

        // Restores the default date, time and unit formats that a new user starts with.
        Constants.DATE_FORMAT = "MM.dd.yyyy";
        Constants.TIME_FORMAT = "24-hours";
        Constants.METRIC_FORMAT = "Imperial";
        // Clears every device configuration and current device user held for the session.
        Constants.BM75DeviceConfiguration = null;
        Constants.BM85DeviceConfiguration = null;
        Constants.BC85DeviceConfiguration = null;
        Constants.Bm77DeviceConfiguration = null;
        Constants.BC57DeviceConfiguration = null;
        Constants.BM54DeviceConfiguration = null;
        Constants.SRBM788DeviceConfiguration = null;
        Constants.BM57DeviceConfiguration = null;
        Constants.SRBM1DeviceConfiguration = null;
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
        Constants.currentSRBM788User = null;
        Constants.currentBm57User = null;
        Constants.currentSRBM1User = null;
        Constants.currentBc54User = null;
        Constants.currentBM93User = null;
        Constants.currentBM96User = null;
        Constants.currentUserActivitySensorSettings = null;
        // Replaced with a fresh empty object rather than left null, so later readers of these
        // settings get defaults instead of null.
        Constants.currentUserActivitySensorSettings = new ActivitySensorSettings();

        Constants.currentUserAsDeviceSettingsForAS80 = null;
        Constants.currentUserAsDeviceSettingsForAS80 = new ASDeviceSettings();

        Constants.currentUserAsDeviceSettingsForAS81 = null;
        Constants.currentUserAsDeviceSettingsForAS81 = new ASDeviceSettings();


        Constants.currentUserAsDeviceSettingsForAS98 = null;
        Constants.currentUserAsDeviceSettingsForAS98 = new ASDeviceSettings();

        Constants.currentUserAsDeviceSettingsForAS95 = null;
        Constants.currentUserAsDeviceSettingsForAS95 = new ASDeviceSettings();

        // Only the AS98 and AS95 settings get an explicit empty MAC address.
        Constants.currentUserAsDeviceSettingsForAS98.setMACAddress("");
        Constants.currentUserAsDeviceSettingsForAS95.setMACAddress("");

        Constants.BM81DeviceConfiguration = null;
        Constants.currentBm81User = null;

        Constants.currentDeviceId = 0;
        Constants.isBluetoothDevicesAdded = false;
        Constants.isNfcDevicesAdded = false;
        Constants.isRecentlyAskForPermission = false;
        // Each commit writes to disk synchronously, so both flags are stored before the activity
        // is left.
        sharedPreferencesforDetailedLog.edit()
                .putBoolean("is_detailed_logging_on", false)
                .commit();
        sharedPreferencesforDetailedLog.edit()
                .putBoolean("issue_reproduced", false)
                .commit();


        // A failure to reload system settings is only logged, so logout still reaches the restart
        // below.
        try {
            HMBaseViewBindingActivity.setSystemSettingsConstants(activity);

        } catch (Exception e) {
            App.error(TAG, e);
        }
        // Starts UserActivity and then asks the host activity to finish its affinity, passing this
        // fragment's TAG.
        startActivity(new Intent(getActivity(), UserActivity.class));
        activity.finishAffinity(TAG);

    }

    @Override
    public long updateActiveUser() {
        long result;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        App.info("UserId", "" + Constants.USER_ID);

        Cursor cursor = db.rawQuery("Select * from User where UserId=" + Constants.USER_ID, null);

        // Treats a null cursor, an empty result, or a failed move to the first row as "no such
        // user" and skips the update.
        if ((cursor == null) || (cursor.getCount() == 0) || !cursor.moveToFirst()) {
            result = 0;
        } else {
            // Mark the current user as no longer last active
            ContentValues userValues = new ContentValues();
            userValues.put("IsLastActive", false);
            result = db.update("User", userValues, "UserId=" + Constants.USER_ID, null);
            App.info("User IsLast Active", "" + true);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return result;

    }

    /**
     * Called back by AccountDetailsFragment after the account exists. It pushes the profile
     * container again with AccountCreatedSuccessfullyFragment as the second tab, taking resources
     * from the activity rather than the fragment.
     */
    private void updateUiOnGuestToCloud() {
        activity.pushFrg(activity,
                CommonBaseFragmentTwoTab.getInstance(mainActivity,
                        UserProfileFragment.getInstance(activity, activity.getResources().getString(R.string.Common_lbl_Information), Constants.USER_ID),
                        AccountCreatedSuccessfullyFragment.getInstance(activity, mainActivity,
                                activity.getResources().getString(R.string.Common_lbl_Account), isFromHmPro),
                        activity.getString(R.string.Common_lbl_Settings),
                        activity.getString(R.string.SettingScreen_lbl_Profile),
                        1),
                null, UserProfileFragment.TAG, false);
    }


}
