/*
 * A key button in the in-game key picker. Its key name comes from a layout attribute, and on click
 * it is posted on the global event bus as a KeyMappingItem, which KeySelectorView's subscriber
 * takes as the picked key. Buttons whose key is a combine key also listen for CombineStatus and
 * turn themselves off while combo entry is on.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import app.resources.LayoutAttrIds;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.gaming.Input.InputViewUtils;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

/**
 * 游戏内设置菜单，自定义按键模式下的快捷按键选择按钮控件
 */
public final class KeySelectorButton extends AppCompatButton
        implements View.OnClickListener {

    private final String keyName;

    public KeySelectorButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeySelectorButton(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, LayoutAttrIds.keySelectorButton);
        keyName = typedArray.getString(LayoutAttrIds.keySelectorButtonKey);
        typedArray.recycle();

        setOnClickListener(this);
        // Text set in the layout wins; the key name is only the fallback label.
        if (TextUtils.isEmpty(getText())) {
            setText(keyName);
        }
    }

    @Subscribe("watch Key selector combine status change")
    void on(CombineStatus event) {
        // The button is disabled while combo mode is on, with one of two fixed text colors for
        // each state.
        setEnabled(!event.enabled);
        setTextColor(event.enabled ? 0xFF47494B : 0xFFB4C0C9);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only combine keys subscribe; onDetachedFromWindow checks the same condition, so each
        // register is matched by one unregister.
        if (!TextUtils.isEmpty(keyName) && InputViewUtils.isCombineKey(keyName)) {
            EventBuses.globalBus.register(this);
        }
    }

    @Override
    public final void onClick(View v) {
        KeyMappingItem mappingItem = new KeyMappingItem(keyName);
        if (InputViewUtils.isJoystickKey(mappingItem)) {
            // Joystick keys are flagged for full display before the item is posted.
            mappingItem.setJoystickFullDisplay(true);
        }
        EventBuses.globalBus.post(mappingItem);
    }

    @Override
    public void onDetachedFromWindow() {
        if (!TextUtils.isEmpty(keyName) && InputViewUtils.isCombineKey(keyName)) {
            EventBuses.globalBus.unregister(this);
        }
        super.onDetachedFromWindow();
    }

    public static final class CombineStatus {
        public final boolean enabled;

        public CombineStatus(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
