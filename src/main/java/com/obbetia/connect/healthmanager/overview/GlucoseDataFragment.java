/*
 * Shows the stored glucose measurements as a list under a header whose labels follow the current
 * display unit and localized strings. Every reload runs GlucoseTableDataTask on the thread pool:
 * onPreExecute shows the progress bar, doInBackground reads all rows through GlucoseDataHelper,
 * and onPostExecute refills the shared listData that DataListAdapter renders. Reloads start from
 * onCreateView after a one-second delay, from edit and add results, from flags checked in
 * onResume, and from three bus events. The fragment registers for bus events in onResume and
 * unregisters in onPause. It reads and writes global flags in Constants that other screens also
 * use.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdateDataTableHeaderEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateGlucoseDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateGlucoseDataTableSettingsEvent;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.GlucoseDataHelper;
import com.obbetia.connect.util.BaseFragmentActivity;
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

public class GlucoseDataFragment extends Fragment {
	private final static String TAG = GlucoseDataFragment.class.getSimpleName();
	private final Logger log = LoggerFactory.getLogger(GlucoseDataFragment.class);
	private ProgressBar progressBar = null;
	/**
	 * Last localized sugar-level text from getView, shared by all rows and overwritten on each
	 * call.
	 */
	private String value = "";
	private GlucoseDataHelper glucoseDataHelper = null;
	private ListView lstDataList = null;
	private DataListAdapter adapter = null;
	private View glucoseDataFragment;
	/**
	 * Only the first character is used, as the decimal separator when the adapter rebuilds its
	 * number format.
	 */
	private String separator;
	private Button buttonAddManualRecord;

	/**
	 * The adapter is built on this same list, so clearing and refilling it in onPostExecute
	 * changes what the ListView shows.
	 */
	private List<GlucoseMeasurements> listData = new ArrayList<GlucoseMeasurements>();
	/**
	 * Scratch values that getView rewrites for each row before writing them into that row's
	 * labels.
	 */
	private SimpleDateFormat dateFormat;
	private String glucose_date, glucose_time;
	private TextView lblDate, lblTime, lblUnit, lblMarker;
	/**
	 * Bound to the looper of the thread that constructs the fragment; the posted runnables start
	 * the reload tasks there.
	 */
	private Handler mHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// inflate the fragment layout
		glucoseDataFragment = inflater.inflate(R.layout.glucosedata_list_item,
				container, false);
		// intialise GlucoseDataHelper for database transaction.
		glucoseDataHelper = new GlucoseDataHelper(getActivity());

		progressBar = (ProgressBar) glucoseDataFragment
				.findViewById(R.id.progressBar);
		lblUnit = (TextView) glucoseDataFragment.findViewById(R.id.label_value);
		lblDate = (TextView) glucoseDataFragment
				.findViewById(R.id.label_date_range);
		lblTime = (TextView) glucoseDataFragment.findViewById(R.id.label_time);
		lblMarker = (TextView) glucoseDataFragment
				.findViewById(R.id.label_marker);
		buttonAddManualRecord = (Button) glucoseDataFragment
				.findViewById(R.id.button_add);
		// Opens GlucoseUpdateData in add mode; request code 1005 lets onActivityResult tell an add
		// apart from an edit.
		buttonAddManualRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Constants.IS_NEW_TASK = true;
				Constants.activityContext = getActivity();

				Intent intActivity = new Intent(getActivity(),
						GlucoseUpdateData.class);
				intActivity.putExtra("isUpdatedRecord", false);

				intActivity.putExtra("orientation", 0);

				startActivityForResult(intActivity, 1005);

			}
		});

		/**
		 * Set the Values in TextViews
		 */
		if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
			lblUnit.setText(R.string.value_mgdl);
		} else {
			lblUnit.setText(R.string.value_mmol);
		}

		// Getting decimal separator
		separator = this.getResources().getString(R.string.separator);

		// find ListView
		lstDataList = (ListView) glucoseDataFragment
				.findViewById(R.id.lstGlucosePortrait);

		// intalize adapter
		adapter = new DataListAdapter(getActivity(),
				R.layout.glucose_portrait_list_item, listData);
		lstDataList.setAdapter(adapter);

		lstDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position indexes listData directly, because it is the same list the adapter
				// renders.
				GlucoseMeasurements measurement = listData.get(position);

				Constants.IS_NEW_TASK = true;
				Constants.activityContext = getActivity();

				Intent intent = new Intent(getActivity(),
						GlucoseUpdateData.class);
				intent.putExtra("isUpdatedRecord", true);
				intent.putExtra("id",
						measurement.getGlucoseMeasurementID());

				intent.putExtra("orientation", 0);

				// Request code 1006 marks an edit result for onActivityResult.
				startActivityForResult(intent, 1006);
			}
		});

		// Load the table data after a short delay
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Passing false means this first load never asks onPostExecute for a sync upload.
				GlucoseTableDataTask dataTableDataTask = new GlucoseTableDataTask();
				dataTableDataTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, false);
			}
		}, 1000);

		return glucoseDataFragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d("ALEX", "Glucose Activity Result.");

		// Both branches act the same: only RESULT_OK with non-null data raises the graph and gauge
		// update flags and reloads with sync allowed. Clearing isGlucoseRecordAddedOrUpdated stops
		// the following onResume from starting a second reload.
		if (resultCode == Activity.RESULT_OK && requestCode == 1006) {

			if (data == null)
				return;

			// Intent Received
			Constants.isGlucoseGraphNeedToUpdate = true;
			Constants.UPDATE_GLUCOSE_GUAGE = true;
			Constants.isGlucoseRecordAddedOrUpdated = false;

			GlucoseTableDataTask dataTableDataTask = new GlucoseTableDataTask();
			dataTableDataTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, true);

		} else if (resultCode == Activity.RESULT_OK && requestCode == 1005) { // Adding
																				// Record
			if (data == null)
				return;

			// Intent Received
			Constants.isGlucoseGraphNeedToUpdate = true;
			Constants.UPDATE_GLUCOSE_GUAGE = true;
			Constants.isGlucoseRecordAddedOrUpdated = false;

			GlucoseTableDataTask dataTableDataTask = new GlucoseTableDataTask();
			dataTableDataTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, true);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null) {
			separator = getActivity().getString(R.string.separator);

			// The non-short-circuit | evaluates all three flags. Only the first two are cleared
			// here, so isDateTimeFormatChange stays set for later checks.
			if (Constants.isGlucoseRecordAddedOrUpdated
					| Constants.isGlucoseDataFragmentUpdate
					| Constants.isDateTimeFormatChange) {
				Constants.isGlucoseRecordAddedOrUpdated = false;
				Constants.isGlucoseDataFragmentUpdate = false;

				// Header labels are refreshed right away, while the table reload waits one second.
				updateView();

				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						GlucoseTableDataTask dataTableDataTask = new GlucoseTableDataTask();
						dataTableDataTask
								.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR, true);
					}
				}, 1000);
			}
			// Recreated if missing, because every reload task calls
			// glucoseDataHelper.getGlucoseData().
			if (glucoseDataHelper == null)
				glucoseDataHelper = new GlucoseDataHelper(getActivity());
		}
		// register event bus
		BleApi.getNotificationInstance().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// unregister event bus
		BleApi.getNotificationInstance().unregister(this);
	}

	/**
	 * update table data when getting that event
	 * 
	 * @param event
	 */
	@Subscribe
	public void onUpdateDataTable(UpdateGlucoseDataTableEvent event) {
		// The reload is started and the flag cleared on the UI thread, so it does not matter which
		// thread posted the event.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GlucoseTableDataTask dataTableDataTask = new GlucoseTableDataTask();
				dataTableDataTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, true);
				Constants.isGlucoseRecordAddedOrUpdated = false;
			}
		});
	}

	/***
	 * update table data when preference changed on Settings Screen
	 * 
	 * @param event
	 */
	@Subscribe
	public void onUpdateGlucoseDataTableSettings(
			UpdateGlucoseDataTableSettingsEvent event) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Labels are updated first so the header matches the new settings before the rows
				// reload.
				updateView();
				GlucoseTableDataTask dataTableDataTask = new GlucoseTableDataTask();
				dataTableDataTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, true);
			}
		});
	}

	@Subscribe
	public void onUpdateDataTableHeader(UpdateDataTableHeaderEvent event) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					// The separator is re-read before the delayed reload so that
					// reInitiateDecimalFormat in onPostExecute uses the current character.
					separator = getActivity().getString(R.string.separator);
					updateView();

					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							GlucoseTableDataTask dataTableDataTask = new GlucoseTableDataTask();
							dataTableDataTask
									.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											true);
						}
					}, 1000);
				}
			}
		});
	}

	/**
	 * Reapplies localized header and button texts. The null checks let it run before onCreateView
	 * has found the views.
	 */
	public void updateView() {
		if (lblDate != null)
			lblDate.setText(R.string.Datalist_lblDate);
		if (lblTime != null)
			lblTime.setText(R.string.Scale_DataEdit_Time);

		if (lblUnit != null) {
			if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
				lblUnit.setText(R.string.value_mgdl);
			} else {
				lblUnit.setText(R.string.value_mmol);
			}
		}
		if (lblMarker != null)
			lblMarker.setText(R.string.GlucoseDatalist_lblMarker);
		if (buttonAddManualRecord != null)
			buttonAddManualRecord.setText(R.string.data_manually);
	}

	/**
	 * Adapter to create ListView.
	 * 
	 * 
	 */
	private class DataListAdapter extends ArrayAdapter<GlucoseMeasurements> {

		private List<GlucoseMeasurements> data = null;
		private LayoutInflater inflater = null;
		/**
		 * Holds the parsed date, then the parsed timestamp, for each row.
		 */
		private Date glucoseDateTime = null;
		private int color;
		/**
		 * Built from the default locale; reInitiateDecimalFormat overrides only the decimal
		 * separator.
		 */
		private DecimalFormatSymbols devimalFormatSymbols = new DecimalFormatSymbols(
				Locale.getDefault());
		private DecimalFormat decimalFormat = null;
		private String temp = "";

		/**
		 * Adapter
		 * 
		 * @param context
		 *            -
		 * @param layoutResourceID
		 *            - layout id for listitem
		 * @param data
		 *            - list data
		 */
		public DataListAdapter(Context context, int layoutResourceID,
				List<GlucoseMeasurements> data) {
			super(context, layoutResourceID, data);
			this.data = data;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			reInitiateDecimalFormat();
		}

		/**
		 * Called from the constructor and before each refresh. mg_dL uses "#.#", which drops a
		 * zero fraction (120.0 gives "120", 95.36 gives "95.4"). Other units use "0.0", which
		 * always keeps one decimal (5 gives "5.0", 6.04 gives "6.0").
		 */
		public void reInitiateDecimalFormat() {
			devimalFormatSymbols
					.setDecimalSeparator(separator.charAt(0));
			if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL"))
				decimalFormat = new DecimalFormat("#.#", devimalFormatSymbols);
			else
				decimalFormat = new DecimalFormat("0.0", devimalFormatSymbols);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			GlucoseMeasurements listItem = data.get(position);

			ViewHolder holder;
			// A new row view is inflated only when none is recycled. Its child views are cached in
			// a ViewHolder tag so reused rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.glucose_portrait_list_item, null);
				holder.label_date_range = (TextView) convertView
						.findViewById(R.id.label_date_range);
				holder.label_time = (TextView) convertView
						.findViewById(R.id.label_time);
				holder.label_value = (TextView) convertView
						.findViewById(R.id.label_value);
				holder.label_marker = (ImageView) convertView
						.findViewById(R.id.label_marker);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The stored date "yyyy-MM-dd" is reformatted with Constants.DATE_FORMAT. The time
			// field is a full "yyyy-MM-dd HH:mm:ss" timestamp shown as "HH:mm" when TIME_FORMAT
			// starts with "24", or as "hh:mm a" otherwise. For example, 14:05:00 shows as "14:05"
			// or "02:05 PM".
			try {
				dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				glucose_date = listItem.getMeasurementDate();
				glucoseDateTime = dateFormat.parse(glucose_date);

				dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
				glucose_date = dateFormat.format(glucoseDateTime);
				// ======================= date ======================

				glucose_time = listItem.getMeasurementTime();
				dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				glucoseDateTime = dateFormat.parse(glucose_time);

				if (Constants.TIME_FORMAT.startsWith("24")) {
					dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
				} else {
					dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
				}
				glucose_time = dateFormat.format(glucoseDateTime);

			} catch (ParseException e) {
				Log.e(TAG, "generateTable()", e);
				log.error("generateTable() - ", e);
			}
			// ================== value record =====================
			if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
				value = Utilities
						.getLocalizedTextForGlucoseSugarLevel(getActivity(), listItem.getSugarLevelMgDL(), Constants.DisplayUnit);
			} else {
				value = Utilities
						.getLocalizedTextForGlucoseSugarLevel(getActivity(), listItem.getSugarLevelMMOLL(), Constants.DisplayUnit);
			}

			// A null or empty localized value shows as "-" and skips number formatting.
			if (value != null && value.length() > 0) {
				temp = value;
			} else {
				temp = "-";
			}

			// ====================== marking =======================
			int marker = listItem.getMarking();

			// Set List Color
			if (position % 2 != 0) {
				// Odd and even positions get different backgrounds so that neighbouring rows stand
				// apart.
				color = Color.parseColor("#055678");
			} else {
				color = Color.parseColor("#033042");
			}

			// Text Adding
			holder.label_date_range.setBackgroundColor(color);
			holder.label_date_range.setText(glucose_date);

			holder.label_time.setBackgroundColor(color);
			holder.label_time.setText(glucose_time);

			holder.label_value.setBackgroundColor(color);
			if (temp.equals("-")) {
				holder.label_value.setText(temp);
			} else {
				// A comma is turned into a dot so Double.valueOf can parse it. decimalFormat then
				// writes the configured separator back: "5,6" becomes 5.6, which shows as "5,6"
				// when the separator is a comma.
				if (temp.contains(",")) {
					temp = temp.replace(",", ".");
				}
				// The low and high sugar-level strings are not numbers, so they are shown
				// unchanged instead of going through Double.valueOf.
				if (temp.equalsIgnoreCase(getResources().getString(R.string.Glucose_SugarLevel_Low)) ||
						temp.equalsIgnoreCase(getResources().getString(R.string.Glucose_SugarLevel_High))) {
					holder.label_value.setText(temp);
				} else {
					holder.label_value.setText("" + decimalFormat.format(Double.valueOf(temp)));
				}
			}

			holder.label_marker.setBackgroundColor(color);
			// Create icon for Marking field
			if (marker == 1) { // Icon1
				holder.label_marker.setImageResource(R.drawable.full_apple_w);
			} else if (marker == 2) { // Icon2
				holder.label_marker.setImageResource(R.drawable.half_apple_w);
			} else if (marker == 3) { // Icon3
				holder.label_marker.setImageResource(R.drawable.general_w);
			} else { // No Icon
				holder.label_marker.setImageResource(0);
			}

			return convertView;
		}
	}

	private class ViewHolder {
		public TextView label_date_range;
		public TextView label_time;
		public TextView label_value;
		public ImageView label_marker;
	}

	private class GlucoseTableDataTask extends
			AsyncTask<Boolean, Void, ArrayList<GlucoseMeasurements>> {
		/**
		 * The flag passed to execute; onPostExecute reads it to decide whether to request an
		 * upload sync.
		 */
		Boolean status;

		@Override
		protected ArrayList<GlucoseMeasurements> doInBackground(Boolean... params) {
			status = params[0];
			// Returns early when onPreExecute has cancelled the task because the fragment view was
			// never created.
			if (isCancelled()) {
				return null;
			}
			return glucoseDataHelper.getGlucoseData();
		}

		@Override
		protected void onPostExecute(ArrayList<GlucoseMeasurements> result) {
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
			// Runs on the UI thread, so the shared list is replaced without the adapter seeing a
			// half-filled state. The number format is rebuilt before notifyDataSetChanged so
			// redrawn rows use the current unit and separator.
			listData.clear();
			listData.addAll(result);
			adapter.reInitiateDecimalFormat();
			adapter.notifyDataSetChanged();
			BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) getActivity();
			// An upload sync is requested only for a non-guest user with a connection, and only
			// when the task was started with true.
			if (baseFragmentActivity != null && !Constants.IS_GUEST && baseFragmentActivity.haveInternet() && status) {
				baseFragmentActivity.callSyncUploadRequest(getActivity());
			}

		}

		@Override
		protected void onPreExecute() {
			// The progress bar is looked up again from the inflated layout each time before it is
			// shown.
			if (glucoseDataFragment == null) {
				cancel(true);
			} else {
				progressBar = (ProgressBar) glucoseDataFragment
						.findViewById(R.id.progressBar);
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}
}
