/*
 * Shows one ECG measurement as a scrollable, zoomable curve on a non-portrait screen. The
 * measurement's ID, user, raw data, duration and device are carried under the same five keys in
 * launch extras, saved state and the info result, and are rebuilt into ecgMeasurement. loadData
 * either draws the raw data at once or first loads it through FetchDataAsync and ECGDataHelper,
 * then hands it to DrawECGAsync. DrawECGAsync gives the data to the graph view off the UI thread
 * and posts runnableEVPost, which passes the view's size and a callback; that callback fills the
 * x-axis legend, may scroll, and hides the wait overlay. isNeedToScroll is shared by zoom clicks,
 * which set it, and touches, which clear it.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.ContentFrameLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.data.datahelper.ECGDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.graphview.ECGGraph.ECGGraphView;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.graphview.ECGGraph.XAxisLegendView;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ChartProperty;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ECGMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.XYPropertyOption;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.CustomFontUtils;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;

import java.text.DecimalFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for ECG curve view with it's landscape mode and functionalities
 */
public class OverviewECGGraphActivity extends HMBaseViewBindingActivity implements View.OnClickListener, View.OnTouchListener {
   /**
    * Prefixes every log message and is passed as the screen tag to the toolbar setup.
    */
   private static final String TAG = OverviewECGGraphActivity.class.getSimpleName();
   private final Logger log = LoggerFactory.getLogger(OverviewECGGraphActivity.class);
   /**
    * Set to this in initVariables; it stays null before that, which is why onPause checks it.
    */
   private OverviewECGGraphActivity activity;
   private View ecgView;
   private HMImageView ivGVECGDataYZoom, ivGVECGDataXZoom;
   private ECGGraphView gvEcgData;
   private XAxisLegendView xAxisLegendView;
   private ScrollView svECGCurve;
   private FrameLayout flEcgGraphPleaseWait;

   /**
    * Only runnableEVPost sets this to true, so setEcgCurveUIData does nothing until the graph view
    * has run the posted runnable.
    */
   private boolean isRunnableEVPostCalled;
   private Runnable runnableEVPost;
   private FetchDataAsync fetchDataAsync;
   private DrawECGAsync drawECGAsync;

   private ChartProperty chartProperty;
   private ECGDataHelper ecgDataHelper;
   /**
    * True on create and after each zoom click; any touch on the scroll view clears it, so a later
    * draw-complete callback does not move the scroll position.
    */
   private boolean isNeedToScroll = true;
   private ECGGraphView.ECGGraphViewInterfaceForOverview ecgGraphViewInterfaceForOverview;
   private ECGMeasurement ecgMeasurement;

   /**
    * When true, onPause leaves the BLE device connected. initViews, back and the info button all
    * set it to true.
    */
   private boolean isNotNeedToDisconnect = false;

   /**
    * Responsible for calling the OverviewECGGraphActivity and get ECGMeasurement object so that current object will be added to the intent.
    */
   public static Intent getInstance(Context mContext, ECGMeasurement ecgMeasurement) {
      // The extra keys match those in onSaveInstanceState and checkUpdateSavedInstanceState, so a
      // bundle from either source restores the same fields. A null measurement gives an intent
      // with no extras.
      Intent intent = new Intent(mContext, OverviewECGGraphActivity.class);
      if (ecgMeasurement != null) {

         intent.putExtra("ecgMeasurementID", ecgMeasurement.getECGMeasurementID());
         intent.putExtra("ecgMeasurementUserId", ecgMeasurement.getUserId());
         intent.putExtra("ecgMeasurementRawData", ecgMeasurement.getUpdatedRawData());
         intent.putExtra("ecgMeasurementDuration", ecgMeasurement.getDuration());
         intent.putExtra("ecgMeasurementDeviceId", ecgMeasurement.getDeviceId());
      }
      return intent;
   }

   /**
    * Putting the current ECG measurement into the saved instance state
    */
   @Override
   public void onSaveInstanceState(Bundle outState) {
      // State is written only when a measurement exists; otherwise a restore leaves ecgMeasurement
      // unset.
      if (ecgMeasurement != null) {
         outState.putInt("ecgMeasurementID", ecgMeasurement.getECGMeasurementID());
         outState.putInt("ecgMeasurementUserId", ecgMeasurement.getUserId());
         outState.putString("ecgMeasurementRawData", ecgMeasurement.getUpdatedRawData());
         outState.putInt("ecgMeasurementDuration", ecgMeasurement.getDuration());
         outState.putInt("ecgMeasurementDeviceId", ecgMeasurement.getDeviceId());
      }
      super.onSaveInstanceState(outState);
   }

   /**
    * Responsible for creating or updating the ECGMeasurement object from the given bundle.
    */
   private void checkUpdateSavedInstanceState(Bundle savedInstanceState) {
      // A non-null bundle overwrites every field, and missing keys give Bundle defaults: 0 for the
      // ints and null for the raw data. A null bundle leaves ecgMeasurement null, and loadData
      // then draws an empty curve.
      if (savedInstanceState != null) {
         if (ecgMeasurement == null) {
            ecgMeasurement = new ECGMeasurement();
         }
         ecgMeasurement.setECGMeasurementID(savedInstanceState.getInt("ecgMeasurementID"));
         ecgMeasurement.setUserId(savedInstanceState.getInt("ecgMeasurementUserId"));
         ecgMeasurement.setUpdatedRawData(savedInstanceState.getString("ecgMeasurementRawData"));
         ecgMeasurement.setDuration(savedInstanceState.getInt("ecgMeasurementDuration"));
         ecgMeasurement.setDeviceId(savedInstanceState.getInt("ecgMeasurementDeviceId"));
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // The portrait flag is cleared here and set back to true in onDestroy.
      App.actCurrent = this;
      isScreenOrientationPortrait = false;

      // Provides the mainFrameLayout container that setECGUi fills with the ECG layout.
      super.setContentView(R.layout.common_toolbar_frame);
      instance = this;

      isNeedToScroll = true;
   }

   private void setECGUi(HMBaseViewBindingActivity activity) {
      ecgView = LayoutInflater.from(activity).inflate(R.layout.frg_overview_ecg_graph, null);
      ContentFrameLayout rl = findViewById(R.id.mainFrameLayout);
      // Clears the container first, so a repeated call replaces the content instead of stacking
      // copies.
      rl.removeAllViews();
      rl.addView(ecgView);

      // On a fresh start the saved state is null, so the launch extras are used in its place. Both
      // cases then go through checkUpdateSavedInstanceState.
      if (savedInstanceState == null && getIntent() != null) {
         savedInstanceState = getIntent().getExtras();
      }

      checkUpdateSavedInstanceState(savedInstanceState);
      // The view fields are assigned only here, so they are null until initVariables has called
      // setECGUi.
      initViews(ecgView);

      ToolbarBottomMenuControl(activity, TAG, getResources().getString(R.string.Overview_lbl_ECGCurve), false, false, false, true, false, true, true, getResources().getString(R.string.CockpitScreen_lbl_Measurements), true, false, "");
   }

   /**
    * find view by id
    */
   @Override
   public void initViews(View view) {
      // Both base initViews overloads are called: first the one without arguments, then the
      // view-based one.
      super.initViews();

      super.initViews(view);

      gvEcgData = view.findViewById(R.id.gvEcgData);
      // Fixes the graph's number format to exactly two decimals; for example 1.5 prints as 1.50,
      // using the locale's decimal separator.
      DecimalFormat decimalFormat = new DecimalFormat();
      decimalFormat.setMinimumFractionDigits(2);
      decimalFormat.setMaximumFractionDigits(2);
      gvEcgData.setDecimalForTwoPrecision(decimalFormat);

      ivGVECGDataYZoom = view.findViewById(R.id.ivGVECGDataYZoom);
      ivGVECGDataXZoom = view.findViewById(R.id.ivGVECGDataXZoom);

      xAxisLegendView = view.findViewById(R.id.lvXAxis);

      svECGCurve = view.findViewById(R.id.svECGCurve);

      flEcgGraphPleaseWait = view.findViewById(R.id.flEcgGraphPleaseWait);

      isNotNeedToDisconnect = true;
   }

   /**
    * initialize all required objects/variables
    */
   @Override
   public void initVariables() {
      super.initVariables();

      activity = this;

      // Created before setECGUi, so it exists before any load can start FetchDataAsync.
      ecgDataHelper = new ECGDataHelper(activity);

      setECGUi(activity);

      // Starts from the shared default chart settings, then replaces the axis options, background
      // and base line below.
      chartProperty = Utilities.setDefaultChartPropertyForBP(activity);

      XYPropertyOption xPropertyOption = new XYPropertyOption();
      xPropertyOption.setFontName(activity.getResources().getString(R.string.fontName_firaSans_regular));
      xPropertyOption.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));
      xPropertyOption.setFontsize(getResources().getDimensionPixelSize(R.dimen.dim12sp));

      XYPropertyOption yPropertyOption = new XYPropertyOption();
      yPropertyOption.setFontName(activity.getResources().getString(R.string.fontName_firaSans_regular));
      yPropertyOption.setPropertyName(activity.getResources().getString(R.string.Common_lbl_Temperature));
      yPropertyOption.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));
      yPropertyOption.setFontsize(getResources().getDimensionPixelSize(R.dimen.dim12sp));

      chartProperty.setyProperty(yPropertyOption);
      chartProperty.setxProperty(xPropertyOption);

      chartProperty.setCanvasBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
      chartProperty.setBaseLineColor(R.color.black_a);

      isRunnableEVPostCalled = false;
      // Runs on the UI thread after DrawECGAsync posts it to the graph view. It sets the flag
      // first because setEcgCurveUIData returns at once without it.
      runnableEVPost = () -> {
         isRunnableEVPostCalled = true;
         setEcgCurveUIData();
      };

      // The graph view calls this with the legend data and its sizes. The scroll target is half
      // the total width minus 12.5 chart heights; for example, totalWidth 2000 and charheight 40
      // give 1000 − 500 = 500 px. The finally block hides the overlay even if the legend or scroll
      // call throws.
      ecgGraphViewInterfaceForOverview = (xAxisLegendData, xDescDistance, totalWidth, charheight) -> {
         try {
            xAxisLegendView.setXAxisLegendData(xAxisLegendData, xDescDistance);
            if (isNeedToScroll)
               svECGCurve.scrollTo(0, (int) ((totalWidth * 0.5f) - (charheight * 12.5f)));
         } catch (Exception e) {
            log.error(TAG + " ecgGraphViewInterfaceForOverview - onDrawComplete error: " + Log.getStackTraceString(e));
         } finally {
            hideShowEcgGraphPleaseWait(View.GONE);
         }
      };
   }

   /**
    * enable the graph drawing cache and show the please wait view
    */
   @Override
   public void postInitViews() {
      // The wait overlay is shown before any data is loaded. The draw-complete callback, a
      // failure in setEcgCurveUIData or empty raw data hides it.
      gvEcgData.setDrawingCacheEnabled(true);
      hideShowEcgGraphPleaseWait(View.VISIBLE);
   }

   /**
    * initialize all required listeners of the current layout
    */
   @Override
   public void addListeners() {
      // Both zoom icons and the toolbar back and info icons route to onClick.
      ivGVECGDataYZoom.setOnClickListener(this);
      ivGVECGDataXZoom.setOnClickListener(this);

      activity.ivToolbarBack.setOnClickListener(this);
      activity.ivToolbarInfo.setOnClickListener(this);

      // The touch listener only records that the user has scrolled; because onTouch returns false,
      // the scroll view still handles the gesture.
      svECGCurve.setOnTouchListener(this);
   }

   /**
    * initialize all required asynchronous tasks
    */
   @Override
   public void loadData() {
      try {
         // Raw data already present, from the extras, saved state or an earlier fetch, is drawn at
         // once. A measurement without raw data is fetched first, and no measurement draws an
         // empty curve.
         if (ecgMeasurement != null && !TextUtils.isEmpty(ecgMeasurement.getUpdatedRawData())) {
            drawECGCurve(ecgMeasurement.getDeviceId(), ecgMeasurement.getDuration(), ecgMeasurement.getUpdatedRawData());
         } else if (ecgMeasurement != null) {
            fetchData();
         } else {
            log.info("loadData ecgMeasurement object is null");
            // Empty raw data makes DrawECGAsync hide the overlay without drawing.
            drawECGCurve(0, 0, "");
         }
      } catch (Exception error) {
         log.error(TAG + " loadData - error:" + Log.getStackTraceString(error));
      }
   }

   /**
    * responsible for show/hide the progress bar while doing a heavy task
    */
   private void hideShowEcgGraphPleaseWait(int visibilityStatus) {
      try {
         // Posts the change to the UI thread so it can be called from doInBackground and from the
         // draw callback.
         runOnUiThread(() -> {
            flEcgGraphPleaseWait.setVisibility(visibilityStatus);
         });
      } catch (Exception error) {
         log.error(TAG + " hideShowEcgGraphPleaseWait - error: " + Log.getStackTraceString(error));
      }
   }

   /**
    * responsible for setting the ecg curve graph data and draw the UI
    */
   private void setEcgCurveUIData() {
      // This guard means only runnableEVPost can start the draw.
      if (isRunnableEVPostCalled) {
         try {
            hideShowEcgGraphPleaseWait(View.VISIBLE);

            gvEcgData.setEcgGraphViewInterfaceForOverviewInterface(ecgGraphViewInterfaceForOverview);
            // Passes the graph view's current laid-out size, read on the UI thread after the post.
            gvEcgData.setWidthHeight(gvEcgData.getWidth(), gvEcgData.getHeight());
         } catch (Exception error) {
            log.error(TAG + " setEcgCurveUIData - error: " + Log.getStackTraceString(error));
            hideShowEcgGraphPleaseWait(View.GONE);
         }
      }
   }

   /**
    * fetch ecg curve data using ecg measurement id and user id by calling async task
    */
   private void fetchData() {
      // The earlier task is handed to destroyAsync before the field is replaced, so the field
      // always refers to the latest task.
      destroyAsync(fetchDataAsync);
      fetchDataAsync = new FetchDataAsync();
      // The thread-pool executor lets this task run alongside other AsyncTasks instead of waiting
      // in the serial queue.
      fetchDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
   }

   /**
    * responsible to draw ecg curve by calling async task
    */
   private void drawECGCurve(int deviceId, int durationInSec, String ecgRawData) {
      // Uses the same replace pattern as fetchData, so only the newest draw task is referenced.
      destroyAsync(drawECGAsync);
      drawECGAsync = new DrawECGAsync(deviceId, durationInSec, ecgRawData);
      drawECGAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
   }

   /**
    * handles the zoom buttons and the toolbar back and info buttons
    */
   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.ivGVECGDataXZoom:
            // Re-enables auto-scroll, so the callback after the zoomed redraw scrolls the curve
            // again.
            isNeedToScroll = true;
            gvEcgData.setGraphXZoom();
            break;

         case R.id.ivGVECGDataYZoom:
            isNeedToScroll = true;
            gvEcgData.setGraphYZoom();
            break;

         case R.id.ivToolbarBack:
            activity.onBackPressed();
            break;

         case R.id.ivToolbarInfo: {
            // The flag keeps the device connected through onPause. The result code is 1, and the
            // result intent carries the current measurement, including any fetched raw data.
            isNotNeedToDisconnect = true;
            setResult(1, getInstance(activity, ecgMeasurement));
            finish();
            break;
         }
      }
   }

   @Override
   public void onBackPressed() {
      isNotNeedToDisconnect = true;
      super.onBackPressed();
   }

   @Override
   protected void onDestroy() {
      // Restores the portrait flag that onCreate cleared.
      isScreenOrientationPortrait = true;
      super.onDestroy();
   }

   /**
    * Disconnects the BLE device unless leaving was requested from this screen, and cancels running async tasks.
    */
   @Override
   public void onPause() {
      // The null checks also cover a pause before initVariables has run.
      if (!isNotNeedToDisconnect && activity != null && activity.mBleApi != null) {
         activity.mBleApi.disconnectDeviceOnly();
      }
      destroyAsync(fetchDataAsync, drawECGAsync);
      super.onPause();
   }

   @Override
   public boolean onTouch(View v, MotionEvent event) {
      isNeedToScroll = false;
      return false;
   }

   /* ****************************** AsyncTask Method Start via threadpoolexecutor ********************* */
   private class FetchDataAsync extends AsyncTask<Void, Void, String> {
      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         hideShowEcgGraphPleaseWait(View.VISIBLE);
      }

      @Override
      protected String doInBackground(Void... params) {
         // Runs off the UI thread. loadData starts this task only when ecgMeasurement is non-null.
         return ecgDataHelper.getEcgRawData(ecgMeasurement.getECGMeasurementID(), ecgMeasurement.getUserId());
      }

      @Override
      protected void onCancelled() {
         log.info(TAG + " FetchDataAsync onCancelled");
         super.onCancelled();
      }

      @Override
      protected void onPostExecute(String rawData) {
         super.onPostExecute(rawData);
         try {
            // Storing the fetched data lets saved state and the info result carry it, and a later
            // loadData draws it without fetching again.
            ecgMeasurement.setUpdatedRawData(rawData);
            drawECGCurve(ecgMeasurement.getDeviceId(), ecgMeasurement.getDuration(), rawData);
         } catch (Exception error) {
            log.error(TAG + " FetchDataAsync - onPostExecute error:" + Log.getStackTraceString(error));
         }
      }
   }

   /**
    * Holds its own copy of the draw arguments, so a task that is replaced later still draws the
    * values it was given.
    */
   private class DrawECGAsync extends AsyncTask<Void, Void, Boolean> {
      int deviceId;
      int durationInSec;
      String ecgRawData;

      DrawECGAsync(int deviceId, int durationInSec, String ecgRawData) {
         this.deviceId = deviceId;
         this.durationInSec = durationInSec;
         this.ecgRawData = ecgRawData;
      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         hideShowEcgGraphPleaseWait(View.VISIBLE);
      }

      @Override
      protected Boolean doInBackground(Void... params) {
         try {
            // setRawData runs on the background thread, and the posted runnable finishes the work
            // on the UI thread. Empty data hides the overlay, because no draw callback will come
            // to do it.
            if (!TextUtils.isEmpty(ecgRawData)) {
               gvEcgData.setRawData(deviceId, durationInSec, ecgRawData, false, chartProperty);
               gvEcgData.post(runnableEVPost);
            } else {
               hideShowEcgGraphPleaseWait(View.GONE);
            }

            // onPostExecute does nothing with this result; errors only show up in the log.
            return true;
         } catch (Exception error) {
            log.error(TAG + " showECGCurve - doInBackground error:" + Log.getStackTraceString(error));
            return false;
         }
      }

      @Override
      protected void onCancelled() {
         log.info(TAG + " DrawECGAsync onCancelled");
         super.onCancelled();
      }

      @Override
      protected void onPostExecute(Boolean result) {
         super.onPostExecute(result);
      }
   }
   /* ****************************** AsyncTask Method End ********************* */
}
