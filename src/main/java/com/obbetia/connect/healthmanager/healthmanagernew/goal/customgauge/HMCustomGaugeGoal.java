/*
 * Compound goal gauge view that inflates its layout into itself and drives the CustomGauge inside
 * it, alongside the icon, title, value and unit views. Construction puts the gauge in Goal mode,
 * reads title and unit text from XML attributes and paints a grey background arc from the
 * enumeration's start angle to its end angle. Callers then size the icon per device class, push
 * coloured arcs through the setArcData and setArcGoalData overloads, and call refreshArc to
 * redraw. Overloads that omit radius or thickness fill in the stored arcRadius and arcThickness,
 * and every drawing call is handed straight to the CustomGauge.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.goal.customgauge;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.util.CustomGauge;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

/**
 * <b>File Description:</b> Custom goal gauge class to set the gauge
 */

public class HMCustomGaugeGoal extends RelativeLayout {
    private static final int DEFAULT_BORDER_COLOR = Color.GRAY;
    private View customGaugeButtonView;
    private Context context;
    private float arcPadding, arcRadius, arcThickness, actualHeight;
    private int maxGoalValue, minGoalValue, actualValue;
    private Constants constants;
    private double x,y;
    HMImageView myIcon;

    HMTextView tvActualGoal, tvGoalUnit, tvGTitle;
    HMImageView ivGaugeIcon;
    CustomGauge customGauge;
    LayoutInflater inflater;
    /**
     * Chains to the two-argument constructor with null attributes, so init has already run when
     * the inflater is assigned again here.
     */
    public HMCustomGaugeGoal(Context context) {
        this(context, null);
        inflater = LayoutInflater.from(context);
    }

    public HMCustomGaugeGoal(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1);
    }
    public HMCustomGaugeGoal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public HMCustomGaugeGoal(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Must run before any setter, because every other method dereferences the views and
     * customGauge assigned here. Inflating with attachToRoot true makes this RelativeLayout the
     * parent of the layout, so customGaugeButtonView is this view and findViewById searches its
     * children.
     */
    public void init(Context context, AttributeSet attrs, int defStyleAttr) {
        this.context = context;

        constants = new Constants();
        //to set the base layout to compound view
        inflater = LayoutInflater.from(this.context);
        customGaugeButtonView = inflater.inflate(R.layout.layout_goal_overview_custom_gauge, this, true);
        customGauge = customGaugeButtonView.findViewById(R.id.custGauge);
        ivGaugeIcon = customGaugeButtonView.findViewById(R.id.ivGaugeIcon);
        tvGTitle = customGaugeButtonView.findViewById(R.id.tvGTitle);
        tvActualGoal = customGaugeButtonView.findViewById(R.id.tvActualGoal);
        tvGoalUnit = customGaugeButtonView.findViewById(R.id.tvGoalUnit);
        customGauge.setGaugeFor(CustomGauge.GaugeFor.Goal);
        customGauge.setAttributes(context, attrs);
        customGauge.isDefaultPadding=false;
        customGauge.clearArcData(true,getResources().getDimension(R.dimen.dim3dp));
        // The fixed padding of 20 on each side is set after setAttributes has read the XML
        // attributes.
        customGauge.paddingLeft=20;
        customGauge.paddingRight=20;
        customGauge.paddingTop=20;
        customGauge.paddingBottom=20;
        arcPadding = 5f;
        actualHeight = 500f;
        // With actualHeight 500 and arcPadding 5 the radius is 500 / 1.0 - 5 = 495, the default
        // for every overload that omits a radius.
        arcRadius = (actualHeight / 1.0f) - arcPadding;
        arcThickness = getResources().getDimension(R.dimen.dim3dp);
        // Value and unit texts start hidden, and nothing in this class makes them visible again.
        tvActualGoal.setVisibility(GONE);
        tvGoalUnit.setVisibility(GONE);
        ivGaugeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_target_weight_0));
        try {
            // Styleable entries are read by raw index, 19 for the unit text and 18 for the title;
            // an absent or empty string leaves the layout's own text in place.
            TypedArray typedArray = this.context.obtainStyledAttributes(attrs, R.styleable.CustomGauge);
            if (typedArray != null) {
                if(!TextUtils.isEmpty((typedArray.getString(19)))) {
                    tvGoalUnit.setText(typedArray.getString(19));
                }
                if(!TextUtils.isEmpty((typedArray.getString(18)))) {
                    tvGTitle.setText(typedArray.getString(18));
                }
                typedArray.recycle();
            }

            // Draws the grey background arc with animation and redraws it. Any exception thrown
            // anywhere in this try is caught and ignored, so construction still completes but the
            // arc and the "-" placeholder may not be set.
            this.customGauge.setArc(Enumeration.GoalArcMeasurement.ArcStartAngle.getValue(), Enumeration.GoalArcMeasurement.ArcEndAngleAngle.getValue(), this.arcRadius, this.arcThickness, this.context.getResources().getColor(R.color.grey5_G), true);
            this.customGauge.refreshArc();
            tvActualGoal.setText("-");
        } catch (Exception e) {}
    }


    public void changeIndicatorImage(Drawable drawable) {
        this.customGauge.setGaugeBarImgIcon(drawable);
    }

    /**
     * Icon size depends on deviceClass, compared case-insensitively: entries 0 or 4 of
     * Constants.deviceClass give 35dp, entry 6 gives 45dp, the literal ScaleLongTerm gives 50dp,
     * and anything else gives 40dp. A null deviceClass throws NullPointerException.
     */
    public void setGaugeIcon(int drawable, String deviceClass) {
        this.ivGaugeIcon.setImageResource(drawable);
        if(deviceClass.equalsIgnoreCase(Constants.deviceClass[0]) || deviceClass.equalsIgnoreCase(Constants.deviceClass[4])) {
            this.ivGaugeIcon.getLayoutParams().height = (int) getResources().getDimension(R.dimen.dim35dp);
            this.ivGaugeIcon.getLayoutParams().width = (int) getResources().getDimension(R.dimen.dim35dp);
        }else if(deviceClass.equalsIgnoreCase(Constants.deviceClass[6])) {
            this.ivGaugeIcon.getLayoutParams().height = (int) getResources().getDimension(R.dimen.dim45dp);
            this.ivGaugeIcon.getLayoutParams().width = (int) getResources().getDimension(R.dimen.dim45dp);
        }else if(deviceClass.equalsIgnoreCase("ScaleLongTerm")) {
            this.ivGaugeIcon.getLayoutParams().height = (int) getResources().getDimension(R.dimen.dim50dp);
            this.ivGaugeIcon.getLayoutParams().width = (int) getResources().getDimension(R.dimen.dim50dp);
        } else {
            this.ivGaugeIcon.getLayoutParams().height = (int) getResources().getDimension(R.dimen.dim40dp);
            this.ivGaugeIcon.getLayoutParams().width = (int) getResources().getDimension(R.dimen.dim40dp);
        }
    }

    //arc data
    public void setArcData(float startAngle, float endAngle, int startColor) {
        this.setArcData(startAngle, endAngle, startColor, false);
    }

    public void setArcData(float startAngle, float endAngle, int startColor, boolean requiredAnimation) {
        this.setArcData(startAngle, endAngle, this.arcRadius, this.arcThickness, startColor, requiredAnimation);
    }

    /**
     * None of the setArcData overloads calls refreshArc itself.
     */
    public void setArcData(float startAngle, float endAngle, float radius, float stroke, int startColor, boolean requiredAnimation) {
        this.customGauge.setArc(startAngle, endAngle, radius, stroke, startColor, requiredAnimation);
    }

    /**
     * Keeps the stored 495 radius; the second angle goes unchanged into the position that the
     * other overloads fill with an end angle.
     */
    public void setArcData(float startAngle, float sweepAngle, float stroke, int startColor, boolean requiredAnimation) {
        this.customGauge.setArc(startAngle, sweepAngle, this.arcRadius, stroke, startColor, requiredAnimation);
    }

    /**
     * Records the value and its text only; the arc is neither changed nor redrawn.
     */
    public void setArcGoalData(int value) {
        this.actualValue = value;
        this.tvActualGoal.setText(String.valueOf(value));
    }

    /**
     * Turns on a 20dp by 20dp indicator image at 45 degrees and anchors the label coordinates to
     * the goal arc's start and end angles, then sets Goal mode again and redraws so the settings
     * show.
     */
    public void setArcGoalData() {
        this.customGauge.requireToDrawIndicator = true;
        this.customGauge.indicatorImgHeight = getResources().getDimension(R.dimen.dim20dp);
        this.customGauge.indicatorImgWidth = getResources().getDimension(R.dimen.dim20dp);
        this.customGauge.indiCatorCordinateDegree = 45f;
        this.customGauge.txtYCordinateDegree = Enumeration.GoalArcMeasurement.ArcStartAngle.getValue();
        this.customGauge.txtXCordinateDegree = Enumeration.GoalArcMeasurement.ArcEndAngleAngle.getValue();

        this.customGauge.setGaugeFor(CustomGauge.GaugeFor.Goal);
        this.customGauge.refreshArc();
    }

    /**
     * Fills in the 495 radius and dim3dp thickness, then passes everything, including goalAngle
     * and the class name, on to setGoalArc.
     */
    public void setArcGoalData(int startAngleValue, int sweepAngleValue, int startColor, boolean requiredAnimation, int goalAngle, String classNmae) {
        this.setArcGoalData(startAngleValue, sweepAngleValue, this.arcRadius, this.arcThickness, startColor, requiredAnimation, goalAngle, classNmae);
    }
    public void setArcGoalData(int startAngleValue, int sweepAngleValue, float radius, float stroke, int startColor, boolean requiredAnimation, int goalAngle, String classNmae) {
        this.customGauge.setGoalArc(startAngleValue, sweepAngleValue, radius, stroke, startColor, requiredAnimation, goalAngle, classNmae);
    }

    public void refreshArc(){
        this.customGauge.refreshArc();
    }
}
