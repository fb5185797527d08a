package com.obbetia.connect.healthmanager.overview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

import com.solviria.data.Data_Daily;
import com.solviria.data.Data_Fourbyte;
import com.solviria.data.DatabaseHandler;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.aw85.AW85PairingActivity;
import com.obbetia.connect.healthmanager.core.controls.ArcView;
import com.obbetia.connect.healthmanager.core.events.AW85ConnectionStatus;
import com.obbetia.connect.healthmanager.core.events.UpdateActivitySensorGuageEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateGuageHeaderEvent;
import com.obbetia.connect.healthmanager.core.json.ASMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.util.Utility;
import com.dalnenor.bleapi.events.ActivitySensorConnectionStatus;
import com.squareup.otto.Subscribe;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Display the Activity Sensor details as a gauge on the overview
 * screen.
 *
 */
public class ActivityFragment extends Fragment
{
	private View activityFragment = null;

	private final Logger log = LoggerFactory.getLogger(ActivityFragment.class);

	private TextView
		lblYesterdayActivityPerc = null,
		lblTodayActivityPerc = null,
		lblYesterdayActivityHeader = null,
		lblYesterdayActivityValue = null,
		lblTodayActivityHeader = null,
		lblTodayActivityValue = null,
		lblTargetHeader = null,
		lblTargetValue = null;

	private ArcView
		mArcViewToday = null,
		mArcViewYesterday = null;

	private TextView
		lblBottomButtonHeaderFirst = null,
		lblBottomButtonHeaderSecond = null,
		lblBottomButtonHeaderThird = null;

	private TextView
		lblBottonButtonValueFirstPercentage = null,
		lblBottonButtonValueSecondPercentage = null,
		lblBottonButtonValueThirdPercentage = null;

	private TextView
		lblBottonButtonValueFirst = null,
		lblBottonButtonValueSecond = null,
		lblBottonButtonValueThird = null;

	//Database helpers.
	private ActivitySensorDataHelper activitySensorDataHelper = null;
	/**
	 * These are the latest measurements from the database. When two are present, index 0 is taken
	 * as today's and index 1 as yesterday's. The field is null until the query finishes, and
	 * onPostExecute also handles a null result.
	 */
	private ArrayList<ASMeasurement> mActivitySensorSettingsList = null;
	private ASMeasurement
		mAsMeasurementToday = null,
		mAsMeasurementYesterday = null;

	/**
	 * Each new/old pair lets reloadGauge parse text written in the previous locale and rewrite it
	 * in the current one.
	 */
	private DecimalFormatSymbols
		newSymbols = null,
		oldSymbols = null,
		newSymbolsForKm = null,
		oldSymbolsForKm = null;
	private DecimalFormat
		newDecimalFormat = null,
		oldDecimalFormat = null,
		newDecimalFormatForKm = null,
		oldDecimalFormatForKm = null;

	private LinearLayout bottom_button_first = null;
	/**
	 * updateView and setStepsSelected read and write this flag to choose the gauge and
	 * first-button labels.
	 */
	private boolean isStepsSelected = false;
	private LinearLayout
		connectionStatusLayout = null,
		ll_aw85_Refresh = null;
	private TextView
		tvConnectionStatus = null,
		tvLastConnectedActivitySensor = null;
	private ImageView
		imgConnectionIndicator = null,
        mImgSyncDeviceToDb = null;
	private SharedPreferences sharedPreferences = null;
	private SimpleDateFormat mSimpleDateFormat = null;
	private static final String TAG = ActivityFragment.class.getSimpleName();
	private Handler mHandler = null;
	/**
	 * Set when an arc has new data. refreshView redraws each flagged arc once and clears its flag.
	 */
	private boolean isTodaysRecordAdded = false, isYesterdaysRecordAdded = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Runnables posted by the bus subscribers run on the main thread through this handler. It
		// is created in onAttach, and while it is null the subscribers drop their events.
		mHandler = new Handler(getActivity().getMainLooper());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activityFragment = inflater.inflate(R.layout.fragment_activity, container, false);

		this.activitySensorDataHelper = new ActivitySensorDataHelper(getActivity());
		// Device names, MAC addresses, connection flags and timestamps read below all come from
		// this private preferences file.
		sharedPreferences = getActivity().getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
		//Initialize with a non specific format first.
		this.initDecimalFormat(true);
		this.mActivitySensorSettingsList = new ArrayList<ASMeasurement>();
		// The query result is delivered on the main thread only after onCreateView has returned,
		// so the views bound below are set by then.
		this.setInitialData();

        //Connection status.
		connectionStatusLayout = (LinearLayout) activityFragment.findViewById(R.id.activitySensorConnectionStatusLayout);
		ll_aw85_Refresh = (LinearLayout) activityFragment.findViewById(R.id.ll_aw85_Refresh);
		tvLastConnectedActivitySensor = (TextView) activityFragment.findViewById(R.id.tvLastConnectedActivitySensor);
		tvConnectionStatus = (TextView) activityFragment.findViewById(R.id.tvConnectionStatusActivitySensor);
		imgConnectionIndicator = (ImageView) activityFragment.findViewById(R.id.imgConnectionIndicatorActivitySensor);
        mImgSyncDeviceToDb = (ImageView) activityFragment.findViewById(R.id.imgSync);
        
		//Show/hide connection status layout.
		if(connectionStatusLayout != null && (isAS80DeviceAdded() || isAW85DeviceAdded())){
			connectionStatusLayout.setVisibility(View.VISIBLE);
        }else{
			connectionStatusLayout.setVisibility(View.GONE);
        }

		//Show/hide aw85 refresh layout.
		if(sharedPreferences != null)
		{
			boolean isAW85Added = sharedPreferences.getBoolean("isAW85Added", false);

			if(isAW85Added)
			{
				ll_aw85_Refresh.setVisibility(View.VISIBLE);
			}
			else
			{
				ll_aw85_Refresh.setVisibility(View.GONE);
			}
		}
		else
		{
			ll_aw85_Refresh.setVisibility(View.GONE);
		}
		
		//Today steps.
		lblTodayActivityPerc = (TextView) activityFragment.findViewById(R.id.lblBigArcValue);
		lblTodayActivityHeader = (TextView) activityFragment.findViewById(R.id.lblBigBubbleHeaderValue);
		lblTodayActivityValue = (TextView) activityFragment.findViewById(R.id.lblBigBubbleValue);
		mArcViewToday = (ArcView) activityFragment.findViewById(R.id.arcViewToday);
		// These are empty measurements until the query returns, so the click handler and goal
		// setters have an object to read.
		mAsMeasurementToday = new ASMeasurement();

		//Yesterday steps.
		lblYesterdayActivityPerc = (TextView) activityFragment.findViewById(R.id.lblSmallArcValue);
		lblYesterdayActivityHeader = (TextView) activityFragment.findViewById(R.id.lblSmallBubbleHeaderValue);
		lblYesterdayActivityValue = (TextView) activityFragment.findViewById(R.id.lblSmallBubbleValue);
		mArcViewYesterday = (ArcView) activityFragment.findViewById(R.id.arcViewLastDay);
		mAsMeasurementYesterday = new ASMeasurement();

		//Target steps or calories.
		lblTargetHeader = (TextView) activityFragment.findViewById(R.id.lblTargetHeader);
		lblTargetValue = (TextView) activityFragment.findViewById(R.id.lblTargetValue);

		//Bottom layout.
		lblBottomButtonHeaderFirst = (TextView) activityFragment.findViewById(R.id.lblBottomButtonHeaderFirst);
		lblBottomButtonHeaderSecond = (TextView) activityFragment.findViewById(R.id.lblBottomButtonHeaderSecond);
		lblBottomButtonHeaderThird = (TextView) activityFragment.findViewById(R.id.lblBottomButtonHeaderThird);
		lblBottonButtonValueFirstPercentage = (TextView) activityFragment.findViewById(R.id.lblBottonButtonValueFirstPercentage);
		lblBottonButtonValueSecondPercentage = (TextView) activityFragment.findViewById(R.id.lblBottonButtonValueSecondPercentage);
		lblBottonButtonValueThirdPercentage = (TextView) activityFragment.findViewById(R.id.lblBottonButtonValueThirdPercentage);
		lblBottonButtonValueFirst = (TextView) activityFragment.findViewById(R.id.lblBottonButtonValueFirst);
		lblBottonButtonValueSecond = (TextView) activityFragment.findViewById(R.id.lblBottonButtonValueSecond);
		lblBottonButtonValueThird = (TextView) activityFragment.findViewById(R.id.lblBottonButtonValueThird);
		bottom_button_first = (LinearLayout) activityFragment.findViewById(R.id.bottom_button_first);
		bottom_button_first.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				try {
					/*************************
					 * Top Labels.
					 *************************/
					/**************************
					 * The following code
					 * updates the label of the
					 * Targeted value.
					 **************************/

					//Backup the existing data.
					String
						todayActivityHeader = lblTodayActivityValue.getText().toString(),
						todayActivityValue = lblTodayActivityHeader.getText().toString(),
						tempStr = null;

					//Show the value of the first bottom button in the gauge.
					if(!lblBottonButtonValueFirst.getText().toString().equals("-"))
					{
						lblTodayActivityHeader.setText(lblBottonButtonValueFirst.getText().toString());
					}
					else
					{
						lblTodayActivityHeader.setText(lblBottonButtonValueFirst.getText().toString());
					}

					/************************
					 * Bottom labels.
					 ************************/
					/***********************
					 * If the first bottom button
					 * shows steps, the gauge switches
					 * to steps.
					 ***********************/
					if(lblBottomButtonHeaderFirst.getText().toString().equals(getString(R.string.lbl_Steps)))
					{
						//Bottom Labels.
						lblBottomButtonHeaderFirst.setText(todayActivityHeader);
						lblBottonButtonValueFirst.setText(todayActivityValue);

						lblTodayActivityValue.setText(R.string.lbl_Steps);

						// Yesterday's value is re-read in the new quantity. "#,##0" formats zero
						// as "0", which is shown as "-".
						tempStr = newDecimalFormat.format(mAsMeasurementYesterday.getTotalSteps());
						if(tempStr.equals("0"))
						{
							lblYesterdayActivityValue.setText("-");
						}
						else
						{
							lblYesterdayActivityValue.setText(tempStr);
						}
						isStepsSelected = true;
						setGoalStepValues();
					}
					/*****************
					 * If the first bottom button
					 * shows calories, the gauge switches
					 * to calories.
					 *****************/
					else if ((lblBottomButtonHeaderFirst.getText().toString().equals(getString(R.string.lbl_Calories))))
					{
						lblBottomButtonHeaderFirst.setText(todayActivityHeader);
						lblBottonButtonValueFirst.setText(todayActivityValue);

						lblTodayActivityValue.setText(R.string.lbl_Calories);

						// Daily calorie consumption is scaled by 1000 for display, as everywhere
						// else in this class: a stored 0.35 shows as 350.
						tempStr = newDecimalFormat.format(mAsMeasurementYesterday.getDailyCalConsumption() * 1000);
						if(tempStr.equals("0"))
						{
							lblYesterdayActivityValue.setText("-");
						}
						else
						{
							lblYesterdayActivityValue.setText(tempStr);
						}
						isStepsSelected = false;
						setCalorieGoalValues();
					}
					else if(lblBottomButtonHeaderFirst.getText().toString().equals(getString(R.string.lbl_Activity)))
					{
						lblBottomButtonHeaderFirst.setText(todayActivityHeader);
						lblBottonButtonValueFirst.setText(todayActivityValue);

						lblTodayActivityValue.setText(R.string.lbl_Activity);

						lblYesterdayActivityValue.setText(Utilities.convertMinutesIntoTime(mAsMeasurementYesterday.getTotalDuration(), false));
					}
					else if (lblBottomButtonHeaderFirst.getText().toString().equals(getString(R.string.lbl_Route))) {
						lblBottomButtonHeaderFirst.setText(todayActivityHeader);
						lblBottonButtonValueFirst.setText(todayActivityValue);

						lblTodayActivityValue.setText(R.string.lbl_Route);

						// METRIC_FORMAT selects miles or kilometres for the route value.
						if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
							tempStr = newDecimalFormatForKm.format(mAsMeasurementYesterday.getTotalDistanceMiles());
							// With one minimum fraction digit, a zero distance formats as "0.0",
							// which is shown as "-".
							if (tempStr.equals("0.0")) {
								lblYesterdayActivityValue.setText("-");
							} else {
								lblYesterdayActivityValue.setText(tempStr);
							}
						}
						else
						{
							tempStr = newDecimalFormatForKm.format(mAsMeasurementYesterday.getTotalDistanceKm());
							if(tempStr.equals("0.0"))
							{
								lblYesterdayActivityValue.setText("-");
							}
							else
							{
								lblYesterdayActivityValue.setText(tempStr);
							}
						}
					}

					/**
					 * Update the bottom left label if
					 * the todayActivityHeader value is changed.
					 */
					if(todayActivityHeader.equals(getString(R.string.lbl_Steps)))
					{
						lblBottonButtonValueFirstPercentage.setText("");
					}
					else if(todayActivityHeader.equals(getString(R.string.lbl_Activity)))
					{
						lblBottonButtonValueFirstPercentage.setText(getString(R.string.lbl_ActivityTime));
					}
					else if(todayActivityHeader.equals(getString(R.string.lbl_Calories)))
					{
						lblBottonButtonValueFirstPercentage.setText(getString(R.string.lbl_Calories_Unit));
					}
					else if (todayActivityHeader.equals(getString(R.string.lbl_Route))) {
						lblBottonButtonValueFirstPercentage.setText(getString(R.string.lbl_Route_Unit));
					}
				} catch (Exception e) {
					Log.d(TAG, "bottom_button_first :: " + e);
					e.printStackTrace();
				}

			}
		});
		
		mImgSyncDeviceToDb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clears the one-time transfer flag before every manual sync.
				sharedPreferences.edit().putBoolean(AW85PairingActivity.preference_AW85_allowTransferOneTime , false).apply();
                //Read data when user click on sync image
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected void onPreExecute() {
                        // One dialog is kept and reused across syncs. It is not cancelable, so it
                        // stays until onPostExecute dismisses it.
                        if(progressDialog == null){
                            progressDialog = new ProgressDialog(getActivity());
                        }
                        progressDialog.setMessage(getActivity().getResources().getString(R.string.Sync_AW85));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {

                        try {
                            Log.d("TimeCheck", "Reading data started at " + new Date().toString());

                            String dateString;
                            // Only the two-digit year of today is formatted and passed with the
                            // device MAC address to select daily records. Zeroing the time fields
                            // has no effect on it.
                            SimpleDateFormat sdf = new SimpleDateFormat("yy", Locale.US);
                            Calendar myCalendar = Calendar.getInstance();
                            myCalendar.setTime(new Date());
                            myCalendar.set(Calendar.HOUR_OF_DAY, 0);
                            myCalendar.set(Calendar.MINUTE, 0);
                            myCalendar.set(Calendar.SECOND, 0);
                            Date todayDate = myCalendar.getTime();
                            dateString = sdf.format(todayDate);
                            DatabaseHandler db = new DatabaseHandler(getActivity());
							// Both lists are emptied first so records from an earlier sync do not
							// carry over; the first list is then replaced by the query result.
							detailSummaryList.clear();
							detailSummaryListUpdated.clear();
							detailSummaryList = db.DailyReadSetData(Constants.currentUserAsDeviceSettingsForAW85.getMACAddress(), dateString);
							Log.d(TAG, "Daily Data Size : " + detailSummaryList.size());
							log_aw85_dataTransfer.debug("Daily Data Size : " + detailSummaryList.size());
							if (detailSummaryList.size() > 0) {
								String presentDate = Utilities.getCurrentDate();
								for (Data_Daily data_DailyFD : detailSummaryList) {
									// Records dated after today are dropped before parsing.
									if (!Utilities.isFutureDate(presentDate, data_DailyFD.getDate())) {
										detailSummaryListUpdated.add(data_DailyFD);
									}
								}
								//Parse data.
								if (detailSummaryListUpdated.size() > 0) {
									Utility.parseAW85DataV2(detailSummaryListUpdated, getActivity());
								}
							}
                            Log.d("TimeCheck", "Reading data finished at " + new Date().toString());

                        } catch (Exception e) {
                            e.printStackTrace();
                            log_aw85_dataTransfer.error("BaseFragmentActivity : error while transfer data from aw85 : " + e.getMessage());
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        });
		
		return activityFragment;
	}

    private HashMap<String, ArrayList<Data_Fourbyte>> aw85AllRecordsMap = new HashMap<String, ArrayList<Data_Fourbyte>>();
    /**
     * Reused by every manual sync and cleared at the start of each run.
     */
    private ArrayList<Data_Daily> detailSummaryList  = new ArrayList<Data_Daily>();
    private ArrayList<Data_Daily> detailSummaryListUpdated  = new ArrayList<Data_Daily>();
    private final Logger log_aw85_dataTransfer = LoggerFactory.getLogger("aw85_log");
    private ProgressDialog progressDialog = null;

	/**
	 * Initiate the Decimal formatters that can be used to format the values
	 * as per the Locale. Make sure to save the previous settings so that
	 * we can covert existing values to the new settings.
	 * @param firstTime True if we initiate it being called from the onCreateView
	 * method of this class, false to keep the previous formatters as the old ones.
	 */
	public void initDecimalFormat(boolean firstTime)
	{
		// On the first call, old and new both use the current default locale, so a reload right
		// after creation changes nothing.
		if(firstTime)
		{
			/**
			 * Decimal format for whole numbers.
			 */
			newSymbols = new DecimalFormatSymbols(Locale.getDefault());
			newSymbolsForKm = new DecimalFormatSymbols(Locale.getDefault());
			// "#,##0" gives grouped whole numbers: 12345.6 becomes "12,346" in an English locale.
			newDecimalFormat = new DecimalFormat("#,##0");
			newDecimalFormat.setDecimalFormatSymbols(newSymbols);

			oldSymbols = new DecimalFormatSymbols(Locale.getDefault());
			oldDecimalFormat = new DecimalFormat("#,##0");
			oldDecimalFormat.setDecimalFormatSymbols(oldSymbols);

			// Distance uses one or two decimals, rounded down, so 3.478 shows as "3.47" and 2
			// shows as "2.0".
			newDecimalFormatForKm = new DecimalFormat("#,##0.00");
			newDecimalFormatForKm.setDecimalFormatSymbols(newSymbols);
			newDecimalFormatForKm.setMaximumFractionDigits(2);
			newDecimalFormatForKm.setMinimumFractionDigits(1);
			newDecimalFormatForKm.setRoundingMode(RoundingMode.FLOOR);
			oldSymbolsForKm = new DecimalFormatSymbols(Locale.getDefault());
			oldDecimalFormatForKm = new DecimalFormat("#,##0.00");
			oldDecimalFormatForKm.setDecimalFormatSymbols(oldSymbolsForKm);
			oldDecimalFormatForKm.setMaximumFractionDigits(2);
			oldDecimalFormatForKm.setMinimumFractionDigits(1);
			oldDecimalFormatForKm.setRoundingMode(RoundingMode.FLOOR);
		}
		else
		{
			// The current formatters become the old ones before new ones are built. Reversing this
			// order would lose the locale the labels were written in.
			oldSymbols = newSymbols;
			oldDecimalFormat = newDecimalFormat;
			oldSymbolsForKm = newSymbolsForKm;
			oldDecimalFormatForKm = newDecimalFormatForKm;
			newSymbols = new DecimalFormatSymbols(Locale.getDefault());
			newSymbolsForKm = new DecimalFormatSymbols(Locale.getDefault());
			newDecimalFormat = new DecimalFormat("#,##0");
			newDecimalFormat.setDecimalFormatSymbols(newSymbols);
			newDecimalFormatForKm = new DecimalFormat("#,##0.00");
			newDecimalFormatForKm.setDecimalFormatSymbols(newSymbolsForKm);
			newDecimalFormatForKm.setMaximumFractionDigits(2);
			newDecimalFormatForKm.setMinimumFractionDigits(1);
			newDecimalFormatForKm.setRoundingMode(RoundingMode.FLOOR);
		}
	}

	/**
	 * Loads the newest measurements for Constants.USER_ID off the main thread, then fills both
	 * gauges or resets the labels that have no data.
	 */
	public void setInitialData()
	{
		//Get records for today and yesterday.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params)
			{
				mActivitySensorSettingsList = activitySensorDataHelper.selectLastASMeasurementsForOverviewByUserId(Constants.USER_ID);
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				// The fragment can be detached by the time the query returns, and getString and
				// getResources need it attached.
				if(isAdded()){

					boolean resetLablesForToday = false, resetAllLabels = false, resetLabelsForYesterday = false;
				/*
				 * Check if the arraylist returned from the db is not null and
				 * then proceed.
				 * */
					if(mActivitySensorSettingsList != null)
					{
						float tempFloat = 0;
						String tempStr = "";
					/*
					 * Send the values to the arcViews.
					 * If the Array list size is 2 then we have the values for both
					 * for yesterday as well as today.
					 * Yesterday's record is at index 1.
					 * */
						if(mActivitySensorSettingsList.size() == 2)
						{
							mAsMeasurementYesterday = mActivitySensorSettingsList.get(1);
							mAsMeasurementToday = mActivitySensorSettingsList.get(0);

							isTodaysRecordAdded = true;
							isYesterdaysRecordAdded = true;

							showLabels(true, true);

							if(mAsMeasurementYesterday != null)
							{
								//Steps
								if(mAsMeasurementToday.getGoalUnit() == Enumeration.GoalUnit.Steps.getValue())
								{
									if(mAsMeasurementYesterday.getGoal() > 0)
									{
										// The percentage is integer division and is truncated:
										// 7,499 steps against a goal of 10,000 gives "74%".
										tempStr = (mAsMeasurementYesterday.getTotalSteps() * 100) / mAsMeasurementYesterday.getGoal() + "%";
									}
								}
								//Calories
								else if(mAsMeasurementToday.getGoalUnit() == Enumeration.GoalUnit.Calories.getValue())
								{
									// Under a calorie goal, yesterday's percentage text stays
									// empty.
									if(mAsMeasurementYesterday.getCalorieGoal() <= 0)
									{
										tempStr = "";
									}
								}
								lblYesterdayActivityPerc.setText(tempStr);

							/*
							 * Based on goal unit selected by user, decide endAngle and arrow
							 * visibility for yesterday's arc.
							 */
								if(mAsMeasurementToday.getGoalUnit() == Enumeration.GoalUnit.Steps.getValue())
								{
									if(mAsMeasurementYesterday.getGoal() > 0)
									{
										tempFloat = getArcviewEndAngleYesterday(true);
									}
								}
								else if(mAsMeasurementToday.getGoalUnit() == Enumeration.GoalUnit.Calories.getValue())
								{
									// Under a calorie goal, yesterday's arc gets no arrow and an
									// end angle of 0.
									mArcViewYesterday.setShowArcArrow(0);
									mAsMeasurementYesterday.getCalorieGoal();
								}

								// The gauge is a half circle. The angle is capped at 180 degrees,
								// which is reached at 100% of the goal.
								if(tempFloat > 180)
									mArcViewYesterday.setmEndAngle(180);
								else
									mArcViewYesterday.setmEndAngle(tempFloat);
								mArcViewYesterday.refreshView();

							/*
							 * Based on goal set for today, set value of yesterday's label.
							 */
								if(mAsMeasurementToday.getGoalUnit() == Enumeration.GoalUnit.Steps.getValue())
								{
									tempStr = newDecimalFormat.format(mAsMeasurementYesterday.getTotalSteps());
								}
								else if(mAsMeasurementToday.getGoalUnit() == Enumeration.GoalUnit.Calories.getValue())
								{
									tempStr = newDecimalFormat.format(mAsMeasurementYesterday.getDailyCalConsumption() * 1000);
								}
								lblYesterdayActivityValue.setText(tempStr);

								setDataOfToday();
							}
							else
							{//If we dont have data for yesterday, show data for today and nothing for yesterday.
								setDataOfToday();
								// This flag is passed as resetLabels' first argument, which clears
								// yesterday's labels and arc.
								resetLablesForToday = true;
							}
						}
						else if(mActivitySensorSettingsList.size() == 1)
						{
							//If the ActSenorSettings is 1 then we will check the measurementDate and
							//check if the date is today then show the data for today or show the data for yesterday.
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
							// The measurement date must start with "yyyy-MM-dd". Its first ten
							// characters are compared with today's date in that pattern.
							Date today = new Date();

							//If an item for today exists in index 0 we will display the data in today's arc else in yesterday's arc.
							if(mActivitySensorSettingsList.get(0).getMeasurementDate().subSequence(0, 10).equals(formatter.format(today)))
							{
								// Only today's record exists, so yesterday is cleared.
								resetLablesForToday = true;
								mAsMeasurementToday = mActivitySensorSettingsList.get(0);
								isTodaysRecordAdded = true;

								showLabels(true, false);
								setDataOfToday();
							}
							else
							{
								mAsMeasurementYesterday = mActivitySensorSettingsList.get(0);
								isYesterdaysRecordAdded = true;

								showLabels(false, true);

								setDataOfYesterday();
								// Only yesterday's record exists, so resetLabels' third argument
								// clears today's gauge and bottom values.
								resetLabelsForYesterday = true;
							}
						}
						else
						{
							// An empty list resets every label.
							resetAllLabels = true;
						}
					}
					else
					{
						resetAllLabels = true;
					}

					//Call the function to reset the labels.
					resetLabels(resetLablesForToday, resetAllLabels, resetLabelsForYesterday);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}


	/*
	 * Calculates the end angle for the gauge of yesterday
	 * based on the value set as goal, either in steps
	 * or in calories.
	 */
	public float getArcviewEndAngleYesterday(boolean isGoalAsStepsSet)
	{
		// Converts percent of goal into degrees at 1.8 per percent: 45% gives 81 degrees, and 150%
		// gives 270, which callers cap at 180. Below 1% the arc stays empty. This call also turns
		// the arrow on. Every caller passes only a positive goal; a zero goal would make the
		// division yield infinity or NaN.
		float tempFloat = 0;
		mArcViewYesterday.setShowArcArrow(1);
		//Steps
		if(isGoalAsStepsSet)
		{
			// Adding 0.0 forces floating-point division, so the percentage keeps its fraction:
			// 7,499 of 10,000 gives 74.99, about 135 degrees.
			tempFloat = (float) ((mAsMeasurementYesterday.getTotalSteps() * 100) / (mAsMeasurementYesterday.getGoal() + 0.0));
		}
		//Calories
		else
		{
			tempFloat = (float) ((mAsMeasurementYesterday.getDailyCalConsumption() * 1000 * 100) / (mAsMeasurementYesterday.getCalorieGoal() + 0.0));
		}

		//Fillup the arc.
		if(tempFloat >= 1)
		{
			tempFloat = tempFloat * (float) 1.8;
		}
		else
		{
			tempFloat = 0;
		}
		return tempFloat;
	}

	/*
	 * Calculates the end angle for the gauge of today
	 * based on the value set as goal, either in steps
	 * or in calories.
	 */
	public float getArcviewEndAngleToday(boolean isGoalAsStepsSet)
	{
		// Same rules as the yesterday version, applied to today's arc, with the calorie goal used
		// when steps are not the goal.
		float tempFloat = 0;
		mArcViewToday.setShowArcArrow(1);
		//Steps
		if(isGoalAsStepsSet)
			tempFloat = (float)((mAsMeasurementToday.getTotalSteps() * 100) / (mAsMeasurementToday.getGoal() + 0.0));
			//Calories
		else
			tempFloat = (float)((mAsMeasurementToday.getDailyCalConsumption() * 1000 * 100) / (mAsMeasurementToday.getCalorieGoal() + 0.0));

		//Fillup the arc.
		if(tempFloat >= 1)
		{
			tempFloat = tempFloat * (float)1.8;
		}
		else
		{
			tempFloat = 0;
		}
		return tempFloat;
	}

	/**
	 * Updates the required labels and gauges for yesterday's activity on the overview page.
	 */
	private void setDataOfYesterday()
	{
		//Percentage value.
		float tempFloat = 0;
		// The percentage and value labels follow the user's current goal unit setting, while the
		// arc follows the goal unit stored with yesterday's record.
		String tempStr = "";
		/*
		 * Update the gauge percentage value label. If the GoalUnit is set as
		 * Steps the calculation should be on the basis of steps and if the GoalUnit
		 * is set as Calories then the calculation should be on the basis of calories.
		 *
		 * Based on the percentage update the value for the Yesterday's gauge.
		 */
		if(Constants.currentUserActivitySensorSettings.getGoalUnit() == Enumeration.GoalUnit.Steps.getValue())
		{
			//If the value set as goal is not 0, then display the percentage value.
			if(mAsMeasurementYesterday.getGoal() > 0)
			{
				tempStr = (mAsMeasurementYesterday.getTotalSteps() * 100) / mAsMeasurementYesterday.getGoal() + "%";
			}
			//If the value set as goal is 0, then display an empty string.
			else
				tempStr = "";
		}
		else if(Constants.currentUserActivitySensorSettings.getGoalUnit() == Enumeration.GoalUnit.Calories.getValue())
		{
			//If the value set as goal is 0, then display an empty string.
			if(mAsMeasurementYesterday.getCalorieGoal() <= 0)
				tempStr = "";
		}
		lblYesterdayActivityPerc.setText(tempStr);

		/*
		 * Based on goal unit selected by user, decide endAngle and arrow
		 * visibility for yesterday's arc.
		 */
		if(mAsMeasurementYesterday.getGoalUnit() == Enumeration.GoalUnit.Steps.getValue())
		{
			if(mAsMeasurementYesterday.getGoal() > 0)
			{
				tempFloat = getArcviewEndAngleYesterday(true); 
			}
		}
		else if(mAsMeasurementYesterday.getGoalUnit() == Enumeration.GoalUnit.Calories.getValue())
		{
			mAsMeasurementYesterday.getCalorieGoal();
		}
		//FIll the arc.
		if(tempFloat > 180)
			mArcViewYesterday.setmEndAngle(180);
		else
			mArcViewYesterday.setmEndAngle(tempFloat);
		mArcViewYesterday.refreshView();

		/*
		 * Based on goal set for yesterday, set value of the label.
		 */
		tempStr = "0";
		// With a goal unit of neither steps nor calories, tempStr keeps "0" and the label shows
		// "-".
		if(Constants.currentUserActivitySensorSettings.getGoalUnit() == Enumeration.GoalUnit.Steps.getValue())
		{
			tempStr = newDecimalFormat.format(mAsMeasurementYesterday.getTotalSteps());
		}
		else if(Constants.currentUserActivitySensorSettings.getGoalUnit() == Enumeration.GoalUnit.Calories.getValue())
		{
			tempStr = newDecimalFormat.format(mAsMeasurementYesterday.getDailyCalConsumption() * 1000);
		}
		//If the value returned for the steps is 0 display "-" otherwise show the value fetched.
		if(tempStr.equals("0"))
		{
			lblYesterdayActivityValue.setText("-");
		}
		else
		{
			lblYesterdayActivityValue.setText(tempStr);
		}

		/*
		 * Update the bottom right labels of the first bottom button to display
		 * one of the available property selected in the other tile.
		 */
		/*
		 * If the gauge property selected by used is steps then update the bottom button
		 * label to show calories burned.
		 */
		if(Constants.currentUserActivitySensorSettings.getGoalUnit() == Enumeration.GoalUnit.Steps.getValue())
		{
			// The target comes from the current settings, not from yesterday's record.
			tempStr = newDecimalFormat.format(Constants.currentUserActivitySensorSettings.getGoalSteps());

			lblBottomButtonHeaderFirst.setText(getString(R.string.lbl_Calories));
			lblTodayActivityValue.setText(getString(R.string.lbl_Steps));
		}
		/*
		 * Otherwise update the bottom button
		 * label to show steps.
		 */
		else
		{
			tempStr = newDecimalFormat.format(Constants.currentUserActivitySensorSettings.getCalorieGoal());

			lblBottomButtonHeaderFirst.setText(getString(R.string.lbl_Steps));
			lblTodayActivityValue.setText(getString(R.string.lbl_Calories));
		}

		//Display the target if the value is non-zero else show "-"
		if(tempStr.equals("0"))
		{
			lblTargetValue.setText("-");
		}
		else
		{
			lblTargetValue.setText(tempStr);
		}
	}

	/**
	 * This function will reload the gauges with data converted as per the Locale set by the user.
	 * */
	public void reloadGauge()
	{
		// Each label is parsed with the old formatter and rewritten with the new one, so "1.234"
		// from a German locale becomes "1,234" in English. The first text that fails to parse ends
		// the method and leaves the later labels unchanged.
		try
		{
			/*************************
			 * Target Label.
			 *************************/

			//Reformat today's value unless "-" is shown.
			if(!lblTodayActivityHeader.getText().equals("-"))
			{
				lblTodayActivityHeader.setText(newDecimalFormat.format(oldDecimalFormat.parse(lblTodayActivityHeader.getText().toString())));
			}

			//Reformat yesterday's value unless "-" is shown.
			if(!lblYesterdayActivityValue.getText().equals("-"))
			{
				lblYesterdayActivityValue.setText(newDecimalFormat.format(oldDecimalFormat.parse(lblYesterdayActivityValue.getText().toString())));
			}

			//Reformat the target value unless "-" is shown.
			if(!lblTargetValue.getText().equals("-"))
			{
				lblTargetValue.setText(newDecimalFormat.format(oldDecimalFormat.parse(lblTargetValue.getText().toString())));
			}

			/************************
			 * Bottom labels.
			 ************************/
			if(!lblBottonButtonValueFirst.getText().equals("-"))
			{
				lblBottonButtonValueFirst.setText(newDecimalFormat.format(oldDecimalFormat.parse(lblBottonButtonValueFirst.getText().toString())));
			}

			//Reformat the distance unless "-" is shown.
			if(!lblBottonButtonValueThird.getText().equals("-"))
			{
				// Distance goes through the decimal formatters so its fraction survives the
				// conversion.
				lblBottonButtonValueThird.setText(newDecimalFormatForKm.format(oldDecimalFormatForKm.parse(lblBottonButtonValueThird.getText().toString())));
			}
		}
		catch(ParseException e)
		{
			Log.e(TAG, "reloadGauge() - " + e);
			log.error(TAG, "reloadGauge() - " + e);
		}
	}

	/*
	 * Updates the required labels and gauges for today's activity on the overview page.
	 * */
	public void setDataOfToday()
	{
		//Percentage value.
		float tempFloat = 0;
		String tempStr = "";
		/*
		 * Update the gauge percentage value label. If the GoalUnit is set as
		 * Steps the calculation should be on the basis of steps and if the GoalUnit
		 * is set as Calories then the calculation should be on the basis of calories.
		 *
		 * Based on the percentage update the value for the Today's gauge.
		 */
		if(mAsMeasurementToday.getGoalUnit() == Enumeration.GoalUnit.Steps.getValue())
		{
			//If the value set as goal is not 0, then display the percentage value.
			if(mAsMeasurementToday.getGoal() > 0)
			{
				tempStr = (mAsMeasurementToday.getTotalSteps() * 100) / mAsMeasurementToday.getGoal() + "%";
			}
		}
		else if(mAsMeasurementToday.getGoalUnit() == Enumeration.GoalUnit.Calories.getValue())
		{
			//If the value set as goal is not 0, then display the percentage value.
			if(mAsMeasurementToday.getCalorieGoal() > 0)
			{
				// Calories are scaled by 1000, then taken as a truncated percent of the calorie
				// goal: 0.4 against a goal of 500 gives 80%.
				int dailyCalConsumptionToTagetRatio = (int)((mAsMeasurementToday.getDailyCalConsumption() * 1000 * 100) / mAsMeasurementToday.getCalorieGoal());
				tempStr = dailyCalConsumptionToTagetRatio + "%";
			}
		}
		lblTodayActivityPerc.setText(tempStr);

		/*
		 * Based on goal unit selected by user, decide endAngle and arrow
		 * visibility for today's arc.
		 */
		if(mAsMeasurementToday.getGoalUnit() == Enumeration.GoalUnit.Steps.getValue())
		{
			if(mAsMeasurementToday.getGoal() > 0)
			{
				tempFloat = getArcviewEndAngleToday(true);
			}
		}
		else if(mAsMeasurementToday.getGoalUnit() == Enumeration.GoalUnit.Calories.getValue())
		{
			if(mAsMeasurementToday.getCalorieGoal() > 0)
			{
				tempFloat = getArcviewEndAngleToday(false);
			}
		}
		//FIll the arc.
		if(tempFloat > 180)
			mArcViewToday.setmEndAngle(180);
		else
			mArcViewToday.setmEndAngle(tempFloat);
		mArcViewToday.refreshView();

		/*
		 * If the Goal set for today is in steps we display it on the Target label
		 * otherwise we display the goal set for Calories.
		 */
		if(mAsMeasurementToday.getGoalUnit() == Enumeration.GoalUnit.Steps.getValue())
		{
			tempStr = newDecimalFormat.format(mAsMeasurementToday.getGoal());
			lblTargetValue.setText(tempStr);
		}
		else if(mAsMeasurementToday.getGoalUnit() == Enumeration.GoalUnit.Calories.getValue())
		{
			tempStr = newDecimalFormat.format(mAsMeasurementToday.getCalorieGoal());
			lblTargetValue.setText(tempStr);
		}
		else	//When the GoalUnit is set to none.
		{
			// A goal unit of neither steps nor calories hides the target.
			lblTargetHeader.setVisibility(View.GONE);
			lblTargetValue.setVisibility(View.GONE);
		}

		if(mAsMeasurementToday.getGoalUnit() == Enumeration.GoalUnit.Steps.getValue())
		{
			lblTodayActivityValue.setText(getString(R.string.lbl_Steps));
			tempStr = newDecimalFormat.format(mAsMeasurementToday.getTotalSteps());
			if(tempStr.equals("0"))
			{
				lblTodayActivityHeader.setText("-");
			}
			else
			{
				lblTodayActivityHeader.setText(tempStr);
			}

			lblBottomButtonHeaderFirst.setText(getString(R.string.lbl_Calories));
			// The value is rounded to a whole number before formatting: 0.3456 becomes 346.
			tempStr = newDecimalFormat.format(Math.round(mAsMeasurementToday.getDailyCalConsumption() * 1000));
			if(tempStr.equals("0"))
			{
				lblBottonButtonValueFirst.setText("-");
			}
			else
			{
				lblBottonButtonValueFirst.setText(tempStr);
			}
		}
		else if(mAsMeasurementToday.getGoalUnit() == Enumeration.GoalUnit.Calories.getValue())
		{
			lblTodayActivityValue.setText(getString(R.string.lbl_Calories));
			tempStr = newDecimalFormat.format(Math.round(mAsMeasurementToday.getDailyCalConsumption() * 1000));
			if(tempStr.equals("0"))
			{
				lblTodayActivityHeader.setText("-");
			}
			else
			{
				lblTodayActivityHeader.setText(tempStr);
			}

			lblBottomButtonHeaderFirst.setText(getString(R.string.lbl_Steps));
			tempStr = newDecimalFormat.format(mAsMeasurementToday.getTotalSteps());
			if(tempStr.equals("0"))
			{
				lblBottonButtonValueFirst.setText("-");
			}
			else
			{
				lblBottonButtonValueFirst.setText(tempStr);
			}
		}

		// Integer division truncates: a duration of 119 gives 1, and anything under 60 gives 0,
		// which is shown as "-".
		int minutes = mAsMeasurementToday.getTotalDuration() / 60;
		if(minutes == 0)
		{
			lblBottonButtonValueSecond.setText("-");
		}
		else
		{
			lblBottonButtonValueSecond.setText(Utilities.convertMinutesIntoTime(minutes, false));
		}
		// Distance is always written here, so zero shows as "0.0" rather than "-".
		if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
			tempStr = newDecimalFormatForKm.format(mAsMeasurementToday.getTotalDistanceMiles());
			lblBottonButtonValueThird.setText(tempStr);
		} else {
			tempStr = newDecimalFormatForKm.format(mAsMeasurementToday.getTotalDistanceKm());
			lblBottonButtonValueThird.setText(tempStr);
		}

		// The calorie unit label is set only when the button holds calories; otherwise it keeps
		// its previous text.
		if(lblBottomButtonHeaderFirst.getText().toString().equals(getString(R.string.lbl_Calories)))
		{
			lblBottonButtonValueFirstPercentage.setText(getString(R.string.lbl_Calories_Unit));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The refresh runs only while attached, but bus registration below happens either way.
		if(getActivity() != null){
			//Initalise with the Locale set from the settings.
			this.initDecimalFormat(false);
			// The global flag is consumed here, so the database is queried once. Later resumes
			// only redraw flagged arcs.
			if(Constants.UPDATE_ACTIVITY_GUAGE)
			{
				this.setInitialData();
				Constants.UPDATE_ACTIVITY_GUAGE = false;
			}
			else
			{
				this.refreshView();
			}

			// The flag is consumed so the target labels are reset once per change.
			if(Constants.isActivitySensorTargetUpdate){
				Constants.isActivitySensorTargetUpdate = false;
				//Reset the text of the label that represents the target value.
				resetTextAfterTargetChange();
			}
			//Reload the gauge when the language is updated by the user
			if(Constants.IS_LANGUAGE)
			{
				this.reloadGauge();
				this.updateView();
			}

			if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
				if (null != lblBottonButtonValueThirdPercentage) {
					lblBottonButtonValueThirdPercentage.setText(R.string.lbl_Route_km);
					// Distance is overwritten only when it is positive, so a "-" placeholder
					// stays.
					if (null != mAsMeasurementToday && mAsMeasurementToday.getTotalDistanceKm() > 0) {
						lblBottonButtonValueThird.setText(newDecimalFormatForKm.format(mAsMeasurementToday.getTotalDistanceKm()));
					}
				}
			} else if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)){
				if (null != lblBottonButtonValueThirdPercentage) {
					lblBottonButtonValueThirdPercentage.setText(R.string.lbl_Route_mile);
					if (null != mAsMeasurementToday && mAsMeasurementToday.getTotalDistanceMiles() > 0) {
						lblBottonButtonValueThird.setText(newDecimalFormatForKm.format(mAsMeasurementToday.getTotalDistanceMiles()));
					}
				}
			}

			if(connectionStatusLayout != null && (isAS80DeviceAdded() || isAW85DeviceAdded())){
				connectionStatusLayout.setVisibility(View.VISIBLE);
			}else{
				connectionStatusLayout.setVisibility(View.GONE);
			}

			//Show/hide aw85 refresh layout.
			if(sharedPreferences != null)
			{
				boolean isAW85Added = sharedPreferences.getBoolean("isAW85Added", false);

				if(isAW85Added)
				{
					ll_aw85_Refresh.setVisibility(View.VISIBLE);
				}
				else
				{
					ll_aw85_Refresh.setVisibility(View.GONE);
				}
			}
			else
			{
				ll_aw85_Refresh.setVisibility(View.GONE);
			}
			
			// Posted to the main looper with a 50 ms delay, so it runs after onResume has
			// returned.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(getActivity() == null){
						return;
					}
					setAS80ConnectionStatus();
					// Both setters write the same status text and indicator. The AW85 one runs
					// second, so its state wins when both devices are stored.
					setAW85ConnectionStatus();
					setLastConnectedDeviceTextViewWidth();
				}
			}, 50);

			if(activitySensorDataHelper == null)
            {
                activitySensorDataHelper = new ActivitySensorDataHelper(getActivity());
            }
        }
        // Registered here and unregistered in onPause, so the @Subscribe handlers receive events
        // only while the fragment is resumed. The two calls must stay paired.
        BleApi.getNotificationInstance().register(this);
    }

	/**
	 * Reset the text of the label that represents the target value.
	 * */
	private void resetTextAfterTargetChange()
	{
		// Without records, the target and unit labels come from the user's current settings. With
		// records, the goal setter matching the gauge's current unit redraws them.
		if(mActivitySensorSettingsList == null || mActivitySensorSettingsList.size() == 0)
		{
			if(Constants.currentUserActivitySensorSettings.getGoalUnit() == Enumeration.GoalUnit.Steps.getValue())
			{
				String tempStr = newDecimalFormat.format(Constants.currentUserActivitySensorSettings.getGoalSteps());

				if(tempStr.equals("0"))
				{
					lblTargetValue.setText("-");
				}
				else
				{
					lblTargetValue.setText(tempStr);
				}

				lblTodayActivityHeader.setText("-");
				lblTodayActivityValue.setText(getString(R.string.lbl_Steps));
				lblBottomButtonHeaderFirst.setText(getString(R.string.lbl_Calories));
				lblBottonButtonValueFirstPercentage.setText(getString(R.string.lbl_Calories_Unit));
				lblTargetHeader.setVisibility(View.VISIBLE);
				lblTargetValue.setVisibility(View.VISIBLE);
			}
			else if(Constants.currentUserActivitySensorSettings.getGoalUnit() == Enumeration.GoalUnit.Calories.getValue())
			{
				String tempStr = newDecimalFormat.format(Constants.currentUserActivitySensorSettings.getCalorieGoal());

				if(tempStr.equals("0"))
				{
					lblTargetValue.setText("-");
				}
				else
				{
					lblTargetValue.setText(tempStr);
				}


				lblTodayActivityHeader.setText("-");
				lblTodayActivityValue.setText(getString(R.string.lbl_Calories));
				lblBottomButtonHeaderFirst.setText(getString(R.string.lbl_Steps));
				lblBottonButtonValueFirstPercentage.setText("");
				lblTargetHeader.setVisibility(View.VISIBLE);
				lblTargetValue.setVisibility(View.VISIBLE);
			}
			else	//When the GoalUnit is set to none.
			{
				lblTargetHeader.setVisibility(View.GONE);
				lblTargetValue.setVisibility(View.GONE);
			}
		}
		else
		{
			if(lblTodayActivityValue.getText().toString().equals(getString(R.string.lbl_Steps)))
			{
				setGoalStepValues();
			}
			else if(lblTodayActivityValue.getText().toString().equals(getString(R.string.lbl_Calories)))
			{
				setCalorieGoalValues();
			}
		}
	}

	/**
	 * Update the isSteps to check if we are currently showing steps on the gauge.
	 * * */
	public void setStepsSelected(){
		// Does nothing before the views are bound. Otherwise the flag becomes true exactly when
		// the first bottom button header reads the steps label.
		if(lblBottomButtonHeaderFirst != null){
			if(lblBottomButtonHeaderFirst.getText().toString().equals(getString(R.string.lbl_Steps))){
				isStepsSelected = true;
			}else{
				isStepsSelected = false;
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
        BleApi.getNotificationInstance().unregister(this);
	}

	/*
	 * If flag has been updated of points drawn on the canvas then we will refresh
	 * the canvas.
	 * */
	public void refreshView()
	{
		// Each arc redraws only if it was flagged since the last call, and its flag is cleared, so
		// repeated resumes do not redraw unchanged arcs.
		if(isTodaysRecordAdded)
		{
			isTodaysRecordAdded = false;
			mArcViewToday.refreshView();
		}

		if(isYesterdaysRecordAdded)
		{
			isYesterdaysRecordAdded = false;
			mArcViewYesterday.refreshView();
		}
	}

	/**
	 * Update the values of the gauge when the property/Unit to be measured is
	 * updated by the user from the settings menu.
	 * **/
	@Subscribe
	public void onUpdateGauge(UpdateActivitySensorGuageEvent event)
	{
		// Before onAttach the handler is null and the event is dropped.
		if (mHandler != null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					//Initalise with the Locale set from the settings.
					initDecimalFormat(false);
					setInitialData();
					// Clears the same flag onResume checks, so the next resume does not query
					// again.
					Constants.UPDATE_ACTIVITY_GUAGE = false;
				}
			});
		}
	}

	/**
	 * Update the labels of the gauge when the gauge header
	 * has to be refreshed.
	 * **/
	@Subscribe
	public void onUpdateGaugeHeader(UpdateGuageHeaderEvent event)
	{
		// The formatters are rebuilt and the labels renamed; the values are not reparsed here.
		if (mHandler != null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					//Initalise with the Locale set from the settings.
					initDecimalFormat(false);
					updateView();
				}
			});
		}
	}

	/*
	 * Resets value of the gauge labels and bottom right
	 * labels if there is no data for the same in the db.
	 * */
	public void resetLabels(boolean isLastDayLabelsReset, boolean isAllLabelsReset, boolean isYesterdayLabelsReset)
	{
		//If all labels are to be reset.
		if(isAllLabelsReset)
		{
			//Reset the measurements of today and yesterday.
			mAsMeasurementToday = new ASMeasurement();
			// isAllLabelsReset takes precedence, and only one branch runs. Both measurements
			// become empty so later calculations see zeros.
			mAsMeasurementYesterday = new ASMeasurement();
			
			//Resetting for yesterday.
			lblYesterdayActivityPerc.setText("0%");
			lblYesterdayActivityValue.setText("-");
			mArcViewYesterday.setmEndAngle(0);
			mArcViewYesterday.setShowArcArrow(0);
			mArcViewYesterday.refreshView();
			
			//Resetting for today.
			lblTodayActivityPerc.setText("0%");
			lblTodayActivityHeader.setText("-");
			mArcViewToday.setmEndAngle(0);
			mArcViewToday.setShowArcArrow(0);
			mArcViewToday.refreshView();
			
			//Resetting the target label.
			if(Constants.currentUserActivitySensorSettings.getGoalUnit() == Enumeration.GoalUnit.Steps.getValue())
			{
				lblTodayActivityValue.setText(getString(R.string.lbl_Steps));
				lblTargetValue.setText(newDecimalFormat.format(Constants.currentUserActivitySensorSettings.getGoalSteps()));
				lblBottomButtonHeaderFirst.setText(getString(R.string.lbl_Calories));
			}
			else if(Constants.currentUserActivitySensorSettings.getGoalUnit() == Enumeration.GoalUnit.Calories.getValue())
			{
				lblTodayActivityValue.setText(getString(R.string.lbl_Calories));
				lblTargetValue.setText(newDecimalFormat.format(Constants.currentUserActivitySensorSettings.getCalorieGoal()));
				lblBottomButtonHeaderFirst.setText(getString(R.string.lbl_Steps));
			}
			
			//First Bottom button
			lblBottonButtonValueFirst.setText("-");
			
			//Second Bottom button
			lblBottonButtonValueSecond.setText("-");
			
			//third Bottom button
			lblBottonButtonValueThird.setText("-");
		}
		//If the label for last day needs to be reset.
		else if(isLastDayLabelsReset)
		{
			// isLastDayLabelsReset clears yesterday's gauge and measurement.
			mAsMeasurementYesterday = new ASMeasurement();
			//Resetting for yesterday.
			lblYesterdayActivityPerc.setText(" ");
			lblYesterdayActivityValue.setText("-");
			mArcViewYesterday.setmEndAngle(0);
			mArcViewYesterday.setShowArcArrow(0);
			mArcViewYesterday.refreshView();
		}
		//if the label for today needs to be reset.
		else if(isYesterdayLabelsReset)
		{
			// isYesterdayLabelsReset clears today's gauge, today's measurement and the three
			// bottom values.
			mAsMeasurementToday = new ASMeasurement();
			//Resetting for today.
			lblTodayActivityPerc.setText(" ");
			mArcViewToday.setmEndAngle(0);
			mArcViewToday.setShowArcArrow(0);
			mArcViewToday.refreshView();
			
			//First Bottom button
			lblBottonButtonValueFirst.setText("-");
			
			//Second Bottom button
			lblBottonButtonValueSecond.setText("-");
			
			//third Bottom button
			lblBottonButtonValueThird.setText("-");
			lblTodayActivityHeader.setText("-");
		}
	}

	/**
	 * Change the labels to the current selected language by the user.
	 * */
	public void updateView()
	{
		/*
		 * Setting new values as changed in the locale.
		 */
		if(mActivitySensorSettingsList == null || mActivitySensorSettingsList.size() == 0)
		{
			// Labels are chosen from isStepsSelected alone. When it is true, the gauge is labelled
			// steps and the first bottom button calories.
			if(lblTodayActivityValue != null){
				if(isStepsSelected){
					lblTodayActivityValue.setText(getString(R.string.lbl_Steps));
				}else{
					lblTodayActivityValue.setText(getString(R.string.lbl_Calories));
				}
			}

			if(lblBottomButtonHeaderFirst != null)
			{
				if(isStepsSelected)
				{
					lblBottomButtonHeaderFirst.setText(R.string.lbl_Calories);
				}
				else
				{
					lblBottomButtonHeaderFirst.setText(getString(R.string.lbl_Steps));
				}
			}
		}
		else
		{
			if(lblTodayActivityValue != null){
				if(isStepsSelected){
					lblTodayActivityValue.setText(getString(R.string.lbl_Steps));
				}else{
					lblTodayActivityValue.setText(getString(R.string.lbl_Calories));
				}
			}

			if(lblBottomButtonHeaderFirst != null)
			{
				if(isStepsSelected)
				{
					lblBottomButtonHeaderFirst.setText(R.string.lbl_Calories);
				}
				else
				{
					lblBottomButtonHeaderFirst.setText(getString(R.string.lbl_Steps));
				}
			}
		}

		if(lblTargetHeader != null)	//Target label.
		{
			lblTargetHeader.setText(getString(R.string.lbl_Target));
		}

		if(lblYesterdayActivityHeader != null)	//Yesterday label header.
		{
			lblYesterdayActivityHeader.setText(getString(R.string.lbl_LastDay));
		}

		if(lblBottomButtonHeaderSecond != null)	//Second bottom right headerlabel.
		{
			lblBottomButtonHeaderSecond.setText(R.string.lbl_Activity);
		}

		if (lblBottomButtonHeaderThird != null) {	//Third bottom right header label.
			lblBottomButtonHeaderThird.setText(R.string.lbl_Route);
		}

		if(lblBottonButtonValueFirstPercentage != null)
		{
			if(isStepsSelected)
			{
				lblBottonButtonValueFirstPercentage.setText(R.string.lbl_Calories_Unit);
			}
			else
			{
				lblBottonButtonValueFirstPercentage.setText("");
			}
		}

		if(lblBottonButtonValueSecondPercentage != null)
			lblBottonButtonValueSecondPercentage.setText(R.string.lbl_ActivityTime);

		if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
			if (null != lblBottonButtonValueThirdPercentage) {
				lblBottonButtonValueThirdPercentage.setText(R.string.lbl_Route_km);
			}
		} else if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)){
			if (null != lblBottonButtonValueThirdPercentage) {
				lblBottonButtonValueThirdPercentage.setText(R.string.lbl_Route_mile);
			}
		}
		if(tvLastConnectedActivitySensor != null){
			tvLastConnectedActivitySensor.setText(R.string.ActivitySensorOverview_Connection_Status_Default_Message);
		}
	}

	/**
	 * Fill the arc with the calculated values for yesterday's and today's records.
	 */
	private void fillArc() {

		/*
		 * Based on goal unit selected by user, decide endAngle and arrow
		 * visibility for yesterday's and today's arcs.
		 */

		float tempFloatYesterDay = 0, tempFloatToday = 0;

		// Today's goal unit decides both arcs. Under a calorie goal, yesterday's arc stays at 0.
		if(mAsMeasurementToday.getGoalUnit() == Enumeration.GoalUnit.Steps.getValue())
		{
			if(mAsMeasurementYesterday.getGoal() > 0)
			{
				tempFloatYesterDay = getArcviewEndAngleYesterday(true);
			}
			if(mAsMeasurementToday.getGoal() > 0)
			{
				tempFloatToday = getArcviewEndAngleToday(true);
			}
		}
		else if(mAsMeasurementToday.getGoalUnit() == Enumeration.GoalUnit.Calories.getValue())
		{
			mAsMeasurementYesterday.getCalorieGoal();
			if(mAsMeasurementToday.getCalorieGoal() > 0)
			{
				tempFloatToday = getArcviewEndAngleToday(false);
			}
		}
		//Fill the arc.
		if(tempFloatYesterDay > 180)
			mArcViewYesterday.setmEndAngle(180);
		else
			mArcViewYesterday.setmEndAngle(tempFloatYesterDay);
		mArcViewYesterday.refreshView(); //End fill the Yesterday's arc.

		if(tempFloatToday > 180)
			mArcViewToday.setmEndAngle(180);
		else
			mArcViewToday.setmEndAngle(tempFloatToday);
		mArcViewToday.refreshView(); //End fill the Today's arc.

	}

	/*
	 * Update the labels when goal unit is set to Steps.
	 * If no data for today is present then text values are used and the target text
	 * is set to the db value.
	 */
	private void setGoalStepValues()
	{
		//If there is no record then update the label showing target value.

		if(mActivitySensorSettingsList == null || mActivitySensorSettingsList.size() == 0)
		{
			/*************************
			 * Target Label.
			 *************************/

			if(Constants.currentUserActivitySensorSettings.getGoalUnit() == Enumeration.GoalUnit.Steps.getValue())
			{
				// Reached only without records, so the target comes from the current settings;
				// zero shows "-".
				String tempStr = newDecimalFormat.format(Constants.currentUserActivitySensorSettings.getGoalSteps());
				
				if(tempStr.equals("0"))
				{
					lblTargetValue.setText("-");
				}
				else
				{
					lblTargetValue.setText(tempStr);
				}
				
				lblTargetHeader.setVisibility(View.VISIBLE);
				lblTargetValue.setVisibility(View.VISIBLE);
			}
			else	//When the GoalUnit is set to none.
			{
				lblTargetHeader.setVisibility(View.GONE);
				lblTargetValue.setVisibility(View.GONE);
			}
		}
		else
		{
			// The date test requires a measurement date that starts with "yyyy-MM-dd".
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			Date today = new Date();
			//Today steps.
			if(mActivitySensorSettingsList.get(0).getMeasurementDate().subSequence(0, 10).equals(formatter.format(today)) &&
					mAsMeasurementToday.getGoalUnit() == Enumeration.GoalUnit.Steps.getValue())
			{
				/*************************
				 * Target Label.
				 *************************/
				
				String tempStr = newDecimalFormat.format(mAsMeasurementToday.getGoal());
				if(tempStr.equals("0"))
				{
					lblTargetValue.setText("-");
				}
				else
				{
					lblTargetValue.setText(tempStr);
				}
				
				// With two records, yesterday's percentage is recomputed; otherwise yesterday is
				// cleared.
				if(mActivitySensorSettingsList.size() == 2)
				{
					int temp = 0;
					if(mAsMeasurementToday.getGoal() > 0)
						temp = (mAsMeasurementToday.getTotalSteps() * 100) / mAsMeasurementToday.getGoal();
					// Truncated integer percentage; with no positive goal it shows "0%".
					lblTodayActivityPerc.setText(temp + "%");
					
					temp = 0;
					if(mAsMeasurementYesterday.getGoal() > 0)
						temp = (mAsMeasurementYesterday.getTotalSteps() * 100) / mAsMeasurementYesterday.getGoal();
					lblYesterdayActivityPerc.setText(temp + "%");
				}
				else	//When there is no value for yesterday. Reset its labels.
				{
					resetLabels(true, false, false);
				}
				
				SimpleDateFormat formatter_1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				Date today_1 = new Date();
				
				tempStr = "0";
				/*
				 * Take the target configured in the settings.
				 */
				if(Constants.currentUserActivitySensorSettings.getGoalUnit() == Enumeration.GoalUnit.Steps.getValue())
					tempStr = newDecimalFormat.format(Constants.currentUserActivitySensorSettings.getGoalSteps());
				else if(Constants.currentUserActivitySensorSettings.getGoalUnit() == Enumeration.GoalUnit.Calories.getValue())
					tempStr = newDecimalFormat.format(Constants.currentUserActivitySensorSettings.getCalorieGoal());
				
				//Use the configured target only if the latest record is not from today.
				if(!mActivitySensorSettingsList.get(0).getMeasurementDate().subSequence(0, 10).equals(formatter_1.format(today_1)))
				{
					lblTargetValue.setText(tempStr);
				}
				lblTargetHeader.setVisibility(View.VISIBLE);
				lblTargetValue.setVisibility(View.VISIBLE);

				//Show the gauge labels.
				lblYesterdayActivityPerc.setVisibility(View.VISIBLE);
				lblTodayActivityPerc.setVisibility(View.VISIBLE);


				fillArc();
			}
			else
			{
				// Both arcs are zeroed and flagged, so refreshView redraws them and clears the
				// flags.
				mArcViewToday.setmEndAngle(0);
				mArcViewToday.setShowArcArrow(0);
				mArcViewYesterday.setmEndAngle(0);
				mArcViewYesterday.setShowArcArrow(0);
				isTodaysRecordAdded = true;
				isYesterdaysRecordAdded = true;
				refreshView();
				
				SimpleDateFormat formatter_1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				Date today_1 = new Date();
				
				// When the newest record is older than today, yesterday's arc and percentage are
				// drawn from it under the configured steps target.
				if(!mActivitySensorSettingsList.get(0).getMeasurementDate().subSequence(0, 10).equals(formatter_1.format(today_1)))
				{
					float tempFloat = 0;
					if(Constants.currentUserActivitySensorSettings.getGoalUnit() == Enumeration.GoalUnit.Steps.getValue())
					{
						String tempStr = newDecimalFormat.format(Constants.currentUserActivitySensorSettings.getGoalSteps());
						lblTargetValue.setText(tempStr);
						lblTargetHeader.setVisibility(View.VISIBLE);
						lblTargetValue.setVisibility(View.VISIBLE);

						if(mAsMeasurementYesterday.getGoal() > 0)
						{
							tempFloat = getArcviewEndAngleYesterday(true); 
						}
						
						if(mAsMeasurementYesterday.getGoalUnit() == Enumeration.GoalUnit.Steps.getValue())
						{
							
							if(tempFloat > 180)
								mArcViewYesterday.setmEndAngle(180);
							else
								mArcViewYesterday.setmEndAngle(tempFloat);
							mArcViewYesterday.refreshView();
						}
						
						int temp = 0;
						if(mAsMeasurementYesterday.getGoal() > 0)
							temp = (mAsMeasurementYesterday.getTotalSteps() * 100) / mAsMeasurementYesterday.getGoal();
						lblYesterdayActivityPerc.setText(temp + "%");
						lblTodayActivityPerc.setVisibility(View.VISIBLE);
						lblYesterdayActivityPerc.setVisibility(View.VISIBLE);
					}
					else	//When the GoalUnit is set to none.
					{
						lblTargetHeader.setVisibility(View.GONE);
						lblTargetValue.setVisibility(View.GONE);
						lblTodayActivityPerc.setVisibility(View.GONE);
						lblYesterdayActivityPerc.setVisibility(View.GONE);
					}
				}
				else
				{
					// A record from today with a non-steps unit hides the target and both
					// percentages.
					lblTargetHeader.setVisibility(View.GONE);
					lblTargetValue.setVisibility(View.GONE);
					lblTodayActivityPerc.setVisibility(View.GONE);
					lblYesterdayActivityPerc.setVisibility(View.GONE);
				}
			}
		}
	}

	/*
	 * Update the labels when goal unit is set to Calories.
	 * If no data for today is present then text values are used and the target text
	 * is set to the db value.
	 */
	private void setCalorieGoalValues()
	{
		//If there is no record then update the label showing target value.
		if(mActivitySensorSettingsList != null && mActivitySensorSettingsList.size() != 0)
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			Date today = new Date();

			if((mActivitySensorSettingsList.get(0).getMeasurementDate().subSequence(0, 10).equals(formatter.format(today))) &&
					mAsMeasurementToday.getGoalUnit() == Enumeration.GoalUnit.Calories.getValue())
			{
				/*************************
				 * Target Label.
				 *************************/
				String tempStr = newDecimalFormat.format(mAsMeasurementToday.getCalorieGoal());
				// The calorie target is shown as formatted even when it is zero.
				lblTargetValue.setText(tempStr);
				
				if(mAsMeasurementToday.getCalorieGoal() == 0)
				{
					lblTodayActivityPerc.setText("");
				}
				else
				{
					if(mAsMeasurementToday.getCalorieGoal() > 0)
					{
						int temp = (int)((mAsMeasurementToday.getDailyCalConsumption() * 1000 * 100) / mAsMeasurementToday.getCalorieGoal());
						lblTodayActivityPerc.setText(temp + "%");
					}
				}
				
				if(mActivitySensorSettingsList.size() == 2)
				{
					if(mAsMeasurementYesterday.getCalorieGoal() == 0)
					{
						lblYesterdayActivityPerc.setText("");
					}
					else
					{
						if(mAsMeasurementYesterday.getCalorieGoal() > 0)
						{
							lblYesterdayActivityPerc.setText("");
						}
					}
				}
				else	//When there is no value for yesterday. Reset its labels.
				{
					resetLabels(true, false, false);
				}

				//Show the gauge labels.
				lblTodayActivityPerc.setVisibility(View.VISIBLE);
				lblYesterdayActivityPerc.setVisibility(View.VISIBLE);
				
				lblTargetHeader.setVisibility(View.VISIBLE);
				lblTargetValue.setVisibility(View.VISIBLE);	

				fillArc();
			}
			else
			{
				// Same reset as the steps path: zero both arcs, flag them, redraw.
				mArcViewToday.setmEndAngle(0);
				mArcViewToday.setShowArcArrow(0);
				mArcViewYesterday.setmEndAngle(0);
				mArcViewYesterday.setShowArcArrow(0);
				isTodaysRecordAdded = true;
				isYesterdaysRecordAdded = true;
				refreshView();
				
				SimpleDateFormat formatter_1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				Date today_1 = new Date();
				
				if(!mActivitySensorSettingsList.get(0).getMeasurementDate().subSequence(0, 10).equals(formatter_1.format(today_1)))
				{
					float tempFloat = 0;
					if(Constants.currentUserActivitySensorSettings.getGoalUnit() == Enumeration.GoalUnit.Calories.getValue())
					{
						String tempStr = newDecimalFormat.format(Constants.currentUserActivitySensorSettings.getCalorieGoal());
						lblTargetValue.setText(tempStr);
						lblTargetHeader.setVisibility(View.VISIBLE);
						lblTargetValue.setVisibility(View.VISIBLE);

						if(mAsMeasurementYesterday.getGoalUnit() == Enumeration.GoalUnit.Calories.getValue())
						{
							mAsMeasurementYesterday.getCalorieGoal();
							if(tempFloat > 180)
								mArcViewYesterday.setmEndAngle(180);
							else
								mArcViewYesterday.setmEndAngle(tempFloat);
							mArcViewYesterday.refreshView();
						}
						
						if(mAsMeasurementYesterday.getCalorieGoal() == 0)
						{
							lblYesterdayActivityPerc.setText("");
						}
						else
						{
							if(mAsMeasurementYesterday.getCalorieGoal() > 0)
							{
								// Yesterday's calorie percentage is computed here only when the
								// latest record predates today.
								int temp = (int)((mAsMeasurementYesterday.getDailyCalConsumption() * 1000 * 100) / mAsMeasurementYesterday.getCalorieGoal());
								lblYesterdayActivityPerc.setText(temp + "%");
							}
						}
						lblTodayActivityPerc.setVisibility(View.VISIBLE);
						lblYesterdayActivityPerc.setVisibility(View.VISIBLE);
					}
					else	//When the GoalUnit is set to none.
					{
						lblTargetHeader.setVisibility(View.GONE);
						lblTargetValue.setVisibility(View.GONE);
						lblTodayActivityPerc.setVisibility(View.GONE);
						lblYesterdayActivityPerc.setVisibility(View.GONE);
					}
				}
				else
				{
					lblTargetHeader.setVisibility(View.GONE);
					lblTargetValue.setVisibility(View.GONE);
					lblTodayActivityPerc.setVisibility(View.GONE);
					lblYesterdayActivityPerc.setVisibility(View.GONE);
				}
			}
		}
		else
		{
			// Without records, only the target labels change.
			if(Constants.currentUserActivitySensorSettings.getGoalUnit() == Enumeration.GoalUnit.Calories.getValue())
			{
				String tempStr = newDecimalFormat.format(Constants.currentUserActivitySensorSettings.getCalorieGoal());
				lblTargetValue.setText(tempStr);
				lblTargetHeader.setVisibility(View.VISIBLE);
				lblTargetValue.setVisibility(View.VISIBLE);
			}
			else	//When the GoalUnit is set to none.
			{
				lblTargetHeader.setVisibility(View.GONE);
				lblTargetValue.setVisibility(View.GONE);
			}
		}
	}
	
	/*
	 * Show the label for today and yesterday arc gauges and their value labels.
	 */
	private void showLabels(boolean isShowLabelsOfToday, boolean isShowLabelsOfYesterDay){
		if(isShowLabelsOfToday)
		{
			//Show the gauge labels of today.
			lblTodayActivityPerc.setVisibility(View.VISIBLE);
			lblTodayActivityHeader.setVisibility(View.VISIBLE);
			lblTodayActivityValue.setVisibility(View.VISIBLE);
			lblTargetHeader.setVisibility(View.VISIBLE);
			lblTargetValue.setVisibility(View.VISIBLE);
			
			// Reads a string resource, which needs the fragment attached.
			if(getActivity() != null && isAdded())
			{
				if(lblBottomButtonHeaderFirst.getText().toString().equals(getResources().getString(R.string.lbl_Calories)))
				{
					lblBottonButtonValueFirstPercentage.setVisibility(View.VISIBLE);
				}
			}
		}
		
		if(isShowLabelsOfYesterDay)
		{
			//Show the gauge labels of yesterday.
			lblYesterdayActivityPerc.setVisibility(View.VISIBLE);
			lblYesterdayActivityValue.setVisibility(View.VISIBLE);
			lblYesterdayActivityHeader.setVisibility(View.VISIBLE);
		}
	}
	
	/*
	 * Check if a AS80 device is added.
	 */
	private boolean isAS80DeviceAdded(){
		boolean isDeviceAdded = false;
		try {
			// A device counts as added only when both its name and its MAC address are stored.
			if(sharedPreferences != null && sharedPreferences.getString("LastConnectedDeviceNameActivitySensor", null) != null
					&& sharedPreferences.getString("LastConnectedDeviceMacActivitySensor", null) != null){
				isDeviceAdded = true;
			}

		} catch (Exception e) {
			Log.e(TAG, "showSelectedDevices : " + e);
		}
		return isDeviceAdded;
	}
	
	/*
	 * Check if a AW85 device is added.
	 */
	private boolean isAW85DeviceAdded(){
		boolean isDeviceAdded = false;
		try {
			if(sharedPreferences != null && sharedPreferences.getString("LastConnectedDeviceNameAW85", null) != null
					&& sharedPreferences.getString("LastConnectedDeviceMacAW85", null) != null){
				isDeviceAdded = true;
			}

		} catch (Exception e) {
			Log.e(TAG, "showSelectedDevices : " + e);
		}
		return isDeviceAdded;
	}
	
	/**
	 * getActivity() is dereferenced, so this needs the fragment attached. When posted from
	 * onResume it already runs on the main looper.
	 */
	private void setAS80ConnectionStatus(){
		if(isAS80DeviceAdded()){
			if(sharedPreferences.getBoolean("ConnectionStatusActivitySensor", false)){
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						tvConnectionStatus.setText(getResources().getString(R.string.ScaleOverview_Connection_Status_Connected));
						imgConnectionIndicator.setImageDrawable(getResources().getDrawable(R.drawable.normal_value_indicator_dot));
					}
				});
			}else{
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
                        // A missing timestamp reads as 0.
                        String temp = setConnectionStatusTime(new Date(sharedPreferences.getLong("LastConnectionTimeStampActivitySensor", 0)));
                        tvConnectionStatus.setText(" " +temp);
                        imgConnectionIndicator.setImageDrawable(getResources().getDrawable(R.drawable.very_high_value_indicator_dot));
					}
				});
			}
		}
	}
	
	private void setAW85ConnectionStatus(){
		if(isAW85DeviceAdded()){
			if(sharedPreferences.getBoolean("ConnectionStatusAW85", false)){
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						tvConnectionStatus.setText(getResources().getString(R.string.ScaleOverview_Connection_Status_Connected));
						imgConnectionIndicator.setImageDrawable(getResources().getDrawable(R.drawable.normal_value_indicator_dot));
						mImgSyncDeviceToDb.setImageDrawable(getResources().getDrawable(R.drawable.sync_enabled));
                        mImgSyncDeviceToDb.setClickable(true);
					}
				});
			}else{
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
                        String temp = setConnectionStatusTime(new Date(sharedPreferences.getLong("LastConnectionTimeStampAW85", 0)));
                        tvConnectionStatus.setText(" " +temp);
                        imgConnectionIndicator.setImageDrawable(getResources().getDrawable(R.drawable.very_high_value_indicator_dot));
                        mImgSyncDeviceToDb.setImageDrawable(getResources().getDrawable(R.drawable.sync_disabled));
                        mImgSyncDeviceToDb.setClickable(false);
					}
				});
			}
		}
	}
	
	private String setConnectionStatusTime(Date downloadRecordTimeStamp){
		String temp = "";
		Date currentDate = new Date();

        // A timestamp that is not in the past leaves the text empty. A missing preference reads as
        // 0, the epoch, which always falls into the date branch.
        if (downloadRecordTimeStamp.getTime() < currentDate.getTime()) {
            long time = currentDate.getTime() - downloadRecordTimeStamp.getTime();
            // This counts whole 24-hour periods since the timestamp, not calendar days. A
            // connection 23 hours ago still counts as 0 days and shows only its time of day, even
            // if it was on the previous date.
            long days = time / (1000 * 60 * 60 * 24);
            if (days == 0) {

                // The time pattern follows the app's 12- or 24-hour setting, matched by prefix.
                if(Constants.TIME_FORMAT.startsWith("24")){
                    mSimpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                }else if(Constants.TIME_FORMAT.startsWith("12")){
                    mSimpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                }

                temp += mSimpleDateFormat.format(downloadRecordTimeStamp);

            } else {
                mSimpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                temp += mSimpleDateFormat.format(downloadRecordTimeStamp);
            }
        }
        
        return temp;
	}
	
	@Subscribe
	public void onActivitySensorConnectionStatus(ActivitySensorConnectionStatus event){
		if (mHandler != null) {
			if (event.getActivitySensorConnectionStatus()) {
				Log.d(TAG, "ActivitySensor Connect");
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// For this event, the status row depends on the AS80 device alone.
						if(connectionStatusLayout != null && isAS80DeviceAdded()){
							connectionStatusLayout.setVisibility(View.VISIBLE);
						}else{
							connectionStatusLayout.setVisibility(View.GONE);
						}
						
						// The text and sync icon update 50 ms after the visibility change.
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								tvConnectionStatus.setText(getResources().getString(R.string.ScaleOverview_Connection_Status_Connected));
								imgConnectionIndicator.setImageDrawable(getResources().getDrawable(R.drawable.normal_value_indicator_dot));
								mImgSyncDeviceToDb.setImageDrawable(getResources().getDrawable(R.drawable.sync_enabled));
                                mImgSyncDeviceToDb.setClickable(true);
								setLastConnectedDeviceTextViewWidth();
							}
						}, 50);
					}
				});
			} else {
				Log.d(TAG, "ActivitySensor Disconnect");
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if(connectionStatusLayout != null && isAS80DeviceAdded()){
							connectionStatusLayout.setVisibility(View.VISIBLE);
						}else{
							connectionStatusLayout.setVisibility(View.GONE);
						}
						
						String temp = setConnectionStatusTime(new Date(sharedPreferences.getLong("LastConnectionTimeStampActivitySensor", 0)));
						Log.d(TAG, "ActivitySensor : Last Connected TimeStamp : " + temp);
						tvConnectionStatus.setText(" " +temp);
						imgConnectionIndicator.setImageDrawable(getResources().getDrawable(R.drawable.very_high_value_indicator_dot));
						mImgSyncDeviceToDb.setImageDrawable(getResources().getDrawable(R.drawable.sync_disabled));
                        mImgSyncDeviceToDb.setClickable(false);
						setLastConnectedDeviceTextViewWidth();
					}
				});
			}
		}
	}
	
	@Subscribe
	public void onAW85ConnectionStatus(AW85ConnectionStatus event){
		if (mHandler != null) {
			if (event.getActivitySensorConnectionStatus()) {
				Log.d(TAG, "AW85 Connect");
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// For this event, the status row depends on the AW85 device alone.
						if(connectionStatusLayout != null && isAW85DeviceAdded()){
							connectionStatusLayout.setVisibility(View.VISIBLE);
						}else{
							connectionStatusLayout.setVisibility(View.GONE);
						}
						
						if(sharedPreferences != null)
						{
							boolean isAW85Added = sharedPreferences.getBoolean("isAW85Added", false);

							if(isAW85Added)
							{
								ll_aw85_Refresh.setVisibility(View.VISIBLE);
							}
							else
							{
								ll_aw85_Refresh.setVisibility(View.GONE);
							}
						}
						else
						{
							ll_aw85_Refresh.setVisibility(View.GONE);
						}
						
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								tvConnectionStatus.setText(getResources().getString(R.string.ScaleOverview_Connection_Status_Connected));
								imgConnectionIndicator.setImageDrawable(getResources().getDrawable(R.drawable.normal_value_indicator_dot));
								mImgSyncDeviceToDb.setImageDrawable(getResources().getDrawable(R.drawable.sync_enabled));
                                mImgSyncDeviceToDb.setClickable(true);
								setLastConnectedDeviceTextViewWidth();
							}
						}, 50);
					}
				});
			} else {
				Log.d(TAG, "AW85 Disconnect");
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if(connectionStatusLayout != null && isAW85DeviceAdded()){
							connectionStatusLayout.setVisibility(View.VISIBLE);
						}else{
							connectionStatusLayout.setVisibility(View.GONE);
						}
						
						if(sharedPreferences != null)
						{
							boolean isAW85Added = sharedPreferences.getBoolean("isAW85Added", false);

							if(isAW85Added)
							{
								ll_aw85_Refresh.setVisibility(View.VISIBLE);
							}
							else
							{
								ll_aw85_Refresh.setVisibility(View.GONE);
							}
						}
						else
						{
							ll_aw85_Refresh.setVisibility(View.GONE);
						}
						
						// A missing timestamp reads as 0 and shows as a date.
						String temp = setConnectionStatusTime(new Date(sharedPreferences.getLong("LastConnectionTimeStampAW85", 0)));
						Log.d(TAG, "ActivitySensor : Last Connected TimeStamp : " + temp);
						tvConnectionStatus.setText(" " +temp);
						imgConnectionIndicator.setImageDrawable(getResources().getDrawable(R.drawable.very_high_value_indicator_dot));
						mImgSyncDeviceToDb.setImageDrawable(getResources().getDrawable(R.drawable.sync_disabled));
                        mImgSyncDeviceToDb.setClickable(false);
						setLastConnectedDeviceTextViewWidth();
					}
				});
			}
		}
	}
	
	private void setLastConnectedDeviceTextViewWidth(){
        int widthNeeded = 0, differenceValue;

        // This is an exact comparison: any factor other than 1.00 selects the wider 225 limit.
        if (Constants.multiplicationFactor == 1.00) {
            differenceValue = 190;
        } else {
            differenceValue = 225;
        }

        widthNeeded = Utilities.getStringWidth(tvLastConnectedActivitySensor.getText().toString());
        // Both sides are scaled by the same factor, so for a positive factor this is just
        // widthNeeded > differenceValue. For example, a measured width of 250 with factor 1.0 is
        // capped at 190, and a width of 120 with factor 1.5 becomes 180.
        if (widthNeeded * Constants.multiplicationFactor > differenceValue * Constants.multiplicationFactor) {
            tvLastConnectedActivitySensor.setWidth((int) (differenceValue * Constants.multiplicationFactor));
        } else {
            tvLastConnectedActivitySensor.setWidth((int) (widthNeeded * Constants.multiplicationFactor));
        }
    }
}
