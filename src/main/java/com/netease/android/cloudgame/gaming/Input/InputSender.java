package com.netease.android.cloudgame.gaming.Input;

import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

/**
 * What the virtual keys, mouse buttons and pads send to the game session, in the session's event
 * codes: 100/101 mouse button down/up (button, x, y, wheel), 102 mouse move (0 relative or 1
 * absolute, x, y), 103 wheel, 104/105 key down/up ("keyCode key", player), 112/114 pad button
 * down/up (0, player, button) and 113 pad stick. Nothing is sent without a session.
 */
public final class InputSender {
    public static final int MOUSE_DOWN = 100;
    public static final int MOUSE_UP = 101;
    public static final int MOUSE_WHEEL = 103;
    public static final int KEY_DOWN = 104;
    public static final int KEY_UP = 105;
    public static final int PAD_DOWN = 112;
    public static final int PAD_UP = 114;
    /** One wheel notch. */
    public static final int WHEEL_STEP = 120;

    /** Player whose keys and pad the virtual controls drive. */
    private static volatile int playerIndex;
    /** Whether the simple keyboard holds Shift down (its upper-case mode). */
    private static boolean shiftHeld;

    private InputSender() {
    }

    public static int getPlayerIndex() {
        return playerIndex;
    }

    /** Presses the item's key, mouse button or pad button; a combined key presses all its keys. */
    public static void pressItem(KeyMappingItem item, GameSession session) {
        send(item, session, true);
    }

    public static void releaseItem(KeyMappingItem item, GameSession session) {
        send(item, session, false);
    }

    private static void send(KeyMappingItem item, GameSession session, boolean down) {
        if (item == null || session == null) {
            return;
        }
        if (item.isCombine()) {
            if (item.keys != null) {
                for (KeyMappingItem key : item.keys) {
                    send(key, session, down);
                }
            }
            return;
        }
        InputViewUtils.KeyInfo info = InputViewUtils.getKeyInfo(item.name);
        switch (info.type) {
            case InputViewUtils.TYPE_KEY:
                session.sendEvent(down ? KEY_DOWN : KEY_UP, info.code + " " + info.key, playerIndex);
                break;
            case InputViewUtils.TYPE_MOUSE_LEFT:
            case InputViewUtils.TYPE_MOUSE_MIDDLE:
            case InputViewUtils.TYPE_MOUSE_RIGHT:
                sendMouseEvent(session, down ? MOUSE_DOWN : MOUSE_UP,
                        info.type - InputViewUtils.TYPE_MOUSE_LEFT, 0, 0, 0);
                break;
            case InputViewUtils.TYPE_WHEEL_UP:
            case InputViewUtils.TYPE_WHEEL_DOWN:
                if (down) {
                    sendMouseEvent(session, MOUSE_WHEEL, 0, 0, 0,
                            info.type == InputViewUtils.TYPE_WHEEL_UP ? WHEEL_STEP : -WHEEL_STEP);
                }
                break;
            case InputViewUtils.TYPE_PAD_BUTTON:
                session.sendEvent(down ? PAD_DOWN : PAD_UP, 0, playerIndex, info.code);
                break;
            default:
                break;
        }
    }

    /** A mouse button, wheel or cursor event as the session takes it. */
    public static void sendMouseEvent(GameSession session, int type, int button, int x, int y, int wheel) {
        if (session != null) {
            session.sendEvent(type, button, x, y, wheel);
        }
    }

    /** The same event, sent after what the session already has queued. */
    public static void postMouseEvent(GameSession session, int type, int button, int x, int y, int wheel) {
        if (session != null) {
            session.postTask(() -> sendMouseEvent(session, type, button, x, y, wheel));
        }
    }

    /** A cursor movement: [mode] 0 moves by (x, y), 1 moves to (x, y). */
    public static void sendMouseMove(GameSession session, int type, int mode, int x, int y) {
        if (session != null) {
            session.sendEvent(type, mode, x, y);
        }
    }

    /** A key of a keyboard layout: its down event code, its "keyCode key" name and a press value. */
    public static void keyDown(int type, String name, int value, GameSession session) {
        if (session != null) {
            session.sendEvent(type, name, value);
        }
    }

    /** Releases a layout key: the up event follows its down code (key 104 -> 105, pad 112 -> 114). */
    public static void keyUp(int type, String name, GameSession session) {
        if (session != null) {
            session.sendEvent(type == PAD_DOWN ? PAD_UP : type + 1, name);
        }
    }

    /** The simple keyboard's upper-case mode holds Shift down in the game. */
    public static synchronized void setMouseMode(boolean upper, GameSession session) {
        if (session == null || upper == shiftHeld) {
            return;
        }
        shiftHeld = upper;
        KeyMappingItem shift = new KeyMappingItem("Shift");
        if (upper) {
            pressItem(shift, session);
        } else {
            releaseItem(shift, session);
        }
    }

    /** Closing the simple keyboard lets Shift go. */
    public static void closeKeyboard(GameSession session) {
        setMouseMode(false, session);
    }

    /** Forgets the held Shift once the keyboard is gone (its session with it). */
    public static synchronized void release() {
        shiftHeld = false;
    }

    /** The simple keyboard's quick keys: Backspace, Space and Enter. */
    public static void pressFirstKey(GameSession session) {
        tap("Backspace", session);
    }

    public static void pressSecondKey(GameSession session) {
        tap("Space", session);
    }

    public static void pressThirdKey(GameSession session) {
        tap("Enter", session);
    }

    private static void tap(String name, GameSession session) {
        KeyMappingItem key = new KeyMappingItem(name);
        pressItem(key, session);
        releaseItem(key, session);
    }
}
