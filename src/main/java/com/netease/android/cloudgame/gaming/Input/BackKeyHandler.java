package com.netease.android.cloudgame.gaming.Input;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.netease.android.cloudgame.gaming.core.GameSession;

/**
 * A physical mouse and the back key of a physical device: the back key reaches the game as Escape;
 * mouse buttons, movement over the picture and the wheel go to it as mouse events.
 */
public final class BackKeyHandler {
    private View view;
    private int buttons;

    public static boolean handleBackKey(GameSession session, KeyEvent event) {
        if (session != null && event != null && event.getRepeatCount() == 0) {
            session.sendEvent(event.getAction() == KeyEvent.ACTION_DOWN ? InputSender.KEY_DOWN : InputSender.KEY_UP,
                    InputViewUtils.encodeKeyCode(KeyEvent.KEYCODE_ESCAPE, 0),
                    InputViewUtils.encodeKeyChar(KeyEvent.KEYCODE_ESCAPE, '\0'),
                    InputViewUtils.encodeModifiers(event.getMetaState()));
        }
        return true;
    }

    void bind(View view) {
        this.view = view;
    }

    void unbind() {
        view = null;
        buttons = 0;
    }

    /** Mouse clicks and drags; touches of a finger are left to the touch handlers. */
    boolean handleMotion(GameSession session, View target, MotionEvent event) {
        if (session == null || !event.isFromSource(InputDevice.SOURCE_MOUSE)) {
            return false;
        }
        moveTo(session, event);
        int pressed = event.getButtonState();
        sendButtons(session, pressed);
        return true;
    }

    /** Mouse movement without a button and the wheel. */
    boolean handleGenericMotion(GameSession session, View target, MotionEvent event) {
        if (session == null || !event.isFromSource(InputDevice.SOURCE_MOUSE)) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_HOVER_MOVE:
                moveTo(session, event);
                return true;
            case MotionEvent.ACTION_SCROLL:
                float scroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                InputSender.sendMouseEvent(session, InputSender.MOUSE_WHEEL, 0, 0, 0,
                        Math.round(scroll * InputSender.WHEEL_STEP));
                return true;
            case MotionEvent.ACTION_BUTTON_PRESS:
            case MotionEvent.ACTION_BUTTON_RELEASE:
                sendButtons(session, event.getButtonState());
                return true;
            default:
                return false;
        }
    }

    private void moveTo(GameSession session, MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            x -= location[0];
            y -= location[1];
        }
        InputSender.sendMouseMove(session, 102, 1, ViewUtils.toInputX((int) x), ViewUtils.toInputY((int) y));
    }

    /** Sends a down or up for each of the left, middle and right buttons that changed. */
    private void sendButtons(GameSession session, int pressed) {
        int[] masks = {MotionEvent.BUTTON_PRIMARY, MotionEvent.BUTTON_TERTIARY, MotionEvent.BUTTON_SECONDARY};
        for (int button = 0; button < masks.length; button++) {
            boolean now = (pressed & masks[button]) != 0;
            if (now != ((buttons & masks[button]) != 0)) {
                InputSender.sendMouseEvent(session, now ? InputSender.MOUSE_DOWN : InputSender.MOUSE_UP, button, 0, 0, 0);
            }
        }
        buttons = pressed;
    }
}
