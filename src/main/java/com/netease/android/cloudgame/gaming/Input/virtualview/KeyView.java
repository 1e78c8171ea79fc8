/*
 * A single on-screen key that shows the mapping item's key name, optionally under a custom display
 * text. Touches in play mode go to a LockMoveNormalTouchTool, which sends the presses. bind stores
 * the item and click action, and applyItem fills the labels and passes the item on to the touch
 * tool. setEdit switches between drag editing through an EditTouchDelegate and normal play. An
 * attached visibility listener lets the owner show or hide the key, and it is told whenever the
 * key becomes visible.
 */
package com.netease.android.cloudgame.gaming.Input.virtualview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.resources.DrawableIds;

import com.netease.android.cloudgame.gaming.Input.InputViewUtils;
import com.netease.android.cloudgame.gaming.Input.ViewUtils;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

final class KeyView extends LinearLayout
        implements TouchViewCallbacks.KeyViewContract, View.OnTouchListener,
        TouchViewCallbacks.Detachable {
    /**
     * When display text is shown, primaryLabel holds the display text and secondaryLabel the key
     * name beneath it. Otherwise only primaryLabel is visible and shows the key name.
     */
    private final TextView primaryLabel;
    private final TextView secondaryLabel;
    private KeyMappingItem keyItem;

    private TouchViewCallbacks.ClickAction clickListener = null;
    private EditTouchDelegate touchHandler;
    private TouchViewCallbacks.VisibilityListener listener;
    private boolean editMode = false;
    /**
     * Whether display text may be shown. It is kept even with no item, so a later applyItem uses
     * it.
     */
    private boolean showDisplay = true;

    private final LockMoveNormalTouchTool touchTool;

    @Override
    public View getView() {
        return this;
    }

    /**
     * Relabels only when the secondary label's visibility would change, for example when hiding
     * names while display text is set. With no item it only stores the flag.
     */
    @Override
    public void setKeyNameVisible(boolean showDisplay) {
        this.showDisplay = showDisplay;
        if (keyItem == null) {
            return;
        }

        boolean originShow = secondaryLabel.getVisibility() == VISIBLE;
        String primary = InputViewUtils.getKeyName(keyItem);
        boolean newShow = !TextUtils.isEmpty(keyItem.display)
                && this.showDisplay;
        if (originShow != newShow) {
            updateLabels(keyItem, primary, newShow);
        }
    }

    @Override
    public final KeyMappingItem get() {
        return keyItem;
    }

    public KeyView(Context context) {
        this(context,null);
    }

    public KeyView(Context context, AttributeSet attributes) {
        this(context,attributes,0);
    }

    public KeyView(final Context context, AttributeSet attributes, int defStyle) {
        super(context, attributes, defStyle);
        primaryLabel = new AppCompatTextView(context);
        primaryLabel.setTextColor(Color.WHITE);
        addView(primaryLabel);

        secondaryLabel = new AppCompatTextView(context);
        // Semi-transparent grey for the key name; the -1dp top margin below pulls it up against
        // the primary text.
        secondaryLabel.setTextColor(0x80E7E7E7);
        LayoutParams secondaryParams =
                new LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
        secondaryParams.topMargin = -ViewUtils.dpToPx(1);
        addView(secondaryLabel, secondaryParams);

        // The touch tool gets both labels so it can style them as pressed.
        touchTool = new LockMoveNormalTouchTool(this, primaryLabel, secondaryLabel);

        setBackgroundResource(DrawableIds.keyBackground);
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        setOnTouchListener(this);
    }

    @Override
    public void attachListener(TouchViewCallbacks.VisibilityListener listener, boolean shouldVisible) {
        this.listener = listener;
        applyVisibility(shouldVisible);
    }

    /**
     * Does nothing when the view already has the requested visibility. The listener hears only
     * transitions to visible.
     */
    private void applyVisibility(boolean shouldVisible) {
        int newVisibility = shouldVisible ? VISIBLE : GONE;
        if (newVisibility == getVisibility()) {
            return;
        }

        setVisibility(newVisibility);
        if (shouldVisible && listener != null) {
            listener.onVisibilityChanged(this);
        }
    }

    @Override
    public final boolean applyItem(KeyMappingItem item) {
        // Only item type 0 is accepted. The touch tool is updated only in that case, which also
        // clears its lock and recomputes its mode.
        if (!item.oneOfType(0)) {
            return false;
        }

        CharSequence primary = InputViewUtils.getKeyName(item);
        boolean showSecondary = !TextUtils.isEmpty(item.display) && showDisplay;
        updateLabels(item, primary, showSecondary);
        touchTool.setItem(item);
        return true;
    }

    private void updateLabels(KeyMappingItem item, CharSequence primary, boolean showSecondary) {
        if (showSecondary) {
            secondaryLabel.setVisibility(VISIBLE);
            primaryLabel.setText(item.display);
            secondaryLabel.setText(primary);
        } else {
            secondaryLabel.setVisibility(GONE);
            primaryLabel.setText(primary);
        }
        // Labels are always restyled as unpressed, so relabelling during a press drops the pressed
        // look.
        ViewUtils.updateLabelStyle(primaryLabel, false, showSecondary);
        ViewUtils.setSecondaryPressed(secondaryLabel, false);
    }

    @Override
    public TouchViewCallbacks.VisibilityListener getListener() {
        return listener;
    }

    @Override
    public void clearListener() {
        // Dropping the listener also forces the key visible, so a key hidden through the listener
        // does not stay hidden.
        this.listener = null;
        setVisibility(VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the tool's repeating lock press before detaching, so no callback is left posted
        // on the label.
        touchTool.reset();
        super.onDetachedFromWindow();
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Before bind there is no drag delegate, so even in edit mode touches go to the touch
        // tool.
        if (editMode && touchHandler != null) {
            return touchHandler.onTouchDrag(view, motionEvent);
        }

        return touchTool.dispatchTouch(view, motionEvent, clickListener);
    }

    @Override
    public void setVisibleIfAttached(boolean visible) {
        // Visibility requests are ignored unless a listener was attached with attachListener.
        if (listener == null) {
            return;
        }

        applyVisibility(visible);
    }

    @Override
    public final KeyView bind(KeyMappingItem mappingItem, boolean isEdit, TouchViewCallbacks.ClickAction onClick) {
        // The item and click action are stored first so setEdit and setScale use them. The click
        // action also reaches the touch tool on every touch.
        this.keyItem = mappingItem;
        this.clickListener = onClick;
        this.touchHandler = new EditTouchDelegate(mappingItem, onClick);
        applyItem(mappingItem);
        setEdit(isEdit);
        setScale(mappingItem.scale);
        return this;
    }

    public void setPrimaryTextColor(int color) {
        primaryLabel.setTextColor(color);
    }

    public void setSecondaryTextColor(int color) {
        secondaryLabel.setTextColor(color);
    }

    @Override
    public final void setEdit(boolean isEdit) {
        this.editMode = isEdit;
        if (isEdit) {
            super.setOnClickListener(clickListener == null ? null : clickListener::onClick);
        } else {
            super.setOnClickListener(null);
        }
        // Entering edit mode releases a held lock key, so it is not left pressed in the game.
        if (isEdit) {
            touchTool.releaseLock();
        }
    }

    @Override
    public void setScale(int scale) {
        InputViewUtils.applyScale(this, scale);
        if (keyItem != null) {
            keyItem.scale = scale;
        }
    }

    public static KeyView create(FrameLayout parent, KeyMappingItem keyItem) {
        // Square 40dp key placed from the item's x and y, with the pivot at its centre so scaling
        // keeps it centred. Labels stay empty until bind or applyItem runs.
        int commonSize = ViewUtils.dpToPx(40);
        KeyView keyView = new KeyView(parent.getContext());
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
