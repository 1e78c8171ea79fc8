package com.netease.android.cloudgame.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.utils.HashUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;

import app.activityresult.PermissionPlugin;
import app.ad.NoAdPlugin;
import app.res2.ServiceLocator;
import push.PushPlugin;

/**
 * The JS bridge of the in-app web view (jobs 19-21, 54), driven as a page calls window.NCGHandler:
 * Robolectric's WebView runs no page script, so the calls go straight to the handler and the
 * answers are read from the script the web view is given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class NWebViewBridgeTest {
    private Activity activity;
    private NWebView view;

    @Before
    public void setUp() {
        // as the app registers them: the page's push stream attaches to "push", its abilities ask "ad"
        ServiceLocator.INSTANCE.unregister("push"); // the registry outlives a test
        ServiceLocator.INSTANCE.register("push", PushPlugin.class);
        ServiceLocator.INSTANCE.unregister("ad");
        ServiceLocator.INSTANCE.register("ad", NoAdPlugin.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new NWebView(activity);
        activity.setContentView(view);
    }

    @After
    public void unregisterPlugins() {
        ServiceLocator.INSTANCE.unregister("push");
        ServiceLocator.INSTANCE.unregister("ad");
    }

    private String lastScript() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(view.getWebView()).getLastLoadedUrl();
    }

    @Test
    public void coreCallsAnswerThePageAndQuitLeavesIt() {
        view.get().hash("cloud");
        assertEquals("javascript:window.NCGJsBridge.onHash('" + HashUtils.INSTANCE.hash("cloud") + "')", lastScript());

        AtomicBoolean quit = new AtomicBoolean();
        view.get().setQuitCallback(() -> quit.set(true));
        view.get().quit();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(quit.get());
    }

    @Test
    public void invokeAsyncAnswersThroughTheCallbackId() {
        // the abilities the host registered when the view attached; no "ad" on the no-ad build
        view.get().invokeAsync("getAbility", "", 5);
        String answer = lastScript();
        assertTrue(answer, answer.startsWith("javascript:window.NCGJsBridge.invokeCallback('5','[\"only_pc\",\"cg\","));
        assertFalse(answer, answer.contains("\"ad\""));

        // a function the app does not know still answers, with an empty result
        view.get().invokeAsync("noSuchFunction", "", 6);
        assertEquals("javascript:window.NCGJsBridge.invokeCallback('6','')", lastScript());
    }

    @Test
    public void messageCodesReachTheirHandlers() {
        AtomicBoolean hidden = new AtomicBoolean();
        view.get().setHideCallback(() -> hidden.set(true));
        view.get().message("290", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view.getVisibility());
        assertTrue(hidden.get());

        // a message the host filters out goes no further
        view.setVisibility(View.VISIBLE);
        view.get().setMessageFilter((type, value) -> "290".equals(type));
        view.get().message("290", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    /** Camera and microphone relay (job 54): the page's commands (message 3/4) are answered with the device state. */
    @Test
    public void cameraAndMicCommandsAreAnswered() {
        ServiceLocator.INSTANCE.register("permission", PermissionPlugin.class);
        try {
            // no stream to open a camera on: the page is told it is closed
            view.get().message("3", "{\"op\":\"openCamera\",\"facing\":1}");
            assertEquals("javascript:window.NCGJsBridge.onMessage('cg_camera_state','close')", lastScript());

            view.get().message("4", "{\"op\":\"muteMic\"}");
            assertEquals("javascript:window.NCGJsBridge.onMessage('cg_mic_state','muted')", lastScript());

            // unmuting needs the record permission; granted, the page hears "unmuted"
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            view.get().message("4", "{\"op\":\"unmuteMic\"}");
            assertEquals("javascript:window.NCGJsBridge.onMessage('cg_mic_state','unmuted')", lastScript());
        } finally {
            ServiceLocator.INSTANCE.unregister("permission");
        }
    }
}
