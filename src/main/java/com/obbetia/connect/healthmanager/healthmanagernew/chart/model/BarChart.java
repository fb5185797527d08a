/*
 * Plain holder of a bar series' drawing settings, read and written only through its getters and
 * setters.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.model;

/**
 * How GraphView draws a bar series: fill colour and the widest a bar may be.
 */
public class BarChart {
    private int barColor;
    private float borderWidth;

    public int getBarColor() {
        return barColor;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
    }
}
