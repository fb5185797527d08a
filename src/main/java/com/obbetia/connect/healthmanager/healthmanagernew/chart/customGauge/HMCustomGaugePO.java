/*
 * Builds a compound gauge view from layout_goal_cusome_gauge_po around a CustomGauge for an
 * integer reading, with a goal band sweeping ArcMoveDegree180 from POMinGoalAngle. init computes
 * the arc radius and thickness once and draws a gauge_empty-coloured default arc. The reading
 * stored by setArcGoalData(int) is turned into a pointer angle later by setArcGoalData(min, max),
 * so that call order matters. indicatorData divides the dial into three bands of equal value width
 * (below, inside and above the goal), each mapped onto its own angle segment.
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
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.util.CustomGauge;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

public class HMCustomGaugePO extends RelativeLayout {
    private static final String TAG = HMCustomGaugePO.class.getSimpleName();

    LayoutInflater inflater;
    CustomGauge customGauge;
    HMTextView tvActualGoal;
    HMImageView ivGaugeIcon;

    private Context context;
    private View customGaugeButtonView;
    HMTextView tvGTitle, tvGoalUnit;
    private float arcThickness;
    private float arcRadius;
    private float arcPadding;
    private float actualHeight;
    private int minGoalValue;
    private int maxGoalValue;
    /**
     * Reading stored by setArcGoalData(int); it stays 0 if the bounds are set first.
     */
    private int actualValue;

    public HMCustomGaugePO(Context context) {
        this(context, null);
        inflater = LayoutInflater.from(context);
    }

    public HMCustomGaugePO(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1);
    }

    public HMCustomGaugePO(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public void init(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        customGaugeButtonView = inflater.inflate(R.layout.layout_goal_cusome_gauge_po, this, true);
        customGauge = (CustomGauge) customGaugeButtonView.findViewById(R.id.custGauge);
        ivGaugeIcon = (HMImageView) customGaugeButtonView.findViewById(R.id.ivGaugeIcon);
        tvGTitle = (HMTextView) customGaugeButtonView.findViewById(R.id.tvGTitle);
        tvActualGoal = (HMTextView) customGaugeButtonView.findViewById(R.id.tvActualGoal);
        tvGoalUnit = (HMTextView) customGaugeButtonView.findViewById(R.id.tvGoalUnit);

        customGauge.isDefaultPadding = false;

        // getDimension keeps fractional pixels here, whereas the ECG gauge uses pixel offsets for
        // its padding.
        customGauge.paddingLeft = getResources().getDimension(R.dimen.dim35dp);
        customGauge.paddingRight = getResources().getDimension(R.dimen.dim35dp);
        customGauge.paddingTop = getResources().getDimension(R.dimen.dim35dp);
        customGauge.paddingBottom = getResources().getDimension(R.dimen.dim35dp);

        arcPadding = getResources().getDimension(R.dimen.dim5dp);
        actualHeight = getResources().getDimension(R.dimen.dim160dp);

        // Computed before setDefaultArc, which draws with this radius and thickness.
        arcRadius = (actualHeight / 2) - arcPadding;
        arcThickness = getResources().getDimension(R.dimen.bp_arc_thickness);
        setDefaultArc();

        // Get the custom values from the XML layout
        customGauge.setAttributes(context, attrs);
        TypedArray a = null;
        try {
            // Get the custom values from the XML layout
            a = this.context.obtainStyledAttributes(attrs, R.styleable.CustomGauge);
            if (a != null) {

                // set goal unit
                if (!TextUtils.isEmpty(a.getString(19)))
                    tvGoalUnit.setText(a.getString(19));

                // set gauge title
                if (!TextUtils.isEmpty(a.getString(18)))
                    tvGTitle.setText(a.getString(18));

                // dont forget to recycle references
                a.recycle();
            }
        } catch (Exception e) {
            // Attribute read failures are logged, and init still finishes with refreshArc.
            App.error(TAG,"init",e);
        }
        refreshArc();

    }

    /**
     * Same empty state as the other gauges but drawn in gauge_empty: full sweep from
     * ArcStartAngle, pointer hidden, labels blank, value "-".
     */
    public void setDefaultArc() {
        customGauge.clearArcData(true);
        customGauge.setArc(Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue(), Enumeration.CustomGaugeArcAngle.ArcStartToEndAngleDif.getValue(), arcRadius, arcThickness, context.getResources().getColor(R.color.gauge_empty), true);
        customGauge.requireToDrawIndicator = false;
        customGauge.setMinGoalTxtValue("");
        customGauge.setMaxGoalTxtValue("");
        tvActualGoal.setText("-");
    }

    public void setArcData(float startAngle, float sweepAngle, int backgroundColor) {
        setArcData(startAngle, sweepAngle, backgroundColor, false);
    }

    public void setArcData(float startAngle, float sweepAngle, int backgroundColor, boolean isGradient) {

        setArcData(startAngle, sweepAngle, arcRadius, arcThickness, backgroundColor, isGradient);
    }

    public void setArcData(float startAngle, float sweepAngle, float arcRadius, float arcThickness, int backgroundColor, boolean isGradient) {
        customGauge.setArc(startAngle, sweepAngle, arcRadius, arcThickness, backgroundColor, isGradient);
    }

    public void setArcGoalData(final int actualValue) {
        this.actualValue = actualValue;
        tvActualGoal.setText(String.valueOf(actualValue));
    }

    /**
     * The goal band sweeps ArcMoveDegree180 from POMinGoalAngle, with a white arc starting
     * ArcDevMin earlier and sweeping ArcDevMax further. The labels receive the numeric bounds
     * directly through the int setters.
     */
    public void setArcGoalData(int minGoalValue, int maxGoalValue) {
        this.minGoalValue = minGoalValue;
        this.maxGoalValue = maxGoalValue;
        //Calculate Android Arc co-ordinate
        setArcData(Enumeration.CustomGaugeArcAngle.POMinGoalAngle.getValue()-Enumeration.CustomGaugeArcAngle.ArcDevMin.getValue(), Enumeration.CustomGaugeArcAngle.ArcMoveDegree180.getValue()+Enumeration.CustomGaugeArcAngle.ArcDevMax.getValue(), context.getResources().getColor(R.color.white), false);
        setArcData(Enumeration.CustomGaugeArcAngle.POMinGoalAngle.getValue(), Enumeration.CustomGaugeArcAngle.ArcMoveDegree180.getValue(), context.getResources().getColor(R.color.gauge_progress), false);

        customGauge.setMinGoalTxtValue(this.minGoalValue);
        customGauge.setMaxGoalTxtValue(this.maxGoalValue);

        //Calculate Pointer Rotation Degree
        float indicatorAngle = indicatorData(this.minGoalValue, this.maxGoalValue, actualValue);

        customGauge.requireToDrawIndicator = true;
        customGauge.indicatorImgHeight = getResources().getDimension(R.dimen.bp_indicator_height);
        customGauge.indicatorImgWidth = getResources().getDimension(R.dimen.bp_indicator_width);
        customGauge.indiCatorCordinateDegree = indicatorAngle;

        customGauge.txtXCordinateDegree = Enumeration.CustomGaugeArcAngle.POMinGoalAngle.getValue();
        customGauge.txtYCordinateDegree = Enumeration.CustomGaugeArcAngle.POMaxGoalAngle.getValue();

        customGauge.setGaugeFor(CustomGauge.GaugeFor.PulsOxi);

    }

    public void setArcGoalData(int minimumGoalValue, int maximumGoalValue, int backgroundColor, boolean isGradient, int goalTextColor, String goalText) {
        setArcGoalData(minimumGoalValue, maximumGoalValue, arcRadius, arcThickness, backgroundColor, isGradient, goalTextColor, goalText);
    }

    public void setArcGoalData(int minimumGoalValue, int maximumGoalValue, float arcRadius, float arcThickness, int backgroundColor, boolean isGradient, int goalTextColor, String goalText) {
        customGauge.setGoalArc(minimumGoalValue, maximumGoalValue, arcRadius, arcThickness, backgroundColor, isGradient, goalTextColor, goalText);
    }

    public void refreshArc() {
        customGauge.refreshArc();
    }

    /**
     * Each band is dif wide. Below the goal, calMinGoalValue to minGoal maps onto ArcStartAngle to
     * POMinGoalAngle. Inside the goal, minGoal to maxGoal maps onto POMinGoalAngle to
     * POMaxGoalAngle. Above it, maxGoal to calMaxGoalValue maps onto POMaxGoalAngle to
     * ArcEndAngle.
     */
    public float indicatorData(int minGoal, int maxGoal, int actualValue) {
        int dif = maxGoal - minGoal;
        int calMinGoalValue = minGoal - dif;
        int calMaxGoalValue = maxGoal + dif;

        // Readings one goal width or more outside the goal pin to the dial ends; for example, goal
        // 90 to 95 gives dif 5, so the ends are 85 and 100.
        if (actualValue <= calMinGoalValue) {
            return Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue();
        }
        if (actualValue >= calMaxGoalValue) {
            return Enumeration.CustomGaugeArcAngle.ArcEndAngle.getValue();
        }

        // A reading of 100 or more returns ArcEndAngle even when calMaxGoalValue is higher.
        if (actualValue >= 100) {
            return Enumeration.CustomGaugeArcAngle.ArcEndAngle.getValue();
        }

        if (actualValue < calMinGoalValue) {
            actualValue = calMinGoalValue;
        } else if (actualValue > calMaxGoalValue) {
            actualValue = calMaxGoalValue;
        }

        // With goal 90 to 95, a reading of 87 lies 2 above 85 and returns ArcStartAngle plus 2
        // times (POMinGoalAngle minus ArcStartAngle) divided by 5. A reading of 92 returns
        // POMinGoalAngle plus 2 times the goal segment divided by 5, and 97 returns POMaxGoalAngle
        // plus 2 times the top segment divided by 5.
        if (actualValue < minGoal) {
            return Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue() + (actualValue - calMinGoalValue) * ((Enumeration.CustomGaugeArcAngle.POMinGoalAngle.getValue() - Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue()) / dif);
        } else if (actualValue > maxGoal) {
            return Enumeration.CustomGaugeArcAngle.POMaxGoalAngle.getValue() + (actualValue - maxGoal) * ((Enumeration.CustomGaugeArcAngle.ArcEndAngle.getValue() - Enumeration.CustomGaugeArcAngle.POMaxGoalAngle.getValue()) / dif);
        } else {
            return Enumeration.CustomGaugeArcAngle.POMinGoalAngle.getValue() + (actualValue - minGoal) * ((Enumeration.CustomGaugeArcAngle.POMaxGoalAngle.getValue() - Enumeration.CustomGaugeArcAngle.POMinGoalAngle.getValue()) / dif);
        }
    }
}
