/*
 * Signs in, registers the wardrobe plugin in the ServiceLocator and fetches its services by
 * interface, then calls them against the app server. Each call takes a success callback that fills
 * an AtomicReference and a failure callback routed to server.fail. server.await runs the main
 * looper until an answer arrives and fails on any recorded failure. The first test takes one image
 * from creation by prompt, through a lookup of the last successful image, into the favourites and
 * out again. The second test reads the share config and share status and checks that the guide
 * stops offering itself once closed.
 */
package app.wardrobe2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.android.cloudgame.api.wardrobe.model.CreateImageStatus;
import com.netease.android.cloudgame.api.wardrobe.model.CreateImageType;
import com.netease.android.cloudgame.api.wardrobe.model.WardrobeCreateImageResp;
import com.netease.android.cloudgame.api.wardrobe.model.WardrobeFavoriteImageResp;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;

import org.junit.Before;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import app.model.AwardConfig;
import app.model.ItemInfo;
import app.res2.ServiceLocator;
import app.wardrobe.WardrobeImageApi;
import app.wardrobe.WardrobeShareApi;
import app.wardrobe.WardrobeShareHost;
import appserver.AppServerRule;

/**
 * The wardrobe (jobs 123-125) through the services its plugin registers: creating an image from a
 * prompt and reading it back, keeping it in the favourites and taking it out, the share reward
 * and the first-use guide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class WardrobeJobsTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    /** The plugin registry outlives a test: take out what this test put in. */
    @After
    public void unregisterPlugins() {
        ServiceLocator.INSTANCE.unregister("wardrobe");
    }

    /**
     * Looked up in setUp only after the plugin is registered, so each test gets the service of its
     * own registration.
     */
    private WardrobeImageApi images;

    @Before
    public void setUp() throws Exception {
        // Signing in sets the session on SimpleHttp, so every wardrobe call that follows is made
        // as this account.
        server.signIn("13800000004");
        ServiceLocator.INSTANCE.register("wardrobe", WardrobePlugin.class);
        images = ServiceLocator.getService("wardrobe", WardrobeImageApi.class);
    }

    @Test
    public void createdImageIsReadBackAndKeptInFavourites() throws Exception {
        AtomicReference<WardrobeCreateImageResp> created = new AtomicReference<>();
        // Every call in this test passes "w1" first, which ties the created image, the last-image
        // lookup and the favourites list to one another.
        images.createImageWithPrompt("w1", "红色外套", created::set, server::fail);
        server.await(created);
        // A prompt-created image reports the WORDS type and echoes the prompt back as originWords.
        assertEquals(CreateImageType.WORDS.type, created.get().type);
        assertEquals("红色外套", created.get().originWords);

        AtomicReference<WardrobeCreateImageResp> last = new AtomicReference<>();
        // The lookup asks for SUCCESS status, so the freshly created image must already count as
        // successful for the resultImage comparison below to hold.
        images.getLastCreateImage("w1", CreateImageStatus.SUCCESS.status, last::set, server::fail);
        server.await(last);
        assertEquals(created.get().resultImage, last.get().resultImage);

        AtomicReference<SimpleHttp.Response> kept = new AtomicReference<>();
        // renameImage on the result URL is what puts the image into the favourites here. The list
        // read next must hold exactly one entry, with that URL.
        images.renameImage("w1", last.get().resultImage, kept::set, server::fail);
        server.await(kept);
        AtomicReference<WardrobeFavoriteImageResp> favorites = new AtomicReference<>();
        images.getFavoriteImages("w1", 0, 10, favorites::set, server::fail);
        server.await(favorites);
        assertEquals(1, favorites.get().favoriteList.size());
        assertEquals(last.get().resultImage, favorites.get().favoriteList.get(0).imageUrl);

        AtomicReference<SimpleHttp.Response> removed = new AtomicReference<>();
        // The id passed here comes from the favourites entry, not from the created image.
        // setFavorite on it takes the entry out, as the empty list afterwards shows.
        images.setFavorite("w1", favorites.get().favoriteList.get(0).id, removed::set, server::fail);
        server.await(removed);
        AtomicReference<WardrobeFavoriteImageResp> after = new AtomicReference<>();
        images.getFavoriteImages("w1", 0, 10, after::set, server::fail);
        server.await(after);
        assertTrue(after.get().favoriteList.isEmpty());
    }

    @Test
    public void shareConfigNamesTheAwardedPlatformsAndGuideShowsOnce() throws Exception {
        // The platforms are stored as a JSON array string. The config read back must turn it into
        // a one-element list.
        server.state().putSetting("wardrobe_share", "platforms_with_award", "[\"WXTimeline\"]");
        WardrobeShareApi share = ServiceLocator.getService("wardrobe", WardrobeShareApi.class);
        AtomicReference<AwardConfig> config = new AtomicReference<>();
        share.getWardrobeShareConfig("w1", config::set, server::fail);
        server.await(config);
        assertEquals(java.util.Collections.singletonList("WXTimeline"), config.get().getPlatformsWithAward());
        AtomicReference<ItemInfo> sharing = new AtomicReference<>();
        // The status is looked up by an image URL under the same "w1", and the assertion expects
        // item id "s1" for it.
        share.getShareStatus("w1", "http://127.0.0.1/h5/wardrobe/w1/c1.png", sharing::set, server::fail);
        server.await(sharing);
        assertEquals("s1", sharing.get().getItemId());

        // The guide is one more interface served by the same registered plugin.
        WardrobeShareHost guide = ServiceLocator.getService("wardrobe", WardrobeShareHost.class);
        assertTrue(guide.canShare());
        // Closing turns canShare from true to false, so the guide is offered only until its first
        // close.
        guide.onClose();
        assertFalse(guide.canShare());
    }
}
