/*
 * Lets the user change their password from an action-bar save button. On save, validatePassword
 * checks the fields locally and haveInternet checks the connection. The CheckSyncVersion AsyncTask
 * then shows a progress dialog and asks the server whether the sync version matches. On a match, a
 * plain thread runs userOperations, which obtains an access token, requests the change, writes the
 * new encrypted password to the User row, queues the row in SynchronizationQueue and expires the
 * token. The handler then posts mUpdateResults to the UI thread to close the progress dialog and,
 * when Constants.isPasswordUpdated is set, show the success dialog, whose OK calls finish to start
 * an upload. State is shared through the progressDialog and currentAccessToken fields and static
 * Constants values.
 */
package com.obbetia.connect.healthmanager.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.AccessToken;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.webservices.CheckSyncVersionService;
import com.obbetia.connect.healthmanager.core.webservices.ExpireAccessTokenService;
import com.obbetia.connect.healthmanager.core.webservices.GetAccessTokenService;
import com.obbetia.connect.healthmanager.core.webservices.GetUpdatePasswordService;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.util.BaseActivity;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountSettingsScreen extends BaseActivity {

	/**
	 * Created in CheckSyncVersion.onPreExecute and closed either in onPostExecute on failure or in
	 * mUpdateResults after the background thread, so it stays visible for the whole password
	 * change.
	 */
	private ProgressDialog progressDialog = null;
	private EditText ed_prev_password, ed_new_password, ed_repeat_new_password;
	private String TAG = "AccountSettingsScreen";
	private final Logger log = LoggerFactory
			.getLogger(AccountSettingsScreen.class);
	/**
	 * Set by userOperations from the token response and read by getAccessTokenJsonData(false) so
	 * the expire request names the token just obtained.
	 */
	private String currentAccessToken = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_settings);
        Drawable drawable = getResources().getDrawable(R.drawable.navigationbar);
		getActionBar().setBackgroundDrawable(drawable);
		getActionBar().setTitle("");
		getActionBar().setDisplayShowHomeEnabled(false);

		ed_prev_password = (EditText) findViewById(R.id.ed_prev_Pass);
		ed_new_password = (EditText) findViewById(R.id.ed_password);
		ed_repeat_new_password = (EditText) findViewById(R.id.ed_confirmpwd);
		

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.general_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result = false;
		
		switch (item.getItemId()) {
		case R.id.action_save:
			// Validation failures already show their own dialog, so nothing else happens here when
			// it returns false.
			if(validation()){
				if(haveInternet()){
					new CheckSyncVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							this);
					alertDialogBuilder.setTitle(R.string.Alert_Header);
					alertDialogBuilder.setMessage(R.string.Warning_NoInternet);
					alertDialogBuilder.setCancelable(false);
					alertDialogBuilder.setPositiveButton(R.string.Btn_Ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			}
			// Save always reports the item as handled, whatever the validation or network result.
			result= true;
			break;

		default:
			result= super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	
	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and posted runnables run on the UI thread.
	 */
	final Handler handler = new Handler();
	/**
	 * Posted only after userOperations returns, so the flag it reads has already been decided by
	 * the background thread. Error dialogs for failed cases were already queued through
	 * runOnUiThread, so only success needs handling here.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		
			if (Constants.isPasswordUpdated) {
				showChangePasswordDialog();
			} 
		}
	};

	/**
	 * Makes blocking network calls, so it is only called from the background thread in
	 * CheckSyncVersion. Its outcome reaches the UI through Constants.isPasswordUpdated or error
	 * dialogs posted with runOnUiThread.
	 */
	public void userOperations() {

		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		String source = "";
		
		Cursor userCursor = myDb.query("User", null, "UserId=?", new String[] {
				Constants.USER_ID + "" }, null, null, null);
		// The stored Source column is needed later to build UpdatedSource. With no User row for
		// Constants.USER_ID, no request is made and the current-password error is shown.
		if (userCursor != null && userCursor.moveToFirst()) {
			source = userCursor
					.getString(userCursor.getColumnIndex("Source"));
		
		
		try {
			String responseForAccessToken = GetAccessTokenService
					.callWebErvice(getAccessTokenJsonData(true));
			Gson gson = new Gson();
			AccessToken accessToken = gson.fromJson(responseForAccessToken,
					AccessToken.class);
			// Only a "Valid" user status leads to the password request. Any other status ends the
			// method without a request, an error dialog or a token expiry.
			if (accessToken.getUserStatus().equals("Valid")) {
				currentAccessToken = accessToken.getAccessToken();
				String response = GetUpdatePasswordService.callWebErvice(
						Constants.FINAL_IDENTIFIER,
						ed_prev_password.getText().toString(),
						ed_repeat_new_password.getText().toString(),
						currentAccessToken);

				UpdatePasswordResponse updatePasswordResponse = gson
						.fromJson(response, UpdatePasswordResponse.class);
			
				// A non-null Message marks a server error response and gets the generic failure
				// dialog. Otherwise changePasswordStatus decides, where 1 means the change
				// succeeded.
				if(updatePasswordResponse.Message ==  null){
						if (updatePasswordResponse.changePasswordStatus == 1) {
							long userCnt=0;
							long historyCnt=0;
							// Stored before the database writes, so later token requests,
							// including the expire call below, send the new encrypted password.
							Constants.encryptedPassword = updatePasswordResponse.EncryptedPassword;
							userCnt = updateAccountSettings(source,
									updatePasswordResponse);
							historyCnt = manageHistory();
							
							// SQLiteDatabase.insert returns -1 on failure, and manageHistory
							// passes that through. The success flag is set only when neither count
							// is -1.
							if ((userCnt != -1) && (historyCnt != -1)){
								Constants.isPasswordUpdated = true;
							} 
						}else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showError(getString(R.string.Validations_CurrentPasswordNotMatch));
									
								}
							});
						}
						
					}else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showError(getString(R.string.ServerRequest_Msg_Failed));
								
							}
						});
					}
					
					// Runs for every response that reached the password request, whether the
					// change succeeded or failed, so the token obtained above does not stay
					// active.
					ExpireAccessTokenService
							.callWebErvice(getAccessTokenJsonData(false));
				
			} else if (accessToken.getUserStatus().equals("Deleted")
					|| accessToken.getUserStatus().equals("InValid")) {

			} else if (accessToken.getUserStatus().equals("Locked")) {

			} 

		} catch (Exception e) {
			// Any exception here shows the generic failure message, including network or parse
			// errors.
			Log.e(TAG, "userOperations()", e);
			log.error("userOperations() - ", e);	
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showError(getString(R.string.ServerRequest_Msg_Failed));
					
				}
			});
		}
		}else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showError(getString(R.string.Validations_CurrentPasswordNotMatch));
					
				}
			});
		}
		// Closed on every path that gets here, including when the token or password calls throw,
		// because that exception is caught above.
		userCursor.close();
		// Pairs with the openDatabase call at the start. updateAccountSettings and manageHistory
		// open and close their own handles in between.
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Show Change Password alert
	 */
	private void showChangePasswordDialog() {
		// OK clears Constants.isPasswordUpdated so a later save starts clean, then calls this
		// class's finish, which may trigger an upload.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getResources().getString(
				R.string.Alert_Header));
		alertDialogBuilder
				.setMessage(getString(R.string.Validations_PasswordUpdatedSuccessfully));
		alertDialogBuilder.setNeutralButton(
				getString(R.string.Btn_Ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Constants.isPasswordUpdated = false;
						finish();
						
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Writes the server's encrypted password, update timestamps and a rebuilt source string into
	 * the User row for Constants.USER_ID. It returns SQLiteDatabase.update's count of changed
	 * rows, and the same values are copied into static Constants fields.
	 */
	public long updateAccountSettings(String source,
			UpdatePasswordResponse updatePasswordResponse) {
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

		long cnt = 0;
		Date currentTime = new Date();
		SimpleDateFormat formatUTC = new SimpleDateFormat(
				"yyyy-MMM-dd HH:mm:ssZ", new Locale(Constants.SYS_LOCALE));
		formatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date now = new Date();
		long updatedate = now.getTime();
		// Stored as milliseconds since the epoch converted to a double, for example 1000 ms
		// becomes 1000.0.
		Constants.UPDATE_DATE = Double.parseDouble(String.valueOf(updatedate));
		Constants.PASSWORD = ed_repeat_new_password.getText().toString();
		// Formatted in UTC with the pattern above, so the trailing Z part is "+0000" whatever the
		// device time zone.
		Constants.GLOBAL_TIME = formatUTC.format(currentTime).toString();

		// Keeps source from its first "USE" onward and prepends the app and device identifiers.
		// For example "ABUSE9" becomes prefix + "USE9". Without "USE", the whole source is kept.
		String updatedSource = Constants.APP_TYPE_AND_VERSION
				+ Constants.APP_DEVICE_ID
				+ source.substring(Math.max(0, source.indexOf("USE")), source.length());

		Log.i(TAG, "Source :: " + source);
		Log.i(TAG, "Updated Source :: " + updatedSource);
		ContentValues cv = new ContentValues();
		cv.put("UserId", Constants.USER_ID);
		cv.put("Password", updatePasswordResponse.EncryptedPassword);
		cv.put("GlobalTime", Constants.GLOBAL_TIME);
		cv.put("UpdatedDate", Constants.UPDATE_DATE);
		cv.put("UpdatedSource", updatedSource);
		cnt = (myDb.update("User", cv, "UserId=" + Constants.USER_ID, null));
		Log.i("Update..", "" + cnt);
		DatabaseManager.getInstance().closeDatabase();
		return cnt;
	}

	/**
	 * Serialises the current User row to JSON and inserts it into SynchronizationQueue, so the
	 * changed row is queued for a later upload. It returns the new row id, or -1 if the insert
	 * failed.
	 */
	public long manageHistory() {
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		long cnt = 0;
		String selectUser = "Select * from User Where UserId="
				+ Constants.USER_ID;
		Cursor user = myDb.rawQuery(selectUser, null);
		// Each entry gives a column name, a type and an optional format separated by "@", which
		// CommonDataHelper.getJSONString uses to convert those columns.
		String[] columnwithType = { "DOB@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
				"CreatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
				"UpdatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS", "DeviceId@String@" };
		String strUser = CommonDataHelper.getJSONString(this, user,
				columnwithType);

		ContentValues history_data = new ContentValues();
		history_data.put("UserId", Constants.USER_ID);
		history_data.put("TableName", "User");
		history_data.put("RecordData", strUser);

		cnt = (int) myDb.insert("SynchronizationQueue", null, history_data);

		user.close();
		DatabaseManager.getInstance().closeDatabase();
		return cnt;
	}

	/**
	 * Builds one error message and shows it in a dialog, returning true only when the message ends
	 * up empty. Missing fields are listed first under the required-field header. After that only
	 * the first failing rule among whitespace, length, username, pattern and confirmation adds
	 * text.
	 */
	public boolean validatePassword() {

		String preOpass = ed_prev_password.getText().toString();
		String oPass = ed_new_password.getText().toString();
		String cPass = ed_repeat_new_password.getText().toString();
		
		String error = getString(R.string.Validations_RequireFieldMessage);
		boolean isError = false;
		if (preOpass.length() == 0) {
			isError = true;
			error += "\n" +getString(R.string.CredentialInfo_lbl_PreviousPassword);
		}

		if (oPass.length() == 0) {
			isError = true;
			error += "\n" +getString(R.string.CredentialInfo_Lbl_NewPassword);
		}

		if (cPass.length() == 0) {
			isError = true;
			error += "\n" +getString(R.string.CredentialInfo_Lbl_ConfirmPassword);
		}

		// With no missing fields the header is dropped. Otherwise a newline separates the list
		// from the rule message that may follow.
		if (isError) {
			error = error + "\n";
		}else{
			error="";
		}

		String userName = Constants.EMAIL_ID.split("@")[0];
		if(oPass.contains(" ")){
			error+=getString(R.string.Validations_PasswordContainsWhiteSpace);
		}else if (oPass.length() < 8 || oPass.length() > 80){
			error+= getString(R.string.Validations_PasswordFormatValidationMessage);
		}else if (oPass.contains(userName)){
			error+=getString(R.string.Validations_PasswordContainsUsername);
		}else if(!isPasswordPatternvalid()){
			error+=getString(R.string.Validations_PasswordFormatValidationMessage);
		}
		else if (!oPass.equals(cPass)){
			error+= getString(R.string.Validations_PasswordDoesNotMatch);
		}

		if (error.length() > 0) {
			  // The trim removes the trailing newline added after the missing-field list when no
			  // rule message follows it.
			  showError(error.trim());
		} else {
			return true;
		}
	
		return false;
	}

	public void showError(String errMsg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getResources().getString(
				R.string.Alert_Header));
		alertDialogBuilder.setMessage(errMsg);
		alertDialogBuilder.setNeutralButton(
				getString(R.string.Btn_Ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	public boolean validation() {
		boolean isValidated = false;
		if (validatePassword())
			isValidated = true;

		return isValidated;
	}
	
	
	/**
	 * Maps the sync-version check to one of three Synchronization results and, on a match, starts
	 * the password change.
	 */
	private class CheckSyncVersion extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(AccountSettingsScreen.this,
					"", getString(R.string.login_dialog_desc));
		}

		@Override
		protected Integer doInBackground(Void... params) {

			Integer integer = Synchronization.OTHER_ERROR;
			try {
				String response = CheckSyncVersionService.callWebErvice();

				// Any response containing a "Message" key is treated as an error before the
				// boolean parse is attempted.
				if (response.contains("\"Message\"")) {
					integer = Synchronization.OTHER_ERROR;
				} else {
					// Boolean.valueOf is true only for "true", ignoring case. So "TRUE" counts as
					// matched, while "false", "1" or any other text without a Message key counts
					// as not matched.
					if (Boolean.valueOf(response)) {
						integer = Synchronization.SYNC_VERSION_MATCHED;
					} else if (!Boolean.valueOf(response)) {
						integer = Synchronization.SYNC_VERSION_NOT_MATCHED;
					} else {
						integer = Synchronization.OTHER_ERROR;
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "CheckSyncVersion", e);
				log.error("CheckSyncVersion - ", e);
				integer = Synchronization.OTHER_ERROR;
			}

			return integer;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// In the two error branches the progress dialog is closed here. In the matched branch
			// it stays open until mUpdateResults runs.
			if (result == Synchronization.SYNC_VERSION_NOT_MATCHED) {
				if ((progressDialog != null) && progressDialog.isShowing())
					progressDialog.dismiss();
				showError(getResources()
						.getString(R.string.Synchronization_Version_NotMatched));
			} else if (result == Synchronization.SYNC_VERSION_MATCHED) {

				// userOperations blocks on network calls, so it runs on its own thread. The catch
				// makes sure handler.post still runs, so the progress dialog is always dismissed.
				Thread th = new Thread() {

					public void run() {
						try {
							userOperations();
						} catch (Exception e) {
							Log.e(TAG, "CheckSyncVersion", e);
							log.error("CheckSyncVersion - ", e);
						}
						handler.post(mUpdateResults);
					}
				};
				th.start();

			} else if (result == Synchronization.OTHER_ERROR) {
				if ((progressDialog != null) && progressDialog.isShowing())
					progressDialog.dismiss();
				showError(getResources().getString(
						R.string.ServerRequest_Msg_Failed));
			}
		}
	}
	
	/**
	 * Perform UPLOAD request.
	 */
	public void	finish(){
		// Every finish, including the one from the success dialog, calls callSyncUploadRequest
		// with Constants.activityContext when the user is not a guest and a connected network
		// exists. IS_NEW_TASK is set in all cases.
		super.finish();
		if(!Constants.IS_GUEST){			
			if (haveInternet()) {
				callSyncUploadRequest(Constants.activityContext);
			}
		}
		Constants.IS_NEW_TASK=true;
	}
	
	/**
	 * True only when an active network exists and reports itself connected. No active network
	 * gives false.
	 */
	public boolean haveInternet() {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null) {
        } else {
            if (networkInfo.isConnected()) {
                result = true;
            }
        }
        return result;
    }
	
	/**
	 * Data For AccessToken
	 */
	private String getAccessTokenJsonData(boolean status) {
		// Both variants send UserName, Password, FinalIdentifier and LoginPlatform, and the false
		// case adds CurrentAccessToken. Values are inserted as they are, without escaping.
		String json = "{";
		if (status)/* True to retrieve access token */{
			json += "\"UserName\":\"" + Constants.EMAIL_ID + "\",";
			json += "\"Password\":\"" + Constants.encryptedPassword + "\",";
			json += "\"FinalIdentifier\":\"" + Constants.FINAL_IDENTIFIER
					+ "\",";
			json += "\"LoginPlatform\":\"Android\"";

		} else/* False to reset or expire the access token */{
			json += "\"UserName\":\"" + Constants.EMAIL_ID + "\",";
			json += "\"Password\":\"" + Constants.encryptedPassword + "\",";
			json += "\"FinalIdentifier\":\"" + Constants.FINAL_IDENTIFIER
					+ "\",";
			json += "\"LoginPlatform\":\"Android\",";
			json += "\"CurrentAccessToken\":\"" + currentAccessToken + "\"";
		}
		json += "}";

		return json;
	}
	
	private boolean isPasswordPatternvalid() {
		// matches() requires the whole new password to fit Constants.PASSWORD_PATTERN_HM, not just
		// a substring of it.
		Pattern pattern = Pattern
				.compile(Constants.PASSWORD_PATTERN_HM);
		Matcher matcher = pattern.matcher(ed_new_password.getText().toString());
		if (matcher.matches()) {
			return matcher.matches();
		}
		return false;
	}
	
	/**
	 * Gson fills these fields from JSON keys with the same names. A key missing from the response
	 * leaves null or 0, so a response without changePasswordStatus takes the
	 * current-password-mismatch branch.
	 */
	private class UpdatePasswordResponse {		
		String Message; // For Error handling
		int changePasswordStatus;	 // 1-success
		String EncryptedPassword; // Password
	}

	

}
