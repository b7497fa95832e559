/*
 * Zooms the view itself by pinching: a ScaleGestureDetector gets each touch event, multiplies the
 * kept scale by every step's factor, clamps it to 1 to 4 and sets it as the view's X and Y scale.
 */
package com.mivanix.tickets.View.TouchView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/** An image view zoomed by pinching, between 1x and 4x. */
public class HamiTouchImageView extends AppCompatImageView {
    private final ScaleGestureDetector detector;
    private float scale = 1f;

    public HamiTouchImageView(Context context) {
        this(context, null);
    }

    public HamiTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Clamping after multiplying keeps the limits exact: at 3x, a step factor of 1.5
                // gives 4.5, which is stored as 4.
                scale = Math.max(1f, Math.min(scale * d.getScaleFactor(), 4f));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Returning true claims the touch stream, so the detector also gets the moves that follow
        // the first down.
        return true;
    }
}
