/*
 * Shows the tutorial intro screen and routes the user on to a destination given either as an
 * Intent or as a fragment. getInstance stores the destination; Let's start, or a left swipe that
 * clicks it, pushes TutorialScreenFragment with the same destination, while Skip records the
 * tutorial as visited and goes straight to the destination. When both are given, the Intent is
 * used.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.OnSwipeTouchListener;

public class SplashScreenTutorialFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    public static final String TAG = SplashScreenTutorialFragment.class.getSimpleName();

    private HMBaseViewBindingActivity activity;
    private HMBaseViewBindingFragment frgNext;
    private Intent actIntent;
    private HMButton btnSkip, btnLetsStarted;


    /**
     * actIntent takes precedence; when it is null, frgNext must be non-null for Skip to work. The
     * stored activity is replaced in initVariables.
     */
    public static SplashScreenTutorialFragment getInstance(HMBaseViewBindingFragment frgNext, Intent actIntent, HMBaseViewBindingActivity activity) {
        SplashScreenTutorialFragment head = new SplashScreenTutorialFragment();
        head.frgNext = frgNext;
        head.activity = activity;
        head.actIntent = actIntent;
        return head;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_splash_screen_tutorial, container, false);
    }


    /*
      this method will use for initialized all global variables.
     */
    @Override
    public void initVariables() {
        activity = (HMBaseViewBindingActivity) getActivity();

    }

    @Override
    public void initViews(View mView) {
        btnSkip = findViewById(R.id.btnSkip);
        btnLetsStarted = findViewById(R.id.btnLetsStarted);
    }


    @Override
    public void postInitViews() {
        activity.hideToolbar();
    }


    @Override
    public void addListeners() {
        btnSkip.setOnClickListener(this);
        btnLetsStarted.setOnClickListener(this);
        // A left swipe anywhere on the screen acts as a press of Let's start.
        getView().setOnTouchListener(new OnSwipeTouchListener(activity) {
            @Override
            public void onSwipeLeft() {
                btnLetsStarted.performClick();
            }
        });
    }

    @Override
    public void loadData() {

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnLetsStarted) {
            if (actIntent != null) {
                activity.pushFrg(activity, TutorialScreenFragment.getInstance(null, actIntent, activity), null, true);
            } else {
                activity.pushFrg(activity, TutorialScreenFragment.getInstance(frgNext, null, activity), null, true);
            }

        } else if (id == R.id.btnSkip) {
            // Writes the same file and key LoggedInFragment checks, so later logins go straight to
            // the dashboard; only Skip sets it here.
            new HMSharedPreferences(activity, "IS_TUTORIAL_VISITED_PREF").edit()
                    .putBoolean("IS_TUTORIAL_VISITED_KEY", true).commit();

            if (actIntent != null) {
                activity.startActivityWithAnimation(actIntent);
            } else {
                // Pushes the destination fragment with its own arguments, tagged by its class
                // name.
                activity.pushFrg(activity, frgNext, frgNext.getArguments(), frgNext.getClass().getSimpleName(), true, 1);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

}
