package gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;

/**
 * Turns touches into pinch, pan and fling steps for a zoomed picture: two fingers moving give
 * onPointerMove(scale factor, focus x, focus y, dx, dy), whose answer says whether the move was
 * taken. Once a gesture's pinch is taken, the gesture is the picture's: one finger left moving gives
 * onPointerDown(dx, dy) and the last finger lifting gives onPointerUp(velocity x, velocity y) in
 * pixels a second. Any other single-finger touch is not taken: it stays the mouse's
 * (ZoomController hands it on).
 */
public final class ScaleGestureHandler {
    private final TouchCallback callback;
    private final ScaleGestureDetector scaleDetector;
    private VelocityTracker velocityTracker;
    private float lastFocusX;
    private float lastFocusY;
    private float pendingScale = 1f;
    private boolean zooming;

    public ScaleGestureHandler(Context context, TouchCallback callback) {
        this.callback = callback;
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                pendingScale *= detector.getScaleFactor();
                return true;
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        scaleDetector.onTouchEvent(event);

        float focusX = 0f;
        float focusY = 0f;
        int lifted = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lifted) {
                focusX += event.getX(i);
                focusY += event.getY(i);
                count++;
            }
        }
        if (count > 0) {
            focusX /= count;
            focusY /= count;
        }

        boolean handled = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                zooming = false;
                // fall through
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                pendingScale = 1f;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = focusX - lastFocusX;
                float dy = focusY - lastFocusY;
                if (count > 1) {
                    handled = callback.onPointerMove(pendingScale, focusX, focusY, dx, dy);
                    zooming |= handled;
                    pendingScale = 1f;
                } else if (zooming) {
                    callback.onPointerDown(dx, dy);
                    handled = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (zooming) {
                    velocityTracker.computeCurrentVelocity(1000);
                    callback.onPointerUp(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
                    handled = true;
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }
        lastFocusX = focusX;
        lastFocusY = focusY;
        return handled;
    }
}
