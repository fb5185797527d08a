/*
 * Shows the detail rows of one activity-sensor measurement, chosen by an id passed in the
 * launching intent, in a table with one row per recorded interval. onCreate formats the header
 * date, binds a ListView to a DataListAdapter over the shared listData list, and posts a
 * background load one second later. onResume posts another load, so a fresh launch queues two.
 * ActivityTableDataTask reads the rows off the UI thread, then refills listData in place and
 * notifies the adapter. While resumed, the activity is registered on the BLE notification bus,
 * whose table and header events trigger reloads, and tapping a row opens ActivityUpdateData for
 * that row.
 */
package com.obbetia.connect.healthmanager.overview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdateActivityDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateDataTableHeaderEvent;
import com.obbetia.connect.healthmanager.core.json.ASMeasurementDetail;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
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

public class AS50DataListing extends BaseActivity {

	/**
	 * TAG goes to the Android log, while log sends the same getView failures to slf4j.
	 */
	private static final String TAG = AS50DataListing.class.getSimpleName();	
	private final Logger log = LoggerFactory.getLogger(AS50DataListing.class);
	private ProgressBar progressBar = null;
	private TextView tvTime = null,tvNormalSteps = null, tvIntensiveSteps = null, tvNormalDuration=null, tvIntensiveDuration=null, tvMeasurementDate=null;
	private SimpleDateFormat dateFormat = null;
	private ActivitySensorDataHelper activityDataHelper = null;
	private ListView lstDataList = null;
	private DataListAdapter adapter = null;
	/**
	 * The adapter keeps this same list object as its data, so clear and addAll on it change what
	 * the list shows; assigning a new list to this field would detach it from the adapter.
	 */
	private List<ASMeasurementDetail> listData = new ArrayList<ASMeasurementDetail>();
	private Handler mHandler = new Handler();
	/**
	 * Stays 0 when the intent carries no id, and is the key ActivityTableDataTask loads by.
	 */
	private int activityMeasurementId = 0;
	private String measurementDate = "";
	private int orientation = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_as50_data_listing_potrait);
		Drawable myDrawable = getResources().getDrawable(R.drawable.navigationbar);
		getActionBar().setBackgroundDrawable(myDrawable);
		getActionBar().setTitle("");
		getActionBar().setDisplayShowHomeEnabled(false);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			// measurementDate is expected in "yyyy-MM-dd HH:mm:ss", and orientation is only passed
			// on to the edit screen.
			activityMeasurementId = extras.getInt("id");
			measurementDate = extras.getString("measurementDate");
			orientation = extras.getInt("orientation");
		}
		
			
			progressBar = (ProgressBar) findViewById(R.id.progressBar);
			tvTime = (TextView) findViewById(R.id.tvTime);
			tvNormalSteps = (TextView) findViewById(R.id.tvNormalSteps);
			tvIntensiveSteps = (TextView) findViewById(R.id.tvIntensiveSteps);
			tvNormalDuration = (TextView) findViewById(R.id.tvNormalDuration);
			tvIntensiveDuration = (TextView) findViewById(R.id.tvIntensiveDuration);
			tvMeasurementDate = (TextView) findViewById(R.id.tvMeasurementDate);
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			Date dt;
			// If the incoming date does not parse, the header falls back to the current date and
			// time instead of failing.
			try {
				dt = dateFormat.parse(measurementDate);
			} catch (ParseException e) {
				dt = new Date();
				e.printStackTrace();
			}
			// The field is switched to the display pattern for the header; getView later
			// overwrites the same field with its own formatters.
			dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
			measurementDate = dateFormat.format(dt);
			if (tvMeasurementDate != null) {
				tvMeasurementDate.setText(measurementDate);
			}
			
			activityDataHelper = new ActivitySensorDataHelper(AS50DataListing.this);
			lstDataList = (ListView) findViewById(R.id.lstActivityPortrait);
			// listData starts empty, so the list shows no rows until the first delayed load
			// finishes.
			adapter = new DataListAdapter(AS50DataListing.this, R.layout.activity_as50_data_portrait_list_item, listData);
			lstDataList.setAdapter(adapter);

			lstDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(
						AdapterView<?> parent,
						View view,
						int position,
						long id) {
					// position indexes listData directly, which is the same list the adapter draws
					// from.
					ASMeasurementDetail activityDetail = listData.get(position);
					Log.d(TAG, activityDetail.getSource());
					// Global flags in Constants are set before the edit screen starts; finish sets
					// IS_NEW_TASK again.
					Constants.IS_NEW_TASK = true;
					Constants.activityContext = AS50DataListing.this;
					Intent intent = new Intent(AS50DataListing.this,ActivityUpdateData.class);
					intent.putExtra("isUpdatedRecord",true);
					intent.putExtra("id",activityDetail.getASMeasurementDetailId());
					intent.putExtra("orientation",orientation);
					intent.putExtra("measurementSource",activityDetail.getSource());
					intent.putExtra("isAS50Record",true);
					intent.putExtra("isAddedManually",activityDetail.isIsAddedManually());
					// onActivityResult is empty, so edits show up through the reload that onResume
					// posts or through a bus event, not through the result.
					startActivityForResult(intent, 1020);
				}
			});

			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The one-second delay runs the load after setup, and the Boolean argument is
					// ignored by doInBackground.
					new ActivityTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[] { false });
				}
			}, 1000);

	}

	 @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay();
	    }

	@Override
	public void onResume() {
		super.onResume();

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				new ActivityTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[] { false });
			}
		}, 1000);
		// The load posted above runs a second later on the UI thread, after this check has made
		// sure a helper exists.
		if (activityDataHelper == null) {
			activityDataHelper = new ActivitySensorDataHelper(getApplicationContext());
		}	

		// Register and unregister are paired with onResume and onPause, so the @Subscribe methods
		// receive events only while the screen is in the foreground.
		BleApi.getNotificationInstance().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		BleApi.getNotificationInstance().unregister(this);
	}

	@Subscribe
	public void onUpdateDataTable(UpdateActivityDataTableEvent event) {
		// Bus events may arrive off the main thread, and AsyncTask must be started from the UI
		// thread, so the task is started inside runOnUiThread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {				
				ActivityTableDataTask activityTableDataTask = new ActivityTableDataTask();
				activityTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[] { true });
				// The flag is cleared as soon as the reload starts, not when it completes.
				Constants.isActivityRecordAddedOrUpdated = false;
			}
		});
	}
	
	/**
	 * Resets the column header texts from string resources; each view is null-checked before use.
	 */
	public void updateView() {
		if (tvTime != null) {
			tvTime.setText(R.string.ActivityDataList_Time);
		}
		if (tvNormalSteps != null) {
			tvNormalSteps.setText(R.string.ActivityDataList_StepsWalked);
		}
		if (tvIntensiveSteps != null) {
			tvIntensiveSteps.setText(R.string.ActivityDataList_StepsRun);
		}
		if (tvNormalDuration != null) {
			tvNormalDuration.setText(R.string.ActivityDataList_NormalDuration);
		}
		
		if (tvIntensiveDuration != null) {
			tvIntensiveDuration.setText(R.string.ActivityDataList_IntensiveDuration);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	@Subscribe
	public void onUpdateDataTableHeader(UpdateDataTableHeaderEvent event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Headers are refreshed at once, and the table reload follows one second later.
				updateView();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						
						ActivityTableDataTask activityTableDataTask = new ActivityTableDataTask();
						activityTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[] { true });
					}
				}, 1000);
			}
		});
	}
		
		@Override
		public void finish() {
			super.finish();
			Constants.IS_NEW_TASK = true;
		}
		
		/***
		 * Inner class for loading the measurement details of the selected record from the database into a list.
		 */
		private class ActivityTableDataTask extends AsyncTask<Boolean, Void, ArrayList<ASMeasurementDetail>> {
			
			@Override
			protected ArrayList<ASMeasurementDetail> doInBackground(Boolean... params) {		
				// The rows are read on a thread-pool thread so the database query does not block
				// the UI.
				return activityDataHelper.getAllMeasurementDetailsByASMeasurementMasterId(activityMeasurementId);
			}
			
			@Override
			protected void onPostExecute(ArrayList<ASMeasurementDetail> activitySensorMeasurementsList) {
				
				// onPostExecute runs on the UI thread, so the shared list and the adapter are
				// changed only there.
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);					
				}
				listData.clear();
				listData.addAll(activitySensorMeasurementsList);
				adapter.notifyDataSetChanged();				
			}
			
			@Override
			protected void onPreExecute() {				
				// The bar is looked up again and shown before every load, including event-driven
				// reloads.
				progressBar = (ProgressBar) findViewById(R.id.progressBar);
				progressBar.setVisibility(View.VISIBLE);				
			}		
		}
		
		
		/**
		 * Caches a row's TextViews in the row view's tag so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			
			public TextView tvTime,tvNormalSteps, tvIntensiveSteps, tvNormalDuration,tvIntensiveDuration;
		}

		/***
		 * Inner class for custom adapter, which is used for data population in list.
		 */
		private class DataListAdapter extends ArrayAdapter<ASMeasurementDetail> {
			
			/**
			 * Same object as the activity's listData.
			 */
			private List<ASMeasurementDetail> data = null;
			private LayoutInflater inflater = null;
			private Date date = null;
			/**
			 * These strings are adapter fields reused across getView calls; each call overwrites
			 * them before reading them.
			 */
			private String strStepRun = "", strStepWalk = "", strTime="", strNormalDuration="",strIntensiveDuraton="",temp ="";
			private int color;
			
				public DataListAdapter(Context context, int resource, List<ASMeasurementDetail> objects) {
					super(context, resource, objects);
					data = objects;
					inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
				    
					ASMeasurementDetail listItem = data.get(position);
					ViewHolder holder;
					
					// A new row is inflated and tagged with its holder; a recycled row reuses the
					// holder stored in its tag.
					if (convertView == null) {
						holder = new ViewHolder();
						convertView = inflater.inflate(R.layout.activity_as50_data_portrait_list_item, null);
						holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
						holder.tvNormalSteps = (TextView) convertView.findViewById(R.id.tvNormalSteps);
						holder.tvIntensiveSteps = (TextView) convertView.findViewById(R.id.tvIntensiveSteps);
						holder.tvNormalDuration = (TextView) convertView.findViewById(R.id.tvNormalDuration);
						holder.tvIntensiveDuration = (TextView) convertView.findViewById(R.id.tvIntensiveDuration);
						convertView.setTag(holder);
					}
					else {
						holder = (ViewHolder) convertView.getTag();
					}

					try {
						// The stored time is parsed with the database pattern, then shown with a
						// pattern picked by the prefix of Constants.TIME_FORMAT: 14:05 becomes
						// "14:05" for a "24" prefix or "02:05 PM" for a "12" prefix. With neither
						// prefix, the parse pattern stays in place and the full timestamp is
						// shown.
						dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					    date = dateFormat.parse(listItem.getMeasurementTime());
					    if (Constants.TIME_FORMAT.startsWith("24")) {
							dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());						
						} else if (Constants.TIME_FORMAT.startsWith("12")) {
							dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
						}
					    strTime = dateFormat.format(date);
			            // Concatenating with "" turns the numeric value into text, for example
			            // 1234 becomes "1234".
			            temp= listItem.getStepRun() + "";
						if (temp != null && temp.length() > 0) {
			            	strStepRun = temp;
			            }
			            else {
			            	strStepRun = "-";
			            }
			            temp =  listItem.getStepWalked() + "";
			            
			            if (temp != null && temp.length() > 0) {
							strStepWalk = temp;
						} else {
							strStepWalk = "-";
						}
			            
			            // The duration is divided by 60 and the result later goes to
			            // Integer.parseInt, so the quotient must print without a decimal point;
			            // for example, an integer 150 gives "2".
			            temp =  (listItem.getNormalDuration()/60) + "";
			            if (temp != null && temp.length() > 0) {
							strNormalDuration = temp;
						} else {
							strNormalDuration = "-";
						}
			            temp =  (listItem.getIntensiveDuration()/60) + "";
			            if (temp != null && temp.length() > 0) {
							strIntensiveDuraton = temp;
						} else {
							strIntensiveDuraton = "-";
						}
			        	// Odd positions get #055678 and even ones #033042. The color is set on
			        	// every call because recycled rows keep their old background.
			        	if (position % 2 != 0) {
			                color = Color.parseColor("#055678");
			            } else {
			            	color = Color.parseColor("#033042");
			            }

			        	holder.tvTime.setBackgroundColor(color);
			        	holder.tvTime.setText(strTime);

						if(strTime.equals("-")){
							holder.tvTime.setText(strTime);
							}else{
							holder.tvTime.setText(strTime);
							}
						holder.tvTime.setBackgroundColor(color);

						if(strStepWalk.equals("-")){
							holder.tvNormalSteps.setText(strStepWalk);							
							}else{
							// "%,.0f" adds locale grouping and drops decimals, for example "12345"
							// shows as "12,345" in an English locale.
							holder.tvNormalSteps.setText(String.format("%,.0f",Double.valueOf(strStepWalk)));
						}
		                holder.tvNormalSteps.setBackgroundColor(color);
						if(strStepRun.equals("-")){
							holder.tvIntensiveSteps.setText(strStepRun);								
							}else{
							holder.tvIntensiveSteps.setText(String.format("%,.0f",Double.valueOf(strStepRun)));
							}
			        	holder.tvIntensiveSteps.setBackgroundColor(color);

						if(strNormalDuration.equals("-")){
							holder.tvNormalDuration.setText(strNormalDuration);								
							}else{
							holder.tvNormalDuration.setText(Utilities.convertMinutesIntoTime(Integer.parseInt(strNormalDuration), true));
							}

						
		                holder.tvNormalDuration.setBackgroundColor(color);
		                
						if(strIntensiveDuraton.equals("-")){
							holder.tvIntensiveDuration.setText(strIntensiveDuraton);								
							}else{
							holder.tvIntensiveDuration.setText(Utilities.convertMinutesIntoTime(Integer.parseInt(strIntensiveDuraton), true));
						}
	
			        	holder.tvIntensiveDuration.setBackgroundColor(color);
					} catch (Exception e) {
						Log.e(TAG, "getView()", e);
						log.error("getView() - ", e);
					}
				
					return convertView;
				}
		}
}
