/*
 * Feeds every touch to a ScaleGestureDetector. It multiplies a running scale by each pinch step
 * and applies it as scaleX and scaleY.
 */
package com.dorrorio.two.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that a pinch scales, between its own size and five times it.
 */
public class ScalableImageView extends ImageView {

    private ScaleGestureDetector mScaleDetector;
    private float mScale = 1.0f;

    public ScalableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // From 4.0, a step of 1.5 gives 6.0, held at 5.0; from 1.0, a step of 0.8 stays at
                // 1.0.
                mScale = Math.max(1.0f, Math.min(mScale * detector.getScaleFactor(), 5.0f));
                setScaleX(mScale);
                setScaleY(mScale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // super.onTouchEvent is never called, so click listeners set on this view do not fire.
        return true;
    }
}
