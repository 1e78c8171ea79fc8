/*
 * Renders one gamepad button of a key mapping as two stacked text views over a shaped background,
 * sized and styled from the item's button name. create places it in a FrameLayout from the item's
 * coordinates. bind then stores the item, applies labels and background, sets edit mode and sets
 * scale, in that order. Outside edit mode, touches go to a LockMoveNormalTouchTool built around
 * the two labels. In edit mode they go to an EditTouchDelegate for dragging, and clicks reach the
 * bound click action.
 */
package com.netease.android.cloudgame.gaming.Input.virtualview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.netease.android.cloudgame.gaming.Input.InputViewUtils;
import com.netease.android.cloudgame.gaming.Input.ViewUtils;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import app.resources.DrawableIds;

final class JoyPadView extends LinearLayout implements TouchViewCallbacks.KeyItemView, View.OnTouchListener,
        TouchViewCallbacks.Detachable {

    /**
     * Size comes from the button name, and the pivot sits at the centre so that later scaling in
     * setScale grows or shrinks the button around its middle.
     */
    public static JoyPadView create(FrameLayout fl, KeyMappingItem item) {
        JoyPadView newItem = new JoyPadView(fl.getContext());

        int width = widthFor(item.name);
        int height = heightFor(item.name);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.topMargin = ViewUtils.toTopMargin(item.y, height);
        params.leftMargin = ViewUtils.toLeftMargin(item.x, width);
        fl.addView(newItem, params);

        newItem.setPivotX(width / 2f);
        newItem.setPivotY(height / 2f);

        return newItem;
    }

    /**
     * Click action given to bind; it is wired as the view's click listener only while edit mode is
     * on.
     */
    private TouchViewCallbacks.ClickAction fabClickListener = null;

    private EditTouchDelegate dragHelper;
    private final TextView titleView;
    private final TextView valueView;
    private final LockMoveNormalTouchTool touchTool;
    private KeyMappingItem item;
    private boolean editMode = false;
    /**
     * Set by setKeyNameVisible; while false, the secondary label stays hidden even when the item
     * has a display name.
     */
    private boolean enabled = true;

    public JoyPadView(Context context) {
        this(context, null);
    }

    public JoyPadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JoyPadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        titleView = new AppCompatTextView(context);
        titleView.setTextColor(0xFFFFFFFF);
        addView(titleView);

        valueView = new AppCompatTextView(context);
        valueView.setTextColor(0x80E7E7E7);
        LayoutParams params = new LayoutParams(-2, -2);
        params.topMargin = -ViewUtils.dpToPx(1);
        addView(valueView, params);

        touchTool = new LockMoveNormalTouchTool(this, titleView, valueView);

        setBackgroundResource(DrawableIds.joyPadButtonBg);

        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);

        setOnTouchListener(this);
    }

    /**
     * Back, start and the four shoulder buttons are 44dp wide, and every other name, including an
     * unknown one, is 40dp. heightFor pairs these as 44x22 for back and start, 44x32 for shoulders
     * and 40x40 otherwise.
     */
    private static int widthFor(String name) {
        switch (name) {
            case "button_back":
            case "button_start":
            case "button_lb":
            case "button_rb":
            case "button_lt":
            case "button_rt":
                return ViewUtils.dpToPx(44);
        }
        return ViewUtils.dpToPx(40);
    }

    public static int heightFor(String name) {
        switch (name) {
            case "button_back":
            case "button_start":
                return ViewUtils.dpToPx(22);
            case "button_lb":
            case "button_rb":
            case "button_lt":
            case "button_rt":
                return ViewUtils.dpToPx(32);
        }
        return ViewUtils.dpToPx(40);
    }

    @Override
    public final KeyMappingItem get() {
        return item;
    }

    @Override
    public final boolean applyItem(KeyMappingItem item) {
        // Only items of type 10 with a non-empty name are accepted; anything else leaves the view
        // untouched and returns false.
        if (!item.oneOfType(10) || TextUtils.isEmpty(item.name)) {
            return false;
        }

        this.touchTool.setItem(item);
        // Strips the prefix and upper-cases the rest, so "button_lb" becomes "LB" and "button_a"
        // becomes "A".
        String key = item.name.replace("button_", "").toUpperCase();
        String bindKey = "";
        // Start and back keep an empty bindKey, so show is false and updateLabels clears their
        // title text.
        switch (item.name) {
            case "button_lt":
            case "button_rt":
            case "button_lb":
            case "button_rb":
                setBackgroundResource(DrawableIds.shoulderButtonBg);
                bindKey = key;
                break;
            case "button_start":
                setBackgroundResource(DrawableIds.startButtonBg);
                break;
            case "button_back":
                setBackgroundResource(DrawableIds.backButtonBg);
                break;
            default:
                setBackgroundResource(DrawableIds.joyPadButtonBg);
                bindKey = key;
                break;
        }

        boolean show = !TextUtils.isEmpty(bindKey) && !TextUtils.isEmpty(item.display) && enabled;
        updateLabels(item, bindKey, show);

        // Resizes only once attached with FrameLayout params, so that a later name change still
        // gets the matching width and height.
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            params.width = widthFor(item.name);
            params.height = heightFor(item.name);
            setLayoutParams(params);
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        this.touchTool.reset();
        super.onDetachedFromWindow();
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (editMode && dragHelper != null) {
            return dragHelper.onTouchDrag(v, event);
        }
        return touchTool.dispatchTouch(v, event, null);
    }

    @Override
    public final void setEdit(boolean state) {
        editMode = state;
        View.OnClickListener listener = null;
        // The click listener is cleared whenever edit mode is off or no action was bound, so
        // during play a click never reaches the action. Entering edit mode also releases any lock
        // held by the touch tool.
        if (editMode && fabClickListener != null) {
            listener = this.fabClickListener::onClick;
        }
        super.setOnClickListener(listener);
        if (state) {
            this.touchTool.releaseLock();
        }
    }

    @Override
    public void setScale(int scale) {
        InputViewUtils.applyScale(this, scale);
        // The scale is also written back into the item so it stays with the mapping; before bind
        // the item is null and only the view changes.
        if (this.item != null) {
            this.item.scale = scale;
        }
    }

    @Override
    public final JoyPadView bind(KeyMappingItem item, boolean editMode, TouchViewCallbacks.ClickAction clickListener) {
        // Item and click action are stored first because setEdit reads the click action and
        // setScale writes into the item.
        this.item = item;
        this.fabClickListener = clickListener;
        dragHelper = new EditTouchDelegate(item, clickListener);

        applyItem(item);
        setEdit(editMode);
        setScale(item.scale);

        return this;
    }

    @Override
    public void setKeyNameVisible(boolean enable) {
        this.enabled = enable;

        if (this.item != null) {
            boolean shouldShow;
            // Reads the current state from whether the value label is visible, and takes the key
            // label from the view that holds it. Labels are rebuilt only when the wanted state
            // differs. For example, with display "Jump" and key "A", turning names off moves "A"
            // into the title and hides the value view.
            boolean isSelected = valueView.getVisibility() == View.VISIBLE;
            CharSequence label = (isSelected ? valueView : titleView).getText();
            shouldShow = !(TextUtils.isEmpty(label) || TextUtils.isEmpty(this.item.display) || !this.enabled);
            if (isSelected != shouldShow) {
                updateLabels(this.item, label, shouldShow);
            }

        }
    }

    /**
     * When shown, the title holds the display text and the value view holds the key label;
     * otherwise the title holds the key label alone.
     */
    private void updateLabels(KeyMappingItem item, CharSequence label, boolean show) {
        if (show) {
            valueView.setVisibility(View.VISIBLE);
            titleView.setText(item.display);
            valueView.setText(label);
        } else {
            valueView.setVisibility(View.GONE);
            titleView.setText(label);
        }
        ViewUtils.updateLabelStyle(titleView, false, show);
        ViewUtils.setSecondaryPressed(valueView, false);
    }
}
