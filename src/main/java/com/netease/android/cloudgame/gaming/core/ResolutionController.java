/*
 * Supplies the stream resolution to callers that may ask before it is known. requestResolution
 * answers at once when a size is available; otherwise it keeps one pending callback for a later
 * setLayout to satisfy. NeverCutOutResolutionHandler keeps the largest width ever reported,
 * together with notch sizes from ViewUtils, and persists it in SharedPreferences so later sessions
 * can answer immediately; it delivers the pending callback once, on the UI thread.
 * LayoutResolutionHandler tracks the latest layout size in a lazily created ResolutionSettings and
 * calls the pending callback on every size change.
 */
package com.netease.android.cloudgame.gaming.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.Input.ViewUtils;

import app.activityresult.ApplicationHolder;

import logging.Logger;

public abstract class ResolutionController {

    /**
     * Holds a size scaled to a requested height alongside the real layout size.
     */
    public static final class ResolutionSettings {
        Point scaledSize = null;  // 原始分辨率
        Point layoutSize = null;  // 布局大小

        public Point getScaledSize() {
            return scaledSize;
        }

        public void setLayoutSize(int width, int height) {
            layoutSize = new Point(width, height);
        }

        /**
         * Scales the long side to keep the aspect ratio, treating a non-positive height as 720.
         * Real 2400 x 1080 at height 720 gives width 2400 * 720 / 1080 = 1600, and the result is
         * always landscape. Also records the real size as layoutSize. A zero real side makes the
         * division throw ArithmeticException.
         */
        public Point computeScaledSize(int height, int realWidth, int realHeight) {
            if (height <= 0) {
                height = 720;
            }
            int realShort = Math.min(realWidth, realHeight);
            int realLong = Math.max(realWidth, realHeight);
            int width = realLong * height / realShort;
            scaledSize = new Point(width, height);
            layoutSize = new Point(realWidth, realHeight);
            return scaledSize;
        }
    }

    public interface ResolutionCallback {
        void onResolution(int width, int height);
    }

    /**
     * 设置原始分辨率
     */
    public abstract void setLayout(int width, int height);

    /**
     * 获取分辨率设置
     */
    public abstract ResolutionSettings getSettings();

    /**
     * 请求获取原始分辨率, 由于分辨率设置存在延迟, 通过回调方式获取原始分辨率
     */
    public abstract void requestResolution(ResolutionCallback callback);


    /**
     *  保留出现过的最大分辨率, 并缓存到SharedPreferences
     */
    public static final class NeverCutOutResolutionHandler extends ResolutionController {

        private int cutoutWidth = 0;
        private int cutoutHeight = 0;

        /**
         * Only one callback waits; a second request made before a size is known replaces the
         * first.
         */
        private ResolutionCallback pendingCallback;

        // 加载缓存的分辨率
        private Point loadCachedResolution() {
            // Notch dimensions from ViewUtils are used when both are positive. Otherwise the
            // stored values overwrite the fields, and null means nothing is known yet.
            cutoutWidth = Math.max(cutoutWidth, ViewUtils.getNotchWidth());
            cutoutHeight = Math.max(cutoutHeight, ViewUtils.getNotchHeight());
            if (cutoutWidth > 0 && cutoutHeight > 0) {
                return new Point(cutoutWidth, cutoutHeight);
            }
            SharedPreferences preferences = ApplicationHolder.getContext()
                    .getSharedPreferences("NCGResolutionNeverCutOut", Context.MODE_PRIVATE);

            cutoutWidth = preferences.getInt("w", 0);
            cutoutHeight = preferences.getInt("H", 0);
            if (cutoutWidth > 0 && cutoutHeight > 0) {
                return new Point(cutoutWidth, cutoutHeight);
            }
            return null;
        }

        /**
         * Delivers once and then clears, so any later post of this runnable does nothing.
         */
        private final Runnable resolveRunnable = new Runnable() {
            @Override
            public void run() {
                if (pendingCallback == null) {
                    return;
                }
                pendingCallback.onResolution(cutoutWidth, cutoutHeight); // 这里是宽, 高
                pendingCallback = null;
                Logger.d("ResolutionHandler", "onResolution callback");
            }
        };

        @Override
        public void setLayout(int width, int height) {
            Logger.infoFormat("ResolutionHandler", "set resolution %d, %d", width, height);
            // Always forwarded to ViewUtils, even when the size is not kept.
            ViewUtils.setResolution(width, height);
            if (width <= 0) {
                return;
            }
            // Only a strictly wider layout updates the record. Height is kept as its own maximum,
            // so (2000, 1000) followed by (2400, 900) stores 2400 x 1000.
            if (width <= cutoutWidth) {
                return;
            }
            width = Math.max(width, cutoutWidth);
            if (width == cutoutWidth) {
                return;
            }
            cutoutWidth = width; // 记录notch下的最大宽高
            cutoutHeight = Math.max(height, cutoutHeight);

            if (pendingCallback != null) {
                CGApp.INSTANCE.runOnUiThreadRunnable(resolveRunnable);
            }

            // Persisted so that loadCachedResolution in later sessions can answer without waiting.
            SharedPreferences preferences = ApplicationHolder.getContext()
                    .getSharedPreferences("NCGResolutionNeverCutOut", Context.MODE_PRIVATE);
            preferences.edit().putInt("w", cutoutWidth).putInt("H", cutoutHeight).apply();
        }

        @Override
        public ResolutionSettings getSettings() {
            // This handler keeps no ResolutionSettings, so callers get null.
            return null;
        }

        @Override
        public final void requestResolution(ResolutionCallback callback) {
            Point cached = loadCachedResolution();
            if (cached != null) {
                callback.onResolution(cached.x, cached.y);
                Logger.i("ResolutionHandler", "onResolution now", cached.x, cached.y);
            } else {
                pendingCallback = callback;
                Logger.d("ResolutionHandler", "onResolution delay");
            }
        }
    }

    /**
     * 通过布局获取分辨率
     */
    public static final class LayoutResolutionHandler extends ResolutionController {
        private ResolutionCallback pendingCallback;

        // volatile防止指令重排
        private volatile ResolutionSettings settings = null;


        @Override
        public ResolutionSettings getSettings() {
            // Double-checked creation; the volatile field lets the unlocked read see a fully built
            // object.
            if (settings != null) {
                return settings;
            }
            synchronized (this) {
                if (settings != null) {
                    return settings;
                }
                settings = new ResolutionSettings();
                return settings;
            }
        }

        @Override
        public void setLayout(int width, int height) {
            Logger.i("ResolutionHandler", "layout", width, height);
            ResolutionSettings settings = getSettings();
            // An unchanged size is ignored, so the pending callback hears only real changes.
            if (settings.layoutSize != null && width == settings.layoutSize.x && height == settings.layoutSize.y) {
                return;
            }
            settings.setLayoutSize(width, height);

            // The pending callback is not cleared, so it runs on the calling thread for every
            // later size change.
            if (pendingCallback == null) {
                return;
            }
            if (settings.layoutSize != null) {
                pendingCallback.onResolution(width, height);
            }
        }

        @Override
        public final void requestResolution(ResolutionCallback callback) {
            ResolutionSettings settings = getSettings();
            if (settings.layoutSize != null) {
                callback.onResolution(settings.layoutSize.x, settings.layoutSize.y);
                Logger.i("ResolutionHandler", "onResolution now", settings.layoutSize.x, settings.layoutSize.y);
            } else {
                pendingCallback = callback;
                Logger.v("ResolutionHandler", "onResolution delay");
            }
        }
    }

}
