/*
 * Turns touches on one bound view into remote mouse or pad input for a GameSession, sent through
 * InputSender. register subscribes the controller to the global event bus, which delivers the
 * two-finger-scroll toggle, and registers the ZoomController; unregister undoes both in reverse
 * order. bindView finds the session on first use, detaches the previously bound view, builds a
 * handler for the requested mouse type and passes the view and handler to the ZoomController. Each
 * handler is an inner class that reads the controller's gameSession, targetView and twoFingerSlip
 * fields, so bindView must set targetView before it builds a handler.
 */
package com.netease.android.cloudgame.gaming.Input;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.InputDeviceHub;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import logging.Logger;

public final class InputController {
    private InputView.MouseType mouseType = InputView.MouseType.NONE;
    /**
     * Replaced on every bindView call; destroy is called on it only when a different view is
     * bound.
     */
    private MouseModeHandler mouseHandler = null;
    /**
     * MoveMouseHandler's constructor reads this to create its gesture detector, which is why
     * bindView assigns it before building the handler.
     */
    private View targetView;
    /**
     * Looked up from the view's context on the first bindView call and kept after that; most
     * handler sends check it for null first.
     */
    private GameSession gameSession;

    private final ZoomController dispatcher = new ZoomController();

    public void register() {
        EventBuses.globalBus.register(this);
        dispatcher.register();
    }
    public void unregister() {
        dispatcher.unregister();
        EventBuses.globalBus.unregister(this);
    }

    public static class TwoFingerSlipEvent {
        private boolean enabled;

        public TwoFingerSlipEvent(boolean e) {
            this.enabled = e;
        }
    }
    /**
     * When true, MoveMouseHandler turns two-finger vertical drags into wheel steps and stops
     * two-finger moves from moving the cursor.
     */
    private boolean twoFingerSlip = false;
    @Subscribe("enable_two_finger_slip")
    public void enableTwoFingerSlip(TwoFingerSlipEvent e) {
        twoFingerSlip = e.enabled;
    }

    public void bindView(View view, InputView.MouseType type) {

        // A null view or one not attached to a window is ignored, and no state changes.
        if (view == null || !ViewCompat.isAttachedToWindow(view)) {
            return;
        }

        if (gameSession == null) {
            gameSession = RunningContexts.getRunningContext(view.getContext());
        }

        // A repeated request is only logged; execution continues and a new handler still replaces
        // the old one.
        if (mouseType.equals(type) && view.equals(targetView)) {
            Logger.info("double request skipping");
        }

        // Switching views makes the old view non-clickable, clears its listener and destroys its
        // handler; rebinding the same view replaces the handler without calling destroy.
        if (!view.equals(targetView)) {
            if (targetView != null) {
                targetView.setClickable(false);
                targetView.setOnTouchListener(null);
                if (mouseHandler != null) {
                    mouseHandler.destroy();
                }
            }
        }
        targetView = view;
        targetView.setClickable(true);

        switch (type) {
            case NONE:
                mouseHandler = null;
                break;
            case TOUCH_MOUSE:
                mouseHandler = new TouchMouseHandler();
                break;
            case MOVE_MOUSE:
                mouseHandler = new MoveMouseHandler();
                break;
            case GAME_PAD_RIGHT_BALL:
                mouseHandler = new GamePadRightBallHandler();
                break;
            default:
                throw new IllegalArgumentException("nonsupport mouse type");
        }
        // For NONE this passes a null handler; this class never installs the touch listener itself
        // and only clears the old one.
        dispatcher.attach(view,mouseHandler);

    }

    public interface MouseModeHandler extends View.OnTouchListener {
        void destroy();
    }

    /**
     * Treats the finger as the mouse. In absolute mode the cursor follows the touch point;
     * otherwise moves are sent as deltas. Down and up send codes 100 and 101 with button 0, and
     * lifting a finger while two touch sends button 2.
     */
    public final class TouchMouseHandler implements MouseModeHandler {
        private float lastX = 0;
        private float lastY = 0;
        /**
         * -1 means not read yet; it needs a Context, so onTouch fills it on the first event.
         */
        private float touchSlop = -1;
        private long lastDownTime = 0;
        /**
         * Three states: true for a cloud PC, false from the decoder, or null until the first touch
         * reads the decoder.
         */
        private Boolean cloudPcFlag;
        /**
         * Records that a cloud PC press was sent, so the release can be matched to it.
         */
        private boolean pressSent = false;

        TouchMouseHandler() {
            // For a cloud PC request the flag starts as true, so decoder stats are never read.
            // Otherwise it stays null until the first touch.
            if (gameSession != null && gameSession.getRequest() != null &&
                    gameSession.getRequest().isCloudPc()) {
                cloudPcFlag = true;
            }
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            if (touchSlop < 0) {
                touchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
            }
            // Queried once; if there is no session, the flag stays null and the non-cloud branches
            // apply.
            if (cloudPcFlag == null && gameSession != null) {
                cloudPcFlag = gameSession.getDecoder().isCloud();
            }
            float x = event.getX();
            float y = event.getY();

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (gameSession != null) {
                        gameSession.setMuted(true);
                    }
                    if (gameSession != null) {
                        // 触摸面板时候，偏差大于阈值，认为是新操作，移动到初始位置
                        if ((SystemClock.elapsedRealtime() - lastDownTime > 400
                                || Math.abs(lastX - x) > touchSlop || Math.abs(lastY - y) > touchSlop)) {
                            if (ViewUtils.absoluteMode) {
                                InputSender.sendMouseMove(gameSession, 102, 1,
                                        ViewUtils.toInputX((int) x), ViewUtils.toInputY((int) y));
                            }
                        }
                        // For a cloud PC the press is sent only in absolute mode; otherwise it is
                        // always sent.
                        if (Boolean.TRUE.equals(cloudPcFlag)) {
                            if (ViewUtils.absoluteMode) {
                                InputSender.sendMouseEvent(gameSession, 100, 0, 0, 0, 0);
                                pressSent = true;
                            }
                        } else {
                            InputSender.sendMouseEvent(gameSession, 100, 0, 0, 0, 0);
                        }
                    }

                    // Recorded after sending, so the next down is compared with this one.
                    lastDownTime = SystemClock.elapsedRealtime();
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_OUTSIDE:
                    // When one of two touching fingers lifts, the count is still 2: a button-2
                    // press is sent and its release is posted.
                    if (event.getPointerCount() == 2 && gameSession != null) {
                        InputSender.sendMouseEvent(gameSession, 100, 2, 0, 0, 0);
                        InputSender.postMouseEvent(gameSession, 101, 2, 0, 0, 0);
                    }
                    if (gameSession != null) {
                        if (Boolean.TRUE.equals(cloudPcFlag)) {
                            // A cloud PC in relative mode with no recorded press skips the
                            // release, so no unmatched release is sent.
                            if (!ViewUtils.absoluteMode && !pressSent) {
                                break;
                            }
                            InputSender.sendMouseEvent(gameSession, 101, 0, 0, 0, 0);
                            pressSent = false;
                        } else {
                            InputSender.sendMouseEvent(gameSession, 101, 0, 0, 0, 0);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 绝对位置移动
                    if (ViewUtils.absoluteMode) {
                        if (gameSession != null) {
                            // Both axes must change. A move from (10,20) to (15,20) sends nothing
                            // but still updates the last position.
                            if (lastX != x && lastY != y) {
                                InputSender.sendMouseMove(gameSession, 102, 1,
                                        ViewUtils.toInputX((int) x), ViewUtils.toInputY((int) y));
                            }
                        }
                        lastX = x;
                        lastY = y;
                    } else {
                        // 相对位置移动
                        double moveX = x - lastX, moveY = y - lastY;

                        lastX = x;
                        lastY = y;

                        InputSender.sendMouseMove(gameSession, 102, 0,
                                ViewUtils.toDeltaX(moveX),
                                ViewUtils.toDeltaY(moveY));
                    }
                    break;
                // These actions return false, so the view does not consume them.
                case MotionEvent.ACTION_HOVER_MOVE:
                case MotionEvent.ACTION_SCROLL:
                case MotionEvent.ACTION_HOVER_ENTER:
                case MotionEvent.ACTION_HOVER_EXIT:
                case MotionEvent.ACTION_BUTTON_PRESS:
                case MotionEvent.ACTION_BUTTON_RELEASE:
                    return false;
                default:
                    break;
            }
            return true;
        }

        @Override
        public void destroy() {

        }
    }

    /**
     * Works like a trackpad. One tracked pointer moves the cursor by relative deltas, and a
     * gesture detector turns a tap into a left click and a long press into a held left button.
     * Two-finger vertical drags become wheel steps when twoFingerSlip is set.
     */
    public final class MoveMouseHandler implements MouseModeHandler {
        private float lastX = 0;
        private float lastY = 0;
        /**
         * Tracking one pointer id keeps a second finger from moving the cursor.
         */
        private int pointerId = MotionEvent.INVALID_POINTER_ID;
        private boolean longPressed = false;
        /**
         * Vertical scroll distance collected until it reaches a whole step of 10.
         */
        private float scrollAccum = 0;
        /**
         * Set by a two-finger scroll so that lifting afterwards does not also send a right click.
         */
        private boolean scrolling = false;
        private GestureDetectorCompat gestureDetector;
        MoveMouseHandler() {
            // Without a target view no detector is made, so gestures are ignored but moves are
            // still sent.
            if (targetView == null) {
                return;
            }
            gestureDetector = new GestureDetectorCompat(targetView.getContext(), new GestureDetector.OnGestureListener() {
                // 处理手势的回调
                @Override
                public boolean onDown(MotionEvent e) { return false; }

                @Override
                public void onShowPress(MotionEvent e) {}

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    InputSender.sendMouseEvent(gameSession, 100, 0, 0, 0, 0);
                    InputSender.postMouseEvent(gameSession, 101, 0, 0, 0, 0);
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    if (!twoFingerSlip) return false;

                    if (e2 != null && e2.getPointerCount() == 2) {
                        scrollAccum += distanceY;

                        // The cast truncates toward zero. Example: distances 4, 4 and 3 give 11,
                        // so one step of 1 is sent and the remainder is dropped; -12 gives -1.
                        int direction = (int) (scrollAccum / 10);
                        if (Math.abs(direction) > 0) {
                            scrolling = true;
                            scrollAccum = 0;
                            InputSender.sendMouseEvent(gameSession, 103, 0, 0, 0, direction);
                        }
                    }
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Continues only when the event time equals its down time, as it does for the
                    // initial down event.
                    if (e.getEventTime() != e.getDownTime()) {
                        return;
                    }
                    longPressed = true;
                    // The left button stays pressed until the lift, where longPressed triggers the
                    // release.
                    InputSender.sendMouseEvent(gameSession, 100, 0, 0, 0, 0);
                    if (targetView != null) {
                        ViewUtils.performLongPressFeedback(targetView);
                    }
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { return false; }

            });
        }

        @Override
        public void destroy() {
            if (gestureDetector != null) {
                // onTouch checks for null, so a destroyed handler still sends moves but no
                // gestures.
                gestureDetector = null;
            }
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            // Mouse-device events change the mute state differently and skip the gesture detector.
            boolean isMouse = InputDeviceHub.isMouse(event.getDevice());

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (gameSession != null) {
                        gameSession.setMuted(!isMouse);
                    }
                    int idx = event.getActionIndex();
                    pointerId = event.getPointerId(idx);
                    lastX = event.getX(idx);
                    lastY = event.getY(idx);
                    longPressed = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_OUTSIDE:
                    // The same two-finger right click as the touch handler, skipped if the gesture
                    // scrolled.
                    if (event.getPointerCount() == 2 && gameSession != null && !scrolling) {
                        InputSender.sendMouseEvent(gameSession, 100, 2, 0, 0, 0);
                        InputSender.postMouseEvent(gameSession, 101, 2, 0, 0, 0);
                    }
                    if (longPressed && gameSession != null) {
                        InputSender.sendMouseEvent(gameSession, 101, 0, 0, 0, 0);
                    }
                    // Cleared on every lift, including one finger of two.
                    scrolling = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 相对位置移动
                    int index = event.findPointerIndex(pointerId);
                    if (index == -1) {
                        // reset event
                        lastX = event.getX();
                        lastY = event.getY();
                        index = event.getActionIndex();
                        pointerId = event.getPointerId(index);
                    }
                    float x = event.getX(index), y = event.getY(index);
                    double moveX = x - lastX, moveY = y - lastY;
                    lastX = x;
                    lastY = y;
                    // With two-finger scrolling on, two-finger movement goes only to the wheel
                    // logic in onScroll.
                    if (twoFingerSlip && event.getPointerCount() == 2) {
                        // pass
                    } else {
                        InputSender.sendMouseMove(gameSession, 102, 0,
                                ViewUtils.toDeltaX(moveX),
                                ViewUtils.toDeltaY(moveY));
                    }
                    break;
                case MotionEvent.ACTION_HOVER_MOVE:
                case MotionEvent.ACTION_SCROLL:
                case MotionEvent.ACTION_HOVER_ENTER:
                case MotionEvent.ACTION_HOVER_EXIT:
                case MotionEvent.ACTION_BUTTON_PRESS:
                case MotionEvent.ACTION_BUTTON_RELEASE:
                    return false;
                default:
                    break;
            }
            // 鼠标设备的事件不交给手势识别
            if (isMouse) {
                return false;
            }

            if (gestureDetector != null) {
                // Every other consumed event, moves included, goes to the detector so it can spot
                // taps, long presses and scrolls.
                gestureDetector.onTouchEvent(event);
            }

            return true;
        }

    }

    /**
     * Turns a drag into stick-style session events: 112 on down, 113 with pad offsets on each
     * move, and 114 on up or cancel.
     */
    @Deprecated
    public final class GamePadRightBallHandler implements MouseModeHandler {
        private float lastX = 0;
        private float lastY = 0;

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = x;
                    lastY = y;
                    if (gameSession != null) {
                        gameSession.sendEvent(112, 0, 2);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    // performClick runs for accessibility, then up shares cancel's release event.
                    v.performClick();
                    // fall through

                case MotionEvent.ACTION_CANCEL:
                    if (gameSession != null) {
                        gameSession.sendEvent(114, 0, 2);
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    double dx = x - lastX, dy = y - lastY;
                    lastX = x;
                    lastY = y;
                    if (gameSession != null) {
                        gameSession.sendEvent(113, 0, 2,
                                ViewUtils.toPadOffsetX(dx), ViewUtils.toPadOffsetY(dy));
                    }
                    return true;
                // Pointer down, pointer up and other actions return false and send nothing.
                default:
                    return false;
            }
        }

        @Override
        public void destroy() {

        }
    }
}
