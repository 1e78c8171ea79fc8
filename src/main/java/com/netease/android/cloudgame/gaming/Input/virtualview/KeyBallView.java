/*
 * Implements an on-screen direction ball that turns drags into presses of four direction keys,
 * sent through the running GameSession as either letter or arrow codes depending on item type. A
 * touch fixes a centre point. moveBall turns the offset into an angle that rotates an indicator
 * and picks one or two keys, and it moves the handle within a fixed radius. sendDirections sends
 * only key changes and remembers which keys are pressed. An optional KeyBallActionView appears on
 * upward drags; releasing with its action pressed locks the ball holding up until the next touch
 * or reset. Half-screen items take touches through dispatchTouch and report a screen area through
 * getScope, which is recomputed lazily while scopeDirty is set.
 */
package com.netease.android.cloudgame.gaming.Input.virtualview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.android.cloudgame.gaming.Input.InputViewUtils;
import com.netease.android.cloudgame.gaming.Input.InputSender;
import com.netease.android.cloudgame.gaming.Input.ViewUtils;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.utils.ScreenUtils;

import app.resources.DrawableIds;

public final class KeyBallView extends FrameLayout
        implements TouchViewCallbacks.KeyItemView, View.OnTouchListener, ViewUtils.ItemBindListener,
                TouchViewCallbacks.HalfScreenAware {

    /**
     * Movement within this many pixels of the centre on both axes counts as no direction.
     */
    private final int touchSlop;
    private final GameSession keySender;
    private EditTouchDelegate dragHelper;
    /**
     * Largest offset of the handle from the centre, 27dp. Farther drags are clamped onto this
     * circle, and a locked ball sits this far above the centre.
     */
    private final double radius;
    private final FrameLayout directionBg;
    private TextView upLabel;
    private TextView leftLabel;
    private TextView downLabel;
    private TextView rightLabel;
    private final FrameLayout rotor;
    private final View ball;

    /**
     * Origin of the current drag in view coordinates, set on each ACTION_DOWN.
     */
    private float centerX = 0;
    private float centerY = 0;
    
    /**
     * Key strings sent for each direction, paired with the labels; applyItem switches them between
     * the letter set and the arrow set.
     */
    private String upKey = "87 w";
    private String downKey = "83 s";
    private String leftKey = "65 a";
    private String rightKey = "68 d";
    
    private int themeBackground = DrawableIds.wasdBallBg;

    /**
     * Starts as NONE so that the first change to IDLE or MOVING is applied and not skipped as
     * unchanged.
     */
    private JoyPadBallView.Status status = JoyPadBallView.Status.NONE;
    private KeyBallActionView actionView;
    private TouchViewCallbacks.ClickAction listener;

    private KeyMappingItem item;
    private boolean editMode = false;
    /**
     * Set when the action view's action is pressed at release, which keeps the up key held after
     * the finger lifts.
     */
    private boolean locked;
    /**
     * Last state sent for each key, so sendDirections can emit only transitions.
     */
    private boolean upPressed = false;
    private boolean leftPressed = false;
    private boolean downPressed = false;
    private boolean rightPressed = false;
    /**
     * Screen area reported for half-screen handling. getScope creates it lazily, and it is
     * recomputed only while scopeDirty is set; size, scale and item changes set that flag.
     */
    private android.graphics.Rect scope = null;
    private boolean scopeDirty = true;
    /**
     * For joystick keys set to full display, the ring stays visible when idle and drags are
     * measured from the view's centre instead of the touch point.
     */
    private boolean fullDisplay = false;

    public KeyBallView(Context context) {
        this(context, null);
    }

    public KeyBallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyBallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();

        keySender = RunningContexts.getRunningContext(context);

        radius = ViewUtils.dpToPx(27);

        // Ring holding the four direction labels; it stays hidden until a drag starts, unless edit
        // mode or full display keeps it shown.
        directionBg = new FrameLayout(context);
        directionBg.setBackgroundResource(DrawableIds.ballDirectionBg);

        upLabel = new TextView(context);
        upLabel.setTextColor(0xFF979797);
        upLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.5f);
        directionBg.addView(upLabel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));

        leftLabel = new TextView(context);
        leftLabel.setTextColor(0xFF979797);
        leftLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.5f);
        directionBg.addView(leftLabel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));

        downLabel = new TextView(context);
        downLabel.setTextColor(0xFF979797);
        downLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.5f);
        directionBg.addView(downLabel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));

        rightLabel = new TextView(context);
        rightLabel.setTextColor(0xFF979797);
        rightLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.5f);
        directionBg.addView(rightLabel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));

        int padding = ViewUtils.dpToPx(3);
        int margin = ViewUtils.dpToPx(8);
        FrameLayout.LayoutParams bgParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bgParams.setMargins(margin, margin, margin, margin);
        addView(directionBg, bgParams);
        directionBg.setPadding(padding, padding, padding, padding);
        directionBg.setVisibility(INVISIBLE);

        // Full-size layer with the indicator at its top edge; rotating it about its centre points
        // the indicator along the drag, with 0° pointing up.
        rotor = new FrameLayout(context);
        addView(rotor, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        rotor.setVisibility(INVISIBLE);

        View indicator = new View(context);
        indicator.setBackgroundResource(DrawableIds.ballIndicatorBg);
        rotor.addView(indicator,
                new FrameLayout.LayoutParams(ScreenUtils.dpToPx(79), ScreenUtils.dpToPx(26),
                        Gravity.CENTER_HORIZONTAL | Gravity.TOP));

        ball = new View(context);
        ball.setBackgroundResource(DrawableIds.ballHandleBg);
        // With centre gravity, the handle's left and top margins act as its offset from the
        // middle, and moveBall writes them.
        addView(ball, new FrameLayout.LayoutParams(ViewUtils.dpToPx(42), ViewUtils.dpToPx(42), Gravity.CENTER));

        setOnTouchListener(this);
    }

    /**
     * A fixed 111dp square placed from the item's position, with its pivot at the centre. The
     * action view, if any, is created after the ball is added to the same parent.
     */
    public static KeyBallView create(FrameLayout fl, KeyMappingItem item) {
        int size = ViewUtils.dpToPx(111);
        KeyBallView newItem = new KeyBallView(fl.getContext());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.topMargin = ViewUtils.toTopMargin(item.y, size);
        params.leftMargin = ViewUtils.toLeftMargin(item.x, size);
        fl.addView(newItem, params);

        float f = size / 2f;
        newItem.setPivotX(f);
        newItem.setPivotY(f);

        newItem.attachAction(fl, item);

        return newItem;
    }

    @Override
    public void notifyUpdated() {
        if (actionView != null) {
            actionView.updatePosition();
        }
    }

    @Override
    public void dispatchTouch(MotionEvent e) {
        handleTouch(this, e);
    }

    private void update(JoyPadBallView.Status stat) {
        // Skips work when the status is unchanged. IDLE re-centres the handle and hides the rotor,
        // and also the ring unless full display is on. MOVING shows the ring. ACTIVE_LOCK moves
        // the handle one radius straight up and points the rotor up.
        if (status.equals(stat)) {
            return;
        }
        status = stat;
        switch (stat) {
            case IDLE:
                ball.setLayoutParams(
                        new FrameLayout.LayoutParams(ViewUtils.dpToPx(42), ViewUtils.dpToPx(42), Gravity.CENTER));

                if (!fullDisplay) {
                    directionBg.setVisibility(INVISIBLE);
                }
                rotor.setVisibility(INVISIBLE);
                break;
            case MOVING:
                directionBg.setVisibility(VISIBLE);
                break;
            case ACTIVE_LOCK:
                FrameLayout.LayoutParams ballParams = (FrameLayout.LayoutParams) ball.getLayoutParams();
                ballParams.leftMargin = 0;
                ballParams.topMargin = (int) -this.radius;
                ball.setLayoutParams(ballParams);
                rotor.setRotation(0f);
                break;

            case NONE:
            default:
                break;
        }
    }

    private void releaseDirections() {
        sendDirections(false, false, false, false);
    }

    private void sendDirections(boolean down, boolean left, boolean up, boolean right) {
        // With no session found, nothing is sent and the stored flags stay as they were. Otherwise
        // code 104 goes out for a key that became pressed and 105 for one that was released,
        // unchanged keys stay silent, and then the new flags are recorded.
        if (keySender == null) return;
        int playerId = InputSender.getPlayerIndex();
        
        if (downPressed != down) {
            keySender.sendEvent(down ? 104 : 105, downKey, playerId);
        }
        if (leftPressed != left) {
            keySender.sendEvent(left ? 104 : 105, leftKey, playerId);
        }
        if (upPressed != up) {
            keySender.sendEvent(up ? 104 : 105, upKey, playerId);
        }
        if (rightPressed != right) {
            keySender.sendEvent(right ? 104 : 105, rightKey, playerId);
        }

        downPressed = down;
        leftPressed = left;
        upPressed = up;
        rightPressed = right;
    }

    // Maps the rotor angle to the four direction keys; neighbouring sectors overlap so diagonals press two keys.
    private void updateDirections(double deg) {
        // The shift by 180 plus 22.5 gives each key a 135° band. For example, 0° becomes 202.5 (up
        // only), 45° becomes 247.5 (up and right), 90° becomes 292.5 (right only) and 180° becomes
        // 382.5 (down only).
        double normalizedDeg = deg + 180 + 22.5;
        boolean down = normalizedDeg > 315 || normalizedDeg <= 90;
        boolean left = normalizedDeg > 45 && normalizedDeg <= 180;
        boolean up = normalizedDeg > 135 && normalizedDeg <= 270;
        boolean right = normalizedDeg > 225 && normalizedDeg <= 360;
        sendDirections(down, left, up, right);
    }

    private void updateScope() {
        if (item == null || scope == null || !scopeDirty) {
            return;
        }
        scopeDirty = false;
        // Left-half items run from the left edge to past the middle by half the scaled ball width,
        // right-half items mirror this, and other items cover the whole screen. For example, a
        // 2000px screen and a 300px ball give a left-half right edge of 1150. An action view
        // pushes the top edge down to its layout height.
        if (item.isLeftHalfScreen()) {
            scope.set(0, 0, ViewUtils.getScreenWidth() / 2 + ((int) ViewUtils.getScaledWidth(this)) / 2,
                    ViewUtils.getScreenHeight());
        } else if (item.isRightHalfScreen()) {
            scope.set(ViewUtils.getScreenWidth() / 2 - ((int) ViewUtils.getScaledWidth(this)) / 2, 0,
                    ViewUtils.getScreenWidth(), ViewUtils.getScreenHeight());
        } else {
            scope.set(0, 0, ViewUtils.getScreenWidth(), ViewUtils.getScreenHeight());
        }
        if (actionView != null) {
            scope.top = actionView.getLayoutHeight();
        }
    }

    private void moveBall(float x, float y) {
        if (!(ball.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        double deltaX = x - centerX;
        double deltaY = y - centerY;

        // Math.atan returns only -90° to 90°, so a vertical drag is handled separately, and the
        // quadrant is restored later from the sign of deltaX.
        double atan = (deltaX == 0 ? (deltaY > 0 ? Math.PI / 2 : -Math.PI / 2) : Math.atan(deltaY / deltaX));
        double deg = Math.toDegrees(atan);

        // Each axis is tested on its own, so the dead zone is a square twice the slop wide.
        boolean insideTouchSlop = Math.abs(deltaX) < touchSlop && Math.abs(deltaY) < touchSlop;

        if (actionView != null) {
            // The action view appears only for a drag past the slop that points upward within 45°
            // of vertical.
            boolean showAction = !insideTouchSlop && deltaY < 0 && (deg >= 45 && deg <= 90 || deg >= -90 && deg <= -45);
            actionView.setVisible(showAction);
            updateActionPosition(x, y);
        }

        if (insideTouchSlop) {
            rotor.setVisibility(INVISIBLE);
            releaseDirections();
        } else {
            // Converts to rotor degrees, with 0° up and clockwise positive. Straight up gives -90
            // and becomes 0; straight right gives 0 and becomes 90; straight left gives 0 and
            // becomes -90; straight down gives 90 and becomes 180.
            double mRotor = deltaX < 0 ? deg - 90 : deg + 90;
            rotor.setVisibility(VISIBLE);
            rotor.setRotation((float) mRotor);
            updateDirections(mRotor);
        }

        // A drag past the radius keeps its direction but is cut to the radius; the cosine of the
        // atan is never negative, so the sign of deltaX is applied by hand.
        if ((deltaX * deltaX + deltaY * deltaY) > (radius * radius)) {
            deltaX = deltaX < 0 ? -Math.cos(atan) * radius : Math.cos(atan) * radius;
            deltaY = deltaX < 0 ? -Math.sin(atan) * radius : Math.sin(atan) * radius;
        }

        FrameLayout.LayoutParams ballParams = (FrameLayout.LayoutParams) ball.getLayoutParams();
        ballParams.leftMargin = (int) deltaX;
        ballParams.topMargin = (int) deltaY;
        ball.setLayoutParams(ballParams);
    }

    private boolean handleTouch(View v, MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Full display measures from the view's centre and moves the handle at once.
                // Otherwise the touch point becomes the centre so the handle starts at rest, and a
                // ball still locked from the last release is reset first.
                if (fullDisplay) {
                    this.centerX = getWidth() / 2f;
                    this.centerY = getHeight() / 2f;
                } else {
                    this.centerX = x;
                    this.centerY = y;
                }
                ViewUtils.touchFeedback(v);
                if (fullDisplay) {
                    moveBall(x, y);
                } else {
                    if (locked) {
                        reset();
                    } 
                }
                update(JoyPadBallView.Status.MOVING);
                break;

            case MotionEvent.ACTION_MOVE:
                if (ball.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                    moveBall(x, y);
                    break;
                }
                // without frame layout params a move is handled like a release
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // On cancel the action is released; otherwise the final position is passed to the
                // action view. Either way, whether its action is pressed decides if the ball
                // locks.
                if (actionView != null) {
                    if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                        actionView.setActionPressed(false);
                    } else {
                        updateActionPosition(x, y);
                    }
                    locked = actionView.isActionPressed();
                }
                // A lock holds the up key, since angle 0 selects only up. Without a lock, all keys
                // are released and the action view is hidden.
                if (locked) {
                    update(JoyPadBallView.Status.ACTIVE_LOCK);
                    updateDirections(0.0d);
                } else {
                    update(JoyPadBallView.Status.IDLE);
                    releaseDirections();
                    if (actionView != null) {
                        actionView.setVisible(false);
                    }
                }
                break;

            default:
                // Any other action, such as a second finger going down, is not consumed.
                return false;
        }
        return true;
    }

    private void updateActionPosition(float childX, float childY) {
        if (actionView == null) {
            return;
        }

        // Touch coordinates are in the unscaled view, so they are mapped through the centre-pivot
        // scale. At scale 0.5 and width 200, x 0 maps to 50, while the centre at 100 stays at 100.
        float scaleX = getScaleX();
        if (scaleX != 1f) {
            childX = (childX * scaleX) + ((1 - scaleX) * ((float) getWidth()) / 2f);
        }

        float scaleY = getScaleY();
        if (scaleY != 1f) {
            childY = (childY * scaleY) + ((1 - scaleY) * ((float) getHeight()) / 2f);
        }

        // The shift by the two views' left and top positions moves the point into the action
        // view's coordinates; the returned value becomes the lock state.
        this.locked = this.actionView.handleTouch(childX + getLeft() - actionView.getLeft(),
                childY + getTop() - actionView.getTop());
    }

    @Override
    public Rect getScope() {
        // A scope is offered only for half-screen items or when an action view exists; otherwise
        // the result is null.
        if (item == null || (!item.isHalfScreenControl() && actionView == null)) {
            return null;
        }
        if (scope == null) {
            scope = new Rect();
        }
        updateScope();
        return scope;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scopeDirty = true;
    }

    /**
     * Static accessor, used by the drag callback in bind.
     */
    static KeyBallActionView getActionView(KeyBallView keyBallView) {
        return keyBallView.actionView;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A reset here releases keys held by a lock, and half-screen items are then removed from
        // the delegate.
        reset();
        if (item != null && item.isHalfScreenControl() && listener != null
                && listener.getHalfScreenDelegate() != null) {
            listener.getHalfScreenDelegate().removeItem(this);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only a change on the direct parent counts; hiding it releases a locked ball.
        if (changedView == getParent() && visibility != View.VISIBLE) {
            reset();
        }
    }

    void reset() {
        // Only a locked ball needs releasing here, since an unlocked one releases its keys on
        // touch up.
        if (!locked) {
            return;
        }
        locked = false;
        if (actionView != null) {
            actionView.setVisible(false);
            actionView.setActionPressed(false);
        }
        update(JoyPadBallView.Status.IDLE);
        releaseDirections();
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Edit mode routes touches to dragging. A half-screen item returns false without consuming
        // the event; its touches reach handleTouch through dispatchTouch.
        if (editMode && dragHelper != null) {
            return dragHelper.onTouchDrag(v, event);
        } else if (item != null && item.isHalfScreenControl()) {
            return false;
        }
        return handleTouch(v, event);
    }

    @Override
    public final void setEdit(boolean state) {
        editMode = state;
        // Entering edit mode releases any lock. While editing, the ring shows the themed
        // background without labels and the handle is hidden.
        if (state) {
            reset();
        }
        if (directionBg == null || ball == null) {
            return;
        }
        directionBg.setBackgroundResource(state ? themeBackground : DrawableIds.ballDirectionBg);
        for (int i = 0; i < directionBg.getChildCount(); i++) {
            directionBg.getChildAt(i).setVisibility(state ? INVISIBLE : VISIBLE);
        }

        ball.setVisibility(state ? INVISIBLE : VISIBLE);
        directionBg.setVisibility(state || fullDisplay ? VISIBLE : INVISIBLE);

        if (actionView != null) {
            actionView.setEditMode(state);
        }
    }

    @Override
    public void setScale(int scale) {
        // Scaling changes the scaled width that updateScope uses, so the scope is recomputed on
        // its next use.
        scopeDirty = true;
        InputViewUtils.applyScale(this, scale);
        if (this.item != null) {
            this.item.scale = scale;
        }
        if (actionView != null) {
            actionView.applyScale(scale);
        }
    }

    @Override
    public final void setSelected(boolean selected) {
        if (directionBg != null) {
            directionBg.setSelected(selected);
        }
        if (listener != null && listener.getHalfScreenDelegate() != null) {
            listener.getHalfScreenDelegate().setSelectedItem(this, selected);
        }
        if (actionView != null) {
            actionView.setViewSelected(selected);
        }
    }

    void attachAction(FrameLayout fl, KeyMappingItem item) {
        // Only the item's first key goes to the action view; an item without keys gets no action
        // view.
        if (item.keys != null && !item.keys.isEmpty()) {
            actionView = KeyBallActionView.create(fl, this, item, item.keys.get(0));
        }
    }

    @Override
    public final KeyBallView bind(KeyMappingItem item, boolean editMode, TouchViewCallbacks.ClickAction clickListener) {
        this.item = item;
        this.listener = clickListener;
        // Edit drags are never intercepted, and after each drag the action view is moved to follow
        // the ball.
        this.dragHelper = new EditTouchDelegate(item, clickListener, new EditTouchDelegate.DragCallback() {
            @Override
            public boolean interceptDrag(View v, float dx, float dy) {
                return false;
            }

            @Override
            public void onDragged(View v, float dx, float dy) {
                if (getActionView(KeyBallView.this) != null) {
                    getActionView(KeyBallView.this).updatePosition();
                }
            }
        });

        // The action view is bound before applyItem, which then sets its item again.
        if (actionView != null) {
            actionView.bind(item, editMode, clickListener);
        }

        // setEdit runs after applyItem so it uses the themeBackground chosen for the item type.
        applyItem(item);
        setEdit(editMode);
        setScale(item.scale);

        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Moves the ball by a delta only in edit mode and returns whether it moved.
     */
    public boolean handleDrag(float dx, float dy) {
        if (editMode && dragHelper != null) {
            this.dragHelper.dragView(this, dx, dy);
            return true;
        }
        return false;
    }

    @Override
    public final KeyMappingItem get() {
        return item;
    }

    @Override
    public final boolean applyItem(KeyMappingItem item) {
        // fullDisplay is updated for every item, even one rejected below.
        fullDisplay = InputViewUtils.isJoystickKey(item) && item.isJoystickFullDisplay();
        // Only types 1 and 7 are accepted: 1 sets the letter keys and labels, 7 the arrow ones.
        // Other types return false, but the action view still receives the item.
        boolean oneOfType = item.oneOfType(1, 7);
        if (oneOfType) {
            int type = item.type();
            if (type == 1) {
                upLabel.setText("W");
                leftLabel.setText("A");
                downLabel.setText("S");
                rightLabel.setText("D");
                upKey = "87 w";
                downKey = "83 s";
                leftKey = "65 a";
                rightKey = "68 d";
                themeBackground = DrawableIds.wasdBallBg;
                directionBg.setBackgroundResource(themeBackground);
            } else if (type == 7) {
                upLabel.setText("↑");
                leftLabel.setText("←");
                downLabel.setText("↓");
                rightLabel.setText("→");
                upKey = "38 ArrowUp";
                downKey = "40 ArrowDown";
                leftKey = "37 ArrowLeft";
                rightKey = "39 ArrowRight";
                themeBackground = DrawableIds.arrowBallBg;
                directionBg.setBackgroundResource(themeBackground);
            }
            // The scope is marked for recomputation, half-screen layout is reapplied, and the
            // delegate is told when a listener is bound.
            scopeDirty = true;
            if (item.isHalfScreenControl()) {
                ViewUtils.setupHalfScreen(this, item);
            }
            if (this.listener != null && this.listener.getHalfScreenDelegate() != null) {
                this.listener.getHalfScreenDelegate().updateHalfScreenItem(this);
            }
        }
        if (actionView != null) {
            actionView.setItem(item);
        }
        return oneOfType;
    }
}
