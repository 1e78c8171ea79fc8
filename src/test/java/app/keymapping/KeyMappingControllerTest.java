/*
 * Tests KeyMappingController against the local app server held by AppServerRule. Each test signs a
 * phone number in, opens a PC game session through RunningContexts, and uses that session's
 * decoder as the key controller. Plan fetches and saves are asynchronous. Their callbacks fill an
 * AtomicReference, and server.await blocks on that reference before the test reads it. Every
 * opened session is kept and destroyed after the test. Opening a second session for the same uid
 * shows what the server kept, not what the first controller held in memory.
 */
package app.keymapping;

import static org.junit.Assert.assertEquals;

import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.net.KeyMappingResponse;
import com.netease.android.cloudgame.gaming.view.menu.KeySelectorView;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.activityresult.ApplicationHolder;
import app.login.LoginStore;
import appserver.AppServer;
import appserver.AppServerRule;

/** Job 59: the virtual keys a player edits are saved as the player's own plan and come back next time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class KeyMappingControllerTest {
    /**
     * The server the tests seed, sign in against, and wait on for callbacks.
     */
    @Rule
    public AppServerRule server = new AppServerRule();
    /**
     * Holds each opened session, including reopened ones, so tearDown destroys every one of them.
     */
    private final List<GameSession> sessions = new ArrayList<>();

    @After
    public void tearDown() {
        for (GameSession session : sessions) {
            session.destroy();
        }
    }

    /** The key controller of a freshly started PC game session, as the play screen gets it. */
    private KeyMappingController openGame(String uid) throws Exception {
        // The token is read from LoginStore, so server.signIn must run before this for the session
        // to belong to that account.
        JSONObject param = new JSONObject().put("gamecode", "g_pc").put("uid", uid)
                .put("token", LoginStore.getInstance().getToken()).put("eid", "key")
                .put("gateway", "ws://127.0.0.1:9/gw").put("quality", "high").put("width", 1280).put("height", 720);
        GameSession session = RunningContexts.createRunningContext();
        session.canSwitch(RuntimeRequest.create(param, true));
        sessions.add(session);
        // The session's decoder is used directly as its KeyMappingController. setRuntime binds it
        // to keyboard mode and to this session before any fetch or save.
        KeyMappingController keys = session.getDecoder();
        keys.setRuntime(KeySelectorView.Status.KEYBOARD, session);
        return keys;
    }

    private ArrayList<KeyMappingItem> load(KeyMappingController keys) throws Exception {
        // The callback may arrive off the test thread. The AtomicReference carries the list
        // across, and await returns once it is set.
        AtomicReference<ArrayList<KeyMappingItem>> items = new AtomicReference<>();
        keys.fetchMappings(items::set);
        server.await(items);
        return items.get();
    }

    @Test
    public void savedKeysBecomeThePlayersSelectedPlanForTheGame() throws Exception {
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication());
        String uid = server.signIn("13800000002");
        KeyMappingController keys = openGame(uid);
        // A freshly signed-in account with no seeded defaults starts with zero plans.
        assertEquals(0, load(keys).size());

        KeyMappingItem jump = new KeyMappingItem("Space");
        // Coordinates are checked after the round trip. The reopened fetch must return x = 8000.
        jump.x = 8000;
        jump.y = 7000;
        ArrayList<KeyMappingItem> edited = new ArrayList<>();
        edited.add(jump);
        AtomicReference<String> savedId = new AtomicReference<>();
        // The save callback gets every plan and the saved plan's id. Only the id is kept here.
        keys.saveMappingList(edited, (all, id) -> savedId.set(id));
        server.await(savedId);
        // Saving makes the new plan the controller's selected one.
        assertEquals(savedId.get(), keys.getSelectedId());

        // A new session and controller for the same uid, so the one saved key and the selected id
        // must come from the server.
        KeyMappingController reopened = openGame(uid);
        ArrayList<KeyMappingItem> again = load(reopened);
        assertEquals(1, again.size());
        assertEquals("Space", again.get(0).name);
        assertEquals(8000, again.get(0).x);
        assertEquals(savedId.get(), reopened.getSelectedId());
    }

    /** The player's first own keys are added to the game's plans; the game's own plan stays in the list. */
    @Test
    public void firstOwnKeysKeepTheGamesPlanInTheList() throws Exception {
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication());
        // Seeds one default plan, d1, for g_pc, holding a single Space key at 2000,7000.
        server.state().defaultKeyMappings.put("g_pc", List.of(AppServer.obj("key_mapping_id", "d1", "name", "official",
                "key_mapping", AppServer.obj("keyArray", List.of(AppServer.obj("name", "Space", "x", 2000, "y", 7000))))));
        KeyMappingController keys = openGame(server.signIn("13800000002"));
        // The fetched list is discarded. Only the save callback's full plan list is checked.
        load(keys);
        AtomicReference<KeyMappingResponse.AllKeyMappingResponse> plans = new AtomicReference<>();
        keys.saveMappingList(new ArrayList<>(List.of(new KeyMappingItem("Space"))), (all, id) -> plans.set(all));
        server.await(plans);
        // Two plans means the default d1 plus the player's new one, with d1 still first.
        assertEquals(2, plans.get().size());
        assertEquals("d1", plans.get().get(0).id);
    }
}
