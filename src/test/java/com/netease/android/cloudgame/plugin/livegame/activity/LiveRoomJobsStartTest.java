package com.netease.android.cloudgame.plugin.livegame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppProcessRule.find;
import static start.AppProcessRule.checkScreen;
import static start.AppProcessRule.layout;
import static start.AppProcessRule.tap;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import appserver.AppServerRule;
import appserver.GroupPaths;
import appserver.LivePaths;

import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.api.livegame.adapter.RoomInfoListAdapter;
import com.netease.android.cloudgame.api.share.interfaces.ShareStruct;
import com.netease.android.cloudgame.api.push.data.ResponseLiveRoomClosed;
import com.netease.android.cloudgame.api.push.data.ResponseLiveRoomControlKick;
import com.netease.android.cloudgame.commonui.view.SwitchImageView;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.gaming.view.dialog.GameConfirmDialog;
import com.netease.android.cloudgame.network.ApiUrls;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink;
import com.netease.android.cloudgame.plugin.export.interfaces.LiveRoomStatus;
import com.netease.android.cloudgame.plugin.game.adapter.GameRecyclerAdapter;
import com.netease.android.cloudgame.plugin.game.dialog.SelectGameDialog;
import com.netease.android.cloudgame.plugin.livechat.LiveChatColors;
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;
import com.netease.android.cloudgame.plugin.livechat.activity.SelectGroupActivity;
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds;
import com.netease.android.cloudgame.plugin.livegame.LiveRoom;
import com.netease.android.cloudgame.plugin.livegame.StartVoteRequest;
import com.netease.android.cloudgame.plugin.livegame.data.CreateRoomResp;
import com.netease.android.cloudgame.plugin.livegame.data.JoinLiveRoomResp;
import com.netease.android.cloudgame.plugin.livegame.dialog.LiveRoomCreateDialog;
import com.netease.android.cloudgame.plugin.livegame.widget.LiveActionGridView;
import com.netease.android.cloudgame.plugin.livegame.widget.LiveAudioButton;
import com.netease.android.cloudgame.plugin.livegame.widget.LiveCreateRoomView;
import com.netease.android.cloudgame.plugin.livegame.widget.LiveGameControlListView;
import com.netease.android.cloudgame.plugin.livegame.widget.LiveVideoView;
import com.netease.android.cloudgame.plugin.livegame.widget.LiveVoteInfoView;
import com.netease.android.cloudgame.plugin.livegame.widget.LiveWelcomeBoardView;
import com.netease.android.cloudgame.web.NWebView;
import com.netease.android.cloudgame.web.WebViewFullScreenActivity;
import com.netease.android.cloudpc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.contract.PresenterProvider;
import app.ids.ViewIds;
import app.login.LoginStore;
import app.share.ShareViewIds;
import app.contract.UserInfoService;
import app.res2.ServiceLocator;
import liveimpl.LiveGameRoomApiImpl;
import start.AppProcessRule;

/**
 * Jobs 79 to 87 in a room reached from the app's start: the host's through the Live tab's create
 * button, a viewer's through a room card of the Live tab; then the room's own buttons. The room's
 * other side (a viewer, or the host) acts on the stand-in server with a session of its own.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox apart from the other tests' static state
public class LiveRoomJobsStartTest {
    @Rule
    public AppServerRule server = new AppServerRule();

    @Rule
    public AppProcessRule process = new AppProcessRule();

    private final LiveGameRoomApiImpl api = new LiveGameRoomApiImpl();

    /**
     * Job 79: the Live tab's create button asks for a game, then the room's name; the room is made on the
     * server with the user as its host, and its screen opens on it.
     */
    @Test
    public void createButtonMakesARoomAndOpensItAsHost() throws Exception {
        Activity room = hostOpensARoom("13800138271");
        assertEquals(room.getIntent().getStringExtra("Room_Id"), liveRoom().getRoomInfo().roomId);
        assertEquals("我的房间", liveRoom().getRoomInfo().name);
        assertEquals("g1", liveRoom().getRoomInfo().gameCode);
        assertEquals(server.state().account("86", "13800138271").uid, liveRoom().getRoomInfo().hostUserId);
    }

    /** Job 79 with the server's rooms all taken: the create button tells so, and its dialog's button closes it. */
    @Test
    public void createButtonTellsWhenTheRoomsAreFull() throws Exception {
        server.state().liveRoomLimit = 0;
        Activity main = liveTab("13800138274");
        tap(decor(main), main.findViewById(R.id.live_create_btn));
        server.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        Dialog full = ShadowDialog.getLatestDialog();
        checkScreen(decor(full));
        tap(decor(full), full.findViewById(R.id.btn_ok));
        assertFalse(full.isShowing());
    }

    /** Job 79 from a web page of the app: the page's create-room message (284) puts the create-room form over it. */
    @Test
    public void webPageOpensTheCreateRoomForm() throws Exception {
        Activity main = process.startToMain();
        signInApp("13800138272");
        ServiceLocator.get(IPluginLink.class).openLink(main, ApiUrls.getWebBaseUrl() + "#/live");
        Activity web = process.next(server, main, WebViewFullScreenActivity.class);
        find(decor(web), NWebView.class).get().message("284", "{\"share\":false,\"realname\":false}");
        server.idleUntil(() -> find(decor(web), LiveCreateRoomView.class) != null && find(decor(web), LiveCreateRoomView.class).isShown());
        assertTrue(find(decor(web), LiveCreateRoomView.class).isShown());
        checkScreen(decor(web));
    }

    /** Job 79 with every seat of the server taken: the host's start button in the room queues the game; the room shows the queue card. */
    @Test
    public void hostsStartInTheRoomQueuesTheGame() throws Exception {
        server.state().seats = 0;
        Activity room = hostOpensARoom("13800138273");
        server.state().accountByUid(LoginStore.getInstance().getUid()).freeTimeLeft = 60;
        tap(decor(room), room.findViewById(LiveGameResIds.action_button));
        server.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof GameConfirmDialog);
        tap(decor(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog().findViewById(R.id.primaryButton));
        long end = System.currentTimeMillis() + 30_000; // the start steps wait a second between tries
        while (room.findViewById(LiveGameResIds.cover_title) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(room.findViewById(LiveGameResIds.cover_title).isShown());
        checkScreen(decor(room));
    }

    /** Job 94: the create button's game picker finds a game by a Chinese keyword typed in its search. */
    @Test
    public void gamePickerSearchFindsAGameByAChineseKeyword() throws Exception {
        server.state().putGame("g2", "幻塔", "mobile");
        Dialog select = gamePicker("13800138941");
        ((EditText) select.findViewById(ViewIds.searchEditText)).setText("幻");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the search waits for the typing to stop
        RecyclerView results = select.findViewById(ViewIds.searchResultRecyclerView);
        server.idleUntil(() -> layout(select.getWindow().getDecorView()) != null && results.getChildCount() > 0);
        assertTrue(texts(results), texts(results).contains("幻塔"));
    }

    /** Job 80: the chat bar's texts go to the room's chat room and show in the room's chat, their rows apart. */
    @Test
    @Config(qualifiers = "w1080dp-h2000dp") // the window as large as AppProcessRule lays screens out: the chat keeps its rows
    public void chatBarSendsATextIntoTheRoomsChat() throws Exception {
        Activity room = hostOpensARoom("13800138801");
        View input = room.findViewById(LiveGameResIds.chatInput);
        View chat = room.findViewById(LiveGameResIds.msgView);
        for (String text : new String[]{"大家好", "开始玩吧"}) {
            if (!text.equals("大家好")) { // the bar takes one text each 5 seconds of the wall clock, one tap each half second
                Thread.sleep(5_100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            ((EditText) input.findViewById(LiveChatIds.edit_view)).setText(text);
            tap(decor(room), input.findViewById(LiveChatIds.send_btn));
            server.idleUntil(() -> texts(chat).contains(text));
            assertTrue(texts(chat), texts(chat).contains(text));
        }
        checkScreen(decor(room));
        TextView sender = chat.findViewById(LiveChatIds.nickname); // the sender has no nickname colour of their own
        assertEquals(room.getColor(LiveChatColors.live_chat_nickname), sender.getCurrentTextColor());
    }

    /** Job 81: a viewer asks for the game; the host's request bar accepts and the viewer plays. */
    @Test
    public void hostAcceptsAViewersControlRequest() throws Exception {
        Activity room = hostOpensARoom("13800138811");
        String viewer = asOtherUser("13800138812", () -> {
            joinRoom();
            AtomicReference<Object> asked = new AtomicReference<>();
            api.requestControl(asked::set);
            server.await(asked);
        });
        LiveGameControlListView requests = find(room.getWindow().getDecorView(), LiveGameControlListView.class);
        server.idleUntil(() -> requests.getVisibility() == View.VISIBLE && texts(requests).contains("用户8812"));
        checkScreen(decor(room));
        Button accept = requests.findViewById(R.id.control_accept);
        assertTrue(accept.getLayout().getHeight() <= accept.getHeight() - accept.getPaddingTop() - accept.getPaddingBottom()); // label not cut off
        tap(decor(room), accept);
        server.idleUntil(() -> viewer.equals(liveRoom().getRoomInfo().playingUserId));
        assertEquals(viewer, liveRoom().getRoomInfo().playingUserId);
    }

    /** Job 82: the host invites a viewer to a seat; the viewer's invite bar takes it and the viewer speaks. */
    @Test
    public void viewerTakesTheSeatTheHostOffers() throws Exception {
        Activity room = viewerOpensARoom("13800138821", "13800138822", "1234", roomId -> { });
        String viewer = ServiceLocator.getService(UserInfoService.class).getAccountName();
        asOtherUser("13800138821", () -> {
            AtomicReference<Object> invited = new AtomicReference<>();
            api.inviteMic(viewer, invited::set, server::fail);
            server.await(invited);
        });
        server.idleUntil(() -> room.findViewById(LiveGameResIds.ID_INVITE_AGREE) != null
                && room.findViewById(LiveGameResIds.ID_INVITE_AGREE).isShown());
        checkScreen(decor(room));
        tap(decor(room), room.findViewById(LiveGameResIds.ID_INVITE_AGREE));
        server.idleUntil(() -> liveRoom().getRoomStatus() == LiveRoomStatus.SPEAKER);
        assertEquals(LiveRoomStatus.SPEAKER, liveRoom().getRoomStatus());
        assertTrue(find(room.getWindow().getDecorView(), LiveAudioButton.class).isEnabled());
    }

    /** Job 82, off the seat: the host takes the speaking viewer's seat back; the viewer's beats in the voice channel end. */
    @Test
    @Config(instrumentedPackages = "rtc.stats.YxRtcPlugin") // its engine library loads as on a device
    public void viewerTakenOffTheSeatStopsItsVoiceBeats() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO); // granted before
        server.state().putSetting("live", "yunxin_app_key", "app-key"); // the voice engine's key, given at sign-in
        Activity room = viewerOpensARoom("13800138825", "13800138826");
        String viewer = ServiceLocator.getService(UserInfoService.class).getAccountName();
        String roomId = liveRoom().getRoomInfo().roomId;
        asOtherUser("13800138825", () -> {
            AtomicReference<Object> invited = new AtomicReference<>();
            api.inviteMic(viewer, invited::set, server::fail);
            server.await(invited);
        });
        server.idleUntil(() -> room.findViewById(LiveGameResIds.ID_INVITE_AGREE) != null
                && room.findViewById(LiveGameResIds.ID_INVITE_AGREE).isShown());
        tap(decor(room), room.findViewById(LiveGameResIds.ID_INVITE_AGREE));
        server.idleUntil(() -> LivePaths.inVoiceChannel(server.state(), roomId, viewer));
        assertTrue(LivePaths.inVoiceChannel(server.state(), roomId, viewer));

        asOtherUser("13800138825", () -> {
            AtomicReference<Object> taken = new AtomicReference<>();
            api.takeMic(viewer, taken::set);
            server.await(taken);
        });
        server.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && texts(decor(ShadowDialog.getLatestDialog())).contains("麦克风被移出")); // the kick, told by push
        assertTrue(texts(decor(ShadowDialog.getLatestDialog())).contains("麦克风被移出"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)); // a beat's period
        server.idleUntil(() -> LivePaths.inVoiceChannel(server.state(), roomId, viewer));
        assertFalse(LivePaths.inVoiceChannel(server.state(), roomId, viewer));
    }

    /** Job 78 with the greeting the host pinned: the viewer's board shows the pin, and a tap on it puts the greeting away. */
    @Test
    public void viewerPutsAwayThePinnedGreeting() throws Exception {
        Activity room = viewerOpensARoom("13800138827", "13800138828", "", roomId -> {
            AtomicReference<Object> pinned = new AtomicReference<>();
            api.updateRoom(roomId, null, null, true, null, null, null, pinned::set, server::fail);
            try {
                server.await(pinned);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        LiveWelcomeBoardView board = find(decor(room), LiveWelcomeBoardView.class);
        ImageView pin = board.findViewById(LiveGameResIds.badgeIcon);
        server.idleUntil(() -> pin.getDrawable() != null);
        assertTrue(pin.getDrawable() != null);
        tap(decor(room), pin);
        server.idleUntil(() -> board.getParent() == null);
        assertTrue(board.getParent() == null);
    }

    /** Job 82 on the host's side: with two members in, the one the host invites from the member list shows on its seat. */
    @Test
    public void memberTheHostInvitesShowsOnTheHostsSeat() throws Exception {
        Activity room = hostOpensARoom("13800138823");
        String seated = asOtherUser("13800138824", this::joinRoom);
        asOtherUser("13800138825", this::joinRoom);
        TextView count = room.findViewById(R.id.viewer_count);
        server.idleUntil(() -> "3".contentEquals(count.getText()));
        assertEquals("3", count.getText().toString());
        tapAction(memberActions(room, "用户8824"), 2); // mute, kick, seat
        server.idleUntil(() -> liveRoom().isInvitedMicrophoneUser(seated));
        asOtherUser("13800138824", () -> {
            AtomicReference<Object> accepted = new AtomicReference<>();
            api.requestAgreeMic(accepted::set, server::fail);
            server.await(accepted);
        });
        BooleanSupplier onSeat = () -> liveRoom().getLiveUsers().stream() // the host's seats, told by the room
                .anyMatch(user -> user != null && user.member != null && seated.equals(user.member.userId));
        server.idleUntil(onSeat);
        assertTrue(onSeat.getAsBoolean());
        // the member on the seat: the host hands the game over in its give-control dialog, then takes the seat back
        tapAction(memberActions(room, "用户8824"), 3); // mute, kick, take seat, give control
        Dialog give = ShadowDialog.getLatestDialog();
        checkScreen(decor(give));
        tap(decor(give), give.findViewById(R.id.btn_paid));
        server.idleUntil(() -> seated.equals(liveRoom().getRoomInfo().playingUserId));
        assertEquals(seated, liveRoom().getRoomInfo().playingUserId);
        tapAction(memberActions(room, "用户8824"), 2);
        Dialog take = ShadowDialog.getLatestDialog();
        checkScreen(decor(take));
        tap(decor(take), take.findViewById(android.R.id.button1));
        assertFalse(take.isShowing());
        server.idleUntil(() -> !onSeat.getAsBoolean());
        assertFalse(onSeat.getAsBoolean());
    }

    /**
     * Job 85: a room entered through its card shows its open red packet; a tap claims a share on the server, and the
     * result's button opens the packet's page, which its close button closes.
     */
    @Test
    public void viewerClaimsTheRoomsOpenRedPacket() throws Exception {
        Activity room = viewerOpensARoom("13800138851", "13800138852", "", roomId ->
                LivePaths.putRedPacket(server.state(), roomId, "rp1", System.currentTimeMillis() - 1000, 2, 5));
        View packet = room.findViewById(LiveGameResIds.gameIcon);
        SwitchImageView icon = packet.findViewById(LiveGameResIds.iconSwitch);
        server.idleUntil(icon::isOn);
        checkScreen(decor(room));
        tap(decor(room), packet);
        server.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(LiveGameResIds.remainText) != null);
        Dialog result = ShadowDialog.getLatestDialog();
        checkScreen(decor(result));
        assertEquals("恭喜获得 5 金币", ((TextView) result.findViewById(LiveGameResIds.contentText)).getText().toString());
        assertEquals("红包还剩 1 个", ((TextView) result.findViewById(LiveGameResIds.remainText)).getText().toString());
        tap(decor(result), result.findViewById(LiveGameResIds.openButton));
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        checkScreen(decor(page));
        tap(decor(page), page.findViewById(LiveGameResIds.closeButton));
        assertFalse(page.isShowing());
    }

    /** Job 84: the host's vote button sets a vote up; the room shows it running. */
    @Test
    public void hostStartsAVoteFromTheChatBar() throws Exception {
        Activity room = hostOpensARoom("13800138841");
        TextView voteButton = room.findViewById(LiveGameResIds.chatBarCount);
        tap(decor(room), voteButton);
        Dialog settings = ShadowDialog.getLatestDialog();
        checkScreen(decor(settings));
        ((EditText) settings.findViewById(LiveGameResIds.inputEdit)).setText("玩哪个");
        List<EditText> options = new ArrayList<>();
        collect(find(layout(settings.getWindow().getDecorView()), RecyclerView.class), EditText.class, options);
        options.get(0).setText("原神");
        options.get(1).setText("王者");
        tap(decor(settings), settings.findViewById(LiveGameResIds.saveButton));
        LiveVoteInfoView info = find(room.getWindow().getDecorView(), LiveVoteInfoView.class);
        server.idleUntil(() -> info.isShown() && texts(info).contains("玩哪个"));
        assertTrue(texts(info), texts(info).contains("玩哪个"));
        assertEquals(room.getString(R.string.livegame_vote_in_progress), voteButton.getText().toString());
    }

    /** Job 84: the host starts a vote; the viewer's room shows it and the viewer votes in its dialog. */
    @Test
    public void viewerVotesInTheHostsVote() throws Exception {
        Activity room = viewerOpensARoom("13800138842", "13800138843");
        String roomId = liveRoom().getRoomInfo().roomId;
        asOtherUser("13800138842", () -> {
            AtomicReference<Object> started = new AtomicReference<>();
            new StartVoteRequest(ApiUrls.buildUrl("/api/v2/live_room_votes")).param("room_id", roomId)
                    .param("subject", "玩哪个").param("options", Arrays.asList("原神", "王者")).param("duration", 5)
                    .success(started::set).fail(server::fail).request();
            server.await(started);
        });
        LiveVoteInfoView info = find(room.getWindow().getDecorView(), LiveVoteInfoView.class);
        server.idleUntil(() -> info.isShown() && texts(info).contains("玩哪个"));
        checkScreen(decor(room));
        tap(decor(room), info.findViewById(LiveGameResIds.actionButton));
        Dialog vote = ShadowDialog.getLatestDialog();
        RecyclerView options = vote.findViewById(LiveGameResIds.itemList);
        server.idleUntil(() -> layout(decor(vote)) != null && options.getChildCount() == 2);
        checkScreen(decor(vote));
        tap(decor(vote), options.getChildAt(0).findViewById(LiveGameResIds.recyclerContent));
        Button confirm = vote.findViewById(LiveGameResIds.actionButton);
        tap(decor(vote), confirm);
        String result = room.getString(R.string.live_game_view_vote_less_five);
        server.idleUntil(() -> result.contentEquals(confirm.getText()));
        assertEquals(result, confirm.getText().toString());
    }

    /**
     * Job 78: the room header's full-screen button (shown while the host's game plays) opens the full-screen view, which
     * turns the device and takes the room's video.
     */
    @Test
    public void fullScreenButtonShowsTheRoomsVideoInLandscape() throws Exception {
        Activity room = viewerOpensARoom("13800138781", "13800138782", "", roomId ->
                server.state().putSession(server.state().account("86", "13800138781").uid, "g1", "running"));
        LiveVideoView video = find(room.getWindow().getDecorView(), LiveVideoView.class);
        tap(decor(room), room.findViewById(LiveGameResIds.action_bar_icon));
        Activity fullScreen = process.next(server, room, LiveFullScreenActivity.class);
        server.idleUntil(() -> fullScreen.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Activity turned = process.turn(fullScreen, "+land");
        ViewGroup container = turned.findViewById(LiveGameResIds.rootContainer);
        server.idleUntil(() -> video.getParent() == container);
        assertEquals(container, video.getParent());
        checkScreen(decor(turned));
        ResponseLiveRoomControlKick kick = new ResponseLiveRoomControlKick(); // the game taken back: told here too
        kick.roomId = liveRoom().getRoomInfo().roomId;
        EventBuses.globalBus.post(kick);
        BooleanSupplier told = () -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.getOwnerActivity()
                == turned && texts(dialog.getWindow().getDecorView()).contains(turned.getString(R.string.livegame_control_kicked)));
        server.idleUntil(told);
        assertTrue(told.getAsBoolean());
    }

    /** Job 78 when the host closes the room: the full-screen view closes, back to the room's screen. */
    @Test
    public void fullScreenViewClosesWhenTheRoomCloses() throws Exception {
        Activity room = viewerOpensARoom("13800138783", "13800138784", "", roomId ->
                server.state().putSession(server.state().account("86", "13800138783").uid, "g1", "running"));
        tap(decor(room), room.findViewById(LiveGameResIds.action_bar_icon));
        Activity fullScreen = process.next(server, room, LiveFullScreenActivity.class);
        server.idleUntil(() -> fullScreen.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        ResponseLiveRoomClosed closed = new ResponseLiveRoomClosed(); // the push that tells the room is closed
        closed.roomId = liveRoom().getRoomInfo().roomId;
        EventBuses.globalBus.post(closed);
        server.idleUntil(fullScreen::isFinishing);
        assertTrue(fullScreen.isFinishing());
    }

    /** Job 86: the chat bar's invite offers the room's share; its copy channel copies the room's link. */
    @Test
    public void inviteButtonSharesTheRoomLink() throws Exception {
        Activity room = hostOpensARoom("13800138861");
        tap(decor(room), room.findViewById(LiveGameResIds.chatBarName));
        Dialog invite = ShadowDialog.getLatestDialog();
        checkScreen(decor(invite));
        tap(decor(invite), findText(decor(invite), room.getString(R.string.livegame_share_room)));
        Dialog share = ShadowDialog.getLatestDialog();
        checkScreen(decor(share));
        GridView channels = share.findViewById(ShareViewIds.gridView);
        for (int i = 0; i < channels.getCount(); i++) {
            if ("CGCopy".equals(((ShareStruct.ShareChannel) channels.getAdapter().getItem(i)).channel)) {
                tap(decor(share), channels.getChildAt(i - channels.getFirstVisiblePosition()));
            }
        }
        ClipboardManager clipboard = (ClipboardManager) room.getSystemService(Context.CLIPBOARD_SERVICE);
        // a list takes a tap once the finger's press has shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains("room_id=" + liveRoom().getRoomInfo().roomId));
    }

    /** Job 87: the host's member list opens a member's actions; kicking takes the member out of the room. */
    @Test
    public void hostKicksAMemberFromTheMemberList() throws Exception {
        Activity room = hostOpensARoom("13800138871");
        asOtherUser("13800138872", this::joinRoom);
        TextView count = room.findViewById(R.id.viewer_count);
        server.idleUntil(() -> "2".contentEquals(count.getText()));
        tapAction(memberActions(room, "用户8872"), 1); // mute, kick, seat
        server.idleUntil(() -> "1".contentEquals(count.getText()));
        assertEquals("1", count.getText().toString());
    }

    /** The host's member list, opened from the room's viewer count; the actions of the member of that name. */
    private LiveActionGridView memberActions(Activity room, String name) throws Exception {
        View button = room.findViewById(R.id.viewer_count);
        while (!button.hasOnClickListeners()) {
            button = (View) button.getParent();
        }
        tap(decor(room), button);
        View members = layout(decor(ShadowDialog.getLatestDialog()));
        server.idleUntil(() -> layout(members) != null && texts(members).contains(name));
        checkScreen(members);
        RecyclerView list = find(members, RecyclerView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                tap(members, list.getChildAt(i).findViewById(LiveGameResIds.avatar));
            }
        }
        View actions = decor(ShadowDialog.getLatestDialog());
        server.idleUntil(() -> layout(actions) != null && texts(actions).contains("粉丝关注")); // the card once its data is in
        checkScreen(actions);
        return find(actions, LiveActionGridView.class);
    }

    /** A tap on the member action at index (mute, kick, seat) of the member's actions. */
    private static void tapAction(LiveActionGridView actions, int index) {
        tap(actions.getRootView(), actions.getChildAt(index).findViewById(LiveGameResIds.actionIcon));
    }

    private static View decor(Activity screen) {
        return screen.getWindow().getDecorView();
    }

    private static View decor(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    private static LiveRoom liveRoom() {
        return (LiveRoom) ServiceLocator.get(PresenterProvider.class).getPresenterConfig();
    }

    private interface Step {
        void run() throws Exception;
    }

    /** Does the steps as the account of phone on the server, then puts the app's own session back; that account's uid. */
    private String asOtherUser(String phone, Step steps) throws Exception {
        LoginStore store = LoginStore.getInstance();
        Bundle mine = new Bundle();
        for (String key : new String[]{"UID", "TOKEN", "Full_Encrypt", "REGISTER_TIME"}) {
            mine.putString(key, store.getString(key, ""));
        }
        try {
            String other = server.signIn(phone);
            steps.run();
            return other;
        } finally {
            store.saveLoginInfo(mine);
            SimpleHttp.getInstance().login(Collections.singletonMap("Authorization", "Bearer " + store.getToken()),
                    store.getEncryptSession());
        }
    }

    /** Joins the room the app's account is in, as the account signed in on the server now. */
    private void joinRoom() throws Exception {
        AtomicReference<JoinLiveRoomResp> joined = new AtomicReference<>();
        api.joinRoom(liveRoom().getRoomInfo().roomId, null, joined::set, server::fail);
        server.await(joined);
    }

    /** Signs the app in to the account of phone, with its push running (pushes from the room's other side reach it). */
    private void signInApp(String phone) throws Exception {
        server.signIn(phone);
        process.signIn(server);
        process.startPush();
    }

    /** Job 76: the create dialog's group row opens the picker of the groups the user manages; the group picked there shows in the dialog. */
    @Test
    public void createDialogGroupRowPicksOneOfTheUsersGroups() throws Exception {
        Dialog select = gamePicker("13800138297");
        GroupPaths.createGroup(server.state(), server.state().account("86", "13800138297").uid, "开黑群", false);
        tap(decor(select), gameList().getChildAt(0));
        tap(decor(select), select.findViewById(R.id.confirmButton));
        server.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof LiveRoomCreateDialog);
        Dialog create = ShadowDialog.getLatestDialog();
        tap(decor(create), create.findViewById(R.id.group_select_layout));
        ShadowActivity.IntentForResult pick;
        do { // screens the start asked for before; the picker comes next
            pick = shadowOf(create.getOwnerActivity()).getNextStartedActivityForResult();
        } while (!SelectGroupActivity.class.getName().equals(pick.intent.getComponent().getClassName()));
        Activity picker = process.follow(pick.intent);
        View root = picker.getWindow().getDecorView();
        server.idleUntil(() -> findText(layout(root), "开黑群") != null);
        checkScreen(root);
        View row = findText(root, "开黑群");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        tap(root, row);
        tap(root, picker.findViewById(ViewIds.button));
        shadowOf(create.getOwnerActivity()).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("开黑群", ((TextView) create.findViewById(R.id.group_name)).getText().toString());
    }

    /** The host's way in: the Live tab's create button, a game, a name; the room screen it opens. */
    private Activity hostOpensARoom(String phone) throws Exception {
        Dialog select = gamePicker(phone);
        tap(decor(select), gameList().getChildAt(0));
        tap(decor(select), select.findViewById(R.id.confirmButton));
        server.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof LiveRoomCreateDialog);
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.room_name_edt)).setText("我的房间");
        checkScreen(decor(create));
        tap(decor(create), create.findViewById(R.id.create_room_btn));
        return openedRoom();
    }

    /** A viewer's way in: the host's room is open; the viewer's Live tab lists it and its card opens it. */
    private Activity viewerOpensARoom(String hostPhone, String phone) throws Exception {
        return viewerOpensARoom(hostPhone, phone, "", roomId -> { });
    }

    /**
     * The same, with the room's password ("" none; the card asks for it, typed into its dialog) and the new room given
     * to setUp (the server's side of it) before the viewer's Live tab lists it.
     */
    private Activity viewerOpensARoom(String hostPhone, String phone, String password, Consumer<String> setUp) throws Exception {
        Activity main = process.startToMain();
        signInApp(phone);
        asOtherUser(hostPhone, () -> {
            AtomicReference<CreateRoomResp> created = new AtomicReference<>();
            api.createLiveRoom("大家的房间", 0, "g1", "欢迎", password, "", false, created::set, server::fail);
            server.await(created);
            setUp.accept(created.get().getRoomId());
        });
        TabLayout tabs = main.findViewById(R.id.tab_footer);
        tabs.selectTab(tabs.getTabAt(2));
        View root = main.getWindow().getDecorView();
        server.idleUntil(() -> {
            RecyclerView cards = AppProcessRule.findList(layout(root), RoomInfoListAdapter.class);
            return cards != null && cards.getChildCount() > 0;
        });
        tap(root, AppProcessRule.findList(root, RoomInfoListAdapter.class).getChildAt(0));
        if (!password.isEmpty()) {
            server.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.tv_password) != null);
            Dialog ask = ShadowDialog.getLatestDialog();
            checkScreen(decor(ask));
            ((EditText) ask.findViewById(R.id.tv_password)).setText(password);
            tap(decor(ask), ask.findViewById(R.id.btn_confirm));
        }
        return openedRoom();
    }

    /** The room screen the app asked for last, started; once it holds its room's info. */
    private Activity openedRoom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<Intent> opened = new AtomicReference<>();
        server.idleUntil(() -> {
            for (Intent next; opened.get() == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                opened.set(LiveRoomActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null);
            }
            return opened.get() != null;
        });
        Activity room = process.follow(opened.get());
        server.idleUntil(() -> liveRoom().getRoomInfo() != null && liveRoom().getRoomStatus() != LiveRoomStatus.INIT);
        checkScreen(decor(room));
        return room;
    }

    /** The game picker the Live tab's create button opens, once it lists its games. */
    private Dialog gamePicker(String phone) throws Exception {
        server.state().putGame("g1", "原神", "mobile");
        Activity main = liveTab(phone);
        tap(decor(main), main.findViewById(R.id.live_create_btn));
        server.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SelectGameDialog && gameList() != null);
        checkScreen(decor(ShadowDialog.getLatestDialog()));
        return ShadowDialog.getLatestDialog();
    }

    /** The main screen on its Live tab, signed in to the account of phone. */
    private Activity liveTab(String phone) throws Exception {
        Activity main = process.startToMain();
        signInApp(phone);
        TabLayout tabs = main.findViewById(R.id.tab_footer);
        tabs.selectTab(tabs.getTabAt(2));
        server.idleUntil(() -> main.findViewById(R.id.live_create_btn) != null);
        return main;
    }

    /** The select-game dialog's first game list, once it has games. */
    private static RecyclerView gameList() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = AppProcessRule.findList(layout(dialog.getWindow().getDecorView()), GameRecyclerAdapter.class);
        return list != null && list.getChildCount() > 0 ? list : null;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> into) {
        if (type.isInstance(view)) {
            into.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, into);
            }
        }
    }

    private static View findText(View root, String text) {
        List<TextView> views = new ArrayList<>();
        collect(root, TextView.class, views);
        for (TextView view : views) {
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        return null;
    }

    /** The texts under root, shown or not, one a line. */
    private static String texts(View root) {
        List<TextView> views = new ArrayList<>();
        collect(root, TextView.class, views);
        StringBuilder all = new StringBuilder();
        for (TextView view : views) {
            all.append(view.getText()).append('\n');
        }
        return all.toString();
    }

}
