/*
 * Exercises group features through LiveChatGroupService, LiveGroupServiceImpl, AccountHttpService
 * and the livechat plugin against AppServerRule and ImServer. These cover joining open and
 * verifying groups, an owner handling join requests by call and from the notice screen, hot-group
 * order, closing a report screen, sharing an image to a group, batched group info, and muting and
 * blacklisting. The following HTTP calls act as whichever phone number was signed in last through
 * server.signIn, so tests switch between owner and applicant by signing in again. Results come
 * back through callbacks into AtomicReferences that server.await waits on, with server::fail as
 * the error callback. Tests that need the livechat plugin register it and unregister it in a
 * finally block, because tearDown only resets ImServer.
 */
package com.netease.android.cloudgame.plugin.livechat;

import static start.AppProcessRule.find;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.commonui.view.SwitchButton;
import com.netease.android.cloudgame.utils.AutoSizeHelper;

import com.netease.android.cloudgame.api.livechat.data.GroupMemberIdentity;
import com.netease.android.cloudgame.api.livechat.data.GroupMemberInfo;
import com.netease.android.cloudgame.api.livechat.data.GroupMemberList;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.account.http.AccountHttpService;
import com.netease.android.cloudgame.plugin.export.data.GroupRecommendInfo;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;
import com.netease.android.cloudgame.db.CacheDataBase;
import com.netease.android.cloudgame.plugin.livechat.activity.GroupNotifyActivity;
import com.netease.android.cloudgame.plugin.livechat.activity.ReportChatActivity;
import com.netease.android.cloudgame.plugin.livechat.data.GroupInfo;
import com.netease.android.cloudgame.plugin.livechat.data.UserGroupStatus;
import com.netease.nimlib.sdk.ImServer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.account.model.SessionInfo;
import app.res2.ServiceLocator;
import appserver.AppServerRule;
import appserver.GroupPaths;
import livechat.LiveChatGroupService;

/** Jobs 70 to 76: apply to join a group, load group info, answer join requests, manage members, browse hot groups, report a message, share to a group, through the app's group service against the stand-in server and IM. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class GroupJobsTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    /**
     * JUnit creates both services anew for each test instance, and each call reaches the server as
     * the user signed in last.
     */
    private final AccountHttpService account = new AccountHttpService();
    private final LiveChatGroupService groups = new LiveChatGroupService();

    @After
    public void tearDown() {
        ImServer.reset();
    }

    @Test
    public void joinOpenGroupMakesTheUserAMemberOfItsTeam() throws Exception {
        String owner = server.signIn("13800138001");
        String tid = GroupPaths.createGroup(server.state(), owner, "周末开黑", false);
        // Signing in the second number makes the checks and the join below act as that user, who
        // is not in the group yet.
        server.signIn("13800138002");

        // The relation value before joining, which becomes 2 once the join goes through.
        assertEquals(1, status(tid).getUserGroupRelation());
        AtomicReference<GroupInfo> info = new AtomicReference<>();
        groups.getGroupInfo(tid, info::set, server::fail);
        server.await(info);
        assertEquals("周末开黑", info.get().getTname());
        assertEquals(false, info.get().getUserInGroup());

        AtomicReference<UserInfoResponse> user = new AtomicReference<>();
        account.fetchUserInfo(user::set, server::fail);
        server.await(user);
        UserInfoResponse.YunXinAccount im = user.get().yunXinIMAccount;
        // The IM login uses the IM credentials from the account's user info. It happens before the
        // join, so the team update reaches the observer registered below.
        NIMClient.getService(AuthService.class).login(new LoginInfo(im.accountId, im.token, "key"));
        GroupChangeObserver changes = new GroupChangeObserver();
        List<String> joinedTeams = new ArrayList<>();
        changes.addGroupChangeListener(new ILiveChatService.GroupChangeListener() {
            @Override
            public void onTeamUpdated(String teamId) {
                joinedTeams.add(teamId);
            }
        });
        // GroupChangeObserver's team list observer is registered for ImServer's team updates, and
        // the listener above records each team id it forwards.
        NIMClient.getService(TeamServiceObserver.class).observeTeamUpdate(changes.getTeamListObserver(), true);

        AtomicReference<Object> joined = new AtomicReference<>();
        groups.userApplyJoinGroup(tid, joined::set, server::fail);
        server.await(joined);
        // An open group admits the user at once: relation 2 and identity 1, one team in ImServer,
        // and one update for that team.
        assertEquals(2, status(tid).getUserGroupRelation());
        assertEquals(1, identity(tid));
        List<Team> teams = ImServer.teamList();
        assertEquals(1, teams.size());
        assertEquals(tid, teams.get(0).getId());
        assertEquals(List.of(tid), joinedTeams);

        AtomicReference<Integer> again = new AtomicReference<>();
        // The success callback fails the test, so only the error path counts, and its code is
        // saved for the check below.
        groups.userApplyJoinGroup(tid, r -> server.fail(0, "joined twice"), (code, msg) -> again.set(code));
        server.awaitValue(again);
        assertEquals(Integer.valueOf(2029), again.get());
    }

    @Test
    public void groupThatVerifiesJoinsLeavesTheApplicantPending() throws Exception {
        String owner = server.signIn("13800138003");
        // true makes the group verify joins. The application still succeeds, but it leaves
        // identity 0 and the same relation, 1, as before applying.
        String tid = GroupPaths.createGroup(server.state(), owner, "审核群", true);
        server.signIn("13800138004");

        AtomicReference<Object> applied = new AtomicReference<>();
        groups.userApplyJoinGroup(tid, applied::set, server::fail);
        server.await(applied);
        assertEquals(0, identity(tid));
        assertEquals(1, status(tid).getUserGroupRelation());
    }

    /** Job 73: a join request to a group that verifies joins reaches the owner as a notice; passing it lets the user in. */
    @Test
    public void ownerPassesAJoinRequestFromItsNotice() throws Exception {
        String owner = server.signIn("13800138007");
        String tid = GroupPaths.createGroup(server.state(), owner, "审核群", true);
        String applicant = server.signIn("13800138008");
        AtomicReference<Object> applied = new AtomicReference<>();
        groups.userApplyJoinGroup(tid, applied::set, server::fail);
        server.await(applied);

        // Signing the owner in again makes the plugin and the IM login below act as the owner.
        server.signIn("13800138007");
        ServiceLocator.INSTANCE.register("livechat", LiveChatServiceJobsTest.ChatPlugin.class);
        try {
            List<SessionInfo> notices = new ArrayList<>();
            // The listener is added before the IM login, so notices that arrive once the owner is
            // logged in are caught.
            ServiceLocator.getService("livechat", LiveChatService.class).addNotificationListener(
                    new ILiveChatService.GroupNotificationListener() {
                        @Override
                        public void onNewNotification(SessionInfo sessionInfo) {
                            notices.add(sessionInfo);
                        }

                        @Override
                        public void onNotificationUpdate(List<SessionInfo> sessions) {
                        }
                    });
            AtomicReference<UserInfoResponse> user = new AtomicReference<>();
            account.fetchUserInfo(user::set, server::fail);
            server.await(user);
            UserInfoResponse.YunXinAccount im = user.get().yunXinIMAccount;
            NIMClient.getService(AuthService.class).login(new LoginInfo(im.accountId, im.token, "key"));
            server.idleUntil(() -> !notices.isEmpty());
            SessionInfo notice = notices.get(0);
            // The notice carries the group's tid as its ticket and the applicant's uid as its
            // user.
            assertEquals(tid, notice.getTicket());
            assertEquals(applicant, notice.getUserId());

            AtomicReference<Object> passed = new AtomicReference<>();
            // The notice's fields are passed back as they came, with true to pass the request.
            groups.managerProcessJoinApply(notice.getTicket(), notice.getName(), notice.getUserId(), notice.getExtra(),
                    true, passed::set, server::fail);
            server.await(passed);
            List<TeamMember> members = new ArrayList<>();
            ImServer.teamMembers(tid, members);
            // Two members: the owner and the admitted applicant.
            assertEquals(2, members.size());
        } finally {
            ServiceLocator.INSTANCE.unregister("livechat");
        }
    }

    /** Job 73, the screen: the group notice list shows the join request, and its accept button lets the user in. */
    @Test
    public void ownerAcceptsAJoinRequestInTheNoticeList() throws Exception {
        String owner = server.signIn("13800138015");
        String tid = GroupPaths.createGroup(server.state(), owner, "审核群", true);
        server.signIn("13800138016");
        AtomicReference<Object> applied = new AtomicReference<>();
        groups.userApplyJoinGroup(tid, applied::set, server::fail);
        server.await(applied);

        server.signIn("13800138015");
        ServiceLocator.INSTANCE.register("livechat", LiveChatServiceJobsTest.ChatPlugin.class);
        LiveChatService chat = ServiceLocator.getService("livechat", LiveChatService.class);
        // Opens the owner's cache database. The next wait holds until the plugin's chat cache
        // value is set, and the database is closed in the finally block.
        CacheDataBase.Companion.getOrCreate(RuntimeEnvironment.getApplication(), owner);
        try {
            server.idleUntil(() -> chat.getChatCacheValue() != null);
            // The IM login comes after the chat cache exists. The wait then holds until the
            // request counts as an unread notice.
            loginIm();
            server.idleUntil(() -> chat.getUnreadNoticeCount() > 0);

            GroupNotifyActivity activity = Robolectric.buildActivity(GroupNotifyActivity.class).setup().get();
            RecyclerView list = find(activity.getWindow().getDecorView(), RecyclerView.class);
            server.idleUntil(() -> list.getAdapter().getItemCount() > 0);
            // AT_MOST lets the list take less than the full 1920 pixels, and the layout that
            // follows creates the row views.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, 1920);
            View row = list.getChildAt(0);
            assertEquals("申请加入群聊", ((TextView) row.findViewById(LiveChatIds.reason)).getText().toString());
            assertEquals(View.VISIBLE, row.findViewById(LiveChatIds.acceptButton).getVisibility());
            row.findViewById(LiveChatIds.acceptButton).performClick();

            List<TeamMember> members = new ArrayList<>();
            server.idleUntil(() -> {
                // The list is cleared on each poll, so its size reflects one fresh read of the
                // team's members.
                members.clear();
                ImServer.teamMembers(tid, members);
                return members.size() == 2;
            });
            // After the acceptance, the first entry of queryChatMessages(0, 1) must reach the
            // pending completion mode.
            server.idleUntil(() -> chat.queryChatMessages(0, 1).blockingFirst().get(0).getMode() == SessionInfo.Completion.INSTANCE.getPending());
        } finally {
            // The cache database opened above is closed here, since tearDown only resets ImServer.
            CacheDataBase.Companion.close();
            ServiceLocator.INSTANCE.unregister("livechat");
        }
    }

    /** Job 74: recommended groups come most members first, marking the ones the user is already in. */
    @Test
    public void hotGroupsComeMostMembersFirst() throws Exception {
        // Each group gets a different owner, so each starts with its owner as its one member.
        String small = GroupPaths.createGroup(server.state(), server.signIn("13800138010"), "小群", false);
        String big = GroupPaths.createGroup(server.state(), server.signIn("13800138011"), "大群", false);
        server.signIn("13800138012");
        AtomicReference<Object> joined = new AtomicReference<>();
        // The third user joins only the big group, which gives it 2 members against 1. It must
        // therefore come first and be the only group marked as joined.
        groups.userApplyJoinGroup(big, joined::set, server::fail);
        server.await(joined);

        AtomicReference<List<GroupRecommendInfo>> hot = new AtomicReference<>();
        groups.getHotGroupRecommend(0, 10, hot::set, server::fail);
        server.await(hot);

        assertEquals(List.of(big, small), List.of(hot.get().get(0).tid, hot.get().get(1).tid));
        assertEquals(2, hot.get().get(0).groupMemberNum);
        assertEquals(true, hot.get().get(0).isInGroup);
        assertEquals(false, hot.get().get(1).isInGroup);
    }

    @Test
    public void reportWithoutAMessageIdClosesAtOnce() {
        // MSG_ID is 0 here, and with that id the screen finishes during setup instead of staying
        // open.
        ReportChatActivity activity = Robolectric.buildActivity(ReportChatActivity.class, reportIntent(0L)).setup().get();
        assertEquals(true, activity.isFinishing());
    }

    private static Intent reportIntent(long msgId) {
        // Every other extra is fixed, so msgId is the only value a caller chooses.
        return new Intent(RuntimeEnvironment.getApplication(), ReportChatActivity.class)
                .putExtra("CONTACT_ID", "yx1").putExtra("MSG_FROM", "yx1").putExtra("MSG_ID", msgId)
                .putExtra("MSG_TIME", 1000L).putExtra("MSG_TYPE", 0).putExtra("MSG_CONTENT", "加群领福利");
    }

    /** Job 76: an image shared to a group goes into the group's chat once the group is picked in the list. */
    @Test
    public void imageSharedToTheGroupPickedInTheList() throws Exception {
        String me = server.signIn("13800138009");
        String tid = GroupPaths.createGroup(server.state(), me, "分享群", false);
        // The IM login runs as the signed-in group owner before the plugin is registered and the
        // share starts.
        loginIm();
        ServiceLocator.INSTANCE.register("livechat", LiveChatServiceJobsTest.ChatPlugin.class);
        try {
            // AutoSizeHelper is initialised with the application before the share dialog is built.
            AutoSizeHelper.INSTANCE.init(RuntimeEnvironment.getApplication());
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            File image = File.createTempFile("share", ".png");
            Files.write(image.toPath(), new byte[]{1, 2, 3});

            ServiceLocator.getService("livechat", LiveChatService.class).shareImageToGroup(activity, image.getPath());
            // shareImageToGroup shows a dialog, and its list of groups is found in the latest
            // dialog's decor view.
            RecyclerView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
            server.idleUntil(() -> list.getAdapter().getItemCount() > 0);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, 1920);
            // Clicking the first row's SwitchButton picks the user's one group, and idling the
            // looper lets the send go through.
            find(list.getChildAt(0), SwitchButton.class).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // Reads the team's history from ImServer, where exactly one message, an image, is
            // expected.
            List<IMMessage> sent = ImServer.history(tid, SessionTypeEnum.Team, 0, 0, 10, QueryDirectionEnum.QUERY_OLD, null);
            assertEquals(1, sent.size());
            assertEquals(MsgTypeEnum.image, sent.get(0).getMsgType());
        } finally {
            ServiceLocator.INSTANCE.unregister("livechat");
        }
    }

    private void loginIm() throws InterruptedException {
        // Fetches the signed-in user's info from the server, then logs in to IM with the IM
        // account id and token it holds.
        AtomicReference<UserInfoResponse> user = new AtomicReference<>();
        account.fetchUserInfo(user::set, server::fail);
        server.await(user);
        UserInfoResponse.YunXinAccount im = user.get().yunXinIMAccount;
        NIMClient.getService(AuthService.class).login(new LoginInfo(im.accountId, im.token, "key"));
    }

    /** Job 71: group info that a screen asks for is loaded in one batch and kept for the next ask. */
    @Test
    public void askedGroupInfoIsLoadedInABatchAndKept() throws Exception {
        String me = server.signIn("13800138014");
        String first = GroupPaths.createGroup(server.state(), me, "一群", false);
        String second = GroupPaths.createGroup(server.state(), me, "二群", true);
        LiveGroupServiceImpl data = new LiveGroupServiceImpl();
        ServiceLocator.INSTANCE.register("livechat", LiveChatServiceJobsTest.ChatPlugin.class);
        try {
            // Both groups are requested before the looper runs, so both requests are pending
            // together when the 200 ms pass.
            data.requestUserGroupInfo(first);
            data.requestUserGroupInfo(second);
            // Advances the main looper's clock by 200 ms so the queued requests go out. The wait
            // after it holds until the second group's info is available.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            server.idleUntil(() -> data.getGroupInfo(second) != null);

            // The first group's name and the second group's verification flag are both read back
            // through getGroupInfo after that single wait.
            assertEquals("一群", data.getGroupInfo(first).getTname());
            assertEquals(true, data.getGroupInfo(second).getGroupJoinNeedVerify());
        } finally {
            ServiceLocator.INSTANCE.unregister("livechat");
        }
    }

    /** Job 72: the owner mutes a member, then blacklists it, which takes it out of the group. */
    @Test
    public void ownerMutesThenBlacklistsAMember() throws Exception {
        String owner = server.signIn("13800138005");
        String tid = GroupPaths.createGroup(server.state(), owner, "管理群", false);
        String member = server.signIn("13800138006");
        AtomicReference<Object> joined = new AtomicReference<>();
        groups.userApplyJoinGroup(tid, joined::set, server::fail);
        server.await(joined);
        // The owner signs in again, since muting and blacklisting are done by the owner to the
        // member who joined.
        server.signIn("13800138005");
        LiveGroupServiceImpl data = new LiveGroupServiceImpl();

        AtomicReference<Object> muted = new AtomicReference<>();
        data.addMuteMembers(tid, List.of(member), muted::set);
        server.await(muted);
        AtomicReference<List<GroupMemberInfo>> mutes = new AtomicReference<>();
        data.getMuteMembers(tid, 0, 20, mutes::set, server::fail);
        server.await(mutes);
        assertEquals(member, mutes.get().get(0).getUserId());

        AtomicReference<Object> blacked = new AtomicReference<>();
        data.addToBlacklist(tid, List.of(member), blacked::set);
        server.await(blacked);
        AtomicReference<List<GroupMemberInfo>> blacklist = new AtomicReference<>();
        data.getBlacklist(tid, 0, 20, blacklist::set, server::fail);
        server.await(blacklist);
        assertEquals(member, blacklist.get().get(0).getUserId());
        AtomicReference<GroupMemberList> members = new AtomicReference<>();
        data.getGroupMemberList(tid, 0, 20, members::set, server::fail);
        server.await(members);
        // After blacklisting, the member list holds only the owner: one entry whose relation is
        // the OWNER ordinal.
        assertEquals(1, members.get().getData().size());
        assertEquals(GroupMemberInfo.Relation.OWNER.ordinal(), members.get().getData().get(0).getRelation());
    }

    /**
     * Fetches the signed-in user's status for the group and waits for it, with any error sent to
     * server::fail.
     */
    private UserGroupStatus status(String tid) throws InterruptedException {
        AtomicReference<UserGroupStatus> status = new AtomicReference<>();
        groups.getUserGroupStatus(tid, status::set, server::fail);
        server.await(status);
        return status.get();
    }

    private int identity(String tid) throws InterruptedException {
        AtomicReference<GroupMemberIdentity> identity = new AtomicReference<>();
        // getMemberIdentity takes only a success callback.
        groups.getMemberIdentity(tid, identity::set);
        server.await(identity);
        return identity.get().getIdentity();
    }
}
