/*
 * Stand-in for AChartEngine (a patched fork; not served by any registry) that the old chart screens
 * use: a small working replacement with only the types and members they call. It keeps the series
 * and renderer settings it is given and draws them as lines, bars and annotation marks.
 */
package org.achartengine.util;

import java.util.ArrayList;
import java.util.List;

public final class MathHelper {

    private MathHelper() {
    }

    /** The smallest and largest value of the list, as {min, max}. */
    public static double[] minmax(List<Double> values) {
        if (values.isEmpty()) {
            return new double[2];
        }
        double min = values.get(0);
        double max = min;
        for (double v : values) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        return new double[] {min, max};
    }

    /** About approxNumLabels round label values (steps of 1, 2 or 5 times a power of ten) from start to end. */
    public static List<Double> getLabels(double start, double end, int approxNumLabels) {
        List<Double> labels = new ArrayList<>();
        if (approxNumLabels <= 0 || Double.isNaN(start) || Double.isNaN(end)) {
            return labels;
        }
        double min = Math.min(start, end);
        double max = Math.max(start, end);
        double raw = (max - min) / approxNumLabels;
        if (raw <= 0) {
            labels.add(min);
            return labels;
        }
        double power = Math.pow(10, Math.floor(Math.log10(raw)));
        double fraction = raw / power;
        double step = (fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10) * power;
        for (double v = Math.ceil(min / step) * step; v <= max + step / 1e6; v += step) {
            labels.add(Math.round(v / step) * step);
        }
        return labels;
    }
}
