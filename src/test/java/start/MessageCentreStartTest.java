package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.login.LoginStore;
import appserver.AppServerRule;

import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.network.ApiUrls;
import com.netease.android.cloudgame.plugin.livechat.dialog.InviteFriendAdapter;
import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem;
import com.netease.android.cloudgame.plugin.broadcast.model.NewCommentResponse;
import com.netease.android.cloudgame.fragment.AbstractMainUIFragment;
import com.netease.android.cloudgame.activity.FragmentTabs;
import com.netease.android.cloudgame.plugin.account.activity.MessageActivity;
import com.netease.android.cloudgame.plugin.account.activity.SysMessageActivity;
import com.netease.android.cloudgame.plugin.account.adapter.ConversationAdapter;
import com.netease.android.cloudgame.plugin.account.adapter.GroupConversationAdapter;
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;
import com.netease.android.cloudgame.plugin.livechat.activity.ApplyGroupActivity;
import com.netease.android.cloudgame.api.livegame.adapter.RoomInfoListAdapter;
import com.netease.android.cloudgame.plugin.export.data.CustomChatMsg;
import com.netease.android.cloudgame.plugin.livechat.attachment.InviteJoinRoomAttachment;
import com.netease.android.cloudgame.plugin.livechat.attachment.ShareBroadcastFeedAttachment;
import com.netease.android.cloudgame.plugin.livechat.attachment.InviteJoinActivityAttachment;
import com.netease.android.cloudgame.plugin.export.data.LinkMessage;
import com.netease.android.cloudgame.plugin.export.data.FeedCustomMsg;
import com.netease.android.cloudgame.plugin.broadcast.activity.BroadcastFeedDetailActivity;
import com.netease.android.cloudgame.plugin.livechat.dialog.InviteGroupAdapter;
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds;
import com.netease.android.cloudgame.plugin.livegame.activity.LiveRoomActivity;
import com.netease.android.cloudgame.plugin.livegame.data.CreateRoomResp;
import com.netease.android.cloudgame.plugin.livechat.activity.CreateGroupActivity;
import com.netease.android.cloudgame.plugin.livechat.view.GroupTagView;
import com.netease.android.cloudgame.commonui.view.MultiTabView;
import com.netease.android.cloudgame.plugin.game.dialog.SelectGameDialog;
import com.netease.android.cloudgame.plugin.livechat.activity.GroupChatActivity;
import com.netease.android.cloudgame.plugin.livechat.activity.GroupDetailActivity;
import com.netease.android.cloudgame.plugin.livechat.activity.GroupNotifyActivity;
import com.netease.android.cloudgame.plugin.livechat.activity.SelectGroupMemberActivity;
import com.netease.android.cloudgame.plugin.livechat.adapter.SelectGroupMemberAdapter;
import com.netease.android.cloudgame.plugin.livechat.adapter.ChatMsgListAdapter;
import com.netease.android.cloudgame.plugin.livechat.data.GroupInfo;
import com.netease.android.cloudgame.plugin.livechat.view.GroupNoticeAdapter;
import com.netease.android.cloudgame.api.livechat.adapter.GroupListAdapter;
import com.netease.android.cloudgame.plugin.livechat.activity.NormalChatActivity;
import com.netease.android.cloudgame.plugin.livechat.activity.ReportChatActivity;
import com.netease.android.cloudgame.plugin.livechat.model.Conversation;
import com.netease.android.cloudpc.R;
import com.netease.android.cloudgame.plugin.livechat.activity.GroupSettingsActivity;
import com.netease.android.cloudgame.plugin.livechat.activity.SelectGroupUserActivity;
import com.netease.android.cloudgame.plugin.livechat.adapter.GroupMemberAdapter;
import com.netease.android.cloudgame.plugin.livechat.ILiveChatService;
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import com.netease.nimlib.sdk.ImServer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.team.model.TeamMember;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.experimental.LazyApplication;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import api.BroadcastApi;
import app.ids.ViewIds;
import app.res2.ServiceLocator;
import app.social.FollowApi;
import appserver.GroupPaths;
import livechat.LiveChatDataService;
import livechat.LiveChatGroupService;
import liveimpl.LiveGameRoomApiImpl;

/** The message centre as the Mine tab's message button opens it (jobs 34, 35), the chats and groups it opens, creates and manages (jobs 66 to 69, 71 to 73, 75), joining a group from the Live tab (jobs 70, 74) and a room's invite to a group (job 76). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox apart from the other tests' static state
public class MessageCentreStartTest {
    @Rule
    public AppServerRule server = new AppServerRule();

    @Rule
    public AppProcessRule process = new AppProcessRule();

    /** The IM stand-in is the process's: accounts of earlier tests (the server gives out the same uids again) would keep their old tokens. */
    @Before
    @After
    public void resetIm() {
        ImServer.reset();
    }

    /** Job 34: the private chat tab lists the IM conversations with their unread counts. */
    @Test
    public void mineMessageButtonShowsPrivateConversationsWithUnreadCounts() throws Exception {
        Activity main = startApp();
        String friend = "yx" + server.signIn("13800138341");
        String me = "yx" + server.signIn("13800138342");
        ImServer.sendMessage(friend, MessageBuilder.createTextMessage(me, SessionTypeEnum.P2P, "在吗"));
        ImServer.sendMessage(friend, MessageBuilder.createTextMessage(me, SessionTypeEnum.P2P, "一起玩"));
        View root = openPrivateChats(main).getWindow().getDecorView();
        server.idleUntil(() -> conversations(root).size() == 1);
        AppProcessRule.checkScreen(root);
        List<Conversation> shown = conversations(root);
        assertEquals(1, shown.size());
        assertEquals(friend, shown.get(0).getContactId());
        assertEquals(2, shown.get(0).getUnreadCount());
    }

    /** Job 35: the message centre's second tab lists the comments others left on the user's posts. */
    @Test
    public void socialTabListsCommentsOnTheUsersPosts() throws Exception {
        Activity main = startApp();
        server.signIn("13800138343");
        server.signIn("13800138344");
        BroadcastApi feeds = ServiceLocator.getService("broadcast", BroadcastApi.class);
        BroadcastFeedItem post = new BroadcastFeedItem();
        post.desc = "周末开黑";
        AtomicReference<BroadcastFeedItem> published = new AtomicReference<>();
        feeds.publishBroadcast(post, published::set, server::fail);
        server.await(published);
        server.signIn("13800138343");
        AtomicReference<NewCommentResponse> comment = new AtomicReference<>();
        feeds.sendComment(published.get().id, "算我一个", null, comment::set, server::fail);
        server.await(comment);
        AtomicReference<Object> liked = new AtomicReference<>();
        feeds.likeFeed(published.get().id, liked::set, server::fail);
        server.await(liked);
        server.signIn("13800138344");
        Activity centre = openMessageCentre(main);

        TabLayout tabs = centre.findViewById(R.id.message_tabs);
        View screen = centre.getWindow().getDecorView();
        AppProcessRule.tap(screen, tabs.getTabAt(1).view);
        View social = centre.findViewById(R.id.message_social);
        server.idleUntil(() -> texts(social).contains("评论了：算我一个"));
        AppProcessRule.checkScreen(screen);
        assertTrue(texts(social).contains("评论了：算我一个"));
        assertTrue(texts(social).contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date()))); // the comment's day

        AppProcessRule.tap(screen, AppProcessRule.find(social, TabLayout.class).getTabAt(1).view); // the likes
        server.idleUntil(() -> texts(social).contains(" 赞了我的广播"));
        AppProcessRule.checkScreen(screen);
        AppProcessRule.tap(screen, tabs.getTabAt(2).view); // the notices, whose header opens the system messages
        View notify = centre.findViewById(R.id.message_notify);
        server.idleUntil(() -> AppProcessRule.findList(AppProcessRule.layout(notify), RecyclerView.Adapter.class).getChildCount() > 0);
        AppProcessRule.checkScreen(screen);
        AppProcessRule.tap(screen, AppProcessRule.findList(notify, RecyclerView.Adapter.class).getChildAt(0));
        Activity system = process.next(server, centre, SysMessageActivity.class);
        server.idleUntil(() -> texts(system.getWindow().getDecorView()).contains("欢迎"));
        AppProcessRule.checkScreen(system.getWindow().getDecorView());
    }

    /**
     * Job 30: a commenter's name in the social tab opens their card, with their nickname, fans and
     * follows; its follow button follows them, its more button's menu blocks them, and its chat button opens a private
     * chat with them.
     */
    @Test
    public void commenterNameOpensTheirCardWhichFollowsAndBlocksThem() throws Exception {
        Activity main = startApp();
        FollowApi follows = ServiceLocator.getService("account", FollowApi.class);
        String fan = server.signIn("13800138301");
        String commenter = server.signIn("13800138302");
        String me = server.signIn("13800138303");
        BroadcastApi feeds = ServiceLocator.getService("broadcast", BroadcastApi.class);
        BroadcastFeedItem post = new BroadcastFeedItem();
        post.desc = "求组队";
        AtomicReference<BroadcastFeedItem> published = new AtomicReference<>();
        feeds.publishBroadcast(post, published::set, server::fail);
        server.await(published);
        server.signIn("13800138302");
        AtomicReference<NewCommentResponse> comment = new AtomicReference<>();
        feeds.sendComment(published.get().id, "来了", null, comment::set, server::fail);
        server.await(comment);
        for (String uid : new String[]{me, fan}) { // the commenter follows two
            AtomicReference<Object> followed = new AtomicReference<>();
            follows.follow(uid, followed::set);
            server.await(followed);
        }
        server.signIn("13800138301");
        AtomicReference<Object> followed = new AtomicReference<>();
        follows.follow(commenter, followed::set); // and has one fan
        server.await(followed);
        server.signIn("13800138303");
        Activity centre = openMessageCentre(main);
        TabLayout tabs = centre.findViewById(R.id.message_tabs);
        AppProcessRule.tap(centre.getWindow().getDecorView(), tabs.getTabAt(1).view);
        View social = centre.findViewById(R.id.message_social);
        String name = server.state().accountByUid(commenter).nickname;
        server.idleUntil(() -> find(social, name) != null);
        AppProcessRule.tap(centre.getWindow().getDecorView(), find(social, name));

        View card = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        server.idleUntil(() -> find(card, "粉丝关注：1 2") != null);
        AppProcessRule.checkScreen(card);
        assertEquals(name, ((TextView) card.findViewById(R.id.nickname)).getText().toString());
        assertTrue(find(card, "粉丝关注：1 2") != null);
        AppProcessRule.tap(card, card.findViewById(R.id.follow)); // a finger's tap, which a view over the button would take
        server.idleUntil(() -> server.state().follows(me, commenter));
        assertTrue(server.state().follows(me, commenter));
        AppProcessRule.tap(card, card.findViewById(R.id.more));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView();
        AppProcessRule.checkScreen(menu);
        AppProcessRule.tap(menu, find(menu, "屏蔽"));
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppProcessRule.checkScreen(confirm);
        AppProcessRule.tap(confirm, find(confirm, "屏蔽")); // confirms
        server.idleUntil(() -> server.state().blocks(me, commenter));
        assertTrue(server.state().blocks(me, commenter));
        AppProcessRule.tap(card, card.findViewById(R.id.chat));
        Application app = RuntimeEnvironment.getApplication();
        server.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(NormalChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(commenter, chat.getStringExtra("User_Id"));
    }

    /** Job 66: signing in to the app logs its IM account in. */
    @Test
    public void appSignInLogsTheImAccountIn() throws Exception {
        startApp();
        String me = "yx" + server.signIn("13800138345");
        process.signIn(server);
        server.idleUntil(() -> NIMClient.getStatus() == StatusCode.LOGINED);
        assertEquals(me, ImServer.currentAccount());
    }

    /** Jobs 67 and 75: a private conversation opens its chat, where a received message's long-press menu opens its report, which is sent. */
    @Test
    public void privateConversationOpensItsChatWhereAMessageIsReported() throws Exception {
        Activity main = startApp();
        String friendUid = server.signIn("13800138347");
        String friend = "yx" + friendUid;
        String me = "yx" + server.signIn("13800138348");
        ImServer.sendMessage(friend, MessageBuilder.createTextMessage(me, SessionTypeEnum.P2P, "加群领福利"));
        Activity chat = openPrivateChat(main, friendUid);
        Application app = RuntimeEnvironment.getApplication();
        server.idleUntil(() -> find(chat.getWindow().getDecorView(), "加群领福利") != null);
        AppProcessRule.checkScreen(chat.getWindow().getDecorView());
        find(chat.getWindow().getDecorView(), "加群领福利").performLongClick();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView().getRootView();
        AppProcessRule.checkScreen(menu);
        AppProcessRule.tap(menu, find(menu, chat.getString(R.string.report)));

        Activity report = process.follow(shadowOf(app).getNextStartedActivity());
        assertEquals(ReportChatActivity.class, report.getClass());
        assertEquals("加群领福利", report.getIntent().getStringExtra("MSG_CONTENT"));
        assertEquals(friend, report.getIntent().getStringExtra("MSG_FROM"));
        AppProcessRule.checkScreen(report.getWindow().getDecorView());
        ((TextView) report.findViewById(LiveChatIds.count_prompt_edit_text)).setText("发广告");
        AppProcessRule.tap(report.getWindow().getDecorView(), report.findViewById(LiveChatIds.submit_button));
        server.idleUntil(report::isFinishing); // once the server took the report
        assertTrue(report.isFinishing());
    }

    /**
     * Job 67: a private chat holding shared feeds, the friend's and the user's own, and a message of a type the
     * app doesn't know, opens with their cards and the unknown message's row; an activity invite's link opens the activity
     * in a dialog, which its close button closes; a tap on the friend's feed card opens the feed.
     */
    @Test
    public void privateChatShowsSharedFeedCards() throws Exception {
        Activity main = startApp();
        String friendUid = server.signIn("13800138380");
        String friend = "yx" + friendUid;
        FeedCustomMsg friends = sharedFeed("五黑来人");
        String meUid = server.signIn("13800138381");
        String me = "yx" + meUid;
        FeedCustomMsg mine = sharedFeed("周末开黑");
        ImServer.sendMessage(friend, MessageBuilder.createCustomMessage(me, SessionTypeEnum.P2P, new ShareBroadcastFeedAttachment(friends)));
        ImServer.sendMessage(me, MessageBuilder.createCustomMessage(friend, SessionTypeEnum.P2P, new ShareBroadcastFeedAttachment(mine)));
        LinkMessage invite = new LinkMessage(IPluginLiveChat.ChatMsgType.INVITE_JOIN_ACTIVITY.getMsgType()); // as a web page sends it
        invite.readFromJson(new JSONObject().put("msg_text", "一起参加活动").put("link_text", "一起参加活动").put("style", 1)
                .put("url", ApiUrls.getWebBaseUrl() + "#/activity").put("dialog", new JSONObject().put("height", 300)));
        ImServer.sendMessage(friend, MessageBuilder.createCustomMessage(me, SessionTypeEnum.P2P, new InviteJoinActivityAttachment(invite)));
        ImServer.sendMessage(friend, MessageBuilder.createCustomMessage(me, SessionTypeEnum.P2P, send -> "{\"type\":9999}")); // a type of a newer app
        Activity chat = openPrivateChat(main, friendUid);
        View screen = chat.getWindow().getDecorView();
        String friendsCard = server.state().accountByUid(friendUid).nickname + " 的广播";
        server.idleUntil(() -> find(screen, friendsCard) != null && find(screen, server.state().accountByUid(meUid).nickname + " 的广播") != null
                && find(screen, "一起参加活动") != null && find(screen, chat.getString(R.string.unknownMessage)) != null);
        AppProcessRule.checkScreen(screen);
        AppProcessRule.tap(screen, find(screen, "一起参加活动"));
        Dialog activity = ShadowDialog.getLatestDialog();
        AppProcessRule.checkScreen(activity.getWindow().getDecorView());
        AppProcessRule.tap(activity.getWindow().getDecorView(), activity.findViewById(LiveChatIds.closeButton));
        assertFalse(activity.isShowing());
        AppProcessRule.tap(screen, find(screen, friendsCard));
        Activity feed = process.next(server, chat, BroadcastFeedDetailActivity.class);
        assertEquals(friends.getFeedId(), feed.getIntent().getStringExtra("FEED_ID"));
    }

    /** A post the account signed in now publishes with the text, as a chat's shared feed card. */
    private FeedCustomMsg sharedFeed(String text) throws InterruptedException {
        BroadcastApi feeds = ServiceLocator.getService("broadcast", BroadcastApi.class);
        BroadcastFeedItem post = new BroadcastFeedItem();
        post.desc = text;
        AtomicReference<BroadcastFeedItem> published = new AtomicReference<>();
        feeds.publishBroadcast(post, published::set, server::fail);
        server.await(published);
        AtomicReference<FeedCustomMsg> card = new AtomicReference<>();
        feeds.getBroadcastFeedAsCustomMsg(published.get().id, card::set, server::fail);
        server.await(card);
        return card.get();
    }

    /** Signs the app in, opens the message centre's private tab and the chat from the row of the only conversation, with the user. */
    private Activity openPrivateChat(Activity main, String userId) throws Exception {
        Activity centre = openPrivateChats(main);
        View root = centre.getWindow().getDecorView();
        String name = server.state().accountByUid(userId).nickname;
        server.idleUntil(() -> conversations(root).size() == 1 && find(root, name) != null); // the row's contact label loaded
        AppProcessRule.tap(root, AppProcessRule.findList(root, ConversationAdapter.class).getChildAt(0));
        return process.next(server, centre, NormalChatActivity.class);
    }

    /** Signs the app in, opens the message centre and its private chats tab; the centre. */
    private Activity openPrivateChats(Activity main) throws Exception {
        Activity centre = openMessageCentre(main);
        TabLayout chats = centre.findViewById(R.id.message_conversation).findViewById(R.id.tabLayout);
        AppProcessRule.tap(centre.getWindow().getDecorView(), chats.getTabAt(1).view);
        return centre;
    }

    /** Job 68: a group conversation opens its group chat, where a text sent goes to the group. */
    @Test
    public void groupConversationOpensTheGroupChatWhereATextIsSent() throws Exception {
        Activity main = startApp();
        String friendUid = server.signIn("13800138349");
        String friend = "yx" + friendUid;
        String tid = GroupPaths.createGroup(server.state(), friend.substring(2), "周末开黑", false);
        String me = "yx" + server.signIn("13800138350");
        AtomicReference<Object> joined = new AtomicReference<>();
        new LiveChatGroupService().userApplyJoinGroup(tid, joined::set, server::fail);
        server.await(joined);
        ImServer.sendMessage(friend, MessageBuilder.createTextMessage(tid, SessionTypeEnum.Team, "开黑吗"));
        Activity chat = openGroupChat(main, tid);
        String name = server.state().accountByUid(friendUid).nickname;
        server.idleUntil(() -> find(chat.getWindow().getDecorView(), "开黑吗") != null && senderNameShown(chat.getWindow().getDecorView(), name));
        AppProcessRule.checkScreen(chat.getWindow().getDecorView());
        ((EditText) chat.findViewById(LiveChatIds.input_edit)).setText("来了");
        AppProcessRule.tap(chat.getWindow().getDecorView(), chat.findViewById(LiveChatIds.send_button));
        server.idleUntil(() -> said(tid, me, "来了"));
        assertTrue(said(tid, me, "来了"));
        View list = AppProcessRule.findList(chat.getWindow().getDecorView(), ChatMsgListAdapter.class);
        server.idleUntil(() -> find(list, "来了") != null && senderNameShown(list, name));
        AppProcessRule.checkScreen(chat.getWindow().getDecorView());
        int[] mine = new int[2], theirs = new int[2];
        find(list, "来了").getLocationOnScreen(mine);
        TextView their = find(list, "开黑吗");
        their.getLocationOnScreen(theirs);
        assertTrue(mine[0] > theirs[0] + their.getWidth()); // the user's own message stands at the end, right of the friend's
    }

    /**
     * Whether a group chat row under the view shows its sender's name laid out with its size, after the idle that
     * checkScreen runs first: the contact store sets the name off the main thread a moment after a row binds, and rows
     * bind again while the chat loads.
     */
    private static boolean senderNameShown(View view, String name) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TextView shown = find(view, name);
        return shown != null && shown.getWidth() > 0;
    }

    /** Signs the app in, opens the message centre's group tab and the group's chat from its row (a group with a message). */
    private Activity openGroupChat(Activity main, String tid) throws Exception {
        Activity centre = openMessageCentre(main);
        TabLayout chats = centre.findViewById(R.id.message_conversation).findViewById(R.id.tabLayout);
        View root = centre.getWindow().getDecorView();
        AppProcessRule.tap(root, chats.getTabAt(0).view); // group chats
        server.idleUntil(() -> groupRow(AppProcessRule.layout(root), tid) != null);
        AppProcessRule.checkScreen(root);
        AppProcessRule.tap(root, groupRow(root, tid));

        Application app = RuntimeEnvironment.getApplication();
        server.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity chat = process.follow(shadowOf(app).getNextStartedActivity());
        assertEquals(GroupChatActivity.class, chat.getClass());
        return chat;
    }

    /** The group chat's detail button (the action bar's right icon, once the group is known) opens the group detail. */
    private Activity openGroupDetail(Activity main, String tid) throws Exception {
        Activity chat = openGroupChat(main, tid);
        LiveChatDataService groups = ServiceLocator.getService("livechat", LiveChatDataService.class);
        // the chat has loaded this group's info (a group of an earlier test may have had the tid), so the detail knows the owner at once
        server.idleUntil(() -> { // group info loads in batches, 150 ms after asking
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return groups.getGroupInfo(tid) != null && ImServer.currentAccount().equals(groups.getGroupInfo(tid).getOwner());
        });
        View detailButton = ((ViewGroup) chat.findViewById(R.id.actionBarRight)).getChildAt(0);
        AppProcessRule.tap(chat.getWindow().getDecorView(), detailButton);
        Activity detail = process.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(GroupDetailActivity.class, detail.getClass());
        return detail;
    }

    /** Job 71: the group chat's detail button opens the group detail, where the owner turns on join verification, which the server keeps. */
    @Test
    public void groupChatDetailButtonOpensTheDetailWhereTheOwnerTurnsOnJoinVerification() throws Exception {
        Activity main = startApp();
        String owner = "yx" + server.signIn("13800138356");
        String tid = GroupPaths.createGroup(server.state(), owner.substring(2), "设置群", false);
        ImServer.sendMessage(owner, MessageBuilder.createTextMessage(tid, SessionTypeEnum.Team, "欢迎"));
        Activity detail = openGroupDetail(main, tid);

        SwitchCompat verify = detail.findViewById(LiveChatIds.enable_switch);
        server.idleUntil(() -> verify.getVisibility() == View.VISIBLE); // the owner's switch, once the group is loaded
        AppProcessRule.checkScreen(detail.getWindow().getDecorView());
        AppProcessRule.tap(detail.getWindow().getDecorView(), verify);
        LiveChatDataService data = ServiceLocator.getService("livechat", LiveChatDataService.class);
        server.idleUntil(() -> data.getGroupInfo(tid) != null && data.getGroupInfo(tid).getGroupJoinNeedVerify()); // the screen's copy, once the server took it
        AtomicReference<GroupInfo> stored = new AtomicReference<>();
        new LiveChatGroupService().getGroupInfo(tid, stored::set, server::fail);
        server.await(stored);
        assertTrue(stored.get().getGroupJoinNeedVerify());
    }

    /** Job 72: the group detail's remove tile opens the member picker, whose confirmed pick takes the member out of the group. */
    @Test
    public void detailRemoveTileTakesThePickedMemberOutOfTheGroup() throws Exception {
        Activity main = startApp();
        String owner = server.signIn("13800138357");
        String tid = GroupPaths.createGroup(server.state(), owner, "管理群", false);
        String member = "yx" + server.signIn("13800138358");
        AtomicReference<Object> joined = new AtomicReference<>();
        new LiveChatGroupService().userApplyJoinGroup(tid, joined::set, server::fail);
        server.await(joined);
        ImServer.sendMessage(member, MessageBuilder.createTextMessage(tid, SessionTypeEnum.Team, "来了"));
        server.signIn("13800138357");
        Activity detail = openGroupDetail(main, tid);
        ViewGroup members = detail.findViewById(LiveChatIds.chip_flow);
        server.idleUntil(() -> { // owner, member, the add tile and the remove tile
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return members.getChildCount() == 4;
        });
        AppProcessRule.checkScreen(detail.getWindow().getDecorView());
        AppProcessRule.tap(detail.getWindow().getDecorView(), members.getChildAt(3));

        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        Activity picker = process.follow(pick.intent);
        assertEquals(SelectGroupMemberActivity.class, picker.getClass());
        View root = picker.getWindow().getDecorView();
        server.idleUntil(() -> AppProcessRule.findList(AppProcessRule.layout(root), SelectGroupMemberAdapter.class).getChildCount() == 1); // the owner is left out
        AppProcessRule.checkScreen(root);
        AppProcessRule.tap(root, AppProcessRule.findList(root, SelectGroupMemberAdapter.class).getChildAt(0).findViewById(R.id.content));
        AppProcessRule.tap(root, picker.findViewById(R.id.button));
        assertTrue(picker.isFinishing());
        shadowOf(detail).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        List<TeamMember> left = new ArrayList<>();
        server.idleUntil(() -> {
            left.clear();
            ImServer.teamMembers(tid, left);
            return left.size() == 1;
        });
        assertEquals(1, left.size());
        assertEquals("yx" + owner, left.get(0).getAccount());
    }

    /** Job 72: a member the owner makes a manager with the detail's manager add tile is a manager of the group's IM team too, so the remove tile's picker lists them. */
    @Test
    public void detailManagerTileMakesAManagerWhomTheRemoveTileLists() throws Exception {
        Activity main = startApp();
        String owner = server.signIn("13800138365");
        String tid = GroupPaths.createGroup(server.state(), owner, "管理员群", false);
        String member = "yx" + server.signIn("13800138366");
        AtomicReference<Object> joined = new AtomicReference<>();
        new LiveChatGroupService().userApplyJoinGroup(tid, joined::set, server::fail);
        server.await(joined);
        ImServer.sendMessage(member, MessageBuilder.createTextMessage(tid, SessionTypeEnum.Team, "来了"));
        server.signIn("13800138365");
        Activity detail = openGroupDetail(main, tid);
        ViewGroup managers = detail.findViewById(LiveChatIds.rule_flow);
        server.idleUntil(() -> managers.getChildCount() == 1); // the add tile
        AppProcessRule.tap(detail.getWindow().getDecorView(), managers.getChildAt(0));
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        Activity picker = process.follow(pick.intent);
        View root = picker.getWindow().getDecorView();
        server.idleUntil(() -> AppProcessRule.findList(AppProcessRule.layout(root), SelectGroupMemberAdapter.class).getChildCount() == 1);
        AppProcessRule.tap(root, AppProcessRule.findList(root, SelectGroupMemberAdapter.class).getChildAt(0).findViewById(R.id.content));
        AppProcessRule.tap(root, picker.findViewById(R.id.button));
        shadowOf(detail).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        server.idleUntil(() -> { // the manager, the add tile and the remove tile
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return managers.getChildCount() == 3;
        });
        AppProcessRule.tap(detail.getWindow().getDecorView(), managers.getChildAt(2));

        Activity removePicker = process.follow(shadowOf(detail).getNextStartedActivityForResult().intent);
        View list = removePicker.getWindow().getDecorView();
        server.idleUntil(() -> AppProcessRule.findList(AppProcessRule.layout(list), SelectGroupMemberAdapter.class).getChildCount() == 1);
        assertEquals(1, AppProcessRule.findList(list, SelectGroupMemberAdapter.class).getChildCount()); // the manager's header row
        AppProcessRule.checkScreen(list);
    }

    /** Job 73: the group tab's notice row opens the group notices, where the owner accepts a join request and the applicant is in. */
    @Test
    public void noticeRowOpensTheGroupNoticesWhereTheOwnerLetsTheApplicantIn() throws Exception {
        Activity main = startApp();
        String tid = GroupPaths.createGroup(server.state(), server.signIn("13800138359"), "审核群", true);
        String applicant = "yx" + server.signIn("13800138360");
        AtomicReference<Object> applied = new AtomicReference<>();
        new LiveChatGroupService().userApplyJoinGroup(tid, applied::set, server::fail);
        server.await(applied);
        server.signIn("13800138359");
        View screen = openGroupNotices(main).getWindow().getDecorView();
        AppProcessRule.tap(screen, AppProcessRule.findList(screen, GroupNoticeAdapter.class).getChildAt(0).findViewById(LiveChatIds.acceptButton));
        List<TeamMember> members = new ArrayList<>();
        server.idleUntil(() -> {
            members.clear();
            ImServer.teamMembers(tid, members);
            return members.size() == 2;
        });
        assertEquals(applicant, members.get(1).getAccount());
    }

    /** Job 73: an invitation from a group's owner reaches the user in the group notices, whose accept button lets them in. */
    @Test
    public void invitationInTheGroupNoticesIsAccepted() throws Exception {
        Activity main = startApp();
        String owner = server.signIn("13800138367");
        String tid = GroupPaths.createGroup(server.state(), owner, "邀请群", false);
        String me = "yx" + server.signIn("13800138368");
        server.signIn("13800138367");
        AtomicReference<Object> invited = new AtomicReference<>();
        new LiveChatGroupService().inviteUsersByYunxinId(tid, List.of(me), invited::set);
        server.await(invited);
        server.signIn("13800138368");
        View screen = openGroupNotices(main).getWindow().getDecorView();
        AppProcessRule.checkScreen(screen);
        AppProcessRule.tap(screen, AppProcessRule.findList(screen, GroupNoticeAdapter.class).getChildAt(0).findViewById(LiveChatIds.acceptButton));
        List<TeamMember> members = new ArrayList<>();
        server.idleUntil(() -> {
            members.clear();
            ImServer.teamMembers(tid, members);
            return members.size() == 2;
        });
        assertEquals(me, members.get(1).getAccount());
    }

    /** Signs the app in, opens the message centre's group tab and, once a group notice is stored, the notices from its row; the notices showing it. */
    private Activity openGroupNotices(Activity main) throws Exception {
        Activity centre = openMessageCentre(main);
        TabLayout chats = centre.findViewById(R.id.message_conversation).findViewById(R.id.tabLayout);
        View root = centre.getWindow().getDecorView();
        AppProcessRule.tap(root, chats.getTabAt(0).view); // group chats
        ILiveChatService chat = ServiceLocator.getService("livechat", ILiveChatService.class);
        String notices = centre.getString(R.string.group_conversation_notice);
        server.idleUntil(() -> chat.getUnreadNoticeCount() > 0 && find(AppProcessRule.layout(root), notices) != null); // the notice stored, its row bound
        View row = find(root, notices);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        AppProcessRule.tap(root, row);
        Activity notify = process.next(server, centre, GroupNotifyActivity.class);
        View screen = notify.getWindow().getDecorView();
        server.idleUntil(() -> AppProcessRule.findList(AppProcessRule.layout(screen), GroupNoticeAdapter.class).getChildCount() == 1);
        return notify;
    }

    /**
     * Jobs 68, 71, 74: an announcement the owner sets reaches a member: the enter button of the group's card in
     * the Live tab's group list opens its chat, which shows it in its row and, the group's info being new to the app, in
     * the announcement's dialog, which its button closes.
     */
    @Test
    public void ownersAnnouncementReachesAMembersGroupChat() throws Exception {
        Activity main = startApp();
        String owner = server.signIn("13800138369");
        String tid = GroupPaths.createGroup(server.state(), owner, "公告群", false);
        server.signIn("13800138370");
        AtomicReference<Object> joined = new AtomicReference<>();
        new LiveChatGroupService().userApplyJoinGroup(tid, joined::set, server::fail);
        server.await(joined);
        server.signIn("13800138369");
        AtomicReference<Object> set = new AtomicReference<>();
        new GroupSettingsActivity.UpdateGroupRequest(ApiUrls.buildUrl("/api/v2/group")).putParam("tid", tid)
                .putParam("announcement", "周六八点开黑").setSuccessCallback(set::set).setErrorCallback(server::fail).send();
        server.await(set);
        server.signIn("13800138370");
        View groups = openLiveGroups(main);
        server.idleUntil(() -> groupCard(groups) != null);
        AppProcessRule.tap(groups, groupCard(groups).findViewById(R.id.actionButton));
        View screen = process.next(server, main, GroupChatActivity.class).getWindow().getDecorView();
        String name = server.state().accountByUid(owner).nickname;
        server.idleUntil(() -> find(screen, "周六八点开黑") != null && senderNameShown(screen, name) && announcementDialog() != null); // the row, the dialog once the group is loaded
        AppProcessRule.checkScreen(screen);
        Dialog announcement = announcementDialog();
        View dialog = announcement.getWindow().getDecorView();
        assertTrue(find(dialog, "周六八点开黑") != null);
        AppProcessRule.checkScreen(dialog);
        AppProcessRule.tap(dialog, dialog.findViewById(R.id.knowBtn));
        assertTrue(!announcement.isShowing());
    }

    /** The group announcement's dialog (the one with its know button) that shows; null if none. */
    private static Dialog announcementDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.knowBtn) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** Jobs 71, 68: a manager sets the announcement from the group detail's announcement row; the server keeps it and the manager's group chat shows it. */
    @Test
    public void managerSetsTheAnnouncementWhichTheirGroupChatShows() throws Exception {
        Activity main = startApp();
        String owner = server.signIn("13800138371");
        String tid = GroupPaths.createGroup(server.state(), owner, "公告群", false);
        String manager = "yx" + server.signIn("13800138372");
        AtomicReference<Object> joined = new AtomicReference<>();
        new LiveChatGroupService().userApplyJoinGroup(tid, joined::set, server::fail);
        server.await(joined);
        server.signIn("13800138371");
        AtomicReference<Object> made = new AtomicReference<>();
        new LiveChatGroupService().addManagersByYunxinId(tid, List.of(manager), made::set);
        server.await(made);
        server.signIn("13800138372");
        Activity chat = openGroupChat(main, tid);
        LiveChatDataService groups = ServiceLocator.getService("livechat", LiveChatDataService.class);
        server.idleUntil(() -> { // the chat has loaded this group's info, which names the user a manager
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            GroupInfo info = groups.getGroupInfo(tid);
            return info != null && info.getGroupManager() != null && !info.getGroupManager().isEmpty()
                    && manager.equals(info.getGroupManager().get(0).getYunxinAccid());
        });
        AppProcessRule.tap(chat.getWindow().getDecorView(), ((ViewGroup) chat.findViewById(R.id.actionBarRight)).getChildAt(0));
        Activity detail = process.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(GroupDetailActivity.class, detail.getClass());
        AppProcessRule.tap(detail.getWindow().getDecorView(), detail.findViewById(LiveChatIds.header_layout));
        Activity settings = process.next(server, detail, GroupSettingsActivity.class);
        ((EditText) settings.findViewById(LiveChatIds.input_section).findViewById(LiveChatIds.input_text)).setText("周六八点开黑");
        AppProcessRule.checkScreen(settings.getWindow().getDecorView());
        AppProcessRule.tap(settings.getWindow().getDecorView(), find(settings.getWindow().getDecorView(), settings.getString(R.string.save)));

        server.idleUntil(settings::isFinishing); // once the server took it
        View screen = chat.getWindow().getDecorView();
        server.idleUntil(() -> find(screen, "周六八点开黑") != null); // the announcement's row
        AppProcessRule.checkScreen(screen);
        AtomicReference<GroupInfo> stored = new AtomicReference<>();
        new LiveChatGroupService().getGroupInfo(tid, stored::set, server::fail);
        server.await(stored);
        assertEquals("周六八点开黑", stored.get().getAnnouncement());
    }

    /** Job 72: the mute picker a manager opens from the group detail lists the plain members, not the managers. */
    @Test
    public void detailMutePickerListsPlainMembersNotManagers() throws Exception {
        Activity main = startApp();
        String owner = server.signIn("13800138373");
        String tid = GroupPaths.createGroup(server.state(), owner, "禁言群", false);
        String member = server.signIn("13800138374");
        String manager = "yx" + server.signIn("13800138375");
        for (String phone : new String[]{"13800138374", "13800138375"}) {
            server.signIn(phone);
            AtomicReference<Object> joined = new AtomicReference<>();
            new LiveChatGroupService().userApplyJoinGroup(tid, joined::set, server::fail);
            server.await(joined);
        }
        server.signIn("13800138373");
        AtomicReference<Object> made = new AtomicReference<>();
        new LiveChatGroupService().addManagersByYunxinId(tid, List.of(manager), made::set);
        server.await(made);
        Activity detail = openGroupDetail(main, tid);
        ViewGroup mutes = detail.findViewById(LiveChatIds.option_flow);
        server.idleUntil(() -> mutes.getChildCount() == 1); // the add tile
        AppProcessRule.tap(detail.getWindow().getDecorView(), mutes.getChildAt(0));

        Activity picker = process.follow(shadowOf(detail).getNextStartedActivityForResult().intent);
        assertEquals(SelectGroupUserActivity.class, picker.getClass());
        View members = picker.findViewById(LiveChatIds.body); // the member list (the search results stand apart)
        server.idleUntil(() -> AppProcessRule.findList(AppProcessRule.layout(members.getRootView()), GroupMemberAdapter.class) != null
                && AppProcessRule.findList(members, GroupMemberAdapter.class).getChildCount() > 0);
        AppProcessRule.checkScreen(picker.getWindow().getDecorView());
        RecyclerView list = AppProcessRule.findList(members, GroupMemberAdapter.class);
        assertEquals(1, list.getChildCount());
        assertEquals(server.state().accountByUid(member).nickname, ((TextView) list.getChildAt(0).findViewById(LiveChatIds.nickname)).getText().toString());
    }

    /** Job 67: a private chat opened from its conversation row (by user id) and left before the contact loads closes without a crash. */
    @Test
    public void privateChatLeftBeforeItsContactLoadsCloses() throws Exception {
        Activity main = startApp();
        String friend = "yx" + server.signIn("13800138376");
        String me = "yx" + server.signIn("13800138377");
        ImServer.sendMessage(friend, MessageBuilder.createTextMessage(me, SessionTypeEnum.P2P, "在吗"));
        View root = openPrivateChats(main).getWindow().getDecorView();
        server.idleUntil(() -> conversations(root).size() == 1);
        AppProcessRule.tap(root, AppProcessRule.findList(root, ConversationAdapter.class).getChildAt(0));

        Application app = RuntimeEnvironment.getApplication();
        server.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertTrue(opened.hasExtra("User_Id"));
        ActivityController<? extends Activity> chat = Robolectric.buildActivity(NormalChatActivity.class, opened).setup();
        chat.get().onBackPressed(); // at once, the contact's answer still on its way
        assertTrue(chat.get().isFinishing());
        chat.pause().stop().destroy(); // as Android ends the finished screen
        assertTrue(chat.get().isDestroyed());
    }

    /** Job 74: the Live tab's group list offers the groups' tags; a tag shows the groups that carry it. */
    @Test
    public void liveGroupTagShowsTheGroupsThatCarryIt() throws Exception {
        Activity main = startApp();
        String owner = server.signIn("13800138378");
        String tagged = GroupPaths.createGroup(server.state(), owner, "交友群", false);
        GroupPaths.createGroup(server.state(), owner, "闲聊群", false);
        AtomicReference<Object> set = new AtomicReference<>();
        new GroupSettingsActivity.UpdateGroupTagsRequest(ApiUrls.buildUrl("/api/v2/group")).putParam("tid", tagged)
                .putParam("tag_type", 0).putParam("primary_tag_id", "t1").putParam("primary_tag", "交友")
                .putParam("primary_tag_icon", "").putParam("secondary_tags", List.of())
                .setSuccessCallback(set::set).setErrorCallback(server::fail).send();
        server.await(set);
        server.signIn("13800138379");
        View root = openLiveGroups(main);
        View tags = main.findViewById(R.id.social_group_tag_list);
        server.idleUntil(() -> find(tags, "交友") != null && texts(root).contains("闲聊群")); // the tags, the hot groups
        AppProcessRule.tap(root, find(tags, "交友"));

        server.idleUntil(() -> texts(root).contains("交友群") && !texts(root).contains("闲聊群"));
        assertEquals(1, AppProcessRule.findList(root, GroupListAdapter.class).getChildCount());
    }

    /** Whether the group's history, as the IM account signed in now sees it, holds the account's text. */
    private static boolean said(String tid, String account, String text) {
        for (IMMessage m : ImServer.history(tid, SessionTypeEnum.Team, 0, 0, 50, QueryDirectionEnum.QUERY_OLD, null)) {
            if (account.equals(m.getFromAccount()) && text.equals(m.getContent())) {
                return true;
            }
        }
        return false;
    }

    /** The group conversation row of the group; null if none is shown. */
    private static View groupRow(View root, String tid) {
        RecyclerView list = AppProcessRule.findList(root, GroupConversationAdapter.class);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof Conversation && tid.equals(((Conversation) tag).getContactId())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Job 69: the group tab's create entry opens the create page, where a game group given a name is created and its chat opens. */
    @Test
    public void createEntryMakesAGameGroupThenOpensItsChat() throws Exception {
        Activity main = startApp();
        server.state().putGame("m1", "星际开黑", "mobile");
        server.signIn("13800138353");
        Activity create = openCreateGroup(main);
        ((EditText) create.findViewById(LiveChatIds.desc_edit)).setText("周末开黑");
        View tag = tagView(create, "游戏群");
        AppProcessRule.checkScreen(create.getWindow().getDecorView());
        AppProcessRule.tap(create.getWindow().getDecorView(), tag);
        SelectGameDialog games = (SelectGameDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = ((MultiTabView) games.findViewById(ViewIds.multiTabView)).getTabView(0).findViewById(ViewIds.gameListRecyclerView);
        View picker = games.getWindow().getDecorView();
        server.idleUntil(() -> AppProcessRule.layout(picker) != null && list.getChildCount() > 0);
        AppProcessRule.checkScreen(picker);
        AppProcessRule.tap(picker, list.getChildAt(0).findViewById(ViewIds.game_cover));
        AppProcessRule.tap(picker, games.findViewById(ViewIds.confirmButton));
        AppProcessRule.tap(create.getWindow().getDecorView(), create.findViewById(LiveChatIds.title_text));

        Application app = RuntimeEnvironment.getApplication();
        server.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(GroupChatActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, ImServer.teamList().size());
        assertEquals("周末开黑", ImServer.teamList().get(0).getName());
    }

    /** Job 69 with a plain tag (no icon of its own): the default group icon is uploaded and the new group shows it. */
    @Test
    public void plainTagGroupUploadsTheDefaultIcon() throws Exception {
        Activity main = startApp();
        server.state().groupTags.add(new String[]{"t1", "交友", ""});
        server.signIn("13800138364");
        Activity create = openCreateGroup(main);
        ((EditText) create.findViewById(LiveChatIds.desc_edit)).setText("交友群");
        AppProcessRule.tap(create.getWindow().getDecorView(), tagView(create, "交友"));
        AppProcessRule.tap(create.getWindow().getDecorView(), create.findViewById(LiveChatIds.title_text));

        Application app = RuntimeEnvironment.getApplication();
        server.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        AtomicReference<GroupInfo> group = new AtomicReference<>();
        new LiveChatGroupService().getGroupInfo(chat.getStringExtra("Group_Tid"), group::set, server::fail);
        server.await(group);
        assertEquals(1, server.state().uploads.size());
        assertTrue(group.get().getIcon().endsWith("/files/" + server.state().uploads.keySet().iterator().next()));
        assertEquals("交友", group.get().getPrimaryTag()); // the tag the group detail shows
    }

    /** Signs the app in, opens the message centre's group tab and the create page from its create entry. */
    private Activity openCreateGroup(Activity main) throws Exception {
        Activity centre = openMessageCentre(main);
        TabLayout chats = centre.findViewById(R.id.message_conversation).findViewById(R.id.tabLayout);
        View root = centre.getWindow().getDecorView();
        AppProcessRule.tap(root, chats.getTabAt(0).view); // group chats
        server.idleUntil(() -> find(root, centre.getString(R.string.create_group_title)) != null);
        AppProcessRule.tap(root, AppProcessRule.findList(root, GroupConversationAdapter.class).getChildAt(0)); // the create entry heads the list
        Activity create = process.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(CreateGroupActivity.class, create.getClass());
        return create;
    }

    /** The create page's tag showing the name, once the tags are loaded. */
    private View tagView(Activity create, String name) throws Exception {
        server.idleUntil(() -> find(create.getWindow().getDecorView(), name) != null);
        View tag = find(create.getWindow().getDecorView(), name);
        while (!(tag instanceof GroupTagView)) {
            tag = (View) tag.getParent();
        }
        return tag;
    }

    /** Jobs 70 and 74: a group of the Live tab's group list opens its apply page, whose join button lets the user in and opens the group chat. */
    @Test
    public void liveGroupListOpensTheApplyPageWhoseJoinOpensTheGroupChat() throws Exception {
        Activity main = startApp();
        String owner = server.signIn("13800138351");
        String tid = GroupPaths.createGroup(server.state(), owner, "周末开黑", false);
        String me = "yx" + server.signIn("13800138352");
        View root = openLiveGroups(main);
        server.idleUntil(() -> groupCard(root) != null);
        AppProcessRule.tap(root, find(root, "周末开黑")); // the group's name on its card

        Activity apply = process.next(server, main, ApplyGroupActivity.class);
        server.idleUntil(() -> find(apply.getWindow().getDecorView(), "周末开黑") != null);
        AppProcessRule.checkScreen(apply.getWindow().getDecorView());
        AppProcessRule.tap(apply.getWindow().getDecorView(), apply.findViewById(LiveChatIds.name_text));
        Application app = RuntimeEnvironment.getApplication();
        server.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(GroupChatActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        List<TeamMember> members = new ArrayList<>();
        ImServer.teamMembers(tid, members);
        assertEquals(2, members.size());
        assertEquals(me, members.get(1).getAccount());
    }

    /** Signs the app in and opens the Live tab's social groups (the tags and the hot groups); the main screen's decor view. */
    private View openLiveGroups(Activity main) throws Exception {
        process.signIn(server);
        View root = main.getWindow().getDecorView();
        TabLayout tabs = main.findViewById(R.id.tab_footer);
        AppProcessRule.tap(root, tabs.getTabAt(FragmentTabs.INSTANCE.indexOf(AbstractMainUIFragment.FragmentId.LIVE)).view);
        AppProcessRule.tap(root, ((TabLayout) main.findViewById(R.id.live_tab)).getTabAt(1).view); // social
        AppProcessRule.tap(root, ((TabLayout) main.findViewById(R.id.social_tab_header)).getTabAt(1).view); // groups
        return root;
    }

    /** The first group card of the group list under root, once it is laid out; null if none. */
    private static View groupCard(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2000);
        RecyclerView list = AppProcessRule.findList(root, GroupListAdapter.class);
        return list == null || list.getChildCount() == 0 ? null : list.getChildAt(0);
    }

    /** Job 76: in a room opened from the Live tab, the chat bar's invite to a group posts the room's invite card in the group's chat. */
    @Test
    public void roomInviteToAGroupPostsTheRoomCardInItsChat() throws Exception {
        Activity main = startApp();
        server.signIn("13800138354");
        AtomicReference<CreateRoomResp> created = new AtomicReference<>();
        new LiveGameRoomApiImpl().createLiveRoom("四号房", 0, "g1", "欢迎", "", "", false, created::set, server::fail);
        server.await(created);
        String tid = GroupPaths.createGroup(server.state(), server.signIn("13800138355"), "开黑群", false);
        Activity room = openRoom(main, "四号房");
        View groups = invitePicker(room, "邀请群组");
        server.idleUntil(() -> texts(groups).contains("开黑群"));
        AppProcessRule.checkScreen(groups);
        RecyclerView list = AppProcessRule.findList(groups, InviteGroupAdapter.class);
        AppProcessRule.tap(groups, list.getChildAt(0).findViewById(LiveChatIds.switch_toggle));
        server.idleUntil(() -> roomCards(tid, SessionTypeEnum.Team).contains(created.get().getRoomId()));
        assertEquals(List.of(created.get().getRoomId()), roomCards(tid, SessionTypeEnum.Team));
    }

    /**
     * A friend invited from a room's chat bar gets the room's invite card in private chat (the friend list hands IM
     * accounts, the invite takes the user id); in the friend's chat with the inviter, a tap on the card enters the room.
     */
    @Test
    public void roomInviteToAFriendPostsTheRoomCardInPrivateChat() throws Exception {
        Activity main = startApp();
        String me = server.signIn("13800138361");
        String friend = server.signIn("13800138362");
        follow(me);
        server.signIn("13800138363");
        AtomicReference<CreateRoomResp> created = new AtomicReference<>();
        new LiveGameRoomApiImpl().createLiveRoom("五号房", 0, "g1", "欢迎", "", "", false, created::set, server::fail);
        server.await(created);
        server.signIn("13800138361");
        follow(friend);
        Activity room = openRoom(main, "五号房");
        View friends = invitePicker(room, "邀请好友");
        String name = server.state().accountByUid(friend).nickname;
        server.idleUntil(() -> texts(friends).contains(name));
        AppProcessRule.checkScreen(friends);
        AppProcessRule.tap(friends, AppProcessRule.findList(friends, InviteFriendAdapter.class).getChildAt(0).findViewById(LiveChatIds.switch_toggle));
        server.idleUntil(() -> { // the contact the chat queue waits for loads in batches, 150 ms after asking
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return roomCards("yx" + friend, SessionTypeEnum.P2P).contains(created.get().getRoomId());
        });
        assertEquals(List.of(created.get().getRoomId()), roomCards("yx" + friend, SessionTypeEnum.P2P));

        ServiceLocator.getService(IPluginLiveChat.class).logoutYxAccount(); // as the app's sign-out does, so the friend's IM account signs in
        server.signIn("13800138362");
        Activity chat = openPrivateChat(main, me);
        View screen = chat.getWindow().getDecorView();
        server.idleUntil(() -> AppProcessRule.layout(screen).findViewById(LiveChatIds.inviteText) != null);
        AppProcessRule.checkScreen(screen);
        AppProcessRule.tap(screen, (View) screen.findViewById(LiveChatIds.inviteText).getParent()); // the card
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<Intent> entered = new AtomicReference<>();
        server.idleUntil(() -> {
            for (Intent next; entered.get() == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                entered.set(next.getComponent() != null && LiveRoomActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null);
            }
            return entered.get() != null;
        });
        assertEquals(created.get().getRoomId(), entered.get().getStringExtra("Room_Id"));
    }

    /** The room's chat bar button opens its invite menu, whose entry showing the label opens its picker titled so (the dialog's decor view). */
    private static View invitePicker(Activity room, String label) {
        AppProcessRule.tap(room.getWindow().getDecorView(), room.findViewById(LiveGameResIds.chatBarName));
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppProcessRule.checkScreen(menu);
        AppProcessRule.tap(menu, find(menu, label));
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(find(picker, label).isShown()); // its title
        return picker;
    }

    /** Signs the app in, then opens the room of the Live tab's card showing the name. */
    private Activity openRoom(Activity main, String name) throws Exception {
        process.signIn(server);
        TabLayout tabs = main.findViewById(R.id.tab_footer);
        AppProcessRule.tap(main.getWindow().getDecorView(), tabs.getTabAt(FragmentTabs.INSTANCE.indexOf(AbstractMainUIFragment.FragmentId.LIVE)).view);
        View root = main.getWindow().getDecorView();
        server.idleUntil(() -> texts(root).contains(name));
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens the start asked for before; the one the card opens comes next
        }
        AppProcessRule.tap(root, AppProcessRule.findList(root, RoomInfoListAdapter.class).getChildAt(0));
        AtomicReference<Intent> opened = new AtomicReference<>();
        server.idleUntil(() -> {
            for (Intent next; opened.get() == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                opened.set(LiveRoomActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null);
            }
            return opened.get() != null;
        });
        return process.follow(opened.get());
    }

    /** The rooms of the invite cards in the session's history, as the IM account signed in now sees it. */
    private static List<String> roomCards(String session, SessionTypeEnum type) {
        List<String> rooms = new ArrayList<>();
        for (IMMessage m : ImServer.history(session, type, 0, 0, 50, QueryDirectionEnum.QUERY_OLD, null)) {
            if (m.getAttachment() instanceof InviteJoinRoomAttachment) {
                rooms.add(((CustomChatMsg) ((InviteJoinRoomAttachment) m.getAttachment()).getCustomMsg()).getRoomId());
            }
        }
        return rooms;
    }

    private void follow(String userId) throws InterruptedException {
        AtomicReference<SimpleHttp.Response> done = new AtomicReference<>();
        new SimpleHttp.PostRequest<SimpleHttp.Response>(ApiUrls.buildUrl("/api/v2/follows")) {
        }.putParam("follow_user_id", userId).setSuccessCallback(done::set).setErrorCallback(server::fail).send();
        server.await(done);
    }


    private Activity startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = process.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        screen.findViewById(R.id.enhance_privacy_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return process.follow(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * Signs the app in to the session the server last gave out, then opens the message centre with the Mine tab's button,
     * which shows while the user has an unread notice.
     */
    private Activity openMessageCentre(Activity main) throws Exception {
        server.state().pushMessage(LoginStore.getInstance().getUid(), "system_msg", "公告", "欢迎");
        process.signIn(server);
        Application app = RuntimeEnvironment.getApplication();
        TabLayout tabs = main.findViewById(R.id.tab_footer);
        AppProcessRule.tap(main.getWindow().getDecorView(), tabs.getTabAt(FragmentTabs.INSTANCE.indexOf(AbstractMainUIFragment.FragmentId.MINE)).view);
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens the start asked for before; the one the button opens comes next
        }
        server.idleUntil(() -> main.findViewById(R.id.mine_ui_msg_entry).isShown());
        AppProcessRule.tap(main.getWindow().getDecorView(), main.findViewById(R.id.mine_ui_msg_entry));
        server.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity centre = process.follow(shadowOf(app).getNextStartedActivity());
        assertEquals(MessageActivity.class, centre.getClass());
        return centre;
    }

    /** The texts shown under the view, once the tree is measured (a pager makes its pages then). */
    private static List<String> texts(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2000);
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The first text view under the view showing the text; null if none. */
    private static TextView find(View view, String text) {
        view.getRootView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.getRootView().layout(0, 0, 1080, 2000);
        return AppProcessRule.findText(view, text);
    }

    /** The rows of the private conversation list, once the tree is measured (the pager makes its pages then). */
    private static List<Conversation> conversations(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2000);
        RecyclerView list = AppProcessRule.findList(root, ConversationAdapter.class);
        List<Conversation> rows = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            rows.add((Conversation) list.getChildAt(i).getTag());
        }
        return rows;
    }

}
