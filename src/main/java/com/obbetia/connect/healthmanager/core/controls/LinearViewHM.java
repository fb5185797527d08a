/*
 * Custom image view that paints a rounded horizontal bar: a primary-colour track between two
 * half-disc caps, and a secondary-colour fill that grows frame by frame toward mEndValue percent
 * of the track. onMeasure sets the width and track length that onDraw reads. initialize creates
 * the paints from the colour and stroke fields and zeroes progress. Each onDraw adds one step and
 * calls invalidate until the fill passes its target. Plain setters store fields; refreshView
 * applies colour and stroke changes and restarts the fill.
 */
package com.obbetia.connect.healthmanager.core.controls;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.obbetia.connect.healthmanager.core.R;
import com.obbetia.connect.healthmanager.core.util.Constants;

public class LinearViewHM extends AppCompatImageView
{
    private Paint mFillLinePaint = null;
    private Paint mArcPaint = null;
    private Paint mFillArcPaint = null;

    /**
     * mHalfStrokeWidth is set only by the attribute constructor and gives the radius of the cap
     * bounds centred at (mPadding, mPadding) and (width - mPadding, mPadding).
     */
    private float mStrokeWidth = 30, mProgress, mHalfStrokeWidth, mPadding = 22;
    /**
     * onMeasure writes width, height and mContentWidth; mContentWidth is the distance in pixels
     * between the two cap centres.
     */
    private int mEndValue = 50, mContentWidth, width, height, mPrimaryColor = Color.BLACK, mSecondaryColor = Color.GREEN, desiredWidth = 12, desiredHeight = 10;
    private float mIncrement = 2;
    private RectF rectFBegin = null;
    private RectF rectFEnd = null;

    public LinearViewHM(Context context)
    {
        super(context);
        initialize();
    }

    /**
     * Takes colours, stroke width, end value, step and padding from the LinearView styleable, with
     * resource defaults; desired width and height always come from resources. initialize runs
     * after the fields are copied, since it builds paints from them.
     */
    public LinearViewHM(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        Resources resource = getResources();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LinearView);
        mPrimaryColor = typedArray.getColor(R.styleable.LinearView_linearPrimaryColor, resource.getColor(R.color.default_linear_primary_color));
        mSecondaryColor = typedArray.getColor(R.styleable.LinearView_linearSecondaryColor, resource.getColor(R.color.default_linear_secondary_color));
        desiredWidth = (int) resource.getDimension(R.dimen.default_linear_width);
        desiredHeight = (int) resource.getDimension(R.dimen.default_linear_height);

        mStrokeWidth = typedArray.getDimension(R.styleable.LinearView_linearStrokeWidth, resource.getDimension(R.dimen.default_linear_stroke_width));
        mHalfStrokeWidth = mStrokeWidth / 2;
        mEndValue = typedArray.getInteger(R.styleable.LinearView_linearEndValue, resource.getInteger(R.integer.default_linear_end_value));
        // The integer attribute value is stored into the float step field.
        mIncrement = typedArray.getInteger(R.styleable.LinearView_linearProgressIncrement, resource.getInteger(R.integer.default_linear_progress_increment));
        mPadding = typedArray.getDimension(R.styleable.LinearView_linearPadding, resource.getDimension(R.dimen.default_linear_padding));

        typedArray.recycle();
        initialize();
    }

    /**
     * No attributes are read here, so the declared defaults stay in place.
     */
    public LinearViewHM(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private Paint mDefaultLinePaint = null;
    /**
     * Must run after the colour and stroke fields are final, because each paint copies them once
     * here. It also sets progress back to 0.
     */
    private void initialize()
    {
        rectFBegin = new RectF();
        rectFEnd = new RectF();

        mProgress = 0.0f;

        mDefaultLinePaint = new Paint();
        mDefaultLinePaint.setAntiAlias(true);
        mDefaultLinePaint.setDither(true);
        mDefaultLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mDefaultLinePaint.setStrokeWidth(mStrokeWidth);
        mDefaultLinePaint.setColor(mPrimaryColor);

        mFillLinePaint = new Paint();
        mFillLinePaint.setAntiAlias(true);
        mFillLinePaint.setDither(true);
        mFillLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mFillLinePaint.setStrokeWidth(mStrokeWidth);
        mFillLinePaint.setColor(mSecondaryColor);

        mArcPaint = new Paint();
        mArcPaint.setColor(mPrimaryColor);
        mArcPaint.setAntiAlias(true);
        mArcPaint.setDither(true);
        mArcPaint.setStrokeWidth(mStrokeWidth);
        mArcPaint.setStyle(Paint.Style.FILL);

        mFillArcPaint = new Paint();
        mFillArcPaint.setColor(mSecondaryColor);
        mFillArcPaint.setAntiAlias(true);
        mFillArcPaint.setDither(true);
        mFillArcPaint.setStrokeWidth(mStrokeWidth);
        mFillArcPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Only the sign of the argument matters; the result is mEndValue percent of mContentWidth,
     * rounded, e.g. mContentWidth 256 and mEndValue 25 give 64 px.
     */
    private int getIntegerFromPercentage(float percentage)
    {
        return (percentage > 0) ? Math.round((mContentWidth * mEndValue) / 100.0f) : 0;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Fill target in pixels; with mEndValue of 0 or below it is 0.
        float finalProgress = getIntegerFromPercentage(mEndValue);
        //validate the percentage and content width
        if(finalProgress > mContentWidth)
        {
            // Thrown when the rounded target exceeds the track, e.g. mEndValue 120 with
            // mContentWidth 200 gives 240; this aborts the draw.
            throw new RuntimeException("Percentage can not be more than 100%");
        }

        //draw default arc
        rectFBegin.set(mPadding - mHalfStrokeWidth, mPadding - mHalfStrokeWidth, mPadding + mHalfStrokeWidth, mPadding + mHalfStrokeWidth);
        // Sweep 180 from 90 degrees runs clockwise over the left side, giving the start half-disc.
        canvas.drawArc(rectFBegin, 90, 180, false, mArcPaint);

        //draw default line
        canvas.drawLine(mPadding, mPadding, width - mPadding, mPadding, mDefaultLinePaint);
        // Track and fill lines run exactly between the cap centres; with the default butt cap,
        // each line end meets the flat side of its half-disc. The end cap mirrors the start cap
        // with a -180 sweep.
        rectFEnd.set(width - mPadding - mHalfStrokeWidth,  mPadding - mHalfStrokeWidth, width - mPadding + mHalfStrokeWidth, mPadding + mHalfStrokeWidth);
        canvas.drawArc(rectFEnd, 90, -180, false, mArcPaint);

        // If mEndValue is below 1, only the track shows, and no redraw is requested.
        if(mEndValue >= 1)
        {
            // One step per frame, so the fill speed depends on how often the view redraws.
            mProgress += mIncrement * Constants.multiplicationFactor;
            //draw fill arc
            rectFBegin.set(mPadding - mHalfStrokeWidth, mPadding - mHalfStrokeWidth, mPadding + mHalfStrokeWidth, mPadding + mHalfStrokeWidth);
            canvas.drawArc(rectFBegin, 90, 180, false, mFillArcPaint);
            // While progress is shorter than the track, the fill stops at mPadding + mProgress;
            // otherwise the whole line and the end fill cap are painted.
            if (mProgress < mContentWidth)
            {
                canvas.drawLine(mPadding, mPadding, mPadding + mProgress, mPadding, mFillLinePaint);
            }
            else
            {
                canvas.drawLine(mPadding, mPadding, width - mPadding, mPadding, mFillLinePaint);
                rectFEnd.set(width - mPadding - mHalfStrokeWidth,  mPadding - mHalfStrokeWidth, width - mPadding + mHalfStrokeWidth, mPadding + mHalfStrokeWidth);
                canvas.drawArc(rectFEnd, 90, -180, false, mFillArcPaint);
            }
            // The loop ends on the first frame past the target: with a step of 5 and a target of
            // 64, frame 12 reaches 60 and continues, and frame 13 reaches 65 and stops, leaving
            // the fill 1 px past the target.
            if(mProgress <= finalProgress){
                invalidate();
            }
        }
    }

    /**
     * Width and height follow the spec mode: EXACTLY uses the offered size, AT_MOST the smaller of
     * desired and offered, otherwise the desired size. mContentWidth is derived from the chosen
     * width and padding, so draws rely on a prior measure pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY)
        {
            //Must be this size
            this.width = widthSize;
        }
        else if (widthMode == MeasureSpec.AT_MOST)
        {
            //Can't be bigger than...
            this.width = Math.min(desiredWidth, widthSize);
        }
        else
        {
            //Be whatever you want
            this.width = desiredWidth;
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY)
        {
            //Must be this size
            this.height = heightSize;
        }
        else if (heightMode == MeasureSpec.AT_MOST)
        {
            //Can't be bigger than...
            this.height = Math.min(desiredHeight, heightSize);
        }
        else
        {
            //Be whatever you want
            this.height = desiredHeight;
        }
        //get content width
        mContentWidth = (int)(this.width - (2 * mPadding));
        //MUST CALL THIS
        setMeasuredDimension(this.width, this.height);
    }

    /**
     * Recreates the paints from the current fields, zeroes progress and invalidates, replaying the
     * fill from the start.
     */
    public void refreshView()
    {
        initialize();
        invalidate();
    }

    // Getter's & Setter's
    public int getDesiredHeight()
    {
        return desiredHeight;
    }

    public int getDesiredWidth()
    {
        return desiredWidth;
    }

    public int getmEndValue()
    {
        return mEndValue;
    }

    public float getmIncrement()
    {
        return mIncrement;
    }

    public float getmPadding()
    {
        return mPadding;
    }

    public int getmPrimaryColor()
    {
        return mPrimaryColor;
    }

    public float getmProgress()
    {
        return mProgress;
    }

    public int getmSecondaryColor()
    {
        return mSecondaryColor;
    }

    public float getmStrokeWidth()
    {
        return mStrokeWidth;
    }

    public void setDesiredHeight(int desiredHeight)
    {
        this.desiredHeight = desiredHeight;
    }

    public void setDesiredWidth(int desiredWidth)
    {
        this.desiredWidth = desiredWidth;
    }

    /**
     * A new end value takes effect on the next draw without resetting progress; values above 100
     * can cause onDraw to throw.
     */
    public void setmEndValue(int mEndValue)
    {
        this.mEndValue = mEndValue;
    }

    public void setmIncrement(float mIncrement)
    {
        this.mIncrement = mIncrement;
    }

    /**
     * Padding is used by onDraw immediately, while mContentWidth keeps its old value until the
     * next measure.
     */
    public void setmPadding(float mPadding)
    {
        this.mPadding = mPadding;
    }

    public void setmPrimaryColor(int mPrimaryColor)
    {
        this.mPrimaryColor = mPrimaryColor;
    }

    /**
     * The next draw adds a step before painting; setting this above the target stops further
     * redraws after that frame.
     */
    public void setmProgress(float mProgress)
    {
        this.mProgress = mProgress;
    }

    public void setmSecondaryColor(int mSecondaryColor)
    {
        this.mSecondaryColor = mSecondaryColor;
    }

    /**
     * The paints keep the old width until refreshView calls initialize.
     */
    public void setmStrokeWidth(float mStrokeWidth)
    {
        this.mStrokeWidth = mStrokeWidth;
    }
}
