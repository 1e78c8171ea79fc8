/*
 * Inflates generated bindings against their real layouts under Robolectric and checks that the
 * views they look up exist and sit where expected. The four tests cover a plain layout attached to
 * a parent, and a merge layout whose children go straight into the parent. They also cover a
 * layout built from includes with nested bindings, and bind called on an unrelated view, which
 * must fail with a named id.
 */
package app.binding3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.sheetmusic.binding.SwitcherBinding;
import app.ui.binding2.SettingItemBinding;
import app.ui.binding3.DetailPanelBinding;
import app.ui.binding3.IconGroupBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The layouts hold what their bindings look up: each binding inflates and binds its own layout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // CloudGameApplication does not compile yet
public class BindingLayoutsTest {
    /**
     * Config uses the plain Application, so inflation runs without the app's own start-up code.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final LayoutInflater inflater = LayoutInflater.from(context);

    @Test
    public void plainLayoutInflatesAndAttaches() {
        FrameLayout parent = new FrameLayout(context);
        // With attachToRoot set to true, the inflated root is added to parent, so it must be the
        // parent's first child.
        SettingItemBinding item = SettingItemBinding.inflate(inflater, parent, true);
        assertSame(item.getRoot(), parent.getChildAt(0));
        assertNotNull(item.settingTitle);
        assertNotNull(item.settingArrow);
    }

    @Test
    public void mergeLayoutInflatesIntoItsParent() {
        FrameLayout parent = new FrameLayout(context);
        // A merge layout has no root of its own, so each switcher becomes a direct child of
        // parent.
        SwitcherBinding switcher = SwitcherBinding.inflate(inflater, parent);
        assertSame(parent, switcher.imageSwitcher.getParent());
        assertSame(parent, switcher.textSwitcher.getParent());
        assertNotNull(switcher.label);
    }

    @Test
    public void includedLayoutsBindUnderTheirIncludeIds() {
        // Inflated with no parent, so the panel's root is the top of the tree that the nested
        // bindings hang from.
        DetailPanelBinding panel = DetailPanelBinding.inflate(inflater);
        // Each include's id replaces its layout's root id, and the nested binding binds that root.
        assertSame(panel.getRoot(), panel.iconsPanel.getRoot().getParent());
        assertNotNull(panel.iconsPanel.iconFive);
        assertNotNull(panel.detailPanel.labelText);
        assertNotNull(panel.inputPanel);
        assertNotNull(panel.confirmButton);
    }

    @Test
    public void missingViewIsNamed() {
        // A setting item is inflated on its own and handed to a binding whose views it does not
        // contain.
        View other = SettingItemBinding.inflate(inflater).getRoot();
        try {
            IconGroupBinding.bind(other);
            fail("a setting item has no icon group");
        } catch (NullPointerException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Missing required view with ID: "));
            // The message must carry a resolved resource name; any appearance of the word null
            // fails this check.
            assertEquals(-1, e.getMessage().indexOf("null"));
        }
    }
}
