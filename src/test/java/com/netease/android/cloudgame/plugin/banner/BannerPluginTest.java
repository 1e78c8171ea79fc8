/*
 * Tests the "banner" plugin's PendantApi service and SidePendantHelper against banners and
 * pendants seeded in server state. getBannerList must return only the requested page's banners, in
 * order and with their fields. getResourceBanner must drop icons whose channel lists exclude the
 * app's channel. A side pendant must turn its view VISIBLE on a page that has one and GONE on a
 * page that has none. The plugin is registered through banners() and removed after each test.
 */
package com.netease.android.cloudgame.plugin.banner;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.export.data.BannerInfo;
import com.netease.android.cloudgame.utils.ApkChannelUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.contract.PendantApi;
import app.res2.ServiceLocator;
import appserver.AppServerRule;
import appserver.BannerPaths;
import banner.views.ConstraintBannerBinding;

/**
 * Banners and pendants (job 140): the "banner" plugin's service fetches a page's banners from the
 * server, drops the resource icons that are not meant for the app's channel, and a page shows its
 * side pendant only when the server has one for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class BannerPluginTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    private PendantApi banners() {
        ServiceLocator.INSTANCE.register("banner", BannerPlugin.class);
        return ServiceLocator.getService("banner", PendantApi.class);
    }

    @After
    public void unregister() {
        ServiceLocator.INSTANCE.unregister("banner");
    }

    /**
     * Keeps the order of the list, so the assertions on ids check order as well as membership.
     */
    private static List<String> ids(List<BannerInfo> list) {
        List<String> ids = new ArrayList<>();
        for (BannerInfo banner : list) {
            ids.add(banner.id);
        }
        return ids;
    }

    @Test
    public void pageBannersComeFromTheServer() throws Exception {
        // putBanner returns the banner's field map, so the put calls add the fields for each
        // banner's type.
        BannerPaths.putBanner(server.state(), "home", "b1", "link").put("action_link", "https://example.com/a");
        BannerPaths.putBanner(server.state(), "home", "b2", "game").put("game_code", "g1");
        // Seeded on "mine", so it must not appear in the "home" result.
        BannerPaths.putBanner(server.state(), "mine", "b3", "link");

        AtomicReference<List<BannerInfo>> got = new AtomicReference<>();
        banners().getBannerList("home", Collections.emptyMap(), got::set, server::fail);
        server.await(got);
        assertEquals(List.of("b1", "b2"), ids(got.get()));
        // The second banner keeps its game code through the fetch.
        assertEquals("g1", got.get().get(1).gameCode);
    }

    @Test
    public void resourceIconsOfOtherChannelsAreDropped() throws Exception {
        String channel = ApkChannelUtil.getChannel();
        BannerPaths.putBanner(server.state(), "tab", "any", "link");
        // With the app's channel written as C: "notHere" lists C as unsupported and is dropped;
        // "elsewhere" supports only "C-other" and is dropped; "here" supports C and is kept; "any"
        // has no channel list and is kept. That gives any, here.
        BannerPaths.putBanner(server.state(), "tab", "notHere", "link").put("not_support_channels", List.of(channel));
        BannerPaths.putBanner(server.state(), "tab", "elsewhere", "link").put("support_channels", List.of(channel + "-other"));
        BannerPaths.putBanner(server.state(), "tab", "here", "link").put("support_channels", List.of(channel));

        AtomicReference<List<BannerInfo>> got = new AtomicReference<>();
        banners().getResourceBanner("tab", got::set, server::fail);
        server.await(got);
        assertEquals(List.of("any", "here"), ids(got.get()));
    }

    @Test
    public void sidePendantShowsOnlyWhereThereIsOne() throws Exception {
        // Only user u1 on page live_room has a pendant, titled with the text checked below.
        BannerPaths.putPendant(server.state(), "u1", "live_room", "p1").put("title", "活动");
        // Called only to register the plugin that the helpers look up.
        banners();
        Context context = RuntimeEnvironment.getApplication();
        ConstraintBannerBinding here = binding(context);
        ConstraintBannerBinding elsewhere = binding(context);

        // Two helpers for the same user: one on the page with a pendant, one on "mine", which has
        // none.
        new SidePendantHelper(context, here).attach("u1", "live_room");
        new SidePendantHelper(context, elsewhere).attach("u1", "mine");
        // Both roots start INVISIBLE, so the wait ends only once each helper has set its own
        // state.
        server.idleUntil(() -> here.getRoot().getVisibility() == View.VISIBLE
                && elsewhere.getRoot().getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, here.getRoot().getVisibility());
        assertEquals("活动", here.title.getText().toString());
        assertEquals(View.GONE, elsewhere.getRoot().getVisibility());
    }

    /**
     * Builds just the views that the binding looks up, with ids item_image and item_title. The
     * root starts INVISIBLE so that a root left untouched differs from both VISIBLE and GONE.
     */
    private static ConstraintBannerBinding binding(Context context) {
        ConstraintLayout root = new ConstraintLayout(context);
        ImageView image = new ImageView(context);
        image.setId(R.id.item_image);
        TextView title = new TextView(context);
        title.setId(R.id.item_title);
        root.addView(image);
        root.addView(title);
        root.setVisibility(View.INVISIBLE);
        return ConstraintBannerBinding.bind(root);
    }
}
