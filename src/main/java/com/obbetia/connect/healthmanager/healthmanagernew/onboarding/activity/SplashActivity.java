/*
 * Chooses the first screen at launch and then finishes itself. It looks up the user row flagged as
 * last active in the database. If one is found, it loads that user's details, sensor settings and
 * system settings into the static fields of Constants. It then opens the dashboard, or, after an
 * upgrade, UserActivity with the tutorial flag. Without such a user it opens UserActivity with no
 * extras.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.obbetia.connect.healthmanager.BuildConfig;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.LoginFragment;

/**
 * The launcher. A last active user goes straight to the dashboard, or, when the app was upgraded
 * since the user's last start, first to UserActivity's tutorial; without one UserActivity opens
 * the start screen.
 */
public class SplashActivity extends HMBaseViewBindingActivity {

    public static final String TAG = SplashActivity.class.getSimpleName();

    @Override
    public void postInitViews() {
    }

    @Override
    public void addListeners() {
    }

    @Override
    public void loadData() {
        // Runs before the branch on every launch because it also writes the current version, so a
        // launch without a user still records it. A second call in the same launch would already
        // return false.
        boolean upgraded = isAppUpgraded();
        Intent intent;
        if (hasLastActiveUser()) {
            // Relies on hasLastActiveUser having just set Constants.USER_ID, so these steps must
            // stay after that call.
            setUserDetails(new UserDataHelper(this).getCurrentUserDetails(Constants.USER_ID));
            Constants.currentUserActivitySensorSettings = new SettingsDataHelper(this).getActivitySensorSettingsForUser(Constants.USER_ID);
            LoginFragment.setASDeviceSettingsDetails(this);
            setSystemSettingsConstants(this);
            if (upgraded) {
                intent = new Intent(this, UserActivity.class);
                // UserActivity reads this extra to show the tutorial to an existing user instead
                // of the start screen.
                intent.putExtra("appUpgradeCaseShowTutorial", true);
            } else {
                intent = DashboardActivity.getInstance(this);
            }
        } else {
            intent = new Intent(this, UserActivity.class);
        }
        startActivityWithAnimation(intent);
        // Removes the splash from the back stack, so Back from the next screen does not return
        // here.
        finish();
    }

    /** True once per upgrade: the stored version differs from this one and was set before. */
    private boolean isAppUpgraded() {
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        // "0.0" marks a first run with nothing stored yet.
        String oldVersion = pref.getString("VERSION", "0.0");
        pref.edit().putString("VERSION", BuildConfig.VERSION_NAME).apply();
        // Stored "1.2" with current "1.3" gives true and stores "1.3", so the next launch compares
        // "1.3" to "1.3" and gives false. A first run gives false because the stored value is
        // "0.0".
        return !"0.0".equals(oldVersion) && !BuildConfig.VERSION_NAME.equals(oldVersion);
    }

    /** The session of the last active user: its profile, account and device id. */
    private static void setUserDetails(UserDetails user) {
        Constants.DOB = user.getDOB();
        Constants.FIRST_NAME = user.getFirstName();
        Constants.LAST_NAME = user.getLastName();
        Constants.INITIALS = user.getInitials();
        Constants.Gender = user.getGender();
        Constants.HeightCM = user.getHeightCm();
        Constants.HeightFeet = user.getHeightFeet();
        Constants.HeightInch = user.getHeightInch();
        Constants.EMAIL_ID = user.getEmail();
        Constants.encryptedPassword = user.getEncryptedPassword();
        Constants.APP_DEVICE_ID = user.getDeviceId();
        Constants.IS_GUEST = user.getIsGuestUser();
        // A null identifier becomes an empty string, so later readers of FINAL_IDENTIFIER never
        // see null from this path.
        Constants.FINAL_IDENTIFIER = user.getFinalIdentifier() == null ? "" : user.getFinalIdentifier();
    }

    /** Reads the last active user into Constants.USER_ID. */
    private boolean hasLastActiveUser() {
        boolean found = false;
        // Every openDatabase here is matched by the closeDatabase in the finally block, on success
        // and on failure alike.
        SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            cursor = myDb.rawQuery("Select * from User where IsLastActive = 1", null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first matching row is used if more than one user is flagged.
                Constants.USER_ID = cursor.getInt(cursor.getColumnIndex("UserId"));
                found = true;
            }
        } catch (Exception e) {
            // A failed query is logged and leaves found false, so the launch falls back to
            // UserActivity as if no user existed.
            App.error(TAG, "hasLastActiveUser", e);
        } finally {
            if (cursor != null)
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return found;
    }
}
