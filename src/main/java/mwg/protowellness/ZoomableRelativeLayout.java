/*
 * Scales the whole layout, children included, around the pinch point by a factor kept between 1
 * and 4.
 */
package mwg.protowellness;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A map page: the floor image and its beds, scaled together by a pinch.
 */
public class ZoomableRelativeLayout extends RelativeLayout {
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;

    private float mScaleFactor = 1f;

    public ZoomableRelativeLayout(Context context) {
        super(context);
    }

    public ZoomableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void scale(float scaleFactor, float pivotX, float pivotY) {
        // The factor accumulates across calls and is clamped. At 3.5 a pinch of 1.5 gives 5.25,
        // which is capped at 4; at 1 a pinch of 0.5 stays at 1.
        mScaleFactor = Math.max(MIN_ZOOM, Math.min(mScaleFactor * scaleFactor, MAX_ZOOM));
        // The pivot moves to each call's focus point, so zooming follows the fingers.
        setPivotX(pivotX);
        setPivotY(pivotY);
        setScaleX(mScaleFactor);
        setScaleY(mScaleFactor);
    }
}
