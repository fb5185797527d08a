package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.dalnenor.bleapi.BF105ScaleService;
import com.dalnenor.bleapi.BF850ScaleService;
import com.dalnenor.bleapi.SRBF1ScaleService;
import com.dalnenor.bleapi.SRBF788ScaleService;
import com.dalnenor.bleapi.enums.Enumeration;

/**
 * Shows a non-cancelable popup for one of four scales (SR-BF788, SRBF1, BF850, BF105). The popup
 * lets the user either recreate the scale user through the weight-setting flow or remove the
 * scale. The four methods differ only in device id, name literal, message string, preference keys,
 * global fields and service class, so a change to one usually belongs in all four.
 */
public class DeviceSettingScreenBF600Fragment extends HMBaseViewBindingFragment implements View.OnClickListener
{
    private HMBaseViewBindingActivity activity;
    public static final String TAG;

    private SharedPreferences sharedPreferences = null;
    /**
     * Static, so one reference is shared by every instance of this fragment. Each popup method
     * overwrites it, and each remove handler dismisses whatever dialog it holds at click time,
     * which is not necessarily the dialog that owns the clicked button.
     */
    private static AlertDialog alertDialog;
    private DeviceDataHelper mDeviceDataHelper = null;
    private Device device = null;
    /**
     * Created lazily on the first OK click and then reused. Each click overwrites
     * "currentScaleName" but keeps any other extras already in the bundle.
     */
    private Bundle bndArgs = null;


    /**
     * Builds and shows the SR-BF788 popup. The OK button starts user re-creation, and the remove
     * button unlinks the scale for the current user.
     */
    public void showReCreateUserPopupSRBF788()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        // This layout is shared with the consent-code prompt. The PIN field and its label are
        // hidden below because this popup asks for no input.
        View dialoglayout = inflater.inflate(R.layout.alert_scale_incorrect_consentcode, null);
        dialog.setView(dialoglayout);

        HMTextView btnOK = (HMTextView) dialoglayout.findViewById(R.id.tvOK);
        HMTextView tvRemoveMsg = (HMTextView) dialoglayout.findViewById(R.id.Remove);
        HMTextView tvremovedevice = (HMTextView) dialoglayout.findViewById(R.id.tvRemove);

        dialoglayout.findViewById(R.id.et_PIN).setVisibility(View.GONE);
        dialoglayout.findViewById(R.id.txtEnterPin).setVisibility(View.GONE);
        btnOK.setText(getResources().getString(R.string.Scale_lbl_RecreateUser));

        // The previous dialog is dismissed before the static reference is replaced. Otherwise a
        // still-visible dialog would stay on screen with nothing left pointing at it.
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();

        alertDialog = dialog.create();
        // Not cancelable, so the popup closes only through one of its two buttons or a later popup
        // replacing it.
        alertDialog.setCancelable(false);

        // If showing fails, the error is only logged. The message and listeners below are still
        // set on the dialog's views.
        try
        {
            show(TAG, alertDialog);
        }
        catch (Exception e)
        {
            App.error(TAG, e);
        }

        tvRemoveMsg.setText(getResources().getString(R.string.Scale_lbl_RecreateUserInfo_SRBF788));

        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Device srbf788Device;
                // The device is built here with the diagnostic scale class, this scale's id and a
                // name literal. The name is the same literal that goes into "currentScaleName"
                // below, so both need to change together.
                srbf788Device = new Device();
                srbf788Device.setDeviceClassId(com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClasses.DiagnosticScaleClass.getValue());
                srbf788Device.setDeviceId(Enumeration.Device.SRBF788.getValue());
                srbf788Device.setDeviceName("SR-BF788");
                DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(srbf788Device);

                if (bndArgs == null)
                    bndArgs = new Bundle();

                bndArgs.putString("currentScaleName", "SR-BF788");

                // Both dialogs are dismissed before the next fragment is pushed so neither stays
                // over the new screen.
                dismissProgressDialog(progressDialog);
                dismissAlertDialog();

                activity.pushFrg(activity, DeviceAddWeightSettingActivityLevel.getInstance(activity, deviceCategoryInstrument, bndArgs), bndArgs, true);
            }
        });

        tvremovedevice.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Looks up the stored relationship for the current user and this scale's device
                // id. It can be null, and then only the preference and service steps below run.
                Constants.SRBF788DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.SRBF788.getValue());
                App.debug("Constants.SRBF788DeviceConfiguration", "Constants.SRBF788DeviceConfiguration => " + Constants.SRBF788DeviceConfiguration);

                if (Constants.SRBF788DeviceConfiguration != null)
                {
                    // The relationship is marked untrusted and deleted and then written back,
                    // rather than having its row removed.
                    Constants.SRBF788DeviceConfiguration.setTrusted(false);
                    Constants.SRBF788DeviceConfiguration.setIsDeleted(true);
                    mDeviceDataHelper.updateDeviceClientRelationship(Constants.SRBF788DeviceConfiguration);

                    // The per-user details are marked deleted only if a current user object exists
                    // for this scale. A relationship without one is still marked deleted.
                    if (Constants.currentSRBF788User != null)
                    {
                        Constants.currentSRBF788User.setDeleted(true);
                        mDeviceDataHelper.updateDeviceClientDetails(Constants.currentSRBF788User);
                    }

                    // The globals are cleared after persisting so later code cannot read a
                    // relationship or user that is now marked deleted.
                    Constants.SRBF788DeviceConfiguration = null;
                    Constants.currentSRBF788User = null;
                }

                // These run whether or not a relationship was found, so the stored address and the
                // "disconnected but added" flag are always reset. A null string removes the key,
                // and commit writes synchronously before the service is started.
                sharedPreferences.edit().putString("SRBF788MACAddress",null).commit();
                sharedPreferences.edit().putBoolean("isSRBF788DisconnectedButAdded", false).commit();

                App.debug("Disconnect Called", "SRBF788Scale reconnect Disconnect Callled");

                if (alertDialog != null)
                    dismiss(TAG,alertDialog);

                // The service is told through the "RemoveAndDisconnect" extra to drop the scale.
                // This runs after the local records and preferences are already cleared.
                Intent intent = new Intent(activity, SRBF788ScaleService.class);
                intent.putExtra("RemoveAndDisconnect", true);
                activity.startService(intent);
            }
        });
    }

    /**
     * Same flow as the SR-BF788 popup, with SRBF1 ids, keys, globals and service. Unlike that
     * method, it assigns the static dialog without first dismissing one already showing.
     */
    public void showReCreateUserPopupSRBF1()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.alert_scale_incorrect_consentcode, null);
        dialog.setView(dialoglayout);

        HMTextView btnOK = (HMTextView) dialoglayout.findViewById(R.id.tvOK);
        HMTextView tvRemoveMsg = (HMTextView) dialoglayout.findViewById(R.id.Remove);
        HMTextView tvremovedevice = (HMTextView) dialoglayout.findViewById(R.id.tvRemove);

        dialoglayout.findViewById(R.id.et_PIN).setVisibility(View.GONE);
        dialoglayout.findViewById(R.id.txtEnterPin).setVisibility(View.GONE);
        btnOK.setText(getResources().getString(R.string.Scale_lbl_RecreateUser));

        alertDialog = dialog.create();
        alertDialog.setCancelable(false);

        try
        {
            show(TAG, alertDialog);
        }
        catch (Exception e)
        {
            App.error(TAG, e);
        }

        tvRemoveMsg.setText(getResources().getString(R.string.Scale_lbl_RecreateUserInfo_SRBF1));

        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Device srbf1Device;
                srbf1Device = new Device();
                srbf1Device.setDeviceClassId(com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClasses.DiagnosticScaleClass.getValue());
                srbf1Device.setDeviceId(Enumeration.Device.SRBF1.getValue());
                srbf1Device.setDeviceName("SRBF1");
                DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(srbf1Device);


                if (bndArgs == null)
                    bndArgs = new Bundle();

                bndArgs.putString("currentScaleName", "SRBF1");

                dismissProgressDialog(progressDialog);
                dismissAlertDialog();

                activity.pushFrg(activity,DeviceAddWeightSettingActivityLevel.getInstance(activity,deviceCategoryInstrument, bndArgs), bndArgs, true);

            }
        });

        tvremovedevice.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Constants.SRBF1DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.SRBF1.getValue());
                App.debug("Constants.SRBF1DeviceConfiguration", "Constants.SRBF1DeviceConfiguration => " + Constants.SRBF1DeviceConfiguration);

                if (Constants.SRBF1DeviceConfiguration != null)
                {
                    Constants.SRBF1DeviceConfiguration.setTrusted(false);
                    Constants.SRBF1DeviceConfiguration.setIsDeleted(true);
                    mDeviceDataHelper.updateDeviceClientRelationship(Constants.SRBF1DeviceConfiguration);

                    if (Constants.currentSRBF1User != null)
                    {
                        Constants.currentSRBF1User.setDeleted(true);
                        mDeviceDataHelper.updateDeviceClientDetails(Constants.currentSRBF1User);
                    }

                    Constants.SRBF1DeviceConfiguration = null;
                    Constants.currentSRBF1User = null;
                }

                sharedPreferences.edit().putString("SRBF1MACAddress",null).commit();
                sharedPreferences.edit().putBoolean("isSRBF1DisconnectedButAdded", false).commit();

                App.debug("Disconnect Called", "Scale reconnect Disconnect Callled");


                if (alertDialog != null)
                    dismiss(TAG, alertDialog);

                Intent intent = new Intent(activity, SRBF1ScaleService.class);
                intent.putExtra("RemoveAndDisconnect", true);
                activity.startService(intent);
            }
        });
    }
    /**
     * Same flow as the SR-BF788 popup, with BF850 ids, keys, globals and service. It assigns the
     * static dialog without first dismissing one already showing.
     */
    public void showReCreateUserPopupBF850()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.alert_scale_incorrect_consentcode, null);
        dialog.setView(dialoglayout);

        HMTextView btnOK = (HMTextView) dialoglayout.findViewById(R.id.tvOK);
        HMTextView tvRemoveMsg = (HMTextView) dialoglayout.findViewById(R.id.Remove);
        HMTextView tvremovedevice = (HMTextView) dialoglayout.findViewById(R.id.tvRemove);

        dialoglayout.findViewById(R.id.et_PIN).setVisibility(View.GONE);
        dialoglayout.findViewById(R.id.txtEnterPin).setVisibility(View.GONE);
        btnOK.setText(getResources().getString(R.string.Scale_lbl_RecreateUser));

        alertDialog = dialog.create();
        alertDialog.setCancelable(false);

        try
        {
            show(TAG, alertDialog);
        }
        catch (Exception e)
        {
            App.error(TAG, e);
        }

        tvRemoveMsg.setText(getResources().getString(R.string.Scale_lbl_RecreateUserInfo_BF850));

        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Device bf850Device;
                bf850Device = new Device();
                bf850Device.setDeviceClassId(com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClasses.DiagnosticScaleClass.getValue());
                bf850Device.setDeviceId(Enumeration.Device.BF850.getValue());
                bf850Device.setDeviceName("BF850");
                DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(bf850Device);

                if (bndArgs == null)
                    bndArgs = new Bundle();

                bndArgs.putString("currentScaleName", "BF850");
                dismissProgressDialog(progressDialog);
                dismissAlertDialog();

                activity.pushFrg(activity,DeviceAddWeightSettingActivityLevel.getInstance(activity,deviceCategoryInstrument, bndArgs), bndArgs, true);
            }
        });

        tvremovedevice.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                Constants.BF850DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF850.getValue());
                App.debug("Constants.BF850DeviceConfiguration", "Constants.BF850DeviceConfiguration => " + Constants.BF850DeviceConfiguration);

                if (Constants.BF850DeviceConfiguration != null)
                {
                    Constants.BF850DeviceConfiguration.setTrusted(false);
                    Constants.BF850DeviceConfiguration.setIsDeleted(true);
                    mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF850DeviceConfiguration);

                    if (Constants.currentBF850User != null)
                    {
                        Constants.currentBF850User.setDeleted(true);
                        mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF850User);
                    }

                    Constants.BF850DeviceConfiguration = null;
                    Constants.currentBF850User = null;
                }

                sharedPreferences.edit().putString("BF850MACAddress",null).commit();
                sharedPreferences.edit().putBoolean("isBF850DisconnectedButAdded", false).commit();

                App.debug("Disconnect Called", "Scale reconnect Disconnect Callled");
                if (alertDialog != null)
                    dismiss(TAG, alertDialog);

                Intent intent = new Intent(activity, BF850ScaleService.class);
                intent.putExtra("RemoveAndDisconnect", true);
                activity.startService(intent);
            }
        });
    }
    /**
     * Same flow as the SR-BF788 popup, with BF105 ids, keys, globals and service. It assigns the
     * static dialog without first dismissing one already showing.
     */
    public void showReCreateUserPopupBF105()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.alert_scale_incorrect_consentcode, null);
        dialog.setView(dialoglayout);

        HMTextView btnOK = (HMTextView) dialoglayout.findViewById(R.id.tvOK);
        HMTextView tvRemoveMsg = (HMTextView) dialoglayout.findViewById(R.id.Remove);
        HMTextView tvremovedevice = (HMTextView) dialoglayout.findViewById(R.id.tvRemove);

        dialoglayout.findViewById(R.id.et_PIN).setVisibility(View.GONE);
        dialoglayout.findViewById(R.id.txtEnterPin).setVisibility(View.GONE);
        btnOK.setText(getResources().getString(R.string.Scale_lbl_RecreateUser));

        alertDialog = dialog.create();
        alertDialog.setCancelable(false);
        try
        {
            show(TAG, alertDialog);
        }
        catch (Exception e)
        {
            App.error(TAG, e);
        }
        tvRemoveMsg.setText(getResources().getString(R.string.Scale_lbl_RecreateUserInfo_BF105));

        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Device bf105Device;
                bf105Device = new Device();
                bf105Device.setDeviceClassId(com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClasses.DiagnosticScaleClass.getValue());
                bf105Device.setDeviceId(Enumeration.Device.BF105.getValue());
                bf105Device.setDeviceName("BF105");
                DeviceCategoryInstrument deviceCategoryInstrument = new DeviceCategoryInstrument(bf105Device);

                if (bndArgs == null)
                    bndArgs = new Bundle();

                bndArgs.putString("currentScaleName", "BF105");
                dismissProgressDialog(progressDialog);
                dismissAlertDialog();

                activity.pushFrg(activity, DeviceAddWeightSettingActivityLevel.getInstance(activity, deviceCategoryInstrument, bndArgs), bndArgs, true);

            }
        });

        tvremovedevice.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Constants.BF105DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF105.getValue());
                App.debug("Constants.BF950DeviceConfiguration", "Constants.BF950DeviceConfiguration => " + Constants.BF105DeviceConfiguration);

                if (Constants.BF105DeviceConfiguration != null)
                {
                    Constants.BF105DeviceConfiguration.setTrusted(false);
                    Constants.BF105DeviceConfiguration.setIsDeleted(true);
                    mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF105DeviceConfiguration);

                    if (Constants.currentBF105User != null)
                    {
                        Constants.currentBF105User.setDeleted(true);
                        mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF105User);
                    }

                    Constants.BF105DeviceConfiguration = null;
                    Constants.currentBF105User = null;
                }

                sharedPreferences.edit().putString("BF105MACAddress",null).commit();
                sharedPreferences.edit().putBoolean("isBF105DisconnectedButAdded", false).commit();

                App.debug("Disconnect Called", "BF105 Scale reconnect Disconnect Callled");

                if (alertDialog != null)
                    dismiss(TAG, alertDialog);

                // The service runs only after the BF105 records and preferences are cleared, so it
                // starts from the removed state.
                Intent intent = new Intent(activity, BF105ScaleService.class);
                intent.putExtra("RemoveAndDisconnect", true);
                activity.startService(intent);
            }
        });
    }
}
