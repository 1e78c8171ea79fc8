package app.util2

import nettest.UdpTestResult
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.SocketTimeoutException
import java.net.URL
import java.nio.ByteBuffer

/**
 * Latency tests of the media servers before a game starts: the round trip of an HTTPS request to
 * each ping url, or an echo test of each UDP address. Tests run on the configured task runner
 * (a thread without one) and answer once with every result. A server never measured counts at
 * the default latency, the timeout.
 */
class BandwidthTester private constructor() {
    private val config = LogConfig()
    private val timeout = TimeoutConfig()

    /** The lowest latency of the last test, in ms; the default one before any passed. */
    @Volatile
    private var latency: Long = getDefaultLatency()

    fun getDefaultLatency(): Long = timeout.timeoutMillis.toLong()

    fun getLatency(): Long = latency

    private fun run(name: String, task: Runnable) {
        val runner = config.runner
        if (runner != null) runner.execute(task, name) else Thread(task, name).start()
    }

    private fun log(vararg values: Any?) {
        config.logger?.write(android.util.Log.INFO, *values)
    }

    /** The ms from sending a GET to its answer; null when the url fails or times out. */
    private fun httpRoundTrip(url: String): Long? = try {
        val begin = System.nanoTime()
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = timeout.timeoutMillis
        conn.readTimeout = timeout.timeoutMillis
        val code = conn.responseCode
        conn.disconnect()
        if (code in 200..399) (System.nanoTime() - begin) / 1_000_000 else null
    } catch (e: Exception) {
        log("ping failed", url, e)
        null
    }

    /** PROBES datagrams to "ip:port", each awaiting its echo (same sequence number) within the timeout. */
    private fun udpEcho(address: String): UdpTestResult? {
        val host = address.substringBeforeLast(':')
        val port = address.substringAfterLast(':').toIntOrNull() ?: return null
        return try {
            DatagramSocket().use { socket ->
                socket.soTimeout = timeout.timeoutMillis / PROBES
                val target = InetSocketAddress(host, port)
                var answered = 0
                var totalMs = 0L
                for (seq in 0 until PROBES) {
                    val out = ByteBuffer.allocate(4).putInt(seq).array()
                    val begin = System.nanoTime()
                    socket.send(DatagramPacket(out, out.size, target))
                    val back = DatagramPacket(ByteArray(64), 64)
                    try {
                        do {
                            socket.receive(back)
                        } while (back.length < 4 || ByteBuffer.wrap(back.data, 0, 4).int != seq)
                        answered++
                        totalMs += (System.nanoTime() - begin) / 1_000_000
                    } catch (e: SocketTimeoutException) {
                        log("udp probe lost", address, seq)
                    }
                }
                val ping = if (answered == 0) getDefaultLatency() else totalMs / answered
                UdpTestResult(ping, (PROBES - answered).toFloat() / PROBES)
            }
        } catch (e: Exception) {
            log("udp test failed", address, e)
            null
        }
    }

    private fun keepLowest(values: Collection<Long>) {
        latency = values.minOrNull() ?: getDefaultLatency()
    }

    companion object {
        private const val PROBES = 5
        private val instance = BandwidthTester()

        fun getInstance(): BandwidthTester = instance

        fun config(): LogConfig = instance.config

        /**
         * Measures the download bandwidth of url: reads it until it ends or the timeout passes,
         * then tells the reporter the bits per second it got (0, with the failure, when nothing
         * came).
         */
        fun start(url: String, reporter: ErrorReporter) {
            instance.run("speed-test") {
                var bytes = 0L
                var failure: Exception? = null
                val begin = System.nanoTime()
                try {
                    val conn = URL(url).openConnection() as HttpURLConnection
                    conn.connectTimeout = instance.timeout.timeoutMillis
                    conn.readTimeout = instance.timeout.timeoutMillis
                    val deadline = begin + instance.timeout.timeoutMillis * 1_000_000L
                    conn.inputStream.use { input ->
                        val buffer = ByteArray(16 * 1024)
                        while (System.nanoTime() < deadline) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            bytes += n
                        }
                    }
                    conn.disconnect()
                } catch (e: Exception) {
                    failure = e
                    instance.log("speed test failed", url, e)
                }
                val seconds = (System.nanoTime() - begin) / 1e9
                val bitsPerSecond = if (bytes == 0L || seconds <= 0) 0L else (bytes * 8 / seconds).toLong()
                reporter.reportError(url, bitsPerSecond, failure)
            }
        }

        /** The round trip of each url that answered (url -> ms); failed ones are left out. */
        fun testHttps(urls: Collection<String>, listener: MetricsListener) {
            instance.run("ping-https") {
                val results = LinkedHashMap<String, Long>()
                for (url in urls) {
                    instance.httpRoundTrip(url)?.let { results[url] = it }
                }
                instance.keepLowest(results.values)
                listener.onMetrics(results)
            }
        }

        /** The echo result of each address that could be probed ("ip:port" -> result). */
        fun testUdp(addresses: Collection<String>, callback: ResultCallback) {
            instance.run("ping-udp") {
                val results = LinkedHashMap<String, UdpTestResult>()
                for (address in addresses) {
                    instance.udpEcho(address)?.let { results[address] = it }
                }
                instance.keepLowest(results.values.filter { it.lossRate < 1f }.map { it.pingMs })
                callback.onResult(results, null)
            }
        }
    }
}
