/*
 * Hosts the on-screen input overlay for a game session. It routes key, generic-motion and
 * captured-pointer events through a TouchEventRouter unless input is disabled, while touch events
 * go through the normal view tree. Each event also resets or feeds the session's GameInputHandler
 * and an InputRttReporter. The virtual layout is chosen by InputConfig events: onKeyBoardChange
 * maps the requested keyboard type to a lazily built virtual view, binds it through an
 * InputController and reposts the resulting InputRequest on the global bus. Registrations made on
 * attach are undone on detach, and alpha, key-name and hardware events are applied to whichever
 * virtual views already exist.
 */
package com.netease.android.cloudgame.gaming.Input;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.resources.ResourceIdsPrimary;
import app.toast.ToastUtils;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.gaming.core.GameInputHandler;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.InputDeviceHub;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.ws.data.ServerInputData;
import com.netease.android.cloudgame.web.InputRttReporter;
import com.netease.android.cloudgame.web.PcInputHandler;

public final class InputView extends FrameLayout {
    /**
     * Receives key, generic-motion and captured-pointer events; it is bound to this view on attach
     * and unbound on detach.
     */
    private final TouchEventRouter motionDispatcher;
    /**
     * Receives the view picked by getViewForType together with the requested mouse type, and is
     * registered and unregistered with the window lifecycle.
     */
    private final InputController viewController;
    /**
     * When true, key, generic-motion and captured-pointer dispatch return false before reaching
     * the router; touch dispatch is not gated.
     */
    private boolean inputDisabled;
    /**
     * Last layout that was not a simple keyboard; it starts as KEY_MOUSE with TOUCH_MOUSE and is
     * replayed by onKeyBoardRefresh, and its locked flag rejects simple-keyboard requests.
     */
    private InputConfig currentConfig;
    /**
     * The virtual views here are built lazily by getViewForType and then reused, so each stays
     * null until its keyboard type is first bound.
     */
    private VirtualOnlyMouseView onlyMouseView;
    private VirtualKeyMouseJoyPadView keyMouseJoyPadView;
    /**
     * Last alpha from the bus, reapplied on every bind so a view built after the event still gets
     * it.
     */
    private AlphaValue alphaValue;
    private VirtualKeyMouseJoyPadView joyPadView;
    /**
     * Created on the first getViewForType call whatever the type, and given the key events the
     * router leaves unhandled.
     */
    private VirtualSimpleKeyBoardView simpleKeyBoardView;

    private final GameSession gameContext;
    /**
     * Read once from the session request and false when there is no request; when true,
     * onKeyBoardChange rewrites layouts for game-pad use.
     */
    private final boolean onlyGamePad;
    /**
     * Session render state: reset on key, generic-motion, shortcut and trackball events, and given
     * every touch event with its consumed result.
     */
    private final GameInputHandler gameTouchHelper;

    private final PcInputHandler webInputHandler;
    /**
     * Sees key, generic-motion and touch events even while input is disabled, and also every
     * server command.
     */
    private final InputRttReporter webKeyHandler;

    public InputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.motionDispatcher = new TouchEventRouter();
        this.viewController = new InputController();
        this.currentConfig = new InputConfig(KeyBoardType.KEY_MOUSE, MouseType.TOUCH_MOUSE);

        this.gameContext = RunningContexts.getRunningContext(context);
        // The request is fetched twice, so a null request short-circuits to false instead of
        // throwing.
        this.onlyGamePad = this.gameContext.getRequest() != null && this.gameContext.getRequest().onlyGamePad;
        this.motionDispatcher.setSession(this.gameContext);
        this.gameTouchHelper = this.gameContext.getRenderState();

        this.webInputHandler = new PcInputHandler();

        this.webKeyHandler = new InputRttReporter(gameContext);

        // Binds the default layout during construction, before attach, so a virtual view exists at
        // once; the resulting request is also posted on the bus.
        onKeyBoardChange(this.currentConfig);
    }

    /**
     * True only while the current layout is JOY_PAD and the event's device is either found through
     * the session media info or reported by InputDeviceHub as a non-virtual keyboard; under any
     * other layout the device is not checked.
     */
    public boolean isGamePadEvent(InputEvent event) {
        return KeyBoardType.JOY_PAD.equals(InputConfig.getKeyBoardType(currentConfig))
                && (RunningContexts.getRunningContext(getContext()).getMediaInfo().getOrAddDevice(event.getDeviceId()) != null
                || InputDeviceHub.isNonVirtualKeyboard(event.getDevice()));
    }

    @Override
    public final boolean dispatchCapturedPointerEvent(MotionEvent e) {
        // Disabled input returns false without routing.
        if (this.inputDisabled) {
            return false;
        }
        return this.motionDispatcher.dispatchMotion(this, e);
    }

    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent event) {
        // The render state is reset before the disabled check, so it happens even when the event
        // is dropped.
        this.gameTouchHelper.reset();
        if (this.webKeyHandler != null) {
            this.webKeyHandler.onInputEvent(event);
        }
        if (this.inputDisabled) {
            return false;
        }
        boolean handled = this.motionDispatcher.dispatchGenericMotion(this, event);
        // Only an event the router handled and that came from a game-pad device tells the joy-pad
        // view a physical pad is in use.
        if (handled && isGamePadEvent(event)) {
            if (this.joyPadView != null) {
                this.joyPadView.onPhysicalGamePadUsed();
            }
        }
        return handled;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        this.gameTouchHelper.reset();
        if (this.webKeyHandler != null) {
            this.webKeyHandler.onInputEvent(event);
        }
        if (this.inputDisabled) {
            return false;
        }
        boolean handled = this.motionDispatcher.dispatchKey(this, event);
        if (handled && isGamePadEvent(event)) {
            if (this.joyPadView != null) {
                this.joyPadView.onPhysicalGamePadUsed();
            }
        }
        // The simple keyboard is only a fallback for keys the router did not take.
        if (!handled && this.simpleKeyBoardView != null) {
            handled = this.simpleKeyBoardView.dispatchLocalKeyEvent(event);
        }
        return handled;
    }

    @Override
    public final boolean dispatchKeyShortcutEvent(KeyEvent e) {
        this.gameTouchHelper.reset();
        return super.dispatchKeyShortcutEvent(e);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // The children dispatch first so their consumed result can be handed to the render state.
        boolean consumed = super.dispatchTouchEvent(ev);
        this.gameTouchHelper.dispatchTouch(ev, consumed);
        if (this.webKeyHandler != null) {
            this.webKeyHandler.onInputEvent(ev);
        }
        return consumed;
    }

    @Override
    public final boolean dispatchTrackballEvent(MotionEvent e) {
        this.gameTouchHelper.reset();
        return super.dispatchTrackballEvent(e);
    }

    @Subscribe("on_key_board_change")
    public void onKeyBoardChange(InputConfig event) {
        if (event == null) {
            return;
        }
        // A locked current config rejects simple-keyboard requests outright, so nothing is bound
        // or posted.
        if (KeyBoardType.SIMPLE_KEYBOARD.equals(InputConfig.getKeyBoardType(event)) && this.currentConfig.locked) {
            return;
        }
        // Simple-keyboard requests never replace currentConfig, so a later refresh brings back the
        // previous layout.
        if (!KeyBoardType.SIMPLE_KEYBOARD.equals(InputConfig.getKeyBoardType(event))) {
            this.currentConfig = event;
        }
        InputRequest input = null;
        InputRequest input2 = new InputRequest(event);
        // Game-pad-only sessions show the key-mouse layout as a joy pad and drop the simple keyboard
        if (this.onlyGamePad) {
            // ONLY_MOUSE keeps its type but loses the mouse, while JOY_PAD and KEY_MOUSE both
            // become JOY_PAD with no mouse and keep the requested locked flag; for example
            // KEY_MOUSE with TOUCH_MOUSE becomes JOY_PAD with NONE.
            if (InputConfig.getKeyBoardType(event) == KeyBoardType.ONLY_MOUSE) {
                input = new InputRequest(new InputConfig(KeyBoardType.ONLY_MOUSE, MouseType.NONE));
            } else if (InputConfig.getKeyBoardType(event) == KeyBoardType.JOY_PAD) {
                input = new InputRequest(new InputConfig(KeyBoardType.JOY_PAD, MouseType.NONE, event.locked));
            } else if (InputConfig.getKeyBoardType(event) == KeyBoardType.KEY_MOUSE) {
                input = new InputRequest(new InputConfig(KeyBoardType.JOY_PAD, MouseType.NONE, event.locked));
            } else {
                return;
            }
        } else {
            input = input2;
        }

        // Outside game-pad-only sessions a SIMPLE_KEYBOARD request binds a null view.
        this.viewController.bindView(getViewForType(input), input.getMouseType());

        // Other subscribers see the rewritten request, not the incoming config.
        EventBuses.globalBus.post(input);
    }

    @Override
    public final void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Focus is taken so hardware key events reach dispatchKeyEvent.
        setFocusable(true);
        requestFocus();

        EventBuses.globalBus.register(this);
        this.gameContext.getMediaInfo().register(this.getContext());
        this.motionDispatcher.bindView(this);
        this.viewController.register();
    }

    @Override
    public final void onDetachedFromWindow()
    {
        EventBuses.globalBus.unregister(this);
        RunningContexts.getRunningContext(this.getContext()).getMediaInfo().unregister();
        // Pointer capture calls need API 26, so the release is version-guarded.
        if (Build.VERSION.SDK_INT >= 26 && hasPointerCapture()) {
            releasePointerCapture();
        }
        this.motionDispatcher.unbindView();
        this.viewController.unregister();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        // Every layout pass pushes the current size to the session input state, so it tracks size
        // changes.
        this.gameContext.getInputState().setLayout(getWidth(), getHeight());
    }

    /**
     * Gates only the router paths; touch dispatch and the RTT reporter keep running.
     */
    public void setInputDisable(boolean disable) {
        this.inputDisabled = disable;
    }

    /**
     * Returns the content view for the request's keyboard type and creates the matching virtual
     * view on first use; SIMPLE_KEYBOARD yields null and an unknown type throws
     * IllegalArgumentException. Every path that returns also ensures the simple keyboard view
     * exists, so the key fallback is available after the first bind.
     */
    private View getViewForType(InputRequest iv) {
        View x;
        switch (iv.getKeyBoardType()) {
            case SIMPLE_KEYBOARD:
                x = null;
                break;
            case ONLY_MOUSE:
                if (this.onlyMouseView == null) {
                    VirtualOnlyMouseView nmi = new VirtualOnlyMouseView(this);
                    this.onlyMouseView = nmi;
                }
                x = this.onlyMouseView.getMouseView();
                break;
            case KEY_MOUSE:
                if (this.keyMouseJoyPadView == null) {
                    this.keyMouseJoyPadView = new VirtualKeyMouseJoyPadView(this, KeyBoardType.KEY_MOUSE);
                }
                // The saved alpha is applied on each bind, not just at creation.
                if (this.alphaValue != null) {
                    this.keyMouseJoyPadView.setAlpha(AlphaValue.getAlpha(this.alphaValue));
                }
                x = this.keyMouseJoyPadView.getMouseView();
                break;
            case JOY_PAD:
                if (this.joyPadView == null) {
                    this.joyPadView = new VirtualKeyMouseJoyPadView(this, KeyBoardType.JOY_PAD);
                }
                if (this.alphaValue != null) {
                    this.joyPadView.setAlpha(AlphaValue.getAlpha(this.alphaValue));
                }
                x = this.joyPadView.getMouseView();
                break;
            default:
                throw new IllegalArgumentException("unknown keyboard event");
        }
        if (this.simpleKeyBoardView == null) {
            this.simpleKeyBoardView = new VirtualSimpleKeyBoardView(this);
        }
        return x;
    }

    @Subscribe("on_key_board_change")
    public void onKeyBoardRefresh(KeyBoardRefreshEvent event) {
        onKeyBoardChange(this.currentConfig);
    }

    @Subscribe("on_joy_pad_alpha_change")
    public void onJoyPadAlphaChange(AlphaValue event) {
        this.alphaValue = event;
        if (this.keyMouseJoyPadView != null) {
            this.keyMouseJoyPadView.setAlpha(AlphaValue.getAlpha(event));
        }
        if (this.joyPadView != null) {
            this.joyPadView.setAlpha(AlphaValue.getAlpha(event));
        }
    }

    @Subscribe("on_hardware_change")
    public void onHardwareChange(InputDeviceHub.DeviceChangedEvent event) {
        // Hardware changes are acted on only while the joy-pad layout is active.
        if (!KeyBoardType.JOY_PAD.equals(InputConfig.getKeyBoardType(this.currentConfig))) {
            return;
        }
        // An attach with a game pad present marks the pad as in use and shows the connected toast;
        // any event whose state has no game pad shows the disconnected toast; a detach while a pad
        // remains does nothing.
        if (event.attached && event.state.hasGamepad) {
            VirtualKeyMouseJoyPadView virtualKeyMouseJoyPadView2 = this.joyPadView;
            if (virtualKeyMouseJoyPadView2 != null) {
                virtualKeyMouseJoyPadView2.onPhysicalGamePadUsed();
            }
            ToastUtils.showToastRes(ResourceIdsPrimary.gamePadConnected);
        } else if (!event.state.hasGamepad) {
            VirtualKeyMouseJoyPadView virtualKeyMouseJoyPadView = this.joyPadView;
            if (virtualKeyMouseJoyPadView != null) {
                virtualKeyMouseJoyPadView.onPhysicalGamePadRemoved();
            }
            ToastUtils.showToastRes(ResourceIdsPrimary.gamePadDisconnected);
        }
    }

    @Subscribe("on_key_name_visible_change")
    public void onKeyNameVisibleChange(KeyNameVisibility event) {
        VirtualKeyMouseJoyPadView virtualKeyMouseJoyPadView = this.keyMouseJoyPadView;
        if (virtualKeyMouseJoyPadView != null) {
            virtualKeyMouseJoyPadView.setKeyNameVisible(KeyNameVisibility.isVisible(event));
        }
        VirtualKeyMouseJoyPadView virtualKeyMouseJoyPadView2 = this.joyPadView;
        if (virtualKeyMouseJoyPadView2 != null) {
            virtualKeyMouseJoyPadView2.setKeyNameVisible(KeyNameVisibility.isVisible(event));
        }
    }

    @Subscribe("ServerInputData")
    void onServerInputData(ServerInputData input) {

        if (this.webInputHandler != null) {
            this.webInputHandler.handleCommand(input.getCmd(), this);
        }

        if (this.webKeyHandler != null) {
            this.webKeyHandler.onRttMessage(input.getCmd());
        }
    }

    /**
     * Carries no data; receiving it replays currentConfig.
     */
    static final class KeyBoardRefreshEvent {
    }

    public static final class AlphaValue {
        private final float alpha;

        public AlphaValue(float alpha) {
            this.alpha = alpha;
        }

        static float getAlpha(AlphaValue av) {
            return av.alpha;
        }
    }

    public enum KeyBoardType {
        SIMPLE_KEYBOARD,
        ONLY_MOUSE,
        KEY_MOUSE,
        JOY_PAD,
    }

    public enum MouseType {
        NONE,
        TOUCH_MOUSE,
        MOVE_MOUSE,
        GAME_PAD_RIGHT_BALL,
    }

    /**
     * Keyboard and mouse types are fixed at construction; locked defaults to false and, when set
     * on currentConfig, rejects simple-keyboard requests.
     */
    public static final class InputConfig {
        private final MouseType mouseType;
        private final KeyBoardType keyBoardType;

        boolean locked;

        public InputConfig(KeyBoardType keyBoardType, MouseType mouseType) {
            this.keyBoardType = keyBoardType;
            this.mouseType = mouseType;
            this.locked = false;
        }

        public InputConfig(KeyBoardType keyBoardType, MouseType mouseType, boolean locked) {
            this.keyBoardType = keyBoardType;
            this.mouseType = mouseType;
            this.locked = locked;
        }


        static KeyBoardType getKeyBoardType(InputConfig ic) {
            return ic.keyBoardType;
        }

        static MouseType getMouseType(InputConfig ic) {
            return ic.mouseType;
        }
    }

    /**
     * Wraps the config that is bound and posted on the bus; both getters read through to it.
     */
    public static final class InputRequest {
        final InputConfig config;

        InputRequest(InputConfig config) {
            this.config = config;
        }

        public final KeyBoardType getKeyBoardType() {
            return InputConfig.getKeyBoardType(this.config);
        }

        public final MouseType getMouseType() {
            return InputConfig.getMouseType(this.config);
        }
    }

    public static final class KeyNameVisibility {
        private final boolean visible;

        public KeyNameVisibility(boolean visible) {
            this.visible = visible;
        }

        static boolean isVisible(KeyNameVisibility km) {
            return km.visible;
        }
    }
}
