/*
 * Shows stored scale measurements as a full-screen landscape table: weight, BMI, body fat, water,
 * muscle, bone mass and a manual-entry mark per row. GewichtTableDataTask loads the records from
 * GewichtDataHelper on a pool thread, swaps them into listData and notifies DataListAdapter, which
 * formats each row. The same reload runs on start, on two bus events and when the edit screen
 * returns a result. Tapping a row opens GewichtUpdateData for that record. The activity closes
 * itself only while the device is in portrait.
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
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdateOtherScreenEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScaleDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.util.BaseActivity;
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

/**
 * The bus subscriptions below are live only between onResume and onPause, so table refreshes from
 * events arrive only while this screen is in the foreground.
 */
public class GewichtDataLandscape extends BaseActivity {

	private static final String                  TAG                = GewichtDataLandscape.class.getSimpleName();

	private final Logger 					    log                = LoggerFactory.getLogger (GewichtDataLandscape.class);

	/**
	 * Created lazily by the first load task and reused by later ones; onDestroy dismisses it if it
	 * is still showing.
	 */
	private ProgressDialog                       progressDialog     = null;

	private GewichtDataHelper gewichtDataHelper  = null;

	private ListView                             lstDataList        = null;

	private DataListAdapter                      adapter            = null;

	/**
	 * The adapter is built on this same list instance, so it must be changed in place
	 * (clear/addAll) and never reassigned, or the table would stop seeing new data.
	 */
	private List<ScaleMeasurement > listData = new ArrayList<ScaleMeasurement >();

	private TextView lbl_date;
	private TextView lbl_time;
	private TextView lbl_bmi;
	private TextView lbl_manual;
	private TextView lbl_weight;
	private TextView lbl_bonemass;


	/**
	 * Scratch values written by DataListAdapter.getView for the row being bound; they hold no
	 * meaning between calls.
	 */
	private String gewichtDate;
	private String gewichtTime;
	
	private SimpleDateFormat                     dateFormat;

	@Override
	protected void onCreate (final Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);

		// Must come before setContentView; Android rejects window feature requests once content
		// has been added.
		requestWindowFeature (Window.FEATURE_NO_TITLE);

		setContentView (R.layout.activity_gewicht_data_landscape);

		getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		Configuration config = GewichtDataLandscape.this.getBaseContext ().getResources().getConfiguration();

		// finish() does not stop this method, so the views, adapter and first load are still set
		// up even when the activity is closing.
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Constants.IS_NEW_TASK = true;
			this.finish ();
		}

		Utilities.setLocale (Constants.LANGUAGE, GewichtDataLandscape.this);

		lbl_date = (TextView) findViewById (R.id.label_date_range);
		lbl_time = (TextView) findViewById (R.id.label_time);
		lbl_bmi = (TextView) findViewById (R.id.label_bmi);
		lbl_weight = (TextView) findViewById(R.id.label_weight);
		lbl_manual = (TextView) findViewById (R.id.label_manual);
		lbl_bonemass = (TextView) findViewById (R.id.label_bonemass);

		gewichtDataHelper = new GewichtDataHelper(getApplicationContext());

		// With a format that is neither METRIC nor IMPERIAL, both unit labels keep the text from
		// the layout.
		if (Constants.METRIC_FORMAT.equals (Constants.METRIC)) {
			lbl_bonemass.setText (R.string.slash_kg);
			lbl_weight.setText (R.string.Unit_Kg);
		} else if (Constants.METRIC_FORMAT.equals (Constants.IMPERIAL)) {
			lbl_bonemass.setText (R.string.slash_pound);
			lbl_weight.setText (R.string.Unit_lb);
		}

		lstDataList = (ListView)findViewById (R.id.lstBloodPressureLandscape);
		// Shares listData with the activity; see the rule on that field.
		adapter = new DataListAdapter (this, R.layout.gewicht_landscape_list_item, listData);
		lstDataList.setAdapter (adapter);
		lstDataList.setOnItemClickListener (new AdapterView.OnItemClickListener () {
			@Override
			public void onItemClick (final AdapterView<?> parent, final View view, final int position, final long id) {
				// The list has no header rows, so the click position indexes listData directly.
				ScaleMeasurement measurement = listData.get(position);
				Constants.activityContext = GewichtDataLandscape.this;
				Intent gewichtUpdateData = new Intent (GewichtDataLandscape.this, GewichtUpdateData.class);
				gewichtUpdateData.putExtra ("isUpdatedRecord", true);
				gewichtUpdateData.putExtra ("id", measurement.getScaleMeasurementID ());
				gewichtUpdateData.putExtra ("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				// Request code 1002 is the one onActivityResult checks before reloading.
				startActivityForResult (gewichtUpdateData, 1002);
			}
		});

		// Runs on the thread pool, so several loads can overlap; each replaces the whole list, so
		// the last one to finish decides what is shown.
		new GewichtTableDataTask().executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Runs when the system hands the change to this activity instead of recreating it; the locale
	 * is reapplied, then finish() closes the screen only if the new orientation is portrait.
	 */
	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Utilities.setLocale (Constants.LANGUAGE, GewichtDataLandscape.this);
		Constants.IS_NEW_TASK = true;
		finish ();
	}

	@Override
	public void finish () {
		// finish() only takes effect in portrait, read from the configuration. In landscape it does
		// nothing. This applies to every finish() call in this class, including the ones in
		// onCreate, onResume and onConfigurationChanged.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			super.finish ();
		}
	}

	/**
	 * Reapplies the header texts from resources so they follow the locale set by
	 * Utilities.setLocale, plus the unit labels for the current measurement format.
	 */
	private void updateView () {

		// Set strings for the table header
		lbl_date.setText (R.string.Datalist_lblDate);
		lbl_time.setText (R.string.Scale_DataEdit_Time);
		lbl_bmi.setText (R.string.lbl_BMI);
		lbl_manual.setText (R.string.Datalist_lblManual);
		if (Constants.METRIC_FORMAT.equals(Constants.METRIC)){
			lbl_bonemass.setText(R.string.slash_kg);
			lbl_weight.setText (R.string.Unit_Kg);
		} else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
			lbl_bonemass.setText(R.string.slash_pound);
			lbl_weight.setText (R.string.Unit_lb);
		}
	}

	/**
	 * Otto calls subscribers on the posting thread; the work is moved to the UI thread because it
	 * touches views and AsyncTask has to be started there.
	 */
	@Subscribe
	public void onUpdateLandscapeDataTable (UpdateOtherScreenEvent updateLandscapeUserData) {
		runOnUiThread (new Runnable () {
			@Override
			public void run () {
				updateView ();
				GewichtTableDataTask gewichtTableDataTask = new GewichtTableDataTask ();
				gewichtTableDataTask.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
	}

	/**
	 * Repeats the portrait check from onCreate so a return to this screen in portrait closes it,
	 * then refreshes headers and recreates the helper if needed.
	 */
	@Override
	public void onResume () {
		super.onResume ();

		Configuration config = GewichtDataLandscape.this.getBaseContext ().getResources().getConfiguration();

		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Constants.IS_NEW_TASK = true;
			finish ();
		}

		updateView ();

		if (gewichtDataHelper == null) {
			gewichtDataHelper = new GewichtDataHelper(getApplicationContext());
		}

		// Paired with the unregister in onPause; Otto rejects unregistering an object that is not
		// registered, so the two calls must stay balanced.
		BleApi.getNotificationInstance().register(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		BleApi.getNotificationInstance ().unregister (this);
	}

	/**
	 * Dismissing here stops a showing dialog from leaking the activity's window after it is
	 * destroyed.
	 */
	@Override
	public void onDestroy () {
		if (progressDialog != null && progressDialog.isShowing ()) {
			progressDialog.dismiss ();
		}
		super.onDestroy ();
	}

	/**
	 * Besides reloading, this marks the shared flags so other weight screens know records and the
	 * graph changed.
	 */
	@Subscribe
	public void onUpdateDataTable (final UpdateScaleDataLandscapeTableEvent updateLandscapeWeightData) {
		runOnUiThread (new Runnable () {
			@Override
			public void run () {
				Constants.isGewichtRecordAddedOrUpdated= true;
				Constants.isGewichtGraphNeedToUpdate = true;
				GewichtTableDataTask gewichtTableDataTask = new GewichtTableDataTask ();
				gewichtTableDataTask.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		// Reloads only when the edit screen from the row click (code 1002) returned RESULT_OK with
		// a non-null intent; anything else leaves the table as it is.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1002) {
				if (data != null) {
					Constants.isGewichtRecordAddedOrUpdated= true;
					Constants.isGewichtGraphNeedToUpdate = true;
					GewichtTableDataTask gewichtTableDataTask = new GewichtTableDataTask ();
					gewichtTableDataTask.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}
	}

	/**
	 * onPreExecute shows the dialog on the UI thread, doInBackground reads every record off it,
	 * and onPostExecute swaps the rows in on the UI thread again.
	 */
	private class GewichtTableDataTask extends AsyncTask<Void, Void, ArrayList<ScaleMeasurement>> {
		@Override
		protected ArrayList<ScaleMeasurement> doInBackground (Void... params) {
			return gewichtDataHelper.getGewichtData();
		}

		@Override
		protected void onPostExecute (ArrayList<ScaleMeasurement> result) {
			// progressDialog is non-null here because this task's onPreExecute has already created
			// or reused it.
			if (progressDialog.isShowing ()) {
				progressDialog.dismiss ();
			}
			// The list is cleared and refilled in place before notifying, so the adapter never
			// shows old and new rows mixed.
			listData.clear ();
			listData.addAll(result);
			adapter.notifyDataSetChanged ();
		}

		@Override
		protected void onPreExecute () {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog (GewichtDataLandscape.this);
			}
			progressDialog.setMessage (getResources ().getString (R.string.login_dialog_desc));
			progressDialog.show ();
		}
	}

	/**
	 * Caches a row's label lookups; it is stored as the row view's tag so recycled rows skip
	 * findViewById.
	 */
	private class ViewHolder {
		public TextView label_date_range;
		public TextView label_time;
		public TextView label_bmi;
		public TextView label_weight;
		public TextView label_manual;
		public TextView label_bodyfat;
		public TextView label_water;
		public TextView label_muscle;
		public TextView label_bonemass;
	}

	/**
	 * Its fields are per-call scratch state for getView, overwritten for every row.
	 */
	private class DataListAdapter extends ArrayAdapter<ScaleMeasurement> {

		private List<ScaleMeasurement> data = null;
		private LayoutInflater inflater = null;
		private int color;
		private Date gewichtDateTime = null;
		private String temp;
		private String strBonemass;
		private String strLb;
		private String strBmi;
		private String strBodyfat;
		private String strMusclepct;
		private String strWaterpct;

		public DataListAdapter(Context context, int textViewResourceId, List<ScaleMeasurement> data) {
			super(context, textViewResourceId, data);
			this.data = data;
			inflater = (LayoutInflater)context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			ViewHolder viewHolder;

			final ScaleMeasurement listItem = data.get(position);

			// Only a new row is inflated and looked up; a recycled row reuses its holder, so every
			// label must be set again below or it would keep the previous row's text and color.
			if (convertView == null) {

				viewHolder = new ViewHolder();
				convertView = inflater.inflate (R.layout.gewicht_landscape_list_item, null);

				viewHolder.label_date_range = (TextView)convertView.findViewById (R.id.label_date_range);
				viewHolder.label_time = (TextView)convertView.findViewById (R.id.label_time);
				viewHolder.label_weight = (TextView)convertView.findViewById (R.id.label_weight);
				viewHolder.label_bmi = (TextView)convertView.findViewById (R.id.label_bmi);
				viewHolder.label_bodyfat = (TextView)convertView.findViewById (R.id.label_bodyfat);
				viewHolder.label_water = (TextView)convertView.findViewById (R.id.label_water);
				viewHolder.label_muscle = (TextView)convertView.findViewById (R.id.label_muscle);
				viewHolder.label_bonemass = (TextView)convertView.findViewById (R.id.label_bonemass);
				viewHolder.label_manual = (TextView)convertView.findViewById (R.id.label_manual);
				convertView.setTag (viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}

			// The stored date is read as yyyy-MM-dd and rewritten in Constants.DATE_FORMAT; the
			// stored time is a full timestamp and only its clock part is kept.
			try {
				// Set the date
				dateFormat = new SimpleDateFormat ("yyyy-MM-dd", Locale.getDefault ());
				gewichtDate = listItem.getMeasurementDate();
				gewichtDateTime = dateFormat.parse (gewichtDate);
				dateFormat = new SimpleDateFormat (Constants.DATE_FORMAT, Locale.getDefault ());
				gewichtDate = dateFormat.format (gewichtDateTime);

				// Set the time
				gewichtTime = listItem.getMeasurementTime();
				dateFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss", Locale.getDefault ());
				gewichtDateTime = dateFormat.parse(gewichtTime);

				// With a time part of 14:05:30, "24…" gives 14:05 and "12…" gives 02:05 PM in an
				// English locale; if TIME_FORMAT starts with neither, the full yyyy-MM-dd HH:mm:ss
				// pattern from above stays in use.
				if (Constants.TIME_FORMAT.startsWith ("24")) {
					dateFormat = new SimpleDateFormat ("HH:mm", Locale.getDefault ());
				} else if (Constants.TIME_FORMAT.startsWith("12")) {
					dateFormat = new SimpleDateFormat ("hh:mm a", Locale.getDefault ());
				}
				gewichtTime = dateFormat.format (gewichtDateTime);

			} catch (ParseException e) {
				// After a parse failure the labels show whatever the scratch fields hold: the raw
				// date string if the first parse failed, and the time bound for an earlier row if
				// the date went through.
				Log.e (TAG, "getView()", e);
				log.error ("getView() - ", e);
			}

			// Any format other than METRIC shows pounds here, unlike the header code, which checks
			// for IMPERIAL explicitly.
			if (Constants.METRIC_FORMAT.equals (Constants.METRIC)) {
				temp = "" + listItem.getWeightKg();
			} else {
				temp = "" + listItem.getWeightPound();
			}

			// String concatenation never gives null, so each of these checks comes down to the
			// parsed value being above zero; 0 or a negative value is shown as "-".
			if (temp != null && temp.length() > 0 && Float.valueOf(temp) > 0.0) {
				strLb = temp;
			} else {
				strLb = "-";
			}

			temp = "" + listItem.getBMI();
			if (temp != null && temp.length() > 0 && Float.valueOf(temp) > 0.0) {
				strBmi = temp;
			} else {
				strBmi = "-";
			}

			temp = "" + listItem.getBodyFatPct();
			if (temp != null && temp.length() > 0 && Float.valueOf(temp) > 0.0) {
				strBodyfat = temp;
			} else {
				strBodyfat = "-";
			}

			temp = "" + listItem.getWaterPct();
			if (temp != null && temp.length() > 0 && Float.valueOf(temp) > 0.0) {
				strWaterpct = temp;
			} else {
				strWaterpct = "-";
			}

			temp = "" + listItem.getMusclePct();
			if (temp != null && temp.length() > 0 && Float.valueOf(temp) > 0.0) {
				strMusclepct = temp;
			} else {
				strMusclepct = "-";
			}

			temp = "" + listItem.getBoneMassKg();
			if (temp != null && temp.length() > 0 && Float.valueOf(temp) > 0.0) {
				strBonemass = temp;
			} else {
				strBonemass = "-";
			}

			final String isAddedManually = listItem.getAddedManually();

			TableRow row = new TableRow(getApplicationContext());
			row.setWeightSum(32.5f);
			row.setBackgroundColor(Color.WHITE);
			row.setMinimumHeight(Constants.heightFactor);
			// Alternating colors by position: row 3 is odd and gets #055678, row 4 gets #033042.
			// Every label is colored on each call because rows are recycled.
			if (position % 2 != 0) {
				color = Color.parseColor("#055678");
			} else {
				color = Color.parseColor("#033042");
			}
			viewHolder.label_date_range.setBackgroundColor(color);
			viewHolder.label_date_range.setText(gewichtDate);

			viewHolder.label_time.setBackgroundColor(color);
			viewHolder.label_time.setText(gewichtTime);

			viewHolder.label_weight.setBackgroundColor(color);
			if(strLb.equals("-")) {
				viewHolder.label_weight.setText(strLb);
			}else {
				// Weight goes through GewichtCalculations.getCulturedNo, while the other numbers
				// use the plain one-decimal format below.
				viewHolder.label_weight.setText(GewichtCalculations.getCulturedNo(GewichtDataLandscape.this, Double.valueOf(strLb)));
			}

			viewHolder.label_bmi.setBackgroundColor(color);
			if(strBmi.equals("-")) {
				viewHolder.label_bmi.setText(strBmi);
			}else {
				// "%,.1f" uses the default locale, so 23.46 becomes 23.5, or 23,5 in a locale with
				// a decimal comma, and thousands get group separators.
				viewHolder.label_bmi.setText(String.format("%,.1f", Double.valueOf(strBmi)));
			}

			viewHolder.label_bodyfat.setBackgroundColor(color);
			if(strBodyfat.equals("-")) {
				viewHolder.label_bodyfat.setText(strBodyfat);
			}else {
				viewHolder.label_bodyfat.setText(String.format("%,.1f", Double.valueOf(strBodyfat)));
			}

			viewHolder.label_water.setBackgroundColor(color);
			if(strWaterpct.equals("-")) {
				viewHolder.label_water.setText(strWaterpct);
			}else {
				viewHolder.label_water.setText(String.format("%,.1f", Double.valueOf(strWaterpct)));
			}

			viewHolder.label_muscle.setBackgroundColor(color);
			if(strMusclepct.equals("-")) {
				viewHolder.label_muscle.setText (strMusclepct);
			}else {
				viewHolder.label_muscle.setText (String.format("%,.1f", Double.valueOf(strMusclepct)));
			}

			viewHolder.label_bonemass.setBackgroundColor(color);
			if(strBonemass.equals("-")) {
				viewHolder.label_bonemass.setText (strBonemass);
			}else {
				viewHolder.label_bonemass.setText (String.format("%,.1f", Double.valueOf(strBonemass)));
			}

			String isAdded = "-";
			// Only the exact string "1" counts as manual and shows a check mark; any other value
			// shows "-".
			if (isAddedManually.equals("1")) {
				isAdded = Html.fromHtml("&#x2713").toString();
			}
			viewHolder.label_manual.setBackgroundColor(color);
			viewHolder.label_manual.setText(isAdded);

			return convertView;
		}
	}
}
