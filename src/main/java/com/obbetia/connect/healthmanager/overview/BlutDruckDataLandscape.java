package com.obbetia.connect.healthmanager.overview;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdateBloodPressureDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateOtherScreenEvent;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.util.BaseActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible to show landscape view of data table
 */
public class BlutDruckDataLandscape extends BaseActivity {

    private static final String TAG = BlutDruckDataLandscape.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(BlutDruckDataLandscape.class);
    private final String NORMAL = "Normal";
    private final String HIGHNORMAL = "HighNormal";
    private final String OPTIMUM = "Optimum";
    private final String GRADE1 = "Grade1";
    private final String GRADE2 = "Grade2";
    private final String GRADE3 = "Grade3";
    // Components used to generate dailog while data table is generated
    private ProgressDialog progressDialog = null;
    // View objects
    private TextView lbl_date, lbl_time, lbl_sys, lbl_dia, lbl_pulse, lbl_mad,
            lbl_manual, lbl_heart, lbl_who;
    private ListView lstDataList = null;
    // Instance of controller class
    private BlutDruckDataHelper blutDruckDataHelper = null;
    // variable used to store separator
    private String separator = null;
    // variable used for list adapter
    private DataListAdapter adapter = null;
    // list which stores the blood pressure measurements shown in the table
    private List<BPMeasurements> listData = new ArrayList<BPMeasurements>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must be called before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_blutdruck_data_landscape);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        Configuration config = getBaseContext().getResources()
                .getConfiguration();
        // There is no return after finish(), so the views, adapter and load task below are still
        // set up even when the screen is closing.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Constants.IS_NEW_TASK = true;
            finish();
        }

        Utilities.setLocale(Constants.LANGUAGE, this);
        separator = this.getResources().getString(R.string.separator);
        blutDruckDataHelper = new BlutDruckDataHelper(getApplicationContext());

        lbl_date = (TextView) findViewById(R.id.label_date_range);
        lbl_time = (TextView) findViewById(R.id.label_time);
        lbl_sys = (TextView) findViewById(R.id.label_sys);
        lbl_dia = (TextView) findViewById(R.id.label_dia);
        lbl_pulse = (TextView) findViewById(R.id.label_pulse);
        lbl_mad = (TextView) findViewById(R.id.label_mad);
        lbl_manual = (TextView) findViewById(R.id.label_manual);
        lbl_heart = (TextView) findViewById(R.id.label_heart);
        lbl_who = (TextView) findViewById(R.id.label_who);

        lstDataList = (ListView) findViewById(R.id.lstBloodPressureLandscape);
        adapter = new DataListAdapter(this, R.layout.bloodpressure_landscape_list_item, listData);

        // The adapter holds listData itself, so reloads must fill this same list rather than
        // replace it.
        lstDataList.setAdapter(adapter);
        // Whenever user clicks on any item of data list this listener item will be called to update
        lstDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BPMeasurements measurements = listData.get(position);
                // Stored globally before the edit screen opens, which reads it from Constants.
                Constants.activityContext = BlutDruckDataLandscape.this;
                // variable used to store new intent
                Intent intent = new Intent(BlutDruckDataLandscape.this, BlutDruckUpdateData.class);
                intent.putExtra("isUpdatedRecord", true);
                intent.putExtra("id", measurements.getMeasurementID());
                intent.putExtra("orientation", 1);
                // Request code 1004 must match the check in onActivityResult, or the table is not
                // reloaded after an edit.
                startActivityForResult(intent, 1004);
            }
        });

        // Load the table data in the background
        new BlutdruckTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Applies the saved app language again, since a configuration change can bring back the
        // system locale.
        Utilities.setLocale(Constants.LANGUAGE, this);

        // IS_NEW_TASK is set before finish(), which is then ignored unless the new orientation is
        // portrait.
        Constants.IS_NEW_TASK = true;
        finish();
    }

    @Override
    public void finish() {
        // The orientation is read from the configuration, whatever the natural orientation of the
        // device is. Every finish() call, including those in onCreate, onResume and
        // onConfigurationChanged, closes the screen only in portrait and is ignored in landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            super.finish();
        }
    }

    /**
     * Set strings to the labels of the activity
     */
    private void updateView() {
        lbl_date.setText(R.string.Datalist_lblDate);
        lbl_time.setText(R.string.Scale_DataEdit_Time);
        lbl_sys.setText(R.string.DataExport_PDF_BPSystolic);
        lbl_dia.setText(R.string.DataExport_PDF_BPDiastolic);
        lbl_pulse.setText(R.string.BPGraph_Type_Pulse);
        lbl_mad.setText(R.string.BPDatalist_lblMAD);
        lbl_manual.setText(R.string.Datalist_lblManual);
        lbl_heart.setText(R.string.BPDatalist_lblHeartRhythm);
        lbl_who.setText(R.string.BPDatalist_lblWHO);
    }

    @Subscribe
    public void onUpdateLandscapeDataTable(UpdateOtherScreenEvent event) {
        // Run the update on the main UI thread
        runOnUiThread(new Runnable() {
            public void run() {
                // The separator and header labels are read again because the event may follow a
                // language change.
                separator = BlutDruckDataLandscape.this.getResources().getString(R.string.separator);
                updateView();
                BlutdruckTableDataTask blutdruckTableDataTask = new BlutdruckTableDataTask();
                blutdruckTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // close the landscape view when the device is in portrait orientation
        Configuration config = getBaseContext().getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Constants.IS_NEW_TASK = true;
            finish();
        }

        separator = BlutDruckDataLandscape.this.getResources().getString(R.string.separator);
        updateView();
        if (blutDruckDataHelper == null) {
            blutDruckDataHelper = new BlutDruckDataHelper(getApplicationContext());
        }
        // Registering here and unregistering in onPause means the @Subscribe handlers get events
        // only while the screen is in the foreground.
        BleApi.getNotificationInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // unregister listener when the activity is going on pause mode
        BleApi.getNotificationInstance().unregister(this);
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only for a confirmed result from the edit screen that also returned data; the
        // two flags tell the other blood pressure screens to refresh as well.
        if (resultCode == RESULT_OK && requestCode == 1004 && data != null) {
            Constants.isBlutDruckRecordAddedOrUpdated = true;
            Constants.isBlutDruckGraphNeedToUpdate = true;
            BlutdruckTableDataTask blutdruckTableDataTask = new BlutdruckTableDataTask();
            blutdruckTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Subscribe
    public void onUpdateDataTable(UpdateBloodPressureDataLandscapeTableEvent event) {
        // Run the update on the main UI thread
        runOnUiThread(new Runnable() {
            public void run() {
                Constants.isBlutDruckRecordAddedOrUpdated = true;
                Constants.isBlutDruckGraphNeedToUpdate = true;
                BlutdruckTableDataTask blutdruckTableDataTask = new BlutdruckTableDataTask();
                blutdruckTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Grades are checked from the highest down and either value alone lifts the grade, with
     * inclusive limits, e.g. 135/95 gives Grade1 because 95 >= 90, and 180/70 gives Grade3. A 0/0
     * pair gives an empty string, which the caller shows as no icon.
     */
    private String getBloodPressureWhoGrade(int pressureSys, int pressureDia) {
        // variable used as WHO grade and color
        String whoColor = "";
        if (pressureSys == 0 && pressureDia == 0) {
            whoColor = "";
        } else if (pressureSys >= 180 || pressureDia >= 110) {
            whoColor = GRADE3;
        } else if (pressureSys >= 160 || pressureDia >= 100) {
            whoColor = GRADE2;
        } else if (pressureSys >= 140 || pressureDia >= 90) {
            whoColor = GRADE1;
        } else if (pressureSys >= 130 || pressureDia >= 85) {
            whoColor = HIGHNORMAL;
        } else if (pressureSys >= 120 || pressureDia >= 80) {
            whoColor = NORMAL;
        } else {
            whoColor = OPTIMUM;
        }
        return whoColor;
    }

    // class which implements user interface to show the information to the user using ListView
    private class ViewHolder {

        public TextView label_date_range;
        public TextView label_time;
        public TextView label_sys;
        public TextView label_dia;
        public TextView label_pulse;
        public TextView label_mad;
        public TextView label_manual;
        public ImageView label_who;
        public ImageView label_heart;

    }


    // class which implements get/sets value into list item view implemented above
    private class DataListAdapter extends ArrayAdapter<BPMeasurements> {

        // variable used to store data for list items
        private List<BPMeasurements> data = null;
        // instance of LayoutInflater class
        private LayoutInflater inflater = null;
        // temp string variable
        private String bp_date = null, bp_time = null;
        // SimpleDateFormat class object
        private SimpleDateFormat dateFormat = null;
        // variable used to store date
        private Date bpDateTime = null;
        // declare private member of type DecimalFormatSymbols class
        private DecimalFormatSymbols devimalFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());
        // instance of DecimalFormat class
        private DecimalFormat decimalFormat = null;
        // variables used to store latest values which is fetch from list item
        private String strSys, strDia, strPulse, strMad, strIsAdded, strHeartDisorder, temp;
        private int color;

        /**
         * Constructor used to initialize all components of the class
         *
         * @param context  current context of action
         * @param textRID  contains R.layout id of the xml which we used here to
         *                 create an view at runtime
         * @param listData List which contain records that are need to display as
         *                 array adapter
         */
        public DataListAdapter(Context context, int textRID, List<BPMeasurements> listData) {
            super(context, textRID, listData);
            data = listData;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The separator field must already hold a non-empty string here: charAt(0) is read
            // once, so onCreate loads it before building the adapter.
            devimalFormatSymbols.setDecimalSeparator(separator.charAt(0));
            // Pattern "0" rounds to a whole number with no decimals, e.g. 119.6 is shown as "120".
            decimalFormat = new DecimalFormat("0", devimalFormatSymbols);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BPMeasurements listItem = data.get(position);
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.bloodpressure_landscape_list_item,
                        null);

                holder.label_date_range = (TextView) convertView.findViewById(R.id.label_date_range);
                holder.label_time = (TextView) convertView.findViewById(R.id.label_time);
                holder.label_sys = (TextView) convertView.findViewById(R.id.label_sys);
                holder.label_dia = (TextView) convertView.findViewById(R.id.label_dia);
                holder.label_pulse = (TextView) convertView.findViewById(R.id.label_pulse);
                holder.label_mad = (TextView) convertView.findViewById(R.id.label_mad);
                holder.label_manual = (TextView) convertView.findViewById(R.id.label_manual);
                holder.label_who = (ImageView) convertView.findViewById(R.id.label_who);
                holder.label_heart = (ImageView) convertView.findViewById(R.id.label_heart);

                // The holder is kept in the tag so recycled rows skip the findViewById lookups.
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // code to get time and date from a record and display it into mentioned format
            try {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                bp_date = listItem.getMeasurementDate();
                bpDateTime = dateFormat.parse(bp_date);
                dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                bp_date = dateFormat.format(bpDateTime);

                bp_time = listItem.getMeasurementTime();
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                bpDateTime = dateFormat.parse(bp_time);

                // A TIME_FORMAT starting with "24" gives e.g. "14:05"; otherwise the same time
                // shows as "02:05 PM" in an English locale.
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                } else {
                    dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                }
                bp_time = dateFormat.format(bpDateTime);
            } catch (ParseException pe) {
                Log.e(TAG, "generateTable()", pe);
                log.error("generateTable() - ", pe);
            }

            // code to get systolic value and display it into appropriate format
            temp = listItem.getSystolic() + "";
            if (temp != null && temp.length() > 0)
                strSys = temp;
            else
                strSys = "-";
            // code to get diastolic value and display it into appropriate format
            temp = listItem.getDiastolic() + "";
            if (temp != null && temp.length() > 0)
                strDia = temp;
            else
                strDia = "-";
            // code to get pulse value and display it into appropriate format
            temp = listItem.getPulse() + "";
            if (temp != null && temp.length() > 0)
                strPulse = temp;
            else
                strPulse = "-";
            // code to get mad value and display it into appropriate format
            temp = listItem.getMAD() + "";
            if (temp != null && temp.length() > 0)
                strMad = temp;
            else
                strMad = "-";
            // code to check & set is added or not flag and display it appropriate format
            temp = listItem.getAddedManually();
            // A value of exactly "1" marks a manual entry and is shown as a check mark from the
            // HTML entity; anything else, null included, shows "-".
            if (temp != null && temp.length() > 0 && temp.equals("1"))
                strIsAdded = Html.fromHtml("&#x2713").toString();
            else
                strIsAdded = "-";
            // code to check heart rhythm and display it appropriate format
            temp = listItem.getHeartRhythm();
            if (temp != null && temp.length() > 0 && temp.equals("1"))
                strHeartDisorder = temp;
            else
                strHeartDisorder = "-";

            // Rows alternate background colour by position, so odd rows get #055678 and even rows
            // #033042.
            if (position % 2 != 0) {
                color = Color.parseColor("#055678");
            } else {
                color = Color.parseColor("#033042");
            }

            holder.label_date_range.setBackgroundColor(color);
            holder.label_date_range.setText(bp_date);
            holder.label_time.setBackgroundColor(color);
            holder.label_time.setText(bp_time);
            holder.label_sys.setBackgroundColor(color);
            if (strSys.equals("-"))
                holder.label_sys.setText(strSys);
            else
                holder.label_sys.setText(decimalFormat.format(Double.valueOf(strSys)));
            holder.label_dia.setBackgroundColor(color);
            if (strDia.equals("-"))
                holder.label_dia.setText(strDia);
            else
                holder.label_dia.setText(decimalFormat.format(Double.valueOf(strDia)));
            holder.label_pulse.setBackgroundColor(color);
            if (strPulse.equals("-"))
                holder.label_pulse.setText(strPulse);
            else
                holder.label_pulse.setText(decimalFormat.format(Double.valueOf(strPulse)));
            holder.label_mad.setBackgroundColor(color);
            if (strMad.equals("-"))
                holder.label_mad.setText(strMad);
            else
                holder.label_mad.setText(decimalFormat.format(Double.valueOf(strMad)));
            holder.label_manual.setBackgroundColor(color);
            holder.label_manual.setText(strIsAdded);

            holder.label_who.setBackgroundColor(color);
            int diaValue = 0, sysValue = 0;
            if (!strDia.equals("-"))
                diaValue = Integer.parseInt(strDia);
            if (!strSys.equals("-"))
                sysValue = Integer.parseInt(strSys);
            String whoGrade = getBloodPressureWhoGrade(sysValue, diaValue);

            // Optimum, Normal and HighNormal all share the green icon; only Grade1 to Grade3 get
            // their own colours.
            if (whoGrade.equals(NORMAL) || whoGrade.equals(HIGHNORMAL) || whoGrade.equals(OPTIMUM)) {
                holder.label_who.setImageResource(R.drawable.round_green);
            } else if (whoGrade.equals(GRADE1)) {
                holder.label_who.setImageResource(R.drawable.round_yellow);
            } else if (whoGrade.equals(GRADE2)) {
                holder.label_who.setImageResource(R.drawable.round_orange);
            } else if (whoGrade.equals(GRADE3)) {
                holder.label_who.setImageResource(R.drawable.round_red);
            } else {
                // Resource 0 clears the image so a recycled row does not keep the icon of the row
                // it showed before.
                holder.label_who.setImageResource(0);
            }

            holder.label_heart.setBackgroundColor(color);
            if (strHeartDisorder.equals("1"))
                holder.label_heart.setImageResource(R.drawable.heart_rhythm_disorder);
            else
                holder.label_heart.setImageResource(0);

            return convertView;
        }

    }

    // Loads the blood pressure data in the background and refreshes the list
    private class BlutdruckTableDataTask extends AsyncTask<Void, Void, ArrayList<BPMeasurements>> {

        @Override
        protected ArrayList<BPMeasurements> doInBackground(Void... params) {
            return blutDruckDataHelper.getBlutDruckData();
        }

        protected void onPreExecute() {
            // One dialog is shared by all running loads, so the first load to finish dismisses it
            // even if another is still running.
            if (progressDialog == null)
                progressDialog = new ProgressDialog(BlutDruckDataLandscape.this);
            progressDialog.setMessage(BlutDruckDataLandscape.this.getResources().getString(R.string.login_dialog_desc));
            progressDialog.show();
        }

        protected void onPostExecute(ArrayList<BPMeasurements> result) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            // Cleared and refilled in place so the adapter's backing list stays the same object
            // before notifyDataSetChanged.
            listData.clear();
            listData.addAll(result);
            adapter.notifyDataSetChanged();
        }

    }

}
