/*
 * Shows the stored scale measurements as a list with date, time, weight and BMI columns, and opens
 * an edit screen to add a record or change a tapped one. Each reload runs a background task that
 * fetches all rows from the data helper, replaces the shared list on the UI thread and, if its
 * Boolean argument is true, may start an upload sync. Reloads are triggered one second after the
 * view is created (without sync), on resume when shared flags in Constants are set, by bus events
 * while the fragment is resumed, and after a successful add or edit result. Units and date/time
 * formats are read from Constants each time, so a reload picks up changed settings.
 */
package com.obbetia.connect.healthmanager.overview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.obbetia.connect.healthmanager.core.events.UpdateDataTableHeaderEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScaleDataTableEvent;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.util.BaseFragmentActivity;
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

public class GewichtDataFragment extends Fragment {

	/** Slf4j logger */
	private final Logger log = LoggerFactory.getLogger(GewichtDataFragment.class);
	private static final String TAG = GewichtDataFragment.class.getSimpleName();

	/**
	 * Root view of the fragment; the load task cancels itself when this is still null.
	 */
	private View gewichtDataFragment = null;
	private ProgressBar progressBar = null;

	private TextView lblWeight = null;
	private TextView lblDate = null;
	private TextView lblBMI = null;
	private TextView lblTime = null;

	private GewichtDataHelper gewichtDataHelper = null;

	private Button buttonAddManualRecord;
	private ListView lstDataList = null;

	private DataListAdapter adapter = null;

	/**
	 * Backing list shared with the adapter by reference, so onPostExecute refills it in place and
	 * only needs notifyDataSetChanged.
	 */
	private List<ScaleMeasurement> listData =new ArrayList<ScaleMeasurement>();

	/**
	 * Scratch values written by the adapter for each row in turn; they are not tied to any single
	 * measurement.
	 */
	private String gewicht_date;
	private String gewicht_time;

	private SimpleDateFormat dateFormat;
	/**
	 * Used for the one-second delayed reloads after creation, on resume and on header events.
	 */
	private Handler mHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		gewichtDataFragment = inflater.inflate(R.layout.gewichtdata_list_item, container, false);

		progressBar = (ProgressBar) gewichtDataFragment.findViewById(R.id.progressBar);

		lblWeight = (TextView) gewichtDataFragment.findViewById(R.id.label_weight);
		lblDate = (TextView) gewichtDataFragment.findViewById(R.id.label_date_range);
		lblBMI = (TextView) gewichtDataFragment.findViewById(R.id.label_bmi);
		lblTime = (TextView) gewichtDataFragment.findViewById(R.id.label_time);

		gewichtDataHelper = new GewichtDataHelper(getActivity());

		buttonAddManualRecord = (Button) gewichtDataFragment.findViewById(R.id.button_add);
		buttonAddManualRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Shared flags are set before launching the edit screen; the request code below
				// routes its result in onActivityResult.
				Constants.IS_NEW_TASK = true;
				Constants.activityContext =  getActivity();
				Intent intActivity = new Intent(getActivity(), GewichtUpdateData.class);
				// false marks a new record, so no measurement ID is passed, unlike the update
				// path.
				intActivity.putExtra("isUpdatedRecord",false);
				intActivity.putExtra("orientation",0);
				GewichtDataFragment.this.startActivityForResult(intActivity, REQUEST_CODE_ADD);
			}
		});

		// The header unit label follows the current unit setting; if METRIC_FORMAT matches neither
		// value, the layout's default text stays.
		if(Constants.METRIC_FORMAT.equals(Constants.METRIC)){
			lblWeight.setText(R.string.Unit_Kg);
		} else if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)){
			lblWeight.setText(R.string.Unit_lb);
		}

		lstDataList = (ListView) gewichtDataFragment.findViewById(R.id.lstGewichtPortrait);
		this.adapter = new DataListAdapter(getActivity(), R.layout.gewicht_portrait_list_item, listData);
		lstDataList.setAdapter(adapter);
		lstDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// The position indexes listData directly because the adapter displays that same
				// list.
				ScaleMeasurement measurement = listData.get(position);
				Constants.IS_NEW_TASK = true;
				Constants.activityContext =  getActivity();
				Intent intent = new Intent(getActivity(), GewichtUpdateData.class);
				intent.putExtra("isUpdatedRecord",true);
				intent.putExtra("id",measurement.getScaleMeasurementID());
				intent.putExtra("orientation",0);
				GewichtDataFragment.this.startActivityForResult(intent, REQUEST_CODE_UPDATE);
			}
		});

		// First load is delayed by 1000 ms and passes false, so it never triggers an upload sync.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				final GewichtTableDataTask gewichtTableDataTask = new GewichtTableDataTask();
				gewichtTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
			}
		}, 1000);
		return gewichtDataFragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(getActivity() != null) {
			if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
				lblWeight.setText(R.string.Unit_Kg);
			} else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
				lblWeight.setText(R.string.Unit_lb);
			}
			// Reloads only when at least one flag is set; three flags are cleared here, and
			// isDateTimeFormatChange is left as it is.
			if (Constants.isMetricUnit || Constants.isGewichtDataFragmentUpdate
					|| Constants.isGewichtRecordAddedOrUpdated || Constants.isDateTimeFormatChange) {
				updateView();
				Constants.isMetricUnit = false;
				Constants.isGewichtRecordAddedOrUpdated = false;
				Constants.isGewichtDataFragmentUpdate = false;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						final GewichtTableDataTask gewichtTableDataTask = new GewichtTableDataTask();
						gewichtTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
					}
				}, 1000);
			}
			if (gewichtDataHelper == null)
				gewichtDataHelper = new GewichtDataHelper(getActivity());
		}
		// Registration here pairs with unregister in onPause, so the @Subscribe methods receive
		// events only while the fragment is resumed.
		BleApi.getNotificationInstance().register(this);
	}

	@Override
	public void onPause(){
		super.onPause();
		BleApi.getNotificationInstance().unregister(this);
	}

	@Subscribe
	public void onUpdateDataTable(UpdateScaleDataTableEvent event) {
		// Posted to the UI thread because AsyncTask must be started from the main thread, and the
		// event may arrive on another thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final GewichtTableDataTask gewichtTableDataTask = new GewichtTableDataTask();
				gewichtTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
				Constants.isGewichtRecordAddedOrUpdated = false;
			}
		});
	}

	/**
	 * Resets the header texts from string resources; null checks let it run before onCreateView
	 * has bound the views.
	 */
	public void updateView() {
		if(lblDate != null)
			lblDate.setText(R.string.Datalist_lblDate);
		if(lblTime != null)
			lblTime.setText(R.string.Scale_DataEdit_Time);
		if(lblBMI != null)
			lblBMI.setText(R.string.lbl_BMI);
		if(buttonAddManualRecord != null)
			buttonAddManualRecord.setText(R.string.data_manually);
	}

	private static final int REQUEST_CODE_ADD = 1001;
	private static final int REQUEST_CODE_UPDATE = 1002;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both branches act alike: only RESULT_OK with a non-null Intent sets the graph and gauge
		// flags and reloads with sync enabled.
		if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_CODE_UPDATE)) {
			if (data != null) {

				Constants.isGewichtGraphNeedToUpdate = true;
				Constants.UPDATE_GEWICHT_GUAGE = true;
				Constants.isGewichtRecordAddedOrUpdated = false;

				final GewichtTableDataTask gewichtTableDataTask = new GewichtTableDataTask();
				gewichtTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
			}
		}
		else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_ADD) {
			if (data != null) {

				Constants.isGewichtGraphNeedToUpdate = true;
				Constants.UPDATE_GEWICHT_GUAGE = true;
				Constants.isGewichtRecordAddedOrUpdated = false;

				final GewichtTableDataTask gewichtTableDataTask = new GewichtTableDataTask();
				gewichtTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
			}
		}
	}

	/**
	 * On a header event the unit label and header texts are refreshed, then the table reloads with
	 * sync after one second.
	 */
	@Subscribe
	public void onUpdateDataTableHeader(UpdateDataTableHeaderEvent event) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(Constants.METRIC_FORMAT.equals(Constants.METRIC)){
					lblWeight.setText(R.string.Unit_Kg);
				} else if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)){
					lblWeight.setText(R.string.Unit_lb);
				}
				updateView();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						final GewichtTableDataTask gewichtTableDataTask = new GewichtTableDataTask();
						gewichtTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
					}
				}, 1000);
			}
		});
	}

	/**
	 * Renders one measurement per row, reusing recycled row views through ViewHolder tags.
	 */
	private class DataListAdapter extends ArrayAdapter<ScaleMeasurement> {
		private List<ScaleMeasurement> data =null;
		private LayoutInflater inflater = null;
		private int color;
		private Date gewichtDateTime = null;
		private String strLb,strBmi,temp;
		public DataListAdapter(Context context, int resource,List<ScaleMeasurement> objects) {
			super(context, resource, objects);
			data=objects;
			inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ScaleMeasurement listItem = data.get(position);
			ViewHolder holder = null;
			if(convertView==null){
				holder = new ViewHolder();
				convertView=inflater.inflate(R.layout.gewicht_portrait_list_item, null);
				holder.label_date_range = (TextView) convertView.findViewById(R.id.label_date_range);
				holder.label_time = (TextView) convertView.findViewById(R.id.label_time);
				holder.label_weight = (TextView) convertView.findViewById(R.id.label_weight);
				holder.label_bmi = (TextView) convertView.findViewById(R.id.label_bmi);

				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			try{
				// The date is parsed as yyyy-MM-dd and reformatted with Constants.DATE_FORMAT; the
				// time field holds a full timestamp that is reduced to the time of day.
				dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				gewicht_date = listItem.getMeasurementDate();
				gewichtDateTime = dateFormat.parse(gewicht_date);
				dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
				gewicht_date = dateFormat.format(gewichtDateTime);
				gewicht_time = listItem.getMeasurementTime();
				dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				gewichtDateTime = dateFormat.parse(gewicht_time);
				// A timestamp at 14:05 shows as "14:05" for a 24 setting and "02:05 PM" for 12;
				// with neither prefix the full timestamp pattern stays in use.
				if(Constants.TIME_FORMAT.startsWith("24")){
					dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
				}else if(Constants.TIME_FORMAT.startsWith("12")){
					dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
				}
				gewicht_time = dateFormat.format(gewichtDateTime);

			}catch (ParseException e){
				Log.e(TAG, "getView()", e);
				log.error("getView() - ",e);
			}
			// The weight comes from the kg or pound field, depending on the unit setting, and is
			// turned into a string so the same check can be used for both units.
			if(Constants.METRIC_FORMAT.equals(Constants.METRIC)){
				temp = ""+listItem.getWeightKg();
			}else{
				temp = ""+listItem.getWeightPound();
			}
			// Any weight of zero or less, for example 0.0, shows as "-" instead of a number.
			if(temp != null && temp.length() > 0 && Double.valueOf(temp) > 0) strLb = temp;else strLb = "-";
			temp = ""+listItem.getBMI();
			if(temp != null && temp.length() > 0 && Double.valueOf(temp) > 0) strBmi = temp;else strBmi = "-";

			// Odd and even rows get two alternating background colours, applied to every cell of
			// the row.
			if((position % 2) != 0) {
				color = Color.parseColor("#055678");
			}else {
				color = Color.parseColor("#033042");
			}

			holder.label_date_range.setBackgroundColor(color);
			holder.label_date_range.setText(gewicht_date);

			holder.label_time.setBackgroundColor(color);
			holder.label_time.setText(gewicht_time);

			holder.label_weight.setBackgroundColor(color);
			if(strLb.equals("-")) {
				holder.label_weight.setText(strLb);
			}else {
				// A positive weight is formatted through GewichtCalculations.getCulturedNo using
				// the activity context.
				holder.label_weight.setText(GewichtCalculations.getCulturedNo(getActivity(),Double.valueOf(strLb)));
			}


			holder.label_bmi.setBackgroundColor(color);
			if(strBmi.equals("-")) {
				holder.label_bmi.setText(strBmi);
			}else {
				// BMI is shown with one decimal and grouping in the default locale, so 23.456
				// becomes "23.5".
				holder.label_bmi.setText(String.format("%,.1f",Double.valueOf(strBmi)));
			}
			return convertView;
		}
	}

	private class ViewHolder {
		public TextView label_bmi;
		public TextView label_weight;
		public TextView label_time;
		public TextView label_date_range;

	}

	/**
	 * Loads every measurement off the main thread; the Boolean argument decides whether a
	 * successful load may start an upload sync.
	 */
	private class GewichtTableDataTask extends AsyncTask<Boolean, Void, ArrayList<ScaleMeasurement>> {

		Boolean status;
		@Override
		protected ArrayList<ScaleMeasurement> doInBackground(Boolean... params) {
			// The flag is kept in a field because onPostExecute receives only the result list.
			status = params[0];
			// If cancel() was called in onPreExecute, this returns null, and AsyncTask then skips
			// onPostExecute, so the list is never cleared with null.
			return isCancelled() ? null : gewichtDataHelper.getGewichtData();
		}

		@Override
		protected void onPostExecute(ArrayList<ScaleMeasurement> scaleMeasurementsList) {

			if(progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}

			// The shared list is cleared and refilled on the UI thread, and the adapter is
			// notified afterwards.
			listData.clear();
			listData.addAll(scaleMeasurementsList);
			adapter.notifyDataSetChanged();

			BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) getActivity();
			// Sync runs only when the activity is still attached, the user is not a guest,
			// internet is available and the task was started with true.
			if(baseFragmentActivity != null && !Constants.IS_GUEST && baseFragmentActivity.haveInternet() && status){
				baseFragmentActivity.callSyncUploadRequest(getActivity());
			}

		}

		@Override
		protected void onPreExecute() {
			// Without a root view there is no progress bar to show, so the task cancels before any
			// data is fetched.
			if(gewichtDataFragment == null) {
				cancel(true);
			}else {
				progressBar = (ProgressBar) gewichtDataFragment.findViewById(R.id.progressBar);
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}
}
