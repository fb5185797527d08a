/*
 * Compound view whose gauge starts as a filled grey full-span arc and then shows three durations
 * as consecutive arcs in the order restfullTime, restlessTime, awakeTime. The angular size of each
 * arc is proportional to its share of the sum. setArcGoalData lays the segments out one after
 * another: each starts where the last one ended, with indicatorData doing the linear
 * value-to-angle mapping. During that call the three fields also serve as running bounds.
 * refreshArc passes through to the gauge.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.customGauge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.util.CustomGauge;

public class HMCustomGaugeButtonSleep extends RelativeLayout
{
    public static final String TAG = "HMCustomGaugeButtonSleep";
    private Context context;
    private CustomGauge customGauge;
    private float actualHeight;
    private float arcThickness;
    private float arcRadius;
    private float arcPadding;
    private LayoutInflater inflater;
    private View customGaugeButtonView;
    /**
     * Inputs of the last setArcGoalData call; within it restfullTime may be reset to 0, and a
     * skipped later field is overwritten with the one before it.
     */
    private int restfullTime, restlessTime, awakeTime;

    public HMCustomGaugeButtonSleep(Context context)
    {
        this(context, null);
        init(context, null, -1);
    }


    public HMCustomGaugeButtonSleep(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs, -1);
    }

    public HMCustomGaugeButtonSleep(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public void init(Context context, AttributeSet attrs, int defStyle)
    {
        this.context = context;

        inflater = LayoutInflater.from(context);
        customGaugeButtonView = inflater.inflate(R.layout.layout_sleep_below_gauge, this, true);
        customGauge = (CustomGauge) customGaugeButtonView.findViewById(R.id.custGauge);
        customGauge.paddingLeft = getResources().getDimensionPixelOffset(R.dimen.dim30dp);
        customGauge.paddingRight = getResources().getDimensionPixelOffset(R.dimen.dim30dp);
        customGauge.paddingTop = getResources().getDimensionPixelOffset(R.dimen.dim30dp);
        customGauge.paddingBottom = getResources().getDimensionPixelOffset(R.dimen.dim30dp);

        // Unrounded getDimension values are used here; the radius is half of dim500dp less dim5dp.
        arcPadding = getResources().getDimension(R.dimen.dim5dp);
        actualHeight = getResources().getDimension(R.dimen.dim500dp);
        arcRadius = (actualHeight / 2) - arcPadding;
        arcThickness = getResources().getDimension(R.dimen.bp_arc_thickness);

        setDefaultArc();

        customGauge.setAttributes(context, attrs);

        refreshArc();
    }

    public void setDefaultArc()
    {
        customGauge.clearArcData(true);
        // Filled full-span grey5_G base arc, drawn through the setArc overload that takes no
        // radius.
        setArcData(Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue(), Enumeration.CustomGaugeArcAngle.ArcStartToEndAngleDif.getValue()/*sweepangle*/, context.getResources().getColor(R.color.grey5_G), true);
        customGauge.requireToDrawIndicator = false;
        customGauge.setMinGoalTxtValue("");
        customGauge.setMaxGoalTxtValue("");
    }

    public void setArcData(float startAngle, float sweepAngle, int clrIdToFill, boolean isFill)
    {
        // Calls the gauge's setArc without a radius, whereas the segment arcs in setArcGoalData
        // pass arcRadius.
        customGauge.setArc(startAngle, sweepAngle, arcThickness, clrIdToFill, isFill);
    }

    public void setArcGoalData(int restfullTime, int restlessTime, int awakeTime)
    {
        this.restfullTime = restfullTime;
        this.restlessTime = restlessTime;
        this.awakeTime = awakeTime;

        // Passed as isFill: it is true only until a segment is drawn, so the first segment drawn
        // gets isFill true and the rest false.
        boolean isBgColorChang = false;

        // With all three at 0, every segment is skipped and no arc is added.
        int total = this.restfullTime + this.restlessTime + this.awakeTime;

        float indicatorSwap;
        if(this.restfullTime > 0)
        {
            // Example: 4, 2 and 2 give total 8, so this returns ArcStartAngle plus 4/8 of the
            // ArcStartAngle..ArcEndAngle span.
            indicatorSwap = indicatorData(0, total, this.restfullTime, Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue(), Enumeration.CustomGaugeArcAngle.ArcEndAngle.getValue());
            customGauge.setArc(Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue(), (indicatorSwap - Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue()), arcRadius, arcThickness, (context.getResources().getColor(R.color.ilink_orange)), true);
        }
        else
        {
            // A non-positive value becomes 0, so the next segment's lower bound is 0 and it starts
            // at ArcStartAngle.
            this.restfullTime = 0;
            indicatorSwap = Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue();
            isBgColorChang = true;
        }

        if(this.restlessTime > 0)
        {
            // The remaining value range restfullTime..total maps onto the remaining angles
            // indicatorSwap..ArcEndAngle; in the example 2 of the remaining 4 units take half of
            // the remaining half span, a quarter of the whole.
            float tempIndiEndAngle = indicatorData(this.restfullTime, total, this.restfullTime + this.restlessTime, indicatorSwap, Enumeration.CustomGaugeArcAngle.ArcEndAngle.getValue());
            customGauge.setArc(indicatorSwap, (tempIndiEndAngle - indicatorSwap), arcRadius, arcThickness, (context.getResources().getColor(R.color.background_min_max_range)), isBgColorChang);

            if(this.restfullTime > 0)
            {
                // A short white arc, starting ArcDevMin before the boundary with sweep ArcDevMax,
                // marks where this segment meets the restful one.
                customGauge.setArc((indicatorSwap - Enumeration.CustomGaugeArcAngle.ArcDevMin.getValue()), Enumeration.CustomGaugeArcAngle.ArcDevMax.getValue(), arcRadius, arcThickness, context.getResources().getColor(R.color.white), false);

            }
            isBgColorChang = false;
            indicatorSwap = tempIndiEndAngle;
        }
        else
        {
            // With no restless segment the field takes the restful value, so the awake call's
            // lower bound and the separator check below still reflect the earlier segment.
            this.restlessTime = this.restfullTime;
        }

        if(this.awakeTime > 0)
        {
            // With non-negative inputs the cumulative value passed here is at least total, so this
            // returns ArcEndAngle and the awake arc runs from the last boundary to the end.
            float tempIndiEndAngle = indicatorData(this.restlessTime, total, this.restfullTime + this.restlessTime + this.awakeTime, indicatorSwap, Enumeration.CustomGaugeArcAngle.ArcEndAngle.getValue());
            customGauge.setArc(indicatorSwap, (tempIndiEndAngle - indicatorSwap), arcRadius, arcThickness, (context.getResources().getColor(R.color.grey5_G)), isBgColorChang);
            // True whenever an earlier segment was drawn, because a skipped restless field holds
            // the restful value.
            if(this.restlessTime > 0 || this.restfullTime > 0)
            {
                customGauge.setArc((indicatorSwap - Enumeration.CustomGaugeArcAngle.ArcDevMin.getValue()), Enumeration.CustomGaugeArcAngle.ArcDevMax.getValue(), arcRadius, arcThickness, context.getResources().getColor(R.color.white), false);
            }
        }
        else
        {
            this.awakeTime = this.restlessTime;
        }
    }

    public void refreshArc()
    {
        customGauge.refreshArc();
    }


    public float indicatorData(float minValue, float maxValue, float actualValue, float indiStartAngle, float indiEndAngle)
    {
        // Maps actualValue linearly from minValue..maxValue onto indiStartAngle..indiEndAngle and
        // returns the end angles at or past the bounds; when minValue equals maxValue one of the
        // early returns always fires, so the division is not reached.
        float incrementCount = (maxValue - minValue);

        if(actualValue <= minValue)
            return indiStartAngle;
        else
        {
            if(actualValue >= maxValue)
                return indiEndAngle;
        }

        return (indiStartAngle + ( (actualValue - minValue) * ((indiEndAngle - indiStartAngle) / (incrementCount))));
    }
}
