/*
 * A drawable that paints one line of text with its own Paint. The Paint holds the size (16 sp),
 * the typeface and the colour. The intrinsic size is the measured text width and the font's
 * ascent-to-descent height, so a view sizes the drawable to the text. Each setter invalidates the
 * drawable so an attached view redraws. Null text becomes empty, which gives width 0.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * Drawable that draws a short text label, used by HMEditText as its prefix or suffix compound
 * drawable. Its intrinsic size is the size of the text.
 */
public class PrefixTextDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public PrefixTextDrawable(Context context) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.LEFT);
    }

    public void setText(String text) {
        this.text = text != null ? text : "";
        invalidateSelf();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidateSelf();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centres the text vertically. Ascent is negative, so (ascent + descent) / 2 is the offset
        // from the baseline to the middle of the text. Example: bounds centre 20, ascent -15,
        // descent 4 gives baseline 20 + 5.5 = 25.5.
        float baseline = getBounds().centerY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(text, getBounds().left, baseline, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        // Rounded up so bounds set to this width never cut off the last fraction of a glyph.
        return (int) Math.ceil(paint.measureText(text));
    }

    @Override
    public int getIntrinsicHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Only the glyph pixels are painted, and the rest of the bounds stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
