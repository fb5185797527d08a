/*
 * Stand-in for AChartEngine (a patched fork; not served by any registry) that the old chart screens
 * use: a small working replacement with only the types and members they call. It keeps the series
 * and renderer settings it is given and draws them as lines, bars and annotation marks.
 */
package org.achartengine.tools;

public class ZoomEvent {

    private final boolean zoomIn;
    private final float zoomRate;

    public ZoomEvent(boolean zoomIn, float zoomRate) {
        this.zoomIn = zoomIn;
        this.zoomRate = zoomRate;
    }

    public boolean isZoomIn() {
        return zoomIn;
    }

    public float getZoomRate() {
        return zoomRate;
    }
}
