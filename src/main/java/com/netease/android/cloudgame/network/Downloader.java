/*
 * A Controller runs one download on a thread of its own. start records the request and a new
 * worker thread. run asks for the bytes from request.progress on and appends them, or rewrites the
 * file when the whole body comes back. Every event is posted to the main looper and reads the
 * listener only when it runs, so release drops whatever is still queued. pause, cancel and a newer
 * start stop the old worker before its next write.
 */
package com.netease.android.cloudgame.network;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file over HTTP on its own thread, resuming from a byte count with a Range request.
 * The listener hears on the main thread.
 */
public final class Downloader {

    public static final int ERROR_NO_NETWORK = 1;
    public static final int ERROR_MD5 = 2;
    public static final int ERROR_SIZE = 3;
    public static final int ERROR_SERVER = 4;
    public static final int ERROR_CANCELED = 5;
    public static final int ERROR_STORAGE_IO = 6;

    private Downloader() {
    }

    public static Controller create() {
        return new Controller();
    }

    public interface Listener {
        void onDownloadStarted(long downloaded);

        void onProgress(long progress, long total);

        void onDownloadComplete(File file);

        void onDownloadError(int errorCode, long downloaded);

        /** Asked once the whole file is there (e.g. its md5); false ends with ERROR_MD5. */
        boolean isFileValid(File file);
    }

    /** What to fetch: url into dir/fileName, of size bytes (0 if unknown), from byte progress on. */
    public static final class Request {
        final String url;
        final File file;
        final long size;
        final long progress;

        public Request(String url, String dir, String fileName, long size, long progress) {
            this.url = url;
            this.file = new File(dir, fileName);
            this.size = size;
            this.progress = progress;
        }
    }

    public static final class Controller {
        private final Handler main = new Handler(Looper.getMainLooper());
        private volatile Listener listener;
        /**
         * The one thread allowed to write; run compares itself with it before each chunk, so a
         * newer start makes an older thread quit.
         */
        private volatile Thread worker;
        private volatile boolean stopped;
        private volatile boolean paused;
        private volatile Request last;
        /** Bytes a second the download may take; 0 for no limit. */
        private volatile long limit;

        public void setListener(Listener listener) {
            this.listener = listener;
        }

        public boolean isRunning() {
            return worker != null && worker.isAlive();
        }

        public void start(final Request request) {
            Thread thread = new Thread(() -> run(request), "Downloader");
            // These fields change under the lock that guards each write in run, so once start
            // returns, the previous worker writes no more chunks.
            synchronized (this) {
                stopped = false;
                paused = false;
                last = request;
                worker = thread;
            }
            thread.start();
        }

        /** Stops the download; what came so far stays for a later resume. */
        public void pause() {
            // Both pause and cancel only raise stopped; the worker sees it before its next write
            // and returns from there without telling the listener.
            stopped = true;
            paused = true;
        }

        public boolean isPaused() {
            return paused;
        }

        /** Starts the last request again, from what its file already holds, unless it is running. */
        public void resumeOrStart() {
            Request request = last;
            if (request == null || isRunning()) return;
            // The file's length becomes the new progress: 3000 bytes on disk sends Range:
            // bytes=3000-.
            start(new Request(request.url, request.file.getParent(), request.file.getName(), request.size,
                    request.file.length()));
        }

        /**
         * Caps the download at bytesPerSecond (0: no cap). ratio, the share of a bandwidth that is not
         * known here, is not applied.
         */
        public void setLimit(long bytesPerSecond, float ratio) {
            limit = Math.max(0, bytesPerSecond);
        }

        public void cancel() {
            stopped = true;
        }

        public void release() {
            stopped = true;
            listener = null;
        }

        private void run(Request request) {
            long done = request.progress;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(request.url).openConnection();
                if (done > 0) conn.setRequestProperty("Range", "bytes=" + done + "-");
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    post(ERROR_SERVER, done);
                    return;
                }
                // Progress 3000 with a 200 answer means the whole body comes again, so counting
                // restarts at 0 and the file is rewritten from the start.
                if (code == HttpURLConnection.HTTP_OK) done = 0; // the server ignored the range
                final long started = done;
                main.post(() -> { Listener l = listener; if (l != null) l.onDownloadStarted(started); });
                // A known size wins; otherwise the rest's length is added to what is kept, e.g.
                // 3000 kept plus a Content-Length of 2000 gives 5000.
                long total = request.size > 0 ? request.size : done + conn.getContentLengthLong();
                File parent = request.file.getParentFile();
                if (parent != null) parent.mkdirs();
                try (InputStream in = conn.getInputStream();
                     OutputStream out = new FileOutputStream(request.file, done > 0)) {
                    byte[] buf = new byte[8192];
                    int n;
                    long begin = System.currentTimeMillis();
                    long sent = 0;
                    while ((n = in.read(buf)) > 0) {
                        synchronized (this) {
                            if (stopped || worker != Thread.currentThread()) return;
                            out.write(buf, 0, n);
                        }
                        done += n;
                        sent += n;
                        long cap = limit;
                        // Sleeps until this run's bytes fit the cap: cap 100000 with 200000 bytes
                        // after 1500 ms gives 2000 - 1500 = 500 ms; a download behind schedule
                        // does not sleep.
                        long ahead = cap > 0 ? sent * 1000 / cap - (System.currentTimeMillis() - begin) : 0;
                        if (ahead > 0) Thread.sleep(ahead);
                        final long progress = done;
                        main.post(() -> { Listener l = listener; if (l != null) l.onProgress(progress, total); });
                    }
                } catch (IOException e) {
                    // This catch also covers opening and reading the stream, so a connection lost
                    // mid-transfer reports ERROR_STORAGE_IO, or ERROR_CANCELED once stopped.
                    post(stopped ? ERROR_CANCELED : ERROR_STORAGE_IO, done);
                    return;
                }
                // Only a known size is checked, against the whole file, the resumed part included.
                if (request.size > 0 && request.file.length() != request.size) {
                    post(ERROR_SIZE, done);
                    return;
                }
                // isFileValid runs on the main thread; a false answer sends ERROR_MD5 with the
                // file's length.
                main.post(() -> {
                    Listener l = listener;
                    if (l == null) return;
                    if (l.isFileValid(request.file)) l.onDownloadComplete(request.file);
                    else l.onDownloadError(ERROR_MD5, request.file.length());
                });
            } catch (IOException e) {
                // Reached from the URL, the connection or the status, before any stream is opened.
                post(ERROR_NO_NETWORK, done);
            } catch (InterruptedException e) {
                // The throttle's Thread.sleep was interrupted.
                post(ERROR_CANCELED, done);
            } finally {
                if (conn != null) conn.disconnect();
            }
        }

        private void post(int error, long downloaded) {
            main.post(() -> { Listener l = listener; if (l != null) l.onDownloadError(error, downloaded); });
        }
    }
}
