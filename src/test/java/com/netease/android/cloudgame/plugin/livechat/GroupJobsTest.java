package com.netease.android.cloudgame.plugin.livechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.android.cloudgame.api.livechat.data.GroupMemberIdentity;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.account.http.AccountHttpService;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;
import com.netease.android.cloudgame.plugin.livechat.data.GroupInfo;
import com.netease.android.cloudgame.plugin.livechat.data.UserGroupStatus;
import com.netease.nimlib.sdk.ImServer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.model.Team;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.login.LoginStore;
import appserver.AppServerRule;
import appserver.GroupPaths;
import livechat.LiveChatGroupService;

/** Job 70, apply to join a group, through the app's group service against the stand-in server and IM. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class GroupJobsTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    private final AccountHttpService account = new AccountHttpService();
    private final LiveChatGroupService groups = new LiveChatGroupService();
    private final AtomicReference<Object> failure = new AtomicReference<>();

    @After
    public void tearDown() {
        ImServer.reset();
    }

    @Test
    public void joinOpenGroupMakesTheUserAMemberOfItsTeam() throws Exception {
        String owner = signIn("13800138001");
        String tid = GroupPaths.createGroup(server.state(), owner, "周末开黑", false);
        signIn("13800138002");

        assertEquals(1, status(tid).getUserGroupRelation());
        AtomicReference<GroupInfo> info = new AtomicReference<>();
        groups.getGroupInfo(tid, info::set, this::fail);
        await(info);
        assertEquals("周末开黑", info.get().getTname());
        assertEquals(false, info.get().getUserInGroup());

        AtomicReference<UserInfoResponse> user = new AtomicReference<>();
        account.fetchUserInfo(user::set, this::fail);
        await(user);
        UserInfoResponse.YunXinAccount im = user.get().yunXinIMAccount;
        NIMClient.getService(AuthService.class).login(new LoginInfo(im.accountId, im.token, "key"));
        GroupChangeObserver changes = new GroupChangeObserver();
        List<String> joinedTeams = new ArrayList<>();
        changes.addGroupChangeListener(new ILiveChatService.GroupChangeListener() {
            @Override
            public void onTeamUpdated(String teamId) {
                joinedTeams.add(teamId);
            }
        });
        NIMClient.getService(TeamServiceObserver.class).observeTeamUpdate(changes.getTeamListObserver(), true);

        AtomicReference<Object> joined = new AtomicReference<>();
        groups.userApplyJoinGroup(tid, joined::set, this::fail);
        await(joined);
        assertEquals(2, status(tid).getUserGroupRelation());
        assertEquals(1, identity(tid));
        List<Team> teams = ImServer.teamList();
        assertEquals(1, teams.size());
        assertEquals(tid, teams.get(0).getId());
        assertEquals(List.of(tid), joinedTeams);

        AtomicReference<Integer> again = new AtomicReference<>();
        groups.userApplyJoinGroup(tid, r -> fail(0, "joined twice"), (code, msg) -> again.set(code));
        awaitValue(again);
        assertEquals(Integer.valueOf(2029), again.get());
    }

    @Test
    public void groupThatVerifiesJoinsLeavesTheApplicantPending() throws Exception {
        String owner = signIn("13800138003");
        String tid = GroupPaths.createGroup(server.state(), owner, "审核群", true);
        signIn("13800138004");

        AtomicReference<Object> applied = new AtomicReference<>();
        groups.userApplyJoinGroup(tid, applied::set, this::fail);
        await(applied);
        assertEquals(0, identity(tid));
        assertEquals(1, status(tid).getUserGroupRelation());
    }

    private UserGroupStatus status(String tid) throws InterruptedException {
        AtomicReference<UserGroupStatus> status = new AtomicReference<>();
        groups.getUserGroupStatus(tid, status::set, this::fail);
        await(status);
        return status.get();
    }

    private int identity(String tid) throws InterruptedException {
        AtomicReference<GroupMemberIdentity> identity = new AtomicReference<>();
        groups.getMemberIdentity(tid, identity::set);
        await(identity);
        return identity.get().getIdentity();
    }

    /** Signs in by SMS code as the app does on login; the account's uid. */
    private String signIn(String phone) throws InterruptedException {
        AtomicReference<String> code = new AtomicReference<>();
        account.getSmsCode("86", phone, null, code::set, this::fail);
        await(code);
        AtomicReference<String> token = new AtomicReference<>();
        account.loginBySms("86", phone, code.get(), null, token::set, this::fail);
        await(token);
        SimpleHttp.getInstance().login(Collections.singletonMap("Authorization", "Bearer " + token.get()),
                LoginStore.getInstance().getEncryptSession());
        return LoginStore.getInstance().getUid();
    }

    private void fail(int code, String msg) {
        failure.set(code + " " + msg);
    }

    private void await(AtomicReference<?> result) throws InterruptedException {
        awaitValue(result);
        assertEquals(null, failure.get());
        assertNotNull(result.get());
    }

    private void awaitValue(AtomicReference<?> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (result.get() == null && failure.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(result.get() != null || failure.get() != null);
    }
}
