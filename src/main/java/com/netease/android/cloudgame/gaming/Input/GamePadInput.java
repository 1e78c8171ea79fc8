package com.netease.android.cloudgame.gaming.Input;

import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.netease.android.cloudgame.gaming.core.GameSession;

/**
 * A physical gamepad: buttons go to the game as 112 (down) / 114 (up) with their standard button
 * index, the sticks as 113 with side 1 (left) or 2 (right) and offsets within -1..1, the hat as the
 * d-pad buttons and the triggers as the LT / RT buttons.
 */
final class GamePadInput {
    private static final float TRIGGER_PRESSED = 0.5f;
    /** Buttons held through the hat and triggers, by button index. */
    private int axisButtons;

    boolean handle(GameSession session, InputEvent event) {
        if (session == null) {
            return false;
        }
        if (event instanceof KeyEvent) {
            KeyEvent key = (KeyEvent) event;
            int button = InputViewUtils.encodeKeyValue(key.getKeyCode());
            if (button < 0 || key.getRepeatCount() > 0) {
                return button >= 0;
            }
            sendButton(session, button, key.getAction() == KeyEvent.ACTION_DOWN);
            return true;
        }
        MotionEvent motion = (MotionEvent) event;
        if (motion.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return false;
        }
        session.sendEvent(113, 0, 1, (double) motion.getAxisValue(MotionEvent.AXIS_X),
                (double) motion.getAxisValue(MotionEvent.AXIS_Y));
        session.sendEvent(113, 0, 2, (double) motion.getAxisValue(MotionEvent.AXIS_Z),
                (double) motion.getAxisValue(MotionEvent.AXIS_RZ));
        float hatX = motion.getAxisValue(MotionEvent.AXIS_HAT_X);
        float hatY = motion.getAxisValue(MotionEvent.AXIS_HAT_Y);
        setAxisButton(session, 12, hatY < -TRIGGER_PRESSED);
        setAxisButton(session, 13, hatY > TRIGGER_PRESSED);
        setAxisButton(session, 14, hatX < -TRIGGER_PRESSED);
        setAxisButton(session, 15, hatX > TRIGGER_PRESSED);
        setAxisButton(session, 6, Math.max(motion.getAxisValue(MotionEvent.AXIS_LTRIGGER),
                motion.getAxisValue(MotionEvent.AXIS_BRAKE)) > TRIGGER_PRESSED);
        setAxisButton(session, 7, Math.max(motion.getAxisValue(MotionEvent.AXIS_RTRIGGER),
                motion.getAxisValue(MotionEvent.AXIS_GAS)) > TRIGGER_PRESSED);
        return true;
    }

    private void setAxisButton(GameSession session, int button, boolean pressed) {
        if (pressed != ((axisButtons & (1 << button)) != 0)) {
            axisButtons ^= 1 << button;
            sendButton(session, button, pressed);
        }
    }

    private static void sendButton(GameSession session, int button, boolean down) {
        session.sendEvent(down ? InputSender.PAD_DOWN : InputSender.PAD_UP, 0, InputSender.getPlayerIndex(), button);
    }
}
