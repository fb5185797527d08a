/*
 * Shows an information page for one device class or user mode in a WebView, choosing the HTML by
 * the key string the fragment was created with. A factory stores the activity, an optional
 * previous fragment and that key. The base class's setup then sets the toolbar title from the key
 * and starts a background task. The task prefers text from DeviceClassInfoDataHelper, falls back
 * to bundled asset pages or string resources, and loads the result into the WebView on the main
 * thread. On back, the same key decides whether the ECG overview reopens its curve.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.global.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceClassInfoDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewECGMeasurementFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebViewFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    /**
     * Instance logger; records the background task's errors and the info line written when no
     * content is found.
     */
    private final Logger log = LoggerFactory.getLogger(WebViewFragment.class);


    /**
     * Keys passed to DeviceClassInfoDataHelper.getDeviceClassInfo in getWebViewDataForDisplay; the
     * two imperial-unit selectors use a string resource as key instead.
     */
    private static final String ECG = "ECG";
    private static final String ACTIVITY_SENSOR = "ActivitySensor";
    private static final String Pulse = "Pulse";
    private static final String PulseOximeter = "PulseOximeter";
    private static final String BLOODPRESSURE = "BloodPressure";
    private static final String GLUCOSE = "Glucose";
    private static final String SCALE = "Scale";
    private static final String SLEEP = "Sleep";
    private static final String PREGNANCYMODE = "PregnancyMode";
    private static final String TEMPERATURE = "Temperature";
    private static final String WATER = "Water";

    /**
     * Also passed to the toolbar control and checked by activity.isCurrentFragment, so it
     * identifies this fragment to the host activity.
     */
    private static final String TAG = "WebViewFragment";
    /**
     * Host activity; set by the factory and again from getActivity() in initVariables, and used
     * for the toolbar, asset reading and the helper's context.
     */
    private HMBaseViewBindingActivity activity;
    private WebView informationWebView;
    /**
     * Fragment shown before this one; only read in onBackPressed for the ECG case, and null when
     * the two-argument factory is used.
     */
    private HMBaseViewBindingFragment frgPrevious;
    /**
     * Kept so onDestroyView can hand it to destroyAsync.
     */
    private WebViewAsyncTask webViewAsyncTask;
    /**
     * Selector compared against Enumeration values in every branch below; a value matching none
     * leads to an empty title and no page loaded.
     */
    private String deviceClassNameForFetchingDataOnWebView;

    /**
     * For callers with no previous fragment; frgPrevious stays null, so onBackPressed skips the
     * ECG step.
     */
    public static WebViewFragment getInstance(HMBaseViewBindingActivity activity, String deviceClassNameForFetchingDataOnWebView) {
        return getInstance(activity, null, deviceClassNameForFetchingDataOnWebView);
    }

    /**
     * Sets fields directly rather than through arguments, so they live only on this instance; a
     * fragment recreated by the system through the empty constructor would have no selector or
     * previous fragment.
     */
    public static WebViewFragment getInstance(HMBaseViewBindingActivity activity, HMBaseViewBindingFragment frgPrevious, String deviceClassNameForFetchingDataOnWebView) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.activity = activity;
        fragment.frgPrevious = frgPrevious;
        fragment.deviceClassNameForFetchingDataOnWebView = deviceClassNameForFetchingDataOnWebView;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout holding wvInformation without attaching it, since the container
        // attaches it.
        return inflater.inflate(R.layout.frg_webview_info, container, false);
    }

    @Override
    public void initVariables() {
        // Replaces the factory's reference with the activity the fragment is attached to; the cast
        // requires a HMBaseViewBindingActivity host.
        activity = (HMBaseViewBindingActivity) getActivity();
    }

    @Override
    public void postInitViews() {
        // Configures the activity's toolbar and bottom menu for this screen with the localized
        // Back label, before the title is set from the selector.
        new HMBaseViewBindingActivity.ToolbarBottomMenuControl(activity, TAG, "", false,
                false, false, true, false, true,
                true, getResources().getString(R.string.Common_btn_Back), false, false, "")
                .handleToolbarBottomMenu();
        setDeviceClassNameInToolbarTitle();
    }

    @Override
    public void addListeners() {
        // The back icon belongs to the activity, so other fragments may set listeners on it too;
        // onClick therefore checks which fragment is current.
        activity.ivToolbarBack.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // A new task per call; THREAD_POOL_EXECUTOR runs it in parallel rather than queued behind
        // other AsyncTasks on the serial executor.
        webViewAsyncTask = new WebViewAsyncTask();
        webViewAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroyView() {
        // Stops the task before the view is torn down, since onPostExecute writes into
        // informationWebView.
        destroyAsync(webViewAsyncTask);
        super.onDestroyView();
    }

    @Override
    public void initViews(View view) {
        // Looked up through the base class's findViewById rather than through the passed view.
        informationWebView = (WebView) findViewById(R.id.wvInformation);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The toolbar is shared, so the click acts only when this fragment is the current one.
        if (id == R.id.ivToolbarBack && activity.isCurrentFragment(TAG)) {
            activity.onBackPressed();
        }
    }

    /**
     * Builds the HTML off the main thread and loads it on completion; the selector and activity
     * are read from the outer fragment.
     */
    private class WebViewAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // Tare mode has no helper entry, so it is answered first from a string resource,
                // with line breaks turned into <br /> so they show in HTML; a failure here is
                // logged and falls through to the lookup below.
                if (Enumeration.UserMode.Tare.getName().equals(deviceClassNameForFetchingDataOnWebView)) {
                    return "<html><head><style type=\"text/css\">body{color: #000;}</style><body>" +
                            getString(R.string.BF950_Tare_function_detail).replace("\n", "<br />") +
                            "</body></head></html>";
                }
            } catch (Exception e) {
                log.error(TAG + " WebViewAsyncTask - doInBackground for device class:" + deviceClassNameForFetchingDataOnWebView + ", error:" + e.getMessage(), e);
            }

            // Helper text takes precedence; the asset fallback runs only when it is null or empty.
            // For example, ECGClass with no helper text reads device_info/ecg/ followed by the
            // file name from R.string.data_privacy_html.
            String deviceClassNameForFetchingDataOnWebViewValue = getWebViewDataForDisplay();
            if (TextUtils.isEmpty(deviceClassNameForFetchingDataOnWebViewValue)) {
                try {
                    if (Enumeration.DeviceClassesName.BloodPressureClass.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
                        // Each asset branch wraps the file content in the same minimal page with
                        // black body text; the file name comes from a string resource, so it can
                        // differ per locale.
                        return "<html><head><style type=\"text/css\">body{color: #000;}</style><body>" + activity.getAssetsDataPrivacy("device_info/bloodpressure/" + getString(R.string.data_privacy_html)) +
                                "</body></head></html>";
                    } else if (Enumeration.DeviceClassesName.BloodGlucoseClass.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
                        return "<html><head><style type=\"text/css\">body{color: #000;}</style><body>" + activity.getAssetsDataPrivacy("device_info/bloodglucose/" + getString(R.string.data_privacy_html)) +
                                "</body></head></html>";
                    } else if (Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
                        return "<html><head><style type=\"text/css\">body{color: #000;}</style><body>" + activity.getAssetsDataPrivacy("device_info/scale/" + getString(R.string.data_privacy_html)) +
                                "</body></head></html>";
                    } else if (Enumeration.DeviceClassesName.PulseClass.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
                        return "<html><head><style type=\"text/css\">body{color: #000;}</style><body>" + activity.getAssetsDataPrivacy("device_info/pulse/" + getString(R.string.data_privacy_html)) +
                                "</body></head></html>";
                    } else if (Enumeration.DeviceClassesName.ECGClass.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
                        return "<html><head><style type=\"text/css\">body{color: #000;}</style><body>" + activity.getAssetsDataPrivacy("device_info/ecg/" + getString(R.string.data_privacy_html)) +
                                "</body></head></html>";
                    } else if (Enumeration.DeviceClassesName.ActivitySensorClass.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
                        return "<html><head><style type=\"text/css\">body{color: #000;}</style><body>" + activity.getAssetsDataPrivacy("device_info/activity/" + getString(R.string.data_privacy_html)) +
                                "</body></head></html>";
                    } else if (Enumeration.DeviceClassesName.PulseOximeterClass.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
                        return "<html><head><style type=\"text/css\">body{color: #000;}</style><body>" + activity.getAssetsDataPrivacy("device_info/pulseoxi/" + getString(R.string.data_privacy_html)) +
                                "</body></head></html>";
                    } else if (Enumeration.DeviceClassesName.SleepClass.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
                        return "<html><head><style type=\"text/css\">body{color: #000;}</style><body>" + activity.getAssetsDataPrivacy("device_info/sleep/" + getString(R.string.data_privacy_html)) +
                                "</body></head></html>";
                    } else if (Enumeration.DeviceClassesName.BF600_ImperialUnit_Info.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
                        // The imperial-unit entries are a string resource wrapped in a font tag,
                        // not a full page.
                        deviceClassNameForFetchingDataOnWebViewValue = "<font color='#000'>";
                        deviceClassNameForFetchingDataOnWebViewValue += getResources().getString(R.string.BF600_ImperialUnit_Info);
                        return deviceClassNameForFetchingDataOnWebViewValue + "</font>";
                    } else if (Enumeration.DeviceClassesName.BF700_ImperialUnit_Info.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
                        deviceClassNameForFetchingDataOnWebViewValue = "<font color='#000'>";
                        deviceClassNameForFetchingDataOnWebViewValue += getResources().getString(R.string.BF600_ImperialUnit_Info);
                        return deviceClassNameForFetchingDataOnWebViewValue + "</font>";
                    } else if (Enumeration.DeviceClassesName.TemperatureClass.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
                        return "<html><head><style type=\"text/css\">body{color: #000;}</style><body>" + activity.getAssetsDataPrivacy("device_info/temperature/" + getString(R.string.data_privacy_html)) +
                                "</body></head></html>";
                    }
                } catch (Exception e) {
                    log.error(TAG + " WebViewAsyncTask - doInBackground for device class:" + deviceClassNameForFetchingDataOnWebView + ", error:" + e.getMessage(), e);
                }
            }
            // Reached when no branch returned: either the non-empty helper text, or an empty
            // result when nothing matched or a branch threw, as for pregnancy mode or water with
            // no helper text.
            return deviceClassNameForFetchingDataOnWebViewValue;
        }

        @Override
        protected void onPostExecute(String value) {
            if (!TextUtils.isEmpty(value)) {
                // The base URL points into the bundled InfoImages assets, so relative image paths
                // in the HTML resolve there; no history URL is kept.
                informationWebView.loadDataWithBaseURL("file:///android_asset/InfoImages/", value, "text/html", "utf-8", null);
            } else {
                // For an empty result nothing is loaded into the WebView; only this info line is
                // logged.
                log.info(TAG + " WebViewAsyncTask - deviceClassNameForFetchingDataOnWebViewValue not found for device class:" + deviceClassNameForFetchingDataOnWebView);
            }
        }
    }

    /**
     * Maps the selector to a helper key and returns the helper's stored text, building a fresh
     * DeviceClassInfoDataHelper for each lookup. Both imperial-unit selectors use the localized
     * BF600 string as key. Any other selector, including Tare, gets an empty string, as does any
     * exception, which is reported to App.error and the logger.
     */
    public String getWebViewDataForDisplay() {
        try {
            if (Enumeration.DeviceClassesName.BloodPressureClass.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
                return new DeviceClassInfoDataHelper(activity).getDeviceClassInfo(BLOODPRESSURE);
            } else if (Enumeration.DeviceClassesName.BloodGlucoseClass.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
                return new DeviceClassInfoDataHelper(activity).getDeviceClassInfo(GLUCOSE);
            } else if (Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
                return new DeviceClassInfoDataHelper(activity).getDeviceClassInfo(SCALE);
            } else if (Enumeration.DeviceClassesName.ActivitySensorClass.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
                return new DeviceClassInfoDataHelper(activity).getDeviceClassInfo(ACTIVITY_SENSOR);
            } else if (Enumeration.DeviceClassesName.PulseOximeterClass.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
                return new DeviceClassInfoDataHelper(activity).getDeviceClassInfo(PulseOximeter);
            } else if (Enumeration.DeviceClassesName.PulseClass.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
                return new DeviceClassInfoDataHelper(activity).getDeviceClassInfo(Pulse);
            } else if (Enumeration.DeviceClassesName.ECGClass.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
                return new DeviceClassInfoDataHelper(activity).getDeviceClassInfo(ECG);
            } else if (Enumeration.DeviceClassesName.BF600_ImperialUnit_Info.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
                return new DeviceClassInfoDataHelper(activity).getDeviceClassInfo(getResources().getString(R.string.BF600_ImperialUnit_Info));
            } else if (Enumeration.DeviceClassesName.BF700_ImperialUnit_Info.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
                return new DeviceClassInfoDataHelper(activity).getDeviceClassInfo(getResources().getString(R.string.BF600_ImperialUnit_Info));
            } else if (Enumeration.DeviceClassesName.SleepClass.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
                return new DeviceClassInfoDataHelper(activity).getDeviceClassInfo(SLEEP);
            } else if (Enumeration.UserMode.Pregnant.getName().equals(deviceClassNameForFetchingDataOnWebView)) {
                return new DeviceClassInfoDataHelper(activity).getDeviceClassInfo(PREGNANCYMODE);
            } else if (Enumeration.DeviceClassesName.TemperatureClass.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
                return new DeviceClassInfoDataHelper(activity).getDeviceClassInfo(TEMPERATURE);
            } else if (Enumeration.DeviceClassesName.WaterClass.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
                return new DeviceClassInfoDataHelper(activity).getDeviceClassInfo(WATER);
            }
        } catch (Exception e) {
            App.error(TAG, "getWebViewDataForDisplay_" + deviceClassNameForFetchingDataOnWebView, e);
            log.error(TAG + " getWebViewDataForDisplay for device class:" + deviceClassNameForFetchingDataOnWebView + ", error:" + e.getMessage(), e);
        }
        return "";
    }

    /**
     * The first matching branch sets the title from a string resource; the two imperial-unit
     * selectors share the unit-selection title, and an unknown selector clears the title to empty.
     */
    public void setDeviceClassNameInToolbarTitle() {
        if (Enumeration.DeviceClassesName.BloodPressureClass.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
            activity.setToolbarTitle(getResources().getString(R.string.Common_lbl_BloodPressure));
        } else if (Enumeration.DeviceClassesName.BloodGlucoseClass.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
            activity.setToolbarTitle(getResources().getString(R.string.Common_lbl_BloodGlucose));
        } else if (Enumeration.DeviceClassesName.PulseOximeterClass.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
            activity.setToolbarTitle(getResources().getString(R.string.Common_lbl_PulseOximeter));
        } else if (Enumeration.DeviceClassesName.ActivitySensorClass.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
            activity.setToolbarTitle(getResources().getString(R.string.Common_lbl_Activity));
        } else if (Enumeration.DeviceClassesName.SleepClass.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
            activity.setToolbarTitle(getResources().getString(R.string.Common_lbl_Sleep));
        } else if (Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
            activity.setToolbarTitle(getResources().getString(R.string.Common_lbl_Weight));
        } else if (Enumeration.DeviceClassesName.PulseClass.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
            activity.setToolbarTitle(getResources().getString(R.string.Pulse_lbl_Pulse));
        } else if (Enumeration.DeviceClassesName.BF600_ImperialUnit_Info.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
            activity.setToolbarTitle(getResources().getString(R.string.Settings_lbl_UnitSelection));
        } else if (Enumeration.DeviceClassesName.BF700_ImperialUnit_Info.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
            activity.setToolbarTitle(getResources().getString(R.string.Settings_lbl_UnitSelection));
        } else if (Enumeration.UserMode.Tare.getName().equals(deviceClassNameForFetchingDataOnWebView)) {
            activity.setToolbarTitle(getResources().getString(R.string.BF950_Tare_function));
        } else if (Enumeration.UserMode.Pregnant.getName().equals(deviceClassNameForFetchingDataOnWebView)) {
            activity.setToolbarTitle(getResources().getString(R.string.BF950_Pregnancy_mode));
        } else if (Enumeration.DeviceClassesName.TemperatureClass.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
            activity.setToolbarTitle(getResources().getString(R.string.Common_lbl_Temperature));
        } else if (Enumeration.DeviceClassesName.WaterClass.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
            activity.setToolbarTitle(getResources().getString(R.string.Common_lbl_Water));
        } else if (Enumeration.DeviceClassesName.ECGClass.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
            activity.setToolbarTitle(getResources().getString(R.string.Common_lbl_ecg));
        } else activity.setToolbarTitle("");
    }

    @Override
    public boolean onBackPressed() {
        // For ECG, the previous fragment is asked to reopen its curve before the default back
        // handling; it must then be an OverviewECGMeasurementFragment, or the cast throws.
        if (Enumeration.DeviceClassesName.ECGClass.getValue().equals(deviceClassNameForFetchingDataOnWebView)) {
            if (frgPrevious != null) {
                OverviewECGMeasurementFragment fragment = (OverviewECGMeasurementFragment) frgPrevious;
                fragment.openEcGCurve(TAG, activity);
            }
        }
        // The base class's result is returned unchanged for every selector.
        return super.onBackPressed();
    }

}
