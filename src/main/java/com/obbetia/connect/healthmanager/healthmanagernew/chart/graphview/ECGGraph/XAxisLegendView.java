/*
 * Draws a row of 1-based index labels along a graph's x axis, each centred on one of the x
 * positions passed in. setXAxisLegendData stores the positions, resizes the view, fixes the text
 * baseline and requests a redraw. onDraw then builds the paint and draws one label per position.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.graphview.ECGGraph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.obbetia.connect.healthmanager.R;

import java.util.ArrayList;

public class XAxisLegendView extends View {
    private Context context;
    private Paint paintXAxis;
    public Canvas canvas;
    private float yAxisPoint;
    private ArrayList<Float> xAxisLegendData;
    private GraphXAxisViewInterface ecgGraphViewInterface;

    public GraphXAxisViewInterface getEcgGraphViewInterface() {
        return ecgGraphViewInterface;
    }

    public void setEcgGraphViewInterface(GraphXAxisViewInterface ecgGraphViewInterface) {
        this.ecgGraphViewInterface = ecgGraphViewInterface;
    }

    public XAxisLegendView(Context context) {
        super(context);
    }

    public XAxisLegendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (context == null) {
            context = getContext();
        }
        // Layout can draw the view before any data has been set, so an unset list leaves the
        // legend empty.
        if (xAxisLegendData == null) {
            return;
        }
        this.canvas = canvas;
        paintXAxis = new Paint();
        paintXAxis.setTextAlign(Paint.Align.CENTER);
        paintXAxis.setTextSize(getResources().getDimensionPixelSize(R.dimen.dim12sp));
        paintXAxis.setColor(getResources().getColor(R.color.tabnavi_highlighted_O));
        drawXAxisLegend();
    }

    private void drawXAxisLegend() {
        for (int i = 0; i < xAxisLegendData.size(); i++) {
            Rect txtBounds = new Rect();
            // Labels count from 1, so the third position is labelled "3".
            String text = (i + 1) + "";
            paintXAxis.getTextBounds(text, 0, text.length(), txtBounds);
            setText(canvas, paintXAxis, text, xAxisLegendData.get(i), yAxisPoint);
        }
    }

    private void setText(Canvas canvas, Paint paint, String text, float x, float y) {
        canvas.drawText(text, x, y, paint);
    }

    /**
     * The view must already hold RelativeLayout.LayoutParams, or the cast throws. Width becomes
     * maxAxisPoint plus a dim14sp margin; for example, positions ending at 500 px give a width of
     * 500 plus that margin.
     */
    public void setXAxisLegendData(ArrayList<Float> xAxisLegendData, float maxAxisPoint) {
        this.xAxisLegendData = xAxisLegendData;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.width = (int) maxAxisPoint + getResources().getDimensionPixelSize(R.dimen.dim14sp);
        setLayoutParams(params);
        // The baseline is half the layout height by integer division, so a height of 41 gives 20.
        yAxisPoint = params.height / 2;
        invalidate();
    }

    public interface GraphXAxisViewInterface {
        public void onDrawComplete();
    }
}
