/*
 * Displays a temperature reading as a custom circular gauge built from an inflated layout.
 * Constructors feed init, which binds the child views, fixes the padding, the arc radius and the
 * arc thickness, draws a grey default track and applies title and unit text from layout
 * attributes. Callers then give a reading through the fragment-and-value overload of
 * setArcGoalData and a goal range through the fragment-and-range overload. That second call places
 * the goal arcs, the indicator angle from indicatorData and the min and max labels. The gauge
 * redraws only on refreshArc, after the arcs and labels are set.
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
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration.CustomGaugeArcAngle;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.util.CustomGauge;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

public class HMCustomGaugeTemperature extends RelativeLayout {

    private final static String TAG = HMCustomGaugeTemperature.class.getSimpleName();

    private LayoutInflater inflater;
    private View customGaugeButtonView;

    private CustomGauge customGauge;

    private HMTextView tvGTitle, tvActualGoal, tvGoalUnit;

    private float arcPadding;

    private float actualHeight;

    /**
     * The last reading from setArcGoalData(fragment, value); the range overload reads it for the
     * indicator angle, so the reading must be set before the range.
     */
    private float actualValue;

    private float minGoalValue, maxGoalValue;

    private float arcRadius;

    private float arcThickness;

    private Context context;

    public HMCustomGaugeTemperature(Context context) {
        this(context, null);
        inflater = LayoutInflater.from(context);
    }

    public HMCustomGaugeTemperature(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passes -1 when no default style is given; init does not read defStyle.
        init(context, attrs, -1);
    }

    public HMCustomGaugeTemperature(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Fields are filled in a set order: the context and views first, then the radius and
     * thickness, because setDefaultArc reads all of them.
     */
    public void init(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        customGaugeButtonView = inflater.inflate(
                R.layout.layout_goal_custom_gauge_temperature, this, true);
        customGauge = (CustomGauge) customGaugeButtonView.findViewById(R.id.custGauge);
        tvGTitle = (HMTextView) customGaugeButtonView.findViewById(R.id.tvGTitle);
        tvActualGoal = (HMTextView) customGaugeButtonView.findViewById(R.id.tvActualGoal);
        tvGoalUnit = (HMTextView) customGaugeButtonView.findViewById(R.id.tvGoalUnit);

        //update the unit per selected.
        customGauge.isDefaultPadding = false;
        // Picks the Celsius label when the format equals "Celsius" in any letter case, and the
        // Fahrenheit label for any other value; attribute 19 below can replace it.
        tvGoalUnit.setText(getResources().getString(Constants.TEMPERATURE_FORMAT.equalsIgnoreCase("Celsius")?R.string.Common_lbl_UnitCelsius:R.string.Common_lbl_UnitFahrenheit));
        customGauge.paddingLeft = getResources().getDimensionPixelOffset(R.dimen.dim30dp);
        customGauge.paddingRight = getResources().getDimensionPixelOffset(R.dimen.dim30dp);
        customGauge.paddingTop = getResources().getDimensionPixelOffset(R.dimen.dim30dp);
        customGauge.paddingBottom = getResources().getDimensionPixelOffset(R.dimen.dim30dp);

        arcPadding = 5;
        actualHeight = 500;
        // Fixed sizes rather than measured ones: 500 / 2 - 5 gives a radius of 245 for every arc
        // drawn with the default radius.
        arcRadius = (actualHeight / 2) - arcPadding;
        arcThickness = getResources().getDimension(R.dimen.bp_arc_thickness);
        setDefaultArc();
        // Lets the gauge read its own attributes after the default arc is in place, then this view
        // reads the same styleable for its labels.
        customGauge.setAttributes(context, attrs);
        try {
            TypedArray typedArray = this.context.obtainStyledAttributes(attrs, R.styleable.CustomGauge);
            if (typedArray != null) {
                // Index 19 of the styleable holds the unit text and index 18 the title; each one
                // replaces the current text only when it is non-empty.
                if (!TextUtils.isEmpty(typedArray.getString(19))) {
                    tvGoalUnit.setText(typedArray.getString(19));
                }
                if (!TextUtils.isEmpty(typedArray.getString(18))) {
                    tvGTitle.setText(typedArray.getString(18));
                }
                typedArray.recycle();
            }
        } catch (Exception ex) {
            // Any failure while reading attributes is logged, and init still goes on to refresh
            // the gauge.
            App.error(TAG,"init",ex);
        }
        customGauge.refreshArc();
    }

    /**
     * Resets to the empty state: clears the arcs, draws one grey rounded track, blanks both goal
     * labels, hides the indicator and shows "-" as the reading.
     */
    public void setDefaultArc() {
        //set width to full circle and gray color.
        customGauge.clearArcData(true);
        customGauge.setArc(CustomGaugeArcAngle.ArcStartAngle.getValue(), CustomGaugeArcAngle.ArcStartToEndAngleDif.getValue(),
                arcRadius, arcThickness, context.getResources().getColor(R.color.grey5_G), true);
        customGauge.setMinGoalTxtValue("");
        customGauge.setMaxGoalTxtValue("");
        customGauge.requireToDrawIndicator = false;
        tvActualGoal.setText("-");
    }

    public void setArcData(float startAngle, float arcAngle, int color) {
        setArcData(startAngle, arcAngle, color, false);
    }

    /**
     * Overloads fill in the defaults step by step: no rounding, then the radius and thickness
     * worked out in init.
     */
    public void setArcData(float startAngle, float arcAngle, int color, boolean isRounded) {
        setArcData(startAngle, arcAngle, arcRadius, arcThickness,
                color, isRounded);
    }

    public void setArcData(float startAngle, float arcAngle,
                           float radius, float width,
                           int color, boolean isRounded) {

        customGauge.setArc(startAngle, arcAngle, radius, width, color, isRounded);
    }

    public void setArcGoalData(HMBaseViewBindingFragment hmBaseViewBindingFragment, float actualValue) {
        this.actualValue = actualValue;
        // Shows the reading with the fragment's one-decimal format, but moves no arc or indicator.
        tvActualGoal.setText(hmBaseViewBindingFragment.decimalFormatForOnePrecision.format(actualValue));
    }

    public void setArcGoalData(HMBaseViewBindingFragment hmBaseViewBindingFragment, float minGoalValue, float maxGoalValue) {
        this.minGoalValue = minGoalValue;
        this.maxGoalValue = maxGoalValue;
        // Adds a white arc that starts ArcDevMin earlier and sweeps ArcDevMax further than the
        // goal band, before the goal band itself is added in the progress colour.
        setArcData(CustomGaugeArcAngle.CommonMinGoalAngle.getValue() - CustomGaugeArcAngle.ArcDevMin.getValue(),
                CustomGaugeArcAngle.ArcMoveDegree90.getValue() + CustomGaugeArcAngle.ArcDevMax.getValue(),
                context.getResources().getColor(R.color.white), false);
        setArcData(CustomGaugeArcAngle.CommonMinGoalAngle.getValue(), CustomGaugeArcAngle.ArcMoveDegree90.getValue(), context.getResources().getColor(R.color.gauge_progress), false);

        // Uses the stored actualValue, so a reading set earlier through the other overload decides
        // where the indicator points.
        float indiCatorCordinateDegree = indicatorData(this.minGoalValue,
                this.maxGoalValue, actualValue);
        customGauge.requireToDrawIndicator = true;
        customGauge
                .indicatorImgHeight = getResources().getDimension(R.dimen.bp_indicator_height);
        customGauge
                .indicatorImgWidth = getResources().getDimension(
                R.dimen.bp_indicator_width);
        customGauge.indiCatorCordinateDegree = indiCatorCordinateDegree;
        customGauge.setMinGoalTxtValue(hmBaseViewBindingFragment.decimalFormatForOnePrecision.format(this.minGoalValue));
        customGauge.setMaxGoalTxtValue(hmBaseViewBindingFragment.decimalFormatForOnePrecision.format(this.maxGoalValue));
        // The min and max labels are placed at the same angles that indicatorData uses for the
        // goal range.
        customGauge.txtXCordinateDegree = CustomGaugeArcAngle.CommonMinGoalAngle.getValue();
        customGauge.txtYCordinateDegree = CustomGaugeArcAngle.CommonMaxGoalAngle.getValue();
        customGauge.setGaugeFor(CustomGauge.GaugeFor.BloodGlucose);
    }

    public void setArcGoalData(int goalStartValue, int goalEndValue, int color, boolean isRounded, int position, String positionValueTxt) {
        setArcGoalData(goalStartValue, goalEndValue,
                arcRadius, arcThickness,
                color, isRounded, position, positionValueTxt);
    }

    /**
     * Hands the goal arc straight to the gauge; the int goal values and the position label are not
     * kept in this view.
     */
    public void setArcGoalData(int goalStartValue, int goalEndValue,
                               float radius, float width, int color,
                               boolean isRounded, int position, String positionValueTxt) {
        customGauge.setGoalArc(goalStartValue, goalEndValue, radius, width, color, isRounded, position, positionValueTxt);
    }

    public void refreshArc() {
        customGauge.refreshArc();
    }

    // Maps the value, clamped to one goal range below and above the goal, to an indicator angle.
    public float indicatorData(float startGoalValue, float endGoalValue,
                               float value) {

        // The span of goal angles divided by the goal range. If the two goal values are equal, the
        // float division gives Infinity or NaN, and so does the returned angle.
        float degreePerUnit = (CustomGaugeArcAngle.CommonMaxGoalAngle.getValue() - CustomGaugeArcAngle.CommonMinGoalAngle.getValue()) / (endGoalValue - startGoalValue);
        // The indicator scale runs one goal width below and above the goal. For example, a goal of
        // 36 to 38 gives a scale from 34 to 40.
        float startCommonLimit = startGoalValue - (endGoalValue - startGoalValue);
        float endCommonLimit = endGoalValue + (endGoalValue - startGoalValue);
        float indicatorX = 0;
        // Clamps the value to that scale. With the example above, a value of 41 becomes 40 and a
        // value of 30 becomes 34.
        if (value < startCommonLimit)
            value = startCommonLimit;
        else if (value > endCommonLimit)
            value = endCommonLimit;
        // Measures from ArcStartAngle. A value of 40 in the example gives ArcStartAngle + 6 ×
        // degreePerUnit, and degreePerUnit there is the goal angle span divided by 2.
        indicatorX = CustomGaugeArcAngle.ArcStartAngle.getValue() + ((value - startCommonLimit) * degreePerUnit);
        return indicatorX;
    }
}
