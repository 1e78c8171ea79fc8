/*
 * Puts the floating menu ball into a FrameLayout on a 800x400 dp mdpi screen and feeds it ball
 * data, then a menu resource. While only the welfare text is set, the tip view is visible and ends
 * with that text. Once a resource with a ball description arrives, the description view shows that
 * text and the tip becomes INVISIBLE.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.data.MenuResourceResp;
import com.netease.android.cloudgame.utils.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import app.gameevent.BallMenuData;
import app.resources.ViewIds;

/** Job 56: the floating menu ball docks at an edge and tells of welfare and menu resources. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w800dp-h400dp-mdpi")
public class BallViewTest {

    @Test
    public void aDockedBallShowsTheWelfareTipUntilAMenuResourceHasText() {
        // CGApp is set up with the application before any view is built.
        CGApp.INSTANCE.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        BallView.FloatingHandler ball = new BallView.FloatingHandler();
        ball.attachTo(root);
        // Ten seconds of idling lets the ball's timed work finish before data arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        ball.setBallData(new BallMenuData("有3个礼包可领取", null));
        TextView tip = root.findViewById(ViewIds.ballTip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // Checks only the end of the text, so anything the tip puts in front of the welfare text
        // does not matter.
        assertTrue(tip.getText().toString().endsWith("有3个礼包可领取"));

        ball.setMenuResource(JsonUtil.fromJson(
                "{\"resource_id\":\"r1\",\"ball_desc\":\"限时活动\",\"jump_type\":\"activity\"}", MenuResourceResp.class));
        TextView desc = root.findViewById(ViewIds.ballDesc);
        assertEquals(View.VISIBLE, desc.getVisibility());
        assertEquals("限时活动", desc.getText().toString());
        // The tip is INVISIBLE rather than GONE, so it keeps its space.
        assertEquals(View.INVISIBLE, tip.getVisibility());
    }
}
