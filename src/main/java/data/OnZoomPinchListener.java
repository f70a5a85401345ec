package data;

import android.view.ScaleGestureDetector;

import mwg.protowellness.ZoomableRelativeLayout;

/**
 * Turns a pinch on a map page into the page's scale, beds included.
 */
public class OnZoomPinchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private final ZoomableRelativeLayout zoomableRelativeLayout;

    public OnZoomPinchListener(ZoomableRelativeLayout zoomableRelativeLayout) {
        this.zoomableRelativeLayout = zoomableRelativeLayout;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The detector's factor is the change since the last handled event. The layout multiplies
        // it in, clamps it, and uses the finger focus as the pivot.
        zoomableRelativeLayout.scale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        // Returning true makes the next factor count from this event rather than from the start of
        // the pinch.
        return true;
    }
}
