/*
 * Runs welfare features against the in-process app server through the plugins registered in
 * plugins(): gift packs through "present", daily sign-in through "sign", invites through "invite",
 * growth tasks through "growth" and reserved activities through "activity". Each test seeds data
 * on server.state(), signs a user in, and catches each asynchronous answer in an AtomicReference
 * that it then awaits. Kotlin callbacks must return Unit.INSTANCE, which the lambdas and failed
 * do. Accounts takes the "account" name so that a UserInfoService is registered without the
 * account plugin.
 */
package plugin.present;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.export.data.GameGiftPack;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;
import com.netease.android.cloudgame.plugin.present.activity.GameGiftActivity;
import com.netease.android.cloudgame.plugin.sign.model.SignInfoResp;
import com.netease.android.cloudpc.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import present.ViewIds;

import app.contract.UserInfoService;
import app.gift.GiftPackApi;
import app.res2.PluginBase;
import app.res2.ServiceLocator;
import appserver.AppServerRule;
import activity.ActivityPlugin;
import app.activity.ActivityInfo;
import appserver.State;
import growth.GrowthPlugin;
import growthservice.GrowthTaskService;
import invite.InvitePlugin;
import invitedata.InviteAward;
import invitehttp.InviteService;
import kotlin.Unit;
import sign.SignPlugin;
import signmodel.SignRecord;
import reservationapi.ReservedActivityService;
import signservice.SignService;
import task.model.TaskInfo;
import yidun.YidunPlugin;

/**
 * Welfare jobs against the stand-in server, through the plugins the app registers: 109, a game's gift
 * packs listed (also on the game gift screen) and one acquired for a key code ("present" plugin's GiftPackApi);
 * 104, the daily sign-in ("sign" plugin's SignService); 107, the invite count and awards ("invite" plugin's
 * InviteService); 108, the growth tasks ("growth" plugin); 106, an activity reserved in its dialog,
 * then its notice, offered until closed ("activity" plugin).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class WelfareJobsTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    /** The account plugin's UserInfoService that PresentPlugin hooks into; here it does nothing. */
    public static final class Accounts extends PluginBase {
        @Override
        public void install() {
            // Every method of the proxy returns null; a method with a primitive return type would
            // throw a NullPointerException when called through it.
            registerService(UserInfoService.class, Proxy.newProxyInstance(UserInfoService.class.getClassLoader(),
                    new Class<?>[]{UserInfoService.class}, (proxy, method, args) -> null));
        }

        @Override
        public void uninstall() {
        }
    }

    @Before
    public void plugins() {
        // Accounts is registered first, ahead of PresentPlugin, which uses its UserInfoService.
        ServiceLocator.INSTANCE.register("account", Accounts.class);
        ServiceLocator.INSTANCE.register("present", PresentPlugin.class);
        ServiceLocator.INSTANCE.register("yidun", YidunPlugin.class);
        ServiceLocator.INSTANCE.register("sign", SignPlugin.class);
        ServiceLocator.INSTANCE.register("invite", InvitePlugin.class);
        ServiceLocator.INSTANCE.register("growth", GrowthPlugin.class);
        ServiceLocator.INSTANCE.register("activity", ActivityPlugin.class);
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
    }

    @Test
    public void reservedActivityNoticeUntilClosed() throws Exception {
        String uid = server.signIn("13400134000");
        // Seeds activity a1; its reservedBy and shownTo sets are filled by the server as the user
        // acts.
        State.Activity reserved = server.state().addActivity("a1", "weekend", "room1");
        ReservedActivityService service = ServiceLocator.get("activity", ReservedActivityService.class);
        // reserved in its dialog, as the game detail's match card opens it
        service.openActivity(Robolectric.buildActivity(Activity.class).setup().get(), "a1");
        // The latest dialog is the one openActivity just showed; its title loads from the server,
        // so the test idles until it reads "weekend".
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(R.id.titleText);
        server.idleUntil(() -> "weekend".contentEquals(title.getText()));
        assertEquals("weekend", title.getText().toString());
        // Clicking the action button reserves the activity; the server records the uid
        // asynchronously, hence the second idleUntil.
        dialog.findViewById(R.id.actionButton).performClick();
        server.idleUntil(() -> reserved.reservedBy.contains(uid));
        assertTrue(reserved.reservedBy.contains(uid));

        AtomicReference<ActivityInfo> notice = new AtomicReference<>();
        // observeForever needs no lifecycle owner; the value posted after refresh is the activity
        // notice.
        service.getActivityLiveData().observeForever(notice::set);
        service.refresh();
        server.await(notice);
        assertEquals("a1", notice.get().getActivityId());

        service.markShown("a1");
        // markShown clears the live data at once, while the server is told in the background.
        assertNull(service.getActivityLiveData().getValue());
        // Polls up to 500 times with 10 ms sleeps, about five seconds, until the server records
        // the notice as shown to this user.
        for (int i = 0; i < 500 && !reserved.shownTo.contains(uid); i++) {
            Thread.sleep(10);
        }
        assertTrue(reserved.shownTo.contains(uid));
    }

    @Test
    public void growthTasks() throws Exception {
        // Two tasks are seeded: one with an empty path and one with the game link as its path.
        server.state().growthTasks.put("daily_growth_ad", "");
        server.state().growthTasks.put("daily_play", "cloudgame://game");
        server.signIn("13500135000");
        AtomicReference<List<TaskInfo>> tasks = new AtomicReference<>();
        ServiceLocator.getService("growth", GrowthTaskService.class).loadTaskList(list -> { tasks.set(list); return Unit.INSTANCE; });
        server.await(tasks);
        assertEquals(2, tasks.get().size());
        // The task at index 1 carries the path seeded for daily_play.
        assertEquals("cloudgame://game", tasks.get().get(1).path);
    }

    @Test
    public void inviteCountAndAwards() throws Exception {
        // The invitee signs in first so that both accounts exist; the inviter then signs in, and
        // the following calls run as the inviter.
        server.signIn("13600136001");
        server.signIn("13600136000");
        // Links the inviter's account to the invitee's, both looked up under country code 86.
        server.state().addInvite(server.state().account("86", "13600136000"), server.state().account("86", "13600136001"));
        InviteService invites = ServiceLocator.get("invite", InviteService.class);
        AtomicReference<Integer> count = new AtomicReference<>();
        invites.getInviteCount(n -> { count.set(n); return Unit.INSTANCE; });
        server.await(count);
        assertEquals(1, (int) count.get());
        AtomicReference<List<InviteAward>> awards = new AtomicReference<>();
        invites.getInviteAwards(list -> { awards.set(list); return Unit.INSTANCE; });
        server.await(awards);
        // One invite yields a first award of amount 10.
        assertEquals(10, awards.get().get(0).amount);
    }

    @Test
    public void dailySignIn() throws Exception {
        server.signIn("13700137000");
        SignService sign = ServiceLocator.getService("sign", SignService.class);
        AtomicReference<SignInfoResp> info = new AtomicReference<>();
        sign.getSignInfo(answer -> { info.set(answer); return Unit.INSTANCE; }, this::failed);
        server.await(info);
        // The sign info lists seven days, and this new user is not a VIP.
        assertEquals(7, info.get().getSignInfoList().size());
        assertFalse(info.get().isVip());

        AtomicReference<List<SignRecord>> signed = new AtomicReference<>();
        sign.doSign(records -> { signed.set(records); return Unit.INSTANCE; });
        server.await(signed);
        // The first sign of the day produces a record with index 1.
        assertEquals(1, signed.get().get(0).index);
        // a second sign the same day is refused: still one record
        sign.doSign(records -> { server.fail(0, "signed twice"); return Unit.INSTANCE; });
        // The refused second sign must never reach its callback, and the record list fetched next
        // still holds one entry.
        AtomicReference<List<SignRecord>> records = new AtomicReference<>();
        sign.getSignRecords(answer -> { records.set(answer); return Unit.INSTANCE; }, this::failed);
        server.await(records);
        assertEquals(1, records.get().size());
    }

    @Test
    public void listAndAcquireGameGiftPack() throws Exception {
        // Two packs are seeded for different games, so a listing for g1 must return only p1.
        server.state().addGiftPack("p1", "g1", "新手礼包", 1);
        server.state().addGiftPack("p2", "g2", "other", 1);
        server.signIn("13800138000");
        GiftPackApi api = ServiceLocator.getService("present", GiftPackApi.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AtomicReference<List<GameGiftPack>> list = new AtomicReference<>();
        // Lists the packs for game g1 with 0 and the other filters empty; the single pack is still
        // available to acquire.
        api.getGameGiftPackList(0, "g1", null, null, false, list::set, server::fail);
        server.await(list);
        assertEquals(1, list.get().size());
        assertEquals("p1", list.get().get(0).packageId);
        assertEquals(GameGiftPack.ViewStatus.available, list.get().get(0).viewStatus);

        AtomicReference<GameGiftPack> pack = new AtomicReference<>();
        // The error callback receives a code, a message and a third value; any error fails the
        // test.
        api.acquireGiftPack(activity, "p1", false, pack::set, (code, msg, prior) -> {
            server.fail(code, msg);
            return Unit.INSTANCE;
        });
        server.await(pack);
        // An acquired pack comes back with a non-empty key code.
        assertTrue(pack.get().keyCode.length() > 0);

        AtomicReference<List<GameGiftPack>> mine = new AtomicReference<>();
        api.getMyGiftPackList(null, null, null, null, false, mine::set, server::fail);
        server.await(mine);
        // The user's own pack list shows the same key code in its first entry.
        assertEquals(pack.get().keyCode, mine.get().get(0).keyCode);
    }

    /**
     * Adapts the sign plugin's two-argument error callback to server.fail, returning Unit as the
     * Kotlin function type needs.
     */
    private Unit failed(int code, String msg) {
        server.fail(code, msg);
        return Unit.INSTANCE;
    }
}
