package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppProcessRule.checkScreen;
import static start.AppProcessRule.layout;
import static start.AppProcessRule.tap;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import api.BroadcastApi;
import app.res2.ServiceLocator;
import app.image.ImageJobsTest;
import appserver.AppServerRule;
import appserver.SheetMusicPaths;

import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem;
import com.netease.android.cloudgame.api.broadcast.model.Link;
import com.netease.android.cloudgame.fragment.AbstractMainUIFragment.FragmentId;
import com.netease.android.cloudgame.plugin.broadcast.activity.BroadcastFeedDetailActivity;
import com.netease.android.cloudgame.plugin.broadcast.activity.BroadcastPublishActivity;
import com.netease.android.cloudgame.plugin.broadcast.activity.BroadcastTopicActivity;
import com.netease.android.cloudgame.plugin.broadcast.adapter.BroadcastFeedAdapter;
import com.netease.android.cloudgame.plugin.broadcast.model.BroadcastRecommendListResponse;
import com.netease.android.cloudgame.plugin.export.data.ImageInfo;
import com.netease.android.cloudgame.plugin.image.viewer.ImageViewerActivity;
import com.netease.android.cloudgame.plugin.image.viewer.NormalImagePreviewAdapter;
import com.netease.android.cloudgame.plugin.broadcast.dialog.CommentDialog;
import com.netease.android.cloudpc.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import router.Router;
import span.LinkSpan;

/** The broadcast screens reached from the app's main screen: the Live tab's feed, and the screens the feed's buttons open by their routes. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox apart from the other tests' static state
public class BroadcastStartTest {
    @Rule
    public AppServerRule server = new AppServerRule();

    @Rule
    public AppProcessRule process = new AppProcessRule();

    private Activity mainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = process.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        tap(screen.getWindow().getDecorView(), screen.findViewById(R.id.enhance_privacy_agree));
        return process.follow(shadowOf(screen).getNextStartedActivity());
    }

    private BroadcastFeedItem publish(String desc, String topic) throws InterruptedException {
        BroadcastFeedItem post = new BroadcastFeedItem();
        post.desc = desc;
        post.topicList.add(topic);
        return publish(post);
    }

    private BroadcastFeedItem publish(BroadcastFeedItem post) throws InterruptedException {
        AtomicReference<BroadcastFeedItem> published = new AtomicReference<>();
        ServiceLocator.getService("broadcast", BroadcastApi.class).publishBroadcast(post, published::set, server::fail);
        server.await(published);
        return published.get();
    }

    /** Job 98: the Live tab's social page opens on its broadcast tab, which lists the recommended posts newest first. */
    @Test
    public void liveTabBroadcastPageListsTheFeed() throws Exception {
        Activity main = mainScreen();
        server.signIn("13800138098");
        publish("morning walk", "travel");
        publish("evening tea", "food");
        publish("lake view", "travel");
        publish("city night", "food");
        View root = broadcastPage(main);
        // the recommended topics row comes after the third post
        runUntil(() -> feed(root).size() == 4 && root.findViewById(R.id.recommend_topic_recycler_view) != null);
        assertEquals(Arrays.asList("city night", "lake view", "evening tea", "morning walk"), feed(root));
        String edited = ((TextView) root.findViewById(R.id.edit_time)).getText().toString(); // the post's time, in seconds
        assertTrue(edited, edited.endsWith(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())));
        checkScreen(root);
    }

    /** Job 98: a like tapped on a row of the Live tab's feed likes the post on the server, and the row counts it. */
    @Test
    public void likeTappedOnAFeedRowCountsOnTheRow() throws Exception {
        Activity main = mainScreen();
        server.signIn("13800138097");
        process.signIn(server);
        publish("lake view", "travel");
        View root = broadcastPage(main);
        runUntil(() -> feed(root).size() == 1);
        tap(root, row(root, "lake view").findViewById(R.id.like));
        runUntil(() -> AppProcessRule.layout(root) != null && "1".contentEquals(((TextView) row(root, "lake view").findViewById(R.id.like_count)).getText()));
        assertEquals("1", ((TextView) row(root, "lake view").findViewById(R.id.like_count)).getText().toString());
    }

    /** Job 98: a post's link shows as a link on its row of the Live tab's feed, though another of its links is not in its text. */
    @Test
    public void feedRowShowsThePostsLinkWhenAnotherIsNotInItsText() throws Exception {
        Activity main = mainScreen();
        server.signIn("13800138096");
        BroadcastFeedItem post = new BroadcastFeedItem();
        post.desc = "read docs[https://docs.example.com] today";
        for (String[] link : new String[][]{{"gone", "https://gone.example.com"}, {"docs", "https://docs.example.com"}}) {
            Link l = new Link();
            l.title = link[0];
            l.url = link[1];
            post.linkList.add(l);
        }
        publish(post);
        View root = broadcastPage(main);
        runUntil(() -> feed(root).size() == 1);
        TextView desc = row(root, "read").findViewById(R.id.desc_view);
        LinkSpan[] links = new SpannableString(desc.getText()).getSpans(0, desc.getText().length(), LinkSpan.class);
        assertEquals(1, links.length);
        assertEquals("https://docs.example.com", links[0].url);
        assertEquals("read \uFFFCdocs today", desc.getText().toString()); // the link's icon, then its whole title
    }

    /** Job 102 on the Live tab: the author's own post is deleted from its more button's menu and leaves the feed. */
    @Test
    public void ownPostIsDeletedFromTheLiveTabsFeed() throws Exception {
        Activity main = mainScreen();
        server.signIn("13800138103");
        process.signIn(server);
        publish("old news", "travel");
        publish("by the sea", "travel");
        View root = broadcastPage(main);
        runUntil(() -> feed(root).size() == 2);
        swipeUp(AppProcessRule.findList(root, BroadcastFeedAdapter.class)); // past the end: no next page, its footer shows
        String noMore = main.getString(R.string.game_list_no_more);
        runUntil(() -> feed(root) != null && shown(root, noMore));
        assertTrue(shown(root, noMore));
        delete(root, "old news");
        runUntil(() -> feed(root).size() == 1);
        assertEquals(Collections.singletonList("by the sea"), feed(root));
        assertTrue(shown(root, "by the sea"));
    }

    /** A finger's swipe up over the list. */
    private static void swipeUp(View list) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 1200, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 16 * i, MotionEvent.ACTION_MOVE, 500, 1200 - 60 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 500, 600, 0));
    }

    /** A view under root shows the text. */
    private static boolean shown(View root, String text) {
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return !views.isEmpty();
    }

    /** The feed row that shows the text. */
    private static View row(View root, String text) {
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        View row = views.get(0);
        while (row.findViewById(R.id.more) == null) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Deletes the post of that text from its row's more button's menu. */
    private static void delete(View root, String text) throws InterruptedException {
        tap(root, row(root, text).findViewById(R.id.more));
        runUntil(() -> ShadowDialog.getLatestDialog() != null);
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        checkScreen(menu);
        ArrayList<View> delete = new ArrayList<>();
        menu.findViewsWithText(delete, "删除", View.FIND_VIEWS_WITH_TEXT);
        tap(menu, delete.get(0));
    }

    /** Job 100: a post tapped in the Live tab's feed opens its detail page with its comments; its like button likes it. */
    @Test
    public void feedPostOpensItsDetailWithCommentsAndLike() throws Exception {
        Activity main = mainScreen();
        server.signIn("13800138100");
        String feedId = publish("summit view", "travel").id;
        AtomicReference<Object> comment = new AtomicReference<>();
        ServiceLocator.getService("broadcast", BroadcastApi.class).sendComment(feedId, "great view", null, comment::set, server::fail);
        server.await(comment);
        View root = broadcastPage(main);
        runUntil(() -> feed(root).size() == 1);
        BroadcastFeedDetailActivity detail = detail(main, root, "summit view");
        assertEquals(feedId, detail.getIntent().getStringExtra("FEED_ID"));
        View page = detail.getWindow().getDecorView();
        ArrayList<View> comments = new ArrayList<>();
        runUntil(() -> {
            page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            page.layout(0, 0, 1080, 2000);
            page.findViewsWithText(comments, "great view", View.FIND_VIEWS_WITH_TEXT);
            return !comments.isEmpty();
        });
        assertEquals(1, comments.size());
        View row = (View) comments.get(0).getParent(); // the comment's row
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), ((TextView) row.findViewById(R.id.detailView)).getText().toString()); // its day
        checkScreen(page);

        tap(page, detail.getViewBinding().backButton); // the like button
        runUntil(() -> detail.getViewBinding().backButton.isSelected());
        assertTrue(detail.getViewBinding().backButton.isSelected());
        AtomicReference<BroadcastFeedItem> liked = new AtomicReference<>();
        ServiceLocator.getService("broadcast", BroadcastApi.class).getFeedDetail(feedId, liked::set, server::fail);
        runUntil(() -> liked.get() != null);
        assertEquals(1, liked.get().likeCount);

        tap(page, detail.getViewBinding().dividerView); // the comment bar opens the comment box
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof CommentDialog);
        View box = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) box.findViewById(R.id.input)).setText("so high"); // typed: the send button shows
        checkScreen(box);
    }

    /** Job 100: the detail page, made again when the device turns, lists its comment once. */
    @Test
    public void feedDetailTurnedListsItsComments() throws Exception {
        Activity main = mainScreen();
        server.signIn("13800138105");
        String feedId = publish("summit view", "travel").id;
        AtomicReference<Object> comment = new AtomicReference<>();
        ServiceLocator.getService("broadcast", BroadcastApi.class).sendComment(feedId, "great view", null, comment::set, server::fail);
        server.await(comment);
        View root = broadcastPage(main);
        runUntil(() -> feed(root).size() == 1);
        detail(main, root, "summit view");
        ActivityController<? extends Activity> screen = opened.get(opened.size() - 1); // the detail page
        RuntimeEnvironment.setQualifiers("+land"); // the device turns: the page is made again
        View page = screen.configurationChange().visible().get().getWindow().getDecorView(); // the new page, shown
        ArrayList<View> comments = new ArrayList<>();
        runUntil(() -> {
            page.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
            page.layout(0, 0, 2000, 1080);
            comments.clear();
            page.findViewsWithText(comments, "great view", View.FIND_VIEWS_WITH_TEXT);
            return !comments.isEmpty();
        });
        assertEquals(1, comments.size());
    }

    /**
     * Job 100 with a shared sheet (as the sheet tool shares it) and a shared cloud PC: each post, tapped in the Live
     * tab's feed, opens its detail page with its card, the cloud PC's with its first-start tip.
     */
    @Test
    @Config(qualifiers = "w1080dp-h2000dp") // the window as large as AppProcessRule lays screens out: the feed shows both posts
    public void sheetAndCloudPcPostsOpenTheirDetailWithTheirCards() throws Exception {
        server.state().putSetting("cloudpc_share", "first_start_tips", "点这里启动");
        Activity main = mainScreen();
        String uid = server.signIn("13800138104");
        BroadcastFeedItem sheet = new BroadcastFeedItem();
        sheet.type = BroadcastFeedItem.Type.GY.ordinal();
        sheet.contentType = BroadcastFeedItem.ContentType.Image.type;
        sheet.gyMusicSheetId = SheetMusicPaths.publish(server.state(), uid, "小星星", "[{\"index\":0,\"notes\":[1]}]");
        sheet.desc = "my sheet";
        publish(sheet);
        BroadcastFeedItem pc = new BroadcastFeedItem();
        pc.type = BroadcastFeedItem.Type.SHARE_PC.ordinal();
        pc.desc = "my pc";
        pc.gameTagName = "desktop";
        publish(pc);
        for (String[] post : new String[][]{{"my sheet", "《小星星》", "弹奏"}, {"my pc", "desktop", "点这里启动"}}) {
            View root = broadcastPage(main);
            runUntil(() -> feed(root).size() == 2);
            checkScreen(root);
            View page = detail(main, root, post[0]).getWindow().getDecorView();
            runUntil(() -> layout(page) != null && shown(page, post[1]) && shown(page, post[2]));
            assertTrue(post[1], shown(page, post[1]));
            assertTrue(post[2], shown(page, post[2]));
            checkScreen(page);
        }
    }

    /** The detail page of the post that shows the text, tapped in the Live tab's feed. */
    private BroadcastFeedDetailActivity detail(Activity main, View root, String text) throws Exception {
        ArrayList<View> post = new ArrayList<>();
        root.findViewsWithText(post, text, View.FIND_VIEWS_WITH_TEXT);
        tap(root, post.get(0));
        AtomicReference<Intent> next = new AtomicReference<>();
        runUntil(() -> next.get() != null || (next.getAndSet(started(main, BroadcastFeedDetailActivity.class)) == null && next.get() != null));
        // With the Live tab's feed shown, idling the main looper (as showing the page does) never ends here: the main
        // screen, covered by the page, shows its Game tab first.
        TabLayout tabs = main.findViewById(R.id.tab_footer);
        tabs.selectTab(tabs.getTabAt(FragmentId.GAME.ordinal()));
        return (BroadcastFeedDetailActivity) open(next.get());
    }

    /** Job 142: the second picture of a post with two, tapped in the Live tab's feed, opens the image viewer on it, both pictures in it. */
    @Test
    public void feedPictureOpensTheImageViewerOnIt() throws Exception {
        Activity main = mainScreen();
        server.signIn("13800138142");
        BroadcastFeedItem post = new BroadcastFeedItem();
        post.desc = "two views";
        post.contentType = BroadcastFeedItem.ContentType.Image.type;
        for (String name : new String[]{"east.png", "west.png"}) {
            String url = System.getProperty("cloudgame.server") + "/files/" + name;
            post.imageList.add(url);
            post.imageInfoList.add(new ImageInfo(null, url, null, url, 0, 0));
        }
        AtomicReference<BroadcastFeedItem> published = new AtomicReference<>();
        ServiceLocator.getService("broadcast", BroadcastApi.class).publishBroadcast(post, published::set, server::fail);
        server.await(published);
        View root = broadcastPage(main);
        runUntil(() -> feed(root).size() == 1 && ((RecyclerView) root.findViewById(R.id.cgb_item_feed_image_list)).getChildCount() == 2);
        tap(root, ((RecyclerView) root.findViewById(R.id.cgb_item_feed_image_list)).getChildAt(1));
        AtomicReference<Intent> next = new AtomicReference<>();
        runUntil(() -> next.get() != null || (next.getAndSet(started(main, ImageViewerActivity.class)) == null && next.get() != null));
        TabLayout tabs = main.findViewById(R.id.tab_footer); // the feed's refresh never lets the looper idle (see job 100)
        tabs.selectTab(tabs.getTabAt(FragmentId.GAME.ordinal()));
        Activity viewer = open(next.get());

        ViewPager pager = AppProcessRule.layout(viewer.getWindow().getDecorView()).findViewById(R.id.viewPager);
        NormalImagePreviewAdapter pages = (NormalImagePreviewAdapter) pager.getAdapter();
        assertEquals(2, pages.getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(post.imageList.get(1), ((ImageInfo) pages.getCurrentView().getTag(R.id.tag_image_info)).getUrl());
        checkScreen(viewer.getWindow().getDecorView());
    }

    /** The main screen's Live tab on its social page, whose first tab is the broadcast feed. */
    private static View broadcastPage(Activity main) throws InterruptedException {
        TabLayout tabs = main.findViewById(R.id.tab_footer);
        View root = main.getWindow().getDecorView();
        tap(root, tabs.getTabAt(FragmentId.LIVE.ordinal()).view);
        runUntil(() -> main.findViewById(R.id.live_tab) != null);
        TabLayout pages = main.findViewById(R.id.live_tab);
        tap(root, pages.getTabAt(1).view);
        return root;
    }

    /** The posts' texts of the Live tab's feed, once laid out. */
    private static List<String> feed(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2000);
        RecyclerView list = AppProcessRule.findList(root, BroadcastFeedAdapter.class);
        List<String> texts = new ArrayList<>();
        if (list != null) {
            for (BroadcastFeedItem item : ((BroadcastFeedAdapter) list.getAdapter()).getFeedList()) {
                if (item.desc != null) {
                    texts.add(item.desc);
                }
            }
        }
        return texts;
    }

    /** Job 101: a feed's topic opens the topic page, whose hot and newest tabs list that topic's posts. */
    @Test
    public void topicPageListsTheTopicsPostsInBothTabs() throws Exception {
        Activity main = mainScreen();
        server.signIn("13800138101");
        publish("on the road", "travel");
        publish("other news", "food");
        publish("by the sea", "travel");

        Router.getInstance().build("/broadcast/BroadcastTopicActivity")
                .withString("TOPIC_CONTENT", "travel").withString("LOG_SOURCE", "recommend").navigation(main);
        Activity topic = open(started(main, BroadcastTopicActivity.class));
        assertEquals(BroadcastTopicActivity.class, topic.getClass());
        assertEquals("#travel#", ((TextView) topic.findViewById(R.id.floatingTitleBar).findViewById(R.id.titleTv)).getText().toString());

        TabLayout tabs = topic.findViewById(R.id.tabLayout);
        View root = topic.getWindow().getDecorView();
        runUntil(() -> posts(root, 0).size() == 2);
        assertEquals(Arrays.asList("by the sea", "on the road"), posts(root, 0));
        checkScreen(root);
        tap(root, ((ViewGroup) tabs.getChildAt(0)).getChildAt(1));
        runUntil(() -> posts(root, 1).size() == 2);
        assertEquals(Arrays.asList("by the sea", "on the road"), posts(root, 1));
    }

    /** Job 101's newest tab: a like tapped on a post with pictures counts on its row, whose pictures stay as they were. */
    @Test
    public void likeOnTheTopicsNewestTabKeepsThePostsPictures() throws Exception {
        Activity main = mainScreen();
        server.signIn("13800138106");
        process.signIn(server);
        BroadcastFeedItem post = new BroadcastFeedItem();
        post.desc = "two views";
        post.contentType = BroadcastFeedItem.ContentType.Image.type;
        post.topicList.add("travel");
        for (String name : new String[]{"east.png", "west.png"}) {
            String url = System.getProperty("cloudgame.server") + "/files/" + name;
            post.imageList.add(url);
            post.imageInfoList.add(new ImageInfo(null, url, null, url, 0, 0));
        }
        publish(post);
        Router.getInstance().build("/broadcast/BroadcastTopicActivity")
                .withString("TOPIC_CONTENT", "travel").withString("LOG_SOURCE", "recommend").navigation(main);
        View root = open(started(main, BroadcastTopicActivity.class)).getWindow().getDecorView();
        tap(root, ((ViewGroup) ((TabLayout) root.findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(1));
        View newest = ((ViewPager) root.findViewById(R.id.viewPager)).getChildAt(1);
        int[] at = new int[2];
        runUntil(() -> {
            if (posts(root, 1).size() != 1) {
                return false;
            }
            root.draw(new Canvas(Bitmap.createBitmap(1080, 2000, Bitmap.Config.ARGB_8888))); // the pager scrolls as it draws
            newest.getLocationInWindow(at);
            return at[0] == 0 && ((RecyclerView) row(newest, "two views").findViewById(R.id.cgb_item_feed_image_list)).getChildCount() == 2;
        });
        View picture = ((RecyclerView) row(newest, "two views").findViewById(R.id.cgb_item_feed_image_list)).getChildAt(0);
        tap(root, row(newest, "two views").findViewById(R.id.like));
        runUntil(() -> layout(root) != null && "1".contentEquals(((TextView) row(newest, "two views").findViewById(R.id.like_count)).getText()));
        assertEquals("1", ((TextView) row(newest, "two views").findViewById(R.id.like_count)).getText().toString());
        assertSame(picture, ((RecyclerView) row(newest, "two views").findViewById(R.id.cgb_item_feed_image_list)).getChildAt(0));
    }

    /** Job 102: the author's own post on the topic page is deleted from its more button's menu and leaves the list and the server. */
    @Test
    public void ownPostIsDeletedFromItsMenu() throws Exception {
        Activity main = mainScreen();
        server.signIn("13800138102");
        process.signIn(server);
        publish("old news", "travel");
        publish("by the sea", "travel");
        Router.getInstance().build("/broadcast/BroadcastTopicActivity")
                .withString("TOPIC_CONTENT", "travel").withString("LOG_SOURCE", "recommend").navigation(main);
        View root = open(started(main, BroadcastTopicActivity.class)).getWindow().getDecorView();
        runUntil(() -> posts(root, 0).size() == 2);

        delete(root, "old news");
        runUntil(() -> posts(root, 0).size() == 1);
        assertEquals(Collections.singletonList("by the sea"), posts(root, 0));
        AtomicReference<BroadcastRecommendListResponse> feed = new AtomicReference<>();
        ServiceLocator.getService("broadcast", BroadcastApi.class).loadRecommendFeeds(2, Collections.emptyList(), 0, feed::set, server::fail);
        runUntil(() -> feed.get() != null); // the topic page's spinners keep the looper busy
        assertEquals(1, feed.get().dataList.size());
    }

    /**
     * Job 99: the publish screen, opened into a topic, publishes the text typed, a second topic picked from its topic
     * sheet and the two pictures picked from the gallery (job 141: uploaded to the server, each decoded on its own worker
     * thread at once) and closes; the post is on the server's feed.
     */
    @Test
    public void publishScreenPublishesThePostIntoItsTopic() throws Throwable {
        Activity main = mainScreen();
        server.signIn("13800138099");
        publish("other news", "food");
        Router.getInstance().build("/broadcast/BroadcastPublishActivity")
                .withString("PRE_SELECTED_TOPIC_CONTENT", "travel").navigation(main);
        Activity publish = open(started(main, BroadcastPublishActivity.class));
        assertEquals(BroadcastPublishActivity.class, publish.getClass());
        EditText input = publish.findViewById(R.id.inputView);
        assertEquals("#travel#", input.getText().toString().trim());
        checkScreen(publish.getWindow().getDecorView());

        tap(publish.getWindow().getDecorView(), publish.findViewById(R.id.fourthImage)); // the topic button: its sheet lists the topics
        runUntil(() -> ShadowDialog.getLatestDialog() != null && shown(layout(ShadowDialog.getLatestDialog().getWindow().getDecorView()), "#food#"));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> food = new ArrayList<>();
        sheet.findViewsWithText(food, "#food#", View.FIND_VIEWS_WITH_TEXT);
        tap(sheet, food.get(0));
        assertEquals("#travel# #food#", input.getText().toString().trim());
        input.append("by the lake");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(ImageJobsTest.Images.class, MediaStore.AUTHORITY);
        pickPicture(publish, "lake.png");
        pickPicture(publish, "hill.png");
        tap(publish.getWindow().getDecorView(), publish.findViewById(R.id.publishButton));
        server.idleUntil(publish::isFinishing);
        assertTrue(publish.isFinishing());

        AtomicReference<BroadcastRecommendListResponse> feed = new AtomicReference<>();
        ServiceLocator.getService("broadcast", BroadcastApi.class).loadRecommendFeeds(2, Collections.emptyList(), 0, feed::set, server::fail);
        server.await(feed);
        assertEquals(2, feed.get().dataList.size());
        assertEquals("#travel# #food#  by the lake", feed.get().dataList.get(0).desc); // the topic comes with its trailing space
        assertEquals(Arrays.asList("travel", "food"), feed.get().dataList.get(0).topicList);
        assertEquals(2, server.state().uploads.size());
        List<String> served = new ArrayList<>();
        for (String uploaded : server.state().uploads.keySet()) {
            served.add(System.getProperty("cloudgame.server") + "/files/" + uploaded);
        }
        assertEquals(new HashSet<>(served), new HashSet<>(feed.get().dataList.get(0).imageList));
    }

    /** The picture button opens the gallery (job 141), which shows the device's one picture, a new one of that name; it is picked and confirmed. */
    private void pickPicture(Activity publish, String name) throws Exception {
        File picture = new File(publish.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageJobsTest.Images.picture = picture.getPath();
        tap(publish.getWindow().getDecorView(), publish.findViewById(R.id.thirdImage));
        Intent galleryIntent = shadowOf(publish).getNextStartedActivityForResult().intent;
        Activity gallery = open(galleryIntent);
        View root = gallery.getWindow().getDecorView();
        RecyclerView grid = gallery.findViewById(R.id.tipsView);
        server.idleUntil(() -> ((RecyclerView) layout(grid)).getChildCount() == 1);
        checkScreen(root);
        tap(root, grid.getChildAt(0).findViewById(R.id.switch_view)); // picks the picture
        tap(root, gallery.findViewById(R.id.button)); // and confirms it
        shadowOf(publish).receiveResult(galleryIntent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    }

    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<? extends Activity> screen : opened) {
            screen.pause().stop().destroy();
        }
    }

    /**
     * Starts the screen [next] names and shows it. Not followed further: after earlier test classes in this sandbox, the
     * app may open its sign-in screen on its own meanwhile.
     */
    private Activity open(Intent next) throws Exception {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        opened.add(screen);
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /** The intent that opened [screen] from [from], past any other screen started before it. */
    private static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && !screen.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    /**
     * Runs the main looper's tasks one at a time until done holds, for up to 10 seconds: the lists'
     * refresh spinners animate without end, so the looper is never idle.
     */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            Thread.sleep(10);
        }
    }

    /** The posts' texts of the topic page's feed list on tab [page], once laid out. */
    private static List<String> posts(View root, int page) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2000);
        List<String> texts = new ArrayList<>();
        androidx.viewpager.widget.ViewPager pager = root.findViewById(R.id.viewPager);
        if (pager.getChildCount() > page) {
            RecyclerView list = pager.getChildAt(page).findViewById(R.id.refreshRecyclerView);
            for (BroadcastFeedItem item : ((BroadcastFeedAdapter) list.getAdapter()).getFeedList()) {
                if (item.desc != null) {
                    texts.add(item.desc);
                }
            }
        }
        return texts;
    }
}
