package app.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.netease.android.cloudgame.api.ad.model.AdsInfo;
import com.netease.android.cloudgame.api.ad.model.EmbedAdsInfo;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import ad.AdReporter;
import ad.AdService;
import app.contract.SessionState;
import app.res2.ServiceLocator;
import appserver.AppServerRule;

/**
 * Reward and feed ads on the no-ad build (jobs 132, 133): the "ad" plugin asks the server for a scene's reward
 * times, shows no ad (no ad platform here), and keeps a scene's ad info for a minute.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class AdJobsTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    /** The plugin registry outlives a test: take out what this test put in. */
    @After
    public void unregisterPlugins() {
        ServiceLocator.INSTANCE.unregister("ad");
    }

    @Test
    public void noAdPluginReadsRewardTimesAndShowsNoAd() throws Exception {
        server.signIn("13800000002");
        server.state().putSetting("ads_reward", "timesup_ads", "3");
        ServiceLocator.INSTANCE.register("ad", NoAdPlugin.class);
        assertFalse(ServiceLocator.getService(SessionState.class).isStopped());

        AdReporter ads = ServiceLocator.getService("ad", AdReporter.class);
        AtomicReference<AdsInfo> times = new AtomicReference<>();
        ads.getAdsRewardTimes("timesup_ads", times::set, server::fail);
        server.await(times);
        assertEquals(3, times.get().getLimitTimes());
        assertTrue(times.get().hasRemainTimes());
        assertFalse(times.get().getDisplay());

        AtomicReference<Boolean> display = new AtomicReference<>();
        ads.checkOpenGameAdsDisplay("g_mc", display::set);
        server.await(display);
        assertFalse(display.get());

        // a scene's info is asked once a minute: the second load is served from the cache
        AdService info = ServiceLocator.getService("ad", AdService.class);
        AtomicReference<AdsInfo> first = new AtomicReference<>();
        info.loadAdsInfo("timesup_ads", first::set);
        server.await(first);
        server.state().putSetting("ads_reward", "timesup_ads", "0");
        AtomicReference<AdsInfo> second = new AtomicReference<>();
        info.loadAdsInfo("timesup_ads", second::set);
        server.await(second);
        assertSame(first.get(), second.get());

        // feed ads (job 133): the embedded ad of a scene is asked for; none is configured here
        AtomicReference<EmbedAdsInfo> embed = new AtomicReference<>();
        info.requestEmbedAd("mine_feed_ads", embed::set, server::fail);
        server.await(embed);
        assertFalse(embed.get().isConfigValid());
    }
}
