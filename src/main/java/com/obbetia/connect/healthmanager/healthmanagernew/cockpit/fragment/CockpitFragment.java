/*
 * Shows the dashboard's list of measurement categories, taken from the shared
 * HMBaseViewBindingActivity.deviceClasses list, and lets the user open each category's overview.
 * loadData measures the recycler once, keeps the result in the static rvActualHeight, and then
 * calls fetchData. fetchData starts FetchDataAsync, which reads the stored per-user class
 * configuration into deviceClasses on a worker thread. On the UI thread it then rebuilds
 * ckDeviceList through setCockpitCategoryDisplay and hands that list to the adapter. The static
 * updateDeviceClass and update-category helpers change deviceClasses in place and save the whole
 * list as JSON, trying an update first and an insert second.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment;

import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceClassConfigurationDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewActivityDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewActivityGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewActivityMeasurementFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewBloodGlucoseDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewBloodGlucoseGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewBloodGlucoseMeasurementFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewBloodPressureDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewBloodPressureGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewBloodPressureMeasurementFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewECGDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewECGMeasurementFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewPulseAreaDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewPulseAreaGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewPulseAreaMeasurementFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewPulseOxiDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewPulsoxiGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewPulsoxiMeasurementFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewScaleDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewScaleGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewScaleMeasurementFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewSleepDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewSleepGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewSleepMeasurementFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewTemperatureDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewTemperatureGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewTemperatureMeasurementFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewWaterDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewWaterGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewWaterMeasurementFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.adapter.CockpitDeviceListAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.bean.CockpitDeviceListBean;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.bean.DeviceClass;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.bean.DeviceClassHM;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.DeviceCategoryFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.UserProfileFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.CommonBaseFragmentTwoTab;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.GuestUserAccountDetailsFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.SettingHmProFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.FloatingActionButtonLayout;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMAsyncTask;
import com.obbetia.connect.healthmanager.healthmanagernew.util.RecyclerViewItemDecorationLastItem;
import com.google.gson.Gson;
import com.dalnenor.bleapi.AS99Service;
import com.dalnenor.bleapi.BleConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cockpit screen fragment. Besides its own lifecycle, it offers static helpers that other screens
 * call to show categories and save their visibility and order.
 */
public class CockpitFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    public static final String TAG = CockpitFragment.class.getSimpleName();
    public final Logger log = LoggerFactory.getLogger(CockpitFragment.class);
    /**
     * Shared instance that getInstance creates lazily and then returns every time. Lists and views
     * on it can therefore survive from an earlier visit.
     */
    public static CockpitFragment frgCockpit;
    public DeviceClassConfigurationDataHelper deviceClassConfigurationDataHelper = null;
    public ArrayList<DeviceClassHM> visibleDeviceClassesListData = new ArrayList<>();
    public ArrayList<DeviceClassHM> invisibleDeviceClassesListData = new ArrayList<>();
    public CockpitDeviceListAdapter ckpitDeviceListAdapter;
    public ArrayList<CockpitDeviceListBean> ckDeviceList;
    public RecyclerView rvDeviceClasses;
    /**
     * Usable recycler height in pixels, or -1 until measured. It is static, so once a positive
     * height is found, later instances skip the measuring step in loadCockpitDevices.
     */
    public static int rvActualHeight = -1;
    public LinearLayout llNoDevice, llAddDevice;
    public Gson gson;
    public String json;
    /**
     * Height of the add-device footer, taken once in setCockpitCategoryListSize. It is subtracted,
     * whole or halved, from the item height given to the adapter.
     */
    public int removeHeightFromFooterRecyclerView;
    private FetchDataAsync fetchDataAsync;
    private DashboardActivity activity;
    private Handler handler;
    private RelativeLayout rlRoot, rlHMPro;
    private RelativeLayout rlMainActivityCockpitDisplay;
    private ImageView ivHmproIcon;
    private TextView ivCloseIcon;
    public RecyclerViewItemDecorationLastItem recyclerViewItemDecorationLastItem;
    public FloatingActionButtonLayout floatingActionButtonLayout;
    /**
     * Titles of the categories that are currently visible. setCockpitCategoryDisplay rebuilds this
     * list and also writes it into the floating button layout's field of the same name.
     */
    public ArrayList<String> fabTitleIdsWhichRequireToHide;
    public static int noOfCockpitItem;

    /**
     * Returns the single shared fragment and creates it only on the first call.
     */
    public static CockpitFragment getInstance() {
        {
            if (frgCockpit == null)
                frgCockpit = new CockpitFragment();
            return frgCockpit;
        }
    }

    /*This method is used to update list of device class
     * and their display location (show at which location)*/
    public static void updateDeviceClass(String name, int sequence, int defaultClassSequence, boolean show) {
        for (int i = 0; i < HMBaseViewBindingActivity.deviceClasses.size(); i++) {
            if (HMBaseViewBindingActivity.deviceClasses.get(i).getDeviceClassName().equals(name)) {
                HMBaseViewBindingActivity.deviceClasses.set(i, new DeviceClass(name, show, sequence, defaultClassSequence));
                break;
            }
        }
    }

    /*This method is used to update list of device class
     * and their show/hide position (if show is false then it will not be is list view)*/
    public static void updateDeviceClass(String name, boolean show) {
        // Changes only the show flag of the first matching entry and keeps its sequences. An
        // unknown name is ignored.
        for (int i = 0; i < HMBaseViewBindingActivity.deviceClasses.size(); i++) {
            if (HMBaseViewBindingActivity.deviceClasses.get(i).getDeviceClassName().equals(name)) {
                HMBaseViewBindingActivity.deviceClasses.get(i).setShow(show);
                break;
            }
        }
    }

    /*This method is used to update list of device class
     * and their show location*/
    public static void updateDeviceClass(String className, int sequence) {
        // Sets only the display sequence of the first matching class, which
        // sortDeviceClassesListData later orders by. Its show flag and default sequence are kept.
        for (int i = 0; i < HMBaseViewBindingActivity.deviceClasses.size(); i++) {
            if (HMBaseViewBindingActivity.deviceClasses.get(i).getDeviceClassName().equals(className)) {
                HMBaseViewBindingActivity.deviceClasses.get(i).setClassSequence(sequence);
                break;
            }
        }
    }

    /**
     * Marks each given class as shown and then saves the whole deviceClasses list for
     * Constants.USER_ID. A null or empty argument returns before anything is changed or saved. A
     * SQLite failure goes to both App.error and the given logger, and is not rethrown.
     */
    public static void updateCockpitCategory(HMBaseViewBindingActivity activity, Logger log, String... deviceConstantClassName) {
        if (deviceConstantClassName == null || deviceConstantClassName.length <= 0)
            return;

        String className;
        for (int i = 0; i < deviceConstantClassName.length; i++) {
            className = deviceConstantClassName[i];
            updateDeviceClass(className, true);
        }

        try {
            DeviceClassConfigurationDataHelper deviceClassConfigurationDataHelper = new DeviceClassConfigurationDataHelper(activity);
            Gson gson = new Gson();

            updateOrInsertDeviceClassCategory(deviceClassConfigurationDataHelper, gson);
        } catch (SQLiteException e) {
            App.error(TAG, "updateCockpitCategory", e);
            log.error(TAG + "_updateCockpitCategory", e);
        }
    }

    /**
     * Same as the user-specific overload below, for the current Constants.USER_ID.
     */
    public static void updateCockpitDeviceCategory(HMBaseViewBindingActivity activity, String... deviceConstantClassName) {
        updateCockpitDeviceCategory(Constants.USER_ID, activity, deviceConstantClassName);
    }

    /**
     * Marks each named class visible in deviceClasses and saves the full list for UserId. Unlike
     * updateCockpitCategory, an empty array still leads to a save. A SQLite failure is reported
     * only through App.error.
     */
    public static void updateCockpitDeviceCategory(int UserId, HMBaseViewBindingActivity activity, String... deviceConstantClassName) {
        String className;
        for (int i = 0; i < deviceConstantClassName.length; i++) {
            className = deviceConstantClassName[i];
            updateDeviceClass(className, true);
        }

        try {
            DeviceClassConfigurationDataHelper deviceClassConfigurationDataHelper = new DeviceClassConfigurationDataHelper(activity);
            Gson gson = new Gson();

            updateOrInsertDeviceClassCategory(UserId, deviceClassConfigurationDataHelper, gson);
        } catch (SQLiteException e) {
            App.error(TAG, "updateCockpitDeviceCategory", e);
        }
    }

    /**
     * Saves deviceClasses for the current Constants.USER_ID; see the overload below.
     */
    public static void updateOrInsertDeviceClassCategory(DeviceClassConfigurationDataHelper deviceClassConfigurationDataHelper, Gson gson) throws SQLiteException {
        updateOrInsertDeviceClassCategory(Constants.USER_ID, deviceClassConfigurationDataHelper, gson);
    }

    /**
     * Upsert of the full deviceClasses list as one JSON string. On the first save for a user, for
     * example, no row exists, so the update returns 0, the insert runs, and it returns a positive
     * count. If both return 0 or less, only an error is logged; nothing is thrown.
     */
    public static void updateOrInsertDeviceClassCategory(int userId, DeviceClassConfigurationDataHelper deviceClassConfigurationDataHelper, Gson gson) throws SQLiteException {
        long noOfItemUpdate = 0;
        noOfItemUpdate = deviceClassConfigurationDataHelper.updateDeviceClassConfiguration(userId, gson.toJson(HMBaseViewBindingActivity.deviceClasses));
        if (noOfItemUpdate <= 0) {
            noOfItemUpdate = deviceClassConfigurationDataHelper.insertDeviceClassConfiguration(userId, gson.toJson(HMBaseViewBindingActivity.deviceClasses));
            if (noOfItemUpdate <= 0) {
                App.error(TAG, "updateOrInsertDeviceClassCategory: not success");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.frg_cockpit, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base class setup runs only while the fragment is attached to an activity. If it is
        // detached, the view is left unset.
        if (isAdded() && getActivity() != null) {
            super.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void initVariables() {
        // The host must be a DashboardActivity; any other host makes this cast throw
        // ClassCastException.
        activity = (DashboardActivity) getActivity();

        recyclerViewItemDecorationLastItem = new RecyclerViewItemDecorationLastItem(this);
        ckDeviceList = new ArrayList<>();
        gson = new Gson();
        deviceClassConfigurationDataHelper = new DeviceClassConfigurationDataHelper(activity);
        // The fragment instance is shared, so lists filled on an earlier visit are emptied here
        // before new data is loaded.
        if (visibleDeviceClassesListData != null && !visibleDeviceClassesListData.isEmpty())
            visibleDeviceClassesListData.clear();
        if (invisibleDeviceClassesListData != null && !invisibleDeviceClassesListData.isEmpty())
            invisibleDeviceClassesListData.clear();
        // Created on the thread that calls initVariables. fetchData posts its delayed start to
        // this handler.
        handler = new Handler();
    }

    @Override
    public void initViews(View view) {
        rlMainActivityCockpitDisplay = view.findViewById(R.id.llRViewRoot);
        rvDeviceClasses = view.findViewById(R.id.rvDeviceClasses);
        llNoDevice = view.findViewById(R.id.llNoDevice);
        llAddDevice = view.findViewById(R.id.llAddDevice);
        rlRoot = findViewById(R.id.rlRoot);
        // Shows the activity's floating button area while this screen is active; onDestroyView
        // sets it to GONE again.
        activity.findViewById(R.id.fbLayout).setVisibility(View.VISIBLE);

        rlHMPro = view.findViewById(R.id.rlHMPro);
        ivCloseIcon = view.findViewById(R.id.ivCloseIcon);
        // Gets the fabTitleIdsWhichRequireToHide value that holds at this moment. The up-to-date
        // list is assigned to the layout later, in setCockpitCategoryDisplay.
        floatingActionButtonLayout = new FloatingActionButtonLayout(activity, CockpitFragment.this, TAG, fabTitleIdsWhichRequireToHide, activity.findViewById(R.id.rvMainActivity));
    }

    @Override
    public void postInitViews() {
        // The toolbar is shared with other fragments, so it is set up for this screen only when
        // this screen is the current fragment.
        if (activity.isCurrentFragment(TAG))
            activity.handleToolbarBottomMenu(activity, TAG);
        // The adapter gets the same ckDeviceList object. setCockpitCategoryDisplay clears and
        // refills that list in place, so the adapter sees the changes after notifyDataSetChanged.
        ckpitDeviceListAdapter = new CockpitDeviceListAdapter(activity, this, rvDeviceClasses, ckDeviceList);
        rvDeviceClasses.setLayoutManager(new LinearLayoutManager(activity));
        rvDeviceClasses.setNestedScrollingEnabled(false);
        rvDeviceClasses.setAdapter(ckpitDeviceListAdapter);
        showHMProCard();
    }

    /**
     * Decides whether the data-transfer card is shown. A per-user flag that is set means the user
     * closed the card, and its visibility is then not touched. Otherwise the card is hidden when
     * checkNonSupportedDevicesForHmPro reports true and shown when it reports false. Any exception
     * is only logged.
     */
    public void showHMProCard() {
        try {
            // The key adds the user id, so closing the card for one user does not hide it for
            // another.
            boolean isHMPRoDataClose = moveDataToHmPro.getBoolean("isHMPRoDataTransferClose" + Constants.USER_ID, false);
            log.debug(TAG + " : showHMProCard()" + " isNonSupportedDevicesAdded => "  + ", isHMPRoDataTransferClose => : " + isHMPRoDataClose);
            if (!isHMPRoDataClose) {
                boolean isNonSupportedDevicesAdded = checkNonSupportedDevicesForHmPro();
                log.debug(TAG + " : showHMProCard()" + "  => " +", isNonSupportedDevicesAdded => : " + isNonSupportedDevicesAdded);
                if (isNonSupportedDevicesAdded) {
                    rlHMPro.setVisibility(View.GONE);
                } else {
                    rlHMPro.setVisibility(View.VISIBLE);
                }
            } else {
                log.debug(TAG + " : showHMProCard()" + " isHMPRoDataTransferClose => " + ", => User Clicked tile Close button ");
            }
        } catch (Exception e) {
            log.error(TAG + "showHMProCard", e);
        }
    }

    @Override
    public void addListeners() {
        llAddDevice.setOnClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);
        activity.ivToolbarInfo.setOnClickListener(this);
        ivCloseIcon.setOnClickListener(this);
        rlHMPro.setOnClickListener(this);

        // A long press on the empty-state view turns on the adapter's edit mode. Returning false
        // leaves the event unconsumed.
        llNoDevice.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (ckpitDeviceListAdapter != null)
                    ckpitDeviceListAdapter.setEditModeOn();
                return false;
            }
        });
    }

    @Override
    public void loadData() {
        loadCockpitDevices();
    }

    /**
     * On the first visit rvActualHeight is -1, so the height is measured first. The check runs in
     * a posted task, after the current layout pass has had a chance to run. If the recycler still
     * reports height 0, a second post on the recycler itself waits until the view is attached. In
     * both cases setCockpitCategoryListSize calls fetchData afterwards.
     */
    private void loadCockpitDevices() {
        if (rvActualHeight > 0) {
            fetchData();
        } else {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (rvDeviceClasses.getHeight() > 0) {
                        setCockpitCategoryListSize(rvDeviceClasses.getWidth(), rvDeviceClasses.getHeight());
                    } else {
                        rvDeviceClasses.post(new Runnable() {
                            @Override
                            public void run() {
                                setCockpitCategoryListSize(rvDeviceClasses.getWidth(), rvDeviceClasses.getHeight());
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Cancels any earlier FetchDataAsync and then starts a new one on the shared thread pool after
     * 20 ms. The task is created inside the delayed Runnable, so fetchDataAsync points to the old
     * task until that delay has passed.
     */
    public void fetchData() {
        destroyAsync(fetchDataAsync);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchDataAsync = new FetchDataAsync();
                fetchDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, 20);
    }

    /**
     * Errors while tearing down the adapter or the task are only logged. This way the floating
     * button area is still hidden and super.onDestroyView still runs.
     */
    @Override
    public void onDestroyView() {
        try {
            if (ckpitDeviceListAdapter != null)
                ckpitDeviceListAdapter.onDestroyView();
            destroyAsync(fetchDataAsync);
        } catch (Exception e) {
            App.error(TAG, "onDestroyView", e);
            log.error(TAG + "_onDestroyView", e);
        }
        activity.findViewById(R.id.fbLayout).setVisibility(View.GONE);
        super.onDestroyView();
    }

    /**
     * One listener handles the footer, the toolbar icons, and the transfer card, chosen by view
     * id.
     */
    @Override
    public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ivToolbarBack:
                    // The toolbar icons belong to the activity and are shared with other
                    // fragments, so they act on this adapter only while this screen is current.
                    if (activity.isCurrentFragment(TAG) && ckpitDeviceListAdapter != null)
                        ckpitDeviceListAdapter.setEditModeOff();
                    break;

                case R.id.ivToolbarInfo:
                    if (activity.isCurrentFragment(TAG) && ckpitDeviceListAdapter != null)
                        ckpitDeviceListAdapter.onDeleteIconClick();
                    break;

                case R.id.llAddDevice:
                    activity.pushFrg(DeviceCategoryFragment.getInstance(), null, true);
                    break;

                case R.id.ivCloseIcon:
                    try {
                        log.debug(TAG + " : close HM pro data transfer card => " + "true");
                        // Saves the closed flag for this user, so later calls to showHMProCard
                        // leave the card alone.
                        moveDataToHmPro.edit().putBoolean("isHMPRoDataTransferClose" + Constants.USER_ID, true).apply();
                        rlHMPro.setVisibility(View.GONE);
                    } catch (Exception e) {
                        App.error(TAG, "click HMpro data transfer Button " + "getActivity:" + getActivity() +
                                ", is getResources null:" + (getResources() != null ? "No" : "Yes"), e);
                    }
                    break;

                case R.id.rlHMPro:
                    // A guest goes to account creation. A user who is neither guest nor cloud gets
                    // a server-request error. Any other user opens the transfer settings screen.
                    if (Constants.IS_GUEST) {
                        moveUserToCreateAccountScreen();
                    } else if (!Constants.IS_CLOUD && !Constants.IS_GUEST){
                        log.debug(TAG + "onClick : current user status is not GUEST and not CLOUD");
                        showErrors(activity.getResources().getString(R.string.Common_lbl_ServerRequestMsgFailed));
                    } else {
                        activity.pushFrg(SettingHmProFragment.getInstance(), null, true);
                    }
                    break;
            }
        }

    private void moveUserToCreateAccountScreen() {
        try {
            // Opens a two-tab settings screen with a profile tab and a guest account tab, both
            // built for Constants.USER_ID. Failures are logged and nothing is pushed.
            activity.pushFrg(CommonBaseFragmentTwoTab.getInstance(activity,
                    UserProfileFragment.getInstance(activity, getResources().getString(R.string.Common_lbl_Information), Constants.USER_ID),
                    GuestUserAccountDetailsFragment.getInstance(activity, getResources().getString(R.string.Common_lbl_Account), Constants.USER_ID, true),
                    getString(R.string.Common_lbl_Settings), getString(R.string.SettingScreen_lbl_Profile), 1), null, true);
        } catch (Exception e) {
            App.error(TAG, "moveUserToCreateAccountScreen ", e);
        }
    }

    /**
     * Computes rvActualHeight only while it is not yet positive, by subtracting the container's
     * top and bottom margins from the measured height. For example, height 1200 with margins 16
     * and 16 gives 1168. If reading the layout params throws, margin and footer height stay 0. The
     * data load starts only when the adapter exists and a positive height was found.
     */
    private void setCockpitCategoryListSize(int width, int height) {
        if (rvActualHeight <= 0) {
            int margin = 0;
            removeHeightFromFooterRecyclerView = 0;
            try {
                ViewGroup.MarginLayoutParams rvMainActivityCockpitDisplayParams = (ViewGroup.MarginLayoutParams) rlMainActivityCockpitDisplay.getLayoutParams();
                margin = rvMainActivityCockpitDisplayParams.bottomMargin + rvMainActivityCockpitDisplayParams.topMargin;

                ViewGroup.MarginLayoutParams llAddDeviceParams = (ViewGroup.MarginLayoutParams) llAddDevice.getLayoutParams();

                // The footer's measured height is stored for the item-height calculation in
                // FetchDataAsync.onPostExecute.
                removeHeightFromFooterRecyclerView = llAddDevice.getHeight();
            } catch (Exception e) {
                App.error(TAG, "interfaceActualHeightWidth", e);
                log.error(TAG, "interfaceActualHeightWidth", e);
            }

            // Inside the if, so a height that is already known is never measured again, even when
            // the recycler's size changes later.
            rvActualHeight = height - margin;
        }

        // Without a usable height the method stops and logs, and no fetch is started in this pass.
        if (ckpitDeviceListAdapter == null || rvActualHeight <= 0) {
            App.error(TAG, "setCockpitCategoryListSize - " + "rvActualHeight:" + rvActualHeight + ", unable to find height for recycler view");
            log.error(TAG, "setCockpitCategoryListSize - " + "rvActualHeight:" + rvActualHeight + ", unable to find height for recycler view");
            return;
        }

        fetchData();
    }

    /**
     * With items, the recycler is shown and the empty view and footer are removed. Without items,
     * the empty view is shown and the footer is INVISIBLE, so it still takes up layout space.
     * FetchDataAsync.onPostExecute sets the footer VISIBLE after calling this.
     */
    public void setList(boolean listExists) {
        llNoDevice.setVisibility(listExists ? View.GONE : View.VISIBLE);
        llAddDevice.setVisibility(listExists ? View.GONE : View.INVISIBLE);
        rvDeviceClasses.setVisibility(listExists ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds everything the list shows from deviceClasses. Each class is copied as a
     * DeviceClassHM into the visible or hidden list according to its show flag, and both lists are
     * sorted. Each visible class becomes a bean with its title, icon and overview fragment. Any
     * exception stops the rebuild, which can leave ckDeviceList partly filled.
     */
    public void setCockpitCategoryDisplay() {
        fabTitleIdsWhichRequireToHide = new ArrayList<>();
        // The lists are emptied in place when they have entries and only replaced when they are
        // empty or null, so other holders of a non-empty list see the same object.
        if (visibleDeviceClassesListData != null && !visibleDeviceClassesListData.isEmpty()) {
            visibleDeviceClassesListData.clear();
        } else {
            visibleDeviceClassesListData = new ArrayList<>();
        }
        if (invisibleDeviceClassesListData != null && !invisibleDeviceClassesListData.isEmpty()) {
            invisibleDeviceClassesListData.clear();
        } else {
            invisibleDeviceClassesListData = new ArrayList<>();
        }
        try {
            for (int i = 0; i < HMBaseViewBindingActivity.deviceClasses.size(); i++) {
                if (HMBaseViewBindingActivity.deviceClasses.get(i).isShow()) {
                    visibleDeviceClassesListData.add(new DeviceClassHM(HMBaseViewBindingActivity.deviceClasses.get(i).getDeviceClassName(), HMBaseViewBindingActivity.deviceClasses.get(i).isShow(), HMBaseViewBindingActivity.deviceClasses.get(i).getClassSequence(), HMBaseViewBindingActivity.deviceClasses.get(i).getDefaultClassSequence()));
                    // Collects the titles of visible classes, the same titles the rows show, for
                    // the floating button layout.
                    fabTitleIdsWhichRequireToHide.add(getCategoryTitle(HMBaseViewBindingActivity.deviceClasses.get(i).getDeviceClassName()));
                } else {
                    invisibleDeviceClassesListData.add(new DeviceClassHM(HMBaseViewBindingActivity.deviceClasses.get(i).getDeviceClassName(), HMBaseViewBindingActivity.deviceClasses.get(i).isShow(), HMBaseViewBindingActivity.deviceClasses.get(i).getClassSequence(), HMBaseViewBindingActivity.deviceClasses.get(i).getDefaultClassSequence()));
                }
            }
            sortDeviceClassesListData(visibleDeviceClassesListData);
            sortDeviceClassesListData(invisibleDeviceClassesListData);

            floatingActionButtonLayout.fabTitleIdsWhichRequireToHide = fabTitleIdsWhichRequireToHide;

            // ckDeviceList is cleared in place rather than replaced, because the adapter holds a
            // reference to this same list.
            if (ckDeviceList != null && !ckDeviceList.isEmpty()) {
                ckDeviceList.clear();
            }
            int i = 0;
            while (i < visibleDeviceClassesListData.size()) {
                // Each visible class, now in sorted order, becomes one row bean. Its name drives
                // the title, icon and fragment lookups below.
                ckDeviceList.add(new CockpitDeviceListBean(visibleDeviceClassesListData.get(i).getName(), getCategoryTitle(visibleDeviceClassesListData.get(i).getName()), null, "", getCategoryImageResId(visibleDeviceClassesListData.get(i).getName()), getDeviceCategoryFragment(visibleDeviceClassesListData.get(i).getName())));
                i += 1;
            }
        } catch (Exception e) {
            App.error(TAG, "setCockpitCategoryDisplay " + "getActivity:" + getActivity() +
                    ", is getResources null:" + (getResources() != null ? "No" : "Yes"), e);
        }
    }

    /**
     * Sorts ascending by getIndex. Collections.sort is stable, so classes with the same index keep
     * their order from deviceClasses. Null entries compare as equal. Lists that are null or empty
     * are left untouched.
     */
    private void sortDeviceClassesListData(ArrayList<DeviceClassHM> deviceClassesListData) {
        if (deviceClassesListData == null || deviceClassesListData.size() <= 0)
            return;

        Collections.sort(deviceClassesListData, new Comparator<DeviceClassHM>() {
            @Override
            public int compare(DeviceClassHM o1, DeviceClassHM o2) {
                if (o1 == null || o2 == null) {
                    return 0;
                }
                return o1.getIndex() - o2.getIndex();
            }
        });
    }

    /**
     * Maps a cockpit class name to its drawable and returns -1 when no name matches. deviceName
     * must be non-null, because equals is called on it.
     */
    public int getCategoryImageResId(String deviceName) {
        int imgResId = -1;
        if (deviceName.equals(DeviceClassesName.DiagnosticScaleClass.getDeviceClassNameForCockpit()))
            imgResId = R.drawable.ico_weight1;
        else if (deviceName.equals(DeviceClassesName.BloodPressureClass.getDeviceClassNameForCockpit()))
            imgResId = R.drawable.ico_bloodressure1;
        else if (deviceName.equals(DeviceClassesName.BloodGlucoseClass.getDeviceClassNameForCockpit()))
            imgResId = R.drawable.ico_bloodglucose1;
        else if (deviceName.equals(DeviceClassesName.TemperatureClass.getDeviceClassNameForCockpit()))
            imgResId = R.drawable.ico_temp1;
        else if (deviceName.equals(DeviceClassesName.ActivitySensorClass.getDeviceClassNameForCockpit()))
            imgResId = R.drawable.ico_activitys1;
        else if (deviceName.equals(DeviceClassesName.SleepClass.getDeviceClassNameForCockpit()))
            imgResId = R.drawable.ico_sleep1;
        else if (deviceName.equals(DeviceClassesName.PulseClass.getDeviceClassNameForCockpit()))
            imgResId = R.drawable.ico_pulse2;
        else if (deviceName.equals(DeviceClassesName.PulseOximeterClass.getDeviceClassNameForCockpit()))
            imgResId = R.drawable.ico_oximeter1;
        else if (deviceName.equals(DeviceClassesName.WaterClass.getDeviceClassNameForCockpit()))
            imgResId = R.drawable.ico_water1;
        else if (deviceName.equals(DeviceClassesName.ECGClass.getDeviceClassNameForCockpit()))
            imgResId = R.drawable.ico_ecg2;
        return imgResId;
    }

    /**
     * Returns the localized label for a class name, or an empty string for an unknown name.
     * getResources needs the fragment to be attached.
     */
    public String getCategoryTitle(String deviceName) {
        String title = "";
        if (deviceName.equals(DeviceClassesName.DiagnosticScaleClass.getDeviceClassNameForCockpit()))
            title = getResources().getString(R.string.Common_lbl_Weight);
        else if (deviceName.equals(DeviceClassesName.BloodPressureClass.getDeviceClassNameForCockpit()))
            title = getResources().getString(R.string.Common_lbl_BloodPressure);
        else if (deviceName.equals(DeviceClassesName.BloodGlucoseClass.getDeviceClassNameForCockpit()))
            title = getResources().getString(R.string.Common_lbl_BloodGlucose);
        else if (deviceName.equals(DeviceClassesName.TemperatureClass.getDeviceClassNameForCockpit()))
            title = getResources().getString(R.string.Common_lbl_Temperature);
        else if (deviceName.equals(DeviceClassesName.ActivitySensorClass.getDeviceClassNameForCockpit()))
            title = getResources().getString(R.string.Common_lbl_Activity);
        else if (deviceName.equals(DeviceClassesName.SleepClass.getDeviceClassNameForCockpit()))
            title = getResources().getString(R.string.Common_lbl_Sleep);
        else if (deviceName.equals(DeviceClassesName.PulseClass.getDeviceClassNameForCockpit()))
            title = getResources().getString(R.string.Common_lbl_Puls);
        else if (deviceName.equals(DeviceClassesName.PulseOximeterClass.getDeviceClassNameForCockpit()))
            title = getResources().getString(R.string.Common_lbl_PulseOximeter);
        else if (deviceName.equals(DeviceClassesName.WaterClass.getDeviceClassNameForCockpit()))
            title = getResources().getString(R.string.Common_lbl_Water);
        else if (deviceName.equals(DeviceClassesName.ECGClass.getDeviceClassNameForCockpit()))
            title = getResources().getString(R.string.Common_lbl_ecg);
        return title;
    }

    /**
     * Builds the overview screen for a class: a common base fragment that wraps the measurement,
     * graph and data fragments. ECG gets only measurement and data, with no graph. An unknown name
     * returns null.
     */
    public HMBaseViewBindingFragment getDeviceCategoryFragment(String deviceName) {
        HMBaseViewBindingFragment fragment = null;
        if (deviceName.equals(DeviceClassesName.DiagnosticScaleClass.getDeviceClassNameForCockpit())) {
            fragment = OverviewCommonBaseFragment.getInstance(activity, OverviewScaleMeasurementFragment.getInstance(activity, false, null), OverviewScaleGraphFragment.getInstance(), OverviewScaleDataFragment.getInstance());
        } else if (deviceName.equals(DeviceClassesName.BloodPressureClass.getDeviceClassNameForCockpit())) {
            fragment = OverviewCommonBaseFragment.getInstance(activity, OverviewBloodPressureMeasurementFragment.getInstance(activity, false, null), OverviewBloodPressureGraphFragment.getInstance(), OverviewBloodPressureDataFragment.getInstance());
        } else if (deviceName.equals(DeviceClassesName.BloodGlucoseClass.getDeviceClassNameForCockpit())) {
            fragment = OverviewCommonBaseFragment.getInstance(activity, OverviewBloodGlucoseMeasurementFragment.getInstance(activity, false, null), OverviewBloodGlucoseGraphFragment.getInstance(), OverviewBloodGlucoseDataFragment.getInstance());
        } else if (deviceName.equals(DeviceClassesName.TemperatureClass.getDeviceClassNameForCockpit())) {
            fragment = OverviewCommonBaseFragment.getInstance(activity, OverviewTemperatureMeasurementFragment.getInstance(activity, false, null), OverviewTemperatureGraphFragment.getInstance(), OverviewTemperatureDataFragment.getInstance());
        } else if (deviceName.equals(DeviceClassesName.ActivitySensorClass.getDeviceClassNameForCockpit())) {
            fragment = OverviewCommonBaseFragment.getInstance(activity, OverviewActivityMeasurementFragment.getInstance(activity, false, null), OverviewActivityGraphFragment.getInstance(), OverviewActivityDataFragment.getInstance());
        } else if (deviceName.equals(DeviceClassesName.SleepClass.getDeviceClassNameForCockpit())) {
            fragment = OverviewCommonBaseFragment.getInstance(activity, OverviewSleepMeasurementFragment.getInstance(activity, false, null), OverviewSleepGraphFragment.getInstance(), OverviewSleepDataFragment.getInstance());
        } else if (deviceName.equals(DeviceClassesName.PulseClass.getDeviceClassNameForCockpit())) {
            fragment = OverviewCommonBaseFragment.getInstance(activity, OverviewPulseAreaMeasurementFragment.getInstance(activity, false, null), OverviewPulseAreaGraphFragment.getInstance(), OverviewPulseAreaDataFragment.getInstance());
        } else if (deviceName.equals(DeviceClassesName.PulseOximeterClass.getDeviceClassNameForCockpit())) {
            fragment = OverviewCommonBaseFragment.getInstance(activity, OverviewPulsoxiMeasurementFragment.getInstance(activity, false, null), OverviewPulsoxiGraphFragment.getInstance(), OverviewPulseOxiDataFragment.getInstance());
        } else if (deviceName.equals(DeviceClassesName.WaterClass.getDeviceClassNameForCockpit())) {
            fragment = OverviewCommonBaseFragment.getInstance(activity, OverviewWaterMeasurementFragment.getInstance(activity, false, null), OverviewWaterGraphFragment.getInstance(), OverviewWaterDataFragment.getInstance());
        } else if (deviceName.equals(DeviceClassesName.ECGClass.getDeviceClassNameForCockpit())) {
            fragment = OverviewCommonBaseFragment.getInstance(activity, OverviewECGMeasurementFragment.getInstance(activity, false, null), OverviewECGDataFragment.getInstance());
        }
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the current scale name each time the cockpit comes back into view.
        BleConstants.currentScaleName = "";
        if (ckpitDeviceListAdapter != null) {
            if (ckDeviceList != null) {
                // If the adapter holds a list of a different size, it is pointed back to
                // ckDeviceList. Lists of equal size are not checked any further.
                if (ckpitDeviceListAdapter.ckDeviceListBean.size() != ckDeviceList.size()) {
                    ckpitDeviceListAdapter.ckDeviceListBean = ckDeviceList;
                }
            }

            // Stops the adapter's own background work before redrawing all rows.
            ckpitDeviceListAdapter.cancelFetchDataAsync();
            ckpitDeviceListAdapter.notifyDataSetChanged();
        }
        // With the BLE service connected, notifications are registered again with the activity.
        if (AS99Service.isConnected) {
            if (activity.bleForActivity != null) {
                activity.bleForActivity.initRegisterForNotifications(activity);
            }
        }
        // Checks the card again, because the closed flag or the device set may have changed while
        // the screen was hidden.
        showHMProCard();
    }

    @Override
    public boolean onBackPressed() {
        // While edit mode is on, a back press only leaves edit mode and returns false; the base
        // class is not called.
        if (ckpitDeviceListAdapter != null && ckpitDeviceListAdapter.isEditModeOn) {
            ckpitDeviceListAdapter.setEditModeOff();
            return false;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * Loads the saved class configuration into deviceClasses in the background, then updates the
     * list on the UI thread. isRunning is true from the start of doInBackground until the UI
     * update has finished.
     */
    private class FetchDataAsync extends HMAsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            isRunning = true;
            // The stored JSON is read only while this flag is set. The flag is cleared after a
            // successful parse or when nothing is stored, so later fetches skip the database.
            if (HMBaseViewBindingActivity.isRequireLoadDeviceClassCategory) {
                String deviceClassConfigurationData = deviceClassConfigurationDataHelper.getUserDeviceConfigurations(Constants.USER_ID);
                // An empty value or "[{}]" counts as nothing stored. deviceClasses is kept as it
                // is, and the flag is cleared.
                if (TextUtils.isEmpty(deviceClassConfigurationData) || deviceClassConfigurationData.equals("[{}]")) {
                    try {
                        HMBaseViewBindingActivity.isRequireLoadDeviceClassCategory = false;
                    } catch (SQLiteException e) {
                        App.error(TAG, "FetchDataAsync_DeviceClassCategory_SQLite", e);
                        log.error(TAG + "_updateCockpitDeviceCategory", e);
                    }
                } else {
                    try {
                        // Each element must have the keys DeviceClassName, classSequence,
                        // defaultClassSequence and isShow. A missing key throws JSONException and
                        // stops the loop. Elements already applied stay applied, and the flag
                        // stays set, so the next fetch tries again. Names that are not in
                        // deviceClasses are ignored.
                        JSONArray jsonArray = new JSONArray(deviceClassConfigurationData);
                        JSONObject object;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            object = jsonArray.getJSONObject(i);
                            updateDeviceClass(
                                    object.getString("DeviceClassName"),
                                    object.getInt("classSequence"),
                                    object.getInt("defaultClassSequence"),
                                    object.getBoolean("isShow"));
                        }
                        HMBaseViewBindingActivity.isRequireLoadDeviceClassCategory = false;
                    } catch (JSONException e) {
                        App.error(TAG, "FetchDataAsync_BG", e);
                        log.error(TAG + "_FetchDataAsync_BG", e);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Rebuilds the rows on the UI thread. Everything below reads the lists and heights
            // that were set before this point.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stuff that updates the UI
                    setCockpitCategoryDisplay();

                    // With more than two rows only half the footer height is subtracted. For
                    // example, with rvActualHeight 1168 and a footer of 120 px, three rows get
                    // 1108 and two rows get 1048.
                    int height = ckDeviceList.size() > 2 ? removeHeightFromFooterRecyclerView / 2 : removeHeightFromFooterRecyclerView;
                    ckpitDeviceListAdapter.setLayoutHeight(rvActualHeight - height);
                    setList(ckDeviceList.size() > 0);

                    if (ckDeviceList != null && !ckDeviceList.isEmpty()) {
                        // Empties the recycler's view cache, so rows are created fresh for the new
                        // list and height instead of being taken from cache.
                        rvDeviceClasses.getRecycledViewPool().clear();
                    }
                    // The adapter is pointed to ckDeviceList again, which undoes any other list it
                    // was given.
                    ckpitDeviceListAdapter.ckDeviceListBean = ckDeviceList;
                    // The footer ends up visible in every case, even when setList has just made it
                    // invisible for an empty list.
                    llAddDevice.setVisibility(View.VISIBLE);
                    ckpitDeviceListAdapter.cancelFetchDataAsync();
                    ckpitDeviceListAdapter.notifyDataSetChanged();
                    // Each reload shows the list from its first row.
                    rvDeviceClasses.scrollToPosition(0);
                    rvDeviceClasses.onScreenStateChanged(View.SCREEN_STATE_ON);
                    isRunning = false;
                }
            });

            // Checked here, after the UI update has been posted; the card does not depend on the
            // rebuilt list.
            showHMProCard();
        }
    }
}
