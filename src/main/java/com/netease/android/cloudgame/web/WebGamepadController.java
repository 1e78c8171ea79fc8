/*
 * Bridges Android gamepad input to a web page: it tracks gamepad devices, turns their key and axis
 * events into JavaScript calls evaluated in a WebViewEx, and lets page script start listening and
 * show or hide the soft keyboard. Calls from the page arrive through the JavascriptInterface
 * methods and are posted to the view's thread. startListening registers an input-device listener
 * and starts a device poll every 3 seconds on a main-looper handler. Each tracked device has a
 * GamepadState holding its mode, last sent stick values and button states, used to drop repeats.
 * Key and motion events go through only after the page has started listening and while events are
 * not blocked.
 */
package com.netease.android.cloudgame.web;

import android.app.Activity;
import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;

import androidx.core.view.ViewCompat;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.core.InputDeviceHub;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import keyboard.KeyboardUtils;

import logging.Logger;

/**
 * 网页手柄。
 *
 */
public final class WebGamepadController {

    private static final String TAG = "GP";

    /**
     * Target of all JavaScript calls; destroy sets it to null, after which every send and view
     * post does nothing.
     */
    private WebViewEx webView;

    /**
     * Main-looper handler that repeats messages: button-index codes are re-posted every
     * SEND_INTERVAL ms, the refresh code every REFRESH_DEVICE_INTERVAL ms, and state announcements
     * run once.
     */
    private final class RepeatHandler extends Handler {
        RepeatHandler(Looper looper) {
            super(looper);
        }

        /**
         * Removes the button-code, refresh and announcement messages, so a queued connect or
         * disconnect notice is lost when listening stops.
         */
        void cancelPendingMessages() {
            removeMessages(13);
            removeMessages(12);
            removeMessages(14);
            removeMessages(15);
            removeMessages(6);
            removeMessages(7);
            removeMessages(ADVERTISE_STATE_MESSAGE);
            removeMessages(REFRESH_DEVICE_MESSAGE);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 12:
                case 13:
                case 14:
                case 15: {
                    // Button codes only log here; the break leads to the re-post below, so once
                    // queued such a message repeats every 64 ms until cancelPendingMessages.
                    Logger.verbose(TAG, "No need to append down/hold event");
                    break;
                }
                case 6:
                case 7: {
                    Logger.verbose(TAG, "No need to append down/hold event");
                    break;
                }
                case REFRESH_DEVICE_MESSAGE: {
                    // Polls the device list, then re-queues itself with the same args so the poll
                    // repeats every 3000 ms.
                    refreshDevices();
                    handler.sendMessageDelayed(
                            Message.obtain(handler, msg.what,
                                    msg.arg1, msg.arg2), REFRESH_DEVICE_INTERVAL);
                    return;
                }
                // The mode is read from the carried state when this runs, not when it was
                // scheduled.
                case ADVERTISE_STATE_MESSAGE: {
                    // 告知web控制器已经连接
                    sendConnectEvent((GamepadState) msg.obj);
                    // Returns so the announcement is delivered once and not re-posted.
                    return;
                }
            }
            // Any other message code, known or not, is re-posted after SEND_INTERVAL.
            handler.sendMessageDelayed(
                    Message.obtain(handler, msg.what,
                            msg.arg1, msg.arg2), SEND_INTERVAL);
        }
    }

    private RepeatHandler handler;

    /**
     * Tracked devices keyed by input device id; an id absent here sends key events down the
     * remote-control path and drops motion events.
     */
    private SparseArray<GamepadState> devices = new SparseArray<>();

    /**
     * Set by setBlockEvent and by every keyboard-size callback; while true, key and motion events
     * are refused.
     */
    private boolean blockEvents = false;
    /**
     * True from startListening until release; events arriving before that return false.
     */
    private boolean ready = false;

    private InputManager.InputDeviceListener deviceListener;

    public WebGamepadController(WebViewEx webView) {
        this.webView = webView;
        this.handler = new RepeatHandler(Looper.getMainLooper());
        // Below API 16 no listener is created, so deviceListener stays null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }
        // Additions update one device, changes re-scan all devices, and removals drop just that
        // id.
        this.deviceListener = new InputManager.InputDeviceListener() {
            @Override
            public void onInputDeviceAdded(int deviceId) {
                updateDevice(InputDeviceHub.getDevice(deviceId));
            }

            @Override
            public void onInputDeviceChanged(int deviceId) {
                refreshDevices();
            }

            @Override
            public void onInputDeviceRemoved(int deviceId) {
                removeDevice(deviceId);
            }
        };
    }

    public final boolean isReady() {
        return ready;
    }

    public final void setBlockEvent(boolean blockEvent) {
        Logger.debug(TAG, "blockEvent " + blockEvent);
        this.blockEvents = blockEvent;
    }

    /**
     * JavascriptInterface calls run off the UI thread, so the work is posted to the view.
     */
    @JavascriptInterface
    public final void startGamepad() {
        Logger.debug(TAG, "startGamepad");
        postToView(this::startListening);
    }

    @JavascriptInterface
    public final void showKeyboard() {
        postToView(this::showKeyboardNow);
    }

    @JavascriptInterface
    public final void hideKeyboard() {
        postToView(this::hideSoftKeyboard);
    }

    /**
     * Returns true once the event passes every check and belongs to a usable device, even when no
     * stick change was large enough to send.
     */
    public final boolean onMotionEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        if (!ready) {
            Logger.debug(TAG, "page not ready to receive event.");
            return false;
        }
        if (blockEvents) {
            Logger.debug(TAG, "block event");
            return false;
        }
        // Matches if the event source shares any bit with the gamepad, joystick or D-pad sources.
        if (!isSourceMatch(event, InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK | InputDevice.SOURCE_DPAD)) {
            Logger.debug(TAG, "not game pad event, ignore: " + event);
            return false;
        }
        GamepadState state = devices.get(event.getDeviceId(), null);
        if (state == null) {
            Logger.warn(TAG, "device not connected, ignore motion event");
            return false;
        }
        if (state.getMode() == GamepadState.MODE_DISCONNECTED) {
            Logger.warn(TAG, "device has disconnected, ignore motion event");
            return false;
        }
        if (state.getMode() == GamepadState.MODE_UNSUPPORTED) {
            Logger.warn(TAG, "mode not supported, ignore motion event");
            return false;
        }
        // Triggers become digital buttons 6 and 7: with the 0.05 dead zone, lt = 0.3 gives state1
        // = 1 and presses lt, while lt = 0.02 gives 0 and releases it if it was down.
        float lt = event.getAxisValue(MotionEvent.AXIS_LTRIGGER), rt = event.getAxisValue(MotionEvent.AXIS_RTRIGGER);
        int state1 = 0, state2 = 0;
        if (Math.abs(lt) > STICK_JOYSTICK_HOLD_TRIGGER) {
            state1 = lt < 0 ? -1 : 1;
        }
        if (Math.abs(rt) > STICK_JOYSTICK_HOLD_TRIGGER) {
            state2 = rt < 0 ? -1 : 1;
        }
        updateStickKeys(state, state1, state2);

        // Hat axes become D-pad buttons: hatX = -1 presses left (14), hatX = 1 right (15), hatY =
        // -1 up (12), hatY = 1 down (13).
        float hatX = event.getAxisValue(MotionEvent.AXIS_HAT_X),
                hatY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
        state1 = 0;
        state2 = 0;
        if (Math.abs(hatX) > STICK_JOYSTICK_HOLD_TRIGGER) {
            state1 = hatX < 0 ? -1 : 1;
        }
        if (Math.abs(hatY) > STICK_JOYSTICK_HOLD_TRIGGER) {
            state2 = hatY < 0 ? -1 : 1;
        }
        updateDpadAxes(state, state1, state2);

        // Order matches the page's motionEvent arguments: left stick X and Y, then Z and RZ as the
        // right stick.
        float[] coordinates = {
                event.getAxisValue(MotionEvent.AXIS_X),
                event.getAxisValue(MotionEvent.AXIS_Y),
                event.getAxisValue(MotionEvent.AXIS_Z),
                event.getAxisValue(MotionEvent.AXIS_RZ)
        };
        // Sends only when some axis moved more than 0.05 from its last sent value, e.g. last X
        // 0.10: a new 0.14 is not sent, 0.16 is sent and becomes the new reference.
        if (Math.abs(state.getLeftStickX() - coordinates[0]) > STICK_JOYSTICK_HOLD_TRIGGER
                || Math.abs(state.getLeftStickY() - coordinates[1]) > STICK_JOYSTICK_HOLD_TRIGGER
                || Math.abs(state.getRightStickX() - coordinates[2]) > STICK_JOYSTICK_HOLD_TRIGGER
                || Math.abs(state.getRightStickY2() - coordinates[3]) > STICK_JOYSTICK_HOLD_TRIGGER) {
            sendMotionEvent(event.getDeviceId(), coordinates[0], coordinates[1], coordinates[2], coordinates[3]);
            // Stored values change only when a send happens, so slow drift builds up until it
            // crosses the threshold.
            state.setLeftStickX(coordinates[0]);
            state.setLeftStickY(coordinates[1]);
            state.setRightStickX(coordinates[2]);
            state.setRightStickY2(coordinates[3]);
        }

        return true;
    }

    /**
     * Unregistered devices go to handleRemoteKey; registered ones must be usable and map to a
     * known button index.
     */
    public final boolean onKeyEvent(KeyEvent event) {
        if (event == null) {
            return false;
        }
        Logger.debug(TAG, "onKeyEvent " + event);
        if (!ready) {
            Logger.debug(TAG, "page not ready to receive event.");
            return false;
        }
        if (blockEvents) {
            Logger.debug(TAG, "block event");
            return false;
        }
        GamepadState state = devices.get(event.getDeviceId(), null);
        if (state == null) {
            Logger.warn(TAG, "device not connected, treat it as remote ctrl event");
            return handleRemoteKey(event);
        } else if (state.getMode() == GamepadState.MODE_DISCONNECTED) {
            Logger.warn(TAG, "device has disconnected, ignore motion event");
            return false;
        } else if (state.getMode() == GamepadState.MODE_UNSUPPORTED) {
            Logger.warn(TAG, "mode not supported, ignore motion event");
            return false;
        }
        int index = getKeyIndex(event.getKeyCode());
        // Any action other than ACTION_DOWN counts as a release.
        int action = event.getAction() == KeyEvent.ACTION_DOWN ? 1 : 0;
        if (index < 0) {
            Logger.warn(TAG, "unknown keycode: " + event.getKeyCode());
            return false;
        }
        byte[] states = state.getButtonStates();
        // Key auto-repeat while held sends ACTION_DOWN again with the state already 1, so it is
        // dropped and returns false.
        if (action == states[index]) {
            Logger.debug(TAG, String.format(Locale.US, "duplicated state %d, ignore", action));
            return false;
        }
        // State is recorded before sending, so it changes even when the view is detached and
        // sendKeyEvent returns false.
        states[index] = (byte) action;
        return sendKeyEvent(state.getDeviceId(), index, action);
    }

    /**
     * Everything here runs only when webView is non-null and ViewCompat.isAttachedToWindow(webView) holds. Otherwise
     * nothing is reset.
     */
    public void release() {
        Logger.debug(TAG, "release");
        if (webView != null && ViewCompat.isAttachedToWindow(webView)) {
            stopListening();
            devices.clear();
            ready = false;
            blockEvents = false;
        }
    }


    public void destroy() {
        release();
        // The web view is detached by now, so release() may have skipped this.
        stopListening();

        this.webView = null;
    }

    /**
     * Also clears pending refresh and announcement messages, which stops the 3-second poll.
     */
    private void stopListening() {
        InputManager manager = (InputManager) CGApp.INSTANCE.getApplication().getSystemService(Context.INPUT_SERVICE);
        manager.unregisterInputDeviceListener(deviceListener);
        handler.cancelPendingMessages();
    }

    /**
     * Runs on the view's thread through postToView and does nothing while the view is detached.
     */
    private void startListening() {
        if (webView == null || !ViewCompat.isAttachedToWindow(webView)) {
            return;
        }
        // release first unregisters any earlier listener and clears tracked devices, so each
        // startGamepad call begins with an empty device map.
        release();
        // An immediate refresh fills the device map; the handler then repeats it every 3000 ms.
        handler.sendMessage(Message.obtain(handler, REFRESH_DEVICE_MESSAGE));
        InputManager manager = (InputManager) CGApp.INSTANCE.getApplication().getSystemService(Context.INPUT_SERVICE);
        // A null handler makes callbacks arrive on the calling thread's looper, here the view's
        // thread.
        manager.registerInputDeviceListener(deviceListener, null);
        ready = true;
    }

    /**
     * Drops null, virtual and non-gamepad devices, then adds the state or updates its mode; an
     * announcement is scheduled only for a new device or a changed mode.
     */
    private void updateDevice(InputDevice device) {
        if (device == null) {
            return;
        }
        if (InputDeviceHub.isVirtual(device)) {
            return;
        }
        device.getSources();
        if (!InputDeviceHub.isGamepad(device)) {
            return;
        }
        int id = device.getId();
        GamepadState state = devices.get(id, null);
        String name = getDeviceName(device);
        if (state == null) {
            state = new GamepadState(id, name);
            // Both trigger axes, or both gas and brake axes, give MODE_ENABLED; otherwise
            // MODE_UNSUPPORTED, whose events are ignored.
            state.applyMode(isGamepadDevice(device)
                    ? GamepadState.MODE_ENABLED : GamepadState.MODE_UNSUPPORTED);
            devices.put(id, state);
            scheduleStateMessage(state);
        } else if (state.getMode() != (isGamepadDevice(device) ? GamepadState.MODE_ENABLED
                : GamepadState.MODE_UNSUPPORTED)) {
            state.setMode(isGamepadDevice(device) ? GamepadState.MODE_ENABLED
                    : GamepadState.MODE_UNSUPPORTED);
            scheduleStateMessage(state);
        }
    }

    /**
     * Syncs the map with the system device list: current ids are added or updated and tracked ids
     * no longer listed are removed.
     */
    private void refreshDevices() {
        int[] arr = InputDevice.getDeviceIds();
        for (int deviceId : arr) {
            updateDevice(InputDeviceHub.getDevice(deviceId));
        }
        // Missing ids are collected first and removed afterwards, since removing while indexing
        // the SparseArray would shift later indices and skip entries.
        List<Integer> prepared = new ArrayList<>();
        for (int index = 0; index < devices.size(); ++index) {
            int deviceId = devices.keyAt(index);
            boolean found = false;
            for (int did : arr) {
                if (did == deviceId) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                prepared.add(deviceId);
            }
        }
        for (Integer deviceId : prepared) {
            removeDevice(deviceId);
        }
        InputDeviceHub.reportSummary();
    }

    private void removeDevice(int deviceId) {
        GamepadState state = devices.get(deviceId, null);
        if (state == null) {
            return;
        }
        // Removed from the map before announcing, so further events for this id count as
        // unregistered while the page is told it disconnected.
        devices.remove(deviceId);
        state.setMode(GamepadState.MODE_DISCONNECTED);
        scheduleStateMessage(state);
    }

    /**
     * A pending announcement for the same state is dropped, so only its last mode scheduled within
     * 60 ms reaches the page; other devices keep their own announcements.
     */
    private void scheduleStateMessage(GamepadState state) {
        if (state == null) {
            return;
        }
        Logger.debug("GP", String.format(Locale.US, "%s(%d) %s.",
                state.getName(), state.getDeviceId(), describeState(state)));
        // The message carries the state object itself, so the page gets the mode that object holds
        // at delivery.
        handler.removeMessages(ADVERTISE_STATE_MESSAGE, state);
        handler.sendMessageDelayed(handler.obtainMessage(ADVERTISE_STATE_MESSAGE, state), 60);
    }

    /**
     * True if the event's source shares any bit with source; e.g. a joystick event checked against
     * the gamepad, joystick and D-pad mask matches.
     */
    public static boolean isSourceMatch(InputEvent event, int source) {
        if (event == null) {
            return false;
        }
        return (event.getSource() & source) > 0;
    }

    /**
     * Text used only in log output.
     */
    private String describeState(GamepadState state) {
        if (state == null) {
            return null;
        }
        switch (state.getMode()) {
            case GamepadState.MODE_ENABLED:
                return "connected";
            case GamepadState.MODE_DISCONNECTED:
                return "disconnected";
            case GamepadState.MODE_UNSUPPORTED:
                return "connected, switch the mode and try again.";
            default: return null;
        }
    }

    private String getDeviceName(InputDevice device) {
        // 获取输入设备的名字
        if (device == null) {
            return "";
        }
        return device.getName();
    }

    /**
     * Returns -1 for keys outside the table, which onKeyEvent rejects.
     */
    private int getKeyIndex(int keyCode) {
        return keyCodeToIndex.get(keyCode, -1);
    }

    /**
     * Null for indices outside buttonNames and for its null slots 16 and 19; used only in logs.
     */
    private String getButtonName(int index) {
        if (index < 0 || index >= buttonNames.length) {
            return null;
        }
        return buttonNames[index];
    }

    /**
     * Catches and logs exceptions from posted work so they do not propagate from the view's
     * message loop.
     */
    private static void runSafely(Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception exc) {
            Logger.error(TAG, exc);
        }
    }

    private void showKeyboardNow() {
        if (webView == null || !ViewCompat.isAttachedToWindow(webView)) {
            return;
        }
        // Focus is requested first so the soft input is shown for the web view.
        webView.requestFocus();
        InputMethodManager manager = (InputMethodManager)
                CGApp.INSTANCE.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(webView, InputMethodManager.SHOW_FORCED);

        // Every size callback reports the height and blocks gamepad events, whatever the show flag
        // says.
        KeyboardUtils.addListener((Activity) webView.getContext(), (show, height) -> onKeyboardHeightChanged(height));
    }

    private void hideSoftKeyboard() {
        if (webView == null || !ViewCompat.isAttachedToWindow(webView)) {
            return;
        }
        InputMethodManager manager = (InputMethodManager)
                CGApp.INSTANCE.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(webView.getWindowToken(), 0);
    }

    /**
     * Sends one minus height with three decimals, e.g. height 0.25 gives 0.750; events stay
     * blocked until setBlockEvent(false) is called.
     */
    private void onKeyboardHeightChanged(float height) {
        String ratio = String.format(Locale.US, "%.3f", 1.0F - height);
        if (webView != null) {
            webView.postCallBridgeTwoArgs("onMessage", "cg_keyboard_show", ratio);
        }
        setBlockEvent(true);
    }

    /**
     * A null view means the controller was destroyed, so the call is dropped.
     */
    private void postToView(Runnable runnable) {
        if (webView == null) {
            return;
        }
        webView.post(() -> runSafely(runnable));
    }

    /**
     * The handler also uses button indices 6, 7 and 12 to 15 as message codes, so the codes below
     * sit far above them.
     */
    private static final int REFRESH_DEVICE_INTERVAL = 3000;
    private static final int SEND_INTERVAL = 64;

    private static final int REFRESH_DEVICE_MESSAGE = 1000;
    private static final int ADVERTISE_STATE_MESSAGE = 2000;

    /**
     * Turns a digital axis value of -1, 0 or 1 into one button. A value of 0 releases index1 if it
     * is down. Otherwise the press is sent when the sign matches the side, negative for isLeft and
     * positive otherwise. That press is sent on every call while held.
     */
    private void updateAxisKey(GamepadState state, int axis, boolean isLeft, int index1, int index2) {
        if (state == null) {
            return;
        }
        if (axis == 0) {
            // 释放
            if (state.getButtonStates()[index1] == 0) {
                return;
            }
            sendKeyEvent(state.getDeviceId(), index1, 0);
            state.getButtonStates()[index1] = 0;
        } else {
            if ((isLeft && axis < 0) || (!isLeft && axis > 0)) {
                sendKeyEvent(state.getDeviceId(), index1, 1);
                state.getButtonStates()[index1] = 1;
            }
        }
    }

    private void updateDpadAxes(GamepadState state, int axisX, int axisY) {
        updateAxisKey(state, axisX, true, 14, 14);
        updateAxisKey(state, axisX, false, 15, 15);
        updateAxisKey(state, axisY, true, 12, 12);
        updateAxisKey(state, axisY, false, 13, 13);
    }

    private void updateStickKeys(GamepadState state, int lt, int rt) {
        updateAxisKey(state, lt, false, 6, 6);
        updateAxisKey(state, rt, false, 7, 7);
    }

    /**
     * Example: device 3 in MODE_ENABLED evaluates connectEvent('3', '2'); the numbers are passed
     * as quoted strings.
     */
    private void sendConnectEvent(GamepadState state) {
        if (webView == null || !ViewCompat.isAttachedToWindow(webView)) {
            return;
        }
        if (state == null) {
            return;
        }
        webView.evaluateJs(String.format(Locale.US, "window.NCGJsBridge.gamepad.connectEvent('%d', '%d')",
                state.getDeviceId(), state.getMode()));
    }

    /**
     * Returns false without sending when the view is gone or detached.
     */
    private boolean sendKeyEvent(int deviceId, int index, int action) {
        if (webView == null || !ViewCompat.isAttachedToWindow(webView)) {
            return false;
        }
        Logger.debug(TAG, String.format(Locale.US, "key %d: %s %d",
                deviceId, getButtonName(index), action));
        webView.evaluateJs(String.format(Locale.US, "window.NCGJsBridge.gamepad.keyEvent('%d', '%d', '%d')",
                        deviceId, index, action));
        return true;
    }

    private void sendMotionEvent(int deviceId, float x1, float y1, float x2, float y2) {
        if (webView == null || !ViewCompat.isAttachedToWindow(webView)) {
            return;
        }
        Logger.debug(TAG, String.format(Locale.US, "ctrl %d: %f %f %f %f",
                deviceId, x1, y1, x2, y2));
        // Under Locale.US, %f prints six decimals with a dot, e.g. 0.5 becomes '0.500000'.
        webView.evaluateJs(String.format(Locale.US, "window.NCGJsBridge.gamepad.motionEvent('%d', '%f', '%f', '%f', '%f')",
                deviceId, x1, y1, x2, y2));
    }

    /**
     * Serves as the dead zone for triggers and hats and as the smallest stick change worth
     * sending.
     */
    private static final float STICK_JOYSTICK_HOLD_TRIGGER = 0.05F;

    /**
     * Maps key code to button index; BACK and BUTTON_SELECT both map to 8.
     */
    private static final SparseArray<Integer> keyCodeToIndex = new SparseArray<>();
    /**
     * Used only for devices not in the map: MENU goes to 17 and BACK to 18.
     */
    private static final SparseArray<Integer> remoteKeyCodeToIndex = new SparseArray<>();
    /**
     * Indexed by button index for logs: 20 names for indices 0 to 19, with null at 16 and 19.
     */
    private static final String[] buttonNames = new String[]{"a", "b", "x", "y",
    "lb", "rb", "lt", "rt", "back", "start", "axisL", "axisR", "up", "down", "left", "right",
    null, "menu", "back2", null};

    static {
        keyCodeToIndex.put(KeyEvent.KEYCODE_BUTTON_A, 0);
        keyCodeToIndex.put(KeyEvent.KEYCODE_BUTTON_B, 1);
        keyCodeToIndex.put(KeyEvent.KEYCODE_BUTTON_X, 2);
        keyCodeToIndex.put(KeyEvent.KEYCODE_BUTTON_Y, 3);
        keyCodeToIndex.put(KeyEvent.KEYCODE_BUTTON_L1, 4);
        keyCodeToIndex.put(KeyEvent.KEYCODE_BUTTON_R1, 5);
        keyCodeToIndex.put(KeyEvent.KEYCODE_BUTTON_L2, 6);
        keyCodeToIndex.put(KeyEvent.KEYCODE_BUTTON_R2, 7);
        keyCodeToIndex.put(KeyEvent.KEYCODE_BACK, 8);
        keyCodeToIndex.put(KeyEvent.KEYCODE_BUTTON_SELECT, 8);
        keyCodeToIndex.put(KeyEvent.KEYCODE_BUTTON_START, 9);
        keyCodeToIndex.put(KeyEvent.KEYCODE_BUTTON_THUMBL, 10);
        keyCodeToIndex.put(KeyEvent.KEYCODE_BUTTON_THUMBR, 11);
        keyCodeToIndex.put(KeyEvent.KEYCODE_DPAD_UP, 12);
        keyCodeToIndex.put(KeyEvent.KEYCODE_DPAD_DOWN, 13);
        keyCodeToIndex.put(KeyEvent.KEYCODE_DPAD_LEFT, 14);
        keyCodeToIndex.put(KeyEvent.KEYCODE_DPAD_RIGHT, 15);
        remoteKeyCodeToIndex.put(KeyEvent.KEYCODE_MENU, 17);
        remoteKeyCodeToIndex.put(KeyEvent.KEYCODE_BACK, 18);
    }

    /**
     * Sends with no dedupe or state tracking, and returns true for any mapped key even when the
     * send fails.
     */
    private boolean handleRemoteKey(KeyEvent event) {
        if (event == null) {
            return false;
        }
        int keyIndex = remoteKeyCodeToIndex.get(event.getKeyCode(), -1);
        if (keyIndex < 0) {
            return false;
        }
        int action = event.getAction() == KeyEvent.ACTION_DOWN ? 1 : 0;
        sendKeyEvent(event.getDeviceId(), keyIndex, action);
        return true;
    }

    /**
     * Per-device record: rightStickY holds the mode, starting at MODE_DISCONNECTED, and
     * buttonStates holds 0 or 1 for indices 0 to 15.
     */
    private static final class GamepadState {

        static final int MODE_DISCONNECTED = 0;
        static final int MODE_UNSUPPORTED = 1;
        static final int MODE_ENABLED = 2;

        private int deviceId;
        private String name;
        private float leftStickX = 0;
        private float leftStickY = 0;
        private float rightStickX = 0;
        private float rightStickY2 = 0;
        private int rightStickY = MODE_DISCONNECTED;
        private byte[] buttonStates = new byte[16];

        GamepadState(int deviceId, String name) {
            this.deviceId = deviceId;
            this.name = name;
        }

        private void storeMode(int mode) {
            this.rightStickY = mode;
        }

        int getMode() {
            return rightStickY;
        }

        float getLeftStickX() {
            return leftStickX;
        }

        void setLeftStickX(float leftStickX) {
            this.leftStickX = leftStickX;
        }

        float getLeftStickY() {
            return leftStickY;
        }

        void setLeftStickY(float leftStickY) {
            this.leftStickY = leftStickY;
        }

        float getRightStickX() {
            return rightStickX;
        }

        void setRightStickX(float rightStickX) {
            this.rightStickX = rightStickX;
        }

        float getRightStickY2() {
            return rightStickY2;
        }

        void setRightStickY2(float rightStickY2) {
            this.rightStickY2 = rightStickY2;
        }

        byte[] getButtonStates() {
            return buttonStates;
        }

        int getDeviceId() {
            return deviceId;
        }

        String getName() {
            return name;
        }

        /**
         * Same effect as applyMode: both write the mode field.
         */
        void setMode(int mode) {
            this.rightStickY = mode;
        }

        void applyMode(int mode) {
            storeMode(mode);
        }
    }

    /**
     * Counts a device as supported if it reports both trigger axes, or else both gas and brake
     * axes.
     */
    public static boolean isGamepadDevice(InputDevice device) {
        if (device == null) {
            return false;
        }
        if (device.getMotionRange(MotionEvent.AXIS_LTRIGGER) != null
                && device.getMotionRange(MotionEvent.AXIS_RTRIGGER) != null) {
            return true;
        }

        return (device.getMotionRange(MotionEvent.AXIS_GAS) != null
                && device.getMotionRange(MotionEvent.AXIS_BRAKE) != null);
    }
}
