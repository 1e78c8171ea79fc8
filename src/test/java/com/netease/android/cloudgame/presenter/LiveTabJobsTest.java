/*
 * Drives the Live tab's friends list. The test signs accounts in one after another, and each
 * follow call is made while the last signed-in account is current, which builds mutual and one-way
 * follows. One friend creates a room. LiveSocialFriendFragment is then hosted in an activity, and
 * its view is measured and laid out at a fixed size so that its RecyclerViews bind rows. The lists
 * are located by adapter type rather than by id. The in-room friends come from a list nested in
 * the outside adapter's header, and the other friends come from that adapter's own items.
 */
package com.netease.android.cloudgame.presenter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.adapter.AvatarNickListAdapter;
import com.netease.android.cloudgame.api.livegame.adapter.OutsideLiveFriendAdapter;
import com.netease.android.cloudgame.api.livegame.model.InsideLiveFriend;
import com.netease.android.cloudgame.fragment.LiveSocialFriendFragment;
import com.netease.android.cloudgame.network.ApiUrls;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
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

import java.util.concurrent.atomic.AtomicReference;

import app.activityresult.ApplicationHolder;
import app.livegame.LiveRoomApi;
import app.res2.PluginBase;
import app.res2.ServiceLocator;
import appserver.AppServerRule;
import groupapi.GroupApi;
import liveimpl.LiveGameRoomApiImpl;
import livechat.LiveChatGroupService;

/**
 * The Live tab's social lists against the stand-in server: job 31 the friends list (friends in a room
 * above, the others below), job 74 the recommended groups. The live and group services are registered as
 * LiveGamePlugin and PluginLiveChat register them. Job 77 (the party tab) runs from the start: LiveTabStartTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class LiveTabJobsTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    /**
     * Used directly by createRoom; this is a separate instance from the one LiveServices registers
     * for the fragment.
     */
    private final LiveGameRoomApiImpl rooms = new LiveGameRoomApiImpl();

    public static final class LiveServices extends PluginBase {
        @Override
        public void install() {
            // Registered under "livegame", where the fragment reaches its room and group services
            // during the test.
            registerService(LiveRoomApi.class, new LiveGameRoomApiImpl());
            registerService(GroupApi.class, new LiveChatGroupService());
        }

        @Override
        public void uninstall() {
        }
    }

    @Before
    public void plugins() {
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication());
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ServiceLocator.INSTANCE.register("livegame", LiveServices.class);
    }

    @After
    public void unregister() {
        ServiceLocator.INSTANCE.unregister("livegame");
        ServiceLocator.INSTANCE.unregister("report");
        // The IM state is reset together with the registry, so friends and rooms do not carry over
        // to the next test.
        ImServer.reset();
    }

    /** Job 31: friends in a room head the friends list, the other friends follow; a one-way follower is in neither. */
    @Test
    public void friendsListSplitsFriendsInARoomFromTheOthers() throws Exception {
        // The second and third accounts follow the first, and the first follows them back, so both
        // are friends. The fourth follows the first only, so it appears in neither list. Only the
        // second account creates a room, so it heads the list and the third account fills the
        // outside list.
        String me = server.signIn("13800138211");
        String inRoom = server.signIn("13800138212");
        follow(me);
        // The room is created while the second account is signed in, so that friend is the one in
        // a room.
        String roomId = createRoom("好友房");
        String outside = server.signIn("13800138213");
        follow(me);
        server.signIn("13800138214");
        follow(me);
        // Signing the first account in again makes the two follows below its own and leaves it
        // signed in when the fragment loads.
        server.signIn("13800138211");
        follow(inRoom);
        follow(outside);

        LiveSocialFriendFragment fragment = show(new LiveSocialFriendFragment());
        RecyclerView list = findList(fragment.requireView(), OutsideLiveFriendAdapter.class);
        OutsideLiveFriendAdapter outsideAdapter = (OutsideLiveFriendAdapter) list.getAdapter();
        // Waits until the adapter shows exactly one header, the in-room block, and exactly one
        // outside friend.
        server.idleUntil(() -> outsideAdapter.getHeaderCount() == 1 && outsideAdapter.getItemsCount() == 1);
        assertEquals(outside, outsideAdapter.getDataList().get(0).userId);

        // The in-room friends are a nested list inside the header view, so findList searches the
        // header rather than the fragment view.
        AvatarNickListAdapter inside = (AvatarNickListAdapter) findList(outsideAdapter.getHeaderAt(0),
                AvatarNickListAdapter.class).getAdapter();
        assertEquals(1, inside.getItemsCount());
        assertEquals(inRoom, inside.getDataList().get(0).getUserId());
        // The item's data is the InsideLiveFriend, whose roomId must match the room created above.
        assertEquals(roomId, ((InsideLiveFriend) inside.getDataList().get(0).getData()).roomId);
    }

    private <T extends Fragment> T show(T fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow creates the fragment's view before show returns, so callers can call
        // requireView at once.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private String createRoom(String name) throws InterruptedException {
        AtomicReference<CreateRoomResp> created = new AtomicReference<>();
        // created::set receives the response on success; server::fail fails the test on error, so
        // await never waits on a failed call.
        rooms.createLiveRoom(name, 0, "g1", "欢迎", "", "", false, created::set, server::fail);
        server.await(created);
        return created.get().getRoomId();
    }

    private void follow(String userId) throws InterruptedException {
        AtomicReference<SimpleHttp.Response> done = new AtomicReference<>();
        new SimpleHttp.PostRequest<SimpleHttp.Response>(ApiUrls.buildUrl("/api/v2/follows")) {
        }.putParam("follow_user_id", userId).setSuccessCallback(done::set).setErrorCallback(server::fail).send();
        // Blocks until the success callback has set the response.
        server.await(done);
    }

    private static RecyclerView findList(View root, Class<?> adapter) {
        // An exact 1080 by 2000 measure and layout makes the RecyclerViews lay out their children.
        // Without this pass, nested lists in headers or rows would not exist yet.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2000);
        return find(root, adapter);
    }

    /**
     * Searches depth first and checks a view before its children, so it returns the first
     * RecyclerView whose adapter is an instance of the given class, or null when none matches.
     */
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
