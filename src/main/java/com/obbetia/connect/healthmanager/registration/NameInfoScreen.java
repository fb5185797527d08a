/*
 * Collects a first and last name during sign-up and then follows one of two paths, chosen by the
 * static Constants.IS_CLOUD flag. On the local path it validates the names and passes them, with
 * the email, password and newsletter extras it received, on to the personal-info screen. On the
 * cloud path it validates, checks connectivity and shows a terms dialog; sign-up then runs a
 * background task. That task builds a nested map from the stored User, Settings, GlucoseSettings
 * and ASSettings rows, posts it, parses the JSON reply with Gson, rewrites Source prefixes across
 * many tables, writes the returned values over the local rows and seeds the sync bookkeeping
 * tables. Much state is shared through static Constants fields. The readers both fill and copy
 * these fields, and the writers depend on newUserDetails being parsed first.
 */
package com.obbetia.connect.healthmanager.registration;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.obbetia.connect.healthmanager.Application.ApplicationMgmt;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.TabbedActivity;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.PostCreateNewUserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.webservices.PostCreateNewUserService;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.settings.Synchronization;
import com.obbetia.connect.util.BaseActivity;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NameInfoScreen extends BaseActivity implements OnClickListener {

	private final Logger log = LoggerFactory.getLogger(NameInfoScreen.class);
	/**
	 * Set by the terms and privacy link buttons so the dismiss listener reopens the terms dialog
	 * once the link has been launched. The listener clears it after reopening.
	 */
	private boolean isTermsOfUserClicked = false;
	private EditText etFirstName = null;
	private EditText etLastName = null;
	private Button btnNameInfoNext = null;
	private Button btnNameInfoPrev = null;
	/**
	 * Intent that started this screen. Its EmailID, Password and isSubscribedForNewsLetters extras
	 * are forwarded to neighbouring screens and into the account request.
	 */
	private Intent userInfoIntent;
	private ProgressDialog progressDialog = null;
	private AlertDialog alertBtnDialog = null;
	private Button btnTermsConditions = null, btnDataPrivacyPolicies = null, btnCancel = null, btnSignUp = null;
	private String webResponse;
	/**
	 * Most recent error dialog. Its own OK button dismisses it through this field, so a later
	 * showError call replaces the instance that button refers to.
	 */
	private AlertDialog alertDialog;
	/**
	 * Parsed server reply. It is null until doInBackground parses the response, and every *CV
	 * helper and getDeviceSettingsCV dereferences it, so they must run only after that point.
	 */
	private PostCreateNewUserDetails newUserDetails;
	private static final String TAG = NameInfoScreen.class.getSimpleName();
	private SettingsDataHelper settingsDataHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_name_info_screen);

		userInfoIntent = getIntent();
		etFirstName = (EditText) findViewById(R.id.edFirstName);
		etLastName = (EditText) findViewById(R.id.edLastName);
		btnNameInfoNext = (Button) findViewById(R.id.btn_name_info_next);
		btnNameInfoPrev = (Button) findViewById(R.id.btn_name_info_prev);

		btnNameInfoNext.setOnClickListener(this);
		btnNameInfoPrev.setOnClickListener(this);
		settingsDataHelper = new SettingsDataHelper(this);
		// Prefills the name fields from extras, which matters when a later screen sends the user
		// back here with names already entered.
		checkForDetails();
	}

	/**
	 * Reads the first Settings row for Constants.USER_ID into the static Constants fields, then
	 * builds the map from those fields. When no row exists, the map carries whatever values the
	 * Constants already held rather than being empty.
	 */
	private Map<Object, Object> getSystemSettings() {

		HashMap<Object, Object> settingsMap = new HashMap<>();
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = myDb.query("Settings", null, "UserId=" + Constants.USER_ID, null, null, null, null);
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				if (!cursor.isAfterLast()) {
					// The values are written into Constants as well as returned, so other code
					// that reads Constants sees the same settings that were sent.
					Constants.DATE_FORMAT = cursor.getString(cursor.getColumnIndex("DateFormat"));
					Constants.TIME_FORMAT = cursor.getString(cursor.getColumnIndex("TimeFormat"));
					Constants.METRIC_FORMAT = cursor.getString(cursor.getColumnIndex("MetricFormat"));
					Constants.LANGUAGE = cursor.getString(cursor.getColumnIndex("Language"));
					Constants.FIRST_DAY_OF_WEEK = cursor.getInt(cursor.getColumnIndex("FirstDayOfWeek"));
				}
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();

		settingsMap.put("TimeFormat", Constants.TIME_FORMAT);
		settingsMap.put("DateFormat", Constants.DATE_FORMAT);
		settingsMap.put("MetricFormat", Constants.METRIC_FORMAT);
		settingsMap.put("Language", Constants.LANGUAGE);
		settingsMap.put("FirstDayOfWeek", Constants.FIRST_DAY_OF_WEEK);
		return settingsMap;
	}

	/**
	 * Same pattern as getSystemSettings for the GlucoseSettings table: the first row refreshes the
	 * Constants glucose fields, and the map is built from those fields even when no row was found.
	 */
	private Map<Object, Object> getGlucoseSettings() {
		HashMap<Object, Object> glucoseInfoMap = new HashMap<>();

		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = myDb.query("GlucoseSettings", null, "UserId=" + Constants.USER_ID, null, null, null, null);

		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				if (!cursor.isAfterLast()) {
					// Slashes in the stored unit become underscores, e.g. "mg/dL" is kept as
					// "mg_dL" in Constants.DisplayUnit and in the map.
					Constants.DisplayUnit = cursor.getString(cursor.getColumnIndex("DisplayUnit")).replaceAll("/", "_");
					Constants.TargetStartValue_mmol = cursor.getFloat(cursor
							.getColumnIndex("TargetStartValue_mmol"));
					Constants.TargetEndValue_mmol = cursor.getFloat(cursor.getColumnIndex("TargetEndValue_mmol"));
					Constants.TargetStartValue_mgdl = cursor.getFloat(cursor
							.getColumnIndex("TargetStartValue_mgdl"));
					Constants.TargetEndValue_mgdl = cursor.getFloat(cursor.getColumnIndex("TargetEndValue_mgdl"));
					Constants.GLOBAL_TIME = cursor.getString(cursor.getColumnIndex("GlobalTime"));
				}
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();

		glucoseInfoMap.put("DisplayUnit", Constants.DisplayUnit);
		glucoseInfoMap.put("TargetStartValue_mmol", Constants.TargetStartValue_mmol);
		glucoseInfoMap.put("TargetEndValue_mmol", Constants.TargetEndValue_mmol);
		glucoseInfoMap.put("TargetStartValue_mgdl", Constants.TargetStartValue_mgdl);
		glucoseInfoMap.put("TargetEndValue_mgdl", Constants.TargetEndValue_mgdl);
		// The key here is GLOBAL_TIME, unlike the column name GlobalTime read above.
		glucoseInfoMap.put("GLOBAL_TIME", Constants.GLOBAL_TIME);
		return glucoseInfoMap;
	}

	/**
	 * Reads only the goal steps and the walk and run stride lengths from ASSettings into
	 * Constants. Weight and the other sensor values are not part of this map.
	 */
	private Map<Object, Object> getASInfoSettings() {

		HashMap<Object, Object> asInfoMap = new HashMap<>();
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

		Cursor cursor = myDb.query("ASSettings", null, "UserId=" + Constants.USER_ID, null, null, null, null);
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				if (!cursor.isAfterLast()) {
					Constants.GoalSteps = cursor.getInt(cursor.getColumnIndex("GoalSteps"));

					Constants.StrideWalkCm = cursor.getInt(cursor.getColumnIndex("StrideWalkCm"));
					Constants.StrideWalkFt = cursor.getInt(cursor.getColumnIndex("StrideWalkFt"));
					Constants.StrideWalkInch = cursor.getInt(cursor.getColumnIndex("StrideWalkInch"));

					Constants.StrideRunCm = cursor.getInt(cursor.getColumnIndex("StrideRunCm"));
					Constants.StrideRunFt = cursor.getInt(cursor.getColumnIndex("StrideRunFt"));
					Constants.StrideRunInch = cursor.getInt(cursor.getColumnIndex("StrideRunInch"));
				}
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		asInfoMap.put("GoalSteps", Constants.GoalSteps);
		asInfoMap.put("StrideWalkCm", Constants.StrideWalkCm);
		asInfoMap.put("StrideWalkFt", Constants.StrideWalkFt);
		asInfoMap.put("StrideWalkInch", Constants.StrideWalkInch);
		asInfoMap.put("StrideRunCm", Constants.StrideRunCm);
		asInfoMap.put("StrideRunFt", Constants.StrideRunFt);
		asInfoMap.put("StrideRunInch", Constants.StrideRunInch);

		return asInfoMap;
	}

	/**
	 * Runs on the background thread from doInBackground. It loads birth date, height and gender
	 * for the current user into Constants, takes the names from the edit fields and posts the map
	 * from getUserInfoMap. The raw reply body is returned for Gson to parse.
	 */
	private String callNewUserWebService() throws IOException {

		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = myDb.query("User", null, "UserId=" + Constants.USER_ID, null, null, null, null);

		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				if (!cursor.isAfterLast()) {
					long dob = cursor.getLong(cursor.getColumnIndex("DOB"));
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(new Date(dob));
					// Clears the time-of-day fields before formatting. The result is stored in
					// Constants.DOB with the same pattern that getUserInfoMap uses to parse it
					// back.
					calendar.set(Calendar.HOUR, 0);
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);

					Date date = new Date(calendar.getTimeInMillis());
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",
							Locale.US);
					Constants.DOB = simpleDateFormat.format(date);

					Constants.HeightCM = cursor.getInt(cursor.getColumnIndex("HeightCM"));
					Constants.HeightInch = cursor.getInt(cursor.getColumnIndex("HeightInch"));
					Constants.HeightFeet = cursor.getInt(cursor.getColumnIndex("HeightFeet"));
					Constants.Gender = cursor.getInt(cursor.getColumnIndex("Gender"));
				}
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();

		// The names come straight from the fields at call time. The sign-up path only reaches here
		// after validateName has accepted both fields.
		Constants.FIRST_NAME = etFirstName.getText().toString();
		Constants.LAST_NAME = etLastName.getText().toString();

		PostCreateNewUserService createNewUser = new PostCreateNewUserService();
		// The reply is kept in webResponse as well as returned. An IOException from this call
		// propagates to doInBackground, which then works with an empty response.
		webResponse = createNewUser
				.callWebErvice("https://sync.example/BHMCWebAPI/User/PostCreateNewUser/",
						getUserInfoMap());
		return webResponse;
	}

	/**
	 * Assembles the request body. Nested maps come from the three settings readers, and each
	 * reader re-queries its table and refreshes Constants while the map is built.
	 */
	private Map<Object, Object> getUserInfoMap() {

		HashMap<Object, Object> userInfoMap = new HashMap<>();

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",
				Locale.US);
		Date date = null;
		try {
			date = dateFormat.parse(Constants.DOB);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Reduces the stored timestamp to a plain date, e.g. "1980-05-17T00:00:00.000" is sent as
		// "1980-05-17".
		SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String tempDate = dateFormat1.format(date);

		// Account credentials and the newsletter choice are taken from the intent extras passed
		// along by the previous screen, not from this screen's fields.
		userInfoMap.put("Email", userInfoIntent.getStringExtra("EmailID"));
		userInfoMap.put("Password", userInfoIntent.getStringExtra("Password"));
		userInfoMap.put("IsReceiveNewsLetters", userInfoIntent.getBooleanExtra("isSubscribedForNewsLetters", false));
		userInfoMap.put("FirstName", Constants.FIRST_NAME);
		userInfoMap.put("LastName", Constants.LAST_NAME);
		userInfoMap.put("Gender", Constants.Gender);
		userInfoMap.put("UserLevel", "Advanced");
		userInfoMap.put("DOB", tempDate);
		userInfoMap.put("HeightCm", Constants.HeightCM);
		userInfoMap.put("HeightFeet", Constants.HeightFeet);
		userInfoMap.put("HeightInch", Constants.HeightInch);
		userInfoMap.put("Source", Constants.APP_TYPE_AND_VERSION);
		userInfoMap.put("IsCreateFromIPhone", true);
		userInfoMap.put("IsAlreadyCloudUser", false);
		userInfoMap.put("KeyIdentifier", null);
		userInfoMap.put("Settings", getSystemSettings());
		userInfoMap.put("GlucoseSettings", getGlucoseSettings());
		userInfoMap.put("ActivitySensorSettings", getASInfoSettings());
		// Map puts run in order, so Constants.LANGUAGE here already reflects the Language just
		// read by getSystemSettings above.
		userInfoMap.put("culture", Constants.LANGUAGE);

		return userInfoMap;
	}

	/**
	 * Builds update values from the reply's Settings block, but only when the reply has one and a
	 * local Settings row exists for the user. Otherwise it returns empty ContentValues. The cursor
	 * is used only as that existence check.
	 */
	private ContentValues getSystemSettingsCV() {

		String SelectUser = "Select * From Settings where UserId=" + Constants.USER_ID;
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = myDb.rawQuery(SelectUser, null);

		ContentValues settingsCV = new ContentValues();
		if (newUserDetails.getSettings() != null) {
			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {

					settingsCV.put("UserId", Constants.USER_ID);
					settingsCV.put("DateFormat", newUserDetails.getSettings().getDateFormat());
					settingsCV.put("TimeFormat", newUserDetails.getSettings().getTimeFormat());
					settingsCV.put("MetricFormat", newUserDetails.getSettings().getMetricFormat());
					settingsCV.put("Language", newUserDetails.getSettings().getLanguage());
					String appVersion = "";
					PackageManager manager = this.getPackageManager();
					try {
						PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
						// The app's own version name is stored, e.g. "Version 2.1"; if the package
						// lookup fails, an empty string is written.
						appVersion = "Version " + info.versionName;
					} catch (NameNotFoundException e) {
					}
					settingsCV.put("Version", appVersion);
					// FirstDayOfWeek comes from the local Constants value rather than from the
					// reply.
					settingsCV.put("FirstDayOfWeek", Constants.FIRST_DAY_OF_WEEK);
					settingsCV.put("GlobalTime", newUserDetails.getSettings().getGlobalTime());
					settingsCV.put("CreatedDate", newUserDetails.getSettings().getCreatedDate());
					settingsCV.put("UpdatedDate", newUserDetails.getSettings().getUpdatedDate());
					settingsCV.put("Revision", newUserDetails.getSettings().getRevision());
					settingsCV.put("DeletedDate", newUserDetails.getSettings().getDeletedDate());
					settingsCV.put("IsDeleted", newUserDetails.getSettings().getIsDeleted());
					settingsCV.put("IsNewRecord", newUserDetails.getSettings().getIsNewRecord());
					settingsCV.put("Source", newUserDetails.getSettings().getSource());
				}
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();

		return settingsCV;
	}

	/**
	 * Builds GlucoseSettings update values from the reply, only when the reply has that block and
	 * a local row exists. Otherwise the ContentValues are empty.
	 */
	private ContentValues getGlucoseSettingsCV() {

		String SelectUser = "Select * From GlucoseSettings where UserId=" + Constants.USER_ID;
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = myDb.rawQuery(SelectUser, null);

		ContentValues glucoseSettingsCV = new ContentValues();
		if (newUserDetails.getGlucoseSettings() != null) {
			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {

					glucoseSettingsCV.put("UserId", Constants.USER_ID);
					glucoseSettingsCV.put("DisplayUnit", newUserDetails.getGlucoseSettings().getDisplayUnit());
					glucoseSettingsCV.put("TargetStartValue_mmol", newUserDetails.getGlucoseSettings()
							.getTargetStartValue_mmol());
					glucoseSettingsCV.put("TargetEndValue_mmol", newUserDetails.getGlucoseSettings()
							.getTargetEndValue_mmol());
					glucoseSettingsCV.put("TargetStartValue_mgdl", newUserDetails.getGlucoseSettings()
							.getTargetStartValue_mgdl());
					glucoseSettingsCV.put("TargetEndValue_mgdl", newUserDetails.getGlucoseSettings()
							.getTargetEndValue_mgdl());
					glucoseSettingsCV.put("Revision", newUserDetails.getGlucoseSettings().getRevision());
					glucoseSettingsCV.put("IsDeleted", newUserDetails.getGlucoseSettings().getIsDeleted());
					// IsNewRecord is always written as true here, regardless of what the reply
					// carries.
					glucoseSettingsCV.put("IsNewRecord", true);
					glucoseSettingsCV.put("GlobalTime", newUserDetails.getGlucoseSettings().getGlobalTime());
					glucoseSettingsCV.put("Source", newUserDetails.getGlucoseSettings().getSource());
				}
			}
		}

		cursor.close();
		DatabaseManager.getInstance().closeDatabase();

		return glucoseSettingsCV;
	}

	/**
	 * Builds ASSettings update values from the reply's activity-sensor block, including weights
	 * and walk and run strides. It is guarded by the reply block and a local row, like the other
	 * *CV builders.
	 */
	private ContentValues getASSettingCV() {

		String SelectUser = "Select * From ASSettings where UserId=" + Constants.USER_ID;
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = myDb.rawQuery(SelectUser, null);

		ContentValues asSettingsCV = new ContentValues();
		if (newUserDetails.getActivitySensorSettings() != null) {
			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {

					asSettingsCV.put("UserId", Constants.USER_ID);
					asSettingsCV.put("WeightPound", newUserDetails.getActivitySensorSettings().getWeightPound());
					asSettingsCV.put("WeightKg", newUserDetails.getActivitySensorSettings().getWeightKg());
					asSettingsCV.put("StrideWalkCM", newUserDetails.getActivitySensorSettings().getStrideWalkCM());
					asSettingsCV.put("StrideWalkFt", newUserDetails.getActivitySensorSettings().getStrideWalkFt());
					asSettingsCV.put("StrideWalkInch", newUserDetails.getActivitySensorSettings().getStrideWalkInch());
					asSettingsCV.put("StrideRunCM", newUserDetails.getActivitySensorSettings().getStrideRunCM());
					asSettingsCV.put("StrideRunFt", newUserDetails.getActivitySensorSettings().getStrideRunFt());
					asSettingsCV.put("StrideRunInch", newUserDetails.getActivitySensorSettings().getStrideRunInch());
					asSettingsCV.put("CreatedDate", newUserDetails.getActivitySensorSettings().getCreatedDate());
					asSettingsCV.put("UpdatedDate", newUserDetails.getActivitySensorSettings().getUpdatedDate());
					asSettingsCV.put("Revision", newUserDetails.getActivitySensorSettings().getRevision());
					asSettingsCV.put("DeletedDate", newUserDetails.getActivitySensorSettings().getDeletedDate());
					asSettingsCV.put("IsDeleted", newUserDetails.getActivitySensorSettings().getIsDeleted());
					asSettingsCV.put("IsNewRecord", newUserDetails.getActivitySensorSettings().getIsNewRecord());
					asSettingsCV.put("GlobalTime", newUserDetails.getActivitySensorSettings().getGlobalTime());
					asSettingsCV.put("Source", newUserDetails.getActivitySensorSettings().getSource());
				}
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();

		return asSettingsCV;
	}

	/**
	 * Copies every field of the given reply object into the shared static
	 * Constants.currentUserActivitySensorSettings, but only when an ASSettings row exists for the
	 * user. The shared object is returned either way, so with no row the caller gets its previous
	 * contents. Exceptions are logged, and the database is closed in finally.
	 */
	private ActivitySensorSettings getCurrentActivitySensorSettings(ActivitySensorSettings asSettings) {

		String SelectUser = "Select * From ASSettings where UserId=" + Constants.USER_ID;
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = myDb.rawQuery(SelectUser, null);
		try {
			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {

					Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
					Constants.currentUserActivitySensorSettings.setGoalSteps(asSettings.getGoalSteps());
					Constants.currentUserActivitySensorSettings.setGoalUnit(asSettings.getGoalUnit());
					Constants.currentUserActivitySensorSettings.setGoalSleep(asSettings.getGoalSleep());
					Constants.currentUserActivitySensorSettings.setWeightKg(asSettings.getWeightKg());
					Constants.currentUserActivitySensorSettings.setWeightPound(asSettings.getWeightPound());
					Constants.currentUserActivitySensorSettings.setStrideWalkCM(asSettings.getStrideWalkCM());
					Constants.currentUserActivitySensorSettings.setStrideWalkFt(asSettings.getStrideWalkFt());
					Constants.currentUserActivitySensorSettings.setStrideWalkInch(asSettings.getStrideWalkInch());
					Constants.currentUserActivitySensorSettings.setStrideRunCM(asSettings.getStrideRunCM());
					Constants.currentUserActivitySensorSettings.setStrideRunFt(asSettings.getStrideRunFt());
					Constants.currentUserActivitySensorSettings.setStrideRunInch(asSettings.getStrideRunInch());
					Constants.currentUserActivitySensorSettings.setCreatedDate(asSettings.getCreatedDate());
					Constants.currentUserActivitySensorSettings.setRevision(asSettings.getRevision());
					Constants.currentUserActivitySensorSettings.setDeletedDate(asSettings.getDeletedDate());
					Constants.currentUserActivitySensorSettings.setIsDeleted(asSettings.getIsDeleted());
					Constants.currentUserActivitySensorSettings.setIsNewRecord(asSettings.getIsNewRecord());
					Constants.currentUserActivitySensorSettings.setSource(asSettings.getSource());
					Constants.currentUserActivitySensorSettings.setUpdatedSource(asSettings.getUpdatedSource());
					Constants.currentUserActivitySensorSettings.setAlarmStatus(asSettings.getAlarmStatus());
					Constants.currentUserActivitySensorSettings.setAlarmHour(asSettings.getAlarmHour());
					Constants.currentUserActivitySensorSettings.setAlarmMinute(asSettings.getAlarmMinute());
					Constants.currentUserActivitySensorSettings.setMacAddress(asSettings.getMacAddress());
					Constants.currentUserActivitySensorSettings.setOver100PctGoal(asSettings.getOver100PctGoal());
					Constants.currentUserActivitySensorSettings.setActiveMode(asSettings.getActiveMode());
					Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(asSettings
							.getCalorieBurnedPerStep());
					Constants.currentUserActivitySensorSettings.setBMR(asSettings.getBMR());
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "getCurrentActivitySensorSettings : " + e);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		// Returns the shared instance itself, so the helper that writes it and any other reader of
		// Constants see the same object.
		return Constants.currentUserActivitySensorSettings;
	}

	/**
	 * Updates the Constants identity fields from the reply first, whether or not a local User row
	 * exists: guest flag off, plus device id, final identifier, email and encrypted password.
	 * Update values are built only when the row exists.
	 */
	private ContentValues getUserCV() throws ParseException {

		String SelectUser = "Select * From User where UserId=" + Constants.USER_ID;
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = myDb.rawQuery(SelectUser, null);

		ContentValues userCV = new ContentValues();
		Constants.IS_GUEST = false;
		Constants.APP_DEVICE_ID = newUserDetails.getDeviceId();
		Constants.FINAL_IDENTIFIER = newUserDetails.getFinalIdentifier();
		Constants.EMAIL_ID = newUserDetails.getEmail();
		Constants.encryptedPassword = newUserDetails.getEncryptedPassword();

		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {

				userCV.put("UserId", Constants.USER_ID);
				userCV.put("FirstName", newUserDetails.getFirstName());
				userCV.put("LastName", newUserDetails.getLastName());
				userCV.put("Gender", newUserDetails.getGender());
				userCV.put("HeightCM", newUserDetails.getHeightCm());
				userCV.put("HeightFeet", newUserDetails.getHeightFeet());
				userCV.put("HeightInch", newUserDetails.getHeightInch());
				userCV.put("EMailId", newUserDetails.getEmail());
				userCV.put("Password", newUserDetails.getEncryptedPassword());
				userCV.put("IsGuestUser", Constants.IS_GUEST);
				// ShowTutorial is set so the tutorial is offered to the newly created account.
				userCV.put("ShowTutorial", true);
				userCV.put("GlobalTime", newUserDetails.getGlobalTime());
				userCV.put("FinalIdentifier", newUserDetails.getFinalIdentifier());
				userCV.put("Source", newUserDetails.getSource());
				userCV.put("DeviceId", newUserDetails.getDeviceId());
			}
		}

		cursor.close();
		DatabaseManager.getInstance().closeDatabase();

		return userCV;
	}

	/**
	 * Builds update values for entry i of the reply's duration-setting list, so i must be a valid
	 * index into that list. Revision comes from the top-level reply rather than from the entry.
	 */
	private ContentValues getDeviceSettingsCV(int i) {

		ContentValues deviceSettingsCV = new ContentValues();
		deviceSettingsCV.put("UserId", Constants.USER_ID);
		deviceSettingsCV.put("DeviceClassId", newUserDetails.getDeviceClassDurationSetting().get(i)
				.getDeviceClassId());
		deviceSettingsCV.put("Duration", newUserDetails.getDeviceClassDurationSetting().get(i).getDuration());
		deviceSettingsCV.put("StartTime", newUserDetails.getDeviceClassDurationSetting().get(i).getStartTime());
		deviceSettingsCV.put("EndTime", newUserDetails.getDeviceClassDurationSetting().get(i).getEndTime());
		deviceSettingsCV.put("CreatedDate", newUserDetails.getDeviceClassDurationSetting().get(i).getCreatedDate());
		deviceSettingsCV.put("UpdatedDate", newUserDetails.getDeviceClassDurationSetting().get(i).getUpdatedDate());
		deviceSettingsCV.put("Revision", newUserDetails.getRevision());
		deviceSettingsCV.put("DeletedDate", newUserDetails.getDeviceClassDurationSetting().get(i).getDeletedDate());
		deviceSettingsCV.put("GlobalTime", newUserDetails.getDeviceClassDurationSetting().get(i).getGlobalTime());
		deviceSettingsCV.put("Source", newUserDetails.getDeviceClassDurationSetting().get(i).getSource());

		return deviceSettingsCV;
	}

	private void checkForDetails() {

		if (userInfoIntent != null) {
			etFirstName.setText(userInfoIntent.getStringExtra("FirstName"));
			etLastName.setText(userInfoIntent.getStringExtra("LastName"));
		}
	}

	/**
	 * Local, non-cloud path. After validation it forwards the typed names and the account extras
	 * to PersonalInfoScreen, then finishes so this screen is not left on the back stack.
	 */
	private void openPersonalInfoScreen() {

		if (validateName()) {
			log.error("Insert Firstname and Lastname Successfully");
			log.error("Start PersonalDetail Fillup Screen");

			Intent intentName = new Intent(this, PersonalInfoScreen.class);
			intentName.putExtra("FirstName", etFirstName.getText().toString());
			intentName.putExtra("LastName", etLastName.getText().toString());
			intentName.putExtra("EmailID", userInfoIntent.getStringExtra("EmailID"));
			intentName.putExtra("Password", userInfoIntent.getStringExtra("Password"));
			intentName.putExtra("isSubscribedForNewsLetters",
					userInfoIntent.getBooleanExtra("isSubscribedForNewsLetters", false));
			startActivity(intentName);
			finish();
		}
	}

	/**
	 * Shows a modal alert with a single OK button. A new dialog is created on every call and
	 * stored in alertDialog.
	 */
	private void showError(String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set title
		alertDialogBuilder.setTitle(getResources().getString(R.string.Alert_Header));
		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setNeutralButton(getResources().getString(R.string.Btn_Ok),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});
		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Checks that first and last name are filled in and shows an error otherwise.
	 */
	private boolean validateName() {

		String str = "";
		boolean validation_flag = true;

		if (etFirstName.getText().toString().length() == 0) {
			str = getString(R.string.GeneralInfo_Lbl_FirstName) + "\n";
			validation_flag = false;
		}
		if (etLastName.getText().toString().length() == 0) {
			str += getString(R.string.GeneralInfo_Lbl_LastName);
			validation_flag = false;
		}

		if (!validation_flag) {
			// Prepends the required-field message, e.g. both fields empty gives that message, a
			// newline, the first-name label, a newline and the last-name label.
			str = getString(R.string.Validations_RequireFieldMessage) + "\n" + str;
			showError(str);
		}
		return validation_flag;
	}

	@Override
	public boolean haveInternet() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();

		if (info == null || !info.isConnected()) {
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {

		// Cloud mode checks names, then connectivity, before offering the terms dialog. Local mode
		// goes to openPersonalInfoScreen, which does its own name check.
		if (v.getId() == btnNameInfoNext.getId()) {

			if (Constants.IS_CLOUD) {
				if (validateName()) {
					if (haveInternet()) {
						showTermsofUseDialog();
					} else
						// Show Error Message
						showError(getResources().getString(R.string.Warning_NoInternet));
				}
			} else {
				openPersonalInfoScreen();
			}

		} else if (v.getId() == btnNameInfoPrev.getId()) {
			// Back button in the layout: returns to the email step with the same extras so that
			// screen can prefill its fields, and finishes this one.
			Intent i = new Intent(this, EmailInfoScreen.class);
			i.putExtra("EmailID", userInfoIntent.getStringExtra("EmailID"));
			i.putExtra("Password", userInfoIntent.getStringExtra("Password"));
			i.putExtra("isSubscribedForNewsLetters",
					userInfoIntent.getBooleanExtra("isSubscribedForNewsLetters", false));
			startActivity(i);
			finish();
		}
	}

	/**
	 * Builds the terms dialog from an inflated button layout. The two link buttons open a URL in a
	 * browser and then reopen the dialog through the dismiss listener. Cancel simply closes it,
	 * and sign-up closes it and starts UpdateGuestUserTask.
	 */
	private void showTermsofUseDialog() {

		// Show Terms of use Dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.TermsofUse_Alert_Message);
		LayoutInflater inflater = NameInfoScreen.this.getLayoutInflater();

		View view = inflater.inflate(R.layout.button_layout,
				(ViewGroup) NameInfoScreen.this.findViewById(R.id.rootButton));
		btnTermsConditions = (Button) view.findViewById(R.id.btnTermsConditions);

		btnDataPrivacyPolicies = (Button) view.findViewById(R.id.btnDataPrivacyPolicies);
		btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnSignUp = (Button) view.findViewById(R.id.btnSignUp);

		btnTermsConditions.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag must be set before dismiss, because the dismiss listener reads it to
				// decide whether to show the dialog again.
				isTermsOfUserClicked = true;
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(
						R.string.TermsofUse_url)));
				startActivity(browserIntent);

				alertBtnDialog.dismiss();
			}
		});

		btnDataPrivacyPolicies.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isTermsOfUserClicked = true;
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(
						R.string.Privacy_Policies_url)));
				startActivity(browserIntent);

				alertBtnDialog.dismiss();
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertBtnDialog.dismiss();
			}
		});

		btnSignUp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sign-up leaves the flag false, so this dismiss does not reopen the dialog.
				alertBtnDialog.dismiss();
				// Runs on the thread pool executor instead of the default serial executor.
				new UpdateGuestUserTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		builder.setView(view);
		alertBtnDialog = builder.show();
		// The listener is attached after show, so it applies to every later dismiss of this
		// dialog.
		alertBtnDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				if (isTermsOfUserClicked) {
					alertBtnDialog.show();
					isTermsOfUserClicked = false;
				}
			}
		});
	}

	/**
	 * Background sign-up: posts the account, writes the reply into the local tables and maps the
	 * outcome to 1 or 0 for onPostExecute. All database work in doInBackground shares one
	 * open/close pair from DatabaseManager, apart from helpers that open their own.
	 */
	private class UpdateGuestUserTask extends AsyncTask<Void, String, Integer> {

		final int intentValue = 1;

		@Override
		protected void onPreExecute() {
			// The progress dialog is created once and reused across runs. It cannot be cancelled,
			// so the user waits for the task to finish.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(NameInfoScreen.this);
			}
			progressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(final String... values) {
			super.onProgressUpdate(values);
			// Shows the message passed to publishProgress, used to switch the text to the
			// synchronization notice.
			progressDialog.setMessage(values[0]);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			String response = "";
			try {
				// On IOException the response stays empty. Gson returns null for empty input, so
				// the getDeviceId call below throws, the outer catch returns 0 and onPostExecute
				// shows the failure message.
				response = callNewUserWebService();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				long updateUser = 0, updateSettings = 0, updateAsSettings = 0, updateGlucose = 0, updateDeviceDuration = 0;
				Gson gson = new Gson();
				newUserDetails = gson.fromJson(response, PostCreateNewUserDetails.class);
				SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

				Constants.APP_DEVICE_ID = newUserDetails.getDeviceId();

				String[] tables = new String[] { "User", "Settings", "GlucoseSettings", "ASSettings", // Source and
																										// UpdatedSource
						"DeviceClassDurationSettings", "Measurements", "ScaleMeasurements", "GlucoseMeasurements",
						"Medication", "UserDevices", "MeasurementMedicationRef", "DeviceClientRelationship",
						"ASMeasurementDetails", "ASMeasurements", "SleepMaster", "ASDeviceSettings" };

				// Replace old installation Details with New
				String sourcePrefix = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID;

				Cursor deviceCursor = myDb.query("User", new String[] { "Source" }, "UserId=" + Constants.USER_ID,
						null, null, null, null);
				if (deviceCursor != null && deviceCursor.getCount() > 0) {
					deviceCursor.moveToFirst();
					// The old prefix is the leading part of the user's stored Source value, of the
					// length taken here.
					String oldSourcePrefix = deviceCursor.getString(0).substring(0, 11);
					// Two % wildcards in LIKE match the same as one, so rows qualify when Source
					// or UpdatedSource starts with the old prefix.
					String oldSourcePattern = oldSourcePrefix + "%%";
					for (int x = 0; x < tables.length; x++) {
						// For each listed table, replace() swaps every occurrence of the old
						// prefix for the new one in both columns, limited to rows of the current
						// user that match the pattern.
						String query = "Update " + tables[x]
								+ " Set Source = replace(Source, ?, ?), UpdatedSource = replace(UpdatedSource, ?, ?) where UserId = "
								+ Constants.USER_ID + " And (Source like ? OR UpdatedSource like ?)";
						myDb.execSQL(query, new Object[] { oldSourcePrefix, sourcePrefix, oldSourcePrefix,
								sourcePrefix, oldSourcePattern, oldSourcePattern });
					}

					// DeviceClientDetails is filtered only by the prefix pattern, not by UserId.
					String query = "Update DeviceClientDetails Set Source = replace(Source, ?, ?), UpdatedSource = replace(UpdatedSource, ?, ?) where (Source like ? OR UpdatedSource like ?)";
					myDb.execSQL(query, new Object[] { oldSourcePrefix, sourcePrefix, oldSourcePrefix, sourcePrefix,
							oldSourcePattern, oldSourcePattern });

					// SleepDetails only has its Source column rewritten.
					query = "Update SleepDetails  Set Source = replace(Source, ?, ?) where UserId = " + Constants.USER_ID
							+ " And (Source like ?)";
					myDb.execSQL(query, new Object[] { oldSourcePrefix, sourcePrefix, oldSourcePattern });

					// Queued sync payloads have the prefix replaced inside their RecordData text
					// for all of this user's rows, with no pattern filter.
					query = "Update SynchronizationQueue Set RecordData = replace(RecordData, ?, ?) where UserId = "
							+ Constants.USER_ID;
					myDb.execSQL(query, new Object[] { oldSourcePrefix, sourcePrefix });

					deviceCursor.close();
				}

				if (newUserDetails != null) {
					// Local rows are overwritten only when the reply carries a final identifier.
					// Otherwise the counts stay 0 and synchronization is not started, though the
					// task still returns 1.
					if (newUserDetails.getFinalIdentifier() != null) {

						// update returns the number of rows changed. SQLiteDatabase rejects empty
						// ContentValues with IllegalArgumentException, which the outer catch turns
						// into status 0.
						updateUser = myDb.update("User", getUserCV(), "UserId=" + Constants.USER_ID, null);

						if (newUserDetails.getSettings() != null) {
							updateSettings = myDb.update("Settings", getSystemSettingsCV(),
									"UserId=" + Constants.USER_ID, null);
						}
						if (newUserDetails.getActivitySensorSettings() != null) {
							ActivitySensorSettings asSettings = getCurrentActivitySensorSettings(newUserDetails
									.getActivitySensorSettings());
							// Activity-sensor values go through the shared Constants object and
							// SettingsDataHelper instead of getASSettingCV. The helper's return
							// value serves as the success count.
							updateAsSettings = settingsDataHelper.updateASSettings(asSettings);
						}
						if (newUserDetails.getGlucoseSettings() != null) {
							updateGlucose = myDb.update("GlucoseSettings", getGlucoseSettingsCV(),
									"UserId=" + Constants.USER_ID, null);
						}
						if (newUserDetails.getDeviceClassDurationSetting() != null
								&& newUserDetails.getDeviceClassDurationSetting().size() != 0) {
							// Each entry updates the rows matching the user id and its Duration.
							// updateDeviceDuration keeps only the last entry's count.
							for (int i = 0; i < newUserDetails.getDeviceClassDurationSetting().size(); i++) {
								updateDeviceDuration = myDb.update(
										"DeviceClassDurationSettings",
										getDeviceSettingsCV(i),
										"UserId=? and Duration=?",
										new String[] {
												"" + Constants.USER_ID,
												newUserDetails.getDeviceClassDurationSetting().get(i).getDuration() });
							}
						}

						String SelectUser = "Select * from User where UserId=" + Constants.USER_ID;
						Cursor cursorUser = myDb.rawQuery(SelectUser, null);

						// Marks this user as the last active one. The statement after this block
						// clears the flag for every other user.
						if (cursorUser != null && cursorUser.getCount() > 0 && cursorUser.moveToFirst()) {
							ContentValues cv = new ContentValues();
							cv.put("IsLastActive", true);
							myDb.update("User", cv, "UserId=" + Constants.USER_ID, null);
						}
						cursorUser.close();
					}
				}
				String updateQuery = "Update User set IsLastActive=0 where UserId <>" + Constants.USER_ID;
				myDb.execSQL(updateQuery);
				DatabaseManager.getInstance().closeDatabase();

				// These helpers open and close the database themselves, so they run after the
				// shared handle above is closed.
				insertSyncRecordHistory();
				insertUserSyncSettings();

				// Synchronization starts only if all five counts are nonzero. For example, a reply
				// without glucose settings leaves updateGlucose at 0, so sync is skipped while the
				// task still reports success.
				if (updateUser != 0 && updateSettings != 0 && updateAsSettings != 0 && updateGlucose != 0
						&& updateDeviceDuration != 0) {
					// The tabbed activity is closed before synchronization starts; onPostExecute
					// opens a fresh one.
					ApplicationMgmt.closeTabbedActivity();
					publishProgress(getResources().getString(R.string.Progress_Synchronization));
					new Synchronization(NameInfoScreen.this).startSynchronization();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer status) {

			if (progressDialog.isShowing())
				progressDialog.dismiss();

			// Success finishes this screen, switches off cloud mode in Constants and opens the
			// main tabbed screen. Status 0 leaves the user here with an error alert.
			if (status == 1) { // Update User - User Pressed Signup Button
				finish();
				Constants.IS_CLOUD = false;
				Intent intent = new Intent(NameInfoScreen.this, TabbedActivity.class);
				startActivity(intent);
			} else {
				showError(getResources().getString(R.string.ServerRequest_Msg_Failed));
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		Constants.IS_NEW_TASK = true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent i = new Intent(this, EmailInfoScreen.class);
		i.putExtra("EmailID", userInfoIntent.getStringExtra("EmailID"));
		i.putExtra("Password", userInfoIntent.getStringExtra("Password"));
		i.putExtra("isSubscribedForNewsLetters",
				userInfoIntent.getBooleanExtra("isSubscribedForNewsLetters", false));
		startActivity(i);
	}

	/**
	 * Seeds one SyncRecordHistory row per listed table name, each starting at history id 0 for the
	 * current user.
	 */
	private void insertSyncRecordHistory() {

		syncHistoryTableName("ASSettings");
		syncHistoryTableName("DeviceClassDurationSettings");
		syncHistoryTableName("GlucoseMeasurement");
		syncHistoryTableName("GlucoseSettings");
		syncHistoryTableName("MeasurementMedicationRef");
		syncHistoryTableName("Measurements");
		syncHistoryTableName("Medication");
		syncHistoryTableName("ScaleMeasurement");
		syncHistoryTableName("User");
		syncHistoryTableName("Settings");
		syncHistoryTableName("UserDevices");
		syncHistoryTableName("UserTargetWeight");
		syncHistoryTableName("UserWHRManagement");
		syncHistoryTableName("ASMeasurements");
		syncHistoryTableName("ASMeasurementDetails");
		syncHistoryTableName("SleepDetails");
		syncHistoryTableName("SleepMaster");
		syncHistoryTableName("ASDeviceSettings");
		syncHistoryTableName("POMeasurement");
		syncHistoryTableName("MedicationTaken");
	}

	/**
	 * Opens and closes the database for each single insert. The insert result is not checked.
	 */
	private void syncHistoryTableName(String TableName) {

		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

		ContentValues syncHistory_CV = new ContentValues();
		syncHistory_CV.put("TableName", TableName);
		syncHistory_CV.put("LastsyncHistoryID", 0);
		syncHistory_CV.put("UserId", Constants.USER_ID);
		myDb.insert("SyncRecordHistory", null, syncHistory_CV);
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Inserts the default sync preferences for the new account: auto sync on, an interval value of
	 * 30, wireless on, and mobile data and roaming off.
	 */
	private void insertUserSyncSettings() {

		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

		ContentValues syncSettingsCV = new ContentValues();
		syncSettingsCV.put("UserId", Constants.USER_ID);
		syncSettingsCV.put("IsAutoSync", true);
		syncSettingsCV.put("SyncTimeInterval", 30);
		syncSettingsCV.put("IsDeleted", 0);
		syncSettingsCV.put("Wireless", true);
		syncSettingsCV.put("MobileDataConnection", false);
		syncSettingsCV.put("Roaming", false);
		myDb.insert("UserSyncSettings", null, syncSettingsCV);
		DatabaseManager.getInstance().closeDatabase();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	protected void onResume() {
		super.onResume();
		// Recreates the settings helper if it is missing, so the sign-up task always has one to
		// call.
		if (settingsDataHelper == null) {
			settingsDataHelper = new SettingsDataHelper(this);
		}
	}
}
