/*
 * Draws four small overview charts from scale measurements (weight, body fat, water and muscle
 * percentage), shows the one picked in a spinner, and opens detail and input screens from them.
 * FetchDataAsync loads the rows on the thread pool and wraps each ScaleMeasurement with its
 * advanced scale settings; only the latest row also gets goal settings. onPostExecute then passes
 * the list to setMeasurement on the UI thread. setMeasurement builds a JSON point array and a
 * sorted value set per metric, turns them into ChartProperty objects through setGraphView, and
 * replaces the GraphView in each container. A refetch comes from the add button's save callback,
 * from onResume when shared Constants flags are set, and from UpdateScalePortraitGraphEvent.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment;

import static com.obbetia.connect.healthmanager.core.util.Constants.DATE_FORMAT_WITHOUT_YEAR;
import static com.obbetia.connect.healthmanager.core.util.Constants.METRIC;
import static com.obbetia.connect.healthmanager.core.util.Constants.METRIC_FORMAT;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdateScalePortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName;
import com.obbetia.connect.healthmanager.core.util.Enumeration.GraphDetailMode;
import com.obbetia.connect.healthmanager.core.util.Enumeration.TabMode;
import com.obbetia.connect.healthmanager.core.util.Enumeration.UserMode;
import com.obbetia.connect.healthmanager.data.datahelper.AdvancedScaleSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.graphview.GraphView;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ChartProperty;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.DetailGraphDisplay;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.Goal;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.Header;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ScaleMeasurements;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.XYPropertyOption;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.WebViewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.fragment.GoalSettingsWeightGoalFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputWeightFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputWeightFragment.InputWeightUpdateInterface;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.CustomFontUtils;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMSpinner;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OverviewScaleGraphFragment extends HMBaseViewBindingFragment implements OnClickListener, OnItemSelectedListener{

	private final Logger log = LoggerFactory.getLogger(OverviewScaleGraphFragment.class);
	private static final String TAG= "OverviewScaleGraphFragment";

	private LinearLayout llScaleWeightGraph;
	private LinearLayout llScaleBFGraph;
	private LinearLayout llScaleWaterGraph;
	private LinearLayout llScaleMusclesGraph;

	private LinearLayout llNoMeasurementOverviewweightGraphWeight;
	private LinearLayout llNoMeasurementOverviewweightGraphBF;
	private LinearLayout llNoMeasurementOverviewweightGraphWater;
	private LinearLayout llNoMeasurementOverviewweightGraphMuscle;

	private LinearLayout rlGraphWeight;
	private LinearLayout rlGraphBF;
	private LinearLayout rlGraphWater;
	private LinearLayout rlGraphMuscles;

	private HMSpinner scaleGraphSpinner;
	private HMTextView tvWeightaphWeightKg;
	private HMTextView tvWeightKgGraphBF;
	private HMTextView tvWeightKgGraphWater;
	private HMTextView tvWeightKgGraphMuscle;


	private HMImageView ivWeightKgGraphWeightKg;
	private HMImageView ivWeightKgGraphBF;
	private HMImageView ivWeightKgGraphWater;
	private HMImageView ivWeightKgGraphMuscle;

	/**
	 * Chart row currently shown; null until setVisibilityForGraph first matches the spinner text.
	 */
	private IsGraph isGraph;
	/**
	 * Text of the selected spinner entry; while it is still empty no label matches, and
	 * setVisibilityForGraph leaves the rows as they are.
	 */
	private String spinnerItem = "";

	private ScrollView svOverview;

	private SimpleDateFormat sdfDate;

	private ChartProperty chartPropertyWeight;
	private ChartProperty chartPropertyBF;
	private ChartProperty chartPropertyMuscles;
	private ChartProperty chartPropertyWater;

	/**
	 * The four point arrays are recreated on every setMeasurement call, so a refetch never appends
	 * to the previous run's points.
	 */
	private JSONArray jsonArrayWeight;
	private JSONArray jsonArrayMuscle;
	private JSONArray jsonArrayWater;
	private JSONArray jsonArrayFat;

	/**
	 * Reassigned by getJsonObjectData for each point, so it only ever holds the last point built.
	 */
	private JSONObject jsonObjectData;

	public ArrayList<ScaleMeasurements> scaleMeasurements;
	private GewichtDataHelper gewichtDataHelper;
	private DashboardActivity activity;
	private List<String> graphCategories;

	private Header header;
	private XYPropertyOption xPropertyOption;
	private XYPropertyOption yPropertyOption;
	/**
	 * Latest load task; fetchData and onDestroyView pass it to destroyAsync before it is replaced
	 * or the view goes away.
	 */
	private FetchDataAsync fetchDataAsync;

	private FloatingActionButton fab;
	/**
	 * Cached at setup from Constants and overwritten by each FetchDataAsync run, so it reflects
	 * the mode seen by the last load.
	 */
	private boolean isCurrentUserPregModeOn;

	/**
	 * Recreated on each setMeasurement call and given a back reference to this fragment through
	 * their frg field.
	 */
	GraphView gvWeigth;
	GraphView gvBF;
	GraphView gvWater;
	GraphView gvMuscles;

	/**
	 * Sets requireToLoadData so that the first onResume skips its own refetch and only clears the
	 * flag.
	 */
	public static OverviewScaleGraphFragment getInstance(){
		OverviewScaleGraphFragment frg = new OverviewScaleGraphFragment();
		frg.requireToLoadData = true;
		return frg;
	}

	/**
	 * Maps each spinner category to a chart row, numbered 1 to 4; getVisibilityForGraph only
	 * compares the constants and never reads the number.
	 */
	public enum IsGraph
	{
		Weight(1),BodyFat(2),Water(3),Muscles(4);

		int isGraph;

		IsGraph(int gg)
		{
			this.isGraph =gg;
		}

		public int getIsGraph()
		{
			return isGraph;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_overview_weight_graph, container, false);
	}

	@Override
	public void initViews(View view) {

		fab = (FloatingActionButton)view.findViewById(R.id.fab);
		ivWeightKgGraphWeightKg = (HMImageView) view.findViewById(R.id.ivWeightKgGraphWeightKg);
		ivWeightKgGraphBF = (HMImageView) view.findViewById(R.id.ivWeightKgGraphBF);
		ivWeightKgGraphMuscle = (HMImageView) view.findViewById(R.id.ivWeightKgGraphMuscle);
		ivWeightKgGraphWater = (HMImageView) view.findViewById(R.id.ivWeightKgGraphWater);

		llScaleWeightGraph = (LinearLayout) findViewById(R.id.weightGraphWeight);
		llScaleBFGraph = (LinearLayout) findViewById(R.id.weightGraphBF);
		llScaleWaterGraph = (LinearLayout) findViewById(R.id.weightGraphWater);
		llScaleMusclesGraph = (LinearLayout) findViewById(R.id.weightGraphMuscle);

		llNoMeasurementOverviewweightGraphWeight = (LinearLayout) view.findViewById(R.id.llNoMeasurementOverviewweightGraphWeight);
		llNoMeasurementOverviewweightGraphBF = (LinearLayout) view.findViewById(R.id.llNoMeasurementOverviewweightGraphBF);
		llNoMeasurementOverviewweightGraphWater = (LinearLayout) view.findViewById(R.id.llNoMeasurementOverviewweightGraphWater);
		llNoMeasurementOverviewweightGraphMuscle = (LinearLayout) view.findViewById(R.id.llNoMeasurementOverviewweightGraphMuscle);

		rlGraphWeight = (LinearLayout) findViewById(R.id.rlGraphWeight);
		rlGraphBF = (LinearLayout) findViewById(R.id.rlGraphBF);
		rlGraphWater = (LinearLayout) findViewById(R.id.rlGraphWater);
		rlGraphMuscles = (LinearLayout) findViewById(R.id.rlGraphMuscles);

		scaleGraphSpinner = (HMSpinner) view.findViewById(R.id.scaleGraphSpinner);

		tvWeightaphWeightKg = (HMTextView) findViewById(R.id.tvWeightaphWeightKg);
		tvWeightKgGraphBF = (HMTextView) findViewById(R.id.tvWeightKgGraphBF);
		tvWeightKgGraphWater = (HMTextView) findViewById(R.id.tvWeightKgGraphWater);
		tvWeightKgGraphMuscle = (HMTextView) findViewById(R.id.tvWeightKgGraphMuscle);

		svOverview = (ScrollView) view.findViewById(R.id.svOverview);
	}

	/**
	 * The JSON holders are created empty here so they are not null before the first load finishes;
	 * the pregnancy flag starts from the stored settings mode.
	 */
	@Override
	public void initVariables() {
		activity= (DashboardActivity)getActivity();
		sdfDate = new SimpleDateFormat(DATE_FORMAT_WITHOUT_YEAR);
		jsonArrayWeight = new JSONArray();
		jsonObjectData = new JSONObject();
		xPropertyOption = new XYPropertyOption();
		yPropertyOption = new XYPropertyOption();
		header = new Header();
		jsonArrayMuscle = new JSONArray();
		jsonArrayWater = new JSONArray();
		jsonArrayFat  = new JSONArray();

		gewichtDataHelper = new GewichtDataHelper(activity);

		graphCategories = new ArrayList<String>();

		isCurrentUserPregModeOn = Constants.getAdvancedScaleSettingsMode() == UserMode.Pregnant;
	}

	@Override
	public void postInitViews() {

		graphCategories.add(getResources().getString(R.string.Common_lbl_Weight));
		graphCategories.add(getResources().getString(R.string.Common_lbl_BodyFat));
		graphCategories.add(getResources().getString(R.string.Common_lbl_Water));
		graphCategories.add(getResources().getString(R.string.Common_lbl_Muscles));


		// The weight title shows kg or lb depending on whether METRIC_FORMAT equals METRIC, the
		// same test setMeasurement uses to pick the plotted values.
		tvWeightaphWeightKg.setText(getResources().getString(R.string.Common_lbl_Weight)+" ("+((METRIC_FORMAT.equals(METRIC))?getResources().getString(R.string.Common_lbl_UnitKg):getResources().getString(R.string.Common_lbl_UnitLb))+")");
		tvWeightKgGraphBF.setText(getResources().getString(R.string.Common_lbl_BodyFat)+" ("+getResources().getString(R.string.percentage)+")");
		tvWeightKgGraphWater.setText(getResources().getString(R.string.Common_lbl_Water)+" ("+getResources().getString(R.string.percentage)+")");
		tvWeightKgGraphMuscle.setText(getResources().getString(R.string.Common_lbl_Muscles)+" ("+getResources().getString(R.string.percentage)+")");

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity,
				R.array.spinner_items, R.layout.spinner_center_item);

		adapter.setDropDownViewResource(R.layout.spinner_center_item);

		scaleGraphSpinner.setAdapter(adapter);
	}

	@Override
	public boolean canScrollUp() {
		// Returns true when the scroll view is missing or not on screen, and otherwise delegates
		// to canViewScrollUp.
		return svOverview == null || !svOverview.isShown() || canViewScrollUp(svOverview);
	}

	@Override
	public void addListeners() {
		fab.setOnClickListener(this);
		ivWeightKgGraphWeightKg.setOnClickListener(this);
		ivWeightKgGraphBF.setOnClickListener(this);
		ivWeightKgGraphWater.setOnClickListener(this);
		ivWeightKgGraphMuscle.setOnClickListener(this);

		scaleGraphSpinner.setOnItemSelectedListener(this);
	}

	@Override
	public void loadData() {
		fetchData();
	}

	/**
	 * The weight chart's detail screen checks the pregnancy mode at click time, not the cached
	 * flag; the other three charts always open the four-tab detail.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivToolbarBack:
		{
			if(activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG)){
				activity.onBackPressed();
			}
		}
		break;
		case R.id.ivToolbarInfo:
		{
			if(activity.isCurrentFragment(OverviewCommonBaseFragment.TAG) || activity.isCurrentFragment(TAG)){
				activity.pushFrg(WebViewFragment.getInstance(activity, DeviceClassesName.DiagnosticScaleClass.getValue()), null, true);
			}
		}
		break;
		case R.id.ivWeightKgGraphWeightKg:
		{
			// In pregnancy mode the weight detail uses the three-tab layout with a pregnancy tab
			// in place of day and year.
			if(Constants.getAdvancedScaleSettingsMode()  == UserMode.Pregnant){
				callDetailGraphForThreeTab(GraphDetailMode.Weight, getResources().getString(R.string.Common_lbl_Weight));
			}else{
				callDetailGraph(GraphDetailMode.Weight, getResources().getString(R.string.Common_lbl_Weight));
			}
		}
		break;
		case R.id.ivWeightKgGraphBF:
			callDetailGraph(GraphDetailMode.BodyFat,getResources().getString(R.string.Common_lbl_BodyFat));
			break;
		case R.id.ivWeightKgGraphWater:
			callDetailGraph(GraphDetailMode.Water,getResources().getString(R.string.Common_lbl_Water));
			break;
		case R.id.ivWeightKgGraphMuscle:
			callDetailGraph(GraphDetailMode.Muscles,getResources().getString(R.string.Common_lbl_Muscles));
			break;

		case R.id.fab:
			addScaleMeasurement();
			break;

		}
	}

	/**
	 * Builds the input screen with a callback that refreshes these charts once a new measurement
	 * is saved.
	 */
	public void addScaleMeasurement(){
		InputWeightUpdateInterface updateInterface = new InputWeightUpdateInterface() {

			@Override
			public void onSave(boolean add,boolean update,boolean show,ScaleMeasurements scaleMeasurements) {
				// Only a save that adds a record sets the four shared update flags and reloads the
				// charts right away; the other save cases do nothing here.
				if(add){
					Constants.UPDATE_GEWICHT_GUAGE = true;
					Constants.isGewichtRecordAddedOrUpdated = true;
					Constants.isGewichtGraphNeedToUpdate = true;
					Constants.isGewichtDataFragmentUpdate = true;
					fetchData();
				}
			}
		};

		HMBaseViewBindingFragment frg = InputWeightFragment.getInstance(activity, null, updateInterface);
		// If the default weight goal is not set and the user is not pregnant, the goal screen
		// wraps the input fragment and is shown first. If the cached flag is false but the stored
		// user mode is pregnant, the input fragment is shown directly.
		if(activity.sharedPref.isFirstTimeGoalDefaultWeightSet() || isCurrentUserPregModeOn ){
			activity.pushFrg(frg, null, true);
		}else{
			// the weight goal screen is shown first, unless the user is in pregnancy mode
			if(AdvancedScaleSettingsDataHelper.getUserMode() != UserMode.Pregnant.getUserMode())
			{
				// The goal screen receives the input fragment itself and its arguments, so the
				// input screen can follow once a goal is chosen.
				activity.pushFrg(GoalSettingsWeightGoalFragment.getInstance(frg, getString(R.string.Overview_lbl_Measurement)), frg.getArguments(), true);
			}
			else
			{
				activity.pushFrg(frg, null, true);
			}
		}
	}


	/**
	 * The third tab is labelled with the year string but is built with TabMode.Pregnant; the extra
	 * UserMode argument selects the three-tab form of CommonBaseFragmentFourTab.
	 */
	void callDetailGraphForThreeTab(GraphDetailMode graphDetailMode,String headerTitle){
		OverviewCommonGraphDetailFragment fragWeek = OverviewCommonGraphDetailFragment.getInstance(activity, activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Week), TabMode.Week,new DetailGraphDisplay(headerTitle, DeviceClassesName.DiagnosticScaleClass, TabMode.Week, graphDetailMode));
		OverviewCommonGraphDetailFragment fragMonth = OverviewCommonGraphDetailFragment.getInstance(activity, activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Month), TabMode.Month,new DetailGraphDisplay(headerTitle, DeviceClassesName.DiagnosticScaleClass, TabMode.Month, graphDetailMode));
		OverviewCommonGraphDetailFragment fragPregnant = OverviewCommonGraphDetailFragment.getInstance(activity, activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Year), TabMode.Pregnant,new DetailGraphDisplay(headerTitle, DeviceClassesName.DiagnosticScaleClass, TabMode.Pregnant, graphDetailMode));

		activity.pushFrg(CommonBaseFragmentFourTab.getInstance(activity, fragWeek, fragMonth, fragPregnant,getString(R.string.Common_btn_Back),getString(R.string.Common_lbl_Detail), UserMode.Pregnant.getUserMode()),null,true);
	}

	/**
	 * Builds one detail fragment per period (day, week, month, year), all for the same metric and
	 * header, and pushes them together as one tabbed screen.
	 */
	private void callDetailGraph(GraphDetailMode graphDetailMode,String headerTitle){

		OverviewCommonGraphDetailFragment frgTag = OverviewCommonGraphDetailFragment.getInstance(activity, getResources().getString(R.string.OverviewGraphDetail_lbl_Tag), TabMode.Day,new DetailGraphDisplay(headerTitle, DeviceClassesName.DiagnosticScaleClass, TabMode.Day, graphDetailMode));
		OverviewCommonGraphDetailFragment frgWeek = OverviewCommonGraphDetailFragment.getInstance(activity, getResources().getString(R.string.OverviewGraphDetail_lbl_Week), TabMode.Week,new DetailGraphDisplay(headerTitle, DeviceClassesName.DiagnosticScaleClass, TabMode.Week, graphDetailMode));
		OverviewCommonGraphDetailFragment frgMonth = OverviewCommonGraphDetailFragment.getInstance(activity, getResources().getString(R.string.OverviewGraphDetail_lbl_Month), TabMode.Month,new DetailGraphDisplay(headerTitle, DeviceClassesName.DiagnosticScaleClass, TabMode.Month, graphDetailMode));
		OverviewCommonGraphDetailFragment frgYear = OverviewCommonGraphDetailFragment.getInstance(activity, getResources().getString(R.string.OverviewGraphDetail_lbl_Year), TabMode.Year,new DetailGraphDisplay(headerTitle, DeviceClassesName.DiagnosticScaleClass, TabMode.Year, graphDetailMode));
		activity.pushFrg(CommonBaseFragmentFourTab.getInstance(activity, frgTag,frgWeek,frgMonth,frgYear,getString(R.string.Common_btn_Back),getString(R.string.Common_lbl_Detail)), null, true);
	}

	/**
	 * A new object per point is needed because the caller puts each result into an array; reusing
	 * one object would make every point in the array the same.
	 */
	private JSONObject getJsonObjectData(String date, float value) throws JSONException {
		jsonObjectData = new JSONObject();
		jsonObjectData.put("xValue", date);
		jsonObjectData.put("yValue", value);
		jsonObjectData.put("pointColor", getResources().getColor(R.color.line_bar_fill));
		return jsonObjectData;
	}


	/**
	 * Hands the points to the chart, then picks either the chart or the no-measurement layout; the
	 * y-axis range comes from the sorted value set, whose first element is the minimum and last
	 * the maximum.
	 */
	private void setGraphView(LinearLayout layout,LinearLayout noMeasurementLayout,HMImageView imgView,ChartProperty chartProperty,JSONArray jsonArray,TreeSet<Float> values){
		chartProperty.setData(jsonArray);

		// An empty set, or one whose largest value is 0, counts as no data; for example all
		// weights of 0 give {0}, and that chart is hidden.
		if(values.size()>0 && values.last()!=0)
		{
			layout.setVisibility(View.VISIBLE);

			noMeasurementLayout.setVisibility(View.GONE);

			//Y-Axis
			chartProperty.setMaxYAxisValue(GraphView.setGraphYAxisMaxValue(values.last(),10));

			chartProperty.setMinYAxisValue(GraphView.setGraphYAxisMinValue(values.first(),10));
		}
		else
		{
			noMeasurementLayout.setVisibility(View.VISIBLE);
			layout.setVisibility(View.GONE);
			// Removes the tap handler so the empty chart cannot open a detail screen;
			// setMeasurement sets it again on the next load with data.
			imgView.setOnClickListener(null);
		}

		// The step size is set in both branches, so even an empty chart gets it.
		chartProperty.setyStepSize(4);
	}

	/**
	 * Rebuilds all four charts from a fresh list; a null list clears every chart tap handler and
	 * shows only the no-measurement layouts.
	 */
	private void setMeasurement(ArrayList<ScaleMeasurements> scaleMeasurements){

		// The async result can arrive after the fragment has left its activity; resources and
		// views are not touched then.
		if(getActivity()==null)
		{
			return;
		}

		hideSoftKeyboard();

		if(scaleMeasurements==null)
		{
			ivWeightKgGraphWeightKg.setOnClickListener(null);
			ivWeightKgGraphBF.setOnClickListener(null);
			ivWeightKgGraphWater.setOnClickListener(null);
			ivWeightKgGraphMuscle.setOnClickListener(null);
			setVisibility(View.VISIBLE,llNoMeasurementOverviewweightGraphWeight,llNoMeasurementOverviewweightGraphBF,llNoMeasurementOverviewweightGraphWater,llNoMeasurementOverviewweightGraphMuscle);
			setVisibility(View.GONE,llScaleWeightGraph,llScaleBFGraph,llScaleWaterGraph,llScaleMusclesGraph);
			return;
		}

		// Tap handlers are restored here because an earlier null or empty load may have removed
		// them; setGraphView removes them again for any metric that turns out empty.
		ivWeightKgGraphWeightKg.setOnClickListener(this);
		ivWeightKgGraphBF.setOnClickListener(this);
		ivWeightKgGraphWater.setOnClickListener(this);
		ivWeightKgGraphMuscle.setOnClickListener(this);
		// An empty but non-null list also lands here; each metric then gets an empty value set,
		// and setGraphView switches every chart back to its no-measurement layout.
		setVisibility(View.GONE,llNoMeasurementOverviewweightGraphWeight,llNoMeasurementOverviewweightGraphBF,llNoMeasurementOverviewweightGraphWater,llNoMeasurementOverviewweightGraphMuscle);

		try {
			TreeSet<Float> dataListWeight = new TreeSet<>();
			TreeSet<Float> dataListBF = new TreeSet<>();
			TreeSet<Float> dataListWater = new TreeSet<>();
			TreeSet<Float> dataListMuscle = new TreeSet<>();

			jsonArrayWeight=new JSONArray();
			jsonArrayFat=new JSONArray();
			jsonArrayMuscle=new JSONArray();
			jsonArrayWater=new JSONArray();


			for (ScaleMeasurements scaleMeasurements2 : scaleMeasurements) {
				if(scaleMeasurements2.isGoalValueAvailable())
				{
					// The goal weight goes into the value set so the weight chart's y-range also
					// covers the target; for weights 68 and 70 with target 65 the range runs from
					// 65 to 70.
					dataListWeight.add(METRIC_FORMAT.equals(METRIC)?scaleMeasurements2.getWeightTargetKG() : scaleMeasurements2.getWeightTargetLB());//KG  //LB
				}
				dataListWeight.add(METRIC_FORMAT.equals(METRIC)?scaleMeasurements2.getWeightKg() : scaleMeasurements2.getWeightPound());//KG  //LB

				// Percentages of 0 or below are left out of both the value set and the points, so
				// a reading without body analysis adds no point to those three charts, while its
				// weight is always plotted.
				if(scaleMeasurements2.getBodyFatPct()>0)
				{
					dataListBF.add(scaleMeasurements2.getBodyFatPct());
				}
				if(scaleMeasurements2.getWaterPct()>0)
				{
					dataListWater.add(scaleMeasurements2.getWaterPct());
				}
				if(scaleMeasurements2.getMusclePct()>0)
				{
					dataListMuscle.add(scaleMeasurements2.getMusclePct());
				}

				// Each x label is the date in the year-less format, a space, then the time in
				// 24-hour form.
				jsonArrayWeight.put(getJsonObjectData(scaleMeasurements2.getMeasurementDate(sdfDate)+" "+ scaleMeasurements2.getMeasurementTime(sdfTime24), METRIC_FORMAT.equals(METRIC)?scaleMeasurements2.getWeightKg() : scaleMeasurements2.getWeightPound()));//KG  //LB

				if(scaleMeasurements2.getBodyFatPct()>0)
				{
					jsonArrayFat.put(getJsonObjectData(scaleMeasurements2.getMeasurementDate(sdfDate)+" "+ scaleMeasurements2.getMeasurementTime(sdfTime24), scaleMeasurements2.getBodyFatPct()));
				}
				if(scaleMeasurements2.getWaterPct()>0)
				{
					jsonArrayWater.put(getJsonObjectData(scaleMeasurements2.getMeasurementDate(sdfDate)+" "+ scaleMeasurements2.getMeasurementTime(sdfTime24), scaleMeasurements2.getWaterPct()));
				}
				if(scaleMeasurements2.getMusclePct()>0)
				{
					jsonArrayMuscle.put(getJsonObjectData(scaleMeasurements2.getMeasurementDate(sdfDate)+" "+ scaleMeasurements2.getMeasurementTime(sdfTime24), scaleMeasurements2.getMusclePct()));
				}
			}

			xPropertyOption.setPropertyName(getResources().getString(R.string.BPDataListScreen_lbl_Sys));
			xPropertyOption.setFontName(getResources().getString(R.string.fontName_firaSans_regular));
			xPropertyOption.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));

			yPropertyOption.setPropertyName(getResources().getString(R.string.BPDataListScreen_lbl_Sys));
			yPropertyOption.setFontName(getResources().getString(R.string.fontName_firaSans_regular));
			yPropertyOption.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));
			header.setHeaderText(getResources().getString(R.string.Common_lbl_Weight));

			// Each chart gets its own ChartProperty, but all four share the same header, x option
			// and y option objects, so the header text set above applies to all of them.
			chartPropertyWeight = Utilities.getDefaultChartPropertyOverview(activity,header, xPropertyOption, yPropertyOption);
			//setting graphProperty config
			chartPropertyBF = Utilities.getDefaultChartPropertyOverview(activity,header, xPropertyOption, yPropertyOption);
			chartPropertyMuscles= Utilities.getDefaultChartPropertyOverview(activity,header, xPropertyOption, yPropertyOption);
			chartPropertyWater =Utilities.getDefaultChartPropertyOverview(activity,header, xPropertyOption, yPropertyOption);


			setGraphView(llScaleWeightGraph,llNoMeasurementOverviewweightGraphWeight,ivWeightKgGraphWeightKg,chartPropertyWeight,jsonArrayWeight,dataListWeight);
			setGraphView(llScaleBFGraph,llNoMeasurementOverviewweightGraphBF,ivWeightKgGraphBF,chartPropertyBF,jsonArrayFat,dataListBF);
			setGraphView(llScaleWaterGraph,llNoMeasurementOverviewweightGraphWater,ivWeightKgGraphWater,chartPropertyWater,jsonArrayWater,dataListWater);
			setGraphView(llScaleMusclesGraph,llNoMeasurementOverviewweightGraphMuscle,ivWeightKgGraphMuscle,chartPropertyMuscles,jsonArrayMuscle,dataListMuscle);

			// The goal line depends only on the last entry in the list, which is also the only one
			// FetchDataAsync gives goal settings.
			if(scaleMeasurements.size()>0 && scaleMeasurements.get(scaleMeasurements.size()-1)!=null)
			{
				if(scaleMeasurements.get(scaleMeasurements.size()-1).isGoalValueAvailable())
				{
					float fWeight =METRIC_FORMAT.equals(METRIC)?scaleMeasurements.get(scaleMeasurements.size()-1).getWeightKg():scaleMeasurements.get(scaleMeasurements.size()-1).getWeightPound();
					float fTarget = METRIC_FORMAT.equals(METRIC)?scaleMeasurements.get(scaleMeasurements.size()-1).getWeightTargetKG():scaleMeasurements.get(scaleMeasurements.size()-1).getWeightTargetLB();
					// The tolerance is one kilogram in either unit, because 2.20462 lb equals 1
					// kg; with target 70 kg, a weight of 70.8 draws no line and 72 draws one.
					float fTolerance = METRIC_FORMAT.equals(METRIC)?1f:2.20462f;
					// the goal line is only drawn while the latest weight is outside the tolerance around the target
					if(!(fTarget-fTolerance<=fWeight && fWeight<=fTarget+fTolerance))
					{
						Goal goal= Utilities.getDefaultGoalPropertyForBP(activity);
						// The goal is cast to int, so a target of 70.6 kg draws the line at 70.
						goal.setGoal((METRIC_FORMAT.equals(METRIC)?(int)scaleMeasurements.get(scaleMeasurements.size()-1).getWeightTargetKG():(int)scaleMeasurements.get(scaleMeasurements.size()-1).getWeightTargetLB()));
						chartPropertyWeight.setGoal(goal);
						chartPropertyWeight.setShowGoalLine(true);
					}
				}
			}
			// Runs before the graphs are attached, so the row picked in the spinner stays visible
			// after a reload.
			setVisibilityForGraph();
			// Old graphs are removed first; without this every reload would stack another
			// GraphView in the container.
			llScaleWeightGraph.removeAllViews();
			gvWeigth = new GraphView(activity, chartPropertyWeight);
			gvWeigth.frg = this;
			gvWeigth.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			llScaleWeightGraph.addView(gvWeigth);


			llScaleBFGraph.removeAllViews();
			gvBF = new GraphView(activity, chartPropertyBF);
			gvBF.frg = this;
			gvBF.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			llScaleBFGraph.addView(gvBF);


			llScaleWaterGraph.removeAllViews();
			gvWater = new GraphView(activity, chartPropertyWater);
			gvWater.frg = this;
			gvWater.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			llScaleWaterGraph.addView(gvWater);


			llScaleMusclesGraph.removeAllViews();
			gvMuscles = new GraphView(activity, chartPropertyMuscles);
			gvMuscles.frg = this;
			gvMuscles.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			llScaleMusclesGraph.addView(gvMuscles);
		}

		catch (ParseException e) {

			App.error(TAG, " DateException ", e);
			log.error(TAG + " DateException ", e);
		} catch (JSONException e) {

			App.error(TAG, " JSON Array Exception", e);
			log.error(TAG + " JSON Array Exception", e);
		}
	}

	/**
	 * Only the newest task is kept in fetchDataAsync; the thread pool executor lets this load run
	 * alongside other AsyncTasks instead of queueing behind them.
	 */
	public void fetchData() {
		destroyAsync(fetchDataAsync);
		fetchDataAsync = new FetchDataAsync();
		fetchDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class FetchDataAsync extends AsyncTask<Void, Void, ArrayList<ScaleMeasurements>>{

		@Override
		protected ArrayList<ScaleMeasurements> doInBackground(Void... params) {
			// Runs off the UI thread and writes both this field and
			// Constants.advancedScaleSettings as side effects before the rows are read.
			isCurrentUserPregModeOn = AdvancedScaleSettingsDataHelper.isModeOn(UserMode.Pregnant.getUserMode());

			ArrayList<ScaleMeasurement> list =  gewichtDataHelper.getGewichtOverViewGraphData();

			ArrayList<ScaleMeasurements> list2 = new ArrayList<ScaleMeasurements>();
			Constants.advancedScaleSettings = AdvancedScaleSettingsDataHelper.getCurrentAdvancedScaleSettings();

			for(int i = 0 ; i<list.size();i++){
				ScaleMeasurements measurements = new ScaleMeasurements(list.get(i));

				// Each measurement gets the advanced settings that match its own measurement time,
				// not the current ones.
				measurements.setAdvancedScaleSettings(AdvancedScaleSettingsDataHelper.getAdvancedScaleSettings(measurements.getMeasurementTime(), true));
				// goal settings are only needed for the latest measurement
				if(i == list.size() -1 && Constants.getAdvancedScaleSettingsMode() != UserMode.Pregnant)
				{
					measurements.setGoalSettings(GoalSettingsDataHelper.getGoalSettingsData(measurements.getMeasurementTime(), DeviceClassesName.DiagnosticScaleClass.getValue()));
				}
				list2.add(measurements);
			}

			return list2;
		}

		@Override
		protected void onPostExecute(ArrayList<ScaleMeasurements> result) {
			super.onPostExecute(result);
			setMeasurement(result);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skipped on the first resume after getInstance, because requireToLoadData is still true
		// then; the flag is cleared at the end.
		if(activity!=null && !requireToLoadData)
		{
			if(gewichtDataHelper==null)
			{
				gewichtDataHelper = new GewichtDataHelper(activity);
			}

			// Reloads when any of the shared unit or record-change flags is set, then passes the
			// three flags to updateConstantFlagFalse.
			if(Constants.isMetricUnit || Constants.isGewichtRecordAddedOrUpdated || Constants.isGewichtGraphNeedToUpdate)
			{
				fetchData();
				updateConstantFlagFalse(Constants.isMetricUnit, Constants.isGewichtRecordAddedOrUpdated,Constants.isGewichtGraphNeedToUpdate);
			}
		}
		// The fragment registers with BleApi while resumed and unregisters in onPause, which
		// brackets when onUpdateGraph can be reached through that registration.
		BleApi.registerForNotifications(this);
		if(requireToLoadData)
		{
			requireToLoadData = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		BleApi.unRegisterForNotifications(this);
	}

	public IsGraph getIsGraph() {
		return isGraph;
	}

	public void setIsGraph(IsGraph isGraph) {
		this.isGraph = isGraph;
	}

	/**
	 * The else branch also covers a null isGraph, which shows the muscle row.
	 */
	private void getVisibilityForGraph(){

		if(getIsGraph()==IsGraph.Weight)
		{
			rlGraphWeight.setVisibility(View.VISIBLE);
			rlGraphWater.setVisibility(View.GONE);
			rlGraphMuscles.setVisibility(View.GONE);
			rlGraphBF.setVisibility(View.GONE);
		}
		else if(getIsGraph()==IsGraph.BodyFat)
		{
			rlGraphBF.setVisibility(View.VISIBLE);
			rlGraphWater.setVisibility(View.GONE);
			rlGraphMuscles.setVisibility(View.GONE);
			rlGraphWeight.setVisibility(View.GONE);
		}
		else if(getIsGraph()==IsGraph.Water)
		{
			rlGraphWater.setVisibility(View.VISIBLE);
			rlGraphWeight.setVisibility(View.GONE);
			rlGraphMuscles.setVisibility(View.GONE);
			rlGraphBF.setVisibility(View.GONE);
		}
		else 
		{
			rlGraphMuscles.setVisibility(View.VISIBLE);
			rlGraphWater.setVisibility(View.GONE);
			rlGraphWeight.setVisibility(View.GONE);
			rlGraphBF.setVisibility(View.GONE);
		}
	}

	/**
	 * Compares the stored spinner text with the four label strings; if the spinner array's text
	 * differs from those labels, nothing changes.
	 */
	private void setVisibilityForGraph(){

		if(spinnerItem.equals(getResources().getString(R.string.Common_lbl_Weight)))
		{
			setIsGraph(IsGraph.Weight);
			getVisibilityForGraph();
		}
		else if(spinnerItem.equals(getResources().getString(R.string.Common_lbl_BodyFat)))
		{
			setIsGraph(IsGraph.BodyFat);
			getVisibilityForGraph();
		}
		else if(spinnerItem.equals(getResources().getString(R.string.Common_lbl_Water)))
		{
			setIsGraph(IsGraph.Water);
			getVisibilityForGraph();
		}
		else if(spinnerItem.equals(getResources().getString(R.string.Common_lbl_Muscles)))
		{
			setIsGraph(IsGraph.Muscles);
			getVisibilityForGraph();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		setScaleGraph(parent.getItemAtPosition(position).toString());
		setVisibilityForGraph();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onDestroyView() {
		// Stops tracking the load before the views are torn down; setMeasurement also returns
		// early if the fragment has lost its activity.
		destroyAsync(fetchDataAsync);
		super.onDestroyView();
	}

	@Subscribe
	public void onUpdateGraph(UpdateScalePortraitGraphEvent updateScalePortraitGraphEvent){
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					fetchData();
					// Clears the graph update flag so the next onResume does not reload the same
					// data again, unless another flag is set.
					Constants.isGewichtGraphNeedToUpdate = false;
				}
			});
		}
	}

	private void setScaleGraph(String selectedItem)
	{
		spinnerItem= selectedItem;
	}
}
