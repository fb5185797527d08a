/*
 * Shows the current user's sleep measurements as a landscape table and opens an edit screen when a
 * row is tapped. onCreate binds DataListAdapter to the shared listData list and starts
 * SleepTableDataTask. That task shows a progress dialog, queries SleepDataHelper off the UI
 * thread, then refills listData in place and notifies the adapter. The same reload runs after an
 * edit returns OK and on two bus events, which are received only between onResume and onPause.
 * Portrait orientation or any configuration change sets Constants.IS_NEW_TASK and calls finish(),
 * which only closes the screen while in portrait.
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
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdateOtherScreenEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.json.SleepMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.util.BaseActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SleepDataLandscape extends BaseActivity {
	private final Logger log = LoggerFactory.getLogger(SleepDataLandscape.class);
	private static final String TAG = SleepDataLandscape.class.getSimpleName();
	private ProgressDialog progressDialog = null;
	private TextView lbl_date,lbl_sleep,lbl_deep_sleep,lbl_light_sleep,lbl_awake,lbl_target;
	private SleepDataHelper sleepDataHelper = null;
	private ListView lstDataList = null;
	private DataListAdapter adapter = null;
	/**
	 * The adapter keeps this same list reference, so reloads must clear and refill it rather than
	 * assign a new list.
	 */
	private List<SleepMeasurements> listData = new ArrayList<SleepMeasurements>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sleep_data_landscape);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		Configuration config = getBaseContext().getResources()
				.getConfiguration();
		// The value 1 is Configuration.ORIENTATION_PORTRAIT, so opening in portrait flags a new
		// task and finishes. The rest of onCreate still runs, because finish() does not return
		// early from this method.
		if (config.orientation == 1) {
			Constants.IS_NEW_TASK = true;
			finish();
		}
		Utilities.setLocale(Constants.LANGUAGE,this);
		sleepDataHelper = new SleepDataHelper(getApplicationContext());
		lbl_date = (TextView) findViewById(R.id.tvDate);
		lbl_sleep = (TextView) findViewById(R.id.tvSleep);
		lbl_deep_sleep = (TextView) findViewById(R.id.tvDeepsleep);
		lbl_light_sleep = (TextView) findViewById(R.id.tvLightsleep);
		lbl_awake = (TextView) findViewById(R.id.tvAwake);
		lbl_target = (TextView) findViewById(R.id.tvTarget);
		lstDataList = (ListView)findViewById(R.id.lstSleepLandscape);
		// The adapter starts empty and is filled when SleepTableDataTask completes.
		adapter = new DataListAdapter(this, R.layout.sleep_landscape_list_item, listData);
		lstDataList.setAdapter(adapter);
		lstDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The position indexes listData directly, which is the adapter's backing list, so
				// the tapped row and its measurement match.
				SleepMeasurements measurement = listData.get(position);
				Constants.activityContext = SleepDataLandscape.this;
				final Intent intent = new Intent(SleepDataLandscape.this, SleepUpdateData.class);
				intent.putExtra("isUpdatedRecord", true);
				intent.putExtra("id", measurement.getSleepMasterId());
				intent.putExtra("orientation", 1);
				// onActivityResult matches request code 1018 to know that this edit screen
				// returned and the table must reload.
				startActivityForResult(intent, 1018);
			}
		});
		SleepTableDataTask sleepDataTask = new SleepTableDataTask();
		sleepDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Any configuration change, not only rotation, leads here. The screen only closes if the new
	 * configuration is portrait, because the finish() override checks the orientation.
	 */
	public void onConfigurationChanged(Configuration newConfig) { 
		super.onConfigurationChanged(newConfig);
		Utilities.setLocale(Constants.LANGUAGE,this);
		Constants.IS_NEW_TASK = true;
		finish();
	}

	@Override
	public void finish() {
		// Every finish request, including the default Back handling, is ignored unless the current
		// resources report portrait orientation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			super.finish();
		}
	}

	/**
	 * Re-applies the localized header strings after Utilities.setLocale, so a language change
	 * appears on resume or when an update event arrives.
	 */
	private void updateView() {
		if (lbl_date != null) {
			lbl_date.setText(R.string.SleepDatalist_lblDate);
		}
		if (lbl_sleep != null) {
			lbl_sleep.setText(R.string.SleepDatalist_lblSleep);
		}
		if (lbl_deep_sleep != null) {
			lbl_deep_sleep.setText(R.string.SleepDatalist_lblDeepSleep);
		}
		if (lbl_light_sleep != null) {
			lbl_light_sleep.setText(R.string.SleepDatalist_lblLightSleep);
		}
		if (lbl_awake != null) {
			lbl_awake.setText(R.string.SleepDatalist_lblAwakeHours);
		}
		if(lbl_target != null){
			lbl_target.setText(R.string.SleepDatalist_lblTarget);
		}
	}

	/**
	 * Events may be posted from another thread, so view updates and AsyncTask launching are moved
	 * to the UI thread.
	 */
	@Subscribe
	public void onUpdateLandscapeDataTable(UpdateOtherScreenEvent event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateView();
				SleepTableDataTask sleepDataTask = new SleepTableDataTask();
				sleepDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		Configuration config = getBaseContext().getResources().getConfiguration();
		// Repeats the portrait check from onCreate, because the activity can be resumed after the
		// device has been rotated.
		if (config.orientation == 1) {
			Constants.IS_NEW_TASK = true;
			finish();
		}
		updateView();
		if (sleepDataHelper == null) {
			sleepDataHelper = new SleepDataHelper(getApplicationContext());
		}
		// Bus registration is paired with the unregister in onPause, so the @Subscribe methods
		// only fire while this screen is in the foreground.
		BleApi.getNotificationInstance().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BleApi.getNotificationInstance().unregister(this);
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before destruction so that it does not outlive the activity's
		// window.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		super.onDestroy();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Only an OK result from request 1018 that carries data sets the two global refresh
			// flags and reloads the table.
			if (requestCode == 1018 && data != null) {
				Constants.isSleepRecordAddedOrUpdated = true;
				Constants.isSleepGraphNeedToUpdate = true;
				SleepTableDataTask sleepDataTask = new SleepTableDataTask();
				sleepDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	/**
	 * Caches one row's text views and is stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	private class ViewHolder {
		public TextView label_date_range, label_sleep, label_deep_sleep,label_light_sleep,label_awake,label_target;
	}

	/**
	 * The formatting fields are shared across getView calls. Each row overwrites them before use,
	 * and the date is the only value that can be left unconverted.
	 */
	private class DataListAdapter extends ArrayAdapter<SleepMeasurements> {
		private List<SleepMeasurements> data = null;
		private LayoutInflater inflater = null;
		private String strDate = null,temp,strSleep,strDeepSleep,strLightSleep,strAwake,strTarget;
		private int color;
		private SimpleDateFormat dateFormat = null;
		private Date sleepDate = null;

		public DataListAdapter(Context context, int resource, List<SleepMeasurements> objects) {
			super(context, resource, objects);
			this.data = objects;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder	holder = null;
			SleepMeasurements listItem = data.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.sleep_landscape_list_item, null);
				holder.label_date_range = (TextView) convertView.findViewById(R.id.tvDate);
				holder.label_sleep = (TextView) convertView.findViewById(R.id.tvSleep);
				holder.label_deep_sleep = (TextView) convertView.findViewById(R.id.tvDeepsleep);
				holder.label_light_sleep = (TextView) convertView.findViewById(R.id.tvLightsleep);
				holder.label_awake = (TextView) convertView.findViewById(R.id.tvAwake);
				holder.label_target = (TextView) convertView.findViewById(R.id.tvTarget);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Converts the stored "yyyy-MM-dd HH:mm:ss" text into Constants.DATE_FORMAT. If
			// parsing fails, strDate keeps the raw stored text, because it was assigned before the
			// parse.
			try {
				dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				strDate = listItem.getDate();
				sleepDate = dateFormat.parse(strDate);
				dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
				strDate = dateFormat.format(sleepDate);
			} catch (Exception e) {
				Log.e(TAG, "generateTable()", e);
				log.error("generateTable() - ", e);
			}
			// Each reading is turned into text here and parsed back as a whole number of minutes
			// for Utilities.convertMinutesIntoTime below.
			temp = ""+listItem.getTotalSleep();
			if (temp != null && temp.length() > 0) {
				strSleep = temp;
			}else {
				strSleep = "-";
			}
			temp = ""+listItem.getDeepSleep();
			if (temp != null && temp.length() > 0) {
				strDeepSleep = temp;
			}else {
				strDeepSleep = "-";
			}
			temp = ""+listItem.getLightSleep();
			if (temp != null && temp.length() > 0) {
				strLightSleep = temp;
			}else {
				strLightSleep = "-";
			}
			temp = ""+listItem.getAwake();
			if (temp != null && temp.length() > 0) {
				strAwake = temp;
			}else {
				strAwake = "-";
			}
			temp = listItem.getGoalSleep()+"";
			if (temp != null && temp.length() > 0) {
				strTarget = temp;
			}else {
				strTarget = "-";
			}
			// Odd and even positions get two different background colours, applied to every cell
			// to give striped rows.
			if (position % 2 != 0) {
				color = Color.parseColor("#055678");
			}else {
				color = Color.parseColor("#033042");
			}
			holder.label_date_range.setBackgroundColor(color);
			holder.label_date_range.setText(strDate);
			holder.label_sleep.setBackgroundColor(color);
			if (strSleep.equals("-")) {
				holder.label_sleep.setText(strSleep);
			}else {
				holder.label_sleep.setText(Utilities.convertMinutesIntoTime(Integer.parseInt(strSleep),true));
			}
			holder.label_deep_sleep.setBackgroundColor(color);

			if (strDeepSleep.equals("-")) {
				holder.label_deep_sleep.setText(strDeepSleep);
			}else {
				holder.label_deep_sleep.setText(Utilities.convertMinutesIntoTime(Integer.parseInt(strDeepSleep),true));
			}
			holder.label_light_sleep.setBackgroundColor(color);
			if (strLightSleep.equals("-")) {
				holder.label_light_sleep.setText(strLightSleep);
			}else {
				holder.label_light_sleep.setText(Utilities.convertMinutesIntoTime(Integer.parseInt(strLightSleep),true));
			}
			holder.label_awake.setBackgroundColor(color);
			if (strAwake.equals("-")) {
				holder.label_awake.setText(strAwake);
			}else {
				holder.label_awake.setText(Utilities.convertMinutesIntoTime(Integer.parseInt(strAwake),true));
			}
			holder.label_target.setBackgroundColor(color);
			if (strTarget.equals("-")) {
				holder.label_target.setText(strTarget);
			}else {
				// Computes the percentage of the sleep goal reached. For example, 420 minutes
				// slept against a 480-minute goal gives 420*100/480 = 87.5, which the int cast
				// truncates and shows as "87 %".
				double percentage = Double.parseDouble(strSleep) * 100 / Double.parseDouble(strTarget);
				if (percentage != 0) {
					holder.label_target.setText(((int) percentage) + " %");
				} else {
					holder.label_target.setText("0 %");
				}
			}

			return convertView;
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on the thread
	 * pool. Several tasks can run at once and share the single progressDialog.
	 */
	private class SleepTableDataTask extends AsyncTask<Void, Void, ArrayList<SleepMeasurements>> {

		@Override
		protected void onPostExecute(ArrayList<SleepMeasurements> sleepMeasurementsList) {
			// progressDialog is not null here, because onPreExecute creates it before any
			// background work starts.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Replaces the contents in place so that the adapter, which holds the same list, sees
			// the new rows after notifyDataSetChanged.
			listData.clear();
			listData.addAll(sleepMeasurementsList);
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(SleepDataLandscape.this);
			}
			progressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
			progressDialog.show();
		}

		@Override
		protected ArrayList<SleepMeasurements> doInBackground(Void... params) {
			// Reads Constants.USER_ID at the moment the task runs, so it loads whichever user is
			// current then.
			return sleepDataHelper.selectSleepMeasurementsByUserId(Constants.USER_ID);
		}
	}	

	/**
	 * Does the same reload as the UpdateOtherScreenEvent handler and also sets both global refresh
	 * flags, but leaves the header labels unchanged.
	 */
	@Subscribe
	public void onUpdateDataTable(UpdateSleepDataLandscapeTableEvent event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Constants.isSleepRecordAddedOrUpdated = true;
				Constants.isSleepGraphNeedToUpdate = true;
				SleepTableDataTask sleepDataTask = new SleepTableDataTask();
				sleepDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
	}
}
