package com.obbetia.connect.healthmanager.healthmanagernew.chart.model;

/**
 * Settings for a chart goal line or region: value, ranges, label, colours, line style and opacity.
 */
public class Goal {

    /**
     * Values meant for setLineType.
     */
    public final static String DASH = "dash";
    public final static String DOTTED = "dotted";

    /**
     * The int range and the float range are kept apart. Setting one never updates the other.
     */
    private int[] range;
    private float[] rangeFloat;
    private float goal;
    private String label;
    private int fontSize;
    private int fontColor;
    private int labelBackgroundColor;
    private int goalBackgroudColor;
    private int lineColor;
    private float lineWidth;
    private String lineType;
    /**
     * Defaults to 0 when never set.
     */
    private int opacity;

    public int getFontColor() {
        return fontColor;
    }

    public int getFontSize() {
        return fontSize;
    }

    /**
     * Truncates toward zero, so 72.9 becomes 72 and -0.5 becomes 0. Use getGoalValue for the exact
     * value.
     */
    public int getGoal() {
        return (int) goal;
    }

    public int getGoalBackgroudColor() {
        return goalBackgroudColor;
    }

    public float getGoalValue() {
        return goal;
    }

    public String getLabel() {
        return label;
    }

    public int getLabelBackgroundColor() {
        return labelBackgroundColor;
    }

    public int getLineColor() {
        return lineColor;
    }

    public String getLineType() {
        return lineType;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public int getOpacity() {
        return opacity;
    }

    public int[] getRange() {
        return range;
    }

    public float[] getRangeFloat() {
        return rangeFloat;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setGoal(float goal) {
        this.goal = goal;
    }

    /**
     * The int is widened to float. Above 16,777,216 precision can be lost, so 16,777,217 is stored
     * as 16,777,216.
     */
    public void setGoal(int goal) {
        this.goal = goal;
    }

    /**
     * Optional: Goal region background color
     * @param goalBackgroudColor goal region background color
     */
    public void setGoalBackgroudColor(int goalBackgroudColor) {
        this.goalBackgroudColor = goalBackgroudColor;
    }

    /**
     * Level Of Goal
     * @param label goal level
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Optional: Goal level background color
     * @param labelBackgroundColor level background color
     */
    public void setLabelBackgroundColor(int labelBackgroundColor) {
        this.labelBackgroundColor = labelBackgroundColor;
    }

    /**
     * Optional: set if you want different color for goal line
     * @param lineColor goal line color
     */
    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    /**
     * Type of goal line Line style Dash or Dotted
     * @param lineType use provide constant DASH or Dotted
     */
    public void setLineType(String lineType) {
        this.lineType = lineType;
    }

    /**
     * Optional: Goal line width
     * @param lineWidth goal line width
     */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * Optional: Goal region color opacity between 0 to 255
     * @param opacity 255 fully opaque
     */
    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    /**
     * set group of integer range for goal level
     * @param range range of goal
     */
    public void setRange(int[] range) {
        this.range = range;
    }

    /**
     * set group of float range for goal level
     * @param rangeFloat range of goal
     */
    public void setRangeFloat(float[] rangeFloat) {
        this.rangeFloat = rangeFloat;
    }

}
