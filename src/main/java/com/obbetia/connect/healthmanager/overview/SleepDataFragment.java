/*
 * Shows the user's sleep records as a list of rows, each with a date, the total sleep, the
 * percentage of the sleep goal and a timeline button. A background AsyncTask queries
 * SleepDataHelper for Constants.USER_ID and refills the shared listData that DataListAdapter
 * wraps. Reloads run one second after the view is created, in onResume when certain Constants
 * flags are set, on bus events and on OK results from the add or edit screen. The fragment is
 * registered with the BleApi notification bus only between onResume and onPause, so its @Subscribe
 * handlers run only while it is resumed.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdateDataTableHeaderEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepDataTableEvent;
import com.obbetia.connect.healthmanager.core.json.SleepMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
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

/**
 * 
 * SleepDataFragment is to show the sleep data.
 * 
 */
public class SleepDataFragment extends Fragment {
	
	/**
	 * Logging objects
	 */
	private static final String TAG = SleepDataFragment.class.getSimpleName();
	private final Logger log = LoggerFactory.getLogger(SleepDataFragment.class);
	
	/** View objects. */
	private ProgressBar progressBar = null;
	
	/** Database object. */
	private SleepDataHelper sleepDataHelper = null;
	/** UI objects. */
	private ListView lstDataList = null;
	private TextView lblDate;
	private TextView lblHours;
	private TextView lblTarget;
	private TextView lblTimeline;
	private Button buttonAddManualRecord;
	/** View objects. */
	private View sleepDataFragment = null;
	
	/** Adapter objects. */
	private DataListAdapter adapter = null;
	/** ArrayList . */
	private List<SleepMeasurements> listData = new ArrayList<SleepMeasurements>();
	
	/** Variable objects.*/
	private String sleep_date;
	/**
	 * Shared with DataListAdapter.getView, which replaces it with a parsing format and then a
	 * display format on every row bind.
	 */
	private SimpleDateFormat dateFormat;
	
	/** A Handler allows you to send and process Message and Runnable objects associated with a thread's MessageQueue. */
	private Handler mHandler = new Handler();
	
	/**
	 * Fragments need a public no-argument constructor so the system can re-create them.
	 */
	public SleepDataFragment(){
		
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 // The root view is kept in a field so SleepTableDataTask.onPreExecute can find the
		 // progress bar, or cancel itself if no view was created yet.
		 sleepDataFragment = inflater.inflate(R.layout.sleepdata_list_item, container, false);
		  
		 progressBar = (ProgressBar) sleepDataFragment.findViewById(R.id.progressBar);
		 
		 lblDate = (TextView)sleepDataFragment.findViewById(R.id.label_date_range);
			
		 lblHours = (TextView)sleepDataFragment.findViewById(R.id.label_hours);
		 
		 lblTarget = (TextView)sleepDataFragment.findViewById(R.id.label_target);
			
		 lblTimeline = (TextView)sleepDataFragment.findViewById(R.id.label_timeline);
		 
		 // onResume creates the helper again if this field is still null.
		 sleepDataHelper = new SleepDataHelper(getActivity());
		 
		 buttonAddManualRecord = (Button)sleepDataFragment.findViewById(R.id.button_add);
		 buttonAddManualRecord.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				   // Request code 1017 marks a new record. onActivityResult matches it and 1018.
				   // Because the activity starts the screen, this fragment's onActivityResult sees
				   // the result only if the host activity passes it on.
				   Constants.IS_NEW_TASK = true;
				   Constants.activityContext = getActivity();
				   
				   Intent intActivity = new Intent(getActivity(), SleepUpdateData.class);
				   intActivity.putExtra("isUpdatedRecord", false);
				   intActivity.putExtra("orientation", 0);
				   getActivity().startActivityForResult(intActivity, 1017);
			   
			}
		});
		 lstDataList = (ListView) sleepDataFragment.findViewById(R.id.lstSleepPortrait);
		  	 
		 adapter = new DataListAdapter(getActivity(), R.layout.sleep_portrait_list_item, listData);
		 lstDataList.setAdapter(adapter);
		 
		 lstDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				// The position indexes listData directly. This works because the adapter wraps the
				// same list and the list view adds no header rows.
				SleepMeasurements measurement = listData.get(position); 
				Constants.IS_NEW_TASK = true;
				Constants.activityContext = getActivity();
				
				  Intent intent = new Intent(getActivity(), SleepUpdateData.class);
	               intent.putExtra("isUpdatedRecord", true);
	               // An edit sends the record's sleep master id with request code 1018, and a new
	               // record sends none.
	               intent.putExtra("id", measurement.getSleepMasterId());
	               intent.putExtra("orientation", 0);
	               getActivity().startActivityForResult(intent, 1018);
				  
				
			}
		});
		  
		// The first load passes false, so its onPostExecute never starts a sync upload. Later
		// reloads pass true.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				new SleepTableDataTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, false);
				
			}
		}, 1000);
		
		return sleepDataFragment;
	}
	
	
    /** Data list adapter. */
	private class DataListAdapter extends ArrayAdapter<SleepMeasurements> {
		/** List of measurements. */
		private List<SleepMeasurements> data = null;
		/** Inflater. */
		private LayoutInflater inflater = null;
		/** Values shown in a row. */
		private String strHours = "";
		/**
		 * Scratch values for the row being bound. getView overwrites them on every call, so they
		 * hold meaning only during one call.
		 */
		private String strTarget = "";
		private Date sleepDate = null;
		private String temp = "";
		private int color = 0;
		
		/**
		 * Constructor.
		 * @param context
		 * @param resource
		 * @param objects
		 */
		public DataListAdapter(Context context, int resource, List<SleepMeasurements> objects) {
			super(context, resource, objects);
			data = objects;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			SleepMeasurements listItem = data.get(position);
			
				// ViewHolder pattern: child views are looked up once per inflated row and then
				// reused from the tag when the row is recycled.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.sleep_portrait_list_item, null);
					
					holder.label_date_range = (TextView) convertView.findViewById(R.id.label_date_range);
			    	holder.label_hours = (TextView) convertView.findViewById(R.id.label_hours);
			    	holder.label_target = (TextView) convertView.findViewById(R.id.label_target);
			    	holder.imageButton_timeline = (ImageButton) convertView.findViewById(R.id.image_button_timeline);
			    	holder.linearLayout_TimeLine = (LinearLayout)convertView.findViewById(R.id.linearlayout_timeline);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				 
				// Stored dates use yyyy-MM-dd HH:mm:ss and are shown in Constants.DATE_FORMAT.
				// sleep_date gets the raw string before parsing, so a ParseException leaves the
				// unformatted stored date on screen.
				try {
					dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					sleep_date = listItem.getDate();
					sleepDate = dateFormat.parse(sleep_date);					
					dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
					sleep_date = dateFormat.format(sleepDate);
			 	} 
			 	catch (ParseException e) {
			 		Log.e(TAG, "getView()", e);
			 		log.error("getView() - ",e);
			 	}
				
				// The total is treated as minutes: strHours is later parsed with Integer.parseInt
				// and formatted by Utilities.convertMinutesIntoTime.
				temp = listItem.getTotalSleep()+"";
				if(temp!=null && temp.length() > 0)
					strHours = temp;
				else
					strHours = "-";
				
				temp = listItem.getGoalSleep()+"";
				if(temp!=null && temp.length() > 0)
					strTarget = temp;
				else
					strTarget = "-";
				
				// Rows alternate backgrounds: odd positions get #055678 and even positions get
				// #033042. The color goes on every cell and the timeline container.
				if (position % 2 != 0){
		        	color = Color.parseColor("#055678");
		      	}
		    	else{
		        	color = Color.parseColor("#033042");
		       }
								
		    	holder.label_date_range.setBackgroundColor(color);
		    	holder.label_date_range.setText(sleep_date);
		    	
		    	holder.label_hours.setBackgroundColor(color);
		    	if(strHours.equals("-")){
		    		holder.label_hours.setText(strHours);
		    	}
		    	else{
		    		holder.label_hours.setText(Utilities.convertMinutesIntoTime(Integer.parseInt(strHours), true));
		    	}
		    	    	
		    	holder.label_target.setBackgroundColor(color);
		    	
		    	if(strTarget.equals("-")){
		    		holder.label_target.setText(strTarget);
		    	}
		    	else{
		    		// Percent of goal = 100 × total / goal, cut down to an int. For example, total
		    		// 420 and goal 480 give 87.5, shown as "87 %". A total of 0 takes the "0 %"
		    		// branch.
		    		double goalSleep=100;
		    		goalSleep=goalSleep*Double.parseDouble(strHours);
		    		goalSleep=goalSleep/Double.parseDouble(strTarget);
		    		if(goalSleep==0){
		    			holder.label_target.setText("0 %");
		    		}
		    		else{
		    		holder.label_target.setText((int)goalSleep+ " %");		
				}
		    	}

		    	holder.linearLayout_TimeLine.setBackgroundColor(color);
			    	
		    	// A focusable child in a ListView row takes clicks away from the row, so this
		    	// keeps the row's item click working.
		    	holder.imageButton_timeline.setFocusable(false);
		    	
				// Only records not added by hand get the timeline icon. Manual rows use INVISIBLE
				// rather than GONE, so their column keeps its width.
				if(!listItem.isIsAddedManually())
				{
					holder.imageButton_timeline.setImageDrawable(getResources().getDrawable(R.drawable.timelineicon));
					holder.imageButton_timeline.setVisibility(View.VISIBLE);
				}
				else
				{
					 holder.imageButton_timeline.setVisibility(View.INVISIBLE);
				}
				
				// The listener is set again on every bind, so a recycled row opens the timeline
				// for its current position, not the one it was first built for.
				holder.imageButton_timeline.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {	
			    		Intent intent = new Intent(getActivity(),SleepTimeLine.class);
			    		intent.putExtra("position", position);
			    		intent.putExtra("from", SleepTimeLineFragment.FROM_DATA_LISTING);
			    		startActivity(intent);	
					}
				});
				
			return convertView;
		}
	}
	
	/** View holder object. */
	private class ViewHolder {
		/** Items. */
		public TextView label_date_range;
		public TextView label_hours;
		public TextView label_target;
		public ImageButton imageButton_timeline;
		public LinearLayout linearLayout_TimeLine;
	}
	
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		if(getActivity()!=null)
		{
			// Any of these flags triggers one header relabel and a delayed reload with status
			// true. The flags are cleared right away, so the next resume doesn't reload again for
			// the same change.
			if(Constants.isMetricUnit || Constants.isSleepDataFragmentUpdate || Constants.isSleepRecordAddedOrUpdated || Constants.isDateTimeFormatChange)
			{
			updateView();
			Constants.isMetricUnit = false;
			Constants.isSleepRecordAddedOrUpdated = false;
			Constants.isSleepDataFragmentUpdate = false;
			Constants.isDateTimeFormatChange = false;
			
					mHandler.postDelayed(new Runnable() {
				
						@Override
				
						public void run() {
							SleepTableDataTask sleepTableDataTask = new SleepTableDataTask();
							sleepTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
						
						}
					}, 1000);
		     }
			
			// The helper is needed by SleepTableDataTask.doInBackground, so it is rebuilt here if
			// the view was never created.
			if(sleepDataHelper==null)
				 sleepDataHelper=new SleepDataHelper(getActivity());
	    }
		// Pairs with the unregister in onPause. Both bus handlers depend on this registration.
		BleApi.getNotificationInstance().register(this);
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		
		BleApi.getNotificationInstance().unregister(this);
		
	}


	/**
	 * This methods is called when updating the datatable.
	 * @param event UpdateSleepDataTableEvent
	 */
	@Subscribe
	public void onUpdateDataTable(UpdateSleepDataTableEvent event)
	{
		// The event may arrive off the main thread, and an AsyncTask must be started from the UI
		// thread, so the start is posted there.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				SleepTableDataTask sleepTableDataTask = new SleepTableDataTask();
				sleepTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
				Constants.isSleepRecordAddedOrUpdated=false;
				
			
			}
		});
		
	}
	
	
	/**
	 * This method is called when you want to update the components in the view.
	 */
	public void updateView()
	{
		// Each label is checked for null because updateView can run before onCreateView has
		// assigned the views.
		if(lblDate!=null)
		lblDate.setText(R.string.SleepDatalist_lblDate);
		
		if(lblHours!=null)
		 lblHours.setText(R.string.SleepDatalist_lblHours);
		 
		if(lblTarget!=null)
		 lblTarget.setText(R.string.SleepDatalist_lblTarget);
		 
		if(lblTimeline!=null)
		 lblTimeline.setText(R.string.SleepDatalist_lblTimeLine);
		
		if(buttonAddManualRecord!=null)
		buttonAddManualRecord.setText(R.string.data_manually);
		
	}
	
	
   /**
    * Reloads the table after a record was added or updated manually.
    *
    */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		   // Both request codes are handled the same way and need RESULT_OK plus a non-null
		   // Intent. The graph and gauge flags are set for other screens, and
		   // isSleepRecordAddedOrUpdated is cleared so onResume doesn't load the table a second
		   // time.
		   if (resultCode == Activity.RESULT_OK && requestCode == 1018) 
		   {  
	            if (data != null) 
	            {
	            	Constants.isSleepGraphNeedToUpdate=true;
					Constants.UPDATE_SLEEP_GUAGE=true;	
					Constants.isSleepRecordAddedOrUpdated=false;
					SleepTableDataTask sleepTableDataTask = new SleepTableDataTask();
					sleepTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
			}
        	}
	 	else if (resultCode == Activity.RESULT_OK && requestCode == 1017) 
	 	   {
	         if (data != null) 
	         {
	         	Constants.isSleepGraphNeedToUpdate=true;
				Constants.UPDATE_SLEEP_GUAGE=true;	
				Constants.isSleepRecordAddedOrUpdated=false;
				SleepTableDataTask sleepTableDataTask = new SleepTableDataTask();
				sleepTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
		}
	 	   }
	        
	        }
	
	
	/**
	 *  Refreshes the header labels and reloads the table.
	 * @param event UpdateDataTableHeader
	 */
	@Subscribe
	public void onUpdateDataTableHeader(UpdateDataTableHeaderEvent event)
	{
		// Labels are redrawn at once, and the table reloads one second later with status true.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				updateView();
				
				mHandler.postDelayed(new Runnable() {
					
					@Override
			
					public void run() {
						SleepTableDataTask sleepTableDataTask = new SleepTableDataTask();
						sleepTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
					
					}
				}, 1000);
			}
		});
	}
	
	
	/** AsyncTask object. */
	private class SleepTableDataTask extends AsyncTask<Boolean, Void, ArrayList<SleepMeasurements>>
	{
		Boolean status;

		@Override
		protected ArrayList<SleepMeasurements> doInBackground(Boolean... params){
			status=params[0];
			// A task cancelled in onPreExecute returns null here. AsyncTask then calls onCancelled
			// instead of onPostExecute, so the null result never reaches listData.
			if(isCancelled())
				return null;
			else
				return sleepDataHelper.selectSleepMeasurementsByUserId(Constants.USER_ID);
		}
		
		@Override
		protected void onPostExecute(ArrayList<SleepMeasurements> sleepMeasurementsList) {
			
			if(progressBar!=null)
				progressBar.setVisibility(View.GONE);
			// The list is cleared and refilled in place rather than replaced, because the adapter
			// holds a reference to this same list object.
			listData.clear();
			listData.addAll(sleepMeasurementsList);
			adapter.notifyDataSetChanged();
			
			 BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity)getActivity();
				if(baseFragmentActivity != null)
				{
					// An upload is requested only for non-guest users with internet access, and
					// only for loads started with status true.
					if(!Constants.IS_GUEST && baseFragmentActivity.haveInternet() && status)
						baseFragmentActivity.callSyncUploadRequest(getActivity());
				}
			
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void onPreExecute() {
			// If no view exists yet, the task cancels itself. Otherwise the progress bar is looked
			// up again and shown until onPostExecute hides it.
			if(sleepDataFragment==null)
				cancel(true);
			else{
			progressBar = (ProgressBar) sleepDataFragment.findViewById(R.id.progressBar);
			progressBar.setVisibility(View.VISIBLE);
			}
		}
	}

}
