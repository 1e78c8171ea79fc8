/*
 * Measures ping latency by sending ICMP echo requests (ICMPv6 for IPv6 hosts) over a datagram
 * socket through android.system.Os. run resolves the host of the target URL and builds each packet
 * with IcmpPacket. It sends up to five, waits up to 3 seconds for each reply, and reports every
 * reply as progress. The finish value is the mean over replies actually received. No replies, a
 * failed send or poll, an exception or cancellation ends the run as an error, and the socket is
 * closed on every exit path.
 */
package nettest;

import android.os.Build;
import android.os.SystemClock;
import android.system.ErrnoException;
import android.system.Os;
import android.system.StructPollfd;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import static android.system.OsConstants.AF_INET;
import static android.system.OsConstants.AF_INET6;
import static android.system.OsConstants.IPPROTO_ICMP;
import static android.system.OsConstants.IPPROTO_ICMPV6;
import static android.system.OsConstants.IPPROTO_IP;
import static android.system.OsConstants.IP_TOS;
import static android.system.OsConstants.POLLIN;
import static android.system.OsConstants.SOCK_DGRAM;

public final class IcmpDetector extends NetworkDetector {

    private static final String TAG = NetworkDetector.class.getSimpleName();
    /**
     * POLLIN comes from the platform; 1 is used only if that constant reads as 0.
     */
    private static final short POLLIN_EVENT;

    static {
        POLLIN_EVENT = (short) (POLLIN != 0 ? POLLIN : 1);
    }

    IcmpDetector(String target, DetectListener listener) {
        super(target, listener);
    }

    /**
     * Sets IP_TOS to 0x10 on the socket. From API 26 this is a direct call whose ErrnoException
     * aborts the run; earlier versions use a reflective call whose failures are only logged, so
     * the ping still proceeds.
     */
    private void setTosOption(FileDescriptor fd) throws ErrnoException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Os.setsockoptInt(fd, IPPROTO_IP, IP_TOS, 0x10);
        } else {
            try {
                Os.class
                    .getMethod("setsockoptInt", FileDescriptor.class, int.class, int.class, int.class)
                    .invoke(null, fd, IPPROTO_IP, IP_TOS, 0x10);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                Log.e(TAG, "Could not setsockOptInt()", e);
            } catch (Exception e) {
                Log.e(TAG, "Could not setsockOptInt()", e);
            }
        }
    }

    @Override
    public void run() {
        if (isCancelled()) {
            return;
        }
        InetAddress targetAddress;
        int port = 0;
        try {
            final URL url = new URL(getTarget());
            targetAddress = InetAddress.getByName(url.getHost());
            port = url.getPort();
        } catch (MalformedURLException | UnknownHostException e) {
            reportError(e);
            return;
        }

        boolean isIPv6 = targetAddress instanceof Inet6Address;
        // Echo request type: 128 for ICMPv6, 8 for ICMP
        byte type = isIPv6 ? (byte) 128 : (byte) 8;
        // One packet object is rebuilt for every attempt, taking a new identifier from the shared
        // counter each time.
        final IcmpPacket icmpPacket = new IcmpPacket(type, "abcdefghijklmnopqrstuvwabcdefghi".getBytes());

        FileDescriptor fd = null;
        if (isCancelled()) {
            return;
        }
        long totalTime = 0L;
        int received = 0;
        try {
            fd = Os.socket(
                isIPv6 ? AF_INET6 : AF_INET, SOCK_DGRAM,
                isIPv6 ? IPPROTO_ICMPV6 : IPPROTO_ICMP);
            if (!fd.valid()) {
                reportError(new IOException("Invalid FD " + fd.toString()));
                return;
            }

            // When a Network is set, the socket is bound to it so the pings use that network
            // rather than the default one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getNetwork() != null) {
                getNetwork().bindSocket(fd);
            }

            setTosOption(fd);

            if (isCancelled()) {
                return;
            }

            StructPollfd pollIn = new StructPollfd();
            pollIn.fd = fd;
            pollIn.events = (short) POLLIN_EVENT;
            StructPollfd[] polls = new StructPollfd[]{pollIn};

            for (int index = 0; index < 5; index++) {

                if (isCancelled()) {
                    return;
                }

                ByteBuffer packet = icmpPacket.build();
                // The reply buffer has the request's size, so a longer reply is read only up to
                // that length.
                byte[] replyPacket = new byte[packet.limit()];
                // Each round trip is timed from just before sendto until recvfrom returns.
                long start = SystemClock.elapsedRealtime();
                int messageLength = Os.sendto(fd, packet, 0,
                    targetAddress, port);

                if (messageLength < 0) {
                    reportError(new IOException("sendTo() failed"));
                    return;
                }

                // Wait for a reply until 3s.
                final int result = Os.poll(polls, 3000 /* timeout in ms */);
                // A timeout returns 0, which is not an error: that attempt reports no progress and
                // the loop moves on.
                if (result < 0) {
                    reportError(new IOException("poll() failed"));
                    return;
                }

                // Only revents exactly equal to the POLLIN bit counts as a reply; any other
                // combination is treated like a timeout.
                if (pollIn.revents == POLLIN_EVENT) {
                    // Clear events
                    pollIn.revents = 0;

                    int readLength = Os.recvfrom(fd, replyPacket, 0,
                        replyPacket.length, 64 /* flags */, null /* srcAddress */);
                    // A negative length is only logged; the attempt still counts as received.
                    if (readLength < 0) {
                        Log.d(TAG, "recvFrom() return failure: " + readLength);
                    }
                    final long costTime = elapsed(start, SystemClock.elapsedRealtime());
                    totalTime += costTime;
                    received++;
                    this.reportProgress(costTime, index);
                }

                // 间隔一段时间再试
                if (this.waitOrCancel()) {
                    return;
                }
            }
        } catch (ErrnoException | IOException e) {
            reportError(e);
            return;
        } catch (Exception e) {
            reportError(e);
            return;
        } finally {
            if (fd != null) {
                try {
                    Os.close(fd);
                } catch (ErrnoException ignored) {
                }
            }
        }
        if (received == 0) {
            reportError(new IOException("No echo reply received"));
            return;
        }
        // Mean over received replies only; three replies of 30, 40 and 50 ms out of five give 120
        // / 3 = 40 ms, and the attempts that timed out do not affect it.
        totalTime /= received;
        reportFinish(totalTime);
    }

    private long elapsed(long start, long stop) {
        return stop - start;
    }

    /**
     * Builds ICMP echo request bytes: an 8-byte header (type, code 0, checksum, identifier, then
     * the checksum field's value) followed by the payload.
     */
    public static final class IcmpPacket {

        /**
         * Shared by all packets, so identifiers keep rising across detectors and runs; only the
         * low 16 bits are sent, so values repeat every 65536 builds.
         */
        private static AtomicInteger sequence = new AtomicInteger(0);
        private final byte type;
        /**
         * The 0x0DBB start value is replaced by the next counter value on each build while
         * autoIncrement is set.
         */
        private short identifier = 0x0DBB;
        private short checksum;
        private final byte[] payload;
        private boolean autoIncrement = true;

        /**
         * A null payload becomes empty; a payload over 65535 - 28 = 65507 bytes is rejected.
         */
        IcmpPacket(byte type, byte[] payload) {
            this.type = type;
            if (payload == null) {
                this.payload = new byte[0];
            } else {
                if (payload.length > (65535 - 28)) {
                    throw new IllegalArgumentException("Payload limited to 65507");
                }
                this.payload = payload;
            }
        }

        /**
         * Internet checksum: the bytes are summed as big-endian 16-bit words in ones' complement,
         * with even-index bytes as high halves and odd-index bytes as low halves, carries folded
         * back after each add and the result inverted. An odd final byte acts as a high half
         * padded with zero. Example: bytes 08 00 00 00 sum to 0x0800, giving 0xF7FF.
         */
        static short computeChecksum(byte[] ipbuf, int len) {
            int sum = 0;

            for (int i = 0; i < len; i += 2) {
                sum = sum + ((ipbuf[i] & 0xff) << 8);
                sum = (sum >> 16) + (sum & 0xffff);
            }

            for (int i = 1; i < len; i += 2) {
                sum = sum + (ipbuf[i] & 0xff);
                sum = (sum >> 16) + (sum & 0xffff);
            }

            sum = (sum >> 16) + (sum & 0xffff);

            return (short) (~sum & 0xffff);
        }

        public ByteBuffer build() {
            if (autoIncrement) {
                identifier = (short) sequence.getAndIncrement();
            }
            final byte[] message = new byte[8 + payload.length];
            final ByteBuffer packet = ByteBuffer.wrap(message);
            packet.put(type);
            // code
            packet.put((byte) 0);

            // write checksum after fill up checksum field with 0
            int headerBegin = packet.position();
            ((Buffer) packet).position(packet.position() + 2);
            packet.putShort(identifier);
            packet.putShort(checksum);
            packet.put(payload);
            // The new array starts zeroed, so the checksum bytes at offset 2 count as 0 in the
            // sum. The absolute putShort writes the result there without moving the position, and
            // flip then limits the buffer to the full message for sendto.
            packet.putShort(headerBegin, computeChecksum(message, message.length));

            ((Buffer) packet).flip();
            return packet;
        }

    }
}
