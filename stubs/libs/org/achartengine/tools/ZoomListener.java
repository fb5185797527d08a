/*
 * Stand-in for AChartEngine (a patched fork; not served by any registry) that the old chart screens
 * use: a small working replacement with only the types and members they call. It keeps the series
 * and renderer settings it is given and draws them as lines, bars and annotation marks.
 */
package org.achartengine.tools;

public interface ZoomListener {
    void zoomApplied(ZoomEvent e);

    void zoomReset();
}
