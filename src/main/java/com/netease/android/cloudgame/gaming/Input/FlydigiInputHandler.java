/*
 * Receives callbacks from the gamepad SDK object a_2 and turns profile key bindings and packed
 * stick reports into GameSession events. init must run first: it stores the session, creates the
 * main-looper handler that runOnMain needs, and builds the device with this object set on its
 * listener fields. Work from onTrigger and onProfilesLoaded is posted to the main thread. There,
 * key bindings are mapped to key codes and folded into a modifier byte, which is sent with every
 * event. onEnabledChanged tracks whether the device is active and clears the modifier byte when it
 * goes inactive.
 */
package com.netease.android.cloudgame.gaming.Input;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import app.joystick.KeyBinding;
import joystick.KeyBindingConfig;
import app.joystick.OnAxisListener;
import app.joystick.OnModeListener;
import app.joystick.OnProfilesListener;
import app.joystick.OnStateListener;
import app.joystick.OnStickMoveListener;
import app.joystick.OnTriggerListener;
import app.joystick.OnValueChangedListener;
import app.toast.ToastUtils;

import com.flydigi.sdk.android.a_2;
import com.flydigi.sdk.android.c_2;
import com.flydigi.sdk.android.d_2;
import com.netease.android.cloudgame.gaming.core.GameSession;

import java.util.ArrayList;
import java.util.Iterator;

import android.text.TextUtils;
import logging.Logger;

/**
 * 处理飞智手柄的输入事件，将其作用于 GameSession 上
 *
 */
public final class FlydigiInputHandler implements  OnStateListener,
        OnAxisListener, OnStickMoveListener, OnTriggerListener, OnValueChangedListener, OnModeListener, OnProfilesListener {
    /**
     * volatile, so a write from one thread is visible to reads on another.
     */
    private volatile boolean active = false;
    private GameSession gameSession = null;
    /**
     * Null until init; runOnMain drops tasks without error while it is null.
     */
    private Handler mainHandler;

    a_2 gamePad;

    @Override
    public final void onEnabledChanged(boolean paramBoolean) {
        Logger.debug("FZPhysicalEventHandler", "valueChangedHandler", paramBoolean);
        this.active = paramBoolean;
        if (!this.active) resetButtonState();
    }

    @Override
    public final void onTrigger(int side, int x, int y) {
        // Reports with side, x and y all zero are dropped before logging, and nothing is posted
        // while no session is set.
        if (side == 0 && x == 0 && y == 0) return;
        Logger.debug("FZPhysicalEventHandler", "motionEventHandler",  side, x, y);
        if (this.gameSession == null) return;
        runOnMain(() -> sendStick(side, x, y));
    }

    @Override
    public final void onNameChanged(String paramString) {
        Logger.info("FZPhysicalEventHandler", "GamePadVersion", paramString);
    }

    @Override
    public final void onAxisChanged(c_2 paramGamepadEvent, float paramFloat, boolean paramBoolean) {
        Logger.debug("FZPhysicalEventHandler", "buttonChangedHandler", paramGamepadEvent.a,
                paramGamepadEvent.b, paramGamepadEvent.c, paramFloat, paramBoolean);
    }

   @Override
    public final void onModeChanged(int paramInt) {
        Logger.debug("FZPhysicalEventHandler", "modeChangedHandler", paramInt);
    }

    @Override
    public final void onProfilesLoaded(ArrayList<KeyBinding> paramArrayList) {
        if (paramArrayList == null || paramArrayList.isEmpty()) {
            return;
        }
        // The copy is dispatched later on the main thread, so changes the caller makes to its list
        // after this returns do not reach dispatch.
        ArrayList<KeyBinding> list = new ArrayList<>(paramArrayList);
        runOnMain(() -> {
            dispatchEvents(list);
        });
    }

    private void runOnMain(Runnable task) {
        Handler handler = mainHandler;
        if (handler != null) {
            handler.post(task);
        }
    }

    @Override
    public final void onResult(String paramString, int paramInt) {
        Logger.warn("FZPhysicalEventHandler", "modeListenerHandler", paramString, paramInt);
        String tip;
        // Result 1 returns without a tip. Otherwise the device name picks a tip by
        // case-insensitive substring match, checked in the order shown; a name that matches
        // nothing gives null, which showToast ignores.
        if (paramInt == 1) {
            return;
        }
        if (TextUtils.isEmpty(paramString)) {
            return;
        }
        String lower = paramString.toLowerCase();
        if (lower.contains("apex")) {
            tip = "当前手柄模式不正确，请长按【配对键+B】 3秒进行切换，切换后重新连接即可使用";
        } else if (lower.contains("q1") || lower.contains("d1")) {
            tip = "当前手柄模式不正确，请长按【Ctrl+Alt+3】 3秒进行切换，切换后重新连接即可使用";
        } else if (lower.contains("x8") || lower.contains("wee") || lower.contains("wasp")) {
            tip = "当前手柄模式不正确，请长按【Logo+B】 3秒进行切换，切换后重新连接即可使用";
        } else {
            tip = null;
        }
        runOnMain(() -> showToast(tip));
    }

    @Override
    public final void onMove(d_2 paramGamepadDevice, float paramFloat1, float paramFloat2) {
        Logger.debug("FZPhysicalEventHandler", "axisChangedHandler", paramGamepadDevice.h, paramFloat1, paramFloat2);
    }

    @Override
    public final void onValueChanged(int paramInt1, int paramInt2) {
        Logger.debug("FZPhysicalEventHandler", "linearChangedHandler", paramInt1, paramInt2);
    }

    public final void releaseDevice() {
        // Each call has its own try block, so an exception from the first still lets the second
        // run; with no device, both are skipped.
        try {
            if (this.gamePad != null) {
                this.gamePad.I();
            }
        } catch (Exception exception) {
            Logger.error(exception);
        }
        try {
            if (this.gamePad != null) {
                this.gamePad.A();
            }
        } catch (Exception exception) {
            Logger.error(exception);
        }
    }

    private void initDevice(Activity activity) {
        // Below API 18, gamePad stays null, so releaseDevice does nothing.
        if (Build.VERSION.SDK_INT >= 18) {
            this.gamePad = new a_2(activity);
            // This object implements every listener interface and is stored in seven fields of the
            // device; D is called only if onEnabledChanged has not yet reported active.
            this.gamePad.f = this;
            this.gamePad.d = this;
            this.gamePad.e = this;
            this.gamePad.i = this;
            this.gamePad.c = this;
            this.gamePad.g = this;
            this.gamePad.h = this;
            if (!this.active) this.gamePad.D();
        }
    }

    private static void showToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showToastTextDuration(message, 1);
        }
    }

    private void sendStick(int paramInt1, int paramInt2, int paramInt3) {

        // 两个 12 位有符号数：低 12 位为 X，高 12 位为 Y
        int support = (paramInt1 & 0xFF) | ((paramInt2 << 8) & 0xF00);
        // Bit 11 is the sign, and setting bits 12 to 31 sign-extends to an int, so X spans -2048
        // to 2047. Example: side 0xFF with x 0x0F gives 0xFFF, which becomes -1.
        support = ((support & 0x800) != 0) ? (support | 0xFFFFF000) : support;
        // Y takes the high nibble of x as its low four bits and y as its upper eight; x 0x0F with
        // y 0x80 gives 0x800, which sign-extends to -2048.
        int synchronization = (paramInt2 >> 4 & 0xF) | ((paramInt3 << 4) & 0xFF0);
        synchronization = ((synchronization & 0x800) != 0) ? (synchronization | 0xFFFFF000) : synchronization;

        // The current modifier byte goes out with each stick event, so modifiers held when a
        // report arrives apply to it.
        this.gameSession.setMuted(true);
        this.gameSession.sendEvent( 102, 0,
                ViewUtils.toAxisX(support),  ViewUtils.toAxisY(synchronization), buttonState);
    }

    /**
     * Modifier byte sent with every event. Alt 0x1, Ctrl 0x2 and Shift 0x4 follow press and
     * release, while Num Lock 0x8, Caps Lock 0x10 and Scroll Lock 0x20 flip on each press and
     * ignore release.
     */
    private byte buttonState = 0;

    public final void resetButtonState() {
        buttonState = 0;
    }

    private void updateButtonState(int keyCode, boolean pressed) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_NUM_LOCK:
            if (pressed) {
                if ((buttonState & 8) != 8) {
                    buttonState = (byte)(buttonState | 0x8);
                } else {
                    // The int mask clears only bit 3 and the byte cast keeps the low eight bits;
                    // for example, state 0x09 becomes 0x01.
                    buttonState = (byte)(buttonState & 0xFFFFFFF7);
                }
            }
            return;
        case KeyEvent.KEYCODE_ALT_LEFT:
        case KeyEvent.KEYCODE_ALT_RIGHT:
            if (pressed) {
                buttonState = (byte)(buttonState | 0x1);
            } else {
                buttonState = (byte)(buttonState & 0xFFFFFFFE);
            }
            return;
        case KeyEvent.KEYCODE_SHIFT_LEFT:
        case KeyEvent.KEYCODE_SHIFT_RIGHT:
            if (pressed) {
                buttonState = (byte)(buttonState | 0x4);
            } else {
                buttonState = (byte)(buttonState & 0xFFFFFFFB);
            }
            return;
        case KeyEvent.KEYCODE_CTRL_LEFT:
        case KeyEvent.KEYCODE_CTRL_RIGHT:
            if (pressed) {
                buttonState = (byte)(buttonState | 0x2);
            } else {
                buttonState = (byte)(buttonState & 0xFFFFFFFD);
            }
            return;
        case KeyEvent.KEYCODE_CAPS_LOCK:
            if (pressed) {
                if ((buttonState & 0x10) == 16) {
                    buttonState = (byte)(buttonState & 0xFFFFFFEF);
                } else {
                    buttonState = (byte)(buttonState | 0x10);
                }
            }
            return;
        case KeyEvent.KEYCODE_SCROLL_LOCK:
            if (pressed) {
                if ((buttonState & 0x20) == 32) {
                    buttonState = (byte)(buttonState & 0xFFFFFFDF);
                } else {
                    buttonState = (byte)(buttonState | 0x20);
                }
            }
            return;
        }
    }

    /**
     * Must run before any callback that posts work, because runOnMain needs mainHandler. If
     * building the device fails, the error is logged and this object is still returned, with
     * gamePad possibly null.
     */
    public final FlydigiInputHandler init(GameSession session, Activity mActivity) {
        gameSession = session;
        mainHandler = new Handler(Looper.getMainLooper());
        try {
           initDevice(mActivity);
        } catch (Exception e) {
            Logger.error(e);
        }

        return this;
    }

    /**
     * Checked against the raw binding code, before mapping.
     */
    private static boolean isGamePadKey(int keyCode) {
        return (keyCode >= 100 && keyCode <= 106)
                || (keyCode == 116)
                || (keyCode == 240);
    }


    /**
     * Ranges map linearly: 4 gives 29 and 29 gives 54, 30 to 38 give 8 to 16, and 58 to 69 give
     * 131 to 142. Listed codes use the switch, and any other code is returned unchanged.
     * updateButtonState compares the results with KeyEvent constants.
     */
    private static int mapKeyCode(int flydigiKeyCode){
        if(flydigiKeyCode >= 4 && flydigiKeyCode <= 29){
            //A to Z
            return 29 + (flydigiKeyCode-4);
        }
        else if(flydigiKeyCode == 39 ){
            return 7;
        }
        else if(flydigiKeyCode >= 30 && flydigiKeyCode <= 38){
            return 8 + (flydigiKeyCode - 30); // 1-9
        }
        else if(flydigiKeyCode >= 58 && flydigiKeyCode <= 69){
            return 131 + (flydigiKeyCode - 58);
        }
        else if(flydigiKeyCode == 98){
            return 144;
        }
        else if(flydigiKeyCode >= 89 && flydigiKeyCode <= 97){
            return 145 +(flydigiKeyCode - 89);
        }
        else if(flydigiKeyCode == 99){
            return 158;
        }
        else{
            switch (flydigiKeyCode){
                case 40:
                    return 66;
                case 41://ESC
                    return 111;
                case 42:
                    return 67;
                case 43:
                    return 61;
                case 44:
                    return 62;
                case 45:
                    return 69;
                case 46:
                    return 70;
                case 47:
                    return 71;
                case 48:
                    return 72;
                case 49:
                    return 73;
                case 50:
                    return 0;
                case 51:
                    return 74;
                case 52:
                    return 75;
                case 53:
                    return 68;
                case 54:
                    return 188;
                case 55:
                    return 190;
                case 56:
                    return 191;
                case 57:
                    return 115;
                case 70:
                    return 120;
                case 71:
                    return 116;
                case 72:
                    return 121;
                case 73:
                    return 124;
                case 74:
                    return 3;
                case 75:
                    return 92;
                case 76:
                    return 112;
                case 77:
                    return 6;
                case 78:
                    return 93;
                case 79:
                    return 22;
                case 80:
                    return 21;
                case 81:
                    return 20;
                case 82:
                    return 19;
                case 83:
                    return 143;
                case 84:
                    return 154;
                case 85:
                    return 155;
                case 86:
                    return 156;
                case 87:
                    return 157;
                case 88:
                    return 160;
                case 108:
                    return 59;
                case 109:
                    return 113;
                // 110 and 114 both map to 171.
                case 110:
                    return 171;
                case 111:
                    return 57;
                case 112:
                    return 60;
                case 113:
                    return 114;
                case 114:
                    return 171;
                case 115:
                    return 58;
            }
        }
        return flydigiKeyCode;
    }

    private void dispatchEvents(ArrayList<KeyBinding> paramArrayList) {
        Iterator<KeyBinding> iterator = paramArrayList.iterator();
        int key = 0;

        while (iterator.hasNext()) {
            KeyBinding binding = iterator.next();
            key = mapKeyCode(binding.getCode());
            // Modifier bits change before the session check, so they update even when dispatch
            // stops early; a null session ends the whole loop and drops the remaining bindings.
            updateButtonState(key, binding.getEnabled());

            if(gameSession == null) {
                return;
            }

            // Codes 100 to 102 send 100 on press and 101 on release, with second argument 0, 2 and
            // 1 respectively. 105 and 106 send 103 with 1 or -1. 103, 104, 116 and 240 pass this
            // check but match no case, so nothing is sent for them.
            if(isGamePadKey(binding.code)) {
                switch (binding.getCode())
                {
                    case 100:
                        gameSession.sendEvent(binding.getEnabled() ? 100 : 101, 0, 0, 0, 0, buttonState);
                        break;
                    case 101:
                        gameSession.sendEvent(binding.getEnabled() ? 100 : 101, 2, 0, 0, 0, buttonState);
                        break;
                    case 102:
                        gameSession.sendEvent(binding.getEnabled() ? 100 : 101, 1, 0, 0, 0, buttonState);
                        break;
                    case 105:
                    case 106:
                        gameSession.sendEvent(103, 0, 0, 0, (binding.getCode() == 105 ? 1 : -1), buttonState);
                        break;
                }
            }else {
                // Other keys send 104 on press and 105 on release. The mapped code is used for
                // both encodings, and the raw code, converted by KeyBindingConfig, goes into the
                // character.
                gameSession.sendEvent(binding.getEnabled() ? 104 : 105,
                        InputViewUtils.encodeKeyCode(key, key),
                        InputViewUtils.encodeKeyChar(key, KeyBindingConfig.toDeviceCode(binding.code)), buttonState);
            }
        }
    }
}
