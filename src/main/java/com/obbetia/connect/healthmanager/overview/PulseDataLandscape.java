/*
 * Shows the current user's pulse oximeter sessions in a full-screen landscape table and opens
 * PulseUpdateData for a tapped row. onCreate binds DataListAdapter to dataList once through
 * setUserData. Each onResume, and each UpdatePulseOxiDataTableEvent received while registered on
 * the BleApi notification bus, starts PulseTableDataTask: it shows a progress dialog, loads the
 * rows for Constants.USER_ID in the background, then refills dataList and notifies the adapter.
 * Each row formats its timestamps through setDateAndTime, which writes to a text view only if it
 * is still the task tagged on that view. In portrait the activity sets Constants.IS_NEW_TASK and
 * calls finish.
 */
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdatePulseOxiDataTableEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.util.BaseActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.dalnenor.bleapi.enums.POMeasurements;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PulseDataLandscape extends BaseActivity implements
		AdapterView.OnItemClickListener {

	// Logcat tag
	private static final String TAG = PulseDataLandscape.class.getSimpleName();

	/**
	 * A second logger next to the Logcat tag; setDateAndTime reports formatting errors to both.
	 */
	private final Logger log = LoggerFactory
			.getLogger(PulseDataLandscape.class);

	PulseDataHelper pulseDb;

	/**
	 * Passed by reference to the adapter in setUserData and refilled in place by
	 * PulseTableDataTask.
	 */
	ArrayList<POMeasurements> dataList = new ArrayList<POMeasurements>();

	TextView tvDate, tvDuration, tvSpoavg, tvPulseAvg, tvEndTime,
			tvStartTime;

	private DataListAdapter adapter;

	ProgressBar progressBar;
	ListView lvPulseData;
	TextView tvSpoMin, tvSpoMax;

	/**
	 * Created by the first PulseTableDataTask and reused by later ones; onDestroy dismisses it if
	 * it is still showing.
	 */
	private ProgressDialog progress = null; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.pulse_data_landscape);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		
		Configuration config = getBaseContext().getResources().getConfiguration();
		 
		// 1 is Configuration.ORIENTATION_PORTRAIT. finish does not return, so setup continues; the
		// overridden finish closes the screen only in portrait.
		if (config.orientation == 1) {
			Constants.IS_NEW_TASK = true;
			finish();
		}

		Utilities.setLocale(Constants.LANGUAGE, this);
		 
		pulseDb = new PulseDataHelper(this);
 
		tvDate = (TextView) findViewById(R.id.tvDate);
		tvStartTime = (TextView) findViewById(R.id.tvStartTime);
		tvDuration = (TextView) findViewById(R.id.tvDuration);
		tvSpoavg = (TextView) findViewById(R.id.tvSpoavg);
		tvPulseAvg = (TextView) findViewById(R.id.tvPulseAvg);
		lvPulseData = (ListView) findViewById(R.id.lvPulseData);
		tvEndTime = (TextView) findViewById(R.id.tvEndTime);
		progressBar = (ProgressBar) findViewById(R.id.progressBar); 
		tvSpoMin = (TextView)findViewById(R.id.tvPSpo2min);
		tvSpoMax = (TextView)findViewById(R.id.tvPSpo2max);

		lvPulseData.setOnItemClickListener(this); 
		
		// This only binds the empty list; the rows are first loaded in onResume.
		setUserData();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Utilities.setLocale(Constants.LANGUAGE, this);
		Constants.IS_NEW_TASK = true;
		finish();
	}

	public void setUserData() {
	
		adapter = new DataListAdapter(this,
				R.layout.pulse_oxi_list_item_landscape, dataList);
		lvPulseData.setAdapter(adapter);
		// The bar is hidden at once; loading progress is shown by the ProgressDialog instead.
		progressBar.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();

		BleApi.getNotificationInstance().unregister(this);
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy, so it is not left attached to the window
		// of a destroyed activity.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Configuration config = getBaseContext().getResources().getConfiguration();
		 
		if (config.orientation == 1) {
			Constants.IS_NEW_TASK = true;
			finish();
		}

		updateView();

		// The table reloads on every resume. This is how edits made in PulseUpdateData appear,
		// since that screen is started without a result.
		final PulseTableDataTask task = new PulseTableDataTask();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		// Paired with unregister in onPause, so table events are handled only while the activity
		// is resumed.
		BleApi.getNotificationInstance().register(this);
	}

	private void updateView() {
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
			tvSpoavg.setText(R.string.lblPulseSpo2Avg);
		}

		if (tvPulseAvg != null) {
			tvPulseAvg.setText(R.string.lblPulseAvg);
		}

		if (tvEndTime != null) {
			tvEndTime.setText(R.string.lblPulseEndTime);
		}
		if (tvSpoMin != null) {
			tvSpoMin.setText(R.string.lblPulseSpomin);
		}
		if (tvSpoMax != null) {
			tvSpoMax.setText(R.string.lblPulseSpomax);
		}
	}

	/**
	 * Parses the stored "yyyy-MM-dd HH:mm:ss" text. On a ParseException it prints the stack trace
	 * and returns null instead of throwing.
	 */
	public Date getDate(String data) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = null;
		try {
			date = simpleDateFormat.parse(data);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 * Formats the date and time in the background and shows them in the
	 * given text views.
	 *         
	 * @param paramDate
	 * @param tvDate
	 * @param tvStartTime
	 */
	private void setDateAndTime(final Date paramDate, final TextView tvDate,
			final TextView tvStartTime) {
		// Runs the formatting on the thread pool and returns a pair of strings: the time at index
		// 0 and the date at index 1.
		AsyncTask<Void, Void, String[]> textTask = new AsyncTask<Void, Void, String[]>() {
			@Override
			protected String[] doInBackground(Void... params) {

				Date date = paramDate;
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd", Locale.getDefault());

				// variables initialization
				String strDate = null;
				String strTime = null;

				// now format the date and time
				try {
					SimpleDateFormat formatter = null;
					// The date part uses the app-wide Constants.DATE_FORMAT pattern.
					formatter = new SimpleDateFormat(Constants.DATE_FORMAT,
							Locale.getDefault());
					strDate = formatter.format(date);

					// This full pattern stays in use only when Constants.TIME_FORMAT starts with
					// neither "24" nor "12". A "24…" value gives "HH:mm", such as 14:05, and a
					// "12…" value gives "hh:mm a", such as 02:05 PM.
					formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
							Locale.getDefault());
					if (Constants.TIME_FORMAT.startsWith("24")) {
						formatter = new SimpleDateFormat("HH:mm",
								Locale.getDefault());
					} else if (Constants.TIME_FORMAT.startsWith("12")) {
						formatter = new SimpleDateFormat("hh:mm a",
								Locale.getDefault());
					}

					strTime = formatter.format(date);

				} catch (Exception e) {
					Log.e(TAG, "setDateAndTime()", e);
					log.error("setDateAndTime() - ", e);
				}

				return new String[] { strTime, strDate };
			}

			@Override
			protected void onPostExecute(String[] strDate) {

				// A recycled row view is re-tagged with a newer task in getView. An older task
				// that finishes later finds a different tag and drops its result instead of
				// overwriting the newer text. No check applies when tvStartTime is null.
				if (tvStartTime != null && tvStartTime.getTag() != this) {
					return;
				}
				// update the controls
				if (tvStartTime != null) {
					tvStartTime.setText("" + strDate[0]);
				}
				if (tvDate != null) {
					tvDate.setText("" + strDate[1]);
				}

			}
		};
		// The tag is set before the task starts, so onPostExecute always sees the tag of the
		// latest task.
		if (tvStartTime != null) {
			tvStartTime.setTag(textTask);
		}
		textTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the item from the adapter, which is backed by dataList.
		POMeasurements items = adapter.getItem(position);
		Intent intent = new Intent(PulseDataLandscape.this,
				PulseUpdateData.class);
		// The extras mark this as an edit of the tapped measurement, identified by its id.
		intent.putExtra(PulseUpdateData.IS_UPDATE, true);
		intent.putExtra("id", items.getPOMeasurementId());
		intent.putExtra("orientation", 1);
		startActivity(intent);
	}
	 
	@Override
	public void finish() 
	{
		 // The flag is set even when the orientation check below keeps the screen open.
		 Constants.IS_NEW_TASK = true;
		 // Closing only happens in portrait. In landscape the call, including from the back key,
		 // is ignored.
		 if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		 super.finish();
		 }
	}
	
	@Subscribe
	public void onUpdateDataTable(UpdatePulseOxiDataTableEvent event)
	{
		// The reload is posted to the UI thread because it changes views and starts an AsyncTask.
		PulseDataLandscape.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateView();

				// Reload the table data
				PulseTableDataTask task = new PulseTableDataTask();
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
	}

	private class PulseTableDataTask extends
			AsyncTask<Void, Void, ArrayList<POMeasurements>> {
		@Override
		protected ArrayList<POMeasurements> doInBackground(Void... params) {

			// Constants.USER_ID is read when the task runs, so each reload uses the user current
			// at that moment.
			ArrayList<POMeasurements> arrayList = pulseDb.SelectPOMeasurementsByUserId(Constants.USER_ID);
			return arrayList;
		}

		@Override
		protected void onPostExecute(ArrayList<POMeasurements> resultList) {
			// progress is never null here, because onPreExecute on the same task created it if
			// needed.
			if (progress.isShowing()) {
				progress.dismiss();
			}
			dataList.clear();
			dataList.addAll(resultList);
			adapter.notifyDataSetChanged();

		}

		@Override
		protected void onPreExecute() {

			// The dialog is reused across loads. Its message is set again each time, so it follows
			// the current locale.
			if (progress == null)
				progress = new ProgressDialog(PulseDataLandscape.this);
			progress.setMessage(getResources().getString(R.string.login_dialog_desc));
			progress.show();
		}
	}
	

	/**
	 * Binds each POMeasurements to a row of eight labels, reusing recycled row views through
	 * ViewHolder.
	 */
	private class DataListAdapter extends ArrayAdapter<POMeasurements> {

		private List<POMeasurements> data = null;
		private int color;
		// Layout inflater for inflating layout in get view
		private LayoutInflater inflater = null;
		private Date date = null;
		private SimpleDateFormat dateFormat;
		private String strStepRun = "";
		private String strStepWalk = "";
		private String strTime = "";
		private String temp = "";
		private String strNormalDuration = "";
		private String strIntensiveDuraton;
		

		public DataListAdapter(Context context, int layout,
				List<POMeasurements> data) {

			super(context, layout, data);

			this.data = data;

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			POMeasurements data = this.data.get(position);
			// Only new rows are inflated and searched for their labels; a recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.pulse_oxi_list_item_landscape, null);

				holder.tvDate = (TextView) convertView
						.findViewById(R.id.tvPDate);
				holder.tvStartTime = (TextView) convertView
						.findViewById(R.id.tvPStartTime);
				holder.tvEndTime = (TextView) convertView
						.findViewById(R.id.tvPEndDate);
				holder.tvDuration = (TextView) convertView
						.findViewById(R.id.tvPDuration);
				holder.tvPulseAvg = (TextView) convertView
						.findViewById(R.id.tvPPulseAvg);
				holder.tvSpoMin = (TextView) convertView
						.findViewById(R.id.tvPSpo2min);
				holder.tvSpoMax = (TextView) convertView
						.findViewById(R.id.tvPSpo2max);
				holder.tvSpoAvg = (TextView) convertView
						.findViewById(R.id.tvPSpo2Avg);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Making the list item zebra striped
			if (position % 2 != 0) {
				color = Color.parseColor("#055678");
			} else {
				color = Color.parseColor("#033042");
			}
			holder.tvDate.setBackgroundColor(color);
			holder.tvDuration.setBackgroundColor(color);
			holder.tvPulseAvg.setBackgroundColor(color);
			holder.tvStartTime.setBackgroundColor(color);
			holder.tvEndTime.setBackgroundColor(color);
			holder.tvSpoAvg.setBackgroundColor(color);
			holder.tvSpoMin.setBackgroundColor(color);
			holder.tvSpoMax.setBackgroundColor(color);
			
			// Concatenating with "" turns each value into its string form before it is shown.
			holder.tvSpoMin.setText("" + data.getSPO2MinVal());
			holder.tvSpoMax.setText("" + data.getSPO2MaxVal());
			holder.tvSpoAvg.setText("" + data.getSPO2AvgVal());
			holder.tvPulseAvg.setText("" + data.getPulseAvgVal());
			
			final String duration = Utilities.convertMinutesIntoTime(
					data.getDuration(), true);

			holder.tvDuration.setText("" + duration);

			// Each row starts two background format tasks. The start task fills the date and
			// start-time labels. The end task passes null for the date, so it writes only the
			// end-time label. Each task tags its own label for the stale check.
			setDateAndTime(getDate(data.getStartTime()), holder.tvDate,
					holder.tvStartTime);
			setDateAndTime(getDate(data.getEndTime()), null, holder.tvEndTime);
			
			return convertView;

		}
	}

	/**
	 * ViewHolder class for row data
	 * 
	 */
	private class ViewHolder {
		public TextView tvDate, tvDuration, tvSpoAvg, tvPulseAvg, tvEndTime,
				tvStartTime,tvSpoMin,tvSpoMax;

	}

	
}
