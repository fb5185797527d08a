/*
 * Lets the user choose the weight unit (kg, lb or st) for a connected Bluetooth scale. It reads
 * the scale's current unit and sends the chosen one back. getData picks one of three paths from
 * the model name in the arguments. BF700, BF710, BF713, BF800 and GS485 get a fixed list, and the
 * choice is written through BleApi on back press. BF720 reads and writes through BleApiForNewScale
 * and the GetScaleSetting event. BF600, SR-BF788, SRBF1, BF850, BF105, BF950 and BF1000 start
 * their scale service, wait for a RECEIVED_* broadcast and decode the setting bytes into the
 * shared Constants configuration; each tap then persists and sends the unit in WriteDeviceUnit.
 * All paths share currentUnit, imperialUnitList and the two adapters, which are rebuilt whenever a
 * setting arrives, and broadcast receivers and event subscriptions live only between onResume and
 * onPause.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.DeviceSettingScreenFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApiForNewScale;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.BF1000ScaleService;
import com.dalnenor.bleapi.BF105ScaleService;
import com.dalnenor.bleapi.BF600ScaleService;
import com.dalnenor.bleapi.BF850ScaleService;
import com.dalnenor.bleapi.BF950ScaleService;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.SRBF1ScaleService;
import com.dalnenor.bleapi.SRBF788ScaleService;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.NewScalePostEvent.DisConnectDevice;
import com.dalnenor.bleapi.events.NewScalePostEvent.GetScaleSetting;
import com.dalnenor.bleapi.events.ScaleConnectionStatus;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances come from getInstance, which sets the activity, device and argument fields directly.
 * The fragment is also the click listener for the activity's toolbar back and info views.
 */
public class ScaleUnitSelectionFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    private static final String TAG = "ScaleUnitSelectionFragment";
    /**
     * Stays null until initViews assigns the "scale_log" logger. The list click handlers and
     * onPause call it, so they depend on initViews having run first.
     */
    private org.slf4j.Logger log = null;
    /**
     * Holds the latest write task only. Each unit tap replaces it with a fresh task, and
     * onDestroyView passes it to destroyAsync together with fetchScaleSettings.
     */
    private WriteDeviceUnit writeDeviceUnit;
    /**
     * Created lazily by whichever task runs first, then reused by both FetchScaleSettings and
     * WriteDeviceUnit. The receiver dismisses it when a reading arrives, onPause dismisses it, and
     * WriteDeviceUnit closes it after a delay.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Header titles for SeparatedListAdapter. Both prepare methods give it exactly one entry, the
     * unit label, so the list shows one header followed by three unit rows.
     */
    private ArrayList<String> sectionList = null;
    /**
     * The three rows behind the list. Each prepare method replaces it with a new list rather than
     * clearing it, and a new ListAdapter is built around each new list.
     */
    private ArrayList<ImperialUnit> imperialUnitList = null;
    private ListAdapter imperialUnitListAdapter = null;
    private SeparatedListAdapter separatedListAdapter = null;
    private DeviceDataHelper deviceDataHelper = null;
    private ListView unitSelectionListView = null;
    /**
     * Unit code shown as checked and later written. The numbering depends on the path: the
     * BF700-family list uses 1, 2 and 4, while every other path uses 0, 1 and 2. It starts at 0
     * until initVariables or an incoming setting changes it.
     */
    private int currentUnit;
    /**
     * Built when the fragment is constructed, so it posts to the looper of that thread. It is used
     * only to delay closing the progress dialog after a write.
     */
    Handler handler = new Handler();
    /**
     * Model used when the arguments carry no "currentScaleName" key. Every branch of getData,
     * readScaleSettings, receiveScaleSetting and WriteDeviceUnit selects its work by comparing
     * this name case-insensitively.
     */
    private String currentScaleName = "BF600";
    /**
     * Remains null if BleApi.getInstance throws in initVariables. onResume, onPause, onBackPressed
     * and onDeviceDisconnected each test it before use.
     */
    private BleApi mBleApi = null;
    /**
     * Arguments handed to getInstance. They supply the model name and are passed back when
     * fragments are removed on disconnect.
     */
    private Bundle bndArgs;
    private FetchScaleSettings fetchScaleSettings;
    private Utilities utility ;
    private HMBaseViewBindingActivity activity;
    private DeviceCategoryInstrument deviceCategoryInstrument;
    private BleApiForNewScale bleApiForNewScale;
    /**
     * One receiver is registered against the filters of seven scale services and dispatches on the
     * action string, compared case-insensitively. Each RECEIVED_* branch takes the same steps for
     * its model. Each disconnect branch posts ScaleConnectionStatus(false) on BleApi's
     * notification bus.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @SuppressLint("SuspiciousIndentation")
        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction().toString();

            // The order matters. The dialog is closed first, then receiveScaleSetting writes the
            // decoded unit into the model's configuration, and only then is that unit read back
            // into currentUnit. Reading it before decoding would show the previously stored unit.
            if ("RECEIVED_ScaleSetting".equalsIgnoreCase(action)) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    dismiss(TAG, progressDialog);
                }
                receiveScaleSetting();

                // Example: receiveScaleSetting decodes a unit byte of 2 and stores it in the BF600
                // configuration. currentUnit becomes 2, and prepareSectionList marks the st row,
                // which is code 2 in the newer numbering.
                currentUnit = Constants.BF600DeviceConfiguration.getDeviceUnit();
                prepareSectionList();
                // New adapters are built for each reading because prepareSectionList has just
                // replaced imperialUnitList. An adapter built earlier would still hold the old
                // list.
                imperialUnitListAdapter = new ListAdapter(activity, R.layout.list_item_new_checkbox, imperialUnitList);
                separatedListAdapter = new SeparatedListAdapter(activity);

                // sectionList has one title, so this adds a single section holding all three rows.
                // The list positions become 0 for the header, 1 for kg, 2 for lb and 3 for st.
                for (final String temp : sectionList) {
                    separatedListAdapter.addSection(temp, imperialUnitListAdapter);
                }

                unitSelectionListView.setAdapter(separatedListAdapter);

                // Each reading installs a new listener, replacing the earlier one, so taps always
                // refer to the newest imperialUnitList.
                unitSelectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int sectionNumber, long id) {

                        // The counter runs from 1 to the list size, so it equals the tapped list
                        // position, and row p - 1 is the one tapped. Example: tapping position 3
                        // checks row 2 (st), sets currentUnit to 2 and unchecks rows 0 and 1.
                        // Position 0, the header, is disabled by SeparatedListAdapter.isEnabled
                        // and does not reach this handler.
                        for (int imperialUnit = 1; imperialUnit <= imperialUnitList.size(); imperialUnit++) {
                            if (sectionNumber == imperialUnit) {
                                imperialUnitList.get(imperialUnit - 1).setChecked(true);
                                currentUnit = imperialUnitList.get(imperialUnit - 1).getUnit();

                            } else {
                                imperialUnitList.get(imperialUnit - 1).setChecked(false);
                            }
                        }

                        // The ListView observes only the outer adapter. Notifying it is what
                        // redraws the check boxes; the inner adapter is notified as well.
                        imperialUnitListAdapter.notifyDataSetChanged();
                        separatedListAdapter.notifyDataSetChanged();

                        log.debug(TAG + " Selected Unit => " + imperialUnitList.get(sectionNumber - 1).getUnitName());
                        App.debug(TAG + " Selected Unit => " + imperialUnitList.get(sectionNumber - 1).getUnitName());
                        App.info(TAG, imperialUnitList.get(sectionNumber - 1).getUnitName());
                        // A new task is made for every tap because an AsyncTask instance can be
                        // executed once only. The task saves and sends the unit only if it differs
                        // from the stored one.
                        writeDeviceUnit = new WriteDeviceUnit();
                        writeDeviceUnit.execute();

                    }
                });

            } else if ("GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                // This disconnect branch only announces the lost connection and logs it; the
                // screen stays open.
                App.debug("ScaleUnitSelect", "ScaleUnitSelect => ScaleConnectionStatus(false)");
                ScaleConnectionStatus cs = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(cs);
                App.debug("ScaleUnitSelection", "ScaleUnitSelection : GATT_DISCONNECTED called");
                log.debug(TAG + " : GATT_DISCONNECTED called");
            }else if ("RECEIVED_SRBF788_ScaleSetting".equalsIgnoreCase(action)) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    dismiss(TAG, progressDialog);
                }
                receiveScaleSetting();

                currentUnit = Constants.SRBF788DeviceConfiguration.getDeviceUnit();
                prepareSectionList();
                imperialUnitListAdapter = new ListAdapter(activity, R.layout.list_item_new_checkbox, imperialUnitList);
                separatedListAdapter = new SeparatedListAdapter(activity);

                for (final String temp : sectionList) {
                    separatedListAdapter.addSection(temp, imperialUnitListAdapter);
                }

                unitSelectionListView.setAdapter(separatedListAdapter);

                unitSelectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int sectionNumber, long id) {

                        for (int imperialUnit = 1; imperialUnit <= imperialUnitList.size(); imperialUnit++) {
                            if (sectionNumber == imperialUnit) {
                                imperialUnitList.get(imperialUnit - 1).setChecked(true);
                                currentUnit = imperialUnitList.get(imperialUnit - 1).getUnit();

                            } else {
                                imperialUnitList.get(imperialUnit - 1).setChecked(false);
                            }
                        }

                        imperialUnitListAdapter.notifyDataSetChanged();
                        separatedListAdapter.notifyDataSetChanged();

                        log.debug(TAG + " Selected Unit => " + imperialUnitList.get(sectionNumber - 1).getUnitName());
                        App.debug(TAG + " Selected Unit => " + imperialUnitList.get(sectionNumber - 1).getUnitName());
                        App.info(TAG, imperialUnitList.get(sectionNumber - 1).getUnitName());
                        writeDeviceUnit = new WriteDeviceUnit();
                        writeDeviceUnit.execute();

                    }
                });

            } else if ("GATT_SRBF788_DISCONNECTED".equalsIgnoreCase(action)) {
                // Posts the same disconnected status as the other disconnect branches.
                App.debug("ScaleUnitSelect", "ScaleUnitSelect => ScaleConnectionStatus(false)");
                ScaleConnectionStatus cs = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(cs);
                App.debug("ScaleUnitSelection", "ScaleUnitSelection : GATT_DISCONNECTED called");
                log.debug(TAG + " : GATT_DISCONNECTED called");
                // Unlike the other disconnect branches, this one also leaves the screen. It
                // removes fragments back to DeviceSettingScreenFragment, passing the original
                // arguments, and runs that on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.removeFrg(activity, DeviceSettingScreenFragment.TAG, bndArgs);
                    }
                });
            }
            else if ("RECEIVED_BF850ScaleSetting".equalsIgnoreCase(action)) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    dismiss(TAG, progressDialog);
                }
                receiveScaleSetting();

                currentUnit = Constants.BF850DeviceConfiguration.getDeviceUnit();
                prepareSectionList();
                imperialUnitListAdapter = new ListAdapter(activity, R.layout.list_item_new_checkbox, imperialUnitList);
                separatedListAdapter = new SeparatedListAdapter(activity);

                for (final String temp : sectionList) {
                    separatedListAdapter.addSection(temp, imperialUnitListAdapter);
                }

                unitSelectionListView.setAdapter(separatedListAdapter);

                unitSelectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int sectionNumber, long id) {

                        for (int imperialUnit = 1; imperialUnit <= imperialUnitList.size(); imperialUnit++) {
                            if (sectionNumber == imperialUnit) {
                                imperialUnitList.get(imperialUnit - 1).setChecked(true);
                                currentUnit = imperialUnitList.get(imperialUnit - 1).getUnit();

                            } else {
                                imperialUnitList.get(imperialUnit - 1).setChecked(false);
                            }
                        }

                        imperialUnitListAdapter.notifyDataSetChanged();
                        separatedListAdapter.notifyDataSetChanged();

                        log.debug(TAG + " Selected Unit => " + imperialUnitList.get(sectionNumber - 1).getUnitName());
                        App.debug(TAG + " Selected Unit => " + imperialUnitList.get(sectionNumber - 1).getUnitName());
                        App.info(TAG, imperialUnitList.get(sectionNumber - 1).getUnitName());
                        writeDeviceUnit = new WriteDeviceUnit();
                        writeDeviceUnit.execute();

                    }
                });

            }  else if ("BF850GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                // Reports the BF850 connection as lost; the screen stays open.
                App.debug("ScaleUnitSelect", "ScaleUnitSelect => ScaleConnectionStatus(false)");
                ScaleConnectionStatus cs = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(cs);
                App.debug(TAG, "ScaleUnitSelection : BF850GATT_DISCONNECTED called");
                log.debug(TAG + " : BF850GATT_DISCONNECTED called");
            } else if ("RECEIVED_BF105ScaleSetting".equalsIgnoreCase(action)) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    dismiss(TAG, progressDialog);
                }
                receiveScaleSetting();

                currentUnit = Constants.BF105DeviceConfiguration.getDeviceUnit();
                prepareSectionList();
                imperialUnitListAdapter = new ListAdapter(activity, R.layout.list_item_new_checkbox, imperialUnitList);
                separatedListAdapter = new SeparatedListAdapter(activity);

                for (final String temp : sectionList) {
                    separatedListAdapter.addSection(temp, imperialUnitListAdapter);
                }

                unitSelectionListView.setAdapter(separatedListAdapter);

                unitSelectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int sectionNumber, long id) {

                        for (int imperialUnit = 1; imperialUnit <= imperialUnitList.size(); imperialUnit++) {
                            if (sectionNumber == imperialUnit) {
                                imperialUnitList.get(imperialUnit - 1).setChecked(true);
                                currentUnit = imperialUnitList.get(imperialUnit - 1).getUnit();

                            } else {
                                imperialUnitList.get(imperialUnit - 1).setChecked(false);
                            }
                        }

                        imperialUnitListAdapter.notifyDataSetChanged();
                        separatedListAdapter.notifyDataSetChanged();

                        log.debug(TAG + " Selected Unit => " + imperialUnitList.get(sectionNumber - 1).getUnitName());
                        App.debug(TAG + " Selected Unit => " + imperialUnitList.get(sectionNumber - 1).getUnitName());
                        App.info(TAG, imperialUnitList.get(sectionNumber - 1).getUnitName());
                        writeDeviceUnit = new WriteDeviceUnit();
                        writeDeviceUnit.execute();

                    }
                });

            }  else if ("BF105GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                // Reports the BF105 connection as lost; the screen stays open.
                App.debug("ScaleUnitSelect", "ScaleUnitSelect => ScaleConnectionStatus(false)");
                ScaleConnectionStatus cs = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(cs);
                App.debug(TAG, "ScaleUnitSelection : BF105GATT_DISCONNECTED called");
                log.debug(TAG + " : BF105GATT_DISCONNECTED called");
            }else if ("RECEIVED_BF950ScaleSetting".equalsIgnoreCase(action)) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    dismiss(TAG, progressDialog);
                }
                receiveScaleSetting();

                currentUnit = Constants.BF950DeviceConfiguration.getDeviceUnit();
                prepareSectionList();
                imperialUnitListAdapter = new ListAdapter(activity, R.layout.list_item_new_checkbox, imperialUnitList);
                separatedListAdapter = new SeparatedListAdapter(activity);

                for (final String temp : sectionList) {
                    separatedListAdapter.addSection(temp, imperialUnitListAdapter);
                }

                unitSelectionListView.setAdapter(separatedListAdapter);

                unitSelectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int sectionNumber, long id) {

                        for (int imperialUnit = 1; imperialUnit <= imperialUnitList.size(); imperialUnit++) {
                            if (sectionNumber == imperialUnit) {
                                imperialUnitList.get(imperialUnit - 1).setChecked(true);
                                currentUnit = imperialUnitList.get(imperialUnit - 1).getUnit();

                            } else {
                                imperialUnitList.get(imperialUnit - 1).setChecked(false);
                            }
                        }

                        imperialUnitListAdapter.notifyDataSetChanged();
                        separatedListAdapter.notifyDataSetChanged();

                        log.debug(TAG + " Selected Unit => " + imperialUnitList.get(sectionNumber - 1).getUnitName());
                        App.debug(TAG + " Selected Unit => " + imperialUnitList.get(sectionNumber - 1).getUnitName());
                        App.info(TAG, imperialUnitList.get(sectionNumber - 1).getUnitName());
                        writeDeviceUnit = new WriteDeviceUnit();
                        writeDeviceUnit.execute();

                    }
                });

            }  else if ("BF950GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                // Reports the BF950 connection as lost; the screen stays open.
                App.debug("ScaleUnitSelect", "ScaleUnitSelect => ScaleConnectionStatus(false)");
                ScaleConnectionStatus cs = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(cs);
                App.debug(TAG, "ScaleUnitSelection : BF950GATT_DISCONNECTED called");
                log.debug(TAG + " : BF950GATT_DISCONNECTED called");
            }else if ("RECEIVED_SRBF1ScaleSetting".equalsIgnoreCase(action)) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    dismiss(TAG, progressDialog);
                }
                receiveScaleSetting();

                currentUnit = Constants.SRBF1DeviceConfiguration.getDeviceUnit();
                prepareSectionList();
                imperialUnitListAdapter = new ListAdapter(activity, R.layout.list_item_new_checkbox, imperialUnitList);
                separatedListAdapter = new SeparatedListAdapter(activity);

                for (final String temp : sectionList) {
                    separatedListAdapter.addSection(temp, imperialUnitListAdapter);
                }

                unitSelectionListView.setAdapter(separatedListAdapter);

                unitSelectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int sectionNumber, long id) {

                        for (int imperialUnit = 1; imperialUnit <= imperialUnitList.size(); imperialUnit++) {
                            if (sectionNumber == imperialUnit) {
                                imperialUnitList.get(imperialUnit - 1).setChecked(true);
                                currentUnit = imperialUnitList.get(imperialUnit - 1).getUnit();

                            } else {
                                imperialUnitList.get(imperialUnit - 1).setChecked(false);
                            }
                        }

                        imperialUnitListAdapter.notifyDataSetChanged();
                        separatedListAdapter.notifyDataSetChanged();

                        log.debug(TAG + " Selected Unit => " + imperialUnitList.get(sectionNumber - 1).getUnitName());
                        App.info(TAG, imperialUnitList.get(sectionNumber - 1).getUnitName());
                        writeDeviceUnit = new WriteDeviceUnit();
                        writeDeviceUnit.execute();

                    }
                });

            } else if ("GATT_SRBF1DISCONNECTED".equalsIgnoreCase(action)) {
                // Reports the SRBF1 connection as lost; the screen stays open.
                App.debug("ScaleUnitSelect", "ScaleUnitSelect => ScaleConnectionStatus(false)");
                ScaleConnectionStatus cs = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(cs);
                App.debug("ScaleUnitSelection", "ScaleUnitSelection : GATT_DISCONNECTED called");
                log.debug(TAG + " : GATT_DISCONNECTED called");
            } else if ("RECEIVED_BF1000ScaleSetting".equalsIgnoreCase(action)) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    dismiss(TAG, progressDialog);
                }
                receiveScaleSetting();

                currentUnit = Constants.BF1000DeviceConfiguration.getDeviceUnit();
                prepareSectionList();
                imperialUnitListAdapter = new ListAdapter(activity, R.layout.list_item_new_checkbox, imperialUnitList);
                separatedListAdapter = new SeparatedListAdapter(activity);

                for (final String temp : sectionList) {
                    separatedListAdapter.addSection(temp, imperialUnitListAdapter);
                }

                unitSelectionListView.setAdapter(separatedListAdapter);

                unitSelectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int sectionNumber, long id) {

                        for (int imperialUnit = 1; imperialUnit <= imperialUnitList.size(); imperialUnit++) {
                            if (sectionNumber == imperialUnit) {
                                imperialUnitList.get(imperialUnit - 1).setChecked(true);
                                currentUnit = imperialUnitList.get(imperialUnit - 1).getUnit();

                            } else {
                                imperialUnitList.get(imperialUnit - 1).setChecked(false);
                            }
                        }

                        imperialUnitListAdapter.notifyDataSetChanged();
                        separatedListAdapter.notifyDataSetChanged();

                        log.debug(TAG + " Selected Unit => " + imperialUnitList.get(sectionNumber - 1).getUnitName());
                        App.debug(TAG + " Selected Unit => " + imperialUnitList.get(sectionNumber - 1).getUnitName());
                        App.info(TAG, imperialUnitList.get(sectionNumber - 1).getUnitName());
                        writeDeviceUnit = new WriteDeviceUnit();
                        writeDeviceUnit.execute();

                    }
                });

            } else if ("BF1000GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                // Reports the BF1000 connection as lost; the screen stays open.
                App.debug("ScaleUnitSelect", "ScaleUnitSelect => ScaleConnectionStatus(false)");
                ScaleConnectionStatus cs = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(cs);
                App.debug(TAG, "ScaleUnitSelection : BF1000GATT_DISCONNECTED called");
                log.debug(TAG + " : BF1000GATT_DISCONNECTED called");
            }

        }

    };
    /**
     * The activity, device and arguments are stored in plain fields rather than in the fragment's
     * arguments Bundle. Only an instance built through this method carries them. The activity
     * field is later replaced by getActivity() in initVariables.
     */
    public static ScaleUnitSelectionFragment getInstance(HMBaseViewBindingActivity activity, DeviceCategoryInstrument deviceCategoryInstrument, Bundle bndArgs) {
        ScaleUnitSelectionFragment scaleUnitSelectionFragment = new ScaleUnitSelectionFragment();
        scaleUnitSelectionFragment.deviceCategoryInstrument = deviceCategoryInstrument;
        scaleUnitSelectionFragment.activity = activity;
        scaleUnitSelectionFragment.bndArgs = bndArgs;
        return scaleUnitSelectionFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container; the fragment machinery
        // adds the returned view itself.
        return inflater.inflate(R.layout.frg_scale_unit_selection, container, false);
    }

    @Override
    public void initVariables() {
        // The host activity replaces the one passed to getInstance, so all later calls use the
        // activity this fragment is actually attached to.
        activity = (HMBaseViewBindingActivity) getActivity();
        try {
            mBleApi = BleApi.getInstance(activity);
            // Sets transfer mode 1. onDeviceDisconnected removes screens only while the mode still
            // equals 1.
            mBleApi.setScaleDataTransferMode(1);
            // currentUnit is seeded from the BF800 configuration whatever the model. On the other
            // paths it is overwritten when a reading arrives. For the BF700 family it is both the
            // unit shown and the value compared on back press. If the configuration is null,
            // currentUnit keeps its earlier value, 0 at first, which matches none of the codes 1,
            // 2 and 4, so no row is checked.
            if (Constants.BF800DeviceConfiguration != null) {
                HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.ScaleLog, TAG, "initVariables : ", "BF800DeviceConfiguration " +
                        " currentUnit: " + currentUnit + ", DeviceUnit:" + Constants.BF800DeviceConfiguration.getDeviceUnit(), true);
                currentUnit = Constants.BF800DeviceConfiguration.getDeviceUnit();
            } else {
                HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.ScaleLog, TAG,
                        "initVariables : ", "Constants.BF800DeviceConfiguration is null", true);
            }
        } catch (BleNotEnableException e) {
            App.error("initVariables:BleNotEnable", e);
        } catch (BleNotSupportedException e) {
            App.error("initVariables:BleNotSupported", e);
        } catch (Exception e) {
            App.error("initVariables:Exception", e);
        }
    }

    @Override
    public void postInitViews() {
        // Sets the title and a toolbar with a back arrow and an info icon. Their views are
        // connected to this fragment in addListeners.
        activity.setToolbarTitle(getString(R.string.Unit_lbl_Unit));
        activity.ToolbarBottomMenuControl(activity , "DeviceAddWeightSettingActivityLevel", getString(R.string.Settings_lbl_UnitSelection),
                false, false, false, true, false, true,
                R.drawable.icon_toolbar_backarrow,true,getResources().getString(R.string.Common_btn_Back), true, R.drawable.ico_info,false, "");

    }

    @Override
    public void addListeners() {
        // Both toolbar views belong to the activity and route to onClick.
        activity.ivToolbarBack.setOnClickListener(this);
        activity.ivToolbarInfo.setOnClickListener(this);

    }

    @Override
    public void loadData() {
        // getData both decides which of the three paths runs and builds or requests the unit list.
        getData();
    }

    @Override
    public void initViews(View view) {

        // The logger must be assigned here, before any list tap or onPause uses it.
        log = LoggerFactory.getLogger("scale_log");
        log.debug(TAG + " : =>  onCreate => Time : " + new Date().toString());
        App.debug(TAG + " : =>  onCreate => Time : " + new Date().toString());

        deviceDataHelper = new DeviceDataHelper(activity);
        utility = new Utilities();

        // The list view is looked up here. The BF700-family path in getData looks it up again just
        // before using it.
        unitSelectionListView = (ListView) findViewById(R.id.list);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivToolbarBack:
                // The toolbar views belong to the activity, so each action first checks that this
                // fragment is the one on top.
                if(activity.isCurrentFragment(TAG)){
                    activity.onBackPressed();
                }
                break;
            case R.id.ivToolbarInfo:
                if(activity.isCurrentFragment(TAG)){
                    // The BF700-family models open the BF700 unit information page. Every other
                    // model, BF720 included, opens the BF600 page.
                    if(currentScaleName.equalsIgnoreCase("BF700") || currentScaleName.equalsIgnoreCase("BF713") ||currentScaleName.equalsIgnoreCase("BF710")|| currentScaleName.equalsIgnoreCase("BF800")||currentScaleName.equalsIgnoreCase("GS485")){
                        activity.pushFrg(activity, WebViewFragment.getInstance(activity, Enumeration.DeviceClassesName.BF700_ImperialUnit_Info.getValue()), null, TAG, true);
                    }else {
                        activity.pushFrg(activity, WebViewFragment.getInstance(activity, Enumeration.DeviceClassesName.BF600_ImperialUnit_Info.getValue()), null, TAG, true);
                    }
                }

                break;
        }

    }


    public void getData() {
        // The key is optional; without it the default "BF600" stays. The chosen name is also
        // copied into BleConstants.currentScaleName, which onDestroyView resets to an empty
        // string.
        if (bndArgs != null && bndArgs.containsKey("currentScaleName")) {
            currentScaleName = bndArgs.getString("currentScaleName");
            BleConstants.currentScaleName = currentScaleName;
        }
        // For the BF700 family the list is built at once, without reading the scale, using codes
        // 1, 2 and 4 and the currentUnit seeded in initVariables. A tap here only moves the check
        // mark and changes currentUnit. Nothing reaches the scale until onBackPressed.
        if (currentScaleName.equalsIgnoreCase("BF700") || currentScaleName.equalsIgnoreCase("BF710") || currentScaleName.equalsIgnoreCase("BF713") || currentScaleName.equalsIgnoreCase("BF800")||currentScaleName.equalsIgnoreCase("GS485")) {
            prepareSectionListForOldScales();
            imperialUnitListAdapter = new ListAdapter(activity, R.layout.list_item_new_checkbox, imperialUnitList);
            separatedListAdapter = new SeparatedListAdapter(activity);

            for (final String temp : sectionList) {
                separatedListAdapter.addSection(temp, imperialUnitListAdapter);
            }
            unitSelectionListView = (ListView) findViewById(R.id.list);
            unitSelectionListView.setAdapter(separatedListAdapter);

            unitSelectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int sectionNumber, long id) {

                    // Same position-to-row mapping as in the other handlers. Example: tapping
                    // position 2 checks the lb row and sets currentUnit to 2 in this numbering.
                    for (int imperialUnit = 1; imperialUnit <= imperialUnitList.size(); imperialUnit++) {
                        if (sectionNumber == imperialUnit) {
                            imperialUnitList.get(imperialUnit - 1).setChecked(true);
                            currentUnit = imperialUnitList.get(imperialUnit - 1).getUnit();

                        } else {
                            imperialUnitList.get(imperialUnit - 1).setChecked(false);
                        }
                    }

                    imperialUnitListAdapter.notifyDataSetChanged();
                    separatedListAdapter.notifyDataSetChanged();
                    App.info(TAG, imperialUnitList.get(sectionNumber - 1).getUnitName());
                }
            });
        } else if ("BF720".equalsIgnoreCase(currentScaleName)) {
            // The BF720 is handled by BleApiForNewScale, with this fragment passed in. The reply
            // to readScaleSetting arrives as a GetScaleSetting event in onGetScaleSetting, which
            // builds the list.
            bleApiForNewScale = new BleApiForNewScale(activity, this);
            HMLogger.writeDetailLogs(getContext(), TAG, " readScaleSetting for Unit of BF720", 0, true);
            if (bleApiForNewScale != null) {
                bleApiForNewScale.readScaleSetting();
            }

        } else {
            // The remaining models read through FetchScaleSettings. It shows the dialog and starts
            // the model's service. The list appears only when mGattUpdateReceiver gets the
            // matching RECEIVED_* broadcast; until a broadcast or onPause dismisses it, the dialog
            // stays showing.
            fetchScaleSettings = new FetchScaleSettings();
            fetchScaleSettings.execute();
        }
    }

    /**
     * Called when a BF720 disconnects; goes back to the device settings screen.
     */
    @Subscribe
    @Override
    public void onDisConnectDevice(DisConnectDevice disConnectDevice) {
        // The event is ignored unless this screen is showing a BF720 and onResume has left a
        // BleApiForNewScale in place.
        if ("BF720".equalsIgnoreCase(currentScaleName)) {
            if (bleApiForNewScale != null)
                bleApiForNewScale.removeFrgTillFrgName(DeviceSettingScreenFragment.TAG, bndArgs);
        }
    }

    @Subscribe
    public void onGetScaleSetting(GetScaleSetting scaleSetting) {
        // A null event is ignored. Otherwise the scale's unit becomes currentUnit in the 0/1/2
        // numbering, so a reported 1 checks the lb row.
        if (scaleSetting != null) {
            currentUnit = scaleSetting.getUnit();
            HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.ScaleLog, TAG, "onGetScaleSetting : ", "currentScaleName : " + currentScaleName + " , Current Unit : " + currentUnit, true);
            // The list rebuild touches views, so runOnUiThread runs it on the UI thread, directly
            // if the event is already there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    prepareSectionList();
                    imperialUnitListAdapter = new ListAdapter(activity, R.layout.list_item_new_checkbox, imperialUnitList);
                    separatedListAdapter = new SeparatedListAdapter(activity);
                    for (final String temp : sectionList) {
                        separatedListAdapter.addSection(temp, imperialUnitListAdapter);
                    }
                    unitSelectionListView.setAdapter(separatedListAdapter);
                    unitSelectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int sectionNumber, long id) {

                            // Same position-to-row mapping. Example: tapping position 1 sets
                            // currentUnit to 0 (kg).
                            for (int imperialUnit = 1; imperialUnit <= imperialUnitList.size(); imperialUnit++) {
                                if (sectionNumber == imperialUnit) {
                                    imperialUnitList.get(imperialUnit - 1).setChecked(true);
                                    currentUnit = imperialUnitList.get(imperialUnit - 1).getUnit();
                                } else {
                                    imperialUnitList.get(imperialUnit - 1).setChecked(false);
                                }
                            }
                            imperialUnitListAdapter.notifyDataSetChanged();
                            separatedListAdapter.notifyDataSetChanged();
                            log.debug(TAG + " Selected Unit => " + imperialUnitList.get(sectionNumber - 1).getUnitName());
                            App.debug(TAG + " Selected Unit => " + imperialUnitList.get(sectionNumber - 1).getUnitName());
                            App.info(TAG, imperialUnitList.get(sectionNumber - 1).getUnitName());
                            // A write happens only when the helper and the BF720 configuration
                            // exist and the chosen unit differs from the configuration's stored
                            // unit. Tapping the stored unit again sends nothing. The stored user
                            // detection limits are passed along with the new unit.
                            if (bleApiForNewScale != null && Constants.BF720DeviceConfiguration != null && currentUnit != Constants.BF720DeviceConfiguration.getDeviceUnit()) {
                                bleApiForNewScale.writeScaleData(Constants.BF720DeviceConfiguration.getUserDetectionLimits(), currentUnit, true);
                            }
                        }
                    });
                }
            });
        }
    }

    private void prepareSectionListForOldScales() {

        // A single title, so SeparatedListAdapter shows one header above the three rows.
        sectionList = new ArrayList<String>();
        sectionList.add(getResources().getString(R.string.Unit_lbl_Unit));

        imperialUnitList = getImperialUnitDataForOldScales();
    }

    // Units for BF700, BF710, BF713, BF800 and GS485 (kg = 1, lb = 2, st = 4)
    private ArrayList<ImperialUnit> getImperialUnitDataForOldScales() {

        ArrayList<ImperialUnit> imperialUnitList = new ArrayList<ImperialUnit>();

        // Exactly one row ends up checked when currentUnit is 1, 2 or 4; any other value leaves
        // all three unchecked.
        ImperialUnit imperialUnit1 = new ImperialUnit();
        imperialUnit1.setUnitName(getResources().getString(R.string.ImperionUnit_kg));
        if (currentUnit == 1) {
            imperialUnit1.setChecked(true);
        } else {
            imperialUnit1.setChecked(false);
        }
        imperialUnit1.setUnit(1);
        imperialUnitList.add(imperialUnit1);

        ImperialUnit imperialUnit2 = new ImperialUnit();
        imperialUnit2.setUnitName(getResources().getString(R.string.ImperionUnit_lb));
        if (currentUnit == 2) {
            imperialUnit2.setChecked(true);
        } else {
            imperialUnit2.setChecked(false);
        }
        imperialUnit2.setUnit(2);
        imperialUnitList.add(imperialUnit2);

        ImperialUnit imperialUnit3 = new ImperialUnit();
        imperialUnit3.setUnitName(getResources().getString(R.string.ImperionUnit_st));
        if (currentUnit == 4) {
            imperialUnit3.setChecked(true);
        } else {
            imperialUnit3.setChecked(false);
        }
        imperialUnit3.setUnit(4);
        imperialUnitList.add(imperialUnit3);

        return imperialUnitList;
    }

    // Sections for the newer scales
    private void prepareSectionList() {
        // Same shape as prepareSectionListForOldScales, but the rows come from the 0/1/2
        // numbering.
        sectionList = new ArrayList<String>();
        sectionList.add(getResources().getString(R.string.Unit_lbl_Unit));
        imperialUnitList = getImperialUnitData();
    }

    // Units for the newer scales (kg = 0, lb = 1, st = 2)
    public ArrayList<ImperialUnit> getImperialUnitData() {

        ArrayList<ImperialUnit> imperialUnitList = new ArrayList<ImperialUnit>();

        // Example: currentUnit 2 checks only the st row. A value of 4 from the older numbering
        // would match no row here.
        ImperialUnit imperialUnit1 = new ImperialUnit();
        imperialUnit1.setUnitName(getResources().getString(R.string.ImperionUnit_kg));
        if (currentUnit == 0) {
            imperialUnit1.setChecked(true);
        } else {
            imperialUnit1.setChecked(false);
        }
        imperialUnit1.setUnit(0);
        imperialUnitList.add(imperialUnit1);

        ImperialUnit imperialUnit2 = new ImperialUnit();
        imperialUnit2.setUnitName(getResources().getString(R.string.ImperionUnit_lb));
        if (currentUnit == 1) {
            imperialUnit2.setChecked(true);
        } else {
            imperialUnit2.setChecked(false);
        }
        imperialUnit2.setUnit(1);
        imperialUnitList.add(imperialUnit2);

        ImperialUnit imperialUnit3 = new ImperialUnit();
        imperialUnit3.setUnitName(getResources().getString(R.string.ImperionUnit_st));
        if (currentUnit == 2) {
            imperialUnit3.setChecked(true);
        } else {
            imperialUnit3.setChecked(false);
        }
        imperialUnit3.setUnit(2);
        imperialUnitList.add(imperialUnit3);

        return imperialUnitList;
    }


    @Override
    public void onResume() {
        super.onResume();
        // BleApi events such as Bf800DeviceDisconnected reach this fragment only if mBleApi was
        // obtained. Without it, onDeviceDisconnected never runs.
        if (mBleApi != null)
            BleApi.registerForNotifications(this);

        // Registered on every resume and matched by BroadcastUnRegister in onPause. Scale
        // broadcasts that arrive while the screen is paused are therefore not seen.
        BroadcastRegister();
        // The result of checkBF720ConnectionStatus replaces bleApiForNewScale. onDisConnectDevice,
        // the BF720 write and onPause all read it afterwards.
        bleApiForNewScale = checkBF720ConnectionStatus(currentScaleName, bleApiForNewScale, activity, this);

    }

    @Override
    public void onPause() {
        // The dialog is closed before leaving. A reply that arrives later will not reach the now
        // unregistered receiver to close it.
        if (progressDialog != null && progressDialog.isShowing()) {
            dismiss(TAG, progressDialog);
        }

        // Each registration made in onResume is undone here, so the receiver and subscribers are
        // never registered twice across resume cycles.
        if (mBleApi != null)
            BleApi.unRegisterForNotifications(this);

        if (bleApiForNewScale != null)
            bleApiForNewScale.unRegisterForNotifications();

        // One unregisterReceiver call removes all seven filter registrations made in
        // BroadcastRegister.
        BroadcastUnRegister();
        // Records whether the whole app is going to the background or only this screen is pausing.
        log.debug(TAG + " isAppIsInBackground => " + Utilities.isAppIsInBackground(activity));
        App.debug(TAG, "Utilities.isAppIsInBackground(getApplicationContext()) => " + Utilities.isAppIsInBackground(activity));
        super.onPause();
    }

    //for other than BF720 scales
    private class FetchScaleSettings extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // The dialog is created once and configured here, and WriteDeviceUnit reuses it
            // unchanged. It cannot be cancelled by a touch outside it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setTitle("");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage(getString(R.string.SettingExportFragment_dialog_desc));
            }
            show(TAG, progressDialog);
        }

        @Override
        protected Void doInBackground(Void... params) {
            readScaleSettings();
            return null;
        }
    }

    //for other than BF720 scales
    public void readScaleSettings() {

        Intent w1Write = null;

        if (currentScaleName.equalsIgnoreCase("BF600")) {
            w1Write = new Intent(activity, BF600ScaleService.class);
        } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
            w1Write = new Intent(activity, SRBF788ScaleService.class);
        } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
            w1Write = new Intent(activity, SRBF1ScaleService.class);
        } else if (currentScaleName.equalsIgnoreCase("BF850")) {
            w1Write = new Intent(activity, BF850ScaleService.class);
        }else if (currentScaleName.equalsIgnoreCase("BF105")) {
            w1Write = new Intent(activity, BF105ScaleService.class);
        } else if (currentScaleName.equalsIgnoreCase("BF950")) {
            w1Write = new Intent(activity, BF950ScaleService.class);
        } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
            w1Write = new Intent(activity, BF1000ScaleService.class);
        }

        if(w1Write != null) {
            w1Write.putExtra("ReadScaleUnit", true);
            activity.startService(w1Write);
        }
    }

    private void BroadcastRegister() {

        // From API 33 (TIRAMISU) the flag form of registerReceiver is used. RECEIVER_NOT_EXPORTED
        // keeps broadcasts sent by other apps from reaching the receiver. Older versions use the
        // two-argument form. Either way, each call adds one more filter to the same receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(mGattUpdateReceiver, BF600ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mGattUpdateReceiver, SRBF788ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mGattUpdateReceiver, SRBF1ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mGattUpdateReceiver, BF850ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mGattUpdateReceiver, BF105ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mGattUpdateReceiver, BF950ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            activity.registerReceiver(mGattUpdateReceiver, BF1000ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mGattUpdateReceiver, BF600ScaleService.scaleIntentFilter());
            activity.registerReceiver(mGattUpdateReceiver, SRBF788ScaleService.scaleIntentFilter());
            activity.registerReceiver(mGattUpdateReceiver, SRBF1ScaleService.scaleIntentFilter());
            activity.registerReceiver(mGattUpdateReceiver, BF850ScaleService.scaleIntentFilter());
            activity.registerReceiver(mGattUpdateReceiver, BF105ScaleService.scaleIntentFilter());
            activity.registerReceiver(mGattUpdateReceiver, BF950ScaleService.scaleIntentFilter());
            activity.registerReceiver(mGattUpdateReceiver, BF1000ScaleService.scaleIntentFilter());

        }
    }

    @Override
    public void onDestroyView() {
        // Both tasks are handed to destroyAsync before the view is gone. The global model name is
        // then cleared so it does not keep this scale after the screen closes.
        destroyAsync(writeDeviceUnit, fetchScaleSettings);
        BleConstants.currentScaleName = "";
        super.onDestroyView();
    }

    @SuppressLint("SuspiciousIndentation")
    private void receiveScaleSetting() {
        // Decodes the static receivedScaleSetting buffer of the service that matches
        // currentScaleName. The buffer layout is: byte 1 the unit, bytes 4–5 a weight threshold,
        // bytes 6–7 a body fat threshold, each 16-bit value little-endian and divided by 10.
        // Nothing happens when the model's configuration or current user is null.
        if (currentScaleName.equalsIgnoreCase("BF600")) {
            if (Constants.BF600DeviceConfiguration != null) {
                if (Constants.currentBF600User != null) {
                    byte[] receivedSetting = BF600ScaleService.receivedScaleSetting;
                    log.debug(TAG + " : =>  BF600 receiveScaleSetting => " + receivedSetting);
                    App.debug(TAG + " : =>  BF600 receiveScaleSetting => " + receivedSetting);

                    String unitString[] = {"Kilo", "Pound", "Stone"};
                    // Masking with 0x00ff turns the signed byte into 0..255, so the unit comes out
                    // as a non-negative code.
                    final int unit = receivedSetting[1] & 0x00ff;

                    // unitString is used only to label this log line.
                    App.debug("ScaleUnit", "ScaleUnit => " + unitString[unit] + " Unit => " + unit);
                    Constants.BF600DeviceConfiguration.setDeviceUnit(unit);

                    // Example: byte 4 = 0x2C (44) and byte 5 = 0x01 give 44 + 256 = 300. The mask
                    // after the shift removes sign extension, so a high byte of 0xFF adds 65280
                    // rather than -256.
                    float w1 = (receivedSetting[4] & 0x00ff) + ((receivedSetting[5] << 8) & 0xff00);
                    // w1 is a float, so the division keeps the fraction: 305 gives 30.5. intValue
                    // then stores 30 as the detection limit, truncating toward zero.
                    double weightThreshold = w1 / 10;
                    Double dblWThreshold = new Double(Double.parseDouble(String.valueOf(weightThreshold)));
                    Constants.BF600DeviceConfiguration.setUserDetectionLimits(dblWThreshold.intValue());
                    App.debug("WeightThreshold", "WeightThreshold => " + Double.toString(weightThreshold));

                    // The same decoding is applied to bytes 6–7, but the result is stored on the
                    // user without truncation. For example, 225 becomes 22.5.
                    float w2 = (receivedSetting[6] & 0x00ff) + ((receivedSetting[7] << 8) & 0xff00);
                    final double bodyFatThreshold = w2 / 10;
                    Constants.currentBF600User.setBf(bodyFatThreshold);
                    App.debug("bodyFatThreshold", "bodyFatThreshold => " + bodyFatThreshold);
                }
            }
        } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
            // Same decoding for the SR-BF788, reading SRBF788ScaleService's buffer into its
            // configuration and current user.
            if (Constants.SRBF788DeviceConfiguration != null) {
                if (Constants.currentSRBF788User != null) {
                    byte[] receivedSetting = SRBF788ScaleService.receivedScaleSetting;
                    log.debug(TAG + " : =>  SRBF788 receiveScaleSetting => " + receivedSetting);
                    App.debug(TAG + " : =>  SRBF788 receiveScaleSetting => " + receivedSetting);

                    String unitString[] = {"Kilo", "Pound", "Stone"};
                    final int unit = receivedSetting[1] & 0x00ff;

                    App.debug("ScaleUnit", "ScaleUnit => " + unitString[unit] + " Unit => " + unit);
                    Constants.SRBF788DeviceConfiguration.setDeviceUnit(unit);

                    float w1 = (receivedSetting[4] & 0x00ff) + ((receivedSetting[5] << 8) & 0xff00);
                    double weightThreshold = w1 / 10;
                    Double dblWThreshold = new Double(Double.parseDouble(String.valueOf(weightThreshold)));
                    Constants.SRBF788DeviceConfiguration.setUserDetectionLimits(dblWThreshold.intValue());
                    App.debug("WeightThreshold", "WeightThreshold => " + Double.toString(weightThreshold));

                    float w2 = (receivedSetting[6] & 0x00ff) + ((receivedSetting[7] << 8) & 0xff00);
                    final double bodyFatThreshold = w2 / 10;
                    Constants.currentSRBF788User.setBf(bodyFatThreshold);
                    App.debug("bodyFatThreshold", "bodyFatThreshold => " + bodyFatThreshold);
                }
            }
        }else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
            // Same decoding for the SRBF1, reading SRBF1ScaleService's buffer into its
            // configuration and current user.
            if (Constants.SRBF1DeviceConfiguration != null) {
                if (Constants.currentSRBF1User != null) {
                    byte[] receivedSetting = SRBF1ScaleService.receivedScaleSetting;
                    log.debug(TAG + " : =>  SRBF1 receiveScaleSetting => " + receivedSetting);
                    App.debug(TAG + " : =>  SRBF1 receiveScaleSetting => " + receivedSetting);

                    String unitString[] = {"Kilo", "Pound", "Stone"};
                    final int unit = receivedSetting[1] & 0x00ff;

                    App.debug("ScaleUnit", "ScaleUnit => " + unitString[unit] + " Unit => " + unit);
                    Constants.SRBF1DeviceConfiguration.setDeviceUnit(unit);

                    float w1 = (receivedSetting[4] & 0x00ff) + ((receivedSetting[5] << 8) & 0xff00);
                    double weightThreshold = w1 / 10;
                    Double dblWThreshold = new Double(Double.parseDouble(String.valueOf(weightThreshold)));
                    Constants.SRBF1DeviceConfiguration.setUserDetectionLimits(dblWThreshold.intValue());
                    App.debug("WeightThreshold", "WeightThreshold => " + Double.toString(weightThreshold));

                    float w2 = (receivedSetting[6] & 0x00ff) + ((receivedSetting[7] << 8) & 0xff00);
                    final double bodyFatThreshold = w2 / 10;
                    Constants.currentSRBF1User.setBf(bodyFatThreshold);
                    App.debug("bodyFatThreshold", "bodyFatThreshold => " + bodyFatThreshold);
                }
            }
        }else if (currentScaleName.equalsIgnoreCase("BF850")) {
            // Same decoding for the BF850, reading BF850ScaleService's buffer into its
            // configuration and current user.
            if (Constants.BF850DeviceConfiguration != null) {
                if (Constants.currentBF850User != null) {
                    byte[] receivedSetting = BF850ScaleService.receivedScaleSetting;
                    log.debug(TAG + " : =>  BF850 receiveScaleSetting => " + receivedSetting);
                    App.debug(TAG + " : =>  BF850 receiveScaleSetting => " + receivedSetting);

                    String unitString[] = {"Kilo", "Pound", "Stone"};
                    final int unit = receivedSetting[1] & 0x00ff;

                    App.debug("ScaleUnit", "ScaleUnit => " + unitString[unit] + " Unit => " + unit);
                    Constants.BF850DeviceConfiguration.setDeviceUnit(unit);

                    float w1 = (receivedSetting[4] & 0x00ff) + ((receivedSetting[5] << 8) & 0xff00);
                    double weightThreshold = w1 / 10;
                    Double dblWThreshold = new Double(Double.parseDouble(String.valueOf(weightThreshold)));
                    Constants.BF850DeviceConfiguration.setUserDetectionLimits(dblWThreshold.intValue());
                    App.debug("WeightThreshold", "WeightThreshold => " + Double.toString(weightThreshold));

                    float w2 = (receivedSetting[6] & 0x00ff) + ((receivedSetting[7] << 8) & 0xff00);
                    final double bodyFatThreshold = w2 / 10;
                    Constants.currentBF850User.setBf(bodyFatThreshold);
                    App.debug("bodyFatThreshold", "bodyFatThreshold => " + bodyFatThreshold);
                }
            }
        }else if (currentScaleName.equalsIgnoreCase("BF105")) {
            // Same decoding for the BF105, reading BF105ScaleService's buffer into its
            // configuration and current user.
            if (Constants.BF105DeviceConfiguration != null) {
                if (Constants.currentBF105User != null) {
                    byte[] receivedSetting = BF105ScaleService.receivedScaleSetting;
                    log.debug(TAG + " : =>  BF105 receiveScaleSetting => " + receivedSetting);
                    App.debug(TAG + " : =>  BF105 receiveScaleSetting => " + receivedSetting);

                    String unitString[] = {"Kilo", "Pound", "Stone"};
                    final int unit = receivedSetting[1] & 0x00ff;

                    App.debug("ScaleUnit", "ScaleUnit => " + unitString[unit] + " Unit => " + unit);
                    Constants.BF105DeviceConfiguration.setDeviceUnit(unit);

                    float w1 = (receivedSetting[4] & 0x00ff) + ((receivedSetting[5] << 8) & 0xff00);
                    double weightThreshold = w1 / 10;
                    Double dblWThreshold = new Double(Double.parseDouble(String.valueOf(weightThreshold)));
                    Constants.BF105DeviceConfiguration.setUserDetectionLimits(dblWThreshold.intValue());
                    App.debug("WeightThreshold", "WeightThreshold => " + Double.toString(weightThreshold));

                    float w2 = (receivedSetting[6] & 0x00ff) + ((receivedSetting[7] << 8) & 0xff00);
                    final double bodyFatThreshold = w2 / 10;
                    Constants.currentBF105User.setBf(bodyFatThreshold);
                    App.debug("bodyFatThreshold", "bodyFatThreshold => " + bodyFatThreshold);
                }
            }
        }else if (currentScaleName.equalsIgnoreCase("BF950")) {
            // Same decoding for the BF950, reading BF950ScaleService's buffer into its
            // configuration and current user.
            if (Constants.BF950DeviceConfiguration != null) {
                if (Constants.currentBF950User != null) {
                    byte[] receivedSetting = BF950ScaleService.receivedScaleSetting;
                    log.debug(TAG + " : =>  BF950 receiveScaleSetting => " + receivedSetting);
                    App.debug(TAG + " : =>  BF950 receiveScaleSetting => " + receivedSetting);

                    String unitString[] = {"Kilo", "Pound", "Stone"};
                    final int unit = receivedSetting[1] & 0x00ff;

                    App.debug("ScaleUnit", "ScaleUnit => " + unitString[unit] + " Unit => " + unit);
                    Constants.BF950DeviceConfiguration.setDeviceUnit(unit);

                    float w1 = (receivedSetting[4] & 0x00ff) + ((receivedSetting[5] << 8) & 0xff00);
                    double weightThreshold = w1 / 10;
                    Double dblWThreshold = new Double(Double.parseDouble(String.valueOf(weightThreshold)));
                    Constants.BF950DeviceConfiguration.setUserDetectionLimits(dblWThreshold.intValue());
                    App.debug("WeightThreshold", "WeightThreshold => " + Double.toString(weightThreshold));

                    float w2 = (receivedSetting[6] & 0x00ff) + ((receivedSetting[7] << 8) & 0xff00);
                    final double bodyFatThreshold = w2 / 10;
                    Constants.currentBF950User.setBf(bodyFatThreshold);
                    App.debug("bodyFatThreshold", "bodyFatThreshold => " + bodyFatThreshold);
                }
            }
        }else if (currentScaleName.equalsIgnoreCase("BF1000")) {
            // Same decoding for the BF1000, reading BF1000ScaleService's buffer into its
            // configuration and current user.
            if (Constants.BF1000DeviceConfiguration != null) {
                if (Constants.currentBF1000User != null) {
                    byte[] receivedSetting = BF1000ScaleService.receivedScaleSetting;
                    log.debug(TAG + " : =>  BF1000 receiveScaleSetting => " + receivedSetting);
                    App.debug(TAG + " : =>  BF1000 receiveScaleSetting => "+ receivedSetting);

                    String unitString[] = {"Kilo", "Pound", "Stone"};
                    final int unit = receivedSetting[1] & 0x00ff;

                    App.debug("ScaleUnit", "ScaleUnit => " + unitString[unit] + " Unit => " + unit);
                    Constants.BF1000DeviceConfiguration.setDeviceUnit(unit);

                    float w1 = (receivedSetting[4] & 0x00ff) + ((receivedSetting[5] << 8) & 0xff00);
                    double weightThreshold = w1 / 10;
                    Double dblWThreshold = new Double(Double.parseDouble(String.valueOf(weightThreshold)));
                    Constants.BF1000DeviceConfiguration.setUserDetectionLimits(dblWThreshold.intValue());
                    App.debug("WeightThreshold", "WeightThreshold => " + Double.toString(weightThreshold));

                    float w2 = (receivedSetting[6] & 0x00ff) + ((receivedSetting[7] << 8) & 0xff00);
                    final double bodyFatThreshold = w2 / 10;
                    Constants.currentBF1000User.setBf(bodyFatThreshold);
                    App.debug("bodyFatThreshold", "bodyFatThreshold => " + bodyFatThreshold);
                }
            }
        }
    }

    private void BroadcastUnRegister() {
        // Android throws IllegalArgumentException when a receiver that is not registered is
        // unregistered. Pairing this call with BroadcastRegister in onResume keeps the two
        // balanced.
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * ArrayAdapter over the unit rows. The list is passed to super so getCount and getItem reflect
     * it, and the same reference is kept for drawing rows.
     */
    private class ListAdapter extends ArrayAdapter<ImperialUnit> {

        private List<ImperialUnit> data;
        private LayoutInflater inflater;

        public ListAdapter(Context context, int layoutResId, List<ImperialUnit> data) {

            super(context, layoutResId, data);
            this.data = data;
            // The inflater comes from the fragment's activity field, not from the context
            // argument.
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * An overload with an extra section argument, called by SeparatedListAdapter.getView. The
         * row is chosen by position alone. ArrayAdapter's own three-argument getView is not
         * overridden.
         */
        public View getView(int sectionNumber, int position, View convertView, ViewGroup parent) {

            View view;
            ImperialUnit item = data.get(position);
            // A recycled view is reused when offered. The ListView offers only views of the same
            // view type, so a recycled view here is always a unit row, not a header.
            if (convertView == null) {
                view = inflater.inflate(R.layout.list_item_new_checkbox, null);
            } else {
                view = convertView;
            }

            TextView name = (TextView) view.findViewById(R.id.lblLanguageName);
            CheckBox imageView_icon = (CheckBox) view.findViewById(R.id.chkLanguage);
            name.setText(item.getUnitName());

            // The check state is set on every bind. A recycled view would otherwise keep the
            // previous row's check mark.
            imageView_icon.setChecked(item.isChecked());

            return view;
        }

    }

    @Override
    public boolean onBackPressed() {
        // Only the BF800 configuration is written here, on leaving the screen. That happens only
        // for the BF700 family, when mBleApi is available, the unit changed and the user id is
        // not 0. The scale is told through mBleApi first, then the configuration and
        // its stored row are updated.
        utility.writeDetailLogs(activity, "Detailed Logs : Scale : onBackPressed : ", "onBackPressed", 0);
        boolean isOldScale = currentScaleName.equalsIgnoreCase("BF700") || currentScaleName.equalsIgnoreCase("BF710") || currentScaleName.equalsIgnoreCase("BF713") || currentScaleName.equalsIgnoreCase("BF800") || currentScaleName.equalsIgnoreCase("GS485");
        if (isOldScale && mBleApi != null && Constants.BF800DeviceConfiguration != null && currentUnit != Constants.BF800DeviceConfiguration.getDeviceUnit() && Constants.BF800DeviceConfiguration.getUserId() != 0) {
            mBleApi.setUnit(currentUnit);
            Constants.BF800DeviceConfiguration.setDeviceUnit(currentUnit);
            utility.writeDetailLogs(activity, "Detailed Logs : Scale : onBackPressed : ", "cuurentUnit : " + currentUnit, 0);
            deviceDataHelper.updateDeviceClientRelationship(Constants.BF800DeviceConfiguration);
        }
        // The return value of the base class's onBackPressed is passed straight through, after the
        // optional BF800 write above.
        return super.onBackPressed();
    }

    /**
     * Flattens the sections into one list, where each section is a header row followed by its
     * adapter's rows. Every positional method walks the sections in insertion order and subtracts
     * each section's size plus one for its header.
     */
    private class SeparatedListAdapter extends BaseAdapter {

        // Keeps track of the sections and their headers.
        public final Map<String, ListAdapter> sections = new LinkedHashMap<String, ListAdapter>();
        /**
         * Gets one title per addSection call, in the same order as the sections, so a section's
         * index is also its header's position in this adapter.
         */
        public final ArrayAdapter<String> headers;

        /**
         * Header rows use type 0. Rows of each section get types starting at 1, so headers and
         * rows are never recycled into each other.
         */
        public final static int TYPE_SECTION_HEADER = 0;

        public SeparatedListAdapter(Context context) {
            headers = new ArrayAdapter<String>(context, R.layout.list_header);
        }

        // Add a section to the separated list along with the adapter for the data in the section
        public void addSection(String section, ListAdapter adapter) {
            // The LinkedHashMap keeps insertion order. Adding a title that already exists replaces
            // that section's adapter in the map but still adds a second header entry.
            headers.add(section);
            sections.put(section, adapter);
        }


        @Override
        public List<Object> getItem(int position) {

            // Returns an empty list for a header position, [section index, row] for a row, and
            // null past the end. Example with one section of three rows: position 0 gives [],
            // position 2 gives [0, lb row], position 4 gives null.
            List<Object> list = new ArrayList<Object>();

            int i = 0;
            for (Object section : this.sections.keySet()) {

                ListAdapter adapter = sections.get(section);
                // The section's size includes its header, so a section with three rows spans four
                // positions.
                int size = adapter.getCount() + 1;

                // check if position inside this section
                if (position == 0) {
                    return list;
                }

                if (position < size) {
                    list.add(i);
                    list.add(adapter.getItem(position - 1));
                    return list;
                }

                // otherwise jump into next section
                position -= size;
                i++;
            }
            return null;
        }

        @Override
        public int getCount() {
            // total together all sections, plus one for each section header
            int total = 0;
            // Example: one section of three rows gives 3 + 1 = 4 positions.
            for (ListAdapter adapter : this.sections.values()) {
                total += adapter.getCount() + 1;
            }
            return total;
        }

        @Override
        public int getViewTypeCount() {
            // assume that headers count as one, then total all sections
            int total = 1;
            // One header type plus each section's type count. For one ArrayAdapter section this
            // gives 1 + 1 = 2.
            for (ListAdapter adapter : this.sections.values()) {
                total += adapter.getViewTypeCount();
            }
            return total;
        }

        @Override
        public int getItemViewType(int position) {
            // i starts at 1 so row types never collide with the header type 0. Example: position 2
            // gives 1 + 0 = 1. A position past the end returns -1.
            int result = -1;
            int i = 1;
            for (Object section : sections.keySet()) {
                ListAdapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;

                if (position == 0) {
                    return TYPE_SECTION_HEADER;
                } else if (position < size) {
                    return i + adapter.getItemViewType(position - 1);
                }

                // otherwise jump into next section
                position -= size;
                i += adapter.getViewTypeCount();
            }
            return result;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows are disabled, so the ListView ignores taps on them, and onItemClick
            // positions therefore start at 1.
            return (getItemViewType(position) != TYPE_SECTION_HEADER);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Uses the same walk as getItemViewType. A header is drawn by the headers adapter at
            // the section's index, and a row is drawn through ListAdapter's overload with the
            // position inside the section. A position past the end returns null.
            int sectionnum = 0;
            for (Object section : this.sections.keySet()) {
                ListAdapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;

                if (position == 0) {
                    return headers.getView(sectionnum, convertView, parent);
                } else if (position < size) {
                    return adapter.getView(sectionnum, position - 1, convertView, parent);
                }
                // otherwise jump into next section
                position -= size;
                sectionnum++;
            }
            return null;

        }

        @Override
        public long getItemId(int position) {
            // The flattened position doubles as the id.
            return position;
        }
    }

    /**
     * onPreExecute shows the shared dialog on the UI thread. doInBackground saves the unit and
     * starts the model's service off the UI thread. onPostExecute closes the dialog two seconds
     * later.
     */
    private class WriteDeviceUnit extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setTitle("");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage(getString(R.string.SettingExportFragment_dialog_desc));
            }
            show(TAG, progressDialog);
        }

        @Override
        protected Void doInBackground(Void... params) {

            utility.writeDetailLogs(activity, "Detailed Logs : Scale : onBackPressed : ", "onBackPressed", 0);
            if (currentScaleName.equalsIgnoreCase("BF600")) {
                // If the tapped unit equals the stored one, nothing is saved or sent, but the
                // dialog is still shown and closed after the delay.
                if (currentUnit != Constants.BF600DeviceConfiguration.getDeviceUnit()) {
                    Constants.BF600DeviceConfiguration.setDeviceUnit(currentUnit);
                    utility.writeDetailLogs(activity, "Detailed Logs : Scale : onBackPressed : ", "cuurentUnit : " + currentUnit, 0);

                    // The order matters. The configuration is saved and then re-read for USER_ID
                    // and this model, replacing the static object. The user is then linked to the
                    // re-read configuration's id and saved. Finally, the user is re-read by that
                    // id.
                    deviceDataHelper.updateDeviceClientRelationship(Constants.BF600DeviceConfiguration);
                    Constants.BF600DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.BF600.getValue());

                    App.debug("updateDeviceClientDetails", "ScaleUnitSelection : updateDeviceClientDetails => " + Constants.currentBF600User.getId());
                    Constants.currentBF600User.setDeviceClientRelationshipId(Constants.BF600DeviceConfiguration.getId());
                    deviceDataHelper.updateDeviceClientDetails(Constants.currentBF600User);

                    Constants.currentBF600User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF600DeviceConfiguration.getId());

                    Intent w1Write = new Intent(activity, BF600ScaleService.class);
                    w1Write.putExtra("WriteUnit", true);
                    w1Write.putExtra("Language", Constants.LANGUAGE);
                    w1Write.putExtra("TimeFormat", Constants.TIME_FORMAT);
                    // The unit is taken from the re-read configuration, so the service sends what
                    // was actually saved.
                    w1Write.putExtra("Unit", Constants.BF600DeviceConfiguration.getDeviceUnit());

                    // Weight threshold
                    w1Write.putExtra("weightThreshold", Constants.BF600DeviceConfiguration.getUserDetectionLimits() * 10);

                    // Body fat threshold
                    Double bodyFatThreshold = new Double("" + (Constants.currentBF600User.getBf()));
                    // intValue drops the fraction before multiplying by 10. A body fat threshold
                    // read as 225 (22.5) is sent back as 220.
                    w1Write.putExtra("bodyFatThreshold", (bodyFatThreshold.intValue() * 10));

                    // The service is started with "WriteUnit" set, carrying the language, time
                    // format, unit and both thresholds.
                    activity.startService(w1Write);
                }


            } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
                // Same save, re-read and send sequence for the SR-BF788, using its configuration,
                // current user and service.
                if (currentUnit != Constants.SRBF788DeviceConfiguration.getDeviceUnit()) {
                    Constants.SRBF788DeviceConfiguration.setDeviceUnit(currentUnit);
                    utility.writeDetailLogs(activity, "Detailed Logs : Scale : onBackPressed : ", "cuurentUnit : " + currentUnit, 0);

                    deviceDataHelper.updateDeviceClientRelationship(Constants.SRBF788DeviceConfiguration);
                    Constants.SRBF788DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.SRBF788.getValue());

                    App.debug("updateDeviceClientDetails", "ScaleUnitSelection : updateDeviceClientDetails => " + Constants.currentSRBF788User.getId());
                    Constants.currentSRBF788User.setDeviceClientRelationshipId(Constants.SRBF788DeviceConfiguration.getId());
                    deviceDataHelper.updateDeviceClientDetails(Constants.currentSRBF788User);

                    Constants.currentSRBF788User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SRBF788DeviceConfiguration.getId());

                    Intent w1Write = new Intent(activity, SRBF788ScaleService.class);
                    w1Write.putExtra("WriteUnit", true);
                    w1Write.putExtra("Language", Constants.LANGUAGE);
                    w1Write.putExtra("TimeFormat", Constants.TIME_FORMAT);
                    w1Write.putExtra("Unit", Constants.SRBF788DeviceConfiguration.getDeviceUnit());

                    // Weight threshold
                    w1Write.putExtra("weightThreshold", Constants.SRBF788DeviceConfiguration.getUserDetectionLimits() * 10);

                    // Body fat threshold
                    Double bodyFatThreshold = new Double("" + (Constants.currentSRBF788User.getBf()));
                    w1Write.putExtra("bodyFatThreshold", (bodyFatThreshold.intValue() * 10));

                    activity.startService(w1Write);
                }


            }else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
                // Same save, re-read and send sequence for the SRBF1, using its configuration,
                // current user and service.
                if (currentUnit != Constants.SRBF1DeviceConfiguration.getDeviceUnit()) {
                    Constants.SRBF1DeviceConfiguration.setDeviceUnit(currentUnit);
                    utility.writeDetailLogs(activity, "Detailed Logs : Scale : onBackPressed : ", "cuurentUnit : " + currentUnit, 0);

                    deviceDataHelper.updateDeviceClientRelationship(Constants.SRBF1DeviceConfiguration);
                    Constants.SRBF1DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.SRBF1.getValue());

                    App.debug("updateDeviceClientDetails", "ScaleUnitSelection : updateDeviceClientDetails => " + Constants.currentSRBF1User.getId());
                    Constants.currentSRBF1User.setDeviceClientRelationshipId(Constants.SRBF1DeviceConfiguration.getId());
                    deviceDataHelper.updateDeviceClientDetails(Constants.currentSRBF1User);

                    Constants.currentSRBF1User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SRBF1DeviceConfiguration.getId());

                    Intent w1Write = new Intent(activity, SRBF1ScaleService.class);
                    w1Write.putExtra("WriteUnit", true);
                    w1Write.putExtra("Language", Constants.LANGUAGE);
                    w1Write.putExtra("TimeFormat", Constants.TIME_FORMAT);
                    w1Write.putExtra("Unit", Constants.SRBF1DeviceConfiguration.getDeviceUnit());

                    // Weight threshold
                    w1Write.putExtra("weightThreshold", Constants.SRBF1DeviceConfiguration.getUserDetectionLimits() * 10);

                    // Body fat threshold
                    Double bodyFatThreshold = new Double("" + (Constants.currentSRBF1User.getBf()));
                    w1Write.putExtra("bodyFatThreshold", (bodyFatThreshold.intValue() * 10));

                    activity.startService(w1Write);
                }


            }else if (currentScaleName.equalsIgnoreCase("BF850")) {
                // Same save, re-read and send sequence for the BF850, using its configuration,
                // current user and service.
                if (currentUnit != Constants.BF850DeviceConfiguration.getDeviceUnit()) {
                    Constants.BF850DeviceConfiguration.setDeviceUnit(currentUnit);
                    utility.writeDetailLogs(activity, "Detailed Logs : Scale : onBackPressed BF850 : ", "cuurentUnit : " + currentUnit, 0);

                    deviceDataHelper.updateDeviceClientRelationship(Constants.BF850DeviceConfiguration);
                    Constants.BF850DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.BF850.getValue());

                    App.debug("updateDeviceClientDetails", "ScaleUnitSelection : updateDeviceClientDetails => " + Constants.currentBF850User.getId());
                    Constants.currentBF850User.setDeviceClientRelationshipId(Constants.BF850DeviceConfiguration.getId());
                    deviceDataHelper.updateDeviceClientDetails(Constants.currentBF850User);

                    Constants.currentBF850User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF850DeviceConfiguration.getId());

                    Intent w1Write = new Intent(activity, BF850ScaleService.class);
                    w1Write.putExtra("WriteUnit", true);
                    w1Write.putExtra("Language", Constants.LANGUAGE);
                    w1Write.putExtra("TimeFormat", Constants.TIME_FORMAT);
                    w1Write.putExtra("Unit", Constants.BF850DeviceConfiguration.getDeviceUnit());

                    // Weight threshold
                    w1Write.putExtra("weightThreshold", Constants.BF850DeviceConfiguration.getUserDetectionLimits() * 10);

                    // Body fat threshold
                    Double bodyFatThreshold = new Double("" + (Constants.currentBF850User.getBf()));
                    w1Write.putExtra("bodyFatThreshold", (bodyFatThreshold.intValue() * 10));

                    activity.startService(w1Write);
                }


            }else if (currentScaleName.equalsIgnoreCase("BF105")) {
                // Same save, re-read and send sequence for the BF105, using its configuration,
                // current user and service.
                if (currentUnit != Constants.BF105DeviceConfiguration.getDeviceUnit()) {
                    Constants.BF105DeviceConfiguration.setDeviceUnit(currentUnit);
                    utility.writeDetailLogs(activity, "Detailed Logs : Scale : onBackPressed BF105 : ", "cuurentUnit : " + currentUnit, 0);

                    deviceDataHelper.updateDeviceClientRelationship(Constants.BF105DeviceConfiguration);
                    Constants.BF105DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.BF105.getValue());

                    App.debug("updateDeviceClientDetails", "ScaleUnitSelection : updateDeviceClientDetails => " + Constants.currentBF105User.getId());
                    Constants.currentBF105User.setDeviceClientRelationshipId(Constants.BF105DeviceConfiguration.getId());
                    deviceDataHelper.updateDeviceClientDetails(Constants.currentBF105User);

                    Constants.currentBF105User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF105DeviceConfiguration.getId());

                    Intent w1Write = new Intent(activity, BF105ScaleService.class);
                    w1Write.putExtra("WriteUnit", true);
                    w1Write.putExtra("Language", Constants.LANGUAGE);
                    w1Write.putExtra("TimeFormat", Constants.TIME_FORMAT);
                    w1Write.putExtra("Unit", Constants.BF105DeviceConfiguration.getDeviceUnit());

                    // Weight threshold
                    w1Write.putExtra("weightThreshold", Constants.BF105DeviceConfiguration.getUserDetectionLimits() * 10);

                    // Body fat threshold
                    Double bodyFatThreshold = new Double("" + (Constants.currentBF105User.getBf()));
                    w1Write.putExtra("bodyFatThreshold", (bodyFatThreshold.intValue() * 10));

                    activity.startService(w1Write);
                }


            }else if (currentScaleName.equalsIgnoreCase("BF950")) {
                // Same save, re-read and send sequence for the BF950, using its configuration,
                // current user and service.
                if (currentUnit != Constants.BF950DeviceConfiguration.getDeviceUnit()) {
                    Constants.BF950DeviceConfiguration.setDeviceUnit(currentUnit);
                    utility.writeDetailLogs(activity, "Detailed Logs : Scale : onBackPressed BF950 : ", "cuurentUnit : " + currentUnit, 0);

                    deviceDataHelper.updateDeviceClientRelationship(Constants.BF950DeviceConfiguration);
                    Constants.BF950DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.BF950.getValue());

                    App.debug("updateDeviceClientDetails", "ScaleUnitSelection : updateDeviceClientDetails => " + Constants.currentBF950User.getId());
                    Constants.currentBF950User.setDeviceClientRelationshipId(Constants.BF950DeviceConfiguration.getId());
                    deviceDataHelper.updateDeviceClientDetails(Constants.currentBF950User);

                    Constants.currentBF950User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF950DeviceConfiguration.getId());

                    Intent w1Write = new Intent(activity, BF950ScaleService.class);
                    w1Write.putExtra("WriteUnit", true);
                    w1Write.putExtra("Language", Constants.LANGUAGE);
                    w1Write.putExtra("TimeFormat", Constants.TIME_FORMAT);
                    w1Write.putExtra("Unit", Constants.BF950DeviceConfiguration.getDeviceUnit());

                    // Weight threshold
                    w1Write.putExtra("weightThreshold", Constants.BF950DeviceConfiguration.getUserDetectionLimits() * 10);

                    // Body fat threshold
                    Double bodyFatThreshold = new Double("" + (Constants.currentBF950User.getBf()));
                    w1Write.putExtra("bodyFatThreshold", (bodyFatThreshold.intValue() * 10));

                    activity.startService(w1Write);
                }


            }else if (currentScaleName.equalsIgnoreCase("BF1000")) {
                // Same save, re-read and send sequence for the BF1000, using its configuration,
                // current user and service.
                if (currentUnit != Constants.BF1000DeviceConfiguration.getDeviceUnit()) {
                    Constants.BF1000DeviceConfiguration.setDeviceUnit(currentUnit);
                    utility.writeDetailLogs(activity, "Detailed Logs : Scale : onBackPressed BF1000 : ", "cuurentUnit : " + currentUnit, 0);

                    deviceDataHelper.updateDeviceClientRelationship(Constants.BF1000DeviceConfiguration);
                    Constants.BF1000DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.BF1000.getValue());

                    App.debug("updateDeviceClientDetails", "ScaleUnitSelection : updateDeviceClientDetails => " + Constants.currentBF1000User.getId());
                    Constants.currentBF1000User.setDeviceClientRelationshipId(Constants.BF1000DeviceConfiguration.getId());
                    deviceDataHelper.updateDeviceClientDetails(Constants.currentBF1000User);

                    Constants.currentBF1000User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF1000DeviceConfiguration.getId());

                    Intent w1Write = new Intent(activity, BF1000ScaleService.class);
                    w1Write.putExtra("WriteUnit", true);
                    w1Write.putExtra("Language", Constants.LANGUAGE);
                    w1Write.putExtra("TimeFormat", Constants.TIME_FORMAT);
                    w1Write.putExtra("Unit", Constants.BF1000DeviceConfiguration.getDeviceUnit());

                    // Weight threshold
                    w1Write.putExtra("weightThreshold", Constants.BF1000DeviceConfiguration.getUserDetectionLimits() * 10);

                    // Body fat threshold
                    Double bodyFatThreshold = new Double("" + (Constants.currentBF1000User.getBf()));
                    w1Write.putExtra("bodyFatThreshold", (bodyFatThreshold.intValue() * 10));

                    activity.startService(w1Write);
                }


            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog stays open for 2000 ms after the service has been started. The isShowing
            // check covers the case where onPause has already closed it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        dismiss(TAG, progressDialog);
                    }
                }
            }, 2000);
        }

    }

    @Subscribe
    public void onDeviceDisconnected(Bf800DeviceDisconnected deviceDisconnected) {
        // This arrives through the BleApi notification registration made in onResume, so it fires
        // only while the screen is resumed and mBleApi exists.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    utility.writeDetailLogs(activity, "Detaield Logs : Scale : BF800ImperialUnitSelectionList : ", "onDevicedisconnected", 0);
                    // Two fragments are removed only while the transfer mode is still 1, the value
                    // initVariables set. In any other mode the event is only logged.
                    if (mBleApi != null && mBleApi.getScaleDataTransferMode() == 1) {
                        activity.removeFrg(activity, 2);
                    }
                }
            });
        }
    }

    /**
     * One row of the unit list: its label, whether it is checked, and its numeric code. The
     * meaning of the code depends on which list built it: 1/2/4 for the BF700 family, 0/1/2 for
     * the others.
     */
    private class ImperialUnit {

        private String unitName;
        private boolean isChecked;
        private int unit;

        public int getUnit() {
            return unit;
        }

        public void setUnit(int unit) {
            this.unit = unit;
        }

        public String getUnitName() {
            return unitName;
        }

        public void setUnitName(String unitName) {
            this.unitName = unitName;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }
    }

}
