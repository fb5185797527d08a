/*
 * A compound RelativeLayout that inflates a gauge layout and shows a goal on its CustomGauge arc.
 * The attribute constructors run init, which inflates the layout, finds the views, passes the
 * attributes to the gauge and derives a default radius and thickness. It then draws a grey default
 * arc, copies optional unit and title text from the attributes, and refreshes the gauge. The
 * one-int setArcGoalData stores the actual value. The two-int overload later turns that value into
 * the indicator angle, so the order of the two calls matters. The remaining setters and refreshArc
 * pass straight through to the gauge.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.goal.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

public class HMCustomGaugeButton extends RelativeLayout {
    private static final String TAG = "HMCustomGaugeButton";
    private static final int DEFAULT_BORDER_COLOR = Color.GRAY;
    LayoutInflater inflater;
    CustomGauge customGauge;
    HMTextView tvGTitle, tvGoalTitle, tvGoalMinMax, tvActualGoal, tvGoalUnit;
    HMImageView  ivGaugeIcon;

    private View customGaugeButtonView;
    private Context context;
    private double x, y;
    private int actualValue, maxGoalValue, minGoalValue;
    private float actualHeight, arcRadius, arcPadding, arcThickness;
    private Constants constants;

    public HMCustomGaugeButton(Context context) {
        this(context, null);
        // this(context, null) already runs init through the two-argument constructor, so this line
        // only assigns another inflater for the same context.
        inflater = LayoutInflater.from(context);
    }

    public HMCustomGaugeButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs, defStyle);
    }

    public HMCustomGaugeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public HMCustomGaugeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1);
    }

    public void init(Context context, AttributeSet attrs, int defStyle) {

        this.context = context;
        constants = new Constants();
        inflater = LayoutInflater.from(this.context);

        // Attaching to this layout (third argument true) makes the returned view the root, so the
        // child views are found inside it.
        customGaugeButtonView = inflater.inflate(R.layout.layout_goal_cusome_gauge, this, true);

        customGauge = customGaugeButtonView.findViewById(R.id.custGauge);
        tvGoalTitle = customGaugeButtonView.findViewById(R.id.tvGoalTitle);
        ivGaugeIcon = customGaugeButtonView.findViewById(R.id.ivGaugeIcon);
        tvGoalMinMax = customGaugeButtonView.findViewById(R.id.tvGoalMinMax);
        tvGTitle = customGaugeButtonView.findViewById(R.id.tvGTitle);
        tvActualGoal = customGaugeButtonView.findViewById(R.id.tvActualGoal);
        tvGoalUnit = customGaugeButtonView.findViewById(R.id.tvGoalUnit);

        customGauge.setAttributes(context, attrs);

        // The size is fixed rather than measured, so the radius is always 500 / 2 - 5 = 245, and
        // every overload that takes no radius uses it.
        actualHeight = 500;
        arcPadding = 5;

        arcRadius = (actualHeight / 2) - arcPadding;
        arcThickness = getResources().getDimension(R.dimen.bp_arc_thickness);

        // The grey default arc is set before the attributes are read, so the gauge has something
        // to draw even if reading them fails.
        setDefaultArc();
        try {
            TypedArray typedArray = this.context.obtainStyledAttributes(attrs, R.styleable.CustomGauge);
            if (typedArray != null) {
                // styleable indices: 19 = unit text, 18 = title text
                if (!TextUtils.isEmpty(typedArray.getString(19))) {
                    tvGoalUnit.setText(typedArray.getString(19));
                }
                if (!TextUtils.isEmpty(typedArray.getString(18))) {
                    tvGTitle.setText(typedArray.getString(18));
                }
                // The TypedArray goes back to the pool here and must not be read after this.
                typedArray.recycle();
            }

        } catch (Exception ex) {
            // Any failure while reading attributes is only logged, so the view keeps its default
            // texts and the refresh below still runs.
            App.error(TAG, "init", ex);
        }

        customGauge.refreshArc();


    }

    /**
     * Resets the gauge to its empty look: it clears the stored arcs, adds one grey arc over the
     * full start-to-end span, turns the indicator off and blanks the min and max goal text. The
     * actual value then shows "-".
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
     * Uses no indicator and the default radius and thickness.
     */
    public void setArcData(float startAngle, float sweepAngle, int color) {
        setArcData(startAngle, sweepAngle, color, false);
    }

    public void setArcData(float startAngle, float sweepAngle, int color, boolean isIndicatorRequired) {
        setArcData(startAngle, sweepAngle, this.arcRadius, this.arcThickness, color, isIndicatorRequired);
    }


    public void setArcData(float startAngle, float sweepAngle, float arcRadius, float arcThickness, int color, boolean isIndicatorRequired) {
        customGauge.setArc(startAngle, sweepAngle, arcRadius, arcThickness, color, isIndicatorRequired);
    }

    /**
     * This only stores and shows the value and clears the range text. The two-int overload reads
     * actualValue later, so call this first; otherwise the indicator is placed for 0.
     */
    public void setArcGoalData(int actualGoalValue) {
        this.actualValue = actualGoalValue;
        tvActualGoal.setText(String.valueOf(actualGoalValue));
        tvGoalMinMax.setText("");
    }

    public void setArcGoalData(int minGoalValue, int maxGoalValue) {
        this.minGoalValue = minGoalValue;
        this.maxGoalValue = maxGoalValue;
        tvGoalMinMax.setText(String.format("%s-%s", minGoalValue, maxGoalValue));
        // The white arc starts ArcDevMin earlier and sweeps ArcDevMax further than the 90-degree
        // progress arc added next, so it reaches past that arc on both sides.
        setArcData(Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue() - Enumeration.CustomGaugeArcAngle.ArcDevMin.getValue(), Enumeration.CustomGaugeArcAngle.ArcMoveDegree90.getValue() + Enumeration.CustomGaugeArcAngle.ArcDevMax.getValue(), context.getResources().getColor(R.color.white), false);
        setArcData(Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue(), Enumeration.CustomGaugeArcAngle.ArcMoveDegree90.getValue(), context.getResources().getColor(R.color.gauge_progress), false);
        // Uses the actualValue stored by the one-int overload; the field starts at 0 if that
        // overload was never called.
        float degreeForIndicator = indicatorData(this.minGoalValue, this.maxGoalValue, actualValue);

        customGauge.requireToDrawIndicator = true;
        // draw indicator
        customGauge.indicatorImgHeight = getResources().getDimension(R.dimen.bp_indicator_height);
        customGauge.indicatorImgWidth = getResources().getDimension(R.dimen.bp_indicator_width);
        customGauge.indiCatorCordinateDegree = degreeForIndicator;

    }


    /**
     * Uses the default radius and thickness computed in init, and passes the badge and name
     * through unchanged.
     */
    public void setArcGoalData(int minGoalValue, int maxGoalValue, int color, boolean isIndicatorRequired, final int goalBadge, final String goalName) {
        setArcGoalData(minGoalValue, maxGoalValue, this.arcRadius, this.arcThickness, color, isIndicatorRequired, goalBadge, goalName);
    }

    public void setArcGoalData(int minGoalValue, int maxGoalValue, float arcRadius, float arcThickness, int color, boolean isIndicatorRequired, final int goalBadge, final String goalName) {
        customGauge.setGoalArc(minGoalValue, maxGoalValue, arcRadius, arcThickness, color, isIndicatorRequired, goalBadge, goalName);
    }

    public void refreshArc() {
        customGauge.refreshArc();
    }

    /**
     * Maps a value to an indicator angle. The scale starts at ArcStartAngle and spans three goal
     * widths, each covering the angle from CommonMinGoalAngle to CommonMaxGoalAngle. For min=60
     * and max=100: diff=40 and the limits are 20 and 140. A value of 10 is clamped to 20 and lands
     * at the start angle. A value of 80 gives 60 * span / 40, which is 1.5 spans past the start.
     * So min sits one span in and max two spans in.
     */
    public float indicatorData(int minGoalValue, int maxGoalValue, int actualGoalValue) {
        int actualDiff = maxGoalValue - minGoalValue;
        if (actualDiff == 0) {
            // When min equals max, a width of 1 is used so the division below never divides by
            // zero.
            actualDiff = 1;
        }
        int minLimit = minGoalValue - actualDiff;
        if (actualGoalValue < minLimit) {
            actualGoalValue = minLimit;
        } else {
            int maxLimit = maxGoalValue + actualDiff;
            if (actualGoalValue > maxLimit) {
                actualGoalValue = maxLimit;
            }
        }
        float dataOnActual = actualGoalValue - minLimit;
        float minDiffToMax = (Enumeration.CustomGaugeArcAngle.CommonMaxGoalAngle.getValue() - Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue()) / actualDiff;
        return (dataOnActual * minDiffToMax) + Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue();
    }

}
