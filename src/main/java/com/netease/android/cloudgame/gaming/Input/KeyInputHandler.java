package com.netease.android.cloudgame.gaming.Input;

import android.view.KeyEvent;

import com.netease.android.cloudgame.gaming.core.GameSession;

/**
 * Keys of a physical keyboard go to the game as 104 (down) / 105 (up) with the web key code, the
 * web key value and the modifier bits.
 */
public final class KeyInputHandler {

    public static boolean handleKeyEvent(GameSession session, KeyEvent event) {
        if (session == null || event == null) {
            return false;
        }
        int action = event.getAction();
        if (action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_UP) {
            return false;
        }
        int code = event.getKeyCode();
        session.sendEvent(action == KeyEvent.ACTION_DOWN ? InputSender.KEY_DOWN : InputSender.KEY_UP,
                InputViewUtils.encodeKeyCode(code, code),
                InputViewUtils.encodeKeyChar(code, (char) event.getUnicodeChar()),
                InputViewUtils.encodeModifiers(event.getMetaState()));
        return true;
    }
}
