package com.netease.android.cloudgame.presenter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.adapter.AvatarNickListAdapter;
import com.netease.android.cloudgame.api.livechat.adapter.GroupListAdapter;
import com.netease.android.cloudgame.api.livegame.adapter.OutsideLiveFriendAdapter;
import com.netease.android.cloudgame.api.livegame.adapter.RoomInfoListAdapter;
import com.netease.android.cloudgame.api.livegame.model.LiveGameRoom;
import com.netease.android.cloudgame.api.livegame.model.OutsideLiveFriend;
import com.netease.android.cloudgame.fragment.LiveSocialFriendFragment;
import com.netease.android.cloudgame.fragment.LiveSocialGroupFragment;
import com.netease.android.cloudgame.network.ApiUrls;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.banner.BannerPlugin;
import com.netease.android.cloudgame.plugin.game.activity.GameDownloadTest;
import com.netease.android.cloudgame.plugin.export.data.GroupRecommendInfo;
import com.netease.android.cloudgame.plugin.livegame.data.CreateRoomResp;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;
import com.netease.nimlib.sdk.ImServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.activityresult.ApplicationHolder;
import app.ids.GameModule;
import app.livegame.LiveRoomApi;
import app.network.log.LiveGameRoomApi;
import app.res2.PluginBase;
import app.res2.ServiceLocator;
import app.ui.binding2.LiveTabPartyBinding;
import appserver.AppServerRule;
import appserver.GroupPaths;
import groupapi.GroupApi;
import liveimpl.LiveGameRoomApiImpl;
import livechat.LiveChatGroupService;

/**
 * The Live tab's lists against the stand-in server: job 77 the party tab's recommended rooms, job 31 the
 * friends list (friends in a room above, the others below), job 74 the recommended groups. The live and
 * group services are registered as LiveGamePlugin and PluginLiveChat register them; the party tab's banner
 * and top games come from the banner and game plugins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class LiveTabJobsTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    private final LiveGameRoomApiImpl rooms = new LiveGameRoomApiImpl();

    public static final class LiveServices extends PluginBase {
        @Override
        public void install() {
            LiveGameRoomApiImpl api = new LiveGameRoomApiImpl();
            registerService(LiveRoomApi.class, api);
            registerService(LiveGameRoomApi.class, api);
            registerService(GroupApi.class, new LiveChatGroupService());
        }

        @Override
        public void uninstall() {
        }
    }

    @Before
    public void plugins() {
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication());
        ServiceLocator.INSTANCE.register("game-hosts", GameDownloadTest.Hosts.class);
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ServiceLocator.INSTANCE.register("game", GameModule.class);
        ServiceLocator.INSTANCE.register("banner", BannerPlugin.class);
        ServiceLocator.INSTANCE.register("livegame", LiveServices.class);
    }

    @After
    public void unregister() {
        ServiceLocator.INSTANCE.unregister("livegame");
        ServiceLocator.INSTANCE.unregister("banner");
        ServiceLocator.INSTANCE.unregister("game");
        ServiceLocator.INSTANCE.unregister("report");
        ServiceLocator.INSTANCE.unregister("game-hosts");
        ImServer.reset();
    }

    /** Job 77: the party tab puts the recommend tab first when rooms are open; it lists them newest first. */
    @Test
    public void partyTabRecommendsOpenRoomsNewestFirst() throws Exception {
        server.signIn("13800138201");
        String older = createRoom("一号房");
        server.signIn("13800138202");
        String newer = createRoom("二号房");
        server.signIn("13800138203");

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LiveTabPartyBinding binding = LiveTabPartyBinding.inflate(activity.getLayoutInflater());
        activity.setContentView(binding.getRoot());
        LivePartyPresenter party = new LivePartyPresenter(activity, binding);
        party.onAttach();
        party.onSwitchIn();

        server.idleUntil(() -> roomIds(binding.getRoot()).size() == 2);
        assertEquals(Arrays.asList(newer, older), roomIds(binding.getRoot()));
        party.onDetach();
    }

    /** Job 31: friends in a room head the friends list, the other friends follow; a one-way follower is in neither. */
    @Test
    public void friendsListSplitsFriendsInARoomFromTheOthers() throws Exception {
        String me = server.signIn("13800138211");
        String inRoom = server.signIn("13800138212");
        follow(me);
        String roomId = createRoom("好友房");
        String outside = server.signIn("13800138213");
        follow(me);
        server.signIn("13800138214");
        follow(me);
        server.signIn("13800138211");
        follow(inRoom);
        follow(outside);

        LiveSocialFriendFragment fragment = show(new LiveSocialFriendFragment());
        RecyclerView list = findList(fragment.requireView(), OutsideLiveFriendAdapter.class);
        OutsideLiveFriendAdapter outsideAdapter = (OutsideLiveFriendAdapter) list.getAdapter();
        server.idleUntil(() -> outsideAdapter.getHeaderCount() == 1 && outsideAdapter.getItemsCount() == 1);
        assertEquals(outside, ((OutsideLiveFriend) outsideAdapter.getDataList().get(0)).userId);

        AvatarNickListAdapter inside = (AvatarNickListAdapter) findList(outsideAdapter.getHeaderAt(0),
                AvatarNickListAdapter.class).getAdapter();
        assertEquals(1, inside.getItemsCount());
        assertEquals(inRoom, inside.getDataList().get(0).getUserId());
        assertEquals(roomId, ((com.netease.android.cloudgame.api.livegame.model.InsideLiveFriend)
                inside.getDataList().get(0).getData()).roomId);
    }

    /** Job 74: with no tag clusters the tag bar stays hidden and the hot groups are listed, most members first. */
    @Test
    public void groupTabListsHotGroupsMostMembersFirst() throws Exception {
        String small = GroupPaths.createGroup(server.state(), server.signIn("13800138221"), "小群", false);
        String big = GroupPaths.createGroup(server.state(), server.signIn("13800138222"), "大群", false);
        server.signIn("13800138223");
        AtomicReference<Object> joined = new AtomicReference<>();
        new LiveChatGroupService().userApplyJoinGroup(big, joined::set, server::fail);
        server.await(joined);

        LiveSocialGroupFragment fragment = show(new LiveSocialGroupFragment());
        GroupListAdapter groups = (GroupListAdapter) findList(fragment.requireView(), GroupListAdapter.class).getAdapter();
        server.idleUntil(() -> groups.getItemsCount() == 2);
        List<String> tids = new ArrayList<>();
        for (GroupRecommendInfo info : groups.getDataList()) {
            tids.add(info.tid);
        }
        assertEquals(Arrays.asList(big, small), tids);
    }

    private <T extends Fragment> T show(T fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private String createRoom(String name) throws InterruptedException {
        AtomicReference<CreateRoomResp> created = new AtomicReference<>();
        rooms.createLiveRoom(name, 0, "g1", "欢迎", "", "", false, created::set, server::fail);
        server.await(created);
        return created.get().getRoomId();
    }

    private void follow(String userId) throws InterruptedException {
        AtomicReference<SimpleHttp.Response> done = new AtomicReference<>();
        new SimpleHttp.PostRequest<SimpleHttp.Response>(ApiUrls.buildUrl("/api/v2/follows")) {
        }.putParam("follow_user_id", userId).setSuccessCallback(done::set).setErrorCallback(server::fail).send();
        server.await(done);
    }

    /** The room ids of the room list in the tree, once it is measured (a pager makes its pages then). */
    private static List<String> roomIds(View root) {
        RecyclerView list = findList(root, RoomInfoListAdapter.class);
        List<String> ids = new ArrayList<>();
        if (list != null) {
            for (Object room : ((RoomInfoListAdapter) list.getAdapter()).getDataList()) {
                ids.add(((LiveGameRoom) room).roomId);
            }
        }
        return ids;
    }

    private static RecyclerView findList(View root, Class<?> adapter) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2000);
        return find(root, adapter);
    }

    private static RecyclerView find(View view, Class<?> adapter) {
        if (view instanceof RecyclerView && adapter.isInstance(((RecyclerView) view).getAdapter())) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i), adapter);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
