/*
 * Shows an HTML legal text from MoreDataHelper in a WebView with a transparent background.
 * loadData fetches the text under the key "TermsOfSale" and loads it as UTF-8 HTML. The activity's
 * toolbar back arrow steps back only while this fragment is current.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.data.datahelper.MoreDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingDataProctionFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    public static final String TAG = "SettingDataProctionFragment";
    private final Logger log = LoggerFactory.getLogger(TAG);
    private DashboardActivity activity;
    private WebView DataProctionWebView;
    private MoreDataHelper moreDataHelper;

    public static SettingDataProctionFragment getInstance() {
        return new SettingDataProctionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_fragment_webview, container, false);
    }

    @Override
    public void initVariables() {
        activity = (DashboardActivity) getActivity();
        moreDataHelper = new MoreDataHelper();

    }

    @Override
    public void initViews(View rootView) {
        // Found through the base class's findViewById, not through the rootView passed in.
        DataProctionWebView = findViewById(R.id.settingWebView);
    }

    @Override
    public void postInitViews() {
        // A transparent background lets the screen's own background show behind the HTML.
        DataProctionWebView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void addListeners() {
        activity.ivToolbarBack.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        getDataprotection();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivToolbarBack:
                // The back arrow belongs to the activity, so the check keeps it from going back
                // when another fragment is on top.
                if (activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
        }
    }

    private void getDataprotection() {
        try {
            String mime = "text/html";
            String encoding = "utf-8";
            // With a null base URL, the page loads with an about:blank origin, so relative links
            // in the HTML do not resolve. Any exception, including one from the helper, is logged
            // and leaves the WebView empty.
            DataProctionWebView.loadDataWithBaseURL(null, moreDataHelper.getLegalInformation("TermsOfSale"), mime, encoding, null);
        } catch (Exception e) {
            App.error(TAG, "getDataprotection()", e);
            log.error(TAG, "getDataprotection()", e);
        }
    }
}
