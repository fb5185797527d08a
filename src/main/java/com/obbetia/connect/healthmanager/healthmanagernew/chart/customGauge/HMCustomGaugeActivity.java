/*
 * Builds a compound gauge view: it inflates a layout holding a CustomGauge plus title, value, unit
 * and icon views, gives the gauge fixed padding and a grey default arc, applies styled XML
 * attributes, and then offers setters that push arcs, an indicator and goal labels into the gauge.
 * The radius and thickness computed in init are reused by the shorter setArcData overloads. The
 * value stored by setArcGoalData(int) is what the goal-range overload later turns into an
 * indicator angle, so that value must be set before the range. The large value text in the layout
 * is set separately from anything the gauge draws.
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
import com.obbetia.connect.healthmanager.healthmanagernew.goal.util.CustomGauge;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

public class HMCustomGaugeActivity extends RelativeLayout {
    CustomGauge customGauge;
    HMTextView tvGTitle, tvActualGoal, tvGoalUnit;
    HMImageView ivGaugeIcon;
    private Context context;
    private float arcPadding;
    private float arcRadius;
    private float arcThickness;
    private float actualHeight;
    /**
     * actualValue persists between calls so the goal-range overload can place the indicator; the
     * goal bounds are stored alongside it.
     */
    private int actualValue, maxGoalValue, minGoalValue;
    private View customGaugeButtonView;
    LayoutInflater inflater;
    /**
     * Delegates to the two-argument constructor, so init runs with null attributes before the
     * inflater is assigned again here.
     */
    public HMCustomGaugeActivity(Context context) {
        this(context, null);
        inflater = LayoutInflater.from(context);

    }

    public HMCustomGaugeActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1);
    }

    public HMCustomGaugeActivity(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);

    }

    public HMCustomGaugeActivity(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);

    }

    public void init(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;

        inflater = LayoutInflater.from(context);
        // With attachToRoot true the layout's views become children of this RelativeLayout and the
        // returned view is this layout, so the lookups below search this view's own children.
        customGaugeButtonView = inflater.inflate(R.layout.custom_gauge_layout_activity, this, true);
        customGauge = (CustomGauge) customGaugeButtonView.findViewById(R.id.custGauge);

        ivGaugeIcon = (HMImageView) customGaugeButtonView.findViewById(R.id.ivGaugeIcon);
        tvGTitle = (HMTextView) customGaugeButtonView.findViewById(R.id.tvGTitle);
        tvActualGoal = (HMTextView) customGaugeButtonView.findViewById(R.id.tvActualGoal);
        tvGoalUnit = (HMTextView) customGaugeButtonView.findViewById(R.id.tvGoalUnit);
        customGauge.isDefaultPadding = false;
        customGauge.paddingLeft = getResources().getDimensionPixelOffset(R.dimen.dim40dp);
        customGauge.paddingRight = getResources().getDimensionPixelOffset(R.dimen.dim40dp);
        customGauge.paddingTop = getResources().getDimensionPixelOffset(R.dimen.dim40dp);
        customGauge.paddingBottom = getResources().getDimensionPixelOffset(R.dimen.dim40dp);

        arcPadding = getResources().getDimensionPixelSize(R.dimen.dim5dp);
        actualHeight = getResources().getDimensionPixelSize(R.dimen.dim160dp);
        // arcRadius is half the 160dp height minus the 5dp padding; it and arcThickness must be
        // set before setDefaultArc, whose arc uses them and would otherwise get 0.
        arcRadius = (actualHeight / 2) - arcPadding;
        arcThickness = getResources().getDimension(R.dimen.bp_arc_thickness);

        setDefaultArc();
        // The gauge reads its own attributes after the default arc has been added.
        customGauge.setAttributes(context, attrs);

        TypedArray typedArray;
        try {
            // Indices 19 and 18 of the CustomGauge styleable supply the unit and title; an empty
            // or missing string keeps the layout's text, and any exception while reading is caught
            // and ignored, leaving the earlier setup in place.
            typedArray = this.context.obtainStyledAttributes(attrs,
                    R.styleable.CustomGauge);
            if (typedArray != null) {
                if (!TextUtils.isEmpty(typedArray.getString(19)))
                    tvGoalUnit.setText(typedArray.getString(19));
                if (!TextUtils.isEmpty(typedArray.getString(18)))
                    tvGTitle.setText(typedArray.getString(18));
                typedArray.recycle();
            }
        } catch (Exception e) {

        }
        // Runs last, after the default arc and attributes have been given to the gauge.
        customGauge.refreshArc();
    }

    /**
     * Calls clearArcData first, then adds a single full grey arc from ArcStartAngle across
     * ArcStartToEndAngleDif, hides the indicator, blanks both goal labels and shows "-" as the
     * value.
     */
    public void setDefaultArc() {
        customGauge.clearArcData(true);
        customGauge.setArc(Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue(), Enumeration.CustomGaugeArcAngle.ArcStartToEndAngleDif.getValue(), arcRadius, arcThickness, context.getResources().getColor(R.color.grey5_G), true);

        customGauge.requireToDrawIndicator = false;
        customGauge.setMinGoalTxtValue("");
        customGauge.setMaxGoalTxtValue("");
        tvActualGoal.setText("-");

    }

    /**
     * Shortest overload: isFull is false, and radius and thickness come from the fields set in
     * init.
     */
    public void setArcData(float goalStartAngle, float goalSweepAngle, int color) {
        setArcData(goalStartAngle, goalSweepAngle, color, false);
    }

    public void setArcData(float goalStartAngle, float goalSweepAngle, int color, boolean isFull) {
        setArcData(goalStartAngle, goalSweepAngle, arcRadius, arcThickness, color, isFull);
    }

    public void setArcData(float goalStartAngle, float goalSweepAngle, float arcRadius, float arcThickness, int progressColor, boolean isFull) {
        customGauge.setArc(goalStartAngle, goalSweepAngle, arcRadius, arcThickness, progressColor, isFull);
    }

    /**
     * Shows the number as text and keeps it for the indicator computed by setArcGoalData(int, int,
     * String, String).
     */
    public void setArcGoalData(int actualValue) {
        this.actualValue = actualValue;
        tvActualGoal.setText(String.valueOf(actualValue));
    }

    /**
     * Only changes the displayed text; the stored actualValue used for the indicator is left as it
     * was.
     */
    public void setArcGoalData(String actualValue) {
        tvActualGoal.setText(actualValue);
    }

    /**
     * Example: minimum 0, maximum 100, current 50, goal angles 135 and 405 give 135 + 50 × (270 /
     * 100) = 270 degrees.
     */
    public void setArcGoalData(float goalMinimum, float goalMaximum, float goalCurrent, float minGoalAngle, float maxGoalAngle, int color) {
        // Maps the current value linearly between the goal angles, capped at 405 degrees
        float degree = minGoalAngle + (goalCurrent - goalMinimum) * ((maxGoalAngle - minGoalAngle) / (goalMaximum - goalMinimum));
        if (degree >= 405) {
            degree = 405;
        }
        // Adds a one-degree full arc at 134, then a progress arc starting at 135 whose sweep
        // reaches the computed degree; for 270 the sweep is 135.
        setArcData(134, 1, color, true);
        setArcData(135, degree - 135, color);
        customGauge.requireToDrawIndicator = true;
        customGauge.indicatorImgHeight = getResources().getDimension(R.dimen.bp_indicator_height);
        customGauge.indicatorImgWidth = getResources().getDimension(R.dimen.bp_indicator_width);
        // The indicator sits at the computed degree and the label positions use the caller's goal
        // angles rather than the common ones.
        customGauge.indiCatorCordinateDegree = degree;
        customGauge.txtXCordinateDegree = minGoalAngle;
        customGauge.txtYCordinateDegree = maxGoalAngle;
        customGauge.setGaugeFor(CustomGauge.GaugeFor.Activity);

    }

    /**
     * The goal bounds double as their own label text.
     */
    public void setArcGoalData(int goalMinimum, int goalMaximum) {
        setArcGoalData(goalMinimum, goalMaximum, String.valueOf(goalMinimum), String.valueOf(goalMaximum));
    }

    /**
     * The two arcs always span the fixed common goal angles; the numeric bounds only affect the
     * indicator position and the labels.
     */
    public void setArcGoalData(int goalMinimum, int goalMaximum, String minGoalText, String maxGoalText) {
        this.minGoalValue = goalMinimum;
        this.maxGoalValue = goalMaximum;

        // White arc slightly wider than the goal range
        setArcData(Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue() - Enumeration.CustomGaugeArcAngle.ArcDevMin.getValue(), Enumeration.CustomGaugeArcAngle.ArcMoveDegree90.getValue() + Enumeration.CustomGaugeArcAngle.ArcDevMax.getValue(), context.getResources().getColor(R.color.white), false);
        // Goal range arc
        setArcData(Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue(), Enumeration.CustomGaugeArcAngle.ArcMoveDegree90.getValue(), context.getResources().getColor(R.color.gauge_goal), false);
        // Uses the value stored by setArcGoalData(int), which is still 0 if that method was never
        // called.
        float degree = indicatorData(this.minGoalValue, this.maxGoalValue, this.actualValue);

        customGauge.requireToDrawIndicator = true;
        customGauge.indicatorImgHeight = getResources().getDimension(R.dimen.bp_indicator_height);
        customGauge.indicatorImgWidth = getResources().getDimension(R.dimen.bp_indicator_width);


        customGauge.indiCatorCordinateDegree = degree;
        customGauge.setMinGoalTxtValue(minGoalText);
        customGauge.setMaxGoalTxtValue(maxGoalText);
        customGauge.txtXCordinateDegree = Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue();
        customGauge.txtYCordinateDegree = Enumeration.CustomGaugeArcAngle.CommonMaxGoalAngle.getValue();
        customGauge.setGaugeFor(CustomGauge.GaugeFor.Activity);

    }

    /**
     * Forwards its third argument into the progressColor position and its fifth into colorType of
     * the longer overload.
     */
    public void setArcGoalData(int goalMinimum, int goalMaximum, int color, boolean isFull, int progressColor, String noDataText) {
        setArcGoalData(goalMinimum, goalMaximum, arcRadius, arcThickness, color, isFull, progressColor, noDataText);
    }

    public void setArcGoalData(int goalMinimum, int goalMaximum, float arcRadius, float arcThickness, int progressColor, boolean isFull, int colorType, String noDataText) {
        customGauge.setGoalArc(goalMinimum, goalMaximum, arcRadius, arcThickness, progressColor, isFull, colorType, noDataText);
    }

    /**
     * Passes straight through to the gauge's refreshArc.
     */
    public void refreshArc() {
        customGauge.refreshArc();
    }

    // Clamps the value to one range width beyond either goal bound and converts it to an indicator angle
    public float indicatorData(int minVal, int maxVal, int actualVal) {
        // Example: minimum 60, maximum 100, value 120 gives a width of 40 and clamp bounds of 20
        // and 140, so 120 stays and the result is ArcStartAngle + (120 − 20) × (span / 40). A
        // value equal to the minimum yields ArcStartAngle + one span, and the maximum yields two
        // spans.
        int diffValue = maxVal - minVal;
        int minDiff = minVal - diffValue;

        if (actualVal < minDiff)
            actualVal = minDiff;
        else {
            int maxDiff = maxVal + diffValue;
            if (actualVal > maxDiff)
                actualVal = maxDiff;
        }
        // span is CommonMaxGoalAngle − CommonMinGoalAngle, divided by the goal width before the
        // multiplication.
        return Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue() + (actualVal - minDiff) * ((Enumeration.CustomGaugeArcAngle.CommonMaxGoalAngle.getValue() - Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue()) / diffValue);
    }
}
