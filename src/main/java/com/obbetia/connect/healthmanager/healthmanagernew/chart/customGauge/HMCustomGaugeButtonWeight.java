/*
 * Builds a compound gauge view that inflates layout_weight_below_gauge, wires a CustomGauge and
 * three text views, and starts the gauge on a grey placeholder arc with no indicator. XML
 * attributes from the CustomGauge styleable go to the gauge and also fill the title and unit text.
 * Callers then supply raw arc segments, goal arcs, or a weight value within a normal range, which
 * the class turns into an indicator angle. None of the setters call refreshArc themselves, so
 * callers call it afterwards, as init does at its end.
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

public class HMCustomGaugeButtonWeight extends RelativeLayout
{
    public static final String TAG = HMCustomGaugeButtonWeight.class.getSimpleName();
    private LayoutInflater inflater;
    private HMTextView tvActualGoal;
    private Context context;
    private View customGaugeButtonView;
    private CustomGauge customGauge ;
    private HMTextView tvGoalTitle , tvGoalUnit;

    public HMCustomGaugeButtonWeight(Context context) {
        this(context, null);
        init(context,null,-1);
    }

    public HMCustomGaugeButtonWeight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs,-1);
    }

    public HMCustomGaugeButtonWeight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs,defStyle);
    }

    /**
     * Looks up the child views first, because setDefaultArc writes to tvActualGoal and customGauge
     * and needs both references in place.
     */
    public void init(Context context, AttributeSet attrs, int defStyle)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        customGaugeButtonView = inflater.inflate(R.layout.layout_weight_below_gauge, this, true);
        customGauge = (CustomGauge) customGaugeButtonView.findViewById(R.id.custGauge);
        tvGoalTitle = (HMTextView) customGaugeButtonView.findViewById(R.id.tvGoalTitle);
        tvGoalTitle = (HMTextView) customGaugeButtonView.findViewById(R.id.tvGTitle);
        tvActualGoal = (HMTextView) customGaugeButtonView.findViewById(R.id.tvActualGoal);
        tvGoalUnit = (HMTextView) customGaugeButtonView.findViewById(R.id.tvGoalUnit);

        // Turns off the gauge's default padding and sets all four sides from the same dimension
        // resource, read as a float pixel value.
        customGauge.isDefaultPadding = false;
        customGauge.paddingLeft = getResources().getDimension(R.dimen.dim7dp);
        customGauge.paddingTop = getResources().getDimension(R.dimen.dim7dp);
        customGauge.paddingRight = getResources().getDimension(R.dimen.dim7dp);
        customGauge.paddingBottom = getResources().getDimension(R.dimen.dim7dp);

        // Puts the gauge in its empty placeholder state before the XML attributes are handed to
        // it.
        setDefaultArc();

        // Get the custom values from the XML layout
        customGauge.setAttributes(context,attrs);
        TypedArray a = null;
        try
        {
            // Get the custom values from the XML layout
            a = this.context.obtainStyledAttributes(attrs,R.styleable.CustomGauge);
            // Title and unit are replaced only when the attribute string is non-empty, so
            // otherwise the layout's own text stays; recycle releases the TypedArray after both
            // reads.
            if (a != null)
            {
                // set goal unit
                if(!TextUtils.isEmpty(a.getString(19)))
                    tvGoalUnit.setText(a.getString(19));

                // set gauge title
                if(!TextUtils.isEmpty(a.getString(18)))
                    tvGoalTitle.setText(a.getString(18));

                // dont forget to recycle references
                a.recycle();
            }
        }catch (Exception e){
            // An exception while reading attributes is logged through App.error, and init still
            // goes on to refreshArc.
            App.error(TAG,"init",e);
        }
        customGauge.refreshArc();
    }

    /**
     * Resets to the empty state: clears earlier arc data, adds one grey arc from ArcStartAngle
     * over ArcStartToEndAngleDif with -1 for radius and thickness, hides the indicator, blanks
     * both goal labels and shows "-" as the value.
     */
    public void setDefaultArc()
    {
        tvActualGoal.setText("-");
        customGauge.clearArcData(false);
        customGauge.setArc(Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue(), Enumeration.CustomGaugeArcAngle.ArcStartToEndAngleDif.getValue(), -1, -1, context.getResources().getColor(R.color.grey5_G), true);
        customGauge.requireToDrawIndicator = false;
        customGauge.setMinGoalTxtValue("");
        customGauge.setMaxGoalTxtValue("");
        tvActualGoal.setText("-");
    }

    /**
     * The shorter overloads fill in isGradient false and then -1 for radius and thickness before
     * reaching customGauge.setArc.
     */
    public void setArcData(float startAngle, float sweepAngle , int backgroundColor)
    {
        setArcData(startAngle,sweepAngle,backgroundColor,false);
    }

    public void setArcData(float startAngle, float sweepAngle , int backgroundColor,boolean isGradient)
    {
        float arcRadius = -1;
        float arcThickness = -1;
        setArcData(startAngle,sweepAngle,arcRadius,arcThickness,backgroundColor,isGradient);
    }

    public void setArcData(float startAngle, float sweepAngle ,float arcRadius,float arcThickness, int backgroundColor,boolean isGradient)
    {
        customGauge.setArc(startAngle,sweepAngle,arcRadius,arcThickness, backgroundColor,isGradient);
    }

    /**
     * Only changes the displayed text; the indicator position is set solely by the float overload
     * below.
     */
    public void setArcGoalData(String actualValue)
    {
        tvActualGoal.setText(actualValue);
    }

    /**
     * Maps actualValue linearly from the normal range onto minDegree to maxDegree and clamps at
     * both ends. Example: range 20 to 30 and degrees 135 to 405 with value 25 give dvi 270 / 10 =
     * 27, calcUnit 5 and an angle of 135 + 135 = 270. A value of 18 gives 135, and 32 gives 405.
     * When both bounds are equal, every value takes one of the first two branches, so the division
     * is never reached.
     */
    public void setArcGoalData(float normalWeightMinValue,float normalWeightMaxValue,float actualValue, float minDegree,float maxDegree,int backgroundColor)
    {
        float inPutDegree = minDegree;

        if(actualValue <= normalWeightMinValue)
            inPutDegree = minDegree;
        else if(actualValue >= normalWeightMaxValue)
            inPutDegree = maxDegree;
        else
        {
            float dvi = (maxDegree - minDegree) / (normalWeightMaxValue-normalWeightMinValue);
            float calcUnit = (actualValue-normalWeightMinValue);

            inPutDegree = minDegree + (dvi * calcUnit);
        }

        // The drawn arc covers exactly minDegree to maxDegree, the span the indicator was mapped
        // onto, and the label positions reuse those two degrees.
        setArcData(minDegree,maxDegree-minDegree, backgroundColor);

        customGauge.requireToDrawIndicator = true;
        customGauge.indicatorImgHeight = getResources().getDimension(R.dimen.bp_indicator_height);
        customGauge.indicatorImgWidth = getResources().getDimension(R.dimen.bp_indicator_width);
        customGauge.indiCatorCordinateDegree = inPutDegree;
        customGauge.txtXCordinateDegree = minDegree;
        customGauge.txtYCordinateDegree = maxDegree;

        customGauge.setGaugeFor(CustomGauge.GaugeFor.Weight_BMI);
    }

    public void refreshArc()
    {
        customGauge.refreshArc();
    }

    /**
     * Passes -1 for radius and thickness on to the goal arc, the same defaults the setArcData
     * overloads use.
     */
    public void setArcGoalData(int minimumGoalValue,int maximumGoalValue,int backgroundColor,boolean isGradient,int goalTextColor,String goalText)
    {
        float arcRadius = -1;
        float arcThickness = -1;
        setArcGoalData(minimumGoalValue,maximumGoalValue, arcRadius, arcThickness,backgroundColor, isGradient,goalTextColor,goalText);
    }

    public void setArcGoalData(int minimumGoalValue,int maximumGoalValue,float arcRadius,float arcThickness,int backgroundColor,boolean isGradient,int goalTextColor,String goalText)
    {
        customGauge.setGoalArc(minimumGoalValue,maximumGoalValue,arcRadius,arcThickness,backgroundColor,isGradient,goalTextColor,goalText);
    }
}
