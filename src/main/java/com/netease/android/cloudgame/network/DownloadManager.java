/*
 * A task streams one URL into a file on the IO pool and posts each step to the app's main handler.
 * Each posted step reads the callback and the canceled flag only when it runs, so cancel drops
 * steps still queued. The validity check and the success report happen on the main thread, after
 * the streams are closed. Failures carry the HTTP status, ERROR_IO or ERROR_INVALID_FILE, with the
 * bytes written so far.
 */
package com.netease.android.cloudgame.network;

import com.netease.android.cloudgame.application.CGApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import app.threadpool.ThreadPool;

/**
 * Downloads a URL into a file on an IO thread. The task's callback hears each step on the main
 * thread, so a callback set right after start still hears all of them.
 */
public final class DownloadManager {

    /** A failure that is no HTTP status: the connection or the file failed. */
    public static final int ERROR_IO = -1;
    /** The downloaded file did not pass the callback's isFileValid. */
    public static final int ERROR_INVALID_FILE = -2;

    private DownloadManager() {
    }

    public interface DownloadCallback {
        void onStart(long totalBytes);

        void onProgress(long currentBytes, long totalBytes);

        void onDownloadFailed(int code, long bytes);

        void onDownloadSuccess(File file);

        boolean isFileValid(File file);
    }

    public static final class DownloadRequest {
        final String url;
        final String path;

        public DownloadRequest(String url, String path) {
            this.url = url;
            this.path = path;
        }
    }

    public static DownloadTask createTask() {
        return new DownloadTask();
    }

    public static final class DownloadTask {
        private volatile DownloadCallback callback;
        private volatile boolean canceled;

        public void setCallback(DownloadCallback callback) {
            this.callback = callback;
        }

        /** Stops the download; the partial file is deleted and the callback hears nothing more. */
        public void cancel() {
            canceled = true;
        }

        public void start(DownloadRequest request) {
            ThreadPool.instance.executeIo(() -> download(request), null);
        }

        private void post(java.util.function.Consumer<DownloadCallback> step) {
            CGApp.INSTANCE.getHandler().post(() -> {
                DownloadCallback cb = callback;
                // Checked at run time on the main thread, so a step queued before cancel is still
                // dropped.
                if (cb != null && !canceled) {
                    step.accept(cb);
                }
            });
        }

        private void download(DownloadRequest request) {
            File file = new File(request.path);
            long bytes = 0;
            try {
                URLConnection conn = new URL(request.url).openConnection();
                // A connection that is not HTTP has no status, so it counts as 200 and goes
                // straight to streaming.
                int code = conn instanceof HttpURLConnection ? ((HttpURLConnection) conn).getResponseCode() : 200;
                if (code < 200 || code >= 300) {
                    // A bad status reports zero bytes; no file has been opened at this point.
                    post(cb -> cb.onDownloadFailed(code, 0));
                    ((HttpURLConnection) conn).disconnect();
                    return;
                }
                // This is -1 when the server sends no length, and onStart and every onProgress
                // pass that -1 on.
                long total = conn.getContentLengthLong();
                post(cb -> cb.onStart(total));
                File dir = file.getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        // Cancel is seen only after a read, so the chunk just read is not written.
                        if (canceled) {
                            break;
                        }
                        out.write(buffer, 0, n);
                        bytes += n;
                        long current = bytes;
                        post(cb -> cb.onProgress(current, total));
                    }
                }
                // A canceled download deletes its file and posts nothing more.
                if (canceled) {
                    file.delete();
                    return;
                }
                long done = bytes;
                post(cb -> {
                    // isFileValid runs on the main thread, so a slow check there holds up the UI.
                    if (cb.isFileValid(file)) {
                        cb.onDownloadSuccess(file);
                    } else {
                        cb.onDownloadFailed(ERROR_INVALID_FILE, done);
                    }
                });
            } catch (IOException e) {
                // Covers the URL, the connection, the status and the file streams; the bytes
                // written so far go with ERROR_IO.
                long done = bytes;
                post(cb -> cb.onDownloadFailed(ERROR_IO, done));
            }
        }
    }
}
