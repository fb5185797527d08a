/*
 * Collects the email, password, confirmation and newsletter choice for sign-up, checks them
 * locally, then asks a web service whether the email is already registered. Extras in the starting
 * intent prefill the email and checkbox. Pressing next runs validation, then a connectivity check,
 * then a background task whose string reply is read as a boolean; false forwards email, password
 * and newsletter choice to NameInfoScreen and closes this screen. Rejected input, no connectivity,
 * an existing account and a failed request are each reported in an alert dialog. Going back either
 * just closes or opens WelcomeScreen, depending on Constants.IS_CLOUD.
 */
package com.obbetia.connect.healthmanager.registration;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.WelcomeScreen;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.webservices.UserAlreadyExistsService;
import com.obbetia.connect.util.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This screen collects email, password, newsletter etc info from the user.
 * 
 */
public class EmailInfoScreen extends BaseActivity implements View.OnClickListener {

	private static final String TAG = EmailInfoScreen.class.getSimpleName();
	private final Logger log = LoggerFactory.getLogger(EmailInfoScreen.class);

	private ProgressDialog progressDialog;
	private EditText etEmail = null, etPassword = null, etConfirmPassword = null;
	private Button btnEmailNext, btnEmailPrev;
	private LinearLayout layoutNewsLetters = null;
	private CheckBox chkNewsLetters = null;
	/**
	 * Filled by validation() from the text fields, then read by the background task and the
	 * hand-off intent.
	 */
	private String userEmail = "", userPassword ="";
	/**
	 * Holds the latest dialog so its OK button can dismiss it; each showError call overwrites it.
	 */
	private AlertDialog alertDialog;

	private Intent emailIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_email_info_screen);

		etEmail = (EditText) findViewById(R.id.ed_emailadd);
		etPassword = (EditText) findViewById(R.id.ed_password);
		etConfirmPassword = (EditText) findViewById(R.id.ed_confirmpwd);

		chkNewsLetters = (CheckBox) findViewById(R.id.chkNewsLetters);
		layoutNewsLetters = (LinearLayout) findViewById(R.id.layoutNewsLetters);
		btnEmailNext = (Button) findViewById(R.id.btnEmailNext);
		btnEmailPrev = (Button) findViewById(R.id.btnEmailPrev);

		btnEmailNext.setOnClickListener(this);
		btnEmailPrev.setOnClickListener(this);
		layoutNewsLetters.setOnClickListener(this);
		emailIntent = getIntent();
		checkForDetails();
	}

	/*
	 * Fills in the email id and newsletter choice passed with the intent.
	 */
	private void checkForDetails() {
		if (emailIntent != null) {
			// A missing EmailID extra yields null, which shows an empty field; a missing flag
			// leaves the box unchecked.
			etEmail.setText(emailIntent.getStringExtra("EmailID"));
			chkNewsLetters.setChecked(emailIntent.getBooleanExtra(
					"isSubscribedForNewsLetters", false));
		}
	}

	/**
	 * Checks for internet availability on the phone
	 * 
	 * @return
	 */
	@Override
	public boolean haveInternet() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network counts as offline; only a connected network returns true.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Checks via web service call whether the user already exists.
	 */
	private void checkForUser() {
		// At most one error dialog appears per press, because validation stops at its first
		// failing stage.
		if (validation()) {
			if (haveInternet()) {
				CheckForUserTask userTask = new CheckForUserTask();
				userTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				showError(getResources().getString(
						R.string.Warning_NoInternet));
			}
		}
	}

	/**
	 * Validates the user inserts like Email and Password.
	 * 
	 * @return
	 */
	private boolean validation() {
		boolean isValid = false;
		boolean isFieldEmpty = false;
		String confpwd = "";
		userEmail = etEmail.getText().toString();
		userPassword = etPassword.getText().toString();
		confpwd = etConfirmPassword.getText().toString();
		String str = getString(R.string.Validations_RequireFieldMessage);

		// Every empty field is listed in one message, one label per line; an empty email and
		// confirmation give the required-field text followed by the email and confirm-password
		// labels.
		if (userEmail.length() == 0) {
			str = str + "\n" + getString(R.string.CredentialInfo_Lbl_Email);
			isFieldEmpty = true;
		}

		if (userPassword.length() == 0) {
			str = str + "\n" + getString(R.string.CredentialInfo_Lbl_Password);
			isFieldEmpty = true;
		}

		if (confpwd.length() == 0) {
			str = str + "\n"
					+ getString(R.string.CredentialInfo_Lbl_ConfirmPassword);
			isFieldEmpty = true;
		}

		if (isFieldEmpty) {
			showError(str);
		} else {
			// Format checks run only when nothing is empty, and && skips the password check once
			// the email fails.
			if (validateEmail() && validatePassword()) {
				isValid = true;
			}
		}
		
		return isValid;
	}

	/**
	 * Validates the Email format.
	 * 
	 * @return
	 */
	private boolean validateEmail() {
		boolean validEmailId = false;
		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";

		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(userEmail);
		if (matcher.matches()) {
			validEmailId = matcher.matches();
		} else {
			validEmailId = false;
			showError(getString(R.string.Validations_EmailValidationMessage));
		}
		return validEmailId;
	}

	/**
	 * Validates the Password policy.
	 * 
	 * @return
	 */
	private boolean validatePassword() {
		boolean isValid = false;

		String userName = userEmail.split("@")[0];

		// The checks run in this order and only the first failure is shown: no space, length 8 to
		// 80 inclusive, no user name, pattern match, confirmation equal.
		if(userPassword.contains(" ")){
			showError(getString(R.string.Validations_PasswordContainsWhiteSpace));
		} else if (userPassword.length() < 8 || userPassword.length() > 80) {
			showError(getString(R.string.Validations_PasswordValidationMessage));
		} else if(userPassword.contains(userName)){
			showError(getString(R.string.Validations_PasswordContainsUsername));
		} else if (!isPasswordPatternvalid()) {
			showError(getString(R.string.Validations_PasswordFormatValidationMessage));
		} else if (!userPassword.equals(etConfirmPassword.getText().toString())) {
			showError(getString(R.string.Validations_PasswordDoesNotMatch));
		} else {
			isValid = true;
		}

		return isValid;
	}

	/*
	 * Checks the entered password against the password pattern.
	 */
	private boolean isPasswordPatternvalid() {
		String passwordPattern = Constants.PASSWORD_PATTERN_HM;

		Pattern firstPattern = Pattern.compile(passwordPattern);
		// Reads the field directly, which holds the same text validation() stored in userPassword.
		Matcher firstMatcher = firstPattern.matcher(etPassword.getText()
				.toString());

		if (firstMatcher.matches())
			return firstMatcher.matches();

		return false;
	}

	/*
	 * This method displays  error to the user while signing up with
	 * Invalid data or other reasons.
	 */
	private void showError(String msg) {
		// Each call builds a new dialog; OK dismisses whatever alertDialog refers to when it is
		// pressed.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.Alert_Header);
		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setNeutralButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});
		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public void onClick(View v) {
		// An exception during validation or task start is only logged, and the screen stays as it
		// is.
		if (v.getId() == R.id.btnEmailNext) {
			try {
				checkForUser();
			} catch (Exception e) {
				Log.e(TAG, "onClick()", e);
				log.error("onClick() - ", e);
			}
		} else if (v.getId() == R.id.btnEmailPrev) {
			if (Constants.IS_CLOUD) {
				finish();
			} else {
				Intent intent = new Intent(this, WelcomeScreen.class);
				startActivity(intent);
				finish();
			}
		} else if (v.getId() == R.id.layoutNewsLetters) {
			// Tapping anywhere on the newsletter row toggles the checkbox.
			chkNewsLetters.setChecked(!chkNewsLetters.isChecked());
		}
	}

	@Override
	public void onBackPressed() {

		if (Constants.IS_CLOUD) {
			finish();
		} else {
			Intent intent = new Intent(this, WelcomeScreen.class);
			startActivity(intent);
			finish();
		}
		super.onBackPressed();
	}

	/**
	 * Class which executes the asynchronous web service call
	 * to get the user is already exist in cloud or not.
	 */
	private class CheckForUserTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			// One dialog per activity, reused across attempts; it is not cancelable, so the user
			// waits for the reply.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(EmailInfoScreen.this);
			}

			progressDialog.setMessage(getString(R.string.login_dialog_desc));
			progressDialog.setCancelable(false);
			progressDialog.show();
			log.error("Register As Cloud User");
		}

		protected String doInBackground(Void... params) {

			UserAlreadyExistsService userExist = new UserAlreadyExistsService();
			String webResponseUserExist = null;
			String serviceUrl = "https://sync.example/BHMCWebAPI/User/GetIsUserAlreadyExists/?emailId=";

			// A failed request is logged and leaves the reply null, which onPostExecute reports as
			// a server failure.
			try {
				webResponseUserExist = userExist.callWebErvice(serviceUrl,
						userEmail);
				log.error("Check User Already Exists");
			} catch (Exception e) {
				Log.e(TAG, "CheckForUserTask()", e);
				log.error("CheckForUserTask() - ", e);
			}
			return webResponseUserExist;
		}

		protected void onPostExecute(String result) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Boolean mUserExists;

			if (result != null) {
				// Boolean.valueOf is true only for the text true in any case; any other non-null
				// reply counts as a new user and registration goes on.
				mUserExists = Boolean.valueOf(result);
				log.error("User Already Exists : " + mUserExists);

				if (!mUserExists) {
					log.error("Start Name Fillup Screen");

					Intent intent = new Intent(EmailInfoScreen.this,
							NameInfoScreen.class);
					// The entered password goes to the next screen as a plain intent extra, along
					// with the email and the newsletter choice.
					intent.putExtra("EmailID", userEmail);
					intent.putExtra("Password", userPassword);
					intent.putExtra("isSubscribedForNewsLetters",
							chkNewsLetters.isChecked());
					startActivity(intent);
					finish();
				} else {
					showError(getString(R.string.Validations_UserWithEmailExists));
				}
			} else {
				showError(getString(R.string.ServerRequest_Msg_Failed));
			}
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Set on every finish of this screen, including back navigation and the hand-off to
		// NameInfoScreen.
		Constants.IS_NEW_TASK = true;
	}
}
