/*
 * Collects gender, birth date and height for a new account, then either stores a local guest user
 * in SQLite or registers the user with the server and copies the returned records into local
 * tables. The date field opens DatePickerFragment, which reports back through onDateSet. The
 * height field opens a three-picker dialog that fills mCm or mFeet/mInch according to
 * heightPickerStatus. Next runs validation(), which snapshots the fields, and then starts
 * GuestUserTask or the terms dialog, whose Sign Up chains CheckSyncVersion, UserOperationTask and
 * a registration task. Most results pass between steps through static Constants fields, so the
 * call order matters.
 */
package com.obbetia.connect.healthmanager.registration;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TableLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.WelcomeScreen;
import com.obbetia.connect.healthmanager.core.controls.DatePickerFragment;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.json.ASAlarm;
import com.obbetia.connect.healthmanager.core.json.ASAlarmTime;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.ASIncomingCallPaging;
import com.obbetia.connect.healthmanager.core.json.ASUnreadMessageEmail;
import com.obbetia.connect.healthmanager.core.json.AccessToken;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.PostCreateNewUserDetails;
import com.obbetia.connect.healthmanager.core.json.PostUpdateRegistrationDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.core.webservices.CheckSyncVersionService;
import com.obbetia.connect.healthmanager.core.webservices.ExpireAccessTokenService;
import com.obbetia.connect.healthmanager.core.webservices.GetAccessTokenService;
import com.obbetia.connect.healthmanager.core.webservices.GetDeviceIdService;
import com.obbetia.connect.healthmanager.core.webservices.PostCreateNewUserService;
import com.obbetia.connect.healthmanager.core.webservices.PostUpdateRegistrationService;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.settings.Synchronization;
import com.obbetia.connect.util.BaseActivity;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersonalInfoScreen extends BaseActivity implements View.OnClickListener, OnDateSetListener, OnDateCancelListener
{
	private static final String TAG = PersonalInfoScreen.class.getSimpleName();

	/**
	 * Registration progress is written here at error level, including messages for steps that
	 * succeeded.
	 */
	private final Logger log = LoggerFactory.getLogger(PersonalInfoScreen.class);

	/**
	 * The Intent that opened this screen; its EmailID, Password, FirstName, LastName and
	 * isSubscribedForNewsLetters extras feed getNewUserInfoMap and are handed back unchanged when
	 * the user returns to NameInfoScreen.
	 */
	private Intent allInfo;

	private EditText etBirthDate, etHeight;
	private Button btnPrev, btnNext;

	/**
	 * Server replies parsed by Gson in NewUserRegistrationTask and UpdateSiteUserRegistrationTask;
	 * they stay null until a task parses one, and every get...ContentValues and setDetails method
	 * that reads them must run after that parse.
	 */
	private PostCreateNewUserDetails newUserDetails;
	private PostUpdateRegistrationDetails updateDetails;
	/**
	 * Holds the last raw web response; the calling methods only print exceptions, so a failed call
	 * returns whatever this held before, null on the first attempt.
	 */
	private String webResponse;
	/**
	 * One dialog shared by all four AsyncTasks: whichever task runs first creates it, and the
	 * later tasks in the Sign Up chain find it already showing and only change or keep its
	 * message.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Created in onClick just before the date picker opens and updated in onDateSet, which relies
	 * on onClick having set it.
	 */
	private Calendar dobCalendar;

	/**
	 * Device class ids written into the guest's DeviceClassDurationSettings rows: Morning and
	 * Evening use the first, the four meal and bedtime rows use the second.
	 */
	private int BloodPressureClass = 1;
	private int BloodGlucoseClass = 2;
	/**
	 * 1 while the height is in centimetres and 2 while it is in feet and inches. The unit picker
	 * changes it at once, Cancel in the height dialog restores it, and the conversion code reads
	 * mCm for 1 and mFeet/mInch for 2.
	 */
	private int heightPickerStatus = 1;
	private Dialog alertDialog;
	/**
	 * Bounds of the centimetre picker; they line up with the feet clamp of 1'4" to 7'3", since 16
	 * in × 2.54 = 40.6 cm and 87 in is pinned to 220 cm when the unit is switched.
	 */
	private static final int START_CM = 40;
	private static final int END_CM = 220;
	/**
	 * Centimetre labels where slot j holds the text of 40 + j, so slot 130 is "170".
	 */
	private String[] mCM;
	/**
	 * Height values sent to the server or stored for a guest, computed from mCm or mFeet/mInch
	 * only when a request map or guest row is built.
	 */
	private int selectedCM = 0, selectedFeet = 0, selectedInch = 0;
	/**
	 * Live picker values while the height dialog is open; the listeners keep them current so that
	 * a unit switch can convert from the other unit.
	 */
	private int calculatedCM = 0, calculatedFeet = 0, calculatedInch = 0;
	/**
	 * Inch total of calculatedCM, computed during the switch to feet.
	 */
	private float inchVal;

	private Button btnTermsConditions = null;
	private Button btnDataPrivacyPolicies = null;
	private Button btnCancel = null;
	private Button btnSignUp = null;
	/**
	 * Unit picker labels: index 0 is centimetres and index 1 is feet, the two values valueChange
	 * tests.
	 */
	private String[] mCmFeet = null;
	/**
	 * Height strings saved by the dialog's Set button and parsed later with Integer.parseInt. mCm
	 * starts at "170" to match the text setInitialData shows. mFeet and mInch stay empty until a
	 * feet height is set.
	 */
	private String mCm = "170", mFeet = "", mInch = "";
	/**
	 * Device language tag in language-country form such as "de-DE". generateDateFormat splits it
	 * on "-" and needs both parts, and setSystemSettingsConstants and getLocaleForDatePicker
	 * choose their branches from it.
	 */
	private String deviceLocale = "";
	/**
	 * Snapshots of the two fields taken in validation(); the request maps and insertUserDetails
	 * parse userBirthDate with Constants.DATE_FORMAT, so validation must run first.
	 */
	private String userBirthDate = "";
	private String userHeight = "";
	/**
	 * Token returned by the access token service in getDeviceIdForDevice, sent back when that
	 * token is expired.
	 */
	private String currentAccessToken = "";

	/**
	 * Pickers of the height dialog: the first shows cm or feet, the second inches and is hidden in
	 * cm mode, the third the unit. They are looked up again each time the dialog is built.
	 */
	private NumberPicker mCmFeetPicker = null;
	private NumberPicker mCmInchPicker = null;
	private NumberPicker mInchPicker = null;
	/**
	 * The terms dialog; its dismiss listener shows this same instance again after a link button.
	 */
	private AlertDialog alertBtnDialog = null;

	/**
	 * Set by the terms and privacy buttons so that the dismiss they trigger reshows the dialog; it
	 * is cleared once the dialog is shown again, so Cancel and Sign Up close it for good.
	 */
	private boolean isTermsOfUserClicked = false;

	/**
	 * Data helpers built in onCreate and rebuilt in onResume if null; the guest inserts and
	 * getLocaleForDatePicker use them.
	 */
	private CommonDataHelper commonDataHelper = null;
	private SettingsDataHelper settingsDataHelper = null;

	/**
	 * Inflates the form, resets Constants.Gender, builds the centimetre labels, wires the
	 * listeners and fills the defaults. deviceLocale must be copied before setInitialData, which
	 * chooses Constants.DATE_FORMAT from it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal_info_screen);

		// Label order matters: valueChange treats picker index 0 as centimetres and index 1 as
		// feet.
		mCmFeet = new String[]
		{ getString(R.string.PersonalInfo_CentimeterUnit), getString(R.string.PersonalInfo_FeetUnit) };

		// Gender starts at 2, the value the listener uses for the female button, so 2 is sent when
		// the group is never touched.
		Constants.Gender = 2;
		allInfo = this.getIntent();

		etBirthDate = (EditText) findViewById(R.id.ed_dob);
		etHeight = (EditText) findViewById(R.id.ed_height);

		deviceLocale = Constants.SystemLanguage;
		commonDataHelper = new CommonDataHelper(this);
		settingsDataHelper = new SettingsDataHelper(this);

		// 181 slots for 40 through 220; the loop writes the text of i into slot i − 40, so slot
		// 130 holds "170".
		mCM = new String[END_CM - START_CM + 1];
		int j = 0;
		for (int i = START_CM; i < mCM.length; i++)
			mCM[j++] = String.valueOf(i);

		RadioGroup genderRadioGroup = (RadioGroup) findViewById(R.id.rd_group_gender);
		// The choice goes straight into the static Constants.Gender, which both request maps and
		// insertUserDetails read; ids other than the two buttons leave it unchanged.
		genderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1)
			{
				switch (arg1)
				{
					case R.id.rd_female:
						Constants.Gender = 2;
						break;
					case R.id.rd_male:
						Constants.Gender = 1;
						break;
					default:
						break;
				}
			}
		});

		btnPrev = (Button) findViewById(R.id.btnPerPrev);
		btnNext = (Button) findViewById(R.id.btnPerNext);

		btnPrev.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		etBirthDate.setOnClickListener(this);
		etHeight.setOnClickListener(this);

		// TYPE_NULL keeps the soft keyboard away, so the two fields change only through the date
		// picker and the height dialog opened from onClick.
		etBirthDate.setInputType(InputType.TYPE_NULL);
		etHeight.setInputType(InputType.TYPE_NULL);
		etBirthDate.requestFocus();
		// Must come after deviceLocale is set, since the date format is chosen from it.
		setInitialData();
	}

	/**
	 * Builds Constants.DATE_FORMAT from the SHORT date pattern of deviceLocale, widening day and
	 * month to two letters and the year to four. For "M/d/yy" the parts M, d and yy become MM, dd
	 * and yyyy, giving "MM/dd/yyyy"; for "dd.MM.yy" the result is "dd.MM.yyyy". The pattern must
	 * split into at least three parts, and deviceLocale must contain a "-".
	 */
	@SuppressWarnings("deprecation")
	private String generateDateFormat()
	{
		boolean isDot = false;
		boolean isDash = false;
		String[] langauageLocale = deviceLocale.split("-");
		Locale locale = new Locale(langauageLocale[0], langauageLocale[1]);
		SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale);
		// Spaces are removed so that a pattern such as "d. M. yy" splits on the dot alone into d,
		// M and yy.
		String pattern = sdf.toPattern().replace(" ", "");
		Log.d(TAG, "Pattern :: " + pattern);
		String seperator = "/";
		// String.split takes a regular expression, so the dot is escaped here and turned back into
		// a plain dot before the parts are joined; slash is used when neither a dot nor a dash
		// appears.
		if (pattern.indexOf('.') != -1)
		{
			seperator = "\\.";
			isDot = true;
		}
		else if (pattern.indexOf('-') != -1)
		{
			seperator = "-";
			isDash = true;
		}
		String[] format = pattern.split(seperator);
		String firstPart = format[0];
		// A leading part that contains y is a year: one letter becomes four (y plus yyy) and two
		// letters become four. A leading day or month only grows to two letters, and a
		// three-letter year stays as it is.
		if (firstPart.contains("y") || firstPart.contains("Y"))
		{
			if (firstPart.length() < 2)
				firstPart += firstPart + firstPart + firstPart;
			else if (firstPart.length() < 3)
				firstPart += firstPart;
		}
		else
		{
			if (firstPart.length() < 2)
				firstPart += firstPart;
		}

		// The middle part is a day or month and is doubled only when it has a single letter.
		String secondPart = format[1];
		if (secondPart.length() < 2)
			secondPart += secondPart;

		String thirdPart = format[2];
		// A trailing part with d is a day; any other trailing part is taken as the year and
		// widened like the first part, so "yy" becomes "yyyy".
		if (thirdPart.contains("d") || thirdPart.contains("D"))
		{
			if (thirdPart.length() < 2)
				thirdPart += thirdPart;
		}
		else
		{
			if (thirdPart.length() < 2)
				thirdPart += thirdPart + thirdPart + thirdPart;
			else if (thirdPart.length() < 3)
				thirdPart += thirdPart;
		}

		if (isDot)
			seperator = ".";
		else if (isDash)
			seperator = "-";

		String completDate = firstPart + seperator + secondPart + seperator + thirdPart;
		Log.d(TAG, "Result-> " + completDate);
		return completDate;
	}

	/**
	 * hu-HU and bg-BG get fixed patterns and every other locale gets the derived one. The date
	 * field then shows today minus 25 years and the height field 170 cm. Both this formatting and
	 * the later parsing use Locale.getDefault(), so the shown text parses back with the same
	 * pattern.
	 */
	@SuppressWarnings("deprecation")
	private void setInitialData()
	{
		if (deviceLocale.equals("hu-HU"))
		{
			Constants.DATE_FORMAT = "yyyy-MM-dd";
		}
		else if (deviceLocale.equals("bg-BG"))
		{
			Constants.DATE_FORMAT = "dd.MM.yyyy";
		}
		else
		{
			Constants.DATE_FORMAT = generateDateFormat();
		}

		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
		// Moves the year back by 25 and keeps today's month and day.
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 25);
		etBirthDate.setText(simpleDateFormat.format(calendar.getTime()));

		// Slot 130 holds "170", the same value mCm starts with, so the default that is shown is
		// also the default that is sent.
		etHeight.setText(mCM[130] + " " + getString(R.string.PersonalInfo_CentimeterDisplayUnit));
	}

	/**
	 * Shows msg in a modal alert whose single OK button only dismisses it.
	 */
	private void showError(String msg)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PersonalInfoScreen.this);
		alertDialogBuilder.setTitle(getResources().getString(R.string.Alert_Header));
		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setNeutralButton(getResources().getString(R.string.Btn_Ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Copies both fields into userBirthDate and userHeight, gathers the label of each empty field
	 * on its own line and shows one combined message. Returns true only when both fields have
	 * text; it does not check that the text parses.
	 */
	private boolean validation()
	{
		boolean validation_flag = true;
		String str = "";
		userBirthDate = etBirthDate.getText().toString();
		userHeight = etHeight.getText().toString();

		if (userBirthDate.length() == 0)
		{
			str = getString(R.string.PersonalInfo_Lbl_BirthDate) + "\n";
			validation_flag = false;
		}
		if (userHeight.length() == 0)
		{
			str += getString(R.string.PersonalInfo_Lbl_Height);
			validation_flag = false;
		}
		if(!validation_flag){
			showError(getString(R.string.Validations_RequireFieldMessage) + "\n" + str);
		}

		return validation_flag;
	}

	/**
	 * Reports whether an active network exists and is connected; no active network counts as
	 * offline.
	 */
	@Override
	public boolean haveInternet()
	{
		NetworkInfo info = ((ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null || !info.isConnected())
		{
			return false;
		}
		return true;
	}

	/**
	 * Dispatches by view id. The date field seeds DatePickerFragment from its current text; the
	 * height field opens the height dialog; Next validates and starts the guest or cloud path;
	 * Prev returns to the previous screen. The date test is a separate if, so the else-if chain
	 * below it is also evaluated on every click.
	 */
	@Override
	public void onClick(View v)
	{
		if (v.getId() == etBirthDate.getId())
		{
			etBirthDate.setError(null);
			// The locale is switched before the fragment is created, so the picker appears in the
			// language chosen by getLocaleForDatePicker.
			changeLocaleDatePicker();
			if (etBirthDate.getText().toString().length() != 0)
			{
				// When the text does not parse, the exception is only logged and dobCalendar keeps
				// whatever it held before this click.
				try
				{
					SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
					Date date = dateFormat.parse(etBirthDate.getText().toString());
					dobCalendar = Calendar.getInstance();
					dobCalendar.setTime(date);
				}
				catch (Exception e)
				{
					Log.e(TAG, "showDatePickerDialog()", e);
					log.error("showDatePickerDialog() - ", e);
				}
			}
			else
			{
				dobCalendar = Calendar.getInstance();
			}

			int year = dobCalendar.get(Calendar.YEAR);
			int month = dobCalendar.get(Calendar.MONTH);
			int day = dobCalendar.get(Calendar.DAY_OF_MONTH);

			// Calendar months are zero-based, so March travels as 2. DatePickerFragment reads the
			// Year, Month and Day keys and reports the choice through onDateSet.
			Bundle dateArgs = new Bundle();
			dateArgs.putInt("Year", year);
			dateArgs.putInt("Month", month);
			dateArgs.putInt("Day", day);

			DialogFragment newDateFragment = new DatePickerFragment();
			newDateFragment.setArguments(dateArgs);
			newDateFragment.show(getFragmentManager(), "datePicker");
		}

		if (v.getId() == etHeight.getId())
		{
			etHeight.setError(null);
			showHeightDialog();
		}
		else if (v.getId() == btnNext.getId())
		{
			if (validation())
			{
				// Guests are stored only locally, so no connectivity check is made. Cloud users
				// need a connection before the terms dialog, whose Sign Up button starts the
				// server chain.
				if (Constants.IS_GUEST)
				{
					log.error("Register As Guest User");
					new GuestUserTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else
				{
					if (haveInternet())
					{
						log.error("Register As Cloud User");
						showTermsofUseDialog();
					}
					else
					{
						showError(getResources().getString(R.string.Warning_NoInternet));
					}
				}
			}
		}
		else if (v.getId() == btnPrev.getId())
		{
			// finish() removes this screen so that Back does not return to it; the cloud path
			// passes the same extras back so NameInfoScreen can show them again.
			if (Constants.IS_GUEST)
			{
				Intent intentPrev = new Intent(PersonalInfoScreen.this, WelcomeScreen.class);
				startActivity(intentPrev);
				finish();
			}
			else
			{
				Intent intentPrev = new Intent(PersonalInfoScreen.this, NameInfoScreen.class);
				intentPrev.putExtra("EmailID", allInfo.getStringExtra("EmailID"));
				intentPrev.putExtra("Password", allInfo.getStringExtra("Password"));
				intentPrev.putExtra("FirstName", allInfo.getStringExtra("FirstName"));
				intentPrev.putExtra("LastName", allInfo.getStringExtra("LastName"));
				intentPrev.putExtra("isSubscribedForNewsLetters", allInfo.getBooleanExtra("isSubscribedForNewsLetters", false));
				startActivity(intentPrev);
				finish();
			}
		}
	}

	/**
	 * Passes the locale chosen by getLocaleForDatePicker to Utilities.setLocale before the date
	 * picker opens.
	 */
	private void changeLocaleDatePicker()
	{
		Locale locale = getLocaleForDatePicker();
		Utilities.setLocale(locale, this);
	}

	/**
	 * Runs the guest inserts in a fixed order. insertUserDetails sets Constants.USER_ID and
	 * HeightCM, which the later rows use, and insertSystemSettingDetails sets
	 * Constants.GLOBAL_TIME, which the glucose and duration rows copy. Succeeds only when none of
	 * the five results is -1, the value SQLiteDatabase.insert returns on failure and
	 * insertUserDetails returns from its catch.
	 */
	private boolean insertGuestUserData()
	{
		log.error("Guest User Details Insertion Start");
		int userCount = insertUserDetails();
		int systemSettingCount = insertSystemSettingDetails();
		int glucoseSettingsCount = insertGlucoseSettingsDetails();
		int asSettingsCount = insertActivitySensorSettingsForGuest();
		int deviceSettingsCount = insertDeviceClassDurationSettingsDetails();
		log.error("Guest User Details Insertion Finish");

		return (userCount != -1 && systemSettingCount != -1 && glucoseSettingsCount != -1 && asSettingsCount != -1 && deviceSettingsCount != -1) ? true
				: false;
	}

	/**
	 * Picks the language after guest registration. It uses the device locale when it appears,
	 * ignoring case, in getLanguageValue's list, and otherwise the Language stored in the user's
	 * Settings row, which is empty if there is no row. updateLanguage writes the choice back and
	 * queues it, and Utilities.setLocale applies it. Constants.USER_ID must be set, as the query
	 * concatenates it.
	 */
	private void changeLocale()
	{
		String dbLocale = "", tmpDeviceLocale = "";

		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		String selectUser = "Select * From Settings where UserId=" + Constants.USER_ID;
		Cursor userCursor = myDb.rawQuery(selectUser, null);

		if (userCursor.getCount() != 0)
			if (userCursor.moveToFirst())
			{
				dbLocale = userCursor.getString(userCursor.getColumnIndex("Language"));
			}
		userCursor.close();
		DatabaseManager.getInstance().closeDatabase();

		// The list holds the language values offered for the current UI locale; an empty list
		// leaves the stored language in place.
		ArrayList<String> languageList = getLanguageValue();
		for (int i = 0; i < languageList.size(); i++)
		{
			if (languageList.get(i).equalsIgnoreCase(deviceLocale))
			{
				tmpDeviceLocale = deviceLocale;
				break;
			}
		}
		if (!tmpDeviceLocale.equals(""))
		{
			Constants.LANGUAGE = tmpDeviceLocale;
		}
		else
		{
			Constants.LANGUAGE = dbLocale;
		}
		updateLanguage(Constants.LANGUAGE);
		Utilities.setLocale(Constants.LANGUAGE, this);
	}

	// Update Language in the user's Settings row and queue the change for synchronization
	private void updateLanguage(String language)
	{
		// Updates only when the user's row exists. The single & does not short-circuit, so
		// moveToFirst runs even when the count is zero. Constants.LANGUAGE is set and a history
		// row is queued in either case.
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		String selectUser = "Select * from Settings Where UserId=" + Constants.USER_ID;
		Cursor userCursor = myDb.rawQuery(selectUser, null);
		int count = userCursor.getCount();
		Date currentDateTime = new Date();

		SimpleDateFormat formatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", new Locale(Constants.SYS_LOCALE));
		formatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		if (count != 0 & userCursor.moveToFirst())
		{
			String source = userCursor.getString(userCursor.getColumnIndex("Source"));
			// UpdatedSource keeps the stored Source from its "SET" marker onward and replaces the
			// prefix with the current app type/version and device id. insertSystemSettingDetails
			// builds Source with that marker; a Source without it makes substring(-1) throw.
			String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID;
			updatedSource += source.substring(source.indexOf("SET"), source.length());

			ContentValues SystemSettingCV = new ContentValues();
			SystemSettingCV.put("Language", language);
			// The same instant is stored twice: UpdatedDate in the device's time zone and
			// GlobalTime in UTC.
			SystemSettingCV.put("UpdatedDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", new Locale(Constants.SYS_LOCALE)).format(currentDateTime));
			SystemSettingCV.put("GlobalTime", formatUTC.format(currentDateTime));
			SystemSettingCV.put("UpdatedSource", updatedSource);

			myDb.update("Settings", SystemSettingCV, "UserId=" + Constants.USER_ID, null);
		}

		Constants.LANGUAGE = language;
		userCursor.close();
		DatabaseManager.getInstance().closeDatabase();
		// Runs after closeDatabase because languageManageHistory opens its own handle and reads
		// the row just updated.
		languageManageHistory();
	}

	// Insert current updated information of Settings into SynchronizationQueue
	private void languageManageHistory()
	{
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		String selectUser = "Select * from Settings Where UserId=" + Constants.USER_ID;
		Cursor userCursor = myDb.rawQuery(selectUser, null);

		// The user's whole Settings row is turned into a JSON string and queued with its table
		// name, so the queue entry carries the values as they stand after the update.
		String jsonRow = CommonDataHelper.getJSONString(this, userCursor);

		ContentValues historyData = new ContentValues();
		historyData.put("UserId", Constants.USER_ID);
		historyData.put("TableName", "Settings");
		historyData.put("RecordData", jsonRow);
		myDb.insert("SynchronizationQueue", null, historyData);

		userCursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	// Retrieve the language values for the current locale from LookupDetails table
	private ArrayList<String> getLanguageValue()
	{
		ArrayList<String> languageValue = new ArrayList<String>();
		// Locale.toString() gives forms like "en_US"; the underscore becomes a dash to match the
		// Culture column, and both sides are upper-cased so letter case does not matter.
		String currentLocale = this.getResources().getConfiguration().locale.toString().replace("_", "-");

		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

		String cValue = "Value";

		String columns[] =
		{ cValue };
		// Selects non-deleted rows of lookup master 9 for that culture in Sequence order; when
		// nothing matches the list is empty.
		String where = "LookupMasterId=9 AND IsDeleted=0 AND UPPER(Culture)=UPPER('" + currentLocale + "')";
		Cursor cursor = myDb.query("LookupDetails", columns, where, null, null, null, "Sequence ASC");

		if (cursor.getCount() > 0)
		{
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
			{
				String value = cursor.getString(cursor.getColumnIndex(cValue));
				languageValue.add(value);
			}
		}

		cursor.close();
		DatabaseManager.getInstance().closeDatabase();

		return languageValue;
	}

	/**
	 * Posts the registration update for an existing site user. setSystemSettingsConstants runs
	 * first because the request's Settings block reads the constants it fills. The conversions
	 * here truncate: 5 ft 7 in is 67 × 2.54 = 170.18, sent as 170 cm, and 170 cm gives 170 / 30.48
	 * = 5.58 → 5 ft and 66.93 − 60 = 6.93 → 6 in, where callWebService rounds the same inch part
	 * to 7. An IOException is only printed and webResponse is returned as it stands.
	 */
	private String callUpdateSiteWebService()
	{
		setSystemSettingsConstants();

		if (heightPickerStatus == 2)
		{
			selectedFeet = Integer.parseInt(mFeet);
			selectedInch = Integer.parseInt(mInch);
			int tmp = selectedFeet * 12 + selectedInch;
			selectedCM = (int) (tmp * 2.54);
		}
		else if (heightPickerStatus == 1)
		{
			selectedCM = Integer.parseInt(mCm);
			selectedFeet = (int) (selectedCM / 30.48);
			selectedInch = (int) ((selectedCM / 2.54) - (selectedFeet * 12));
		}

		PostUpdateRegistrationService updateUser = new PostUpdateRegistrationService();
		try
		{
			webResponse = updateUser.callWebErvice("https://sync.healthapp.example/BHMCWebAPI/User/PostUpdateRegistrationDetails/", getUpdateSiteUserInfoMap());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return webResponse;
	}

	/**
	 * Builds the update request from the names and credentials in Constants plus the height fields
	 * set by the caller. The birth date text is reparsed with Constants.DATE_FORMAT and sent as
	 * yyyy-MM-dd. If parsing fails, date stays null and format throws NullPointerException, which
	 * the task's catch turns into ERROR.
	 */
	private Map<Object, Object> getUpdateSiteUserInfoMap()
	{
		Map<Object, Object> userInfoMap = new HashMap<Object, Object>();
		SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
		Date date = null;
		try
		{
			date = dateFormat.parse(userBirthDate);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String tempDate = dateFormat1.format(date);
		userInfoMap.put("Email", Constants.EMAIL_ID);
		userInfoMap.put("Password", Constants.PASSWORD);
		userInfoMap.put("FirstName", Constants.FIRST_NAME);
		userInfoMap.put("LastName", Constants.LAST_NAME);
		userInfoMap.put("Gender", Constants.Gender);
		userInfoMap.put("DOB", tempDate);
		userInfoMap.put("HeightCm", selectedCM);
		userInfoMap.put("HeightFeet", selectedFeet);
		userInfoMap.put("HeightInch", selectedInch);
		userInfoMap.put("UserLevel", "Advanced");
		userInfoMap.put("IsCreateFromIPhone", true);
		userInfoMap.put("Source", Constants.APP_TYPE_AND_VERSION);
		userInfoMap.put("KeyIdentifier", Constants.KEY_IDENTIFIER);
		userInfoMap.put("Settings", getSystemSettingsMap());
		userInfoMap.put("culture", Constants.LANGUAGE);

		return userInfoMap;
	}

	/**
	 * Nested under "Settings" in both requests; the values come from setSystemSettingsConstants,
	 * except DateFormat, which comes from setInitialData.
	 */
	private Map<String, String> getSystemSettingsMap()
	{
		Map<String, String> systemSettingsMap = new HashMap<String, String>();
		systemSettingsMap.put("TimeFormat", Constants.TIME_FORMAT);
		systemSettingsMap.put("DateFormat", Constants.DATE_FORMAT);
		systemSettingsMap.put("MetricFormat", Constants.METRIC_FORMAT);
		systemSettingsMap.put("Language", Constants.LANGUAGE);

		return systemSettingsMap;
	}

	/**
	 * Posts a new user. Before the call it fills the locale constants and converts the saved
	 * height, rounding the inch parts. For example, 5 ft 7 in becomes 67 × 2.54 = 170.18 → 170 cm.
	 * 175 cm becomes 175 / 30.48 = 5.74 → 5 ft and 175 / 2.54 − 60 = 8.90 → 9 in. The results go
	 * both to selected*, which getNewUserInfoMap reads, and to Constants.Height*. Any exception is
	 * only printed.
	 */
	private String callWebService() throws IOException
	{
		setSystemSettingsConstants();

		if (heightPickerStatus == 2)
		{
			selectedFeet = Integer.parseInt(mFeet);
			selectedInch = Integer.parseInt(mInch);
			int tmp = selectedFeet * 12 + selectedInch;
			selectedCM = (int) Math.round(tmp * 2.54);
			Constants.HeightCM = selectedCM;
			Constants.HeightFeet = selectedFeet;
			Constants.HeightInch = selectedInch;
		}
		else if (heightPickerStatus == 1)
		{
			selectedCM = Integer.parseInt(mCm);
			selectedFeet = (int) (selectedCM / 30.48);
			selectedInch = (int) Math.round((selectedCM / 2.54) - (selectedFeet * 12));
			Constants.HeightCM = selectedCM;
			Constants.HeightFeet = selectedFeet;
			Constants.HeightInch = selectedInch;
		}
		else
		{
			// Any other status value is handled as centimetres taken from mCm.
			Constants.HeightCM = Integer.parseInt(mCm);
			Constants.HeightFeet = (int) (Constants.HeightCM / 30.48);
			Constants.HeightInch = (int) Math.round((Constants.HeightCM / 2.54) - (Constants.HeightFeet * 12));
			selectedCM = Constants.HeightCM;
			selectedFeet = Constants.HeightFeet;
			selectedInch = Constants.HeightInch;
		}

		PostCreateNewUserService createNewUser = new PostCreateNewUserService();
		try
		{
			log.error("Call Webservice PostCreateNewUser");
			webResponse = createNewUser.callWebErvice("https://sync.healthapp.example/BHMCWebAPI/User/PostCreateNewUser/", getNewUserInfoMap());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return webResponse;
	}

	/**
	 * Builds the create request from the intent extras, with the newsletter flag defaulting to
	 * false, plus the gender constant and the height fields set by callWebService. The birth date
	 * is reformatted to yyyy-MM-dd as in getUpdateSiteUserInfoMap, with the same
	 * NullPointerException when it does not parse. KeyIdentifier is sent as null.
	 */
	private Map<Object, Object> getNewUserInfoMap()
	{
		Map<Object, Object> userInfoMap = new HashMap<Object, Object>();
		SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
		Date date = null;
		try
		{
			date = dateFormat.parse(userBirthDate);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String tempDate = dateFormat1.format(date);
		userInfoMap.put("Email", allInfo.getStringExtra("EmailID"));
		userInfoMap.put("Password", allInfo.getStringExtra("Password"));
		userInfoMap.put("FirstName", allInfo.getStringExtra("FirstName"));
		userInfoMap.put("LastName", allInfo.getStringExtra("LastName"));
		userInfoMap.put("IsReceiveNewsLetters", allInfo.getBooleanExtra("isSubscribedForNewsLetters", false));
		userInfoMap.put("Gender", Constants.Gender);
		userInfoMap.put("DOB", tempDate);
		userInfoMap.put("HeightCm", selectedCM);
		userInfoMap.put("HeightFeet", selectedFeet);
		userInfoMap.put("HeightInch", selectedInch);
		userInfoMap.put("UserLevel", "Advanced");
		userInfoMap.put("Source", Constants.APP_TYPE_AND_VERSION);
		userInfoMap.put("KeyIdentifier", null);
		userInfoMap.put("Settings", getSystemSettingsMap());
		userInfoMap.put("IsCreateFromIPhone", true);
		userInfoMap.put("culture", Constants.LANGUAGE);

		return userInfoMap;
	}

	/**
	 * Copies the server's accepted values into Constants so that the rest of the app reads those
	 * instead of the form. The server DOB is read as yyyy-MM-dd'T'HH:mm:ss; when it is missing or
	 * in another form the date field is parsed instead, and a failure there propagates as
	 * ParseException. Glucose targets arrive as strings and go through Float.valueOf, which throws
	 * on non-numeric text. It must run after the inserts, since it replaces DATE_FORMAT and the
	 * other settings constants.
	 */
	private void setDetails() throws ParseException
	{
		Constants.FIRST_NAME = newUserDetails.getFirstName();
		Constants.LAST_NAME = newUserDetails.getLastName();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date date = null;
		try
		{
			date = simpleDateFormat.parse(newUserDetails.getDOB());
		}
		catch (Exception e)
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
			date = dateFormat.parse(etBirthDate.getText().toString());
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Clears the time of day so that Constants.DOB ends in T00:00:00.000; Calendar.HOUR is the
		// 12-hour field, so the AM/PM half stays as parsed.
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		date = new Date(calendar.getTimeInMillis());

		SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
		Constants.DOB = simpleDateFormat1.format(date);
		Constants.Gender = newUserDetails.getGender();
		Constants.EMAIL_ID = newUserDetails.getEmail();
		Constants.PASSWORD = newUserDetails.getPassword();
		Constants.FINAL_IDENTIFIER = newUserDetails.getFinalIdentifier();
		Constants.HeightCM = newUserDetails.getHeightCm();
		Constants.HeightFeet = newUserDetails.getHeightFeet();
		Constants.HeightInch = newUserDetails.getHeightInch();

		Constants.LANGUAGE = newUserDetails.getSettings().getLanguage();
		Constants.METRIC_FORMAT = newUserDetails.getSettings().getMetricFormat();
		Constants.DATE_FORMAT = newUserDetails.getSettings().getDateFormat();
		Constants.TIME_FORMAT = newUserDetails.getSettings().getTimeFormat();

		Constants.TargetStartValue_mgdl = Float.valueOf(newUserDetails.getGlucoseSettings().getTargetStartValue_mgdl());
		Constants.TargetEndValue_mgdl = Float.valueOf(newUserDetails.getGlucoseSettings().getTargetEndValue_mgdl());
		Constants.TargetStartValue_mmol = Float.valueOf(newUserDetails.getGlucoseSettings().getTargetStartValue_mmol());
		Constants.TargetEndValue_mmol = Float.valueOf(newUserDetails.getGlucoseSettings().getTargetEndValue_mmol());

		Constants.APP_DEVICE_ID = newUserDetails.getDeviceId();
	}

	/**
	 * Same copying as setDetails for an update-site reply, and it also stores the encrypted
	 * password. The device id is not taken from the reply here because the task has already put
	 * one into Constants.APP_DEVICE_ID.
	 */
	private void setDetailsForUpdateSiteUser() throws ParseException
	{
		Constants.FIRST_NAME = updateDetails.getFirstName();
		Constants.LAST_NAME = updateDetails.getLastName();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date date = null;
		try
		{
			date = simpleDateFormat.parse(updateDetails.getDOB());
		}
		catch (Exception e)
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
			date = dateFormat.parse(etBirthDate.getText().toString());
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		date = new Date(calendar.getTimeInMillis());

		SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
		Constants.DOB = simpleDateFormat1.format(date);

		Constants.Gender = updateDetails.getGender();
		Constants.EMAIL_ID = updateDetails.getEmail();
		Constants.PASSWORD = updateDetails.getPassword();
		Constants.encryptedPassword = updateDetails.getEncryptedPassword();
		Constants.FINAL_IDENTIFIER = updateDetails.getFinalIdentifier();
		Constants.HeightCM = updateDetails.getHeightCm();
		Constants.HeightFeet = updateDetails.getHeightFeet();
		Constants.HeightInch = updateDetails.getHeightInch();

		Constants.LANGUAGE = updateDetails.getSettings().getLanguage();
		Constants.METRIC_FORMAT = updateDetails.getSettings().getMetricFormat();
		Constants.DATE_FORMAT = updateDetails.getSettings().getDateFormat();
		Constants.TIME_FORMAT = updateDetails.getSettings().getTimeFormat();

		Constants.TargetStartValue_mgdl = Float.valueOf(updateDetails.getGlucoseSettings().getTargetStartValue_mgdl());
		Constants.TargetEndValue_mgdl = Float.valueOf(updateDetails.getGlucoseSettings().getTargetEndValue_mgdl());
		Constants.TargetStartValue_mmol = Float.valueOf(updateDetails.getGlucoseSettings().getTargetStartValue_mmol());
		Constants.TargetEndValue_mmol = Float.valueOf(updateDetails.getGlucoseSettings().getTargetEndValue_mmol());
	}

	/**
	 * Normalises only Constants.DOB from the create reply and falls back to the date field. Unlike
	 * setDetails it swallows every failure: when neither value parses it returns and leaves
	 * Constants.DOB as it was.
	 */
	private void setDOB() throws ParseException
	{
		Date date = null;
		try
		{
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
			date = simpleDateFormat.parse(newUserDetails.getDOB());
		}
		catch (Exception e)
		{
			try
			{
				SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
				date = dateFormat.parse(etBirthDate.getText().toString());
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
				return;
			}

		}

		try
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.set(Calendar.HOUR, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			date = new Date(calendar.getTimeInMillis());
			SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
			Constants.DOB = simpleDateFormat1.format(date);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same as setDOB, reading updateDetails instead of newUserDetails.
	 */
	private void setDOBForUpdateSiteUser() throws ParseException
	{
		Date date = null;
		try
		{
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
			date = simpleDateFormat.parse(updateDetails.getDOB());
		}
		catch (Exception e)
		{
			try
			{
				SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
				date = dateFormat.parse(etBirthDate.getText().toString());
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
				return;
			}

		}

		try
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.set(Calendar.HOUR, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			date = new Date(calendar.getTimeInMillis());
			SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
			Constants.DOB = simpleDateFormat1.format(date);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Maps the create reply to a User row and, as a side effect, stores the encrypted password in
	 * Constants. DOB and CreatedDate are stored as epoch milliseconds passed through String and
	 * Double. GlobalTime is read with a pattern that has no milliseconds.
	 * SimpleDateFormat.parse(String) stops once the pattern is matched, so trailing milliseconds
	 * are ignored. A GlobalTime that does not start in this form throws ParseException to the
	 * caller.
	 */
	private ContentValues getUserContentValues() throws ParseException
	{
		Constants.encryptedPassword = newUserDetails.getEncryptedPassword();
		ContentValues userCV = new ContentValues();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date DOB;
		try
		{
			DOB = simpleDateFormat.parse(newUserDetails.getDOB());
		}
		catch (Exception e)
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
			DOB = dateFormat.parse(etBirthDate.getText().toString());
		}

		Date createdDate = simpleDateFormat.parse(newUserDetails.getGlobalTime());
		userCV.put("FirstName", newUserDetails.getFirstName());
		userCV.put("LastName", newUserDetails.getLastName());
		userCV.put("Gender", newUserDetails.getGender());
		userCV.put("DOB", Double.parseDouble(String.valueOf(DOB.getTime())));
		userCV.put("HeightCM", newUserDetails.getHeightCm());
		userCV.put("HeightFeet", newUserDetails.getHeightFeet());
		userCV.put("HeightInch", newUserDetails.getHeightInch());
		userCV.put("EMailId", newUserDetails.getEmail());
		userCV.put("Password", newUserDetails.getEncryptedPassword());
		// IsGuestUser comes from Constants.IS_GUEST, which is false here because onClick reaches
		// the cloud branch only when it is false.
		userCV.put("IsGuestUser", Constants.IS_GUEST);
		userCV.put("CreatedDate", Double.parseDouble(String.valueOf(createdDate.getTime())));
		userCV.put("SafeLogin", true);
		userCV.put("ShowTutorial", true);
		userCV.put("GlobalTime", newUserDetails.getGlobalTime());
		userCV.put("FinalIdentifier", newUserDetails.getFinalIdentifier());
		userCV.put("IsNewRecord", true);
		userCV.put("Source", newUserDetails.getSource());
		userCV.put("DeviceId", newUserDetails.getDeviceId());
		return userCV;
	}

	/**
	 * Same row as getUserContentValues for an update-site reply, except that DeviceId comes from
	 * Constants.APP_DEVICE_ID, which the task sets just before this insert.
	 */
	private ContentValues getUpdateSiteUserContentValues() throws ParseException
	{
		Constants.encryptedPassword = updateDetails.getEncryptedPassword();
		ContentValues userCV = new ContentValues();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date DOB;
		try
		{
			DOB = simpleDateFormat.parse(updateDetails.getDOB());
		}
		catch (Exception e)
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
			DOB = dateFormat.parse(etBirthDate.getText().toString());
		}

		Date createdDate = simpleDateFormat.parse(updateDetails.getGlobalTime());
		userCV.put("FirstName", updateDetails.getFirstName());
		userCV.put("LastName", updateDetails.getLastName());
		userCV.put("Gender", updateDetails.getGender());
		userCV.put("DOB", Double.parseDouble(String.valueOf(DOB.getTime())));
		userCV.put("HeightCM", updateDetails.getHeightCm());
		userCV.put("HeightFeet", updateDetails.getHeightFeet());
		userCV.put("HeightInch", updateDetails.getHeightInch());
		userCV.put("EMailId", updateDetails.getEmail());
		userCV.put("Password", updateDetails.getEncryptedPassword());
		userCV.put("IsGuestUser", Constants.IS_GUEST);
		userCV.put("CreatedDate", Double.parseDouble(String.valueOf(createdDate.getTime())));
		userCV.put("SafeLogin", true);
		userCV.put("ShowTutorial", true);
		userCV.put("GlobalTime", updateDetails.getGlobalTime());
		userCV.put("FinalIdentifier", updateDetails.getFinalIdentifier());
		userCV.put("IsNewRecord", true);
		userCV.put("Source", updateDetails.getSource());
		userCV.put("DeviceId", Constants.APP_DEVICE_ID);
		return userCV;
	}

	/**
	 * Maps the reply's settings to a Settings row for Constants.USER_ID, which must already hold
	 * the new user's id; the task looks it up right before. It also copies MetricFormat into
	 * Constants. Version is "Version " plus the installed versionName, or empty if the package
	 * lookup fails, and FirstDayOfWeek comes from setSystemSettingsConstants rather than the
	 * reply.
	 */
	private ContentValues getSystemSettingsContentValues()
	{
		ContentValues systemSettingsCV = new ContentValues();
		systemSettingsCV.put("UserId", Constants.USER_ID);
		systemSettingsCV.put("DateFormat", newUserDetails.getSettings().getDateFormat());
		systemSettingsCV.put("TimeFormat", newUserDetails.getSettings().getTimeFormat());
		systemSettingsCV.put("MetricFormat", newUserDetails.getSettings().getMetricFormat());
		Constants.METRIC_FORMAT = newUserDetails.getSettings().getMetricFormat();
		systemSettingsCV.put("Language", newUserDetails.getSettings().getLanguage());

		String appVersion = "";
		PackageManager manager = this.getPackageManager();
		try
		{
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			appVersion = "Version " + info.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}

		systemSettingsCV.put("Version", appVersion);
		systemSettingsCV.put("FirstDayOfWeek", Constants.FIRST_DAY_OF_WEEK);
		systemSettingsCV.put("GlobalTime", newUserDetails.getSettings().getGlobalTime());
		systemSettingsCV.put("CreatedDate", newUserDetails.getSettings().getCreatedDate());
		systemSettingsCV.put("UpdatedDate", newUserDetails.getSettings().getUpdatedDate());
		systemSettingsCV.put("Revision", newUserDetails.getSettings().getRevision());
		systemSettingsCV.put("DeletedDate", newUserDetails.getSettings().getDeletedDate());
		systemSettingsCV.put("IsDeleted", newUserDetails.getSettings().getIsDeleted());
		systemSettingsCV.put("IsNewRecord", newUserDetails.getSettings().getIsNewRecord());
		systemSettingsCV.put("Source", newUserDetails.getSettings().getSource());

		return systemSettingsCV;
	}

	/**
	 * Same as getSystemSettingsContentValues for an update-site reply.
	 */
	private ContentValues getUpdateSiteUserSystemSettingsContentValues()
	{
		ContentValues systemSettingsCV = new ContentValues();
		systemSettingsCV.put("UserId", Constants.USER_ID);
		systemSettingsCV.put("DateFormat", updateDetails.getSettings().getDateFormat());
		systemSettingsCV.put("TimeFormat", updateDetails.getSettings().getTimeFormat());
		systemSettingsCV.put("MetricFormat", updateDetails.getSettings().getMetricFormat());
		Constants.METRIC_FORMAT = updateDetails.getSettings().getMetricFormat();
		systemSettingsCV.put("Language", updateDetails.getSettings().getLanguage());

		String appVersion = "";
		PackageManager manager = this.getPackageManager();
		try
		{
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			appVersion = "Version " + info.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}

		systemSettingsCV.put("Version", appVersion);
		systemSettingsCV.put("FirstDayOfWeek", Constants.FIRST_DAY_OF_WEEK);
		systemSettingsCV.put("GlobalTime", updateDetails.getSettings().getGlobalTime());
		systemSettingsCV.put("CreatedDate", updateDetails.getSettings().getCreatedDate());
		systemSettingsCV.put("UpdatedDate", updateDetails.getSettings().getUpdatedDate());
		systemSettingsCV.put("Revision", updateDetails.getSettings().getRevision());
		systemSettingsCV.put("DeletedDate", updateDetails.getSettings().getDeletedDate());
		systemSettingsCV.put("IsDeleted", updateDetails.getSettings().getIsDeleted());
		systemSettingsCV.put("IsNewRecord", updateDetails.getSettings().getIsNewRecord());
		systemSettingsCV.put("Source", updateDetails.getSettings().getSource());

		return systemSettingsCV;
	}

	/**
	 * Maps the reply's activity sensor settings to an ASSettings row, taking CreatedDate from the
	 * reply's top-level GlobalTime.
	 */
	private ContentValues getAsSettingsContentValues()
	{
		ContentValues asSettingsCV = new ContentValues();
		asSettingsCV.put("UserId", Constants.USER_ID);
		asSettingsCV.put("GoalSteps", newUserDetails.getActivitySensorSettings().getGoalSteps());
		asSettingsCV.put("WeightPound", newUserDetails.getActivitySensorSettings().getWeightPound());
		asSettingsCV.put("WeightKg", newUserDetails.getActivitySensorSettings().getWeightKg());
		asSettingsCV.put("StrideWalkCM", newUserDetails.getActivitySensorSettings().getStrideWalkCM());
		asSettingsCV.put("StrideWalkFt", newUserDetails.getActivitySensorSettings().getStrideWalkFt());
		asSettingsCV.put("StrideWalkInch", newUserDetails.getActivitySensorSettings().getStrideWalkInch());
		asSettingsCV.put("StrideRunCM", newUserDetails.getActivitySensorSettings().getStrideRunCM());
		asSettingsCV.put("StrideRunFt", newUserDetails.getActivitySensorSettings().getStrideRunFt());
		asSettingsCV.put("StrideRunInch", newUserDetails.getActivitySensorSettings().getStrideRunInch());
		asSettingsCV.put("CreatedDate", newUserDetails.getGlobalTime());
		asSettingsCV.put("UpdatedDate", newUserDetails.getActivitySensorSettings().getUpdatedDate());
		asSettingsCV.put("Revision", newUserDetails.getActivitySensorSettings().getRevision());
		asSettingsCV.put("DeletedDate", newUserDetails.getActivitySensorSettings().getDeletedDate());
		asSettingsCV.put("IsDeleted", newUserDetails.getActivitySensorSettings().getIsDeleted());
		asSettingsCV.put("IsNewRecord", newUserDetails.getActivitySensorSettings().getIsNewRecord());
		asSettingsCV.put("GlobalTime", newUserDetails.getActivitySensorSettings().getGlobalTime());
		asSettingsCV.put("Source", newUserDetails.getActivitySensorSettings().getSource());

		return asSettingsCV;
	}

	/**
	 * Fills the shared Constants.currentUserActivitySensorSettings with defaults derived from
	 * Constants.HeightCM and a 70 kg weight, keeps only CreatedDate, GlobalTime and Source from
	 * the server's settings, and inserts it through SettingsDataHelper. HeightCM is read as it
	 * stands when this runs. Any exception is logged and nothing is inserted, while a failure in
	 * the BMR step alone leaves BMR at 0.
	 */
	private void insertActivitySensorSettings(ActivitySensorSettings asSettings)
	{
		try
		{
			Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
			Constants.currentUserActivitySensorSettings.setGoalSteps(10000);
			// Walk stride is 40% of the height, and its imperial form is rounded to whole inches.
			// For example, 170 cm gives a 68 cm stride, and 68 × 0.3937008 = 26.77 → 27 in. Then
			// 27 / 12 = 2.25 gives 2 ft, and 0.25 × 12 = 3 in.
			Constants.currentUserActivitySensorSettings.setStrideWalkCM(Math.round(Constants.HeightCM * 0.4F));

			float val = Math.round(Constants.currentUserActivitySensorSettings.getStrideWalkCM() * 0.3937008);
			val = val / 12.0F;
			Constants.currentUserActivitySensorSettings.setStrideWalkFt((int) val);
			Constants.currentUserActivitySensorSettings.setStrideWalkInch(Math.round((val - Constants.currentUserActivitySensorSettings.getStrideWalkFt()) * 12.0F));

			Constants.currentUserActivitySensorSettings.setStrideRunCM(75);
			Constants.currentUserActivitySensorSettings.setStrideRunFt(2);
			Constants.currentUserActivitySensorSettings.setStrideRunInch(6);
			Constants.currentUserActivitySensorSettings.setGoalUnit(Enumeration.GoalUnit.Steps.getValue());
			Constants.currentUserActivitySensorSettings.setGoal(0);
			Constants.currentUserActivitySensorSettings.setGoalSleep(480);
			Constants.currentUserActivitySensorSettings.setAlarmStatus(false);
			Constants.currentUserActivitySensorSettings.setAlarmHour(0);
			Constants.currentUserActivitySensorSettings.setAlarmMinute(0);
			Constants.currentUserActivitySensorSettings.setMacAddress("");
			Constants.currentUserActivitySensorSettings.setOver100PctGoal(true);
			Constants.currentUserActivitySensorSettings.setWeightKg(70.0F);

			Constants.currentUserActivitySensorSettings.setWeightPound((float) Utilities.convertKgToPound(Constants.currentUserActivitySensorSettings.getWeightKg(), true));
			// With the 70 kg default this is 70 × 693 − 4500 = 44010.
			Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(Constants.currentUserActivitySensorSettings.getWeightKg() * 693.0F - 4500.0F);
			int bmr = 0;
			try
			{
				bmr = Utilities.calculateBMR(Constants.currentUserActivitySensorSettings.getWeightKg());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			Constants.currentUserActivitySensorSettings.setCreatedDate(asSettings.getCreatedDate());
			Constants.currentUserActivitySensorSettings.setGlobalTime(asSettings.getGlobalTime());
			Constants.currentUserActivitySensorSettings.setSource(asSettings.getSource());
			Constants.currentUserActivitySensorSettings.setUpdatedSource("");
			Constants.currentUserActivitySensorSettings.setBMR(bmr);
			// The calorie goal is the remainder of calories-per-step times goal steps divided by
			// 100, multiplied by 100. With the defaults, 44010 × 10000 = 440,100,000 leaves
			// remainder 0, so the goal is 0.
			Constants.currentUserActivitySensorSettings.setCalorieGoal((int) (((Constants.currentUserActivitySensorSettings.getCalorieBurnedPerStep() * Constants.currentUserActivitySensorSettings.getGoalSteps()) % 100.0F) * 100.0F));

			settingsDataHelper.insertASSettings(Constants.currentUserActivitySensorSettings);
		}
		catch (Exception e)
		{
			Log.d(TAG, "insertActivitySensorSettings : " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Maps entry i of the reply's duration settings to a row. CreatedDate and Revision come from
	 * the reply's top level and the other fields from the entry; i must lie within the list, as
	 * the caller's loop ensures.
	 */
	private ContentValues getDeviceClassSettingsContentValues(int i)
	{
		ContentValues deviceClassSettingCV = new ContentValues();
		deviceClassSettingCV.put("UserId", Constants.USER_ID);
		deviceClassSettingCV.put("DeviceClassId", newUserDetails.getDeviceClassDurationSetting().get(i).getDeviceClassId());
		deviceClassSettingCV.put("Duration", newUserDetails.getDeviceClassDurationSetting().get(i).getDuration());
		deviceClassSettingCV.put("StartTime", newUserDetails.getDeviceClassDurationSetting().get(i).getStartTime());
		deviceClassSettingCV.put("EndTime", newUserDetails.getDeviceClassDurationSetting().get(i).getEndTime());
		deviceClassSettingCV.put("CreatedDate", newUserDetails.getGlobalTime());
		deviceClassSettingCV.put("UpdatedDate", newUserDetails.getDeviceClassDurationSetting().get(i).getUpdatedDate());
		deviceClassSettingCV.put("Revision", newUserDetails.getRevision());
		deviceClassSettingCV.put("DeletedDate", newUserDetails.getDeviceClassDurationSetting().get(i).getDeletedDate());
		deviceClassSettingCV.put("GlobalTime", newUserDetails.getDeviceClassDurationSetting().get(i).getGlobalTime());
		deviceClassSettingCV.put("Source", newUserDetails.getDeviceClassDurationSetting().get(i).getSource());

		return deviceClassSettingCV;
	}

	/**
	 * Same as getDeviceClassSettingsContentValues for an update-site reply.
	 */
	private ContentValues getUpdateSiteUserDeviceClassSettingsContentValues(int i)
	{
		ContentValues deviceClassSettingCV = new ContentValues();
		deviceClassSettingCV.put("UserId", Constants.USER_ID);
		deviceClassSettingCV.put("DeviceClassId", updateDetails.getDeviceClassDurationSetting().get(i).getDeviceClassId());
		deviceClassSettingCV.put("Duration", updateDetails.getDeviceClassDurationSetting().get(i).getDuration());
		deviceClassSettingCV.put("StartTime", updateDetails.getDeviceClassDurationSetting().get(i).getStartTime());
		deviceClassSettingCV.put("EndTime", updateDetails.getDeviceClassDurationSetting().get(i).getEndTime());
		deviceClassSettingCV.put("CreatedDate", updateDetails.getGlobalTime());
		deviceClassSettingCV.put("UpdatedDate", updateDetails.getDeviceClassDurationSetting().get(i).getUpdatedDate());
		deviceClassSettingCV.put("Revision", updateDetails.getRevision());
		deviceClassSettingCV.put("DeletedDate", updateDetails.getDeviceClassDurationSetting().get(i).getDeletedDate());
		deviceClassSettingCV.put("GlobalTime", updateDetails.getDeviceClassDurationSetting().get(i).getGlobalTime());
		deviceClassSettingCV.put("Source", updateDetails.getDeviceClassDurationSetting().get(i).getSource());

		return deviceClassSettingCV;
	}

	/**
	 * Maps the reply's glucose settings to a row. The string targets go through Double.valueOf,
	 * which throws on non-numeric text, and the row is always marked as a new record.
	 */
	private ContentValues getGlucoseSettingsContentValues()
	{
		ContentValues glucoseSettingsCV = new ContentValues();
		glucoseSettingsCV.put("UserId", Constants.USER_ID);
		glucoseSettingsCV.put("DisplayUnit", newUserDetails.getGlucoseSettings().getDisplayUnit());
		glucoseSettingsCV.put("TargetStartValue_mmol", Double.valueOf(newUserDetails.getGlucoseSettings().getTargetStartValue_mmol()));
		glucoseSettingsCV.put("TargetEndValue_mmol", Double.valueOf(newUserDetails.getGlucoseSettings().getTargetEndValue_mmol()));
		glucoseSettingsCV.put("TargetStartValue_mgdl", Double.valueOf(newUserDetails.getGlucoseSettings().getTargetStartValue_mgdl()));
		glucoseSettingsCV.put("TargetEndValue_mgdl", Double.valueOf(newUserDetails.getGlucoseSettings().getTargetEndValue_mgdl()));
		glucoseSettingsCV.put("CreatedDate", newUserDetails.getGlobalTime());
		glucoseSettingsCV.put("Revision", newUserDetails.getGlucoseSettings().getRevision());
		glucoseSettingsCV.put("IsDeleted", newUserDetails.getGlucoseSettings().getIsDeleted());
		glucoseSettingsCV.put("IsNewRecord", true);
		glucoseSettingsCV.put("GlobalTime", newUserDetails.getGlucoseSettings().getGlobalTime());
		glucoseSettingsCV.put("Source", newUserDetails.getGlucoseSettings().getSource());

		return glucoseSettingsCV;
	}

	/**
	 * Same as getGlucoseSettingsContentValues for an update-site reply.
	 */
	private ContentValues getUpdateSiteUserGlucoseSettingsContentValues()
	{
		ContentValues glucoseSettingsCV = new ContentValues();
		glucoseSettingsCV.put("UserId", Constants.USER_ID);
		glucoseSettingsCV.put("DisplayUnit", updateDetails.getGlucoseSettings().getDisplayUnit());
		glucoseSettingsCV.put("TargetStartValue_mmol", Double.valueOf(updateDetails.getGlucoseSettings().getTargetStartValue_mmol()));
		glucoseSettingsCV.put("TargetEndValue_mmol", Double.valueOf(updateDetails.getGlucoseSettings().getTargetEndValue_mmol()));
		glucoseSettingsCV.put("TargetStartValue_mgdl", Double.valueOf(updateDetails.getGlucoseSettings().getTargetStartValue_mgdl()));
		glucoseSettingsCV.put("TargetEndValue_mgdl", Double.valueOf(updateDetails.getGlucoseSettings().getTargetEndValue_mgdl()));
		glucoseSettingsCV.put("CreatedDate", updateDetails.getGlobalTime());
		glucoseSettingsCV.put("Revision", updateDetails.getGlucoseSettings().getRevision());
		glucoseSettingsCV.put("IsDeleted", updateDetails.getGlucoseSettings().getIsDeleted());
		glucoseSettingsCV.put("IsNewRecord", true);
		glucoseSettingsCV.put("GlobalTime", updateDetails.getGlucoseSettings().getGlobalTime());
		glucoseSettingsCV.put("Source", updateDetails.getGlucoseSettings().getSource());

		return glucoseSettingsCV;
	}

	/**
	 * Seeds SyncRecordHistory with one row per listed table, 20 in all, each starting at
	 * LastsyncHistoryID 0 for Constants.USER_ID, so it must run after the user id is known.
	 */
	private void insertSyncRecordHistory()
	{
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
	 * Each call opens and closes the database through DatabaseManager for its single insert.
	 */
	private void syncHistoryTableName(String tableName)
	{
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		ContentValues syncHistoryCV = new ContentValues();

		syncHistoryCV.put("TableName", tableName);
		syncHistoryCV.put("LastsyncHistoryID", 0);
		syncHistoryCV.put("UserId", Constants.USER_ID);
		myDb.insert("SyncRecordHistory", null, syncHistoryCV);

		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Default sync preferences for the new user: automatic sync with an interval of 30, allowed on
	 * wireless and not on mobile data or roaming.
	 */
	private void insertUserSyncSettings()
	{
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

	/**
	 * Uses the device locale when CommonDataHelper reports it as supported. Otherwise it keeps
	 * only the language, pairs it with a fixed country and falls back to en_GB for other
	 * languages. For example, an unsupported "pt-BR" becomes "pt_PT", and "ja-JP" becomes "en_GB".
	 * Utilities.getLocale is given the underscore form, hence the replace.
	 */
	@SuppressLint("DefaultLocale")
	private Locale getLocaleForDatePicker()
	{
		Locale locale;
		String currentLanguage = "";
		String currentDeviceLocale = deviceLocale.replace("-", "_");
		Log.d(TAG, "currentDeviceLocale : " + currentDeviceLocale);
		if (commonDataHelper.checkDeviceLocaleSupported(deviceLocale))
		{
			locale = Utilities.getLocale(currentDeviceLocale);
		}
		else
		{
			currentLanguage = currentDeviceLocale.split("_")[0];

			if (currentLanguage.equals("en"))
			{
				currentLanguage = "en_GB";
			}
			else if (currentLanguage.equals("de"))
			{
				currentLanguage = "de_DE";
			}
			else if (currentLanguage.equals("fr"))
			{
				currentLanguage = "fr_FR";
			}
			else if (currentLanguage.equals("es"))
			{
				currentLanguage = "es_ES";
			}
			else if (currentLanguage.equals("it"))
			{
				currentLanguage = "it_IT";
			}
			else if (currentLanguage.equals("nl"))
			{
				currentLanguage = "nl_NL";
			}
			else if (currentLanguage.equals("sv"))
			{
				currentLanguage = "sv_SE";
			}
			else if (currentLanguage.equals("bg"))
			{
				currentLanguage = "bg_BG";
			}
			else if (currentLanguage.equals("cs"))
			{
				currentLanguage = "cs_CZ";
			}
			else if (currentLanguage.equals("da"))
			{
				currentLanguage = "da_DK";
			}
			else if (currentLanguage.equals("el"))
			{
				currentLanguage = "el_GR";
			}
			else if (currentLanguage.equals("fi"))
			{
				currentLanguage = "fi_FI";
			}
			else if (currentLanguage.equals("hu"))
			{
				currentLanguage = "hu_HU";
			}
			else if (currentLanguage.equals("pl"))
			{
				currentLanguage = "pl_PL";
			}
			else if (currentLanguage.equals("pt"))
			{
				currentLanguage = "pt_PT";
			}
			else if (currentLanguage.equals("ro"))
			{
				currentLanguage = "ro_RO";
			}
			else if (currentLanguage.equals("sk"))
			{
				currentLanguage = "sk_SK";
			}
			else if (currentLanguage.equals("sl"))
			{
				currentLanguage = "sl_SI";
			}
			else
			{
				currentLanguage = "en_GB";
			}

			locale = Utilities.getLocale(currentLanguage);
			Log.d(TAG, "currentLanguage : " + currentLanguage);
		}
		return locale;
	}

	/**
	 * Listener for the first picker. In cm mode it only records calculatedCM. In feet mode it
	 * records the feet and, at the 1 ft and 7 ft ends, moves the inch picker to 4 or 3 when the
	 * current inches fall outside the allowed span.
	 */
	private final NumberPicker.OnValueChangeListener valueCMChange = new NumberPicker.OnValueChangeListener()
	{
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal)
		{
			if (heightPickerStatus == 1)
			{
				calculatedCM = newVal;
			}
			else if (heightPickerStatus == 2)
			{
				calculatedFeet = newVal;
				// Keep the height within 1'4" and 7'3"
				if (calculatedFeet == 1 && calculatedInch < 4)
				{
					calculatedInch = 4;
					mInchPicker.setValue(calculatedInch);
				}
				else if (calculatedFeet == 7 && calculatedInch > 3)
				{
					calculatedInch = 3;
					mInchPicker.setValue(calculatedInch);
				}
			}
		}
	};

	/**
	 * Listener for the inch picker: at 1 ft a value below 4 is pushed back to 4, at 7 ft a value
	 * above 3 is pushed to 3, and any other value is kept.
	 */
	private final NumberPicker.OnValueChangeListener valueInchChange = new NumberPicker.OnValueChangeListener()
	{
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal)
		{
			if (calculatedFeet == 1 && newVal < 4)
			{
				calculatedInch = 4;
				mInchPicker.setValue(calculatedInch);
			}
			else if (calculatedFeet == 7 && newVal > 3)
			{
				calculatedInch = 3;
				mInchPicker.setValue(calculatedInch);
			}
			else
			{
				calculatedInch = newVal;
			}
		}
	};

	/**
	 * Listener for the unit picker; it reconfigures the first picker's range and converts the live
	 * value to the new unit. heightPickerStatus changes here at once, before Set is pressed.
	 */
	private final NumberPicker.OnValueChangeListener valueChange = new NumberPicker.OnValueChangeListener()
	{
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal)
		{
			if (newVal == 0 && picker.getId() == mCmInchPicker.getId())
			{
				heightPickerStatus = 1;
				mInchPicker.setVisibility(View.GONE);
				mCmFeetPicker.setMinValue(START_CM);
				mCmFeetPicker.setMaxValue(END_CM);
				mCmFeetPicker.setWrapSelectorWheel(false);
				mCmFeetPicker.setOnValueChangedListener(valueCMChange);
				NumberPicker picker1 = (NumberPicker) alertDialog.findViewById(R.id.number_picker1);

				// 7 ft 3 in is 87 × 2.54 = 220.98, which would round to 221 above END_CM, so it is
				// pinned to 220. Other values round, for example 5 ft 7 in → 67 × 2.54 = 170.18 →
				// 170.
				if (calculatedFeet == 7 && calculatedInch == 3)
				{
					calculatedCM = 220;
				}
				else
				{
					float tmp = (float) calculatedFeet * 12 + calculatedInch;
					float tmp1 = (float) Math.round(tmp * 2.54);
					calculatedCM = (int) tmp1;
				}
				mCmFeetPicker.setValue(calculatedCM);

				// With two visible pickers each gets weight 1.5; the feet branch uses 1.0 for
				// three.
				LinearLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1.5f);
				params.setMargins(8, 8, 8, 8);
				mCmFeetPicker.setLayoutParams(params);
				mCmInchPicker.setLayoutParams(params);

			}
			else if (newVal == 1 && picker.getId() == mCmInchPicker.getId())
			{
				heightPickerStatus = 2;
				mInchPicker.setVisibility(View.VISIBLE);
				mInchPicker.setOnValueChangedListener(valueInchChange);
				// The feet range is set before setValue, so the converted value is not clamped
				// against the 40–220 cm range.
				mCmFeetPicker.setMinValue(1);
				mCmFeetPicker.setMaxValue(7);
				mCmFeetPicker.setWrapSelectorWheel(false);
				mCmFeetPicker.setOnValueChangedListener(valueCMChange);
				// Feet truncate and inches round. For example, 170 cm gives 170 / 30.48 = 5.58 → 5
				// ft, then 66.93 in / 12 = 5.58, minus 5 is 0.58, times 12 is 6.93 → 7 in. When
				// the inches round to 12 they carry, so 182 cm (71.65 in) becomes 6 ft 0 in
				// instead of 5 ft 12 in.
				calculatedFeet = (int) (calculatedCM / 30.48);
				inchVal = (float) (calculatedCM * 0.3937008);
				calculatedInch = (int) Math.round(((inchVal / 12.0) - calculatedFeet) * 12.0);
				if (calculatedInch == 12)
				{
					calculatedFeet++;
					calculatedInch = 0;
				}
				mInchPicker.setValue(calculatedInch);
				mCmFeetPicker.setValue(calculatedFeet);
				LinearLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				params.setMargins(8, 8, 8, 8);
				mCmFeetPicker.setLayoutParams(params);
				mInchPicker.setLayoutParams(params);
				mCmInchPicker.setLayoutParams(params);
			}
		}
	};

	/**
	 * Builds a fresh dialog each time and seeds the pickers by parsing the text in etHeight. Set
	 * writes that text as "<cm> <cm unit>" or "<feet><feet unit> <inches><inch unit>". Set also
	 * saves the values into mCm or mFeet/mInch. Cancel restores the unit mode that was active when
	 * the dialog opened.
	 */
	private void showHeightDialog()
	{
		alertDialog = new Dialog(this, R.style.CustomDialog);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.three_number_picker_dialog);
		alertDialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.FILL_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);

		Button btnSet = (Button) alertDialog.findViewById(R.id.buttonSet);
		Button btnCancel = (Button) alertDialog.findViewById(R.id.buttonCancel);
		// Captured so Cancel can undo a unit switch made while the dialog was open; mCm, mFeet and
		// mInch are written only by Set.
		final int previousPickerStatus = heightPickerStatus;

		mCmFeetPicker = (NumberPicker) alertDialog.findViewById(R.id.number_picker1);
		mInchPicker = (NumberPicker) alertDialog.findViewById(R.id.number_picker2);
		mCmInchPicker = (NumberPicker) alertDialog.findViewById(R.id.text_picker);

		// Cm Picker Properties
		mCmFeetPicker.setMinValue(START_CM);
		mCmFeetPicker.setMaxValue(END_CM);
		mCmFeetPicker.setWrapSelectorWheel(false);
		mCmFeetPicker.setOnValueChangedListener(valueCMChange);

		// Inch Picker Properties
		mInchPicker.setMinValue(0);
		mInchPicker.setMaxValue(11);
		mInchPicker.setWrapSelectorWheel(false);
		mInchPicker.setVisibility(View.GONE);
		mInchPicker.setOnValueChangedListener(valueInchChange);

		// Unit (cm / feet) Picker Properties
		mCmInchPicker.setMinValue(0);
		mCmInchPicker.setMaxValue(mCmFeet.length - 1);
		mCmInchPicker.setDisplayedValues(mCmFeet);
		mCmInchPicker.setWrapSelectorWheel(false);
		mCmInchPicker.setOnValueChangedListener(valueChange);

		// userHeight is refreshed here as well as in validation().
		userHeight = etHeight.getText().toString();
		if (userHeight.contains(getString(R.string.PersonalInfo_CentimeterDisplayUnit)))
		{
			String value = "";
			LinearLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1.5f);
			params.setMargins(8, 8, 8, 8);
			mCmFeetPicker.setLayoutParams(params);
			mCmInchPicker.setLayoutParams(params);

			mCmFeetPicker.setMinValue(START_CM);
			mCmFeetPicker.setMaxValue(END_CM);
			mCmFeetPicker.setWrapSelectorWheel(false);
			mCmFeetPicker.setOnValueChangedListener(valueCMChange);
			String cmVal = etHeight.getText().toString();
			int index = cmVal.indexOf(getString(R.string.PersonalInfo_CentimeterDisplayUnit));
			if (index != -1)
			{
				// index − 1 drops the space that Set puts between the number and the unit, leaving
				// just the digits.
				value = cmVal.substring(0, (index - 1));
			}
			calculatedCM = Integer.parseInt(value);
			mCmFeetPicker.setValue(Integer.parseInt(value));
			mCmInchPicker.setValue(0);
		}
		else if (userHeight.contains(getString(R.string.PersonalInfo_FeetDisplayUnit)))
		{
			String value = "";
			mCmFeetPicker.setMinValue(1);
			mCmFeetPicker.setMaxValue(7);
			mCmFeetPicker.setWrapSelectorWheel(false);
			mCmFeetPicker.setOnValueChangedListener(valueCMChange);
			mInchPicker.setVisibility(View.VISIBLE);
			mInchPicker.setOnValueChangedListener(valueInchChange);

			String feetVal = etHeight.getText().toString();
			int indx = feetVal.indexOf(getString(R.string.PersonalInfo_FeetDisplayUnit));
			int indx2 = feetVal.indexOf(getString(R.string.PersonalInfo_InchesDisplayUnit));
			if (indx != -1)
			{
				value = feetVal.substring(0, indx);
				calculatedFeet = Integer.parseInt(value);
			}
			mCmFeetPicker.setValue(Integer.parseInt(value));
			if (indx2 != -1)
			{
				// indx + 2 skips one character of feet unit plus the following space, so this
				// relies on a one-character feet unit.
				value = feetVal.substring(indx + 2, indx2);
				calculatedInch = Integer.parseInt(value);
			}
			mInchPicker.setValue(Integer.parseInt(value));
			mCmInchPicker.setValue(1);
		}
		btnSet.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only the pair for the active mode is saved; the other pair keeps its previous
				// value, and heightPickerStatus decides which pair is parsed later.
				if (heightPickerStatus == 1)
				{
					mCm = String.valueOf(mCmFeetPicker.getValue());
					etHeight.setText(mCmFeetPicker.getValue() + " " + getString(R.string.PersonalInfo_CentimeterDisplayUnit));
				}
				else if (heightPickerStatus == 2)
				{
					mFeet = String.valueOf(mCmFeetPicker.getValue());
					mInch = String.valueOf(mInchPicker.getValue());
					etHeight.setText(mCmFeetPicker.getValue() + getString(R.string.PersonalInfo_FeetDisplayUnit) + " " + mInchPicker.getValue()
							+ getString(R.string.PersonalInfo_InchesDisplayUnit));
				}
				alertDialog.dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				heightPickerStatus = previousPickerStatus;
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
	}

	/**
	 * Creates the guest User row and makes it the current user. It parses userBirthDate, sets
	 * Constants.DOB and the Constants height fields with the same rounding as callWebService,
	 * marks the user as guest, inserts the row and reads back the highest UserId into
	 * Constants.USER_ID. Returns the row id from insert, or -1 when any step throws; the handle is
	 * closed on both paths.
	 */
	private int insertUserDetails()
	{
		int count = 0;

		ContentValues userCV = new ContentValues();
		try
		{
			SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
			Date birthDate = simpleDateFormat.parse(userBirthDate);

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(birthDate);
			calendar.set(Calendar.HOUR, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			Date date = new Date(calendar.getTimeInMillis());

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
			Constants.DOB = dateFormat.format(date);

			if (heightPickerStatus == 2)
			{
				Constants.HeightFeet = Integer.parseInt(mFeet);
				Constants.HeightInch = Integer.parseInt(mInch);
				int temp = Constants.HeightFeet * 12 + Constants.HeightInch;
				Constants.HeightCM = (int) Math.round(temp * 2.54);
			}
			else if (heightPickerStatus == 1)
			{
				Constants.HeightCM = Integer.parseInt(mCm);
				Constants.HeightFeet = (int) (Constants.HeightCM / 30.48);
				Constants.HeightInch = (int) (Math.round((Constants.HeightCM / 2.54) - (Constants.HeightFeet * 12)));
			}
			else
			{
				Constants.HeightCM = Integer.parseInt(mCm);
				Constants.HeightFeet = (int) (Constants.HeightCM / 30.48);
				Constants.HeightInch = (int) (Math.round((Constants.HeightCM / 2.54) - (Constants.HeightFeet * 12)));
			}

			Constants.IS_GUEST = true;
			// The current highest UserId feeds Utilities.getRecordNumber for the "USE" Source
			// value; count is then reused for the insert result.
			String query = "select max(UserId) from User";
			Cursor userCursor = myDb.rawQuery(query, null);
			if (userCursor != null)
			{
				userCursor.moveToFirst();
				count = userCursor.getInt(0);
			}
			userCursor.close();

			String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "USE" + Utilities.getRecordNumber(count);

			userCV.put("Gender", Constants.Gender);
			// DOB is stored from birthDate itself as epoch milliseconds; only Constants.DOB gets
			// the cleared-time form.
			userCV.put("DOB", Double.parseDouble(String.valueOf(birthDate.getTime())));
			userCV.put("HeightCM", Constants.HeightCM);
			userCV.put("HeightFeet", Constants.HeightFeet);
			userCV.put("HeightInch", Constants.HeightInch);
			userCV.put("isGuestUser", Constants.IS_GUEST);
			userCV.put("Source", source);
			userCV.put("DeviceId", Constants.APP_DEVICE_ID);
			userCV.put("CreatedDate", Double.parseDouble(String.valueOf(new Date().getTime())));
			count = (int) myDb.insert("User", null, userCV);

			// Reading the maximum id takes the row just inserted to have the highest UserId; if no
			// row is found, Integer.parseInt on the empty string throws into the catch.
			String selectUser = "Select * From User Where UserId=(Select MAX(UserId) from User)";
			Cursor cursor = myDb.rawQuery(selectUser, null);
			String uid = "";

			if (cursor.moveToFirst())
			{
				while (!cursor.isAfterLast())
				{
					uid = cursor.getString(cursor.getColumnIndex("UserId"));
					cursor.moveToNext();
				}
			}

			cursor.close();

			Constants.USER_ID = Integer.parseInt(uid);
			DatabaseManager.getInstance().closeDatabase();
		}
		catch (Exception e)
		{
			Log.e(TAG, "insertUserDetails()", e);
			log.error("insertUserDetails() - ", e);
			count = -1;
			DatabaseManager.getInstance().closeDatabase();
		}
		return count;
	}

	/**
	 * Creates the guest's Settings row. It refreshes the locale constants and sets
	 * Constants.GLOBAL_TIME to the current UTC time, which the glucose and duration rows copy
	 * afterwards. It builds Source with the "SET" marker that updateLanguage later searches for,
	 * and stores CreatedDate as the same instant in the device's zone. Returns the insert result,
	 * -1 on failure.
	 */
	private int insertSystemSettingDetails()
	{
		int count = 0;

		ContentValues systemSettingsCV = new ContentValues();
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		setSystemSettingsConstants();

		Date currentTime = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
		SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		Constants.GLOBAL_TIME = simpleDateFormat.format(currentTime);

		String query = "select max(SettingId) from Settings";
		Cursor settingsCursor = myDb.rawQuery(query, null);
		if (settingsCursor != null)
		{
			settingsCursor.moveToFirst();
			count = settingsCursor.getInt(0);
		}
		settingsCursor.close();

		String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "SET" + Utilities.getRecordNumber(count);

		systemSettingsCV.put("UserId", Constants.USER_ID);
		systemSettingsCV.put("DateFormat", Constants.DATE_FORMAT);
		systemSettingsCV.put("TimeFormat", Constants.TIME_FORMAT);
		systemSettingsCV.put("MetricFormat", Constants.METRIC_FORMAT);
		systemSettingsCV.put("Language", Constants.LANGUAGE);
		systemSettingsCV.put("FirstDayOfWeek", Constants.FIRST_DAY_OF_WEEK);
		systemSettingsCV.put("GlobalTime", Constants.GLOBAL_TIME);
		systemSettingsCV.put("Source", source);

		String appVersion = "";
		PackageManager manager = this.getPackageManager();
		try
		{
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			appVersion = "Version " + info.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}

		systemSettingsCV.put("Version", appVersion);
		systemSettingsCV.put("CreatedDate", simpleDateFormat2.format(currentTime));

		count = (int) myDb.insert("Settings", null, systemSettingsCV);

		DatabaseManager.getInstance().closeDatabase();

		return count;
	}

	/**
	 * Maps deviceLocale, ignoring case, to time format, measurement system, language and first day
	 * of week. en-US, en-GB and any unlisted locale get 12-hours, Imperial, en-US and first day 0.
	 * el-GR gets 12-hours with Metric. pt-PT gets 24-hours with first day 0. Every other listed
	 * locale gets 24-hours, Metric, its own tag and first day 1.
	 */
	private void setSystemSettingsConstants()
	{
		if (deviceLocale.equalsIgnoreCase("en-US"))
		{
			Constants.TIME_FORMAT = "12-hours";
			Constants.METRIC_FORMAT = "Imperial";
			Constants.LANGUAGE = "en-US";
			Constants.FIRST_DAY_OF_WEEK = 0;
		}
		else if (deviceLocale.equalsIgnoreCase("en-GB"))
		{
			Constants.TIME_FORMAT = "12-hours";
			Constants.METRIC_FORMAT = "Imperial";
			Constants.LANGUAGE = "en-US";
			Constants.FIRST_DAY_OF_WEEK = 0;
		}
		else if (deviceLocale.equalsIgnoreCase("de-DE"))
		{
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "de-DE";
			Constants.FIRST_DAY_OF_WEEK = 1;
		}
		else if (deviceLocale.equalsIgnoreCase("fr-FR"))
		{
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "fr-FR";
			Constants.FIRST_DAY_OF_WEEK = 1;
		}
		else if (deviceLocale.equalsIgnoreCase("it-IT"))
		{
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "it-IT";
			Constants.FIRST_DAY_OF_WEEK = 1;
		}
		else if (deviceLocale.equalsIgnoreCase("es-ES"))
		{
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "es-ES";
			Constants.FIRST_DAY_OF_WEEK = 1;
		}
		else if (deviceLocale.equalsIgnoreCase("nl-NL"))
		{
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "nl-NL";
			Constants.FIRST_DAY_OF_WEEK = 1;
		}
		else if (deviceLocale.equalsIgnoreCase("sv-SE"))
		{
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "sv-SE";
			Constants.FIRST_DAY_OF_WEEK = 1;
		}
		else if (deviceLocale.equalsIgnoreCase("pl-PL"))
		{
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "pl-PL";
			Constants.FIRST_DAY_OF_WEEK = 1;
		}
		else if (deviceLocale.equalsIgnoreCase("pt-PT"))
		{
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "pt-PT";
			Constants.FIRST_DAY_OF_WEEK = 0;
		}
		else if (deviceLocale.equalsIgnoreCase("el-GR"))
		{
			Constants.TIME_FORMAT = "12-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "el-GR";
			Constants.FIRST_DAY_OF_WEEK = 1;
		}
		else if (deviceLocale.equalsIgnoreCase("da-DK"))
		{
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "da-DK";
			Constants.FIRST_DAY_OF_WEEK = 1;
		}
		else if (deviceLocale.equalsIgnoreCase("fi-FI"))
		{
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "fi-FI";
			Constants.FIRST_DAY_OF_WEEK = 1;
		}
		else if (deviceLocale.equalsIgnoreCase("cs-CZ"))
		{
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "cs-CZ";
			Constants.FIRST_DAY_OF_WEEK = 1;
		}
		else if (deviceLocale.equalsIgnoreCase("sl-SI"))
		{
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "sl-SI";
			Constants.FIRST_DAY_OF_WEEK = 1;
		}
		else if (deviceLocale.equalsIgnoreCase("hu-HU"))
		{
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "hu-HU";
			Constants.FIRST_DAY_OF_WEEK = 1;
		}
		else if (deviceLocale.equalsIgnoreCase("ro-RO"))
		{
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "ro-RO";
			Constants.FIRST_DAY_OF_WEEK = 1;
		}
		else if (deviceLocale.equalsIgnoreCase("sk-SK"))
		{
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "sk-SK";
			Constants.FIRST_DAY_OF_WEEK = 1;
		}
		else if (deviceLocale.equalsIgnoreCase("bg-BG"))
		{
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "bg-BG";
			Constants.FIRST_DAY_OF_WEEK = 1;
		}
		else
		{
			Constants.TIME_FORMAT = "12-hours";
			Constants.METRIC_FORMAT = "Imperial";
			Constants.LANGUAGE = "en-US";
			Constants.FIRST_DAY_OF_WEEK = 0;
		}
	}

	/**
	 * Writes fixed activity sensor defaults to Constants and to a new ASSettings row with an "ASS"
	 * Source. The imperial strides are the metric ones rounded to whole inches: 55 cm → 21.65 → 22
	 * in = 1 ft 10 in, and 75 cm → 29.53 → 30 in = 2 ft 6 in. GlobalTime is copied from
	 * Constants.GLOBAL_TIME, and the method returns the row id, -1 on failure.
	 */
	private int insertASSettingsDetails()
	{
		int count = 0;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

		ContentValues asSettingsCV = new ContentValues();

		Constants.GoalSteps = 10000;
		Constants.StrideWalkCm = 55;
		Constants.StrideWalkFt = 1;
		Constants.StrideWalkInch = 10;
		Constants.StrideRunCm = 75;
		Constants.StrideRunFt = 2;
		Constants.StrideRunInch = 6;

		String query = "select max(ASSettingsId) from ASSettings";
		Cursor asSettingsCursor = myDb.rawQuery(query, null);
		if (asSettingsCursor != null)
		{
			asSettingsCursor.moveToFirst();
			count = asSettingsCursor.getInt(0);
		}
		asSettingsCursor.close();

		String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "ASS" + Utilities.getRecordNumber(count);

		asSettingsCV.put("UserId", Constants.USER_ID);
		asSettingsCV.put("GoalSteps", Constants.GoalSteps);
		asSettingsCV.put("StrideWalkCm", Constants.StrideWalkCm);
		asSettingsCV.put("StrideWalkFt", Constants.StrideWalkFt);
		asSettingsCV.put("StrideWalkInch", Constants.StrideWalkInch);
		asSettingsCV.put("StrideRunCm", Constants.StrideRunCm);
		asSettingsCV.put("StrideRunFt", Constants.StrideRunFt);
		asSettingsCV.put("StrideRunInch", Constants.StrideRunInch);
		asSettingsCV.put("isDeleted", false);
		asSettingsCV.put("GlobalTime", Constants.GLOBAL_TIME);
		asSettingsCV.put("Source", source);
		asSettingsCV.put("CreatedDate", simpleDateFormat.format(new Date()));

		count = (int) myDb.insert("ASSettings", null, asSettingsCV);

		DatabaseManager.getInstance().closeDatabase();

		return count;
	}

	/**
	 * Guest form of insertActivitySensorSettings with the same defaults from Constants.HeightCM,
	 * except that CreatedDate is the current time and no GlobalTime or Source is set. Returns the
	 * id from SettingsDataHelper, or 0 when an exception stops it first.
	 */
	private int insertActivitySensorSettingsForGuest()
	{
		int settingsId = 0;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);

		try
		{
			Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
			Constants.currentUserActivitySensorSettings.setGoalSteps(10000);
			Constants.currentUserActivitySensorSettings.setStrideWalkCM(Math.round(Constants.HeightCM * 0.4F));

			float val = Math.round(Constants.currentUserActivitySensorSettings.getStrideWalkCM() * 0.3937008);
			val = val / 12.0F;
			Constants.currentUserActivitySensorSettings.setStrideWalkFt((int) val);
			Constants.currentUserActivitySensorSettings.setStrideWalkInch(Math.round((val - Constants.currentUserActivitySensorSettings.getStrideWalkFt()) * 12.0F));

			Constants.currentUserActivitySensorSettings.setStrideRunCM(75);
			Constants.currentUserActivitySensorSettings.setStrideRunFt(2);
			Constants.currentUserActivitySensorSettings.setStrideRunInch(6);
			Constants.currentUserActivitySensorSettings.setGoalUnit(Enumeration.GoalUnit.Steps.getValue());
			Constants.currentUserActivitySensorSettings.setGoal(0);
			Constants.currentUserActivitySensorSettings.setGoalSleep(480);
			Constants.currentUserActivitySensorSettings.setAlarmStatus(false);
			Constants.currentUserActivitySensorSettings.setAlarmHour(0);
			Constants.currentUserActivitySensorSettings.setAlarmMinute(0);
			Constants.currentUserActivitySensorSettings.setMacAddress("");
			Constants.currentUserActivitySensorSettings.setOver100PctGoal(true);
			Constants.currentUserActivitySensorSettings.setWeightKg(70.0F);

			Constants.currentUserActivitySensorSettings.setWeightPound((float) Utilities.convertKgToPound(Constants.currentUserActivitySensorSettings.getWeightKg(), true));
			Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(Constants.currentUserActivitySensorSettings.getWeightKg() * 693.0F - 4500.0F);
			int bmr = 0;
			try
			{
				bmr = Utilities.calculateBMR(Constants.currentUserActivitySensorSettings.getWeightKg());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			Constants.currentUserActivitySensorSettings.setCreatedDate(simpleDateFormat.format(new Date()));
			Constants.currentUserActivitySensorSettings.setBMR(bmr);
			Constants.currentUserActivitySensorSettings.setCalorieGoal((int) (((Constants.currentUserActivitySensorSettings.getCalorieBurnedPerStep() * Constants.currentUserActivitySensorSettings.getGoalSteps()) % 100.0F) * 100.0F));

			settingsId = settingsDataHelper.insertASSettings(Constants.currentUserActivitySensorSettings);
		}
		catch (Exception e)
		{
			Log.d(TAG, "insertActivitySensorSettings : " + e);
			e.printStackTrace();
		}

		return settingsId;
	}

	/**
	 * Creates the guest's GlucoseSettings row with fixed targets of 110–160 mg/dL and 6.0–8.8
	 * mmol/L, displayed in mg_dL and also kept in Constants. GlobalTime is copied from
	 * Constants.GLOBAL_TIME, so insertSystemSettingDetails must run before it. Returns the row id,
	 * -1 on failure.
	 */
	private int insertGlucoseSettingsDetails()
	{
		int count = 0;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

		ContentValues glucoseSettingsCV = new ContentValues();

		Constants.DisplayUnit = "mg_dL";
		Constants.TargetStartValue_mmol = 6.0f;
		Constants.TargetEndValue_mmol = 8.8f;
		Constants.TargetStartValue_mgdl = 110.0f;
		Constants.TargetEndValue_mgdl = 160.0f;

		String query = "select max(GlucoseSettingId) from GlucoseSettings";
		Cursor glucoseCursor = myDb.rawQuery(query, null);
		if (glucoseCursor != null)
		{
			glucoseCursor.moveToFirst();
			count = glucoseCursor.getInt(0);
		}
		glucoseCursor.close();

		String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "GLS" + Utilities.getRecordNumber(count);

		glucoseSettingsCV.put("UserId", Constants.USER_ID);
		glucoseSettingsCV.put("DisplayUnit", Constants.DisplayUnit);
		glucoseSettingsCV.put("TargetStartValue_mmol", Constants.TargetStartValue_mmol);
		glucoseSettingsCV.put("TargetEndValue_mmol", Constants.TargetEndValue_mmol);
		glucoseSettingsCV.put("TargetStartValue_mgdl", Constants.TargetStartValue_mgdl);
		glucoseSettingsCV.put("TargetEndValue_mgdl", Constants.TargetEndValue_mgdl);
		glucoseSettingsCV.put("isDeleted", false);
		glucoseSettingsCV.put("GlobalTime", Constants.GLOBAL_TIME);
		glucoseSettingsCV.put("Source", source);
		glucoseSettingsCV.put("CreatedDate", simpleDateFormat.format(new Date()));

		count = (int) myDb.insert("GlucoseSettings", null, glucoseSettingsCV);

		DatabaseManager.getInstance().closeDatabase();

		return count;
	}

	/**
	 * Inserts six default time windows for the guest. The first device class gets Morning
	 * 05:00:00–08:59:59 and Evening 17:32:00–20:12:59. The second gets Breakfast
	 * 04:00:00–09:59:59, Lunch 10:00:00–15:59:59, Dinner 16:00:00–21:59:59 and Bedtime
	 * 22:00:00–03:59:59. Each window reaches getDeviceClassDurationSettingsForGuest through
	 * Constants, so those fields are set before every call. Returns the id of the last insert.
	 */
	private int insertDeviceClassDurationSettingsDetails()
	{
		int count = 0;

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Calendar calendar = Calendar.getInstance();
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

		Date startTime, endTime;

		Constants.DEVICE_CLASS_ID = BloodPressureClass;
		Constants.DURATION = "Morning";
		// Times are set on today's date with one reused calendar, so the Bedtime end falls earlier
		// on the same day than its start.
		calendar.set(Calendar.HOUR_OF_DAY, 5);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		startTime = calendar.getTime();
		Constants.START_TIME = simpleDateFormat.format(startTime);
		calendar.set(Calendar.HOUR_OF_DAY, 8);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		endTime = calendar.getTime();
		Constants.END_TIME = simpleDateFormat.format(endTime);

		String query = "select max(DeviceClassDurationSettingId) from DeviceClassDurationSettings";
		Cursor settingsCursor = myDb.rawQuery(query, null);
		if (settingsCursor != null)
		{
			settingsCursor.moveToFirst();
			count = settingsCursor.getInt(0);
		}
		settingsCursor.close();

		// The first Source number comes from the table's highest id; each later one comes from the
		// row id returned by the previous insert, or -1 if that insert failed.
		String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "DDS" + Utilities.getRecordNumber(count);
		count = (int) myDb.insert("DeviceClassDurationSettings", null, getDeviceClassDurationSettingsForGuest(source));

		Constants.DEVICE_CLASS_ID = BloodPressureClass;
		Constants.DURATION = "Evening";
		calendar.set(Calendar.HOUR_OF_DAY, 17);
		calendar.set(Calendar.MINUTE, 32);
		calendar.set(Calendar.SECOND, 0);
		startTime = calendar.getTime();
		Constants.START_TIME = simpleDateFormat.format(startTime);
		calendar.set(Calendar.HOUR_OF_DAY, 20);
		calendar.set(Calendar.MINUTE, 12);
		calendar.set(Calendar.SECOND, 59);
		endTime = calendar.getTime();
		Constants.END_TIME = simpleDateFormat.format(endTime);

		source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "DDS" + Utilities.getRecordNumber(count);
		count = (int) myDb.insert("DeviceClassDurationSettings", null, getDeviceClassDurationSettingsForGuest(source));

		Constants.DEVICE_CLASS_ID = BloodGlucoseClass;
		Constants.DURATION = "Breakfast";
		calendar.set(Calendar.HOUR_OF_DAY, 4);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		startTime = calendar.getTime();
		Constants.START_TIME = simpleDateFormat.format(startTime);
		calendar.set(Calendar.HOUR_OF_DAY, 9);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		endTime = calendar.getTime();
		Constants.END_TIME = simpleDateFormat.format(endTime);

		source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "DDS" + Utilities.getRecordNumber(count);
		count = (int) myDb.insert("DeviceClassDurationSettings", null, getDeviceClassDurationSettingsForGuest(source));

		Constants.DEVICE_CLASS_ID = BloodGlucoseClass;
		Constants.DURATION = "Lunch";
		calendar.set(Calendar.HOUR_OF_DAY, 10);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		startTime = calendar.getTime();
		Constants.START_TIME = simpleDateFormat.format(startTime);
		calendar.set(Calendar.HOUR_OF_DAY, 15);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		endTime = calendar.getTime();
		Constants.END_TIME = simpleDateFormat.format(endTime);

		source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "DDS" + Utilities.getRecordNumber(count);
		count = (int) myDb.insert("DeviceClassDurationSettings", null, getDeviceClassDurationSettingsForGuest(source));

		Constants.DEVICE_CLASS_ID = BloodGlucoseClass;
		Constants.DURATION = "Dinner";
		calendar.set(Calendar.HOUR_OF_DAY, 16);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		startTime = calendar.getTime();
		Constants.START_TIME = simpleDateFormat.format(startTime);
		calendar.set(Calendar.HOUR_OF_DAY, 21);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		endTime = calendar.getTime();
		Constants.END_TIME = simpleDateFormat.format(endTime);

		source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "DDS" + Utilities.getRecordNumber(count);
		count = (int) myDb.insert("DeviceClassDurationSettings", null, getDeviceClassDurationSettingsForGuest(source));

		Constants.DEVICE_CLASS_ID = BloodGlucoseClass;
		Constants.DURATION = "Bedtime";
		calendar.set(Calendar.HOUR_OF_DAY, 22);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		startTime = calendar.getTime();
		Constants.START_TIME = simpleDateFormat.format(startTime);
		calendar.set(Calendar.HOUR_OF_DAY, 3);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		endTime = calendar.getTime();
		Constants.END_TIME = simpleDateFormat.format(endTime);

		source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "DDS" + Utilities.getRecordNumber(count);
		count = (int) myDb.insert("DeviceClassDurationSettings", null, getDeviceClassDurationSettingsForGuest(source));

		DatabaseManager.getInstance().closeDatabase();

		return count;
	}

	/**
	 * Builds default device settings for deviceId and stores them through SettingsDataHelper. AW85
	 * gets notification settings and five alarm slots, and any other device gets one slot. On
	 * success the stored settings are reloaded into the Constants field for AW85, or for AS80 with
	 * any other id. Returns the stored id, or 0 when an exception stops it.
	 */
	private int insertASDeviceSettingsForGuest(int deviceId)
	{
		int settingsId = 0;
		ASDeviceSettings asDeviceSettings = new ASDeviceSettings();

		try
		{
			asDeviceSettings.setUserId(Constants.USER_ID);
			asDeviceSettings.setTouchTone(true);
			asDeviceSettings.setNotification(true);
			asDeviceSettings.setMACAddress("");

			if (deviceId == Enumeration.Device.AW85.getValue())
			{
				// UnreadMessageEmail, Incoming Call, PagingWatch, LinkLoss
				ASUnreadMessageEmail asUnreadMessageEmail = new ASUnreadMessageEmail();
				asUnreadMessageEmail.setStatus(true);
				asUnreadMessageEmail.setLEDStatus(Enumeration.AW85NotificationStatus.Slow.getValue());
				asUnreadMessageEmail.setBuzzerStatus(Enumeration.AW85NotificationStatus.Slow.getValue());
				asUnreadMessageEmail.setVibrationStatus(Enumeration.AW85NotificationStatus.Slow.getValue());
				asUnreadMessageEmail.setDuration(5);
				ArrayList<String> arrayList = new ArrayList<String>();
				arrayList.add("");
				arrayList.add("");
				asUnreadMessageEmail.setApplications(arrayList);
				// One object serves as both unread email and unread messages, and below one object
				// serves incoming call, paging and link loss, so a change made through one of them
				// shows in the others.
				asDeviceSettings.setUnreadEmail(asUnreadMessageEmail);
				asDeviceSettings.setUnreadMessages(asUnreadMessageEmail);

				ASIncomingCallPaging asIncomingCallPaging = new ASIncomingCallPaging();
				asIncomingCallPaging.setStatus(true);
				asIncomingCallPaging.setLEDStatus(Enumeration.AW85NotificationStatus.Slow.getValue());
				asIncomingCallPaging.setBuzzerStatus(Enumeration.AW85NotificationStatus.Slow.getValue());
				asIncomingCallPaging.setVibrationStatus(Enumeration.AW85NotificationStatus.Slow.getValue());
				asIncomingCallPaging.setDuration(5);
				asDeviceSettings.setIncommingCall(asIncomingCallPaging);
				asDeviceSettings.setPagingWatch(asIncomingCallPaging);
				asDeviceSettings.setLinkLoss(asIncomingCallPaging);
			}

			// Alarm
			ASAlarm asAlarm = new ASAlarm();
			asAlarm.setStatus(true);
			asAlarm.setLEDStatus(Enumeration.AW85NotificationStatus.Slow.getValue());
			asAlarm.setBuzzerStatus(Enumeration.AW85NotificationStatus.Slow.getValue());
			asAlarm.setVibrationStatus(Enumeration.AW85NotificationStatus.Slow.getValue());
			asAlarm.setDuration(5);

			ArrayList<ASAlarmTime> asAlarmTimes = new ArrayList<ASAlarmTime>();
			ASAlarmTime alarmTime = new ASAlarmTime();
			alarmTime.setStatus(false);
			alarmTime.setTime("12:00");
			asAlarmTimes.add(alarmTime);

			if (deviceId == Enumeration.Device.AW85.getValue())
			{
				// The four extra slots reference the same ASAlarmTime object as the first.
				asAlarmTimes.add(alarmTime);
				asAlarmTimes.add(alarmTime);
				asAlarmTimes.add(alarmTime);
				asAlarmTimes.add(alarmTime);
			}

			asAlarm.setAlarms(asAlarmTimes);
			asDeviceSettings.setAlarm(asAlarm);

			asDeviceSettings.setIsNewRecord(true);
			asDeviceSettings.setDeviceId(deviceId);
			settingsId = settingsDataHelper.insertASDeviceSettings(asDeviceSettings, true);
			if (settingsId > 0)
			{
				if (deviceId == Enumeration.Device.AW85.getValue())
				{
					Constants.currentUserAsDeviceSettingsForAW85 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, deviceId);
				}
				else
				{
					Constants.currentUserAsDeviceSettingsForAS80 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, deviceId);
				}

			}
		}
		catch (Exception e)
		{
			Log.d(TAG, "insertASDeviceSettingsForGuest : " + e);
			e.printStackTrace();
		}

		return settingsId;
	}

	/**
	 * Reads the window from Constants.DEVICE_CLASS_ID, DURATION, START_TIME and END_TIME as set by
	 * the caller; CreatedDate is the current local time with milliseconds.
	 */
	private ContentValues getDeviceClassDurationSettingsForGuest(String source)
	{
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
		ContentValues deviceClassDurationCV = new ContentValues();

		deviceClassDurationCV.put("UserId", Constants.USER_ID);
		deviceClassDurationCV.put("DeviceClassId", Constants.DEVICE_CLASS_ID);
		deviceClassDurationCV.put("Duration", Constants.DURATION);
		deviceClassDurationCV.put("StartTime", Constants.START_TIME);
		deviceClassDurationCV.put("EndTime", Constants.END_TIME);
		deviceClassDurationCV.put("isDeleted", false);
		deviceClassDurationCV.put("GlobalTime", Constants.GLOBAL_TIME);
		deviceClassDurationCV.put("Source", source);
		deviceClassDurationCV.put("CreatedDate", simpleDateFormat.format(new Date()));

		return deviceClassDurationCV;
	}

	/**
	 * super.onBackPressed() finishes this screen, which also runs the finish override; the
	 * previous screen is then started with the same extras the Prev button sends.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		if (Constants.IS_GUEST)
		{
			Intent intentPrev = new Intent(PersonalInfoScreen.this, WelcomeScreen.class);
			startActivity(intentPrev);
		}
		else
		{
			Intent intentPrev = new Intent(PersonalInfoScreen.this, NameInfoScreen.class);
			intentPrev.putExtra("EmailID", allInfo.getStringExtra("EmailID"));
			intentPrev.putExtra("Password", allInfo.getStringExtra("Password"));
			intentPrev.putExtra("FirstName", allInfo.getStringExtra("FirstName"));
			intentPrev.putExtra("LastName", allInfo.getStringExtra("LastName"));
			intentPrev.putExtra("isSubscribedForNewsLetters", allInfo.getBooleanExtra("isSubscribedForNewsLetters", false));
			startActivity(intentPrev);
		}
	}

	/**
	 * Every finish, from any path, sets Constants.IS_NEW_TASK.
	 */
	@Override
	public void finish()
	{
		super.finish();
		Constants.IS_NEW_TASK = true;
	}

	/**
	 * Shows the terms dialog with four buttons. The terms and privacy buttons open their links in
	 * a browser, set isTermsOfUserClicked and dismiss, and the dismiss listener shows the same
	 * dialog again. Cancel only dismisses; Sign Up dismisses and starts CheckSyncVersion.
	 */
	private void showTermsofUseDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.TermsofUse_Alert_Message);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.button_layout, (ViewGroup) findViewById(R.id.rootButton));

		btnTermsConditions = (Button) view.findViewById(R.id.btnTermsConditions);
		btnDataPrivacyPolicies = (Button) view.findViewById(R.id.btnDataPrivacyPolicies);
		btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnSignUp = (Button) view.findViewById(R.id.btnSignUp);

		btnTermsConditions.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				isTermsOfUserClicked = true;
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.TermsofUse_url)));
				startActivity(browserIntent);
				alertBtnDialog.dismiss();
			}
		});
		btnDataPrivacyPolicies.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				isTermsOfUserClicked = true;
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.Privacy_Policies_url)));
				startActivity(browserIntent);
				alertBtnDialog.dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				alertBtnDialog.dismiss();
			}
		});
		btnSignUp.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				alertBtnDialog.dismiss();
				log.error("Signup to Cloud");
				new CheckSyncVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		builder.setView(view);
		// builder.show() returns the instance that the button handlers dismiss and the listener
		// below reshows.
		alertBtnDialog = builder.show();
		// Show the dialog again after returning from a terms or privacy link
		alertBtnDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			// The flag is cleared after show(), so each link click leads to one reshow.
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if (isTermsOfUserClicked)
				{
					alertBtnDialog.show();
					isTermsOfUserClicked = false;
				}
			}
		});
	}

	/**
	 * Writes the picked date into dobCalendar, which onClick created before opening the picker,
	 * formats it with Constants.DATE_FORMAT and moves focus to the height field.
	 */
	@Override
	public void onDateSet(int year, int month, int day)
	{
		dobCalendar.set(Calendar.YEAR, year);
		dobCalendar.set(Calendar.MONTH, month);
		dobCalendar.set(Calendar.DAY_OF_MONTH, day);

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
		etBirthDate.setText(simpleDateFormat.format(dobCalendar.getTime()));
		etHeight.requestFocus();
	}

	/**
	 * Cancelling leaves the field's text unchanged.
	 */
	@Override
	public void onDateCancel()
	{
	}

	/**
	 * Rebuilds the data helpers only when they are null.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	protected void onResume()
	{
		super.onResume();
		if (commonDataHelper == null)
		{
			commonDataHelper = new CommonDataHelper(this);
		}
		if (settingsDataHelper == null)
		{
			settingsDataHelper = new SettingsDataHelper(this);
		}
	}

	/**
	 * Runs insertGuestUserData off the UI thread behind the shared progress dialog. On success it
	 * applies the language through changeLocale, opens DeviceInfoListScreen with From 0 and
	 * finishes; on failure it only dismisses the dialog.
	 */
	private class GuestUserTask extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			if (progressDialog == null)
			{
				progressDialog = new ProgressDialog(PersonalInfoScreen.this);
			}
			progressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... arg0)
		{
			// APP_DEVICE_ID is set before the inserts because every guest Source value begins with
			// it.
			Constants.APP_DEVICE_ID = "******";
			return insertGuestUserData();
		}

		@SuppressLint("Assert")
		@Override
		protected void onPostExecute(Boolean result)
		{
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}

			if (result)
			{
				// changeLocale needs the Constants.USER_ID that the inserts just set.
				log.error("Log in AS Guest User");
				changeLocale();

				Intent intDeviceInfo = new Intent(PersonalInfoScreen.this, DeviceInfoListScreen.class);
				intDeviceInfo.putExtra("From", 0);
				startActivity(intDeviceInfo);
				finish();
			}
		}
	}

	/**
	 * Registers a new cloud user and mirrors the reply locally. After posting and parsing it
	 * inserts the User row and looks up its UserId by FinalIdentifier. It then writes the
	 * Settings, DOB, activity sensor, duration and glucose data, the sync history and the sync
	 * settings. Last come setDetails and a first synchronization. Only a successful
	 * synchronization returns START_DEVICE_INFO_SCREEN; every other outcome, including any
	 * exception, returns ERROR.
	 */
	private class NewUserRegistrationTask extends AsyncTask<Void, String, Integer>
	{
		/**
		 * Result codes returned by doInBackground and dispatched in onPostExecute.
		 */
		private static final int START_DEVICE_INFO_SCREEN = 1;
		private static final int ACCOUNT_BLOCKED = 2;
		private static final int ERROR = 3;

		@Override
		protected void onPreExecute()
		{
			if (progressDialog == null)
			{
				progressDialog = new ProgressDialog(PersonalInfoScreen.this);
			}
			log.error("Start New User Registration");
			// Shows the dialog only when it is not already up; after CheckSyncVersion it still is,
			// so only the log line runs.
			if (!progressDialog.isShowing())
			{
				progressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		}

		@Override
		protected Integer doInBackground(Void... arg0)
		{

			try
			{
				String response = callWebService();
				Gson gson = new Gson();
				newUserDetails = gson.fromJson(response, PostCreateNewUserDetails.class);

				// A missing FinalIdentifier stops here because it is the key used to find the
				// inserted User row.
				if (newUserDetails == null || newUserDetails.getFinalIdentifier() == null)
				{
					log.error("NewUserRegistrationTask : Regstration Response or Final Identifier was null");
					return ERROR;
				}
				else
				{
					log.error("Start Storing Values in Database");
					SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
					myDb.insert("User", null, getUserContentValues());
					String selectUserId = "Select * from User Where FinalIdentifier=?";
					// The id must be in Constants.USER_ID before the following rows, all of which
					// store it.
					Cursor cursor = myDb.rawQuery(selectUserId, new String[] { newUserDetails.getFinalIdentifier() });
					cursor.moveToFirst();
					Constants.USER_ID = cursor.getInt(cursor.getColumnIndex("UserId"));
					cursor.close();
					myDb.insert("Settings", null, getSystemSettingsContentValues());
					setDOB();
					insertActivitySensorSettings(newUserDetails.getActivitySensorSettings());
					for (int i = 0; i < newUserDetails.getDeviceClassDurationSetting().size(); i++)
					{
						myDb.insert("DeviceClassDurationSettings", null, getDeviceClassSettingsContentValues(i));
					}
					myDb.insert("GlucoseSettings", null, getGlucoseSettingsContentValues());
					DatabaseManager.getInstance().closeDatabase();

					insertSyncRecordHistory();
					insertUserSyncSettings();

					log.error("Successfully Storing Values in Database");

					boolean insertCompleted = true;
					if (insertCompleted)
					{
						// The flags are cleared and setDetails runs before synchronizing, so
						// Synchronization starts with the server's values in Constants.
						Constants.IS_CLOUD = false;
						Constants.IS_GUEST = false;
						setDetails();
						publishProgress(getString(R.string.Progress_Synchronization));
						log.error("Synchronization Start After UserRegistration");
						Synchronization sync = new Synchronization(PersonalInfoScreen.this);
						int status = sync.startSynchronization();

						// Invalid, deleted and locked users are only logged and end as ERROR
						// below.
						if (status == Synchronization.INVALID_USER)
						{
							log.error("Synchronization : INVALID_USER");
						}
						else if (status == Synchronization.DELETED_USER)
						{
							log.error("Synchronization : DELETED_USER");
						}
						else if (status == Synchronization.USER_LOKED)
						{
							log.error("Synchronization : USER_LOKED");
						}
						else if (status == Synchronization.SYNCHRONIZATION_SUCCESSFUL)
						{
							log.error("Synchronization : SYNCHRONIZATION_SUCCESSFUL");
							log.error("Synchronization : Registration Successful");
							publishProgress(getString(R.string.Progress_Synchronization_Completed));
							return START_DEVICE_INFO_SCREEN;
						}
					}
				}
			}
			catch (Exception e)
			{
				log.error("NewUserRegistrationTask : Error while registration");
				e.printStackTrace();
				log.error("Error while registration", e);
				return ERROR;
			}
			return ERROR;
		}

		/**
		 * Runs on the UI thread with each text passed to publishProgress.
		 */
		@Override
		protected void onProgressUpdate(String... values)
		{
			progressDialog.setMessage(values[0]);
		}

		/**
		 * On success opens DeviceInfoListScreen with From 0 and finishes; ERROR shows the generic
		 * failure message.
		 */
		@Override
		protected void onPostExecute(Integer result)
		{
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}

			if (result.intValue() == START_DEVICE_INFO_SCREEN)
			{
				Intent intent = new Intent(PersonalInfoScreen.this, DeviceInfoListScreen.class);
				intent.putExtra("From", 0);
				startActivity(intent);
				finish();
			}
			else if (result.intValue() == ACCOUNT_BLOCKED)
			{
				showError(getResources().getString(R.string.Account_Blocked));
			}
			else if (result.intValue() == ERROR)
			{
				showError(getResources().getString(R.string.ServerRequest_Msg_Failed));
			}
		}
	}

	/**
	 * Asks the server whether its synchronization version matches. A reply containing "Message",
	 * or any exception, counts as OTHER_ERROR. Otherwise Boolean.valueOf maps "true" in any letter
	 * case to a match and every other text to a mismatch. A match keeps the progress dialog up and
	 * starts UserOperationTask; the other results dismiss it and show an error.
	 */
	private class CheckSyncVersion extends AsyncTask<Void, Void, Integer>
	{
		@Override
		protected void onPreExecute()
		{
			if (progressDialog == null)
			{
				progressDialog = new ProgressDialog(PersonalInfoScreen.this);
			}
			log.error("Check Sync Version");
			progressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... arg0)
		{
			try
			{
				String responseData = CheckSyncVersionService.callWebErvice();
				log.error("Synchronization Version Response : " + responseData);

				if (!responseData.contains("\"Message\""))
				{
					if (Boolean.valueOf(responseData) == true)
					{
						log.error("Synchronization Version Match");
						return Synchronization.SYNC_VERSION_MATCHED;
					}
					else if (Boolean.valueOf(responseData) == false)
					{
						log.error("Synchronization Version Not Match");
						return Synchronization.SYNC_VERSION_NOT_MATCHED;
					}
					else
					{
						log.error("Getting Other Error");
						return Synchronization.OTHER_ERROR;
					}
				}
				else
				{
					log.error("Response contain message : Other Error");
					return Synchronization.OTHER_ERROR;
				}
			}
			catch (Exception e)
			{
				Log.e(TAG, "CheckSyncVersion", e);
				log.error("CheckSyncVersion - ", e);
			}

			return Synchronization.OTHER_ERROR;
		}

		@Override
		protected void onPostExecute(Integer result)
		{

			if (result.intValue() == Synchronization.SYNC_VERSION_NOT_MATCHED)
			{
				if (progressDialog != null && progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				showError(getResources().getString(R.string.Synchronization_Version_NotMatched));
			}
			else if (result.intValue() == Synchronization.SYNC_VERSION_MATCHED)
			{
				new UserOperationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else if (result.intValue() == Synchronization.OTHER_ERROR)
			{
				if (progressDialog != null && progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				showError(getResources().getString(R.string.ServerRequest_Msg_Failed));
			}
		}
	}

	/**
	 * Starts UpdateSiteUserRegistrationTask when Constants.IS_UPDATE_SITE_USER is true and
	 * NewUserRegistrationTask otherwise. It has no onPostExecute, so the progress dialog stays up
	 * and the started task finds it showing.
	 */
	private class UserOperationTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			if (progressDialog == null)
			{
				progressDialog = new ProgressDialog(PersonalInfoScreen.this);
			}
			if (!progressDialog.isShowing())
			{
				progressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			if (Constants.IS_UPDATE_SITE_USER == true)
			{
				try
				{
					new UpdateSiteUserRegistrationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				catch (Exception e)
				{
					Log.e(TAG, "UserOperationTask()", e);
					log.error("UserOperationTask() - ", e);
				}
			}
			else
			{
				try
				{
					new NewUserRegistrationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				catch (Exception e)
				{
					Log.e(TAG, "UserOperationTask()", e);
					log.error("UserOperationTask() - ", e);
				}
			}

			return null;
		}
	}

	/**
	 * Sends the update for an existing site user and mirrors the reply locally in the same order
	 * as NewUserRegistrationTask, except that sync history and sync settings are written before
	 * the handle is closed. A null reply, a reply flagged by getsendMaxFailedPasswordAttemptEmail,
	 * any exception and any synchronization result other than success all give ERROR.
	 */
	private class UpdateSiteUserRegistrationTask extends AsyncTask<Void, String, Integer>
	{
		private static final int START_DEVICE_INFO_SCREEN = 1;
		private static final int ACCOUNT_BLOCKED = 2;
		private static final int ERROR = 3;

		@Override
		protected void onPreExecute()
		{
			if (progressDialog == null)
			{
				progressDialog = new ProgressDialog(PersonalInfoScreen.this);
			}
			if (!progressDialog.isShowing())
			{
				progressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		}

		@Override
		protected Integer doInBackground(Void... arg0)
		{
			try
			{
				String response = callUpdateSiteWebService();

				Gson gson = new Gson();
				updateDetails = gson.fromJson(response, PostUpdateRegistrationDetails.class);

				if (updateDetails == null || updateDetails.getsendMaxFailedPasswordAttemptEmail())
				{
					return ERROR;
				}
				else
				{
					// Without a device id in the reply one is requested from the server, and an
					// empty string comes back when that fails; it must be in
					// Constants.APP_DEVICE_ID before getUpdateSiteUserContentValues reads it.
					String deviceId = updateDetails.getDeviceId();
					if (deviceId == null)
					{
						deviceId = getDeviceIdForDevice(updateDetails.getFinalIdentifier(), "AN", Utilities.getVersionNumber(1));
					}
					Constants.APP_DEVICE_ID = deviceId;

					SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
					// A ParseException while building the User row is only printed, and that row
					// is then not inserted.
					try
					{
						myDb.insert("User", null, getUpdateSiteUserContentValues());
					}
					catch (ParseException e)
					{
						e.printStackTrace();
					}
					String selectUserId = "Select * from User Where FinalIdentifier=?";
					Cursor cursor = myDb.rawQuery(selectUserId, new String[] { updateDetails.getFinalIdentifier() });
					cursor.moveToFirst();
					Constants.USER_ID = cursor.getInt(cursor.getColumnIndex("UserId"));
					cursor.close();
					myDb.insert("Settings", null, getUpdateSiteUserSystemSettingsContentValues());
					setDOBForUpdateSiteUser();
					insertActivitySensorSettings(updateDetails.getActivitySensorSettings());

					for (int i = 0; i < updateDetails.getDeviceClassDurationSetting().size(); i++)
					{
						myDb.insert("DeviceClassDurationSettings", null, getUpdateSiteUserDeviceClassSettingsContentValues(i));
					}
					myDb.insert("GlucoseSettings", null, getUpdateSiteUserGlucoseSettingsContentValues());

					insertSyncRecordHistory();
					insertUserSyncSettings();

					DatabaseManager.getInstance().closeDatabase();

					boolean isCompleted = true;
					if (isCompleted)
					{
						Constants.IS_CLOUD = false;
						Constants.IS_GUEST = false;
						try
						{
							setDetailsForUpdateSiteUser();
						}
						catch (ParseException e)
						{
							e.printStackTrace();
						}
						publishProgress(getString(R.string.Progress_Synchronization));
						Synchronization sync = new Synchronization(PersonalInfoScreen.this);
						int status = sync.startSynchronization();

						// Statuses other than success fall through to ERROR.
						if (status == Synchronization.INVALID_USER)
						{
						}
						else if (status == Synchronization.DELETED_USER)
						{
						}
						else if (status == Synchronization.USER_LOKED)
						{
						}
						else if (status == Synchronization.SYNCHRONIZATION_SUCCESSFUL)
						{
							publishProgress(getString(R.string.Progress_Synchronization_Completed));
							return START_DEVICE_INFO_SCREEN;
						}
					}
				}
			}
			catch (Exception e)
			{
				return ERROR;
			}

			return ERROR;
		}

		@Override
		protected void onProgressUpdate(String... values)
		{
			progressDialog.setMessage(values[0]);
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}

			if (result.intValue() == START_DEVICE_INFO_SCREEN)
			{
				Intent intent = new Intent(PersonalInfoScreen.this, DeviceInfoListScreen.class);
				intent.putExtra("From", 0);
				startActivity(intent);
				finish();
			}
			else if (result.intValue() == ACCOUNT_BLOCKED)
			{
				showError(getResources().getString(R.string.Account_Blocked));
			}
			else if (result.intValue() == ERROR)
			{
				showError(getResources().getString(R.string.ServerRequest_Msg_Failed));
			}
		}
	}

	/**
	 * Gets a device id in three calls: request an access token, ask for the device id with that
	 * token, then expire the token. The token is stored in currentAccessToken before the expire
	 * request, whose JSON includes it. A token status other than "Valid", or any exception, yields
	 * an empty string.
	 */
	private String getDeviceIdForDevice(String finalIdentifier, String softwareType, String releaseVersion)
	{
		String deviceIdForDevice;
		try
		{
			// Get Access Token
			String responseData = GetAccessTokenService.callWebErvice(getAccessTokenJsonData(true, finalIdentifier));
			Log.i(TAG, "Get Access Token Response received");
			Gson gson = new Gson();
			AccessToken token = gson.fromJson(responseData, AccessToken.class);
			if (token.getUserStatus().equals("Valid"))
			{
				currentAccessToken = token.getAccessToken();
				// Get Device Id For Device Login
				deviceIdForDevice = GetDeviceIdService.getDeviceIdForDevice(finalIdentifier, softwareType, releaseVersion, currentAccessToken);
				// Expire Access Token
				responseData = ExpireAccessTokenService.callWebErvice(getAccessTokenJsonData(false, finalIdentifier));
				Log.i(TAG, "Expired Access Token Response : " + responseData);
			}
			else
			{
				deviceIdForDevice = "";
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "getDeviceIdForDevice()", e);
			log.error("getDeviceIdForDevice() - ", e);
			deviceIdForDevice = "";
		}
		return deviceIdForDevice;
	}

	/**
	 * Builds the token request body by string concatenation from Constants.EMAIL_ID,
	 * Constants.encryptedPassword and finalIdentifier, with LoginPlatform "Android", and appends
	 * CurrentAccessToken when isNew is false. In UpdateSiteUserRegistrationTask it runs before
	 * setDetailsForUpdateSiteUser and getUpdateSiteUserContentValues store the reply's email and
	 * encrypted password, so it uses the values Constants holds at that moment.
	 */
	private String getAccessTokenJsonData(boolean isNew, String finalIdentifier)
	{
		String returnValue = "{";
		if (isNew)
		{
			returnValue += "\"UserName\":\"" + Constants.EMAIL_ID + "\",";
			returnValue += "\"Password\":\"" + Constants.encryptedPassword + "\",";
			returnValue += "\"FinalIdentifier\":\"" + finalIdentifier + "\",";
			returnValue += "\"LoginPlatform\":\"" + "Android" + "\"";
		}
		else
		{
			returnValue += "\"UserName\":\"" + Constants.EMAIL_ID + "\",";
			returnValue += "\"Password\":\"" + Constants.encryptedPassword + "\",";
			returnValue += "\"FinalIdentifier\":\"" + finalIdentifier + "\",";
			returnValue += "\"LoginPlatform\":\"" + "Android" + "\",";
			returnValue += "\"CurrentAccessToken\":\"" + currentAccessToken + "\"";
		}
		returnValue += "}";
		return returnValue;
	}
}
