/*
 * Stand-in for AChartEngine (a patched fork; not served by any registry) that the old chart screens
 * use: a small working replacement with only the types and members they call. It keeps the series
 * and renderer settings it is given and draws them as lines, bars and annotation marks.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.CombinedXYChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.AnnotationSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomListener;
import org.achartengine.util.MathHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GraphicalView extends View {

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final boolean allBars;
    private final CombinedXYChart.XYCombinedChartDef[] types;
    private final List<PanListener> panListeners = new ArrayList<>();
    private final List<ZoomListener> zoomListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF plot = new RectF();
    private float lastTouchX = Float.NaN;

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
                  boolean allBars, CombinedXYChart.XYCombinedChartDef[] types) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.allBars = allBars;
        this.types = types;
    }

    public void repaint() {
        postInvalidate();
    }

    public void addPanListener(PanListener listener) {
        panListeners.add(listener);
    }

    /**
     * The two flags are ignored and this view never zooms or calls its zoom listeners, whereas
     * AChartEngine zooms by buttons or pinch when the renderer allows it and reports each zoom to
     * these listeners.
     */
    public void addZoomListener(ZoomListener listener, boolean onButtons, boolean onPinch) {
        zoomListeners.add(listener);
    }

    private boolean isBar(int seriesIndex) {
        if (types == null) {
            return allBars;
        }
        for (CombinedXYChart.XYCombinedChartDef def : types) {
            if (def != null && def.containsSeries(seriesIndex)) {
                // Only the "Bar" type is drawn as such; every other combined type, "Scatter" and
                // "Cubic" included, falls back to a plain line, unlike AChartEngine, which draws
                // each with its own chart.
                return "Bar".equals(def.getType());
            }
        }
        return false;
    }

    /** {xMin, xMax, yMin, yMax}: the renderer's axis range, or the data's where the renderer has none. */
    double[] range() {
        double[] r = {renderer.getXAxisMin(), renderer.getXAxisMax(), renderer.getYAxisMin(), renderer.getYAxisMax()};
        double[] data = {Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            boolean annotation = series instanceof AnnotationSeries;
            for (int i = 0; i < series.getItemCount(); i++) {
                data[0] = Math.min(data[0], series.getX(i));
                data[1] = Math.max(data[1], series.getX(i));
                if (!annotation) {
                    data[2] = Math.min(data[2], series.getY(i));
                    data[3] = Math.max(data[3], series.getY(i));
                }
            }
        }
        for (int i = 0; i < 4; i++) {
            if (Double.isNaN(r[i])) {
                r[i] = Math.abs(data[i]) == Double.MAX_VALUE ? (i % 2 == 0 ? 0 : 1) : data[i];
            }
        }
        if (r[1] <= r[0]) {
            r[1] = r[0] + 1;
        }
        if (r[3] <= r[2]) {
            r[3] = r[2] + 1;
        }
        return r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] m = renderer.getMargins();
        plot.set(m[1], m[0], getWidth() - m[3], getHeight() - m[2]);
        canvas.drawColor(renderer.getMarginsColor());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getBackgroundColor());
        canvas.drawRect(plot, paint);
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }
        double[] r = range();
        paint.setTextSize(renderer.getLabelsTextSize());
        drawLabels(canvas, r);
        canvas.save();
        canvas.clipRect(plot);
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            if (series instanceof AnnotationSeries) {
                if (renderer.isShowAnnotations()) {
                    drawAnnotations(canvas, series, r);
                }
                continue;
            }
            XYSeriesRenderer sr = s < renderer.getSeriesRendererCount() ? renderer.getSeriesRendererAt(s) : new XYSeriesRenderer();
            if (isBar(s)) {
                drawBars(canvas, series, sr, r);
            } else {
                drawLine(canvas, series, sr, r);
            }
        }
        canvas.restore();
    }

    private float toX(double x, double[] r) {
        return (float) (plot.left + (x - r[0]) / (r[1] - r[0]) * plot.width());
    }

    private float toY(double y, double[] r) {
        return (float) (plot.bottom - (y - r[2]) / (r[3] - r[2]) * plot.height());
    }

    private void drawLabels(Canvas canvas, double[] r) {
        paint.setStrokeWidth(1);
        for (Double x : renderer.getXTextLabelLocations()) {
            if (x < r[0] || x > r[1]) {
                continue;
            }
            float px = toX(x, r);
            if (renderer.isShowCustomTextGridX() || renderer.isShowGridX()) {
                paint.setColor(renderer.getGridColor());
                canvas.drawLine(px, plot.top, px, plot.bottom, paint);
            }
            paint.setColor(renderer.getXLabelsColor());
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(renderer.getXTextLabel(x), px, plot.bottom + paint.getTextSize() + 2, paint);
        }
        Map<Double, String> yText = renderer.getYTextLabels();
        List<Double> ys = yText.isEmpty() ? MathHelper.getLabels(r[2], r[3], renderer.getYLabels()) : new ArrayList<>(yText.keySet());
        for (Double y : ys) {
            if (y < r[2] || y > r[3]) {
                continue;
            }
            float py = toY(y, r);
            if (renderer.isShowGridY() || renderer.isShowCustomTextGridY()) {
                paint.setColor(renderer.getGridColor());
                canvas.drawLine(plot.left, py, plot.right, py, paint);
            }
            paint.setColor(renderer.getYLabelsColor());
            paint.setTextAlign(Paint.Align.RIGHT);
            String text = yText.isEmpty() ? (y == Math.rint(y) ? String.valueOf(y.longValue()) : String.valueOf(y)) : yText.get(y);
            canvas.drawText(text, plot.left - 2, py + paint.getTextSize() / 3, paint);
        }
    }

    private void drawLine(Canvas canvas, XYSeries series, XYSeriesRenderer sr, double[] r) {
        paint.setColor(sr.getColor());
        paint.setStrokeWidth(sr.getLineWidth());
        float prevX = 0;
        float prevY = 0;
        for (int i = 0; i < series.getItemCount(); i++) {
            float x = toX(series.getX(i), r);
            float y = toY(series.getY(i), r);
            if (i > 0) {
                canvas.drawLine(prevX, prevY, x, y, paint);
            }
            // Only CIRCLE gives a point marker; other PointStyle values such as X, SQUARE,
            // TRIANGLE or DIAMOND draw none, unlike AChartEngine, which draws each shape.
            if (sr.getPointStyle() == PointStyle.CIRCLE) {
                paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                canvas.drawCircle(x, y, renderer.getPointSize(), paint);
                paint.setStyle(Paint.Style.FILL);
            }
            prevX = x;
            prevY = y;
        }
    }

    private void drawBars(Canvas canvas, XYSeries series, XYSeriesRenderer sr, double[] r) {
        paint.setColor(sr.getColor());
        paint.setStyle(Paint.Style.FILL);
        float half = renderer.getBarWidth() > 0 ? renderer.getBarWidth() / 2
                : Math.max(2, plot.width() / Math.max(1, series.getItemCount()) / 3);
        float base = toY(Math.max(r[2], 0), r);
        for (int i = 0; i < series.getItemCount(); i++) {
            float x = toX(series.getX(i), r);
            float y = toY(series.getY(i), r);
            canvas.drawRect(x - half, Math.min(y, base), x + half, Math.max(y, base), paint);
        }
    }

    private void drawAnnotations(Canvas canvas, XYSeries series, double[] r) {
        paint.setStyle(Paint.Style.FILL);
        float radius = renderer.getAnnotationPointSize();
        for (int i = 0; i < series.getItemCount(); i++) {
            paint.setColor((int) series.getY(i));
            canvas.drawCircle(toX(series.getX(i), r), plot.top + radius, radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!renderer.isPanEnabled() || plot.width() <= 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!Float.isNaN(lastTouchX)) {
                    pan(lastTouchX - event.getX());
                    lastTouchX = event.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastTouchX = Float.NaN;
                for (PanListener listener : panListeners) {
                    listener.panFinished();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Moves the x range by the given pixels, within the pan limits, and tells the pan listeners. */
    void pan(float pixels) {
        double[] r = range();
        double shift = pixels / plot.width() * (r[1] - r[0]);
        double[] limits = renderer.getPanLimits();
        // Only the x limits in entries 0 and 1 are applied and the y range never pans, while
        // AChartEngine's pan limits also hold y bounds in entries 2 and 3 and it pans y when the
        // renderer enables that.
        if (limits != null && limits.length >= 2) {
            shift = Math.max(limits[0] - r[0], Math.min(limits[1] - r[1], shift));
        }
        renderer.setXAxisMin(r[0] + shift);
        renderer.setXAxisMax(r[1] + shift);
        invalidate();
        for (PanListener listener : panListeners) {
            listener.panApplied();
        }
    }
}
