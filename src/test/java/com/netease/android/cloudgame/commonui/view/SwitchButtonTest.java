/*
 * Checks that a SwitchButton's click reaches its listener. A click calls the switch listener with
 * the old and new state. When autoSwitch is on, the button also flips its state and shows the
 * matching text. When autoSwitch is off, the listener hears the same old/new pair but the button
 * keeps its state, so only the listener can change it.
 */
package com.netease.android.cloudgame.commonui.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;

import com.netease.android.cloudpc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A click toggles the switch and tells the listener; with autoSwitch off the listener alone decides. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SwitchButtonTest {

    /**
     * The view is built against the app theme wrapped around the application context rather than
     * against the bare application.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    /**
     * Each call is stored as a two-element array {oldValue, newValue}, in call order.
     */
    private List<boolean[]> listen(SwitchButton button) {
        List<boolean[]> calls = new ArrayList<>();
        button.setOnSwitchChangeListener((view, oldValue, newValue) -> calls.add(new boolean[]{oldValue, newValue}));
        return calls;
    }

    @Test
    public void clickTogglesAndNotifies() {
        SwitchButton button = new SwitchButton(context, null);
        button.setOnText("已关注");
        button.setOffText("关注");
        // Starts off, so one click must go off to on.
        button.setIsOn(false);
        List<boolean[]> calls = listen(button);

        // One click must flip the state, swap the text to the on text and call the listener
        // exactly once.
        button.performClick();

        assertTrue(button.isOn());
        assertEquals("已关注", button.getText().toString());
        assertEquals(1, calls.size());
        assertArrayEquals(new boolean[]{false, true}, calls.get(0));
    }

    @Test
    public void withoutAutoSwitchTheStateStays() {
        SwitchButton button = new SwitchButton(context, null);
        // With autoSwitch off, the click still reports {false, true}, but the button stays off,
        // its starting state here without setIsOn.
        button.setAutoSwitch(false);
        List<boolean[]> calls = listen(button);

        button.performClick();

        assertFalse(button.isOn());
        assertArrayEquals(new boolean[]{false, true}, calls.get(0));
    }
}
