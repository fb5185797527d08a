/*
 * Plain holder of a line series' drawing settings, filled through setters; colour and width can
 * also be read back through getters.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.model;

/**
 * How GraphView draws a line series: colour, stroke width and line type (Goal.DASH, Goal.DOTTED
 * or null for a solid line).
 */
public class LineChart {
    private int lineColor;
    private float lineWidth;
    /**
     * Stays null, which means a solid line, until setLineType is called.
     */
    private String lineType;

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setLineType(String lineType) {
        this.lineType = lineType;
    }
}
