/*
 * Drives a health overview screen: a horizontally scrolled header wheel of device-class labels
 * selects one class, and a ViewPager below shows that class's overview, chart and data pages (four
 * for Sleep). onCreateView loads and filters the classes. onActivityCreated waits for the header's
 * first layout, then initDisplayInformation builds the wheel and displaySelectedScreen shows the
 * pager. Touches and flings move currentCheckpoint with wrap-around, adding and removing label
 * groups, while the page listener tracks currentPage. Event-bus updates, rotation and activity
 * results are routed by those two indexes, and static Constants flags request jumps to a class.
 */
package com.obbetia.connect.healthmanager.overview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.controls.CustomScrollView;
import com.obbetia.connect.healthmanager.core.events.OverviewDataUpdateEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateActivityDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateActivitySensorGuageEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateActivitySensorPortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateBloodPressureDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateBloodPressureGuageEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateBloodPressurePortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateDataTableHeaderEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateGlucoseChartSettingsEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateGlucoseDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateGlucoseDataTableSettingsEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateGlucoseGuageEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateGlucoseOverviewSettingsEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateGlucosePortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateGuageHeaderEvent;
import com.obbetia.connect.healthmanager.core.events.UpdatePortraitGraphHeaderEvent;
import com.obbetia.connect.healthmanager.core.events.UpdatePulseOxiDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdatePulseOxiGaugeEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScaleDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScaleGuageEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScalePortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepGuageEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepPortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepTimelineGraphEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.squareup.otto.Subscribe;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment holding all overview state. currentCheckpoint indexes allDevicesList and so picks the
 * visible class layout, pager and wheel label, while currentPage is the page shown in that class's
 * pager. Both are set by touch handling, page-change callbacks and the Constants jump flags, and
 * are read by the lifecycle, event, rotation and result handlers below.
 */
public class OverviewScreen extends Fragment {

	public static final String TAG = OverviewScreen.class.getSimpleName();
	/**
	 * Preference key under which onStop saves currentCheckpoint in the "ConnectionPreferences"
	 * file. onActivityCreated reads it back, so the last selected class survives a restart of the
	 * fragment.
	 */
	private final String CURRENT_CHECKPOINT = "CurrentCheckpoint";
	private final Logger log = LoggerFactory.getLogger(OverviewScreen.class);
	
	private BleApi mBleApi = null;

	/**
	 * Fling thresholds used by MyGestureDetector. A swipe counts only if it travels more than 50
	 * px horizontally, drifts at most 250 px vertically and moves faster than 200 px per second
	 * horizontally.
	 */
	private final int SWIPE_MIN_DISTANCE = 50;
	private final int SWIPE_MAX_OFF_PATH = 250;
	private final int SWIPE_THRESHOLD_VELOCITY = 200;
	private final String SWIPE_LEFT = "Left";
	private final String SWIPE_RIGHT = "Right";
	/**
	 * Touch bookkeeping for the header. oldX is the finger position at ACTION_DOWN and currentX
	 * the latest position. The two scroll positions are the offsets of the background and label
	 * scroll views at that moment, so drags scroll relative to where the gesture began.
	 */
	private float oldX = 0;
	private float currentX = 0;
	private int oldScrollPositionBackground = 0;
	private int oldScrollPositionText = 0;
	/**
	 * Screen width in pixels, filled by initDisplayInformation. A drag must cover layout_width /
	 * numberOfDeviceClass pixels (integer division) to change the class, e.g. 1080 / 6 = 180.
	 */
	private int layout_width = 0;
	/**
	 * Scroll offset used as the label strip's start. The posted runnable in initDisplayInformation
	 * sets it to the middle of the strip, and the goto branches later set it to the selected
	 * checkpoint position.
	 */
	private int startPoint = 0;
	/**
	 * Index into allDevicesList of the selected class, kept in 0..numberOfDeviceClass-1 by the
	 * wrap-around logic in the touch handler. The goto flags and setConstantsForWheel use fixed
	 * indexes 0 to 5, which select Scale, BloodPressure, BloodGlucose, Activity, Sleep and
	 * PulseOximeter only when allDevicesList holds them in that order.
	 */
	private int currentCheckpoint = 0;
	private GestureDetector gesture = null;
	/**
	 * onFling sets this when a fling qualifies, and the following ACTION_UP consumes it. There,
	 * swipeDirection (SWIPE_LEFT or SWIPE_RIGHT) picks the next or previous class, and both fields
	 * are reset afterwards.
	 */
	private boolean isFling = false;
	private String swipeDirection = "";

	private LinearLayout header = null;
	private LinearLayout header_background = null;
	private CustomScrollView headerBackgroundScrollView = null;
	private LinearLayout header_text = null;
	private CustomScrollView headerTextScrollView = null;
	/**
	 * Layout id to show for each class, in allDevicesList order. It is sized in the header's first
	 * layout callback and filled by initDisplayInformation.
	 */
	private int total_views[] = null;

	private LinearLayout overViewLayout = null;

	private MyPagerAdapter adapter_gewicht = null;
	private MyPagerAdapter adapter_glucose = null;
	private MyPagerAdapter adapter_blutdruck = null;
	private MyPagerAdapter adapter_activity = null;
	private MyPagerAdapter adapter_sleep = null;
	private MyPagerAdapter adapter_pulse = null;
    private CirclePageIndicator myPagerIndicator = null;

	private ViewPager pager_glucose = null;
	private ViewPager pager_blutdruck = null;
	private ViewPager pager_gewicht = null;
	private ViewPager pager_activity = null;
	private ViewPager pager_sleep = null;
	private ViewPager pager_pulse = null;
	
	/**
	 * Pager contents, filled once per class by displaySelectedScreen. The adapters hold these same
	 * lists, so the order in which fragments are added there is the page order.
	 */
	private ArrayList<Fragment> fragments_gewicht = new ArrayList<Fragment>();
	private ArrayList<Fragment> fragments_glucose = new ArrayList<Fragment>();
	private ArrayList<Fragment> fragments_blutdruck = new ArrayList<Fragment>();
	private ArrayList<Fragment> fragments_activity = new ArrayList<Fragment>();
	private ArrayList<Fragment> fragments_sleep = new ArrayList<Fragment>();
	private ArrayList<Fragment> fragments_pulse = new ArrayList<Fragment>();

	public GlucoseFragment glucoseFragment = null;
	GlucoseChartFragment glucoseChartFragment = null;
	GlucoseDataFragment glucoseDataFragment = null;

	public BlutDruckFragment blutDruckFragment = null;
	BlutDruckChartFragment blutDruckChartFragment = null;
	BlutDruckDataFragment blutDruckDataFragment = null;

	public GewichtFragment gewichtFragment = null;
	GewichtChartFragment gewichtChartFragment = null;
	GewichtDataFragment gewichtDataFragment = null;

	public ActivityFragment activityFragment = null;
	private ActivitySensorChartFragment activitySensorChartFragment = null;
	private ActivitySensorDataFragment activityDataFragment = null;

	public SleepFragment sleepFragment = null;
	private SleepChartFragment sleepChartFragment = null;
	private SleepDataFragment sleepDataFragment = null;
	private SleepTimeLineFragment sleepTimeLineFragment = null;

	public PulseFragment pulseFragment = null;
	public PulseGraphFragment pulseGraphFragment = null;
	public PulseListingFragment pulseListingFragment = null;
	
	/**
	 * Index of the page shown in the current class's pager. The page-change listener updates it,
	 * and displaySelectedScreen rewrites it when switching classes, because Sleep has four pages
	 * and the others three.
	 */
	private int currentPage = 0;

	/**
	 * Scroll offsets at which each class's wheel label is centred, one per class in list order.
	 * initDisplayInformation computes them and the jump code scrolls to them; only the first
	 * numberOfDeviceClass of them are set.
	 */
	private int firstCheckPointPosition = 0;
	private int secondCheckPointPosition = 0;
	private int thirdCheckPointPosition = 0;
	private int forthCheckPointPosition = 0;
	private int fifthCheckPointPosition = 0;
	private int sixthCheckPointPosition = 0;
	private LinearLayout layoutRoot = null;
	/**
	 * Becomes true only when the label scroll view's posted start-up runnable has run. Until then
	 * updateView does nothing, and once it is true onActivityCreated skips its whole setup.
	 */
	private boolean mIsViewInitiated = false;
	/**
	 * Wheel label drawable per class, parallel to total_views and filled in the same loop.
	 */
	private int[] wheelTextResourceIds = null;
	/**
	 * Which copy of the label group is current. The strip holds groups tagged page*100+index,
	 * starting with pages 0, 1 and 2 with page 1 selected, and a wrap past either end moves this
	 * by one.
	 */
	private int currentDeviceClassScrollViewPage = 1;
	
	/**
	 * Count of classes left after filtering. viewsCount is three times that and sizes the
	 * background strip, e.g. 4 classes give 12 background tiles.
	 */
	private int numberOfDeviceClass = 0;
	private int headerWidth = 0;
	private int viewsCount = 0;

	public static final int SCALE = 2;
	public static final int GLUCOSE = 1;
	public static final int BLOOD_PRESSURE = 3;

	/**
	 * Direction values for addWheelImages: LEFT inserts a new label group before the existing
	 * ones, and RIGHT appends it.
	 */
	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	/**
	 * Width in pixels of one wheel slot. It starts at 203 times the wheel dimension factor, and
	 * addWheelImages widens it when a label bitmap is close to or wider than it.
	 */
	private int maxWidth;
	private Handler mHandler = null;
	private CommonDataHelper commonDataHelper = null;
	private ArrayList<String> allDevicesList = new ArrayList<String>();

	public static final int NO_VIEW = -1;

	/**
	 * Built by initHashMap from the class names. One map gives each class name its layout id, the
	 * other its wheel label drawable.
	 */
	private Map<String, Integer> totalViewsMap = null;
	private Map<String, Integer> wheelTextResourceMap = null;
	private static final String SCALE_STR = "Scale";
	private static final String BLOODPRESSURE_STR = "BloodPressure";
	private static final String BLOODGLUCOSE_STR = "BloodGlucose";
	private static final String ACTIVITY_STR = "Activity";
	private static final String SLEEP_STR = "Sleep";
	private static final String PULSE_STR = "PulseOximeter";

	/**
	 * Module positions accepted by getOverviewPosition. They match checkpoint indexes 0, 1 and 2.
	 */
	public static final int SCALE_POSITION = 0;
	public static final int BLOOD_PRESSURE_POSITION = 1;
	public static final int GLUCOSE_POSITION = 2;

	/**
	 * Set when the Sleep pager shows one of its graph pages. The next displaySelectedScreen then
	 * opens page 1 of the newly selected class and clears the flag, so switching class from a
	 * graph lands on a graph.
	 */
	private boolean isGoToGraph = false;
    private SharedPreferences sharedPreferences = null;

	public OverviewScreen() {

	}

	/**
	 * Builds or reuses the root view. Device classes come from CommonDataHelper and are filtered;
	 * if loading throws, the error is logged, the class count stays 0 and the lookup maps are not
	 * built. The inflated layout is kept in layoutRoot, so later calls return the same view tree
	 * with its wheel and pagers.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mHandler = new Handler();
		// Example: a factor of 2 gives 406 px per slot; the cast drops any fraction.
		maxWidth = (int)(203 * getResources().getDimension(R.dimen.multiplicationFactorForWheel));
		commonDataHelper = new CommonDataHelper(getActivity());
		try {
			allDevicesList = commonDataHelper.getDeviceClasses();
			if (allDevicesList != null && (allDevicesList.size() > 0)) {
				// Only the six classes the wheel has views for stay; the others (ECG, Temperature,
				// Water) have none.
				allDevicesList.retainAll(Arrays.asList(SCALE_STR, BLOODPRESSURE_STR, BLOODGLUCOSE_STR, ACTIVITY_STR, SLEEP_STR, PULSE_STR));
				numberOfDeviceClass = allDevicesList.size();
				// Three background tiles per class, so the background strip is as wide as the
				// three label groups that addWheelImages keeps.
				viewsCount = numberOfDeviceClass * 3;
			}

			initHashMap();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getDeviceClasses : " + e.getMessage());
		}

		// A view may have only one parent, so a reused layoutRoot still attached to an earlier
		// container is detached before being returned.
		if (layoutRoot == null) {
			int id = R.layout.activity_overview_screen;
			layoutRoot = (LinearLayout) inflater.inflate(id, container, false);
		} else if (layoutRoot.getParent() != null) {
			((ViewGroup) layoutRoot.getParent()).removeView(layoutRoot);
		}

		return layoutRoot;
	}

	/**
	 * One-time setup after the host activity exists. It obtains the BLE API if the device supports
	 * Bluetooth LE and restores the saved checkpoint. It defers the wheel build until the header
	 * has been measured and installs the header's touch listener.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mIsViewInitiated == false) {

			// Without the LE feature mBleApi stays null, and the later calls on it in this
			// fragment are guarded by null checks. Enable and support failures are only logged.
			if (this.getActivity().getPackageManager()
					.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				try {
					mBleApi = BleApi.getInstance(getActivity().getApplicationContext());
					mBleApi.updateTrustedList();
				} catch (BleNotEnableException e) {
					log.error("Ble feature is not enabled : " + e.getMessage());
					e.printStackTrace();
				} catch (BleNotSupportedException e) {
					log.error("Ble feature is not supported : " + e.getMessage());
					e.printStackTrace();
				}
			}

            sharedPreferences = getActivity().getSharedPreferences("ConnectionPreferences"
                                                     , Context.MODE_PRIVATE);
            // Defaults to 0, the first class, when nothing has been saved.
            currentCheckpoint = sharedPreferences.getInt(CURRENT_CHECKPOINT, 0);

            // Turns the restored checkpoint into a Constants goto flag, so initDisplayInformation
            // moves the wheel to that class as if a jump had been requested.
            setConstantsForWheel();

			gesture = new GestureDetector(getActivity(),new MyGestureDetector());

			header = (LinearLayout) layoutRoot.findViewById(R.id.scroller);
			// The header's width is 0 before layout, so the wheel geometry is computed in the
			// first global-layout callback. The listener then removes itself, so the build runs
			// once.
			ViewTreeObserver layoutViewTreeObserver = header
					.getViewTreeObserver();
			layoutViewTreeObserver
					.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

						@SuppressLint("NewApi")
						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {
							// removeOnGlobalLayoutListener exists from API 16; older versions only
							// have the deprecated name.
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
								header.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							} else {
								header.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							}

							headerWidth = header.getWidth();
							// Array sizes follow the filtered class count; initDisplayInformation
							// fills them before anything reads them.
							total_views = new int[numberOfDeviceClass];
							wheelTextResourceIds = new int[numberOfDeviceClass];

							// Order matters here. initDisplayInformation fills total_views and the
							// checkpoint positions that displaySelectedScreen reads, and
							// displaySelectedScreen creates myPagerIndicator, which must exist
							// before the listener below is attached.
							initDisplayInformation();

                            displaySelectedScreen();

                            // Reacts to page changes in whichever pager the indicator is bound to.
                            // It records currentPage and sets the allowed orientation. For the
                            // selected class, it refreshes the shown fragment when that fragment's
                            // Constants flag says data changed, and it sets the BLE scale transfer
                            // mode.
                            myPagerIndicator.setOnPageChangeListener(new OnPageChangeListener() {
                                @Override
                                public void onPageSelected(int position) {
                                    currentPage = position;

                                    // only the graph and table pages may rotate
                                    if(position == 1 || position == 2 || position == 3){
                                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                    }else{
                                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    }

                                    // Branch on the selected class name. Scale is the only class
                                    // here that uses transfer mode 2 (on its first page) and that
                                    // force-disconnects on a page change.
                                    if(allDevicesList.get(currentCheckpoint).equalsIgnoreCase(SCALE_STR)){
                                        if(mBleApi != null) {
                                            // Holds for positions 0 and 1, so moving to the
                                            // scale's first or second page drops the current BLE
                                            // connection.
                                            if(position-1 == -1 || position-1 == 0) {
                                                mBleApi.forceDisconnect();
                                            }
                                        }
                                        if(position == 0){
                                            if(Constants.UPDATE_GEWICHT_GUAGE) {
                                                gewichtFragment.onResume();
                                            }
                                            if(mBleApi != null) {
                                                mBleApi.setScaleDataTransferMode(2);
                                            }
                                        }else if(position == 1){
                                            if(Constants.isGewichtGraphNeedToUpdate) {
                                                gewichtChartFragment.onResume();
                                            }
                                            if(mBleApi != null) {
                                                mBleApi.setScaleDataTransferMode(0);
                                            }
                                        }else if(position == 2){
                                            if (Constants.isGewichtRecordAddedOrUpdated) {
                                                gewichtDataFragment.onResume();
                                            }
                                            if(mBleApi != null){
                                                mBleApi.setScaleDataTransferMode(0);
                                            }
                                        }
                                    }else if(allDevicesList.get(currentCheckpoint).equalsIgnoreCase(BLOODPRESSURE_STR)){
                                        if(position == 0){
                                            if(Constants.UPDATE_BLUTDRUCK_GUAGE) {
                                                blutDruckFragment.onResume();
                                            }
                                            if(mBleApi != null){
                                                mBleApi.setScaleDataTransferMode(0);
                                            }
                                        }else if(position == 1){
                                            if(Constants.isBlutDruckGraphNeedToUpdate) {
                                                blutDruckChartFragment.onResume();
                                            }
                                            if(mBleApi != null){
                                                mBleApi.setScaleDataTransferMode(0);
                                            }
                                        }else if(position == 2){
                                            if(Constants.isBlutDruckRecordAddedOrUpdated) {
                                                blutDruckDataFragment.onResume();
                                            }
                                            if(mBleApi != null){
                                                mBleApi.setScaleDataTransferMode(0);
                                            }
                                        }
                                    }else if(allDevicesList.get(currentCheckpoint).equalsIgnoreCase(BLOODGLUCOSE_STR)){
                                        if(position == 0){
                                            if(Constants.UPDATE_GLUCOSE_GUAGE) {
                                                glucoseFragment.onResume();
                                            }
                                            if(mBleApi != null){
                                                mBleApi.setScaleDataTransferMode(0);
                                            }
                                        }else if(position == 1){
                                            if(Constants.isGlucoseGraphNeedToUpdate) {
                                                glucoseChartFragment.onResume();
                                            }
                                            if(mBleApi != null){
                                                mBleApi.setScaleDataTransferMode(0);
                                            }
                                        }else if(position == 2){
                                            if(Constants.isGlucoseRecordAddedOrUpdated) {
                                                glucoseDataFragment.onResume();
                                            }
                                            if(mBleApi != null){
                                                mBleApi.setScaleDataTransferMode(0);
                                            }
                                        }
                                    }else if(allDevicesList.get(currentCheckpoint).equalsIgnoreCase(ACTIVITY_STR)){
                                        if(position == 0){
                                            if(Constants.UPDATE_ACTIVITY_GUAGE) {
                                                activityFragment.onResume();
                                            }
                                            if(mBleApi != null){
                                                mBleApi.setScaleDataTransferMode(0);
                                            }
                                        }else if(position == 1){
                                            if(Constants.isActivityGraphNeedToUpdate) {
                                                activitySensorChartFragment.onResume();
                                            }
                                            if(mBleApi != null){
                                                mBleApi.setScaleDataTransferMode(0);
                                            }
                                        }else if(position == 2){
                                            if(Constants.isActivityRecordAddedOrUpdated) {
                                                activityDataFragment.onResume();
                                            }
                                            if(mBleApi != null){
                                                mBleApi.setScaleDataTransferMode(0);
                                            }
                                        }
                                    }else if(allDevicesList.get(currentCheckpoint).equalsIgnoreCase(SLEEP_STR)){
                                        // The sleep pager has four pages in the order
                                        // fragments_sleep is filled: overview, timeline, chart and
                                        // data fragments.
                                        if(position == 0){
                                            isGoToGraph = false;
                                            if(Constants.UPDATE_SLEEP_GUAGE) {
                                                sleepFragment.onResume();
                                            }
                                            if(mBleApi != null){
                                                mBleApi.setScaleDataTransferMode(0);
                                            }
                                        }else if(position == 1 || position == 2){

                                            // Both graph pages set isGoToGraph, and when the sleep
                                            // graph flag is set they refresh the chart and
                                            // timeline fragments together.
                                            isGoToGraph = true;
                                            if(Constants.isSleepGraphNeedToUpdate) {
                                                sleepChartFragment.onResume();
                                                sleepTimeLineFragment.onResume();
                                            }
                                            if(mBleApi != null){
                                                mBleApi.setScaleDataTransferMode(0);
                                            }
                                        }else if(position == 3){
                                            isGoToGraph = false;
                                            if(Constants.isSleepRecordAddedOrUpdated) {
                                                sleepDataFragment.onResume();
                                            }
                                            if(mBleApi != null){
                                                mBleApi.setScaleDataTransferMode(0);
                                            }
                                        }
                                    }else if(allDevicesList.get(currentCheckpoint).equalsIgnoreCase(PULSE_STR)){

                                    }
                                }

                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {
                                }
                            });
						}

					});
			// Drives the wheel by hand. The gesture detector classifies flings, ACTION_MOVE
			// scrolls both strips with the finger, and ACTION_UP either commits a move to the next
			// or previous class or snaps back. Returning true consumes every event, so the header
			// keeps receiving the MOVE and UP of the gesture.
			header.setOnTouchListener(new OnTouchListener() {

				@SuppressWarnings("deprecation")
				public boolean onTouch(View v, MotionEvent event) {

					// Fed first so that onFling can set isFling before the ACTION_UP branches
					// below test it.
					gesture.onTouchEvent(event);
					// Remembers where the drag began; MOVE and UP measure from these values.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						oldX = event.getX();
						oldScrollPositionBackground = headerBackgroundScrollView
								.getScrollX();
						oldScrollPositionText = headerTextScrollView
								.getScrollX();

					} else if (event.getAction() == MotionEvent.ACTION_UP
							&& isFling == false) {

						// Non-fling release: the drag distance alone decides. Example: with
						// layout_width 1080 and 6 classes, a 200 px leftward drag passes the 180
						// px threshold and shows the next class, while 150 px snaps both strips
						// back to their starting offsets.
						currentX = event.getX();
						oldScrollPositionBackground = headerBackgroundScrollView
								.getScrollX();
						if (oldX > currentX) {

							float diff = (oldX - currentX);
							if (diff >= (float) (layout_width / numberOfDeviceClass)) {
								Log.d(TAG, "currentCheckpoint:" + currentCheckpoint);
								if(mBleApi != null){
	                                mBleApi.forceDisconnect();
								}
								// Wrap from the last class to the first. The page counter
								// advances, the group two pages back is removed from the left, and
								// a fresh group is added on the right. Removing
								// numberOfDeviceClass slots shifts the content left, so the
								// remembered text offset drops by maxWidth*numberOfDeviceClass to
								// keep the same label in place.
								if (currentCheckpoint == numberOfDeviceClass - 1) {
									currentCheckpoint = 0;
									currentDeviceClassScrollViewPage++;
									oldScrollPositionText -= (maxWidth * numberOfDeviceClass);
									removeWheelImages(currentDeviceClassScrollViewPage - 2);
									addWheelImages(currentDeviceClassScrollViewPage + 1 , RIGHT);
								} else {
									currentCheckpoint++;
								}

								// Moves the label strip exactly one slot from where the drag
								// began, however far the finger went. reArrangeWheel then realigns
								// labels around the new centre, and displaySelectedScreen swaps
								// the pager.
								headerTextScrollView.scrollTo(oldScrollPositionText + maxWidth, 0);
								reArrangeWheel();
								displaySelectedScreen();
							} else {
								headerBackgroundScrollView.scrollTo(oldScrollPositionBackground, 0);
								headerTextScrollView.scrollTo(oldScrollPositionText, 0);
							}

						} else if (oldX < currentX) {

							float diff = (currentX - oldX);
							if (diff >= (float) (layout_width / numberOfDeviceClass)) {
								if(mBleApi != null){
	                                mBleApi.forceDisconnect();
								}
								// Mirror case for a rightward drag. From the first class it wraps
								// to the last, the group two pages ahead is dropped, a new group
								// is inserted on the left, and the text offset grows by one group
								// width to compensate.
								if (currentCheckpoint <= 0) {
									currentCheckpoint = numberOfDeviceClass - 1;
									currentDeviceClassScrollViewPage--;
									oldScrollPositionText += (maxWidth * numberOfDeviceClass);
									removeWheelImages(currentDeviceClassScrollViewPage + 2);
									addWheelImages(currentDeviceClassScrollViewPage - 1, LEFT);
								} else {
									currentCheckpoint--;
								}
								headerTextScrollView.scrollTo(oldScrollPositionText - maxWidth, 0);
								reArrangeWheel();
								displaySelectedScreen();
							} else {
								headerBackgroundScrollView.scrollTo(oldScrollPositionBackground, 0);
								headerTextScrollView.scrollTo(oldScrollPositionText, 0);
							}
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP
							&& isFling == true) {
						// A fling skips the distance check: the direction chosen by onFling alone
						// decides the move. The flags are reset afterwards so the next gesture
						// starts clean.
						if (swipeDirection.equals(SWIPE_LEFT) == true) {

							if(mBleApi != null){
                                mBleApi.forceDisconnect();
							}
							// Moved to next screen
							if (currentCheckpoint == numberOfDeviceClass - 1) {
								currentCheckpoint = 0;
								currentDeviceClassScrollViewPage++;
								oldScrollPositionText -= (maxWidth * numberOfDeviceClass);
								removeWheelImages(currentDeviceClassScrollViewPage - 2);
								addWheelImages(currentDeviceClassScrollViewPage + 1 , RIGHT);
							} else {
								currentCheckpoint++;
							}
							headerTextScrollView.scrollTo(oldScrollPositionText + maxWidth, 0);
							reArrangeWheel();
						} else if (swipeDirection.equals(SWIPE_RIGHT) == true) {
							if(mBleApi != null){
                                mBleApi.forceDisconnect();
							}

							// Moved to previous screen
							if (currentCheckpoint <= 0) {
								currentCheckpoint = numberOfDeviceClass - 1;
								currentDeviceClassScrollViewPage--;
								oldScrollPositionText += (maxWidth * numberOfDeviceClass);
								removeWheelImages(currentDeviceClassScrollViewPage + 2);
								addWheelImages(currentDeviceClassScrollViewPage - 1, LEFT);
							} else {
								currentCheckpoint--;
							}
							headerTextScrollView.scrollTo(oldScrollPositionText - maxWidth, 0);
							reArrangeWheel();
						}
						displaySelectedScreen();
						isFling = false;
						swipeDirection = "";
					} else {
						// While dragging, both strips follow the finger by the distance from the
						// ACTION_DOWN point. For example, oldX 500 and currentX 420 scroll each
						// view 80 px past its starting offset.
						if (event.getAction() == MotionEvent.ACTION_MOVE) {

							currentX = event.getX();
							if (oldX > currentX) {

								float diff = (oldX - currentX);
								int scrollToXBackground = oldScrollPositionBackground + (int) diff;
								int scrollToXText = oldScrollPositionText + (int) diff;

								headerBackgroundScrollView.scrollTo(scrollToXBackground, 0);
								headerTextScrollView.scrollTo(scrollToXText, 0);
							} else if (oldX < currentX) {
								float diff = (currentX - oldX);
								int scrollToXBackground = oldScrollPositionBackground - (int) diff;
								int scrollToXText = oldScrollPositionText - (int) diff;

								headerBackgroundScrollView.scrollTo(scrollToXBackground, 0);
								headerTextScrollView.scrollTo(scrollToXText, 0);

							}
						}
					}
					return true;
				}
			});

			
		}

	}

	/**
	 * Index of the selected class in the filtered device list.
	 */
	public int getCurrentCheckPoint() {
		return this.currentCheckpoint;
	}

	/**
	 * Builds the wheel for the current class list. It reads the screen width, fills the per-class
	 * id arrays and applies any pending goto flag to currentCheckpoint. It adds three label groups
	 * and the background tiles, computes each class's centred scroll offset, and finally consumes
	 * the goto flag by scrolling to it. It runs again from updateWheelImages after the strips are
	 * cleared.
	 */
	@SuppressWarnings("deprecation")
	private void initDisplayInformation() {

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		layout_width = metrics.widthPixels;

		if (header_background == null) {
			header_background = (LinearLayout) layoutRoot.findViewById(R.id.header_background);
		}
		if (header_text == null) {
			header_text = (LinearLayout) layoutRoot.findViewById(R.id.header_text);
		}

		/*
		 * allDevicesList contains all available device classes;
		 * fill totalViews and wheelTextResources according to allDevicesList
		 */

		for(int i=0 ;i < numberOfDeviceClass ; i++){
            // Maps each class name to its ids through the maps built by initHashMap. Unboxing
            // fails if a name has no map entry.
            total_views[i] = totalViewsMap.get(allDevicesList.get(i));
			wheelTextResourceIds[i] = wheelTextResourceMap.get(allDevicesList.get(i));
		}

		// Setting currentCheckpoint before the label groups are added lets reArrangeWheel, called
		// from addWheelImages, centre the requested label from the start.
		if (Constants.isGotoBloodPressure) {
			Log.e("insideBP", "insideBP");
			currentCheckpoint = BLOOD_PRESSURE_POSITION; // 1;
			currentPage = 0;
		}
		if (Constants.isGotoGlucose) {
			currentCheckpoint = GLUCOSE_POSITION; // 2;
			currentPage = 0;
		}

		if (Constants.isGotoActivity) {
			currentCheckpoint = 3;// Activity 3
			currentPage = 0;
		}

		// Pulse takes precedence. Clearing the other flags keeps the later if-else chain, which
		// tests blood pressure first, from choosing another class.
		if(Constants.isGotoPulseOxi){
			Log.e("insidePO", "insidePO");
			Constants.isGotoBloodPressure = false;
			Constants.isGotoActivity = false;
			Constants.isGotoGlucose = false;
			Constants.isGotoScale = false;
    		Constants.isGotoSleep = false;
    		currentCheckpoint = 5;
			currentPage = 0;
		}
		
		// Adds three groups of numberOfDeviceClass labels, tagged pages 0, 1 and 2. With
		// currentDeviceClassScrollViewPage at 1 the middle group is the live one, leaving a full
		// group to scroll into on either side.
		addWheelImages(0 , RIGHT);
		addWheelImages(1 , RIGHT);
		addWheelImages(2 , RIGHT);

		// One tile per slot across the three groups, e.g. 5 classes give 15 tiles.
		for (int x = 0; x < viewsCount; x++) {
			LinearLayout linearLayout = new LinearLayout(getActivity());
			linearLayout = new LinearLayout(getActivity());
			linearLayout.setBackgroundResource(R.drawable.header_bg);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			header_background.addView(linearLayout, params);
		}
		// The scroll views are looked up and given their posted start positions only once. Later
		// rebuilds reuse them and rely on setScrollviewPosition instead.
		if (headerBackgroundScrollView == null) {
			headerBackgroundScrollView = (CustomScrollView) layoutRoot.findViewById(R.id.header_scrollbar);
			headerBackgroundScrollView.post(new Runnable() {

				@Override
				public void run() {
					// Posted so that it runs after the current UI message. startPoint becomes the
					// middle of the strip, e.g. maxWidth 300 with 9 tiles gives 1350.
					startPoint = (maxWidth * viewsCount) / 2;
					headerBackgroundScrollView.scrollTo((maxWidth * 4), 0);

				}
			});

		}
		// Same posting pattern for the label strip. Its runnable picks a start offset by class
		// count and is the only place that sets mIsViewInitiated.
		if (headerTextScrollView == null) {
			headerTextScrollView = (CustomScrollView) layoutRoot.findViewById(R.id.header_text_scrollbar);
			headerTextScrollView.setPadding(startPoint, 0, 0, 0);
			headerTextScrollView.post(new Runnable() {

				@Override
				public void run() {

					Log.d(TAG, "else numberOfDeviceClass");
					if (Constants.isGotoBloodPressure) {
						Log.d(TAG, "isGotoBloodPressure");
						if (numberOfDeviceClass == 2) {
							startPoint = (maxWidth * viewsCount) / 2 - headerWidth / 2 + maxWidth / 2;
							headerTextScrollView.scrollTo(startPoint, 0);
						} else if (numberOfDeviceClass == 3) {
							startPoint = (maxWidth * viewsCount) / 2 - headerWidth / 2;
							headerTextScrollView.scrollTo(startPoint, 0);
						} else if (numberOfDeviceClass == 6) {
							startPoint = (maxWidth * viewsCount) / 2 - headerWidth / 2 - (int) (maxWidth * 2.5);
							headerTextScrollView.scrollTo(startPoint, 0);
						}
					}

					if (Constants.isGotoGlucose) {
						Log.d(TAG, "isGotoGlucose");
						if (numberOfDeviceClass == 2) {
							startPoint = (maxWidth * viewsCount) / 2 - headerWidth / 2 + maxWidth / 2;
							headerTextScrollView.scrollTo(startPoint, 0);
						} else if (numberOfDeviceClass == 3) {
							startPoint = (maxWidth * viewsCount) / 2 - headerWidth / 2;
							headerTextScrollView.scrollTo(startPoint, 0);
						} else if (numberOfDeviceClass == 6) {
							startPoint = (maxWidth * viewsCount) / 2 - headerWidth / 2 - (int) (maxWidth * 2.5);
							headerTextScrollView.scrollTo(startPoint, 0);
						}
					}

					if(Constants.isGotoPulseOxi){
						Log.d(TAG, "isGotoPulseOxi");
						if (numberOfDeviceClass == 2) {
							startPoint = (maxWidth * viewsCount) / 2 - headerWidth / 2 + maxWidth / 2;
							headerTextScrollView.scrollTo(startPoint, 0);
						} else if (numberOfDeviceClass == 3) {
							startPoint = (maxWidth * viewsCount) / 2 - headerWidth / 2;
							headerTextScrollView.scrollTo(startPoint, 0);
						} else if (numberOfDeviceClass == 6) {
							startPoint = (maxWidth * viewsCount) / 2 - headerWidth / 2 - (int) (maxWidth * 2.5);
							headerTextScrollView.scrollTo(startPoint, 0);
						}
					}else{
						Log.d(TAG, "else numberOfDeviceClass => " + numberOfDeviceClass + " maxWidth => " + maxWidth + " viewsCount => " + viewsCount + " headerWidth => " + headerWidth);
						// The default start offsets centre the first class. Example for 3 classes
						// with maxWidth 300 and headerWidth 600: the middle is 1350, minus half
						// the header gives 1050, minus one slot gives 750, the same value as
						// firstCheckPointPosition.
						if (numberOfDeviceClass == 2) {
							startPoint = (maxWidth * viewsCount) / 2 - headerWidth / 2 - maxWidth / 2;
							headerTextScrollView.scrollTo(startPoint, 0);
						} else if (numberOfDeviceClass == 3) {
							startPoint = (maxWidth * viewsCount) / 2 - headerWidth / 2 - maxWidth;
							headerTextScrollView.scrollTo(startPoint, 0);
						} else if (numberOfDeviceClass == 4) {
							startPoint = (maxWidth * viewsCount) / 2 - headerWidth / 2 - (int)(1.5 * maxWidth);
							headerTextScrollView.scrollTo(startPoint, 0);
						} else if (numberOfDeviceClass == 5) {
							startPoint = (maxWidth * viewsCount) / 2 - headerWidth / 2 - maxWidth * 2;
							headerTextScrollView.scrollTo(startPoint, 0);
						} else if (numberOfDeviceClass == 6) {
							Log.d(TAG, "inside headerTextScrollView runnable numberOfDeviceClass");
							startPoint = (maxWidth * viewsCount) / 2 - headerWidth / 2 - (int) (maxWidth * 2.5);
							headerTextScrollView.scrollTo(startPoint, 0);
						}
					}

					mIsViewInitiated = true;
 
				}
			});

		}
		// Checkpoint i sits one maxWidth after checkpoint i-1, spread evenly around the strip
		// middle minus half the header. Example for 4 classes with maxWidth 300 and headerWidth
		// 600: 1800 minus 300 is 1500, giving 1050, 1350, 1650 and 1950.
		if (numberOfDeviceClass == 2) {
			firstCheckPointPosition = (maxWidth * viewsCount) / 2 - headerWidth / 2 - maxWidth / 2;
			secondCheckPointPosition = (maxWidth * viewsCount) / 2 - headerWidth / 2 + maxWidth / 2;
		} else if (numberOfDeviceClass == 3) {
			firstCheckPointPosition = (maxWidth * viewsCount) / 2 - headerWidth / 2 - maxWidth;
			secondCheckPointPosition = (maxWidth * viewsCount) / 2 - headerWidth / 2;
			thirdCheckPointPosition = (maxWidth * viewsCount) / 2 - headerWidth / 2 + maxWidth;
		} else if (numberOfDeviceClass == 4) {
			firstCheckPointPosition = (maxWidth * viewsCount) / 2 - headerWidth / 2 - (int)(1.5 * maxWidth);
			secondCheckPointPosition = (maxWidth * viewsCount) / 2 - headerWidth / 2 - maxWidth / 2;
			thirdCheckPointPosition = (maxWidth * viewsCount) / 2 - headerWidth / 2 + maxWidth / 2;
			forthCheckPointPosition = (maxWidth * viewsCount) / 2 - headerWidth / 2 + (int)(1.5 * maxWidth);
		} else if (numberOfDeviceClass == 5) {
			firstCheckPointPosition = (maxWidth * viewsCount) / 2 - headerWidth / 2 - maxWidth * 2;
			secondCheckPointPosition = (maxWidth * viewsCount) / 2 - headerWidth / 2 - maxWidth;
			thirdCheckPointPosition = (maxWidth * viewsCount) / 2 - headerWidth / 2;
			forthCheckPointPosition = (maxWidth * viewsCount) / 2 - headerWidth / 2 + maxWidth;
			fifthCheckPointPosition = (maxWidth * viewsCount) / 2 - headerWidth / 2 + maxWidth * 2;
		} else if (numberOfDeviceClass == 6) {
			firstCheckPointPosition = (maxWidth * viewsCount) / 2 - headerWidth / 2 - (int) (maxWidth * 2.5);
			secondCheckPointPosition = (maxWidth * viewsCount) / 2 - headerWidth / 2 - (int) (maxWidth * 1.5);
			thirdCheckPointPosition = (maxWidth * viewsCount) / 2 - headerWidth / 2 - maxWidth / 2;
			forthCheckPointPosition = (maxWidth * viewsCount) / 2 - headerWidth / 2 + maxWidth / 2;
			fifthCheckPointPosition = (maxWidth * viewsCount) / 2 - headerWidth / 2 + (int) (maxWidth * 1.5);
			sixthCheckPointPosition = (maxWidth * viewsCount) / 2 - headerWidth / 2 + (int) (maxWidth * 2.5);
		}

		// Jump directly to the requested device class
		if (Constants.isGotoBloodPressure) {
			// Each jump branch clears its flag so the jump happens once and shows the class. It
			// then posts the scroll with a 1 ms delay, so the scroll runs after the current UI
			// message finishes.
			Log.d(TAG, "isGotoBloodPressure");
			Constants.isGotoBloodPressure = false;
			if (mIsViewInitiated) {
				Constants.isGotoBloodPressure = false;
			}
			startPoint = secondCheckPointPosition;
			currentCheckpoint = 1;// BloodPressure 1
			currentPage = 0;
			displaySelectedScreen();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					headerBackgroundScrollView.scrollTo(secondCheckPointPosition, 0);
					headerTextScrollView.scrollTo(secondCheckPointPosition, 0);
					reArrangeWheel();
				}
			}, 1);
		} else if (Constants.isGotoScale) {
			// Scale is checkpoint 0, and the label strip's default start offset already equals
			// firstCheckPointPosition, so no delayed scroll is posted.
			Log.d(TAG, "isGotoScale");
			Constants.isGotoScale = false;
			startPoint = firstCheckPointPosition;
			currentCheckpoint = 0;// Scale 0
			currentPage = 0;
			displaySelectedScreen();
		} else if (Constants.isGotoActivity) {
			Log.d(TAG, "isGotoActivity");
			Constants.isGotoActivity = false;
			startPoint = forthCheckPointPosition;
			currentCheckpoint = 3;// Activity 3
			currentPage = 0;
			displaySelectedScreen();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					headerBackgroundScrollView.scrollTo(forthCheckPointPosition, 0);
					headerTextScrollView.scrollTo(forthCheckPointPosition, 0);
					reArrangeWheel();
				}
			}, 1);
		} else if (Constants.isGotoGlucose) {
			Log.d(TAG, "isGotoGlucose");
			Constants.isGotoGlucose = false;
			startPoint = thirdCheckPointPosition;
			currentCheckpoint = 2;// Glucose 2
			currentPage = 0;
			displaySelectedScreen();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					headerBackgroundScrollView.scrollTo(thirdCheckPointPosition, 0);
					headerTextScrollView.scrollTo(thirdCheckPointPosition, 0);
					reArrangeWheel();
				}
			}, 1);
		} else if (Constants.isGotoSleep) {
			Log.d(TAG, "isGotoSleep");
			Constants.isGotoSleep = false;
			startPoint = fifthCheckPointPosition;
			currentCheckpoint = 4;// Sleep 4
			currentPage = 0;
			displaySelectedScreen();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					headerBackgroundScrollView.scrollTo(fifthCheckPointPosition, 0);
					headerTextScrollView.scrollTo(fifthCheckPointPosition, 0);
					reArrangeWheel();
				}
			}, 1);
		} else if (Constants.isGotoPulseOxi) {
			Log.d(TAG, "isGotoPulseOxi");
			Constants.isGotoPulseOxi = false;
			startPoint = sixthCheckPointPosition;
			currentCheckpoint = 5;// PulseOximeter 5
			currentPage = 0;
			displaySelectedScreen();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					headerBackgroundScrollView.scrollTo(sixthCheckPointPosition, 0);
					headerTextScrollView.scrollTo(sixthCheckPointPosition, 0);
					reArrangeWheel();
				}
			}, 1);
		}

	}

	/**
	 * Shows the layout of the selected class and hides the others. For the selected class only, it
	 * lazily creates the pager, fragments and adapter, binds the shared page indicator to that
	 * pager and restores a page. Fragments that already existed are refreshed by calling onResume
	 * when their Constants flag is set, and the BLE scale transfer mode is set last.
	 */
	public void displaySelectedScreen() {
		boolean isFirstTime = false;

		// total_views must already be filled, so this needs initDisplayInformation to have run
		// first.
		for (int x = 0; x < allDevicesList.size(); x++) {
			overViewLayout = (LinearLayout) layoutRoot.findViewById(total_views[x]);
			if (x == currentCheckpoint) {
				overViewLayout.setVisibility(LinearLayout.VISIBLE);

				if(allDevicesList.get(x).equalsIgnoreCase(BLOODGLUCOSE_STR)){

					if (pager_glucose == null) {
						pager_glucose = (ViewPager) layoutRoot.findViewById(R.id.glucose_pager);
						// A limit of 2 keeps all three pages of this pager alive, so switching
						// pages does not rebuild fragments.
						pager_glucose.setOffscreenPageLimit(2);
					}

					// isFirstTime marks a freshly filled list. The adapter starts those fragments
					// itself, so the manual onResume refresh further down is skipped for them.
					if (fragments_glucose.size() == 0) {
						if (glucoseFragment == null)
							glucoseFragment = new GlucoseFragment();
						fragments_glucose.add(glucoseFragment);

						if (glucoseChartFragment == null)
							glucoseChartFragment = new GlucoseChartFragment();
						fragments_glucose.add(glucoseChartFragment);

						if (glucoseDataFragment == null)
							glucoseDataFragment = new GlucoseDataFragment();
						fragments_glucose.add(glucoseDataFragment);

						isFirstTime = true;

					}
					
					if (adapter_glucose == null) {
						// Built once with the activity's fragment manager. Because the list and
						// adapter persist, the same fragment instances are reused on every later
						// switch back to this class.
						adapter_glucose = new MyPagerAdapter(getActivity().getSupportFragmentManager(), fragments_glucose);
						pager_glucose.setAdapter(adapter_glucose);
					}

					if(myPagerIndicator == null){
						myPagerIndicator = (CirclePageIndicator) layoutRoot.findViewById(R.id.pageIndicator);
					}

					// One indicator serves every class, so it is re-bound to this class's pager on
					// each call.
					myPagerIndicator.setViewPager(pager_glucose);
					if(isGoToGraph){
						myPagerIndicator.setCurrentItem(1, false);
						isGoToGraph = false;
						currentPage = 1;
					}else{
						// Page 3 exists only in the Sleep pager, so it is clamped to 2, the last
						// page of this three-page pager. Leaving the sleep data table therefore
						// lands on this class's third page.
						if(currentPage == 3){
							currentPage = 2;
						}
						myPagerIndicator.setCurrentItem(currentPage, false);
					}
					
					if (isFirstTime == false) {

						if (Constants.UPDATE_GLUCOSE_GUAGE) {
							glucoseFragment.onResume();
						}
						if (Constants.isGlucoseGraphNeedToUpdate) {
							glucoseChartFragment.onResume();
						}
						if (Constants.isGlucoseRecordAddedOrUpdated) {
							glucoseDataFragment.onResume();
						}

					}
					
					if(mBleApi != null){
                        mBleApi.setScaleDataTransferMode(0);
					}

				} else if(allDevicesList.get(x).equalsIgnoreCase(BLOODPRESSURE_STR)){

					if (pager_blutdruck == null) {
						pager_blutdruck = (ViewPager) layoutRoot.findViewById(R.id.blutdruck_pager);
						pager_blutdruck.setOffscreenPageLimit(2);
					}

					if (fragments_blutdruck.size() == 0) {
						if (blutDruckFragment == null)
							blutDruckFragment = new BlutDruckFragment();
						fragments_blutdruck.add(blutDruckFragment);

						if (blutDruckChartFragment == null)
							blutDruckChartFragment = new BlutDruckChartFragment();
						fragments_blutdruck.add(blutDruckChartFragment);

						if (blutDruckDataFragment == null)
							blutDruckDataFragment = new BlutDruckDataFragment();
						fragments_blutdruck.add(blutDruckDataFragment);
						
						isFirstTime = true;

					}

					if (adapter_blutdruck == null) {
						adapter_blutdruck = new MyPagerAdapter(getActivity().getSupportFragmentManager(), fragments_blutdruck);
						pager_blutdruck.setAdapter(adapter_blutdruck);
					}

					if(myPagerIndicator == null){
						myPagerIndicator = (CirclePageIndicator) layoutRoot.findViewById(R.id.pageIndicator);
					}

					myPagerIndicator.setViewPager(pager_blutdruck);
					if(isGoToGraph){
						myPagerIndicator.setCurrentItem(1, false);
						isGoToGraph = false;
						currentPage = 1;
					}else{
						if(currentPage == 3){
							currentPage = 2;
						}
						myPagerIndicator.setCurrentItem(currentPage, false);
					}
					if (isFirstTime == false) {
						if (Constants.UPDATE_BLUTDRUCK_GUAGE) {
							blutDruckFragment.onResume();
						}
						if (Constants.isBlutDruckGraphNeedToUpdate) {
							blutDruckChartFragment.onResume();
						}

						if (Constants.isBlutDruckRecordAddedOrUpdated) {
							blutDruckDataFragment.onResume();
						}

					}
					if(mBleApi != null){
                        mBleApi.setScaleDataTransferMode(0);
					}

				} else if(allDevicesList.get(x).equalsIgnoreCase(SCALE_STR)){

					if (pager_gewicht == null) {
						pager_gewicht = (ViewPager) layoutRoot.findViewById(R.id.gewicht_pager);
						pager_gewicht.setOffscreenPageLimit(2);
					}

					if (fragments_gewicht.size() == 0) {
						if (gewichtFragment == null)
							gewichtFragment = new GewichtFragment();
						fragments_gewicht.add(gewichtFragment);

						if (gewichtChartFragment == null)
							gewichtChartFragment = new GewichtChartFragment();
						fragments_gewicht.add(gewichtChartFragment);

						if (gewichtDataFragment == null)
							gewichtDataFragment = new GewichtDataFragment();
						fragments_gewicht.add(gewichtDataFragment);
						
						isFirstTime = true;
					}

					if (adapter_gewicht == null) {
						adapter_gewicht = new MyPagerAdapter(getActivity().getSupportFragmentManager(), fragments_gewicht);
						pager_gewicht.setAdapter(adapter_gewicht);
					}

					if(myPagerIndicator == null){
						myPagerIndicator = (CirclePageIndicator) layoutRoot.findViewById(R.id.pageIndicator);
					}
					myPagerIndicator.setViewPager(pager_gewicht);
					if(isGoToGraph){
						myPagerIndicator.setCurrentItem(1, false);
						isGoToGraph = false;
						currentPage = 1;
					}else{
						if(currentPage == 3){
							currentPage = 2;
						}
						myPagerIndicator.setCurrentItem(currentPage, false);
					}
					
					if (isFirstTime == false) {
						if (Constants.UPDATE_GEWICHT_GUAGE) {
							gewichtFragment.onResume();
						}
						if (Constants.isGewichtGraphNeedToUpdate) {
							gewichtChartFragment.onResume();
						}

						if (Constants.isGewichtRecordAddedOrUpdated) {
							gewichtDataFragment.onResume();
						}

					}

					// Transfer mode 2 is used only while the scale's first page is shown; any
					// other page uses 0.
					if (currentPage == 0) {
						if(mBleApi != null){
                            mBleApi.setScaleDataTransferMode(2);
						}
					} else {
						if(mBleApi != null){
                            mBleApi.setScaleDataTransferMode(0);
						}

					}

				} else if(allDevicesList.get(x).equalsIgnoreCase(ACTIVITY_STR)){


					if (pager_activity == null) {
						pager_activity = (ViewPager) layoutRoot.findViewById(R.id.aktvitat_pager);
						pager_activity.setOffscreenPageLimit(2);
					}

					if (fragments_activity.size() == 0) {
						if (activityFragment == null)
							activityFragment = new ActivityFragment();
						fragments_activity.add(activityFragment);

						if (activitySensorChartFragment == null)
							activitySensorChartFragment = new ActivitySensorChartFragment();
						fragments_activity.add(activitySensorChartFragment);

						if (activityDataFragment == null)
							activityDataFragment = new ActivitySensorDataFragment();
						fragments_activity.add(activityDataFragment);

						isFirstTime = true;
					}

					if (adapter_activity == null) {
						adapter_activity = new MyPagerAdapter(getActivity().getSupportFragmentManager(), fragments_activity);
						pager_activity.setAdapter(adapter_activity);
					}

					if(myPagerIndicator == null){
						myPagerIndicator = (CirclePageIndicator) layoutRoot.findViewById(R.id.pageIndicator);
					}
					myPagerIndicator.setViewPager(pager_activity);
					if(isGoToGraph){
						myPagerIndicator.setCurrentItem(1, false);
						isGoToGraph = false;
						currentPage = 1;
					}else{
						if(currentPage == 3){
							currentPage = 2;
						}
						myPagerIndicator.setCurrentItem(currentPage, false);
					}
					
					if (isFirstTime == false) {
						// Unlike the other classes, the activity overview fragment is resumed on
						// every switch back, and again if its gauge flag is set.
						activityFragment.onResume();
						if (Constants.UPDATE_ACTIVITY_GUAGE) {
							activityFragment.onResume();
						}
						if (Constants.isActivityGraphNeedToUpdate) {
							activitySensorChartFragment.onResume();
						}

						if (Constants.isActivityRecordAddedOrUpdated) {
							activityDataFragment.onResume();
						}

					}
					if(mBleApi != null){
                        mBleApi.setScaleDataTransferMode(0);
					}
				}else if(allDevicesList.get(x).equalsIgnoreCase(SLEEP_STR)){
					
					if (pager_sleep == null) {
						pager_sleep = (ViewPager) layoutRoot.findViewById(R.id.sleep_pager);
						pager_sleep.setOffscreenPageLimit(3);
					}

					if (fragments_sleep.size() == 0) {
						if (sleepFragment == null)
							sleepFragment = new SleepFragment();
						fragments_sleep.add(sleepFragment);

						if (sleepTimeLineFragment == null)
							sleepTimeLineFragment = new SleepTimeLineFragment();
						fragments_sleep.add(sleepTimeLineFragment);

						if (sleepChartFragment == null)
							sleepChartFragment = new SleepChartFragment();
						fragments_sleep.add(sleepChartFragment);
						
						if (sleepDataFragment == null)
							sleepDataFragment = new SleepDataFragment();
						fragments_sleep.add(sleepDataFragment);

						isFirstTime = true;
					}

					if (adapter_sleep == null) {
						adapter_sleep = new MyPagerAdapter(getActivity().getSupportFragmentManager(), fragments_sleep);
						pager_sleep.setAdapter(adapter_sleep);
					}

					if(myPagerIndicator == null){
						myPagerIndicator = (CirclePageIndicator) layoutRoot.findViewById(R.id.pageIndicator);
					}
					
					myPagerIndicator.setViewPager(pager_sleep);
					// Maps a page from a three-page pager onto the sleep pager. Page 1 becomes the
					// sleep chart at index 2 and sets isGoToGraph, page 2 becomes the sleep data
					// page at 3, and page 0 stays 0. A currentPage of 3 matches none of these
					// branches.
					if(currentPage == 1){
						myPagerIndicator.setCurrentItem(2,false);
						currentPage = 2;
						isGoToGraph = true;
					}else if(currentPage == 2){
						myPagerIndicator.setCurrentItem(3,false);
						currentPage = 3;
					}else if(currentPage == 0){
						myPagerIndicator.setCurrentItem(0,false);
						currentPage = 0;
					}
					
					if (isFirstTime == false) {
						sleepFragment.onResume();
						if (Constants.UPDATE_SLEEP_GUAGE) {
							sleepFragment.onResume();
						}
						if (Constants.isSleepGraphNeedToUpdate) {
							sleepChartFragment.onResume();
						}

						if (Constants.isSleepRecordAddedOrUpdated) {
							sleepDataFragment.onResume();
						}

					}
					if(mBleApi != null){
                        mBleApi.setScaleDataTransferMode(0);
					}
				}else if(allDevicesList.get(x).equalsIgnoreCase(PULSE_STR)){
					if (pager_pulse == null) {
						pager_pulse = (ViewPager) layoutRoot.findViewById(R.id.pulse_pager);
						// A limit of 4 exceeds the three pulse pages, so all of them stay alive.
						pager_pulse.setOffscreenPageLimit(4);
					}

					if (fragments_pulse.size() == 0) {
						if (pulseFragment == null)
							pulseFragment = new PulseFragment();
						fragments_pulse.add(pulseFragment);

						if (pulseGraphFragment == null)
							pulseGraphFragment = new PulseGraphFragment();
						fragments_pulse.add(pulseGraphFragment);
						
						if (pulseListingFragment == null)
							pulseListingFragment = new PulseListingFragment();
						fragments_pulse.add(pulseListingFragment);

						isFirstTime = true;
					}

					if (adapter_pulse == null) {
						adapter_pulse = new MyPagerAdapter(getActivity().getSupportFragmentManager(), fragments_pulse);
						pager_pulse.setAdapter(adapter_pulse);
					}

					if(myPagerIndicator == null){
						myPagerIndicator = (CirclePageIndicator) layoutRoot.findViewById(R.id.pageIndicator);
					}
					myPagerIndicator.setViewPager(pager_pulse);
					if(isGoToGraph){
						myPagerIndicator.setCurrentItem(1, false);
						isGoToGraph = false;
						currentPage = 1;
					}else{
						if(currentPage == 3){
							currentPage = 2;
						}
						myPagerIndicator.setCurrentItem(currentPage, false);
					}
					
					if (isFirstTime == false) {

						if (Constants.UPDATE_PULSE_GUAGE) {
							pulseFragment.onResume();
						}
						if (Constants.isPulsetGraphNeedToUpdate) {
							pulseGraphFragment.onResume();
						}
						if (Constants.isPulseRecordAddedOrUpdated) {
							pulseListingFragment.onResume();
						}

					}
					if(mBleApi != null){
                        mBleApi.setScaleDataTransferMode(0);
					}
				}
		
			} else {
				overViewLayout.setVisibility(LinearLayout.GONE);
			}
		}

	}

	/**
	 * Rebuilds the wheel, applies any pending goto flag and sets the allowed orientation for the
	 * current page. It also makes sure the BLE API exists and registers this fragment on the event
	 * bus. onPause unregisters it, so bus events are delivered only while the fragment is resumed.
	 */
	@Override
	public void onResume() {

		super.onResume();
		updateWheelImages();
		updateView();

		// Sleep's rotatable pages are its chart (2) and data page (3); for the other classes they
		// are pages 1 and 2.
		if(allDevicesList.get(currentCheckpoint).equalsIgnoreCase(SLEEP_STR)){
			if(currentPage == 2 || currentPage == 3){
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}else{
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}else{
			if(currentPage == 1 || currentPage == 2){
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}else{
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		
		if (this.getActivity().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			try {
				// Retried here when onActivityCreated could not obtain the API, for instance when
				// BleNotEnableException was thrown then.
				if (mBleApi == null) {
					mBleApi = BleApi.getInstance(getActivity().getApplicationContext()) ;
					mBleApi.updateTrustedList();
				}
				// keep the scale active while its overview page is shown
				if(currentCheckpoint == 0 && currentPage == 0 && mBleApi != null){
                    // Checkpoint 0 is the first class in the filtered list.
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
		BleApi.getNotificationInstance().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		BleApi.getNotificationInstance().unregister(this);
	}

	/**
	 * Only classifies flings; the header's touch listener does the movement itself. Returning
	 * false leaves the event unconsumed by the detector.
	 */
	public class MyGestureDetector extends SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,	float velocityY) {
			try {
				// Mostly vertical gestures are ignored. For example, a 300 px vertical drift
				// exceeds 250 and yields no fling.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;

				// Leftward fling: the start x exceeds the end x by over 50 px, with horizontal
				// speed above 200 px/s.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					isFling = true;
					swipeDirection = SWIPE_LEFT;
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					isFling = true;
					swipeDirection = SWIPE_RIGHT;
				}

			} catch (Exception e) {
				// Any exception is logged and treated as no fling, leaving isFling unchanged.
				Log.e(TAG, "onFling()", e);
				log.error("onFling() - ", e);
			}
			return false;
		}

	}

	/**
	 * Event-bus handler for new measurements. It picks the update event for the page shown in the
	 * selected class's pager and posts it back onto the same bus, so only that page's listener
	 * redraws. A settings change refreshes every header and rebuilds the wheel.
	 */
	@Subscribe
	public void onOverviewDataUpdate(OverviewDataUpdateEvent event) {
		Log.d(TAG, "Notification received");
		Log.d(TAG, "Curent checkpoint -> "+currentCheckpoint);
		Log.d(TAG, "Curent page -> "+currentPage);
		Log.d(TAG, "Scale data -> "+event.isScaleDataUpdated());
		Log.d(TAG, "Blood pressure data -> "+event.isBloodPressureDataUpdated());
		Log.d(TAG, "Glucose data -> "+event.isGlucoseDataUpdated());
		Log.d(TAG, "Activity data -> "+event.isActivityDataUpdated());
		Log.d(TAG, "Sleep data -> "+event.isSleepDataUpdated());
		Log.d(TAG, "Glucose Settings -> "+event.isGlucoseSettingsUpdated());
		if(commonDataHelper == null) {
			commonDataHelper = new CommonDataHelper(getActivity());
		}
		// For Scale, blood pressure, glucose and activity, pages 0, 1 and 2 map to the gauge,
		// portrait graph and data table events; a page outside 0..2 posts nothing.
		if(allDevicesList.get(currentCheckpoint).equalsIgnoreCase(SCALE_STR)){
			if(event.isScaleDataUpdated() && currentPage == 0){
				Log.d(TAG, "Need to update scale overview gauge");
				BleApi.getNotificationInstance().post(new UpdateScaleGuageEvent());
			}else if(event.isScaleDataUpdated() && currentPage == 1){
				Log.d(TAG, "Need to update scale portrait graph");
	  			BleApi.getNotificationInstance().post(new UpdateScalePortraitGraphEvent());
			}else if(event.isScaleDataUpdated() && currentPage == 2){
				Log.d(TAG, "Need to update scale data table");
				BleApi.getNotificationInstance().post(new UpdateScaleDataTableEvent());
			}
		}else if(allDevicesList.get(currentCheckpoint).equalsIgnoreCase(BLOODPRESSURE_STR)){
			if(event.isBloodPressureDataUpdated() && currentPage == 0){
				Log.d(TAG, "Need to update blood pressure overview gauge");
				BleApi.getNotificationInstance().post(new UpdateBloodPressureGuageEvent());
			}else if(event.isBloodPressureDataUpdated() && currentPage == 1){
				Log.d(TAG, "Need to update blood pressure portrait graph");
				BleApi.getNotificationInstance().post(new UpdateBloodPressurePortraitGraphEvent());
			}else if(event.isBloodPressureDataUpdated() && currentPage == 2){
				Log.d(TAG, "Need to update blood pressure data table");
				BleApi.getNotificationInstance().post(new UpdateBloodPressureDataTableEvent());
			}
		}else if(allDevicesList.get(currentCheckpoint).equalsIgnoreCase(BLOODGLUCOSE_STR)){
			if(event.isGlucoseDataUpdated() && currentPage == 0){
				Log.d(TAG, "Need to update glucose overview gauge");
				BleApi.getNotificationInstance().post(new UpdateGlucoseGuageEvent());
			}else if(event.isGlucoseDataUpdated() && currentPage == 1){
				Log.d(TAG, "Need to update glucose portrait graph");
				BleApi.getNotificationInstance().post(new UpdateGlucosePortraitGraphEvent());
			}else if(event.isGlucoseDataUpdated() && currentPage == 2){
				Log.d(TAG, "Need to update glucose data table");
				BleApi.getNotificationInstance().post(new UpdateGlucoseDataTableEvent());
			}
		}else if(allDevicesList.get(currentCheckpoint).equalsIgnoreCase(ACTIVITY_STR)){
			if(event.isActivityDataUpdated() && currentPage == 0){
				Log.d(TAG, "Need to update Activity overview gauge");
				BleApi.getNotificationInstance().post(new UpdateActivitySensorGuageEvent());
			}else if(event.isActivityDataUpdated() && currentPage == 1){
				Log.d(TAG, "Need to update activity portrait graph");
				BleApi.getNotificationInstance().post(new UpdateActivitySensorPortraitGraphEvent());
			}else if(event.isActivityDataUpdated() && currentPage == 2){
				Log.d(TAG, "Need to update Activity data table");
				BleApi.getNotificationInstance().post(new UpdateActivityDataTableEvent());
			}
		}else if(allDevicesList.get(currentCheckpoint).equalsIgnoreCase(SLEEP_STR)){
			if(event.isSleepDataUpdated() && currentPage == 0){
				Log.d(TAG, "Need to update Sleep overview gauge");
				BleApi.getNotificationInstance().post(new UpdateSleepGuageEvent());
			}else if(event.isSleepDataUpdated() && currentPage == 1){
				Log.d(TAG, "Need to update Sleep timeline graph");
				BleApi.getNotificationInstance().post(new UpdateSleepTimelineGraphEvent());
			}else if(event.isSleepDataUpdated() && currentPage == 2){
				Log.d(TAG, "Need to update Sleep portrait graph");
				BleApi.getNotificationInstance().post(new UpdateSleepPortraitGraphEvent());
			}else if(event.isSleepDataUpdated() && currentPage == 3){
				Log.d(TAG, "Need to update Sleep data table");
				BleApi.getNotificationInstance().post(new UpdateSleepDataTableEvent());
			}
		}else if(allDevicesList.get(currentCheckpoint).equalsIgnoreCase(PULSE_STR)){
			// Pulse data refreshes the gauge, graph header and data table at once, whatever page
			// is shown.
			if(event.isPulseOxiDataUpdated()){
				Log.d(TAG, "Need to update Sleep overview gauge");
				BleApi.getNotificationInstance().post(new UpdatePulseOxiGaugeEvent());
				BleApi.getNotificationInstance().post(new UpdatePortraitGraphHeaderEvent());
				BleApi.getNotificationInstance().post(new UpdatePulseOxiDataTableEvent());
			}
		}
		if(event.isSettingsUpdated()){
			
			BleApi.getNotificationInstance().post(new UpdateGuageHeaderEvent());
			BleApi.getNotificationInstance().post(new UpdatePortraitGraphHeaderEvent());
			BleApi.getNotificationInstance().post(new UpdateDataTableHeaderEvent());
			// The handler may run on the thread that posted the event, so the view rebuild is
			// moved to the UI thread.
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					updateWheelImages();
					updateView();
				}
			});
		}
		// Glucose settings changes are sent only to the visible glucose page.
		if(event.isGlucoseSettingsUpdated() && allDevicesList.get(currentCheckpoint).equalsIgnoreCase(BLOODGLUCOSE_STR)){
			if(currentPage == 0){
				BleApi.getNotificationInstance().post(new UpdateGlucoseOverviewSettingsEvent());
			}else if(currentPage == 1){
				BleApi.getNotificationInstance().post(new UpdateGlucoseChartSettingsEvent());
			}else if(currentPage == 2){
				BleApi.getNotificationInstance().post(new UpdateGlucoseDataTableSettingsEvent());
			}
		}
	}

	/**
	 * Applies a pending goto flag once the wheel is built. It clears the flag and selects the
	 * class with page 0. After a 1 ms post it scrolls both strips to that class's checkpoint
	 * position, swaps the pager and realigns the labels.
	 */
	public void updateView(){
		if (mIsViewInitiated) {
			if (Constants.isGotoBloodPressure && mIsViewInitiated ) {
				Constants.isGotoBloodPressure =  false;
				currentCheckpoint = 1;// BloodPressure 1
				currentPage = 0;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						headerBackgroundScrollView.scrollTo(secondCheckPointPosition, 0);
						headerTextScrollView.scrollTo(secondCheckPointPosition, 0);
						displaySelectedScreen();
						reArrangeWheel();
					}
				}, 1);
			} else if (Constants.isGotoGlucose && mIsViewInitiated ) {
				Constants.isGotoGlucose =  false;
				currentCheckpoint = 2;// Glucose 2
				currentPage = 0;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						headerBackgroundScrollView.scrollTo(thirdCheckPointPosition, 0);
						headerTextScrollView.scrollTo(thirdCheckPointPosition, 0);
						displaySelectedScreen();
						reArrangeWheel();
					}
				}, 1);
			} else if (Constants.isGotoScale && mIsViewInitiated ) {
				Constants.isGotoScale =  false;
				currentCheckpoint = 0;// Scale 0
				currentPage = 0;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						headerBackgroundScrollView.scrollTo(firstCheckPointPosition, 0);
						headerTextScrollView.scrollTo(firstCheckPointPosition, 0);
						displaySelectedScreen();
						reArrangeWheel();
					}
				}, 1);
			} else if (Constants.isGotoActivity && mIsViewInitiated ) {
				Constants.isGotoActivity =  false;
				currentCheckpoint = 3;// Activity 3
				currentPage = 0;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						headerBackgroundScrollView.scrollTo(forthCheckPointPosition, 0);
						headerTextScrollView.scrollTo(forthCheckPointPosition, 0);
						displaySelectedScreen();
						reArrangeWheel();
					}
				}, 1);
			} else if(Constants.isGotoPulseOxi && mIsViewInitiated){
				Constants.isGotoPulseOxi = false;
				currentCheckpoint = 5;// PulseOximeter 5
				currentPage = 0;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						headerBackgroundScrollView.scrollTo(sixthCheckPointPosition, 0);
						headerTextScrollView.scrollTo(sixthCheckPointPosition, 0);
						displaySelectedScreen();
						reArrangeWheel();
					}
				}, 1);
			}
		}
	}
	
	/**
	 * Full rebuild of the wheel. It clears both strips, returns to the middle label group and
	 * resets maxWidth to its base value, since addWheelImages may have widened it. It then reruns
	 * initDisplayInformation and scrolls to the current class. Before the first build, header_text
	 * is still null and nothing happens.
	 */
	private void updateWheelImages(){
		if (this.header_text != null) {
			this.header_text.removeAllViews();
			this.header_background.removeAllViews();
			this.currentDeviceClassScrollViewPage = 1;
			maxWidth = (int)(203 * getResources().getDimension(R.dimen.multiplicationFactorForWheel));
			initDisplayInformation();
			setScrollviewPosition();
		}
	}
	
	/**
	 * Scrolls only the label strip to the selected class's checkpoint position after a 1 ms post.
	 * The background strip is placed by reArrangeWheel during the rebuild.
	 */
	private void setScrollviewPosition(){
		
		if(allDevicesList.get(currentCheckpoint).equalsIgnoreCase(SCALE_STR)){
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					headerTextScrollView.scrollTo(firstCheckPointPosition, 0);
				}
			}, 1);
		}else if(allDevicesList.get(currentCheckpoint).equalsIgnoreCase(BLOODPRESSURE_STR)){
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					headerTextScrollView.scrollTo(secondCheckPointPosition, 0);
				}
			}, 1);
		}else if(allDevicesList.get(currentCheckpoint).equalsIgnoreCase(BLOODGLUCOSE_STR)){
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					headerTextScrollView.scrollTo(thirdCheckPointPosition, 0);
				}
			}, 1);
		}else if(allDevicesList.get(currentCheckpoint).equalsIgnoreCase(ACTIVITY_STR)){
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					headerTextScrollView.scrollTo(forthCheckPointPosition, 0);
				}
			}, 1);
		}else if(allDevicesList.get(currentCheckpoint).equalsIgnoreCase(SLEEP_STR)){
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					headerTextScrollView.scrollTo(fifthCheckPointPosition, 0);
				}
			}, 1);
		}else if(allDevicesList.get(currentCheckpoint).equalsIgnoreCase(PULSE_STR)){
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					headerTextScrollView.scrollTo(sixthCheckPointPosition, 0);
				}
			}, 1);
		}
	}
	
	/**
	 * On rotation to 0, 90 or 270 degrees while page 1, 2 or 3 is shown, locks the screen to
	 * portrait and opens the matching landscape activity instead. Page 0 and a 180 degree rotation
	 * do nothing.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Checks the orientation of the screen
		super.onConfigurationChanged(newConfig);
		 Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		 if(display.getRotation() == Surface.ROTATION_0 || display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270){
			if(currentPage == 1 || currentPage == 2 || currentPage == 3){
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				Intent intent = null;
				if(allDevicesList.get(currentCheckpoint).equalsIgnoreCase(SCALE_STR)){
					if(currentPage == 1){
						intent = new Intent(getActivity(),GewichtChartLandscape.class);
						// The chart fragment's selected graph is passed along so the landscape
						// view starts on it. Adapter item 1 is the chart because the fragments
						// were added in overview, chart, data order.
						int currentGraph = ((GewichtChartFragment) adapter_gewicht.getItem(1)).currentGrapLandScape;
						intent.putExtra("currentGraph", currentGraph);
					}else{
						intent = new Intent(getActivity(),GewichtDataLandscape.class);
					}
				}else if(allDevicesList.get(currentCheckpoint).equalsIgnoreCase(BLOODGLUCOSE_STR)){
					if(currentPage == 1){
						intent = new Intent(getActivity(),GlucoseChartLandscape.class);
					}else{
						intent = new Intent(getActivity(),GlucoseDataLandscape.class);
					}
				}else if(allDevicesList.get(currentCheckpoint).equalsIgnoreCase(BLOODPRESSURE_STR)){
					if(currentPage == 1){
						intent = new Intent(getActivity(),BlutDruckChartLandscape.class);
						boolean isPulseEnabled = ((BlutDruckChartFragment) adapter_blutdruck.getItem(1)).isPulseEnabled;
						intent.putExtra("isPulseEnabled", isPulseEnabled);
					}else{
						intent = new Intent(getActivity(),BlutDruckDataLandscape.class);
					}
				}else if(allDevicesList.get(currentCheckpoint).equalsIgnoreCase(ACTIVITY_STR)){
					if(currentPage == 1){
						intent = new Intent(getActivity(),ActivitySensorChartLandscape.class);
						int currentGraph = ((ActivitySensorChartFragment) adapter_activity.getItem(1)).currentGrapLandScape;
						intent.putExtra("currentGraph", currentGraph);
					}else{
						intent = new Intent(getActivity(),ActivitySensorDataLandscape.class);
					}
				}else if(allDevicesList.get(currentCheckpoint).equalsIgnoreCase(SLEEP_STR)){
					// Sleep page 1, the timeline, has no landscape activity here, so intent stays
					// null and nothing starts.
					if(currentPage == 2){
						intent = new Intent(getActivity(),SleepChartLandscape.class);
					}else if(currentPage == 3){
						intent = new Intent(getActivity(),SleepDataLandscape.class);
					}
				}else if(allDevicesList.get(currentCheckpoint).equalsIgnoreCase(PULSE_STR)){
					if(currentPage == 2){
						intent = new Intent(getActivity(),PulseDataLandscape.class);
					}else if(currentPage == 1){
						intent = new Intent(getActivity(),PulseGraphLandscape.class);
						String currentGraphMode = ((PulseGraphFragment) adapter_pulse.getItem(1)).currentGraph;
						intent.putExtra("currentGraphMode", currentGraphMode);
						int currentGraph = ((PulseGraphFragment) adapter_pulse.getItem(1)).currentGrapLandScape;
						intent.putExtra("currentGraph", currentGraph);
					}
					
				}
				// The scale and activity charts are started for a result with codes 1015 and 1016.
				// onActivityResult matches these codes to copy the chosen graph back; the other
				// screens are started without a result.
				if(allDevicesList.get(currentCheckpoint).equalsIgnoreCase(SCALE_STR) && currentPage == 1){
					if(intent != null){
						Constants.IS_NEW_TASK = true;
						getActivity().startActivityForResult(intent, 1015);
					}
				}else if(allDevicesList.get(currentCheckpoint).equalsIgnoreCase(ACTIVITY_STR) && currentPage == 1){
					if(intent != null) {
						Constants.IS_NEW_TASK = true;
						getActivity().startActivityForResult(intent, 1016);
					}
				}else{
					if(intent != null) {
						Constants.IS_NEW_TASK = true;
						startActivity(intent);
					}
				}
			}
		}
	}

	/**
	 * Returns the scroll offset for a module constant. Only the three module positions are mapped;
	 * any other value gives 0.
	 */
	public int getOverviewPosition(int moduleType){
			return moduleType == BLOOD_PRESSURE_POSITION ? secondCheckPointPosition :
				moduleType == GLUCOSE_POSITION ? thirdCheckPointPosition :
				moduleType == SCALE_POSITION ? firstCheckPointPosition : 0;
	}
	
	
	/**
	 * Appends or prepends one group of numberOfDeviceClass labels, each in a RelativeLayout slot
	 * maxWidth wide. Each slot is tagged position*100 + class index, e.g. page 2, class 4 gets
	 * 204; reArrangeWheel and removeWheelImages compare these tags.
	 */
	private void addWheelImages(int position  , int direction){
		Log.d(TAG, "addWheel called =>  position => " + position + " direction => " + direction);
		ArrayList<ImageView> imageArray = new ArrayList<ImageView>();
		Bitmap bmp,Rbitmap;
		ImageView img;
		for(int x=0;x<numberOfDeviceClass;x++){
			img = new ImageView(getActivity());
			
			
			// The bitmap is decoded only to measure the label; the ImageView loads the drawable
			// itself.
			bmp = BitmapFactory.decodeResource(getResources(), wheelTextResourceIds[x]);
			Rbitmap = Bitmap.createBitmap(bmp).copy(Bitmap.Config.ARGB_4444,true);
			
	        // Widens the slot when a label is wider than it or within 20 factor-scaled pixels of
	        // it. Example with factor 1: maxWidth 203 and a 190 px label differ by 13, so maxWidth
	        // becomes 225. Later labels compare against the new width, and slots are sized after
	        // this loop, so every slot of the group gets the final width.
	        if((Rbitmap.getWidth() > maxWidth ) || Math.abs(Rbitmap.getWidth() - maxWidth) < 20 * getResources().getDimension(R.dimen.multiplicationFactorForWheel)){
	        	maxWidth =(int)( Rbitmap.getWidth() + 35 * getResources().getDimension(R.dimen.multiplicationFactorForWheel));
	        }
	        RelativeLayout.LayoutParams centeredText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT , RelativeLayout.LayoutParams.WRAP_CONTENT);
			centeredText.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			img.setImageResource(wheelTextResourceIds[x]);
			img.setLayoutParams(centeredText);
			imageArray.add(img);
		}
		// Inserting at index 0 in reverse class order leaves the new group in normal order at the
		// front.
		if(direction == LEFT){
			for(int x=numberOfDeviceClass - 1;x>=0;x--){
				RelativeLayout linearLayout = new RelativeLayout(getActivity());
				linearLayout.addView(imageArray.get(x));
				linearLayout.setTag(Integer.valueOf(position * 100 + x));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(maxWidth ,LinearLayout.LayoutParams.WRAP_CONTENT);
				header_text.addView(linearLayout ,0 ,params);
			}
		}else if(direction == RIGHT){
			for(int x=0;x<=numberOfDeviceClass - 1;x++){
				RelativeLayout linearLayout = new RelativeLayout(getActivity());
				linearLayout.addView(imageArray.get(x));
				linearLayout.setTag(Integer.valueOf(position * 100 + x));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(maxWidth ,LinearLayout.LayoutParams.WRAP_CONTENT);
				header_text.addView(linearLayout ,params);
			}
		}
		
		// Alignment depends on each tag relative to the current tag, so it is recomputed after
		// every insertion.
		reArrangeWheel();
	}
	
	
	/**
	 * Removes the label group with the given page number, i.e. tags position*100 through
	 * position*100+numberOfDeviceClass-1. For example, page 0 with 6 classes removes tags 0 to 5.
	 */
	private void removeWheelImages(int position){
		// Children are copied first because removing views while indexing header_text would shift
		// the remaining indexes.
		List<RelativeLayout> layoutArray = new ArrayList<RelativeLayout>();
		int childCount = this.header_text.getChildCount(); 
		for(int x=0;x<childCount;x++){
			View view = this.header_text.getChildAt(x);
			layoutArray.add((RelativeLayout)view);
		}
		for (RelativeLayout view : layoutArray) {
			// Tags outside this page's range, including those of the neighbouring pages, are left
			// in place.
			if((((Integer)view.getTag()).intValue() >= position * 100 && ((Integer)view.getTag()).intValue()  < position * 100 + numberOfDeviceClass)){
				this.header_text.removeView(view);
			}
		}
		// Halves the background scroll offset, e.g. 1800 becomes 900.
		headerBackgroundScrollView.scrollTo(headerBackgroundScrollView.getScrollX() - (headerBackgroundScrollView.getScrollX()  / 2), 0);
	}
	
	/**
	 * Aligns each label inside its slot relative to the selected one. Labels before it hug their
	 * slot's right edge, labels after it the left edge, and the selected label is centred.
	 * Example: page 1, checkpoint 2 gives tag 102, so tag 101 aligns right and tag 200 aligns
	 * left.
	 */
	private void reArrangeWheel(){
		int childCount = this.header_text.getChildCount();
		int currentDeviceClassTag = currentDeviceClassScrollViewPage * 100 + currentCheckpoint;
		Log.d("XXX", "Current Tag->"+ currentDeviceClassTag);
		for(int x=0;x<childCount;x++){
			RelativeLayout view = (RelativeLayout)this.header_text.getChildAt(x);
			Log.d("XXX", "Tag->"+ (Integer)view.getTag());
			if(((Integer)view.getTag()).intValue() < currentDeviceClassTag){
				RelativeLayout.LayoutParams leftText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT , RelativeLayout.LayoutParams.WRAP_CONTENT);
				leftText.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				view.getChildAt(0).setLayoutParams(leftText);
			}else if(((Integer)view.getTag()).intValue() > currentDeviceClassTag){
				RelativeLayout.LayoutParams rightText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT , RelativeLayout.LayoutParams.WRAP_CONTENT);
				rightText.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				view.getChildAt(0).setLayoutParams(rightText);
			}else{
				RelativeLayout.LayoutParams centeredText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT , RelativeLayout.LayoutParams.WRAP_CONTENT);
				centeredText.addRule(RelativeLayout.CENTER_IN_PARENT);
				view.getChildAt(0).setLayoutParams(centeredText);
			}
			view.getChildAt(0).requestLayout();
			view.getChildAt(0).invalidate();
			view.requestLayout();
			view.invalidate();
			// Sets the background strip to six slot widths from its start, e.g. 1800 with maxWidth
			// 300. This is repeated for each child.
			if(this.headerBackgroundScrollView != null){
				this.headerBackgroundScrollView.scrollTo(maxWidth * 6, 0);
			}
		}
	}

	/**
	 * Requests 1015 and 1016 carry the graph chosen in the scale or activity landscape chart back
	 * into the portrait chart fragment and mark it as returning from landscape.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d(TAG, "Overview Activity Result.");

		if(resultCode == Activity.RESULT_OK && requestCode == 1015){
			if(data != null){
				Log.d(TAG, "Current Landscape Graph : " + data.getIntExtra("currentGraph",0));
				((GewichtChartFragment) adapter_gewicht.getItem(1)).currentGrapLandScape = data.getIntExtra("currentGraph",0);
				((GewichtChartFragment) adapter_gewicht.getItem(1)).fromLandscape = true;
			}
		}else if(resultCode == Activity.RESULT_OK && requestCode == 1016){
			if(data != null){
				Log.d(TAG, "Current Landscape Graph : " + data.getIntExtra("currentGraph",0));
				((ActivitySensorChartFragment) adapter_activity.getItem(1)).currentGrapLandScape = data.getIntExtra("currentGraph",0);
				((ActivitySensorChartFragment) adapter_activity.getItem(1)).fromLandscape = true;
			}
		}else if(data != null){
			// Any other result that carries data is passed to the data fragment of the selected
			// class, if that fragment has been created.
			if(allDevicesList.get(currentCheckpoint).equalsIgnoreCase(SCALE_STR)){
				if(gewichtDataFragment != null){
					gewichtDataFragment.onActivityResult(requestCode, resultCode, data);
				}
			}else if(allDevicesList.get(currentCheckpoint).equalsIgnoreCase(BLOODPRESSURE_STR)){
				if(blutDruckDataFragment != null){
					blutDruckDataFragment.onActivityResult(requestCode, resultCode, data);
				}
			}else if(allDevicesList.get(currentCheckpoint).equalsIgnoreCase(BLOODGLUCOSE_STR)){
				if(glucoseDataFragment != null){
					glucoseDataFragment.onActivityResult(requestCode, resultCode, data);
				}
			}else if(allDevicesList.get(currentCheckpoint).equalsIgnoreCase(ACTIVITY_STR)){
				if(activityDataFragment != null){
					activityDataFragment.onActivityResult(requestCode, resultCode, data);
				}
			}else if(allDevicesList.get(currentCheckpoint).equalsIgnoreCase(SLEEP_STR)){
				if(sleepDataFragment != null){
					sleepDataFragment.onActivityResult(requestCode, resultCode, data);
				}
			}else if(allDevicesList.get(currentCheckpoint).equalsIgnoreCase(PULSE_STR)){

			}
		}
	}
	
	/**
	 * Builds the two lookup maps from the filtered class names. Names are matched
	 * case-insensitively but stored under the fixed keys, and only classes present in the list get
	 * entries.
	 */
	private void initHashMap() {
		totalViewsMap = new HashMap<String,Integer>();
		wheelTextResourceMap = new HashMap<String, Integer>();
		for(String deviceClassName : allDevicesList) {	
			if(deviceClassName.equalsIgnoreCase(SCALE_STR)){
				totalViewsMap.put(SCALE_STR , R.id.layout_gewicht);
				wheelTextResourceMap.put(SCALE_STR , R.drawable.diagnostic_scale);
			}else if(deviceClassName.equalsIgnoreCase(BLOODPRESSURE_STR)){
				totalViewsMap.put(BLOODPRESSURE_STR , R.id.layout_blutdruck);
				wheelTextResourceMap.put(BLOODPRESSURE_STR , R.drawable.blood_pressure);
			}else if(deviceClassName.equalsIgnoreCase(BLOODGLUCOSE_STR)){
				totalViewsMap.put(BLOODGLUCOSE_STR , R.id.layout_glucose);
				wheelTextResourceMap.put(BLOODGLUCOSE_STR , R.drawable.blood_glucose);
			}else if(deviceClassName.equalsIgnoreCase(ACTIVITY_STR)){
				totalViewsMap.put(ACTIVITY_STR , R.id.layout_aktvitat);
				wheelTextResourceMap.put(ACTIVITY_STR , R.drawable.activity_sensor);
			}else if(deviceClassName.equalsIgnoreCase(SLEEP_STR)){
				totalViewsMap.put(SLEEP_STR , R.id.layout_sleep);
				wheelTextResourceMap.put(SLEEP_STR , R.drawable.sleep);
			}else if(deviceClassName.equalsIgnoreCase(PULSE_STR)){
				totalViewsMap.put(PULSE_STR , R.id.layout_pulse);
				wheelTextResourceMap.put(PULSE_STR , R.drawable.pulseoxi);
			}
		}
	
	}
	
	 /**
	  * Saves the selected checkpoint each time the fragment stops; commit writes synchronously.
	  * Nothing is saved until onActivityCreated has loaded the preferences.
	  */
	 @Override
	public void onStop() {
	        super.onStop();
	        if(sharedPreferences != null){
		        SharedPreferences.Editor editor = sharedPreferences.edit();
		        editor.putInt(CURRENT_CHECKPOINT,currentCheckpoint);
		        editor.commit();
	        }
	 }
	 
	 /**
	  * Translates a restored checkpoint into the matching jump flag. Checkpoint 0 needs none
	  * because the wheel starts on the first class.
	  */
	 private void setConstantsForWheel(){
		 if (currentCheckpoint == BLOOD_PRESSURE_POSITION) { // ==1
             Constants.isGotoBloodPressure = true;
         } else if (currentCheckpoint == GLUCOSE_POSITION) { // ==2
             Constants.isGotoGlucose = true;
         } else if (currentCheckpoint == 3) {
             Constants.isGotoActivity = true;
         } else if (currentCheckpoint == 4) {
             Constants.isGotoSleep = true;
         } else if (currentCheckpoint == 5) {
             Constants.isGotoPulseOxi = true;
         }
	 }

	/**
	 * Pager adapter over a caller-supplied fragment list. It keeps a reference to that list rather
	 * than a copy, so getItem returns the same fragment instances that the overview holds in its
	 * fields, and the list is filled before setAdapter is called.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments = null;

		public MyPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> data) {
			super(fragmentManager);
			this.fragments = data;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}

}
