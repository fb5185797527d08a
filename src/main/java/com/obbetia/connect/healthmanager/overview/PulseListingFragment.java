/*
 * Shows the current user's pulse-oximeter measurements as a list and opens PulseUpdateData to add
 * a record or edit one. onCreate creates the database helper. onViewCreated binds the views and
 * attaches an adapter that wraps the shared dataList. Every onResume, PulseTableDataTask queries
 * the measurements on a background thread, then refills dataList and notifies the adapter. The
 * fragment is registered on the BleApi notification bus from onResume to onPause; a table-update
 * event or a device-disconnect event in that window triggers the same reload. Each row formats its
 * date and time in its own background task.
 */
package com.obbetia.connect.healthmanager.overview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdatePulseOxiDataTableEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.dalnenor.bleapi.enums.POMeasurements;
import com.dalnenor.bleapi.events.Po60DeviceDisconnected;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PulseListingFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Log lines from this class carry PulseFragment's simple name as their tag.
     */
    private static final String TAG = PulseFragment.class.getSimpleName();

    private Button button_add;
    TextView tvDate;
    TextView tvStartTime;
    TextView tvDuration;
    TextView tvSpoavg;
    TextView tvPulseAvg;
    ListView lvPulseData;
    ProgressBar progressBar;

    private PulseDataHelper pulseDb;
    private Dialog progressDialog;
    /**
     * The adapter wraps this exact list, and PulseTableDataTask refills it in place, so replacing
     * the reference would leave the adapter showing a stale list.
     */
    ArrayList<POMeasurements> dataList = new ArrayList<>();
    private DataListAdapter adapter;
    private View pulseFragment = null;
    private final Logger log = LoggerFactory.getLogger(PulseFragment.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Created here so it exists before the first load; PulseTableDataTask also creates it
        // again if it is null.
        pulseDb = new PulseDataHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View pulseDataListingView = inflater.inflate(R.layout.fragment_pulse_listing, container, false);

        return pulseDataListingView;
    }

    /**
     * Method finds the UI items and sets their listeners
     */
    private void findAndInitView(View pulseDataListingView) {

        button_add = (Button) pulseDataListingView.findViewById(R.id.button_add);
        button_add.setOnClickListener(this);

        tvDate = (TextView) pulseDataListingView.findViewById(R.id.tvDate);
        tvStartTime = (TextView) pulseDataListingView.findViewById(R.id.tvStartTime);
        tvDuration = (TextView) pulseDataListingView.findViewById(R.id.tvDuration);
        tvSpoavg = (TextView) pulseDataListingView.findViewById(R.id.tvSpoavg);
        tvPulseAvg = (TextView) pulseDataListingView.findViewById(R.id.tvPulseAvg);
        lvPulseData = (ListView) pulseDataListingView.findViewById(R.id.lvPulseData);
        progressBar = (ProgressBar) pulseDataListingView.findViewById(R.id.progressBar);
        lvPulseData.setOnItemClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Views must be found first, because setUserData attaches the adapter to lvPulseData.
        findAndInitView(view);
        setUserData();

    }

    /**
     * Method to set user data
     */
    public void setUserData() {
        // The adapter starts empty; rows only appear after PulseTableDataTask fills dataList and
        // calls notifyDataSetChanged.
        adapter = new DataListAdapter(getActivity(), R.layout.pulse_oxi_list_item, dataList);
        lvPulseData.setAdapter(adapter);
    }

    /**
     * Method converts the date to string
     */
    public String stringFromDate(Date measurementDate, boolean isDateOnly) {

        String strDate = "";
        try {

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(measurementDate);

            // Only hour, minute and second are zeroed and the pattern still prints the time, so a
            // moment at 14:35:12 comes out with 00:00:00. Milliseconds are left as they were. If
            // any exception is thrown, the stack trace is printed and the empty string is
            // returned.
            if (isDateOnly) {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
            }
            Date time = calendar.getTime();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            strDate = simpleDateFormat.format(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDate;
    }



    /**
     * method returns a Date Object from String
     */
    public Date getDate(String dateText) {
        // Parsing uses the default locale. Only ParseException is caught: unparseable text yields
        // null, and that null flows into setDateAndTime.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = null;
        try {
            date = dateFormat.parse(dateText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    private void setDateAndTime(final Date measurementDate, final TextView dateView, final TextView startTimeView) {

        // The tag records which Date this row last asked for. Because getView parses a fresh Date
        // object on every call, a recycled row gets a new tag, and onPostExecute of any earlier
        // task for that view sees a mismatch and does nothing.
        dateView.setTag(measurementDate);

        AsyncTask<Void, Void, String[]> task = new AsyncTask<Void, Void, String[]>() {

            @Override
            protected String[] doInBackground(Void... params) {

                String recordDate = null, recordTime = null;

                Date date = measurementDate;

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                try {

                    // The date text follows Constants.DATE_FORMAT, whatever pattern it holds.
                    SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                    recordDate = dateFormat.format(date);

                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                    // The time pattern is picked by the prefix of Constants.TIME_FORMAT. "24…"
                    // gives "HH:mm" (for example 14:05). "12…" gives "hh:mm a" (for example 02:05
                    // PM). Any other value keeps the full "yyyy-MM-dd HH:mm:ss" pattern.
                    if (Constants.TIME_FORMAT.startsWith("24")) {
                        sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    } else if (Constants.TIME_FORMAT.startsWith("12")) {
                        sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                    }

                    recordTime = sdf.format(date);

                } catch (Exception e) {
                    Log.e(TAG, "setDateAndTime()", e);
                    log.error("setDateAndTime() - ", e);
                }
                // Time comes first and date second; onPostExecute reads the array in that order.
                // If formatting throws, for example because the Date is null, both stay null and
                // the row shows the text "null".
                return new String[]{recordTime, recordDate};

            }

            @Override
            protected void onPostExecute(String[] result) {

                // The check uses reference identity, not equals, so only the exact Date object
                // passed to this call lets the result through.
                if (dateView.getTag() != measurementDate) {
                    return;
                }
                startTimeView.setText(result[0] + "");
                dateView.setText(result[1] + "");

            }

        };

        // The thread-pool executor lets the tasks for many rows run in parallel instead of queuing
        // on AsyncTask's serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});

    }

    @Override
    public void onClick(View v) {

        // The global flags are set before launching so PulseUpdateData can read them. Unlike
        // onItemClick, no IS_UPDATE extra and no id are passed.
        Constants.IS_NEW_TASK = true;
        Constants.activityContext = getActivity();
        Intent intent = new Intent(getActivity(), PulseUpdateData.class);
        intent.putExtra("orientation", 0);
        getActivity().startActivity(intent);
    }


    @Override
    public void onResume() {

        super.onResume();

        // Labels are reapplied on each resume, and each view is skipped if it has not been bound.
        updateview();

        // The @Subscribe methods below receive events only while registered, that is until onPause
        // unregisters the fragment.
        BleApi.getNotificationInstance().register(this);

        // Reloading on every resume means records added or changed in PulseUpdateData appear when
        // the user comes back.
        PulseTableDataTask task = new PulseTableDataTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});

    }

    private void updateview() {
        if (tvDate != null) {
            tvDate.setText(R.string.Datalist_lblDate);
        }
        if (tvStartTime != null) {
            tvStartTime.setText(R.string.lblPulseStartTime);
        }
        if (tvDuration != null) {
            tvDuration.setText(R.string.lblPulseDuration);
        }
        if (tvSpoavg != null) {
            tvSpoavg.setText(R.string.lblPulseSpoavg);
        }
        if (tvPulseAvg != null) {
            tvPulseAvg.setText(R.string.lblPulseAvg);
        }
        if (button_add != null) {
            button_add.setText(R.string.data_manually);
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Constants.IS_NEW_TASK = true;

        Constants.activityContext = getActivity();
        // The position indexes the adapter's list, which is dataList. The measurement's id tells
        // PulseUpdateData which record to edit.
        POMeasurements measurement = adapter.getItem(position);
        Intent intent = new Intent(getActivity(), PulseUpdateData.class);
        intent.putExtra(PulseUpdateData.IS_UPDATE, true);
        intent.putExtra("id", measurement.getPOMeasurementId());
        intent.putExtra("orientation", 0);
        startActivityForResult(intent, 1000);

    }



    @Override
    public void onPause() {
        super.onPause();
        BleApi.getNotificationInstance().unregister(this);

    }


    private class DataListAdapter extends ArrayAdapter<POMeasurements> {

        /**
         * This holds the same list object passed in by setUserData, so getView reads whatever
         * PulseTableDataTask last placed in dataList.
         */
        private List<POMeasurements> data = null;
        private LayoutInflater inflater = null;
        private Date date = null;
        private int color;
        private String strStepRun = "", strStepWalk = "", strTime = "", temp = "", strNormalDuration = "", strIntensiveDuraton;
        private SimpleDateFormat dateFormat;

        public DataListAdapter(Context context, int textViewResourceId, List<POMeasurements> objects) {

            super(context, textViewResourceId, objects);

            data = objects;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            POMeasurements listItem = data.get(position);

            ViewHolder holder = null;

            if (null == convertView) {

                holder = new ViewHolder();
                // Holder fields bind to the list-item ids as they stand (tvTime, tvNormalSteps,
                // and so on), so renaming ids in pulse_oxi_list_item means changing these lookups.
                convertView = inflater.inflate(R.layout.pulse_oxi_list_item, null);
                holder.tvDate = (TextView) convertView.findViewById(R.id.tvTime);
                holder.tvStartTime = (TextView) convertView.findViewById(R.id.tvNormalSteps);
                holder.tvDuration = (TextView) convertView.findViewById(R.id.tvIntensiveSteps);
                holder.tvSpoAvg = (TextView) convertView.findViewById(R.id.tvNormalDuration);
                holder.tvPulseAvg = (TextView) convertView.findViewById(R.id.tvIntensiveDuration);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            // Rows alternate colours: positions 1, 3, 5… get "#055678" and positions 0, 2, 4… get
            // "#033042". All five cells in a row share the chosen colour.
            if (position % 2 != 0) {
                color = Color.parseColor("#055678");

            } else {
                color = Color.parseColor("#033042");

            }
            holder.tvDate.setBackgroundColor(color);
            holder.tvDuration.setBackgroundColor(color);
            holder.tvPulseAvg.setBackgroundColor(color);
            holder.tvSpoAvg.setBackgroundColor(color);
            holder.tvStartTime.setBackgroundColor(color);

            // Concatenating with "" turns the value into a String, so setText never receives a
            // bare number that it would treat as a resource id.
            holder.tvSpoAvg.setText(listItem.getSPO2AvgVal() + "");
            holder.tvPulseAvg.setText(listItem.getPulseAvgVal() + "");

            String duration = Utilities.convertMinutesIntoTime(listItem.getDuration(), true);
            holder.tvDuration.setText(duration + "");

            // The stored start-time string is parsed back into a Date, then formatted off the main
            // thread. The returned view may briefly show text from its previous row until the task
            // finishes.
            setDateAndTime(getDate(listItem.getStartTime()), holder.tvDate, holder.tvStartTime);

            return convertView;

        }

    }

    private class ViewHolder {
        public TextView tvDate;
        public TextView tvDuration;
        public TextView tvSpoAvg;
        public TextView tvPulseAvg;
        public TextView tvStartTime;
    }

    private class PulseTableDataTask extends AsyncTask<Void, Void, ArrayList<POMeasurements>> {

        @Override
        protected ArrayList<POMeasurements> doInBackground(Void... params) {

            // Recreated here because doInBackground may run when the helper has not been set.
            if (pulseDb == null) {
                pulseDb = new PulseDataHelper(getActivity());
            }

            // Rows are selected for the global Constants.USER_ID as it is at the moment the task
            // runs.
            return pulseDb.SelectPOMeasurementsByUserId(Constants.USER_ID);

        }

        @Override
        protected void onPostExecute(ArrayList<POMeasurements> result) {

            // This runs on the main thread, so dataList is only ever changed on the same thread
            // the adapter reads it from.
            if (progressBar.getVisibility() == View.VISIBLE)
                progressBar.setVisibility(View.GONE);
            dataList.clear();
            dataList.addAll(result);
            adapter.notifyDataSetChanged();

        }

        @Override
        protected void onPreExecute() {

            // Shown before the query starts and hidden again in onPostExecute once results arrive.
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);

        }
    }


    @Subscribe
    public void onUpdateDataTable(UpdatePulseOxiDataTableEvent event) {

        // Posting to the UI thread lets the AsyncTask be created and started on the main thread,
        // whichever thread delivered the event.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                PulseTableDataTask task = new PulseTableDataTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
                // The flag is cleared as soon as the reload is started, not when it finishes.
                Constants.isPulseRecordAddedOrUpdated = false;
            }
        });
    }

    @Subscribe
    public void onPO60DataTransferFinish(final Po60DeviceDisconnected event) {

        Log.d(TAG, "Po60DeviceDisconnected disconnect in transfer finished");

        // A disconnect after a transfer triggers a reload so newly stored measurements appear in
        // the list.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                PulseTableDataTask task = new PulseTableDataTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
            }
        });

    }

}
