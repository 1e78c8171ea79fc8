/*
 * Shows an in-game soft keyboard overlay with three pads: a text pad, a number pad and a local
 * keyboard (LocalSoftKeyboardView). It also manages a floating shortcut button that reopens the
 * keyboard. An InputView.InputRequest from the global event bus shows or hides the overlay.
 * switchPadType picks the pad, inflating layouts lazily and hiding the others. Settings-sync
 * events set the pad used on the first show and the native IME button's visibility. The view
 * subscribes to the bus only while attached to a window, and InputSender forwards button presses
 * and mode changes to the running GameSession.
 */
package com.netease.android.cloudgame.gaming.Input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.activityresult.ApplicationHolder;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.toast.ToastUtils;

import com.netease.android.cloudgame.commonui.view.AnimSwitchButton;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.gaming.Input.virtualview.VirtualButton;
import com.netease.android.cloudgame.gaming.core.GamingSettingsManager;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.net.CommonSettingResponse;
import com.netease.android.cloudgame.utils.ScreenUtils;
import com.netease.android.cloudgame.utils.SpanUtils;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

/**
 * Full-screen keyboard overlay that adds itself to the given InputView; it has no inflater
 * constructor, hence the lint suppression.
 */
@SuppressLint("ViewConstructor")
public final class VirtualSimpleKeyBoardView extends FrameLayout {
    /**
     * Last selected pad, kept across hide and show so the keyboard reopens on the same pad; TEXT
     * until settings or the user change it.
     */
    private PadType padType = PadType.TEXT;
    private final GameSession gamingConfig;
    private View textPad;
    private View numberPad;
    private View nativeImeButton;
    /**
     * Local mouse-mode flag, re-sent to the session each time the keyboard is shown so the remote
     * side matches it.
     */
    private boolean mouseEnabled = false;
    private boolean shown = false;
    /**
     * Makes the settings-driven choice of the initial pad apply at most once per view instance.
     */
    private boolean firstPadTypeSet = false;
    private LocalSoftKeyboardView localKeyboard;
    private final FloatingShortcut shortcut;


    /**
     * Attaches itself at MATCH_PARENT (-1) in both dimensions, starts GONE, and creates the
     * floating shortcut, which also adds its own button to inputView.
     */
    public VirtualSimpleKeyBoardView(InputView inputView) {
        super(inputView.getContext());
        this.gamingConfig = RunningContexts.getRunningContext(this.getContext());
        this.shortcut = new FloatingShortcut(inputView);
        this.setBackgroundResource(DrawableIds.keyboardBackground);
        inputView.addView(this, new FrameLayout.LayoutParams(-1, -1));
        this.setVisibility(View.GONE);
        // force is needed because shown already starts false, so without it the initial hidden
        // state would never be sent.
        applyVisible(false, true);
    }

    /**
     * Only inflates and wires the number pad the first time; it does not change visibility, which
     * switchPadType sets afterwards.
     */
    private void showNumberPad() {
        if (this.numberPad == null) {
            LayoutInflater.from(this.getContext()).inflate(LayoutRes.numberPadLayout, this);
            this.numberPad = this.findViewById(ViewIds.numberPad);
            this.findViewById(ViewIds.numberPadClose).setOnClickListener(this::onCloseClick);
            this.findViewById(ViewIds.numberPadSwitchText).setOnClickListener(this::onTextClick);
        }
    }

    /**
     * Lazily inflates the text pad once, wiring its buttons; the native IME button follows the
     * current settings, and the shortcut switch starts from the stored preference.
     */
    private void showTextPad() {
        if (this.textPad == null) {
            LayoutInflater.from(this.getContext()).inflate(LayoutRes.textPadLayout, this);
            this.textPad = this.findViewById(ViewIds.textPad);
            this.findViewById(ViewIds.textPadMouse).setOnClickListener(this::onMouseToggleClick);
            this.findViewById(ViewIds.textPadClose).setOnClickListener(this::onCloseClick);
            this.findViewById(ViewIds.textPadSwitchNumber).setOnClickListener(this::onNumberClick);
            this.findViewById(ViewIds.textPadFirstKey).setOnClickListener(VirtualSimpleKeyBoardView::onFirstKeyClick);
            this.findViewById(ViewIds.textPadSwitchLocal).setOnClickListener(this::onLocalPadClick);
            this.findViewById(ViewIds.textPadSecondKey).setOnClickListener(VirtualSimpleKeyBoardView::onSecondKeyClick);
            this.findViewById(ViewIds.textPadThirdKey).setOnClickListener(VirtualSimpleKeyBoardView::onThirdKeyClick);

            nativeImeButton = this.findViewById(ViewIds.textPadNativeIme);
            this.nativeImeButton.setVisibility(gamingConfig.getStats().settings.enableNativeIme ? VISIBLE : GONE);

            AnimSwitchButton switchButton = this.findViewById(ViewIds.textPadShortcutSwitch);
            switchButton.setChecked(FloatingShortcut.isEnabled(shortcut));
            switchButton.setOnCheckedChangeListener(this::onSwitchChanged);
        }
    }

    @SuppressWarnings("SameParameterValue")
    private void setVisible(boolean visible) {
        applyVisible(visible, false);
    }

    /**
     * Sends event 136 (1 shown, 0 hidden) only when the state actually changes, unless force is
     * set, so repeated hide requests don't spam the session.
     */
    private void applyVisible(boolean visible, boolean force) {
        if (shown != visible || force) {
            shown = visible;
            gamingConfig.sendEvent(136, visible ? 1 : 0);
        }
    }

    /**
     * v is unused and may be null, because the local keyboard's dismiss callback calls this
     * directly.
     */
    private void onCloseClick(View v) {
        InputSender.closeKeyboard(RunningContexts.getRunningContext(getContext()));
        EventBuses.globalBus.post(new InputView.KeyBoardRefreshEvent());
    }

    private void onTextClick(View v) {
        selectTextOrNumber(true);
    }

    /**
     * Flips mouse mode, tells the session, and broadcasts the new mode so virtual buttons can
     * update.
     */
    private void onMouseToggleClick(View v) {
        mouseEnabled = !mouseEnabled;
        InputSender.setMouseMode(mouseEnabled, RunningContexts.getRunningContext(getContext()));
        EventBuses.globalBus.post(new VirtualButton.CaseMode(mouseEnabled));
    }

    private void onNumberClick(View v) {
        selectTextOrNumber(false);
    }

    private static void onFirstKeyClick(View v) {
        InputSender.pressFirstKey(RunningContexts.getRunningContext(v.getContext()));
    }

    private void onLocalPadClick(View v) {
        switchToLocalPad();
    }

    private static void onSecondKeyClick(View v) {
        InputSender.pressSecondKey(RunningContexts.getRunningContext(v.getContext()));
    }

    /**
     * Applies only once and only while hidden, so a sync that arrives mid-use never swaps the
     * visible pad. Example: enableNativeIme=true with nativeImeFirst=false gives TEXT; both true
     * gives LOCAL.
     */
    private void setFirstPadType(final CommonSettingResponse cs) {
        if (!firstPadTypeSet && getVisibility() != View.VISIBLE) {
            firstPadTypeSet = true;
            padType = cs.enableNativeIme && cs.nativeImeFirst ? PadType.LOCAL : PadType.TEXT;
        }
    }

    private static void onThirdKeyClick(View v) {
        InputSender.pressThirdKey(RunningContexts.getRunningContext(v.getContext()));
    }

    private void onSwitchChanged(AnimSwitchButton buttonView, boolean isChecked, boolean byUser) {
        FloatingShortcut.setEnabledFromOuter(shortcut, isChecked);
    }

    private void reportInputMode(boolean virtual) {
        ApplicationHolder.getReportService()
                .reportEvent(virtual ? "virtualinput" : "owninput", null);
    }

    private void switchToLocalPad() {
        switchPadType(PadType.LOCAL);
    }

    /**
     * Reports the input mode when the overlay is still GONE (about to show) or when switching
     * between virtual and local pads. Example: TEXT to NUMBER while visible sends nothing; TEXT to
     * LOCAL sends "owninput". It then creates only the target pad and hides every pad that already
     * exists, so exactly one is visible.
     */
    private void switchPadType(final PadType p) {
        // Reported when the keyboard is being shown or the input mode changes
        boolean switchType = getVisibility() == View.GONE || padType.isVirtual() != p.isVirtual();
        if (switchType) {
            reportInputMode(p.isVirtual());
        }
        padType = p;
        if (padType == PadType.TEXT) {
            showTextPad();
        }
        if (textPad != null) {
            textPad.setVisibility(padType == PadType.TEXT ? View.VISIBLE : View.GONE);
        }
        if (padType == PadType.NUMBER) {
            showNumberPad();
        }
        if (numberPad != null) {
            numberPad.setVisibility(padType == PadType.NUMBER ? View.VISIBLE : View.GONE);
        }
        if (padType == PadType.LOCAL) {
            showLocalPad();
        }
        if (localKeyboard != null) {
            if (padType == PadType.LOCAL) {
                localKeyboard.show();
            } else {
                localKeyboard.hide();
            }
        }
    }

    private void selectTextOrNumber(boolean isText) {
        switchPadType(isText ? PadType.TEXT : PadType.NUMBER);
    }

    /**
     * Creates the local keyboard at most once. Dismissing it closes the whole keyboard, and
     * confirming returns to the text pad.
     */
    private void showLocalPad() {
        if (localKeyboard != null) {
            return;
        }
        localKeyboard = new LocalSoftKeyboardView(this);
        localKeyboard.setOnLocalKeyboardListener(new LocalSoftKeyboardView.LocalKeyboardListener() {
            @Override
            public void onDismissed() {
                VirtualSimpleKeyBoardView.this.onCloseClick(null);
            }

            @Override
            public void onConfirmed() {
                VirtualSimpleKeyBoardView.this.selectTextOrNumber(true);
            }
        });
    }


    /**
     * True only when the local keyboard exists, is visible, is the active pad and consumes the
     * key; otherwise the caller should handle the event itself.
     */
    public boolean dispatchLocalKeyEvent(final KeyEvent keyEvent) {
        return localKeyboard != null
                && localKeyboard.getVisibility() == View.VISIBLE
                && padType == PadType.LOCAL
                && localKeyboard.dispatchKey(keyEvent);
    }


    @Subscribe("on_common_setting_sync_event")
    public void on(GamingSettingsManager.SettingsChangedEvent ev) {
        if (nativeImeButton != null) {
            nativeImeButton.setVisibility(ev.settings.enableNativeIme ? VISIBLE : GONE);
        }
        setFirstPadType(ev.settings);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBuses.globalBus.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregisters before detaching so no event reaches a detached view; InputSender.release
        // runs last.
        EventBuses.globalBus.unregister(this);
        super.onDetachedFromWindow();
        InputSender.release();
    }

    @Subscribe("on_apply_key_board_change")
    public void on(InputView.InputRequest event) {
        boolean visible = InputView.KeyBoardType.SIMPLE_KEYBOARD.equals(event.getKeyBoardType());
        if (visible) {
            // Must run before setVisibility below, because switchPadType reports the input mode
            // only while the view is still GONE.
            switchPadType(padType);
            if (getVisibility() == View.GONE) {
                InputSender.setMouseMode(mouseEnabled, RunningContexts.getRunningContext(getContext()));
                // The local keyboard appears immediately, while the virtual pads are shown after a
                // 300 ms delay.
                SpanUtils.showWithDelay(this, padType == PadType.LOCAL ? 0 : 300);
                setVisible(true);
            }
        } else {
            if (getVisibility() == View.VISIBLE) {
                // The hide animation runs only if the view was visible; setVisibility below then
                // enforces the final state.
                ExtFunctionsKt.hideView(this);
            }
            setVisible(false);
        }
        setVisibility(visible ? View.VISIBLE : View.GONE);
        // The floating shortcut is shown exactly when the keyboard is hidden.
        FloatingShortcut.setButtonShownFromOuter(shortcut, !visible);
    }


    /**
     * Marks whether a pad is drawn by this view (TEXT, NUMBER) or by the local keyboard (LOCAL);
     * the flag decides which mode is reported.
     */
    private enum PadType {
        TEXT, NUMBER, LOCAL(false);

        private boolean virtual = true;

        PadType(boolean virtual) {
            this.virtual = virtual;
        }

        PadType() {
        }

        public boolean isVirtual() {
            return virtual;
        }
    }


    /**
     * A 40 dp round button at the bottom-end corner of InputView; clicking it posts an InputConfig
     * that requests the simple keyboard with no mouse type.
     */
    private static final class FloatingShortcut {
        private final ImageView button;

        private boolean enabled = false;
        /**
         * Set when the user first disables the shortcut, so a one-time hint toast appears the next
         * time the button would have shown.
         */
        private boolean pendingHint = false;

        /**
         * Reads the stored flag, defaulting to true, and caches it in enabled as a side effect.
         */
        private boolean loadEnabled() {
            if (button.getContext() == null) {
                return false;
            }
            enabled = button.getContext().getSharedPreferences("gaming_keyboard_shortcut", Context.MODE_PRIVATE)
                    .getBoolean("gaming_keyboard_shortcut", true);
            return enabled;
        }

        /**
         * Returns true only on the first call ever for this preference file, then stores false so
         * later calls return false.
         */
        private boolean consumeFirstRunFlag() {
            SharedPreferences preferences = button.getContext().getSharedPreferences("gaming_keyboard_shortcut", Context.MODE_PRIVATE);
            boolean first = preferences.getBoolean("f", true);
            if (first) {
                preferences.edit().putBoolean("f", false).apply();
            }
            return first;
        }

        private static void onButtonClick(View v) {
            EventBuses.globalBus.post(new InputView.InputConfig(InputView.KeyBoardType.SIMPLE_KEYBOARD, InputView.MouseType.NONE));
        }

        /**
         * Hides the button at once when disabled and persists the choice; showing again waits for
         * the next setButtonShown call. Only the first disable ever arms the hint.
         */
        private void setEnabled(boolean enabled) {
            this.enabled = enabled;
            if (!enabled) {
                button.setVisibility(GONE);
            }
            if (button.getContext() == null) {
                return;
            }
            button.getContext().getSharedPreferences("gaming_keyboard_shortcut", Context.MODE_PRIVATE)
                    .edit().putBoolean("gaming_keyboard_shortcut", enabled).apply();
            if (!enabled && consumeFirstRunFlag()) {
                pendingHint = true;
            }
        }

        private static boolean isEnabled(FloatingShortcut shortcut) {
            return shortcut.loadEnabled();
        }

        private static void setEnabledFromOuter(FloatingShortcut shortcut, boolean enabled) {
            shortcut.setEnabled(enabled);
        }

        private static void setButtonShownFromOuter(FloatingShortcut shortcut, boolean shown) {
            shortcut.setButtonShown(shown);
        }

        /**
         * While disabled, the only effect is the pending hint toast, shown once on a show request.
         */
        private void setButtonShown(boolean shown) {
            if (!enabled) {
                if (shown && pendingHint) {
                    pendingHint = false;
                    ToastUtils.showToastText("悬浮球菜单中可以唤起虚拟键盘");
                }
                return;
            }
            if (shown) {
                // Raised above sibling views, such as the keyboard overlay, that were added to
                // InputView after it.
                button.bringToFront();
                // The animation runs only on an actual change of visibility; setVisibility then
                // fixes the final state either way.
                if (button.getVisibility() == GONE) {
                    ExtFunctionsKt.showView(button);
                }
                button.setVisibility(VISIBLE);
            } else {
                if (button.getVisibility() == VISIBLE) {
                    ExtFunctionsKt.hideView(button);
                }
                button.setVisibility(GONE);
            }
        }

        /**
         * Adds the button to inputView with 4 dp margins; initial visibility comes from the stored
         * preference.
         */
        private FloatingShortcut(InputView inputView) {
            button = new ImageView(inputView.getContext());
            button.setImageResource(DrawableIds.keyboardShortcut);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtils.dpToPx(40), ScreenUtils.dpToPx(40), Gravity.BOTTOM | Gravity.END);
            params.bottomMargin = ScreenUtils.dpToPx(4);
            params.rightMargin = ScreenUtils.dpToPx(4);
            inputView.addView(button, params);
            button.setVisibility(loadEnabled() ? VISIBLE : GONE);
            button.setOnClickListener(FloatingShortcut::onButtonClick);
        }
    }
}
