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
    public void detailVideoMovesIntoTheFullScreenPlayerAndBack() {
        // the detail page's media item, as GameDetailInfoPresenter keeps it when it is shown
        ComponentActivity detail = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        FrameLayout item = new FrameLayout(detail);
        detail.setContentView(item);
        CGVideoView video = new CGVideoView(detail, null);
        video.setId(4242);
        item.addView(video);
        VideoViewCache.INSTANCE.addVideoView(video);
        VideoViewCache.INSTANCE.register(video.getId(), detail);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), GameVideoFullScreenActivity.class)
                .putExtra("VIDEO_VIEW_ID", video.getId());
        ActivityController<GameVideoFullScreenActivity> player =
                Robolectric.buildActivity(GameVideoFullScreenActivity.class, open).setup();
        ShadowLooper.idleMainLooper(); // the player attaches the video after its first layout
        GameVideoFullScreenActivity screen = player.get();
        assertSame(screen, video.getContext());
        assertTrue(video.getParent() != item);

        // the holder leaves the detail list while the player shows the video: it stays kept
        VideoViewCache.INSTANCE.unregister(video.getId(), detail);
        VideoViewCache.INSTANCE.removeVideoView(video);
        player.pause().stop().destroy();
        VideoViewCache.INSTANCE.restore(video.getId(), item, 0);
        assertSame(item, video.getParent());
        assertSame(detail, video.getContext());
    }

    @Test
    public void playerWithoutVideoCloses() {
        GameVideoFullScreenActivity screen = Robolectric.buildActivity(GameVideoFullScreenActivity.class).setup().get();
        assertTrue(screen.isFinishing());
        assertNull(VideoViewCache.INSTANCE.obtain(1, new FrameLayout(screen), 0, new FrameLayout.LayoutParams(1, 1)));
    }
}
