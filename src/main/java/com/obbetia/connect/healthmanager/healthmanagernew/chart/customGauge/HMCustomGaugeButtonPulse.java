/*
 * Compound view that inflates a gauge layout with title, value and unit texts, sizes the arc from
 * dimension resources and starts with a filled grey full-span arc and "-" as the value.
 * setArcGoalData(int) stores the value and shows it; setArcGoalData(int, int) then adds the goal
 * arcs and places the indicator from that stored value through indicatorDegree. indicatorDegree
 * splits the value scale into three equal-width bands around the goal and maps each band linearly
 * onto its own angle range. refreshArc passes through to the gauge, and init calls it once after
 * setup.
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
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

public class HMCustomGaugeButtonPulse extends RelativeLayout
{
    /**
     * Tag passed to App.error when reading the styled attributes fails.
     */
    public static final String TAG = "HMCustomGaugeButtonWeight";
    private Context context;
    private float minGoalValue, maxGoalValue;
    /**
     * Last value from setArcGoalData(int); setArcGoalData(int, int) reads it to place the
     * indicator, and it is 0 until set.
     */
    private int actualValue;
    private CustomGauge customGauge;
    private HMTextView tvGoalUnit, tvActualGoal, tvGTitle;
    private float actualHeight;
    private float arcThickness;
    private float arcRadius;
    private float arcPadding;
    private LayoutInflater inflater;
    private View customGaugeButtonView;

    public HMCustomGaugeButtonPulse(Context context)
    {
        this(context, null);
        init(context, null, -1);
    }

    public HMCustomGaugeButtonPulse(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs, -1);
    }

    public HMCustomGaugeButtonPulse(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public void init(Context context, AttributeSet attrs, int defStyle)
    {
        this.context = context;

        inflater = LayoutInflater.from(context);
        // With attachToRoot true the layout becomes this view's child and inflate returns this
        // view, so the lookups below search the inflated children.
        customGaugeButtonView = inflater.inflate(R.layout.layout_pulse_below_gauge, this, true);
        customGauge = (CustomGauge) customGaugeButtonView.findViewById(R.id.custGauge);
        tvGTitle = (HMTextView) customGaugeButtonView.findViewById(R.id.tvGTitle);
        tvActualGoal = (HMTextView) customGaugeButtonView.findViewById(R.id.tvActualGoal);
        tvGoalUnit = (HMTextView) customGaugeButtonView.findViewById(R.id.tvGoalUnit);

        customGauge.paddingLeft = getResources().getDimensionPixelOffset(R.dimen.dim30dp);
        customGauge.paddingRight = getResources().getDimensionPixelOffset(R.dimen.dim30dp);
        customGauge.paddingTop = getResources().getDimensionPixelOffset(R.dimen.dim30dp);
        customGauge.paddingBottom = getResources().getDimensionPixelOffset(R.dimen.dim30dp);

        arcPadding = getResources().getDimensionPixelSize(R.dimen.dim5dp);
        actualHeight = getResources().getDimensionPixelSize(R.dimen.dim500dp);
        // Radius is half the dim500dp height less dim5dp, e.g. 1000 px and 10 px give 490 px; the
        // thickness below is a rounded pixel size.
        arcRadius = (actualHeight / 2) - arcPadding;

        arcThickness = getResources().getDimensionPixelSize(R.dimen.bp_arc_thickness);

        // Must run after the radius and thickness are set, because the base arc is drawn with
        // them.
        setDefaultArc();

        customGauge.setAttributes(context, attrs);

        try
        {
            TypedArray a = this.context.obtainStyledAttributes(attrs,
                    R.styleable.CustomGauge);
            if (a != null)
            {
                // index 19: unit text, index 18: title text
                if(!TextUtils.isEmpty(a.getString(19)))
                {
                    tvGoalUnit.setText(a.getString(19));
                }
                if(!TextUtils.isEmpty(a.getString(18)))
                {
                    tvGTitle.setText(a.getString(18));
                }
                a.recycle();
            }
        }
        catch (Exception e)
        {
            // The failure is logged and init carries on, so the gauge is still refreshed with its
            // defaults.
            App.error(TAG, "init", e);
        }
        customGauge.refreshArc();
    }

    public void setDefaultArc()
    {
        // Replaces any arcs with one filled grey5_G arc over the full span; the indicator stays
        // hidden until a goal range is set.
        customGauge.clearArcData(true);
        customGauge.setArc(Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue(), Enumeration.CustomGaugeArcAngle.ArcStartToEndAngleDif.getValue()/*sweepangle*/, arcRadius, arcThickness, context.getResources().getColor(R.color.grey5_G), true);
        customGauge.requireToDrawIndicator = false;
        customGauge.setMinGoalTxtValue("");
        customGauge.setMaxGoalTxtValue("");

        tvActualGoal.setText("-");
    }

    public void refreshArc()
    {
        customGauge.refreshArc();
    }

    /**
     * Defaults isFill to false; the next overload supplies this view's arcRadius and arcThickness.
     */
    public void setArcData(float startAngle, float sweepAngle, int clrIdToFill)
    {
        setArcData(startAngle, sweepAngle, clrIdToFill, false);
    }

    public void setArcData(float startAngle, float sweepAngle, int clrIdToFill, boolean isFill)
    {
        setArcData(startAngle, sweepAngle, arcRadius, arcThickness, clrIdToFill, isFill);
    }

    public void setArcData(float startAngle, float sweepAngle, float arcRadius, float arcThickness, int clrIdToFill, boolean isFill)
    {
        customGauge.setArc(startAngle, sweepAngle, arcRadius, arcThickness, clrIdToFill, isFill);
    }

    public void setArcGoalData(int actualValue)
    {
        this.actualValue = actualValue;
        tvActualGoal.setText(String.valueOf(actualValue));
    }

    public void setArcGoalData(String actualValue)
    {
        tvActualGoal.setText(actualValue);
    }

    public void setArcGoalData(int minGoalValue, int maxGoalValue)
    {
        this.minGoalValue = minGoalValue;
        this.maxGoalValue = maxGoalValue;

        // A white arc slightly wider than the goal band is added first, then the goal band in
        // lbl_min_max_range colour from CommonMinGoalAngle over ArcMoveDegree90.
        setArcData(Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue() - Enumeration.CustomGaugeArcAngle.ArcDevMin.getValue(), Enumeration.CustomGaugeArcAngle.ArcMoveDegree90.getValue() + Enumeration.CustomGaugeArcAngle.ArcDevMax.getValue(), context.getResources().getColor(R.color.white), false);
        setArcData(Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue(), Enumeration.CustomGaugeArcAngle.ArcMoveDegree90.getValue(), context.getResources().getColor(R.color.lbl_min_max_range), false);

        // Reads the stored actualValue, so setArcGoalData(int) should be called first.
        float indicatorAngle = indicatorDegree(this.minGoalValue, this.maxGoalValue, actualValue);

        customGauge.requireToDrawIndicator = true;
        customGauge.indicatorImgHeight = getResources().getDimension(R.dimen.bp_indicator_height);
        customGauge.indicatorImgWidth = getResources().getDimension(R.dimen.bp_indicator_width);
        customGauge.indiCatorCordinateDegree = indicatorAngle;
    }



    public float indicatorDegree(float minGoalValue, float maxGoalValue, float actualValue)
    {
        // The goal width defines three equal value bands: min - width up to min, min to max, and
        // max up to max + width. Values at or beyond the outer ends snap to ArcStartAngle or
        // ArcEndAngle.
        float incrementCount = (maxGoalValue - minGoalValue);
        float minEndValue = minGoalValue - incrementCount;

        // When min equals max the width is 0 and both outer ends equal min, so every value returns
        // at this check or the next and no division by zero is reached.
        if(actualValue <= minEndValue)
            return Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue();
        else
        {
            float maxEndCount = maxGoalValue + incrementCount;
            if(actualValue >= maxEndCount)
                return Enumeration.CustomGaugeArcAngle.ArcEndAngle.getValue();
            else
            {
                // Below the goal, the band maps onto ArcStartAngle..CommonMinGoalAngle, above it
                // onto CommonMaxGoalAngle..ArcEndAngle, and inside it onto
                // CommonMinGoalAngle..CommonMaxGoalAngle. Example: min 60, max 100 and value 50
                // give width 40 and lower end 20, so the angle lies 30/40 = 0.75 of the way from
                // ArcStartAngle to CommonMinGoalAngle.
                if(actualValue < minGoalValue)
                {
                    return (Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue() + ( (actualValue - minEndValue) * ((Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue() - Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue()) / (incrementCount))));
                }
                else if(actualValue > maxGoalValue)
                {
                    return (Enumeration.CustomGaugeArcAngle.CommonMaxGoalAngle.getValue() + ( (actualValue - maxGoalValue) * ((Enumeration.CustomGaugeArcAngle.ArcEndAngle.getValue() - Enumeration.CustomGaugeArcAngle.CommonMaxGoalAngle.getValue()) / (incrementCount))));
                }
                else
                {
                    return (Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue() + ( (actualValue - minGoalValue) * ((Enumeration.CustomGaugeArcAngle.CommonMaxGoalAngle.getValue() - Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue()) / (incrementCount))));
                }
            }
        }
    }
}
