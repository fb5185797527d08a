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

/**
 * Pulse gauge view that inflates custom_gauge_layout_pulse into itself and draws on the
 * CustomGauge inside it. After construction it shows a blank grey arc and "-" until goal data is
 * set.
 */
public class HMCustomGaugePulse extends RelativeLayout
{
    LayoutInflater inflater;
    private View customGaugeButtonView;
    HMImageView ivGaugeIcon;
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
    public HMCustomGaugePulse(Context context) {
        this(context, null);
        inflater = LayoutInflater.from(context);
    }

    public HMCustomGaugePulse(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1);
    }

    public HMCustomGaugePulse(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public void init(Context context, AttributeSet attrs, int defStyle)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        customGaugeButtonView = inflater.inflate(R.layout.custom_gauge_layout_pulse, this, true);
        customGauge = (CustomGauge) customGaugeButtonView.findViewById(R.id.custGauge);
        ivGaugeIcon = (HMImageView)customGaugeButtonView.findViewById(R.id.ivGaugeIcon);
        tvGTitle = (HMTextView) customGaugeButtonView.findViewById(R.id.tvGTitle);
        tvActualGoal =  (HMTextView) customGaugeButtonView.findViewById(R.id.tvActualGoal);
        tvGoalUnit =  (HMTextView) customGaugeButtonView.findViewById(R.id.tvGoalUnit);

        // A fixed 30dp padding on every side replaces the gauge's own default padding.
        customGauge.isDefaultPadding = false;
        customGauge.paddingLeft = getResources().getDimensionPixelOffset(R.dimen.dim30dp);
        customGauge.paddingRight = getResources().getDimensionPixelOffset(R.dimen.dim30dp);
        customGauge.paddingTop = getResources().getDimensionPixelOffset(R.dimen.dim30dp);
        customGauge.paddingBottom = getResources().getDimensionPixelOffset(R.dimen.dim30dp);

        // The radius is half of a fixed 160dp height minus 5dp; at density 2 that is 320 / 2 - 10
        // = 150 px. These fields must be set before setDefaultArc, which reads them.
        arc_padding = getResources().getDimensionPixelSize(R.dimen.dim5dp);
        actualHeight = getResources().getDimensionPixelSize(R.dimen.dim160dp) ;
        arc_radius = (actualHeight / 2) - arc_padding;
        arc_thickness = getResources().getDimension(R.dimen.bp_arc_thickness);

        // The base arc is added before the XML attributes are applied. It needs context, radius
        // and thickness already assigned above.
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
        // Clears earlier arcs so the grey background arc is the first one again. The indicator
        // stays hidden and the value shows "-" until goal data arrives.
        customGauge.clearArcData(true);
        customGauge.setArc(Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue(), Enumeration.CustomGaugeArcAngle.ArcStartToEndAngleDif.getValue(), this.arc_radius, this.arc_thickness, this.context.getResources().getColor(R.color.grey5_G), true);
        customGauge.requireToDrawIndicator = false;
        customGauge.setMinGoalTxtValue("");
        customGauge.setMaxGoalTxtValue("");
        tvActualGoal.setText("-");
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
     * Only stores the value and updates its label. The indicator position is computed from it in
     * setArcGoalData(min, max, ...), so call this first; calling it afterwards does not move the
     * indicator.
     */
    public void setArcGoalData(int actualValue)
    {
        this.actualValue = actualValue;
        tvActualGoal.setText(String.valueOf(actualValue));
    }


    /**
     * Set the value of gauge used by common class
     * @param minArcValue Lower goal value
     * @param maxArcValue Upper goal value
     */
    public void setArcGoalData(final int minArcValue, final int maxArcValue)
    {
        setArcGoalData(minArcValue, maxArcValue, String.valueOf(minArcValue), String.valueOf(maxArcValue));
    }

    /**
     * Adds a white band and the progress arc, then positions the indicator. This does not call
     * refreshArc, so the caller must call refreshArc() to redraw.
     */
    public void setArcGoalData (int minArcValue, int maxArcValue,  String minLblValue, String maxLblValue)
    {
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
        colorRGB = context.getResources().getColor(R.color.gauge_progress);
        setArcData(startDegree, sweepDegree, colorRGB, false);

        // Uses this.actualValue as last stored by setArcGoalData(int), or zero if it was never
        // set.
        float indiCatorCordinateDegree= indicatorData(this.minGoalValue, this.maxGoalValue, this.actualValue);

        customGauge.requireToDrawIndicator = true;
        customGauge.indicatorImgHeight = getResources().getDimension(R.dimen.bp_indicator_height);
        customGauge.indicatorImgWidth = getResources().getDimension(R.dimen.bp_indicator_width);
        customGauge.indiCatorCordinateDegree = indiCatorCordinateDegree;
        customGauge.setMinGoalTxtValue(minLblValue);
        customGauge.setMaxGoalTxtValue(maxLblValue);
        customGauge.txtXCordinateDegree = Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue();
        customGauge.txtYCordinateDegree = Enumeration.CustomGaugeArcAngle.CommonMaxGoalAngle.getValue();
        customGauge.setGaugeFor(CustomGauge.GaugeFor.Puls);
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
        // The scale spans one goal width below min and one above max, three widths in all, and
        // values outside it are pinned to its ends. Example: min 60 and max 100 give 20..140, so
        // 150 is drawn as 140.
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
        // Each goal width maps to CommonMaxGoalAngle - CommonMinGoalAngle degrees counted from
        // ArcStartAngle, so min lands one width past ArcStartAngle. Max must differ from min,
        // because the division by actualRange has no guard for zero.
        return result;
    }
}
