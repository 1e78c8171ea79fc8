package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.netease.android.cloud.push.AwakePushJobService;
import com.netease.android.cloud.push.CGPushClientReceiver;
import com.netease.android.cloud.push.PushService;
import com.netease.android.cloudgame.api.push.data.ResponseAuth;
import com.netease.android.cloudgame.api.push.data.ResponseGetStatus;
import com.netease.android.cloudgame.api.push.data.ResponseMessage;
import com.netease.android.cloudgame.api.push.data.ResponseUserFollow;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.export.data.PushRequest;
import com.netease.android.cloudgame.plugin.export.data.ResponseResult;
import com.netease.android.cloudgame.plugin.export.interfaces.IUIPushService;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;

import com.netease.push.utils.NotifyMessage;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.activityresult.ApplicationHolder;
import app.contract.UserInfoService;
import com.netease.android.cloudgame.plugin.account.AccountPlugin;
import com.netease.android.cloudgame.utils.StorageUtil;
import app.res2.ServiceLocator;
import appserver.AppServerRule;
import appserver.AppServer;
import appserver.PushServer;
import appserver.State;
import kotlin.Unit;
import push.PushPlugin;

/**
 * The app's push long connection (job 128): the push service, bound as the system binds it, opens
 * the socket with the signed-in account's uid and token, and what the server sends reaches the
 * app's listeners through the service's binder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class PushJobsTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    /** The plugin registry outlives a test: take out what this test put in. */
    @After
    public void unregisterPlugins() {
        ServiceLocator.INSTANCE.unregister("account"); // it leaves the push service as it goes
        ServiceLocator.INSTANCE.unregister("push");
        ServiceLocator.INSTANCE.unregister("report");
    }

    private final List<Object> received = new CopyOnWriteArrayList<>();

    /** Starts the push service for the signed-in user as UiPushServiceImpl asks the system to. */
    private IUIPushService startPush() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationHolder.setApplication(app); // as CloudGameApplication does first thing
        PushService service = Robolectric.buildService(PushService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushService.class), service.onBind(null));
        ServiceLocator.INSTANCE.unregister("push"); // the registry outlives a test
        ServiceLocator.INSTANCE.register("push", PushPlugin.class);
        IUIPushService push = ServiceLocator.getService("push", IUIPushService.class);
        push.addListener((data, type) -> received.add(data));
        push.pausePush();
        Intent started = shadowOf(app).getNextStartedService();
        service.onStartCommand(started, 0, 1);
        runUntil(push::isRunning);
        return push;
    }

    /** Runs the main looper and the clock (the socket sends its auth a moment after it opens) until done. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private <T> T firstReceived(Class<T> type) throws InterruptedException {
        runUntil(() -> received.stream().anyMatch(type::isInstance));
        return type.cast(received.stream().filter(type::isInstance).findFirst().orElseThrow());
    }

    @Test
    public void signedInSocketForwardsServerMessages() throws Exception {
        String uid = server.signIn("13800000001");
        server.state().putSession(uid, "g_mc", "running");
        IUIPushService push = startPush();
        assertTrue(push.isRunning());
        assertTrue(received.get(0) instanceof ResponseAuth);

        // A request's result comes back with its id; other results reach the request's callback.
        push.onPushInfo(new PushRequest("get_status"));
        assertEquals("g_mc", firstReceived(ResponseGetStatus.class).playing.gameCode);
        AtomicReference<ResponseResult> answered = new AtomicReference<>();
        push.onPushInfo(new PushRequest("heartbeat", result -> {
            answered.set(result);
            return Unit.INSTANCE;
        }));
        runUntil(() -> answered.get() != null);
        assertEquals(0, answered.get().code);

        PushServer.push(uid, "user_follow", AppServer.obj("user_id", "u2", "relation", 1, "total_fans", 7));
        assertEquals(7, firstReceived(ResponseUserFollow.class).totalFans);
    }

    /** A message for the message centre also shows as a system notification (job 129). */
    @Test
    public void messagePushShowsANotification() throws Exception {
        String uid = server.signIn("13800000003");
        startPush();
        PushServer.push(uid, "message", AppServer.obj("unread_count", 1, "message",
                AppServer.obj("id", "m1", "title", "活动提醒", "content", "新活动开始了", "is_native_notification", true)));
        assertEquals(1, firstReceived(ResponseMessage.class).unreadCount);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        runUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("message", shown.getChannelId());
        assertEquals("活动提醒", shadowOf(shown).getContentTitle().toString());
    }

    /**
     * The user's logs are pulled on request (job 147): the app asks the server, the server pushes
     * upload_log with a token, and the app posts the user's log files with it.
     */
    @Test
    public void pulledUserLogsReachTheServer() throws Exception {
        String uid = server.signIn("13800000004");
        startPush();
        Files.writeString(new File(StorageUtil.getUserLogDir(uid, true), "app.log").toPath(), "started\n");
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class); // as the app registers it before account
        ServiceLocator.INSTANCE.register("account", AccountPlugin.class);
        ServiceLocator.getService(UserInfoService.class).triggerPullUserLogs(0);
        Map<String, String> uploaded = server.state().accountByUid(uid).uploadedLogs;
        runUntil(() -> uploaded.containsKey("app.log"));
        assertEquals("started\n", uploaded.get("app.log"));
    }

    /** Logs pulled for a past range are the files of its days, not those of later days (job 147). */
    @Test
    public void pulledLogsOfAPastRangeLeaveOutLaterDays() throws Exception {
        String uid = server.signIn("13800000006");
        startPush();
        long day = 86_400_000L, now = System.currentTimeMillis();
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US); // as Logger.init names the files
        File dir = StorageUtil.getUserLogDir(uid, true);
        File older = new File(dir, "CloudGame_" + dayFormat.format(new Date(now - 3 * day)) + ".log");
        Files.writeString(older.toPath(), "older\n");
        assertTrue(older.setLastModified(now - 3 * day));
        File today = new File(dir, "CloudGame_" + dayFormat.format(new Date(now)) + ".log");
        Files.writeString(today.toPath(), "today\n");
        State.Account account = server.state().accountByUid(uid);
        synchronized (server.state()) {
            account.logToken = "t1";
        }
        PushServer.push(uid, "upload_log", AppServer.obj("user_id", uid, "start_time", (now - 4 * day) / 1000,
                "end_time", (now - 2 * day) / 1000, "network", 0, "token", "t1"));
        // The app logs how many files it sends before it sends them all in one loop: wait for that many.
        runUntil(() -> !ShadowLog.getLogsForTag("LogUploader").isEmpty());
        int sent = Integer.parseInt(ShadowLog.getLogsForTag("LogUploader").get(0).msg.split(" ")[1]);
        runUntil(() -> account.uploadedLogs.size() == sent);
        assertEquals("older\n", account.uploadedLogs.get(older.getName()));
        assertFalse(account.uploadedLogs.containsKey(today.getName()));
    }

    /** A vendor (NGPush) notification message shows with the app's push icon (job 130). */
    @Test
    public void vendorPushMessageShowsWithThePushIcon() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class); // the receiver reports the show
        new CGPushClientReceiver().onReceiveNotifyMessage(app, new NotifyMessage("niepush", "新消息", "好友上线了", "{}"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(PushIconRes.altIconRes, shown.getSmallIcon().getResId());
        assertEquals("新消息", shadowOf(shown).getContentTitle().toString());
    }

    @Test
    public void parserDropsUnknownOrBrokenMessages() {
        assertNull(PushResponseParser.INSTANCE.parse("not json"));
        assertNull(PushResponseParser.INSTANCE.parse("{\"op\":\"Toast\"}"));
        assertTrue(PushResponseParser.INSTANCE.parse("{\"op\":\"result\",\"data\":{\"req_op\":\"auth\"}}") instanceof ResponseAuth);
        assertFalse(PushResponseParser.INSTANCE.parse("{\"op\":\"result\"}") instanceof ResponseAuth);
    }

    /** A run of the keep-alive job is over when it returns, signed in too: a run left open holds back the next. */
    @Test
    public void keepAliveJobRunEndsOnReturn() throws Exception {
        server.signIn("13800000005");
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication());
        assertFalse(Robolectric.buildService(AwakePushJobService.class).create().get().onStartJob(null));
    }
}
