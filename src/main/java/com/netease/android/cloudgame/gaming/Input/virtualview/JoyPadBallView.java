/*
 * Implements a floating analog stick: a square frame that holds a ring, a rotating direction arrow
 * and a lettered knob. A touch-down records the pointer and its origin. Each move measures the
 * offset from that origin, turns the arrow toward it, clamps it to a fixed radius, shifts the knob
 * by it and sends the scaled offset to the game session; release or cancel recentres the knob and
 * sends zero. bind wires the mapping item, host and edit handler, then applyItem styles the stick
 * for its side and registers it with the host's half-screen delegate, which drives half-screen
 * sticks through dispatchTouch.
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
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.android.cloudgame.gaming.Input.InputViewUtils;
import com.netease.android.cloudgame.gaming.Input.ViewUtils;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.utils.ScreenUtils;

import app.resources.DrawableIds;

final class JoyPadBallView extends FrameLayout implements TouchViewCallbacks.KeyItemView, View.OnTouchListener,
        ViewUtils.ItemBindListener, TouchViewCallbacks.HalfScreenAware {

    private final TextView label;
    private final View ringView;
    private final FrameLayout directionLayer;
    private final GameSession inputSender;
    /**
     * Maximum knob travel from the centre (27dp in pixels). Larger offsets are clamped to it, and
     * it is also the divisor for the values sent to the session.
     */
    private final double radius;
    /**
     * While the offset stays under this distance on both axes, the arrow remains hidden.
     */
    private final int touchSlop;
    private TouchViewCallbacks.ClickAction host;
    private KeyMappingItem mappingItem;
    private EditTouchDelegate touchHandler;
    private boolean editMode = false;
    /**
     * Touch origin in this view's coordinates. Every move's offset is measured against it.
     */
    private float startX = 0f;
    private float startY = 0f;
    private Status status = Status.NONE;
    /**
     * 1 for the left stick and 2 for the right. It is set by applyItem and sent with every stick
     * event.
     */
    private int sideType = 1;
    private int pointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Created lazily by getScope and reused afterward.
     */
    private Rect scope = null;
    /**
     * Set whenever the size, item or scale changes, so updateScope recomputes the rect before the
     * next getScope returns it.
     */
    private boolean scopeDirty = true;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The scope's extent depends on this view's scaled width, so a size change makes it stale.
        scopeDirty = true;
    }

    /**
     * Only IDLE and MOVING change the UI in update. NONE is the starting state, so the first
     * update(IDLE) is never skipped.
     */
    public enum Status {
        NONE, IDLE, MOVING, ACTIVE_LOCK
    }

    public JoyPadBallView(Context context) {
        this(context, null);
    }

    public JoyPadBallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JoyPadBallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // May be null. Every send checks it before use.
        inputSender = RunningContexts.getRunningContext(context);
        radius = ViewUtils.dpToPx(27);

        ringView = new View(getContext());
        ringView.setBackgroundResource(DrawableIds.joyPadRingNormal);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
        // The ring is inset 8dp on all sides and stays hidden until a touch starts or edit mode
        // shows it.
        int margin = ViewUtils.dpToPx(8);
        int padding = ViewUtils.dpToPx(3);
        layoutParams.leftMargin = margin;
        layoutParams.topMargin = margin;
        layoutParams.rightMargin = margin;
        layoutParams.bottomMargin = margin;
        addView(ringView, layoutParams);
        ringView.setPadding(padding, padding, padding, padding);
        ringView.setVisibility(INVISIBLE);

        directionLayer = new FrameLayout(context);
        layoutParams =
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
        addView(directionLayer, layoutParams);
        directionLayer.setVisibility(INVISIBLE);
        // The arrow sits at the top centre of a full-size layer, so rotating the layer swings it
        // around the stick. A rotation of 0 points up.
        final View arrowView = new View(getContext());
        arrowView.setBackgroundResource(DrawableIds.joyPadDirectionArrow);
        layoutParams =
                new FrameLayout.LayoutParams(ScreenUtils.dpToPx(80), ScreenUtils.dpToPx(28),
                        Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        directionLayer.addView(arrowView, layoutParams);

        label = new TextView(context);
        label.setTextColor(0xFFE7E7E7);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.3f);
        // The 42dp knob starts centred, and its margins later shift it away from the centre.
        layoutParams = new FrameLayout.LayoutParams(ViewUtils.dpToPx(42), ViewUtils.dpToPx(42),
                Gravity.CENTER);
        addView(label, layoutParams);

        setOnTouchListener(this);
    }

    /**
     * 创建摇杆视图并按按键项位置添加到父布局
     *
     * @param parent 父布局容器
     * @param item 按键项数据
     * @return 创建的摇杆视图
     */
    public static JoyPadBallView create(FrameLayout parent, KeyMappingItem item) {
        // The stick is a 111dp square placed from the item's x and y. Putting the pivot at its
        // centre keeps scaling centred, and that transform is what the half-screen delegate
        // inverts when it forwards touches.
        int size = ViewUtils.dpToPx(111);
        JoyPadBallView view = new JoyPadBallView(parent.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.topMargin = ViewUtils.toTopMargin(item.y, size);
        params.leftMargin = ViewUtils.toLeftMargin(item.x, size);
        parent.addView(view, params);
        float pivot = size / 2.0f;
        view.setPivotX(pivot);
        view.setPivotY(pivot);
        return view;
    }

    @Override
    public void dispatchTouch(MotionEvent e) {
        // Entry point for the half-screen delegate, which hands over events already mapped into
        // this view's coordinates.
        handleTouch(this, e);
    }

    private boolean handleTouch(View view, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 记录按下的触点和起始位置
                int index = e.getActionIndex();
                pointerId = e.getPointerId(index);
                startX = e.getX(index);
                startY = e.getY(index);
                ViewUtils.disallowIntercept(view);
                update(Status.MOVING);
                return true;
            case MotionEvent.ACTION_MOVE:
                // joy pad ball move
                index = e.findPointerIndex(pointerId);
                // If the tracked pointer is missing from the event, tracking restarts on the first
                // pointer from its current position, so this move yields an offset of about zero.
                if (index == -1) {
                    startX = e.getX();
                    startY = e.getY();
                    index = e.getActionIndex();
                    pointerId = e.getPointerId(index);
                }

                float eventX = e.getX(index);
                float eventY = e.getY(index);
                if (label.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                    double relativeX = eventX - startX;
                    double relativeY = eventY - startY;
                    double tan;
                    // atan cannot take a zero denominator, so a purely vertical offset gets ±π/2
                    // directly: a downward (positive y) offset gives +90°, and an upward or zero
                    // offset gives -90°.
                    if (relativeX == 0) {
                        if (relativeY > 0) {
                            tan = (Math.PI / 2);
                        } else {
                            tan = -(Math.PI / 2);
                        }
                    } else {
                        tan = Math.atan(relativeY / relativeX);
                    }
                    double degree = Math.toDegrees(tan);
                    if (Math.abs(relativeX) < touchSlop && Math.abs(relativeY) < touchSlop) {
                        directionLayer.setVisibility(INVISIBLE);
                    } else {
                        // atan returns -90°..90°, so adding or subtracting 90 turns the angle into
                        // a clockwise rotation from straight up. Examples: (10, 10) gives 45 + 90
                        // = 135°, arrow at lower right. (-10, 0) gives -90°, arrow at left. (0, 5)
                        // gives 180°, arrow down.
                        if (relativeX < 0) {
                            degree -= 90;
                        } else {
                            degree += 90;
                        }
                        directionLayer.setVisibility(VISIBLE);
                        directionLayer.setRotation((float) degree);
                    }
                    // This is the squared distance, compared against radius squared so no square
                    // root is needed.
                    double length = Math.pow(relativeX, 2) + Math.pow(relativeY, 2);
                    if (length > (radius * radius)) {
                        // atan 只给出右半平面的角度，左半平面时两个分量都取反
                        if (relativeX < 0) {
                            // Example with radius 50 and offset (-80, 60): atan(-0.75) ≈ -36.87°,
                            // cos ≈ 0.8 and sin ≈ -0.6, so the knob moves to (-40, 30), on the
                            // same ray at distance 50. The y branch tests the new relativeX, whose
                            // sign matches the old one because cos is positive over atan's range.
                            relativeX = -radius * Math.cos(tan);
                        } else {
                            relativeX = radius * Math.cos(tan);
                        }
                        if (relativeX < 0) {
                            relativeY = -radius * Math.sin(tan);
                        } else {
                            relativeY = radius * Math.sin(tan);
                        }
                    }
                    FrameLayout.LayoutParams layoutParams =
                            (FrameLayout.LayoutParams) label.getLayoutParams();
                    // FrameLayout adds margins on top of CENTER gravity, so these margins shift
                    // the knob away from the centre by the clamped offset.
                    layoutParams.leftMargin = (int) relativeX;
                    layoutParams.topMargin = (int) relativeY;
                    label.setLayoutParams(layoutParams);
                    GameSession sender = inputSender;
                    if (sender != null) {
                        // Once clamped, the components divided by radius fall within -1..1. They
                        // are passed through ViewUtils.normalize before sending.
                        sender.sendEvent(113, 0, sideType,
                                ViewUtils.normalize(relativeX / radius),
                                ViewUtils.normalize(relativeY / radius));
                    }
                    return true;
                }
                // reset if fail, and do not break
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Release, cancel and the fallthrough above all recentre the knob through IDLE and
                // send a zero offset, so the game's stick returns to rest.
                update(Status.IDLE);
                GameSession sender = inputSender;
                if (sender != null) {
                    sender.sendEvent(113, 0, sideType, 0.0, 0.0);
                }
                return true;
            default:
                break;
        }
        return false;
    }

    private void updateScope() {
        if (mappingItem != null && scope != null && scopeDirty) {
            scopeDirty = false;
            if (mappingItem.isLeftHalfScreen()) {
                // The left scope runs from x 0 to half the screen plus half the stick's scaled
                // width. With a 2400 px screen and a 300 px scaled stick, its right edge is 1200 +
                // 150 = 1350 and the right scope starts at 1050. Both span the full screen height.
                scope.set(0, 0, ViewUtils.getScreenWidth() / 2 + (int) ViewUtils.getScaledWidth(this) / 2,
                        ViewUtils.getScreenHeight());
            } else if (mappingItem.isRightHalfScreen()) {
                scope.set(ViewUtils.getScreenWidth() / 2 - (int) ViewUtils.getScaledWidth(this) / 2, 0,
                        ViewUtils.getScreenWidth(), ViewUtils.getScreenHeight());
            }
        }
    }

    @Override
    public Rect getScope() {
        // Returns null for items that are not half-screen controls. Otherwise it returns the same
        // Rect instance on every call, refreshed only when dirty, so a caller holding it sees
        // later updates.
        if (mappingItem != null && mappingItem.isHalfScreenControl()) {
            if (scope == null) {
                scope = new Rect();
            }
            updateScope();
            return scope; // The object is held inside by this view, always not null
        }
        return null;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void notifyUpdated() {
        ViewRefresher.refresh(this);
    }

    private void update(Status status) {
        // A call with the current status does nothing. IDLE installs fresh 42dp CENTER params with
        // no margins, which puts the knob back in the middle.
        if (this.status.equals(status)) {
            return;
        }
        this.status = status;
        switch (status) {
            case IDLE:
                FrameLayout.LayoutParams frameLayoutParams =
                        new FrameLayout.LayoutParams(ViewUtils.dpToPx(42), ViewUtils.dpToPx(42), Gravity.CENTER);
                label.setLayoutParams(frameLayoutParams);
                ringView.setVisibility(INVISIBLE);
                directionLayer.setVisibility(INVISIBLE);
                break;
            case MOVING:
                ringView.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public final KeyMappingItem get() {
        return mappingItem;
    }

    /**
     * 根据按键项数据赋值和刷新UI
     *
     * @param item 按键项数据
     */
    @Override
    public final boolean applyItem(KeyMappingItem item) {
        // Only types 11 and 13 are accepted. Any other type returns false and changes nothing, and
        // type 11 is treated as the left stick.
        if (!item.oneOfType(11, 13)) {
            return false;
        }
        final boolean isLeft = item.oneOfType(11);
        sideType = isLeft ? 1 : 2;
        label.setBackgroundResource(DrawableIds.joyPadLabelBackground);
        label.setText(isLeft ? "L" : "R");
        ringView.setBackgroundResource(isLeft ? DrawableIds.joyPadRingLeft : DrawableIds.joyPadRingRight);
        // The side may have changed, which moves the scope's extent.
        scopeDirty = true;

        // 半屏区域管理
        if (item.isHalfScreenControl()) {
            ViewUtils.setupHalfScreen(this, item);
        }
        // Registration runs on every apply, and updateHalfScreenItem drops the view when the item
        // is no longer a half-screen control. bind sets host before calling applyItem so this step
        // can reach the delegate.
        if (host != null && host.getHalfScreenDelegate() != null) {
            host.getHalfScreenDelegate().updateHalfScreenItem(this);
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach means the delegate no longer offers this stick for summoning.
        if (mappingItem != null && mappingItem.isHalfScreenControl()
                && host != null && host.getHalfScreenDelegate() != null) {
            host.getHalfScreenDelegate().removeItem(this);
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent e) {
        // Edit mode hands touches to the drag handler. Half-screen items return false so direct
        // touches pass through, because the delegate forwards gestures through dispatchTouch
        // instead.
        if (editMode && touchHandler != null) {
            return touchHandler.onTouchDrag(view, e);
        }
        if (mappingItem != null && mappingItem.isHalfScreenControl()) {
            return false;
        }
        return handleTouch(view, e);
    }

    @Override
    public final JoyPadBallView bind(KeyMappingItem item, boolean edit, TouchViewCallbacks.ClickAction host) {
        // mappingItem and host must be set before applyItem and setEdit, which read them. setScale
        // runs last so the item's scale is applied and written back.
        mappingItem = item;
        this.host = host;
        touchHandler = new EditTouchDelegate(item, host);
        applyItem(item);
        setEdit(edit);
        setScale(item.scale);
        return this;
    }

    @Override
    public final void setEdit(boolean editMode) {
        this.editMode = editMode;
        // The flag is stored even without an item. With an item, the stick is reset to idle, edit
        // mode shows the side-coloured ring and hides the knob text, and play mode shows the knob
        // and keeps the neutral ring hidden until a touch.
        if (mappingItem == null) {
            return;
        }
        update(Status.IDLE);
        final boolean isLeft = mappingItem.oneOfType(11);
        final int bg = editMode ? (isLeft ? DrawableIds.joyPadRingLeft : DrawableIds.joyPadRingRight)
                : DrawableIds.joyPadRingNormal;
        if (label != null) {
            label.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
            label.setText(editMode ? "" : isLeft ? "L" : "R");
        }
        ringView.setBackgroundResource(bg);
        ringView.setVisibility(editMode ? VISIBLE : INVISIBLE);
    }

    @Override
    public void setScale(int scale) {
        // The new scale changes the scaled width used by the scope. It is also written back into
        // the mapping item.
        scopeDirty = true;
        InputViewUtils.applyScale(this, scale);
        if (mappingItem != null) {
            mappingItem.scale = scale;
        }
    }

    /**
     * 设置选中状态
     *
     * @param selected 是否选中
     */
    @Override
    public final void setSelected(boolean selected) {
        // Selection is mirrored on the ring and reported to the half-screen delegate, which
        // repaints the side hint for this stick.
        if (ringView != null) {
            ringView.setSelected(selected);
        }
        if (host != null && host.getHalfScreenDelegate() != null) {
            host.getHalfScreenDelegate().setSelectedItem(this, selected);
        }
    }
}
