/*
 * Displays water intake as a custom circular gauge with an icon, a title, a reading and a unit.
 * init inflates the layout, sizes the arcs from dimension resources, draws a grey default track
 * and applies title and unit overrides from attributes. Callers can fill the arc in proportion to
 * the intake, through the six-argument setArcGoalData. They can also show a goal band with an
 * indicator, through the range overloads, which read the actualValue stored by
 * setArcGoalData(int). Arcs and labels only build up gauge state until refreshArc redraws it.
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
import com.obbetia.connect.healthmanager.healthmanagernew.goal.util.CustomGauge;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

public class HMCustomGaugeWater extends RelativeLayout {

    LayoutInflater inflater;
    private View customGaugeButtonView;

    CustomGauge customGauge;

    HMImageView ivGaugeIcon;

    HMTextView tvGTitle, tvActualGoal, tvGoalUnit;

    private float arcPadding;

    private float actualHeight;

    /**
     * Set only by setArcGoalData(int); the string overload leaves it unchanged, but the range
     * overloads read it.
     */
    private int actualValue;

    private int minGoalValue;

    /**
     * Stored as a float while the minimum is an int, matching the parameter types of
     * indicatorData.
     */
    private float maxGoalValue;

    private float arcRadius;

    private float arcThickness;

    private Context context;

    public HMCustomGaugeWater(Context context) {
        this(context, null);
        inflater = LayoutInflater.from(context);
    }

    public HMCustomGaugeWater(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1);
    }

    public HMCustomGaugeWater(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public HMCustomGaugeWater(Context context, AttributeSet attrs,
                              int defStyleAttr, int defStyleRes) {
        // The four-argument constructor passes defStyleAttr on to init, and defStyleRes goes only
        // to the superclass.
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }


    /**
     * The context, radius and thickness are set before setDefaultArc runs, because it reads all of
     * them.
     */
    public void init(Context context, AttributeSet attrs, int defStyle) {

        this.context = context;
        inflater = LayoutInflater.from(context);
        customGaugeButtonView = inflater.inflate(
                R.layout.custom_gauge_layout_water, this, true);

        customGauge = (CustomGauge) customGaugeButtonView.findViewById(R.id.custGauge);
        ivGaugeIcon = (HMImageView) customGaugeButtonView.findViewById(R.id.ivGaugeIcon);
        tvGTitle = (HMTextView) customGaugeButtonView.findViewById(R.id.tvGTitle);
        tvActualGoal = (HMTextView) customGaugeButtonView.findViewById(R.id.tvActualGoal);
        tvGoalUnit = (HMTextView) customGaugeButtonView.findViewById(R.id.tvGoalUnit);
        // Uses the litre label when the display unit equals "Liter" in any letter case, and fl oz
        // for any other value; attribute 19 can replace it later.
        tvGoalUnit.setText(getResources().getString(Constants.DisplayUnitWater.equalsIgnoreCase("Liter")?R.string.Common_lbl_UnitLiter:R.string.Common_lbl_UnitFlOz));

        customGauge.isDefaultPadding = false;
        customGauge.paddingLeft = getResources().getDimensionPixelOffset(R.dimen.dim40dp);
        customGauge.paddingRight = getResources().getDimensionPixelOffset(R.dimen.dim40dp);
        customGauge.paddingTop = getResources().getDimensionPixelOffset(R.dimen.dim40dp);
        customGauge.paddingBottom = getResources().getDimensionPixelOffset(R.dimen.dim40dp);

        arcPadding = getResources().getDimensionPixelSize(R.dimen.dim5dp);
        actualHeight = getResources().getDimensionPixelSize(R.dimen.dim160dp);
        // Uses pixel sizes from resources. At a density of 2, 320 / 2 - 10 gives a radius of 150
        // pixels.
        arcRadius = (actualHeight / 2) - arcPadding;
        arcThickness = getResources().getDimension(R.dimen.bp_arc_thickness);
        setDefaultArc();
        customGauge.setAttributes(context, attrs);
        try {
            TypedArray typedArray = this.context.obtainStyledAttributes(attrs, R.styleable.CustomGauge);
            if (typedArray != null) {
                // Index 19 of the styleable overrides the unit text and index 18 the title, each
                // only when non-empty.
                if (!TextUtils.isEmpty(typedArray.getString(19))) {
                    tvGoalUnit.setText(typedArray.getString(19));
                }
                if (!TextUtils.isEmpty(typedArray.getString(18))) {
                    tvGTitle.setText(typedArray.getString(18));
                }
                typedArray.recycle();
            }
        } catch (Exception ex) {
        }
        customGauge.refreshArc();
    }

    /**
     * Returns to the empty state: clears the arcs, draws a grey rounded track, hides the
     * indicator, blanks the goal labels and shows "-".
     */
    public void setDefaultArc() {
        //set width to full circle and gray color.
        customGauge.clearArcData(true);
        customGauge.setArc(CustomGaugeArcAngle.ArcStartAngle.getValue(), CustomGaugeArcAngle.ArcStartToEndAngleDif.getValue(),
                arcRadius, arcThickness, context.getResources().getColor(R.color.grey5_G), true);
        customGauge.requireToDrawIndicator = false;
        customGauge.setMinGoalTxtValue("");
        customGauge.setMaxGoalTxtValue("");
        tvActualGoal.setText("-");
    }

    public void setArcData(float startAngle, float arcAngle, int color) {
        setArcData(startAngle, arcAngle, color, false);
    }

    /**
     * Each shorter overload adds a default (no rounding, then the radius and thickness from init)
     * and calls the full form.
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

    public void setArcGoalData(int actualValue) {
        this.actualValue = actualValue;
        // Shows the int as plain text and stores it for the next range-based setArcGoalData call.
        tvActualGoal.setText(String.valueOf(actualValue));
    }

    public void setArcGoalData(String actualValue) {
        // Changes only the text; the indicator angle still comes from the last int reading.
        tvActualGoal.setText(actualValue);
    }

    public void setArcGoalData(float startArcMinGoal, float endArcMaxGoal, float actualValue, float startGoal, float endGoal, int color) {
        // startArcMinGoal to endArcMaxGoal is the value range, and startGoal to endGoal the angle
        // range. Values 0 to 2000 over angles 135 to 405 give 0.135 degrees per unit.
        float degreePerUnit = (endGoal - startGoal) / (endArcMaxGoal - startArcMinGoal);
        float indicatorXPos = startGoal + ((actualValue - startArcMinGoal) * degreePerUnit);
        // Only the top is capped. Intake of 3000 in the example maps to 540 and is cut to 405,
        // while values below startArcMinGoal are not clamped.
        if (indicatorXPos >= 405) {
            indicatorXPos = 405;
        }
        // Adds a one-degree rounded segment at 134, ahead of the unrounded fill that starts at
        // 135.
        setArcData(134, 1, color, true);
        // The fill is measured from a fixed 135, not from startGoal. Intake of 1000 in the example
        // gives 270, so the sweep is 135 degrees.
        float arcAngle = indicatorXPos - 135;
        setArcData(135, arcAngle, color);
        customGauge.requireToDrawIndicator = true;
        customGauge
                .indicatorImgHeight = getResources().getDimension(R.dimen.bp_indicator_height);
        customGauge
                .indicatorImgWidth = getResources().getDimension(
                R.dimen.bp_indicator_width);
        customGauge.indiCatorCordinateDegree = indicatorXPos;
        // The label angles are the angle range passed in, so the labels sit at the start and end
        // of the scale.
        customGauge.txtXCordinateDegree = startGoal;
        customGauge.txtYCordinateDegree = endGoal;
        customGauge.setGaugeFor(CustomGauge.GaugeFor.Water);
    }

    public void setArcGoalData(int minGoalVal, float maxGoalVal, String minGoalTxt, String maxGoalTxt) {
        this.minGoalValue = minGoalVal;
        this.maxGoalValue = maxGoalVal;
        // Adds a white arc slightly wider than the goal band, and then the goal-coloured band
        // across the common goal angles.
        setArcData(CustomGaugeArcAngle.CommonMinGoalAngle.getValue() - CustomGaugeArcAngle.ArcDevMin.getValue(),
                CustomGaugeArcAngle.ArcMoveDegree90.getValue() + CustomGaugeArcAngle.ArcDevMax.getValue(),
                context.getResources().getColor(R.color.white), false);
        setArcData(CustomGaugeArcAngle.CommonMinGoalAngle.getValue(), CustomGaugeArcAngle.ArcMoveDegree90.getValue(), context.getResources().getColor(R.color.gauge_goal), false);

        // Reads the stored int actualValue, so setArcGoalData(int) must come first for the
        // indicator to match the reading.
        float indiCatorCordinateDegree = indicatorData(minGoalValue,
                maxGoalValue, actualValue);
        customGauge.requireToDrawIndicator = true;
        customGauge
                .indicatorImgHeight = getResources().getDimension(R.dimen.bp_indicator_height);
        customGauge
                .indicatorImgWidth = getResources().getDimension(
                R.dimen.bp_indicator_width);
        customGauge.indiCatorCordinateDegree = indiCatorCordinateDegree;
        // The goal labels come from the caller as text, so they may be formatted differently from
        // the numeric range.
        customGauge.setMinGoalTxtValue(minGoalTxt);
        customGauge.setMaxGoalTxtValue(maxGoalTxt);
        customGauge.txtXCordinateDegree = CustomGaugeArcAngle.CommonMinGoalAngle.getValue();
        customGauge.txtYCordinateDegree = CustomGaugeArcAngle.CommonMaxGoalAngle.getValue();
        customGauge.setGaugeFor(CustomGauge.GaugeFor.Water);
    }

    public void setArcGoalData(int goalStartValues, int goalEndValue) {
        // The labels are the plain decimal forms of the two ints.
        setArcGoalData(goalStartValues, goalEndValue, String.valueOf(goalStartValues), String.valueOf(goalEndValue));
    }

    public void setArcGoalData(int goalStartValue, int goalEndValue, int color, boolean isRounded, int position, String positionValueTxt) {
        setArcGoalData(goalStartValue, goalEndValue,
                arcRadius, arcThickness,
                color, isRounded, position, positionValueTxt);
    }

    public void setArcGoalData(int goalStartValue, int goalEndValue,
                               float radius, float width, int color,
                               boolean isRounded, int position, String positionValueTxt) {
        // Passes straight through to the gauge's goal arc; nothing is stored here.
        customGauge.setGoalArc(goalStartValue, goalEndValue, radius, width, color, isRounded, position, positionValueTxt);
    }

    public void refreshArc() {
        customGauge.refreshArc();
    }

    // Maps the value, clamped to one goal range below and above the goal, to an indicator angle.
    public float indicatorData(int startGoalValue, float endGoalValue,
                               int value) {

        // Works in float because endGoalValue is a float. Equal goal values divide by zero and
        // give Infinity or NaN.
        float degreePerUnit = (CustomGaugeArcAngle.CommonMaxGoalAngle.getValue() - CustomGaugeArcAngle.CommonMinGoalAngle.getValue())
                / (endGoalValue - startGoalValue);
        // The scale spans one goal width below and above the goal. A goal of 1500 to 2000 gives
        // limits of 1000 and 2500.
        float startCommonLimit = startGoalValue
                - (endGoalValue - startGoalValue);
        float endCommonLimit = endGoalValue
                + (endGoalValue - startGoalValue);
        float indicatorX = 0;
        // Clamps a float copy, so the int parameter stays unchanged.
        float clampedValue = value;
        if (clampedValue < startCommonLimit)
            clampedValue = startCommonLimit;
        else if (clampedValue > endCommonLimit)
            clampedValue = endCommonLimit;
        // An intake of 2600 in the example clamps to 2500, which gives ArcStartAngle + 1500 ×
        // degreePerUnit.
        indicatorX = CustomGaugeArcAngle.ArcStartAngle.getValue() + ((clampedValue - startCommonLimit) * degreePerUnit);

        return indicatorX;
    }
}
