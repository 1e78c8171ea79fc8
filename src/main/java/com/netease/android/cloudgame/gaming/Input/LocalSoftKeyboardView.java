/*
 * Shows a full-size overlay whose text field drives the device soft keyboard and turns each edit
 * into game-session input. onTextChanged sends a Backspace per removed character, Enter for a lone
 * newline, and any other inserted text as one Base64 payload, while resetInputText keeps a
 * one-character buffer so deletions stay observable. show and hide toggle visibility, focus and
 * the IME, and keyboard lifecycle callbacks lift the panel above the IME or, when it closes, hide
 * the view and notify the listener. Bus and keyboard-lifecycle listeners are registered on attach
 * and removed on detach.
 */
package com.netease.android.cloudgame.gaming.Input;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.ScreenUtils;
import com.netease.android.cloudgame.utils.ViewUtils;

import keyboard.KeyboardUtils;
import logging.Logger;

@SuppressLint("ViewConstructor")
public final class LocalSoftKeyboardView
        extends FrameLayout
        implements TextWatcher, KeyboardUtils.LifecycleListener
{

    public interface LocalKeyboardListener {
        void onDismissed();

        void onConfirmed();
    }

    private final GameSession gameContext;
    /**
     * Optional; each callback site checks it for null.
     */
    private LocalKeyboardListener keyboardListener;
    private EditText inputField;
    private View keyboardPanel;
    private View confirmButton;

    /**
     * Adds itself to the parent at match-parent size, so constructing it is enough to place it.
     */
    public LocalSoftKeyboardView(ViewGroup parent) {
        super(parent.getContext());

        this.gameContext = RunningContexts.getRunningContext(getContext());
        initViews();

        parent.addView(this, new FrameLayout.LayoutParams(-1, -1));
    }

    private void initViews() {
        FrameLayout.inflate(this.getContext(), LayoutRes.localSoftKeyboard, this);
        setBackgroundResource(DrawableIds.keyboardBackground);

        this.inputField = findViewById(ViewIds.inputFieldId);
        this.keyboardPanel = findViewById(ViewIds.keyboardPanelId);
        this.confirmButton = findViewById(ViewIds.confirmButtonId);

        // The watcher is added before resetInputText, which takes it off and puts it back so the
        // placeholder write sends no events.
        this.inputField.addTextChangedListener(this);
        resetInputText();

        ExtFunctionsKt.setDebouncedClickListener(confirmButton, (View.OnClickListener) this::onConfirmClick);
        ExtFunctionsKt.setDebouncedClickListener(findViewById(ViewIds.cancelButtonId), (View.OnClickListener) this::onCancelClick);


    }

    /**
     * Confirm only notifies the listener and leaves the view visible, unlike cancel.
     */
    private void onConfirmClick(View v) {
        if (this.keyboardListener != null) {
            this.keyboardListener.onConfirmed();
        }
    }
    private void onCancelClick(View v) {
        hide();
        if (this.keyboardListener != null) {
            this.keyboardListener.onDismissed();
        }
    }
    private void dismissAndNotify() {
        hide();
        if (this.keyboardListener != null) {
            this.keyboardListener.onDismissed();
        }
    }

    // Keeps one placeholder character so that a backspace on an "empty" field is still reported
    private void resetInputText() {
        // Detaching the watcher keeps the clear and the placeholder append from being sent as a
        // Backspace and typed text.
        this.inputField.removeTextChangedListener(this);
        this.inputField.getText().clear();
        this.inputField.getText().append("1");
        this.inputField.setSelection(this.inputField.getText().length());
        this.inputField.addTextChangedListener(this);
    }

    /**
     * Sends session events 104 and then 105 with the same code and key name.
     */
    private void sendKey(int rawCode, String key) {
        this.gameContext.sendEvent(104, rawCode, key, Integer.valueOf(0));
        this.gameContext.sendEvent(105, rawCode, key, Integer.valueOf(0));
    }

    @Override
    public void onKeyboardChanged(boolean isShow, int keyBoardHeight) {
        boolean isViewVisible = getVisibility() == View.VISIBLE;
        Logger.log("LocalSoftKeyboardView", "view visible:" + isViewVisible + ", keyboard show: " + isShow + ", keyBoardHeight:" + keyBoardHeight);
        // IME callbacks while this view is not visible are ignored.
        if (!isViewVisible) {
            return;
        }
        if (isShow) {
            // With no activity, or before layout, the panel is lifted by the IME height.
            // Otherwise, e.g. screen 1080, view 700 and IME 500, translationY is -120.
            float translationY = -keyBoardHeight;
            Activity activity = ViewUtils.getActivity(this);
            if (activity != null && getHeight() > 0) {
                int height = ScreenUtils.getScreenSize(activity).y;

                translationY = (height - getHeight()) - keyBoardHeight;
            }
            keyboardPanel.setTranslationY(translationY);
            return;
        }
        // The IME closing while this view is visible hides it and reports a dismissal.
        dismissAndNotify();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Keeps the caret at the end so new input lands after the placeholder.
        this.inputField.setSelection(this.inputField.getText().length());
        // Deleting the placeholder empties the field; for example a Backspace on "1" sends one
        // Backspace through onTextChanged and the reset then puts "1" back.
        if (TextUtils.isEmpty(s)) {
            resetInputText();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing.
    }

    public boolean dispatchKey(KeyEvent e) {
        // Forwards the key only while the field has focus; otherwise returns false.
        return (this.inputField.hasFocus() && this.inputField.dispatchKeyEvent(e));
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each replaced or deleted character counts as one Backspace; for example replacing "ab"
        // with "c" sends two Backspaces and then "c" as text.
        if (before > 0) {
            for (int i = 0; i < before; i++) {
                sendKey(8, "Backspace");
            }
        }
        // The bounds check keeps subSequence within the current text.
        if (count > 0 && start >= 0 && start + count <= s.length()) {
            String txt = s.subSequence(start, start + count).toString();
            // Only an insertion that is exactly one newline becomes Enter; a newline inside longer
            // pasted text goes out in the Base64 payload.
            if ("\n".equals(txt)) {
                sendKey(13, "Enter");
            } else {
                // The bytes use the platform default charset, and flag 2 (NO_WRAP) keeps line
                // breaks out of the encoded string.
                this.gameContext.sendEvent(135, Base64.encodeToString(txt.getBytes(), 2));
            }
        }
    }

    public void setOnLocalKeyboardListener(LocalKeyboardListener listener) {
        this.keyboardListener = listener;
    }

    public void hide() {
        // Repeated calls do nothing once the view is GONE.
        if (getVisibility() == View.GONE) {
            return;
        }
        // The buffer is reset before hiding so the next show starts from the placeholder.
        resetInputText();
        setVisibility(View.GONE);
        this.inputField.clearFocus();
        KeyboardUtils.hideKeyboard(this.inputField);
        // The panel offset is cleared so the next IME callback computes it from zero.
        keyboardPanel.setTranslationY(0.0f);


    }

    public void show() {
        setVisibility(VISIBLE);
        this.inputField.requestFocus();
        // The panel is not moved here; the IME's open callback positions it.
        KeyboardUtils.showKeyboard(this.inputField);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBuses.globalBus.register(this);
        // Keyboard lifecycle callbacks are tied to the hosting activity.
        KeyboardUtils.addListener(ViewUtils.getActivity(this), this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBuses.globalBus.unregister(this);
        KeyboardUtils.removeListener(ViewUtils.getActivity(this), this);

    }

}
