package com.netease.android.cloudgame.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.android.cloudgame.application.CGApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/** An uncaught exception shows its stack trace on the escape tunnel screen, then goes on to the handler found before. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashHandlerTest {

    private final Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    @Test
    public void crashOpensEscapeTunnelWithTrace() {
        Application app = RuntimeEnvironment.getApplication();
        CGApp.INSTANCE.init(app);
        AtomicReference<Throwable> passedOn = new AtomicReference<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.set(e));
        CrashHandler.INSTANCE.init();

        IllegalStateException crash = new IllegalStateException("boom at start");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, passedOn.get());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(EscapeTunnelActivity.class.getName(), intent.getComponent().getClassName());
        EscapeTunnelActivity screen = Robolectric.buildActivity(EscapeTunnelActivity.class, intent).setup().get();
        LinearLayout layout = (LinearLayout) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) layout.getChildAt(1)).getText().toString().contains("boom at start"));
    }
}
