/*
 * Shows the stored blood pressure measurements as a striped list and keeps that list current.
 * onCreateView builds an adapter over the shared listData list and schedules a
 * BlutdruckTableDataTask one second later. The task reads all measurements through
 * BlutDruckDataHelper on a pool thread, refills listData in place and may start a sync upload. Row
 * clicks and the add button open BlutDruckUpdateData for a result, and a successful result reloads
 * the list. Bus events, received only between onResume and onPause, and static flags in Constants
 * set elsewhere also trigger reloads or a relabelling of the headers.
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
import com.obbetia.connect.healthmanager.core.events.UpdateBloodPressureDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateDataTableHeaderEvent;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.util.BaseFragmentActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.dalnenor.bleapi.events.BM85DeviceDisconnected;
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
 * This is the fragment class responsible for showing blood pressure data 
 * as table,in fragment.
 */
public class BlutDruckDataFragment extends Fragment {
	/**
	 * Used together with log, only in getView's parse-failure path, so each error goes to both
	 * Logcat and SLF4J.
	 */
	private static final String TAG = BlutDruckDataFragment.class.getSimpleName();
	private final Logger log = LoggerFactory.getLogger(BlutDruckDataFragment.class);
	
	/**
	 * Root view inflated in onCreateView; onPreExecute cancels any reload that starts while it is
	 * still null.
	 */
	private View blutDruckDataFragment;
	private ProgressBar progressBar = null;
	private BlutDruckDataHelper blutDruckDataHelper = null;
	/**
	 * Used only to post reloads delayed by 1000 ms.
	 */
	private Handler mHandler = new Handler();
	private ListView lstDataList = null;
	private DataListAdapter adapter = null;
	/**
	 * Single list shared by the adapter, the click handler and the task; the task clears and
	 * refills this same instance so the adapter sees every change.
	 */
	private List<BPMeasurements> listData = new ArrayList<BPMeasurements>();
	private Button buttonAddManualRecord;
	/**
	 * Must be read before the adapter is built, because the adapter constructor takes its first
	 * character as the decimal separator.
	 */
	private String separator;
	
	

	private TextView lbl_date;
	private TextView lbl_time;
	private TextView lbl_sys;
	private TextView lbl_dia;
	private TextView lbl_pulse;
	

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		blutDruckDataFragment = inflater.inflate(R.layout.blutdruckdata_list_item,
				container, false);

		blutDruckDataHelper = new BlutDruckDataHelper(getActivity());
		// Set here, ahead of the adapter construction below that depends on it.
		separator = getResources().getString(R.string.separator);

		lbl_date = (TextView) blutDruckDataFragment.findViewById(R.id.label_date_range);
		lbl_time = (TextView) blutDruckDataFragment.findViewById(R.id.label_time);
		lbl_sys = (TextView) blutDruckDataFragment.findViewById(R.id.label_sys);
		lbl_dia = (TextView) blutDruckDataFragment.findViewById(R.id.label_dia);
		lbl_pulse = (TextView) blutDruckDataFragment.findViewById(R.id.label_pulse);

		progressBar = (ProgressBar) blutDruckDataFragment.findViewById(R.id.progressBar);

		lstDataList = (ListView) blutDruckDataFragment.findViewById(R.id.lstBloodPressurePortrait);
		
		// The adapter is given listData itself, not a copy, so clear/addAll followed by
		// notifyDataSetChanged is enough to redraw the rows.
		adapter = new DataListAdapter(getActivity(), R.layout.bloodpressure_portrait_list_item, listData);
		lstDataList.setAdapter(adapter);
		lstDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes listData directly because the adapter is backed by that
				// same list.
				BPMeasurements measurements = listData.get(position);
				
				// Sets shared static state before the editor is started, matching the add-button
				// path below.
				Constants.IS_NEW_TASK = true;
				Constants.activityContext = getActivity();
				Intent i = new Intent(getActivity(), BlutDruckUpdateData.class);
				// Request code 1004 marks an edit of an existing record, passed by its measurement
				// id; onActivityResult tells it apart from 1003, used for a new record.
				i.putExtra("isUpdatedRecord", true);
				i.putExtra("id", measurements.getMeasurementID());
				i.putExtra("orientation", 0);
				startActivityForResult(i, 1004);
			}
		});

		buttonAddManualRecord = (Button) blutDruckDataFragment.findViewById(R.id.button_add);
		buttonAddManualRecord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Constants.IS_NEW_TASK = true;
				Constants.activityContext = getActivity();
				Intent intActivity = new Intent(getActivity(), BlutDruckUpdateData.class);
				intActivity.putExtra("isUpdatedRecord", false);
				intActivity.putExtra("orientation", 0);
				startActivityForResult(intActivity, 1003);
			}
		});
		// The first load waits one second and passes false, so onPostExecute never starts a sync
		// upload after this initial read.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				BlutdruckTableDataTask blutdruckTableDataTask = new BlutdruckTableDataTask();
				blutdruckTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
			}
		}, 1000);
		return blutDruckDataFragment;
	}

	/**
	 * Both branches act the same and run only when the editor returned RESULT_OK with a non-null
	 * intent; they set the graph and gauge flags and reload with true, so an upload may follow. A
	 * cancelled editor (RESULT_CANCELED) changes nothing.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		BlutdruckTableDataTask blutdruckTableDataTask;
		Log.d("TESTER", "Blood pressure Activity Result.");
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 1004) {
			if (data != null) {
				Constants.isBlutDruckGraphNeedToUpdate = true;
				Constants.UPDATE_BLUTDRUCK_GUAGE = true;
				Constants.isBlutDruckRecordAddedOrUpdated = false;

				blutdruckTableDataTask = new BlutdruckTableDataTask();
				blutdruckTableDataTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, true);
			}
		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == 1003) {
			if (data != null) {
				Constants.isBlutDruckGraphNeedToUpdate = true;
				Constants.UPDATE_BLUTDRUCK_GUAGE = true;
				Constants.isBlutDruckRecordAddedOrUpdated = false;

				blutdruckTableDataTask = new BlutdruckTableDataTask();
				blutdruckTableDataTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, true);

			}
		}

	}

	public void onResume() {
		super.onResume();

		if(getActivity() != null)
		{
			// Re-read on each resume so that a changed string resource takes effect; the adapter
			// keeps the separator it captured at construction.
			separator = getActivity().getString(R.string.separator);
			
			// Any of the three flags forces a relabel and a delayed reload; only the first two are
			// cleared here, so isDateTimeFormatChange stays set for other readers.
			if (Constants.isBlutDruckRecordAddedOrUpdated
					|| Constants.isBlutDruckDataFragmentUpdate
					|| Constants.isDateTimeFormatChange) {

				Constants.isBlutDruckDataFragmentUpdate = false;
				Constants.isBlutDruckRecordAddedOrUpdated = false;

				updateView();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						BlutdruckTableDataTask blutdruckTableDataTask = new BlutdruckTableDataTask();
						blutdruckTableDataTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, true);
					}
				}, 1000);

			}

			// Rebuilds the helper if it was lost, since every task dereferences it in
			// doInBackground.
			if (blutDruckDataHelper == null) {
				blutDruckDataHelper = new BlutDruckDataHelper(getActivity());
			}
		}
		
		// Registering here and unregistering in onPause limits event delivery to the time the
		// fragment is resumed.
		BleApi.getNotificationInstance().register(this);

	}

	@Override
	public void onPause() {
		
		super.onPause();
		BleApi.getNotificationInstance().unregister(this);
	}
	
	@Subscribe
	public void onUpdateDataTable(UpdateBloodPressureDataTableEvent event){
		// The event may arrive off the main thread; AsyncTask must be started from the UI thread,
		// hence runOnUiThread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BlutdruckTableDataTask blutdruckTableDataTask;
				blutdruckTableDataTask = new BlutdruckTableDataTask();
				blutdruckTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
				Constants.isBlutDruckRecordAddedOrUpdated = false;
			}
		});
	}
	
	@Subscribe
	public void onUpdateDataTableHeader(UpdateDataTableHeaderEvent event){
		
		// Relabels the column headers, then reloads the rows after a delay so dates and times are
		// reformatted with the current Constants formats.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(getActivity() != null)
				{
					updateView();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							BlutdruckTableDataTask blutdruckTableDataTask = new BlutdruckTableDataTask();
							blutdruckTableDataTask.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, true);
						}
					}, 1000);
				}
			}
		});
	}
	
	@Subscribe
	public void onBm85DataTransferFinish(BM85DeviceDisconnected event){
		
		// A device disconnect is taken as the end of a transfer; the list is reloaded with true so
		// new readings may be uploaded.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BlutdruckTableDataTask blutdruckTableDataTask;
				blutdruckTableDataTask = new BlutdruckTableDataTask();
				blutdruckTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
				Constants.isBlutDruckRecordAddedOrUpdated = false;
			}
		});
	}
	
	/**
	 * Resets the column headers and the add-button text from string resources; each view is
	 * null-checked so the call is harmless before onCreateView has bound them.
	 */
	public void updateView() {
		// Date And Time
		if (lbl_date != null) {
			lbl_date.setText(R.string.Datalist_lblDate);
		}

		if (lbl_time != null) {
			lbl_time.setText(R.string.Scale_DataEdit_Time);
		}

		if (lbl_sys != null) {
			lbl_sys.setText(R.string.DataExport_PDF_BPSystolic);
		}

		if (lbl_dia != null) {
			lbl_dia.setText(R.string.DataExport_PDF_BPDiastolic);
		}

		if (lbl_pulse != null) {
			lbl_pulse.setText(R.string.BPGraph_Type_Pulse);
		}

		if (buttonAddManualRecord != null) {
			buttonAddManualRecord.setText(R.string.data_manually);
		}
		
		
	}
	
	/**
	 * Caches a row's five TextViews in the row view's tag so that recycled rows skip findViewById.
	 */
	private class ViewHolder {
		public TextView label_date_range;
		public TextView label_dia;
		public TextView label_pulse;
		public TextView label_sys;
		public TextView label_time;
	}

	/**
	 * The Boolean argument says whether a successful load may be followed by a sync upload.
	 */
	private class BlutdruckTableDataTask extends AsyncTask<Boolean, Void, ArrayList<BPMeasurements> > {
		Boolean status;

		@Override
		protected ArrayList<BPMeasurements> doInBackground(Boolean... params) {
			// Kept in a field because onPostExecute reads it after the background step.
			status = params[0];
			if (isCancelled()) {
				return null;
			}
			
			// Runs on a pool thread; only this database read happens off the UI thread.
			return blutDruckDataHelper.getBlutDruckData();
		}
				
		@Override
		protected void onPostExecute(ArrayList<BPMeasurements> bpMeasurementsList) {
			// Hide the progress bar
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			// Replaces the contents rather than the list object, because the adapter holds a
			// reference to this instance.
			listData.clear();
			listData.addAll(bpMeasurementsList);
			adapter.notifyDataSetChanged();
			BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) getActivity();			
			// An upload starts only when the fragment is attached, the user is not a guest, the
			// network is available and the task ran with true; for example, the initial load
			// passes false and never uploads, even when online.
			if (baseFragmentActivity != null && !Constants.IS_GUEST
					&& baseFragmentActivity.haveInternet()
					&& status) {
				baseFragmentActivity.callSyncUploadRequest(getActivity());
			}

		}

		@Override
		protected void onPreExecute() {
			// Cancelling before doInBackground makes isCancelled() true there, so the read is
			// skipped and AsyncTask calls onCancelled instead of onPostExecute.
			if (blutDruckDataFragment == null) {
				cancel(true);
			} else {
				progressBar = (ProgressBar) blutDruckDataFragment.findViewById(R.id.progressBar);
				progressBar.setVisibility(View.VISIBLE);				
			}
		}
	}
	
	private class DataListAdapter extends ArrayAdapter<BPMeasurements> {

		private List<BPMeasurements> data = null;
		private LayoutInflater inflater = null;
		private String bp_date = null;
		private String bp_time = null;
		private String strSys;
		private String strDia;
		private String strPulse;
		private int color;
		private SimpleDateFormat dateFormat = null;
		private Date bpDateTime = null;
		private String temp;
		/**
		 * Uses the default locale's symbols with only the decimal separator replaced by the app's
		 * separator string.
		 */
		private DecimalFormatSymbols devimalFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());
		private DecimalFormat decimalFormat = null;

		public DataListAdapter(Context context, int resource, List<BPMeasurements> objects) {
			super(context, resource, objects);
			this.data = objects;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			devimalFormatSymbols.setDecimalSeparator(separator.charAt(0));
			// The pattern "0" prints no fraction digits, so 120.0 shows as "120" and 72.6 rounds
			// to "73".
			decimalFormat = new DecimalFormat("0", devimalFormatSymbols);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BPMeasurements listItem = data.get(position);
			
			ViewHolder holder;
			
			
			// A null convertView means a new row must be inflated and its holder built; otherwise
			// the recycled row's holder is reused.
			if (convertView == null) { 
				// The view is not a recycled one: we have to inflate
				holder = new ViewHolder(); 
				convertView = inflater.inflate(R.layout.bloodpressure_portrait_list_item, null);
									
				holder.label_date_range = (TextView) convertView.findViewById(R.id.label_date_range);
				holder.label_time = (TextView) convertView.findViewById(R.id.label_time);
				holder.label_sys = (TextView) convertView.findViewById(R.id.label_sys);
				holder.label_dia = (TextView) convertView.findViewById(R.id.label_dia);
				holder.label_pulse = (TextView) convertView.findViewById(R.id.label_pulse);
				
				convertView.setTag(holder);
			} else { 
				holder = (ViewHolder) convertView.getTag(); 
			} 
			
			// The date is stored as yyyy-MM-dd and reformatted with Constants.DATE_FORMAT; the
			// time is stored as a full timestamp and shown as HH:mm when TIME_FORMAT starts with
			// "24", otherwise as hh:mm a, so 14:05 appears as "14:05" or as "02:05" followed by
			// the locale's PM marker.
			try {
				// Date
				dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				bp_date = listItem.getMeasurementDate();
				bpDateTime = dateFormat.parse(bp_date);
				dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
				bp_date = dateFormat.format(bpDateTime);
				
				// Time
				bp_time = listItem.getMeasurementTime();
				dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				bpDateTime = dateFormat.parse(bp_time);

				if (Constants.TIME_FORMAT.startsWith("24")) {
					dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
				} else {
					dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
				}
				
				bp_time = dateFormat.format(bpDateTime);
				
			} catch (ParseException e) {
				Log.e(TAG, "generateTable()", e);
				log.error("generateTable() - ", e);
			}
			
			// String concatenation turns each reading into text, which is then checked for
			// emptiness before display.
			temp = "" + listItem.getSystolic();
			if (temp != null && temp.length() > 0) {
				strSys = temp;
			} else {
				strSys = "-";
			}
			
			temp = "" + listItem.getDiastolic();
			if (temp != null && temp.length() > 0) {
				strDia = temp;
			} else {
				strDia = "-";
			}
			
			temp = "" + listItem.getPulse();
			if (temp != null && temp.length() > 0) {
				strPulse = temp;
			} else {
				strPulse = "-";
			}
			
			// Odd and even positions get different background shades, which stripes the rows.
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
			
			if (strSys.equals("-")) {
				holder.label_sys.setText(strSys);
			} else {
				// The text is parsed back to a double and printed through decimalFormat, so all
				// three readings share the same rounding and separator.
				holder.label_sys.setText(decimalFormat.format(Double.valueOf(strSys)));
			}
			

			holder.label_dia.setBackgroundColor(color);
			if (strDia.equals("-")) {
				holder.label_dia.setText(strDia);
			} else {
				holder.label_dia.setText(decimalFormat.format(Double.valueOf(strDia)));
			}

			holder.label_pulse.setBackgroundColor(color);
			if (strPulse.equals("-")) {
				holder.label_pulse.setText(strPulse);
			} else {
				holder.label_pulse.setText(decimalFormat.format(Double.valueOf(strPulse)));
			}
			
			return convertView;
		}
	}
}
