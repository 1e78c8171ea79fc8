package liveimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.android.cloudgame.api.livegame.model.LiveRoomRecommendResp;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.account.http.AccountHttpService;
import com.netease.android.cloudgame.plugin.export.data.GetRoomResp;
import com.netease.android.cloudgame.plugin.export.data.LiveRoomResp;
import com.netease.android.cloudgame.plugin.livegame.data.CreateRoomResp;
import com.netease.android.cloudgame.plugin.livegame.data.JoinLiveRoomResp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import app.login.LoginStore;
import appserver.AppServerRule;

/** Job 78, watch a live room: a viewer enters a room by id and gets its info, through the room calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class LiveGameRoomApiImplTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    private final AccountHttpService account = new AccountHttpService();
    private final LiveGameRoomApiImpl api = new LiveGameRoomApiImpl();
    private final AtomicReference<Object> failure = new AtomicReference<>();

    @Test
    public void viewerJoinsRoomByIdAndSeesItsHostAndChatRoom() throws Exception {
        String host = signIn("13800138011");
        String roomId = create("周末开黑", "");

        String viewer = signIn("13800138012");
        assertNull(current().getJoinedLiveRoom());
        AtomicReference<JoinLiveRoomResp> joined = new AtomicReference<>();
        api.joinRoom(roomId, null, joined::set, this::fail);
        await(joined);
        assertEquals("yx" + viewer, joined.get().getAccount());
        assertEquals(roomId, current().getJoinedLiveRoom().roomId());

        AtomicReference<GetRoomResp> info = new AtomicReference<>();
        api.getRoomInfo(roomId, info::set, this::fail);
        await(info);
        assertEquals("周末开黑", info.get().name);
        assertEquals(host, info.get().hostUserId);
        assertEquals(2, info.get().memberCount);
        assertNotNull(info.get().chatRoomId);
        assertTrue(info.get().speakers.isEmpty());
    }

    @Test
    public void wrongPasswordKeepsTheViewerOut() throws Exception {
        signIn("13800138013");
        String roomId = create("密码房", "1234");
        signIn("13800138014");

        AtomicReference<Integer> code = new AtomicReference<>();
        api.joinRoom(roomId, "0000", r -> fail(0, "joined"), (c, msg) -> code.set(c));
        awaitValue(code);
        assertEquals(Integer.valueOf(403), code.get());
        assertNull(current().getJoinedLiveRoom());
    }

    @Test
    public void hostPutsViewerOnMicThenClosesTheRoom() throws Exception {
        signIn("13800138015");
        String roomId = create("麦位房", "");
        String viewer = signIn("13800138016");
        AtomicReference<JoinLiveRoomResp> joined = new AtomicReference<>();
        api.joinRoom(roomId, null, joined::set, this::fail);
        await(joined);

        signIn("13800138015");
        AtomicReference<SimpleHttp.Response> took = new AtomicReference<>();
        api.takeMic(viewer, took::set);
        await(took);
        AtomicReference<GetRoomResp> info = new AtomicReference<>();
        api.getRoomInfo(roomId, info::set, this::fail);
        await(info);
        assertEquals(viewer, info.get().speakers.get(0).userId);
        assertEquals(Integer.valueOf(1), info.get().speakers.get(0).index);

        AtomicReference<SimpleHttp.Response> closed = new AtomicReference<>();
        api.closeRoom(closed::set, this::fail);
        await(closed);
        assertNull(current().getJoinedLiveRoom());
        signIn("13800138016");
        assertNull(current().getJoinedLiveRoom());
        AtomicReference<Integer> gone = new AtomicReference<>();
        api.getRoomInfo(roomId, r -> fail(0, "still open"), (c, msg) -> gone.set(c));
        awaitValue(gone);
        assertEquals(Integer.valueOf(404), gone.get());
    }

    /** Job 77, the Live tab's recommended rooms: open rooms, newest first; a closed room drops out. */
    @Test
    public void recommendListsOpenRoomsNewestFirst() throws Exception {
        signIn("13800138017");
        String first = create("一号房", "");
        AtomicReference<SimpleHttp.Response> closed = new AtomicReference<>();
        api.closeRoom(closed::set, this::fail);
        await(closed);
        String second = create("二号房", "");
        signIn("13800138018");
        String third = create("三号房", "");

        AtomicReference<LiveRoomRecommendResp> page = new AtomicReference<>();
        api.getLiveRoomRecommend(1, 10, null, null, page::set, this::fail);
        await(page);
        assertEquals(2, page.get().liveRooms.size());
        assertEquals(third, page.get().liveRooms.get(0).roomId);
        assertEquals(second, page.get().liveRooms.get(1).roomId);
        assertTrue(!first.equals(second));
    }

    private String create(String name, String password) throws InterruptedException {
        AtomicReference<CreateRoomResp> created = new AtomicReference<>();
        api.createLiveRoom(name, 0, "g1", "欢迎", password, "", false, created::set, this::fail);
        await(created);
        return created.get().getRoomId();
    }

    private LiveRoomResp current() throws InterruptedException {
        AtomicReference<LiveRoomResp> room = new AtomicReference<>();
        api.getCurrentRoom(room::set, this::fail);
        await(room);
        return room.get();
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
