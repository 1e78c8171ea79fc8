package com.netease.android.cloudgame.gaming.Input.virtualview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.gaming.Input.InputSender;
import com.netease.android.cloudgame.gaming.Input.ViewUtils;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RunningContexts;

import app.resources.LayoutAttrIds;

/**
 * A lightweight virtual button widget that supports:
 * <ul>
 *   <li>Sending key press / release to the running game session</li>
 *   <li>Optional capitalization mode that reacts to global event "CapitalChange"</li>
 * </ul>
 *
 * <p>High level behavior:
 * <ol>
 *   <li>If constructed with a key type (!= 0) and a non-empty key name,
 *       we self-manage press / release (ACTION_DOWN / UP / CANCEL) and send
 *       them to the bound GameSession.</li>
 *   <li>If used programmatically via {@link #setOnClickListener(OnClickListener)} we
 *       switch to a click-only mode and suppress the internal touch handling.</li>
 * </ol>
 *
 * <p>Capitalization logic:
 * A {@link CaseMode} object dispatched through the global event bus
 * using topic name "CapitalChange" switches the button text to upper or lower case.
 */
@SuppressLint("ClickableViewAccessibility")
public final class VirtualButton extends AppCompatButton implements View.OnTouchListener {

    private final boolean registerEvents;
    private final int keyType;
    private final String keyName;

    private final GameSession session;
    private CaseMode caseMode;
    private int pressValue;

    public VirtualButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VirtualButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, LayoutAttrIds.virtualButton);
        // Defaults are no event registration, key type 0 and press value 0.
        registerEvents = ta.getBoolean(LayoutAttrIds.registerEvent, false);
        keyType = ta.getInteger(LayoutAttrIds.keyType, 0);
        keyName = ta.getString(LayoutAttrIds.keyName);
        pressValue = ta.getInteger(LayoutAttrIds.pressValue, 0);
        ta.recycle();

        session = RunningContexts.getRunningContext(context);

        // Touch handling is attached only when the type is nonzero and the name non-empty.
        // Otherwise the view acts as a plain clickable button.
        if (keyType != 0 && !TextUtils.isEmpty(keyName)) {
            super.setOnTouchListener(this);
        }
        setClickable(true);
    }

    private static void invokeClick(OnClickListener listener, View view) {
        ViewUtils.touchFeedback(view);
        listener.onClick(view);
    }

    /**
     * Global event handler for capital / lower case mode change.
     * Triggered when EventBus is notified with topic "CapitalChange".
     * If the input matches the current state, we ignore to avoid redundant work.
     *
     * @param upper CaseMode.upper == true => uppercase strategy; false => lowercase strategy.
     */
    @Subscribe("CapitalChange")
    final void on(CaseMode upper) {
        // The first event always applies, since caseMode starts null.
        if (caseMode != null && caseMode.equals(upper)) {
            return;
        }
        caseMode = upper;
        if (getText() == null) return;
        String text = String.valueOf(getText());
        // Case is converted from the current text, so mixed case is not restored: "Abc" becomes
        // "ABC" and then "abc".
        String transformed = CaseMode.isUpper(upper) ? text.toUpperCase() : text.toLowerCase();
        setText(transformed);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows window attachment and is paired with the unregister in
        // onDetachedFromWindow, which runs before super.
        if (registerEvents) {
            EventBuses.globalBus.register(this);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        if (registerEvents) {
            EventBuses.globalBus.unregister(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // If no session or invalid config just fall back.
        if (session == null || keyType == 0 || TextUtils.isEmpty(keyName)) {
            return false;
        }
        // Uses the masked action, so extra-finger pointer events fall to default and are not
        // consumed.
        int action = event.getActionMasked();
        switch (action) {
            case android.view.MotionEvent.ACTION_DOWN:
                // Down carries pressValue; up sends only type and name.
                InputSender.keyDown(keyType, keyName, pressValue, session);
                view.setSelected(true);
                ViewUtils.touchFeedback(view);
                return true;
            case android.view.MotionEvent.ACTION_UP:
            case android.view.MotionEvent.ACTION_CANCEL:
            case android.view.MotionEvent.ACTION_OUTSIDE:
                InputSender.keyUp(keyType, keyName, session);
                view.setSelected(false);
                // performClick also runs on cancel and outside, not only on a real lift.
                view.performClick();
                return true;
            case android.view.MotionEvent.ACTION_MOVE:
                return true;
            default:
                return false;
        }
    }

    @Override
    public final void setOnClickListener(OnClickListener l) {
        // When user adds a click listener (programmatic mode), disable internal touch logic.
        super.setOnTouchListener(null);
        // Passing null also drops the internal touch handling. The wrapper adds touch feedback
        // before each click.
        super.setOnClickListener(l != null
                ? view -> invokeClick(l, view)
                : null);
    }

    /**
     * Wrapper to represent the desired capitalization mode.
     * Equality compares the underlying flag.
     */
    public static final class CaseMode {
        final boolean upper;

        public CaseMode(boolean upper) {
            this.upper = upper;
        }

        private boolean getUpper() {
            return upper;
        }

        /**
         * Two instances with the same flag are equal, which lets on() skip a repeated mode.
         */
        @Override
        public final boolean equals(Object obj) {
            if (null == obj) return false;
            if (obj == this) return true;
            return obj instanceof CaseMode && upper == ((CaseMode) obj).upper;
        }

        static boolean isUpper(CaseMode caseMode) {
            return caseMode.getUpper();
        }
    }
}
