/*
 * Feeds every touch to a ScaleGestureDetector whose callback keeps a running zoom in scale, held
 * between 1 and 4. Each step is applied to the image matrix around the point between the fingers.
 */
package com.pridevio.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture that two fingers zoom, from its full size up to four times it.
 */
public class TouchImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // factor is the step that brings the total to its clamped value: at a scale of
                // 3.5, a gesture factor of 1.5 would give 5.25, which is clamped to 4, so factor =
                // 4 / 3.5 ≈ 1.14.
                float factor = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor())) / scale;
                scale *= factor;
                setScaleType(ScaleType.MATRIX);
                // Starts from the current image matrix, so each step builds on the existing zoom
                // and position.
                matrix.set(getImageMatrix());
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // During a pinch the event is used up here; otherwise ImageView handles it.
        return scaleDetector.isInProgress() || super.onTouchEvent(event);
    }
}
