/*
 * A four-way directional pad that turns where a touch sits relative to its centre into one pressed
 * direction, and sends key press and release events for it to the running game session.
 * handleDpadTouch works out the angle of the touch. setDirectionFromAngle maps that angle to one
 * of four 90-degree sectors. updateDirections compares the result with the stored pressed flags,
 * so only changes are sent, and it also updates the arrow visuals. applyItem chooses the key codes
 * and labels for the arrows, and bind wires up the mapping item, edit mode and scale.
 */
package com.netease.android.cloudgame.gaming.Input.virtualview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.resources.DrawableIds;

import com.netease.android.cloudgame.gaming.Input.InputViewUtils;
import com.netease.android.cloudgame.gaming.Input.InputSender;
import com.netease.android.cloudgame.gaming.Input.ViewUtils;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

final class KeyDPadView extends FrameLayout
        implements TouchViewCallbacks.KeyItemView, View.OnTouchListener {

    /**
     * Pairs an arrow background view with the label drawn over it, so both take the pressed state
     * together.
     */
    private static final class DirectionArrow {
        public View arrowView;
        public TextView arrowLabel;

        public DirectionArrow(View view, TextView label) {
            this.arrowView = view;
            this.arrowLabel = label;
        }

        public void setPressedState(boolean pressed) {
            arrowView.setPressed(pressed);
            arrowLabel.setPressed(pressed);
            // Pressed arrows get 9dp padding and 10sp text; released ones get 8dp and 11.5sp, the
            // values createArrowLabel starts from.
            int arrowPadding = ViewUtils.dpToPx(pressed ? 9 : 8);
            arrowLabel.setPadding(arrowPadding, arrowPadding, arrowPadding, arrowPadding);
            arrowLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, pressed ? 10 : 11.5f);
        }

        public void setLabelText(CharSequence text) {
            arrowLabel.setText(text);
        }
    }

    private KeyMappingItem keyItem;

    private TouchViewCallbacks.ClickAction listener = null;

    private EditTouchDelegate touchHandler;
    private boolean editMode = false;

    /**
     * Key code strings sent for each direction. The defaults equal those applyItem sets for item
     * type 17, so the pad sends them until another type is applied.
     */
    private String keyUpCode = "87 w"; // key_code
    private String keyDownCode = "83 s";
    private String keyLeftCode = "65 a";
    private String keyRightCode = "68 d";

    /**
     * Indexed 0 top, 1 start, 2 bottom, 3 end: the order addArrow is called in the constructor,
     * which updateDirections and applyItem rely on.
     */
    private final DirectionArrow[] arrows = new DirectionArrow[4];

    /**
     * Centre of the view in its own coordinates, filled in lazily on a touch. A value of 0 means
     * not yet computed, because the size is 0 before layout.
     */
    private float centerX = 0;
    private float centerY = 0;
    /**
     * Last state sent to the session for each direction. updateDirections compares against these,
     * so each change yields exactly one event.
     */
    private boolean pressedUp = false;
    private boolean pressedLeft = false;
    private boolean pressedDown = false;
    private boolean pressedRight = false;
    /**
     * Half-width in pixels of the dead zone around the centre, taken from the platform touch slop.
     */
    private final int touchSlop;
    private final GameSession inputSession;

    @Override
    public final KeyMappingItem get() {
        return keyItem;
    }

    public KeyDPadView(Context context) {
        this(context, null);
    }

    public KeyDPadView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public KeyDPadView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        ViewConfiguration viewConfiguration =
            ViewConfiguration.get(context);
        this.touchSlop = viewConfiguration.getScaledTouchSlop();
        setOnTouchListener(this);

        inputSession = RunningContexts.getRunningContext(context);

        // Each arrow is a copy of the same drawable, rotated to its side; index and gravity fix
        // where it sits in the frame.
        addArrow(0, 0.0f, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        addArrow(1, 270.0f, Gravity.CENTER_VERTICAL | Gravity.START);
        addArrow(2, 180.0f, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        addArrow(3, 90.0f, Gravity.CENTER_VERTICAL | Gravity.END);
    }

    private void addArrow(int index, float rotation, int gravity) {
        // The arrow keeps a 34x44dp box for layout; setRotation turns only the drawing, not the
        // layout bounds.
        int width = ViewUtils.dpToPx(34);
        int height = ViewUtils.dpToPx(44);

        View arrowView = new View(getContext());
        arrowView.setBackgroundResource(DrawableIds.dpadArrow);
        arrowView.setRotation(rotation);
        LayoutParams arrowParams =
                new LayoutParams(width, height, gravity);
        // Side arrows are pushed 5dp in from the left or right edge; top and bottom arrows get no
        // margin.
        if (rotation == 270.0f) {
            arrowParams.leftMargin = ViewUtils.dpToPx(5);
        } else if (rotation == 90.0f){
            arrowParams.rightMargin = ViewUtils.dpToPx(5);
        }
        addView(arrowView, arrowParams);

        // The label gets a copy of the arrow's layout params and the same gravity, so it sits over
        // its arrow. It is not rotated, so its text stays upright.
        TextView arrowTextView = createArrowLabel();
        arrowTextView.setGravity(gravity);
        addView(arrowTextView, new LayoutParams(arrowParams));

        this.arrows[index] = new DirectionArrow(arrowView, arrowTextView);
    }

    private TextView createArrowLabel() {
        final TextView arrowTextView =
                new AppCompatTextView(getContext());
        int padding = ViewUtils.dpToPx(8);
        arrowTextView.setPadding(padding, padding, padding, padding);
        arrowTextView.setTextColor(Color.WHITE);
        arrowTextView.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            11.5f
        );
        return arrowTextView;
    }

    private boolean handleDpadTouch(View v, MotionEvent event) {
        // Cached once non-zero. Before layout getWidth() is 0, so the computation is retried on
        // the next event.
        if (centerX == 0) {
            centerX = v.getWidth() / 2.0f;
        }
        if (centerY == 0) {
            centerY = v.getHeight() / 2.0f;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN: {
                // Offsets from the centre. Screen y grows downward, so a positive height means the
                // touch is below the centre.
                double width = (x - centerX);
                double height = (y - centerY);
                double angle = Math.toDegrees(
                    (width == 0 ?
                        (height > 0 ? 1 : -1) :
                        Math.atan(height / width)
                    )
                );
                // Inside the touch-slop square around the centre every direction is released,
                // giving a dead zone.
                if (Math.abs(width) < touchSlop && Math.abs(height) < touchSlop) {
                    resetDirections();
                } else {
                    // Example: a touch 30px right of and 10px below the centre gives atan(10/30) ≈
                    // 18.4°, then +90 = 108.4. setDirectionFromAngle adds 180 to get 288.4, which
                    // falls in the right sector (225, 315]. Adding 90 on the right half and
                    // subtracting 90 on the left spreads atan's ±90 range over 0..360 once 180 is
                    // added.
                    setDirectionFromAngle(
                        width < 0 ? (angle - 90.0) : (angle + 90.0)
                    );
                }
                return true;
            }

            // Lifting, cancelling or leaving the view releases any held direction, so no key stays
            // down after the gesture.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE: {
                resetDirections();
                return true;
            }
        }

        // Other actions, such as a second pointer going down, are not consumed.
        return false;
    }

    /**
     * The first parameter is true for touches below the centre: it is stored in pressedDown, sends
     * keyDownCode and presses arrows[2]. Likewise down means above the centre: it is stored in
     * pressedUp, sends keyUpCode and presses arrows[0]. For each direction whose flag differs from
     * the stored one, a press gives touch feedback and sends event 104, and a release sends 105.
     * Both are tagged with the current player index.
     */
    private void updateDirections(boolean up, boolean left, boolean down, boolean right) {
        int currentMode = InputSender.getPlayerIndex();
        if (pressedDown != up) {
            if (up) {
                ViewUtils.touchFeedback(this);
            }

            inputSession.sendEvent(up ? 104 : 105, keyDownCode, currentMode);
        }
        if(pressedLeft != left) {
            if (left) {
                ViewUtils.touchFeedback(this);
            }

            inputSession.sendEvent(left ? 104 : 105, keyLeftCode, currentMode);
        }
        if(pressedUp != down) {
            if (down) {
                ViewUtils.touchFeedback(this);
            }

            inputSession.sendEvent(down ? 104 : 105, keyUpCode, currentMode);
        }
        if(pressedRight != right) {
            if (right) {
                ViewUtils.touchFeedback(this);
            }

            inputSession.sendEvent(right ? 104 : 105, keyRightCode, currentMode);
        }

        // Arrow visuals are refreshed on every call, even when no flag changed.
        this.arrows[0].setPressedState(down);
        this.arrows[1].setPressedState(left);
        this.arrows[2].setPressedState(up);
        this.arrows[3].setPressedState(right);

        // The flags are stored last, so the comparisons above still see the previous state.
        pressedDown = up;
        pressedLeft = left;
        pressedUp = down;
        pressedRight = right;
    }

    private void resetDirections() {
        updateDirections(false, false, false, false);
    }

    /**
     * After adding 180, the value covers 0..360, and the four half-open sectors cover that range
     * without overlap. So exactly one direction is active at a time. Crossing a boundary releases
     * the old key and presses the new one in a single call.
     */
    private void setDirectionFromAngle(double dir360) {
        double realDir360 = dir360 + 180;
        updateDirections(
            realDir360 > 315 || realDir360 <= 45,
            realDir360 > 45 && realDir360 <= 135,
            realDir360 > 135 && realDir360 <= 225,
            realDir360 > 225 && realDir360 <= 315
        );
    }

    @Override
    public final boolean applyItem(KeyMappingItem item) {
        // Only item types 17 and 18 are accepted; any other type returns false and leaves labels
        // and codes unchanged.
        if (!item.oneOfType(17, 18)) {
            return false;
        }

        switch (item.type()) {
            // Type 17 shows letter labels with the matching key codes; type 18 shows arrow glyphs
            // with the Arrow* key codes.
            case 17:
                arrows[0].setLabelText("W");
                arrows[1].setLabelText("A");
                arrows[2].setLabelText("S");
                arrows[3].setLabelText("D");
                keyUpCode = "87 w";
                keyDownCode = "83 s";
                keyLeftCode = "65 a";
                keyRightCode = "68 d";
                break;
            case 18:
                arrows[0].setLabelText("↑");
                arrows[1].setLabelText("←");
                arrows[2].setLabelText("↓");
                arrows[3].setLabelText("→");
                keyUpCode = "38 ArrowUp";
                keyDownCode = "40 ArrowDown";
                keyLeftCode = "37 ArrowLeft";
                keyRightCode = "39 ArrowRight";
                break;
        }
        return true;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Edit mode hands touches to the drag delegate, and consumes nothing if there is none.
        // Outside edit mode the pad logic runs.
        if (editMode && touchHandler != null) {
            return touchHandler.onTouchDrag(view, motionEvent);
        }

        if (!editMode) {
            return handleDpadTouch(view, motionEvent);
        }
        return false;
    }

    @Override
    public final KeyDPadView bind(KeyMappingItem mappingItem, boolean isEdit, TouchViewCallbacks.ClickAction onClick) {
        // The item and click action are stored before setEdit and setScale, so the click listener
        // gets registered and the scale is written back into this item.
        this.keyItem = mappingItem;
        this.listener = onClick;
        this.touchHandler = new EditTouchDelegate(mappingItem, onClick);
        applyItem(mappingItem);
        setEdit(isEdit);
        setScale(mappingItem.scale);
        return this;
    }

    @Override
    public final void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    @Override
    public final void setEdit(boolean isEdit) {
        this.editMode = isEdit;
        if (isEdit) {
            // The click action fires only in edit mode; in play mode touches go to the pad logic
            // instead.
            super.setOnClickListener(listener == null ? null : listener::onClick);
        } else {
            super.setOnClickListener(null);
        }
    }

    @Override
    public void setScale(int scale) {
        // The scale is also stored on the item so the mapping keeps it. Before bind there is no
        // item, and only the view changes.
        InputViewUtils.applyScale(this, scale);
        if (keyItem != null) {
            keyItem.scale = scale;
        }
    }

    public static KeyDPadView create(FrameLayout parent, KeyMappingItem keyItem) {
        // Square 95dp view placed from the item's x and y, with the pivot at its centre so scaling
        // keeps it centred. Labels stay empty and the default codes apply until bind or applyItem
        // runs.
        int commonSize = ViewUtils.dpToPx(95);
        KeyDPadView keyView = new KeyDPadView(parent.getContext());
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(commonSize, commonSize);
        params.topMargin = ViewUtils.toTopMargin(keyItem.y, commonSize);
        params.leftMargin = ViewUtils.toLeftMargin(keyItem.x, commonSize);
        parent.addView(keyView, params);

        keyView.setPivotX(commonSize / 2.0f);
        keyView.setPivotY(commonSize / 2.0f);

        return keyView;
    }

}
