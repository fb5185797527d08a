/*
 * Shows the user's medication records in a full-screen landscape table, one striped row per
 * record, and opens MedicationUpdateDataActivity for a tapped row. GetTableDataTask reads the
 * records off the UI thread, then replaces the contents of listData, the same list the adapter was
 * built on, and notifies the adapter. A reload runs at creation, after the update screen returns
 * RESULT_OK for request 1008, and on either subscribed event while the activity is registered on
 * the BleApi notification bus between onResume and onPause. Whenever the configuration is
 * portrait, it sets Constants.IS_NEW_TASK and calls finish.
 */
package com.obbetia.connect.healthmanager.overview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdateMedicationDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateOtherScreenEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.util.BaseFragmentActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class MedicationLandscapeDataActivity extends BaseFragmentActivity {
	// Logcat tag
	private static final String TAG = MedicationLandscapeDataActivity.class
			.getSimpleName();

	/**
	 * Created in onCreate with the application context and read by GetTableDataTask on its
	 * background thread.
	 */
	private MedicationDataHelper medicationDataHelper = null;

	private ProgressBar progressBar;

	private ListView lstDataList = null;
	private DataListAdapter adapter = null;
	/**
	 * Shared by reference with the adapter and changed only in onPostExecute on the UI thread, so
	 * a refill plus notifyDataSetChanged is all the adapter needs to show new rows.
	 */
	private List<Medication> listData = new ArrayList<Medication>();

	/**
	 * Column header labels; updateView re-reads their text so it follows the current locale.
	 */
	private TextView lblMedication, lblReason, lblNote;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_medication_data_landscape);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Unlock screen orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		Configuration config = getBaseContext().getResources()
				.getConfiguration();

		// 1 is Configuration.ORIENTATION_PORTRAIT. finish does not return, so the setup below
		// still runs, and the overridden finish closes the screen only in this same portrait case.
		if (config.orientation == 1) {
			Constants.IS_NEW_TASK = true;
			finish();
		}

		// Set the language
		Utilities.setLocale(Constants.LANGUAGE, this);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		lblMedication = (TextView) findViewById(R.id.label_medication);
		lblReason = (TextView) findViewById(R.id.label_reason);
		lblNote = (TextView) findViewById(R.id.label_note);

		medicationDataHelper = new MedicationDataHelper(getApplicationContext());

		lstDataList = (ListView) findViewById(R.id.lstMedicationLandscape);

		// The adapter gets listData itself rather than a copy, which is why the task can fill the
		// table by mutating that list.
		adapter = new DataListAdapter(this,
				R.layout.medication_landscape_list_item, listData);
		lstDataList.setAdapter(adapter);

		// add item click listener for list view here...
		lstDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Medication medication = null;
				// The position indexes listData directly, which matches the rows shown because the
				// adapter reads the same list.
				medication = listData.get(position);
				// Set Context for update activity
				Constants.activityContext = MedicationLandscapeDataActivity.this;
				Intent intent = new Intent(
						MedicationLandscapeDataActivity.this,
						MedicationUpdateDataActivity.class);
				// The extras mark this as an edit of the record with this id; request code 1008 is
				// the one onActivityResult checks before reloading.
				intent.putExtra("isUpdatedRecord", true);
				intent.putExtra("id",
						medication.getMedicationId());
				intent.putExtra("orientation", 1);
				startActivityForResult(intent,
						1008);
			}
		});

		// The first load; the progress bar is shown in onPreExecute and hidden when the list
		// arrives.
		GetTableDataTask task = new GetTableDataTask();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Subscribe
	public void onUpdateLandscapeDataTable(UpdateOtherScreenEvent event) {
		// The work is posted to the UI thread because it changes views and starts an AsyncTask.
		MedicationLandscapeDataActivity.this
				.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateView();
						GetTableDataTask task = new GetTableDataTask();
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				});

	}


	@Override
	public void onResume() {

		super.onResume();

		Configuration config = getBaseContext().getResources()
				.getConfiguration();

		if (config.orientation == 1) {

			Constants.IS_NEW_TASK = true;
			finish();
		}

		// Refreshes the header text, so a locale set while the screen was paused is shown on
		// return.
		updateView();

		// Paired with unregister in onPause, so both event handlers run only while the activity is
		// resumed.
		BleApi.getNotificationInstance().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		BleApi.getNotificationInstance().unregister(this);
	}

	@Subscribe
	public void onUpdateDataTable(UpdateMedicationDataLandscapeTableEvent event) {
		MedicationLandscapeDataActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Medication Table data has to be refreshed
				Constants.isMedicationRecordAddedOrUpdated = true;

				GetTableDataTask task = new GetTableDataTask();
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
	}

	/**
	 * The null checks let this run even if the layout lacks one of the header labels.
	 */
	public void updateView() {

		if (lblMedication != null) {
			lblMedication
					.setText(R.string.MedicationDatalist_HDR_MedicationName);
		}

		if (lblReason != null) {
			lblReason.setText(R.string.MedicationDatalist_HDR_ReasonForTaking);
		}

		if (lblNote != null) {
			lblNote.setText(R.string.MedicationDatalist_HDR_Note);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Utilities.setLocale(Constants.LANGUAGE, this);
		Constants.IS_NEW_TASK = true;
		finish();
	}

	/**
	 * Closing only happens in portrait. In landscape every call, including the back key, leaves
	 * the screen open.
	 */
	@Override
	public void finish() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			super.finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reload Data on Update - Activity Result
		if ((resultCode == RESULT_OK)
				&& (requestCode == 1008)
				&& (data != null)) {
			GetTableDataTask task = new GetTableDataTask();
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Several of these tasks can run at once on the thread pool; each replaces listData whole, so
	 * the task that finishes last decides what is shown.
	 */
	private class GetTableDataTask extends
			AsyncTask<Void, Void, ArrayList<Medication>> {

		@Override
		protected ArrayList<Medication> doInBackground(Void... params) {

			return medicationDataHelper.getMedicationData();
		}

		@Override
		protected void onPostExecute(ArrayList<Medication> medicationList) {
			progressBar.setVisibility(View.GONE);
			listData.clear();
			listData.addAll(medicationList);
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Binds each Medication to a row of three labels, reusing recycled row views through
	 * ViewHolder.
	 */
	private class DataListAdapter extends ArrayAdapter<Medication> {
		private List<Medication> data = null;

		/**
		 * Per-call scratch fields: getView overwrites them for every row before reading them.
		 */
		private int color;
		// Layout inflater for inflating layout in get view
		private LayoutInflater inflater = null;

		// Local variables
		private String medication_name, reason_for_taking, note;

		public DataListAdapter(Context context, int layout,
				List<Medication> data) {

			super(context, layout, data);

			this.data = data;

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			Medication data = this.data.get(position);

			// Only new rows are inflated and searched for their labels; a recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {

				holder = new ViewHolder();

				convertView = inflater.inflate(
						R.layout.medication_landscape_list_item, null);

				holder.label_medication = (TextView) convertView
						.findViewById(R.id.label_medication);
				holder.label_reason = (TextView) convertView
						.findViewById(R.id.label_reason);
				holder.label_note = (TextView) convertView
						.findViewById(R.id.label_note);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			medication_name = data.getMedicationName();
			reason_for_taking = data.getReasonForTaking();
			note = data.getNote();

			// Making the list item zebra striped
			if (position % 2 != 0) {
				color = Color.parseColor("#055678");
			} else {
				color = Color.parseColor("#033042");
			}

			holder.label_medication.setBackgroundColor(color);
			holder.label_medication.setText(medication_name);

			holder.label_reason.setBackgroundColor(color);
			holder.label_reason.setText(reason_for_taking);

			holder.label_note.setBackgroundColor(color);
			holder.label_note.setText(note);

			return convertView;

		}
	}

	/**
	 * ViewHolder class for row data
	 * 
	 */
	private class ViewHolder {
		public TextView label_medication, label_reason, label_note;
	}

}
