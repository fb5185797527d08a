/*
 * Stand-in for AChartEngine (a patched fork; not served by any registry) that the old chart screens
 * use: a small working replacement with only the types and members they call. It keeps the series
 * and renderer settings it is given and draws them as lines, bars and annotation marks.
 */
package org.achartengine.chart;

public class CombinedXYChart {

    /**
     * The constructor is private, so this class can never be built and draws nothing, unlike
     * AChartEngine, whose CombinedXYChart takes a dataset, a renderer and chart definitions.
     */
    private CombinedXYChart() {
    }

    /** Which chart type ("Bar" or "Line") draws the series at the given dataset indices. */
    public static class XYCombinedChartDef {
        private final String type;
        private final int[] seriesIndex;

        public XYCombinedChartDef(String type, int... seriesIndex) {
            this.type = type;
            this.seriesIndex = seriesIndex;
        }

        public String getType() {
            return type;
        }

        public boolean containsSeries(int index) {
            for (int i : seriesIndex) {
                if (i == index) {
                    return true;
                }
            }
            return false;
        }
    }
}
