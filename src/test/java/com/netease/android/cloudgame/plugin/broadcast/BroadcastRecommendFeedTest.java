/*
 * Checks that the live tab's broadcast page loads the recommend feed and places the
 * recommended-topics card after the third post. A proxy-backed "account" plugin answers the feed
 * rows' account lookups with false, 0 or null. The report and broadcast plugins come from the app.
 * The test signs in, publishes posts under one topic, opens the page as a first showing, and polls
 * the adapter's feed list.
 */
package com.netease.android.cloudgame.plugin.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem;
import com.netease.android.cloudgame.fragment.LiveSocialBroadcastFragment;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.broadcast.adapter.BroadcastFeedAdapter;
import com.netease.android.cloudgame.plugin.broadcast.model.BroadcastFeedRecommendTopic;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import api.BroadcastApi;
import app.contract.ContactApi;
import app.contract.UserInfoService;
import app.res2.PluginBase;
import app.res2.ServiceLocator;
import appserver.AppServerRule;
import broadcast.BroadcastPlugin;

/**
 * The feed recommend list (job 98) on the live tab's broadcast page: shown the first time, the
 * page loads the recommend feed from the server and lists the posts; the recommended topics card
 * goes after the third feed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class BroadcastRecommendFeedTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    /** The account services the feed rows ask: no level badge, every action allowed. */
    public static final class Accounts extends PluginBase {
        @Override
        public void install() {
            // Each interface gets a dynamic proxy whose every method returns FALSE for boolean, 0
            // for int, and null for anything else, including void and boxed types.
            for (Class<?> cls : new Class<?>[]{ContactApi.class, UserInfoService.class}) {
                registerService(cls, Proxy.newProxyInstance(cls.getClassLoader(), new Class<?>[]{cls},
                        (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE
                                : method.getReturnType() == int.class ? 0 : null));
            }
        }

        /**
         * Nothing to undo: install keeps no state beyond what registerService holds.
         */
        @Override
        public void uninstall() {
        }
    }

    @Before
    public void setUp() {
        // Clears all three keys first so that the register calls start empty.
        tearDown();
        ServiceLocator.INSTANCE.register("account", Accounts.class);
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ServiceLocator.INSTANCE.register("broadcast", BroadcastPlugin.class);
    }

    @After
    public void tearDown() {
        for (String key : new String[]{"account", "report", "broadcast"}) {
            ServiceLocator.INSTANCE.unregister(key);
        }
    }

    /**
     * Publishes one post with the given topics through the plugin and returns the server's copy,
     * which carries the id.
     */
    private BroadcastFeedItem publish(String desc, String... topics) throws InterruptedException {
        BroadcastFeedItem post = new BroadcastFeedItem();
        post.desc = desc;
        post.topicList.addAll(Arrays.asList(topics));
        AtomicReference<BroadcastFeedItem> published = new AtomicReference<>();
        ServiceLocator.getService("broadcast", BroadcastApi.class).publishBroadcast(post, published::set, server::fail);
        server.await(published);
        return published.get();
    }

    /** The live tab's broadcast page, shown for the first time. */
    private LiveSocialBroadcastFragment openPage() {
        // A bare host activity; the fragment is added to its content view.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LiveSocialBroadcastFragment fragment = new LiveSocialBroadcastFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Marks the fragment visible after commitNow has attached it, the way a first showing of
        // the page does.
        fragment.setUserVisibleHint(true);
        return fragment;
    }

    private static RecyclerView list(LiveSocialBroadcastFragment page) {
        return page.requireView().findViewById(app.res.idsB.ResIdBulk.refreshRecyclerView);
    }

    @Test
    public void recommendedTopicsCardGoesAfterTheThirdFeed() throws Exception {
        server.signIn("13800138022");
        // Four posts, all under the topic "travel".
        for (int i = 0; i < 4; i++) {
            publish("post " + i, "travel");
        }
        BroadcastFeedAdapter adapter = (BroadcastFeedAdapter) list(openPage()).getAdapter();
        // Four posts plus one topic card make five entries. The card sits at index 3, right after
        // posts 0, 1 and 2.
        server.idleUntil(() -> adapter.getFeedList().size() == 5);
        BroadcastFeedItem card = adapter.getFeedList().get(3);
        assertTrue(card instanceof BroadcastFeedRecommendTopic);
        // The card's first recommended topic is the topic the posts were published under.
        assertEquals("travel", card.recommendTopics.get(0).content);
    }
}
