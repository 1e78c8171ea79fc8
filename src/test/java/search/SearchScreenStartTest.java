/*
 * Drives the search screen end to end: each test launches the app from its launcher intent,
 * accepts privacy, taps the Game tab's search bar, then types a keyword. Results are read out of
 * RecyclerViews found by adapter class, after a forced 1080×2000 layout so that rows bind. The
 * paging tests point ApiUrls.current at an unreachable loopback port for one swipe, so the
 * next-page request fails. They restore the config, swipe again, and expect all twelve items. Data
 * is seeded through the server rule's state, or, for posts, published through the broadcast
 * service before searching.
 */
package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import api.BroadcastApi;
import app.res2.ServiceLocator;
import appserver.AppServerRule;
import appserver.GroupPaths;

import com.netease.android.cloudgame.api.account.adapter.UserDetailAdapter;
import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem;
import com.netease.android.cloudgame.api.livechat.adapter.GroupListAdapter;
import com.netease.android.cloudgame.commonui.view.MultiTabView;
import com.netease.android.cloudgame.network.ApiUrls;
import com.netease.android.cloudgame.plugin.broadcast.adapter.BroadcastFeedAdapter;
import com.netease.android.cloudgame.plugin.export.data.ImageInfo;
import com.netease.android.cloudgame.plugin.export.data.DetailedUserInfo;
import com.netease.android.cloudgame.plugin.export.data.GameInfo;
import com.netease.android.cloudgame.plugin.export.data.GroupRecommendInfo;
import com.netease.android.cloudgame.plugin.game.adapter.GameRecommendGridAdapter;
import com.netease.android.cloudgame.plugin.game.adapter.GameRecommendListAdapter;
import com.netease.android.cloudpc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import searchservice.SearchService;
import start.AppProcessRule;

/**
 * Job 97: the Game tab's search bar opens the search screen; a keyword typed there shows, under "all", the games,
 * groups and users of the stand-in server whose names hold it. Then the screen's rules: a hot search tapped is
 * searched and remembered, and results of one type alone get their own tab without "all".
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox apart from the other tests' static state
public class SearchScreenStartTest {
    /**
     * Runs the server whose state each test seeds.
     */
    @Rule
    public AppServerRule server = new AppServerRule();

    /**
     * Holds the app process the tests follow from screen to screen.
     */
    @Rule
    public AppProcessRule process = new AppProcessRule();

    @Test
    public void gameTabSearchShowsMatchingGamesGroupsAndUsers() throws Exception {
        server.state().putGame("g1", "原神", "mobile");
        server.state().putGame("g2", "星穹铁道", "pc");
        // Two of the three game names contain the keyword typed below; the second does not.
        server.state().putGame("g3", "原神云端版", "pc");
        Activity search = openSearch();
        // signIn returns the new account's uid, used below to set its nickname and own a group.
        String owner = server.signIn("13800138301");
        server.state().accountByUid(owner).nickname = "原神玩家";
        GroupPaths.createGroup(server.state(), owner, "原神同好群", false);
        // A group under another account whose name lacks the keyword, so it must stay out of the
        // results.
        GroupPaths.createGroup(server.state(), server.signIn("13800138302"), "铁道车友会", false);

        ((EditText) search.findViewById(R.id.search_input)).setText("原神");
        View root = search.getWindow().getDecorView();
        // Each list fills on its own, so the test waits until all three have entries before
        // comparing any.
        server.idleUntil(() -> !shown(root, GameRecommendGridAdapter.class).isEmpty()
                && !shown(root, GroupListAdapter.class).isEmpty() && !shown(root, UserDetailAdapter.class).isEmpty());
        assertEquals(Arrays.asList("原神", "原神云端版"), shown(root, GameRecommendGridAdapter.class));
        assertEquals(Arrays.asList("原神同好群"), shown(root, GroupListAdapter.class));
        assertEquals(Arrays.asList("原神玩家"), shown(root, UserDetailAdapter.class));
        AppProcessRule.checkScreen(root);
    }

    @Test
    public void hotSearchTappedIsSearchedAloneInItsTabAndRemembered() throws Exception {
        server.state().putGame("g1", "原神", "mobile");
        server.state().putGame("g2", "星穹铁道", "pc");
        Activity search = openSearch();
        View root = search.getWindow().getDecorView();
        // Hot searches come from the server, so the test waits until the item for this game is
        // shown.
        server.idleUntil(() -> hotItem(root, "星穹铁道") != null);
        AppProcessRule.checkScreen(root);

        AppProcessRule.tap(root, hotItem(root, "星穹铁道"));
        // The tapped name is in the input immediately, before any looper idling.
        assertEquals("星穹铁道", ((EditText) search.findViewById(R.id.search_input)).getText().toString());
        server.idleUntil(() -> !shown(root, GameRecommendListAdapter.class).isEmpty());
        assertEquals(Arrays.asList("星穹铁道"), shown(root, GameRecommendListAdapter.class));
        AppProcessRule.checkScreen(root);
        MultiTabView tabs = search.findViewById(R.id.tab_view);
        // Only games matched, so tab 0 is the games tab and there is no tab 1.
        assertEquals("游戏", String.valueOf(tabs.getTab(0).getText())); // games alone: no "all" tab
        assertNull(tabs.getTab(1));
        // The tapped keyword is the only entry in the search history.
        assertEquals(Arrays.asList("星穹铁道"), ServiceLocator.get("search", SearchService.class).getHistory());
    }

    /** A next page of groups that failed while the network was down comes with the next swipe once it is back. */
    @Test
    public void groupPageThatFailedComesWithTheNextSwipe() throws Exception {
        Activity search = openSearch();
        String owner = server.signIn("13800138304");
        // Twelve groups share the keyword; the first page holds 10 of them, so two remain for the
        // next page.
        for (int i = 1; i <= 12; i++) {
            GroupPaths.createGroup(server.state(), owner, "同好群" + i, false);
        }
        ((EditText) search.findViewById(R.id.search_input)).setText("同好");
        View root = search.getWindow().getDecorView();
        server.idleUntil(() -> shown(root, GroupListAdapter.class).size() == 10);
        // The config is saved to be restored; port 1 on loopback has nothing listening, so
        // requests fail.
        ApiUrls.Config up = ApiUrls.current;
        ApiUrls.current = new ApiUrls.Config(up.env, "http://127.0.0.1:1"); // the network is down
        swipeUp(find(root, GroupListAdapter.class));
        // Idles for about a second of wall time so the failing request finishes before the network
        // comes back.
        long end = System.currentTimeMillis() + 1000;
        server.idleUntil(() -> System.currentTimeMillis() > end); // the page's request fails
        ApiUrls.current = up;
        // This second swipe must request the failed page again for the count to reach 12.
        swipeUp(find(root, GroupListAdapter.class));
        server.idleUntil(() -> shown(root, GroupListAdapter.class).size() == 12);
        assertEquals(12, shown(root, GroupListAdapter.class).size());
    }

    /** The same in the games' tab: a next page of games that failed comes with the next swipe once the network is back. */
    @Test
    public void gamePageThatFailedComesWithTheNextSwipe() throws Exception {
        // Games are seeded before the screen opens; twelve share the keyword, so 10 come first and
        // 2 on the next page.
        for (int i = 1; i <= 12; i++) {
            server.state().putGame("g" + i, "星海" + i, "pc");
        }
        Activity search = openSearch();
        ((EditText) search.findViewById(R.id.search_input)).setText("星海");
        View root = search.getWindow().getDecorView();
        server.idleUntil(() -> shown(root, GameRecommendListAdapter.class).size() == 10);
        ApiUrls.Config up = ApiUrls.current;
        ApiUrls.current = new ApiUrls.Config(up.env, "http://127.0.0.1:1"); // the network is down
        swipeUp(find(AppProcessRule.layout(root), GameRecommendListAdapter.class));
        long end = System.currentTimeMillis() + 1000;
        server.idleUntil(() -> System.currentTimeMillis() > end); // the page's request fails
        ApiUrls.current = up;
        swipeUp(find(AppProcessRule.layout(root), GameRecommendListAdapter.class));
        server.idleUntil(() -> shown(root, GameRecommendListAdapter.class).size() == 12);
        assertEquals(12, shown(root, GameRecommendListAdapter.class).size());
    }

    /** The same in the posts' tab: a next page of posts that failed comes with the next swipe once the network is back. */
    @Test
    public void postPageThatFailedComesWithTheNextSwipe() throws Exception {
        Activity search = openSearch();
        server.signIn("13800138305");
        for (int i = 1; i <= 12; i++) {
            BroadcastFeedItem post = new BroadcastFeedItem();
            post.desc = "walk " + i;
            AtomicReference<BroadcastFeedItem> published = new AtomicReference<>();
            // Each post is published through the broadcast service, and await blocks until the
            // success callback sets the reference; server::fail handles errors.
            ServiceLocator.getService("broadcast", BroadcastApi.class).publishBroadcast(post, published::set, server::fail);
            // Waiting on each post in turn keeps the twelve publishes from overlapping.
            server.await(published);
        }
        ((EditText) search.findViewById(R.id.search_input)).setText("walk");
        View root = search.getWindow().getDecorView();
        server.idleUntil(() -> posts(root) == 10);
        ApiUrls.Config up = ApiUrls.current;
        ApiUrls.current = new ApiUrls.Config(up.env, "http://127.0.0.1:1"); // the network is down
        swipeUp(find(AppProcessRule.layout(root), BroadcastFeedAdapter.class));
        long end = System.currentTimeMillis() + 1000;
        server.idleUntil(() -> System.currentTimeMillis() > end); // the page's request fails
        ApiUrls.current = up;
        swipeUp(find(AppProcessRule.layout(root), BroadcastFeedAdapter.class));
        server.idleUntil(() -> posts(root) == 12);
        assertEquals(12, posts(root));
    }

    /** How many posts the posts' tab lists. */
    private static int posts(View root) {
        // Returns 0 until the posts' list exists, so the idleUntil predicate can run before the
        // tab is laid out.
        RecyclerView list = find(AppProcessRule.layout(root), BroadcastFeedAdapter.class);
        return list == null ? 0 : ((BroadcastFeedAdapter) list.getAdapter()).getFeedList().size();
    }

    /** A finger's swipe up over the list. */
    private static void swipeUp(View list) {
        // One press at y=1200, ten moves 16 ms apart each 60 px higher (ending at y=600 after 160
        // ms), then release at 200 ms; all events share `now` as their down time, making one 600
        // px upward drag.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 1200, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 16 * i, MotionEvent.ACTION_MOVE, 500, 1200 - 60 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 500, 600, 0));
    }

    /** A like tapped on a found post with pictures counts on its row in the posts' tab, whose pictures stay as they were. */
    @Test
    public void likeOnAFoundPostKeepsItsPictures() throws Exception {
        Activity search = openSearch();
        process.signIn(server, "13800138303");
        BroadcastFeedItem post = new BroadcastFeedItem();
        post.desc = "two views";
        post.contentType = BroadcastFeedItem.ContentType.Image.type;
        for (String name : new String[]{"east.png", "west.png"}) {
            // Picture URLs point at files served under /files/ by the server named in the
            // "cloudgame.server" system property.
            String url = System.getProperty("cloudgame.server") + "/files/" + name;
            post.imageList.add(url);
            post.imageInfoList.add(new ImageInfo(null, url, null, url, 0, 0));
        }
        AtomicReference<BroadcastFeedItem> published = new AtomicReference<>();
        ServiceLocator.getService("broadcast", BroadcastApi.class).publishBroadcast(post, published::set, server::fail);
        server.await(published);

        ((EditText) search.findViewById(R.id.search_input)).setText("views");
        View root = search.getWindow().getDecorView();
        // Waits until the first post's picture list exists and holds both pictures.
        server.idleUntil(() -> pictures(root) != null && pictures(root).getChildCount() == 2);
        // The first picture's view is kept so that its identity can be compared after the like.
        View picture = pictures(root).getChildAt(0);
        AppProcessRule.tap(root, AppProcessRule.findList(root, BroadcastFeedAdapter.class).findViewById(R.id.like));
        // The like count "1" appearing anywhere in the laid-out tree marks the end of the like's
        // round trip.
        server.idleUntil(() -> AppProcessRule.findText(AppProcessRule.layout(root), "1") != null);
        assertEquals(1, ((BroadcastFeedAdapter) AppProcessRule.findList(root, BroadcastFeedAdapter.class).getAdapter()).getFeedList().get(0).likeCount);
        // The same view object means the row's pictures were not rebuilt by the like.
        assertSame(picture, pictures(root).getChildAt(0));
    }

    /** The picture list of the first found post, once laid out. */
    private static RecyclerView pictures(View root) {
        RecyclerView posts = AppProcessRule.findList(AppProcessRule.layout(root), BroadcastFeedAdapter.class);
        // findViewById returns the first matching descendant, which makes this the first post's
        // picture list.
        return posts == null ? null : posts.findViewById(R.id.cgb_item_feed_image_list);
    }

    /** Starts the app through its launcher to the main screen and taps the Game tab's search bar. */
    private Activity openSearch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each follow moves the process to the screen that the given intent starts.
        Activity screen = process.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        screen.findViewById(R.id.enhance_privacy_agree).performClick();
        // Idling lets agreeing queue the next activity start before it is taken from the shadow.
        shadowOf(Looper.getMainLooper()).idle();
        screen = process.follow(shadowOf(screen).getNextStartedActivity());
        AppProcessRule.tap(screen.getWindow().getDecorView(), screen.findViewById(R.id.search_tv));
        return process.follow(shadowOf(screen).getNextStartedActivity());
    }

    /** The hot search item showing this game name. */
    private static View hotItem(View view, String name) {
        // Matches on id, type and exact text, then returns the parent, which is the whole item row
        // to tap.
        if (view.getId() == R.id.game_name && view instanceof TextView && name.equals(((TextView) view).getText().toString())) {
            return (View) view.getParent();
        }
        // Depth-first in child order, so the first match in the tree wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = hotItem(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The names in the first list of the tree with such an adapter, once it is laid out. */
    private static List<String> shown(View root, Class<?> adapterClass) {
        // Measured and laid out on every call, because a RecyclerView binds rows only once laid
        // out; this runs many times inside idleUntil predicates.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2000);
        RecyclerView list = find(root, adapterClass);
        List<String> names = new ArrayList<>();
        // Branches on the adapter actually found; any list that is not a game or user list is read
        // as a group list.
        if (list != null && list.getAdapter() instanceof GameRecommendGridAdapter) {
            for (GameInfo game : ((GameRecommendGridAdapter) list.getAdapter()).getDataList()) {
                names.add(game.getName());
            }
        } else if (list != null && list.getAdapter() instanceof GameRecommendListAdapter) {
            for (GameInfo game : ((GameRecommendListAdapter) list.getAdapter()).getDataList()) {
                names.add(game.getName());
            }
        } else if (list != null && list.getAdapter() instanceof UserDetailAdapter) {
            for (DetailedUserInfo user : ((UserDetailAdapter) list.getAdapter()).getDataList()) {
                names.add(user.nickName);
            }
        } else if (list != null) {
            for (GroupRecommendInfo group : ((GroupListAdapter) list.getAdapter()).getDataList()) {
                names.add(group.tname);
            }
        }
        return names;
    }

    private static RecyclerView find(View view, Class<?> adapterClass) {
        // isInstance also matches subclasses; the search is depth-first, returning the first list
        // in child order.
        if (view instanceof RecyclerView && adapterClass.isInstance(((RecyclerView) view).getAdapter())) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i), adapterClass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
