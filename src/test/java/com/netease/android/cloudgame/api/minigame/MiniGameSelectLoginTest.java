/*
 * Builds the mini-game login choice screen with a ResultReceiver in its intent. QQ's select mark
 * must be on at start and the start button enabled. A click on WeChat must move the mark there.
 * The close button must finish the screen and report RESULT_CANCELED to the receiver exactly once.
 * The report plugin is registered before the screen is built and removed after the test.
 */
package com.netease.android.cloudgame.api.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;

import app.res2.ServiceLocator;

import com.netease.android.cloudgame.api.minigame.activity.MiniGameSelectLoginActivity;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 137's login choice: QQ is chosen at first, WeChat can be chosen instead, and closing tells the caller it was cancelled. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class MiniGameSelectLoginTest {

    /**
     * The plugin registry outlives a test, so the report plugin is taken out again.
     */
    @After
    public void tearDown() {
        ServiceLocator.INSTANCE.unregister("report");
    }

    @Test
    public void loginChoiceAndCancel() {
        // Registered before the activity is built so that it is already present while the screen
        // is set up.
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        List<Integer> results = new ArrayList<>();
        // With a null handler and the sender in the same process, onReceiveResult runs directly
        // inside send. That lets the list fill without the looper, ready for the assertion right
        // after the close click.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                results.add(resultCode);
            }
        };
        // The receiver goes in under "login_result_receiver", the extra the screen must report
        // back through.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiniGameSelectLoginActivity.class)
                .putExtra("login_result_receiver", receiver);
        // setup() takes the activity through create, start and resume, so its views exist and take
        // clicks.
        MiniGameSelectLoginActivity screen = Robolectric.buildActivity(MiniGameSelectLoginActivity.class, intent).setup().get();
        // Each option row has its own select child, and the selection is read from that child
        // rather than from the row.
        View wechat = screen.findViewById(com.netease.android.cloudpc.R.id.wechat);
        View qq = screen.findViewById(com.netease.android.cloudpc.R.id.qq);
        int select = com.netease.android.cloudpc.R.id.select;

        // Start is enabled from the first moment because QQ is already chosen.
        assertTrue(screen.findViewById(com.netease.android.cloudpc.R.id.start).isEnabled());
        assertTrue(qq.findViewById(select).isSelected());
        wechat.performClick();
        // Idling the main looper lets any work the click posted run before the selection is read.
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wechat.findViewById(select).isSelected());
        assertFalse(qq.findViewById(select).isSelected());

        // Closing finishes the screen and sends exactly one result, the cancel code.
        screen.findViewById(com.netease.android.cloudpc.R.id.close).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(List.of(Activity.RESULT_CANCELED), results);
    }
}
