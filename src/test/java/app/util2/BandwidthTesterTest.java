/*
 * Checks that a UDP echo test against a reachable server gives that server a measured latency. A
 * loopback socket sends each datagram straight back to its sender. A MediaServerResponse is
 * pointed at that socket's port, and the bandwidth tester's UDP test runs against the same
 * address. The results are then fed to the server record, which must report zero loss and a
 * latency below the tester's default. Closing the socket at the end of the try ends the echo
 * thread.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.android.cloudgame.gaming.net.MediaServerResponse;

import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import nettest.UdpTestResult;

/** Choosing a media server before a game starts (job 45): a UDP echo test lowers the server's latency from the default. */
public class BandwidthTesterTest {

    @Test
    public void answeredUdpEchoGivesTheServerItsMeasuredLatency() throws Exception {
        // Port 0 lets the system pick a free loopback port. When the try block closes the socket,
        // the blocked receive throws and the loop below exits.
        try (DatagramSocket echo = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            Thread echoer = new Thread(() -> {
                byte[] buffer = new byte[64];
                try {
                    while (true) {
                        // A new packet is made each round because receive shrinks a packet's
                        // length to the datagram it got. Reusing one packet could clip later
                        // datagrams.
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        echo.receive(packet);
                        // Receive filled in the sender's address and port, so send returns the
                        // same bytes to whoever sent them.
                        echo.send(packet);
                    }
                } catch (Exception closed) {
                    // the test ends
                }
            });
            echoer.start();

            MediaServerResponse server = new MediaServerResponse();
            server.udpIp = new String[]{"127.0.0.1"};
            server.udpPort = String.valueOf(echo.getLocalPort());
            AtomicReference<Map<String, UdpTestResult>> got = new AtomicReference<>();
            CountDownLatch done = new CountDownLatch(1);
            // The callback may run on another thread. The AtomicReference carries the results
            // across, and the latch lets the test wait for them for at most 5 seconds.
            BandwidthTester.Companion.testUdp(Collections.singletonList("127.0.0.1:" + server.udpPort), (results, error) -> {
                got.set(results);
                done.countDown();
            });
            assertTrue(done.await(5, TimeUnit.SECONDS));

            // Besides returning true, updateUdpRet must fill udpLatencyList and latencyMs from the
            // measured results, as the two checks after it read.
            assertTrue(server.updateUdpRet(got.get()));
            assertEquals(0f, server.udpLatencyList[0].getLossRate(), 0f);
            assertTrue(server.latencyMs < BandwidthTester.Companion.getInstance().getDefaultLatency());
        }
    }
}
