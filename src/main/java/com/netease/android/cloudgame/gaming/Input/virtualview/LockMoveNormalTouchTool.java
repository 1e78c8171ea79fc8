/*
 * Turns touch events on one key view into key presses sent to the game session. For each event it
 * picks one of four behaviours: a lock toggle, a mouse-move drag, an intercepting mode that can
 * hand the gesture to a click action, or a plain press and release. setItem sets the mode flags
 * from the item and clears the lock. Lock keys keep the item pressed by re-sending the press every
 * 500 ms through a callback posted on the primary label, until the lock is toggled off, released
 * by releaseLock or cancelled by reset. The intercept mode keeps its decision, the down time and
 * whether it has dispatched in fields shared by the events of one gesture.
 */
package com.netease.android.cloudgame.gaming.Input.virtualview;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.Input.InputSender;
import com.netease.android.cloudgame.gaming.Input.ViewUtils;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import app.device.CustomizeSettingsConfig;

import logging.Logger;

import kotlin.Unit;

final class LockMoveNormalTouchTool {
    /**
     * Intercept decision for the current gesture: UNKNOWN until decided, INTERCEPT to forward
     * events to the click action, NOT_INTERCEPT to press the key.
     */
    enum Status {
        UNKNOWN,
        INTERCEPT,
        NOT_INTERCEPT,
        ;
    }

    private KeyMappingItem keyItem;

    /**
     * Last touch position in mouse-move mode. It is updated on every move, so each move sends only
     * the change since the previous event.
     */
    private float downX = 0;
    private float downY = 0;
    private volatile boolean locked = false;

    private final View view;
    private final TextView primaryLabel;
    private final TextView secondaryLabel;
    private final GameSession session;

    private boolean lockMode = false;
    private boolean mouseMoveMode = false;
    private Status interceptStatus = Status.UNKNOWN;
    /**
     * Whether the current intercepted gesture has already sent its forwarded DOWN or its key
     * press.
     */
    private boolean dispatched = false;
    private long downTime = 0;
    private Runnable longPressCallback;

    LockMoveNormalTouchTool(
            View view, TextView primaryLabel, TextView secondaryLabel
    ) {
        super();
        this.view = view;
        this.primaryLabel = primaryLabel;
        this.secondaryLabel = secondaryLabel;
        // There is no session when the label has no context. Presses are then sent with a null
        // session, and intercept mode is never chosen.
        session = primaryLabel.getContext() == null ? null : RunningContexts.getRunningContext(primaryLabel.getContext());
    }

    /**
     * Applies the current lock state. Locked shows the key pressed and starts the repeating press;
     * unlocked shows it released and releases the item.
     */
    private void updatePressState() {
        view.setPressed(locked);
        ViewUtils.setPrimaryPressed(primaryLabel, locked);
        ViewUtils.setSecondaryPressed(secondaryLabel, locked);
        ViewUtils.touchFeedback(view);
        if (locked) {
            scheduleLongPress();
        } else {
            InputSender.releaseItem(keyItem, session);
        }
    }

    /**
     * True only when the session's request game code is in the configured set; intercept mode
     * requires this.
     */
    private boolean isGameCodeWhitelisted() {
        if (session == null || session.getRequest() == null) {
            return false;
        }

        return CustomizeSettingsConfig.INSTANCE
                .getPreventTouchGameCodes()
                .contains(session.getRequest().gameCode);
    }

    /**
     * Repeats while the key stays locked with an item and a session. A failed check ends the
     * chain, because nothing is reposted.
     */
    private void onLongPressTimeout() {
        if (locked && keyItem != null && session != null) {
            scheduleLongPress();
        }
    }

    // Presses the item and, while a lock key stays locked, presses it again every 500 ms.
    private void scheduleLongPress() {
        InputSender.pressItem(keyItem, session);

        if (longPressCallback == null) {
            longPressCallback = this::onLongPressTimeout;
        }

        // The press above is always sent; reposting is skipped when the label is detached or the
        // key is no longer locked.
        if (!ViewCompat.isAttachedToWindow(this.primaryLabel)) {
            return;
        }

        if (longPressCallback == null) {
            return;
        }

        if (!locked) {
            return;
        }

        if (keyItem != null && keyItem.isLock()) {
            // Removing first keeps at most one repeat pending, even when this runs again before
            // the delay ends.
            this.primaryLabel.removeCallbacks(longPressCallback);
            this.primaryLabel.postDelayed(longPressCallback, 500);
        }
    }

    /**
     * Tests against a circle centred at (radius, radius), the middle of a square of side 2*radius
     * in view coordinates. Example with keySize 80 and radius 40: (75, 40) gives 35² = 1225 <
     * 1600, so it is inside; (85, 40) gives 2025, so it is outside.
     */
    private boolean isInsideCircle(float x, float y, float radius) {
        return (x - radius) * (x - radius) + (y - radius) * (y - radius)
                < radius * radius;
    }

    private boolean handleLockTouch(View v, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each down flips the lock, so one tap presses and holds and the next tap
                // releases. The gesture's later events are only consumed.
                toggleLock();
                updatePressState();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                return true;
        }

        return false;
    }

    private boolean handleMoveTouch(View v, MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                v.setPressed(true);
                ViewUtils.setPrimaryPressed(this.primaryLabel, true);
                ViewUtils.setSecondaryPressed(secondaryLabel, true);
                ViewUtils.touchFeedback(v);
                InputSender.pressItem(keyItem, session);

                if (session != null) {
                    session.setMuted(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Example: a down at (10, 10) then a move to (14, 7) sends a delta of (4, -3)
                // converted by ViewUtils, and (14, 7) becomes the new anchor.
                double deltaX = (x - downX);
                double deltaY = (y - downY);
                downX = x;
                downY = y;
                InputSender.sendMouseMove(
                        session,
                        102,
                        0,
                        ViewUtils.toDeltaX(deltaX),
                        ViewUtils.toDeltaY(deltaY)
                );
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                v.setPressed(false);
                ViewUtils.setPrimaryPressed(this.primaryLabel, false);
                ViewUtils.setSecondaryPressed(secondaryLabel, false);
                InputSender.releaseItem(keyItem, session);
                return true;
        }

        return false;
    }

    private boolean handleNormalTouch(View v, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                ViewUtils.setPrimaryPressed(this.primaryLabel, true);
                ViewUtils.setSecondaryPressed(secondaryLabel, true);
                ViewUtils.touchFeedback(v);
                InputSender.pressItem(keyItem, session);
                return true;
            case MotionEvent.ACTION_MOVE:
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                v.setPressed(false);
                ViewUtils.setPrimaryPressed(this.primaryLabel, false);
                ViewUtils.setSecondaryPressed(secondaryLabel, false);
                InputSender.releaseItem(keyItem, session);
                return true;
        }

        return false;
    }

    // Within a scale-dependent time after the down event, a move that leaves the key's
    // circle hands the gesture to the click action; otherwise the key is pressed normally.
    private boolean handleInterceptTouch(
            View v, MotionEvent e, final TouchViewCallbacks.ClickAction clickListener,
            final int keySize, final int scale) {
        // Decision window: 70 ms for a scale below 5, otherwise 50 + 5 * scale, e.g. 75 ms at
        // scale 5 and 100 ms at scale 10.
        final long delayMills = scale < 5 ? 70 : 50L + scale * 5;
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture clears the previous decision; the key is not pressed yet.
                interceptStatus = Status.UNKNOWN;
                dispatched = false;
                downTime = SystemClock.uptimeMillis();
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = e.getX(), y = e.getY();
                // This holds the current uptime; the elapsed time is this value minus downTime.
                final long spentTimeMills = SystemClock.uptimeMillis();
                CGApp.INSTANCE.runIfDev(
                        () -> logCircleState(x, y, keySize, spentTimeMills, scale)
                );

                // Inside the window, leaving the circle switches to INTERCEPT. The first move
                // after the window with no exit sets NOT_INTERCEPT, and that decision stays, since
                // exits are only checked inside the window.
                if (spentTimeMills - downTime < delayMills) {
                    if (!isInsideCircle(x, y, keySize / 2f)) {
                        interceptStatus = Status.INTERCEPT;
                    }
                } else if (interceptStatus == Status.UNKNOWN) {
                    interceptStatus = Status.NOT_INTERCEPT;
                }

                CGApp.INSTANCE.runIfDev(() -> logIntercept(spentTimeMills));
                if (interceptStatus == Status.UNKNOWN) {
                    return true;
                }
                if (interceptStatus == Status.INTERCEPT) {
                    if (!dispatched) {
                        dispatched = true;
                        // The click action first gets a copy of this move relabelled as DOWN, so
                        // it sees a gesture that starts properly. It then receives later events
                        // unchanged.
                        MotionEvent dispatchEvent = MotionEvent.obtain(e);
                        dispatchEvent.setAction(MotionEvent.ACTION_DOWN);
                        clickListener.onViewTouch(v, dispatchEvent);
                    } else {
                        clickListener.onViewTouch(v, e);
                    }
                } else if (!dispatched) {
                    // The key is pressed only on the first move after the decision, so later moves
                    // do not press it again.
                    dispatched = true;
                    pressView(v);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if (interceptStatus == Status.INTERCEPT) {
                    clickListener.onViewTouch(v, e);
                } else {
                    // A tap that ends before any decision still sends a press immediately followed
                    // by a release.
                    if (interceptStatus == Status.UNKNOWN) {
                        pressView(v);
                    }
                    releaseView(v);
                }
                return true;
        }

        return false;
    }

    private void pressView(View v) {
        v.setPressed(true);
        ViewUtils.setPrimaryPressed(this.primaryLabel, true);
        ViewUtils.setSecondaryPressed(secondaryLabel, true);
        ViewUtils.touchFeedback(v);
        InputSender.pressItem(keyItem, session);
    }

    private void releaseView(View v) {
        v.setPressed(false);
        ViewUtils.setPrimaryPressed(this.primaryLabel, false);
        ViewUtils.setSecondaryPressed(secondaryLabel, false);
        InputSender.releaseItem(keyItem, session);
    }

    /**
     * Logs only in dev builds. The Unit return matches the Kotlin function type the lambdas passed
     * to runIfDev produce.
     */
    private Unit logCircleState(float x, float y, int keySize, long spentTimeMills, int scale) {
        Logger.info("LockMoveNormalTouchTool",
                "is in circle = %b, spent time is %s, level is %s",
                isInsideCircle(x, y, keySize / 2f), spentTimeMills - downTime, scale);
        return Unit.INSTANCE;
    }

    private Unit logIntercept(long spentTimeMills) {
        Logger.info("LockMoveNormalTouchTool",
                "mIntercept is %s, spent time is %d",
                interceptStatus, spentTimeMills - downTime
        );
        return Unit.INSTANCE;
    }

    synchronized private void toggleLock() {
        locked = !locked;
    }

    /**
     * Only lock items are affected. A held lock is cleared, and updatePressState shows the key
     * released and releases the item.
     */
    public void releaseLock() {
        if (keyItem == null || !keyItem.isLock()) {
            return;
        }

        if (locked) {
            locked = false;
            updatePressState();
        }
    }

    /**
     * Clears the lock and cancels any pending repeat press; KeyView calls this when it is detached
     * from the window.
     */
    public void reset() {
        locked = false;
        if (longPressCallback != null) {
            primaryLabel.removeCallbacks(longPressCallback);
        }
        this.locked = false;
    }

    public final boolean dispatchTouch(View v, MotionEvent e, final TouchViewCallbacks.ClickAction clickListener) {
        // Lock mode wins over mouse-move mode when an item has both flags. Intercept mode needs a
        // KeyView whose item passes isNormalPreventMistakenlyTouchKey, a click action and a listed
        // game code.
        if (lockMode) {
            return handleLockTouch(v, e);
        } else if (mouseMoveMode) {
            return handleMoveTouch(v, e);
        } else if (v instanceof KeyView && clickListener != null &&
                isGameCodeWhitelisted() && ((KeyView)v).get() != null &&
                ((KeyView)v).get().isNormalPreventMistakenlyTouchKey()) {
            int scale = ((KeyView) v).get().scale;
            int keySize = v.getWidth();
            // If ViewCompat.isLaidOut(v) is false, a positive layout width replaces getWidth(), which is 0
            // before layout.
            if (!ViewCompat.isLaidOut(v)) {
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                if (layoutParams != null && layoutParams.width > 0 && layoutParams.height > 0) {
                    keySize = layoutParams.width;
                }
            }
            // With no usable size, or a scale of 0 or less, the key falls back to a normal press
            // and release.
            if (keySize > 0 && scale > 0) {
                return handleInterceptTouch(v, e, clickListener, keySize, scale);
            }
        }

        return handleNormalTouch(v, e);
    }

    /**
     * Clears the lock and recomputes both mode flags; a null item clears both, leaving intercept
     * or normal handling.
     */
    public void setItem(KeyMappingItem item) {
        keyItem = item;
        locked = false;

        lockMode = keyItem != null && keyItem.isLock();
        mouseMoveMode = keyItem != null && keyItem.isMouseMove();
    }
}
