/*
 * Draws an animated half-circle gauge. A 180-degree background arc is drawn in the primary color.
 * After refreshView(), a secondary-color fill grows by mSweepAngleIncrement degrees per frame
 * until it reaches mEndAngle. An arrow bitmap can slide along an invisible track just inside the
 * ring. initialize() builds the ovals, paints, track path and arrow bitmap once from the fields.
 * onDraw advances mSweepAngle and distance on every frame and calls invalidate() while the sweep
 * is still within mEndAngle. Direction sets the sign of every sweep.
 */
package com.obbetia.connect.healthmanager.core.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.obbetia.connect.healthmanager.core.R;
import com.obbetia.connect.healthmanager.core.util.Constants;

/**
 * A custom view for displaying an arc.
 */
public class ArcView extends View {

  /**
   * Draws CLOCKWISE sweeps as positive angles from mStartAngle and ANTI_CLOCKWISE sweeps as
   * negative angles.
   */
  public enum Direction {
    CLOCKWISE(0), ANTI_CLOCKWISE(1);

    Direction(int direction) {
      this.direction = direction;
    }

    private int direction;


    public int getDirection() {
      return direction;
    }
  }

  private Paint mDefaultCirclePaint = null;
  private Paint mFillCirclePaint = null;
  /**
   * This paint is transparent, so the indicator path is drawn invisibly and only guides the arrow.
   */
  private Paint mPathCirclePaint = null;

  /**
   * mArcCapPaint fills the half-disc cap at the start of the fill, and mCapPaint strokes the round
   * 1-degree dot at its end.
   */
  private Paint mArcCapPaint = null;
  private Paint mCapPaint = null;

  /**
   * mIndicatorPath is a 181-degree arc on an oval inset by the stroke width, and the arrow travels
   * along it.
   */
  private Path mIndicatorPath = null;
  private PathMeasure mIndicatorPathMeasure = null;
  private RectF mDefaultCircleOval = null;
  /**
   * mRectFforArc is a square with sides equal to the stroke width, placed at arcViewAttrs, and it
   * holds the start-cap half-disc.
   */
  private RectF mRectFforArc;
  private RectF mFillCircleOval = null;
  private RectF mIndicatorCircleOval = null;
  /**
   * mSweepAngle is the current animated sweep in degrees, and its sign follows the direction. It
   * grows on every onDraw call and is reset by refreshView().
   */
  private float mSweepAngle = 0;
  private float mTopLeftPadding = 20;
  private Bitmap mIndicatorBitmap = null;
  /**
   * The attribute constructor replaces this default with CLOCKWISE unless the arcDirection
   * attribute is exactly "ANTI_CLOCKWISE".
   */
  private Direction direction = Direction.ANTI_CLOCKWISE;

  /**
   * Angles use the Canvas convention: 0 is 3 o'clock and positive angles turn clockwise. With
   * mEndAngle at 0, no fill is drawn and the redraw loop stops after the first frame, because the
   * sweep is then 2 and 2 > 0.
   */
  private float mStartAngle = 70;
  private float mEndAngle = 0;
  private float mStrokeWidth = 30;
  private int mPrimaryColor = Color.BLACK;
  private int mSecondaryColor = Color.GREEN;
  private float mDefaultCircleRadius = 150;
  /**
   * mSweepAngleIncrement is the number of degrees added per frame, and it also scales how far the
   * arrow moves per frame.
   */
  private float mSweepAngleIncrement= 2;
  private BitmapDrawable mArrowDrawable = null;
  private int mBitmapOffsetX;
  private int mBitmapOffsetY;
  /**
   * distance is how far the arrow is along the track. pathLength is the length of the track, and
   * step is the length of track per degree of sweep.
   */
  private float distance;
  private float pathLength;
  private float step;
  private float[] pos;
  private float[] tan;
  private Matrix matrix;
  /**
   * arcViewAttrs holds the x and y of the top-left corner of the start-cap square, written by
   * initialize().
   */
  private float arcViewAttrs[];
  /**
   * Only the value 1 draws the arrow.
   */
  private int showArcArrow = 0;
  /**
   * fillArc stays false until refreshView(), so before then neither the fill nor the end cap is
   * drawn.
   */
  private boolean fillArc = false;

  /**
   * The one-argument and three-argument constructors keep the field defaults (stroke 30, radius
   * 150, start angle 70) and load only the default arrow.
   */
  public ArcView(Context context) {
    super(context);
    mArrowDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.default_arrow);
    arcViewAttrs = new float[2];
    initialize();
  }

  /**
   * This is the only constructor that reads layout attributes; every constructor allocates
   * arcViewAttrs before initialize(), which writes into it.
   */
  public ArcView(Context context, AttributeSet attrs) {
    super(context, attrs);
    Resources  resources = getResources();
    TypedArray arcAttrs = context.obtainStyledAttributes(attrs, R.styleable.ArcView);

    mStrokeWidth = arcAttrs.getDimension(R.styleable.ArcView_arcStrokeWidth, resources.getDimension(R.dimen.default_arc_stroke_width));
    mDefaultCircleRadius = arcAttrs.getDimension(R.styleable.ArcView_arcRadius, resources.getDimension(R.dimen.default_arc_radius));
    mStartAngle = arcAttrs.getInteger(R.styleable.ArcView_arcStartAngle, resources.getInteger(R.integer.default_start_angle));
    mEndAngle = arcAttrs.getInteger(R.styleable.ArcView_arcEndAngle, resources.getInteger(R.integer.default_end_angle));
    mSweepAngleIncrement =  arcAttrs.getInteger(R.styleable.ArcView_arcSweepAngleIncrement, resources.getInteger(R.integer.default_sweep_angle_increment));
    mPrimaryColor = arcAttrs.getColor(R.styleable.ArcView_arcPrimaryColor, resources.getColor(R.color.default_arc_primary_color));
    mSecondaryColor = arcAttrs.getColor(R.styleable.ArcView_arcSecondaryColor, resources.getColor(R.color.default_arc_secondary_color));

    // The drawable must be a BitmapDrawable, because the cast fails for any other kind.
    if(arcAttrs.getDrawable(R.styleable.ArcView_arcArrow) != null){
    mArrowDrawable =  (BitmapDrawable) arcAttrs.getDrawable(R.styleable.ArcView_arcArrow);
    } else{
      mArrowDrawable = (BitmapDrawable) resources.getDrawable(R.drawable.default_arrow);
    }
    
    if(arcAttrs.getString(R.styleable.ArcView_arcDirection) != null && arcAttrs.getString(R.styleable.ArcView_arcDirection).equals(Direction.ANTI_CLOCKWISE.toString()))
        direction = Direction.ANTI_CLOCKWISE;
    else
        direction = Direction.CLOCKWISE;

    showArcArrow =  arcAttrs.getInteger(R.styleable.ArcView_showArcArrow, resources.getInteger(R.integer.default_show_arc_arrow));

    arcViewAttrs = new float[2];
    // The TypedArray is recycled after its last read. initialize() reads only the fields.
    arcAttrs.recycle();
    initialize();
  }

  @SuppressLint("NewApi")
  public ArcView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    mArrowDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.default_arrow);
    arcViewAttrs = new float[2];
    initialize();
  }

  /**
   * Initialize all the necessary paints, ovals and some variables
   */
  private void initialize() {

    mDefaultCirclePaint = new Paint();
    mDefaultCirclePaint.setAntiAlias(true);
    mDefaultCirclePaint.setDither(true);
    mDefaultCirclePaint.setStyle(Paint.Style.STROKE);
    mDefaultCirclePaint.setStrokeWidth(mStrokeWidth);
    mDefaultCirclePaint.setColor(mPrimaryColor);
    mDefaultCirclePaint.setStrokeCap(Paint.Cap.ROUND);

    mFillCirclePaint = new Paint();
    mFillCirclePaint.setAntiAlias(true);
    mFillCirclePaint.setDither(true);
    mFillCirclePaint.setStyle(Paint.Style.STROKE);
    mFillCirclePaint.setStrokeWidth(mStrokeWidth);
    mFillCirclePaint.setColor(mSecondaryColor);

    mArcCapPaint = new Paint();
    mArcCapPaint.setAntiAlias(true);
    mArcCapPaint.setDither(true);
    mArcCapPaint.setStrokeWidth(mStrokeWidth);
    mArcCapPaint.setColor(mSecondaryColor);
    mArcCapPaint.setStyle(Paint.Style.FILL);

    mCapPaint = new Paint();
    mCapPaint.setAntiAlias(true);
    mCapPaint.setDither(true);
    mCapPaint.setStrokeWidth(mStrokeWidth);
    mCapPaint.setColor(mSecondaryColor);
    mCapPaint.setStyle(Paint.Style.STROKE);
    mCapPaint.setStrokeCap(Paint.Cap.ROUND);

    mPathCirclePaint = new Paint();
    mPathCirclePaint.setAntiAlias(true);
    mPathCirclePaint.setDither(true);
    mPathCirclePaint.setStyle(Paint.Style.STROKE);
    mPathCirclePaint.setStrokeWidth(mStrokeWidth);
    mPathCirclePaint.setColor(Color.TRANSPARENT);

    // The background oval runs from padding+10 to twice the radius. For example, a radius of 150
    // gives RectF(30,30,300,300).
    mDefaultCircleOval = new RectF(mTopLeftPadding + 10, mTopLeftPadding + 10,
        mDefaultCircleRadius * 2, mDefaultCircleRadius * 2);
    mRectFforArc = new RectF();

    // The track is inset by the stroke width on each side. For example, a radius of 150 and a
    // stroke of 30 give (60,60,270,270), which keeps the arrow inside the drawn ring.
    mIndicatorCircleOval =
        new RectF(mTopLeftPadding + 10 + mStrokeWidth, mTopLeftPadding + 10 + mStrokeWidth,
            (mDefaultCircleRadius * 2) - mStrokeWidth, (mDefaultCircleRadius * 2) - mStrokeWidth);
    mIndicatorPath = new Path();

    // The track spans 181 degrees, one more than the background arc, so a distance clamped to
    // pathLength still lands on it.
    if(direction == Direction.CLOCKWISE)
        mIndicatorPath.addArc(mIndicatorCircleOval, mStartAngle, 181);
    else if(direction == Direction.ANTI_CLOCKWISE)
        mIndicatorPath.addArc(mIndicatorCircleOval, mStartAngle, -181);

    mIndicatorPathMeasure = new PathMeasure(mIndicatorPath, false);
    pathLength = mIndicatorPathMeasure.getLength();

    mIndicatorBitmap = mArrowDrawable.getBitmap();

    mBitmapOffsetX = mIndicatorBitmap.getWidth() / 2;
    mBitmapOffsetY = mIndicatorBitmap.getHeight() / 2;

    // step is the track length per degree. Adding step × increment per frame keeps the arrow level
    // with a fill that grows by the increment.
    step = pathLength / 180;
    distance = 0;

    pos = new float[2];
    tan = new float[2];

    // The position and tangent at the start of the track are used to place the start cap.
    mIndicatorPathMeasure.getPosTan(0, pos, tan);

    matrix = new Matrix();


    // For anti-clockwise arcs the arrow bitmap is flipped 180 degrees once, here. The per-frame
    // rotation in onDraw is then applied to this flipped copy, and the matrix is reset before each
    // reuse.
    if(direction == Direction.ANTI_CLOCKWISE) {
        matrix.postRotate(180);
        mIndicatorBitmap = Bitmap.createBitmap(mIndicatorBitmap, 0, 0, mIndicatorBitmap.getWidth(), mIndicatorBitmap.getHeight(), matrix, true);
    }

    // The start-cap corner is the track's start point plus its tangent, shifted by fractions of
    // Constants.multiplicationFactor and, vertically, by radius/20.
    arcViewAttrs[0] = (float)(pos[0] + tan[0] - Constants.multiplicationFactor * 0.25);
    arcViewAttrs[1] = (float)(pos[1] + tan[1] + (mDefaultCircleRadius / 20) + Constants.multiplicationFactor * 0.75);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Draw the default circle border
    if(direction == Direction.CLOCKWISE) {
        // mSweepAngle advances on every frame, even before refreshView(), so refreshView() resets
        // it to zero.
        canvas.drawArc(mDefaultCircleOval, mStartAngle + 1,
                180, false, mDefaultCirclePaint);
        mSweepAngle = mSweepAngle + mSweepAngleIncrement;
    } else if(direction == Direction.ANTI_CLOCKWISE) {
        canvas.drawArc(mDefaultCircleOval, mStartAngle - 1,
                -180, false, mDefaultCirclePaint);
        mSweepAngle = mSweepAngle - mSweepAngleIncrement;
    }

    // Draw the filled circle border
    if(mEndAngle > 0 && fillArc) {
      // fillAngle caps the fill at mEndAngle. For example, clockwise with an end of 120 and a step
      // of 2, a sweep of 122 is drawn as 120. Anti-clockwise, a sweep of -122 is drawn as -121.
      float fillAngle = mSweepAngle;
      if(mSweepAngle > mEndAngle)
        fillAngle = mEndAngle;
      else if(mSweepAngle < 0 && Math.abs(mSweepAngle)>mEndAngle)
        fillAngle = -mEndAngle - 1;


      mRectFforArc.set(arcViewAttrs[0], arcViewAttrs[1], arcViewAttrs[0] + mStrokeWidth,
          arcViewAttrs[1] + mStrokeWidth);

      if(direction == Direction.CLOCKWISE) {
        canvas.drawArc(mDefaultCircleOval, mStartAngle, fillAngle,
                false, mFillCirclePaint);
        // A 181-degree arc in the small square draws the rounded start cap. The sign of the sweep
        // is opposite to the fill's direction.
        canvas.drawArc(mRectFforArc, mStartAngle, -181,
                false, mArcCapPaint);

      }else if(direction == Direction.ANTI_CLOCKWISE) {
        canvas.drawArc(mDefaultCircleOval, mStartAngle + 1, fillAngle,
                false, mFillCirclePaint);
        canvas.drawArc(mRectFforArc, mStartAngle, 181,
                false, mArcCapPaint);
      }
    }

    // Draw the outer path which indicate the track of the indicator
    canvas.drawPath(mIndicatorPath, mPathCirclePaint);

    // The comparison uses rounded values. A pathLength of 330.4 with a distance of 331.6 compares
    // 332 > 330 and clamps, but a distance of 330.9 rounds to 330 and is left as it is.
    if(Math.round(distance) > Math.round(pathLength))
      distance = pathLength;

    // Draw the indicator on the tip of the sweep
    if(showArcArrow == 1)
    {
        mIndicatorPathMeasure.getPosTan(distance, pos, tan);
        matrix.reset();
        // Tangent direction converted from radians to degrees
        float degrees = (float) (Math.atan2(tan[1], tan[0]) * 180.0 / Math.PI);
        // The bitmap is rotated about its own centre, then translated so that centre sits on the
        // track point.
        matrix.postRotate(degrees, mBitmapOffsetX,
                mBitmapOffsetY);
        matrix.postTranslate(pos[0] - mBitmapOffsetX, pos[1] - mBitmapOffsetY);
        canvas.drawBitmap(mIndicatorBitmap, matrix, null);
        // For example, with a pathLength of 330 and an increment of 2, the arrow moves 330/180 × 2
        // ≈ 3.67 per frame.
        distance += step * mSweepAngleIncrement;
    }

    // The frame loop keeps going while |mSweepAngle| is at most mEndAngle. With an end of 120 and
    // an increment of 2, the last invalidate happens at a sweep of 120, and the sweep ends at 122.
    // The end cap below is drawn only once |mSweepAngle| exceeds 180 and the fill is enabled.
    if(Math.abs(mSweepAngle) <= mEndAngle ) {
        invalidate();
    } else if(Math.abs(mSweepAngle) > 180 && fillArc) {
      float angleValue = mSweepAngle;
      if(mSweepAngle > mEndAngle)
        angleValue = mEndAngle;
      else if(mSweepAngle < 0 && Math.abs(mSweepAngle)>mEndAngle)
        angleValue = -mEndAngle - 1;

      // A 1-degree arc with a round cap draws a dot at the end of the fill.
      canvas.drawArc(mDefaultCircleOval, mStartAngle + angleValue,
              1, false, mCapPaint);
    }
  }

  /**
   * Restarts the animation from zero and turns on the fill and end cap. Call this after setting
   * mEndAngle.
   */
  public void refreshView(){
    fillArc = true;
    mSweepAngle = 0;
    distance = 0;
    invalidate();
  }

  /**
   * @return the showArcArrow
   */
  public int getShowArcArrow() {
    return showArcArrow;
  }

  /**
   * @return the mDefaultCircleRadius
   */
  public float getmDefaultCircleRadius() {
    return mDefaultCircleRadius;
  }

  /**
   * @return the mEndAngle
   */
  public float getmEndAngle() {
    return mEndAngle;
  }

  /**
   * @return the mIndicatorBitmap
   */
  public Bitmap getmIndicatorBitmap() {
    return mIndicatorBitmap;
  }

  /**
   * @return the mPrimaryColor
   */
  public int getmPrimaryColor() {
    return mPrimaryColor;
  }

  /**
   * @return the mSecondaryColor
   */
  public int getmSecondaryColor() {
    return mSecondaryColor;
  }

  /**
   * @return the mStartAngle
   */
  public float getmStartAngle() {
    return mStartAngle;
  }

  /**
   * @return the mStrokeWidth
   */
  public float getmStrokeWidth() {
    return mStrokeWidth;
  }

  /**
   * @return the mSweepAngle
   */
  public float getmSweepAngle() {
    return mSweepAngle;
  }

  /**
   * @param showArcArrow the showArcArrow to set
   */
  public void setShowArcArrow(int showArcArrow) {
    // showArcArrow is read on every frame, so the change shows on the next draw.
    this.showArcArrow = showArcArrow;
  }

  /**
   * @param mDefaultCircleRadius the mDefaultCircleRadius to set
   */
  public void setmDefaultCircleRadius(float mDefaultCircleRadius) {
    // This only stores the value. The ovals, track and paints built in initialize() stay as they
    // were, and onDraw uses those.
    this.mDefaultCircleRadius = mDefaultCircleRadius;
  }

  /**
   * @param mEndAngle the mEndAngle to set
   */
  public void setmEndAngle(float mEndAngle) {
    // mEndAngle is read on every frame, both for clamping and for deciding whether to keep
    // redrawing.
    this.mEndAngle = mEndAngle;
  }

  /**
   * @param mIndicatorBitmap the mIndicatorBitmap to set
   */
  public void setmIndicatorBitmap(Bitmap mIndicatorBitmap) {
    // This replaces the bitmap that is drawn, but the pivot offsets stay those computed from the
    // bitmap in initialize().
    this.mIndicatorBitmap = mIndicatorBitmap;
  }

  /**
   * @param mPrimaryColor the mPrimaryColor to set
   */
  public void setmPrimaryColor(int mPrimaryColor) {
    // The paints copied this color in initialize(), and this setter does not update them.
    this.mPrimaryColor = mPrimaryColor;
  }

  /**
   * @param mSecondaryColor the mSecondaryColor to set
   */
  public void setmSecondaryColor(int mSecondaryColor) {
    this.mSecondaryColor = mSecondaryColor;
  }

  /**
   * @param mStartAngle the mStartAngle to set
   */
  public void setmStartAngle(float mStartAngle) {
    // onDraw reads mStartAngle directly for the arcs, but the arrow track built in initialize()
    // keeps the old start angle.
    this.mStartAngle = mStartAngle;
  }

  /**
   * @param mStrokeWidth the mStrokeWidth to set
   */
  public void setmStrokeWidth(float mStrokeWidth) {
    // The paint stroke widths and oval insets set in initialize() do not follow this value. Only
    // the start-cap square in onDraw reads it.
    this.mStrokeWidth = mStrokeWidth;
  }

  /**
   * @param mSweepAngle the mSweepAngle to set
   */
  public void setmSweepAngle(float mSweepAngle) {
    // The next onDraw adds or subtracts the increment from this value before it is used.
    this.mSweepAngle = mSweepAngle;
  }


}
