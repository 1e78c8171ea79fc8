/*
 * Runs the video-record plugin under Robolectric with its neighbours replaced: Accounts keeps the
 * user's values in the static ACCOUNT map, and Gaming reports "g1" as the running game. setUp
 * registers these with the permission, report and videorecord plugins in ServiceLocator and starts
 * a local HTTP server that plays the cloud's file server. Each test fetches the RecordView2
 * service and selects the native platform for a game. It then drives clips through the list view,
 * the presenter's download queue or a second platform selection. tearDown destroys that service,
 * unregisters the plugins and stops the server.
 */
package videorecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.activityresult.ApplicationHolder;
import app.activityresult.PermissionPlugin;
import app.contract.UserInfoService;
import app.plugin.spi.ContextPluginComponent;
import app.res2.PluginBase;
import app.res2.ServiceLocator;
import app.videorecord.ext.RecordStateHolder;
import app.videorecord.ext.TaskInfo;
import app.videorecord.ui.DownloadStatusListener;
import app.videorecord.ui.RecordPresenter;
import app.videorecord.ui.RecordView2;

import com.netease.android.cloudgame.api.videorecord.data.RecordDownloadStatus;
import com.netease.android.cloudgame.api.videorecord.data.RecordPlatform;
import com.netease.android.cloudgame.api.videorecord.view.RecordStubView;
import com.netease.android.cloudgame.db.AccountKey;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;
import com.netease.android.cloudgame.plugin.videorecord.view.RecordView;
import com.netease.android.cloudgame.utils.StorageUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import appserver.AppServerRule;
import recordevent.RecordShowEvent;
import recordevent.VideoMsgEvent;

/** Job 135: recorded clips of the running game are listed and downloaded into the app's download folder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class VideoRecordJobsTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    /** The account values the record service keeps (the account plugin's UserInfoService), here in a map. */
    static final Map<String, Object> ACCOUNT = new HashMap<>();

    /**
     * Calls on the UserInfoService proxy are split by name. Each save* call except saveAccountFlag
     * stores args[1] under args[0].toString() and returns null. load* calls and saveAccountFlag
     * return the stored value, or args[1] as the default when the key is absent. Any other method
     * returns null.
     */
    public static final class Accounts extends PluginBase {
        @Override
        public void install() {
            registerService(UserInfoService.class, Proxy.newProxyInstance(UserInfoService.class.getClassLoader(),
                    new Class<?>[]{UserInfoService.class}, (proxy, method, args) -> {
                        String name = method.getName();
                        if (name.startsWith("save") && !name.equals("saveAccountFlag")) {
                            ACCOUNT.put(args[0].toString(), args[1]);
                            return null;
                        }
                        return name.startsWith("load") || name.equals("saveAccountFlag")
                                ? ACCOUNT.getOrDefault(args[0].toString(), args[1]) : null;
                    }));
        }

        @Override
        public void uninstall() {
        }
    }

    /** The play session's component of the "gaming" plugin: its game is "g1". */
    public static final class Gaming extends PluginBase {
        @Override
        public void install() {
            // Only getDisplayName answers, with "g1", the same game the tests pass to
            // selectPlatform; every other method of the component returns null.
            registerService(ContextPluginComponent.class, Proxy.newProxyInstance(ContextPluginComponent.class.getClassLoader(),
                    new Class<?>[]{ContextPluginComponent.class}, (proxy, method, args) ->
                            method.getName().equals("getDisplayName") ? "g1" : null));
        }

        @Override
        public void uninstall() {
        }
    }

    private HttpServer clips;
    /**
     * The body returned for every known clip path; its length is both the size the test clips
     * declare and the length the server sends.
     */
    private final byte[] clip = "clip-bytes".getBytes();

    @Before
    public void setUp() throws Exception {
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication());
        ACCOUNT.clear();
        ACCOUNT.put(AccountKey.VIDEO_RECORD_ENABLE.toString(), true);
        ServiceLocator.INSTANCE.register("account", Accounts.class);
        ServiceLocator.INSTANCE.register("gaming", Gaming.class);
        ServiceLocator.INSTANCE.register("permission", PermissionPlugin.class);
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ServiceLocator.INSTANCE.register("videorecord", VideoRecordPlugin.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the cloud's file server that the clips are fetched from
        clips = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Paths starting with "/clip" (clip1.mp4, clip-a.mp4, clip5.mp4) get 200 and the bytes.
        // Anything else, such as /gone.mp4, gets 404 with -1 as length, which tells HttpServer to
        // send no body.
        clips.createContext("/", exchange -> {
            boolean known = exchange.getRequestURI().getPath().startsWith("/clip");
            exchange.sendResponseHeaders(known ? 200 : 404, known ? clip.length : -1);
            if (known) exchange.getResponseBody().write(clip);
            exchange.close();
        });
        clips.start();
    }

    @After
    public void tearDown() {
        // The service is destroyed while its plugin is still registered; the keys are then removed
        // in the reverse of their registration order.
        ServiceLocator.getService("videorecord", RecordView2.class).destroy();
        for (String key : new String[]{"videorecord", "report", "permission", "gaming", "account"}) {
            ServiceLocator.INSTANCE.unregister(key);
        }
        clips.stop(0);
    }

    private String url(String name) {
        return "http://127.0.0.1:" + clips.getAddress().getPort() + "/" + name;
    }

    @Test
    public void aClipIsListedAndDownloadedOnATap() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);
        // The stub sits at index 0 of the screen; after the show event the test expects a visible
        // RecordView at that index.
        screen.addView(new RecordStubView(activity));
        RecordView2 service = ServiceLocator.getService("videorecord", RecordView2.class);
        service.selectPlatform(RecordPlatform.NATIVE, "g1");

        // the record button of the play screen: the stub puts the list in its place and shows it
        EventBuses.globalBus.post(new RecordShowEvent(false, true, false));
        RecordView list = (RecordView) screen.getChildAt(0);
        assertEquals(View.VISIBLE, list.getVisibility());

        // Arguments are time, URL, size in bytes, file name, duration "12", empty cloud path and
        // type "mp4". The row appears asynchronously, so the test idles until the recycler has one
        // child.
        service.uploadRecord(System.currentTimeMillis(), url("clip1.mp4"), clip.length, "clip1.mp4", "12", "", "mp4");
        RecyclerView rows = list.findViewById(res.R.id.recycler_view);
        server.idleUntil(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();

        File saved = new File(StorageUtil.getDownloadDir(true), "clip1.mp4");
        // The file is awaited by its full length before its bytes are compared.
        server.idleUntil(() -> saved.exists() && saved.length() == clip.length);
        assertArrayEquals(clip, Files.readAllBytes(saved.toPath()));
        // The row's third child holds the status label, which must come to read 已保存 after the
        // download.
        server.idleUntil(() -> "已保存".contentEquals(((TextView) ((android.view.ViewGroup) rows.getChildAt(0)).getChildAt(2)).getText()));
        assertEquals("已保存", ((TextView) ((android.view.ViewGroup) rows.getChildAt(0)).getChildAt(2)).getText().toString());
    }

    /** A listener that keeps the statuses it hears. */
    static final class Statuses implements DownloadStatusListener {
        /**
         * Progress calls are not recorded, so each list holds only the state changes in the order
         * they were heard.
         */
        final List<String> heard = new ArrayList<>();

        @Override public void onComplete() { heard.add("complete"); }
        @Override public void onError(int code, String msg) { heard.add("error"); }
        @Override public void onPause() { heard.add("pause"); }
        @Override public void onProgress(int progress) { }
        @Override public void onResume() { heard.add("resume"); }
        @Override public void onReset() { heard.add("reset"); }
        @Override public void onStart() { heard.add("start"); }
        @Override public void onPending(RecordDownloadStatus status) { heard.add("pending"); }
    }

    @Test
    public void aSecondClipWaitsForTheRunningOneAndAMissingClipEndsInAnError() throws Exception {
        RecordView2 service = ServiceLocator.getService("videorecord", RecordView2.class);
        service.selectPlatform(RecordPlatform.NATIVE, "g1");
        RecordPresenter<RecordStateHolder> handler = service.getPresenter();
        // first points at /clip-a.mp4, which the server serves, and second at /gone.mp4, which
        // answers 404; both declare clip.length as their size.
        RecordStateHolder first = new RecordStateHolder(new TaskInfo(1, url("clip-a.mp4"), clip.length, "a.mp4", "3", "", "mp4"));
        RecordStateHolder second = new RecordStateHolder(new TaskInfo(2, url("gone.mp4"), clip.length, "b.mp4", "3", "", "mp4"));
        Statuses a = new Statuses();
        Statuses b = new Statuses();
        // Registering alone already stores both holders in the account's temporary video list,
        // which the next assertion reads through the Accounts map.
        handler.register(first, a);
        handler.register(second, b);
        // both wait to be downloaded, kept under the account for the next game start
        assertTrue(ACCOUNT.get(AccountKey.VIDEO_RECORD_TEMP_VIDEO_LIST.toString()).toString().contains("b.mp4"));

        handler.addDownloadTask(first, false);
        handler.addDownloadTask(second, false);
        // Right after both tasks are added, b has heard only "pending", because the second
        // download waits while the first runs.
        assertEquals(List.of("pending"), b.heard);
        server.idleUntil(() -> b.heard.contains("error"));
        // a hears start then complete, and b leaves pending only after that, starts, and ends in
        // error from the 404.
        assertEquals(List.of("start", "complete"), a.heard);
        assertEquals(List.of("pending", "start", "error"), b.heard);
        // the downloaded one is no longer kept; the failed one still is
        String kept = ACCOUNT.get(AccountKey.VIDEO_RECORD_TEMP_VIDEO_LIST.toString()).toString();
        assertTrue(kept.contains("b.mp4") && !kept.contains("a.mp4"));
    }

    private final List<VideoMsgEvent> clipsPosted = new ArrayList<>();

    @Subscribe("video_msg_received")
    public void on(VideoMsgEvent event) {
        clipsPosted.add(event);
    }

    @Test
    public void unfinishedClipsComeBackWhenTheSameGameStartsAgainOnly() {
        RecordView2 service = ServiceLocator.getService("videorecord", RecordView2.class);
        service.selectPlatform(RecordPlatform.NATIVE, "g1");
        // Task 5 has size 9, duration "7" and cloud path "/cloud/c5". It is registered before this
        // instance subscribes, so only events from the later platform selections are collected.
        service.getPresenter().register(new RecordStateHolder(new TaskInfo(5, url("clip5.mp4"), 9, "c5.mp4", "7", "/cloud/c5", "mp4")), new Statuses());
        EventBuses.globalBus.register(this);
        try {
            // the same game: the kept clip is listed again, as it was handed over
            service.selectPlatform(RecordPlatform.NATIVE, "g1");
            assertEquals(1, clipsPosted.size());
            VideoMsgEvent again = clipsPosted.get(0);
            // All seven fields are compared as one list, with time and size written as longs 5L
            // and 9L.
            assertEquals(List.of(5L, url("clip5.mp4"), 9L, "c5.mp4", "7", "/cloud/c5", "mp4"),
                    List.of(again.getTime(), again.getUrl(), again.getSize(), again.getName(), again.getDuration(), again.getCloudPath(), again.getType()));
            // another game: the kept clips are dropped
            service.selectPlatform(RecordPlatform.NATIVE, "g2");
            assertEquals(1, clipsPosted.size());
            assertEquals("", ACCOUNT.get(AccountKey.VIDEO_RECORD_TEMP_VIDEO_LIST.toString()));
        } finally {
            // Unregistering in finally keeps this instance off the global bus even when an
            // assertion fails.
            EventBuses.globalBus.unregister(this);
        }
    }
}
