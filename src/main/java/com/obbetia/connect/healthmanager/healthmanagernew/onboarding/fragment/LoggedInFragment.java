/*
 * Shows the post-login welcome screen with the user's name, membership year and profile picture,
 * then moves the user on when Next is pressed. initVariables prepares the preferences, BLE handle
 * and helpers that later steps use; loadData starts a background task that exchanges the stored
 * access token for a fresh one, fetches the profile picture and logs out of the API, and then, on
 * the UI thread, stores and shows the picture or shows the user's initials instead. Pressing Next
 * disconnects every device whose configuration has an identifier, clears the cloud and guest flags
 * in Constants, and then chooses the next screen. The task and the dialogs share the fragment's
 * fields: the task writes webResponse and the saved sync interval, and onPostExecute and
 * openCockpit read them.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.AccessToken;
import com.obbetia.connect.healthmanager.core.json.UserProfilePictureDetail;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.webservices.CallRestAPIService;
import com.obbetia.connect.healthmanager.data.datahelper.SynchronizationDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.CircleImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.obbetia.connect.healthmanager.healthmanagernew.webservices.ApiPrepration;
import com.google.gson.Gson;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggedInFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    private static final String TAG = LoggedInFragment.class.getSimpleName();
    /**
     * Assigned in initVariables; every later hook and the task dereference it, so they depend on
     * initVariables having run first.
     */
    protected HMBaseViewBindingActivity activity; // current activity

    public static LoggedInFragment getInstance() {
        return new LoggedInFragment();
    }

    /**
     * With isFromSetting true, Next shows the confirmation dialog in openCockpit instead of going
     * to the dashboard or the tutorial.
     */
    public static LoggedInFragment getInstance(boolean isFromSetting) {
        LoggedInFragment loggedInFragment = new LoggedInFragment();
        loggedInFragment.isFromSetting = isFromSetting;
        return loggedInFragment;
    }

    private CircleImageView civUserProfilePic;
    private HMTextView txt_member_since_year;
    private HMTextView initial_round;
    private HMTextView txt_username;
    private HMButton btnNext;

    private boolean isFromSetting;
    /**
     * Preference file holding the tutorial-visited flag read in onClick;
     * SplashScreenTutorialFragment writes the same key when the user skips.
     */
    private HMSharedPreferences prefIsAppTourVisited;

    private final Logger log = LoggerFactory.getLogger(LoggedInFragment.class);
    private ProgressDialog progressDialog = null;
    private Utilities utility = null;
    private GetAndSetProfilePictureRESTCall getAndSetProfilePictureRESTCall;
    /**
     * Read and possibly replaced on the background thread in doInBackground, then used there for
     * the picture and logout requests.
     */
    private String currentAccessToken = "";
    private AlertDialog alertDialog;
    private SynchronizationDataHelper synchronizationDataHelper;
    public SharedPreferences synchronizationPreferences;
    /**
     * Raw JSON body of the profile-picture request, written in doInBackground and parsed in
     * onPostExecute only when the task returns SUCCESS.
     */
    private String webResponse = null;
    private UserProfilePictureDetail userProfilePictureDetail;

    private BleApi mBleApi;
    public SharedPreferences sharedPreferences = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_logged_in, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void initVariables() {
        // The cast requires the host activity to extend HMBaseViewBindingActivity, otherwise a
        // ClassCastException is thrown here.
        activity = (HMBaseViewBindingActivity) getActivity();

        prefIsAppTourVisited = new HMSharedPreferences(activity, "IS_TUTORIAL_VISITED_PREF");
        utility = new Utilities();
        synchronizationDataHelper = new SynchronizationDataHelper(activity);

        sharedPreferences = getActivity().getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);

        // If Bluetooth is off or unsupported, the exception is logged and mBleApi stays null;
        // disconnectAllDevices checks for null before using it.
        try {
            mBleApi = BleApi.getInstance(getActivity().getApplicationContext());
        } catch (BleNotEnableException e) {
           App.error(TAG,e);
        } catch (BleNotSupportedException e) {
            App.error(TAG,e);
        }

        // Keys in this file carry the user id as a suffix, so for user id 42 the token is stored
        // under AccessToken_42 and the interval under SyncIntervalTime_42.
        synchronizationPreferences = getActivity().getSharedPreferences("Synchronization", Context.MODE_PRIVATE);
    }

    @Override
    public void initViews(View mView) {
        civUserProfilePic = findViewById(R.id.civUserProfilePic);
        initial_round = mView.findViewById(R.id.initial_round);
        txt_username = mView.findViewById(R.id.txt_username);
        txt_member_since_year = mView.findViewById(R.id.txt_member_since_year);
        btnNext = mView.findViewById(R.id.btnNext);
    }

    @Override
    public void postInitViews() {
        activity.hideBackButtonAndText();
        activity.showToolbar();
        activity.setToolbarTitle(getResources().getString(R.string.Common_btn_Login));
    }

    @Override
    public void addListeners() {
        btnNext.setOnClickListener(this);
    }


    @Override
    public void loadData() {
        // call rest API for get the profile Picture
        if (haveInternet()) {
            // The picture is requested only when a network is connected; offline, an error dialog
            // is shown, but the name and membership year below are still filled in.
            try {
                getAndSetProfilePictureRESTCall = new GetAndSetProfilePictureRESTCall();
                // The thread-pool executor lets this task run alongside other AsyncTasks instead
                // of queuing behind them on the default serial executor.
                getAndSetProfilePictureRESTCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception ex) {
                App.error(TAG, "loadData:1", ex);
                log.error("loadData:1 ", ex);
            }
        } else {
            showError(getResources().getString(R.string.Warning_lbl_NoInternetAvailable));
        }

        // user Name
        txt_username.setText(Constants.FIRST_NAME + " " + Constants.LAST_NAME);

        // set the year from date of sign in
        Date date;
        // Stays null when the created date cannot be parsed, so the label below is formatted with
        // an empty string instead of a year.
        Calendar signInDate = null;
        try {
            date = Constants.DATE_FORMAT_YYYYMMDDTHHMMSS.parse(Constants.USER_CREATED_DATE); // parse the string
            signInDate = App.getCalendar();
            signInDate.setTime(date);

            signInDate.get(Calendar.YEAR);
        } catch (ParseException e) {
            App.error(TAG, "loadData:2 " + Constants.USER_CREATED_DATE, e);
            log.error(TAG + " loadData:2 " + Constants.USER_CREATED_DATE, e);
        }

        // Formats the membership label with the year number from signInDate, or with an empty
        // string if parsing failed.
        String txt = String.format(getResources().getString(R.string.WelcomeScreen_lbl_Membership),String.valueOf(signInDate != null ? signInDate.get(Calendar.YEAR) : ""));
        txt_member_since_year.setText(txt);
    }


    @Override
    public void onDestroyView() {
        // The picture task is handed to destroyAsync before the base class tears the view down,
        // because its onPostExecute writes to the view fields.
        destroyAsync(getAndSetProfilePictureRESTCall);
        super.onDestroyView();
    }

    /*
   This method will call when any click even occure
    */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnNext) {
            // Devices are disconnected and the cloud and guest flags cleared before any
            // navigation, on every path out of this screen.
            disconnectAllDevices();
            Constants.IS_CLOUD = false;
            Constants.IS_GUEST = false;
            if (isFromSetting) {
                openCockpit();
            } else {
                // When the tutorial has been visited, the dashboard opens directly; otherwise the
                // intro tutorial is pushed with the dashboard intent as its destination, so
                // skipping or finishing it leads there.
                if (prefIsAppTourVisited.getBoolean("IS_TUTORIAL_VISITED_KEY")) {
                    activity.startActivityWithAnimation(DashboardActivity.getInstance(this.activity));
                } else {
                    activity.pushFrg( this.activity,SplashScreenTutorialFragment.getInstance(null, DashboardActivity.getInstance(this.activity),this.activity), true);
                }
            }
        }
    }

    /**
     * Shows an alert; only when OK is pressed does it start the background sync and open the
     * cockpit. Both steps cast the host to DashboardActivity, so this path needs that activity as
     * host.
     */
    public void openCockpit() {
        // Build an AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(getResources().getString(R.string.Common_lbl_AlertHeader)); // Title for AlertDialog
        builder.setMessage(getResources().getString(R.string.SettingScreen_lbl_CreateOtherAccInstruction)); // Message for AlertDialog

        // Set Dialog Button
        builder.setNeutralButton(getResources().getString(R.string.Common_btn_Ok),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed first; sync then runs at the interval the
                        // picture task saved for this user, or 30 when none was saved, and the
                        // cockpit is opened.
                        dismiss(TAG, alertDialog);
                        ((DashboardActivity) getActivity()).runSyncBackground(
                                synchronizationPreferences.getInt("SyncIntervalTime_" + Constants.USER_ID, 30));
                        activity.openCockpit((DashboardActivity) activity, null); // open activity
                    }
                });

        // alertDialog is shared with showError; whichever dialog was built last is the one the OK
        // handlers dismiss.
        alertDialog = builder.create();
        show(TAG,alertDialog); // show dialog

    }

    /*
        private class for call REST API
     */
    private class GetAndSetProfilePictureRESTCall extends AsyncTask<Void, String, Integer> {
        /**
         * Result codes returned by doInBackground and compared in onPostExecute to choose between
         * showing the picture and showing the failure dialog.
         */
        private static final int SUCCESS = 1;
        private static final int ERROR = 2;

        @Override
        protected void onPreExecute() {
            // The progress dialog is created once and reused, shown only when not already visible,
            // and made non-cancelable so the user waits for the request.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
                progressDialog.setCancelable(false);
                show(TAG,progressDialog);
            }

        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // Steps in order: log in with the stored token, save a refreshed token and the
                // sync interval, fetch the picture, then log out.
                currentAccessToken = synchronizationPreferences.getString("AccessToken_" + Constants.USER_ID, "");

                CallRestAPIService service = new CallRestAPIService();
                String webResult = service.callWebService("https://sync.healthapp.example/BHMCWebAPI/Common/LoginToAPI/",
                        ApiPrepration.getAccessTokenJsonData(true, currentAccessToken), false);

                Gson gson = new Gson();
                // A null or malformed response leads to an exception at the status check, which
                // the catch below turns into ERROR.
                AccessToken accessToken = gson.fromJson(webResult, AccessToken.class);

                if (accessToken.getUserStatus().equals("Valid")) {
                    {
                        // The token is rewritten only when the server issued a different one,
                        // saving a preference write when it is unchanged.
                        if (!currentAccessToken.equals(accessToken.getAccessToken())) {
                            synchronizationPreferences.edit()
                                    .putString("AccessToken_" + Constants.USER_ID, accessToken.getAccessToken())
                                    .commit();
                            currentAccessToken = accessToken.getAccessToken();
                        }
                        // Saved on every valid login; openCockpit reads this value when it starts
                        // background sync.
                        synchronizationPreferences.edit()
                                .putInt("SyncIntervalTime_" + Constants.USER_ID, accessToken.getSyncIntervalTime())
                                .commit();

                        // Uses the possibly refreshed token; the body is kept in webResponse for
                        // onPostExecute.
                        webResponse = service.callWebService("https://sync.healthapp.example/BHMCWebAPI/user/getUserProfilePicture", null, currentAccessToken);

                        // The logout result is ignored; it runs before SUCCESS is returned so the
                        // session is closed after the picture is fetched.
                        service.callWebService("https://sync.healthapp.example/BHMCWebAPI/Common/LogoutFromAPI/",
                             ApiPrepration.getAccessTokenJsonData(false, currentAccessToken), false);

                        App.debug(TAG, "Response : " + webResponse);
                        return SUCCESS;
                    }
                } else {
                    // Any status other than Valid skips the picture request and reports ERROR.
                    return ERROR;
                }

            } catch (Exception ex) {
                log.error("getAndSetProfilePictureRESTCall:doInBackground: Error while calling api");
                App.error(TAG,"getAndSetProfilePictureRESTCall:doInBackground",ex);
                return ERROR;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // The progress dialog is closed whatever the outcome, before results or errors are
            // shown.
            if (progressDialog.isShowing()) {
                dismiss(TAG,progressDialog);
            }

            if (integer == SUCCESS) {
                try {
                    Gson gson = new Gson();
                    userProfilePictureDetail = gson.fromJson(webResponse, UserProfilePictureDetail.class);

                    // throws if the response is not valid JSON
                    new JSONObject(webResponse);

                    // When a picture exists it is inserted as a new row, the sync history for that
                    // table is updated with the server's count, and the image replaces the
                    // initials. A bitmap that cannot be decoded leaves the image view visible but
                    // unchanged.
                    if (userProfilePictureDetail.isExists()) {
                        DatabaseManager.getInstance().openDatabase()
                                .insert("UserProfilePicture", null,
                                        getUserProfilePicContentValues());
                        DatabaseManager.getInstance().closeDatabase();

                        synchronizationDataHelper.syncHistoryTableName("UserProfilePicture",
                                userProfilePictureDetail.getUserProfilePicLastCount(),
                                Constants.USER_ID);

                        initial_round.setVisibility(View.GONE);
                        civUserProfilePic.setVisibility(View.VISIBLE);
                        Bitmap bitmap = Utilities.StringToBitMap(userProfilePictureDetail.getUserProfilePicture().getImageData());
                        if (bitmap != null) {
                            civUserProfilePic.setImageBitmap(bitmap);
                        }
                    } else {
                        //userProfilePic set dymanic
                        initial_round.setVisibility(View.VISIBLE);
                        civUserProfilePic.setVisibility(View.GONE);
                        // Initials are the first letter of each name, upper-cased: "ada" and
                        // "lovelace" give "AL". An empty name makes substring throw, which the
                        // catch below logs.
                        String text = Constants.FIRST_NAME.substring(0, 1).toUpperCase() + Constants.LAST_NAME.substring(0, 1).toUpperCase();
                        initial_round.setText(text);
                    }
                } catch (Exception ex) {
                    App.error(TAG,"getAndSetProfilePictureRESTCall:onPostExecute",ex);
                    log.error("getAndSetProfilePictureRESTCall:onPostExecute", ex);
                    log.debug(TAG, "Error : " + ex);
                }
            } else if (integer == ERROR) {
                // ERROR from the login or picture request shows the generic request-failed dialog.
                showError(getResources().getString(R.string.ServerRequest_Msg_Failed));
            }
        }
    }

    /**
     * For each of five device configurations with a non-empty UDID, disconnects it and clears its
     * stored MAC address and disconnected-but-added flag; then disconnects through BleApi if it
     * was created; then, for three per-user device settings with a non-empty MAC address,
     * disconnects and clears their preferences. Each commit is a separate synchronous write.
     */
    private void disconnectAllDevices() {
        App.debug("disconnectAllDevices", "disconnectAllDevices LoggedInFragment");
        if (Constants.BF600DeviceConfiguration != null && Constants.BF600DeviceConfiguration.getUdid() != null
                && !Constants.BF600DeviceConfiguration.getUdid().equalsIgnoreCase("")) {
            disconnectBF600();
            sharedPreferences.edit().putString("BF600MACAddress", null).commit();
            sharedPreferences.edit().putBoolean("isBF600DisconnectedButAdded", false).commit();
        }

        if (Constants.BF105DeviceConfiguration != null && Constants.BF105DeviceConfiguration.getUdid() != null
                && !Constants.BF105DeviceConfiguration.getUdid().equalsIgnoreCase("")) {
            disconnectBF105();
            sharedPreferences.edit().putString("BF105MACAddress", null).commit();
            sharedPreferences.edit().putBoolean("isBF105DisconnectedButAdded", false).commit();
        }
        if (Constants.BF850DeviceConfiguration != null && Constants.BF850DeviceConfiguration.getUdid() != null
                && !Constants.BF850DeviceConfiguration.getUdid().equalsIgnoreCase("")) {
            disconnectBF850();
            sharedPreferences.edit().putString("BF850MACAddress", null).commit();
            sharedPreferences.edit().putBoolean("isBF850DisconnectedButAdded", false).commit();
        }

        if (Constants.SRBF1DeviceConfiguration != null && Constants.SRBF1DeviceConfiguration.getUdid() != null
                && !Constants.SRBF1DeviceConfiguration.getUdid().equalsIgnoreCase("")) {
            disconnectSRBF1();
            sharedPreferences.edit().putString("SRBF1MACAddress", null).commit();
            sharedPreferences.edit().putBoolean("isSRBF1DisconnectedButAdded", false).commit();
        }
        if (Constants.BF950DeviceConfiguration != null && Constants.BF950DeviceConfiguration.getUdid() != null
                && !Constants.BF950DeviceConfiguration.getUdid().equalsIgnoreCase("")) {
            disconnectBF950();
            sharedPreferences.edit().putString("BF950MACAddress", null).commit();
            sharedPreferences.edit().putBoolean("isBF950DisconnectedButAdded", false).commit();
        }
        if (mBleApi != null) {
            mBleApi.disconnectDevice();
        }

        if (Constants.currentUserAsDeviceSettingsForAS95 != null && Constants.currentUserAsDeviceSettingsForAS95.getMACAddress() != null
                && !Constants.currentUserAsDeviceSettingsForAS95.getMACAddress().equalsIgnoreCase("")) {
            App.debug("DisconnectAS95", "DisconnectAS95");
            disconnetDeviceAS95();
            clearPreferencesAS95();
        }

        if (Constants.currentUserAsDeviceSettingsForAS87 != null && Constants.currentUserAsDeviceSettingsForAS87.getMACAddress() != null
                && !Constants.currentUserAsDeviceSettingsForAS87.getMACAddress().equalsIgnoreCase("")) {
            App.debug("DisconnectAS87", "DisconnectAS87");
            disconnetDeviceAS87();
            clearPreferencesAS87();
        }
        if (Constants.currentUserAsDeviceSettingsForAS97 != null && Constants.currentUserAsDeviceSettingsForAS97.getMACAddress() != null
                && !Constants.currentUserAsDeviceSettingsForAS97.getMACAddress().equalsIgnoreCase("")) {
            App.debug("DisconnectAS97", "DisconnectAS97");
            disconnetDeviceAS97();
            clearPreferencesAS97();
        }
    }

    /*
        check network availability
     */
    private boolean haveInternet() {
        // Uses the static base-activity instance rather than this fragment's activity;
        // getActiveNetworkInfo returns null when no network is active, which yields false.
        ConnectivityManager cm = (ConnectivityManager) HMBaseViewBindingActivity.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /*
        show error in alertDialog
     */
    private void showError(String msg) {
        // Build an AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getResources().getString(R.string.Common_lbl_AlertHeader));
        builder.setMessage(msg); // Message for AlertDialog
        // Set Dialog Button
        builder.setNeutralButton(getResources().getString(R.string.Common_btn_Ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss(TAG, alertDialog);
                    }
                });

        // Overwrites alertDialog, so the OK button of an earlier dialog dismisses this newest one
        // instead.
        alertDialog = builder.create();
        show(TAG,alertDialog); // show dialog
    }


    /*
    get ContentValues object form the userProfilePie data
     */
    private ContentValues getUserProfilePicContentValues() throws Exception {
        // Builds one row for the UserProfilePicture table; the keys must match its column names. A
        // missing picture object throws here, and onPostExecute catches it.
        ContentValues contentValues = new ContentValues();
        //add data into database
        contentValues.put("UserId", Constants.USER_ID);
        contentValues.put("ImageData", userProfilePictureDetail.getUserProfilePicture().getImageData());
        contentValues.put("GlobalTime", userProfilePictureDetail.getUserProfilePicture().getGlobalTime());
        contentValues.put("CreatedDate", userProfilePictureDetail.getUserProfilePicture().getCreatedDate());
        contentValues.put("IsDeleted", userProfilePictureDetail.getUserProfilePicture().isDeleted());
        contentValues.put("Source", userProfilePictureDetail.getUserProfilePicture().getSource());
        contentValues.put("UpdatedDate", userProfilePictureDetail.getUserProfilePicture().getUpdatedDate());
        contentValues.put("UpdatedSource", userProfilePictureDetail.getUserProfilePicture().getUpdatedSource());
        contentValues.put("DeletedDate", userProfilePictureDetail.getUserProfilePicture().getDeletedDate());

        return contentValues;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
