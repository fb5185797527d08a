/*
 * Activity that lists nearby Bluetooth scales of one device type for pairing and lets the user
 * connect to a trusted scale or remove trusted ones. The device type comes from the "device"
 * Intent extra, and the visible rows are always rebuilt from the static BleApi.allScaleList,
 * filtered by that type and by in-range state. BLE events arrive through the @Subscribe handlers
 * while registered between onResume and onPause. A 30-second timer prunes stale scan entries.
 * Tapping a trusted, in-range row connects, and the connection-completed event opens the settings
 * screen. A 20-second searching dialog alternates with a "no scale found" alert while the list
 * stays empty.
 */
package com.obbetia.connect.healthmanager.bf800;

import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.BF800ScannedDeviceInfo;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.Application.ApplicationMgmt;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.util.BaseActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.util.Utility;
import com.dalnenor.bleapi.events.BF700ScaleFound;
import com.dalnenor.bleapi.events.BF800ConnectionCompleted;
import com.dalnenor.bleapi.events.BF800ScaleFound;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.DeviceDisconnected;
import com.dalnenor.bleapi.events.GS485ScaleFound;
import com.dalnenor.bleapi.events.ScaleDeviceFound;
import com.dalnenor.bleapi.events.ScaleDeviceFoundForSettings;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements View.OnClickListener only for the remove-trusted button; list row taps go through the
 * anonymous item listener set in onCreate.
 */
public class Bf800PairingScaleSelectionList extends BaseActivity implements View.OnClickListener {

  private final static String TAG = Bf800PairingScaleSelectionList.class.getSimpleName();

  /**
   * Assigned in onCreate from the "api_log" logger, so the catch blocks and the Bluetooth receiver
   * depend on onCreate having run first.
   */
  private Logger log = null;

  /**
   * Stays null if BleApi.getInstance throws in onCreate; onResume, onPause and the Bluetooth
   * receiver check for null before using it.
   */
  private BleApi mBleApi = null;

  // contains the list of all the scale found for the selected Category.
  ArrayList<DeviceClientRelationship> allDevicesForSelectedCategory = new ArrayList<DeviceClientRelationship>();
  /**
   * One entry per Bluetooth address reported by onScaleDeviceFound, holding the latest device
   * handle, RSSI and advertisement record; onItemClick matches a row's UDID against these
   * addresses to find the device to connect.
   */
  private List<BF800ScannedDeviceInfo> scannedDeviceInfo = new ArrayList<BF800ScannedDeviceInfo>();

  /**
   * Reloaded from DeviceDataHelper on every onResume for the current user and device id; the row
   * adapter reads it only to look up an optional display name by UDID.
   */
  private List<DeviceClientRelationship> allDevicesForCurrentUser = new ArrayList<DeviceClientRelationship>();

  /**
   * Filled by prepareSectionList; each entry becomes one header in separatedListAdapter, all
   * backed by the same row adapter.
   */
  private ArrayList<String> sectionList = null;
  private DeviceDataHelper deviceDataHelper = null;

  /**
   * Wraps allDevicesForSelectedCategory itself, so every refresh works by clearing and refilling
   * that list and then calling notifyDataSetChanged.
   */
  private BF800ScaleListAdapter adapter = null;
  /**
   * This is the adapter set on the ListView; it inserts a header row before each section, so
   * ListView positions are one ahead of indexes into allDevicesForSelectedCategory.
   */
  private SeparatedListAdapter separatedListAdapter = null;

  private ListView lstScanDeviceList = null;
  private LayoutInflater inflater = null;

  /**
   * Added as a non-selectable list footer only for BF800 (hint footer, hidden at first) or
   * GS485/BF710; for any other device id it stays null.
   */
  private LinearLayout footerView = null;

  /**
   * Its visibility doubles as the edit-mode flag: VISIBLE means edit mode (checkboxes shown, taps
   * toggle checks), GONE means normal mode (taps connect).
   */
  private RelativeLayout layoutFooter = null;

  /**
   * Created on the first connect tap and reused; dismissed by onConnectionCompleted,
   * onDeviceDisconnected or the 60-second timeout runnable.
   */
  private ProgressDialog progressDialog = null;

  private Button btnRemoveTrusted = null;

  /**
   * A no-argument Handler binds to the thread creating the activity, the main thread, so the
   * delayed timeout runnables run on the UI thread.
   */
  private Handler mHandler = new Handler();

  /**
   * Recreated by reScheduleTimerTask and torn down in onPause; java.util.Timer runs its task on
   * its own background thread.
   */
  private Timer timer = null;
  private TimerTask refreshDeviceListTimerTask = null;

  private String lastUdid = "";
  /**
   * Copied from the "From" extra (0 when there are no extras) and forwarded unchanged to the
   * settings screen.
   */
  private int from = 0;
  /**
   * Selected device type; its id picks which scales are listed, which footer is inflated and
   * whether taps connect.
   */
  private Device device = null;

  /**
   * The "ConnectionPreferences" file, where clearPreferences erases the last connected scale's
   * name and MAC after a removal.
   */
  private SharedPreferences sharedPreferences = null;

  /**
   * Registered in onStart and unregistered in onDestroy.
   */
  private BluetoothStateChangeReceiver bluetoothStateChangeReceiver = new BluetoothStateChangeReceiver();

  /**
   * Searching dialog, created lazily; pressing back on it finishes the whole activity.
   */
  private CustomProgressDialog progressDialogScaleSearching = null;

  private AlertDialog alertDialog = null;

  /**
   * True from the moment the "no scale found" alert is shown until it is confirmed or cancelled;
   * while true, the searching dialog is not shown, so the two never stack.
   */
  private boolean isAlertDialogVisible = false;

  /**
   * Sets up the action bar, reads the extras, resets the BLE session, builds the list with its
   * footer and adapters, wires row taps, and marks trusted scales as out of range until they are
   * seen again.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_bf800_pairing_scale_selection);

    Drawable backgroundDrawable = getResources().getDrawable(R.drawable.navigationbar);
    getActionBar().setBackgroundDrawable(backgroundDrawable);
    getActionBar().setTitle("");
    getActionBar().setDisplayShowHomeEnabled(false);

    sharedPreferences = getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);

    log = LoggerFactory.getLogger("api_log");

    Bundle bundle = getIntent().getExtras();

    if (bundle != null) {
      from = bundle.getInt("From");
      device = (Device) bundle.getSerializable("device");
    }

    // The global currentDeviceId decides, in later handlers, whether the GS485/BF710 behaviour (no
    // connect, no searching dialog) applies.
    Constants.currentDeviceId = device.getDeviceId();
    Log.d(TAG, "DeviceId : " + Constants.currentDeviceId);

    deviceDataHelper = new DeviceDataHelper(this);

    try {
      mBleApi = BleApi.getInstance(getApplicationContext());
      // Drops any existing connection and empties the shared scale list, so only scales found
      // after this screen opens are listed.
      mBleApi.forceDisconnect();

      mBleApi.setScaleDataTransferMode(1);
      BleApi.allScaleList.clear();
    }
    catch (BleNotEnableException e) {
      // When the BLE api cannot be obtained, the error is only logged and the screen is still
      // built with mBleApi left null.
      log.error("Ble feature is not enabled : " + e.getMessage());

      e.printStackTrace();
    }
    catch (BleNotSupportedException e) {
      log.error("Ble feature is not supported : " + e.getMessage());

      e.printStackTrace();
    }

    layoutFooter = (RelativeLayout) findViewById(R.id.layoutFooter);

    btnRemoveTrusted = (Button) findViewById(R.id.btnRemoveTrusted);
    btnRemoveTrusted.setOnClickListener(this);

    inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    lstScanDeviceList = (ListView) findViewById(R.id.ScalePairingListView);
    // The BF800 footer starts invisible and is shown by onBF800ScaleFound only when scales are
    // listed but none is trusted; the GS485/BF710 footer is visible from the start.
    if (device != null && device.getDeviceId() == Enumeration.Device.BF800.getValue()) {
      footerView = (LinearLayout) inflater.inflate(R.layout.bf800_scanned_list_footer, null);
      footerView.setVisibility(View.INVISIBLE);
      lstScanDeviceList.addFooterView(footerView, null, false);
    }
    else if (device != null
        && (device.getDeviceId() == Enumeration.Device.GS485.getValue() || device.getDeviceId() == Enumeration.Device.BF710
            .getValue())) {
      footerView = (LinearLayout) inflater.inflate(R.layout.gs485_scanned_list_footer, null);
      lstScanDeviceList.addFooterView(footerView, null, false);
    }

    // With one section, ListView position 0 is the header and position p ≥ 1 maps to
    // allDevicesForSelectedCategory index p - 1.
    prepareSectionList();

    adapter = new BF800ScaleListAdapter(this, R.layout.bf800_scan_device_list_item, allDevicesForSelectedCategory);
    separatedListAdapter = new SeparatedListAdapter(this);
    for (String section : sectionList) {
      separatedListAdapter.addSection(section, adapter);
    }

    lstScanDeviceList.setAdapter(separatedListAdapter);

    lstScanDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {

        // Normal mode: the tapped row is matched to a scanned device by address. Example: tapping
        // position 1 takes row index 0 and compares its UDID with each scanned address.
        if (layoutFooter.getVisibility() != View.VISIBLE) {
          for (BF800ScannedDeviceInfo deviceInfo : scannedDeviceInfo) {
            if (allDevicesForSelectedCategory.size() >= position
                && deviceInfo.getDevice().getAddress()
                    .equals(allDevicesForSelectedCategory.get(position - 1).getUdid())) {
              DeviceClientRelationship scaleObject = allDevicesForSelectedCategory.get(position - 1);

              // Only a trusted scale that is currently in range connects; any other row ignores
              // the tap.
              if (scaleObject.isTrusted() && scaleObject.isInRange()) {
                // Copies the chosen scale's UDID, name, unknown-measurement count and measurement
                // flag into the shared Constants.BF800DeviceConfiguration, creating it when
                // absent.
                if (Constants.BF800DeviceConfiguration == null) {
                  Constants.BF800DeviceConfiguration = new DeviceClientRelationship();
                }

                Constants.BF800DeviceConfiguration.setUdid(scaleObject.getUdid());
                Constants.BF800DeviceConfiguration.setDeviceName(scaleObject.getDeviceName());
                Constants.BF800DeviceConfiguration.setUnknownMeasurementCounts(scaleObject
                    .getUnknownMeasurementCounts());
                Constants.BF800DeviceConfiguration.setMeasurementExists(scaleObject.isMeasurementExists());

                lastUdid = scaleObject.getUdid();

                // GS485 and BF710 never connect from here. Every other type calls forceConnect,
                // shows a non-cancelable dialog and arms a 60000 ms (60 s) timeout that dismisses
                // the dialog unless a completion or disconnect event does so first.
                if ((Constants.currentDeviceId == Enumeration.Device.GS485.getValue() || Constants.currentDeviceId == Enumeration.Device.BF710
                    .getValue()) == false) {
                  mBleApi.forceConnect(deviceInfo.getDevice());

                  if (progressDialog == null) {
                    progressDialog = new ProgressDialog(Bf800PairingScaleSelectionList.this);
                    progressDialog.setTitle("");
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(getString(R.string.login_dialog_desc));
                  }

                  progressDialog.show();

                  mHandler.postDelayed(hideProgressBarOnRequestTimeOut, 60000L);
                }
              }
              // Stops after the first scanned device whose address matches, whether or not it
              // connected.
              break;
            }
          }
        }
        else {
          // Edit mode: only trusted rows toggle their check, matching getView, which shows
          // checkboxes only for trusted rows. The remove button state is then recomputed.
          DeviceClientRelationship scaleObject = allDevicesForSelectedCategory.get(position - 1);

          if (scaleObject.isTrusted()) {
            scaleObject.setChecked(!scaleObject.isChecked());
          }

          adapter.notifyDataSetChanged();
          separatedListAdapter.notifyDataSetChanged();

          enableDisableRemoveButton();
        }
      }
    });

    // When user opens this activity, then we need to mark that Bf800 or other
    // bluetooth devices are not in range, until the activity finds the matching
    // device.
    for (DeviceClientRelationship deviceClientRelationship : BleApi.allScaleList) {
      if (deviceClientRelationship.isTrusted()) {

        deviceClientRelationship.setInRange(false);
      }
    }

    ApplicationMgmt.setBf800PairingSelcetionActivity(this);
  }

  /**
   * Method used to prepare section list to draw the bluetooth list
   */
  private void prepareSectionList() {
    sectionList = new ArrayList<String>();
    sectionList.clear();
    sectionList.add(getResources().getString(R.string.ScalePairing_Header));
  }

  @Override
  public void onClick(View view) {
    // Only the remove button is handled. If removal throws, the exception is logged and
    // clearPreferences is skipped.
    switch (view.getId()) {
      case R.id.btnRemoveTrusted:
        try {
          removeDeviceFromTrustedList();
          clearPreferences();
        }
        catch (Exception e) {
          e.printStackTrace();

          log.error("error in remove device from trusted list.", e);
        }

        break;
    }
  }

  /**
   * Checked rows are collected first and removed afterwards, because removing from
   * allDevicesForSelectedCategory while iterating it with for-each would throw
   * ConcurrentModificationException.
   */
  private void removeDeviceFromTrustedList() {
    List<DeviceClientRelationship> scalesToDelete = new ArrayList<DeviceClientRelationship>();

    for (DeviceClientRelationship device : allDevicesForSelectedCategory) {
      if (device.isChecked()) {
        scalesToDelete.add(device);
      }
    }

    if (scalesToDelete.size() > 0) {
      for (DeviceClientRelationship device : scalesToDelete) {
        // For a trusted scale, removes it from the BLE trusted list, deletes its stored
        // relationship for Constants.USER_ID, resets the shared configuration if it points at the
        // same UDID, and drops it from allScaleList. An untrusted checked row is only removed from
        // the screen.
        if (device.isTrusted()) {
          mBleApi.removeFromTrustedList(device.getDeviceName(), device.getUdid());

          deviceDataHelper.removeTrustedDeviceClientRelationshipForUserId(Constants.USER_ID, device.getUdid());

          if (Constants.BF800DeviceConfiguration != null
              && Constants.BF800DeviceConfiguration.getUdid() != null
              && Constants.BF800DeviceConfiguration.getUdid().equals(device.getUdid())) {
            Constants.BF800DeviceConfiguration = new DeviceClientRelationship();
          }

          // The break immediately after remove leaves the loop before the iterator advances, which
          // avoids ConcurrentModificationException; only the first matching UDID is removed.
          for (DeviceClientRelationship deviceRelationship : BleApi.allScaleList) {
            if (deviceRelationship.getUdid().equals(device.getUdid())) {
              BleApi.allScaleList.remove(deviceRelationship);
              break;
            }
          }
        }

        allDevicesForSelectedCategory.remove(device);
      }

      // Leaves edit mode; invalidateOptionsMenu below rebuilds the menu so the action item reads
      // Edit again.
      layoutFooter.setVisibility(View.GONE);

      // For types other than GS485/BF710, removing the last listed scale reopens the searching
      // dialog.
      if ((Constants.currentDeviceId == Enumeration.Device.GS485.getValue() || Constants.currentDeviceId == Enumeration.Device.BF710
          .getValue()) == false
          && allDevicesForSelectedCategory.size() == 0) {
        showScaleSearchingProgressDialog();
      }

      Utility.checkAddedBluetoothDevices();

      // Clears check flags on both the shared and the visible lists, so the next edit session
      // starts with nothing selected.
      for (DeviceClientRelationship clientRelationship : BleApi.allScaleList) {
        clientRelationship.setChecked(false);
      }

      for (DeviceClientRelationship clientRelationship : allDevicesForSelectedCategory) {
        clientRelationship.setChecked(false);
      }

      adapter.notifyDataSetChanged();
      separatedListAdapter.notifyDataSetChanged();

      invalidateOptionsMenu();
    }
    else {
      // No row was checked: this only leaves edit mode and redraws.
      layoutFooter.setVisibility(View.GONE);

      adapter.notifyDataSetChanged();
      separatedListAdapter.notifyDataSetChanged();

      invalidateOptionsMenu();
    }
  }

  /**
   * The edit item reads Cancel in edit mode and Edit when the footer is GONE; any other visibility
   * keeps the title from the menu resource.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.edit_mode_menu, menu);

    MenuItem menuItem = menu.findItem(R.id.action_edit);
    if (layoutFooter.getVisibility() == View.VISIBLE) {
      menuItem.setTitle(R.string.Btn_Cancel);
    }
    else if (layoutFooter.getVisibility() == View.GONE) {
      menuItem.setTitle(R.string.ScalePairing_EditButton);
    }

    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Toggles edit mode. Entering shows the footer and sets the remove button from the current
   * checks; leaving unchecks every scale in allScaleList. Returns true for the edit item and
   * defers to super otherwise.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean isAllowd = false;
    switch (item.getItemId()) {
      case R.id.action_edit:
        if (layoutFooter.getVisibility() == View.GONE) {
          layoutFooter.setVisibility(View.VISIBLE);

          enableDisableRemoveButton();
        }
        else {
          layoutFooter.setVisibility(View.GONE);

          for (DeviceClientRelationship clientRelationship : BleApi.allScaleList) {
            clientRelationship.setChecked(false);
          }
        }

        adapter.notifyDataSetChanged();
        separatedListAdapter.notifyDataSetChanged();

        invalidateOptionsMenu();

        isAllowd = true;
        break;
      default:
        isAllowd = super.onOptionsItemSelected(item);
        break;
    }

    return isAllowd;
  }

  /**
   * Enables the button with white text when at least one listed row is checked; otherwise,
   * including on an empty list, it is disabled with dark gray text.
   */
  private void enableDisableRemoveButton() {
    boolean flag = false;

    for (DeviceClientRelationship dcr : allDevicesForSelectedCategory) {
      if ((dcr).isChecked()) {
        flag = true;
        break;
      }
    }

    btnRemoveTrusted.setEnabled(flag);

    if (flag) {
      btnRemoveTrusted.setTextColor(getResources().getColor(android.R.color.white));
    }
    else {
      btnRemoveTrusted.setTextColor(getResources().getColor(android.R.color.darker_gray));
    }
  }

  /**
   * Cancels any previous Timer and task first, so repeated calls from onResume and the Bluetooth
   * receiver leave one refresh cycle. A cancelled Timer cannot be reused, hence the new instance
   * below.
   */
  public void reScheduleTimerTask() {
    if (timer != null) {
      timer.cancel();
      timer.purge();
      timer = null;
    }

    if (refreshDeviceListTimerTask != null) {
      refreshDeviceListTimerTask.cancel();
      refreshDeviceListTimerTask = null;
    }

    refreshDeviceListTimerTask = new TimerTask() {

      @Override
      public void run() {
        // Pruning rule: entries found within 25 s are kept; older trusted entries are kept but
        // marked out of range; older untrusted entries are dropped. Example: a trusted scale last
        // seen 40 s ago stays with inRange false; an untrusted one disappears.
        List<DeviceClientRelationship> temp = new ArrayList<DeviceClientRelationship>();

        for (DeviceClientRelationship clientRelationship : BleApi.allScaleList) {
          Date now = new Date();

          // Time diff is store in seconds
          long timeDifferance = (now.getTime() - clientRelationship.getLastFoundTime()) / 1000;

          if (timeDifferance <= 25) {
            temp.add(clientRelationship);
          }
          else if (timeDifferance >= 25 && clientRelationship.isTrusted()) {
            clientRelationship.setInRange(false);

            temp.add(clientRelationship);
          }
        }

        // Replaces the contents rather than the object, because BleApi.allScaleList is a static
        // list shared with the BLE layer.
        BleApi.allScaleList.clear();
        BleApi.allScaleList.addAll(temp);

        // The timer thread only rebuilds allScaleList; the visible list, adapters and dialogs are
        // updated on the UI thread.
        runOnUiThread(new Runnable() {

          @Override
          public void run() {
            allDevicesForSelectedCategory.clear();
            allDevicesForSelectedCategory.addAll(getDeviceListByDeviceId(device.getDeviceId()));

            adapter.notifyDataSetChanged();
            separatedListAdapter.notifyDataSetChanged();

            // For types other than GS485/BF710 with nothing in range, hides the BF800 hint footer
            // and shows the searching dialog unless the alert is already up.
            if ((Constants.currentDeviceId == Enumeration.Device.GS485.getValue() || Constants.currentDeviceId == Enumeration.Device.BF710
                .getValue()) == false
                && allDevicesForSelectedCategory.size() == 0) {
              if (device != null && device.getDeviceId() == Enumeration.Device.BF800.getValue()) {
                footerView.setVisibility(View.INVISIBLE);
              }

              if (!isAlertDialogVisible) {
                showScaleSearchingProgressDialog();
              }
            }
          }
        });
      }
    };

    // The first run is also delayed by 30 * 1000 ms, so nothing is pruned during the first 30 s.
    timer = new Timer();

    // Refresh the scanned device list every 30 seconds
    timer.scheduleAtFixedRate(refreshDeviceListTimerTask, 30 * 1000, 30 * 1000);
  }

  /**
   * Order: reset the user-list flag, register for events, restart the refresh timer, drop any
   * connection, start scanning, clear the visible rows, show the searching dialog, then one second
   * later clear allScaleList and request the trusted list.
   */
  @Override
  protected void onResume() {
    super.onResume();

    BleApi.IsUserListReceived = false;

    if (mBleApi != null) {
      mBleApi.registerForNotifications(this);
      reScheduleTimerTask();
      mBleApi.forceDisconnect();
      mBleApi.startScanning();
    }

    // Cleared before the check below, so for types other than GS485/BF710 the searching dialog is
    // always shown on resume.
    allDevicesForSelectedCategory.clear();

    if (adapter != null) {
      adapter.notifyDataSetChanged();
      separatedListAdapter.notifyDataSetChanged();
    }

    if ((Constants.currentDeviceId == Enumeration.Device.GS485.getValue() || Constants.currentDeviceId == Enumeration.Device.BF710
        .getValue()) == false
        && allDevicesForSelectedCategory.size() == 0) {
      showScaleSearchingProgressDialog();
    }

    // Runs 1000 ms later on mHandler: empties the shared scale list and then asks the api to
    // update the trusted list.
    mHandler.postDelayed(new Runnable() {

      @Override
      public void run() {
        BleApi.allScaleList.clear();

        if (mBleApi != null) {
          mBleApi.updateTrustedList();
        }
      }
    }, 1000);

    // Reloaded on every resume, so display names saved while this screen was paused are picked up.
    allDevicesForCurrentUser = deviceDataHelper.getAllDeviceClientRelationshipForUserId(Constants.USER_ID,
        device.getDeviceId());

    if (adapter != null) {
      adapter.notifyDataSetChanged();
      separatedListAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Mirrors onResume: cancels both pending dialog timeouts, stops scanning, unregisters from
   * events and stops the refresh timer. Exceptions from removeCallbacks are ignored.
   */
  @Override
  protected void onPause() {
    super.onPause();

    try {
      mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
      mHandler.removeCallbacks(hideScaleSearchProgressDialogOnRequestTimeOut);
    }
    catch (Exception e) {
    }

    if (mBleApi != null) {
      mBleApi.stopScanning();
      mBleApi.unRegisterForNotifications(this);
    }

    if (refreshDeviceListTimerTask != null) {
      refreshDeviceListTimerTask.cancel();
      refreshDeviceListTimerTask = null;
    }

    if (timer != null) {
      timer.cancel();
      timer.purge();
      timer = null;
    }
  }

  /**
   * Method for Device disconnected event.
   * 
   * @param event
   */
  @Subscribe
  public void onDeviceDisconnected(Bf800DeviceDisconnected event) {
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        try {
          mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
        }
        catch (Exception e) {
        }

        if (progressDialog != null && progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
      }
    });
  }

  /**
   * Method called when scale is found for BF800 SDK.
   * 
   * @param event
   */
  @Subscribe
  public void onBF800ScaleFound(BF800ScaleFound event) {
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        allDevicesForSelectedCategory.clear();
        allDevicesForSelectedCategory.addAll(getDeviceListByDeviceId(device.getDeviceId()));

        adapter.notifyDataSetChanged();
        separatedListAdapter.notifyDataSetChanged();

        if (allDevicesForSelectedCategory.size() > 0) {
          if (progressDialogScaleSearching != null && progressDialogScaleSearching.isShowing()) {
            progressDialogScaleSearching.dismiss();
          }

          if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.cancel();
          }

          if (!isTrustedScaleFound()) {
            if (device != null && device.getDeviceId() == Enumeration.Device.BF800.getValue()) {
              footerView.setVisibility(View.VISIBLE);
            }
            else {
              footerView.setVisibility(View.INVISIBLE);
            }
          }
        }
      }
    });
  }

  @Subscribe
  public void onBF700ScaleFound(BF700ScaleFound event) {
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        allDevicesForSelectedCategory.clear();
        allDevicesForSelectedCategory.addAll(getDeviceListByDeviceId(device.getDeviceId()));

        adapter.notifyDataSetChanged();
        separatedListAdapter.notifyDataSetChanged();

        if (allDevicesForSelectedCategory.size() > 0) {
          if (progressDialogScaleSearching != null && progressDialogScaleSearching.isShowing()) {
            progressDialogScaleSearching.dismiss();
          }

          if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.cancel();
          }
        }
      }
    });
  }

  @Subscribe
  public void onGS485ScaleFound(GS485ScaleFound event) {
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        allDevicesForSelectedCategory.clear();
        allDevicesForSelectedCategory.addAll(getDeviceListByDeviceId(device.getDeviceId()));

        adapter.notifyDataSetChanged();
        separatedListAdapter.notifyDataSetChanged();
      }
    });
  }

  @Subscribe
  public void onScaleDeviceFoundForSettings(ScaleDeviceFoundForSettings event) {
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        adapter.notifyDataSetChanged();
        separatedListAdapter.notifyDataSetChanged();
      }
    });
  }

  @Subscribe
  public void onScaleDeviceFound(ScaleDeviceFound event) {
    if (scannedDeviceInfo.size() > 0) {
      boolean needToAdd = true;
      for (BF800ScannedDeviceInfo previousDevice : scannedDeviceInfo) {
        if (previousDevice.getDevice().getAddress().equals(event.getDevice().getAddress())) {
          previousDevice.setDevice(event.getDevice());
          previousDevice.setRssi(event.getRssi());
          previousDevice.setAdvertisementRecords(event.getAdvertisementRecord());

          needToAdd = false;
          break;
        }
      }

      if (needToAdd) {
        BF800ScannedDeviceInfo deviceInfo = new BF800ScannedDeviceInfo();
        deviceInfo.setDevice(event.getDevice());
        deviceInfo.setRssi(event.getRssi());
        deviceInfo.setAdvertisementRecords(event.getAdvertisementRecord());

        scannedDeviceInfo.add(deviceInfo);
      }
    }
    else {
      // Empty list: the first device is appended, the same as the needToAdd path above.
      BF800ScannedDeviceInfo deviceInfo = new BF800ScannedDeviceInfo();
      deviceInfo.setDevice(event.getDevice());
      deviceInfo.setRssi(event.getRssi());
      deviceInfo.setAdvertisementRecords(event.getAdvertisementRecord());

      scannedDeviceInfo.add(deviceInfo);
    }
  }

  @Subscribe
  public void onConnectionCompleted(final BF800ConnectionCompleted event) {
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        try {
          mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
        }
        catch (Exception e) {
        }

        if (progressDialog != null && progressDialog.isShowing()) {
          progressDialog.dismiss();
        }

        Intent bf800SelectedScaleSettings = new Intent(Bf800PairingScaleSelectionList.this,
            Bf800SelectedScaleSettings.class);
        bf800SelectedScaleSettings.putExtra("UnknownMeasurement", event.getUnknownmeasurementCount());
        bf800SelectedScaleSettings.putExtra("From", from);
        Constants.isBluetoothDevicesAdded = true;
        startActivity(bf800SelectedScaleSettings);
      }
    });
  }

  /**
   * Posted for 60 s after a connect tap; closes the connect dialog if it is still open.
   */
  private Runnable hideProgressBarOnRequestTimeOut = new Runnable() {

    @Override
    public void run() {
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
    }
  };

  /**
   * Posted for 20 s each time the searching dialog is shown. It closes the dialog and, if nothing
   * is listed and no alert is up, shows the alert, whose buttons reopen the dialog, giving a
   * 20-second search and alert cycle.
   */
  private Runnable hideScaleSearchProgressDialogOnRequestTimeOut = new Runnable() {

    @Override
    public void run() {
      if (progressDialogScaleSearching != null && progressDialogScaleSearching.isShowing()) {
        progressDialogScaleSearching.dismiss();
      }

      if (allDevicesForSelectedCategory.size() == 0 && !isAlertDialogVisible) {
        showDialogAfterScanningScale();
      }
    }
  };

  @Override
  public void finish() {
    super.finish();

    // Set after super.finish on every exit path that goes through finish.
    Constants.IS_NEW_TASK = true;
  }

  /**
   * Returns a new list, in allScaleList order, of entries whose id matches and that are in range;
   * it is empty when nothing matches. Trusted scales marked out of range are therefore hidden from
   * the screen while still kept in allScaleList.
   */
  private ArrayList<DeviceClientRelationship> getDeviceListByDeviceId(int deviceId) {
    ArrayList<DeviceClientRelationship> newList = new ArrayList<DeviceClientRelationship>();

    for (DeviceClientRelationship device : BleApi.allScaleList) {
      if (device.getDeviceId() == deviceId && device.isInRange()) {
        newList.add(device);
      }
    }

    return newList;
  }

  /**
   * Method for Device disconnected event.
   * 
   * @param event
   */
  @Subscribe
  public void onDeviceDisconnect(DeviceDisconnected event) {
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        if (mBleApi != null) {
          mBleApi.startScanning();
        }
      }
    });
  }

  /**
   * Holds the same list object passed in, allDevicesForSelectedCategory. Rows are built through
   * the extra getView overload with a section argument, which SeparatedListAdapter calls;
   * ArrayAdapter's own getView is not overridden.
   */
  private class BF800ScaleListAdapter extends ArrayAdapter<DeviceClientRelationship> {

    /**
     * Shadows the activity's field of the same name.
     */
    private LayoutInflater inflater = null;
    private List<DeviceClientRelationship> bluetoothData = null;

    public BF800ScaleListAdapter(Context context, int textViewResourceId, List<DeviceClientRelationship> objects) {
      super(context, textViewResourceId, objects);

      bluetoothData = objects;

      inflater = (LayoutInflater) Bf800PairingScaleSelectionList.this
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(final int section, final int position, View convertView, ViewGroup parent) {
      Log.d(TAG, "Data size : " + bluetoothData.size() + ", Position : " + position);

      // Position here is already the index within this section's data, one less than the ListView
      // position.
      final DeviceClientRelationship deviceItem = bluetoothData.get(position);

      ViewHolder holder = null;
      // View-holder pattern: child views are looked up once per inflated row and cached in the
      // row's tag for recycled rows.
      if (convertView == null) {
        holder = new ViewHolder();
        convertView = inflater.inflate(R.layout.bf800_scan_device_list_item, null);

        holder.txtDeviceName = (TextView) convertView.findViewById(R.id.deviceName);
        holder.txtRangeText = (TextView) convertView.findViewById(R.id.rangeText);
        holder.chkDeviceCheck = (CheckBox) convertView.findViewById(R.id.chkDeviceCheck);

        convertView.setTag(holder);
      }
      else {
        holder = (ViewHolder) convertView.getTag();
      }

      // Device Name
      boolean optionalNameFound = false;
      // Prefers the non-empty optional name from the user's stored record with the same UDID;
      // otherwise the scanned device name is shown.
      for (DeviceClientRelationship device : allDevicesForCurrentUser) {
        if (device.getUdid().equals(deviceItem.getUdid())) {
          if (device.getOptionalDeviceName() != null && device.getOptionalDeviceName().length() > 0) {
            holder.txtDeviceName.setText(device.getOptionalDeviceName());

            adapter.notifyDataSetChanged();
            separatedListAdapter.notifyDataSetChanged();

            optionalNameFound = true;
            break;
          }
        }
      }

      if (optionalNameFound == false) {
        holder.txtDeviceName.setText(deviceItem.getDeviceName());

        adapter.notifyDataSetChanged();
        separatedListAdapter.notifyDataSetChanged();
      }

      // Set on every bind, because a recycled row may still show another scale's check state.
      holder.chkDeviceCheck.setChecked(deviceItem.isChecked());

      // Status text: trusted and in range shows Connected and hides the BF800 hint footer; trusted
      // but out of range shows NotInRange; any untrusted scale shows NotConnected regardless of
      // range.
      if (deviceItem.isTrusted() && deviceItem.isInRange()) {
        holder.txtRangeText.setText(getString(R.string.ScalePairing_Connected));

        if (device != null && device.getDeviceId() == Enumeration.Device.BF800.getValue()) {
          footerView.setVisibility(View.INVISIBLE);
        }

        adapter.notifyDataSetChanged();
        separatedListAdapter.notifyDataSetChanged();
      }
      else if (deviceItem.isInRange() == false && deviceItem.isTrusted() == true) {
        holder.txtRangeText.setText(getString(R.string.ScalePairing_NotInRange));

        adapter.notifyDataSetChanged();
        separatedListAdapter.notifyDataSetChanged();
      }
      else {
        holder.txtRangeText.setText(getString(R.string.ScalePairing_NotConnected));

        adapter.notifyDataSetChanged();
        separatedListAdapter.notifyDataSetChanged();
      }

      // Checkboxes appear only in edit mode and only on trusted rows, matching which rows
      // onItemClick lets toggle.
      if (layoutFooter.getVisibility() == View.VISIBLE && deviceItem.isTrusted()) {
        holder.chkDeviceCheck.setVisibility(View.VISIBLE);
      }
      else {
        holder.chkDeviceCheck.setVisibility(View.GONE);
      }

      return convertView;
    }
  }

  /**
   * Child views of one row, stored as that row view's tag.
   */
  private class ViewHolder {
    public TextView txtDeviceName = null;
    public TextView txtRangeText = null;
    public CheckBox chkDeviceCheck = null;
  }

  /**
   * Flattens sections into one list: each section contributes a header row followed by its
   * adapter's rows. The LinkedHashMap keeps addSection order, which matches the header indexes
   * used by section number.
   */
  private class SeparatedListAdapter extends BaseAdapter {

    public final Map<String, BF800ScaleListAdapter> sections = new LinkedHashMap<String, BF800ScaleListAdapter>();
    public final ArrayAdapter<String> headers;
    public final static int TYPE_SECTION_HEADER = 0;

    public SeparatedListAdapter(Context context) {
      headers = new ArrayAdapter<String>(context, R.layout.list_header);
    }

    /**
     * Headers and sections stay aligned only while names are distinct; a repeated name replaces
     * the map entry but still adds a second header.
     */
    public void addSection(String section, BF800ScaleListAdapter separatedListAdapter) {
      headers.add(section);
      sections.put(section, separatedListAdapter);
    }

    /**
     * Returns an empty list for a header row, [section number, item] for a data row, and null past
     * the end. Example: one section of 3 scales gives size 4; position 2 returns [0,
     * third-from-top index 1 item].
     */
    public List<Object> getItem(int position) {
      int sectionnum = 0;
      List<Object> objectToReturn = new ArrayList<Object>();

      for (Object section : sections.keySet()) {
        BF800ScaleListAdapter separatedListAdapter = sections.get(section);
        int size = separatedListAdapter.getCount() + 1;

        if (position == 0) {
          return objectToReturn;
        }

        if (position < size) {

          objectToReturn.add(sectionnum);
          objectToReturn.add(separatedListAdapter.getItem(position - 1));

          return objectToReturn;
        }

        // otherwise jump into next section
        position -= size;
        sectionnum++;
      }

      objectToReturn = null;

      return objectToReturn;
    }

    @Override
    public int getCount() {
      // total together all sections, plus one for each section header
      int total = 0;
      // Example: one section holding 3 scales gives 4 rows; an empty section still gives 1 for its
      // header.
      for (BF800ScaleListAdapter separatedListAdapter : sections.values())
        total += separatedListAdapter.getCount() + 1;

      return total;
    }

    @Override
    public int getViewTypeCount() {
      // assume that headers count as one, then total all sections
      int total = 1;
      // ArrayAdapter reports one view type, so a single section gives 2: headers and scale rows.
      for (BF800ScaleListAdapter separatedListAdapter : sections.values())
        total += separatedListAdapter.getViewTypeCount();

      return total;
    }

    /**
     * Headers get type 0; a data row gets 1 plus its adapter's type, offset by the type counts of
     * earlier sections; past the end it returns -1. With one section, the only types are 0 and 1.
     */
    @Override
    public int getItemViewType(int position) {
      int type = 1;

      for (Object section : sections.keySet()) {
        BF800ScaleListAdapter separatedListAdapter = sections.get(section);
        int size = separatedListAdapter.getCount() + 1;

        if (position == 0) {
          return TYPE_SECTION_HEADER;
        }

        if (position < size) {
          return type + separatedListAdapter.getItemViewType(position - 1);
        }

        // otherwise jump into next section
        position -= size;
        type += separatedListAdapter.getViewTypeCount();
      }

      return -1;
    }

    /**
     * Headers are not clickable, so onItemClick only receives positions of 1 or more.
     */
    public boolean isEnabled(int position) {
      return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    /**
     * Headers come from the headers adapter indexed by section number; data rows go to the row
     * adapter with the in-section index. ListView recycles views only within one view type, so
     * convertView matches the kind being built.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      int sectionnum = 0;
      View view = null;

      for (Object section : sections.keySet()) {
        BF800ScaleListAdapter separatedListAdapter = sections.get(section);
        int size = separatedListAdapter.getCount() + 1;

        if (position == 0) {
          view = headers.getView(sectionnum, convertView, parent);

          return view;
        }

        if (position < size) {
          view = separatedListAdapter.getView(sectionnum, position - 1, convertView, parent);

          return view;
        }

        // otherwise jump into next section
        position -= size;
        sectionnum++;
      }

      return view;
    }

    @Override
    public long getItemId(int position) {
      // The flat list position serves as the id.
      return position;
    }
  }

  /**
   * Writes null for the last connected scale's name and MAC; commit saves synchronously.
   */
  private void clearPreferences() {
    if (sharedPreferences != null) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putString("LastConnectedScaleName", null);
      editor.putString("LastConnectedScaleMac", null);
      editor.commit();
    }
  }

  @Override
  protected void onStart() {
    // Registered on every start but unregistered only in onDestroy.
    super.onStart();

    if (bluetoothStateChangeReceiver != null) {
      IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
      registerReceiver(bluetoothStateChangeReceiver, intentFilter);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (bluetoothStateChangeReceiver != null) {
      try {
        unregisterReceiver(bluetoothStateChangeReceiver);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * On a state change, reads Settings.System.BLUETOOTH_ON. When Bluetooth is on and the device
   * supports BLE, it obtains the api if missing (setting both transfer modes), then registers for
   * events, restarts the timer and starts scanning. Turning Bluetooth off is only logged.
   */
  private class BluetoothStateChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
        Log.d(TAG, "Bluetooth State Changed");
        if (Settings.System.getInt(context.getContentResolver(), Settings.System.BLUETOOTH_ON, 0) > 0) {
          Log.d(TAG, "Bluetooth on");

          // Check BLE feature availability
          if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            try {
              if (mBleApi == null) {
                mBleApi = BleApi.getInstance(getApplicationContext());
                mBleApi.setAS80TransferMode(1);
                mBleApi.setScaleDataTransferMode(1);
              }
            }
            catch (BleNotEnableException e) {
              log.error("Ble feature is not enabled : " + e.getMessage());

              e.printStackTrace();
            }
            catch (BleNotSupportedException e) {
              log.error("Ble feature is not supported : " + e.getMessage());

              e.printStackTrace();
            }

            if (mBleApi != null) {
              mBleApi.registerForNotifications(Bf800PairingScaleSelectionList.this);
              reScheduleTimerTask();
              mBleApi.startScanning();
            }
          }
        }
        else {
          Log.d(TAG, "Bluetooth off");
        }
      }
    }
  }

  /**
   * Progress dialog that closes the activity when the back button is pressed.
   */
  private class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
      super(context);
    }

    @Override
    public void onBackPressed() {
      super.onBackPressed();

      Bf800PairingScaleSelectionList.this.finish();
    }
  }

  /**
   * Sets the visibility flag before building the alert from three concatenated strings. OK and
   * cancel both clear the flag and reopen the searching dialog if nothing is listed. A scale-found
   * handler cancelling the alert triggers onCancel, but with rows present no dialog follows.
   */
  private void showDialogAfterScanningScale() {
    this.isAlertDialogVisible = true;

    String message = getResources().getString(R.string.Scale_Pairing_Alert_Message1);
    message += getResources().getString(R.string.Scale_Pairing_Alert_Message2);
    message += getResources().getString(R.string.Scale_Pairing_Alert_Message3);

    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

    alertDialogBuilder.setTitle(getResources().getString(R.string.Scale_Pairing_Alert_Header));
    alertDialogBuilder.setMessage(message);

    alertDialogBuilder.setNeutralButton(getResources().getString(R.string.Btn_Ok), new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        alertDialog.dismiss();

        isAlertDialogVisible = false;

        if (allDevicesForSelectedCategory.size() == 0) {
          Bf800PairingScaleSelectionList.this.showScaleSearchingProgressDialog();
        }
      }
    });

    alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

      @Override
      public void onCancel(DialogInterface dialog) {
        isAlertDialogVisible = false;

        if (allDevicesForSelectedCategory.size() == 0) {
          Bf800PairingScaleSelectionList.this.showScaleSearchingProgressDialog();
        }
      }
    });

    alertDialog = alertDialogBuilder.create();
    alertDialog.show();
  }

  /**
   * Creates the dialog lazily; touching outside does not close it, and back closes the screen. It
   * is shown only when no alert is visible, and each such call posts another 20000 ms (20 s)
   * timeout.
   */
  private void showScaleSearchingProgressDialog() {
    if (progressDialogScaleSearching == null) {
      progressDialogScaleSearching = new CustomProgressDialog(this);
      progressDialogScaleSearching.setTitle("");
      progressDialogScaleSearching.setCanceledOnTouchOutside(false);
      progressDialogScaleSearching.setMessage(getString(R.string.Scale_Pairing_HUD_Message));
    }

    if (!isAlertDialogVisible) {
      progressDialogScaleSearching.show();
      mHandler.postDelayed(hideScaleSearchProgressDialogOnRequestTimeOut, 20000L);
    }
  }

  /**
   * True when any listed row is trusted; false for an empty list.
   */
  private boolean isTrustedScaleFound() {
    boolean isTrustedScaleFound = false;

    for (DeviceClientRelationship deviceClientRelationship : allDevicesForSelectedCategory) {
      if (deviceClientRelationship.isTrusted()) {
        isTrustedScaleFound = true;

        break;
      }
    }

    return isTrustedScaleFound;
  }

}
