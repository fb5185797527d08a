/*
 * Shows and saves the current user's automatic synchronization settings: an on/off switch, a sync
 * interval in seconds, and Wi-Fi, mobile data and roaming switches. On start it reads the user's
 * UserSyncSettings row into the fields. Turning the automatic switch on shows the detail layout
 * and refills it from the stored row or from built-in defaults; turning it off hides the layout.
 * The save menu action checks the interval, writes the row, copies three of the flags into
 * Constants and returns the switch state as the "AutoSyncStatus" result extra. Each database
 * method opens the shared database through DatabaseManager and closes it before returning.
 */
package com.obbetia.connect.healthmanager.settings;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.util.BaseActivity;

/**
 * This is the class for synchronization settings screen. This screen provides
 * options to schedule the synchronization data.
 */
public class SynchronizationSettings extends BaseActivity {

	private String TAG = SynchronizationSettings.class.getSimpleName();
	private Switch switchRoaming = null;
	private Switch switchWifi = null;
	private Switch switchMobileData = null;
	private Switch switchAutomatic = null;
	private EditText txtSeconds = null;
	private LinearLayout layoutSynchSettings = null;
	private ImageView ivRoaming = null;

	/**
	 * Interval parsed by the save action. When the text field is empty this keeps its previous
	 * value, starting at 0, so an empty field fails the 10-second check on the first save.
	 */
	private int seconds = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_synchronization_settings);
		// Gives the action bar the navigation bar background, a blank title and no home icon.
		Drawable drawable = getResources().getDrawable(R.drawable.navigationbar);
		getActionBar().setBackgroundDrawable(drawable);
		getActionBar().setTitle("");
		getActionBar().setDisplayShowHomeEnabled(false);

		txtSeconds = (EditText) findViewById(R.id.txtSeconds);
		switchRoaming = (Switch) findViewById(R.id.switchRoaming);
		switchWifi = (Switch) findViewById(R.id.switchWifi);
		switchMobileData = (Switch) findViewById(R.id.switchMobileData);
		switchAutomatic = (Switch) findViewById(R.id.switchAutomatic);
		layoutSynchSettings = (LinearLayout) findViewById(R.id.layoutSyncSetting);

		// Checking the switch shows the detail layout and calls setDefaults, so the fields are
		// refilled from the stored row or defaults each time automatic sync is turned on.
		switchAutomatic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					layoutSynchSettings.setVisibility(View.VISIBLE);
					setDefaults();
				} else {
					layoutSynchSettings.setVisibility(View.GONE);
				}
			}
		});

		ivRoaming = (ImageView) findViewById(R.id.ivRoaming);
		// The roaming info icon only opens an alert with an explanatory text; it changes no
		// setting.
		ivRoaming.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showError(getString(R.string.SynchronizationDetail_info_Roaming));

			}
		});
		// Runs after the listener above is attached, so any change to the automatic switch's state
		// made while loading also updates the layout.
		loadUserSyncSettings();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.general_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		boolean returnValue;
		switch (item.getItemId()) {
		case R.id.action_save:
			// save settings
			if (txtSeconds.getText().length() > 0) {
				// Example: text "5" sets seconds to 5. With automatic on, the alert is shown and
				// the screen stays open. With automatic off, the settings are saved with an
				// interval of 5.
				seconds = Integer.parseInt(txtSeconds.getText().toString());
			}
			// Intervals of 10 seconds or more are saved whether or not automatic sync is on.
			if (seconds >= 10) {
				Log.d(TAG, "AutoSyncStatus : " + switchAutomatic.isChecked());
				setUserSyncSettings();
				Intent i = new Intent();
				i.putExtra("AutoSyncStatus", switchAutomatic.isChecked());
				setResult(RESULT_OK, i);
				finish();
			} else {
				// If automatic sync is off and the interval is under 10, the settings are still
				// written to the table. The result reports the switch state.
				if (switchAutomatic.isChecked()) {
					// show alert
					showError(getResources().getString(R.string.Synchronization_Timer));
				} else {
					setUserSyncSettings();
					Intent i = new Intent();
					i.putExtra("AutoSyncStatus", switchAutomatic.isChecked());
					setResult(RESULT_OK, i);
					finish();
				}

			}
			returnValue = true;
			break;

		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	}

	/*
	 * To insert the setting synchronization data into respective user's setting
	 * table. Update currently chosen settings into table.
	 */
	private void setUserSyncSettings() {
		// This local variable hides the field of the same name and is read straight from the text
		// box. An empty box is stored as 10.
		String seconds = txtSeconds.getText().toString();
		if (seconds.isEmpty()) {
			seconds = "10";
		}
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		String recordQuery = "SELECT * FROM UserSyncSettings WHERE UserId=" + Constants.USER_ID;
		Cursor userSyncCursor = myDb.rawQuery(recordQuery, null);
		ContentValues userSyncSettings = new ContentValues();

		// Other code reads these in-memory flags, so they are refreshed on every save. The roaming
		// switch is stored in the table but not copied to Constants.
		Constants.isAutomaticSyncStart = switchAutomatic.isChecked();
		Constants.isAutomaticSyncMobileDataSelected = switchMobileData.isChecked();
		Constants.isAutomaticSyncWifiSelected = switchWifi.isChecked();
		// One row per user: if a row exists it is updated in place, otherwise a new row is
		// inserted with the UserId.
		if (userSyncCursor.getCount() > 0) {

			userSyncSettings.put("IsAutoSync", switchAutomatic.isChecked());
			userSyncSettings.put("Wireless", switchWifi.isChecked());
			userSyncSettings.put("MobileDataConnection", switchMobileData.isChecked());
			userSyncSettings.put("Roaming", switchRoaming.isChecked());
			userSyncSettings.put("SyncTimeInterval", Integer.parseInt(seconds));
			myDb.update("UserSyncSettings", userSyncSettings, "UserId=" + Constants.USER_ID, null);

		} else {

			userSyncSettings.put("UserId", Constants.USER_ID);
			userSyncSettings.put("IsAutoSync", switchAutomatic.isChecked());
			userSyncSettings.put("Wireless", switchWifi.isChecked());
			userSyncSettings.put("MobileDataConnection", switchMobileData.isChecked());
			userSyncSettings.put("Roaming", switchRoaming.isChecked());
			userSyncSettings.put("SyncTimeInterval", Integer.parseInt(seconds));
			myDb.insert("UserSyncSettings", null, userSyncSettings);
		}

		if (userSyncCursor != null)
			userSyncCursor.close();
		if (myDb != null)
			DatabaseManager.getInstance().closeDatabase();
	}

	/*
	 * To load the data from the user's table to the fields.
	 */
	private void loadUserSyncSettings() {
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		String recordQuery = "SELECT * FROM UserSyncSettings WHERE UserId=" + Constants.USER_ID;
		Cursor cursor = myDb.rawQuery(recordQuery, null);
		// Three cases. If a row exists with auto sync on, every field is filled from it. If a row
		// exists with auto sync off, the detail layout is hidden and the fields stay as the layout
		// defines them. If there is no row, setDefaults fills the fields.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			if (cursor.getInt(cursor.getColumnIndex("IsAutoSync")) > 0) {

				String seconds = cursor.getString(cursor.getColumnIndex("SyncTimeInterval"));
				if (seconds.length() < 0) {
					seconds = "30";
				}
				txtSeconds.setText(seconds);
				txtSeconds.setSelection(txtSeconds.getText().toString().length());
				// If this changes the switch state, the listener fires and setDefaults rereads the
				// same row, with the same result.
				switchAutomatic.setChecked(cursor.getInt(cursor.getColumnIndex("IsAutoSync")) > 0 ? true : false);
				switchWifi.setChecked(cursor.getInt(cursor.getColumnIndex("Wireless")) > 0 ? true : false);
				switchMobileData.setChecked(cursor.getInt(cursor.getColumnIndex("MobileDataConnection")) > 0 ? true : false);
				switchRoaming.setChecked(cursor.getInt(cursor.getColumnIndex("Roaming")) > 0 ? true : false);

			} else {
				layoutSynchSettings.setVisibility(View.GONE);
			}
		} else {
			// To set defaults values
			setDefaults();
		}
		if (cursor != null)
			cursor.close();
		if (myDb != null)
			DatabaseManager.getInstance().closeDatabase();
	}

	/*
	 * To select the default values of the user's setting table to set the
	 * default values to the UI fields.
	 */
	private void setDefaults() {
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		String recordQuery = "SELECT * FROM UserSyncSettings WHERE UserId=" + Constants.USER_ID;
		Cursor cursor = myDb.rawQuery(recordQuery, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			// Copies the stored interval and network switches but always turns automatic sync on,
			// because this is reached when the user enables it or when no row exists.
			String seconds = cursor.getString(cursor.getColumnIndex("SyncTimeInterval"));
			if (seconds.length() < 0) {
				seconds = "30";
			}
			txtSeconds.setText(seconds);
			txtSeconds.setSelection(txtSeconds.getText().toString().length());
			switchAutomatic.setChecked(true);
			switchWifi.setChecked(cursor.getInt(cursor.getColumnIndex("Wireless")) > 0 ? true : false);
			switchMobileData.setChecked(cursor.getInt(cursor.getColumnIndex("MobileDataConnection")) > 0 ? true : false);
			switchRoaming.setChecked(cursor.getInt(cursor.getColumnIndex("Roaming")) > 0 ? true : false);

		} else {
			// Defaults when the user has no row: a 30-second interval, Wi-Fi on, mobile data and
			// roaming off. setSelection(2) places the cursor after the two characters of "30".
			txtSeconds.setText("30");
			txtSeconds.setSelection(2);
			switchAutomatic.setChecked(true);
			switchWifi.setChecked(true);
			switchMobileData.setChecked(false);
			switchRoaming.setChecked(false);

		}

		if (cursor != null)
			cursor.close();
		if (myDb != null)
			DatabaseManager.getInstance().closeDatabase();
	}

	@Override
	public void finish() {
		super.finish();
		// Set on every exit, including saves, so that code reading this global flag sees that this
		// screen has closed.
		Constants.IS_NEW_TASK = true;
	}

	/**
	 * To show error dialog
	 * 
	 * @param msg
	 *            Message of the alert dialog
	 */
	private void showError(String msg) {
		// A single OK button that only dismisses the dialog; no action follows.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.Alert_Header);
		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setNeutralButton(R.string.Btn_Ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
}
