/*
 * Shows a live weight reading while a BF800 scale user measurement is taken, then closes the BF800
 * setup screens. onCreate switches the scale's data transfer mode to 1 and starts a 5-second
 * polling timer. That timer requests a user measurement until a live weight arrives with its fixed
 * flag set. Event-bus handlers update the display. Once a measurement is received, a 4-second
 * timer waits for a MeasurementDeleted event, and whichever comes first of that event or the
 * timeout runs performRemainingTasks. That method stops both timers, resets the scale when mode is
 * not 0, and finishes.
 */
package com.obbetia.connect.healthmanager.bf800;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.Application.ApplicationMgmt;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.TabbedActivity;
import com.obbetia.connect.healthmanager.core.events.MeasurementDeleted;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.util.BaseActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.GetLiveWeight;
import com.dalnenor.bleapi.events.MeasurementReceived;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Bf800UserAllocation extends BaseActivity 
{	
	private static final String TAG = Bf800UserAllocation.class.getSimpleName();
	private Logger log = LoggerFactory.getLogger("api_log");
	private BleApi mBleApi = null;
	private TextView tvScale = null ;	
	/**
	 * Set from the mode extra; -1 means none was supplied, 0 skips the disconnect and scale reset
	 * in performRemainingTasks, and any other value performs them.
	 */
	private int mode = -1 ;
	/**
	 * Set by each live-weight event and cleared by each polling tick, so a weight received within
	 * a 5-second period suppresses the next measurement request; it is written from the event
	 * handler and read on the timer thread.
	 */
	private boolean liveWeightRecieved = false;
	private DeviceDataHelper deviceDataHelper = null;
	private Timer timer = null ;
	/**
	 * Measurement poll run by timer; a TimerTask cannot be scheduled again once cancelled, so
	 * after stopTimer this field stays null and polling does not resume.
	 */
	private TimerTask takeMeasurementTask = new TimerTask() 
	{		
		@Override
		public void run() 
		{			
			if(!liveWeightRecieved && mBleApi != null && Constants.currentBF800User != null)			
				mBleApi.takeUserMeasurement(Constants.currentBF800User.getUuid());			
			liveWeightRecieved = false;
		}
	};
	/**
	 * Read from the From extra; 0 makes performRemainingTasks open TabbedActivity after finishing.
	 */
	private int from = 0;
	private boolean isMeasurementDelete = false;
	private Timer measurementDeleteTimer = null;
	private MeasurementDeleteTimerTask measurementDeleteTimerTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bf800_user_allocation);		
		deviceDataHelper = new DeviceDataHelper(this) ;
		Bundle extras = getIntent().getExtras() ;
		// The From extra is only read when mode is present; Bundle.getInt returns 0 for a missing
		// key, so a missing From behaves like 0.
		if(extras.containsKey("mode"))
		{		
			mode = extras.getInt("mode");
			from = extras.getInt("From");
		}
		if(mode == -1)		
			this.finish();
		tvScale = (TextView) findViewById(R.id.tvScale);
		// The decimal separator is the first character of a string resource, so the initial 0.0
		// reads as 0,0 when that resource starts with a comma.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
		symbols.setDecimalSeparator(getString(R.string.separator).charAt(0));
		DecimalFormat df = new DecimalFormat("0.0");
		df.setDecimalFormatSymbols(symbols);
		tvScale.setText(df.format(0.0));
		try 
		{
			// If getInstance throws, mBleApi stays null, no polling timer starts and the
			// null-guarded calls below skip the scale.
			mBleApi = BleApi.getInstance(getApplicationContext());
			mBleApi.setScaleDataTransferMode(1);						
			timer = new Timer();
			// Runs immediately, then every 5000 ms, until stopTimer cancels it on a fixed live
			// weight, on completion or in finish.
			timer.scheduleAtFixedRate(takeMeasurementTask, 0L, 5000L);
		} 
		catch (BleNotEnableException e) 
		{
			log.error(TAG + "Ble feature is not enabled : " + e.getMessage());
			e.printStackTrace();
		} 
		catch (BleNotSupportedException e) 
		{
			log.error(TAG + "Ble feature is not supported : " + e.getMessage());
			e.printStackTrace();
		}	
	}


	@Subscribe
	public void onDeviceDisconnected(final Bf800DeviceDisconnected event)
	{
		// Marshalled onto the UI thread because it finishes activities; a scale disconnect closes
		// the other BF800 settings screens and this one.
		runOnUiThread(new Runnable()
		{			
			@Override
			public void run() 
			{
				ApplicationMgmt.closeBf800UserSettings();
				ApplicationMgmt.closeBf800UserManagement();	
				ApplicationMgmt.closebf800SelectedScaleSettings();
				Bf800UserAllocation.this.finish();
			}
		});
	}
	
	@Subscribe
	public void onGetLiveWeight(final GetLiveWeight event)
	{
		// Set before posting to the UI thread so the next polling tick already sees it.
		liveWeightRecieved = true ;
		runOnUiThread(new Runnable()
		{			
			@Override
			public void run() 
			{
				double kg = event.getWeight() ;		
				// A fixed weight is final, so polling stops; later live-weight events still update
				// the text.
				if( event.isFixed())
				stopTimer();
				// Units 2 and 4 both pass the weight through convertKgToPound; any other unit
				// shows kilograms.
				if(Constants.BF800DeviceConfiguration.getDeviceUnit() == 2)
					kg = Utilities.convertKgToPound(kg, true);
				else if(Constants.BF800DeviceConfiguration.getDeviceUnit() == 4)
				{
					kg = Utilities.convertKgToPound(kg, true);				
				}
				tvScale.setText(GewichtCalculations.getCulturedNo(Bf800UserAllocation.this,kg));
							
			}
		});
	}
	
	/**
	 * @param event
	 * On MeasurementReceived event, starts the timer that waits for the MeasurementDeleted event.
	 */
	@Subscribe
	public void onMeasurementReceived(final MeasurementReceived event)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				log.debug(TAG + " :: MeasurementReceived event received");
				
				//After receiving the measurement we schedule another timer.
				//If the MeasurementDeleted event is not received within this timeout period,
				//the timer task performs the remaining tasks i.e. setting data transfer mode to scale
				//and disconnecting from scale.
				
				measurementDeleteTimer = new Timer();
				measurementDeleteTimerTask = new MeasurementDeleteTimerTask();
				measurementDeleteTimer.schedule(measurementDeleteTimerTask, 4000L);				
				log.debug(TAG + " :: start delete measurement timer");
			}
		});
	}
		
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Registering in onResume and unregistering in onPause means the @Subscribe handlers only
		// receive events while the screen is in the foreground.
		if(mBleApi != null)
		mBleApi.registerForNotifications(Bf800UserAllocation.this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		if(mBleApi != null)
		mBleApi.unRegisterForNotifications(Bf800UserAllocation.this);
	}
	
	@Override
	public void onBackPressed()
	{
		// Mode 0 just goes back; otherwise the user management and settings screens are closed and
		// isFromUserAllocation is set before going back.
		if(mode == 0)
			super.onBackPressed();
		else
		{
			ApplicationMgmt.closeBf800UserManagement();			
			ApplicationMgmt.closeBf800UserSettings();
			Constants.isFromUserAllocation = true ;
			super.onBackPressed();
		}
	}

	@Override
	public void finish() 
	{
		super.finish();
		// Every exit path goes through finish, so both timers are cancelled here whatever closed
		// the screen.
		Constants.IS_NEW_TASK = true ;		
		stopTimer();
		stopMeasurementDeleteTimer();
	}
	
	private void stopTimer()
	{
		if (timer != null) 
		{
			timer.cancel();
			timer.purge();
			timer = null  ;
		}
		if(takeMeasurementTask != null)
		{
			takeMeasurementTask.cancel();
			takeMeasurementTask = null ;
		}
	}
	
	/**
	 * @param event
	 * On MeasurementDeleted event, performs the remaining tasks.
	 */
	@Subscribe
	public void onMeasurementDeleted(final MeasurementDeleted event)
	{	
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{		
				log.debug(TAG + " :: MeasurementDeleted event received");	
				
				//Set the flag so that the delete timer task does not perform the remaining tasks again.
				
				isMeasurementDelete = true;
				performRemainingTasks();
			}
		});
	}
	
	private void performRemainingTasks() 
	{
		log.debug(TAG + " :: performRemainingTasks()");	
		stopTimer();
		stopMeasurementDeleteTimer();
		if (mode != 0) 
		{
			//Disconnect from scale and set scale data transfer mode to scale.
			mBleApi.forceDisconnect();
			mBleApi.setScaleDataTransferMode(0);
			// The shared scale list is cleared and refilled from the database so it matches the
			// stored device relationships for Constants.USER_ID.
			BleApi.allScaleList.clear();
			BleApi.allScaleList.addAll(deviceDataHelper.getAllDeviceClientRelationshipForUserId(Constants.USER_ID));

		}
		Constants.isGotoScale = true;
		ApplicationMgmt.closeBf800PairingSelectionActivity();
		ApplicationMgmt.closebf800SelectedScaleSettings();
		ApplicationMgmt.closeBf800UserManagement();
		ApplicationMgmt.closeBf800UserSettings();
		ApplicationMgmt.closeDeviceInfoScreenActivity() ;
		// finish stops the timers again; both stop methods null-check, so the second call does
		// nothing.
		finish();
		// From value 0 sends the user on to TabbedActivity; any other value just returns to
		// whatever is left on the back stack.
		if (from == 0) 
		{
			Intent tabbedActivity = new Intent(this,TabbedActivity.class);
			startActivity(tabbedActivity);
		}
	}
	
	private void stopMeasurementDeleteTimer()
	{
		log.debug(TAG + " :: stopMeasurementDeleteTimer");	
		if (measurementDeleteTimer != null) {
			measurementDeleteTimer.cancel();
			measurementDeleteTimer.purge();
			measurementDeleteTimer = null;
		}
		if(measurementDeleteTimerTask != null)
		{
			measurementDeleteTimerTask.cancel();
			measurementDeleteTimerTask = null;
		}
	}
	
	/**
	 * When the 4000 ms timeout fires first, performRemainingTasks runs on the Timer thread rather
	 * than the UI thread.
	 */
	private class MeasurementDeleteTimerTask extends TimerTask
	{
		@Override
		public void run() 
		{
			log.debug(TAG + " :: Into MeasurementDeleteTimerTask :: isMeasurementDelete : " + isMeasurementDelete);			
			//Perform remaining tasks only if no MeasurementDeleted event arrived in time.
			if(!isMeasurementDelete)			
			performRemainingTasks();
			this.cancel();
		}
	}
}
