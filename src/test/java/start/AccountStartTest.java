/*
 * Drives the app in Robolectric from its launcher through account flows: SMS sign-in leading to
 * setting a password, push notifications opening their messages, and the Mine tab's counts and
 * free time. Each test begins with process.startToMain, acts through taps on laid-out views, and
 * waits with server.idleUntil for asynchronous results. Each screen the app starts is opened with
 * process.next, and AppProcessRule.checkScreen runs on the screens reached. The tests set up and
 * read back account state on the server rule, while the process rule resets the app's static state
 * around each test.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppProcessRule.find;
import static start.AppProcessRule.layout;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import android.view.View;
import android.widget.EditText;

import java.util.concurrent.atomic.AtomicReference;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.fragment.app.FragmentActivity;

import appserver.AppServer;
import appserver.AppServerRule;
import appserver.PushServer;
import appserver.State;
import app.res2.ServiceLocator;
import app.social.FollowApi;

import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.db.CacheDataBase;
import com.netease.android.cloudgame.fragment.AbstractMainUIFragment.FragmentId;
import com.netease.android.cloudgame.network.ApiUrls;
import com.netease.android.cloudgame.plugin.account.activity.LoginActivity;
import com.netease.android.cloudgame.plugin.account.activity.MessageDetailActivity;
import com.netease.android.cloudgame.plugin.account.activity.SetPasswordActivity;
import com.netease.android.cloudgame.plugin.account.fragment.LoginInputMobileFragment;
import com.netease.android.cloudgame.plugin.account.fragment.LoginInputSmsFragment;
import com.netease.android.cloudgame.plugin.account.fragment.SetPasswordInputNewPasswordFragment;
import com.netease.android.cloudgame.plugin.account.fragment.SetPasswordInputSmsCodeFragment;
import com.netease.android.cloudgame.web.NWebView;
import com.netease.android.cloudgame.web.WebViewFullScreenActivity;
import com.netease.pushclient.PushClientReceiver;
import com.netease.android.cloudpc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** Jobs 27, 37, 129 and 130 reached from the app's start, the way the program reaches it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox apart from the other tests' static state
public class AccountStartTest {
    /**
     * Holds the server's accounts and session, which tests change directly (pushState, free time)
     * and wait on.
     */
    @Rule
    public AppServerRule server = new AppServerRule();

    /**
     * Starts and tears down the app process and its static state for each test, and records every
     * screen it opens.
     */
    @Rule
    public AppProcessRule process = new AppProcessRule();

    /**
     * Job 27: a phone signed in by SMS code that has no password is taken to set one; its SMS code
     * verified, the page the server names for the new password opens.
     */
    @Test
    public void smsSignInWithoutPasswordSetsOneAfterAVerifiedCode() throws Exception {
        Activity main = process.startToMain();
        TabLayout tabs = main.findViewById(R.id.tab_footer);
        View root = main.getWindow().getDecorView();
        // The tab index comes from the FragmentId ordinal, so this relies on the footer's tabs
        // being in the enum's order.
        AppProcessRule.tap(root, tabs.getTabAt(FragmentId.MINE.ordinal()).view);
        // layout(root) is needed before the lookup because a pager only makes its pages when laid
        // out.
        server.idleUntil(() -> layout(root).findViewById(R.id.login_btn) != null);
        AppProcessRule.tap(root, (View) root.findViewById(R.id.login_btn).getParent()); // the signed-out card
        // Waits for a LoginActivity intent among the screens started from main, skipping any
        // others started meanwhile.
        FragmentActivity login = (FragmentActivity) process.next(server, main, LoginActivity.class);

        // page returns null until the nav host is attached, so the instanceof check also covers
        // that case.
        server.idleUntil(() -> page(login, R.id.login_nav_host) instanceof LoginInputMobileFragment);
        View screen = login.getWindow().getDecorView();
        View mobile = page(login, R.id.login_nav_host).requireView();
        AppProcessRule.checkScreen(screen);
        ((EditText) mobile.findViewById(R.id.loginInputEdit)).setText("13800138270");
        AppProcessRule.tap(screen, mobile.findViewById(R.id.switchImage)); // agrees to the privacy terms
        // The wait below proves this tap moves the nav host on to the SMS code page.
        AppProcessRule.tap(screen, mobile.findViewById(R.id.agreeSwitch));
        server.idleUntil(() -> page(login, R.id.login_nav_host) instanceof LoginInputSmsFragment);
        EditText smsCode = page(login, R.id.login_nav_host).requireView().findViewById(R.id.switchInputEdit);
        server.idleUntil(() -> smsCode.length() > 0); // the code the server sent is filled in
        TextView resend = page(login, R.id.login_nav_host).requireView().findViewById(R.id.rememberSwitch);
        // The label must be a run of digits followed by fixed text, so an unstarted countdown
        // fails here.
        assertTrue(resend.getText().toString().matches("\\d+秒后重新获取")); // the sent code's resend counts its seconds down
        AppProcessRule.checkScreen(screen);
        // Must run before the tap below, because that tap starts the login screen's own sign-in,
        // which binds the push service and would sign out again if a crash were recorded.
        process.prepareSignIn();
        AppProcessRule.tap(screen, page(login, R.id.login_nav_host).requireView().findViewById(R.id.autoLoginSwitch));
        // An account with no password makes the login screen start SetPasswordActivity instead of
        // finishing.
        FragmentActivity setPassword = (FragmentActivity) process.next(server, login, SetPasswordActivity.class);

        // This screen hosts its steps in fragmentContainer, which page reads as a nav host like
        // the login one.
        server.idleUntil(() -> page(setPassword, R.id.fragmentContainer) instanceof SetPasswordInputSmsCodeFragment);
        View passwordScreen = setPassword.getWindow().getDecorView();
        View sms = page(setPassword, R.id.fragmentContainer).requireView();
        AppProcessRule.checkScreen(passwordScreen);
        AppProcessRule.tap(passwordScreen, sms.findViewById(R.id.rightSwitch)); // sends a code
        EditText code = sms.findViewById(R.id.inputField);
        server.idleUntil(() -> code.length() > 0);
        AppProcessRule.tap(passwordScreen, sms.findViewById(R.id.switchButton)); // verifies it
        // Only a verified code moves the container on to the new-password page.
        server.idleUntil(() -> page(setPassword, R.id.fragmentContainer) instanceof SetPasswordInputNewPasswordFragment);
        AppProcessRule.checkScreen(passwordScreen);
        NWebView web = find(page(setPassword, R.id.fragmentContainer).requireView(), NWebView.class);
        // The URL carries the country code 86 and the phone typed on the first page, so a
        // different number would fail this check.
        assertEquals(ApiUrls.getWebBaseUrl() + "/#/setpassword?ct_code=86&phone=13800138270",
                shadowOf(web.getWebView()).getLastLoadedUrl());
    }

    /**
     * Job 37: a notification stored on the device (this version stores none itself) opens from a push
     * whose jump link names the detail screen; it shows the stored title and body, whose link opens.
     */
    @Test
    public void pushLinkOpensTheStoredNotification() throws Exception {
        Activity main = process.startToMain();
        // Signs in both the server session and the app, and returns the uid that keys the cache
        // database and the pushes.
        String uid = process.signIn(server, "13800138370");
        // Push can start only after sign-in, because prepareSignIn creates the service that
        // startPush drives. The row written next into this uid's cache holds the title and an HTML
        // body with a link.
        process.startPush();
        CacheDataBase.Companion.getOrCreate(main, uid).getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO table_account_push_notify (msg_id, msg_content, msg_time, msg_local_flag) VALUES (?, ?, ?, 0)",
                new Object[]{"m37", "{\"title\":\"维护公告\",\"content\":\"详见<a href='https://example.invalid/n'>公告</a>\"}", 1L});
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The jump link's Notify_Id is m37, the msg_id of the stored row, so the detail screen
        // reads that row.
        PushServer.push(uid, "message", AppServer.obj("unread_count", 1, "message", AppServer.obj(
                "id", "m37", "title", "维护公告", "content", "详见公告", "is_native_notification", true,
                "jump_link", "cloudgaming://app/account/MessageDetailActivity?Notify_Id=m37")));
        server.idleUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        // Opens the intent saved in the notification's PendingIntent, as a tap on it would.
        process.open(shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent());
        // The route's screen is started from main, so the wait reads main's started activities.
        Activity detail = process.next(server, main, MessageDetailActivity.class);
        AppProcessRule.checkScreen(detail.getWindow().getDecorView());

        assertEquals("维护公告", ((TextView) detail.findViewById(R.id.thirdText)).getText().toString());
        TextView body = detail.findViewById(R.id.firstText);
        // The HTML tags are gone from the shown text, and the link survives as a clickable span
        // that the next line clicks.
        assertEquals("详见公告", body.getText().toString());
        ((Spanned) body.getText()).getSpans(0, body.length(), ClickableSpan.class)[0].onClick(body);
        // Clicking the span starts a screen whose URL extra is the href from the stored body.
        assertEquals("https://example.invalid/n", shadowOf(detail).getNextStartedActivity().getStringExtra("URL"));
    }

    /** Job 129: of two pushed messages' notifications, the older one tapped opens its own message, not the newer one. */
    @Test
    public void eachMessageNotificationOpensItsOwnMessage() throws Exception {
        Activity main = process.startToMain();
        String uid = process.signIn(server, "13800138129");
        process.startPush();
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        for (String id : new String[]{"m1", "m2"}) {
            // Without a jump_link, the notification's tap opens the message page by id, as checked
            // below.
            PushServer.push(uid, "message", AppServer.obj("unread_count", 1, "message", AppServer.obj(
                    "id", id, "title", "通知" + id, "content", "内容", "is_native_notification", true)));
            // Each push waits for its own notification (1, then 2) before the next, so m1's is
            // posted first and stays distinct from m2's.
            int posted = id.equals("m1") ? 1 : 2;
            server.idleUntil(() -> shadowOf(manager).getAllNotifications().size() == posted);
        }
        // The notification is picked by its title rather than by list position, so the check does
        // not depend on the order in the list.
        Notification older = shadowOf(manager).getAllNotifications().stream()
                .filter(n -> "通知m1".equals(shadowOf(n).getContentTitle().toString())).findFirst().get();
        process.open(shadowOf(older.contentIntent).getSavedIntent());
        Activity page = process.next(server, main, WebViewFullScreenActivity.class);
        AppProcessRule.checkScreen(page.getWindow().getDecorView());
        // m1's page, not m2's, proves each notification keeps its own message id.
        assertEquals(ApiUrls.getWebBaseUrl() + "/index.html#/message/m1", page.getIntent().getStringExtra("Url"));
    }

    /**
     * Job 130: the vendor push's new token, broadcast to the app, binds the account; its message shows a notification
     * that, tapped, opens the message its pass-through data names.
     */
    @Test
    public void vendorPushBindsTheTokenAndOpensItsMessage() throws Exception {
        Activity main = process.startToMain();
        String uid = process.signIn(server, "13800138130");
        // Waits for the binding the sign-in itself makes before the reset, so that the reset is
        // not overwritten later.
        server.idleUntil(() -> server.state().accountByUid(uid).pushState == 2); // the sign-in's own
        // Reset to 0 so that the wait below can pass only through the new token's binding.
        server.state().accountByUid(uid).pushState = 0;
        // setPackage limits the broadcast to this app's receiver.
        main.sendBroadcast(new Intent(PushClientReceiver.ACTION_NEW_TOKEN).setPackage(main.getPackageName()).putExtra("token", "t1"));
        server.idleUntil(() -> server.state().accountByUid(uid).pushState == 2);
        assertEquals(2, server.state().accountByUid(uid).pushState);

        // The server stores the message and gives the id that the vendor's pass-through data then
        // names.
        String id = server.state().pushMessage(uid, "system_msg", "维护公告", "今晚维护").id;
        // The notification's title and content come from these extras, and the message it opens
        // comes from pass_json's msg_id.
        main.sendBroadcast(new Intent(PushClientReceiver.ACTION_NOTIFY_MESSAGE).setPackage(main.getPackageName())
                .putExtra("service_type", "niepush").putExtra("title", "维护公告").putExtra("content", "今晚维护")
                .putExtra("pass_json", "{\"msg_id\":\"" + id + "\"}"));
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        server.idleUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        process.open(shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent());
        Activity page = process.next(server, main, WebViewFullScreenActivity.class);
        AppProcessRule.checkScreen(page.getWindow().getDecorView());
        // The page's URL ends in the server's id, so the pass-through data decides which message
        // opens.
        assertEquals(ApiUrls.getWebBaseUrl() + "/index.html#/message/" + id, page.getIntent().getStringExtra("Url"));
    }

    /**
     * Job 33: the Mine tab's card shows the user's follows and fans, and the PC free time card the
     * user's free time with the part of it this week's grant holds.
     */
    @Test
    public void mineTabShowsFollowsFansAndPcFreeTime() throws Exception {
        Activity main = process.startToMain();
        // The follow API is looked up under the account plugin after the start has installed it.
        FollowApi follows = ServiceLocator.getService("account", FollowApi.class);
        String me = server.signIn("13800138330");
        // server.signIn switches the server session, so each follow below is made by that fan.
        for (String phone : new String[]{"13800138331", "13800138332"}) { // two fans
            server.signIn(phone);
            AtomicReference<Object> followed = new AtomicReference<>();
            follows.follow(me, followed::set);
            // Blocks until the callback sets the reference, so the next sign-in does not race the
            // follow.
            server.await(followed);
        }
        // The session returns to the user before the follow back, so that follow is the user's
        // own.
        server.signIn("13800138330");
        AtomicReference<Object> followed = new AtomicReference<>();
        // The user follows only the first fan, so the follow count is 1 and the fans count is 2.
        follows.follow(server.state().account("86", "13800138331").uid, followed::set); // the first followed back
        server.await(followed);
        State.Account account = server.state().accountByUid(me);
        // Set before the app signs in, so the user info it fetches carries these values.
        account.pcFreeTimeLeft = 7200;
        // 1800 of the week's grant is expected in the tip below as 30 minutes.
        account.pcFreeTimeLeftThisWeek = 1800;
        // Signs the app in to the session last given out, which is the user's own from the sign-in
        // above.
        process.signIn(server);
        TabLayout tabs = main.findViewById(R.id.tab_footer);
        View root = main.getWindow().getDecorView();
        AppProcessRule.tap(root, tabs.getTabAt(FragmentId.MINE.ordinal()).view);

        // The counts arrive asynchronously, so the wait is on the last one to fill, laying the
        // pager out each poll.
        server.idleUntil(() -> "2".equals(count(layout(root), R.id.fans_count)));
        assertEquals("1", count(root, R.id.follow_count));
        assertEquals("2", count(root, R.id.fans_count));
        assertEquals("周免时长下周过期：30分钟",
                ((TextView) root.findViewById(R.id.pc_free_time).findViewById(R.id.free_time_tip)).getText().toString());
        AppProcessRule.checkScreen(root);
    }

    /**
     * Each entry is a card that holds its number in a child with the shared id count_tv.
     */
    private static String count(View root, int entry) {
        return ((TextView) root.findViewById(entry).findViewById(R.id.count_tv)).getText().toString();
    }

    /**
     * Returns the nav host's current destination, or null while the host is not yet attached.
     */
    private static Fragment page(FragmentActivity screen, int host) {
        NavHostFragment nav = (NavHostFragment) screen.getSupportFragmentManager().findFragmentById(host);
        return nav == null ? null : nav.getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
