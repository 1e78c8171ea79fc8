package com.netease.android.cloudgame.utils;

import android.content.ContentResolver;
import android.net.Uri;

import com.netease.android.cloudgame.application.CGApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Local path of a file a web page's file chooser picked: a file Uri gives its own path, a content
 * Uri is copied into the cache folder and that copy's path is given. Null for other Uris.
 */
public final class LocalAccountService {

    private LocalAccountService() {
    }

    public static String getUriPath(Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        File dir = new File(CGApp.INSTANCE.getApplication().getCacheDir(), "picked");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String name = uri.getLastPathSegment();
        File file = new File(dir, name == null ? "file" : new File(name).getName());
        try (InputStream in = CGApp.INSTANCE.getApplication().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return file.getPath();
    }
}
