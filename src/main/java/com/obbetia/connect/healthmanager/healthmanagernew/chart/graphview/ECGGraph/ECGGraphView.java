/*
 * Draws an ECG recording as a curve over a square grid. It works either as an on-screen strip or,
 * in export mode, as 10-second parts drawn one at a time onto a canvas the caller supplies.
 * setRawData parses the comma-separated samples and reshapes them per device: a leading block is
 * dropped for BM93, and BM96 runs through a FIR filter. It then derives the vertical scale or cuts
 * the data into parts. setWidthHeight, or drawGraphOf10Sec in export, sizes squares and layout and
 * invalidates; onDraw draws grid, curve and legend or calibration pulse, then reports the geometry
 * to any registered callback.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.graphview.ECGGraph;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.graphview.GraphView;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ChartProperty;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.ecg.ECGUtilities;
import com.dalnenor.bleapi.enums.Enumeration;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
* ECG Graph , extends graph view class
* */
@SuppressLint("DrawAllocation")
public class ECGGraphView extends GraphView {

    private final Logger log = LoggerFactory.getLogger(ECGGraphView.class);
    /**
     * Size of the FIR ring buffer and of the coefficient array; fir_process weighs this many past
     * samples for every output value.
     */
    private static int LENGTH = 1000;
    /**
     * Write position in g_buffer; static like the buffer, so every instance shares it, and
     * fir_reset sets it back to 0 before each BM96 run.
     */
    private static int g_buffer_index;
    private static final String TAG = ECGGraphView.class.getSimpleName();
    private Canvas canvas;
    private float drawExtraLineInY;
    private ECGGraphView.ECGGraphViewInterface ecgGraphViewInterface;
    private ECGGraphViewInterfaceForOverview ecgGraphViewInterfaceForOverview;
    /**
     * Number of samples returned by fir_get_delay: setECGData feeds this many samples without
     * keeping the output, then pushes the same count of zeros at the end so the output length
     * equals the input length.
     */
    private static int DEFAULT_DELAY_IN_SAMPLES = 500;
    /**
     * Horizontal squares per second; graph width is squareWidth * squarePerSec * totalSec, so
     * toggling between 25 and 50 doubles or halves the width. Export takes the value passed to
     * setRawData.
     */
    private int squarePerSec = 25;
    private int defaultDisplaySquareWide = 10 * 13;
    /**
     * Squares stacked vertically. Starts at 25, becomes 50 after the first on-screen sizing,
     * cycles through 25, 50 and 100 with Y zoom, and is 15, 30 or 60 when export passes a grid
     * scale.
     */
    private int defaultDisplaySquarePortrait = 25;
    private float displayWidth, displayHeight;
    private Context context;
    /**
     * Top-left corner of the grid; on screen it comes from dimension resources in setWidthHeight,
     * in export from drawGraphOf10Sec.
     */
    private float startX, startY;
    /**
     * Right and bottom margins added to the layout size; endX is non-zero only on screen and endY
     * only in export.
     */
    private float endX, endY;
    /**
     * totalSec is the number of seconds across one drawn width (forced to 10 in export), while
     * totalDuration stays the full recording length used to count the 10-second parts.
     */
    private int totalSec = 30;
    private int totalDuration = 30;
    /**
     * Span of the value axis, yMaxValue - yMinValue; one unit of sample value moves the curve by
     * ecgGraphHeight / totalMV pixels.
     */
    private int totalMV = 100000;
    private float ecgGraphWidth, ecgGraphHeight, squareHeight, squareWidth;
    /**
     * Every fifth grid line, counting from the first, is drawn as a major line.
     */
    private int subSquarePerSec = 5;
    private double maxValue, minValue;
    /**
     * Symmetric integer bounds derived from minValue and maxValue; every place that sets them
     * keeps yMinValue equal to -yMaxValue.
     */
    private int yMaxValue, yMinValue;
    /**
     * Ring buffer of recent input samples for fir_process; static, so it is shared across all
     * instances of this view.
     */
    private static double[] g_buffer = new double[LENGTH];
    private Paint paintXAxis;
    private int colorValue;
    private int deviceId = Enumeration.Device.BM93.getValue();
    /**
     * Index of the 10-second export part being drawn; selects the data part and adds graphPart *
     * 10 to the second labels.
     */
    private int graphPart;
    private float strokeWidth = 0.2f;
    /**
     * timeValue is the running time in seconds of the current sample and timeStamp the seconds per
     * sample; drewEcgData resets both for each pass.
     */
    private double timeValue = 0;
    private double timeStamp = 0;
    private List<Double> output;
    private List<Double> timeValueArray;
    /**
     * Field initialisers run before any constructor body, so startX and startY are still 0 here
     * and the previous point starts at (0, 0) until drewEcgData sets it.
     */
    private double x1Value = startX;
    private double x2Value = 0;
    private double y1Value = startY;
    private double y2Value = 0;
    private ArrayList<Float> xAxisLegendPointList;
    private boolean isForExport = false;
    private double PhysicalMax = -27680;
    private double PhysicalMin = 27680;
    private double DigitalMin = 32768;
    private double DigitalMax = 32767;
    /**
     * Evaluated once from the fields above: 2 * -27680 / (32767 - 32768) = 55360. filterECGData
     * scales the decoded integers by it.
     */
    private double sense = 2 * PhysicalMax / (DigitalMax - DigitalMin);
    /**
     * Square edge in pixels used in export, where squareWidth and squareHeight are both set to
     * this value instead of being derived from the view size.
     */
    private float per1mmTopx = 2.83f;
    private float squareLineWidth = 0.2f;
    private float curveLineWidth = 1f;
    /**
     * Export major lines are drawn with squareLineWidth times this factor, so with squareLineWidth
     * 1 they are 1.4 px wide against 1 px minor lines.
     */
    private float squareLineWidthSquarePerSecPercentage = 1.4f;
    /**
     * All zeros until setCoefficient replaces it, so fir_process returns 0 for any input before
     * that call.
     */
    private double[] g_coefficients = new double[LENGTH];
    private double timeValues = 0;
    /**
     * Export part index set by setCurrentEcgCurvePartForExport; drewEcgData compares it with
     * totalDuration / 10 - 1 to recognise the last part.
     */
    private int noOfEcgCurvePart = 0;
    /**
     * Samples in recording order that drewEcgData plots; setMinMaxData copies into it before
     * sorting so the order survives.
     */
    private double[] ecgDataList;
    /**
     * Whole export recording kept apart so the second setMinMaxData can scale every 10-second part
     * from the same overall peak.
     */
    double[] ecgDataSortAllVal;
    private double[] arrAllFinalData;
    /**
     * Export parts, one array per 10-second section in recording order, filled by setECGData and
     * read by drawGraphOf10Sec.
     */
    private ArrayList<double[]> ECGExportDataList;
    /**
     * When null, roundFloat returns its input unchanged.
     */
    DecimalFormat decimalFormatForTwoPrecision;

    /**
     * Constructors only hand over to GraphView; mode, data and size arrive later through
     * setRawData and setWidthHeight or drawGraphOf10Sec.
     */
    public ECGGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ECGGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ECGGraphView(Context context) {
        super(context);
    }

    /**
     * Draws everything for the current mode and then fires the callbacks; any exception thrown
     * while drawing is logged instead of propagating to the view system.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // A fresh list each pass, so the second-label positions gathered by drawVerticalLine
        // describe only this draw.
        xAxisLegendPointList = new ArrayList();
        if (context == null)
            context = getContext();
        // Export draws onto the canvas stored by the eight-argument setRawData, in place of the
        // one the view system passes in.
        if (isForExport)
            canvas = this.canvas;
        try {
            // Nothing is drawn until setWidthHeight has given a positive height and setRawData has
            // set chartProperty, since the grid and labels read sizes, colours and fonts from
            // both.
            if (displayHeight > 0 && chartProperty != null)
                drawGraphSquare(canvas);
            // Fires after every pass, even when the grid was skipped, passing the recording
            // length, the x of the grid's right edge, the grid height and the square size.
            if (null != ecgGraphViewInterface)
                /*
                                If ecgGraphViewInterface instance != null , set property of ecg graph
                            */
                ecgGraphViewInterface.onDrawComplete(totalDuration, (ecgGraphWidth + startX), (ecgGraphHeight), squareHeight);
            // Receives the x positions of the second labels collected this pass; the list stays
            // empty in export, where the labels are drawn instead of collected.
            if (null != ecgGraphViewInterfaceForOverview)
                ecgGraphViewInterfaceForOverview.onDrawComplete(xAxisLegendPointList, (ecgGraphWidth + startX), (ecgGraphHeight), squareHeight);
        } catch (Exception ex) {
            log.error(TAG + " onDraw - error:" + Log.getStackTraceString(ex));
        }
    }


    /**
     * Takes the available size, sets margins for the current mode and derives square size and
     * layout; isForExport must already be set by setRawData because every margin depends on it.
     */
    public void setWidthHeight(float width, float height) {
        context = getContext();
        /*
        * endX, endY = margins at the right and bottom
        * startX = room for the y axis legend, startY = margin from top; both are only set when isForExport = false
        */
        this.endX = isForExport ? 0 : getResources().getDimensionPixelSize(R.dimen.dim24dp);
        this.endY = isForExport ? getResources().getDimensionPixelSize(R.dimen.dim18dp) : 0;
        // Export keeps the origin stored by drawGraphOf10Sec, so only the on-screen path reads it
        // from resources.
        if (!isForExport) {
            this.startX = getResources().getDimensionPixelSize(R.dimen.dim44dp);
            this.startY = getResources().getDimensionPixelSize(R.dimen.dim10dp);
        }
        this.displayHeight = height;
        this.displayWidth = width;
        // The longer side always becomes the width, so a size of 1080 x 1920 is handled as 1920
        // wide and 1080 high.
        if (displayHeight > displayWidth) {
            displayWidth = height;
            displayHeight = width;
        }
        getSquareHeightWidth();
        invalidate();
    }

    /**
     * Derives the square size from the height left after margins, then lets setGraphWidthHeight
     * rebuild the graph size around that square.
     */
    private void getSquareHeightWidth() {
        ecgGraphWidth = (displayWidth - startX - endX);
        ecgGraphHeight = (displayHeight - startY - endY);
        // Uses the square count at the time of the call: the first on-screen call divides by the
        // initial 25, later calls by 50 or the zoomed value. A 500 px high area gives 20 px
        // squares on the first call.
        squareHeight = roundFloat(ecgGraphHeight / defaultDisplaySquarePortrait);
        // On screen the count becomes 50 after the division, so the grid grows to 50 squares of
        // the size just found; in export the square is fixed at per1mmTopx and the size computed
        // above is replaced.
        if (!isForExport)
            defaultDisplaySquarePortrait = 50;
        else
            squareWidth = squareHeight = per1mmTopx;
        // Replaces ecgGraphHeight and ecgGraphWidth with square-based sizes; with 20 px squares,
        // 50 squares high, 25 per second and 30 s that is 1000 px high and 15000 px wide.
        setGraphWidthHeight("getSquareHeightWidth", false);
    }

    public void setGraphXZoom() {
        // Toggles 25 and 50 squares per second; any other value set by export becomes 25. Squares
        // keep their size, so the strip width doubles or halves before the view is relaid out and
        // redrawn.
        squarePerSec = squarePerSec == 25 ? 50 : 25;
        setGraphWidthHeight("setGraphXZoom", true);
    }

    public void setGraphYZoom() {
        // Cycles 25, 50, 100 and back to 25 squares high; values outside the cycle, such as the
        // export 15, 30 or 60, stay as they are. Square size is kept, so only the grid height
        // changes.
        defaultDisplaySquarePortrait = defaultDisplaySquarePortrait == 25 ? 50 : defaultDisplaySquarePortrait == 50 ? 100 : defaultDisplaySquarePortrait == 100 ? 25 : defaultDisplaySquarePortrait;
        setGraphWidthHeight("setGraphYZoom", true);
    }

    /*
        Sizes the graph from the square size and updates the layout params
    */
    private void setGraphWidthHeight(String functionName, boolean isInvalidate) {
        // Squares are kept square; every size below follows from this one edge length, and the
        // layout params add startX/endX and startY/endY so the margins fit inside the view.
        squareWidth = squareHeight;
        ecgGraphHeight = defaultDisplaySquarePortrait * squareWidth;
        ecgGraphWidth = squareWidth * squarePerSec * totalSec;
        setLayoutParams(new RelativeLayout.LayoutParams((int) (startX + ecgGraphWidth + endX), (int) (startY + ecgGraphHeight + endY)));
        if (isInvalidate)
            invalidate();

    }

    /*
     * drawGraphSquare for ecg data, onDraw method
     * */
    private void drawGraphSquare(Canvas canvas) {
        // A new Paint is set up per draw; grid lines come first so the curve, drawn later in the
        // base-line colour, lies on top of them.
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);

        // set the line width
        paint.setStrokeWidth(squareLineWidth);
        drawVerticalLine(canvas, paint);

        /*draw horizontal line
         * */
        drawHorizontalLine(canvas, paint);

        // draw the line
        paint.setStrokeWidth(curveLineWidth);
        // The curve colour comes from chartProperty, which onDraw has already checked for null
        // before calling here.
        paint.setColor(context.getResources().getColor(chartProperty.getBaseLineColor()));

        /*
         * draw ecg data the line
         * */
        drewEcgData(canvas, paint);
        // Export shows the calibration pulse inside the grid, while the screen draws the scale bar
        // and its labels in the left margin.
        if (isForExport)
            drawMVinGraph(canvas, paint);
        else
            addYAxisLegend(canvas, paint);

    }

    /**
     * Rounds by formatting with the supplied DecimalFormat and parsing back, so a two-decimal
     * pattern turns 20.456 into 20.46; with no format, or when parsing fails, the value is
     * returned as is.
     */
    private float roundFloat(float value) {
        try {
            if (decimalFormatForTwoPrecision != null)
                return decimalFormatForTwoPrecision.parse(decimalFormatForTwoPrecision.format(value)).floatValue();
            else
                return value;
        } catch (Exception e) {
            return value;
        }
    }

    /*
     *   draw horizontal grid lines from startY to startY + ecgGraphHeight
     * */
    private void drawHorizontalLine(Canvas canvas, Paint paint) {
        // Walks down from startY in steps of squareHeight while the line is not below the bottom
        // edge, so the loop ends only when squareHeight is positive. With 50 squares that gives
        // about 51 lines, indexes 0, 5, ..., 50 major.
        float drawY1Value = startY, drawY2Value;
        drawY2Value = drawY1Value;
        for (int i = 0; drawY2Value <= startY + ecgGraphHeight; i++) {
            /*
                Every subSquarePerSec-th line is drawn thicker
            * */
            if (i % subSquarePerSec == 0) {
                strokeWidth = (i == 0 || drawY2Value == startY || drawY2Value == startY + ecgGraphHeight) ? 1.5f : 4.0f;
                colorValue = context.getResources().getColor((isForExport) ? R.color.graph_diastolic_grayThick : R.color.tabnavi_highlighted_O);
                paint.setStrokeWidth(isForExport ? squareLineWidth * squareLineWidthSquarePerSecPercentage : strokeWidth);
                paint.setColor(colorValue);
            } else {
                // Minor lines use squareLineWidth in export and 2 px on screen; on screen major
                // and minor lines share one colour and differ only in width.
                strokeWidth = (isForExport) ? squareLineWidth : 2;
                colorValue = context.getResources().getColor((isForExport) ? R.color.graph_diastolic_grayThin : R.color.tabnavi_highlighted_O);
                paint.setStrokeWidth(strokeWidth);
                paint.setColor(colorValue);
            }
            drawLine("drawHorizontalLine index:" + i + ", y1value:" + drawY1Value + ", ", canvas, startX, drawY1Value, startX + ecgGraphWidth, drawY1Value, paint);

            // Both trackers move together, so the loop test sees the y of the line about to be
            // drawn.
            drawY2Value = drawY1Value = drawY1Value + squareHeight;
        }
       /*
            Closing line at the bottom of the grid
       * */
        colorValue = isForExport ? context.getResources().getColor(R.color.graph_diastolic_grayThick) : context.getResources().getColor(R.color.tabnavi_highlighted_O);
        strokeWidth = isForExport ? squareLineWidth * squareLineWidthSquarePerSecPercentage : 1.5f;
        paint.setColor(colorValue);
        // Drawn at exactly startY + ecgGraphHeight, so the bottom edge appears even when
        // accumulated float steps overshoot it and the loop stops one line early.
        drawLine("drawHorizontalLine at last", canvas, startX, startY + ecgGraphHeight, startX + ecgGraphWidth, startY + ecgGraphHeight, paint);
    }

    /**
     * Single place through which every grid line and every on-screen curve segment reaches the
     * canvas.
     */
    private void drawLine(String msg, Canvas canvas, float x1Value, float y1Value, float x2Value, float y2Value, Paint paint) {
        canvas.drawLine(x1Value, y1Value, x2Value, y2Value, paint);
    }

    /*
        Y Axis legend, draws three lines and the 1 mV and mV text
    * */
    private void addYAxisLegend(Canvas canvas, Paint paint) {
        paint.setStrokeWidth(isForExport ? squareLineWidth : 1.5f);
        paint.setColor(getResources().getColor(R.color.tabnavi_highlighted_O));
        // Integer division: 50 squares give 10, so the scale bar spans squares 10 to 20 from the
        // top; 25 squares give 5 and 100 give 20.
        int y_per_sec = defaultDisplaySquarePortrait / 5;
        // Upper tick runs from the middle of the left margin to the grid edge at the first scale
        // row.
        drawLine("addYAxisLegend", canvas, startX / 2, startY + y_per_sec * squareHeight, startX, startY + y_per_sec * squareHeight, paint);
        // Vertical bar at three quarters of the margin width joins the two ticks, covering
        // y_per_sec squares.
        drawLine("addYAxisLegend", canvas, startX - (startX / 4), startY + y_per_sec * squareHeight, startX - (startX / 4), startY + y_per_sec * squareHeight * 2, paint);
        // Lower tick, one bar length below the upper one.
        drawLine("addYAxisLegend", canvas, startX / 2, startY + y_per_sec * 2 * squareHeight, startX, startY + y_per_sec * 2 * squareHeight, paint);
        String str;
        /*Text 1 mV will be drawn*/
        paintXAxis = new Paint();
        paintXAxis.setTextAlign(Paint.Align.CENTER);
        paintXAxis.setTextSize(chartProperty.getxProperty().getFontsize());
        paintXAxis.setColor(getResources().getColor(R.color.tabnavi_highlighted_O));


        str = getResources().getString(R.string.ECGGraph_lbl_1mv);
        Rect twentySeconds = new Rect();
        paintXAxis.getTextBounds(str, 0, str.length(), twentySeconds);
        // The 1 mV label sits halfway down the bar, 1.5 * y_per_sec squares below startY, and is
        // shifted left from the margin centre by 20% of its own width, since the paint centres
        // text on x.
        setText("addYAxisLegend", canvas, paintXAxis, str, (float) ((startX / 2) - twentySeconds.width() * 0.2), y_per_sec * squareHeight + (y_per_sec / 2.0f) * squareHeight + startY);

        /*Text mV will be drawn*/
        str = getResources().getString(R.string.ECGGraph_lbl_mV);
        Rect oneHundred = new Rect();
        paintXAxis.getTextBounds(str, 0, str.length(), oneHundred);
        // The font is loaded from assets on every call and applies only to the mV unit label drawn
        // next.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/fonthm/FiraSans-Medium.otf");
        paintXAxis.setTypeface(font);
        // The unit label goes one square below the top, shifted left by 45% of its width.
        setText("addYAxisLegend", canvas, paintXAxis, str, (float) ((startX / 2) - oneHundred.width() * 0.45), (1 * squareHeight) + startY);
    }

    /*
     * Draws the vertical grid lines and the second labels of the x axis
     * */
    private void drawVerticalLine(Canvas canvas, Paint paint) {
        // Walks right from startX in steps of squareWidth while x is not past the right edge;
        // index i counts lines, so line i lies i squares from the left and every squarePerSec-th
        // one marks a whole second.
        float drawX1Value = startX, drawX2Value = 0;
        // Paint for the second labels, with the export grid colour in export and a grey on screen.
        paintXAxis = new Paint();
        paintXAxis.setTextAlign(Paint.Align.CENTER);
        paintXAxis.setTextSize(chartProperty.getxProperty().getFontsize());
        paintXAxis.setColor(getResources().getColor((isForExport) ? R.color.graph_diastolic_grayThick : R.color.label_not_clickable_grey444));
        for (int i = 0; drawX1Value <= startX + ecgGraphWidth; i++) {
            // Reset per line; only export second lines and export edge lines extend below the
            // grid, by 6 squares.
            drawExtraLineInY = 0;
            if (i % subSquarePerSec == 0) {
                colorValue = context.getResources().getColor((isForExport) ? R.color.graph_diastolic_grayThick : R.color.tabnavi_highlighted_O);
                // A second boundary: on screen the line at 0 s gets no label, while export labels
                // it too.
                if ((i != 0 || isForExport) && i % squarePerSec == 0) {
                    // in export the line at 10 s is skipped without advancing x
                    if (isForExport && (i / squarePerSec) == 10)
                        continue;
                    String text;
                    Rect twentySeconds = new Rect();
                    // The 5.5 width marks this line as a labelled second line for the check below,
                    // which then keeps it on screen.
                    strokeWidth = (float) 5.5;
                    // Seconds from the left edge; in export the part offset is added, so part 2
                    // starts its labels at 20.
                    int val = (i / squarePerSec);
                    if (isForExport) {
                        paintXAxis.setTypeface(chartProperty.getxProperty().getFontStyle());
                        // Export second lines reach 6 squares below the grid and their labels use
                        // the x-axis font style.
                        drawExtraLineInY = squareHeight * 6;
                        val += (graphPart * 10);
                    }
                    // The seconds suffix from resources is appended only in export; the screen
                    // path needs just the position.
                    text = val + (isForExport ? getResources().getString(R.string.ECGGraph_lbl_Secs) : "");
                    paintXAxis.getTextBounds(text, 0, text.length(), twentySeconds);
                    // Export text is drawn under the grid, one font size below the bottom edge and
                    // 0.7 of its width to the right of the line.
                    if (isForExport)
                        setText("onDrawdrawVerticalLine", canvas, paintXAxis, text, isForExport ? twentySeconds.width() * 0.7f + drawX1Value : drawX1Value,
                                startY + ecgGraphHeight + chartProperty.getxProperty().getFontsize());
                    else
                        xAxisLegendPointList.add(drawX1Value);
                }
                // && binds tighter than ||: on screen, any major line without the 5.5 second width
                // is resized (1.5 px at the left edge or an exact right edge, 4 px elsewhere), and
                // an exact right edge is resized in every case. strokeWidth is a field, so the 5.5
                // test reads the value left by this or an earlier line.
                if (!isForExport && strokeWidth != (float) 5.5 || drawX1Value == startX + ecgGraphWidth) {
                    strokeWidth = (i == 0 || drawX1Value == startX || drawX1Value == startX + ecgGraphWidth) ? 1.5f : 4.0f;
                }
                // Export overrides all of the widths above with the single export major width.
                strokeWidth = isForExport ? squareLineWidth * squareLineWidthSquarePerSecPercentage : strokeWidth;

            } else {
                strokeWidth = (isForExport) ? squareLineWidth : 2;
                colorValue = context.getResources().getColor((isForExport) ? R.color.graph_diastolic_grayThin : R.color.tabnavi_highlighted_O);
            }
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(colorValue);
            // Export draws the first line and an exact right-edge line at the major width and
            // extends them 6 squares below the grid, like the second lines.
            if (isForExport)
                if (i == 0 || drawX1Value == startX + ecgGraphWidth) {
                    paint.setStrokeWidth(squareLineWidth * squareLineWidthSquarePerSecPercentage);
                    drawExtraLineInY = squareHeight * 6;
                }

            drawX2Value = drawX1Value;
            drawLine("onDrawdrawVerticalLine index:" + i + ", x1Value:" + drawX1Value + ", drawExtraLineInY:" + drawExtraLineInY + ", ", canvas, drawX1Value, startY, drawX2Value, startY + ecgGraphHeight + drawExtraLineInY, paint);
            // x advances by one square and is passed through roundFloat, so positions follow the
            // DecimalFormat when one is set.
            drawX1Value = drawX2Value = roundFloat(drawX1Value + squareWidth);
        }
        // When labels exist for seconds 1 to totalSec - 1 but the float steps missed the final
        // edge, the last label is added one second (squarePerSec squares) after the previous one.
        // For 30 s, 29 entries become 30. In export the list stays empty, so this does not apply.
        if (xAxisLegendPointList.size() == totalSec - 1) {
            xAxisLegendPointList.add(xAxisLegendPointList.get(totalSec - 2) + (squarePerSec * squareWidth));
        }
        strokeWidth = isForExport ? squareLineWidth * squareLineWidthSquarePerSecPercentage : 1.5f;
        colorValue = isForExport ? context.getResources().getColor(R.color.graph_diastolic_grayThick) : context.getResources().getColor(R.color.tabnavi_highlighted_O);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(colorValue);
        // Right border drawn at the exact edge regardless of where the stepped lines ended.
        drawLine("onDrawdrawVerticalLine at last", canvas, (startX + ecgGraphWidth), startY, (startX + ecgGraphWidth), startY + ecgGraphHeight, paint);
    }

    /*
    * Draws the 1 mV calibration pulse, when isForExport = true
    * */
    private void drawMVinGraph(Canvas canvas, Paint paint) {
        // The pulse uses the thin grid width in black, and its label uses the x-axis font size and
        // style.
        paint.setStrokeWidth(squareLineWidth);
        paint.setColor(context.getResources().getColor(R.color.black_a));
        paintXAxis = new Paint();
        paintXAxis.setTextAlign(Paint.Align.CENTER);
        paintXAxis.setTextSize(chartProperty.getxProperty().getFontsize());
        paintXAxis.setTypeface(chartProperty.getxProperty().getFontStyle());
        paintXAxis.setColor(getResources().getColor(R.color.label_not_clickable_grey444));
        Rect twentyRect = new Rect();
        paintXAxis.getTextBounds(getResources().getString(R.string.ECGGraph_lbl_1mv), 0, getResources().getString(R.string.ECGGraph_lbl_1mv).length(),
                twentyRect);
        // l1 and l3 mark the pulse start and the step-up x; l2 and l4 are both 10 squares below
        // startY.
        float l1 = startX;
        float l2 = startY + roundFloat(squareHeight * 10);
        float l3 = l1 + (squareWidth * 2.5f);
        float l4 = startY + roundFloat(squareHeight * 10);
        /*Draw only a single pulse which shows 1 mV*/
        Path myPath = new Path();
        // Only 15, 30 and 60 squares have a pulse; any other count leaves the area blank. Each
        // pulse runs along its baseline for 2.5 squares, rises to 5 squares below startY, stays up
        // until 7.5 squares, drops back and continues to 9.5 squares.
        if (defaultDisplaySquarePortrait == 15) {
            myPath.moveTo(l1, l2);
            // Each quadTo uses its own start point as control point, so every piece is a straight
            // segment.
            myPath.quadTo(l1, l2, l3, l4);
            // With 15 squares the baseline is 10 squares down, so the pulse is 5 squares tall.
            myPath.quadTo(l3, l4, l3, startY + roundFloat(squareHeight * 5));
            myPath.quadTo(l3, startY + roundFloat(squareHeight * 5), l1 + (squareWidth * 7.5f), startY + roundFloat(squareHeight * 5));
            myPath.quadTo(l1 + (squareWidth * 7.5f), startY + roundFloat(squareHeight * 5), l1 + (squareWidth * 7.5f), startY + roundFloat(squareHeight * 10));
            myPath.quadTo(l1 + (squareWidth * 7.5f), startY + roundFloat(squareHeight * 10), l1 + (squareWidth * 9.5f), startY + roundFloat(squareHeight * 10));
            canvas.drawPath(myPath, paint);
            // The label sits 10 squares right of startX plus half its width, so its left edge is
            // at 10 squares, and halfway up the pulse.
            setText("drawMVinGraph(15)", canvas, paintXAxis, getResources().getString(R.string.ECGGraph_lbl_1mv), (startX + squareWidth * 10) + twentyRect.width() / 2.0f, startY + roundFloat(squareHeight * 7.5f));
        } else if (defaultDisplaySquarePortrait == 30) {
            // With 30 squares the baseline is 15 squares down, giving a pulse 10 squares tall.
            myPath.moveTo(l1, startY + roundFloat(squareHeight * 15));
            myPath.quadTo(l1, startY + roundFloat(squareHeight * 15), l3, startY + roundFloat(squareHeight * 15));
            myPath.quadTo(l3, startY + roundFloat(squareHeight * 15), l3, startY + roundFloat(squareHeight * 5));
            myPath.quadTo(l3, startY + roundFloat(squareHeight * 5), l1 + (squareWidth * 7.5f), startY + roundFloat(squareHeight * 5));
            myPath.quadTo(l1 + (squareWidth * 7.5f), startY + roundFloat(squareHeight * 5), l1 + (squareWidth * 7.5f), startY + roundFloat(squareHeight * 15));
            myPath.quadTo(l1 + (squareWidth * 7.5f), startY + roundFloat(squareHeight * 15), l1 + (squareWidth * 9.5f), startY + roundFloat(squareHeight * 15));
            canvas.drawPath(myPath, paint);
            setText("drawMVinGraph(30)", canvas, paintXAxis, getResources().getString(R.string.ECGGraph_lbl_1mv), (startX + squareWidth * 10) + twentyRect.width() / 2.0f, startY + roundFloat(squareHeight * 10));
        } else if (defaultDisplaySquarePortrait == 60) {
            // With 60 squares the baseline is 20 squares down, giving a pulse 15 squares tall.
            myPath.moveTo(l1, startY + roundFloat(squareHeight * 20));
            myPath.quadTo(l1, startY + roundFloat(squareHeight * 20), l3, startY + roundFloat(squareHeight * 20));
            myPath.quadTo(l3, startY + roundFloat(squareHeight * 20), l3, startY + roundFloat(squareHeight * 5));
            myPath.quadTo(l3, startY + roundFloat(squareHeight * 5), l1 + (squareWidth * 7.5f), startY + roundFloat(squareHeight * 5));
            myPath.quadTo(l1 + (squareWidth * 7.5f), startY + roundFloat(squareHeight * 5), l1 + (squareWidth * 7.5f), startY + roundFloat(squareHeight * 20));
            myPath.quadTo(l1 + (squareWidth * 7.5f), startY + roundFloat(squareHeight * 20), l1 + (squareWidth * 9.5f), startY + roundFloat(squareHeight * 20));
            canvas.drawPath(myPath, paint);
            setText("drawMVinGraph(60)", canvas, paintXAxis, getResources().getString(R.string.ECGGraph_lbl_1mv), (startX + squareWidth * 10) + twentyRect.width() / 2.0f, startY + roundFloat(squareHeight * 12.5f));
        }
    }

    /*
    Draw text in canvas
    * */
    private void setText(String msg, Canvas canvas, Paint paintXAxis, String str, float x1Value, float y1Value) {
        // Text drawing failures are logged and drawing continues with the next element.
        try {
            canvas.drawText(str, x1Value, y1Value, paintXAxis);
        } catch (Exception ex) {
            log.error(TAG + " setText - error:" + Log.getStackTraceString(ex));
        }
    }

    /*
        draw ecg data in each loop calculating x1 , x2 and y1, y2
    * */
    private void drewEcgData(Canvas canvas, Paint paint) {
        paint.setStrokeWidth(curveLineWidth);
        // By default the samples are spread across the whole graph width over totalSec seconds.
        float updatedTotalSec = totalSec;
        float drawDataBetweenXCoordinates = ecgGraphWidth;

        // For BM96 the spread is cut to the time the samples cover: on screen always, in export
        // only for the last part. For example 14000 samples on a 30 s graph give 28 s, so the
        // curve ends 2 seconds' worth of squares before the right edge.
        if (deviceId == Enumeration.Device.BM96.getValue()) {
            if (isForExport && noOfEcgCurvePart == (totalDuration / 10) - 1) {
                updatedTotalSec = getUpdatedSeconds(totalSec, ecgDataList.length);
                drawDataBetweenXCoordinates = squareWidth * squarePerSec * updatedTotalSec;
            } else if (!isForExport) {
                updatedTotalSec = getUpdatedSeconds(totalSec, ecgDataList.length);
                drawDataBetweenXCoordinates = squareWidth * squarePerSec * updatedTotalSec;
            }
        }

        if (ecgDataList.length > 0) {
            // Seconds per sample: 28 s over 14000 samples gives 0.002.
            timeStamp = updatedTotalSec / ecgDataList.length;
            HMLogger.writeDetailLogs(context, HMLogger.LoggerFileType.ECGLog, TAG, " NEW_ECG_CORRECTION - timeStamp : " + timeStamp + " : updatedTotalSec : " + updatedTotalSec + " : ecgDataList.length : " + ecgDataList.length, true);
            timeValue = 0;

            Path path = new Path();
            // x = time * width / seconds + startX places sample k at startX + k * width / N, so
            // the samples are evenly spaced across the chosen width.
            x1Value = timeValue * drawDataBetweenXCoordinates / updatedTotalSec
                    + startX;
            // Both branches equal yMaxValue - value, mapped so yMaxValue lands on startY, 0 on the
            // middle row and yMinValue on the bottom edge. With yMaxValue 2 (totalMV 4), a value
            // of 1 sits a quarter of the height below startY.
            y1Value = ((ecgDataList[0] < 0) ? (Math.abs(ecgDataList[0]) + yMaxValue) : (yMaxValue - ecgDataList[0])) * ecgGraphHeight / totalMV + startY;

            HMLogger.writeDetailLogs(context, HMLogger.LoggerFileType.ECGLog, TAG, " NEW_ECG_CORRECTION - AFTER - ecgDataList.length : " + ecgDataList.length, true);
            int i = 1;
            double[] arrECGData = ecgDataList;
            Log.e("ECGTRACE", " : graphPart : " + graphPart + " : noOfEcgCurvePart : " + noOfEcgCurvePart);
            Log.e("ECGTRACE", " : ecgGraphHeight : " + ecgGraphHeight + " : displayHeight : " + displayHeight + " : yMinValue : " + yMinValue + " : yMaxValue : " + yMaxValue + " : totalMV : " + totalMV + " : minValue : " + minValue + " : maxValue : " + maxValue);
            // The first iteration repeats the point at time 0, so the first segment has zero
            // length and each later one joins consecutive samples.
            for (double data : arrECGData) {
                x2Value = timeValue * drawDataBetweenXCoordinates / updatedTotalSec + startX;
                // Math.abs leaves the result unchanged while a value stays within ±yMaxValue,
                // which holds for the data scaled by either setMinMaxData.
                y2Value = Math.abs((data < 0) ? (Math.abs(data) + yMaxValue) : (yMaxValue - data)) * ecgGraphHeight / totalMV + startY;

                // Export builds one Path of straight quadTo pieces and draws it once after the
                // loop; on screen each segment is drawn on its own.
                if (isForExport) {
                    // export draws one path, starting at the first point
                    if (i == 1)
                        path.moveTo((float) x1Value, (float) y1Value);
                    path.quadTo((float) x1Value, (float) y1Value, (float) x2Value, (float) y2Value);
                } else {
                    drawLine("drewEcgData data:" + data + ", x2Value:" + x2Value + ", y2Value:" + y2Value + ", x1Value:" + x1Value + ", y1Value:" + y1Value
                            + ", timeValue:" + timeValue, canvas, (float) x1Value, (float) y1Value, (float) x2Value, (float) y2Value, paint);
                }

                // The end point becomes the start of the next segment, and time moves on by one
                // sample.
                x1Value = x2Value;
                y1Value = y2Value;
                timeValue += timeStamp;
                i++;
            }
            if (isForExport)
                canvas.drawPath(path, paint);
        }
    }

    /**
     * Maps a value to y as drewEcgData does, then adds (totalMV + displayHeight) / ecgGraphHeight
     * pixels; the value is cast to float before scaling.
     */
    private double getYAxisPlotCoOrdinate(double data, int totalMV) {
        return ((data < 0) ? (float) (yMaxValue + Math.abs(data)) : (float) (yMaxValue - data)) * (ecgGraphHeight / totalMV) + startY +
                ((totalMV + displayHeight) / ecgGraphHeight);
    }

    /**
     * Draws value labels in thousands with a K suffix: yMaxValue at the top, 0 near the middle and
     * yMinValue at the bottom. Each is placed half its width left of startX, so centred text ends
     * at the grid edge; 2500 becomes "2.5K".
     */
    private void drawYAxisText(Canvas canvas) {
        paintXAxis = new Paint();
        paintXAxis.setTextAlign(Paint.Align.CENTER);
        paintXAxis.setTextSize(chartProperty.getyProperty().getFontsize());
        paintXAxis.setColor(getResources().getColor(R.color.label_not_clickable_grey444));
        String y1Text = roundFloat(yMaxValue / 1000.0f) + "K";
        String y2TextDown = roundFloat(yMinValue / 1000.0f) + "K";
        Rect txtBounds = new Rect();
        paintXAxis.getTextBounds(y1Text, 0, y1Text.length(), txtBounds);


        this.setText("drawYAxisText", canvas, paintXAxis, y1Text, startX - (txtBounds.width() * 0.5f), startY + ((float) txtBounds.height() * 0.7f));

        paintXAxis.getTextBounds("0K", 0, 2, txtBounds);
        this.setText("drawYAxisText", canvas, paintXAxis, "0K", startX - (txtBounds.width() * 0.5f), ((startY + ecgGraphHeight) / 2) + ((float) txtBounds.height() * 0.7f));

        paintXAxis.getTextBounds(y2TextDown, 0, y2TextDown.length(), txtBounds);
        this.setText("drawYAxisText", canvas, paintXAxis, y2TextDown, startX - (txtBounds.width() * 0.5f), startY + ecgGraphHeight + ((float) txtBounds.height() * 0.7f));
    }

    /*
        set ECG Data
         - BM93: drops the leading bytes given by the byte calculation
         - BM96: runs the data through the FIR low-pass filter
         - export splits the data into 10 sec parts, otherwise setMinMaxData sets min, max and totalMV
    * */
    public void setECGData(double[] ECGDataList) {
        // Null or empty input leaves all previous data and scale untouched.
        if (ECGDataList != null && ECGDataList.length > 0) {

            if (deviceId == Enumeration.Device.BM93.getValue()) {
                HMLogger.writeDetailLogs(context, HMLogger.LoggerFileType.ECGLog, TAG, " NEW_ECG_CORRECTION - setECGData: ecgDataList.length : " + ECGDataList.length, true);
                // Keeps getEcgCount() - 256 samples starting at getBytesCalculation() * 2; the
                // input must hold at least that offset plus that count, or arraycopy throws
                // IndexOutOfBoundsException, which setRawData catches and logs.
                int ecgCount = ECGUtilities.ECGDevices.BM93.getEcgCount();
                ecgCount = ecgCount - 256;
                double[] newArray = new double[ecgCount];
                HMLogger.writeDetailLogs(context, HMLogger.LoggerFileType.ECGLog, TAG, " NEW_ECG_CORRECTION - setECGData: ECGUtilities.ECGDevices.BM93.getBytesCalculation() : " + (ECGUtilities.ECGDevices.BM93.getBytesCalculation() * 2), true);
                System.arraycopy(ECGDataList, (ECGUtilities.ECGDevices.BM93.getBytesCalculation() * 2), newArray, 0, newArray.length);
                ECGDataList = newArray;
            }
            else if (deviceId == Enumeration.Device.BM96.getValue()) {
                /* low-pass filter using the FIR coefficients */
                fir_init();
                setCoefficient();
                // The first delay samples only prime the filter; fewer than 500 input samples make
                // this loop throw ArrayIndexOutOfBoundsException, which setRawData catches.
                int delay = fir_get_delay();
                output = new ArrayList<>();
                timeValueArray = new ArrayList<>();
                double plottedEcg = 0;
                for (int i = 0; i < delay; i++) {
                    plottedEcg = fir_process(ECGDataList[i]);
                }
                // Output k is the filter's response with input sample k + delay as its newest
                // value.
                for (int i = delay; i < ECGDataList.length; i++) {
                    plottedEcg = fir_process(ECGDataList[i]);
                    output.add(plottedEcg);
                }
                /*Flush out the delay : This is so that FILT operates in 'in-place' mode. Else the delayed output
                will be lost in the DSP state variables*/
                for (int i = 0; i < delay; i++) {
                    plottedEcg = fir_process(0);
                    // With these zeros the output ends up exactly as long as the input: 15000
                    // samples give 15000 values.
                    output.add(plottedEcg);
                }
                // Builds one time step per 0.002 s (500 per second), from 0 up to totalDuration.
                // For 30 s that is about 15001 steps; the float sum can shift this by one. The
                // loop below reads one step per output sample, so steps continue while this list
                // is shorter than the output.
                timeValues = 0;
                do {
                    timeValueArray.add(timeValues);
                    timeValues += 0.002;
                } while (timeValues <= totalDuration || timeValueArray.size() < output.size());
                arrAllFinalData = new double[output.size()];

                // Only the filtered value is kept; the time paired with it in ECGGraphPlotingPoint
                // is not copied into the result.
                for (int i = 0; i < output.size(); i++) {
                    ECGGraphPlotingPoint point = new ECGGraphPlotingPoint(this.timeValueArray.get(i), this.output.get(i));
                    arrAllFinalData[i] = point.value;
                }
                ECGDataList = arrAllFinalData;
            }
            if (isForExport) {
                // Export keeps two copies, one cut into parts and one whole for the common scale
                // in the second setMinMaxData.
                ecgDataList = new double[ECGDataList.length];
                ecgDataSortAllVal = new double[ECGDataList.length];
                ecgDataList = Arrays.copyOf(ECGDataList, ECGDataList.length);
                ecgDataSortAllVal = Arrays.copyOf(ECGDataList, ECGDataList.length);
                ECGExportDataList = new ArrayList<>();
                // Number of 10-second parts in the recording; 30 s gives 3.
                int sizeTemp = totalDuration / 10;
                if (deviceId == Enumeration.Device.BM96.getValue()) {
                    // BM96 parts take their lengths from getLengthForBM96. Every part but the last
                    // starts at j times its length, which is cumulative because those lengths are
                    // equal; the last part is taken from the end of the array.
                    ArrayList<Integer> partLengthList = getLengthForBM96();
                    for (int j = 0; j < partLengthList.size(); j++) {
                        double[] partData = new double[partLengthList.get(j)];
                        if (j == partLengthList.size() - 1) {
                            System.arraycopy(ecgDataList, ecgDataList.length - partLengthList.get(j), partData, 0, partData.length);
                            System.arraycopy(ecgDataSortAllVal, ecgDataSortAllVal.length - partLengthList.get(j), partData, 0, partData.length);
                        } else {
                            System.arraycopy(ecgDataList, j * partLengthList.get(j), partData, 0, partData.length);
                            System.arraycopy(ecgDataSortAllVal, j * partLengthList.get(j), partData, 0, partData.length);
                        }
                        ECGExportDataList.add(partData);
                    }
                } else {
                    // Other devices split into sizeTemp parts of length / sizeTemp samples, so
                    // 15000 samples over 30 s give three parts of 5000. Leftover samples at the
                    // end are dropped. With totalDuration below 10, sizeTemp is 0 and the division
                    // throws ArithmeticException, which setRawData catches.
                    for (int i = 0; i < sizeTemp; i++) {
                        double[] partData = new double[ecgDataList.length / sizeTemp];
                        System.arraycopy(ecgDataList, i * partData.length, partData, 0, partData.length);
                        System.arraycopy(ecgDataSortAllVal, i * partData.length, partData, 0, partData.length);
                        ECGExportDataList.add(partData);
                    }
                }

            } else {
                // On screen the whole recording is scaled at once and kept in ecgDataList.
                setMinMaxData(ECGDataList);
            }
        }
    }


    /**
     * Splits the BM96 export data into totalDuration / 10 parts. For 30 s and 14000 samples: 3
     * parts, dataFactor 4666.67, covered time 28 s, extraTimeForEachPart (30 - 28) / 30 ≈ 0.0667.
     * The first two parts get ceil(4666.67 * 1.0667) = 4978 samples and the last part the
     * remaining 4044.
     */
    private ArrayList< Integer > getLengthForBM96() {
        ArrayList< Integer > returnList = new ArrayList< Integer >();
        int totalDuration = this.totalDuration;
        int dataLength = this.ecgDataList.length;
        float totalPart = totalDuration / 10.0f;
        float dataFactor = (dataLength / totalPart);
        float updatedTotalDuration = getUpdatedSeconds( totalDuration , dataLength );
        // The totalPart factors cancel, leaving (totalDuration - covered seconds) / totalDuration.
        float extraTimeForEachPart = (totalDuration-updatedTotalDuration)*totalPart/ totalDuration/totalPart;
        int lastIndex = 0;
        // The int index is compared with the float part count. When totalDuration is not a
        // multiple of 10 (25 s gives 2.5 parts), no index equals it, so only whole parts are
        // produced and none takes the remainder.
        for( int i=1; i<=totalPart; i++ ){
            int newLength;
            if ( i == totalPart ){
                newLength = dataLength - lastIndex;
            }else {
                newLength = (int) Math.ceil(dataFactor * (1 + extraTimeForEachPart));
                lastIndex += newLength;
            }
            returnList.add(newLength);
        }
        return returnList;
    }

    private void setMinMaxData(double[] ecgDataList) {
        // Copies the samples into ecgDataList first because the sort below reorders the caller's
        // array in place.
        this.ecgDataList = new double[ecgDataList.length];
        this.ecgDataList = Arrays.copyOf(ecgDataList, ecgDataList.length);
        Arrays.sort(ecgDataList);
        minValue = ecgDataList[0];
        maxValue = ecgDataList[ecgDataList.length - 1];
        //ADD some data on top for better bottom view
        yMaxValue = (int) Math.max(Math.abs(minValue) * 2.5,
                Math.max(1, Math.ceil(Math.max(Math.abs(minValue), Math.abs(maxValue)))));
        // Example: min -0.4 and max 1.2 give max(1.0, 2) = 2, so yMaxValue 2, yMinValue -2 and
        // totalMV 4. The int cast truncates, so a result of 2.5 also gives 2.
        yMinValue = yMaxValue * -1;
        // totalMV is twice yMaxValue, so a value of 0 lands on the vertical middle of the grid.
        totalMV = yMaxValue - yMinValue;
    }

    /**
     * Scales an export part from the whole recording rather than from the part. ecgDataList
     * becomes the part to draw, while the peak is the largest absolute value across
     * ecgDataSortAllVal, so every part shares one scale.
     */
    private void setMinMaxData(ArrayList<double[]> allPart, double ecgDataList[]) {
        this.ecgDataList = new double[ecgDataList.length];
        this.ecgDataList = Arrays.copyOf(ecgDataList, ecgDataList.length);


        double[] sortList = new double[ecgDataSortAllVal.length];
        for (int i = 0; i < ecgDataSortAllVal.length; i++)
            sortList[i] = Math.abs(ecgDataSortAllVal[i]);
        Arrays.sort(sortList);
        minValue = sortList[0];
        maxValue = sortList[sortList.length - 1];
        //ADD some data on top for better bottom view
        yMaxValue = (int) Math.max(maxValue + (maxValue / 4.5), Math.max(1, Math.ceil(maxValue)));
        // A peak of 1.8 gives max(1.8 + 0.4, 2) = 2.2, truncated to yMaxValue 2; a peak of 3.6
        // gives max(4.4, 4), truncated to 4.
        yMinValue = yMaxValue * -1;
        totalMV = yMaxValue - yMinValue;
    }

    /*draw graph of part graph, in export*/
    public void drawGraphOf10Sec(float width, float height, float xStartAxis, float yStartAxis, int graphPart) {
        // Export entry point per part: the origin must be stored before setWidthHeight, which in
        // export keeps startX and startY and sizes the grid from them.
        this.graphPart = graphPart;
        this.startX = xStartAxis;
        this.startY = yStartAxis;
        try {
            // The part is selected only when all totalDuration / 10 parts exist; otherwise the
            // previous data and scale stay in place.
            if (ECGExportDataList != null && ECGExportDataList.size() >= (totalDuration / 10)) {
                setMinMaxData(ECGExportDataList, ECGExportDataList.get(graphPart));
            }
            setWidthHeight(width, height);
        } catch (Exception ex) {
            log.error(TAG + " drawGraphOf10Sec - error:" + Log.getStackTraceString(ex));
        }
    }

    /**
     * Stores mode, device and length before parsing, because getData and setECGData both branch on
     * deviceId and isForExport. Negative device ids fall back to BM93 and negative durations to 30
     * s.
     */
    public void setRawData(int deviceId, int duration, String ECGDataList, boolean isForExport, ChartProperty chartProperty) {
        this.deviceId = deviceId < 0 ? Enumeration.Device.BM93.getValue() : deviceId;
        this.totalSec = duration < 0 ? 30 : duration;
        this.totalDuration = duration < 0 ? 30 : duration;
        this.isForExport = isForExport;
        this.chartProperty = chartProperty;
        // Export shows 10 s per part with 1 px grid and curve; on screen the grid is 1 px and the
        // curve 5 px.
        if (isForExport) {
            this.totalSec = 10;
            squareLineWidth = curveLineWidth = 1f;
        } else {
            squareLineWidth = 1f;
            curveLineWidth = 5f;
        }
        try {
            setECGData(getData(ECGDataList));
        } catch (Exception ex) {
            log.error(TAG + " setRawData - error:" + Log.getStackTraceString(ex));
        }
    }

    public void setRawData(Canvas canvas, int deviceId, int duration, String ECGDataList, boolean isForExport,
                           ChartProperty chartProperty, int squarePerSec, int gridScale) {
        // The canvas is kept for onDraw, which draws onto it in export.
        this.canvas = canvas;
        this.squarePerSec = squarePerSec;
        // grid scale 5, 10 or 20 mm sets the number of vertical squares
        if (gridScale == com.obbetia.connect.healthmanager.core.util.Enumeration.EcgGraphScale.YAxis5mm.getValue())
            defaultDisplaySquarePortrait = 15;
        else if (gridScale == com.obbetia.connect.healthmanager.core.util.Enumeration.EcgGraphScale.YAxis10mm.getValue())
            defaultDisplaySquarePortrait = 30;
        else if (gridScale == com.obbetia.connect.healthmanager.core.util.Enumeration.EcgGraphScale.YAxis20mm.getValue())
            defaultDisplaySquarePortrait = 60;
        // Delegating last lets the square count chosen above stand, since the five-argument
        // setRawData does not change it.
        setRawData(deviceId, duration, ECGDataList, isForExport, chartProperty);
    }

    /**
     * Decodes pairs of comma-separated numbers into one value each. The second entry of a pair is
     * the high byte and the first the low byte of a signed 16-bit integer, read big-endian by
     * BigInteger. Entries "16, 1" give bytes {1, 16}, that is 272. An odd last entry is ignored.
     */
    private double[] filterECGData(String ECGData) {
        String[] commaSeparatedArray = ECGData.replace("[", "").replace("]", "").trim().split(",");
        // make double array with half of dataArray length
        double[] filterVal = new double[commaSeparatedArray.length / 2];
        for (int i = 0, j = 0; i < commaSeparatedArray.length - 1; i = i + 2) {
            // Casting to byte keeps the low 8 bits, so 200 becomes -56 and 255 becomes -1.
            byte[] bytesArr = {(byte) Double.parseDouble(commaSeparatedArray[i + 1]),
                    (byte) Double.parseDouble(commaSeparatedArray[i])};
            BigInteger integerVal = new BigInteger(bytesArr);
            // Maps the integer with PhysicalMin, DigitalMin and sense, then divides the result by
            // 1000.
            double normalizedVal = PhysicalMin + (integerVal.intValue() - DigitalMin) * sense;
            filterVal[j] = normalizedVal / 1000;
            j++;
        }
        log.debug(TAG + " :  ECG After first time filter(NormalizedValue) Data length : " + filterVal.length + " Data ==> " + Arrays.toString(commaSeparatedArray));
        return filterVal;
    }

    /**
     * Parses the bracketed, comma-separated list. For BM93 the result always has getEcgCount()
     * entries, padded with 0 or cut off. For other devices it has one entry per token, and an
     * empty string gives an empty array that setECGData ignores.
     */
    private double[] getData(String ECGData) {
        String[] splittedArray = TextUtils.isEmpty(ECGData) ? new String[0] : ECGData.replace("[", "").replace("]", "").replace(", ", ",").replace(" ,", ",").trim().split(",");
        int totalCount = (deviceId == Enumeration.Device.BM93.getValue()) ? ECGUtilities.ECGDevices.BM93.getEcgCount() : (splittedArray.length);
        double[] dataArray = new double[totalCount];
        try {
            // A token that fails to parse ends the loop; the error is logged and that entry and
            // all later ones stay 0.
            for (int i = 0; i < totalCount; i++)
                dataArray[i] = splittedArray.length > i ? Double.parseDouble(splittedArray[i]) : 0;
        } catch (Exception ex) {
            HMLogger.writeErrorLogs(context, HMLogger.LoggerFileType.ECGLog, TAG + " getData - error: ", ex, true);
        }
        return dataArray;
    }

    /**
     * Subtracts a local mean from every sample. The window runs from i - range up to but not
     * including i + range, clipped at the ends, so [1, 2, 3, 4] with range 1 gives [0, 0.5, 0.5,
     * 0.5]. A range of 0 leaves the window empty and gives 0.0 / 0 = NaN for each sample.
     */
    public double[] ConvertToAverageObservation(double[] arr, int range) {
        double[] newArr = new double[arr.length];
        for (int i = 0; i < arr.length; i++) {
            double sum = 0.0;
            int count = 0;
            for (int rangeIndex = i - range; rangeIndex < i + range; rangeIndex++) {
                // Skip indexes outside the array
                if (rangeIndex < 0 || rangeIndex >= arr.length)
                    continue;

                sum += arr[rangeIndex];
                count++;
            }
            newArr[i] = arr[i] - sum / count;
        }
        log.debug(TAG + " :  ECG After 2nd time filter(ConvertToAverageObservation) Data length : " + newArr.length + "  Data  ==> " + Arrays.toString(newArr));
        return newArr;
    }

    /*FIR filter*/
    private void fir_init() {
        // Starting a filter run only clears the shared history, so the coefficients must be loaded
        // separately with setCoefficient.
        fir_reset();
    }

    /**
     * Clears every slot so the filter starts from silence; outputs before LENGTH inputs see zeros
     * in the unfilled slots.
     */
    private void fir_reset() {
        for (int i = 0; i < LENGTH; i++) {
            g_buffer[i] = 0;
        }

        g_buffer_index = 0;
    }

    /**
     * Stores the new sample at the next ring position and returns the sum of g_coefficients[k]
     * times the sample k steps back. t walks backwards and wraps from -1 to LENGTH - 1, and
     * samples older than LENGTH steps are overwritten.
     */
    private double fir_process(double in) {
        int i;
        double t, y = 0;

        g_buffer_index = (g_buffer_index + 1) % LENGTH;
        g_buffer[g_buffer_index] = in;

        t = g_buffer_index;

        for (i = 0; i < LENGTH; i++) {
            y += g_coefficients[i] * g_buffer[(int) t];
            t = t - 1;
            if (t < 0)
                t += LENGTH;
        }

        return y;
    }

    /**
     * Constant 500 samples; setECGData uses it both to prime and to flush the filter.
     */
    private int fir_get_delay() {
        return (DEFAULT_DELAY_IN_SAMPLES);
    }

    /**
     * Returns the seconds the samples cover at 500 per second: each branch reduces to listLength /
     * 500, so 14000 samples give 28.0. The tiers only decide whether a length is accepted; beyond
     * 60000 samples, or with totalSec above 120, the result is 0.
     */
    private float getUpdatedSeconds(int totalSec, int listLength) {
        if (totalSec > 0 && totalSec <= 30 && listLength <= (500 * 30))
            return ((float) (listLength * 30) / (500 * 30));
        else if (totalSec <= 60 && listLength <= (500 * 60))
            return ((float) (listLength * 60) / (500 * 60));
        else if (totalSec <= 90 && listLength <= (500 * 90))
            return ((float) (listLength * 90) / (500 * 90));
        else if (totalSec <= 120 && listLength <= (500 * 120))
            return ((float) (listLength * 120) / (500 * 120));
        return 0;
    }


    /**
     * Spreads indexes evenly across the given width from startX; a zero length returns startX.
     */
    private double getXAxisPlotCoOrdinate(float data, int listLength, float ecgGraphWidth) {
        if (listLength > 0)
            return data * (ecgGraphWidth / ((float) listLength)) + startX;
        return startX;
    }


    /**
     * Loads the fixed coefficient table read by fir_process, entry k weighting the input k samples
     * old.
     */
    private void setCoefficient() {
        g_coefficients = new double[]{-4.4898133428e-06, -5.9734254928e-06, -3.9178289055e-06, 1.6630336073e-06, 1.01607085273e-05, 2.04149363322e-05,
                3.08473602002e-05, 3.9673454858e-05, 4.51674838265e-05, 4.5945870744e-05, 4.12294428054e-05, 3.10454872422e-05, 1.63366236512e-05,
                -1.045491207e-06, -1.84690003067e-05, -3.27643071362e-05, -4.05554784875e-05, -3.86428732393e-05, -2.43908578215e-05, 3.9280562125e-06,
                4.68774441931e-05, 0.0001037244624395, 0.0001724507781445, 0.0002499094560773, 0.0003321120487981, 0.0004146136639659, 0.0004929513106562,
                0.0005630840293391, 0.000621783100661, 0.000666927033238, 0.0006976681869169, 0.0007144541621262, 0.000718905301885, 0.0007135673932084,
                0.0007015735930554, 0.0006862598237638, 0.0006707821337661, 0.0006577823791173, 0.0006491405001074, 0.0006458388892285, 0.0006479487227608,
                0.0006547318464692, 0.000664837081237, 0.0006765585804865, 0.0006881175188207, 0.0006979275900822, 0.0007048094190849, 0.0007081281694051,
                0.0007078408808552, 0.0007044535412655, 0.0007054676812162, 0.0007064112535546, 0.0007072838520093, 0.0007080850746711, 0.0007088145240335,
                0.0007094718070336, 0.0007100565350928, 0.0007105683241564, 0.0007110067947336, 0.0007113715719371, 0.0007116622855218, 0.0007118785699242,
                0.0007120200643003, 0.0007120864125642, 0.0007120772634256, 0.0007119922704277, 0.0007118310919839, 0.0007115933914149, 0.0007112788369849,
                0.0007108871019382, 0.0007104178645345, 0.0007098708080843, 0.0007092456209842, 0.0007085419967516, 0.0007077596340587, 0.0007068982367666,
                0.0007059575139591, 0.0007049371799754, 0.0007038369544433, 0.0007026565623115, 0.0007013957338818, 0.0007000542048403, 0.0006986317162892,
                0.0006971280147773, 0.0006955428523307, 0.0006938759864825, 0.000692127180303, 0.0006902962024285, 0.0006883828270903, 0.000686386834143,
                0.000684308009093, 0.0006821461431252, 0.0006799010331311, 0.0006775724817349, 0.0006751602973201, 0.0006726642940555, 0.0006700842919202,
                0.0006674201167292, 0.0006646716001573, 0.0006618385797641, 0.0006589208990169, 0.0006559184073144, 0.0006528309600093, 0.000649658418431,
                0.0006464006499069, 0.0006430575277844, 0.0006396289314517, 0.0006361147463582, 0.0006325148640348, 0.0006288291821135, 0.0006250576043461,
                0.0006212000406236, 0.0006172564069937, 0.0006132266256791, 0.0006091106250944, 0.000604908339863, 0.0006006197108335, 0.0005962446850952,
                0.0005917832159938, 0.0005872352631463, 0.0005826007924549, 0.0005778797761214, 0.0005730721926604, 0.0005681780269121, 0.0005631972700549,
                0.0005581299196172, 0.000552975979489, 0.0005477354599327, 0.0005424083775934, 0.0005369947555093, 0.0005314946231206, 0.0005259080162788,
                0.000520234977255, 0.0005144755547478, 0.0005086298038909, 0.0005026977862597, 0.0004966795698782, 0.0004905752292244, 0.0004843848452361,
                0.0004781085053153, 0.0004717463033333, 0.0004652983396337, 0.0004587647210366, 0.0004521455608408, 0.0004454409788264, 0.0004386511012565,
                0.0004317760608787, 0.0004248159969256, 0.0004177710551153, 0.0004106413876508, 0.0004034271532198, 0.0003961285169926, 0.0003887456506212,
                0.0003812787322361, 0.0003737279464441, 0.0003660934843247, 0.0003583755434259, 0.0003505743277604, 0.0003426900478001, 0.0003347229204709,
                0.0003266731691469, 0.0003185410236435, 0.0003103267202107, 0.0003020305015254, 0.0002936526166835, 0.0002851933211911, 0.0002766528769556,
                0.000268031552276, 0.0002593296218328, 0.0002505473666773, 0.0002416850742206, 0.0002327430382215, 0.0002237215587748, 0.0002146209422982,
                0.0002054415015192, 0.0001961835554614, 0.0001868474294301, 0.0001774334549977, 0.0001679419699881, 0.0001583733184612, 0.0001487278506963,
                0.0001390059231756, 0.0001292078985665, 0.000119334145704, 0.0001093850395722, 9.93609612853e-05, 8.92622980686e-05, 7.90894432384e-05,
                6.88427961814e-05, 5.85227623342e-05, 4.81297531618e-05, 3.76641861354e-05, 2.71264847105e-05, 1.65170783035e-05, 5.8364022687e-06,
                -4.9151021255e-06, -1.57369877216e-05, -2.6628801497e-05, -3.75900845901e-05, -4.86203723257e-05, -5.97191942415e-05, -7.08860741147e-05,
                -8.21205299897e-05, -9.34220742055e-05, -0.000104790213424, -0.0001162244486592, -0.0001277242753055, -0.0001392891831683, -0.0001509186564935,
                -0.0001626121739987, -0.0001743692089036, -0.0001861892289621, -0.0001980716964942, -0.0002100160684182, -0.0002220217962842, -0.0002340883263067,
                -0.0002462150993992, -0.0002584015512081, -0.0002706471121473, -0.000282951207434, -0.0002953132571237, -0.0003077326761465, -0.0003202088743438,
                -0.0003327412565048, -0.0003453292224044, -0.0003579721668408, -0.0003706694796736, -0.0003834205458627, -0.000396224745507, -0.0004090814538846,
                -0.0004219900414921, -0.000434949874085, -0.000447960312719, -0.0004610207137903, -0.000474130429078, -0.0004872888057855, -0.0005004951865831,
                -0.0005137489096507, -0.0005270493087209, -0.0005403957131227, -0.0005537874478253, -0.0005672238334823, -0.0005807041864767, -0.0005942278189657,
                -0.0006077940389262, -0.0006214021502006, -0.000635051452543, -0.0006487412416657, -0.0006624708092861, -0.0006762394431741, -0.0006900464271994,
                -0.0007038910413795, -0.0007177725619283, -0.0007316902613043, -0.00074564340826, -0.0007596312678907, -0.0007736531016846, -0.0007877081675725,
                -0.0008017957199781, -0.0008159150098687, -0.0008300652848058, -0.0008442457889968, -0.0008584557633462, -0.0008726944455075, -0.0008869610699351,
                -0.0009012548679372, -0.0009155750677283, -0.0009299208944817, -0.0009442915703837, -0.0009586863146864, -0.0009731043437618, -0.0009875448711559,
                -0.0010020071076432, -0.001016490261281, -0.0010309935374645, -0.0010455161389818, -0.0010600572660696, -0.0010746161164684, -0.0010891918854785,
                -0.0011037837660163, -0.0011183909486705, -0.0011330126217585, -0.0011476479713834, -0.001162296181491, -0.0011769564339267, -0.0011916279084934,
                -0.0012063097830087, -0.001221001233363, -0.0012357014335773, -0.0012504095558616, -0.0012651247706732, -0.0012798462467752, -0.0012945731512955,
                -0.0013093046497854, -0.0013240399062789, -0.001338778083352, -0.001353518342182, -0.0013682598426068, -0.0013830017431854, -0.0013977432012568,
                -0.0014124833730007, -0.0014272214134974, -0.001441956476788, -0.0014566877159346, -0.0014714142830815, -0.0014861353295151, -0.0015008500057248,
                -0.0015155574614642, -0.0015302568458115, -0.0015449473072311, -0.0015596279936342, -0.0015742980524403, -0.0015889566306386, -0.001603602874849,
                -0.0016182359313839, -0.0016328549463095, -0.0016474590655074, -0.0016620474347363, -0.0016766191996938, -0.0016911735060776, -0.001705709499648,
                -0.0017202263262892, -0.0017347231320712, -0.0017491990633118, -0.0017636532666385, -0.0017780848890503, -0.0017924930779795, -0.0018068769813539,
                -0.0018212357476587, -0.0018355685259982, -0.0018498744661577, -0.0018641527186659, -0.001878402434856, -0.0018926227669284, -0.0019068128680119,
                -0.0019209718922257, -0.0019350989947412, -0.0019491933318439, -0.0019632540609947, -0.0019772803408918, -0.0019912713315321, -0.0020052261942729,
                -0.0020191440918932, -0.002033024188655, -0.0020468656503647, -0.0020606676444344, -0.0020744293399427, -0.002088149907696, -0.0021018285202895,
                -0.0021154643521677, -0.0021290565796852, -0.0021426043811677, -0.002156106936972, -0.0021695634295465, -0.0021829730434917, -0.0021963349656199,
                -0.0022096483850157, -0.0022229124930952, -0.0022361264836662, -0.0022492895529875, -0.0022624008998283, -0.0022754597255276, -0.002288465234053,
                -0.0023014166320596, -0.002314313128949, -0.0023271539369276, -0.0023399382710649, -0.0023526653493519, -0.0023653343927587, -0.0023779446252927,
                -0.0023904952740557, -0.0024029855693018, -0.002415414744494, -0.0024277820363614, -0.002440086684956, -0.0024523279337088, -0.0024645050294865,
                -0.0024766172226472, -0.0024886637670963, -0.002500643920342, -0.0025125569435504, -0.0025244021016009, -0.0025361786631407, -0.0025478859006393,
                -0.0025595230904427, -0.0025710895128275, -0.0025825844520547, -0.0025940071964226, -0.0026053570383204, -0.0026166332742811, -0.0026278352050333,
                -0.0026389621355545, -0.002650013375122, -0.0026609882373654, -0.0026718860403173, -0.0026827061064646, -0.0026934477627991, -0.002704110340868,
                -0.0027146931768236, -0.0027251956114735, -0.0027356169903295, -0.0027459566636568, -0.0027562139865228, -0.0027663883188453, -0.0027764790254406,
                -0.002786485476071, -0.002796407045492, -0.0028062431134996, -0.0028159930649764, -0.002825656289938, -0.0028352321835788, -0.0028447201463172,
                -0.002854119583841, -0.0028634299071518, -0.0028726505326093, -0.002881780881975, -0.0028908203824561, -0.0028997684667483, -0.0029086245730783,
                -0.0029173881452464, -0.0029260586326682, -0.0029346354904159, -0.0029431181792595, -0.0029515061657076, -0.0029597989220468, -0.0029679959263824,
                -0.0029760966626771, -0.0029841006207899, -0.0029920072965151, -0.0029998161916195, -0.0030075268138804, -0.0030151386771229, -0.0030226513012561,
                -0.0030300642123095, -0.003037376942469, -0.0030445890301118, -0.0030517000198415, -0.0030587094625222, -0.0030656169153127, -0.0030724219417,
                -0.0030791241115316, -0.0030857230010489, -0.0030922181929185, -0.003098609276264, -0.0031048958466971, -0.003111077506348, -0.0031171538638954,
                -0.0031231245345964, -0.0031289891403155, -0.0031347473095526, -0.003140398677472, -0.0031459428859293, -0.0031513795834988, -0.0031567084255001,
                -0.0031619290740239, -0.0031670411979578, -0.0031720444730113, -0.0031769385817403, -0.0031817232135711, -0.0031863980648241, -0.0031909628387365,
                -0.0031954172454849, -0.0031997610022072, -0.0032039938330241, -0.00320811546906, -0.0032121256484632, -0.0032160241164258, -0.003219810625203,
                -0.003223484934132, -0.0032270468096501, -0.0032304960253123, -0.0032338323618086, -0.0032370556069805, -0.0032401655558374, -0.0032431620105715,
                -0.0100587814307855, -0.0054730392023976, -9.71901074106e-05, 0.0052361169886065, 0.0096254375064587, 0.0122376951470031, 0.0124459172708362,
                0.0099470325117069, 0.0048409945969993, -0.0023429013332142, -0.0106797705477219, -0.0189419854657012, -0.0257416879173095, -0.0297060662522207,
                -0.0296631125208382, -0.0248131128357733, -0.0148620241513152, -9.71262570715e-05, 0.0186075914801199, 0.039859855003483, 0.0618851723022208,
                0.0827152591464957, 0.1004062943801878, 0.1132601176603142, 0.1200206484563426, 0.1200206484563426, 0.1132601176603142, 0.1004062943801878,
                0.0827152591464957, 0.0618851723022208, 0.039859855003483, 0.0186075914801199, -9.71262570715e-05, -0.0148620241513152, -0.0248131128357733,
                -0.0296631125208382, -0.0297060662522207, -0.0257416879173095, -0.0189419854657012, -0.0106797705477219, -0.0023429013332142, 0.0048409945969993,
                0.0099470325117069, 0.0124459172708362, 0.0122376951470031, 0.0096254375064587, 0.0052361169886065, -9.71901074106e-05, -0.0054730392023976,
                -0.0100587814307855, -0.0032431620105715, -0.0032401655558374, -0.0032370556069805, -0.0032338323618086, -0.0032304960253123, -0.0032270468096501,
                -0.003223484934132, -0.003219810625203, -0.0032160241164258, -0.0032121256484632, -0.00320811546906, -0.0032039938330241, -0.0031997610022072,
                -0.0031954172454849, -0.0031909628387365, -0.0031863980648241, -0.0031817232135711, -0.0031769385817403, -0.0031720444730113, -0.0031670411979578,
                -0.0031619290740239, -0.0031567084255001, -0.0031513795834988, -0.0031459428859293, -0.003140398677472, -0.0031347473095526, -0.0031289891403155,
                -0.0031231245345964, -0.0031171538638954, -0.003111077506348, -0.0031048958466971, -0.003098609276264, -0.0030922181929185, -0.0030857230010489,
                -0.0030791241115316, -0.0030724219417, -0.0030656169153127, -0.0030587094625222, -0.0030517000198415, -0.0030445890301118, -0.003037376942469,
                -0.0030300642123095, -0.0030226513012561, -0.0030151386771229, -0.0030075268138804, -0.0029998161916195, -0.0029920072965151, -0.0029841006207899,
                -0.0029760966626771, -0.0029679959263824, -0.0029597989220468, -0.0029515061657076, -0.0029431181792595, -0.0029346354904159, -0.0029260586326682,
                -0.0029173881452464, -0.0029086245730783, -0.0028997684667483, -0.0028908203824561, -0.002881780881975, -0.0028726505326093, -0.0028634299071518,
                -0.002854119583841, -0.0028447201463172, -0.0028352321835788, -0.002825656289938, -0.0028159930649764, -0.0028062431134996, -0.002796407045492,
                -0.002786485476071, -0.0027764790254406, -0.0027663883188453, -0.0027562139865228, -0.0027459566636568, -0.0027356169903295, -0.0027251956114735,
                -0.0027146931768236, -0.002704110340868, -0.0026934477627991, -0.0026827061064646, -0.0026718860403173, -0.0026609882373654, -0.002650013375122,
                -0.0026389621355545, -0.0026278352050333, -0.0026166332742811, -0.0026053570383204, -0.0025940071964226, -0.0025825844520547, -0.0025710895128275,
                -0.0025595230904427, -0.0025478859006393, -0.0025361786631407, -0.0025244021016009, -0.0025125569435504, -0.002500643920342, -0.0024886637670963,
                -0.0024766172226472, -0.0024645050294865, -0.0024523279337088, -0.002440086684956, -0.0024277820363614, -0.002415414744494, -0.0024029855693018,
                -0.0023904952740557, -0.0023779446252927, -0.0023653343927587, -0.0023526653493519, -0.0023399382710649, -0.0023271539369276, -0.002314313128949,
                -0.0023014166320596, -0.002288465234053, -0.0022754597255276, -0.0022624008998283, -0.0022492895529875, -0.0022361264836662, -0.0022229124930952,
                -0.0022096483850157, -0.0021963349656199, -0.0021829730434917, -0.0021695634295465, -0.002156106936972, -0.0021426043811677, -0.0021290565796852,
                -0.0021154643521677, -0.0021018285202895, -0.002088149907696, -0.0020744293399427, -0.0020606676444344, -0.0020468656503647, -0.002033024188655,
                -0.0020191440918932, -0.0020052261942729, -0.0019912713315321, -0.0019772803408918, -0.0019632540609947, -0.0019491933318439, -0.0019350989947412,
                -0.0019209718922257, -0.0019068128680119, -0.0018926227669284, -0.001878402434856, -0.0018641527186659, -0.0018498744661577, -0.0018355685259982,
                -0.0018212357476587, -0.0018068769813539, -0.0017924930779795, -0.0017780848890503, -0.0017636532666385, -0.0017491990633118, -0.0017347231320712,
                -0.0017202263262892, -0.001705709499648, -0.0016911735060776, -0.0016766191996938, -0.0016620474347363, -0.0016474590655074, -0.0016328549463095,
                -0.0016182359313839, -0.001603602874849, -0.0015889566306386, -0.0015742980524403, -0.0015596279936342, -0.0015449473072311, -0.0015302568458115,
                -0.0015155574614642, -0.0015008500057248, -0.0014861353295151, -0.0014714142830815, -0.0014566877159346, -0.001441956476788, -0.0014272214134974,
                -0.0014124833730007, -0.0013977432012568, -0.0013830017431854, -0.0013682598426068, -0.001353518342182, -0.001338778083352, -0.0013240399062789,
                -0.0013093046497854, -0.0012945731512955, -0.0012798462467752, -0.0012651247706732, -0.0012504095558616, -0.0012357014335773, -0.001221001233363,
                -0.0012063097830087, -0.0011916279084934, -0.0011769564339267, -0.001162296181491, -0.0011476479713834, -0.0011330126217585, -0.0011183909486705,
                -0.0011037837660163, -0.0010891918854785, -0.0010746161164684, -0.0010600572660696, -0.0010455161389818, -0.0010309935374645, -0.001016490261281,
                -0.0010020071076432, -0.0009875448711559, -0.0009731043437618, -0.0009586863146864, -0.0009442915703837, -0.0009299208944817, -0.0009155750677283,
                -0.0009012548679372, -0.0008869610699351, -0.0008726944455075, -0.0008584557633462, -0.0008442457889968, -0.0008300652848058, -0.0008159150098687,
                -0.0008017957199781, -0.0007877081675725, -0.0007736531016846, -0.0007596312678907, -0.00074564340826, -0.0007316902613043, -0.0007177725619283,
                -0.0007038910413795, -0.0006900464271994, -0.0006762394431741, -0.0006624708092861, -0.0006487412416657, -0.000635051452543, -0.0006214021502006,
                -0.0006077940389262, -0.0005942278189657, -0.0005807041864767, -0.0005672238334823, -0.0005537874478253, -0.0005403957131227, -0.0005270493087209,
                -0.0005137489096507, -0.0005004951865831, -0.0004872888057855, -0.000474130429078, -0.0004610207137903, -0.000447960312719, -0.000434949874085,
                -0.0004219900414921, -0.0004090814538846, -0.000396224745507, -0.0003834205458627, -0.0003706694796736, -0.0003579721668408, -0.0003453292224044,
                -0.0003327412565048, -0.0003202088743438, -0.0003077326761465, -0.0002953132571237, -0.000282951207434, -0.0002706471121473, -0.0002584015512081,
                -0.0002462150993992, -0.0002340883263067, -0.0002220217962842, -0.0002100160684182, -0.0001980716964942, -0.0001861892289621, -0.0001743692089036,
                -0.0001626121739987, -0.0001509186564935, -0.0001392891831683, -0.0001277242753055, -0.0001162244486592, -0.000104790213424, -9.34220742055e-05,
                -8.21205299897e-05, -7.08860741147e-05, -5.97191942415e-05, -4.86203723257e-05, -3.75900845901e-05, -2.6628801497e-05, -1.57369877216e-05,
                -4.9151021255e-06, 5.8364022687e-06, 1.65170783035e-05, 2.71264847105e-05, 3.76641861354e-05, 4.81297531618e-05, 5.85227623342e-05,
                6.88427961814e-05, 7.90894432384e-05, 8.92622980686e-05, 9.93609612853e-05, 0.0001093850395722, 0.000119334145704, 0.0001292078985665,
                0.0001390059231756, 0.0001487278506963, 0.0001583733184612, 0.0001679419699881, 0.0001774334549977, 0.0001868474294301, 0.0001961835554614,
                0.0002054415015192, 0.0002146209422982, 0.0002237215587748, 0.0002327430382215, 0.0002416850742206, 0.0002505473666773, 0.0002593296218328,
                0.000268031552276, 0.0002766528769556, 0.0002851933211911, 0.0002936526166835, 0.0003020305015254, 0.0003103267202107, 0.0003185410236435,
                0.0003266731691469, 0.0003347229204709, 0.0003426900478001, 0.0003505743277604, 0.0003583755434259, 0.0003660934843247, 0.0003737279464441,
                0.0003812787322361, 0.0003887456506212, 0.0003961285169926, 0.0004034271532198, 0.0004106413876508, 0.0004177710551153, 0.0004248159969256,
                0.0004317760608787, 0.0004386511012565, 0.0004454409788264, 0.0004521455608408, 0.0004587647210366, 0.0004652983396337, 0.0004717463033333,
                0.0004781085053153, 0.0004843848452361, 0.0004905752292244, 0.0004966795698782, 0.0005026977862597, 0.0005086298038909, 0.0005144755547478,
                0.000520234977255, 0.0005259080162788, 0.0005314946231206, 0.0005369947555093, 0.0005424083775934, 0.0005477354599327, 0.000552975979489,
                0.0005581299196172, 0.0005631972700549, 0.0005681780269121, 0.0005730721926604, 0.0005778797761214, 0.0005826007924549, 0.0005872352631463,
                0.0005917832159938, 0.0005962446850952, 0.0006006197108335, 0.000604908339863, 0.0006091106250944, 0.0006132266256791, 0.0006172564069937,
                0.0006212000406236, 0.0006250576043461, 0.0006288291821135, 0.0006325148640348, 0.0006361147463582, 0.0006396289314517, 0.0006430575277844,
                0.0006464006499069, 0.000649658418431, 0.0006528309600093, 0.0006559184073144, 0.0006589208990169, 0.0006618385797641, 0.0006646716001573,
                0.0006674201167292, 0.0006700842919202, 0.0006726642940555, 0.0006751602973201, 0.0006775724817349, 0.0006799010331311, 0.0006821461431252,
                0.000684308009093, 0.000686386834143, 0.0006883828270903, 0.0006902962024285, 0.000692127180303, 0.0006938759864825, 0.0006955428523307, 0.0006971280147773,
                0.0006986317162892, 0.0007000542048403, 0.0007013957338818, 0.0007026565623115, 0.0007038369544433, 0.0007049371799754, 0.0007059575139591,
                0.0007068982367666, 0.0007077596340587, 0.0007085419967516, 0.0007092456209842, 0.0007098708080843, 0.0007104178645345, 0.0007108871019382,
                0.0007112788369849, 0.0007115933914149, 0.0007118310919839, 0.0007119922704277, 0.0007120772634256, 0.0007120864125642, 0.0007120200643003,
                0.0007118785699242, 0.0007116622855218, 0.0007113715719371, 0.0007110067947336, 0.0007105683241564, 0.0007100565350928, 0.0007094718070336,
                0.0007088145240335, 0.0007080850746711, 0.0007072838520093, 0.0007064112535546, 0.0007054676812162, 0.0007044535412655, 0.0007078408808552,
                0.0007081281694051, 0.0007048094190849, 0.0006979275900822, 0.0006881175188207, 0.0006765585804865, 0.000664837081237, 0.0006547318464692,
                0.0006479487227608, 0.0006458388892285, 0.0006491405001074, 0.0006577823791173, 0.0006707821337661, 0.0006862598237638, 0.0007015735930554,
                0.0007135673932084, 0.000718905301885, 0.0007144541621262, 0.0006976681869169, 0.000666927033238, 0.000621783100661, 0.0005630840293391,
                0.0004929513106562, 0.0004146136639659, 0.0003321120487981, 0.0002499094560773, 0.0001724507781445, 0.0001037244624395, 4.68774441931e-05,
                3.9280562125e-06, -2.43908578215e-05, -3.86428732393e-05, -4.05554784875e-05, -3.27643071362e-05, -1.84690003067e-05, -1.045491207e-06,
                1.63366236512e-05, 3.10454872422e-05, 4.12294428054e-05, 4.5945870744e-05, 4.51674838265e-05, 3.9673454858e-05, 3.08473602002e-05,
                2.04149363322e-05, 1.01607085273e-05, 1.6630336073e-06, -3.9178289055e-06, -5.9734254928e-06, -4.4898133428e-06};
    }

    /*
     * set y zoom data
     * */
    private void setYZoomData(float zoomFactor) {
        // Scales square count and value range by the factor, truncating each to int. With 50
        // squares, yMaxValue 2 and factor 1.5, that gives 75 squares, yMaxValue 3, yMinValue -3
        // and totalMV 6.
        defaultDisplaySquarePortrait = (int) (defaultDisplaySquarePortrait * zoomFactor);
        yMaxValue = (int) (yMaxValue * zoomFactor);
        yMinValue = yMaxValue * -1;
        totalMV = yMaxValue - yMinValue;
    }

    /**
     * Must be set before each export part is drawn, since drewEcgData uses it to shorten only the
     * last BM96 part.
     */
    public void setCurrentEcgCurvePartForExport(int currentEcgCurvePartForExport) {
        noOfEcgCurvePart = currentEcgCurvePartForExport;
    }


    /**
     * Pairs a filtered value with its time; as an inner class each instance also holds a reference
     * to this view.
     */
    public class ECGGraphPlotingPoint {
        public double time;
        public double value;

        public ECGGraphPlotingPoint(double time, double value) {
            this.time = time;
            this.value = value;
        }
    }

    /**
     * Without this call, roundFloat leaves all sizes and labels unrounded.
     */
    public void setDecimalForTwoPrecision(DecimalFormat decimalFormatForTwoPrecision) {
        this.decimalFormatForTwoPrecision = decimalFormatForTwoPrecision;
    }

    public interface ECGGraphViewInterface {
        /**
         * Called after the graph has been drawn
         */
        void onDrawComplete(int totalSec, float graphWidth, float graphHeight, float squareHeight);
    }

    public interface ECGGraphViewInterfaceForOverview {
        /**
         * Called after the graph has been drawn, with the x positions of the second labels
         */
        void onDrawComplete(ArrayList<Float> listPoint, float graphWidth, float graphHeight, float squareHeight);
    }

    /**
     * Either callback may stay null; onDraw checks each before calling it.
     */
    public void setEcgGraphViewInterface(ECGGraphView.ECGGraphViewInterface ecgGraphViewInterface) {
        this.ecgGraphViewInterface = ecgGraphViewInterface;
    }

    public void setEcgGraphViewInterfaceForOverviewInterface(ECGGraphViewInterfaceForOverview ecgGraphViewInterfaceForOverview) {
        this.ecgGraphViewInterfaceForOverview = ecgGraphViewInterfaceForOverview;
    }


}
