package app.gamecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;

import com.netease.android.cloudgame.plugin.export.data.TicketResponse;
import com.netease.android.cloudgame.statemachine.AbstractProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import fsm.IState;
import fsm.State;
import fsm.StateMachine;

/** The start states on a state machine: a message a state leaves unhandled reaches the process as an action. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StartStatesTest {
    static final class Process extends AbstractProcess {
        final List<Object[]> actions = new ArrayList<>();
        boolean finished;
        final StateMachine machine = new StateMachine("test", new Handler(Looper.getMainLooper()));

        Process() {
            super((LifecycleOwner) null);
        }

        @Override public IState getCurrentState() { return machine.getCurrentState(); }
        @Override public void onAction(int action, Object... args) {
            Object[] entry = new Object[args.length + 1];
            entry[0] = action;
            System.arraycopy(args, 0, entry, 1, args.length);
            actions.add(entry);
        }
        @Override public void sendMessage(int what, Object obj, int delay) { machine.sendMessage(what, obj, delay); }
        @Override public void transitionToState(Class<? extends State> stateClass) { machine.transitionTo(getStates().get(stateClass)); }
        @Override public void finishProcess() { finished = true; machine.quit(); }
        @Override public void registerState(Class<? extends State> stateClass, State state) {
            super.registerState(stateClass, state);
            machine.addState(state);
        }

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
        idle();
        assertEquals(1, process.actions.size());
        assertEquals(10, process.actions.get(0)[0]);
        assertSame(ticket, process.actions.get(0)[1]);

        process.sendMessage(13, "no ticket");
        idle();
        assertTrue(process.finished);
        assertEquals(1, process.actions.size());
    }
}
