/*
 * Lets the user enter an email and password, checks them, and sends them in a background sync
 * task, then reports the result in a dialog. The base fragment's hooks load the layout, find the
 * views and set the listeners. A tap on the sync button runs processDataSync, which checks the
 * network and the input, then starts a new HmProSyncTask. That task shows a shared progress
 * dialog, builds an RSA-encrypted credential map, calls Synchronization off the main thread, then
 * shows either a status dialog or an error alert. userEmail and userPassword are filled by
 * validation and read by the task, so validation must run before each task starts.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.RSACrypto;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.Synchronization;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingHmProFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    /**
     * Used as the log prefix, passed to every show and dismiss call, and compared by goBack
     * against the activity's current fragment.
     */
    public static final String TAG = SettingHmProFragment.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(SettingHmProFragment.class);
    /**
     * Holds only the latest error alert; its OK button dismisses whatever this field refers to
     * when it is clicked.
     */
    private AlertDialog alertDialog;
    private RSACrypto rsaCrypto;
    private DashboardActivity activity;
    /**
     * Created on the first sync run in onPreExecute and reused by later runs; hideProgress and
     * onStop only dismiss it.
     */
    private ProgressDialog progressDialog = null;
    private Synchronization synchronization;
    /**
     * The current sync task, or null once showDialog has run for a finished task.
     */
    private HmProSyncTask hmProSyncTask;
    private HMButton btnStartSync;
    private HMEditText etHmProEmail, etHmProPassword;
    private HMTextView hmpro_app_info2;
    private ImageView ivHmProLogo, iv_note_hmpro;
    /**
     * Written by validation on the UI thread, then read by doInBackground on a pool thread.
     */
    private String userEmail, userPassword;

    public static SettingHmProFragment getInstance() {
        return new SettingHmProFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_hmpro_fragment, container, false);
    }

    @Override
    public void initVariables() {
        // The cast requires the host to be a DashboardActivity; any other host throws
        // ClassCastException here.
        activity = (DashboardActivity) getActivity();
        synchronization = new Synchronization(activity);
    }

    @Override
    public void initViews(View view) {
        etHmProEmail = view.findViewById(R.id.etHmProEmail);
        etHmProPassword = view.findViewById(R.id.etHmProPassword);
        hmpro_app_info2 = view.findViewById(R.id.hmpro_app_info2);
        ivHmProLogo = view.findViewById(R.id.ivHmProLogo);
        iv_note_hmpro = view.findViewById(R.id.iv_note_hmpro);
        btnStartSync = view.findViewById(R.id.btnStartSync);
    }

    @Override
    public void postInitViews() {
        etHmProPassword.setTransformationMethod(new AsteriskPasswordTransformationMethod());
    }

    @Override
    public void addListeners() {
        // The toolbar back button belongs to the activity, so this call replaces the click
        // listener any earlier fragment set on it.
        activity.ivToolbarBack.setOnClickListener(this);
        btnStartSync.setOnClickListener(this);
        ivHmProLogo.setOnClickListener(this);
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onClick(View view) {

        // Sends each click to one action by view id; any other id is ignored.
        int id = view.getId();
        if (id == R.id.ivToolbarBack) {
            goBack();
        } else if (id == R.id.btnStartSync) {
            processDataSync();
        } else if (id == R.id.ivHmProLogo) {
            redirectToHmProPlayStore();
        }
    }

    @Override
    public void onStop() {
        // Hands any running sync task to destroyAsync and dismisses a visible progress dialog
        // before the fragment stops.
        destroyAsync(hmProSyncTask);
        hideProgress();
        super.onStop();
    }

    private void hideProgress() {
        // The guard makes this a no-op when no dialog exists or none is showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            dismiss(TAG, progressDialog);
        }
    }

    private void redirectToHmProPlayStore() {
        // The store is opened only when mobile data or Wi-Fi is present; otherwise the no-internet
        // alert is shown.
        if (Utilities.haveMobileDataConnection(activity) || Utilities.haveWifi(activity)) {
            try {
                // The market: scheme is handled by an installed store app; if no activity can
                // handle it, the catch below opens the https store page instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=com.obbetia.healthmanager")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://play.google.com/store/apps/details?id=com.obbetia.healthmanager")));
                log.error(TAG + " : ActivityNotFoundException : " + anfe.getMessage());
            }
        } else {
            showError(getResources().getString(R.string.Warning_lbl_NoInternetAvailable));
        }
    }

    private void processDataSync() {
        if (Utilities.haveMobileDataConnection(activity) || Utilities.haveWifi(activity)) {
            try {
                // validation also stores the trimmed email and the password in fields, and the new
                // task reads them from there.
                if (validation()) {
                    // Any earlier task is passed to destroyAsync before the field is replaced, so
                    // a second tap starts a fresh task.
                    destroyAsync(hmProSyncTask);
                    hmProSyncTask = new HmProSyncTask();
                    // THREAD_POOL_EXECUTOR runs doInBackground on the shared pool instead of
                    // AsyncTask's default serial executor, so it does not wait behind other queued
                    // tasks.
                    hmProSyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } catch (Exception e) {
                // An exception here is only logged; the user sees no alert.
                log.error(TAG + " : processDataSync() - ", e);
                App.error(TAG + " : processDataSync() - ", e);
            }
        } else {
            showError(getResources().getString(R.string.Warning_lbl_NoInternetAvailable));
        }
    }

    /**
     * Builds a one-button alert with the common header; each call replaces the alertDialog field
     * with the new alert.
     */
    private void showError(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getResources().getString(R.string.Common_lbl_AlertHeader));
        builder.setMessage(message);
        builder.setNeutralButton(
                getResources().getString(R.string.Common_btn_Ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss(TAG, alertDialog);
                    }
                }
        );
        alertDialog = builder.create();
        show(TAG, alertDialog);
    }

    private boolean validation() {
        userEmail = etHmProEmail.getText().toString().trim();
        // The email is trimmed and the password is not, so spaces in a password are kept as typed.
        userPassword = etHmProPassword.getText().toString();
        boolean emailEmpty = userEmail.length() == 0;
        boolean passwordEmpty = userPassword.length() == 0;
        if ((emailEmpty || !validateEmail(userEmail)) || (emailEmpty || passwordEmpty)) {
            showError(getResources().getString(R.string.lbl_hmPro_login_validation));
            return false;
        } else {
            return true;
        }
    }

    private boolean validateEmail(String email) {
        // The pattern is compiled again on every call; matches() needs the whole string to fit the
        // pattern.
        final Pattern pattern = Pattern.compile(Constants.EMAIL_PATTERN);
        return pattern.matcher(email).matches();
    }

    private void showDialog(boolean isSuccess) {
        try {
            // showDialog is only reached from onPostExecute, so the task has finished and the
            // reference can be dropped.
            hmProSyncTask = null;
            final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.hmpro_status_dialog);
            // Not cancelable, so Back and outside taps leave it open; only the dialog's own
            // buttons close it.
            dialog.setCancelable(false);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            final HMButton btnHmProSyncCompleteOk = dialog.findViewById(R.id.btnHmProSyncCompleteOk);
            final LinearLayout llHmProSyncCompleteImage = dialog.findViewById(R.id.llHmProSyncCompleteImageSyncComplete);
            final HMTextView tvHmProSyncComplete = dialog.findViewById(R.id.tvHmProSyncComplete);
            final HMTextView tvHmProSyncCompleteNote1 = dialog.findViewById(R.id.tvHmProSyncCompleteNote1);
            final HMTextView tvHmProSyncCompleteNote2 = dialog.findViewById(R.id.tvHmProSyncCompleteNote2);
            final HMTextView tvHmProSyncCompleteNote3 = dialog.findViewById(R.id.tvHmProSyncCompleteNote3);
            final HMTextView tvHmProStatusTitle = dialog.findViewById(R.id.tvHmProStatusTitle);
            final HMTextView tvHmProNotSupported1 = dialog.findViewById(R.id.hmproTvSuccessNotSupportedDevices);
            final HMTextView tvHmProNotSupported2 = dialog.findViewById(R.id.hmproTvSuccessNotSupportedDevices1);
            final ImageView ivHmProNote = dialog.findViewById(R.id.hmpro_iv_note);
            final HMTextView tvHmProSuccessClose = dialog.findViewById(R.id.hmproBtnSuccessPopupClose);
            final HMButton btnHmProSuccessOpenApp = dialog.findViewById(R.id.hmproBtnSuccessOpenApp);
            final ImageView ivHmProSyncCompleteImage = dialog.findViewById(R.id.ivHmProSyncCompleteImageSync);

            // The failure layout reuses the login validation message and the cancel icon. It hides
            // the open-app and close controls and all notes, so only the OK button is left to
            // close it.
            if (!isSuccess) {
                tvHmProStatusTitle.setText(getResources().getString(R.string.lbl_hmPro_sync_complete_title));
                btnHmProSuccessOpenApp.setVisibility(View.GONE);
                tvHmProNotSupported1.setVisibility(View.GONE);
                tvHmProNotSupported2.setVisibility(View.GONE);
                ivHmProNote.setVisibility(View.GONE);
                tvHmProSyncComplete.setText(getResources().getString(R.string.lbl_hmPro_login_validation));
                tvHmProSyncCompleteNote1.setVisibility(View.GONE);
                tvHmProSyncCompleteNote2.setVisibility(View.GONE);
                tvHmProSyncCompleteNote3.setVisibility(View.GONE);
                tvHmProSuccessClose.setVisibility(View.GONE);
                ivHmProSyncCompleteImage.setImageResource(R.drawable.ico_cancel);
            } else {
                tvHmProStatusTitle.setText(getResources().getString(R.string.hmpropopup_successlbl_title));
                tvHmProSyncCompleteNote1.setVisibility(View.GONE);
                tvHmProSyncCompleteNote2.setVisibility(View.GONE);
                btnHmProSyncCompleteOk.setVisibility(View.GONE);
                tvHmProSyncComplete.setText(getResources().getString(R.string.hmpropopup_successlbl_info1));
                tvHmProSyncCompleteNote3.setVisibility(View.VISIBLE);
                tvHmProSuccessClose.setVisibility(View.VISIBLE);
                btnHmProSuccessOpenApp.setVisibility(View.VISIBLE);
                tvHmProNotSupported1.setVisibility(View.VISIBLE);
                tvHmProNotSupported2.setVisibility(View.VISIBLE);
                ivHmProNote.setVisibility(View.VISIBLE);
            }

            // Dismisses the dialog first, then goes through the same connectivity check as a tap
            // on the logo.
            btnHmProSuccessOpenApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss(TAG, dialog);
                    redirectToHmProPlayStore();
                }
            });

            tvHmProSuccessClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss(TAG, dialog);
                }
            });

            // This button is only visible in the failure layout.
            btnHmProSyncCompleteOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss(TAG, dialog);
                }
            });

            show(TAG, dialog);
        } catch (Exception e) {
            log.error(TAG + " : showDialog - isSuccess " + isSuccess + " : ", e);
            App.error(TAG + " : showDialog - isSuccess " + isSuccess + " : ", e);
        }
    }

    /**
     * Puts the JSON {"username","password"} through RSA encryption into "Data" and sets
     * "SourcePlatform" to "Android". If encryption throws, the error is logged and "Data" keeps
     * the initial value of encodedCredentials. Both puts then leave the map with 2 entries, so the
     * map is empty only when an earlier step, such as JSONObject.put, throws.
     */
    private Map<Object, Object> getRequestDataForLogin(String username, String password) {
        Map<Object, Object> request_parameters = new HashMap<>();
        try {
            String encodedCredentials = "";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", username);
            jsonObject.put("password", password);
            try {
                // A new RSACrypto is created on every call and stored in the field.
                rsaCrypto = new RSACrypto();
                encodedCredentials = rsaCrypto.encrypt(jsonObject.toString());
            } catch (Exception e) {
                log.error(TAG + " : getRequestDataForLogin rsaCrypto : ", Log.getStackTraceString(e));
                App.error(TAG + " : getRequestDataForLogin rsaCrypto : ", Log.getStackTraceString(e));
            }
            request_parameters.put("Data", encodedCredentials);
            request_parameters.put("SourcePlatform", "Android");
        } catch (Exception ex) {
            log.error(TAG + " : getRequestDataForLogin : ", ex);
            App.error(TAG + " : getRequestDataForLogin : ", ex);
        }
        return request_parameters;
    }

    private void goBack() {
        // Back acts only when the activity reports this fragment's TAG as the current one.
        if (activity.isCurrentFragment(TAG)) {
            activity.onBackPressed();
        }
    }

    /**
     * Runs one login sync. onPreExecute and onPostExecute run on the UI thread, and doInBackground
     * runs on a pool thread.
     */
    private class HmProSyncTask extends AsyncTask<Void, Void, Enumeration.HmProSynResponse> {
        @Override
        protected void onPreExecute() {
            log.debug("HmPro SyncTask Initiated");
            App.debug("HmPro SyncTask Initiated");
            try {
                // Reuses the dialog from an earlier run when there is one.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                }
                progressDialog.setMessage(
                        getResources().getString(R.string.Common_lbl_DialogPleaseWait));
                progressDialog.setCancelable(false);
                // The isShowing check avoids a second show when a previous run's dialog is still
                // up.
                if (!progressDialog.isShowing()) {
                    show(TAG, progressDialog);
                }
            } catch (Exception e) {
                log.error(TAG + " : onPreExecute() - ", e);
                App.error(TAG + " : onPreExecute() - ", e);
            }
        }

        @Override
        protected Enumeration.HmProSynResponse doInBackground(Void... params) {
            try {
                Map<Object, Object> map = getRequestDataForLogin(userEmail, userPassword);
                // The map is empty only when building it failed early; that case maps to
                // UNKNOWN_ERROR without a network call.
                if (map.size() > 0)
                    return synchronization.startSynchronizationHMpro(map);
                else
                    return Enumeration.HmProSynResponse.UNKNOWN_ERROR;
            } catch (Exception e) {
                log.error(TAG + " HmProSyncTask doInBackground - error:" + Log.getStackTraceString(e));
                App.error(TAG + " HmProSyncTask doInBackground - error:" + e.getMessage() + ", " + e.getCause());
                return Enumeration.HmProSynResponse.UNKNOWN_ERROR;
            }
        }

        @Override
        protected void onPostExecute(Enumeration.HmProSynResponse result) {
            hideProgress();
            // Success, InValid_Password and Failure all open the status dialog, and only Success
            // gets the success layout. Every other value, including UNKNOWN_ERROR or null, shows
            // the generic server-failure alert.
            if (result == Enumeration.HmProSynResponse.Success
                    || result == Enumeration.HmProSynResponse.InValid_Password
                    || result == Enumeration.HmProSynResponse.Failure) {
                showDialog(result == Enumeration.HmProSynResponse.Success);
            } else {
                showError(getResources().getString(R.string.Common_lbl_ServerRequestMsgFailed));
            }
        }
    }
}
