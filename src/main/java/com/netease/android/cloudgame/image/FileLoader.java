/*
 * Runs the download as one task on the IO pool. The parent folders of destPath are made first. A
 * 2xx answer is then copied into the file, and the connection is closed on every path. Any other
 * status, or any exception, gives null and deletes whatever is at destPath. The result is posted
 * to the app's main handler.
 */
package com.netease.android.cloudgame.image;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.utils.ParamCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.threadpool.ThreadPool;
import logging.Logger;

/**
 * Downloads a url to a given file on the IO pool; the file (or null on failure) is posted to the
 * callback on the main thread. A failed download leaves no partial file behind.
 */
public class FileLoader {

    public void download(final String url, final String destPath, final ParamCallback<File> callback) {
        ThreadPool.instance.executeIo(() -> {
            File dest = new File(destPath);
            File result = null;
            HttpURLConnection connection = null;
            try {
                File parent = dest.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Integer division accepts any 2xx: 204 / 100 = 2 passes, while 304 / 100 = 3
                // fails.
                if (connection.getResponseCode() / 100 == 2) {
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(dest)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        // read returns -1 at the end of the stream, which ends the copy.
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // Set only after both streams closed without error, so a broken copy leaves
                    // result null.
                    result = dest;
                }
            } catch (Exception e) {
                Logger.warn("FileLoader", "download " + url + " failed", e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            if (result == null) {
                dest.delete();
            }
            final File file = result;
            // Without a callback the file is still written or deleted; no one is told.
            if (callback != null) {
                CGApp.INSTANCE.getHandler().post(() -> callback.call(file));
            }
        }, null);
    }
}
