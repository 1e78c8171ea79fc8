package com.netease.android.cloudgame.gaming.Input;

import android.view.KeyEvent;
import android.view.View;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import java.util.HashMap;

/**
 * The names a key mapping item can carry and what they stand for. A plain keyboard key is named by
 * its web key value ("w", "Enter", "ArrowUp", "F1"; "Space" for the space bar) and goes to the game
 * as "keyCode key" ("87 w"), as the key balls send it; the other names pick a view type
 * (TouchViewCallbacks.createView): mouse buttons, wheel steps, key balls, key d-pads, gamepad
 * buttons and sticks, the combined key, the key wheel and the show/hide control.
 */
public final class InputViewUtils {

    /** Types of TouchViewCallbacks.createView; an unknown name has no view. */
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_KEY = 0;
    public static final int TYPE_WASD_BALL = 1;
    public static final int TYPE_MOUSE_LEFT = 2;
    public static final int TYPE_MOUSE_MIDDLE = 3;
    public static final int TYPE_MOUSE_RIGHT = 4;
    public static final int TYPE_WHEEL_UP = 5;
    public static final int TYPE_WHEEL_DOWN = 6;
    public static final int TYPE_ARROW_BALL = 7;
    public static final int TYPE_SHOW_OR_HIDE = 8;
    public static final int TYPE_PAD_BUTTON = 10;
    public static final int TYPE_LEFT_STICK = 11;
    public static final int TYPE_PAD_DPAD = 12;
    public static final int TYPE_RIGHT_STICK = 13;
    public static final int TYPE_COMBINE = 15;
    public static final int TYPE_KEY_WHEEL = 16;
    public static final int TYPE_WASD_DPAD = 17;
    public static final int TYPE_ARROW_DPAD = 18;

    public static final class KeyInfo {
        public final String name;
        public final int type;
        /** Text on the key. */
        public final String label;
        /** Web key code and key value sent for a plain key, button index for a pad button (0 and null otherwise). */
        public final int code;
        public final String key;

        KeyInfo(String name, int type, String label, int code, String key) {
            this.name = name;
            this.type = type;
            this.label = label;
            this.code = code;
            this.key = key;
        }
    }

    private static final HashMap<String, KeyInfo> KEYS = new HashMap<>();
    /** Android key code -> plain key, for keys typed on this device. */
    private static final HashMap<Integer, KeyInfo> ANDROID_KEYS = new HashMap<>();

    private static void key(String name, String label, int code, String key, int androidCode) {
        KeyInfo info = new KeyInfo(name, TYPE_KEY, label, code, key);
        KEYS.put(name, info);
        ANDROID_KEYS.put(androidCode, info);
    }

    private static void other(String name, int type, String label) {
        KEYS.put(name, new KeyInfo(name, type, label, 0, null));
    }

    static {
        for (char c = 'a'; c <= 'z'; c++) {
            key(String.valueOf(c), String.valueOf(Character.toUpperCase(c)), 'A' + (c - 'a'),
                    String.valueOf(c), KeyEvent.KEYCODE_A + (c - 'a'));
        }
        for (int i = 0; i <= 9; i++) {
            key(String.valueOf(i), String.valueOf(i), '0' + i, String.valueOf(i), KeyEvent.KEYCODE_0 + i);
        }
        for (int i = 1; i <= 12; i++) {
            key("F" + i, "F" + i, 111 + i, "F" + i, KeyEvent.KEYCODE_F1 + i - 1);
        }
        key("Escape", "Esc", 27, "Escape", KeyEvent.KEYCODE_ESCAPE);
        key("Tab", "Tab", 9, "Tab", KeyEvent.KEYCODE_TAB);
        key("CapsLock", "Caps", 20, "CapsLock", KeyEvent.KEYCODE_CAPS_LOCK);
        key("Shift", "Shift", 16, "Shift", KeyEvent.KEYCODE_SHIFT_LEFT);
        key("Control", "Ctrl", 17, "Control", KeyEvent.KEYCODE_CTRL_LEFT);
        key("Alt", "Alt", 18, "Alt", KeyEvent.KEYCODE_ALT_LEFT);
        key("Space", "Space", 32, " ", KeyEvent.KEYCODE_SPACE);
        key("Enter", "Enter", 13, "Enter", KeyEvent.KEYCODE_ENTER);
        key("Backspace", "←Back", 8, "Backspace", KeyEvent.KEYCODE_DEL);
        key("Insert", "Ins", 45, "Insert", KeyEvent.KEYCODE_INSERT);
        key("Delete", "Del", 46, "Delete", KeyEvent.KEYCODE_FORWARD_DEL);
        key("Home", "Home", 36, "Home", KeyEvent.KEYCODE_MOVE_HOME);
        key("End", "End", 35, "End", KeyEvent.KEYCODE_MOVE_END);
        key("PageUp", "PgUp", 33, "PageUp", KeyEvent.KEYCODE_PAGE_UP);
        key("PageDown", "PgDn", 34, "PageDown", KeyEvent.KEYCODE_PAGE_DOWN);
        key("ArrowUp", "↑", 38, "ArrowUp", KeyEvent.KEYCODE_DPAD_UP);
        key("ArrowDown", "↓", 40, "ArrowDown", KeyEvent.KEYCODE_DPAD_DOWN);
        key("ArrowLeft", "←", 37, "ArrowLeft", KeyEvent.KEYCODE_DPAD_LEFT);
        key("ArrowRight", "→", 39, "ArrowRight", KeyEvent.KEYCODE_DPAD_RIGHT);
        key("`", "`", 192, "`", KeyEvent.KEYCODE_GRAVE);
        key("-", "-", 189, "-", KeyEvent.KEYCODE_MINUS);
        key("=", "=", 187, "=", KeyEvent.KEYCODE_EQUALS);
        key("[", "[", 219, "[", KeyEvent.KEYCODE_LEFT_BRACKET);
        key("]", "]", 221, "]", KeyEvent.KEYCODE_RIGHT_BRACKET);
        key("\\", "\\", 220, "\\", KeyEvent.KEYCODE_BACKSLASH);
        key(";", ";", 186, ";", KeyEvent.KEYCODE_SEMICOLON);
        key("'", "'", 222, "'", KeyEvent.KEYCODE_APOSTROPHE);
        key(",", ",", 188, ",", KeyEvent.KEYCODE_COMMA);
        key(".", ".", 190, ".", KeyEvent.KEYCODE_PERIOD);
        key("/", "/", 191, "/", KeyEvent.KEYCODE_SLASH);

        other("wasd", TYPE_WASD_BALL, "WASD");
        other("mouse_left", TYPE_MOUSE_LEFT, "左键");
        other("mouse_middle", TYPE_MOUSE_MIDDLE, "中键");
        other("mouse_right", TYPE_MOUSE_RIGHT, "右键");
        other("wheel_up", TYPE_WHEEL_UP, "滚轮上");
        other("wheel_down", TYPE_WHEEL_DOWN, "滚轮下");
        other("arrows", TYPE_ARROW_BALL, "↑↓←→");
        other("show_or_hide", TYPE_SHOW_OR_HIDE, "显示/隐藏");
        int index = 0;
        for (String button : new String[]{"a", "b", "x", "y", "lb", "rb", "lt", "rt", "back", "start", "ls", "rs"}) {
            KEYS.put("button_" + button, new KeyInfo("button_" + button, TYPE_PAD_BUTTON, button.toUpperCase(), index++, null));
        }
        other("stick_left", TYPE_LEFT_STICK, "左摇杆");
        other("dpad", TYPE_PAD_DPAD, "十字键");
        other("stick_right", TYPE_RIGHT_STICK, "右摇杆");
        other("combine", TYPE_COMBINE, "组合键");
        other("wheel", TYPE_KEY_WHEEL, "轮盘");
        other("dpad_wasd", TYPE_WASD_DPAD, "WASD");
        other("dpad_arrows", TYPE_ARROW_DPAD, "↑↓←→");
    }

    private InputViewUtils() {
    }

    /** Never null: an unknown (or null) name has type TYPE_UNKNOWN and shows as itself. */
    public static KeyInfo getKeyInfo(String name) {
        KeyInfo info = name == null ? null : KEYS.get(name);
        return info != null ? info : new KeyInfo(name, TYPE_UNKNOWN, name == null ? "" : name, 0, null);
    }

    /** Text that names the item's key; a combined key joins its keys with "+". */
    public static String getKeyName(KeyMappingItem item) {
        if (item.isCombine() && item.keys != null && !item.keys.isEmpty()) {
            StringBuilder text = new StringBuilder();
            for (KeyMappingItem key : item.keys) {
                if (text.length() > 0) {
                    text.append('+');
                }
                text.append(getKeyInfo(key.name).label);
            }
            return text.toString();
        }
        return getKeyInfo(item.name).label;
    }

    /** Keys that cannot go into a combined key (all but plain keyboard keys): off while one is built. */
    public static boolean isCombineKey(String name) {
        return getKeyInfo(name).type != TYPE_KEY;
    }

    /** Sticks and key balls: they take a half screen and may show full-size. */
    public static boolean isJoystickKey(KeyMappingItem item) {
        return item.oneOfType(TYPE_WASD_BALL, TYPE_ARROW_BALL, TYPE_LEFT_STICK, TYPE_RIGHT_STICK);
    }

    /** A combined key presses its keys together or one after another. */
    public static boolean isSendOrderable(KeyMappingItem item) {
        return item.oneOfType(TYPE_COMBINE);
    }

    /** Keys that carry a name of the user's own. */
    public static boolean isNameEditable(KeyMappingItem item) {
        return item.oneOfType(TYPE_KEY, TYPE_PAD_BUTTON, TYPE_COMBINE);
    }

    /** Keys with no choice of normal / lock / mouse-move: all but keys, mouse buttons and pad buttons. */
    public static boolean isNormalOnly(KeyMappingItem item) {
        return !item.oneOfType(TYPE_KEY, TYPE_MOUSE_LEFT, TYPE_MOUSE_MIDDLE, TYPE_MOUSE_RIGHT, TYPE_PAD_BUTTON);
    }

    /** Pad buttons can lock but not move the mouse. */
    public static boolean isLockable(KeyMappingItem item) {
        return item.oneOfType(TYPE_PAD_BUTTON);
    }

    /** A mouse button left in the default state moves the mouse while held. */
    public static boolean isMouseMove(KeyMappingItem item) {
        return item.state == KeyMappingItem.DEFAULT
                && item.oneOfType(TYPE_MOUSE_LEFT, TYPE_MOUSE_MIDDLE, TYPE_MOUSE_RIGHT);
    }

    /** Size factor of a key's scale (1..10); the default 3 is full size, each step a quarter more. */
    public static float scaleOf(int scale) {
        return (scale + 1) / 4f;
    }

    public static void applyScale(View view, int scale) {
        applyScale(view, scale, true);
    }

    /** Scales the view around its centre, or around its top left corner. */
    public static void applyScale(View view, int scale, boolean aroundCentre) {
        if (!aroundCentre) {
            view.setPivotX(0f);
            view.setPivotY(0f);
        }
        view.setScaleX(scaleOf(scale));
        view.setScaleY(scaleOf(scale));
    }

    /** Web key code of an Android key code, [fallback] for keys that have none. */
    public static int encodeKeyCode(int keyCode, int fallback) {
        KeyInfo info = ANDROID_KEYS.get(keyCode);
        return info != null ? info.code : fallback;
    }

    /** Web key value of an Android key code; a typed character stands for itself. */
    public static String encodeKeyChar(int keyCode, char typed) {
        KeyInfo info = ANDROID_KEYS.get(keyCode);
        if (info != null) {
            return info.key;
        }
        return typed == '\0' ? "" : String.valueOf(typed);
    }

    /** Modifier bits of an Android meta state: 1 Alt, 2 Ctrl, 4 Shift. */
    public static int encodeModifiers(int metaState) {
        return ((metaState & KeyEvent.META_ALT_ON) != 0 ? 1 : 0)
                | ((metaState & KeyEvent.META_CTRL_ON) != 0 ? 2 : 0)
                | ((metaState & KeyEvent.META_SHIFT_ON) != 0 ? 4 : 0);
    }

    /** Standard gamepad button index of an Android button key code, -1 for other keys. */
    public static int encodeKeyValue(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_A: return 0;
            case KeyEvent.KEYCODE_BUTTON_B: return 1;
            case KeyEvent.KEYCODE_BUTTON_X: return 2;
            case KeyEvent.KEYCODE_BUTTON_Y: return 3;
            case KeyEvent.KEYCODE_BUTTON_L1: return 4;
            case KeyEvent.KEYCODE_BUTTON_R1: return 5;
            case KeyEvent.KEYCODE_BUTTON_L2: return 6;
            case KeyEvent.KEYCODE_BUTTON_R2: return 7;
            case KeyEvent.KEYCODE_BUTTON_SELECT: return 8;
            case KeyEvent.KEYCODE_BUTTON_START: return 9;
            case KeyEvent.KEYCODE_BUTTON_THUMBL: return 10;
            case KeyEvent.KEYCODE_BUTTON_THUMBR: return 11;
            case KeyEvent.KEYCODE_DPAD_UP: return 12;
            case KeyEvent.KEYCODE_DPAD_DOWN: return 13;
            case KeyEvent.KEYCODE_DPAD_LEFT: return 14;
            case KeyEvent.KEYCODE_DPAD_RIGHT: return 15;
            default: return -1;
        }
    }
}
