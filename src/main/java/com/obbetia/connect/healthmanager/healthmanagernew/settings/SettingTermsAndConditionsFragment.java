/*
 * Shows the terms-of-use HTML, fetched from MoreDataHelper under the "TermsOfUse" key, inside a
 * WebView in the dashboard. The base fragment's hooks find the WebView, make its background
 * transparent, attach the toolbar back listener and then load the HTML. The toolbar back button
 * pops this screen only when the activity's current fragment matches this TAG.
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

public class SettingTermsAndConditionsFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    public static final String TAG = SettingTermsAndConditionsFragment.class.getSimpleName();
    /**
     * The logger is named by the TAG string, not by the class object.
     */
    private final Logger log = LoggerFactory.getLogger(TAG);
    private WebView termWebView;
    private MoreDataHelper moreDataHelper;

    private DashboardActivity activity;

    public static SettingTermsAndConditionsFragment getInstance() {
        return new SettingTermsAndConditionsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_fragment_webview, container, false);
    }

    @Override
    public void initVariables() {
        // The cast requires the host to be a DashboardActivity.
        activity = (DashboardActivity) getActivity();
        moreDataHelper = new MoreDataHelper();
    }

    @Override
    public void initViews(View view) {
        // The WebView is looked up through the base class's findViewById helper, not through the
        // passed view.
        termWebView = (WebView) findViewById(R.id.settingWebView);
    }

    @Override
    public void postInitViews() {
        // A transparent background lets the fragment's own background show behind the HTML.
        termWebView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void addListeners() {
        // Replaces the click listener any earlier fragment set on the activity's shared back
        // button.
        activity.ivToolbarBack.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        getTermsandconditiona();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivToolbarBack) {
            // The check stops this listener from popping the back stack when another fragment is
            // current.
            if (activity.isCurrentFragment(TAG)) {
                activity.onBackPressed();
            }
        }
    }

    private void getTermsandconditiona() {
        try {
            // With a null base URL the string is rendered as standalone HTML, decoded as UTF-8.
            termWebView.loadDataWithBaseURL(null, moreDataHelper.getLegalInformation("TermsOfUse"), "text/html", "utf-8", null);
        } catch (Exception e) {
            // A failure is only logged, and the WebView keeps whatever it showed before.
            App.error(TAG, "getTermsandconditiona()", e);
            log.error(TAG, "getTermsandconditiona()", e);
        }
    }
}
