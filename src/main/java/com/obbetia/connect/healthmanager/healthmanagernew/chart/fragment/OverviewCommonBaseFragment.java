/*
 * Hosts two or three child fragments as tabs in a ViewPager for one measurement category, and runs
 * pull-to-refresh syncing with that category's Bluetooth devices. The category comes from the
 * class of the last child (index overviewDataIndex). Predicates combine that class with
 * connection-status flags from the "ConnectionPreferences" preferences to choose what a refresh
 * does: start device services, start an ECG transfer, scan for a glucose meter, or just show a
 * toast. Every fetch increments a shared counter in BleConstants. A Handler timeout resets those
 * counters and stops the spinner when completion callbacks do not arrive first. Record counts that
 * arrive during a refresh are queued and shown by a Timer, one every two seconds.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepDataTableEvent;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.Interface.HandleRefreshEvent;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.adapter.BloodPressureDataListAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.adapter.OverviewCommonBaseFragmentPagerAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApiForNewScale;
import com.google.android.material.tabs.TabLayout;
import com.dalnenor.bleapi.AS87Service;
import com.dalnenor.bleapi.AS97Service;
import com.dalnenor.bleapi.AS98ScannerService;
import com.dalnenor.bleapi.AS99Service;
import com.dalnenor.bleapi.BF1000ScaleService;
import com.dalnenor.bleapi.BF105ScaleService;
import com.dalnenor.bleapi.BF600ScaleService;
import com.dalnenor.bleapi.BF850ScaleService;
import com.dalnenor.bleapi.BF950ScaleService;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.SRBF1ScaleService;
import com.dalnenor.bleapi.SRBF788ScaleService;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.events.ASServiceDataTransferCompleted;
import com.dalnenor.bleapi.events.ECGDeviceDisconnected;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The pager host also acts as click and refresh listener. Clicks are forwarded to the visible
 * page, and refreshes are routed by the category predicates below.
 */
public class OverviewCommonBaseFragment extends HMBaseViewBindingFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = "OverviewCommonBaseFragment";
    /**
     * Devices the user selected for the current category, keyed by model name. onRefresh clears
     * this map, isDeviceAdded refills it, and the ECG branch of onRefresh reads it right after
     * that.
     */
    HashMap<String, Device> deviceClients;

    //@formatter:off
    private DashboardActivity activity;
    /**
     * Device class of the most recently queued record count. The toast timer shows every queued
     * count with this one class, because each new queued event overwrites it.
     */
    private Enumeration.DeviceClassesName deviceClassesRecord;
    /**
     * Created lazily in handleRefreshEvent, and bound to the looper of the thread that first posts
     * a timeout.
     */
    private Handler handler;
    private boolean isFirstTimeLoadViewRequire;
    private Logger log = LoggerFactory.getLogger(OverviewCommonBaseFragment.class);
    /**
     * FIFO of record counts held back while a refresh is visible. UpdateToastEvent appends to it,
     * and the timer task removes from index 0.
     */
    private List<Integer> recordAddedCount = new ArrayList<>();
    /**
     * Guards scheduleAtFixedRate. Scheduling the same TimerTask a second time makes
     * java.util.Timer throw IllegalStateException, so the task is scheduled at most once until
     * cancelTimerTask clears this flag.
     */
    private boolean isCountDownTimerStarted = false;
    private BloodPressureDataListAdapter bloodPressureDataListAdapter;
    private OverviewCommonBaseFragmentPagerAdapter frgPagerAdapter;
    private ViewPager viewPagerOverviewCommonBase;
    private TabLayout tabLayoutOverviewCommonBase;
    /**
     * The most recently posted refresh timeout, kept so completion callbacks and
     * stopCallBackAndRefreshing can remove it from the handler.
     */
    private Runnable runnableEvent;
    private SwipeRefreshLayout srlOverview;
    /**
     * Connection-status preferences. loadData creates it only for screens where pull-to-refresh is
     * enabled, and it stays null otherwise.
     */
    private HMSharedPreferences prefDeviceConnectivity;
    private DeviceDataHelper deviceDataHelper;
    /**
     * The toast Timer and its task are both null while no queue is being drained. cancelTimerTask
     * resets them together.
     */
    private TimerTask timerTaskToastDeviceTransmitsRecords;
    private Timer timerToastDeviceTransmitsRecords;
    //@formatter:on

    public HMBaseViewBindingFragment[] fragmentsForThreeTabPager;
    /**
     * initVariables overwrites this start value with length - 1, or with -1 when there are no
     * children, which is why most predicates check for -1 and the array bounds.
     */
    private int overviewDataIndex = 2;

    /**
     * Three-tab variant: measurement, progress and data pages. The activity and children are
     * stored directly in fields rather than in fragment arguments.
     */
    public static OverviewCommonBaseFragment getInstance(DashboardActivity activity, HMBaseViewBindingFragment pFirstFrg, HMBaseViewBindingFragment pSecondFrg, HMBaseViewBindingFragment pThirdFrg) {
        OverviewCommonBaseFragment vFragment = new OverviewCommonBaseFragment();
        vFragment.activity = activity;
        vFragment.isFirstTimeLoadViewRequire = true;
        vFragment.fragmentsForThreeTabPager = new HMBaseViewBindingFragment[]{pFirstFrg, pSecondFrg, pThirdFrg};
        return vFragment;
    }

    /**
     * Two-tab variant with no progress page. postInitViews then adds only the measurement and data
     * tabs, so the data page sits at index 1.
     */
    public static OverviewCommonBaseFragment getInstance(final DashboardActivity activity, HMBaseViewBindingFragment firstFragment, HMBaseViewBindingFragment secondFragment) {
        OverviewCommonBaseFragment vFragment = new OverviewCommonBaseFragment();
        vFragment.activity = activity;
        vFragment.isFirstTimeLoadViewRequire = true;
        vFragment.fragmentsForThreeTabPager = new HMBaseViewBindingFragment[]{firstFragment, secondFragment};
        return vFragment;
    }

    /**
     * The activity is null only if the instance was not built by getInstance. An existing refresh
     * handler on the activity is kept, and a new one is installed only when none is set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity != null) {
            if (activity.refreshEvent == null) {
                initRefreshEvent();
            }
        }
        return inflater.inflate(R.layout.frg_overview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Must run before postInitViews, which needs frgPagerAdapter, and before any predicate, which
     * needs overviewDataIndex.
     */
    @Override
    public void initVariables() {
        // Replaces the factory-supplied activity with the current host. The cast throws
        // ClassCastException if the host is not a DashboardActivity.
        activity = (DashboardActivity) getActivity();
        // Example: three children give index 2 and two children give index 1. A null array leaves
        // -1, which the guarded predicates treat as no category.
        overviewDataIndex = -1;
        if (fragmentsForThreeTabPager != null) {
            overviewDataIndex = fragmentsForThreeTabPager.length - 1;
            for (int k = 0; k < fragmentsForThreeTabPager.length; k++) {
                fragmentsForThreeTabPager[k].frgViewTabPager = OverviewCommonBaseFragment.this;
            }
        }
        // Uses the child fragment manager because the pages are nested inside this fragment.
        frgPagerAdapter = new OverviewCommonBaseFragmentPagerAdapter(getChildFragmentManager(), fragmentsForThreeTabPager);
        deviceDataHelper = new DeviceDataHelper(activity);
    }

    @Override
    public void initViews(@NonNull View view) {
        tabLayoutOverviewCommonBase = (TabLayout) findViewById(R.id.tabLayoutOverviewCommonBase);
        viewPagerOverviewCommonBase = (ViewPager) findViewById(R.id.viewPagerOverviewCommonBase);
        srlOverview = (SwipeRefreshLayout) findViewById(R.id.srlOverview);
    }

    @Override
    public void postInitViews() {
        // Tabs are added in the same order as the array, so a tab position always equals a page
        // index. Example: two children give Measurement at 0 and Data at 1.
        tabLayoutOverviewCommonBase.addTab(tabLayoutOverviewCommonBase.newTab().setText(activity.getResources().getString(R.string.Overview_lbl_Measurement)));
        if (fragmentsForThreeTabPager != null && fragmentsForThreeTabPager.length > 2) {
            tabLayoutOverviewCommonBase.addTab(tabLayoutOverviewCommonBase.newTab().setText(activity.getResources().getString(R.string.Overview_lbl_Progress)));
        }
        tabLayoutOverviewCommonBase.addTab(tabLayoutOverviewCommonBase.newTab().setText(activity.getResources().getString(R.string.Overview_lbl_Data)));
        setCustomFontInTabLayout(activity, tabLayoutOverviewCommonBase);
        tabLayoutOverviewCommonBase.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPagerOverviewCommonBase.setAdapter(frgPagerAdapter);
        viewPagerOverviewCommonBase.setOffscreenPageLimit(0);

        srlOverview.setColorSchemeColors(getResources().getColor(R.color.tabnavi_highlighted_O));
        // Sets the spinner's end position to 44dp below the top, with no scaling of its start
        // position.
        srlOverview.setProgressViewOffset(false, 0, (int) getResources().getDimension(R.dimen.dim44dp));
    }

    /**
     * Only called with true in this code. True installs the activity-level refresh handler and
     * enables the pull gesture, while false would only disable the gesture.
     */
    private void initSwipeRefreshLayout(boolean isAddEvent) {
        if (isAddEvent) {
            initRefreshEvent();
        }
        toggleSwipeLayout(isAddEvent);
    }

    /**
     * The activity holds a single refreshEvent, so the fragment that last calls this owns the
     * callbacks. Each callback closes over this fragment's views and counters.
     */
    private void initRefreshEvent() {
        activity.refreshEvent = new HandleRefreshEvent() {
            @Override
            public void isRefreshComplete(final boolean isRefreshComplete) {
                // Reacts only once no fetch for this category is still outstanding. A multi-device
                // fetch therefore keeps spinning until the last device finishes. It then cancels
                // the pending timeout and flushes the queued toasts.
                if (isDataTransferCompleteWithBackgroundTask()) {
                    toggleRefreshing(!isRefreshComplete);
                    if (handler != null) {
                        if (runnableEvent != null) {
                            handler.removeCallbacks(runnableEvent);
                        }
                    }
                    showDataCountToast();
                }
            }

            @Override
            public void UpdateToastEvent(int insertedRecordsCounts, Enumeration.DeviceClassesName deviceClass) {
                // Queues the count when it belongs to this screen's category and a refresh is
                // visible: the transfer dialog, the spinner, or a background sleep or activity
                // transfer. Any other count is shown at once. Example: an activity count on the
                // scale screen fails isCurrentDeviceClassOverview and is toasted immediately.
                if (isCurrentDeviceClassOverview(deviceClass) && ((activity.dataTransferIndicatorDialog != null && activity.dataTransferIndicatorDialog.isVisible()) || srlOverview.isRefreshing() || (Constants.isBackgroundDataTrasnfer && isActivitySleepOverviewFetchMeasurementRequire() && (deviceClass == Enumeration.DeviceClassesName.SleepClass || deviceClass == Enumeration.DeviceClassesName.ActivitySensorClass)))) {
                    recordAddedCount.add(insertedRecordsCounts);
                    deviceClassesRecord = deviceClass;
                } else {
                    HMBaseViewBindingActivity.showToastDeviceTransmitsRecords(insertedRecordsCounts, deviceClass);
                }
            }

            // Glucose-connection completion skips the counter check and the toast flush. It only
            // stops the spinner and cancels the timeout.
            @Override
            public void isRefreshCompleteOnGL49Connection(final boolean isRefreshComplete) {
                toggleRefreshing(!isRefreshComplete);
                if (handler != null) {
                    if (runnableEvent != null) {
                        handler.removeCallbacks(runnableEvent);
                    }
                }
            }
        };
    }

    /**
     * Maps the data fragment's class to the device classes whose counts belong on this screen.
     * Activity maps to ActivitySensorClass, scale to DiagnosticScaleClass, sleep to SleepClass,
     * and pulse-area to pulse, water or ECG. Any other category returns false, so its counts are
     * always toasted immediately.
     */
    private boolean isCurrentDeviceClassOverview(Enumeration.DeviceClassesName deviceClass) {
        return overviewDataIndex != -1 && fragmentsForThreeTabPager != null && overviewDataIndex < fragmentsForThreeTabPager.length && (((fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewActivityDataFragment) && (deviceClass == Enumeration.DeviceClassesName.ActivitySensorClass)) || ((fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewScaleDataFragment) && (deviceClass == Enumeration.DeviceClassesName.DiagnosticScaleClass)) || ((fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewSleepDataFragment) && (deviceClass == Enumeration.DeviceClassesName.SleepClass)) || ((fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewPulseAreaDataFragment) && ((deviceClass == Enumeration.DeviceClassesName.PulseClass) || (deviceClass == Enumeration.DeviceClassesName.WaterClass) || (deviceClass == Enumeration.DeviceClassesName.ECGClass))));
    }

    /**
     * @param isRefreshing Set true to start indicator, false to stop indicator
     */
    private void toggleRefreshing(boolean isRefreshing) {
        srlOverview.setRefreshing(isRefreshing);
    }

    /**
     * Toggle SwipeRefreshLayout disable or enable
     *
     * @param isEnable Set true to Enable, false to Disable
     */
    public void toggleSwipeLayout(boolean isEnable) {
        srlOverview.setEnabled(isEnable);
    }

    @Override
    public void addListeners() {
        // The pull-down starts a refresh only when the visible page reports it is already scrolled
        // to the top.
        srlOverview.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                return canScrollUp(parent, child);
            }
        });
        srlOverview.setOnRefreshListener(this);
        // Links tabs and pages both ways. A page swipe selects the matching tab, and a tab
        // selection moves the pager through setFrgInPager.
        viewPagerOverviewCommonBase.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayoutOverviewCommonBase));
        tabLayoutOverviewCommonBase.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setFrgInPager(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Toolbar back and info clicks go through this fragment's onClick, which forwards them to
        // whichever page is visible.
        activity.ivToolbarBack.setOnClickListener(this);
        activity.ivToolbarInfo.setOnClickListener(this);
    }

    /**
     * Compares simple class names case-insensitively. Expects a non-null array and an in-range
     * current item, because nothing here checks either.
     */
    public boolean isCurrentTabPagerFrg(String pClassName) {
        return fragmentsForThreeTabPager[viewPagerOverviewCommonBase.getCurrentItem()].getClass().getSimpleName().equalsIgnoreCase(pClassName);
    }

    /**
     * Selecting position 1 turns off edit mode in the data fragment's list adapter. In a three-tab
     * pager that position is the progress tab, and in a two-tab pager it is the data tab itself.
     * Position 0 does this only for the ECG data fragment.
     */
    private void setFrgInPager(final int pCurrentFrgIndex) {
        viewPagerOverviewCommonBase.setCurrentItem(pCurrentFrgIndex);
        // An index of -1 or a null array throws inside this block. The exception is logged, and
        // the method still updates the toolbar and tab fonts below.
        try {
            if (pCurrentFrgIndex == 1) {
                if (fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewBloodPressureDataFragment) {
                    OverviewBloodPressureDataFragment objBloodPressureFrg = (OverviewBloodPressureDataFragment) fragmentsForThreeTabPager[overviewDataIndex];
                    if (objBloodPressureFrg.bloodPressureDataListAdapter != null && objBloodPressureFrg.bloodPressureDataListAdapter.isEditModeOn) {
                        objBloodPressureFrg.bloodPressureDataListAdapter.setEditModeOff();
                    }
                } else if (fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewBloodGlucoseDataFragment) {
                    OverviewBloodGlucoseDataFragment objBloodGlucoseFrg = (OverviewBloodGlucoseDataFragment) fragmentsForThreeTabPager[overviewDataIndex];
                    if (objBloodGlucoseFrg.bloodGluecoseDataListAdapter != null && objBloodGlucoseFrg.bloodGluecoseDataListAdapter.isEditModeOn) {
                        objBloodGlucoseFrg.bloodGluecoseDataListAdapter.setEditModeOff();
                    }
                } else if (fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewTemperatureDataFragment) {
                    OverviewTemperatureDataFragment objTemperatureFrg = (OverviewTemperatureDataFragment) fragmentsForThreeTabPager[overviewDataIndex];
                    if (objTemperatureFrg.temperatureDataListAdapter != null && objTemperatureFrg.temperatureDataListAdapter.isEditModeOn) {
                        objTemperatureFrg.temperatureDataListAdapter.setEditModeOff();
                    }
                } else if (fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewActivityDataFragment) {
                    OverviewActivityDataFragment objActivityFrg = (OverviewActivityDataFragment) fragmentsForThreeTabPager[overviewDataIndex];
                    if (objActivityFrg.activityDataListAdapter != null && objActivityFrg.activityDataListAdapter.isEditModeOn) {
                        objActivityFrg.activityDataListAdapter.setEditModeOff();
                    }
                } else if (fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewPulseAreaDataFragment) {
                    OverviewPulseAreaDataFragment objPulseAreaFrg = (OverviewPulseAreaDataFragment) fragmentsForThreeTabPager[overviewDataIndex];
                    if (objPulseAreaFrg.pulseAreaDataListAdapter != null && objPulseAreaFrg.pulseAreaDataListAdapter.isEditModeOn) {
                        objPulseAreaFrg.pulseAreaDataListAdapter.setEditModeOff();
                    }
                } else if (fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewPulseOxiDataFragment) {
                    OverviewPulseOxiDataFragment objPulseOxiFrg = (OverviewPulseOxiDataFragment) fragmentsForThreeTabPager[overviewDataIndex];
                    if (objPulseOxiFrg.adapter != null && objPulseOxiFrg.adapter.isEditModeOn) {
                        objPulseOxiFrg.adapter.setEditModeOff();
                    }
                } else if (fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewSleepDataFragment) {
                    OverviewSleepDataFragment objSleepFrg = (OverviewSleepDataFragment) fragmentsForThreeTabPager[overviewDataIndex];
                    if (objSleepFrg.sleepDataListAdapter != null && objSleepFrg.sleepDataListAdapter.isEditModeOn) {
                        objSleepFrg.sleepDataListAdapter.setEditModeOff();
                    }
                } else if (fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewScaleDataFragment) {
                    OverviewScaleDataFragment objScaleFrg = (OverviewScaleDataFragment) fragmentsForThreeTabPager[overviewDataIndex];
                    if (objScaleFrg.scaleDataListAdapter != null && objScaleFrg.scaleDataListAdapter.isEditModeOn) {
                        objScaleFrg.scaleDataListAdapter.setEditModeOff();
                    }
                } else if (fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewWaterDataFragment) {
                    OverviewWaterDataFragment objWaterFrg = (OverviewWaterDataFragment) fragmentsForThreeTabPager[overviewDataIndex];
                    if (objWaterFrg.waterDataListAdapter != null && objWaterFrg.waterDataListAdapter.isEditModeOn) {
                        objWaterFrg.waterDataListAdapter.setEditModeOff();
                    }
                }
            } else if (pCurrentFrgIndex == 0) {
                if (fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewECGDataFragment) {
                    OverviewECGDataFragment ecgDataFrg = (OverviewECGDataFragment) fragmentsForThreeTabPager[overviewDataIndex];
                    if (ecgDataFrg.ecgDataListAdapter != null && ecgDataFrg.ecgDataListAdapter.isEditModeOn) {
                        ecgDataFrg.ecgDataListAdapter.setEditModeOff();
                    }
                }
            }
        } catch (Exception ex) {
            App.error(ex);
            log.error("setFrgInPager", ex);
        }
        // The bottom toolbar menu is chosen from the selected page's simple class name. An empty
        // string is passed when the array is null or the index is out of range.
        activity.handleToolbarBottomMenu(activity, fragmentsForThreeTabPager != null && pCurrentFrgIndex < fragmentsForThreeTabPager.length ? fragmentsForThreeTabPager[pCurrentFrgIndex].getClass().getSimpleName() : "");
        setCustomFontInTabLayout(activity, tabLayoutOverviewCommonBase);
    }

    @Override
    public void loadData() {
        // Enables pull-to-refresh only for three-tab category screens recognised by
        // isOverviewScreen, or for a two-tab screen whose data page is the ECG fragment. On any
        // other screen prefDeviceConnectivity stays null and the gesture is left as it is.
        if (fragmentsForThreeTabPager != null && ((fragmentsForThreeTabPager.length > 2 && isOverviewScreen()) || (fragmentsForThreeTabPager.length > 1 && overviewDataIndex != -1 && fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewECGDataFragment))) {
            // The preferences file stores one boolean per device model under "ConnectionStatus"
            // plus the model name. The fetch predicates read these flags.
            prefDeviceConnectivity = new HMSharedPreferences(activity, "ConnectionPreferences");
            initSwipeRefreshLayout(true);
        }
    }

    @Override
    public void onClick(View view) {
        if (fragmentsForThreeTabPager != null && viewPagerOverviewCommonBase != null && viewPagerOverviewCommonBase.getCurrentItem() < fragmentsForThreeTabPager.length) {
            fragmentsForThreeTabPager[viewPagerOverviewCommonBase.getCurrentItem()].onClick(view);
        }
    }

    /**
     * Returns false when no page can be found, which leaves the refresh gesture free to start.
     */
    public boolean canScrollUp(SwipeRefreshLayout parent, View child) {
        if (fragmentsForThreeTabPager != null && viewPagerOverviewCommonBase != null && viewPagerOverviewCommonBase.getCurrentItem() < fragmentsForThreeTabPager.length) {
            if (fragmentsForThreeTabPager[viewPagerOverviewCommonBase.getCurrentItem()].canScrollUp()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists the category data fragments that support refresh on a three-tab screen. The ECG
     * fragment is not among them, so loadData handles it separately.
     */
    private boolean isOverviewScreen() {
        return overviewDataIndex != -1 && fragmentsForThreeTabPager != null && overviewDataIndex < fragmentsForThreeTabPager.length && (fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewSleepDataFragment || fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewActivityDataFragment || fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewScaleDataFragment || fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewPulseAreaDataFragment || fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewTemperatureDataFragment || fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewBloodPressureDataFragment || fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewBloodGlucoseDataFragment || fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewPulseOxiDataFragment || fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewWaterDataFragment);
    }

    /**
     * True on the pulse-area screen when any of the three pulse-capable tracker flags is set.
     */
    private boolean isPulseOverviewFetchMeasurementRequire() {
        return overviewDataIndex != -1 && fragmentsForThreeTabPager != null && overviewDataIndex < fragmentsForThreeTabPager.length && fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewPulseAreaDataFragment && (prefDeviceConnectivity.getBoolean("ConnectionStatusAS97", false) || prefDeviceConnectivity.getBoolean("ConnectionStatusAS99", false) || prefDeviceConnectivity.getBoolean("ConnectionStatusAS98", false));
    }

    /**
     * Every condition must hold: the ECG or blood-pressure data fragment, the global ECG-connected
     * flag, the stored ECG flag, and an active GATT on the activity's BLE API.
     */
    private boolean isECGOverviewFetchMeasurementRequire() {
        return overviewDataIndex != -1 && fragmentsForThreeTabPager != null && overviewDataIndex < fragmentsForThreeTabPager.length && (fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewECGDataFragment || fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewBloodPressureDataFragment) && BleConstants.mIsECGDeviceConnected && prefDeviceConnectivity != null && prefDeviceConnectivity.getBoolean("ConnectionStatusECG", false) && activity != null && activity.mBleApi != null && activity.mBleApi.mBluetoothLeApi != null && activity.mBleApi.mBluetoothLeApi.getActiveBluetoothGatt() != null;
    }

    /**
     * True on the sleep or activity screen when any tracker flag is set. The extra watch flag
     * counts only on the activity screen.
     */
    private boolean isActivitySleepOverviewFetchMeasurementRequire() {
        return overviewDataIndex != -1 && fragmentsForThreeTabPager != null && overviewDataIndex < fragmentsForThreeTabPager.length && prefDeviceConnectivity != null && (fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewSleepDataFragment || fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewActivityDataFragment) && (prefDeviceConnectivity.getBoolean("ConnectionStatusAS95", false) || prefDeviceConnectivity.getBoolean("ConnectionStatusAS98", false) || prefDeviceConnectivity.getBoolean("ConnectionStatusAS87", false) || prefDeviceConnectivity.getBoolean("ConnectionStatusAS97", false) || prefDeviceConnectivity.getBoolean("ConnectionStatusAS99", false) || ((fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewActivityDataFragment) && prefDeviceConnectivity.getBoolean("ConnectionStatusAW85", false)));
    }

    /**
     * True on the scale screen when any of the eight scale connection flags is set.
     */
    private boolean isScaleOverviewFetchMeasurementRequire() {
        return overviewDataIndex != -1 && fragmentsForThreeTabPager != null && overviewDataIndex < fragmentsForThreeTabPager.length && prefDeviceConnectivity != null && fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewScaleDataFragment && (prefDeviceConnectivity.getBoolean("ConnectionStatusBF1000", false) || prefDeviceConnectivity.getBoolean("ConnectionStatusBF105", false) || prefDeviceConnectivity.getBoolean("ConnectionStatusBF600", false) || prefDeviceConnectivity.getBoolean("ConnectionStatusSRBF788", false) || prefDeviceConnectivity.getBoolean("ConnectionStatusBF720", false) || prefDeviceConnectivity.getBoolean("ConnectionStatusBF850", false) || prefDeviceConnectivity.getBoolean("ConnectionStatusBF950", false) || prefDeviceConnectivity.getBoolean("ConnectionStatusSRBF1", false));
    }

    private boolean isTemperatureFetchMeasurementRequired() {
        return fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewTemperatureDataFragment;
    }

    private boolean isGlucoseFetchMeasurementRequired() {
        return fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewBloodGlucoseDataFragment;
    }

    private boolean isBloodPressureFetchMeasurementRequired() {
        return fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewBloodPressureDataFragment;
    }

    private boolean isPulseOxiFetchMeasurementRequired() {
        return fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewPulseOxiDataFragment;
    }

    /**
     * Only these three categories fetch through tracker or scale services. Every other category
     * takes the isDeviceAdded branch of onRefresh.
     */
    private boolean requiredToSync() {
        return isPulseOverviewFetchMeasurementRequire() || isActivitySleepOverviewFetchMeasurementRequire() || isScaleOverviewFetchMeasurementRequire();
    }

    @Override
    public void onRefresh() {
        // Cleared so a map left over from an earlier refresh is never read. isDeviceAdded refills
        // it before the ECG check uses it.
        deviceClients = null;
        if (requiredToSync()) {
            // Records when this refresh started, so checkAndStartDataTransfer can work out the
            // remaining timeout after a resume.
            activity.RefreshEventLastTime = System.currentTimeMillis();
            // A new fetch starts only when no fetch for this category is outstanding. Otherwise
            // the spinner and a fresh timeout are shown without starting services again, so a
            // second pull does not raise the counters twice.
            if (isDataTransferCompleteWithBackgroundTask()) {
                getMeasurement();
            } else {
                startAutoRefreshing(false);
            }
        } else if (isDeviceAdded()) {
            // ECG path: an ECG model must be among the selected devices and the full ECG predicate
            // must hold.
            if (deviceClients != null && (deviceClients.containsKey("BM93") || deviceClients.containsKey("BM96")) && activity != null && activity instanceof DashboardActivity && isECGOverviewFetchMeasurementRequire()) {

                if (activity.mBleApi != null) {
                    // Starts the ECG transfer only when it is not already running. The timestamp
                    // and timeout are set either way, so the spinner keeps going while an existing
                    // transfer continues.
                    if (!activity.mBleApi.mBluetoothLeApi.isECGDataTransferRunning) {
                        activity.mBleApi.mBluetoothLeApi.startECGDataTransfer(true, false);
                    }
                    activity.RefreshEventLastTime = System.currentTimeMillis();
                    startAutoRefreshing(false);
                } else {
                    toggleRefreshing(false);
                }
            } else {
                // The spinner is stopped at once on this path. Only the pre-Android-12 glucose
                // branch below turns it back on with the 5-second timeout.
                toggleRefreshing(false);

                // On Android 12 and above, BLUETOOTH_CONNECT must be granted before the GATT
                // device's name can be read.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                    if (ContextCompat.checkSelfPermission((HMBaseViewBindingActivity) getActivity(), Manifest.permission.BLUETOOTH_CONNECT) ==
                            PackageManager.PERMISSION_GRANTED) {

                        log.debug(TAG, "onRefresh: showBluetoothAlertDialog isNearByDeviceStatus on");
                        if (isEnableBluetoothPermission()) {
                            log.debug(TAG, "onRefresh: showBluetoothAlertDialog isEnableBluetoothPermission check status");
                            // Checks whether the activity's current GATT device carries the
                            // glucose meter's name. If no device is connected or the glucose meter
                            // is not connected, it marks the meter as needing a connection,
                            // restarts the scan and invalidates the meter's timer. If the name
                            // does not match, it toasts the "device connected" message.
                            if ((activity.mBleApi.mBluetoothLeApi != null) && activity.mBleApi.mBluetoothLeApi.mBluetoothGatt != null && (activity.mBleApi.mBluetoothLeApi.mBluetoothGatt.getDevice() != null && activity.mBleApi.mBluetoothLeApi.mBluetoothGatt.getDevice().getName() != null && activity.mBleApi.mBluetoothLeApi.mBluetoothGatt.getDevice().getName().equalsIgnoreCase("GL49"))) {
                                if (BleConstants.connectedDevices == 0 || !BleConstants.mIsGlucoseDeviceConnected) {
                                    BleConstants.isGlucoseDeviceRequiredToConnected = true;
                                    activity.initiateScanProcessOnResume();
                                    activity.mBleApi.mBluetoothLeApi.invalidateGL49Timer();
                                }
                            } else {
                                App.showToast(activity, getResources().getString(getMsgDeviceAddedOrConnected(true)));
                            }
                        }

                    } else {
                        log.debug(TAG, "onRefresh: showBluetoothAlertDialog isNearByDeviceStatus ask permission");
                        nearByDeviceRequestPermission();
                    }

                } else {
                    // Before Android 12 the adapter state is checked directly. getAdapter returns
                    // null on hardware without Bluetooth, and that case falls through to the
                    // enable request.
                    BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
                    BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();


                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {

                        if (((activity.mBleApi.mBluetoothLeApi != null) && activity.mBleApi.mBluetoothLeApi.mBluetoothGatt != null && (activity.mBleApi.mBluetoothLeApi.mBluetoothGatt.getDevice() != null && activity.mBleApi.mBluetoothLeApi.mBluetoothGatt.getDevice().getName() != null && activity.mBleApi.mBluetoothLeApi.mBluetoothGatt.getDevice().getName().equalsIgnoreCase("GL49")))) {
                            if (BleConstants.connectedDevices == 0 || !BleConstants.mIsGlucoseDeviceConnected) {
                                BleConstants.isGlucoseDeviceRequiredToConnected = true;
                                activity.initiateScanProcessOnResume();
                                activity.mBleApi.mBluetoothLeApi.invalidateGL49Timer();
                                activity.RefreshEventLastTime = System.currentTimeMillis();

                                // Starts the spinner with the 5-second glucose timeout from
                                // getDefaultRefreshMilli(true).
                                startAutoRefreshing(true);
                            }
                        } else {
                            App.showToast(activity, getResources().getString(getMsgDeviceAddedOrConnected(true)));

                        }

                    } else {
                        Constants.isBluetoothOpenedRecently = true;
                        // Asks the user to turn Bluetooth on. Request code 1012 identifies the
                        // result, and the flag records that Bluetooth was requested just now.
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 1012);
                    }

                }
            }
        } else {
            // No device of this category is selected, so the "device added" message is shown
            // instead.
            toggleRefreshing(false);
            App.showToast(activity, getResources().getString(getMsgDeviceAddedOrConnected(false)));
        }
    }

    /**
     * Example: passing true gives a 5 s timeout. Passing false gives 10 s on the scale or pulse
     * screen and 30 s elsewhere.
     */
    private void startAutoRefreshing(boolean isGLConnected) {
        toggleRefreshing(true);
        handleRefreshEvent(getDefaultRefreshMilli(isGLConnected));
    }

    /**
     * Queries the selected devices for the data fragment's category and reports whether any known
     * model key is present. Example: on the blood-pressure screen the ECG selection is merged in,
     * so choosing only an ECG model still counts as added. Any exception, such as an index of -1,
     * gives false and an empty map.
     */
    private boolean isDeviceAdded() {
        boolean booleanAdded;
        deviceClients = null;
        try {
            if (fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewTemperatureDataFragment) {
                deviceClients = deviceDataHelper.showSelectedDevices(Enumeration.DeviceClasses.TemperatureClass.getValue());
                booleanAdded = deviceClients.containsKey("FT95");
            } else if (fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewBloodGlucoseDataFragment) {
                deviceClients = deviceDataHelper.showSelectedDevices(Enumeration.DeviceClasses.BloodGlucoseClass.getValue());
                booleanAdded = deviceClients.containsKey("GL50EVO") || deviceClients.containsKey("GL49");
            } else if (fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewPulseOxiDataFragment) {
                deviceClients = deviceDataHelper.showSelectedDevices(Enumeration.DeviceClasses.PulseOximeterClass.getValue());
                booleanAdded = deviceClients.containsKey("PO60");
            } else if (fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewWaterDataFragment) {
                deviceClients = deviceDataHelper.showWaterDeviceSelectedDevices();
                booleanAdded = deviceClients.containsKey("DM20");
            } else if (fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewBloodPressureDataFragment) {
                deviceClients = deviceDataHelper.showSelectedDevices(Enumeration.DeviceClasses.BloodPressureClass.getValue());
                // putAll merges the ECG selection into the same map, and a model key present in
                // both keeps the ECG entry.
                deviceClients.putAll(deviceDataHelper.showSelectedDevices(Enumeration.DeviceClasses.ECG.getValue()));
                booleanAdded = deviceClients.containsKey("BC57") || deviceClients.containsKey("BC85") || deviceClients.containsKey("BM54") || deviceClients.containsKey("BM57") || deviceClients.containsKey("BM75") || deviceClients.containsKey("BM77") || deviceClients.containsKey("BM85") || deviceClients.containsKey("SRBM1") || deviceClients.containsKey("BC54") || deviceClients.containsKey("SR-BM788") || deviceClients.containsKey("BM93") || deviceClients.containsKey("BM96");
            } else if (fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewScaleDataFragment) {
                deviceClients = deviceDataHelper.showSelectedDevices(Enumeration.DeviceClasses.DiagnosticScaleClass.getValue());
                booleanAdded = deviceClients.containsKey("BF1000") || deviceClients.containsKey("BF105") || deviceClients.containsKey("BF600") || deviceClients.containsKey("SR-BF788") || deviceClients.containsKey("BF700") || deviceClients.containsKey("BF710") || deviceClients.containsKey("BF800") || deviceClients.containsKey("BF850") || deviceClients.containsKey("BF950") || deviceClients.containsKey("GS485") || deviceClients.containsKey("SRBF1") || deviceClients.containsKey("BF720");
            } else if (fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewActivityDataFragment || fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewSleepDataFragment) {
                deviceClients = deviceDataHelper.showActivitySensorSelectedDevices();
                booleanAdded = deviceClients.containsKey("AS80") || deviceClients.containsKey("AS81") || deviceClients.containsKey("AS87") || deviceClients.containsKey("AS95") || deviceClients.containsKey("AS98") || deviceClients.containsKey("AS97") || deviceClients.containsKey("AS99") || (fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewActivityDataFragment && deviceClients.containsKey("AW85"));
            } else if (fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewECGDataFragment) {
                deviceClients = deviceDataHelper.showSelectedDevices(Enumeration.DeviceClasses.ECG.getValue());
                booleanAdded = deviceClients.containsKey("BM93") || deviceClients.containsKey("BM96");
            } else {
                // Reached only for data fragments not tested above, for example the pulse-area
                // fragment. It checks the three pulse-capable tracker models.
                deviceClients = deviceDataHelper.showActivitySensorSelectedDevices();
                booleanAdded = deviceClients.containsKey("AS97") || deviceClients.containsKey("AS98") || deviceClients.containsKey("AS99");
            }
        } catch (Exception ex) {
            log.error(TAG + " isDeviceAdded error", ex);
            deviceClients = new HashMap<>();
            booleanAdded = false;
        }
        return booleanAdded;
    }

    /**
     * True when nothing is outstanding for the category. For activity or sleep, one of the two
     * counters at zero is enough, together with a zero background counter. Example: on the sleep
     * screen with activity 0, sleep 2 and background 0, the result is true.
     */
    private boolean isDataTransferCompleteWithBackgroundTask() {
        return (((isPulseOverviewFetchMeasurementRequire() && BleConstants.pulseDataCounter == 0) || (isActivitySleepOverviewFetchMeasurementRequire() && (BleConstants.activityDataCounter == 0 || BleConstants.sleepDataCounter == 0))) && BleConstants.backgroundTaskCounterActivitySensor == 0) || (isScaleOverviewFetchMeasurementRequire() && BleConstants.scaleDataCounter == 0 && BleConstants.backgroundTaskCounterScale == 0);
    }

    /**
     * Only one category branch runs. Each connected device gets a fetch, and the matching counter
     * is incremented when that fetch starts. trackerDataReceiver, the isRefreshComplete callback
     * and the timeout below bring the counters back toward zero.
     */
    private void getMeasurement() {
        if (isScaleOverviewFetchMeasurementRequire()) {
            // Each call starts its service only when that scale's stored user details exist and
            // its connection flag is set.
            startServiceToCheckFetchScaleMeasurement("ConnectionStatusBF105", BF105ScaleService.class, Constants.currentBF105User);
            startServiceToCheckFetchScaleMeasurement("ConnectionStatusBF600", BF600ScaleService.class, Constants.currentBF600User);
            startServiceToCheckFetchScaleMeasurement("ConnectionStatusSRBF788", SRBF788ScaleService.class, Constants.currentSRBF788User);
            // This scale is reached through BleApiForNewScale rather than a service. It needs a
            // user index above zero and sets the common current user before reconnecting.
            if (prefDeviceConnectivity.getBoolean("ConnectionStatusBF720", false) && Constants.currentBF720User != null && Constants.currentBF720User.getUserIndex() > 0) {
                BleApiForNewScale newScaleDevice = new BleApiForNewScale(activity, OverviewCommonBaseFragment.this);
                Constants.currentCommonUser = Constants.currentBF720User;
                BleConstants.scaleDataCounter++;
                newScaleDevice.reconnectService(Constants.currentBF720User.getUserIndex(), Constants.currentBF720User.getConsentCode());
            }
            startServiceToCheckFetchScaleMeasurement("ConnectionStatusBF850", BF850ScaleService.class, Constants.currentBF850User);
            startServiceToCheckFetchScaleMeasurement("ConnectionStatusBF950", BF950ScaleService.class, Constants.currentBF950User);
            startServiceToCheckFetchScaleMeasurement("ConnectionStatusSRBF1", SRBF1ScaleService.class, Constants.currentSRBF1User);
            startServiceToCheckFetchScaleMeasurement("ConnectionStatusBF1000", BF1000ScaleService.class, Constants.currentBF1000User);
        } else if (isPulseOverviewFetchMeasurementRequire()) {
            // This tracker is read through the activity's direct BLE link. When that link is null
            // nothing is started and no counter is raised.
            if (prefDeviceConnectivity.getBoolean("ConnectionStatusAS99", false)) {
                if (activity.bleForActivity != null) {
                    BleConstants.pulseDataCounter++;
                    activity.bleForActivity.readDataFromDevice(AS99Service.OPCommandData.PulseData, false);
                }
            }
            if (prefDeviceConnectivity.getBoolean("ConnectionStatusAS97", false)) {
                BleConstants.currentAS97Operation = Enumeration.AS97Watch.DashboardScan.getValue();
                startServiceToCheckFetchActivityMeasurement(AS97Service.class, "com.dalnenor.bleapi.AS97Service.as97_getHeartRateHistoryData", true, false, false);
            }
            if (prefDeviceConnectivity.getBoolean("ConnectionStatusAS98", false)) {
                BleConstants.currentAS98Operation = Enumeration.AS98Watch.DashboardScan.getValue();
                startServiceToCheckFetchActivityMeasurement(AS98ScannerService.class, "AS98_getPulseCurrentDayData", true, false, false);
            }
        } else if (isActivitySleepOverviewFetchMeasurementRequire()) {
            if (prefDeviceConnectivity.getBoolean("ConnectionStatusAS95", false)) {
                BleConstants.currentAS95Operation = Enumeration.AS95Watch.DashboardScan.getValue();
                // The sleep screen requests detailed sleep data and raises the sleep counter. Any
                // other screen requests activity totals and raises the activity counter. Example:
                // on the sleep screen the flags are (false, true, false).
                String pAction = (fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewSleepDataFragment) ? "AS95_getDetailActivitySleepData" : "AS95_getTotalActivityData";
                startServiceToCheckFetchActivityMeasurement(ScannerService.class, pAction, false, fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewSleepDataFragment, !(fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewSleepDataFragment));
            }
            if (prefDeviceConnectivity.getBoolean("ConnectionStatusAS98", false)) {
                BleConstants.currentAS98Operation = Enumeration.AS98Watch.DashboardScan.getValue();
                String action = (fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewSleepDataFragment) ? "AS98_getDetailActivitySleepData" : "AS98_getCurrentDayActivityData";
                startServiceToCheckFetchActivityMeasurement(AS98ScannerService.class, action, false, fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewSleepDataFragment, !(fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewSleepDataFragment));
            }
            if (prefDeviceConnectivity.getBoolean("ConnectionStatusAS97", false)) {
                BleConstants.currentAS97Operation = Enumeration.AS97Watch.DashboardScan.getValue();
                // Raises both the sleep and the activity counter. Each broadcast handled by
                // trackerDataReceiver lowers both counters by one.
                startServiceToCheckFetchActivityMeasurement(AS97Service.class, "AS97_getActivityData", false, true, true);
            }
            if (prefDeviceConnectivity.getBoolean("ConnectionStatusAS87", false)) {
                BleConstants.currentAS87Operation = Enumeration.AS87Watch.DashboardScan.getValue();
                startServiceToCheckFetchActivityMeasurement(AS87Service.class, "AS87_getActivityData", false, true, true);
            }
            if (prefDeviceConnectivity.getBoolean("ConnectionStatusAS99", false)) {
                if (activity.bleForActivity != null) {
                    if (fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewSleepDataFragment) {
                        BleConstants.sleepDataCounter++;
                        activity.bleForActivity.readDataFromDevice(AS99Service.OPCommandData.SleepData, false);
                    } else {
                        BleConstants.activityDataCounter++;
                        activity.bleForActivity.readDataFromDevice(AS99Service.OPCommandData.StepData, false);
                    }
                }
            }
            // This watch's transfer is counted after its call, unlike the service starts above.
            if (fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewActivityDataFragment && prefDeviceConnectivity.getBoolean("ConnectionStatusAW85", false)) {
                activity.getAW85TransferData(false);
                BleConstants.activityDataCounter++;
            }
        }
        // Posts the timeout: 10 s for scale or pulse fetches and 30 s for activity or sleep
        // fetches.
        handleRefreshEvent(getDefaultRefreshMilli(false));
    }

    /**
     * Passes the user index and consent code as extras and forces a retrieval. Null user details
     * or a cleared flag start nothing and leave the counter unchanged.
     */
    private void startServiceToCheckFetchScaleMeasurement(String pIsDeviceAddedKey, Class pClassServiceCls, DeviceClientDetails pDeviceDetailsToFetchData) {
        if (pDeviceDetailsToFetchData != null && prefDeviceConnectivity.getBoolean(pIsDeviceAddedKey, false)) {
            Intent intent = new Intent(activity, pClassServiceCls);
            intent.putExtra("userIndex", pDeviceDetailsToFetchData.getUserIndex());
            intent.putExtra("consentCode", pDeviceDetailsToFetchData.getConsentCode());
            intent.putExtra("isForceToRetrive", true);
            BleConstants.scaleDataCounter++;
            activity.startService(intent);
        }
    }

    /**
     * The action name is sent as a boolean extra key set to true. The counters chosen by the three
     * flags are raised before the service is started.
     */
    private void startServiceToCheckFetchActivityMeasurement(Class pCls, String pAction, boolean pIsPulseDataTransfer, boolean pIsSleepDataTransfer, boolean pIsActivityDataTransfer) {
        Intent pIntent = new Intent(activity, pCls);
        pIntent.putExtra(pAction, true);
        if (pIsPulseDataTransfer) {
            BleConstants.pulseDataCounter++;
        }
        if (pIsActivityDataTransfer) {
            BleConstants.activityDataCounter++;
        }
        if (pIsSleepDataTransfer) {
            BleConstants.sleepDataCounter++;
        }
        activity.startService(pIntent);
    }

    /**
     * Each call replaces runnableEvent, so later removeCallbacks calls target only the newest
     * timeout. When it fires, the timeout stops the spinner and resets the counter for this
     * category. Any category other than activity, sleep or scale resets the pulse counter. It then
     * clears the background counters if their predicates hold and flushes the toast queue.
     */
    private void handleRefreshEvent(Long pTimeToFinishRefreshing) {
        runnableEvent = new Runnable() {
            @Override
            public void run() {
                toggleRefreshing(false);

                // Need to check if glucose -> Then no need to show update data counter toast, just Glucose device is connected
                if (fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewBloodGlucoseDataFragment) {
                    App.showToast(activity, getResources().getString(getMsgDeviceAddedOrConnected(true)));
                } else {
                    if (fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewActivityDataFragment) {
                        BleConstants.activityDataCounter = 0;
                    } else if (fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewSleepDataFragment) {
                        BleConstants.sleepDataCounter = 0;
                    } else if (fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewScaleDataFragment) {
                        BleConstants.scaleDataCounter = 0;
                    } else {
                        BleConstants.pulseDataCounter = 0;
                    }
                    if (isActivitySleepOverviewFetchMeasurementRequire()) {
                        BleConstants.backgroundTaskCounterActivitySensor = 0;
                    }
                    if (isScaleOverviewFetchMeasurementRequire()) {
                        BleConstants.backgroundTaskCounterScale = 0;
                    }
                    showDataCountToast();
                }
            }
        };
        // The Handler is created on first use and bound to the calling thread's looper, which here
        // is the UI thread.
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(runnableEvent, pTimeToFinishRefreshing);
    }

    /**
     * Example: the glucose path gives 5000 ms, a scale or pulse fetch gives 10000 ms, and an
     * activity, sleep or ECG wait gives 30000 ms.
     */
    private long getDefaultRefreshMilli(boolean pIsGLConnected) {
        return pIsGLConnected ? 5000L : ((isScaleOverviewFetchMeasurementRequire() || isPulseOverviewFetchMeasurementRequire()) ? 10000L : 30000L);
    }

    /**
     * Cancels the pending timeout before stopping the spinner, so a late timeout does not reset
     * counters or show toasts afterwards.
     */
    private void stopCallBackAndRefreshing() {
        if (handler != null) {
            if (runnableEvent != null) {
                handler.removeCallbacks(runnableEvent);
            }
        }
        toggleRefreshing(false);
    }

    /**
     * The days and nights the AS87 or AS97 sends (both as its service decodes them) for the fetch
     * started here are stored (AS87Service maps the sleep stages as AS97Service.sleepMode does);
     * the overview reloads them.
     */
    private final BroadcastReceiver trackerDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Step data is passed on as a raw string. Sleep data arrives as JSON mapping each key
            // to a map of names to integers, and Gson returns null when that extra is absent.
            String days = intent.getStringExtra("stepData");
            Map<String, HashMap<String, Integer>> nights = new Gson().fromJson(intent.getStringExtra("sleepData"),
                    new TypeToken<Map<String, HashMap<String, Integer>>>() {
                    }.getType());
            // Parsing and storing run on a background thread. onPostExecute then runs on the UI
            // thread, where the counters and the event bus are updated.
            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... none) {
                    return Utilities.parseAS87Data(days, context) + Utilities.didGetSleepSamples(context, nights, AS97Service::sleepMode, log);
                }

                @Override
                protected void onPostExecute(Integer stored) {
                    // Each broadcast lowers both counters by one, clamped at zero. A broadcast
                    // that lands after the timeout has already reset the counters therefore cannot
                    // drive them negative.
                    BleConstants.activityDataCounter = Math.max(0, BleConstants.activityDataCounter - 1);
                    BleConstants.sleepDataCounter = Math.max(0, BleConstants.sleepDataCounter - 1);
                    // The completion event returns to this fragment through
                    // onASServiceDataTransferCompleted, which decides whether to flush the toast
                    // queue.
                    BleApi.getNotificationInstance().post(new ASServiceDataTransferCompleted());
                }
            }.execute();
        }
    };

    /**
     * Undoes the bus and receiver registrations made in onResume, so the two calls must stay
     * paired.
     */
    @Override
    public void onPause() {
        BleApi.unRegisterForNotifications(this);
        activity.unregisterReceiver(trackerDataReceiver);
        super.onPause();
    }

    /**
     * True with a non-empty queue starts draining: the first toast after 1 ms, then one every 2 s.
     * Example: a queue of [3, 5] shows 3, then 5, and on the next tick finds the queue empty and
     * cancels itself. False, or an empty queue, stops the timer and leaves any queued counts in
     * place.
     */
    private void showDataCountToast(boolean pIsDataUpdatedViaRefresh) {
        if (pIsDataUpdatedViaRefresh && recordAddedCount != null && recordAddedCount.size() > 0) {
            if (timerToastDeviceTransmitsRecords == null) {
                timerToastDeviceTransmitsRecords = new Timer();
            }
            if (timerTaskToastDeviceTransmitsRecords == null) {
                timerTaskToastDeviceTransmitsRecords = new TimerTask() {
                    @Override
                    public void run() {
                        //Called when the TimerTask is executing
                        try {
                            if (recordAddedCount.size() == 0) {
                                cancelTimerTask();
                            } else {
                                HMBaseViewBindingActivity.showToastDeviceTransmitsRecords(recordAddedCount.get(0), deviceClassesRecord);
                                // Because the argument is an Integer, the remove(Object) overload
                                // runs and removes the first equal element, which is the head just
                                // shown.
                                recordAddedCount.remove(recordAddedCount.get(0));
                            }
                        } catch (Exception ex) {
                            App.error(TAG, "showToastDeviceTransmitsRecords - TimerTask ", ex);
                        }
                    }
                };
            }
            if (!isCountDownTimerStarted) {
                // Shows one queued record-count toast every 2 seconds
                timerToastDeviceTransmitsRecords.scheduleAtFixedRate(timerTaskToastDeviceTransmitsRecords, 1, 2000L);
                isCountDownTimerStarted = true;
            }
        } else {
            cancelTimerTask();
        }
    }

    /**
     * Always flushes, used where a refresh has just ended.
     */
    private void showDataCountToast() {
        showDataCountToast(true);
    }

    /**
     * A cancelled java.util.Timer cannot be scheduled again. Both fields are therefore nulled and
     * the started flag cleared, so the next flush builds a new timer and task.
     */
    private void cancelTimerTask() {
        if (timerTaskToastDeviceTransmitsRecords != null) {
            timerTaskToastDeviceTransmitsRecords.cancel();
        }
        if (timerToastDeviceTransmitsRecords != null) {
            timerToastDeviceTransmitsRecords.cancel();
            if (timerToastDeviceTransmitsRecords != null) {
                timerToastDeviceTransmitsRecords.purge();
            }
        }
        timerTaskToastDeviceTransmitsRecords = null;
        timerToastDeviceTransmitsRecords = null;
        isCountDownTimerStarted = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reinstalls the activity-level refresh handler if it was cleared while this fragment was
        // paused.
        if (activity.refreshEvent == null) {
            initRefreshEvent();
        }
        // Registration lets the @Subscribe methods below receive completion, sleep-table and
        // ECG-disconnect events.
        BleApi.registerForNotifications(this);
        // Listens for the full-history and current-day activity results of both tracker services.
        IntentFilter trackerData = new IntentFilter(AS87Service.AS87_REQUEST_FOR_ACTIVITY_DATA);
        trackerData.addAction(AS87Service.AS87_REQUEST_FOR_CURRENT_DAY_ACTIVITY_DATA);
        trackerData.addAction(AS97Service.AS97_REQUEST_FOR_ACTIVITY_DATA);
        trackerData.addAction(AS97Service.AS97_REQUEST_FOR_CURRENT_DAY_ACTIVITY_DATA);
        // Android 13 and above requires the exported flag on runtime receivers. Older versions
        // instead require senders to hold the app-private permission named by the package name
        // plus that suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(trackerDataReceiver, trackerData, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(trackerDataReceiver, trackerData, activity.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        // Opened right after a scale was added: the search for its measurement starts here.
        if (getArguments() != null && getArguments().getBoolean("needToStartScanning")) {
            // The flag is removed so later resumes do not start the scan again.
            getArguments().remove("needToStartScanning");
            activity.initiateScanProcessOnResume();
        }
        checkAndStartDataTransfer();
    }

    /**
     * Resumes a refresh that was still outstanding when the fragment left, or an ECG transfer that
     * is still running. The remaining time is measured from RefreshEventLastTime. Example: a scale
     * fetch resumed 4 s after it started gets 10000 - 4000 = 6000 ms. Resumed after 12 s it gets
     * -2000, so the spinner is stopped at once. A remaining time above the full timeout, as when
     * the clock moved backwards, is also stopped.
     */
    private void checkAndStartDataTransfer() {
        if (requiredToSync() && ((fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewScaleDataFragment && BleConstants.scaleDataCounter > 0) || (fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewSleepDataFragment && BleConstants.sleepDataCounter > 0) || (fragmentsForThreeTabPager[overviewDataIndex] instanceof OverviewActivityDataFragment && BleConstants.activityDataCounter > 0) || (isPulseOverviewFetchMeasurementRequire() && BleConstants.pulseDataCounter > 0)) || (isECGOverviewFetchMeasurementRequire() && activity.mBleApi.mBluetoothLeApi.isECGDataTransferRunning)) {
            initSwipeRefreshLayout(true);
            toggleRefreshing(true);
            long remainTime = getDefaultRefreshMilli(false) - (System.currentTimeMillis() - activity.RefreshEventLastTime);
            if (remainTime > 0 && remainTime <= getDefaultRefreshMilli(false)) {
                handleRefreshEvent(remainTime);
            } else {
                stopCallBackAndRefreshing();
            }
        }
    }

    /**
     * The queue is held back only during a background transfer while the spinner is showing. In
     * that case isRefreshComplete or the timeout flushes it later.
     */
    @Subscribe
    public void onASServiceDataTransferCompleted(ASServiceDataTransferCompleted e) {
        showDataCountToast(!Constants.isBackgroundDataTrasnfer || !srlOverview.isRefreshing());
    }

    /**
     * Uses the same hold-back rule as completed service transfers.
     */
    @Subscribe
    public void onUpdateDataTable(UpdateSleepDataTableEvent e) {
        showDataCountToast(!Constants.isBackgroundDataTrasnfer || !srlOverview.isRefreshing());
    }

    @Override
    public void onDestroy() {
        // Stops the toast timer and the refresh timeout so they do not keep firing after the fragment is gone.
        cancelTimerTask();
        if (handler != null) {
            // Passing null removes every pending callback on this handler, not just the latest
            // timeout.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Bus events may be delivered off the UI thread, so the spinner and timeout are handled
     * through runOnUiThread.
     */
    @Subscribe
    public void onECGDeviceDisconnected(final ECGDeviceDisconnected event) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopCallBackAndRefreshing();
                // The queued counts are flushed only when the disconnect reports inserted
                // blood-pressure or ECG records.
                if (event.getBpInsertedRecordsCounts() > 0 || event.getEcgInsertedRecordsCounts() > 0) {
                    showDataCountToast();
                }
            }
        });
    }

    /**
     * True selects the "device connected" message used on glucose paths, and false selects the
     * "device added" message shown when no device is selected.
     */
    @StringRes
    private int getMsgDeviceAddedOrConnected(boolean pIsGlucoseConnected) {
        return pIsGlucoseConnected ? R.string.ToastMessage_Overview_DeviceConnect : R.string.ToastMessage_Overview_DeviceAdded;
    }
}
