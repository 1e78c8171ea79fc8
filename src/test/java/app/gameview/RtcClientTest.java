/*
 * Exercises RtcClient under Robolectric. It attaches the client to a layout in a built activity,
 * feeds it a send-only video offer and collects the answer through a callback. It then checks the
 * ICE states passed to the listener, the connection flag and the microphone flag, and compares
 * stats before and after stop. settle gives the client's own thread time to work and drains the
 * main looper between sleeps.
 */
package app.gameview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.rtc.utils.RtcStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The play screen's stream connection (job 45): the media server's offer is answered through the
 * WebRTC stand-in, with the ICE states told to the listener; stats stop when the client stops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RtcClientTest {
    /**
     * A minimal SDP offer: one video section with actpass setup, sendonly direction and an ICE
     * ufrag, which is what the answer assertions rely on.
     */
    private static final String OFFER = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
            + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=setup:actpass\r\na=sendonly\r\na=ice-ufrag:abcd\r\n";

    /** Runs what the client queued on its thread and posted to the UI thread. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of 50 ms, about one second in all, each running whatever was posted to the
        // main looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void offerIsAnsweredAndStatsFollowTheConnection() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConstraintLayout layout = new ConstraintLayout(activity);
        activity.setContentView(layout);
        RtcClient client = new RtcClient();
        assertNotNull(client.attachView(activity, layout));
        List<String> states = new ArrayList<>();
        client.setStateListener(new RtcClientApi.StateListener() {
            @Override
            public void onStateChanged(String type, String state) {
                states.add(type + ":" + state);
            }

            @Override
            public void onStateError(String type, String state, String error) {
                states.add(type + ":" + state + ":" + error);
            }
        });

        AtomicReference<String> answer = new AtomicReference<>();
        // No second argument is given, and the answer arrives through the callback only after
        // settle.
        client.handleOffer(OFFER, null, answer::set);
        settle();

        assertNotNull(answer.get());
        // Under SDP offer/answer rules, an actpass offer is answered as active and a sendonly
        // offer as recvonly.
        assertTrue(answer.get(), answer.get().contains("a=setup:active"));
        assertTrue(answer.get(), answer.get().contains("a=recvonly"));
        assertFalse("a sendonly offer has no microphone", client.isSupportMicrophoneEnabled());
        assertTrue(client.isConnected());
        assertTrue(states.toString(), states.contains("IceConnectionState:CHECKING"));

        AtomicReference<RtcStats> stats = new AtomicReference<>();
        // Stats are also delivered through a callback, so settle must run before the reading is
        // checked.
        client.getRemoteStats(stats::set);
        settle();
        assertNotNull("connected: a reading, empty while no media flows", stats.get());
        assertFalse(stats.get().isActive());

        client.stop();
        settle();
        assertFalse(client.isConnected());
        AtomicReference<String> legacy = new AtomicReference<>();
        // After stop, getStats hands back the text null rather than a Java null.
        client.getStats(legacy::set);
        settle();
        assertEquals("null", legacy.get());
    }
}
