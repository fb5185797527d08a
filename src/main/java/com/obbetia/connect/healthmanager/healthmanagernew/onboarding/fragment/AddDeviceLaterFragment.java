/*
 * Shows the last onboarding step, where the user skips device pairing, in one of two modes chosen
 * when the instance is built. The mode flag set by getInstance decides which image, text and
 * toolbar title postInitViews shows, and what onClick does for the Next button. initVariables
 * supplies the host activity and the sync preferences, and initViews finds the views;
 * postInitViews and the click handlers use both, so those two must run first. In the setting mode
 * Next goes through a confirmation dialog that starts background sync and then opens the cockpit;
 * otherwise it shows a progress dialog and starts the dashboard.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddDeviceLaterFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    public static final String TAG = "AddDeviceLaterFragment";
    private final Logger log = LoggerFactory.getLogger(AddDeviceLaterFragment.class);

    private HMButton btnNext;
    /**
     * Set only by the getInstance factories; true selects the account-created mode, false the
     * add-device instruction mode.
     */
    private boolean isFromSetting;
    private HMImageView img_user_profile_picture;
    private HMTextView txt_username;
    private HMBaseViewBindingActivity actUser;
    /**
     * Private preferences file named Synchronization; openCockpit reads the per-user sync interval
     * from it.
     */
    private SharedPreferences synchronizationPreferences;
    /**
     * Kept in a field so the dialog's own OK listener can dismiss the same instance that was
     * shown.
     */
    private AlertDialog alertDialog;

    /**
     * Equivalent to getInstance(false), the instruction mode.
     */
    public static AddDeviceLaterFragment getInstance() {
        AddDeviceLaterFragment customDialogClass = new AddDeviceLaterFragment();
        customDialogClass.isFromSetting = false;
        return customDialogClass;
    }

    public static AddDeviceLaterFragment getInstance(boolean isFromSetting) {
        AddDeviceLaterFragment customDialogClass = new AddDeviceLaterFragment();
        customDialogClass.isFromSetting = isFromSetting;
        return customDialogClass;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_add_device_later, container, false);
    }

    @Override
    public void initVariables() {
        // The host must be an HMBaseViewBindingActivity, or this cast throws ClassCastException.
        actUser = (HMBaseViewBindingActivity) getActivity();
        synchronizationPreferences = getActivity()
                .getSharedPreferences("Synchronization", android.content.Context.MODE_PRIVATE);
    }

    @Override
    public void initViews(View view) {
        btnNext = view.findViewById(R.id.btnNext);
        img_user_profile_picture = view.findViewById(R.id.img_user_profile_picture);
        txt_username = view.findViewById(R.id.txt_username);

    }

    @Override
    public void postInitViews() {
        // Only the instruction mode calls showToolbar; the setting mode leaves the toolbar as the
        // host set it.
        if (isFromSetting) {
            img_user_profile_picture.setImageResource(R.drawable.img_success);
            txt_username.setText(getResources().getString(R.string.accountDetails_lbl_AccountCreated));
        } else {
            actUser.showToolbar();
            img_user_profile_picture.setImageResource(R.drawable.icon_add_device_later_stethoscope);
            txt_username.setText(getResources().getString(R.string.AddDeviceLater_lbl_Instruction));
        }

        // The title is the Account label in the setting mode and the Info label otherwise; the
        // remaining flags and strings are positional and must stay in the order
        // ToolbarBottomMenuControl declares.
        actUser.ToolbarBottomMenuControl(actUser, "AddDeviceLaterFragment",
                isFromSetting ? getResources().getString(R.string.Common_lbl_Account)
                        : getResources().getString(R.string.Common_lbl_Info),
                false,
                false,
                false,
                true,
                false,
                false,
                false, "", false, false, "");
    }

    @Override
    public void addListeners() {
        btnNext.setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNext:
                if (isFromSetting) {
                    openCockpit();
                } else {
                    // A failure while building or showing the progress dialog is only logged, so
                    // the dashboard still starts below.
                    try {
                        // Created on the first tap and reused on later ones.
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(getActivity());
                        }
                        progressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
                        progressDialog.setCancelable(false);
                        show(TAG, progressDialog);
                    } catch (Exception e) {
                        App.error(TAG + " " + e);
                    }
                    // Runs right after the dialog is shown, without waiting for any result.
                    actUser.startActivityWithAnimation(DashboardActivity.getInstance(UserActivity.getInstance()));
                }
                break;
        }
    }

    /**
     * Nothing happens until the user presses OK. The OK handler casts the host to
     * DashboardActivity twice, so this path needs that activity as host.
     */
    public void openCockpit() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(actUser);
        alertDialogBuilder.setTitle(getResources().getString(R.string.Common_lbl_AlertHeader));
        alertDialogBuilder.setMessage(getResources().getString(R.string.SettingScreen_lbl_CreateOtherAccInstruction));
        alertDialogBuilder.setNeutralButton(getResources().getString(R.string.Common_btn_Ok),
                new DialogInterface.OnClickListener() {
                    @Override

                    public void onClick(DialogInterface dialog, int which) {
                        log.debug(TAG + "openCockpit - " + "After Later Button Clicked PopUp Create from Add Acc PopUp");
                        dismiss(TAG, alertDialog);
                        ((DashboardActivity) getActivity()).runSyncBackground(synchronizationPreferences.getInt("SyncIntervalTime_" + Constants.USER_ID, 30));
                        actUser.openCockpit((DashboardActivity) actUser, null);
                    }
                });
        alertDialog = alertDialogBuilder.create();
        show(TAG, alertDialog);
    }

}
