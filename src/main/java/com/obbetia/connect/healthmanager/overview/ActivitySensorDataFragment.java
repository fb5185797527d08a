/*
 * Shows the signed-in user's activity sensor measurements as a list, one row per measurement with
 * date, duration, steps and percent of goal. An AsyncTask loads rows from ActivitySensorDataHelper
 * off the UI thread into listData, which the adapter shares and redraws. Tapping a row opens an
 * editor or a detail listing, chosen by the row's device id and source. The add button opens the
 * editor for a result. Results, onResume flags and bus events all start a new load; loads started
 * with true also request a sync upload. The fragment shares state with other screens through
 * static Constants flags.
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
import com.obbetia.connect.healthmanager.core.events.UpdateActivityDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateDataTableHeaderEvent;
import com.obbetia.connect.healthmanager.core.json.ASMeasurement;
import com.obbetia.connect.healthmanager.core.json.ASMeasurementDetail;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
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

public class ActivitySensorDataFragment  extends Fragment
{
    private static final String TAG = ActivitySensorDataFragment.class.getSimpleName();
    /**
     * Request codes let onActivityResult tell an added record from an edited one; both lead to the
     * same reload.
     */
    private static final int REQUEST_ADD_RECORD = 1019;
    private static final int REQUEST_UPDATE_RECORD = 1020;
    private final Logger log = LoggerFactory.getLogger(ActivitySensorDataFragment.class);
    
	//Private view Objects

    private View activityDataFragment;

    //Private widgets
    private TextView lblDate = null;
    private ProgressBar progressBar = null;
    private TextView lblTarget = null;
    private TextView lblSteps = null;
    private TextView lblTime= null;
    private ActivitySensorDataHelper activityDataHelper =null;
    private Button buttonAddManualRecord;
    private ListView lstDataList = null;
    private DataListAdapter adapter = null;
    /**
     * The same list object is handed to the adapter, so the load task refreshes the screen by
     * clearing and refilling this list and then calling notifyDataSetChanged.
     */
    private List<ASMeasurement> listData = new ArrayList<ASMeasurement>();
    /**
     * A no-argument Handler posts to the looper of the thread that builds the fragment; it is used
     * only to delay the table loads by one second.
     */
    private Handler mHandler = new Handler();
    
    /**
     * Written by the adapter's getView for each row, so they only hold the values of the row drawn
     * last.
     */
    private SimpleDateFormat dateFormat;
    private String activity_date;
    
    
    @Override public View onCreateView(	LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
    	// attachToRoot is false because the fragment framework adds the returned view to the
    	// container itself.
    	activityDataFragment = inflater.inflate( R.layout.activity_sensor_data_potrait, container, false);
    	
        progressBar = (ProgressBar) activityDataFragment.findViewById(R.id.progressBar);
        lblSteps = (android.widget.TextView) activityDataFragment.findViewById(R.id.tvSteps);
        lblDate = (TextView) activityDataFragment.findViewById(R.id.tvDate);
        lblTarget = (TextView) activityDataFragment.findViewById(R.id.tvTarget);
        lblTime = (TextView) activityDataFragment.findViewById(R.id.tvTime);
        activityDataHelper =new ActivitySensorDataHelper(getActivity());
        buttonAddManualRecord = (Button) activityDataFragment.findViewById(R.id.button_add);
        
        buttonAddManualRecord.setOnClickListener(new View.OnClickListener() {
		
			
			@Override
			public void onClick(final View arg0) {
				// Static flags are set before the editor starts so the editor can read them.
				Constants.IS_NEW_TASK = true;
				Constants.activityContext = getActivity();
				//Calling ActivityUpdateData activity
				Intent intActivity = new Intent(getActivity(), ActivityUpdateData.class);
				intActivity.putExtra("isUpdatedRecord", false);
				intActivity.putExtra("orientation", 0);
				// Only an AW85 is paired (no AS80): the record is entered as an AS50 record
				if (Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() != null
						&& Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().length() > 0
						&& (Constants.currentUserAsDeviceSettingsForAS80.getMACAddress() == null
						|| Constants.currentUserAsDeviceSettingsForAS80.getMACAddress().equals("")))
				{
					intActivity.putExtra("isAS50Record", true);
				}
				// The result comes back to onActivityResult under REQUEST_ADD_RECORD, where a
				// RESULT_OK with non-null data reloads the table.
				startActivityForResult(intActivity, REQUEST_ADD_RECORD);
			}
		});
        
        
        lstDataList = (ListView) activityDataFragment.findViewById(R.id.lstActivityPortrait);
        
        // Fill listview with the measurements
        adapter = new DataListAdapter(getActivity(),R.layout.activity_sensor_data_portrait_list_item, listData);
        lstDataList.setAdapter(adapter);
        lstDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				
				Constants.IS_NEW_TASK = true;
				Constants.activityContext = getActivity();
				
                // pos indexes listData, which is the list the adapter draws, so the row and
                // measurement match.
                ASMeasurement measurement = listData.get(pos);
				
				int value = 0;
				// The source needs at least two characters, or substring throws; only this prefix
				// is used when the device id is 0.
				String measurementSource = measurement.getSource().substring(0, 2);
				value = measurement.getDeviceId();
				// With device id 0 the route depends on the source prefix: "PC" or "WE" opens the
				// listing, and any other source opens the editor for the first detail.
				if (value == 0)
				{
					if (measurementSource.equals("PC") || measurementSource.equals("WE"))
                    {
                        Intent intent = new Intent(
                                getActivity(), AS50DataListing.class);
                        intent.putExtra("id", measurement.getASMeasurementId());
                        intent.putExtra("measurementDate", measurement.getMeasurementDate());
                        startActivity(intent);
                    }
                    else
                    {
                        // get details for the id
                        ArrayList<ASMeasurementDetail> mAsMeasurementDetails = activityDataHelper.getAllMeasurementDetailsByASMeasurementMasterId(measurement.getASMeasurementId());

                        // With no detail rows the tap does nothing.
                        if(mAsMeasurementDetails!= null && mAsMeasurementDetails.size()>0)
                        {
                            // Only the first detail's id is passed to the editor, even when the
                            // measurement has several.
                            int asMeasurementDetailId = mAsMeasurementDetails.get(0).getASMeasurementDetailId();

                            //Calling ActivityUpdateData activity
                            Intent i = new Intent(getActivity(), ActivityUpdateData.class);
                            i.putExtra("isUpdatedRecord", true);
                            i.putExtra("id", asMeasurementDetailId);
                            i.putExtra("orientation", 0);
                            i.putExtra("measurementSource", measurement.getSource());
                            startActivityForResult(i, REQUEST_UPDATE_RECORD);
                        }
					} 
				} 
				else if(value==Enumeration.Device.AS80.getValue() || value==Enumeration.Device.AS81.getValue())
				{
					// get details for the id
                    ArrayList<ASMeasurementDetail> mAsMeasurementDetail = activityDataHelper.getAllMeasurementDetailsByASMeasurementMasterId(measurement.getASMeasurementId());

					if(mAsMeasurementDetail!= null && mAsMeasurementDetail.size()>0)
					{
					    int asMeasurementDetailId = mAsMeasurementDetail.get(0).getASMeasurementDetailId();
				
    					//Calling ActivityUpdateData activity
    					Intent i = new Intent(getActivity(), ActivityUpdateData.class);
    					i.putExtra("isUpdatedRecord", true);
    					i.putExtra("id", asMeasurementDetailId);
    					i.putExtra("orientation", 0);
                        i.putExtra("measurementSource", measurement.getSource());
    					startActivityForResult(i, REQUEST_UPDATE_RECORD);
                    }
				}
				else if(value == Enumeration.Device.AS50.getValue() || value == Enumeration.Device.AW85.getValue())
				{
				    Intent intent = new Intent( getActivity(), AS50DataListing.class);
                    intent.putExtra("id", measurement.getASMeasurementId());
                    intent.putExtra("measurementDate", measurement.getMeasurementDate());
                    startActivity(intent);
				}
				
				
			}
		});
        
    	// The first load runs one second after the view is built; false means no sync upload is
    	// requested after it.
    	mHandler.postDelayed(new Runnable() {

			public void run() {
				
				ActivityTableDataTask activityTableDataTask = new ActivityTableDataTask();
				activityTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Boolean[]{false});
				
			}
		}, 1000);
        
    
    	
        return activityDataFragment;
    }
    
    
	@Override
	public void onResume()
	{
		super.onResume();
		
		//If data or the date/time format changed then update the table
		if(getActivity() != null)
		{
			
			// Any of the three flags forces relabelling and a reload; isDateTimeFormatChange is
			// not cleared here, so it keeps forcing this on later resumes until code elsewhere
			// resets it.
			if(Constants.isActivityDataFragmentUpdate == true || Constants.isActivityRecordAddedOrUpdated == true || Constants.isDateTimeFormatChange == true)
			{
				//updating values
				updateView();
				
				Constants.isActivityRecordAddedOrUpdated = false;
				Constants.isActivityDataFragmentUpdate = false;
				
				mHandler.postDelayed(new Runnable() {

					public void run() {
						
						ActivityTableDataTask activityTableDataTask = new ActivityTableDataTask();
						activityTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Boolean[]{false});
						
					}
				}, 1000);
			}
			
			// Recreated in case the helper was never built.
			if(activityDataHelper == null)
	        {
				activityDataHelper = new ActivitySensorDataHelper(getActivity());
	        }
		}
		
		// Registering in onResume and unregistering in onPause means the two @Subscribe handlers
		// only receive events while the fragment is resumed.
		BleApi.getNotificationInstance().register(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();

        BleApi.getNotificationInstance().unregister(this);
	}

	
	@Subscribe
    public void onUpdateDataTable(final UpdateActivityDataTableEvent event)
    {
		// The load is started on the UI thread because an AsyncTask must be executed from the main
		// thread.
		getActivity().runOnUiThread(new Runnable()
        {
			@Override
			public void run() 
			{
		    	ActivityTableDataTask activityTableDataTask = new ActivityTableDataTask();
				activityTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Boolean[]{false});
				
				// Cleared so the next onResume does not start a second load for the same change.
				Constants.isActivityRecordAddedOrUpdated = false;
	    	}
		});
    	
	}

    /**
     *  update Header values for listview and detail listing
     */
    public void updateView()
    {
        // Each label is checked for null, so calling this before onCreateView only changes the
        // views that exist.
        if(lblDate!= null)lblDate.setText(R.string.Datalist_lblDate);
        if(lblTime!= null)lblTime.setText(R.string.Scale_DataEdit_Time);
        if(lblTarget!= null)lblTarget.setText(R.string.lbl_Target);
        if(lblSteps!= null)lblSteps.setText(R.string.lbl_Steps);
        if(buttonAddManualRecord!= null)buttonAddManualRecord.setText(R.string.data_manually);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		// Both request codes act only on RESULT_OK with non-null data; the reload passes true so a
		// sync upload follows the load.
		if(resultCode==Activity.RESULT_OK && requestCode==REQUEST_UPDATE_RECORD)
		{
			if(data!=null)
			{
                // These flags tell other screens to redraw the activity graph and gauge.
                Constants.isActivityGraphNeedToUpdate = true;
                Constants.UPDATE_ACTIVITY_GUAGE = true;
                // Reset so onResume does not reload again after this task has started.
                Constants.isActivityRecordAddedOrUpdated = false;
                
                ActivityTableDataTask activityTableDataTask = new ActivityTableDataTask();
                activityTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Boolean[]{true});
			}
		}
		else if(resultCode==Activity.RESULT_OK && requestCode==REQUEST_ADD_RECORD)
        {
            if(data!=null)
            {
                Constants.isActivityGraphNeedToUpdate = true;
                Constants.UPDATE_ACTIVITY_GUAGE = true;
                Constants.isActivityRecordAddedOrUpdated = false;
                
                ActivityTableDataTask activityTableDataTask = new ActivityTableDataTask();
                activityTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Boolean[]{true});
            }
        }
    }
    
    
    /**
     *  update header and data values for listview
     */
    @Subscribe
	public void onUpdateDataTableHeader(UpdateDataTableHeaderEvent event)
	{
    	 getActivity().runOnUiThread(new Runnable() {

 			@Override
 			public void run() {
 				
 				//update header labels
		    	updateView();
				
		    	// After the labels change, rows are reloaded a second later with a sync upload
		    	// request.
		    	mHandler.postDelayed(new Runnable() {

					public void run() {
						
						ActivityTableDataTask activityTableDataTask = new ActivityTableDataTask();
						activityTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Boolean[]{true});
						
					}
				}, 1000);
				
 			}
 		});
	}
	
	
	/**
	 * fill data for listview
	 *
	 */
	
	private class DataListAdapter extends ArrayAdapter<ASMeasurement>
    {
        /**
         * Holds the same list as listData, so rows always reflect the latest completed load.
         */
        private List<ASMeasurement> data = null;
        private LayoutInflater inflater = null;
        private Date activityDateTime= null;
        /**
         * These are shared across getView calls; if a date fails to parse, the row shows the
         * previous row's date, steps and time.
         */
        private String strSteps="",strTime="",temp="";
        private int color;
        
        public DataListAdapter(Context context, int resource, List<ASMeasurement> objects) {
        	super(context, resource, objects);
        	data = objects;
        	inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        @Override public View getView(final int position, View convertView,	ViewGroup parent)
        {
        	final ASMeasurement listItem = data.get(position);
            ViewHolder holder = null;
            
            // A new row view gets a ViewHolder stored as its tag, so recycled rows skip the
            // findViewById lookups.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.activity_sensor_data_portrait_list_item, null);
                holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
                holder.tvSteps = (TextView) convertView.findViewById(R.id.tvSteps);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                holder.tvTarget = (TextView) convertView.findViewById(R.id.tvTarget);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            
            try
            {    	
            	//Formatting date
            	dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
    			activityDateTime = dateFormat.parse(listItem.getMeasurementDate());
    			dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
    			activity_date = dateFormat.format(activityDateTime);

    			temp = listItem.getTotalSteps()+"";
    			if(temp!=null && temp.length()>0)
    			{
    				strSteps= temp;
    			} else {
					strSteps="-";
				}
    			
    			// Integer division by 60 gives whole minutes for convertMinutesIntoTime; for
    			// example 125 becomes "2", so leftover seconds are dropped.
    			temp = listItem.getTotalDuration()/60+"";
    			if(temp!=null && temp.length()>0)
    			{
    				strTime= temp;
    			}else {
					strTime="-";
				}
            }
            catch (ParseException e)
            {
                Log.e(TAG, "getView()", e);
                log.error("getView() - ", e);
            }
        	 
        	 
 		 
 			//Highlighting alternate rows
 			if(position%2 != 0)
 			{
 				color = Color.parseColor("#055678");
 			} 
 			else 
 			{
 				color = Color.parseColor("#033042");
 			}

 			holder.tvDate.setBackgroundColor(color);
 			holder.tvDate.setText(activity_date);
 			
 			if(strTime.equals("-"))
            {
 			    holder.tvTime.setText(strTime);
            }
            else
            {
                holder.tvTime.setText(Utilities.convertMinutesIntoTime(Integer.parseInt(strTime), true));
            }
 			holder.tvTime.setBackgroundColor(color);

 			if(strSteps.equals("-"))
            {
 			    holder.tvSteps.setText(strSteps);
            }
            else
            {
                // "%,.0f" adds the default locale's grouping separators and no decimals; with a
                // comma grouping separator 12345 steps shows as "12,345".
                holder.tvSteps.setText(String.format("%,.0f", Double.valueOf(strSteps)));
            }
 			holder.tvSteps.setBackgroundColor(color);
            
 			// Target stays 0% when the relevant goal is 0, which also avoids dividing by zero.
 			int target = 0;
 			int goalUnit = listItem.getGoalUnit();
			if(goalUnit == Enumeration.GoalUnit.Steps.getValue())
            {
			    if (listItem.getGoal() > 0) {
	 				// Integer percent of a step goal; 7500 steps against a goal of 10000 gives
	 				// 7500*100/10000 = 75, and the result can exceed 100.
	 				target = (listItem.getTotalSteps() * 100)/listItem.getGoal();
	 			}
            }
            else
            {
                if (listItem.getCalorieGoal() > 0)
                {
                    // Calorie goals scale consumption by 1000 before taking the percent; a
                    // consumption of 2 against a goal of 4000 gives 2*100*1000/4000 = 50,
                    // truncated to an int.
                    target = (int) ((listItem.getDailyCalConsumption()*100.0*1000.0)/listItem.getCalorieGoal());
                }
	 			
            }
 			holder.tvTarget.setText(target+"%");		
 			holder.tvTarget.setBackgroundColor(color);
 			
            return convertView;
        }
    }

	/**
	 * Caches the four text views of one row, attached to the row view as its tag.
	 */
	private class ViewHolder 
	{
		public TextView tvDate;
		public TextView tvSteps;
		public TextView tvTime;
		public TextView tvTarget;
	}
	
	/**
	 * The single Boolean argument says whether a sync upload is requested once the rows are shown.
	 */
	private class ActivityTableDataTask extends AsyncTask<Boolean, Void, ArrayList<ASMeasurement>> 
	{
		Boolean status;

		@Override
		protected ArrayList<ASMeasurement> doInBackground(Boolean... params) 
		{
			// Stored so onPostExecute can read it on the UI thread.
			status = params[0];
			// A task cancelled in onPreExecute skips the query; a cancelled AsyncTask calls
			// onCancelled instead of onPostExecute, so this null is never added to the list.
			return isCancelled() ? null : activityDataHelper.selectAllASMeasurementsByUserId(Constants.USER_ID);
		}

		@Override
		protected void onPostExecute(ArrayList<ASMeasurement> activitySensorMeasurementsList) 
		{
			if(progressBar != null)
				progressBar.setVisibility(View.GONE);

			// Clearing and refilling the shared list in place keeps the adapter on the same list
			// object.
			listData.clear();
			listData.addAll(activitySensorMeasurementsList);
			adapter.notifyDataSetChanged();
				
			BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) getActivity();
			//Synchronization request
			if (baseFragmentActivity != null && !Constants.IS_GUEST && baseFragmentActivity.haveInternet() && status)
			{
				baseFragmentActivity.callSyncUploadRequest(getActivity());
				
			}
		}

		@Override
		protected void onPreExecute()
		{
			// The progress bar is looked up again from the root view; without a root view the task
			// cancels itself and nothing is loaded.
			if(activityDataFragment != null)
			{
				// Showing progress circle
				progressBar = (ProgressBar) activityDataFragment.findViewById(R.id.progressBar);
				progressBar.setVisibility(View.VISIBLE);
			}
			else
			{
				cancel(true);
			}
		}
	}
}
