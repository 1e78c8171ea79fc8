/*
 * Draws a four-way directional pad and turns touches into press and release events for up, down,
 * left and right on the game session. handleTouch turns the finger's offset from the pad centre
 * into an angle, and pressDirection picks one of four 90-degree sectors. setPressedState then
 * sends events only for directions whose state changed, and its four flags record what the game
 * currently holds. A touch within the touch slop of the centre, or lifting the finger, releases
 * everything. In edit mode, touches go to the drag delegate instead.
 */
package com.netease.android.cloudgame.gaming.Input.virtualview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.gaming.Input.InputViewUtils;
import com.netease.android.cloudgame.gaming.Input.ViewUtils;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import app.resources.DrawableIds;

final class DPadView extends FrameLayout implements TouchViewCallbacks.KeyItemView, View.OnTouchListener {

    private TouchViewCallbacks.ClickAction clickListener = null;
    private EditTouchDelegate touchHelper;
    private boolean editMode = false;
    private KeyMappingItem mappingItem;

    private final View upView;
    private final View rightView;
    private final View downView;
    private final View leftView;
    private final GameSession controller;
    private final int touchSlop;
    private float centerX = 0, centerY = 0;
    /**
     * Last state sent to the game for each direction; the new state is compared with it so each
     * change sends exactly one event.
     */
    private boolean downPressed = false, rightPressed = false, upPressed = false, leftPressed = false;

    // 112 sends a key press, 114 a key release
    private void setPressedState(boolean down, boolean left, boolean up, boolean right) {
        // Without a session nothing is sent, and the arrows and flags stay as they were.
        if (controller == null) {
            return;
        }
        if (downPressed != down) {
            if (down) {
                ViewUtils.touchFeedback(this);
            }
            // The last argument names the direction as used here: 13 for down, 14 left, 12 up, 15
            // right.
            controller.sendEvent(down ? 112 : 114, 0, 0, 13);
        }
        if (leftPressed != left) {
            if (left) {
                ViewUtils.touchFeedback(this);
            }
            controller.sendEvent(left ? 112 : 114, 0, 0, 14);
        }
        if (upPressed != up) {
            if (up) {
                ViewUtils.touchFeedback(this);
            }
            controller.sendEvent(up ? 112 : 114, 0, 0, 12);
        }
        if (rightPressed != right) {
            if (right) {
                ViewUtils.touchFeedback(this);
            }
            controller.sendEvent(right ? 112 : 114, 0, 0, 15);
        }
        // Arrows and flags are updated after sending so the comparisons above see the previous
        // state.
        downView.setPressed(down);
        leftView.setPressed(left);
        upView.setPressed(up);
        rightView.setPressed(right);
        downPressed = down;
        leftPressed = left;
        upPressed = up;
        rightPressed = right;
    }

    /**
     * Adds a 95 dp square pad to the parent at the item's x and y, pivoting at the centre so
     * scaling keeps it in place.
     */
    public static DPadView create(FrameLayout parent, KeyMappingItem item) {
        int size = ViewUtils.dpToPx(95);
        DPadView v = new DPadView(parent.getContext());
        LayoutParams lp = new LayoutParams(size, size);
        lp.topMargin = ViewUtils.toTopMargin(item.y, size);
        lp.leftMargin = ViewUtils.toLeftMargin(item.x, size);
        parent.addView(v, lp);
        float center = size / 2.0F;
        v.setPivotX(center);
        v.setPivotY(center);
        return v;
    }

    public DPadView(Context context) {
        this(context, null);
    }

    public DPadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DPadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOnTouchListener(this);
        controller = RunningContexts.getRunningContext(context);
        // Each arrow box is 34 dp wide and 44 dp tall before rotation.
        int longer = ViewUtils.dpToPx(34);
        int shorter = ViewUtils.dpToPx(44);
        upView = new View(context);
        upView.setBackgroundResource(DrawableIds.dpadArrow);
        addView(upView, new LayoutParams(longer, shorter, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        downView = new View(context);
        downView.setBackgroundResource(DrawableIds.dpadArrow);
        downView.setRotation(180.0F);
        addView(downView, new LayoutParams(longer, shorter, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        leftView = new View(context);
        leftView.setBackgroundResource(DrawableIds.dpadArrow);
        leftView.setRotation(270.0F);
        LayoutParams left = new LayoutParams(longer, shorter, Gravity.START | Gravity.CENTER_VERTICAL);
        // Rotating by 90 or 270 degrees turns the 34 by 44 box about its centre, so the side
        // arrows are shifted inward by half the 10 dp difference to keep their drawn edge on the
        // pad's edge.
        int paddingH = (shorter - longer) / 2;
        left.leftMargin = paddingH;
        addView(leftView, left);
        rightView = new View(context);
        rightView.setBackgroundResource(DrawableIds.dpadArrow);
        rightView.setRotation(90.0F);
        LayoutParams right = new LayoutParams(longer, shorter, Gravity.END | Gravity.CENTER_VERTICAL);
        right.rightMargin = paddingH;
        addView(rightView, right);
    }


    /**
     * Returns true for down, move and release actions; pointer actions and all others return
     * false.
     */
    private boolean handleTouch(View view, MotionEvent event) {
        // A zero centre is treated as unset, so the centre is taken from the view size when the
        // first touch arrives.
        if (centerX == 0) centerX = view.getWidth() / 2f;
        if (centerY == 0) centerY = view.getHeight() / 2f;
        float eventX = event.getX();
        float eventY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                double dx = eventX - centerX;
                double dy = eventY - centerY;
                double angle;
                // With dx zero atan cannot be used. The fallback of plus or minus one is then
                // converted as radians, about 57 degrees, which still lands in the right sector. A
                // touch straight below ends at 327 degrees after the shifts and maps to down;
                // straight above ends at 213 and maps to up.
                if (dx == 0) {
                    angle = dy > 0 ? 1 : -1;
                } else {
                    angle = Math.atan(dy / dx);
                }
                angle = Math.toDegrees(angle);
                if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                    releaseAll();
                } else if (dx < 0) {
                    pressDirection(angle - 90);
                } else {
                    pressDirection(angle + 90);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                releaseAll();
                return true;
        }
        return false;
    }

    private void releaseAll() {
        setPressedState(false, false, false, false);
    }

    /**
     * Each direction owns a 90-degree sector centred on its axis, so exactly one direction is
     * pressed and diagonals are never sent as two keys.
     */
    private void pressDirection(double angle) {
        angle += 180;
        setPressedState(
                angle > 315 || angle <= 45,
                angle > 45 && angle <= 135,
                angle > 135 && angle <= 225,
                angle > 225 && angle <= 315);
    }

    @Override
    public final DPadView bind(KeyMappingItem dataItem, boolean isEdit, TouchViewCallbacks.ClickAction action) {
        this.mappingItem = dataItem;
        this.clickListener = action;
        this.touchHelper = new EditTouchDelegate(dataItem, action);
        applyItem(dataItem);
        setEdit(isEdit);
        setScale(dataItem.scale);
        return this;
    }

    @Override
    public final KeyMappingItem get() {
        return mappingItem;
    }

    @Override
    public final boolean applyItem(KeyMappingItem dataItem) {
        // Only items of type 12 are accepted; the pad has no per-item appearance to apply.
        if (!dataItem.oneOfType(12)) {
            return false;
        }
        return true;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (editMode && touchHelper != null) {
            return touchHelper.onTouchDrag(view, event);
        }
        if (!editMode) {
            return handleTouch(view, event);
        }
        return false;
    }

    @Override
    public final void setPressed(boolean pressed) {}

    @Override
    public final void setEdit(boolean edit) {
        editMode = edit;
        OnClickListener listener = null;
        if (edit && clickListener != null) {
            listener = clickListener::onClick;
        }
        super.setOnClickListener(listener);
    }

    @Override
    public void setScale(int scale) {
        InputViewUtils.applyScale(this, scale);
        if (mappingItem != null) {
            mappingItem.scale = scale;
        }
    }

    @Override
    public final void setSelected(boolean selected) {
        if (upView != null) {
            upView.setSelected(selected);
        }
        if (downView != null) {
            downView.setSelected(selected);
        }
        if (leftView != null) {
            leftView.setSelected(selected);
        }
        if (rightView != null) {
            rightView.setSelected(selected);
        }
    }

}
