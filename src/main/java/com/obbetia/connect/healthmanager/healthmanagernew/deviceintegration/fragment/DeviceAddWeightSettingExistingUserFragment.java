/*
 * Lists the users already registered on a connected Bluetooth scale, lets the person pick one,
 * create a new one or use guest mode, and tears down the scale connection when they leave. The
 * user records arrive as raw byte arrays in the argument bundle. ScaleUserDataFetchAsync decodes
 * them off the main thread into ExistingUser objects, skips repeated user indexes and fills the
 * list shown by ExistUserDataListAdapter. Picking a row copies that user's index, gender, height,
 * activity level, date of birth and, for some models, initials into the same shared bundle and
 * pushes the PIN screen. Nearly every step branches on currentScaleName: BF720 goes through
 * BleApiForNewScale and Otto events, while the other models use their scale service and a
 * broadcast receiver that is registered in onResume and removed in onPause.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.adapter.ExistUserDataListAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.ExistingUser;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApiForNewScale;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMBroadcastReceiver;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.dalnenor.bleapi.BF1000ScaleService;
import com.dalnenor.bleapi.BF105ScaleService;
import com.dalnenor.bleapi.BF600ScaleService;
import com.dalnenor.bleapi.BF850ScaleService;
import com.dalnenor.bleapi.BF950ScaleService;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.SRBF1ScaleService;
import com.dalnenor.bleapi.SRBF788ScaleService;
import com.dalnenor.bleapi.enums.ScaleCurrentOperation;
import com.dalnenor.bleapi.events.NewScalePostEvent.DisConnectDevice;
import com.dalnenor.bleapi.events.ScaleConnectionStatus;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Device Add Weight Setting Existing User Fragment
 * */
public class DeviceAddWeightSettingExistingUserFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    /**
     * Used as the log prefix, as this fragment's tag in the toolbar setup and in
     * isCurrentFragment, so renaming the class changes how the activity finds this screen.
     */
    public static final String TAG                  = DeviceAddWeightSettingExistingUserFragment.class.getSimpleName();

    private RecyclerView.LayoutManager                  mLayoutManager;
    private HMBaseViewBindingActivity activity;
    private RecyclerView rvScaleUser;
    private ExistUserDataListAdapter existUserDataListAdapter;
    private ScaleUserDataFetchAsync scaleUserDataFetchAsync;
    /**
     * Decoded users shown in the list; onPostExecute refills this same instance instead of
     * replacing it, so the adapter built in defaultData keeps seeing it.
     */
    private ArrayList<ExistingUser> receivedUserData;
    private ProgressBar             progressBar;
    private String                  selectedDeviceCategoryName;
    private DeviceCategoryInstrument deviceCategoryInstrument;
    /**
     * One bundle shared along the whole add-device flow; the click handlers write user and scale
     * fields into it and pass the same object to the next screen.
     */
    private Bundle                  bndArgs;
    private boolean                 isForNewRecord;
    private HMTextView tvInfo,tvUserAlreadyRegistered,tvCreateNewUser;
    private HMImageView ivAddNewUser;
    private View view1,view2,view3;
    private LinearLayout ll_info,ll_existinguser,ll_CreateNewUser,llbtnGuestmode;
    private HMButton btnGuestmode;

    /**
     * The "ConnectionPreferences" store, where the per-model MAC address, the
     * "DisconnectedButAdded" flags and the ConnectionStatus flags are kept.
     */
    private SharedPreferences sharedPreferences = null;
    private Logger log = null;
    private SimpleDateFormat                simpleDateFormat;
    /**
     * Model name that picks the branch in almost every method; it is saved across recreation and
     * also copied into BleConstants.currentScaleName.
     */
    private String currentScaleName;
    /**
     * Created only for BF720, in initVariables, and possibly replaced by
     * checkBF720ConnectionStatus in onResume.
     */
    private BleApiForNewScale bleApiForNewScale;

    /**
     * Builds the fragment directly from the caller's values rather than through setArguments;
     * isForNewRecord defaults to true here.
     */
    public static DeviceAddWeightSettingExistingUserFragment getInstance(String selectedDeviceCategoryName,
                                                                            DeviceCategoryInstrument deviceCategoryInstrument, Bundle bndArgs) {
        DeviceAddWeightSettingExistingUserFragment deviceAddWeightSettingExistingUserFragment = new DeviceAddWeightSettingExistingUserFragment();
        deviceAddWeightSettingExistingUserFragment.selectedDeviceCategoryName = selectedDeviceCategoryName;
        deviceAddWeightSettingExistingUserFragment.deviceCategoryInstrument = deviceCategoryInstrument;
        deviceAddWeightSettingExistingUserFragment.bndArgs = bndArgs;
        deviceAddWeightSettingExistingUserFragment.isForNewRecord = true;
        return deviceAddWeightSettingExistingUserFragment;
    }

    /**
     * Delegates to the three-argument factory and then overrides isForNewRecord with the caller's
     * flag.
     */
    public static DeviceAddWeightSettingExistingUserFragment getInstance(boolean isForNewRecord, String selectedDeviceCategoryName,
                                                                            DeviceCategoryInstrument deviceCategoryInstrument, Bundle bndArgs) {
        DeviceAddWeightSettingExistingUserFragment deviceAddWeightSettingFragment = DeviceAddWeightSettingExistingUserFragment.getInstance
                (selectedDeviceCategoryName, deviceCategoryInstrument, bndArgs);
        deviceAddWeightSettingFragment.isForNewRecord = isForNewRecord;
        deviceAddWeightSettingFragment.bndArgs = bndArgs;
        return deviceAddWeightSettingFragment;
    }

    /**
     * Only the scale name is saved; after recreation bndArgs is null, so the name would otherwise
     * be lost.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString("currentScaleName",currentScaleName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the name only when a non-empty value was saved; a missing or empty entry leaves
        // the field as it is.
        if(savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString("currentScaleName",null))){
            currentScaleName = savedInstanceState.getString("currentScaleName",null);
        }
        return inflater.inflate(R.layout.frg_add_device_weight_create_user, container, false);
    }

    /**
     * Besides binding views, this creates the "scale_log" logger that onPause, the receiver and
     * other methods write to.
     */
    @Override
    public void initViews(View view) {
        tvInfo                          = view.findViewById(R.id.tvInfo);
        tvUserAlreadyRegistered         = view.findViewById(R.id.tvUserAlreadyRegistered);
        ivAddNewUser                    = view.findViewById(R.id.ivAddNewUser);
        tvCreateNewUser                 = view.findViewById(R.id.tvCreateNewUser);
        rvScaleUser                     = view.findViewById(R.id.rvScaleUser);
        view1                           = view.findViewById(R.id.view1);
        view2                           = view.findViewById(R.id.view2);
        view3                           = view.findViewById(R.id.view3);
        ll_CreateNewUser                = view.findViewById(R.id.ll_CreateNewUser);
        ll_info                         = view.findViewById(R.id.ll_info);
        ll_existinguser                 = view.findViewById(R.id.ll_existinguser);
        llbtnGuestmode                  = view.findViewById(R.id.llbtnGuestmode);
        btnGuestmode                    = view.findViewById(R.id.btnGuestmode);

        log = LoggerFactory.getLogger("scale_log");
        log.debug(TAG + " : => " + " onCreate" + " => " + "Time : " + new Date().toString());
        App.debug(TAG + " : => " + " onCreate" + " => " + "Time : " + new Date().toString());

    }

    /**
     * Resolves the activity, the bundle and the scale name, and builds the helpers that
     * defaultData and the click handlers need.
     */
    @Override
    public void initVariables() {
        activity =  (HMBaseViewBindingActivity) getActivity();
        // A fragment built by getInstance already holds bndArgs; after recreation the field is
        // null, so the framework arguments are used and the name restored in onCreateView is kept.
        if(bndArgs == null) bndArgs = getArguments();
        else if(bndArgs != null)
        {
            // Publishes the model globally through BleConstants; onDestroyView resets it to an
            // empty string.
            currentScaleName = bndArgs.getString("currentScaleName");
            BleConstants.currentScaleName = currentScaleName;
        }

        // Only BF720 gets a BleApiForNewScale here; every other model is reached through its scale
        // service class.
        if("BF720".equalsIgnoreCase(currentScaleName))
            bleApiForNewScale = new BleApiForNewScale(activity,DeviceAddWeightSettingExistingUserFragment.this);

        receivedUserData = new ArrayList<>();
        progressBar     = new ProgressBar(activity);
        // Formats the chosen user's date of birth into the string stored under "DateOfBirth".
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        mLayoutManager = new LinearLayoutManager(activity);
        sharedPreferences = activity.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
    }

    @Override
    public void postInitViews() {
        // The toolbar title is the selected device's name.
        this.activity.setToolbarTitle(deviceCategoryInstrument.getDevice().getDeviceName());
        activity.ToolbarBottomMenuControl(activity, DeviceAddWeightSettingExistingUserFragment.TAG,
                deviceCategoryInstrument.getDevice().getDeviceName(),
                false, false,
                false, true,
                false, true,
                true,selectedDeviceCategoryName,
                false,false,"");

        // Runs after the toolbar setup, so the list and adapter exist before loadData starts the
        // decoding task.
        defaultData();
    }

    /**
     * Shows the create-user row by default and wires the list adapter to receivedUserData and the
     * current model; onPostExecute may hide the row again.
     */
    private void defaultData() {
        view1.setVisibility(View.VISIBLE);
        view2.setVisibility(View.VISIBLE);
        ll_CreateNewUser.setVisibility(View.VISIBLE);
        rvScaleUser.setLayoutManager(mLayoutManager);
        // The guest-mode button is shown only for BF1000.
        if(currentScaleName.equalsIgnoreCase("BF1000")) llbtnGuestmode.setVisibility(View.VISIBLE);
        existUserDataListAdapter = new ExistUserDataListAdapter(activity, new ExistUserDataListAdapter.OnRecyclerItemClick() {
            @Override
            public void onRecyclerItemClick(int position, ExistingUser existingUser) {
                // Reads the index from the adapter item at the clicked position rather than from
                // the existingUser argument.
                int userIndexToPass = existUserDataListAdapter.getItem(position).userIndex;
                if(currentScaleName.equalsIgnoreCase("BF600"))
                {
                    // Each branch records the exact model spelling in the bundle, whatever case
                    // currentScaleName had.
                    bndArgs.putString("currentScaleName", "BF600");
                    if(bndArgs.containsKey("BF600MACAddress")){
                        bndArgs.putString("BF600MACAddress",bndArgs.getString("BF600MACAddress"));
                    }
                }
                else if(currentScaleName.equalsIgnoreCase("SR-BF788"))
                {
                    bndArgs.putString("currentScaleName", "SR-BF788");
                    if(bndArgs.containsKey("SRBF788MACAddress")){
                        bndArgs.putString("SRBF788MACAddress",bndArgs.getString("SRBF788MACAddress"));
                    }
                }
                else if(currentScaleName.equalsIgnoreCase("SRBF1"))
                {
                    bndArgs.putString("currentScaleName", "SRBF1");
                    if(bndArgs.containsKey("SRBF1MACAddress")){
                        bndArgs.putString("SRBF1MACAddress",bndArgs.getString("SRBF1MACAddress"));
                    }
                }
                else if(currentScaleName.equalsIgnoreCase("BF850")) {
                    bndArgs.putString("currentScaleName", "BF850");
                    // Initials are passed only for BF850, BF105, BF950, BF1000 and BF720, the same
                    // models for which doInBackground decodes them.
                    bndArgs.putString("UserInitial", existUserDataListAdapter.getItem(position).initials);
                    if (bndArgs.containsKey("BF850MACAddress")) {
                        bndArgs.putString("BF850MACAddress", bndArgs.getString("BF850MACAddress"));
                    }
                }
                else if(currentScaleName.equalsIgnoreCase("BF105")) {
                    bndArgs.putString("currentScaleName", "BF105");
                    bndArgs.putString("UserInitial", existUserDataListAdapter.getItem(position).initials);
                    if (bndArgs.containsKey("BF105MACAddress")) {
                        bndArgs.putString("BF105MACAddress", bndArgs.getString("BF105MACAddress"));
                    }
                }
                else if(currentScaleName.equalsIgnoreCase("BF950")) {
                    bndArgs.putString("currentScaleName", "BF950");
                    bndArgs.putString("UserInitial", existUserDataListAdapter.getItem(position).initials);
                    if (bndArgs.containsKey("BF950MACAddress")) {
                        bndArgs.putString("BF950MACAddress", bndArgs.getString("BF950MACAddress"));
                    }
                }
                else if(currentScaleName.equalsIgnoreCase("BF1000")) {
                    bndArgs.putString("currentScaleName", "BF1000");
                    bndArgs.putString("UserInitial", existUserDataListAdapter.getItem(position).initials);
                    if (bndArgs.containsKey("BF1000MACAddress")) {
                        bndArgs.putString("BF1000MACAddress", bndArgs.getString("BF1000MACAddress"));
                    }
                }
                else if(currentScaleName.equalsIgnoreCase("BF720")) {
                    bndArgs.putString("currentScaleName", "BF720");
                    bndArgs.putString("UserInitial", existUserDataListAdapter.getItem(position).initials);
                    if (bndArgs.containsKey("BF720MACAddress")) {
                        bndArgs.putString("BF720MACAddress", bndArgs.getString("BF720MACAddress"));
                    }
                }
                // The scale's own user slot index (byte 1 of the record) goes forward, not the
                // list position.
                bndArgs.putInt("UserIndex",userIndexToPass);

                int genderOfUser = existUserDataListAdapter.getItem(position).gender;
                // Maps the scale's gender byte to the app's code: 0 becomes 1, and any other
                // value, for example 1, becomes 2.
                genderOfUser = genderOfUser == 0 ? 1 : 2;
                bndArgs.putInt("Gender", genderOfUser);

                int userHeight = existUserDataListAdapter.getItem(position).height;
                bndArgs.putInt("Height", userHeight);

                int userActivityLevel = existUserDataListAdapter.getItem(position).activityLevel;
                bndArgs.putInt("ActivityLevel", userActivityLevel);

                // The date was built from the year, month and day bytes of the record; the time of
                // day is whatever Calendar.getInstance held.
                Date DOB = existUserDataListAdapter.getItem(position).dateOfBirth;
                String dateOfBirth = simpleDateFormat.format(DOB);
                bndArgs.putString("DateOfBirth", dateOfBirth);

                // The PIN screen receives the same bundle object, now filled with this user's
                // fields.
                DeviceEnterPINExistingUserFragment deviceEnterPINExistingUserFragment = DeviceEnterPINExistingUserFragment.getInstance(activity,deviceCategoryInstrument, bndArgs);
                activity.pushFrg(activity, deviceEnterPINExistingUserFragment, bndArgs, true);
            }
        }, receivedUserData, currentScaleName);
        rvScaleUser.setAdapter(existUserDataListAdapter);
    }

    /*
     * add click listeners here
     * */
    @Override
    public void addListeners() {
        // The toolbar back arrow belongs to the activity, so this screen registers itself as its
        // listener each time listeners are added.
        activity.ivToolbarBack.setOnClickListener(this);
        tvCreateNewUser.setOnClickListener(this);
        btnGuestmode.setOnClickListener(this);
    }

    /*
     * main data loading/setting code here
     * */
    @Override
    public void loadData() {
        // Decoding runs only when a bundle exists; the false argument ends up in the task's status
        // field.
        if(bndArgs != null)
        {
            scaleUserDataFetchAsync = new ScaleUserDataFetchAsync();
            // THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks instead of
            // waiting in the default serial queue.
            scaleUserDataFetchAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
        }
    }

    /**
     * default destruction code here
     */
    @Override
    public void onDestroyView() {
        // Hands the decoding task to destroyAsync before the views it updates go away, and clears
        // the global scale name that initVariables and BroadcastRegister set.
        destroyAsync(scaleUserDataFetchAsync);
        BleConstants.currentScaleName = "";
        super.onDestroyView();
    }

    /*
     * default click listener add code
     * */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivToolbarBack:
                // Acts only when this fragment is on top, because the shared toolbar back view may
                // still carry this listener.
                if(activity.isCurrentFragment(TAG)) activity.onBackPressed();
                break;
            case R.id.tvCreateNewUser:
                // A fresh bundle is created if none exists, so the next screen always receives
                // one.
                if(bndArgs == null) bndArgs = new Bundle();
                bndArgs.putString("isFromClass",TAG);
                // The ternary sets BF600, SR-BF788 or BF850; the chain below then overwrites it
                // with the matching model's name, and for a name not in the chain the ternary's
                // value remains.
                bndArgs.putString("currentScaleName",currentScaleName.equalsIgnoreCase("BF600")
                        ? "BF600" : currentScaleName.equalsIgnoreCase("SR-BF788")
                        ?   "SR-BF788": "BF850");
                if(currentScaleName.equalsIgnoreCase("BF600"))
                {
                    bndArgs.putString("currentScaleName", "BF600");
                    if(bndArgs.containsKey("BF600MACAddress")){
                        bndArgs.putString("BF600MACAddress",bndArgs.getString("BF600MACAddress"));
                    }
                }
                else if(currentScaleName.equalsIgnoreCase("SR-BF788"))
                {
                    bndArgs.putString("currentScaleName", "SR-BF788");
                    if(bndArgs.containsKey("SRBF788MACAddress")){
                        bndArgs.putString("SRBF788MACAddress",bndArgs.getString("SRBF788MACAddress"));
                    }
                }
                else if(currentScaleName.equalsIgnoreCase("SRBF1"))
                {
                    bndArgs.putString("currentScaleName", "SRBF1");
                    if(bndArgs.containsKey("SRBF1MACAddress")){
                        bndArgs.putString("SRBF1MACAddress",bndArgs.getString("SRBF1MACAddress"));
                    }
                }
                else if(currentScaleName.equalsIgnoreCase("BF850")) {
                    bndArgs.putString("currentScaleName", "BF850");
                    if (bndArgs.containsKey("BF850MACAddress")) {
                        bndArgs.putString("BF850MACAddress", bndArgs.getString("BF850MACAddress"));
                    }
                }
                else if(currentScaleName.equalsIgnoreCase("BF105")) {
                    bndArgs.putString("currentScaleName", "BF105");
                    if (bndArgs.containsKey("BF105MACAddress")) {
                        bndArgs.putString("BF105MACAddress", bndArgs.getString("BF105MACAddress"));
                    }
                }
                else if(currentScaleName.equalsIgnoreCase("BF950")) {
                    bndArgs.putString("currentScaleName", "BF950");
                    if (bndArgs.containsKey("BF950MACAddress")) {
                        bndArgs.putString("BF950MACAddress", bndArgs.getString("BF950MACAddress"));
                    }
                }
                else if(currentScaleName.equalsIgnoreCase("BF1000")) {
                    bndArgs.putString("currentScaleName", "BF1000");
                    if (bndArgs.containsKey("BF1000MACAddress")) {
                        bndArgs.putString("BF1000MACAddress", bndArgs.getString("BF1000MACAddress"));
                    }
                }
                else if(currentScaleName.equalsIgnoreCase("BF720")) {
                    bndArgs.putString("currentScaleName", "BF720");
                    if (bndArgs.containsKey("BF720MACAddress")) {
                        bndArgs.putString("BF720MACAddress", bndArgs.getString("BF720MACAddress"));
                    }
                }
                // Creating a new user continues to the activity-level screen with the shared
                // bundle.
                activity.pushFrg(activity, DeviceAddWeightSettingActivityLevel.getInstance(activity, deviceCategoryInstrument, bndArgs),
                        bndArgs, true);
                break;
            case R.id.btnGuestmode:
                // Guest mode continues to the BF1000 guest instruction screen; the button is
                // visible only for BF1000.
                activity.pushFrg(activity, BF1000GuestInstructionScreenFragment.getInstance(activity, deviceCategoryInstrument, bndArgs),
                        bndArgs, true);
                break;
        }
    }

    /**
     * Leaving this screen backward forgets the scale: its stored MAC address is cleared, its
     * "DisconnectedButAdded" flag is set to false, and the connection is dropped.
     */
    @Override
    public boolean onBackPressed() {
        if(currentScaleName.equalsIgnoreCase("BF720"))
        {
            // BF720 disconnects directly through BleApiForNewScale; every other model is told to
            // disconnect through its service.
            sharedPreferences.edit().putString("BF720MACAddress",null).apply();
            sharedPreferences.edit().putBoolean("isBF720DisconnectedButAdded",false).apply();
            bleApiForNewScale.disconnectDevice();
        }
        else
        {
            Intent mServiceIntent = null;
            if(currentScaleName.equalsIgnoreCase("BF600"))
            {
                // commit writes synchronously before the service starts, while apply, used for
                // BF720 and SR-BF788, writes in the background.
                sharedPreferences.edit().putString("BF600MACAddress",null).commit();
                sharedPreferences.edit().putBoolean("isBF600DisconnectedButAdded",false).commit();
                mServiceIntent = new Intent(activity, BF600ScaleService.class);
            }
            else if(currentScaleName.equalsIgnoreCase("SR-BF788"))
            {
                sharedPreferences.edit().putString("SRBF788MACAddress",null).apply();
                sharedPreferences.edit().putBoolean("isSRBF788DisconnectedButAdded",false).apply();
                mServiceIntent = new Intent(activity, SRBF788ScaleService.class);
            }
            else if(currentScaleName.equalsIgnoreCase("SRBF1"))
            {
                sharedPreferences.edit().putString("SRBF1MACAddress",null).commit();
                sharedPreferences.edit().putBoolean("isSRBF1DisconnectedButAdded",false).commit();
                mServiceIntent = new Intent(activity, SRBF1ScaleService.class);
            }
            else if(currentScaleName.equalsIgnoreCase("BF850"))
            {
                sharedPreferences.edit().putString("BF850MACAddress",null).commit();
                sharedPreferences.edit().putBoolean("isBF850DisconnectedButAdded",false).commit();
                mServiceIntent = new Intent(activity, BF850ScaleService.class);
            }
            else if(currentScaleName.equalsIgnoreCase("BF105"))
            {
                sharedPreferences.edit().putString("BF105MACAddress",null).commit();
                sharedPreferences.edit().putBoolean("isBF105DisconnectedButAdded",false).commit();
                mServiceIntent = new Intent(activity, BF105ScaleService.class);
            }
            else if(currentScaleName.equalsIgnoreCase("BF950"))
            {
                sharedPreferences.edit().putString("BF950MACAddress",null).commit();
                sharedPreferences.edit().putBoolean("isBF950DisconnectedButAdded",false).commit();
                mServiceIntent = new Intent(activity, BF950ScaleService.class);
            }
            else if(currentScaleName.equalsIgnoreCase("BF1000"))
            {
                sharedPreferences.edit().putString("BF1000MACAddress",null).commit();
                sharedPreferences.edit().putBoolean("isBF1000DisconnectedButAdded",false).commit();
                mServiceIntent = new Intent(activity, BF1000ScaleService.class);
            }
            // A name matching no branch leaves the intent null, so no service is started.
            if(mServiceIntent != null)
            {
                // The "RemoveAndDisconnect" extra and the global settings operation are set before
                // startService so they are in place when the request is sent.
                mServiceIntent.putExtra("RemoveAndDisconnect",true);
                BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                activity.startService(mServiceIntent);
            }
        }
        return super.onBackPressed();
    }

    /**
     * Paired with BroadcastRegister, which registers the same receiver in onResume.
     */
    private void BroadcastUnRegister()
    {
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * Stops listening for disconnect broadcasts, and if the whole app is going to the background
     * it asks the model's service to remove and disconnect the scale.
     */
    @Override
    public void onPause() {
        BroadcastUnRegister();

        log.debug(TAG + " isAppIsInBackground => " + Utilities.isAppIsInBackground(activity));
        App.debug(TAG, "Utilities.isAppIsInBackground(getApplicationContext()) => " + Utilities.isAppIsInBackground(activity));
        if(Utilities.isAppIsInBackground(activity))
        {
            Intent mServiceIntent = null;
            // Same model-to-service mapping as onBackPressed; BF720 has no service here and is
            // handled below through unRegisterForNotifications.
            if(currentScaleName.equalsIgnoreCase("BF600"))
                mServiceIntent = new Intent(activity, BF600ScaleService.class);
            else if(currentScaleName.equalsIgnoreCase("SR-BF788"))
                mServiceIntent = new Intent(activity, SRBF788ScaleService.class);
            else if(currentScaleName.equalsIgnoreCase("SRBF1"))
                mServiceIntent = new Intent(activity, SRBF1ScaleService.class);
            else if(currentScaleName.equalsIgnoreCase("BF850"))
                mServiceIntent = new Intent(activity, BF850ScaleService.class);
            else if(currentScaleName.equalsIgnoreCase("BF105"))
                mServiceIntent = new Intent(activity, BF105ScaleService.class);
            else if(currentScaleName.equalsIgnoreCase("BF950"))
                mServiceIntent = new Intent(activity, BF950ScaleService.class);
            else if(currentScaleName.equalsIgnoreCase("BF1000"))
                mServiceIntent = new Intent(activity, BF1000ScaleService.class);
            // Only a matched model starts its service, carrying the same extra and global
            // operation as in onBackPressed.
            if(mServiceIntent != null)
            {
                mServiceIntent.putExtra("RemoveAndDisconnect",true);
                BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
                activity.startService(mServiceIntent);
            }
        }
        if(bleApiForNewScale != null){
            bleApiForNewScale.unRegisterForNotifications();
        }
        super.onPause();
    }

    /**
     * Registers the broadcast receiver and lets checkBF720ConnectionStatus return the
     * BleApiForNewScale to keep, which can replace the one built in initVariables.
     */
    @Override
    public void onResume() {
        super.onResume();
        BroadcastRegister();
        bleApiForNewScale = checkBF720ConnectionStatus(currentScaleName,bleApiForNewScale,activity,DeviceAddWeightSettingExistingUserFragment.this);
    }

    /**
     * Listens for the disconnect actions in the intent filter each model's service supplies; BF720
     * matches no branch and registers nothing.
     */
    private void BroadcastRegister()
    {
        BleConstants.currentScaleName = currentScaleName;
        // The registerReceiver overload with a flag exists from API 33; RECEIVER_NOT_EXPORTED
        // keeps other apps from delivering these actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if(currentScaleName.equalsIgnoreCase("BF600"))
                activity.registerReceiver(mGattUpdateReceiver, BF600ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            else if(currentScaleName.equalsIgnoreCase("SR-BF788"))
                activity.registerReceiver(mGattUpdateReceiver, SRBF788ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            else if(currentScaleName.equalsIgnoreCase("SRBF1"))
                activity.registerReceiver(mGattUpdateReceiver, SRBF1ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            else if(currentScaleName.equalsIgnoreCase("BF850"))
                activity.registerReceiver(mGattUpdateReceiver, BF850ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            else if(currentScaleName.equalsIgnoreCase("BF105"))
                activity.registerReceiver(mGattUpdateReceiver, BF105ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            else if(currentScaleName.equalsIgnoreCase("BF950"))
                activity.registerReceiver(mGattUpdateReceiver, BF950ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            else if(currentScaleName.equalsIgnoreCase("BF1000"))
                activity.registerReceiver(mGattUpdateReceiver, BF1000ScaleService.scaleIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        }
        else{
            // Before API 33 the same filters are registered without an export flag.
            if(currentScaleName.equalsIgnoreCase("BF600"))
                activity.registerReceiver(mGattUpdateReceiver, BF600ScaleService.scaleIntentFilter());
            else if(currentScaleName.equalsIgnoreCase("SR-BF788"))
                activity.registerReceiver(mGattUpdateReceiver, SRBF788ScaleService.scaleIntentFilter());
            else if(currentScaleName.equalsIgnoreCase("SRBF1"))
                activity.registerReceiver(mGattUpdateReceiver, SRBF1ScaleService.scaleIntentFilter());
            else if(currentScaleName.equalsIgnoreCase("BF850"))
                activity.registerReceiver(mGattUpdateReceiver, BF850ScaleService.scaleIntentFilter());
            else if(currentScaleName.equalsIgnoreCase("BF105"))
                activity.registerReceiver(mGattUpdateReceiver, BF105ScaleService.scaleIntentFilter());
            else if(currentScaleName.equalsIgnoreCase("BF950"))
                activity.registerReceiver(mGattUpdateReceiver, BF950ScaleService.scaleIntentFilter());
            else if(currentScaleName.equalsIgnoreCase("BF1000"))
                activity.registerReceiver(mGattUpdateReceiver, BF1000ScaleService.scaleIntentFilter());
        }
    }

    /**
     * Each disconnect action sets that model's "ConnectionStatus" flag to false and posts
     * ScaleConnectionStatus(false) on the BleApi notification bus.
     */
    private final HMBroadcastReceiver mGattUpdateReceiver = new HMBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction().toString();
            // The plain GATT_DISCONNECTED action updates the BF600 status key.
            if ("GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleUserExists", "ScaleUSerExists => ScaleConnectionStatus");
                if(sharedPreferences != null){
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("ConnectionStatusBF600",false);
                    editor.apply();
                }

                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                App.debug("ScaleUserExistsActivity", "ScaleUserExistsActivity : GATT_DISCONNECTED called");
                log.debug(TAG + " : GATT_DISCONNECTED called");

            }
            else if ("GATT_SRBF788_DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleUserExists", "ScaleUSerExists => ScaleConnectionStatus");
                if(sharedPreferences != null){
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("ConnectionStatusSRBF788",false);
                    editor.apply();
                }

                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                App.debug("ScaleUserExistsActivity", "ScaleUserExistsActivity : GATT_DISCONNECTED called");
                log.debug(TAG + " : GATT_DISCONNECTED called");
                (activity).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        (activity).removeFrg(activity, DeviceSelectionFragment.TAG, bndArgs);
                    }
                });
            }
            else if ("BF850GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleUserExists", "ScaleUSerExists => ScaleConnectionStatus");
                if(sharedPreferences != null){
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("ConnectionStatusBF850",false);
                    // From here on the status flag is written with commit, synchronously, where
                    // the branches above use apply.
                    editor.commit();
                }

                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                App.debug("ScaleUserExistsActivity", "ScaleUserExistsActivity : BF850GATT_DISCONNECTED called");
                log.debug(TAG + " : BF850GATT_DISCONNECTED called");
            }
            else if ("BF105GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleUserExists", "ScaleUSerExists => ScaleConnectionStatus");
                if(sharedPreferences != null){
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("ConnectionStatusBF105",false);
                    editor.commit();
                }

                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                App.debug("ScaleUserExistsActivity", "ScaleUserExistsActivity : BF105GATT_DISCONNECTED called");
                log.debug(TAG + " : BF105GATT_DISCONNECTED called");
            }
            else if ("GATT_SRBF1DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleUserExists", "ScaleUSerExists => ScaleConnectionStatus");
                if(sharedPreferences != null){
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("ConnectionStatusSRBF1",false);
                    editor.commit();
                }

                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                App.debug("ScaleUserExistsActivity", "ScaleUserExistsActivity : GATT_SRBF1DISCONNECTED called");
                log.debug(TAG + " : GATT_SRBF1DISCONNECTED called");
            }
            else if ("BF950GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleUserExists", "ScaleUSerExists => ScaleConnectionStatus");
                if(sharedPreferences != null){
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("ConnectionStatusBF950",false);
                    editor.commit();
                }

                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                App.debug("ScaleUserExistsActivity", "ScaleUserExistsActivity : BF950GATT_DISCONNECTED called");
                log.debug(TAG + " : BF950GATT_DISCONNECTED called");
            }
            else if ("BF1000GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                App.debug("ScaleUserExists", "ScaleUSerExists => ScaleConnectionStatus");
                if(sharedPreferences != null){
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("ConnectionStatusBF1000",false);
                    editor.commit();
                }

                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                App.debug("ScaleUserExistsActivity", "ScaleUserExistsActivity : BF1000GATT_DISCONNECTED called");
                log.debug(TAG + " : BF1000GATT_DISCONNECTED called");
            }
        }
    };

    /**
     * Otto subscriber; only BF720 reacts, by removing fragments back to DeviceSelectionFragment
     * through BleApiForNewScale.
     */
    @Subscribe
    @Override
    public void onDisConnectDevice(DisConnectDevice disConnectDevice) {
        if("BF720".equalsIgnoreCase(currentScaleName))
        {
            if(bleApiForNewScale != null){
                bleApiForNewScale.removeFrgTillFrgName(DeviceSelectionFragment.TAG,bndArgs);
            }
        }
    }

    private void onRecyclerItemClick(int position, ExistingUser existingUser) {
    }

    public void onExistingItemClick(int position) {
    }

    /*
     * Async task to build the scale user list from the received data
     * */
    private class ScaleUserDataFetchAsync extends AsyncTask<Boolean, Void, ArrayList<ExistingUser>> {

        /**
         * Holds the Boolean passed to executeOnExecutor.
         */
        Boolean                     status;
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<ExistingUser> doInBackground(Boolean... bool) {
            // Reads the bundle off the main thread, so bndArgs should not be edited while the task
            // runs.
            status = bool[0];
            ArrayList<ExistingUser> filteredUsers = new ArrayList<ExistingUser>();

            // A non-empty name in the bundle overwrites currentScaleName from the background
            // thread before any model check below.
            if(!TextUtils.isEmpty(bndArgs.getString("currentScaleName"))){
                currentScaleName = bndArgs.getString("currentScaleName");
            }
            // Records are stored as "ReceivedData0" up to "ReceivedData" plus size minus 1; a size
            // of 0 or a missing key yields an empty list.
            int receivedUserDataSize        = bndArgs.getInt("ReceivedUserData_Size", 0);
            if(receivedUserDataSize > 0)
            {
                boolean isSamePrev;
                ArrayList<byte[]> receivedData = new ArrayList<byte[]>();
                for(int i = 0; i< receivedUserDataSize; i++)
                {
                    receivedData.add(bndArgs.getByteArray("ReceivedData" + i));
                }
                byte[] uData;
                for (byte[] tempData : receivedData)
                {
                    uData = tempData;
                    Calendar calDOB = Calendar.getInstance();
                    // Byte 1 is read unsigned as the user index; masking with 0xFF keeps values of
                    // 128 and above positive.
                    int userIndexDataInInt = (uData[1] & 0xFF);
                    // check if already added to list
                    isSamePrev  = false;
                    for (int l = 0; l < filteredUsers.size(); l++)
                    {
                        if(filteredUsers.get(l).userIndex == userIndexDataInInt)
                        {
                            isSamePrev = true;
                            break;
                        }
                    }
                    // Repeated indexes are skipped, so the first record for an index wins.
                    if(isSamePrev) continue;
                    // calculate user's date of birth
                    int yearForCal  = ((uData[6] << 8)&0xFF00) + (uData[5] & 0xFF);
                    // The year is little-endian in bytes 5 and 6; for example byte 5 = 0xCC and
                    // byte 6 = 0x07 give 0x07CC = 1996. The month byte is 1-based and Calendar
                    // months are 0-based, so 3 becomes 2 (March).
                    int monthForCal = (uData[7] & 0xFF) - 1;
                    int dayForCal   = uData[8] & 0xFF;
                    calDOB.set(Calendar.YEAR, yearForCal);
                    calDOB.set(Calendar.MONTH, monthForCal);
                    calDOB.set(Calendar.DAY_OF_MONTH, dayForCal);
                    Date filteredUserDOB =  calDOB.getTime();
                    // Height is byte 10, activity level byte 11 and gender byte 9, each read
                    // unsigned in the range 0 to 255.
                    int height              = (uData[10] & 0xFF);
                    int activityLevel       = (uData[11] & 0xFF);
                    int gender              = (uData[9] & 0xFF);
                    String userInitial = "";
                    // Only these five models carry initials; for other models userInitial stays
                    // empty.
                    if(currentScaleName.equalsIgnoreCase("BF850") || currentScaleName.equalsIgnoreCase("BF105") || currentScaleName.equalsIgnoreCase("BF950") || currentScaleName.equalsIgnoreCase("BF1000") || currentScaleName.equalsIgnoreCase("BF720")) {
                        // initials are unset when all three bytes are 0xFF
                        if(uData[2] != -1 || uData[3] != -1 || uData[4] != -1) {
                            // A byte 0xFF reads as -1 in Java; if any of the three differs, all
                            // three bytes become the string, decoded with the platform default
                            // charset.
                            byte[] initialsArr = {uData[2],uData[3],uData[4]};
                            userInitial = new String(initialsArr);
                        }
                    }
                    // Stores the decoded fields in ExistingUser, which the click handler in
                    // defaultData reads back.
                    filteredUsers.add(new ExistingUser(userIndexDataInInt,filteredUserDOB,height,activityLevel,gender,userInitial));
                }
            }

            return filteredUsers;
        }

        @Override
        protected void onPostExecute(ArrayList<ExistingUser> receivedData) {
            receivedUserData.clear();
            receivedUserData.addAll(receivedData);
            // The limit check uses the raw record count from the bundle, before duplicates were
            // skipped.
            if(bndArgs.getInt("ReceivedUserData_Size", 0) > 0)
            {
                int registeredUserSize = bndArgs.getInt("ReceivedUserData_Size", 0);
                // BF105 and BF1000 hide the create-user row at 10 registered users and other
                // models at 8; for example a BF600 with 8 records hides it, while 7 keeps it.
                if(currentScaleName.equalsIgnoreCase("BF105") || currentScaleName.equalsIgnoreCase("BF1000")) {
                    view1.setVisibility(registeredUserSize == 10 ? View.GONE : View.VISIBLE);
                    view2.setVisibility(registeredUserSize == 10 ? View.GONE : View.VISIBLE);
                    ll_CreateNewUser.setVisibility(registeredUserSize == 10 ? View.GONE : View.VISIBLE);
                }
                else {
                    view1.setVisibility(registeredUserSize == 8 ? View.GONE : View.VISIBLE);
                    view2.setVisibility(registeredUserSize == 8 ? View.GONE : View.VISIBLE);
                    ll_CreateNewUser.setVisibility(registeredUserSize == 8 ? View.GONE : View.VISIBLE);
                }
            }
            else if(bndArgs.getInt("ReceivedUserData_Size", 0) == 0 && currentScaleName.equalsIgnoreCase("BF1000"))
            {
                ll_info.setVisibility(View.GONE);
                ll_existinguser.setVisibility(View.GONE);
                view1.setVisibility(View.GONE);
                view2.setVisibility(View.GONE);
                view3.setVisibility(View.GONE);
            }
            existUserDataListAdapter.notifyDataSetChanged();
            // The progress bar is hidden once the list has been updated.
            if(progressBar != null)
            {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

}
