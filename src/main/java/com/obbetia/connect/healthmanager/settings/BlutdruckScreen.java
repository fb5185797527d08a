/*
 * Shows the morning and evening time windows stored for the logged-in user and device class 1 in
 * the DeviceClassDurationSettings table. onCreate builds the input and output time formats and
 * starts SynchronizationTask on the thread pool. The task shows a progress dialog, then runs the
 * query off the main thread. On completion it either releases the cursor and database if the
 * activity is gone, or passes the cursor to displayBlutdruckSettings, which fills the text views
 * and then closes both.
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
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Blutdruck Screen to display the Blutdruck Settings.
 */
public class BlutdruckScreen extends BaseActivity {

    private String TAG = "BlutdruckScreen";

    /**
     * SLF4J logger instance
     */
    private final Logger log = LoggerFactory.getLogger(BlutdruckScreen.class);

    private Cursor blutdruckCursor = null;
    private ProgressDialog progressDialog = null;
    private SimpleDateFormat dateFormat = null;
    private SimpleDateFormat timeFormat = null;
    private String recordTime = null;
    private Date date = null;

    private TextView tvStartTime = null;
    private TextView tvEndTime = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_blutdruck_screen);

        // The display format follows Constants.TIME_FORMAT: "12-hours" turns a stored 14:30 into
        // "02:30 PM", while any other value gives "14:30".
        if (Constants.TIME_FORMAT.equals("12-hours")) {
            timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        } else {
            timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        }

        // Stored StartTime and EndTime values are parsed with this pattern, a date and a time
        // joined by a literal T; only the time part is shown.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		// THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queueing
		// behind them on the default serial executor.
		new SynchronizationTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Method to get BlutdruckSettings for logged in user and Blutdruck from
     * DeviceClassDurationSettings table.
     * 
     * @return Cursor object
     */
    private Cursor getBlutdruckSettings() {
        Log.i(TAG, "getBlutdruckSettings");
        SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
        String columns[] = { "Duration", "StartTime", "EndTime" };
        Log.i(TAG, "Culture:: " + Constants.LANGUAGE);

        // Rows are matched on UserId equal to Constants.USER_ID and DeviceClassId equal to 1. The
        // database opened above stays open until the cursor is consumed in
        // displayBlutdruckSettings or released in onPostExecute.
        blutdruckCursor = myDb.query("DeviceClassDurationSettings", columns, "UserId" + "=? and "
                + "DeviceClassId" + "=?", new String[] { Constants.USER_ID + "", "1" }, null, null, null, null);
        Log.i(TAG, blutdruckCursor.getCount() + "");
        return blutdruckCursor;
    }

    /**
     * Method to display Blutdruck Settings
     * 
     * @param blutdruckCursor Cursor
     */
    private void displayBlutdruckSettings(Cursor blutdruckCursor) {
        Log.i(TAG, "displayBlutdruckSettings");

        if (blutdruckCursor != null && blutdruckCursor.getCount() > 0) {
            // Each row's Duration value picks the pair of views to fill, and rows with any other
            // value are skipped. If several rows share a Duration, the last row read decides the
            // text.
            while (blutdruckCursor.moveToNext()) {

                if (blutdruckCursor.getString(blutdruckCursor.getColumnIndex("Duration"))
                        .equals("Morning")) {
                    tvStartTime = ((TextView) findViewById(R.id.tvMorningStartTime));
                    tvEndTime = ((TextView) findViewById(R.id.tvMorningEndTime));

                    tvStartTime.setText(getTimeFromDate(blutdruckCursor.getString(blutdruckCursor
                            .getColumnIndex("StartTime"))));
                    tvEndTime.setText(getTimeFromDate(blutdruckCursor.getString(blutdruckCursor
                            .getColumnIndex("EndTime"))));
                } else if (blutdruckCursor.getString(blutdruckCursor.getColumnIndex("Duration"))
                        .equals("Evening")) {
                    tvStartTime = ((TextView) findViewById(R.id.tvEveningStartTime));
                    tvEndTime = ((TextView) findViewById(R.id.tvEveningEndTime));

                    tvStartTime.setText(getTimeFromDate(blutdruckCursor.getString(blutdruckCursor
                            .getColumnIndex("StartTime"))));
                    tvEndTime.setText(getTimeFromDate(blutdruckCursor.getString(blutdruckCursor
                            .getColumnIndex("EndTime"))));
                }
            }
        }
        // Closing the cursor and then the database here pairs with the openDatabase call made in
        // getBlutdruckSettings.
        blutdruckCursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Method to retrieve Time from Date 
     * @param dateStartEnd String
     * @return String
     */
    private String getTimeFromDate(String dateStartEnd) {
        try {
            // A null or empty value shows "-". On a ParseException, recordTime keeps whatever the
            // previous call stored, so that earlier text is returned, or null on the first call.
            if (dateStartEnd != null && dateStartEnd.length() > 0) {
                date = dateFormat.parse(dateStartEnd);
                recordTime = timeFormat.format(date);
            } else {
                recordTime = "-";
            }
        } catch (ParseException e) {
            Log.e(TAG, "getTimeFromDate()", e);
            log.error("getTimeFromDate() - ", e);
        }
        return recordTime;
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before destruction so its window is not left attached to a
        // finished activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private class SynchronizationTask extends AsyncTask<Void, Void, Cursor> {

        protected void onPostExecute(Cursor _Cursor) {

            // If the activity was destroyed while the query ran, the cursor and database are
            // released without touching any views.
            if (isDestroyed()) {
                _Cursor.close();
                DatabaseManager.getInstance().closeDatabase();
                return;
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            displayBlutdruckSettings(_Cursor);
        }

        protected void onPreExecute() {
            // The dialog is created once and reused if the task runs again.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(BlutdruckScreen.this);
            }
            progressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
            progressDialog.show();
        }

        @Override
        protected Cursor doInBackground(Void... params) {
            return getBlutdruckSettings();
        }
    }

    @Override
    public void finish() {
        super.finish();
		// Constants.IS_NEW_TASK is set to true only after the superclass has finished the
		// activity.
		Constants.IS_NEW_TASK = true;
    }
}
