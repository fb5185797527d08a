/*
 * Shows the user's most recent stored sleep record as a gauge with total, goal, deep, light and
 * awake times, plus a connection strip for the activity sensor. onCreateView inflates the layout
 * and starts setInitialData, which reads the last measurement on a worker thread and fills the
 * views on the main thread; reloadGauge repeats that fill from the cached measurement without
 * reading the database again. onResume reads global flags in Constants to choose between a reload,
 * a relabel or a plain redraw, and registers with the BLE notification bus, which onPause
 * unregisters. The connection strip is driven by values in the "ConnectionPreferences"
 * SharedPreferences and is refreshed on resume and on each connection-status event.
 */
package com.obbetia.connect.healthmanager.overview;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.controls.LinearViewHM;
import com.obbetia.connect.healthmanager.core.events.UpdateGuageHeaderEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepGuageEvent;
import com.obbetia.connect.healthmanager.core.json.SleepMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.dalnenor.bleapi.events.ActivitySensorConnectionStatus;
import com.squareup.otto.Subscribe;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SleepFragment extends Fragment{

	private final Logger log = LoggerFactory.getLogger(SleepFragment.class);
	private static final String TAG = SleepFragment.class.getSimpleName();
	private TextView lblDate = null;
	private TextView lblSleepTime = null;
	private TextView lblSleepTimePerc = null;
	private LinearViewHM mLinearViewSleep = null;
	private TextView lblTarget = null;
	private TextView lblTargetValue = null;

	private TextView lblBottomButtonHeaderFirst = null;
	private TextView lblBottomButtonHeaderSecond = null;
	private TextView lblBottomButtonHeaderThird = null;

	private TextView lblBottonButtonValueFirstPercentage = null;
	private TextView lblBottonButtonValueSecondPercentage = null;
	private TextView lblBottonButtonValueThirdPercentage = null;

	private TextView lblBottonButtonValueFirst = null;
	private TextView lblBottonButtonValueSecond = null;
	private TextView lblBottonButtonValueThird = null;

	private View sleepFragment = null;
	private String recordDate = "";
	private SleepDataHelper sleepDataHelper = null;
	/**
	 * Last measurement loaded by setInitialData; null means no record, which selects the
	 * zero-filled branch there and makes reloadGauge do nothing.
	 */
	private SleepMeasurements mSleepMeasurements = null;

	private DecimalFormatSymbols newSymbols = null;
	private java.text.DecimalFormat newDecimalFormat = null;
	private DecimalFormatSymbols oldSymbols = null;
	private java.text.DecimalFormat oldDecimalFormat = null;

	private LinearLayout connectionStatusLayout = null;
	private TextView tvConnectionStatus = null;
	private TextView tvLastConnectedSleep = null;
	private ImageView imgConnectionIndicator = null;
	private SharedPreferences sharedPreferences = null;
	private SimpleDateFormat mSimpleDateFormat = null;
	private Handler mHandler = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		sleepFragment = inflater.inflate(R.layout.fragment_sleep, container, false);
		sleepDataHelper = new SleepDataHelper(getActivity());
		// Starting the load before the views are looked up still works, because onPostExecute runs
		// on the main thread only after onCreateView has returned and the fields below are
		// assigned.
		setInitialData();
		sharedPreferences = getActivity().getSharedPreferences("ConnectionPreferences", 0);
		mHandler = new Handler(); 
		lblDate = (TextView) sleepFragment.findViewById(R.id.lblDate);
		lblSleepTime = (TextView) sleepFragment.findViewById(R.id.lblSleepTime);
		lblSleepTimePerc = (TextView) sleepFragment.findViewById(R.id.lblSleepTimePerc);
		lblTarget = (TextView) sleepFragment.findViewById(R.id.lblTarget);
		lblTargetValue = (TextView) sleepFragment.findViewById(R.id.lblTargetValue);
		mLinearViewSleep = (LinearViewHM) sleepFragment.findViewById(R.id.linearViewSleep);

		lblBottomButtonHeaderFirst = (TextView) sleepFragment.findViewById(R.id.lblBottomButtonHeaderFirst);
		lblBottomButtonHeaderSecond = (TextView) sleepFragment.findViewById(R.id.lblBottomButtonHeaderSecond);
		lblBottomButtonHeaderThird = (TextView) sleepFragment.findViewById(R.id.lblBottomButtonHeaderThird);

		lblBottonButtonValueFirstPercentage = (TextView) sleepFragment.findViewById(R.id.lblBottonButtonValueFirstPercentage);
		lblBottonButtonValueSecondPercentage = (TextView) sleepFragment.findViewById(R.id.lblBottonButtonValueSecondPercentage);
		lblBottonButtonValueThirdPercentage = (TextView) sleepFragment.findViewById(R.id.lblBottonButtonValueThirdPercentage);

		lblBottonButtonValueFirst = (TextView) sleepFragment.findViewById(R.id.lblBottonButtonValueFirst);
		lblBottonButtonValueSecond = (TextView) sleepFragment.findViewById(R.id.lblBottonButtonValueSecond);
		lblBottonButtonValueThird = (TextView) sleepFragment.findViewById(R.id.lblBottonButtonValueThird);
		
		connectionStatusLayout = (LinearLayout) sleepFragment.findViewById(R.id.sleepConnectionStatusLayout);
		tvLastConnectedSleep = (TextView) sleepFragment.findViewById(R.id.tvLastConnectedSleep);
		tvConnectionStatus = (TextView) sleepFragment.findViewById(R.id.tvConnectionStatusSleep);
		imgConnectionIndicator = (ImageView) sleepFragment.findViewById(R.id.imgConnectionIndicatorSleep);

		// The strip is shown only when both a last-connected device name and MAC are stored.
		if(connectionStatusLayout != null && showSelectedDevices()){
			connectionStatusLayout.setVisibility(View.VISIBLE);
		}else{
			connectionStatusLayout.setVisibility(View.GONE);
		}
		
		// Called on the main thread here, so runOnUiThread inside setConnectionStatus runs its
		// work at once, and the width is then measured from the current text.
		setConnectionStatus();
		setLastConnectedDeviceTextViewWidth();
		return sleepFragment;
	}

	/**
	 * With true, both the new and the old formats are built from the current default locale; with
	 * false, the previous new format becomes the old one and a fresh one is built, so old keeps
	 * the locale in effect at the previous call. Called with false before any true call, the old
	 * fields become null. The pattern with HALF_UP turns 1234.25 into "1,234.3" in an English
	 * locale.
	 */
	public void initDecimalFormat(boolean isActivityCreated) {

		//New
		if(isActivityCreated) {

			newSymbols = new DecimalFormatSymbols(Locale.getDefault());
			newDecimalFormat = new java.text.DecimalFormat("#,##0.0");
			newDecimalFormat.setDecimalFormatSymbols(newSymbols);
			newDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);

			//Old
			oldSymbols = new DecimalFormatSymbols(Locale.getDefault());
			oldDecimalFormat = new java.text.DecimalFormat("#,##0.0");
			oldDecimalFormat.setDecimalFormatSymbols(oldSymbols);
			oldDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);

		} else {
			// Current format becomes the old one
			oldSymbols 		 = newSymbols;
			oldDecimalFormat = newDecimalFormat;

			newSymbols = new DecimalFormatSymbols(Locale.getDefault());
			newDecimalFormat = new java.text.DecimalFormat("#,##0.0");
			newDecimalFormat.setDecimalFormatSymbols(newSymbols);
			newDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);

		}
	}

	public void setInitialData() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Runs off the main thread and only stores the result; all view updates wait for
				// onPostExecute.
				mSleepMeasurements = sleepDataHelper.selectLastSleepMeasurementByUserId(Constants.USER_ID);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (mSleepMeasurements != null) {
					recordDate = mSleepMeasurements.getDate();
					// The stored date is parsed as "yyyy-MM-dd HH:mm:ss" and re-formatted with
					// Constants.DATE_FORMAT; if parsing fails, the raw stored string is shown.
					if (!recordDate.equals("")) {
						SimpleDateFormat mSecondSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						Date firstDate;
						try {
							firstDate = mSecondSimpleDateFormat.parse(recordDate);
							SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
							recordDate = mSimpleDateFormat.format(firstDate);
						} catch (ParseException e) {
							Log.e(TAG, "setInitialData()", e);
                            log.error("setInitialData() - ", e);
						}
					}
					lblDate.setText(recordDate);
					lblSleepTime.setText(Utilities.convertMinutesIntoTime(mSleepMeasurements.getTotalSleep(), false));

					// Percent of the goal reached, e.g. 420 minutes against a 480 goal gives 87.5,
					// shown as "87%". The label keeps values over 100 (600 of 480 gives "125%")
					// while the gauge is capped at 100 below. With a goal of 0 the double division
					// gives Infinity, or NaN when the total is also 0.
					double percentageSleep = ((double) mSleepMeasurements.getTotalSleep() * 100) / mSleepMeasurements.getGoalSleep();
					lblSleepTimePerc.setText((int) percentageSleep + "%");
					if(percentageSleep > 100) {
                        percentageSleep = 100;
                    }
					mLinearViewSleep.setmEndValue((int) percentageSleep);
						
					mLinearViewSleep.refreshView();
					lblTargetValue.setText(Utilities.convertMinutesIntoTime(mSleepMeasurements.getGoalSleep(), false));

					lblBottonButtonValueFirst.setText(Utilities.convertMinutesIntoTime(mSleepMeasurements.getDeepSleep(), false));
					lblBottonButtonValueSecond.setText(Utilities.convertMinutesIntoTime(mSleepMeasurements.getLightSleep(), false));
					lblBottonButtonValueThird.setText(Utilities.convertMinutesIntoTime(mSleepMeasurements.getAwake(), false));

				} else {
					lblDate.setText("");
					lblSleepTime.setText(Utilities.convertMinutesIntoTime(0, false));
					lblSleepTimePerc.setText((0) + "%");
					mLinearViewSleep.setmEndValue((0));
					mLinearViewSleep.refreshView();
					resetTextAfterTargetChange();
					lblBottonButtonValueFirst.setText(Utilities.convertMinutesIntoTime(0, false));
					lblBottonButtonValueSecond.setText(Utilities.convertMinutesIntoTime(0, false));
					lblBottonButtonValueThird.setText(Utilities.convertMinutesIntoTime(0, false));
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Same fill as onPostExecute in setInitialData but from the cached measurement, so a changed
	 * language or date format re-formats the date and time strings without a database read.
	 */
	public void reloadGauge(){
		if (mSleepMeasurements != null) {
			recordDate = mSleepMeasurements.getDate();
			if (!recordDate.equals("")) {
				SimpleDateFormat mSecondSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				Date firstDate;
				try {
					firstDate = mSecondSimpleDateFormat.parse(recordDate);
					SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
					recordDate = mSimpleDateFormat.format(firstDate);
				} catch (ParseException e) {
					Log.e(TAG, "setInitialData()", e);
                    log.error("setInitialData() - ", e);
				}
			}
			lblDate.setText(recordDate);
			lblSleepTime.setText(Utilities.convertMinutesIntoTime(mSleepMeasurements.getTotalSleep(), false));

			double percentageSleep = ((double) mSleepMeasurements.getTotalSleep() * 100) / mSleepMeasurements.getGoalSleep();
			lblSleepTimePerc.setText((int) percentageSleep + "%");
			if(percentageSleep > 100) {
                percentageSleep = 100;
            }
			mLinearViewSleep.setmEndValue((int) percentageSleep);

			mLinearViewSleep.refreshView();
			lblTargetValue.setText(Utilities.convertMinutesIntoTime(mSleepMeasurements.getGoalSleep(), false));

			lblBottonButtonValueFirst.setText(Utilities.convertMinutesIntoTime(mSleepMeasurements.getDeepSleep(), false));
			lblBottonButtonValueSecond.setText(Utilities.convertMinutesIntoTime(mSleepMeasurements.getLightSleep(), false));
			lblBottonButtonValueThird.setText(Utilities.convertMinutesIntoTime(mSleepMeasurements.getAwake(), false));

		}
	}


	@Override
	public void onResume() {
		super.onResume();
		if(getActivity() != null){
			// Rotates the decimal formats so the old one reflects the locale before this resume.
			initDecimalFormat(false);
			// The flag is cleared once acted on, so a later resume redraws the gauge instead of
			// reloading it.
			if(Constants.UPDATE_SLEEP_GUAGE){
				setInitialData();
				Constants.UPDATE_SLEEP_GUAGE = false;
			}else{
				mLinearViewSleep.refreshView();
			}

			// A target change only alters the shown target when there is no measurement; with a
			// measurement the target comes from the measurement's own goal.
			if (Constants.isActivitySensorSleepTargetUpdate) {
				Constants.isActivitySensorSleepTargetUpdate = false;
				resetTextAfterTargetChange();
			}

			// These flags are read here but not cleared, so every resume while they are set
			// reloads and relabels.
			if(Constants.IS_LANGUAGE || Constants.isDateTimeFormatChange){
				reloadGauge();
				updateView();
			}else{
				mLinearViewSleep.refreshView();
			}

			if(sleepDataHelper == null){
				sleepDataHelper = new SleepDataHelper(getActivity());
			}
			
			if(connectionStatusLayout != null && showSelectedDevices()){
				connectionStatusLayout.setVisibility(View.VISIBLE);
			}else{
				connectionStatusLayout.setVisibility(View.GONE);
			}
	        // Delayed by 50 ms, so the fragment may have been detached by then, hence the activity
	        // check before touching views.
	        mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(getActivity() == null){
						return;
					}
					setConnectionStatus();
					setLastConnectedDeviceTextViewWidth();	
				}
			}, 50);
			// Registration lasts until onPause, so the @Subscribe methods receive bus events only
			// while the fragment is resumed.
			BleApi.getNotificationInstance().register(this);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		BleApi.getNotificationInstance().unregister(this);
	}

	private void resetTextAfterTargetChange() {
			if (mSleepMeasurements == null) {
				lblTargetValue.setText(Utilities.convertMinutesIntoTime(Constants.currentUserActivitySensorSettings.getGoalSleep(), false));
		}
	}

	
	public void refreshView() {
		mLinearViewSleep.refreshView();
	}

	@Subscribe
	public void onUpdateGauge(UpdateSleepGuageEvent event) {
		// Bus events may be delivered off the main thread; the reload and the flag clear are moved
		// onto it, where the AsyncTask is started and views are touched.
		getActivity().runOnUiThread(new Runnable(){

			@Override
			public void run() {
				SleepFragment.this.setInitialData();
				Constants.UPDATE_SLEEP_GUAGE = false;					
			}					
		});
	}

	@Subscribe
	public void onUpdateGaugeHeader(UpdateGuageHeaderEvent event) {
		// Rebuilds the number formats for the current locale and re-applies the localized labels.
		getActivity().runOnUiThread(new Runnable(){

			@Override
			public void run() {
				SleepFragment.this.initDecimalFormat(false);
				SleepFragment.this.updateView();					
			}					
		});
	}

	/**
	 * Re-reads every static label from resources so a language change takes effect, and resets the
	 * last-connected text to its default message.
	 */
	public void updateView() {
		lblTarget.setText(getString(R.string.lbl_Target));
		lblBottomButtonHeaderFirst.setText(R.string.lbl_DeepSleep);
		lblBottomButtonHeaderSecond.setText(R.string.lbl_LightSleep);
		lblBottomButtonHeaderThird.setText(R.string.lbl_Awake);
		lblBottonButtonValueFirstPercentage.setText(R.string.lbl_Time);
		lblBottonButtonValueSecondPercentage.setText(R.string.lbl_Time);
		lblBottonButtonValueThirdPercentage.setText(R.string.lbl_Time);
		if(tvLastConnectedSleep != null){
			tvLastConnectedSleep.setText(R.string.ActivitySensorOverview_Connection_Status_Default_Message);
		}
	}
	
	/**
	    * Get the Registered Last Connected Device
	    * @return true if a last connected device name and MAC are stored
	    */
	    private boolean showSelectedDevices() {
	    	// Returns false when the preferences are not yet loaded or any exception is thrown
	    	// while reading them.
	    	boolean isDeviceShow = false;
			try{
				if(sharedPreferences == null) {
					return isDeviceShow;
				}
				else if(sharedPreferences != null && sharedPreferences.getString("LastConnectedDeviceNameActivitySensor",null) != null && sharedPreferences.getString("LastConnectedDeviceMacActivitySensor", null) != null){
					isDeviceShow = true;
				}
			}catch(Exception e){
				Log.e(TAG,"showSelectedDevices : "+e);
			}
			return isDeviceShow;
		}
	/**
   	* Method to set the Connection Status information to the User
   	*/
	private void setConnectionStatus(){
		// A stored connected flag shows the connected text and normal dot; otherwise the last
		// connection time and the very-high dot. A missing timestamp defaults to 0, which is more
		// than a day ago, so the epoch date is shown.
		if(sharedPreferences.getBoolean("ConnectionStatusActivitySensor", false)){
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					tvConnectionStatus.setText(getResources().getString(R.string.ScaleOverview_Connection_Status_Connected));
					imgConnectionIndicator.setImageDrawable(getResources().getDrawable(R.drawable.normal_value_indicator_dot));
				}
			});
		}else{
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					String temp = setConnectionStatusTime(new Date(sharedPreferences.getLong("LastConnectionTimeStampActivitySensor",0)));
					tvConnectionStatus.setText(" "+temp);
					imgConnectionIndicator.setImageDrawable(getResources().getDrawable(R.drawable.very_high_value_indicator_dot));
				}
			});
		}
	}
	
	/**
	 * Set the width of the last connected device text view
	 */
	private void setLastConnectedDeviceTextViewWidth(){
		// The cap is 190 when the factor is 1 and 225 otherwise, in the same units as the measured
		// text width.
		int differenceValue;
		if(Constants.multiplicationFactor == 1) {
            differenceValue = 190;
        } else {
            differenceValue = 225;
        }
		int textWidth = Utilities.getStringWidth(tvLastConnectedSleep.getText().toString());
		// Both sides are scaled by the same factor, so for a positive factor this compares the
		// text width with the cap: with factor 1, a text width of 250 gives a width of 190, and
		// 120 gives 120.
		if(textWidth * Constants.multiplicationFactor > differenceValue * Constants.multiplicationFactor){
			tvLastConnectedSleep.setWidth((int) (differenceValue * Constants.multiplicationFactor));
		}else{
			tvLastConnectedSleep.setWidth((int) (textWidth * Constants.multiplicationFactor));
		}
	}

	/**
	* Formats the last connection time shown in the overview
	* @param downloadRecordTimeStamp time of the last connection
	* @return the time if it lies within the last day, otherwise the date
	*/
	private String setConnectionStatusTime(Date downloadRecordTimeStamp){
		String temp = "";
		Date currentDate = new Date();
		// A timestamp equal to or later than now returns the empty string.
		if(downloadRecordTimeStamp.getTime() < currentDate.getTime()){
			long diff = currentDate.getTime() - downloadRecordTimeStamp.getTime();
			// Whole 24-hour spans, not calendar days: 5 hours ago gives 0 and shows only the time,
			// 30 hours ago gives 1 and shows the date, and 23 hours ago still shows a time even
			// when it fell on the previous day.
			long diffDays = diff / (24 * 60 * 60 * 1000);
			if(diffDays == 0){
				// Constants.TIME_FORMAT decides between a 24-hour and a 12-hour clock with AM/PM.
				if(Constants.TIME_FORMAT.startsWith("24")){
					mSimpleDateFormat = new SimpleDateFormat("HH:mm",Locale.getDefault());
				}else if(Constants.TIME_FORMAT.startsWith("12")){
					mSimpleDateFormat = new SimpleDateFormat("hh:mm a",Locale.getDefault());
				}
				temp = temp+mSimpleDateFormat.format(downloadRecordTimeStamp);
			}else{
				mSimpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT,Locale.getDefault());
				temp = mSimpleDateFormat.format(downloadRecordTimeStamp);
			}
		}
		return temp;
	}
	
	/*Subscriber to get connected state of the Device*/
	@Subscribe
	public void onActivitySensorConnectionStatus(final ActivitySensorConnectionStatus event){
		// Both branches recompute the strip's visibility before updating the status text and the
		// indicator dot.
		if(event.getActivitySensorConnectionStatus()){
			Log.d(TAG, "ActivitySensor Connect");
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(connectionStatusLayout != null && showSelectedDevices()){
						connectionStatusLayout.setVisibility(View.VISIBLE);
					}else{
						connectionStatusLayout.setVisibility(View.GONE);
					}
					
					// The connected text is set 50 ms later and the width is measured after it.
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							tvConnectionStatus.setText(getResources().getString(R.string.ScaleOverview_Connection_Status_Connected));
							imgConnectionIndicator.setImageDrawable(getResources().getDrawable(R.drawable.normal_value_indicator_dot));
							setLastConnectedDeviceTextViewWidth();
						}
					}, 50);			
				}
			});
		}else{
			Log.d(TAG, "ActivitySensor Disconnect");
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(connectionStatusLayout != null && showSelectedDevices()){
						connectionStatusLayout.setVisibility(View.VISIBLE);
					}else{
						connectionStatusLayout.setVisibility(View.GONE);
					}
					// A disconnect shows the stored last connection time at once, with a leading
					// space as in setConnectionStatus.
					String temp = setConnectionStatusTime(new Date(sharedPreferences.getLong("LastConnectionTimeStampActivitySensor",0)));
					Log.d(TAG, "ActivitySensor : Last Connected TimeStamp : "+temp);
					tvConnectionStatus.setText(" "+temp);
					imgConnectionIndicator.setImageDrawable(getResources().getDrawable(R.drawable.very_high_value_indicator_dot));
					setLastConnectedDeviceTextViewWidth();
				}
			});
		}
	}

}
