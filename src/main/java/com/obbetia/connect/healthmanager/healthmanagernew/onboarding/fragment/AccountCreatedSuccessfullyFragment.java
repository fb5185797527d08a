/*
 * Shows a confirmation after an account is created, with text and button label chosen by whether
 * it was reached from the HM Pro flow. Its button removes fragments from the dashboard's stack and
 * pushes either the HM Pro settings screen or the cockpit. getInstance sets the flag directly and
 * also stores it in arguments, and initVariables reads it back from the arguments, so it is
 * restored when the fragment is recreated. The host references are likewise refilled from
 * getActivity in initVariables. The toolbar back button is wired to the host activity's
 * onBackPressed.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.settings.SettingHmProFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountCreatedSuccessfullyFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    private final Logger log = LoggerFactory.getLogger(AccountCreatedSuccessfullyFragment.class);
    public static final String TAG = AccountCreatedSuccessfullyFragment.class.getSimpleName();

    /**
     * Host activity as the base type; used for the toolbar back button, dialogs and removeFrg
     * calls.
     */
    private HMBaseViewBindingActivity activity;
    /**
     * Dashboard that owns the fragment stack changed in proceedFurther; must be non-null when the
     * button is pressed.
     */
    private DashboardActivity mainActivity;

    private HMTextView tvCommonGuestToCloudInfo;
    private HMButton btnCommonGuestToCloudSuccess;

    /**
     * Selects between the HM Pro texts and navigation and the regular post-registration ones.
     */
    private boolean isFromHmProFlow = false;

    private static final String ARG_IS_FROM_HM_PRO_FLOW = "isFromHmProFlow";

    public static AccountCreatedSuccessfullyFragment getInstance(HMBaseViewBindingActivity iActivity, DashboardActivity mainActivity, String fragTabName, boolean isFromHmProFlow) {
        AccountCreatedSuccessfullyFragment frg = new AccountCreatedSuccessfullyFragment();
        // frgTabName is an inherited field, set here so the base fragment knows which tab it
        // belongs to.
        frg.frgTabName = fragTabName;
        frg.activity = iActivity;
        frg.mainActivity = mainActivity;
        frg.isFromHmProFlow = isFromHmProFlow;
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_FROM_HM_PRO_FLOW, isFromHmProFlow);
        frg.setArguments(args);
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_account_created_successfully, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initVariables() {
        // Always replaces the activity given to getInstance with the current host.
        activity = (HMBaseViewBindingActivity) getActivity();
        // Keeps a supplied dashboard, and only falls back to the host when none was supplied and
        // the host is a DashboardActivity.
        if (mainActivity == null && getActivity() instanceof DashboardActivity) {
            mainActivity = (DashboardActivity) getActivity();
        }
        Bundle args = getArguments();
        if (args != null) {
            // Uses the current field value as the default, so an arguments bundle without the key
            // keeps the value set by the factory.
            isFromHmProFlow = args.getBoolean(ARG_IS_FROM_HM_PRO_FLOW, isFromHmProFlow);
        }
    }

    @Override
    public void initViews(View view) {
        tvCommonGuestToCloudInfo = (HMTextView) view.findViewById(R.id.tvCommonGuestToCloudInfo);
        btnCommonGuestToCloudSuccess = (HMButton) view.findViewById(R.id.btnCommonGuestToCloudSuccess);
    }

    @Override
    public void postInitViews() {

        // The HM Pro path shows the move-data label and the regular path shows Next; both use the
        // same two views.
        if (isFromHmProFlow) {
            tvCommonGuestToCloudInfo.setText(R.string.hmpro_accountcreated_title);
            btnCommonGuestToCloudSuccess.setText(R.string.hmpro_accountcreated_lblmovedata);
        } else {
            tvCommonGuestToCloudInfo.setText(R.string.ProfileRegisterdScreen_lbl_CreatedaccountIntruction);
            btnCommonGuestToCloudSuccess.setText(R.string.Btn_Next);
        }
    }

    @Override
    public void addListeners() {
        // The back arrow belongs to the host toolbar, so this fragment takes over its click
        // handler while it is shown.
        activity.ivToolbarBack.setOnClickListener(this);
        btnCommonGuestToCloudSuccess.setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before every click, whichever button was pressed.
        hideSoftKeyboard();
        switch (view.getId()) {
            case R.id.btnCommonGuestToCloudSuccess:
                proceedFurther();
                break;

            case R.id.ivToolbarBack:
                activity.onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns true only when an active network exists and reports connected; the connectivity
     * service is taken from the base activity's static instance, not from this fragment's host.
     */
    public boolean haveInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) HMBaseViewBindingActivity
                .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Non-cancelable, so the single OK button is the only way to close it, and that button goes
     * through the base dismiss helper with this TAG.
     */
    private void showConfirmMailDialog() {
        AlertDialog.Builder bld = new AlertDialog.Builder(activity);
        bld.setTitle(getResources().getString(R.string.app_name));
        bld.setMessage(R.string.data_privacy_24hours_dialog);
        bld.setCancelable(false);

        bld.setNeutralButton(getResources().getString(R.string.Common_btn_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dismiss(TAG, dialogInterface);
            }
        });

        AlertDialog alertDialog = bld.create();
        show(TAG, alertDialog);
    }

    private void proceedFurther() {
        if (isFromHmProFlow) {
            // The HM Pro path passes 1 to removeFrg and then pushes the settings screen; the
            // regular path passes 4 and then pushes the cockpit, each onto mainActivity's stack.
            mainActivity.removeFrg(activity, 1);
            mainActivity.pushFrg(mainActivity, SettingHmProFragment.getInstance(), null, true);
        } else {
            mainActivity.removeFrg(activity, 4);
            mainActivity.pushFrg(mainActivity, CockpitFragment.getInstance(), null, true);
        }
    }

}
