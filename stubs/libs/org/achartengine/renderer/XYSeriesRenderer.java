/*
 * Stand-in for AChartEngine (a patched fork; not served by any registry) that the old chart screens
 * use: a small working replacement with only the types and members they call. It keeps the series
 * and renderer settings it is given and draws them as lines, bars and annotation marks.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {

    private int color = Color.BLUE;
    private boolean fillPoints;
    private float lineWidth = 1;
    private PointStyle pointStyle = PointStyle.POINT;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }

    public void setFillPoints(boolean fill) {
        fillPoints = fill;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public void setPointStyle(PointStyle style) {
        pointStyle = style;
    }
}
