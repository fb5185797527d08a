/*
 * Stand-in for AChartEngine (a patched fork; not served by any registry) that the old chart screens
 * use: a small working replacement with only the types and members they call. It keeps the series
 * and renderer settings it is given and draws them as lines, bars and annotation marks.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

    private final List<XYSeries> series = new ArrayList<>();

    public synchronized void addSeries(XYSeries s) {
        series.add(s);
    }

    public synchronized void removeSeries(XYSeries s) {
        series.remove(s);
    }

    public synchronized void removeSeries(int index) {
        series.remove(index);
    }

    public synchronized int getSeriesCount() {
        return series.size();
    }

    public synchronized XYSeries getSeriesAt(int index) {
        return series.get(index);
    }
}
