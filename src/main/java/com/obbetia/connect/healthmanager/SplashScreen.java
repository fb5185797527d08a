/*
 * Runs the launch screen. It prepares preference files, the shared DatabaseManager and the device
 * locale, plays a slide animation on the logo, then chains three background tasks before handing
 * off to another screen. When the animation ends, the first task copies bundled image folders into
 * internal storage. Its completion resets per-session flags and starts a second task, which seeds
 * or upgrades reference rows, adds missing columns and loads release values into Constants. That
 * task's completion starts a third, which loads the last-active user's profile and settings into
 * static Constants fields and picks the next screen. Each database step opens a handle through
 * DatabaseManager and closes it before returning.
 */
package com.obbetia.connect.healthmanager;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.bugsense.trace.BugSenseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Launch activity whose work is split between the UI thread (onCreate, task completions, screen
 * switches) and thread-pool tasks (asset copy, database seeding, profile loading). The three tasks
 * are chained so that each starts only from the previous one's onPostExecute. Later steps
 * therefore see the rows and Constants written by earlier ones.
 */
public class SplashScreen extends Activity
{
	/**
	 * Value put under the "From" extra in startTabbedActivity. It happens to equal
	 * LastActiveUserTask.START_TABBED_ACTIVITY, but the two are used independently.
	 */
	public static final int FROM_SPLASH_SCREEN = 1;
	/**
	 * Simple class name, used as the logcat tag and as a prefix in several error-log messages,
	 * including those from the static copy helpers.
	 */
	private static final String TAG = SplashScreen.class.getSimpleName();

	/**
	 * Named logger "api_log". It receives most of the error reports from the database and
	 * asset-copy helpers, including the static ones, and the device/version debug line.
	 */
	private static final Logger log = LoggerFactory.getLogger("api_log"); // Creating Custom Logger file
	/**
	 * Named logger "aw85_log". In this class it only receives the device and version debug line
	 * written in onCreate.
	 */
	private static final Logger log_aw85 = LoggerFactory.getLogger("aw85_log"); // Creating Custom Logger file
	//--------------------GL50 Evo------------------
	public static boolean isGL50DeviceExist=false;
	/**
	 * Logger tied to this class. It records the launch milestones at error level: application
	 * open, the last-active-user check and which screen is chosen.
	 */
	private final Logger logError = LoggerFactory.getLogger(SplashScreen.class); // Creating Custom Logger file

	/* UI Elements */
	private ImageView logo = null;
	/**
	 * Created in onCreate and used from background threads by setASDeviceSettingsDetails and
	 * updateActivitySensorSettingsForNewVersion. The null guard in setASDeviceSettingsDetails
	 * skips its lookups if this was never assigned.
	 */
	private SettingsDataHelper settingsDataHelper = null;


	/* Device & version info */
	private String deviceName = "", androidVersion = "", applicationVersion = "";
	/**
	 * Preference file holding the five connection flags. ImagesCopyTask.onPostExecute resets all
	 * of them to false on every launch that reaches it.
	 */
	private SharedPreferences connectionSharedPreferences = null;
	/**
	 * Preference file holding ScaleBattriesMsgShowAlready. That flag is reset to false on every
	 * launch once the asset copy has finished.
	 */
	private SharedPreferences scaleBatteriesSharedPreferences = null;
	/**
	 * Preference file GL50EVOExist. Its FirstTimeDialog key decides, in
	 * ImagesCopyTask.onPostExecute, whether the two database scans run on this launch.
	 */
	private SharedPreferences gl50Preferences = null;


	/**
	 * Static flag set from checkGermanLanguage on the same launches that set isGL50DeviceExist.
	 * When FirstTimeDialog is true it keeps whatever value it already holds in this process, which
	 * is false by default.
	 */
	public static boolean isGermanLanguageExist = false;

	/**
	 * Runs on the UI thread, and the order of its steps matters. DatabaseManager must be
	 * initialised before any task calls openDatabase. The logo view must be found before
	 * startAnimation attaches the animation to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView adds content; Android throws
		// if this call comes after it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash_screen);

		logError.error("Application Open");

		// Any exception from starting the crash-reporting session is swallowed, so launch
		// continues without it.
		try
		{
			BugSenseHandler.initAndStartSession(this, getString(R.string.BugsenseApiKey_Live));
		} catch (Exception e)
		{
		}

		// Both files are opened in private mode. The references are kept in fields because
		// ImagesCopyTask.onPostExecute writes to them later, after the animation.
		connectionSharedPreferences = this.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
		scaleBatteriesSharedPreferences = this.getSharedPreferences("ScaleBatteriesPreferences", Context.MODE_PRIVATE);

		//---------------------GL50 EVO---------------------
		gl50Preferences = this.getSharedPreferences("GL50EVOExist", Context.MODE_PRIVATE);
		// FirstTimeDialog is seeded as false only when the key is absent, so an existing value,
		// true or false, survives every launch. On a fresh install the device and language scans
		// after the asset copy therefore run.
		SharedPreferences.Editor gl50Editor=gl50Preferences.edit();
		if(!gl50Preferences.contains("FirstTimeDialog"))
		{
			gl50Editor.putBoolean("FirstTimeDialog",false);
			gl50Editor.commit();
		}
		// Built once per launch; the same helper serves the per-device settings lookups and any
		// write-back of activity-sensor defaults.
		settingsDataHelper = new SettingsDataHelper(this);

		// The helper is built on the application context rather than this activity, so whatever
		// DatabaseManager keeps refers to the application, not to this screen after finish().
		final DatabaseHelper mDatabaseHelper = new DatabaseHelper(getApplicationContext());
		// Must come before every openDatabase call made later, including those on the background
		// tasks and in the two scans.
		DatabaseManager.initializeInstance(mDatabaseHelper);

		// Applies a locale derived from the device default before any text is shown. See
		// setSystemSettingsConstants for the list of accepted tags and the fallback.
		setSystemSettingsConstants();

		// The device and version values are only logged. A failure in any of the three lookups is
		// caught so launch continues, and fields from the failing call onward keep their
		// empty-string defaults.
		try
		{
			deviceName = Utilities.getDeviceName();
			androidVersion = Utilities.getAndroidVersion();
			applicationVersion = Utilities.getCurrentApplicationVersion(this);

			// The same line goes to logcat and to three file loggers, so each log file carries the
			// device context for the session.
			Log.d(TAG, "Device Name : " + deviceName + "  ||  Android Version : " + androidVersion + "  ||  Application Version : " + applicationVersion);
			log.debug("Device Name : " + deviceName + "  ||  Android Version : " + androidVersion + "  ||  Application Version : " + applicationVersion);
			logError.debug("Device Name : " + deviceName + "  ||  Android Version : " + androidVersion + "  ||  Application Version : " + applicationVersion);
			log_aw85.debug("Device Name : " + deviceName + "  ||  Android Version : " + androidVersion + "  ||  Application Version : " + applicationVersion);
		} catch (Exception e)
		{
			e.printStackTrace();
			log.error("getDeviceName", e);
		}

		logo = (ImageView) findViewById(R.id.imgLogo);
		// getDimension returns the resource value converted to pixels for this display.
		// heightFactor scales a base of 36 by it and truncates toward zero: a factor of 1.5 gives
		// 54, and one of 1.33 gives 47.88, stored as 47.
		Constants.multiplicationFactor = getResources().getDimension(R.dimen.multiplicationFactor);
		Constants.heightFactor = (int) (36.0 * Constants.multiplicationFactor);

		// Everything after this point is driven by the animation's end callback rather than by
		// onCreate.
		startAnimation();
	}

	/**
	 * Loads the slide_up animation and starts it on the logo. The asset copy is triggered from
	 * onAnimationEnd, so the rest of the launch sequence waits until the animation has finished.
	 */
	private void startAnimation()
	{
		Animation animation = AnimationUtils.loadAnimation(SplashScreen.this, R.anim.slide_up);

		animation.setAnimationListener(new Animation.AnimationListener()
		{

			// Left empty; the listener interface requires all three callbacks, and only the end
			// callback does any work.
			@Override
			public void onAnimationStart(Animation arg0)
			{
			}

			@Override
			public void onAnimationRepeat(Animation arg0)
			{

			}

			// Called on the UI thread when the logo animation completes. This is the sole starting
			// point of the task chain.
			@Override
			public void onAnimationEnd(Animation arg0)
			{
				// executeOnExecutor with THREAD_POOL_EXECUTOR runs the task in parallel with other
				// AsyncTasks instead of queuing behind them on the default serial executor.
				final ImagesCopyTask imagesCopyTask = new ImagesCopyTask();
				imagesCopyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		// The animation runs on the logo view found in onCreate; if that view were missing, this
		// call would fail before any task starts.
		logo.startAnimation(animation);
	}

	/**
	 * First of the three chained tasks. It copies the image folders off the UI thread, then on the
	 * UI thread resets per-session flags, optionally runs two database scans, and starts
	 * updateAppVersion.
	 */
	private class ImagesCopyTask extends AsyncTask<Void, Void, Void>
	{

		/**
		 * Background thread. copyAssets handles its own failures by logging them and returning
		 * false, so this method returns normally either way.
		 */
		@Override
		protected Void doInBackground(Void... arg0)
		{
			copyAssets();
			return null;
		}

		/**
		 * UI thread. The null checks guard the preference fields, though onCreate assigns both
		 * before the animation can start.
		 */
		@Override
		protected void onPostExecute(Void result)
		{
			if (scaleBatteriesSharedPreferences != null)
			{
				final SharedPreferences.Editor scaleEditor = scaleBatteriesSharedPreferences.edit();
				// Cleared on every launch, so a value written during an earlier session does not
				// carry over.
				scaleEditor.putBoolean("ScaleBattriesMsgShowAlready", false);
				scaleEditor.commit();
			}

			if (connectionSharedPreferences != null)
			{
				final SharedPreferences.Editor editor = connectionSharedPreferences.edit();
				// All five connection flags are cleared in one commit, so no connection state from
				// a previous session survives into this one.
				editor.putBoolean("ConnectionStatus", false);
				editor.putBoolean("ConnectionStatusBP", false);
				editor.putBoolean("ConnectionStatusGlucose", false);
				editor.putBoolean("ConnectionStatusActivitySensor", false);
				editor.putBoolean("ConnectionStatusAW85", false);
				editor.commit();
			}


			//-----------------GL50 Evo Preference------------------------------
			if(gl50Preferences.getBoolean("FirstTimeDialog",false))
			{
				// When FirstTimeDialog is true, the scans are skipped and only the value is
				// logged; both static flags keep what they already held in this process.
				log.debug("GL50 EVO Preference : "+gl50Preferences.getBoolean("FirstTimeDialog",false));
			}
			else
			{
				// Both scans run here on the UI thread, and each opens and closes the database
				// itself. checkGl50DeviceExist looks for trusted relationship rows pointing at
				// DeviceID 24 or 25.
				isGL50DeviceExist=checkGl50DeviceExist();
				//----------------For German Language---------------------------------------
				isGermanLanguageExist=checkGermanLanguage();
			}
            // Chains to the second task; it starts only after the flags above have been written.
            SplashScreen.this.updateAppVersion();
		}
	}

    /**
     * Second chained task. It runs updateDevices, then reads three values from
     * ReleaseVersionMasterTable into Constants, using a fresh cursor for each query and closing it
     * before the next. On completion it starts LastActiveUserTask.
     */
    private void updateAppVersion()
    {
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                // updateDevices opens and closes its own handle before the queries below open
                // another. It runs again later from setDetails, where the seeded rows already
                // exist, so that pass mostly just rewrites ShowDevice on Devices rows.
                updateDevices();

                SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
                String selectQuery = "";
                Cursor cursor = null;

                // Takes the first Android row the query returns. There is no ORDER BY, so if
                // several rows match, the one chosen follows SQLite's scan order.
                selectQuery = "Select * from ReleaseVersionMasterTable where Application='Android'";
                cursor = myDb.rawQuery(selectQuery, null);
                if (cursor != null && cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    // VersionNr is stored as an integer and turned into its string form by
                    // Utilities.getVersionNumber. When no Android row exists, APP_TYPE_AND_VERSION
                    // keeps its previous value.
                    int version = cursor.getInt(cursor.getColumnIndex("VersionNr"));
                    Constants.APP_TYPE_AND_VERSION = Utilities.getVersionNumber(version);
                }
                // The cursor is closed and nulled before the variable is reused for the next
                // query, so no cursor stays open across queries.
                if (cursor != null && !cursor.isClosed())
                {
                    cursor.close();
                    cursor = null;
                }


                // This query and the next one take the row with the lowest ID, regardless of
                // Application, unlike the first query.
                selectQuery = "Select OriginalVersion from ReleaseVersionMasterTable ORDER BY ID LIMIT 1";
                cursor = myDb.rawQuery(selectQuery, null);
                if (cursor != null && cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    String appType = cursor.getString(cursor.getColumnIndex("OriginalVersion"));
                    // The stored value gets the prefix "AN": an OriginalVersion of "5" yields
                    // "AN5". An empty table leaves the constant unchanged.
                    Constants.APP_TYPE_AND_ORIGINAL_VERSION = "AN" + appType;
                    Log.d(TAG, "AppType : " + Constants.APP_TYPE_AND_ORIGINAL_VERSION);

                }
                if (cursor != null && !cursor.isClosed())
                {
                    cursor.close();
                    cursor = null;
                }

                selectQuery = "Select SyncVersion from ReleaseVersionMasterTable ORDER BY ID LIMIT 1";
                cursor = myDb.rawQuery(selectQuery, null);
                if (cursor != null && cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    // SyncVersion is read as text and kept as is; as with the other two values, no
                    // row means no change.
                    String syncVersion = cursor.getString(cursor.getColumnIndex("SyncVersion"));
                    Constants.syncVersion = syncVersion;
                    Log.d(TAG, "SyncVersion : " + Constants.syncVersion);

                }
                if (cursor != null && !cursor.isClosed())
                {
                    cursor.close();
                    cursor = null;
                }
                // One close balances the single open at the start of this block, after all three
                // queries are done.
                DatabaseManager.getInstance().closeDatabase();
                return null;
            }

            // Runs on the UI thread after all three release values are in Constants, so the
            // last-active-user check and the screen it opens run with them set.
            @Override
            protected void onPostExecute(Void result)
            {
                // Check the database for the last active user, then start the next activity.
                new LastActiveUserTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

	/**
	 * Makes sure SyncRecordHistory has a row for each of the two table names. A missing name gets
	 * a new row with LastsyncHistoryID 0 for the current USER_ID, so this must run after
	 * Constants.USER_ID is set in setDetails. The lookups filter on TableName alone, so a row
	 * owned by any user counts as present.
	 */
	private void setSyncHistoryRecords()
	{
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

		final String qry_POmeasurement = "SELECT TableName FROM SyncRecordHistory where TableName = 'POMeasurement'";
		Cursor c1 = myDb.rawQuery(qry_POmeasurement, null);
		if (c1 != null)
		{
			// A count of 0 means no row with this TableName exists at all; a count of 1 or more
			// skips the insert.
			if (c1.getCount() == 0)
			{
				// syncHistoryTableName opens a second handle through DatabaseManager while this
				// one is still open, and closes it before returning here.
				syncHistoryTableName("POMeasurement");
			}
		}

		final String qry_MedicationTaken = "SELECT TableName FROM SyncRecordHistory where TableName = 'MedicationTaken'";
		Cursor c2 = myDb.rawQuery(qry_MedicationTaken, null);
		if (c2 != null)
		{
			if (c2.getCount() == 0)
			{
				syncHistoryTableName("MedicationTaken");
			}
		}
		// Releases the handle opened at the start of this method.
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Inserts one SyncRecordHistory row for the given table name, stamped with the current USER_ID
	 * and a starting LastsyncHistoryID of 0. SQLiteDatabase.insert reports a failed insert by
	 * returning -1 rather than by throwing.
	 */
	private void syncHistoryTableName(String tableName)
	{
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		ContentValues syncHistory_CV = new ContentValues();

		syncHistory_CV.put("TableName", tableName);
		syncHistory_CV.put("LastsyncHistoryID", 0);
		// USER_ID is read at call time, so this row belongs to whichever user setDetails loaded;
		// it is 0 when no user is marked last active.
		syncHistory_CV.put("UserId", Constants.USER_ID);
		myDb.insert("SyncRecordHistory", null, syncHistory_CV);
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Loads the last-active user's id first, because every following step filters by
	 * Constants.USER_ID. With no active user, the id is 0 and the per-user loaders query UserId=0;
	 * when nothing matches, they leave their Constants unchanged.
	 */
	private void setDetails()
	{

		Constants.USER_ID = getUserId_2();

		/* execute the version specific updates */
		updateDevices();

		// Runs after USER_ID is set, so any new sync-history rows carry this user's id.
		setSyncHistoryRecords();
		// Profile first, then general, glucose and activity-sensor settings, each from its own
		// table and each opening and closing its own handle.
		setUserDetails();
		setSystemSettingsDetails();
		setGlucoseSettingsDetails();
		// This step may write default values back to ASSettings through settingsDataHelper.
		setAsSettingsDetails();
		//SetAsDeviceSettings
		setASDeviceSettingsDetails();
	}

	/**
	 * Seeding and migration pass, run from a background thread twice per launch: once from
	 * updateAppVersion and again from setDetails. It has four groups: Devices rows are inserted
	 * when missing, or else have ShowDevice rewritten; catalogue rows are inserted only when their
	 * key is missing; AppConfig ids 18 to 68 are inserted only when missing; and columns are added
	 * after probing for them. One handle serves all of them, and any exception ends the pass early
	 * and is logged.
	 */
	private void updateDevices()
	{
		// A single flag is shared by every block; it is reset to false after or before each check,
		// so one block's result never leaks into the next.
		boolean isDeviceExits = false;
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		try
		{
			// The first two Devices lookups key on DeviceName; the later ones key on DeviceID.
			String query = "SELECT * FROM Devices WHERE DeviceName='BF700'";

			Cursor cursor = myDb.rawQuery(query, null);
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}

			}
			else
			{
				isDeviceExits = false;
			}
			// A missing row is inserted with an explicit DeviceID of 22. For an existing row, only
			// ShowDevice is set to 1 and its other columns are left alone, so edits to the insert
			// values reach only databases that lack this row.
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("DeviceID", 22);
				cv.put("DeviceClassId", 3);
				cv.put("DeviceName", "BF700");
				cv.put("NoOfSupportedUsers", 8);
				cv.put("Sequence", 4);
				cv.put("CreatedDate", "2014-06-23 16:39:03");
				cv.put("ShowDevice", 1);
				myDb.insert("Devices", null, cv);
			}
			else
			{
				ContentValues cv = new ContentValues();
				cv.put("ShowDevice", 1);
				int i = myDb.update("Devices", cv, "DeviceName='BF700'", null);
			}
			// Reset before the next lookup, although each block also assigns the flag in every
			// branch.
			isDeviceExits = false;

			/*
			 * AS80
			 */
			query = "SELECT * FROM Devices WHERE DeviceName='AS80'";

			// Same insert-or-update pattern, for the Devices row with DeviceID 23 and
			// DeviceClassId 4.
			cursor = myDb.rawQuery(query, null);
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}

			}
			else
			{
				isDeviceExits = false;
			}
			// As above, a new row gets the full set of values, while an existing one only has
			// ShowDevice rewritten to 1.
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("DeviceID", 23);
				cv.put("DeviceClassId", 4);
				cv.put("DeviceName", "AS80");
				cv.put("NoOfSupportedUsers", 1);
				cv.put("Sequence", 2);
				cv.put("CreatedDate", "2014-08-04 11:46:00");
				cv.put("ShowDevice", 1);
				myDb.insert("Devices", null, cv);
			}
			else
			{
				ContentValues cv = new ContentValues();
				cv.put("ShowDevice", 1);
				int i = myDb.update("Devices", cv, "DeviceName='AS80'", null);
			}

			// From here the blocks write to the catalogue table keyed by DeviceCategory instead of
			// Devices.
			isDeviceExits = false;

			// This method inserts a ObbetiaDevices row only when its DeviceCategory is missing and
			// never updates one. Edits to these values therefore affect fresh databases and
			// databases lacking that row, not existing ones.
			query = "SELECT * FROM ObbetiaDevices WHERE DeviceCategory='BF700'";
			// The DeviceClass given here, 3, is the same number as the DeviceClassId on the
			// Devices row with this DeviceName string. The ID column is set explicitly rather than
			// left to SQLite.
			cursor = myDb.rawQuery(query, null);

			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}


			// The row is written with IsNewRecord 0, and Source and UpdatedSource are empty
			// strings rather than null.
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("ID", 14);
				cv.put("DeviceClass", 3);
				cv.put("DeviceCategory", "BF700");
				cv.put("DeviceName", "Obbetia BF700");
				cv.put("CreatedDate", "2014-06-23 17:34:39");
				cv.put("IsDeleted", 0);
				cv.put("GlobalTime", "2014-06-23 17:34:39");
				cv.put("IsNewRecord", 0);
				cv.put("Source", "");
				cv.put("UpdatedSource", "");
				myDb.insert("ObbetiaDevices", null, cv);
			}
			isDeviceExits = false;

			// In this row the DeviceName differs from the DeviceCategory, so only a category
			// lookup like this one finds it.
			query = "SELECT * FROM ObbetiaDevices WHERE DeviceCategory='AS80'";
			cursor = myDb.rawQuery(query, null);
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}

			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("ID", 15);
				cv.put("DeviceClass", 4);
				cv.put("DeviceCategory", "AS80");
				cv.put("DeviceName", "PR102");
				cv.put("CreatedDate", "2014-08-04 00:00:00");
				cv.put("IsDeleted", 0);
				cv.put("GlobalTime", "2014-08-04 00:00:00");
				cv.put("IsNewRecord", 0);
				cv.put("Source", "");
				cv.put("UpdatedSource", "");
				myDb.insert("ObbetiaDevices", null, cv);
			}

			isDeviceExits = false;
			/* GL50 EVO */
			query = "SELECT * FROM ObbetiaDevices WHERE DeviceCategory='GL50EVO'";
			// DeviceClass 2 here is the same class number given to Devices rows 24 and 25 further
			// down.
			cursor = myDb.rawQuery(query, null);
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}

			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("ID", 16);
				cv.put("DeviceClass", 2);
				cv.put("DeviceCategory", "GL50EVO");
				cv.put("DeviceName", "Obbetia GL50EVO");
				cv.put("CreatedDate", "2014-11-18 07:06:41");
				cv.put("IsDeleted", 0);
				cv.put("GlobalTime", "2014-11-18 06:06:41");
				cv.put("IsNewRecord", 0);
				cv.put("Source", "");
				cv.put("UpdatedSource", "");

				myDb.insert("ObbetiaDevices", null, cv);
			}

			isDeviceExits = false;
			/*
			 * GS485
			 */
			query = "SELECT * FROM ObbetiaDevices WHERE DeviceCategory='GS485'";
			// Catalogue ID 17 with DeviceClass 3; its DeviceCategory string matches the DeviceName
			// of Devices row 26.
			cursor = myDb.rawQuery(query, null);
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("ID", 17);
				cv.put("DeviceClass", 3);
				cv.put("DeviceCategory", "GS485");
				cv.put("DeviceName", "Obbetia GS485");
				cv.put("CreatedDate", "2014-12-12 13:49:07");
				cv.put("IsDeleted", 0);
				cv.put("GlobalTime", "2014-12-12 12:49:07");
				cv.put("IsNewRecord", 0);
				cv.put("Source", "");
				cv.put("UpdatedSource", "");
				myDb.insert("ObbetiaDevices", null, cv);
			}

			isDeviceExits = false;


			// From here several catalogue blocks put the insert inside the check. A query
			// returning no rows inserts the row with IsNewRecord 1; the branch for a null cursor
			// inserts the same row with IsNewRecord 0.
			query = "SELECT * FROM ObbetiaDevices WHERE DeviceCategory='BF710'";
			cursor = myDb.rawQuery(query, null);

			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					final ContentValues cv = new ContentValues();
					cv.put("ID", 18);
					cv.put("DeviceClass", 3);
					cv.put("DeviceCategory", "BF710");
					cv.put("DeviceName", "Obbetia BF710");
					cv.put("CreatedDate", "2015-07-03 12:08:55");
					cv.put("IsDeleted", 0);
					cv.put("GlobalTime", "2015-07-03 10:08:55");
					cv.put("IsNewRecord", 1);
					cv.put("Source", "");
					cv.put("UpdatedSource", "");
					myDb.insert("ObbetiaDevices", null, cv);
				}
			}
			else
			{
				final ContentValues cv = new ContentValues();
				cv.put("ID", 18);
				cv.put("DeviceClass", 3);
				cv.put("DeviceCategory", "BF710");
				cv.put("DeviceName", "Obbetia BF710");
				cv.put("CreatedDate", "2015-07-03 12:08:55");
				cv.put("IsDeleted", 0);
				cv.put("GlobalTime", "2015-07-03 10:08:55");
				cv.put("IsNewRecord", 0);
				cv.put("Source", "");
				cv.put("UpdatedSource", "");
				myDb.insert("ObbetiaDevices", null, cv);
			}
			isDeviceExits = false;


            // The catalogue rows with ID 20 and ID 21 share one DeviceCategory value, so these two
            // lookups key on DeviceName instead.
            query = "SELECT * FROM ObbetiaDevices WHERE DeviceName='AW85'";
            cursor = myDb.rawQuery(query, null);

            if (cursor != null)
            {
                if (cursor.getCount() == 0)
                {
                    final ContentValues cv = new ContentValues();
                    cv.put("ID", 20);
                    cv.put("DeviceClass", 4);
                    cv.put("DeviceCategory", "AW85");
                    cv.put("DeviceName", "AW85");
                    cv.put("CreatedDate", "2015-08-03 03:44:50");
                    cv.put("IsDeleted", 0);
                    cv.put("GlobalTime", "2015-08-03 03:44:50");
                    cv.put("IsNewRecord", 1);
                    cv.put("Source", "");
                    cv.put("UpdatedSource", "");

                    myDb.insert("ObbetiaDevices", null, cv);
                }
            }
            else
            {
                final ContentValues cv = new ContentValues();
                cv.put("ID", 20);
                cv.put("DeviceClass", 4);
                cv.put("DeviceCategory", "AW85");
                cv.put("DeviceName", "AW85");
                cv.put("CreatedDate", "2015-08-03 03:44:50");
                cv.put("IsDeleted", 0);
                cv.put("GlobalTime", "2015-08-03 03:44:50");
                cv.put("IsNewRecord", 0);
                cv.put("Source", "");
                cv.put("UpdatedSource", "");

                myDb.insert("ObbetiaDevices", null, cv);
            }
			isDeviceExits = false;



			/*
			 * BLE Analog
			 */

            query = "SELECT * FROM ObbetiaDevices WHERE DeviceName='BLE Analog'";
            // Keyed on DeviceName because this row reuses the DeviceCategory of the row with ID
            // 20. A category lookup would already find that row and would never insert this one.
            cursor = myDb.rawQuery(query, null);
            if (cursor != null)
            {
                if (cursor.getCount() == 0)
                {
                    final ContentValues cv = new ContentValues();

                    cv.put("ID", 21);
                    cv.put("DeviceClass", 4);
                    cv.put("DeviceCategory", "AW85");
                    cv.put("DeviceName", "BLE Analog");
                    cv.put("CreatedDate", "2015-08-03 03:45:00");
                    cv.put("IsDeleted", 0);
                    cv.put("GlobalTime", "2015-08-03 03:45:00");
                    cv.put("IsNewRecord", 1);
                    cv.put("Source", "");
                    cv.put("UpdatedSource", "");

                    myDb.insert("ObbetiaDevices", null, cv);
                }
            }
            else
            {
                final ContentValues cv = new ContentValues();

                cv.put("ID", 21);
                cv.put("DeviceClass", 4);
                cv.put("DeviceCategory", "AW85");
                cv.put("DeviceName", "BLE Analog");
                cv.put("CreatedDate", "2015-08-03 03:45:00");
                cv.put("IsDeleted", 0);
                cv.put("GlobalTime", "2015-08-03 03:45:00");
                cv.put("IsNewRecord", 0);
                cv.put("Source", "");
                cv.put("UpdatedSource", "");

                myDb.insert("ObbetiaDevices", null, cv);
            }
            isDeviceExits = false;

			/*
			 * AS81
			 */

			query = "SELECT * FROM ObbetiaDevices WHERE DeviceCategory='AS81'";
			// Catalogue ID 22, DeviceClass 4, keyed on its own DeviceCategory string.
			cursor = myDb.rawQuery(query, null);
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					ContentValues cv = new ContentValues();
					cv.put("ID", 22);
					cv.put("DeviceClass", 4);
					cv.put("DeviceCategory", "AS81");
					cv.put("DeviceName", "AS81");
					cv.put("CreatedDate", "2015-08-03 03:47:50");
					cv.put("IsDeleted", 0);
					cv.put("GlobalTime", "2015-08-03 03:47:50");
					cv.put("IsNewRecord", 1);
					cv.put("Source", "");
					cv.put("UpdatedSource", "");

					myDb.insert("ObbetiaDevices", null, cv);
				}
			}
			else
			{
				ContentValues cv = new ContentValues();
				cv.put("ID", 22);
				cv.put("DeviceClass", 4);
				cv.put("DeviceCategory", "AS81");
				cv.put("DeviceName", "AS81");
				cv.put("CreatedDate", "2015-08-03 03:47:50");
				cv.put("IsDeleted", 0);
				cv.put("GlobalTime", "2015-08-03 03:47:50");
				cv.put("IsNewRecord", 0);
				cv.put("Source", "");
				cv.put("UpdatedSource", "");

				myDb.insert("ObbetiaDevices", null, cv);
			}
			isDeviceExits = false;


			/*
			 * BM57
			 */

			query = "SELECT * FROM ObbetiaDevices WHERE DeviceCategory='BM57'";
			// CreatedDate and GlobalTime in this block use a form with a 'T' separator and
			// milliseconds, unlike the space-separated form in earlier rows. The strings are
			// stored exactly as given.
			cursor = myDb.rawQuery(query, null);
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					ContentValues cv = new ContentValues();
					cv.put("ID", 23);
					cv.put("DeviceClass", 1);
					cv.put("DeviceCategory", "BM57");
					cv.put("DeviceName", "BM57");
					cv.put("CreatedDate", "2015-11-24T06:06:16.087");
					cv.put("IsDeleted", 0);
					cv.put("GlobalTime", "2015-11-24T06:06:25.083");
					cv.put("IsNewRecord", 1);
					cv.put("Source", "");
					cv.put("UpdatedSource", "");
					myDb.insert("ObbetiaDevices", null, cv);
				}
			}
			else{
				ContentValues cv = new ContentValues();
				cv.put("ID", 23);
				cv.put("DeviceClass", 1);
				cv.put("DeviceCategory", "BM57");
				cv.put("DeviceName", "BM57");
				cv.put("CreatedDate", "2015-11-24T06:06:16.087");
				cv.put("IsDeleted", 0);
				cv.put("GlobalTime", "2015-11-24T06:06:25.083");
				cv.put("IsNewRecord", 0);
				cv.put("Source", "");
				cv.put("UpdatedSource", "");
				myDb.insert("ObbetiaDevices", null, cv);
			}
			isDeviceExits = false;

			/*
			 * BC57
			 */

			query = "SELECT * FROM ObbetiaDevices WHERE DeviceCategory='BC57'";
			// Catalogue ID 24, DeviceClass 1. Its DeviceCategory string matches the DeviceName of
			// Devices row 31 below.
			cursor = myDb.rawQuery(query, null);
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					ContentValues cv = new ContentValues();
					cv.put("ID", 24);
					cv.put("DeviceClass", 1);
					cv.put("DeviceCategory", "BC57");
					cv.put("DeviceName", "BC57");
					cv.put("CreatedDate", "2015-10-07 06:06:16");
					cv.put("IsDeleted", 0);
					cv.put("GlobalTime", "2015-10-07 06:06:16");
					cv.put("IsNewRecord", 1);
					cv.put("Source", "");
					cv.put("UpdatedSource", "");
					myDb.insert("ObbetiaDevices", null, cv);
				}
			}
			else{
				ContentValues cv = new ContentValues();
				cv.put("ID", 24);
				cv.put("DeviceClass", 1);
				cv.put("DeviceCategory", "BC57");
				cv.put("DeviceName", "BC57");
				cv.put("CreatedDate", "2015-10-07 06:06:16");
				cv.put("IsDeleted", 0);
				cv.put("GlobalTime", "2015-10-07 06:06:16");
				cv.put("IsNewRecord", 0);
				cv.put("Source", "");
				cv.put("UpdatedSource", "");
				myDb.insert("ObbetiaDevices", null, cv);
			}

			isDeviceExits = false;


			// From here Devices rows are looked up by DeviceID instead of DeviceName, which
			// matters where two rows share a name. DeviceIDs 24 and 25 carry the same DeviceName
			// and differ only by Unit: mg_dL versus mmol_L.
			query = "SELECT * FROM Devices WHERE DeviceID = 24";
			cursor = myDb.rawQuery(query, null);
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			// A missing row is inserted with Unit mg_dL. That is the same spelling
			// setGlucoseSettingsDetails produces from a DisplayUnit of "mg/dL".
			if (!isDeviceExits)
			{
				final ContentValues cv = new ContentValues();
				cv.put("DeviceID", 24);
				cv.put("DeviceClassId", 2);
				cv.put("DeviceName", "GL50EVO");
				cv.put("Unit", "mg_dL");
				cv.put("NoOfSupportedUsers", 1);
				cv.put("Sequence", 9);
				cv.put("CreatedDate", "2014-11-11 14:00:53");
				cv.put("ShowDevice", 1);
				myDb.insert("Devices", null, cv);

			}
			else
			{
				// An existing row only has ShowDevice set back to 1; its Unit and Sequence stay as
				// they are.
				final ContentValues cv = new ContentValues();
				cv.put("ShowDevice", 1);
				myDb.update("Devices", cv, "DeviceID = 24", null);
			}

			isDeviceExits = false;

			query = "SELECT * FROM Devices WHERE DeviceID = 25";
			cursor = myDb.rawQuery(query, null);
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				// The companion row for the other glucose unit; it has the next Sequence value,
				// 10.
				cv.put("DeviceID", 25);
				cv.put("DeviceClassId", 2);
				cv.put("DeviceName", "GL50EVO");
				cv.put("Unit", "mmol_L");
				cv.put("NoOfSupportedUsers", 1);
				cv.put("Sequence", 10);
				cv.put("CreatedDate", "2014-11-11 14:01:34");
				cv.put("ShowDevice", 1);
				myDb.insert("Devices", null, cv);
			}
			else
			{
				ContentValues cv = new ContentValues();
				cv.put("ShowDevice", 1);
				myDb.update("Devices", cv, "DeviceID = 25", null);
			}
			isDeviceExits = false;

			query = "SELECT * FROM Devices WHERE DeviceID = 26";
			cursor = myDb.rawQuery(query, null);
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				// DeviceID 26 supports 8 users, like the row with DeviceID 22 at the start.
				cv.put("DeviceID", 26);
				cv.put("DeviceClassId", 3);
				cv.put("DeviceName", "GS485");
				cv.put("Unit", "");
				cv.put("NoOfSupportedUsers", 8);
				cv.put("Sequence", 4);
				cv.put("CreatedDate", "2014-12-12 13:31:01");
				cv.put("ShowDevice", 1);
				myDb.insert("Devices", null, cv);
			}
			else
			{
				ContentValues cv = new ContentValues();
				cv.put("ShowDevice", 1);
				myDb.update("Devices", cv, "DeviceID = 26", null);
			}
			isDeviceExits = false;

			query = "SELECT * FROM Devices WHERE DeviceID = 27";
			cursor = myDb.rawQuery(query, null);
			if (cursor != null)
			{
				// DeviceID 27 works the other way round from its neighbours. It is inserted with
				// ShowDevice 0, and an existing row is set to 0, so every pass leaves it at 0.
				if (cursor.getCount() == 0)
				{
					ContentValues cv = new ContentValues();
					cv.put("DeviceID", 27);
					cv.put("DeviceClassId", 1);
					cv.put("DeviceName", "BC80");
					cv.put("Unit", "");
					cv.put("NoOfSupportedUsers", 0);
					cv.put("Sequence", 8);
					cv.put("CreatedDate", "2015-04-30 09:33:50");
					cv.put("ShowDevice", 0);
					myDb.insert("Devices", null, cv);
				}
				else
				{
					ContentValues cv = new ContentValues();
					cv.put("ShowDevice", 0);
					myDb.update("Devices", cv, "DeviceID = 27", null);
				}
			}
			else
			{
				ContentValues cv = new ContentValues();
				cv.put("DeviceID", 27);
				cv.put("DeviceClassId", 1);
				cv.put("DeviceName", "BC80");
				cv.put("Unit", "");
				cv.put("NoOfSupportedUsers", 0);
				cv.put("Sequence", 4);
				cv.put("CreatedDate", "2015-04-30 09:33:50");
				cv.put("ShowDevice", 0);
				myDb.insert("Devices", null, cv);
			}
			isDeviceExits = false;

			// DeviceID 28 follows the usual pattern: inserted when missing, otherwise ShowDevice
			// is set to 1.
			query = "SELECT * FROM Devices WHERE DeviceID = 28";
			cursor = myDb.rawQuery(query, null);
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("DeviceID", 28);
				cv.put("DeviceClassId", 3);
				cv.put("DeviceName", "BF710");
				cv.put("Unit", "");
				cv.put("NoOfSupportedUsers", 0);
				cv.put("Sequence", 4);
				cv.put("CreatedDate", "2015-07-03 11:48:23");
				cv.put("ShowDevice", 1);
				myDb.insert("Devices", null, cv);
			}
			else
			{
				ContentValues cv = new ContentValues();
				cv.put("ShowDevice", 1);
				myDb.update("Devices", cv, "DeviceID = 28", null);
			}
			isDeviceExits = false;


			query = "SELECT * FROM Devices WHERE DeviceID = 29";
			cursor = myDb.rawQuery(query, null);
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				// DeviceID 29 and DeviceClassId 4, with one supported user.
				cv.put("DeviceID", 29);
				cv.put("DeviceClassId", 4);
				cv.put("DeviceName", "AW85");
				cv.put("Unit", "");
				cv.put("NoOfSupportedUsers", 1);
				cv.put("Sequence", 3);
				cv.put("CreatedDate", "2015-08-03 03:43:00");
				cv.put("ShowDevice", 1);

				myDb.insert("Devices", null, cv);
			}
			else
			{

				ContentValues cv = new ContentValues();
				cv.put("ShowDevice", 1);
				myDb.update("Devices", cv, "DeviceID = 29", null);
			}
			isDeviceExits = false;



			/*
			 * AS81
			 */
			query = "SELECT * FROM Devices WHERE DeviceID = 30";
			// DeviceID 30, looked up by id even though its DeviceName is unique in this pass.
			cursor = myDb.rawQuery(query, null);
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("DeviceID", 30);
				cv.put("DeviceClassId", 4);
				cv.put("DeviceName", "AS81");
				cv.put("Unit", "");
				cv.put("NoOfSupportedUsers", 1);
				cv.put("Sequence", 4);
				cv.put("CreatedDate", "2015-08-03 03:44:00");
				cv.put("ShowDevice", 1);
				myDb.insert("Devices", null, cv);
			}
			else
			{
				ContentValues cv = new ContentValues();
				cv.put("ShowDevice", 1);
				myDb.update("Devices", cv, "DeviceID = 30", null);
			}
			isDeviceExits = false;

			/*
			 * BC57
			 */
			query = "SELECT * FROM Devices WHERE DeviceID = 31";
			// DeviceID 31. Its DeviceName matches catalogue ID 24 written above, and both use
			// class number 1.
			cursor = myDb.rawQuery(query, null);
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("DeviceID", 31);
				cv.put("DeviceClassId", 1);
				cv.put("DeviceName", "BC57");
				cv.put("Unit", "");
				cv.put("NoOfSupportedUsers", 0);
				cv.put("Sequence", 6);
				cv.put("CreatedDate", "2015-10-07 00:00:00");
				cv.put("ShowDevice", 1);
				myDb.insert("Devices", null, cv);
			}
			else
			{
				ContentValues cv = new ContentValues();
				cv.put("ShowDevice", 1);
				myDb.update("Devices", cv, "DeviceID = 31", null);
			}
			isDeviceExits = false;

			/*
			 * BM57
			 */
			query = "SELECT * FROM Devices WHERE DeviceID = 32";
			// DeviceID 32, DeviceClassId 1, paired by name with catalogue ID 23.
			cursor = myDb.rawQuery(query, null);
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("DeviceID", 32);
				cv.put("DeviceClassId", 1);
				cv.put("DeviceName", "BM57");
				cv.put("Unit", "");
				cv.put("NoOfSupportedUsers", 0);
				cv.put("Sequence", 6);
				cv.put("CreatedDate", "2015-11-24 00:00:00");
				cv.put("ShowDevice", 1);
				myDb.insert("Devices", null, cv);
			}
			else
			{
				ContentValues cv = new ContentValues();
				cv.put("ShowDevice", 1);
				myDb.update("Devices", cv, "DeviceID = 32", null);
			}
			isDeviceExits = false;

			// DeviceID 33 has DeviceClassId 6, the same class number as catalogue ID 25 inserted
			// further down.
			query = "SELECT * FROM Devices WHERE DeviceID = 33";
			cursor = myDb.rawQuery(query, null);
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("DeviceID", 33);
				cv.put("DeviceClassId", 6);
				cv.put("DeviceName", "PO60");
				cv.put("Unit", "");
				cv.put("NoOfSupportedUsers", 1);
				cv.put("Sequence", 16);
				cv.put("CreatedDate", "2016-01-31 00:00:00");
				cv.put("ShowDevice", 1);
				myDb.insert("Devices", null, cv);
			}
			else
			{
				ContentValues cv = new ContentValues();
				cv.put("ShowDevice", 1);
				myDb.update("Devices", cv, "DeviceID = 33", null);
			}
			isDeviceExits = false;


			// DeviceID 34, class 1, paired by name with catalogue ID 26.
			query = "SELECT * FROM Devices WHERE DeviceID = 34";
			cursor = myDb.rawQuery(query, null);
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("DeviceID", 34);
				cv.put("DeviceClassId", 1);
				cv.put("DeviceName", "BC85");
				cv.put("Unit", "");
				cv.put("NoOfSupportedUsers", 0);
				cv.put("Sequence", 6);
				cv.put("CreatedDate", "2016-08-05 11:43:00");
				cv.put("ShowDevice", 1);
				myDb.insert("Devices", null, cv);
			}
			else
			{
				ContentValues cv = new ContentValues();
				cv.put("ShowDevice", 1);
				myDb.update("Devices", cv, "DeviceID = 34", null);
			}
			isDeviceExits = false;

			query = "SELECT * FROM Devices WHERE DeviceID = 35";
			cursor = myDb.rawQuery(query, null);
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			// DeviceIDs 35 and 36 have no update branch. They are inserted with ShowDevice 0, and
			// an existing row keeps whatever ShowDevice it already has.
			if (!isDeviceExits)
			{
				final ContentValues cv = new ContentValues();
				cv.put("DeviceID", 35);
				cv.put("DeviceClassId", 2);
				cv.put("DeviceName", "GL43");
				cv.put("Unit", "mmol_L");
				cv.put("NoOfSupportedUsers", 1);
				cv.put("Sequence", 11);
				cv.put("CreatedDate", "2016-08-11 00:00:00");
				cv.put("ShowDevice", 0);
				myDb.insert("Devices", null, cv);
			}
			isDeviceExits = false;

			query = "SELECT * FROM Devices WHERE DeviceID = 36";
			cursor = myDb.rawQuery(query, null);
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				final ContentValues cv = new ContentValues();
				cv.put("DeviceID", 36);
				cv.put("DeviceClassId", 2);
				cv.put("DeviceName", "GL43");
				// This row takes the mg_dL unit and the next Sequence, 12; DeviceID 35 above takes
				// mmol_L.
				cv.put("Unit", "mg_dL");
				cv.put("NoOfSupportedUsers", 1);
				cv.put("Sequence", 12);
				cv.put("CreatedDate", "2016-08-11 00:00:00");
				cv.put("ShowDevice", 0);
				myDb.insert("Devices", null, cv);
			}
			isDeviceExits = false;

			// DeviceID 37 is the one row here with NoOfSupportedUsers 2.
			query = "SELECT * FROM Devices WHERE DeviceID = 37";
			cursor = myDb.rawQuery(query, null);
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("DeviceID", 37);
				cv.put("DeviceClassId", 1);
				cv.put("DeviceName", "BM77");
				cv.put("Unit", "");
				cv.put("NoOfSupportedUsers", 2);
				cv.put("Sequence", 6);
				cv.put("CreatedDate", "2016-08-19 16:30:00");
				cv.put("ShowDevice", 1);
				myDb.insert("Devices", null, cv);
			}
			else
			{
				ContentValues cv = new ContentValues();
				cv.put("ShowDevice", 1);
				myDb.update("Devices", cv, "DeviceID = 37", null);
			}
			isDeviceExits = false;


			// Catalogue ID 25 with DeviceClass 6, the class of Devices row 33.
			query = "SELECT * FROM ObbetiaDevices WHERE DeviceCategory='PO60'";
			cursor = myDb.rawQuery(query, null);

			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				final ContentValues cv = new ContentValues();
				cv.put("ID", 25);
				cv.put("DeviceClass", 6);
				cv.put("DeviceCategory", "PO60");
				cv.put("DeviceName", "PO60");
				cv.put("CreatedDate", "2016-07-13T06:06:16.087");
				cv.put("IsDeleted", 0);
				cv.put("GlobalTime", "2016-07-13T06:06:16.087");
				cv.put("IsNewRecord", 0);
				cv.put("Source", "");
				cv.put("UpdatedSource", "");
				myDb.insert("ObbetiaDevices", null, cv);
			}
			isDeviceExits = false;


			// Catalogue ID 26; like the other rows from here on, it is inserted only when no row
			// has this DeviceCategory.
			query = "SELECT * FROM ObbetiaDevices WHERE DeviceCategory='BC85'";
			cursor = myDb.rawQuery(query, null);

			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				final ContentValues cv = new ContentValues();
				cv.put("ID", 26);
				cv.put("DeviceClass", 1);
				cv.put("DeviceCategory", "BC85");
				cv.put("DeviceName", "BC85");
				cv.put("CreatedDate", "2016-08-05T12:02:16.087");
				cv.put("IsDeleted", 0);
				cv.put("GlobalTime", "2016-08-05T12:02:16.087");
				cv.put("IsNewRecord", 0);
				cv.put("Source", "");
				cv.put("UpdatedSource", "");
				myDb.insert("ObbetiaDevices", null, cv);
			}
			isDeviceExits = false;

			// Catalogue ID 27, inserted with IsNewRecord 0 in both branches.
			query = "SELECT * FROM ObbetiaDevices WHERE DeviceCategory='BM77'";
			cursor = myDb.rawQuery(query, null);

			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					final ContentValues cv = new ContentValues();
					cv.put("ID", 27);
					cv.put("DeviceClass", 1);
					cv.put("DeviceCategory", "BM77");
					cv.put("DeviceName", "BM77");
					cv.put("CreatedDate", "2016-08-19T16:30:16.002");
					cv.put("IsDeleted", 0);
					cv.put("GlobalTime", "2016-08-19T16:30:16.002");
					cv.put("IsNewRecord", 0);
					cv.put("Source", "");
					cv.put("UpdatedSource", "");
					myDb.insert("ObbetiaDevices", null, cv);
				}
			}
			else{
				final ContentValues cv = new ContentValues();
				cv.put("ID", 26);
				cv.put("DeviceClass", 1);
				cv.put("DeviceCategory", "BM77");
				cv.put("DeviceName", "BM77");
				cv.put("CreatedDate", "2016-08-05T12:02:16.087");
				cv.put("IsDeleted", 0);
				cv.put("GlobalTime", "2016-08-05T12:02:16.087");
				cv.put("IsNewRecord", 0);
				cv.put("Source", "");
				cv.put("UpdatedSource", "");
				myDb.insert("ObbetiaDevices", null, cv);
			}
			isDeviceExits = false;




			// AppConfig rows each pair a date pattern in Type with locale tags in Key and Value.
			// Each is inserted only if its AppConfigID is absent, so values stored under an
			// existing id are never changed by this pass.
			query = "SELECT * FROM AppConfig WHERE AppConfigID = 18";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{

				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 18);
				cv.put("Type", "ddMMyyyy");
				// Key and Value can be equal, as here, or differ, as in later rows such as ID 23.
				cv.put("Key", "nl-NL");
				cv.put("Value", "nl-NL");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}


			query = "SELECT * FROM AppConfig WHERE AppConfigID = 19";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				final ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 19);
				cv.put("Type", "ddMMyyyy");
				cv.put("Key", "nl-AW");
				cv.put("Value", "nl-AW");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 20";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				final ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 20);
				cv.put("Type", "ddMMyyyy");
				cv.put("Key", "nl-SR");
				cv.put("Value", "nl-SR");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 21";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				final ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 21);
				cv.put("Type", "ddMMyyyy");
				cv.put("Key", "nl-SX");
				cv.put("Value", "nl-SX");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}


			query = "SELECT * FROM AppConfig WHERE AppConfigID = 22";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				final ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 22);
				cv.put("Type", "ddMMyyyy");
				cv.put("Key", "nl-BE");
				cv.put("Value", "nl-BE");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 23";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				final ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 23);
				// One Key can appear under several patterns, told apart by AppConfigID: nl-NL
				// appears under ddMMyyyy at ID 18, under MMddyyyy here at ID 23 and under yyyyMMdd
				// at ID 32.
				cv.put("Type", "MMddyyyy");
				cv.put("Key", "nl-NL");
				cv.put("Value", "en-US");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 24";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				final ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 24);
				cv.put("Type", "ddMMyyyy");
				// sv-SE likewise has three rows, IDs 24, 25 and 26, one per pattern, each with its
				// own Value.
				cv.put("Key", "sv-SE");
				cv.put("Value", "sv-FI");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 25";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				final ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 25);
				cv.put("Type", "MMddyyyy");
				cv.put("Key", "sv-SE");
				cv.put("Value", "en-US");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 26";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				final ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 26);
				cv.put("Type", "yyyyMMdd");
				cv.put("Key", "sv-SE");
				cv.put("Value", "sv-SE");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 27";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				final ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 27);
				cv.put("Type", "yyyyMMdd");
				// From ID 27 several yyyyMMdd rows use en-CA as the Value while the Key varies.
				cv.put("Key", "en-US");
				cv.put("Value", "en-CA");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 28";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				final ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 28);
				cv.put("Type", "yyyyMMdd");
				cv.put("Key", "es-ES");
				cv.put("Value", "es-CA");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 29";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				final ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 29);
				cv.put("Type", "yyyyMMdd");
				cv.put("Key", "de-DE");
				cv.put("Value", "en-CA");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 30";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				final ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 30);
				cv.put("Type", "yyyyMMdd");
				cv.put("Key", "fr-FR");
				cv.put("Value", "fr-CA");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 31";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				final ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 31);
				cv.put("Type", "yyyyMMdd");
				cv.put("Key", "it-IT");
				cv.put("Value", "en-CA");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 32";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				final ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 32);
				cv.put("Type", "yyyyMMdd");
				cv.put("Key", "nl-NL");
				cv.put("Value", "en-CA");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 33";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 33);
				// IDs 33 to 36 pair a Key with the same tag as Value under ddMMyyyy.
				cv.put("Type", "ddMMyyyy");
				cv.put("Key", "el-GR");
				cv.put("Value", "el-GR");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 34";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 34);
				cv.put("Type", "ddMMyyyy");
				cv.put("Key", "cs-CZ");
				cv.put("Value", "cs-CZ");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 35";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 35);
				cv.put("Type", "ddMMyyyy");
				cv.put("Key", "da-DK");
				cv.put("Value", "da-DK");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 36";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 36);
				cv.put("Type", "ddMMyyyy");
				cv.put("Key", "ro-RO");
				cv.put("Value", "ro-RO");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 37";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 37);
				// IDs 37 onward mostly come in pairs per Key: MMddyyyy with Value en-US, then
				// yyyyMMdd with Value en-CA.
				cv.put("Type", "MMddyyyy");
				cv.put("Key", "sl-SI");
				cv.put("Value", "en-US");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 38";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 38);
				cv.put("Type", "yyyyMMdd");
				cv.put("Key", "sl-SI");
				cv.put("Value", "en-CA");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 39";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 39);
				cv.put("Type", "MMddyyyy");
				cv.put("Key", "pt-PT");
				cv.put("Value", "en-US");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 40";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 40);
				cv.put("Type", "yyyyMMdd");
				cv.put("Key", "pt-PT");
				cv.put("Value", "en-CA");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 41";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 41);
				cv.put("Type", "MMddyyyy");
				cv.put("Key", "el-GR");
				cv.put("Value", "en-US");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 42";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 42);
				cv.put("Type", "yyyyMMdd");
				cv.put("Key", "el-GR");
				cv.put("Value", "en-CA");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 43";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 43);
				cv.put("Type", "MMddyyyy");
				cv.put("Key", "ro-RO");
				cv.put("Value", "en-US");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 44";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 44);
				cv.put("Type", "yyyyMMdd");
				cv.put("Key", "ro-RO");
				cv.put("Value", "en-CA");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 45";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 45);
				cv.put("Type", "MMddyyyy");
				cv.put("Key", "ru-RU");
				cv.put("Value", "en-US");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 46";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 46);
				cv.put("Type", "yyyyMMdd");
				cv.put("Key", "ru-RU");
				cv.put("Value", "en-CA");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 47";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 47);
				cv.put("Type", "MMddyyyy");
				cv.put("Key", "sk-SK");
				cv.put("Value", "en-US");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 48";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 48);
				cv.put("Type", "yyyyMMdd");
				cv.put("Key", "sk-SK");
				cv.put("Value", "en-CA");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 49";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 49);
				cv.put("Type", "ddMMyyyy");
				cv.put("Key", "hu-HU");
				// hu-HU and pl-PL use en-GB as the Value under ddMMyyyy, unlike the equal Key and
				// Value rows elsewhere.
				cv.put("Value", "en-GB");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 50";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 50);
				cv.put("Type", "MMddyyyy");
				cv.put("Key", "hu-HU");
				cv.put("Value", "en-US");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 51";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 51);
				cv.put("Type", "ddMMyyyy");
				cv.put("Key", "pl-PL");
				cv.put("Value", "en-GB");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 52";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 52);
				cv.put("Type", "MMddyyyy");
				cv.put("Key", "pl-PL");
				cv.put("Value", "en-US");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 53";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 53);
				cv.put("Type", "MMddyyyy");
				cv.put("Key", "cs-CZ");
				cv.put("Value", "en-US");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 54";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 54);
				cv.put("Type", "yyyyMMdd");
				cv.put("Key", "cs-CZ");
				cv.put("Value", "en-CA");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 55";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 55);
				cv.put("Type", "MMddyyyy");
				cv.put("Key", "da-DK");
				cv.put("Value", "en-US");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 56";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 56);
				cv.put("Type", "yyyyMMdd");
				cv.put("Key", "da-DK");
				cv.put("Value", "en-CA");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 57";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 57);
				cv.put("Type", "ddMMyyyy");
				cv.put("Key", "fi-FI");
				cv.put("Value", "fi-FI");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 58";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 58);
				cv.put("Type", "MMddyyyy");
				cv.put("Key", "fi-FI");
				cv.put("Value", "en-US");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 59";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 59);
				cv.put("Type", "yyyyMMdd");
				cv.put("Key", "fi-FI");
				cv.put("Value", "en-CA");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}


			query = "SELECT * FROM AppConfig WHERE AppConfigID = 60";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				// ID 60 completes the hu-HU set: ddMMyyyy at 49, MMddyyyy at 50 and yyyyMMdd here.
				cv.put("AppConfigID", 60);
				cv.put("Type", "yyyyMMdd");
				cv.put("Key", "hu-HU");
				cv.put("Value", "en-CA");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 61";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 61);
				cv.put("Type", "ddMMyyyy");
				cv.put("Key", "bg-BG");
				cv.put("Value", "bg-BG");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 62";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 62);
				cv.put("Type", "MMddyyyy");
				cv.put("Key", "bg-BG");
				cv.put("Value", "en-US");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 63";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 63);
				cv.put("Type", "yyyyMMdd");
				cv.put("Key", "bg-BG");
				cv.put("Value", "en-CA");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 64";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 64);
				cv.put("Type", "ddMMyyyy");
				cv.put("Key", "sl-SI");
				cv.put("Value", "sl-SI");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 65";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 65);
				cv.put("Type", "ddMMyyyy");
				cv.put("Key", "sk-SK");
				cv.put("Value", "sk-SK");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 66";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 66);
				cv.put("Type", "ddMMyyyy");
				cv.put("Key", "ru-RU");
				cv.put("Value", "ru-RU");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 67";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				cv.put("AppConfigID", 67);
				cv.put("Type", "yyyyMMdd");
				// ID 67 pairs pl-PL with itself under yyyyMMdd, where other yyyyMMdd rows mostly
				// use en-CA.
				cv.put("Key", "pl-PL");
				cv.put("Value", "pl-PL");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			query = "SELECT * FROM AppConfig WHERE AppConfigID = 68";
			cursor = myDb.rawQuery(query, null);
			isDeviceExits = false;
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					isDeviceExits = false;
				}
				else
				{
					isDeviceExits = true;
				}
			}
			else
			{
				isDeviceExits = false;
			}
			if (!isDeviceExits)
			{
				ContentValues cv = new ContentValues();
				// The highest AppConfigID seeded here is 68; any id beyond it is left to other
				// code.
				cv.put("AppConfigID", 68);
				cv.put("Type", "ddMMyyyy");
				cv.put("Key", "pt-PT");
				cv.put("Value", "pt-PT");
				cv.put("IsDeleted", 0);
				myDb.insert("AppConfig", null, cv);
			}

			// Column migrations. Each probe selects the column; SQLite rejects an unknown column
			// when the statement is compiled, rawQuery throws, and the catch adds the column. When
			// the column exists, the cursor is closed at once, because only the compile step
			// matters.
			query = "SELECT hBA1c FROM GlucoseMeasurements";

			try
			{
				myDb.rawQuery(query, null).close();
			} catch (Exception e)
			{
				// Added with NUMERIC affinity and no default, so existing rows read NULL in the
				// new column.
				query = "Alter TABLE GlucoseMeasurements add column hBA1c NUMERIC";
				// If execSQL itself fails, for example because the table is missing, the exception
				// goes to the outer catch and the remaining probes are skipped for this pass.
				myDb.execSQL(query);
			}

			// Same probe-then-alter step for BreadUnits; it runs after hBA1c, and the order has no
			// effect on the result.
			query = "SELECT BreadUnits FROM GlucoseMeasurements";

			try
			{
				myDb.rawQuery(query, null).close();
			} catch (Exception e)
			{
				query = "Alter TABLE GlucoseMeasurements add column BreadUnits NUMERIC";
				myDb.execSQL(query);
			}

			// Same step for Insulin.
			query = "SELECT Insulin FROM GlucoseMeasurements";

			try
			{
				myDb.rawQuery(query, null).close();
			} catch (Exception e)
			{
				query = "Alter TABLE GlucoseMeasurements add column Insulin NUMERIC";
				myDb.execSQL(query);
			}

			// Same step for InsulinLong, the last of the four GlucoseMeasurements columns.
			query = "SELECT InsulinLong FROM GlucoseMeasurements";

			try
			{
				myDb.rawQuery(query, null).close();
			} catch (Exception e)
			{
				query = "Alter TABLE GlucoseMeasurements add column InsulinLong NUMERIC";
				myDb.execSQL(query);
			}

			// add column POMeasurementID to MeasurementMedicationRef if it is missing
			query = "SELECT POMeasurementID FROM MeasurementMedicationRef";
			// Same probe pattern on another table. It runs last, so a failure in any earlier step
			// leaves this column unchecked until the next pass.
			try
			{
				myDb.rawQuery(query, null).close();
			} catch (Exception e)
			{
				// INTEGER affinity, with NULL for rows that already exist.
				query = "Alter TABLE MeasurementMedicationRef add column POMeasurementID INTEGER";
				myDb.execSQL(query);
			}

		} catch (Exception ex)
		{
			// The pass stops at the first failing step. Every step checks before it writes, so the
			// next pass, later this launch or on the next one, retries whatever was skipped.
			log.error("updateDevices", ex);

		} finally
		{
			// Balances the open at the start of the method, even when an exception ended the pass.
			DatabaseManager.getInstance().closeDatabase();
		}

	}

	/**
	 * Copies the active user's profile from User into static Constants fields. When no row matches
	 * USER_ID, nothing is assigned and the previous values remain.
	 */
	private void setUserDetails()
	{

		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

		String selectQuery = "";
		Cursor userCursor = null;

		// Cursor to get User permanent details
		selectQuery = "Select * from User where UserId=" + Constants.USER_ID;
		userCursor = myDb.rawQuery(selectQuery, null);
		if (userCursor != null && userCursor.getCount() > 0)
		{
			userCursor.moveToFirst();
			// DOB is stored as epoch milliseconds. It is rebuilt as a Calendar in the device time
			// zone, and the Calendar.HOUR, minute, second and millisecond fields are set to 0
			// before formatting.
			final long dobLong = userCursor.getLong(userCursor.getColumnIndex("DOB"));
			final Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date(dobLong));
			calendar.set(Calendar.HOUR, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			final Date date = new Date(calendar.getTimeInMillis());
			// Locale.US keeps the digits in the formatted DOB ASCII whatever the device locale is.
			final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
			Constants.DOB = simpleDateFormat.format(date);
			Constants.FIRST_NAME = userCursor.getString(userCursor.getColumnIndex("FirstName"));
			Constants.LAST_NAME = userCursor.getString(userCursor.getColumnIndex("LastName"));
			Constants.Gender = userCursor.getInt(userCursor.getColumnIndex("Gender"));
			Constants.HeightCM = userCursor.getInt(userCursor.getColumnIndex("HeightCM"));
			Constants.HeightFeet = userCursor.getInt(userCursor.getColumnIndex("HeightFeet"));
			Constants.HeightInch = userCursor.getInt(userCursor.getColumnIndex("HeightInch"));
			Constants.EMAIL_ID = userCursor.getString(userCursor.getColumnIndex("EmailId"));
			// The Password column is copied exactly as stored; nothing here transforms it.
			Constants.encryptedPassword = userCursor.getString(userCursor.getColumnIndex("Password"));
			Constants.APP_DEVICE_ID = userCursor.getString(userCursor.getColumnIndex("DeviceId"));

			// IsGuestUser is read as a string; the user is treated as a guest only when it equals
			// "1".
			final String isGuest = userCursor.getString(userCursor.getColumnIndex("IsGuestUser"));
			String finalIdentifier = userCursor.getString(userCursor.getColumnIndex("FinalIdentifier"));
			if (isGuest != null)
			{
				if (isGuest.equals("1"))
				{
					Constants.IS_GUEST = true;
				}
				else
				{
					Constants.IS_GUEST = false;
				}
				// In this branch a null FinalIdentifier becomes an empty string before it is
				// stored.
				if (finalIdentifier == null)
				{
					finalIdentifier = "";
				}
				Constants.FINAL_IDENTIFIER = finalIdentifier;
			}
			else
			{
				// When IsGuestUser is null, FinalIdentifier is copied as stored and can therefore
				// be null, unlike in the branch above.
				Constants.IS_GUEST = false;
				Constants.FINAL_IDENTIFIER = userCursor.getString(userCursor.getColumnIndex("FinalIdentifier"));

			}
		}
		DatabaseManager.getInstance().closeDatabase();
		userCursor.close();
	}

	/**
	 * Loads display preferences from Settings for USER_ID into Constants, using the first matching
	 * row. With no row, the previous values stay.
	 */
	private void setSystemSettingsDetails()
	{
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

		String selectQuery = "";
		Cursor userCursor = null;

		selectQuery = "Select * from Settings where UserId=" + Constants.USER_ID;
		userCursor = myDb.rawQuery(selectQuery, null);
		if (userCursor != null && userCursor.getCount() > 0)
		{
			userCursor.moveToFirst();
			Constants.DATE_FORMAT = userCursor.getString(userCursor.getColumnIndex("DateFormat"));
			Constants.TIME_FORMAT = userCursor.getString(userCursor.getColumnIndex("TimeFormat"));
			Constants.METRIC_FORMAT = userCursor.getString(userCursor.getColumnIndex("MetricFormat"));
			Constants.LANGUAGE = userCursor.getString(userCursor.getColumnIndex("Language"));
			Constants.FIRST_DAY_OF_WEEK = userCursor.getInt(userCursor.getColumnIndex("FirstDayOfWeek"));
		}
		userCursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Loads glucose display and target settings for USER_ID into Constants, using the first
	 * matching row.
	 */
	private void setGlucoseSettingsDetails()
	{
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

		String selectQuery = "";
		Cursor userCursor = null;

		selectQuery = "Select * from GlucoseSettings where UserId=" + Constants.USER_ID;
		userCursor = myDb.rawQuery(selectQuery, null);
		if (userCursor != null && userCursor.getCount() > 0)
		{
			userCursor.moveToFirst();
			// Slashes become underscores, so "mg/dL" turns into "mg_dL", the same spelling as the
			// Unit column written for Devices rows in updateDevices.
			Constants.DisplayUnit = userCursor.getString(userCursor.getColumnIndex("DisplayUnit")).replaceAll("/", "_");
			Constants.TargetStartValue_mmol = userCursor.getFloat(userCursor.getColumnIndex("TargetStartValue_mmol"));
			Constants.TargetStartValue_mgdl = userCursor.getFloat(userCursor.getColumnIndex("TargetStartValue_mgdl"));
			Constants.TargetEndValue_mmol = userCursor.getFloat(userCursor.getColumnIndex("TargetEndValue_mmol"));
			Constants.TargetEndValue_mgdl = userCursor.getFloat(userCursor.getColumnIndex("TargetEndValue_mgdl"));
		}
		userCursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Reads the ASSettings row for USER_ID into plain Constants fields and into the
	 * currentUserActivitySensorSettings object. It then fills in defaults through
	 * updateActivitySensorSettingsForNewVersion, which may write the row back.
	 */
	private void setAsSettingsDetails()
	{
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

		String selectQuery = "";
		Cursor userCursor = null;

		selectQuery = "Select * from ASSettings where UserId=" + Constants.USER_ID;
		userCursor = myDb.rawQuery(selectQuery, null);
		if (userCursor != null && userCursor.getCount() > 0)
		{
			userCursor.moveToFirst();
			Constants.GoalSteps = userCursor.getInt(userCursor.getColumnIndex("GoalSteps"));
			Constants.StrideWalkFt = userCursor.getInt(userCursor.getColumnIndex("StrideWalkFt"));
			Constants.StrideWalkCm = userCursor.getInt(userCursor.getColumnIndex("StrideWalkCm"));
			Constants.StrideRunInch = userCursor.getInt(userCursor.getColumnIndex("StrideRunInch"));
			Constants.StrideRunCm = userCursor.getInt(userCursor.getColumnIndex("StrideRunCm"));
			Constants.StrideRunFt = userCursor.getInt(userCursor.getColumnIndex("StrideRunFt"));
			Constants.StrideRunInch = userCursor.getInt(userCursor.getColumnIndex("StrideRunInch"));

			// The object takes its user id from Constants rather than from the row; the query
			// filters on the same value, so the two agree.
			Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);

			Constants.currentUserActivitySensorSettings.setGoalSteps(userCursor.getInt(userCursor.getColumnIndex("GoalSteps")));
			Constants.currentUserActivitySensorSettings.setWeightKg(userCursor.getFloat(userCursor.getColumnIndex("WeightKg")));
			Constants.currentUserActivitySensorSettings.setWeightPound(userCursor.getFloat(userCursor.getColumnIndex("WeightPound")));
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
			// Integer flags become booleans by comparing with 0: any positive value counts as
			// true, and 0 or a negative value as false. The same rule applies to IsNewRecord,
			// AlarmStatus and Over100PctGoal.
			Constants.currentUserActivitySensorSettings.setIsDeleted((userCursor.getInt(userCursor.getColumnIndex("IsDeleted")) > 0) ? true : false);
			Constants.currentUserActivitySensorSettings.setGlobalTime(userCursor.getString(userCursor.getColumnIndex("GlobalTime")));
			Constants.currentUserActivitySensorSettings.setIsNewRecord((userCursor.getInt(userCursor.getColumnIndex("IsNewRecord")) > 0) ? true : false);
			Constants.currentUserActivitySensorSettings.setSource(userCursor.getString(userCursor.getColumnIndex("Source")));
			Constants.currentUserActivitySensorSettings.setUpdatedSource(userCursor.getString(userCursor.getColumnIndex("UpdatedSource")));

			Constants.currentUserActivitySensorSettings.setGoalUnit(userCursor.getInt(userCursor.getColumnIndex("GoalUnit")));
			Constants.currentUserActivitySensorSettings.setGoalSleep(userCursor.getInt(userCursor.getColumnIndex("GoalSleep")));
			Constants.currentUserActivitySensorSettings.setAlarmStatus((userCursor.getInt(userCursor.getColumnIndex("AlarmStatus")) > 0) ? true : false);
			Constants.currentUserActivitySensorSettings.setAlarmHour(userCursor.getInt(userCursor.getColumnIndex("AlarmHour")));
			Constants.currentUserActivitySensorSettings.setAlarmMinute(userCursor.getInt(userCursor.getColumnIndex("AlarmMinute")));
			// A null or empty MACAddress is stored as an empty string, so later reads of the
			// address never see null from this path.
			if (userCursor.getString(userCursor.getColumnIndex("MACAddress")) != null && userCursor.getString(userCursor.getColumnIndex("MACAddress")).length() > 0)
			{
				Constants.currentUserActivitySensorSettings.setMacAddress(userCursor.getString(userCursor.getColumnIndex("MACAddress")));
			}
			else
			{
				Constants.currentUserActivitySensorSettings.setMacAddress("");
			}
			Constants.currentUserActivitySensorSettings.setOver100PctGoal((userCursor.getInt(userCursor.getColumnIndex("Over100PctGoal")) > 0) ? true : false);
			Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(userCursor.getInt(userCursor.getColumnIndex("CalorieBurnedPerStep")));
			Constants.currentUserActivitySensorSettings.setBMR(userCursor.getInt(userCursor.getColumnIndex("BMR")));
			Constants.currentUserActivitySensorSettings.setCalorieGoal(userCursor.getInt(userCursor.getColumnIndex("CalorieGoal")));
			// Goal is loaded from the same GoalSteps column as setGoalSteps above.
			Constants.currentUserActivitySensorSettings.setGoal(userCursor.getInt(userCursor.getColumnIndex("GoalSteps")));

			// Runs while the cursor and handle are still open, so any defaults are applied and
			// saved before this method closes them.
			updateActivitySensorSettingsForNewVersion();
		}

		userCursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Loads three per-device settings objects for USER_ID, keyed by the Enumeration.Device values.
	 * If settingsDataHelper is null, all three Constants fields stay as they were.
	 */
	private void setASDeviceSettingsDetails()
	{
		if (settingsDataHelper != null)
		{
			Constants.currentUserAsDeviceSettingsForAW85 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AW85.getValue());
			Constants.currentUserAsDeviceSettingsForAS80 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS80.getValue());
			Constants.currentUserAsDeviceSettingsForAS81 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.Device.AS81.getValue());
		}

	}

	/**
	 * Applies two independent sets of defaults, triggered by zero values in the loaded settings,
	 * and saves the object through settingsDataHelper only if at least one was applied.
	 */
	private void updateActivitySensorSettingsForNewVersion()
	{
		boolean updateSettings = false;
		// A weight of exactly 0 is treated as unset and replaced by 70 kg. The pound value is then
		// derived from it by Utilities.convertKgToPound.
		if (Constants.currentUserActivitySensorSettings.getWeightKg() == 0.0f)
		{
			Constants.currentUserActivitySensorSettings.setWeightKg(70.0f);
			Constants.currentUserActivitySensorSettings.setWeightPound((float) Utilities.convertKgToPound(Constants.currentUserActivitySensorSettings.getWeightKg(), true));
			updateSettings = true;
		}

		// A GoalSleep of 0 triggers a reset of the whole group below, overwriting goal unit,
		// alarm, MAC address and calorie values read from the row.
		if (Constants.currentUserActivitySensorSettings.getGoalSleep() == 0)
		{
			Constants.currentUserActivitySensorSettings.setGoalUnit(Enumeration.GoalUnit.Steps.getValue());

			// 8 * 60 stores 480.
			Constants.currentUserActivitySensorSettings.setGoalSleep(8 * 60);

			Constants.currentUserActivitySensorSettings.setAlarmStatus(false);
			Constants.currentUserActivitySensorSettings.setAlarmHour(0);
			Constants.currentUserActivitySensorSettings.setAlarmMinute(0);
			Constants.currentUserActivitySensorSettings.setMacAddress("");

			Constants.currentUserActivitySensorSettings.setOver100PctGoal(true);
			// This uses the weight after any default above: at 70 kg it is 70 × 693 − 4500 =
			// 44010.
			Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(Constants.currentUserActivitySensorSettings.getWeightKg() * 693.0f - 4500.0f);

			// If Utilities.calculateBMR throws, the stack trace is printed and BMR is saved as 0.
			int bmr = 0;
			try
			{
				bmr = Utilities.calculateBMR(Constants.currentUserActivitySensorSettings.getWeightKg());
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			Constants.currentUserActivitySensorSettings.setBMR(bmr);
			Constants.currentUserActivitySensorSettings.setCalorieGoal(1000);
			updateSettings = true;
		}
		if (updateSettings)
		{
			// Persists the adjusted object so later launches load the filled-in values and skip
			// these defaults.
			settingsDataHelper.updateASSettings(Constants.currentUserActivitySensorSettings);
		}
	}

	/**
	 * Runs on LastActiveUserTask's background thread. It records the app version, loads all user
	 * details through setDetails, then returns 1 when a last-active user exists, 2 when none does,
	 * and 0 if the cursor is null.
	 */
	private int checkLastActiveUser()
	{
		// "0.0" is the value used when no VERSION has been stored yet, which is the case on a
		// fresh install.
		String oldVersion = "0.0";
		try
		{
			logError.error("Check Last Active User");

			SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
			oldVersion = pref.getString("VERSION", "0.0");
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);

			// The current versionName is stored before the comparison below, so a recalculation
			// triggered by the old value happens once per upgrade; the next launch reads the new
			// name.
			pref.edit().putString("VERSION", info.versionName).commit();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			log.error(TAG, "prepereItemList() " + e);
		}
		// setDetails runs even when the package lookup failed, so user data is loaded either way.
		setDetails();

		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

		// This is the same query getUserId_2 used, so the row found here belongs to the user whose
		// details setDetails just loaded.
		String query = "Select * from User where IsLastActive = 1";
		Cursor cursor = myDb.rawQuery(query, null);

		int returnStatus = 0;

		if (cursor != null)
		{
			if (cursor.getCount() > 0 && cursor.moveToFirst())
			{
				logError.error("Last Active User Available");

				// IsGuestUser affects only which line is logged, not the status returned.
				if (cursor.getInt(cursor.getColumnIndex("IsGuestUser")) == 1)
				{
					logError.error("Last Active User : Guest User");
				}
				else
				{
					logError.error("Last Active User : Cloud User");
				}

				returnStatus = 1;

				// Averages are recalculated when the previous run stored no version ("0.0") or
				// stored "1.3". An upgrade from 1.3 recalculates, while one from 1.4 does not.
				if (oldVersion.equals("0.0") || oldVersion.equals("1.3"))
				{
					final ActivitySensorDataHelper sensorDataHelper = new ActivitySensorDataHelper(this);
					sensorDataHelper.reCalculateAverages(Constants.USER_ID);
				}
			}
			else
			{
				logError.error("No User Available");
				// No last-active user sends the flow to the welcome screen.
				returnStatus = 2;
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return returnStatus;
	}

	/**
	 * Reads the user's Language from Settings and applies it through Utilities.setLocale. With no
	 * row, the locale set in onCreate stays in effect.
	 */
	private void changeLocale()
	{
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

		String selectUser = "Select * From Settings where UserId=" + Constants.USER_ID;
		Cursor userCursor = myDb.rawQuery(selectUser, null);

		if (userCursor.getCount() != 0)
		{
			if (userCursor.moveToFirst())
			{
				Constants.LANGUAGE = userCursor.getString(userCursor.getColumnIndex("Language"));
				Utilities.setLocale(Constants.LANGUAGE, this);
			}
		}
		userCursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Method to get the currentUserId
	 *
	 * @return currentUserID
	 */
	private int getUserId_2()
	{
		// Returns 0 when no user is marked last active. If several rows match, the first one
		// returned is used.
		int userId = 0;
		String selectUser = "Select * from User where IsLastActive = 1";

		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		Cursor userCursor = myDb.rawQuery(selectUser, null);

		if (userCursor != null)
		{
			if (userCursor.getCount() != 0 && userCursor.moveToFirst())
			{
				userId = userCursor.getInt(userCursor.getColumnIndex("UserId"));
			}
		}

		userCursor.close();
		DatabaseManager.getInstance().closeDatabase();

		return userId;
	}

	/**
	 * finish() removes the splash screen from the back stack, so Back from the welcome screen does
	 * not return here.
	 */
	private void startWelcomeActivity()
	{
		Intent welcomeScreenIntent = new Intent(this, WelcomeScreen.class);
		startActivity(welcomeScreenIntent);
		finish();
	}

	private void startTabbedActivity()
	{
		// The user's language is applied before the next screen is started, so that screen is
		// created under it.
		changeLocale();
		final Intent tabbedActivityIntent = new Intent(this, TabbedActivity.class);
		tabbedActivityIntent.putExtra("From", FROM_SPLASH_SCREEN);
		startActivity(tabbedActivityIntent);
		finish();
	}

	/**
	 * Third chained task. It runs checkLastActiveUser off the UI thread, then opens the screen
	 * that matches its result on the UI thread.
	 */
	private class LastActiveUserTask extends AsyncTask<Void, Void, Integer>
	{
		/**
		 * These two codes equal the values checkLastActiveUser returns, 1 and 2.
		 */
		public static final int START_TABBED_ACTIVITY = 1;
		public static final int START_WELCOME_ACTIVITY = 2;

		@Override
		protected Integer doInBackground(Void... params)
		{
			return checkLastActiveUser();
		}

		@Override
		protected void onPostExecute(final Integer result)
		{

			// A result of 0 matches neither branch, so no screen is started and the splash screen
			// stays.
			if (result == START_TABBED_ACTIVITY)
			{
				logError.error("Login to Application");
				startTabbedActivity();
			}
			else if (result == START_WELCOME_ACTIVITY)
			{
				logError.error("Select Login Option");
				startWelcomeActivity();
			}
		}
	}

	/**
	 * Copies two bundled asset folders into the app's internal files directory, one folder at a
	 * time.
	 */
	private void copyAssets()
	{
		// getFilesDir is private internal storage; the trailing separator lets folder names be
		// appended directly.
		String imagesPath = getFilesDir().getPath() + File.separator;
		File imagesDir = new File(imagesPath + "ProductOverviewDetailImages");

		// A folder is copied only when its top directory is absent, so an existing directory is
		// never refreshed, even if the bundled assets have changed.
		if (!imagesDir.exists())
		{
			copyAssetFolder(getAssets(), "ProductOverviewDetailImages", imagesPath + "ProductOverviewDetailImages");
		}

		imagesDir = new File(imagesPath + "ProductOverviewImages");
		if (!imagesDir.exists())
		{
			copyAssetFolder(getAssets(), "ProductOverviewImages", imagesPath + "ProductOverviewImages");
		}
	}

	/**
	 * Copies an asset folder recursively and returns true only if every entry copied. Any
	 * exception during listing logs and returns false.
	 */
	private static boolean copyAssetFolder(AssetManager assetManager, String fromAssetPath, String toPath)
	{
		try
		{
			final String[] files = assetManager.list(fromAssetPath);
			// mkdirs creates every missing parent, so nested destination folders work at any
			// depth.
			new File(toPath).mkdirs();
			boolean res = true;
			for (final String file : files)
			{
				// A name containing a dot is treated as a file and anything else as a subfolder:
				// "a.png" is copied directly, while "icons" is recursed into.
				if (file.contains("."))
				{
					// &= does not short-circuit, so each remaining entry is still attempted after
					// a failure, and the result stays false once any entry fails.
					res &= copyAsset(assetManager, fromAssetPath + "/" + file, toPath + "/" + file);
				}
				else
				{
					res &= copyAssetFolder(assetManager,
							fromAssetPath + "/" + file,
							toPath + "/" + file);
				}
			}
			return res;
		}
		catch (Exception ex)
		{
			Log.e(TAG, "copyAssetFolder()", ex);
			log.error("copyAssetFolder() - ", ex);
			return false;
		}
	}

	/**
	 * Copies one asset to a file path. Any exception logs and returns false.
	 */
	private static boolean copyAsset(AssetManager assetManager, String fromAssetPath, String toPath)
	{
		InputStream in = null;
		OutputStream out = null;
		try
		{
			in = assetManager.open(fromAssetPath);
			// createNewFile returns false when the file already exists, and FileOutputStream
			// truncates it anyway, so an existing file is overwritten.
			new File(toPath).createNewFile();
			out = new FileOutputStream(toPath);
			copyFile(in, out);
			in.close();
			out.flush();
			out.close();
			return true;
		} catch (Exception ex)
		{
			Log.e(TAG, "copyAsset()", ex);
			log.error("copyAsset() - ", ex);
			return false;
		}
	}

	/**
	 * Streams in 1024-byte chunks until read returns -1. A 2500-byte asset is written as 1024,
	 * 1024 and 452 bytes.
	 */
	private static void copyFile(InputStream in, OutputStream out) throws IOException
	{
		final byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Method that will set application's system specific constants
	 */
	private void setSystemSettingsConstants()
	{
		// Builds the app locale from the device default and applies it. Only the listed
		// language-country tags are accepted, and anything else falls back to en-GB.
		Locale locale = null;
		String mLocale = Locale.getDefault().toString();
		// Locale.toString uses an underscore, so "en_US" becomes "en-US", matching the tags
		// compared below and stored in AppConfig.
		mLocale = mLocale.replace("_", "-");
		// SystemLanguage keeps the device's own tag even when the fallback is applied: a "de-AT"
		// device stores "de-AT" here but gets the en-GB locale.
		Constants.SystemLanguage = mLocale;
		Log.d(TAG, "locale => " + mLocale);

		// Matching ignores case, so "EN-us" would also select en-US.
		if (mLocale.equalsIgnoreCase("en-US"))
		{
			locale = new Locale("en", "US");
		}
		else if (mLocale.equalsIgnoreCase("en-GB"))
		{
			locale = new Locale("en", "GB");
		}
		else if (mLocale.equalsIgnoreCase("de-DE"))
		{
			locale = new Locale("de", "DE");
		}
		else if (mLocale.equalsIgnoreCase("fr-FR"))
		{
			locale = new Locale("fr", "FR");
		}
		else if (mLocale.equalsIgnoreCase("it-IT"))
		{
			locale = new Locale("it", "IT");
		}
		else if (mLocale.equalsIgnoreCase("es-ES"))
		{
			locale = new Locale("es", "ES");
		}
		else if (mLocale.equalsIgnoreCase("nl-NL"))
		{
			locale = new Locale("nl", "NL");
		}
		else if (mLocale.equalsIgnoreCase("sv-SE"))
		{
			locale = new Locale("sv", "SE");
		}
		else if (mLocale.equalsIgnoreCase("bg-BG"))
		{
			locale = new Locale("bg", "BG");
		}
		else if (mLocale.equalsIgnoreCase("cs-CZ"))
		{
			locale = new Locale("cs", "CZ");
		}
		else if (mLocale.equalsIgnoreCase("da-DK"))
		{
			locale = new Locale("da", "DK");
		}
		else if (mLocale.equalsIgnoreCase("el-GR"))
		{
			locale = new Locale("el", "GR");
		}
		else if (mLocale.equalsIgnoreCase("fi-FI"))
		{
			locale = new Locale("fi", "FI");
		}
		else if (mLocale.equalsIgnoreCase("hu-HU"))
		{
			locale = new Locale("hu", "HU");
		}
		else if (mLocale.equalsIgnoreCase("pl-PL"))
		{
			locale = new Locale("pl", "PL");
		}
		else if (mLocale.equalsIgnoreCase("pt-PT"))
		{
			locale = new Locale("pt", "PT");
		}
		else if (mLocale.equalsIgnoreCase("ro-RO"))
		{
			locale = new Locale("ro", "RO");
		}
		else if (mLocale.equalsIgnoreCase("sk-SK"))
		{
			locale = new Locale("sk", "SK");
		}
		else if (mLocale.equalsIgnoreCase("sl-SI"))
		{
			locale = new Locale("sl", "SI");
		}
		else
		{
			// Any tag not listed, including a bare language without a country such as "de", ends
			// up here.
			locale = new Locale("en", "GB");
		}

		// Applies the chosen locale to this activity through Utilities.setLocale.
		Utilities.setLocale(locale, SplashScreen.this);
	}

	//----------------------GL50 EVO----------------------------------------
	public boolean checkGl50DeviceExist()
	{
		// Returns true if any trusted row in DeviceClientRelationship points at DeviceID 24 or 25,
		// the ids updateDevices seeds with two glucose units. An exception is logged and leaves
		// the result false.
		boolean isGL50Exist=false;
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try
		{
			final String deviceNameGl50="Select * From DeviceClientRelationship where IsTrusted=1";
			final Cursor cursor = database.rawQuery(deviceNameGl50,null);
			if(cursor.getCount()>0)
			{
				for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext())
				{
					// The scan goes on after a match; the result is the same, because the flag is
					// never reset to false.
					if((cursor.getInt(cursor.getColumnIndex("DeviceId"))==24) || (cursor.getInt(cursor.getColumnIndex("DeviceId"))==25))
					{
						isGL50Exist=true;
					}
				}
			}
			cursor.close();
		}
		catch(Exception e)
		{
			Log.e(TAG, "checkGl50DeviceExist : " + e);
			log.error(TAG + ":checkGl50DeviceExist",e);
		}
		finally
		{
			// The close runs only while the handle is open, which keeps opens and closes balanced
			// when the open itself returned null.
			if (database != null && database.isOpen())
			{
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return isGL50Exist;
	}

	// Checks whether any stored settings row uses the German language
	public boolean checkGermanLanguage()
	{
		// Scans every Settings row and sets the flag when any Language equals "de-DE" exactly.
		// "de-AT" or a different case does not count.
		boolean isGermanLanguage=false;
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try
		{
			final String germanLang="Select * From Settings";
			final Cursor cursor = database.rawQuery(germanLang,null);
			if(cursor.getCount()>0)
			{
				for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext())
				{
					// A null Language makes equals throw. The catch logs it, and the method
					// returns whatever the flag held at that point.
					if((cursor.getString(cursor.getColumnIndex("Language")).equals("de-DE")))
					{
						isGermanLanguage=true;
					}
				}
			}
			cursor.close();
		}
		catch(Exception e)
		{
			Log.e(TAG, "checkGermanLanguage : " + e);
			log.error(TAG + ":checkGermanLanguage",e);
		}
		finally
		{
			if (database != null && database.isOpen())
			{
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return isGermanLanguage;
	}
}
