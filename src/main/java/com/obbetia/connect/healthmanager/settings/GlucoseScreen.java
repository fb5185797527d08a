/*
 * Shows the current user's glucose settings read-only: the display unit, the target range in that
 * unit, and start and end times for the Breakfast, Lunch, Dinner and Bedtime periods. onCreate
 * picks the time format and starts ASynchronizationTask, whose background step opens the database
 * through DatabaseManager and queries GlucoseSettings and DeviceClassDurationSettings for
 * Constants.USER_ID. The two cursors come back in a list in a fixed order, glucose settings first.
 * onPostExecute hands them to the display methods on the main thread, which fill the TextViews and
 * close each cursor. A progress dialog is shown from onPreExecute until the results arrive.
 */
package com.obbetia.connect.healthmanager.settings;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.util.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlucoseScreen extends BaseActivity
{
	private TextView 		tvGlucoseUnit,tvTargetZone;
	private String			TAG						= "GlucoseScreen";
	private final Logger	log						= LoggerFactory.getLogger(GlucoseScreen.class);

	/**
	 * These fields keep the latest query results; the display methods close the cursors they
	 * receive.
	 */
	private Cursor			deviceClassCursor		= null;
	private Cursor			glucoseSettingsCursor	= null;
	private ProgressDialog	progressDialog			= null;
	private SimpleDateFormat dateFormat				= null;
	private SimpleDateFormat timeFormat				= null;
	/**
	 * Shared by getTimeFromDate across calls: recordTime keeps the last formatted value, and that
	 * value is what a failed parse returns.
	 */
	private String			recordTime				= null;
	private Date			date					= null;
	private TextView		tvStartTime				= null;
	private TextView		tvEndTime				= null;
	private SQLiteDatabase	myDb					= null;
	/**
	 * Filled on the worker thread in getGlucoseDeviceClassDurationSettings. Index 0 is the glucose
	 * settings cursor and index 1 the duration settings cursor, an order that
	 * displayDeviceClassDurationGlucoseSettings depends on.
	 */
	private ArrayList<Cursor> glucoseList			= null;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_glucose_screen);

		// Constants.TIME_FORMAT selects how times are shown: a stored time of 14:30:00 becomes
		// "02:30 PM" with "12-hours" (the AM/PM marker follows the locale) and "14:30" with any
		// other value.
		if (Constants.TIME_FORMAT.equals("12-hours"))
		{
			timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
		}
		else
		{
			timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		}
		// Pattern of the stored StartTime and EndTime values; getTimeFromDate parses with it and
		// reformats with timeFormat.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

		// The list must exist before the task starts, since doInBackground appends to it.
		// THREAD_POOL_EXECUTOR lets the query run in parallel with other AsyncTasks instead of
		// waiting on the serial default executor.
		glucoseList = new ArrayList<Cursor>();
		new ASynchronizationTask().executeOnExecutor
		(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * Gets the device class settings.
	 *
	 * @return the device class settings
	 */
	private Cursor getDeviceClassSettings()
	{
		Log.i(TAG, "getDeviceClassSettings");
		String[] column = new String[]
				{"Duration", "StartTime", "EndTime"};
		// Reads only rows for the current user with DeviceClassId 2; each row names a period in
		// Duration along with its StartTime and EndTime. Uses myDb, so it must run after
		// getGlucoseDeviceClassDurationSettings has opened the database.
		deviceClassCursor = myDb.query("DeviceClassDurationSettings", column, "UserId=? and DeviceClassId=?", new String[]
				{"" + Constants.USER_ID, "2"}, null, null, null, null);
		Log.i(TAG, "" + deviceClassCursor.getCount());
		return deviceClassCursor;
	}

	/**
	 * Gets the glucose settings.
	 *
	 * @return the glucose settings
	 */
	private Cursor getGlucoseSettings()
	{
		Log.i(TAG, "getGlucoseSettings");
		String[] column = new String[]
				{"DisplayUnit", "TargetStartValue_mmol", "TargetEndValue_mmol", "TargetStartValue_mgdl", "TargetEndValue_mgdl"};
		// Selects both the mmol and the mg/dL target columns, so displayGlucoseSettings can choose
		// by DisplayUnit without another query.
		glucoseSettingsCursor = myDb.query("GlucoseSettings", column, "UserId=?", new String[]
				{"" + Constants.USER_ID}, null, null, null, null);
		Log.i(TAG, "" + glucoseSettingsCursor.getCount());
		return glucoseSettingsCursor;
	}


	/**
	 * Gets the glucose device class duration settings.
	 *
	 * @return the glucose device class duration settings
	 */
	private ArrayList<Cursor> getGlucoseDeviceClassDurationSettings()
	{
		Log.i(TAG, "getGlucoseDeviceClassDurationSettings");
		// Runs on the worker thread. The order of the two add calls fixes the list positions the
		// display step reads; closeDatabase is called after both queries and before the cursors
		// are read on the main thread.
		myDb = DatabaseManager.getInstance().openDatabase();
		glucoseList.add(getGlucoseSettings());
		glucoseList.add(getDeviceClassSettings());
		DatabaseManager.getInstance().closeDatabase();
		Log.i(TAG, "" + glucoseList.size());
		return glucoseList;
	}

	/**
	 * Display device class duration glucose settings.
	 *
	 * @param glucoseList the glucose list
	 */
	private void displayDeviceClassDurationGlucoseSettings(ArrayList<Cursor> glucoseList)
	{
		Log.i(TAG, "displayDeviceClassDurationGlucoseSettings");
		// Position decides the handler: element 0 goes to displayGlucoseSettings and every later
		// element to displayDeviceClassDurationSettings.
		for (int i = 0; i < glucoseList.size(); i++)
		{
			if (i == 0)
			{
				displayGlucoseSettings(glucoseList.get(i));
			}
			else
			{
				displayDeviceClassDurationSettings(glucoseList.get(i));
			}
		}
	}

	/**
	 * Display glucose settings.
	 *
	 * @param glucoseSettingsCursor the glucose settings cursor
	 */
	private void displayGlucoseSettings(Cursor glucoseSettingsCursor)
	{
		Log.i(TAG, "displayGlucoseSettings");
		if (glucoseSettingsCursor != null && glucoseSettingsCursor.getCount()>0)
		{
			// Every row is written to the same two views, so with more than one row the last one
			// is what stays on screen.
			while (glucoseSettingsCursor.moveToNext())
			{
				tvGlucoseUnit = ((TextView) findViewById(R.id.tvGlucoseUnitData));
				tvTargetZone = ((TextView) findViewById(R.id.tvTargetzoneData));

				// Only the exact value "mg_dL" selects the mg/dL columns; any other unit shows the
				// mmol columns, e.g. "mmol_L" with 4.0 and 7.0 gives "4.0 - 7.0". In both branches
				// the unit text is shown exactly as stored.
				if (glucoseSettingsCursor.getString(glucoseSettingsCursor.getColumnIndex("DisplayUnit")).equals("mg_dL"))
				{
					tvGlucoseUnit.setText(glucoseSettingsCursor.getString(glucoseSettingsCursor
							.getColumnIndex("DisplayUnit")));
					tvTargetZone.setText(glucoseSettingsCursor.getString(glucoseSettingsCursor
							.getColumnIndex("TargetStartValue_mgdl"))
							+ " - "
							+ glucoseSettingsCursor.getString(glucoseSettingsCursor.getColumnIndex("TargetEndValue_mgdl")));
				}
				else
				{
					tvGlucoseUnit.setText(glucoseSettingsCursor.getString(glucoseSettingsCursor
							.getColumnIndex("DisplayUnit")));
					tvTargetZone.setText(glucoseSettingsCursor.getString(glucoseSettingsCursor
							.getColumnIndex("TargetStartValue_mmol"))
							+ " - "
							+ glucoseSettingsCursor.getString(glucoseSettingsCursor.getColumnIndex("TargetEndValue_mmol")));
				}
			}
		}
		glucoseSettingsCursor.close();
	}

	/**
	 * Display device class duration settings.
	 *
	 * @param deviceClassCursor the device class cursor
	 */
	private void displayDeviceClassDurationSettings(Cursor deviceClassCursor)
	{
		Log.i(TAG, "displayDeviceClassDurationSettings");
		if (deviceClassCursor != null && deviceClassCursor.getCount()>0)
		{
			while (deviceClassCursor.moveToNext())
			{

				// Each row fills the start and end views of the period named in Duration. Rows
				// with any other Duration are skipped, and periods without a row keep the layout's
				// initial text.
				if (deviceClassCursor.getString(deviceClassCursor.getColumnIndex("Duration")).equals("Breakfast"))
				{
					tvStartTime = (TextView) findViewById(R.id.tvBreakfastStartTime);
					tvEndTime = (TextView) findViewById(R.id.tvBreakfastEndTime);
					tvStartTime.setText(getTimeFromDate(deviceClassCursor.getString(deviceClassCursor
							.getColumnIndex("StartTime"))));
					tvEndTime
							.setText(getTimeFromDate(deviceClassCursor.getString(deviceClassCursor.getColumnIndex("EndTime"))));
				}
				else if (deviceClassCursor.getString(deviceClassCursor.getColumnIndex("Duration")).equals("Lunch"))
				{
					tvStartTime = (TextView) findViewById(R.id.tvLunchStartTime);
					tvEndTime = (TextView) findViewById(R.id.tvLunchEndTime);
					tvStartTime.setText(getTimeFromDate(deviceClassCursor.getString(deviceClassCursor
							.getColumnIndex("StartTime"))));
					tvEndTime
							.setText(getTimeFromDate(deviceClassCursor.getString(deviceClassCursor.getColumnIndex("EndTime"))));
				}
				else if (deviceClassCursor.getString(deviceClassCursor.getColumnIndex("Duration")).equals("Dinner"))
				{
					tvStartTime = (TextView) findViewById(R.id.tvDinnerStartTime);
					tvEndTime = (TextView) findViewById(R.id.tvDinnerEndTime);
					tvStartTime.setText(getTimeFromDate(deviceClassCursor.getString(deviceClassCursor
							.getColumnIndex("StartTime"))));
					tvEndTime
							.setText(getTimeFromDate(deviceClassCursor.getString(deviceClassCursor.getColumnIndex("EndTime"))));
				}
				else if (deviceClassCursor.getString(deviceClassCursor.getColumnIndex("Duration")).equals("Bedtime"))
				{
					tvStartTime = (TextView) findViewById(R.id.tvBedtimeStartTime);
					tvEndTime = (TextView) findViewById(R.id.tvBedtimeEndTime);
					tvStartTime.setText(getTimeFromDate(deviceClassCursor.getString(deviceClassCursor
							.getColumnIndex("StartTime"))));
					tvEndTime
							.setText(getTimeFromDate(deviceClassCursor.getString(deviceClassCursor.getColumnIndex("EndTime"))));
				}
			}
		}
		deviceClassCursor.close();
	}

	/**
	 * Gets the time from date.
	 *
	 * @param dateStartEnd the date start end
	 * @return the time from date
	 */
	private String getTimeFromDate(String dateStartEnd)
	{
		try
		{
			// Null or empty input gives "-". On a ParseException the error is logged and
			// recordTime keeps its value from the previous call, or null if there was none.
			if (dateStartEnd!=null&&dateStartEnd.length()>0)
			{
				date = dateFormat.parse(dateStartEnd);
				recordTime = timeFormat.format(date);
			}
			else
			{
				recordTime="-";
			}
		}
		catch (ParseException e)
		{
			Log.e(TAG,"getTimeFromDate()", e);
			log.error("getTimeFromDate() - ", e);
		}
		return recordTime;
	}

	@Override
	public void finish()
	{
		super.finish();
		// Set after super.finish(), so the shared flag is raised each time this screen closes.
		Constants.IS_NEW_TASK = true;
	}

	@Override
	protected void onDestroy()
	{
		// Dismissing here keeps the dialog from outliving the activity window when the activity is
		// destroyed while the task is still running.
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	private class ASynchronizationTask extends AsyncTask<Void, Void, ArrayList<Cursor>>
	{
		@Override
		protected void onPostExecute(ArrayList<Cursor> result)
		{
			// When the activity is gone before the query finishes, the cursors are closed and the
			// views are left untouched.
			if (isDestroyed())
			{
				for (Cursor cursor : result)
				{
					cursor.close();
				}
				return;
			}
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			displayDeviceClassDurationGlucoseSettings(result);
		}

		@Override
		protected void onPreExecute()
		{
			// Created once and reused if the task runs again; it is shown before the background
			// query starts.
			if (progressDialog == null)
			{
				progressDialog = new ProgressDialog(GlucoseScreen.this);
			}
			progressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
			progressDialog.show();
		}

		@Override
		protected ArrayList<Cursor> doInBackground(Void... params)
		{
			return getGlucoseDeviceClassDurationSettings();
		}
	}
}
