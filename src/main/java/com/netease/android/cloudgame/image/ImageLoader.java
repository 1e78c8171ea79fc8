/*
 * Static entry point for image work that hands each job to a shared helper created once as a
 * static field. The load overloads pass a URL to the Glide-backed loader, and the cache methods
 * act on the Glide instance of the application. downloadFile picks Glide or the file loader by
 * whether a destination path is given.
 */
package com.netease.android.cloudgame.image;

import android.content.Context;
import android.widget.ImageView;

import app.threadpool.ThreadPool;

import com.bumptech.glide.Glide;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.utils.ParamCallback;

import java.io.File;

public final class ImageLoader {

    public static final ImageLoader INSTANCE = new ImageLoader();

    public static final ImageLoaderGlideImpl glideLoader = new ImageLoaderGlideImpl();
    public static final ImageLoaderPreloadImpl preloader = new ImageLoaderPreloadImpl();
    public static final FileLoader fileLoader = new FileLoader();

    private ImageLoader() {
    }

    public static void load(Context context, ImageView imageView, String url) {
        glideLoader.displayUrl(context, imageView, url);
    }

    public static void load(Context context, ImageView imageView, String url, int placeholderResId) {
        glideLoader.displayUrlWithPlaceholder(context, imageView, url, placeholderResId);
    }

    public static final void clearMemory() {
        Glide.get(CGApp.INSTANCE.getApplication()).clearMemory();
    }

    public static final void clearDiskCacheInBackground() {
        // Glide requires clearDiskCache to run off the main thread, so it is queued on the IO
        // pool; clearMemory above runs on the caller's thread.
        ThreadPool.instance.executeIo(() -> ImageLoader.clearDiskCache(), null);
    }

    private static final void clearDiskCache() {
        Glide.get(CGApp.INSTANCE.getApplication()).clearDiskCache();
    }

    public final void downloadFile(Context ctx, String url, String destPath, ParamCallback<File> callback) {
        // A null or empty url returns without ever invoking callback.
        if (url == null || url.length() == 0) {
            return;
        }
        // With no destPath Glide chooses where the file lives; otherwise the file loader writes to
        // destPath.
        if (destPath == null || destPath.length() == 0) {
            glideLoader.downloadFile(ctx, url, callback);
        } else {
            fileLoader.download(url, destPath, callback);
        }
    }
}
