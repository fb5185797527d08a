/*
 * A custom view that shows a scale measurement, such as body weight, as an indicator on an arc
 * gauge measured against a goal range. init inflates the layout, reads the optional title and unit
 * attributes, and draws an empty ring through setDefaultArc. Callers then pass goal and actual
 * values to one of the two setArcGoalData overloads. These normalise the range into the
 * minGoalValue and maxGoalValue fields and set the gain and keep-weight flags. The shared
 * setArcGauge reads that state to build the white backing arc, the goal arc, the progress arc, the
 * indicator angle and the min/max labels. setArcGauge does not call refreshArc, so callers invoke
 * it afterwards.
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
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewScaleMeasurementFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.util.CustomGauge;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

/**
 * Gauge view showing a scale measurement against its goal range.
 */
public class HMCustomGaugeScale extends RelativeLayout {

    CustomGauge customGauge;
    /**
     * arcRadius and arcThickness are computed once in init and supply the defaults for the shorter
     * setArcData overloads.
     */
    public float arcRadius, arcPadding, arcThickness;
    public float actualValue;
    HMTextView tvActualGoal, tvGTitle, tvGoalUnit;
    public float actualHeight;
    /**
     * The goal range as plotted, not as passed in. The trigger overload stores it lowest first
     * when the trigger is non-negative, while the four-argument overload stores it unchanged.
     */
    public float minGoalValue, maxGoalValue;
    private View customGaugeButtonView;
    private Context context;
    LayoutInflater inflater;
    HMImageView ivGaugeIcon;
    /**
     * Set by both setArcGoalData overloads before setArcGauge runs. setArcGauge reads them to pick
     * the goal arc colour and the side the progress arc fills from.
     */
    private boolean gain = false;
    private boolean isKeepWeightScenario = false;

    public HMCustomGaugeScale(Context context) {
        super(context);
        init(context, null, -1);
    }

    public HMCustomGaugeScale(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1);
    }

    public HMCustomGaugeScale(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public void init(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Because attachToRoot is true, the inflated children become children of this view and the
        // lookups below find them there.
        customGaugeButtonView = inflater.inflate(R.layout.layout_goal_custom_gauge_scale, this, true);
        customGauge = (CustomGauge) customGaugeButtonView.findViewById(R.id.custGauge);
        ivGaugeIcon = (HMImageView) customGaugeButtonView.findViewById(R.id.ivGaugeIcon);
        tvGTitle = (HMTextView) customGaugeButtonView.findViewById(R.id.tvGTitle);
        tvActualGoal = (HMTextView) customGaugeButtonView.findViewById(R.id.tvActualGoal);
        tvGoalUnit = (HMTextView) customGaugeButtonView.findViewById(R.id.tvGoalUnit);


        customGauge.isDefaultPadding = false;
        customGauge.paddingLeft = getResources().getDimension(R.dimen.dim34dp);
        customGauge.paddingRight = getResources().getDimension(R.dimen.dim34dp);
        customGauge.paddingTop = getResources().getDimension(R.dimen.dim34dp);
        customGauge.paddingBottom = getResources().getDimension(R.dimen.dim34dp);

        arcPadding = getResources().getDimension(R.dimen.dim5dp);
        actualHeight = getResources().getDimension(R.dimen.dim160dp);
        // For example, a 160dp height with 5dp padding gives a radius of 80dp - 5dp = 75dp, in
        // pixels.
        arcRadius = (actualHeight / 2) - arcPadding;
        arcThickness = getResources().getDimension(R.dimen.bp_arc_thickness);

        // The empty ring is drawn before any attributes are read, so the gauge has an arc even
        // when no XML attributes are given.
        setDefaultArc();
        if (attributeSet != null) {
            customGauge.setAttributes(context, attributeSet);
            try {
                TypedArray typedArray = this.context.obtainStyledAttributes(attributeSet, R.styleable.CustomGauge);
                if (typedArray != null) {
                    // Only whether index 19 is non-empty matters here. The unit text itself is kg
                    // or lb, chosen by comparing Constants.METRIC_FORMAT with Constants.METRIC.
                    String type = typedArray.getString(19);
                    if (!TextUtils.isEmpty(type)) {
                        tvGoalUnit.setText(getResources().getString(Constants.METRIC_FORMAT.equals(Constants.METRIC) ? R.string.Common_lbl_UnitKg : R.string.Common_lbl_UnitLb));
                    }
                    String heading = typedArray.getString(18);
                    if (!TextUtils.isEmpty(heading)) {
                        tvGTitle.setText(typedArray.getString(18));
                    }
                    // If an exception is thrown inside the try, it is caught and ignored, and the
                    // title and unit keep their inflated text.
                    typedArray.recycle();
                }
            } catch (Exception e) {

            }
        }
        customGauge.refreshArc();
    }


    /**
     * Resets the gauge to its no-data look: it clears earlier arcs, adds one full ring in the
     * empty colour, hides the indicator, blanks both goal labels and shows "-" as the value.
     */
    public void setDefaultArc() {
        customGauge.clearArcData(true);
        customGauge.setArc(Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue(), Enumeration.CustomGaugeArcAngle.ArcStartToEndAngleDif.getValue(), arcRadius, arcThickness, context.getResources().getColor(R.color.gauge_empty), true);
        customGauge.requireToDrawIndicator = false;
        customGauge.setMinGoalTxtValue("");
        customGauge.setMaxGoalTxtValue("");
        tvActualGoal.setText("-");
    }

    public void setArcData(float startAngle, float sweepAngle, int color) {
        setArcData(startAngle, sweepAngle, color, false);
    }

    public void setArcData(float startAngle, float sweepAngle, int color, boolean isFullCircle) {
        setArcData(startAngle, sweepAngle, arcRadius, arcThickness, color, isFullCircle);
    }

    /**
     * The most general overload. The shorter ones fill in arcRadius, arcThickness and isFullCircle
     * = false before passing a single arc to the gauge.
     */
    public void setArcData(float startAngle, float sweepAngle, float radius, float thickness, int color, boolean isFullCircle) {
        customGauge.setArc(startAngle, sweepAngle, radius, thickness, color, isFullCircle);
    }

    public void setArcGoalData(String value) {
        tvActualGoal.setText(String.valueOf(value));
    }

    public void setMinMaxGoalTxt(String minGoalTxt, String maxGoalTxt) {
        customGauge.setMinMaxGoalTxt(minGoalTxt, maxGoalTxt);
    }

    /**
     * Here minGoalValue is the start weight and maxGoalValue is the target. gain is true when the
     * target is not below the start. For example, a start of 85, a target of 80, a trigger of 2
     * and an actual of 81 give gain = false. The actual lies within 78..82, so the keep-weight
     * range is 78..82.
     */
    public void setArcGoalData(OverviewScaleMeasurementFragment scaleMeasurementFragment, float minGoalValue, float maxGoalValue, float actualValue, float userSelectedTriggerValue) {


        gain = maxGoalValue >= minGoalValue;
        isKeepWeightScenario = false;
        // The long condition parses as (start within trigger of target) || (actual within trigger
        // of target), because && binds tighter than ||. If either holds, the range is centred on
        // the target.
        if (minGoalValue != maxGoalValue) {
            // Start value or current value within the trigger range around the target means keeping weight
            if (((maxGoalValue + userSelectedTriggerValue) >= minGoalValue) && (minGoalValue >= (maxGoalValue - userSelectedTriggerValue)) || ((actualValue == maxGoalValue) || ((actualValue <= (maxGoalValue + userSelectedTriggerValue)) && (actualValue >= (maxGoalValue - userSelectedTriggerValue))))) {
                // isKeepWeightScenario is cleared at the start of each call to this method and
                // set to true here for the keep-weight case.
                isKeepWeightScenario = true;
                // The range is target ± trigger. With a trigger of 0, both ends equal the target
                // and indicatorData takes its zero-range branch.
                this.minGoalValue = maxGoalValue - userSelectedTriggerValue;
                this.maxGoalValue = maxGoalValue + userSelectedTriggerValue;
            } else {
                // The values are swapped on loss so the stored range is ascending. For example, a
                // start of 85 and a target of 80 with an actual of 90 store 80..85.
                this.minGoalValue = gain ? minGoalValue : maxGoalValue;
                this.maxGoalValue = gain ? maxGoalValue : minGoalValue;
            }
        } else {
            isKeepWeightScenario = true;
            this.minGoalValue = maxGoalValue - userSelectedTriggerValue;
            this.maxGoalValue = maxGoalValue + userSelectedTriggerValue;
        }
        this.actualValue = actualValue;
        // The argument 1f is not read by setArcGauge, and the drawing depends only on the fields
        // set above.
        setArcGauge(scaleMeasurementFragment, 1f);
    }

    /**
     * Builds the goal display from the stored fields. It adds arcs in a fixed order: first the
     * white backing arc, then the goal arc, then any progress arc. It then sets the indicator
     * angle and the label anchor angles on the gauge.
     */
    private void setArcGauge(OverviewScaleMeasurementFragment scaleMeasurementFragment, float userSelectedTriggerValue) {
        customGauge.setMinMaxGoalTxtWidthGainLoose(minGoalValue, maxGoalValue, gain, isKeepWeightScenario);
        setMinMaxGoalTxt(scaleMeasurementFragment.decimalFormatForOnePrecision.format(minGoalValue), scaleMeasurementFragment.decimalFormatForOnePrecision.format(maxGoalValue));

        // The white arc starts ArcDevMin before the goal zone and sweeps ArcDevMax beyond its 90°,
        // so it frames the goal arc that follows.
        setArcData(Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue() - Enumeration.CustomGaugeArcAngle.ArcDevMin.getValue(), Enumeration.CustomGaugeArcAngle.ArcMoveDegree90.getValue() + Enumeration.CustomGaugeArcAngle.ArcDevMax.getValue(), context.getResources().getColor(R.color.white));
        // The goal zone always covers CommonMinGoalAngle plus 90°. It is coloured as progress when
        // keeping weight, since any in-range value counts as on target.
        setArcData(Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue(), Enumeration.CustomGaugeArcAngle.ArcMoveDegree90.getValue(), context.getResources().getColor(isKeepWeightScenario ? R.color.gauge_progress : R.color.gauge_goal));

        // The angle is computed from the normalised fields, not from the raw arguments of
        // setArcGoalData.
        float indicatorCordinateDegree = indicatorData(this.minGoalValue, this.maxGoalValue, this.actualValue);

        if (!isKeepWeightScenario) {
            // On gain, progress fills from the zone start up to the indicator. This happens only
            // when the actual value is inside the range and its angle falls strictly inside the
            // zone.
            if (gain && this.minGoalValue <= this.actualValue && Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue() < indicatorCordinateDegree && this.actualValue <= this.maxGoalValue && indicatorCordinateDegree < Enumeration.CustomGaugeArcAngle.CommonMaxGoalAngle.getValue()) {
                setArcData(Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue(), indicatorCordinateDegree - Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue(), context.getResources().getColor(R.color.gauge_progress));
            } else if (!gain && this.actualValue <= this.maxGoalValue && indicatorCordinateDegree < Enumeration.CustomGaugeArcAngle.CommonMaxGoalAngle.getValue() && this.minGoalValue <= this.actualValue && Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue() < indicatorCordinateDegree) {
                // On loss, progress fills from the indicator to the zone end, because the goal is
                // approached from the high side.
                setArcData(indicatorCordinateDegree, Enumeration.CustomGaugeArcAngle.CommonMaxGoalAngle.getValue() - indicatorCordinateDegree, context.getResources().getColor(R.color.gauge_progress));
            }
        }

        // The indicator image size is set on every call, together with the angle computed above.
        customGauge.requireToDrawIndicator = true;
        customGauge.indicatorImgHeight = getResources().getDimension(R.dimen.bp_indicator_height);
        customGauge.indicatorImgWidth = getResources().getDimension(R.dimen.bp_indicator_width);
        customGauge.indiCatorCordinateDegree = indicatorCordinateDegree;

        // The min and max labels are anchored at the two ends of the goal zone.
        customGauge.txtXCordinateDegree = Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue();
        customGauge.txtYCordinateDegree = Enumeration.CustomGaugeArcAngle.CommonMaxGoalAngle.getValue();
    }


    /**
     * A pregnancy-mode variant. gain is forced true and keep-weight is forced false, and the range
     * is used as given, without trigger widening or swapping. It also sets isPregModeFound on the
     * gauge.
     */
    public void setArcGoalData(OverviewScaleMeasurementFragment scaleMeasurementFragment,
                               float minGoalValue, float maxGoalValue, float actualValue) {
        this.minGoalValue = minGoalValue;
        this.maxGoalValue = maxGoalValue;
        this.actualValue = actualValue;
        gain = true;
        isKeepWeightScenario = false;
        customGauge.isPregModeFound = true;
        setArcGauge(scaleMeasurementFragment, 0f);
    }


    public void refreshArc() {
        customGauge.refreshArc();
    }

    /**
     * Maps a value to an angle, with the range extended by one range width on each side. For
     * example, min 70 and max 80 give a difference of 10 and a low bound of 60. An actual of 75
     * gives 15 × (CommonMax − CommonMin) / 10 = 1.5 zone widths past ArcStartAngle. An actual of
     * 50 is clamped to 60 and returns ArcStartAngle.
     */
    public float indicatorData(float minValue, float maxValue, float actual) {
        float minMaxDif = maxValue - minValue;
        // An empty range would divide by zero below. Instead it returns ArcStartAngle below the
        // value, ArcEndAngle above it, and ArcEndAngle − ArcStartAngle on it.
        if (minMaxDif == 0) {
            if (actual < minValue) {
                return Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue();
            } else if (actual > maxValue) {
                return Enumeration.CustomGaugeArcAngle.ArcEndAngle.getValue();
            } else {
                return Enumeration.CustomGaugeArcAngle.ArcEndAngle.getValue() - Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue();
            }
        }
        float minValueCalculatedPercent = minValue - minMaxDif;

        // Clamp the actual value to one goal range below the minimum and above the maximum
        if (actual < minValueCalculatedPercent) {
            actual = minValueCalculatedPercent;
        } else {
            float maxValueCalculatedPercent = maxValue + minMaxDif;
            if (actual > maxValueCalculatedPercent) {
                actual = maxValueCalculatedPercent;
            }
        }
        // Degrees per unit of value, so that one range width spans the goal zone's angle.
        float degreePerKgValue = (Enumeration.CustomGaugeArcAngle.CommonMaxGoalAngle.getValue() - Enumeration.CustomGaugeArcAngle.CommonMinGoalAngle.getValue()) / minMaxDif;
        float minPassKgValue = actual - minValueCalculatedPercent;
        float toAdd = (degreePerKgValue * minPassKgValue);
        float indicatorCordinate = Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue() + toAdd;
        return indicatorCordinate;
    }

}
