package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Enumeration.UserMode;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;

/**
 * Settings screen for a connected scale. Each clickable row opens a sub-screen and passes the
 * scale name and flags in one shared Bundle.
 */
public class DeviceSettingScreenBF600Fragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    /**
     * Identifies this fragment for isCurrentFragment and for show.
     */
    public static final String TAG;
    /**
     * Built on the first user-assignment click and reused on every later one.
     */
    private ProgressDialog mProgressDialogForAssignUser = null;

    private HMBaseViewBindingActivity activity;
    private DeviceCategoryInstrument deviceCategoryInstrument;
    /**
     * One Bundle shared by all click branches and created on first use. No branch removes keys, so
     * values put by one click are still present when a later click opens another screen.
     */
    private Bundle bndArgs;
    /**
     * Starts as BF600, so the equalsIgnoreCase chains below can call it directly.
     */
    private String currentScaleName = "BF600";

    /**
     * Routes each row click to its sub-screen. Every branch except remove hands the same bndArgs
     * to both getInstance and pushFrg.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ivToolbarBack:
                // Back is handled only while this fragment is on top, so a late click does not pop
                // a different fragment.
                if (activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;

            case R.id.tv_user_assignment:
                if (mProgressDialogForAssignUser == null) {
                    mProgressDialogForAssignUser = new ProgressDialog(activity);
                    mProgressDialogForAssignUser.setTitle("");
                    // Touching outside the dialog does not dismiss it.
                    mProgressDialogForAssignUser.setCanceledOnTouchOutside(false);
                    mProgressDialogForAssignUser.setMessage(getString(R.string.SettingExportFragment_dialog_desc));
                }
                // The progress dialog is shown before the initial-measurement screen is pushed.
                show(TAG, mProgressDialogForAssignUser);

                if (bndArgs == null)
                    bndArgs = new Bundle();

                // Matching ignores case but stores the fixed spelling, so "bf600" is passed on as
                // "BF600". A name that matches no branch leaves currentScaleName at whatever an
                // earlier click put, or unset.
                if (currentScaleName.equalsIgnoreCase("BF600")) {
                    bndArgs.putString("currentScaleName", "BF600");
                } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
                    bndArgs.putString("currentScaleName", "SR-BF788");
                } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
                    bndArgs.putString("currentScaleName", "SRBF1");
                } else if (currentScaleName.equalsIgnoreCase("BF850")) {
                    bndArgs.putString("currentScaleName", "BF850");
                } else if (currentScaleName.equalsIgnoreCase("BF105")) {
                    bndArgs.putString("currentScaleName", "BF105");
                } else if (currentScaleName.equalsIgnoreCase("BF950")) {
                    bndArgs.putString("currentScaleName", "BF950");
                } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
                    bndArgs.putString("currentScaleName", "BF1000");
                } else if (currentScaleName.equalsIgnoreCase("BF700")) {
                    bndArgs.putString("currentScaleName", "BF700");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("BF710")) {
                    bndArgs.putString("currentScaleName", "BF710");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("BF713")) {
                    bndArgs.putString("currentScaleName", "BF713");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("BF800")) {
                    bndArgs.putString("currentScaleName", "BF800");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("GS485")) {
                    bndArgs.putString("currentScaleName", "GS485");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("BF720")) {
                    bndArgs.putString("currentScaleName", "BF720");
                }

                // These two flags are put only in this branch, and they stay in the shared bundle
                // for screens opened afterwards.
                bndArgs.putBoolean("isFromActivityLevel", false);
                bndArgs.putBoolean("fromSettings", true);
                activity.pushFrg(activity, DeviceAddScaleInitialMeasurmentFragment.getInstance(activity, deviceCategoryInstrument, bndArgs), bndArgs, true);
                break;
            case R.id.tv_unit:
                if (bndArgs == null)
                    bndArgs = new Bundle();

                if (currentScaleName.equalsIgnoreCase("BF600")) {
                    bndArgs.putString("currentScaleName", "BF600");
                } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
                    bndArgs.putString("currentScaleName", "SR-BF788");
                } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
                    bndArgs.putString("currentScaleName", "SRBF1");
                }else if (currentScaleName.equalsIgnoreCase("BF850")) {
                    bndArgs.putString("currentScaleName", "BF850");
                }else if (currentScaleName.equalsIgnoreCase("BF105")) {
                    bndArgs.putString("currentScaleName", "BF105");
                } else if (currentScaleName.equalsIgnoreCase("BF950")) {
                    bndArgs.putString("currentScaleName", "BF950");
                } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
                    bndArgs.putString("currentScaleName", "BF1000");
                } else if (currentScaleName.equalsIgnoreCase("BF700")) {
                    bndArgs.putString("currentScaleName", "BF700");
                }else if (currentScaleName.equalsIgnoreCase("BF710")) {
                    bndArgs.putString("currentScaleName", "BF710");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("BF713")) {
                    bndArgs.putString("currentScaleName", "BF713");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("BF800")) {
                    bndArgs.putString("currentScaleName", "BF800");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("GS485")) {
                    bndArgs.putString("currentScaleName", "GS485");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("BF720")) {
                    bndArgs.putString("currentScaleName", "BF720");
                }

                activity.pushFrg(activity, ScaleUnitSelectionFragment.getInstance(activity, deviceCategoryInstrument, bndArgs), bndArgs, true);
                break;
            case R.id.tv_activity_level:
                if (bndArgs == null)
                    bndArgs = new Bundle();

                if (currentScaleName.equalsIgnoreCase("BF600")) {
                    bndArgs.putString("currentScaleName", "BF600");
                } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
                    bndArgs.putString("currentScaleName", "SR-BF788");
                } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
                    bndArgs.putString("currentScaleName", "SRBF1");
                } else if (currentScaleName.equalsIgnoreCase("BF850")) {
                    bndArgs.putString("currentScaleName", "BF850");
                } else if (currentScaleName.equalsIgnoreCase("BF105")) {
                    bndArgs.putString("currentScaleName", "BF105");
                }else if (currentScaleName.equalsIgnoreCase("BF950")) {
                    bndArgs.putString("currentScaleName", "BF950");
                } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
                    bndArgs.putString("currentScaleName", "BF1000");
                } else if (currentScaleName.equalsIgnoreCase("BF700")) {
                    bndArgs.putString("currentScaleName", "BF700");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("BF710")) {
                    bndArgs.putString("currentScaleName", "BF710");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("BF713")) {
                    bndArgs.putString("currentScaleName", "BF713");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("BF800")) {
                    bndArgs.putString("currentScaleName", "BF800");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("GS485")) {
                    bndArgs.putString("currentScaleName", "GS485");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("BF720")) {
                    bndArgs.putString("currentScaleName", "BF720");
                }

                activity.pushFrg(activity, ScaleSettingsActivityLevelFragment.getInstance(activity, deviceCategoryInstrument, bndArgs), bndArgs, true);
                break;
            case R.id.tv_device_inforamtion:
                if (bndArgs == null)
                    bndArgs = new Bundle();

                if (currentScaleName.equalsIgnoreCase("BF600")) {
                    bndArgs.putString("currentScaleName", "BF600");
                } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
                    bndArgs.putString("currentScaleName", "SR-BF788");
                } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
                    bndArgs.putString("currentScaleName", "SRBF1");
                } else if (currentScaleName.equalsIgnoreCase("BF850")) {
                    bndArgs.putString("currentScaleName", "BF850");
                } else if (currentScaleName.equalsIgnoreCase("BF105")) {
                    bndArgs.putString("currentScaleName", "BF105");
                } else if (currentScaleName.equalsIgnoreCase("BF950")) {
                    bndArgs.putString("currentScaleName", "BF950");
                } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
                    bndArgs.putString("currentScaleName", "BF1000");
                } else if (currentScaleName.equalsIgnoreCase("BF700")) {
                    bndArgs.putString("currentScaleName", "BF700");
                } else if (currentScaleName.equalsIgnoreCase("BF710")) {
                    bndArgs.putString("currentScaleName", "BF710");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("BF713")) {
                    bndArgs.putString("currentScaleName", "BF713");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("BF800")) {
                    bndArgs.putString("currentScaleName", "BF800");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("GS485")) {
                    bndArgs.putString("currentScaleName", "GS485");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("BF720")) {
                    bndArgs.putString("currentScaleName", "BF720");
                }

                activity.pushFrg(activity, ScaleDeviceInformationFragment.getInstance(activity, deviceCategoryInstrument, bndArgs), bndArgs, true);
                break;
            case R.id.tv_taremode:
                // The tare and pregnancy screens always get BF950 whatever currentScaleName holds.
                // The last getInstance argument selects the user mode.
                bndArgs.putString("currentScaleName", "BF950");
                bndArgs.putBoolean("isFromActivityLevel", false);
                activity.pushFrg(activity, BF950AdvancedUserSettingsFragment.getInstance(activity, deviceCategoryInstrument, bndArgs, true, UserMode.Tare.getUserMode()), bndArgs, true);
                break;
            case R.id.tv_pregnancymode:
                // Same as tare, but with the pregnant user mode.
                bndArgs.putString("currentScaleName", "BF950");
                bndArgs.putBoolean("isFromActivityLevel", false);
                activity.pushFrg(activity, BF950AdvancedUserSettingsFragment.getInstance(activity, deviceCategoryInstrument, bndArgs, true, UserMode.Pregnant.getUserMode()), bndArgs, true);
                break;
            case R.id.tv_unknown_measurement:
                // No scale name is put here. The screen gets the bundle as earlier clicks left it,
                // or empty on a first click.
                if (bndArgs == null)
                    bndArgs = new Bundle();

                // Only these scales offer the unknown-measurement screen
                if (currentScaleName.equalsIgnoreCase("BF700") || currentScaleName.equalsIgnoreCase("BF713") || currentScaleName.equalsIgnoreCase("BF710")
                        || currentScaleName.equalsIgnoreCase("BF800") || currentScaleName.equalsIgnoreCase("GS485")) {
                    activity.pushFrg(activity, ScaleUnkownMeasurementFragment.getInstance(activity, deviceCategoryInstrument, bndArgs), bndArgs, true);
                }
                break;
            case R.id.btnRemove:
                removeDevice();
                break;
            case R.id.tv_user_allocationlimit:
                if (bndArgs == null)
                    bndArgs = new Bundle();

                if (currentScaleName.equalsIgnoreCase("BF600")) {
                    bndArgs.putString("currentScaleName", "BF600");
                } else if (currentScaleName.equalsIgnoreCase("SR-BF788")) {
                    bndArgs.putString("currentScaleName", "SR-BF788");
                } else if (currentScaleName.equalsIgnoreCase("SRBF1")) {
                    bndArgs.putString("currentScaleName", "SRBF1");
                } else if (currentScaleName.equalsIgnoreCase("BF105")) {
                    bndArgs.putString("currentScaleName", "BF105");
                } else if (currentScaleName.equalsIgnoreCase("BF850")) {
                    bndArgs.putString("currentScaleName", "BF850");
                } else if (currentScaleName.equalsIgnoreCase("BF950")) {
                    bndArgs.putString("currentScaleName", "BF950");
                } else if (currentScaleName.equalsIgnoreCase("BF1000")) {
                    bndArgs.putString("currentScaleName", "BF1000");
                } else if (currentScaleName.equalsIgnoreCase("BF700")) {
                    bndArgs.putString("currentScaleName", "BF700");
                }else if (currentScaleName.equalsIgnoreCase("BF710")) {
                    bndArgs.putString("currentScaleName", "BF710");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("BF713")) {
                    bndArgs.putString("currentScaleName", "BF713");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("BF800")) {
                    bndArgs.putString("currentScaleName", "BF800");
                    bndArgs.putInt("mode", 0);
                } else if (currentScaleName.equalsIgnoreCase("GS485")) {
                    bndArgs.putString("currentScaleName", "GS485");
                    bndArgs.putInt("mode", 0);
                }  else if (currentScaleName.equalsIgnoreCase("BF720")) {
                    bndArgs.putString("currentScaleName", "BF720");
                }

                activity.pushFrg(activity, ScaleUserAllocationLimitFragment.getInstance(activity, deviceCategoryInstrument, bndArgs), bndArgs, true);
                break;
        }
    }

}
