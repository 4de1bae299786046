/*
 * Clips the ImageView's normal drawing to the largest circle centred in the view, then, when the
 * overlay is on, strokes a white ring 2 px wide over the edge. Both setters invalidate, so a
 * change shows on the next frame. With the circle off, the view draws as a plain ImageView and the
 * ring is skipped.
 */
package com.pridevio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A picture cut to a circle, with a thin white ring drawn over its edge when the border overlays.
 */
public class CircleImageView extends ImageView {
    private final Path clip = new Path();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean circleEnabled = true;
    private boolean borderOverlay;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(Color.WHITE);
        border.setStrokeWidth(2);
    }

    public void setCircleEnabled(boolean circleEnabled) {
        this.circleEnabled = circleEnabled;
        invalidate();
    }

    public void setBorderOverlay(boolean borderOverlay) {
        this.borderOverlay = borderOverlay;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!circleEnabled) {
            super.onDraw(canvas);
            return;
        }
        // The circle fits the shorter side: a 200x120 view gets radius 60, centred at (100, 60).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // Saving and restoring keeps the clip to the picture alone, so the ring drawn after it is
        // not clipped.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        if (borderOverlay) {
            // The radius is cut by half the 2 px stroke, so the stroke's outer edge lands on the
            // circle's edge.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - 1, border);
        }
    }
}
