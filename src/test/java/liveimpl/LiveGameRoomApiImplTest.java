/*
 * Exercises LiveGameRoomApiImpl against the in-process app server through whole room scenarios:
 * create, join, seat, control hand-over, muting, kicking, closing and the recommended list. Every
 * call answers asynchronously, so each result is caught in an AtomicReference and the test blocks
 * on server.await or awaitValue before asserting. Calls act as whoever signed in last through
 * server.signIn. Tests therefore switch users by signing in again before each step, and the
 * helpers create, join, seat, info and current all run as the current user.
 */
package liveimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.android.cloudgame.api.livegame.model.LiveRoomRecommendResp;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.account.http.AccountHttpService;
import com.netease.android.cloudgame.plugin.export.data.GetRoomMembersResp;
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

import appserver.AppServerRule;

/** Job 78, watch a live room: a viewer enters a room by id and gets its info, through the room calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class LiveGameRoomApiImplTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    private final AccountHttpService account = new AccountHttpService();
    /**
     * JUnit builds a new test object for each test method, so each test gets its own api instance.
     */
    private final LiveGameRoomApiImpl api = new LiveGameRoomApiImpl();

    @Test
    public void viewerJoinsRoomByIdAndSeesItsHostAndChatRoom() throws Exception {
        String host = server.signIn("13800138011");
        // An empty password makes a room that anyone can join without one.
        String roomId = create("周末开黑", "");

        String viewer = server.signIn("13800138012");
        // Before joining, the viewer's current room has no joined room.
        assertNull(current().getJoinedLiveRoom());
        AtomicReference<JoinLiveRoomResp> joined = new AtomicReference<>();
        api.joinRoom(roomId, null, joined::set, server::fail);
        server.await(joined);
        // The join answer's account is "yx" followed by the viewer's uid.
        assertEquals("yx" + viewer, joined.get().getAccount());
        assertEquals(roomId, current().getJoinedLiveRoom().roomId());

        AtomicReference<GetRoomResp> info = new AtomicReference<>();
        api.getRoomInfo(roomId, info::set, server::fail);
        server.await(info);
        assertEquals("周末开黑", info.get().name);
        assertEquals(host, info.get().hostUserId);
        // The count of two is the host plus the viewer who just joined.
        assertEquals(2, info.get().memberCount);
        assertNotNull(info.get().chatRoomId);
        // No one has taken a seat yet, so the speaker list is empty.
        assertTrue(info.get().speakers.isEmpty());
    }

    @Test
    public void wrongPasswordKeepsTheViewerOut() throws Exception {
        server.signIn("13800138013");
        String roomId = create("密码房", "1234");
        server.signIn("13800138014");

        AtomicReference<Integer> code = new AtomicReference<>();
        // The success callback fails the test, so only the error callback can end the wait by
        // recording the code.
        api.joinRoom(roomId, "0000", r -> server.fail(0, "joined"), (c, msg) -> code.set(c));
        server.awaitValue(code);
        // A wrong password is answered with 403, and the viewer is left without a room.
        assertEquals(Integer.valueOf(403), code.get());
        assertNull(current().getJoinedLiveRoom());
    }

    @Test
    public void hostTakesTheViewersSeatBackLocksItThenClosesTheRoom() throws Exception {
        server.signIn("13800138015");
        String roomId = create("麦位房", "");
        String viewer = server.signIn("13800138016");
        AtomicReference<JoinLiveRoomResp> joined = new AtomicReference<>();
        api.joinRoom(roomId, null, joined::set, server::fail);
        server.await(joined);

        // Signing in again with the host's number makes the following calls act as the host.
        server.signIn("13800138015");
        // After seat returns, the viewer holds a seat and the host is the signed-in user again.
        seat(viewer, "13800138016", "13800138015");
        assertEquals(viewer, info(roomId).speakers.get(0).userId);
        // The first seat handed out has index 1.
        assertEquals(Integer.valueOf(1), info(roomId).speakers.get(0).index);
        AtomicReference<SimpleHttp.Response> locked = new AtomicReference<>();
        // Seat 1 is locked while the viewer still sits on it; after takeMic the speakers are empty
        // but the lock remains, as the next asserts show.
        api.lockMic(1, locked::set);
        server.await(locked);
        AtomicReference<SimpleHttp.Response> took = new AtomicReference<>();
        api.takeMic(viewer, took::set);
        server.await(took);
        GetRoomResp info = info(roomId);
        assertTrue(info.speakers.isEmpty());
        assertEquals(Collections.singletonList(1), info.lockedMicrophones);

        AtomicReference<SimpleHttp.Response> closed = new AtomicReference<>();
        api.closeRoom(closed::set, server::fail);
        server.await(closed);
        assertNull(current().getJoinedLiveRoom());
        // After the host closes the room, the viewer also has no current room.
        server.signIn("13800138016");
        assertNull(current().getJoinedLiveRoom());
        AtomicReference<Integer> gone = new AtomicReference<>();
        // Info for a closed room is refused with 404; a success answer would fail the test.
        api.getRoomInfo(roomId, r -> server.fail(0, "still open"), (c, msg) -> gone.set(c));
        server.awaitValue(gone);
        assertEquals(Integer.valueOf(404), gone.get());
    }

    /** Job 81, game control: a viewer on a seat asks for the game, the host sees the request and hands it over. */
    @Test
    public void hostGrantsTheGameToTheViewerWhoAskedForIt() throws Exception {
        server.signIn("13800138019");
        String roomId = create("控制房", "");
        String viewer = server.signIn("13800138020");
        join(roomId);
        AtomicReference<SimpleHttp.Response> asked = new AtomicReference<>();
        // The viewer asks for control right after joining; the request shows on the viewer's seat
        // once the host has seated them.
        api.requestControl(asked::set);
        server.await(asked);

        String host = server.signIn("13800138019");
        seat(viewer, "13800138020", "13800138019");
        assertTrue(info(roomId).speakers.get(0).requestControl);
        // Until the hand-over, the host is the one playing.
        assertEquals(host, info(roomId).playingUserId);

        AtomicReference<SimpleHttp.Response> accepted = new AtomicReference<>();
        // After accepting, the viewer becomes the playing user and the request flag on the seat is
        // cleared.
        api.acceptControlRequest(roomId, viewer, false, accepted::set);
        server.await(accepted);
        GetRoomResp after = info(roomId);
        assertEquals(viewer, after.playingUserId);
        assertTrue(!after.speakers.get(0).requestControl);
    }

    /** Job 87, room members: the host lists the members, mutes one and kicks another out of the room. */
    @Test
    public void hostMutesOneMemberAndKicksAnother() throws Exception {
        String host = server.signIn("13800138021");
        String roomId = create("成员房", "");
        String quiet = server.signIn("13800138022");
        join(roomId);
        String rude = server.signIn("13800138023");
        join(roomId);

        server.signIn("13800138021");
        AtomicReference<GetRoomMembersResp> members = new AtomicReference<>();
        // The host lists members with 1 and no filter; the answer holds all three members with the
        // host first.
        api.getRoomMembers(1, null, members::set, server::fail);
        server.await(members);
        assertEquals(3, members.get().members.size());
        assertEquals(host, members.get().members.get(0).userId);

        AtomicReference<SimpleHttp.Response> muted = new AtomicReference<>();
        // shutUp and kickOut each name the target user by uid and act as the signed-in host.
        api.shutUp(quiet, muted::set);
        server.await(muted);
        AtomicReference<SimpleHttp.Response> kicked = new AtomicReference<>();
        api.kickOut(rude, kicked::set);
        server.await(kicked);
        GetRoomResp room = info(roomId);
        assertEquals(quiet, room.mutedUsers.get(0).userId);
        // The member count drops from three to two after the kick, while the muted user stays in
        // the room.
        assertEquals(2, room.memberCount);

        server.signIn("13800138023");
        // Signed in as the kicked user, the server reports no joined room.
        assertNull(current().getJoinedLiveRoom());
    }

    /** Job 77, the Live tab's recommended rooms: open rooms, newest first; a closed room drops out. */
    @Test
    public void recommendListsOpenRoomsNewestFirst() throws Exception {
        server.signIn("13800138017");
        String first = create("一号房", "");
        AtomicReference<SimpleHttp.Response> closed = new AtomicReference<>();
        // The first room is closed before the second is made, so the list must leave it out.
        api.closeRoom(closed::set, server::fail);
        server.await(closed);
        String second = create("二号房", "");
        server.signIn("13800138018");
        String third = create("三号房", "");

        AtomicReference<LiveRoomRecommendResp> page = new AtomicReference<>();
        // Asks for recommendations with 0 and 10 and no filters; two open rooms come back.
        api.getLiveRoomRecommend(0, 10, null, null, page::set, server::fail);
        server.await(page);
        assertEquals(2, page.get().liveRooms.size());
        // Newest first: the third room, created last by the second host, comes before the second
        // room.
        assertEquals(third, page.get().liveRooms.get(0).roomId);
        assertEquals(second, page.get().liveRooms.get(1).roomId);
        // Confirms that the closed room and the next room have different ids.
        assertTrue(!first.equals(second));
    }

    /**
     * Creates a room for game "g1" as the signed-in user, waits for the answer and returns its
     * room id; server::fail ends the test on an error.
     */
    private String create(String name, String password) throws InterruptedException {
        AtomicReference<CreateRoomResp> created = new AtomicReference<>();
        api.createLiveRoom(name, 0, "g1", "欢迎", password, "", false, created::set, server::fail);
        server.await(created);
        return created.get().getRoomId();
    }

    /**
     * Joins the room as the signed-in user without a password and waits for the answer.
     */
    private void join(String roomId) throws InterruptedException {
        AtomicReference<JoinLiveRoomResp> joined = new AtomicReference<>();
        api.joinRoom(roomId, null, joined::set, server::fail);
        server.await(joined);
    }

    /** The signed-in host invites the viewer to a seat and the viewer takes it; the host is signed in again after. */
    private void seat(String viewer, String viewerPhone, String hostPhone) throws InterruptedException {
        AtomicReference<SimpleHttp.Response> invited = new AtomicReference<>();
        // The invite goes out as the host; the viewer then signs in to agree, and the host signs
        // in again.
        api.inviteMic(viewer, invited::set, server::fail);
        server.await(invited);
        server.signIn(viewerPhone);
        AtomicReference<SimpleHttp.Response> seated = new AtomicReference<>();
        api.requestAgreeMic(seated::set, server::fail);
        server.await(seated);
        server.signIn(hostPhone);
    }

    /**
     * Blocks until the room info arrives, so the call can be used inline inside asserts.
     */
    private GetRoomResp info(String roomId) throws InterruptedException {
        AtomicReference<GetRoomResp> info = new AtomicReference<>();
        api.getRoomInfo(roomId, info::set, server::fail);
        server.await(info);
        return info.get();
    }

    /**
     * Returns the signed-in user's current room; its joined room is null when the user is in none.
     */
    private LiveRoomResp current() throws InterruptedException {
        AtomicReference<LiveRoomResp> room = new AtomicReference<>();
        api.getCurrentRoom(room::set, server::fail);
        server.await(room);
        return room.get();
    }
}
