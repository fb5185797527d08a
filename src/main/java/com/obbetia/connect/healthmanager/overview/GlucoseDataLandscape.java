/*
 * Shows stored glucose measurements as a landscape table with date, time, value, meal marker,
 * target-range and manual-entry columns. onCreate binds DataListAdapter to the shared listData
 * list and starts GlucoseTableDataTask, which loads the target range into startValue and endValue
 * and the rows from GlucoseDataHelper off the UI thread, then refills listData and refreshes the
 * adapter. Bus events received while the screen is resumed, and an OK result from the edit screen,
 * rerun the same task. The screen finishes itself when the device is in portrait, and the
 * overridden finish only completes in portrait.
 */
package com.obbetia.connect.healthmanager.overview;

import android.app.Activity;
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
import android.widget.TableRow;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdateGlucoseDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateOtherScreenEvent;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.GlucoseDataHelper;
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

public class GlucoseDataLandscape extends BaseActivity {

	private static final String TAG = GlucoseDataLandscape.class.getSimpleName();

	private final Logger log = LoggerFactory.getLogger(GlucoseDataLandscape.class);

	/**
	 * Created lazily by the first task's onPreExecute and reused by later runs; onPostExecute
	 * dismisses it, and onDestroy dismisses it if it is still showing.
	 */
	private ProgressDialog progressDialog = null;
	private TextView txtValueLabel = null;

	// Glucose Table
	private SimpleDateFormat dateFormat;
	/**
	 * Scratch values overwritten by getView for each row, together with dateFormat; if a parse
	 * fails, the row shows the raw stored string or text left over from an earlier row.
	 */
	private String glucoseTime, glucoseDate;
	/**
	 * Lower and upper target bounds, written on the background thread by setGlucoseSettingData and
	 * read by getView; the range is inclusive at both ends.
	 */
	private float startValue, endValue;
	/**
	 * Its first character becomes the decimal separator in reInitiateDecimalFormat; it is reloaded
	 * from resources on resume and on the header-update event.
	 */
	private String separator;

	private GlucoseDataHelper glucoseDataHelper = null;

	// Adapter
	private ListView lstDataList = null;
	private DataListAdapter adapter = null;
	/**
	 * The adapter holds this same list instance, so the task refills it in place and only has to
	 * notify the adapter.
	 */
	private List<GlucoseMeasurements> listData = new ArrayList<>();

	/**
	 * The column headers; updateView resets their text from resources so a language change shows
	 * up without recreating the screen.
	 */
	private TextView lblDate, lblTime, lblMarker, lblTargets, lblManual;// List
																		// heading
																		// for
																		// localization

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_glucose_data_landscape);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		Configuration config = getBaseContext().getResources()
				.getConfiguration();
		// Portrait is not served here: the flag is set and finish is called, which does complete
		// in portrait; the rest of onCreate still runs because finish does not return early.
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Constants.IS_NEW_TASK = true;
			finish();
		}
		Utilities.setLocale(Constants.LANGUAGE, this);//localization
		glucoseDataHelper = new GlucoseDataHelper(getApplicationContext());

		txtValueLabel = (TextView) findViewById(R.id.label_value);
		lblDate = (TextView) findViewById(R.id.label_date_range);
		lblTime = (TextView) findViewById(R.id.label_time);
		lblMarker = (TextView) findViewById(R.id.label_marker);
		lblTargets = (TextView) findViewById(R.id.label_target);
		lblManual = (TextView) findViewById(R.id.label_manual);
		
		// Setting the unit from global setting
		if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
			txtValueLabel.setText(getResources().getString(
					R.string.value_mgdl));
		} else if (Constants.DisplayUnit.equalsIgnoreCase("mmol_L")) {
			txtValueLabel
					.setText(getResources().getString(R.string.value_mmol));
		}

		// Must be set before the adapter is built, because its constructor calls
		// reInitiateDecimalFormat, which reads separator.charAt(0).
		separator = getResources().getString(R.string.separator);

		lstDataList = (ListView) findViewById(R.id.lstGlucoseLandscape);
		adapter = new DataListAdapter(this,
				R.layout.glucose_landscape_list_item, listData);
		lstDataList.setAdapter(adapter);
		// position indexes listData directly, so the tapped row and the record whose ID is sent to
		// the edit screen always match; the result comes back through onActivityResult with
		// request code 1006.
		lstDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GlucoseMeasurements measurements = listData.get(position);
				Constants.activityContext = GlucoseDataLandscape.this;

				Intent i = new Intent(GlucoseDataLandscape.this,
						GlucoseUpdateData.class);
				i.putExtra("isUpdatedRecord", true);
				i.putExtra("id",
						measurements.getGlucoseMeasurementID());
				i.putExtra("orientation", 1);
				startActivityForResult(i, 1006);
			}
		});
		// THREAD_POOL_EXECUTOR lets the load run alongside other AsyncTasks instead of waiting in
		// the default serial queue.
		GlucoseTableDataTask glucoseTableDataTask = new GlucoseTableDataTask();
		glucoseTableDataTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/*
	 * Eventbus to refresh the Glucose landscape table in the background.
	 */
	@Subscribe
	public void onUpdateLandscapeDataTableHeader(
			UpdateOtherScreenEvent updateOtherScreenEvent) {
		// Otto calls subscribers on the posting thread, so the work is moved to the UI thread,
		// where views are changed and the task is started.
		runOnUiThread(new Runnable() {
			public void run() {
				separator = getResources().getString(R.string.separator);
				updateView();
				GlucoseTableDataTask glucoseTableDataTask = new GlucoseTableDataTask();
				glucoseTableDataTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		Configuration config = getBaseContext().getResources()
				.getConfiguration();
		// Same portrait check as onCreate, because the screen can be resumed after the device has
		// rotated.
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Constants.IS_NEW_TASK = true;
			finish();
		}
		
		
		separator = getResources().getString(R.string.separator);
		updateView();
		if (glucoseDataHelper == null) {
			glucoseDataHelper = new GlucoseDataHelper(getApplicationContext());
		}
		// The bus registration lasts only while the screen is resumed; onPause unregisters it, so
		// events posted while paused are not delivered here.
		BleApi.getNotificationInstance().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BleApi.getNotificationInstance().unregister(this);
	}

	@Override
	protected void onDestroy() {
		// Dismissing before destroy keeps the dialog from outliving its window.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		super.onDestroy();
	}

	@Subscribe
	public void onUpdateDataTable(
			UpdateGlucoseDataLandscapeTableEvent updateGlucoseDataLandscapeTableEvent) {
		runOnUiThread(new Runnable() {
			public void run() {
				// These shared flags tell other screens that glucose records and the graph need
				// refreshing.
				Constants.isGlucoseRecordAddedOrUpdated = true;
				Constants.isGlucoseGraphNeedToUpdate = true;
				updateView();
				GlucoseTableDataTask glucoseTableDataTask = new GlucoseTableDataTask();
				glucoseTableDataTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

	}

	/**
	 * Reapplies the header strings from the current resources; the null checks cover calls made
	 * before the views are found. Any unit other than mg_dL shows the mmol/L label.
	 */
	public void updateView() {
		if (lblDate != null) {
			lblDate.setText(R.string.Datalist_lblDate);
		}
		if (lblTime != null) {
			lblTime.setText(R.string.Scale_DataEdit_Time);
		}
		if (txtValueLabel != null) {
			if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
				txtValueLabel.setText(R.string.value_mgdl);
			} else {
				txtValueLabel.setText(R.string.value_mmol);
			}
		}
		if (lblMarker != null) {
			lblMarker.setText(R.string.GlucoseDatalist_lblMarker);
		}
		if (lblTargets != null) {
			lblTargets.setText(R.string.GlucoseDatalist_lblTargets);
		}
		if (lblManual != null) {
			lblManual.setText(R.string.DataExport_PDF_Scale_Manual);
		}
	}

	/*
	 * Life cycle of the glucose landscape if orientation changes
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// A configuration change is handled by finishing; since finish only completes in portrait,
		// a change that leaves the device in landscape keeps the screen open.
		super.onConfigurationChanged(newConfig);
		Utilities.setLocale(Constants.LANGUAGE, this);
		Constants.IS_NEW_TASK = true;
		finish();
	}

	/*
	 * Only finishes while the screen is in portrait
	 */
	@Override
	public void finish() {
		// In landscape, calls to finish, including the one in onConfigurationChanged, are ignored.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			super.finish();
	}

	// DataList table adapter, using the view holder pattern
	private class DataListAdapter extends ArrayAdapter<GlucoseMeasurements> {

		/**
		 * The same list as the activity's listData.
		 */
		private List<GlucoseMeasurements> data = null;
		private LayoutInflater inflater = null;

		// Table data
		private int marker = 0;
		/**
		 * Per-row scratch values, reassigned on every getView call.
		 */
		private String temp = null, value;
		private Date glucoseDateTime = null;
		private String sugarLevel = "";

		/**
		 * Alternates by row parity: odd positions get the lighter blue, even positions the darker
		 * one.
		 */
		private int color;// Used for changing row color.

		private DecimalFormatSymbols devimalFormatSymbols = new DecimalFormatSymbols(
				Locale.getDefault());
		private DecimalFormat decimalFormat = null;

		public DataListAdapter(Context context, int layoutResourceId,
				List<GlucoseMeasurements> data) {
			super(context, layoutResourceId, data);
			this.data = data;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			reInitiateDecimalFormat();
		}

		/*
		 * Localizing the Dynamic data
		 */
		public void reInitiateDecimalFormat() {
			// mg/dL uses "#.#", which drops a zero fraction (120.0 shows as 120); mmol/L uses
			// "0.0", which always keeps one decimal (6 shows as 6.0).
			devimalFormatSymbols.setDecimalSeparator(separator.charAt(0));
			if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
				decimalFormat = new DecimalFormat("#.#", devimalFormatSymbols);
			} else
				decimalFormat = new DecimalFormat("0.0", devimalFormatSymbols);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			GlucoseMeasurements listItem = data.get(position);

			// View holder pattern: a row is inflated and its children looked up once, then cached
			// in the tag for recycled views.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.glucose_landscape_list_item, null);
				holder.label_date_range = (TextView) convertView
						.findViewById(R.id.label_date_range);
				holder.label_time = (TextView) convertView
						.findViewById(R.id.label_time);
				holder.label_value = (TextView) convertView
						.findViewById(R.id.label_value);
				holder.label_marker = (ImageView) convertView
						.findViewById(R.id.label_marker);
				holder.label_target = (ImageView) convertView
						.findViewById(R.id.label_target);
				holder.label_manual = (TextView) convertView
						.findViewById(R.id.label_manual);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				// The date is stored as yyyy-MM-dd and redisplayed in Constants.DATE_FORMAT. The
				// time is stored with a date part and shown as HH:mm when TIME_FORMAT starts with
				// "24", otherwise as hh:mm a, so 14:05:00 becomes 14:05 or 02:05 PM.
				dateFormat = new SimpleDateFormat("yyyy-MM-dd",
						Locale.getDefault());
				glucoseDate = listItem.getMeasurementDate();
				glucoseDateTime = dateFormat.parse(glucoseDate);
				dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT,
						Locale.getDefault());
				glucoseDate = dateFormat.format(glucoseDateTime);

				glucoseTime = listItem.getMeasurementTime();
				dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
						Locale.getDefault());
				glucoseDateTime = dateFormat.parse(glucoseTime);

				if (Constants.TIME_FORMAT.startsWith("24")) {
					dateFormat = new SimpleDateFormat("HH:mm",
							Locale.getDefault());
				} else {
					dateFormat = new SimpleDateFormat("hh:mm a",
							Locale.getDefault());
				}
				glucoseTime = dateFormat.format(glucoseDateTime);

			} catch (ParseException e) {
				Log.e(TAG, "generateTable()", e);
				log.error("generateTable() - ", e);
			}

			// sugarLevel keeps the raw number for the range check, while temp gets the localized
			// display text, which can be a Low or High label instead of a number.
			if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
				sugarLevel = String.valueOf(listItem.getSugarLevelMgDL());
				temp = Utilities.getLocalizedTextForGlucoseSugarLevel(GlucoseDataLandscape.this,
						listItem.getSugarLevelMgDL(), Constants.DisplayUnit);
			} else {
				sugarLevel = String.valueOf(listItem.getSugarLevelMMOLL());
				temp = Utilities.getLocalizedTextForGlucoseSugarLevel(GlucoseDataLandscape.this,
						listItem.getSugarLevelMMOLL(), Constants.DisplayUnit);
			}

			// Null or empty display text becomes a dash, which the value column shows unchanged.
			if (temp != null && temp.length() > 0) {
				value = temp;
			} else {
				value = "-";
			}

			String isAddedManually = listItem.getAddedManually();

			marker = listItem.getMarking();

			TableRow row = new TableRow(getApplicationContext());
			row.setWeightSum(21f);
			row.setBackgroundColor(Color.WHITE);
			row.setMinimumHeight(Constants.heightFactor);

			// Setting the Row color
			if (position % 2 != 0) {
				color = Color.parseColor("#055678");
			} else {
				color = Color.parseColor("#033042");
			}

			// Adding Date to table with Background color.
			holder.label_date_range.setBackgroundColor(color);
			holder.label_date_range.setText(glucoseDate);

			// Adding Time to table with Background color.
			holder.label_time.setBackgroundColor(color);
			holder.label_time.setText(glucoseTime);

			// Adding Value to table with Background color.
			holder.label_value.setBackgroundColor(color);
			if (value.equals("-")) {
				holder.label_value.setText(value);
			} else {
				// A comma decimal is changed to a dot so Double.valueOf can parse it: "5,6"
				// becomes 5.6, and the format then prints it with the configured separator.
				if (value.contains(",")) {
					value = value.replace(",", ".");
					sugarLevel = sugarLevel.replace(",", ".");
				}

				// The Low and High labels are not numbers, so they are shown as they are instead
				// of being formatted.
				if (!value.equalsIgnoreCase(getResources().getString(
						R.string.Glucose_SugarLevel_Low))
						&& !value
								.equalsIgnoreCase(getResources()
										.getString(
												R.string.Glucose_SugarLevel_High))) {
					holder.label_value.setText(""
							+ decimalFormat.format(Double.valueOf(value)));
				} else {
					holder.label_value.setText(value);
				}
			}
			// Adding Marking Icon to table with Background color.
			holder.label_marker.setBackgroundColor(color);
			// Markers 1, 2 and 3 map to their icons; any other value clears the image with
			// resource 0, so a recycled row does not keep an old icon.
			if (marker == 1) {
				holder.label_marker
						.setImageResource(R.drawable.full_apple_w);
			} else if (marker == 2) {
				holder.label_marker.setImageResource(R.drawable.half_apple_w);
			} else if (marker == 3) {
				holder.label_marker.setImageResource(R.drawable.general_w);
			} else {
				holder.label_marker.setImageResource(0);
			}

			// Adding Target Icon to table with Background color.
			holder.label_target.setBackgroundColor(color);
			// Uses the raw reading, not the display text. With a range of 70 to 180, 65 shows
			// blue, 70 and 180 show green, and 181 shows red.
			if (Float.parseFloat(sugarLevel) < startValue) {
				holder.label_target.setImageResource(R.drawable.round_blue);
			} else if (Float.parseFloat(sugarLevel) >= startValue
					&& Float.parseFloat(sugarLevel) <= endValue) {
				holder.label_target.setImageResource(R.drawable.round_green);
			} else {
				holder.label_target.setImageResource(R.drawable.round_red);
			}

			// manual check icon (check if data was added manually)
			if (isAddedManually.equals("1")) {
				isAddedManually = Html.fromHtml("&#x2713").toString();
			} else {
				isAddedManually = "-";
			}

			holder.label_manual.setBackgroundColor(color);
			holder.label_manual.setText(isAddedManually);

			return convertView;
		}

	}

	/**
	 * Caches a row's child views so getView can skip findViewById on recycled rows.
	 */
	private class ViewHolder {
		public TextView label_date_range;
		public TextView label_time;
		public TextView label_value;
		public ImageView label_marker;
		public ImageView label_target;
		public TextView label_manual;

	}

	/**
	 * onPreExecute shows the progress dialog on the UI thread, doInBackground reads the target
	 * range and all rows from the database helper, and onPostExecute swaps the rows into the
	 * shared list.
	 */
	private class GlucoseTableDataTask
			extends
				AsyncTask<Void, Void, ArrayList<GlucoseMeasurements>> {
		@Override
		protected ArrayList<GlucoseMeasurements> doInBackground(Void... params) {
			setGlucoseSettingData();
			return glucoseDataHelper.getGlucoseData();
		}

		@Override
		protected void onPostExecute(ArrayList<GlucoseMeasurements> result) {
			// progressDialog is not null here because onPreExecute of the same task created it.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			listData.clear();
			listData.addAll(result);
			// The format is rebuilt before notifying, so a changed unit or separator applies to
			// every redrawn row.
			adapter.reInitiateDecimalFormat();
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(
						GlucoseDataLandscape.this);
			}
			progressDialog.setMessage(getResources().getString(
					R.string.login_dialog_desc));
			progressDialog.show();
		}
	}

	/*
	 * Obtains min and max values from target settings
	 */
	private void setGlucoseSettingData() {
		// Index 0 holds the lower target bound and index 1 the upper bound.
		float temp[] = glucoseDataHelper.getGlucoseSettingsData();
		startValue = temp[0];
		endValue = temp[1];
	}

	/*
	 * If record is added or update the below code will be executed
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A reload happens only for request 1006 with RESULT_OK and a non-null result intent; the
		// flags tell other screens that data changed.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1006) {
				if (data != null) {
					Constants.isGlucoseRecordAddedOrUpdated = true;
					Constants.isGlucoseGraphNeedToUpdate = true;
					GlucoseTableDataTask glucoseTableDataTask = new GlucoseTableDataTask();
					glucoseTableDataTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}
	}

}
