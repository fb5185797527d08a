/*
 * Drives the login screen: Next validates the input, then uploads a locally kept cloud user when
 * Constants.IS_CLOUD is set, checks the sync version and validates the user on the server when
 * online, or matches the credentials against the local User table when offline. The online chain
 * runs CheckSyncVersion, WebServiceTask, userOperations and UserOperationTask, which parses
 * webResponse again and writes the user, settings and sync rows before opening TabbedActivity. The
 * steps share instance fields (webResponse, validateUser, newUserDetails, flag, progressDialog)
 * and the static Constants fields, so each step relies on the previous one having set
 * Constants.USER_ID and the settings.
 */
package com.obbetia.connect.healthmanager.login;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solviria.sdk.oem.Watch_SDK;
import com.obbetia.connect.healthmanager.Application.ApplicationMgmt;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.TabbedActivity;
import com.obbetia.connect.healthmanager.WelcomeScreen;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.AccessToken;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.GetValidateUserDetails;
import com.obbetia.connect.healthmanager.core.json.GlucoseSettings;
import com.obbetia.connect.healthmanager.core.json.PostCreateNewUserDetails;
import com.obbetia.connect.healthmanager.core.json.Settings;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import org.mindrot.jbcrypt.BCrypt;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.core.webservices.CheckSyncVersionService;
import com.obbetia.connect.healthmanager.core.webservices.ExpireAccessTokenService;
import com.obbetia.connect.healthmanager.core.webservices.GetAccessTokenService;
import com.obbetia.connect.healthmanager.core.webservices.GetDeviceIdService;
import com.obbetia.connect.healthmanager.core.webservices.GetSendUserForgotPasswordService;
import com.obbetia.connect.healthmanager.core.webservices.GetValidateUserService;
import com.obbetia.connect.healthmanager.core.webservices.PostCreateNewUserService;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.registration.DeviceInfoListScreen;
import com.obbetia.connect.healthmanager.registration.PersonalInfoScreen;
import com.obbetia.connect.healthmanager.settings.Synchronization;
import com.obbetia.connect.util.Utility;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Login screen with e-mail address and password.<br>
 * With internet the synchronization version is checked and the user is validated on the server,<br>
 * otherwise the credentials are checked against the local database.<br>
 * If another user is stored locally, that user can be replaced by the logged in user.
 */
public class LogInScreen extends Activity implements View.OnClickListener{
	
	/**
	 * To hold String value of login user details 
	 */
	public static final String LOGIN_USER_DETAILS = "LogInUserDetails";
	/**
	 * To hold String value of login user email
	 */
	public static final String LOGIN_USER_EMAIL = "E-Mail";
	/**
	 * To hold String value of random salt key
	 */
	public static final String LOGIN_USER_SALT = "Salt";
	/**
	 * To hold String value of fresh login key
	 */
	public static final String IS_FRESH_LOGIN = "IsFreshLogin";
	/**
	 * To hold String value of offline login key
	 */
	public static final String IS_OFFLINE_LOGIN = "IsOfflineLogin";
	
	private static final String TAG = LogInScreen.class.getSimpleName();
	/**
	 * Exact reply strings of the forgot-password service that ForgotPasswordTask.onPostExecute
	 * compares with equals; any other reply is treated as a sent mail.
	 */
	private static final String USER_DOES_NOT_EXIST = "UserDoesNotExist";
	private static final String ERROR_IN_MAIL_SENDING = "ErrorInMailSending";
	/**
	 * Result codes of checkForLoginUser, also read by CheckUserExistsTask. The nested tasks
	 * declare their own ERROR constants (9 in CheckSyncVersion, 4 in UserOperationTask, 3 in
	 * UpdateGuestUser) that shadow this one inside those classes, so a bare ERROR means a
	 * different value depending on where it is written.
	 */
	private static final int INTERNET_NOT_WORKING = 0;
	private static final int USER_EXISTS = 1;
	private static final int ANOTHER_USER_EXISTS = 2;
	private static final int ERROR = 3;
	/**
	 * Second logger writing through slf4j; normal progress steps such as "Login Start" are also
	 * logged at error level, so they appear next to real failures in that log.
	 */
	private final Logger log = LoggerFactory.getLogger(LogInScreen.class);
	private Button btnLoginNext, btnLoginPrev;
	private EditText etLogInEmail = null,etLogInPassword = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Raw JSON from GetValidateUserService, reset to null by WebServiceTask before each call. It
	 * is parsed twice, by userOperations on the UI thread and again by UserOperationTask in the
	 * background, and callExistingUserWebService overwrites it with the create-user reply.
	 */
	private String webResponse;
	/**
	 * Copies of the two text fields taken by validation(); the online validation call, the
	 * other-user query and createUserInfoMap use these copies, while the local checks read the
	 * text fields again.
	 */
	private String userEmail = "", userPassword = "";
	/**
	 * Last dialog built by showError; its OK handler dismisses whatever this field refers to at
	 * the moment of the click.
	 */
	private AlertDialog alertDialog;
	private TextView lblForgotYourPassword = null;
	/**
	 * Gate for performTask: true at start and after the user agrees to replace a stored user,
	 * false after invalid credentials, a blocked account or a declined replacement. It stays false
	 * across later clicks until one of the true cases sets it again.
	 */
	private boolean flag = true;
	private UserDataHelper userDataHelper = null;
	private SettingsDataHelper settingsDataHelper = null;
	/**
	 * The "ConnectionPreferences" file opened in onCreate; this class writes IS_OFFLINE_LOGIN,
	 * IS_FRESH_LOGIN and the two AW85 connection flags into it, each write guarded by a null
	 * check.
	 */
	private SharedPreferences sharedPreferences = null;
	/**
	 * Parsed reply of the last validation. setDetails may attach local Settings, GlucoseSettings
	 * and ActivitySensorSettings to it when the server sent no Settings, so later helpers always
	 * find these objects after setDetails ran.
	 */
	public GetValidateUserDetails validateUser;
	/**
	 * Create-user reply parsed in UpdateGuestUser; every getUpdated... helper reads it, so those
	 * helpers may only run after that parse produced a non-null object.
	 */
	private PostCreateNewUserDetails newUserDetails;
	/**
	 * Token returned by GetAccessTokenService; getDeviceIdForDevice sets it before the expire
	 * request, whose JSON from getAccessTokenJsonData(false, ...) includes it.
	 */
	private String currentAccessToken;
	
	
	/**
	 * Binds the views and routes the Next, Previous and forgot-password clicks to onClick; the
	 * data helpers and the preferences file are created here, before any click can reach code that
	 * uses them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView; Android throws an
		// AndroidRuntimeException if the content is already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_screen);
		
		etLogInEmail = (EditText) findViewById(R.id.ed_login_emailadd);
		etLogInPassword = (EditText)findViewById(R.id.ed_login_password);
		btnLoginNext = (Button) findViewById(R.id.btnLoginNext);
		btnLoginPrev = (Button) findViewById(R.id.btnLoginPrev);
		lblForgotYourPassword = (TextView)findViewById(R.id.lblForgotYourPassword);
		String forgotPassword = getResources().getString(R.string.CredentialInfo_Lbl_ForgotPassword);
		// Wraps the localized label in u and b tags so Html.fromHtml renders it underlined and
		// bold, making it look like a link.
		String htmlString = "<u><b>"+ forgotPassword +"</b></u>";
		lblForgotYourPassword.setText(Html.fromHtml(htmlString));
		btnLoginNext.setOnClickListener(LogInScreen.this);
		btnLoginPrev.setOnClickListener(this);
		lblForgotYourPassword.setOnClickListener(this);
		
		userDataHelper = new UserDataHelper();
		settingsDataHelper = new SettingsDataHelper(this);
		sharedPreferences = getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
	}

	@Override
	/**
	 * Handles the Next button, the Previous button and the forgot password label.<br>
	 * <p>
	 *  Next validates the input; with internet the login runs against the server
	 *  (or updates the cloud user), otherwise the user is checked in the local database.<br>
	 *  Previous returns to the welcome screen unless the user is a cloud user.<br>
	 *  Forgot password requests a password mail for the entered e-mail address.
	 * </p>
	 */
	public void onClick(View v)
	{
		// Next button: validation() already shows its own dialog and returns false on bad input,
		// so in that case nothing else runs.
		if ( v.getId() == btnLoginNext.getId())
		{
			try
			{
				if (validation()) //check validation
				{
					// With a connected network the online path runs; without one the credentials
					// go straight to the local check in CheckUserExistsTask.
					if (haveInternet())
					{
						// Constants.IS_CLOUD marks a stored user that still has to be sent to the
						// server; performTask uploads it instead of running the version check and
						// validation.
						if(Constants.IS_CLOUD)
						{
							performTask();
						}
						else
						{
							// Cleared before the version check so the user row later written by
							// getUserContentValues stores IsGuestUser as false.
							Constants.IS_GUEST = false;
							log.error("Login Start");
							
							/*
							 * Check cloud server synchronization version
							 * if version match then check username/password not if match then check username/password from local database.
							 */
							new CheckSyncVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
					else
					{
						// Offline path: CheckUserExistsTask tries the BCrypt-based and the
						// DES-based hash against the local User table and opens TabbedActivity on
						// a match.
						new CheckUserExistsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			} catch(Exception e)
			{
				// Exceptions from starting the tasks are only logged; the screen stays open
				// without a dialog.
				Log.e(TAG, "onClick()", e);
				log.error("onClick() - ", e);
			}	
		}
		else if (v.getId() == btnLoginPrev.getId())
		{
			// Previous: a cloud user just closes this screen, anyone else gets WelcomeScreen
			// first. The finish() call below goes through the override, which also sets
			// Constants.IS_NEW_TASK.
			if(Constants.IS_CLOUD)
			{
				// Finish current screen
			}
			else
			{
				Intent intent = new Intent(LogInScreen.this, WelcomeScreen.class); 
				startActivity(intent);
			}
			finish();
		}
		else if (v.getId() == lblForgotYourPassword.getId())
		{
			// Forgot password only needs a non-empty e-mail field; the address is not run through
			// validateEmail here.
			if (etLogInEmail.getText().length() > 0)
			{
				if (haveInternet())
				{
					try 
					{
						// calling async task for forgot password
						new ForgotPasswordTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, etLogInEmail.getText().toString());
					}
					catch (Exception e){
						Log.e(TAG,"Error in ForgotPasswordTask : " + e);
						log.error(TAG,"Error in ForgotPasswordTask : " + e);
					}
				}
				else
				{
					// Without a network no request is made and the no-internet warning is shown.
					showError(getString(R.string.Warning_NoInternet));
				}
			} 
			else 
			{
				showError(getString(R.string.Validations_EmailValidationMessage));
			}

		}
	}

	/**
	 * Returns wheather all fields are validate or not<br>
	 * @return boolean of Validation<br>
	 */
	private boolean validation()
	{
		// Stores the raw field contents with no trimming, so a leading or trailing space makes the
		// address fail validateEmail.
		userEmail = etLogInEmail.getText().toString();
		userPassword = etLogInPassword.getText().toString();

		boolean isFieldEmpty = false;
		boolean isEmailEmpty = false;
		String validationMessage = "";

		//Check for Email Address validation 
		if (userEmail.length() == 0)
		{
			validationMessage = getString(R.string.Validations_RequireFieldMessage); // Getting string from resources
			validationMessage = validationMessage + "\n" + getString(R.string.CredentialInfo_Lbl_Email);
			isFieldEmpty = true;
			isEmailEmpty = true;
		}
		//Check for Password validation 
		if (userPassword.length() == 0)
		{
			// Adds the header only if the e-mail branch did not already add it, so it appears
			// once.
			if (!isEmailEmpty)
				validationMessage = getString(R.string.Validations_RequireFieldMessage);
			validationMessage = validationMessage + "\n" + getString(R.string.CredentialInfo_Lbl_Password);
			isFieldEmpty = true;
		}
		//To check whether given email address is valid or not
		if (!isEmailEmpty && !validateEmail())
		{
			if (validationMessage.length() != 0)
				validationMessage = validationMessage + "\n" + getString(R.string.Validations_EmailValidationMessage);
			else
				validationMessage = getString(R.string.Validations_EmailValidationMessage);//Getting string from resources
			isFieldEmpty = true;
		}

		// Any failure shows the collected text and stops the login; userEmail and userPassword
		// stay set from this attempt even then.
		if (isFieldEmpty)
		{
			showError(validationMessage);
			return false;
		}
		return true;
	}

	/**
	 * To show the given message in the alert dialog
	 * @param msg message contained in alert dialog
	 */
	private void showError(String msg)
	{
		// Builds a modal alert with a single neutral OK button; the created dialog is kept in the
		// alertDialog field so the button handler can dismiss it.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LogInScreen.this);
		alertDialogBuilder.setTitle(getResources().getString(R.string.Alert_Header));
		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setNeutralButton(getResources().getString(R.string.Btn_Ok), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which)
			{
				alertDialog.dismiss();
			}
		});
		alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	/**
	 * To validate Email address given by user
	 */
	private boolean validateEmail()
	{
		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(userEmail);
		if (matcher.matches())
			return matcher.matches();
		return false;
	}


	/**
	 * To change current local of Application into language stored in database of user
	 */
	private void changeLocale()
	{
		// Reads Language from the Settings row of Constants.USER_ID and applies it through
		// Utilities.setLocale; when no row exists, Constants.LANGUAGE and the current locale stay
		// as they were.
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		String selectUser = "Select * From Settings where UserId="+Constants.USER_ID +"";
		Cursor userCursor = myDb.rawQuery(selectUser,null);

		if ((userCursor.getCount() != 0) && (userCursor.moveToFirst()))
		{
			Constants.LANGUAGE = userCursor.getString(userCursor.getColumnIndex("Language"));
			Utilities.setLocale(Constants.LANGUAGE, LogInScreen.this);

		}
		userCursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}
	
	/**
	 * Handles the GetValidateUser web response<br>
	 * without a response the credentials are checked against the local database<br>
	 * a blocked account or invalid credentials are shown as error<br>
	 * for a valid user, another locally stored user is reported before the user data is stored
	 */
	private void userOperations()
	{
		// Gson returns null for a null or empty webResponse, which is what WebServiceTask leaves
		// after a failed call; that null selects the local check below.
		Gson gson = new Gson();
		validateUser = gson.fromJson(webResponse, GetValidateUserDetails.class);
		
		if (validateUser == null)
		{
			// Tries the BCrypt-based hash built with the salt saved at the last online login
			// first, then the DES-based hash; either match counts. A checkForLoginUser call that
			// finds the user also loads that user into Constants.
			SharedPreferences loginUserPreferences = getSharedPreferences(LOGIN_USER_DETAILS, Context.MODE_PRIVATE);
			String salt = loginUserPreferences.getString(LOGIN_USER_SALT, "");
			if((checkForLoginUser(etLogInEmail.getText().toString(), getEncryptedPassword(etLogInPassword.getText().toString().trim(), salt)) == USER_EXISTS) || (checkForLoginUser(etLogInEmail.getText().toString(),getEncryptedPassword(etLogInPassword.getText().toString().trim())) == USER_EXISTS) )
			{
				Intent intent = new Intent(LogInScreen.this,TabbedActivity.class);
				startActivity(intent);
				finish();
			} 
			else 
			{
				// Wrong local credentials: the spinner is closed and flag cleared before the error
				// dialog is shown.
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				flag = false;
				log.error("userOperations : InvalidCredentials");
				showError(getResources().getString(R.string.Validations_InvalidCredentials));
			}
		}
		else
		{
			boolean validUser = Boolean.valueOf(validateUser.getIsValidUser());
			log.error("Check Response :: IsValidUser : " + validUser);
			// The blocked-account flag is checked before validity, so a blocked user always gets
			// Account_Blocked, even with a valid password.
			if (!validateUser.getsendMaxFailedPasswordAttemptEmail())
			{
				if(validUser)
				{
					SQLiteDatabase myDB = DatabaseManager.getInstance().openDatabase();
					Cursor usrCursor = myDB.query("User", null,"UPPER(EmailId)<>?", new String[]{userEmail.toUpperCase()}, null, null, null);
					try
					{
						if(usrCursor!=null && usrCursor.moveToFirst())
						{
							if (progressDialog != null && progressDialog.isShowing())
								progressDialog.dismiss();
							// Points Constants.USER_ID at the other user, so deleteUserDetails,
							// run later by UserOperationTask(true) after the user confirms,
							// removes exactly that user.
							Constants.USER_ID = usrCursor.getInt(usrCursor.getColumnIndex("UserId"));
							userExistDialog();
						}
						else
						{
							// No other user is stored: flag is set and UserOperationTask runs with
							// false, so no local user is deleted.
							flag = true;
							new UserOperationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,false);
						}
					}catch (Exception e) {
						Log.e(TAG, "userOperations()", e);
						log.error("userOperations() - ", e);
					}
					finally
					{
						usrCursor.close();
						DatabaseManager.getInstance().closeDatabase();
					}
				}
				else
				{
					// The server rejected the credentials without blocking the account: only the
					// DES-based hash is compared with the local row, and a match still opens
					// TabbedActivity.
					if(checkForLoginUser(etLogInEmail.getText().toString(),getEncryptedPassword(etLogInPassword.getText().toString().trim())) == USER_EXISTS)
					{
						Intent intent = new Intent(LogInScreen.this,TabbedActivity.class);
						startActivity(intent);
						finish();
					} 
					else 
					{
						if (progressDialog != null && progressDialog.isShowing())
							progressDialog.dismiss();
						flag = false;
						log.error("userOperations : InvalidCredentials");
						showError(getResources().getString(R.string.Validations_InvalidCredentials));
					}
				}
			}
			else
			{
				log.error("userOperations : Account_Blocked");
				if ( progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				flag = false;
				showError(getResources().getString(R.string.Account_Blocked));
			}
		}

	}

	/**
	 * Create Dialog for user already exists and ask for replacing that user<br>
	 * if the user agrees, the existing user is deleted and the login continues<br>
	 * else close dialog
	 */
	private void userExistDialog()
	{
		// Non-cancelable, so the user must answer. Deletion itself happens later in
		// UserOperationTask; this dialog only decides whether that task runs with true (Yes, via
		// the device check) or not at all (No, which also clears flag).
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LogInScreen.this);
		alertDialogBuilder.setTitle(R.string.Alert_Header);
		alertDialogBuilder.setMessage(R.string.Registration_AnotherUserAlreadyExists);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(R.string.btn_Yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.dismiss();
				flag = true;
				showAlertForAW85Removal();
			}
		});
		alertDialogBuilder.setNegativeButton(R.string.btn_No, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				flag = false;
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		
	}

	/**
	 * Starts the async task that sends the local cloud user data to the server and updates the local database
	 */
	private void performTask() {
		// Nothing starts while flag is false, the state after a declined replacement or failed
		// validation; a new Next click does not reset it.
		if (flag)
			new UpdateGuestUser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Fetching glucose related setting details from database for offline mode to web service
	 * @return glucose setting details related to web service requirements
	 */
	private Map<Object, Object> getGlucoseSettingsMap()
	{
		Map<Object, Object> glucoseInfoMap = new HashMap<Object, Object>();
		
		// Loads the GlucoseSettings row of Constants.USER_ID into the shared Constants fields
		// first, then copies those fields into the map; without a row the map carries whatever
		// Constants held before.
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		String selectQuery = "UserId=" + Constants.USER_ID;

		Cursor cursor = myDb.query("GlucoseSettings", null, selectQuery, null, null, null, null);

		if(cursor.getCount() != 0 && cursor.moveToFirst() && !cursor.isAfterLast())
		{
			Constants.DisplayUnit = cursor.getString(cursor.getColumnIndex("DisplayUnit"));
			Constants.TargetStartValue_mmol = cursor.getFloat(cursor.getColumnIndex("TargetStartValue_mmol"));
			Constants.TargetEndValue_mmol = cursor.getFloat(cursor.getColumnIndex("TargetEndValue_mmol"));
			Constants.TargetStartValue_mgdl = cursor.getFloat(cursor.getColumnIndex("TargetStartValue_mgdl"));
			Constants.TargetEndValue_mgdl = cursor.getFloat(cursor.getColumnIndex("TargetEndValue_mgdl"));
			Constants.GLOBAL_TIME = cursor.getString(cursor.getColumnIndex("GlobalTime"));
		}

		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		
		// Map keys are the field names sent to the create-user service; the values are taken from
		// Constants, not from the cursor.
		glucoseInfoMap.put("DisplayUnit", Constants.DisplayUnit);
		glucoseInfoMap.put("TargetStartValue_mmol", Constants.TargetStartValue_mmol);
		glucoseInfoMap.put("TargetEndValue_mmol", Constants.TargetEndValue_mmol);
		glucoseInfoMap.put("TargetStartValue_mgdl", Constants.TargetStartValue_mgdl);
		glucoseInfoMap.put("TargetEndValue_mgdl", Constants.TargetEndValue_mgdl);
		glucoseInfoMap.put("GLOBAL_TIME", Constants.GLOBAL_TIME);
		
		return glucoseInfoMap;

	}
	

	/**
	 * Fetching activity sensor setting details from database for offline mode to web service
	 * @return activity sensor settings details related to web service requirements
	 */
	private Map<Object, Object> getASSettingsMap()
	{
		Map<Object, Object> asInfoMap = new HashMap<Object, Object>();

		// Same pattern as the glucose map: the ASSettings row refreshes the Constants stride and
		// goal fields, which are then copied; without a row the older Constants values are sent.
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		String asSelectQuery = "UserId=" + Constants.USER_ID;
		Cursor asSettingsCursor = myDb.query("ASSettings", null,asSelectQuery, null, null, null, null);

		if(asSettingsCursor.getCount() != 0 && asSettingsCursor.moveToFirst() && !asSettingsCursor.isAfterLast())
		{
			Constants.GoalSteps = asSettingsCursor.getInt(asSettingsCursor.getColumnIndex("GoalSteps"));
			Constants.StrideWalkCm = asSettingsCursor.getInt(asSettingsCursor.getColumnIndex("StrideWalkCm"));
			Constants.StrideWalkFt = asSettingsCursor.getInt(asSettingsCursor.getColumnIndex("StrideWalkFt"));
			Constants.StrideWalkInch = asSettingsCursor.getInt(asSettingsCursor.getColumnIndex("StrideWalkInch"));
			Constants.StrideRunCm = asSettingsCursor.getInt(asSettingsCursor.getColumnIndex("StrideRunCm"));
			Constants.StrideRunFt = asSettingsCursor.getInt(asSettingsCursor.getColumnIndex("StrideRunFt"));
			Constants.StrideRunInch = asSettingsCursor.getInt(asSettingsCursor.getColumnIndex("StrideRunInch"));
		}

		asSettingsCursor.close();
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
	 * Fetching setting details from database for offline mode to web service
	 * @return settings details related to web service requirements
	 */
	private Map<Object, Object> getSystemSettingsMap()
	{
		Map<Object, Object> settingsMap = new HashMap<Object, Object>();
		
		// Same pattern for Settings; the Language read here also refreshes Constants.LANGUAGE,
		// which createUserInfoMap sends as culture.
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		String systemSelectQuery = "UserId=" + Constants.USER_ID;
		Cursor systemSettingsCursor = myDb.query("Settings", null,systemSelectQuery, null, null, null, null);

		if(systemSettingsCursor.getCount() != 0 && systemSettingsCursor.moveToFirst() && !systemSettingsCursor.isAfterLast())
		{
			Constants.DATE_FORMAT = systemSettingsCursor.getString(systemSettingsCursor.getColumnIndex("DateFormat"));
			Constants.TIME_FORMAT = systemSettingsCursor.getString(systemSettingsCursor.getColumnIndex("TimeFormat"));
			Constants.METRIC_FORMAT = systemSettingsCursor.getString(systemSettingsCursor.getColumnIndex("MetricFormat"));
			Constants.LANGUAGE = systemSettingsCursor.getString(systemSettingsCursor.getColumnIndex("Language"));
			Constants.FIRST_DAY_OF_WEEK=systemSettingsCursor.getInt(systemSettingsCursor.getColumnIndex("FirstDayOfWeek"));
		}
		systemSettingsCursor.close();
		DatabaseManager.getInstance().closeDatabase();

		settingsMap.put("TimeFormat", Constants.TIME_FORMAT);
		settingsMap.put("DateFormat", Constants.DATE_FORMAT);
		settingsMap.put("MetricFormat", Constants.METRIC_FORMAT);
		settingsMap.put("Language", Constants.LANGUAGE);
		settingsMap.put("FirstDayOfWeek", Constants.FIRST_DAY_OF_WEEK);

		return settingsMap;
	}

	/**
	 * Reads the local user details and sends them with the settings to the create-user web service
	 * @return webResponse getting from web service call.
	 * @throws IOException
	 */
	@SuppressWarnings("deprecation")
	private String callExistingUserWebService() throws IOException
	{
		// Reads DOB, heights and gender of Constants.USER_ID into Constants before the map is
		// built, because createUserInfoMap takes these values from Constants rather than from the
		// cursor.
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		
		String selectQuery = "UserId=" + Constants.USER_ID;
		Cursor userCursor = myDb.query("User", null, selectQuery, null, null, null, null);

		if(userCursor.getCount() != 0 && userCursor.moveToFirst() && !userCursor.isAfterLast())
		{
			// DOB is stored as epoch milliseconds in a long column and turned back into a Date
			// here.
			long dob = userCursor.getLong(userCursor.getColumnIndex("DOB"));

			Date date = new Date(dob);

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// Zeroes Calendar.HOUR, MINUTE, SECOND and MILLISECOND before formatting; e.g. a
			// morning birth time of 09:41:12 on 3 May 1980 becomes "1980-05-03T00:00:00.000".
			calendar.set(Calendar.HOUR, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			Date dateWithoutTime = new Date(calendar.getTimeInMillis());
			
			// Locale.US keeps ASCII digits and a fixed pattern regardless of the device language,
			// so the service always receives the same layout.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
			Constants.DOB = simpleDateFormat.format(dateWithoutTime);
			
			Constants.HeightCM = userCursor.getInt(userCursor.getColumnIndex("HeightCM"));
			Constants.HeightInch = userCursor.getInt(userCursor.getColumnIndex("HeightInch"));
			Constants.HeightFeet = userCursor.getInt(userCursor.getColumnIndex("HeightFeet"));
			Constants.Gender = userCursor.getInt(userCursor.getColumnIndex("Gender"));
		}
		userCursor.close();
		DatabaseManager.getInstance().closeDatabase();
		
		PostCreateNewUserService postCreateNewUserService = new PostCreateNewUserService();
		// The reply is also left in webResponse; UpdateGuestUser parses the returned text as
		// PostCreateNewUserDetails.
		webResponse = postCreateNewUserService.callWebErvice("https://sync.healthsync.example/WebAPI/User/PostCreateNewUser/",createUserInfoMap());
	
		return webResponse;
	}
	
	/**
	 * Stored all the information fetching from local database into Map object
	 * @return userInfoMap contains all information from local database and required web service.
	 */
	private Map<Object, Object> createUserInfoMap()
	{
		// Password is the text typed in the field; each settings map below reloads its table and
		// updates Constants as a side effect, so those calls must happen after the user row was
		// read.
		Map<Object, Object> userInfoMap = new HashMap<Object, Object>();
		
		userInfoMap.put("Email",userEmail);
		userInfoMap.put("Password", userPassword);
		userInfoMap.put("FirstName", Constants.FIRST_NAME);
		userInfoMap.put("LastName", Constants.LAST_NAME);
		userInfoMap.put("Gender", Constants.Gender);
		// Fixed values sent on every upload: UserLevel "Advanced", two boolean flags set to true,
		// and null for KeyIdentifier and DeviceClassDurationSetting.
		userInfoMap.put("UserLevel", "Advanced");
		userInfoMap.put("DOB", Constants.DOB);
		userInfoMap.put("HeightCm",Constants.HeightCM);
		userInfoMap.put("HeightFeet", Constants.HeightFeet);
		userInfoMap.put("HeightInch", Constants.HeightInch);
		userInfoMap.put("Source", Constants.APP_TYPE_AND_VERSION);
		userInfoMap.put("IsCreateFromIPhone", true);
		userInfoMap.put("IsAlreadyCloudUser", true);
		userInfoMap.put("KeyIdentifier", null);
		userInfoMap.put("Settings",getSystemSettingsMap());
		userInfoMap.put("GlucoseSettings", getGlucoseSettingsMap());
		userInfoMap.put("ActivitySensorSettings", getASSettingsMap());
		userInfoMap.put("DeviceClassDurationSetting", null);
		// culture is read after getSystemSettingsMap ran on the Settings line above, so it already
		// holds the Language just loaded from the database.
		userInfoMap.put("culture", Constants.LANGUAGE);
	
		return userInfoMap;
	}
	
	/**
	 * Builds the system settings values from the web service response if the user has local settings
	 * @return contentValues for updating the local settings
	 */
	private ContentValues getUpdatedSystemSettingsCV()
	{
		// Returns an empty ContentValues when the user has no Settings row; the reply values are
		// copied only when a row exists. FirstDayOfWeek keeps the local Constants value instead of
		// a server value.
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		String selectUser = "Select * From Settings where UserId="+Constants.USER_ID +"";
		Cursor userCursor = myDb.rawQuery(selectUser,null);

		ContentValues systemSettingsCV = new ContentValues();

		if ((userCursor.getCount() != 0) && (userCursor.moveToFirst()))
		{
			systemSettingsCV.put("UserId", Constants.USER_ID);
			systemSettingsCV.put("DateFormat", newUserDetails.getSettings().getDateFormat());
			systemSettingsCV.put("TimeFormat", newUserDetails.getSettings().getTimeFormat());
			systemSettingsCV.put("MetricFormat", newUserDetails.getSettings().getMetricFormat());
			systemSettingsCV.put("Language", newUserDetails.getSettings().getLanguage());
			systemSettingsCV.put("Version", newUserDetails.getSettings().getVersion());
			systemSettingsCV.put("FirstDayOfWeek", Constants.FIRST_DAY_OF_WEEK);
			systemSettingsCV.put("GlobalTime", newUserDetails.getSettings().getGlobalTime());
			systemSettingsCV.put("CreatedDate", newUserDetails.getSettings().getCreatedDate());
			systemSettingsCV.put("UpdatedDate", newUserDetails.getSettings().getUpdatedDate());
			systemSettingsCV.put("Revision", newUserDetails.getSettings().getRevision());
			systemSettingsCV.put("DeletedDate", newUserDetails.getSettings().getDeletedDate());
			systemSettingsCV.put("IsDeleted", newUserDetails.getSettings().getIsDeleted());
			systemSettingsCV.put("IsNewRecord", newUserDetails.getSettings().getIsNewRecord());
			systemSettingsCV.put("Source", newUserDetails.getSettings().getSource());
			// Side effect: Constants.LANGUAGE follows the server setting, even though changeLocale
			// is not called on this path.
			Constants.LANGUAGE = newUserDetails.getSettings().getLanguage();
		}
		userCursor.close();
		DatabaseManager.getInstance().closeDatabase();
	
		return systemSettingsCV;
	}
		
	/**
	 * Builds the glucose settings values from the web service response if the user has local glucose settings
	 * @return contentValues for updating the local glucose settings
	 */
	private ContentValues getUpdatedGlucoseSettingsCV()
	{
		
		// Same pattern for GlucoseSettings: reply values are copied only when a local row exists,
		// and IsNewRecord is always written as true regardless of the reply.
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		String selectUser = "Select * From GlucoseSettings where UserId="+ Constants.USER_ID +"";
		Cursor userCursor = myDb.rawQuery(selectUser,null);
		ContentValues glucoseSettingsCV = new ContentValues();

		if ((userCursor.getCount() != 0) && (userCursor.moveToFirst()))
		{
			glucoseSettingsCV.put("UserId", Constants.USER_ID);
			glucoseSettingsCV.put("DisplayUnit", newUserDetails.getGlucoseSettings().getDisplayUnit());
			glucoseSettingsCV.put("TargetStartValue_mmol", Double.valueOf(newUserDetails.getGlucoseSettings().getTargetStartValue_mmol()));
			glucoseSettingsCV.put("TargetEndValue_mmol", Double.valueOf(newUserDetails.getGlucoseSettings().getTargetEndValue_mmol()));
			glucoseSettingsCV.put("TargetStartValue_mgdl", Double.valueOf(newUserDetails.getGlucoseSettings().getTargetStartValue_mgdl()));
			glucoseSettingsCV.put("TargetEndValue_mgdl", Double.valueOf(newUserDetails.getGlucoseSettings().getTargetEndValue_mgdl()));
			glucoseSettingsCV.put("Revision",newUserDetails.getGlucoseSettings().getRevision());
			glucoseSettingsCV.put("IsDeleted", newUserDetails.getGlucoseSettings().getIsDeleted());
			glucoseSettingsCV.put("IsNewRecord", true);
			glucoseSettingsCV.put("GlobalTime", newUserDetails.getGlucoseSettings().getGlobalTime());
			glucoseSettingsCV.put("Source", newUserDetails.getGlucoseSettings().getSource());
		}
		userCursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return glucoseSettingsCV;
	}
	
	/**
	 * Builds the activity sensor settings values from the web service response if the user has local activity sensor settings
	 * @return contentValues for updating the local activity sensor settings
	 */
	private ContentValues getUpdatedAsSettingCV()
	{
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		String selectUser = "Select * From ASSettings where UserId="+Constants.USER_ID +"";
		Cursor userCursor = myDb.rawQuery(selectUser,null);
		ContentValues asSettingsCV = new ContentValues();

		if ((userCursor.getCount() != 0) && (userCursor.moveToFirst()))
		{
			asSettingsCV.put("UserId", Constants.USER_ID);
			asSettingsCV.put("WeightPound", newUserDetails.getActivitySensorSettings().getWeightPound());
			asSettingsCV.put("WeightKg", newUserDetails.getActivitySensorSettings().getWeightKg());
			asSettingsCV.put("StrideWalkCM",newUserDetails.getActivitySensorSettings().getStrideWalkCM());
			asSettingsCV.put("StrideWalkFt",newUserDetails.getActivitySensorSettings().getStrideWalkFt());
			asSettingsCV.put("StrideWalkInch",newUserDetails.getActivitySensorSettings().getStrideWalkInch());
			asSettingsCV.put("StrideRunCM",newUserDetails.getActivitySensorSettings().getStrideRunCM());
			asSettingsCV.put("StrideRunFt",newUserDetails.getActivitySensorSettings().getStrideRunFt());
			asSettingsCV.put("StrideRunInch", newUserDetails.getActivitySensorSettings().getStrideRunInch());
			asSettingsCV.put("CreatedDate", newUserDetails.getActivitySensorSettings().getCreatedDate());
			asSettingsCV.put("UpdatedDate", newUserDetails.getActivitySensorSettings().getUpdatedDate());
			asSettingsCV.put("Revision", newUserDetails.getActivitySensorSettings().getRevision());
			asSettingsCV.put("DeletedDate", newUserDetails.getActivitySensorSettings().getDeletedDate());
			asSettingsCV.put("IsDeleted", newUserDetails.getActivitySensorSettings().getIsDeleted());
			asSettingsCV.put("IsNewRecord",newUserDetails.getActivitySensorSettings().getIsNewRecord());
			asSettingsCV.put("GlobalTime", newUserDetails.getActivitySensorSettings().getGlobalTime());
			asSettingsCV.put("Source", newUserDetails.getActivitySensorSettings().getSource());
		}
		userCursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return asSettingsCV;
	}
	
	/**
	 * Copies the activity sensor settings from the web service into the current user settings if the user has local activity sensor settings
	 * @param asSettings activity sensor settings data from web service
	 * @return current user activity sensor settings
	 */
	private ActivitySensorSettings getCurrentActivitySensorSettings(ActivitySensorSettings asSettings)
	{
		// Copies the reply into the shared Constants.currentUserActivitySensorSettings only when
		// an ASSettings row exists; otherwise the object is returned unchanged. Either way the
		// caller gets the shared instance, so updateASSettings writes from global state.
		String asSelectQuery = "Select * From ASSettings where UserId=" + Constants.USER_ID;
		Cursor cursor = DatabaseManager.getInstance().openDatabase().rawQuery(asSelectQuery,null);
		
		try
		{
			if ((cursor.getCount() != 0) && (cursor.moveToFirst()))
			{	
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
				Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(asSettings.getCalorieBurnedPerStep());
			}
			cursor.close();
			
		}catch(Exception e) {
			e.printStackTrace();
			Log.d(TAG, "getCurrentActivitySensorSettings : " + e);
		} finally {
			// The database is released in finally even when copying throws; the exception is only
			// logged and the shared object is still returned.
			DatabaseManager.getInstance().closeDatabase();
		}
		return Constants.currentUserActivitySensorSettings;

	}

	/**
	 * Sets the user details from the web service response, stores e-mail and salt<br>
	 * and builds the user values if the user exists in the local database
	 * @return ContentValue update user object
	 * @throws ParseException
	 */
	private ContentValues getUpdateduserCV() throws ParseException
	{
		// Updates Constants and the LogInUserDetails preferences before looking at the cursor, so
		// name, identifier, encrypted password, e-mail and salt change even when no local User row
		// exists and an empty ContentValues is returned.
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		String selectUser = "Select * From User where UserId="+ Constants.USER_ID +"";
		Cursor userCursor = myDb.rawQuery(selectUser,null);

		ContentValues userCV = new ContentValues();

		Constants.IS_GUEST = false;
		Constants.FIRST_NAME = newUserDetails.getFirstName();
		Constants.LAST_NAME = newUserDetails.getLastName();
		Constants.FINAL_IDENTIFIER = newUserDetails.getFinalIdentifier();
		Constants.encryptedPassword = newUserDetails.getEncryptedPassword();
		
		SharedPreferences loginUserPreferences = getSharedPreferences(LOGIN_USER_DETAILS, Context.MODE_PRIVATE);
		SharedPreferences.Editor userDetailsEditor = loginUserPreferences.edit();
		userDetailsEditor.putString(LOGIN_USER_EMAIL, newUserDetails.getEmail());
		// The salt saved here is the one CheckUserExistsTask and the null-reply branch of
		// userOperations later pass to BCrypt for offline logins.
		userDetailsEditor.putString(LOGIN_USER_SALT, newUserDetails.getSalt());
		userDetailsEditor.commit();
		
		
		if ((userCursor.getCount() != 0) && (userCursor.moveToFirst()))
		{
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
			userCV.put("ShowTutorial", true);
			userCV.put("GlobalTime", newUserDetails.getGlobalTime());
			userCV.put("FinalIdentifier", newUserDetails.getFinalIdentifier());
			// Constants.APP_DEVICE_ID was chosen by UpdateGuestUser just before this helper is
			// called.
			userCV.put("DeviceId", Constants.APP_DEVICE_ID);
			userCV.put("Source", newUserDetails.getSource());
		}
		userCursor.close();
		DatabaseManager.getInstance().closeDatabase();
	
		return userCV;
	}

	/**
	 * Builds the values of one device class duration setting from the web service response
	 * @param i index of the device class duration setting
	 * @return contentValue of the device class duration setting
	 */
	private ContentValues getUpdatedDevicesettingsCV(int i)
	{
		// Builds values for entry i of the reply list; Revision comes from the top-level reply,
		// not the entry. The caller updates the row matched by UserId and Duration, so an entry
		// whose Duration has no local row changes nothing.
		ContentValues deviceSettingsCV = new ContentValues();

		deviceSettingsCV.put("UserId", Constants.USER_ID);
		deviceSettingsCV.put("DeviceClassId",newUserDetails.getDeviceClassDurationSetting().get(i).getDeviceClassId());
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

	/**
	 * Insert the synchronization history records for all synchronized tables
	 */
	private void insert_SyncRecordHistory()
	{
		// Writes one SyncRecordHistory row per listed table with LastsyncHistoryID 0 for
		// Constants.USER_ID, 20 inserts in all, each opening and releasing the database on its
		// own; Constants.USER_ID must already hold the final id.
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
	 * Insert the synchronization history record of the given table
	 * @param tableName Name of the synchronized table
	 */
	private void syncHistoryTableName(String tableName)
	{
		// Each row starts the sync position of one table at 0 for the current user.
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		ContentValues syncHistory_CV = new ContentValues();
		syncHistory_CV.put("TableName", tableName);
		syncHistory_CV.put("LastsyncHistoryID", 0);
		syncHistory_CV.put("UserId", Constants.USER_ID);
		myDb.insert("SyncRecordHistory", null, syncHistory_CV);
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Insert the default synchronization settings of the user
	 */
	private void insertUserSyncSettings()
	{
		// Default sync preferences of a newly stored user: IsAutoSync true, SyncTimeInterval 30,
		// Wireless true, MobileDataConnection and Roaming false, IsDeleted 0.
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		ContentValues syncSettingsCV = new ContentValues();
		syncSettingsCV.put("UserId", Constants.USER_ID);
		syncSettingsCV.put("IsAutoSync", true);
		syncSettingsCV.put("SyncTimeInterval",30);
		syncSettingsCV.put("IsDeleted",0);
		syncSettingsCV.put("Wireless",true);
		syncSettingsCV.put("MobileDataConnection",false);
		syncSettingsCV.put("Roaming",false);
		myDb.insert("UserSyncSettings", null, syncSettingsCV);
		DatabaseManager.getInstance().closeDatabase();
	}

	/** 
	 * Get json object for the access token
	 * @param isNew true for requesting a new access token, false for expiring the current one
	 * @param finalIdentifier final identifier of the user
	 * @return json format string data of the access token 
	 */
	private String getAccessTokenJsonData(boolean isNew, String finalIdentifier)
	{
		String returnValue = "{";
		if(isNew)
		{
			returnValue += "\"UserName\":\""+Constants.EMAIL_ID+"\",";
			returnValue += "\"Password\":\""+Constants.encryptedPassword+"\",";
			returnValue += "\"FinalIdentifier\":\""+finalIdentifier+"\",";
			returnValue += "\"LoginPlatform\":\"Android\"";
		}
		else
		{
			returnValue += "\"UserName\":\""+Constants.EMAIL_ID+"\",";
			returnValue += "\"Password\":\""+Constants.encryptedPassword+"\",";
			returnValue += "\"FinalIdentifier\":\""+finalIdentifier+"\",";
			returnValue += "\"LoginPlatform\":\"Android\",";
			// currentAccessToken must have been set by getDeviceIdForDevice before this branch
			// runs, or the literal text null is sent.
			returnValue += "\"CurrentAccessToken\":\""+currentAccessToken+"\"";
		}
		returnValue += "}";
		
		return returnValue;
	}
	
	/**
	 * Function to getDeviceId from server
	 * @param finalIdentifier final identifier of the user
	 * @param deviceTypeId software type of the device
	 * @param softwareVersionNo release version of the application
	 * @return device id, empty if it could not be fetched
	 */
	private String getDeviceIdForDevice(String finalIdentifier, String deviceTypeId, String softwareVersionNo)
	{
		// Runs three blocking service calls in order: get a token, ask for the device id with it,
		// then expire the token. Both callers run it inside doInBackground, off the UI thread.
		String responseString = "", deviceId = "";
		
		try
		{
			responseString = GetAccessTokenService.callWebErvice(getAccessTokenJsonData(true, finalIdentifier));
			Log.i(TAG, "Get Access Token Response received");
			
			Gson gson = new Gson();
			AccessToken accessToken = gson.fromJson(responseString, AccessToken.class);
			// Only UserStatus "Valid" proceeds; any other status returns "". A null reply leaves
			// accessToken null, and the resulting exception also ends in "".
			if (accessToken.getUserStatus().equals("Valid"))
			{
				currentAccessToken = accessToken.getAccessToken();
				
				deviceId = GetDeviceIdService.getDeviceIdForDevice(finalIdentifier, deviceTypeId, softwareVersionNo, currentAccessToken);

				// Constants.EMAIL_ID and encryptedPassword must match the token request; if this
				// expire call throws, the catch below replaces the already fetched id with "".
				responseString = ExpireAccessTokenService.callWebErvice(getAccessTokenJsonData(false, finalIdentifier));
				Log.i(TAG, "Expired Access Token Response : " + responseString);
			}
		}
		catch (Exception e) 
		{
			Log.e(TAG, "getDeviceIdForDevice()", e);
			log.error("getDeviceIdForDevice() - ", e);
			deviceId = "";
		}
		
		return deviceId;
	}
	
	/**
	 * Contain all details of fetching setting fields from server
	 * @throws ParseException
     * @throws java.text.ParseException
	 */
	private void setDetails() throws ParseException, java.text.ParseException
	{
		// Copies the validated server user into Constants; it must run before any row is written
		// because the insert helpers and changeLocale read these fields.
		Constants.FIRST_NAME = validateUser.getFirstName();
		Constants.LAST_NAME = validateUser.getLastName();

		// Parsed with the default locale, then handled like callExistingUserWebService: the time
		// fields are zeroed and the result formatted with Locale.US.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date date = dateFormat.parse(validateUser.getDOB());
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date dateWithoutTime = new Date(calendar.getTimeInMillis());

		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
		Constants.DOB = simpleDateFormat.format(dateWithoutTime);
		
		Constants.Gender = validateUser.getGender();
		Constants.HeightCM = validateUser.getHeightCm();
		Constants.HeightFeet = validateUser.getHeightFeet();
		Constants.HeightInch = validateUser.getHeightInch();
		Constants.EMAIL_ID = validateUser.getEmail();
		// Constants.PASSWORD holds the typed password, while encryptedPassword holds the server
		// form used in token requests.
		Constants.PASSWORD = etLogInPassword.getText().toString();
		Constants.encryptedPassword = validateUser.getEncryptedPassword();
		Constants.FINAL_IDENTIFIER = validateUser.getFinalIdentifier();
		Constants.Gender = validateUser.getGender();
		
		// When the server sends no Settings, the local Settings, GlucoseSettings and
		// ActivitySensorSettings of Constants.USER_ID are attached to validateUser, so the code
		// below and the later insert helpers find non-null objects.
		if(validateUser.getSettings() == null)
		{
			validateUser.Settings = settingsDataHelper.getCurrentUserSettings(Constants.USER_ID);
			setUserSettings(validateUser.Settings);
			
			validateUser.GlucoseSettings = settingsDataHelper.getGlucoseSettingsForUser();
			setGlucoseSettings(validateUser.GlucoseSettings);
			
			validateUser.ActivitySensorSettings = settingsDataHelper.getActivitySensorSettingsForUser(Constants.USER_ID);
			setActivitySensorSettings(validateUser.ActivitySensorSettings);
		}
		Constants.LANGUAGE = validateUser.getSettings().getLanguage();
		Constants.METRIC_FORMAT = validateUser.getSettings().getMetricFormat();
		Constants.DATE_FORMAT = validateUser.getSettings().getDateFormat();
		Constants.TIME_FORMAT = validateUser.getSettings().getTimeFormat();

		Constants.TargetStartValue_mgdl = (Float.valueOf(validateUser.getGlucoseSettings().getTargetStartValue_mgdl()));
		Constants.TargetEndValue_mgdl = (Float.valueOf(validateUser.getGlucoseSettings().getTargetEndValue_mgdl()));
		Constants.TargetStartValue_mmol = (Float.valueOf(validateUser.getGlucoseSettings().getTargetStartValue_mmol()));
		Constants.TargetEndValue_mmol = (Float.valueOf(validateUser.getGlucoseSettings().getTargetEndValue_mmol()));
		Constants.DisplayUnit = validateUser.getGlucoseSettings().getDisplayUnit();

		// Only the goal fields are copied here; insertActivitySensorSettings or
		// setAsSettingsDetails fill the rest later in UserOperationTask.
		Constants.currentUserActivitySensorSettings.setGoalSteps(validateUser.getActivitySensorSettings().getGoalSteps());
		Constants.currentUserActivitySensorSettings.setGoalSleep(validateUser.getActivitySensorSettings().getGoalSleep());
		Constants.currentUserActivitySensorSettings.setGoal(validateUser.getActivitySensorSettings().getGoal());
		
		// Saves e-mail and salt so a later offline login can rebuild the BCrypt hash in
		// CheckUserExistsTask or userOperations.
		SharedPreferences loginUserPreferences = getSharedPreferences(LOGIN_USER_DETAILS, Context.MODE_PRIVATE);
		SharedPreferences.Editor userDetailsEditor = loginUserPreferences.edit();
		userDetailsEditor.putString(LOGIN_USER_EMAIL, validateUser.getEmail());
		userDetailsEditor.putString(LOGIN_USER_SALT, validateUser.getSalt());
		userDetailsEditor.commit();
	}
	
	/**
	 * Builds the user values from the web service response
	 * @return contentValue containing all record of user
	 * @throws Exception if the date of birth or the global time cannot be parsed
	 */
	private ContentValues getUserContentValues() throws Exception
	{
		// Both dates use the pattern without fractions; SimpleDateFormat.parse ignores trailing
		// text, so "1980-05-03T00:00:00.000" still parses. DOB and CreatedDate are stored as epoch
		// milliseconds wrapped in a Double.
		Constants.encryptedPassword = validateUser.getEncryptedPassword();
		ContentValues userCV = new ContentValues();
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date DOB = df.parse(validateUser.getDOB());
		Date createdDate = df.parse(validateUser.getGlobalTime());

		userCV.put("FirstName", validateUser.getFirstName());
		userCV.put("LastName", validateUser.getLastName());
		userCV.put("Gender", validateUser.getGender());
		userCV.put("DOB", Double.valueOf(DOB.getTime()));
		userCV.put("HeightCM", validateUser.getHeightCm());
		userCV.put("HeightFeet", validateUser.getHeightFeet());
		userCV.put("HeightInch", validateUser.getHeightInch());
		userCV.put("EMailId", validateUser.getEmail());
		userCV.put("Password", validateUser.getEncryptedPassword());
		userCV.put("CreatedDate", Double.valueOf(createdDate.getTime()));
		userCV.put("ShowTutorial", true);
		userCV.put("IsNewRecord", true);
		// IS_GUEST was cleared in onClick before the version check, so the new row is stored as
		// non-guest.
		userCV.put("IsGuestUser", Constants.IS_GUEST);
		userCV.put("GlobalTime", validateUser.getGlobalTime().toString());
		userCV.put("FinalIdentifier", validateUser.getFinalIdentifier());
		// UserOperationTask sets Constants.APP_DEVICE_ID before inserting this row.
		userCV.put("DeviceId", Constants.APP_DEVICE_ID);
		userCV.put("Source", validateUser.getSource());

		return userCV;
	}

	/**
	 * set the web response system setting details in local database with respect to user id
	 * @return contentValue containing all record of system setting
	 */
	private ContentValues getSystemSettingContentValues()
	{
		ContentValues systemSettingsCV = new ContentValues();

		// FirstDayOfWeek comes from Constants rather than the reply, and CreatedDate takes the
		// user's GlobalTime.
		systemSettingsCV.put("UserId", Constants.USER_ID);
		systemSettingsCV.put("DateFormat", validateUser.getSettings().getDateFormat());
		systemSettingsCV.put("TimeFormat", validateUser.getSettings().getTimeFormat());
		systemSettingsCV.put("MetricFormat", validateUser.getSettings().getMetricFormat());
		systemSettingsCV.put("Language", validateUser.getSettings().getLanguage());
		systemSettingsCV.put("Version", validateUser.getSettings().getVersion());
		systemSettingsCV.put("FirstDayOfWeek", Constants.FIRST_DAY_OF_WEEK);
		systemSettingsCV.put("GlobalTime", validateUser.getSettings().getGlobalTime());
		systemSettingsCV.put("CreatedDate", validateUser.getGlobalTime());
		systemSettingsCV.put("UpdatedDate", validateUser.getSettings().getUpdatedDate());
		systemSettingsCV.put("Revision", validateUser.getSettings().getRevision());
		systemSettingsCV.put("DeletedDate", validateUser.getSettings().getDeletedDate());
		systemSettingsCV.put("IsDeleted", validateUser.getSettings().getIsDeleted());
		systemSettingsCV.put("IsNewRecord", validateUser.getSettings().getIsNewRecord());
		systemSettingsCV.put("Source", validateUser.getSettings().getSource());

		// Replaces the Version from the reply with "Version " plus the installed versionName, e.g.
		// versionName "3.2" gives "Version 3.2"; if the package lookup fails the column gets "".
		String appVersion = "";
		PackageManager manager = this.getPackageManager();
		try 
		{
			PackageInfo info = manager.getPackageInfo( this.getPackageName(), 0);
			appVersion = "Version "+info.versionName;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
		}
		systemSettingsCV.put("Version", appVersion);

		return systemSettingsCV;
	}

	/**
	 * set the web response activity sensor setting details in local database with respect to user id
	 * @return contentValue containing all record of activity sensor setting
	 */
	private ContentValues getAsSettingContentValues()
	{
		ContentValues asSettingsCV = new ContentValues();

		asSettingsCV.put("UserId", Constants.USER_ID);
		asSettingsCV.put("GoalSteps", validateUser.getActivitySensorSettings().getGoalSteps());
		asSettingsCV.put("WeightPound", validateUser.getActivitySensorSettings().getWeightPound());
		asSettingsCV.put("WeightKg", validateUser.getActivitySensorSettings().getWeightKg());
		asSettingsCV.put("StrideWalkCM",validateUser.getActivitySensorSettings().getStrideWalkCM());
		asSettingsCV.put("StrideWalkFt",validateUser.getActivitySensorSettings().getStrideWalkFt());
		asSettingsCV.put("StrideWalkInch",validateUser.getActivitySensorSettings().getStrideWalkInch());
		asSettingsCV.put("StrideRunCM",validateUser.getActivitySensorSettings().getStrideRunCM());
		asSettingsCV.put("StrideRunFt",validateUser.getActivitySensorSettings().getStrideRunFt());
		asSettingsCV.put("StrideRunInch",validateUser.getActivitySensorSettings().getStrideRunInch());
		asSettingsCV.put("CreatedDate", validateUser.getGlobalTime());
		asSettingsCV.put("UpdatedDate", validateUser.getActivitySensorSettings().getUpdatedDate());
		asSettingsCV.put("Revision",validateUser.getActivitySensorSettings().getRevision());
		asSettingsCV.put("DeletedDate", validateUser.getActivitySensorSettings().getDeletedDate());
		asSettingsCV.put("IsDeleted", validateUser.getActivitySensorSettings().getIsDeleted());
		asSettingsCV.put("IsNewRecord", validateUser.getActivitySensorSettings().getIsNewRecord());
		asSettingsCV.put("GlobalTime", validateUser.getActivitySensorSettings().getGlobalTime());
		asSettingsCV.put("Source", validateUser.getActivitySensorSettings().getSource());

		return asSettingsCV;
	}
	
	/**
     * set the web response activity sensor setting details in local database with respect to user id
     * @param asSettings asSettings contain all sensor settings details
     */
	private void insertActivitySensorSettings(ActivitySensorSettings asSettings)
	{
		try
		{
			// Fills the shared Constants.currentUserActivitySensorSettings from the reply and
			// inserts it through settingsDataHelper; any exception is logged and swallowed, so the
			// login continues even without an ASSettings row.
			Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
			Constants.currentUserActivitySensorSettings.setGoalSteps(asSettings.getGoalSteps());
			Constants.currentUserActivitySensorSettings.setStrideWalkCM(asSettings.getStrideWalkCM());
			Constants.currentUserActivitySensorSettings.setStrideWalkFt(asSettings.getStrideWalkFt());
			Constants.currentUserActivitySensorSettings.setStrideWalkInch(asSettings.getStrideWalkInch());
			Constants.currentUserActivitySensorSettings.setStrideRunCM(asSettings.getStrideRunCM());
			Constants.currentUserActivitySensorSettings.setStrideRunFt(asSettings.getStrideRunFt());
			Constants.currentUserActivitySensorSettings.setStrideRunInch(asSettings.getStrideRunInch());
			Constants.currentUserActivitySensorSettings.setGoalUnit(asSettings.getGoalUnit());
			// Goal starts at 0 for a newly inserted user.
			Constants.currentUserActivitySensorSettings.setGoal(0);
			Constants.currentUserActivitySensorSettings.setGoalSleep(asSettings.getGoalSleep());
			Constants.currentUserActivitySensorSettings.setAlarmStatus(asSettings.getAlarmStatus());
			Constants.currentUserActivitySensorSettings.setAlarmHour(asSettings.getAlarmHour());
			Constants.currentUserActivitySensorSettings.setAlarmMinute(asSettings.getAlarmMinute());
			Constants.currentUserActivitySensorSettings.setMacAddress(asSettings.getMacAddress());
			Constants.currentUserActivitySensorSettings.setOver100PctGoal(asSettings.getOver100PctGoal());
			Constants.currentUserActivitySensorSettings.setWeightKg(asSettings.getWeightKg());
			Constants.currentUserActivitySensorSettings.setWeightPound(asSettings.getWeightPound());
			// Derived from the weight set just above: weightKg * 693 - 4500, e.g. 70 kg gives
			// 48510 - 4500 = 44010.
			Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(Constants.currentUserActivitySensorSettings.getWeightKg() * 693.0F - 4500.0F);
			// BMR stays 0 when Utilities.calculateBMR throws.
			int bmr=0;
			try{
				bmr = Utilities.calculateBMR(Constants.currentUserActivitySensorSettings.getWeightKg());
			}catch(Exception e){
				e.printStackTrace();
			}
			Constants.currentUserActivitySensorSettings.setCreatedDate(asSettings.getCreatedDate());
			// UpdatedDate is set to the creation date, not to a separate update time.
			Constants.currentUserActivitySensorSettings.setUpdatedDate(asSettings.getCreatedDate());
			Constants.currentUserActivitySensorSettings.setGlobalTime(asSettings.getGlobalTime());
			Constants.currentUserActivitySensorSettings.setSource(asSettings.getSource());
			Constants.currentUserActivitySensorSettings.setUpdatedSource(asSettings.getUpdatedSource());
			Constants.currentUserActivitySensorSettings.setBMR(bmr);
			Constants.currentUserActivitySensorSettings.setCalorieGoal(asSettings.getCalorieGoal());
			settingsDataHelper.insertASSettings(Constants.currentUserActivitySensorSettings);
		} catch(Exception e) {
			Log.d(TAG, "insertActivitySensorSettings : " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Get the value of device class settings necessary like user id,device class id, createdDate etc. from the web
	 * @param i Defines handle of device class setting obtained from web service
	 * @return deviceClassSettingsCV ContentValue which contains device class setting details
	 */
	private ContentValues getDeviceClassSettingContentValues(int i)
	{
		// CreatedDate comes from the user's GlobalTime and Revision from the top-level reply,
		// while the other values come from entry i of the list.
		ContentValues deviceClassSettingsCV = new ContentValues();

		deviceClassSettingsCV.put("UserId", Constants.USER_ID);
		deviceClassSettingsCV.put("DeviceClassId",validateUser.getDeviceClassDurationSetting().get(i).getDeviceClassId());
		deviceClassSettingsCV.put("Duration", validateUser.getDeviceClassDurationSetting().get(i).getDuration());
		deviceClassSettingsCV.put("StartTime", validateUser.getDeviceClassDurationSetting().get(i).getStartTime());
		deviceClassSettingsCV.put("EndTime", validateUser.getDeviceClassDurationSetting().get(i).getEndTime());
		deviceClassSettingsCV.put("CreatedDate", validateUser.getGlobalTime());
		deviceClassSettingsCV.put("UpdatedDate", validateUser.getDeviceClassDurationSetting().get(i).getUpdatedDate());
		deviceClassSettingsCV.put("Revision", validateUser.getRevision());
		deviceClassSettingsCV.put("DeletedDate", validateUser.getDeviceClassDurationSetting().get(i).getDeletedDate());
		deviceClassSettingsCV.put("GlobalTime", validateUser.getDeviceClassDurationSetting().get(i).getGlobalTime());
		deviceClassSettingsCV.put("Source", validateUser.getDeviceClassDurationSetting().get(i).getSource());

		return deviceClassSettingsCV;
	}

	/**
	 * set the web response glucose setting details in local database with respect to user id
	 * @return contentValue containing all glucose setting details of user
	 */
	private ContentValues getGlucoseSettingsContentValues()
	{
		ContentValues glucoseSettingCV = new ContentValues();

		// Both CreatedDate and GlobalTime take the user's GlobalTime, not the glucose entry's own
		// time.
		glucoseSettingCV.put("UserId", Constants.USER_ID);
		glucoseSettingCV.put("DisplayUnit", validateUser.getGlucoseSettings().getDisplayUnit());
		glucoseSettingCV.put("TargetStartValue_mmol", Double.valueOf(validateUser.getGlucoseSettings().getTargetStartValue_mmol()));
		glucoseSettingCV.put("TargetEndValue_mmol", Double.valueOf(validateUser.getGlucoseSettings().getTargetEndValue_mmol()));
		glucoseSettingCV.put("TargetStartValue_mgdl", Double.valueOf(validateUser.getGlucoseSettings().getTargetStartValue_mgdl()));
		glucoseSettingCV.put("TargetEndValue_mgdl", Double.valueOf(validateUser.getGlucoseSettings().getTargetEndValue_mgdl()));
		glucoseSettingCV.put("CreatedDate", validateUser.getGlobalTime());
		glucoseSettingCV.put("Revision", validateUser.getGlucoseSettings().getRevision());
		glucoseSettingCV.put("IsDeleted", validateUser.getGlucoseSettings().getIsDeleted());
		glucoseSettingCV.put("IsNewRecord", validateUser.getGlucoseSettings().getIsNewRecord());
		glucoseSettingCV.put("GlobalTime", validateUser.getGlobalTime());
		// The second IsNewRecord put replaces the reply value, so new glucose rows are always
		// stored with IsNewRecord true.
		glucoseSettingCV.put("IsNewRecord", true);
		glucoseSettingCV.put("Source", validateUser.getGlucoseSettings().getSource());

		return glucoseSettingCV;
	}
	
	/**
	 * Mirrors the Previous button: opens WelcomeScreen unless the user is a cloud user, then
	 * super.onBackPressed does the default back handling.
	 */
	@Override
	public void onBackPressed() {
		
		if(Constants.IS_CLOUD)
		{
			// Finish current screen
		}
		else
		{
			Intent intent = new Intent(this, WelcomeScreen.class); 
			startActivity(intent);
		}
		
		super.onBackPressed();
	}
	
	/**
	 * to delete the user and reset all static values in constants class<br>
	 * remove the device configurations and current device users<br>
	 * reset the activity sensor settings and AS device settings
	 */
	private void deleteUserDetails()
	{
		// Deletes the rows of Constants.USER_ID through userDataHelper, so USER_ID must still
		// point at the user to remove; it is reset to 0 only afterwards.
		userDataHelper.deleteUser(Constants.USER_ID, this, TAG);

		Constants.USER_ID  = 0;
		Constants.PASSWORD  = "";
		Constants.FIRST_NAME  = "";
		Constants.LAST_NAME  = "";
		Constants.DOB = "";
		Constants.HeightCM = 0;
		Constants.HeightFeet = 0;
		Constants.HeightInch = 0;
		// IS_CLOUD and IS_GUEST are cleared along with the identity fields, so the next login is
		// treated as a normal online user.
		Constants.IS_CLOUD  = false;
		Constants.IS_GUEST = false;
		Constants.Gender = 0;
		Constants.FINAL_IDENTIFIER = "";
		Constants.APP_DEVICE_ID  = null;

		Constants.BM75DeviceConfiguration = null;
		Constants.BM85DeviceConfiguration = null;
		Constants.BC57DeviceConfiguration  = null;
		Constants.BM57DeviceConfiguration  = null;
		Constants.GL50DeviceConfiguration = null;
		Constants.PO60DeviceConfiguration = null;
		Constants.BC85DeviceConfiguration = null;
		
		Constants.currentBm75User = null;
		Constants.currentBm85User = null;
		Constants.currentBc57User = null;
		Constants.currentBm57User = null;
		Constants.currentBc85User = null;

		// New settings objects replace the old ones because later code such as setDetails calls
		// setters on these Constants objects without a null check.
		Constants.currentUserActivitySensorSettings = null;
		Constants.currentUserActivitySensorSettings = new ActivitySensorSettings();

		Constants.currentUserAsDeviceSettingsForAS80 = null;
		Constants.currentUserAsDeviceSettingsForAS80 = new ASDeviceSettings();

		Constants.currentUserAsDeviceSettingsForAS81 = null;
		Constants.currentUserAsDeviceSettingsForAS81 = new ASDeviceSettings();

		Constants.currentUserAsDeviceSettingsForAW85 = null;
		Constants.currentUserAsDeviceSettingsForAW85 = new ASDeviceSettings();
		
	}
	
	/**
	 * Set the update site user details from the web service response
	 */
	private void setUpdatesiteUserDetails()
	{
		// Copies only identity and password data for the path where UserOperationTask returns
		// UPDATE_SITE_USER and opens PersonalInfoScreen; no local rows are written on that path.
		Constants.FIRST_NAME = validateUser.getFirstName();
		Constants.LAST_NAME = validateUser.getLastName();
		Constants.EMAIL_ID = validateUser.getEmail();
		Constants.PASSWORD = etLogInPassword.getText().toString();
		Constants.KEY_IDENTIFIER = validateUser.getKeyIdentifier();
		Constants.encryptedPassword = validateUser.getEncryptedPassword();						
	}
	
	/**
	 * set the activity sensor settings of the user from the local database
	 */
	private void setAsSettingsDetails()
	{
		// Reloads the ASSettings row of Constants.USER_ID into the flat Constants stride fields
		// and into Constants.currentUserActivitySensorSettings. Integer columns holding booleans
		// are mapped with > 0, and Goal is set from GoalSteps. Without a row nothing changes.
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		String selectQuery = "Select * from ASSettings where UserId=" + Constants.USER_ID;
		Cursor userCursor = myDb.rawQuery(selectQuery, null);

		if (userCursor != null && userCursor.getCount() > 0) 
		{
			userCursor.moveToFirst();

			Constants.GoalSteps = userCursor.getInt(userCursor.getColumnIndex("GoalSteps"));
			Constants.StrideWalkFt = userCursor.getInt(userCursor.getColumnIndex("StrideWalkFt"));
			Constants.StrideWalkCm = userCursor.getInt(userCursor.getColumnIndex("StrideWalkCm"));
			Constants.StrideWalkInch = userCursor.getInt(userCursor.getColumnIndex("StrideWalkInch"));
			Constants.StrideRunCm = userCursor.getInt(userCursor.getColumnIndex("StrideRunCm"));
			Constants.StrideRunFt = userCursor.getInt(userCursor.getColumnIndex("StrideRunFt"));
			Constants.StrideRunInch = userCursor.getInt(userCursor.getColumnIndex("StrideRunInch"));

			Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
			Constants.currentUserActivitySensorSettings.setGoalSteps(userCursor.getInt(userCursor.getColumnIndex("GoalSteps")));
			Constants.currentUserActivitySensorSettings.setWeightKg(userCursor.getInt(userCursor.getColumnIndex("WeightKg")));
			Constants.currentUserActivitySensorSettings.setWeightPound(userCursor.getInt(userCursor.getColumnIndex("WeightPound")));
			Constants.currentUserActivitySensorSettings.setStrideWalkCM(userCursor.getInt(userCursor.getColumnIndex("StrideWalkCm")));
			Constants.currentUserActivitySensorSettings.setStrideWalkFt(userCursor.getInt(userCursor.getColumnIndex("StrideWalkFt")));
			Constants.currentUserActivitySensorSettings.setStrideWalkInch(userCursor.getInt(userCursor.getColumnIndex("StrideWalkInch")));
			Constants.currentUserActivitySensorSettings.setStrideRunCM(userCursor.getInt(userCursor.getColumnIndex("StrideRunCm")));
			Constants.currentUserActivitySensorSettings.setStrideRunFt(userCursor.getInt(userCursor.getColumnIndex("StrideRunFt")));
			Constants.currentUserActivitySensorSettings.setStrideRunInch(userCursor.getInt(userCursor.getColumnIndex("StrideRunInch")));
			Constants.currentUserActivitySensorSettings.setCreatedDate(userCursor.getString(userCursor.getColumnIndex("CreatedDate")));
			Constants.currentUserActivitySensorSettings.setUpdatedDate(userCursor.getString(userCursor.getColumnIndex("UpdatedDate")));
			Constants.currentUserActivitySensorSettings.setRevision(userCursor.getInt(userCursor.getColumnIndex("Revision")));
			Constants.currentUserActivitySensorSettings.setDeletedDate(userCursor.getString(userCursor.getColumnIndex("DeletedDate")));
			Constants.currentUserActivitySensorSettings.setIsDeleted(userCursor.getInt(userCursor.getColumnIndex("IsDeleted")) > 0);
			Constants.currentUserActivitySensorSettings.setGlobalTime(userCursor.getString(userCursor.getColumnIndex("GlobalTime")));
			Constants.currentUserActivitySensorSettings.setIsNewRecord(userCursor.getInt(userCursor.getColumnIndex("IsNewRecord")) > 0);
			Constants.currentUserActivitySensorSettings.setSource(userCursor.getString(userCursor.getColumnIndex("Source")));
			Constants.currentUserActivitySensorSettings.setUpdatedSource(userCursor.getString(userCursor.getColumnIndex("UpdatedSource")));
			Constants.currentUserActivitySensorSettings.setGoalUnit(userCursor.getInt(userCursor.getColumnIndex("GoalUnit")));
			Constants.currentUserActivitySensorSettings.setGoalSleep(userCursor.getInt(userCursor.getColumnIndex("GoalSleep")));
			Constants.currentUserActivitySensorSettings.setAlarmStatus(userCursor.getInt(userCursor.getColumnIndex("AlarmStatus")) > 0);
			Constants.currentUserActivitySensorSettings.setAlarmHour(userCursor.getInt(userCursor.getColumnIndex("AlarmHour")));
			Constants.currentUserActivitySensorSettings.setAlarmMinute(userCursor.getInt(userCursor.getColumnIndex("AlarmMinute")));
			Constants.currentUserActivitySensorSettings.setMacAddress(userCursor.getString(userCursor.getColumnIndex("MACAddress")));
			Constants.currentUserActivitySensorSettings.setOver100PctGoal(userCursor.getInt(userCursor.getColumnIndex("Over100PctGoal")) > 0);
			Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(userCursor.getInt(userCursor.getColumnIndex("CalorieBurnedPerStep")));
			Constants.currentUserActivitySensorSettings.setBMR(userCursor.getInt(userCursor.getColumnIndex("BMR")));
			Constants.currentUserActivitySensorSettings.setCalorieGoal(userCursor.getInt(userCursor.getColumnIndex("CalorieGoal")));
			Constants.currentUserActivitySensorSettings.setGoal(userCursor.getInt(userCursor.getColumnIndex("GoalSteps")));
		}
		userCursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}


	/**
	 * Reports only whether the active network is connected, not whether the server is reachable; a
	 * null active network counts as no connection.
	 */
	private boolean haveInternet()
	{
		boolean result = false;

		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connManager.getActiveNetworkInfo();

		if(netInfo != null) 
			result = netInfo.isConnected();

		return result;
	}

	/**
	 * Finishes the screen and marks the next activity start as new task
	 */
	@Override
	public void finish() 
	{
		// IS_NEW_TASK is set after every finish, including those triggered by the tasks, the
		// Previous button and back handling.
		super.finish();
		Constants.IS_NEW_TASK = true;
	}
	
	/**
	 * Recreates settingsDataHelper only if it is null; onCreate normally sets it already.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	protected void onResume() {
		super.onResume();
		if (settingsDataHelper == null)
			settingsDataHelper = new SettingsDataHelper(this);
	}
	
	/**
	 * Shows alert for AW85 removal
	 */
	private void showAlertForAW85Removal(){
		// When AW85 settings with a non-empty MAC exist, the user must confirm a removal notice,
		// after which the device is removed and UserOperationTask(true) starts; otherwise the task
		// starts at once. Either way true means the stored user is deleted first.
		if(Constants.currentUserAsDeviceSettingsForAW85 != null && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null && !Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().equals("")){
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LogInScreen.this);
			alertDialogBuilder.setTitle(R.string.Alert_Header);
			alertDialogBuilder.setMessage(R.string.aw85_device_about_to_be_removed);
			alertDialogBuilder.setCancelable(false).setNeutralButton(R.string.Btn_Ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.cancel();
					removeAW85Device();
					new UserOperationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,true);
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}else{
			new UserOperationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,true);
		}
	}
	
	/**
	 * Removes the AW85 device details
	 */

	private void removeAW85Device()
	{
		// Clears the MAC, saves it, reloads the settings for Constants.USER_ID, refreshes the
		// added Bluetooth devices, clears the connection flags and stops the watch service. The
		// reload comes first because disconnetDevice acts only when the reloaded entry has an
		// empty MAC.
		if(Constants.currentUserAsDeviceSettingsForAW85 != null  && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null && !Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().equals(""))
		{

			Constants.currentUserAsDeviceSettingsForAW85.setMACAddress("");

			settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAW85, true);
			Constants.currentUserAsDeviceSettingsForAW85 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AW85.getValue());
				
			Utility.checkAddedBluetoothDevices();
			clearPreferences();
			disconnetDevice();
		}
	}
	
	/**
	 * Clear AW85 isAdded & deviceConnectionStatus preference
	 */
	private void clearPreferences(){
		// Resets ConnectionStatusAW85 and isAW85Added in ConnectionPreferences; commit writes
		// synchronously before the deletion in UserOperationTask starts.
		if(sharedPreferences != null){
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("ConnectionStatusAW85", false);
			editor.putBoolean("isAW85Added", false);
			editor.commit();
		}
	}
	
	private void disconnetDevice(){
		// Stops the Watch_SDK service only when the AW85 entry exists with an empty MAC, i.e.
		// after removeAW85Device cleared it; below API 18 (JELLY_BEAN_MR2) only a log line is
		// written.
		if(Constants.currentUserAsDeviceSettingsForAW85 != null  && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().equals("")){
			if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
				Intent WatchService = new Intent(getApplicationContext(), Watch_SDK.class);
				stopService(WatchService);
			}else{
				Log.d(TAG,"Your android version is below JELLY_BEAN_MR2 : Api 18");
				log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
			}
		}
	}
	
	@SuppressLint("TrulyRandom")
	private String getEncryptedPassword(String password)
	{
		// DES-based password form: DESede/ECB/PKCS5Padding over the UTF-8 password, keyed with the
		// MD5 digest of Constants.MD5_HASH_KEY, Base64 without line breaks. Padding fills whole
		// 8-byte blocks: 5 bytes give 8 bytes and 12 Base64 characters, 8 bytes give 16 and 24.
		// Any crypto failure returns "".
		String encryptedPassword = "";
		try
		{
			byte[] plainPassword = password.getBytes("UTF-8");
			String secretKey = Constants.MD5_HASH_KEY;

			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(secretKey.getBytes(), 0, secretKey.length());
			byte[] keyDigest = null;

			keyDigest = messageDigest.digest();

			Cipher cipher = Cipher.getInstance("DESEDE/ECB/PKCS5Padding");
            SecretKeySpec myKey = new SecretKeySpec(keyDigest, "DESede");
            cipher.init(Cipher.ENCRYPT_MODE, myKey);
            encryptedPassword = Base64.encodeToString(cipher.doFinal(plainPassword), Base64.NO_WRAP);
		}
		catch (UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException
				| InvalidKeyException | IllegalBlockSizeException | BadPaddingException e)
		{
			e.printStackTrace();
			log.error("Problem in encrypt given password", e);
		}

		return encryptedPassword;
	}
	
	private String getEncryptedPassword(String plainPassword, String salt)
	{
		// BCrypt.hashpw returns 60 characters whose first 29 are version, cost and 22-character
		// salt (e.g. "$2a$10$" plus salt); substring(29) keeps the remaining 31-character hash,
		// which checkForLoginUser compares with the Password column.
		String hashedPassword = BCrypt.hashpw(plainPassword, salt);
		return hashedPassword.substring(29);
	}
	
	/**
	 * Checks the given credentials against the local database<br>
	 * If they match, the user details and settings are loaded, the user is marked as last active<br>
	 * and without internet the offline login is stored in the preferences.
	 * 
	 * @param userEmail e-mail address of the user
	 * @param userPassword encrypted password of the user
	 * @return integer value<br>
	 * 			0 : if the user is not in database and there is no internet connection<br>
	 * 			1 : if the user is in database with the given password<br>
	 * 			2 : for invalid credentials<br>
	 * 			3 : other error
	 */
	private int checkForLoginUser(String userEmail, String userPassword) 
	{
		// Runs up to three queries on one opened database; the finally block releases it on every
		// return path, including the early returns inside the try.
		SQLiteDatabase myDB = DatabaseManager.getInstance().openDatabase();
		try
		{

			// The first query uses the e-mail alone, case-insensitively, to tell an unknown
			// address (0 or 3) from a wrong password (2).
			Cursor usrCursor = myDB.query("User", null,"UPPER(EmailId)=?", new String[]{userEmail.toUpperCase()}, null, null, null);
			if(usrCursor!=null && usrCursor.moveToFirst() && usrCursor.getCount() > 0)
			{
				usrCursor.close();
				// The password is compared exactly, so the caller must pass the same encoded form
				// that is stored in the row.
				usrCursor = myDB.query("User", null,"UPPER(EmailId)=? AND Password=?", new String[]{userEmail.toUpperCase(),userPassword}, null, null, null);

				if(usrCursor!=null && usrCursor.moveToFirst() && usrCursor.getCount() > 0)
				{
					int userId = usrCursor.getInt(usrCursor.getColumnIndex("UserId"));
					// Loads user, settings, glucose and activity settings into Constants;
					// setUserDetails sets Constants.USER_ID, which the IsLastActive update below
					// relies on.
					UserDetails userDetails = userDataHelper.getCurrentUserDetails(userId);
					setUserDetails(userDetails);
					
					Settings settings = settingsDataHelper.getCurrentUserSettings(userId);
					setUserSettings(settings);

					GlucoseSettings glucoseSettings = settingsDataHelper.getGlucoseSettingsForUser();
					setGlucoseSettings(glucoseSettings);

					ActivitySensorSettings activitySensorSettings = settingsDataHelper.getActivitySensorSettingsForUser(userId);
					setActivitySensorSettings(activitySensorSettings);
					
					usrCursor.close();
					usrCursor = myDB.query("User", null, "UserId=?", new String[]{String.valueOf(userId)}, null, null, null);
					if(usrCursor!=null && usrCursor.moveToFirst() && usrCursor.getCount() > 0)
					{
						ContentValues contentValues = new ContentValues();
						contentValues.put("IsLastActive",true);
						// Marks this user as last active; other users' IsLastActive values are not
						// touched here.
						myDB.update("User", contentValues, "UserId="+ Constants.USER_ID, null);
					}
					usrCursor.close();
					
					// Loads the device settings for the USER_ID just set, so
					// showAlertForAW85Removal and other screens see this user's devices.
					setASDeviceSettingsDetails();

					// The offline-login flag is written only when no network is connected at this
					// moment.
					if (!haveInternet() && sharedPreferences != null)
					{
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putBoolean(LogInScreen.IS_OFFLINE_LOGIN, true);
						editor.commit();
					}
					return USER_EXISTS;
				}
				else
					return ANOTHER_USER_EXISTS;
			}
			else if(!haveInternet())
			{
				// An unknown e-mail without a network yields 0, which CheckUserExistsTask turns
				// into the no-internet warning.
				return INTERNET_NOT_WORKING;
			}
			else
			{
				return ERROR;
			}

		}catch(Exception e){
			// Any exception, e.g. an unparsable DOB in setUserDetails, is logged and ends in ERROR
			// (3) after finally releases the database.
			Log.e(TAG, "checkForLoginUser : "+e);
			log.error(TAG+" : checkForLoginUser", e);
		}finally{
			if(myDB != null && myDB.isOpen())
				DatabaseManager.getInstance().closeDatabase();
		}
		return ERROR;

	}
	
	/**
	 * Setting user details
	 * @param userDetails
     * @throws java.text.ParseException
	 */
	private void setUserDetails(UserDetails userDetails) throws java.text.ParseException
	{
		// USER_ID and APP_DEVICE_ID come from the local row, so later screens keep the stored
		// device id. DOB gets the same parse, zeroing and Locale.US format as in setDetails; an
		// unparsable value throws ParseException to checkForLoginUser.
		Constants.USER_ID = userDetails.getUserId(); 
		Constants.APP_DEVICE_ID = userDetails.getDeviceId();
		Constants.FIRST_NAME = userDetails.getFirstName();
		Constants.LAST_NAME = userDetails.getLastName();
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date date = dateFormat.parse(userDetails.getDOB());
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date dateWithoutTime = new Date(calendar.getTimeInMillis());
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
		Constants.DOB = simpleDateFormat.format(dateWithoutTime);
		
		Constants.Gender = userDetails.getGender();
		Constants.HeightCM = userDetails.getHeightCm();
		Constants.HeightFeet = userDetails.getHeightFeet();
		Constants.HeightInch = userDetails.getHeightInch();
		Constants.EMAIL_ID = userDetails.getEmail();
		Constants.PASSWORD = etLogInPassword.getText().toString();
		Constants.encryptedPassword = userDetails.getPassword();
		Constants.FINAL_IDENTIFIER = userDetails.getFinalIdentifier();
		Constants.Gender = userDetails.getGender();
	}
	
	/**
	 * Seting user system setting details
	 * @param settings
	 */
	private void setUserSettings(Settings settings)
	{
		// Only language and the three formats are copied; Constants.FIRST_DAY_OF_WEEK is left
		// unchanged.
		Constants.LANGUAGE = settings.getLanguage();
		Constants.METRIC_FORMAT = settings.getMetricFormat();
		Constants.DATE_FORMAT = settings.getDateFormat();
		Constants.TIME_FORMAT = settings.getTimeFormat();
	}
	
	/**
	 * Setting user glucose settings details
	 * @param glucoseSettings
	 */
	private void setGlucoseSettings(GlucoseSettings glucoseSettings)
	{
		// Converted with Float.valueOf, since Constants keeps the glucose targets as floats.
		Constants.TargetStartValue_mgdl = Float.valueOf(glucoseSettings.getTargetStartValue_mgdl());
		Constants.TargetEndValue_mgdl = Float.valueOf(glucoseSettings.getTargetEndValue_mgdl());
		Constants.TargetStartValue_mmol = Float.valueOf(glucoseSettings.getTargetStartValue_mmol());
		Constants.TargetEndValue_mmol = Float.valueOf(glucoseSettings.getTargetEndValue_mmol());
		Constants.DisplayUnit = glucoseSettings.getDisplayUnit();
	}
	
	/**
	 * Setting activity sensor settings details
	 * @param activitySensorSettings
	 */
	private void setActivitySensorSettings(ActivitySensorSettings activitySensorSettings)
	{
		// Copies every field into the shared instance rather than replacing it, so other holders
		// of that object see the new values.
		Constants.currentUserActivitySensorSettings.setUserId(activitySensorSettings.getUserId());
		Constants.currentUserActivitySensorSettings.setGoalSteps(activitySensorSettings.getGoalSteps());
		Constants.currentUserActivitySensorSettings.setWeightKg(activitySensorSettings.getWeightKg());
		Constants.currentUserActivitySensorSettings.setWeightPound(activitySensorSettings.getWeightPound());
		Constants.currentUserActivitySensorSettings.setStrideWalkCM(activitySensorSettings.getStrideWalkCM());
		Constants.currentUserActivitySensorSettings.setStrideWalkFt(activitySensorSettings.getStrideWalkFt());
		Constants.currentUserActivitySensorSettings.setStrideWalkInch(activitySensorSettings.getStrideWalkInch());
		Constants.currentUserActivitySensorSettings.setStrideRunCM(activitySensorSettings.getStrideRunCM());
		Constants.currentUserActivitySensorSettings.setStrideRunFt(activitySensorSettings.getStrideRunFt());
		Constants.currentUserActivitySensorSettings.setStrideRunInch(activitySensorSettings.getStrideRunInch());
		Constants.currentUserActivitySensorSettings.setCreatedDate(activitySensorSettings.getCreatedDate());
		Constants.currentUserActivitySensorSettings.setUpdatedDate(activitySensorSettings.getUpdatedDate());
		Constants.currentUserActivitySensorSettings.setRevision(activitySensorSettings.getRevision());
		Constants.currentUserActivitySensorSettings.setDeletedDate(activitySensorSettings.getDeletedDate());
		Constants.currentUserActivitySensorSettings.setIsDeleted(activitySensorSettings.getIsDeleted());
		Constants.currentUserActivitySensorSettings.setGlobalTime(activitySensorSettings.getGlobalTime());
		Constants.currentUserActivitySensorSettings.setIsNewRecord(activitySensorSettings.getIsNewRecord());
		Constants.currentUserActivitySensorSettings.setSource(activitySensorSettings.getSource());
		Constants.currentUserActivitySensorSettings.setUpdatedSource(activitySensorSettings.getUpdatedSource());
		Constants.currentUserActivitySensorSettings.setGoalUnit(activitySensorSettings.getGoalUnit());
		Constants.currentUserActivitySensorSettings.setGoalSleep(activitySensorSettings.getGoalSleep());
		Constants.currentUserActivitySensorSettings.setAlarmStatus(activitySensorSettings.getAlarmStatus());
		Constants.currentUserActivitySensorSettings.setAlarmHour(activitySensorSettings.getAlarmHour());
		Constants.currentUserActivitySensorSettings.setAlarmMinute(activitySensorSettings.getAlarmMinute());
			
		// A null or empty MAC becomes "", so later getMacAddress calls on this object return a
		// non-null string.
		if (activitySensorSettings.getMacAddress() != null && activitySensorSettings.getMacAddress().length() > 0)
			Constants.currentUserActivitySensorSettings.setMacAddress(activitySensorSettings.getMacAddress());
		else
			Constants.currentUserActivitySensorSettings.setMacAddress("");
		
		Constants.currentUserActivitySensorSettings.setOver100PctGoal(activitySensorSettings.getOver100PctGoal());
		Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(activitySensorSettings.getCalorieBurnedPerStep());
		Constants.currentUserActivitySensorSettings.setBMR(activitySensorSettings.getBMR());
		Constants.currentUserActivitySensorSettings.setCalorieGoal(activitySensorSettings.getCalorieGoal());
		// Goal mirrors GoalSteps, as in setAsSettingsDetails.
		Constants.currentUserActivitySensorSettings.setGoal(activitySensorSettings.getGoalSteps());
	}
	
	/**
	 * set ASDeviceSettings details 
	 */
	private void setASDeviceSettingsDetails()
	{
		// Loads the AW85, AS80 and AS81 device settings of Constants.USER_ID into Constants;
		// skipped when settingsDataHelper is null.
		if (settingsDataHelper != null)
		{
			Constants.currentUserAsDeviceSettingsForAW85 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AW85.getValue());
			Constants.currentUserAsDeviceSettingsForAS80 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS80.getValue());
			Constants.currentUserAsDeviceSettingsForAS81 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS81.getValue());
		}
	}
	
	/**
	 * To check the synchronization version on synchronization server
	 *<br><br>
	 * On doInBackground
	 * <ul>
	 *     <li>{@code NOT_MATCHED} : if the given version is not matched with version on synchronization server.</li>
	 *     <li>{@code START_LOGIN} : if the synchronization version match.</li>
	 *     <li>{@code ERROR} : otherwise.</li>
	 * </ul>
	 */
	private class CheckSyncVersion extends AsyncTask<Void, Void, Integer>
	{
		/**
		 * Stop with execution and return with {@code ERROR} <br>
		 * This can be happen because of
		 * <ul>
		 * 		<li>Web service call return message of error</li>
		 * 		<li>{@code ERROR} exception on doInBackground</li>
		 * </ul>
		 */
		static final int ERROR = 9;
		
		/**
		 * Stop with execution and return with {@code NOT_MATCHED} <br>
		 * This can be happen because of
		 * <ul>
		 * 		<li>Web service call give response FALSE</li>
		 * </ul>
		 */
		static final int NOT_MATCHED = 8;
		
		/**
		 * Stop with execution and return with {@code START_LOGIN} <br>
		 * This can be happen because of
		 * <ul>
		 *     <li>Web service call give response TRUE</li>
		 * </ul>
		 */
		static final int START_LOGIN = 7;
		
		/**
		 * A body containing a "Message" field is a server error; otherwise Boolean.valueOf
		 * decides, so "true" in any letter case gives START_LOGIN and any other body gives
		 * NOT_MATCHED. A null body throws and also ends in ERROR (9).
		 */
		@Override
		protected Integer doInBackground(Void... params) 
		{
			String responseData = "";
			try 
			{
				responseData = CheckSyncVersionService.callWebErvice();
				log.error("Synchronization Version Response : " + responseData);
				if (!responseData.contains("\"Message\""))
				{
					if(Boolean.valueOf(responseData)) 
					{
						log.error("Synchronization Version Match");
						return START_LOGIN;
					}
					else if(!Boolean.valueOf(responseData))
					{
						log.error("Synchronization Version Not Match");
						return NOT_MATCHED;
					}
					else
					{
						log.error("Getting Other Error");
						return ERROR;
					}
				}
				else
				{
					log.error("Response contain message : Other Error");
					return ERROR;
				}
			} 
			catch (Exception e)
			{
				Log.e(TAG, "CheckSyncVersion", e);
				log.error("CheckSyncVersion - ", e);
				return ERROR;
			}
		}
		/**
		 * Only logs; no spinner is shown during the version check.
		 */
		@Override
		protected void onPreExecute()
		{
			log.error("Check Synchronization Version");
		}
		
		/**
		 * NOT_MATCHED stops the login with a dialog, START_LOGIN starts online validation, and
		 * ERROR falls back to the local check, so an unreachable server still allows a local
		 * login.
		 */
		@Override
		protected void onPostExecute(Integer result) 
		{
			if (result == NOT_MATCHED) 
			{
				// Skips the dialog while the activity is finishing, because its window may already
				// be gone.
				if (!isFinishing())
					showError(getResources().getString(R.string.Synchronization_Version_NotMatched));
			}
			else if(result == START_LOGIN)
			{
				WebServiceTask webTask = new WebServiceTask();
				webTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else if(result == ERROR)
			{
				new CheckUserExistsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		
	}

	/**
	 * This class will check the is user available in local database.
	 * <br><br>
	 * On onPostExecute
	 * <ul>
	 *     <li>{@code USER_EXISTS} : If true then user found in local database.</li>
	 *     <li>{@code INTERNET_NOT_WORKING} : If true then internet not found.</li>
	 *     <li>{@code ANOTHER_USER_EXISTS} : If true then show invalid offline credentials message.</li>
	 *     <li>{@code ERROR} : If true then show error from string.</li>
	 * </ul>
	 */
	private class CheckUserExistsTask extends AsyncTask<Void, Void, Integer>
	{

		/**
		 * All tasks share the one progressDialog field, creating it on first use and reusing it
		 * afterwards.
		 */
		@Override
		protected void onPreExecute() 
		{
			if(progressDialog == null)
				progressDialog = new ProgressDialog(LogInScreen.this);
			
			progressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
			progressDialog.setCancelable(false);
			progressDialog.show();	
		}
		
		@Override
		protected Integer doInBackground(Void... params) 
		{
			// The salt is written only by setDetails and getUpdateduserCV after a server reply;
			// without e-mail or salt the BCrypt hash cannot be rebuilt, so the task returns
			// INTERNET_NOT_WORKING and shows the no-internet warning.
			SharedPreferences loginUserPreferences = getSharedPreferences(LOGIN_USER_DETAILS, Context.MODE_PRIVATE);
			String email = loginUserPreferences.getString(LOGIN_USER_EMAIL, "");
			String salt = loginUserPreferences.getString(LOGIN_USER_SALT, "");
			
			if ((email != null && email.length() == 0) || 
				(salt != null && salt.length() == 0))
				return INTERNET_NOT_WORKING;
			
			// Each outcome is tested with the BCrypt form first and the DES form second; every
			// test calls checkForLoginUser again, up to eight calls in all, and a call that finds
			// the user also loads it into Constants.
			if(checkForLoginUser(etLogInEmail.getText().toString(), getEncryptedPassword(etLogInPassword.getText().toString().trim(), salt)) == USER_EXISTS ||
					checkForLoginUser(etLogInEmail.getText().toString(), getEncryptedPassword(etLogInPassword.getText().toString().trim())) == USER_EXISTS )
				return USER_EXISTS;
			else if (checkForLoginUser(etLogInEmail.getText().toString(), getEncryptedPassword(etLogInPassword.getText().toString().trim(), salt)) == ANOTHER_USER_EXISTS ||
					checkForLoginUser(etLogInEmail.getText().toString(), getEncryptedPassword(etLogInPassword.getText().toString().trim())) == ANOTHER_USER_EXISTS )
				return ANOTHER_USER_EXISTS;
			else if (checkForLoginUser(etLogInEmail.getText().toString(), getEncryptedPassword(etLogInPassword.getText().toString().trim(), salt)) == INTERNET_NOT_WORKING ||
					checkForLoginUser(etLogInEmail.getText().toString(), getEncryptedPassword(etLogInPassword.getText().toString().trim())) == INTERNET_NOT_WORKING )
				return INTERNET_NOT_WORKING;
			else if (checkForLoginUser(etLogInEmail.getText().toString(), getEncryptedPassword(etLogInPassword.getText().toString().trim(), salt)) == ERROR ||
					checkForLoginUser(etLogInEmail.getText().toString(), getEncryptedPassword(etLogInPassword.getText().toString().trim())) == ERROR )
				return ERROR;
			else
				return ERROR;
		}
		
		/**
		 * Maps the codes to screens: USER_EXISTS opens TabbedActivity, ANOTHER_USER_EXISTS (e-mail
		 * stored, password different) shows the invalid offline credentials message.
		 */
		@Override
		protected void onPostExecute(Integer result) 
		{
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			
			if (result == USER_EXISTS)
			{
				Intent intent = new Intent(LogInScreen.this,TabbedActivity.class);
				startActivity(intent);
				finish();
			}
			else if (result == INTERNET_NOT_WORKING)
				showError(getResources().getString(R.string.Warning_NoInternet));
			else if (result == ANOTHER_USER_EXISTS)
				showError(getResources().getString(R.string.offline_login_invalid_credentials_message));
			else if (result == ERROR)
			{
				if (!isFinishing())
					showError(getString(R.string.ServerRequest_Msg_Failed));
			}
		}
	}

	/**
	 * This is async task, This is calling ForgotPasswordService to give an option for forgot password
	 */
	private class ForgotPasswordTask extends AsyncTask<String, Void, String>
	{
		/**
		 * Shares the progressDialog field with the login tasks.
		 */
		@Override
		protected void onPreExecute() 
		{
			if(progressDialog == null)
				progressDialog = new ProgressDialog(LogInScreen.this);
			
			progressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		/**
		 * Call ForgotPasswordService for getting users email response
		 * @return response string value from ForgotPasswordService, empty on error
		 */
		protected String doInBackground(String... emailId)
		{
			String forgotPasswordResponse = "";
			try 
			{
				// Blocking service call; an IOException leaves the empty response, which
				// onPostExecute treats like any unrecognised reply.
				forgotPasswordResponse = GetSendUserForgotPasswordService.getUserForgotPasswordMail(etLogInEmail.getText().toString());
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			Log.d(TAG, "ForgotPassword Response : " + forgotPasswordResponse);
			return forgotPasswordResponse;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			String alertMessage = "";
			// Only the two exact codes change the message; any other reply shows the mail-sent
			// text.
			if (result.equals(USER_DOES_NOT_EXIST))
				alertMessage = getString(R.string.Validations_EmailValidationMessage);
			else if(result.equals(ERROR_IN_MAIL_SENDING))
				alertMessage = getString(R.string.ForgotPassword_MailSendingFailed);
			else
				alertMessage = getString(R.string.ForgotPassword_MailSent);
			
			if (!isFinishing())
				showError(alertMessage);
		}
	}
	
	/**
	 * Uploads the locally kept cloud user with the create-user service, rewrites its local rows
	 * and Source prefixes from the reply, then starts synchronization; the outcome is reported
	 * with the four codes below.
	 */
	private class UpdateGuestUser extends AsyncTask<Void, String, Integer>
	{
		/**
		 * Stop with execution and return with {@code START_TABBED_ACTIVITY} <br>
		 * This can be happen because of
		 * <ul>
		 * 		<li>The local user was updated with the cloud user data and synchronization was started</li>
		 * </ul>
		 */
		static final int START_TABBED_ACTIVITY = 0;
		
		/**
		 * Stop with execution and return with {@code INVALID_USER_DETAILS} <br>
		 * This can be happen because of
		 * <ul>
		 * 		<li>FinalIdentifier is null</li>
		 * 		<li>User not found in local database</li>
		 * </ul>
		 */
		static final int INVALID_USER_DETAILS = 1;
		
		/**
		 * Stop with execution and return with {@code ACCOUNT_BLOCKED} <br>
		 * This can be happen because of
		 * <ul>
		 * 		<li>Response is null</li>
		 * 		<li>sendMaxFailedPasswordAttemptEmail is true</li>
		 * </ul>
		 */
		static final int ACCOUNT_BLOCKED = 2;
		
		/**
		 * Stop with execution and return with {@code ERROR} <br>
		 * This can be happen because of
		 * <ul>
		 * 		<li>Exception</li>
		 * 		<li>No internet connection</li>
		 * 		<li>IsCloud is false</li>
		 * </ul>
		 */
		static final int ERROR = 3;
		
		@Override
		@SuppressWarnings("deprecation")
		protected void onPreExecute() 
		{
			if(progressDialog == null)
				progressDialog = new ProgressDialog(LogInScreen.this);
			
			progressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) 
		{
			// No network returns ERROR, and with IS_CLOUD false the try body is skipped and the
			// same ERROR is returned.
			if(haveInternet())
			{
				try
				{
					if(Constants.IS_CLOUD)
					{
						String response = callExistingUserWebService(); // Sends the local user to the cloud
						
						Gson gson = new Gson();
						newUserDetails = gson.fromJson(response, PostCreateNewUserDetails.class);
						
						// A null reply is reported as a blocked account, just like the
						// max-failed-attempts flag.
						if(newUserDetails == null || newUserDetails.getsendMaxFailedPasswordAttemptEmail())
							return ACCOUNT_BLOCKED;
						
						if (newUserDetails.getFinalIdentifier() == null)
							return INVALID_USER_DETAILS;
						
						SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
						String deviceId = newUserDetails.getDeviceId();
						// EMAIL_ID and encryptedPassword are updated before the device id is
						// fetched, because getAccessTokenJsonData reads them for the token
						// requests.
						Constants.encryptedPassword = newUserDetails.getEncryptedPassword();
						//Update User's details in application locally
						Constants.EMAIL_ID = newUserDetails.getEmail();

						String selectUser = "Select * from User Where UserId=" + Constants.USER_ID;  
						Cursor userCursor = myDb.rawQuery(selectUser,null);
						userCursor.moveToFirst();

						// Device id choice: the server id if present; else the locally stored
						// DeviceId unless it equals the literal compared below, in which case, or
						// when none is stored, a new id is requested with type "AN" and
						// Utilities.getVersionNumber(1).
						if (deviceId == null)
						{
							if (userCursor.getCount() > 0 && userCursor.getString(userCursor.getColumnIndex("DeviceId")) != null)
							{
								if (userCursor.getString(userCursor.getColumnIndex("DeviceId")).equals("******"))
								{
									Constants.APP_DEVICE_ID = getDeviceIdForDevice(newUserDetails.getFinalIdentifier(), "AN", Utilities.getVersionNumber(1));
								}
								else
								{
									Constants.APP_DEVICE_ID = userCursor.getString(userCursor.getColumnIndex("DeviceId"));
								}
							}
							else
							{
								Constants.APP_DEVICE_ID = getDeviceIdForDevice(newUserDetails.getFinalIdentifier(), "AN", Utilities.getVersionNumber(1));
							}
						}
						
						else
							Constants.APP_DEVICE_ID = deviceId;
						// Tables whose Source and UpdatedSource values are rewritten for this user
						// in the loop below.
						String[] tablesToUpdate = new String[16];
						tablesToUpdate[0] =  "User";
						tablesToUpdate[1] =  "Settings";
						tablesToUpdate[2] =  "GlucoseSettings";
						tablesToUpdate[3] =  "ASSettings";
						tablesToUpdate[4] =  "DeviceClassDurationSettings";
						tablesToUpdate[5] =  "Measurements";
						tablesToUpdate[6] =  "ScaleMeasurements";
						tablesToUpdate[7] =  "GlucoseMeasurements";
						tablesToUpdate[8] =  "Medication";
						tablesToUpdate[9] =  "UserDevices";
						tablesToUpdate[10] =  "MeasurementMedicationRef";
						tablesToUpdate[11] =  "DeviceClientRelationship";
						tablesToUpdate[12] =  "ASMeasurementDetails";
						tablesToUpdate[13] =  "ASMeasurements";
						tablesToUpdate[14] =  "SleepMaster";
						tablesToUpdate[15] =  "ASDeviceSettings";
						
						// New prefix written into all Source fields: the app type and version
						// followed by the chosen device id.
						String newSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID;
						
						Cursor cursor = myDb.query("User", new String[]{"Source"}, "UserId="+Constants.USER_ID, null, null, null, null);
						if (cursor != null && cursor.getCount() > 0)
						{
							cursor.moveToFirst();
							// oldSource is the first 11 characters of the user's Source; e.g.
							// "ABCDEFGHIJK42" gives "ABCDEFGHIJK", and SQL replace then changes
							// every occurrence in rows whose Source or UpdatedSource starts with
							// it. A Source shorter than 11 characters throws, and the task returns
							// ERROR.
							String oldSource = cursor.getString(0).substring(0, 11);
							
							for(int x=0; x < tablesToUpdate.length; x++)
							{
								String query = "Update " + tablesToUpdate[x] + " Set Source = replace(Source, '" + oldSource + "', '" + newSource + "'), UpdatedSource = replace(UpdatedSource, '" + oldSource + "', '" + newSource +"') where UserId = " + Constants.USER_ID + " And (Source like '" + oldSource + "%%' OR UpdatedSource like '" + oldSource + "%%')";
								myDb.execSQL(query);
							}
							// DeviceClientDetails is updated without a UserId condition, so every
							// matching row in that table changes.
							String query = "Update DeviceClientDetails Set Source = replace(Source, '" + oldSource + "', '" + newSource + "'), UpdatedSource = replace(UpdatedSource, '" + oldSource + "', '" + newSource +"') where (Source like '" + oldSource + "%%' OR UpdatedSource like '" + oldSource + "%%')";
							myDb.execSQL(query);
							query = "Update SleepDetails Set Source = replace(Source, '" + oldSource + "', '" + newSource + "') where UserId = " + Constants.USER_ID + " And (Source like '" + oldSource + "%%')";
							myDb.execSQL(query);
							// Queued sync records carry the Source inside RecordData, so the same
							// text replacement is applied there.
							query = "Update SynchronizationQueue Set RecordData = replace(RecordData, '" + oldSource + "', '" + newSource + "') where UserId = " + Constants.USER_ID;
							myDb.execSQL(query);
							
							cursor.close();
						}
						
						// Local rows are updated only when the user row exists, otherwise
						// INVALID_USER_DETAILS. An empty ContentValues from a getUpdated... helper
						// makes SQLiteDatabase.update throw IllegalArgumentException, which ends
						// in ERROR.
						if(userCursor.getCount() > 0)
						{
							myDb.update("User", getUpdateduserCV(), "UserId="+Constants.USER_ID, null);
							myDb.update("Settings", getUpdatedSystemSettingsCV(), "UserId="+Constants.USER_ID, null);
							ActivitySensorSettings asSettings = getCurrentActivitySensorSettings(newUserDetails.getActivitySensorSettings());
							settingsDataHelper.updateASSettings(asSettings);
							myDb.update("GlucoseSettings",getUpdatedGlucoseSettingsCV(), "UserId="+Constants.USER_ID, null);
							if(newUserDetails.getDeviceClassDurationSetting().size() != 0)
							{
								for(int i=0;i<newUserDetails.getDeviceClassDurationSetting().size();i++)
								{
									myDb.update("DeviceClassDurationSettings",getUpdatedDevicesettingsCV(i), "UserId=? and Duration=?", new String[]{""+Constants.USER_ID,newUserDetails.getDeviceClassDurationSetting().get(i).getDuration()});
								}
							}
							String updateUser = "Select * from User where UserId=" + Constants.USER_ID;
							Cursor cursorUser = myDb.rawQuery(updateUser, null);
							if (cursorUser != null && cursorUser.getCount() > 0)
							{
								cursorUser.moveToFirst();
								ContentValues cv = new ContentValues();
								cv.put("IsLastActive", true);
								myDb.update("User", cv, "UserId=" + Constants.USER_ID, null);
							}
							cursorUser.close();
							// Sets IsLastActive for this user and clears it for every other user,
							// so only this user carries the flag.
							String updateQuery = "Update User set IsLastActive=0 where UserId <>"+ Constants.USER_ID;
							myDb.execSQL(updateQuery);
							// Sync history and sync settings are inserted only after the user
							// rows, since both use the final Constants.USER_ID.
							insert_SyncRecordHistory();
							insertUserSyncSettings();
							DatabaseManager.getInstance().closeDatabase();

							// Clears IS_CLOUD so the next login takes the normal online path,
							// shows the synchronization message in the spinner, closes any open
							// TabbedActivity and starts synchronization from this background
							// thread.
							Constants.IS_CLOUD = false;
							Constants.IS_GUEST = false;
							publishProgress(getString(R.string.Progress_Synchronization));
							ApplicationMgmt.closeTabbedActivity();
							new Synchronization(LogInScreen.this).startSynchronization();
							return START_TABBED_ACTIVITY;
						}
						return INVALID_USER_DETAILS;
					}
				} 
				catch (Exception e) 
				{
					Log.e(TAG, "performTask()", e);
					log.error("performTask() - ", e);
					return ERROR;
				}
			}
			return ERROR;
		}

		protected void onProgressUpdate(String... progress) 
		{
			// Runs on the UI thread for each publishProgress call and replaces the spinner text.
			progressDialog.setMessage(progress[0]);
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			
			if (result == START_TABBED_ACTIVITY)
			{
				// IS_LANGUAGE is set before TabbedActivity opens after a successful upload.
				Constants.IS_LANGUAGE = true;
				Intent intent = new Intent(LogInScreen.this,TabbedActivity.class);
				startActivity(intent);
				finish();
			}
			else if (result == INVALID_USER_DETAILS)
			{
				if (!isFinishing())
					showError(getResources().getString(R.string.Validations_InvalidCredentials));
			}
			else if (result == ACCOUNT_BLOCKED)
			{
				if (!isFinishing())
					showError(getResources().getString(R.string.Account_Blocked));
			}
			else if (result == ERROR)
			{
				if (!isFinishing())
					showError(getResources().getString(R.string.ServerRequest_Msg_Failed));
			}
		}
	}
	
	/**
	 * This is async task, This is calling webservice to give an option when logging in 
	 */
	private class WebServiceTask extends AsyncTask<Void, Void, Void>
	{
		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() 
		{
			// Same shared progressDialog as the other tasks.
			if(progressDialog == null)
				progressDialog = new ProgressDialog(LogInScreen.this);

			progressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
			progressDialog.setCancelable(false);
			progressDialog.show();	
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				log.error("Calling Webservice GetValidateUserService");
				// Reset to null first so a failed call leaves null and userOperations falls back
				// to the local check instead of reusing an older reply.
				webResponse = null;
				webResponse = GetValidateUserService.callWebErvice(userEmail,userPassword);
			}catch(Exception e){
				Log.e(TAG, "WebServiceTask", e);
				log.error("WebServiceTask - ", e);
				// The dialog must be dismissed on the UI thread, hence runOnUiThread;
				// onPostExecute still runs afterwards with webResponse null.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (progressDialog.isShowing())
							progressDialog.dismiss();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			try
			{
				log.error("Getting Response from Webservice");
				// userOperations runs on the UI thread, including its database queries and the
				// local password checks.
				userOperations();
				
			}catch(Exception e){
				// Any exception from userOperations, e.g. a malformed reply, closes the spinner
				// and shows the failed-request message.
				Log.e(TAG, "WebServiceTask", e);
				log.error("WebServiceTask - ", e);

				if (progressDialog.isShowing())
					progressDialog.dismiss();

				if (!isFinishing())
					showError(getResources().getString(R.string.ServerRequest_Msg_Failed));
			}
		}
	}
	
	/**
	 * This is inner class extends AsyncTask<Boolean, String, Integer>
	 * <br><br>
	 * On doInBackground
	 * <ul>
	 *     <li>{@code ERROR} : if the any exception occured while checking user in database</li>
	 *   	 <li>{@code INVALID_USER_DETAILS} : if the entered user details are invalid </li>
	 *   	 <li>{@code UPDATE_SITE_USER} : if the user is site user</li>
	 * </ul>
	 * On onPostExecute
	 * <ul>
	 *     <li>{@code START_TABBED_ACTIVITY} : Start the Tabbed Activity </li>
	 *     <li>{@code START_DEVICE_SCREEN} : Start the Device Screen List</li>
	 *     <li>{@code INVALID_USER_DETAILS} : Show invalid credentials message</li>
	 *     <li>{@code ERROR} : Show server error message </li>
	 * </ul>
	 */
	private class UserOperationTask extends AsyncTask<Boolean, String, Integer>
	{
		/**
		 * Result codes local to this task; ERROR is 4 and INVALID_USER_DETAILS is 3 here, unlike
		 * the outer ERROR 3.
		 */
		static final int START_TABBED_ACTIVITY = 0;
		static final int START_DEVICE_SCREEN = 1;
		static final int UPDATE_SITE_USER = 2;
		static final int ERROR = 4;
		static final int INVALID_USER_DETAILS = 3;

		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() 
		{
			if(progressDialog == null)
				progressDialog = new ProgressDialog(LogInScreen.this);
			
			if(!progressDialog.isShowing()){
				progressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
				progressDialog.setCancelable(false);
				progressDialog.show();	
			}
		}

		@Override
		protected Integer doInBackground(Boolean... flag)
		{
			// true, chosen after the replace-user dialog, deletes the user that userOperations
			// placed in Constants.USER_ID and resets the Constants fields before the new user is
			// written.
			if(flag[0]){
				deleteUserDetails();
			}
			try
			{
				Gson gson = new Gson();
				// Parses the same webResponse that userOperations already checked, since that
				// parse result lives only in validateUser on the UI thread.
				validateUser = gson.fromJson(webResponse, GetValidateUserDetails.class);
				boolean validUser = Boolean.valueOf(validateUser.getIsValidUser());

				boolean updateSiteUser = Boolean.valueOf(validateUser.getIsUpdateSiteUser());
				String deviceId = validateUser.getDeviceId();
				if(validateUser != null && validUser)
				{
					if (!updateSiteUser)
					{
						// setDetails fills Constants before any row is written, because the insert
						// helpers read those fields.
						setDetails();
						SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
						
						// The local user is looked up by FinalIdentifier, not by e-mail.
						String selectUser = "Select * from User Where FinalIdentifier=\"" + validateUser.getFinalIdentifier() + "\"";  
						Cursor usercursor = myDb.rawQuery(selectUser,null);
						usercursor.moveToFirst();
			
						// Device id: the server value, else a non-empty stored DeviceId, else a
						// new id from getDeviceIdForDevice.
						if (deviceId == null)
						{
							if (usercursor.getCount() > 0 && usercursor.getString(usercursor.getColumnIndex("DeviceId")) != null && usercursor.getString(usercursor.getColumnIndex("DeviceId")).length() > 0)
								deviceId = usercursor.getString(usercursor.getColumnIndex("DeviceId"));
							else
								deviceId = getDeviceIdForDevice(validateUser.getFinalIdentifier(), "AN", Utilities.getVersionNumber(1));
						}
						Constants.APP_DEVICE_ID = deviceId;
						
						// No local row: insert the user, read back its generated UserId into
						// Constants.USER_ID, then insert the rows that reference it; every later
						// helper writes Constants.USER_ID, so this order is required.
						if(usercursor.getCount() == 0)
						{
							log.error("Insert values in Database Start");
							myDb.insert("User", null, getUserContentValues()); // Insert data
			
							String selectUserId = "Select * from User Where FinalIdentifier=\""+ validateUser.getFinalIdentifier() +"\"";  
							Cursor cursor = myDb.rawQuery(selectUserId,null);
							cursor.moveToFirst();
							Constants.USER_ID = cursor.getInt(cursor.getColumnIndex("UserId"));
							cursor.close();

							myDb.insert("Settings", null, getSystemSettingContentValues());
							insertActivitySensorSettings(validateUser.getActivitySensorSettings());
							// One DeviceClassDurationSettings row per entry of the reply list.
							for(int i=0;i<validateUser.getDeviceClassDurationSetting().size();i++)
							{
								myDb.insert("DeviceClassDurationSettings", null, getDeviceClassSettingContentValues(i));
							}
							myDb.insert("GlucoseSettings", null, getGlucoseSettingsContentValues());
							
							String updateUser = "Select * from User where UserId=" + Constants.USER_ID;
							Cursor cursorUser = myDb.rawQuery(updateUser, null);
							if (cursorUser != null && cursorUser.getCount() > 0)
							{
								if(cursorUser.moveToFirst())
								{
									ContentValues userCV = new ContentValues();									
									userCV.put("IsLastActive", true);
									myDb.update("User", userCV, "UserId=" + Constants.USER_ID, null);
								}
								
							}
							cursorUser.close();
							usercursor.close();
							// Clears IsLastActive on every other user so only the new user keeps
							// it.
							String updateQuery = "Update User set IsLastActive=0 where UserId <>"+ Constants.USER_ID;
							myDb.execSQL(updateQuery);
							DatabaseManager.getInstance().closeDatabase();
							insert_SyncRecordHistory();
							insertUserSyncSettings();
							log.error("Insert values in Database Finish");

							// changeLocale reads the Settings row inserted above, so it runs after
							// the inserts.
							changeLocale();
							ApplicationMgmt.closeTabbedActivity();
							if (sharedPreferences != null)
							{
								SharedPreferences.Editor editor = sharedPreferences.edit();
								// IS_FRESH_LOGIN is true for a newly stored user and false for an
								// existing one.
								editor.putBoolean(IS_FRESH_LOGIN, true);
								editor.commit();
							}
							log.error("Login Finish");
			
							return START_TABBED_ACTIVITY;
						}
						else
						{
							// Existing row: only DeviceId, Password and GlobalTime of the user are
							// refreshed from the reply here.
							Constants.USER_ID = usercursor.getInt(usercursor.getColumnIndex("UserId")); 
							int userId = Constants.USER_ID;
							
							if(usercursor!=null && usercursor.moveToFirst() && userId>0)
							{
								log.error("Insert values in Database Start");
								ContentValues userCV = new ContentValues();									
								userCV.put("UserId", userId);
								userCV.put("DeviceId", Constants.APP_DEVICE_ID);
								userCV.put("Password", validateUser.getEncryptedPassword());
								userCV.put("GlobalTime", validateUser.getGlobalTime().toString());
								
								myDb.update("User", userCV, "UserId="+userId, null);
								usercursor.close();
								
								String selectSetting = "Select * from Settings Where UserId="+userId;
								Cursor settingsCursor = myDb.rawQuery(selectSetting, null);
								
								if(settingsCursor!=null && settingsCursor.moveToFirst())
								{
									int userIdSetting = settingsCursor.getInt(settingsCursor.getColumnIndex("UserId"));
									String globleTimeSettings = settingsCursor.getString(settingsCursor.getColumnIndex("GlobalTime"));
									
									if(!globleTimeSettings.equals(validateUser.getSettings().getGlobalTime()) && userIdSetting>0)
									{
										ContentValues settingsCV = new ContentValues();
										settingsCV.put("UserId", userId);
										myDb.update("Settings", settingsCV, "UserId="+userId, null);
									}
									settingsCursor.close();
								}
								
								String selectGlucose = "Select * from GlucoseSettings Where UserId="+userId;
								Cursor glucoseCursor = myDb.rawQuery(selectGlucose, null);
								
								if(glucoseCursor!=null && glucoseCursor.moveToFirst())
								{
									int userIdGS = glucoseCursor.getInt(glucoseCursor.getColumnIndex("UserId"));
									String globalTimeGlucose = glucoseCursor.getString(glucoseCursor.getColumnIndex("GlobalTime"));
									
									if(!globalTimeGlucose.equals(validateUser.getGlucoseSettings().getGlobalTime()) && userIdGS>0)
									{
										ContentValues glucoseCV = new ContentValues();
										glucoseCV.put("UserId", userId);
										myDb.update("GlucoseSettings", glucoseCV, "UserId="+userId, null);
									}
									glucoseCursor.close();
								}
								
								String selectASSettings = "Select * from ASSettings Where UserId="+userId;
								Cursor asSettingCursor = myDb.rawQuery(selectASSettings, null);
								
								if(asSettingCursor!=null && asSettingCursor.moveToFirst())
								{
									int userIdAS = asSettingCursor.getInt(asSettingCursor.getColumnIndex("UserId"));
									String globalTime_AS = asSettingCursor.getString(asSettingCursor.getColumnIndex("GlobalTime"));
									
									if(!globalTime_AS.equals(validateUser.getGlucoseSettings().getGlobalTime()) && userIdAS>0)
									{
										ContentValues asSettingCV = new ContentValues();
										asSettingCV.put("UserId", userId);
										myDb.update("ASSettings", asSettingCV, "UserId="+userId, null);
									}
									asSettingCursor.close();
								}
								
								// Reloads the stored ASSettings into Constants, because the
								// reply's activity settings are not written for an existing user.
								setAsSettingsDetails();
										
								String selectDeviceClassDuration = "Select * from DeviceClassDurationSettings Where UserId="+userId;
								Cursor deviceClassCursor = myDb.rawQuery(selectDeviceClassDuration, null);
								
								if(deviceClassCursor!=null && deviceClassCursor.moveToFirst())
								{
									int userIdDC = deviceClassCursor.getInt(deviceClassCursor.getColumnIndex("UserId"));
									String globalTime_DC = deviceClassCursor.getString(deviceClassCursor.getColumnIndex("GlobalTime"));
									if(validateUser.getDeviceClassDurationSetting() != null)
									{
										if(!globalTime_DC.equals(validateUser.getDeviceClassDurationSetting().get(0).getGlobalTime()) && userIdDC>0)
										{
											ContentValues deviceDurationCV = new ContentValues();
											deviceDurationCV.put("UserId", userId);
											myDb.update("DeviceClassDurationSettings", deviceDurationCV, "UserId="+userId, null);
										}
									}
									deviceClassCursor.close();
								}
							}
							// Same last-active marking as for a new user: this user set, all
							// others cleared.
							String updateUser = "Select * from User where UserId=" + Constants.USER_ID;
							Cursor cursorUser = myDb.rawQuery(updateUser, null);
							if (cursorUser != null && cursorUser.getCount() > 0)
							{
								if(cursorUser.moveToFirst()){
									ContentValues userCV = new ContentValues();
									userCV.put("IsLastActive", true);
									myDb.update("User", userCV, "UserId=" + Constants.USER_ID, null);
								}
							}
							cursorUser.close();
							String updateQuery = "Update User set IsLastActive=0 where UserId <>"+ Constants.USER_ID;
							myDb.execSQL(updateQuery);
								
							DatabaseManager.getInstance().closeDatabase();
							log.error("Insert values in Database Finish");

							// Applies the language of the stored Settings row.
							changeLocale();
							ApplicationMgmt.closeTabbedActivity();
							if (sharedPreferences != null)
							{
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putBoolean(IS_FRESH_LOGIN, false);
								editor.commit();
							}
							log.error("Login Finish");
							
							return START_TABBED_ACTIVITY;
						}
					}
					else
					{
						// Site-user path: only Constants are filled and no rows are written;
						// onPostExecute opens PersonalInfoScreen.
						setUpdatesiteUserDetails();
						return UPDATE_SITE_USER;
					}
				}
				else
				{
					log.error("UserOperationTask : INVALID_USER_DETAILS");
					return INVALID_USER_DETAILS;
				}


			}
			catch(Exception e){
				// Any exception, including parse and database errors, ends in ERROR, which shows
				// the failed-request message.
				log.error("UserOperationTask : ERROR");
				Log.e(TAG, "UserOperationTask", e);
				log.error("UserOperationTask - ", e);
				return ERROR;
			}
		}

		protected void onProgressUpdate(String... progress) 
		{
			progressDialog.setMessage(progress[0]);
		}

		@Override
		protected void onPostExecute(Integer results)
		{
			// Maps the result to the next screen; UPDATE_SITE_USER opens PersonalInfoScreen with
			// Constants.IS_UPDATE_SITE_USER set and, unlike the other success results, does not
			// call finish().
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			
			if (results == START_TABBED_ACTIVITY)
			{
				Intent intent = new Intent(LogInScreen.this,TabbedActivity.class);
				startActivity(intent);
				finish();
			}
			else if (results == START_DEVICE_SCREEN)
			{
				Intent intent = new Intent(LogInScreen.this,DeviceInfoListScreen.class);
				startActivity(intent);
				finish();
			}
			else if(results == UPDATE_SITE_USER)
			{
				Intent intent = new Intent(LogInScreen.this, PersonalInfoScreen.class);
				Constants.IS_UPDATE_SITE_USER = true;
				startActivity(intent);
				ApplicationMgmt.closeTabbedActivity();
			}
			else if (results == INVALID_USER_DETAILS)
			{
				if (!isFinishing())
					showError(getString(R.string.Validations_InvalidCredentials));
			}
			else if (results == ERROR)
			{
				if (!isFinishing())
					showError(getString(R.string.ServerRequest_Msg_Failed));
			}
		}
	}
}
