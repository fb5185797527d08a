/*
 * Shows, full screen in landscape, the detail rows of one activity-sensor measurement whose master
 * id and date arrive as intent extras, with the date reformatted as a header. onCreate wires
 * DataListAdapter to the shared listData and starts ActivityTableDataTask, which queries
 * ActivitySensorDataHelper off the UI thread and refills listData in place. The same reload runs
 * when an UpdateOtherScreenEvent arrives on the bus, which is registered only between onResume and
 * onPause. It also runs when the edit screen opened by tapping a row returns RESULT_OK for request
 * 1020.
 */
package com.obbetia.connect.healthmanager.overview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdateOtherScreenEvent;
import com.obbetia.connect.healthmanager.core.json.ASMeasurementDetail;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.util.BaseActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AS50DataListingLandscape extends BaseActivity {

    private static final String TAG = AS50DataListingLandscape.class.getSimpleName();
    /**
     * TAG feeds android.util.Log and this logger feeds slf4j; the row error handler writes to
     * both.
     */
    private final Logger log = LoggerFactory.getLogger(AS50DataListingLandscape.class);
    private TextView tvMeasurementDate = null;
    private ProgressDialog progressDialog = null;
    private ActivitySensorDataHelper activitySensorDataHelper = null;
    private ListView lstDataList = null;
    private DataListAdapter adapter = null;
    /**
     * The one list shared by the adapter, the row click handler and the loader task; it must only
     * be changed in place so the adapter keeps seeing the same object.
     */
    private List<ASMeasurementDetail> listData = new ArrayList<ASMeasurementDetail>();
    /**
     * Master measurement id from the "id" extra; Bundle.getInt gives 0 when the key is absent.
     */
    private int activityMeasurementId = 0;
    /**
     * Holds the raw "yyyy-MM-dd HH:mm:ss" extra until onCreate overwrites it with the
     * Constants.DATE_FORMAT form shown in the header.
     */
    private String measurementDate = "";

    private TextView tvDate;
    private TextView tvTime;
    private TextView tvStepWalked;
    private TextView tvStepRun;
    private TextView tvNormalDuration;
    private TextView tvIntensiveDuration;

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_as50_data_listing_landscape);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Get Trends Activity Measurement Master Id & Measurement Date If Passed
        final Intent intent = getIntent();
        if (intent != null) {
            final Bundle bundle = intent.getExtras();
            activityMeasurementId = bundle.getInt("id");
            measurementDate = bundle.getString("measurementDate");
        }

        Utilities.setLocale(Constants.LANGUAGE, this);
        activitySensorDataHelper = new ActivitySensorDataHelper(getApplicationContext());

        tvDate = (TextView) findViewById(R.id.tvDate);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvStepWalked = (TextView) findViewById(R.id.tvStepWalked);
        tvStepRun = (TextView) findViewById(R.id.tvStepRun);
        tvNormalDuration = (TextView) findViewById(R.id.tvNormalDuration);
        tvIntensiveDuration = (TextView) findViewById(R.id.tvIntensiveDuration);

        tvMeasurementDate = (TextView) findViewById(R.id.tvMeasurementDate);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        Date date;
        try {
            // If the extra does not match the pattern, the header falls back to the current date
            // instead of aborting the screen.
            date = dateFormat.parse(measurementDate);
        } catch (ParseException e) {
            date = new Date();
            e.printStackTrace();
        }

        dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        measurementDate = dateFormat.format(date);

        if (tvMeasurementDate != null) {
            tvMeasurementDate.setText(measurementDate);
        }

        lstDataList = (ListView) findViewById(R.id.lstActivityLandscape);

        // The adapter is given listData itself, not a copy, so the task's clear/addAll plus
        // notifyDataSetChanged is what refreshes the rows.
        adapter = new DataListAdapter(this, R.layout.activity_as50_data_landscape_list_item, listData);
        lstDataList.setAdapter(adapter);

        lstDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored in a static field before the edit screen starts, so the edit screen can
                // reach this instance through Constants.
                Constants.activityContext = AS50DataListingLandscape.this;

                // The tapped position indexes listData directly, which is valid because it is the
                // same list the adapter draws from.
                final ASMeasurementDetail measurement = listData.get(position);
                final Intent intent = new Intent(AS50DataListingLandscape.this, ActivityUpdateData.class);
                intent.putExtra("isUpdatedRecord", true);
                intent.putExtra("id", measurement.getASMeasurementDetailId());
                intent.putExtra("orientation", 1);
                intent.putExtra("measurementSource", measurement.getSource());
                intent.putExtra("isAS50Record", true);
                // Request code 1020 is the value onActivityResult checks before reloading.
                startActivityForResult(intent, 1020);
            }
        });

        ActivityTableDataTask activityTableDataTask = new ActivityTableDataTask();
        // The thread pool executor lets reloads run concurrently rather than queue on AsyncTask's
        // default serial executor, so several loads can overlap and the last to finish sets the
        // rows.
        activityTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reloads the six column header labels from string resources; it runs on every resume and on
     * each update event.
     */
    private void updateView() {
        if (tvDate != null) {
            tvDate.setText(getString(R.string.Datalist_lblDate));
        }
        if (tvTime != null) {
            tvTime.setText(getString(R.string.ActivityDataList_Time));
        }
        if (tvStepWalked != null) {
            tvStepWalked.setText(getString(R.string.ActivityDataList_StepsWalked));
        }
        if (tvStepRun != null) {
            tvStepRun.setText(getString(R.string.ActivityDataList_StepsRun));
        }
        if (tvNormalDuration != null) {
            tvNormalDuration.setText(getString(R.string.ActivityDataList_NormalDuration));
        }
        if (tvIntensiveDuration != null) {
            tvIntensiveDuration.setText(getString(R.string.ActivityDataList_IntensiveDuration));
        }
    }


    /**
     * Otto delivers this only while the activity is registered; AsyncTask must be started from the
     * main thread, so both the label refresh and the reload are posted there.
     */
    @Subscribe
    public void onUpdateLandscapeDataTable(UpdateOtherScreenEvent event) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateView();

                ActivityTableDataTask activityTableDataTask = new ActivityTableDataTask();
                activityTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();

        if (activitySensorDataHelper == null) {
            activitySensorDataHelper = new ActivitySensorDataHelper(getApplicationContext());
        }

        // Paired with the unregister in onPause so bus events reach only the visible screen.
        BleApi.getNotificationInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BleApi.getNotificationInstance().unregister(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only RESULT_OK for request 1020 with non-null data sets the static change flags in
        // Constants and reloads the list; any other result is ignored.
        switch (resultCode) {
            //Result of Update Activity Data Screen
            case Activity.RESULT_OK:
                if (requestCode == 1020 && data != null) {
                    Constants.isActivityRecordAddedOrUpdated = true;
                    Constants.isActivityGraphNeedToUpdate = true;

                    ActivityTableDataTask activityTableDataTask = new ActivityTableDataTask();
                    activityTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Sets the static IS_NEW_TASK flag every time this screen finishes, whichever way it is
        // closed.
        Constants.IS_NEW_TASK = true;
    }

    /**
     * Lifecycle: onPreExecute shows the shared progress dialog on the UI thread, doInBackground
     * queries by activityMeasurementId on a worker thread, and onPostExecute swaps the result into
     * listData and hides the dialog.
     */
    private class ActivityTableDataTask extends AsyncTask<Void, Void, ArrayList<ASMeasurementDetail>> {

        @Override
        protected void onPostExecute(ArrayList<ASMeasurementDetail> activitySensorMeasurementsList) {
            // progressDialog is a single field shared by every task, so overlapping loads show and
            // dismiss the same dialog.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Cleared and refilled rather than reassigned because the adapter holds this exact
            // list reference.
            listData.clear();
            listData.addAll(activitySensorMeasurementsList);
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            // Created lazily on the first load and reused afterwards; only the message is reset
            // each time.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(AS50DataListingLandscape.this);
            }
            progressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
            progressDialog.show();
        }

        @Override
        protected ArrayList<ASMeasurementDetail> doInBackground(Void... params) {

            return activitySensorDataHelper.getAllMeasurementDetailsByASMeasurementMasterId(activityMeasurementId);

        }
    }

    /**
     * Renders one row per ASMeasurementDetail, reusing recycled views and formatting time, step
     * counts and durations.
     */
    private class DataListAdapter extends ArrayAdapter<ASMeasurementDetail> {
        private List<ASMeasurementDetail> data = null;
        private LayoutInflater inflater = null;
        /**
         * These fields are scratch values rewritten on every getView call, so they carry nothing
         * from one row to the next.
         */
        private SimpleDateFormat dateFormat = null;
        private Date date = null;

        private String strTime;
        private int color;
        private String strStepsRun;
        private String strStepsWalked;
        private String strNormalDuration;
        private String strIntensiveDuration;
        private String temp;

        public DataListAdapter(final Context context, final int textViewResourceId, final List<ASMeasurementDetail> objects) {
            super(context, textViewResourceId, objects);
            this.data = objects;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            final ASMeasurementDetail listItem = data.get(position);

            ViewHolder holder;
            // Inflation and findViewById happen only for a new view; recycled views recover their
            // cached cells from the tag.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.activity_as50_data_landscape_list_item, null);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                holder.tvStepWalk = (TextView) convertView.findViewById(R.id.tvStepWalked);
                holder.tvStepRun = (TextView) convertView.findViewById(R.id.tvStepRun);
                holder.tvNormalDuration = (TextView) convertView.findViewById(R.id.tvNormalDuration);
                holder.tvIntensiveDuration = (TextView) convertView.findViewById(R.id.tvIntensiveDuration);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            try {
                // Formatting Time here
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                date = dateFormat.parse(listItem.getMeasurementTime());
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                } else if (Constants.TIME_FORMAT.startsWith("12")) {
                    dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                }
                strTime = dateFormat.format(date);

                temp = "" + listItem.getStepRun();
                if (temp != null && temp.length() > 0) {
                    strStepsRun = temp;
                } else {
                    strStepsRun = "-";
                }

                temp = "" + listItem.getStepWalked();
                if (temp != null && temp.length() > 0) {
                    strStepsWalked = temp;
                } else {
                    strStepsWalked = "-";
                }

                // For an integer duration, the division truncates, e.g. 150 / 60 gives "2", which
                // Integer.parseInt later reads back.
                temp = "" + listItem.getNormalDuration() / 60;
                if (temp != null && temp.length() > 0) {
                    strNormalDuration = temp;
                } else {
                    strNormalDuration = "-";
                }

                temp = "" + listItem.getIntensiveDuration() / 60;
                if (temp != null && temp.length() > 0) {
                    strIntensiveDuration = temp;
                } else {
                    strIntensiveDuration = "-";
                }

                // Odd and even positions alternate between two background colours, applied to
                // every cell of the row.
                if (position % 2 != 0) {
                    color = Color.parseColor("#055678");
                } else {
                    color = Color.parseColor("#033042");
                }

                holder.tvTime.setText(strTime);
                holder.tvTime.setBackgroundColor(color);

                if (strStepsRun.equals("-")) {
                    holder.tvStepRun.setText(strStepsRun);
                } else {
                    // "%,.0f" prints with the default locale's grouping separator and no decimals,
                    // e.g. 12345 becomes "12,345" in an English locale.
                    holder.tvStepRun.setText(String.format("%,.0f", Double.valueOf(strStepsRun)));
                }

                holder.tvStepRun.setBackgroundColor(color);

                if (strStepsWalked.equals("-")) {
                    holder.tvStepWalk.setText(strStepsWalked);
                } else {
                    holder.tvStepWalk.setText(String.format("%,.0f", Double.valueOf(strStepsWalked)));
                }
                holder.tvStepWalk.setBackgroundColor(color);

                if (strNormalDuration.equals("-")) {
                    holder.tvNormalDuration.setText(strNormalDuration);
                } else {
                    // The whole-minute count is handed to Utilities.convertMinutesIntoTime with
                    // its flag set to true for display.
                    holder.tvNormalDuration.setText(Utilities.convertMinutesIntoTime(Integer.parseInt(strNormalDuration), true));
                }
                holder.tvNormalDuration.setBackgroundColor(color);


                if (strIntensiveDuration.equals("-")) {
                    holder.tvIntensiveDuration.setText(strIntensiveDuration);
                } else {
                    holder.tvIntensiveDuration.setText(Utilities.convertMinutesIntoTime(Integer.parseInt(strIntensiveDuration), true));
                }
                holder.tvIntensiveDuration.setBackgroundColor(color);
            } catch (Exception e) {
                Log.e(TAG, "generateTable()", e);
                log.error("generateTable() - ", e);
            }


            return convertView;
        }
    }

    /**
     * Caches the five cell views of a row, stored as the row view's tag by getView.
     */
    private class ViewHolder {
        public TextView tvTime;
        public TextView tvStepWalk;
        public TextView tvStepRun;
        public TextView tvNormalDuration;
        public TextView tvIntensiveDuration;
    }
}
