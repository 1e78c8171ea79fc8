/*
 * Measures download bandwidth from an HTTP URL. start2 runs a DownloadTask on a pooled thread that
 * fetches the URL over and over, counting bytes, while a 2.25-second CountDownTimer started by the
 * caller ends the test and computes bits per second. Results and failures go to the same
 * ErrorReporter callback as the URL, a bps figure and an exception that is null only on success.
 * Starting a new test cancels the previous task, so that task stops at its next check and its
 * timer never reports.
 */
package nettest;

import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

import app.util2.ErrorReporter;
import app.util2.Executors;

public final class BandwidthTester {

    private volatile boolean started = false;
    /**
     * Last task started; cancelled as soon as a newer test replaces it.
     */
    private DownloadTask currentTask = null;

    /**
     * Accepts only a non-empty URL beginning with "http" while started is false; otherwise the
     * callback gets 0 bps and an IllegalArgumentException at once. The timer is started here, so
     * onTick and onFinish run on the thread that calls start2, not on the download thread.
     */
    public final void start2(String url, ErrorReporter callback) {
        if (!started && !TextUtils.isEmpty(url) && url.startsWith("http")) {
            DownloadTask task = new DownloadTask(url, callback);
            Executors.executeCachedThreadPool(task, "bw:" + url);
            task.startTimer();
            if (currentTask != null) {
                currentTask.cancel();
            }
            currentTask = task;
        } else {
            callback.reportError(url, 0L, new IllegalArgumentException(
                "Fail to start,check your params..."));
        }
    }

    private static final class DownloadTask implements Runnable {

        private final String url;
        private final ErrorReporter callback;
        /**
         * Written by cancel, the timer's onFinish and reportErrorAsync on other threads; the
         * download loop checks it before each connection and after each read, so a stop takes
         * effect within one 4 KB read.
         */
        private volatile boolean cancelled = false;
        /**
         * Running total over every repeated download in this task, read by the timer callbacks on
         * another thread.
         */
        private final AtomicLong bytesRead = new AtomicLong(0L);
        private CountDownTimer timer = null;
        /**
         * Stays -1 until the first 200 or 206 response, and the rate is measured from then, so
         * connection setup before that response is not counted.
         */
        private volatile long firstByteTime = -1L;

        DownloadTask(String url, ErrorReporter callback) {
            this.url = url;
            this.callback = callback;
        }

        private void startTimer() {
            if (timer != null) {
                timer.cancel();
            }
            timer =
                new CountDownTimer(2250L, 250L) {
                    // Byte total at the previous tick, so each tick logs only the bytes read in
                    // the last 250 ms.
                    private long lastBytes;

                    // After 2250 ms the download is stopped and the rate is bytes * 8 * 1000 /
                    // elapsed ms. Example: 1,500,000 bytes with the first response 1,500 ms before
                    // finishing gives 1,500,000 * 8 * 1000 / 1500 = 8,000,000 bps. With no
                    // response yet the elapsed time is 0 and a timeout exception is reported
                    // instead.
                    @Override
                    public void onFinish() {
                        DownloadTask.this.cancel();
                        DownloadTask.this.cancelled = true;
                        long costTime =
                            DownloadTask.this.firstByteTime > 0L ? SystemClock.elapsedRealtime()
                                - DownloadTask.this.firstByteTime
                                : 0L;
                        if (costTime <= 0L) {
                            DownloadTask.this.callback.reportError(DownloadTask.this.url,
                                0L, new Exception("connection time out"));
                        } else {
                            long bps =
                                DownloadTask.this.bytesRead.get() * 8L * 1000L / costTime;
                            DownloadTask.this.callback.reportError(DownloadTask.this.url,
                                bps, null);
                            Executors.log(
                                4,
                                "bandwidth",
                                "ret bps",
                                bps);
                        }

                        Executors.log(4, "bandwidth",
                            "usedTimeMs:" + costTime);
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        long bytes = DownloadTask.this.bytesRead.get() - this.lastBytes;
                        this.lastBytes = DownloadTask.this.bytesRead.get();
                        // Integer division, so under 1 MiB logs 0; 3,145,728 bytes logs 3.
                        Executors.log(4, "bandwidth",
                            "current byte",
                            bytes, ",MByte:", bytes / 1024L / 1024L);
                    }
                };
            timer.start();
        }

        /**
         * Sets cancelled at once so the download loop stops, but defers the report itself through
         * Executors.post.
         */
        private void reportErrorAsync(final Exception e) {
            cancelled = true;
            Executors.post(() -> reportError(e));
        }

        /**
         * Cancelling first stops the timer, so onFinish does not also send a rate for this task
         * after the error.
         */
        private void reportError(Exception e) {
            cancel();
            callback.reportError(url, 0L, e);
        }

        public final void cancel() {
            cancelled = true;
            if (timer != null) {
                timer.cancel();
            }
        }

        /**
         * Each pass opens a new connection with 3-second timeouts, reads the whole body in 4 KB
         * chunks into bytesRead, and then starts again until cancelled. A response other than 200
         * or 206, or any IOException, ends the loop through reportErrorAsync. The finally block
         * closes the stream and disconnects on every exit, including the early return.
         */
        @Override
        public final void run() {
            if (!cancelled) {
                while (!cancelled) {
                    InputStream stream = null;
                    HttpURLConnection httpURLConnection = null;

                    try {
                        URL url = new URL(DownloadTask.this.url);
                        httpURLConnection = (HttpURLConnection) url.openConnection();
                        httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
                        httpURLConnection.setConnectTimeout(3000);
                        httpURLConnection.setReadTimeout(3000);
                        int responseCode = httpURLConnection.getResponseCode();
                        if (responseCode == 200 || responseCode == 206) {
                            if (firstByteTime == -1L) {
                                firstByteTime = SystemClock.elapsedRealtime();
                            }
                            stream = httpURLConnection.getInputStream();
                            byte[] buffer = new byte[4096];
                            while (true) {
                                int read = stream.read(buffer);
                                if (read == -1) {
                                    break;
                                }
                                if (cancelled) {
                                    // Stopped while downloading: leave without the finish log
                                    return;
                                }
                                bytesRead.addAndGet(read);
                            }
                        } else {
                            reportErrorAsync(new IOException("network not enable"));
                        }
                    } catch (IOException e) {
                        reportErrorAsync(e);
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException ignored) {
                            }
                        }

                        if (httpURLConnection != null) {
                            httpURLConnection.disconnect();
                        }
                    }
                }

                Executors.log(4, "finish bandwidth thread");
            }
        }
    }
}
