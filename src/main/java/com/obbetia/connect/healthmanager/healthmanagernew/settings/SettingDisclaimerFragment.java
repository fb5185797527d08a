/*
 * Shows a fixed legal text inside a WebView in the dashboard. The base fragment's lifecycle calls
 * initVariables, initViews, postInitViews, addListeners and then loadData. Together they set up
 * the toolbar under this fragment's TAG, take over the shared toolbar back button and load the
 * HTML returned by MoreDataHelper. The host activity's fragment tracking by TAG decides whether a
 * back tap is acted on.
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
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the legal text stored under the key "Disclaimer" in a WebView, with a back button on
 * the toolbar.
 */
public class SettingDisclaimerFragment extends HMBaseViewBindingFragment
        implements View.OnClickListener {
    /**
     * Used both as the toolbar owner's tag and as the key for isCurrentFragment, so it must match
     * what the dashboard tracks.
     */
    public static final String TAG = SettingDisclaimerFragment.class.getSimpleName();
    private WebView disclaimerWebView;
    private MoreDataHelper moreDataHelper;
    /**
     * Errors go to both this logger and App.error.
     */
    private final Logger log = LoggerFactory.getLogger(TAG);

    private DashboardActivity activity;

    public static SettingDisclaimerFragment getInstance() {
        return new SettingDisclaimerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.setting_fragment_webview, container, false);
    }

    @Override
    public void initVariables() {
        // The cast requires a DashboardActivity host.
        activity = (DashboardActivity) getActivity();
        moreDataHelper = new MoreDataHelper();
    }

    @Override
    public void initViews(View view) {
        // The WebView id comes from a layout shared by the settings web pages.
        disclaimerWebView = (WebView) findViewById(R.id.settingWebView);
    }

    @Override
    public void postInitViews() {
        // A transparent background lets the layout behind show through the HTML page.
        disclaimerWebView.setBackgroundColor(Color.TRANSPARENT);
        // Sets the toolbar title to the disclaimer label and configures toolbar and bottom menu
        // items for this fragment, keyed by TAG.
        new HMBaseViewBindingActivity.ToolbarBottomMenuControl(activity, TAG, getString(R.string.Setting_lbl_Disclaimer), false,
                false, false, true, false, true, false, "", false, false, "").handleToolbarBottomMenu();
    }

    @Override
    public void addListeners() {
        // Replaces the shared toolbar back listener that the previous fragment set.
        activity.ivToolbarBack.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Loading happens after addListeners, so the back button already works while the page
        // renders.
        getDisclaimerData();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivToolbarBack) {
            // Ignores the tap unless this fragment is on top.
            if (activity.isCurrentFragment(TAG)) {
                activity.onBackPressed();
            }
        }
    }

    private void getDisclaimerData() {
        try {
            // The HTML comes from MoreDataHelper, not the network. A null base URL means relative
            // links in it have no base to resolve against.
            disclaimerWebView.loadDataWithBaseURL(null, moreDataHelper.getLegalInformation("Disclaimer"), "text/html", "utf-8", null);
        } catch (Exception e) {
            // On failure the WebView stays empty, and the fragment remains usable with a working
            // back button.
            App.error(TAG, "getDisclaimerData()", e);
            log.error(TAG, "getDisclaimerData()", e);
        }
    }
}
