/*
 * Runs the first measurement after a scale has been added or a user assigned to it, and then moves
 * the user on to the scale overview. initVariables reads the bundle and starts a five-second poll
 * that asks the scale for a user measurement. getData picks the current user's index and consent
 * code for the model and starts the matching scale service with a take-measurement request.
 * Results come back two ways: as broadcasts handled by deviceControlReceiver and as bus events
 * handled by the @Subscribe methods. Both are registered in onResume and removed in onPause, so
 * results are only handled while the fragment is resumed. Received measurement lists are kept in
 * receivedMeasurements and saved by the insertMeasurements task, and every finishing path ends in
 * openCockPitScreen, which takes the scale out of transfer mode and disconnects before navigating.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.MeasurementDeleted;
import com.obbetia.connect.healthmanager.core.events.OverviewDataUpdateEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScaleDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScaleGuageEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScalePortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewScaleDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewScaleGraphFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewScaleMeasurementFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.DeviceSettingScreenFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApiForNewScale;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalnenor.bleapi.BF1000ScaleService;
import com.dalnenor.bleapi.BF105ScaleService;
import com.dalnenor.bleapi.BF600ScaleService;
import com.dalnenor.bleapi.BF850ScaleService;
import com.dalnenor.bleapi.BF950ScaleService;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.ReceivedMeasurementPackage;
import com.dalnenor.bleapi.SRBF1ScaleService;
import com.dalnenor.bleapi.SRBF788ScaleService;
import com.dalnenor.bleapi.enums.ScaleCurrentOperation;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.GetLiveWeight;
import com.dalnenor.bleapi.events.MeasurementReceived;
import com.dalnenor.bleapi.events.NewScalePostEvent.DisConnectDevice;
import com.dalnenor.bleapi.events.NewScalePostEvent.ReceivedMeasurement;
import com.dalnenor.bleapi.events.NewScalePostEvent.TakeMeasurementResponse;
import com.dalnenor.bleapi.events.ScaleConnectionStatus;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens for clicks only on the toolbar back arrow. The model held in currentScaleName decides
 * which service, intent extras, layout group and stored user apply in almost every method below.
 */
public class DeviceAddScaleInitialMeasurmentFragment extends HMBaseViewBindingFragment
                                    implements View.OnClickListener {
  public static final String TAG = "DeviceAddScaleInitialMeasurmentFragment";
  /**
   * Uses a named logger rather than a class logger, so each message is prefixed with TAG by hand.
   */
  private final Logger log = LoggerFactory.getLogger("scale_log");
  private GewichtDataHelper scaleDatahelper = null;
  private Bundle bndArgs;
  /**
   * Filled only by deviceControlReceiver from the JSON in a measurement broadcast's "Measurements"
   * extra. It stays null when no such extra has come, and then finishActivity skips the database
   * insert.
   */
  List<ReceivedMeasurementPackage> receivedMeasurements;
  /**
   * Holds the last insert task started by finishActivity, so onDestroyView can hand it to
   * destroyAsync.
   */
  private insertMeasurements insertMeasurements;
  private DeviceCategoryInstrument deviceCategoryInstrument;
  private HMBaseViewBindingActivity activity;
  /**
   * Used when the bundle has no "currentScaleName" key. Every string comparison on it ignores
   * case.
   */
  private String currentScaleName="BF600";
  private HMTextView tvScale;
  private HMTextView txt_UserMapping;
  private HMTextView tvUserAssignmentMsg;
  private HMTextView tvStandBarefoot;
  private LinearLayout ll_bf600familyscale;
  private LinearLayout ll_bf700familyscale;
  private LinearLayout ll_refmeasurement_bf1000;
  private HMImageView icon_refmeasurement_newscales;
  private HMTextView txt_Instructiontext;
  /**
   * Holds the "From" entry of the bundle. Compared with the guest instruction screen's tag to skip
   * starting a measurement and to choose which activity level is saved for a measurement.
   */
  private String isFrom = "";
  /**
   * Both stay 0 unless getData finds a current user for the model in Constants.
   */
  private int userIndex = 0,consentCode = 0;
  /**
   * Stays -1 unless the bundle has "mode". A value of 0 skips the activity-level back handling and
   * keeps performRemainingTasks from force-disconnecting and reloading the scale list.
   */
  private int mode = -1;
  private BleApi mBleApi = null;
  /**
   * Set by onGetLiveWeight and cleared on every poll tick, so a tick that follows live weight
   * skips its measurement request.
   */
  private boolean liveWeightRecieved = false;
  /**
   * Only set for the models shown in the second layout group. onDeviceDisconnected uses it to
   * choose how many fragments to remove: 3 when set, 2 otherwise.
   */
  private boolean isFromActivityLevel = false;
  private DeviceDataHelper deviceDataHelper = null;
  /**
   * Runs takeMeasurementTask. stopTimer cancels it and drops it to null.
   */
  private Timer timer = null;
  private BleApiForNewScale bleApiForNewScale;

  /**
   * Poll body, run on the Timer thread. It asks the scale for the current user's measurement by
   * uuid unless live weight arrived since the last tick. With the 5000 ms period: live weight at 2
   * s sets the flag, the tick at 5 s skips the request and clears the flag, and the tick at 10 s
   * requests again unless more live weight arrived in between.
   */
  private TimerTask takeMeasurementTask = new TimerTask() {
    @Override
    public void run() {
      if(!liveWeightRecieved){
        if (mBleApi != null && Constants.currentBF800User!=null)
          mBleApi.takeUserMeasurement(Constants.currentBF800User.getUuid());
      }
      // Cleared on every tick, whether or not a request was sent, so one live-weight event holds
      // back at most one request.
      liveWeightRecieved = false;
    }
  };

  /**
   * Sets the fields directly instead of through setArguments. initVariables falls back to
   * getArguments() only when bndArgs is still null.
   */
  public static DeviceAddScaleInitialMeasurmentFragment getInstance(HMBaseViewBindingActivity activity,
                                                                    DeviceCategoryInstrument deviceCategoryInstrument,
                                                                    Bundle data){
    DeviceAddScaleInitialMeasurmentFragment frs=new DeviceAddScaleInitialMeasurmentFragment();
    frs.deviceCategoryInstrument=deviceCategoryInstrument;
    frs.activity=activity;
    frs.bndArgs=data;
    return frs;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.frg_device_add_scale_initial_measurment, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // When isMemberAlive fails, the method returns before super.onViewCreated, so nothing the base
    // class does from that call is run.
    if (!isMemberAlive(TAG,deviceCategoryInstrument)){
      return;
    }
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void initVariables() {
    // Replaces the activity given to getInstance with the one now hosting the fragment, so
    // dialogs, services and receivers below use the live host.
    activity = (HMBaseViewBindingActivity) getActivity();
    // The bundle from getInstance wins. The fragment's arguments are read only when no bundle was
    // passed.
    if (bndArgs == null && getArguments() != null)
      bndArgs = getArguments();
    if(bndArgs!=null){
      if (bndArgs.containsKey("mode")) {
        mode = bndArgs.getInt("mode");
      }
      if(bndArgs.containsKey("From"))
         isFrom = bndArgs.getString("From");
      if(bndArgs.containsKey("currentScaleName")){
        // Also published to BleConstants so the BLE layer sees which model is active.
        // onDestroyView resets that global to an empty string.
        currentScaleName = bndArgs.getString("currentScaleName");
        BleConstants.currentScaleName = currentScaleName;
      }
    }
    scaleDatahelper = new GewichtDataHelper(activity);
    deviceDataHelper = new DeviceDataHelper(activity);
    // Created for every model, although only the "BF720" branches call it.
    bleApiForNewScale = new BleApiForNewScale(activity,this);

    try{
      // getInstance throws when Bluetooth is off or not supported. mBleApi then stays null, no
      // poll is scheduled, and onResume skips the BleApi bus registration.
      mBleApi = BleApi.getInstance(activity);
      // Transfer mode 1 marks this measurement step. openCockPitScreen and performRemainingTasks
      // set it back to 0, and onDeviceDisconnected only removes fragments while it is still 1.
      mBleApi.setScaleDataTransferMode(1);
      if(timer == null)
        timer = new Timer();
      // The "BF720" model measures through bleApiForNewScale, so it gets no poll. Every other
      // model is polled at once and then every 5000 ms until stopTimer runs.
      if(!"BF720".equalsIgnoreCase(currentScaleName)) {
        timer.scheduleAtFixedRate(takeMeasurementTask, 0, 5000);
      }
    } catch (BleNotEnableException | BleNotSupportedException e) {
      App.error(TAG,"initVariables:BleNotEnable, BleNotSupportedException",e);
      log.error(TAG + "_initVariables:BleNotEnable, BleNotSupportedException",e);
    }
    catch (Exception e){
      App.error(TAG,"initVariables:Exception",e);
      log.error(TAG + "_initVariables:Exception",e);
    }
  }

  @Override
  public void postInitViews() {
    // The toolbar title and the bottom menu both use the device name from the
    // DeviceCategoryInstrument passed to getInstance.
    activity.setToolbarTitle(deviceCategoryInstrument.getDevice().getDeviceName());
    activity.ToolbarBottomMenuControl(activity, TAG, deviceCategoryInstrument.getDevice().getDeviceName(),
            false, false, false,
            true, false, true, true,
            getResources().getString(R.string.Common_btn_Back),
            false, false,
            "");
    // Shows zero with exactly one decimal, using the separator character from resources. For
    // example, a "," separator shows "0,0" until onGetLiveWeight writes a real value.
    DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
    symbols.setDecimalSeparator(getString(R.string.separator).charAt(0));
    DecimalFormat decimalFormat = new DecimalFormat("0.0");
    decimalFormat.setDecimalFormatSymbols(symbols);
    tvScale.setText(decimalFormat.format(0.0));
  }

  @Override
  public void addListeners() {
    // Only the toolbar back arrow is wired, and onClick handles only that id.
    activity.ivToolbarBack.setOnClickListener(this);
  }

  @Override
  public void loadData() {
    // getData runs first because it starts the measurement and picks the layout group.
    // checkScaleGS485 then sets the standing instruction, and both rely on views found in
    // initViews.
    getData();
    checkScaleGS485();
  }

  /**
   * Chooses the standing instruction text: "GS485" gets its own string, and every other model gets
   * the common one.
   */
  private void checkScaleGS485() {
    if(currentScaleName.equalsIgnoreCase("GS485")){
      tvStandBarefoot.setText(getResources().getString(R.string.AddInitial_MeasurmentScale_Instruction1ForGS485));
    } else {
      tvStandBarefoot.setText(getResources().getString(R.string.AddInitial_MeasurmentScale_Instruction1));
    }
  }

  @Override
  public void initViews(View rootView) {
    // Some views are looked up on rootView and others through the fragment's own findViewById. All
    // of them must exist in the layout before loadData runs.
    txt_UserMapping=(HMTextView) rootView.findViewById(R.id.txt_UserMapping);
    ll_bf600familyscale=(LinearLayout) rootView.findViewById(R.id.ll_bf600familyscale);
    ll_bf700familyscale=(LinearLayout) rootView.findViewById(R.id.ll_bf700familyscale);
    ll_refmeasurement_bf1000=(LinearLayout) rootView.findViewById(R.id.ll_refmeasurement_bf1000);
    tvScale = (HMTextView) findViewById(R.id.tvScale);
    tvUserAssignmentMsg = (HMTextView) findViewById(R.id.tvUserAssignmentMsg);
    tvStandBarefoot = (HMTextView) rootView.findViewById(R.id.tvStandBarefoot);
    icon_refmeasurement_newscales=(HMImageView) rootView.findViewById(R.id.icon_refmeasurement_newscales);
    txt_Instructiontext=(HMTextView) rootView.findViewById(R.id.txt_Instructiontext);

  }


  /**
   * Reads the model's current user, starts the measurement unless the screen was opened from the
   * BF1000 guest instruction screen, and shows the layout group for the model. With a null bundle
   * nothing happens, so userIndex and consentCode stay 0 and no service is started.
   */
  private void getData() {
    if (bndArgs != null) {
      // A model with no branch here, or a null current user, keeps the 0 defaults. Those zeros are
      // then sent as extras to the services that take them.
      if(currentScaleName.equalsIgnoreCase("BF600")){
        if(Constants.currentBF600User!=null){
          userIndex = Constants.currentBF600User.getUserIndex();
          consentCode = Constants.currentBF600User.getConsentCode();
        }
      } else if(currentScaleName.equalsIgnoreCase("SR-BF788")){
        if(Constants.currentSRBF788User!=null){
          userIndex = Constants.currentSRBF788User.getUserIndex();
          consentCode = Constants.currentSRBF788User.getConsentCode();
        }
      } else if(currentScaleName.equalsIgnoreCase("BF850")){
        if(Constants.currentBF850User!=null){
          userIndex = Constants.currentBF850User.getUserIndex();
          consentCode = Constants.currentBF850User.getConsentCode();
        }
      } else if(currentScaleName.equalsIgnoreCase("SRBF1")){
        if(Constants.currentSRBF1User!=null){
          userIndex = Constants.currentSRBF1User.getUserIndex();
          consentCode = Constants.currentSRBF1User.getConsentCode();
        }
      } else if(currentScaleName.equalsIgnoreCase("BF105")){
        if(Constants.currentBF105User!=null){
          userIndex = Constants.currentBF105User.getUserIndex();
          consentCode = Constants.currentBF105User.getConsentCode();
        }
      } else if(currentScaleName.equalsIgnoreCase("BF950")){
        if(Constants.currentBF950User!=null){
          userIndex = Constants.currentBF950User.getUserIndex();
          consentCode = Constants.currentBF950User.getConsentCode();
        }
      } else if(currentScaleName.equalsIgnoreCase("BF1000")){
         if(Constants.currentBF1000User!=null){
           userIndex = Constants.currentBF1000User.getUserIndex();
           consentCode = Constants.currentBF1000User.getConsentCode();
         }
      } else if("BF720".equalsIgnoreCase(currentScaleName)){
        if(Constants.currentBF720User!=null){
          userIndex = Constants.currentBF720User.getUserIndex();
          consentCode = Constants.currentBF720User.getConsentCode();
        }
      }
      // Logs the resolved pair. It shows 0 and 0 whenever no current user was found.
      App.debug(TAG,"UserIndex => "+userIndex+" ConsentCode => "+consentCode);
      // True for an empty isFrom or any value other than the guest instruction screen's tag. Only
      // that screen skips both the user-mapping text and the measurement start.
      if(TextUtils.isEmpty(isFrom) || (!TextUtils.isEmpty(isFrom) &&
              !isFrom.equals(BF1000GuestInstructionScreenFragment.TAG))){
        // The mapping text is only replaced when the bundle carries the key. Otherwise the text
        // from the layout stays.
        if (bndArgs.containsKey("isFromActivityLevel")) {
          boolean isFromActivityLevel = bndArgs.getBoolean("isFromActivityLevel", false);
          if (isFromActivityLevel) {
            txt_UserMapping.setText(getResources().getString(R.string.DeviceIntegration_Scale_AddInitialStart));
          }
          else{
            txt_UserMapping.setText(getResources().getString(R.string.DeviceIntegration_Scale_AddInitialUserAssignment));
          }
        }
        if("BF720".equalsIgnoreCase(currentScaleName)){
          // The "BF720" model asks for its reference measurement through bleApiForNewScale. Its
          // answers come back as the ReceivedMeasurement, TakeMeasurementResponse and
          // DisConnectDevice bus events.
          bleApiForNewScale.takeRefMeasurement();
        } else {
          // Only the models below map to a service. Names such as the second-group models fall
          // through with a null intent, so no service is started for them here, and they rely on
          // the poll instead.
          Intent intent = null;
          if(currentScaleName.equalsIgnoreCase("BF600")){
            intent = new Intent(activity, BF600ScaleService.class);
          } else if(currentScaleName.equalsIgnoreCase("SR-BF788")){
            intent = new Intent(activity, SRBF788ScaleService.class);
          } else if(currentScaleName.equalsIgnoreCase("SRBF1")){
            intent = new Intent(activity, SRBF1ScaleService.class);
          } else if(currentScaleName.equalsIgnoreCase("BF850")){
            // Only these four services get userIndex and consentCode as extras. The first three
            // models get just the take-measurement flag.
            intent = new Intent(activity, BF850ScaleService.class);
            intent.putExtra("userIndex",userIndex);
            intent.putExtra("consentCode",consentCode);
          } else if(currentScaleName.equalsIgnoreCase("BF105")){
            intent = new Intent(activity, BF105ScaleService.class);
            intent.putExtra("userIndex",userIndex);
            intent.putExtra("consentCode",consentCode);
          } else if(currentScaleName.equalsIgnoreCase("BF950")){
            intent = new Intent(activity, BF950ScaleService.class);
            intent.putExtra("userIndex",userIndex);
            intent.putExtra("consentCode",consentCode);
          }else if(currentScaleName.equalsIgnoreCase("BF1000")){
            intent = new Intent(activity, BF1000ScaleService.class);
            intent.putExtra("userIndex",userIndex);
            intent.putExtra("consentCode",consentCode);
          }
          if (intent != null) {
            // The same flag is sent again by the Restart button in receiveTakeMeasurementResponse.
            // Responses are handled there through the per-model response broadcasts.
            intent.putExtra("WriteTakeMeasurement", true);
            activity.startService(intent);
          }
        }
      }

      // These five names use the second layout group. Every other name, including "BF720" and
      // names that are not recognised, gets the first group.
      if(currentScaleName.equalsIgnoreCase("BF700") || currentScaleName.equalsIgnoreCase("BF710") ||
              currentScaleName.equalsIgnoreCase("BF713") || currentScaleName.equalsIgnoreCase("BF800") ||
              currentScaleName.equalsIgnoreCase("GS485") ){
        ll_bf600familyscale.setVisibility(View.GONE);
        ll_bf700familyscale.setVisibility(View.VISIBLE);
        // Reset before the bundle is read, so the field reflects only this bundle. It keeps its
        // false default for every model outside this group.
        isFromActivityLevel = false;
        if((bndArgs.containsKey("isFromActivityLevel") && bndArgs.getBoolean("isFromActivityLevel")))
          isFromActivityLevel = true;
      } else {
        ll_bf600familyscale.setVisibility(View.VISIBLE);
        ll_bf700familyscale.setVisibility(View.GONE);
        // "BF1000" swaps the generic image for its own reference panel and instruction text. Other
        // first-group models keep the image and the layout's instruction.
        if(currentScaleName.equalsIgnoreCase("BF1000")){
          ll_refmeasurement_bf1000.setVisibility(View.VISIBLE);
          icon_refmeasurement_newscales.setVisibility(View.GONE);
          txt_Instructiontext.setText(getResources().getString(R.string.BF1000_ReferenceMeasurement_LblInstructon));
        }else {
          ll_refmeasurement_bf1000.setVisibility(View.GONE);
          icon_refmeasurement_newscales.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  @Subscribe
  public void onReceivedMeasurement(ReceivedMeasurement event){
    if("BF720".equalsIgnoreCase(currentScaleName)){
      openCockPitScreenRunOnUI();
    }
  }

  /**
   * Runs openCockPitScreen on the UI thread, because it navigates between fragments.
   */
  private void openCockPitScreenRunOnUI() {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        openCockPitScreen();
      }
    });
  }

  @Subscribe
  public void onTakeMeasurementResponse(TakeMeasurementResponse event){
    if("BF720".equalsIgnoreCase(currentScaleName)){
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if(event.getResponseValue() == 3 || event.getResponseValue() == 2){
            bleApiForNewScale.showRestartScaleDialog();
          } else {
            openCockPitScreen();
          }
        }
      });
    }
  }
  /**
   * Shared by every model's take-measurement response broadcast. Response 1 finishes through
   * finishActivity, 2 or 3 asks the user to restart, and 4 restarts the service with the reconnect
   * flag. Any other value does nothing, including -1 when the extra is missing.
   */
  private void receiveTakeMeasurementResponse(Intent intent) {
    int responseValue;
    App.debug("ScaleAssignUserActivity","ReceiveTakeMeasurementResponse");
    responseValue = intent.getIntExtra("ResponseValue", -1);
    App.debug("ResponseValue","ScaleAssignUser : ResponseValeu => "+responseValue);
    log.debug(TAG+" : receiveTakeMeasurementResponse => ResponseValue : "+responseValue);
    if (responseValue == 1) {
      finishActivity(intent);
    } else if (responseValue == 2 || responseValue == 3) {

      // The dialog cannot be cancelled, so the user must choose Restart or Cancel.
      AlertDialog.Builder builder;
      builder = new AlertDialog.Builder(activity);
      builder.setTitle(getResources().getString(R.string.BF600_initial_measurement))
              .setMessage(getResources().getString(R.string.BF600_initialmeasurement_message));
      builder.setCancelable(false);
      builder.setPositiveButton(getResources().getString(R.string.BF600_Restart),
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int id) {

                  // Restart rebuilds the same per-model intent as getData, with the same extras,
                  // and sends the take-measurement flag again. A model without a service branch
                  // sends nothing.
                  Intent intent = null;
                  if(currentScaleName.equalsIgnoreCase("BF600")){
                    intent = new Intent(activity, BF600ScaleService.class);
                  } else if(currentScaleName.equalsIgnoreCase("SR-BF788")){
                    intent = new Intent(activity, SRBF788ScaleService.class);
                  } else if(currentScaleName.equalsIgnoreCase("SRBF1")){
                    intent = new Intent(activity, SRBF1ScaleService.class);
                  } else if(currentScaleName.equalsIgnoreCase("BF850")){
                    intent = new Intent(activity, BF850ScaleService.class);
                    intent.putExtra("userIndex",userIndex);
                    intent.putExtra("consentCode",consentCode);
                  } else if(currentScaleName.equalsIgnoreCase("BF105")){
                    intent = new Intent(activity, BF105ScaleService.class);
                    intent.putExtra("userIndex",userIndex);
                    intent.putExtra("consentCode",consentCode);
                  } else if(currentScaleName.equalsIgnoreCase("BF950")){
                    intent = new Intent(activity, BF950ScaleService.class);
                    intent.putExtra("userIndex",userIndex);
                    intent.putExtra("consentCode",consentCode);
                  }else if(currentScaleName.equalsIgnoreCase("BF1000")){
                    intent = new Intent(activity, BF1000ScaleService.class);
                    intent.putExtra("userIndex",userIndex);
                    intent.putExtra("consentCode",consentCode);
                  }
                  if (intent!=null){
                    intent.putExtra("WriteTakeMeasurement", true);
                    activity.startService(intent);
                  }
                }
              });
      // Cancel closes the dialog and leaves for the overview without saving anything.
      builder.setNegativeButton(getResources().getString(R.string.Common_btn_Cancel),
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int id) {
                  dismiss(TAG,dialog);
                  openCockPitScreen();
                }
              });
      AlertDialog alert = builder.create();
      show(TAG,alert);
    }
    else if (responseValue == 4){
      // The reconnect path reads the current user objects directly rather than the cached
      // userIndex and consentCode. It sends them under the "UserIndex" and "ConsentCode" keys, to
      // all seven models including the three that got no user extras in getData.
      Intent reconnectIntent = null;
      if(currentScaleName.equalsIgnoreCase("BF600")){
        App.debug("UserIndex","ScaleASsignUser : UserIndex => "+Constants.currentBF600User.getUserIndex());
        App.debug("ConsentCode","ScaleASsignUser : ConsentCode => "+Constants.currentBF600User.getConsentCode());
        reconnectIntent = new Intent(activity, BF600ScaleService.class);
        reconnectIntent.putExtra("UserIndex",Constants.currentBF600User.getUserIndex());
        reconnectIntent.putExtra("ConsentCode",Constants.currentBF600User.getConsentCode());
      } else if(currentScaleName.equalsIgnoreCase("SR-BF788")){
        App.debug("UserIndex","ScaleASsignUser : UserIndex => "+Constants.currentSRBF788User.getUserIndex());
        App.debug("ConsentCode","ScaleASsignUser : ConsentCode => "+Constants.currentSRBF788User.getConsentCode());
        reconnectIntent = new Intent(activity, SRBF788ScaleService.class);
        reconnectIntent.putExtra("UserIndex",Constants.currentSRBF788User.getUserIndex());
        reconnectIntent.putExtra("ConsentCode",Constants.currentSRBF788User.getConsentCode());
      } else if(currentScaleName.equalsIgnoreCase("SRBF1")){
        App.debug("UserIndex","ScaleASsignUser : UserIndex => "+Constants.currentSRBF1User.getUserIndex());
        App.debug("ConsentCode","ScaleASsignUser : ConsentCode => "+Constants.currentSRBF1User.getConsentCode());
        reconnectIntent = new Intent(activity, SRBF1ScaleService.class);
        reconnectIntent.putExtra("UserIndex",Constants.currentSRBF1User.getUserIndex());
        reconnectIntent.putExtra("ConsentCode",Constants.currentSRBF1User.getConsentCode());
      } else if(currentScaleName.equalsIgnoreCase("BF850")){
        App.debug("UserIndex","ScaleASsignUser : UserIndex => "+Constants.currentBF850User.getUserIndex());
        App.debug("ConsentCode","ScaleASsignUser : ConsentCode => "+Constants.currentBF850User.getConsentCode());
        reconnectIntent = new Intent(activity, BF850ScaleService.class);
        reconnectIntent.putExtra("UserIndex",Constants.currentBF850User.getUserIndex());
        reconnectIntent.putExtra("ConsentCode",Constants.currentBF850User.getConsentCode());
      } else if(currentScaleName.equalsIgnoreCase("BF105")){
        App.debug("UserIndex","ScaleASsignUser : UserIndex => "+Constants.currentBF105User.getUserIndex());
        App.debug("ConsentCode","ScaleASsignUser : ConsentCode => "+Constants.currentBF105User.getConsentCode());
        reconnectIntent = new Intent(activity, BF105ScaleService.class);
        reconnectIntent.putExtra("UserIndex",Constants.currentBF105User.getUserIndex());
        reconnectIntent.putExtra("ConsentCode",Constants.currentBF105User.getConsentCode());
      } else if(currentScaleName.equalsIgnoreCase("BF950")){
        App.debug("UserIndex","ScaleASsignUser : UserIndex => "+Constants.currentBF950User.getUserIndex());
        App.debug("ConsentCode","ScaleASsignUser : ConsentCode => "+Constants.currentBF950User.getConsentCode());
        reconnectIntent = new Intent(activity, BF950ScaleService.class);
        reconnectIntent.putExtra("UserIndex",Constants.currentBF950User.getUserIndex());
        reconnectIntent.putExtra("ConsentCode",Constants.currentBF950User.getConsentCode());
      }  else if(currentScaleName.equalsIgnoreCase("BF1000")){
        App.debug("UserIndex","ScaleASsignUser : UserIndex => "+Constants.currentBF1000User.getUserIndex());
        App.debug("ConsentCode","ScaleASsignUser : ConsentCode => "+Constants.currentBF1000User.getConsentCode());
        reconnectIntent = new Intent(activity, BF1000ScaleService.class);
        reconnectIntent.putExtra("UserIndex",Constants.currentBF1000User.getUserIndex());
        reconnectIntent.putExtra("ConsentCode",Constants.currentBF1000User.getConsentCode());
      }
      if (reconnectIntent!=null){
        // No take-measurement flag is sent here, only the reconnect flag on top of the user
        // values.
        reconnectIntent.putExtra("ReconnectService", true);
        activity.startService(reconnectIntent);
      }
    }
  }

  /**
   * If measurements are stored, saving runs in the background and insertMeasurements.onPostExecute
   * opens the overview. If none are stored, the refresh flags are set here and the overview opens
   * at once.
   */
  private void finishActivity(Intent intent) {
    if (receivedMeasurements != null &&
            receivedMeasurements.size() > 0) {
      insertMeasurements = new insertMeasurements();
      insertMeasurements.execute();
    } else {

      // Picks the scale as the category to open and clears the other categories, then marks the
      // graph, record, landscape-graph and gauge flags for refresh. The insert task's
      // onPostExecute sets the refresh flags but does not clear the other categories.
      Constants.isGotoScale = true;
      Constants.isGotoActivity = false;
      Constants.isGotoPulseOxi = false;
      Constants.isGotoBloodPressure = false;
      Constants.isGotoGlucose = false;
      Constants.isGotoSleep = false;
      Constants.isGewichtGraphNeedToUpdate = true;
      Constants.isGewichtRecordAddedOrUpdated = true;
      Constants.isScaleLandscapeGraphNeedToUpdate = true;
      Constants.UPDATE_GEWICHT_GUAGE = true;
      openCockPitScreen();
    }
  }

  @Override
  public void onDestroyView() {
    // Cancels any insert still pending before the views go away, then clears the global scale name
    // set in initVariables.
    destroyAsync(insertMeasurements);
    BleConstants.currentScaleName = "";
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Paired with BroadcastUnRegister in onPause, so broadcasts reach this fragment only while it
    // is resumed.
    BroadcastRegister();
    if (mBleApi != null) {
      // The @Subscribe methods receive BleApi bus events only when mBleApi was obtained in
      // initVariables. After a Bluetooth failure none of them is delivered from that bus.
      BleApi.registerForNotifications(this);
    }
    // Reached from the guest instruction screen, the user-assignment message is hidden, since no
    // user is being assigned.
    if(!TextUtils.isEmpty(isFrom) && isFrom.equals("BF1000GuestInstructionScreenFragment")){
      tvUserAssignmentMsg.setVisibility(View.GONE);
    }
    // The helper may return a different instance, so the field is replaced with its result on
    // every resume.
    bleApiForNewScale = checkBF720ConnectionStatus(currentScaleName,bleApiForNewScale,activity,this);
  }

  @Override
  public void onDestroy() {
    // The poll is stopped here and not in onPause, so it keeps running while the fragment is
    // paused. It also stops earlier on a fixed live weight or in performRemainingTasks.
    stopTimer();
    super.onDestroy();

  }

  /**
   * One unregisterReceiver call removes the receiver from all seven filters added in
   * BroadcastRegister. It must only run after a matching register, which onResume and onPause
   * guarantee.
   */
  private void BroadcastUnRegister() {
    activity.unregisterReceiver(deviceControlReceiver);
  }

  /**
   * Registers the single receiver once per scale service filter, so it hears every model's
   * broadcasts whatever the current scale. From API 33 (TIRAMISU) the export flag is passed, and
   * RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
   */
  private void BroadcastRegister() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      activity.registerReceiver(deviceControlReceiver, BF600ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
      activity.registerReceiver(deviceControlReceiver, SRBF788ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
      activity.registerReceiver(deviceControlReceiver, SRBF1ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
      activity.registerReceiver(deviceControlReceiver, BF850ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
      activity.registerReceiver(deviceControlReceiver, BF105ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
      activity.registerReceiver(deviceControlReceiver, BF950ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
      activity.registerReceiver(deviceControlReceiver, BF1000ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
    } else {
      activity.registerReceiver(deviceControlReceiver, BF600ScaleService.scaleIntentFilter());
      activity.registerReceiver(deviceControlReceiver, SRBF788ScaleService.scaleIntentFilter());
      activity.registerReceiver(deviceControlReceiver, SRBF1ScaleService.scaleIntentFilter());
      activity.registerReceiver(deviceControlReceiver, BF850ScaleService.scaleIntentFilter());
      activity.registerReceiver(deviceControlReceiver, BF105ScaleService.scaleIntentFilter());
      activity.registerReceiver(deviceControlReceiver, BF950ScaleService.scaleIntentFilter());
      activity.registerReceiver(deviceControlReceiver, BF1000ScaleService.scaleIntentFilter());
    }
  }

  @Override
  public void onPause() {
    // Logs the background check twice before the branch below evaluates it again.
    log.debug(TAG + " isAppIsInBackground => " + Utilities.isAppIsInBackground(activity));
    App.debug(TAG,"Utilities.isAppIsInBackground(getApplicationContext()) => " + Utilities.isAppIsInBackground(activity));
    // The app went to background: let the scale service drop the connection
    if (Utilities.isAppIsInBackground(activity)) {
      // A pause caused by moving to another screen of the app leaves the scale connected. Models
      // without a service branch, such as "BF720", send nothing here.
      Intent intent = null;
      if(currentScaleName.equalsIgnoreCase("BF600")){
        intent = new Intent(activity, BF600ScaleService.class);
      } else if(currentScaleName.equalsIgnoreCase("SR-BF788")){
        intent = new Intent(activity, SRBF788ScaleService.class);
      } else if(currentScaleName.equalsIgnoreCase("SRBF1")){
        intent = new Intent(activity, SRBF1ScaleService.class);
      } else if(currentScaleName.equalsIgnoreCase("BF850")){
        intent = new Intent(activity, BF850ScaleService.class);
      } else if(currentScaleName.equalsIgnoreCase("BF105")){
        intent = new Intent(activity, BF105ScaleService.class);
      } else if(currentScaleName.equalsIgnoreCase("BF950")){
        intent = new Intent(activity, BF950ScaleService.class);
      } else if(currentScaleName.equalsIgnoreCase("BF1000")){
        intent = new Intent(activity, BF1000ScaleService.class);
      }
      if (intent != null) {
        intent.putExtra("RemoveAndDisconnect", true);
        activity.startService(intent);
      }
    }
    // Removes both bus subscriptions and the receiver before super.onPause, mirroring the order of
    // registration in onResume.
    if (mBleApi != null) {
      BleApi.unRegisterForNotifications(this);
    }
    if (bleApiForNewScale != null) {
      bleApiForNewScale.unRegisterForNotifications();
    }
    BroadcastUnRegister();
    super.onPause();
  }

  /**
   * Routes each model's broadcasts. Take-measurement responses go to
   * receiveTakeMeasurementResponse, disconnects post ScaleConnectionStatus(false) on the BleApi
   * bus, and measurement broadcasts store the decoded list and call finishActivity. The per-model
   * groups are separate if chains, so one action is tested against every group but matches at most
   * one branch.
   */
  private BroadcastReceiver deviceControlReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      if ("RECEIVED_TakeMeasurementResponse".equalsIgnoreCase(action)) {
        App.debug("TakeMeasurementResponse","RECEIVED_TakeMeasurementResponse");
        receiveTakeMeasurementResponse(intent);

      } else if ("GATT_DISCONNECTED".equalsIgnoreCase(action)) {
        App.debug("ScaleAssignUserActivity","ScaleAssignUserActivity : GATT_DISCONNECTED called ScaleConnectionStatus");
        // Only reports the lost connection on the bus. For this action the screen itself stays
        // put.
        ScaleConnectionStatus event = new ScaleConnectionStatus(false);
        BleApi.getNotificationInstance().post(event);
        log.debug(TAG + " ScaleAssignUserActivity : GATT_DISCONNECTED called");
        App.debug("ScaleAssignUserActivity : GATT_DISCONNECTED called");

      } else if ("RECEIVED_Measurement".equalsIgnoreCase(action)) {
        log.debug(TAG + " ScaleAssignUserActivity : RECEIVED_Measurement");
        App.debug("ScaleAssignUserActivity : RECEIVED_Measurement");
        // A missing extra keeps any earlier list, and a present one replaces it completely.
        // finishActivity then chooses between insert and direct navigation from that list.
        if (intent.getStringExtra("Measurements") != null) {
          Gson gson = new Gson();
          receivedMeasurements = gson.fromJson(intent.getStringExtra("Measurements"),
                  new TypeToken<List<ReceivedMeasurementPackage>>() {
                  }.getType());
        }
        finishActivity(intent);
      }

      if ("RECEIVED_SRBF788_TakeMeasurementResponse".equalsIgnoreCase(action)) {
        App.debug("TakeMeasurementResponse","RECEIVED_SRBF788_TakeMeasurementResponse");
        receiveTakeMeasurementResponse(intent);

      } else if ("GATT_SRBF788_DISCONNECTED".equalsIgnoreCase(action)) {
        App.debug("ScaleAssignUserActivity","ScaleAssignUserActivity : GATT_DISCONNECTED called ScaleConnectionStatus");
        ScaleConnectionStatus event = new ScaleConnectionStatus(false);
        BleApi.getNotificationInstance().post(event);
        log.debug(TAG + " ScaleAssignUserActivity : GATT_DISCONNECTED called");
        App.debug("ScaleAssignUserActivity : GATT_DISCONNECTED called");
        // For this model a disconnect also leaves the screen, on the UI thread because it changes
        // fragments. From the activity-level step, removeFrg gets the category tag and a scale
        // settings screen is pushed; otherwise removeFrg gets the settings tag.
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (bndArgs.containsKey("isFromActivityLevel")) {
              boolean isFromActivityLevel = bndArgs.getBoolean("isFromActivityLevel", false);
              if (isFromActivityLevel) {
                Constants.isFromUserAllocation = true;
                // The bundle is edited in place, so the screens that receive it know the model and
                // that this is the create-user flow.
                bndArgs.putString("currentScaleName",currentScaleName);
                bndArgs.putBoolean("isFromCreateUserFlow",true);
                activity.removeFrg(activity,DeviceCategoryFragment.TAG,bndArgs);
                activity.pushFrg(activity, DeviceSettingScreenFragment.getInstance(), null, true);
              }
              else{
                activity.removeFrg(activity, DeviceSettingScreenFragment.TAG, bndArgs);
              }
            }
            else
              activity.removeFrg(activity, DeviceSettingScreenFragment.TAG, bndArgs);
          }
        });

      } else if ("RECEIVED_SRBF788_Measurement".equalsIgnoreCase(action)) {
        log.debug(TAG + " ScaleAssignUserActivity : RECEIVED_Measurement");
        App.debug("ScaleAssignUserActivity : RECEIVED_Measurement");
        if (intent.getStringExtra("Measurements") != null) {
          Gson gson = new Gson();
          receivedMeasurements = gson.fromJson(intent.getStringExtra("Measurements"),
                  new TypeToken<List<ReceivedMeasurementPackage>>() {
                  }.getType());
        }
        finishActivity(intent);
      }
      if ("RECEIVED_SRBF1TakeMeasurementResponse".equalsIgnoreCase(action)) {
        App.debug("TakeMeasurementResponse","RECEIVED_SRBF1TakeMeasurementResponse");
        receiveTakeMeasurementResponse(intent);

      } else if ("GATT_SRBF1DISCONNECTED".equalsIgnoreCase(action)) {
        App.debug("ScaleAssignUserActivity","ScaleAssignUserActivity : GATT_SRBF1DISCONNECTED called ScaleConnectionStatus");
        ScaleConnectionStatus event = new ScaleConnectionStatus(false);
        BleApi.getNotificationInstance().post(event);
        log.debug(TAG + " ScaleAssignUserActivity : GATT_DISCONNECTED called");
        App.debug("ScaleAssignUserActivity : GATT_DISCONNECTED called");

      } else if ("RECEIVED_SRBF1Measurement".equalsIgnoreCase(action)) {
        log.debug(TAG + " ScaleAssignUserActivity : RECEIVED_SRBF1Measurement");
        App.debug("ScaleAssignUserActivity : RECEIVED_SRBF1Measurement");
        if (intent.getStringExtra("Measurements") != null) {
          Gson gson = new Gson();
          receivedMeasurements = gson.fromJson(intent.getStringExtra("Measurements"),
                  new TypeToken<List<ReceivedMeasurementPackage>>() {
                  }.getType());
        }
        finishActivity(intent);
      }
      if ("RECEIVED_BF850TakeMeasurementResponse".equalsIgnoreCase(action)) {
        App.debug("TakeMeasurementResponse","RECEIVED_TakeMeasurementResponse");
        receiveTakeMeasurementResponse(intent);

      } else if ("BF850GATT_DISCONNECTED".equalsIgnoreCase(action)) {
        App.debug("ScaleAssignUserActivity","ScaleAssignUserActivity : GATT_DISCONNECTED called ScaleConnectionStatus");
        ScaleConnectionStatus event = new ScaleConnectionStatus(false);
        BleApi.getNotificationInstance().post(event);
        log.debug(TAG + " ScaleAssignUserActivity : GATT_DISCONNECTED called");
        App.debug("ScaleAssignUserActivity : GATT_DISCONNECTED called");

      } else if ("RECEIVED_BF850Measurement".equalsIgnoreCase(action)) {
        log.debug(TAG + " ScaleAssignUserActivity : RECEIVED_Measurement");
        App.debug("ScaleAssignUserActivity : RECEIVED_Measurement");
        if (intent.getStringExtra("Measurements") != null) {
          Gson gson = new Gson();
          receivedMeasurements = gson.fromJson(intent.getStringExtra("Measurements"),
                  new TypeToken<List<ReceivedMeasurementPackage>>() {
                  }.getType());
        }

        finishActivity(intent);
      }

      if ("RECEIVED_BF105TakeMeasurementResponse".equalsIgnoreCase(action)) {
        App.debug("TakeMeasurementResponse","RECEIVED_TakeMeasurementResponse");
        receiveTakeMeasurementResponse(intent);

      } else if ("BF105GATT_DISCONNECTED".equalsIgnoreCase(action)) {
        App.debug("ScaleAssignUserActivity","ScaleAssignUserActivity : GATT_DISCONNECTED called ScaleConnectionStatus");
        ScaleConnectionStatus event = new ScaleConnectionStatus(false);
        BleApi.getNotificationInstance().post(event);
        log.debug(TAG + " ScaleAssignUserActivity : GATT_DISCONNECTED called");
        App.debug("ScaleAssignUserActivity : GATT_DISCONNECTED called");

      } else if ("RECEIVED_BF105Measurement".equalsIgnoreCase(action)) {
        log.debug(TAG + " ScaleAssignUserActivity : RECEIVED_Measurement");
        App.debug("ScaleAssignUserActivity : RECEIVED_Measurement");
        if (intent.getStringExtra("Measurements") != null) {
          Gson gson = new Gson();
          receivedMeasurements = gson.fromJson(intent.getStringExtra("Measurements"),
                  new TypeToken<List<ReceivedMeasurementPackage>>() {
                  }.getType());
        }

        finishActivity(intent);
      }

      if ("RECEIVED_BF950TakeMeasurementResponse".equalsIgnoreCase(action)) {
        App.debug("TakeMeasurementResponse","RECEIVED_TakeMeasurementResponse");
        receiveTakeMeasurementResponse(intent);

      } else if ("BF950GATT_DISCONNECTED".equalsIgnoreCase(action)) {
        App.debug("ScaleAssignUserActivity","ScaleAssignUserActivity : GATT_DISCONNECTED called ScaleConnectionStatus");
        ScaleConnectionStatus event = new ScaleConnectionStatus(false);
        BleApi.getNotificationInstance().post(event);
        log.debug(TAG + " ScaleAssignUserActivity : GATT_DISCONNECTED called");
        App.debug("ScaleAssignUserActivity : GATT_DISCONNECTED called");

      } else if ("RECEIVED_BF950Measurement".equalsIgnoreCase(action)) {
        log.debug(TAG + " ScaleAssignUserActivity : RECEIVED_Measurement");
        App.debug("ScaleAssignUserActivity : RECEIVED_Measurement");
        if (intent.getStringExtra("Measurements") != null) {
          Gson gson = new Gson();
          receivedMeasurements = gson.fromJson(intent.getStringExtra("Measurements"),
                  new TypeToken<List<ReceivedMeasurementPackage>>() {
                  }.getType());
        }

        finishActivity(intent);
      }

      if ("RECEIVED_BF1000TakeMeasurementResponse".equalsIgnoreCase(action)) {
        App.debug("TakeMeasurementResponse","RECEIVED_TakeMeasurementResponse");
        receiveTakeMeasurementResponse(intent);

      } else if ("BF1000GATT_DISCONNECTED".equalsIgnoreCase(action)) {
        App.debug("ScaleAssignUserActivity","ScaleAssignUserActivity : GATT_DISCONNECTED called ScaleConnectionStatus");
        ScaleConnectionStatus event = new ScaleConnectionStatus(false);
        BleApi.getNotificationInstance().post(event);
        log.debug(TAG + " ScaleAssignUserActivity : GATT_DISCONNECTED called");
        App.debug("ScaleAssignUserActivity : GATT_DISCONNECTED called");

      } else if ("RECEIVED_BF1000Measurement".equalsIgnoreCase(action)) {
        log.debug(TAG + " ScaleAssignUserActivity : RECEIVED_Measurement");
        App.debug("ScaleAssignUserActivity : RECEIVED_Measurement");
        if (intent.getStringExtra("Measurements") != null) {
          Gson gson = new Gson();
          receivedMeasurements = gson.fromJson(intent.getStringExtra("Measurements"),
                  new TypeToken<List<ReceivedMeasurementPackage>>() {
                  }.getType());
        }
        // Measurements from this model only finish when isFrom is set and is not the existing-user
        // weight setting screen. With an empty isFrom the list is stored and nothing else happens;
        // the guest flow finishes through the guest response branch instead.
        if(!TextUtils.isEmpty(isFrom) && !isFrom.equals("DeviceAddWeightSettingExistingUserFragment")) {
          finishActivity(intent);
        }
      }else if ("RECEIVED_BF1000TakeGuestMeasurementResponse".equalsIgnoreCase(action)) {
        int responseValue=-1;
        responseValue = intent.getIntExtra("ResponseValue", -1);
        App.debug("TakeGuestMeasurementResponse","RECEIVED_BF1000TakeGuestMeasurementResponse"+responseValue);
        if (responseValue == 1) {
          finishActivity(intent);
          Intent intentData = new Intent(activity, BF1000ScaleService.class);
          intentData.putExtra("RemoveAndDisconnect", true);
          BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
          activity.startService(intentData);
        } else if (responseValue == 2 || responseValue == 3) {
          AlertDialog.Builder builder;
          builder = new AlertDialog.Builder(activity);
          builder.setTitle(getResources().getString(R.string.BF600_initial_measurement))
                  .setMessage(getResources().getString(R.string.BF600_initialmeasurement_message));
          builder.setCancelable(false);
          builder.setPositiveButton(getResources().getString(R.string.BF600_Restart),
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                      // Restart reuses the guest data bytes carried by this broadcast, sets the
                      // byte at index 7 to 0 and sends them back with the restart flag. Without
                      // that extra, the button only closes the dialog.
                      byte[] byteValue = intent.getByteArrayExtra("GuestUserData");
                      if(byteValue!=null){
                        byteValue[7] = 0;
                        Intent intentData = new Intent(activity, BF1000ScaleService.class);
                        intentData.putExtra("isGuestUserRestart",true);
                        intentData.putExtra("GuestUserData",byteValue);
                        BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                        activity.startService(intentData);
                      }
                    }
                  });
          builder.setNegativeButton(getResources().getString(R.string.Common_btn_Cancel),
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                      dismiss(TAG,dialog);
                      openCockPitScreen();
                    }
                  });
          AlertDialog alert = builder.create();
          show(TAG,alert);
        }

      }
    }
  };

  /**
   * Ends the BLE session before navigating (transfer mode 0, then disconnect), so a later
   * onDeviceDisconnected no longer removes fragments. It needs mBleApi to have been obtained in
   * initVariables.
   */
  public void openCockPitScreen() {
    mBleApi.setScaleDataTransferMode(0);
    mBleApi.disconnectDevice();
    // Marks the scale class as the cockpit's current device category before either navigation path
    // runs.
    CockpitFragment.updateCockpitDeviceCategory(activity,
            Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue());
    // Inside DashboardActivity it opens the scale overview, with its measurement, graph and data
    // pages, right after the cockpit and asks it to start scanning. From any other host it starts
    // DashboardActivity with the scale class to open.
    if (activity instanceof DashboardActivity) {
      Bundle data = new Bundle();
      data.putBoolean("needToStartScanning", true);
      activity.openFragmentJustAfterCockpit((DashboardActivity) activity,
              OverviewCommonBaseFragment.getInstance((DashboardActivity) activity,
                      OverviewScaleMeasurementFragment.getInstance((DashboardActivity) activity, false, null),
                      OverviewScaleGraphFragment.getInstance(),
                      OverviewScaleDataFragment.getInstance()),
              OverviewScaleMeasurementFragment.TAG, data);
    } else {
      Intent newIntent = DashboardActivity.getInstance(UserActivity.getInstance());
      newIntent.putExtra("openMeasurement",
              Enumeration.DeviceClassesName.DiagnosticScaleClass.getDeviceClassNameForCockpit());
      activity.startActivityWithAnimation(newIntent);
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.ivToolbarBack:
        // Acts only while this fragment is on top, so a tap that arrives after a newer screen was
        // pushed is ignored.
        if(activity.isCurrentFragment(TAG))
          activity.onBackPressed();
        break;
      default:
        break;
    }
  }

  @Subscribe
  @Override
  public void onDisConnectDevice(DisConnectDevice event){
    if("BF720".equalsIgnoreCase(currentScaleName)){
      if(bleApiForNewScale==null){
        bleApiForNewScale = new BleApiForNewScale(activity,this);
      }
      if (bndArgs.containsKey("isFromActivityLevel")) {
        boolean isFromActivityLevel = bndArgs.getBoolean("isFromActivityLevel", false);
        if (isFromActivityLevel) {
          Constants.isFromUserAllocation = true;
          bndArgs.putString("currentScaleName",currentScaleName);
          bndArgs.putBoolean("isFromCreateUserFlow",true);
          bleApiForNewScale.removeFrgTillFrgName(DeviceCategoryFragment.TAG,bndArgs);
          // Only the push is moved to the UI thread. The removal call above runs on whatever
          // thread delivered the event.
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              activity.pushFrg(activity, DeviceSettingScreenFragment.getInstance(), null, true);
            }
          });
        }
        else{
          bleApiForNewScale.removeFrgTillFrgName(DeviceSettingScreenFragment.TAG,bndArgs);
        }
      }
      else
        bleApiForNewScale.removeFrgTillFrgName(DeviceSettingScreenFragment.TAG,bndArgs);
    }
  }

  @Override
  public boolean onBackPressed() {
    // Mode 0 skips the activity-level handling below. Every path except the activity-level push
    // ends in the base class's onBackPressed.
    if (mode == 0) {
      super.onBackPressed();
    } else {
      // Coming from the activity level step, back opens the scale settings screen
      // in place of the fragments above the device selection / category screen.
      if (bndArgs.containsKey("isFromActivityLevel")) {
        boolean isFromActivityLevel = bndArgs.getBoolean("isFromActivityLevel", false);
        if (isFromActivityLevel) {
          Constants.isFromUserAllocation = true;
          bndArgs.putString("currentScaleName",currentScaleName);
          bndArgs.putBoolean("isFromCreateUserFlow",true);
          // Counts the fragments above the nearest device selection or category screen, starting
          // from the top of the stack. For example, with a stack of [category, A, B, this], the
          // top three do not match and the category screen stops the loop, giving 3. If no such
          // screen exists, the count equals the stack size.
          int end = activity.frgStack.size() - 1;
          int replaceTillPosition = 0;
          for (int i = end; i >= 0; i--) {
            if (!(DeviceSelectionFragment.TAG.equals(activity.frgStack.get(i).getTag()) ||
                    DeviceCategoryFragment.TAG.equals(activity.frgStack.get(i).getTag()))) {
              replaceTillPosition++;
            } else {
              break;
            }
          }
          // Pushes the scale settings screen with the bundle and the count, then returns false
          // instead of passing the back press to the base class.
          activity.pushFrg(activity, DeviceSettingScreenBF600Fragment.getInstance(deviceCategoryInstrument, bndArgs), bndArgs,true,replaceTillPosition);
          return false;
        }
      }
    }
    return super.onBackPressed();
  }

  @Subscribe
  public void onDeviceDisconnected(Bf800DeviceDisconnected event){
    log.debug(TAG + " Detailed Logs : Scale : Bf800UserAllocation : ","onDeviceDisconnected ");
    App.debug("Detailed Logs : Scale : Bf800UserAllocation : ","onDeviceDisconnected ");
    if(activity!=null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (mBleApi!=null && mBleApi.getScaleDataTransferMode() == 1) {
            activity.removeFrg(activity, isFromActivityLevel ? 3 : 2);
          }
        }
      });
    }
  }

  @Subscribe
  public void onGetLiveWeight(GetLiveWeight event){
    // Set before any UI work, so the next poll tick already sees it even though the display update
    // is queued on the UI thread.
    liveWeightRecieved = true;
    log.debug(TAG + " Detailed Logs : Scale : Bf800UserAllocation : ","onGetLiveWeight ");
    App.debug("Detailed Logs : Scale : Bf800UserAllocation : ","onGetLiveWeight ");
    if(activity!=null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          double tempWeight = event.getWeight();
          // A fixed (final) weight stops the poll for good. Non-fixed values only hold back the
          // next tick through the flag.
          if (event.isFixed()) {
            stopTimer();
          }
          // The unit code comes from the global BF800 device configuration. Codes 2 and 4 pass the
          // weight through Utilities.convertKgToPound before display, and any other code shows the
          // event's weight as received.
          if (Constants.BF800DeviceConfiguration.getDeviceUnit() == 2) {
            log.debug(TAG + " Detailed Logs : Scale : Bf800UserAllocation : ","onGetLiveWeight => Unit : Pound");
            App.debug("Detailed Logs : Scale : Bf800UserAllocation : ","onGetLiveWeight => Unit : Pound");
            tempWeight = Utilities.convertKgToPound(tempWeight, true);
          }
          else if(Constants.BF800DeviceConfiguration.getDeviceUnit() == 4) {
            log.debug(TAG + " Detailed Logs : Scale : Bf800UserAllocation : ","onGetLiveWeight => Unit : Stone");
            App.debug("Detailed Logs : Scale : Bf800UserAllocation : ","onGetLiveWeight => Unit : Stone");
            tempWeight = Utilities.convertKgToPound(tempWeight, true);
          }
          tvScale.setText(GewichtCalculations.getCulturedNo(activity,tempWeight));
        }
      });
    }
  }

  @Subscribe
  public void onMeasurementReceived(MeasurementReceived event){
    if(activity!=null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          log.debug(TAG + " Bf800UserAllocation :: MeasurementReceived event received");
          App.debug("Bf800UserAllocation :: MeasurementReceived event received");
          // The timer is reused across events. Each event schedules a new task on it and keeps
          // only the latest task in the field.
          if(measurementDeleteTimer == null){
            measurementDeleteTimer = new Timer();
          }
          measurementDeleteTimerTask = new MeasurementDeleteTimerTask();
          measurementDeleteTimer.schedule(measurementDeleteTimerTask, 4000);
          log.debug(TAG + " Bf800UserAllocation :: start delete measurement timer");
          App.debug("Bf800UserAllocation :: start delete measurement timer");
          // The toast reports how many records the scale sent, taken from the event's
          // inserted-record count.
          HMBaseViewBindingActivity.showToastDeviceTransmitsRecords(event.getInsertedRecordsCounts(), Enumeration.DeviceClassesName.DiagnosticScaleClass);
        }
      });
    }
  }

  @Subscribe
  public void onMeasurementDeleted(MeasurementDeleted event){
    if(activity!=null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          App.debug("Bf800UserAllocation :: MeasurementDeleted event received");
          log.debug(TAG + " Bf800UserAllocation :: MeasurementDeleted event received");
          isMeasurementDelete = true;
          performRemainingTasks();
        }
      });
    }
  }

  /**
   * A cancelled TimerTask cannot be scheduled again, so both references are dropped to null. A
   * later call then does nothing, and initVariables can build a new Timer only because the field
   * is null.
   */
  private void stopTimer() {
    if(takeMeasurementTask != null){
          takeMeasurementTask.cancel();
      takeMeasurementTask = null;
    }
    if(timer != null){
          // purge removes the cancelled task from the timer's queue after cancel.
          timer.cancel();
          timer.purge();
          timer = null;
    }
  }

  /**
   * Written only on the UI thread, by onMeasurementDeleted, and read there by the delete timer
   * task.
   */
  private boolean isMeasurementDelete = false;
  private Timer measurementDeleteTimer = null;
  private MeasurementDeleteTimerTask measurementDeleteTimerTask = null;

  /**
   * Final step of the poll-based flow. It stops both timers so no further request or fallback
   * fires, then opens the overview with the scale selected.
   */
  private void performRemainingTasks() {
    log.debug(TAG + " Bf800UserAllocation :: performRemainingTasks()");
    App.debug("Bf800UserAllocation :: performRemainingTasks()");
    stopTimer();
    stopMeasurementDeleteTimer();
    // When mode is not 0, the connection is forced down and transfer mode reset before the global
    // scale list is reloaded.
    if(mode != 0) {
      mBleApi.forceDisconnect();
      mBleApi.setScaleDataTransferMode(0);
      // Replaces the global scale list with the device relationships stored for Constants.USER_ID,
      // rather than appending to it.
      BleApi.allScaleList.clear();
      BleApi.allScaleList.addAll(deviceDataHelper.getAllDeviceClientRelationshipForUserId(Constants.USER_ID));
    }
    Constants.isGotoScale = true;
    openCockPitScreen();
  }

  private void stopMeasurementDeleteTimer(){
    log.debug(TAG + " Bf800UserAllocation :: stopMeasurementDeleteTimer");
    App.debug("Bf800UserAllocation :: stopMeasurementDeleteTimer");
    if(measurementDeleteTimer != null){
      measurementDeleteTimer.cancel();
      measurementDeleteTimer.purge();
      measurementDeleteTimer = null;
    }
    if(measurementDeleteTimerTask != null){
      measurementDeleteTimerTask.cancel();
      measurementDeleteTimerTask = null;
    }
  }


  /**
   * Fallback for a MeasurementDeleted event that never arrives. It fires once on the Timer thread
   * and moves its work to the UI thread.
   */
  private class MeasurementDeleteTimerTask extends TimerTask {

    @Override
    public void run() {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          log.debug(TAG + " Bf800UserAllocation :: Into MeasurementDeleteTimerTask :: isMeasurementDelete : " + isMeasurementDelete);
          App.debug("Bf800UserAllocation :: Into MeasurementDeleteTimerTask :: isMeasurementDelete : " + isMeasurementDelete);
          if(!isMeasurementDelete) {
            performRemainingTasks();
          }
          // Cancels itself after running, so even a task still scheduled on the shared timer runs
          // its body only once.
          MeasurementDeleteTimerTask.this.cancel();
        }
      });
    }
  }

  /**
   * Saves the received measurements off the UI thread, posts refresh events, and on success opens
   * the overview. It reads receivedMeasurements, currentScaleName and the current users at the
   * time it runs.
   */
  public class insertMeasurements extends AsyncTask<Void,Void,Boolean>{
    @Override
    protected void onCancelled() {
      super.onCancelled();
      log.debug(TAG + " insertMeasurements onCancelled");
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

      // finishActivity starts this task only for a non-empty list, so this check normally holds.
      if (receivedMeasurements.size() > 0) {
        int ret=0;
        log.debug(TAG + " Insert Mea: " + receivedMeasurements.size()+", currentScaleName:"+currentScaleName);
        App.debug(TAG, " Insert Mea");
        for(int i=0;i<receivedMeasurements.size();i++){
          // A package missing either body composition or weight data is skipped and counts for
          // nothing.
          if ((receivedMeasurements.get(i).bodyCompositionData != null) && (receivedMeasurements.get(i).weightMeasurementData != null)) {
            if(currentScaleName.equalsIgnoreCase("BF600")){
              ret = scaleDatahelper.insertMeasurementReceivedByScale(Constants.currentBF600User.getActivityLevel(),
                      receivedMeasurements.get(i),com.dalnenor.bleapi.enums.Enumeration.Device.BF600.getValue());
              // Each saved package replaces the service's static receivedMeasurements with a new
              // empty list.
              BF600ScaleService.receivedMeasurements = new ArrayList<>();
            } else if(currentScaleName.equalsIgnoreCase("SR-BF788")){
              ret = scaleDatahelper.insertMeasurementReceivedByScale(Constants.currentSRBF788User.getActivityLevel(),
                      receivedMeasurements.get(i),com.dalnenor.bleapi.enums.Enumeration.Device.SRBF788.getValue());
              SRBF788ScaleService.receivedMeasurements = new ArrayList<>();
            }
            else if(currentScaleName.equalsIgnoreCase("SRBF1")){
              ret = scaleDatahelper.insertMeasurementReceivedByScale(Constants.currentSRBF1User.getActivityLevel(),
                      receivedMeasurements.get(i),com.dalnenor.bleapi.enums.Enumeration.Device.SRBF1.getValue());
              SRBF1ScaleService.receivedMeasurements = new ArrayList<>();
            } else if(currentScaleName.equalsIgnoreCase("BF850")){
              ret = scaleDatahelper.insertMeasurementReceivedByScale(Constants.currentBF850User.getActivityLevel(),
                      receivedMeasurements.get(i),com.dalnenor.bleapi.enums.Enumeration.Device.BF850.getValue());
              BF850ScaleService.receivedMeasurements = new ArrayList<>();
            } else if(currentScaleName.equalsIgnoreCase("BF105")){
              ret = scaleDatahelper.insertMeasurementReceivedByScale(Constants.currentBF105User.getActivityLevel(),
                      receivedMeasurements.get(i),com.dalnenor.bleapi.enums.Enumeration.Device.BF105.getValue());
              BF105ScaleService.receivedMeasurements = new ArrayList<>();
            } else if(currentScaleName.equalsIgnoreCase("BF950")){
              ret = scaleDatahelper.insertMeasurementReceivedByScale(Constants.currentBF950User.getActivityLevel(),
                      receivedMeasurements.get(i),com.dalnenor.bleapi.enums.Enumeration.Device.BF950.getValue());
              BF950ScaleService.receivedMeasurements = new ArrayList<>();
            }else if(currentScaleName.equalsIgnoreCase("BF1000")){
              log.debug(TAG + "isFrom: "+isFrom+" bndArgs: "+(bndArgs!=null?bndArgs.toString():"null")+" ActivityLevel: "+(bndArgs!=null?bndArgs.containsKey("ActivityLevel"):"null")+
                      " Constants.CurrentBF1000User: "+((Constants.currentBF1000User!=null)?"yes":"null"));
              // Guest measurements use the bundle's "ActivityLevel" and are saved only when that
              // key exists. Otherwise the current BF1000 user's activity level is used, or 0 when
              // there is no such user.
              if(!TextUtils.isEmpty(isFrom) && isFrom.equals(BF1000GuestInstructionScreenFragment.TAG)){
                if(bndArgs!=null && bndArgs.containsKey("ActivityLevel")){
                  ret = scaleDatahelper.insertMeasurementReceivedByScale(bndArgs.getInt("ActivityLevel"),
                          receivedMeasurements.get(i),com.dalnenor.bleapi.enums.Enumeration.Device.BF1000.getValue());
                }
              }else {
                ret = scaleDatahelper.insertMeasurementReceivedByScale(Constants.currentBF1000User!=null?Constants.currentBF1000User.getActivityLevel():0,
                        receivedMeasurements.get(i),com.dalnenor.bleapi.enums.Enumeration.Device.BF1000.getValue());
              }
              BF1000ScaleService.receivedMeasurements = new ArrayList<>();
            }
            log.debug(TAG + " Insert Mea:- recordCount: "+ret+", receivedMeasurements index:"+i);
            // A count of 0 or -1 shows no toast. Any other value is shown as the number of records
            // the device transmitted.
            if (ret != 0 && ret != -1)
              HMBaseViewBindingActivity.showToastDeviceTransmitsRecords(ret, Enumeration.DeviceClassesName.DiagnosticScaleClass);
          }
        }
      }
      // Posted from the background thread after the loop, even when nothing was saved, so the
      // overview, gauge, portrait graph and data table are always told to refresh.
      OverviewDataUpdateEvent databaseUpdate = new OverviewDataUpdateEvent();
      databaseUpdate.setScaleDataUpdated(true);
      BleApi.getNotificationInstance().post(databaseUpdate);
      BleApi.getNotificationInstance().post(new UpdateScaleGuageEvent());
      BleApi.getNotificationInstance().post(new UpdateScalePortraitGraphEvent());
      BleApi.getNotificationInstance().post(new UpdateScaleDataTableEvent());
      return true;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean data) {
      if(data){
        Constants.isGotoScale = true;
        Constants.isGewichtGraphNeedToUpdate = true;
        Constants.isGewichtRecordAddedOrUpdated = true;
        Constants.isScaleLandscapeGraphNeedToUpdate = true;
        Constants.UPDATE_GEWICHT_GUAGE = true;
        // The keep-weight dialog is shown just before the overview opens, when GewichtDataHelper's
        // static flag asks for it.
        if(GewichtDataHelper.isRequireToShowKeepWeightWarningDialog){
          activity.showKeepWeightDialog(activity);
        }
        openCockPitScreen();
      }
    }
  }
}
