/*
 * Wraps Glide for displaying, downloading and fetching images. Display methods build an
 * ImageRequestOptions from their arguments and funnel into display or displayWithCallbacks, which
 * turn it into a Glide request via buildRequest and bind it to the ImageView. Every entry point
 * that starts a load first checks isActivityDestroyed and silently drops the request when the
 * hosting activity is going away. Download and fetch requests are submitted without a view target
 * and report back through callbacks posted on the application handler, and fetchDrawable also
 * queues a log of the disk cache size.
 */
package com.netease.android.cloudgame.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.threadpool.ThreadPool;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.utils.ParamCallback;
import com.netease.android.cloudgame.utils.ViewUtils;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.Objects;

import logging.Logger;

public class ImageLoaderGlideImpl {

    public void displayResource(Context context, ImageView imageView, int resId) {
        display(context, imageView, new ImageRequestOptions(resId));
    }

    public void display(Context context, ImageView imageView, ImageRequestOptions options) {
        // Glide.with throws for a destroyed activity, so this check has to come before it; a
        // skipped request leaves the view unchanged.
        if (isActivityDestroyed(context)) {
            return;
        }
        options.buildRequest(Glide.with(context)).into(imageView);
    }

    public void displayWithListener(Context context,
                                           ImageView imageView,
                                           ImageRequestOptions options,
                                           Function1<? super Drawable, kotlin.Unit> resourceReady) {
        displayWithCallbacks(context, imageView, options, resourceReady, null);
    }

    public void displayWithCallbacks(Context context,
                                            ImageView imageView,
                                            ImageRequestOptions options,
                                            Function1<? super Drawable, kotlin.Unit> resourceReady,
                                            Function0<kotlin.Unit> loadFailed) {
        if (isActivityDestroyed(context)) {
            return;
        }
        // Both handlers return true, which tells Glide the result was consumed, so Glide does not
        // put the drawable or an error drawable on imageView itself; showing the drawable is left
        // to resourceReady.
        options.buildRequest(Glide.with(context)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (loadFailed != null) {
                    loadFailed.invoke();
                }
                return true;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // resourceReady is called without a null check, so callers must pass one;
                // loadFailed may be null.
                resourceReady.invoke(resource);
                return true;
            }
        }).into(imageView);
    }

    public void displayUrl(Context context, ImageView imageView, String url) {
        display(context, imageView, new ImageRequestOptions(url));
    }

    public void displayUrlWithPlaceholder(Context context, ImageView imageView, String url, int placeholderResId) {
        display(context, imageView, new ImageRequestOptions(url, placeholderResId));
    }

    public void displayUrlWithListener(Context context,
                                              ImageView imageView, String url,
                                              Function1<? super Drawable, kotlin.Unit> resourceReady) {
        displayUrlWithCallbacks(context, imageView, url, resourceReady, null);
    }

    public void displayUrlWithCallbacks(Context context, ImageView imageView,
                                               String url, Function1<? super Drawable, kotlin.Unit> resourceReady,
                                               Function0<kotlin.Unit> loadFailed) {
        displayWithCallbacks(context, imageView, new ImageRequestOptions(url), resourceReady, loadFailed);
    }

    public void displayCircleUrl(Context context, ImageView imageView, String url, int placeholderResId) {
        ImageRequestOptions options = new ImageRequestOptions(url, placeholderResId);
        // circleCrop takes precedence over cornerRadius in buildRequest.
        options.circleCrop = true;
        display(context, imageView, options);
    }

    public void displayRoundedUrl(Context context, ImageView imageView, String url,
                                         Drawable placeholder, int cornerRadius) {
        ImageRequestOptions options = new ImageRequestOptions(url, placeholder);
        // Only a radius above zero adds rounding; 0 or a negative value leaves the corners
        // unrounded.
        options.cornerRadius = cornerRadius;
        display(context, imageView, options);
    }

    public File getDiskCacheDir() {
        File file = Glide.getPhotoCacheDir(CGApp.INSTANCE.getApplication());
        // Glide returns null when no cache directory is available; requireNonNull turns that into
        // a NullPointerException here rather than at the caller.
        Objects.requireNonNull(file);
        return file;
    }

    @SuppressLint("CheckResult")
    public void downloadFile(Context context, String url, final ParamCallback<File> callback) {
        if (isActivityDestroyed(context)) {
            return;
        }

        // asFile resolves the URL to a local File, and submit starts the load without a view
        // target, so the listener is the only way the result comes back.
        Glide.with(context)
                .asFile().load(url)
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        // Failure reaches the callback as a null File, so callers tell success
                        // from failure by checking for null.
                        notifyFailure(callback);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        notifySuccess(callback, resource);
                        return true;
                    }
                })
                .submit();
    }

    private static void notifySuccess(final ParamCallback<File> callback,
                                      final File resource) {
        if (callback != null) {
            // Delivery is posted to the app handler instead of running inside Glide's callback, so
            // callback runs after the listener has returned.
            CGApp.INSTANCE.getHandler().post(() -> callback.call(resource));
        }
    }

    private static void notifyFailure(final ParamCallback<File> callback) {
        if (callback != null) {
            CGApp.INSTANCE.getHandler().post(() -> callback.call(null));
        }
    }

    public void fetchDrawable(Context context, String url,
                                     Function1<? super Drawable, kotlin.Unit> success,
                                     Function0<kotlin.Unit> failure) {
        if (isActivityDestroyed(context)) {
            return;
        }

        // Loads a Drawable without binding a view; success and failure are each optional and, as
        // with downloads, are posted to the app handler.
        Glide.with(context)
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (failure != null) {
                            CGApp.INSTANCE.getHandler().post(failure::invoke);
                        }
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (success != null) {
                            CGApp.INSTANCE.getHandler().post(() -> success.invoke(resource));
                        }
                        return true;
                    }
                })
                .submit();

        // Runs on every fetch, right after the request is submitted, not when it completes.
        logDiskCacheSizeAsync();
    }


    private boolean isActivityDestroyed(Context context) {
        // A Context that does not resolve to an Activity yields null here, and the request goes
        // ahead.
        Activity activity = ViewUtils.getActivity(context);
        if (activity != null) {
            if (activity.isFinishing() || activity.isDestroyed()) {
                Logger.info("ImageLoaderGlideImpl","Activity isFinishing or Destroyed,skipping this request");
                return true;
            }
        }
        return false;
    }

    private void logDiskCacheSize() {
        long size = computeSize(getDiskCacheDir());
        // Integer division: 1500 bytes logs as 1K/1500.
        Logger.info("ImageLoaderGlideImpl", "CurrentDiskCacheSize : " + (size / 1024) + "K/" + size);
    }

    public void logDiskCacheSizeAsync() {
        ThreadPool.instance.executeIo(this::logDiskCacheSize, null);
    }

    /**
     * Sums file lengths recursively: a directory holding a 2048-byte file and a subdirectory with
     * a 1024-byte file gives 3072. Null or missing paths count as 0, and a null result from
     * listFiles, as for an unreadable directory, is skipped.
     */
    private long computeSize(File diskCache) {
        long allFileSize = 0;
        if (diskCache == null) {
            return allFileSize;
        }

        if (!diskCache.exists()) {
            return allFileSize;
        }

        if (diskCache.isDirectory()) {
            File[] files = diskCache.listFiles();
            if (files != null) {
                for (File file : files) {
                    allFileSize += computeSize(file);
                }
            }
        } else if (diskCache.isFile()) {
            allFileSize += diskCache.length();
        }
        return allFileSize;
    }
}
