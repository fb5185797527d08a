/*
 * Draws a circular gauge as a custom Android view: a stack of coloured arc strokes, an optional
 * drawable marker placed on the circle, and min/max goal text whose layout depends on the selected
 * GaugeFor. Construction runs init (paints, default angles, thickness and a grey background arc),
 * then setAttributes when XML attributes are present. Callers queue arcs with setArc, setGoalArc
 * or clearArcData, set label text and flags, and call refreshArc or setValue to trigger a redraw.
 * onDraw computes square bounds from the view size and padding, stores the Canvas in a field, then
 * draws arcs, the indicator and labels in that order. The draw helpers share one Paint, that
 * Canvas and mRect, so they only work during or after an onDraw pass.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.goal.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The public draw helpers use the canvas field that onDraw stores, so calling them before the
 * first draw pass would dereference a null canvas.
 */
public class CustomGauge extends View {

    /**
     * Tag passed to App.error when reading XML attributes fails.
     */
    private static final String TAG = "CustomGauge";
    private final Logger log = LoggerFactory.getLogger(CustomGauge.class);
    /**
     * Stroke width applied to mPaint before text labels are drawn; init loads it from a dimension
     * resource and setAttributes replaces it with the XML value, which defaults to 10.
     */
    private float mStrokeWidth;
    private Paint mPaint;
    /**
     * Arc bounds; drawArc replaces it on each arc, and the label methods read its left and right
     * edges, so labels follow the bounds of the most recent draw pass.
     */
    private RectF mRect;
    Context mContext;
    private static final int DEFAULT_LONG_POINTER_SIZE = 1;

    private double mStartValue;
    private double mEndValue;
    private int mStartAngle;
    private int mSweepAngle;
    private int mSteps = -1;
    private List<Integer> mStepsColorList;
    private int mPoint;
    private int mPointStartColor;
    private int mPointEndColor;
    private String mStrokeCap;
    private int mStrokeColor;
    private int mPointSize;
    private int mDividerStepAngle;
    private int mDividerColor;
    private int mDividerSize;
    private boolean mDividerDrawFirst;
    private boolean mDividerDrawLast;
    private double mValue;
    private double mPointAngle;
    private double x, y;
    /**
     * After setWeightList this holds whole-number percentages computed from the weights, not the
     * weights passed in.
     */
    private List<Integer> mWeightList;
    /**
     * Divisor for every weight in calulatePercentageFromWeight; it must be set before
     * setWeightList, and a value of 0 makes the integer division throw ArithmeticException.
     */
    private int mTotalWeight = -1;
    private boolean mIsRoundCorner = false;
    /**
     * Drawable placed on the circle by drawIndicator; it must be non-null whenever
     * requireToDrawIndicator is true.
     */
    public Drawable gaugeBarImgIcon;
    /**
     * Indicator position in degrees around the view centre; 0 is to the right, and because the
     * canvas y axis points down, 90 is straight below the centre.
     */
    public float indiCatorCordinateDegree;
    /**
     * Centre of the indicator as last computed by drawIndicator.
     */
    public float indiCatorXCordinate, indiCatorYCordinate;
    /**
     * Outputs of setTxtX (txtXCordinate, txtYCordinate) and the degree inputs that setTxtX and
     * setTxtY read.
     */
    public float txtXCordinate, txtYCordinate, txtXCordinateDegree, txtYCordinateDegree;
    public float txtXCordinateY, txtYCordinateY;


    /**
     * Integer start and sweep given to setGoalArc, kept after the arc is queued.
     */
    int goalMinValue, goalMaxValue;

    /**
     * Indicator drawable size in pixels; drawIndicator centres a box of this size on the computed
     * point.
     */
    public double indicatorImgHeight;
    public double indicatorImgWidth;


    /**
     * Default arc thickness; it is used for arcs whose thickness is -1, as the bounds inset in
     * onDraw, and as a horizontal offset in every label layout.
     */
    private float arcLineWidth;

    /**
     * Recomputed on every onDraw: width and height are the drawable area minus padding, and radius
     * is half of the smaller one; widthNew and heightNew replace the view size only when
     * isDefaultWidthHeight is false.
     */
    public float width, widthNew, height, heightNew, radius;
    /**
     * Overwritten from the view padding on each draw while isDefaultPadding is true; otherwise the
     * values callers set here are used as they are.
     */
    public float paddingLeft, paddingRight, paddingTop, paddingBottom;
    /**
     * Square bounds built in onDraw and shared by every arc.
     */
    public float rectLeft, rectRight, rectTop, rectBottom;

    public boolean isDefaultPadding, isDefaultWidthHeight;
    /**
     * The first flag adds the half-thickness inset in onDraw; the second turns drawIndicator on.
     */
    public boolean isRectFBaseOnThicknessAndActualWidthHeight, requireToDrawIndicator;


    int dividerSize = 0;
    int dividerStep = 0;
    boolean isPointIndicatorSet = false;
    /**
     * These three flags choose the branch, colours and whether the target caption appears in
     * drawScaleGainLooseLabel.
     */
    private boolean isGain = false;
    public boolean isPregModeFound;

    private boolean keepWeightScenario = false;
    /**
     * Set at the start of onDraw so the public drawing methods can reach the current Canvas.
     */
    public Canvas canvas;
    /**
     * paintCircle is created in init; paintTarget draws the smaller target caption.
     */
    private Paint paintCircle, paintTarget;

    /**
     * Radius stored in queued arcs; drawArc sizes every arc from the shared rect, not from this
     * value.
     */
    public float arcRadius = 0;
    /**
     * An empty string means that label is skipped; onDraw draws no labels when both are empty.
     */
    private String minGoalTxtValue = "", maxGoalTxtValue = "";
    /**
     * Default arc start and sweep; endAngle holds the end angle minus the start, because drawArc
     * passes arcEndAngle to Canvas.drawArc as a sweep.
     */
    public float startAngle;
    public float endAngle;
    /**
     * Arcs in drawing order, so later entries paint over earlier ones where they overlap.
     */
    private ArrayList<ArcData> arcDatas;
    /**
     * Picks which label layout onDraw uses; getForGauge exposes the integer code given to each
     * constant.
     */
    public enum GaugeFor {
        Puls(1), None(0), PulsOxi(2), BloodGlucose(3), Weight_BMI(4), Activity(5), Sleep(6), Goal(7), Water(8);
        int forGauge;

        GaugeFor(int forGauge) {
            this.forGauge = forGauge;
        }

        public int getForGauge() {
            return forGauge;
        }
    }

    int txtStartDegree, txtEndDegree;
    /**
     * When this is null or any value without its own branch, onDraw falls through to
     * drawScaleGainLooseLabel.
     */
    private GaugeFor gaugeFor;
    /**
     * Only stored and returned by this class.
     */
    ArrayList<GaugeMultiRange> arrGaugeMultiRange;

    public double getEndValue() {
        return mEndValue;
    }

    public double getStartValue() {
        return mStartValue;
    }

    public double getValue() {
        return mValue;
    }

    public int getSweepAngle() {
        return mSweepAngle;
    }

    public int getStartAngle() {
        return mStartAngle;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public int getPointStartColor() {
        return mPointStartColor;
    }

    public int getPointEndColor() {
        return mPointEndColor;
    }

    public int getPointSize() {
        return mPointSize;
    }

    public int getDividerColor() {
        return mDividerColor;
    }

    public boolean isDividerDrawFirst() {
        return mDividerDrawFirst;
    }

    public boolean isDividerDrawLast() {
        return mDividerDrawLast;
    }

    public List<Integer> getStepsColorList() {
        return mStepsColorList;
    }

    public String getStrokeCap() {
        return mStrokeCap;
    }

    public Drawable getGaugeBarImgIcon() {
        return gaugeBarImgIcon;
    }

    public ArrayList<GaugeMultiRange> getArrGaugeMultiRange() {
        return arrGaugeMultiRange;
    }

    public void setArrGaugeMultiRange(ArrayList<GaugeMultiRange> arrGaugeMultiRange) {
        this.arrGaugeMultiRange = arrGaugeMultiRange;
    }

    public void setGaugeFor(GaugeFor gaugeFor) {
        this.gaugeFor = gaugeFor;
    }

    /**
     * Constructor for creation in code: no XML attributes are read, so stroke width and angles
     * keep the values init sets.
     */
    public CustomGauge(Context context) {
        super(context);
        mContext = context;
        init();
    }


    /**
     * init must run first because it sets mStrokeWidth from a resource, and setAttributes then
     * overrides it with the XML value.
     */
    public CustomGauge(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
        setAttributes(context, attrs);
    }

    /**
     * Returns without change when context or attrs is null; any exception is logged, and
     * attributes applied before the failure keep their new values.
     */
    public void setAttributes(final Context context, final AttributeSet attrs) {
        try {
            if (context == null || attrs == null)
                return;

            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomGauge, 0, 0);
            // getDimension returns pixels; 10 pixels is used when the attribute is missing.
            setStrokeWidth(a.getDimension(R.styleable.CustomGauge_gaugeStrokeWidth, 10f));
            setStrokeColor(a.getColor(R.styleable.CustomGauge_gaugeStrokeColor, mContext.getResources().getColor(android.R.color.darker_gray)));
            // getString returns null when the attribute is absent.
            setStrokeCap(a.getString(R.styleable.CustomGauge_gaugeStrokeCap));

            setStartAngle(a.getInt(R.styleable.CustomGauge_gaugeStartAngle, 0));
            setSweepAngle(a.getInt(R.styleable.CustomGauge_gaugeSweepAngle, 360));

            setPointSize(a.getInt(R.styleable.CustomGauge_gaugePointSize, 0));
            setPointStartColor(a.getColor(R.styleable.CustomGauge_gaugePointStartColor, mContext.getResources().getColor(android.R.color.white)));
            setPointEndColor(a.getColor(R.styleable.CustomGauge_gaugePointEndColor, mContext.getResources().getColor(android.R.color.white)));
            // Divider size and step go to plain fields rather than through setters.
            dividerSize = a.getInt(R.styleable.CustomGauge_gaugeDividerSize, 0);
            setDividerColor(a.getColor(R.styleable.CustomGauge_gaugeDividerColor, mContext.getResources().getColor(android.R.color.white)));
            dividerStep = a.getInt(R.styleable.CustomGauge_gaugeDividerStep, 0);
            setDividerDrawFirst(a.getBoolean(R.styleable.CustomGauge_gaugeDividerDrawFirst, true));
            setDividerDrawLast(a.getBoolean(R.styleable.CustomGauge_gaugeDividerDrawLast, true));
            gaugeBarImgIcon = a.getDrawable(R.styleable.CustomGauge_gaugeBarImgIcon);
        } catch (Exception ex) {
            App.error(TAG, "setAttributes", ex);
        }

    }

    /**
     * Needs mContext already assigned, because it reads dimension and colour resources through it.
     */
    private void init() {
        mPaint = new Paint();
        paintCircle = new Paint();
        paintTarget = new Paint();
        isDefaultPadding = true;
        isDefaultWidthHeight = true;

        minGoalTxtValue = "";
        maxGoalTxtValue = "";

        startAngle = Enumeration.CustomGaugeArcAngle.ArcStartAngle.getValue();
        // Stored as a sweep: the end angle minus the start angle.
        endAngle = Enumeration.CustomGaugeArcAngle.ArcEndAngle.getValue() - startAngle;
        arcLineWidth = mContext.getResources().getDimension(R.dimen.bp_arc_thickness);
        mStrokeWidth = mContext.getResources().getDimension(R.dimen.dim10dp);

        mPaint.setStyle(Paint.Style.STROKE);
        mRect = new RectF();
        // mStartValue and mStartAngle still hold their Java defaults of 0 here, so both fields
        // start at 0.
        mValue = mStartValue;
        mPoint = mStartAngle;


        //arc related data
        arcDatas = new ArrayList<>();
        // If true, the indicator drawable is drawn on the arc
        requireToDrawIndicator = false;
        isPregModeFound = false;
        // Runs after arcDatas and arcLineWidth are ready, because the default grey arc copies the
        // current angles, arcRadius and thickness.
        clearArcData(true);

        invalidate();

    }

    /**
     * Appends an arc without redrawing; call refreshArc afterwards. arcEnd is used as a sweep, not
     * an absolute end angle.
     */
    public void setArc(float arcStart, float arcEnd, float radius, float thickness, int color, boolean requireToShowRoundCapInStartEnd) {
        arcDatas.add(new ArcData(arcStart, arcEnd, radius, thickness, color, requireToShowRoundCapInStartEnd));
    }

    /**
     * Uses the current arcRadius field at the time of the call.
     */
    public void setArc(float arcStart, float arcEnd, float thickness, int color, boolean requireToShowRoundCapInStartEnd) {
        arcDatas.add(new ArcData(arcStart, arcEnd, arcRadius, thickness, color, requireToShowRoundCapInStartEnd));
    }

    /**
     * The two ints are stored as goalMinValue and goalMaxValue and become the start angle and
     * sweep of the appended arc.
     */
    public void setGoalArc(int arcStart, int arcEnd, float radius, float thickness, int color, boolean requireToShowRoundCapInStartEnd, int preBg, String timeUnit) {
        goalMinValue = arcStart;
        goalMaxValue = arcEnd;
        arcDatas.add(new ArcData(goalMinValue, goalMaxValue, radius, thickness, color, requireToShowRoundCapInStartEnd));
    }

    /**
     * @param addDefaultArc true if default arc should be added
     *                      otherwise false;
     */
    public void clearArcData(boolean addDefaultArc) {
        // Clearing also drops the default grey arc; passing true puts a fresh one back as the
        // first entry so it stays beneath the others.
        arcDatas.clear();
        if (addDefaultArc)
            arcDatas.add(new ArcData(startAngle, endAngle, arcRadius, arcLineWidth, getResources().getColor(R.color.grey5_G), true));
    }

    public void clearArcData(boolean addDefaultArc, float thickness) {
        arcDatas.clear();
        // Changing arcLineWidth also moves labels and the onDraw inset, and sets the thickness of
        // any later arc queued with -1.
        arcLineWidth = thickness;

        if (addDefaultArc)
            arcDatas.add(new ArcData(startAngle, endAngle, arcRadius, arcLineWidth, getResources().getColor(R.color.grey5_G), true));
    }

    /**
     * to draw multiple arcs
     */
    private void drawArc() {
        if (arcDatas != null && arcDatas.size() > 0) {
            for (ArcData arcData : arcDatas) {
                if (arcData != null) {
                    mPaint.setStyle(Paint.Style.STROKE);
                    // A thickness of -1 resolves to arcLineWidth and is written back into the
                    // ArcData, so a later change to arcLineWidth no longer affects that arc.
                    arcData.arcThickness = arcData.arcThickness != -1 ? arcData.arcThickness : arcLineWidth;
                    mPaint.setStrokeWidth(arcData.arcThickness);
                    mPaint.setColor(arcData.arcFillColorCodeValue);
                    // Round caps extend each end by half the stroke width; BUTT ends exactly at
                    // the angles.
                    mPaint.setStrokeCap(arcData.requireToShowRoundCapInStartEnd ? Paint.Cap.ROUND : Paint.Cap.BUTT);
                    // Clears any shader so the flat colour is used.
                    mPaint.setShader(null);

                    // Each arc uses the same bounds, so arcs differ only in angles, thickness,
                    // colour and caps.
                    mRect = new RectF(rectLeft, rectTop, rectRight, rectBottom);
                    // A zero sweep becomes 0.005 degrees so the stroke and its caps are still
                    // drawn.
                    canvas.drawArc(mRect, arcData.arcStartAngle, arcData.arcEndAngle == 0 ? 0.005f : arcData.arcEndAngle, false, mPaint);
                }
            }
        }
    }

    /**
     * Places the drawable on a circle of the onDraw radius around the view centre, ignoring
     * padding; for a 200x200 view, radius 100 and 90 degrees give the point (100, 200).
     */
    public void drawIndicator() {
        if (requireToDrawIndicator) {
            // getWidth() / 2 is integer division, so an odd width drops half a pixel.
            float xPosition = (float) (getWidth() / 2 + radius * Math.cos(Math.toRadians(indiCatorCordinateDegree)));
            indiCatorXCordinate = xPosition;
            float yPosition = (float) (getHeight() / 2 + radius * Math.sin(Math.toRadians(indiCatorCordinateDegree)));
            indiCatorYCordinate = yPosition;
            // Bounds are centred on the point, so half the image may extend beyond the arc.
            gaugeBarImgIcon.setBounds((int) (xPosition - indicatorImgWidth / 2.0), (int) (yPosition - indicatorImgHeight / 2.0), (int) (xPosition + indicatorImgWidth / 2.0), (int) (yPosition + indicatorImgHeight / 2.0));
            gaugeBarImgIcon.draw(canvas);
        }
    }

    /**
     * Used for Puls and BloodGlucose: the min label ends just left of mRect.left, the max label
     * starts inside mRect.right, and both share a baseline at dim47dp from the top.
     */
    public void drawBGMinMaxLabel() {
        // Leaves mPaint in FILL style; drawArc sets STROKE again before each arc, so the next
        // frame is unaffected.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setColor(getResources().getColor(R.color.gauge_progress));
        mPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.common_font_h5));
        if (!TextUtils.isEmpty(minGoalTxtValue))
            canvas.drawText(String.valueOf(minGoalTxtValue), mRect.left - mPaint.measureText(minGoalTxtValue, 0, minGoalTxtValue.length()) + (arcLineWidth - 1.2f), getResources().getDimension(R.dimen.dim47dp), mPaint);
        if (!TextUtils.isEmpty(maxGoalTxtValue))
            canvas.drawText(String.valueOf(maxGoalTxtValue), mRect.right - arcLineWidth * 1.2f, getResources().getDimension(R.dimen.dim47dp), mPaint);
    }

    /**
     * Same layout as drawBGMinMaxLabel with a larger font, labels pushed 1.5 arc thicknesses
     * outward from the bounds, and the baseline at dim105dp.
     */
    public void drawPulsOxiMinMaxLabel() {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setColor(getResources().getColor(R.color.gauge_progress));
        mPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.common_font_h2));
        if (!TextUtils.isEmpty(minGoalTxtValue))
            canvas.drawText(String.valueOf(minGoalTxtValue), mRect.left - mPaint.measureText(minGoalTxtValue, 0, minGoalTxtValue.length()) - (arcLineWidth * 1.5f), getResources().getDimension(R.dimen.dim105dp), mPaint);
        if (!TextUtils.isEmpty(maxGoalTxtValue))
            canvas.drawText(String.valueOf(maxGoalTxtValue), mRect.right + arcLineWidth * 1.5f, getResources().getDimension(R.dimen.dim105dp), mPaint);
    }

    /**
     * Floats are converted with String.valueOf, so 70f becomes "70.0" and 70.5f becomes "70.5".
     */
    public void setMinMaxGoalTxtWidthGainLoose(float minGoalTxtValue, float maxGoalTxtValue, boolean isGain, boolean keepWeightScenario) {
        this.isGain = isGain;
        this.minGoalTxtValue = String.valueOf(minGoalTxtValue);
        this.maxGoalTxtValue = String.valueOf(maxGoalTxtValue);
        this.keepWeightScenario = keepWeightScenario;
    }

    /**
     * Both arguments go through String.valueOf(Object), so a null becomes the text "null", which
     * is non-empty and gets drawn.
     */
    public void setMinMaxGoalTxt(String minGoalTxtValue, String maxGoalTxtValue) {
        this.minGoalTxtValue = String.valueOf(minGoalTxtValue);
        this.maxGoalTxtValue = String.valueOf(maxGoalTxtValue);
    }

    /**
     * Each label starts at mRect.right, or is pulled left so it ends at the view edge, minus
     * arcLineWidth; for view width 300, mRect.right 280 and text width 40, 320 > 300 gives x = 260
     * minus the thickness.
     */
    public void drawActivityMinMaxLabel() {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setColor(getResources().getColor(R.color.gauge_progress));
        mPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.InputBloodPressure_lbl_height16));
        paintTarget.setTextSize(getResources().getDimensionPixelSize(R.dimen.caption2));
        paintTarget.setColor(getResources().getColor(R.color.black_a));

        float textWidth = 0f;
        if (!TextUtils.isEmpty(minGoalTxtValue)) {
            textWidth = mPaint.measureText(minGoalTxtValue);
            textWidth = (mRect.right + textWidth > getWidth() ? (getWidth() - textWidth) : mRect.right) - arcLineWidth;
            canvas.drawText(String.valueOf(minGoalTxtValue), textWidth, getResources().getDimension(R.dimen.dim47dp), mPaint);
        }
        if (!TextUtils.isEmpty(maxGoalTxtValue)) {

            textWidth = mPaint.measureText(maxGoalTxtValue);
            textWidth = (mRect.right + textWidth > getWidth() ? (getWidth() - textWidth) : mRect.right) - arcLineWidth;
            canvas.drawText(String.valueOf(maxGoalTxtValue), textWidth, getResources().getDimension(R.dimen.dim47dp), mPaint);
        }

        // textWidth is the x of the last label drawn, or 0 when both are empty, and the target
        // caption starts there.
        drawTargetText(paintTarget, getResources().getString(R.string.Weight_lbl_Target), textWidth, false);

    }

    public void drawWaterMinMaxLabel() {
        // The typeface stays on the shared mPaint after this call, so later labels drawn with
        // mPaint use it too.
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/fonthm/FiraSans-Regular.otf");
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setColor(getResources().getColor(R.color.gauge_progress));
        mPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.InputBloodPressure_lbl_height16));
        mPaint.setTypeface(typeface);
        paintTarget.setTextSize(getResources().getDimensionPixelSize(R.dimen.caption2));
        paintTarget.setColor(getResources().getColor(R.color.black_a));


        float textWidth = 0f;
        if (!TextUtils.isEmpty(minGoalTxtValue)) {
            textWidth = mPaint.measureText(minGoalTxtValue);
            textWidth = (mRect.right + textWidth > getWidth() ? (getWidth() - textWidth) : mRect.right) - arcLineWidth;
            canvas.drawText(String.valueOf(minGoalTxtValue), textWidth, getResources().getDimension(R.dimen.dim47dp), mPaint);
        }
        if (!TextUtils.isEmpty(maxGoalTxtValue)) {

            textWidth = mPaint.measureText(maxGoalTxtValue);
            textWidth = (mRect.right + textWidth > getWidth() ? (getWidth() - textWidth) : mRect.right) - arcLineWidth;
            canvas.drawText(String.valueOf(maxGoalTxtValue), textWidth, getResources().getDimension(R.dimen.dim47dp), mPaint);
        }

        drawTargetText(paintTarget, getResources().getString(R.string.Weight_lbl_Target), textWidth, false);
    }

    /**
     * Four layouts come from isGain and keepWeightScenario; in each, the min label sits left of
     * the bounds and the max label right of them, on one baseline.
     */
    public void drawScaleGainLooseLabel() {
        if (!isGain) {

            if (!keepWeightScenario) {
                paintTarget.setTextSize(getResources().getDimensionPixelSize(R.dimen.caption2));
                paintTarget.setColor(getResources().getColor(R.color.black_a));

                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setStrokeWidth(mStrokeWidth);
                mPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.dim17dp));
                mPaint.setColor(getResources().getColor(R.color.gauge_progress));


                float textWidth = mPaint.measureText(minGoalTxtValue);
                // Places the min label's right edge at mRect.left, clamped at 0 and then moved
                // right by the thickness; mRect.left 30 and text 50 give -20, so x becomes 0 plus
                // arcLineWidth.
                textWidth = (mRect.left - textWidth < 0 ? 0 : mRect.left - textWidth) + arcLineWidth;
                canvas.drawText(minGoalTxtValue, textWidth, getResources().getDimension(R.dimen.dim47dp), mPaint);
                // Passing true right-aligns the target caption so it ends where the min label
                // ends.
                drawTargetText(paintTarget, getResources().getString(R.string.Weight_lbl_Target), textWidth + mPaint.measureText(minGoalTxtValue), true);


                // Only in this branch the max label is black while the min label uses the progress
                // colour.
                mPaint.setColor(getResources().getColor(R.color.black_a));
                textWidth = mPaint.measureText(maxGoalTxtValue);
                textWidth = (mRect.right + textWidth > getWidth() ? (getWidth() - textWidth) : mRect.right) - arcLineWidth;
                canvas.drawText(maxGoalTxtValue, textWidth, getResources().getDimension(R.dimen.dim47dp), mPaint);

            } else {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setStrokeWidth(mStrokeWidth);
                mPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.dim17dp));
                mPaint.setColor(getResources().getColor(R.color.gauge_progress));


                float textWidth = mPaint.measureText(minGoalTxtValue);
                textWidth = (mRect.left - textWidth < 0 ? 0 : mRect.left - textWidth) + arcLineWidth;
                canvas.drawText(minGoalTxtValue, textWidth, getResources().getDimension(R.dimen.dim47dp), mPaint);

                textWidth = mPaint.measureText(maxGoalTxtValue);
                textWidth = (mRect.right + textWidth > getWidth() ? (getWidth() - textWidth) : mRect.right) - arcLineWidth;
                canvas.drawText(maxGoalTxtValue, textWidth, getResources().getDimension(R.dimen.dim47dp), mPaint);
            }

        } else {
            if (!keepWeightScenario) {
                // Without the flag, the min label is black and the caption is drawn above the max
                // label; with it, both labels use the progress colour and no caption appears.
                if (!isPregModeFound) {
                    paintTarget.setTextSize(getResources().getDimensionPixelSize(R.dimen.caption2));
                    paintTarget.setColor(getResources().getColor(R.color.black_a));
                    mPaint.setColor(getResources().getColor(R.color.black_a));
                } else {
                    mPaint.setColor(getResources().getColor(R.color.gauge_progress));
                }

                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setStrokeWidth(mStrokeWidth);
                mPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.dim17dp));

                float textWidth = mPaint.measureText(minGoalTxtValue);
                textWidth = (mRect.left - textWidth < 0 ? 0 : mRect.left - textWidth) + arcLineWidth;

                canvas.drawText(minGoalTxtValue, textWidth, getResources().getDimension(R.dimen.dim47dp), mPaint);

                textWidth = mPaint.measureText(maxGoalTxtValue);
                textWidth = (mRect.right + textWidth > getWidth() ? (getWidth() - textWidth) : mRect.right) - arcLineWidth;

                if (!isPregModeFound) {
                    // The caption is drawn before the colour switches, so the min label was black
                    // and the max label gets the progress colour.
                    drawTargetText(paintTarget, getResources().getString(R.string.Weight_lbl_Target), textWidth, false);
                    mPaint.setColor(getResources().getColor(R.color.gauge_progress));
                }
                canvas.drawText(maxGoalTxtValue, textWidth, getResources().getDimension(R.dimen.dim47dp), mPaint);
            } else {

                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setStrokeWidth(mStrokeWidth);
                mPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.dim17dp));
                mPaint.setColor(getResources().getColor(R.color.gauge_progress));


                float textWidth = mPaint.measureText(minGoalTxtValue);
                textWidth = (mRect.left - textWidth < 0 ? 0 : mRect.left - textWidth) + arcLineWidth;
                canvas.drawText(minGoalTxtValue, textWidth, getResources().getDimension(R.dimen.dim47dp), mPaint);

                textWidth = mPaint.measureText(maxGoalTxtValue);
                textWidth = (mRect.right + textWidth > getWidth() ? (getWidth() - textWidth) : mRect.right) - arcLineWidth;
                canvas.drawText(maxGoalTxtValue, textWidth, getResources().getDimension(R.dimen.dim47dp), mPaint);
            }

        }
    }

    /**
     * With false, the text starts at textWidth and is shortened to fit inside the view width; with
     * true, textWidth is its right edge and the text is shortened to fit between 0 and that edge.
     * The baseline is dim28dp.
     */
    private void drawTargetText(Paint paint, String target, float textWidth, boolean enabledDiffrentFlow) {

        float textWidth2 = paint.measureText(target);
        if (!enabledDiffrentFlow) {
            if (getWidth() < (textWidth + textWidth2)) {
                // Drops one character per pass and measures the rest plus "..."; for view width
                // 300 and x 250, characters go until that width is at most 50. If every character
                // goes, only "..." is drawn.
                while (getWidth() < (textWidth2 + textWidth)) {
                    target = target.substring(0, target.length() - 1);
                    if (target.length() == 0)
                        break;
                    textWidth2 = paint.measureText(target + "...");
                }
                target += "...";
            }
            canvas.drawText(target, textWidth, getResources().getDimension(R.dimen.dim28dp), paint);
        } else {
            if (textWidth < textWidth2) {
                while (textWidth < textWidth2) {
                    target = target.substring(0, target.length() - 1);
                    if (target.length() == 0)
                        break;
                    textWidth2 = paint.measureText(target + "...");
                }
                target += "...";
            }
            // textWidth2 is the width finally measured, so the right edge lands at textWidth.
            canvas.drawText(target, (textWidth - textWidth2), getResources().getDimension(R.dimen.dim28dp), paint);

        }


    }

    /**
     * Only the max value, set by setGoalTxtSleep, is shown, with the target caption starting at
     * the same x.
     */
    public void drawSleepLabel() {
        paintTarget.setTextSize(getResources().getDimensionPixelSize(R.dimen.caption2));
        paintTarget.setColor(getResources().getColor(R.color.black_a));

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.common_font_h2));
        mPaint.setColor(getResources().getColor(R.color.gauge_progress));
        float textWidth = mPaint.measureText(maxGoalTxtValue);
        textWidth = (mRect.right + textWidth > getWidth() ? (getWidth() - textWidth) : mRect.right) - arcLineWidth;
        canvas.drawText(maxGoalTxtValue, textWidth, getResources().getDimension(R.dimen.dim47dp), mPaint);

        drawTargetText(paintTarget, getResources().getString(R.string.Weight_lbl_Target), textWidth, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;
        // Padding is read again on each draw only while the default-padding flag is set.
        if (isDefaultPadding) {
            paddingLeft = getPaddingLeft();
            paddingRight = getPaddingRight();
            paddingTop = getPaddingTop();
            paddingBottom = getPaddingBottom();
        }

        width = (isDefaultWidthHeight ? getWidth() : widthNew) - (paddingLeft + paddingRight);
        height = (isDefaultWidthHeight ? getHeight() : heightNew) - (paddingTop + paddingBottom);
        radius = width < height ? width / 2 : height / 2;
        rectLeft = paddingLeft;
        rectTop = paddingTop;
        // Adding paddingRight to the inner width reaches the right edge minus paddingLeft; for
        // width 300 and padding 10 each side, width is 280 and rectRight is 290.
        rectRight = width + paddingRight;
        rectBottom = height + paddingBottom;

        // Centres a square on the longer side; a 300x200 view without padding gives rectLeft 50
        // and rectRight 250, a 200-pixel square.
        if (width < height) {
            rectTop = paddingTop + (Math.abs(height - width) / 2);
            rectBottom = rectBottom - (Math.abs(height - this.width) / 2);
        } else {
            rectLeft = paddingLeft + (Math.abs(width - height) / 2);
            rectRight = rectRight - (Math.abs(this.width - height) / 2);
        }

        // Inset the arc bounds by half the arc thickness on every side
        if (isRectFBaseOnThicknessAndActualWidthHeight) {
            // Strokes are centred on the oval, so without this inset half the thickness would
            // spill past the square.
            rectLeft = rectLeft + (arcLineWidth / 2);
            rectTop = rectTop + (arcLineWidth / 2);
            rectRight = rectRight - (arcLineWidth / 2);
            rectBottom = rectBottom - (arcLineWidth / 2);
        }
        // Arcs go first so the indicator and text are painted over them.
        drawArc();
        drawIndicator();
        if (!TextUtils.isEmpty(minGoalTxtValue) || !TextUtils.isEmpty(maxGoalTxtValue)) {
            if (gaugeFor == GaugeFor.Puls)
                drawBGMinMaxLabel();
            else if (gaugeFor == GaugeFor.Activity) {
                drawActivityMinMaxLabel();
            } else if (gaugeFor == GaugeFor.Water) {
                drawWaterMinMaxLabel();
            } else if (gaugeFor == GaugeFor.PulsOxi)
                drawPulsOxiMinMaxLabel();
            else if (gaugeFor == GaugeFor.BloodGlucose)
                drawBGMinMaxLabel();
            else if (gaugeFor == GaugeFor.Sleep)
                drawSleepLabel();
            else
                drawScaleGainLooseLabel();
        }
    }

    /**
     * Uses a fixed box width (dim190dp / 2) as the centre on both axes and dim85dp as the radius,
     * not the current view size.
     */
    public void setTxtX() {
        float xPosition = (float) (getResources().getDimension(R.dimen.dim190dp) / 2 + getResources().getDimension(R.dimen.dim85dp) * Math.cos(Math.toRadians(txtXCordinateDegree)));
        txtXCordinate = xPosition;
        float yPosition = (float) (getResources().getDimension(R.dimen.dim190dp) / 2 + getResources().getDimension(R.dimen.dim85dp) * Math.sin(Math.toRadians(txtXCordinateDegree)));
        txtYCordinate = yPosition;
    }

    /**
     * Same circle of radius dim85dp as setTxtX, but centred on the real view centre and driven by
     * txtYCordinateDegree.
     */
    public void setTxtY() {
        float xPosition = (float) (getWidth() / 2 + getResources().getDimension(R.dimen.dim85dp) * Math.cos(Math.toRadians(txtYCordinateDegree)));
        txtXCordinateY = xPosition;
        float yPosition = (float) (getHeight() / 2 + getResources().getDimension(R.dimen.dim85dp) * Math.sin(Math.toRadians(txtYCordinateDegree)));
        txtYCordinateY = yPosition;
    }

    /**
     * Gives the tight glyph bounds width, which can be smaller than the measureText advance used
     * elsewhere.
     */
    private float minGoalWidth(String text) {
        Rect bounds = new Rect();
        mPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    /**
     * Requests a new onDraw pass, which rebuilds bounds and redraws all queued arcs and labels.
     */
    public void refreshArc() {
        invalidate();

    }

    public void setMinGoalTxtValue(int minGoalTxtValue) {
        this.minGoalTxtValue = String.valueOf(minGoalTxtValue);
    }

    public void setMaxGoalTxtValue(int maxGoalTxtValue) {
        this.maxGoalTxtValue = String.valueOf(maxGoalTxtValue);
    }

    public void setMinGoalTxtValue(String minGoalTxtValue) {
        this.minGoalTxtValue = minGoalTxtValue;
    }

    public void setMaxGoalTxtValue(String maxGoalTxtValue) {
        this.maxGoalTxtValue = maxGoalTxtValue;
    }

    /**
     * Sets only the max text, the one value drawSleepLabel draws.
     */
    public void setGoalTxtSleep(int goalTxtValue) {
        this.maxGoalTxtValue = String.valueOf(goalTxtValue);
    }

    public void setGaugeBarImgIcon(Drawable gaugeBarImgIcon) {
        this.gaugeBarImgIcon = gaugeBarImgIcon;
    }


    public void setStartAngle(final int startAngle) {
        mStartAngle = startAngle;
    }

    public void setSweepAngle(final int sweepAngle) {
        mSweepAngle = sweepAngle;
    }

    public void setStartValue(final double startValue) {
        mStartValue = startValue;
    }

    public void setEndValue(final double endValue) {
        mEndValue = endValue;
    }


    public void setEndTxtDegree(final int xValue) {
        txtStartDegree = xValue;

    }

    public void setStartTxtDegree(final int xValue) {
        txtStartDegree = xValue;

    }

    public void setSteps(final int steps) {
        mSteps = steps;
    }

    public void setTotalWeight(final int totalWeight) {
        mTotalWeight = totalWeight;
    }

    public void setWeightList(final List<Integer> weightList) {
        mWeightList = weightList;
        calulatePercentageFromWeight();
    }

    public void setStepsColorList(final List<Integer> stepsColorList) {
        this.mStepsColorList = stepsColorList;
    }

    public void setStrokeWidth(final float strokeWidth) {
        mStrokeWidth = strokeWidth;
    }

    public void setStrokeColor(final int strokeColor) {
        mStrokeColor = strokeColor;
    }

    public void setStrokeCap(final String strokeCap) {
        mStrokeCap = strokeCap;
    }

    public void setPointStartColor(final int pointStartColor) {
        mPointStartColor = pointStartColor;
    }

    public void setPointEndColor(final int pointEndColor) {
        mPointEndColor = pointEndColor;
    }

    public void setPointSize(final int pointSize) {
        mPointSize = pointSize;
    }

    public void setDividerColor(final int dividerColor) {
        mDividerColor = dividerColor;
    }

    public void setDividerDrawFirst(final boolean dividerSideDrawFirst) {
        mDividerDrawFirst = dividerSideDrawFirst;
    }

    public void setDividerDrawLast(final boolean dividerSideDrawLast) {
        mDividerDrawLast = dividerSideDrawLast;
    }

    public void setIsRoundCorner(final boolean isRoundCorner) {
        mIsRoundCorner = isRoundCorner;
    }

    /**
     * Maps a value to an angle in proportion to the sweep; start 0, end 100, sweep 270 and start
     * angle 135 give 2.7 degrees per unit, so 50 maps to 270. Equal start and end values make the
     * per-unit angle infinite or NaN.
     */
    public void setValue(double value) {
        isPointIndicatorSet = false;
        double angle = Math.abs(mSweepAngle);
        mPointAngle = angle / (mEndValue - mStartValue);
        mValue = value;
        mPoint = (int) (mStartAngle + (mValue - mStartValue) * mPointAngle);
        App.debug("POINT", "value => " + value + " point => " + mPoint + " point angle => " + mPointAngle);
        invalidate();
    }

    private void getCoordinatesFromDegree(float viewWidth, float viewHeight) {
        // mPointSize / 2 uses integer division; the float startAngle field is used here, not
        // mStartAngle.
        double degree = 360 - (startAngle - mPointSize / 2);
        double rad_degree = degree * (Math.PI / 180);
        // Works out the point on an ellipse with half-axes of half the given width and height at
        // that angle; the absolute values are signed per quadrant afterwards.
        double min = (Math.sqrt(1 + (Math.pow(Math.tan(rad_degree), 2) * Math.pow(((viewWidth / 2)), 2)) / Math.pow(((viewHeight / 2)), 2)));
        x = Math.abs(((viewWidth / 2)) / min);
        y = Math.abs(((viewWidth / 2)) * Math.tan(rad_degree) / min);
        double normalizedAngle = normalizeAngle(startAngle - mPointSize / 2);
        adjustCoordinatesForAngle(normalizedAngle);
        // Moves the point from centre-relative to view coordinates using the centre of mRect.
        float centerX = (mRect.left + mRect.right) / 2;
        float centerY = (mRect.bottom + mRect.top) / 2;
        x += centerX;
        y += centerY;
    }

    /**
     * Turns each weight into an integer percent of mTotalWeight; a 0% entry is raised to 1 and the
     * next non-zero entry is lowered by 1. Total 200 with [1, 99, 100] gives [1, 48, 50].
     */
    private void calulatePercentageFromWeight() {

        if (mWeightList == null || mWeightList.size() == 0)
            return;
        List<Integer> tempIntegerList = new ArrayList<>();

        boolean mFirstFound = false;
        for (int i = 0; i < mWeightList.size(); i++) {
            int value = 0;
            // weight * 100 is int arithmetic and overflows for weights above about 21 million.
            int per = (mWeightList.get(i) * 100) / mTotalWeight;
            if (per == 0) {
                value = ((mWeightList.get(i) * 100) / mTotalWeight) + 1;
                mFirstFound = true;
            } else if (mFirstFound) {
                value = ((mWeightList.get(i) * 100) / mTotalWeight) - 1;
                mFirstFound = false;
            } else
                value = (mWeightList.get(i) * 100) / mTotalWeight;

            tempIntegerList.add(value);
        }
        mWeightList = tempIntegerList;
    }

    /**
     * Converts density-independent pixels to pixels with the display metrics, e.g. 10 dp at
     * density 2.0 is 20 pixels.
     */
    public static float dipToPixels(final Context context, final float dipValue) {
        final Resources resources = context.getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    public void adjustCoordinatesForAngle(double angle) {
        // An angle of exactly 0 matches no branch and keeps both signs; 90 matches the first
        // branch because of the order.
        if (angle > 0 && angle <= 90) {
            x *= 1;
            y *= 1;
        } else if (angle >= 90 && angle < 180) {
            x *= -1;
            y *= 1;
        } else if (angle >= 180 && angle < 270) {
            x *= -1;
            y *= -1;
        } else if (angle >= 270 && angle < 360){
            x *= 1;
            y *= -1;
        }
    }

    /**
     * Wraps any angle into [0, 360): 450 becomes 90 and -30 becomes 330.
     */
    public double normalizeAngle(double angle) {
        while (angle >= 360) {
            angle -= 360;
        }
        while (angle < 0) {
            angle += 360;
        }
        return angle;
    }


    /**
     * One queued arc: arcEndAngle is the sweep passed to Canvas.drawArc, and an arcThickness of -1
     * is replaced by arcLineWidth at the first draw.
     */
    class ArcData {
        float arcStartAngle;
        float arcEndAngle;
        float arcRadius;
        float arcThickness;
        int arcFillColorCodeValue;
        boolean requireToShowRoundCapInStartEnd;

        ArcData(float arcStartAngle, float arcEndAngle, float arcRadius, float arcThickness, int arcFillColorCodeValue, boolean requireToShowRoundCapInStartEnd) {
            this.arcStartAngle = arcStartAngle;
            this.arcEndAngle = arcEndAngle;
            this.arcRadius = arcRadius;
            this.arcThickness = arcThickness;
            this.arcFillColorCodeValue = arcFillColorCodeValue;
            this.requireToShowRoundCapInStartEnd = requireToShowRoundCapInStartEnd;
        }
    }
}
