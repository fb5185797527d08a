package com.obbetia.connect.healthmanager.healthmanagernew.chart.model;

import org.json.JSONArray;

/**
 * Mutable settings for one chart: size, colours, grid, axes, legend, header, goal line, data
 * windowing and the data arrays. Nothing is validated, and every unset number defaults to 0.
 */
public class ChartProperty {
    /**
     * These key names are shared with the code that builds and reads the chart data JSON, so
     * renaming one means changing both sides.
     */
    public static final String XVALUES = "xValue";
    public static final String YVALUES = "yValue";
    public static final String POINTCOLOR = "pointColor";
    public static final String YVALUES_CANDLE = "yValueCandle";
    public static final String YVALUES_CANDLE1 = "yValueCandle1";
    public static final String YVALUES_CANDLE2 = "yValueCandle2";
    public static final String YVALUES_SCATTER = "yValueScatter";
    /**
     * type always mirrors types[0] when set through setType, for callers that handle a single
     * chart type.
     */
    private Enum[] types;
    private Enum type;
    /**
     * The field has the same name as its type. In expressions the name means the field; in
     * declarations it means the class.
     */
    private Header Header;
    private Goal goal;
    private XYPropertyOption xProperty;
    private XYPropertyOption yProperty;
    private int width;
    private int height;
    private int canvasBackgroundColor;
    private int gridLineColor;
    private boolean drawHorizontalGridLine;
    private boolean drawVerticalGridLine;
    /**
     * Set y axis Position
     */
    private Enum yAxisPosition;
    private Enum legendPosition;
    private boolean showLegend;
    private boolean showHeader;
    private boolean showGoalLine;
    private int skipStep;
    private int xSkipStep;
    private int takenData;
    /**
     * Varargs setters store the array as passed. A call with no arguments stores an empty array,
     * not null.
     */
    private BarChart[] barcharts;
    private LineChart[] linecharts;
    private int baseLineColor;
    /**
     * Public, so assigning yCounts directly skips the yCount update done by setyCounts.
     */
    public int[] yCounts;
    public int yCount;
    private int yStepSize;
    /**
     * Both limits stay 0f until set, which gives a zero-height range.
     */
    private float maxYAxisValue;
    private float minYAxisValue;
    private JSONArray data;
    private JSONArray[] datas;
    /**
     * These flags are public and read directly. Only isRequireVerticalLineBetPoints also has an
     * accessor.
     */
    public boolean isRequireVerticalLineBetPoints;
    public boolean isRequireToFormatDistance;
    public boolean isRequireToFormatCalorie;
    public boolean isRequireToConvertMetterToKm;
    public boolean isRequireToConvertMinutesToHour;

    /**
     * yCount takes the first value. A null array or an empty call leaves yCount unchanged,
     * although yCounts is still replaced.
     */
    public void setyCounts(int... yCounts) {
        this.yCounts = yCounts;
        if (yCounts != null && yCounts.length > 0) {
            this.yCount = yCounts[0];
        }
    }

    /**
     * data mirrors datas[0]. A null array or an empty call keeps the previous data while datas is
     * replaced.
     */
    public void setData(JSONArray... datas) {
        this.datas = datas;
        if (datas != null && datas.length > 0) {
            this.data = datas[0];
        }
    }

    /**
     * A null array or an empty call keeps the previous type while types is replaced.
     */
    public void setType(Enum... types) {
        this.types = types;
        if (types != null && types.length > 0) {
            this.type = types[0];
        }
    }

    public BarChart[] getBarcharts() {
        return barcharts;
    }

    /**
     * Optional: Color set use for line of graph base of x Axis i.e., 0 value line
     * @return baseline color
     */
    public int getBaseLineColor() {
        return baseLineColor;
    }

    public int getCanvasBackgroundColor() {
        return canvasBackgroundColor;
    }

    public JSONArray getData() {
        return data;
    }

    public JSONArray[] getDatas() {
        return datas;
    }

    public Goal getGoal() {
        return goal;
    }

    public int getGridLineColor() {
        return gridLineColor;
    }

    public Header getHeader() {
        return Header;
    }

    public int getHeight() {
        return height;
    }

    public Enum getLegendPosition() {
        return legendPosition;
    }

    public LineChart[] getLinecharts() {
        return linecharts;
    }

    public float getMaxYAxisValue() {
        return maxYAxisValue;
    }

    public float getMinYAxisValue() {
        return minYAxisValue;
    }

    public int getSkipStep() {
        return skipStep;
    }

    public int getTakenData() {
        return takenData;
    }

    public Enum getType() {
        return type;
    }

    public Enum[] getTypes() {
        return types;
    }

    public int getWidth() {
        return width;
    }

    public XYPropertyOption getxProperty() {
        return xProperty;
    }

    public int getxSkipStep() {
        return xSkipStep;
    }

    public Enum getyAxisPosition() {
        return yAxisPosition;
    }

    public int getyCount() {
        return yCount;
    }

    public int[] getyCounts() {
        return yCounts;
    }

    public XYPropertyOption getyProperty() {
        return yProperty;
    }

    public int getyStepSize() {
        return yStepSize;
    }

    public boolean isDrawHorizontalGridLine() {
        return drawHorizontalGridLine;
    }

    public boolean isDrawVerticalGridLine() {
        return drawVerticalGridLine;
    }

    public boolean isRequireVerticalLineBetPoints() {
        return isRequireVerticalLineBetPoints;
    }

    public boolean isShowGoalLine() {
        return showGoalLine;
    }

    public boolean isShowHeader() {
        return showHeader;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    /**
     * Set Bar Chart detail, use it when you use combined graph
     * @param barcharts Pass One Or Multiple Bar object
     */
    public void setBarcharts(BarChart... barcharts) {
        this.barcharts = barcharts;
    }

    /**
     * Optional: Color use for line of graph base of x Axis i.e., 0 value line
     * @param baseLineColor baseline color
     */
    public void setBaseLineColor(int baseLineColor) {
        this.baseLineColor = baseLineColor;
    }

    /**
     * Background color Of the page
     * @param canvasBackgroundColor background color
     */
    public void setCanvasBackgroundColor(int canvasBackgroundColor) {
        this.canvasBackgroundColor = canvasBackgroundColor;
    }

    /**
     * Set Grid line X axis visibility
     * @param drawHorizontalGridLine enable or disable
     */
    public void setDrawHorizontalGridLine(boolean drawHorizontalGridLine) {
        this.drawHorizontalGridLine = drawHorizontalGridLine;
    }

    /**
     * Set Grid line Y axis visibility
     * @param drawVerticalGridLine enable or disable
     */
    public void setDrawVerticalGridLine(boolean drawVerticalGridLine) {
        this.drawVerticalGridLine = drawVerticalGridLine;
    }

    /**
     * Set Goal Graph property
     * @param goal Goal object
     */
    public void setGoal(Goal goal) {
        this.goal = goal;
    }

    /**
     * Set Grid line color
     * @param gridLineColor color
     */
    public void setGridLineColor(int gridLineColor) {
        this.gridLineColor = gridLineColor;
    }

    /**
     * Set header property
     * @param header header object
     */
    public void setHeader(Header header) {
        // Assigns the field named Header, not the type.
        Header = header;
    }

    /**
     * Set Wrap Page height
     * @param height page height
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Set Graph legend position
     * @param legendPosition legend position
     */
    public void setLegendPosition(Enum legendPosition) {
        this.legendPosition = legendPosition;
    }

    /**
     * Set line Chart detail, use it when you use combined graph
     * @param linecharts Pass One Or Multiple Line object
     */
    public void setLinecharts(LineChart... linecharts) {
        this.linecharts = linecharts;
    }

    public void setMaxYAxisValue(float maxYAxisValue) {
        this.maxYAxisValue = maxYAxisValue;
    }

    public void setMinYAxisValue(float minYAxisValue) {
        this.minYAxisValue = minYAxisValue;
    }

    /**
     * Set if you want to show only perticular length of data, this skip step use as offset step
     * @param skipStep offset data
     */
    public void setSkipStep(int skipStep) {
        this.skipStep = skipStep;
    }

    /**
     * Set if you want to show only perticular length of data
     * @param takenData data length
     */
    public void setTakenData(int takenData) {
        this.takenData = takenData;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setxProperty(XYPropertyOption xProperty) {
        this.xProperty = xProperty;
    }

    /**
     * Set how many x axis value want to skip while draw data. set 1 if you want to show all X axis value.
     * @param xSkipStep 1
     */
    public void setxSkipStep(int xSkipStep) {
        this.xSkipStep = xSkipStep;
    }

    public void setyAxisPosition(Enum yAxisPosition) {
        this.yAxisPosition = yAxisPosition;
    }

    public void setyProperty(XYPropertyOption yProperty) {
        this.yProperty = yProperty;
    }

    public void setyStepSize(int yStepSize) {
        this.yStepSize = yStepSize;
    }

    /**
     * if this value set as true then graph line vertically down to x axis
     * @param requireVerticalLineBetPoints enable or disable
     */
    public void setRequireVerticalLineBetPoints(boolean requireVerticalLineBetPoints) {
        isRequireVerticalLineBetPoints = requireVerticalLineBetPoints;
    }

    /**
     * Show hide legend of graph
     * @param showLegend enable or disable
     */
    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    /**
     * Show hide header of graph
     * @param showHeader enable or disable
     */
    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    /**
     * Show hide Goal line on graph
     * @param showGoalLine enable or disable
     */
    public void setShowGoalLine(boolean showGoalLine) {
        this.showGoalLine = showGoalLine;
    }
}
