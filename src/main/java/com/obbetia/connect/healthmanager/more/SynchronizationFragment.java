/*
 * Runs a manual data synchronization from a settings screen and turns each result code into a
 * toast or dialog. A button click checks connectivity and the shared sync flags, then starts
 * SynchronizationTask. That task asks CheckSyncVersionService whether syncing may proceed and, if
 * so, returns the integer from Synchronization.startSynchronization. onPostExecute maps that
 * integer to a follow-up: a password prompt that runs CheckUserTask and then syncs again, a choice
 * between keeping a profile deleted on the web as a guest or deleting it, or a logout for a
 * blocked account. The logout and delete paths reset many static Constants fields, update the
 * local User table through DatabaseManager, and return to WelcomeScreen.
 */
package com.obbetia.connect.healthmanager.more;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solviria.sdk.oem.Watch_SDK;
import com.obbetia.connect.healthmanager.Application.ApplicationMgmt;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.WelcomeScreen;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.GetValidateUserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.webservices.CheckSyncVersionService;
import com.obbetia.connect.healthmanager.core.webservices.GetValidateUserService;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.settings.Synchronization;
import com.obbetia.connect.util.BaseActivity;
import com.obbetia.connect.util.Utility;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SynchronizationFragment extends BaseActivity {
    /**
     * Holds the password field of the dialog built for result 3; that dialog's OK listener reads
     * it again to start CheckUserTask.
     */
    private EditText ed_Password;
	/**
	 * Assigned afresh in CheckUserTask.doInBackground on each run, then used to parse the
	 * validation response.
	 */
	private Gson gson;
	private Button btnSynchronization = null;
	/**
	 * Created lazily by whichever task's onPreExecute runs first and reused afterwards, so both
	 * tasks show and dismiss the same dialog, changing only its message.
	 */
	private ProgressDialog progressDialog = null;
	private String TAG = SynchronizationFragment.class.getSimpleName();
	private final Logger log = LoggerFactory.getLogger(SynchronizationFragment.class);
	private UserDataHelper userDataHelper = null;
	private SettingsDataHelper mSettingsDataHelper = null;
	/**
	 * Opened in onCreate on the "ConnectionPreferences" file; clearPreferences removes the last
	 * connected activity sensor entries from it.
	 */
	private SharedPreferences sharedPreferences = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_syncronization);

		userDataHelper = new UserDataHelper();
		mSettingsDataHelper = new SettingsDataHelper(getApplicationContext());
		sharedPreferences = getSharedPreferences("ConnectionPreferences",
				Context.MODE_PRIVATE);
		btnSynchronization = (Button) findViewById(R.id.btnSynchronization);

		btnSynchronization.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (haveInternet()) {
					// A run is refused while either a background sync or an earlier manual sync
					// holds its flag. The manual flag is set here, before the task starts, and
					// cleared in SynchronizationTask.onPostExecute whatever the result.
					if(Constants.BACKGROUND_SYNC || Constants.IS_MANUAL_SYNC_RUNNING)
					{
						showError(getResources().getString(R.string.Synchronization_Msg_AlreadyInProgress));
					}
					else
					{
						Constants.IS_MANUAL_SYNC_RUNNING = true;
						// THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks
						// instead of queueing behind them on the default serial executor.
						new SynchronizationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				} else {
					showError(getResources().getString(
							R.string.Warning_NoInternet));
				}
			}
		});
	}

	/**
	 * Used when the user chooses to delete a profile reported as deleted on the web. If the
	 * current AW85 settings carry a non-empty MAC address, a non-cancelable alert must be
	 * acknowledged and the device removed before the user is deleted; otherwise deletion runs at
	 * once.
	 */
	private void showAlertForAW85Removal() {
		
		//if user has AW85 device then show alert to remove it
		if(Constants.currentUserAsDeviceSettingsForAW85 != null && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null && !Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().equals("")) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(R.string.Alert_Header);
			alertDialogBuilder.setMessage(R.string.aw85_device_about_to_be_removed);
            alertDialogBuilder.setCancelable(false).setNeutralButton(R.string.Btn_Ok,
				    new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					removeAW85Device();
					// The order matters: removeAW85Device reads the AW85 settings that deleteUser
					// then replaces with a fresh object.
					deleteUser();
				}
			});
	        AlertDialog alertDialog = alertDialogBuilder.create();
	        alertDialog.show();
		}
		else {
			deleteUser();
		}
    }
	
	/**
	 * To remove AW85 device from added bluetooth devices
	 */
	private void removeAW85Device() {

		if(Constants.currentUserAsDeviceSettingsForAW85 != null && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null && !Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().equals("")) {
			//remove AW85 device
			Constants.currentUserAsDeviceSettingsForAW85.setMACAddress("");
			Utility.checkAddedBluetoothDevices();
			mSettingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForAW85, true);
			
			// Reloads the stored settings by user id and AW85 device id; disconnetDevice stops the
			// watch service only when this reloaded copy has an empty MAC address.
			Constants.currentUserAsDeviceSettingsForAW85 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AW85.getValue());
			clearPreferences();
			disconnetDevice();
		}
	}
	/**
	 * To clear the last connected activity sensor preferences
	 */
	private void clearPreferences() {

		if (sharedPreferences != null) {
			
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// Passing null to putString removes the key, so both entries are dropped; commit
			// writes synchronously before the method returns.
			editor.putString("LastConnectedDeviceNameActivitySensor", null);
			editor.putString("LastConnectedDeviceMacActivitySensor",null);
			editor.commit();
		}
	}
	
	/**
	 * To disconnect BTLE device
	 */
	private void disconnetDevice() {
		
		// Runs only when the AW85 MAC is empty, the state removeAW85Device leaves after clearing
		// and reloading the settings.
		if(Constants.currentUserAsDeviceSettingsForAW85 != null && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null && Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().equals("")) {
			
			// The watch service is stopped only on API 18 and above; on older versions the call is
			// just logged.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				Intent WatchService = new Intent(getApplicationContext(),Watch_SDK.class);
				stopService(WatchService);
			} else {
				Log.d(TAG,"Your android version is below JELLY_BEAN_MR2 : Api 18");
				log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
			}
		}		
	}
	
	/**
	 * Called after the user keeps a profile deleted on the web, with Constants.IS_GUEST already
	 * set to true, and writes that flag into the User row for the current id. Returns the number
	 * of rows updated, 0 if no row matches.
	 */
	public long makeGuestuser() {

		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

		ContentValues cv = new ContentValues();
		cv.put("IsGuestUser", Constants.IS_GUEST);

		long cnt = myDb.update("User", cv,
				"UserId=" + Constants.USER_ID, null);
		Log.i("Update..", "" + cnt);
		DatabaseManager.getInstance().closeDatabase();
		return cnt;

	}
	
	@Override
	public long updateAccountSettings(String response) {
		
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
	
		Cursor userCursor = myDb.query("User", null, "UserId=?",
				new String[] { Constants.USER_ID + "" }, null, null, null);
		
		String source = null;
		if (userCursor != null && userCursor.moveToFirst()) {
			source = userCursor.getString(userCursor.getColumnIndex("Source"));
		}

		Date currentTime = new Date();
		// With the zone set to UTC below, the "Z" pattern writes the offset as +0000, so
		// GLOBAL_TIME ends in +0000 whatever the device's own zone.
		SimpleDateFormat formatUTC = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ssZ", new Locale(Constants.SYS_LOCALE));

		formatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		Date parseDate = new Date();
		long l = parseDate.getTime();
		// UPDATE_DATE holds the current time in epoch milliseconds as a double; for example 1000
		// becomes 1000.0.
		Constants.UPDATE_DATE = Double.parseDouble(String.valueOf(l));
		Constants.encryptedPassword = response;
		Constants.GLOBAL_TIME = formatUTC.format(currentTime);

		// Keeps the tail of the stored Source from the first "USE" onward and puts the app type,
		// version and device id in front; a source "XUSE7" keeps "USE7". If Source has no "USE",
		// indexOf gives -1 and substring throws.
		String updatedSource = Constants.APP_TYPE_AND_VERSION+ Constants.APP_DEVICE_ID
				+ source.substring(source.indexOf("USE"), source.length());
		Log.i(TAG, "Source :: "+ source);
		Log.i(TAG, "Updated Source :: "+ updatedSource);

		ContentValues cv = new ContentValues();
		cv.put("UserId", Constants.USER_ID);
		cv.put("Password", response);
		cv.put("GlobalTime", Constants.GLOBAL_TIME);
		cv.put("UpdatedDate", Constants.UPDATE_DATE);
		cv.put("UpdatedSource", updatedSource);

		// UserId is an int joined into the where clause, so it reads, for example, "UserId=42".
		long cnt = myDb.update("User", cv,
				"UserId=" + Constants.USER_ID, null);
		Log.i("Update..", "" + cnt);
		DatabaseManager.getInstance().closeDatabase();
		return cnt;
	}

	/**
	 * Snapshots the current User row as JSON and inserts it into SynchronizationQueue with
	 * TableName "User". Returns the new row id cast to int, or -1 when the insert fails.
	 */
	public long manageHistory() {
		
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

		String selectUser = "Select * from User"
				+ " Where UserId=" + Constants.USER_ID;
		Cursor userCursor = myDb.rawQuery(selectUser, null);

		// Each entry joins a column name, a type and a format pattern with @; DeviceId has an
		// empty pattern.
		String[] additionalParam = { "DOB@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
				"CreatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
				"UpdatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
				"DeviceId@String@" };
		String jsonRow = CommonDataHelper.getJSONString(this, userCursor, additionalParam);

		ContentValues historyData = new ContentValues();
		historyData.put("UserId", Constants.USER_ID);
		historyData.put("TableName", "User");
		historyData.put("RecordData", jsonRow);

		int cnt = (int) myDb.insert("SynchronizationQueue", null, historyData);
		userCursor.close();
		DatabaseManager.getInstance().closeDatabase();

		return cnt;
	}

	/**
	 * Logs the current user out without deleting data: clears the user-related static Constants
	 * fields, marks the User row as not last active, then returns to WelcomeScreen and closes the
	 * tabbed activity. Returns the rows updated, 0 when no row is found. Unlike deleteUser, it
	 * leaves the activity sensor and AS device settings in Constants untouched.
	 */
	public long updateActiveUser() {
		// Update IsLastActive = 0 for current User
		int userId = Constants.USER_ID;
		Constants.USER_ID = 0;
		Constants.PASSWORD = "";
		Constants.FIRST_NAME = "";
		Constants.LAST_NAME = "";
		Constants.DOB = "";
		Constants.HeightCM = 0;
		Constants.HeightFeet = 0;
		Constants.HeightInch = 0;
		Constants.IS_CLOUD = false;
		Constants.IS_GUEST = false;
		Constants.Gender = 0;
		Constants.FINAL_IDENTIFIER = "";
		Constants.APP_DEVICE_ID = null;
		Constants.BM75DeviceConfiguration = null; 
		Constants.BM85DeviceConfiguration = null;
		Constants.BC57DeviceConfiguration = null;
		Constants.BM57DeviceConfiguration = null;
		Constants.GL50DeviceConfiguration = null;
		Constants.PO60DeviceConfiguration = null;
		Constants.BC85DeviceConfiguration = null;
		Constants.Bm77DeviceConfiguration = null;
		Constants.currentBc85User = null;
		Constants.currentBm77User = null;
		Constants.currentBm75User = null;
		Constants.currentBm85User = null;
		Constants.currentBc57User = null;
		Constants.currentBm57User = null;
		
		long cnt = 0;
		
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		Log.i("UserId", "" + Constants.USER_ID);
		// Check already in DB
		String updateUser = "Select * from User"
				+ " where UserId=" + userId;
		Cursor cursor = myDb.rawQuery(updateUser, null);

		if (cursor != null && cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {

				ContentValues cv = new ContentValues();
				// The boolean false is stored by SQLite as the integer 0.
				cv.put("IsLastActive", false);
				cnt = myDb.update("User", cv,
						"UserId=" + userId, null);
				Log.i("User IsLast Active", "true");
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();

		// Navigation runs even when no row was updated.
		Intent intent = new Intent(getApplicationContext(),WelcomeScreen.class);
		startActivity(intent);
		finish();
		ApplicationMgmt.closeTabbedActivity();
		return cnt;
	}

	/**
	 * Deletes the current user through UserDataHelper, then resets the same static fields as
	 * updateActiveUser. It also replaces the activity sensor settings and the AS80, AS81 and AW85
	 * device settings with new empty objects, so later null checks on them pass.
	 */
	public void deleteUser() {
		
		try {
			userDataHelper.deleteUser(Constants.USER_ID, SynchronizationFragment.this, TAG);
			Constants.USER_ID = 0;
			Constants.PASSWORD = "";
			Constants.FIRST_NAME = "";
			Constants.LAST_NAME = "";
			Constants.DOB = "";
			Constants.HeightCM = 0;
			Constants.HeightFeet = 0;
			Constants.HeightInch = 0;
			Constants.IS_CLOUD = false;
			Constants.IS_GUEST = false;
			Constants.Gender = 0;
			Constants.FINAL_IDENTIFIER = "";
			Constants.APP_DEVICE_ID = null;
			Constants.BM75DeviceConfiguration = null; 
			Constants.BM85DeviceConfiguration = null;
			Constants.BC57DeviceConfiguration = null;
			Constants.BC85DeviceConfiguration = null;
			Constants.Bm77DeviceConfiguration = null;
			Constants.BM57DeviceConfiguration = null;
			Constants.GL50DeviceConfiguration = null;
			Constants.PO60DeviceConfiguration = null;
			
			Constants.currentBm75User = null;
			Constants.currentBm85User = null;
			Constants.currentBc57User = null;
			Constants.currentBm57User = null;
			Constants.currentBc85User = null;
			//BM77
			Constants.currentBm77User = null;
			Constants.currentUserActivitySensorSettings = null;
			Constants.currentUserActivitySensorSettings = new ActivitySensorSettings();
			//AS80
			Constants.currentUserAsDeviceSettingsForAS80 = null;
			Constants.currentUserAsDeviceSettingsForAS80 = new ASDeviceSettings();
			//AS81
			Constants.currentUserAsDeviceSettingsForAS81 = null;
			Constants.currentUserAsDeviceSettingsForAS81 = new ASDeviceSettings();
			//AW85
			Constants.currentUserAsDeviceSettingsForAW85 = null;
			Constants.currentUserAsDeviceSettingsForAW85 = new ASDeviceSettings();
		} catch (Exception e) {
			Log.e(TAG, "deleteUser()", e);
			log.error("deleteUser() - ", e);
		}
		finally {
			Intent intent = new Intent(getApplicationContext(),WelcomeScreen.class);
			startActivity(intent);
			finish();
			ApplicationMgmt.closeTabbedActivity();
		}
	}
	
	/**
	 * @return true if Internet is available else false
	 */
	@Override
    public boolean haveInternet() {

			boolean result = false;
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo info = cm.getActiveNetworkInfo();
			// test for connection
			if (info != null) {
				if (info.isConnected()) {
					result = true;
				}
			}
			return result;
	}
	@Override
	public void finish() {
        Constants.IS_NEW_TASK = true;
		super.finish();
	}
	/**
	 * Checks a password typed after result 3 against the server and returns the parsed details, or
	 * null on any exception. A null result shows a server error. A result without an encrypted
	 * password counts as rejected, and OK logs the user out. Otherwise the password is stored, the
	 * User row is queued, and a new SynchronizationTask runs.
	 */
	private class CheckUserTask extends AsyncTask<String, Void, GetValidateUserDetails> {


		@Override
		protected void onPreExecute() {
			if (progressDialog == null)
				progressDialog = new ProgressDialog(SynchronizationFragment.this);
			progressDialog.setMessage(getResources()
					.getString(R.string.login_dialog_desc));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected GetValidateUserDetails doInBackground(String... params) {
			try {

				gson = new Gson();
				String webResponse = GetValidateUserService.callWebErvice(
						Constants.EMAIL_ID, params[0]);
				return gson.fromJson(webResponse, GetValidateUserDetails.class);

			} catch (Exception e) {
				Log.e(TAG,"CheckUserTask", e);
				log.error("CheckUserTask - ", e);
				return null;

			}
		}

		@Override
		protected void onPostExecute(GetValidateUserDetails result) {
			if (progressDialog.isShowing()) 
				progressDialog.dismiss();
			
			if (result == null) {
				showError(getString(R.string.ServerRequest_Msg_Failed));
				return;
			}

			if (result.getEncryptedPassword() == null) {
				
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SynchronizationFragment.this);
				alertDialogBuilder.setTitle(R.string.Alert_Header);
				alertDialogBuilder.setMessage(getResources().getString(R.string.Invalid_Password));
				alertDialogBuilder.setNeutralButton(R.string.Btn_Ok,new AlertDialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
						updateActiveUser();
					}
				});
				alertDialogBuilder.create().show();
				
			} else {
				
				// The row is updated before manageHistory snapshots it, so the queued JSON already
				// carries the new password and time stamps.
				updateAccountSettings(result.getEncryptedPassword().toString());
				manageHistory();
				new SynchronizationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	/**
	 * Returns a code: -1 when the version-check response contains a "Message" key, 8 when it
	 * parses to false, 9 on any exception, and otherwise whatever startSynchronization returns.
	 */
	private class SynchronizationTask extends
			AsyncTask<Void, Void,Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			
			try {
				
				String responseData = CheckSyncVersionService.callWebErvice();
				boolean isResetKey = false;
				
				// -1 has no branch in onPostExecute, so for this response only the progress dialog
				// is dismissed and the flag cleared.
				if(!responseData.contains("\"Message\"")) {

					// Boolean.valueOf is true only for "true" in any letter case; "True" starts
					// syncing, while "1" gives false and code 8.
					isResetKey = Boolean.valueOf(responseData);
					
					if(isResetKey) {
						
						Synchronization sync = new Synchronization(SynchronizationFragment.this);
						return sync.startSynchronization();	
					}
					else {
						
						return 8;
					}
				}
				else {
					
					return -1;
				}
				
			} catch (Exception e) {
				Log.e(TAG, "SynchronizationTask", e);
				log.error("SynchronizationTask - ", e);
				
				return 9;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (progressDialog.isShowing())
				progressDialog.dismiss();

			// The flag is cleared before any follow-up dialog, so a new manual sync can be started
			// while these dialogs are open.
			Constants.IS_MANUAL_SYNC_RUNNING = false;
			
			if (result == 8) {
				showError(getResources().getString(R.string.Synchronization_Version_NotMatched));
			} 
			else if (result == 9) {
				
				showError(getResources().getString(R.string.ServerRequest_Msg_Failed));
			}
			else if (result == 0) {
				
				Toast.makeText(
						SynchronizationFragment.this,
						getString(R.string.Progress_Synchronization_Completed),Toast.LENGTH_SHORT).show();
			} 
			else  if (result == 1) {
				
				Toast.makeText(
						SynchronizationFragment.this,
						getString(R.string.Progress_Synchronization_Completed),Toast.LENGTH_SHORT).show();

			} 
			else if (result == 4) {
				
				// Code 4: the profile was deleted on the web. Keep turns the user into a guest;
				// delete may first remove an AW85 device. The dialog cannot be cancelled, so one
				// choice must be made.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SynchronizationFragment.this);
				alertDialogBuilder.setTitle(R.string.Alert_Header);
				alertDialogBuilder.setMessage(getResources().getString(R.string.Deleted_Profile_Web));
				alertDialogBuilder.setPositiveButton(R.string.Alert_btn_KeepProfile, new AlertDialog.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Constants.IS_GUEST = true;
								makeGuestuser();
							}
						});
				alertDialogBuilder.setNegativeButton(R.string.Alert_btn_DeleteProfile,new AlertDialog.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								showAlertForAW85Removal();
							}
						});
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.create().show();
				
			} 
			else if (result == 3) {

				// Code 3: asks for the current password. OK with blank input leaves the dialog
				// open; cancel logs the user out.
				final Dialog dialog = new Dialog(SynchronizationFragment.this);
				dialog.setContentView(R.layout.dialog_current_password);
				dialog.setTitle(getString(R.string.app_name));

				ed_Password = (EditText) dialog.findViewById(R.id.edPassword);
				Button btn_ok = (Button) dialog.findViewById(R.id.buttonSet);
				Button btn_cancel = (Button) dialog.findViewById(R.id.buttonCancel);

				btn_ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The check trims, so spaces-only input does nothing, but the untrimmed
						// text is what gets sent.
						if (ed_Password.getText().toString().trim().length() > 0) {

							dialog.dismiss();
							// The dialog is already dismissed here, so without internet the user
							// sees only the error and must start syncing again.
							if (haveInternet()) {
                                try {
                                    new CheckUserTask().execute(new String[]{ed_Password.getText().toString()});
                                } catch (Exception e) {
                                    Log.e(TAG, "SynchronizationTask", e);
                                    log.error(TAG + " SynchronizationTask - ", e);
                                }
                            } else {
								showError(getString(R.string.ServerRequest_Msg_Failed));
							}
						}
					}
				});
				btn_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						updateActiveUser();
					}
				});
				dialog.setCancelable(false);
				dialog.show();
			} 
			else if (result == 5) {
				// Code 5: the account is blocked; acknowledging the alert logs the user out.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SynchronizationFragment.this);
				alertDialogBuilder.setTitle(R.string.Alert_Header);
				alertDialogBuilder.setMessage(getResources().getString(R.string.Account_Blocked));
					alertDialogBuilder.setNeutralButton(R.string.Btn_Ok,
				new AlertDialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						updateActiveUser();
					}
				});
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.create().show();
			}
		}

		@Override
		protected void onPreExecute() {

			if (progressDialog == null)
				progressDialog = new ProgressDialog(SynchronizationFragment.this);
			progressDialog.setMessage(getResources().getString(R.string.Progress_Synchronization));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * Shows a plain alert whose single OK button only dismisses it; every error message on this
	 * screen goes through here.
	 */
	private void showError(String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SynchronizationFragment.this);
		alertDialogBuilder.setTitle(R.string.Alert_Header);
		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setNeutralButton(R.string.Btn_Ok,new AlertDialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
}
