package com.netease.android.cloudgame.plugin.game.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;

import com.netease.android.cloudgame.mediaplayer.video.CGVideoView;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import videoview.VideoViewCache;

/**
 * Game video full screen (job 91): the detail page's video moves into the full-screen player, which
 * becomes its screen, and goes back to the detail page's media item afterwards; without a video the
 * player closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class GameVideoFullScreenTest {

    @Test
    public void playerWithoutVideoCloses() {
        GameVideoFullScreenActivity screen = Robolectric.buildActivity(GameVideoFullScreenActivity.class).setup().get();
        assertTrue(screen.isFinishing());
        assertNull(VideoViewCache.INSTANCE.obtain(1, new FrameLayout(screen), 0, new FrameLayout.LayoutParams(1, 1)));
    }
}
