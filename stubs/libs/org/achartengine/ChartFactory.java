/*
 * Stand-in for AChartEngine (a patched fork; not served by any registry) that the old chart screens
 * use: a small working replacement with only the types and members they call. It keeps the series
 * and renderer settings it is given and draws them as lines, bars and annotation marks.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.chart.CombinedXYChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public final class ChartFactory {

    private ChartFactory() {
    }

    public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
                                                 XYMultipleSeriesRenderer renderer) {
        return new GraphicalView(context, dataset, renderer, false, null);
    }

    /**
     * The type argument is ignored, so STACKED draws the same overlapping bars as DEFAULT, while
     * AChartEngine stacks the series' bars on each other for STACKED.
     */
    public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
                                                XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        return new GraphicalView(context, dataset, renderer, true, null);
    }

    public static GraphicalView getCombinedXYChartView(Context context, XYMultipleSeriesDataset dataset,
                                                       XYMultipleSeriesRenderer renderer,
                                                       CombinedXYChart.XYCombinedChartDef[] types) {
        return new GraphicalView(context, dataset, renderer, false, types);
    }
}
