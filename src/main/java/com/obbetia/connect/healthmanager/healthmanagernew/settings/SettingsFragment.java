/*
 * Shows the dashboard's settings menu. Each row either pushes a sub-screen onto the
 * DashboardActivity, opens a web link, or opens the rating dialog, and the Google Fit switch runs
 * a longer flow. Turning the switch on checks the internet connection, then activity-recognition
 * permission, then the Google Fit permission request. After that, InsertGoogleFitSwitchAsyncTask
 * writes the data-sharing record and asks the activity to prepare Google Fit data. Turning it off
 * asks whether to delete or keep the data; deleting removes the stored time range from Google Fit
 * before the same task saves the off state, revokes Google access and clears the prepared flag.
 * The callbacks share the fields shouldUpdate and switchStatusOn, the static flags on
 * DataSharingPlatformsHelper, and the base fragment's progressDialog.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.DataSharingPlatforms;
import com.obbetia.connect.healthmanager.core.json.GoogleFitQueue;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DataSharingPlatformsHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoogleFitDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.MoreDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalListFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.AccountDetailsFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.TutorialScreenFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment.UserProfileFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.unitSettings.SettingUnitFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMGoogleFitHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMSwitchButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
public class SettingsFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    /**
     * Used as the tag for every show and dismiss call on this fragment's dialogs, and as the
     * prefix of its log lines.
     */
    public static final String TAG = "SettingsFragment";

    private View frgSetting = null;
    private CommonDataHelper commonDataHelper = null;
    private DataSharingPlatformsHelper dataSharingPlatformsHelper = null;
    /**
     * Filled only inside onResume, and only when commonDataHelper is still null at that point;
     * nothing else in this class reads it.
     */
    private String rateApplink = "";
    /**
     * Whole-number part of the last rating-bar value. The submit handler in ratingdialog reads it
     * to choose between the help dialog and the Play Store.
     */
    private int selectedrating = 0;
    private BleApi mBleApi = null;

    private DashboardActivity activity;
    private HMBaseViewBindingActivity mainActivity;
    private MoreDataHelper mMoreDataHelper;
    /**
     * Number of ECG records from MoreDataHelper. A value above zero makes the report row open the
     * two-tab export screen with an ECG tab.
     */
    private int ecgCount;

    private HMTextView tvProfile, tvTarget, tvDevices, tvUnitSettings, tvCreateReport, tvMyGoal, tvFAQ, tvTutorial,
            tvContactUs, tvRateApp, tvWebsite, tvAboutUs, tvImprint, tvTermsConditions, tvDataProtection, tvDisclaimer,
            tvHmProSync;
    /**
     * Google Fit on/off switch. Several paths reset it after a refusal, cancel or failure, so its
     * checked state is not the stored preference until InsertGoogleFitSwitchAsyncTask has
     * finished.
     */
    private HMSwitchButton sbGoogleFit;
    private final Logger log = LoggerFactory.getLogger(SettingsFragment.class);
    private SettingFeedbackFragment settingFeedbackFragment;
    /**
     * Editor on the private "GoogleFitPrefs" file. When sync is turned off, it is used to write
     * GOOGLE_FIT_PREPARED as false.
     */
    private SharedPreferences.Editor editorGFit;
    private FragmentTransaction fragmentTransaction;
    private ReviewManager reviewManager;
    /**
     * Returns a new instance on every call and sets no arguments; all state is built in the init
     * callbacks.
     */
    public static SettingsFragment getInstance() {
        return new SettingsFragment();
    }

    /**
     * Holds the result of shouldUpdateRecordForCurrentUser for Constants.USER_ID. When true, the
     * insert task updates the first stored record; when false, it inserts a new one. The field is
     * refreshed at the end of every insert task run, so the next toggle sees the record written by
     * the previous one.
     */
    private boolean shouldUpdate = false;
    /**
     * Switch state captured when the Google Fit switch is tapped. saveUpdateData writes it into
     * the record, and InsertGoogleFitSwitchAsyncTask copies it into isCurrentUserAgreed when it
     * finishes, so it must be set before either task starts.
     */
    private boolean switchStatusOn = false;
    private InsertGoogleFitSwitchAsyncTask insertGoogleFitSwitchAsyncTask;
    /**
     * Queue read from GoogleFitDataHelper by DeleteGoogleFitDataAsyncTask. deleteRecursively
     * removes its head after each handled entry until the list is empty.
     */
    private ArrayList<GoogleFitQueue> googleFitQueueArrayList = null;
    private GoogleFitDataHelper googleFitDataHelper = null;
    private DeleteGoogleFitDataAsyncTask deleteGoogleFitDataAsyncTask;
    private DeleteAllGoogleFitDataAsyncTask deleteAllGoogleFitDataAsyncTask;
    private FitnessOptions fitnessOptions;
    public SharedPreferences sharedPreferencesGoogleFit = null;
    /**
     * Account used to authorize with the History API.
     */
    GoogleSignInAccount googleSignInAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_settings, container, false);
    }

    @Override
    public void initViews(View view) {
        tvProfile = view.findViewById(R.id.tvProfile);
        tvTarget = view.findViewById(R.id.tvTarget);
        tvDevices = view.findViewById(R.id.tvDevices);
        tvUnitSettings = view.findViewById(R.id.tvUnitSettings);
        tvCreateReport = view.findViewById(R.id.tvCreateReport);
        tvMyGoal = view.findViewById(R.id.tvMyGoal);
        tvFAQ = view.findViewById(R.id.tvFAQ);
        tvTutorial = view.findViewById(R.id.tvTutorial);
        tvContactUs = view.findViewById(R.id.tvContactUs);
        tvRateApp = view.findViewById(R.id.tvRateApp);
        tvWebsite = view.findViewById(R.id.tvWebsite);
        tvAboutUs = view.findViewById(R.id.tvAboutUs);
        tvImprint = view.findViewById(R.id.tvImprint);
        tvTermsConditions = view.findViewById(R.id.tvTermsConditions);
        tvDataProtection = view.findViewById(R.id.tvDataProtection);
        tvDisclaimer = view.findViewById(R.id.tvDisclaimer);
        sbGoogleFit = view.findViewById(R.id.sbGoogleFit);
        tvHmProSync = view.findViewById(R.id.tvHmProSync);

    }

    @Override
    public void initVariables() {
        // Both fields hold the same host activity. The first cast throws ClassCastException unless
        // the host is a DashboardActivity. ecgCount starts at zero, so the report row opens the
        // single export screen until loadData has run.
        activity = (DashboardActivity) getActivity();
        mainActivity = (HMBaseViewBindingActivity) getActivity();
        mMoreDataHelper = new MoreDataHelper();
        ecgCount = 0;
        commonDataHelper = new CommonDataHelper(getActivity());
        dataSharingPlatformsHelper = new DataSharingPlatformsHelper(getActivity());
        googleFitDataHelper = new GoogleFitDataHelper(getActivity());
        // The editor is created once here and reused. Each write is committed with apply, so the
        // change is stored asynchronously.
        sharedPreferencesGoogleFit = activity.getSharedPreferences("GoogleFitPrefs", Context.MODE_PRIVATE);
        editorGFit = sharedPreferencesGoogleFit.edit();
    }

    @Override
    public void postInitViews() {

        // Needs the activity and dataSharingPlatformsHelper from initVariables and sbGoogleFit
        // from initViews, so those must have run before this method.
        fitnessOptions = HMGoogleFitHelper.getFitnessOptions();

        /*To get already signed in Account*/
        googleSignInAccount = GoogleSignIn.getAccountForExtension(activity, fitnessOptions);

        try {
            // The switch follows the static isCurrentUserAgreed flag only when Google Fit data is
            // available; otherwise it is forced off. Any exception from the helper is logged and
            // leaves the switch as inflated, and shouldUpdate keeps its previous value.
            if (dataSharingPlatformsHelper.isGoogleFitDataAvailable()) {
                log.info(TAG, "postInitViews : GoogleFitDataAvailable ");
                shouldUpdate = dataSharingPlatformsHelper.shouldUpdateRecordForCurrentUser(Constants.USER_ID);
                log.info(TAG, "postInitViews : shouldUpdateRecordForCurrentUser : " + shouldUpdate);
                log.info(TAG, "postInitViews : IsAnotherUserForGoogleFit : " + DataSharingPlatformsHelper.isAnotherUserUsesGoogleFit);
                log.info(TAG, "postInitViews : isCurrentUserAgreed : " + DataSharingPlatformsHelper.isCurrentUserAgreed);
                sbGoogleFit.setChecked(DataSharingPlatformsHelper.isCurrentUserAgreed);
            } else {
                log.info(TAG, "postInitViews : No GoogleFitDataAvailable ");
                sbGoogleFit.setChecked(false);
            }
        } catch (Exception e) {
            log.error(TAG, "postInitViews - Error - " + e.getMessage() + " : " + e);
        }
    }

    @Override
    public void addListeners() {

        // Every row and the switch share this fragment's onClick. playStoreAppRater would later
        // replace the rate row's listener with its own lambda.
        tvProfile.setOnClickListener(this);
        tvTarget.setOnClickListener(this);
        tvDevices.setOnClickListener(this);
        tvUnitSettings.setOnClickListener(this);
        tvCreateReport.setOnClickListener(this);
        tvMyGoal.setOnClickListener(this);
        tvFAQ.setOnClickListener(this);
        tvTutorial.setOnClickListener(this);
        tvContactUs.setOnClickListener(this);
        tvRateApp.setOnClickListener(this);
        tvWebsite.setOnClickListener(this);
        tvAboutUs.setOnClickListener(this);
        tvImprint.setOnClickListener(this);
        tvTermsConditions.setOnClickListener(this);
        tvDataProtection.setOnClickListener(this);
        tvDisclaimer.setOnClickListener(this);
        sbGoogleFit.setOnClickListener(this);
        tvHmProSync.setOnClickListener(this);

    }

    @Override
    public void loadData() {
        // Only the ECG count is loaded here. It decides which export screen
        // handleExportReportScreen pushes.
        ecgCount = mMoreDataHelper.getEcgCount();
    }

    @Override
    public void onClick(View view) {

        // Dispatches on the clicked view's id. An id with no case falls through the switch and
        // nothing happens.
        switch (view.getId()) {

            case R.id.tvProfile:

                // Guests get the guest account screens with createAccount false. Registered users
                // get the profile and account tabs for Constants.USER_ID.
                if (Constants.IS_GUEST) {
                    moveGuestToCreateAcc(false);
                } else {
                    UserProfileFragment userProfileFragment = UserProfileFragment.getInstance(mainActivity, getResources().getString(R.string.Common_lbl_Information), Constants.USER_ID);
                    AccountDetailsFragment accountDetailsFragment = AccountDetailsFragment.getInstance(mainActivity, getResources().getString(R.string.Common_lbl_Account), Constants.USER_ID,true);
                    CommonBaseFragmentTwoTab commonBaseFragmentTwoTab = CommonBaseFragmentTwoTab.getInstance(activity,
                            userProfileFragment,
                            accountDetailsFragment,
                            getString(R.string.Common_lbl_Settings), getString(R.string.SettingScreen_lbl_Profile));
                    activity.pushFrg(commonBaseFragmentTwoTab, null, true);

                }
                break;

            case R.id.tvTarget:

                // Each remaining navigation case pushes a new fragment instance with the same
                // pushFrg flags, so tapping a row twice pushes two screens.
                GoalListFragment goalListFragment = GoalListFragment.getInstance(getString(R.string.Common_lbl_SetTargets), getResources().getString(R.string.Common_lbl_Settings));
                activity.pushFrg(goalListFragment, null, true);

                break;

            case R.id.tvDevices:

                DeviceSettingScreenFragment deviceSettingScreenFragment = DeviceSettingScreenFragment.getInstance();
                activity.pushFrg(deviceSettingScreenFragment, null, true);

                break;

            case R.id.tvUnitSettings:

                SettingUnitFragment settingUnitFragment = SettingUnitFragment.getInstance();
                activity.pushFrg(settingUnitFragment, null, true);

                break;

            case R.id.tvTutorial:

                TutorialScreenFragment tutorialScreenFragment = TutorialScreenFragment.getInstance(null, null, activity);
                activity.pushFrg(tutorialScreenFragment, null, true);

                break;

            case R.id.tvContactUs:

                SettingFeedbackFragment feedbackFragment = SettingFeedbackFragment.getInstance();
                activity.pushFrg(feedbackFragment, null, true);

                break;

            case R.id.tvAboutUs:

                SettingAboutFragment settingAboutFragment = SettingAboutFragment.getInstance();
                activity.pushFrg(settingAboutFragment, null, true);

                break;

            case R.id.tvImprint:

                SettingImprintFragment settingImprintFragment = SettingImprintFragment.getInstance();
                activity.pushFrg(settingImprintFragment, null, true);

                break;

            case R.id.tvRateApp:
                ratingdialog();
                break;

            case R.id.tvWebsite:

                // The website and FAQ rows hand their string-resource URL to ACTION_VIEW; the
                // system picks the app that opens it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.Setting_lbl_OurWebsite)));
                activity.startActivity(intent);

                break;

            case R.id.tvTermsConditions:

                SettingTermsAndConditionsFragment settingTermsAndConditionsFragment = SettingTermsAndConditionsFragment.getInstance();
                activity.pushFrg(settingTermsAndConditionsFragment, null, true);
                break;

            case R.id.tvFAQ:

                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.faqUrl)));
                activity.startActivity(intent1);
                break;

            case R.id.sbGoogleFit:

                // The state read here is treated as the user's request in every later step. While
                // isAnotherUserUsesGoogleFit is non-zero, the request is refused in both
                // directions: the switch is reset to off and an error alert is shown.
                switchStatusOn = sbGoogleFit.isChecked();
                if (DataSharingPlatformsHelper.isAnotherUserUsesGoogleFit != 0) {
                    showAlertForGoogleFitInUsed();
                } else {
                    handleGoogleKitSync(sbGoogleFit.isChecked());
                }

                break;

            case R.id.tvDataProtection:

                SettingDataProctionFragment dataProctionFragment = SettingDataProctionFragment.getInstance();
                activity.pushFrg(dataProctionFragment, null, true);

                break;

            case R.id.tvDisclaimer:

                SettingDisclaimerFragment disclaimerFragment = SettingDisclaimerFragment.getInstance();
                activity.pushFrg(disclaimerFragment, null, true);

                break;

            case R.id.tvCreateReport:

                handleExportReportScreen();

                break;

            case R.id.tvHmProSync:
                // Guests tapping the HM Pro row are sent to the account screens with createAccount
                // true instead of the sync screen.
                if (Constants.IS_GUEST) {
                    moveGuestToCreateAcc(true);
                } else {
                    SettingHmProFragment settingHmProFragment = SettingHmProFragment.getInstance();
                    activity.pushFrg(settingHmProFragment, null, true);
                }
                break;

        }
    }

    /**
     * Forces the switch off before showing the alert, so the refused toggle is not shown as
     * accepted.
     */
    private void showAlertForGoogleFitInUsed() {
        sbGoogleFit.setChecked(false);
        showError(getResources().getString(R.string.healthkit_alert_other_user));
    }

    private void handleGoogleKitSync(boolean isChecked) {
        // Marks the Google Fit process as started from settings. Only
        // InsertGoogleFitSwitchAsyncTask.onPostExecute sets it back to false.
        DataSharingPlatformsHelper.isProcessFromSettings = true;
        if (isChecked) {
            // Without internet the on request is undone at once and a dialog is shown. The off
            // request skips this check here; the delete branch of the alert checks again.
            if (activity.isInternetAvailable()) {
                // When the helper returns true, the Google Fit permission request starts
                // immediately. onRequestPermissionsResult also calls initiateGoogleKit when the
                // activity-recognition request code comes back granted, so both routes meet in the
                // same method.
                boolean isPhysicalActivityPermissionNotGranted = HMGoogleFitHelper.askForPhysicalActivityPermission(this);
                if (isPhysicalActivityPermissionNotGranted) {
                    initiateGoogleKit();
                }
            } else {
                sbGoogleFit.setChecked(false);
                App.showDialogNotification(activity, getResources().getString(R.string.Export_Alert_Header),
                        getResources().getString(R.string.Export_dialog_WarningNoInternet),
                        getResources().getString(R.string.Common_btn_Ok));
            }
        } else {
            disbleGoogelKitSync();
        }

    }

    /**
     * Refreshes the account for the current fitness options, then asks GoogleSignIn to request
     * those permissions. The answer arrives in onActivityResult under
     * GOOGLE_FIT_PERMISSIONS_REQUEST_CODE.
     */
    private void initiateGoogleKit() {
        log.info(TAG + " HistoryAPI : initiateGoogleKit() ");
        googleSignInAccount = GoogleSignIn.getAccountForExtension(activity, fitnessOptions);
        // 533: Google Fit permissions request code, checked in onActivityResult
        GoogleSignIn.requestPermissions(
                this,
                HMGoogleFitHelper.GOOGLE_FIT_PERMISSIONS_REQUEST_CODE,
                googleSignInAccount,
                fitnessOptions);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with the Google Fit request code starts the sync; RESULT_OK for other
        // codes is ignored. RESULT_CANCELED unchecks the switch for any request code, and other
        // result codes change nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == HMGoogleFitHelper.GOOGLE_FIT_PERMISSIONS_REQUEST_CODE) {
                log.info(TAG, "HistoryAPI : onActivityResult - RESULT_OK and GOOGLE_FIT_PERMISSIONS_REQUEST_CODE");
                initiateActivityAndSleepSync();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            log.info(TAG, "HistoryAPI : onActivityResult - RESULT_CANCELED");
            sbGoogleFit.setChecked(false);

        }
    }

    private void initiateActivityAndSleepSync() {
        // The true argument is not read by doInBackground. The thread-pool executor lets this task
        // run next to other AsyncTasks instead of queuing behind them.
        insertGoogleFitSwitchAsyncTask = new InsertGoogleFitSwitchAsyncTask();
        insertGoogleFitSwitchAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
    }

    /**
     * Turning sync off never writes directly; it always goes through the delete-or-keep alert
     * first.
     */
    private void disbleGoogelKitSync() {
        String alertMessage = getResources().getString(R.string.HealthKit_DeleteData_Message);
        showGoogleFitDataProcessAlert(alertMessage);
    }


    private void handleExportReportScreen() {

        // Example: with ecgCount 3, the two-tab screen with general and ECG export is pushed; with
        // 0, only the plain SettingExportFragment is pushed.
        if (ecgCount > 0) {
            CommonBaseFragmentTwoTab commonBaseFragmentTwoTab =
                    CommonBaseFragmentTwoTab.getInstance(activity,
                            SettingExportFragment.getInstance(mainActivity, getResources().getString(R.string.ExportScreen_lbl_Export)),
                            SettingExportFragmentECG.getInstance(mainActivity, getResources().getString(R.string.ExportScreen_lbl_ECGExport)),
                            getString(R.string.ExportScreen_lbl_Report), getString(R.string.ExportScreen_lbl_Report));
            activity.pushFrg(commonBaseFragmentTwoTab, null, true);
        } else {
            SettingExportFragment exportFragment = SettingExportFragment.getInstance();
            activity.pushFrg(exportFragment, null, true);
        }

    }
    //GooglePlay Rating Dialog

    private void ratingdialog() {

        // The submit button and its divider start hidden and appear only once a rating above zero
        // is chosen. The dialog background is made transparent so the layout's own shape shows.
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.frg_app_rate);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        final TextView cancelButton = dialog.findViewById(R.id.cancel);
        final TextView tvsubmit = dialog.findViewById(R.id.submit);
        final View view4 = dialog.findViewById(R.id.view4);
        final SimpleRatingBar bar = dialog.findViewById(R.id.dialog_ratingbar);
        tvsubmit.setVisibility(View.GONE);
        view4.setVisibility(View.GONE);
        bar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(SimpleRatingBar simpleRatingBar,
                                        float rating, boolean fromUser) {
                // Takes the integer part of the float through its text form. Example: 3.5 becomes
                // "3.5", splits into "3", and gives 3; 4.0 gives 4; 0.0 gives 0, which hides
                // submit again.
                selectedrating = Integer.parseInt(String.valueOf(rating).split("\\.")[0]);
                if (selectedrating > 0) {
                    tvsubmit.setVisibility(View.VISIBLE);
                    view4.setVisibility(View.VISIBLE);

                } else if (selectedrating <= 0) {
                    tvsubmit.setVisibility(View.GONE);
                    view4.setVisibility(View.GONE);
                }
            }
        });

        tvsubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ratings 1 to 3 open the in-app help dialog and ratings 4 and up go to the Play
                // Store. Both branches dismiss the dialog, and submit is only visible for values
                // above zero.
                if (selectedrating < 4) {

                    AppRater.appratingdialoghelp(activity);
                    dismiss(TAG, dialog);
                } else if (selectedrating > 3) {
                    AppRater.playStorerating(activity);
                    dismiss(TAG, dialog);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(TAG, dialog);
            }
        });

        show(TAG, dialog);

    }

    /**
     * GooglePlayRating Dialog
     */
    private void playStoreAppRater() {
        // Creates the ReviewManager that showRateApp depends on and rebinds the rate row to the
        // in-app review flow. showRateApp must not run before this, because reviewManager is
        // otherwise null.
        reviewManager = ReviewManagerFactory.create(requireContext());
        findViewById(R.id.tvRateApp).setOnClickListener(
                v -> showRateApp()
        );
    }

    public void showRateApp() {
        // Runs in two steps: request a ReviewInfo, then launch the review flow with it. The
        // completion listener of the launch runs whether or not a review was shown, so its log
        // line only marks that the flow ended.
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        try {
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    log.info(TAG, "Review flow request successfully.");
                    ReviewInfo reviewInfo = task.getResult();
                    try {
                        Task<Void> flow = reviewManager.launchReviewFlow(Objects.requireNonNull(getActivity()), reviewInfo);
                        flow.addOnCompleteListener(task1 -> {
                            log.info(TAG, "Review flow launched successfully.");
                        });
                    } catch (Exception launcher) {
                        log.error(TAG, "Error Review Flow Launched.", launcher);
                    }
                } else {
                    // On failure the exception is cast to ReviewException to log its error code.
                    // An exception of another type would throw ClassCastException inside the
                    // listener.
                    String errorMessage = ((ReviewException) task.getException()).getErrorCode() + "";
                    log.info(TAG, "Review flow request failed." + errorMessage);
                }

            });
        } catch (Exception e) {
            log.error(TAG, "Error ReviewManger Request.", e);
        }
    }


    /**
     * Returns false when there is no active network or it is not connected, and true otherwise.
     */
    private boolean haveInternet() {
        NetworkInfo info = ((ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once initVariables has created commonDataHelper, this block is skipped and rateApplink
        // keeps its initial empty value.
        if (commonDataHelper == null) {
            commonDataHelper = new CommonDataHelper(getActivity());
            rateApplink = commonDataHelper.getRateAppValue("RateAppConfig", "AndroidRateAppLink");
        }

    }

    @SuppressWarnings("unused")
    private void startGooglePlay(String link) {
        Uri uri = Uri.parse(link);
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW);
        myAppLinkToMarket.setData(uri);
        if (!startMyActivity(myAppLinkToMarket)) {
            Toast.makeText(getActivity(), "Could not open Android market, please install the market app.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns ActivityNotFoundException into a false result so callers can fall back without a try
     * block of their own.
     */
    private boolean startMyActivity(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Shows a one-button alert. The OK button dismisses it through the base class's dismiss with
     * this fragment's TAG.
     */
    private void showError(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.Alert_Header);
        builder.setMessage(msg);
        builder.setNeutralButton(R.string.Common_btn_Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss(TAG, dialog);
            }
        });
        AlertDialog ad = builder.create();
        show(TAG, ad);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        log.info(TAG, "HistoryAPI : onRequestPermissionsResult - Request code: " + requestCode
                + ", Permissions: " + Arrays.toString(permissions) +
                ", Results: " + Arrays.toString(grantResults));

        // Only the first grant result is checked. An empty result array counts as a denial.
        int selectedIndex = 0;
        if (grantResults.length > selectedIndex && grantResults[selectedIndex] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                // physical activity permission request code
                case HMGoogleFitHelper.PERMISSION_REQUEST_ACTIVITY_RECOGNITION:
                    log.info(TAG, "HistoryAPI : onRequestPermissionsResult: permission granted ");
                    initiateGoogleKit();
                    break;
            }
        } else {
            // A denial under any request code turns the switch off and explains in a long toast
            // why Google Fit cannot continue.
            log.info(TAG, "HistoryAPI : onRequestPermissionsResult: permission denied ");
            sbGoogleFit.setChecked(false);
            App.showToast(activity, "HealthManager needs permission of Physical Activity to proceed further", Toast.LENGTH_LONG);
        }
    }

    /**
     * Runs on the AsyncTask thread. Each granted scope URI is followed by a semicolon, so granted
     * scopes A and B are stored as "A;B;". With no granted scopes, the builder stays empty.
     */
    private void insertDataSharingPlatform() {
        fitnessOptions = HMGoogleFitHelper.getFitnessOptions();
        googleSignInAccount = GoogleSignIn.getAccountForExtension(activity, fitnessOptions);
        Set<Scope> grantedScopes = HMGoogleFitHelper.getGrantedScopesToGoogleAccount(googleSignInAccount);
        StringBuilder stringBuilder = new StringBuilder();
        for (Scope scope : grantedScopes) {
            stringBuilder.append(scope.getScopeUri()).append(";");
        }
        dataSharingPlatformsHelper.insertDataSharing(
                HMGoogleFitHelper.getDataSharingPlatformCV(stringBuilder, dataSharingPlatformsHelper));
    }

    private void updateDataSharingPlatform() {
        // Only the first record returned for the user is updated. A null or empty list writes
        // nothing, and the task still finishes as if it had succeeded.
        ArrayList<DataSharingPlatforms> dataSharingArray = dataSharingPlatformsHelper.getSelectedData(Constants.USER_ID);
        if (dataSharingArray != null && dataSharingArray.size() > 0) {
            saveUpdateData(dataSharingArray.get(0));
        }

    }

    /**
     * Writes switchStatusOn into the stored record's content values, so the update reflects the
     * switch state captured at the tap.
     */
    private void saveUpdateData(DataSharingPlatforms dataSharingPlatforms) {
        dataSharingPlatformsHelper.updateDataSharing(
                HMGoogleFitHelper.getDataSharingPlatformCV(dataSharingPlatforms, switchStatusOn),
                Constants.USER_ID);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes a still-visible progress dialog and hands the insert and delete-all tasks to the
        // base class's destroyAsync before the fragment goes away.
        dismissProgress("onDestroy");

        destroyAsync(insertGoogleFitSwitchAsyncTask, deleteAllGoogleFitDataAsyncTask);

    }

    /**
     * Stores the switch outcome: it updates or inserts the data-sharing record in the background,
     * then applies the on or off consequences on the main thread. The Google Fit paths in this
     * class end by starting this task.
     */
    private class InsertGoogleFitSwitchAsyncTask extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            showGoogleFitDataAsyncTaskProgress("InsertGoogleFitSwitchAsyncTask", getString(R.string.Common_lbl_DialogPleaseWait));
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            try {
                // shouldUpdate is read off the main thread here. It is only written again in
                // onPostExecute, after this step is done.
                if (shouldUpdate) {
                    updateDataSharingPlatform();
                } else {
                    insertDataSharingPlatform();
                }
            } catch (Exception e) {
                log.error(TAG, "InsertGoogleFitSwitch - doInBackground - Error - " + e.getMessage() + " : " + e);
            }
            // The returned value reaches onPostExecute as a parameter that hides the field of the
            // same name; the field is set separately there.
            return shouldUpdate;
        }

        @Override
        protected void onPostExecute(Boolean shouldUpdate) {
            super.onPostExecute(shouldUpdate);

            // The static agreement flag takes the captured switch state, so the next postInitViews
            // shows that state.
            DataSharingPlatformsHelper.isCurrentUserAgreed = switchStatusOn;

            try {
                // After an insert, the same user now has a record, so refreshing here makes the
                // next toggle take the update branch.
                SettingsFragment.this.shouldUpdate = dataSharingPlatformsHelper.
                        shouldUpdateRecordForCurrentUser(Constants.USER_ID);
            } catch (Exception e) {
                log.error(TAG, "InsertGoogleFitSwitch - onPostExecute - Error - " + e.getMessage() + " : " + e);
            }

            dismissProgress("InsertGoogleFitSwitchAsyncTask - onPostExecute");

            if (switchStatusOn) {
                // The activity is fetched again because the fragment may have been detached while
                // the task ran. In that case getActivity returns null and Google Fit preparation
                // is skipped.
                activity = (DashboardActivity) getActivity();
                if(activity != null) {
                    activity.prepareGoogleFitDatas(true);
                }
            } else {
                // The off path stops the sync timer, revokes Google access, and marks Google Fit
                // as not prepared, so a later on toggle must go through permission and preparation
                // again.
                activity.stopGoogleFitSyncQTimer(TAG + " InsertGoogleFitSwitchAsyncTask");
                revokeGoogleSignIn(fitnessOptions);
                if (editorGFit != null) {
                    editorGFit.putBoolean(HMGoogleFitHelper.GOOGLE_FIT_PREPARED, false);
                    editorGFit.apply();
                }
            }
            DataSharingPlatformsHelper.isProcessFromSettings = false;
        }
    }

    /**
     * Deletes from Google Fit the whole time range stored for the user's step, duration, calories,
     * distance and sleep classes, then lets the insert task record the off state.
     */
    private class DeleteAllGoogleFitDataAsyncTask extends AsyncTask<Boolean, Void, Boolean> {

        String startEndTime = "";

        @Override
        protected void onPreExecute() {
            showGoogleFitDataAsyncTaskProgress("DeleteAllGoogleFitDataAsyncTask", getString(R.string.Common_lbl_DialogPleaseWait));
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {

            // The helper is expected to return "start;end" built from the five device-class
            // values; onPostExecute splits it on the semicolon.
            startEndTime = googleFitDataHelper.getGoogleFitStartEndTime(Constants.USER_ID,
                    GoogleFitDataHelper.GoogleFitDeviceClass.StepClass.getDeviceClassValue(),
                    GoogleFitDataHelper.GoogleFitDeviceClass.DurationClass.getDeviceClassValue(),
                    GoogleFitDataHelper.GoogleFitDeviceClass.CaloriesClass.getDeviceClassValue(),
                    GoogleFitDataHelper.GoogleFitDeviceClass.DistanceClass.getDeviceClassValue(),
                    GoogleFitDataHelper.GoogleFitDeviceClass.SleepClass.getDeviceClassValue());

            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            try {

                // An empty range starts neither a deletion nor the insert task; only the switch is
                // unchecked below.
                if (!TextUtils.isEmpty(startEndTime)) {

                    // Example: "A;B" gives start "A" and end "B". A text without a semicolon makes
                    // index 1 throw, and the catch below only closes the progress dialog.
                    String startTime = startEndTime.split(";")[0];
                    String endTime = startEndTime.split(";")[1];

                    HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.GoogleFit,
                            "Detailed Logs : " + TAG + " : ", "DeleteAllGoogleFitDataAsyncTask",
                            "Delete Data for StartDate : " + startTime + " EndDate : " + endTime, true);

                    // Either half being empty or the text "null" skips the remote deletion. The
                    // off state is then stored straight away by a fresh insert task, after any
                    // earlier one has been passed to destroyAsync.
                    if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)
                            && !startTime.equalsIgnoreCase("null")
                            && !endTime.equalsIgnoreCase("null")) {

                        deleteAllDataOnGoogleFit(startTime, endTime);

                    } else {

                        destroyAsync(insertGoogleFitSwitchAsyncTask);
                        insertGoogleFitSwitchAsyncTask = new InsertGoogleFitSwitchAsyncTask();
                        insertGoogleFitSwitchAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);

                    }
                }

                // Runs after both branches, so the switch shows off even while the remote deletion
                // is still pending.
                sbGoogleFit.setChecked(false);

            } catch (Exception e) {
                log.error(TAG + " DeleteAllGoogleFitDataAsyncTask - doInBackground - Error - " + e.getMessage() + " : " + e.getCause());
                dismissProgress(TAG + " DeleteAllGoogleFitDataAsyncTask - onPostExecute error");
            }
        }
    }

    /**
     * Non-cancelable choice between deleting the Google Fit data and keeping it. Both buttons
     * dismiss the alert before acting, and both paths stop the sync timer before any task starts.
     */
    private void showGoogleFitDataProcessAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.Alert_Header);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.HealthKit_delete_Data, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dismiss(TAG, dialog);
                // Deletion needs the network. Without it, the switch is put back on because
                // nothing was turned off, and switchStatusOn keeps the false value from the tap.
                if (activity.isInternetAvailable()) {
                    activity.stopGoogleFitSyncQTimer(TAG + " showGoogleFitDataProcessAlert Delete Data");
                    deleteAllGoogleFitDataAsyncTask = new DeleteAllGoogleFitDataAsyncTask();
                    deleteAllGoogleFitDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                } else {
                    sbGoogleFit.setChecked(true);
                    App.showDialogNotification(activity, getResources().getString(R.string.Export_Alert_Header),
                            getResources().getString(R.string.Export_dialog_WarningNoInternet),
                            getResources().getString(R.string.Common_btn_Ok));
                }
            }
        });
        builder.setNegativeButton(R.string.HealthKit_keep_Data, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss(TAG, dialog);
                // Keeping the data skips all deletion and only stores the off state through the
                // insert task.
                activity.stopGoogleFitSyncQTimer(TAG + " showGoogleFitDataProcessAlert Keep Data");
                insertGoogleFitSwitchAsyncTask = new InsertGoogleFitSwitchAsyncTask();
                insertGoogleFitSwitchAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                sbGoogleFit.setChecked(false);
            }
        });

        AlertDialog ad = builder.create();
        show(TAG, ad);
    }

    /**
     * Reads the queued Google Fit entries in the background, then deletes them from Google Fit one
     * at a time on the main thread through deleteGoogleFitData.
     */
    private class DeleteGoogleFitDataAsyncTask extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            showGoogleFitDataAsyncTaskProgress("DeleteGoogleFitDataAsyncTask", getString(R.string.Common_lbl_DialogPleaseWait));
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {

            // A null result makes deleteGoogleFitData throw when it reads the size; the exception
            // is logged in onPostExecute.
            googleFitQueueArrayList = googleFitDataHelper.getGoogleFitQueueData(Constants.USER_ID);

            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            try {

                deleteGoogleFitData();
                sbGoogleFit.setChecked(false);

            } catch (Exception e) {
                log.error(TAG + " DeleteGoogleFitDataAsyncTask - doInBackground - Error - " + e.getMessage() + " : " + e.getCause());
            }
        }
    }

    /**
     * progressDialog comes from the base fragment and is created once, then reused. A second call
     * while it is visible only changes the message, so onPreExecute and deleteRecursively never
     * stack two dialogs.
     */
    private void showGoogleFitDataAsyncTaskProgress(String caller, String msg) {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }

            progressDialog.setMessage(msg);
            progressDialog.setCancelable(false);
            if (!progressDialog.isShowing()) {
                show(TAG, progressDialog);
            }

        } catch (Exception e) {
            App.error(TAG, "showGoogleFitDataAsyncTaskProgress", e);
        }
    }

    /**
     * Does nothing when no dialog exists or it is already hidden, so several completion paths can
     * call it in turn.
     */
    private void dismissProgress(String caller) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                dismiss(TAG, progressDialog);
            }
        }
    }

    private void deleteGoogleFitData() {
        // Each successful deletion calls back into this method, so the queue is drained entry by
        // entry. When it is empty, the activity's sync queue is cleared, the dialog closes, and
        // the insert task stores the off state.
        if (googleFitQueueArrayList.size() > 0) {
            deleteRecursively();
        } else {
            activity.clearFitnessSyncQ("GoogleFit Settings");
            dismissProgress("deleteGoogleFitData");
            insertGoogleFitSwitchAsyncTask = new InsertGoogleFitSwitchAsyncTask();
            insertGoogleFitSwitchAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
        }
    }

    private void deleteRecursively() {
        Task<Void> task;
        try {
            showGoogleFitDataAsyncTaskProgress("deleteRecursively", getString(R.string.Common_lbl_DialogPleaseWait));
            DataSet dataset;
            // The head entry's value is JSON for a whole DataSet. A parse error, or a set with no
            // data points, lands in the catch below.
            dataset = new Gson().fromJson(googleFitQueueArrayList.get(0).getValue(), new TypeToken<DataSet>() {
            }.getType());

            HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.GoogleFit,
                    "Detailed Logs : " + TAG + " : ", "deleteGoogleFitData", "  Data Set :" + dataset, true);

            // The interval runs from the first data point's start to the last point's end, in
            // milliseconds. It is limited to the set's own data source so that only that source's
            // data in the range is removed.
            DataDeleteRequest request = new DataDeleteRequest.Builder()
                    .setTimeInterval(dataset.getDataPoints().get(0).getStartTime(TimeUnit.MILLISECONDS), dataset.getDataPoints().get(dataset.getDataPoints().size() - 1).getEndTime(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS)
                    .addDataSource(dataset.getDataSource())
                    .build();
            task = Fitness.getHistoryClient(activity, GoogleSignIn.getAccountForExtension(activity, fitnessOptions)).deleteData(request);

            task
                    .addOnSuccessListener(result -> {

                        // Removal happens only after Google Fit confirms the deletion, so an entry
                        // is never dropped from the list before its remote data is gone.
                        googleFitQueueArrayList.remove(0);
                        deleteGoogleFitData();
                        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.GoogleFit,
                                "Detailed Logs : " + TAG + " : ", "deleteRecursively", " on success : " + result, true);
                    })
                    .addOnFailureListener(e -> {

                        // A failed deletion closes the dialog and leaves the queue as it is; the
                        // chain stops here and no insert task starts. The sign-in error text hands
                        // the error to the activity's googleSignInDisabled.
                        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.GoogleFit,
                                "Detailed Logs : " + TAG + " : ", "deleteRecursively", " on fail : " + String.valueOf(e), true);

                        dismissProgress("deleteGoogleFitData");
                        if (e.getMessage().contains("4: The user must be signed in to make this API call.")) {
                            activity.googleSignInDisabled("GoogleFit Settings", e);
                        }
                    });
        } catch (Exception e) {
            HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.GoogleFit,
                    "Detailed Logs : " + TAG + " : ", "deleteRecursively", "googleFitQueueArrayList:" + googleFitQueueArrayList.size() + ", Delete Fit data error:" + e.getMessage() + ", " + e.getCause(), true);
            // An entry that cannot be turned into a delete request is dropped and the chain moves
            // on. This keeps one bad entry from blocking the rest of the queue.
            googleFitQueueArrayList.remove(0);
            deleteGoogleFitData();
        }
    }

    /**
     * Turns the stored "yyyy-MM-dd HH:mm:ss" start and end into epoch milliseconds in the default
     * time zone. If googleSignInAccount is not expired, it deletes six Fitness data types in that
     * range. A ParseException from either end is caught by the outer catch, which only closes the
     * dialog.
     */
    private void deleteAllDataOnGoogleFit(String startTime, String endTime) {
        try {

            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            long mills_startTime = dateFormat.parse(startTime).getTime();
            long mills_endTime = dateFormat.parse(endTime).getTime();

            try {

                // Gives equal endpoints a one-second interval before the request is built.
                // Example: both ends parsing to T gives T to T+1000 ms.
                if (mills_startTime == mills_endTime) {
                    mills_endTime = mills_endTime + 1000;
                    HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.GoogleFit,
                            "Detailed Logs : " + TAG + " : ", "deleteAllDataOnGoogleFit", "startTime and endTime are same, so 1000l mills added in endTime", true);
                }

                // With an expired account nothing is deleted remotely. The progress dialog is
                // closed and only the switch state is stored through the insert task.
                if (!HMGoogleFitHelper.isGoogleSignInAccountExpired(googleSignInAccount)) {

                    HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.GoogleFit,
                            "Detailed Logs : " + TAG + " : ", "deleteAllDataOnGoogleFit", "startTime:" + mills_startTime + ", endTime:" + mills_endTime, true);

                    // Covers sleep, calories, steps, distance, move minutes and activity segments.
                    // Other data types in the range are left on Google Fit.
                    DataDeleteRequest request = new DataDeleteRequest.Builder()
                            .setTimeInterval(mills_startTime, mills_endTime, TimeUnit.MILLISECONDS)
                            .addDataType(DataType.TYPE_SLEEP_SEGMENT)
                            .addDataType(DataType.TYPE_CALORIES_EXPENDED)
                            .addDataType(DataType.TYPE_STEP_COUNT_DELTA)
                            .addDataType(DataType.TYPE_DISTANCE_DELTA)
                            .addDataType(DataType.TYPE_MOVE_MINUTES)
                            .addDataType(DataType.TYPE_ACTIVITY_SEGMENT)
                            .build();

                    Fitness.getHistoryClient(activity, GoogleSignIn.getAccountForExtension(activity, fitnessOptions))
                            .deleteData(request)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.GoogleFit,
                                            "Detailed Logs : " + TAG + " : ", "deleteAllDataOnGoogleFit : ", " onSuccess() : ", true);
                                    try {
                                        // The local sync queue is cleared only after the remote
                                        // deletion succeeds. If clearing it fails, this is logged
                                        // and the insert task still runs.
                                        googleFitDataHelper.deleteGoogleFitSyncQData(Constants.USER_ID);
                                    } catch (Exception e) {
                                        HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.GoogleFit,
                                                "Detailed Logs : " + TAG + " : ", "deleteGoogleFitData",
                                                "Error:" + Log.getStackTraceString(e), true);
                                        log.error(TAG + " deleteGoogleFitData - deleteGoogleFitSyncQData - Error:" + e.getMessage() + " : " + e.getCause());
                                    }
                                    dismissProgress("Fitness deleteData onSuccess after deleteGoogleFitData");
                                    insertGoogleFitSwitchAsyncTask = new InsertGoogleFitSwitchAsyncTask();
                                    insertGoogleFitSwitchAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.GoogleFit,
                                            "Detailed Logs : " + TAG + " : ", "deleteAllDataOnGoogleFit : ", " onFailure() : Exception : " + e, true);
                                    // On failure the dialog closes, but the insert task is not
                                    // started, so the stored record keeps its previous state.
                                    dismissProgress("Fitness deleteData onFailure");
                                    if (e != null && e.getMessage().contains("4: The user must be signed in to make this API call.")) {
                                        activity.googleSignInDisabled("GoogleFit Settings", e);
                                    }
                                }
                            })
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.GoogleFit,
                                            "Detailed Logs : " + TAG + " : ", "deleteAllDataOnGoogleFit : ", " onComplete() : ", true);
                                    // The complete listener runs after success or failure as well,
                                    // so the dialog may already be closed; dismissProgress then
                                    // does nothing.
                                    dismissProgress("Fitness deleteData onComplete");
                                }
                            })
                            .addOnCanceledListener(new OnCanceledListener() {
                                @Override
                                public void onCanceled() {
                                    HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.GoogleFit,
                                            "Detailed Logs : " + TAG + " : ", "deleteAllDataOnGoogleFit : ", " onCanceled() : ", true);
                                    dismissProgress("Fitness deleteData onCanceled");
                                }
                            });
                } else {
                    HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.GoogleFit,
                            "Detailed Logs : " + TAG + " : ", "deleteAllDataOnGoogleFit",
                            "isGoogleSignInAccountExpired else part", true);
                    dismissProgress("Fitness isGoogleSignInAccountExpired else part");
                    insertGoogleFitSwitchAsyncTask = new InsertGoogleFitSwitchAsyncTask();
                    insertGoogleFitSwitchAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                }
            } catch (Exception e) {
                HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.GoogleFit,
                        "Detailed Logs : " + TAG + " : ", "deleteAllDataOnGoogleFit : ", " Catch : Exception : " + Log.getStackTraceString(e), true);
                dismissProgress("deleteGoogleFitData");
            }

        } catch (Exception e) {
            HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.GoogleFit,
                    "Detailed Logs : " + TAG + " : ", "deleteAllDataOnGoogleFit : ", " Catch : ParseException : " + Log.getStackTraceString(e), true);

            dismissProgress("deleteGoogleFitData error");
        }
    }

    /**
     * Builds a sign-in client carrying the fitness extension and revokes its access. Only the
     * failure callback closes the progress dialog.
     */
    private void revokeGoogleSignIn(FitnessOptions fitnessOption) {
        try {

            HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.GoogleFit,
                    "Detailed Logs : " + TAG + " : ", "revokeGoogleSignIn() : fitnessOption : ", " fitnessOption : " + fitnessOption, true);
            log.info(TAG + " revokeGoogleSignIn() :");

            GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder().addExtension(fitnessOption).build();
            GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(activity, signInOptions);
            googleSignInClient
                    .revokeAccess()
                    // when successfully unlinked Google account
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unused) {
                            HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.GoogleFit,
                                    "Detailed Logs : " + TAG + " : ", "revokeGoogleSignIn : ", " onSuccess() : ", true);
                        }
                    })
                    // failed to revoke access of the Google Fit account
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.GoogleFit,
                                    "Detailed Logs : " + TAG + " : ", "revokeGoogleSignIn : ", " onFailure() : Exception : " + e.getMessage() + ", " + e.getCause(), true);
                            dismissProgress("onFailure");
                        }
                    });

            // signOut is issued right after revokeAccess starts, not from its success callback, so
            // the two requests run without a set order between them.
            googleSignInClient.signOut();
        } catch (Exception e) {
            HMLogger.writeDetailLogs(activity, HMLogger.LoggerFileType.GoogleFit,
                    "Detailed Logs : " + TAG + " : ", "revokeGoogleSignIn ", " fitnessOption:" + fitnessOption
                            + ", error:" + Log.getStackTraceString(e), true);
            dismissProgress("Exception");
        }

    }

    /**
     * Shows a non-cancelable, untitled dialog that offers guests either to cancel or to open the
     * account screens with createAccount true. Any error while building it is logged and no dialog
     * appears.
     */
    private void showGuestToRegisterAlert() {
        try {
            Dialog dialog = new Dialog(activity, R.style.CustomDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_hmpro_guest_user_validation);
            dialog.setCancelable(false);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

            HMTextView
                    tvHMproGuestUserValidationCancel = dialog.findViewById(R.id.tvHMproGuestUserValidationCancel),
                    tvHMproGuestUserValidationCreateAccount = dialog.findViewById(R.id.tvHMproGuestUserValidationCreateAccount);

            tvHMproGuestUserValidationCancel.setOnClickListener(v -> dismiss(TAG, dialog));

            tvHMproGuestUserValidationCreateAccount.setOnClickListener(v -> {
                dismiss(TAG, dialog);

                moveGuestToCreateAcc(true);
            });

            show(TAG, dialog);
        } catch (Exception e) {
            log.error(TAG + " : showGuestToRegisterAlert - error:" + e.getMessage() + ", " + e.getCause());
            App.error(TAG + " : showGuestToRegisterAlert - error:", e);
        }
    }

    private void moveGuestToCreateAcc(boolean createAccount) {

        // createAccount is passed to GuestUserAccountDetailsFragment and is also turned into the
        // last argument of the two-tab screen: 1 when true, 0 when false. The profile row passes
        // false and the HM Pro row passes true.
        CommonBaseFragmentTwoTab commonBaseFragmentTwoTab = CommonBaseFragmentTwoTab.getInstance(activity,
                UserProfileFragment.getInstance(mainActivity, getResources().getString(R.string.Common_lbl_Information), Constants.USER_ID),
                GuestUserAccountDetailsFragment.getInstance(mainActivity, getResources().getString(R.string.Common_lbl_Account), Constants.USER_ID,createAccount),
                getString(R.string.Common_lbl_Settings), getString(R.string.SettingScreen_lbl_Profile), createAccount ? 1 : 0);
        activity.pushFrg(commonBaseFragmentTwoTab, null, true);
    }

}
