/*
 * Collects a user's name, initials, birth date, gender, height and optional photo, either to
 * create an account during onboarding or to edit the signed-in profile from the dashboard. The
 * host activity decides the path. Under UserActivity, Next packs the form into a UserDetails and
 * either pushes an account fragment or, in site-user update mode, posts the details to the web
 * API, rebuilds the local User, Settings and related rows from the response, and synchronises.
 * Under DashboardActivity, Next saves to SQLite on a background task and then pushes the new DOB,
 * gender and height to each paired scale record and connected scale service. Much of the shared
 * state is in static fields of Constants, which this class reads to fill the form and overwrites
 * on save, while height moves between centimetres and feet and inches through a number-picker
 * dialog.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.json.AccessToken;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.PostUpdateRegistrationDetails;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.webservices.CallRestAPIService;
import com.obbetia.connect.healthmanager.data.datahelper.AdvancedScaleSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SynchronizationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserProfilePictureDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.Synchronization;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.CircleImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMRadioButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.obbetia.connect.healthmanager.healthmanagernew.webservices.ApiPrepration;
import com.google.gson.Gson;
import com.dalnenor.bleapi.BF1000ScaleService;
import com.dalnenor.bleapi.BF105ScaleService;
import com.dalnenor.bleapi.BF600ScaleService;
import com.dalnenor.bleapi.BF720ScaleService;
import com.dalnenor.bleapi.BF850ScaleService;
import com.dalnenor.bleapi.BF950ScaleService;
import com.dalnenor.bleapi.SRBF1ScaleService;
import com.dalnenor.bleapi.SRBF788ScaleService;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.obbetia.connect.healthmanager.core.util.Constants.APP_DEVICE_ID;
import static com.obbetia.connect.healthmanager.core.util.Constants.APP_TYPE_AND_VERSION;
import static com.obbetia.connect.healthmanager.core.util.Constants.BF1000DeviceConfiguration;
import static com.obbetia.connect.healthmanager.core.util.Constants.BF105DeviceConfiguration;
import static com.obbetia.connect.healthmanager.core.util.Constants.BF600DeviceConfiguration;
import static com.obbetia.connect.healthmanager.core.util.Constants.BF720DeviceConfiguration;
import static com.obbetia.connect.healthmanager.core.util.Constants.BF850DeviceConfiguration;
import static com.obbetia.connect.healthmanager.core.util.Constants.BF950DeviceConfiguration;
import static com.obbetia.connect.healthmanager.core.util.Constants.DATE_FORMAT;
import static com.obbetia.connect.healthmanager.core.util.Constants.DATE_FORMAT_YYYYMMDD;
import static com.obbetia.connect.healthmanager.core.util.Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS;
import static com.obbetia.connect.healthmanager.core.util.Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC;
import static com.obbetia.connect.healthmanager.core.util.Constants.DOB;
import static com.obbetia.connect.healthmanager.core.util.Constants.EMAIL_ID;
import static com.obbetia.connect.healthmanager.core.util.Constants.FINAL_IDENTIFIER;
import static com.obbetia.connect.healthmanager.core.util.Constants.FIRST_DAY_OF_WEEK;
import static com.obbetia.connect.healthmanager.core.util.Constants.FIRST_NAME;
import static com.obbetia.connect.healthmanager.core.util.Constants.Gender;
import static com.obbetia.connect.healthmanager.core.util.Constants.HeightCM;
import static com.obbetia.connect.healthmanager.core.util.Constants.HeightFeet;
import static com.obbetia.connect.healthmanager.core.util.Constants.HeightInch;
import static com.obbetia.connect.healthmanager.core.util.Constants.IMPERIAL;
import static com.obbetia.connect.healthmanager.core.util.Constants.INITIALS;
import static com.obbetia.connect.healthmanager.core.util.Constants.IS_GUEST;
import static com.obbetia.connect.healthmanager.core.util.Constants.IS_UPDATE_SITE_USER;
import static com.obbetia.connect.healthmanager.core.util.Constants.KEY_IDENTIFIER;
import static com.obbetia.connect.healthmanager.core.util.Constants.LANGUAGE;
import static com.obbetia.connect.healthmanager.core.util.Constants.LAST_NAME;
import static com.obbetia.connect.healthmanager.core.util.Constants.METRIC_FORMAT;
import static com.obbetia.connect.healthmanager.core.util.Constants.PASSWORD;
import static com.obbetia.connect.healthmanager.core.util.Constants.SRBF1DeviceConfiguration;
import static com.obbetia.connect.healthmanager.core.util.Constants.SRBF788DeviceConfiguration;
import static com.obbetia.connect.healthmanager.core.util.Constants.TIME_FORMAT;
import static com.obbetia.connect.healthmanager.core.util.Constants.TargetEndValue_mgdl;
import static com.obbetia.connect.healthmanager.core.util.Constants.TargetEndValue_mmol;
import static com.obbetia.connect.healthmanager.core.util.Constants.TargetStartValue_mgdl;
import static com.obbetia.connect.healthmanager.core.util.Constants.TargetStartValue_mmol;
import static com.obbetia.connect.healthmanager.core.util.Constants.UPDATE_DATE;
import static com.obbetia.connect.healthmanager.core.util.Constants.USER_CREATED_DATE;
import static com.obbetia.connect.healthmanager.core.util.Constants.USER_ID;
import static com.obbetia.connect.healthmanager.core.util.Constants.encryptedPassword;

/**
 * Handles clicks for all of its own tappable views in one onClick that switches on the view id.
 * initVariables, initViews, postInitViews, addListeners and loadData are overrides that the base
 * fragment calls to set the screen up.
 */
public class UserProfileFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    public static final String TAG = "UserProfileFragment";

    private final Logger log = LoggerFactory.getLogger(UserProfileFragment.class);
    /**
     * Static, so it outlives any single fragment. initVariables resets it to false, and
     * onActivityResult sets it to true once a gallery or camera picture has been accepted.
     */
    public static boolean isProfileTrue = false;
    private Button btnTackePic;
    private HMBaseViewBindingActivity hmBaseViewBindingActivity;
    private HMEditText etFirstName;
    private HMEditText etSurName;
    private HMEditText etInitials;
    private HMEditText etDOBDayOfMonth;
    private HMEditText etHeight;
    private CircleImageView user_image;
    private Calendar calDOB;
    private ImageView ivPic;
    private LinearLayout newuser_ll_imageview;
    private HMRadioButton rbMale;
    private HMRadioButton rbFemale;
    private RadioGroup radioGenderGroup;
    private HMButton btnNext;
    private Dialog alertDialog;
    /**
     * The three pickers of the height dialog. mCmFeetPicker holds either centimetres or whole
     * feet, depending on the unit. mInchPicker holds inches and is visible only in feet mode.
     * mCmInchPicker picks the unit by index, where 0 is centimetres and 1 is feet, following the
     * order of mCmFeet.
     */
    private NumberPicker mCmFeetPicker = null;
    private NumberPicker mCmInchPicker = null;
    private NumberPicker mInchPicker = null;
    /**
     * Last values confirmed with the dialog's Set button, as decimal strings. calculatingHeight
     * parses them: mCm starts at "170", while mFeet and mInch stay null until Set is pressed in
     * feet mode.
     */
    private String mCm, mFeet, mInch;
    /**
     * Unit of the height that updateProfileSettings treats as authoritative: 1 for centimetres, 2
     * for feet and inches. getData sets it from the stored metric format, and the Set button
     * copies it from heightPickerStatus.
     */
    private int counter;
    /**
     * Height strings read by updateProfileSettings. getData fills them from the stored Constants
     * height, and the Set button fills them from mCm, mFeet and mInch.
     */
    private String strCm, strFeet, strInch;
    /**
     * Unit currently shown in the height dialog, 1 for centimetres and 2 for feet and inches. The
     * picker listeners and calculatingHeight branch on it, and Cancel puts back the value it had
     * when the dialog opened.
     */
    private int heightPickerStatus;
    private int startCm;
    private int endCm;
    /**
     * Working height while the dialog is open. The unit picker converts between these fields so
     * that switching units keeps roughly the same height.
     */
    private int calculatedCM;
    private int calculatedFeet;
    private int calculatedInch;
    private float inchVal;
    private String first;
    private String sur;
    private CommonDataHelper commonDataHelper = null;
    /**
     * Unit labels shown by the unit picker, with centimetres at index 0 and feet at index 1.
     * valueChange depends on exactly this order.
     */
    private String[] mCmFeet;
    private String[] cmFeet;
    private HMImageView iconImg;
    private HMTextView initialRound;
    private int initialLength;
    /**
     * isETInitialChangesDone stops the initials watcher from rewriting text it has just written.
     * lastInitial remembers the initials last generated from the names, so checkEditTextFields can
     * tell whether the user has typed their own.
     */
    private boolean isETInitialChangesDone;
    private String lastInitial;
    /**
     * Base64 JPEG of a newly chosen photo. It is null when no photo was chosen or the photo was
     * deleted, and only a non-null value is written to UserDetails or to the picture table.
     */
    private String imageDataBase64 = null;
    private String[] mCM;
    private ProgressDialog progressDialog;
    /**
     * Raw body of the registration update call. callUpdateSiteWebService returns it as it stands,
     * so it stays null if the first call throws before any response.
     */
    private String webResponse;
    private AdvancedScaleSettingsDataHelper mAdvancedScaleSettingsDataHelper = null;
    private UserDataHelper mUserDataHelper;
    private UserProfilePictureDataHelper userProfilePictureDataHelper;
    /**
     * Reloaded from the User table at the end of updateProfileSettings and passed to the dashboard
     * once the update task finishes.
     */
    private UserDetails userDetail = null;
    /**
     * Set to the current time in initVariables and replaced by the parsed stored DOB in getData.
     * updateProfileSettings takes the UpdatedDate value from its milliseconds.
     */
    private Date date;
    private SimpleDateFormat simpleDateFormat;
    private UpdateAsyncTask updateAsyncTask;
    private GetDataAsyncTask getDataAsyncTask;
    private int userId;
    private UpdateSiteUserRegistrationTask updateSiteUserRegistrationTask;
    private DeviceDataHelper deviceDataHelper = null;
    private SettingsDataHelper settingsDataHelper = null;
    private String userHeight;
    /**
     * Parsed response of the registration update. The ContentValues builders further down read it,
     * so they only work after UpdateSiteUserRegistrationTask.doInBackground has assigned it.
     */
    private PostUpdateRegistrationDetails updateDetails;
    private String currentAccessToken = "";
    /**
     * Assigned in updateSiteUser before the registration task starts. getDeviceIdForDevice reads
     * and writes the cached access token and sync interval through it.
     */
    private SharedPreferences synchronizationPreferences = null;
    private RelativeLayout rlayoutDateOfBirth;

    private ScrollView svFrgNew;
    /**
     * Message built by validateView: the required-field label followed by one line per failing
     * field.
     */
    private String viewErrorMessage;
    /**
     * Height derived by calculatingHeight for the onboarding details, in both unit systems at
     * once.
     */
    private int selectedCM;
    private int selectedFeet;
    private int selectedInch;


    /**
     * Instance for the onboarding flow. Setting requireToLoadData makes onResume apply the blank
     * defaults once.
     */
    public static UserProfileFragment getInstance() {
        UserProfileFragment mUserProfileFrg = new UserProfileFragment();
        mUserProfileFrg.requireToLoadData = true;

        return mUserProfileFrg;
    }

    /**
     * Instance bound to a given host activity, tab name and user id. initVariables later replaces
     * the stored activity with whatever getActivity returns.
     */
    public static UserProfileFragment getInstance(HMBaseViewBindingActivity hmBaseViewBindingActivity, String frgTabName, int userId) {
        UserProfileFragment mUserProfileFrg = new UserProfileFragment();
        mUserProfileFrg.hmBaseViewBindingActivity = hmBaseViewBindingActivity;
        mUserProfileFrg.frgTabName = frgTabName;
        mUserProfileFrg.userId = userId;

        return mUserProfileFrg;

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflates frg_new_user without attaching it to the container. Views are looked up later
        // in initViews.
        View v = inflater.inflate(R.layout.frg_new_user, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Attaches the name and initials text watchers and the gender listener to the views bound
        // in initViews.
        getPreviousYear();
        checkEditText();
        checkInitial();
        checkRadioButton();
    }

    @Override
    public void initVariables() {

        // The host activity is re-read from getActivity here, so the data helpers created below
        // are built on the activity the fragment is actually attached to.
        hmBaseViewBindingActivity = (HMBaseViewBindingActivity) getActivity();

        cmFeet = new String[]{getString(R.string.PersonalInfo_CentimeterUnit), getString(R.string.UserInfo_lbl_FeetUnit)};
        // counter and heightPickerStatus both start at 1. A user who never opens the height dialog
        // is therefore saved in centimetres, using mCm's default of "170".
        counter = 1;
        heightPickerStatus = 1;
        startCm = getResources().getInteger(R.integer.userProfilefragment_StartCm);
        endCm = getResources().getInteger(R.integer.userProfilefragment_EndCm);

        calDOB = Calendar.getInstance();
        mCm = "170";
        initialLength = 0;

        lastInitial = "";
        isProfileTrue = false;
        // Default birth date is today minus 25 years, with month and day kept. setETDob shows it
        // until the user picks a different date.
        calDOB.set(Calendar.YEAR, (calDOB.get(Calendar.YEAR) - 25));
        commonDataHelper = new CommonDataHelper(UserActivity.getInstance());
        this.mAdvancedScaleSettingsDataHelper = new AdvancedScaleSettingsDataHelper(hmBaseViewBindingActivity);
        mUserDataHelper = new UserDataHelper();
        userProfilePictureDataHelper = new UserProfilePictureDataHelper(hmBaseViewBindingActivity);
        userDetail = null;
        simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        deviceDataHelper = new DeviceDataHelper(hmBaseViewBindingActivity);
        settingsDataHelper = new SettingsDataHelper(hmBaseViewBindingActivity);
        mCmFeet = new String[]{getString(R.string.UserInfo_lbl_CentimeterUnit), getString(R.string.UserInfo_lbl_FeetUnit)};

        // Fills mCM from index 0 with the strings startCm, startCm + 1 and so on, stopping when i
        // reaches the array length of 181, so the largest value written is at most "180".
        // setDefaultData shows entry 130 as the starting height.
        mCM = new String[181];
        int j = 0;
        for (int i = startCm; i < mCM.length; i++) {
            mCM[j] = String.valueOf(i);
            j++;

        }

        date = new Date();
    }

    @Override
    public void initViews(View v) {

        etFirstName = v.findViewById(R.id.etFirstname);
        etSurName = v.findViewById(R.id.etSurname);
        etInitials = v.findViewById(R.id.et_Initials);
        rlayoutDateOfBirth = v.findViewById(R.id.rl_date_of_birth);
        etHeight = v.findViewById(R.id.etProfileHeight);
        btnNext = (HMButton) v.findViewById(R.id.btnNext);
        radioGenderGroup = (RadioGroup) v.findViewById(R.id.radioGroupGender);
        etDOBDayOfMonth = v.findViewById(R.id.etDate);
        user_image = v.findViewById(R.id.IV_user_imageview);
        iconImg = v.findViewById(R.id.imageview_Add_icon);
        initialRound = v.findViewById(R.id.initial_round);
        newuser_ll_imageview = v.findViewById(R.id.newuser_ll_imageview);
        rbFemale = (HMRadioButton) v.findViewById(R.id.rbFemale);
        rbMale = (HMRadioButton) v.findViewById(R.id.rbMale);
        svFrgNew = v.findViewById(R.id.svFrgNew);

    }

    /**
     * "Disabled" here means a grey background and no click listener; the button's own enabled
     * state is never changed. A later call with true re-attaches this fragment as the listener.
     */
    private void setButtonEnableDisable(boolean isEnabled) {
        Drawable btnDrawable=  getResources().getDrawable(isEnabled ? R.drawable.button_border_curve : R.drawable.button_border_curve_grey);
        btnNext.setBackground(btnDrawable);
        btnNext.setOnClickListener(isEnabled ? this : null);
    }

    @Override
    public void postInitViews() {

        // The toolbar back button and the New User title apply only when the host is UserActivity,
        // that is, during onboarding.
        if (hmBaseViewBindingActivity instanceof UserActivity) {
            hmBaseViewBindingActivity.showBackButtonAndText(getResources().getString(R.string.Common_btn_Back), R.drawable.icon_toolbar_backarrow);
            hmBaseViewBindingActivity.showToolbar();
            hmBaseViewBindingActivity.setToolbarTitle(UserActivity.getInstance().getResources().getString(R.string.NewUserScreen_lbl_NewUser));
        }

        // The date and height fields accept no keyboard input. Taps on them open the date picker
        // or the height dialog through onClick instead.
        etDOBDayOfMonth.setInputType(InputType.TYPE_NULL);
        etHeight.setInputType(InputType.TYPE_NULL);
        // Female is preselected, and Next starts disabled until the name and initials checks
        // enable it.
        rbFemale.setChecked(true);
        etFirstName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        etSurName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        setButtonEnableDisable(false);
        setDefaultData();
    }

    private void setDefaultData() {
        etFirstName.setText("");
        etSurName.setText("");
        etInitials.setText("");
        // Height text has the shape value, space, centimetre unit. showHeightDialog depends on
        // this shape: it cuts the string one character before the unit to get the number back.
        etHeight.setText(String.format("%s %s", mCM[130], getString(R.string.UserInfo_lbl_CentimeterUnit)));
        setETDob();
        // The same button reads Save when editing from the dashboard and Next during onboarding.
        btnNext.setText(getResources().getString(hmBaseViewBindingActivity instanceof DashboardActivity ? R.string.Common_btn_Save : R.string.Common_btn_Next));
    }

    @Override
    public void addListeners() {

        etDOBDayOfMonth.setOnClickListener(this);
        rlayoutDateOfBirth.setOnClickListener(this);
        user_image.setOnClickListener(this);
        etHeight.setOnClickListener(this);
        initialRound.setOnClickListener(this);
        iconImg.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        hmBaseViewBindingActivity.ivToolbarBack.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        fetchData();
    }

    private void fetchData() {
        // Only the dashboard edit mode and the site-user update mode prefill the form from the
        // stored profile; a plain new user keeps the defaults. Any earlier load task is destroyed
        // first, so only one runs at a time.
        if (hmBaseViewBindingActivity instanceof DashboardActivity || Constants.IS_UPDATE_SITE_USER) {
            destroyAsync(getDataAsyncTask);
            getDataAsyncTask = new GetDataAsyncTask();
            getDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
        }
    }

    private void getData() {
        // Fills the form from the static profile fields in Constants. It runs on the UI thread,
        // from GetDataAsyncTask.onPostExecute.
        etFirstName.setText(FIRST_NAME);
        etSurName.setText(LAST_NAME);

        if (INITIALS != null) {
            etInitials.setText(INITIALS.toUpperCase());
        }

        // On the dashboard, a stored picture is decoded from its string form and replaces the
        // initials badge. Without one, the upper-case initials are shown in the badge instead.
        if (hmBaseViewBindingActivity instanceof DashboardActivity) {
            if (((DashboardActivity) hmBaseViewBindingActivity).currentUserDetail != null && ((DashboardActivity) hmBaseViewBindingActivity).currentUserDetail.getImageData() != null) {
                initialRound.setVisibility(View.GONE);
                iconImg.setVisibility(View.GONE);
                user_image.setVisibility(View.VISIBLE);
                newuser_ll_imageview.setVisibility(View.GONE);
                Bitmap bitmap = Utilities.StringToBitMap(((DashboardActivity) hmBaseViewBindingActivity).currentUserDetail.getImageData());
                if (bitmap != null) {
                    user_image.setImageBitmap(bitmap);
                }
            } else {
                initialRound.setVisibility(View.VISIBLE);
                iconImg.setVisibility(View.GONE);
                user_image.setVisibility(View.GONE);
                if (INITIALS != null) {
                    initialRound.setText(INITIALS.toUpperCase());
                }
            }
        }
        // Height is shown in the stored unit system, and counter is set to match so that
        // updateProfileSettings converts from the right fields. A stored height of zero leaves
        // both the default text and counter unchanged.
        if (METRIC_FORMAT.equals(IMPERIAL)) {
            if (HeightFeet > 0) {
                etHeight.setText(HeightFeet + getString(R.string.PersonalInfo_FeetDisplayUnit)
                        + " " + HeightInch + getString(R.string.PersonalInfo_InchesDisplayUnit));
                strFeet = String.valueOf(HeightFeet);
                strInch = String.valueOf(HeightInch);
                counter = 2;
            }
        } else {
            if (HeightCM > 0) {
                etHeight.setText((HeightCM) + " " + getString(R.string.PersonalInfo_CentimeterDisplayUnit));
                strCm = String.valueOf(HeightCM);
                counter = 1;
            }
        }
        try {
            log.debug(TAG + " getData_ DOB : " + DOB);

            App.debug(TAG, "getData_DOB : " + DOB);
            // Only a stored DOB containing 'T' is parsed into calDOB. Any other value keeps the
            // default birth date and is logged as an error, except in site-user update mode.
            if (DOB != null && DOB.contains("T")) {
                date = DATE_FORMAT_YYYYMMDDTHHMMSSSSS.parse(DOB);

                log.debug(TAG + " getData_ DOB : " + DOB + ", date: " + date);
                App.debug(TAG, "getData_DOB : " + DOB + ", date: " + date);

                this.calDOB.setTime(date);

                setETDob();
            } else if (!IS_UPDATE_SITE_USER) {
                log.error(TAG + " getData_" + "unable to set on UserProfileFragment UI - Constants.DOB:" + DOB);
            }
        } catch (Exception ex) {
            App.error(TAG, "GetData --> ", ex);
        }

        // Constants.Gender uses 1 for male; any other value selects female.
        if (Constants.Gender == 1) {
            rbMale.setChecked(true);
        } else {
            rbFemale.setChecked(true);
        }
        checkInitial();

    }

    @Override
    public void onClick(View v) {
        hideSoftKeyboard();

        switch (v.getId()) {

            // Tapping the photo, the add icon or the initials badge all open the same picture
            // menu.
            case R.id.IV_user_imageview:
            case R.id.imageview_Add_icon:
            case R.id.initial_round: {
                selectImage();
                break;
            }
            case R.id.btnNext: {



                // On invalid input, the accumulated list of missing fields from validateView is
                // shown and nothing is saved.
                if(!validateView()){
                    showErrors(viewErrorMessage);
                }
                else {

                    // From the dashboard, the edit is saved on a background task, and IS_NEW_TASK
                    // is raised right after the task is started.
                    if (getActivity() instanceof DashboardActivity) {
                        updateAsyncTask = new UpdateAsyncTask();
                        updateAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                        Constants.IS_NEW_TASK = true;
                    } else {
                        // Onboarding path: the form is packed into a UserDetails.
                        // calculatingHeight must run first, because it fills selectedCM,
                        // selectedFeet and selectedInch and also writes the height into Constants.
                        UserDetails details = new UserDetails();
                        calculatingHeight();
                        details.setFirstName(etFirstName.getText().toString());
                        details.setLastName(etSurName.getText().toString());
                        details.setInitials(etInitials.getText().toString());
                        // The DOB is formatted with DATE_FORMAT in the default locale.
                        // getUpdateSiteUserInfoMap parses it back with the same pattern.
                        details.setDOB(simpleDateFormat.format(calDOB.getTime()));
                        Enumeration.Gender gender = rbMale.isChecked() ? Enumeration.Gender.Male : Enumeration.Gender.Female;
                        Constants.Gender = gender.getGender();
                        details.setGender(Constants.Gender);
                        details.setHeightCm(selectedCM);
                        details.setHeightFeet(selectedFeet);
                        details.setHeightInch(selectedInch);
                        if (imageDataBase64 != null) {
                            details.setImageData(imageDataBase64);
                        }
                        // In site-user update mode the details go to the web API. Otherwise the
                        // next onboarding step depends on whether the host is adding another
                        // account, and both pushes use AccountDetailsFragment.TAG as the
                        // back-stack tag.
                        if (Constants.IS_UPDATE_SITE_USER) {
                            updateSiteUser(details);
                        } else {
                            if (((UserActivity) getActivity()).isAddNewAccount) {
                                hmBaseViewBindingActivity.pushFrg(hmBaseViewBindingActivity, AccountDetailsFragment.getInstance(details), null, AccountDetailsFragment.TAG, true);

                            } else {
                                hmBaseViewBindingActivity.pushFrg(hmBaseViewBindingActivity, AccountSelectionFragment.getInstance(details), null, AccountDetailsFragment.TAG, true);
                            }
                        }
                    }
                }

                break;
            }
            case R.id.etProfileHeight:
                // Clears any error shown on the height field before the dialog opens.
                etHeight.setError(null);
                showHeightDialog();
                break;
            case R.id.etDate:
            case R.id.rl_date_of_birth:
                selectDOBDialog();
                break;

            case R.id.ivToolbarBack:
                hmBaseViewBindingActivity.onBackPressed();
                break;


        }
    }

    @Override
    public void onDestroyView() {
        // Hands the three tasks to destroyAsync and closes a visible wait dialog before the view
        // goes away.
        destroyAsync(updateAsyncTask, getDataAsyncTask, updateSiteUserRegistrationTask);

        if (progressDialog != null && progressDialog.isShowing()) {
            dismiss(TAG, progressDialog);
        }

        // Site-user update mode is reset here so it does not carry over into the next fragment
        // instance.
        IS_UPDATE_SITE_USER = false;
        super.onDestroyView();
    }

    /**
     * Pushes the saved DOB, gender and height from Constants into the client record of one scale
     * type and, if that scale is connected, to the scale itself. Relationship and client records
     * are reloaded from the database when they are missing or have a negative id. Only a trusted
     * relationship with a non-deleted client of non-zero id is changed. The possibly reloaded
     * client object is returned so the caller can store it back into Constants; otherwise the
     * object passed in, or null, comes back unchanged.
     */
    private DeviceClientDetails checkUpdateDeviceClientDetail(com.dalnenor.bleapi.enums.Enumeration.Device device, String deviceName, DeviceClientRelationship clientRelationship, DeviceClientDetails clientDetails, boolean isServiceConnected, Class scaleServiceClassName) {
        if (clientRelationship == null || clientRelationship.getId() < 0) {
            clientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(USER_ID, device.getValue());
        }

        if (clientRelationship != null && clientRelationship.isTrusted()) {
            if (clientDetails == null || clientDetails.getId() < 0) {
                clientDetails = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(clientRelationship.getId());
            }

            if (clientDetails != null && !clientDetails.isDeleted() && clientDetails.getId() != 0) {

                clientDetails.setDob(DOB);
                clientDetails.setGender(Gender);
                clientDetails.setHeight(HeightCM);

                // The change counter is raised by one before saving, so 7 becomes 8, and the same
                // new value is sent to the scale service.
                int databaseChangeIncrement = clientDetails.getDatabaseChangeIncrement();

                clientDetails.setDatabaseChangeIncrement(++databaseChangeIncrement);

                deviceDataHelper.updateDeviceClientDetails(clientDetails);

                // If the scale is connected and a service class was given, the service is started
                // with the profile in the intent. With no service class, only the device-name case
                // below writes directly through the dashboard's BLE object.
                if (isServiceConnected) {
                    if (scaleServiceClassName != null) {
                        Intent startDeviceService = new Intent(getActivity(), scaleServiceClassName);
                        startDeviceService.putExtra("updateUserProfileData", true);
                        SimpleDateFormat df = DATE_FORMAT_YYYYMMDDTHHMMSSSSS;
                        Date d = new Date();
                        try {
                            // If Constants.DOB cannot be parsed, d keeps the current date, so
                            // today's year, month and day are sent.
                            d = df.parse(DOB);
                        } catch (ParseException e) {
                            log.error(TAG + "_updateUserProfileData " + deviceName + "  Constants.DOB => " + DOB, e);
                            App.error(TAG, "updateUserProfileData " + deviceName + "  Constants.DOB => " + DOB, e);
                        }
                        // The birth date is sent as three zero-padded strings; for example, 7
                        // March 1990 gives "1990", "03" and "07".
                        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
                        startDeviceService.putExtra("Year", yearFormat.format(d));

                        SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
                        startDeviceService.putExtra("Month", monthFormat.format(d));

                        SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
                        startDeviceService.putExtra("Day", dayFormat.format(d));

                        // Gender is remapped for the scale: the app's 1 (male) becomes 0, and any
                        // other value becomes 1.
                        startDeviceService.putExtra("Gender", (Gender == 1) ? 0 : 1);
                        startDeviceService.putExtra("Height", HeightCM);

                        startDeviceService.putExtra("DatabaseChangeIncrement", clientDetails.getDatabaseChangeIncrement());
                        getActivity().startService(startDeviceService);
                    } else {
                        switch (deviceName) {

                            case "BF720":
                                if (getActivity() != null) {
                                    Activity activity = getActivity();
                                    if (activity instanceof DashboardActivity) {
                                        DashboardActivity dashboardActivity = (DashboardActivity) activity;
                                        if (dashboardActivity.bleApiForNewScale != null) {
                                            dashboardActivity.bleApiForNewScale.writeUserData(Constants.INITIALS, clientDetails.getHeight(), clientDetails.getGender(), clientDetails.getActivityLevel(), clientDetails.getDob(),clientDetails.getDatabaseChangeIncrement(),false);
                                        }
                                    }
                                }

                        }
                    }
                }
            }
        }
        return clientDetails;
    }

    /**
     * Birth date of the client held in Constants.currentBF950User, parsed from its stored string.
     * A null client, an empty DOB or a parse failure is caught, and the current date is returned
     * instead.
     */
    public static Date getDOB() {
        Date date = new Date();
        DeviceClientDetails deviceClientDetails = Constants.currentBF950User;
        try {

            if (deviceClientDetails.getDob() != null && !deviceClientDetails.getDob().equals("") && deviceClientDetails.getDob().length() > 0)

                date = DATE_FORMAT_YYYYMMDDTHHMMSSSSS.parse(deviceClientDetails.getDob());
        } catch (Exception ex) {
            App.error(TAG, "Error : " + ex);
        }

        return date;
    }

    /**
     * Runs on the update task's background thread. It reconciles the height fields in Constants
     * with the strings from the dialog or from getData, reads gender from the radio buttons,
     * rewrites the current User row, stores any new photo, reloads userDetail and queues a sync
     * record through manageHistory. Returns the number of User rows updated, which is 0 when no
     * row exists for USER_ID.
     */
    public long updateProfileSettings() {

        Cursor cursor;
        long count = 0;

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        cursor = database.rawQuery("Select * From User where UserId=" + USER_ID, null);
        long unixTime = date.getTime();
        long dob = calDOB.getTimeInMillis();

        // Centimetres are authoritative here. When they have changed, feet are the whole part of
        // cm / 30.48 and inches the rounded remainder. For 170 cm: 170 / 30.48 = 5.58, so 5 feet.
        // Then 170 × 0.3937008 = 66.93 inches, 66.93 / 12 − 5 = 0.577, and × 12 = 6.93, which
        // rounds to 7.
        if (counter == 1) {
            if (HeightCM != Integer.parseInt(strCm)) {
                HeightCM = Integer.parseInt(strCm);
                HeightFeet = (int) (HeightCM / 30.48);
                HeightInch = (int) Math.round(((float) (HeightCM * 0.3937008) / 12.0 - HeightFeet) * 12.0);

                // Rounding can produce 12 inches, which is carried into the feet. For 182 cm:
                // 71.65 inches gives 5 feet with 11.65 inches left, which rounds to 12, so the
                // result becomes 6 feet 0 inches.
                if (HeightInch == 12) {
                    HeightFeet++;
                    HeightInch = 0;
                }
            }

        } else if (counter == 2) {
            // Feet and inches are authoritative here, and centimetres are total inches × 2.54,
            // rounded. For 5 feet 7 inches: 67 × 2.54 = 170.18, so 170.
            if (HeightFeet != Integer.parseInt(strFeet) || HeightInch != Integer.parseInt(strInch)) {
                HeightFeet = Integer.parseInt(strFeet);
                HeightInch = Integer.parseInt(strInch);
                HeightCM = (int) Math.round(((HeightFeet * 12) + HeightInch) * 2.54);
            }
        } else {
            // Any other counter value compares all three fields and, if any differs, recomputes
            // from centimetres as in the first branch.
            if (HeightCM != Integer.parseInt(strCm) || HeightFeet != Integer.parseInt(strFeet) || HeightInch != Integer.parseInt(strInch)) {
                HeightCM = Integer.parseInt(strCm);
                HeightFeet = (int) (HeightCM / 30.48);
                HeightInch = (int) Math.round(((float) (HeightCM * 0.3937008) / 12.0 - HeightFeet) * 12.0);
                if (HeightInch == 12) {
                    HeightFeet++;
                    HeightInch = 0;
                }
            }
        }

        // Gender is taken from whichever radio button is checked. If neither is checked, the value
        // already in Constants is kept.
        if (rbMale != null && rbMale.isChecked()) {
            Gender = 1;
        } else if (rbFemale != null && rbFemale.isChecked()) {
            Gender = 2;
        }

        // The row is rewritten only when a User row exists for USER_ID. The name, initials and DOB
        // in Constants are also updated only inside this block.
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {

            String source = cursor.getString(cursor.getColumnIndex("Source"));
            UPDATE_DATE = Double.parseDouble(String.valueOf(unixTime));

            FIRST_NAME = etFirstName.getText().toString();
            LAST_NAME = etSurName.getText().toString();
            INITIALS = etInitials.getText().toString().toUpperCase();
            // Constants.DOB keeps the full timestamp pattern, while the DOB column receives
            // calDOB's epoch milliseconds as a double.
            DOB = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS.format(calDOB.getTime());
            log.debug(TAG, "DOB :: " + DOB);
            App.debug(TAG, "DOB :: " + DOB);
            // UpdatedSource joins the app type and version and the device id with the part of the
            // stored Source that starts at its first "USE". String.substring throws for a Source
            // that does not contain that marker.
            String updatedSource = APP_TYPE_AND_VERSION + APP_DEVICE_ID + source.substring(source.indexOf("USE"), source.length());
            ContentValues values = new ContentValues();
            values.put("UserId", USER_ID);
            values.put("Password", encryptedPassword);
            values.put("FirstName", FIRST_NAME);
            values.put("LastName", LAST_NAME);
            values.put("GlobalTime", DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(new Date()));
            values.put("Gender", Gender);
            values.put("DOB", Double.valueOf(dob));
            values.put("HeightCM", HeightCM);
            values.put("HeightFeet", HeightFeet);
            values.put("HeightInch", HeightInch);
            values.put("UpdatedDate", UPDATE_DATE);
            values.put("UpdatedSource", updatedSource);
            values.put("Initials", INITIALS);

            count = database.update("User", values, "UserId=" + USER_ID, null);
        }

        // A new photo replaces the user's existing picture row, or inserts one when none exists.
        // Without a new photo, the stored picture is left as it is.
        if (imageDataBase64 != null) {
            int c = 0;
            if (userProfilePictureDataHelper == null) {
                userProfilePictureDataHelper = new UserProfilePictureDataHelper(getActivity());
            }
            if (userProfilePictureDataHelper.getCurrentUserProfilePictureDetail(USER_ID) != null) {
                c = userProfilePictureDataHelper.updateUserProfilePicture(imageDataBase64, USER_ID);
                App.debug(TAG, " updateUserProfilePicture() : count" + c);
            } else {
                c = userProfilePictureDataHelper.insertUserProfilePicture(imageDataBase64, USER_ID);
                App.debug(TAG, " insertUserProfilePicture() : count" + c);
            }
        }
        // userDetail is reloaded after the writes so the dashboard receives the saved values. The
        // history entry is queued before the cursor and the shared database handle are released.
        userDetail = mUserDataHelper.getCurrentUserDetails(USER_ID);
        manageHistory();
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return count;
    }

    /**
     * Queues the current User row for synchronisation. CommonDataHelper serialises the row to
     * JSON, and it is inserted into SynchronizationQueue together with the user id and table name.
     * Returns the new row id, or -1 if the insert fails.
     */
    public long manageHistory() {
        long result = -1;
        Cursor cursor;

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        cursor = database.rawQuery("Select * from User Where UserId=" + USER_ID, null);

        // Each descriptor has the form column@type@pattern. The three date columns use a
        // millisecond timestamp pattern, and the string columns carry no pattern.
        String[] statement = new String[]{"DOB@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS", "CreatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS", "UpdatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS", "DeviceId@String@", "FirstName@String@", "LastName@String@"};
        String data = CommonDataHelper.getJSONString(getActivity(), cursor, statement);
        ContentValues values = new ContentValues();
        values.put("UserId", USER_ID);
        values.put("TableName", "User");
        values.put("RecordData", data);

        result = (int) database.insert("SynchronizationQueue", null, values);
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return result;
    }

    /**
     * Derives the onboarding height from the last confirmed dialog values and writes it to both
     * the selected fields and Constants. Feet mode converts total inches with 2.54. Centimetre
     * mode, and any other status, takes whole feet from cm / 30.48 and rounds the remaining
     * inches; for 170 cm that is 66.93 − 60 = 6.93, giving 5 feet 7 inches.
     */
    private void calculatingHeight() {
        if (heightPickerStatus == 2) {
            // mFeet and mInch are set only by the dialog's Set button in feet mode, so status 2
            // here depends on that button having been pressed.
            selectedFeet = Integer.parseInt(mFeet);
            selectedInch = Integer.parseInt(mInch);
            Constants.HeightCM = selectedCM = (int) Math.round(((selectedFeet * 12) + selectedInch) * 2.54); //1 inch = 2.54 cm
            Constants.HeightFeet = selectedFeet;
            Constants.HeightInch = selectedInch;
        } else if (heightPickerStatus == 1) {
            selectedCM = Integer.parseInt(mCm);
            selectedFeet = (int) (selectedCM / 30.48);
            selectedInch = (int) Math.round((selectedCM / 2.54) - (selectedFeet * 12));
            Constants.HeightCM = selectedCM;
            Constants.HeightFeet = selectedFeet;
            Constants.HeightInch = selectedInch;


        } else {
            Constants.HeightCM = Integer.parseInt(mCm);
            Constants.HeightFeet = (int) (Constants.HeightCM / 30.48);
            Constants.HeightInch = (int) Math.round((Constants.HeightCM / 2.54) - (Constants.HeightFeet * 12));

            selectedCM=Constants.HeightCM;
            selectedFeet=Constants.HeightFeet;
            selectedInch=Constants.HeightInch;
        }
    }

    private void selectDOBDialog() {
        // Opens the base class date picker on calDOB. The chosen year, month and day are written
        // into calDOB, keeping its time of day, and the text field is refreshed.
        showDatePicker(calDOB, null, null, "start", new OnDateSetListener() {
            @Override
            public void onDateSet(int year, int month, int dayOfMonth) {
                calDOB.set(Calendar.YEAR, year);
                calDOB.set(Calendar.MONTH, month);
                calDOB.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                setETDob();
            }
        });
    }

    /**
     * Returns the calendar year 25 years before now, using the calendar from App.getCalendar().
     */
    private int getPreviousYear() {
        Calendar calendar = App.getCalendar();
        calendar.add(Calendar.YEAR, -25);
        return calendar.get(Calendar.YEAR);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The defaults are applied only on the first resume of an instance created by the
        // no-argument getInstance, because the flag is cleared right after.
        if (requireToLoadData) {
            setDefaultData();
            requireToLoadData = false;
        }
        // The helper is rebuilt if it has been lost, again bound to the UserActivity instance.
        if (commonDataHelper == null) {
            commonDataHelper = new CommonDataHelper(UserActivity.getInstance());
        }
    }

    /**
     * Keeps Constants.Gender in step with the radio buttons as soon as the choice changes: 1 for
     * male, 2 for female.
     */
    private void checkRadioButton() {
        radioGenderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbMale:
                        Constants.Gender = 1;
                        break;
                    case R.id.rbFemale:
                        Constants.Gender = 2;
                        break;
                }
            }
        });
    }

    /**
     * Builds one message that starts with the required-field label and adds a line for each
     * failing field; initials must have two or three characters. A failing initials check also
     * greys out Next at once, while the message itself is shown only when Next is pressed.
     */
    private boolean validateView() {
        boolean isValid = true;
        viewErrorMessage = getResources().getString(R.string.Common_lbl_ValidationRequiredField);


        if (etFirstName.length() == 0) {
            isValid = false;
            viewErrorMessage += "\n" + getResources().getString(R.string.Common_lbl_FirstName);
        }
        if (etSurName.length() == 0) {
            isValid = false;
            viewErrorMessage += "\n" + getResources().getString(R.string.Common_lbl_SurName);
        }
        if (etInitials.length() > 3 || etInitials.length() < 2) {
            isValid = false;
            viewErrorMessage += "\n" + getResources().getString(R.string.Common_lbl_Initials);
            setButtonEnableDisable(false);
        }
        return isValid;
    }

    /**
     * Next is enabled only when the initials have at least two characters and both names are
     * non-empty.
     */
    private void checkInitials() {
        if (TextUtils.isEmpty(etInitials.getText().toString()) || etInitials.getText().toString().length() < 2) {
            setButtonEnableDisable(false);
        } else {
            if (!TextUtils.isEmpty(etFirstName.getText().toString()) && !TextUtils.isEmpty(etSurName.getText().toString())) {
                setButtonEnableDisable(true);
            } else {
                setButtonEnableDisable(false);
            }
        }
    }

    private void checkEditText() {
        etFirstName.addTextChangedListener(textWatcher);
        etSurName.addTextChangedListener(textWatcher);
    }

    private void checkInitial() {
        etInitials.addTextChangedListener(textWatcherInitials);
    }

    /**
     * Both callbacks re-run checkEditTextFields, so each edit of either name is checked twice.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkEditTextFields();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkEditTextFields();
        }
    };

    // Keeps the initials upper case, at most three characters, and mirrors them in the round badge.
    TextWatcher textWatcherInitials = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Upper-casing and truncating happen by setting the text again, which calls this
            // watcher recursively. isETInitialChangesDone together with initialLength lets the
            // nested call skip the rewrite once the length has settled, so typing a fourth letter
            // after ABC leaves ABC.
            String initials = s.toString().toUpperCase();
            if (initialLength != s.length()) {
                isETInitialChangesDone = false;
            }
            // Empty initials show the add-photo icon instead of the badge.
            if (s.length() == 0) {
                iconImg.setVisibility(View.VISIBLE);
                initialRound.setVisibility(View.GONE);
            } else if (!isETInitialChangesDone && !String.valueOf(s).equals("") && s.length() > 0) {
                iconImg.setVisibility(View.GONE);
                initialRound.setVisibility(View.VISIBLE);
                isETInitialChangesDone = true;
                initialLength = s.length();
                etInitials.setText(initials.length() > 3 ? initials.substring(0, 3) : initials);
                initialRound.setText(etInitials.getText().toString().toUpperCase());
                etInitials.setSelection(initialLength);
            }
            // Every change re-runs checkInitials and validateView, so invalid initials grey out
            // Next straight away.
            checkInitials();
            validateView();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkInitials();
        }
    };

    /**
     * When both names are filled, the initials are generated from their first letters, but only
     * while the initials field is empty or still holds the last generated value, so initials the
     * user typed are kept. For example, anna and smith give AS. Setting the text also runs the
     * initials watcher before Next is enabled here.
     */
    private void checkEditTextFields() {
        if (!TextUtils.isEmpty(etFirstName.getText().toString()) && !TextUtils.isEmpty(etSurName.getText().toString())) {

            first = etFirstName.getText().toString().substring(0, 1);


            sur = etSurName.getText().toString().substring(0, 1);

            if (TextUtils.isEmpty(etInitials.getText().toString()) || etInitials.getText().toString().equals(lastInitial)) {
                etInitials.setText(first.toUpperCase() + "" + sur.toUpperCase());
                lastInitial = first.toUpperCase().concat(sur.toUpperCase());
                initialRound.setText(etInitials.getText().toString());
            }
            setButtonEnableDisable(true);
        } else {
            setButtonEnableDisable(false);
        }
    }

    private void selectImage() {
        CharSequence[] items;
        // The Delete entry is offered only when a photo is showing, meaning neither the initials
        // badge nor the empty image layout is visible.
        if (initialRound.getVisibility() == View.VISIBLE || newuser_ll_imageview.getVisibility() == View.VISIBLE) {
            items = new CharSequence[]{getResources().getString(R.string.new_user_profPic_takephoto), getResources().getString(R.string.new_user_profPic_gallary), getResources().getString(R.string.UserInfo_lbl_Cancel)};
        } else {
            items = new CharSequence[]{getResources().getString(R.string.new_user_profPic_takephoto), getResources().getString(R.string.new_user_profPic_gallary), getResources().getString(R.string.Common_Btn_Delete), getResources().getString(R.string.UserInfo_lbl_Cancel)};
        }
        final int itemCount = items.length;
        AlertDialog.Builder builder = new AlertDialog.Builder(hmBaseViewBindingActivity);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // With three entries the third is Cancel, so index 2 is mapped to case 3. Tapping
                // Cancel in the short list yields item 2, which runs the Cancel case rather than
                // Delete.
                switch (itemCount == 3 && item == 2 ? 3 : item) {
                    case 0: { // take photo
                        dismiss(TAG, dialog);
                        // The camera opens right away only when the base activity's permission
                        // check passes; otherwise nothing more happens here.
                        if (hmBaseViewBindingActivity.checkAndAskPermissionCamera(UserProfileFragment.this, hmBaseViewBindingActivity)) {
                            takePic();
                        }
                        break;
                    }
                    case 1: { // Choose from library
                        dismiss(TAG, dialog);

                        hmBaseViewBindingActivity.startIntentLoadImage(hmBaseViewBindingActivity, UserProfileFragment.this);
                        break;
                    }
                    case 2: { // Delete
                        // Deleting clears the pending photo. If both names are filled, their
                        // upper-case first letters are shown in the badge and the stored picture
                        // for USER_ID is marked through updateProfilePic; without names, only the
                        // add icon is shown again.
                        dismiss(TAG, dialog);
                        imageDataBase64 = null;
                        if (!TextUtils.isEmpty(etFirstName.getText().toString()) && !TextUtils.isEmpty(etSurName.getText().toString())) {

                            initialRound.setVisibility(View.VISIBLE);
                            newuser_ll_imageview.setVisibility(View.VISIBLE);
                            iconImg.setVisibility(View.GONE);
                            user_image.setVisibility(View.GONE);
                            first = etFirstName.getText().toString().toUpperCase().substring(0, 1);
                            sur = etSurName.getText().toString().toUpperCase().substring(0, 1);
                            initialRound.setText(first + sur);
                            int c = userProfilePictureDataHelper.updateProfilePic(true, USER_ID);

                            App.debug(TAG, " selectImage() : count" + c);
                        } else {
                            initialRound.setVisibility(View.GONE);
                            iconImg.setVisibility(View.VISIBLE);
                            newuser_ll_imageview.setVisibility(View.VISIBLE);
                            user_image.setVisibility(View.GONE);
                        }
                        break;
                    }
                    case 3: { // Cancel
                        dismiss(TAG, dialog);
                        break;
                    }
                }
            }
        });

        show(TAG, builder.create());
    }

    /**
     * Starts the system camera with request code 1028. onActivityResult reads the returned bitmap
     * from the "data" extra.
     */
    public void takePic() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        hmBaseViewBindingActivity.startActivityForResult(this, intent, 1028);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the two picture request codes, 1027 for a gallery pick and 1028 for the camera.
        // Both swap the badge and icons for the image view, store a Base64 JPEG in imageDataBase64
        // and raise both photo flags. A cancelled result or null data changes nothing, and any
        // exception is only logged.
        if (requestCode == 1027 || requestCode == 1028) {
            try {
                Bitmap bitmap = null;

                if (requestCode == 1027 && resultCode == Activity.RESULT_OK && null != data) {
                    App.debug("inside", "gallery");
                    user_image.setVisibility(View.VISIBLE);
                    initialRound.setVisibility(View.GONE);
                    iconImg.setVisibility(View.GONE);
                    newuser_ll_imageview.setVisibility(View.GONE);
                    // Get the Image from data
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    // Get the cursor
                    Cursor cursor = hmBaseViewBindingActivity.getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String imgDecodableString = cursor.getString(columnIndex);
                    cursor.close();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    BitmapFactory.Options bo = new BitmapFactory.Options();
                    bo.inJustDecodeBounds = false;
                    bo.inSampleSize = 4;
                    bo.inPurgeable = true;
                    // The bitmap is loaded from the content URI through MediaStore and then
                    // encoded by BitMapToString.
                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImage);

                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    imageDataBase64 = BitMapToString(bitmap);

                    user_image.setImageBitmap(bitmap);
                    Constants.IS_PROFILE_PHOTO_UPLOAD = true;
                    isProfileTrue = true;
                } else if (requestCode == 1028 && resultCode == Activity.RESULT_OK && null != data) {
                    App.debug("inside", "result captre");
                    user_image.setVisibility(View.VISIBLE);
                    initialRound.setVisibility(View.GONE);
                    iconImg.setVisibility(View.GONE);
                    newuser_ll_imageview.setVisibility(View.GONE);
                    // The camera result carries its bitmap in the extras, which encodeImage turns
                    // into Base64 JPEG.
                    bitmap = (Bitmap) data.getExtras().get("data");
                    imageDataBase64 = encodeImage(bitmap);
                    user_image.setImageBitmap(bitmap);
                    Constants.IS_PROFILE_PHOTO_UPLOAD = true;
                    isProfileTrue = true;
                }
            } catch (Exception ex) {
                App.error(ex.getMessage());
            }
        }
    }

    @Override // For permission denied
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {


        // Empty, null or mismatched permission arrays return early, before the base class sees
        // them.
        if (grantResults == null || permissions == null || grantResults.length == 0 || permissions.length == 0 || grantResults.length != permissions.length) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            switch (requestCode) {
                // Request code 3: a grant starts the camera. A camera denial for which no
                // rationale should be shown opens an explanatory notification dialog instead.
                case 3:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        takePic();
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED
                            && !shouldShowRequestPermissionRationale(permissions[0]) && permissions[0].equals(Manifest.permission.CAMERA)) {

                        App.showDialogNotification(getActivity(), getResources().getString(R.string.Common_lbl_AlertHeader), getResources().getString(R.string.permissionDenied_message_camera), getResources().getString(R.string.Common_btn_Ok));
                    }
                    break;
            }
        } catch (Exception ex) {
            log.error(TAG + " onRequestPermissionsResult - error:" + ex.getMessage() + ", " + ex.getCause());
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 and then as Base64, where flag 0 is
     * Base64.DEFAULT. If encoding runs out of memory, it compresses again at quality 50 and
     * encodes that; other exceptions are logged and null is returned.
     */
    public String BitMapToString(Bitmap bitmap) {

        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayBitmapStream);
        byte[] b = byteArrayBitmapStream.toByteArray();
        String strImage = null;

        try {
             System.gc();
            strImage = Base64.encodeToString(b, 0);
        } catch (Exception ex) {

            App.error(TAG, "BitMapToString", ex);
            log.error("BitMapToString", ex);
        } catch (OutOfMemoryError error) {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            b = baos.toByteArray();
            strImage = Base64.encodeToString(b, 0);
            App.error("EWN", "Out of memory error catched");
        }
        return strImage;
    }

    /**
     * Same JPEG quality 100 plus Base64 DEFAULT encoding, without the memory fallback; used for
     * camera thumbnails.
     */
    private String encodeImage(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Builds the three-picker height dialog each time it opens and sets it to the unit and value
     * currently shown in the height field. On Set, the choice is written back to the field and to
     * the fields used on save. The starting status is remembered so Cancel can restore it.
     */
    private void showHeightDialog() {
        alertDialog = new Dialog(hmBaseViewBindingActivity, R.style.CustomDialog);
        final int previousPickerStatus = heightPickerStatus;
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.three_number_picker_dialog);
        alertDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        Button btnSet = (Button) alertDialog.findViewById(R.id.buttonSet);
        Button btnCancel = (Button) alertDialog.findViewById(R.id.buttonCancel);
        mCmFeetPicker = (NumberPicker) alertDialog.findViewById(R.id.number_picker1);
        mInchPicker = (NumberPicker) alertDialog.findViewById(R.id.number_picker2);
        mCmInchPicker = (NumberPicker) alertDialog.findViewById(R.id.text_picker);
        mCmFeetPicker.setMinValue(startCm);
        mCmFeetPicker.setMaxValue(endCm);

        mCmFeetPicker.setWrapSelectorWheel(false);
        mCmFeetPicker.setOnValueChangedListener(valueCMChange);

        mInchPicker.setMinValue(0);
        mInchPicker.setMaxValue(11);
        mInchPicker.setWrapSelectorWheel(false);
        mInchPicker.setVisibility(View.GONE);
        mInchPicker.setOnValueChangedListener(valueInchChange);

        mCmInchPicker.setMinValue(0);
        mCmInchPicker.setMaxValue(mCmFeet.length - 1);
        mCmInchPicker.setDisplayedValues(mCmFeet);
        mCmInchPicker.setWrapSelectorWheel(false);
        mCmInchPicker.setOnValueChangedListener(valueChange);


        hmBaseViewBindingActivity.setDividerColor(mCmFeetPicker, getResources().getColor(R.color.ilink_orange));
        hmBaseViewBindingActivity.setDividerColor(mCmInchPicker, getResources().getColor(R.color.ilink_orange));
        hmBaseViewBindingActivity.setDividerColor(mInchPicker, getResources().getColor(R.color.ilink_orange));

        userHeight = etHeight.getText().toString();
        // Centimetre text such as 170, space, unit is cut one character before the unit, which
        // drops the space, and the number is parsed into the picker and calculatedCM.
        if (userHeight.contains(getString(R.string.UserInfo_lbl_CentimeterUnit))) {
            heightPickerStatus = 1;

            LinearLayout.LayoutParams param1 = new TableLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.5f);
            param1.setMargins(8, 8, 8, 8);
            mCmFeetPicker.setLayoutParams(param1);
            // Only the main and unit pickers are visible in centimetre mode, so they share the row
            // with weight 1.5 each.
            mCmInchPicker.setLayoutParams(param1);

            mCmFeetPicker.setMinValue(startCm);
            mCmFeetPicker.setMaxValue(endCm);
            mCmFeetPicker.setWrapSelectorWheel(false);
            mCmFeetPicker.setOnValueChangedListener(valueCMChange);


            String heightfield = etHeight.getText().toString();
            String mCmValueref = "";
            int index = heightfield.indexOf(getString(R.string.UserInfo_lbl_CentimeterUnit));
            if (index != -1)
                mCmValueref = heightfield.substring(0, index - 1);
            calculatedCM = Integer.parseInt(mCmValueref);
            mCmFeetPicker.setValue(Integer.parseInt(mCmValueref));
            mCmInchPicker.setValue(0);
        } else if (userHeight.contains(getString(R.string.UserInfo_lbl_FeetDisplayUnit))) {
            // Feet mode uses a foot range of 1 to 7 and makes the inch picker visible.
            heightPickerStatus = 2;

            mCmFeetPicker.setMinValue(1);
            mCmFeetPicker.setMaxValue(7);
            mCmFeetPicker.setWrapSelectorWheel(false);
            mCmFeetPicker.setOnValueChangedListener(valueCMChange);

            mInchPicker.setVisibility(View.VISIBLE);
            mInchPicker.setOnValueChangedListener(valueInchChange);

            String heightfield = etHeight.getText().toString();

            String mCmValueref = "";
            // Feet are the text before the feet unit, and the inches start at index1 + 2, skipping
            // the unit and the space after it, which takes the unit to be one character long. Text
            // written by Set as 5, unit, space, 7, inch unit gives 5 and 7.
            int index1 = heightfield.indexOf(getString(R.string.UserInfo_lbl_FeetDisplayUnit));
            int index2 = heightfield.indexOf(getString(R.string.UserInfo_lbl_InchesDisplayUnit));

            if (index1 != -1) {
                mCmValueref = heightfield.substring(0, index1);
                calculatedFeet = Integer.parseInt(mCmValueref);
            }
            mCmFeetPicker.setValue(Integer.parseInt(mCmValueref));

            String mInchValueref = mCmValueref;
            if (index2 != -1) {
                mInchValueref = heightfield.substring(index1 + 2, index2);
                calculatedInch = Integer.parseInt(mInchValueref);
            }
            mInchPicker.setValue(Integer.parseInt(mInchValueref));

            mCmInchPicker.setValue(1);
        }

        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set copies the picker values into mCm, or into mFeet and mInch, and rewrites the
                // field. It then makes the chosen unit the saved one through counter and copies
                // all three strings; the unit not touched keeps its previous value.
                if (heightPickerStatus == 1) {

                    mCm = String.valueOf(mCmFeetPicker.getValue());

                    etHeight.setText(mCmFeetPicker.getValue() + " " + getString(R.string.UserInfo_lbl_CentimeterUnit));
                } else if (heightPickerStatus == 2) {

                    mFeet = String.valueOf(mCmFeetPicker.getValue());

                    mInch = String.valueOf(mInchPicker.getValue());

                    etHeight.setText(mCmFeetPicker.getValue() + "' " + mInchPicker.getValue()
                            + getString(R.string.UserInfo_lbl_InchesDisplayUnit));
                }
                counter = heightPickerStatus;
                strCm = mCm;
                strFeet = mFeet;
                strInch = mInch;
                dismiss(TAG, alertDialog);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel restores only the unit status. The picker values are dropped with the
                // dialog, and mCm, mFeet and mInch keep their last confirmed values.
                heightPickerStatus = previousPickerStatus;
                dismiss(TAG, alertDialog);
            }
        });
        show(TAG, alertDialog);
    }

    /**
     * Listener of the main picker. In feet mode it resets the inch range to 0–11 and then enforces
     * the imperial limits: at 1 foot the inches may not go below 4, and at 7 feet not above 3, so
     * the dialog spans 1' 4" to 7' 3". Moving from 6' 8" to 7' clamps the inches to 3.
     */
    private final NumberPicker.OnValueChangeListener valueCMChange = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            if (heightPickerStatus == 1) {
                // In centimetre mode only calculatedCM is tracked, and the range change applies to
                // the inch picker, which is hidden.
                calculatedCM = newVal;
                setNumberPickerRangeAndValue(4, 11, -1);

            } else if (heightPickerStatus == 2) {
                calculatedFeet = newVal;
                setNumberPickerRangeAndValue(0, 11, -1);

                if (calculatedFeet == 1 && calculatedInch <= 4) {
                    calculatedInch = 4;
                    setNumberPickerRangeAndValue(4, 11, 4);


                } else if (calculatedFeet == 7 && calculatedInch >= 3) {
                    calculatedInch = 3;
                    setNumberPickerRangeAndValue(0, 3, 3);

                }
            }
        }
    };

    /**
     * Applies the same limits when the inches change. At 1 foot any value up to 4 snaps to 4, and
     * at 7 feet any value from 3 up snaps to 3; otherwise the full 0–11 range is restored and the
     * new value is kept.
     */
    private final NumberPicker.OnValueChangeListener valueInchChange = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            if (calculatedFeet == 1 && newVal <= 4) {
                calculatedInch = 4;
                setNumberPickerRangeAndValue(4, 11, 4);
            } else if (calculatedFeet == 7 && newVal >= 3) {
                calculatedInch = 3;
                setNumberPickerRangeAndValue(0, 3, 3);

            } else {
                setNumberPickerRangeAndValue(0, 11, -1);

                calculatedInch = newVal;
            }
        }
    };

    /**
     * A value of -1 keeps the current value. The value is set before the bounds, and NumberPicker
     * clamps its current value when min or max changes, so a value of 9 given bounds 0–3 ends at
     * 3.
     */
    private void setNumberPickerRangeAndValue(int min, int max, int value) {
        if (value != -1) {
            mInchPicker.setValue(value);
        }
        mInchPicker.setMaxValue(max);
        mInchPicker.setMinValue(min);
    }

    /**
     * Unit picker listener: index 0 switches to centimetres and index 1 to feet and inches,
     * converting the working height so it stays about the same.
     */
    private final NumberPicker.OnValueChangeListener valueChange = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            if (newVal == 0 && picker.getId() == mCmInchPicker.getId()) {
                heightPickerStatus = 1;

                mInchPicker.setVisibility(View.GONE);

                mCmFeetPicker.setMinValue(startCm);
                mCmFeetPicker.setMaxValue(endCm);
                mCmFeetPicker.setWrapSelectorWheel(false);
                mCmFeetPicker.setOnValueChangedListener(valueCMChange);

                NumberPicker numberPicker = (NumberPicker) alertDialog.findViewById(R.id.number_picker1);

                // The imperial maximum of 7' 3" maps straight to endCm. Otherwise total inches ×
                // 2.54 are rounded, so 5' 7" gives 67 × 2.54 = 170.18, or 170.
                if (calculatedFeet == 7 && calculatedInch == 3) {
                    calculatedCM = endCm;
                } else {
                    float calculatedCMValue = calculatedFeet * 12 + calculatedInch;
                    calculatedCMValue = Math.round(calculatedCMValue * 2.54);
                    calculatedCM = (int) calculatedCMValue;
                }
                mCmFeetPicker.setValue(calculatedCM);


                LinearLayout.LayoutParams param1 = new TableLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.5f);
                param1.setMargins(8, 8, 8, 8);
                mCmFeetPicker.setLayoutParams(param1);
                mCmInchPicker.setLayoutParams(param1);
            } else if (newVal == 1 && picker.getId() == mCmInchPicker.getId()) {
                heightPickerStatus = 2;

                mInchPicker.setVisibility(View.VISIBLE);
                mInchPicker.setOnValueChangedListener(valueInchChange);

                mCmFeetPicker.setMinValue(1);
                mCmFeetPicker.setMaxValue(7);
                mCmFeetPicker.setWrapSelectorWheel(false);
                mCmFeetPicker.setOnValueChangedListener(valueCMChange);

                // Centimetres are converted back to feet and inches as in updateProfileSettings,
                // with 12 rounded inches carried into the feet, so 170 gives 5' 7".
                calculatedFeet = (int) (calculatedCM / 30.48);
                inchVal = (float) (calculatedCM * 0.3937008);
                calculatedInch = (int) Math.round((inchVal / 12.0 - calculatedFeet) * 12.0);


                if (calculatedInch == 12) {
                    calculatedFeet++;
                    calculatedInch = 0;
                }

                mInchPicker.setValue(calculatedInch);

                mCmFeetPicker.setValue(calculatedFeet);

                // With three pickers visible, each gets weight 1.
                LinearLayout.LayoutParams param1 = new TableLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

                param1.setMargins(8, 8, 8, 8);
                mCmFeetPicker.setLayoutParams(param1);
                mInchPicker.setLayoutParams(param1);
                mCmInchPicker.setLayoutParams(param1);
            }
        }
    };

    /**
     * Shows calDOB with the app's DATE_FORMAT. If formatting with that pattern throws,
     * DATE_FORMAT_YYYYMMDD is used instead.
     */
    private void setETDob() {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);
            etDOBDayOfMonth.setText(simpleDateFormat.format(calDOB.getTime()));
        } catch (Exception ex) {
            log.error(TAG + " setETDob " + ex.getMessage(), ex);
            etDOBDayOfMonth.setText(DATE_FORMAT_YYYYMMDD.format(calDOB.getTime()));
        }
    }

    /**
     * Does no real background work: doInBackground just returns its argument. The task exists to
     * show the wait dialog while getData fills the form in onPostExecute.
     */
    private class GetDataAsyncTask extends AsyncTask<Boolean, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // The wait dialog is shared with the other tasks of this fragment and is created only
            // once.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(UserProfileFragment.this.hmBaseViewBindingActivity);
            }
            try {
                progressDialog.setMessage(getString(R.string.Common_lbl_DialogPleaseWait));

                progressDialog.setCancelable(false);
                show(TAG, progressDialog);
            } catch (Exception ex) {
                App.error(ex);
            }
        }

        @Override
        protected Boolean doInBackground(Boolean... voids) {
            return voids[0];
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            getData();
            if (progressDialog.isShowing()) {
                dismiss(TAG, progressDialog);
            }
        }
    }

    /**
     * Marks the session as non-guest, adds the stored email and password to the details, and
     * fetches the Synchronization preferences before the registration task starts.
     * getDeviceIdForDevice needs those preferences. A failure to start the task is only logged.
     */
    private void updateSiteUser(UserDetails userDetails) {
        IS_GUEST = false;
        userDetails.setEmail(EMAIL_ID);
        userDetails.setPassword(PASSWORD);

        synchronizationPreferences = hmBaseViewBindingActivity.getSharedPreferences("Synchronization", Context.MODE_PRIVATE);

        try {
            updateSiteUserRegistrationTask = new UpdateSiteUserRegistrationTask(userDetails);
            updateSiteUserRegistrationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ex) {
            App.error(TAG, "UserOperationTask()", ex);
            log.error("UserOperationTask() - ", ex);
        }

    }

    /**
     * Posts the registration update built by getUpdateSiteUserInfoMap and returns the raw response
     * body. Exceptions are logged, and whatever webResponse already holds is returned.
     */
    private String callUpdateSiteWebService(final UserDetails userDetails) {


        CallRestAPIService callRestAPIService = new CallRestAPIService();

        String uriString = "https://sync.healthapi.example/WebAPI/User/PostUpdateRegistrationDetails/";

        try {
            webResponse = callRestAPIService.callWebService(uriString, getUpdateSiteUserInfoMap(userDetails), null);
        } catch (Exception ex) {
            App.error(TAG, "callUpdateSiteWebService", ex);

        }

        return webResponse;
    }

    /**
     * The DOB typed in the form (DATE_FORMAT) is re-formatted as yyyy-MM-dd, and an empty string
     * is sent if it is missing or cannot be parsed. Gender comes from Constants, which the Next
     * handler has just set from the radio buttons.
     */
    private Map<Object, Object> getUpdateSiteUserInfoMap(UserDetails userDetails) {
        Map<Object, Object> updateSiteUserInfoMap = new HashMap<>();

        Date DOB = null;
        SimpleDateFormat updateSiteSimpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        try {
            DOB = updateSiteSimpleDateFormat.parse(userDetails.getDOB());
        } catch (ParseException | NullPointerException ex) {
            App.error(TAG, "getUpdateSiteUserInfoMap 1", ex);
        }

        updateSiteSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dateOfBirth = "";
        if (DOB != null) {
            dateOfBirth = updateSiteSimpleDateFormat.format(DOB);
        }
        updateSiteUserInfoMap.put("Email", EMAIL_ID);
        updateSiteUserInfoMap.put("Password", PASSWORD);
        updateSiteUserInfoMap.put("FirstName", userDetails.getFirstName());
        updateSiteUserInfoMap.put("LastName", userDetails.getLastName());
        updateSiteUserInfoMap.put("Gender", Gender);
        updateSiteUserInfoMap.put("DOB", dateOfBirth);
        try {
            updateSiteUserInfoMap.put("HeightCm", userDetails.getHeightCm());
            updateSiteUserInfoMap.put("HeightFeet", userDetails.getHeightFeet());
            updateSiteUserInfoMap.put("HeightInch", userDetails.getHeightInch());
        } catch (NullPointerException ex) {
            App.error(TAG, "getUpdateSiteUserInfoMap 2", ex);
        }
        // Fixed fields mark the request type and origin. The settings map comes from
        // getSystemSettingsMap and the culture from LANGUAGE.
        updateSiteUserInfoMap.put("UserLevel", "Advanced");
        updateSiteUserInfoMap.put("IsCreateFromIPhone", true);
        updateSiteUserInfoMap.put("Source", APP_TYPE_AND_VERSION);
        updateSiteUserInfoMap.put("KeyIdentifier", KEY_IDENTIFIER);
        updateSiteUserInfoMap.put("Settings", getSystemSettingsMap());
        updateSiteUserInfoMap.put("culture", LANGUAGE);
        return updateSiteUserInfoMap;
    }

    /**
     * Obtains a device id in three calls: log in for an access token, request the id with that
     * token, then log out. A token that differs from the cached one, and the sync interval, are
     * saved per USER_ID in the Synchronization preferences. Returns an empty string when the user
     * status is not Valid or any step throws.
     */
    private String getDeviceIdForDevice(String finalIdentifier, String softwareType, String releaseVersion) {
        String deviceIdResponse = "";
        try {
            currentAccessToken = synchronizationPreferences.getString("AccessToken_" + USER_ID, "");

            CallRestAPIService callRestAPIService = new CallRestAPIService();
            String loginToAPIUriString = "https://sync.healthapi.example/WebAPI/Common/LoginToAPI/";
            String loginToAPIResponse = callRestAPIService.callWebService(loginToAPIUriString, ApiPrepration.getAccessTokenJsonData(true, finalIdentifier), false);

            App.info(TAG, "Get Access Token Response received");

            Gson gson = new Gson();
            AccessToken accessTokenObject = gson.fromJson(loginToAPIResponse, AccessToken.class);
            if (accessTokenObject.getUserStatus().equals("Valid")) {
                if (!currentAccessToken.equals(accessTokenObject.getAccessToken())) {
                    synchronizationPreferences.edit().putString("AccessToken_" + USER_ID, accessTokenObject.getAccessToken()).commit();
                    currentAccessToken = accessTokenObject.getAccessToken();
                }
                synchronizationPreferences.edit().putInt("SyncIntervalTime_" + USER_ID, accessTokenObject.getSyncIntervalTime()).commit();

                FINAL_IDENTIFIER = finalIdentifier;
                Map<Object, Object> keyValuePairs = new HashMap<Object, Object>();
                keyValuePairs.put("finalidentifier", finalIdentifier);
                keyValuePairs.put("SoftwareType", softwareType);
                keyValuePairs.put("ReleaseVersion", releaseVersion);
                String url = "https://sync.healthapi.example/WebAPI/User/GetDeviceIdForDevice/";
                deviceIdResponse = callRestAPIService.callWebService(url, keyValuePairs, currentAccessToken, 10000, false);

                String responseMsgForBlockAcc = "";
                url = "https://sync.healthapi.example/WebAPI/Common/LogoutFromAPI/";
                responseMsgForBlockAcc = callRestAPIService.callWebService(url, ApiPrepration.getAccessTokenJsonData(false, finalIdentifier), false);
                App.info(TAG, "Expired Access Token Response : " + responseMsgForBlockAcc);
            }
        } catch (Exception ex) {
            App.error(TAG, "getDeviceIdForDevice()", ex);
            log.error("getDeviceIdForDevice() - ", ex);
            deviceIdResponse = "";
        }

        return deviceIdResponse;
    }

    /**
     * Builds the Settings row from the response. As a side effect it applies the response's
     * metric, time and date formats to Constants and the base activity. The version text is
     * "Version " plus the installed versionName, or empty if the package is not found.
     */
    private ContentValues getUpdateSiteUserSystemSettingsContentValues() {

        ContentValues systemSetting = new ContentValues();

        systemSetting.put("UserId", USER_ID);
        systemSetting.put("DateFormat", updateDetails.getSettings().getDateFormat());
        systemSetting.put("TimeFormat", updateDetails.getSettings().getTimeFormat());
        systemSetting.put("MetricFormat", updateDetails.getSettings().getMetricFormat());
        Constants.METRIC_FORMAT = updateDetails.getSettings().getMetricFormat();
        Constants.TIME_FORMAT = updateDetails.getSettings().getTimeFormat();

        HMBaseViewBindingActivity.setDateFormats(updateDetails.getSettings().getDateFormat());
        String versionNo = "";
        PackageManager packageManager = HMBaseViewBindingActivity.getInstance().getPackageManager();

        try {
            versionNo = "Version " + packageManager.getPackageInfo(HMBaseViewBindingActivity.getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            App.error(TAG, "getUpdateSiteUserSystemSettingsContentValues", ex);
        }

        systemSetting.put("Version", versionNo);
        systemSetting.put("FirstDayOfWeek", FIRST_DAY_OF_WEEK);
        systemSetting.put("GlobalTime", updateDetails.getSettings().getGlobalTime());
        systemSetting.put("CreatedDate", updateDetails.getSettings().getCreatedDate());
        systemSetting.put("UpdatedDate", updateDetails.getSettings().getUpdatedDate());
        systemSetting.put("Revision", updateDetails.getSettings().getRevision());
        systemSetting.put("DeletedDate", updateDetails.getSettings().getDeletedDate());
        systemSetting.put("IsDeleted", updateDetails.getSettings().getIsDeleted());
        systemSetting.put("IsNewRecord", updateDetails.getSettings().getIsNewRecord());
        systemSetting.put("Source", updateDetails.getSettings().getSource());

        return systemSetting;
    }

    /**
     * Sets Constants.DOB from the server DOB (yyyy-MM-dd'T'HH:mm:ss), falling back to the form's
     * DATE_FORMAT value and then to the current date. The HOUR, MINUTE, SECOND and MILLISECOND
     * fields are zeroed, and the result is stored with the millisecond pattern in the US locale,
     * such as 1990-03-07T00:00:00.000.
     */
    private void setDOBForUpdateSiteUser(UserDetails userDetails) throws ParseException {
        Date date = null;
        SimpleDateFormat updateSiteSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        try {
            date = updateSiteSimpleDateFormat.parse(updateDetails.getDOB());
        } catch (Exception ex) {
            App.error(TAG, "setDOBForUpdateSiteUser 1", ex);
            try {
                updateSiteSimpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
                date = updateSiteSimpleDateFormat.parse(userDetails.getDOB());
            } catch (Exception ex1) {
                App.error(TAG, "setDOBForUpdateSiteUser 2", ex1);
                date = null;
            }
        }

        try {
            Calendar calendar = Calendar.getInstance();
            if (date != null) {
                calendar.setTime(date);
            }
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            Date dateForSelectedUser = new Date(calendar.getTimeInMillis());
            SimpleDateFormat simpleDateFormatWithMS = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            DOB = simpleDateFormatWithMS.format(dateForSelectedUser);
        } catch (Exception ex) {
            App.error(TAG, "setDOBForUpdateSiteUser", ex);
        }
    }

    /**
     * Copies the device class configuration block of the response into a row for USER_ID; a null
     * block must be handled by the caller.
     */
    private ContentValues getDeviceClassConfigurationContentValues(PostUpdateRegistrationDetails pPostUpdateRegistrationDetails) {

        ContentValues deviceClassConfiguration = new ContentValues();

        deviceClassConfiguration.put("UserId", USER_ID);
        deviceClassConfiguration.put("DeviceClassJSON", pPostUpdateRegistrationDetails.getDeviceClassConfiguration().getDeviceClassJSON());
        deviceClassConfiguration.put("CreatedDate", pPostUpdateRegistrationDetails.getDeviceClassConfiguration().getCreatedDate());
        deviceClassConfiguration.put("UpdatedDate", pPostUpdateRegistrationDetails.getDeviceClassConfiguration().getUpdatedDate());
        deviceClassConfiguration.put("GlobalTime", pPostUpdateRegistrationDetails.getDeviceClassConfiguration().getGlobalTime());
        deviceClassConfiguration.put("Source", pPostUpdateRegistrationDetails.getDeviceClassConfiguration().getSource());
        deviceClassConfiguration.put("UpdatedSource", pPostUpdateRegistrationDetails.getDeviceClassConfiguration().getUpdatedSource());

        return deviceClassConfiguration;
    }

    /**
     * Builds row i of the response's duration settings. CreatedDate and Revision come from the
     * response's top level, not from the row itself.
     */
    private ContentValues getUpdateSiteUserDeviceClassSettingsContentValues(int i) {

        ContentValues deviceClassDurationSettings = new ContentValues();

        deviceClassDurationSettings.put("UserId", USER_ID);
        deviceClassDurationSettings.put("DeviceClassId", updateDetails.getDeviceClassDurationSetting().get(i).getDeviceClassId());
        deviceClassDurationSettings.put("Duration", updateDetails.getDeviceClassDurationSetting().get(i).getDuration());
        deviceClassDurationSettings.put("StartTime", updateDetails.getDeviceClassDurationSetting().get(i).getStartTime());
        deviceClassDurationSettings.put("EndTime", updateDetails.getDeviceClassDurationSetting().get(i).getEndTime());
        deviceClassDurationSettings.put("CreatedDate", updateDetails.getGlobalTime());
        deviceClassDurationSettings.put("UpdatedDate", updateDetails.getDeviceClassDurationSetting().get(i).getUpdatedDate());
        deviceClassDurationSettings.put("Revision", updateDetails.getRevision());
        deviceClassDurationSettings.put("DeletedDate", updateDetails.getDeviceClassDurationSetting().get(i).getDeletedDate());
        deviceClassDurationSettings.put("GlobalTime", updateDetails.getDeviceClassDurationSetting().get(i).getGlobalTime());
        deviceClassDurationSettings.put("Source", updateDetails.getDeviceClassDurationSetting().get(i).getSource());

        return deviceClassDurationSettings;
    }

    /**
     * IsNewRecord is always true, and CreatedDate is taken from the response's global time.
     */
    private ContentValues getUpdateSiteUserGlucoseSettingsContentValues() {
        ContentValues glucoseSettings = new ContentValues();

        glucoseSettings.put("UserId", USER_ID);
        glucoseSettings.put("DisplayUnit", updateDetails.getGlucoseSettings().getDisplayUnit());
        glucoseSettings.put("TargetStartValue_mmol", updateDetails.getGlucoseSettings().getTargetStartValue_mmol());
        glucoseSettings.put("TargetEndValue_mmol", updateDetails.getGlucoseSettings().getTargetEndValue_mmol());
        glucoseSettings.put("TargetStartValue_mgdl", updateDetails.getGlucoseSettings().getTargetStartValue_mgdl());
        glucoseSettings.put("TargetEndValue_mgdl", updateDetails.getGlucoseSettings().getTargetEndValue_mgdl());
        glucoseSettings.put("CreatedDate", updateDetails.getGlobalTime());
        glucoseSettings.put("Revision", updateDetails.getGlucoseSettings().getRevision());
        glucoseSettings.put("IsDeleted", updateDetails.getGlucoseSettings().getIsDeleted());
        glucoseSettings.put("IsNewRecord", true);
        glucoseSettings.put("GlobalTime", updateDetails.getGlucoseSettings().getGlobalTime());
        glucoseSettings.put("Source", updateDetails.getGlucoseSettings().getSource());

        return glucoseSettings;

    }

    /**
     * Copies the registered profile into Constants: names from the response, initials from the
     * form, and the creation date only when none is set yet. The DOB is normalised the same way as
     * in setDOBForUpdateSiteUser. Formats and glucose targets are applied last, and then the
     * device-related constants are cleared.
     */
    private void setDetailsForUpdateSiteUser(UserDetails userDetails) throws ParseException {
        FIRST_NAME = updateDetails.getFirstName();
        LAST_NAME = updateDetails.getLastName();
        INITIALS = userDetails.getInitials();

        if (TextUtils.isEmpty(USER_CREATED_DATE) && !TextUtils.isEmpty(updateDetails.getCreatedDate())) {
            USER_CREATED_DATE = updateDetails.getCreatedDate();
        }
        Date date = null;
        SimpleDateFormat updateSiteSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        try {
            date = updateSiteSimpleDateFormat.parse(updateDetails.getDOB());
        } catch (Exception ex) {
            App.error(TAG, "setDetailsForUpdateSiteUser 1", ex);
            try {

                updateSiteSimpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
                date = updateSiteSimpleDateFormat.parse(userDetails.getDOB());
            } catch (Exception ex1) {
                App.error(TAG, "setDetailsForUpdateSiteUser 2", ex);
                date = null;
            }

        }

        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Date dateForSelectedUser = new Date(calendar.getTimeInMillis());
        SimpleDateFormat simpleDateFormatWithMS = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        DOB = simpleDateFormatWithMS.format(dateForSelectedUser);
        Gender = updateDetails.getGender();
        EMAIL_ID = updateDetails.getEmail();
        PASSWORD = updateDetails.getPassword();
        encryptedPassword = updateDetails.getEncryptedPassword();
        FINAL_IDENTIFIER = updateDetails.getFinalIdentifier();
        HeightCM = updateDetails.getHeightCm();
        HeightFeet = updateDetails.getHeightFeet();
        HeightInch = updateDetails.getHeightInch();
        METRIC_FORMAT = updateDetails.getSettings().getMetricFormat();
        TIME_FORMAT = updateDetails.getSettings().getTimeFormat();
        HMBaseViewBindingActivity.setDateFormats(updateDetails.getSettings().getDateFormat());
        // Below variable are of glucose
        TargetStartValue_mgdl = Float.valueOf(updateDetails.getGlucoseSettings().getTargetStartValue_mgdl());
        TargetEndValue_mgdl = Float.valueOf(updateDetails.getGlucoseSettings().getTargetEndValue_mgdl());
        TargetStartValue_mmol = Float.valueOf(updateDetails.getGlucoseSettings().getTargetStartValue_mmol());
        TargetEndValue_mmol = Float.valueOf(updateDetails.getGlucoseSettings().getTargetEndValue_mmol());
        clearDeviceRelatedConstants();
    }

    /**
     * Saves a dashboard edit. updateProfileSettings runs in the background; then, on the UI
     * thread, the profile is propagated to scale records and services, BMR is refreshed, the
     * dashboard is updated and the fragment closes.
     */
    private class UpdateAsyncTask extends AsyncTask<Boolean, Void, Long> {
        @Override
        protected void onPreExecute() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(UserProfileFragment.this.hmBaseViewBindingActivity);
            }
            try {
                progressDialog.setMessage(getString(R.string.Common_lbl_DialogPleaseWait));

                progressDialog.setCancelable(false);
                show(TAG, progressDialog);
            } catch (Exception ex) {
                App.error(ex);
            }
        }

        @Override

        protected Long doInBackground(Boolean... voids) {
            return updateProfileSettings();
        }

        @Override
        protected void onPostExecute(Long value) {
            if (progressDialog.isShowing())
                dismiss(TAG, progressDialog);
            // The record in currentBF800User is only updated in the database; no scale service is
            // contacted for it.
            if (Constants.currentBF800User != null && !TextUtils.isEmpty(Constants.currentBF800User.getCreatedDate()) && !Constants.currentBF800User.isDeleted()) {
                Constants.currentBF800User.setDob(Constants.DOB);
                Constants.currentBF800User.setGender(Constants.Gender);
                Constants.currentBF800User.setHeight(Constants.HeightCM);
                deviceDataHelper.updateDeviceClientDetails(Constants.currentBF800User);

            }
            // Each call returns the possibly reloaded client record, which is stored back into its
            // Constants field. The last call passes no service class, so a connected scale of that
            // type is written through the dashboard's BLE object instead.
            Constants.currentBF600User = checkUpdateDeviceClientDetail(com.dalnenor.bleapi.enums.Enumeration.Device.BF600, "BF600", BF600DeviceConfiguration, Constants.currentBF600User, BF600ScaleService.isConnected, BF600ScaleService.class);
            Constants.currentSRBF788User = checkUpdateDeviceClientDetail(com.dalnenor.bleapi.enums.Enumeration.Device.SRBF788, "SR-BF788", SRBF788DeviceConfiguration, Constants.currentSRBF788User, SRBF788ScaleService.isConnected, SRBF788ScaleService.class);
            Constants.currentBF850User = checkUpdateDeviceClientDetail(com.dalnenor.bleapi.enums.Enumeration.Device.BF850, "BF850", BF850DeviceConfiguration, Constants.currentBF850User, BF850ScaleService.isConnected, BF850ScaleService.class);
            Constants.currentBF105User = checkUpdateDeviceClientDetail(com.dalnenor.bleapi.enums.Enumeration.Device.BF105, "BF105", BF105DeviceConfiguration, Constants.currentBF105User, BF105ScaleService.isConnected, BF105ScaleService.class);
            Constants.currentSRBF1User = checkUpdateDeviceClientDetail(com.dalnenor.bleapi.enums.Enumeration.Device.SRBF1, "SRBF1", SRBF1DeviceConfiguration, Constants.currentSRBF1User, SRBF1ScaleService.isConnected, SRBF1ScaleService.class);
            Constants.currentBF950User = checkUpdateDeviceClientDetail(com.dalnenor.bleapi.enums.Enumeration.Device.BF950, "BF950", BF950DeviceConfiguration, Constants.currentBF950User, BF950ScaleService.isConnected, BF950ScaleService.class);
            Constants.currentBF1000User = checkUpdateDeviceClientDetail(com.dalnenor.bleapi.enums.Enumeration.Device.BF1000, "BF1000", BF1000DeviceConfiguration, Constants.currentBF1000User, BF1000ScaleService.isConnected, BF1000ScaleService.class);
            Constants.currentBF720User = checkUpdateDeviceClientDetail(com.dalnenor.bleapi.enums.Enumeration.Device.BF720, "BF720", BF720DeviceConfiguration, Constants.currentBF720User, BF720ScaleService.isConnected, null);
            DeviceClientDetails bf950DeviceClientDetails = Constants.currentBF950User;



            // A client in Tare user mode is switched to Normal once the DOB from getDOB gives an
            // age above 2. Its advanced settings become {"Status":0}, and the Tare settings row
            // gets EndDate set to now, plus updated timestamps with GlobalTime in UTC.
            if (bf950DeviceClientDetails != null && !bf950DeviceClientDetails.isDeleted() && bf950DeviceClientDetails.getUserMode() == Enumeration.UserMode.Tare.getUserMode() && com.obbetia.connect.healthmanager.core.util.Utilities.getAgeCalculated(new DateTime(UserProfileFragment.getDOB())) > 2f) {
                try {
                    Constants.currentBF950User.setUserMode(Enumeration.UserMode.Normal.getUserMode());
                    JSONObject scaleSettings = new JSONObject();
                    scaleSettings.put("Status", 0);
                    Constants.currentBF950User.setAdvancedScaleSettings(scaleSettings.toString());
                    deviceDataHelper.updateDeviceClientDetails(Constants.currentBF950User);

                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    ContentValues values = new ContentValues();
                    Calendar calendar = App.getCalendar();
                    values.put("EndDate", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(calendar.getTime()));
                    values.put("UpdatedDate", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(new Date()));
                    values.put("GlobalTime", format.format(new Date()));
                    mAdvancedScaleSettingsDataHelper.updateAdvancedScaleSettings(values, Enumeration.UserMode.Tare.getUserMode());
                } catch (Exception e) {
                    log.error(TAG + "_" + "UpdateAsyncTask" + " " + "BF950", e);
                    e.printStackTrace();
                }
            }
            // BMR is recomputed from the stored weight in kilograms after the profile change and
            // saved with the activity sensor settings. If calculateBMR throws a ParseException,
            // the value 0 is stored.
            String tag = "BMR";
            Constants.isGewichtRecordAddedOrUpdated = true;

            App.debug("old " + tag, "old " + tag + " : " + Constants.currentUserActivitySensorSettings.getBMR());
            int Bmr = 0;
            try {
                Bmr = Utilities.calculateBMR(Constants.currentUserActivitySensorSettings.getWeightKg());
            } catch (ParseException e) {
                log.error(TAG + "_" + "UpdateAsyncTask" + " new " + "calculateBMR" + " " + (Constants.currentUserActivitySensorSettings == null ? " " : Constants.currentUserActivitySensorSettings.getWeightKg()), e);
            }
            App.debug("new " + tag, "new " + tag + " : " + Bmr);
            Constants.currentUserActivitySensorSettings.setBMR(Bmr);
            settingsDataHelper.updateASSettings(Constants.currentUserActivitySensorSettings);
            App.debug("new " + tag + " updated", "new " + tag + " updated");
            ((DashboardActivity) UserProfileFragment.this.getActivity()).updateCurrentUserData(userDetail);
            // The dashboard has already received userDetail, reloaded at the end of
            // updateProfileSettings, before this back navigation closes the screen.
            hmBaseViewBindingActivity.onBackPressed();
        }
    }

    /**
     * Registers the site user with the web API, rebuilds the local account from the response and
     * runs a full synchronisation. doInBackground returns START_DEVICE_INFO_SCREEN only after a
     * successful sync, and ERROR in every other case: a null response, the max-failed-password
     * flag, a sync result other than success, or an exception.
     */
    public class UpdateSiteUserRegistrationTask extends AsyncTask<Void, String, Integer> {
        private final static int START_DEVICE_INFO_SCREEN = 1;
        private final static int ACCOUNT_BLOCKED = 2;
        private final static int ERROR = 3;
        private UserDetails userDetails;

        UpdateSiteUserRegistrationTask(UserDetails userDetails) {
            this.userDetails = userDetails;
        }

        @Override
        protected void onPreExecute() {
            if (progressDialog == null) {
                // Without an existing wait dialog, one is created on the base activity's static
                // instance.
                progressDialog = new ProgressDialog(HMBaseViewBindingActivity.getInstance());
            }
            if (!progressDialog.isShowing()) {
                progressDialog.setMessage(getResources().getString(R.string.Common_lbl_DialogPleaseWait));
                progressDialog.setCancelable(false);
                show(TAG, progressDialog);
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                String postUpdateRegistrationDetailsResponse = callUpdateSiteWebService(userDetails);
                Gson gson = new Gson();
                updateDetails = gson.fromJson(postUpdateRegistrationDetailsResponse, PostUpdateRegistrationDetails.class);

                if (updateDetails != null && !updateDetails.getsendMaxFailedPasswordAttemptEmail()) {
                    // Device id fallback order is the response's DeviceId, then SourceDeviceID,
                    // then a fresh id from getDeviceIdForDevice. Quotes and surrounding spaces are
                    // stripped before the value becomes APP_DEVICE_ID.
                    String currentDeviceId = updateDetails.getDeviceId();
                    if (currentDeviceId == null)
                        currentDeviceId = updateDetails.getSourceDeviceID();
                    if (currentDeviceId == null) {
                        currentDeviceId = getDeviceIdForDevice(updateDetails.getFinalIdentifier(), "AN", com.obbetia.connect.healthmanager.core.util.Utilities.getVersionNumber(new SynchronizationDataHelper(hmBaseViewBindingActivity).getVersionNr()));
                    }
                    Constants.APP_DEVICE_ID = currentDeviceId.replace("\"", "").trim();
                    // Sync Start - Store entry in User table
                    SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
                    try {
                        // The User row is inserted first, and USER_ID is then looked up by
                        // FinalIdentifier, because every later row and the IsLastActive update use
                        // that id.
                        sqLiteDatabase.insert("User", null, getUpdateSiteUserContentValues(updateDetails, userDetails));
                    } catch (ParseException ex) {

                        App.error(TAG, "UpdateSiteUserRegistrationTask", ex);
                    }
                    Cursor cursorUser = sqLiteDatabase.rawQuery("Select * from User Where FinalIdentifier=?", new String[]{updateDetails.getFinalIdentifier()});
                    cursorUser.moveToFirst();
                    USER_ID = cursorUser.getInt(cursorUser.getColumnIndex("UserId"));
                    cursorUser.close();


                    // A configuration from the response is stored as it is; otherwise
                    // LoginFragment generates a default one. The flag below makes the base
                    // activity reload the device class categories.
                    if (updateDetails.getDeviceClassConfiguration() != null) {
                        App.debug(TAG, "DeviceClassConfiguration is not null so direct insert resp");
                        sqLiteDatabase.insert("DeviceClassConfiguration", null, getDeviceClassConfigurationContentValues(updateDetails));
                    } else {
                        App.debug(TAG, "DeviceClassConfiguration is null so we have to prepare and insert it");
                        sqLiteDatabase.insert("DeviceClassConfiguration", null, LoginFragment.generateDeviceClassConfigurationContentValues(hmBaseViewBindingActivity));

                    }
                    HMBaseViewBindingActivity.isRequireLoadDeviceClassCategory = true;


                    sqLiteDatabase.insert("Settings", null, getUpdateSiteUserSystemSettingsContentValues());
                    // Settings must be inserted before setDOBForUpdateSiteUser, because the
                    // settings builder also sets the date formats in Constants.
                    setDOBForUpdateSiteUser(userDetails);

                    insertActivitySensorSettings(TAG, updateDetails.getActivitySensorSettings(), settingsDataHelper);

                    // One DeviceClassDurationSettings row is inserted for each entry of the
                    // response list.
                    for (int i = 0; i < updateDetails.getDeviceClassDurationSetting().size(); i++) {
                        sqLiteDatabase.insert("DeviceClassDurationSettings", null, getUpdateSiteUserDeviceClassSettingsContentValues(i));
                    }

                    sqLiteDatabase.insert("GlucoseSettings", null, getUpdateSiteUserGlucoseSettingsContentValues());

                    insertSyncRecordHistory();
                    insertUserSyncSettings();
                    //update Islastactive mark 0 to other user
                    sqLiteDatabase.execSQL("Update User set IsLastActive=0 where UserId <>" + USER_ID);

                    // The shared database handle is released before the Constants are updated and
                    // synchronisation starts.
                    DatabaseManager.getInstance().closeDatabase();
                    // Sync End
                    Constants.IS_CLOUD = false;
                    Constants.IS_GUEST = false;
                    try {
                        setDetailsForUpdateSiteUser(userDetails);
                    } catch (ParseException ex) {

                        App.error(TAG, "UpdateSiteUserRegistrationTask", ex);
                    }
                    // The progress text switches to the sync message, which onProgressUpdate shows
                    // in the shared dialog.
                    publishProgress(getString(R.string.Onboarding_lbl_SyncData));
                    Synchronization synchronization = new Synchronization(HMBaseViewBindingActivity.getInstance());
                    int syncResult = synchronization.startSynchronization();
                    // Only SYNCHRONIZATION_SUCCESSFUL leads to the next screen. The other known
                    // results are just logged and end with ERROR below.
                    if (syncResult == Synchronization.INVALID_USER) {
                        log.debug(TAG + " " + "UpdateSiteUserRegistrationTask Synchronization : " + "INVALID_USER");
                        App.debug(TAG, " " + "UpdateSiteUserRegistrationTask Synchronization : " + "INVALID_USER");
                    } else if (syncResult == Synchronization.DELETED_USER) {
                        log.debug(TAG + " " + "UpdateSiteUserRegistrationTask Synchronization : " + "DELETED_USER");
                        App.debug(TAG, " " + "UpdateSiteUserRegistrationTask Synchronization : " + "DELETED_USER");
                    } else if (syncResult == Synchronization.USER_LOKED) {
                        log.debug(TAG + " " + "UpdateSiteUserRegistrationTask Synchronization : " + "USER_LOKED");
                        App.debug(TAG, " " + "UpdateSiteUserRegistrationTask Synchronization : " + "USER_LOKED");
                    } else if (syncResult == Synchronization.SYNCHRONIZATION_SUCCESSFUL) {
                        log.debug(TAG + " " + "UpdateSiteUserRegistrationTask Synchronization : " + "SYNCHRONIZATION_SUCCESSFUL");
                        App.debug(TAG, " " + "UpdateSiteUserRegistrationTask Synchronization : " + "SYNCHRONIZATION_SUCCESSFUL");
                        publishProgress(getString(R.string.Onboarding_lbl_SyncComplete));
                        return START_DEVICE_INFO_SCREEN;
                    }

                } else {
                    log.error(TAG + " " + "UpdateSiteUserRegistrationTask" + " : Regstration Response or Final Identifier was null");
                    App.debug(TAG, "UpdateSiteUserRegistrationTask : Regstration Response or Final Identifier was null");
                    return ERROR;
                }
            } catch (Exception ex) {
                log.error(TAG + " " + "UpdateSiteUserRegistrationTask" + " : Error while registration " + ex.getMessage());
                App.error(TAG, "UpdateSiteUserRegistrationTask Error while registration", ex);
                return ERROR;
            }
            return ERROR;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Runs on the UI thread and replaces the wait dialog's message with the published
            // text.
            progressDialog.setMessage(values[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {

            if (progressDialog.isShowing()) {
                dismiss(TAG, progressDialog);
            }
            // On success, the temperature unit is set, the logged-in screen is pushed and
            // site-user mode ends. ERROR shows the request-failed message instead.
            if (result == START_DEVICE_INFO_SCREEN) {
                TemperatureDataHelper temperatureDataHelper = new TemperatureDataHelper(hmBaseViewBindingActivity);
                temperatureDataHelper.setTemperatureUnit();
                hmBaseViewBindingActivity.pushFrg(hmBaseViewBindingActivity, LoggedInFragment.getInstance(), true);
                IS_UPDATE_SITE_USER = false;
            } else if (result == ACCOUNT_BLOCKED) {
                showError(hmBaseViewBindingActivity, getResources().getString(R.string.Global_lbl_AccountBlockDescription));
            } else if (result == ERROR) {
                showError(hmBaseViewBindingActivity, getResources().getString(R.string.Common_lbl_ServerRequestMsgFailed));
            }
        }
    }

}
