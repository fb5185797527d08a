package com.obbetia.connect.healthmanager.overview;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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
import com.obbetia.connect.healthmanager.core.events.UpdateActivitySensorDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateOtherScreenEvent;
import com.obbetia.connect.healthmanager.core.json.ASMeasurement;
import com.obbetia.connect.healthmanager.core.json.ASMeasurementDetail;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.util.BaseActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.squareup.otto.Subscribe;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivitySensorDataLandscape extends BaseActivity {

    /**
     * Holds text view of date
     */
    private TextView lbl_date = null;

    /**
     * Holds text view of excercise
     */
    private TextView lbl_excersise = null;

    /**
     * Holds text view of steps
     */
    private TextView lbl_steps = null;

    /**
     * Holds text view of distance
     */
    private TextView lbl_distance = null;

    /**
     * Holds text view of target
     */
    private TextView lbl_target = null;

    /**
     * Holds text view of calories
     */
    private TextView lbl_calories = null;

    /**
     * Holds text view of bmr
     */
    private TextView lbl_BMR = null;

    /**
     * Used to initialize the log.
     */

    private final Logger log = LoggerFactory.getLogger(ActivitySensorDataLandscape.class);

    /**
     * Holds tag name
     */
    private static final String TAG = ActivitySensorDataLandscape.class.getSimpleName();

    /**
     * Holds progress dialog instance
     */
    private ProgressDialog progressDialog = null;

    /**
     * Holds the activity sensor data helper
     */
    private ActivitySensorDataHelper activitySensorDataHelper = null;

    /**
     * Holds instance of list view
     */
    private ListView lstDataList = null;

    /**
     * Holds adapter for list view
     */
    private DataListAdapter adapter = null;


    /**
     * Holds the activity sensor measurement list data.
     */
    private List<ASMeasurement> listData = new ArrayList<ASMeasurement>();

    /**
     * This method creates the screen view.
     *
     * @param savedInstanceState Saved instance values
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sensor_data_landscape);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Rotation is left to the device, so turning it reaches onConfigurationChanged and the
        // rotation check in finish().
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        Configuration config = getBaseContext().getResources().getConfiguration();
        // onCreate keeps running after finish(), so the views, adapter and first load below are
        // still set up even when the screen is closing.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Constants.IS_NEW_TASK = true;
            finish();
        }

        Utilities.setLocale(Constants.LANGUAGE, ActivitySensorDataLandscape.this);

        activitySensorDataHelper = new ActivitySensorDataHelper(getApplicationContext());


        lbl_date = (TextView) findViewById(R.id.tvDate);
        lbl_excersise = (TextView) findViewById(R.id.tvExcersise);
        lbl_steps = (TextView) findViewById(R.id.tvSteps);
        lbl_distance = (TextView) findViewById(R.id.tvDistance);
        lbl_target = (TextView) findViewById(R.id.tvTarget);
        lbl_calories = (TextView) findViewById(R.id.tvCalories);
        lbl_BMR = (TextView) findViewById(R.id.tvBMR);

        lstDataList = (ListView) findViewById(R.id.lstActivityLandscape);
        adapter = new DataListAdapter(ActivitySensorDataLandscape.this, R.layout.activity_sensor_data_landscape_list_item,
                listData);

        lstDataList.setAdapter(adapter);

        lstDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            /**
             * This method define landscape item click.
             * @param parent Data list adapter parent
             * @param view Data list view
             * @param position Data list position
             * @param id Data list item id
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ASMeasurement listGraphData = listData.get(position);
                Constants.activityContext = ActivitySensorDataLandscape.this;
                Constants.IS_NEW_TASK = true;
                // The source must have at least two characters, or substring throws. Only its
                // prefix selects the target screen.
                String source = listGraphData.getSource().substring(0, 2);
                int deviceId = listGraphData.getDeviceId();

                // Device id 0 marks manually entered or imported records
                if (deviceId == 0) {
                    if (source.equals("PC") || source.equals("WE")) {
                        Intent measurementDetail = new Intent(
                                ActivitySensorDataLandscape.this,
                                AS50DataListingLandscape.class);
                        measurementDetail.putExtra("id",
                                listGraphData.getASMeasurementId());
                        startActivity(measurementDetail);
                    } else {
                        ASMeasurementDetail measureDetail = activitySensorDataHelper
                                .getAllMeasurementDetailsByASMeasurementMasterId(
                                        listGraphData.getASMeasurementId()).get(
                                0);
                        int id1 = measureDetail.getASMeasurementDetailId();
                        Intent intent = new Intent(ActivitySensorDataLandscape.this,
                                ActivityUpdateData.class);

                        intent.putExtra("isUpdatedRecord", true);
                        intent.putExtra("id", id1);
                        intent.putExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        intent.putExtra("measurementSource", listGraphData.getSource());
                        // Request code 1020 must match the check in onActivityResult, or the table
                        // is not reloaded after the edit.
                        startActivityForResult(intent, 1020);
                    }
                } else if (deviceId == Enumeration.Device.AS80.getValue() || deviceId == Enumeration.Device.AS81.getValue()) {
                    ASMeasurementDetail measureDetail = activitySensorDataHelper
                            .getAllMeasurementDetailsByASMeasurementMasterId(
                                    listGraphData.getASMeasurementId()).get(
                            0);
                    int id1 = measureDetail.getASMeasurementDetailId();
                    Intent intent = new Intent(ActivitySensorDataLandscape.this,
                            ActivityUpdateData.class);

                    intent.putExtra("isUpdatedRecord", true);
                    intent.putExtra("id", id1);
                    intent.putExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    intent.putExtra("measurementSource", listGraphData.getSource());
                    startActivityForResult(intent, 1020);
                } else if (deviceId == Enumeration.Device.AS50.getValue() || deviceId == Enumeration.Device.AW85.getValue()) {
                    Intent measurementDetail = new Intent(ActivitySensorDataLandscape.this,
                            AS50DataListingLandscape.class);
                    measurementDetail.putExtra("id", listGraphData.getASMeasurementId());
                    measurementDetail.putExtra("measurementDate", listGraphData.getMeasurementDate());
                    startActivity(measurementDetail);
                }
            }
        });

        ActivityTableDataTask activityTableDataTask = new ActivityTableDataTask();
        // The thread pool executor lets several loads run at once. Each one replaces the whole
        // list when it finishes, so the table shows whichever load completes last.
        activityTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * This task loads all activity sensor measurements of the user in the background and fills the table.
     *
     */
    private class ActivityTableDataTask extends AsyncTask<Void, Void, ArrayList<ASMeasurement>> {

        /**
         * This method is called before execution. Tasks like showing progress dialog should be done here.
         */
        @Override
        protected void onPreExecute() {
            // One dialog is shared by all loads and created only once. A load that finishes first
            // dismisses it even if another is still running.
            if (progressDialog == null)
                progressDialog = new ProgressDialog(ActivitySensorDataLandscape.this);
            progressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
            progressDialog.show();
        }

        /**
         * This method do all work here. It should be noted that we can't do any UI updates here.
         *
         * @param params Input parameters for the background task. This will depend on requirement and can be anything
         */

        @Override
        protected ArrayList<ASMeasurement> doInBackground(Void... params) {
            // Runs off the UI thread and loads every measurement of the current user.
            return activitySensorDataHelper.selectAllASMeasurementsByUserId(Constants.USER_ID);
        }

        /**
         * This method called after doInBackground completes execution. You can show the updated data or message here
         * in your activity. You have direct access to the activity from here. You should not perform long running task
         * here.
         *
         * @param activitySensorMeasurementsList Loaded activity sensor measurements
         */
        @Override
        protected void onPostExecute(ArrayList<ASMeasurement> activitySensorMeasurementsList) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Clearing and refilling keeps the same list object the adapter was built with.
            // Assigning a new list would leave the adapter showing the old rows.
            listData.clear();
            // The loaded list must not be null, since addAll would throw.
            listData.addAll(activitySensorMeasurementsList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * On a configuration change the locale is reapplied and the screen is closed.
     */

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The locale is reapplied before finish(), because the screen may stay open when the
        // rotation check in finish() fails.
        Utilities.setLocale(Constants.LANGUAGE, ActivitySensorDataLandscape.this);
        Constants.IS_NEW_TASK = true;
        finish();

    }

    /**
     * This method overrides finish and only closes the screen when the device is in a portrait rotation.
     */
    @Override
    public void finish() {
        // The orientation is read from the configuration, so it holds whatever the natural
        // orientation of the device is.
        // Only a portrait orientation lets the screen close; in landscape every finish()
        // call, including those from onCreate, onResume and onConfigurationChanged, is ignored and
        // the screen stays open.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            Constants.IS_NEW_TASK = true;
            super.finish();
        }
    }

    /**
     * This method is used to bind data for the screen elements.
     */

    private void updateView() {
        // Column headers come from resources so they follow the current locale. The BMR header is
        // a fixed text.
        lbl_date.setText(R.string.Datalist_lblDate);
        lbl_excersise.setText(R.string.ActivityDataList_Time);
        lbl_steps.setText(R.string.lbl_Steps);
        lbl_distance.setText(R.string.ActivityDataList_Distance);
        lbl_target.setText(R.string.lbl_Target);
        lbl_calories.setText(R.string.lbl_Calories);
        lbl_BMR.setText("BMR");
    }

    /**
     * Refreshes the labels and reloads the table.
     *
     * @param event event get Landscape Data Table
     */
    @Subscribe
    public void onUpdateLandscapeDataTable(UpdateOtherScreenEvent event) {
        // Otto delivers events on the posting thread. The work is moved to the UI thread because
        // the views are touched and the AsyncTask is started there.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivitySensorDataLandscape.this.updateView();

                ActivityTableDataTask activityTableDataTask = new ActivityTableDataTask();
                activityTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * This is used to redirect the orientation for the device If resume it will be called.
     */
    @Override
    public void onResume() {
        super.onResume();

        Configuration config = getBaseContext().getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

            Constants.IS_NEW_TASK = true;
            finish();
        }

        // Header texts are set again on every resume, so they follow the locale applied in
        // onCreate or onConfigurationChanged.
        updateView();
        // The helper is recreated if it was cleared, since the click handler and the load task
        // both depend on it.
        if (activitySensorDataHelper == null) {
            activitySensorDataHelper = new ActivitySensorDataHelper(getApplicationContext());
        }
        // Registration is paired with the unregister in onPause, so events only arrive while the
        // screen is in the foreground.
        BleApi.getNotificationInstance().register(this);
    }

    /**
     * This method is called on pause of the default screen it will be called.
     */
    @Override
    protected void onPause() {
        super.onPause();
        BleApi.getNotificationInstance().unregister(this);
    }

    /**
     * Dismisses the progress dialog so its window is not left behind.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Reloads the table after a record was added or updated.
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with data from the edit screen raises the shared update flags
        // and reloads the table. A cancelled edit leaves the table unchanged.
        if (resultCode == RESULT_OK && requestCode == 1020 && data != null) {
            Constants.isActivityRecordAddedOrUpdated = true;
            Constants.isActivityGraphNeedToUpdate = true;

            ActivityTableDataTask activityTableDataTask = new ActivityTableDataTask();
            activityTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Subscribe
    public void onUpdateDataTable(UpdateActivitySensorDataLandscapeTableEvent event) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // These flags are raised before the reload, in the same way as after an edit.
                Constants.isActivityRecordAddedOrUpdated = true;
                Constants.isActivityLandscapeGraphNeedToUpdate = true;
                ActivityTableDataTask activityTableDataTask = new ActivityTableDataTask();
                activityTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Holds data list items.
     *
     */
    private class DataListAdapter extends ArrayAdapter<ASMeasurement> {

        /**
         * Holds list of data
         */
        private List<ASMeasurement> data = null;

        /**
         * Holds instance of layout inflater
         */
        private LayoutInflater inflater = null;

        /**
         * Holds activity date
         */
        private String activityDate = null;

        /**
         * Holds date format instance
         */
        private SimpleDateFormat dateFormat = null;

        /**
         * Holds activity date time
         */
        private Date activityDateTime = null;

        /**
         * Holds value for total steps
         */
        private String strTotalSteps = null;

        /**
         * Holds value for distance
         */
        private String strDistanceKm = null;

        /**
         * Holds value for exercise time
         */
        private String strExerciseTime = null;

        /**
         * Holds value for target
         */
        private String strTarget = null;

        /**
         * Holds value for calories
         */
        private String strCalories = null;

        /**
         * Holds value for BMR
         */
        private String strBMR = null;

        /**
         * Holds color code
         */
        private int color;

        /**
         * Formatting number after comma function.
         */
        private DecimalFormat decimalFormatForDecimalNumbers = null;

        /**
         * Formatting number function.
         */

        private DecimalFormat decimalFormatForWholeNUmbers = null;


        /**
         * Formatting number configuration with locale.
         */

        private DecimalFormatSymbols decimalFormatSymbols = null;

        /**
         * Holds temporary formatted value
         */
        private String temp = null;

        /**
         * Sets the properties for Formatting numbers configuration with locale.
         */

        public DataListAdapter(Context context, int resource, List<ASMeasurement> objects) {
            super(context, resource, objects);
            // The adapter keeps the activity's own list, so changes to listData show after
            // notifyDataSetChanged.
            data = objects;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Separators follow the default locale at the time the adapter is built. A later
            // locale change does not affect them.
            decimalFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());

            decimalFormatForDecimalNumbers = new DecimalFormat("#,##0.00");
            decimalFormatForDecimalNumbers.setDecimalFormatSymbols(decimalFormatSymbols);
            // The pattern's two fixed decimals are relaxed to one to two, and FLOOR cuts instead
            // of rounding for positive values. With English symbols, 3.456 becomes "3.45", 3.0
            // becomes "3.0" and 1234.5 becomes "1,234.5".
            decimalFormatForDecimalNumbers.setMaximumFractionDigits(2);
            decimalFormatForDecimalNumbers.setMinimumFractionDigits(1);
            decimalFormatForDecimalNumbers.setRoundingMode(RoundingMode.FLOOR);

            decimalFormatForWholeNUmbers = new DecimalFormat("#,##0");
            decimalFormatForWholeNUmbers.setDecimalFormatSymbols(decimalFormatSymbols);
        }

        /**
         * This method is used to get view data for table.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            final ASMeasurement listItem = data.get(position);

            // Recycled rows reuse their view holder. Every field is set on each call, so no values
            // from a previous row remain.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.activity_sensor_data_landscape_list_item, null);

                holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
                holder.tvExcersise = (TextView) convertView.findViewById(R.id.tvExcersise);
                holder.tvSteps = (TextView) convertView.findViewById(R.id.tvSteps);
                holder.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
                holder.tvTarget = (TextView) convertView.findViewById(R.id.tvTarget);
                holder.tvCalories = (TextView) convertView.findViewById(R.id.tvCalories);
                holder.tvBMR = (TextView) convertView.findViewById(R.id.tvBMR);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {

                // Dates are stored as yyyy-MM-dd and shown in Constants.DATE_FORMAT. A date that
                // does not parse throws and lands in the catch below.
                dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                activityDate = listItem.getMeasurementDate();
                activityDateTime = dateFormat.parse(activityDate);

                dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                activityDate = dateFormat.format(activityDateTime);

                temp = "" + decimalFormatForWholeNUmbers.format(listItem.getTotalSteps());
                if (temp != null && temp.length() > 0) {
                    strTotalSteps = "" + temp;
                } else {
                    strTotalSteps = "-";
                }
                if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                    temp = "" + decimalFormatForDecimalNumbers.format(listItem.getTotalDistanceKm());
                } else {
                    temp = "" + decimalFormatForDecimalNumbers.format(listItem.getTotalDistanceMiles());
                }
                if (temp != null && temp.length() > 0) {
                    strDistanceKm = "" + temp;
                } else {
                    strDistanceKm = "-";
                }

                // Seconds to minutes, e.g. 3,720 s gives 62. The text is parsed back with
                // Integer.parseInt below, so the quotient has to stay a whole number.
                temp = "" + (listItem.getTotalDuration() / 60) + "";
                if (temp != null && temp.length() > 0) {
                    strExerciseTime = "" + temp;
                } else {
                    strExerciseTime = "-";
                }

                int target = 0;
                int goalUnit = listItem.getGoalUnit();
                if (goalUnit == Enumeration.GoalUnit.Steps.getValue()) {
                    if (listItem.getGoal() > 0) {
                        // Integer division truncates: 7,500 steps against a goal of 10,000 give
                        // 75. A goal of 0 or below leaves the target at 0, which is shown as "0%".
                        target = (listItem.getTotalSteps() * 100) / listItem.getGoal();
                    }
                } else {

                    if (listItem.getCalorieGoal() > 0) {
                        // The daily consumption is scaled by 1000 here as in the calories column,
                        // so both use the same unit. Example: consumption 0.45 and calorie goal
                        // 900 give 0.45 * 100 * 1000 / 900 = 50, shown as "50%". The cast to int
                        // drops the fraction.
                        target = (int) ((listItem.getDailyCalConsumption() * 100.0 * 1000.0) / listItem.getCalorieGoal());
                    }
                }
                if (target == 0) {
                    strTarget = "-";
                } else {
                    strTarget = "" + target + "%";
                }
                // Calories use the same scaling by 1000 as the target: 0.45 becomes "450".
                temp = "" + decimalFormatForWholeNUmbers.format(listItem.getDailyCalConsumption() * 1000.0);

                if (temp != null && temp.length() > 0) {
                    strCalories = "" + temp;
                } else {
                    strCalories = "-";
                }

                temp = "" + decimalFormatForWholeNUmbers.format(listItem.getBMR());
                if (temp != null && temp.length() > 0) {
                    strBMR = "" + temp;
                } else {
                    strBMR = "-";
                }

                // Odd and even rows get alternating background colours.
                if (position % 2 != 0) {
                    color = Color.parseColor("#055678");
                } else {
                    color = Color.parseColor("#033042");
                }


                holder.tvDate.setBackgroundColor(color);
                holder.tvDate.setText(activityDate);
                if (strExerciseTime.equals("-")) {
                    holder.tvExcersise.setText(strExerciseTime);
                } else {
                    // The whole minutes are formatted as a time text for the exercise column.
                    holder.tvExcersise.setText(Utilities.convertMinutesIntoTime(Integer.parseInt(strExerciseTime), true));
                }

                holder.tvExcersise.setBackgroundColor(color);
                if (strTotalSteps.equals("-")) {
                    holder.tvSteps.setText(strTotalSteps);
                } else {
                    holder.tvSteps.setText("" + strTotalSteps);
                }
                holder.tvSteps.setBackgroundColor(color);
                if (strDistanceKm.equals("-")) {
                    holder.tvDistance.setText(strDistanceKm);
                } else {
                    holder.tvDistance.setText("" + strDistanceKm);
                }

                holder.tvDistance.setBackgroundColor(color);
                // An empty target is shown as "0%" rather than "-".
                if (strTarget.equals("-")) {
                    holder.tvTarget.setText("0%");
                } else {
                    holder.tvTarget.setText(strTarget);
                }

                holder.tvTarget.setBackgroundColor(color);
                if (strCalories.equals("-")) {
                    holder.tvCalories.setText(strCalories);
                } else {
                    holder.tvCalories.setText("" + strCalories);
                }

                holder.tvCalories.setBackgroundColor(color);
                if (strBMR.equals("-")) {
                    holder.tvBMR.setText(strBMR);
                } else {
                    holder.tvBMR.setText("" + strBMR);
                }

                holder.tvBMR.setBackgroundColor(color);

            } catch (Exception ex) {
                Log.e(TAG, "generateTable()", ex);
                log.error("generateTable() - ", ex);
            }

            return convertView;
        }
    }

    /**
     * This class is a helper class to hold the reference to each TextView.
     */

    private class ViewHolder {

        /**
         * Holds text view date
         */
        public TextView tvDate = null;

        /**
         * Holds text view exercise
         */
        public TextView tvExcersise = null;

        /**
         * Holds text view steps
         */
        public TextView tvSteps = null;

        /**
         * Holds text view distance
         */
        public TextView tvDistance = null;

        /**
         * Holds text view target
         */
        public TextView tvTarget = null;

        /**
         * Holds text view calories
         */
        public TextView tvCalories = null;

        /**
         * Holds text view BMR
         */
        public TextView tvBMR = null;
    }
}
