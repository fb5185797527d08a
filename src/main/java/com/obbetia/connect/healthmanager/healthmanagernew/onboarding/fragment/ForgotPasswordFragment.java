/*
 * Lets the user request a password reset mail for an email address. postInitViews prefills the
 * field from the bundle given to getInstance, and every edit recolours the Next button. Next hides
 * the keyboard, runs validation and the network check, then starts ForgotPasswordTask on the
 * thread pool. The task shows a progress dialog, posts the address to the web service and, back on
 * the UI thread, turns the reply into a message in tv_message_to_display. The task reference is
 * kept so onDestroyView can pass it to destroyAsync.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.webservices.CallRestAPIService;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForgotPasswordFragment extends HMBaseViewBindingFragment implements View.OnClickListener, TextWatcher {

    private static final String TAG = "ForgotPasswordFragment";
    /**
     * The server reply is compared with these two strings exactly. Any other non-empty reply takes
     * the default branch in onPostExecute; the empty string left after an exception is treated as
     * a mail sending failure.
     */
    private static final String USER_DOES_NOT_EXIST = "UserDoesNotExist";
    private static final String ERROR_IN_MAIL_SENDING = "ErrorInMailSending";
    private final Logger log = LoggerFactory.getLogger(LoginFragment.class);
    /**
     * Host activity, cast in initVariables; used for dialogs, toolbar control and the connectivity
     * service.
     */
    private HMBaseViewBindingActivity activity;
    private HMButton btnNext;
    private HMEditText et_emailId;
    private HMTextView tv_message_to_display;
    /**
     * Set directly by getInstance and may be null, in which case the email field starts empty.
     */
    private Bundle bundle;
    /**
     * Holds the address being checked; validation overwrites it with the raw field text before
     * validateEmail reads it.
     */
    private String userEmail = "";

    /**
     * Created on the first request and reused by later ones.
     */
    private ProgressDialog progressDialog = null;
    private ForgotPasswordTask forgotPasswordTask;
    private AlertDialog alertDialog;

    public static ForgotPasswordFragment getInstance(Bundle bundle) {
        ForgotPasswordFragment customDialogClass = new ForgotPasswordFragment();
        customDialogClass.bundle = bundle;
        return customDialogClass;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_forgot_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void initVariables() {
        activity = (HMBaseViewBindingActivity) getActivity();
    }

    @Override
    public void initViews(View view) {
        tv_message_to_display = view.findViewById(R.id.txt_message_to_display);
        et_emailId = view.findViewById(R.id.et_email_to_send_frgpwd);

        btnNext = view.findViewById(R.id.btnNext);
    }

    @Override
    public void postInitViews() {

        if (bundle != null) {

            // getString returns null when the key is absent, which is why the null check below
            // guards handleButton.
            userEmail = bundle.getString("EmailForgotPassword");

            if (userEmail != null) {
                handleButton(userEmail);
            }

        }

        // A null or empty value clears the field instead of showing the text null.
        et_emailId.setText(!TextUtils.isEmpty(userEmail) ? userEmail : "");
        tv_message_to_display.setText(R.string.ForgetPasswordScreen_lbl_SpecifyEmailInstruction);

        activity.showBackButtonAndText();
        activity.showToolbar();
        // The title is set only when the host is UserActivity; other hosts keep their own title.
        if (activity instanceof UserActivity) {
            activity.setToolbarTitle(activity.getResources().getString(R.string.LoginScreen_btn_ForgetPassword));
        }
    }

    @Override
    public void addListeners() {
        btnNext.setOnClickListener(this);
        // The back arrow belongs to the activity toolbar; registering here routes its clicks to
        // the ivToolbarBack case below.
        activity.ivToolbarBack.setOnClickListener(this);
        et_emailId.addTextChangedListener(this);

    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNext:
                hideSoftKeyboard(et_emailId);
                if (validation()) {
                    // Validation runs before the connectivity check, so an invalid address gets
                    // its error even when offline.
                    if (haveInternet()) {
                        try {
                            forgotPasswordTask = new ForgotPasswordTask();
                            // executeOnExecutor with the thread pool runs this task alongside
                            // other AsyncTasks instead of queuing it behind them on the default
                            // serial executor.
                            forgotPasswordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, et_emailId.getText().toString().trim());
                        } catch (Exception e) {
                            App.error(TAG, "Error in ForgotPasswordTask : " +e);
                            log.error(TAG, "Error in ForgotPasswordTask : " +e);
                        }
                    } else {
                        showError(getString(R.string.Warning_lbl_NoInternetAvailable));
                    }
                }
                break;
            case R.id.ivToolbarBack:
                activity.onBackPressed();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Runs before super, so the task is handed to destroyAsync while the fragment still has
        // its view.
        destroyAsync(forgotPasswordTask);
        super.onDestroyView();
    }

    /**
     * User can submit the form only if all fields are filled in properly.
     */
    private boolean validation() {
        // The untrimmed text is checked. A lone space has length 1, so it passes the empty check
        // and is left to the pattern, while the request itself sends the trimmed text.
        userEmail = et_emailId.getText().toString();
        boolean validationFailed = false;
        String validationMessage = "";

        if (userEmail.length() == 0) {
            validationFailed = true;
            // Empty input stops here; the pattern is not tried, so only the required-field message
            // is shown.
            validationMessage = getString(R.string.Common_lbl_ValidationRequiredField) + "\n" + getString(R.string.Onboarding_Lbl_Email);
        }

        if (!validationFailed && !validateEmail()) {
            if (validationMessage.length() != 0) {
                validationMessage = validationMessage + "\n" + getString(R.string.Warning_lbl_EmailValidationMessage);
            } else {
                validationMessage = getString(R.string.Warning_lbl_EmailValidationMessage);
            }
            validationFailed = true;
        }

        if (validationFailed) {
            showError(validationMessage);
            return false;
        }
        return true;
    }

    /**
     * This method will validate the email id entered by the user
     */
    private boolean validateEmail() {
        // matches() requires the whole address to fit Constants.EMAIL_PATTERN, not just a part of
        // it.
        Pattern emailPattern = Pattern.compile(Constants.EMAIL_PATTERN);
        Matcher emailMatcher = emailPattern.matcher(userEmail);
        return emailMatcher.matches();
    }

    /**
     * This method is used to show an alert dialog with the given message.
     *
     * @param msg It take the message string.
     */
    private void showError(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(getResources().getString(R.string.Common_lbl_AlertHeader));
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setNeutralButton(getResources().getString(R.string.Common_btn_Ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // dismiss uses the field, which the next showError call replaces, so OK
                        // closes the most recently built dialog.
                        dismiss(TAG, alertDialog);
                    }
                });
        alertDialog = alertDialogBuilder.create();
        show(TAG, alertDialog);
    }

    /**
     * * This method is used to check whether the user has internet connection or not
     * * return : it returns true if Network connection is Available otherwise false;
     */
    private boolean haveInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active; that case and a network
        // that exists but is not connected both give false.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        handleButton((et_emailId.getText().toString()));
    }

    void handleButton(String s) {
        // Only the background changes and the button stays clickable, so an empty field still
        // reaches validation on tap. Typing one letter gives length 1 and the active drawable;
        // deleting it gives the grey one.
        if (s.length() > 0) {
            btnNext.setBackground(getResources().getDrawable(R.drawable.button_border_curve));
        } else {
            btnNext.setBackground(getResources().getDrawable(R.drawable.button_border_curve_grey));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * This Async task requests a forgot-password mail for the entered email address
     * and returns the HTTP response string.
     */
    private class ForgotPasswordTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setMessage(getResources().getString(R.string.Common_lbl_DialogPleaseWait));
            progressDialog.setCancelable(false);
            show(TAG, progressDialog);
        }

        @Override
        protected String doInBackground(String... params) {
             // Starts empty, so a thrown exception yields the empty reply, which onPostExecute
             // maps to the mail failure message.
             String response = "";
            try {
                CallRestAPIService service = new CallRestAPIService();
                String webServiceUrl = "https://sync.example/BHMCWebAPI/User/GetSendUserForgotPasswordMailFromIPhone/";

                Map<Object, Object> parameters = new HashMap<>();
                // The service receives one parameter, emailAddress, with surrounding spaces
                // removed.
                parameters.put("emailAddress", et_emailId.getText().toString().trim());

                response = service.callWebService(webServiceUrl, parameters, null, 10000, false);
            } catch (Exception e) {
                App.error(TAG, "ForgotPasswordTask", e);
            }
            App.debug(TAG, "ForgotPassword Response : " + response);
            return response;
        }

        @Override
        protected void onPostExecute(String resultLogin) {
            // The dialog shown in onPreExecute is closed only if it is still showing.
            if (progressDialog.isShowing()) {
                dismiss(TAG, progressDialog);
            }
            String details = "";
            switch (resultLogin) {
                // An unknown address reuses the email validation message, so it reads the same as
                // a malformed address.
                case USER_DOES_NOT_EXIST:
                    details = getString(R.string.Warning_lbl_EmailValidationMessage);
                    break;
                case ERROR_IN_MAIL_SENDING:
                case "":
                    details = getString(R.string.ForgotPassword_lbl_MailSendingFailed);
                    break;
                default:
                    // Any non-empty reply other than the two known failures counts as sent. Next is hidden
                    // so the request cannot be submitted again from this screen.
                    details = getString(R.string.ForgetPasswordScreen_lbl_NewPasswordSendInstruction);
                    btnNext.setVisibility(View.GONE);
                    break;
            }
            // Every case above assigns a string resource to details before it is shown here.
            if (!TextUtils.isEmpty(details)) {
                tv_message_to_display.setText(details);
            }
        }
    }

}
