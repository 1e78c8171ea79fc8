/*
 * Describes one on-screen control of a key mapping: its position, key name, display text, scale
 * and a bit set of behavior flags; a combine item holds its child items in keys. The state flags
 * travel in the response, while localState is transient and records local edits (added, renamed,
 * state changed) as separate bits. Type lookups and mouse-move detection go through InputViewUtils
 * by the item's name.
 */
package com.netease.android.cloudgame.gaming.net;

import com.netease.android.cloudgame.gaming.Input.InputViewUtils;
import com.netease.android.cloudgame.network.SimpleHttp;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class KeyMappingItem extends SimpleHttp.Response {
    public static final transient int JOYSTICK_FULL_DISPLAY = 0x40;
    /**
     * Masks over state; HALF_SCREEN_MASK 0x30 covers both the left and right half-screen bits.
     */
    public static final transient int HALF_SCREEN_MASK = 0x30;
    public static final transient int LEFT_HALF_SCREEN = 0x10;
    public static final transient int RIGHT_HALF_SCREEN = 0x20;
    public static final transient int DEFAULT = 0x00;

    @SerializedName("x")
    public int x;
    @SerializedName("y")
    public int y;
    @SerializedName("keys")
    public ArrayList<KeyMappingItem> keys;
    @SerializedName("name")
    public String name;
    @SerializedName("display")
    public String display;
    @SerializedName("scale")
    public int scale;

    /**
     * 0x01 吸附
     * 0x2 鼠标移动
     * 0x4 普通按键
     * 0x8 按顺序发送
     * 0x40 摇杆默认全屏显示
     * <p>
     * 0x10 左按键控制区域
     * 0x20 右按键控制区域
     */
    @SerializedName("state")
    public int state = DEFAULT;

    /**
     * Bit 1 marks an added item, bit 2 a renamed one and bit 4 a changed state, set through the
     * methods below; transient keeps it out of Gson output.
     */
    public transient int localState;

    public interface LocalState {
    }

    /**
     * x and y start at Short.MAX_VALUE (32767) until a position is set.
     */
    public KeyMappingItem(InputViewUtils.KeyInfo info) {
        scale = 3;
        state = 0;
        x = Short.MAX_VALUE;
        y = Short.MAX_VALUE;
        this.name = info.name;
    }

    /**
     * Builds a combine item that takes its position from the first child; keys is a new list
     * holding the same child objects, so editing a child affects the caller's list. With a null or
     * empty list, keys stays null.
     */
    public KeyMappingItem(ArrayList<KeyMappingItem> list) {
        scale = 3;
        state = 0;
        if (list == null || list.isEmpty()) {
            x = Short.MAX_VALUE;
            y = Short.MAX_VALUE;
            name = "combine";
        } else {
            KeyMappingItem first = list.get(0);
            name = "combine";
            x = first.x;
            y = first.y;
            keys = new ArrayList<>(list);
        }
    }

    public KeyMappingItem(String name) {
        scale = 3;
        state = 0;
        x = Short.MAX_VALUE;
        y = Short.MAX_VALUE;
        this.name = name;
    }

    /**
     * Copies only name and keys, sharing the same keys list with item; position, scale and state
     * are unchanged, and a null item leaves this object as it is.
     */
    public KeyMappingItem copy(KeyMappingItem item) {
        if (item == null) {
            return this;
        }
        this.name = item.name;
        this.keys = item.keys;
        return this;
    }

    /**
     * Copies every serialized field into a new item; keys gets a new list of the same child
     * objects, and localState is not copied, so the copy starts at 0.
     */
    public KeyMappingItem copy() {
        KeyMappingItem item = new KeyMappingItem();
        item.x = x;
        item.y = y;
        item.name = name;
        item.display = display;
        item.scale = scale;
        item.state = state;
        item.keys = keys == null ? null : new ArrayList<>(keys);
        return item;
    }

    public KeyMappingItem() {
        this.scale = 3;
        this.state = 0;
    }

    public boolean isLock() {
        return (state & 0x1) == 0x1;
    }

    public boolean isMouseMove() {
        // The 0x2 flag decides first; without it, InputViewUtils decides by name.
        if ((state & 0x2) == 0x2) {
            return true;
        }
        return InputViewUtils.isMouseMove(this);
    }

    public boolean isSendInOrder() {
        return (state & 0x8) == 0x8;
    }

    public boolean isNormalPreventMistakenlyTouchKey() {
        // True only when both the 0x4 normal-key bit and the 0x80 bit are set: 0x84 and 0x85 pass,
        // 0x04 fails.
        return (state & 0x84) == 0x84;
    }

    public boolean isRightHalfScreen() {
        return (state & RIGHT_HALF_SCREEN) == RIGHT_HALF_SCREEN;
    }

    public boolean isLeftHalfScreen() {
        return (state & LEFT_HALF_SCREEN) == LEFT_HALF_SCREEN;
    }

    public boolean isHalfScreenControl() {
        return isLeftHalfScreen() || isRightHalfScreen();
    }

    /**
     * An item with state 0 counts as a normal key unless InputViewUtils treats it as a mouse move;
     * any other state needs the 0x4 bit, so 0x10 (left half-screen only) gives false.
     */
    public boolean isNormalKey() {
        if ((state & 0x4) == 0x4) {
            return true;
        }
        return state == DEFAULT && !InputViewUtils.isMouseMove(this);
    }

    public boolean isJoystickFullDisplay() {
        return (state & JOYSTICK_FULL_DISPLAY) == JOYSTICK_FULL_DISPLAY;
    }

    /**
     * Toggles only the 0x40 bit and keeps the rest, unlike the setters below.
     */
    public void setJoystickFullDisplay(boolean enable) {
        if (enable) {
            state |= JOYSTICK_FULL_DISPLAY;
        } else {
            state &= ~JOYSTICK_FULL_DISPLAY;
        }
    }

    /**
     * These setters replace the whole state, so half-screen and joystick bits are dropped: a state
     * of 0x41 becomes 0x2 after setMouseMove.
     */
    public void setLock() {
        this.state = 0x1;
    }

    public void setMouseMove() {
        this.state = 0x2;
    }

    public void setSendInOrder() {
        this.state = 0x8;
    }

    public void setNormalKey() {
        this.state = 0x4;
    }

    public void setStateDefault() {
        this.state = DEFAULT;
    }

    public void resetLocalState() {
        this.localState = DEFAULT;
    }

    /**
     * Overwrites localState with 1, clearing any rename or state-change bits already recorded.
     */
    public void setLocalStateAdd() {
        this.localState = 1;
    }

    public void addLocalState(int flag) {
        this.localState |= flag;
    }

    public void addLocalStateModifyName() {
        addLocalState(2);
    }

    public void addLocalStateModifyState() {
        addLocalState(4);
    }

    public boolean isLocalStateAdd() {
        return (localState & 1) != 0;
    }

    public boolean isLocalStateModifyName() {
        return (localState & 2) != 0;
    }

    public boolean isLocalStateModifyState() {
        return (localState & 4) != 0;
    }

    public boolean oneOfType(int type) {
        return type == type();
    }

    public boolean oneOfType(int... types) {
        // A null or empty array gives false; type() is looked up once and compared with each
        // entry.
        if (types == null || types.length <= 0) {
            return false;
        }
        int target = type();
        for (int type : types) {
            if (type == target) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves the type on every call through InputViewUtils by name.
     */
    public int type() {
        return InputViewUtils.getKeyInfo(name).type;
    }

    public boolean isCombine() {
        return "combine".equals(name);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
