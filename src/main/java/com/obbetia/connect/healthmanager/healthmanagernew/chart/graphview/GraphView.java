/*
 * Draws health measurement charts on a custom Android View from a ChartProperty whose series
 * arrive as JSON arrays of points. parseData turns each series into parallel float and color
 * arrays, and checkAndReverse then flips their order. onDraw computes the margins and plot size,
 * draws the y labels, goal band and x labels, then each series by its chart type, and finally the
 * goal line. The LEFT and cockpit layouts walk points right to left through setPlotPoints; every
 * other position walks them left to right through setPlotPointsForDetailGraph. That detail path
 * also records each drawn item's bounds and values in xyDataList, which onTouchEvent hit-tests to
 * pass the touched entry to a GraphClickInterface.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.graphview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ChartProperty;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drawing state lives in fields shared by all the draw helpers, so those helpers depend on onDraw
 * setting margins, sizes and the current series first, in its order.
 */
public class GraphView extends View {
    /**
     * Margins around the plot area in pixels. onDraw resets them from dimension resources on each
     * draw, and the y-label routines may widen horStart or, only while sizing, horEnd.
     */
    float horStart;
    float horEnd;
    float horTop;
    float horBottom;
    /**
     * View size captured at the start of each onDraw; setGraphHeightWidth derives graphHeight and
     * graphWidth from it and the margins.
     */
    float height;
    float width;
    float graphHeight, graphWidth;
    /**
     * Extra space below the plot for the x labels: 16dp in the LEFT layout and zero otherwise. It
     * only shrinks graphHeight.
     */
    float extraBottomLineHeightFromXAxesLabel;
    /**
     * yAxisStart and yAxisEnd are the top and bottom pixel rows of the plot without the extra
     * label space. dateRectangleSize is raised to at least horBottom in onDraw and scales
     * yAxisLabelMarginFromLine.
     */
    private float yAxisStart, yAxisEnd, dateRectangleSize;
    /**
     * Upward offset of each y label from its grid line, 0.45 of dateRectangleSize.
     */
    float yAxisLabelMarginFromLine;

    /**
     * getYAxesValue reads its decimal formats from this fragment in all branches but the last, so
     * it must be set before drawing those charts.
     */
    public HMBaseViewBindingFragment frg;

    Path path = new Path();

    /**
     * One label per point, read from each point's xValue when isXLabelDefault is true.
     */
    private String[] xLabels;
    /**
     * Per-point x values 10, 20, 30 and so on; setPlotPoints uses only their count.
     */
    private float[] valuesX;
    /**
     * valueY holds one row of y values per series, sized to the larger of the data and type
     * counts, so rows beyond the data stay null. valuesYSysDia holds a value pair per point for
     * charts that need a vertical line between two values, and is null otherwise.
     */
    private float[][] valueY, valuesYSysDia;
    /**
     * The series currently being drawn; onDraw points it at a row of valueY before each plot call.
     */
    private float[] valuesY;
    private String title;
    /**
     * pointColor is the color row of the series being drawn, taken from pointColors in step with
     * valuesY.
     */
    private int[] xAxisLabels, pointColor;
    private int[][] pointColors;
    /**
     * Two entries, axis maximum then minimum, from the ChartProperty. An empty series turns it
     * into an empty array, which makes onDraw skip drawing.
     */
    private float[] yAxisLabels;
    /**
     * Values shown on the y axis from top to bottom, rebuilt in each onDraw from yAxisLabels and
     * the step size.
     */
    private List<Float> yAxisLabelsToDisplay;
    private Paint paint;
    /**
     * Chart type of the series being drawn. After the plotting loop it holds the last series'
     * type, which setGoalLine, drawGoalLine and onTouchEvent then read.
     */
    private Enum type;
    /**
     * Stroke widths and circle radii in pixels: 7dp, 5dp, 5dp, 4dp and 3dp, as set in onDraw.
     */
    float circleSepPathWidth, lineCirclePathWidth, linePathWidth, lineCandleWidth, lineScatterWidth;
    /**
     * Top and bottom y of the goal band drawn by setGoalArea. It is reset to zeros in each onDraw,
     * so zeros mean no band for the circle checks.
     */
    private float[] goalRangeYPoints;

    public ChartProperty chartProperty;
    protected Context context;
    /**
     * Fraction of the narrower of point spacing and bar border width that a detail bar takes.
     */
    private float BAR_WIDTH_MAX = 0.9F;
    /**
     * When false, parseData leaves xLabels as it is instead of reading each point's xValue.
     */
    public boolean isXLabelDefault = true;

    private static String TAG = "GraphView";

    /**
     * Hit boxes filled while drawing the detail graph: left, top, right and bottom, then the value
     * to report, and for some types one or two extra values. Cleared at the start of each onDraw.
     */
    private ArrayList<Float[]> xyDataList = new ArrayList<>();
    private GraphClickInterface graphClickInterface = null;
    private int mTextWidth = 0;

    /**
     * Leaves chartProperty unset, so onDraw draws nothing until parseData receives usable data.
     */
    public GraphView(Context context) {
        super(context);
        this.dateRectangleSize = getResources().getDimension(R.dimen.dim25dp);
    }

    /**
     * Sets neither context nor chartProperty, so nothing is drawn until parseData runs;
     * dateRectangleSize stays zero until onDraw raises it to horBottom.
     */
    public GraphView(Context context, AttributeSet set) {
        super(context, set);
    }

    public GraphView(Context context, AttributeSet set, int i) {
        super(context, set, i);
    }

    /**
     * Sets a 25dp floor for dateRectangleSize before parsing.
     */
    public GraphView(Context context, ChartProperty chartProperty) {
        super(context);
        this.context = context;
        this.dateRectangleSize = getResources().getDimension(R.dimen.dim25dp);
        parseData(chartProperty);
    }

    /**
     * z sets isXLabelDefault before parsing so that parseData knows whether to read labels. A
     * dateRectangleSize of zero lets onDraw raise it to horBottom.
     */
    public GraphView(Context context, ChartProperty chartProperty, boolean z) {
        super(context);
        this.context = context;
        this.isXLabelDefault = z;
        this.dateRectangleSize = 0.0f;
        parseData(chartProperty);
    }

    /**
     * Needs data in either getData() or getDatas(). Otherwise it returns with chartProperty
     * untouched and only a fresh paint.
     */
    public void parseData(ChartProperty chartProperty) {
        this.paint = new Paint();
        if (chartProperty != null &&
                ((chartProperty.getData() != null && chartProperty.getData().length() > 0)
                        || (chartProperty.getDatas() != null && chartProperty.getDatas().length > 0))) {
            this.chartProperty = chartProperty;

            this.type = chartProperty.getType();
            // One parsed JSON array per series; valueY and pointColors get one row per series or
            // per type, whichever count is larger.
            JSONArray[] jSONArrays = new JSONArray[chartProperty.getDatas().length];
            this.valueY = new float[(chartProperty.getDatas().length > chartProperty.getTypes().length ? chartProperty.getDatas().length : chartProperty.getTypes().length)][];
            this.pointColors = new int[valueY.length][];


            for (int n = 0; n < jSONArrays.length; n++) {
                try {
                    jSONArrays[n] = new JSONArray(chartProperty.getDatas()[n].toString());
                    // Set on every series pass. All passes write the same two property values
                    // unless an empty series replaces the array further down.
                    this.yAxisLabels = new float[2];
                    this.yAxisLabels[0] = chartProperty.getMaxYAxisValue();
                    this.yAxisLabels[1] = chartProperty.getMinYAxisValue();

                    // These single arrays are reallocated on each pass, so after the loop they
                    // match the last series' length; valueY and pointColors keep one row per
                    // series.
                    if (isXLabelDefault) this.xLabels = new String[jSONArrays[n].length()];
                    this.valuesX = new float[jSONArrays[n].length()];
                    this.valueY[n] = new float[jSONArrays[n].length()];
                    this.pointColors[n] = new int[jSONArrays[n].length()];
                    this.valuesY = new float[jSONArrays[n].length()];
                    this.valuesYSysDia = (chartProperty.isRequireVerticalLineBetPoints() ? new float[jSONArrays[n].length()][] : null);
                    this.xAxisLabels = new int[jSONArrays[n].length()];
                    if (jSONArrays[n].length() > 0) {
                        for (int i = 0; i < jSONArrays[n].length(); i++) {
                            try {

                                JSONObject jObject = jSONArrays[n].getJSONObject(i);
                                // A point that throws keeps zero in the slots not yet written, and
                                // the loop goes on with the next point.
                                valuesX[i] = (i + 1) * 10;
                                xAxisLabels[i] = (i + 1) * 10;
                                if (isXLabelDefault) xLabels[i] = jObject.getString("xValue");

                                if (chartProperty.isRequireVerticalLineBetPoints()) {
                                    // A yValueCandle that is absent or not a JSON object becomes
                                    // {0, 0}, which both plot routines skip because they need
                                    // values above zero.
                                    if (jObject.has("yValueCandle") && jObject.get("yValueCandle") instanceof JSONObject) {
                                        JSONObject yValueCandleObj = new JSONObject(jObject.getString("yValueCandle"));
                                        valuesYSysDia[i] = new float[]{Float.parseFloat(yValueCandleObj.getString("yValueCandle1")),
                                                Float.parseFloat(yValueCandleObj.getString("yValueCandle2"))};
                                    } else {
                                        valuesYSysDia[i] = new float[]{0, 0};
                                    }
                                }
                                // A missing yValue becomes 0 and a missing pointColor becomes
                                // white. Zero values are not plotted, since the plot routines only
                                // take values above zero.
                                valueY[n][i] = jObject.has("yValue") ? (float) jObject.getDouble("yValue") : (float) 0.00;
                                valuesY[i] = jObject.has("yValue") ? (float) jObject.getDouble("yValue") : (float) 0.00;
                                pointColors[n][i] = jObject.has("pointColor") ? jObject.getInt("pointColor") : Color.WHITE;
                            } catch (JSONException jEx) {
                                App.error(TAG, "parseData-JSONException", jEx);
                            } catch (Exception ex) {
                                App.error(TAG, "parseData-Exception", ex);
                            }
                        }
                    } else {
                        // An empty series clears the shared arrays and empties yAxisLabels, so the
                        // guard in onDraw then skips the whole chart.
                        this.valuesX = new float[0];
                        this.valuesY = new float[0];
                        this.valueY[n] = new float[0];
                        this.title = "";
                        this.xAxisLabels = new int[0];
                        this.yAxisLabels = new float[0];
                    }
                } catch (JSONException jEx) {
                    App.error(TAG, "parseData-JSONException", jEx);
                } catch (Exception ex) {
                    App.error(TAG, "parseData-Exception", ex);
                }
            }

            // Runs once per parse, after all series are in place.
            checkAndReverse();
        }
    }

    /**
     * Reverses each color row, each valueY row and the pair list for every type except
     * SLEEP_TIME_LINE, and reverses xLabels only in the LEFT layout. The detail graph later walks
     * x labels from the last index and values from the first, so both begin from the same end. The
     * LEFT layout reverses both and draws both from the right edge. A second call restores the
     * original order.
     */
    public void checkAndReverse() {
        if (chartProperty != null) {
            if (chartProperty.getType() != Enumeration.ChartType.SLEEP_TIME_LINE) {
                this.valuesYSysDia = reverse(this.valuesYSysDia);

                // Fresh outer arrays replace each field. The two-dimensional reverse above swaps
                // only the outer entries, so the reversed list shares its pair arrays with the old
                // one.
                int[][] tempPointColors = new int[pointColors.length][];
                for (int i = 0; i < pointColors.length; i++) {
                    tempPointColors[i] = reverse(pointColors[i]);
                }
                pointColors = tempPointColors;

                float[][] tempValueY = new float[this.valueY.length][];
                for (int i = 0; i < this.valueY.length; i++) {
                    tempValueY[i] = reverse(this.valueY[i]);
                }
                this.valueY = tempValueY;
            }

            if (this.xLabels != null && this.xLabels.length > 0 && chartProperty.getyAxisPosition() == Enumeration.Postions.LEFT) {
                this.xLabels = reverse(xLabels);
            }

        }
    }

    /**
     * Gives each draw a fresh path and paint, so state from a previous frame does not carry over.
     */
    public void initPathPaint() {
        this.path = new Path();
        paint = new Paint();
    }

    /**
     * Only schedules a redraw; the data must already be parsed.
     */
    public void refresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clearing xyDataList first keeps touch hit-testing in line with what this draw paints.
        initPathPaint();
        xyDataList.clear();
        // Draws only after a successful parse has left at least the maximum and minimum in
        // yAxisLabels.
        if (chartProperty != null && yAxisLabels != null && yAxisLabels.length >= 2) {

            // Margins by axis position. LEFT uses 56dp left, 12dp right and 24dp top and bottom.
            // COCKPIT_LEFTCENTRE uses 32dp and 16dp, with 12dp top and bottom when there is more
            // than one cockpit item and 24dp otherwise. Any other position uses 22dp and 16dp with
            // a 24dp bottom, and a 16dp top for Sleep or Whole day headers but 32dp otherwise.
            horStart = getResources().getDimension((chartProperty.getyAxisPosition() == Enumeration.Postions.COCKPIT_LEFTCENTRE ? R.dimen.dim32dp : chartProperty.getyAxisPosition() == Enumeration.Postions.LEFT ? R.dimen.dim56dp : R.dimen.dim22dp));
            horEnd = getResources().getDimension((chartProperty.getyAxisPosition() == Enumeration.Postions.COCKPIT_LEFTCENTRE ? R.dimen.dim16dp : chartProperty.getyAxisPosition() == Enumeration.Postions.LEFT ? R.dimen.dim12dp : R.dimen.dim16dp));
            horTop = (chartProperty.getyAxisPosition() == Enumeration.Postions.COCKPIT_LEFTCENTRE ? getResources().getDimension(CockpitFragment.noOfCockpitItem > 1 ? R.dimen.dim12dp : R.dimen.dim24dp) : getResources().getDimension((chartProperty.getyAxisPosition() == Enumeration.Postions.LEFT ? R.dimen.dim24dp : (chartProperty.getHeader() != null && (getResources().getString(R.string.Common_lbl_Sleep).equalsIgnoreCase(chartProperty.getHeader().getHeaderText()) || getResources().getString(R.string.Common_lbl_WholeDay).equalsIgnoreCase(chartProperty.getHeader().getHeaderText()))) ? R.dimen.dim16dp : R.dimen.dim32dp)));
            horBottom = (chartProperty.getyAxisPosition() == Enumeration.Postions.COCKPIT_LEFTCENTRE ? getResources().getDimension(CockpitFragment.noOfCockpitItem > 1 ? R.dimen.dim12dp : R.dimen.dim24dp) : getResources().getDimension((chartProperty.getyAxisPosition() == Enumeration.Postions.LEFT ? R.dimen.dim24dp : R.dimen.dim24dp)));
            // dateRectangleSize never drops below the bottom margin. With the 25dp default and a
            // 24dp margin it stays 25dp, giving a label offset of 11.25dp.
            float bottomMarginGap = horBottom;
            if (this.dateRectangleSize < bottomMarginGap) {
                this.dateRectangleSize = bottomMarginGap;
            }

            yAxisLabelMarginFromLine = this.dateRectangleSize * 0.45f;
            extraBottomLineHeightFromXAxesLabel = chartProperty.getyAxisPosition() == Enumeration.Postions.LEFT ? getResources().getDimension(R.dimen.dim16dp) : 0;

            // The size is read here, so setGraphHeightWidth must run after these lines and again
            // whenever a margin changes.
            height = getHeight();
            width = getWidth();
            this.goalRangeYPoints = new float[2];
            circleSepPathWidth = getResources().getDimension(R.dimen.dim7dp);
            this.lineCirclePathWidth = getResources().getDimension(R.dimen.dim5dp);
            this.linePathWidth = getResources().getDimension(R.dimen.dim5dp);
            this.lineCandleWidth = getResources().getDimension(R.dimen.dim4dp);
            this.lineScatterWidth = getResources().getDimension(R.dimen.dim3dp);
            setGraphHeightWidth();

            canvas.drawColor(chartProperty.getCanvasBackgroundColor());
            // Leaves room on the right in the LEFT layout when points are spaced.
            float yRightStart = chartProperty.getyAxisPosition() == Enumeration.Postions.LEFT ? getResources().getDimension(R.dimen.dim12dp) : 0;

            yAxisStart = horTop;
            yAxisEnd = height - horBottom;
            yAxisLabelsToDisplay = new ArrayList<Float>();
            if (yAxisLabels == null || yAxisLabels.length < 2) {
                App.info("");
                yAxisLabels[0] = horTop;
                yAxisLabels[1] = yAxisLabels[0] + graphHeight;
            }

            // A step size of zero shows just the maximum and minimum. Otherwise step size plus one
            // evenly spaced values run from the maximum down to the minimum; for example 120 to 40
            // in four steps gives 120, 100, 80, 60 and 40.
            if (chartProperty != null && chartProperty.getyStepSize() == 0) {
                yAxisLabelsToDisplay.add(yAxisLabels[0]);
                yAxisLabelsToDisplay.add(yAxisLabels[1]);
            } else {
                float yDisplayerGap = (yAxisLabels[0] - yAxisLabels[1]) / chartProperty.getyStepSize();
                for (int i = 0; i <= chartProperty.getyStepSize(); i++) {
                    yAxisLabelsToDisplay.add(yAxisLabels[0] - (i * yDisplayerGap));
                }
            }
            // In the LEFT and cockpit layouts, yAxisLabel may widen horStart and recompute
            // graphWidth, so the point spacing below is worked out after it. The spacing is one
            // sixth of the plot width less yRightStart, so seven points at offsets of zero to six
            // spacings span it.
            if (chartProperty.getyAxisPosition() == Enumeration.Postions.LEFT || chartProperty.getyAxisPosition() == Enumeration.Postions.COCKPIT_LEFTCENTRE) {
                float xyLabelDrawnTo = 0f;
                if (yAxisLabels != null && yAxisLabels.length > 0) {
                    yAxisLabel(canvas, paint);
                }
                setGoalArea(canvas, getMax(yAxisLabels), getMin(yAxisLabels));
                // In LEFT, the returned half width of the last label shifts the first point left.
                // When all labels share one width, each point then sits under the centre of its
                // label.
                if (chartProperty.getyAxisPosition() == Enumeration.Postions.LEFT) xyLabelDrawnTo = xAxisLabel(canvas, paint, (graphWidth - yRightStart) / 6f);
                // Each type index draws its own row of values and colors over the same axes.
                for (int i = 0; i < chartProperty.getTypes().length; i++) {
                    type = chartProperty.getTypes()[i];
                    this.valuesY = valueY[i];
                    pointColor = pointColors[i];
                    setPlotPoints(canvas, paint, (graphWidth - yRightStart) / 6f, xyLabelDrawnTo);
                }
            } else {
                // For other positions, the right-hand labels narrow graphWidth first, so the x
                // labels and points spread over the remaining width. Sleep time lines skip those
                // labels and use the full inner width instead.
                if (type != Enumeration.ChartType.SLEEP_TIME_LINE) {

                    if (yAxisLabels != null && yAxisLabels.length > 0) {
                        yAxisLabelForDetailGraph(canvas, paint);// Right side detail graph's Y axis.
                    }
                    setGoalArea(canvas, getMax(yAxisLabelsToDisplay), getMin(yAxisLabelsToDisplay));
                }
                if (type != Enumeration.ChartType.SLEEP_TIME_LINE) {
                    xAxisLabelForDetailGraph(canvas, paint, graphWidth / (xLabels.length - 1), chartProperty.getxSkipStep());// Lower side detail graph's X axis.
                } else {
                    xAxisLabelForDetailGraph(canvas, paint, (width - horStart - horEnd) / (xLabels.length - 1), chartProperty.getxSkipStep());// Lower side detail graph's X axis.
                }
                // A per-series count overrides the default marker count where getyCounts() has an
                // entry. A series without an entry keeps the value from the previous series.
                int noOfYCountToDrawPoints = chartProperty.getyCount();
                float startGraphingY = horTop;
                for (int i = 0; i < chartProperty.getTypes().length; i++) {
                    this.type = chartProperty.getTypes()[i];
                    this.valuesY = valueY[i];
                    this.pointColor = pointColors[i];
                    if (i < chartProperty.getyCounts().length) {
                        noOfYCountToDrawPoints = chartProperty.getyCounts()[i];
                    }
                    // Rows for types that have no data series are null and are skipped.
                    if (valuesY == null) continue;
                    if (type != Enumeration.ChartType.SLEEP_TIME_LINE) {
                        setPlotPointsForDetailGraph(canvas, paint, graphWidth / (valuesY.length - 1), chartProperty.getSkipStep(), noOfYCountToDrawPoints, startGraphingY);
                    } else {
                        // Each sleep series starts a third of the plot height lower than the
                        // previous one.
                        startGraphingY = horTop + (graphHeight * 0.3333f * i);
                        setPlotPointsForDetailGraph(canvas, paint, (width - horStart - horEnd) / (valuesY.length - 1), chartProperty.getSkipStep(), noOfYCountToDrawPoints, startGraphingY);
                    }
                }
                // Logs every hit box recorded during this draw.
                String detailDebugString = "\nHeader: " + (chartProperty.getHeader() != null ? chartProperty.getHeader().getHeaderText() : "") + ", Type: " + type.name() + ", xyDataList(with value's X start, Y start, X end, Y end co-ordinate, and Values which require to display in header: " + getString(xyDataList.toArray(new Float[0][]));
                App.debug(TAG, detailDebugString);
            }
            // The goal line is drawn last so it sits over the plotted series; its stroke width
            // follows the type left by the loop.
            if (type != Enumeration.ChartType.SLEEP_TIME_LINE)
                setGoalLine(canvas);
        }
    }

    /**
     * Draws the LEFT-layout x labels from the right edge of the plot leftwards, one divisor apart,
     * over a white strip below yAxisEnd. A label containing a space is split, and its first two
     * parts go on two lines. Returns half the width of the first part of the last label drawn, or
     * zero when there are no labels.
     */
    public float xAxisLabel(Canvas canvas, Paint paint, float divisor) {
        float xDimen = 0f;
        String ss;
        if (xLabels != null && xLabels.length != 0) {
            Paint paint2 = new Paint();
            Rect bounds0 = new Rect();
            Rect bounds1 = new Rect();

            paint2.setColor(getResources().getColor(R.color.white));
            // Covers anything drawn below the axis line before the labels go on.
            canvas.drawRect(0, yAxisEnd, width, height, paint2);

            float xyLabelDrawnTo = horStart + graphWidth;
            int id = 0;
            paint2.setColor(getResources().getColor(R.color.gray4_f));
            paint2.setStrokeWidth(getResources().getDimension(R.dimen.dim1dp));

            canvas.drawLine(0, yAxisEnd, width, yAxisEnd, paint2);
            paint2.setTextAlign(Align.CENTER);
            paint2.setTypeface(chartProperty.getxProperty().getFontStyle());
            paint2.setTextSize(getResources().getDimensionPixelSize(R.dimen.dim11sp));
            paint2.setColor(getResources().getColor(R.color.label_not_clickable_grey444));
            float xy;
            do {
                // Text is centred half its width left of the slot, so its right edge ends at the
                // slot position.
                String[] splitValue = xLabels[id].split(" ");
                ss = splitValue[0];
                paint2.getTextBounds(ss, 0, ss.length(), bounds0);
                if (splitValue.length > 1) {
                    xDimen = 0.5f * bounds0.width();
                    paint2.setTextSize(getResources().getDimensionPixelSize(R.dimen.dim11sp));

                    String date = splitValue[0];
                    paint2.getTextBounds(date, 0, date.length(), bounds0);

                    date = splitValue[1];
                    paint2.getTextBounds(date, 0, date.length(), bounds1);

                    // The first line sits 1dp above the middle of the bottom margin. The second
                    // goes one second-part height plus 3dp lower, and 1dp higher again if it would
                    // reach the view's height.
                    xy = height - (horBottom / 2) - getResources().getDimension(R.dimen.dim1dp);
                    ss = String.valueOf(splitValue[0]);
                    canvas.drawText(ss, xyLabelDrawnTo - xDimen, xy, paint2);

                    date = splitValue[0];
                    paint2.getTextBounds(date, 0, date.length(), bounds0);
                    xy += bounds1.height() * 1f + getResources().getDimension(R.dimen.dim3dp);

                    ss = String.valueOf(splitValue[1]);
                    canvas.drawText(ss, xyLabelDrawnTo - xDimen, (xy < height ? xy : xy - getResources().getDimension(R.dimen.dim1dp)), paint2);
                } else {
                    xDimen = 0.5f * bounds0.width();
                    ss = String.valueOf(splitValue[0]);
                    // A single-line label is centred vertically in the bottom margin by shifting
                    // it down 0.45 of its text height.
                    canvas.drawText(ss, xyLabelDrawnTo - xDimen, height - (horBottom / 2) + bounds0.height() * 0.45f, paint2);
                }
                xyLabelDrawnTo -= divisor;
                id += 1;
            } while (id < xLabels.length);
        }
        return xDimen;
    }

    /**
     * Draws the detail x labels left to right from horStart. It starts with the last label and
     * steps back xDateSkipStep labels at a time, moving right by divisor times the step.
     */
    private void xAxisLabelForDetailGraph(Canvas canvas, Paint paint, float divisor, float xDateSkipStep) {
        if (xLabels != null && xLabels.length != 0) {
            Paint paint2 = new Paint();
            Rect bounds0 = new Rect();
            Rect bounds1 = new Rect();

            paint2.setColor(getResources().getColor(R.color.white));
            canvas.drawRect(0, yAxisEnd, width, height, paint2);

            paint2.setColor(getResources().getColor(R.color.gray4_f));
            paint2.setStrokeWidth(getResources().getDimension(R.dimen.dim1dp));

            canvas.drawLine(0, yAxisEnd, width, yAxisEnd, paint2);
            canvas.drawLine(0, height, width, height, paint2);
            paint2.setTextAlign(Align.CENTER);
            paint2.setTypeface(chartProperty.getxProperty().getFontStyle());
            paint2.setTextSize(getResources().getDimensionPixelSize(R.dimen.dim11sp));

            paint2.setColor(getResources().getColor(R.color.label_not_clickable_grey444));

            float xy = horStart;
            // A step of zero means every label. A step of at least the label count becomes the
            // count minus one, so only the last and first labels show. For seven labels and a step
            // of three, indexes 6, 3 and 0 are drawn at horStart, plus three spacings and plus six
            // spacings.
            xDateSkipStep = xDateSkipStep == 0f ? 1 : xDateSkipStep;
            String[] xLabels = this.xLabels;
            // Whole day labels are drawn in reverse order
            if (chartProperty.getHeader() != null && getResources().getString(R.string.Common_lbl_WholeDay).equalsIgnoreCase(chartProperty.getHeader().getHeaderText())) {
                xLabels = reverse(xLabels);
            }
            xDateSkipStep = xDateSkipStep >= xLabels.length ? Math.max(xLabels.length - 1, 1) : xDateSkipStep;
            for (int j = xLabels.length - 1; j >= 0; j -= xDateSkipStep) {
                String date = xLabels[j];
                paint2.getTextBounds(date, 0, date.length(), bounds0);
                mTextWidth = bounds0.width();
                // For sleep charts the first label is shifted left by 20% of its width
                canvas.drawText(date, xy - (type == Enumeration.ChartType.SLEEP_TIME_LINE && (j - xDateSkipStep) <= 0 ? bounds0.width() * 0.20f : 0f),
                        height - (horBottom / 2) + bounds0.height() * 0.45f, paint2);
                xy += (divisor * xDateSkipStep);
            }
        }
    }

    /**
     * Draws the y labels for the LEFT and cockpit layouts and widens horStart when the labels need
     * more room, recomputing the plot size. The paint argument is replaced by a new one.
     */
    public void yAxisLabel(Canvas canvas, Paint paint) {

        Paint paint2 = new Paint();
        paint2.setStrokeWidth(getResources().getDimension(R.dimen.dim1dp));
        paint = new Paint();
        paint.setTypeface(chartProperty.getyProperty().getFontStyle());
        Rect bounds = new Rect();
        String yAxisValue = "";
        // Label width is measured with one "8" per character to reserve enough space
        String widestValue = "";
        // The cockpit shows a single label and grid line at the vertical middle of the plot. With
        // only the maximum and minimum to display, the value is their midpoint: 40 plus half of 80
        // gives 80. With more steps it is the minimum plus half of one step.
        if (chartProperty.getyAxisPosition() == Enumeration.Postions.COCKPIT_LEFTCENTRE) {
            float midYAxisValue = horTop + (graphHeight / 2);
            paint.setColor(getResources().getColor(R.color.label_not_clickable_grey444));
            paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.dim11sp));
            paint.setAlpha(128);
            paint.setTextAlign(Align.LEFT);
            yAxisValue = getYAxesValue(yAxisLabelsToDisplay.get(yAxisLabelsToDisplay.size() - 1) + ((yAxisLabelsToDisplay.get(0) - yAxisLabelsToDisplay.get(1)) / 2f));
            for (int i = 0; i < yAxisValue.length(); i++) {
                widestValue += "8";
            }
            paint.getTextBounds(widestValue, 0, widestValue.length(), bounds);
            float xy;
            float yRightTempEnd;
            // If the label fits left of horStart with 9dp to spare, it sits there, offset by 0.6
            // of its width. Otherwise it is placed one label width plus 8dp from the left edge and
            // offset by its full width.
            if (horStart - getResources().getDimension(R.dimen.dim9dp) > bounds.width()) {
                xy = horStart - getResources().getDimension(R.dimen.dim9dp);
                yRightTempEnd = bounds.width() * 0.6f;
            } else {
                xy = bounds.width() + getResources().getDimension(R.dimen.dim8dp);
                yRightTempEnd = bounds.width();
            }
            // Growing horStart moves the plot right, so graphWidth is recomputed before any points
            // are spaced.
            if (horStart < xy) {
                horStart = xy + getResources().getDimension(R.dimen.dim4dp);
                setGraphHeightWidth();
            }
            // Blood pressure moves the label left by 0.3 of the separator circle radius.
            xy = (chartProperty.getHeader() != null && getResources().getString(R.string.Common_lbl_BloodPressure).equalsIgnoreCase(chartProperty.getHeader().getHeaderText())) ? xy - (circleSepPathWidth * 0.3f) : xy;
            paint.setColor(getResources().getColor(R.color.label_not_clickable_grey444));
            canvas.drawText(yAxisValue, xy - yRightTempEnd - getResources().getDimension(R.dimen.dim4dp), midYAxisValue + (bounds.height() * 0.45f) - yAxisLabelMarginFromLine, paint);
            paint2.setColor(getResources().getColor(R.color.grey5_G));
            canvas.drawLine(0, midYAxisValue, width, midYAxisValue, paint2);
        } else {
            // Labels are spaced evenly from yAxisStart over graphHeight, top value first, each
            // with a full-width grid line.
            float yAxisValGap = (graphHeight / (yAxisLabelsToDisplay.size() - 1));
            float yAxisStart = this.yAxisStart;
            float xy0 = horStart - getResources().getDimension(R.dimen.dim16dp);
            paint.setColor(getResources().getColor(R.color.label_not_clickable_grey444));
            paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.dim13sp));
            paint.setAlpha(128);
            paint.setTextAlign(Align.LEFT);

            yAxisValue = getYAxesValue(yAxisLabelsToDisplay.get(0));
            for (int i = 0; i < yAxisValue.length(); i++) {
                widestValue += "8";
            }
            paint.getTextBounds(widestValue, 0, widestValue.length(), bounds);

            // The right end of each label sits at xy. That is 8dp left of xy0 when this leaves
            // room for the label, and otherwise one label width plus 8dp from the left edge.
            float xy = xy0 - getResources().getDimension(R.dimen.dim8dp) > bounds.width() ? xy0 - getResources().getDimension(R.dimen.dim8dp) : bounds.width() + getResources().getDimension(R.dimen.dim8dp);
            float yRightTempEnd = bounds.width();
            // Move labels right when they would start too close to the left edge
            float leftOverflow = xy - yRightTempEnd - getResources().getDimension(R.dimen.dim16dp);
            if (leftOverflow < 0) xy = xy + Math.abs(leftOverflow);

            // horStart keeps at least 8dp between the labels and the plot.
            if (horStart < xy + getResources().getDimension(R.dimen.dim8dp)) {
                horStart = xy + getResources().getDimension(R.dimen.dim8dp);
                setGraphHeightWidth();
            }
            //set YAxesBackground
            paint2.setColor(getResources().getColor(R.color.gray4_f));
            paint2.setAlpha(128);
            Paint paint3 = new Paint();
            paint3.setColor(chartProperty.getCanvasBackgroundColor());
            for (int i = 0; i < yAxisLabelsToDisplay.size(); i++) {
                yAxisValue = getYAxesValue(yAxisLabelsToDisplay.get(i), false);
                paint.getTextBounds(yAxisValue, 0, yAxisValue.length(), bounds);
                canvas.drawLine(0, yAxisStart, width, yAxisStart, paint2);
                paint.setColor(getResources().getColor(R.color.label_not_clickable_grey444));
                canvas.drawText(yAxisValue, xy - yRightTempEnd, yAxisStart + (bounds.height() * 0.45f) - yAxisLabelMarginFromLine, paint);

                yAxisStart += yAxisValGap;
            }
        }
    }

    /**
     * Draws the right-hand y labels for detail graphs, starting one widest-label width left of the
     * right margin. The loop stops before the last entry, so the bottom value gets neither a label
     * nor a grid line.
     */
    private void yAxisLabelForDetailGraph(Canvas canvas, Paint paint) {
        Rect bounds = new Rect();
        String yAxisValue;
        Paint p = new Paint();

        p.setTypeface(chartProperty.getyProperty().getFontStyle());
        p.setColor(getResources().getColor(R.color.label_not_clickable_grey444));
        p.setTextSize(getResources().getDimensionPixelSize(R.dimen.dim12sp));
        p.setAlpha(128);
        p.setTextAlign(Align.LEFT);

        yAxisValue = getYAxesValue(yAxisLabelsToDisplay.get(0));
        // Label width is measured with one "8" per character to reserve enough space
        String widestValue = "";
        for (int i = 0; i < yAxisValue.length(); i++) {
            widestValue += "8";
        }
        p.getTextBounds(widestValue, 0, widestValue.length(), bounds);
        float xyLabelDrawnTo = width - horEnd - bounds.width();
        // Reserve room for the labels only while computing the graph size
        float savedHorEnd = horEnd;
        // Example: a 16dp horEnd and a 30px label reserve 16dp plus 30px plus 16dp for graphWidth.
        // horEnd itself returns to 16dp for later drawing, such as the target badge.
        horEnd = horEnd + bounds.width() + getResources().getDimension(R.dimen.dim16dp);
        setGraphHeightWidth();
        horEnd = savedHorEnd;
        Paint p1 = new Paint();
        p1.setStrokeWidth(getResources().getDimension(R.dimen.dim1dp));//set YAxesBackground
        p1.setColor(getResources().getColor(R.color.gray4_f));
        p1.setAlpha(128);

        Paint p2 = new Paint();
        p2.setColor(chartProperty.getCanvasBackgroundColor());
        float yStart = yAxisStart;
        // The spacing uses yAxisEnd minus yAxisStart, which equals graphHeight here because the
        // extra bottom space is zero outside LEFT.
        float yAxisValGap = (yAxisEnd - yAxisStart) / (yAxisLabelsToDisplay.size() - 1);

        for (int i = 0; i < yAxisLabelsToDisplay.size() - 1; i++) {
            yAxisValue = getYAxesValue(yAxisLabelsToDisplay.get(i));

            p.getTextBounds(yAxisValue, 0, yAxisValue.length(), bounds);
            canvas.drawLine(0, yStart, width, yStart, p1);
            p.setColor(getResources().getColor(R.color.label_not_clickable_grey444));
            canvas.drawText(getYAxesValue(yAxisLabelsToDisplay.get(i)), xyLabelDrawnTo, yStart + (bounds.height() * 0.45f) - yAxisLabelMarginFromLine, p);
            yStart += yAxisValGap;
        }
    }

    /**
     * Renders the text as white text on the target drawable in an HMTextView of the given pixel
     * size, and captures it as a bitmap through the view's drawing cache. Measuring with
     * UNSPECIFIED specs sizes the view to its content before layout.
     */
    private Bitmap setYTextBitmap(Paint paintTest, Rect bounds, String string, float timesTrapSizeFont) {
        Paint paint2 = new Paint();
        paint2.setTextSize(timesTrapSizeFont);
        float timesTrapWidthMeasure = paint2.measureText(string);

        String text = string;

        HMTextView textView = new HMTextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, timesTrapSizeFont);
        textView.setTypeface(chartProperty.getyProperty().getFontStyle());
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setBackground(getResources().getDrawable(R.drawable.graph_target_background));
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setText(text);
        textView.setIncludeFontPadding(false);

        textView.setDrawingCacheEnabled(true);
        textView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        textView.layout(0, 0, textView.getMeasuredWidth(),
                textView.getMeasuredHeight());
        textView.buildDrawingCache(true);
        Bitmap b = Bitmap.createBitmap(textView.getDrawingCache());
        textView.setDrawingCacheEnabled(false); // clear drawing cache
        textView.destroyDrawingCache();
        return b;
    }

    /**
     * True only when the header text matches the Water label, ignoring case.
     */
    private boolean isWaterGraph() {
        boolean b = false;
        if (chartProperty.getHeader() != null && getResources().getString(R.string.Common_lbl_Water).equalsIgnoreCase(chartProperty.getHeader().getHeaderText())) {
            b = true;
        }
        return b;
    }

    /**
     * Drawn for bar charts or when the property asks for it, and only for a non-zero goal. The
     * water chart places the line at getGoalValue() and the others at getGoal().
     */
    private void setGoalLine(Canvas canvas) {
        if (type == Enumeration.ChartType.BAR || chartProperty.isShowGoalLine()) {
            if (chartProperty.getGoal() != null && chartProperty.getGoal().getGoal() != 0) {
                Paint paint = new Paint();
                float minValue = getMin(yAxisLabels);
                float maxValue = getMax(yAxisLabels);
                float maxMinDiffValue = maxValue - minValue;
                // The position is the goal's fraction of the axis range: a minimum of 40, maximum
                // of 120 and goal of 100 give 0.75, so the line sits a quarter of graphHeight
                // below horTop. With a zero range the divisor becomes 0.5.
                float goalLinePercentage = ((isWaterGraph() ? chartProperty.getGoal().getGoalValue() : chartProperty.getGoal().getGoal()) - minValue) / (maxMinDiffValue == 0 ? .5f : maxMinDiffValue);
                //reduce height which is blank & 0 value Y point starts from bottom
                float yGoalValue = horTop + (graphHeight - (goalLinePercentage * graphHeight));
                //Draw Goal line for whole width
                drawGoalLine(canvas, paint, 0, yGoalValue, width, yGoalValue);

                //Draw Target Text on Goal Line
                paint.setColor(getResources().getColor(R.color.selected_day_text));
                paint.setTextAlign(Align.CENTER);
                paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.dim12sp));
                paint.setTypeface(chartProperty.getyProperty().getFontStyle());
                paint.setAlpha(128);


                Rect bounds = new Rect();
                Paint paintTest = new Paint();

                String string = getResources().getString(R.string.Common_lbl_Target);
                paintTest.getTextBounds(string, 0, string.length(), bounds);

                float timesTrapSizeFont = getResources().getDimensionPixelSize(R.dimen.dim12sp);

                Bitmap b = setYTextBitmap(paintTest, bounds, string, timesTrapSizeFont);
                // The badge's right edge meets the right margin and its middle sits on the line.
                canvas.drawBitmap(b, width - b.getWidth() - horEnd, yGoalValue - (b.getHeight() / 2), null);
            }
        }
    }

    /**
     * Outside the cockpit, shades the goal range across the full width for systolic properties and
     * for blood glucose, temperature and pulse average headers. Any exception, such as one from a
     * missing header, is logged and leaves no band.
     */
    private void setGoalArea(Canvas canvas, float maxValue, float minValue) {
        try {
            if (chartProperty.getyAxisPosition() != Enumeration.Postions.COCKPIT_LEFTCENTRE) {
                if (chartProperty.getyProperty().getPropertyName().equalsIgnoreCase(getResources().getString(R.string.BPDataListScreen_lbl_Sys)) ||
                        chartProperty.getHeader().getHeaderText().equalsIgnoreCase(getResources().getString(R.string.Common_lbl_BloodGlucose)) ||
                        chartProperty.getHeader().getHeaderText().equalsIgnoreCase(getResources().getString(R.string.Common_lbl_Temperature)) ||
                        chartProperty.getHeader().getHeaderText().equalsIgnoreCase(getResources().getString(R.string.Input_lbl_PulseAverage))
                ) {
                    if (chartProperty.getGoal() != null && (chartProperty.getGoal().getRangeFloat() != null || chartProperty.getGoal().getRange() != null)) {
                        Paint paint = new Paint();
                        paint.setColor(chartProperty.getGoal().getLineColor());
                        paint.setAlpha(chartProperty.getGoal().getOpacity());

                        float max = 0.0f, min = 0.0f;
                        // A float range wins over the integer range; index 0 is the low end and
                        // index 1 the high end.
                        if (chartProperty.getGoal().getRangeFloat() != null) {
                            max = chartProperty.getGoal().getRangeFloat()[1];
                            min = chartProperty.getGoal().getRangeFloat()[0];
                        } else if (chartProperty.getGoal().getRange() != null) {
                            max = chartProperty.getGoal().getRange()[1];
                            min = chartProperty.getGoal().getRange()[0];
                        }

                        float maxMinDiffValue = maxValue - minValue;
                        // The high end gives the band's upper y and the low end its lower y. For
                        // an axis of 40 to 120 and a range of 60 to 90, the band runs from 37.5%
                        // to 75% of graphHeight below horTop. A zero axis range puts both edges at
                        // the middle.
                        float range = maxMinDiffValue == 0 ? .5f : (((max) - minValue) / (maxMinDiffValue));
                        //reduce height which is blank & 0 value Y point starts from bottom
                        goalRangeYPoints[0] = horTop + (graphHeight - (range * graphHeight));
                        float perc = ((maxMinDiffValue) != 0 ? (((min) - minValue) / (maxMinDiffValue)) : .5f);
                        goalRangeYPoints[1] = horTop + (graphHeight - (perc * graphHeight));
                        canvas.drawRect(0, goalRangeYPoints[0], width, goalRangeYPoints[1], paint);
                    }
                }
            }
        } catch (Exception ex) {
            App.error(TAG, "setGoalArea => ", ex);
        }
    }

    /**
     * Fills a four-sided shape with corners (x0, y1), (x0, xy), (x1, xy0) and (x1, y0) in the
     * target colour at about a quarter opacity. For a range chart these are the previous point's
     * two values and the current point's two values, so the fill covers the band between them over
     * one step.
     */
    public void drawRhombus(Canvas canvas, Paint p, float x0, float y1, float x1, float y0, float xy, float xy0, float xy1) {
        Path rhombusPath = new Path();
        rhombusPath.moveTo(x0, y1);
        rhombusPath.lineTo(x0, xy);
        rhombusPath.lineTo(x1, xy0);
        rhombusPath.lineTo(x1, y0);
        rhombusPath.lineTo(x0, y1);
        Paint spacePaint = new Paint();
        spacePaint.setStyle(Paint.Style.FILL);
        spacePaint.setColor(getResources().getColor(R.color.target_bloodpressure));
        spacePaint.setAlpha(64);

        rhombusPath.close();
        canvas.drawPath(rhombusPath, spacePaint);
    }

    /**
     * Plots the current series for the LEFT and cockpit layouts, starting at the plot's right edge
     * less maxValuePosition and moving left by divisor per point. A value not above zero leaves a
     * gap, but the position still advances. Any exception is logged and ends the series.
     */
    public void setPlotPoints(Canvas canvas, Paint paint, float divisor, float maxValuePosition) {
        try {
            float maxValue = getMax(yAxisLabelsToDisplay);
            float minValue = getMin(yAxisLabelsToDisplay);
            float lineChartStartX = horStart;
            // Bars use the narrower of the point spacing and the bar border width as their stroke
            // width.
            float graphHalfWidth = (divisor < chartProperty.getBarcharts()[0].getBorderWidth() ? divisor : chartProperty.getBarcharts()[0].getBorderWidth());
            float xyLabelDrawnTo = 0f;
            float lastYPoint = 0f;
            float xy = 0f;
            float xy0 = 0f;
            float xy1 = graphWidth + lineChartStartX - maxValuePosition;
            float yValue = 0f;
            float hieghtOfValue = 0f;
            for (int id = 0; id < valuesX.length; id++) {
                boolean isValidY = false;
                // A candle needs a positive second value. The first value gives xy0 and the second
                // gives xy; a line joins them, with circles at both ends.
                if ((type == Enumeration.ChartType.CANDLE && chartProperty.isRequireVerticalLineBetPoints()) && valuesYSysDia != null) {
                    if (valuesYSysDia[id][1] > 0 && (valuesYSysDia[id][1] > 0)) {
                        yValue = (maxValue - minValue) == 0 ? .5f : (((valuesYSysDia[id][0]) - minValue) / (maxValue - minValue));
                        hieghtOfValue = yValue * graphHeight;

                        yValue = (maxValue - minValue) == 0 ? .5f : (((valuesYSysDia[id][1]) - minValue) / (maxValue - minValue));
                        //reduce height which is blank & 0 value Y point starts from bottom
                        xy = graphHeight - (yValue * graphHeight) + horTop;// value xy0 & xy both required for CANDLE chart type
                        if (xy <= horTop + graphHeight)
                            isValidY = true;
                    }
                } else if (valuesY[id] > 0) {
                    // For a minimum of 0, a maximum of 200 and a value of 150, yValue is 0.75 and
                    // the point lands a quarter of graphHeight below horTop.
                    yValue = (maxValue - minValue) == 0 ? .5f : ((valuesY[id] - minValue) / (maxValue - minValue));
                    //reduce height which is blank & 0 value Y point starts from bottom
                    hieghtOfValue = graphHeight * yValue;
                    isValidY = true;
                }
                if (isValidY) {
                    xy0 = horTop + (graphHeight - hieghtOfValue);
                    // Values below the axis minimum land under the plot and are dropped here.
                    if (xy0 <= horTop + graphHeight) {
                        if (type == Enumeration.ChartType.SCATTERR) {
                            drawRectForScatter(canvas, xy1, xy0, lineScatterWidth);
                        } else if (type == Enumeration.ChartType.CANDLE) {
                            drawMoveToLine(canvas, paint, xy1, xy, xy1, xy0);
                            drawCircleForCandle(canvas, xy1, xy0, xy, chartProperty.getyAxisPosition() == Enumeration.Postions.COCKPIT_LEFTCENTRE ? getResources().getColor(R.color.white) : chartProperty.getCanvasBackgroundColor());
                        } else if (type == Enumeration.ChartType.LINE || type == Enumeration.ChartType.SCATTER_LINE) {
                            paint.setStrokeWidth(chartProperty.getLinecharts()[0].getLineWidth());
                            paint.setColor(chartProperty.getLinecharts()[0].getLineColor());
                            // Lines join each valid point to the last valid one, bridging skipped
                            // values. If no earlier point was valid, the line starts and ends at
                            // the current point.
                            if (id > 0) {
                                if (xyLabelDrawnTo == 0) {
                                    lastYPoint = xy0;
                                    xyLabelDrawnTo = xy1;
                                }
                                drawMoveToLine(canvas, paint, xyLabelDrawnTo, lastYPoint, xy1, xy0, true);
                                if (type == Enumeration.ChartType.SCATTER_LINE) {
                                    drawRectForScatter(canvas, xyLabelDrawnTo, lastYPoint, lineScatterWidth);
                                    drawRectForScatter(canvas, xy1, xy0, lineScatterWidth);
                                }
                            }
                            if (id == 1 && type == Enumeration.ChartType.SCATTER_LINE) {
                                drawRectForScatter(canvas, xyLabelDrawnTo, lastYPoint, lineScatterWidth);
                            }
                            // In the cockpit the first point is shifted right by half the separator circle width
                            if (id == 0) {
                                // xy1 is the running position, so this shift also moves every
                                // later point in the series.
                                if (chartProperty.getyAxisPosition() == Enumeration.Postions.COCKPIT_LEFTCENTRE && id == 0) {
                                    xy1 = xy1 + (circleSepPathWidth / 2);
                                }

                                if (type == Enumeration.ChartType.SCATTER_LINE) {
                                    drawRectForScatter(canvas, xy1, xy0, lineScatterWidth);
                                } else {
                                    drawCircleWithWhiteBorder(canvas, xy1, xy0, (getResources().getDimension(R.dimen.dim3dp)), chartProperty.getLinecharts()[0].getLineColor(), chartProperty.getLinecharts()[0].getLineWidth(), paint);
                                }
                            }
                        } else if (type == Enumeration.ChartType.BAR) {
                            // Bars run from the value down to the plot bottom in the point's own
                            // colour.
                            drawLinePath(canvas, xy1, xy0, xy1, (horTop + graphHeight), pointColor[id], graphHalfWidth);
                        }
                        // Only drawn points update the previous position used for joining lines.
                        xyLabelDrawnTo = xy1;
                        lastYPoint = xy0;
                    }
                }
                xy1 -= divisor;
            }

        } catch (Exception ex) {
            App.error(TAG, "setPlotPoints", ex);
        }
    }

    /**
     * Returns a new array in reverse order, or null for null. Each pass copies a mirrored pair,
     * and an odd length copies its middle element onto itself, so a, b, c becomes c, b, a.
     */
    private String[] reverse(String[] input) {
        if (input == null) {
            return input;
        }
        String[] result = new String[input.length];
        for (int i = input.length - 1; i >= (input.length / 2); i--) {
            result[i] = input[input.length - i - 1];
            result[input.length - i - 1] = input[i];
        }
        return result;
    }

    /**
     * Same mirrored copy for float arrays.
     */
    private float[] reverse(float[] input) {
        if (input == null) {
            return input;
        }
        float[] result = new float[input.length];
        for (int i = input.length - 1; i >= (input.length / 2); i--) {
            result[i] = input[input.length - i - 1];
            result[input.length - i - 1] = input[i];
        }
        return result;
    }

    /**
     * Only the outer array is new; its rows are the same arrays as in the input.
     */
    private float[][] reverse(float[][] input) {
        if (input == null) {
            return input;
        }
        float[][] result = new float[input.length][];
        for (int i = input.length - 1; i >= (input.length / 2); i--) {
            result[i] = input[input.length - i - 1];
            result[input.length - i - 1] = input[i];
        }
        return result;
    }

    /**
     * Same mirrored copy for int arrays.
     */
    private int[] reverse(int[] input) {
        if (input == null) {
            return input;
        }
        int[] result = new int[input.length];
        for (int i = input.length - 1; i >= (input.length / 2); i--) {
            result[i] = input[input.length - i - 1];
            result[input.length - i - 1] = input[i];
        }
        return result;
    }

    /**
     * Same mirrored copy for enum arrays.
     */
    private Enum[] reverse(Enum[] input) {
        if (input == null) {
            return input;
        }
        Enum[] result = new Enum[input.length];
        for (int i = input.length - 1; i >= (input.length / 2); i--) {
            result[i] = input[input.length - i - 1];
            result[input.length - i - 1] = input[i];
        }
        return result;
    }

    /**
     * Formats hit boxes as a bracketed, comma-separated list for logging, giving [] for null or
     * empty input.
     */
    private String getString(Float[][] values) {
        String str = "";
        if (values != null) {
            for (Float[] f : values) {
                str += "," + Arrays.toString(f);
            }
        }
        return "[" + (str.length() > 1 ? str.substring(1) : str) + "]";
    }

    /**
     * Plots the current series left to right from horStart, one divisor per point, and records a
     * hit box with its values in xyDataList for each drawn item. Returns the y of the last valid
     * point, or -100000 when none was valid or an exception stopped the loop.
     */
    private float setPlotPointsForDetailGraph(Canvas canvas, Paint paint, float divisor, float xDateSkipStep, int noOfYCountToDrawPoints, float yGraphStart) {
        float yAxisStart = 0f;
        float circleXPoint = -100000f;
        try {
            float lineChartStartX = horStart;
            float maxValue = getMax(yAxisLabelsToDisplay);
            float minValue = getMin(yAxisLabelsToDisplay);
            float yValue = 0;
            // Bars take 90% of the narrower of the spacing and the bar border width; 40px spacing
            // and a 20px border give 18px.
            float rectWidth = (divisor < chartProperty.getBarcharts()[0].getBorderWidth() ?
                    divisor : chartProperty.getBarcharts()[0].getBorderWidth()) * (BAR_WIDTH_MAX);
            // -9999.999 marks that no earlier point exists yet for joining or filling.
            float lastCircleXPoint = -9999.999f, lastCircleYPoint = -9999.999f, lastCircleXPoint0 = -9999.999f, circleXPoint0 = 0.0f;
            float circleXPoint2 = 0.0f;
            int circleDrawnCount = 0;
            for (int i = 0; i < valuesY.length; i++) {
                boolean isValidY = false;
                // Range and candle types read the value pair, and both values must be above zero.
                // The y stored in circleXPoint comes from the first value and the y in
                // circleXPoint0 from the second.
                if ((chartProperty.isRequireVerticalLineBetPoints() && valuesYSysDia != null) && (type == Enumeration.ChartType.RANGE_SPACE || type == Enumeration.ChartType.CANDLE)) {
                    if (valuesYSysDia[i][0] > 0 &&
                            valuesYSysDia[i][1] > 0) {
                        yValue = (maxValue - minValue) == 0 ? .5f : (((valuesYSysDia[i][0]) - minValue) / (maxValue - minValue));
                        yAxisStart = yValue * graphHeight;
                        yValue = (maxValue - minValue) == 0 ? .5f : (((valuesYSysDia[i][1]) - minValue) / (maxValue - minValue));
                        //reduce height which is blank & 0 value Y point starts from bottom
                        yValue = (yValue * graphHeight);
                        circleXPoint0 = graphHeight - yValue + horTop;
                        if (circleXPoint0 <= horTop + graphHeight)
                            isValidY = true;
                    }
                } else if (valuesY[i] > 0) {
                    yValue = (maxValue - minValue) == 0 ? .5f : ((valuesY[i] - minValue) / (maxValue - minValue));
                    //reduce height which is blank & 0 value Y point starts from bottom
                    yAxisStart = graphHeight * yValue;
                    isValidY = true;
                }

                if (isValidY) {
                    circleXPoint = horTop + (graphHeight - yAxisStart);
                    if (circleXPoint <= horTop + graphHeight) {
                        if (type == Enumeration.ChartType.SLEEP_TIME_LINE) {
                            // Sleep time line bars are filled rectangles running from this point
                            // to the next slot.
                            circleXPoint2 = lineChartStartX + divisor;
                            drawRectBar(canvas, lineChartStartX, circleXPoint, circleXPoint2, (horTop + graphHeight), pointColor[i], rectWidth);
                            xyDataList.add(new Float[]{lineChartStartX - divisor, circleXPoint, circleXPoint2, (horStart + graphHeight), valuesY[i]});
                        } else if (type == Enumeration.ChartType.SCATTERR) {
                            // The hit box matches the drawn square, whose half-size is twice the
                            // scatter width.
                            float scatterRectWidth = drawRectForScatter(canvas, lineChartStartX, circleXPoint, lineScatterWidth);
                            xyDataList.add(new Float[]{lineChartStartX - scatterRectWidth, circleXPoint - scatterRectWidth, lineChartStartX + scatterRectWidth, circleXPoint + scatterRectWidth, valuesY[i]});
                        } else if (type == Enumeration.ChartType.CANDLE) {
                            drawMoveToLine(canvas, paint, lineChartStartX, circleXPoint0, lineChartStartX, circleXPoint);
                            drawCircleForCandle(canvas, lineChartStartX, circleXPoint, circleXPoint0, chartProperty.getCanvasBackgroundColor());
                            // A candle records two boxes, one as wide as its line and one as wide
                            // as its end circles, both carrying the pair values.
                            xyDataList.add(new Float[]{lineChartStartX - (lineCandleWidth / 2), circleXPoint - (lineCandleWidth / 2), lineChartStartX + (lineCandleWidth / 2), circleXPoint0 + (lineCandleWidth / 2), valuesY[i], valuesYSysDia[i][0], valuesYSysDia[i][1]});
                            xyDataList.add(new Float[]{lineChartStartX - (circleSepPathWidth / 2), circleXPoint - (circleSepPathWidth / 2), lineChartStartX + (circleSepPathWidth / 2), circleXPoint0 + (circleSepPathWidth / 2), valuesY[i], valuesYSysDia[i][0], valuesYSysDia[i][1]});
                        }else if (type == Enumeration.ChartType.RANGE_SPACE || type == Enumeration.ChartType.LINE || type == Enumeration.ChartType.SCATTER_LINE){
                            paint.setStrokeWidth(chartProperty.getLinecharts()[0].getLineWidth());
                            paint.setColor(chartProperty.getLinecharts()[0].getLineColor());

                            // Once a previous point exists, a range chart fills back to it instead
                            // of drawing a line.
                            if (type == Enumeration.ChartType.RANGE_SPACE && lastCircleXPoint != -9999.999f && lastCircleYPoint != -9999.999f && lastCircleXPoint0 != -9999.999f) {
                                // Fill the area between the previous and the current range
                                drawRhombus(canvas, paint, lastCircleXPoint0, lastCircleYPoint, lineChartStartX, circleXPoint, lastCircleXPoint, circleXPoint0, divisor);
                            } else if (circleDrawnCount > 0) {
                                // Line types connect back to the previous valid point with round
                                // caps.
                                drawMoveToLine(canvas, paint, lastCircleXPoint0, lastCircleYPoint, lineChartStartX, circleXPoint, true);
                                if (circleDrawnCount == 1) {
                                    if ((type == Enumeration.ChartType.SCATTER_LINE && (valuesYSysDia != null && valuesYSysDia.length > 1))) {
                                        xyDataList.add(new Float[]{lastCircleXPoint0 - lineCirclePathWidth, lastCircleYPoint - lineCirclePathWidth, lastCircleXPoint0 + lineCirclePathWidth, lastCircleYPoint + lineCirclePathWidth, valuesY[i], valuesYSysDia[i][0], valuesYSysDia[i][1]});
                                    } else if (type == Enumeration.ChartType.LINE) {
                                        xyDataList.add(new Float[]{lastCircleXPoint0 - lineCirclePathWidth, lastCircleYPoint - lineCirclePathWidth, lastCircleXPoint0 + lineCirclePathWidth, lastCircleYPoint + lineCirclePathWidth, valuesY[i]});
                                    }
                                }

                                if (type == Enumeration.ChartType.SCATTER_LINE) {
                                    drawRectForScatter(canvas, lastCircleXPoint0, lastCircleYPoint, lineScatterWidth);
                                    drawRectForScatter(canvas, lineChartStartX, circleXPoint, lineScatterWidth);
                                }
                            }
                            circleDrawnCount++;
                            // A marker count of 1 marks every valid point. A larger count marks
                            // only the point with that ordinal, so 3 marks the third valid point,
                            // and zero marks none. A lone range value at the last index gets a
                            // thin band between its two values.
                            if (noOfYCountToDrawPoints == 1 || (noOfYCountToDrawPoints > 0 && circleDrawnCount == noOfYCountToDrawPoints)) {
                                if (type == Enumeration.ChartType.SCATTER_LINE) {
                                    drawRectForScatter(canvas, lineChartStartX, circleXPoint, lineScatterWidth);
                                } else if (type == Enumeration.ChartType.LINE) {
                                    drawCircleWithWhiteBorder(canvas, lineChartStartX, circleXPoint, (getResources().getDimension(R.dimen.dim3dp)), chartProperty.getLinecharts()[0].getLineColor(), chartProperty.getLinecharts()[0].getLineWidth(), paint);
                                } else if (type == Enumeration.ChartType.RANGE_SPACE) {
                                    if (circleDrawnCount == 1 && i == (valuesY.length - 1)) {
                                        drawRhombus(canvas, paint, lineChartStartX - lineCirclePathWidth, circleXPoint, lineChartStartX + lineCirclePathWidth, circleXPoint, circleXPoint0, circleXPoint0, lineCirclePathWidth);
                                    }
                                }
                            }

                            if ((type == Enumeration.ChartType.SCATTER_LINE && (valuesYSysDia != null && valuesYSysDia.length > 1))) {
                                xyDataList.add(new Float[]{lineChartStartX - lineCirclePathWidth, circleXPoint - lineCirclePathWidth, lineChartStartX + lineCirclePathWidth, circleXPoint + lineCirclePathWidth, valuesY[i], valuesYSysDia[i][0], valuesYSysDia[i][1]});
                            } else if (type == Enumeration.ChartType.LINE) {
                                xyDataList.add(new Float[]{lineChartStartX - lineCirclePathWidth, circleXPoint - lineCirclePathWidth, lineChartStartX + lineCirclePathWidth, circleXPoint + lineCirclePathWidth, valuesY[i]});
                            }
                            // lastCircleXPoint keeps the previous second-value y, lastCircleYPoint
                            // the previous first-value y and lastCircleXPoint0 the previous x, in
                            // the order drawRhombus and the joining line expect.
                            lastCircleXPoint = circleXPoint0;
                            lastCircleYPoint = circleXPoint;
                            lastCircleXPoint0 = lineChartStartX;
                        }  else if (type == Enumeration.ChartType.BAR) {
                            // Sleep headers record up to three series values for the same index,
                            // so one touch reports them together. Other bars record their own
                            // bounds and value.
                            drawLinePath(canvas, lineChartStartX, circleXPoint, lineChartStartX, (horTop + graphHeight), pointColor[i], rectWidth);
                            if (getResources().getString(R.string.Common_lbl_Sleep).equalsIgnoreCase(chartProperty.getHeader().getHeaderText()) && valueY != null) {
                                ArrayList<Float> sleepList = new ArrayList<>();
                                float halfRectWidth = rectWidth / 2;
                                sleepList.add(lineChartStartX - halfRectWidth);
                                sleepList.add(circleXPoint);
                                sleepList.add(lineChartStartX + halfRectWidth);
                                sleepList.add(horStart + graphHeight);
                                if (i < valueY[0].length) {
                                    sleepList.add(valueY[0][i]);
                                }
                                if (valueY.length > 1 && i < valueY[1].length) {
                                    sleepList.add(valueY[1][i]);
                                }

                                if (valueY.length > 2 && i < valueY[2].length) {
                                    sleepList.add(valueY[2][i]);
                                }
                                xyDataList.add(sleepList.toArray(new Float[0]));
                            } else {
                                xyDataList.add(new Float[]{lineChartStartX - rectWidth / 2, circleXPoint, lineChartStartX + rectWidth / 2, (horStart + graphHeight), valuesY[i]});
                            }
                        }
                    }
                }
                // The position advances for skipped values too, so gaps keep their slot.
                lineChartStartX += divisor;
            }

        } catch (Exception ex) {
            circleXPoint = -100000;
            App.error(TAG, "setPlotPointsForDetailGraph", ex);
        }
        return circleXPoint;// Return last Y which is used to calcualte Last Rectangle's Y Point for whole day acitivty graph.
    }

    /**
     * Radii come from onDraw: 7dp for the halo and 5dp for the dot, so a 2dp ring of the given
     * colour separates each end from the line.
     */
    private void drawCircleForCandle(Canvas canvas, float xy, float xy0, float xy1, int color) {
        Paint circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAlpha(255);
        circlePaint.setStrokeWidth(lineCirclePathWidth);

        // Outer circle in the given color, inner circle in the line color, at both ends
        circlePaint.setColor(getResources().getColor(R.color.secondary1_r));
        circlePaint.setColor(color);
        canvas.drawCircle(xy, xy0, circleSepPathWidth, circlePaint);

        circlePaint.setColor(getResources().getColor(R.color.secondary0));
        canvas.drawCircle(xy, xy0, lineCirclePathWidth, circlePaint);

        circlePaint.setColor(color);
        canvas.drawCircle(xy, xy1, circleSepPathWidth, circlePaint);
        circlePaint.setColor(getResources().getColor(R.color.secondary0));
        canvas.drawCircle(xy, xy1, lineCirclePathWidth, circlePaint);
    }

    /**
     * Draws a point marker as a separator halo and then a dot in lineColor. The given paint is
     * reused and left set to lineColor; a new one is made only when it is null. Inside the goal
     * band the halo comes from isDrawCircleSeparatorForGoalArea; elsewhere it is white in the
     * cockpit and the canvas background otherwise.
     */
    private void drawCircleWithWhiteBorder(Canvas canvas, float xy, float xy0, float xy1, int lineColor, float lineWidth, Paint circlePaint) {
        if (circlePaint == null) {
            circlePaint = new Paint();
            circlePaint.setStyle(Paint.Style.FILL);
            circlePaint.setAlpha(255);
            circlePaint.setStrokeWidth(lineWidth);
            circlePaint.setColor(lineColor);
        }
        // Draw separator circle
        if (!isDrawCircleSeparatorForGoalArea(canvas, xy, xy0, lineWidth)) {
            circlePaint.setColor(chartProperty.getyAxisPosition() == Enumeration.Postions.COCKPIT_LEFTCENTRE ? getResources().getColor(R.color.white) : chartProperty.getCanvasBackgroundColor());
            canvas.drawCircle(xy, xy0, circleSepPathWidth, circlePaint);
        }
        //Draw second (actual) circle
        circlePaint.setColor(lineColor);
        canvas.drawCircle(xy, xy0, lineCirclePathWidth, circlePaint);
    }

    /**
     * Returns true after drawing a white halo tinted with the goal colour when y lies inside the
     * goal band. Returns false when no band exists, since the band points then stay at zero.
     */
    private boolean isDrawCircleSeparatorForGoalArea(Canvas canvas, float xy, float xy0, float lineCirclePathWidth) {
        if (goalRangeYPoints[0] > 0 && goalRangeYPoints[1] > 0 && chartProperty.getGoal() != null && (goalRangeYPoints[0] <= xy0 && xy0 <= goalRangeYPoints[1])) {
            Paint paint = new Paint();
            paint.setStrokeWidth(lineCirclePathWidth);
            //Draw white circle
            paint.setColor(getResources().getColor(R.color.white));
            paint.setAlpha(255);
            canvas.drawCircle(xy, xy0, circleSepPathWidth, paint);

            // Draw circle in the goal color
            paint.setColor(chartProperty.getGoal().getLineColor());
            paint.setAlpha(chartProperty.getGoal().getOpacity());
            canvas.drawCircle(xy, xy0, circleSepPathWidth, paint);
            return true;
        }
        return false;
    }

    /**
     * Draws a filled square centred on the point with a half-size of twice lineWidth, 6dp for the
     * 3dp scatter width, and returns that half-size for hit boxes.
     */
    private float drawRectForScatter(Canvas canvas, float xy, float xy0, float lineWidth) {
        Paint circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAlpha(255);
        circlePaint.setStrokeWidth(lineWidth);
        circlePaint.setColor(getResources().getColor(R.color.secondary1_r));
        float rectWidth = lineWidth * 2;
        canvas.drawRect(xy - rectWidth, xy0 - rectWidth, xy + rectWidth, xy0 + rectWidth, circlePaint);
        return rectWidth;
    }

    /**
     * Parameter i is the bottom edge of the filled rectangle.
     */
    private void drawRectBar(Canvas canvas, float lineChartStartX, float circleXPoint0, float circleXPoint, float i, int color, float lineWidth) {
        Paint circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAlpha(255);
        circlePaint.setStrokeWidth(lineWidth);
        circlePaint.setColor(color);
        canvas.drawRect(lineChartStartX, circleXPoint0, circleXPoint, i, circlePaint);
    }

    /**
     * A thick stroked vertical segment draws a bar; the paint's default butt caps keep it from
     * running past its ends.
     */
    private void drawLinePath(Canvas canvas, float xy1, float xy1_, float xy, float xy_, int lineColor, float lineWidth) {
        Paint mPath = new Paint();
        mPath.setStyle(Style.STROKE);
        mPath.setStrokeWidth(lineWidth);
        mPath.setColor(lineColor);
        drawLinePath(mPath, canvas, xy1, xy1_, xy, xy_);
    }

    /**
     * Replaces the shared path field on each call.
     */
    public void drawLinePath(Paint paint, Canvas canvas, float xy, float xy0, float xy1, float xy2) {
        path = new Path();
        path.moveTo(xy, xy0);
        path.lineTo(xy1, xy2);
        canvas.drawPath(path, paint);
    }

    public void barChart(Canvas canvas, float xDeviationFromStart, float xy) {
        Paint paint = new Paint();
        paint.setStrokeWidth(chartProperty.getBarcharts()[0].getBorderWidth());
        paint.setColor(chartProperty.getBarcharts()[0].getBarColor());
        canvas.drawRect(xDeviationFromStart + (horStart / 3), xy, xDeviationFromStart + horStart - horStart, yAxisEnd, paint);
    }

    /**
     * The given paint is replaced. Colour and opacity come from the goal, and the stroke width
     * from the current type: 4dp for candle, 3dp for scatter line and 2dp otherwise.
     */
    public void drawGoalLine(Canvas canvas, Paint paint, float xPoint1, float yPoint1, float xPoint2, float yPoint2) {
        paint = new Paint();
        paint.setStyle(Style.STROKE);
        paint.setColor(chartProperty.getGoal().getLineColor());
        paint.setAlpha(chartProperty.getGoal().getOpacity());
        if (chartProperty.getGoal().getLineType() == "dotted") {
            paint.setPathEffect(new DashPathEffect(new float[]{
                    getResources().getDimension(R.dimen.dim5dp),
                    getResources().getDimension(R.dimen.dim6dp),
                    getResources().getDimension(R.dimen.dim5dp),
                    getResources().getDimension(R.dimen.dim6dp)
            }, 0));
        }
        paint.setStrokeWidth(getResources().getDimension(type == Enumeration.ChartType.CANDLE ? R.dimen.dim4dp : type == Enumeration.ChartType.SCATTER_LINE ? R.dimen.dim3dp : R.dimen.dim2dp));

        path = new Path();
        path.moveTo(xPoint1, yPoint1);
        path.lineTo(xPoint2, yPoint2);
        canvas.drawPath(path, paint);
    }

    /**
     * Butt-capped form of the line below.
     */
    public void drawMoveToLine(Canvas canvas, Paint paint, float xy, float xy0, float xy1, float xy2) {
        drawMoveToLine(canvas, paint, xy, xy0, xy1, xy2, false);
    }

    /**
     * Builds its own paint and ignores the argument: 4dp for candle, 3dp for scatter line and 5dp
     * otherwise, with round caps on request. Scatter lines are dashed, 2dp on and 6dp off, in the
     * scatter colour.
     */
    public void drawMoveToLine(Canvas canvas, Paint paint, float xy, float xy0, float xy1, float xy2, boolean isRoundEndsWidth) {
        paint = new Paint();
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth((type == Enumeration.ChartType.CANDLE ? lineCandleWidth : (type == Enumeration.ChartType.SCATTER_LINE) ? lineScatterWidth : lineCirclePathWidth));
        paint.setStrokeCap(isRoundEndsWidth ? Cap.ROUND : Cap.BUTT);
        paint.setColor(getResources().getColor(R.color.secondary0));
        if (type == Enumeration.ChartType.SCATTER_LINE) {
            paint.setColor(getResources().getColor(R.color.secondary1_r));
            paint.setPathEffect(new DashPathEffect(new float[]{
                    getResources().getDimension(R.dimen.dim2dp),
                    getResources().getDimension(R.dimen.dim6dp),
                    getResources().getDimension(R.dimen.dim2dp),
                    getResources().getDimension(R.dimen.dim6dp)
            }, 1));
        }

        path = new Path();
        path.moveTo(xy, xy0);
        path.lineTo(xy1, xy2);
        canvas.drawPath(path, paint);
    }

    /**
     * Draws a 3dp dot with the caller's paint and logs any failure.
     */
    public void drawCircle(Canvas canvas, Paint circlePaint, float xy, float xy0) {
        try {
            canvas.drawCircle(xy, xy0, getResources().getDimension(R.dimen.dim3dp), circlePaint);
        } catch (Exception ex) {
            App.error(TAG, ex.getMessage());
        }
    }

    /**
     * Formats an axis value by chart header. Sleep, whole day and activity charts with minute
     * conversion show time text, cut to the part before the first colon when isOnlyHour is set.
     * Other activity values of 1000 or more become kilometres with a k suffix when that flag is
     * set: 2500 gives 2.5 k and 3000 gives 3 k.
     */
    private String getYAxesValue(float value, boolean isOnlyHour) {
        String yAxisValue;
        if (chartProperty.getHeader() != null && chartProperty.isRequireToConvertMinutesToHour &&
                (getResources().getString(R.string.Common_lbl_Sleep).equalsIgnoreCase(chartProperty.getHeader().getHeaderText())
                        || getResources().getString(R.string.Common_lbl_WholeDay).equalsIgnoreCase(chartProperty.getHeader().getHeaderText())
                        || getResources().getString(R.string.Common_lbl_Activity).equalsIgnoreCase(chartProperty.getHeader().getHeaderText()))
        /*Convert minutes to hour for whole date's total active min, sleep and for each Activity*/) {
            yAxisValue = Utilities.convertMinutesIntoTime((int) value, false, false);
            if (isOnlyHour && yAxisValue.split(String.valueOf(':')) != null && yAxisValue.split(String.valueOf(':')).length > 0)
                yAxisValue = yAxisValue.split(String.valueOf(':'))[0];
        } else if (chartProperty.getHeader() != null && getResources().getString(R.string.Common_lbl_Activity).equalsIgnoreCase(chartProperty.getHeader().getHeaderText())) {
            if (value >= 1000.0f && chartProperty.isRequireToConvertMetterToKm) {
                value = value * 1.0f;
                yAxisValue = String.format("%s %s", (value % 1000 != 0) ? frg.decimalFormatForOnePrecision.format(value / 1000) : frg.decimalFormatWithoutDecimal.format(value / 1000), "k");
            } else if(value >= 1000.0f && chartProperty.isRequireToFormatCalorie){
                yAxisValue = frg.decimalFormatWithoutDecimal.format(value);
            } else if(chartProperty.isRequireToFormatDistance){
                yAxisValue = frg.decimalFormatForTwoPrecision.format(value);
            } else {
                yAxisValue = frg.decimalFormatWithoutDecimal.format(value);
            }
        } else if (chartProperty.getHeader() != null && (getResources().getString(R.string.Common_lbl_BloodPressure).equalsIgnoreCase(chartProperty.getHeader().getHeaderText())
                || getResources().getString(R.string.Common_lbl_ecg).equalsIgnoreCase(chartProperty.getHeader().getHeaderText())
                || getResources().getString(R.string.Common_lbl_Puls).equalsIgnoreCase(chartProperty.getHeader().getHeaderText())
                || getResources().getString(R.string.Common_lbl_PulseOximeter).equalsIgnoreCase(chartProperty.getHeader().getHeaderText())
                || getResources().getString(R.string.Input_lbl_PulseAvg).equalsIgnoreCase(chartProperty.getHeader().getHeaderText())
                || getResources().getString(R.string.Input_lbl_PulseMax).equalsIgnoreCase(chartProperty.getHeader().getHeaderText())
                || getResources().getString(R.string.Input_lbl_PulseMin).equalsIgnoreCase(chartProperty.getHeader().getHeaderText())
        )) {
            // Blood pressure, ECG and pulse charts show whole numbers. Weight, temperature and
            // water show one decimal. Blood glucose shows whole numbers when the display unit is
            // mg_dL and one decimal otherwise.
            yAxisValue = frg.decimalFormatWithoutDecimal.format(value);
        } else if (chartProperty.getHeader() != null && getResources().getString(R.string.Common_lbl_Weight).equalsIgnoreCase(chartProperty.getHeader().getHeaderText())) {
            yAxisValue = frg.decimalFormatForOnePrecision.format(value);
        }else if (chartProperty.getHeader() != null && getResources().getString(R.string.Common_lbl_BloodGlucose).equalsIgnoreCase(chartProperty.getHeader().getHeaderText())) {
            yAxisValue = Constants.DisplayUnit.equalsIgnoreCase("mg_dL")?frg.decimalFormatWithoutDecimal.format(value):frg.decimalFormatForOnePrecision.format(value);
        } else if (chartProperty.getHeader() != null && getResources().getString(R.string.Common_lbl_Temperature).equalsIgnoreCase(chartProperty.getHeader().getHeaderText())) {
            yAxisValue = frg.decimalFormatForOnePrecision.format(value);
        }else if (isWaterGraph()) {
            yAxisValue = frg.decimalFormatForOnePrecision.format(value);
        } else {
            // Anything else gets two decimals, or plain float text when no fragment is set.
            yAxisValue = frg != null ? frg.decimalFormatForTwoPrecision.format(value) : String.valueOf(value);
        }

        return yAxisValue;
    }

    private String getYAxesValue(float value) {
        return getYAxesValue(value, false);
    }

    /**
     * Starts from Integer.MIN_VALUE, so an empty array returns that value instead of failing.
     */
    private float getMax(float[] arr) {
        float max = Integer.MIN_VALUE;
        for (int ii = 0; ii < arr.length; ii++) {
            if (arr[ii] > max) {
                max = arr[ii];
            }
        }
        return max;
    }

    /**
     * Starts from Integer.MAX_VALUE, so an empty array returns that value.
     */
    private float getMin(float[] arr) {
        float min = Integer.MAX_VALUE;
        for (int ii = 0; ii < arr.length; ii++) {
            if (arr[ii] < min) {
                min = arr[ii];
            }
        }
        return min;
    }

    /**
     * Same minimum search for int arrays, returned as a float.
     */
    private float getMin(int[] arr) {
        float min = Integer.MAX_VALUE;
        for (int ii = 0; ii < arr.length; ii++) {
            if (arr[ii] < min) {
                min = arr[ii];
            }
        }
        return min;
    }

    /**
     * A null or empty list returns the starting value Integer.MIN_VALUE.
     */
    private float getMax(List<Float> arr) {
        float max = Integer.MIN_VALUE;
        if (arr != null) {
            for (int ii = 0; ii < arr.size(); ii++) {
                if (arr.get(ii) > max) {
                    max = arr.get(ii);
                }
            }
        }
        return max;
    }

    /**
     * A null or empty list returns the starting value Integer.MAX_VALUE.
     */
    private float getMin(List<Float> arr) {
        float min = Integer.MAX_VALUE;
        if (arr != null) {
            for (int ii = 0; ii < arr.size(); ii++) {
                if (arr.get(ii) < min) {
                    min = arr.get(ii);
                }
            }
        }
        return min;
    }

    /**
     * Lowers a minimum to a multiple of the gap when isDeleteRemainder is set, or by one full gap
     * otherwise, and never below zero: 47 with a gap of 10 gives 40 or 37. A zero gap throws
     * ArithmeticException on the remainder.
     */
    public static int setGraphYAxisMinValue(int yAxisMinValue, int yAxesGap, boolean isDeleteRemainder) {
        yAxisMinValue = yAxisMinValue - (isDeleteRemainder ? yAxisMinValue % yAxesGap : yAxesGap);
        return (yAxisMinValue <= 0 ? 0 : yAxisMinValue);
    }

    /**
     * Raises a maximum to the next multiple of the gap, leaving exact multiples as they are, or
     * adds one full gap: 47 with a gap of 10 gives 50 or 57, and 50 stays 50.
     */
    public static int setGraphYAxisMaxValue(int yAxisMaxvalue, int yAxesGap, boolean isDeleteRemainder) {
        yAxisMaxvalue = yAxisMaxvalue + (isDeleteRemainder ? (yAxisMaxvalue % yAxesGap == 0 ? 0 : (yAxesGap - (yAxisMaxvalue % yAxesGap))) : yAxesGap);
        return yAxisMaxvalue;
    }

    /**
     * The float versions follow the same rules, but a zero gap yields NaN from the remainder
     * instead of throwing.
     */
    public static float setGraphYAxisMinValue(float yAxisMinValue, float yAxesGap, boolean isDeleteRemainder) {
        yAxisMinValue = yAxisMinValue - (isDeleteRemainder ? yAxisMinValue % yAxesGap : yAxesGap);
        return (yAxisMinValue <= 0.0f ? 0.0f : yAxisMinValue);
    }

    public static float setGraphYAxisMaxValue(float yAxisMaxvalue, float yAxesGap, boolean isDeleteRemainder) {
        yAxisMaxvalue = yAxisMaxvalue + (isDeleteRemainder ? (yAxisMaxvalue % yAxesGap == 0 ? 0 : (yAxesGap - (yAxisMaxvalue % yAxesGap))) : yAxesGap);
        return yAxisMaxvalue;
    }

    /**
     * Values under 5 snap to 1. Others drop one gap, clamped at zero: 12 with a gap of 5 gives 7,
     * and 6 with a gap of 10 gives 0.
     */
    public static float setGraphYAxisMinValue(float yAxisMinValue, float yAxesGap) {
        if (yAxisMinValue < 5.0f) return 1.0f;
        yAxisMinValue = yAxisMinValue - (yAxesGap);
        return (yAxisMinValue <= 0.0f ? 0.0f : yAxisMinValue);
    }

    /**
     * Adds one gap, with no rounding.
     */
    public static float setGraphYAxisMaxValue(float yAxisMaxValue, float yAxesGap) {
        yAxisMaxValue = yAxisMaxValue + (yAxesGap);
        return yAxisMaxValue;
    }

    /**
     * Integer form: values under 5 snap to 1, and others drop one gap, clamped at zero.
     */
    public static int setGraphYAxisMinValue(int yAxisMinValue, int yAxesGap) {
        if (yAxisMinValue < 5) return 1;
        yAxisMinValue = yAxisMinValue - (yAxesGap);
        return (yAxisMinValue <= 0 ? 0 : yAxisMinValue);
    }

    public static int setGraphYAxisMaxValue(int yAxisMaxValue, int yAxesGap) {
        yAxisMaxValue = yAxisMaxValue + (yAxesGap);
        return yAxisMaxValue;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            //Pass the touched data to GraphClickInterface only for touches on the graph area of right sided graphs.
            case MotionEvent.ACTION_DOWN:
                // Only RIGHT-positioned, non-sleep charts are hit-tested, and only when the first
                // recorded box carries values beyond its four bounds.
                if (chartProperty != null && chartProperty.getyAxisPosition() == Enumeration.Postions.RIGHT && type != Enumeration.ChartType.SLEEP_TIME_LINE) {
                    if (xyDataList.size() > 0 && xyDataList.get(0).length > 4) {
                        for (int i = 0; i < xyDataList.size(); i++) {
                            // The y test accepts either order of top and bottom, since a candle
                            // box takes its top from the first value and its bottom from the
                            // second, which may lie above it.
                            if (xyDataList.get(i)[0] <= event.getX() && event.getX() <= xyDataList.get(i)[2] &&
                                    ((xyDataList.get(i)[1] <= event.getY() && event.getY() <= xyDataList.get(i)[3]) || (xyDataList.get(i)[3] <= event.getY() && event.getY() <= xyDataList.get(i)[1])
                                    )
                            ) {
                                App.debug(TAG, "\nTouch on Graph Area found: x-" + event.getX() + ", y-" + event.getY() + "  ActualData: " + Arrays.toString(xyDataList.get(i)));
                                if (graphClickInterface != null) {
                                    this.graphClickInterface.onClickGraph(xyDataList.get(i));
                                }
                                // The first matching box wins, and later boxes are not checked.
                                return super.onTouchEvent(event);
                            }
                        }
                    }
                    App.debug(TAG, "\nTouch on Graph Area: x-" + event.getX() + ", y-" + event.getY());
                }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Example: a 400px high view with 24px top and bottom margins and 16px of label space gives a
     * graphHeight of 336.
     */
    private void setGraphHeightWidth() {
        this.graphHeight = height - horTop - horBottom - extraBottomLineHeightFromXAxesLabel;
        this.graphWidth = width - horStart - horEnd;
    }

    /**
     * Only one listener is held; a new call replaces it.
     */
    public void setGraphCallbacksListener(GraphClickInterface graphClickInterface) {
        this.graphClickInterface = graphClickInterface;
    }

    /**
     * Receives the touched entry from xyDataList: left, top, right and bottom, then the values
     * recorded for it.
     */
    public static interface GraphClickInterface {
        void onClickGraph(Float[] obj);
    }

}
