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
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

/**
 * Heart-rate variant of the pulse gauge. The background arc is split into six 45-degree sections,
 * and setArcIndiCator can place the indicator inside one section.
 */
public class HMCustomGaugePulseHeartRate extends RelativeLayout
{
    LayoutInflater inflater;
    private View customGaugeButtonView;
    HMTextView tvGTitle, tvActualGoal, tvGoalUnit;
    CustomGauge customGauge;
    private int minGoalValue;
    private int maxGoalValue;
    private float arc_padding, arc_radius, arc_thickness;
    private float actualHeight;
    private int actualValue;
    private Context context;

    /**
     * Delegates to the two-argument constructor, so init has already run with null attributes
     * before the next line.
     */
    public HMCustomGaugePulseHeartRate(Context context) {
        this(context, null);
        inflater = LayoutInflater.from(context);
    }

    public HMCustomGaugePulseHeartRate(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1);
    }

    public HMCustomGaugePulseHeartRate(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public void init(Context context, AttributeSet attrs, int defStyle)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        customGaugeButtonView = inflater.inflate(R.layout.custom_gauge_layout_pulse_heart_rate, this, true);
        customGauge = (CustomGauge) customGaugeButtonView.findViewById(R.id.custGauge);
        tvGTitle = (HMTextView) customGaugeButtonView.findViewById(R.id.tvGTitle);
        tvActualGoal =  (HMTextView) customGaugeButtonView.findViewById(R.id.tvActualGoal);
        tvGoalUnit =  (HMTextView) customGaugeButtonView.findViewById(R.id.tvGoalUnit);

        customGauge.isDefaultPadding = false;
        customGauge.paddingLeft = getResources().getDimensionPixelOffset(R.dimen.dim30dp);
        customGauge.paddingRight = getResources().getDimensionPixelOffset(R.dimen.dim30dp);
        customGauge.paddingTop = getResources().getDimensionPixelOffset(R.dimen.dim30dp);
        customGauge.paddingBottom = getResources().getDimensionPixelOffset(R.dimen.dim30dp);

        // The radius uses fixed pixel values, not dimensions: 500 / 2 - 5 = 245 px at every screen
        // density. It is assigned before setDefaultArc, which draws with it.
        arc_padding = 5;
        actualHeight = 500f;
        arc_radius = (actualHeight / 2) - arc_padding;
        arc_thickness = getResources().getDimension(R.dimen.bp_arc_thickness);

        // The base arc and separators are added before the XML attributes are applied, and need
        // context, radius and thickness already assigned above.
        setDefaultArc();
        //Attributes custom defined
        customGauge.setAttributes(context, attrs);
        //Get Super Attributes from Default Resource
        try
        {
            // Style indices 19 and 18 feed the unit and title labels; an empty value leaves the
            // layout's text in place. Any exception here is swallowed, so refreshArc below still
            // runs.
            TypedArray superAttributes = this.context.obtainStyledAttributes(attrs, R.styleable.CustomGauge);
            if (superAttributes != null) {
                if (!TextUtils.isEmpty(superAttributes.getString(19)))
                    tvGoalUnit.setText(superAttributes.getString(19));

                if(!TextUtils.isEmpty(superAttributes.getString(18)))
                    tvGTitle.setText(superAttributes.getString(18));

                superAttributes.recycle();
            }
        }catch (Exception ex)
        {}
        customGauge.refreshArc();
    }

    /**
     * default blank arc
     */
    public void setDefaultArc()
    {
        // Each reset redraws the grey arc first and the separators after it. It clears the title
        // as well as the value.
        customGauge.clearArcData(true);
        customGauge.setArc(Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue(), Enumeration.CustomGaugeArcAngle.ArcStartToEndAngleDif.getValue(), this.arc_radius, this.arc_thickness, this.context.getResources().getColor(R.color.grey5_G), true);
        setArcSixPart();
        customGauge.requireToDrawIndicator = false;
        customGauge.setMinGoalTxtValue("");
        customGauge.setMaxGoalTxtValue("");
        tvActualGoal.setText("-");
        tvGTitle.setText("");
    }

    /**
     * Adds an arc with the default radius and thickness, not rounded.
     * @param startDegree Arc start degree
     * @param sweepDegree Arc sweep degree
     * @param colorRGB    Arc color
     */
    public void setArcData(float startDegree, float sweepDegree, int colorRGB)
    {
        setArcData(startDegree, sweepDegree, colorRGB, false);
    }

    /**
     * Draws 1 degree separators every 45 degrees from 179 to 359.
     */
    public void setArcSixPart()
    {
        // i takes 180, 225, 270, 315 and 360, and 405 is excluded, so five marks split the arc
        // into six parts. Each mark is 1 degree wide and starts one degree early so that it ends
        // on the boundary.
        int increase =45;
        for(int i=180;i<405;i=i+increase)
        {
            setArcData(i-1, 1f, this.getResources().getColor(R.color.ilink_white));

        }

    }

    /**
     * sixChunks is 1-based: chunk n covers 135 + 45(n-1) to 180 + 45(n-1) degrees, so chunk 3 is
     * 225 to 270. Values at or outside startPoint..endPoint sit on the chunk edges. This reads
     * this.actualValue, so call setArcGoalData(int) first. It redraws immediately.
     */
    public void setArcIndiCator(int startPoint, int endPoint, int sixChunks)
    {
        int iValue = (sixChunks-1)*45;
        float indiCatorCordinateDegree= indicatorDegree(startPoint, endPoint, this.actualValue, 135+iValue, 180+iValue);
        customGauge.requireToDrawIndicator = true;
        customGauge.indicatorImgHeight = getResources().getDimension(R.dimen.bp_indicator_height);
        customGauge.indicatorImgWidth = getResources().getDimension(R.dimen.bp_indicator_width);
        customGauge.indiCatorCordinateDegree = indiCatorCordinateDegree;
        customGauge.refreshArc();
    }

    /**
     * Adds an arc with the default radius and thickness.
     * @param startDegree Arc start degree
     * @param sweepDegree Arc sweep degree
     * @param colorRGB    Arc color
     * @param isRounded   Whether the arc is drawn rounded
     */
    public void setArcData(float startDegree, float sweepDegree, int colorRGB, boolean isRounded)
    {
        setArcData(startDegree, sweepDegree, this.arc_radius, this.arc_thickness, colorRGB, isRounded);
    }

    /**
     * allows to customize inner arc
     * @param startDegree   Arc Inner start Degree
     * @param sweepDegree   Arc sweep degree
     * @param innerRadius     Arc inner radius
     * @param innerThickness   Arc inner thickness
     * @param colorRGB    Custom Color
     * @param isRounded    Whether the arc is drawn rounded
     */
    public void setArcData(float startDegree, float sweepDegree, float innerRadius, float innerThickness, int colorRGB, boolean isRounded)
    {
        customGauge.setArc(startDegree, sweepDegree, innerRadius, innerThickness, colorRGB, isRounded);
    }

    /**
     * Only stores the value and updates its label. The indicator is positioned from it later by
     * setArcGoalData(min, max) or setArcIndiCator, so call this first.
     */
    public void setArcGoalData(int actualValue)
    {
        this.actualValue = actualValue;
        tvActualGoal.setText(String.valueOf(actualValue));
    }

    /**
     * setDefaultArc clears this title again.
     */
    public void setArcGoalDataName(String actualName)
    {
        tvGTitle.setText(actualName);
    }


    /**
     * Set the value of gauge used by common class
     * @param minArcValue Lower goal value
     * @param maxArcValue Upper goal value
     */
    public void setArcGoalData(final int minArcValue, final int maxArcValue)
    {
        // Unlike the pulse gauge, this passes the numbers straight to the goal labels and ends
        // with refreshArc, so no separate redraw is needed.
        minGoalValue = minArcValue;
        maxGoalValue = maxArcValue;

        //*************** Add custom arc to differentiate safe zone area ************
        float startDegree= Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue() -  Enumeration.CustomGaugeArcAngle.ArcDevMin.getValue();
        // The white band starts ArcDevMin degrees before the goal arc added next, and its sweep is
        // ArcDevMax degrees longer than that arc's 90.
        float sweepDegree =  Enumeration.CustomGaugeArcAngle.ArcMoveDegree90.getValue() + Enumeration.CustomGaugeArcAngle.ArcDevMax.getValue();
        int colorRGB = context.getResources().getColor(R.color.white);
        setArcData(startDegree, sweepDegree, colorRGB, false);

        //***********************Add custom arc to show arc between particular data ***********
        startDegree= Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue();
        sweepDegree =  Enumeration.CustomGaugeArcAngle.ArcMoveDegree90.getValue();
        colorRGB = context.getResources().getColor(R.color.lbl_min_max_range);
        setArcData(startDegree, sweepDegree, colorRGB, false);

        // Uses this.actualValue as last stored by setArcGoalData(int), or zero if it was never
        // set.
        float indiCatorCordinateDegree= indicatorData(this.minGoalValue, this.maxGoalValue, this.actualValue);

        customGauge.requireToDrawIndicator = true;
        customGauge.indicatorImgHeight = getResources().getDimension(R.dimen.bp_indicator_height);
        customGauge.indicatorImgWidth = getResources().getDimension(R.dimen.bp_indicator_width);
        customGauge.indiCatorCordinateDegree = indiCatorCordinateDegree;
        customGauge.setMinGoalTxtValue(this.minGoalValue);
        customGauge.setMaxGoalTxtValue(this.maxGoalValue);
        customGauge.txtXCordinateDegree = Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue();
        customGauge.txtYCordinateDegree = Enumeration.CustomGaugeArcAngle.CommonMaxGoalAngle.getValue();
        customGauge.setGaugeFor(CustomGauge.GaugeFor.Puls);
        customGauge.refreshArc();
    }



    /**
     * @param minGoalValue   Lower goal value
     * @param maxGoalValue   Upper goal value
     * @param innerRadius    Arc inner radius
     * @param innerThickness Arc inner thickness
     * @param colorRGB       Custom Color
     * @param isRounded      Whether the arc is drawn rounded
     */

    public void setArcGoalData(int minGoalValue, int maxGoalValue, int colorRGB, boolean isRounded, int innerStart, String innerEnd)
    {
        setArcGoalData(minGoalValue, maxGoalValue, arc_radius, arc_thickness, colorRGB, isRounded, innerStart, innerEnd);
    }
    public void setArcGoalData(int minGoalValue, int maxGoalValue, float innerRadius, float innerThickness, int colorRGB, boolean isRounded, int innerStart, String innerEnd)
    {
        customGauge.setGoalArc(minGoalValue, maxGoalValue, innerRadius, innerThickness, colorRGB, isRounded, innerStart, innerEnd);
    }

    public void refreshArc()
    {
        customGauge.refreshArc();
    }

    /**
     * This will return the indicator position on view, as per arc constraint
     * @param startPoint Lower goal value
     * @param endPoint   Upper goal value
     * @param value      Value to show
     * @return indicator degree
     */
    public float indicatorData(int startPoint, int endPoint, int value)
    {
        // The scale spans one goal width below min and one above max, and values outside it are
        // pinned to its ends. Example: min 60 and max 100 give 20..140.
        int actualRange = endPoint-startPoint;
        //Minimum goalrepresent the indicator start position
        int startRange = startPoint-actualRange;
        int endRange =  endPoint+actualRange;
        int chkValue = 0;
        if (value < startRange)
        {
            chkValue = startRange;
        }
        else if (value > endRange)
        {
            chkValue = endRange;
        }
        else {
            chkValue = value;
        }
        //(chkValue-startRange)  --offset of the clamped value from the start of the range
        float result = Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue() + (chkValue-startRange)*
                ((Enumeration.CustomGaugeArcAngle.CommonMaxGoalAngle.getValue() - Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue()) / actualRange);
        // Each goal width maps to CommonMaxGoalAngle - CommonMinGoalAngle degrees from
        // ArcStartAngle. Max must differ from min, because the division by actualRange has no
        // guard for zero.
        return result;
    }

    /**
     * Maps value linearly from [startPoint, endPoint] onto [startDegree, endDegree], clamped at both ends.
     */
    public float indicatorDegree(int startPoint, int endPoint, int value, float startDegree, float endDegree)
    {
        // The division is reached only when startPoint < value < endPoint, so endPoint -
        // startPoint is at least 2 there. Equal or reversed bounds always return an end degree.
        // Example: 60..100 with value 80 over 135..180 degrees gives 135 + 20 * 45 / 40 = 157.5.
        if(value<=startPoint)
            return startDegree;
        if(value>=endPoint)
            return endDegree;
        float result = startDegree + (value-startPoint)*((endDegree-startDegree)/(endPoint-startPoint));
        return result;
    }
}
