package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.AdvancedScaleSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.dalnenor.bleapi.BF1000ScaleService;
import com.dalnenor.bleapi.BF105ScaleService;
import com.dalnenor.bleapi.BF600ScaleService;
import com.dalnenor.bleapi.BF720ScaleService;
import com.dalnenor.bleapi.BF850ScaleService;
import com.dalnenor.bleapi.BF950ScaleService;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.SRBF1ScaleService;
import com.dalnenor.bleapi.SRBF788ScaleService;
import com.dalnenor.bleapi.enums.Enumeration;
import org.slf4j.Logger;

/**
 * Device settings screen named for the BF600 but shared by several scale models. currentScaleName
 * selects the model, and every branch below compares it with equalsIgnoreCase, so "bf600" and
 * "BF600" take the same path.
 */
public class DeviceSettingScreenBF600Fragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    private Logger log = null;
    private SharedPreferences sharedPreferences = null;
    private DeviceDataHelper mDeviceDataHelper = null;
    public final static String TAG;
    /**
     * Static, so one reference is shared by every instance of this fragment. Each call to
     * removeDevice replaces it with the dialog that call builds, and the click handlers act on
     * whatever it holds at the time.
     */
    private static AlertDialog alertDialog;
    private HMBaseViewBindingActivity activity;
    private AdvancedScaleSettingsDataHelper mAdvancedScaleSettingsDataHelper = null;
    /**
     * Set back to false by the remove-only handler.
     */
    private boolean isFirstTime = false;
    /**
     * Defaults to "BF600". The names matched below are BF600, SR-BF788, SRBF1, BF850, BF105,
     * BF950, BF1000 and BF720, plus BF700, BF710, BF713, BF800 and GS485 for the shared BleApi
     * path. "SR-BF788" keeps its hyphen while "SRBF1" has none, and any other spelling falls
     * through to the generic branches.
     */
    private String currentScaleName = "BF600";
    /**
     * In removeDevice this is used only by the remove-only path for BF700, BF710, BF713, BF800 and
     * GS485.
     */
    private BleApi mBleApi = null;


    /**
     * Shows the remove-scale dialog with three actions. ok deletes the user through the scale's
     * service and removes the pairing locally, removeOnly removes only the local pairing, and
     * cancel closes the dialog. When the selected scale is not connected, ok is hidden and
     * removeOnly is relabelled as a plain OK, so only local removal can be chosen while offline.
     */
    public void removeDevice() {
        AlertDialog.Builder builder = new
                AlertDialog.Builder(activity);

        View dialoglayout = getLayoutInflater().inflate(R.layout.alert_scale_remove, null);
        builder.setView(dialoglayout);
        alertDialog = builder.create();
        final HMTextView message = (HMTextView) dialoglayout.findViewById(R.id.Remove_Message);
        final HMTextView ok = (HMTextView) dialoglayout.findViewById(R.id.ok);
        final HMTextView removeOnly = (HMTextView) dialoglayout.findViewById(R.id.remove_only);
        final HMTextView cancel = (HMTextView) dialoglayout.findViewById(R.id.cancel);

        // Each model reads the static isConnected flag of its own service. The branches differ
        // only in which flag they read, so keep the message and label resources identical across
        // them.
        if (currentScaleName.equalsIgnoreCase("BF600")) {
            if (!BF600ScaleService.isConnected) {
                removeOnly.setText(getResources().getString(R.string.Common_btn_Ok));
                ok.setVisibility(View.GONE);
                message.setText(getResources().getString(R.string.BF600_Remove_deviceMsg1) + "\n" + getResources().getString(R.string.BF600_Remove_deviceMsg2));
            } else {
                removeOnly.setText(getResources().getString(R.string.BF600_remove_only));
                ok.setVisibility(View.VISIBLE);
                message.setText(getResources().getString(R.string.BF600_remove_dialog));
            }
        } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
            if (!SRBF788ScaleService.isConnected) {
                removeOnly.setText(getResources().getString(R.string.Common_btn_Ok));
                ok.setVisibility(View.GONE);
                message.setText(getResources().getString(R.string.BF600_Remove_deviceMsg1) + "\n" + getResources().getString(R.string.BF600_Remove_deviceMsg2));
            } else {
                removeOnly.setText(getResources().getString(R.string.BF600_remove_only));
                ok.setVisibility(View.VISIBLE);
                message.setText(getResources().getString(R.string.BF600_remove_dialog));
            }
        } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
            if (!SRBF1ScaleService.isConnected) {
                removeOnly.setText(getResources().getString(R.string.Common_btn_Ok));
                ok.setVisibility(View.GONE);
                message.setText(getResources().getString(R.string.BF600_Remove_deviceMsg1) + "\n" + getResources().getString(R.string.BF600_Remove_deviceMsg2));
            } else {
                removeOnly.setText(getResources().getString(R.string.BF600_remove_only));
                ok.setVisibility(View.VISIBLE);
                message.setText(getResources().getString(R.string.BF600_remove_dialog));
            }
        } else if (currentScaleName.equalsIgnoreCase("BF850")) {
            if (!BF850ScaleService.isConnected) {
                removeOnly.setText(getResources().getString(R.string.Common_btn_Ok));
                ok.setVisibility(View.GONE);
                message.setText(getResources().getString(R.string.BF600_Remove_deviceMsg1) + "\n" + getResources().getString(R.string.BF600_Remove_deviceMsg2));
            } else {
                removeOnly.setText(getResources().getString(R.string.BF600_remove_only));
                ok.setVisibility(View.VISIBLE);
                message.setText(getResources().getString(R.string.BF600_remove_dialog));
            }
        } else if (currentScaleName.equalsIgnoreCase("BF105")) {
            if (!BF105ScaleService.isConnected) {
                removeOnly.setText(getResources().getString(R.string.Common_btn_Ok));
                ok.setVisibility(View.GONE);
                message.setText(getResources().getString(R.string.BF600_Remove_deviceMsg1) + "\n" + getResources().getString(R.string.BF600_Remove_deviceMsg2));
            } else {
                removeOnly.setText(getResources().getString(R.string.BF600_remove_only));
                ok.setVisibility(View.VISIBLE);
                message.setText(getResources().getString(R.string.BF600_remove_dialog));
            }
        } else if (currentScaleName.equalsIgnoreCase("BF950")) {
            if (!BF950ScaleService.isConnected) {
                removeOnly.setText(getResources().getString(R.string.Common_btn_Ok));
                ok.setVisibility(View.GONE);
                message.setText(getResources().getString(R.string.BF600_Remove_deviceMsg1) + "\n" + getResources().getString(R.string.BF600_Remove_deviceMsg2));
            } else {
                removeOnly.setText(getResources().getString(R.string.BF600_remove_only));
                ok.setVisibility(View.VISIBLE);
                message.setText(getResources().getString(R.string.BF600_remove_dialog));
            }
        } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
            if (!BF1000ScaleService.isConnected) {
                removeOnly.setText(getResources().getString(R.string.Common_btn_Ok));
                ok.setVisibility(View.GONE);
                message.setText(getResources().getString(R.string.BF600_Remove_deviceMsg1) + "\n" + getResources().getString(R.string.BF600_Remove_deviceMsg2));
            } else {
                removeOnly.setText(getResources().getString(R.string.BF600_remove_only));
                ok.setVisibility(View.VISIBLE);
                message.setText(getResources().getString(R.string.BF600_remove_dialog));
            }
        } else if (currentScaleName.equalsIgnoreCase("BF720")) {
            if (!BF720ScaleService.isConnected) {
                removeOnly.setText(getResources().getString(R.string.Common_btn_Ok));
                ok.setVisibility(View.GONE);
                message.setText(getResources().getString(R.string.BF600_Remove_deviceMsg1) + "\n" + getResources().getString(R.string.BF600_Remove_deviceMsg2));
            } else {
                removeOnly.setText(getResources().getString(R.string.BF600_remove_only));
                ok.setVisibility(View.VISIBLE);
                message.setText(getResources().getString(R.string.BF600_remove_dialog));
            }
        } else {
            if (!BleConstants.mIsScaleConnected) {
                removeOnly.setText(getResources().getString(R.string.Common_btn_Ok));
                ok.setVisibility(View.GONE);
                message.setText(getResources().getString(R.string.BF600_Remove_deviceMsg1) + "\n" + getResources().getString(R.string.BF600_Remove_deviceMsg2));
            } else {
                removeOnly.setText(getResources().getString(R.string.BF600_remove_only));
                ok.setVisibility(View.VISIBLE);
                message.setText(getResources().getString(R.string.BF600_remove_dialog));
            }
        }

        // Confirm delete & remove
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.debug(TAG + " Delete and Remove Device Called for scale => " + currentScaleName);
                App.debug(TAG + " Delete and Remove Device Called for scale => " + currentScaleName);

                // The progress dialog is shown before any work starts. This handler dismisses it
                // again only where no current user is held for the model.
                showProgressMessage(null, getResources().getString(R.string.SettingExportFragment_dialog_desc), false);

                log.debug(TAG + " DELETE USER AND SCALE : Before deleting user");
                App.debug(TAG + " DELETE USER AND SCALE : Before deleting user");
                // Stays null for BF720 and for names without a branch below, so no scale service
                // is started for them at the end of this block.
                Intent intent = null;
                // BF720 is handled entirely by removeDeviceBF720. It receives true here and false
                // from the remove-only handler.
                if (currentScaleName.equalsIgnoreCase("BF720")) {
                    removeDeviceBF720(true);
                } else {

                    if (currentScaleName.equalsIgnoreCase("BF600")) {
                        intent = new Intent(activity, BF600ScaleService.class);
                        // UserIndex and ConsentCode must be read here, before the globals are
                        // nulled further down. Once Constants.currentBF600User is null they can no
                        // longer be attached to the intent.
                        if (Constants.currentBF600User != null) {
                            intent.putExtra("UserIndex", Constants.currentBF600User.getUserIndex());
                            intent.putExtra("ConsentCode", Constants.currentBF600User.getConsentCode());
                        } else {
                            // Without a current user the progress dialog is dismissed, but the
                            // service is still started below with DeleteUser and without the
                            // UserIndex or ConsentCode extras.
                            dismiss(TAG, progressDialog);
                        }

                        // The relationship is flagged untrusted and deleted, then persisted
                        // through updateDeviceClientRelationship before the global reference is
                        // dropped.
                        if (Constants.BF600DeviceConfiguration != null) {
                            Constants.BF600DeviceConfiguration.setTrusted(false);
                            Constants.BF600DeviceConfiguration.setIsDeleted(true);
                            mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF600DeviceConfiguration);
                        }

                        if (Constants.currentBF600User != null) {
                            Constants.currentBF600User.setDeleted(true);
                            mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF600User);
                        }
                        // Both globals are cleared even if either was already null, so after this
                        // point nothing reaches the removed scale through Constants.
                        Constants.BF600DeviceConfiguration = null;
                        Constants.currentBF600User = null;
                        // The stored MAC address and the disconnected-but-added flag are reset.
                        // Each commit() writes synchronously, so both values are stored before the
                        // service is started.
                        sharedPreferences.edit().putString("BF600MACAddress", null).commit();
                        sharedPreferences.edit().putBoolean("isBF600DisconnectedButAdded", false).commit();


                    } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
                        // Same sequence as BF600, using the SRBF788 globals. The preference keys
                        // drop the hyphen that the scale name keeps.
                        intent = new Intent(activity, SRBF788ScaleService.class);
                        if (Constants.currentSRBF788User != null) {
                            intent.putExtra("UserIndex", Constants.currentSRBF788User.getUserIndex());
                            intent.putExtra("ConsentCode", Constants.currentSRBF788User.getConsentCode());
                        } else {
                            dismiss(TAG, progressDialog);
                        }

                        if (Constants.SRBF788DeviceConfiguration != null) {
                            Constants.SRBF788DeviceConfiguration.setTrusted(false);
                            Constants.SRBF788DeviceConfiguration.setIsDeleted(true);
                            mDeviceDataHelper.updateDeviceClientRelationship(Constants.SRBF788DeviceConfiguration);
                        }

                        if (Constants.currentSRBF788User != null) {
                            Constants.currentSRBF788User.setDeleted(true);
                            mDeviceDataHelper.updateDeviceClientDetails(Constants.currentSRBF788User);
                        }
                        Constants.SRBF788DeviceConfiguration = null;
                        Constants.currentSRBF788User = null;
                        sharedPreferences.edit().putString("SRBF788MACAddress", null).commit();
                        sharedPreferences.edit().putBoolean("isSRBF788DisconnectedButAdded", false).commit();


                    } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
                        // Same sequence as BF600, using the SRBF1 globals and preference keys.
                        intent = new Intent(activity, SRBF1ScaleService.class);
                        if (Constants.currentSRBF1User != null) {
                            intent.putExtra("UserIndex", Constants.currentSRBF1User.getUserIndex());
                            intent.putExtra("ConsentCode", Constants.currentSRBF1User.getConsentCode());
                        } else {
                            dismiss(TAG, progressDialog);
                        }

                        if (Constants.SRBF1DeviceConfiguration != null) {
                            Constants.SRBF1DeviceConfiguration.setTrusted(false);
                            Constants.SRBF1DeviceConfiguration.setIsDeleted(true);
                            mDeviceDataHelper.updateDeviceClientRelationship(Constants.SRBF1DeviceConfiguration);
                        }

                        if (Constants.currentSRBF1User != null) {
                            Constants.currentSRBF1User.setDeleted(true);
                            mDeviceDataHelper.updateDeviceClientDetails(Constants.currentSRBF1User);
                        }
                        Constants.SRBF1DeviceConfiguration = null;
                        Constants.currentSRBF1User = null;
                        sharedPreferences.edit().putString("SRBF1MACAddress", null).commit();
                        sharedPreferences.edit().putBoolean("isSRBF1DisconnectedButAdded", false).commit();


                    } else if (currentScaleName.equalsIgnoreCase("BF850")) {
                        // Same sequence as BF600, using the BF850 globals and preference keys.
                        intent = new Intent(activity, BF850ScaleService.class);
                        if (Constants.currentBF850User != null) {
                            intent.putExtra("UserIndex", Constants.currentBF850User.getUserIndex());
                            intent.putExtra("ConsentCode", Constants.currentBF850User.getConsentCode());
                        } else {
                            dismiss(TAG, progressDialog);
                        }

                        if (Constants.BF850DeviceConfiguration != null) {
                            Constants.BF850DeviceConfiguration.setTrusted(false);
                            Constants.BF850DeviceConfiguration.setIsDeleted(true);
                            mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF850DeviceConfiguration);
                        }

                        if (Constants.currentBF850User != null) {
                            Constants.currentBF850User.setDeleted(true);
                            mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF850User);
                        }
                        Constants.BF850DeviceConfiguration = null;
                        Constants.currentBF850User = null;
                        sharedPreferences.edit().putString("BF850MACAddress", null).commit();
                        sharedPreferences.edit().putBoolean("isBF850DisconnectedButAdded", false).commit();


                    } else if (currentScaleName.equalsIgnoreCase("BF105")) {
                        // Same sequence as BF600, using the BF105 globals and preference keys.
                        intent = new Intent(activity, BF105ScaleService.class);
                        if (Constants.currentBF105User != null) {
                            intent.putExtra("UserIndex", Constants.currentBF105User.getUserIndex());
                            intent.putExtra("ConsentCode", Constants.currentBF105User.getConsentCode());
                        } else {
                            dismiss(TAG, progressDialog);
                        }

                        if (Constants.BF105DeviceConfiguration != null) {
                            Constants.BF105DeviceConfiguration.setTrusted(false);
                            Constants.BF105DeviceConfiguration.setIsDeleted(true);
                            mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF105DeviceConfiguration);
                        }

                        if (Constants.currentBF105User != null) {
                            Constants.currentBF105User.setDeleted(true);
                            mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF105User);
                        }
                        Constants.BF105DeviceConfiguration = null;
                        Constants.currentBF105User = null;
                        sharedPreferences.edit().putString("BF105MACAddress", null).commit();
                        sharedPreferences.edit().putBoolean("isBF105DisconnectedButAdded", false).commit();


                    } else if (currentScaleName.equalsIgnoreCase("BF950")) {
                        intent = new Intent(activity, BF950ScaleService.class);
                        if (Constants.currentBF950User != null) {
                            intent.putExtra("UserIndex", Constants.currentBF950User.getUserIndex());
                            intent.putExtra("ConsentCode", Constants.currentBF950User.getConsentCode());
                        } else {
                            dismiss(TAG, progressDialog);
                        }

                        if (Constants.BF950DeviceConfiguration != null) {
                            Constants.BF950DeviceConfiguration.setTrusted(false);
                            Constants.BF950DeviceConfiguration.setIsDeleted(true);
                            mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF950DeviceConfiguration);
                            // Only BF950 also updates its advanced scale settings, keyed by the
                            // user's mode. This needs currentBF950User, so it must run before that
                            // global is nulled below. Here it runs only when both the
                            // configuration and the user exist.
                            if (Constants.currentBF950User != null) {
                                mAdvancedScaleSettingsDataHelper.updateAdvancedScaleSettings(activity.prepareContentValueForASS(), Constants.currentBF950User.getUserMode());
                            }

                        }

                        if (Constants.currentBF950User != null) {
                            Constants.currentBF950User.setDeleted(true);
                            mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF950User);
                        }
                        Constants.BF950DeviceConfiguration = null;
                        Constants.currentBF950User = null;
                        sharedPreferences.edit().putString("BF950MACAddress", null).commit();
                        sharedPreferences.edit().putBoolean("isBF950DisconnectedButAdded", false).commit();


                    } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
                        // Same sequence as BF600, using the BF1000 globals and preference keys.
                        intent = new Intent(activity, BF1000ScaleService.class);
                        if (Constants.currentBF1000User != null) {
                            intent.putExtra("UserIndex", Constants.currentBF1000User.getUserIndex());
                            intent.putExtra("ConsentCode", Constants.currentBF1000User.getConsentCode());
                        } else {
                            dismiss(TAG, progressDialog);
                        }

                        if (Constants.BF1000DeviceConfiguration != null) {
                            Constants.BF1000DeviceConfiguration.setTrusted(false);
                            Constants.BF1000DeviceConfiguration.setIsDeleted(true);
                            mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF1000DeviceConfiguration);
                        }

                        if (Constants.currentBF1000User != null) {
                            Constants.currentBF1000User.setDeleted(true);
                            mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF1000User);
                        }
                        Constants.BF1000DeviceConfiguration = null;
                        Constants.currentBF1000User = null;
                        sharedPreferences.edit().putString("BF1000MACAddress", null).commit();
                        sharedPreferences.edit().putBoolean("isBF1000DisconnectedButAdded", false).commit();


                    }
                    // Every branch that built an intent reaches this point. DeleteUser is added
                    // last, and the model's own service is started with it.
                    if (intent != null) {
                        intent.putExtra("DeleteUser", true);
                        activity.startService(intent);
                    }
                }

                // These models get no service intent above, so intent stays null for them.
                // deleteUserFromScale handles the scale-side deletion instead.
                if (currentScaleName.equalsIgnoreCase("BF700") || currentScaleName.equalsIgnoreCase("BF710") || currentScaleName.equalsIgnoreCase("BF713") || currentScaleName.equalsIgnoreCase("BF800") || currentScaleName.equalsIgnoreCase("GS485")) {
                    deleteUserFromScale();
                }

            }


        });
        // The dialog is shown before removeOnly and cancel get their listeners. This still works
        // because taps arrive on the main thread only after this method has returned.
        show(TAG, alertDialog);
        // Remove
        removeOnly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                log.debug(TAG + " Remove Device Called for scale => " + currentScaleName);
                App.debug(TAG + " Remove Device Called for scale => " + currentScaleName);
                isFirstTime = false;
                // Stays null for BF720 and for the BF700 family. BF720 also has no entry in the
                // checkService chain below.
                Intent intent = null;


                if (currentScaleName.equalsIgnoreCase("BF600")) {
                    // The relationship is reloaded from the database for Constants.USER_ID instead
                    // of relying on the in-memory global, so removal works even if that global was
                    // never loaded. If no row is found, the user record is left untouched and only
                    // the preferences below are reset.
                    Constants.BF600DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF600.getValue());
                    App.debug("Constants.BF600DeviceConfiguration", "Constants.BF600DeviceConfiguration => " + Constants.BF600DeviceConfiguration);


                    if (Constants.BF600DeviceConfiguration != null) {
                        Constants.BF600DeviceConfiguration.setTrusted(false);
                        Constants.BF600DeviceConfiguration.setIsDeleted(true);
                        mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF600DeviceConfiguration);


                        // The user is marked deleted only when a relationship was found. Without
                        // one, Constants.currentBF600User is not cleared either.
                        if (Constants.currentBF600User != null) {
                            Constants.currentBF600User.setDeleted(true);
                            mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF600User);
                        }
                        Constants.BF600DeviceConfiguration = null;
                        Constants.currentBF600User = null;
                    }

                    // These are reset whether or not a relationship was found, so no MAC address
                    // is kept for a scale removed here.
                    sharedPreferences.edit().putString("BF600MACAddress", null).commit();
                    sharedPreferences.edit().putBoolean("isBF600DisconnectedButAdded", false).commit();


                    App.debug("Disconnect Called", "Scale reconnect Disconnect Callled");
                    // Unlike the ok path, this intent carries no extras. It is passed to
                    // checkService together with the model's connection flag below.
                    intent = new Intent(activity, BF600ScaleService.class);

                } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
                    // Same sequence as BF600, using the SRBF788 device value, globals and
                    // unhyphenated preference keys.
                    Constants.SRBF788DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.SRBF788.getValue());
                    App.debug("Constants.SRBF788DeviceConfiguration", "Constants.SRBF788DeviceConfiguration => " + Constants.SRBF788DeviceConfiguration);


                    if (Constants.SRBF788DeviceConfiguration != null) {
                        Constants.SRBF788DeviceConfiguration.setTrusted(false);
                        Constants.SRBF788DeviceConfiguration.setIsDeleted(true);
                        mDeviceDataHelper.updateDeviceClientRelationship(Constants.SRBF788DeviceConfiguration);


                        if (Constants.currentSRBF788User != null) {
                            Constants.currentSRBF788User.setDeleted(true);
                            mDeviceDataHelper.updateDeviceClientDetails(Constants.currentSRBF788User);
                        }
                        Constants.SRBF788DeviceConfiguration = null;
                        Constants.currentSRBF788User = null;
                    }
                    sharedPreferences.edit().putString("SRBF788MACAddress", null).commit();
                    sharedPreferences.edit().putBoolean("isSRBF788DisconnectedButAdded", false).commit();


                    App.debug("Disconnect Called", "Scale reconnect Disconnect Callled");
                    intent = new Intent(activity, SRBF788ScaleService.class);

                } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
                    Constants.SRBF1DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.SRBF1.getValue());
                    App.debug("Constants.SRBF1DeviceConfiguration", "Constants.SRBF1DeviceConfiguration => " + Constants.SRBF1DeviceConfiguration);


                    if (Constants.SRBF1DeviceConfiguration != null) {
                        Constants.SRBF1DeviceConfiguration.setTrusted(false);
                        Constants.SRBF1DeviceConfiguration.setIsDeleted(true);
                        mDeviceDataHelper.updateDeviceClientRelationship(Constants.SRBF1DeviceConfiguration);


                        if (Constants.currentSRBF1User != null) {
                            Constants.currentSRBF1User.setDeleted(true);
                            mDeviceDataHelper.updateDeviceClientDetails(Constants.currentSRBF1User);
                        }
                        Constants.SRBF1DeviceConfiguration = null;
                        Constants.currentSRBF1User = null;
                    }
                    sharedPreferences.edit().putString("SRBF1MACAddress", null).commit();
                    sharedPreferences.edit().putBoolean("isSRBF1DisconnectedButAdded", false).commit();


                    App.debug("Disconnect Called", "Scale reconnect Disconnect Callled");
                    intent = new Intent(activity, SRBF1ScaleService.class);

                } else if (currentScaleName.equalsIgnoreCase("BF850")) {
                    Constants.BF850DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF850.getValue());
                    App.debug("Constants.BF850DeviceConfiguration", "Constants.BF850DeviceConfiguration => " + Constants.BF850DeviceConfiguration);


                    if (Constants.BF850DeviceConfiguration != null) {
                        Constants.BF850DeviceConfiguration.setTrusted(false);
                        Constants.BF850DeviceConfiguration.setIsDeleted(true);
                        mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF850DeviceConfiguration);


                        if (Constants.currentBF850User != null) {
                            Constants.currentBF850User.setDeleted(true);
                            mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF850User);
                        }
                        Constants.BF850DeviceConfiguration = null;
                        Constants.currentBF850User = null;
                    }
                    sharedPreferences.edit().putString("BF850MACAddress", null).commit();
                    sharedPreferences.edit().putBoolean("isBF850DisconnectedButAdded", false).commit();


                    App.debug("Disconnect Called", "Scale reconnect Disconnect Callled");
                    intent = new Intent(activity, BF850ScaleService.class);

                } else if (currentScaleName.equalsIgnoreCase("BF105")) {
                    Constants.BF105DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF105.getValue());
                    App.debug("Constants.BF105DeviceConfiguration", "Constants.BF105DeviceConfiguration => " + Constants.BF105DeviceConfiguration);


                    if (Constants.BF105DeviceConfiguration != null) {
                        Constants.BF105DeviceConfiguration.setTrusted(false);
                        Constants.BF105DeviceConfiguration.setIsDeleted(true);
                        mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF105DeviceConfiguration);


                        if (Constants.currentBF105User != null) {
                            Constants.currentBF105User.setDeleted(true);
                            mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF105User);
                        }
                        Constants.BF105DeviceConfiguration = null;
                        Constants.currentBF105User = null;
                    }
                    sharedPreferences.edit().putString("BF105MACAddress", null).commit();
                    sharedPreferences.edit().putBoolean("isBF105DisconnectedButAdded", false).commit();


                    App.debug("Disconnect Called", "Scale reconnect Disconnect Callled");
                    intent = new Intent(activity, BF105ScaleService.class);

                } else if (currentScaleName.equalsIgnoreCase("BF950")) {
                    Constants.BF950DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF950.getValue());
                    App.debug("Constants.BF950DeviceConfiguration", "Constants.BF950DeviceConfiguration => " + Constants.BF950DeviceConfiguration);


                    if (Constants.BF950DeviceConfiguration != null) {
                        Constants.BF950DeviceConfiguration.setTrusted(false);
                        Constants.BF950DeviceConfiguration.setIsDeleted(true);
                        mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF950DeviceConfiguration);


                        if (Constants.currentBF950User != null) {
                            Constants.currentBF950User.setDeleted(true);
                            mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF950User);
                            // Only BF950 also updates its advanced scale settings from the user's
                            // mode. It needs currentBF950User, so it must stay before that global
                            // is nulled.
                            mAdvancedScaleSettingsDataHelper.updateAdvancedScaleSettings(activity.prepareContentValueForASS(), Constants.currentBF950User.getUserMode());

                        }
                        Constants.BF950DeviceConfiguration = null;
                        Constants.currentBF950User = null;
                    }
                    sharedPreferences.edit().putString("BF950MACAddress", null).commit();
                    sharedPreferences.edit().putBoolean("isBF950DisconnectedButAdded", false).commit();


                    App.debug("Disconnect Called", "Scale reconnect Disconnect Callled");
                    intent = new Intent(activity, BF950ScaleService.class);

                } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
                    Constants.BF1000DeviceConfiguration = mDeviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.Device.BF1000.getValue());
                    App.debug("Constants.BF1000DeviceConfiguration", "Constants.BF1000DeviceConfiguration => " + Constants.BF1000DeviceConfiguration);


                    if (Constants.BF1000DeviceConfiguration != null) {
                        Constants.BF1000DeviceConfiguration.setTrusted(false);
                        Constants.BF1000DeviceConfiguration.setIsDeleted(true);
                        mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF1000DeviceConfiguration);


                        if (Constants.currentBF1000User != null) {
                            Constants.currentBF1000User.setDeleted(true);
                            mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF1000User);
                        }
                        Constants.BF1000DeviceConfiguration = null;
                        Constants.currentBF1000User = null;
                    }
                    sharedPreferences.edit().putString("BF1000MACAddress", null).commit();
                    sharedPreferences.edit().putBoolean("isBF1000DisconnectedButAdded", false).commit();


                    App.debug("Disconnect Called", "Scale reconnect Disconnect Callled");
                    intent = new Intent(activity, BF1000ScaleService.class);

                } else if (currentScaleName.equalsIgnoreCase("BF720")) {
                    // BF720 leaves intent null and does its removal in removeDeviceBF720 with
                    // false.
                    removeDeviceBF720(false);
                }

                // Each model passes its own service's isConnected flag along with the intent built
                // above. Names without an entry, including BF720, skip this step.
                if (currentScaleName.equalsIgnoreCase("BF950")) {
                    checkService(BF950ScaleService.isConnected, intent);
                } else if (currentScaleName.equalsIgnoreCase("BF850")) {
                    checkService(BF850ScaleService.isConnected, intent);
                } else if (currentScaleName.equalsIgnoreCase("BF600")) {
                    checkService(BF600ScaleService.isConnected, intent);
                } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
                    checkService(SRBF788ScaleService.isConnected, intent);
                } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
                    checkService(SRBF1ScaleService.isConnected, intent);
                } else if (currentScaleName.equalsIgnoreCase("BF105")) {
                    checkService(BF105ScaleService.isConnected, intent);
                } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
                    checkService(BF1000ScaleService.isConnected, intent);
                }

                // Older models go through the shared BleApi. The order is disconnect, stop
                // scanning, set data transfer mode 0, drop the trusted entry, then clear
                // preferences. All steps share one try block, so an exception in any call skips
                // the rest, including the BF800 relationship update, and is only logged.
                if (currentScaleName.equalsIgnoreCase("BF700") || currentScaleName.equalsIgnoreCase("BF710")
                        || currentScaleName.equalsIgnoreCase("BF713") || currentScaleName.equalsIgnoreCase("BF800")
                        || currentScaleName.equalsIgnoreCase("GS485")) {
                    try {

                        mBleApi.disconnectDevice();
                        mBleApi.stopScanning();
                        mBleApi.setScaleDataTransferMode(0);
                        removeDeviceFromTrustedList();
                        clearPreferences();

                        // All five models share the BF800 globals here. The relationship used is
                        // the in-memory one, not reloaded from the database as in the per-model
                        // branches.
                        if (Constants.BF800DeviceConfiguration != null) {
                            Constants.BF800DeviceConfiguration.setTrusted(false);
                            Constants.BF800DeviceConfiguration.setIsDeleted(true);
                            mDeviceDataHelper.updateDeviceClientRelationship(Constants.BF800DeviceConfiguration);


                            if (Constants.currentBF800User != null) {
                                Constants.currentBF800User.setDeleted(true);
                                mDeviceDataHelper.updateDeviceClientDetails(Constants.currentBF800User);
                            }
                            Constants.BF800DeviceConfiguration = null;
                            Constants.currentBF800User = null;
                        }
                    } catch (Exception e) {
                        log.error(TAG, "updateMedicationEditText:error in remove device from trusted list.", e);
                        App.error("updateMedicationEditText:error in remove device from trusted list.", e);
                    }
                }

                // Reached even when the BleApi block above caught an exception, so the dialog
                // still closes in that case.
                dismissAlertDialog();

            }
        });

        // Cancel remove & delete
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAlertDialog();
            }
        });
    }



}
