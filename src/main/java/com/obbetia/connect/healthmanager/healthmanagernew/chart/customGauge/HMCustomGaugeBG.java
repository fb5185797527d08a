/*
 * Builds a compound blood-glucose gauge view: it inflates a layout with a CustomGauge and title,
 * value, unit and icon views, chooses the unit label from the display unit, sets fixed padding and
 * a grey default arc, and applies styled XML attributes. Setters then add the goal-range arcs, the
 * indicator and the goal labels. The float value stored by setArcGoalData(float, boolean) is read
 * later by setArcGoalData(float, float, boolean) to place the indicator, so the value should be
 * set before the range. Indicator angles come from indicatorData, which also handles equal goal
 * bounds.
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
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.util.CustomGauge;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

public class HMCustomGaugeBG extends RelativeLayout {
    CustomGauge customGauge;
    HMTextView tvGTitle, tvActualGoal;
    HMImageView ivGaugeIcon;
    private Context context;
    private float arcPadding;
    private float arcRadius;
    private float arcThickness;
    private float actualHeight;
    /**
     * Values are floats because glucose readings and goal bounds can be fractional.
     */
    private float actualValue, maxGoalValue, minGoalValue;
    HMTextView tvGoalUnit;
    private View customGaugeButtonView;
    LayoutInflater inflater;
    /**
     * Goes through the two-argument constructor, so init runs with null attributes before the
     * inflater is assigned again.
     */
    public HMCustomGaugeBG(Context context) {
        this(context, null);
        inflater = LayoutInflater.from(context);

    }

    public HMCustomGaugeBG(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1);
    }

    public HMCustomGaugeBG(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public void init(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot true, so the views become children of this layout and the
        // lookups below find them there.
        customGaugeButtonView = inflater.inflate(R.layout.layout_goal_cusome_gauge_bg, this, true);
        customGauge = (CustomGauge) customGaugeButtonView.findViewById(R.id.custGauge);

        ivGaugeIcon = (HMImageView) customGaugeButtonView.findViewById(R.id.ivGaugeIcon);
        tvGTitle = (HMTextView) customGaugeButtonView.findViewById(R.id.tvGTitle);
        tvActualGoal = (HMTextView) customGaugeButtonView.findViewById(R.id.tvActualGoal);
        tvGoalUnit = (HMTextView) customGaugeButtonView.findViewById(R.id.tvGoalUnit);
        customGauge.isDefaultPadding = false;

        // The unit label is mg/dL when Constants.DisplayUnit equals "mg_dL" ignoring case and the
        // mmol label for any other value; styled attribute 19 below can still replace it.
        tvGoalUnit.setText(Constants.DisplayUnit.equalsIgnoreCase("mg_dL")? getResources().getString(R.string.Common_lbl_UnitMgdL):getResources().getString(R.string.Common_lbl_GlucoseUnitmmol));
        customGauge.paddingLeft = getResources().getDimensionPixelOffset(R.dimen.dim30dp);
        customGauge.paddingRight = getResources().getDimensionPixelOffset(R.dimen.dim30dp);
        customGauge.paddingTop = getResources().getDimensionPixelOffset(R.dimen.dim30dp);
        customGauge.paddingBottom = getResources().getDimensionPixelOffset(R.dimen.dim30dp);

        arcPadding = 5;
        actualHeight = 500;
        // Raw pixel values are used here, so arcRadius is 500 / 2 − 5 = 245 on every screen
        // density; it must be set before setDefaultArc, which draws with it.
        arcRadius = (actualHeight / 2) - arcPadding;
        arcThickness = getResources().getDimension(R.dimen.bp_arc_thickness);

        setDefaultArc();
        customGauge.setAttributes(context, attrs);

        TypedArray typedArray;
        try {
            // Index 19 gives the unit and 18 the title; empty strings keep the current text, and
            // any exception while reading is caught and ignored.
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
        customGauge.refreshArc();
    }

    /**
     * Calls clearArcData, then adds one full grey arc, hides the indicator, blanks the goal labels
     * and shows "-".
     */
    public void setDefaultArc() {
        customGauge.clearArcData(true);
        customGauge.setArc(Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue(), Enumeration.CustomGaugeArcAngle.ArcStartToEndAngleDif.getValue(), arcRadius, arcThickness, context.getResources().getColor(R.color.grey5_G), true);

        customGauge.requireToDrawIndicator = false;
        customGauge.setMinGoalTxtValue("");
        customGauge.setMaxGoalTxtValue("");
        tvActualGoal.setText("-");

    }

    public void setArcData(float goalStartAngle, float goalSweepAngle, int color) {
        setArcData(goalStartAngle, goalSweepAngle, color, false);
    }

    /**
     * isFull defaults to false in the shorter overload, and radius and thickness come from init.
     */
    public void setArcData(float goalStartAngle, float goalSweepAngle, int color, boolean isFull) {
        setArcData(goalStartAngle, goalSweepAngle, arcRadius, arcThickness, color, isFull);
    }

    public void setArcData(float goalStartAngle, float goalSweepAngle, float arcRadius, float arcThickness, int progressColor, boolean isFull) {
        customGauge.setArc(goalStartAngle, goalSweepAngle, arcRadius, arcThickness, progressColor, isFull);
    }

    /**
     * The display text is produced by Utilities.getLocalizedTextForGlucoseSugarLevel using the
     * current Constants.DisplayUnit; the raw value is kept for the indicator.
     */
    public void setArcGoalData(float actualValue, boolean isContinuous) {
        this.actualValue = actualValue;
        tvActualGoal.setText(String.valueOf(Utilities.getLocalizedTextForGlucoseSugarLevel(context, actualValue, Constants.DisplayUnit)));
    }
    public void setArcGoalData(float goalMinimum, float goalMaximum, boolean isContinuous) {
        this.minGoalValue = goalMinimum;
        this.maxGoalValue = goalMaximum;
        // White arc slightly wider than the goal range
        setArcData(Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue() - Enumeration.CustomGaugeArcAngle.ArcDevMin.getValue(), Enumeration.CustomGaugeArcAngle.ArcMoveDegree90.getValue() + Enumeration.CustomGaugeArcAngle.ArcDevMax.getValue(), context.getResources().getColor(R.color.white), false);
        // Goal range arc
        setArcData(Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue(), Enumeration.CustomGaugeArcAngle.ArcMoveDegree90.getValue(), context.getResources().getColor(R.color.gauge_progress), false);
        // Uses the value stored by setArcGoalData(float, boolean), which is 0 if that was never
        // called.
        float degree = indicatorData(this.minGoalValue, this.maxGoalValue, actualValue);

        customGauge.requireToDrawIndicator = true;
        customGauge.indicatorImgHeight = getResources().getDimension(R.dimen.bp_indicator_height);
        customGauge.indicatorImgWidth = getResources().getDimension(R.dimen.bp_indicator_width);

        customGauge.indiCatorCordinateDegree = degree;
        // When continuous, the bound is cast to int and truncated, so 5.9 becomes "5"; otherwise
        // the float's own text is used, so 100 becomes "100.0".
        customGauge.setMinGoalTxtValue(isContinuous ? String.valueOf((int)this.minGoalValue ):String.valueOf(this.minGoalValue));
        customGauge.setMaxGoalTxtValue(isContinuous ? String.valueOf((int)this.maxGoalValue ):String.valueOf(this.maxGoalValue));
        customGauge.txtXCordinateDegree = Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue();
        customGauge.txtYCordinateDegree = Enumeration.CustomGaugeArcAngle.CommonMaxGoalAngle.getValue();
        // Marks the gauge as a blood-glucose gauge, unlike the activity gauge.
        customGauge.setGaugeFor(CustomGauge.GaugeFor.BloodGlucose);

    }
    /**
     * Its third argument lands in progressColor and its fifth in colorType of the longer overload.
     */
    public void setArcGoalData(int goalMinimum, int goalMaximum, int color, boolean isFull, int progressColor, String noDataText) {
        setArcGoalData(goalMinimum, goalMaximum, arcRadius, arcThickness, color, isFull, progressColor, noDataText);
    }

    public void setArcGoalData(int goalMinimum, int goalMaximum, float arcRadius, float arcThickness, int progressColor, boolean isFull, int colorType, String noDataText) {
        customGauge.setGoalArc(goalMinimum, goalMaximum, arcRadius, arcThickness, progressColor, isFull, colorType, noDataText);
    }

    public void refreshArc() {
        customGauge.refreshArc();
    }

    // Clamps the value to one range width beyond either goal bound and converts it to an indicator angle
    public float indicatorData(float minVal, float maxVal, float actualVal) {
        // A zero width becomes 1 so the division below stays finite; for equal bounds of 5 the
        // clamp range is 4 to 6 and each unit spans one full goal span.
        float diffValue = maxVal - minVal;
        if (diffValue == 0) {
            diffValue = 1;
        }
        float minDiff = minVal - diffValue;

        // Example: minimum 70, maximum 180, value 250 gives a width of 110 and bounds of −40 and
        // 290, so 250 stays and the angle is ArcStartAngle + 290 × (span / 110). The maximum check
        // runs only when the value is not below the lower bound.
        if (actualVal < minDiff)
            actualVal = minDiff;
        else {
            float maxDiff = maxVal + diffValue;
            if (actualVal > maxDiff)
                actualVal = maxDiff;
        }
        return Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue() + (actualVal - minDiff) * ((Enumeration.CustomGaugeArcAngle.CommonMaxGoalAngle.getValue() - Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue()) / diffValue);
    }
}
