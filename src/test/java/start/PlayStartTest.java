package start;

import static start.AppProcessRule.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import api.BroadcastApi;
import liveimpl.LiveGameRoomApiImpl;

import appserver.AppServerRule;
import appserver.GameGateway;
import appserver.State;

import app.contract.GameLauncher;
import app.res2.ServiceLocator;
import app.resources.ViewIds;

import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.gaming.GameActivity;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.service.GamingService;
import com.netease.android.cloudgame.gaming.service.GamingStatusService;
import com.netease.android.cloudgame.gaming.view.dialog.HangupSettingDialog;
import com.netease.android.cloudgame.gaming.view.menu.BallView;
import com.netease.android.cloudgame.gaming.view.notify.NoticeView;
import com.netease.android.cloudgame.gaming.view.dialog.GameConfirmDialog;
import com.netease.android.cloudgame.gaming.view.dialog.GameQueueResultDialog;
import com.netease.android.cloudgame.gaming.view.dialog.GameQuitRecommendGameDialog;
import com.netease.android.cloudgame.network.ApiUrls;
import com.netease.android.cloudgame.plugin.broadcast.activity.BroadcastTopicActivity;
import com.netease.android.cloudgame.plugin.game.activity.GameDetailActivity;
import com.netease.android.cloudgame.plugin.livegame.data.CreateRoomResp;
import com.netease.android.cloudgame.web.NWebView;
import com.netease.android.cloudgame.web.PageRouter;
import com.netease.android.cloudpc.R;
import com.netease.haima.HMPlayActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Jobs 41, 42, 47, 48, 50-54 reached from the app's start: queueing, a game still running on the main screen, the web
 * runner, the Haima player, picture-in-picture, hang-up and its report on return, in-game notices, quitting and its
 * recommendations, and the microphone.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox apart from the other tests' static state
public class PlayStartTest {
    @Rule
    public AppServerRule server = new AppServerRule();

    @Rule
    public AppProcessRule process = new AppProcessRule();

    /** Job 41: with every seat of the server taken, a confirmed start queues the player and shows the place in the queue, then in the queue float. */
    @Test
    public void fullServerQueuesTheStart() throws Exception {
        server.state().putGame("m1", "手机游戏", "mobile");
        Activity main = process.startToMain();
        String uid = server.signIn("13800138701");
        server.state().accountByUid(uid).freeTimeLeft = 60;
        server.state().seats = 0;
        server.state().queue.put("someone", "m1"); // one player waits already
        process.signIn(server);
        process.startPush();
        long end = System.currentTimeMillis() + 30_000; // the start steps wait a second between tries
        ServiceLocator.getService(GameLauncher.class).startGame((AppCompatActivity) main, "m1", "test", null);
        server.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof GameConfirmDialog);
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppProcessRule.tap(confirm, confirm.findViewById(R.id.primaryButton));
        while (!(ShadowDialog.getLatestDialog() instanceof GameQueueResultDialog) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        Dialog queue = ShadowDialog.getLatestDialog();
        assertTrue(queue instanceof GameQueueResultDialog);
        assertEquals(main.getString(R.string.gaming_queue_front_count, "2"),
                ((TextView) queue.findViewById(R.id.groupTitleText)).getText().toString());
        assertEquals("m1", server.state().queue.get(uid));
        AppProcessRule.checkScreen(queue.getWindow().getDecorView());

        // waiting outside the game: the queue float (overlay allowed) shows the place the server tells
        ShadowSettings.setCanDrawOverlays(true);
        AppProcessRule.tap(queue.getWindow().getDecorView(), queue.findViewById(ViewIds.formPrimaryButton));
        server.idleUntil(() -> floatText(R.id.queue_desc) != null);
        assertEquals(main.getString(R.string.gaming_metrics_queue_ranking, 2), floatText(R.id.queue_desc));
    }

    /** The text of the view id in a window the app added over other apps; null when there is none. */
    private static String floatText(int id) {
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            TextView text = window.findViewById(id);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return null;
    }

    /** Job 42: once signed in, the main screen's banner names the game still running; its exit button ends it on the server. */
    @Test
    public void runningGameBannerEndsTheGame() throws Exception {
        server.state().putGame("m1", "手机游戏", "mobile");
        Activity main = process.startToMain();
        String uid = server.signIn("13800138702");
        server.state().putSession(uid, "m1", "running");
        process.signIn(server);

        ViewGroup banner = main.findViewById(R.id.main_bottom_banner);
        TextView name = banner.findViewById(R.id.game_name);
        server.idleUntil(() -> name.getText().length() > 0);
        assertEquals("手机游戏", name.getText().toString());
        AppProcessRule.tap(main.getWindow().getDecorView(), banner.findViewById(R.id.action_btn));
        server.idleUntil(() -> server.state().sessions(uid).isEmpty());
        assertTrue(server.state().sessions(uid).isEmpty());
    }

    /** Job 42: with two games running, the banner's play button resumes the first on its session's gateway. */
    @Test
    public void runningGameBannerResumesTheGame() throws Exception {
        server.state().putGame("m1", "手机游戏", "mobile");
        server.state().putGame("p1", "电脑游戏", "pc");
        Activity main = process.startToMain();
        String uid = server.signIn("13800138715");
        server.state().accountByUid(uid).freeTimeLeft = 60;
        server.state().putSession(uid, "m1", "running");
        server.state().putSession(uid, "p1", "running");
        process.signIn(server);

        ViewGroup banner = main.findViewById(R.id.main_bottom_banner);
        TextView name = banner.findViewById(R.id.game_name);
        server.idleUntil(() -> name.getText().length() > 0);
        AppProcessRule.tap(main.getWindow().getDecorView(), banner.findViewById(R.id.play_btn));
        Intent resumed = playScreen(main);
        assertEquals(GameGateway.url(), ((RuntimeRequest) resumed.getSerializableExtra("request")).socketUrl);
        process.open(resumed);
        server.idleUntil(() -> GameGateway.answer("m1") != null); // the screen joined the running session
        assertTrue(GameGateway.answer("m1") != null);
    }

    /** Job 47: with the native cloud phone switched off on the server, a confirmed mobile game opens the web runner on run.html. */
    @Test
    public void webRunnerPlaysTheGameWhenNativeMobileIsOff() throws Exception {
        server.state().putGame("m1", "手机游戏", "mobile");
        server.state().putSetting("apk_native_impl", "native_mobile_switch", "0");
        Activity main = process.startToMain();
        server.state().accountByUid(server.signIn("13800138703")).freeTimeLeft = 60;

        Intent runner = confirmStart(main, "m1");
        assertEquals(GameActivity.LandscapeGameActivity.class.getName(), runner.getComponent().getClassName());
        Activity game = process.open(runner);
        String loaded = shadowOf(((NWebView) game.findViewById(ViewIds.webViewId)).getWebView()).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(ApiUrls.current.baseUrl + "/run.html?code=m1&layout=land&game_type=mobile&gw="));
        AppProcessRule.checkScreen(game.getWindow().getDecorView());
    }

    /**
     * Starts the game from the main screen and confirms it where asked (a PC game whose billing the
     * account's cache does not hold starts without); the play screen the start asks for.
     */
    private Intent confirmStart(Activity main, String gameCode) throws Exception {
        ServiceLocator.getService(GameLauncher.class).startGame((AppCompatActivity) main, gameCode, "test", null);
        return playScreen(main);
    }

    /** The play screen a start from the main screen asks for, confirmed where asked. */
    private Intent playScreen(Activity main) throws Exception {
        Intent next = null;
        Dialog confirmed = null;
        long end = System.currentTimeMillis() + 30_000; // the start steps wait a second between tries
        while (next == null && System.currentTimeMillis() < end) {
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest instanceof GameConfirmDialog && latest != confirmed) {
                AppProcessRule.tap(latest.getWindow().getDecorView(), latest.findViewById(R.id.primaryButton));
                confirmed = latest;
            }
            Intent started = shadowOf(main).getNextStartedActivity(); // screens asked for before the game started pass
            if (started != null && started.getComponent().getClassName().matches(".*\\.(RuntimeActivity|MobileActivity|GameActivity.*|HMPlayActivity)")) {
                next = started;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return next;
    }

    /** Job 48: a game the server runs in a Haima region opens the Haima player, whose session asks for its start and shows the cloud's answer. */
    @Test
    public void haimaRegionOpensTheHaimaPlayer() throws Exception {
        server.state().putGame("h1", "海马游戏", "mobile");
        server.state().gameRegions.put("h1", "hmy-local");
        Activity main = process.startToMain();
        server.state().accountByUid(server.signIn("13800138706")).freeTimeLeft = 60;
        List<String> notices = new CopyOnWriteArrayList<>();
        Object listener = new Object() {
            @Subscribe("notice")
            public void on(NoticeView.NoticeBuilder notice) throws Exception {
                Field title = NoticeView.NoticeBuilder.class.getDeclaredField("title");
                title.setAccessible(true);
                notices.add(String.valueOf(title.get(notice)));
            }
        };

        Intent player = confirmStart(main, "h1");
        assertEquals(HMPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("hmy-local", ((RuntimeRequest) player.getSerializableExtra("PARAM")).region);
        EventBuses.globalBus.register(listener);
        try {
            Activity game = process.open(player);
            server.idleUntil(() -> notices.stream().anyMatch(n -> n.contains("29054"))); // the stand-in has no cloud
            AppProcessRule.checkScreen(game.getWindow().getDecorView());
        } finally {
            EventBuses.globalBus.unregister(listener);
        }
    }

    /** Job 51: in a PC game that may be hung up, the menu's background switch shows the hang-up row; its dialog starts a hang-up within the time left. */
    @Test
    public void pcMenuStartsAHangUp() throws Exception {
        server.state().putGame("p1", "电脑游戏", "pc").put("can_hang_up", true);
        server.state().putSetting("PCgame_onhook", "max_time", "120");
        Activity main = process.startToMain();
        State.Account account = server.state().accountByUid(server.signIn("13800138707"));
        account.pcFreeTimeLeft = 60;
        account.hangUpLeftSeconds = 600;
        Activity game = process.open(confirmStart(main, "p1"));
        View root = game.getWindow().getDecorView();
        server.idleUntil(() -> RunningContexts.getRunningContext(game).getStats().isActive()); // the game's settings
        PlayScreenStartTest.passGuide(root);
        AppProcessRule.tap(root, find(root, BallView.class));

        AppProcessRule.tap(root, root.findViewById(R.id.menu_hangup_switch).findViewById(R.id.gaming_menu_switch_button));
        View hangUp = root.findViewById(R.id.menu_hangup_layout);
        server.idleUntil(() -> hangUp.getVisibility() == View.VISIBLE); // the menu is checked in PlayScreenStartTest
        AppProcessRule.tap(root, hangUp.findViewById(R.id.gaming_menu_switch_button));
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof HangupSettingDialog)
                .reduce((first, last) -> last).orElse(null); // its first-time prompt may lie over it
        assertTrue(dialog instanceof HangupSettingDialog);
        ((TextView) dialog.findViewById(R.id.gaming_hang_up_edit)).setText("5");
        View start = dialog.findViewById(R.id.gaming_hang_up_start_btn);
        server.idleUntil(start::isEnabled); // once the time left (10 minutes) is known
        AppProcessRule.checkScreen(dialog.getWindow().getDecorView());
        AppProcessRule.tap(dialog.getWindow().getDecorView(), start);
        server.idleUntil(() -> account.hangUpMinutes == 5);
        Dialog[] done = new Dialog[1]; // the success dialog (the setting dialog's prompts may come after it)
        server.idleUntil(() -> (done[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.hang_up_success_confirm) != null).findFirst().orElse(null)) != null);
        View success = done[0].getWindow().getDecorView();
        AppProcessRule.checkScreen(success);
        AppProcessRule.tap(success, success.findViewById(R.id.hang_up_success_confirm));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }

    /**
     * Job 51 on return: a PC game the player lets run on in the background (the menu's switch) hangs up once
     * its screen has let the stream go; away longer than the hang-up time left, the server closes it, and back
     * in the app the play screen tells so and closes.
     */
    @Test
    public void comingBackAfterAHangUpTellsWhatBecameOfIt() throws Exception {
        server.state().putGame("p2", "电脑游戏", "pc");
        Activity main = process.startToMain();
        String uid = server.signIn("13800138710");
        State.Account account = server.state().accountByUid(uid);
        account.pcFreeTimeLeft = 60;
        account.hangUpLeftSeconds = 5;
        Activity game = process.open(confirmStart(main, "p2"));
        GameSession session = RunningContexts.getRunningContext(game);
        server.idleUntil(() -> session.getStats().isActive() && GameGateway.answer("p2") != null); // settings in, stream up
        View root = game.getWindow().getDecorView();
        PlayScreenStartTest.passGuide(root);
        AppProcessRule.tap(root, find(root, BallView.class));
        AppProcessRule.tap(root, root.findViewById(R.id.menu_hangup_switch).findViewById(R.id.gaming_menu_switch_button));
        server.idleUntil(() -> session.getStats().isAllowHaltBackend()
                && "true".equals(String.valueOf(account.commonSettings.getOrDefault("p2", Map.of()).get("allow_halt_backend"))));

        InstrumentationRegistry.getInstrumentation().callActivityOnPause(game); // the player leaves the app
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15)); // the screen lets the stream go 15 s later
        server.idleUntil(() -> account.haltGame != null);
        assertEquals("p2", account.haltGame);
        Thread.sleep(15_000); // the screen counts the time away by the wall clock: it asks after 15 s away
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(game);
        server.idleUntil(() -> game.findViewById(ViewIds.notice_content) != null
                && ((TextView) game.findViewById(ViewIds.notice_content)).getText().toString().startsWith("由于您挂机太久没回来"));
        assertTrue(server.state().sessions(uid).isEmpty());
        AppProcessRule.checkScreen(game.findViewById(ViewIds.notice_container)); // the notice lies over the game and its menu
        AppProcessRule.tap(root, game.findViewById(ViewIds.notice_primary));
        assertTrue(game.isFinishing());
    }

    /**
     * Job 53, recommendations: quitting a game started after sign-in and played longer than five minutes
     * recommends three open live rooms of the game and the topics of posts on it; a topic opens its page and the
     * game ends.
     */
    @Test
    public void quittingALongGameRecommendsItsRoomsAndTopics() throws Exception {
        server.state().putGame("m5", "手机游戏", "mobile");
        Activity main = process.startToMain();
        for (String host : new String[] {"13800138711", "13800138712", "13800138713"}) {
            server.signIn(host);
            AtomicReference<CreateRoomResp> room = new AtomicReference<>();
            new LiveGameRoomApiImpl().createLiveRoom("房间" + host, 0, "m5", "欢迎", "", "", false, room::set, server::fail);
            server.await(room);
        }
        BroadcastFeedItem post = new BroadcastFeedItem();
        post.desc = "一起开荒";
        post.gameTagCode = "m5";
        post.topicList.add("开荒");
        AtomicReference<BroadcastFeedItem> published = new AtomicReference<>();
        ServiceLocator.getService("broadcast", BroadcastApi.class).publishBroadcast(post, published::set, server::fail);
        server.await(published);
        String uid = process.signIn(server, "13800138714");
        server.state().accountByUid(uid).freeTimeLeft = 60;
        process.startPush();
        Intent play = confirmStart(main, "m5");
        // the session runs from 400 s ago: the push channel tells the app so once the player is in
        server.state().sessions(uid).get(0).put("start_time", System.currentTimeMillis() / 1000 - 400);
        Activity game = process.open(play);
        GamingStatusService status = ServiceLocator.getService("gaming", GamingStatusService.class);
        server.idleUntil(() -> status.getPlayingInfo().getValue() != null);

        game.onBackPressed();
        server.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(ViewIds.roomList) != null);
        Dialog recommended = ShadowDialog.getLatestDialog();
        View shown = recommended.getWindow().getDecorView();
        assertEquals(3, ((RecyclerView) recommended.findViewById(ViewIds.roomList)).getAdapter().getItemCount());
        AppProcessRule.checkScreen(shown);
        AppProcessRule.tap(shown, ((RecyclerView) recommended.findViewById(ViewIds.topicList)).getChildAt(0));
        process.next(server, game, BroadcastTopicActivity.class);
        server.idleUntil(() -> game.isFinishing() && server.state().sessions(uid).isEmpty());
        assertTrue(server.state().sessions(uid).isEmpty());
    }

    /**
     * Job 53, recommended games: with the server's game recommendation on, quitting a PC game played longer than
     * five minutes from its menu recommends other games of the catalogue; a picked game opens its detail page and
     * the game ends.
     */
    @Test
    public void quittingALongGameFromTheMenuRecommendsOtherGames() throws Exception {
        server.state().putGame("p3", "电脑游戏", "pc");
        server.state().putGame("m6", "推荐游戏", "mobile");
        server.state().putSetting("exit_window", "game_recommend", "1");
        Activity main = process.startToMain();
        String uid = process.signIn(server, "13800138716");
        server.state().accountByUid(uid).pcFreeTimeLeft = 60;
        process.startPush();
        Intent play = confirmStart(main, "p3");
        server.state().sessions(uid).get(0).put("start_time", System.currentTimeMillis() / 1000 - 400);
        Activity game = process.open(play);
        GamingStatusService status = ServiceLocator.getService("gaming", GamingStatusService.class);
        server.idleUntil(() -> status.getPlayingInfo().getValue() != null
                && RunningContexts.getRunningContext(game).getStats().isActive());
        View root = game.getWindow().getDecorView();
        PlayScreenStartTest.passGuide(root);
        AppProcessRule.tap(root, find(root, BallView.class));
        server.idleUntil(() -> ServiceLocator.getService("gaming", GamingService.class).getRunningGameViewModel()
                .getQuitRecommendList().getValue() != null);

        AppProcessRule.tap(root, root.findViewById(R.id.menu_quit));
        Dialog recommended = ShadowDialog.getLatestDialog();
        assertTrue(recommended instanceof GameQuitRecommendGameDialog);
        View shown = recommended.getWindow().getDecorView();
        RecyclerView games = recommended.findViewById(R.id.listView);
        AppProcessRule.checkScreen(shown);
        assertEquals("推荐游戏", ((TextView) games.getChildAt(0).findViewById(R.id.titleText)).getText().toString());
        AppProcessRule.tap(shown, games.getChildAt(0));
        assertEquals("m6", process.next(server, game, GameDetailActivity.class).getIntent().getStringExtra("GAME_CODE"));
        server.idleUntil(() -> game.isFinishing() && server.state().sessions(uid).isEmpty());
        assertTrue(server.state().sessions(uid).isEmpty());
    }

    /** Job 52: a mobile game that loads slowly shows the server's loading tip in its play screen. */
    @Test
    public void slowLoadingGameShowsTheServerTip() throws Exception {
        server.state().putGame("m2", "手机游戏", "mobile");
        server.state().loadingPrompt = "高峰期排队较多，请耐心等待";
        Activity main = process.startToMain();
        server.state().accountByUid(server.signIn("13800138708")).freeTimeLeft = 60;
        Activity game = process.open(confirmStart(main, "m2"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        server.idleUntil(() -> {
            TextView text = game.findViewById(ViewIds.loading_text);
            return text != null && "高峰期排队较多，请耐心等待".contentEquals(text.getText());
        });
        AppProcessRule.checkScreen(game.getWindow().getDecorView());
    }

    /** Job 53: back in a mobile game asks whether to quit; quitting ends the game on the server and closes the play screen. */
    @Test
    public void backInTheGameQuitsIt() throws Exception {
        server.state().putGame("m3", "手机游戏", "mobile");
        Activity main = process.startToMain();
        String uid = server.signIn("13800138709");
        server.state().accountByUid(uid).freeTimeLeft = 60;
        Activity game = process.open(confirmStart(main, "m3"));

        game.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        assertEquals(1, server.state().sessions(uid).size());
        TextView quitButton = quit.findViewById(android.R.id.button1); // the button the quit dialog gives its quit action
        assertEquals(game.getString(R.string.primary_quit), quitButton.getText().toString());
        AppProcessRule.checkScreen(quit.getWindow().getDecorView());
        AppProcessRule.tap(quit.getWindow().getDecorView(), quitButton);
        server.idleUntil(game::isFinishing);
        assertTrue(server.state().sessions(uid).isEmpty());
    }

    /** Job 50: a game page opened from a link asks for picture-in-picture; the game shrinks to it and hides its overlays. */
    @Test
    public void gamePageGoesPictureInPicture() throws Exception {
        server.state().putSetting("apk_native_impl", "native_mobile_switch", "0");
        Activity main = process.startToMain();
        server.signIn("13800138704");
        shadowOf(main.getPackageManager()).setSystemFeature("android.software.picture_in_picture", true);

        PageRouter.openUrlInGame(main, ApiUrls.current.baseUrl + "/run.html?code=m1");
        GameActivity game = (GameActivity) process.open(shadowOf(main).getNextStartedActivity());
        NWebView page = game.findViewById(ViewIds.webViewId);
        page.get().invokeAsync("enterPip", "", 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isInPictureInPictureMode());
        game.onPictureInPictureModeChanged(true, game.getResources().getConfiguration()); // as the system reports it
        ViewGroup content = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(View.GONE, content.getChildAt(1).getVisibility());
        game.onPictureInPictureModeChanged(false, game.getResources().getConfiguration());
        assertEquals(View.VISIBLE, content.getChildAt(1).getVisibility());
    }

    /** Job 54: the game page turns the microphone on (permission given); the relay unmutes the stream and tells the page it is on. */
    @Test
    public void gamePageTurnsTheMicrophoneOn() throws Exception {
        server.state().putSetting("apk_native_impl", "native_mobile_switch", "0");
        Activity main = process.startToMain();
        server.signIn("13800138705");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        PageRouter.openUrlInGame(main, ApiUrls.current.baseUrl + "/run.html?code=m1");
        Activity game = process.open(shadowOf(main).getNextStartedActivity());
        NWebView page = game.findViewById(ViewIds.webViewId);
        page.get().message("4", "{\"op\":\"unmuteMic\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:window.NCGJsBridge.onMessage('cg_mic_state','unmuted')", shadowOf(page.getWebView()).getLastLoadedUrl());
    }

    /** Job 51: a hang-up time typed with spaces around it (the check trims them) starts the hang-up too. */
    @Test
    public void hangUpTimeWithSpacesStarts() throws Exception {
        server.state().putGame("p1", "电脑游戏", "pc").put("can_hang_up", true);
        server.state().putSetting("PCgame_onhook", "max_time", "120");
        Activity main = process.startToMain();
        State.Account account = server.state().accountByUid(server.signIn("13800138707"));
        account.pcFreeTimeLeft = 60;
        account.hangUpLeftSeconds = 600;
        Activity game = process.open(confirmStart(main, "p1"));
        View root = game.getWindow().getDecorView();
        server.idleUntil(() -> RunningContexts.getRunningContext(game).getStats().isActive());
        PlayScreenStartTest.passGuide(root);
        AppProcessRule.tap(root, find(root, BallView.class));
        AppProcessRule.tap(root, root.findViewById(R.id.menu_hangup_switch).findViewById(R.id.gaming_menu_switch_button));
        View hangUp = root.findViewById(R.id.menu_hangup_layout);
        server.idleUntil(() -> hangUp.getVisibility() == View.VISIBLE);
        AppProcessRule.tap(root, hangUp.findViewById(R.id.gaming_menu_switch_button));
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof HangupSettingDialog)
                .reduce((first, last) -> last).orElse(null);
        ((TextView) dialog.findViewById(R.id.gaming_hang_up_edit)).setText(" 5 ");
        View start = dialog.findViewById(R.id.gaming_hang_up_start_btn);
        server.idleUntil(start::isEnabled);
        AppProcessRule.tap(dialog.getWindow().getDecorView(), start);
        server.idleUntil(() -> account.hangUpMinutes == 5);
    }
}
