/*
 * Mutable bean of drawing settings for a joined series: marker color and type, line color, type
 * and width, plus a name stored as joinYPropertyName. Setters store values unchecked, so unset
 * strings stay null and lineWidth stays 0.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.model;

public class JoinSeries {
    private String markerColor;
    private String lineColor;
    /**
     * Typed as raw Enum, so any enum constant fits and callers must cast it to the type they
     * expect.
     */
    private Enum markerType;
    private String lineType;
    private int lineWidth;
    private String joinYPropertyName;

    public String getJoinYPropertyName() {
        return joinYPropertyName;
    }

    public String getLineColor() {
        return lineColor;
    }

    public String getLineType() {
        return lineType;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public String getMarkerColor() {
        return markerColor;
    }

    public Enum getMarkerType() {
        return markerType;
    }

    public void setJoinYPropertyName(String joinYPropertyName) {
        this.joinYPropertyName = joinYPropertyName;
    }

    public void setLineColor(String lineColor) {
        this.lineColor = lineColor;
    }

    public void setLineType(String lineType) {
        this.lineType = lineType;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setMarkerColor(String markerColor) {
        this.markerColor = markerColor;
    }

    public void setMarkerType(Enum markerType) {
        this.markerType = markerType;
    }
}
