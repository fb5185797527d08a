/*
 * Shows the settings About screen: the app name with its installed version, and four text links
 * that open web pages in an external browser. Link targets come from string resources. The
 * activity's toolbar back arrow steps back only while this fragment is the current one.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingAboutFragment extends HMBaseViewBindingFragment implements View.OnClickListener {


    public static final String TAG = "SettingAboutFragment";
    private final Logger log = LoggerFactory.getLogger(SettingFeedbackFragment.class);
    private DashboardActivity activity;
    /**
     * Each of the first four views is a clickable link; tvVersionName is only filled in.
     */
    private HMTextView tvObbetiaSite, tvObbetiaConnect, tvImpirionSite, tvObbetiaMedical, tvVersionName;

    public static SettingAboutFragment getInstance() {
        return new SettingAboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_about_fragment, container, false);
    }

    @Override
    public void initVariables() {
        activity = (DashboardActivity) getActivity();
    }

    @Override
    public void initViews(View rootView) {

        tvObbetiaSite = rootView.findViewById(R.id.tvObbetiaSite);
        tvObbetiaConnect = rootView.findViewById(R.id.tvObbetiaConnect);
        tvImpirionSite = rootView.findViewById(R.id.tvImpirionSite);
        tvObbetiaMedical = rootView.findViewById(R.id.tvObbetiaMedical);
        tvVersionName = rootView.findViewById(R.id.tvVersionName);

    }

    @Override
    public void postInitViews() {
        try {
            // Reads versionName for the app's own package. If the lookup throws
            // NameNotFoundException, it is logged and the label keeps its layout text.
            tvVersionName.setText(getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.lbl_Version)
                    + " " + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            App.error(TAG, "postInitViews", e);
            log.error(TAG + "_postInitViews", e);
        }
    }

    @Override
    public void addListeners() {
        tvObbetiaSite.setOnClickListener(this);
        tvObbetiaConnect.setOnClickListener(this);
        tvImpirionSite.setOnClickListener(this);
        tvObbetiaMedical.setOnClickListener(this);
        // Replaces whatever listener the shared toolbar back arrow had before this fragment was
        // shown.
        activity.ivToolbarBack.setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvObbetiaSite:
                openBrowser(getString(R.string.Setting_lbl_ObbetiaSite));
                break;
            case R.id.tvObbetiaConnect:
                openBrowser(getString(R.string.Setting_lbl_ConnectObbetiaSite));
                break;
            case R.id.tvImpirionSite:
                openBrowser(getString(R.string.Setting_lbl_DynamicSite));
                break;
            case R.id.tvObbetiaMedical:
                openBrowser(getString(R.string.Setting_lbl_ConnectObbetiaMedical));
                break;
            case R.id.ivToolbarBack:
                // The back arrow is shared by the activity, so it only goes back when this
                // fragment is on top.
                if (activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
        }
    }

    private void openBrowser(String URL) {

        String url = "http://" + URL;
        Intent openURL = new Intent(android.content.Intent.ACTION_VIEW);
        openURL.setData(Uri.parse(url));
        startActivity(openURL);

    }
}
