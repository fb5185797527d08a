/*
 * Shows the user's latest weight in a large bubble and draws a ring of small rotated indicator
 * bitmaps around it for one body value (BMI, body fat, water or muscle), while the other three
 * values sit on bottom buttons that swap places with the small bubble when tapped. Values come
 * from GewichtDataHelper and are banded by the threshold tables of GewichtCalculations; the field
 * counter and the label texts record which value is in the bubble. Between onResume and onPause
 * the fragment is registered on the BleApi Otto bus: live-weight events hide the buttons and turn
 * the ring into a weight dial, and measurement, completion, screen-off and unknown-measurement
 * events put it back through reloadGuage. Two DecimalFormat instances, old and new, let label text
 * written under a previous locale be reparsed and rewritten. Unknown scale measurements go through
 * a fixed chain: dialog, fetch, assign to the current user, delete from the scale, then set the
 * user's weight.
 */
package com.obbetia.connect.healthmanager.overview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdateGuageHeaderEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScaleGuageEvent;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.events.AnotherScaleFound;
import com.dalnenor.bleapi.events.GetLiveWeight;
import com.dalnenor.bleapi.events.MeasurementCompleted;
import com.dalnenor.bleapi.events.MeasurementReceived;
import com.dalnenor.bleapi.events.ScaleConnectionStatus;
import com.dalnenor.bleapi.events.UnknownMeasurementDeleted;
import com.dalnenor.bleapi.events.UnknownMeasurementReceived;
import com.dalnenor.bleapi.events.UnknownMeasurementsReceived;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.squareup.otto.Subscribe;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Most methods touch view fields bound in onCreateView, so they rely on it having run first;
 * ScreenOffReceiver, the delayed runnables and the bus handlers can call them at any later time.
 */
public class GewichtFragment extends Fragment {

	private static final String TAG = GewichtFragment.class.getSimpleName();
	private final Logger log = LoggerFactory.getLogger(GewichtFragment.class);
	/**
	 * log_api writes to the logger named "api_log" and traces the BLE event chains below; log is
	 * the class logger used for errors.
	 */
	private final Logger log_api = LoggerFactory.getLogger("api_log");
	/**
	 * Stays null when the device has no BLE feature or getInstance throws either BLE exception;
	 * onResume tries again.
	 */
	private BleApi mBleApi = null;
	/**
	 * Seconds between LiveWeightTimerTask runs; reScheduleTimer multiplies it by 1000, so with 10
	 * the period is 10000 ms, the same as the fixed first delay.
	 */
	private static final int LIVE_WEIGHT_INVALIDATE = 10;

	/**
	 * Type keys for the four body values; they are passed to GewichtDataHelper.getUserData and
	 * compared with equals in the drawable lookups, and getDrawableResourseHighlighted passes the
	 * same words as literals, so a change here must be made there too.
	 */
	private final String BODY_FAT = "Bodyfat";
	private final String BMI = "BMI";
	private final String WATER = "Water";
	private final String MUSCLE = "Muscle";

	/**
	 * Shared LayoutParams slot, replaced with a new object for every view built in getImageView
	 * and getImageViewForLiveWeight; each addView gets the object just created.
	 */
	private RelativeLayout.LayoutParams param = null;

	private RelativeLayout bubble_layout = null;
	private LinearLayout bubble_small_layout = null;
	private LinearLayout bottom_button_first = null, bottom_button_second = null, bottom_button_third = null;

	private TextView lblDate = null, lblTime = null;

	private TextView lblBigBubbleHeaderValue = null, lblBigBubbleMeasurment = null;
	private TextView lblSmallBubbleHeader = null, lblSmallBubbleValue = null;

	private TextView lblBottomButtonHeaderFirst = null, lblBottonButtonValueFirst = null, lblBottonButtonValueFirstPercentage = null;
	private ImageView imgBottomButtonFirst = null;

	private TextView lblBottomButtonHeaderSecond = null, lblBottonButtonValueSecond = null;
	private ImageView imgBottomButtonSecond = null;

	private TextView lblBottomButtonHeaderThird = null, lblBottonButtonValueThird = null;
	private ImageView imgBottomButtonThird = null;

	/**
	 * Hold only the most recently built highlight and pointer; removeOldIndicators removes the
	 * pointer through this field, while highlight images are tracked in hImageViewArray.
	 */
	private ImageView highLightedImage = null, highLightedPointer = null;

	private View gewichtFragment = null;

	/**
	 * Static, so the ring centre survives fragment recreation; onGlobalLayout computes it only
	 * while it is still zero or less, and reloadGuageForConnectionStatus recomputes it from the
	 * current layout size.
	 */
	private static int circleX = 0;
	private static int circleY = 0;
	/**
	 * Small bubble anchor: first set in onCreateView from the display size, then overwritten by
	 * getImageView with the x of ring index 0 and the y of ring index 30, and read by
	 * reloadGuageForConnectionStatus.
	 */
	private int smallX = 0, smallY = 0;

	/**
	 * Which value the small bubble shows: 1 BMI, 2 body fat, 3 water, 4 muscle, as updateView maps
	 * it; the button handlers set it and reloadGuage resets it to 1.
	 */
	private int counter = 1;

	/**
	 * Ring indicators in ring-index order; getImageView inserts at its index, which works because
	 * the list is cleared before a ring is drawn and indices are added from 0 upward.
	 */
	private ArrayList<ImageView> imageViewArray = new ArrayList<ImageView>();
	/**
	 * Highlight overlays only (the matching indicator and its two neighbours); cleared on every
	 * removeOldIndicators call, even during live weight.
	 */
	private ArrayList<ImageView> hImageViewArray = new ArrayList<ImageView>();

	/**
	 * Filled by initializeIndicatorImages: five ring images per band, their highlighted twins, and
	 * six dots for the bottom buttons.
	 */
	private int[] indicatorImages = new int[5];
	private int[] indicatorImagesHighlighted = new int[5];
	private int[] buttonIndicatorImages = new int[6];

	/**
	 * Latest stored values; zero or less means no value and is shown as "-".
	 */
	private double userBmiData = 0;
	private double userWaterData = 0;
	private double userMuscleData = 0;
	private double userBodyFatData = 0;

	private double userWeight = 0;

	private String recordDate = "";
	private String recordTime = "";

	private GewichtDataHelper gewichtDataHelper = null;

	/**
	 * True from the first GetLiveWeight event until a measurement, completion, screen-off or
	 * unknown-measurement event or onResume clears it; it switches addImageViews,
	 * removeOldIndicators, getDrawableResourse and setWeight into dial mode.
	 */
	private boolean isGettingLiveWeight = false;
	/**
	 * True until the first live-weight event has drawn the dial ring; while false,
	 * removeOldIndicators keeps the ring and only the highlight and pointer are replaced.
	 */
	private boolean isFirstTimeLiveWeight = true;
	/**
	 * When true and not in live mode, new ring indicators get the fade_in_out_low_high animation;
	 * updateView sets it false so a locale refresh redraws without the fade.
	 */
	private boolean isRoundAnimationShow = true;

	/**
	 * Best candidate seen by connectToNearestScale; its RSSI starts at 0 and a scale must report a
	 * lower RSSI to replace it. onMeasurementReceived resets it.
	 */
	private DeviceClientRelationship scaleToConnect = new DeviceClientRelationship();

	/**
	 * Registered in onCreateView and unregistered in onDestroy.
	 */
	private ScreenOffReceiver screenOffReceiver = new ScreenOffReceiver();
	/**
	 * newDecimalFormat formats and parses with the current default locale; oldDecimalFormat parses
	 * text that was formatted before the last initDecimalFormat(false) call.
	 */
	private DecimalFormatSymbols newSymbols = null;
	private DecimalFormat newDecimalFormat = null;
	private DecimalFormatSymbols oldSymbols = null;
	private DecimalFormat oldDecimalFormat = null;
	/**
	 * Created in onCreateView on the main thread, so runnables posted to it with a delay run
	 * there.
	 */
	private Handler mHandler = null;
	private Timer mTimer = null;

	private LinearLayout connectionStatusLayout = null;
	private TextView tvLastConnected, tvConnectionStatus;
	private ImageView imgConnectionIndicator;
	private SharedPreferences sharedPreferences = null;
	private SimpleDateFormat mSimpleDateFormat = null;

	/**
	 * Live weight rounded to one decimal by getCulturedNo, in kg or lb depending on the unit
	 * setting; getDrawableResourceHighLightedForLiveWeight places the dial highlight from it.
	 */
	private double liveWeight;

	/**
	 * Unknown measurement being moved to the current user; set by onUnknownMeasurementReceived,
	 * used by onAssignMeasurementFromTimestamp, cleared in onUnknownMeasurementDeleted.
	 */
	private ScaleMeasurement unKnownMeasurementFromLiveWeight = null;

	/**
	 * Inflates the layout, binds views, wires the three button handlers and defers ring drawing to
	 * a one-shot global layout listener, because bubble_layout has no size until layout has run.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		gewichtFragment = inflater.inflate(R.layout.framgment_gewicht, container, false);

		// Screen off ends any live-weight display; see ScreenOffReceiver.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		getActivity().registerReceiver(screenOffReceiver, intentFilter);

		// Both formats must exist before any label is formatted or parsed; with true they start
		// identical.
		initDecimalFormat(true);

		// Must run before the first getDrawableResourse or getDrawableResourseForButton call,
		// otherwise the image arrays hold 0 instead of drawable ids.
		initializeIndicatorImages();

		// Transfer mode 2 is set on the fresh instance; either exception is only logged and leaves
		// mBleApi null.
		if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			try {
				mBleApi = BleApi.getInstance(getActivity().getApplicationContext());
				mBleApi.setScaleDataTransferMode(2);
			} catch (BleNotEnableException e) {
				log.error("Ble feature is not enabled : " + e.getMessage());
				e.printStackTrace();
			} catch (BleNotSupportedException e) {
				log.error("Ble feature is not supported : " + e.getMessage());
				e.printStackTrace();
			}
		}

		mHandler = new Handler();

		sharedPreferences = getActivity().getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);

		scaleToConnect.setRssi(0);

		gewichtDataHelper = new GewichtDataHelper(getActivity());

		lblDate = (TextView) gewichtFragment.findViewById(R.id.lblDate);
		lblTime = (TextView) gewichtFragment.findViewById(R.id.lblTime);

		// Big bubble
		lblBigBubbleHeaderValue = (TextView) gewichtFragment.findViewById(R.id.lblBigBubbleHeaderValue);
		lblBigBubbleMeasurment = (TextView) gewichtFragment.findViewById(R.id.lblBigBubbleMeasurment);

		// Small bubble
		lblSmallBubbleHeader = (TextView) gewichtFragment.findViewById(R.id.lblSmallBubbleHeader);
		lblSmallBubbleValue = (TextView) gewichtFragment.findViewById(R.id.lblSmallBubbleValue);

		// First Bottom button
		lblBottomButtonHeaderFirst = (TextView) gewichtFragment.findViewById(R.id.lblBottomButtonHeaderFirst);
		lblBottonButtonValueFirst = (TextView) gewichtFragment.findViewById(R.id.lblBottonButtonValueFirst);
		imgBottomButtonFirst = (ImageView) gewichtFragment.findViewById(R.id.imgBottomButtonFirst);

		// Second Bottom button
		lblBottomButtonHeaderSecond = (TextView) gewichtFragment.findViewById(R.id.lblBottomButtonHeaderSecond);
		lblBottonButtonValueSecond = (TextView) gewichtFragment.findViewById(R.id.lblBottonButtonValueSecond);
		imgBottomButtonSecond = (ImageView) gewichtFragment.findViewById(R.id.imgBottomButtonSecond);

		// Third Bottom button
		lblBottomButtonHeaderThird = (TextView) gewichtFragment.findViewById(R.id.lblBottomButtonHeaderThird);
		lblBottonButtonValueThird = (TextView) gewichtFragment.findViewById(R.id.lblBottonButtonValueThird);
		imgBottomButtonThird = (ImageView) gewichtFragment.findViewById(R.id.imgBottomButtonThird);

		lblBottonButtonValueFirstPercentage = (TextView) gewichtFragment.findViewById(R.id.lblBottonButtonValueFirstPercentage);

		// ------Connection status layout------------------
		connectionStatusLayout = (LinearLayout) gewichtFragment.findViewById(R.id.connectionStatusLayout);
		tvLastConnected = (TextView) gewichtFragment.findViewById(R.id.tvLastConnected);
		tvConnectionStatus = (TextView) gewichtFragment.findViewById(R.id.tvConnectionStatus);
		imgConnectionIndicator = (ImageView) gewichtFragment.findViewById(R.id.imgConnectionIndicator);
		// The status row is shown only when a last connected scale name and MAC are both stored.
		if (connectionStatusLayout != null && showSelectedDevices()) {
			connectionStatusLayout.setVisibility(LinearLayout.VISIBLE);
		} else {
			connectionStatusLayout.setVisibility(LinearLayout.GONE);
		}
		// Called after binding because it writes tvConnectionStatus and imgConnectionIndicator;
		// the width fit must follow so it measures the current tvLastConnected text.
		setConnectionStatus();
		setLastConnectedDeviceTextViewWidth();
		//--------------------------------------------------

		//----------------------------------------
		// Small bubble
		bubble_small_layout = (LinearLayout) gewichtFragment.findViewById(R.id.bubble_small_layout);

		bottom_button_first = (LinearLayout) gewichtFragment.findViewById(R.id.bottom_button_first);
		// Toggles the first button between body fat and BMI: its current value moves into the
		// small bubble and the other metric takes the button. From the start layout (bubble BMI,
		// buttons body fat, water, muscle) a tap shows body fat in the bubble and BMI on the
		// button and sets counter 2; a second tap goes back to counter 1.
		bottom_button_first.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation fadeInOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_out_single);
				bubble_small_layout.startAnimation(fadeInOut);
				bubble_layout.startAnimation(fadeInOut);
				String tempValue = lblSmallBubbleValue.getText().toString();
				try {
					// A "-" is copied as is because parsing it would throw; a number is parsed and
					// reformatted with the current format.
					if (!lblBottonButtonValueFirst.getText().toString().equals("-")) {
						Number number = newDecimalFormat.parse(lblBottonButtonValueFirst.getText().toString());
						lblSmallBubbleValue.setText(newDecimalFormat.format(number.doubleValue()));
					} else {
						lblSmallBubbleValue.setText(lblBottonButtonValueFirst.getText().toString());
					}

					// The header text, compared with the localized string, is the state that
					// decides which way the toggle goes.
					if (lblBottomButtonHeaderFirst.getText().toString().equals(getString(R.string.lbl_BMI))) {
						counter = 1;
						lblBottomButtonHeaderFirst.setText((getString(R.string.ScaleGraph_Type_Bodyfat)));
						if (userBodyFatData > 0) {
							lblBottonButtonValueFirst.setText(newDecimalFormat.format(userBodyFatData));
						} else {
							lblBottonButtonValueFirst.setText("-");
						}

						lblSmallBubbleHeader.setText(R.string.lbl_BMI);

						imgBottomButtonFirst.setImageResource(getDrawableResourseForButton(userBodyFatData, BODY_FAT));
						// The percentage label is visible only while this button shows body fat.
						lblBottonButtonValueFirstPercentage.setVisibility(TextView.VISIBLE);
					} else if (lblBottomButtonHeaderFirst.getText().toString().equals(getString(R.string.ScaleGraph_Type_Bodyfat))) {
						counter = 2;
						lblBottomButtonHeaderFirst.setText((getString(R.string.lbl_BMI)));
						if (userBmiData > 0) {
							lblBottonButtonValueFirst.setText(newDecimalFormat.format(userBmiData));
						} else {
							lblBottonButtonValueFirst.setText("-");
						}

						imgBottomButtonFirst.setImageResource(getDrawableResourseForButton(userBmiData, BMI));
						lblSmallBubbleHeader.setText(R.string.ScaleGraph_Type_Bodyfat);
						lblBottonButtonValueFirstPercentage.setVisibility(TextView.INVISIBLE);
					}

					// The other two buttons are reset to water and muscle, giving exactly the
					// layouts updateView uses for counters 1 and 2.
					lblBottomButtonHeaderSecond.setText((getString(R.string.ScaleGraph_Type_Water)));
					if (userWaterData > 0) {
						lblBottonButtonValueSecond.setText(newDecimalFormat.format(userWaterData));
					} else {
						lblBottonButtonValueSecond.setText("-");
					}
					imgBottomButtonSecond.setImageResource(getDrawableResourseForButton(userWaterData, WATER));

					lblBottomButtonHeaderThird.setText((getString(R.string.ScaleGraph_Type_Muscle)));
					if (userMuscleData > 0) {
						lblBottonButtonValueThird.setText(newDecimalFormat.format(userMuscleData));
					} else {
						lblBottonButtonValueThird.setText("-");
					}

					imgBottomButtonThird.setImageResource(getDrawableResourseForButton(userMuscleData, MUSCLE));

					// Old ring, highlights and pointer go before the new ring is drawn; outside
					// live mode the ring list is cleared too.
					removeOldIndicators(bubble_layout);

					if (tempValue.equals("-")) {
					}

					// An empty bubble is drawn as 0; in getDrawableResourseHighlighted the first
					// band test needs a value above zero.
					String temp = lblSmallBubbleValue.getText().toString();
					if (temp.equals("-"))
						temp = "0";

					// Makes the new ring fade in, since updateView may have left this false.
					isRoundAnimationShow = true;

					Number value = newDecimalFormat.parse(temp);
					// The ring type follows the bubble header just set, not the button that was
					// tapped.
					if (lblSmallBubbleHeader.getText().toString().equals(getString(R.string.ScaleGraph_Type_Bodyfat))) {
						addImageViews(bubble_layout, BODY_FAT, value.doubleValue());
					} else if (lblSmallBubbleHeader.getText().toString().equals(getString(R.string.lbl_BMI))) {
						addImageViews(bubble_layout, BMI, value.doubleValue());
					} else if (lblSmallBubbleHeader.getText().toString().equals(getString(R.string.ScaleGraph_Type_Water))) {
						addImageViews(bubble_layout, WATER, value.doubleValue());
					} else if (lblSmallBubbleHeader.getText().toString().equals(getString(R.string.ScaleGraph_Type_Muscle))) {
						addImageViews(bubble_layout, MUSCLE, value.doubleValue());
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});

		bottom_button_second = (LinearLayout) gewichtFragment.findViewById(R.id.bottom_button_second);
		// Toggles the second button between water and body fat: water moving into the bubble sets
		// counter 3, body fat moving into the bubble sets counter 2. Unlike the first button it
		// fades only the small bubble.
		bottom_button_second.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation fadeInOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_out_single);
				bubble_small_layout.startAnimation(fadeInOut);
				String tempValue = lblSmallBubbleValue.getText().toString();
				try {
					if (!lblBottonButtonValueSecond.getText().toString().equals("-")) {
						Number number = newDecimalFormat.parse(lblBottonButtonValueSecond.getText().toString());
						lblSmallBubbleValue.setText(newDecimalFormat.format(number.doubleValue()));
					} else {
						lblSmallBubbleValue.setText(lblBottonButtonValueSecond.getText().toString());
					}

					if (lblBottomButtonHeaderSecond.getText().toString().equals(getString(R.string.ScaleGraph_Type_Water))) {
						counter = 3;
						lblBottomButtonHeaderSecond.setText((getString(R.string.ScaleGraph_Type_Bodyfat)));
						if (userBodyFatData > 0) {
							lblBottonButtonValueSecond.setText(newDecimalFormat.format(userBodyFatData));
						} else {
							lblBottonButtonValueSecond.setText("-");
						}

						imgBottomButtonSecond.setImageResource(getDrawableResourseForButton(userBodyFatData, BODY_FAT));
						lblSmallBubbleHeader.setText(R.string.ScaleGraph_Type_Water);
					} else if (lblBottomButtonHeaderSecond.getText().toString().equals(getString(R.string.ScaleGraph_Type_Bodyfat))) {
						counter = 2;
						lblBottomButtonHeaderSecond.setText((getString(R.string.ScaleGraph_Type_Water)));
						if (userWaterData > 0) {
							lblBottonButtonValueSecond.setText(newDecimalFormat.format(userWaterData));
						} else {
							lblBottonButtonValueSecond.setText("-");
						}

						imgBottomButtonSecond.setImageResource(getDrawableResourseForButton(userWaterData, WATER));
						lblSmallBubbleHeader.setText(R.string.ScaleGraph_Type_Bodyfat);
					}

					// First and third buttons are reset to BMI and muscle, matching updateView's
					// layouts for counters 2 and 3.
					lblBottomButtonHeaderFirst.setText((getString(R.string.lbl_BMI)));
					if (userBmiData > 0) {
						lblBottonButtonValueFirst.setText(newDecimalFormat.format(userBmiData));
					} else {
						lblBottonButtonValueFirst.setText("-");
					}

					imgBottomButtonFirst.setImageResource(getDrawableResourseForButton(userBmiData, BMI));
					lblBottonButtonValueFirstPercentage.setVisibility(TextView.INVISIBLE);

					lblBottomButtonHeaderThird.setText((getString(R.string.ScaleGraph_Type_Muscle)));
					if (userMuscleData > 0) {
						lblBottonButtonValueThird.setText(newDecimalFormat.format(userMuscleData));
					} else {
						lblBottonButtonValueThird.setText("-");
					}

					imgBottomButtonThird.setImageResource(getDrawableResourseForButton(userMuscleData, MUSCLE));
					removeOldIndicators(bubble_layout);
					if (tempValue.equals("-")) {
					}

					String temp = lblSmallBubbleValue.getText().toString();
					if (temp.equals("-"))
						temp = "0";

					isRoundAnimationShow = true;

					// Same parse and redraw step as the first button: the bubble header chooses
					// the ring type and "-" has already become 0.
					Number value = newDecimalFormat.parse(temp);
					if (lblSmallBubbleHeader.getText().toString().equals(getString(R.string.ScaleGraph_Type_Bodyfat))) {
						addImageViews(bubble_layout, BODY_FAT, value.doubleValue());
					} else if (lblSmallBubbleHeader.getText().toString().equals(getString(R.string.lbl_BMI))) {
						addImageViews(bubble_layout, BMI, value.doubleValue());
					} else if (lblSmallBubbleHeader.getText().toString().equals(getString(R.string.ScaleGraph_Type_Water))) {
						addImageViews(bubble_layout, WATER, value.doubleValue());
					} else if (lblSmallBubbleHeader.getText().toString().equals(getString(R.string.ScaleGraph_Type_Muscle))) {
						addImageViews(bubble_layout, MUSCLE, value.doubleValue());
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});

		bottom_button_third = (LinearLayout) gewichtFragment.findViewById(R.id.bottom_button_third);
		// Toggles the third button between water and muscle: water moving into the bubble sets
		// counter 3 and the button shows muscle; muscle moving into the bubble sets counter 4 and
		// the button shows water.
		bottom_button_third.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation fadeInOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_out_single);
				bubble_small_layout.startAnimation(fadeInOut);
				String tempValue = lblSmallBubbleValue.getText().toString();
				try {
					if (!lblBottonButtonValueThird.getText().toString().equals("-")) {
						Number number = newDecimalFormat.parse(lblBottonButtonValueThird.getText().toString());
						lblSmallBubbleValue.setText(newDecimalFormat.format(number.doubleValue()));
					} else {
						lblSmallBubbleValue.setText(lblBottonButtonValueThird.getText().toString());
					}

					if (lblBottomButtonHeaderThird.getText().toString().equals(getString(R.string.ScaleGraph_Type_Water))) {
						counter = 3;
						lblBottomButtonHeaderThird.setText((getString(R.string.ScaleGraph_Type_Muscle)));
						if (userMuscleData > 0) {
							lblBottonButtonValueThird.setText(newDecimalFormat.format(userMuscleData));
						} else {
							lblBottonButtonValueThird.setText("-");
						}

						imgBottomButtonThird.setImageResource(getDrawableResourseForButton(userMuscleData, MUSCLE));
						lblSmallBubbleHeader.setText(R.string.ScaleGraph_Type_Water);
					} else if (lblBottomButtonHeaderThird.getText().toString().equals(getString(R.string.ScaleGraph_Type_Muscle))) {
						counter = 4;
						lblBottomButtonHeaderThird.setText((getString(R.string.ScaleGraph_Type_Water)));
						if (userWaterData > 0) {
							lblBottonButtonValueThird.setText(newDecimalFormat.format(userWaterData));
						} else {
							lblBottonButtonValueThird.setText("-");
						}

						imgBottomButtonThird.setImageResource(getDrawableResourseForButton(userWaterData, WATER));
						lblSmallBubbleHeader.setText(R.string.ScaleGraph_Type_Muscle);
					}

					// First and second buttons are reset to BMI and body fat, the layout
					// updateView uses for counters 3 and 4.
					lblBottomButtonHeaderFirst.setText((getString(R.string.lbl_BMI)));
					if (userBmiData > 0) {
						lblBottonButtonValueFirst.setText(newDecimalFormat.format(userBmiData));
					} else {
						lblBottonButtonValueFirst.setText("-");
					}

					imgBottomButtonFirst.setImageResource(getDrawableResourseForButton(userBmiData, BMI));
					lblBottonButtonValueFirstPercentage.setVisibility(TextView.INVISIBLE);

					lblBottomButtonHeaderSecond.setText((getString(R.string.ScaleGraph_Type_Bodyfat)));
					if (userBodyFatData > 0) {
						lblBottonButtonValueSecond.setText(newDecimalFormat.format(userBodyFatData));
					} else {
						lblBottonButtonValueSecond.setText("-");
					}

					imgBottomButtonSecond.setImageResource(getDrawableResourseForButton(userBodyFatData, BODY_FAT));

					removeOldIndicators(bubble_layout);

					if (tempValue.equals("-")) {
					}

					String temp = lblSmallBubbleValue.getText().toString();
					if (temp.equals("-"))
						temp = "0";

					isRoundAnimationShow = true;

					Number value = newDecimalFormat.parse(temp);
					if (lblSmallBubbleHeader.getText().toString().equals(getString(R.string.ScaleGraph_Type_Bodyfat))) {
						addImageViews(bubble_layout, BODY_FAT, value.doubleValue());
					} else if (lblSmallBubbleHeader.getText().toString().equals(getString(R.string.lbl_BMI))) {
						addImageViews(bubble_layout, BMI, value.doubleValue());
					} else if (lblSmallBubbleHeader.getText().toString().equals(getString(R.string.ScaleGraph_Type_Water))) {
						addImageViews(bubble_layout, WATER, value.doubleValue());
					} else if (lblSmallBubbleHeader.getText().toString().equals(getString(R.string.ScaleGraph_Type_Muscle))) {
						addImageViews(bubble_layout, MUSCLE, value.doubleValue());
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});

		// Create the draw on a guage
		bubble_layout = (RelativeLayout) gewichtFragment.findViewById(R.id.bubble_layout);

		// Runs once after the first layout pass, when bubble_layout has a real size, and removes
		// itself so later layouts don't redraw the ring.
		bubble_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				// gets called after layout has been done but before display.
				// We can get views size here
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					// removeOnGlobalLayoutListener exists from API 16; older systems need the
					// deprecated name.
					bubble_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					bubble_layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}

				// Ring centre is half the layout size less 16 scaled units; a 600 px wide layout
				// with factor 2.0 gives circleX = 300 - 32 = 268. A positive value left from an
				// earlier instance is kept.
				if (circleY <= 0)
					circleY = (bubble_layout.getHeight() / 2) - (int) (16.0 * Constants.multiplicationFactor);

				if (circleX <= 0)
					circleX = (bubble_layout.getWidth() / 2) - (int) (16.0 * Constants.multiplicationFactor);

				removeOldIndicators(bubble_layout);

				// Loads the four values before drawing so the ring highlight matches the BMI value
				// in the bubble.
				setInitialData();
				isRoundAnimationShow = true;

				// Drawn only when both centre coordinates came out positive.
				if (circleX > 0 && circleY > 0) {
					addImageViews(bubble_layout, BMI, userBmiData);
				}

			}
		});

		// Small bubble
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// Initial small bubble anchor, from the whole display size rather than the ring layout;
		// getImageView later replaces smallX and smallY with ring positions. A 1080 px wide
		// display with factor 3.0 gives xCentre = (1080 - 96) / 2 = 492.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int xCentre = (int) ((displaymetrics.widthPixels - (32.0 * Constants.multiplicationFactor)) / 2);
		int yCentre = (int) ((displaymetrics.heightPixels - (80.0 * Constants.multiplicationFactor)) / 2);
		// Screens with factor 1.0 or below subtract 75 instead of 80 scaled units from the height.
		if (Constants.multiplicationFactor <= 1.0)
			yCentre = (int) ((displaymetrics.heightPixels - (75.0 * Constants.multiplicationFactor)) / 2);
		float angle = 1.2216945f;// 70 degree
		// Same radius as the ring drawn in addImageViews.
		float len = (float) (89.0 * Constants.multiplicationFactor);
		smallX = Math.round((float) (xCentre + Math.cos(angle) * len));
		smallY = Math.round((float) (yCentre + Math.sin(73.30167f + angle) * len));

		RelativeLayout.LayoutParams bubble_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bubble_param.addRule(RelativeLayout.ALIGN_LEFT);
		bubble_param.addRule(RelativeLayout.ALIGN_TOP);
		// The bubble is placed 10 units left of and 4 units above the anchor.
		bubble_param.leftMargin = (int) (smallX - (10.0 * Constants.multiplicationFactor));
		bubble_param.topMargin = (int) (smallY - (4.0 * Constants.multiplicationFactor));
		bubble_small_layout.setLayoutParams(bubble_param);

		return gewichtFragment;
	}

	/**
	 * Reads the four values synchronously from GewichtDataHelper on the calling thread, starts the
	 * async date and weight loads, and puts the labels into the start layout: BMI in the bubble,
	 * body fat, water and muscle on the buttons. It does not touch counter; reloadGuage sets that.
	 */
	public void setInitialData() {

		userBmiData = gewichtDataHelper.getUserData(BMI);
		userBodyFatData = gewichtDataHelper.getUserData(BODY_FAT);
		userMuscleData = gewichtDataHelper.getUserData(MUSCLE);
		userWaterData = gewichtDataHelper.getUserData(WATER);

		setDateAndTime();
		setWeight();

		// Small bubble
		lblSmallBubbleHeader.setText(R.string.lbl_BMI);
		String temp = "";
		if (userBmiData <= 0) {
			temp = "-";
		} else {
			// With the "#,##0.0" pattern and HALF_UP, 23.46 shows as 23.5 in an English locale and
			// 23,5 in a German one.
			temp = newDecimalFormat.format(userBmiData);
		}

		lblSmallBubbleValue.setText(temp);

		// First Bottom button
		lblBottomButtonHeaderFirst.setText(R.string.ScaleGraph_Type_Bodyfat);
		temp = "";
		if (userBodyFatData <= 0) {
			temp = "-";
		} else {
			temp = newDecimalFormat.format(userBodyFatData);
		}
		lblBottonButtonValueFirst.setText(temp);

		imgBottomButtonFirst.setImageResource(getDrawableResourseForButton(userBodyFatData, BODY_FAT));

		// Second Bottom button
		lblBottomButtonHeaderSecond.setText(R.string.ScaleGraph_Type_Water);
		temp = "";
		if (userWaterData <= 0) {
			temp = "-";
		} else {
			temp = newDecimalFormat.format(userWaterData);
		}

		lblBottonButtonValueSecond.setText(temp);

		imgBottomButtonSecond.setImageResource(getDrawableResourseForButton(userWaterData, WATER));

		// Third Bottom button
		lblBottomButtonHeaderThird.setText(R.string.ScaleGraph_Type_Muscle);
		temp = "";
		if (userMuscleData <= 0) {
			temp = "-";
		} else {
			temp = newDecimalFormat.format(userMuscleData);
		}

		lblBottonButtonValueThird.setText(temp);

		imgBottomButtonThird.setImageResource(getDrawableResourseForButton(userMuscleData, MUSCLE));
	}

	/**
	 * Draws one ring step per 10 degrees, 36 steps in all. Outside live mode the first 31 steps
	 * (index 0 to 30) get indicators, from 70 to 370 degrees, leaving the 60 degrees before 70
	 * empty; in live mode the first 27 (index 0 to 26) run from 140 to 400 degrees. With the
	 * screen y axis pointing down, larger angles go clockwise.
	 */
	public void addImageViews(RelativeLayout parent, String type, double value) {
		float angle = 1.2216945f;// 70 degree
		if (isGettingLiveWeight)
			angle = 2.443389f;// 140 degree
		// Ten degrees in radians, about 0.1745.
		float newAngle = (float) ((10.0 * Math.PI) / 180);
		float len = (float) (89.0 * Constants.multiplicationFactor);
		int index = 0;
		// Computed once for the whole ring outside live mode; in live mode it is replaced per
		// index below.
		double[] highLightedData = getDrawableResourseHighlighted(value, type);

		for (int i = 0; i < 36; i++) {
			if (isGettingLiveWeight) {
				if (i < 27 || i > 36) {
					// The dial ring itself is built only on the first live event; later events
					// keep it and redraw only the highlight and pointer.
					if (isFirstTimeLiveWeight)
						getImageView(index, angle, len, newAngle, bubble_layout, false, type, highLightedData);

					// Per index, the live weight decides whether this slice is the one to
					// highlight.
					highLightedData = getDrawableResourceHighLightedForLiveWeight(index, liveWeight);
					getImageViewForLiveWeight(index, angle, len, newAngle, parent, false, type, highLightedData);

					index++;
				}
				// The angle advances on every step, including the skipped ones, so the gap stays
				// at a fixed place.
				angle = angle + newAngle;
			} else {
				if (i < 31 || i > 36) {
					getImageView(index, angle, len, newAngle, bubble_layout, false, type, highLightedData);
					index++;
				}
				angle = angle + newAngle;
			}
		}
	}

	/**
	 * During live weight, after the first frame, the ring indicators stay and only highlights and
	 * the pointer go; otherwise everything is removed and imageViewArray is emptied, which the
	 * indexed insert in getImageView relies on.
	 */
	public void removeOldIndicators(RelativeLayout parent) {
		if (!isGettingLiveWeight || isFirstTimeLiveWeight) {
			for (int x = 0; x < imageViewArray.size(); x++) {
				ImageView view = imageViewArray.get(x);
				view.clearAnimation();
				parent.removeView(view);
			}

			imageViewArray.clear();
		}

		for (int x = 0; x < hImageViewArray.size(); x++) {
			ImageView view = hImageViewArray.get(x);
			view.clearAnimation();
			parent.removeView(view);
		}

		hImageViewArray.clear();
		// Only the latest pointer is held, so only that one is removed.
		parent.removeView(highLightedPointer);
	}

	/**
	 * Builds one ring indicator at currentAngle on a circle of radius addToLength around (circleX,
	 * circleY), adds it to parent and records it; outside live mode it also adds the highlight and
	 * pointer when index matches highLightImageData[1], and a highlight for each neighbour.
	 * highLightImageData is {drawable id, ring index, age index}, where -1 in element 1 or 2 means
	 * no highlight.
	 */
	public ImageView getImageView(int index, float currentAngle, float addToLength, float angleToAdd, RelativeLayout parent, boolean allOrSingle, String type, double[] highLightImageData) {
		ImageView imgView = new ImageView(getActivity());
		float factor = (float) (Constants.multiplicationFactor);

		param = new RelativeLayout.LayoutParams((int) (28.0f * factor), (int) (32.0f * factor));

		param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Index 0 fixes smallX and index 30 fixes smallY, which reloadGuageForConnectionStatus
		// uses to place the small bubble.
		if (index == 0) {
			smallX = Math.round((float) (circleX + Math.cos(currentAngle) * addToLength));
		} else if (index == 30) {
			smallY = Math.round((float) (circleY + Math.sin(currentAngle) * addToLength));
		}
		// Polar to screen offset: with circleX 268, radius 178 (factor 2.0) and 70 degrees (cos
		// about 0.342, sin about 0.940) the left margin is 268 + 61 = 329 and the top margin is
		// circleY + 167.
		param.leftMargin = Math.round((float) (circleX + Math.cos(currentAngle) * addToLength));

		param.topMargin = Math.round((float) (circleY + Math.sin(currentAngle) * addToLength));

		parent.addView(imgView, param);
		parent.requestLayout();

		// The bitmap is scaled to 28 by 32 scaled units, the same size as the view, and turned by
		// the angle in degrees minus 90, so each indicator is rotated to match its place on the
		// circle.
		Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), getDrawableResourse(index, type, false));
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
		int newWidth = (int) (28.0f * factor);
		int newheigth = (int) (32.0f * factor);

		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newheigth) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		float rotation = (float) ((currentAngle) * (180.0 / Math.PI));
		matrix.postRotate(rotation - 90);

		Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);

		imgView.setImageBitmap(resizedBitmap);
		imgView.setScaleType(ImageView.ScaleType.CENTER);
		// No fade in live mode, and none when updateView has turned it off.
		if (!isGettingLiveWeight && isRoundAnimationShow) {
			Animation fadInOutLowHigh = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_out_low_high);
			imgView.startAnimation(fadInOutLowHigh);
		}

		// Insert at index; valid because indices arrive in order from 0 after the list was
		// cleared.
		imageViewArray.add(index, imgView);

		if (!isGettingLiveWeight) {
			if (highLightImageData[1] != -1 && highLightImageData[2] != -1) {
				// The matching slice gets the highlighted image from element 0 with the full fade,
				// plus the pointer.
				if (index == highLightImageData[1]) {
					highLightedImage = new ImageView(getActivity());
					param = new RelativeLayout.LayoutParams((int) (28.0f * factor), (int) (32.0f * factor));
					param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					param.leftMargin = Math.round((float) (circleX + Math.cos(currentAngle) * addToLength));

					param.topMargin = Math.round((float) (circleY + Math.sin(currentAngle) * addToLength));

					parent.addView(highLightedImage, param);
					parent.requestLayout();

					bitmapOrg = BitmapFactory.decodeResource(getResources(), (int) highLightImageData[0]);
					width = bitmapOrg.getWidth();
					height = bitmapOrg.getHeight();
					newWidth = (int) (28.0f * factor);
					newheigth = (int) (32.0f * factor);

					scaleWidth = ((float) newWidth) / width;
					scaleHeight = ((float) newheigth) / height;

					Matrix matrix1 = new Matrix();
					matrix1.postScale(scaleWidth, scaleHeight);
					rotation = (float) ((currentAngle) * (180.0 / Math.PI));
					matrix1.postRotate(rotation - 90);

					resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix1, true);
					highLightedImage.setImageBitmap(resizedBitmap);
					highLightedImage.setScaleType(ImageView.ScaleType.CENTER);
					Animation fadInOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_out);
					highLightedImage.startAnimation(fadInOut);

					// Show Pointer
					highLightedPointer = new ImageView(getActivity());
					// Pointer is 181 scaled units square, centred in parent and rotated by the
					// full angle, without the 90 degree offset used for the indicators.
					param = new RelativeLayout.LayoutParams((int) (181.0f * factor), (int) (181.0f * factor));
					param.addRule(RelativeLayout.CENTER_HORIZONTAL);
					param.addRule(RelativeLayout.CENTER_VERTICAL);

					parent.addView(highLightedPointer, param);
					parent.requestLayout();

					bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.pointer);
					width = bitmapOrg.getWidth();
					height = bitmapOrg.getHeight();
					newWidth = (int) (181.0f * factor);
					newheigth = (int) (181.0f * factor);

					scaleWidth = ((float) newWidth) / width;
					scaleHeight = ((float) newheigth) / height;

					Matrix matrix2 = new Matrix();
					matrix2.postScale(scaleWidth, scaleHeight);
					rotation = (float) ((currentAngle) * (180.0 / Math.PI));
					matrix2.postRotate(rotation);

					resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix2, true);
					highLightedPointer.setImageBitmap(resizedBitmap);
					highLightedPointer.setScaleType(ImageView.ScaleType.CENTER);

					// Only the highlight goes into hImageViewArray; the pointer is tracked through
					// highLightedPointer.
					hImageViewArray.add(highLightedImage);
				} else if (index == highLightImageData[1] - 1 || index == highLightImageData[1] + 1) {
					highLightedImage = new ImageView(getActivity());
					param = new RelativeLayout.LayoutParams((int) (28.0f * factor), (int) (32.0f * factor));
					param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					param.leftMargin = Math.round((float) (circleX + Math.cos(currentAngle) * addToLength));

					param.topMargin = Math.round((float) (circleY + Math.sin(currentAngle) * addToLength));

					parent.addView(highLightedImage, param);
					parent.requestLayout();

					bitmapOrg = BitmapFactory.decodeResource(getResources(), getDrawableResourse(index, type, true));
					width = bitmapOrg.getWidth();
					height = bitmapOrg.getHeight();
					newWidth = (int) (28.0f * factor);
					newheigth = (int) (32.0f * factor);

					scaleWidth = ((float) newWidth) / width;
					scaleHeight = ((float) newheigth) / height;

					Matrix matrix1 = new Matrix();
					matrix1.postScale(scaleWidth, scaleHeight);
					rotation = (float) ((currentAngle) * (180.0 / Math.PI));
					matrix1.postRotate(rotation - 90);

					resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix1, true);

					highLightedImage.setImageBitmap(resizedBitmap);
					highLightedImage.setScaleType(ImageView.ScaleType.CENTER);

					Animation fadInOutLow = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_out_low);
					highLightedImage.startAnimation(fadInOutLow);

					hImageViewArray.add(highLightedImage);
				}
			}
		}

		return imgView;
	}

	/**
	 * Live-mode counterpart of getImageView that adds no ring indicator: it adds only the
	 * highlight and pointer for the slice marked in highLightImageData, using the same geometry
	 * and bitmap sizes.
	 */
	public ImageView getImageViewForLiveWeight(int index, float currentAngle, float addToLength, float angleToAdd, RelativeLayout parent, boolean allOrSingle, String type,
			double[] highLightImageData) {
		ImageView imgView = new ImageView(getActivity());
		float factor = (float) (Constants.multiplicationFactor);

		// getDrawableResourceHighLightedForLiveWeight leaves element 2 at 0 and sets element 1 to
		// -1 or to this index, so this test passes only for the matching slice.
		if (highLightImageData[1] != -1 && highLightImageData[2] != -1) {
			Bitmap bitmapOrg;
			Bitmap resizedBitmap;
			int newWidth;
			int newheigth;
			float scaleWidth;
			float scaleHeight;
			float rotation;
			int width;
			int height;

			if (index == highLightImageData[1]) {
				highLightedImage = new ImageView(getActivity());
				param = new RelativeLayout.LayoutParams((int) (28.0f * factor), (int) (32.0f * factor));
				param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				param.leftMargin = Math.round((float) (circleX + Math.cos(currentAngle) * addToLength));

				param.topMargin = Math.round((float) (circleY + Math.sin(currentAngle) * addToLength));

				parent.addView(highLightedImage, param);
				parent.requestLayout();

				bitmapOrg = BitmapFactory.decodeResource(getResources(), (int) highLightImageData[0]);
				width = bitmapOrg.getWidth();
				height = bitmapOrg.getHeight();
				newWidth = (int) (28.0f * factor);
				newheigth = (int) (32.0f * factor);

				scaleWidth = ((float) newWidth) / width;
				scaleHeight = ((float) newheigth) / height;

				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				rotation = (float) ((currentAngle) * (180.0 / Math.PI));
				matrix.postRotate(rotation - 90);

				resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
				highLightedImage.setImageBitmap(resizedBitmap);
				highLightedImage.setScaleType(ImageView.ScaleType.CENTER);
				Animation fadInOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_out);
				highLightedImage.startAnimation(fadInOut);

				// Show Pointer
				highLightedPointer = new ImageView(getActivity());
				param = new RelativeLayout.LayoutParams((int) (181.0f * factor), (int) (181.0f * factor));
				param.addRule(RelativeLayout.CENTER_HORIZONTAL);
				param.addRule(RelativeLayout.CENTER_VERTICAL);

				parent.addView(highLightedPointer, param);
				parent.requestLayout();

				bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.pointer);
				width = bitmapOrg.getWidth();
				height = bitmapOrg.getHeight();
				newWidth = (int) (181.0f * factor);
				newheigth = (int) (181.0f * factor);

				scaleWidth = ((float) newWidth) / width;
				scaleHeight = ((float) newheigth) / height;

				Matrix matrix1 = new Matrix();
				matrix1.postScale(scaleWidth, scaleHeight);
				rotation = (float) ((currentAngle) * (180.0 / Math.PI));
				matrix1.postRotate(rotation);

				resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix1, true);
				highLightedPointer.setImageBitmap(resizedBitmap);
				highLightedPointer.setScaleType(ImageView.ScaleType.CENTER);

				hImageViewArray.add(highLightedImage);
			} else if (index == highLightImageData[1] - 1 || index == highLightImageData[1] + 1) {
				highLightedImage = new ImageView(getActivity());
				param = new RelativeLayout.LayoutParams((int) (28.0f * factor), (int) (32.0f * factor));
				param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				param.leftMargin = Math.round((float) (circleX + Math.cos(currentAngle) * addToLength));

				param.topMargin = Math.round((float) (circleY + Math.sin(currentAngle) * addToLength));

				parent.addView(highLightedImage, param);
				parent.requestLayout();

				bitmapOrg = BitmapFactory.decodeResource(getResources(), getDrawableResourse(index, type, true));
				width = bitmapOrg.getWidth();
				height = bitmapOrg.getHeight();
				newWidth = (int) (28.0f * factor);
				newheigth = (int) (32.0f * factor);

				scaleWidth = ((float) newWidth) / width;
				scaleHeight = ((float) newheigth) / height;

				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				rotation = (float) ((currentAngle) * (180.0 / Math.PI));
				matrix.postRotate(rotation - 90);

				resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);

				highLightedImage.setImageBitmap(resizedBitmap);
				highLightedImage.setScaleType(ImageView.ScaleType.CENTER);

				Animation fadInOutLow = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_out_low);
				highLightedImage.startAnimation(fadInOutLow);

				hImageViewArray.add(highLightedImage);
			}
		}

		return imgView;
	}

	/**
	 * Maps a ring index to a band slot in indicatorImages or indicatorImagesHighlighted. Body fat
	 * and BMI: 0-3 slot 0, 4-12 slot 1, 13-21 slot 2, 22-30 slot 3. Water (Gender 1 or 2): 0-9
	 * slot 0, 10-23 slot 4, 24-30 slot 1. Muscle: 0-6 slot 0, 7-20 slot 4, 21-30 slot 1. Any other
	 * index, type or gender stays at slot 0. In live mode every index gets liveweight_indicator.
	 */
	public int getDrawableResourse(int index, String type, boolean isHighlighted) {
		// 0,1,2,3,4
		int value = 0;

		GewichtCalculations.getInstance();
		if (BODY_FAT.equals(type)) {
			if (index >= 0 && index <= 3) {
				value = 0;
			} else if (index > 3 && index <= 12) {
				value = 1;
			} else if (index > 12 && index <= 21) {
				value = 2;
			} else if (index > 21 && index <= 30) {
				value = 3;
			}

		} else if (BMI.equals(type)) {
			// Bmi
			if (index >= 0 && index <= 3) {
				value = 0;
			} else if (index > 3 && index <= 12) {
				value = 1;
			} else if (index > 12 && index <= 21) {
				value = 2;
			} else if (index > 21 && index <= 30) {
				value = 3;
			}
		} else if (WATER.equals(type)) {
			if (Constants.Gender == 1) {
				if (index >= 0 && index <= 9) {
					value = 0;
				} else if (index > 9 && index <= 23) {
					value = 4;
				} else if (index > 23 && index <= 30) {
					value = 1;
				}
			} else if (Constants.Gender == 2) {
				{
					if (index >= 0 && index <= 9) {
						value = 0;
					} else if (index > 9 && index <= 23) {
						value = 4;
					} else if (index > 23 && index <= 30) {
						value = 1;
					}
				}
			}
		} else if (MUSCLE.equals(type)) {
			{
				if (index >= 0 && index <= 6) {
					value = 0;
				} else if (index > 6 && index <= 20) {
					value = 4;
				} else if (index > 20 && index <= 30) {
					value = 1;
				}
			}
		}
		return isGettingLiveWeight ? R.drawable.liveweight_indicator : isHighlighted ? indicatorImagesHighlighted[value] : indicatorImages[value];
	}

	/**
	 * Splits a fixed span into 27 equal slices, one per dial indicator, and returns {drawable id,
	 * index, 0} when liveWeight lies strictly inside slice index, else {-1, -1, 0}. Metric spans 5
	 * to 200 (slices of about 7.22), imperial 11 to 441 (about 15.93). For 72.4 kg, slice 9 runs
	 * from 70.0 to about 77.2, so index 9 lights; exactly 70.0 sits on a boundary and lights
	 * nothing.
	 */
	public double[] getDrawableResourceHighLightedForLiveWeight(int index, double liveWeight) {
		double[] value = { -1, -1, 0 };
		// Any unit setting other than these two returns {-1, -1, 0}.
		if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
			float min = 11.0f;
			float max = 441.0f;
			float currentLength = min + ((index * (max - min)) / 27.0f);
			float nextLength = min + (((index + 1) * (max - min)) / 27.0f);

			if (liveWeight > currentLength && liveWeight < nextLength) {
				value[0] = 2130837689L;
				value[1] = index;
			} else {
				value[0] = -1;
				value[1] = -1;
			}

		} else if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
			float min = 5.0f;
			float max = 200.0f;
			float currentLength = min + ((index * (max - min)) / 27.0f);
			float nextLength = min + (((index + 1) * (max - min)) / 27.0f);

			if (liveWeight > currentLength && liveWeight < nextLength) {
				value[0] = 2130837689L;
				value[1] = index;
			} else {
				value[0] = -1;
				value[1] = -1;
			}
		}

		return value;
	}

	/**
	 * Finds the ring index whose band holds sourceValue by walking range[0], the first row of the
	 * GewichtCalculations table for the type, and returns {highlighted drawable id, ring index,
	 * age index}. Element 1 is -1 when no test matched after the first step; for a type matching
	 * none of the four keys all three elements stay 0.
	 */
	public double[] getDrawableResourseHighlighted(double sourceValue, String type) {
		GewichtCalculations calc = GewichtCalculations.getInstance();
		// 0 = Res_id & 1 = index & 2 = AgeIndex

		double[] value = new double[3];
		if (BODY_FAT.equals(type)) {
			double[][] range = calc.getBodyfatRange();
			// Body fat: step 0 gives index 0 for 0 < v < range[0][0]; each middle step x tests
			// range[0][x-1] <= v < range[0][x] and gives index x, since z trails x by one; the
			// last step gives index range[0].length for v at or above its threshold.
			for (int x = 0, z = 0; x < range[0].length; x++) {
				if (x == 0) {
					if (sourceValue > 0 && sourceValue < range[0][z]) {
						value[0] = getDrawableResourse(z, "Bodyfat", true);
						value[1] = z;
						value[2] = calc.getBodyfatAgeIndex();
						break;
					}

					z = 0;
				} else {
					if (x == range[0].length - 1) {
						if (sourceValue >= range[0][x]) {
							value[0] = getDrawableResourse(x + 1, "Bodyfat", true);
							value[1] = x + 1;
							value[2] = calc.getBodyfatAgeIndex();
							break;
						}
						z = z + 1;
						continue;
					}

					if (sourceValue >= range[0][z] && sourceValue < range[0][z + 1]) {
						value[0] = getDrawableResourse(z + 1, "Bodyfat", true);
						value[1] = z + 1;
						value[2] = calc.getBodyfatAgeIndex();
						break;
					} else {
						value[0] = getDrawableResourse(z, "Bodyfat", true);
						value[1] = -1;
						value[2] = calc.getBodyfatAgeIndex();
						z = z + 1;
					}
				}
			}
		} else if (BMI.equals(type)) {
			double[][] range = calc.getBmiRange();
			// BMI steps differently: z also grows in the loop header, so from step 1 z equals x,
			// and a middle step x tests range[0][x] <= v < range[0][x+1] and gives index x+1; the
			// first and last steps work as for body fat.
			for (int x = 0, z = 0; x < range[0].length; x++, z = z + 1) {
				if (x == 0) {
					if (sourceValue > 0 && sourceValue < range[0][z]) {
						value[0] = getDrawableResourse(z, "BMI", true);
						value[1] = z;
						value[2] = calc.getBmiAgeIndex();
						break;
					}

					z = 0;
				} else {
					if (x == range[0].length - 1) {
						if (sourceValue >= range[0][x]) {
							value[0] = getDrawableResourse(x + 1, "BMI", true);
							value[1] = x + 1;
							value[2] = calc.getBmiAgeIndex();
							break;
						}
						z = z + 1;
						continue;
					}

					if (sourceValue >= range[0][z] && sourceValue < range[0][z + 1]) {
						value[0] = getDrawableResourse(z + 1, "BMI", true);
						value[1] = z + 1;
						value[2] = calc.getBmiAgeIndex();
						break;
					} else {
						value[0] = getDrawableResourse(z, "BMI", true);
						value[1] = -1;
						value[2] = calc.getBmiAgeIndex();
					}
				}
			}
		} else if (WATER.equals(type)) {
			double[][] range = calc.getWaterRange();
			// Water steps the same way as body fat, with the water table and age index.
			for (int x = 0, z = 0; x < range[0].length; x++) {
				if (x == 0) {
					if (sourceValue > 0 && sourceValue < range[0][z]) {
						value[0] = getDrawableResourse(z, "Water", true);
						value[1] = z;
						value[2] = calc.getWaterAgeIndex();
						break;
					}

					z = 0;
				} else {
					if (x == range[0].length - 1) {
						if (sourceValue >= range[0][x]) {
							value[0] = getDrawableResourse(x + 1, "Water", true);
							value[1] = x + 1;
							value[2] = calc.getWaterAgeIndex();
							break;
						}
						z = z + 1;
						continue;
					}

					if (sourceValue >= range[0][z] && sourceValue < range[0][z + 1]) {
						value[0] = getDrawableResourse(z + 1, "Water", true);
						value[1] = z + 1;
						value[2] = calc.getWaterAgeIndex();
						break;
					} else {
						value[0] = getDrawableResourse(z, "Water", true);
						value[1] = -1;
						value[2] = calc.getWaterAgeIndex();
						z = z + 1;
					}
				}
			}
		} else if (MUSCLE.equals(type)) {
			double[][] range = calc.getMuscleRange();
			// Muscle steps the same way as body fat, with the muscle table and age index.
			for (int x = 0, z = 0; x < range[0].length; x++) {
				if (x == 0) {
					if (sourceValue > 0 && sourceValue < range[0][z]) {
						value[0] = getDrawableResourse(z, "Muscle", true);
						value[1] = z;
						value[2] = calc.getMuscleAgeIndex();
						break;
					}

					z = 0;
				} else {
					if (x == range[0].length - 1) {
						if (sourceValue >= range[0][x]) {
							value[0] = getDrawableResourse(x + 1, "Muscle", true);
							value[1] = x + 1;
							value[2] = calc.getMuscleAgeIndex();
							break;
						}
						z = z + 1;
						continue;
					}

					if (sourceValue >= range[0][z] && sourceValue < range[0][z + 1]) {
						value[0] = getDrawableResourse(z + 1, "Muscle", true);
						value[1] = z + 1;
						value[2] = calc.getMuscleAgeIndex();
						break;
					} else {
						value[0] = getDrawableResourse(z, "Muscle", true);
						value[1] = -1;
						value[2] = calc.getMuscleAgeIndex();
						z = z + 1;
					}
				}
			}
		}
		return value;
	}

	/**
	 * Picks the dot for a bottom button by comparing sourceValue with fixed entries of range[0] at
	 * the same index edges as getDrawableResourse. Body fat and BMI: up to range[0][3] slot 0, up
	 * to [12] slot 1, up to [21] slot 2, above that slot 3. Water: up to [9] slot 0, up to [23]
	 * slot 5, above slot 1; muscle uses [6] and [20] the same way. Exactly 0 gives slot 4, the
	 * no-value dot.
	 */
	public int getDrawableResourseForButton(double sourceValue, String type) {
		int value = 0;
		// 0,1,2,3,4
		GewichtCalculations calc = GewichtCalculations.getInstance();
		if (sourceValue != 0) {
			if (BODY_FAT.equals(type)) {
				double[][] range = calc.getBodyfatRange();

				if (sourceValue >= 0 && sourceValue <= range[0][3]) {
					value = buttonIndicatorImages[0];
				} else if (sourceValue > range[0][3] && sourceValue <= range[0][12]) {
					value = buttonIndicatorImages[1];
				} else if (sourceValue > range[0][12] && sourceValue <= range[0][21]) {
					value = buttonIndicatorImages[2];
				} else if (sourceValue > range[0][21]) {
					value = buttonIndicatorImages[3];
				}
			} else if (BMI.equals(type)) {
				double[][] range = calc.getBmiRange();

				if (sourceValue >= 0 && sourceValue <= range[0][3]) {
					value = buttonIndicatorImages[0];
				} else if (sourceValue > range[0][3] && sourceValue <= range[0][12]) {
					value = buttonIndicatorImages[1];
				} else if (sourceValue > range[0][12] && sourceValue <= range[0][21]) {
					value = buttonIndicatorImages[2];
				} else if (sourceValue > range[0][21]) {
					value = buttonIndicatorImages[3];
				}
			} else if (WATER.equals(type)) {
				double[][] range = calc.getWaterRange();

				if (sourceValue >= 0 && sourceValue <= range[0][9]) {
					value = buttonIndicatorImages[0];
				} else if (sourceValue > range[0][9] && sourceValue <= range[0][23]) {
					value = buttonIndicatorImages[5];
				} else if (sourceValue > range[0][23]) {
					value = buttonIndicatorImages[1];
				}
			} else if (MUSCLE.equals(type)) {
				double[][] range = calc.getMuscleRange();

				if (sourceValue >= 0 && sourceValue <= range[0][6]) {
					value = buttonIndicatorImages[0];
				} else if (sourceValue > range[0][6] && sourceValue <= range[0][20]) {
					value = buttonIndicatorImages[5];
				} else if (sourceValue > range[0][20]) {
					value = buttonIndicatorImages[1];
				}
			}
		} else {
			value = buttonIndicatorImages[4];
		}

		return value;
	}

	/**
	 * Slot order matters: getDrawableResourse returns slots 0-4 and getDrawableResourseForButton
	 * uses 0-5, where slot 4 is the no-value dot for buttons but the water band image for the
	 * ring.
	 */
	private void initializeIndicatorImages() {
		indicatorImages[0] = R.drawable.low_value_indicator;
		indicatorImages[1] = R.drawable.normal_value_indicator;
		indicatorImages[2] = R.drawable.high_value_indicator;
		indicatorImages[3] = R.drawable.very_high_value_indicator;
		indicatorImages[4] = R.drawable.water_normal_value_indicator;

		indicatorImagesHighlighted[0] = R.drawable.low_value_indicator_highlight;
		indicatorImagesHighlighted[1] = R.drawable.normal_value_indicator_highlight;
		indicatorImagesHighlighted[2] = R.drawable.high_value_indicator_highlight;
		indicatorImagesHighlighted[3] = R.drawable.very_high_value_indicator_highlight;
		indicatorImagesHighlighted[4] = R.drawable.water_normal_value_indicator_highlighted;

		buttonIndicatorImages[0] = R.drawable.low_value_indicator_dot;
		buttonIndicatorImages[1] = R.drawable.normal_value_indicator_dot;
		buttonIndicatorImages[2] = R.drawable.high_value_indicator_dot;
		buttonIndicatorImages[3] = R.drawable.very_high_value_indicator_dot;
		buttonIndicatorImages[4] = R.drawable.no_value_indicator_dot;
		buttonIndicatorImages[5] = R.drawable.water_normal_value_indicator_dot;
	}

	/**
	 * 
	 * @param firstTime
	 *            : true to create both the new and the old format, false to
	 *            keep the current format as the old one and create a new one.
	 */
	public void initDecimalFormat(boolean firstTime) {
		/*
		 * Decimal format using the symbols of the default locale.
		 */

		/**
		 * This is the new decimal format definition with respect to the
		 * default locale.
		 */
		if (firstTime) {
			// The "#,##0.0" pattern with HALF_UP turns 1234.56 into 1,234.6 in an English locale
			// and 1.234,6 in a German one.
			newSymbols = new DecimalFormatSymbols(Locale.getDefault());
			newDecimalFormat = new DecimalFormat("#,##0.0");
			newDecimalFormat.setDecimalFormatSymbols(newSymbols);
			newDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);

			/**
			 * This is the format to parse the oldformated string.
			 */
			oldSymbols = new DecimalFormatSymbols(Locale.getDefault());
			oldDecimalFormat = new DecimalFormat("#,##0.0");
			oldDecimalFormat.setDecimalFormatSymbols(oldSymbols);
			oldDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
		} else {
			/**
			 * This is the format to parse the oldformated string.
			 */
			oldSymbols = newSymbols;
			// Text written under a German locale as 23,5 can then still be read as 23.5 by the old
			// format after the locale switches to English.
			oldDecimalFormat = newDecimalFormat;

			newSymbols = new DecimalFormatSymbols(Locale.getDefault());
			newDecimalFormat = new DecimalFormat("#,##0.0");
			newDecimalFormat.setDecimalFormatSymbols(newSymbols);
			newDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
		}
	}

	/**
	 * Leaves live mode, refreshes the decimal formats, and 500 ms later, once layout has settled,
	 * recomputes the ring centre and redraws through reloadGuageForConnectionStatus; then
	 * registers on the bus so events arrive only while resumed.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (getActivity() != null) {
			// false keeps the last format as the old one, so labels formatted before a locale
			// change are reparsed correctly in updateView.
			initDecimalFormat(false);

			isGettingLiveWeight = false;
			isFirstTimeLiveWeight = true;

			// This makes the status row visible, so the saved-device check right after must follow
			// it to hide the row again when no scale is stored.
			hideShowFieldsForLiveWeight(true);

			if (gewichtDataHelper == null)
				gewichtDataHelper = new GewichtDataHelper(getActivity());

			if (connectionStatusLayout != null && showSelectedDevices()) {
				connectionStatusLayout.setVisibility(LinearLayout.VISIBLE);
			} else {
				connectionStatusLayout.setVisibility(LinearLayout.GONE);
			}

			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The fragment may have been detached during the delay.
					if (getActivity() == null) {
						return;
					}
					reloadGuageForConnectionStatus();
					setConnectionStatus();
					setLastConnectedDeviceTextViewWidth();
				}
			}, 500);
		}

		if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			try {
				// Only creates the instance if onCreateView could not; transfer mode 2 is set only
				// on this path.
				if (mBleApi == null) {
					mBleApi = BleApi.getInstance(getActivity().getApplicationContext());
					mBleApi.setScaleDataTransferMode(2);
				}
			} catch (BleNotEnableException e) {
				log.error("Ble feature is not enabled : " + e.getMessage());
				e.printStackTrace();
			} catch (BleNotSupportedException e) {
				log.error("Ble feature is not supported : " + e.getMessage());
				e.printStackTrace();
			}
		}

		// register for the event bus
		BleApi.getNotificationInstance().register(this);

	}

	/**
	 * Stops scale transfers with mode 0 and leaves the bus, so no handler below runs while paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");

		// stop the scale data transfer
		if (mBleApi != null) {
			mBleApi.setScaleDataTransferMode(0);
		}

		// unregister from the event bus
		BleApi.getNotificationInstance().unregister(this);
	}

	/**
	 * Loads the last record's date and time off the main thread and writes the labels in
	 * onPostExecute on the main thread; recordDate and recordTime carry the result between the
	 * two. The date arrives as yyyy-MM-dd, the time as a full yyyy-MM-dd HH:mm:ss stamp.
	 */
	private void setDateAndTime() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				String[] recordDateTime = gewichtDataHelper.getUserDateTime();
				recordDate = recordDateTime[0];
				recordTime = recordDateTime[1];

				// Both empty means no record; the labels are then set to empty text.
				if (recordDate.equals("") && recordTime.equals("")) {

				} else {
					SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					try {
						Date date = mSimpleDateFormat.parse(recordDate);
						mSimpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
						recordDate = mSimpleDateFormat.format(date);

						mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						date = mSimpleDateFormat.parse(recordTime);
						// A time part of 14:05:00 becomes 14:05 with a 24-hour setting or 02:05 PM
						// with a 12-hour one in an English locale; any other setting keeps the
						// full parse pattern and prints the whole stamp.
						if (Constants.TIME_FORMAT.startsWith("24")) {
							mSimpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
						} else if (Constants.TIME_FORMAT.startsWith("12")) {
							mSimpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
						}

						recordTime = mSimpleDateFormat.format(date);
					} catch (ParseException e) {
						Log.e(TAG, "setDateAndTime()", e);
						log.error("setDateAndTime() - ", e);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				lblDate.setText(recordDate);
				lblTime.setText(recordTime);
			}
		};

		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Reads the stored weight off the main thread; during live weight the bubble shows 0 instead,
	 * and the unit label follows Constants.METRIC_FORMAT, staying unchanged for any other value.
	 */
	private void setWeight() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				userWeight = gewichtDataHelper.getUserWeight();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (isGettingLiveWeight) {
					lblBigBubbleHeaderValue.setText(GewichtCalculations.getCulturedNo(getActivity(), 0));
				} else {
					lblBigBubbleHeaderValue.setText(GewichtCalculations.getCulturedNo(getActivity(), userWeight));
				}
				if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
					lblBigBubbleMeasurment.setText(R.string.Unit_Kg);
				} else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
					lblBigBubbleMeasurment.setText(R.string.Unit_lb);
				}
			}
		};

		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Refreshes after a header update: reapplies the header texts for counter in the current
	 * language, then either rebuilds everything when Constants.UPDATE_GEWICHT_GUAGE is set
	 * (counter back to 1) or rewrites the values in the new number format and redraws the ring for
	 * the current type without the fade.
	 */
	private void updateView() {
		if (getActivity() != null) {
			if (counter == 1) {
				lblSmallBubbleHeader.setText(R.string.lbl_BMI);
				lblBottomButtonHeaderFirst.setText(R.string.ScaleGraph_Type_Bodyfat);
				lblBottomButtonHeaderSecond.setText(R.string.ScaleGraph_Type_Water);
				lblBottomButtonHeaderThird.setText(R.string.ScaleGraph_Type_Muscle);
			} else if (counter == 2) {
				lblSmallBubbleHeader.setText(R.string.ScaleGraph_Type_Bodyfat);
				lblBottomButtonHeaderFirst.setText(R.string.lbl_BMI);
				lblBottomButtonHeaderSecond.setText(R.string.ScaleGraph_Type_Water);
				lblBottomButtonHeaderThird.setText(R.string.ScaleGraph_Type_Muscle);
			} else if (counter == 3) {
				lblSmallBubbleHeader.setText(R.string.ScaleGraph_Type_Water);
				lblBottomButtonHeaderFirst.setText(R.string.lbl_BMI);
				lblBottomButtonHeaderSecond.setText(R.string.ScaleGraph_Type_Bodyfat);
				lblBottomButtonHeaderThird.setText(R.string.ScaleGraph_Type_Muscle);
			} else if (counter == 4) {
				lblSmallBubbleHeader.setText(R.string.ScaleGraph_Type_Muscle);
				lblBottomButtonHeaderFirst.setText(R.string.lbl_BMI);
				lblBottomButtonHeaderSecond.setText(R.string.ScaleGraph_Type_Bodyfat);
				lblBottomButtonHeaderThird.setText(R.string.ScaleGraph_Type_Water);
			}

			if (tvLastConnected != null) {
				tvLastConnected.setText(R.string.ScaleOverview_Connection_Status_Default_Message);
			}

			if (Constants.UPDATE_GEWICHT_GUAGE) {
				reloadGuage();

				Constants.UPDATE_GEWICHT_GUAGE = false;
				counter = 1;
			} else {

				removeOldIndicators(bubble_layout);

				setDateAndTime();
				setWeight();

				// Update Bubbles and Buttons values
				updateSmallBubbleAndBottomButton();

				// The labels must be rewritten before this parse: old German text 23,5 read by an
				// English new format would give 235, since the comma is its grouping sign.
				String value = lblSmallBubbleValue.getText().toString();
				if (value.equals("-"))
					value = "0";

				String temp = "";
				if (counter == 1) {
					temp = BMI;
				} else if (counter == 2) {
					temp = BODY_FAT;
				} else if (counter == 3) {
					temp = WATER;
				} else if (counter == 4) {
					temp = MUSCLE;
				}

				isRoundAnimationShow = false;
				try {
					Number number = newDecimalFormat.parse(value);
					addImageViews(bubble_layout, temp, number.doubleValue());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reparses the bubble and three button labels with oldDecimalFormat and rewrites them with
	 * newDecimalFormat; zero, negative or "-" becomes "-". Any exception is logged and stops the
	 * remaining labels from being rewritten.
	 */
	private void updateSmallBubbleAndBottomButton() {
		try {
			String value = lblSmallBubbleValue.getText().toString();
			if (value.equals("-")) {
				value = "0";
			}
			Number number = oldDecimalFormat.parse(value);
			String temp = "";
			if (number.doubleValue() <= 0) {
				temp = "-";
			} else {
				temp = newDecimalFormat.format(number.doubleValue());
			}
			lblSmallBubbleValue.setText(temp);

			value = lblBottonButtonValueFirst.getText().toString();
			if (value.equals("-")) {
				value = "0";
			}
			number = oldDecimalFormat.parse(value);
			temp = "";
			if (number.doubleValue() <= 0) {
				temp = "-";
			} else {
				temp = newDecimalFormat.format(number.doubleValue());
			}
			lblBottonButtonValueFirst.setText(temp);

			value = lblBottonButtonValueSecond.getText().toString();
			if (value.equals("-")) {
				value = "0";
			}
			number = oldDecimalFormat.parse(value);
			temp = "";
			if (number.doubleValue() <= 0) {
				temp = "-";
			} else {
				temp = newDecimalFormat.format(number.doubleValue());
			}
			lblBottonButtonValueSecond.setText(temp);

			value = lblBottonButtonValueThird.getText().toString();
			if (value.equals("-")) {
				value = "0";
			}
			number = oldDecimalFormat.parse(value);
			temp = "";
			if (number.doubleValue() <= 0) {
				temp = "-";
			} else {
				temp = newDecimalFormat.format(number.doubleValue());
			}
			lblBottonButtonValueThird.setText(temp);
		} catch (Exception e) {
			Log.e(TAG, "updateSmallBubbleAndBottomButton()", e);
			log.error("updateSmallBubbleAndBottomButton() - ", e);
		}
	}

	/**
	 * The gauge is always rebuilt as BMI, and counter goes back to 1.
	 */
	public void reloadGuage() {
		// Clearing the flag here keeps the next updateView from rebuilding a second time.
		Constants.UPDATE_GEWICHT_GUAGE = false;
		counter = 1;

		removeOldIndicators(bubble_layout);
		setInitialData();

		// In live mode this draws the dial instead, since addImageViews checks
		// isGettingLiveWeight, and the BMI value is then not used for the highlight.
		addImageViews(bubble_layout, BMI, userBmiData);
	}

	/**
	 * false hides the buttons, small bubble and date and time with GONE but only makes the status
	 * row INVISIBLE, so it keeps its space; true shows all of them, the status row included.
	 */
	public void hideShowFieldsForLiveWeight(boolean show) {
		if (show) {
			bottom_button_first.setVisibility(LinearLayout.VISIBLE);
			bottom_button_second.setVisibility(LinearLayout.VISIBLE);
			bottom_button_third.setVisibility(LinearLayout.VISIBLE);

			bubble_small_layout.setVisibility(LinearLayout.VISIBLE);

			lblDate.setVisibility(TextView.VISIBLE);
			lblTime.setVisibility(TextView.VISIBLE);

			connectionStatusLayout.setVisibility(LinearLayout.VISIBLE);
		} else {
			bottom_button_first.setVisibility(LinearLayout.GONE);
			bottom_button_second.setVisibility(LinearLayout.GONE);
			bottom_button_third.setVisibility(LinearLayout.GONE);

			bubble_small_layout.setVisibility(LinearLayout.GONE);

			lblDate.setVisibility(TextView.GONE);
			lblTime.setVisibility(TextView.GONE);
			connectionStatusLayout.setVisibility(LinearLayout.INVISIBLE);
		}
	}

	/**
	 * Bus handlers hop to the UI thread with runOnUiThread because they touch views, whichever
	 * thread posted the event.
	 */
	@Subscribe
	public void onUpdateGauge(UpdateScaleGuageEvent eventData) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				reloadGuage();
				Constants.UPDATE_GEWICHT_GUAGE = false;
			}
		});
	}

	/**
	 * Refreshes the formats first so updateView parses with the previous locale's format and
	 * writes with the current one.
	 */
	@Subscribe
	public void onUpdateGaugeHeader(UpdateGuageHeaderEvent eventData) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initDecimalFormat(false);
				updateView();
			}
		});
	}

	/**
	 * Each reading cancels the pending disconnect timer and a reading not marked fixed starts a
	 * new one, so if readings stop for 10 seconds LiveWeightTimerTask forces a disconnect. The
	 * first reading only switches to dial mode (hides fields, draws the dial, shows 0 and the
	 * unit) and its weight is not shown; later readings update the number and the highlight.
	 */
	@Subscribe
	public void onGetLiveWeight(final GetLiveWeight event) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				stopTimer();
				if (!event.isFixed()) {
					// re-schedule the timer
					reScheduleTimer(LIVE_WEIGHT_INVALIDATE);
				}

				isGettingLiveWeight = true;
				if (isFirstTimeLiveWeight) {
					hideShowFieldsForLiveWeight(false);

					reloadGuage();
					isFirstTimeLiveWeight = false;

					if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
						lblBigBubbleMeasurment.setText(R.string.Unit_lb);
					else
						lblBigBubbleMeasurment.setText(R.string.Unit_Kg);
				} else {
					double weight = event.getWeight();

					// Imperial readings are converted to pounds before display, so liveWeight and
					// the dial span are in the same unit.
					if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
						lblBigBubbleMeasurment.setText(R.string.Unit_lb);
						weight = Utilities.convertKgToPound(weight, true);
					} else {
						lblBigBubbleMeasurment.setText(R.string.Unit_Kg);
					}

					// getCulturedNo must run before addImageViews because it stores the rounded
					// value in liveWeight, which places the highlight.
					lblBigBubbleHeaderValue.setText(getCulturedNo(weight));
					// The ring stays because isFirstTimeLiveWeight is now false; only the
					// highlight and pointer are replaced.
					removeOldIndicators(bubble_layout);
					addImageViews(bubble_layout, BMI, weight);
				}
			}
		});
	}

	/**
	 * A finished measurement ends live mode and redraws from stored data; the scale candidate is
	 * reset so the next scan compares against RSSI 0 again. onAssignMeasurementFromTimestamp also
	 * handles this event type.
	 */
	@Subscribe
	public void onMeasurementReceived(MeasurementReceived event) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				isFirstTimeLiveWeight = true;
				isGettingLiveWeight = false;
				hideShowFieldsForLiveWeight(true);
				reloadGuage();

				scaleToConnect = new DeviceClientRelationship();
				scaleToConnect.setRssi(0);
			}
		});
	}

	/**
	 * Same reset as onMeasurementReceived, without clearing the scale candidate.
	 */
	@Subscribe
	public void onMeasurementFinished(MeasurementCompleted event) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				isGettingLiveWeight = false;
				isFirstTimeLiveWeight = true;
				hideShowFieldsForLiveWeight(true);
				reloadGuage();
			}
		});
	}

	/**
	 * Formats the weight with one decimal, HALF_UP, using the first character of
	 * R.string.separator as the decimal sign, and stores the rounded value in liveWeight after
	 * turning a comma into a dot. With separator ',' the weight 72.46 gives "72,5" and liveWeight
	 * 72.5.
	 */
	private String getCulturedNo(double weight) {
		DecimalFormatSymbols unusualSymbols = new DecimalFormatSymbols(Locale.getDefault());

		unusualSymbols.setDecimalSeparator(getResources().getString(R.string.separator).charAt(0));

		DecimalFormat decimalFormat = new DecimalFormat();
		decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
		decimalFormat.setMaximumFractionDigits(1);
		decimalFormat.setMinimumFractionDigits(1);
		decimalFormat.setDecimalFormatSymbols(unusualSymbols);
		String dbl = decimalFormat.format(weight);

		liveWeight = Double.valueOf(dbl.replace(',', '.'));

		return decimalFormat.format(weight);
	}

	//code to change the scale that will connect once we received the API alert

	@Subscribe
	public void connectToNearestScale(final AnotherScaleFound event) {
		// Scans BleApi.allScaleList for an in-range, trusted scale without the pairing bit whose
		// UDID differs from the current candidate and whose RSSI is lower; each such entry becomes
		// the candidate in turn, so with RSSIs -60 and -80 after a reset the last pick is -80. If
		// one was picked, the current link is dropped and the candidate connected.
		log_api.debug("connectToNearestScale-->AnotherScaleFound:: Device Name : " + event.getDevice().getName() + " : Device Address : " + event.getDevice().getAddress());
		log_api.debug("connectToNearestScale-->AnotherScaleFound:: BleApi.allScaleList Size : " + BleApi.allScaleList.size());
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean scaleFound = false;
				for (DeviceClientRelationship deviceClientRelationship : BleApi.allScaleList) {

					if (deviceClientRelationship != null && deviceClientRelationship.getUdid() != null) {
						log_api.debug(
								"connectToNearestScale-->Scanned List : isInRange->" + deviceClientRelationship.isInRange() + " :: isTrusted : " + deviceClientRelationship.isTrusted() + " :: isPairingBit : "
										+ deviceClientRelationship.isPairingBit());
						log_api.debug("connectToNearestScale-->Scanned List : UDID : " + deviceClientRelationship.getUdid() + " :: RSSI : " + deviceClientRelationship.getRssi());

						log_api.debug("connectToNearestScale-->scaleToConnect : UDID : " + scaleToConnect.getUdid() + " :: RSSI : " + scaleToConnect.getRssi());

						if (deviceClientRelationship.isInRange() && deviceClientRelationship.isTrusted() && !deviceClientRelationship.isPairingBit()) {
							Log.d(TAG, "Scanned List: UDID->" + deviceClientRelationship.getUdid() + " == RSSI->" + deviceClientRelationship.getRssi());
							Log.d(TAG, "UDID->" + scaleToConnect.getUdid() + " == RSSI->" + scaleToConnect.getRssi());

							if (!deviceClientRelationship.getUdid().equals(scaleToConnect.getUdid()) && deviceClientRelationship.getRssi() < scaleToConnect.getRssi()) {
								// The list entry itself becomes the candidate, so
								// setBluetoothDevice changes that entry, and the device it gets is
								// the one from the event.
								scaleToConnect = deviceClientRelationship;
								scaleToConnect.setBluetoothDevice(event.getDevice());
								scaleFound = true;
							}
						}
					}
				}
				log_api.debug("connectToNearestScale-->scaleFound : " + scaleFound);
				if (scaleFound) {
					mBleApi.forceDisconnect();
					mBleApi.forceConnect(scaleToConnect.getBluetoothDevice());
				}
			}
		});
	}

	/**
	 * Pairs with registerReceiver in onCreateView.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (getActivity() != null) {
			getActivity().unregisterReceiver(screenOffReceiver);
		}
	}

	/**
	 * Screen off ends live mode and redraws the gauge from stored data; a receiver registered
	 * without a handler runs on the main thread.
	 */
	private class ScreenOffReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "event Received");

			isFirstTimeLiveWeight = true;
			isGettingLiveWeight = false;
			hideShowFieldsForLiveWeight(true);
			reloadGuage();
		}
	}

	/**
	 * First run after 10000 ms, then every duration seconds; the task cancels itself after its
	 * first run, so each schedule forces at most one disconnect. stopTimer must run first, since
	 * this overwrites mTimer.
	 */
	private void reScheduleTimer(int duration) {
		mTimer = new Timer();
		mLiveWeightTimerTask = new LiveWeightTimerTask();
		mTimer.schedule(mLiveWeightTimerTask, 10000, duration * 1000);
	}

	/**
	 * purge drops cancelled tasks and cancel ends the timer thread; both fields are cleared so the
	 * next schedule starts fresh.
	 */
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
		}

		if (mLiveWeightTimerTask != null) {
			mLiveWeightTimerTask.cancel();
			mLiveWeightTimerTask = null;
		}
	}

	private LiveWeightTimerTask mLiveWeightTimerTask = null;

	/**
	 * Runs on the Timer's own thread, not the UI thread.
	 */
	private class LiveWeightTimerTask extends TimerTask {

		@Override
		public void run() {
			if (mBleApi != null) {
				mBleApi.forceDisconnect();
			}
			cancel();
		}
	}

	/*************************** Connection Status Related Objects *****************************************************************************/

	private boolean showSelectedDevices() {
		// True only when both the name and the MAC of the last connected scale are stored in
		// ConnectionPreferences; any exception reads as false.
		boolean isDeviceShow = false;
		try {
			if (sharedPreferences != null) {
				if (sharedPreferences.getString("LastConnectedScaleName", null) != null && sharedPreferences.getString("LastConnectedScaleMac", null) != null)
					isDeviceShow = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "showSelectedDevices : " + e);
		}

		return isDeviceShow;
	}

	/**
	 * Recomputes the ring centre from the current layout size, then redraws through updateView;
	 * the small bubble is placed afterwards because that redraw refreshes smallX and smallY at
	 * ring indices 0 and 30.
	 */
	private void reloadGuageForConnectionStatus() {
		if (circleX >= 0) {
			circleX = (bubble_layout.getWidth() / 2) - (int) (16.0 * Constants.multiplicationFactor);
		}
		if (circleY >= 0) {
			circleY = (bubble_layout.getHeight() / 2) - (int) (16.0 * Constants.multiplicationFactor);
		}

		if (circleX > 0 && circleY > 0) {
			updateView();

			RelativeLayout.LayoutParams bubble_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			bubble_param.addRule(RelativeLayout.ALIGN_LEFT);
			bubble_param.addRule(RelativeLayout.ALIGN_TOP);
			bubble_param.leftMargin = (int) (smallX - (10 * Constants.multiplicationFactor));
			bubble_param.topMargin = (int) (smallY - (4 * Constants.multiplicationFactor));
			bubble_small_layout.setLayoutParams(bubble_param);
		}
	}

	/**
	 * Connected shows the connected text and the normal dot; otherwise the last connection time
	 * with the very-high dot. A missing timestamp reads as 0, the epoch, so a date is shown.
	 */
	private void setConnectionStatus() {

		if (sharedPreferences.getBoolean("ConnectionStatus", false)) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					tvConnectionStatus.setText(getResources().getString(R.string.ScaleOverview_Connection_Status_Connected));
					imgConnectionIndicator.setImageDrawable(getResources().getDrawable(R.drawable.normal_value_indicator_dot));
				}
			});
		} else {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					String temp = setConnectionStatusTime(new Date(sharedPreferences.getLong("LastConnectionTimeStamp", 0)));
					Log.d(TAG, "Last Connected TimeStamp : " + temp);
					tvConnectionStatus.setText(" " + temp);
					imgConnectionIndicator.setImageDrawable(getResources().getDrawable(R.drawable.very_high_value_indicator_dot));
				}
			});
		}
	}

	/**
	 * Returns the time of day when the stamp is less than 24 hours old, counted in whole 24-hour
	 * periods rather than calendar days, so 23 hours ago on the previous day still shows a time;
	 * otherwise the date in Constants.DATE_FORMAT, and empty text for a stamp not in the past.
	 * With a time setting starting with neither 24 nor 12, mSimpleDateFormat keeps whichever
	 * format it last held.
	 */
	private String setConnectionStatusTime(Date downloadRecordTimeStamp) {
		String temp = "";

		Date currentDate = new Date();

		if (downloadRecordTimeStamp.getTime() < currentDate.getTime()) {
			long dateDifference = currentDate.getTime() - downloadRecordTimeStamp.getTime();
			long dayDifference = dateDifference / (24 * 60 * 60 * 1000);

			if (dayDifference == 0) {
				if (Constants.TIME_FORMAT.startsWith("24")) {
					mSimpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
				} else if (Constants.TIME_FORMAT.startsWith("12")) {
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

	/**
	 * Event-driven version of setConnectionStatus that also refits tvLastConnected.
	 */
	@Subscribe
	public void onScaleConnectionStatus(final ScaleConnectionStatus event) {
		if (event.getScaleConnectionStatus()) {
			Log.d(TAG, "Scale Connect");
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					tvConnectionStatus.setText(getResources().getString(R.string.ScaleOverview_Connection_Status_Connected));
					imgConnectionIndicator.setImageDrawable(getResources().getDrawable(R.drawable.normal_value_indicator_dot));
					setLastConnectedDeviceTextViewWidth();
				}
			});
		} else {
			Log.d(TAG, "Scale Disconnect");
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					String temp = setConnectionStatusTime(new Date(sharedPreferences.getLong("LastConnectionTimeStamp", 0)));
					Log.d(TAG, "Last Connected TimeStamp : " + temp);
					tvConnectionStatus.setText(" " + temp);
					imgConnectionIndicator.setImageDrawable(getResources().getDrawable(R.drawable.very_high_value_indicator_dot));
					setLastConnectedDeviceTextViewWidth();
				}
			});
		}
	}

	/**
	 * Width is the measured text width capped at 225 units, or 190 when the factor is exactly 1.0,
	 * times the factor; factor 2.0 and a text width of 300 give 225 * 2 = 450 px. The factor on
	 * both sides of the comparison cancels.
	 */
	private void setLastConnectedDeviceTextViewWidth() {
		int differenceValue = 225;
		if (Constants.multiplicationFactor == 1.0)
			differenceValue = 190;
		int textWidth = Utilities.getStringWidth(tvLastConnected.getText().toString());
		if ((textWidth * Constants.multiplicationFactor) > (differenceValue * Constants.multiplicationFactor))
			tvLastConnected.setWidth((int) (differenceValue * Constants.multiplicationFactor));
		else
			tvLastConnected.setWidth((int) (textWidth * Constants.multiplicationFactor));
	}

	/*************************** End of Connection Status Related Objects **********************************************************************/

	//API related implementations

	@Subscribe
	public void onUnKnownMeasurementRecordFound(final UnknownMeasurementsReceived event) {
		// Resets live mode and redraws, then offers the assignment dialog only when the event's
		// UUID is 0, the current user's UUID is positive and transfer mode is 2.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					log_api.debug(TAG + " onUnKnownMeasurementRecordFound :: " + "UUID : " + event.getUuid() + " :: CurrentUserUUID : " + Constants.currentBF800User.getUuid());
					isGettingLiveWeight = false;
					isFirstTimeLiveWeight = true;
					hideShowFieldsForLiveWeight(true);

					reloadGuage();

					if (event.getUuid() == 0 && Constants.currentBF800User.getUuid() > 0 && mBleApi != null && mBleApi.getScaleDataTransferMode() == 2) {
						log_api.debug("UnkownMeasurement Received.");
						showUnkonwnMeasurementAssignmentDialog();
					}
				}
			});
		}
	}

	private void showUnkonwnMeasurementAssignmentDialog() {
		// Modal, since it is not cancelable. Yes with a connected scale and a positive unknown
		// count requests the unknown measurements, which leads to onUnknownMeasurementReceived;
		// Yes while disconnected shows a notice; connected with a zero count does nothing.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle(R.string.Alert_Header);
		alertDialogBuilder.setMessage(R.string.unkown_measurement_meassage).setNegativeButton(R.string.btn_No, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// if this button is clicked, just close
				// the dialog box and do nothing
				dialog.dismiss();
			}
		});
		// set dialog message, positive button on dialog and negative button on dialog
		alertDialogBuilder.setCancelable(false).setPositiveButton(R.string.btn_Yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				if (BleConstants.mIsScaleConnected) {
					if (mBleApi != null && Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts() > 0) {
						mBleApi.getUnknownMeasurements();
					}
				} else {
					showAlertDialog(getResources().getString(R.string.unkown_measurement_Scale_Disconnect));
				}
			}
		});
		// show alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	private void showAlertDialog(String msg) {
		// Single OK button that only closes the dialog.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle(getResources().getString(R.string.Alert_Header));
		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setNeutralButton(getResources().getString(R.string.Btn_Ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	@Subscribe
	public void onUnknownMeasurementReceived(final UnknownMeasurementReceived event) {
		// Step after the dialog: keeps the first entry of the configuration's unknown list and,
		// 100 ms later, assigns it to the current user, with the timestamp cast to int and the
		// weight passed as a Float. onAssignMeasurementFromTimestamp continues the chain on the
		// next MeasurementReceived.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					log_api.debug("onUnknownMeasurementReceived : Count : " + event.getCount());
					if (event.getCount() > 0 && mBleApi != null) {
						log_api.debug("Received all unknown measurements.");
						unKnownMeasurementFromLiveWeight = null;
						unKnownMeasurementFromLiveWeight = Constants.BF800DeviceConfiguration.getUnknownMeasurements().get(0);
						log_api.debug("Assigning latest unknown measurement to user.");
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								mBleApi.assignMeasurementToUser(Constants.currentBF800User.getUuid(), (int) unKnownMeasurementFromLiveWeight.getMeasurementTimeStamp(), Float.valueOf(unKnownMeasurementFromLiveWeight.getWeightKg()),
										unKnownMeasurementFromLiveWeight.getImpedances(), unKnownMeasurementFromLiveWeight.getScaleMeasurementID());
							}
						}, 100);
					}
				}
			});
		}
	}

	@Subscribe
	public void onAssignMeasurementFromTimestamp(final MeasurementReceived event) {
		// Acts only while an unknown measurement is pending, deleting it from the scale 100 ms
		// later; onUnknownMeasurementDeleted follows.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mBleApi != null && unKnownMeasurementFromLiveWeight != null) {
						log_api.debug("Latest unknown measurement assign successfully.");
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								mBleApi.deleteUnknownMeasurement(unKnownMeasurementFromLiveWeight.getScaleMeasurementID());
							}
						}, 100);
					}
				}
			});
		}
	}

	@Subscribe
	public void onUnknownMeasurementDeleted(final UnknownMeasurementDeleted event) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					log_api.debug("Latest unknown measurement deleted.");
					// Copied to a local final before the field is cleared, because the delayed
					// runnable runs after that.
					final ScaleMeasurement measurement = unKnownMeasurementFromLiveWeight;
					unKnownMeasurementFromLiveWeight = null;
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							mBleApi.setUserWeight(Constants.currentBF800User.getUuid(), measurement.getWeightKg(), measurement.getBodyFatPct(),
									measurement.getMeasurementTimeStamp());
						}
					}, 100);
					log_api.debug("User weight & BF set base on latest measurement.");
					// The count is lowered by one to match the deleted entry, and the gauge is
					// redrawn right away, before the delayed setUserWeight runs.
					Constants.BF800DeviceConfiguration.setUnknownMeasurementCounts(Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts() - 1);
					reloadGuage();
				}
			});
		}
	}
}
