/*
 * Stand-in for AChartEngine (a patched fork; not served by any registry) that the old chart screens
 * use: a small working replacement with only the types and members they call. It keeps the series
 * and renderer settings it is given and draws them as lines, bars and annotation marks.
 */
package org.achartengine.model;

import java.util.Date;

/** Marks on the time axis; the value of each mark is the colour it is drawn in. */
public class AnnotationSeries extends XYSeries {

    public AnnotationSeries() {
        super("");
    }

    public synchronized void add(Date x, int color) {
        add(x.getTime(), color);
    }
}
