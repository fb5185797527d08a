/*
 * Builds a compound gauge view from custom_gauge_layout_ecg whose CustomGauge shows a goal band
 * and a pointer for an integer reading. init computes the arc radius and thickness once from
 * dimension resources, and every overload that does not take them explicitly reuses those fields.
 * The reading must be stored with setArcGoalData(int) before setArcGoalData is called with the
 * goal bounds, because that later call computes the pointer angle from the stored value. The
 * setters do not call refreshArc, so the caller invokes it last.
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

public class HMCustomGaugeECG extends RelativeLayout {

    LayoutInflater inflater;
    CustomGauge customGauge;
    HMTextView tvActualGoal;
    HMImageView ivGaugeIcon;

    private Context context;
    private View customGaugeButtonView;
    HMTextView tvGTitle, tvGoalUnit;
    /**
     * Set once in init and used by setDefaultArc and by the short setArcData and setArcGoalData
     * overloads.
     */
    private float arcThickness;
    private float arcRadius;
    private float arcPadding;
    private float actualHeight;
    /**
     * Last goal bounds and reading. actualValue holds Java's default 0 until setArcGoalData(int)
     * runs, so a pointer computed before that call uses 0.
     */
    private int minGoalValue;
    private int maxGoalValue;

    private int actualValue;

    public HMCustomGaugeECG(Context context) {
        this(context, null);
        inflater = LayoutInflater.from(context);
    }

    public HMCustomGaugeECG(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1);
    }

    public HMCustomGaugeECG(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public void init(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        customGaugeButtonView = inflater.inflate(R.layout.custom_gauge_layout_ecg, this, true);
        customGauge = (CustomGauge) customGaugeButtonView.findViewById(R.id.custGauge);
        ivGaugeIcon = (HMImageView) customGaugeButtonView.findViewById(R.id.ivGaugeIcon);
        tvGTitle = (HMTextView) customGaugeButtonView.findViewById(R.id.tvGTitle);
        tvActualGoal = (HMTextView) customGaugeButtonView.findViewById(R.id.tvActualGoal);
        tvGoalUnit = (HMTextView) customGaugeButtonView.findViewById(R.id.tvGoalUnit);

        customGauge.isDefaultPadding = false;

        // getDimensionPixelOffset yields whole pixels for the four equal paddings.
        customGauge.paddingLeft = getResources().getDimensionPixelOffset(R.dimen.dim30dp);
        customGauge.paddingRight = getResources().getDimensionPixelOffset(R.dimen.dim30dp);
        customGauge.paddingTop = getResources().getDimensionPixelOffset(R.dimen.dim30dp);
        customGauge.paddingBottom = getResources().getDimensionPixelOffset(R.dimen.dim30dp);

        // The radius is half the height resource minus a padding; for example, a 320 px height and
        // 10 px padding give 150 px. It must be ready before setDefaultArc, which passes it to
        // setArc.
        arcPadding = getResources().getDimensionPixelSize(R.dimen.dim5dp);
        actualHeight = getResources().getDimensionPixelSize(R.dimen.dim160dp);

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

        }
        // Runs last, after both the default arc and the XML attributes have been set on the gauge.
        customGauge.refreshArc();
    }

    /**
     * Clears previous arcs (passing true) and adds one grey arc over the full ArcStartAngle plus
     * ArcStartToEndAngleDif sweep using the computed radius and thickness. It then hides the
     * pointer, blanks the labels and shows "-".
     */
    public void setDefaultArc() {
        customGauge.clearArcData(true);
        customGauge.setArc(Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue(), Enumeration.CustomGaugeArcAngle.ArcStartToEndAngleDif.getValue(), arcRadius, arcThickness, context.getResources().getColor(R.color.grey5_G), true);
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

    /**
     * Stores the reading for the next goal-bounds call and shows it as text; the pointer is not
     * moved here.
     */
    public void setArcGoalData(int actualValue) {
        this.actualValue = actualValue;
        tvActualGoal.setText(String.valueOf(actualValue));
    }

    /**
     * Adds two arcs. The white one starts ArcDevMin before CommonMinGoalAngle and sweeps
     * ArcMoveDegree90 plus ArcDevMax. The gauge_progress one covers exactly ArcMoveDegree90 from
     * CommonMinGoalAngle. The min and max labels are anchored at CommonMinGoalAngle and
     * CommonMaxGoalAngle.
     */
    public void setArcGoalData(int minGoalValue, int maxGoalValue, String minText, String maxText)
    {
        this.minGoalValue = minGoalValue;
        this.maxGoalValue = maxGoalValue;


        //Calculate Android Arc co-ordinate
        setArcData(Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue()-Enumeration.CustomGaugeArcAngle.ArcDevMin.getValue(), Enumeration.CustomGaugeArcAngle.ArcMoveDegree90.getValue()+ Enumeration.CustomGaugeArcAngle.ArcDevMax.getValue(), context.getResources().getColor(R.color.white), false);
        setArcData(Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue(), Enumeration.CustomGaugeArcAngle.ArcMoveDegree90.getValue(), context.getResources().getColor(R.color.gauge_progress), false);

        //Calculate Pointer Rotation Degree
        float indiCatorCordinateDegree = indicatorData(this.minGoalValue, this.maxGoalValue, actualValue);

        customGauge.requireToDrawIndicator = true;
        customGauge.indicatorImgHeight = getResources().getDimension(R.dimen.bp_indicator_height);
        customGauge.indicatorImgWidth = getResources().getDimension(R.dimen.bp_indicator_width);
        customGauge.indiCatorCordinateDegree = indiCatorCordinateDegree;
        // the minimum text value
        customGauge.setMinGoalTxtValue(minText);
        // the maximum text value
        customGauge.setMaxGoalTxtValue(maxText);
        customGauge.txtXCordinateDegree = Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue();
        customGauge.txtYCordinateDegree = Enumeration.CustomGaugeArcAngle.CommonMaxGoalAngle.getValue();
        customGauge.setGaugeFor(CustomGauge.GaugeFor.Puls);
    }

    /**
     * Labels the ends with the bounds themselves; for example, 60 and 100 become the texts "60"
     * and "100".
     */
    public void setArcGoalData(int minGoalValue, int maxGoalValue) {
        String minText = String.valueOf(minGoalValue);
        String maxText = String.valueOf(maxGoalValue);
        setArcGoalData(minGoalValue,maxGoalValue,String.valueOf(minText),String.valueOf(maxText));
    }

    /**
     * Uses the radius and thickness computed in init.
     */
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
     * Widens the goal range by its own width on each side, clamps the reading into that, and maps
     * it linearly from ArcStartAngle. Each value unit adds (CommonMaxGoalAngle minus
     * CommonMinGoalAngle) divided by dif. Example: goal 60 to 100 gives dif 40 and a widened range
     * of 20 to 140. A reading of 10 clamps to 20 and returns ArcStartAngle, while 80 returns
     * ArcStartAngle plus 60 such steps. The mapping relies on maxGoal being above minGoal, so that
     * dif is positive.
     */
    public float indicatorData(int minGoal, int maxGoal, int actualValue) {
        int dif = maxGoal - minGoal;
        int calMinGoalValue = minGoal - dif;
        int calMaxGoalValue = maxGoal + dif;
        // Clamp the value to one goal range below and above the goal
        if (actualValue < calMinGoalValue) {
            actualValue = calMinGoalValue;
        } else if (actualValue > calMaxGoalValue) {
            actualValue = calMaxGoalValue;
        }
        return Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue() + (actualValue - calMinGoalValue) * ((Enumeration.CustomGaugeArcAngle.CommonMaxGoalAngle.getValue() - Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue()) / dif);
    }
}
