/*
 * Shows the key selector inside a FragmentActivity in keyboard mode and taps its buttons. The
 * buttons are found by label across the first three pages of the keyboard pager. In single mode
 * one tap delivers a key result and hides the selector. In combine mode the mouse-button key is
 * disabled, and keys collect until the confirm button delivers one combined result. The last test
 * removes the selector from its parent and adds it back, then checks that a button view found
 * earlier still follows the combine flag.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.Input.InputViewUtils;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import app.resources.ViewIds;

/** Job 59: choosing a key, or a combined key, for the virtual pad in the key selector. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w800dp-h400dp-mdpi")
public class KeySelectorViewTest {
    /**
     * Holds every result the selector delivers; results::add is passed in as the result callback.
     */
    private final ArrayList<KeyMappingItem> results = new ArrayList<>();
    /**
     * A new selector is built in setUp for each test, because JUnit makes a new test instance per
     * method.
     */
    private KeySelectorView selector;

    @Before
    public void setUp() {
        CGApp.INSTANCE.init(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        selector = new KeySelectorView(activity);
        activity.setContentView(selector);
    }

    private void open(boolean combine) {
        // The combine flag is the fourth argument; the other arguments stay fixed across all
        // tests.
        selector.show(new KeySelectorView.RequestParams(results::add, KeySelectorView.Status.KEYBOARD, null, combine, null));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The keys are spread over pager pages, so this tries pages 0 to 2 and idles after each switch
     * so that page's views exist; it throws if no page has the label.
     */
    private View button(String text) {
        ViewPager pager = selector.findViewById(ViewIds.keyboardPager);
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            View found = find(pager, text);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no key " + text);
    }

    /**
     * Depth-first search for a KeySelectorButton whose text equals the label; contentEquals
     * compares it with the CharSequence the TextView returns.
     */
    private static View find(View view, String text) {
        if (view instanceof KeySelectorButton && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aTappedKeyIsTheResultAndTheSelectorCloses() {
        open(false);
        assertEquals(View.VISIBLE, selector.getVisibility());

        button("W").performClick();

        assertEquals(1, results.size());
        // The result's name is lower case ("w") even though the button shows "W".
        assertEquals("w", results.get(0).name);
        assertEquals(InputViewUtils.TYPE_KEY, results.get(0).type());
        // A single pick closes the selector; it does not stay open for another key.
        assertEquals(View.GONE, selector.getVisibility());
    }

    @Test
    public void aCombinedKeyTakesPlainKeysOnly() {
        open(true);
        // The button is found in single mode first, then the selector is reopened in combine mode,
        // so the check is on that same view object.
        View mouseButton = button("左键");
        open(true);
        assertFalse(mouseButton.isEnabled());
        assertTrue(button("Ctrl").isEnabled());

        button("Ctrl").performClick();
        button("C").performClick();
        // In combine mode a tapped key gives no result until confirm is pressed.
        assertTrue(results.isEmpty());
        selector.findViewById(ViewIds.comboConfirm).performClick();

        assertEquals(1, results.size());
        assertEquals(InputViewUtils.TYPE_COMBINE, results.get(0).type());
        // The combined key's name joins the keys in tap order with "+".
        assertEquals("Ctrl+C", InputViewUtils.getKeyName(results.get(0)));
    }

    @Test
    public void keysTakenOffAndPutBackStillFollowTheCombineMode() {
        open(false);
        // The mouse-button view is captured before the selector is removed, to show that it still
        // reacts after the selector is added back.
        View mouseButton = button("左键");
        // the host takes the selector off its screen and puts it back
        ViewGroup host = (ViewGroup) selector.getParent();
        // Removing and adding the selector back detaches it from the window and attaches it again
        // before it is reopened in combine mode.
        host.removeView(selector);
        host.addView(selector);
        shadowOf(Looper.getMainLooper()).idle();

        open(true);
        assertFalse(mouseButton.isEnabled());
    }
}
