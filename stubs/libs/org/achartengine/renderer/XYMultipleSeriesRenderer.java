/*
 * Stand-in for AChartEngine (a patched fork; not served by any registry) that the old chart screens
 * use: a small working replacement with only the types and members they call. It keeps the series
 * and renderer settings it is given and draws them as lines, bars and annotation marks.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {

    private final List<XYSeriesRenderer> renderers = new ArrayList<>();
    private final Map<Double, String> xTextLabels = new TreeMap<>();
    private final Map<Double, String> yTextLabels = new TreeMap<>();
    private double xMin = Double.NaN;
    private double xMax = Double.NaN;
    private double yMin = Double.NaN;
    private double yMax = Double.NaN;
    private double[] zoomLimits;
    private double[] panLimits;
    private boolean panEnabled = true;
    private boolean zoomEnabled = true;
    private int[] margins = {20, 30, 10, 20};
    private int marginsColor = Color.TRANSPARENT;
    private int backgroundColor = Color.TRANSPARENT;
    private int gridColor = Color.LTGRAY;
    private int labelsColor = Color.DKGRAY;
    private int xLabelsColor = Color.DKGRAY;
    private int yLabelsColor = Color.DKGRAY;
    private float labelsTextSize = 10;
    private int xLabels = 5;
    private int yLabels = 5;
    private Paint.Align xLabelsAlign = Paint.Align.CENTER;
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;
    private float pointSize = 3;
    private float barWidth = -1;
    private double barSpacing;
    private boolean showGridX;
    private boolean showGridY;
    private boolean showCustomTextGridX;
    private boolean showCustomTextGridY;
    private boolean showAnnotations = true;
    private float annotationPointSize = 5;
    private float multiplicationFactor = 1;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public void removeSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.remove(renderer);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public synchronized void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public synchronized void addYTextLabel(double y, String text) {
        yTextLabels.put(y, text);
    }

    public synchronized void clearXTextLabels() {
        xTextLabels.clear();
    }

    public synchronized void clearYTextLabels() {
        yTextLabels.clear();
    }

    public synchronized String getXTextLabel(Double x) {
        return xTextLabels.get(x);
    }

    public synchronized Double[] getXTextLabelLocations() {
        return xTextLabels.keySet().toArray(new Double[0]);
    }

    public synchronized Map<Double, String> getYTextLabels() {
        return new TreeMap<>(yTextLabels);
    }

    public double getXAxisMin() {
        return xMin;
    }

    public void setXAxisMin(double min) {
        xMin = min;
    }

    public double getXAxisMax() {
        return xMax;
    }

    public void setXAxisMax(double max) {
        xMax = max;
    }

    public double getYAxisMin() {
        return yMin;
    }

    public void setYAxisMin(double min) {
        yMin = min;
    }

    public double getYAxisMax() {
        return yMax;
    }

    public void setYAxisMax(double max) {
        yMax = max;
    }

    public double[] getZoomLimits() {
        return zoomLimits;
    }

    public void setZoomLimits(double[] limits) {
        zoomLimits = limits;
    }

    public double[] getPanLimits() {
        return panLimits;
    }

    public void setPanLimits(double[] limits) {
        panLimits = limits;
    }

    public boolean isPanEnabled() {
        return panEnabled;
    }

    /**
     * Both axes share one flag here, so panning stays on while either axis allows it; AChartEngine
     * keeps separate X and Y pan flags.
     */
    public void setPanEnabled(boolean enabledX, boolean enabledY) {
        panEnabled = enabledX || enabledY;
    }

    public void setPanEnabled(boolean enabled) {
        panEnabled = enabled;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    /**
     * As with panning, one flag covers both axes here, where AChartEngine keeps X and Y zoom
     * apart.
     */
    public void setZoomEnabled(boolean enabledX, boolean enabledY) {
        zoomEnabled = enabledX || enabledY;
    }

    public void setZoomButtonsVisible(boolean visible) {
        // there are no zoom buttons; the chart zooms by the pan and zoom limits only
    }

    public int[] getMargins() {
        return margins;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public int getXLabelsColor() {
        return xLabelsColor;
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    public int getYLabelsColor() {
        return yLabelsColor;
    }

    /**
     * The scale argument is ignored and one colour serves every Y axis; AChartEngine keeps a Y
     * label colour per scale.
     */
    public void setYLabelsColor(int scale, int color) {
        yLabelsColor = color;
    }

    public float getLabelsTextSize() {
        return labelsTextSize * multiplicationFactor;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    /**
     * AChartEngine stores this size and draws axis titles with it; here the value is dropped.
     */
    public void setAxisTitleTextSize(float size) {
        // the charts draw no axis titles
    }

    public void setChartTitleTextSize(float size) {
        // the charts draw no chart title
    }

    public int getXLabels() {
        return xLabels;
    }

    public void setXLabels(int labels) {
        xLabels = labels;
    }

    public int getYLabels() {
        return yLabels;
    }

    public void setYLabels(int labels) {
        yLabels = labels;
    }

    public void setXLabelsAlign(Paint.Align align) {
        xLabelsAlign = align;
    }

    public Paint.Align getXLabelsAlign() {
        return xLabelsAlign;
    }

    public void setYLabelsAlign(Paint.Align align) {
        yLabelsAlign = align;
    }

    public Paint.Align getYLabelsAlign() {
        return yLabelsAlign;
    }

    /**
     * AChartEngine keeps this angle and rotates the X labels by it; here the value is dropped.
     */
    public void setXLabelsAngle(float angle) {
        // labels are drawn level
    }

    /**
     * AChartEngine stores both Y label paddings and offsets the labels by them; here both values
     * are dropped.
     */
    public void setYLabelsPadding(float padding) {
        // labels keep their default distance to the axis
    }

    public void setYLabelsVerticalPadding(float padding) {
        // labels keep their default distance to the axis
    }

    public float getPointSize() {
        return pointSize * multiplicationFactor;
    }

    public void setPointSize(float size) {
        pointSize = size;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    public double getBarSpacing() {
        return barSpacing;
    }

    public void setBarSpacing(double spacing) {
        barSpacing = spacing;
    }

    public void setSelectableBuffer(int buffer) {
        // points are not selectable
    }

    public boolean isShowGridX() {
        return showGridX;
    }

    public void setShowGridX(boolean show) {
        showGridX = show;
    }

    public boolean isShowGridY() {
        return showGridY;
    }

    public void setShowGrid(boolean show) {
        showGridX = show;
        showGridY = show;
    }

    public boolean isShowCustomTextGridX() {
        return showCustomTextGridX;
    }

    public void setShowCustomTextGridX(boolean show) {
        showCustomTextGridX = show;
    }

    public boolean isShowCustomTextGridY() {
        return showCustomTextGridY;
    }

    public void setShowCustomTextGridY(boolean show) {
        showCustomTextGridY = show;
    }

    public void setShowCustomTextGrid(boolean show) {
        showCustomTextGridX = show;
        showCustomTextGridY = show;
    }

    /**
     * AChartEngine stores the legend and tick mark flags and draws by them; here both setters drop
     * their argument.
     */
    public void setShowLegend(boolean show) {
        // the charts draw no legend
    }

    public void setShowTickMarks(boolean show) {
        // the charts draw no tick marks
    }

    public void setAntialiasing(boolean antialiasing) {
        // always drawn antialiased
    }

    public void setInScroll(boolean inScroll) {
        // the view lets its parent scroll when it does not pan
    }

    public boolean isShowAnnotations() {
        return showAnnotations;
    }

    public void setShowAnnotations(boolean show) {
        showAnnotations = show;
    }

    public float getAnnotationPointSize() {
        return annotationPointSize * multiplicationFactor;
    }

    public void setAnnotationPointSize(float size) {
        annotationPointSize = size;
    }

    public void setMultiplicationFactor(float factor) {
        multiplicationFactor = factor;
    }
}
