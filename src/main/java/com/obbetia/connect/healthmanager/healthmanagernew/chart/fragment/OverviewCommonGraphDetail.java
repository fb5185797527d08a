/*
 * Builds and shows one detail chart for a single measurement kind, chosen by the device class
 * (blood pressure, pulse, glucose, sleep, activity, scale, temperature, water, pulse oximeter,
 * ECG), over a day, week, month, year or pregnancy period. getInstance stores the display settings
 * and flags the page for loading. initVariables creates the data helper for the class and a
 * default ChartProperty. loadData then fetches JSON points, collects their values into two sorted
 * sets, adds goal bounds, picks chart types, header text and y-axis limits, and updateView puts a
 * new GraphView in the layout. The shared valueToDisplayLTR slots feed the value and unit labels
 * held by the parent fragment; they are filled first from the data and later from taps on the
 * graph.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment;

import static com.obbetia.connect.healthmanager.core.util.Constants.USER_ID;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Enumeration.ChartType;
import com.obbetia.connect.healthmanager.core.util.Enumeration.TabMode;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GlucoseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseAreaDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.graphview.GraphView;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ChartProperty;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.DetailGraphDisplay;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.Goal;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.GraphModeDays;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.Header;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.PregnanciesGoal;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.XYPropertyOption;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.CustomFontUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OverviewCommonGraphDetail extends HMBaseViewBindingFragment implements View.OnClickListener, GraphView.GraphClickInterface {
    /**
     * Used as the log tag, and in onClick as the name passed to isCurrentFragment to recognise
     * this fragment as the one on screen.
     */
    private static final String TAG = "OverviewCommonGraphDetail";
    private final Logger log = LoggerFactory.getLogger(OverviewCommonGraphDetail.class);

    /**
     * Container for the chart area. It holds either the current GraphView or the no-measurement
     * placeholder, and every update removes its children before adding the new view.
     */
    private LinearLayout llBloodPressureGraphCommon;
    /**
     * Rebuilt by each updateView call and null until the first build. setDefault and onResume test
     * it and its chartProperty to decide whether a chart exists or the placeholder must be shown.
     */
    private GraphView gv;

    /**
     * Display settings passed in through getInstance: tab mode, device class, detail mode and
     * display name. Most branches in this class compare the display name against string resources,
     * so a change to one of those strings changes which branch runs.
     */
    private DetailGraphDisplay detailGraph;
    private ChartProperty chartProperty;
    /**
     * Both options get the same label, bold font name and regular typeface in initVariables, and
     * loadData attaches them to chartProperty before each draw.
     */
    private XYPropertyOption xPropertyOption, yPropertyOption;
    private DashboardActivity activity;
    /**
     * jsonArray holds a single series; jsonArrays holds several series when a helper returns more
     * than one (blood pressure pulse, pulse, sleep, pregnancy scale). setChartPropertyData uses
     * jsonArrays whenever it is non-null and ignores jsonArray in that case.
     */
    private JSONArray jsonArray, jsonArrays[];
    private GraphModeDays graphModeDays;
    private TabMode tabMode;
    private Enumeration.DeviceClassesName deviceClassName;

    /**
     * Position of this page in the parent's pager. updatePagerView and onResume refresh the header
     * labels only when the parent's current index equals this value, so pages off screen never
     * overwrite the shared labels.
     */
    private int pagerIndex;
    private OverviewCommonGraphDetailFragment frgGraphDetail;
    /**
     * Integer y values of the loaded data plus goal bounds. Being a TreeSet, it stays sorted and
     * ignores duplicates, so first() and last() give the minimum and maximum and re-scanning the
     * same data does not change it.
     */
    private TreeSet<Integer> minMaxValues;
    /**
     * Float counterpart of minMaxValues, used for temperature, scale, water, activity distance and
     * glucose shown in mmol_L, plus float goal values and pregnancy range bounds.
     */
    private TreeSet<Float> floatMinMaxValues;
    /**
     * Rounding steps handed to GraphView when the axis limits are set: index 0 for the minimum,
     * where 0 makes the axis start at zero, and index 1 for the maximum. loadData overrides them
     * for sleep, activity, temperature and water.
     */
    private int[] minMaxValuesRound;

    /**
     * Three text slots for the header. Slots 0 and 1 carry the two candle values in blood pressure
     * pulse mode, slot 2 the main value. null means not yet filled, which updateMinMax relies on;
     * an empty string makes setHeaderValue skip that label.
     */
    private String[] valueToDisplayLTR;

    // Helper
    private BlutDruckDataHelper blutDruckDataHelper;
    private PulseAreaDataHelper pulseAreaDataHelper;
    private GewichtDataHelper gewichtDataHelper;
    private GlucoseDataHelper glucoseDataHelper;
    private ActivitySensorDataHelper activitySensorDataHelper;
    private PulseDataHelper pulseDataHelper;
    private SleepDataHelper sleepDataHelper;
    private WaterDataHelper waterDataHelper;
    private TemperatureDataHelper temperatureDataHelper;

    /**
     * Factory used instead of a constructor so the caller can hand over live objects (activity,
     * parent fragment, display settings, date range) that are not put into a Bundle. Tab mode and
     * device class are copied out of detailGraphDisplay at this point.
     */
    public static OverviewCommonGraphDetail getInstance(DashboardActivity activity, OverviewCommonGraphDetailFragment frgGraphDetail, int pagerIndex, String frgTabName, DetailGraphDisplay detailGraphDisplay, GraphModeDays graphModeDays) {
        OverviewCommonGraphDetail overviewCommonGraphDetail = new OverviewCommonGraphDetail();
        overviewCommonGraphDetail.activity = activity;
        overviewCommonGraphDetail.frgTabName = frgTabName;
        overviewCommonGraphDetail.tabMode = detailGraphDisplay.getTabMode();
        overviewCommonGraphDetail.detailGraph = detailGraphDisplay;
        overviewCommonGraphDetail.deviceClassName = detailGraphDisplay.getDeviceClassName();
        overviewCommonGraphDetail.graphModeDays = graphModeDays;
        overviewCommonGraphDetail.frgGraphDetail = frgGraphDetail;
        overviewCommonGraphDetail.pagerIndex = pagerIndex;
        // Set to true so the next initVariables rebuilds all state and loadData fetches data;
        // onResume clears it once, after which later resumes only redraw.
        overviewCommonGraphDetail.requireToLoadData = true;
        return overviewCommonGraphDetail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain llBloodPressureGraphCommon, which initViews looks up.
        return inflater.inflate(R.layout.frg_overview_common_graph_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base-class handling of the new view runs only when isMemberAlive(TAG, detailGraph)
        // returns true; otherwise it is skipped and the view stays as inflated.
        if (isMemberAlive(TAG, detailGraph))
            super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initViews(View view) {
        // Only the chart container is taken from this fragment's own view; all header labels live
        // in frgGraphDetail.
        llBloodPressureGraphCommon = view.findViewById(R.id.llBloodPressureGraphCommon);
    }

    @Override
    public void initVariables() {
        // Replaces the activity stored by getInstance with the one this fragment is attached to
        // now, so resource lookups below use the current host.
        activity = (DashboardActivity) getActivity();

        // Fresh null slots let updateMinMax take the first positive value of the new data instead
        // of keeping text from an earlier load.
        valueToDisplayLTR = new String[3];

        // State is rebuilt on a first load, or when any piece is missing after the view was
        // recreated. Otherwise the existing chart, sets and helpers are kept, so onResume can
        // redraw without fetching again.
        if (requireToLoadData || chartProperty == null || gv == null || minMaxValues == null) {
            minMaxValues = new TreeSet<>();
            floatMinMaxValues = new TreeSet<>();
            // Start values for the axis rounding steps; loadData may replace either entry for a
            // given class and display name.
            minMaxValuesRound = new int[]{10, 5};

            // The activity helper is created for every class, the other helpers only for their own
            // class, so a setXData method for another class would meet a null helper. ECG gets the
            // blood pressure helper because loadData sends ECG to setBloodPressureData.
            activitySensorDataHelper = new ActivitySensorDataHelper(activity);
            if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.BloodPressureClass) {
                blutDruckDataHelper = new BlutDruckDataHelper(activity);
            }
            if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.PulseClass) {
                pulseAreaDataHelper = new PulseAreaDataHelper(activity);
            }
            if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.BloodGlucoseClass) {
                glucoseDataHelper = new GlucoseDataHelper(activity);
            }
            if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.TemperatureClass) {
                temperatureDataHelper = new TemperatureDataHelper(activity);
            }
            if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.DiagnosticScaleClass) {
                gewichtDataHelper = new GewichtDataHelper(activity);
            }
            if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.PulseOximeterClass) {
                pulseDataHelper = new PulseDataHelper(activity);
            }
            if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.SleepClass) {
                sleepDataHelper = new SleepDataHelper(activity);
            }
            if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.WaterClass) {
                waterDataHelper = new WaterDataHelper(activity);
            }
            if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.ECGClass) {
                blutDruckDataHelper = new BlutDruckDataHelper(activity);
            }

            // Base chart settings come from Utilities. Activity and water start as bars and every
            // other class as a line; loadData may change the type again, for example for blood
            // pressure pulse, pulse and sleep.
            chartProperty = Utilities.setDefaultChartPropertyForBP(activity);
            chartProperty.setType(detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.ActivitySensorClass || detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.WaterClass ? Enumeration.ChartType.BAR : Enumeration.ChartType.LINE);
            chartProperty.setyAxisPosition(Enumeration.Postions.RIGHT);

            // Both axis options carry the same systolic label text and fonts; only the font
            // settings differ from the defaults.
            xPropertyOption = new XYPropertyOption();
            xPropertyOption.setPropertyName(activity.getResources().getString(R.string.BPDataListScreen_lbl_Sys));
            xPropertyOption.setFontName(activity.getResources().getString(R.string.fontName_firaSans_bold));
            xPropertyOption.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));

            yPropertyOption = new XYPropertyOption();
            yPropertyOption.setPropertyName(activity.getResources().getString(R.string.BPDataListScreen_lbl_Sys));
            yPropertyOption.setFontName(activity.getResources().getString(R.string.fontName_firaSans_bold));
            yPropertyOption.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));
        }
    }

    /**
     * Refreshes the header labels for this page once it becomes the visible one. When called after
     * an orientation change it first rebuilds the display slots from the stored arrays.
     */
    public void updatePagerView(int position, boolean byOrientationChange) {

        // Returns unless the fragment has been initialised and position is this page's index, so a
        // pager callback for another page leaves the shared labels alone.
        if (activity == null || floatMinMaxValues == null || minMaxValues == null || position != pagerIndex || detailGraph == null)
            return;

        if (TextUtils.isEmpty(detailGraph.getNameToDisplay()))
            return;

        // Passing false to setChartPropertyData refills the value slots and the min/max sets from
        // jsonArray or jsonArrays without handing the data to chartProperty again. The TreeSets
        // ignore the repeated values, so the axis range is unchanged.
        if (byOrientationChange && minMaxValues != null) {
            valueToDisplayLTR = new String[3];
            setChartPropertyData(false);
        }
        setHeaderValue();
    }


    /**
     * Shown when there is nothing to plot: it writes the date and name, blanks all six value and
     * unit labels, and puts the placeholder layout in the chart area when no usable GraphView
     * exists.
     */
    private void setDefault() {
        setDayModeDate();
        setHeaderName();
        frgGraphDetail.tvCommonGraphDetailMeasurementOneValue.setText("");
        frgGraphDetail.tvCommonGraphDetailMeasurementOneUnit.setText("");
        frgGraphDetail.tvCommonGraphDetailMeasurementTwoValue.setText("");
        frgGraphDetail.tvCommonGraphDetailMeasurementTwoUnit.setText("");
        frgGraphDetail.tvCommonGraphDetailMeasurementThreeValue.setText("");
        frgGraphDetail.tvCommonGraphDetailMeasurementThreeUnit.setText("");
        // An existing graph that still has its chartProperty is kept on screen; only the labels
        // are cleared.
        if (gv == null || gv.chartProperty == null) {
            LayoutInflater inflater;
            inflater = LayoutInflater.from(activity);
            // Inflating with a null parent drops the root's layout parameters from XML, so
            // MATCH_PARENT parameters are set by hand before the view is added.
            View newView = inflater.inflate(R.layout.no_measurement_common_layout, null);
            newView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            llBloodPressureGraphCommon.removeAllViews();
            llBloodPressureGraphCommon.addView(newView);
        }
    }

    /**
     * The date label is visible only on the Day tab, because the other tabs show a range in the
     * parent fragment.
     */
    private void setDayModeDate() {
        if (tabMode.getValue() == TabMode.Day.getValue()) {
            frgGraphDetail.tvCommonDate.setVisibility(View.VISIBLE);
            try {
                // startDateInFormat is parsed with DATE_FORMAT_YYYYMMDD and re-formatted with
                // sdfDateDisplay. On ParseException the raw string is shown, so the label never
                // stays blank in Day mode.
                frgGraphDetail.tvCommonDate.setText(sdfDateDisplay.format(Constants.DATE_FORMAT_YYYYMMDD.parse(graphModeDays.startDateInFormat)));
            } catch (ParseException e) {
                App.error(TAG, "setHeaderValue", e);
                log.error(TAG, "setHeaderValue", e);

                frgGraphDetail.tvCommonDate.setText(graphModeDays.startDateInFormat);
            }
        } else {
            frgGraphDetail.tvCommonDate.setVisibility(View.GONE);
        }

    }

    /**
     * Pulse oximeter and pulse pages take their title from the graph detail mode; every other
     * class uses the display name. A pulse oximeter mode other than SpO2 or Pulse, or a pulse mode
     * outside the four listed, leaves the previous text in place.
     */
    private void setHeaderName() {
        if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.PulseOximeterClass) {
            if (detailGraph.getGraphDetailMode() == Enumeration.GraphDetailMode.SpO2) {
                frgGraphDetail.tvCommonGraphDetailMeasurementName.setText(activity.getResources().getString(R.string.DiaryOverview_lbl_Spo2));
            } else if (detailGraph.getGraphDetailMode() == Enumeration.GraphDetailMode.Pulse) {
                frgGraphDetail.tvCommonGraphDetailMeasurementName.setText(activity.getResources().getString(R.string.PO_lbl_Pulse));
            }
        } else if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.PulseClass) {
            if (detailGraph.getGraphDetailMode() == Enumeration.GraphDetailMode.PulseAll) {
                frgGraphDetail.tvCommonGraphDetailMeasurementName.setText(activity.getResources().getString(R.string.Common_lbl_Puls));
            } else if (detailGraph.getGraphDetailMode() == Enumeration.GraphDetailMode.PulseMax) {
                frgGraphDetail.tvCommonGraphDetailMeasurementName.setText(activity.getResources().getString(R.string.OverviewPulseGraph_lbl_MaxPulse));
            } else if (detailGraph.getGraphDetailMode() == Enumeration.GraphDetailMode.PulseMin) {
                frgGraphDetail.tvCommonGraphDetailMeasurementName.setText(activity.getResources().getString(R.string.OverviewPulseGraph_lbl_MinPulse));
            } else if (detailGraph.getGraphDetailMode() == Enumeration.GraphDetailMode.PulseAvg) {
                frgGraphDetail.tvCommonGraphDetailMeasurementName.setText(activity.getResources().getString(R.string.OverviewPulseGraph_lbl_AvgPulse));
            }
        } else {
            frgGraphDetail.tvCommonGraphDetailMeasurementName.setText(detailGraph.getNameToDisplay());
        }
    }

    /**
     * Writes the date, the name and the three value slots into the parent's labels, with units
     * chosen by device class, detail mode, display name and the user's unit settings. Slots that
     * are null or empty leave their labels unchanged.
     */
    private void setHeaderValue() {
        setDayModeDate();
        setHeaderName();
        // With no collected values (empty data, or data with no positive y values) the value
        // labels keep whatever they showed before.
        if (minMaxValues.size() > 0 || floatMinMaxValues.size() > 0) {
            if (!TextUtils.isEmpty(valueToDisplayLTR[0])) {
                // Slot text such as "72.0" is parsed as a float and printed with
                // decimalFormatWithoutDecimal. Only blood pressure gets the mmHg unit on the first
                // two slots; every other class clears that unit label.
                frgGraphDetail.tvCommonGraphDetailMeasurementOneValue.setText(decimalFormatWithoutDecimal.format(Float.parseFloat(valueToDisplayLTR[0])));
                frgGraphDetail.tvCommonGraphDetailMeasurementOneUnit.setText(detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.BloodPressureClass ? activity.getResources().getString(R.string.Common_lbl_UnitMmhg) : "");
            }
            if (!TextUtils.isEmpty(valueToDisplayLTR[1])) {
                frgGraphDetail.tvCommonGraphDetailMeasurementTwoValue.setText(decimalFormatWithoutDecimal.format(Float.parseFloat(valueToDisplayLTR[1])));
                frgGraphDetail.tvCommonGraphDetailMeasurementTwoUnit.setText(detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.BloodPressureClass ? activity.getResources().getString(R.string.Common_lbl_UnitMmhg) : "");
            }
            if (!TextUtils.isEmpty(valueToDisplayLTR[2])) {
                // The third slot is first written without decimals; several class branches below
                // overwrite this text with their own format, so the branch order decides the final
                // text.
                frgGraphDetail.tvCommonGraphDetailMeasurementThreeValue.setText(decimalFormatWithoutDecimal.format(Float.parseFloat(valueToDisplayLTR[2])));
                if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.BloodPressureClass) {
                    // For blood pressure the unit is bpm when the display name equals either of
                    // the two pulse labels, and mmHg otherwise.
                    frgGraphDetail.tvCommonGraphDetailMeasurementThreeUnit.setText(activity.getResources().getString(detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewBPGraph_lbl_Pulse)) || detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewGraphDetail_lbl_BPPulse)) ? R.string.Common_lbl_UnitBpm : R.string.Common_lbl_UnitMmhg));
                } else if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.BloodGlucoseClass) {
                    // With mg_dL the whole-number text from above is kept. Any other setting is
                    // shown as mmol with one decimal, for example "5.64" becomes 5.6 if that
                    // format rounds to one place.
                    if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
                        frgGraphDetail.tvCommonGraphDetailMeasurementThreeUnit.setText(activity.getResources().getString(R.string.Common_lbl_UnitMgdL));
                    } else {
                        frgGraphDetail.tvCommonGraphDetailMeasurementThreeValue.setText(decimalFormatForOnePrecision.format(Float.parseFloat(valueToDisplayLTR[2])));
                        frgGraphDetail.tvCommonGraphDetailMeasurementThreeUnit.setText(activity.getResources().getString(R.string.Common_lbl_GlucoseUnitmmol));
                    }
                } else if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.PulseOximeterClass) {
                    // SpO2 is shown as a percentage, any other pulse oximeter mode as bpm.
                    frgGraphDetail.tvCommonGraphDetailMeasurementThreeUnit.setText(detailGraph.getGraphDetailMode() == Enumeration.GraphDetailMode.SpO2 ? activity.getResources().getString(R.string.percentage) : activity.getResources().getString(R.string.Common_lbl_UnitBpm));
                } else if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.PulseClass) {
                    frgGraphDetail.tvCommonGraphDetailMeasurementThreeUnit.setText(activity.getResources().getString(R.string.Common_lbl_UnitBpm));
                } else if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.SleepClass) {
                    // Sleep values are minutes. "450.0" is rounded to 450 and turned into time
                    // text by Utilities.convertMinutesIntoTime with the flag set to true.
                    frgGraphDetail.tvCommonGraphDetailMeasurementThreeValue.setText(Utilities.convertMinutesIntoTime(Math.round(Float.parseFloat(valueToDisplayLTR[2])), true));
                    frgGraphDetail.tvCommonGraphDetailMeasurementThreeUnit.setText(activity.getResources().getString(R.string.Common_lbl_SleepUnit));
                } else if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.ActivitySensorClass) {
                    // Activity units depend on the display name. Distance gets one decimal and km
                    // or miles by METRIC_FORMAT, calories get kcal, steps get no unit text, and
                    // time is shown like sleep minutes.
                    if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Distance))) {
                        frgGraphDetail.tvCommonGraphDetailMeasurementThreeValue.setText("" + frgGraphDetail.decimalFormatForOnePrecision.format(Float.parseFloat(valueToDisplayLTR[2])));
                        frgGraphDetail.tvCommonGraphDetailMeasurementThreeUnit.setText(Constants.METRIC_FORMAT.equals(Constants.METRIC) ? activity.getResources().getString(R.string.Common_lbl_UnitKm) : activity.getResources().getString(R.string.Common_lbl_mileUnit));
                    } else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewActivityGraph_lbl_Calories))) {
                        frgGraphDetail.tvCommonGraphDetailMeasurementThreeUnit.setText(activity.getResources().getString(R.string.Common_lbl_UnitKcal));
                        // Rounded before formatting, so "312.7" calories shows as 313.
                        frgGraphDetail.tvCommonGraphDetailMeasurementThreeValue.setText("" + decimalFormatWithoutDecimal.format(Math.round(Float.parseFloat(valueToDisplayLTR[2]))));
                    } else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewActivityGraph_lbl_Steps))) {
                        frgGraphDetail.tvCommonGraphDetailMeasurementThreeValue.setText("" + decimalFormatWithoutDecimal.format(Math.round(Float.parseFloat(valueToDisplayLTR[2]))));
                    } else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewActivityGraph_lbl_Time))) {
                        frgGraphDetail.tvCommonGraphDetailMeasurementThreeValue.setText(Utilities.convertMinutesIntoTime(Math.round(Float.parseFloat(valueToDisplayLTR[2])), true));
                        frgGraphDetail.tvCommonGraphDetailMeasurementThreeUnit.setText(activity.getResources().getString(R.string.Common_lbl_SleepUnit));
                    }
                } else if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.DiagnosticScaleClass) {
                    // Scale values get one decimal. The unit is kg or lb by METRIC_FORMAT in
                    // Weight mode and a percentage in any other scale mode.
                    frgGraphDetail.tvCommonGraphDetailMeasurementThreeValue.setText(decimalFormatForOnePrecision.format(Float.parseFloat(valueToDisplayLTR[2])));
                    frgGraphDetail.tvCommonGraphDetailMeasurementThreeUnit.setText(activity.getResources().getString(detailGraph.getGraphDetailMode() == Enumeration.GraphDetailMode.Weight ? (Constants.METRIC_FORMAT.equals(Constants.METRIC) ? R.string.Common_lbl_UnitKg : R.string.Common_lbl_UnitLb) : R.string.percentage));
                } else if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.TemperatureClass) {
                    // In Temperature mode the unit follows TEMPERATURE_FORMAT, Fahrenheit or
                    // Celsius; any other mode under this class shows a percentage.
                    frgGraphDetail.tvCommonGraphDetailMeasurementThreeValue.setText(decimalFormatForOnePrecision.format(Float.parseFloat(valueToDisplayLTR[2])));
                    frgGraphDetail.tvCommonGraphDetailMeasurementThreeUnit.setText(activity.getResources().getString(detailGraph.getGraphDetailMode() == Enumeration.GraphDetailMode.Temperature ? (Constants.TEMPERATURE_FORMAT.equals("Fahrenheit") ? R.string.Common_lbl_UnitFahrenheit : R.string.Common_lbl_UnitCelsius) : R.string.percentage));
                } else if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.WaterClass) {
                    // Water uses three decimals, and the unit follows
                    // Constants.isDisplayWaterUnitLiter: liters or fluid ounces.
                    frgGraphDetail.tvCommonGraphDetailMeasurementThreeValue.setText(decimalFormatForThreePrecision.format(Float.parseFloat(valueToDisplayLTR[2])));
                    frgGraphDetail.tvCommonGraphDetailMeasurementThreeUnit.setText(activity.getResources().getString(Constants.isDisplayWaterUnitLiter() ? R.string.Common_lbl_UnitLiter : R.string.Common_lbl_UnitFlOz));
                }
            }
        }
    }

    @Override
    public void addListeners() {
        // The back arrow belongs to the host activity's toolbar; onClick checks which fragment is
        // current before it acts.
        activity.ivToolbarBack.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Data is fetched only when getInstance or a fresh instance flagged the page; on a
        // flag-free pass nothing is reloaded and the previous chart stays.
        if (requireToLoadData) {
            if (deviceClassName != null && tabMode != null) {
                // Both sets are emptied before fetching, so values from an earlier load cannot
                // widen the axis. setScaleData adds pregnancy range values after this point.
                minMaxValues.clear();
                floatMinMaxValues.clear();
                // Picks the fetch method by device class. Each fetch method sets jsonArray,
                // jsonArrays or both, and setChartPropertyData reads them next.
                if (deviceClassName.getValue().equals(Enumeration.DeviceClassesName.BloodPressureClass.getValue())) {
                    setBloodPressureData();
                } else if (deviceClassName.getValue().equals(Enumeration.DeviceClassesName.SleepClass.getValue())) {
                    setSleepData();
                } else if (deviceClassName.getValue().equals(Enumeration.DeviceClassesName.ActivitySensorClass.getValue())) {
                    setActivityData();
                } else if (deviceClassName.getValue().equals(Enumeration.DeviceClassesName.BloodGlucoseClass.getValue())) {
                    setBGData();
                } else if (deviceClassName.getValue().equals(Enumeration.DeviceClassesName.PulseClass.getValue())) {
                    setPulseData();
                } else if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.PulseOximeterClass) {
                    setPulseOxyJSONArray();
                } else if (deviceClassName.getValue().equals(Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue())) {
                    setScaleData();
                } else if (deviceClassName.getValue().equals(Enumeration.DeviceClassesName.TemperatureClass.getValue())) {
                    setTemperatureData();
                } else if (deviceClassName.getValue().equals(Enumeration.DeviceClassesName.WaterClass.getValue())) {
                    setWaterData();
                }
                // ECG has no branch in the chain above and is handled here with the blood pressure
                // fetch.
                if (deviceClassName.getValue().equals(Enumeration.DeviceClassesName.ECGClass.getValue())) {
                    setBloodPressureData();
                }
                // Goals, styling and axis limits are applied only when the data was accepted and
                // at least one value was collected; otherwise the placeholder and blank labels are
                // shown.
                if (setChartPropertyData(true) && (minMaxValues.size() > 0 || floatMinMaxValues.size() > 0)) {

                    // Goal settings are read for the end date of the shown period, keyed by the
                    // device class value.
                    GoalSettings goalSettings = GoalSettingsDataHelper.getGoalSettingsData(graphModeDays.endDateInFormat, deviceClassName.getValue(), false);

                    // Starts from the default goal from Utilities; the class-specific setters
                    // below fill its range or single goal value.
                    Goal goal = Utilities.getDefaultGoalPropertyForBP(activity);

                    // Each goal setter also adds its bounds to minMaxValues or floatMinMaxValues,
                    // so the y-axis computed below also covers the goal band, not only the
                    // measurements.
                    if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.BloodPressureClass) {
                        setGoalBP(goalSettings, goal);
                    } else if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.BloodGlucoseClass) {
                        setGoalBG(goalSettings, goal);
                    } else if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.PulseOximeterClass) {
                        setGoalPO(goalSettings, goal);
                    } else if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.PulseClass) {
                        setGoalPulse(goalSettings, goal);
                    } else if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.DiagnosticScaleClass) {
                        // The scale goal is applied only when setScaleData did not build the
                        // two-series pregnancy chart. setGoalScale can return null when the shown
                        // weight is close to the goal.
                        if(jsonArrays == null || jsonArrays.length < 2)
                            goal = setGoalScale(goalSettings, goal);
                    } else if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.ActivitySensorClass) {
                        setGoalActivity(goalSettings, goal);
                    } else if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.SleepClass && tabMode.getValue() != TabMode.Day.getValue()) {
                        setGoalSleep(goalSettings, goal);
                    } else if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.TemperatureClass) {
                        setGoalTemperature(goalSettings, goal);
                    } else if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.WaterClass) {
                        setGoalWater(goalSettings, goal);
                    } else if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.ECGClass) {
                        setGoalBP(goalSettings, goal);
                    }
                    // goal is null only after setGoalScale dropped it; chartProperty then keeps
                    // whatever goal it already holds.
                    if (goal != null) {
                        chartProperty.setGoal(goal);
                    }
                    chartProperty.setSkipStep(detailGraph.getTabMode().getSkipStep());
                    chartProperty.setxSkipStep(detailGraph.getTabMode().getXSkipStep());
                    chartProperty.setxProperty(xPropertyOption);
                    chartProperty.setyProperty(yPropertyOption);
                    // Four y steps for most charts; the sleep Day branch lowers this to three.
                    chartProperty.setyStepSize(4);

                    Header header = new Header();

                    chartProperty.setCanvasBackgroundColor(activity.getResources().getColor(R.color.white));

                    if (deviceClassName.getValue().equals(Enumeration.DeviceClassesName.BloodPressureClass.getValue())) {
                        // Blood pressure pulse mode draws two series, scatter-line points plus
                        // candles joined by vertical lines, matching the two arrays kept by
                        // setBloodPressureData.
                        if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewGraphDetail_lbl_BPPulse))) {
                            chartProperty.setRequireVerticalLineBetPoints(true);
                            chartProperty.setType(ChartType.SCATTER_LINE, ChartType.CANDLE);
                        }
                        chartProperty.setBaseLineColor(activity.getResources().getColor(R.color.background_min_max_range));
                        header.setHeaderText(activity.getResources().getString(R.string.Common_lbl_BloodPressure));
                    } else if (deviceClassName.getValue().equals(Enumeration.DeviceClassesName.BloodGlucoseClass.getValue())) {
                        header.setHeaderText(activity.getResources().getString(R.string.Common_lbl_BloodGlucose));
                    } else if (deviceClassName.getValue().equals(Enumeration.DeviceClassesName.PulseClass.getValue())) {
                        // The combined pulse page draws three series, two SCATTERR series and one
                        // line, with the first line chart dashed. The other pulse modes only get a
                        // header text.
                        if (detailGraph.getGraphDetailMode() == Enumeration.GraphDetailMode.PulseAll && detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewPulseGraph_lbl_Pulsebpm))) {
                            header.setHeaderText(activity.getResources().getString(R.string.Common_lbl_Puls));
                            chartProperty.getLinecharts()[0].setLineType("dash");
                            chartProperty.setType(ChartType.SCATTERR, ChartType.SCATTERR, ChartType.LINE);
                        } else if (detailGraph.getGraphDetailMode() == Enumeration.GraphDetailMode.PulseMax) {
                            header.setHeaderText(activity.getResources().getString(R.string.Input_lbl_PulseMax));
                        } else if (detailGraph.getGraphDetailMode() == Enumeration.GraphDetailMode.PulseMin) {
                            header.setHeaderText(activity.getResources().getString(R.string.Input_lbl_PulseMin));
                        } else if (detailGraph.getGraphDetailMode() == Enumeration.GraphDetailMode.PulseAvg) {
                            header.setHeaderText(activity.getResources().getString(R.string.Input_lbl_PulseAvg));
                        }
                    } else {
                        if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.SleepClass) {
                            header.setHeaderText(activity.getResources().getString(R.string.Common_lbl_Sleep));
                            // Sleep values are minutes, so the chart converts them to hours for
                            // labels; the axis rounding becomes 0 for the minimum and 60 for the
                            // maximum.
                            chartProperty.isRequireToConvertMinutesToHour = true;
                            chartProperty.setBaseLineColor(activity.getResources().getColor(R.color.gray4_f));
                            chartProperty.setGridLineColor(activity.getResources().getColor(R.color.gray4_f));
                            chartProperty.setShowGoalLine(true);
                            minMaxValuesRound[0] = 0;
                            minMaxValuesRound[1] = 60;
                            // Weeks, months and years show three stacked bar series. The Day tab
                            // shows a sleep time line instead.
                            if (tabMode.getValue() != TabMode.Day.getValue()) {
                                chartProperty.setType(ChartType.BAR, ChartType.BAR, ChartType.BAR);
                            } else {
                                // x labels are spread by data length: ypc is length/6, giving 2 to
                                // 5 labels, and the skip step is length/(labels-1). For length
                                // 120, ypc is 20, so 3 labels and a skip step of 60.
                                int length = chartProperty.getData().length();
                                int yLabelCount;
                                float ypc = (float) length / 6;
                                if (ypc <= 10)
                                    yLabelCount = 2;
                                else if (ypc <= 20)
                                    yLabelCount = 3;
                                else if (ypc <= 30)
                                    yLabelCount = 4;
                                else
                                    yLabelCount = 5;
                                chartProperty.setxSkipStep(length / (yLabelCount - 1));
                                chartProperty.setType(ChartType.SLEEP_TIME_LINE, ChartType.SLEEP_TIME_LINE, ChartType.SLEEP_TIME_LINE);
                                chartProperty.setyStepSize(3);
                                // Adding 3 makes the y maximum at least 3 before rounding, so the
                                // three y steps set above are always available.
                                minMaxValues.add(3);
                                header.setHeaderText(activity.getResources().getString(R.string.Common_lbl_WholeDay));
                                // The minimum step stays 0 from above, so this Day chart's axis
                                // starts at zero and its maximum is rounded with a step of 1.
                                minMaxValuesRound[1] = 1;
                            }
                        } else if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.ActivitySensorClass) {
                            // The goal line is turned off for activity by default and turned back
                            // on only for steps.
                            chartProperty.setShowGoalLine(false);
                            header.setHeaderText(activity.getResources().getString(R.string.Common_lbl_Activity));
                            if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewActivityGraph_lbl_Steps))) {
                                chartProperty.isRequireToConvertMetterToKm = false;
                                chartProperty.setShowGoalLine(true);
                                minMaxValuesRound[0] = 0;
                                minMaxValuesRound[1] = 1000;
                            } else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Distance)) || detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewActivityGraph_lbl_Time))) {
                                // Distance and time share this branch. The two flags choose
                                // distance formatting or minute-to-hour conversion, and the
                                // maximum is rounded to 1 for distance or 60 for time.
                                chartProperty.isRequireToFormatDistance = detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Distance));
                                chartProperty.isRequireToConvertMinutesToHour = detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewActivityGraph_lbl_Time));
                                minMaxValuesRound[0] = 0;
                                minMaxValuesRound[1] = detailGraph.getNameToDisplay().equals(getResources().getString(R.string.OverviewGraphDetail_lbl_Distance)) ? 1 : 60;
                            } else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewActivityGraph_lbl_Calories))) {
                                // Calories get their own formatting flag and round the maximum to
                                // 10.
                                chartProperty.isRequireToFormatCalorie = true;
                                minMaxValuesRound[0] = 0;
                                minMaxValuesRound[1] = 10;
                            }
                        } else if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.DiagnosticScaleClass && Enumeration.GraphDetailMode.Weight == detailGraph.getGraphDetailMode()) {
                            header.setHeaderText(activity.getResources().getString(R.string.Common_lbl_Weight));
                            // For weight, the goal line shows only when chartProperty holds a goal
                            // after the goal step above.
                            chartProperty.setShowGoalLine(chartProperty.getGoal() != null);
                        } else if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.PulseOximeterClass) {
                            header.setHeaderText(activity.getResources().getString(R.string.Common_lbl_PulseOximeter));

                        } else if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.TemperatureClass) {
                            header.setHeaderText(activity.getResources().getString(R.string.Common_lbl_Temperature));
                            // Temperature rounds its maximum to 2; the minimum is set separately
                            // in the axis block below.
                            minMaxValuesRound[1] = 2;
                        } else if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.WaterClass) {
                            if (tabMode.getValue() == TabMode.Day.getValue()) {
                                // On the Day tab water labels every fourth x step of the usual
                                // skip.
                                chartProperty.setxSkipStep(detailGraph.getTabMode().getXSkipStep() * 4);
                            }
                            chartProperty.setShowGoalLine(false);
                            header.setHeaderText(activity.getResources().getString(R.string.Common_lbl_Water));
                            // The goal line and a zero-based axis are used only when the display
                            // name equals the current water unit label.
                            if (detailGraph.getNameToDisplay().equals(Constants.isDisplayWaterUnitLiter() ? activity.getResources().getString(R.string.Common_lbl_UnitLiter) : activity.getResources().getString(R.string.Common_lbl_UnitFlOz))) {
                                chartProperty.setShowGoalLine(true);
                                minMaxValuesRound[0] = 0;
                                minMaxValuesRound[1] = 0;
                            }
                        }
                    }

                    chartProperty.setHeader(header);

                    if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.ActivitySensorClass && detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Distance))) {
                        // Distance values are kept in the float set, so the limits come from
                        // floatMinMaxValues. The minimum is 0 here because the distance branch
                        // above set minMaxValuesRound[0] to 0.
                        chartProperty.setMinYAxisValue(minMaxValuesRound[0] != 0 ? GraphView.setGraphYAxisMinValue(floatMinMaxValues.first(), minMaxValuesRound[0]) : 0);
                        chartProperty.setMaxYAxisValue(GraphView.setGraphYAxisMaxValue(floatMinMaxValues.last(), minMaxValuesRound[1], true));
                    } else if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.PulseOximeterClass && detailGraph.getGraphDetailMode() == Enumeration.GraphDetailMode.SpO2) {
                        // SpO2 is capped at 100 before rounding. The minimum is rounded by 10, and
                        // the last flag is true when the spread is below 10; for values 92 to 98
                        // the spread is 6, so it is true.
                        chartProperty.setMaxYAxisValue(GraphView.setGraphYAxisMaxValue(minMaxValues.last() <= 100 ? minMaxValues.last() : 100, minMaxValuesRound[1], true));
                        chartProperty.setMinYAxisValue(GraphView.setGraphYAxisMinValue(minMaxValues.first(), 10, (minMaxValues.last() - minMaxValues.first()) < 10));
                    } else if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.DiagnosticScaleClass && detailGraph.getGraphDetailMode() == Enumeration.GraphDetailMode.Weight && isPregScaleMode()) {
                        // The pregnancy weight chart mixes data and range values, so getMinValue
                        // and getMaxValue look at both sets, with fixed steps 2 and 1.
                        chartProperty.setMinYAxisValue(minMaxValuesRound[0] != 0 ? GraphView.setGraphYAxisMinValue(getMinValue(), 2f) : 0);
                        chartProperty.setMaxYAxisValue(GraphView.setGraphYAxisMaxValue(getMaxValue(), 1f));
                    } else if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.TemperatureClass && floatMinMaxValues.size() > 0) {
                        // The minimum starts at 34 °C or the same temperature in Fahrenheit, 93.2,
                        // is raised to the lowest value if that is higher, then lowered by a third
                        // of the span. With data 36.2 to 38.0 and a rounded maximum of 40, it is
                        // 36.2 - 3.8/3, about 34.93.
                        chartProperty.setMaxYAxisValue(GraphView.setGraphYAxisMaxValue(floatMinMaxValues.last(), minMaxValuesRound[1]));
                        chartProperty.setMinYAxisValue((Constants.TEMPERATURE_FORMAT.equalsIgnoreCase("Celsius") ? 34 : 93.2f));
                        chartProperty.setMinYAxisValue(floatMinMaxValues.first() > chartProperty.getMinYAxisValue() ? floatMinMaxValues.first() : chartProperty.getMinYAxisValue());
                        chartProperty.setMinYAxisValue(chartProperty.getMinYAxisValue() - ((chartProperty.getMaxYAxisValue() - chartProperty.getMinYAxisValue()) / 3));
                    } else if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.WaterClass && floatMinMaxValues.size() > 0) {
                        // Water starts at minMaxValuesRound[0] (0 when the unit branch above
                        // matched) and rounds the float maximum with a step of 0.1.
                        chartProperty.setMinYAxisValue(minMaxValuesRound[0]);
                        chartProperty.setMaxYAxisValue(GraphView.setGraphYAxisMaxValue(floatMinMaxValues.last(), 0.1f, true));
                    } else {
                        // Default path: the minimum is 0 when the minimum step is 0, otherwise the
                        // rounded lowest value from both sets. Sleep and activity pass true as the
                        // extra flag when rounding the maximum.
                        chartProperty.setMinYAxisValue(minMaxValuesRound[0] != 0 ? GraphView.setGraphYAxisMinValue(getMinValue(), minMaxValuesRound[0]) : 0);
                        chartProperty.setMaxYAxisValue(detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.SleepClass || detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.ActivitySensorClass ? GraphView.setGraphYAxisMaxValue(getMaxValue(), minMaxValuesRound[1], true) : GraphView.setGraphYAxisMaxValue(getMaxValue(), minMaxValuesRound[1]));
                    }
                    // false marks this draw as a fresh load, not an orientation change, so
                    // updatePagerView does not rebuild the slots.
                    updateView(false);
                } else {
                    setDefault();
                }
            }
        }
    }

    /**
     * Smallest value across both sets. Ints {60, 80} with floats {55.5} give 55.5; with both sets
     * empty it returns 0.
     */
    private float getMinValue() {
        if (minMaxValues.size() > 0 && floatMinMaxValues.size() > 0)
            return minMaxValues.first() < floatMinMaxValues.first() ? minMaxValues.first() : floatMinMaxValues.first();
        else if (floatMinMaxValues.size() > 0)
            return floatMinMaxValues.first();
        else if (minMaxValues.size() > 0)
            return minMaxValues.first();
        else
            return 0;
    }

    /**
     * Largest value across both sets. Ints {60, 80} with floats {95.2} give 95.2; with both sets
     * empty it returns 0.
     */
    private float getMaxValue() {
        if (minMaxValues.size() > 0 && floatMinMaxValues.size() > 0)
            return minMaxValues.last() > floatMinMaxValues.last() ? minMaxValues.last() : floatMinMaxValues.last();
        else if (floatMinMaxValues.size() > 0)
            return floatMinMaxValues.last();
        else if (minMaxValues.size() > 0)
            return minMaxValues.last();
        else
            return 0;
    }

    /**
     * Builds a new GraphView from the current chartProperty each time instead of reusing the old
     * one. It registers this fragment for tap callbacks and replaces whatever the container held.
     */
    private void updateView(boolean byOrientationChange) {
        gv = new GraphView(activity, chartProperty);
        gv.frg = this;
        gv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        gv.setGraphCallbacksListener(this);
        llBloodPressureGraphCommon.removeAllViews();
        llBloodPressureGraphCommon.addView(gv);
        // Uses the parent's current pager index, so the header is refreshed only when this page is
        // the one showing.
        updatePagerView(frgGraphDetail.getCurrentPagerIndex(), byOrientationChange);
    }

    @Override
    public void postInitViews() {

    }

    /**
     * On the first resume after a load the flag is cleared and nothing is redrawn. On later
     * resumes the page redraws from the stored chartProperty, or shows the placeholder when no
     * graph exists and this page is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!requireToLoadData) {
            if (gv == null || gv.chartProperty == null) {
                if (frgGraphDetail != null && frgGraphDetail.getCurrentPagerIndex() == pagerIndex)
                    setDefault();
            } else {
                // true asks updatePagerView to rebuild the header slots from the stored arrays.
                updateView(true);
            }
        } else {
            requireToLoadData = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Back is forwarded only while the activity's current fragment is this one or
        // CommonBaseFragmentFourTab, so taps meant for other screens are ignored.
        if (v.getId() == R.id.ivToolbarBack && (activity.isCurrentFragment(CommonBaseFragmentFourTab.TAG) || activity.isCurrentFragment(OverviewCommonGraphDetail.TAG))) {
            activity.onBackPressed();
        }
    }

    /**
     * Receives the values of a tapped graph point and shows them in the header.
     */
    @Override
    public void onClickGraph(Float points[]) {
        // A null point array, or a tap on the sleep Day time line, leaves the header as it is.
        if (points == null || (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.SleepClass && tabMode.getValue() == TabMode.Day.getValue())) {
            return;
        }

        // Slots 0 and 1 become empty so setHeaderValue skips them unless the branch below fills
        // them; their labels keep their earlier text.
        valueToDisplayLTR[0] = valueToDisplayLTR[1] = "";
        if (points.length > 4) {
            // Blood pressure pulse mode reads the main value from index 4 and the two candle
            // values from indexes 5 and 6, each only when the array is long enough.
            if (detailGraph.getDeviceClassName() == Enumeration.DeviceClassesName.BloodPressureClass && detailGraph.getGraphDetailMode() == Enumeration.GraphDetailMode.BloodPressurePulse && points.length > 4) {
                valueToDisplayLTR[2] = "" + points[4];
                if (points.length > 5)
                    valueToDisplayLTR[0] = "" + points[5];
                if (points.length > 6)
                    valueToDisplayLTR[1] = "" + points[6];
            } else if ((!detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.Common_lbl_Sleep)) && detailGraph.getDeviceClassName() != Enumeration.DeviceClassesName.SleepClass) || points.length <= 5) {
                // For non-sleep pages, or arrays of at most five entries, index 4 is used. Steps
                // and calories are rounded, so 1234.6 becomes "1235".
                valueToDisplayLTR[2] = detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewActivityGraph_lbl_Steps)) || detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewActivityGraph_lbl_Calories)) ? "" + Math.round(points[4]) : "" + points[4];
            } else {
                // Sleep pages with more than five entries take index 5, rounded to whole minutes.
                valueToDisplayLTR[2] = "" + Math.round(points[5]);
            }
        } else {
            // Short arrays (four entries or fewer) carry the main value at index 2 and optional
            // extra values at 3 and 4.
            valueToDisplayLTR[2] = "" + points[2];
            if (points.length > 3)
                valueToDisplayLTR[0] = "" + points[3];
            if (points.length > 4)
                valueToDisplayLTR[1] = "" + points[4];
        }
        setHeaderValue();
    }

    /**
     * Fetches blood pressure or ECG data for the tab. Day uses hourly data from the start date,
     * Week and Month use daily data over the start and end dates, and Year uses monthly data with
     * the monthly-formatted dates. The display name selects the series mode.
     */
    void setBloodPressureData() {
        if (tabMode.getValue() == TabMode.Day.getValue()) {
            // A display name that matches none of the four labels leaves jsonArrays as it was.
            if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewGraphDetail_lbl_BPPulse)))
                jsonArrays = blutDruckDataHelper.getBPHourlyGraphData(USER_ID, graphModeDays.startDateInFormat, Enumeration.TabMode.Day.getDaysForDetailedGraph(),
                        Enumeration.GraphDetailMode.BloodPressurePulse.getValue());
            else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewBPGraph_lbl_Systole)))
                jsonArrays = blutDruckDataHelper.getBPHourlyGraphData(USER_ID, graphModeDays.startDateInFormat, Enumeration.TabMode.Day.getDaysForDetailedGraph(),
                        Enumeration.GraphDetailMode.Systole.getValue());
            else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewBPGraph_lbl_Diastole)))
                jsonArrays = blutDruckDataHelper.getBPHourlyGraphData(USER_ID, graphModeDays.startDateInFormat, Enumeration.TabMode.Day.getDaysForDetailedGraph(),
                        Enumeration.GraphDetailMode.DiaStole.getValue());
            else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewBPGraph_lbl_Pulse)))
                jsonArrays = blutDruckDataHelper.getBPHourlyGraphData(USER_ID, graphModeDays.startDateInFormat, Enumeration.TabMode.Day.getDaysForDetailedGraph(),
                        Enumeration.GraphDetailMode.BPPulse.getValue());
        } else if (tabMode.getValue() == TabMode.Week.getValue()) {
            if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewGraphDetail_lbl_BPPulse)))
                jsonArrays = blutDruckDataHelper.getBPDailyGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, Enumeration.TabMode.Week.getDaysForDetailedGraph(),
                        Enumeration.GraphDetailMode.BloodPressurePulse.getValue());
            else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewBPGraph_lbl_Systole)))
                jsonArrays = blutDruckDataHelper.getBPDailyGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, Enumeration.TabMode.Week.getDaysForDetailedGraph(),
                        Enumeration.GraphDetailMode.Systole.getValue());
            else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewBPGraph_lbl_Diastole)))
                jsonArrays = blutDruckDataHelper.getBPDailyGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, Enumeration.TabMode.Week.getDaysForDetailedGraph(),
                        Enumeration.GraphDetailMode.DiaStole.getValue());
            else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewBPGraph_lbl_Pulse)))
                jsonArrays = blutDruckDataHelper.getBPDailyGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, Enumeration.TabMode.Week.getDaysForDetailedGraph(),
                        Enumeration.GraphDetailMode.BPPulse.getValue());
        } else if (tabMode.getValue() == TabMode.Month.getValue()) {
            if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewGraphDetail_lbl_BPPulse)))
                jsonArrays = blutDruckDataHelper.getBPDailyGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, Enumeration.TabMode.Month.getDaysForDetailedGraph(),
                        Enumeration.GraphDetailMode.BloodPressurePulse.getValue());
            else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewBPGraph_lbl_Systole)))
                jsonArrays = blutDruckDataHelper.getBPDailyGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, Enumeration.TabMode.Month.getDaysForDetailedGraph(),
                        Enumeration.GraphDetailMode.Systole.getValue());
            else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewBPGraph_lbl_Diastole)))
                jsonArrays = blutDruckDataHelper.getBPDailyGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, Enumeration.TabMode.Month.getDaysForDetailedGraph(),
                        Enumeration.GraphDetailMode.DiaStole.getValue());
            else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewBPGraph_lbl_Pulse)))
                jsonArrays = blutDruckDataHelper.getBPDailyGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, Enumeration.TabMode.Month.getDaysForDetailedGraph(),
                        Enumeration.GraphDetailMode.BPPulse.getValue());
        } else if (tabMode.getValue() == TabMode.Year.getValue()) {
            if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewGraphDetail_lbl_BPPulse)))
                jsonArrays = blutDruckDataHelper.getBPMonthlyGraphData(USER_ID, graphModeDays.startDateInFormatMonthly, graphModeDays.endDateInFormatMonthly, Enumeration.TabMode.Year.getDaysForDetailedGraph(),
                        Enumeration.GraphDetailMode.BloodPressurePulse.getValue());
            else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewBPGraph_lbl_Systole)))
                jsonArrays = blutDruckDataHelper.getBPMonthlyGraphData(USER_ID, graphModeDays.startDateInFormatMonthly, graphModeDays.endDateInFormatMonthly, Enumeration.TabMode.Year.getDaysForDetailedGraph(),
                        Enumeration.GraphDetailMode.Systole.getValue());
            else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewBPGraph_lbl_Diastole)))
                jsonArrays = blutDruckDataHelper.getBPMonthlyGraphData(USER_ID, graphModeDays.startDateInFormatMonthly, graphModeDays.endDateInFormatMonthly, Enumeration.TabMode.Year.getDaysForDetailedGraph(),
                        Enumeration.GraphDetailMode.DiaStole.getValue());
            else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewBPGraph_lbl_Pulse)))
                jsonArrays = blutDruckDataHelper.getBPMonthlyGraphData(USER_ID, graphModeDays.startDateInFormatMonthly, graphModeDays.endDateInFormatMonthly, Enumeration.TabMode.Year.getDaysForDetailedGraph(),
                        Enumeration.GraphDetailMode.BPPulse.getValue());
        }

        // Blood pressure pulse keeps every returned series. Other modes swap jsonArrays for a
        // one-element array holding the first series and set jsonArray to that same series, so
        // later code sees exactly one series.
        if (jsonArrays != null)
            if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewGraphDetail_lbl_BPPulse)))
                jsonArray = jsonArrays[0];
            else
                jsonArray = (jsonArrays = new JSONArray[]{jsonArrays[0]})[0];
    }

    /**
     * The three colours are passed to the helper for the sleep series. Day uses hourly data, Week
     * and Month daily data, and any other tab monthly data.
     */
    void setSleepData() {
        int[] sleepColors = new int[]{activity.getResources().getColor(R.color.grey5_G),
                activity.getResources().getColor(R.color.secondary1_r),
                activity.getResources().getColor(R.color.secondary0)};
        if (tabMode.getValue() == TabMode.Day.getValue()) {
            jsonArrays = sleepDataHelper.getSleepHourlyGraphData(Constants.DATE_FORMAT_YYYYMMDD, sdfTime24, Constants.USER_ID, graphModeDays.startDateInFormat, sleepColors);
            // On the Day tab slot 2 is filled from the helper's maximum before updateMinMax runs;
            // updateMinMax later writes the same maximum again for Day.
            valueToDisplayLTR[2] = sleepDataHelper.getMaxValue() + "";
        } else if (tabMode.getValue() == TabMode.Week.getValue()) {
            jsonArrays = sleepDataHelper.getSleepDailyGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, Enumeration.TabMode.Week.getDaysForDetailedGraph(), sleepColors);
        } else if (tabMode.getValue() == TabMode.Month.getValue()) {
            jsonArrays = sleepDataHelper.getSleepDailyGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, Enumeration.TabMode.Month.getDaysForDetailedGraph(), sleepColors);
        } else {
            jsonArrays = sleepDataHelper.getSleepMonthlyGraphData(USER_ID, graphModeDays.startDateInFormatMonthly, graphModeDays.endDateInFormatMonthly, Enumeration.TabMode.Year.getDaysForDetailedGraph(), sleepColors);
        }
    }

    /**
     * Glucose, temperature and water follow the same tab split: hourly for Day, daily for Week and
     * Month, monthly otherwise, each filling jsonArray only.
     */
    void setBGData() {
        if (tabMode.getValue() == TabMode.Day.getValue()) {
            jsonArray = glucoseDataHelper.getBGHourlyGraphData(USER_ID, graphModeDays.startDateInFormat, Enumeration.TabMode.Day.getDaysForDetailedGraph());
        } else if (tabMode.getValue() == TabMode.Week.getValue()) {
            jsonArray = glucoseDataHelper.getBGDailyGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, Enumeration.TabMode.Week.getDaysForDetailedGraph());
        } else if (tabMode.getValue() == TabMode.Month.getValue()) {
            jsonArray = glucoseDataHelper.getBGDailyGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, Enumeration.TabMode.Month.getDaysForDetailedGraph());
        } else {
            jsonArray = glucoseDataHelper.getBGMonthlyGraphData(USER_ID, graphModeDays.startDateInFormatMonthly, graphModeDays.endDateInFormatMonthly, Enumeration.TabMode.Year.getDaysForDetailedGraph());
        }
    }

    void setTemperatureData() {
        if (tabMode.getValue() == TabMode.Day.getValue()) {
            jsonArray = temperatureDataHelper.getTemperatureHourlyGraphData(USER_ID, graphModeDays.startDateInFormat, Enumeration.TabMode.Day.getDaysForDetailedGraph());
        } else if (tabMode.getValue() == TabMode.Week.getValue()) {
            jsonArray = temperatureDataHelper.getTemperatureDailyGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, Enumeration.TabMode.Week.getDaysForDetailedGraph());
        } else if (tabMode.getValue() == TabMode.Month.getValue()) {
            jsonArray = temperatureDataHelper.getTemperatureDailyGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, Enumeration.TabMode.Month.getDaysForDetailedGraph());
        } else {
            jsonArray = temperatureDataHelper.getTemperatureMonthlyGraphData(USER_ID, graphModeDays.startDateInFormatMonthly, graphModeDays.endDateInFormatMonthly, Enumeration.TabMode.Year.getDaysForDetailedGraph());
        }
    }

    private void setWaterData() {
        if (tabMode.getValue() == TabMode.Day.getValue()) {
            // Water passes the bar fill colour so the helper can colour its points.
            jsonArray = waterDataHelper.getWaterHourlyGraphData(USER_ID, graphModeDays.startDateInFormat, Enumeration.TabMode.Day.getDaysForDetailedGraph(), getResources().getColor(R.color.line_bar_fill));

        } else if (tabMode.getValue() == TabMode.Week.getValue()) {
            jsonArray = waterDataHelper.getWaterMeasurementGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, Enumeration.TabMode.Week.getDaysForDetailedGraph(), getResources().getColor(R.color.line_bar_fill));

        } else if (tabMode.getValue() == TabMode.Month.getValue()) {
            jsonArray = waterDataHelper.getWaterMeasurementGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, Enumeration.TabMode.Month.getDaysForDetailedGraph(), getResources().getColor(R.color.line_bar_fill));

        } else {
            jsonArray = waterDataHelper.getWaterMeasurementMonthlyGraphData(USER_ID, graphModeDays.startDateInFormatMonthly, graphModeDays.endDateInFormatMonthly, Enumeration.TabMode.Year.getDaysForDetailedGraph(), getResources().getColor(R.color.line_bar_fill));

        }
    }

    /**
     * On the Day tab only the steps series is fetched; for other display names jsonArray keeps its
     * previous contents. Week, Month and Year fetch steps, distance, calories or duration by
     * display name.
     */
    void setActivityData() {
        if (tabMode.getValue() == TabMode.Day.getValue()) {
            if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewActivityGraph_lbl_Steps)))
                jsonArray = activitySensorDataHelper.getActivityHourlyGraphData(Constants.USER_ID, graphModeDays.startDateInFormat, TabMode.Day.getDaysForDetailedGraph(), Enumeration.ActivityDetailedGraph.Step.getValues(), getResources().getColor(R.color.line_bar_fill));
        } else if (tabMode.getValue() == TabMode.Week.getValue()) {
            if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewActivityGraph_lbl_Steps)))
                jsonArray = activitySensorDataHelper.getActivityDailyGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, Enumeration.TabMode.Week.getDaysForDetailedGraph(), Enumeration.ActivityDetailedGraph.Step.getValues(), getResources().getColor(R.color.line_bar_fill));
            else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Distance)))
                jsonArray = activitySensorDataHelper.getActivityDailyGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, Enumeration.TabMode.Week.getDaysForDetailedGraph(), Enumeration.ActivityDetailedGraph.Distance.getValues(), getResources().getColor(R.color.line_bar_fill));
            else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewActivityGraph_lbl_Calories)))
                jsonArray = activitySensorDataHelper.getActivityDailyGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, Enumeration.TabMode.Week.getDaysForDetailedGraph(), Enumeration.ActivityDetailedGraph.Calories.getValues(), getResources().getColor(R.color.line_bar_fill));
            else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewActivityGraph_lbl_Time)))
                jsonArray = activitySensorDataHelper.getActivityDailyGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, Enumeration.TabMode.Week.getDaysForDetailedGraph(), Enumeration.ActivityDetailedGraph.Duration.getValues(), getResources().getColor(R.color.line_bar_fill));
        } else if (tabMode.getValue() == TabMode.Month.getValue()) {
            if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewActivityGraph_lbl_Steps)))
                jsonArray = activitySensorDataHelper.getActivityDailyGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, Enumeration.TabMode.Month.getDaysForDetailedGraph(), Enumeration.ActivityDetailedGraph.Step.getValues(), getResources().getColor(R.color.line_bar_fill));
            else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Distance)))
                jsonArray = activitySensorDataHelper.getActivityDailyGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, Enumeration.TabMode.Month.getDaysForDetailedGraph(), Enumeration.ActivityDetailedGraph.Distance.getValues(), getResources().getColor(R.color.line_bar_fill));
            else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewActivityGraph_lbl_Calories)))
                jsonArray = activitySensorDataHelper.getActivityDailyGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, Enumeration.TabMode.Month.getDaysForDetailedGraph(), Enumeration.ActivityDetailedGraph.Calories.getValues(), getResources().getColor(R.color.line_bar_fill));
            else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewActivityGraph_lbl_Time)))
                jsonArray = activitySensorDataHelper.getActivityDailyGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, Enumeration.TabMode.Month.getDaysForDetailedGraph(), Enumeration.ActivityDetailedGraph.Duration.getValues(), getResources().getColor(R.color.line_bar_fill));
        } else if (tabMode.getValue() == TabMode.Year.getValue()) {
            if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewActivityGraph_lbl_Steps)))
                jsonArray = activitySensorDataHelper.getActivitiyMonthlyGraphData(USER_ID, graphModeDays.startDateInFormatMonthly, graphModeDays.endDateInFormatMonthly, Enumeration.TabMode.Year.getDaysForDetailedGraph(), Enumeration.ActivityDetailedGraph.Step.getValues(), getResources().getColor(R.color.line_bar_fill));
            else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Distance)))
                jsonArray = activitySensorDataHelper.getActivitiyMonthlyGraphData(USER_ID, graphModeDays.startDateInFormatMonthly, graphModeDays.endDateInFormatMonthly, Enumeration.TabMode.Year.getDaysForDetailedGraph(), Enumeration.ActivityDetailedGraph.Distance.getValues(), getResources().getColor(R.color.line_bar_fill));
            else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewActivityGraph_lbl_Calories)))
                jsonArray = activitySensorDataHelper.getActivitiyMonthlyGraphData(USER_ID, graphModeDays.startDateInFormatMonthly, graphModeDays.endDateInFormatMonthly, Enumeration.TabMode.Year.getDaysForDetailedGraph(), Enumeration.ActivityDetailedGraph.Calories.getValues(), getResources().getColor(R.color.line_bar_fill));
            else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewActivityGraph_lbl_Time)))
                jsonArray = activitySensorDataHelper.getActivitiyMonthlyGraphData(USER_ID, graphModeDays.startDateInFormatMonthly, graphModeDays.endDateInFormatMonthly, Enumeration.TabMode.Year.getDaysForDetailedGraph(), Enumeration.ActivityDetailedGraph.Duration.getValues(), getResources().getColor(R.color.line_bar_fill));
        }
    }

    /**
     * Fetches pulse series by display name, with a different mode string for combined, max,
     * average and min pulse. Each tab logs a debug line first.
     */
    void setPulseData() {
        if (tabMode.getValue() == TabMode.Day.getValue()) {
            App.debug("Currently in", "Currently in ==== PulseArea Day");

            if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewPulseGraph_lbl_Pulsebpm)))
                jsonArrays = pulseAreaDataHelper.getPulseAreaHourlyGraphData(USER_ID, graphModeDays.startDateInFormat, TabMode.Day.getDaysForDetailedGraph(), "PulseAreaCommon");
            else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewPulseGraph_lbl_MaxPulsebpm)))
                jsonArrays = pulseAreaDataHelper.getPulseAreaHourlyGraphData(USER_ID, graphModeDays.startDateInFormat, TabMode.Day.getDaysForDetailedGraph(), "PulseAreaMax");
            else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewPulseGraph_lbl_AvgPulsebpm)))
                jsonArrays = pulseAreaDataHelper.getPulseAreaHourlyGraphData(USER_ID, graphModeDays.startDateInFormat, TabMode.Day.getDaysForDetailedGraph(), "PulseAreaAvg");
            else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewPulseGraph_lbl_MinPulsebpm)))
                jsonArrays = pulseAreaDataHelper.getPulseAreaHourlyGraphData(USER_ID, graphModeDays.startDateInFormat, TabMode.Day.getDaysForDetailedGraph(), "PulseAreaMin");
        } else if (tabMode.getValue() == TabMode.Week.getValue()) {
            App.debug("Currently in", "Currently in ==== PulseArea Week");

            if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewPulseGraph_lbl_Pulsebpm)))
                jsonArrays = pulseAreaDataHelper.getPulseAreaDailyGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, Enumeration.TabMode.Week.getDaysForDetailedGraph(), "PulseAreaCommon");
            else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewPulseGraph_lbl_MaxPulsebpm)))
                jsonArrays = pulseAreaDataHelper.getPulseAreaDailyGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, Enumeration.TabMode.Week.getDaysForDetailedGraph(), "PulseAreaMax");
            else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewPulseGraph_lbl_AvgPulsebpm)))
                jsonArrays = pulseAreaDataHelper.getPulseAreaDailyGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, Enumeration.TabMode.Week.getDaysForDetailedGraph(), "PulseAreaAvg");
            else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewPulseGraph_lbl_MinPulsebpm)))
                jsonArrays = pulseAreaDataHelper.getPulseAreaDailyGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, Enumeration.TabMode.Week.getDaysForDetailedGraph(), "PulseAreaMin");
        } else if (tabMode.getValue() == TabMode.Month.getValue()) {
            App.debug("Currently in", "Currently in ==== PulseArea Month");

            if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewPulseGraph_lbl_Pulsebpm)))
                jsonArrays = pulseAreaDataHelper.getPulseAreaDailyGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, Enumeration.TabMode.Month.getDaysForDetailedGraph(), "PulseAreaCommon");
            else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewPulseGraph_lbl_MaxPulsebpm)))
                jsonArrays = pulseAreaDataHelper.getPulseAreaDailyGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, Enumeration.TabMode.Month.getDaysForDetailedGraph(), "PulseAreaMax");
            else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewPulseGraph_lbl_AvgPulsebpm)))
                jsonArrays = pulseAreaDataHelper.getPulseAreaDailyGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, Enumeration.TabMode.Month.getDaysForDetailedGraph(), "PulseAreaAvg");
            else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewPulseGraph_lbl_MinPulsebpm)))
                jsonArrays = pulseAreaDataHelper.getPulseAreaDailyGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, Enumeration.TabMode.Month.getDaysForDetailedGraph(), "PulseAreaMin");
        } else if (tabMode.getValue() == TabMode.Year.getValue()) {
            App.debug("Currently in", "Currently in ==== PulseArea Year");

            if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewPulseGraph_lbl_Pulsebpm)))
                jsonArrays = pulseAreaDataHelper.getPulseAreaMonthlyGraphData(USER_ID, graphModeDays.startDateInFormatMonthly, graphModeDays.endDateInFormatMonthly, Enumeration.TabMode.Year.getDaysForDetailedGraph(), "PulseAreaCommon");
            else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewPulseGraph_lbl_MaxPulsebpm)))
                jsonArrays = pulseAreaDataHelper.getPulseAreaMonthlyGraphData(USER_ID, graphModeDays.startDateInFormatMonthly, graphModeDays.endDateInFormatMonthly, Enumeration.TabMode.Year.getDaysForDetailedGraph(), "PulseAreaMax");
            else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewPulseGraph_lbl_AvgPulsebpm)))
                jsonArrays = pulseAreaDataHelper.getPulseAreaMonthlyGraphData(USER_ID, graphModeDays.startDateInFormatMonthly, graphModeDays.endDateInFormatMonthly, Enumeration.TabMode.Year.getDaysForDetailedGraph(), "PulseAreaAvg");
            else if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewPulseGraph_lbl_MinPulsebpm)))
                jsonArrays = pulseAreaDataHelper.getPulseAreaMonthlyGraphData(USER_ID, graphModeDays.startDateInFormatMonthly, graphModeDays.endDateInFormatMonthly, Enumeration.TabMode.Year.getDaysForDetailedGraph(), "PulseAreaMin");
        }

        // The combined pulse page keeps all returned series (three chart types are set for it in
        // loadData); the other modes are cut down to the first series, as in setBloodPressureData.
        if (jsonArrays != null)
            if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewPulseGraph_lbl_Pulsebpm)))
                jsonArray = jsonArrays[0];
            else
                jsonArray = (jsonArrays = new JSONArray[]{jsonArrays[0]})[0];
    }

    /**
     * Tab modes are compared by identity; any tab other than Day, Week or Month, Pregnant
     * included, goes to the monthly fetch.
     */
    private void setPulseOxyJSONArray() {
        if (detailGraph.getTabMode() == TabMode.Day)
            jsonArray = pulseDataHelper.getPulseOxiHourlyGraphData(USER_ID, graphModeDays.startDateInFormat, detailGraph.getTabMode(), detailGraph.getGraphDetailMode());
        else if (detailGraph.getTabMode() == TabMode.Week || detailGraph.getTabMode() == TabMode.Month)
            jsonArray = pulseDataHelper.getPulseOxiDailyGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, detailGraph.getTabMode(), detailGraph.getGraphDetailMode());
        else
            jsonArray = pulseDataHelper.getPulseOxiMonthlyGraphData(USER_ID, graphModeDays.startDateInFormatMonthly, graphModeDays.endDateInFormatMonthly, detailGraph.getTabMode(), detailGraph.getGraphDetailMode());
    }

    /**
     * Scans the fetched series to fill the min/max sets and display slots, and, when called from
     * loadData, hands the data and per-series counts to chartProperty. Returns false only when
     * there is no single series with records and no multi-series array.
     */
    private boolean setChartPropertyData(boolean isFromLoadData) {
        // jsonArray is not null or Length 0 or jsonArrays has value
        if ((jsonArray == null || jsonArray.length() == 0) && jsonArrays == null)
            return false;

        // count records for y point > 0
        int[] yCounts = jsonArrays != null ? new int[jsonArrays.length] : new int[1];

        // yCounts has one slot per series in jsonArrays, or a single slot for jsonArray, each
        // counting records with a positive y value.
        if (jsonArrays != null)
            for (int i = 0; i < jsonArrays.length; i++) {
                // On the combined pulse page slot 2 is reset before the third series is scanned,
                // so the header shows that series' first positive value instead of one from the
                // first two.
                if (detailGraph != null && detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewPulseGraph_lbl_Pulsebpm)) && i == 2)
                    valueToDisplayLTR[2] = null;
                yCounts[i] = updateMinMax(yCounts[i], jsonArrays[i]);
            }
        else
            yCounts[0] = updateMinMax(yCounts[0], jsonArray);

        // An orientation-change pass only refreshes sets and slots; chartProperty's data and
        // counts stay as they were.
        if (isFromLoadData) {
            if (jsonArrays != null)
                chartProperty.setData(jsonArrays);
            else
                chartProperty.setData(jsonArray);

            chartProperty.setyCounts(yCounts);
        }

        return true;
    }

    /**
     * Walks one series and returns yCount plus the number of records whose yValue is positive and
     * whose candle, if present, has a positive end. Every positive yValue also goes into the int
     * or float set, and fills empty display slots.
     */
    private int updateMinMax(int yCount, JSONArray jsonArray) {

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // yValue is exists and yvalue > 0
                if (jsonObject.has("yValue") && jsonObject.getDouble("yValue") > 0) {
                    // Records without a candle count on yValue alone; records with one count only
                    // if isYCandleRecordFound sees a positive end, so zero-filled pregnancy ranges
                    // are not counted.
                    if (!jsonObject.has("yValueCandle") || isYCandleRecordFound(jsonObject))
                        yCount++;

                    // For sleep the first positive record fills slot 2, from the second series at
                    // the same index when there is more than one series. On the Day tab the
                    // helper's maximum replaces it.
                    if (deviceClassName.getValue().equals(Enumeration.DeviceClassesName.SleepClass.getValue())) {
                        if (valueToDisplayLTR[2] == null) {
                            if (jsonArrays != null && jsonArrays.length > 1)
                                valueToDisplayLTR[2] = "" + jsonArrays[1].getJSONObject(i).getInt("yValue");
                            else
                                valueToDisplayLTR[2] = "" + jsonObject.getInt("yValue");
                            if (sleepDataHelper != null) {
                                if (tabMode.getValue() == TabMode.Day.getValue())
                                    valueToDisplayLTR[2] = "" + sleepDataHelper.getMaxValue();
                            }
                        }
                    } else {
                        // Blood pressure pulse records carry both candle ends in a nested
                        // yValueCandle object. Both go into minMaxValues, and the first record
                        // fills slots 0 and 1.
                        if (deviceClassName.getValue().equals(Enumeration.DeviceClassesName.BloodPressureClass.getValue()) && detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewGraphDetail_lbl_BPPulse))) {
                            JSONObject jsonObjectChild = jsonObject.getJSONObject("yValueCandle");
                            minMaxValues.add(jsonObjectChild.getInt("yValueCandle1"));
                            minMaxValues.add(jsonObjectChild.getInt("yValueCandle2"));

                            if (valueToDisplayLTR[0] == null)
                                valueToDisplayLTR[0] = "" + jsonObjectChild.getInt("yValueCandle1");
                            if (valueToDisplayLTR[1] == null)
                                valueToDisplayLTR[1] = "" + jsonObjectChild.getInt("yValueCandle2");
                        }

                        // Slot 2 takes the first positive yValue of the scan, as text such as
                        // "128.0".
                        if (valueToDisplayLTR[2] == null)
                            valueToDisplayLTR[2] = "" + jsonObject.getDouble("yValue");
                    }

                    // Temperature, scale, water, activity distance and glucose in mmol_L keep
                    // fractions in the float set. All other classes use getInt, which drops the
                    // fraction, so 72.9 becomes 72.
                    if (!deviceClassName.getValue().equals(Enumeration.DeviceClassesName.TemperatureClass.getValue()) && !deviceClassName.getValue().equals(Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue())
                            && !deviceClassName.getValue().equals(Enumeration.DeviceClassesName.WaterClass.getValue()) && !(deviceClassName.getValue().equals(Enumeration.DeviceClassesName.ActivitySensorClass.getValue()) && detailGraph.getNameToDisplay()
                            .equals(activity.getResources().getString(R.string.OverviewGraphDetail_lbl_Distance))) &&
                            !(deviceClassName.getValue().equals(Enumeration.DeviceClassesName.BloodGlucoseClass.getValue()) && Constants.DisplayUnit.equalsIgnoreCase("mmol_L")))
                        minMaxValues.add(jsonObject.getInt("yValue"));
                    else
                        floatMinMaxValues.add((float) jsonObject.getDouble("yValue"));
                }
            } catch (JSONException e) {
                // A malformed record is logged and the loop goes on with the next one; counts and
                // values already taken from that record stay.
                App.error(TAG, "setChartPropertyData", e);
                log.error(TAG, "setChartPropertyData", e);
            }
        }
        return yCount;
    }

    /**
     * True when the record has a nested candle with either end above zero; false for null, a
     * missing candle, or an unreadable one (the last is logged).
     */
    private boolean isYCandleRecordFound(JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.has("yValueCandle"))
            try {
                JSONObject jsonObjectChild = jsonObject.getJSONObject("yValueCandle");
                return (jsonObjectChild.getInt("yValueCandle1") > 0 || jsonObjectChild.getInt("yValueCandle2") > 0);
            } catch (JSONException e) {
                App.error(TAG, "isYCandleRecordFound", e);
            }
        return false;
    }

    private String getSleepTimeInHour(int minutes) {
        // Minute-to-time text with the flag set to false, where setHeaderValue passes true.
        return Utilities.convertMinutesIntoTime(minutes, false);
    }

    // BP
    private void setGoalBP(GoalSettings goalSettings, Goal goal) {
        // Blood pressure and ECG goals: the display name selects the systolic, diastolic or pulse
        // bounds. Both bounds go into minMaxValues and become the goal range; other names leave
        // goal unchanged.
        try {
            // A missing or empty goal string leaves the default goal and adds nothing to the axis
            // range.
            if (goalSettings == null || TextUtils.isEmpty(goalSettings.getGoal()))
                return;

            JSONObject jsonObjectGoalSetting = new JSONObject(goalSettings.getGoal());

            if (detailGraph.getNameToDisplay().equalsIgnoreCase(activity.getResources().getString(R.string.OverviewBPGraph_lbl_Systole))) {
                minMaxValues.add(Integer.parseInt(jsonObjectGoalSetting.getString("SystolicMin")));
                minMaxValues.add(Integer.parseInt(jsonObjectGoalSetting.getString("SystolicMax")));

                goal.setRange(new int[]{Integer.parseInt(jsonObjectGoalSetting.getString("SystolicMin")), Integer.parseInt(jsonObjectGoalSetting.getString("SystolicMax"))});
            } else if (detailGraph.getNameToDisplay().equalsIgnoreCase(activity.getResources().getString(R.string.OverviewBPGraph_lbl_Diastole))) {
                minMaxValues.add(Integer.parseInt(jsonObjectGoalSetting.getString("DiastolicMin")));
                minMaxValues.add(Integer.parseInt(jsonObjectGoalSetting.getString("DiastolicMax")));

                goal.setRange(new int[]{Integer.parseInt(jsonObjectGoalSetting.getString("DiastolicMin")), Integer.parseInt(jsonObjectGoalSetting.getString("DiastolicMax"))});
            } else if (detailGraph.getNameToDisplay().equalsIgnoreCase(activity.getResources().getString(R.string.OverviewBPGraph_lbl_Pulse))) {
                minMaxValues.add(Integer.parseInt(jsonObjectGoalSetting.getString("PulseMin")));
                minMaxValues.add(Integer.parseInt(jsonObjectGoalSetting.getString("PulseMax")));

                goal.setRange(new int[]{Integer.parseInt(jsonObjectGoalSetting.getString("PulseMin")), Integer.parseInt(jsonObjectGoalSetting.getString("PulseMax"))});
            }

        } catch (JSONException e) {
            App.error(TAG, "setGoalBP", e);
            log.error(TAG, "setGoalBP", e);
        }
    }

    /**
     * Glucose goal in the user's unit. With mg_dL the bounds are cut to ints, so "99.9" becomes
     * 99, and go into minMaxValues. Otherwise they stay floats in floatMinMaxValues and the float
     * range.
     */
    private void setGoalBG(GoalSettings goalSettings, Goal goal, int... unit) {
        try {
            if (goalSettings == null || TextUtils.isEmpty(goalSettings.getGoal()))
                return;

            JSONObject jsonObjectGoalSetting = new JSONObject(goalSettings.getGoal());
            if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
                minMaxValues.add((int) Float.parseFloat(jsonObjectGoalSetting.getString("SugarLevelMgdLMin")));
                minMaxValues.add((int) Float.parseFloat(jsonObjectGoalSetting.getString("SugarLevelMgDLMax")));

                goal.setRange(new int[]{(int) Float.parseFloat(jsonObjectGoalSetting.getString("SugarLevelMgdLMin")), (int) Float.parseFloat(jsonObjectGoalSetting.getString("SugarLevelMgDLMax"))});

            } else {
                floatMinMaxValues.add(Float.parseFloat(jsonObjectGoalSetting.getString("SugarLevelMmollMin")));
                floatMinMaxValues.add(Float.parseFloat(jsonObjectGoalSetting.getString("SugarLevelMmollMax")));

                goal.setRangeFloat(new float[]{Float.parseFloat(jsonObjectGoalSetting.getString("SugarLevelMmollMin")), Float.parseFloat(jsonObjectGoalSetting.getString("SugarLevelMmollMax"))});
            }

        } catch (JSONException e) {
            App.error(TAG, "setGoalPO", e);
            log.error(TAG, "setGoalPO", e);
        }
    }

    /**
     * Temperature goal bounds come from the Fahrenheit or Celsius keys by TEMPERATURE_FORMAT, and
     * feed both floatMinMaxValues and the float goal range.
     */
    private void setGoalTemperature(GoalSettings goalSettings, Goal goal, int... unit) {
        try {
            if (goalSettings == null || TextUtils.isEmpty(goalSettings.getGoal()))
                return;

            JSONObject jsonObjectGoalSetting = new JSONObject(goalSettings.getGoal());

            if (Constants.TEMPERATURE_FORMAT.equalsIgnoreCase("Fahrenheit")) {
                floatMinMaxValues.add(Float.parseFloat(jsonObjectGoalSetting.getString("FahrenheitMin")));
                floatMinMaxValues.add(Float.parseFloat(jsonObjectGoalSetting.getString("FahrenheitMax")));
                goal.setRangeFloat(new float[]{Float.parseFloat(jsonObjectGoalSetting.getString("FahrenheitMin")), Float.parseFloat(jsonObjectGoalSetting.getString("FahrenheitMax"))});
            } else {
                floatMinMaxValues.add(Float.parseFloat(jsonObjectGoalSetting.getString("CelsiusMin")));
                floatMinMaxValues.add(Float.parseFloat(jsonObjectGoalSetting.getString("CelsiusMax")));
                goal.setRangeFloat(new float[]{Float.parseFloat(jsonObjectGoalSetting.getString("CelsiusMin")), Float.parseFloat(jsonObjectGoalSetting.getString("CelsiusMax"))});
            }
        } catch (JSONException e) {
            App.error(TAG, "setGoalTemperature", e);
            log.error(TAG, "setGoalTemperature", e);
        }
    }

    // Pulseoxi
    private void setGoalPO(GoalSettings goalSettings, Goal goal) {
        // Only the SpO2 mode gets a goal range; the pulse mode of the oximeter adds nothing.
        try {
            if (goalSettings == null || TextUtils.isEmpty(goalSettings.getGoal()))
                return;

            JSONObject jsonObjectGoalSetting = new JSONObject(goalSettings.getGoal());

            if (detailGraph.getGraphDetailMode() == Enumeration.GraphDetailMode.SpO2) {
                // The insertion order does not matter, since the TreeSet sorts the bounds.
                minMaxValues.add(Integer.parseInt(jsonObjectGoalSetting.getString("SPO2Max")));
                minMaxValues.add(Integer.parseInt(jsonObjectGoalSetting.getString("SPO2Min")));

                goal.setRange(new int[]{Integer.parseInt(jsonObjectGoalSetting.getString("SPO2Min")), Integer.parseInt(jsonObjectGoalSetting.getString("SPO2Max"))});
            }
        } catch (JSONException e) {
            App.error(TAG, "setGoalPO", e);
            log.error(TAG, "setGoalPO", e);
        }
    }

    /**
     * Only the steps page has a goal. The single StepsGoal value is added to minMaxValues so the
     * axis reaches it, and becomes the goal value.
     */
    private void setGoalActivity(GoalSettings goalSettings, Goal goal) {
        try {
            if (goalSettings == null || TextUtils.isEmpty(goalSettings.getGoal()))
                return;

            JSONObject jsonObjectGoalSetting;
            if (detailGraph.getNameToDisplay().equals(activity.getResources().getString(R.string.OverviewActivityGraph_lbl_Steps))) {
                jsonObjectGoalSetting = new JSONObject(goalSettings.getGoal());

                minMaxValues.add(Integer.parseInt(jsonObjectGoalSetting.getString("StepsGoal")));
                goal.setGoal(Integer.parseInt(jsonObjectGoalSetting.getString("StepsGoal")));
            }
        } catch (JSONException e) {
            App.error(TAG, "setGoalActivity", e);
            log.error(TAG, "setGoalActivity", e);
        }
    }

    /**
     * The water goal is read from the liter or fl oz key by the unit setting and goes into the
     * float set as well as the goal.
     */
    private void setGoalWater(GoalSettings goalSettings, Goal goal) {
        try {
            if (goalSettings == null || TextUtils.isEmpty(goalSettings.getGoal()))
                return;

            JSONObject jsonObjectGoalSetting = new JSONObject(goalSettings.getGoal());
            floatMinMaxValues.add(Float.parseFloat(jsonObjectGoalSetting.getString(Constants.isDisplayWaterUnitLiter() ? "LiterWater" : "flozWater")));
            goal.setGoal(Float.parseFloat(jsonObjectGoalSetting.getString(!Constants.isDisplayWaterUnitLiter() ? "flozWater" : "LiterWater")));
        } catch (JSONException e) {
            App.error(TAG, "_setGoalWater", e);
            log.error(TAG + "_setGoalWater", e);
        }
    }

    /**
     * Sleep goal in minutes, added to minMaxValues so the bars' axis covers it even when every
     * night was shorter.
     */
    private void setGoalSleep(GoalSettings goalSettings, Goal goal) {
        try {
            if (goalSettings == null || TextUtils.isEmpty(goalSettings.getGoal()))
                return;

            JSONObject jsonObjectGoalSetting;
            jsonObjectGoalSetting = new JSONObject(goalSettings.getGoal());

            minMaxValues.add(Integer.parseInt(jsonObjectGoalSetting.getString("SleepGoal")));
            goal.setGoal(Integer.parseInt(jsonObjectGoalSetting.getString("SleepGoal")));

        } catch (JSONException e) {
            App.error(TAG, "setGoalActivity", e);
            log.error(TAG, "setGoalActivity", e);
        }
    }


    /**
     * Only the average pulse page gets a goal range from PulseMin and PulseMax.
     */
    private void setGoalPulse(GoalSettings goalSettings, Goal goal) {
        if (goalSettings == null)
            return;

        try {
            JSONObject jsonObjectGoalSetting = new JSONObject(goalSettings.getGoal());

            if (detailGraph.getNameToDisplay().equalsIgnoreCase(activity.getResources().getString(R.string.OverviewPulseGraph_lbl_AvgPulsebpm))) {
                minMaxValues.add(Integer.parseInt(jsonObjectGoalSetting.getString("PulseMin")));
                minMaxValues.add(Integer.parseInt(jsonObjectGoalSetting.getString("PulseMax")));
                goal.setRange(new int[]{Integer.parseInt(jsonObjectGoalSetting.getString("PulseMin")), Integer.parseInt(jsonObjectGoalSetting.getString("PulseMax"))});
            }

        } catch (JSONException e) {
            App.error(TAG, "setGoalPulse", e);
            log.error(TAG, "setGoalPulse", e);
        }
    }

    /**
     * Weight goal for the single-series scale chart. The goal is applied only in Weight mode with
     * the weight display name and a shown value, and the returned goal replaces the caller's.
     */
    private Goal setGoalScale(GoalSettings goalSettings, Goal goal) {
        if (goalSettings == null)
            return goal;

        try {
            JSONObject jsonObjectGoalSetting = new JSONObject(goalSettings.getGoal());

            if (Enumeration.GraphDetailMode.Weight == detailGraph.getGraphDetailMode() && detailGraph.getNameToDisplay().equalsIgnoreCase(activity.getResources().getString(R.string.Common_lbl_Weight)) && !TextUtils.isEmpty(valueToDisplayLTR[2])) {
                try {
                    // No goal line when the shown value lies within the tolerance around the goal
                    goal.setGoal(Float.parseFloat(jsonObjectGoalSetting.getString(Constants.METRIC_FORMAT.equals(Constants.METRIC) ? "WeightKG" : "WeightPound")));
                    float value = Float.parseFloat(valueToDisplayLTR[2]);
                    float diff = Constants.METRIC_FORMAT.equals(Constants.METRIC) ? 1 : 2.20462f;
                    // With a goal of 70 kg and a shown 69.5 kg, 69 <= 69.5 <= 71 holds, so null is
                    // returned. Imperial units use 2.20462, one kilogram in pounds, as the
                    // tolerance.
                    if (goal.getGoalValue() - diff <= value && value <= goal.getGoalValue() + diff)
                        goal = null;
                } catch (Exception e) {
                    App.error(TAG, "setGoalScale - check goal", e);
                    log.error(TAG, "setGoalScale - check goal", e);
                }

                // A kept goal is added to the float set so the y-axis reaches the goal line.
                if (goal != null)
                    floatMinMaxValues.add(goal.getGoalValue());
            }
        } catch (Exception e) {
            App.error(TAG, "setGoalScale", e);
            log.error("setGoalPulse", e);
        }

        return goal;
    }

    /**
     * Fetches scale data for the tab. In pregnancy weight mode it also builds a second series of
     * candle ranges from pregnancy weight gain targets, and charts the two as line plus range.
     */
    void setScaleData() {
        int daysForDetailed = detailGraph.getTabMode().getDaysForDetailedGraph();
        try {
            // The Pregnant tab counts months: days from start to due date divided by 30, rounded
            // up. For 280 days, 280/30 is 9.33, so 10 points.
            if (detailGraph.getTabMode() == TabMode.Pregnant)
                daysForDetailed = (int) Math.ceil(com.obbetia.connect.healthmanager.core.util.Utilities.getDays(Constants.advancedScaleSettings.getAdvancedScaleSettingsStartDate(), Constants.advancedScaleSettings.getEndDueDate()) / 30f);
        } catch (ParseException e) {
            App.error(TAG, "setScaleData", e);
        }

        // Day, Week and Month use the tab's own day count inside the helper; the monthly fetch
        // receives daysForDetailed, which is the month count on the Pregnant tab.
        if (detailGraph.getTabMode() == TabMode.Day) {
            jsonArray = gewichtDataHelper.getScaleHourlyGraphData(USER_ID, graphModeDays.startDateInFormat, detailGraph.getTabMode(), detailGraph.getGraphDetailMode());
        } else if (detailGraph.getTabMode() == TabMode.Week || detailGraph.getTabMode() == TabMode.Month) {
            jsonArray = gewichtDataHelper.getScaleDailyGraphData(USER_ID, graphModeDays.startDateInFormat, graphModeDays.endDateInFormat, detailGraph.getTabMode(), detailGraph.getGraphDetailMode());
        } else {
            jsonArray = gewichtDataHelper.getScaleMonthlyGraphData(USER_ID, graphModeDays.startDateInFormatMonthly, graphModeDays.endDateInFormatMonthly, daysForDetailed, detailGraph.getGraphDetailMode());
        }

        try {
            // Outside pregnancy weight mode only the plain series in jsonArray is kept.
            if (!isPregScaleMode())
                return;

            Calendar startCal = App.getCalendar();
            startCal.setTime(Constants.advancedScaleSettings.getAdvancedScaleSettingsStartDate());

            JSONArray gewichtJSONArray = new JSONArray();
            Calendar calendar = App.getCalendar();
            // ytickCounter is the offset, counted back from the end date, of the newest step
            // inside the pregnancy time, and fisrtDate is that date; both stay at their start
            // values when no step qualifies.
            int ytickCounter = -1;
            Date fisrtDate = null, lastDate = null;
            PregnanciesGoal pregnanciesGoal = null;

            // Find the first point inside the pregnancy time
            for (int dataCounter = 0; dataCounter < daysForDetailed; dataCounter++) {
                // Each step starts again from the end date and moves back dataCounter months on
                // the Pregnant tab, or days otherwise.
                calendar.setTime(graphModeDays.sdfDate.parse(graphModeDays.endDateInFormat));
                calendar.add(detailGraph.getTabMode() == TabMode.Pregnant ? Calendar.MONTH : Calendar.DAY_OF_MONTH, -dataCounter);

                // Without an early break, lastDate ends as the oldest date checked,
                // daysForDetailed - 1 steps back.
                lastDate = calendar.getTime();

                if (Constants.isMeasurementBetweenPregTime(calendar.getTimeInMillis())) {
                    if (ytickCounter == -1) {
                        ytickCounter = dataCounter;
                        fisrtDate = calendar.getTime();

                        // The Week tab stops at the first match, since it uses one range for the
                        // whole week.
                        if (detailGraph.getTabMode() == TabMode.Week)
                            break;
                    }
                }
            }

            // Record i is paired with the date i steps before the end date, and a range candle is
            // built for it when a rule below picks a target.
            for (int i = 0; i < jsonArray.length(); i++) {
                calendar.setTime(graphModeDays.sdfDate.parse(graphModeDays.endDateInFormat));
                calendar.add(detailGraph.getTabMode() == TabMode.Pregnant ? Calendar.MONTH : Calendar.DAY_OF_MONTH, -i);

                JSONObject scaleJSONObject = new JSONObject();

                JSONObject jsRealObject = jsonArray.getJSONObject(i);
                // The original record is recoloured in place, so the plain series in jsonArray
                // also uses the target colour.
                jsRealObject.put("pointColor", getResources().getColor(R.color.target_bloodpressure));

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("xValue", jsRealObject.get("xValue"));

                // A target is computed at the first in-pregnancy offset from the week count
                // between start and fisrtDate, on every Week record, at the fourth-last Pregnant
                // record from PregnanciesGoal.week13And27, and at the oldest step from lastDate.
                if ((i == ytickCounter || detailGraph.getTabMode() == TabMode.Week) && fisrtDate != null)
                    pregnanciesGoal = PregnanciesGoal.getWeightBMIRange((float) Utilities.getBMI(activity, String.valueOf(Constants.advancedScaleSettings.getAdvancedScaleSettingsWeight())), Constants.advancedScaleSettings.getAdvancedScaleSettingsNumberOfBabies(), com.obbetia.connect.healthmanager.core.util.Utilities.getWeekDaysCeil(startCal.getTime(), fisrtDate));
                else if (detailGraph.getTabMode() == TabMode.Pregnant && i == jsonArray.length() - 4)
                    pregnanciesGoal = PregnanciesGoal.getWeightBMIRange((float) Utilities.getBMI(activity, String.valueOf(Constants.advancedScaleSettings.getAdvancedScaleSettingsWeight())), Constants.advancedScaleSettings.getAdvancedScaleSettingsNumberOfBabies(), PregnanciesGoal.week13And27[0] + 1);
                else if (i == daysForDetailed - 1 && lastDate != null)
                    pregnanciesGoal = PregnanciesGoal.getWeightBMIRange((float) Utilities.getBMI(activity, String.valueOf(Constants.advancedScaleSettings.getAdvancedScaleSettingsWeight())), Constants.advancedScaleSettings.getAdvancedScaleSettingsNumberOfBabies(), com.obbetia.connect.healthmanager.core.util.Utilities.getWeekDaysCeil(startCal.getTime(), lastDate));

                if (pregnanciesGoal != null) {
                    // The range ends are the start weight plus the high and low gain targets times
                    // the unit factor; both also go into floatMinMaxValues so the axis covers
                    // them.
                    jsonObject.put("yValueCandle1", Constants.advancedScaleSettings.getAdvancedScaleSettingsWeight() + (pregnanciesGoal.getHigh() * com.obbetia.connect.healthmanager.core.util.Utilities.getWeightMultiplicationFactor()));
                    jsonObject.put("yValueCandle2", Constants.advancedScaleSettings.getAdvancedScaleSettingsWeight() + (pregnanciesGoal.getLow() * com.obbetia.connect.healthmanager.core.util.Utilities.getWeightMultiplicationFactor()));

                    floatMinMaxValues.add(Float.parseFloat(jsonObject.getString("yValueCandle1")));
                    floatMinMaxValues.add(Float.parseFloat(jsonObject.getString("yValueCandle2")));
                } else {
                    // Zero ends mark records with no target; isYCandleRecordFound then returns
                    // false for them.
                    jsonObject.put("yValueCandle1", 0);
                    jsonObject.put("yValueCandle2", 0);
                }

                jsonObject.put("pointColor", getResources().getColor(R.color.target_bloodpressure));
                scaleJSONObject.put("yValueCandle", jsonObject);

                scaleJSONObject.put("yValue", jsRealObject.get("yValue"));
                scaleJSONObject.put("xValue", jsRealObject.get("xValue"));
                scaleJSONObject.put("pointColor", getResources().getColor(R.color.target_bloodpressure));

                gewichtJSONArray.put(scaleJSONObject);

                // The target is cleared after each record except on the Week tab, where the one
                // range is repeated for every day.
                if (detailGraph.getTabMode() != TabMode.Week)
                    pregnanciesGoal = null;
            }

            // jsonArrays now wins over jsonArray in setChartPropertyData. loadData also uses its
            // length of two to skip setGoalScale.
            jsonArrays = new JSONArray[]{jsonArray, gewichtJSONArray};

            chartProperty.setType(Enumeration.ChartType.LINE, Enumeration.ChartType.RANGE_SPACE);
            chartProperty.setRequireVerticalLineBetPoints(true);

        } catch (Exception e) {
            App.error(TAG, "setScaleData", e);
        }
    }

    /**
     * True only for the Weight mode with pregnancy settings present, a period whose start or end
     * falls inside the pregnancy time, fetched data, and a Pregnant, Week or Month tab. Any
     * exception is logged and gives false.
     */
    private boolean isPregScaleMode() {
        try {
            return (detailGraph.getGraphDetailMode() == Enumeration.GraphDetailMode.Weight && Constants.advancedScaleSettings != null && Constants.getAdvancedScaleSettingsMode() == Enumeration.UserMode.Pregnant) && (Constants.isMeasurementBetweenPregTime(graphModeDays.endDate) || Constants.isMeasurementBetweenPregTime(graphModeDays.startDate)) && jsonArray != null && (detailGraph.getTabMode() == TabMode.Pregnant || detailGraph.getTabMode() == TabMode.Week || detailGraph.getTabMode() == TabMode.Month);
        } catch (Exception e) {
            App.error(TAG, "isPregScaleMode", e);
        }

        return false;
    }
}
