/*
 * Clips the image to a circle on every draw. The circle is centred in the view, and its radius is
 * half of the shorter side, so nothing outside the circle is painted.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that shows its image cut to the largest circle that fits the view (profile pictures).
 */
public class CircleImageView extends ImageView {

    /**
     * The path is reused across draws instead of being allocated each frame, and it is reset
     * before every use.
     */
    private final Path clipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        clipPath.reset();
        // For a 200x100 view the centre is (100, 50) and the radius is 50.
        clipPath.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
        // Saving and restoring the canvas keeps the clip from applying to anything drawn after
        // this view.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
