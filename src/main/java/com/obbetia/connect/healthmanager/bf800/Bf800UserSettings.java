/*
 * Screen for creating a user on the scale over BLE, or editing one that already exists, from a set
 * of initials and an activity level of 1 to 5 chosen on a five-step seek bar. The launching
 * intent's mode picks the path. In APP_USER mode the create menu item picks a uuid and calls
 * createUser: a stored uuid is reused, one is computed locally for guest or offline use, or it is
 * fetched from the server after a sync-version check and a token login. In EXISTING mode, pressing
 * back sends an update when anything has changed. Results come back as bus events, handled on the
 * UI thread while the activity is registered between onResume and onPause. A successful create
 * writes the user to the local database and opens the allocation screen, and a successful update
 * writes back and finishes.
 */
package com.obbetia.connect.healthmanager.bf800;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.Application.ApplicationMgmt;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.AccessToken;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.webservices.CheckSyncVersionService;
import com.obbetia.connect.healthmanager.core.webservices.ExpireAccessTokenService;
import com.obbetia.connect.healthmanager.core.webservices.GetAccessTokenService;
import com.obbetia.connect.healthmanager.core.webservices.GetMaxUUIDfromUserDevicesService;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.util.BaseActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.google.gson.Gson;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.UserCreated;
import com.dalnenor.bleapi.events.UserUpdated;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as both the change listener and the touch listener of the same seek bar: onTouch snaps
 * the bar to a step, and onProgressChanged turns that step into a level and its description.
 */
public class Bf800UserSettings extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

	private Logger log = null;
	private static final String TAG = Bf800UserSettings.class.getSimpleName();
	private BleApi mBleApi = null;
	private SeekBar sbActivityLevel = null;
	private TextView tvActivityLevelDesc = null;
	private TextView indicatorText1, indicatorText2, indicatorText3,indicatorText4,indicatorText5;
	private EditText etInitials = null;
	/**
	 * One-based level, always progress + 1, so progress 0 to 4 gives 1 to 5.
	 */
	private int activityLevel = 0;
	public static final int EXISTING = 0;
	public static final int APP_USER = 1;
	public static final int SCALE_USER = 2;
	private int mode = -1; // one of EXISTING, APP_USER, SCALE_USER
	
	/**
	 * In EXISTING mode this is the same object as Constants.currentBF800User, not a copy, so
	 * setters on it also change that shared user.
	 */
	private DeviceClientDetails currentUser = new DeviceClientDetails();
	/**
	 * Holds the row the data helper returns for this device configuration in APP_USER mode. When
	 * its uuid is above zero, create reuses that uuid and a successful create updates this row
	 * instead of inserting a new one.
	 */
	private DeviceClientDetails deletedUser = new DeviceClientDetails();
	private DeviceDataHelper deviceDataHelper = null;
	/**
	 * Set by GetMaxUuidTask after a valid login and sent back in the request that expires the
	 * token.
	 */
	private String currentAccessToken = "";
	/**
	 * Cleared at the start of each server fetch; onPostExecute treats any non-empty value as a
	 * received uuid.
	 */
	private String uuidReceivedFromServer = "";
	/**
	 * Created once by CheckSyncVersion and reused after that. It stays visible through
	 * GetMaxUuidTask and is dismissed by whichever step ends the flow, or by a disconnect.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Passed through unchanged to the allocation screen.
	 */
	private int from = 0;
	/**
	 * Only the first UserCreated event after each tap on the create item is handled. It is set
	 * back to true in onOptionsItemSelected and before each retry with the next uuid.
	 */
	private boolean isFirstResponse = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bf800_user_settings);

		Drawable d = getResources().getDrawable(R.drawable.navigationbar);
		getActionBar().setBackgroundDrawable(d);
		getActionBar().setTitle("");
		getActionBar().setDisplayShowHomeEnabled(false);
		Bundle bundle = getIntent().getExtras();
		// Mode and From are read only when the "mode" key is present. Otherwise mode stays -1,
		// neither setup branch below runs, and the create path does nothing.
		if (bundle.containsKey("mode")) {
			mode = bundle.getInt("mode");
			from = bundle.getInt("From");
		}
		log = LoggerFactory.getLogger(Bf800UserSettings.class);
		deviceDataHelper = new DeviceDataHelper(this);
		this.sbActivityLevel = (SeekBar) findViewById(R.id.sbActivityLevel);
		this.tvActivityLevelDesc = (TextView) findViewById(R.id.tvActivityLevelDesc);
		this.etInitials = (EditText) findViewById(R.id.etInitials);
		indicatorText1 = (TextView) findViewById(R.id.tv1);
		indicatorText2 = (TextView) findViewById(R.id.tv2);
		indicatorText3 = (TextView) findViewById(R.id.tv3);
		indicatorText4 = (TextView) findViewById(R.id.tv4);
		indicatorText5 = (TextView) findViewById(R.id.tv5);
		this.etInitials.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					handled = true;
				}
				return handled;
			}
		});
		// register Listener
		this.sbActivityLevel.setOnSeekBarChangeListener(this);
		sbActivityLevel.setOnTouchListener(this);
		// Max 4 gives the five positions 0 to 4 that onTouch snaps to.
		this.sbActivityLevel.setMax(4);
		this.sbActivityLevel.setProgress(2);

		// get the BLE API instance
		try {
			this.mBleApi = BleApi.getInstance(getApplicationContext());
			this.mBleApi.setScaleDataTransferMode(1);
		} catch (BleNotEnableException e) {
			log.error("Ble feature is not enabled : " + e.getMessage());
			e.printStackTrace();
		} catch (BleNotSupportedException e) {
			log.error("Ble feature is not supported : " + e.getMessage());
			e.printStackTrace();
		}
		if (mode == EXISTING) {
			this.currentUser = Constants.currentBF800User;
			setValues();
		} else if (mode == APP_USER) {
			deletedUser = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF800DeviceConfiguration.getId());
			currentUser = new DeviceClientDetails();
			// Reuses the initials, level and uuid of the previously stored user and shows them
			// through setValues.
			if (deletedUser != null && deletedUser.getUuid() > 0) {
				currentUser.setInitial(deletedUser.getInitial());
				currentUser.setActivityLevel(deletedUser.getActivityLevel());
				currentUser.setUuid(deletedUser.getUuid());
				setValues();
			}
			// Gender, height and date of birth always come from the shared Constants profile, not
			// from this screen.
			currentUser.setGender(Constants.Gender);
			currentUser.setHeight(Constants.HeightCM);
			currentUser.setDob(Constants.DOB);
			Log.d("DOB", "Create->" + currentUser.getDob());
			currentUser.setDeviceClientRelationshipId(Constants.BF800DeviceConfiguration.getId());
			// Reads the seek bar after setValues, so a reused user's level wins over the default
			// of 3.
			currentUser.setActivityLevel(sbActivityLevel.getProgress() + 1);
		}
		ApplicationMgmt.setBf800UserSettings(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.bf800_user_menu, menu);
		MenuItem next_menu = menu.findItem(R.id.action_creat_user);
		// The create item is shown in APP_USER and SCALE_USER modes and hidden in EXISTING mode,
		// where changes are saved from onBackPressed instead.
		if (this.mode == APP_USER) {
			next_menu.setVisible(true);
		} else if (this.mode == SCALE_USER) {
			next_menu.setVisible(true);
		} else if (this.mode == EXISTING) {
			next_menu.setVisible(false);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_creat_user:
			// Re-arms the guard so the first UserCreated event after this tap is handled.
			isFirstResponse = true;
			onNextMenuClicked();
			break;
			
		default:
			 return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Fails on initials that are empty or only whitespace, and then shows the required-field
	 * message with the initials label appended.
	 */
	private boolean validation() {
		boolean isValidate = true;
		String userInitials = etInitials.getText().toString();
		String str = getString(R.string.Validations_RequireFieldMessage);
		if (userInitials.trim().length() == 0) {
			str += "\n" + getString(R.string.DeviceSettings_lblInitial);
			isValidate = false;
		}
		if (!isValidate) {
			showAlertMessage(str);
		}
		return isValidate;
	}

	/**
	 * Acts only in APP_USER mode and only after validation passes. It chooses the uuid in this
	 * order: the reused uuid of deletedUser, then a local guest range, then the server when online
	 * with no stored uuid, and otherwise a local offline range.
	 */
	private void onNextMenuClicked() {

		if (validation()) {

			if (mode == APP_USER) {

				if (deletedUser.getUuid() > 0) {
					long maxValue = deletedUser.getUuid();
					createUser(maxValue);
				} else {

					// A result of 0 is treated as no stored uuid for this user; any other value is
					// used as a starting point.
					int value = deviceDataHelper.GetUuidIfAlreadyExists(Constants.USER_ID);
					if (Constants.IS_GUEST) {
						// The guest range counts only uuids from 101 to 998, so the result is one
						// above the largest of them, or 101 if there are none. Example: device
						// users 101, 105 and 1200 give 106.
						long maxValue = 101;

						if (value == 0) {
							for (DeviceClientDetails currentDeviceClientDetails : Constants.BF800DeviceConfiguration.getUsersOnDevices()) {
								// get max uuid and add 1 to it
								if (currentDeviceClientDetails.getUuid() >= maxValue
										&& currentDeviceClientDetails.getUuid() < 999) {
									maxValue = currentDeviceClientDetails.getUuid() + 1;
								}
							}
						} else {
							// The stored uuid is moved up by one for each listed device user whose
							// uuid equals the current value, checked in list order. Example: a
							// stored 120 with users 120 then 121 gives 122.
							maxValue = value;
							for (DeviceClientDetails currentDeviceClientDetails : Constants.BF800DeviceConfiguration.getUsersOnDevices()) {
								if (currentDeviceClientDetails.getUuid() == maxValue) {
									maxValue = maxValue + 1;
								}
							}
						}
						// Guest users are always created as offline users.
						this.currentUser.setOfflineUser(true);
						createUser(maxValue);
					} else {
						// Not Guest
						if (haveInternet()) {
							// With no stored uuid the uuid comes from the server. CheckSyncVersion
							// starts first and, when the version matches, chains to
							// GetMaxUuidTask, which calls createUser.
							if(value == 0){
								this.currentUser.setOfflineUser(false);
								new CheckSyncVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}else{
								//Have internet but already got UUID
								createUser(value);
							}
							
						} else {
						
							
							long maxValue = 1001;
							if(value == 0){
								// The offline range counts uuids at or above 1001 and
								// below 9999. Example: users 1003 and 1010 give 1011.
								for (DeviceClientDetails currentDeviceClientDetails : Constants.BF800DeviceConfiguration.getUsersOnDevices()) {
									// get max uuid and add 1 to it
									if (currentDeviceClientDetails.getUuid() >= maxValue
											&& currentDeviceClientDetails.getUuid() < 9999) {
										maxValue = currentDeviceClientDetails.getUuid() + 1;
									}
								}
							}else{
								// Same step-up as in the guest branch, starting from the stored
								// uuid.
								maxValue = value;
								for (DeviceClientDetails currentDeviceClientDetails : Constants.BF800DeviceConfiguration.getUsersOnDevices()) {
									if (currentDeviceClientDetails.getUuid() == maxValue) {
										maxValue = maxValue + 1;
									}
								}
							}
							this.currentUser.setOfflineUser(true);
							createUser(maxValue);
						}
					}
				}
			}
		}
	}

	/**
	 * Sends a create request to the scale. The result arrives later as a UserCreated event and is
	 * routed through onCreateUser to showUserCreationResponse.
	 */
	private void createUser(long aiUserId) {

		try {
			// The uuid and trimmed initials are written to currentUser first, because
			// showUserCreationResponse later reads the uuid from it and status 2 increments it.
			this.currentUser.setUuid(aiUserId);
			this.currentUser.setInitial(etInitials.getText().toString().trim());
			int[] bdate = new int[3];
			// Logic to Fill in the date
			SimpleDateFormat DateforDeviceFormat = new SimpleDateFormat(
					"yyyy-MM-dd", Locale.getDefault());

			// Constants.DOB must contain a "T"; the text before the last one is parsed as a date.
			// Example: "1980-04-15T00:00:00.000" gives [1980, 3, 15], since Calendar months start
			// at 0. A missing "T" throws, the catch below logs it, and no request is sent.
			Date date = DateforDeviceFormat.parse(Constants.DOB.substring(0,
					Constants.DOB.lastIndexOf("T")));
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			bdate[0] = cal.get(Calendar.YEAR);
			bdate[1] = cal.get(Calendar.MONTH);
			bdate[2] = cal.get(Calendar.DATE);
			// Logic to Fill in the date ends
			// logic to fill in the gender
			int gender = this.currentUser.getGender() == 1 ? 'M' : 'F';
			this.mBleApi.createUser(this.currentUser.getUuid(),
					this.currentUser.getInitial(), bdate, 
					this.currentUser.getHeight(), (char) gender,
					this.currentUser.getActivityLevel());
			Log.d(TAG, "Current Activity Level:" + this.currentUser.getActivityLevel());
		} catch (Exception ex) {
			log.error("Error in createUser method", ex);
		}

	}

	/**
	 * Handles the create status. 0 stores the user and moves on, 1 and 3 show an alert, 2 retries
	 * with the next uuid, and any other status does nothing.
	 */
	private void showUserCreationResponse(int aiStatus) {

		switch (aiStatus) {
		case 0:

			// With no earlier record a new row is inserted; otherwise the earlier row is rewritten
			// with the new uuid and values. In both cases the row is marked as an offline user.
			if (deletedUser.getUuid() == 0) {
				DeviceClientDetails currentDeviceClientDetails = new DeviceClientDetails();
				currentDeviceClientDetails.setDeviceClientRelationshipId(Constants.BF800DeviceConfiguration.getId());
				currentDeviceClientDetails.setUuid(currentUser.getUuid());
				currentDeviceClientDetails.setDob(Constants.DOB);
				currentDeviceClientDetails.setInitial(this.etInitials.getText().toString().trim());
				currentDeviceClientDetails.setHeight(Constants.HeightCM);
				currentDeviceClientDetails.setGender(Constants.Gender);
				currentDeviceClientDetails.setActivityLevel(this.sbActivityLevel.getProgress()+1);
				currentDeviceClientDetails.setOfflineUser(true);
				deviceDataHelper.insertIntoDeviceClientDetails(currentDeviceClientDetails);
			} else {

				 if (deletedUser != null && deletedUser.getUuid() > 0) {
					deletedUser.setDeviceClientRelationshipId(Constants.BF800DeviceConfiguration.getId());
					deletedUser.setUuid(currentUser.getUuid());
					deletedUser.setDob(Constants.DOB);
					deletedUser.setInitial(this.etInitials.getText().toString().trim());
					deletedUser.setHeight(Constants.HeightCM);
					deletedUser.setGender(Constants.Gender);
					deletedUser.setActivityLevel(this.sbActivityLevel.getProgress() + 1);
					deletedUser.setOfflineUser(true);
					deviceDataHelper.updateDeviceClientDetails(deletedUser);
				}
			}
			// Reloads the user from the database so later screens see the stored row.
			Constants.currentBF800User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF800DeviceConfiguration.getId());
			// This activity is not finished here, so it stays on the back stack under the
			// allocation screen.
			moveToAllocationScreen();
			break;
		case 1:
			showAlertMessage(getString(R.string.Validations_NoMoreSlotsOnDevice));
			break;
		case 2:
			// Example: if uuid 1011 gets status 2, the request is sent again with 1012. The guard
			// is re-armed so that reply is handled, and this repeats until another status comes
			// back.
			currentUser.setUuid(currentUser.getUuid() + 1);
			isFirstResponse = true;
			createUser(currentUser.getUuid());
			break;
		case 3:
			showAlertMessage(getString(R.string.Validations_InitialsAlreadyTaken));
			break;
		}
	}

	private void moveToAllocationScreen() {

		Intent allocationScreen = new Intent(Bf800UserSettings.this, Bf800UserAllocation.class);
		allocationScreen.putExtra("mode", mode);
		allocationScreen.putExtra("From", from);
		startActivity(allocationScreen);

	}

	private void setValues() {
		this.etInitials.setText(this.currentUser.getInitial());
		Log.d(TAG, "Current Activity Level:" + this.currentUser.getActivityLevel());
		// Maps level 1 to 5 back to progress 0 to 4. This fires onProgressChanged, which refreshes
		// the description.
		this.sbActivityLevel.setProgress(this.currentUser.getActivityLevel() - 1);
	}

	// event handlers
	@Subscribe
	public void onDeviceDisconnected(Bf800DeviceDisconnected PEvent) {
		// Work is posted to the UI thread because it dismisses a dialog and finishes activities.
		// The related user-management screens are closed along with this one.
		runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ApplicationMgmt.closeBf800UserManagement();
				ApplicationMgmt.closebf800SelectedScaleSettings();
				finish();
			}
		});
	}

	@Subscribe
	public void onCreateUser(final UserCreated PEvent) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Drops any later UserCreated events until isFirstResponse is set again by the
				// menu tap or a status-2 retry.
				if (isFirstResponse) {
					isFirstResponse = false;
					showUserCreationResponse(PEvent.getStatus());
				}

			}
		});
	}

	@Subscribe
	public void onUpdateUser(final UserUpdated PEvent) {
		runOnUiThread(new Runnable() {
			public void run() {

				// Status 0 saves the edited values to the database, copies initials, date of
				// birth, gender and height into the matching in-memory device user, and then
				// finishes. Status 2 shows the initials-taken alert, and other statuses do
				// nothing.
				if (PEvent.getStatus() == 0) {
					currentUser.setInitial(etInitials.getText().toString().trim());
					currentUser.setActivityLevel(sbActivityLevel.getProgress() + 1);
					currentUser.setDob(Constants.DOB);
					deviceDataHelper.updateDeviceClientDetails(currentUser);
					for (DeviceClientDetails currentDeviceClientDetails : Constants.BF800DeviceConfiguration.getUsersOnDevices()) {
						if (currentDeviceClientDetails.getUuid() == currentUser.getUuid()) {
							try {
								currentDeviceClientDetails.setInitial(currentUser.getInitial());
								currentDeviceClientDetails.setDob(currentUser.getDob());
								currentDeviceClientDetails.setGender(currentUser.getGender());
								currentDeviceClientDetails.setHeight(currentUser.getHeight());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					finish();
				} else if (PEvent.getStatus() == 2) {
					showAlertMessage(getString(R.string.Validations_InitialsAlreadyTaken));
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.mBleApi != null) {
			// Registration here and removal in onPause mean the BLE event handlers are called only
			// while this screen is in the foreground.
			this.mBleApi.registerForNotifications(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// unRegisterForNotifications to the BLE Service
		if (this.mBleApi != null) {
			this.mBleApi.unRegisterForNotifications(this);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// In EXISTING mode currentUser is left alone, so onBackPressed can compare the slider with
		// the stored level to detect a change.
		this.activityLevel = progress + 1;
		if (this.mode != EXISTING) {
			this.currentUser.setActivityLevel(activityLevel);
		}
		setActivityLevelDescription(this.activityLevel);

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Values outside 1 to 5 clear the description text.
	 */
	private void setActivityLevelDescription(int ActivityLevelValue) {
		String activityLeveldesc = "";
		switch (ActivityLevelValue) {
		case 1:
			activityLeveldesc = getResources().getString(R.string.DeviceSettings_lblActivityLevel1);
			break;
		case 2:
			activityLeveldesc = getResources().getString(R.string.DeviceSettings_lblActivityLevel2);
			break;
		case 3:
			activityLeveldesc = getResources().getString(R.string.DeviceSettings_lblActivityLevel3);
			break;
		case 4:
			activityLeveldesc = getResources().getString(R.string.DeviceSettings_lblActivityLevel4);
			break;
		case 5:
			activityLeveldesc = getResources().getString(R.string.DeviceSettings_lblActivityLevel5);
			break;
		default:
			break;
		}
		this.tvActivityLevelDesc.setText(activityLeveldesc);
	}

	/**
	 * Shows a one-button alert that only dismisses itself.
	 */
	private void showAlertMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.Alert_Header));
		builder.setCancelable(true);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.Ok), null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Builds the login body by string concatenation. With isNew false it adds CurrentAccessToken,
	 * which is the form used to expire the token.
	 */
	private String getAccessTokenJsonData(boolean isNew) {
		String jsonData = "{";

		if (isNew) { // If we get new access token
			jsonData += "\"UserName\":\"" + Constants.EMAIL_ID + "\",";
			jsonData += "\"Password\":\"" + Constants.encryptedPassword + "\",";
			jsonData += "\"FinalIdentifier\":\"" + Constants.FINAL_IDENTIFIER + "\",";
			jsonData += "\"LoginPlatform\":\"Android\"";

		} else {
			jsonData += "\"UserName\":\"" + Constants.EMAIL_ID + "\",";
			jsonData += "\"Password\":\"" + Constants.encryptedPassword + "\",";
			jsonData += "\"FinalIdentifier\":\"" + Constants.FINAL_IDENTIFIER + "\",";
			jsonData += "\"LoginPlatform\":\"Android\",";
			jsonData += "\"CurrentAccessToken\":\"" + currentAccessToken + "\"";
		}
		jsonData += "}";
		return jsonData;
	}

	// Fetches the max UUID for a new scale user from the server
	private class GetMaxUuidTask extends AsyncTask<Long, Void, Integer> {

		@Override
		protected Integer doInBackground(Long... params) {

			try {
				// Cleared first so that a failure below leaves onPostExecute with an empty value.
				uuidReceivedFromServer = "";
				String responseServer = GetAccessTokenService.callWebErvice(getAccessTokenJsonData(true));
				Gson gson = new Gson();
				AccessToken tempToken = gson.fromJson(responseServer, AccessToken.class);
				// A "Valid" status fetches the uuid with the new token, keeps the raw response,
				// and then expires the token. Other statuses map to 4 (Deleted), 3 (InValid), 5
				// (Locked) or 6 (any other). An exception, or the valid path, returns -1.
				if (tempToken.getUserStatus().equals("Valid")) {

					currentAccessToken = tempToken.getAccessToken();

					responseServer = GetMaxUUIDfromUserDevicesService
							.callWebErvice(currentAccessToken);
					Log.d(TAG, "Response For uuid: " + responseServer);
					uuidReceivedFromServer = responseServer;
					ExpireAccessTokenService.callWebErvice(getAccessTokenJsonData(false));
				} else if (tempToken.getUserStatus().equals("Deleted")) {
					return 4;
				} else if (tempToken.getUserStatus().equals("InValid")) {
					return 3;
				} else if (tempToken.getUserStatus().equals("Locked")) {
					return 5;
				} else {
					return 6;
				}
			} catch (Exception e) {
				log.error("Error while getting maxuuid for scale user", e);
			}

			return -1;
		}

		@Override
		protected void onPostExecute(Integer Result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// A received value that does not parse as a long is logged, and no user is created.
			if (!uuidReceivedFromServer.equals("")) {
				// Received UUID from the server.
				// Now create user with the given UUID
				try {
					long uuid = Long.parseLong(uuidReceivedFromServer);
					createUser(uuid);
				} catch (Exception e) {
					log.error("Error while parsing uuid", e);
					Log.d(TAG, "Error while parsing uuid");
					e.printStackTrace();
				}
			} else if (Result == 5) {
				showAlertMessage(getResources().getString(R.string.Account_Blocked));
			} else if (Result >= 3 && Result <= 6) {
				showAlertMessage(getResources().getString(R.string.ServerRequest_Msg_Failed));
			}

		}

	}

	@Override
	public void finish() {
		super.finish();
		// Runs on every call to finish(), including those after a successful update and after a
		// disconnect.
		Constants.IS_NEW_TASK = true;

	}

	@Override
	public void onBackPressed() {
		// In EXISTING mode, back saves instead of leaving when something changed. A failed
		// validation keeps the screen open with an alert, and no change leaves normally. Otherwise
		// updateUser is sent and the screen stays until onUpdateUser finishes it.
		if (mode == EXISTING) {
			if (this.validation()) {
				// compare changed data
				if (this.etInitials.getText().toString().equals(this.currentUser.getInitial())
						&& this.sbActivityLevel.getProgress() + 1 == this.currentUser.getActivityLevel()
						&& this.currentUser.getDob().equals(Constants.DOB)
						&& this.currentUser.getHeight() == Constants.HeightCM
						&& this.currentUser.getGender() == Constants.Gender) {
					super.onBackPressed();
				} else {
					try {
						// The comparison above uses the untrimmed text, while the update sends the
						// trimmed initials.
						String initial = etInitials.getText().toString().trim();
						int level = this.sbActivityLevel.getProgress() + 1;

						Log.d("DOB", "Update->" + Constants.DOB);
						int[] bdate = new int[3];

						// Logic to Fill in the date
						SimpleDateFormat DateforDeviceFormat = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
						Date date = DateforDeviceFormat.parse(Constants.DOB);
						Calendar cal = Calendar.getInstance();
						cal.setTime(date);
						bdate[0] = cal.get(Calendar.YEAR);
						bdate[1] = cal.get(Calendar.MONTH);
						bdate[2] = cal.get(Calendar.DATE);
						// Logic to Fill in the date ends
						// logic to set the gender
						int gender = (this.currentUser.getGender() == 1) ? 'M'
								: 'F';
						this.mBleApi.updateUser(this.currentUser.getUuid(),
								initial, bdate, 
								this.currentUser.getHeight(), (char) gender,
								level);
					} catch (Exception ex) {
						log.error("Error while updating user", ex);
						ex.printStackTrace();
					}
				}
			}

		} else {
			// Modes other than EXISTING leave with the normal back behaviour.
			super.onBackPressed();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Snaps a touch to the nearest of five anchors. The anchors are the indicator labels' x
		// positions plus offsets scaled by Constants.multiplicationFactor. Between two
		// neighbouring anchors the midpoint decides the step: with anchors at 0 and 40, a touch at
		// 15 gives progress 0 and one at 25 gives 1. A touch exactly on an anchor, or left of the
		// first, changes nothing.
		if (event.getAction() == MotionEvent.ACTION_DOWN ||  event.getAction() == MotionEvent.ACTION_MOVE) {

			float smallDecreaseposition1 = indicatorText1.getX();
			float mediumDecreaseposition2 = (float) (indicatorText2.getX()+ (4*Constants.multiplicationFactor));
			float constantDecreaseposition3 = (float) (indicatorText3.getX()+ (14*Constants.multiplicationFactor));
			float smallIncreaseposition4 = (float) (indicatorText4.getX()+ (22*Constants.multiplicationFactor));
			float mediumIncreaseposition5 = (float) (indicatorText5.getX()+ (33*Constants.multiplicationFactor));

			float thumbPosition = event.getX();

			if (thumbPosition > smallDecreaseposition1 && thumbPosition < mediumDecreaseposition2) {
				float positionDifference = (mediumDecreaseposition2 - smallDecreaseposition1) / 2;
				if ((thumbPosition - smallDecreaseposition1) < positionDifference)
					sbActivityLevel.setProgress(0);// set the seekbarthumb
													// to small decrease
				else
					sbActivityLevel.setProgress(1);// set the seekbarthumb
													// to medium decrease

			} else if (thumbPosition > mediumDecreaseposition2 && thumbPosition < constantDecreaseposition3) {
				float positionDifference = (constantDecreaseposition3 - mediumDecreaseposition2) / 2;
				if ((thumbPosition - mediumDecreaseposition2) < positionDifference)
					sbActivityLevel.setProgress(1);// set the seekbarthumb
													// to medium decrease
				else
					sbActivityLevel.setProgress(2);// set the seekbarthumb to
													// no increase

			} else if (thumbPosition > constantDecreaseposition3 && thumbPosition < smallIncreaseposition4) {
				float positionDifference = (smallIncreaseposition4 - constantDecreaseposition3) / 2;
				if ((thumbPosition - constantDecreaseposition3) < positionDifference)
					sbActivityLevel.setProgress(2);// set the seekbarthumb to
													// no increase
				else
					sbActivityLevel.setProgress(3);// set the seekbarthumb to
													// small increase

			} else if (thumbPosition > smallIncreaseposition4) {
				float positionDifference = (mediumIncreaseposition5 - smallIncreaseposition4) / 2;
				if ((thumbPosition - smallIncreaseposition4) < positionDifference)
					sbActivityLevel.setProgress(3);// set the seekbarthumb to
													// small increase
				else
					sbActivityLevel.setProgress(4);// set the seekbarthumb to
													// medium increase

			}
		}
		// Returning true consumes every event, so the seek bar's own drag handling never runs and
		// only the snapping above moves the thumb.
		return true;
	}
	
	private class CheckSyncVersion extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			// The dialog is built once and shown for each check. On a match it stays up while
			// GetMaxUuidTask runs, and that task dismisses it.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(
						Bf800UserSettings.this);
				progressDialog.setTitle("");
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getString(R.string.login_dialog_desc));
			}
			progressDialog.show();
		}

		// 7: version matches, 8: version mismatch, 9: request failed
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				String res = CheckSyncVersionService.callWebErvice();
				// A response containing "Message" counts as a failed request. Otherwise the text
				// is read as a boolean, so only "true" (in any case) counts as a match.
				if (!res.contains("\"Message\"")) {
					if (Boolean.valueOf(res)) {
						return 7;
					}
					if (!Boolean.valueOf(res)) {
						return 8;
					} else {
						return 9;
					}
				} else {
					return 9;
				}
			} catch (Exception ex) {
				Log.e(TAG, "CheckSyncVersion", ex);
				log.error("CheckSyncVersion - ", ex);
				return 9;
			}
		}

		@Override
		protected void onPostExecute(Integer Result) {
			// Only code 7 continues to the uuid fetch; codes 8 and 9 dismiss the dialog and show
			// an alert.
			if (Result == 8) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				showAlertMessage(getResources().getString(
						R.string.Synchronization_Version_NotMatched));
			} else if (Result == 7) {
				new GetMaxUuidTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (Result == 9) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				showAlertMessage(getResources().getString(
						R.string.ServerRequest_Msg_Failed));
			}
		}
	}
}
