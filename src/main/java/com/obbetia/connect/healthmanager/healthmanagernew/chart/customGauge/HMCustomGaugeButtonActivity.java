/*
 * Compound view that inflates a layout holding a CustomGauge with icon and text views, sizes the
 * gauge's arcs from dimension resources, and starts it as one empty full-span arc with "-" as the
 * value. Callers drive it through the setArcData and setArcGoalData overloads: the value overloads
 * write the value texts and store an int as actualValue, while the float and int goal-range
 * overloads add arcs and set the indicator angle. The int goal-range overload places the indicator
 * from the stored actualValue, so set the value first. refreshArc passes through to the gauge, and
 * init calls it once after setup.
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

public class HMCustomGaugeButtonActivity extends RelativeLayout
{
    CustomGauge customGauge;
    HMImageView ivGaugeIcon;
    HMTextView tvGoalUnit, tvActualGoal, tvGTitle, tvActualGoalPregnency;
    /**
     * minGoalValue and maxGoalValue hold the last int goal range; actualValue holds the last int
     * value given to a value overload and is read when the goal-range arcs are drawn.
     */
    private int minGoalValue, maxGoalValue, actualValue;
    private float actualHeight;
    private float arcThickness;
    private Context context;
    private float arcRadius;
    private float arcPadding;
    LayoutInflater inflater;
    private View customGaugeButtonView;

    public HMCustomGaugeButtonActivity(Context context)
    {
        // Delegating to the two-argument constructor already runs init with no attributes.
        this(context, null);
        inflater = LayoutInflater.from(context);
    }


    public HMCustomGaugeButtonActivity(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs, -1);
    }

    public HMCustomGaugeButtonActivity(Context context, AttributeSet attrs, int defStyle)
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
        customGaugeButtonView = inflater.inflate(R.layout.layout_activity_below_gauge, this, true);
        customGauge = (CustomGauge) customGaugeButtonView.findViewById(R.id.custGauge);
        ivGaugeIcon = (HMImageView) customGaugeButtonView.findViewById(R.id.ivGaugeIcon);
        tvActualGoalPregnency = (HMTextView) customGaugeButtonView.findViewById(R.id.tvActualGoalPregnency);
        tvGTitle = (HMTextView) customGaugeButtonView.findViewById(R.id.tvGTitle);
        tvActualGoal = (HMTextView) customGaugeButtonView.findViewById(R.id.tvActualGoal);
        tvGoalUnit = (HMTextView) customGaugeButtonView.findViewById(R.id.tvGoalUnit);
        // The gauge's default padding flag is cleared before explicit dim10dp padding is given on
        // all four sides.
        customGauge.isDefaultPadding = false;
        customGauge.paddingLeft = getResources().getDimensionPixelOffset(R.dimen.dim10dp);
        customGauge.paddingRight = getResources().getDimensionPixelOffset(R.dimen.dim10dp);
        customGauge.paddingTop = getResources().getDimensionPixelOffset(R.dimen.dim10dp);
        customGauge.paddingBottom = getResources().getDimensionPixelOffset(R.dimen.dim10dp);

        arcPadding = getResources().getDimensionPixelSize(R.dimen.dim5dp);

        actualHeight = getResources().getDimensionPixelSize(R.dimen.dim160dp);
        // Radius is half the dim160dp height less the arc padding; for example 320 px and 10 px
        // give 150 px.
        arcRadius = (actualHeight / 2) - arcPadding;

        arcThickness = getResources().getDimension(R.dimen.bp_arc_thickness);

        // setDefaultArc draws with arcRadius and arcThickness, so it must run after they are set;
        // the styled attributes are applied to the gauge afterwards.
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
                    setArcUnit(a.getString(19));
                }
                if(!TextUtils.isEmpty(a.getString(18)))
                {
                    tvGTitle.setText(a.getString(18));
                }
                a.recycle();
            }
        }
        catch (Exception e) {}
        // Any exception while reading the attributes is dropped, so the defaults stay and the
        // gauge is still refreshed here.
        customGauge.refreshArc();
    }

    public void setDefaultArc()
    {
        // Clears existing arc data, then adds one filled full-span arc in gauge_empty colour,
        // hides the indicator and blanks the min/max labels.
        customGauge.clearArcData(true);
        customGauge.setArc(Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue(), Enumeration.CustomGaugeArcAngle.ArcStartToEndAngleDif.getValue()/*sweepangle*/, arcRadius, arcThickness, context.getResources().getColor(R.color.gauge_empty), true);
        customGauge.requireToDrawIndicator = false;
        customGauge.setMinGoalTxtValue("");
        customGauge.setMaxGoalTxtValue("");

        tvActualGoal.setText("-");
        // Only the pregnancy text is blanked; its visibility is left as it was.
        tvActualGoalPregnency.setText("");
    }

    public void setArcUnit(String unit)
    {
        tvGoalUnit.setText(unit);
    }

    /**
     * Defaults isFill to false; the four-argument form then supplies this view's arcRadius and
     * arcThickness.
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

    /**
     * actualValue is stored in every case, but the texts change only when isPregnent is true; e.g.
     * 3 and 5 show "3" and "/5".
     */
    public void setArcGoalData(int actualValue, boolean isPregnent, int fetusGoal)
    {
        this.actualValue = actualValue;
        if(isPregnent)
        {
            tvActualGoal.setText(String.valueOf(actualValue));
            tvActualGoalPregnency.setVisibility(VISIBLE);
            tvActualGoalPregnency.setText("/" + fetusGoal);
        }
    }

    public void setArcGoalData(String actualValue)
    {
        tvActualGoal.setText(actualValue);
    }

    public void setArcGoalData(String actualValue, String arcUnit)
    {
        // Joins value and unit with one space, e.g. "8000" and "steps" give "8000 steps".
        setArcGoalData((actualValue + " " + arcUnit));
    }

    public void setArcGoalData(float minValue, float maxValue, float actualValue, float sweepAngle , float maxSweepAngle, int gaugeColor)
    {
        // Maps actualValue linearly from minValue..maxValue onto sweepAngle..maxSweepAngle; e.g.
        // 0, 10000, 5000, 135, 405 gives 135 + 5000 * 270 / 10000 = 270.
        float indicatorSwipeAngle = sweepAngle + ( (actualValue - minValue) * ((maxSweepAngle - sweepAngle) / (maxValue - minValue)));

        // Only the upper end is capped, at a fixed 405 degrees: 12000 in the example above gives
        // 459 and becomes 405.
        if(indicatorSwipeAngle >= 405.0F)
        {
            indicatorSwipeAngle = 405.0F; //Get Fix Swipe Angle if Values Exceed Range
        }

        // A filled one-degree arc at 134 is added, then an unfilled arc from 135 to the indicator
        // angle; these start angles are fixed and do not follow sweepAngle.
        setArcData(134, 1f, gaugeColor, true);
        setArcData(135, (indicatorSwipeAngle - 135), gaugeColor);

        customGauge.requireToDrawIndicator = true;
        customGauge.indicatorImgHeight = getResources().getDimension(R.dimen.bp_indicator_height);
        customGauge.indicatorImgWidth = getResources().getDimension(R.dimen.bp_indicator_width);

        customGauge.indiCatorCordinateDegree = indicatorSwipeAngle;
        // The label positions reuse the input sweepAngle and maxSweepAngle as degrees.
        customGauge.txtXCordinateDegree = sweepAngle;
        customGauge.txtYCordinateDegree = maxSweepAngle;

        customGauge.setGaugeFor(CustomGauge.GaugeFor.Activity);
    }

    public void setArcGoalData(int minGoalValue, int maxGoalValue, String minGoalTxtValue, String maxGoalTxtValue)
    {
        this.minGoalValue = minGoalValue;
        this.maxGoalValue = maxGoalValue;

        // Adds a white arc over the goal band, starting ArcDevMin earlier with ArcDevMax extra
        // sweep, and then the goal band itself in gauge_goal colour.
        setArcData(Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue() - Enumeration.CustomGaugeArcAngle.ArcDevMin.getValue(), Enumeration.CustomGaugeArcAngle.ArcMoveDegree90.getValue() + Enumeration.CustomGaugeArcAngle.ArcDevMax.getValue(), context.getResources().getColor(R.color.white), false);
        setArcData(Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue(), Enumeration.CustomGaugeArcAngle.ArcMoveDegree90.getValue(), context.getResources().getColor(R.color.gauge_goal), false);

        // Reads the stored actualValue, so an int value overload must run first; until then it is
        // 0.
        float indicatorSwipeAngle = indicatorData(this.minGoalValue, this.maxGoalValue, actualValue);

        customGauge.requireToDrawIndicator = true;
        customGauge.indicatorImgHeight = getResources().getDimension(R.dimen.bp_indicator_height);
        customGauge.indicatorImgWidth = getResources().getDimension(R.dimen.bp_indicator_width);

        customGauge.indiCatorCordinateDegree = indicatorSwipeAngle;
        customGauge.setMinGoalTxtValue(minGoalTxtValue);
        customGauge.setMaxGoalTxtValue(maxGoalTxtValue);
        customGauge.txtXCordinateDegree = Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue();
        customGauge.txtYCordinateDegree = Enumeration.CustomGaugeArcAngle.CommonMaxGoalAngle.getValue();

        customGauge.setGaugeFor(CustomGauge.GaugeFor.Activity);
    }

    /**
     * Labels are the plain decimal strings, e.g. 60 and 100 give "60" and "100".
     */
    public void setArcGoalData(int minValue, int maxValue)
    {
        setArcGoalData(minValue, maxValue, String.valueOf(minValue), String.valueOf(maxValue));
    }


    public void setArcGoalData(int minGoalValue, int maxGoalValue, int clrIdToFill, boolean isFill, int shadowColor, String shadowText)
    {
        // Supplies this view's arcRadius and arcThickness; the full form hands everything to the
        // gauge's setGoalArc.
        setArcGoalData(minGoalValue, maxGoalValue, arcRadius, arcThickness, clrIdToFill, isFill, shadowColor, shadowText);
    }


    public void setArcGoalData(int minGoalValue, int maxGoalValue, float arcRadius, float arcThickness, int clrIdToFill, boolean isFill, int shadowColor, String shadowText)
    {
        customGauge.setGoalArc(minGoalValue, maxGoalValue, arcRadius, arcThickness, clrIdToFill, isFill, shadowColor, shadowText);
    }

    public void refreshArc()
    {
        customGauge.refreshArc();
    }


    public float indicatorData(int minGoalValue, int maxGoalValue, int actualValue)
    {

        // The goal width sets a band of equal width on each side, and the value is clamped to min
        // - width .. max + width; e.g. 60 and 100 give width 40 and a clamp range of 20..140.
        int incrementCount = (maxGoalValue - minGoalValue);
        int minEndValue = minGoalValue - incrementCount;

        if(actualValue < minEndValue)
            actualValue = minEndValue;
        else
        {
            int maxEndCount = maxGoalValue + incrementCount;
            if(actualValue > maxEndCount)
                actualValue = maxEndCount;
        }

        // Measured from ArcStartAngle, each goal width of value adds one goal span
        // (CommonMaxGoalAngle - CommonMinGoalAngle); in the example 80 gives ArcStartAngle + 60 *
        // span / 40, i.e. 1.5 spans.
        float swipeAngle = (Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue() + ( (actualValue - minEndValue) * ((Enumeration.CustomGaugeArcAngle.CommonMaxGoalAngle.getValue() - Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue()) / (incrementCount))));

        return swipeAngle;
    }

}
