/*
 * Checks the crash handler that the app's process start installs. The test puts its own default
 * handler in place first and lets the lazily created application start. It then feeds a throwable
 * to whatever default handler is current. It expects that throwable passed on unchanged to the
 * earlier handler, and an escape tunnel activity started whose screen shows the message.
 */
package com.netease.android.cloudgame.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import appserver.AppServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.concurrent.atomic.AtomicReference;

import start.AppProcessRule;

/**
 * Job 146 from the app's start: the process's set-up takes uncaught exceptions; one shows its stack trace
 * on the escape tunnel screen, then goes on to the handler found before.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrashHandlerTest {
    @Rule
    public AppServerRule server = new AppServerRule();

    @Rule
    public AppProcessRule process = new AppProcessRule();

    @Test
    public void crashOpensEscapeTunnelWithTrace() {
        // This is set before the application exists: with lazy loading, the app starts only at
        // getApplication below. That order is what lets the app's start find this recorder as the
        // handler before its own.
        AtomicReference<Throwable> passedOn = new AtomicReference<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.set(e));
        Application app = RuntimeEnvironment.getApplication(); // the app's process starts

        IllegalStateException crash = new IllegalStateException("boom at start");
        // This calls the handler now installed, which is the app's and not the lambda above; the
        // lambda only sees the throwable if the app's handler forwards it.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, passedOn.get());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(EscapeTunnelActivity.class.getName(), intent.getComponent().getClassName());
        EscapeTunnelActivity screen = Robolectric.buildActivity(EscapeTunnelActivity.class, intent).setup().get();
        // The content root's first child is the screen's LinearLayout; its second child is the
        // text view that must contain the crash message.
        LinearLayout layout = (LinearLayout) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) layout.getChildAt(1)).getText().toString().contains("boom at start"));
    }
}
