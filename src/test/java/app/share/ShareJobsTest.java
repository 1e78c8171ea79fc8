/*
 * Registers the share plugin and shares one ShareContent to the single CGCopy channel through
 * ShareService. The listener accepts every channel and collects the results. The test then checks
 * the reported result and the clipboard text. The plugin is unregistered afterwards because the
 * registry outlives a test.
 */
package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.share.SharePlugin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.res2.ServiceLocator;
import share.ShareListener;
import share.ShareResult;
import share.ShareService;

/**
 * The share sheet (job 126) through the "share" plugin: sharing to the copy-link channel puts the
 * app name, title, description and link on the clipboard and reports the share done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class ShareJobsTest {

    /** The plugin registry outlives a test: take out what this test put in. */
    @After
    public void unregisterPlugins() {
        ServiceLocator.INSTANCE.unregister("share");
    }

    @Test
    public void copyLinkChannelCopiesTheRequestAndReportsOk() {
        ServiceLocator.INSTANCE.register("share", SharePlugin.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<ShareResult> results = new ArrayList<>();
        // Results are read right after this call returns, so the test relies on the copy channel
        // reporting before shareToChannels returns.
        ServiceLocator.getService(ShareService.class).shareToChannels(activity,
                new ShareContent("周末活动", "一起来玩", "http://127.0.0.1/h5/a", null, 0, true),
                Collections.singletonList("CGCopy"), new ShareListener() {
                    @Override
                    public boolean isSupported(String channel) {
                        // Accepting every channel keeps CGCopy from being filtered out.
                        return true;
                    }

                    // Channel notifications are not checked.
                    @Override
                    public void onChannel(String channel) {
                    }

                    @Override
                    public void onResult(ShareResult result) {
                        results.add(result);
                    }
                });
        // A single result is expected, marked OK and naming the channel it came from.
        assertEquals("OK", results.get(0).result);
        assertEquals("CGCopy", results.get(0).channel);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // endsWith, because the clipboard text starts with the app name. Title, description and
        // link follow, each separated by a newline. The copied text doubles as the failure
        // message.
        assertTrue(copied, copied.endsWith("周末活动\n一起来玩\nhttp://127.0.0.1/h5/a"));
    }
}
