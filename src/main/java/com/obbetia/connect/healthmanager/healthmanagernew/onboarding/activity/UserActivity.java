/*
 * Hosts the onboarding screens in a toolbar-and-frame layout and picks the first screen from the
 * launch intent's extras. initVariables reads those extras into isAddNewAccount, the dashboard
 * bundle and the upgrade-tutorial flag. loadData then pushes either the tutorial fragment, which
 * carries a dashboard intent holding the same extras, or the start screen wrapping login and
 * profile fragments. The static instance and App.actCurrent are refreshed in onCreate, onRestart
 * and initVariables, so static callers reach whichever UserActivity ran last.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.LoginFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.SplashScreenTutorialFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.StartScreenFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.UserProfileFragment;

public class UserActivity extends HMBaseViewBindingActivity {

    public static final String TAG = UserActivity.class.getSimpleName();

    public static final String INTENT_EXTRA_KEY_IS_FOR_LOGIN = "isLogin";
    /**
     * Extra key read in initVariables; a true value sets the inherited isAddNewAccount flag.
     */
    public static final String INT_isAddNewAccount = "isAddNewAccount";

    /**
     * Last created or restarted activity, returned by getInstance and passed to pushFrg and the
     * tutorial factory in loadData.
     */
    private static UserActivity instance;
    /**
     * All launch extras, kept so the tutorial path can forward them to the dashboard intent; null
     * when the activity was started without extras.
     */
    private Bundle bndForDashboard;
    private boolean needToForceSync = false;
    private boolean appUpgradeCaseShowTutorial;
    private int From;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Published before the layout is set, so code reading App.actCurrent during setup already
        // sees this activity.
        App.actCurrent = this;
        setContentView(R.layout.common_toolbar_frame);
        instance = this;

    }

    @Override
    protected void onRestart() {
        App.actCurrent = this;
        instance = this;
        super.onRestart();
    }

    @Override
    public void initVariables() {
        super.initVariables();

        instance = this;

        // getBoolean yields false when the key is absent, so a plain launch is not treated as
        // adding an account.
        isAddNewAccount = getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().getBoolean(INT_isAddNewAccount);

        bndForDashboard = getIntent() != null ? getIntent().getExtras() : null;

        // The tutorial flag is read only when extras exist, so it can be true only with a non-null
        // bundle, and loadData never passes null to putExtras.
        if (bndForDashboard != null)
            appUpgradeCaseShowTutorial = getIntent() != null && getIntent().getExtras() != null &&
                    getIntent().getExtras().getBoolean("appUpgradeCaseShowTutorial");

    }

    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    public void postInitViews() {

    }

    @Override
    public void addListeners() {

    }

    @Override
    public void loadData() {
        // Upgrade case: the tutorial gets a ready dashboard intent to start afterwards, and the
        // original extras travel along with it.
        if (appUpgradeCaseShowTutorial) {
            Intent intent = DashboardActivity.getInstance(getApplicationContext());
            intent.putExtras(bndForDashboard);
            pushFrg(instance, SplashScreenTutorialFragment.getInstance(null, intent, instance), true);
        } else {
            // Default case: the start screen is built around fresh login and profile fragments and
            // tagged with StartScreenFragment.TAG.
            pushFrg(instance, StartScreenFragment.getInstance(
                    LoginFragment.getInstance(), UserProfileFragment.getInstance()), null, StartScreenFragment.TAG, true);

        }
    }

    @Override
    public void onBackPressed() {
        if (isBackPressedRequire()) {
            // With fragments still on frgStack nothing happens here; only an empty stack finishes
            // the activity and then ends the whole process with System.exit(0).
            if (frgStack == null || frgStack.size() == 0) {
                super.onBackPressed();
                System.exit(0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void startActivityWithAnimation(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in_new, R.anim.fade_out_new);
        // After the new activity starts with a fade, finishAffinity is called with this method's
        // name as its label.
        finishAffinity("startActivityWithAnimation");
    }

    @Override
    public void setToolbarTitle(String frgTitle) {
        tvToolbarTitle.setText(frgTitle);
        tvToolbarTitle.setVisibility(View.VISIBLE);
    }

    public static UserActivity getInstance() {
        return instance;
    }

}
