/*
 * Draws a bullet for a paragraph span. Every line of the paragraph is indented by the bullet's
 * diameter plus the gap, but the dot is painted only beside the paragraph's first line. The
 * paint's style and color are changed for the dot and then put back.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

/**
 * Bullet span whose dot size is given: a filled circle of the given radius and color in front of
 * the first line of the paragraph, followed by the given gap before the text.
 */
public class BulletSpanWithRadius implements LeadingMarginSpan {

    private final int gapWidth;
    private final int bulletRadius;
    private final int color;

    public BulletSpanWithRadius(int gapWidth, int bulletRadius, int color) {
        this.gapWidth = gapWidth;
        this.bulletRadius = bulletRadius;
        this.color = color;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // The margin is the same for first and later lines, so wrapped lines stay aligned. For
        // example, radius 6 and gap 10 give 22 px.
        return 2 * bulletRadius + gapWidth;
    }

    @Override
    public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top, int baseline,
                                  int bottom, CharSequence text, int start, int end, boolean first,
                                  Layout layout) {
        // Layout calls this once per line with that line's start. Only the line where the span
        // begins gets a dot.
        if (((Spanned) text).getSpanStart(this) != start) {
            return;
        }
        // The same Paint draws the text afterwards, so its style and color are restored below.
        Paint.Style oldStyle = paint.getStyle();
        int oldColor = paint.getColor();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // dir is -1 for right-to-left text, so the dot stays inside the margin on either side. For
        // example, x 0, dir 1 and radius 6 give a circle spanning 0 to 12, centred halfway between
        // top and bottom.
        canvas.drawCircle(x + dir * bulletRadius, (top + bottom) / 2.0f, bulletRadius, paint);
        paint.setColor(oldColor);
        paint.setStyle(oldStyle);
    }
}
