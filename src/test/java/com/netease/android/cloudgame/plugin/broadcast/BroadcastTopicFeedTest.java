package com.netease.android.cloudgame.plugin.broadcast;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.broadcast.adapter.BroadcastFeedAdapter;
import com.netease.android.cloudgame.plugin.broadcast.presenter.BroadcastTopicPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import api.BroadcastApi;
import app.binding2.TopicFooterBinding;
import app.res.idsB.ResIdBulk;
import app.res2.ServiceLocator;
import appserver.AppServerRule;

/**
 * The topic page (job 101): its hot tab is selected first and lists the posts of that topic
 * only, from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class BroadcastTopicFeedTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    private final BroadcastRecommendFeedTest services = new BroadcastRecommendFeedTest();

    @Before
    public void setUp() {
        services.setUp();
    }

    @After
    public void tearDown() {
        services.tearDown();
    }

    private void publish(String desc, String... topics) throws InterruptedException {
        BroadcastFeedItem post = new BroadcastFeedItem();
        post.desc = desc;
        post.topicList.addAll(Arrays.asList(topics));
        AtomicReference<BroadcastFeedItem> published = new AtomicReference<>();
        ServiceLocator.getService("broadcast", BroadcastApi.class).publishBroadcast(post, published::set, server::fail);
        server.await(published);
    }

    /** The posts' texts in list order, past any divider card. */
    private static List<String> posts(BroadcastFeedAdapter adapter) {
        List<String> texts = new ArrayList<>();
        for (BroadcastFeedItem item : adapter.getFeedList()) {
            if (item.desc != null) {
                texts.add(item.desc);
            }
        }
        return texts;
    }

    @Test
    public void hotTabListsTheTopicsPosts() throws Exception {
        server.signIn("13800138031");
        publish("on the road", "travel");
        publish("other news", "food");
        publish("by the sea", "travel");

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TopicFooterBinding page = TopicFooterBinding.inflate(LayoutInflater.from(new ContextThemeWrapper(
                activity, com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)), null, false);
        activity.setContentView(page.getRoot(), new ViewGroup.LayoutParams(1080, 1920));
        new BroadcastTopicPresenter("travel", activity, page).onAttach();
        page.getRoot().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        page.getRoot().layout(0, 0, 1080, 1920);

        assertEquals(2, page.tabLayout.getTabCount());
        assertEquals(0, page.tabLayout.getSelectedTabPosition());
        RecyclerView hotList = page.viewPager.getChildAt(0).findViewById(ResIdBulk.refreshRecyclerView);
        BroadcastFeedAdapter adapter = (BroadcastFeedAdapter) hotList.getAdapter();
        server.idleUntil(() -> posts(adapter).size() == 2);
        assertEquals(Arrays.asList("by the sea", "on the road"), posts(adapter));
    }
}
