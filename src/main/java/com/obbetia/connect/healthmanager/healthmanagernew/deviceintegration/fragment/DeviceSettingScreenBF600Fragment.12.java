package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.AdvancedScaleSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.dalnenor.bleapi.BF1000ScaleService;
import com.dalnenor.bleapi.BF105ScaleService;
import com.dalnenor.bleapi.BF600ScaleService;
import com.dalnenor.bleapi.BF850ScaleService;
import com.dalnenor.bleapi.BF950ScaleService;
import com.dalnenor.bleapi.SRBF1ScaleService;
import com.dalnenor.bleapi.SRBF788ScaleService;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.events.NewScalePostEvent.GetScaleInfo;
import com.squareup.otto.Subscribe;
import java.util.Comparator;
import org.slf4j.Logger;

public class DeviceSettingScreenBF600Fragment extends HMBaseViewBindingFragment implements View.OnClickListener{

    public static final String TAG;
    private Logger log = null;
    private SharedPreferences sharedPreferences = null;
    private DeviceDataHelper mDeviceDataHelper = null;
    private AdvancedScaleSettingsDataHelper mAdvancedScaleSettingsDataHelper = null;
    /**
     * Selects which service WeightScaleConnectionTask scans with; anything but "SR-BF788" means
     * BF600.
     */
    private String currentScaleName = "BF600";
    private Bundle bndArgs ;
    private Device device = null;
    /**
     * Static, so one dialog reference is shared by every instance of this fragment; opening a new
     * popup replaces it.
     */
    private static AlertDialog alertDialog;
    private Handler handler;
    private HMBaseViewBindingActivity activity;

    /**
     * Popup offering either to recreate the BF950 user or to remove the BF950 and disconnect it.
     */
    public void showReCreateUserPopupBF950() {

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_scale_incorrect_consentcode, null);
        alert.setView(view);
        view.findViewById(R.id.et_PIN).setVisibility(View.GONE);
        view.findViewById(R.id.txtEnterPin).setVisibility(View.GONE);
        HMTextView strOK = (HMTextView) view.findViewById(R.id.tvOK);
        HMTextView strRemove = (HMTextView) view.findViewById(R.id.Remove);
        HMTextView strRemovePopup = (HMTextView) view.findViewById(R.id.tvRemove);
        strOK.setText(getResources().getString(R.string.Scale_lbl_RecreateUser));
        alertDialog = alert.create();
        alertDialog.setCancelable(false);
        // A failure to show the dialog is only logged; the texts and click listeners below are
        // still set up.
        try{
            show(TAG, alertDialog);
        }catch(Exception e){
            App.error(TAG, e);
        }
        strRemove.setText(getResources().getString(
                R.string.Scale_lbl_RecreateUserInfo_BF950));

        strOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Device device = new Device();
                device.setDeviceClassId(com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClasses.DiagnosticScaleClass.getValue());
                device.setDeviceId(Enumeration.Device.BF950.getValue());
                device.setDeviceName("BF950");
                DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(
                        device);

                // The fragment's argument bundle is reused and created on first need;
                // "currentScaleName" is overwritten and stays set in it.
                if (bndArgs == null) {
                    bndArgs = new Bundle();
                }
                bndArgs.putString("currentScaleName", "BF950");

                // Both dialogs are closed before the next fragment is pushed.
                dismissProgressDialog(progressDialog);
                dismissAlertDialog();
                activity.pushFrg(activity,DeviceAddWeightSettingActivityLevel.getInstance(activity,
                        deviceCategoryInstrument, bndArgs), bndArgs,true);
            }
        });

        strRemovePopup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The relationship is reloaded for the current user before it is changed, instead
                // of using whatever the global held.
                Constants.BF950DeviceConfiguration = mDeviceDataHelper
                        .getDeviceClientRelationshipForUserId(
                                Constants.USER_ID,
                                Enumeration.Device.BF950.getValue());
                App.debug("Constants.BF950DeviceConfiguration",
                        "Constants.BF950DeviceConfiguration => "
                                + Constants.BF950DeviceConfiguration);
                if (Constants.BF950DeviceConfiguration != null) {
                    // The relationship is marked untrusted and deleted, then saved; rows are
                    // flagged rather than removed.
                    Constants.BF950DeviceConfiguration.setTrusted(false);
                    Constants.BF950DeviceConfiguration.setIsDeleted(true);
                    mDeviceDataHelper
                            .updateDeviceClientRelationship(Constants.BF950DeviceConfiguration);

                    if (Constants.currentBF950User != null) {
                        Constants.currentBF950User.setDeleted(true);
                        mDeviceDataHelper
                                .updateDeviceClientDetails(Constants.currentBF950User);

                        // Advanced scale settings are updated for the user mode of the removed
                        // user; this happens only while that user is still set.
                        mAdvancedScaleSettingsDataHelper
                                .updateAdvancedScaleSettings(
                                        prepareContentValueForASS(),
                                        Constants.currentBF950User
                                                .getUserMode());
                    }

                    // The globals are cleared only after both saves, since the saves read from
                    // them.
                    Constants.BF950DeviceConfiguration = null;
                    Constants.currentBF950User = null;

                }

                // In SharedPreferences, storing null with putString removes the key; commit writes
                // synchronously, so both keys are updated before the service starts.
                sharedPreferences.edit().putString("BF950MACAddress", null)
                        .commit();

                sharedPreferences.edit().putBoolean("isBF950DisconnectedButAdded", false)
                        .commit();
                App.debug("Disconnect Called", "BF950 Scale reconnect Disconnect Callled");

                if (alertDialog != null) {
                    dismiss(TAG, alertDialog);
                }
                Intent intent = new Intent(activity, BF950ScaleService.class);
                // The service is told to remove and disconnect instead of scanning.
                intent.putExtra("RemoveAndDisconnect", true);
                activity.startService(intent);

            }
        });

    }


    /**
     * BF1000 version of the recreate-or-remove popup; unlike BF950, removal does not touch
     * advanced scale settings.
     */
    public void showReCreateUserPopupBF1000() {

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_scale_incorrect_consentcode, null);
        alert.setView(view);
        view.findViewById(R.id.et_PIN).setVisibility(View.GONE);
        view.findViewById(R.id.txtEnterPin).setVisibility(View.GONE);
        HMTextView strOK = (HMTextView) view.findViewById(R.id.tvOK);
        HMTextView strRemove = (HMTextView) view.findViewById(R.id.Remove);
        HMTextView strRemovePopup = (HMTextView) view.findViewById(R.id.tvRemove);
        strOK.setText(getResources().getString(R.string.Scale_lbl_RecreateUser));
        alertDialog = alert.create();
        alertDialog.setCancelable(false);
        try{
            show(TAG, alertDialog);
        }catch(Exception e){
            App.error(TAG, e);
        }
        strRemove.setText(getResources().getString(
                R.string.Scale_lbl_RecreateUserInfo_BF1000));

        strOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Device device = new Device();
                device.setDeviceClassId(com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClasses.DiagnosticScaleClass.getValue());
                device.setDeviceId(Enumeration.Device.BF1000.getValue());
                device.setDeviceName("BF1000");
                DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(
                        device);

                if (bndArgs == null) {
                    bndArgs = new Bundle();
                }
                bndArgs.putString("currentScaleName", "BF1000");

                dismissProgressDialog(progressDialog);
                dismissAlertDialog();
                activity.pushFrg(activity,DeviceAddWeightSettingActivityLevel.getInstance(activity,
                        deviceCategoryInstrument, bndArgs), bndArgs,true);
            }
        });

        strRemovePopup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Constants.BF1000DeviceConfiguration = mDeviceDataHelper
                        .getDeviceClientRelationshipForUserId(
                                Constants.USER_ID,
                                Enumeration.Device.BF1000.getValue());
                App.debug("Constants.BF950DeviceConfiguration",
                        "Constants.BF950DeviceConfiguration => "
                                + Constants.BF1000DeviceConfiguration);
                // The relationship is marked untrusted and deleted before the globals are cleared.
                if (Constants.BF1000DeviceConfiguration != null) {
                    Constants.BF1000DeviceConfiguration.setTrusted(false);
                    Constants.BF1000DeviceConfiguration.setIsDeleted(true);
                    mDeviceDataHelper
                            .updateDeviceClientRelationship(Constants.BF1000DeviceConfiguration);

                    if (Constants.currentBF1000User != null) {
                        Constants.currentBF1000User.setDeleted(true);
                        mDeviceDataHelper
                                .updateDeviceClientDetails(Constants.currentBF1000User);
                    }

                    Constants.BF1000DeviceConfiguration = null;
                    Constants.currentBF1000User = null;

                }

                // Passing null removes the saved BF1000 MAC address; commit writes it before the
                // service is started.
                sharedPreferences.edit().putString("BF1000MACAddress", null)
                        .commit();

                sharedPreferences.edit().putBoolean("isBF1000DisconnectedButAdded", false)
                        .commit();
                App.debug("Disconnect Called", "BF1000 Scale reconnect Disconnect Callled");

                if (alertDialog != null) {
                    dismiss(TAG, alertDialog);
                }
                Intent intent = new Intent(activity, BF1000ScaleService.class);
                intent.putExtra("RemoveAndDisconnect", true);
                activity.startService(intent);

            }
        });

    }




    /**
     * Posted by every connection task's onPreExecute, so the progress dialog never stays up longer
     * than the 30 s delay.
     */
    private Runnable hideProgressBarOnRequestTimeOut = new Runnable() {
        @Override
        public void run() {
            dismissProgressDialog(progressDialog);
        }
    };



    /**
     * Reuses one progress dialog across calls; a null title becomes an empty string.
     */
    private void showProgressMessage(String title, String message, boolean cancelable) {
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }

        progressDialog.setTitle(title == null ? "" : title);
        // Controls only touches outside the dialog, not the back key.
        progressDialog.setCanceledOnTouchOutside(cancelable);
        progressDialog.setMessage(message);
        show(TAG, progressDialog);
    }


    @Subscribe
    public void onGetScaleInfo(GetScaleInfo name) {

    }


    /**
     * Starts a scan for a BF600 or SR-BF788 scale through its service, with a 30 second cap on the
     * progress dialog.
     */
    private class WeightScaleConnectionTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            // 30000 ms = 30 s; after that the progress dialog is dismissed even if no scale
            // answered.
            handler.postDelayed(hideProgressBarOnRequestTimeOut,
                    30000L);
        }

        @Override
        protected Void doInBackground(Void... params) {
            log.debug(TAG
                    + " ScaleReconnectAdded => Before calling scale_scanning");

            // Only "SR-BF788" (any letter case) takes this branch; every other name, including the
            // default "BF600", goes to the BF600 service.
            if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
                // The success flag is cleared before the scan service is started, so it is false
                // from the moment this scan begins.
                Constants.isSRBF788UserControlPointSuccess = false;
                log.debug(" ScaleReconnectAdded  ScaleReconnectAdded => scale_scanning");
                Intent intent = new Intent(activity, SRBF788ScaleService.class);
                intent.putExtra("scale_scanning", true);
                // If no MAC address was saved for this scale, the extra is null.
                intent.putExtra("scale_mac_address", sharedPreferences
                        .getString("SRBF788MACAddress", null));
                activity.startService(intent);
            } else {
                Constants.isBF600UserControlPointSuccess = false;
                log.debug(TAG
                        + " ScaleReconnectAdded => scale_scanning");
                Intent intent = new Intent(activity, BF600ScaleService.class);
                intent.putExtra("scale_scanning", true);
                intent.putExtra("scale_mac_address", sharedPreferences
                        .getString("BF600MACAddress", null));
                activity.startService(intent);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

    }

    /**
     * Same scan flow as the BF600 task, using the SRBF1 service, MAC key and success flag.
     */
    private class WeightScaleConnectionTaskSRBF1 extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            handler.postDelayed(hideProgressBarOnRequestTimeOut,
                    30000L);
        }

        @Override
        protected Void doInBackground(Void... params) {
            App.debug("ScaleReconenctAdded", "ScaleReconnectAdded => Before calling scale_scanning");
            Constants.isSRBF1UserControlPointSuccess = false;
            App.debug("ScaleReconnectAdded", "ScaleReconnectAdded => scale_scanning");
            Intent intent = new Intent(activity, SRBF1ScaleService.class);
            intent.putExtra("scale_scanning", true);
            intent.putExtra("scale_mac_address", sharedPreferences
                    .getString("SRBF1MACAddress", null));
            activity.startService(intent);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

    }

    /**
     * Same scan flow, using the BF850 service, MAC key and success flag.
     */
    private class WeightScaleConnectionTaskBF850 extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            handler.postDelayed(hideProgressBarOnRequestTimeOut,
                    30000L);
        }

        @Override
        protected Void doInBackground(Void... params) {
            App.debug("ScaleReconenctAdded", "ScaleReconnectAdded => Before calling scale_scanning");
            Constants.isBF850UserControlPointSuccess = false;
            App.debug("ScaleReconnectAdded", "ScaleReconnectAdded => scale_scanning");
            Intent intent = new Intent(activity, BF850ScaleService.class);
            intent.putExtra("scale_scanning", true);
            intent.putExtra("scale_mac_address", sharedPreferences
                    .getString("BF850MACAddress", null));
            activity.startService(intent);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

    }

    /**
     * Same scan flow, using the BF105 service, MAC key and success flag.
     */
    private class WeightScaleConnectionTaskBF105 extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            handler.postDelayed(hideProgressBarOnRequestTimeOut,
                    30000L);
        }

        @Override
        protected Void doInBackground(Void... params) {
            App.debug("ScaleReconenctAdded", "ScaleReconnectAdded => Before calling scale_scanning");
            Constants.isBF105UserControlPointSuccess = false;
            App.debug("ScaleReconnectAdded", "ScaleReconnectAdded => scale_scanning");
            Intent intent = new Intent(activity, BF105ScaleService.class);
            intent.putExtra("scale_scanning", true);
            intent.putExtra("scale_mac_address", sharedPreferences
                    .getString("BF105MACAddress", null));
            activity.startService(intent);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

    }

    /**
     * Same scan flow, using the BF950 service, MAC key and success flag.
     */
    private class WeightScaleConnectionTaskBF950 extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            handler.postDelayed(hideProgressBarOnRequestTimeOut,
                    30000L);
        }

        @Override
        protected Void doInBackground(Void... params) {
            App.debug("ScaleReconenctAdded", "ScaleReconnectAdded => Before calling scale_scanning");
            Constants.isBF950UserControlPointSuccess = false;
            App.debug("ScaleReconnectAdded", "ScaleReconnectAdded => scale_scanning");
            Intent intent = new Intent(activity, BF950ScaleService.class);
            intent.putExtra("scale_scanning", true);
            intent.putExtra("scale_mac_address", sharedPreferences
                    .getString("BF950MACAddress", null));
            activity.startService(intent);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

    }

    /**
     * Same scan flow, using the BF1000 service, MAC key and success flag.
     */
    private class WeightScaleConnectionTaskBF1000 extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            handler.postDelayed(hideProgressBarOnRequestTimeOut,
                    30000L);
        }

        @Override
        protected Void doInBackground(Void... params) {
            App.debug("ScaleReconenctAdded", "ScaleReconnectAdded => Before calling scale_scanning");
            Constants.isBF1000UserControlPointSuccess = false;
            App.debug("ScaleReconnectAdded", "ScaleReconnectAdded => scale_scanning");
            Intent intent = new Intent(activity, BF1000ScaleService.class);
            intent.putExtra("scale_scanning", true);
            intent.putExtra("scale_mac_address", sharedPreferences
                    .getString("BF1000MACAddress", null));
            activity.startService(intent);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

    }

    /**
     * Comparator for device relationships keyed on their RSSI reading.
     */
    public class ScaleRssiComparator implements
            Comparator<DeviceClientRelationship> {
        @Override
        public int compare(DeviceClientRelationship lhs,
                           DeviceClientRelationship rhs) {
            // Orders by the text of the RSSI, not its numeric value: "-100" sorts before "-45",
            // and "-9" sorts after "-45".
            return String.valueOf(lhs.getRssi()).compareTo(
                    String.valueOf(rhs.getRssi()));
        }

    }

}
