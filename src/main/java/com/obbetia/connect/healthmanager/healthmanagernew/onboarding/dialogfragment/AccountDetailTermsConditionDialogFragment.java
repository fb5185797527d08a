/*
 * Shows a terms-and-sign-up confirmation dialog with four buttons. Terms and privacy buttons open
 * URLs taken from string resources through an ACTION_VIEW intent, so another app displays them
 * while the dialog stays open. Cancel only closes the dialog. Sign up closes it and then notifies
 * the callback given to getInstance. Button lookup happens in initViews and listener wiring in
 * addListeners, so the buttons must be found before they are wired.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.onboarding.dialogfragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.healthmanagernew.global.dialogfragment.HMDialogFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;

public class AccountDetailTermsConditionDialogFragment extends HMDialogFragment implements View.OnClickListener {

    /**
     * Receives the sign-up event; may be null, in which case sign-up behaves like cancel.
     */
    private PersonalInfoDialogInterface personalInfoDialogInterface;

    public HMButton btnTermsConditions, btnDataPrivacyPolicies, btnCancel, btnSignUp;

    /**
     * Implemented by the screen that opens this dialog so it can continue registration once the
     * user accepts.
     */
    public interface PersonalInfoDialogInterface {
        void onSignUpClicked();
    }

    /**
     * setStyle with STYLE_NO_TITLE removes the dialog's title area; the callback is set directly
     * on the new instance rather than through arguments.
     */
    public static AccountDetailTermsConditionDialogFragment getInstance(PersonalInfoDialogInterface personalInfoDialogInterface) {
        AccountDetailTermsConditionDialogFragment frg = new AccountDetailTermsConditionDialogFragment();
        frg.setStyle(STYLE_NO_TITLE, 0);
        frg.personalInfoDialogInterface = personalInfoDialogInterface;
        return frg;
    }

    @Override
    public void initVariables() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, since the dialog framework adds the root
        // view itself.
        View rootView = inflater.inflate(R.layout.frg_account_detail_terms_condition_dialog, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initViews(View view) {
        btnTermsConditions = (HMButton) view.findViewById(R.id.btnTermsConditions);
        btnDataPrivacyPolicies = (HMButton) view.findViewById(R.id.btnDataPrivacyPolicies);
        btnCancel = (HMButton) view.findViewById(R.id.btnCancel);
        btnSignUp = (HMButton) view.findViewById(R.id.btnSignUp);
    }

    @Override
    public void postInitViews() {

    }

    @Override
    public void addListeners() {
        btnTermsConditions.setOnClickListener(this);
        btnDataPrivacyPolicies.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnSignUp.setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id, so each button registered in addListeners needs a
        // matching case here.
        switch (v.getId()) {
            case R.id.btnTermsConditions:
                // The URL comes from a string resource, so it can differ per locale without code
                // changes.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.AccountDetail_lbl_TermsOfUseURL))));
                break;

            case R.id.btnDataPrivacyPolicies:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.AccountDetail_lbl_PrivacyPoliciesURL))));
                break;

            case R.id.btnCancel:
                closeDialog();
                break;

            case R.id.btnSignUp:
                // The dialog closes before the callback runs, so whatever the callback shows next
                // appears without this dialog on top.
                closeDialog();
                if (personalInfoDialogInterface != null)
                    personalInfoDialogInterface.onSignUpClicked();
                break;
            default:
                break;
        }
    }
}
