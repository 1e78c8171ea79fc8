/*
 * Turns Android touches on a view into game input events sent through GameSession.sendEvent,
 * scaling coordinates from view pixels to the session's scaled video size. The constructor
 * installs itself as the view's touch listener. onTouch sends codes 1 to 4 per pointer and keeps
 * each pressed pointer in activePoints, recycling TouchPoint objects through a pool of up to ten.
 * On cancel, every still-pressed pointer is flushed as a release, and a per-game setting decides
 * whether the cancelled pointer itself is reported as release or cancel.
 */
package com.netease.android.cloudgame.web;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.util.Pools;

import app.device.CustomizeSettings;

import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.ResolutionController;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 移动端触屏手势输入。
 */
public final class MobileTouchHandler implements View.OnTouchListener {

    /**
     * Cached result of isCancelToUp; null until first read, then fixed for this handler's
     * lifetime.
     */
    private Boolean cancelToUp;
    private final Pools.SimplePool<TouchPoint> pointPool = new Pools.SimplePool<>(10);
    /**
     * Pressed pointers keyed by pointer id; insertion order makes flushPoints send releases in
     * press order.
     */
    private final LinkedHashMap<Integer, TouchPoint> activePoints = new LinkedHashMap<>();

    private final GameSession gameCore;
    private final ResolutionController.ResolutionSettings screenSize;

    public MobileTouchHandler(View view, GameSession gameCore) {
        this.gameCore = gameCore;
        screenSize = gameCore.getInputState().getSettings();
        view.setOnTouchListener(this);
    }

    /**
     * Sends a release (code 3) at the last known position of every tracked pointer, then returns
     * each point to the pool and empties the map.
     */
    private void flushPoints() {
        if (activePoints.isEmpty()) {
            return;
        }
        for (Map.Entry<Integer, TouchPoint> entry : activePoints.entrySet()) {
            TouchPoint point = entry.getValue();
            gameCore.sendEvent(3, point.x, point.y, entry.getKey());
        }
        for (TouchPoint point : activePoints.values()) {
            point.release();
        }
        activePoints.clear();
    }

    private boolean isCancelToUp() {
        if (cancelToUp != null) {
            return cancelToUp;
        }
        // An empty config means off and "*" means on for every game. Otherwise the value is a list
        // of game codes split on ASCII or full-width commas, and only a matching gameCode turns it
        // on; e.g. "g1，g2" with gameCode g2 gives true.
        String config = CustomizeSettings.INSTANCE.getStringOrDefault("mobile_touch", "cancel_to_up", "");
        if (TextUtils.isEmpty(config)) {
            cancelToUp = false;
        } else if ("*".equals(config)) {
            cancelToUp = true;
        } else {
            cancelToUp = false;
            String[] codeList = config.split("[,，]");
            if (gameCore.getRequest() != null && !TextUtils.isEmpty(gameCore.getRequest().gameCode)) {
                String gameCode = gameCore.getRequest().gameCode;
                for (String code : codeList) {
                    if (gameCode.equals(code)) {
                        cancelToUp = true;
                        break;
                    }
                }
            }
        }
        Log.i("MobileHandleTouch", "cancel to up=" + cancelToUp + ", config=" + config);
        return cancelToUp;
    }

    private TouchPoint obtainPoint() {
        // The pool's acquire returns null when it is empty, so a fresh point is created instead.
        TouchPoint point = pointPool.acquire();
        return point != null ? point : new TouchPoint();
    }

    private TouchPoint createPoint(int x, int y) {
        TouchPoint point = obtainPoint();
        point.x = x;
        point.y = y;
        return point;
    }

    /**
     * Removing the point from the map before releasing it keeps it from being in the map and the
     * pool at once.
     */
    private void releasePoint(int pointerId) {
        TouchPoint point = activePoints.remove(pointerId);
        if (point != null) {
            point.release();
        }
    }

    /**
     * Scales by video width over view width when the view is wider than tall, and by the scaled
     * height otherwise, since the video axes swap in portrait. E.g. a 2000x1000 view with scaled
     * size 1280x720 maps x 1000 to 640, while a 1000x2000 view maps x 500 to 500*720/1000 = 360.
     * With no scaled size, or a zero-sized view, the raw value is just truncated to int.
     */
    public int scaleX(View view, float x) {
        Point point = screenSize.getScaledSize();
        if (point == null) {
            return (int) x;
        }
        Point viewSize = new Point(view.getWidth(), view.getHeight());
        if (viewSize.x > 0 && viewSize.y > 0) {
            int video = viewSize.x > viewSize.y ? point.x : point.y;
            x = x * video / viewSize.x;
        }
        return (int) x;
    }

    /**
     * Mirror of scaleX for y: a landscape 2000x1000 view with scaled size 1280x720 maps y 500 to
     * 360, and a portrait 1000x2000 view maps y 1000 to 1000*1280/2000 = 640.
     */
    public int scaleY(View view, float y) {
        Point point = screenSize.getScaledSize();
        if (point == null) {
            return (int) y;
        }
        Point viewSize = new Point(view.getWidth(), view.getHeight());
        if (viewSize.x > 0 && viewSize.y > 0) {
            int video = viewSize.x > viewSize.y ? point.y : point.x;
            y = y * video / viewSize.y;
        }
        return (int) y;
    }

    // 发送的事件码：1 按下，2 移动，3 抬起，4 取消
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final boolean onTouch(View view, MotionEvent event) {
        // Index, id and scaled position belong to the pointer that changed; MOVE recomputes them
        // for every pointer.
        int index = event.getActionIndex();
        int pointerId = event.getPointerId(index);
        int x = scaleX(view, event.getX(index));
        int y = scaleY(view, event.getY(index));

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                gameCore.sendEvent(1, x, y, pointerId);
                activePoints.put(pointerId, createPoint(x, y));
                break;

            case MotionEvent.ACTION_MOVE:
                // One MOVE event carries every pointer, so each is sent as code 2 and its stored
                // position is updated if it is tracked.
                int count = event.getPointerCount();
                for (int i = 0; i < count; i++) {
                    int id = event.getPointerId(i);
                    x = scaleX(view, event.getX(i));
                    y = scaleY(view, event.getY(i));
                    gameCore.sendEvent(2, x, y, id);
                    TouchPoint point = activePoints.get(id);
                    if (point != null) {
                        point.update(x, y);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // The cancelled pointer is dropped first so flushPoints releases only the others;
                // it then gets its own event, 3 or 4 depending on isCancelToUp.
                releasePoint(pointerId);
                flushPoints();
                gameCore.sendEvent(isCancelToUp() ? 3 : 4, x, y, pointerId);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_OUTSIDE:
                // The release is sent before the point leaves the map; ACTION_OUTSIDE is treated
                // as a release too.
                gameCore.sendEvent(3, x, y, pointerId);
                releasePoint(pointerId);
                break;
        }
        // Always consuming the event keeps the view receiving the rest of the gesture.
        return true;
    }

    private class TouchPoint {

        int x;
        int y;

        /**
         * Resets the coordinates to zero before returning this point to the enclosing handler's
         * pool.
         */
        public void release() {
            update(0, 0);
            pointPool.release(this);
        }

        public void update(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }
}
