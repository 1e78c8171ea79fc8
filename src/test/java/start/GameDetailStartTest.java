package start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import api.BroadcastApi;
import app.res2.ServiceLocator;
import appserver.AppServerRule;

import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem;
import com.netease.android.cloudgame.gaming.view.dialog.GameConfigTipsDialog;
import com.netease.android.cloudgame.gaming.view.dialog.GameConfirmDialog;
import com.netease.android.cloudgame.mediaplayer.video.CGVideoView;
import com.netease.android.cloudgame.plugin.account.view.RealNameDialog;
import com.netease.android.cloudgame.fragment.AbstractMainUIFragment.FragmentId;
import com.netease.android.cloudgame.plugin.game.activity.GameDetailActivity;
import com.netease.android.cloudgame.plugin.game.activity.GameDownloadTaskActivity;
import com.netease.android.cloudgame.plugin.game.activity.GameVideoFullScreenActivity;
import com.netease.android.cloudgame.plugin.game.service.DownloadGameService;
import com.netease.android.cloudgame.plugin.game.service.GameFileManager;
import com.netease.android.cloudgame.plugin.search.activity.SearchActivity;
import com.netease.android.cloudgame.plugin.game.dialog.GameOpenWechatNotifyDialog;
import com.netease.android.cloudpc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The game jobs from the app's start: the detail page of a game picked on the Game tab, its media and download, the Mine tab's games. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox apart from the other tests' static state
public class GameDetailStartTest {
    @Rule
    public AppServerRule server = new AppServerRule();

    @Rule
    public AppProcessRule process = new AppProcessRule();

    /** Job 90: the detail page shows the game as the server describes it. */
    @Test
    public void gamePickedOnGameTabOpensItsDetailPage() throws Exception {
        Map<String, Object> game = server.state().putGame("g1", "星海远征", "mobile");
        game.put("tag_code", "xinghai");
        game.put("introduction", "一段关于星海的冒险");
        game.put("developer", "星海工作室");
        game.put("detail_tabs", Arrays.asList("detail_info", "community"));
        View page = detailPage("g1", "星海远征");
        waitFor(() -> !shown(page, "一段关于星海的冒险").isEmpty());
        assertFalse(shown(page, "一段关于星海的冒险").isEmpty()); // the detail tab's introduction
        assertFalse(shown(page, "星海远征").isEmpty()); // the header's title
        assertEquals(1, shown(page, "星海工作室").size()); // the developer line
        AppProcessRule.checkScreen(page);

        server.signIn("13800138090"); // a post on the game: its topic is related to the game
        BroadcastFeedItem post = new BroadcastFeedItem();
        post.desc = "开荒记录";
        post.gameTagCode = "xinghai";
        post.topicList.add("星海攻略");
        AtomicReference<BroadcastFeedItem> published = new AtomicReference<>();
        ServiceLocator.getService("broadcast", BroadcastApi.class).publishBroadcast(post, published::set, server::fail);
        server.await(published);
        AppProcessRule.tap(page, shown(page, detail.getString(R.string.game_detail_tab_tip_broadcast)).get(0)); // the community tab
        waitFor(() -> layout(page).findViewById(R.id.related_topic_title) != null && !shown(page, "星海攻略").isEmpty());
        assertTrue(page.findViewById(R.id.related_topic_title).isShown()); // the related topics row
        AppProcessRule.checkScreen(page);
    }

    /** Job 106: a game's match tab with no rooms, matches, forecasts or playbacks shows its empty view, not a blank page. */
    @Test
    public void matchTabWithNothingShowsItsEmptyView() throws Exception {
        server.state().putGame("e1", "空赛季", "mobile").put("detail_tabs", Collections.singletonList("event"));
        View page = detailPage("e1", "空赛季");
        waitFor(() -> emptyViewShown(layout(page)));
        assertTrue(emptyViewShown(layout(page)));
    }

    /** Whether a state panel the match tab shows for an empty result (its statePanel) is shown. */
    private static boolean emptyViewShown(View view) {
        if (view.getId() == R.id.statePanel && view.isShown()) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (emptyViewShown(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Job 93: a game under reservation is reserved from its detail page's button, which then offers WeChat notice. */
    @Test
    public void gameUnderReservationIsReservedFromItsDetailPage() throws Exception {
        Map<String, Object> game = server.state().putGame("r1", "远航计划", "mobile");
        game.put("reservation_status", "under_reservation");
        game.put("whitelist_only", true); // only testers play it yet
        game.put("whitelist_tags", Collections.singletonList("tester"));
        server.state().putSetting("wechat", "reserve_to_wechat_novip", "免费领取##开服第一时间通知你##去关注");
        View page = detailPage("r1", "远航计划");
        assertEquals(1, shown(gameCard(main.getWindow().getDecorView(), "远航计划"), main.getString(R.string.reserve)).size()); // the card's button (GameActionButton)
        String uid = server.signIn("13800138093");

        ViewGroup button = page.findViewById(R.id.frameContainer);
        AppProcessRule.tap(page, button.getChildAt(0));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GameOpenWechatNotifyDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof GameOpenWechatNotifyDialog);
        assertTrue(offer.isShowing());
        assertEquals(Collections.singleton(uid), server.state().reservations.get("r1"));
        assertFalse(shown(offer.getWindow().getDecorView(), "开服第一时间通知你").isEmpty());
        AppProcessRule.checkScreen(offer.getWindow().getDecorView());
    }

    /**
     * Job 29: a game that needs the player's real name, started from its detail page, first asks a player not yet
     * verified for name and ID; the server takes them and the start goes on to its confirmation.
     */
    @Test
    public void gameNeedingRealNameAsksForItBeforeItStarts() throws Exception {
        server.state().putGame("n1", "实名游戏", "mobile").put("need_realname", true);
        View page = detailPage("n1", "实名游戏");
        String uid = server.signIn("13800138029");
        server.state().accountByUid(uid).freeTimeLeft = 60;

        AppProcessRule.tap(page, ((ViewGroup) page.findViewById(R.id.frameContainer)).getChildAt(0));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RealNameDialog);
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form instanceof RealNameDialog);
        AppProcessRule.checkScreen(form.getWindow().getDecorView());
        ((EditText) form.findViewById(R.id.nameEdt)).setText("张三");
        ((EditText) form.findViewById(R.id.idCardEdt)).setText("11010519491231002X");
        AppProcessRule.tap(form.getWindow().getDecorView(), form.findViewById(R.id.authBtn));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GameConfirmDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof GameConfirmDialog);
        AppProcessRule.checkScreen(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(server.state().accountByUid(uid).realNamed);
    }

    /** Job 39: an ultimate game started from its detail page after its free time shows the tips the server keeps for it; their close icon closes them. */
    @Test
    public void ultimateGameOverItsFreeTimeShowsItsTips() throws Exception {
        Map<String, Object> game = server.state().putGame("u1", "至尊远征", "mobile");
        game.put("is_ultimate", true);
        game.put("is_ultimate_limit_time", true);
        game.put("frame_tips", Map.of("description", "今日免费时长已用完"));
        View page = detailPage("u1", "至尊远征");
        server.signIn("13800138039");

        AppProcessRule.tap(page, ((ViewGroup) page.findViewById(R.id.frameContainer)).getChildAt(0));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GameConfigTipsDialog);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof GameConfigTipsDialog);
        assertFalse(shown(tips.getWindow().getDecorView(), "今日免费时长已用完").isEmpty());
        AppProcessRule.checkScreen(tips.getWindow().getDecorView());
        AppProcessRule.tap(tips.getWindow().getDecorView(), tips.findViewById(R.id.round_image));
        assertFalse(tips.isShowing());
    }

    /** Job 6: once signed in, the main screen's banner shows the game the server recommends; its close button turns recommendations off. */
    @Test
    public void recommendedGameBannerOnTheMainScreen() throws Exception {
        server.state().putGame("p1", "云海仙途", "mobile");
        server.state().mainPageRecommends.add(Map.of("game_code", "p1", "title", "云海仙途", "content", "新版本今日上线", "button_text", "去看看"));
        main = process.startToMain();
        String uid = process.signIn(server, "13800138006");
        process.startPush(); // the trigger waits for the signed-in push socket

        ViewGroup banners = main.findViewById(R.id.notice_bottom_banner);
        waitFor(() -> !shown(banners, "新版本今日上线").isEmpty());
        View banner = shown(banners, "新版本今日上线").get(0);
        while (banner.getParent() != banners) {
            banner = (View) banner.getParent();
        }
        assertFalse(shown(banner, "云海仙途").isEmpty());
        AppProcessRule.checkScreen(main.getWindow().getDecorView());
        AppProcessRule.tap(main.getWindow().getDecorView(), banner.findViewById(R.id.close_btn));
        server.idleUntil(() -> server.state().recommendsDisliked.contains(uid));
        assertTrue(server.state().recommendsDisliked.contains(uid));
        assertTrue(shown(banners, "新版本今日上线").isEmpty());
    }

    /** Job 91: the first of the detail page's videos opens full screen from its media row, and the full-screen player shows that video. */
    @Test
    public void detailPageVideoOpensFullScreen() throws Exception {
        Map<String, Object> game = server.state().putGame("v1", "极光赛道", "mobile");
        game.put("tag_code", "jiguang"); // the detail tab asks for its media by the game's tag
        game.put("videos", Arrays.asList("http://127.0.0.1/videos/v1.mp4", "http://127.0.0.1/videos/v2.mp4"));
        View page = detailPage("v1", "极光赛道");
        waitFor(() -> layout(page).findViewById(R.id.videoContainer) != null);
        View first = page.findViewById(R.id.videoContainer);
        View video = AppProcessRule.find((View) first.getParent(), CGVideoView.class); // the first row's own video
        AppProcessRule.tap(page, first);
        Activity player = process.follow(next(detail));
        assertTrue(player instanceof GameVideoFullScreenActivity);
        waitFor(() -> video.getContext() == player);
        assertSame(player, video.getContext()); // the detail page's video moved into the player
        AppProcessRule.checkScreen(player.getWindow().getDecorView());
    }

    /**
     * Job 92: a game offered for download is downloaded from its detail page's button into the app's own storage,
     * and the Mine tab's download entry lists it ready to start.
     */
    @Test
    public void gameDownloadedFromItsDetailPageIsListedUnderMine() throws Exception {
        Map<String, Object> game = server.state().putGame("d1", "晨曦牧场", "mobile");
        game.put("status", "download");
        byte[] apk = new byte[50_000];
        Arrays.fill(apk, (byte) 7);
        server.state().putPackage("d1", "com.example.ranch", apk);
        String url = (String) ((Map<?, ?>) game.get("game_download_info")).get("url");
        View page = detailPage("d1", "晨曦牧场");
        ViewGroup button = page.findViewById(R.id.frameContainer);
        waitFor(() -> button.getChildCount() > 0);
        AppProcessRule.tap(page, button.getChildAt(0));
        DownloadGameService downloads = ServiceLocator.getService("game", DownloadGameService.class);
        waitFor(() -> downloads.isGameDownloaded(url));
        assertArrayEquals(apk, Files.readAllBytes(GameFileManager.INSTANCE.finalFile(url).toPath()));

        server.signIn("13800138092"); // the Mine tab shows its rows to a signed-in user
        View entry = mineTab().findViewById(R.id.download_manage);
        AppProcessRule.tap(main.getWindow().getDecorView(), entry);
        Activity tasks = process.follow(next(main));
        assertTrue(tasks instanceof GameDownloadTaskActivity);
        View list = tasks.getWindow().getDecorView();
        waitFor(() -> !shown(list, "晨曦牧场").isEmpty());
        assertFalse(shown(list, "晨曦牧场").isEmpty());
        assertFalse(shown(list, tasks.getString(R.string.game_start_local)).isEmpty());
        AppProcessRule.checkScreen(list);
    }

    /** Job 95: the Mine tab shows the games the user played, latest first, and games to try next. */
    @Test
    public void mineTabShowsPlayHistoryAndGuessLike() throws Exception {
        server.state().putGame("h1", "山海旅人", "pc");
        server.state().putGame("h2", "云端棋局", "pc");
        server.state().putGame("h3", "潮汐之歌", "mobile");
        main = process.startToMain();
        String uid = server.signIn("13800138095");
        server.state().putSession(uid, "h1", "stopped");
        server.state().putSession(uid, "h2", "stopped");

        View mine = mineTab();
        RecyclerView history = mine.findViewById(R.id.play_history_rv);
        RecyclerView guess = mine.findViewById(R.id.play_guess_you_like_rv);
        waitFor(() -> history.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("云端棋局", "山海旅人"), names(history));
        waitFor(() -> guess.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("山海旅人", "云端棋局", "潮汐之歌"), names(guess)); // the catalogue's games to try
    }

    /**
     * Jobs 96, 97: the Game tab shows the server's text banner and notice; a tap on its search bar opens the search screen, a tap
     * on a hot search searches that game and a tap on its result opens its detail page; back on the empty input, the
     * history's clear button clears the history the search left.
     */
    @Test
    public void searchBarFindsAGameByItsHotSearch() throws Exception {
        server.state().putGame("s1", "星海远征", "mobile");
        server.state().putGame("s2", "潮汐之歌", "mobile");
        server.state().putGame("s3", "星光农场", "pc");
        server.state().homeTextItems.add(Map.of("id", "t1", "title", "新游上线", "sub_title", "今日开服", "marker", "热"));
        server.state().homeNotices.add("今晚十点停服维护");
        main = process.startToMain();
        waitFor(() -> !shown(main.getWindow().getDecorView(), "新游上线").isEmpty() && !shown(main.getWindow().getDecorView(), "今晚十点停服维护").isEmpty());
        assertFalse(shown(main.getWindow().getDecorView(), "新游上线").isEmpty()); // the Game tab's text banner
        assertFalse(shown(main.getWindow().getDecorView(), "今晚十点停服维护").isEmpty()); // its notice line
        AppProcessRule.checkScreen(main.getWindow().getDecorView());
        AppProcessRule.tap(main.getWindow().getDecorView(), main.findViewById(R.id.search_tv));
        Activity search = process.next(server, main, SearchActivity.class);
        View page = search.getWindow().getDecorView();
        ViewGroup hot = search.findViewById(R.id.grid_layout);
        waitFor(() -> hot.getChildCount() == 3);
        AppProcessRule.checkScreen(page);
        AppProcessRule.tap(page, hot.getChildAt(2)); // the third hot search
        EditText input = search.findViewById(R.id.search_input);
        waitFor(() -> input.getText().length() > 0);
        assertEquals("星光农场", input.getText().toString());
        waitFor(() -> !shown(search.findViewById(R.id.search_result), "星光农场").isEmpty());
        AppProcessRule.checkScreen(page);
        AppProcessRule.tap(page, shown(search.findViewById(R.id.search_result), "星光农场").get(0)); // the result's name
        assertEquals("s3", process.next(server, search, GameDetailActivity.class).getIntent().getStringExtra("GAME_CODE"));

        input.setText("");
        waitFor(() -> !shown(search.findViewById(R.id.search_history), "星光农场").isEmpty());
        AppProcessRule.checkScreen(page);
        AppProcessRule.tap(page, search.findViewById(R.id.tags_icon)); // the history's clear button
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", input.getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.search_history).getVisibility());
    }

    private Activity main;
    private Activity detail;

    /** Starts the app to its main screen and opens the detail page of the game its Game tab shows in a row. */
    private View detailPage(String gameCode, String name) throws Exception {
        server.state().putRecommendation(null, "model1", "本周热门", gameCode);
        main = process.startToMain();
        TabLayout tabs = main.findViewById(R.id.tab_footer);
        tabs.selectTab(tabs.getTabAt(0)); // the Game tab
        waitFor(() -> gameCard(main.getWindow().getDecorView(), name) != null);
        AppProcessRule.checkScreen(main.getWindow().getDecorView());
        AppProcessRule.tap(main.getWindow().getDecorView(), gameCard(main.getWindow().getDecorView(), name));
        detail = process.follow(shadowOf(main).getNextStartedActivity());
        assertTrue(detail instanceof GameDetailActivity);
        return detail.getWindow().getDecorView();
    }

    /** The main screen's Mine tab, shown and laid out. */
    private View mineTab() throws InterruptedException {
        TabLayout tabs = main.findViewById(R.id.tab_footer);
        tabs.selectTab(tabs.getTabAt(FragmentId.MINE.ordinal()));
        View root = main.getWindow().getDecorView();
        waitFor(() -> layout(root).findViewById(R.id.play_history_rv) != null);
        return root;
    }

    /** The next screen the given one starts (a route's navigation is posted to the main thread). */
    private Intent next(Activity from) throws InterruptedException {
        AtomicReference<Intent> started = new AtomicReference<>();
        waitFor(() -> started.get() != null || (started.getAndSet(shadowOf(from).getNextStartedActivity()) == null && started.get() != null));
        return started.get();
    }

    /** The game names a row of game cards shows, in order. */
    private static List<String> names(RecyclerView row) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < row.getAdapter().getItemCount(); i++) {
            row.scrollToPosition(i);
            layout(row);
            names.add(((TextView) row.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.gameName)).getText().toString());
        }
        return names;
    }

    /** Runs the main looper until done holds, for up to 30 seconds (the main screen loads several pages first). */
    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3 && !done.getAsBoolean(); i++) {
            server.idleUntil(done);
        }
    }

    private static View layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2400);
        return root;
    }

    /** The shown text views whose text holds the given text, once the page is laid out. */
    private static ArrayList<View> shown(View root, String text) {
        layout(root);
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.removeIf(v -> !(v instanceof TextView) || v.getVisibility() != View.VISIBLE);
        return views;
    }

    /** The clickable card around the game's name in the Game tab's recommendation rows (not the search bar's hint). */
    private static View gameCard(View root, String name) {
        for (View view : shown(root, name)) {
            View card = view;
            while (card.getParent() instanceof View && !card.hasOnClickListeners()) {
                card = (View) card.getParent();
            }
            for (View v = card; v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v.getParent() instanceof RecyclerView) {
                    return card;
                }
            }
        }
        return null;
    }
}
