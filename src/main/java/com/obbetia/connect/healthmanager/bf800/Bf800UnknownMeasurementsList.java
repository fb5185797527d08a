/*
 * Shows the unknown measurements held by the connected scale as a checkable list, and lets the
 * current user assign the checked ones to themselves or delete them from the scale. When the
 * stored count is positive, onCreate polls the scale every 5 s under a progress dialog until an
 * UnknownMeasurementReceived event delivers the list. formatMeasurement turns that list into rows,
 * shown through SeparatedListAdapter and ListAdapter. Assigning and deleting run as one-at-a-time
 * chains: each BLE request waits for the scale's reply event before the next step runs. A
 * 60-second handler callback stops polling and dismisses the dialog if no reply comes.
 */
package com.obbetia.connect.healthmanager.bf800;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.Application.ApplicationMgmt;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import com.obbetia.connect.util.BaseActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.MeasurementReceived;
import com.dalnenor.bleapi.events.ScaleBatteriesLow;
import com.dalnenor.bleapi.events.UnknownMeasurementDeleted;
import com.dalnenor.bleapi.events.UnknownMeasurementReceived;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the Assign and Delete buttons itself; row clicks go through the anonymous listener set
 * in onCreate.
 */
public class Bf800UnknownMeasurementsList extends BaseActivity implements
		View.OnClickListener 
{
	
	private static  final	String				TAG				= Bf800UnknownMeasurementsList.class
																		.getSimpleName();
	private Button		btnAssign			= null;
	private Button		btnDelete			= null;
	private final Logger log = LoggerFactory.getLogger(Bf800UnknownMeasurementsList.class);
	/**
	 * Stays null when BleApi.getInstance throws, and then no polling, transfer mode or
	 * notification registration happens.
	 */
	private BleApi mBleApi = null;
	/**
	 * Backing list of the rows. ListAdapter is built over this same list object, so removing
	 * entries here and calling notifyDataSetChanged drops them from the screen. It is replaced
	 * wholesale on each UnknownMeasurementReceived.
	 */
	private ArrayList<ScaleMeasurement> unknownMeasurements = null;
	private SeparatedListAdapter		separatedListAdapter		= null;
	private List<String> sectionList = null;
	/**
	 * Raw measurements taken from Constants.BF800DeviceConfiguration, read by formatMeasurement.
	 */
	private List<com.obbetia.connect.healthmanager.core.json.ScaleMeasurement> scaleMeasurementList = null;
	/**
	 * Queue of the assign chain, sorted newest first. An entry leaves it only when the scale
	 * reports that entry's timestamp back.
	 */
	private List<ScaleMeasurement> measurementsToAssign = null;
	/**
	 * Queue of the delete chain; deleteNext removes its head before sending each request.
	 */
	private List<ScaleMeasurement> measurementsToDelete = null;
	private ListAdapter unknownMeasurementListAdapter = null;
	private ListView unknownMeasurementListView = null;
	/**
	 * Newest checked measurement, captured before the queue empties, so its weight can be written
	 * to the scale's user record once every assignment has finished.
	 */
	private ScaleMeasurement measurementToSaveOnScaleForUserIdentification = null;	
	/**
	 * True while a delete chain runs. onUnknownMeasurementDeleted advances only then, so delete
	 * confirmations caused by the assign chain do not pull entries from measurementsToDelete.
	 */
	private boolean deleteMode = false;
	/**
	 * onCreate and deleteMeasurements reuse an existing dialog; assignMeasurements always creates
	 * a new one.
	 */
	private ProgressDialog	progressDialog	= null;
	private SharedPreferences scaleBatteriesSharedPreferences = null;
	/**
	 * Poll task and timer created by startTimer; both are null when no polling runs.
	 */
	private TimerTask timerTask = null;
	private Timer timer = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bf800_unknown_measurements_screen);
		
		// The action bar shows only the navigation bar background, with an empty title and no home
		// icon.
		final Drawable testDrawable = getResources().getDrawable(
				R.drawable.navigationbar);
		getActionBar().setBackgroundDrawable(testDrawable);
		getActionBar().setTitle("");
		getActionBar().setDisplayShowHomeEnabled(false);
		
		scaleBatteriesSharedPreferences = getSharedPreferences("ScaleBatteriesPreferences",Context.MODE_PRIVATE);
		
		// Both buttons start disabled and grey; the row click listener enables them once a row is
		// checked.
		btnAssign = (Button) findViewById(R.id.btnMeasurementAssign);
		btnDelete = (Button) findViewById(R.id.btnMeasurementDelete);
		
		btnAssign.setOnClickListener(this);
		btnAssign.setEnabled(false);
		btnAssign.setTextColor(getResources().getColor(android.R.color.darker_gray));
				
		btnDelete.setOnClickListener(this);
		btnDelete.setEnabled(false);
		btnDelete.setTextColor(getResources().getColor(android.R.color.darker_gray));
		
		try
		{
			mBleApi = BleApi.getInstance(getApplicationContext());
			// Polls only when the stored count says the scale holds unknown measurements;
			// otherwise the list stays empty and no dialog appears.
			if(Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts() > 0)
			{
				startTimer();
				if(progressDialog == null)
				{
					progressDialog = new ProgressDialog(Bf800UnknownMeasurementsList.this);
					progressDialog.setTitle("");
					progressDialog.setCancelable(false);
					progressDialog.setMessage(getString(R.string.login_dialog_desc));
				}
				progressDialog.show();
				// After 60 000 ms without an answer, the timeout callback stops polling and
				// dismisses the dialog.
				mHandler.postDelayed(hideProgressBarOnRequestTimeOut,60*1000);
			}
		} 
		catch (BleNotEnableException e)
		{
			// Either exception leaves mBleApi null, and the screen still opens with an empty list.
			log.error(TAG+"Ble feature is not enabled : "+e.getMessage());
			e.printStackTrace();
		}
		catch (BleNotSupportedException e) 
		{
			log.error(TAG+"Ble feature is not enabled : "+e.getMessage());
			e.printStackTrace();
		}
		if (mBleApi != null)
		{
			mBleApi.setScaleDataTransferMode(1);
		}
		// Empty until the first UnknownMeasurementReceived replaces it with formatted rows.
		unknownMeasurements  = new ArrayList<Bf800UnknownMeasurementsList.ScaleMeasurement>();
		unknownMeasurementListView = (ListView) findViewById(R.id.measurementListView);
		unknownMeasurementListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			 @Override
			 public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			 {
				 // Toggles the clicked row and recounts all checked rows in one pass. Row 0 of the
				 // list is the section header, which isEnabled makes unclickable, so list position
				 // p maps to measurement p-1. For example, a click on position 3 toggles
				 // unknownMeasurements entry 2.
				 int counter = 0;
				 for(int x=0; x < unknownMeasurements.size(); x++)
				 {
					 ScaleMeasurement measurement = unknownMeasurements.get(x);
					 // position 0 is the section header
					 if((position-1) == x)
					 {
						
						 if(!measurement.isChecked())
						 {
							 measurement.setChecked(true);
						 }
						 else
						 {
							 measurement.setChecked(false);
						 }
					 }
					 if(measurement.isChecked())
					 {
						 counter++;
					 }
				 }
				 // Delete needs one checked row. Assign also needs a current user with a positive
				 // uuid. Both go grey again when nothing is checked.
				 if(counter > 0)
				 {
					 btnDelete.setEnabled(true);
					 btnDelete.setTextColor(getResources().getColor(android.R.color.white));
					 if(Constants.currentBF800User.getUuid() > 0)
					 {
					 	btnAssign.setEnabled(true);
					 	btnAssign.setTextColor(getResources().getColor(android.R.color.white));
					 }
				 }
				 else
				 {
					btnDelete.setEnabled(false);
					btnDelete.setTextColor(getResources().getColor(android.R.color.darker_gray));
					btnAssign.setEnabled(false);
					btnAssign.setTextColor(getResources().getColor(android.R.color.darker_gray));
				 }
				 // Refreshes both adapters so the checkbox shows the new state.
				 runOnUiThread(new Runnable() {
					
					@Override
					public void run() 
					{
						unknownMeasurementListAdapter.notifyDataSetChanged();
						separatedListAdapter.notifyDataSetChanged();
					}
				});
				Log.i(TAG, ""+unknownMeasurements.get((position-1)).getWeight());
			 }
	    });
	}
	private Handler	mHandler	= new Handler();
	/**
	 * Timeout callback posted with every progress dialog. The normal completion paths remove it
	 * first, so it fires only when the scale never answers.
	 */
	private Runnable	hideProgressBarOnRequestTimeOut	= new Runnable()
														{
															@Override
															public void run()
															{
																stopTimer();
																if (progressDialog != null && progressDialog.isShowing())
																{
																	progressDialog.dismiss();
																}																
																
															}
														};
	
	@Override
	public void onClick(View arg0) 
	{
		// Routes the two button clicks; other ids are ignored.
		switch (arg0.getId()) 
		{			
			case R.id.btnMeasurementAssign:
				assignMeasurements();	
				break;
			
			case R.id.btnMeasurementDelete:
				deleteMeasurements();
				break;
			
		default:
			break;
		}				
	}
	private void assignMeasurements()
	{
		// Without a current user (uuid not positive), the click does nothing.
		if(Constants.currentBF800User.getUuid() > 0)
		{
			// Clearing deleteMode makes onUnknownMeasurementDeleted ignore the delete
			// confirmations raised by this chain's own deletes.
			deleteMode = false;
			measurementsToAssign = new ArrayList<Bf800UnknownMeasurementsList.ScaleMeasurement>();
			for(int x=0; x < unknownMeasurements.size(); x++)
			{
				if(unknownMeasurements.get(x).isChecked())
				{
					measurementsToAssign.add(unknownMeasurements.get(x));
					
				}
			}	
			if(measurementsToAssign.size() > 0)
			{
				progressDialog = new ProgressDialog(Bf800UnknownMeasurementsList.this);
				progressDialog.setTitle("");
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getString(R.string.login_dialog_desc));
				progressDialog.show();
				mHandler.postDelayed(hideProgressBarOnRequestTimeOut,60*1000);
				
				// compareTo sorts newest first, so checked rows with timestamps 100 and 200 become
				// [200, 100]. The 200 entry is remembered for setUserWeight and is assigned first.
				Collections.sort(measurementsToAssign);
				measurementToSaveOnScaleForUserIdentification = measurementsToAssign.get(0);
				
				// Passing 0 starts the chain by sending the first assignment.
				deleteAndAssignNext(0);
			}
		}
	}
	/**
	 * Drives the assign chain. Called with 0, it sends the head of measurementsToAssign after 1 s.
	 * Called with a timestamp from a MeasurementReceived event, it deletes the matching entry from
	 * the scale, updates the stored counts and removes the entry from both lists. It then sends
	 * the next head, or finishes once the queue is empty.
	 */
	private void deleteAndAssignNext(int timeStamp)
	{
		if(timeStamp != 0)
		{
			for(int i=0; i < measurementsToAssign.size(); i++)
			{
				ScaleMeasurement scaleMeasurement = measurementsToAssign.get(i);
				// Matches on the timestamp cast to int, the same value assignMeasurementToUser was
				// given. If nothing matches, no entry is removed and the head is sent again.
				if((int)scaleMeasurement.getMeasurementTimeStamp() == timeStamp)
				{
					mBleApi.deleteUnknownMeasurement(scaleMeasurement.getMeasurementId());
					// Keeps the shared device configuration and the matching entry in
					// BleApi.allScaleList in step with the scale's count.
					Constants.BF800DeviceConfiguration.setUnknownMeasurementCounts(Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts()-1);
					for(DeviceClientRelationship deviceInfo:BleApi.allScaleList)
					{
						if(deviceInfo.getUdid().equals(Constants.BF800DeviceConfiguration.getUdid()))
						{
							deviceInfo.setUnknownMeasurementCounts(Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts());
							break;
						}
					}
					// The loop breaks right after removing by index, so it never walks the shifted
					// list.
					measurementsToAssign.remove(i);
					unknownMeasurements.remove(scaleMeasurement);
					break;
				}
			}
			if(measurementsToAssign.size() > 0)
			{
				deleteAndAssignNext(0);
			}
			else
			{
				// Runs 1 s later on the main handler and writes the newest assigned measurement to
				// the scale for the current user.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// Store the newest assigned measurement on the scale for user identification
						mBleApi.setUserWeight(Constants.currentBF800User.getUuid(), measurementToSaveOnScaleForUserIdentification.getWeight(), measurementToSaveOnScaleForUserIdentification.getBodyFatPct(), measurementToSaveOnScaleForUserIdentification.getMeasurementTimeStamp());												
					}
				},1000);
				// Every assigned row has left the list, so both buttons are disabled.
				btnDelete.setEnabled(false);
				btnDelete.setTextColor(getResources().getColor(android.R.color.darker_gray));
				btnAssign.setEnabled(false);
				btnAssign.setTextColor(getResources().getColor(android.R.color.darker_gray));
				try
				{
					// Cancels the 60-s timeout before dismissing, so it cannot fire after the
					// chain ends.
					mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				 runOnUiThread(new Runnable() {
						
						@Override
						public void run() 
						{
							unknownMeasurementListAdapter.notifyDataSetChanged();
							separatedListAdapter.notifyDataSetChanged();
						}
					});
				 if (progressDialog != null && progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
			}
		}
		else
		{
			// Sends the current head 1 s later. The chain then waits for MeasurementReceived,
			// which comes back through onAssignMeasurementFromTimestamp.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					ScaleMeasurement scaleMeasurement = measurementsToAssign.get(0);
					mBleApi.assignMeasurementToUser(Constants.currentBF800User.getUuid(), (int)scaleMeasurement.getMeasurementTimeStamp(), scaleMeasurement.getWeight(), scaleMeasurement.getImpedances(),scaleMeasurement.getMeasurementId());
				}
			},1000);
		}		
	}
	/**
	 * Starts the delete chain over every checked row. Unlike assignment, it needs no current user.
	 */
	private void deleteMeasurements()
	{
		deleteMode = true;
		measurementsToDelete = new ArrayList<Bf800UnknownMeasurementsList.ScaleMeasurement>();
		for(int x=0; x < unknownMeasurements.size(); x++)
		{
			if(unknownMeasurements.get(x).isChecked())
			{
				measurementsToDelete.add(unknownMeasurements.get(x));
				
			}
		}
		if(measurementsToDelete.size() > 0)
		{
			if(progressDialog == null)
			{
				progressDialog = new ProgressDialog(Bf800UnknownMeasurementsList.this);
				progressDialog.setTitle("");
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getString(R.string.login_dialog_desc));
			}
			progressDialog.show();
			mHandler.postDelayed(hideProgressBarOnRequestTimeOut,60*1000);
			// Sends the first delete; each UnknownMeasurementDeleted event calls deleteNext again
			// until the queue is empty.
			deleteNext();
		}
	}
	/**
	 * One step of the delete chain. The head is removed from the backing list and the queue before
	 * its delete request is sent, and the count is decremented as in the assign chain. With the
	 * queue empty, it resets the buttons, cancels the timeout, refreshes the list and dismisses
	 * the dialog.
	 */
	private void deleteNext()
	{
		if(measurementsToDelete.size() > 0)
		{
			ScaleMeasurement scaleMeasurement = measurementsToDelete.get(0);
			unknownMeasurements.remove(scaleMeasurement);
			measurementsToDelete.remove(0);
			mBleApi.deleteUnknownMeasurement(scaleMeasurement.getMeasurementId());			
			Constants.BF800DeviceConfiguration.setUnknownMeasurementCounts(Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts()-1);
			for(DeviceClientRelationship deviceInfo:BleApi.allScaleList)
			{
				if(deviceInfo.getUdid().equals(Constants.BF800DeviceConfiguration.getUdid()))
				{
					deviceInfo.setUnknownMeasurementCounts(Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts());
					break;
				}
			}			
			
		}
		else
		{
			btnDelete.setEnabled(false);
			btnDelete.setTextColor(getResources().getColor(android.R.color.darker_gray));
			btnAssign.setEnabled(false);
			btnAssign.setTextColor(getResources().getColor(android.R.color.darker_gray));
			try 
			{
				mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
			}
			catch (Exception e) {}			
			 runOnUiThread(new Runnable() {
					
					@Override
					public void run() 
					{
						unknownMeasurementListAdapter.notifyDataSetChanged();
						separatedListAdapter.notifyDataSetChanged();
					}
				});
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * Row adapter over the shared unknownMeasurements list. SeparatedListAdapter calls its
	 * four-argument getView, which ignores the section number.
	 */
	private class ListAdapter extends ArrayAdapter<ScaleMeasurement> 
	{

		private List<ScaleMeasurement> data;
		private LayoutInflater inflater;

		public ListAdapter(Context context, int textViewResourceId,
				List<ScaleMeasurement> objects) 
		{
			super(context, textViewResourceId, objects);
			data = objects;
			inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Reuses convertView when given, else inflates a row. It then binds date, formatted weight
		 * and checkbox from the row model, so a recycled view always shows the current isChecked.
		 */
		public View getView(int section, int position, View convertView,
				ViewGroup parent) 
		{
			ScaleMeasurement scaleMeasurement = data.get(position);
			if (convertView == null) 
			{
				convertView = inflater.inflate(R.layout.bf800_list_item, null);
			}
			TextView lblMeasurementDate = (TextView) convertView.findViewById(R.id.tvMeasurementDate);
			TextView lblWeight = (TextView) convertView.findViewById(R.id.tvWeight);
			CheckBox chkMeasurement  = (CheckBox) convertView.findViewById(R.id.chkMeasurement);
			lblMeasurementDate.setText(scaleMeasurement.getMeasurementDate());
			lblWeight.setText(String.valueOf(scaleMeasurement.getFormatedWeight()));
			chkMeasurement.setChecked(scaleMeasurement.isChecked());
			return convertView;
		}

	}
	
	/**
	 * Flattens named sections into one list in which each section is a header row followed by its
	 * items. With one section of 3 measurements, getCount is 4: position 0 is the header and
	 * positions 1 to 3 are items 0 to 2.
	 */
	private class SeparatedListAdapter extends BaseAdapter 
	{

		/**
		 * LinkedHashMap keeps the order of addSection calls, which the position walks below rely
		 * on; headers holds the titles in that same order.
		 */
		public final Map<String, ListAdapter>	sections			= new LinkedHashMap<String,ListAdapter>();
		public final ArrayAdapter<String>		headers;
		public final static int					TYPE_SECTION_HEADER	= 0;

		public SeparatedListAdapter(Context context) 
		{
			headers = new ArrayAdapter<String>(context, R.layout.list_header);
		}

		public void addSection(String section, ListAdapter separatedListAdapter) 
		{
			headers.add(section);
			sections.put(section, separatedListAdapter);
		}

		/**
		 * Returns an empty list for a header, [sectionNo, item] for an item, and null past the
		 * end. Each pass subtracts one section's size, header included. With sections of 3 and 2
		 * items, position 5 becomes 1 in the second section and yields [1, its item 0].
		 */
		public List<Object> getItem(int position) 
		{
			List<Object> objectToReturn = new ArrayList<Object>();
			int sectionNo = 0;
			for (Object section : this.sections.keySet())
			{
				ListAdapter separatedListAdapter = sections.get(section);
				int size = separatedListAdapter.getCount() + 1;
				if (position == 0)
				{
					return objectToReturn;
				}
				
				if (position < size)
				{
					objectToReturn.add(sectionNo);
					objectToReturn.add(separatedListAdapter.getItem(position - 1));
					return objectToReturn;
				}
				position -= size;
				sectionNo++;
			}
			return null;
		}

		/**
		 * Each section counts its items plus one header row.
		 */
		public int getCount()
		{
			int total = 0;
			for (ListAdapter separatedListAdapter : sections.values())
				total += separatedListAdapter.getCount() + 1;
			return total;
		}

		/**
		 * One header type plus the item types of every section; with one ArrayAdapter-based
		 * section this is 2.
		 */
		@Override
		public int getViewTypeCount()
		{
			int total = 1;
			for (ListAdapter separatedListAdapter : sections.values())
				total += separatedListAdapter.getViewTypeCount();
			return total;
		}

		/**
		 * Header rows are type 0. Item types are offset past the header and earlier sections'
		 * types, so the single section's items are type 1. Past the end the result is -1.
		 */
		@Override
		public int getItemViewType(int position)
		{
			int type = 1;
			for (Object section : this.sections.keySet())
			{
				ListAdapter separatedListAdapter = sections.get(section);
				int size = separatedListAdapter.getCount() + 1;
				if (position == 0)
					return TYPE_SECTION_HEADER;
				if (position < size)
					return type + separatedListAdapter.getItemViewType(position - 1);

				position -= size;
				type += separatedListAdapter.getViewTypeCount();
			}
			return -1;
		}

		/**
		 * Makes header rows unclickable, which the position-1 mapping in onCreate depends on.
		 */
		public boolean isEnabled(int position)
		{
			return (getItemViewType(position) != TYPE_SECTION_HEADER);
		}

		/**
		 * Same walk as getItem. Headers are rendered by the headers ArrayAdapter at the section
		 * index, and items by ListAdapter's four-argument getView.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			int sectionnum = 0;
			for (Object section : this.sections.keySet())
			{
				ListAdapter separatedListAdapter = sections.get(section);
				int size = separatedListAdapter.getCount() + 1;
				if (position == 0)
				{					
					return headers.getView(sectionnum, convertView, parent);
				}
				if (position < size)
					return separatedListAdapter.getView(sectionnum, position - 1, convertView, parent);

				position -= size;
				sectionnum++;
			}
			return null;
		}

		/**
		 * The position doubles as the id, so ids are not stable across list changes.
		 */
		@Override
		public long getItemId(int position) 
		{
			return position;
		}

	}
	
	/**
	 * Builds display rows from scaleMeasurementList. Each row copies the id, raw kg weight,
	 * timestamp and impedances, and gets a date text and a unit-converted weight text. Every row
	 * starts unchecked.
	 */
	public  ArrayList<ScaleMeasurement> formatMeasurement() 
	{
		ArrayList<ScaleMeasurement> data = new ArrayList<ScaleMeasurement>();
		DecimalFormat df = new DecimalFormat("#.#");
		
		for(int i = 0; i < scaleMeasurementList.size(); i++)
		{
			ScaleMeasurement scaleMeasurements= new ScaleMeasurement();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());										
			scaleMeasurements.setMeasurementId(scaleMeasurementList.get(i).getScaleMeasurementID());
			
			try {
				Date dateObj;
					// The timestamp is read as milliseconds since the epoch; the date part follows
					// Constants.DATE_FORMAT.
					dateObj = new Date(scaleMeasurementList.get(i).getMeasurementTimeStamp());
					SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
					String dateStr = format.format(dateObj);														
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					Date dateObject = new Date(scaleMeasurementList.get(i).getMeasurementTimeStamp());
					
				 // The time part is HH:mm when TIME_FORMAT starts with 24 and hh:mm a when it
				 // starts with 12; otherwise the yyyy-MM-dd HH:mm:ss pattern above is kept.
				 if (Constants.TIME_FORMAT.startsWith("24"))
							simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
				 else if (Constants.TIME_FORMAT.startsWith("12"))
					simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());

					String dateString = simpleDateFormat.format(dateObject);
					dateStr = dateStr + " " + dateString;	
				
				
				scaleMeasurements.setMeasurementDate(dateStr);
			} catch (Exception e) {
				// On any formatting error, the row keeps a null date.
				Log.e(TAG, "setDateAndTime()", e);

			}
			
			// Display text only: imperial multiplies kg by 2.20462, so 80 kg shows as the cultured
			// form of 176.3696 lb. The weight stored below stays in kg either way.
			if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) 
			{
				scaleMeasurements.setFormatedWeight(String.valueOf(GewichtCalculations.getCulturedNo(Bf800UnknownMeasurementsList.this,scaleMeasurementList.get(i).getWeightKg()))+ " " + getString(R.string.Unit_Kg));

			} 
			else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
			{
				scaleMeasurements.setFormatedWeight(String.valueOf(GewichtCalculations.getCulturedNo(Bf800UnknownMeasurementsList.this,(scaleMeasurementList.get(i).getWeightKg() * 2.20462)))+ " " + getString(R.string.Unit_lb));

			}
			scaleMeasurements.setWeight(scaleMeasurementList.get(i).getWeightKg());				
			scaleMeasurements.setMeasurementTimeStamp(scaleMeasurementList.get(i).getMeasurementTimeStamp());
			scaleMeasurements.setImpedances(scaleMeasurementList.get(i).getImpedances());
			data.add(scaleMeasurements);	
			
		}
		return data;
	}
	/**
	 * Link lost: stops polling, cancels the timeout, dismisses any dialog, closes the selected
	 * scale settings and leaves the screen.
	 */
	@Subscribe
	public void onDeviceDisconnected(final Bf800DeviceDisconnected event) 
	{
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try
				{
					stopTimer();
					mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
				}
				catch(Exception e)
				{
				}
				if (progressDialog != null && progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}	
				ApplicationMgmt.closebf800SelectedScaleSettings();
				finish();
			}
		});
	}
	
	@Subscribe
	public void onUnknownMeasurementReceived(final UnknownMeasurementReceived event)
	{
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
				// Ignored when the count is 0, so polling and the dialog go on until the timeout.
				// Otherwise polling stops, and the list and both adapters are rebuilt, so earlier
				// checkbox state is lost.
				if(event.getCount() > 0)
				{
					stopTimer();
					scaleMeasurementList = Constants.BF800DeviceConfiguration.getUnknownMeasurements();
					// Resets the stored count to the number of measurements actually received.
					Constants.BF800DeviceConfiguration.setUnknownMeasurementCounts(Constants.BF800DeviceConfiguration.getUnknownMeasurements().size());
					sectionList = new ArrayList<String>();
					sectionList.add(getResources().getString(R.string.lbl_UnknownMeasurements));					
					unknownMeasurements = formatMeasurement();
					unknownMeasurementListAdapter = new ListAdapter(Bf800UnknownMeasurementsList.this,R.layout.bf800_list_item,unknownMeasurements);
					separatedListAdapter = new SeparatedListAdapter(Bf800UnknownMeasurementsList.this);
					for (String section : sectionList)
					{
						separatedListAdapter.addSection(section, unknownMeasurementListAdapter);
					}
					unknownMeasurementListView.setAdapter(separatedListAdapter);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() 
						{
							unknownMeasurementListAdapter.notifyDataSetChanged();
							separatedListAdapter.notifyDataSetChanged();
						}
					});
					try {
						mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
					} catch (Exception e) {
					}
					if (progressDialog != null && progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
				}
			}
		});
		
	}
	
	/**
	 * Reply to assignMeasurementToUser. It is ignored when no assignment is pending, so events
	 * after the chain ends do nothing. If handling the timestamp throws, the head is sent again.
	 */
	@Subscribe
	public void onAssignMeasurementFromTimestamp(final MeasurementReceived event)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
				if (measurementsToAssign == null || measurementsToAssign.isEmpty())
				{
					return;
				}
				try
				{
					int timeStamp = event.getTimeStamp();
					deleteAndAssignNext(timeStamp);
				}
				catch(Exception e)
				{
					deleteAndAssignNext(0);
				}
			}
		});
	}
	@Subscribe
	public void onUnknownMeasurementDeleted(final UnknownMeasurementDeleted event)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
				// Only the delete chain advances here.
				if(deleteMode)
				{
					deleteNext();
				}
			}
		});
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// onPause removes the timeout, so a dialog still showing gets a fresh 60-s timeout here.
		if (progressDialog != null && progressDialog.isShowing())
		{
			mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
			mHandler.postDelayed(hideProgressBarOnRequestTimeOut,60*1000);
		}
		if (mBleApi != null)
		{
			// Matched by unRegisterForNotifications in onPause.
			mBleApi.registerForNotifications(this);
		}
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();	
		try 
		{
			mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
		} catch (Exception e) {
		}
		if (mBleApi != null) 
		{
			mBleApi.unRegisterForNotifications(this);
		}		
	}
	
	@Override
	public void finish() 
	{
		super.finish();
		// stopTimer does nothing once its fields are null, so calling it after the disconnect path
		// has already stopped polling is harmless.
		stopTimer();
		Constants.IS_NEW_TASK = true;
	}
	/**
	 * Row model for one unknown measurement; isChecked is the only field the UI changes after
	 * formatMeasurement.
	 */
	private class ScaleMeasurement implements Comparable<ScaleMeasurement>
	{
		private String measurementDate = null;
		private int measurementId = 0;
		private boolean isChecked = false;
		private float weight = 0;
		private int impedances;
		private long measurementTimeStamp = 0;
		private String formatedWeight = null;
		private float  bodyFatPct=0;
		
		public float getWeight() 
		{
			return weight;
		}
		public float getBodyFatPct() 
		{
			return bodyFatPct;
		}
		public long getMeasurementTimeStamp() 
		{
			return measurementTimeStamp;
		}
		
		public String getFormatedWeight()
		{
			return this.formatedWeight;
		}
		
		public void setFormatedWeight(String formatedWeight) 
		{
			this.formatedWeight = formatedWeight;
		}
		public void setWeight(float weight) 
		{
			this.weight = weight;
		}
		public void setMeasurementTimeStamp(long measurementTimeStamp) 
		{
			this.measurementTimeStamp = measurementTimeStamp;
		}
		public int getImpedances() 
		{
			return impedances;
		}
		public void setImpedances(int impedances) 
		{
			this.impedances = impedances;
		}
		public int getMeasurementId() 
		{
			return measurementId;
		}
		public void setMeasurementId(int measurementId) 
		{
			this.measurementId = measurementId;
		}
		public String getMeasurementDate() 
		{
			return measurementDate;
		}
		public void setMeasurementDate(String measurementDate) 
		{
			this.measurementDate = measurementDate;
		}
		public boolean isChecked() 
		{
			return isChecked;
		}
		public void setChecked(boolean isChecked) 
		{
			this.isChecked = isChecked;
		}
		// Newest measurement first
		@Override
		public int compareTo(ScaleMeasurement another)
		{
			// The arguments are swapped: for this = 100 and another = 200 it returns a positive
			// value, so 100 sorts after 200.
			long timeStamp = another.getMeasurementTimeStamp();
			return Long.compare(timeStamp, this.getMeasurementTimeStamp());
		}
		
	}
	
	@Subscribe
	public void onScaleBatteriesLow(final ScaleBatteriesLow event)
	{
		// The flag is set as soon as the event arrives and is cleared only when OK is pressed; OK
		// also stores ScaleBattriesMsgShowAlready as true.
		Constants.isScaleBatteryDialogVisible = true;
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Bf800UnknownMeasurementsList.this);
				alertDialogBuilder.setTitle(R.string.Alert_Header);
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder
						.setMessage(R.string.Scale_Battery_Level_Low_Message);

				alertDialogBuilder.setPositiveButton(R.string.Btn_Ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								Constants.isScaleBatteryDialogVisible = false;
								if(scaleBatteriesSharedPreferences != null)
								{
									SharedPreferences.Editor editor = scaleBatteriesSharedPreferences.edit();
									editor.putBoolean("ScaleBattriesMsgShowAlready", true);
									editor.commit();
								}
								dialog.dismiss();
								
							}
						});
				AlertDialog alert11 = alertDialogBuilder.create();
				alert11.show();
			}
		});
	}
	
	/**
	 * Polls at a fixed rate on the Timer's own thread, first immediately and then every 5000 ms.
	 * onUnknownMeasurementReceived with a positive count, the timeout, a disconnect and finish all
	 * stop it.
	 */
	private void startTimer()
	{
		timerTask = new TimerTask() 
		{
			@Override
			public void run() 
			{
				mBleApi.getUnknownMeasurements();
			}
		};
		timer = new Timer();
		timer.scheduleAtFixedRate(timerTask, 0,5000);		
	}
	/**
	 * Cancels the task and the timer and clears both fields; repeated calls do nothing once they
	 * are null.
	 */
	private void stopTimer()
	{
		if(timerTask != null)
		{
			timerTask.cancel();
			timerTask = null;
		}
		if(timer != null)
		{
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
}
