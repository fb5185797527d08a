/*
 * A custom view that shows sleep duration in minutes as an indicator on an arc gauge against a
 * goal. init inflates the layout, sets the hour unit and default value text, draws an empty ring
 * and applies the optional attributes. setArcGoalData(int) changes only the centre text. The
 * three-argument setArcGoalData stores the goal range and actual value, adds the goal, progress,
 * end-cap and marker arcs, and places the indicator with indicatorData. refreshArc forwards to the
 * gauge and is called at the end of init, but not by setArcGoalData.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.customGauge;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.util.CustomGauge;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

/**
 * Gauge view showing sleep duration against its goal.
 */
public class HMCustomGaugeSleep extends RelativeLayout {
    private static final String TAG = "HMCustomGaugeSleep";
    private CustomGauge customGauge;
    private float arcThickness;
    /**
     * actualValue, minGoalValue and maxGoalValue are in minutes, as the convertMinutesIntoTime
     * calls show.
     */
    private int actualValue;
    private View customGaugeButtonView;
    private Context context;
    private LayoutInflater inflater;
    private HMTextView tvSleepValue, tvSleepUnit;
    private int minGoalValue, maxGoalValue;

    /**
     * Delegates to the two-argument constructor with null attrs, so init runs there before the
     * inflater is assigned again.
     */
    public HMCustomGaugeSleep(Context context) {
        this(context, null);
        inflater = LayoutInflater.from(context);
    }

    public HMCustomGaugeSleep(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1);
    }

    public HMCustomGaugeSleep(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public void init(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        customGaugeButtonView = inflater.inflate(R.layout.layout_goal_custom_gauge_sleep, this, true);
        customGauge = (CustomGauge) customGaugeButtonView.findViewById(R.id.custGauge);
        tvSleepValue = (HMTextView) customGaugeButtonView.findViewById(R.id.tvActualGoal);
        tvSleepUnit = (HMTextView) customGaugeButtonView.findViewById(R.id.tvGoalUnit);

        customGauge.isDefaultPadding = false;
        customGauge.paddingLeft = getResources().getDimension(R.dimen.dim35dp);
        customGauge.paddingRight = getResources().getDimension(R.dimen.dim35dp);
        customGauge.paddingTop = getResources().getDimension(R.dimen.dim35dp);
        customGauge.paddingBottom = getResources().getDimension(R.dimen.dim35dp);
        arcThickness = getResources().getDimension(R.dimen.bp_arc_thickness);
        tvSleepUnit.setText(getResources().getString(R.string.Overview_lbl_HourUnit));
        tvSleepValue.setText(getResources().getString(R.string.Overview_lbl_DefaultGuageValue));
        setDefaultArc();
        // This also runs when attributeSet is null, which happens when the view is built with the
        // one-argument constructor.
        customGauge.setAttributes(this.context, attributeSet);
        try {
            TypedArray typedArray = this.context.obtainStyledAttributes(attributeSet, R.styleable.CustomGauge);
            if (typedArray != null) {
                String type = typedArray.getString(19);
                if (!TextUtils.isEmpty(type)) {
                    // A non-empty attribute at index 19 replaces the default hour unit with its
                    // own text.
                    tvSleepUnit.setText(typedArray.getString(19));
                }
                typedArray.recycle();
            }
        } catch (Exception e) {
            // The failure is logged and the defaults set above stay in place.
            App.error(TAG, "init", e);
        }
        refreshArc();
    }


    /**
     * Restores the no-data look: it clears all arcs, adds one full empty-coloured ring, hides the
     * indicator, blanks both labels and shows "-".
     */
    public void setDefaultArc() {
        customGauge.clearArcData(true);
        setArcData(Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue(),
                Enumeration.CustomGaugeArcAngle.ArcStartToEndAngleDif.getValue(),
                context.getResources().
                        getColor(R.color.gauge_empty), true);
        customGauge.requireToDrawIndicator = false;
        customGauge.setMinGoalTxtValue("");
        customGauge.setMaxGoalTxtValue("");
        tvSleepValue.setText("-");
    }

    public void setArcData(float startAngle, float sweepAngle, int color, boolean isFullCircle) {
        customGauge.setArc(startAngle, sweepAngle, arcThickness, color, isFullCircle);
    }

    /**
     * Updates only the centre text. It does not redraw arcs or move the indicator.
     */
    public void setArcGoalData(int value) {
        actualValue = value;
        tvSleepValue.setText(Utilities.convertMinutesIntoTime(value, false));

    }

    /**
     * Arcs are added in this order: a 180° goal arc, a start cap, progress up to the indicator, an
     * end cap when the indicator reaches the end, and a white marker at the goal angle.
     */
    public void setArcGoalData(int minGoalValue, int maxGoalValue, int actualValue) {

        this.maxGoalValue = maxGoalValue;
        this.minGoalValue = minGoalValue;
        this.actualValue = actualValue;
        setArcData(Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue(),
                Enumeration.CustomGaugeArcAngle.ArcMoveDegree180.getValue(),
                context.getResources().
                        getColor(R.color.gauge_goal), false);

        // The goal value maps to CommonMaxGoalAngle, and values past it use the remaining arc up
        // to ArcEndAngle.
        float indicatorCordinateDegree = indicatorData(this.minGoalValue, this.maxGoalValue, this.actualValue,
                Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue(),
                Enumeration.CustomGaugeArcAngle.CommonMaxGoalAngle.getValue());

        // The full-circle cap of width ArcDevMax at the start is added even when progress is zero.
        setArcData(Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue(),
                Enumeration.CustomGaugeArcAngle.ArcDevMax.getValue(),
                context.getResources().
                        getColor(R.color.gauge_progress), true);

        // When the actual value is at or below the minimum, the indicator equals ArcStartAngle and
        // this sweep is zero.
        setArcData(Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue(),
                indicatorCordinateDegree - Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue(),
                context.getResources().
                        getColor(R.color.gauge_progress), false);
        // The closing cap is added only when the indicator is within ArcDevMin of ArcEndAngle.
        if (indicatorCordinateDegree >= (Enumeration.CustomGaugeArcAngle.ArcEndAngle.getValue() - Enumeration.CustomGaugeArcAngle.ArcDevMin.getValue())) {

            setArcData(Enumeration.CustomGaugeArcAngle.ArcEndAngle.getValue() - Enumeration.CustomGaugeArcAngle.ArcDevMax.getValue(),
                    Enumeration.CustomGaugeArcAngle.ArcDevMax.getValue(),
                    context.getResources().
                            getColor(R.color.gauge_progress), true);
        }
        // The white marker at CommonMaxGoalAngle shows where the goal lies on the arc.
        setArcData(Enumeration.CustomGaugeArcAngle.CommonMaxGoalAngle.getValue() - Enumeration.CustomGaugeArcAngle.ArcDevMin.getValue(),
                Enumeration.CustomGaugeArcAngle.ArcDevMax.getValue(),
                context.getResources().
                        getColor(R.color.white), false);


        customGauge.requireToDrawIndicator = true;
        customGauge.indicatorImgHeight = getResources().getDimension(R.dimen.bp_indicator_height);
        customGauge.indicatorImgWidth = getResources().getDimension(R.dimen.bp_indicator_width);
        customGauge.indiCatorCordinateDegree = indicatorCordinateDegree;
        customGauge.setGaugeFor(CustomGauge.GaugeFor.Sleep);

        // Only the max label is set here, to the goal duration formatted as time.
        customGauge.setMaxGoalTxtValue(Utilities.convertMinutesIntoTime(this.maxGoalValue, false));

        customGauge.txtXCordinateDegree = Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue();
        customGauge.txtYCordinateDegree = Enumeration.CustomGaugeArcAngle.CommonMaxGoalAngle.getValue();
    }

    public void refreshArc() {
        customGauge.refreshArc();
    }

    /**
     * For example, take min 0, max 480 minutes and a difference of 480. An actual of 240 gives
     * start + (end − start) × 240 / 480, which is halfway to end. An actual of 600 uses the
     * overflow branch and returns end + (ArcEndAngle − end) × 120 / 240. An actual of 720 or more
     * returns ArcEndAngle.
     */
    public float indicatorData(float minValue, float maxValue, float actual, float start, float end) {
        float indicatorCordinate;
        float minMaxDif = maxValue - minValue;

        // When min equals max, every value falls into one of the first two branches, so no
        // division by a zero difference happens.
        if (actual <= minValue)
            return start;
        else if (actual >= (maxValue + (minMaxDif / 2)))
            return Enumeration.CustomGaugeArcAngle.ArcEndAngle.getValue();
        else if (actual < maxValue) {

            // Values below the goal are spread linearly from start to end.
            float degreePerValue = (end - start) / minMaxDif;
            float minPassValue = actual - minValue;
            float toAdd = (degreePerValue * minPassValue);
            indicatorCordinate = start + toAdd;
        } else {
            // Past the goal: the remaining arc covers half a goal range
            float degreePerValue = (Enumeration.CustomGaugeArcAngle.ArcEndAngle.getValue() - end) / (minMaxDif / 2);
            // The overflow part covers half a goal range. For example, with a range of 480, it
            // reaches ArcEndAngle at max + 240.
            float minPassValue = actual - maxValue;
            float toAdd = (degreePerValue * minPassValue);
            indicatorCordinate = end + toAdd;
        }
        return indicatorCordinate;
    }
}
