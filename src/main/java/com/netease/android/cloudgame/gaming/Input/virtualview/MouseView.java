/*
 * Turns touches on an on-screen mouse key into mouse events sent to the running game session
 * through InputSender. bind stores a KeyMappingItem, and applyItem picks the icon and reads the
 * lock and mouse-move flags. onTouch then routes each touch by item type and mode: the left,
 * middle and right buttons use toggle, drag-to-move or plain press handling, while wheel up and
 * wheel down send a wheel step every 48 ms while held. In edit mode every touch goes to an
 * EditTouchDelegate instead, and clicks go to the bound ClickAction. Two posted runnables carry
 * state across touches, the wheel repeat and the lock re-send, and both are removed when the view
 * leaves the window.
 */
package com.netease.android.cloudgame.gaming.Input.virtualview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

import com.netease.android.cloudgame.gaming.Input.InputViewUtils;
import com.netease.android.cloudgame.gaming.Input.InputSender;
import com.netease.android.cloudgame.gaming.Input.ViewUtils;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import app.resources.DrawableIds;

final class MouseView extends AppCompatImageView implements TouchViewCallbacks.KeyItemView, View.OnTouchListener {
    /**
     * Event codes passed as the first argument of InputSender.sendMouseEvent or sendMouseMove;
     * down and up pair for each button press, move carries a relative offset and mouseWheel
     * carries a signed step in its last argument.
     */
    private static final int down = 100; // key down
    private static final int up = 101; // key up
    private static final int move = 102; // mouse move
    private static final int mouseWheel = 103;
    /**
     * Button codes sent with each event; onTouch maps item type 2 to mouseLeft, 3 to mouseMiddle
     * and 4 to mouseRight.
     */
    static final int mouseLeft = 0;
    static final int mouseRight = 1;
    static final int mouseMiddle = 2;

    private final GameSession session;
    private KeyMappingItem keyItem;
    private EditTouchDelegate dragHandler;

    private TouchViewCallbacks.ClickAction clickListener = null;
    private boolean editing = false;
    // repeat mode only (mouse_wheel press)
    private volatile boolean repeating = false;
    /**
     * Holds the tick queued by scheduleRepeat so that a release or detach can remove it; each tick
     * replaces it with a new lambda.
     */
    private Runnable pressRunnable;
    // toggle state for lock mode
    private volatile boolean toggled = false;
    // Runnable for checking lock mode toggle state periodically
    private Runnable lockRunnable;

    /**
     * Both flags are recomputed from keyItem in applyItem; lockMode wins when both are set, since
     * onTouch checks it first.
     */
    private boolean lockMode = false;
    private boolean mouseMoveMode = false;

    /**
     * Last touch position in view coordinates, set on ACTION_DOWN and on each ACTION_MOVE so that
     * a move sends only the change since the previous event.
     */
    float lastX = 0;
    float lastY = 0;

    public MouseView(Context context) {
        this(context, null);
    }

    public MouseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MouseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // May yield null; the setMuted calls below check for it.
        session = RunningContexts.getRunningContext(context);
        setBackgroundResource(DrawableIds.mouseBackground);
        // The view is its own touch listener; onTouch decides whether a touch belongs to editing
        // or to the game.
        setOnTouchListener(this);
    }

    /**
     * Holding the key keeps the button down in the game while finger motion is sent as relative
     * moves, so a drag over the key acts as a drag with that button held.
     */
    private boolean handleMoveTouch(View owner, MotionEvent event, int jButton) {
        float eventX = event.getX();
        float eventY = event.getY();
        switch (event.getAction()) {
            case android.view.MotionEvent.ACTION_DOWN:
                ViewUtils.touchFeedback(owner);
                owner.setPressed(true);
                setPressedPadding(true);
                lastX = eventX;
                lastY = eventY;
                if (session != null) {
                    session.setMuted(true);
                }
                InputSender.sendMouseEvent(session, down, jButton, 0, 0, 0);
                return true;
            case android.view.MotionEvent.ACTION_UP:
            case android.view.MotionEvent.ACTION_CANCEL:
            case android.view.MotionEvent.ACTION_OUTSIDE:
                owner.setPressed(false);
                setPressedPadding(false);
                InputSender.sendMouseEvent(session, up, jButton, 0, 0, 0);
                return true;
            case android.view.MotionEvent.ACTION_MOVE:
                // send the movement since the last touch position
                double mouseX = (eventX - lastX);
                double mouseY = (eventY - lastY);
                lastX = eventX;
                lastY = eventY;
                InputSender.sendMouseMove(session, move, 0, ViewUtils.toDeltaX(mouseX), ViewUtils.toDeltaY(mouseY));
                return true;
            default:
                return true;
        }
    }

    /**
     * Wheel keys send no event on ACTION_DOWN itself; the held state drives scheduled ticks until
     * release.
     */
    private boolean handleRepeatTouch(View owner, MotionEvent event, boolean scrollUp) {
        switch (event.getAction()) {
            case android.view.MotionEvent.ACTION_DOWN:
                ViewUtils.touchFeedback(owner);
                owner.setPressed(true);
                setPressedPadding(true);
                repeating = true;
                // Start the repeat timer; the first tick follows after the interval.
                scheduleRepeat(scrollUp);
                return true;
            case android.view.MotionEvent.ACTION_UP:
            case android.view.MotionEvent.ACTION_CANCEL:
            case android.view.MotionEvent.ACTION_OUTSIDE:
                owner.setPressed(false);
                setPressedPadding(false);
                // Removing the queued tick and clearing repeating both stop the chain; a tick
                // already running sees repeating false and does not re-post.
                if (pressRunnable != null) {
                    this.removeCallbacks(pressRunnable);
                }
                repeating = false;
                return true;
            case android.view.MotionEvent.ACTION_MOVE:
                return true;
            default:
                return false;
        }
    }

    private void setPressedPadding(boolean isPressed) {
        // The pressed state grows the padding from 10 dp to 11 dp, which shrinks the FIT_CENTER
        // icon slightly as a pressed cue.
        int paddingSize = ViewUtils.dpToPx(isPressed ? 11 : 10);
        setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
    }

    /**
     * Schedules a single repeat tick and then re-schedules itself while still repeating.
     */
    private void scheduleRepeat(boolean scrollUp) {
        // At 48 ms, a one-second hold yields ticks at 48, 96 and so on up to 960 ms, which is 20
        // wheel steps.
        int repeatIntervalMs = 48;
        pressRunnable = () -> this.onRepeatTick(scrollUp);
        this.postDelayed(pressRunnable, repeatIntervalMs);
    }

    /**
     * Sends a mouse wheel step if still in repeating state.
     */
    private void onRepeatTick(boolean scrollUp) {
        if (!repeating) {
            return;
        }
        // Wheel up sends +1 per tick and wheel down sends -1.
        int wheelDelta = scrollUp ? 1 : -1;
        InputSender.sendMouseEvent(session, mouseWheel, 0, 0, 0, wheelDelta); // MOUSE_WHEEL
        scheduleRepeat(scrollUp);
    }

    /**
     * Toggle state with simple synchronization to avoid interleaved writes.
     */
    private synchronized void toggleLocked() {
        // The field is also volatile, so the re-send runnable reads the latest value.
        toggled = !toggled;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // In edit mode, touches move the key instead of playing it, and clickListener is reached
        // through the listener set in setEdit.
        if (editing && dragHandler != null) {
            return dragHandler.onTouchDrag(view, event);
        }

        KeyMappingItem item = keyItem;
        if (item == null) {
            return false;
        }
        // Unknown types return false, so the touch is not consumed.
        switch (item.type()) {
            case 2:
                if (lockMode) {
                    return handleToggleTouch(view, event, mouseLeft);
                } else if (mouseMoveMode) {
                    return handleMoveTouch(view, event, mouseLeft);
                } else {
                    return handlePressTouch(view, event, mouseLeft);
                }
            case 3:
                if (lockMode) {
                    return handleToggleTouch(view, event, mouseMiddle);
                } else if (mouseMoveMode) {
                    return handleMoveTouch(view, event, mouseMiddle);
                } else {
                    return handlePressTouch(view, event, mouseMiddle);
                }
            case 4:
                if (lockMode) {
                    return handleToggleTouch(view, event, mouseRight);
                } else if (mouseMoveMode) {
                    return handleMoveTouch(view, event, mouseRight);
                } else {
                    return handlePressTouch(view, event, mouseRight);
                }
            case 5:
                return handleRepeatTouch(view, event, true);
            case 6:
                return handleRepeatTouch(view, event, false);
            default:
                return false;
        }
    }

    /**
     * Run by lockRunnable every 500 ms; it re-sends down only while the key is still toggled and
     * bound and a session exists, and dispatchPress then queues the next run.
     */
    private void retriggerIfLocked(int jButton) {
        if (!toggled) {
            return;
        }
        if (keyItem == null) {
            return;
        }
        if (session == null) {
            return;
        }
        dispatchPress(jButton);
    }

    private void dispatchPress(int jButton) {
        // Sends down when this touch turned the lock on and up when it turned it off.
        int eventType = toggled ? down : up;
        InputSender.sendMouseEvent(session, eventType, jButton, 0, 0, 0);
        // Built anew for this call's jButton; the one queued for an earlier call is removed first.
        if (lockRunnable != null) {
            this.removeCallbacks(lockRunnable);
        }
        // Example: a first tap sets toggled true, sends down and queues a re-send in 500 ms; a
        // second tap sets toggled false, sends up, removes the queued re-send and queues nothing.
        lockRunnable = () -> retriggerIfLocked(jButton);
        if (!ViewCompat.isAttachedToWindow(this)) {
            // the button is not attached, stop the periodic check
            return;
        }
        if (!toggled) {
            return;
        }
        if (keyItem != null && keyItem.isLock()) {
            // Periodically re-dispatch press while locked to cope with missed events. While locked,
            // a down is re-sent every 500 ms; the removal above keeps only one tick queued.
            this.postDelayed(lockRunnable, 500);
        }
    }

    /**
     * Lock mode ignores every action other than ACTION_DOWN but still consumes them, so lifting
     * the finger keeps the button held.
     */
    private boolean handleToggleTouch(View owner, MotionEvent event, int jButton) {
        // Only toggle on ACTION_DOWN; emit press state; show pressed when toggled.
        switch (event.getAction()) {
            case android.view.MotionEvent.ACTION_DOWN:
                if (session != null) {
                    session.setMuted(true);
                }
                // toggleLocked runs before the visuals and dispatchPress, which all read the new
                // toggled value.
                toggleLocked();
                ViewUtils.touchFeedback(owner);
                // Visual feedback: reflect toggle state; pressed icon while locked
                owner.setPressed(toggled);
                setPressedPadding(toggled);
                dispatchPress(jButton);
                return true;
            default:
                return true;
        }
    }

    /**
     * Plain press mode mirrors the finger: down on touch and up on release, cancel or outside,
     * with moves consumed but not sent.
     */
    private boolean handlePressTouch(View owner, MotionEvent event, int jButton) {
        switch (event.getAction()) {
            case android.view.MotionEvent.ACTION_DOWN: {
                ViewUtils.touchFeedback(owner);
                owner.setPressed(true);
                setPressedPadding(true);
                if (session != null) {
                    session.setMuted(true);
                }
                InputSender.sendMouseEvent(session, down, jButton, 0, 0, 0);
                return true;
            }
            case android.view.MotionEvent.ACTION_UP:
            case android.view.MotionEvent.ACTION_CANCEL:
            case android.view.MotionEvent.ACTION_OUTSIDE: {
                owner.setPressed(false);
                setPressedPadding(false);

                InputSender.sendMouseEvent(session, up, jButton, 0, 0, 0);
                return true;
            }
            default:
                return true;
        }
    }

    @Override
    public final KeyMappingItem get() {
        return keyItem;
    }

    @Override
    public final boolean applyItem(KeyMappingItem item) {
        // Only types 2 to 6 are accepted; for any other type nothing changes and false is
        // returned.
        int itemType = item.type();
        if (!item.oneOfType(3, 2, 4, 5, 6)) {
            return false;
        }

        // Reset toggle state on new binding.
        toggled = false;
        // The flags come from keyItem, not from item, so bind sets keyItem before calling
        // applyItem.
        lockMode = keyItem != null && keyItem.isLock();
        mouseMoveMode = keyItem != null && keyItem.isMouseMove();
        setScaleType(ImageView.ScaleType.FIT_CENTER);
        setPressedPadding(false);

        switch (itemType) {
            case 2:
                setImageResource(DrawableIds.mouseLeft);
                break;
            case 3:
                setImageResource(DrawableIds.mouseMiddle);
                break;
            case 4:
                setImageResource(DrawableIds.mouseRight);
                break;
            case 5:
                setImageResource(DrawableIds.wheelUp);
                break;
            case 6:
                setImageResource(DrawableIds.wheelDown);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ensure pending work is cleaned up when detached
        repeating = false;
        if (pressRunnable != null) {
            this.removeCallbacks(pressRunnable);
        }
        if (lockRunnable != null) {
            this.removeCallbacks(lockRunnable);
        }
    }

    @Override
    public final void setEdit(boolean editing) {
        this.editing = editing;
        // The click listener is set only while editing and cleared otherwise, so in play mode taps
        // reach the game through onTouch alone.
        OnClickListener listener = null;
        if (editing && null != clickListener) {
            listener = clickListener::onClick;
        }
        super.setOnClickListener(listener);
    }

    @Override
    public void setScale(int scale) {
        InputViewUtils.applyScale(this, scale);
        KeyMappingItem item = keyItem;
        if (item != null) {
            // Writes the new scale back to the bound item so it stays with the key; bind passes
            // key.scale itself, which leaves the value unchanged.
            item.scale = scale;
        }
    }

    @Override
    public final MouseView bind(KeyMappingItem key, boolean enableEdit, TouchViewCallbacks.ClickAction onClickListener) {
        // Order matters: keyItem must be set before applyItem reads its lock and mouse-move flags,
        // and before setScale writes back the scale.
        keyItem = key;
        clickListener = onClickListener;
        dragHandler = new EditTouchDelegate(key, onClickListener);
        applyItem(key);
        setEdit(enableEdit);
        setScale(key.scale);
        return this;
    }

    public static MouseView create(FrameLayout container, KeyMappingItem key) {
        // Each key is a 40 dp square placed by margins computed from key.x and key.y.
        int size = ViewUtils.dpToPx(40);
        MouseView bt = new MouseView(container.getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
        layoutParams.topMargin = ViewUtils.toTopMargin(key.y, size);
        layoutParams.leftMargin = ViewUtils.toLeftMargin(key.x, size);
        container.addView(bt, layoutParams);
        // The pivot sits at the centre, so scaling grows the key around its middle rather than
        // from its top-left corner.
        bt.setPivotX((float) size / 2);
        bt.setPivotY((float) size / 2);
        return bt;
    }
}
