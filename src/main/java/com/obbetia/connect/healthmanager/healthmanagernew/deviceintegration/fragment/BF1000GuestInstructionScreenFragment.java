/*
 * Shows the guest-measurement instructions for the BF1000 scale and lets the user pick an activity
 * level from a five-entry spinner whose position drives a description label. Setup goes through
 * the base fragment hooks: views are bound, the spinner list is filled and then attached, and the
 * scale name from the incoming bundle is copied into the shared BleConstants state. Pressing Start
 * builds an Intent for BF1000ScaleService from the globals in Constants plus the chosen level. It
 * then starts that service and pushes the initial-measurement fragment with the same bundle.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMSpinner;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.dalnenor.bleapi.BF1000ScaleService;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.enums.ScaleCurrentOperation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BF1000GuestInstructionScreenFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    private DeviceCategoryInstrument deviceCategoryInstrument;
    private HMBaseViewBindingActivity activity;
    private HMButton btnStartMeasurement;
    private Bundle bndArgs;
    public static final String TAG = "BF1000GuestInstructionScreenFragment";
    private final Logger log = LoggerFactory.getLogger(TAG);
    private String currentScaleName;
    private HMTextView lblActivityLevelExercise;
    private HMSpinner spinnerActivityLevel;
    private List<String> activityLevelList;
    private int selectedPosition;

    /**
     * Stores the activity, instrument and bundle straight into fields rather than fragment
     * arguments, so they are only set when the fragment is built through this factory.
     */
    public static BF1000GuestInstructionScreenFragment getInstance(HMBaseViewBindingActivity activity, DeviceCategoryInstrument deviceCategoryInstrument, Bundle bndArgs) {
        BF1000GuestInstructionScreenFragment fragment = new BF1000GuestInstructionScreenFragment();
        fragment.deviceCategoryInstrument = deviceCategoryInstrument;
        fragment.activity = activity;
        fragment.bndArgs = bndArgs;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_bf1000_guest_instruction_screen, container, false);
        return view;
    }

    @Override
    public void initVariables() {

        // Replaces the activity passed to getInstance with the one the fragment is attached to.
        // Index 2 is the Moderate entry, so the default matches the spinner's initial selection.
        activity = (HMBaseViewBindingActivity) getActivity();
        activityLevelList = new ArrayList<>();
        selectedPosition = 2;
    }

    @Override
    public void postInitViews() {

        activity.setToolbarTitle(deviceCategoryInstrument.getDevice().getDeviceName());
        activity.ToolbarBottomMenuControl(activity, TAG, deviceCategoryInstrument.getDevice().getDeviceName(), false, false,
                false, true, false, true,
                true, getResources().getString(R.string.Common_btn_Back), false, false, "");

        // The list must be filled before the adapter is created from it in setDefaultSpinnerData;
        // reversing these calls would attach an empty list.
        setSpinnerData();
        setDefaultSpinnerData();
    }

    @Override
    public void addListeners() {

        btnStartMeasurement.setOnClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);
    }

    @Override
    public void loadData() {

        // Only overwrites the shared BleConstants.currentScaleName when the key is present;
        // otherwise the field and the global keep their previous values.
        if (bndArgs != null && bndArgs.containsKey("currentScaleName")) {

            currentScaleName = bndArgs.getString("currentScaleName");
            BleConstants.currentScaleName = currentScaleName;
        }
    }

    @Override
    public void initViews(View view) {

        btnStartMeasurement = view.findViewById(R.id.btnStartMeasurement);
        lblActivityLevelExercise = view.findViewById(R.id.lblActivityLevelExercise);
        spinnerActivityLevel = view.findViewById(R.id.spinnerActivityLevel);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.btnStartMeasurement:
                performGuestUserTaskForBF1000();
                break;

            case R.id.ivToolbarBack:
                // The back arrow is shared toolbar state, so it acts only when this fragment is
                // the one on top.
                if (activity.isCurrentFragment(TAG))
                    if (activity != null)
                        activity.onBackPressed();
                break;

            default:
                break;
        }
    }

    private void setDefaultSpinnerData() {

        ArrayAdapter<String> localProcedureSpinnerAdapter = new ArrayAdapter<>
                (activity, R.layout.spinner_dropdown_item, activityLevelList);

        spinnerActivityLevel.setAdapter(localProcedureSpinnerAdapter);
        String selValue = getResources().getString(R.string.DeviceAddWeightSetting_lbl_ActivityLevelModerate);
        // Looks up the Moderate label by text instead of hard-coding index 2; if no entry matches,
        // getIndex falls back to 0, the "none" entry.
        spinnerActivityLevel.setSelection(getIndex(spinnerActivityLevel, selValue));

        spinnerActivityLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Keeps the chosen position for performGuestUserTaskForBF1000, which sends it as
                // position + 1.
                selectedPosition = position;
                lblActivityLevelExercise.setText(setActivityLevelDescription(selectedPosition));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }

    //method to set the default spinner item
    private int getIndex(Spinner spinner, String myString) {
        int index = 0;

        // Compares each item's toString without regard to case and stops at the first match, so
        // duplicate labels resolve to the lowest index.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }

    //method to set the spinner values
    private void setSpinnerData() {

        // Positions 0 to 4 must stay in step with the cases in setActivityLevelDescription and
        // with the +1 offset sent to the scale service.
        activityLevelList.add(0, getResources().getString(R.string.none));
        activityLevelList.add(1, getResources().getString(R.string.DeviceAddWeightSetting_lbl_ActivityLevelLow));
        activityLevelList.add(2, getResources().getString(R.string.DeviceAddWeightSetting_lbl_ActivityLevelModerate));
        activityLevelList.add(3, getResources().getString(R.string.DeviceAddWeightSetting_lbl_ActivityLevelHigh));
        activityLevelList.add(4, getResources().getString(R.string.DeviceAddWeightSetting_lbl_ActivityLevelVeryHigh));
    }

    private String setActivityLevelDescription(int selectedPosition){

        // Any position outside 0 to 4 falls through the switch and returns this empty string.
        String strActivityLevelDescription = "";

        switch (selectedPosition){

            case 0:
                strActivityLevelDescription = (getResources().getString(R.string.DeviceAddWeightSetting_lbl_ActivityLevelNone));
                break;
            case 1:
                strActivityLevelDescription = (getResources().getString(R.string.DeviceAddWeightSetting_lbl_ActivityLevelLightExercise));
                break;
            case 2:
                strActivityLevelDescription = (getResources().getString(R.string.DeviceAddWeightSetting_lbl_ActivityLevelPhysical2to4));
                break;
            case 3:
                strActivityLevelDescription = (getResources().getString(R.string.DeviceAddWeightSetting_lbl_ActivityLevelPhysical4to6));
                break;
            case 4:
                strActivityLevelDescription = (getResources().getString(R.string.DeviceAddWeightSetting_lbl_ActivityLevelIntensive));
                break;
        }

        return strActivityLevelDescription;
    }

    private void performGuestUserTaskForBF1000(){

        Intent intent = new Intent(activity, BF1000ScaleService.class);
        intent.putExtra("isGuestMode", true);
        log.debug(TAG + " Constants.DOB => " + Constants.DOB);
        App.debug("Constants.DOB => " + Constants.DOB);
        // Constants.DOB is expected in this ISO-like form. Year, month and day are then
        // re-formatted from the parsed Date as separate zero-padded strings, for example a May
        // birth month gives "05".
        SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

        try{

            Date localDate = localSimpleDateFormat.parse(Constants.DOB);

            SimpleDateFormat localSimpleYearDateFormat = new SimpleDateFormat("yyyy");
            String strYear = localSimpleYearDateFormat.format(localDate);
            intent.putExtra("Year", strYear);
            SimpleDateFormat localSimpleMonthDateFormat = new SimpleDateFormat("MM");
            String strMonth = localSimpleMonthDateFormat.format(localDate);
            intent.putExtra("Month", strMonth);
            SimpleDateFormat localSimpleDayDateFormat = new SimpleDateFormat("dd");
            String strDay = localSimpleDayDateFormat.format(localDate);
            intent.putExtra("Day", strDay);

            // Maps Constants.Gender 1 to 0 and every other value to 1.
            int intGender = Constants.Gender == 1 ? 0 : 1;
            intent.putExtra("Gender", intGender);

            App.debug("UserData", "UserData =>  Year => " + strYear + " Month => " + strMonth + " Day => " + strDay + " Level => " + 3);
        }catch (Exception ex){

            // If parsing fails, the Year, Month, Day and Gender extras are skipped, but height and
            // activity level are still added and the service is still started.
            log.error(TAG + "_performGuestUserTaskForBF1000", ex);
            App.error(TAG, "performGuestUserTaskForBF1000", ex);
        }

        intent.putExtra("Height", Constants.HeightCM);
        // Converts the 0-based spinner position into a 1-based level, so the default Moderate
        // (position 2) is sent as 3.
        intent.putExtra("ActivityLevel", selectedPosition+1);

        // Set before startService so the global operation mode is in place when the service begins
        // handling the intent.
        BleConstants.currentScaleOperation = ScaleCurrentOperation.OperationFromSettings.getScaleCurrentOperation();
        activity.startService(intent);

        // Creates a bundle when none was supplied, so the next fragment always receives the scale
        // name, origin tag and level.
        if(bndArgs == null)
            bndArgs = new Bundle();

        bndArgs.putString("currentScaleName", currentScaleName);
        bndArgs.putBoolean("isFromActivityLevel", false);
        bndArgs.putString("From", TAG);
        bndArgs.putInt("ActivityLevel", selectedPosition+1);
        activity.pushFrg(activity, DeviceAddScaleInitialMeasurmentFragment.getInstance(activity, deviceCategoryInstrument, bndArgs), bndArgs, true);
    }
}
