/*
 * Shows a full-screen overlay holding an EditText that captures the local soft keyboard and sends
 * each edit to the game session as events instead of keeping the text. SoftKeyboardController
 * manages at most one such view, creating, moving or hiding it on numbered commands. The field
 * always holds one placeholder character, so a backspace on a field that looks empty still
 * produces a deletion. Programmatic edits run with the TextWatcher detached, so they are not
 * forwarded. Keyboard changes reported by KeyboardUtils send the uncovered height share, and hide
 * the overlay when the keyboard closes.
 */
package com.netease.android.cloudgame.gaming.Input;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.utils.ViewUtils;

import keyboard.KeyboardUtils;
import logging.Logger;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import java.util.Locale;

@SuppressLint("ViewConstructor")
public final class MobileLocalSoftKeyboardView extends FrameLayout implements TextWatcher, KeyboardUtils.LifecycleListener, TextView.OnEditorActionListener {
    private EditText editText;
    private final GameSession session;

    public static final class SoftKeyboardController {
        /**
         * The single managed view; null until the first show and again after reset.
         */
        private MobileLocalSoftKeyboardView controllerView = null;

        private void hideView() {
            if (controllerView != null) {
                controllerView.hideKeyboard();
            }
        }

        /**
         * Without a parent or context nothing is shown. If the existing view sits under a
         * different parent, it is reset and rebuilt under the given one, so the overlay always
         * lives in the layout passed last.
         */
        private void showView(FrameLayout parent, String keyInputType) {
            if (parent == null || parent.getContext() == null) {
                Logger.error("MobileLocalSoftKeyboardView", "fail to show ime method", parent);
                return;
            }
            if (controllerView != null && controllerView.getParent() != parent) {
                Logger.w("MobileLocalSoftKeyboardView", "root layout change, reset it", controllerView, parent);
                reset();
            }
            if (controllerView == null) {
                controllerView = new MobileLocalSoftKeyboardView(parent);
            }
            controllerView.show(keyInputType);
        }

        /**
         * Hides first so the keyboard is dismissed and the placeholder restored, then detaches the
         * view; the next show builds a fresh one.
         */
        public final void reset() {
            hideView();
            if (controllerView != null && controllerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) controllerView.getParent()).removeView(controllerView);
            }
            controllerView = null;
        }

        /**
         * Command 1 shows the overlay with the given input type and command 2 hides it; any other
         * value is ignored.
         */
        public final void handleCommand(int command, String keyInputType, FrameLayout parent) {
            if (command == 1) {
                showView(parent, keyInputType);
            } else if (command == 2) {
                hideView();
            }
        }

        /**
         * Returns true only when a visible overlay took the key event, so the caller can handle
         * the key itself otherwise.
         */
        public final boolean dispatchKey(KeyEvent event) {
            if (controllerView == null || !controllerView.isShowing()) {
                return false;
            }
            controllerView.dispatchKeyEvent(event);
            return true;
        }
    }

    /**
     * Adds itself to the parent before inflating, then wires the EditText to this view as both
     * TextWatcher and editor-action listener, and seeds the placeholder without forwarding it.
     */
    public MobileLocalSoftKeyboardView(ViewGroup parent) {
        super(parent.getContext());
        parent.addView(this, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        ));
        session = RunningContexts.getRunningContext(getContext());
        inflate(getContext(), LayoutRes.mobileLocalSoftKeyboard, this);
        setBackgroundResource(DrawableIds.overlayBackground);
        editText = findViewById(ViewIds.softKeyboardInput);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        resetInput();
    }

    /**
     * Detaches this TextWatcher around the runnable so the text changes it makes are not sent to
     * the session, then re-attaches it.
     */
    private void runWithoutWatcher(Runnable runnable) {
        editText.removeTextChangedListener(this);
        runnable.run();
        editText.addTextChangedListener(this);
    }

    /**
     * Leaves exactly one placeholder character with the caret after it, so the next backspace has
     * something to delete.
     */
    private void fillDefaultText() {
        editText.getText().clear();
        editText.getText().append("1");
        editText.setSelection(editText.getText().length());
    }

    private void showKeyboardInternal(String keyInputType) {
        showKeyboard(keyInputType);
    }

    private void resetInput() {
        runWithoutWatcher(() -> fillDefaultText());
    }

    /**
     * A non-empty, all-digit keyInputType is used as a raw InputType value; null, empty or other
     * text gives plain text. A digit string too large for int, such as 99999999999, fails to parse
     * and also falls back to plain text.
     */
    private void showKeyboard(String keyInputType) {
        setVisibility(VISIBLE);
        editText.requestFocus();

        int inputType = InputType.TYPE_CLASS_TEXT;
        if (!TextUtils.isEmpty(keyInputType) && TextUtils.isDigitsOnly(keyInputType)) {
            try {
                inputType = Integer.parseInt(keyInputType);
            } catch (NumberFormatException e) {
                Logger.e("MobileLocalSoftKeyboardView", e);
                inputType = InputType.TYPE_CLASS_TEXT;
            }
        }
        editText.setInputType(inputType);
        KeyboardUtils.showKeyboard(editText);
    }

    @Override
    public void onKeyboardChanged(boolean show, int keyboardHeight) {
        boolean viewVisible = isShowing();
        Logger.d("MobileLocalSoftKeyboardView", "view visible:" + viewVisible + ", keyboard show: " + show + ", keyBoardHeight:" + keyboardHeight);
        if (!viewVisible) {
            return;
        }

        // If the keyboard closes while the overlay is visible, the session is told and the overlay
        // hides itself.
        if (!show) {
            session.sendEvent(12);
            hideKeyboard();
            return;
        }

        // Skipped while the view has no height yet. Example: a 600 px keyboard over a 2000 px view
        // sends "0.700"; Locale.US keeps the decimal point on every device locale.
        int totalHeight = getHeight();
        if (totalHeight > 0) {
            // Share of the view's height not covered by the keyboard
            session.sendEvent(11,
                    String.format(Locale.US, "%.3f", 1 - (float) keyboardHeight / totalHeight));
        }
    }

    /**
     * Keeps the caret at the end. When the user deletes the placeholder and the field empties, it
     * is refilled silently, so the next backspace is forwarded too.
     */
    @Override
    public void afterTextChanged(Editable s) {
        editText.setSelection(editText.getText().length());
        if (TextUtils.isEmpty(s)) {
            resetInput();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Does nothing if already gone. Restores the placeholder before hiding, so every show starts
     * from the same one-character state.
     */
    public void hideKeyboard() {
        if (getVisibility() == View.GONE) {
            return;
        }
        resetInput();
        setVisibility(View.GONE);
        editText.clearFocus();
        KeyboardUtils.hideKeyboard(editText);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Focus and the input-type change run with the watcher detached, so any text change they cause
     * is not forwarded.
     */
    public void show(String keyInputType) {
        runWithoutWatcher(() -> showKeyboardInternal(keyInputType));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBuses.globalBus.register(this);
        KeyboardUtils.addListener(ViewUtils.getActivity(this), this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBuses.globalBus.unregister(this);
        KeyboardUtils.removeListener(ViewUtils.getActivity(this), this);
    }

    /**
     * Every editor action, whatever its id, sends the same event and is consumed so the EditText
     * does not act on it.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        session.sendEvent(9);
        return true;
    }

    /**
     * Sends one event per removed character. Example: replacing two characters with "ab" sends two
     * removal events, then one text event carrying "ab". A lone newline is sent as a separate
     * event instead of as text, and an insert range outside s is skipped.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (before > 0) {
            for (int i = 0; i < before; i++) {
                session.sendEvent(6, 1);
            }
        }
        if (count > 0 && start >= 0 && start + count <= s.length()) {
            String text = s.subSequence(start, start + count).toString();
            if ("\n".equals(text)) {
                session.sendEvent(6, 2);
            } else {
                session.sendEvent(5, text);
            }
        }
    }
}
