/*
 * Runs start-of-game states on a real StateMachine whose handler sits on the main looper, through
 * a test AbstractProcess that records actions, sent message codes and whether it finished. The
 * first test sends message 13 with a ticket, then with a plain string. The second registers a
 * gaming plugin and makes the latency result's list copy fire the speed result on another thread.
 * It then checks which message codes the state sends.
 */
package app.gamecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;

import com.netease.android.cloudgame.gaming.net.MediaServerResponse;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.gaming.service.GameNetworkService;
import com.netease.android.cloudgame.plugin.export.data.TicketResponse;
import com.netease.android.cloudgame.statemachine.AbstractProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.activityresult.ApplicationHolder;
import app.res2.PluginBase;
import app.res2.ServiceLocator;

import fsm.IState;
import fsm.State;
import fsm.StateMachine;

/** The start states on a state machine: a message a state leaves unhandled reaches the process as an action. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class StartStatesTest {
    /**
     * Forwards state changes, messages and quitting to machine and keeps a record of them, so
     * tests assert on what the states asked for.
     */
    static final class Process extends AbstractProcess {
        /**
         * Each entry holds the action code first, followed by its arguments.
         */
        final List<Object[]> actions = new ArrayList<>();
        /**
         * A list that is safe to add to from several threads, because the second test drives the
         * state from threads other than the test's.
         */
        final List<Integer> sent = new CopyOnWriteArrayList<>();
        boolean finished;
        /**
         * Messages run only when the test idles the main looper, since the handler is bound to it.
         */
        final StateMachine machine = new StateMachine("test", new Handler(Looper.getMainLooper()));

        Process() {
            super((LifecycleOwner) null);
        }

        @Override public IState getCurrentState() { return machine.getCurrentState(); }
        @Override public void onAction(int action, Object... args) {
            // For example, onAction(10, ticket) is stored as [10, ticket].
            Object[] entry = new Object[args.length + 1];
            entry[0] = action;
            System.arraycopy(args, 0, entry, 1, args.length);
            actions.add(entry);
        }
        /**
         * The code is recorded before it is handed to the machine, so sent lists every message,
         * handled or not.
         */
        @Override public void sendMessage(int what, Object obj, int delay) { sent.add(what); machine.sendMessage(what, obj, delay); }
        @Override public void transitionToState(Class<? extends State> stateClass) { machine.transitionTo(getStates().get(stateClass)); }
        @Override public void finishProcess() { finished = true; machine.quit(); }
        /**
         * Each state goes into the machine as well as the process's own table, so that
         * transitionToState can find it by class.
         */
        @Override public void registerState(Class<? extends State> stateClass, State state) {
            super.registerState(stateClass, state);
            machine.addState(state);
        }

        /**
         * Call this only after registerState, since the machine starts in the state given here.
         */
        void run(State state) {
            machine.setInitialState(state);
            machine.start();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ticketGoesOnAsStartActionAndMissingTicketEndsTheProcess() {
        Process process = new Process();
        StartGameState state = new StartGameState(process);
        process.registerState(StartGameState.class, state);
        process.run(state);
        TicketResponse ticket = new TicketResponse();
        ticket.gameCode = "g1";
        process.sendMessage(13, ticket);
        // Nothing is handled until the main looper is idled here.
        idle();
        assertEquals(1, process.actions.size());
        // The ticket comes back as action 10, carrying the very same ticket object as its
        // argument.
        assertEquals(10, process.actions.get(0)[0]);
        assertSame(ticket, process.actions.get(0)[1]);

        // A payload that is not a ticket, sent under the same code, ends the process and adds no
        // action.
        process.sendMessage(13, "no ticket");
        idle();
        assertTrue(process.finished);
        assertEquals(1, process.actions.size());
    }

    /** The "gaming" plugin's network service, which the server selection asks. */
    public static final class Gaming extends PluginBase {
        /**
         * Installing registers a fresh GameNetworkService; uninstalling has nothing to undo.
         */
        @Override public void install() { registerService(GameNetworkService.class, new GameNetworkService()); }
        @Override public void uninstall() { }
    }

    /**
     * The latency result (a pool thread) replaces the server list while the speed result (the bandwidth tester's
     * thread) arrives: the ticket step must see the tested servers, not an empty list that sends it back to the fetch.
     */
    @Test
    public void speedResultDuringTheLatencyResultWaitsForTheTestedServers() throws Exception {
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication());
        ServiceLocator.INSTANCE.register("gaming", Gaming.class);
        try {
            Process process = new Process();
            SelectMediaServerState state = new SelectMediaServerState(process);
            MediaServerResponse server = new MediaServerResponse();
            server.region = "local";
            server.pingUrl = "http://127.0.0.1:1/ping";
            server.latencyRequired = 100;
            server.latencyMs = 10;
            CountDownLatch speedDone = new CountDownLatch(1);
            // Copying this list, as ArrayList's copy constructor does, calls toArray. The override
            // starts the speed result on a new thread and waits up to one second, so the speed
            // result lands in the middle of the latency result's handling.
            List<MediaServerResponse> results = new ArrayList<MediaServerResponse>(Collections.singletonList(server)) {
                @Override public Object[] toArray() {
                    new Thread(() -> { state.onSpeedTested("", 100); speedDone.countDown(); }).start();
                    try {
                        speedDone.await(1, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                    return super.toArray();
                }
            };
            // Called on the test thread; the overridden toArray runs inside this call.
            state.onLatencyDetectFinished(results, false);
            assertTrue(speedDone.await(5, TimeUnit.SECONDS));
            // Of the two codes, 8 must be absent and 10 present.
            assertFalse(process.sent.contains(8));
            assertTrue(process.sent.contains(10));
        } finally {
            // In finally, so the gaming plugin is removed even when an assertion above fails.
            ServiceLocator.INSTANCE.unregister("gaming");
        }
    }
}
