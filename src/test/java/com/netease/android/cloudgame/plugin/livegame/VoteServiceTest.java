/*
 * Checks the vote flow against the server rule: a host signs in, creates a room, starts a
 * three-option vote through VoteService, then a second account signs in, joins that room and picks
 * option 1. Each asynchronous call hands its result to an AtomicReference that server.await waits
 * on, while errors go to server::fail. The second test only uses VoteService's flag methods on
 * vote ids and never touches the server. The services registered before each test are removed
 * after it, because ServiceLocator.INSTANCE is shared by every test in the process.
 */
package com.netease.android.cloudgame.plugin.livegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.export.data.VoteResult;
import com.netease.android.cloudgame.plugin.livegame.data.CreateRoomResp;
import com.netease.android.cloudgame.plugin.livegame.data.JoinLiveRoomResp;
import com.netease.android.cloudgame.plugin.report.ReportPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import app.res2.ServiceLocator;
import appserver.AppServerRule;
import liveimpl.LiveGameRoomApiImpl;

/** Job 84, votes in a room: the host starts a vote through VoteService and a viewer of the room votes in it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class VoteServiceTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    private final LiveGameRoomApiImpl api = new LiveGameRoomApiImpl();
    private final VoteService votes = new VoteService();

    @Before
    public void plugins() {
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        // The room calls need the "livegame" name, which here resolves to
        // LiveRoomTest.LiveServices.
        ServiceLocator.INSTANCE.register("livegame", LiveRoomTest.LiveServices.class);
    }

    @After
    public void cleanUp() {
        // Without this, the shared locator would keep both names for the tests that run next.
        ServiceLocator.INSTANCE.unregister("livegame");
        ServiceLocator.INSTANCE.unregister("report");
    }

    @Test
    public void viewerVotesInTheHostsVote() throws Exception {
        // The host's session is the current one, so both the room and the vote are created as the
        // host.
        server.signIn("13800138061");
        AtomicReference<CreateRoomResp> created = new AtomicReference<>();
        api.createLiveRoom("投票房", 0, "g1", "欢迎", "", "", false, created::set, server::fail);
        server.await(created);
        String roomId = created.get().getRoomId();
        AtomicReference<String> voteId = new AtomicReference<>();
        // The three options get indices 0 to 2, which the count check below relies on.
        votes.startVote(roomId, "下一局玩什么", Arrays.asList("赛车", "射击", "解谜"), 5, voteId::set, server::fail);
        server.await(voteId);

        // signIn makes the viewer's session current and returns its user id, which is compared
        // with the recorded voter below.
        String viewer = server.signIn("13800138062");
        AtomicReference<JoinLiveRoomResp> joined = new AtomicReference<>();
        api.joinRoom(roomId, null, joined::set, server::fail);
        server.await(joined);
        AtomicReference<VoteResult> chosen = new AtomicReference<>();
        // Picking index 1 must give counts [0, 1, 0], with the viewer as the only voter on that
        // option.
        votes.chooseOption(voteId.get(), 1, chosen::set, server::fail);
        server.await(chosen);

        VoteResult result = chosen.get();
        assertEquals(voteId.get(), result.voteId);
        assertEquals(1, result.myOptionIndex);
        assertEquals(Arrays.asList(0, 1, 0), Arrays.asList(result.options.get(0).count, result.options.get(1).count,
                result.options.get(2).count));
        assertEquals(viewer, result.options.get(1).voters.get(0).userId);
        // The vote was started moments ago with a duration of 5, so time should still remain.
        assertTrue(result.getLocalRemainTime() > 0);
    }

    /** A vote's flags add up: exposing it does not close it, and a vote without id has none. */
    @Test
    public void voteFlagsAreKeptApart() throws Exception {
        // Only "v1" is marked, so its closed flag and the empty id's exposed flag must both stay
        // false.
        votes.markExposed("v1");
        AtomicReference<Boolean> exposed = new AtomicReference<>();
        AtomicReference<Boolean> closed = new AtomicReference<>();
        AtomicReference<Boolean> none = new AtomicReference<>();
        votes.queryExposed("v1", exposed::set);
        votes.queryClosed("v1", closed::set);
        votes.queryExposed("", none::set);

        assertTrue(exposed.get());
        assertFalse(closed.get());
        assertFalse(none.get());
    }
}
