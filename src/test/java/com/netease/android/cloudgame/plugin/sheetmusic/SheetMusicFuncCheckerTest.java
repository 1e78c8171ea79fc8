/*
 * Calls SheetMusicFuncChecker.check twice. With an Activity, the callback runs with that activity
 * and check returns it. With the application context, check returns null, never calls the
 * callback, and adds a window whose first child is a TextView holding a tip that names the
 * function. The callback is a Kotlin function, which is why each lambda returns Unit.INSTANCE.
 */
package com.netease.android.cloudgame.plugin.sheetmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.sheetmusic.model.SheetMusicFunc;

import java.util.concurrent.atomic.AtomicReference;

import funccheck.SheetMusicFuncChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The sheet tool's functions (share, edit, record, ...) run in an activity; in float mode a window says they can't. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class SheetMusicFuncCheckerTest {
    @Test
    public void functionRunsInAnActivityAndIsRefusedInFloatMode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Activity> ran = new AtomicReference<>();
        assertSame(activity, SheetMusicFuncChecker.check(activity, SheetMusicFunc.EDIT, a -> {
            ran.set(a);
            return kotlin.Unit.INSTANCE;
        }));
        assertSame(activity, ran.get());

        Context app = RuntimeEnvironment.getApplication();
        // The reference is reset, so a null value afterwards shows that the second call never ran
        // the callback.
        ran.set(null);
        assertNull(SheetMusicFuncChecker.check(app, SheetMusicFunc.SHARE, a -> {
            ran.set(a);
            return kotlin.Unit.INSTANCE;
        }));
        assertNull(ran.get());
        // The tip is read from the most recently added window. This assumes that check adds one
        // window whose root's first child is the TextView.
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        TextView tip = (TextView) ((android.view.ViewGroup) windows.getViews().get(windows.getViews().size() - 1)).getChildAt(0);
        // The expected text is a fixed prefix followed by SHARE's getTipsName, so the assertion
        // follows any change to that name.
        assertEquals("悬浮窗模式下暂不支持" + SheetMusicFunc.SHARE.getTipsName(), tip.getText().toString());
    }
}
